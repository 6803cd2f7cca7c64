/*
 * Selects unpaid repayment terms due by a given date for one deduction channel and one shard of
 * loan rows, works out each term's amount to collect from its configured strategy, and writes the
 * results in batches to Third_deduct_Batch and third_deduct. Each batch is then handed to
 * ThirdSendMessage. The connection-taking insertData drives the loop: every row is either reported
 * as an HTML error row and skipped, or queued in uploadTable. The list-taking insertData flushes
 * that queue when it holds no maps or when the last counted row is reached. InsertThirdDeduct
 * writes the detail rows, commits, sends and clears the queue, so uploadTable is shared state that
 * empties after each flush. Collected error rows are mailed to waitEmails when the run ends, also
 * after a caught exception.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.util.NumberTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.seldetia.util.ThirdSendMessage;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeBankInsertPayDecData {
	/**
	 * 查询待扣款的微众借据,按扣款策略生成扣款明细并分批插入第三方扣款表;
	 * 处理失败的借据汇总后通过邮件通知。
	 * 
	 * @param conn
	 * @throws Exception
	 */
	public void insertData(Connection conn, String date, int batchAmount, int threadNo, int no,String waitEmails,String cycleTimes,String msKey)
			throws Exception {
		// fontStart and fontEnd wrap the accumulated rows; every error row appended below uses the
		// same five columns as this header.
		String fontStart = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\">"
				+ "<tr><td width=\"140\">借据号</td><td width=\"140\">客户姓名</td>"
				+ "<td width=\"140\">其次</td><td width=\"140\">扣款行行号</td>"
				+ "<td width=\"560\">发送失败原因</td></tr>";
		String fontEnd = "</table></body></html>";
		// A non-empty buffer at the end of the run triggers the notification mail, so each skipped
		// or failed row is recorded here as one HTML table row.
		StringBuffer insertErrorMes=new StringBuffer("");//邮件内容拼接
		String errorMessage="";
		String objCustomerName = "";//客户名称
		String objBankAccountRepayId = "";//还款账户行号
		String objBankAccount = "";//结算账号。
		double  PayTotalAmt=0;//应付合计
		double  ActualTotalAmt=0;//实付合计
		double payCorp=0,payInte=0,payOutInte=0,payoutintefine=0;
		double payinnerinte=0,payinnerintefine=0,payamount1=0;
		// Filled from the count query; the loop treats the row at which thirdCount reaches this
		// value as the last one and forces a final flush there.
		int currentAmount = 0;//当前回收表循环总记录数。
		// Incremented once per row whatever its outcome, skipped or queued, so thirdCount ==
		// currentAmount marks the last row.
		int thirdCount = 0;//已处理的记录数
		double currentThirdATM = 0;//uploadTable目前处理总金额
		PreparedStatement st = null;
		PreparedStatement ps = null;
		String sterm="";
		String putoutNO="";
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		// Queue of detail maps built by getParams; the list-taking insertData flushes it and
		// InsertThirdDeduct clears it after sending.
		List<Map<String, Object>> uploadTable = new ArrayList<Map<String, Object>>();
		Object obj=null;

		String bankNO="";
		String bankCodeSub="";
		String bankName="";
		String orgName="";

		try {
			StringBuilder sql = new StringBuilder();
			// Rows are split among threads by joining the ROWID file number and block number of
			// loan_balance as digits, taking that modulo batchAmount and keeping the rows equal to
			// threadNo. For example, batchAmount 4 with threadNo 0 to 3 gives four disjoint sets,
			// and rows in the same block always go to the same thread.
			sql.append(" select bp.customername, getcertid(bp.customerid) as Certid, ")
			.append(" (select bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankNo, ")
			.append(" bp.deductaccno,(select bankname from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankName, ")
			.append(" bp.serialno,getorgname(bp.operateorgid) as orgName, ls.sterm,(select bankcodesub from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankcodesub, ")
			.append(" bp.accountrepaybankid, bp.treatyno, lb.partnername, ls.paydate, lb.orgid, (ls.payoverduecorp - ls.actualoverduecorp) as Corp, ")
			.append(" (ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte, (ls.payoutintefine - ls.actualoutintefine) as OutFine, ")
			.append(" (ls.payinnerintefine - ls.actualinnerintefine) as InteFine, (ls.payamount1 - ls.actualpayamount1) as Amount, ")
			.append(" (ls.paymoney - ls.actualpaymoney) as Cost, ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, ")
			.append(" (ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, ")
			.append(" (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, bp.authorizeddebitchannels, lb.lineid as LineId, ")
			.append(" (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone ").append(" from loanback_status ls, ")
			.append(" business_putout bp, loan_balance lb ")
			.append(" where ls.paydate <= ? ")
			.append(" and ls.payoffflag = '0' ").append(" and bp.serialno = ls.putoutno ")
			.append(" and lb.putoutno = bp.serialno ").append(" and lb.commonflag is null ")
			.append(" and lb.loanstatus in ('0', '1') ").append(" and bp.authorizeddebitchannels = ? ")
			.append("and bp.isthirddeduct = '1'  and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? ")
			.append(" order by bp.authorizeddebitchannels, ")
			.append(" bp.serialno, ls.sterm");
			// The result is ordered by channel, loan number and term, so the terms of one loan are
			// handled in sequence.
			ps = conn.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);//滚动的结果集
			ps.setString(1, date);
			ps.setString(2, "WEBANK");
			ps.setInt(3, batchAmount);
			ps.setInt(4, threadNo);
			ResultSet rsTemp = ps.executeQuery();
			
			// Repeats the main query's filters, with the channel and shard values written into the
			// text, to learn in advance how many rows the loop will see; this total is what lets
			// the loop detect the last row and flush a partial batch.
			String sql2="select count(*) as count from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ? "+ 
					"and ls.payoffflag = '0' "+ 
					"and bp.serialno = ls.putoutno "+ 
					" and lb.putoutno = bp.serialno "+ 
					"and lb.commonflag is null  "+ 
					" and lb.loanstatus in ('0', '1')  "+ 
					"and bp.authorizeddebitchannels = 'WEBANK' "+ 
					 "and bp.isthirddeduct = '1'  and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID) || Dbms_Rowid.Rowid_Block_Number(lb.ROWID),"+batchAmount +") = "+threadNo;

			PreparedStatement statement2=conn.prepareStatement(sql2);
			statement2.setString(1, date);
			ResultSet rsTemp2=statement2.executeQuery();
			// A count query returns a single row, so currentAmount ends up holding that count.
			while (rsTemp2.next()) {
				String str = rsTemp2.getString("count");
				currentAmount = DataConvert.toInt(str);
			}
			if(rsTemp2!=null){
				rsTemp2.close();
			}
			if(statement2!=null)
			{
				statement2.close();
			}
		
			while (rsTemp.next()) {

				Date currentTime = new Date();
				
				// cycleTimes does not change between rows, so a missing cut-off records one error
				// row and stops at the first row, before anything is queued.
				if(cycleTimes==null||"".equals(cycleTimes)){									//未配置定时批量扣款时间
					// Row fields are assigned further down, so this error row shows the previous
					// row's values, or empty strings on the first row.
					insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
							+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">未配置微众跑批控制时间。</td></tr>");
					break;
				}
				
				// The HH:mm strings are compared as text, which matches clock order only when
				// cycleTimes has the same zero-padded form. For example, "14:05" compared with
				// "14:00" is greater, so the loop stops.
				String timeNow=formatter.format(currentTime);						//当前时间
				if(timeNow.compareTo(cycleTimes)>0){									//定时批量扣款时间
					insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
							+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">当前时间大于微众跑批时间。<td></tr>");
					break;
				}
				
				String Certid = DataConvert.toString(rsTemp.getString("Certid"));
				objCustomerName = DataConvert.toString(rsTemp.getString("customername"));
				objBankAccount = DataConvert.toString(rsTemp.getString("deductaccno"));
				putoutNO = DataConvert.toString(rsTemp.getString("serialno"));
				bankNO= DataConvert.toString(rsTemp.getString("bankNo"));	
				sterm = DataConvert.toString(rsTemp.getString("sterm"));
				objBankAccountRepayId = DataConvert.toString(rsTemp.getString("accountrepaybankid"));
				String payDate=DataConvert.toString(rsTemp.getString("paydate"));
				String orgId=DataConvert.toString(rsTemp.getString("orgid"));
				String TreatyNo = DataConvert.toString(rsTemp.getString("LineId"));
			    double  Corp=DataConvert.toDouble(rsTemp.getString("Corp")); 
			    double  Inte=DataConvert.toDouble(rsTemp.getString("Inte"));
			    double  OutFine=DataConvert.toDouble(rsTemp.getString("OutFine"));
				double  InteFine=DataConvert.toDouble(rsTemp.getString("InteFine"));
			    double  Amount=DataConvert.toDouble(rsTemp.getString("Amount"));
			    double  Cost=DataConvert.toDouble(rsTemp.getString("Cost"));
			    String dcstatus=DataConvert.toString(rsTemp.getString("dcstatus"));
			    double dcPayCorp=DataConvert.toDouble(rsTemp.getString("dcpaycorp"));
			    double dcPayInte=DataConvert.toDouble(rsTemp.getString("dcpayinte"));
			    double dcPayOutFine=DataConvert.toDouble(rsTemp.getString("dcpayoutfine"));
			    double dcPayInnerfine=DataConvert.toDouble(rsTemp.getString("dcpayinnerfine"));
			    String deductChanel = DataConvert.toString(rsTemp.getString("authorizeddebitchannels"));
			    String moblie = DataConvert.toString(rsTemp.getString("mobiletelephone"));
			    String bankSubName=DataConvert.toString(rsTemp.getString("bankName"));
			    String orgNameInfo=DataConvert.toString(rsTemp.getString("orgName"));
			    String codeSub=DataConvert.toString(rsTemp.getString("bankcodesub"));
			   
			    System.out.println("=============借据编号"+putoutNO+"==================="+"期次:"+sterm);
			    
			    // Rows whose pay date differs from the run date (compared as strings) and whose
			    // line id equals this literal are skipped. As on every skip path, the last row
			    // still triggers the flush, so maps queued earlier are written.
			    if(!date.equals(payDate) && "RL20151210000001".equals(TreatyNo)){	//到期日不为当天且lineid为指定值时跳过
			    	// thirdCount + 1 == currentAmount means this is the last counted row.
			    	// Incrementing first makes thirdCount equal currentAmount, which the flush
			    	// condition needs. For example, with currentAmount 5, thirdCount goes from 4
			    	// to 5 on the fifth row and the call flushes whatever is queued.
			    	if(thirdCount+1==currentAmount){//执行批量操作
			    		thirdCount++;
			    		insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
			    		break;
			    	}else{
			    		thirdCount++;
			    		continue;
			    	}
			    }

			    // An existing third_deduct row for the same loan and term with one of these flags
			    // makes this row skip, so the term is not queued again while such a deduction
			    // exists.
			    String sqlWeBackCheck="select putoutno from third_deduct td where " +
			    		" td.putoutno =? and td.sterm = ? and td.DEDUCTFLAG in('5','3','4')";
			    PreparedStatement stateWeBackCheck= conn.prepareStatement(sqlWeBackCheck);
			    stateWeBackCheck.setString(1, putoutNO);
			    stateWeBackCheck.setString(2, sterm);
			    ResultSet rdWeBackCheck=stateWeBackCheck.executeQuery();
			    boolean flagWeBack=false;
			    if(rdWeBackCheck.next()){
			    	errorMessage = "含有扣款处理中的流水";
			    	insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
			    			+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">"+errorMessage+"</td></tr>");
			    	flagWeBack=true;
			    }
			    if(rdWeBackCheck!=null){
			    	rdWeBackCheck.close();
			    }
			    if(stateWeBackCheck!=null){
			    	stateWeBackCheck.close();
			    }
			    if(flagWeBack){
			    	if(thirdCount+1==currentAmount){//执行批量操作
			    		thirdCount++;
			    		insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
			    		break;
			    	}else{
			    		thirdCount++;
			    	}
			    	continue;
			    }

				// --------------------------银行信息核对-------------------------------
				String sqlQueryInfo = "select bi.bankcardno from bank_info bi where bi.bankno= ?";
				// The repay bank id must exist in bank_info; only the presence of a row is
				// checked, and the selected column is not read.
				PreparedStatement stmtCheckAccount = conn.prepareStatement(sqlQueryInfo);
				stmtCheckAccount.setString(1, objBankAccountRepayId);
				ResultSet rsAccount = stmtCheckAccount.executeQuery();
				if (!rsAccount.next()) {
					insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
							+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">没有映射提供的行号标识。</td></tr>");
					if(thirdCount+1==currentAmount){//执行批量操作
		    			thirdCount++;
		    			insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
		    			break;
		    		}else{
		    			thirdCount++;
		    		}
					continue;
				}else {
					if(rsAccount != null){
						rsAccount.close();
					}
					if(stmtCheckAccount != null){
						stmtCheckAccount.close();
					}
				}
				// --------------------------银行信息核对-------------------------------

				// --------------------------加载扣款策略-------------------------------
				String dcStrategy="";
				// orgid is matched with LIKE on %orgId%, so any configured orgid that contains the
				// loan's orgId as a substring qualifies, and only the first returned row's
				// DEDUCTMODE is used.
				String sqlCheckInfo = "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?";
				PreparedStatement stmtCheckDcStrategy = conn.prepareStatement(sqlCheckInfo);
				stmtCheckDcStrategy.setString(1, TreatyNo);
				stmtCheckDcStrategy.setString(2, "%" + orgId + "%");
				ResultSet rsStrategy = stmtCheckDcStrategy.executeQuery();
				if (!rsStrategy.next()) {
					insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
							+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">该笔借据没有配置扣款策略!</td></tr>");
					if(thirdCount+1==currentAmount){//执行批量操作
		    			thirdCount++;
		    			insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
		    			break;
		    		}else{
		    			thirdCount++;
		    		}
					continue;
				}else {
					// Trimmed because Calculation parses the mode as an integer strategy code.
					dcStrategy = DataConvert.toString(rsStrategy.getString("DEDUCTMODE")).trim();
					if(rsStrategy != null){
						rsStrategy.close();
					}
					if(stmtCheckDcStrategy != null){
						stmtCheckDcStrategy.close();
					}
				}
				// --------------------------查询扣款策略-------------------------------
				
				// --------------------------开始计算扣款策略-------------------------------		
				HashMap<String, Double> mp=null;
				// Of the returned map only TotalAmount is read here; a strategy code that matches
				// no case yields a map without that key.
				mp=Calculation(dcStrategy,Corp,Inte,OutFine,InteFine, Amount,dcPayCorp,dcPayInte,dcPayOutFine,dcPayInnerfine);
				Double totalAmount = mp.get("TotalAmount");
				// A null total means the code matched no case. The row is reported and its total
				// forced to 0, which sends it down the zero-amount path below, so no detail map is
				// queued for it.
				if(totalAmount==null){
					insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
							+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">该笔借据扣款策略配置有误!</td></tr>");
					totalAmount=0.0;
				}
				// The rounded total decides the branch below: a non-zero total queues a detail
				// map, while zero only counts the row.
				double TotalAmt= NumberTools.round(totalAmount,2);
				System.out.println("扣款总额不含资金占用费================================"+TotalAmt+"==============================================");
				//扣款总额为0时不生成扣款明细
				if(TotalAmt!=0)
				{
					// --------------------------拼接第三方表数据-------------------------------
					Map<String, Object> fields =new HashMap<String, Object>();
					// TreatyNo, which holds the LineId column, is passed into getParams' partner
					// slot; bankNO and codeSub together decide the bank code later sent to the
					// platform.
					uploadTable.add(getParams(DataConvert.toString(objBankAccount), DataConvert.toString(objCustomerName), DataConvert.toString(objBankAccountRepayId)
							,DataConvert.toString(Certid),DataConvert.toString(moblie),TotalAmt
							,DataConvert.toString(TreatyNo),DataConvert.toString(payDate),DataConvert.toString(sterm)
							,DataConvert.toString(orgId),Corp,Inte,OutFine, InteFine, Amount,DataConvert.toString(deductChanel)
							,DataConvert.toString(putoutNO),DataConvert.toString(dcstatus),dcPayCorp,dcPayInte,dcPayOutFine,dcPayInnerfine,Cost,DataConvert.toString(bankNO)
							,DataConvert.toString(bankSubName),DataConvert.toString(orgNameInfo),codeSub));
					
					// A queued row always calls the flush, but it writes only when the queue holds
					// no maps or this was the last counted row. For example, with no = 3 and all
					// five of currentAmount 5 rows queued, flushes happen at the third and fifth
					// rows.
					thirdCount++;
					insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
					continue;
				}
				else{ //要扣款的总额为0
					// A zero total on the last row still flushes, then falls through to the break
					// below and ends the loop.
					if(thirdCount+1==currentAmount){//执行批量操作
		    			thirdCount++;
		    			insertData(uploadTable, no, thirdCount, currentAmount, date, conn,st,msKey);// 插入平台批次信息和第三方数据
		    		}else{
		    			thirdCount++;
		    			continue;
		    		}
				}
				// Reached only after the last-row flush in the zero-total branch, because every
				// other path continues or breaks earlier.
				break;
			}
			if(rsTemp != null){
				rsTemp.close();
			}
			if (ps != null) {
				ps.close();
			}
			
		} catch (Exception e) {// 捕获程序异常,回滚数据。
			// Any exception records one error row with its text and rolls back work not yet
			// committed. Batches already committed by InsertThirdDeduct remain, and the mail below
			// is still sent.
			insertErrorMes.append("<tr><td width=\"140\">"+putoutNO+"</td><td width=\"140\">"+objCustomerName+"</td><td width=\"140\">" 
					+sterm+"</td>"+"<td width=\"140\">"+objBankAccountRepayId+"</td><td width=\"560\">"+e+"</td></tr>");
			conn.rollback();
			System.out.println("生成扣款数据异常,出账编号:"+putoutNO);
		}
		// Mail goes out only when at least one error row was recorded; the map carries the
		// subject, the HTML body and the recipients under these keys.
		if(insertErrorMes.length()!= 0){
			System.out.println(waitEmails);
			HashMap buss = new HashMap();
			buss.put("Subject","【微众代收异常提醒邮件】");
			buss.put("Description", fontStart+insertErrorMes+fontEnd);//邮件内容
			buss.put("ToAddress", waitEmails);//收件人
			MailSender mailSender = new MailSender(buss);
			mailSender.mailSend();
		}

	}
	
	/**
	 * 达到指定的微众扣款批次最大值 或 当前为最后一条数据
	 * @throws Exception 
	 */
	public void insertData(List<Map<String, Object>> uploadTable,int no, int thirdCount, int currentAmount,String date, Connection conn,PreparedStatement st,String msKey) throws Exception {
		// Flushes when the queue holds exactly no maps, or when the last counted row has been
		// processed and the queue is smaller than no; otherwise it returns without work. An empty
		// queue at the last row also returns with nothing written.
		if(uploadTable.size() == no || (thirdCount == currentAmount && uploadTable.size() < no)){
			if(uploadTable.size()==0){
				return;
			}else {
				// Auto-commit is turned off so that the batch header and all of its detail rows
				// are committed together by InsertThirdDeduct.
				conn.setAutoCommit(false);
				double batchMoney = 0;
				// The header amount is the sum of the queued atm totals; for example, maps holding
				// 120.50 and 79.50 give 200.0.
				for (Map<String, Object> map : uploadTable) {
					batchMoney += DataConvert.toDouble(map.get("atm").toString());
				}
				
				String paytype="";//代收类型
				paytype="DSPM";
				SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
				Date currentTime = new Date();
				//自动插入批次
				String batchNo = DBFunction.getSerialNo("Third_deduct_Batch", "batchno", "BL", null);
				PreparedStatement st2 = conn.prepareStatement("insert into Third_deduct_Batch(batchno,inputdate,records,batchtype,status,amount,paychannel,returnrecords,paysuccessrecords,paysuccessamount) values(?,?,?,?,?,?,?,?,?,?)");
				st2.setString(1, batchNo);
				st2.setString(2, sdFormat.format(currentTime));//yyyy/MM/dd HH:mm:ss
				st2.setInt(3, uploadTable.size());
				st2.setString(4, paytype);
				st2.setString(5, "");//由三方代扣接口返回成功或者失败
				st2.setDouble(6, batchMoney);
				st2.setString(7, "WEBANK");//代扣渠道
				// The return count, success count and success amount all start at zero.
				st2.setInt(8, 0);
				st2.setInt(9,0);
				st2.setDouble(10,0);
				st2.execute();
				InsertThirdDeduct(uploadTable,conn,currentTime,date,batchNo,msKey);//传入批次号
			}
		}
	}
	/**
	 * 根据扣款策略(DEDUCTMODE 1-8)计算各项扣款金额及扣款总额,未知策略返回空Map
	 * @param StrategyCode  扣款策略
	 */
	public static HashMap<String, Double> Calculation(String StrategyCode,double Corp,double Inte,double InteFine,double OutFine,
			double Amount,double dcPayCorp,double dcPayInte,double dcPayOutFine,double dcPayInnerfine) throws Exception {
		HashMap<String, Double> mp=new HashMap<String, Double>();
		
		// Each case passes the chosen parts and their sum to CalculationV2. For example, code 7
		// with Corp 100, Inte 10, InteFine 2 and OutFine 3 gives a TotalAmount of 115.
		switch(DataConvert.toInt(StrategyCode)){
		case 1:
			mp = CalculationV2(Corp, 0.0, 0.0, 0.0, 0.0, Corp);
			break;
		case 2:
			mp = CalculationV2(0.0, Inte, 0.0, 0.0, 0.0, Inte);
			break;
		case 3:
			mp = CalculationV2(0.0, 0.0, InteFine, OutFine, 0.0, InteFine+OutFine);
			break;
		case 4:
			mp = CalculationV2(0.0, 0.0, 0.0, 0.0, Amount, Amount);
			break;
		case 5:
			mp = CalculationV2(Corp, Inte, InteFine, 0.0, 0.0, Corp+Inte+InteFine);
			break;
		case 6:
			mp = CalculationV2(Corp, Inte, InteFine, OutFine,Amount, Corp+Inte+InteFine+OutFine+Amount);
			break;
		case 7:
			mp = CalculationV2(Corp, Inte, InteFine, OutFine, 0.0, Corp+Inte+InteFine+OutFine);
			break;
		case 8:
			// Code 8 stores zero for every part and places Amount, both fines and the four dc
			// differences into the total only.
			mp = CalculationV2(0.0, 0.0, 0.0, 0.0, 0.0, Amount+InteFine+OutFine+dcPayOutFine+dcPayInnerfine+dcPayCorp+dcPayInte);
			break;
		default:
			break;
		}
		return mp;
	}

	
	/**
	 * Stores the total exactly as given rather than summing the parts, so each case in Calculation
	 * must supply its own total.
	 */
	public static HashMap<String, Double> CalculationV2(double Corp,double Inte,double InteFine,double OutFine,double Amount, double TotalAmount ){ 
		HashMap<String, Double> map = new HashMap<String, Double>();
		
		map.put("Amount", Amount);
		map.put("Corp", Corp);
		map.put("Inte", Inte);
		map.put("OutFine", InteFine);
		map.put("InteFine", OutFine);
		map.put("TotalAmount", TotalAmount);
		return map;
	}
	
	
	
	/**
	 * 插入扣款信息 
	 * @param uploadTable
	 *            要插入的扣款信息
	 * @param Conn
	 *            连接
	 * @throws Exception 
	 */
	public static void InsertThirdDeduct(List<Map<String, Object>> uploadTable,
			Connection Conn,Date currentTime,String currentDate,String batchNo,String msKey ) throws Exception {
		String deductChanel = "";
		String sid="";
		String idtype="";
		PreparedStatement st = null;
		Map<String, Object> fields=null;
		ResultSet rs =null;
		String transferNo="";
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	
		List<Map<String, Object>> params=new ArrayList<Map<String, Object>>();
		Map<String, Object> batchMap=new HashMap<String, Object>();
		batchMap.put("batchId", batchNo);
		/**
		 * 连接到三方代扣接口
		 */
		for (int i = 0; i < uploadTable.size(); i++) {
			// The certificate type is looked up per row. When no row is found, idtype keeps the
			// value from the previous map in this batch, or the empty string for the first map.
			String sqlPlatform="select ci.certtype as idType from business_putout bp,customer_info ci where  bp.customerid=ci.customerid and bp.serialno=?";
			PreparedStatement statement1=Conn.prepareStatement(sqlPlatform);
			statement1.setString(1, uploadTable.get(i).get("putOutNo")+"");
			ResultSet rs2=statement1.executeQuery();
			if(rs2.next()){
				idtype=rs2.getString("idType");
			}
			if(rs2!=null)
			{
				rs2.close();
			}
			if(statement1!=null)
			{
				statement1.close();	
			}
			
			
			//业务信息保存到平台表
			sid = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL",null);
			// CERTTYPE, CURRENCY, DEDUCT_TYPE and the last three columns are fixed in the
			// statement text, which leaves 28 placeholders, filled in order below.
			PreparedStatement st2 = Conn
					.prepareStatement("insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,"
									+ "OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY,"
									+ "ATM,PARTNERNAME, PAYDATE,STERM,ORGID,"
									+ "CORP, INTE, OUTFINE, INTEFINE, AMOUNT,"
									+ " DEDUCT_CHANNEL,DEDUCT_TYPE,PUTOUTNO,DCSTATUS,DCPAYCORP,"
									+ "DCPAYINTE, DCPAYOUTFINE,DCPAYINNERFINE,FUNDCOST,BUSINESSDATE,rootbatchno,deducttotalamt,acctotalamt,accflag) "
									+ "values(?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?,0,0,'0')");
			st2.setString(1, sid);
			// The format is yyyy/MM/dd HH:mm:ss: characters 0 to 10 are the date, and characters
			// 10 to 19 are the time with the separating space kept in front.
			st2.setString(2, sdFormat.format(currentTime).substring(0,10));//yyyy/MM/dd
			st2.setString(3, sdFormat.format(currentTime).substring(10,19));
			// String values are read with +"", so a missing key is written as the text null;
			// numeric fields use toString(), which throws on a missing key.
			st2.setString(4, uploadTable.get(i).get("bankAccount")+"");
			st2.setString(5, uploadTable.get(i).get("bankAccountName")+"");
			st2.setString(6, uploadTable.get(i).get("openBankNo")+"");
			st2.setString(7, uploadTable.get(i).get("certId")+"");
			st2.setString(8, uploadTable.get(i).get("mobileTelephone")+"");
			st2.setDouble(9, DataConvert.toDouble(uploadTable.get(i).get("atm").toString()));
			st2.setString(10, uploadTable.get(i).get("partnerName")+"");
			st2.setString(11, uploadTable.get(i).get("payDate")+"");
			st2.setString(12, uploadTable.get(i).get("sterm")+"");
			st2.setString(13, uploadTable.get(i).get("orgId")+"");
			st2.setDouble(14, DataConvert.toDouble(uploadTable.get(i).get("corp").toString()));
			st2.setDouble(15, DataConvert.toDouble(uploadTable.get(i).get("inte").toString()));
			st2.setDouble(16, DataConvert.toDouble(uploadTable.get(i).get("outFine").toString()));
			st2.setDouble(17, DataConvert.toDouble(uploadTable.get(i).get("inteFine").toString()));
			st2.setDouble(18, DataConvert.toDouble(uploadTable.get(i).get("amount").toString()));
			st2.setString(19, uploadTable.get(i).get("deductChanel")+"");
			st2.setString(20, uploadTable.get(i).get("putOutNo")+"");
			st2.setString(21, uploadTable.get(i).get("dcStatus")+"");
			st2.setDouble(22,DataConvert.toDouble(uploadTable.get(i).get("dcPayCorp").toString()));
			st2.setDouble(23,DataConvert.toDouble(uploadTable.get(i).get("dcPayInte").toString()));
			st2.setDouble(24,DataConvert.toDouble(uploadTable.get(i).get("dcPayOutFine").toString()));
			st2.setDouble(25,DataConvert.toDouble(uploadTable.get(i).get("dcPayInnerFine").toString()));
			st2.setDouble(26,DataConvert.toDouble(uploadTable.get(i).get("fundCost").toString()));
			st2.setString(27, currentDate);
			st2.setString(28,batchNo);
			
			// toPlatFormParams appends to the same list and returns it, so params grows by one map
			// per row and ends up holding the whole batch.
			params=	toPlatFormParams(batchNo, sid, uploadTable.get(i).get("bankAccount")+"",
					uploadTable.get(i).get("bankAccountName")+"", uploadTable.get(i).get("certId")+"",
					uploadTable.get(i).get("mobileTelephone")+"", uploadTable.get(i).get("bankNo")+"", idtype,
					uploadTable.get(i).get("atm").toString(), uploadTable.get(i).get("putOutNo")+"", 
					uploadTable.get(i).get("sterm")+"",uploadTable.get(i).get("bankName")+"",
					uploadTable.get(i).get("orgName")+"",params);
			
			
			st2.execute();
			
			// After the last row the header and all details are committed in one step, before the
			// send, so they stay stored whatever the send returns. The accumulated list then goes
			// out under List with the batch id, and uploadTable is cleared so the next flush
			// counts from zero.
			if((i+1)==uploadTable.size()){
				Conn.commit();
				batchMap.put("List", params);
				updateThirdDeuct(batchMap,Conn,msKey);
				uploadTable.clear();
			}
			
			if(st2 != null){
				st2.close();
			}

			
		}
		
		
		
	}
	
	
	//映射处理中间值 
	public static List<Map<String, Object>> toPlatFormParams(String batchId,String tradeId,String account,String accountName,String certId,
			 String phone,String bankCode,String certType,String amt,String putOutId,String sterm,String bankName,
			String company,List<Map<String, Object>> params){
		
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("tradeId", tradeId);//交易流水号
		map.put("putOutId", putOutId);//借据号
		map.put("sterm", sterm);//期次 
		map.put("bankCode", bankCode);//行号
		map.put("account", account);//银行卡号
		map.put("accountName", accountName);//户名
		map.put("certType", certType);//证件类型
		map.put("certId", certId);//证件号
		map.put("phone", phone);//手机号
		map.put("amt", amt);//扣款金额
		map.put("channel", "WEBANK");
		// This keeps the name up to and including "银行". A name without it is sent whole.
		int bankIdx = bankName.indexOf("银行");
		// bankName reaches this method through +"" in InsertThirdDeduct, so indexOf never sees
		// null here.
		map.put("bankName",bankIdx >= 0 ? bankName.substring(0,bankIdx+2) : bankName);//银行名称
		map.put("company", company);//机构名称
		params.add(map);
		
		return params;
		
	}
	
	
	public static void updateThirdDeuct(Map<String, Object> batchMap,Connection conn,String msKey) throws Exception{
		// Only prints the outcome: a non-null result without the text error counts as sent, and
		// nothing is written back to the database.
		String result = ThirdSendMessage.getInstance().sendMessages(batchMap,msKey);
		if(result!=null &&!(result.contains("error"))){
			System.out.println("*******消息发送成功！******");
		}else{
			System.out.println("*******消息发送未知！******");
		}
	}
	
	
	//获取map中的参数值
	public static Map<String, Object> getParams(String bankAccount,String bankAccountName,String openBankNo,String sCertId,
			String mobile,double totalAmount,String SerialNo,String PayDate,String Sterm,String orgId,
			double Corp,double Inte,double OutFine,double InteFine,double Amount,String deductChannel,
			String putOutNo,String dcstatus,double dcPayCorp,double dcPayInte,double dcPayOutFine,double dcPayInnerFine,
			double fundCost,String bankNo,String bankName,String orgName,String bankSubNo){
		
		//返回的map
		Map<String, Object> mp=new HashMap<String, Object>();
		
		mp.put("bankAccount", bankAccount);//银行账号
		mp.put("bankAccountName", bankAccountName);//银行账户名
		mp.put("openBankNo", openBankNo);//银行联行号
		mp.put("certId", sCertId);//证件号码
		mp.put("mobileTelephone", mobile);//手机号
		// Stored as a boxed Double; the readers convert it back through toString.
		mp.put("atm", totalAmount);//扣划总金额
		// The caller passes the loan's LineId here, so partnerName holds that line id.
		mp.put("partnerName", SerialNo);//合作方名称
		mp.put("payDate", PayDate);//支付日期
		mp.put("sterm", Sterm);//期数-期次
		mp.put("orgId", orgId);//分行编号
		mp.put("corp",Corp);//本金
		mp.put("inte",Inte);//利息
		mp.put("outFine", OutFine);//逾期罚息
		mp.put("inteFine", InteFine);//罚息或复利
		mp.put("amount", Amount);
		mp.put("deductChanel", deductChannel);//扣款渠道
		mp.put("putOutNo", putOutNo);
		mp.put("dcStatus", dcstatus);
		mp.put("dcPayCorp", dcPayCorp);
		mp.put("dcPayInte", dcPayInte);
		mp.put("dcPayOutFine", dcPayOutFine);
		mp.put("dcPayInnerFine", dcPayInnerFine);
		mp.put("fundCost", fundCost);
		// Bank code "313" is replaced by the bank_info bankcodesub value; any other code,
		// including an empty one, is sent unchanged.
		if(!"313".equals(bankNo)){
			mp.put("bankNo", bankNo);
		}else{
			mp.put("bankNo", bankSubNo);
		}
		mp.put("bankName", bankName);
		mp.put("orgName", orgName);
		
		return mp;
		
	}
	
}

/*
 * Selects unpaid installments due on or before the business date for loans flagged for third-party
 * deduction on one channel. A MOD over the loan_balance row's file and block numbers splits the
 * rows into pop shards, so each worker keeps only remainder odd. Each row is checked against the
 * run time, existing deduction records, bank mapping and a configured deduction mode, then priced
 * by Calculation and buffered as a map. The overloaded insertData flushes the buffer at
 * commitCount or at the last counted row: it writes a batch header, then InsertThirdDeduct writes
 * the detail rows, commits and sends the batch through updateThirdDeuct. Skipped or failed rows
 * become lines of an HTML table mailed once at the end.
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
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields: state lives in locals, the caller's buffer list and the shared Connection, whose
 * commit and rollback are driven from these methods.
 */
public class ThirdInsertPayDecData {
//	第三方代扣生成数据
	public void insertData(Connection c, String BusinessDate,int pop,int odd,int commitCount,String explain,String startTime,String innerDeductId,String outerDeductId, String company,String batchName) throws Exception{
		//邮件
		StringBuilder mailheader = new StringBuilder();
		// The table has five columns: loan number, customer name, term, repayment bank id and
		// failure reason. Each reported row appends one tr with the same five cells, and
		// mailfooter closes the table before sending.
		mailheader.append("<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\">");
		mailheader.append("<tr><td width=\"140\">借据号</td><td width=\"140\">客户姓名</td><td width=\"140\">期次</td><td width=\"140\">扣款行行号</td><td width=\"560\">发送失败原因</td></tr>");
		StringBuilder mailbody = new StringBuilder(); 
		String mailfooter = "</table></body></html>";
		
		String CertId="";
		String DeductAccNo ="";
		String CustomerName="";
		String serialNo="";
		String bankNo="";
		String bankName="";
		String orgName="";
		String bankCodeSub="";
		String SerialNo="";
		String customerName="";
		String Certid="";
		String deductaccno="";
		String sterm="";
		String accountrepaybankid="";
		String bankCardNo="";
		String bankcodesub ="";
		String flag = "";
		String bankcode="";
		String mobiletelephone=""; 
		String partnername ="";
		String paydate="";
		String orgid="";
		String lineId="";
		String orgId="";
		String deductMode="";
		double amount = 0;//签章分项金额
		Map<?, ?> map = null;
		double TotalAmount = 0;
		double corp=0;
		double inte=0;
		double outFine=0;
		double inteFine=0;
		double dcpaycorp=0;
		double dcpayinte=0;
		double dcpayoutfine=0;
		double dcpayinnerfine=0;
		double cost=0;
		String dcstatus="";
		int putOutsize=0;
		// i counts the rows of rs already handled. Compared with putOutsize, it decides when the
		// last partial batch must be flushed, because no later row will trigger it.
		int i=0;
		ResultSet rs = null;
		// HH:mm gives zero-padded 24-hour text, so a plain string compareTo follows clock order,
		// e.g. "09:05" sorts before "21:30".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");  
		List<Map<String,Object>> batchDataList = new ArrayList<Map<String,Object>>();
		ResultSet countrs=null;
		PreparedStatement stmt = null;
		PreparedStatement countstmt = null;
		ResultSet rs1 = null;
		String deductstrTime="";
		String flagsql ="";
		PreparedStatement statement =null;
		statement = null;
		String channel="";
		
		// Each outstanding component is a scheduled amount minus what has been paid, e.g. Corp =
		// payoverduecorp - actualoverduecorp. payoffflag '0' keeps only unsettled installments.
		// Ordering by channel, loan and term feeds each loan's terms in sequence. The MOD filter
		// joins the relative file number and block number as text, takes that value mod pop and
		// keeps rows equal to odd: with pop 4 and odd 1, this worker sees only rows whose value
		// leaves remainder 1.
		String sql=" select bp.customername, getcertid(bp.customerid) as Certid, "    	                     
				+ " (select bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1)"
				+ " as bankNo, "
				+ " bp.deductaccno,(select bankname from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankName, bp.serialno,"
				+ "getorgname(bp.operateorgid) as orgName, ls.sterm,(select bankcodesub from bank_info where bankno = bp.accountrepaybankid  and rownum=1) "
				+ "as bankcodesub, bp.accountrepaybankid, bp.treatyno, lb.partnername, ls.paydate, lb.orgid,"
				+ " (ls.payoverduecorp - ls.actualoverduecorp) as Corp, "
				+ "(ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte)"
				+ " as Inte, (ls.payoutintefine - ls.actualoutintefine) as OutFine, "
				+ "(ls.payinnerintefine - ls.actualinnerintefine) as InteFine, "
				+ "(ls.payamount1 - ls.actualpayamount1) as Amount, (ls.paymoney - ls.actualpaymoney) "
				+ "as Cost, ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, "
				+ "(ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, "
				+ "(ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine,bp.authorizeddebitchannels,lb.lineid as LineId, "
				+ "(select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone "
				+ "from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ? "
				+ " and ls.payoffflag = '0' and bp.serialno = ls.putoutno and lb.putoutno = bp.serialno "
				+ "and lb.commonflag is null and lb.loanstatus in ('0', '1') and bp.authorizeddebitchannels = ? "
				+" and bp.isthirddeduct = '1' "
				+" and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ? "
				+ "order by bp.authorizeddebitchannels, bp.serialno, ls.sterm" ;
		stmt = c.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Binding order is the paydate upper bound, the channel id, then the modulus and the
			// remainder for the shard filter.
			stmt.setString(1, BusinessDate);
			stmt.setString(2, outerDeductId);
			stmt.setInt(3, pop);
			stmt.setInt(4, odd);
			rs = stmt.executeQuery();
		//得到有多少条需要批量扣款生成批次的操作	
		String countsql="select count(*) as count from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ? "
		+ "and ls.payoffflag = '0' "
		+ "and bp.serialno = ls.putoutno  and lb.putoutno = bp.serialno and lb.commonflag is null and lb.loanstatus in ('0', '1') "
		+ " and "
		+ "bp.authorizeddebitchannels = ? and bp.isthirddeduct = '1'"
		+" and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID) || Dbms_Rowid.Rowid_Block_Number(lb.ROWID),?) = ?";
		
		// Repeats the main query's joins and filters without the extra columns, so putOutsize is
		// the number of rows the loop will see. The last-row flush logic depends on the two
		// queries agreeing.
		countstmt = c.prepareStatement(countsql);
		countstmt.setString(1, BusinessDate);
		countstmt.setString(2, outerDeductId);
		countstmt.setInt(3, pop);
		countstmt.setInt(4, odd);
		countrs = countstmt.executeQuery(); 
		putOutsize=0;
			
		if(countrs.next()){
			putOutsize = DataConvert.toInt(countrs.getString("count"));
		}
		if(countrs!= null) countrs.close();
		if(countstmt!=null) countstmt.close();
		
		// Each row ends in one of four ways: skipped with i++ and continue; skipped as the last
		// row, with a final flush and break; queued, followed by a flush check; or caught as an
		// exception.
		while(rs.next()){
			// rowStart keeps i as it was when this row began. The catch block can then set i
			// exactly one past this row, whether or not i was already incremented before the
			// failure.
			int rowStart=i;
			try{
				java.util.Date date=new java.util.Date();  
				// A missing run time records one mail line and breaks out of the loop, so none of
				// the remaining rows are read.
				if(startTime==null||"".equals(startTime)){
					mailbody.append("<tr><td width=\"140\">")
					.append(serialNo)
					.append("</td>")
					.append("<td width=\"140\">") 
					.append(CustomerName)
					.append("</td><td width=\"140\">")
					.append(sterm)
					.append("</td>")
					.append("<td width=\"140\">")
					.append(accountrepaybankid)
					.append("</td><td width=\"560\">")
					.append("未配置")
					.append(batchName)
					.append("跑批控制时间。</td></tr>");
					break;
				}
				//配置的跑批时间
				String strTime = startTime;//startTime
				String today = dateFormat.format(date);
				//判断当前服务器时间是否大于设置时间
				int diff = today.compareTo(strTime);
				if(diff>0){		
					mailbody.append("<tr><td width=\"140\">")
					.append(serialNo)
					.append("</td>")
					.append("<td width=\"140\">") 
					.append(CustomerName)
					.append("</td><td width=\"140\">")
					.append(sterm)
					.append("</td>")
					.append("<td width=\"140\">")
					.append(accountrepaybankid)
					.append("</td><td width=\"560\">")
					.append("当前时间大于")
					.append(batchName)
					.append("跑批时间。<td></tr>");
					break;
				}

				CertId =  DataConvert.toString(rs.getString("Certid"));//证件号
				CustomerName=DataConvert.toString(rs.getString("customername"));//客户名称
				DeductAccNo=DataConvert.toString(rs.getString("deductaccno"));//扣款账号
				serialNo=DataConvert.toString(rs.getString("serialno"));//借据号
				bankNo=DataConvert.toString(rs.getString("bankNo"));//银行编号
				sterm=DataConvert.toString(rs.getString("sterm"));//期次
				accountrepaybankid=DataConvert.toString(rs.getString("accountrepaybankid"));//还款账号开户行ID
				paydate= DataConvert.toString(rs.getString("paydate"));//扣款日期
				orgid= DataConvert.toString(rs.getString("orgid"));//机构编号
				lineId=DataConvert.toString(rs.getString("LineId"));//额度品种
				corp=DataConvert.toDouble(rs.getString("Corp"));//本金
				inte=DataConvert.toDouble(rs.getString("Inte"));//利息
				outFine=DataConvert.toDouble(rs.getString("OutFine"));//表外罚息
				inteFine=DataConvert.toDouble(rs.getString("InteFine"));//表内罚息
				amount=DataConvert.toDouble(rs.getString("Amount"));//签章费用
				cost=DataConvert.toDouble(rs.getString("Cost"));//资金成本
		    	dcstatus=DataConvert.toString(rs.getString("dcstatus"));//第一方扣款状态
				dcpaycorp=DataConvert.toDouble(rs.getString("dcpaycorp"));//第一方本金 
				dcpayinte=DataConvert.toDouble(rs.getString("dcpayinte"));//第一方放款利息
				dcpayoutfine=DataConvert.toDouble(rs.getString("dcpayoutfine"));//第一方表外罚息
				dcpayinnerfine=DataConvert.toDouble(rs.getString("dcpayinnerfine"));//第一方表内罚息
				channel=DataConvert.toString(rs.getString("authorizeddebitchannels"));//扣款渠道
				mobiletelephone=DataConvert.toString(rs.getString("mobiletelephone"));//手机号
				bankName=DataConvert.toString(rs.getString("bankName"));
				orgName=DataConvert.toString(rs.getString("orgName"));
				bankCodeSub=DataConvert.toString(rs.getString("bankcodesub"));
				System.out.println("=============借据编号"+serialNo+"===================期次:"+sterm);
				
				//当天不应扣款
				if((!BusinessDate.equals(paydate))&&"RL20151210000001".equals(lineId)){
					// Skip pattern used throughout the loop. If this is not the last counted row,
					// count it and move on. Otherwise pass i+1, which equals putOutsize, so a
					// buffer smaller than commitCount still gets flushed. Example: putOutsize 3
					// and the third row (i 2) is skipped, so insertData runs with i 3 and size 3.
					if(i+1!=putOutsize){
						i++;
						continue;
					}
					else{
						insertData(batchDataList, commitCount,i+1,putOutsize,BusinessDate, c,null,innerDeductId, company);
						break;
					}
				}
				
				//审查规则:在代扣系统正在扣款中的情况下不能再次扣款
				flagsql="select putoutno from third_deduct td where  td.putoutno = ? and td.sterm = ? " 
						+ "and td.DEDUCTFLAG in('5','3','4')";
				statement = c.prepareStatement(flagsql);
				statement.setString(1, serialNo);
				statement.setString(2, sterm);
				rs1=statement.executeQuery();
				if(rs1.next()){
					mailbody
					.append("<tr><td width=\"140\">")
					.append(serialNo)
					.append("</td>")
					.append("<td width=\"140\">")
					.append(CustomerName)
					.append("</td><td width=\"140\">")
					.append(sterm)
					.append("</td>")
					.append("<td width=\"140\">")
					.append(accountrepaybankid)
					.append("</td><td width=\"560\">")
					.append("该笔出账编号扣款处理中的流水")
					.append("</td></tr>");
					if(i+1!=putOutsize){
						i++;
						continue;
					}else{
						insertData(batchDataList, commitCount,i+1,putOutsize,BusinessDate, c,null,innerDeductId, company);
						break;
					}
				}
				
				if(rs1!=null) rs1.close();
				if(statement!=null) statement.close();
				
				//查询bankCardNo
				statement = c.prepareStatement("select bi.bankcardno from bank_info bi where bi.bankno= ?");
				statement.setString(1, accountrepaybankid);
				rs1=statement.executeQuery();
				if(rs1.next()){
						
				}else{
					//此处需要发送邮件
					mailbody
					.append("<tr><td width=\"140\">")
					.append(serialNo)
					.append("</td>")
					.append("<td width=\"140\">") 
					.append(CustomerName)
					.append("</td><td width=\"140\">")
					.append(sterm)
					.append("</td>")
					.append("<td width=\"140\">")
					.append(accountrepaybankid)
					.append("</td><td width=\"560\">")
					.append("没有映射提供的行号标识。</td></tr>");
					if(i+1!=putOutsize){
						i++;
						continue;
					}else{
						insertData(batchDataList, commitCount,i+1,putOutsize,BusinessDate, c,null,innerDeductId, company);
						break;
					}
				}
				
				if(rs1!=null) rs1.close();
				if(statement!=null) statement.close();

			  //获取扣款策略
			   deductMode="";
				// The strategy row matches on line id, and its orgid column is matched with LIKE
				// '%orgid%'. A stored value that merely contains the loan's org code matches, and
				// the first row returned wins.
				statement = c.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?"
							 + "  and  orgid  like   ?");
				statement.setString(1, lineId);
				statement.setString(2, "%"+orgid+"%");
				rs1=statement.executeQuery();
				if(rs1.next()){
					// Trimmed so that DataConvert.toInt inside Calculation sees only the mode
					// digits.
					deductMode=DataConvert.toString(rs1.getString("DEDUCTMODE")).trim();
				}
				else{
					// 发送邮件
					mailbody
					.append("<tr><td width=\"140\">")
					.append(serialNo)
					.append("</td>")
					.append("<td width=\"140\">") 
					.append(CustomerName)
					.append("</td><td width=\"140\"></td>")
					.append("<td width=\"140\">")
					.append(accountrepaybankid)
					.append("</td><td width=\"560\">")
					.append("该笔借据没有配置扣款策略!")
					.append("</td></tr>");
					if(i+1!=putOutsize){
						i++;
						continue;
					}
					// 最后一条记录，提交剩余批次
					else{
						insertData(batchDataList, commitCount,i+1,putOutsize,BusinessDate, c,null,innerDeductId, company);
						break;
					}
				}
				
				if(rs1!=null) rs1.close();
				if(statement!=null) statement.close();

				//根据放款策略取得扣款金额
				map=Calculation(deductMode, corp, inte, outFine, inteFine, amount,dcpaycorp,dcpayinte,dcpayoutfine,dcpayinnerfine);
				// TotalAmount is rounded to two decimals before the zero test and before it is
				// stored as atm. The component values stored with the row are not rounded here.
				TotalAmount=NumberTools.round((Double) map.get("TotalAmount"),2);
				System.out.println("扣款总额不含资金占用费================================"+TotalAmount+"==============================================");
				// Any nonzero total, positive or negative, is queued. A total of exactly zero
				// means the chosen mode has nothing left to collect, and the row takes the skip
				// path.
				if(TotalAmount!=0){//表示扣款总额有效
					map = new HashMap<Object, Object>();
					//加入待提交批次
					batchDataList.add(getParams(DeductAccNo,CustomerName,accountrepaybankid,CertId,mobiletelephone,
							TotalAmount, lineId,paydate,sterm,orgid,corp,inte,outFine,inteFine,amount,
							channel, serialNo, dcstatus, dcpaycorp, dcpayinte, dcpayoutfine, dcpayinnerfine,cost,
							bankNo,bankName,orgName,bankCodeSub));
				}
				else{
					if(i+1!=putOutsize){
						i++;
						continue;
					}
					else{
						insertData(batchDataList, commitCount,i+1,putOutsize,BusinessDate, c,null, innerDeductId,company);
						break;
					}
				}
				// The queued row is counted first. insertData then flushes only if the buffer
				// reached commitCount or this was the last counted row. Example: commitCount 100
				// and 250 rows all queued gives flushes at 100, at 200, and of the last 50 when i
				// reaches 250.
				i++;
				insertData(batchDataList, commitCount, i, putOutsize,BusinessDate, c,null,innerDeductId, company);
				continue;
			}catch(Exception ex){
				// Any failure in the row lands here, including lookups, conversion and an
				// exception thrown by a flush. The exception message becomes the reason cell.
				mailbody.append("<tr><td width=\"140\">")
				.append(serialNo)
				.append("</td>")
				.append("<td width=\"140\">")
				.append(CustomerName)
				.append("</td><td width=\"140\">")
				.append(sterm)
				.append("</td>")
				.append("<td width=\"140\">")
				.append(accountrepaybankid)
				.append("</td><td width=\"560\">")
				.append(ex.getMessage())
				.append("</td></tr>");
				// Undoes whatever was written on the connection since the last commit, such as a
				// batch header or detail rows from a flush that failed partway.
				c.rollback();
				System.out.println("数据异常,出账编号："+serialNo+",期次："+sterm);
				// Example: a failure on the row that began with rowStart 4 leaves i at 5. If 5
				// equals putOutsize, the remaining buffer is flushed just below.
				i=rowStart+1;
				if(i==putOutsize){
					insertData(batchDataList, commitCount, i, putOutsize,BusinessDate, c,null,innerDeductId, company);
				}
			}
		}
		//关闭上面的流程
		rs.close();
		stmt.close();
		// Mail goes out only if some row was reported. The explain argument is the recipient and
		// batchName goes into the subject.
		if(mailbody.length()!=0){
			HashMap<Object, Object> mailParams = new HashMap<Object, Object>();
			mailParams.put("Subject","【"+batchName+"代收异常提醒邮件】");
			mailParams.put(
					"Description",
					mailheader+mailbody.toString()+mailfooter);
			mailParams.put("ToAddress", explain);
			MailSender sender = new MailSender(mailParams);
			sender.mailSend();
		}
	}
	
	/**
	 * 构建提交批量交易代码
	 * 
	 * @param batchDataList
	 * @param maxcount
	 * @param i
	 * @param size
	 * @param BusinessDate
	 * @param c
	 * @param insertSql
	 * @param explain
	 * @param company
	 * @throws Exception 
	 */
	public void insertData(List<Map<String,Object>> batchDataList, int maxcount, int i, int size,String BusinessDate,Connection c,PreparedStatement insertSql, String explain, String company) throws Exception {
		// 计数或者数量达到指定值提交数据
		if((batchDataList.size()==maxcount||(i==size&&batchDataList.size()<maxcount))&&batchDataList.size()!=0){
			//开启手动事务提交
			c.setAutoCommit(false);
			// Getting here means the buffer is non-empty and either holds exactly maxcount entries
			// or i has reached size with fewer. Example: maxcount 100, size 250, i 250 and 50
			// entries buffered. Autocommit was just switched off, so the header and detail inserts
			// become one unit that InsertThirdDeduct commits.
			double TotalAmount=0;
			SimpleDateFormat dateFormat2 = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss");  
			java.util.Date dat=new java.util.Date();  
			for(Map obj:batchDataList){
				TotalAmount+=DataConvert.toDouble(obj.get("atm").toString());
			}
			// Draws a new value for Third_deduct_Batch.batchno with prefix BL. The same number
			// becomes rootbatchno on every detail row and the batchId of the outgoing request.
			String batchNo = DBFunction.getSerialNo("Third_deduct_Batch", "batchno", "BL", null); //得到流水号
			// Records the entry count and summed amount with fixed batchtype, status and
			// paychannel literals. The return and success counters start at zero.
			String batchSql = "insert into Third_deduct_Batch(batchno,inputdate,records,batchtype,status,amount,paychannel,"
					+ " returnrecords,paysuccessrecords,paysuccessamount)"
					+ " values(?,?,?,'DSPM','',?,'NEW_ZL',0,0,0)";
			PreparedStatement batchsql = c.prepareStatement(batchSql);
			batchsql.setString(1, batchNo);
			// dat is the same instant later passed to InsertThirdDeduct, so the header and its
			// detail rows carry one timestamp.
			batchsql.setString(2, dateFormat2.format(dat));
			batchsql.setInt(3, batchDataList.size());
			batchsql.setDouble(4, TotalAmount);
			batchsql.execute();
			batchsql.close();
			// The caller supplies innerDeductId in the explain slot. It travels through
			// InsertThirdDeduct as the second argument of sendMessages.
			InsertThirdDeduct(batchDataList, c, dat, BusinessDate,batchNo, explain, company);
			return;
		}
	}
	
    /**
     * 功能描述：放款金额计算组装
     * @param deductMode:扣款模式
     * @param corp:本金
     * @param inte:利息
     * @param outFine:表外罚息
     * @param inteFine:表内罚息
     * @param amount:签章办理费用
     * @param dcPayCorp第一方扣款本金
     * @param dcPayInte第一方扣款利息
     * @param dcPayOutFine第一方扣款表外罚息
     * @param dcPayInnerFine第一方扣款表内罚息
     * @return Map<String,Double> 放款 金额
     * @throws Exception 
     */
	public static HashMap<String, Double> Calculation(String deductMode, double corp, double inte, double outFine, double inteFine,
	        double amount,double dcPayCorp,double dcPayInte,double dcPayOutFine,double dcPayInnerFine) throws Exception{
		// The mode text becomes an int and picks a case. Example: mode 5 with corp 100, inte 10
		// and outFine 2 gives total 112, with InteFine and Amount set to 0. A value outside 1 to 8
		// matches no case and returns the empty map created here.
		HashMap<String, Double> map=new HashMap<String,Double>();
		int dedecutType=DataConvert.toInt(deductMode);
		switch(dedecutType){
		//1、只扣本金
		case 1 :map=CalculationV2(corp,0,0,0,0,corp);break;
		//2、只扣利息
		case 2 :map=CalculationV2(0,inte,0,0,0,inte);break;
		//3、只扣罚息
		case 3 : map=CalculationV2(0,0,outFine,inteFine,0,outFine+inteFine);break;
		//4、只扣签章费用
		case 4 :map=CalculationV2(0,0,0,0,amount,amount);break;
		//5、扣本息及表外罚息
		case 5 :map=CalculationV2(corp,inte,outFine,0,0, corp+inte+outFine);break;
		//6、扣本息罚息费用
		case 6 : map=CalculationV2(corp,inte,outFine,inteFine,amount,corp+inte+outFine+inteFine+amount);break;
		//7、扣本息罚息不扣签章费用
		case 7 : map=CalculationV2(corp,inte,outFine,inteFine,0,corp+inte+outFine+inteFine);break;
		//8、扣签章费用、罚息及第一方扣款金额，只返回总额
		case 8 : map=CalculationV2(0,0,0,0,0,amount+outFine+inteFine+dcPayOutFine+dcPayInnerFine+dcPayCorp+dcPayInte);break;
		}
		return map;
	}
	
	/**
	 * 构建map信息
	 * @param corpPayAmount
	 * @param interestPayAmount
	 * @param outFinePayAmount
	 * @param inteFinePayAmount
	 * @param costPayAmount
	 * @param totalPayAmount
	 * @return
	 */
	public static HashMap<String, Double> CalculationV2(double corpPayAmount,double interestPayAmount,double outFinePayAmount,
			                       double inteFinePayAmount,double costPayAmount,double totalPayAmount){
		// The positional arguments map to fixed keys. The cost argument is stored under "Amount",
		// matching the fee column the main query calls Amount.
		HashMap<String, Double> map=new HashMap<String,Double>();
		map.put("Amount", costPayAmount);
		map.put("Corp", corpPayAmount);
		map.put("Inte", interestPayAmount);
		map.put("OutFine", outFinePayAmount);
		map.put("InteFine", inteFinePayAmount);
		map.put("TotalAmount", totalPayAmount);
		return map;
	}
	
	/**获取参数
	 * 
	 * @param bankAccount
	 * @param bankAccountName
	 * @param openBankNo
	 * @param certId
	 * @param mobileTelephone
	 * @param atm
	 * @param partnerName
	 * @param payDate
	 * @param sterm
	 * @param orgid2
	 * @param corp
	 * @param inte
	 * @param outFine
	 * @param inteFine
	 * @param amount
	 * @param deductChanel
	 * @param putOutNo
	 * @param dcStatus
	 * @param dcPayCorp
	 * @param dcPayInte
	 * @param dcPayOutFine
	 * @param dcPayInnerFine
	 * @param fundCost
	 * @param bankNo
	 * @param bankName
	 * @param orgName
	 * @param bankCodeSub
	 * @return
	 */
	public static Map<String, Object> getParams(
			String bankAccount, String bankAccountName,String openBankNo, String certId, String mobileTelephone,double atm, String partnerName,
			String payDate, String sterm,String orgid2, double corp, double inte, double outFine,double inteFine, 
			double amount,String deductChanel, 
			String putOutNo, String dcStatus,double dcPayCorp, double dcPayInte, double dcPayOutFine, 
			double dcPayInnerFine, double fundCost,
			String bankNo,String bankName, String orgName, String bankCodeSub) { 
		// Builds one buffered entry. atm holds the rounded total used for the batch sum and the
		// detail insert. The caller passes lineId in the partnerName slot, so partnerName stores
		// the line id.
		Map<String, Object> parms = new HashMap<String, Object>();
		parms.put("bankAccount", bankAccount);//银行账号
		parms.put("bankAccountName", bankAccountName);//账号名称
		parms.put("openBankNo", openBankNo);//开户行号
		parms.put("certId", certId);//证件号码
		parms.put("mobileTelephone", mobileTelephone);//手机号
		parms.put("atm", atm);//扣款总额
		parms.put("partnerName", partnerName);//合作方名称
		parms.put("payDate", payDate);//扣款日期
		parms.put("sterm", sterm);//期次
		parms.put("orgId", orgid2);//机构编号
		parms.put("corp", corp);//本金
		parms.put("inte", inte);//利息
		parms.put("outFine", outFine);//表外罚息
		parms.put("inteFine", inteFine);//表内罚息
		parms.put("amount", amount);//签章费用
		parms.put("deductChanel", deductChanel);//扣款渠道
		parms.put("putOutNo", putOutNo);//出账编号
		parms.put("dcStatus", dcStatus);//第一方扣款状态
		parms.put("dcPayCorp", dcPayCorp);//第一方扣款本金
		parms.put("dcPayInte", dcPayInte);//第一方扣款利息
		parms.put("dcPayOutFine", dcPayOutFine);//第一方表外罚息
		parms.put("dcPayInnerFine", dcPayInnerFine);//第一方表内罚息
		parms.put("fundCost", fundCost);//资金占用费
		//结算行行号，为313时取bankcodesub
		if(!"313".equals(bankNo)){
			parms.put("bankNo", bankNo);
		}else{
			parms.put("bankNo", bankCodeSub);
		}
		parms.put("bankName", bankName);
		parms.put("orgName", orgName);
		return parms;
	}

	
	/**
	 * 插入第三方代扣表
	 * 
	 * @param batchDataList
	 * @param c
	 * @param dat
	 * @param BusinessDate
	 * @param batchId
	 * @param explain
	 * @param company
	 * @throws Exception 
	 */
	public static void InsertThirdDeduct(List<Map<String, Object>> batchDataList,Connection c, java.util.Date dat,String BusinessDate, String batchId, String explain, String company) throws Exception{
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String sql = "";
		//第三方接口需要的批次参数
		List<Map<String, Object>> rtnList = new ArrayList<Map<String, Object>>();
		// params is the request payload. It carries batchId now and receives the list of per-entry
		// platform maps after the last insert.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("batchId", batchId);
		String  idType="";
		for (int i = 0; i < batchDataList.size(); i++) {
			// Looks up the customer's certificate type for each entry. It feeds only the platform
			// request, while the stored CERTTYPE column is the fixed literal '0'.
			PreparedStatement stat=c.prepareStatement("select ci.certtype as idType from business_putout bp,customer_info ci where bp.customerid=ci.customerid and bp.serialno=?");
			stat.setString(1, batchDataList.get(i).get("putOutNo")+"");
			ResultSet rst=stat.executeQuery();
			if(rst.next()){
				idType=rst.getString("idType");
			}
			if(rst!=null)rst.close();
			if(stat!=null) stat.close();
			// One serial per entry, prefix RL. The same tradeId goes into the stored row and into
			// the platform map, linking each request line to its record.
			String tradeId=DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL", null);
			// Fixed literals fill CERTTYPE, CURRENCY and DEDUCT_TYPE. deducttotalamt and
			// acctotalamt start at 0 and accflag at '0'. BUSINESSDATE and rootbatchno tie the row
			// to this run and its batch header.
			sql = "insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,OPENBANKNO,CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM," +
					"PARTNERNAME, PAYDATE,STERM,ORGID,CORP, INTE, OUTFINE, INTEFINE, AMOUNT, DEDUCT_CHANNEL,DEDUCT_TYPE,PUTOUTNO,DCSTATUS,DCPAYCORP," +
					"DCPAYINTE, DCPAYOUTFINE,DCPAYINNERFINE,FUNDCOST,BUSINESSDATE,rootbatchno,deducttotalamt,acctotalamt,accflag)" +
					" values(?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?,0,0,'0')";
			PreparedStatement ps = c.prepareStatement(sql);
			ps.setString(1, tradeId);
			// Both parts come from the yyyy/MM/dd HH:mm:ss text of dat. Characters 0 to 9 are the
			// date, and characters 10 to 18 are the time including its leading space.
			ps.setString(2, dateFormat2.format(dat).substring(0, 10));//申请日期
			ps.setString(3, dateFormat2.format(dat).substring(10, 19));//申请时间
			ps.setString(4, batchDataList.get(i).get("bankAccount")+"");//银行卡号
			ps.setString(5, batchDataList.get(i).get("bankAccountName")+"");//账户名称
			ps.setString(6, batchDataList.get(i).get("openBankNo")+"");//开户行号
			ps.setString(7, batchDataList.get(i).get("certId")+"");//证件号码
			ps.setString(8, batchDataList.get(i).get("mobileTelephone")+"");//手机号码
			ps.setDouble(9, DataConvert.toDouble(batchDataList.get(i).get("atm").toString()));//扣款金额
			ps.setString(10, batchDataList.get(i).get("partnerName")+"");//合作方名称
			ps.setString(11, batchDataList.get(i).get("payDate")+"");//扣款日期
			ps.setString(12, batchDataList.get(i).get("sterm")+"");//期次
			ps.setString(13, batchDataList.get(i).get("orgId")+"");//机构编号
			ps.setDouble(14, DataConvert.toDouble(batchDataList.get(i).get("corp").toString()));//本金
			ps.setDouble(15, DataConvert.toDouble(batchDataList.get(i).get("inte").toString()));//利息
			ps.setDouble(16, DataConvert.toDouble(batchDataList.get(i).get("outFine").toString()));//表外罚息
			ps.setDouble(17, DataConvert.toDouble(batchDataList.get(i).get("inteFine").toString()));//表内罚息
			ps.setDouble(18, DataConvert.toDouble(batchDataList.get(i).get("amount").toString()));//签章费用
			ps.setString(19, batchDataList.get(i).get("deductChanel")+"");//扣款渠道--第三方
			ps.setString(20, batchDataList.get(i).get("putOutNo")+"");//出账编号
			ps.setString(21, batchDataList.get(i).get("dcStatus")+"");//第一方扣款状态
			ps.setDouble(22, DataConvert.toDouble(batchDataList.get(i).get("dcPayCorp").toString()));//第一方扣款本金
			ps.setDouble(23, DataConvert.toDouble(batchDataList.get(i).get("dcPayInte").toString()));//第一方扣款利息
			ps.setDouble(24, DataConvert.toDouble(batchDataList.get(i).get("dcPayOutFine").toString()));//第一方表外罚息
			ps.setDouble(25, DataConvert.toDouble(batchDataList.get(i).get("dcPayInnerFine").toString()));//第一方表内罚息
			ps.setDouble(26, DataConvert.toDouble(batchDataList.get(i).get("fundCost").toString()));//资金占用费
			ps.setString(27, BusinessDate);//代收业务时间
			ps.setString(28, batchId);//批次号

			//对第三方的追加，组装追加参数
			rtnList=toPlatFormParams(batchId,tradeId,
					batchDataList.get(i).get("bankAccount")+"",//银行卡号
					batchDataList.get(i).get("bankAccountName")+"",//账户名称
					batchDataList.get(i).get("certId")+"",
					batchDataList.get(i).get("mobileTelephone")+"",//手机号码
					batchDataList.get(i).get("bankNo")+"",//结算行号码
					idType,//证件类型
					batchDataList.get(i).get("atm").toString(),//发送金额
					batchDataList.get(i).get("putOutNo")+"",
					batchDataList.get(i).get("sterm")+"",
					batchDataList.get(i).get("bankName")+"",
					batchDataList.get(i).get("orgName")+"",
					company,rtnList, c);
			
			//执行代扣信息插入
			ps.execute();
			ps.close();
			//最后一条：提交并发送整批扣款请求
			if(i + 1 == batchDataList.size()){
				// The commit comes only after every entry's detail row is inserted. The request is
				// sent afterwards, so its outcome cannot roll back the stored batch.
				c.commit(); //归档提交数据库
				params.put("List", rtnList);
				//调用发送扣款请求
				updateThirdDeuct(params, c, explain);
				// Empties the caller's buffer so the next rows start a new batch. After the clear,
				// the list size is zero and the for condition ends the loop.
				batchDataList.clear();
			}
		}
	}
	
	/**
	 * 组装需要第三方平台需要的参数
	 * @param batchId
	 * @param tradeId
	 * @param account
	 * @param accountName
	 * @param certId
	 * @param phone
	 * @param bankCode
	 * @param certType
	 * @param amt
	 * @param putOutId
	 * @param sterm
	 * @param bankName
	 * @param orgName
	 * @param company
	 * @param list
	 * @param c
	 * @return
	 */
	public static List<Map<String,Object>> toPlatFormParams(String batchId, String tradeId, String account, 
			String accountName, String certId, 
			String phone, String bankCode, String certType, 
			String amt, String putOutId, String sterm, 
			String bankName, String orgName,String company,
			List<Map<String, Object>> list,Connection  c) {
		// Each map is one line of the platform request: payment serial, loan and term, bank code,
		// account data, certificate data, amount, the company channel and the branch names.
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("tradeId", tradeId);//支付流水
		params.put("putOutId", putOutId);
		params.put("sterm", sterm);
		params.put("bankCode", bankCode);//银行行号
		params.put("account", account);//银行账号
		params.put("accountName", accountName);//账户名称
		params.put("certType", certType);//证件类型
		params.put("certId", certId);//证件号
		params.put("phone", phone);//手机号
		params.put("amt", amt);//金额
		//额外增加
		params.put("channel", company);
		//第三方分行名称
		int bankIdx = bankName.indexOf("银行");
		// Keeps the text up to and including the first "银行". A name such as "X银行Y支行" becomes
		// "X银行", and a name without it passes unchanged.
		params.put("bankName", bankIdx >= 0 ? bankName.substring(0, bankIdx+2) : bankName);
		//分行网点名称
		params.put("company", orgName);
		// The active agreement (treatystatus '1') is matched on loan and account, and the first
		// row supplies the treaty and send order numbers. Without a match both keys are set to
		// empty strings.
		String sql="select sendorderno,treatyno from third_deduct_agreement "
					+ " where  putoutno = ? and accountno = ? and treatystatus='1' ";
		try{
			PreparedStatement stat=c.prepareStatement(sql);
			stat.setString(1, putOutId);
			stat.setString(2, account);
			ResultSet rst=stat.executeQuery();
			if(rst.next()){
				params.put("treatyNo", rst.getString("treatyno"));//协议号
				params.put("taId", rst.getString("sendorderno"));//签约发送批次号
			}else{
				params.put("treatyNo", "");//协议号
				params.put("taId", "");//签约发送批次号
			}
			rst.close();
			stat.close();
		}catch(SQLException ex){
			// A query failure is only printed. The map is still added to the list, possibly
			// without the treatyNo and taId keys.
			System.out.println("数据库查询异常:"+ex);
		}
		list.add(params);
		return list;
		
	}
	
	/**
	 * 执行代扣请求
	 * @param params
	 * @param c
	 * @param explain
	 * @throws Exception 
	 */
	public static void updateThirdDeuct(Map<String,Object> params,Connection c,String explain) throws Exception{
		// Sends the whole payload, batchId plus the list, in one call. A null result or one
		// containing "error" is only logged. Nothing is written back to the database and no
		// exception is raised from the result.
		String result = ThirdSendMessage.getInstance().sendMessages(params, explain);
		if (result == null || result.contains("error")) {
			System.out.println("*******消息发送未知！******");
		} else {
			System.out.println("*******消息发送成功！******");
		}
	}
	
}

/*
 * Selects unpaid loan instalments due on or before the business date for one debit channel, turns
 * each eligible one into a collection request, and writes those requests in batches to
 * Third_deduct_Batch and third_deduct with pay channel ZL. InsertDecData drives the work: it runs
 * the main query and passes each row through cut-off time, line, exception-record, bank-mapping
 * and strategy checks. It prices a row that passes with Calculation, queues it through getParams
 * into a pending list, and calls insertData after each queued entry and on the last row.
 * insertData writes one batch row plus detail rows once a batch is due, then commits and clears
 * the list. Rows rejected for configuration or errors are gathered into an HTML table that is
 * mailed once at the end.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证联代收扣款数据生成类
 */

public class ZLInsertPayDecData {

    /**
     * Reads businessDate, channel, mod, modvalue and num from parameterMap with toString, so these
     * must be present; limitedTime is checked for absence, and email is read only when a failure
     * row is mailed. insertData commits the connection per batch, and this method rolls back after
     * a row fails.
     */
    public void InsertDecData(Map<String, Object> parameterMap,Connection conn)throws Exception {
    	
    	
    	// Header of the failure table; each rejected row appends one five-cell row under it, and
    	// end closes the table.
    	String subject = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body>"+
    					 "<table width=\"1120\" border=\"1\">"+
    					 "<tr><td width=\"140\">借据号</td>"+
    					 "<td width=\"140\">借款人</td>"+
    					 "<td width=\"140\">期次</td>"+
    					 "<td width=\"140\">扣款卡行号</td>"+
    					 "<td width=\"560\">发送失败原因</td></tr>";
    	String end = "</table></body></html>";
		
		// Collects failure rows across the whole loop; a non-empty buffer at the end is what
		// triggers the mail.
		StringBuffer mailStr = new StringBuffer();
        
		// Declared outside the loop so the catch handler and the cut-off checks can still put the
		// loan, borrower, term and bank code of the latest row into a failure row.
		String customerName ="";
		String ToAddress = "";
        String BankAccountName="";
		String V_SERIALNO="";
        String sterm ="";
		String repayBankId = "";
        String OpenBankNo ="";
        String PutOutNo ="";
        String AccountRepayBankId = ""; // 扣款账号
        String contractNo = "";//额度编号
        String partnerName = "";//合作方
        String lineID = "";
		double payPrincipalSum = 0.0;   //应扣本金
		double payInteSum = 0.0;       //应扣利息
		double payInnerInteSum = 0.0;  //应扣内部利息     
		double payOutInteSum = 0.0;    //应扣外部利息
		double payOutIntefineSum = 0.0;//应扣罚息
		double payInnerIntefineSum = 0.0;//应扣内部罚息
		double payOutIntefineSum1 = 0.0;//应扣复利
		double payInnerIntefineSum1 = 0.0;//应扣内部复利
		double payOtherExpenseSum1 = 0.0;//应扣管理费
		double payTotalSum1 = 0.0;    //总额
		double payTotalSum2 = 0.0;    //不含资金占用费部分总额
        // Captured once, so the cut-off check below uses the run's start time for every row, and
        // insertData stamps all batches with this same instant.
        Date dt = new java.util.Date();
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        
        // Pending collection entries; insertData writes and clears them once a batch is due, so
        // entries not yet written carry over from one row to the next.
        List<Map<String,Object>> mapList = new ArrayList<Map<String,Object>>();
		
		// Unpaid instalments (payoffflag '0') due on or before the business date, on the given
		// channel and marked for third-party deduction. The MOD over the loan_balance rowid's file
		// and block numbers splits the rows, so runs with the same mod and different modvalue take
		// disjoint shares; both are forced to integers before entering the SQL text. Each amount
		// column is still owed, scheduled minus paid, and the ordering keeps a loan's terms
		// together.
		String paduatelist = " select bp.customername, getcertid(bp.customerid) as Certid, bp.deductaccno, bp.serialno, ls.sterm, bp.accountrepaybankid, bp.treatyno," +
								" lb.partnername, ls.paydate, lb.orgid,"+
				" (ls.payoverduecorp - ls.actualoverduecorp) as Corp,"+
				" (ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte,"+
				" (ls.payoutintefine - ls.actualoutintefine) as OutFine,"+
				" (ls.payinnerintefine - ls.actualinnerintefine) as InteFine,"+
				" (ls.payamount1 - ls.actualpayamount1) as Amount,"+
				" (ls.paymoney - ls.actualpaymoney) as Cost," +
				" ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp,"+
				" (ls.dcpayinte-ls.dcactualinte) as dcpayinte, (ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine,"+
				" (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, bp.authorizeddebitchannels, lb.lineid as LineId,"+
				" (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone"+
				" from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ? "+
				" and ls.payoffflag = '0' and bp.serialno = ls.putoutno and lb.putoutno = bp.serialno and lb.commonflag is null"+
				" and lb.loanstatus in ('0', '1') and bp.authorizeddebitchannels = ? " +
				" and bp.isthirddeduct = '1' " +
				" and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)||Dbms_Rowid.Rowid_Block_Number(lb.ROWID)," + DataConvert.toInt(parameterMap.get("mod").toString()) + ") = " + DataConvert.toInt(parameterMap.get("modvalue").toString()) +
				" order by bp.authorizeddebitchannels, bp.serialno, ls.sterm"  ;
		
		// Binds the two placeholders in order: the pay date limit, then the channel.
		List<Object> values = new ArrayList<Object>();
		
		values.add(0, parameterMap.get("businessDate").toString());
		values.add(1, parameterMap.get("channel").toString());

		String[] args = new String[values.size()];
		for (int i = 0; i < args.length; i++) { // 转换成字符串数组
			args[i] = (String) values.get(i);			
		}
		// The list is reused per row for the exception check, where adding at indices 0 and 1
		// needs it to start empty.
		values.clear();//清除元素
		
		// Each row is indexed by select-list position: 0 name, 1 certificate id, 2 account, 3
		// serial, 4 term, 5 bank code, 8 pay date, 9 org, 10 to 15 owed amounts, 16 to 20 offset
		// status and amounts, 21 channel, 22 line id, 23 mobile.
		String[][] getList = new DBAction().executeSearchAll(paduatelist,args,conn);// 执行SQL语句
		
		if(getList != null){

			for(int i=0;i<getList.length;i++)
			{
				// Each row has its own try, so one failing row is mailed and rolled back without
				// ending the loop.
				try {
					
					// Without a configured cut-off time the loop stops at once and no entry is
					// written; serial, borrower and bank code in this mail row are those left from
					// the previous row, empty on the first.
					if(parameterMap.get("limitedTime")==null||"".equals(parameterMap.get("limitedTime"))){
						mailStr.append("<tr><td width=\"140\">" +V_SERIALNO+"</td>"+"<td width=\"140\">"+customerName+
								"</td><td width=\"140\">"+DataConvert.toString(getList[i][4])+"</td><td width=\"140\">"+
								repayBankId+"</td><td width=\"560\">"+"未配置证联跑批控制时间。"+"</td></tr>");
						break;
					}
					
					// Compares zero-padded HH:mm strings, which sort like times: a run started at
					// 18:05 against a limit of 18:00 gives a positive result and stops. Because dt
					// is fixed, the outcome is the same for every row, so this can only stop the
					// loop on the first row.
					if(sdf1.format(dt).compareTo(parameterMap.get("limitedTime").toString())>0){//当前时间大于证联跑批时间则不走代收跑批。
						mailStr.append("<tr><td width=\"140\">" +V_SERIALNO+"</td>"+"<td width=\"140\">"+customerName+
								"</td><td width=\"140\">"+DataConvert.toString(getList[i][4])+"</td><td width=\"140\">"+
								repayBankId+"</td><td width=\"560\">"+"当前时间大于证联跑批时间。"+"</td></tr>");
						break;
					}
					double Corp = 0;
					double Inte =0;
					double OutFine = 0;
					double InteFine = 0;
					double Amount   = 0;
					double Cost = 0;
					String dcstatus = "";
					double dcpaycorp =0;
					double dcpayinte  =0;
					double dcpayoutfine=0;
					double dcpayinnerfine =0;
					String DeductChanel = "";
					String lineid = "";
					
					customerName = DataConvert.toString(getList[i][0]);//借款人姓名
					String CERTID = DataConvert.toString(getList[i][1]);//借款人身份证号
					String bankAccount = DataConvert.toString(getList[i][2]);//客户开户帐号
					V_SERIALNO = DataConvert.toString(getList[i][3]);//借据编号
					sterm = DataConvert.toString(getList[i][4]);//期次
					repayBankId = DataConvert.toString(getList[i][5]);//开户行号
					String P_INPUTDATE = DataConvert.toString(getList[i][8]);
					String orgid=DataConvert.toString(getList[i][9]);
					lineid = DataConvert.toString(getList[i][22]);//额度编号
					//归还金额
					Corp = DataConvert.toDouble(getList[i][10]);// 本金
					Inte = DataConvert.toDouble(getList[i][11]);// 利息
					OutFine = DataConvert.toDouble(getList[i][12]);// 罚息
					InteFine=DataConvert.toDouble(getList[i][13]);// 复式利息
					Amount=DataConvert.toDouble(getList[i][14]);// 管理费
					Cost = DataConvert.toDouble(getList[i][15]);// 资金提费
					
					dcstatus = DataConvert.toString(getList[i][16]);//冲抵帐标志
					
		    		// 冲账本金
					dcpaycorp = DataConvert.toDouble(getList[i][17]);//应扣（+归还-扣款）
					// 冲账利息
		    		dcpayinte = DataConvert.toDouble(getList[i][18]);//应扣（+归还-扣款）
		    		// 冲账罚息
		    		dcpayoutfine = DataConvert.toDouble(getList[i][19]);//应扣（+归还-扣款）
		    		// 冲账复利
		    		dcpayinnerfine = DataConvert.toDouble(getList[i][20]);//应扣（+归还-扣款）
					DeductChanel = DataConvert.toString(getList[i][21]);//扣款渠道
					
					String MobileTelephone = DataConvert.toString(getList[i][23]);//手机号
					
					//该额度下只在限定的扣款日扣款
					if(!parameterMap.get("businessDate").equals(P_INPUTDATE)){
						// A row skipped here still calls insertData when it is the last row, so
						// entries pending from earlier rows get written; every skip branch below
						// follows the same pattern.
						if("RL20151210000001".equals(lineid)){
							if(i+1==getList.length){
    							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
    							break;
							}
							continue;
						}
					}
					
					//该期已存在异常扣款记录则不再发起扣款
					String queryExceptionRecord = "select count(*) as isHaveExceptionRecord from third_deduct td where  td.putoutno =? and td.sterm = ? and td.DEDUCTFLAG='5'";
					values.add(0, V_SERIALNO);
					values.add(1, sterm);
					String[] checkArgs = new String[values.size()];
					for (int j = 0; j < checkArgs.length; j++) {
						checkArgs[j] = (String) values.get(j);
					}
					values.clear();
					String[] exceptionRecord = new DBAction().executeSearch(queryExceptionRecord, checkArgs, conn);
					int isHaveExceptionRecord = 0;
					// The single count column comes back as a string and is parsed with toInt; any
					// positive count skips this term.
					if(DataConvert.toInt(exceptionRecord[0]) > 0){
						isHaveExceptionRecord = DataConvert.toInt(exceptionRecord[0]);
					}
					if(isHaveExceptionRecord>0){
						if(i+1==getList.length){
							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
							break;
						}
						continue;
					}
					
					//开户行号映射的行号标识
					String bankCardNo = "";
					String queryBankInfo = "select bi.bankcardno from bank_info bi where bi.bankno= ? ";
					// A missing mapping and an empty bankcardno both leave bankCardNo empty and
					// are reported alike. The value is not used further; the lookup only gates the
					// row.
					String[] bankInfo = new DBAction().executeSearch(queryBankInfo, new String[]{repayBankId}, conn);
					if(bankInfo != null){
						bankCardNo = DataConvert.toString(bankInfo[0]);
					}
					if("".equals(bankCardNo)){
						mailStr.append("<tr><td width=\"140\">" +V_SERIALNO+"</td>"+"<td width=\"140\">"+customerName+
								"</td><td width=\"140\">"+sterm+"</td>"+"<td width=\"140\">"+
								repayBankId+"</td><td width=\"560\">"+"没有映射提供的行号标识。"+"</td></tr>");
						if(i+1==getList.length){
							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
							break;
						}
						continue;
					}
					
					//扣款策略
					String queryDeductMode = "select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like ?";
					String deductMode = "";
					// The pattern wraps orgid in %, so a strategy row applies when its orgid
					// column contains this loan's org id anywhere, for example org A1 matches a
					// stored A1,B2. Only the first returned DEDUCTMODE is used.
					String[] deductModeInfo = new DBAction().executeSearch(queryDeductMode, new String[]{lineid, "%"+orgid+"%"}, conn);
					if(deductModeInfo != null){
						deductMode = DataConvert.toString(deductModeInfo[0]);
					}
					if("".equals(deductMode)){
						mailStr.append("<tr><td width=\"140\">" +V_SERIALNO+"</td>"+"<td width=\"140\">"+customerName+
								"</td><td width=\"140\">"+sterm+"</td>"+"<td width=\"140\">"+
								repayBankId+"</td><td width=\"560\">"+"该笔借据没有配置扣款策略!"+"</td></tr>");
						if(i+1==getList.length){
							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
							break;
						}
						continue;
					}
					
					// Cost is never passed to Calculation, so the requested amount excludes it and
					// Cost travels only as fundCost. For strategy 5 with principal 100, interest
					// 20 and penalty 5 the total is 125.
					double totalAmount = NumberTools.round(Calculation(deductMode, Corp, Inte, OutFine, InteFine, Amount,
							dcpaycorp, dcpayinte, dcpayoutfine, dcpayinnerfine).get("TotalAmount"), 2);
					System.out.println("扣款总额不含资金占用费===================="+totalAmount+"======================");
					// Nothing is owed under the chosen strategy, for example strategy 1 on a term
					// whose principal is already repaid, so no entry is queued.
					if(totalAmount == 0.0){
						if(i+1==getList.length){
							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
							break;
						}
						continue;
					}
					
					// lineid goes into the partnerName position, so the detail row's PARTNERNAME
					// column holds the line id; atm is the strategy total.
					mapList.add(getParams(bankAccount, customerName, repayBankId, CERTID, MobileTelephone, totalAmount,
							lineid, P_INPUTDATE, sterm, orgid, Corp, Inte, OutFine, InteFine, Amount,
							DeductChanel, V_SERIALNO, dcstatus, dcpaycorp, dcpayinte, dcpayoutfine, dcpayinnerfine, Cost));
					// Called after every queued entry; it writes only when num entries are pending
					// or this is the last row.
					insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
					
					}catch(Exception e) {
					
						mailStr.append("<tr><td width=\"140\">" +V_SERIALNO+"</td>"+"<td width=\"140\">"+customerName+
								"</td><td width=\"140\">"+sterm+"</td>"+"<td width=\"140\">"+
								repayBankId+"</td><td width=\"560\">"+e+"</td></tr>");
						// Undoes whatever was written since the last commit, including a batch row
						// and detail rows if insertData failed part way; the pending list is
						// cleared only after a commit, so its entries stay pending.
						conn.rollback();
						System.out.println("系统异常,出账编号:"+V_SERIALNO + ",期次："+sterm+",异常原因:"+e);
						// The last row still gets the final flush of pending entries; no break is
						// needed because the loop is ending anyway.
						if(i+1==getList.length){
							insertData(mapList,i, getList,dt,parameterMap.get("businessDate").toString(),conn,DataConvert.toInt(parameterMap.get("num").toString()));
						}
						         
					}
			}
		}else{
			System.out.println("暂时没有符合条件的数据！！！");
		}	
        
        // Mail goes out only when some row was rejected; the body is the header, the collected
        // rows and the closing tags.
        if(mailStr.length()!=0){
        	System.out.println(parameterMap.get("email").toString());
        	HashMap hm = new HashMap();
			hm.put("Subject", "【证联代收异常提醒邮件】");
			hm.put("Description", ((new StringBuilder(String.valueOf(subject))).append(mailStr)).append(end).toString());
			hm.put("ToAddress",parameterMap.get("email").toString());
			MailSender mailsend = new MailSender(hm);
			mailsend.mailSend();
        }
    	
    }
    
	/**
	 * 按扣款策略计算各项扣款金额及总额
	 */
	public static HashMap<String, Double> Calculation(String DeductType,double Corp,double Inte,double OutFine,double InteFine,double Amount,double DcCorp,double DcInte,double DcOutFine,double DcInteFine) throws Exception{
						
				HashMap<String, Double> Result = new HashMap<String, Double>();
		// The strategy code picks which owed parts are collected: 1 principal, 2 interest, 3
		// penalty plus compound interest, 4 management fee, 5 principal, interest and penalty, 6
		// all five, 7 all but the fee. Any other code leaves the map empty, so the caller finds no
		// TotalAmount entry.
		switch (DataConvert.toInt(DeductType)) {
		case 1:
			Result = CalculationV2(Corp,0.0,0.0,0.0,0.0,Corp);
			break;
		case 2:
			Result = CalculationV2(0.0,Inte,0.0,0.0,0.0,Inte);
			break;
		case 3:
			Result = CalculationV2(0.0,0.0,OutFine,InteFine,0.0,OutFine+InteFine);
			break;
		case 4:
			Result = CalculationV2(0.0,0.0,0.0,0.0,Amount,Amount);
			break;
		case 5:
			Result = CalculationV2(Corp,Inte,OutFine,0.0,0.0,Corp+Inte+OutFine);
			break;
		case 6:
			Result = CalculationV2(Corp,Inte,OutFine,InteFine,Amount,Corp+Inte+OutFine+InteFine+Amount);
			break;
		case 7:
			Result = CalculationV2(Corp,Inte,OutFine,InteFine,0.0,Corp+Inte+OutFine+InteFine);
			break;
		case 8:
			// Strategy 8 reports no separate parts and puts fee, penalty, compound interest and
			// the four offset amounts into the total only; fee 10, penalty 2, offset principal 50
			// and the rest 0 give 62.
			Result = CalculationV2(0.0,0.0,0.0,0.0,0.0,Amount+OutFine+InteFine+DcOutFine+DcInteFine+DcCorp+DcInte);
			break;

		default:
			break;
		}
		
				return Result;
	}

	/**
	 * Packs the five parts and the total under fixed keys; InsertDecData reads only TotalAmount.
	 */
	public static HashMap<String, Double> CalculationV2(double Corp, double Inte, double OutFine, double InteFine,
			double Amount,double TotalAmount) {
		HashMap<String, Double> Result = new HashMap<String, Double>();
		Result.put("Amount", Amount);
		Result.put("Corp", Corp);
		Result.put("Inte", Inte);
		Result.put("OutFine", OutFine);
		Result.put("InteFine", InteFine);
		Result.put("TotalAmount", TotalAmount);
		return Result;
	}
	/**
	 * 构造map对象
	 */
	public static Map<String, Object> getParams(String bankAccount,
			String bankAccountName, String openBankNo, String certId,String mobileTelephone,double atm,
			String partnerName, String payDate, String sterm, String orgId,
			double corp, double inte, double outFine, double inteFine,
			double amount, String deductChanel ,String putOutNo,String dcStatus,double dcPayCorp,double dcPayInte,double dcPayOutFine,double dcPayInnerFine,double fundCost) {
		// These keys are the ones insertData reads when binding the detail insert, so a renamed
		// key must change in both places.
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("bankAccount", bankAccount);
        params.put("bankAccountName", bankAccountName);
        params.put("openBankNo", openBankNo);
        params.put("certId", certId);
        params.put("mobileTelephone", mobileTelephone);
        params.put("atm", atm);
        params.put("partnerName", partnerName);
        params.put("payDate", payDate);
        params.put("sterm", sterm);
        params.put("orgId", orgId);
        params.put("corp", corp);
        params.put("inte", inte);
        params.put("outFine", outFine);
        params.put("inteFine", inteFine);
        params.put("amount", amount);
        params.put("deductChanel", deductChanel);
        params.put("putOutNo", putOutNo);
		params.put("dcStatus", dcStatus);
		params.put("dcPayCorp", dcPayCorp);
		params.put("dcPayInte",dcPayInte);
		params.put("dcPayOutFine", dcPayOutFine);
		params.put("dcPayInnerFine", dcPayInnerFine);
		params.put("fundCost", fundCost);
		
		return params;
	}
	/**
	 * 插入代收batch及detail
	 * @param mapList 待插入的扣款明细
	 * @param i 当前处理的记录下标
	 * @param getList 查询结果
	 * @param dt 发送时间
	 * @param businessDate 业务日期
	 * @param conn 数据库连接
	 * @param num 每批记录数
	 */
	public void insertData(List<Map<String, Object>> mapList,int i,String[][] getList,java.util.Date dt,String businessDate,Connection conn,int num) throws Exception{
		
		String V_SENDTIME = "";
		String V_SENDDATE = "";
		// A batch is written when the pending list holds num entries or more, or on the last query
		// row with fewer pending. With num = 100 and 250 pending rows, batches of 100, 100 and 50 are
		// written. An empty list never produces a batch.
		if((mapList.size()>=num || i+1==getList.length) && mapList.size()!=0){
			// The batch amount sums every pending entry's atm, so entries of 125 and 62 give 187.
			// If num is 0 or less the size test always passes, so each call writes whatever is
			// pending.
			double atm = 0.0;
			// Date and time run together in this pattern, so the first ten characters are the date
			// part and characters 10 to 17 are HH:mm:ss, which the detail insert cuts out with
			// substring.
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss");
			V_SENDDATE = sdf2.format(dt);
			
			for(Map<String,Object> bankInfo : mapList){
				atm = atm + DataConvert.toDouble(bankInfo.get("atm").toString());
			}
			// The same number is the batch key here and rootbatchno on each detail row, which ties
			// the details to this batch.
			String Serial_No = DBFunction.getSerialNo("Third_deduct_Batch","batchno","BL",null);
			// records counts every pending entry, including any with zero atm that gets no detail
			// row below; the batch row is inserted before its details in the same transaction.
			String insertBatchSql = "insert into Third_deduct_Batch(batchno,inputdate,records,batchtype,status,amount,paychannel,returnrecords,paysuccessrecords,paysuccessamount) values('"+Serial_No+"','"+V_SENDDATE+"','"+mapList.size()+"','DSPM','1','"+atm+"','ZL',0,0,0)";
			new DBAction().executeUpdate(insertBatchSql ,conn);
			for(int i1=0;i1<mapList.size();i1++){
				if(DataConvert.toDouble(mapList.get(i1).get("atm").toString())!=0){
				String Batch_No = DBFunction.getSerialNo("THIRD_DEDUCT","SERIALNO","RL",null);
				V_SENDTIME = V_SENDDATE.substring(10,18);
				
				// 28 placeholders; the literals fix certificate type '0', currency CNY, deduct
				// type 'Signle', zero totals and accflag '0'.
				String insertDetailSql = "insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,"+
				 " OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY, ATM,PARTNERNAME, PAYDATE,STERM,ORGID, CORP, INTE, OUTFINE, INTEFINE, AMOUNT,"+ 
				 " DEDUCT_CHANNEL,DEDUCT_TYPE,PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE, DCPAYOUTFINE,DCPAYINNERFINE,FUNDCOST,BUSINESSDATE,rootbatchno,deducttotalamt,acctotalamt,accflag) values("+
									 "?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?,0,0,'0')";

				Map<String, Object> detail = mapList.get(i1);
				// The order must match the placeholders column by column, 28 values ending with
				// businessDate and the batch number. Every value is bound as a string, and a
				// missing key becomes the text null through String.valueOf.
				String[] detailArgs = new String[]{
						Batch_No,
						V_SENDDATE.substring(0,10), V_SENDTIME, String.valueOf(detail.get("bankAccount")),
						String.valueOf(detail.get("bankAccountName")), String.valueOf(detail.get("openBankNo")), String.valueOf(detail.get("certId")),
						String.valueOf(detail.get("mobileTelephone")), String.valueOf(detail.get("atm")), String.valueOf(detail.get("partnerName")),
						String.valueOf(detail.get("payDate")), String.valueOf(detail.get("sterm")), String.valueOf(detail.get("orgId")),
						String.valueOf(detail.get("corp")), String.valueOf(detail.get("inte")), String.valueOf(detail.get("outFine")),
						String.valueOf(detail.get("inteFine")), String.valueOf(detail.get("amount")), String.valueOf(detail.get("deductChanel")),
						String.valueOf(detail.get("putOutNo")), String.valueOf(detail.get("dcStatus")), String.valueOf(detail.get("dcPayCorp")),
						String.valueOf(detail.get("dcPayInte")), String.valueOf(detail.get("dcPayOutFine")),
						String.valueOf(detail.get("dcPayInnerFine")),
						String.valueOf(detail.get("fundCost")), businessDate, Serial_No};
				// A new statement per detail row, closed in finally even when the insert fails.
				PreparedStatement detailPs = conn.prepareStatement(insertDetailSql);
				try {
					for (int k = 0; k < detailArgs.length; k++) {
						detailPs.setString(k + 1, detailArgs[k]);
					}
					detailPs.executeUpdate();
				} finally {
					detailPs.close();
				}
				
				// Once the final pending entry's detail is written, the batch and its details are
				// committed together, and clearing the list makes the next batch start empty.
				if(i1+1==mapList.size()){
					conn.commit();
					mapList.clear();//清除元素
				}
				}
			}
			return;
		}
	}
}

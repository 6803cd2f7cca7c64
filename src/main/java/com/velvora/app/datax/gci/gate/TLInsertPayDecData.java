/*
 * Builds TL-channel third-party deduction batches from unpaid repayment schedule rows, and emails
 * an HTML table of every row it skips or fails on. The first insertData reads one mod/rem slice of
 * due rows and drops any row that fails a check. For each remaining row it computes the amount to
 * collect with Calculation and queues a parameter map from getParams in a shared list. The
 * list-based insertData overload decides when that list is full or final, then writes a batch
 * header. InsertThirdDeduct then writes one row per entry, commits, sends the entries through
 * TLSendMessage and clears the list for the next batch. fileDateSource and fileCommon are
 * standalone helpers that write a delimited file and push it to a file store; the batching path
 * does not use them.
 */
package com.velvora.app.datax.gci.gate;

import com.velvora.account.util.NumberTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.filestore.impl.TLSendMessage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields, so the Connection passed in is the only state that successive calls share.
 */
public class TLInsertPayDecData {

	/**
	 * Main entry point. It walks the sliced rows in order, and every row either is skipped with a
	 * reason or is queued, but in both cases it raises count. Passing count and sum on to the
	 * overload lets the final partial batch flush once count reaches sum.
	 */
	public void insertData(Connection con, String dateStr , int mod , int rem , int batch,String mailToAddress, String ZHLDate, String tAddress) throws Exception {
		// Opening markup for the alert mail: a five-column table whose header cells are the loan
		// number, customer name, term, debit bank number and failure reason.
		String msgHead = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\">"
				+"<tr><td width=\"140\">借据号</td><td width=\"140\">客户姓名</td><td width=\"140\">其次</td><td width=\"140\">扣款行行号</td><td width=\"560\">发送失败原因</td></tr>";
        String msgBottom = "</table></body></html>";
        // Collects one table row per skipped or failed loan; the mail is sent only when this
        // buffer is non-empty.
        StringBuffer msgContext = new StringBuffer();
        String mailSubject = "【通联代收异常提醒邮件】";
        String mailDescription = "";
        String orgName = "";
		String customerName = "";
		String bankNo = "";
		String bankAccount = "";
		String bankName = "";
		String putOutNo = "";
		String openBankNo = "";
		String sterm = "";
		String accountrepaybankid="";
		String LineId = "";
		String businessdate="";//业务日期

		String mobileTelephone="";
		String certId="";
		double corp=0;
		double inte=0;
		double outFine=0;
		double inteFine=0;
		double amount=0;
		double fundCost=0;
		String dcStatus="";//资金归集委托扣款状态
		double dcPayCorp=0;//归集本金
		double dcPayInte=0;//归集利息
		double dcPayOutFine=0;//归集利息罚息
		double dcPayInnerFine=0;//归集表内罚息
		int sum=0;
		int records=0;
		// Produces zero-padded hours and minutes. Because of the padding, a plain string
		// comparison with ZHLDate orders times correctly.
		SimpleDateFormat DateFormat = new SimpleDateFormat( "HH:mm" );
		// Holds the entries queued for the next batch. The overload reads it and InsertThirdDeduct
		// clears it after sending.
		List<Map<String, Object>> connectionList = new ArrayList<Map<String, Object>>();
		ResultSet rs = null;
		Statement rSet = null;
		Statement rmStatement = null;
		ResultSet rmit = null;
		String TotalAmountSQL = "";
		String ThirdDeductSQL = "";
		PreparedStatement ps = null;
		ResultSet rs0 = null;
		// Counts rows handled so far, whether queued or skipped, and is compared with sum to
		// detect the last row.
		int count = 0;
		try {
			// Each money column is the planned amount minus the amount already paid, so it is what
			// is still owed. The MOD over the row's file number joined to its block number keeps
			// only rows with remainder rem. For example, mod 4 with rem 1 keeps rows whose joined
			// number leaves 1, so runs using rem 0 to 3 cover disjoint slices.
			String LoanSQL = " select bp.customername, getcertid(bp.customerid) as Certid, (select bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankNo, bp.deductaccno,"
					+ "(select bankname from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankName, bp.serialno,getorgname(bp.operateorgid) as orgName, "
					+ "ls.sterm,(select bankcodesub from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankcodesub, bp.accountrepaybankid, bp.treatyno, lb.partnername, ls.paydate, lb.orgid, "
					+ "(ls.payoverduecorp - ls.actualoverduecorp) as Corp, (ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte, "
					+ "(ls.payoutintefine - ls.actualoutintefine) as OutFine, (ls.payinnerintefine - ls.actualinnerintefine) as InteFine, (ls.payamount1 - ls.actualpayamount1) as Amount, "
					+ "(ls.paymoney - ls.actualpaymoney) as Cost, ls.dcstatus, (ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp, (ls.dcpayinte-ls.dcactualinte) as dcpayinte, "
					+ "(ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine, (ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine, bp.authorizeddebitchannels, lb.lineid as LineId,"
					+ " (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone "
					+ "from loanback_status ls, business_putout bp, loan_balance lb "
					+ "where ls.paydate <= ? "+" and ls.payoffflag = '0' and bp.serialno = ls.putoutno and lb.putoutno = bp.serialno and lb.commonflag is null "
					+ "and lb.loanstatus in ('0', '1') and bp.authorizeddebitchannels = ? "+" and bp.isthirddeduct = '1' "
					+ " and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID)"
					+"||Dbms_Rowid.Rowid_Block_Number(lb.ROWID)"
					+",?)"
					+"="
					+"?"
					+" order by bp.authorizeddebitchannels, bp.serialno, ls.sterm";
			// Binds the cut-off date, the fixed channel TL, and the mod and rem for the slice.
			ps = con.prepareStatement(LoanSQL, ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			ps.setString(1, dateStr);
			ps.setString(2, "TL");
			ps.setInt(3, mod);
			ps.setInt(4, rem);
			rs = ps.executeQuery();
			// Repeats the main query's filters as a count, so sum equals the number of rows the
			// loop will see; mod and rem are concatenated into the text, and only the date is
			// bound.
			TotalAmountSQL = "select count(*) as count from loanback_status ls, business_putout bp, loan_balance lb where ls.paydate <= ? and ls.payoffflag = '0' and bp.serialno = ls.putoutno "
					+ " and lb.putoutno = bp.serialno and lb.commonflag is null and lb.loanstatus in ('0', '1') "
					+ " and bp.authorizeddebitchannels = \'TL\' and bp.isthirddeduct = '1' "
					+ "and MOD(Dbms_Rowid.Rowid_Relative_Fno(lb.ROWID) || Dbms_Rowid.Rowid_Block_Number(lb.ROWID)," + mod + ") = " + rem;
			PreparedStatement prepStmt1 = con.prepareStatement(TotalAmountSQL);
			prepStmt1.setString(1, dateStr);
			ResultSet rs1 = prepStmt1.executeQuery();
			while(rs1.next()){
				sum=DataConvert.toInt(rs1.getString("count"));
			}
			rs1.close();
			prepStmt1.close();
			// Each branch that skips a row adds 1 to count. If that was the last row (count+1
			// equal to sum), it first flushes whatever is queued and then leaves the loop.
			while (rs.next()) {
				Date time=new Date();
				// The cut-off time check runs before the row's fields are read. A missing ZHLDate,
				// or a current time such as 18:05 against a cut-off of 18:00 (comparison greater
				// than 0), logs one row and stops the whole run. Anything already queued but not
				// yet flushed is then never inserted.
				if(ZHLDate==null||"".equals(ZHLDate)){
					msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\">"+sterm+"</td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">未配置证联跑批控制时间。</td></tr>");
					break;
				}else if((DateFormat.format( time ).compareTo(ZHLDate))>0){
					msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\">"+sterm+"</td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">当前时间大于证联跑批时间。<td></tr>");
					break;
				}
				String Certid = DataConvert.toString(rs.getString("Certid"));//证件号
				customerName = DataConvert.toString(rs.getString("customername"));//客户姓名
				bankAccount = DataConvert.toString(rs.getString("deductaccno")); /*银行账户*/
				putOutNo = DataConvert.toString(rs.getString("serialno")); /*借据号*/
				bankNo=DataConvert.toString(rs.getString("bankNo"));

				sterm = DataConvert.toString(rs.getString("sterm"));/*期次*/
				accountrepaybankid = DataConvert.toString(rs.getString("accountrepaybankid"));/*扣款行行号*/
				String dateDec = DataConvert.toString(rs.getString("paydate")); /*当前扣款日期*/
				String orgID = DataConvert.toString(rs.getString("orgid")); /*机构*/
				String LineATMID = DataConvert.toString(rs.getString("LineId"));/*授信ID*/
				// These six amounts and the four dc amounts below feed Calculation; the parameter
				// map carries them into the third_deduct columns.
				corp = DataConvert.toDouble(rs.getString("Corp")); /*扣款本金*/
				inte = DataConvert.toDouble(rs.getString("Inte")); /*扣款利息*/
				outFine = DataConvert.toDouble(rs.getString("OutFine"));  /*扣款罚息*/
				inteFine = DataConvert.toDouble(rs.getString("InteFine"));  /*扣款复利*/
				amount = DataConvert.toDouble(rs.getString("Amount"));  /*扣款违约金*/
				fundCost = DataConvert.toDouble(rs.getString("Cost"));  /*扣款费用*/
				dcStatus=DataConvert.toString(rs.getString("dcstatus")); /*资金归集委托扣款状态*/
				dcPayCorp = DataConvert.toDouble(rs.getString("dcpaycorp")); /*归集本金*/
				dcPayInte = DataConvert.toDouble(rs.getString("dcpayinte")); /*归集利息*/
				dcPayOutFine = DataConvert.toDouble(rs.getString("dcpayoutfine"));  /*归集罚息*/
				dcPayInnerFine = DataConvert.toDouble(rs.getString("dcpayinnerfine"));  /*归集表内罚息*/
				
				String authorizeddebitchannels = DataConvert.toString(rs.getString("authorizeddebitchannels"));
				mobileTelephone = DataConvert.toString(rs.getString("mobiletelephone")); /*手机号*/
				bankName = DataConvert.toString(rs.getString("bankName")); /*银行名*/
				orgName = DataConvert.toString(rs.getString("orgName")); /*机构名*/
				String bankcodesub = DataConvert.toString(rs.getString("bankcodesub")); //通联行号
				System.out.println("============="+"借据编号"+putOutNo+"===================期次:"+sterm);
				// A row whose pay date differs from dateStr and whose line id equals this fixed
				// value is skipped without a mail row, so for that line only the current-date term
				// is collected.
				if (!dateStr.equals(dateDec) && "RL20151210000001".equals(LineATMID)) {//只收至当期
					if ((count+1)== sum) {
						count = count + 1;
						insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
						break;
					}else{
						count = count + 1;
						continue;
					}
				}

				// A matching third_deduct row with flag 5, 3 or 4 for the same loan and term means
				// a deduction is already in progress, so this term is logged and skipped.
				String hasThirdDeductFlow = "select putoutno from third_deduct td where  td.putoutno = ? and td.sterm = ? and td.DEDUCTFLAG in('5','3','4')";
				PreparedStatement thirdDeductStmt = con.prepareStatement(hasThirdDeductFlow);
				rSet = thirdDeductStmt;
				thirdDeductStmt.setString(1, putOutNo);
				thirdDeductStmt.setString(2, sterm);
				rmit = thirdDeductStmt.executeQuery();
				if (rmit.next()) {
					msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\">"+sterm+"</td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">含有扣款处理中的流水</td></tr>");
					rmit.close();
					rSet.close();
					if ((count+1)== sum) {
						count = count + 1;
						insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
						break;
					}else{
						count = count + 1;
						continue;
					}
				}
				if (rmit != null) {
					rmit.close();
				}
				if (rSet != null) {
					rSet.close();
				}
				
				// The row is skipped when bank_info has no entry for the repay bank number.
				PreparedStatement bankInfoStmt = con.prepareStatement("select bi.bankcardno from bank_info bi where bi.bankno= ?");
				rmStatement = bankInfoStmt;
				bankInfoStmt.setString(1, accountrepaybankid);
				rmit = bankInfoStmt.executeQuery();
				if (!rmit.next()) {
					msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\">"+sterm+"</td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">没有映射提供的行号标识。</td></tr>");
					if ((count+1)== sum) {
						count = count + 1;
						insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
						break;
					}else{
						count = count + 1;
						continue;
					}
				}
				if (rmit != null) {
					rmit.close();
				}
				if (rmStatement != null) {
					rmStatement.close();
				}
				String certType = "";//证件类型
				// The org id match is a substring LIKE, so orgID 01 also matches a stored value
				// such as 1010. An empty orgID matches any row for the line.
				PreparedStatement rsk1 = con.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid= ?  and  orgid  like   ?");
				rsk1.setString(1, LineATMID);
				rsk1.setString(2, "%"+orgID+"%");
				ResultSet athh = rsk1.executeQuery();
				if (!athh.next()) {
					msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\"></td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">该笔借据没有配置扣款策略!</td></tr>");
					if ((count+1)== sum) {
						count = count + 1;
						insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
						break;
					}else{
						count = count + 1;
						continue;
					}
				}
				// Only the first matching strategy row is read, and surrounding spaces are trimmed
				// before the mode is parsed.
				String DeductMode = DataConvert.toString(athh.getString("DEDUCTMODE")).trim();
				if (athh != null) {
					athh.close();
				}
				if (rsk1 != null) {
					rsk1.close();
				}
				HashMap<String, Double> DecAmount = null;
				// Picks which outstanding parts make up the total according to the strategy mode.
				DecAmount = Calculation(DeductMode,corp,inte,outFine,inteFine,amount,dcPayCorp,dcPayInte,dcPayOutFine,dcPayInnerFine);
				double  double1 = DecAmount.get("TotalAmount");
				// The total is passed through NumberTools.round with 2 before it is used and
				// stored as atm.
				double totalAmount=NumberTools.round(double1,2);
				System.out.println("扣款总额不含资金占用费================================" + totalAmount + "==============================================");
				// A zero total leads to no deduction request, and the term is only counted. A
				// non-zero total is queued and the overload is called after every add, so a batch
				// flushes as soon as it reaches size batch.
				if (totalAmount != 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					// The line id is passed in the partnerName position, so it ends up in
					// third_deduct.PARTNERNAME.
					map = getParams(bankAccount, customerName, accountrepaybankid,Certid,mobileTelephone, totalAmount,LineATMID, dateDec, sterm, orgID, corp, inte, outFine, inteFine, amount, authorizeddebitchannels, putOutNo, dcStatus, dcPayCorp, dcPayInte, dcPayOutFine,dcPayInnerFine,fundCost,bankNo,bankName,orgName,bankcodesub);
					connectionList.add(map);
					count = count + 1;
					insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
				}else{
					if ((count+1)== sum) {
						count = count + 1;
						insertData(connectionList, batch, count, sum, dateStr, con, ps, tAddress);
						break;
					}else{
						count = count + 1;
						continue;
					}
				}
			}
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		} catch (Exception e) {
			// Any exception ends the loop and logs the values of the last row read. The rollback
			// undoes inserts made since the last commit in InsertThirdDeduct.
			msgContext.append("<tr><td width=\"140\">"+putOutNo+"</td><td width=\"140\">"+customerName+"</td><td width=\"140\">"+sterm+"</td><td width=\"140\">"+accountrepaybankid+"</td><td width=\"560\">"+e.getMessage()+"</td></tr>");
			con.rollback();
			e.printStackTrace();
		}
		// The mail is sent even after an exception, as long as at least one row was logged.
		if (msgContext.length()!=0) {
			mailDescription=msgHead+msgContext+msgBottom;
			System.out.println(mailToAddress);
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("Subject",mailSubject);
			paramsMap.put("Description", mailDescription);
			paramsMap.put("ToAddress",mailToAddress);
			MailSender sendMail = new MailSender(paramsMap);    
			sendMail.mailSend();	
		}
	}
	/**
	 * Flushes only when the list holds exactly batch entries, or when the last row has been
	 * counted and the list is shorter than batch. For example, with batch 3 and sum 7, flushes
	 * happen after the 3rd and 6th queued entries, and at count 7 for whatever remains. The ps
	 * argument is reassigned here, so the caller's statement is untouched.
	 */
	public void insertData(List<Map<String, Object>> connectionList, int batch, int count, int sum, String dateStr, Connection con, PreparedStatement ps, String tAddress) throws Exception {
		if (connectionList.size() == batch || (count == sum && connectionList.size() < batch)) {
			// When the last row comes with nothing queued, nothing is written.
			if (connectionList.size()==0) {
				return;
			}
			// Turning off auto-commit keeps the header insert and the row inserts in one
			// transaction, which InsertThirdDeduct commits after the last row.
			con.setAutoCommit(false);
			double atms=0;
			SimpleDateFormat DateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
			Date time=new Date();
			// The header amount is the sum of queued atm values; for example 100.5, 20 and 0.25
			// give 120.75.
			for (Map map : connectionList) {
				atms += DataConvert.toDouble(map.get("atm").toString());
			}
			// The batch number comes from DBFunction.getSerialNo for Third_deduct_Batch.batchno
			// and is reused as rootbatchno on every row and as batchId in the message.
			String batchID= DBFunction.getSerialNo("Third_deduct_Batch","batchno","BL",null);
			// The header is written with type DSPM, channel TL, an empty status and zeroed return
			// and success counters.
			ps=con.prepareStatement("insert into Third_deduct_Batch(batchno,inputdate,records,batchtype,status,amount,paychannel,returnrecords,paysuccessrecords,paysuccessamount) values(?,?,?,'DSPM','',?,'TL',0,0,0)");
			ps.setString(1, batchID);
			ps.setString(2, DateFormat.format( time ));
			ps.setInt(3, connectionList.size());
			ps.setDouble(4, atms);
			ps.execute();
			InsertThirdDeduct(connectionList,con,time,dateStr,batchID,tAddress);
		}else{
			return;
		}
	}
	/**
	 * Maps the numeric strategy mode to the parts that make up the total. For example, mode 5 with
	 * corp 100, inte 20 and outFine 5 yields Corp 100, Inte 20, OutFine 5, InteFine 0, Amount 0
	 * and TotalAmount 125. Any mode outside 1 to 8 returns an empty map with no TotalAmount key.
	 */
	public static HashMap<String, Double> Calculation(String DeductMode, double Corp, double Inte, double OutFine, double InteFine, double Amount, double dcPayCorp, double dcPayInte, double dcPayOutFine, double dcPayInnerFine) throws Exception {
		HashMap<String, Double> map = new HashMap<String, Double>();
		switch (DataConvert.toInt(DeductMode)) {
		case 1: //扣本金
			map = CalculationV2(Corp,0, 0, 0, 0, Corp);
			break;
		case 2: //扣利息
			map = CalculationV2( 0,Inte, 0, 0, 0, Inte);
			break;
		case 3:  /*扣罚息*/
			map = CalculationV2(0, 0, OutFine, InteFine , 0, OutFine + InteFine);
			break;
		case 4:  //扣违约金
			map = CalculationV2(0, 0, 0, 0, Amount, Amount);
			break;
		case 5:  //扣本金+利息+表外罚息
			map = CalculationV2(Corp,Inte, OutFine, 0, 0, Corp + Inte +OutFine);
			break;
		case 6: //扣表内罚息+表外罚息+本金+利息+违约金
			map = CalculationV2(Corp,Inte, OutFine, InteFine, Amount, Corp + Inte + OutFine + InteFine + Amount);
			break;
		case 7: //扣表内罚息+表外罚息+本金+利息
			map = CalculationV2(Corp,Inte, OutFine, InteFine, 0, Corp + Inte + OutFine + InteFine);
			break;
		case 8: //扣违约金+表外罚息+表内罚息+归集本金、利息及罚息，只计总额
			// Mode 8 sets every component to 0 and fills only the total, which also includes the
			// dc amounts; the dc amounts are used by no other mode.
			map = CalculationV2(0, 0, 0, 0, 0, Amount  + OutFine + InteFine+dcPayOutFine+dcPayInnerFine+dcPayCorp+dcPayInte);
			break;
		}
		return map;
	}
	/**
	 * Packs the five components and the precomputed total under fixed keys. The total is not
	 * rechecked against the components.
	 */
	public static HashMap<String, Double> CalculationV2(double Corp,  double Inte, double OutFine, double InteFine, double Amount, double TotalAmount) {
		HashMap<String, Double> map = new HashMap<String, Double>();
		map.put("Amount", Amount);
		map.put("Corp", Corp);
		map.put("Inte", Inte);
		map.put("OutFine", OutFine);
		map.put("InteFine", InteFine);
		map.put("TotalAmount", TotalAmount);	
		return map;
	}

	/**
	 * Copies one queued loan into a map whose keys InsertThirdDeduct and the batch flush read
	 * back, including atm for the amount. The openBankNo parameter carries the repay bank number.
	 */
	public static Map<String, Object> getParams(String bankAccount, String bankAccountName, String openBankNo,String certId,String mobileTelephone,
			double atm,String partnerName,String payDate,String sterm,String orgId,double corp,double inte,
			double outFine,double inteFine, double amount,String deductchanel,String putOutNo,String dcStatus,
			double dcPayCorp,double dcPayInte,double dcPayOutFine,double dcPayInnerFine,double fundCost,String bankNo,String bankName,String orgName,String bankcodesub) {
    	Map<String, Object> paramMap = new HashMap<String, Object>();
    	paramMap.put("bankAccount", bankAccount);
    	paramMap.put("bankAccountName", bankAccountName);
    	paramMap.put("openBankNo", openBankNo);
    	paramMap.put("certId",certId);
    	paramMap.put("mobileTelephone",mobileTelephone);
    	paramMap.put("atm",atm);
    	paramMap.put("partnerName",partnerName);
    	paramMap.put("payDate",payDate);
    	paramMap.put("sterm",sterm);
    	paramMap.put("orgId",orgId);
    	paramMap.put("corp",corp);
    	paramMap.put("inte",inte);
    	paramMap.put("outFine",outFine);
    	paramMap.put("inteFine",inteFine);
    	paramMap.put("amount",amount);
    	paramMap.put("deductChanel",deductchanel);
    	paramMap.put("putOutNo",putOutNo);
    	paramMap.put("dcStatus",dcStatus);
    	paramMap.put("dcPayCorp",dcPayCorp);
    	paramMap.put("dcPayInte",dcPayInte);
    	paramMap.put("dcPayOutFine",dcPayOutFine);
    	paramMap.put("dcPayInnerFine",dcPayInnerFine);
    	paramMap.put("fundCost",fundCost);
    	// When bankNo equals 313, the bank code from bankcodesub is stored instead; only the map
    	// value changes.
    	if (!"313".equals(bankNo)) {
    		paramMap.put("bankNo",bankNo);
		}else{
			paramMap.put("bankNo",bankcodesub);
		}
    	paramMap.put("bankName",bankName);
    	paramMap.put("orgName",orgName);
		return paramMap;
	}
	
	/**
	 * Writes one third_deduct row per queued entry. The commit, the send and the clearing of
	 * connectionList happen only after the last entry.
	 */
	public static void InsertThirdDeduct(List<Map<String, Object>> connectionList, Connection con, Date time, String dateStr, String batchID, String tAddress) throws Exception {
		String SerialNo = "";
		String connerTybe = "";
		String certType = "";
		Statement rmStatement = null;
		ResultSet rmit = null;
		SimpleDateFormat DateFormat = new SimpleDateFormat( "yyyy/MM/dd HH:mm:ss" );
		List<Map<String, Object>> paramsMap = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("batchId", batchID);
		for(int i = 0; i < connectionList.size(); i++) {
			// The cert type looked up here goes only into the platform message; the third_deduct
			// row stores the literal 0 as CERTTYPE. When no row is found, certType keeps its
			// earlier value.
			PreparedStatement certTypeStmt = con.prepareStatement("select ci.certtype as idType from business_putout bp,customer_info ci where  bp.customerid=ci.customerid and bp.serialno= ?");
			rmStatement = certTypeStmt;
			certTypeStmt.setString(1, connectionList.get(i).get("putOutNo")+"");
			rmit = certTypeStmt.executeQuery();
			if (rmit.next()) {
	        	certType = rmit.getString("idType");
			}
			rmit.close();
			rmStatement.close();
			// Each row gets its own serial number, which also becomes tradeId in the platform
			// message.
			SerialNo= DBFunction.getSerialNo("THIRD_DEDUCT","SERIALNO","RL",null);
			// Of the 34 columns, 28 are bound. The others are literals: cert type, currency CNY,
			// deduct type, and zeroed totals and flag.
			PreparedStatement ps = con.prepareStatement("insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,OPENBANKNO, CERTID, CERTTYPE," +
					" MOBILETELEPHONE, CURRENCY,  ATM,PARTNERNAME, PAYDATE,STERM,ORGID,CORP, INTE, OUTFINE, INTEFINE, AMOUNT, DEDUCT_CHANNEL," +
					"DEDUCT_TYPE,PUTOUTNO,DCSTATUS,DCPAYCORP,DCPAYINTE, DCPAYOUTFINE,DCPAYINNERFINE,FUNDCOST,BUSINESSDATE,rootbatchno," +
					"deducttotalamt,acctotalamt,accflag)values(?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,?," +
					"0,0,'0')");
	        ps.setString(1, SerialNo);
	        // The formatted time has 19 characters. Characters 0 to 9 give the date part, and 10
	        // to 18 give the time with its leading space.
	        ps.setString(2, DateFormat.format( time ).substring(0, 10));
	        ps.setString(3, DateFormat.format( time ).substring(10, 19));
	        ps.setString(4, connectionList.get(i).get("bankAccount")+"");
	        ps.setString(5, connectionList.get(i).get("bankAccountName")+"");
	        ps.setString(6, connectionList.get(i).get("openBankNo")+"");
	        ps.setString(7, connectionList.get(i).get("certId")+"");
	        ps.setString(8, connectionList.get(i).get("mobileTelephone")+"");
	        ps.setDouble(9, DataConvert.toDouble(connectionList.get(i).get("atm").toString()));
	        ps.setString(10, connectionList.get(i).get("partnerName")+"");
	        ps.setString(11, connectionList.get(i).get("payDate")+"");
	        ps.setString(12, connectionList.get(i).get("sterm")+"");
	        ps.setString(13, connectionList.get(i).get("orgId")+"");
	        ps.setDouble(14, DataConvert.toDouble(connectionList.get(i).get("corp").toString()));
	        ps.setDouble(15, DataConvert.toDouble(connectionList.get(i).get("inte").toString()));
	        ps.setDouble(16, DataConvert.toDouble(connectionList.get(i).get("outFine").toString()));
	        ps.setDouble(17, DataConvert.toDouble(connectionList.get(i).get("inteFine").toString()));
	        ps.setDouble(18, DataConvert.toDouble(connectionList.get(i).get("amount").toString()));
	        ps.setString(19, connectionList.get(i).get("deductChanel")+"");
	        ps.setString(20, connectionList.get(i).get("putOutNo")+"");
	        ps.setString(21, connectionList.get(i).get("dcStatus")+"");
	        ps.setDouble(22, DataConvert.toDouble(connectionList.get(i).get("dcPayCorp").toString()));
	        ps.setDouble(23, DataConvert.toDouble(connectionList.get(i).get("dcPayInte").toString()));
	        ps.setDouble(24, DataConvert.toDouble(connectionList.get(i).get("dcPayOutFine").toString()));
	        ps.setDouble(25, DataConvert.toDouble(connectionList.get(i).get("dcPayInnerFine").toString()));
	        ps.setDouble(26, DataConvert.toDouble(connectionList.get(i).get("fundCost").toString()));
	        ps.setString(27, dateStr);	        
	        ps.setString(28, batchID);
        	// Appends this entry's message map to paramsMap, so by the last entry the list holds
        	// one map per row in insert order.
        	paramsMap=toPlatFormParams(batchID,SerialNo,connectionList.get(i).get("bankAccount")+"",connectionList.get(i).get("bankAccountName")+"",connectionList.get(i).get("certId")+"",
        			connectionList.get(i).get("mobileTelephone")+"",connectionList.get(i).get("bankNo")+"",certType,connectionList.get(i).get("atm").toString(),
        			connectionList.get(i).get("putOutNo")+"",connectionList.get(i).get("sterm")+"",connectionList.get(i).get("bankName")+"",connectionList.get(i).get("orgName")+"",paramsMap);
			ps.execute();
			// The commit here covers the batch header and all rows together. The message is sent
			// only after that commit, and clearing the list lets the main loop start filling the
			// next batch.
			if ((i + 1)== connectionList.size()) {
				con.commit();
				map1.put("List", paramsMap);
				updateThirdDeuct(map1,con,tAddress);
				connectionList.clear();
			}
		}
	}
	/**
	 * Builds the per-row map for the TL message and appends it to the list given, returning that
	 * same list.
	 */
	public static List<Map<String, Object>> toPlatFormParams(String batchID,String SerialNo,String bankAccount,String bankAccountName,String certId,String mobileTelephone,String bankNo,String certType,String atm,String putOutNo,String sterm,String bankName,String orgName,List<Map<String, Object>> paramsMap){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("tradeId", SerialNo);
		map.put("putOutId", putOutNo);
		map.put("sterm", sterm);
		map.put("bankCode", bankNo);
		map.put("account", bankAccount);
		map.put("accountName", bankAccountName);
		map.put("certType", certType);
		map.put("certId", certId);
		map.put("phone", mobileTelephone);
		map.put("amt", atm);
		map.put("channel","TL");
		// Keeps the name up to and including the first "银行". A name without it is sent whole.
		int bankIdx = bankName.indexOf("银行");
		// For example, a name with 银行 starting at index 2 keeps its first four characters.
		map.put("bankName", bankIdx >= 0 ? bankName.substring(0, bankIdx+2) : bankName);
		map.put("company", orgName);
		paramsMap.add(map);
		
		return paramsMap;
	}
	/**
	 * Sends the batch map (batchId plus List) to tAddress and only prints the outcome. A null
	 * reply or one containing error is reported as unknown, and no exception is raised.
	 */
	public static void updateThirdDeuct(Map<String, Object> paramsMap,Connection con,String tAddress) throws Exception {
		TLSendMessage tl = TLSendMessage.getInstance();
		String urlNo = tl.sendMessages(paramsMap , tAddress);
		if (urlNo!=null&&!urlNo.contains("error")) {
			System.out.println("*******消息发送成功！******");
		}else{
			System.out.println("*******消息发送未知！******");
		}
	}
	/**
	 * Writes map's List as delimited text to recordPath joined with map's batchId and batchID,
	 * replacing any existing file. One header line of field names comes first, then one line per
	 * entry.
	 */
	public static void fileDateSource(String recordPath,String batchID,String split,Map<String, Object> map){
		File file=null;
		PrintWriter pw = null;
		int num = 0, sum = 0;
		int allSum = 0;
		
		StringBuffer sfTuong = new StringBuffer();
		BufferedWriter bw = null;
		// Field order of each line. Every field but the last is looked up in the entry by this
		// name, and a missing key is written as the text null.
		String[] ziDuan = {
				"reqsn" , 
				"bankCode" ,
				"accountType" ,
				"accountNo" , 
				"accountName",
				"accountProp" ,
				"idType" ,
				"id" ,
				"tel",
				"amount" ,
				"batchId"
				};
		List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("List");
		try{
			String fileInstalationPath = recordPath.concat(map.get("batchId").toString().concat(batchID));
			file=new File(fileInstalationPath);
			if(file.exists())
				file.delete();
			pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")), true);
			// The header ends with a newline after batchId; every other name is followed by the
			// split separator.
			for (int i=0;i<ziDuan.length;i++) {
				if (i ==ziDuan.length-1) {
					sfTuong.append(ziDuan[i]+"\n");
				}else{
					sfTuong.append(ziDuan[i]+split);
				}
			}
			for (int j = 0; j <list.size(); j++) {
				for (int i = 0; i < ziDuan.length; i++) {
					if (i == ziDuan.length-1) {
						// The last column always holds map's batchId, not a value from the entry.
						sfTuong.append(map.get("batchId")+"\n");
					}else{
						sfTuong.append(list.get(j).get(ziDuan[i])+split);
					}
				}
				num++;
				// flush the buffer to the file every 500 rows
				if (num > 500) {
					// num only passes 500 on the 501st row since the last write, so each write
					// here carries 501 rows; the first also carries the header.
					pw.write(sfTuong.toString());
					sfTuong.delete(0, sfTuong.length());
					num = 0;
				}
				sum++;
			}
			// Writes whatever rows remain after the last 501-row write, or the header alone when
			// the list is empty.
			pw.write(sfTuong.toString());
			sfTuong.delete(0, sfTuong.length());
			System.out.println("**********"+sum+"********");
			if(pw!=null){
				pw.flush();
				pw.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Uploads the local file at recordPath joined with BatchNo and batchID into a new file-store
	 * entry and shares it. The share result is returned, or an empty string if any step throws.
	 */
	public static String fileCommon(String BatchNo, String tuonUrl, String recordPath, String batchID){
		String SHARE_RESULT ="";
		boolean isLocalStoleage = false;
		// Both sides are the same literal, so local storage is always selected.
		if("1".equals("1")){
			isLocalStoleage = true;
		}
		try {
			System.out.println("****从本地写入环境开始****");
			CommonFileStoreDAOStaticImpl.getInstance(isLocalStoleage, tuonUrl);
			CommonFileStoreDAOStaticImpl.init();
			// Creates a new store entry; modifyFile then fills it from the local file.
			String fileGuidTuong = CommonFileStoreDAOStaticImpl.newFile("2h", "txt");
			String fileInstalationPath = recordPath.concat(BatchNo.concat(batchID));
			CommonFileStoreDAOStaticImpl.modifyFile(fileGuidTuong, new File(fileInstalationPath));
			System.out.println("****从本地写入环境结束****");
			int shareExpectInt = 216000; 
			System.out.println(SHARE_RESULT);
			// Shares the entry with the value 216000 and read permission.
			SHARE_RESULT = CommonFileStoreDAOStaticImpl.shareFile(fileGuidTuong, shareExpectInt, CommonFileStoreDAOStaticImpl.SHARE_AUTH.r);
		}catch(Exception e) {
			e.printStackTrace();
			System.out.println("本地写入环境异常！");
		}
		return SHARE_RESULT;
	}
}

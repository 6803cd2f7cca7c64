/*
 * Runs one on-demand debit for a single disbursement, given by the "serialno" and "amt"
 * attributes. It locks the business_putout row and refuses to start if a third_deduct record is
 * already in flight. It then sums the outstanding amounts of the installments now due, writes a
 * new third_deduct record and sends the debit request to an external service. The reply sets the
 * record's status, and a successful or in-progress debit is posted through serialTally. All
 * database work shares one connection with autocommit off, and postings that fail are gathered
 * into an HTML table that is mailed to a configured address.
 */
package com.velvora.app.lending.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.account.util.UMSplitTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.util.ThirdSendMessage;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Bizlet whose run method reads its inputs from attributes and returns a status message in Chinese
 * rather than throwing for business outcomes.
 */
public class SinglePayment extends Bizlet{

	/**
	 * Returns one of several fixed messages: in-flight debit, nothing to debit, pending, or the
	 * note built from the service reply plus the posting result.
	 */
	public Object run(Transaction Sqlca) throws Exception {

		// Every query, insert, update and commit below goes through this one connection, so each
		// commit also ends the row lock taken further down.
		Connection conn = Sqlca.conn;// 获取数据库连接

		// Holds one HTML table row per failed posting; the mail is sent only if at least one row
		// was appended.
		StringBuffer emailFinalMsg = new StringBuffer();
		Map<String,Object> mapResult = new HashMap<String,Object>();

		String emailHeader = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><table width=\"1120\" border=\"1\"><tr><td width=\"140\">借据号</td><td width=\"140\">借款人</td><td width=\"140\">期次</td><td width=\"560\">记账失败失败原因</td></tr>" ;
		String emailEnd = "</table></body></html>" ;

		System.out.println("单笔扣款开始,出账编号："+DataConvert.toString((String)this.getAttribute("serialno")));
		// This product line is handled specially: installments not due exactly on the current
		// debit date are skipped, and the debit is capped at the outstanding Amount.
		String ll = "RL20151210000001"; //需单独处理的产品线编号
		String resultNote = null;
		String s_channel="";
		String resultChannel="";
		double requestAmount = 0.0;
		double deductedAmt = 0.0;
		String deductType = "";
		String repayAccountBankNo = "";
		String customerID = "";
		String certType = "";
		String deductAccountNo = "";
		String bankID = "";
		String lineID = "";
		String orgID = "";
		String paydatet = "";
		String sdeductamtdate ="";
		String phone = "";
		String sterm="0";
		String sDCStatus="";
		String kftName = "";
		String company = "";
		String bankCodeSub = "";
		String sPutOutNo="";
		String sAccountName="";
		String sSerialno = "";
		String s_type="";
		// Running totals across every due installment that passes the checks in the loop; the dc*
		// query columns accumulate into the DC_ totals alongside them.
		double res=0.0;
		double inte = 0.0;
		double outFine = 0.0;
		double inteFine = 0.0;
		double cost = 0.0;
		double DC_Corp = 0.0;
		double DC_Inte = 0.0;
		double DC_OutFine = 0.0;
		double DC_InnerFine = 0.0;
		double DC_FundCost = 0.0;
		double deductTotalAmt = 0.0;
		sPutOutNo = DataConvert.toString((String)this.getAttribute("serialno"));
		// The requested amount; for lines other than the special one it is used as the debit
		// amount unchanged.
		requestAmount = DataConvert.toDouble((String)this.getAttribute("amt"));
		// Recipient address for the failure mail, read from configuration.
		String to = EnvTools.getProperty("EmailSender");
		// Each amount column is the scheduled figure minus the actual paid, so it is the remainder
		// still owed. Only unpaid installments due on or before ploan_setup.curdeductdate on
		// active loans that allow third-party debit are selected, and each bank_info subquery
		// takes just the first matching row.
		String querysql4 = "select ls.paydate,lb.lineid,bp.accountrepaybankid,lb.orgid,bp.deductaccno,bp.customername,(ls.payoverduecorp - ls.actualoverduecorp) as Corp,"
				+ "getcertid(bp.customerid) as Certid,(select bankcode from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankCode,ls.sterm,bp.authorizeddebitchannels,ls.dcstatus,"
				+ "(ls.payinte + ls.payinnerinte+ls.payoutinte - ls.actualinte -ls.actualinnerinte-ls.actualoutinte) as Inte,(select bankname from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankName,"
				+ "getorgname(bp.operateorgid) as orgName,(ls.payoutintefine - ls.actualoutintefine) as OutFine,(ls.payinnerintefine - ls.actualinnerintefine) as InteFine,"
				+ "(ls.payamount1 - ls.actualpayamount1) as Amount,(ls.dcpaycorp - ls.dcactualcorp) as dcpaycorp,(select bankcodesub from bank_info where bankno = bp.accountrepaybankid  and rownum=1) as bankCodeSub,"
				+ "(ls.dcpayinte-ls.dcactualinte) as dcpayinte,(ls.dcpayoutfine-ls.dcactualoutfine) as dcpayoutfine,(ls.dcpayinnerfine-ls.dcactualinnerfine) as dcpayinnerfine,(ls.paymoney - ls.actualpaymoney) as Cost,"
				+ "(select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobiletelephone from loanback_status ls, business_putout bp, loan_balance lb where bp.serialno = ls.putoutno and lb.putoutno = bp.serialno and ls.paydate <= (select curdeductdate from ploan_setup) and ls.payoffflag = '0' "
				+" and lb.commonflag is null and lb.loanstatus in ('0', '1') and bp.isthirddeduct = '1' and bp.serialno=?";
		// 锁定出账记录,直到新的扣款流水提交后释放
		conn.setAutoCommit(false);
		// SELECT FOR UPDATE makes concurrent runs for the same disbursement wait here until this
		// transaction commits.
		PreparedStatement psLock = conn.prepareStatement("select serialno from business_putout where serialno=? for update");
		psLock.setString(1, sPutOutNo);
		psLock.executeQuery().close();
		psLock.close();
		PreparedStatement psQuery4 = conn.prepareStatement(querysql4);
		psQuery4.setString(1, sPutOutNo);
		ResultSet rs4 = psQuery4.executeQuery();
		
		 // Flags 5, 3, 4 or null count as in flight; the new record is inserted without a
		 // DEDUCTFLAG and the unknown-response branch sets 5, so either one blocks a second run.
		 String querysql = "select putoutno from third_deduct td where  td.putoutno =? and (td.DEDUCTFLAG='5' or"
					+ " td.DEDUCTFLAG='3' or td.DEDUCTFLAG='4' or td.DEDUCTFLAG is null)";
		 PreparedStatement psQuery5 = conn.prepareStatement(querysql);
		 psQuery5.setString(1, sPutOutNo);
		 ResultSet rs5 = psQuery5.executeQuery();
		 if(rs5.next()){
		   		 // Committing releases the row lock before the early return.
		   		 conn.commit();
		   		 return "该客户存在在途扣款,暂不能发起扣款!!!";
		 }
		 if(rs5!=null)rs5.close();
		
		// Descriptive fields are overwritten on every row, so the insert and the request use the
		// values of the last row that got past the checks.
		while (rs4.next()) {

			lineID = rs4.getString("lineid");
			orgID = DataConvert.toString(rs4.getString("orgid"));
			paydatet = rs4.getString("paydate");
			repayAccountBankNo = rs4.getString("accountrepaybankid");
			deductAccountNo = rs4.getString("deductaccno");
			sAccountName = rs4.getString("customername");
			bankID = rs4.getString("bankCode");
			customerID = rs4.getString("Certid");
			phone = rs4.getString("mobiletelephone");
            s_channel=rs4.getString("authorizeddebitchannels");
            sDCStatus = rs4.getString("dcstatus");
            company = rs4.getString("bankName");
            kftName = rs4.getString("orgName");
            bankCodeSub = rs4.getString("bankCodeSub");

			// The current debit date is re-read on each pass and compared with this row's paydate.
			ASResultSet rs2 = Sqlca.getASResultSet("select curdeductdate from ploan_setup");
			if (rs2.next()) {
				sdeductamtdate = rs2.getString("curdeductdate");
			}
			if (rs2 != null) {
				rs2.close();
			}

			//判断paydate是否等于系统日期
			if (!sdeductamtdate.equals(paydatet)) {
				//如果扣款日期不等于系统日期且 lineid='RL20151210000001',则跳过该期
				if(ll.equals(lineID)){
					// The continue comes before accumulation, so a skipped installment adds
					// nothing to the totals.
					continue;
				}
			}

			 // The installment is skipped when its repayment bank number has no bank_info row.
			 PreparedStatement psBank = conn.prepareStatement("select bi.bankcardno from bank_info bi where bi.bankno= ?");
			 psBank.setString(1, repayAccountBankNo);
			 ResultSet bankrs = psBank.executeQuery();

			 if(!bankrs.next()){
				 //如果银卡卡号不存在，这直接进行下一个循环
				 continue;
			 }

             if(bankrs != null) {
            	 bankrs.close();
            	 }

            // orgid is matched with LIKE '%orgID%', so any row whose orgid contains this org's id
            // matches, and only the first row's DEDUCTMODE is used.
            PreparedStatement psDeductMode = conn.prepareStatement("select DEDUCTMODE  from FiancleKFTDec_Info where lineid=?  and  orgid  like   ?");
            psDeductMode.setString(1, lineID);
            psDeductMode.setString(2, "%"+orgID+"%");
            ResultSet rs1 = psDeductMode.executeQuery();
            if (!rs1.next()) {
            	//如果扣款方式不存在，这直接进行下一个循环
            	continue;
            }
            deductType = DataConvert.toString(rs1.getString("DEDUCTMODE")).trim();
            if (rs1 != null) {
            	rs1.close();
            }

			sterm= rs4.getString("sterm");
			// add sums the two values as exact decimal strings; a null column value makes the
			// BigDecimal constructor throw, which aborts run.
			res = DataConvert.toDouble(add(rs4.getString("Corp"),DataConvert.toString(res)).toString());

			inte = DataConvert.toDouble(add(rs4.getString("Inte"),DataConvert.toString(inte)).toString());
			outFine = DataConvert.toDouble(add(rs4.getString("OutFine"),DataConvert.toString(outFine)).toString());
			inteFine = DataConvert.toDouble(add(rs4.getString("InteFine"),DataConvert.toString(inteFine)).toString());
			cost = DataConvert.toDouble(add(rs4.getString("Amount"),DataConvert.toString(cost)).toString());

			DC_Corp = DataConvert.toDouble(add(rs4.getString("dcpaycorp"),DataConvert.toString(DC_Corp)).toString());
			DC_Inte = DataConvert.toDouble(add(rs4.getString("dcpayinte"),DataConvert.toString(DC_Inte)).toString());
			DC_OutFine = DataConvert.toDouble(add(rs4.getString("dcpayoutfine"),DataConvert.toString(DC_OutFine)).toString());
			DC_InnerFine = DataConvert.toDouble(add(rs4.getString("dcpayinnerfine"),DataConvert.toString(DC_InnerFine)).toString());
			DC_FundCost = DataConvert.toDouble(add(rs4.getString("Cost"),DataConvert.toString(DC_FundCost)).toString());

			// For the special line the amount is min(Amount, request): Amount 300 with request 500
			// gives 300, and request 200 gives 200.
			if (ll.equals(lineID)) { //当是该产品线时,扣款金额不超过请求金额
				deductTotalAmt = DataConvert.toDouble(rs4.getString("Amount"));
				if (requestAmount < deductTotalAmt) {
					deductTotalAmt = requestAmount;
				}
			}
			else {
				deductTotalAmt = requestAmount;
			}

		}

		// Stays zero when no row passed the checks, or when the resulting amount is not positive.
		if (deductTotalAmt > 0) {

			conn.setAutoCommit(false);

			// orgID goes into the parameter named deductType, which is bound to the ORGID column,
			// while res through cost carry the accumulated totals.
			sSerialno=InsertThirdDeduct(conn,deductAccountNo, sAccountName, repayAccountBankNo, customerID,phone,deductTotalAmt,  lineID,paydatet,sterm,orgID,res,inte, outFine, inteFine, cost,s_channel,sPutOutNo,sDCStatus,DC_Corp,DC_Inte,DC_OutFine,DC_InnerFine,DC_FundCost,sdeductamtdate);

			// InsertThirdDeduct has already committed, so the lock is gone and the new record with
			// its null flag blocks concurrent runs before the external call begins.
			conn.commit();
			PreparedStatement psCertType = conn.prepareStatement("select ci.certtype as idType from business_putout bp,customer_info ci where  bp.customerid=ci.customerid and bp.serialno=?");
			psCertType.setString(1, sPutOutNo);
			ResultSet rs6 = psCertType.executeQuery();
	        if (rs6.next()) {
	        	certType = rs6.getString("idType");
			}
	        if(rs6 != null) {
	            rs6.close();
	        	}
	        mapResult.put("amt", deductTotalAmt);
	        // Keeps the bank name up to and including "银行". If that word is absent, the name is kept whole.
	        int bankIdx = company.indexOf("银行");
	        mapResult.put("bankName",  (bankIdx >= 0 ? company.substring(0, bankIdx+2) : company));
	        mapResult.put("company", kftName);
	        mapResult.put("tradeId", sSerialno+"");
	        mapResult.put("putOutId", sPutOutNo);
	        mapResult.put("sterm", sterm);
			// Bank code 313 is sent as the bankCodeSub value; every other bank is sent under its
			// bankCode.
			if(!"313".equals(bankID)){
		        mapResult.put("bankCode", bankID);
			}
			else{
				mapResult.put("bankCode", bankCodeSub);
			}
	        mapResult.put("account", deductAccountNo);
	        mapResult.put("accountName", sAccountName);
	        mapResult.put("certType", certType);
	        mapResult.put("certId", customerID);
	        mapResult.put("phone", phone);
	        mapResult.put("channel", s_channel);
	        mapResult.put("remark", "单笔支付");
			// A null reply, or one containing "error", goes to the pending branch below instead of
			// being parsed.
			String	resultstr = ThirdSendMessage.getInstance().sendMessages(mapResult, EnvTools.getProperty("singleDeductURL"));
			
			if(resultstr!=null&&!resultstr.contains("error")){
				System.out.println("发送请求成功,接收返回来的数据为:"+resultstr);
				JSONObject jSONObject = JSONObject.parseObject(resultstr);
				JSONObject jsona = (JSONObject)jSONObject.get("data");

				// The outer code says whether the service handled the request, and data.code
				// carries the debit result.
				if("0000".equals(jSONObject.get("code"))){
					resultChannel   =  jsona.get("channel").toString();
					
					//扣款成功
					if("0000".equals(jsona.get("code").toString())){
                            s_type="1";
						    double s_resultmsg=DataConvert.toDouble(jsona.get("amt").toString());//扣款成功金额
                            deductedAmt=s_resultmsg;
						    // The exact double comparison decides between a full-success note and
						    // a partial one; with 500 requested and 300 debited, the note shows
						    // 300.0 succeeded and 200.0 failed.
						    if(s_resultmsg==deductTotalAmt){
								resultNote="扣款成功金额:"+s_resultmsg;
					    }else{
					    	Double s_resultmsg2=sub(deductTotalAmt, s_resultmsg);
							resultNote="扣款成功金额:"+s_resultmsg+"   "+"扣款失败金额"+s_resultmsg2;
					    }
					}else if((resultChannel+"9999").equals(jsona.get("code").toString())){
						//扣款失败
						s_type="0";
						deductedAmt=DataConvert.toDouble(jsona.get("amt").toString());//扣款失败金额
						resultNote="扣款失败!";
					}else if("5555".equals(jsona.get("code").toString())){
						//扣款处理中
						s_type="5";
						deductedAmt=DataConvert.toDouble(jsona.get("amt").toString());//扣款成功金额
						resultNote="扣款成功金额:"+deductedAmt+"   "+"扣款处理中金额"+sub(deductTotalAmt, deductedAmt);
					}else{
						s_type="";
						deductedAmt=DataConvert.toDouble(jsona.get("amt").toString());//扣款其他情况
					}
				}else{
					//扣款失败
					s_type="0";
					resultNote=jSONObject.get("message").toString();
					}
				
				//更新流水中的扣款总金额
				conn.setAutoCommit(false);
                // Stores the flag (1 success, 0 failure, 5 in progress, empty otherwise), the
                // amount the service reported and the channel it used.
                PreparedStatement ps2 = conn.prepareStatement("update third_deduct set deductflag=?,deducttotalamt=?,actualDeductChannel=? where serialno=?");
				ps2.setString(1, s_type);
				ps2.setDouble(2, deductedAmt);
				ps2.setString(3,resultChannel);
				ps2.setString(4,sSerialno);
				ps2.execute();
				if(ps2!=null)ps2.close();
				//扣款成功,并且调一次记账接口
				if("0000".equals(jSONObject.get("code"))){
					if("0000".equals(jsona.get("code").toString())){						
						// Posts the amount the service reported, not the requested one, and passes
						// the current debit date as the document number.
						Map<String, Object> tallyResult = serialTally(deductType,sPutOutNo,lineID,sdeductamtdate,deductedAmt,conn,sterm,sSerialno);
						if ((Boolean) tallyResult.get("flag")){
							resultNote = resultNote.concat(",记账成功！");
						}else{
							resultNote = resultNote.concat(",记账失败,请手工记账！");
							emailFinalMsg.append("<tr><td width=\"140\">"+sPutOutNo+"</td><td width=\"140\">"+sAccountName+"</td><td width=\"140\">"+sterm+"</td><td width=\"560\">"+tallyResult.get("errorMsg")+"</td></tr>");
						}
					}else if("5555".equals(jsona.get("code").toString())){
						//处理中时重置CORPFINEFLAG、INTEFINEFLAG
						PreparedStatement ps4 = conn.prepareStatement("update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?");
						ps4.setString(1, sPutOutNo);
						ps4.execute();
						if(deductedAmt > 0){
						Map<String, Object> tallyResult = serialTally(deductType,sPutOutNo,lineID,sdeductamtdate,deductedAmt,conn,sterm,sSerialno);
						if ((Boolean) tallyResult.get("flag")){
							resultNote = resultNote.concat(",记账成功！");
						}else{
							resultNote = resultNote.concat(",记账失败,请手工记账！");
							emailFinalMsg.append("<tr><td width=\"140\">"+sPutOutNo+"</td><td width=\"140\">"+sAccountName+"</td><td width=\"140\">"+sterm+"</td><td width=\"560\">"+tallyResult.get("errorMsg")+"</td></tr>");
						}
						}
					}
				
				}
				
			}else{
				System.out.println("发送请求未知");
				// An unreadable reply marks the record in progress on channel TL; flag 5 then
				// blocks later runs through the in-flight check.
				String s_channel1="TL";
				PreparedStatement ps3= conn.prepareStatement("update third_deduct set deductflag=?,actualDeductChannel=? where serialno=?");
				ps3.setString(1, "5");
				ps3.setString(2, s_channel1);
				ps3.setString(3,sSerialno);
				ps3.execute();
				if(ps3!=null)ps3.close();
				resultNote="该笔扣款正在处理中!";
							}
			
			// Commits the status update together with the posting writes and the accflag update,
			// which serialTally made on the same connection.
			conn.commit();
			/*************发送邮件*************/
			if(rs4!=null)rs4.close();
			// Only failed postings produce a mail; the table is wrapped in the header and footer
			// strings defined above.
			if(emailFinalMsg.length()!=0){
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("Subject", "【单笔扣款异常提醒邮件】");
				map.put("Description", emailHeader + emailFinalMsg +emailEnd);
				map.put("ToAddress",to);
				new MailSender(map).mailSend();
			}
			return resultNote;
		}
		else{
			conn.commit();
			// Returned when no due installment yielded a positive amount; the commit releases the
			// lock.
			return "示例公司只扣收还款日是当天的那一期,暂不需要扣款!";
		}
	}

	/**
	 * Selects which components count toward the total by type, and run does not call it. For type
	 * 5 with Corp 100, Inte 10 and OutFine 2, TotalAmount is 112 while InteFine and Amount are 0.
	 * Type 8 zeroes every component and totals Amount, both fines and four DC values, leaving
	 * DC_FundCost out. An unknown type returns an empty map.
	 */
	public static HashMap<String, Double> Calculation(String type,double Corp,double Inte,double OutFine,
			double InteFine,double Amount,double DC_Corp,double DC_Inte,double DC_OutFine,double DC_InnerFine ) throws Exception{

		HashMap<String, Double> resultMap = new HashMap<String, Double>();
		//type=1  -->扣本金     2-->扣利息    3-->扣罚息    4-->扣费用
		//type=5  -->本金+利息+罚息    6-->本金+利息+罚息+费用
		//type=7  -->本金+利息+罚息+复利    8-->费用+代偿款项
		switch (DataConvert.toInt(type)) {
		case 1:
			resultMap = CalculationV2(Corp,0,0,0,0,Corp);
			break;
		case 2:
			resultMap = CalculationV2(0,Inte,0,0,0,Inte);
			break;
		case 3:
			resultMap = CalculationV2(0,0,OutFine,InteFine,0,OutFine+InteFine);
			break;
		case 4:
			resultMap = CalculationV2(0,0,0,0,Amount,Amount);
			break;
		case 5:
			resultMap = CalculationV2(Corp,Inte,OutFine,0,0,Corp+Inte+OutFine);
			break;
		case 6:
			resultMap = CalculationV2(Corp,Inte,OutFine,InteFine,Amount,Corp+Inte+OutFine+InteFine+Amount);
			break;
		case 7:
			resultMap = CalculationV2(Corp,Inte,OutFine,InteFine,0,Corp+Inte+OutFine+InteFine);
			break;
		case 8:
			resultMap = CalculationV2(0,0,0,0,0,Amount+OutFine+InteFine+DC_OutFine+DC_InnerFine+DC_Corp+DC_Inte);
			break;
		}
		return resultMap;
	}
	/**
	 * Places the five components and the given total under fixed keys; the total is passed in and
	 * never recomputed from the parts.
	 */
	public static HashMap<String, Double> CalculationV2(double Corp,double Inte,
			double OutFine,double InteFine,double Amount,double TotalAmount){
		HashMap<String, Double> resultMap = new HashMap<String, Double>();
		//type=1  -->扣本金     2-->扣利息    3-->扣罚息    4-->扣费用
		//type=5  -->本金+利息+罚息    6-->本金+利息+罚息+费用
		//type=7  -->本金+利息+罚息+复利
		resultMap.put("Amount", Amount);
		resultMap.put("Corp", Corp);
		resultMap.put("Inte", Inte);
		resultMap.put("OutFine", OutFine);
		resultMap.put("InteFine", InteFine);
		resultMap.put("TotalAmount", TotalAmount);
		return resultMap;
	}
	
	/**
	 * 插入third_deduct流水信息
	 * @return SerialNo
	 * @throws Exception
	 */
	public static String InsertThirdDeduct(Connection conn,String deductAccountNo,String KFTName,String bankID,String customerID,
			String phone,double deductTotalAmt,String lineID,String paydatet,String sterm,
			String deductType,double res,double inte,double outFine,double inteFine,double cost,
			String s_channel,String sPutOutNo,String sDCStatus,double DC_Corp,double DC_Inte,
			double DC_OutFine,double DC_InnerFine,double DC_FundCost,String sdeductamtdate
			) throws Exception{
		// Inserts the pending record with the amounts from run and returns the serial number that
		// later identifies it in updates and postings.
		String SerialNo = "";
		PreparedStatement ps = null;
		String requestTime = "";
		String requestDate = "";

		// The pattern has no separator between date and time, so the first 10 characters are the
		// yyyy/MM/dd date and characters 10 to 18 are the HH:mm:ss time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss");
		Date curDate = new Date();
		requestTime = formatter.format(curDate);
		requestDate=requestTime.substring(0, 10);
		requestTime=requestTime.substring(10,18);

		SerialNo= DBFunction.getSerialNo("THIRD_DEDUCT","SERIALNO", "RL",null);
		// 向扣款表中插入数据
		String insertBSql = "insert into third_deduct (SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,OPENBANKNO, "
				+ "CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY,"
				+ "ATM, PARTNERNAME, PAYDATE, STERM, ORGID, "
				+ "CORP, INTE, OUTFINE, INTEFINE, AMOUNT, "
				+ "DEDUCT_CHANNEL, DEDUCT_TYPE,PUTOUTNO, DCSTATUS, DCPAYCORP, "
				+ "DCPAYINTE,DCPAYOUTFINE, DCPAYINNERFINE, FUNDCOST, BUSINESSDATE, "
				+ "rootbatchno, deducttotalamt, acctotalamt, accflag) "
				+ "values(?,?,?,?,?,?,?,'0',?,'CNY',?,?,?,?,?,?,?,?,?,?,?,'Signle',?,?,?,?,?,?,?,?,'',0,0,'0')";

		ps = conn.prepareStatement(insertBSql);
		ps.setString(1, SerialNo);
		ps.setString(2, requestDate);
		ps.setString(3, requestTime);
		ps.setString(4, deductAccountNo);//扣款账户
		ps.setString(5, KFTName);//账户名
		ps.setString(6,bankID);// 开户行号
		ps.setString(7,customerID);// 证件号
		ps.setString(8,phone);// 手机号
		ps.setDouble(9, deductTotalAmt);//扣款金额
		ps.setString(10,lineID); // 产品编号
		ps.setString(11, paydatet);//还款日期
		ps.setString(12,sterm);// 期次
		ps.setString(13,deductType); // 机构编号
		ps.setDouble(14,res);//扣除本金金额
		ps.setDouble(15,inte);// 扣除利息金额
		ps.setDouble(16,outFine); // 扣除罚息金额
		ps.setDouble(17,inteFine);// 扣除复利金额
		ps.setDouble(18,cost); // 扣除费用金额
		ps.setString(19,s_channel);///渠道
		ps.setString(20, sPutOutNo);// 出账编号
		ps.setString(21, sDCStatus);// 代偿标志
		ps.setDouble(22, DC_Corp); // 代偿本金金额
		ps.setDouble(23, DC_Inte);//  代偿利息金额
		ps.setDouble(24, DC_OutFine);//代偿罚息金额
		ps.setDouble(25, DC_InnerFine);//代偿复利金额
		ps.setDouble(26, DC_FundCost);//代偿费用金额
		ps.setString(27, sdeductamtdate);//业务时间
		ps.execute();

		// Commits inside the helper, ending the caller's transaction, including the
		// business_putout lock.
		conn.commit();
		return SerialNo;
	}
	
	
	/**
	 * Converting through Double.toString keeps the decimal digits; 0.3 minus 0.1 yields 0.2 here
	 * instead of 0.19999999999999998.
	 */
	public static double sub(double v1,double v2){  
        BigDecimal b1 = new BigDecimal(Double.toString(v1));  
        BigDecimal b2 = new BigDecimal(Double.toString(v2));  
        return b1.subtract(b2).doubleValue();  
    }
	/**
	 * Each string must parse as a decimal; null throws NullPointerException and non-numeric text
	 * throws NumberFormatException.
	 */
	public static BigDecimal add(String money1,String money2){
			BigDecimal b1 = new BigDecimal(money1);
			BigDecimal b2 = new BigDecimal(money2);
	        return b1.add(b2);
		}
	
	
	/**
	 * 记账调用
	 * @param deductType
	 * @param sPutOutNo
	 * @param lineID
	 * @param sDocumentNo
	 * @param deductTotalAmt
	 * @param conn
	 * @param sterm
	 * @param trade_id
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> serialTally(String deductType,String sPutOutNo,String lineID,String sDocumentNo,double deductTotalAmt,Connection conn,String sterm,String trade_id) throws Exception{
	
		// Posts the debited amount and records the result: accflag 1 and flag true on success,
		// accflag 2, flag false and errorMsg on any exception.
		String param1 = "";
		Map<String, Object> resultMap = new HashMap<String,Object>();
		boolean flag = true;
		String errorMsg = null;
		try {
			UMSplitTools ut = new UMSplitTools();
			// Type 4 posts as Fee, using term-specific repayment for the special line, while type
			// 6 posts All and type 8 posts DCAll. Any other type makes no split call but still
			// marks accflag 1.
			if ("4".equals(deductType)) {
				param1="Fee";
				if ("RL20151210000001".equals(lineID)) {
					ut.appointStermRepay("TL", sPutOutNo, sDocumentNo, param1, deductTotalAmt, "0",sterm,conn,trade_id);
				}
				else {
					ut.SplitMentSum("TL", sPutOutNo, sDocumentNo, param1, deductTotalAmt, "0",conn,trade_id);
				}	
			}else if("6".equals(deductType)){
				param1="All";
				ut.SplitMentSum("TL", sPutOutNo, sDocumentNo, param1, deductTotalAmt, "0",conn,trade_id);
			}
			else if("8".equals(deductType)){
				param1="DCAll";
				ut.SplitMentSum("TL", sPutOutNo, sDocumentNo, param1, deductTotalAmt, "0",conn,trade_id);
			}
			PreparedStatement ps = conn.prepareStatement("update third_deduct set acctotalamt=?,accflag='1' where serialno=?");
			ps.setDouble(1, deductTotalAmt);
			ps.setString(2,trade_id);
			ps.execute();
		} catch (Exception e) {
			flag = false;
			System.out.println("出账编号"+sPutOutNo+"记账异常!");
			e.printStackTrace(); 
			// If this update also fails, its exception escapes serialTally and aborts run before
			// its commit.
			PreparedStatement ps = conn.prepareStatement("update third_deduct set acctotalamt=?,accflag='2' where serialno=?");
			ps.setDouble(1, deductTotalAmt);
			ps.setString(2,trade_id);
			ps.execute(); 
			errorMsg = e.getMessage();
			resultMap.put("errorMsg",errorMsg);
		}
		resultMap.put("flag",flag);
		return resultMap;
	}
	
}

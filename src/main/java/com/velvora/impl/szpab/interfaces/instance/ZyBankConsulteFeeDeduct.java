/*
 * Deducts the unpaid consultation fee for one loan put-out through an outside payment service and
 * records the result. execute reads the put-out number from the incoming JSON. It stops with null
 * when third_deduct already holds a blocking row for that put-out, and otherwise loads the unpaid
 * fee and card details for term 999. InsertThirdDeduct writes and commits a third_deduct row
 * before the remote call, and execute then updates that row's flag, amount and channel from the
 * reply. When both reply codes show 0000 or the inner code shows 5555, serialTally books the fee.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.Deal.CounselFeeTransPay;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.util.ThirdSendMessage;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 咨询费定时代扣任务 对批复号咨询方的咨询费做代扣操作
 * 
 */
public class ZyBankConsulteFeeDeduct implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject jsonPara,JSONTransaction fromESB,Transaction Sqlca) throws Exception {
        
		Map<String,Object> conMap = null;
		JSONObject jsonObject = null;
		JSONObject result = null;
		com.alibaba.fastjson.JSONObject jsonObject1 = null;
		com.alibaba.fastjson.JSONObject data = null;
		Map<String, Object> contentMap = new HashMap<String, Object>();
		// Every statement below runs on the transaction's own connection, so each commit here also
		// commits any other work pending on Sqlca.
		Connection conn = Sqlca.conn;
		
		//业务合同号
		String jsonString = (String) jsonPara.get("jsonString");
		// The payload arrives as a string under jsonString, and its billNo value is the put-out
		// number used by every query below.
		JSONObject json_fund = new JSONObject(jsonString);
		System.out.println("----------sJsonString------------------=" + jsonString);
		String businessSerialNo = JSONVAL.getString("billNo", json_fund);
		businessSerialNo=DataConvert.toString(businessSerialNo);
		
		String signature = null;
		String response = "";
		
		String responseContent = "";
		String inputDate ="";
		String channel ="";
		double amt = 0;
		String curDeductDate = "";
		String contractNo = "";
		String orgId = "";
		String idType = "";
		String bankCodeSub = "";
		String orgName = "";
		String bankCode = "";
		String certId = "";
		String businessDate = "";
		// The fixed term 999 selects the fee row in loanback_status and is stored as STERM in
		// third_deduct.
		String businessTerm = "999";
		// 获取当前场景
		String channelCode = "auto";
		String putOutNo = businessSerialNo;
		// This value is passed as InsertThirdDeduct's channel argument, which ends up in
		// PARTNERNAME. The fee query repeats the same literal.
		String bankCodeNo = "RL20170912000001";
		double deductTotalAmt = 0;
		// 是否存在当前 期数的代扣
		PreparedStatement ps0 = conn.prepareStatement("select putoutno from third_deduct td where  td.putoutno =? and "+
		"(td.DEDUCTFLAG='5' or td.DEDUCTFLAG='3' or td.DEDUCTFLAG='4' or td.DEDUCTFLAG is null)");
		ps0.setString(1, putOutNo);
		ResultSet rs0 = ps0.executeQuery();
		// A row with flag 5, 3 or 4, or with no flag yet, stops a second deduction, and the caller
		// then gets null instead of the SUC000 reply. Flags 0 and 1 do not block a new deduction.
		if(rs0.next()){
			rs0.close();
			ps0.close();
			return null;
		}
		rs0.close();
		ps0.close();
		// curDeductDate comes from the first ploan_setup row and stays empty when the table has
		// none.
		ASResultSet rs01 = Sqlca.getASResultSet("select curdeductdate from ploan_setup");
		if(rs01.next()){
			curDeductDate = rs01.getString("curdeductdate");
		}
		if(rs01 != null) rs01.close();
		// 从状态表中取值，进行金额为正值设置
		PreparedStatement ps1 = conn.prepareStatement("select (ls.CONSULEFEE - ls.actualconsulefee) as payAmount,ls.payDate,lb.lineId,lb.orgId, bp.ACCOUNTINBANK,getcertid(bp.customerid) as certId,(select bankcode from bank_info where bankname like '%'||bp.ACCOUNTINBANK||'%' and rownum=1) as bankCode, (select ii.mobiletelephone from ind_info ii where ii.customerid = bp.customerid) as mobileTelephone,bp.customerName, (select bankcodesub from bank_info where bankname like '%'||bp.ACCOUNTINBANK||'%' and rownum=1) as bankCodeSub,bp.gatheringcardid,getorgname(bp.operateorgid) as orgName from loanback_status ls, loan_balance lb,business_putout bp "
					+ "where ls.putoutno = ? and ls.sterm = '"+businessTerm+"' "
					+ "and ls.CONSULEFEE - ls.actualconsulefee > 0 and bp.serialno = ls.putoutno and lb.putoutno = ls.putoutno  "
					+ "and lb.bankcodeno = 'RL20170912000001'");
		// The fee is CONSULEFEE minus actualconsulefee and is selected only when positive. Bank
		// code and sub-code come from the first bank_info row whose name contains the account
		// bank. With no row, nothing is sent or written, and SUC000 is still returned.
		ps1.setString(1, putOutNo);
		ResultSet rs1 = ps1.executeQuery();
			
		if(rs1.next()){
			String bankAccount = rs1.getString("gatheringcardid");
			String bankAccountName = rs1.getString("customerName");
			String customerIdNo = rs1.getString("certId");
			String mobileTelephone = rs1.getString("mobileTelephone");
			String payDate = rs1.getString("payDate");
			// lineID is read from the orgId column and is stored as ORGID.
			String lineID = rs1.getString("orgId");
			String bankCodeNo2 = rs1.getString("bankCode");
			String bankCodeSub2 = rs1.getString("bankCodeSub");
			String orgName2 = rs1.getString("orgName");
			//设置代扣金额
			double txnAmount = DataConvert.toDouble(rs1.getString("payAmount"));
			String bankCodeNo3 = rs1.getString("ACCOUNTINBANK");
			conn.setAutoCommit(false);
			//发送之前先插入数据到第三方支付代扣表
			String mobilecountryCode = "";
			String serialNo = InsertThirdDeduct(conn,bankAccount,
						bankAccountName,bankCodeNo2,customerIdNo,mobileTelephone,
						txnAmount,bankCodeNo,payDate,businessTerm,lineID,channelCode,putOutNo, curDeductDate);
			// The new row is committed before the remote call, so a record of the attempt exists
			// whatever the reply.
			conn.commit();		
			//证件类型查询
			PreparedStatement ips = conn.prepareStatement("select ci.certtype as idType from business_putout bp,"
			+"customer_info ci where  bp.customerid=ci.customerid and bp.serialno=?");
			ips.setString(1, putOutNo);
			ResultSet ippresult = ips.executeQuery();
			if(ippresult.next()){
				idType = ippresult.getString("idType");
			}
			if(ippresult  !=  null ) ippresult.close();
			ips.close();
			// conMap is the same map as contentMap and becomes the request body.
			conMap=contentMap;
			conMap.put("amt", txnAmount);
			// Keeps the bank name up to and including the first "银行". Without it, or when it is null,
			// the name is kept whole.
			int bankIdx = bankCodeNo3 == null ? -1 : bankCodeNo3.indexOf("银行");
			conMap.put("bankName", bankIdx >= 0 ? bankCodeNo3.substring(0,bankIdx+2) : bankCodeNo3);
			conMap.put("company", orgName2);
			conMap.put("tradeId", serialNo);
			conMap.put("putOutId", putOutNo);
			conMap.put("sterm",businessTerm);
			// When the bank code is 313, the sub-code is sent instead. For example, code 313 with
			// sub-code X sends X.
			if(!"313".equals(bankCodeNo2) ){
				conMap.put("bankCode", bankCodeNo2);
			}else{
				conMap.put("bankCode", bankCodeSub2);
			}
			conMap.put("account", bankAccount);
			conMap.put("accountName", bankAccountName);
			conMap.put("certType",idType);
			conMap.put("certId",customerIdNo);
			conMap.put("phone",mobileTelephone);
			conMap.put("channel",channelCode);
		    conMap.put("remark", "中原银行咨询费代扣");
			// A null reply, or one containing "error", goes to the else branch and is treated as
			// an unknown outcome.
			String sWORDHttpPost1=ThirdSendMessage.getInstance().sendMessages(conMap,EnvTools.getProperty("singleDeductURL"));
	        //边界情况处理
	        if(sWORDHttpPost1 != null && !sWORDHttpPost1.contains("error")) {//发送请求未出现异常
	        	System.out.println("发送请求成功,接收返回来的数据为:"+sWORDHttpPost1);
	        	//解析返回的json
				jsonObject1 = com.alibaba.fastjson.JSONObject.parseObject(sWORDHttpPost1);
				data = (com.alibaba.fastjson.JSONObject) jsonObject1.get("data");
				//判断请求是否成功
				if("0000".equals(jsonObject1.get("code"))){
					//设置返回的渠道
					channel = data.get("channel").toString().trim();
					//成功返回0000
					if("0000".equals(data.get("code").toString())){
						// responseContent becomes deductflag: 1 for success, 0 for failure or a
						// rejected request, 5 for processing, and empty for an unrecognised inner
						// code.
						responseContent = "1";
						amt = DataConvert.toDouble(data.get("amt").toString());
						// The amounts are compared as exact doubles. If 180 was requested and 100
						// came back, the message shows 100.0 succeeded and sub gives 80.0 failed.
						if(amt == txnAmount){
							response = "扣款成功金额:"+amt;
						}else{
							response = "扣款成功金额:"+amt+"   "+"扣款失败金额"+sub(txnAmount, amt);
						}
					}else if (channel.concat("9999").equals(data.get("code").toString())){//失败
						responseContent = "0";
						amt = DataConvert.toDouble(data.get("amt").toString());
					}else if ("5555".equals(data.get("code").toString())){//处理中
						responseContent = "5";
						amt = DataConvert.toDouble(data.get("amt").toString());
						response = "扣款成功金额:"+amt+"   "+"扣款处理中金额"+sub(txnAmount, amt);
					}else{//未知
						responseContent = "";
						amt = DataConvert.toDouble(data.get("amt").toString());
					}
				}else{
					//请求失败
					responseContent = "0";
				}
				conn.setAutoCommit(false);
				// When the outer code is not 0000, amt stays 0 and channel stays empty in this
				// update.
				PreparedStatement ps = conn.prepareStatement("update third_deduct set deductflag=?,deducttotalamt=?,actualDeductChannel=? where serialno=?");
				ps.setString(1, responseContent);
				ps.setDouble(2, amt);
				ps.setString(3, channel);
				ps.setString(4, serialNo);
				ps.execute();
				if(ps != null) ps.close();
				//成功或处理中更新第三方代扣表扣款金额，记账
				if ("0000".equals(jsonObject1.get("code"))) {
					if ("0000".equals(data.get("code").toString()) ) {
						serialTally( putOutNo,curDeductDate, txnAmount, amt, serialNo, channel,conn);
					}else if("5555".equals(data.get("code").toString())){
						serialTally( putOutNo,curDeductDate, txnAmount, amt, serialNo, channel,conn);
					}

				}
			}else{
				//发送请求异常
				System.out.println("发送请求未知");
				// An unknown outcome sets flag 5 and channel TL, so the check at the top blocks
				// further deductions for this put-out while the row keeps that flag.
				PreparedStatement ps = conn.prepareStatement("update third_deduct set deductflag=?,actualDeductChannel=? where serialno=?");
				ps.setString(1, "5");//扣款处理中
				ps.setString(2, "TL");
				ps.setString(3, serialNo);
				ps.execute();
				if(ps != null) ps.close();
			}
		}
		// This commit covers the flag update and any accounting done by serialTally.
		conn.commit();	
		if(rs1 != null) rs1.close();
		ps1.close();
		// 获取执行完毕后的返回值
		JSONObject retJson = new JSONObject();
		// SUC000 is returned even when the deduction failed or no fee was due.
		retJson.put("RetCode","SUC000");
		retJson.put("RetMsg","处理成功");

		return retJson;
		
	}
	 /**
     * 插入第三方代扣表 
     * @throws Exception 
     */
    public static  String InsertThirdDeduct(Connection conn,String bankAccount, String bankNumberName,String openBankNo,
    		String certID,String phone,double amount,String channel,String paydate, 
    		String sterm,String lineId,String type,String putoutno, String curDeductDate)
    		throws Exception {
    	String serialno = "";
		
		// With this pattern, characters 0–10 hold the date part and characters 10–18 hold the time
		// part, because no separator sits between them.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/ddHH:mm:ss");
        Date date = new Date();  
        serialno = DBFunction.getSerialNo("THIRD_DEDUCT", "SERIALNO", "RL", null);
    	// CERTTYPE '0', CURRENCY CNY, DEDUCT_TYPE 'Signle', rootbatchno '', both total amounts 0
    	// and accflag '0' are literals. DEDUCTFLAG is not written here, and execute sets it once
    	// the reply arrives.
    	PreparedStatement ps = conn.prepareStatement("insert into third_deduct "+
    			"(SERIALNO,REQUESTDATE, REQUESTTIME, BANKACCOUNT, BANKACCOUNTNAME,"+
    			"OPENBANKNO, CERTID, CERTTYPE, MOBILETELEPHONE, CURRENCY,"+
    			"ATM, PARTNERNAME, PAYDATE, STERM, ORGID, "+
    			"CORP, INTE, OUTFINE, INTEFINE, AMOUNT, "+
    			"DEDUCT_CHANNEL, DEDUCT_TYPE,PUTOUTNO, DCSTATUS, DCPAYCORP, "+
    			"DCPAYINTE,DCPAYOUTFINE, DCPAYINNERFINE, FUNDCOST, BUSINESSDATE, "+
    			"rootbatchno, deducttotalamt, acctotalamt, accflag) "+
    			"values("
    				+"?,?,?,?,?,"
    				+"?,?,'0',?,'CNY',"
    				+"?,?,?,?,?,"
    				+"?,?,?,?,?,"
    				+"?,'Signle',?,?,?,"
    				+"?,?,?,?,?,'',0,0,'0')");
    	// The indexes follow the column list. ATM takes the fee amount, PARTNERNAME takes channel,
    	// DEDUCT_CHANNEL takes type, and AMOUNT and the component columns take 0. DCSTATUS is null
    	// and BUSINESSDATE takes curDeductDate.
    	ps.setString(1, serialno);
    	ps.setString(2, sdf.format(date).substring(0, 10));
    	ps.setString(3, sdf.format(date).substring(10, 18));
    	ps.setString(4, bankAccount);
    	ps.setString(5, bankNumberName);
    	ps.setString(6, openBankNo);
    	ps.setString(7, certID);
    	ps.setString(8, phone);
    	ps.setDouble(9, amount);
    	ps.setString(10, channel);
    	ps.setString(11, paydate);
    	ps.setString(12, sterm);
    	ps.setString(13, lineId);
    	ps.setDouble(14, 0);
    	ps.setDouble(15, 0);
    	ps.setDouble(16, 0);
    	ps.setDouble(17, 0); 
    	ps.setDouble(18, 0);
    	ps.setString(19, type);
    	ps.setString(20, putoutno);
    	ps.setString(21, null);
    	ps.setDouble(22, 0);
    	ps.setDouble(23, 0);
    	ps.setDouble(24, 0);
    	ps.setDouble(25, 0);
    	ps.setDouble(26, 0);
    	ps.setString(27, curDeductDate);
    	ps.execute();
        // The method commits by itself, so the row persists whatever the caller does next.
        conn.commit();
		return serialno;
    }
    /**
	 * 咨询费记账，并更新第三方代扣表的记账金额
	 * 
	 * @param putOutNo
	 *            批复号
	 * @param curDeductDate
	 * @param amount
	 *            本次代扣应扣金额
	 * @param accTotalAmt
	 *            实际代扣成功总金额
	 * @param serialNo
	 *            第三方支付代扣表流水号
	 * @param channel
	 * @param conn
	 * @throws Exception 
	 */
	public static void serialTally(String putOutNo,String curDeductDate, double amount, double accTotalAmt, String serialNo, String channel,Connection conn) throws Exception{
		CounselFeeTransPay counselFeeTransPay = new CounselFeeTransPay();
		// Only SQLException is caught and printed. Other exceptions from counselFeeTransPay
		// propagate to execute, which then skips its final commit.
		try {
			// 记额外账
			counselFeeTransPay.counselFeeTransPay(putOutNo,curDeductDate, amount, accTotalAmt, channel, conn);
			// acctotalamt records the amount the service reported as collected, and accflag '1'
			// marks the row as booked.
			PreparedStatement ps = conn.prepareStatement("update third_deduct set acctotalamt=?,accflag='1' where serialno=?");
			ps.setDouble(1, accTotalAmt);
			ps.setString(2, serialNo);
			ps.execute();
		}  catch (SQLException e) {
			System.out.println("记账异常："+e);
		}
	}
	
	/**
	 * Converting through Double.toString avoids binary rounding, so 0.3 minus 0.1 gives 0.2 rather
	 * than 0.19999999999999998.
	 */
	public static double sub(double v1, double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }
}

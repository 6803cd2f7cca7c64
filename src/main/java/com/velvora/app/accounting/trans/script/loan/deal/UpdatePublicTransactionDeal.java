/*
 * Moves one Acct_Afterpay_Info record through its review states, based on the record's current
 * Status and the requested Action. run reads that record, then uses its relativeserialno to find
 * the matching Acct_Loan row. It then picks one status transition. That transition updates the
 * afterpay row and, in most branches, the linked Acct_netbank_payment_detail row. For the "DM"
 * channel it may also update Acct_dmbackinfo. After the updates, sendEmail queues notices under
 * different reason codes. All SQL runs on the Transaction passed in, and bind supplies the named
 * parameters.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.lending.bizlets.InsertEmailAction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.SqlObject;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * @description 公种分期扣费完结
 */
public class UpdatePublicTransactionDeal extends Bizlet {

	/**
	 * Returns "success" only after one of the four submit or return transitions for statuses 02
	 * and 05, or a submit on 03. Returning a 03 record and any unmatched Status/Action pair both
	 * give "faile". Example: Status "05" with Action "0020" takes the second branch and returns
	 * "success", while Status "04" with any Action returns "faile" and writes nothing.
	 */
	public Object run(Transaction Sqlca) throws Exception
    {
        String sBaSerialNo = "";
        String sLoanSerialno = "";
        String sAaiSerialNo =  DataConvert.toString((String)getAttribute("AaiSerialNo"));
        String sAnpdSerialNo = DataConvert.toString((String)getAttribute("AnpdSerialNo"));
        String sAction = DataConvert.toString((String)getAttribute("Action"));
        String IsOverSum = DataConvert.toString((String)getAttribute("IsOverSum"));
        String sUserID = DataConvert.toString((String)getAttribute("UserID"));
        String sStatus = "";//状态
        String sDataChannal = "";//渠道信息
        String sRepaymentType = "";//还款方式
        String sLoanStatus = "";//借据状态
        double sPayAmt = 0d;//还款金额
        double sPayAmtFee = 0d;//还款金额费用	
    	ASResultSet rs = null;
		// Reads the afterpay record by AaiSerialNo. If no row matches, every local stays at its
		// initial value. sStatus is then "" and no branch below matches, so the method returns
		// "faile".
		String sSql = "Select PayAmtFee,PayAmt,RepaymentType,Status,DataChannal,relativeserialno From Acct_Afterpay_Info "+
         " where SerialNo =:SerialNo";
		 rs = Sqlca.getASResultSet(bind(sSql,"SerialNo",sAaiSerialNo));
		 if(rs.next()){
		 	sStatus = rs.getString("Status");
		 	sDataChannal = rs.getString("DataChannal");
		 	sRepaymentType = rs.getString("RepaymentType");
		 	sPayAmt = rs.getDouble("PayAmt");
		 	sPayAmtFee = rs.getDouble("PayAmtFee");
			// relativeserialno links the afterpay record to the loan and is also the ObjectNo
			// passed to every sendEmail call.
			sBaSerialNo = rs.getString("relativeserialno"); 
		 } 
		 rs.close();
		 //查询借据
		 sSql = "Select Serialno,loanstatus from Acct_Loan Where BaSerialNo = :BaSerialNo";
		 // Only the first matching loan row is used. If none matches, sLoanSerialno stays "",
		 // which is the key used in the Acct_dmbackinfo updates below.
		 rs = Sqlca.getASResultSet(bind(sSql,"BaSerialNo",sBaSerialNo));
		 if(rs.next()){
		 	sLoanSerialno = rs.getString("Serialno"); 
		 	sLoanStatus = rs.getString("loanstatus"); 
		 } 
		 // A null column value is turned into "" so the binds and later comparisons always get a
		 // string.
		 if(sLoanSerialno==null){
		    sLoanSerialno = "";
		 } 
		 if(sLoanStatus==null){
		    sLoanStatus = "";
		 } 
		 rs.close();
		 //待复核/待审批状态提交
		 if(("02".equals(sStatus)||"05".equals(sStatus))&&"0010".equals(sAction)){
			 //更新表
			 Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='03' where Serialno = :SerialNo ","SerialNo",sAaiSerialNo));  
			 // Submit from 02 or 05: both rows go to 03, and the payment detail row is linked to
			 // this afterpay record through RelativeSerialNo. The afterpay update must run first
			 // because the later branches read Status 03 on the next call.
			 Sqlca.executeSQL(bind("Update Acct_netbank_payment_detail set STATUS ='03',RelativeSerialNo = :RelativeSerialNo where Serialno = :SerialNo ","RelativeSerialNo",sAaiSerialNo,"SerialNo",sAnpdSerialNo));
			 // The channel only chooses the notice reason code: "0110" for DM, "0050" for any
			 // other channel.
			 if("DM".equals(sDataChannal)){  
				 sendEmail(sBaSerialNo,"0110",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
			 } else{ 
				 sendEmail(sBaSerialNo,"0050",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
			 }    
		 } 
		 //待复核/待审批状态退回
		 else if(("02".equals(sStatus)||"05".equals(sStatus))&&"0020".equals(sAction)){
			 // Return from 02 or 05 sets the afterpay row to 06 on both paths. Only the DM path
			 // also flags its Acct_dmbackinfo row and uses reason "0100" instead of "0060".
			 if("DM".equals(sDataChannal)){
			    Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='06' where Serialno = :SerialNo ","SerialNo",sAaiSerialNo));   
			    // The PAYINFOSTATUS='0' guard means a row already set to 1 or 2 is left unchanged.
			    Sqlca.executeSQL(bind("Update Acct_dmbackinfo set PAYINFOSTATUS ='1' where Serialno = :SerialNo and PAYINFOSTATUS='0' ","SerialNo",sLoanSerialno));  
				sendEmail(sBaSerialNo,"0100",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
			 }else{
			    Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='06' where Serialno = :SerialNo ","SerialNo",sAaiSerialNo));   
			    sendEmail(sBaSerialNo,"0060",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
			 } 
		 } 
		 //待放款复核/公种未放款 状态提交 -顺延至权益
		 else if("03".equals(sStatus)&&"0010".equals(sAction)&&("1".equals(sRepaymentType)||"2".equals(sRepaymentType)&&sPayAmt>=sPayAmtFee)){
			 Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='04' where Serialno = :SerialNo","SerialNo",sAaiSerialNo));  
			 Sqlca.executeSQL(bind("Update Acct_netbank_payment_detail set STATUS ='04' where  Serialno = :SerialNo ","SerialNo",sAnpdSerialNo)); 
			 if("DM".equals(sDataChannal)){
			    // On a DM submit from 03, the pending dmbackinfo row moves to 2, while the return
			    // paths set it to 1.
			    Sqlca.executeSQL(bind("Update Acct_dmbackinfo set PAYINFOSTATUS ='2' where Serialno = :SerialNo and PAYINFOSTATUS='0' ","SerialNo",sLoanSerialno));  
			    // When IsOverSum is exactly "true", an extra notice is sent before the usual one:
			    // "0120" then "0130" for DM, "0150" then "0080" otherwise.
			    if("true".equals(IsOverSum)){
				   sendEmail(sBaSerialNo,"0120",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				   sendEmail(sBaSerialNo,"0130",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}else{
				   sendEmail(sBaSerialNo,"0130",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}
			 }else{
				if("true".equals(IsOverSum)){//真实数据扣款过大
					sendEmail(sBaSerialNo,"0150",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
					sendEmail(sBaSerialNo,"0080",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}else{
				    sendEmail(sBaSerialNo,"0080",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}
			 }
	     }
		 //待放款复核/公种未放款 状态提交 -顺延至下期
		 else if("03".equals(sStatus)&&"0010".equals(sAction)&&"3".equals(sRepaymentType)){
			 // Runs the same updates and notices as the branch above, but is reached for
			 // RepaymentType "3" with no amount check.
			 Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='04' where Serialno = :SerialNo","SerialNo",sAaiSerialNo));  
			 Sqlca.executeSQL(bind("Update Acct_netbank_payment_detail set STATUS ='04' where  Serialno = :SerialNo ","SerialNo",sAnpdSerialNo)); 
			 if("DM".equals(sDataChannal)){
			    Sqlca.executeSQL(bind("Update Acct_dmbackinfo set PAYINFOSTATUS ='2' where Serialno = :SerialNo and PAYINFOSTATUS='0' ","SerialNo",sLoanSerialno));  
				if("true".equals(IsOverSum)){
				    sendEmail(sBaSerialNo,"0120",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				    sendEmail(sBaSerialNo,"0130",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}else{
				    sendEmail(sBaSerialNo,"0130",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}
			 }else{
				if("true".equals(IsOverSum)){//真实数据扣款过大
					sendEmail(sBaSerialNo,"0150",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
					sendEmail(sBaSerialNo,"0080",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}else{
				    sendEmail(sBaSerialNo,"0080",sUserID,"PACreditApply",sAaiSerialNo,Sqlca);
				}
			 }
	     }
		 //待放款复核/公种未放款 状态退回
		 else if("03".equals(sStatus)&&"0020".equals(sAction)){ 
			 // A return from 03 sends the afterpay row to 05 and clears ApproveUserID. It also
			 // clears the payment detail's RelativeSerialNo, which undoes the link written on the
			 // first submit.
			 Sqlca.executeSQL(bind("Update Acct_Afterpay_Info set STATUS ='05',ApproveUserID ='' where Serialno = :SerialNo ","SerialNo",sAaiSerialNo));    
			 Sqlca.executeSQL(bind("Update Acct_netbank_payment_detail set STATUS ='05',RelativeSerialNo = '' where Serialno = :SerialNo ","SerialNo",sAnpdSerialNo));
			 if("DM".equals(sDataChannal)){
			    Sqlca.executeSQL(bind("Update Acct_dmbackinfo set PAYINFOSTATUS ='1' where Serialno = :SerialNo and PAYINFOSTATUS='0' ","SerialNo",sLoanSerialno));  
			 }
			 return "faile";
	     }else{
			 return "faile";
		 } 
		return "success";
     } 
      /** 
     * 
     * @description 发送短信信息 
     */
    public static void sendEmail(String ObjectNo,String SendReasonType,String UserID,String ObjectType,
    		String SerialNo,Transaction Sqlca) throws Exception{
		// Queues a notice by filling an InsertEmailAction with the object, reason code, user,
		// object type and afterpay serial number. It then runs the action on the caller's
		// Transaction.
		InsertEmailAction ie=new InsertEmailAction();
		ie.setAttribute("ObjectNo", ObjectNo);
		ie.setAttribute("SendReasonType", SendReasonType);
		ie.setAttribute("UserID",UserID );
		ie.setAttribute("ObjectType",ObjectType );
		ie.setAttribute("SerialNo", SerialNo);
		ie.run(Sqlca);
    }

    /**
     * Builds a SqlObject from alternating name/value arguments. The loop stops while a full pair
     * remains, so a trailing unpaired argument is ignored. Example: four arguments set parameters
     * at indexes 0→1 and 2→3.
     */
    private static SqlObject bind(String sql, String... nameValues) throws Exception {
		SqlObject so = new SqlObject(sql);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			so.setParameter(nameValues[i], nameValues[i + 1]);
		}
		return so;
    }
}

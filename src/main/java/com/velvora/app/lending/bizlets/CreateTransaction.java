/*
 * Registers a loan transaction for a document and returns its serial number. When a
 * LOAN_TRANSACTION row with that document number already exists, its serial is reused. A new row
 * gets a generated serial, the transaction name from code_library, the current time, the business
 * date and the user's organisation.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class CreateTransaction extends Bizlet {
	
	/**
	 * 登记交易流水，已存在时返回原流水号
	 */
	public Object run(Transaction transaction) throws Exception {
		String sDocumentNo = (String)this.getAttribute("ObjectNo");
		String sTransId = (String)this.getAttribute("TransId");
		// Runs before the null defaults below, so a missing TransId is looked up as the text null.
		String sOccurType = transaction.getString("select itemname from code_library where codeno='TransID1' AND ITEMNO='"+String.valueOf(sTransId).replace("'", "''")+"'");
		String sUserID =(String)this.getAttribute("UserId");
		if(sDocumentNo == null) sDocumentNo = "";
		if(sTransId == null) sTransId ="";
		if(sUserID == null) sUserID="";
		// With auto-commit off, the insert is not committed here, so the catch below can still
		// roll it back.
		transaction.conn.setAutoCommit(false);
		String sSql = "";
		ASUser CurUser = new ASUser(sUserID,transaction);
		String businessDate = SystemConfig.getBusinessDate(transaction.conn);
		String sSerialNo = "";
		String sReturnType = "";
		
		try{
		
		
			ASResultSet rs = transaction.getASResultSet("select * from LOAN_TRANSACTION where DOCUMENTNO='"+sDocumentNo.replace("'", "''")+"'");
					
			if(!rs.next()){
				sSerialNo = DBFunction.getSerialNo("LOAN_TRANSACTION", "SerialNo", transaction);
				sSql = " Insert into LOAN_TRANSACTION(SERIALNO,DOCUMENTNO,TRANSID,TRANSNAME,OCCURTIME,OCCURDATE,TYPE," +
						"  ORGID,USERID,STRIKESERIALNO,STRIKETRANSID) " +
						"  values ('"+sSerialNo+"','"+sDocumentNo.replace("'", "''")+"','"+sTransId.replace("'", "''")+"','"+sOccurType+"','"+StringFunction.getNow()+"', " +
						" '"+businessDate+"','1','"+CurUser.OrgID+"','"+sUserID.replace("'", "''")+"','','') ";
				transaction.executeSQL(sSql);
			}else{
				sSerialNo = rs.getString("SerialNo");
				
			}
			rs.getStatement().close();
			return sSerialNo;
					
		}catch(Exception e){
			e.printStackTrace();
			transaction.conn.rollback();
			throw new Exception();
		}
		
	}

	


}

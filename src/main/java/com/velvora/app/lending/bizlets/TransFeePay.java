/*
 * Posts a fee repayment for one Acct_Fee_Info record to the core accounting system inside a single
 * manual transaction. It first claims the record, then loads it and picks a transaction code from
 * its bank flag. It then registers a transaction serial number, prepares the ledger entries and
 * sends them for immediate posting. A reply status of S commits the work; any other status or any
 * exception rolls it back and rethrows.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransFeePay extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID = (String) this.getAttribute("UserID");
		String curDeductDate = Sqlca.getString("Select CurDeductDate from ploan_setup");
		// Auto-commit is turned off so that the claiming update and all later posting work succeed
		// or fail together through the explicit commit and rollback calls.
		Sqlca.conn.setAutoCommit(false);
		// This update changes nothing, but it matches only while the fee's status is still '0' and
		// it holds a row lock until commit or rollback; zero matched rows stop the call with an
		// error before anything is posted.
		PreparedStatement psLock = Sqlca.conn.prepareStatement("update Acct_Fee_Info set status = status where status ='0' and serialno = ?");
		psLock.setString(1, sSerialNo);
		int num = psLock.executeUpdate();
		psLock.close();
		if(num<=0)
			throw new Exception("该费用已经处理，请勿再次处理");
		try{
			AcctFeeInfo aF= AcctFeeInfo.createAcctFeeInfo(sSerialNo, Sqlca.conn);
			String bankflag = queryString(Sqlca, "select bankFlag from Acct_Fee_Info where serialNo = ?", sSerialNo);
			String opeationOg = queryString(Sqlca, "select OperateOrgID from Business_PutOut where SerialNo = ?", aF.getObjectNo());
			String transCode = "SWFYHK";
			// Fees flagged SDB use the code SDBSWFYHK, and any other flag, including null, uses
			// SWFYHK; the chosen code also selects the IWriteAccount implementation.
			if("SDB".equals(bankflag)){
				transCode = "SDBSWFYHK";
			}
			String transSerialNo=DBTransSerialNo.getTransRelative(sSerialNo, "AcctFeeInfo", transCode,curDeductDate,sUserID,bankflag);
			aF.setTransSerialNo(transSerialNo);
			IWriteAccount wAccount = TransactionScheduale.getIWriteAccount(transCode);
			wAccount.HandTransScheduler(aF, Sqlca.conn);
			wAccount.ReadyEntryData(aF);
			
			// The posting is sent under the operating org of the Business_PutOut row that the
			// fee's object number refers to, with the fee's input user.
			CompositeData cpInfo = wAccount.EntryImmediately(transSerialNo, opeationOg, aF.getInputUserID());
			String resStatus = (String) FCRESBInstance.getValue(cpInfo, "RET_STATUS");
			String resMessage = (String) FCRESBInstance.getValue(cpInfo, "RET_MSG");
			String returnValue = resStatus+"@"+resMessage;
			System.out.println("SWTransFee.jsp------------------------------"+returnValue);
			
			// Only the status S commits; for any other status, the reply's message becomes the
			// exception text.
			if(!resStatus.equals("S")){
		    	Sqlca.conn.rollback();
				throw new Exception(resMessage);
				
			}else{
				Sqlca.conn.commit();
				return "";
			}
			
		}catch(Exception e){
			e.printStackTrace();
			Sqlca.conn.rollback();
			throw e;
		}
	}

	private static String queryString(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			String sValue = rs.next() ? rs.getString(1) : null;
			rs.close();
			return sValue;
		} finally {
			ps.close();
		}
	}
}

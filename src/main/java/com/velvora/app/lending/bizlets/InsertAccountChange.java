/*
 * Records a request to change the repayment account of a disbursement. It loads the
 * Business_Putout row for PutOutSerialNo and the Ind_Info row for CustomerID into value pools. It
 * then looks up the contract's RelativeSerialNo and the name of the current repayment bank.
 * Finally it writes one ACCOUNT_CHANGE row that holds both the current account details from the
 * disbursement and the new ones passed in as attributes, and returns "true" once the insert has
 * run.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;

public class InsertAccountChange extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception
    {
		String sPutOutSerialNo=(String)this.getAttribute("PutOutSerialNo");
		String sCustomerID=(String)this.getAttribute("CustomerID");
		String sModifiedAccountBankID=(String)this.getAttribute("ModifiedAccountBankID");
		String sModifiedAccountBank=(String)this.getAttribute("ModifiedAccountBank");
		String sModifiedAccountNo=(String)this.getAttribute("ModifiedAccountNo");
		String sModifiedBankCity=(String)this.getAttribute("ModifiedBankCity");
		String sModifiedBankCode=(String)this.getAttribute("ModifiedBankCode");
		
		String sInputUserID=(String)this.getAttribute("InputUserID");
		String sInputOrgID=(String)this.getAttribute("InputOrgID");
		String sInputDate=(String)this.getAttribute("InputDate");
		// Telephone is the only attribute not defaulted to an empty string, so a missing value
		// reaches the insert as given.
		String sTelephone=(String)this.getAttribute("Telephone");
		
		if(sPutOutSerialNo == null ) sPutOutSerialNo ="";
		if(sCustomerID == null ) sCustomerID ="";
		if(sModifiedAccountBankID == null ) sModifiedAccountBankID ="";
		if(sModifiedAccountBank == null ) sModifiedAccountBank ="";
		if(sModifiedAccountNo == null ) sModifiedAccountNo ="";
		if(sModifiedBankCity == null ) sModifiedBankCity ="";
		if(sModifiedBankCode == null ) sModifiedBankCode ="";
		if(sInputUserID == null ) sInputUserID ="";
		if(sInputOrgID == null ) sInputOrgID ="";
		if(sInputDate == null ) sInputDate ="";
		
		// Single quotes in the keys are doubled so they stay inside the SQL literal; pool
		// attributes are then read by upper-case column name.
		ScriptObject dbTran = InitMemoryUnit.creditASValuePool(Sqlca, " select * from Business_Putout where SerialNo = '"+sPutOutSerialNo.replace("'", "''")+"'",true);
		ScriptObject dbTran2 = InitMemoryUnit.creditASValuePool(Sqlca, " select * from Ind_Info where CustomerID = '"+sCustomerID.replace("'", "''")+"'",true);

		String sSerialNo = DBFunction.getSerialNo("ACCOUNT_CHANGE", "SerialNo", Sqlca);
		// Both lookups use values from the disbursement row. Its contract serial number selects
		// the BUSINESS_CONTRACT row, and its ACCOUNTREPAYBANKID selects the bank name from
		// bank_info, with distinct collapsing duplicate rows for the same bank number.
		String sRelativeSerialNo = Sqlca.getString("select RelativeSerialNo from Business_contract where SerialNo = '"+DataConvert.toString((String)dbTran.getAttribute("CONTRACTSERIALNO"))+"'");
		String sAccountBank = Sqlca.getString("select distinct(bi.bankname) as bankname from bank_info bi where bi.bankno='"+DataConvert.toString((String)dbTran.getAttribute("ACCOUNTREPAYBANKID"))+"'");
 		
 		// The 33 placeholders are bound by position below, so any column added or moved here needs
 		// the matching setString index shifted as well.
 		String sql = "insert into ACCOUNT_CHANGE (SerialNo,RelativeSerialNo,PutoutSerialNo,PutoutNo,ContractSerialNo,CustomerID,CustomerName,CertID,Telephone,InputOrgID," +
				"InputUserID,InputDate,LineID,PartnerName,Currency,BusinessSum, LoanTerm,PutoutDate,MaturityDate," +
				"AccountName,AccountNo,AccountBank,AccountBankID,ModifiedAccountNo,ModifiedAccountBank,ModifiedAccountBankID," +
				"Modified,ChangeFlag,OperateUserID,city,bankcode,ModifiedBankcity,Modifiedbankcode)" +
				" values(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,? ,?,?,?,?,? ,?,?,?)";
		
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
		
		pstmt.setString(1, sSerialNo);
		pstmt.setString(2, sRelativeSerialNo);
		pstmt.setString(3, sPutOutSerialNo);
		// The disbursement serial number fills both PutoutSerialNo and PutoutNo.
		pstmt.setString(4, sPutOutSerialNo);
		pstmt.setString(5, DataConvert.toString((String)dbTran.getAttribute("CONTRACTSERIALNO")));
		
		pstmt.setString(6, sCustomerID);
		pstmt.setString(7, DataConvert.toString((String)dbTran.getAttribute("CUSTOMERNAME")));
		pstmt.setString(8, DataConvert.toString((String)dbTran2.getAttribute("CERTID")));
		pstmt.setString(9, sTelephone);
		pstmt.setString(10, sInputOrgID);
		
		pstmt.setString(11, sInputUserID);
		pstmt.setString(12, sInputDate);
		pstmt.setString(13, DataConvert.toString((String)dbTran.getAttribute("LINEID")));
		pstmt.setString(14, DataConvert.toString((String)dbTran.getAttribute("PARTNERNAME")));
		pstmt.setString(15, DataConvert.toString((String)dbTran.getAttribute("CURRENCY")));
		
		pstmt.setString(16, DataConvert.toString((String)dbTran.getAttribute("BUSINESSSUM")));
		pstmt.setString(17, DataConvert.toString((String)dbTran.getAttribute("LOANTERM")));
		pstmt.setString(18, DataConvert.toString((String)dbTran.getAttribute("PUTOUTDATE")));
		pstmt.setString(19, DataConvert.toString((String)dbTran.getAttribute("MATURITYDATE")));
		// The current account columns take AccountName from GATHERINGNAME, AccountNo from
		// DEDUCTACCNO and AccountBankID from BANKCODENO of the disbursement row.
		pstmt.setString(20, DataConvert.toString((String)dbTran.getAttribute("GATHERINGNAME")));
		
		pstmt.setString(21, DataConvert.toString((String)dbTran.getAttribute("DEDUCTACCNO")));
		pstmt.setString(22, sAccountBank);
		pstmt.setString(23, DataConvert.toString((String)dbTran.getAttribute("BANKCODENO")));
		pstmt.setString(24, sModifiedAccountNo);
		pstmt.setString(25, sModifiedAccountBank);
		
		pstmt.setString(26, sModifiedAccountBankID);
		// Modified starts as 0 and ChangeFlag as 01 for every new request.
		pstmt.setString(27, "0");
		pstmt.setString(28, "01");
		pstmt.setString(29, DataConvert.toString((String)dbTran.getAttribute("OPERATEUSERID")));
		pstmt.setString(30, DataConvert.toString((String)dbTran.getAttribute("CITY")));
		
		pstmt.setString(31, DataConvert.toString((String)dbTran.getAttribute("BANKCODE")));
		pstmt.setString(32, sModifiedBankCity);
		pstmt.setString(33, sModifiedBankCode);
		
		// The statement carries one row, so the batch executes exactly one insert.
		pstmt.addBatch();
		pstmt.executeBatch();

		if(pstmt != null){
			pstmt.close();
		}
		return "true";
    }
}

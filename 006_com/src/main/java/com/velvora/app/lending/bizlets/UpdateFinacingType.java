/*
 * Records a financing-type change and then applies it. It reads the current deduct date from
 * ploan_setup, takes a new serial number for finacing_change_log and inserts a log row holding the
 * old and new types. It then sets FinacingType on the Finacing_Account row with the given account
 * number. The two statements run in that order on the caller's Transaction, and run does not
 * commit them itself.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateFinacingType extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sFinacingAccNo = (String)getAttribute("FinacingAccNo");
		String sOldFinacingType = (String)getAttribute("OldFinacingType");
		String sNewFinacingType = (String)getAttribute("NewFinacingType");
		String sCustomerID = (String)getAttribute("CustomerID");
		// Null attributes become "" so the replace calls and concatenation below never see null.
		// The log row puts the old and new types into its OldFinacingAccNo and NewFinacingAccNo
		// columns, with ChangeChannel fixed at '1' and an empty Trans_Seq.
		if(sFinacingAccNo == null) sFinacingAccNo = "";
		if(sOldFinacingType == null) sOldFinacingType = "";
		if(sNewFinacingType == null) sNewFinacingType = "";
		if(sCustomerID == null) sCustomerID = "";
		//获取日切日期
		String curDeductDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		//取流水号
		String serialNo = DBFunction.getSerialNo("finacing_change_log","SerialNo",Sqlca);
		//插入变更日志
		Sqlca.executeSQL("insert into finacing_change_log(SerialNo,ChangeDate,OldFinacingAccNo,NewFinacingAccNo,ChangeChannel,Trans_Seq,CustomerID) "
				+ "values('" + serialNo + "','"+curDeductDate+"','"+sOldFinacingType.replace("'","''")+"','"+sNewFinacingType.replace("'","''")+"','1','','"+sCustomerID.replace("'","''")+"')");
		//修改融资账户类型
		Sqlca.executeSQL(" update Finacing_Account set FinacingType='"+sNewFinacingType.replace("'","''")+"'"
				+" where FinacingAccNo='"+sFinacingAccNo.replace("'","''")+"'");
		// The fixed text "success" is returned only when both statements ran; a failing statement
		// throws out of run instead.
		return "success"; 
	}

}

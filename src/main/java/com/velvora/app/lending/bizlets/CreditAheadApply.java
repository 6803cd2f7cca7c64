/*
 * Creates one change-application record for a loan draw. It loads the loan balance for the draw
 * number, takes a new serial number and a bar code for that serial, and inserts a Loan_ChangeApply
 * row carrying the contract and customer data. It returns the new serial number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 支用超前申请生成条形码
 */
public class CreditAheadApply extends Bizlet {
	@Override
	public Object run(Transaction sqlca) throws Exception {
		
		//采集申请对象参数
		String PutOutNo = (String) this.getAttribute("PutOutNo");	//借据流水号
		String InputUserID = (String) this.getAttribute("InputUserID");	//登记人
		String InputOrgID = (String) this.getAttribute("InputOrgID"); 	//登记机构
		// Missing attributes become empty strings, so the statement binds "" and not null.
		if (PutOutNo==null) PutOutNo="";
		if (InputUserID==null) InputUserID="";
		if (InputOrgID==null) InputOrgID="";
		
		//支用超前信息查询
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(PutOutNo,sqlca.conn);	//初始化贷款余额
		
		//获取建档日期
		String sBusinessDate = SystemConfig.getBusinessDate(sqlca.conn);
		
	    String ApplyNo=DBFunction.getSerialNo("Loan_ChangeApply","ChangeSerialNo","",null);
	
	    //生成条形码(条形码类型为：支用超前申请单)
	    String sBarCode = BarCode.getApplyBarCode(sqlca,ApplyNo,"CBChangeApply","KB06","1");//支用 超前申请表
	    sBarCode = StringFunction.replace(sBarCode, "*", "");
	    // Every "*" has already been removed, and this drops the last remaining character, so
	    // "*AB12*" becomes "AB12" and then "AB1". At least one character must remain, or substring
	    // throws.
	    sBarCode = sBarCode.substring(0, sBarCode.length()-1);
		    
		//写台帐记录,Loan_ChangeApply
	    String sSerialNo=ApplyNo;//申请流水号
		//写台帐记录
		StringBuffer sSql = new StringBuffer();
		sSql.append("insert into Loan_ChangeApply(ChangeSerialNo,ContractSerialNo,ChangeDate,CustomerName,CustomerID,")
		.append("InputUserID,InputOrgID, InputDate,Bar_Code_No,OccurType,ApplyReason,ApplyReasonRemark,ObjectNo) ") 
		.append(" values(?,?,")
		.append("?,?,")
		.append(" ?,?,")
		.append("?,?,")
		.append("?,")
		.append(" '100','','',? ) ");
		
		// ChangeDate and InputDate both receive the business date. OccurType, ApplyReason and
		// ApplyReasonRemark are fixed in the SQL text, which leaves ten placeholders.
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql.toString());
		try {
			ps.setString(1, sSerialNo);
			ps.setString(2, lb.getContractSerialNo());
			ps.setString(3, sBusinessDate);
			ps.setString(4, lb.getCustomerName());
			ps.setString(5, lb.getCustomerID());
			ps.setString(6, InputUserID);
			ps.setString(7, InputOrgID);
			ps.setString(8, sBusinessDate);
			ps.setString(9, sBarCode);
			// ObjectNo stores the draw number that was used to load the balance.
			ps.setString(10, PutOutNo);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		
	    // The caller gets the same serial that the row was written with and that the bar code was
	    // built from.
	    return ApplyNo;
	}
}

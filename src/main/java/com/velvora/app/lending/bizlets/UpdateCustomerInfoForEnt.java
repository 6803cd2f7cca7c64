/*
 * Propagates a changed enterprise customer identity: CUSTOMER_INFO receives the new name,
 * certificate type, certificate ID and loan card number, while seven other tables receive only the
 * new name. Rows are matched on the old customer ID through CustomerID in most tables, through
 * ApplicantID in BUSINESS_APPLICANT, where ApplicantName is set, and through RELATIVEID in
 * CUSTOMER_RELATIVE, where the customer appears as the related party. The statements run one after
 * another on the caller's Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 同步更新相关客户信息表客户名称、证件类型、证件号
 * @param  Sqlca  数据库链接对象
 * 
 * 参数： CustomerID   原客户编号
 *   	 NewCustomerName 新客户名称
 *     NewCertType 新证件类型
 *     NewCertID 新 证件号
 *	   NewLoanCardNo 新 贷款卡号
 * @return Success 执行完毕关键字
 * 
 * */
public class UpdateCustomerInfoForEnt extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception{
		//获得参数信息
		String sCustomerID = (String)this.getAttribute("CustomerID");
		String sNewCustomerName = (String)this.getAttribute("NewCustomerName");
		String sNewCertType = (String)this.getAttribute("NewCertType");				
		String sNewCertID = (String)this.getAttribute("NewCertID");
		String sNewLoanCardNo = (String)this.getAttribute("NewLoanCardNo");
		// Each missing parameter becomes an empty string, so an absent NewCertID, for example,
		// overwrites CertID with an empty value instead of leaving it as it was.
		if(sCustomerID == null) sCustomerID = "";
		if(sNewCustomerName == null) sNewCustomerName = "";
		if(sNewCertType == null) sNewCertType = "";
		if(sNewCertID == null) sNewCertID = "";
		if(sNewLoanCardNo == null) sNewLoanCardNo = "";
		// Quotes are doubled after the null defaults, so a name such as O'Neil is written as
		// O''Neil inside the SQL literal and stored with a single quote.
		sCustomerID = sCustomerID.replace("'", "''");
		sNewCustomerName = sNewCustomerName.replace("'", "''");
		sNewCertType = sNewCertType.replace("'", "''");
		sNewCertID = sNewCertID.replace("'", "''");
		sNewLoanCardNo = sNewLoanCardNo.replace("'", "''");
		String sPhaseOpinion = "";
				
		//更新客户基本信息 
		Sqlca.executeSQL(" update CUSTOMER_INFO set  CustomerName = '"+sNewCustomerName+"', "+
									" CertType='" + sNewCertType + "', "+
									" CertID = '" + sNewCertID + "', "+
									" LoanCardNo = '"+sNewLoanCardNo+"' "+
									" where CUSTOMERID = '"+sCustomerID+"' "
									);
		//更新出账表相关信息 	
		Sqlca.executeSQL(" update BUSINESS_PUTOUT set  CustomerName = '"+sNewCustomerName+"' " + 
			 		                 				" where CustomerID = '"+sCustomerID+"' "
					);
		//更新合同表相关信息 	
		Sqlca.executeSQL(" update BUSINESS_CONTRACT set  CustomerName = '"+sNewCustomerName+"' " + 
			              				" where CustomerID = '"+sCustomerID+"' "
					);
		//更新贷款余额表相关信息 	
		Sqlca.executeSQL(" update LOAN_BALANCE set  CustomerName = '"+sNewCustomerName+"' " + 
			              	" where CustomerID = '"+sCustomerID+"' "
					);
		//更新借款人信息表 	
		Sqlca.executeSQL(" update BUSINESS_APPLICANT set  ApplicantName = '"+sNewCustomerName+"' " + 
				              				" where ApplicantID = '"+sCustomerID+"' "
						);
		//更新申请表相关信息 	
		Sqlca.executeSQL(" update BUSINESS_APPLY set  CustomerName = '"+sNewCustomerName+"' " + 
					              				" where CustomerID = '"+sCustomerID+"' "
							);
		
		//更新借据临时表相关信息 	
		Sqlca.executeSQL(" update business_duebill_tmp set  CustomerName = '"+sNewCustomerName+"' " + 
		              				" where CustomerID = '"+sCustomerID+"' "
				);
		//更新关联客户表相关信息 	
		Sqlca.executeSQL(" update CUSTOMER_RELATIVE set  CustomerName = '"+sNewCustomerName+"' " + 
              				" where RELATIVEID = '"+sCustomerID+"' "
					);
		// Success is returned whatever number of rows each update touched, including none.
		return "Success";
		
	}
}

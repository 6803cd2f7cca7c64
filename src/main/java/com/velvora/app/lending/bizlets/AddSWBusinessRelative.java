/*
 * Adds a co-borrower (type 020) or guarantor (type 030) to a loan object in BUSINESS_APPLICANT. It
 * refuses a duplicate by returning a message when the same customer and applicant type already
 * exist. For object type SWChangeCustomer, the applicant goes onto the contract named by the
 * change request in Loan_ChangeApply with Status 0, and a Loan_Change row records a pending change
 * of that applicant's Status to 1. For any other object type, the applicant is inserted under the
 * given object with Status 1 at once. On success it returns the new applicant serial after
 * "true@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
* 
* 作用:贷后管理添加共同借款人或担保人的Bizlet
*/
public class AddSWBusinessRelative extends Bizlet {
	
	/**
	 * Doubles single quotes for use inside quoted SQL literals; null passes through unchanged.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		//获取传入参数值
		String sObjectType = (String)this.getAttribute("ObjectType");   //对象类型（业务申请ＩＤ类型）
		String sObjectNo = (String)this.getAttribute("ObjectNo");       //对象编号（===businessapply.SerialNo）
		String sApplicantType = (String)this.getAttribute("ApplicantType");//申请人类型
		String sRelationShip = (String)this.getAttribute("RelationShip"); //于主申请人的关系
		String sCustomerID = (String)this.getAttribute("CustomerID");   //客户代号
		String sCustomerName = (String)this.getAttribute("CustomerName"); //客户名称
		String sUserID = (String)this.getAttribute("UserID"); //当前用户ID
		
		// Missing inputs become empty strings, so the equals checks below never meet null and the
		// SQL stores empty text.
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sApplicantType == null) sApplicantType = "";
		if(sRelationShip == null) sRelationShip = "";
		if(sCustomerID == null) sCustomerID = "";
		if(sCustomerName == null) sCustomerName = "";
		if(sUserID == null) sUserID = "";
		String sReturn = "";
		String sSerialNo = "";
		new ASUser(sUserID,Sqlca);
		
		

		//申请人关联信息
		String sSql =  " select CustomerID,CustomerName,getCertType(CustomerID) as CertType,"+
		                   "getCertID(CustomerID) as CertID from BUSINESS_APPLY where SerialNo = '"+escapeSql(sObjectNo)+"' ";
		ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
		//主借款人相关信息
		String sCustomerIDTemp = "";
		String sCustomerNameTemp = "";
		String sCertTypeTemp = "";
		String sCertIDTemp = "";
		// Only the first row is read; when no apply record matches, all four values stay empty.
		if(rsTemp.next())
		{
			sCustomerIDTemp = DataConvert.toString(rsTemp.getString("CustomerID"));
			sCustomerNameTemp = DataConvert.toString(rsTemp.getString("CustomerName"));
			sCertTypeTemp = DataConvert.toString(rsTemp.getString("CertType"));
			sCertIDTemp = DataConvert.toString(rsTemp.getString("CertID"));
		}
		rsTemp.close();
		

		// A change request keeps its applicants against the contract. The check therefore looks up
		// the contract number and searches with object type SWContractApply instead of the change
		// number.
		if(sObjectType.equals("SWChangeCustomer"))
		{
			String sSqla = "select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+escapeSql(sObjectNo)+"' ";
			String sContractSerialNo = Sqlca.getString(sSqla);
			sSql = " select SerialNo from BUSINESS_APPLICANT where ObjectNo = '"+escapeSql(sContractSerialNo)+"' and ObjectType = 'SWContractApply'" +
					 " and ApplicantID = '"+escapeSql(sCustomerID)+"' and ApplicantType = '"+escapeSql(sApplicantType)+"' ";
		}
		else
		{
			 sSql = " select SerialNo from BUSINESS_APPLICANT where ObjectNo = '"+escapeSql(sObjectNo)+"' and ObjectType = '"+escapeSql(sObjectType)+"'" +
					 " and ApplicantID = '"+escapeSql(sCustomerID)+"' and ApplicantType = '"+escapeSql(sApplicantType)+"' ";
		}
		
		rsTemp = Sqlca.getASResultSet(sSql);
		// Any matching row counts as a duplicate. For an applicant type other than 020 or 030,
		// sReturn stays empty and the method returns "" without inserting anything.
		if(rsTemp.getRowCount() > 0)
		{  
			if(sApplicantType.equals("020")){
				sReturn = "此客户已经是该贷款的共同借款人，请不要重复加入！";
			}
			else if(sApplicantType.equals("030")){
				sReturn = "此客户已经是该贷款的保证人，请不要重复加入！";
			}
			return sReturn;
		}
		
		
		if(sObjectType.equals("SWChangeCustomer"))
		{
			//申请人关联信息
			String sSqla = "select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+escapeSql(sObjectNo)+"' ";
			String sContractSerialNo = Sqlca.getString(sSqla);
			
			//向BUSINESS_APPLICANT表中插入记录
			sSerialNo = DBFunction.getSerialNo("BUSINESS_APPLICANT", "SerialNo", Sqlca);
			// The applicant is stored inactive with Status '0'; the Loan_Change row below carries
			// Status from '' to '1' for this serial.
			sSql = " insert into BUSINESS_APPLICANT(ObjectType,ObjectNo,SerialNo,ApplicantID,ApplicantName,RelationShip,ApplicantType,Status,OtherRelationShip,IncomeDebtFlag) "+ 
	    	       " values('SWContractApply','"+escapeSql(sContractSerialNo)+"','"+sSerialNo+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerName)+"','"+escapeSql(sRelationShip)+"','"+escapeSql(sApplicantType)+"','0','','' ) ";
			Sqlca.executeSQL(sSql);
			//置为无效的内容
			String sChangeType = "";
			// Change type 330 goes with a co-borrower and 350 with a guarantor; any other
			// applicant type leaves it empty.
			if(sApplicantType.equals("020")){
				 sChangeType = "330";
			}
			if(sApplicantType.equals("030")){
				sChangeType = "350";
			}
			// Clears any earlier Loan_Change row for this change request, applicant serial and
			// change type, so only the one inserted next remains.
			Sqlca.executeSQL(" Delete from Loan_Change where RelativeSerialNo = '"+escapeSql(sObjectNo)+"' and ObjectNo ='"+sSerialNo+"' and ChangeType = '"+sChangeType+"' ");
			//新增对应的变更记录
			String sChangeSerialNo = DBFunction.getSerialNo("Loan_Change", "ChangeSerialNo", "", null);
			String sSqlh = " insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) "+
					 " values ('"+sChangeSerialNo+"','"+sSerialNo+"','BusinessApplicant','"+sChangeType+"','','0',"+
					 " '','1','Status','"+escapeSql(sObjectNo)+"' ) ";
			Sqlca.executeSQL(sSqlh);
		}else
		{
			//向BUSINESS_APPLICANT表中插入记录
			sSerialNo = DBFunction.getSerialNo("BUSINESS_APPLICANT", "SerialNo", Sqlca);
			// Ordinary objects get the applicant active at once with Status '1' and no change
			// record.
			sSql = " insert into BUSINESS_APPLICANT(ObjectType,ObjectNo,SerialNo,ApplicantID,ApplicantName,RelationShip,ApplicantType,Status,OtherRelationShip,IncomeDebtFlag) "+ 
	    	       " values('"+escapeSql(sObjectType)+"','"+escapeSql(sObjectNo)+"','"+sSerialNo+"','"+escapeSql(sCustomerID)+"','"+escapeSql(sCustomerName)+"','"+escapeSql(sRelationShip)+"','"+escapeSql(sApplicantType)+"','1','','' ) ";
			Sqlca.executeSQL(sSql);
		}
		rsTemp.close();

		// A duplicate yields a message or an empty string instead, so only success starts with
		// "true@".
		return "true"+"@"+sSerialNo;
	}
}

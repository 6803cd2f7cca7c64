/*
 * Adds a relative, either a co-borrower (020) or a guarantor (030), to a loan application, then
 * makes sure that customer has a CUSTOMER_INFO row. BUSINESS_APPLICANT is first checked for the
 * same object, customer and applicant type, and a duplicate ends the call with a message and no
 * writes. Otherwise a new applicant row is inserted. For a ChangeCustomer request the row goes
 * under the related contract with Status '0', and a Loan_Change record is written with it. Every
 * other object type gets a row with Status '1'. Last, the customer row is inserted or partly
 * updated, and "true" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class AddBusinessRalative extends Bizlet {

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, so a'b becomes
	 * a''b; null is returned as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		String sApplicantType = (String) this.getAttribute("ApplicantType");//关系人分类：020-共同借款人；030-保证人
		String sRelationShip = (String) this.getAttribute("RelationShip");//关系人类型
		String sCustomerID = (String) this.getAttribute("CustomerID");//关系人编号
		String sCustomerName = (String) this.getAttribute("CustomerName");//关系人名称
		String sCertType = (String) this.getAttribute("CertType");//关系人证件类型
		String sCertID = (String) this.getAttribute("CertID");//关系人证件号码
		String sUserID = (String)this.getAttribute("UserID");//当前用户
		String sChangeSerialNo = (String)this.getAttribute("ChangeSerialNo");//变更申请编号
		String sOtherRelationShip = (String) this.getAttribute("OtherRelationShip");//其他关系说明
		String sMFCustomerID = (String) this.getAttribute("MFCustomerID");//MF客户号
		String sIncomeDebtFlag = (String) this.getAttribute("IncomeDebtFlag");//共债标识
		//将空值转化成空字符串
		if(sObjectType == null) sObjectType = "";
		// From here on no input is null, so every equals call is safe and no SQL below ever gets
		// the text null spliced in.
		if(sObjectNo == null) sObjectNo = "";
		if(sApplicantType == null) sApplicantType = "";
		if(sRelationShip == null) sRelationShip = "";
		if(sCustomerID == null) sCustomerID = "";
		if(sCustomerName == null) sCustomerName = "";
		if(sCertType == null) sCertType = "";
		if(sCertID == null) sCertID = "";
		if(sUserID == null) sUserID = "";
		if(sChangeSerialNo == null) sChangeSerialNo = "";
		if(sOtherRelationShip == null) sOtherRelationShip = "";
		if(sMFCustomerID == null) sMFCustomerID = "";
		if(sIncomeDebtFlag == null) sIncomeDebtFlag = "";
		
		String RetuMess = "";
		//当前用户
		ASUser CurUser = new ASUser(sUserID,Sqlca);

		ASResultSet rs = null;//定义结果集

		String sBCSerialNO = "";//关系人的流水号
		String sContractSerialNo = "";//合同的编号
		//读取申请的客户信息（读取结果未使用）
		String sRelativeSql = " select CustomerID,CustomerName,getCertType(CustomerID) as CertType,getCertID(CustomerID) as CertID from BUSINESS_APPLY where SerialNo = '"+escapeLiteral(sObjectNo)+"' ";
		ASResultSet rsRelative = Sqlca.getASResultSet(sRelativeSql);
		if(rsRelative.next()){
			String relativeCustomerID = DataConvert.toString(rsRelative.getString("CustomerID"));
			String relativeCustomerName = DataConvert.toString(rsRelative.getString("CustomerName"));
			String relativeCertType = DataConvert.toString(rsRelative.getString("CertType"));
			String relativeCertID = DataConvert.toString(rsRelative.getString("CertID"));
		}
		rsRelative.close();
		
		//判断对象关系人是否已经存在
		boolean bChangeCustomer = sObjectType.equals("ChangeCustomer");
		// For a change request ObjectNo holds the change serial number, so the contract number is
		// looked up in Loan_ChangeApply. The duplicate check then looks at the contract's
		// applicants under ObjectType CBContractApply instead of at the change request.
		if(bChangeCustomer) sContractSerialNo = Sqlca.getString("select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+escapeLiteral(sObjectNo)+"' ");
		String sSql = " select SerialNo from BUSINESS_APPLICANT where ObjectNo = '"+escapeLiteral(bChangeCustomer ? sContractSerialNo : sObjectNo)+"' and ObjectType = '"+escapeLiteral(bChangeCustomer ? "CBContractApply" : sObjectType)+"' and ApplicantID = '"+escapeLiteral(sCustomerID)+"' and ApplicantType = '"+escapeLiteral(sApplicantType)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		// A duplicate needs the same object, customer and applicant type, so a customer already
		// listed as a guarantor can still be added as a co-borrower. For an applicant type other
		// than 020 or 030 the message stays empty and "" is returned.
		if(rs.getRowCount() > 0){
			if(sApplicantType.equals("020")){
				RetuMess = "此客户已经是该贷款的共同借款人，请不要重复加入！";
			}else if(sApplicantType.equals("030")){
				RetuMess = "此客户已经是该贷款的保证人，请不要重复加入！";
			}
			return RetuMess;
		//如果不存在则新增该对象关系人
	    }else{
	    	//生成关系人的流水号
			sBCSerialNO = DBFunction.getSerialNo("BUSINESS_APPLICANT","SerialNo",Sqlca);
			//如果是变更客户申请，则关系人挂在对应合同下，ObjectType固定为CBContractApply
			if(sObjectType.equals("ChangeCustomer")){
				sContractSerialNo = Sqlca.getString("select ContractSerialNo from Loan_ChangeApply where ChangeSerialNo = '"+escapeLiteral(sObjectNo)+"' ");
				// The applicant is written under the contract with Status '0', unlike the ordinary
				// path below which uses '1'. The Loan_Change record that follows logs Status going
				// to '1' for this row.
				Sqlca.executeSQL(" insert into BUSINESS_APPLICANT(ObjectType,ObjectNo,SerialNo,ApplicantID,ApplicantName,RelationShip,ApplicantType,Status,OtherRelationShip,IncomeDebtFlag) " +
						"values('CBContractApply','"+escapeLiteral(sContractSerialNo)+"','"+escapeLiteral(sBCSerialNO)+"','"+escapeLiteral(sCustomerID)+"','"+escapeLiteral(sCustomerName)+"','"+escapeLiteral(sRelationShip)+"','"+escapeLiteral(sApplicantType)+"','0','"+escapeLiteral(sOtherRelationShip)+"','"+escapeLiteral(sIncomeDebtFlag)+"' ) ");
				
				String sChangeType = "";//变更类型
				// ChangeType follows the applicant type; any type other than 020 or 030 leaves it
				// empty.
				if(sApplicantType.equals("020")){
					sChangeType = "330";//增加共同借款人
				}
				if(sApplicantType.equals("030")){
					sChangeType = "350";//增加保证人
				}
				// Clears any earlier change record for this change request, applicant serial and
				// change type before the new one is inserted.
				Sqlca.executeSQL(" Delete from Loan_Change where RelativeSerialNo = '"+escapeLiteral(sObjectNo)+"' and ObjectNo ='"+escapeLiteral(sBCSerialNO)+"' and ChangeType = '"+sChangeType+"' ");
				String sSerialNo = DBFunction.getSerialNo("Loan_Change","ChangeSerialNo","",null);
				// The record links the new applicant (ObjectNo is the applicant serial, ObjectType
				// BusinessApplicant) back to the change request through RelativeSerialNo. It logs
				// ColName Status with OldValue empty and NewValue '1', and leaves ChangeDate
				// empty.
				Sqlca.executeSQL(" insert into Loan_Change(ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName,RelativeSerialNo) " +
						"values ('"+escapeLiteral(sSerialNo)+"','"+escapeLiteral(sBCSerialNO)+"','BusinessApplicant','"+sChangeType+"','','0',"+" '','1','Status','"+escapeLiteral(sObjectNo)+"' ) ");
			}else{
				// An ordinary application keeps the caller's ObjectType and ObjectNo and gets
				// Status '1' at once.
				Sqlca.executeSQL(" insert into BUSINESS_APPLICANT(ObjectType,ObjectNo,SerialNo,ApplicantID,ApplicantName,RelationShip,ApplicantType,Status,OtherRelationShip,IncomeDebtFlag) values('"+escapeLiteral(sObjectType)+"','"+escapeLiteral(sObjectNo)+"','"+escapeLiteral(sBCSerialNO)+"','"+escapeLiteral(sCustomerID)+"','"+escapeLiteral(sCustomerName)+"','"+escapeLiteral(sRelationShip)+"','"+escapeLiteral(sApplicantType)+"','1','"+escapeLiteral(sOtherRelationShip)+"','"+escapeLiteral(sIncomeDebtFlag)+"' ) ");
			}
	    }
		rs.close();
	
		//客户在信息表中不存在,新增该客户的基本信息
	    rs = Sqlca.getASResultSet(" select CustomerID from CUSTOMER_INFO where CustomerID = '"+escapeLiteral(sCustomerID)+"' ");
		// A customer with no row gets one with CustomerType '03', Channel '2', the current user's
		// org and id, and the system business date as InputDate.
		if(rs.getRowCount() == 0){
			Sqlca.executeSQL(" insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel,MFCustomerID)  values('"
							+ escapeLiteral(sCustomerID)
							+ "','"
							+escapeLiteral(sCustomerName)
							+ "','03','"
							+escapeLiteral(sCertType)
							+ "','"
							+ escapeLiteral(sCertID)
							+ "','" 
							+ escapeLiteral(CurUser.OrgID)
							+ "', '" 
							+ escapeLiteral(CurUser.UserID) 
							+ "','"
							+ SystemConfig.getBusinessDate(Sqlca.conn)
							+ "','2','"
							+ escapeLiteral(sMFCustomerID) +"')");
       //客户在信息表中存在,更新客户信息
		}else{
			// Only the name and MF customer number are overwritten, and cert type and ID stay as
			// stored. A missing MFCustomerID attribute arrives here as "" and blanks the stored
			// value.
			Sqlca.executeSQL(" update CUSTOMER_INFO set CustomerName = '"+escapeLiteral(sCustomerName)+"',MFCustomerID = '"+escapeLiteral(sMFCustomerID)+"' where CustomerID = '"+escapeLiteral(sCustomerID)+"' ");
		}
		rs.close();
		// "true" marks success; the duplicate path instead returns the message text.
		return "true";
	
	}
}

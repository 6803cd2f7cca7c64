/*
 * Adds a relative to a CBCreditApply credit application unless the same customer already holds
 * that applicant type on it. A duplicate returns a message that takes the type's label from
 * code_library. Otherwise one BUSINESS_APPLICANT row is inserted with Status '1' and empty
 * OtherRelationShip and IncomeDebtFlag. Other object types write nothing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class AddCBBusinessRelative extends Bizlet {

	/**
	 * Doubles single quotes so values can be placed in quoted SQL literals.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String ObjectType = DataConvert.toString((String) this.getAttribute("ObjectType"));//对象类型
		String ObjectNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));//对象编号
		String ApplicantType = DataConvert.toString((String) this.getAttribute("ApplicantType"));//关系人类型	
		String RelationShip = DataConvert.toString((String) this.getAttribute("RelationShip"));//关系人关系	
		String CustomerID = DataConvert.toString((String) this.getAttribute("CustomerID"));//关系人编号
		String CustomerName = DataConvert.toString((String) this.getAttribute("CustomerName"));//关系人名称
		String UserID = DataConvert.toString((String)this.getAttribute("UserID"));//当前用户
		String RetuMess = "";
		String BCSerialNO = "";//关系人的流水号
		
		if("CBCreditApply".equals(ObjectType)){
			//判断对象关系人是否已经存在
			String sSql = " select count(1) from BUSINESS_APPLICANT where ObjectNo = '"+escapeLiteral(ObjectNo)+"' and ObjectType = '"+escapeLiteral(ObjectType)+"' and ApplicantID = '"+escapeLiteral(CustomerID)+"' and ApplicantType = '"+escapeLiteral(ApplicantType)+"' ";
			// The count query returns one value, which toInt turns into a number for the existence
			// test.
			int count = DataConvert.toInt(Sqlca.getString(sSql));
			//存在判断
			if(count > 0){
				// The message names the applicant type by its code_library ItemName, and the name
				// is "" if no label exists.
				sSql = "select ItemName from code_library where CodeNo = 'ApplicantType' and ItemNo = '"+escapeLiteral(ApplicantType)+"'";
				String appName = DataConvert.toString(Sqlca.getString(sSql));
					RetuMess = "此客户已经是该贷款的"+appName+"，请不要重复加入！";
				return RetuMess;
			}else{
				//如果不存在则新增该对象关系人
				//生成关系人的流水号
				BCSerialNO = DBFunction.getSerialNo("BUSINESS_APPLICANT","SerialNo",Sqlca);
				Sqlca.executeSQL(" insert into BUSINESS_APPLICANT(ObjectType,ObjectNo,SerialNo,ApplicantID,ApplicantName,RelationShip,ApplicantType,Status,OtherRelationShip,IncomeDebtFlag) values('"+escapeLiteral(ObjectType)+"','"+escapeLiteral(ObjectNo)+"','"+escapeLiteral(BCSerialNO)+"','"+escapeLiteral(CustomerID)+"','"+escapeLiteral(CustomerName)+"','"+escapeLiteral(RelationShip)+"','"+escapeLiteral(ApplicantType)+"','1','','' ) ");
			}
		}
		// On success the new serial follows "true@". For object types other than CBContractApply
		// the serial is empty and just "true@" is returned.
		return "true@"+BCSerialNO;
	}
}

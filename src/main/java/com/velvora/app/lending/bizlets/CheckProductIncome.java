/*
 * Checks, per business type code, that the product income data an application needs has been
 * entered. The run method reads the business type, object number, object type and credit
 * installment flag from the bizlet attributes and passes them to CheckBusiness. CheckBusiness
 * returns "S" on success, or "F@" followed by a message. Any type code not listed passes. For
 * house loans (1010200), existing property rows are further validated by the ValidateHouseInfo
 * bizlet.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 产品收入计算器校验
 */
public class CheckProductIncome extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		String sReturn = "";
		
		String sBusinessType = (String)this.getAttribute("businesstype");//业务品种
		String sObjectNo = (String)this.getAttribute("sObjectNo");//申请流水号
		String sObjectType = (String)this.getAttribute("sObjectType");//申请类型
		String creditinstallmentflag = (String)this.getAttribute("creditinstallmentflag");//授信分期标志
		
		sReturn = CheckBusiness(sBusinessType,sObjectNo,sObjectType,creditinstallmentflag,Sqlca);

		return sReturn;
	}
	
	public String CheckBusiness(String sBusinessType,String sObjectNo,String sObjectType,String creditinstallmentflag,Transaction Sqlca){
		String sReturn = "";
		// Escaped copies are used only inside SQL text. The raw object number is what gets handed
		// to ValidateHouseInfo.
		String sObjectNoSql = escapeSql(sObjectNo);
		String sObjectTypeSql = escapeSql(sObjectType);
		// If any query throws, the exception is printed and the method returns whatever sReturn
		// holds. That is the empty string when the failing query ran before the branch assigned a
		// result.
		try{
			//保单贷，保单信息不能为空
			if("1010080".equals(sBusinessType)){
				if(DataConvert.toInt(Sqlca.getString("select count(*) from  policy_info  where objectno='"+sObjectNoSql+"'  and objecttype='"+sObjectTypeSql+"'"))>0){
					sReturn ="S";
				}else{
					sReturn = "F@产品收入计算器中保单贷信息不能为空";
				}
				//流水贷，流水贷信息不能为空或者录入不全
			}else if("1010010".equals(sBusinessType)){
				String[][] incomeArr = Sqlca.getStringMatrix("select incomesource,monthincome from product_income  where   ObjectNo='"+ sObjectNoSql+"' and ObjectType='"+sObjectTypeSql+"'");
				if(incomeArr.length>0){
					// Only the first row is examined, and both income source and monthly income
					// must be non-empty. For example, the row ("salary", "") fails.
					if(incomeArr[0]!=null&&incomeArr[0].length==2&& incomeArr[0][0]!=null&&!"".equals(incomeArr[0][0])
							&&incomeArr[0][1]!=null&&!"".equals(incomeArr[0][1])){
						sReturn ="S";
					}else{
						sReturn = "F@产品收入计算器中流水贷信息不能为空或者录入不全";
					}
				}else{
					sReturn = "F@产品收入计算器中流水贷信息不能为空或者录入不全";
				}
				
				//车供贷，授信分期时车贷信息不能为空或者全无效
			}
			else if("1010110".equals(sBusinessType)){
				// Car data is required only when the credit installment flag is exactly "1". Any
				// other flag, including null, passes.
				if(creditinstallmentflag!=null&&"1".equals(creditinstallmentflag)){
					if(DataConvert.toInt(Sqlca.getString("select count(*) from carloan_info where ObjectNo = '"+sObjectNoSql+"' and ObjectType = '"+sObjectTypeSql+"' "))>0){
						sReturn ="S";
					}else{
						sReturn = "F@产品收入计算器中车供贷信息不能为空或者全无效";
					}
				}else{
					sReturn ="S";
				}
				//公务贷，公务贷信息不能为空
			}else if("1010130".equals(sBusinessType)){
				// This query returns the ShipLevel value itself, not a count. The check passes
				// only when DataConvert.toInt turns that value into a number above zero.
				if(DataConvert.toInt(Sqlca.getString("select  ShipLevel from product_income  where   ObjectNo='"+ sObjectNoSql+"' and ObjectType='"+sObjectTypeSql+"' and SerialNo is not null and ShipLevel is not null "))>0){
					sReturn ="S";
				}else{
					sReturn = "F@产品收入计算器中公务贷信息不能为空";
				}
				//学历信息不能为空或者录入不全
			}else if("1010140".equals(sBusinessType)){
				String sSql = "";
				String[][] incomeArr;
				// When a business_apply row exists, education comes from the customer's ind_info
				// record. Otherwise it comes from the aheadwill_info row with the same serial
				// number.
				int num = DataConvert.toInt(Sqlca.getString("select count(1) from business_apply where serialno = '"+sObjectNoSql+"'"));
				if(num > 0){
					sSql = "select ii.EducationEx, ii.GraduateTime, ii.SchoolNo, ii.EduDegree   from business_apply ba , ind_info ii where ba.customerid = ii.customerid and  ba.serialno = '"+sObjectNoSql+"' ";
				}else{
					sSql = "select EducationEx, GraduateTime, SchoolNo, EduDegree  from aheadwill_info where serialno = '"+sObjectNoSql+"' ";
				}
				 incomeArr = Sqlca.getStringMatrix(sSql);
				if(incomeArr.length>0){
					// All four education fields of the first row must be present and non-empty.
					if(incomeArr[0]!=null&&incomeArr[0].length==4&& incomeArr[0][0]!=null&&!"".equals(incomeArr[0][0])
							&&incomeArr[0][1]!=null&&!"".equals(incomeArr[0][1])&&incomeArr[0][2]!=null&&!"".equals(incomeArr[0][2])
							&&incomeArr[0][3]!=null&&!"".equals(incomeArr[0][3])){
						sReturn ="S";
					}else{
						sReturn = "F@产品收入计算器中学历信息不能为空或者录入不全";
					}
				}else{
					sReturn = "F@产品收入计算器中学历信息不能为空或者录入不全";
				}
				//随鑫贷，贷款信息不能为空
			}else if("1010190".equals(sBusinessType)){
				String OriginalLoanAmount = Sqlca.getString("select OriginalLoanAmount from product_income  where   ObjectNo='"+ sObjectNoSql+"' and ObjectType='"+sObjectTypeSql+"' and SerialNo is not null");
				if(OriginalLoanAmount!=null&&!"".equals(OriginalLoanAmount)){
					sReturn ="S";
				}else{
					sReturn = "F@产品收入计算器中随鑫贷信息不能为空或者录入不全";
				}
				//房产贷，房产信息不能为空
			}else if("1010200".equals(sBusinessType)){
				if(DataConvert.toInt(Sqlca.getString("select count(1) from House_Property_Info where ObjectNo='"+sObjectNoSql+"'"))>0){
					Bizlet bizlet_ValidateHouseInfo=new ValidateHouseInfo();
					bizlet_ValidateHouseInfo.setAttribute("ObjectNo", sObjectNo);
					String  result = (String)bizlet_ValidateHouseInfo.run(Sqlca);
					// A null result becomes a generic call error. Any other string besides "true"
					// is passed on as the failure message after "F@".
					if (result==null||!"true".equals(result)){
						if(result==null){
							sReturn ="F@调用出错";
						}else{
							sReturn = "F@"+result ;
						}
					}else{
						sReturn ="S";
					}
				}else{
					sReturn = "F@产品收入计算器中房产贷房产信息不能为空";
				}
			}
			else if("1010210".equals(sBusinessType)){
				// Unlike 1010200, this type needs only the property rows to exist and runs no
				// further validation.
				if(DataConvert.toInt(Sqlca.getString("select count(1) from House_Property_Info where ObjectNo='"+sObjectNoSql+"'"))>0){
					sReturn ="S";
				}else{
					sReturn = "F@产品收入计算器中房抵贷房产信息不能为空";
				}
			}else{
				sReturn ="S";
			}
		}catch(Exception ex){
			System.out.println("校验产品收入计算器出错，请核实");
			ex.printStackTrace();
		}
		return sReturn;
	}

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

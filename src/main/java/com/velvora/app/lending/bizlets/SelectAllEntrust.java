/*
 * Collects, for the type-040 applicants on the credit application linked to a contract, their full
 * names, home addresses, cert type names, cert numbers, home phones and mobile phones, each as a
 * '/'-joined string. run reads every matching IND_INFO row once and appends the non-empty values
 * column by column. It then returns the one list named by the ObjectType attribute, or an empty
 * string for any other or missing value.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/****************************************************************************************
 * 功能描述：
 * 	得到合同对应申请中申请人类型为040的关联人的
 *  姓名、家庭地址、证件类型、证件号码、家庭电话、移动电话字符串形势集合，用“/”隔开
 ***************************************************************************************/
public class SelectAllEntrust extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		/*--变量声明--*/
		//合同流水号
		String sSerialNo =(String)this.getAttribute("SerialNo");
		//获取标记
		String sFlag =(String)this.getAttribute("ObjectType");
	
		//参数为空则置为空串
		if(sSerialNo == null)sSerialNo="";
		
		//开始数据查询
		ASResultSet rs = null;
		String sSql = "";
		//当前记录的字段值
		String sFullName = "";//客户姓名
		String sEngName = "";//客户姓名汉语拼音
		String sFamilyAdd = ""; //家庭地址
		String sCertType = ""; //证件类型
		String sCertId = ""; //证件号码
		String sFamilyTel =""; //家庭电话
		String sMobiletlePhone = ""; //移动电话	
		//拼接后的字段值
		String eFullName = "";//客户姓名
		String eEngName = "";//客户姓名汉语拼音
		String eFamilyAdd = ""; //家庭地址
		String eCertType = ""; //证件类型
		String eCertId = ""; //证件号码
		String eFamilyTel =""; //家庭电话
		String eMobiletlePhone = ""; //移动电话	
		//在申请关联表中查询
		sSql = " SELECT fullname,familyadd,getItemName('CertType',CERTTYPE) as CERTTYPE ,CERTID,FAMILYTEL,MOBILETELEPHONE from Ind_Info where CustomerId in"+
			   " ( select BAP.APPLICANTID from Business_Contract BC ,Business_Apply BA ,Business_Applicant BAP where"+
			   " BC.Serialno = '"+escapeSql(sSerialNo)+"' and BC.Relativeserialno = BA.SerialNo and BA.Serialno = BAP.Objectno"+
			   " and BAP.ObjectType = 'CBCreditApply' and BAP.Applicanttype = '040')";
		rs = Sqlca.getResultSet(sSql);
		while(rs.next()) {
			sFullName = DataConvert.toString(rs.getString("fullname"));
			sFamilyAdd = DataConvert.toString(rs.getString("familyadd"));
			sCertType = DataConvert.toString(rs.getString("CERTTYPE"));
			sCertId = DataConvert.toString(rs.getString("CERTID"));
			sFamilyTel = DataConvert.toString(rs.getString("FAMILYTEL"));
			sMobiletlePhone = DataConvert.toString(rs.getString("MOBILETELEPHONE"));
			
			// Each column is accumulated on its own, so the lists can differ in length; for
			// example, two rows whose mobile phones are 111 and empty give "111/" for phones while
			// names get both entries.
			if(!"".equals(sFullName)) eFullName += sFullName+"/";
			if(!"".equals(sFamilyAdd)) eFamilyAdd += sFamilyAdd+"/";
			if(!"".equals(sCertType)) eCertType += sCertType+"/";
			if(!"".equals(sCertId)) eCertId += sCertId +"/";
			if(!"".equals(sFamilyTel)) eFamilyTel += sFamilyTel +"/";
			if(!"".equals(sMobiletlePhone)) eMobiletlePhone += sMobiletlePhone+"/";
		}
		
		// Only non-empty lists are passed to FileList.removeOvers; with no matching rows, every
		// result stays empty.
		if(!"".equals(eFullName)) eFullName = FileList.removeOvers(eFullName,"/");//客户姓名
		if(!"".equals(eFamilyAdd)) eFamilyAdd = FileList.removeOvers(eFamilyAdd,"/"); //家庭地址
		if(!"".equals(eCertType)) eCertType = FileList.removeOvers(eCertType,"/"); //证件类型
		if(!"".equals(eCertId)) eCertId = FileList.removeOvers(eCertId,"/"); //证件号码
		if(!"".equals(eFamilyTel)) eFamilyTel = FileList.removeOvers(eFamilyTel,"/"); //家庭电话
		if(!"".equals(eMobiletlePhone)) eMobiletlePhone = FileList.removeOvers(eMobiletlePhone,"/");	//移动电话
		rs.getStatement().close();
		
		//返回值
		if("FullName".equals(sFlag)) return eFullName;//客户姓名
		else if("FamilyAdd".equals(sFlag)) return eFamilyAdd; //家庭地址
		else if("CertType".equals(sFlag)) return eCertType; //证件类型
		else if("CertId".equals(sFlag)) return eCertId; //证件号码
		else if("FamilyTel".equals(sFlag)) return eFamilyTel; //家庭电话
		else if("MobiletlePhone".equals(sFlag)) return eMobiletlePhone; //移动电话	
		// Reached when the selector matches none of the literals above, which must be matched
		// exactly, including MobiletlePhone.
		return "";
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

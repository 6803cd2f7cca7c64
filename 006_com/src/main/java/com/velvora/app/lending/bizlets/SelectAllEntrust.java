/*
 * Gathers the personal details of every applicant with ApplicantType '040' on the credit
 * application behind a contract. The query follows Business_Contract.RelativeSerialNo to
 * Business_Apply and then to Business_Applicant rows with ObjectType 'CBCreditApply'. All six
 * fields are joined with '/' in one pass over the rows, and each joined string goes through
 * FileList.removeOvers. The ObjectType attribute then picks which string to return, and an
 * unmatched or missing key gives "".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllEntrust extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");     //合同编号
		String sObjectType = (String) this.getAttribute("ObjectType"); //查询项
		// sObjectType is not defaulted, but "X".equals(null) is false, so a missing key falls
		// through to "".
		if(sSerialNo == null) sSerialNo = "";
		ASResultSet rs = null;
		String sSql = "";
		String sFullName = "";    //客户姓名
		String sFamilyAdd = ""; //联系地址
		String sCertType = ""; //证件类型
		String sCertID = ""; //证件编号
		String sFamilyTel = ""; //家庭电话
		String sMobileTelephone = ""; //手机号码
		
		String sFullNames = "";
		String sFamilyAdds = ""; 
		String sCertTypes = ""; 
		String sCertIDs = ""; 
		String sFamilyTels = ""; 
		String sMobileTelephones = ""; 
		
		// The IN subquery lets a contract with several matching applicants give several IND_INFO
		// rows. Each row adds to every list.
		sSql = " SELECT fullname,familyadd,getItemName('CertType',CERTTYPE) as CERTTYPE ,CERTID,FAMILYTEL,MOBILETELEPHONE from Ind_Info where CustomerId in ( select BAP.APPLICANTID from Business_Contract BC ,Business_Apply BA ,Business_Applicant BAP where BC.Serialno = '"+escapeSql(sSerialNo)+"'"+
				" and BC.Relativeserialno = BA.SerialNo"+
				" and BA.Serialno = BAP.Objectno"+
				" and BAP.ObjectType = 'CBCreditApply'"+
				" and BAP.Applicanttype = '040')";
		rs = Sqlca.getResultSet(sSql);
		while(rs.next()){
			
			sFullName = DataConvert.toString(rs.getString("fullname"));
			sFamilyAdd = DataConvert.toString(rs.getString("familyadd"));
			sCertType = DataConvert.toString(rs.getString("CERTTYPE"));
			sCertID = DataConvert.toString(rs.getString("CERTID"));
			sFamilyTel = DataConvert.toString(rs.getString("FAMILYTEL"));
			sMobileTelephone = DataConvert.toString(rs.getString("MOBILETELEPHONE"));
			// Each field is appended only when non-empty and always with a trailing '/'. For
			// example, rows "Li" and "Wang" build "Li/Wang/" before removeOvers.
			if(!"".equals(sFullName))
				sFullNames = sFullNames+sFullName+"/";
			if(!"".equals(sFamilyAdd))
				sFamilyAdds = sFamilyAdds+sFamilyAdd+"/";
			if(!"".equals(sCertType))
				sCertTypes = sCertTypes+sCertType+"/";
			if(!"".equals(sCertID))
				sCertIDs = sCertIDs+sCertID+"/";
			if(!"".equals(sFamilyTel))
				sFamilyTels = sFamilyTels+sFamilyTel+"/";
			if(!"".equals(sMobileTelephone))
				sMobileTelephones = sMobileTelephones+sMobileTelephone+"/";
			
		}
		// All six lists are finished even though only one is returned. A list that stays "" skips
		// removeOvers and is returned as "".
		if(!"".equals(sFullNames))
			sFullNames = FileList.removeOvers(sFullNames,"/");
		if(!"".equals(sFamilyAdds))
			sFamilyAdds = FileList.removeOvers(sFamilyAdds,"/");
		if(!"".equals(sCertTypes))
			sCertTypes = FileList.removeOvers(sCertTypes,"/");
		if(!"".equals(sCertIDs))
			sCertIDs = FileList.removeOvers(sCertIDs,"/");
		if(!"".equals(sFamilyTels))
			sFamilyTels = FileList.removeOvers(sFamilyTels,"/");
		if(!"".equals(sMobileTelephones))
			sMobileTelephones = FileList.removeOvers(sMobileTelephones,"/");

		rs.getStatement().close();
		// The keys must match exactly as written, including case, for example "CertId" and
		// "MobiletlePhone".
		if("FullName".equals(sObjectType))
			return sFullNames;
		if("FamilyAdd".equals(sObjectType))
			return sFamilyAdds;
		if("CertType".equals(sObjectType))
			return sCertTypes;
		if("CertId".equals(sObjectType))
			return sCertIDs;
		if("FamilyTel".equals(sObjectType))
			return sFamilyTels;
		if("MobiletlePhone".equals(sObjectType))
			return sMobileTelephones;
		return "";
	}

	//转义单引号，防止SQL注入
	private static String escapeSql(String sValue)
	{
		if(sValue==null) return null;
		return sValue.replace("'","''");
	}

}

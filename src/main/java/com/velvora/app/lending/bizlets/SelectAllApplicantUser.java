/*
 * Builds one '/'-joined string of a single attribute for the people on a contract, with the
 * attribute chosen by the Flag attribute. run first reads the main borrower's row from IND_INFO
 * through the contract's CustomerID. For the All* flags and WorkTel, it puts that value in front
 * of the applicants' values gathered by getValuesNomer or getCodeTypeName; the other flags return
 * the applicants' values alone. Both helpers select IND_INFO rows whose customer appears in
 * Business_Applicant under ObjectType CBContractApply with the given contract serial number and
 * ApplicantType, and join the non-empty values with '/'. An unknown or missing flag yields an
 * empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 此类取得申请Applicant关联表里的有关自然人数据
 * 说明：取法：从IND_INFO取出主借款人(合同申请阶段)得到的一条记录，放在第一个位置，然后将申请关联表中关联人的ApplicantID挨个
 * 放入
 */
public class SelectAllApplicantUser extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 合同流水号
		String sSerialNo = (String) this.getAttribute("SerialNo");
		// Flag picks which column is returned and whether the main borrower's value is included;
		// ApplicantType narrows which Business_Applicant rows the helpers read.
		String sFlag = (String) this.getAttribute("Flag");
		String sApplicantType=(String)this.getAttribute("ApplicantType");
		// Nulls become empty strings so the escaped SQL literals and the equals checks below never
		// see null; an empty SerialNo still runs every query.
		if (sSerialNo == null)
			sSerialNo = "";
		if (sFlag == null)
			sFlag = "";
		if (sApplicantType==null)
			sApplicantType="";

		String sMainCustomerName = ""; // 主借款人姓名
		String sMainCustomerEngName = ""; // 主借款人姓名拼音
		String sMainCertType = ""; // 主借款人证件类型
		String sMainCertID = ""; // 主借款人证件号码
		String sMainMobile = ""; // 主借款人移动电话
		String sFamilyAdd = ""; // 主借款人居住地址
		String sMainWorkTel = ""; // 主借款人工作电话
		String sFamilyZip = "";//主借款人邮政编码

		ASResultSet rs = null;
		// The subquery maps the contract serial number to its customer, and the cert type goes
		// through getItemName with code type CertType, so the main borrower's cert type is an item
		// name just like the applicants' from getCodeTypeName.
		String sSql1 = "select FullName,EngName,getItemName('CertType',CertType) as CertType,CertID "
				+ ",MobileTelephone,FamilyAdd,WorkTel,FamilyZip  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where "
				+ " SerialNo = '" + escapeSql(sSerialNo) + "')";
		rs = Sqlca.getResultSet(sSql1);
		// Only the first row is read; if none comes back, every main-borrower field stays empty.
		if (rs.next()) {
			sMainCustomerName = rs.getString("FullName"); // 主借款人姓名
			sMainCustomerEngName = rs.getString("EngName"); // 主借款人姓名拼音
			sMainCertType = rs.getString("CertType"); // 主借款人证件类型
			sMainCertID = rs.getString("CertID"); // 主借款人证件号码
			sMainMobile = rs.getString("MobileTelephone"); // 主借款人移动电话
			sFamilyAdd = rs.getString("FamilyAdd"); // 主借款人居住地址
			sMainWorkTel = rs.getString("WorkTel"); // 主借款人工作电话
			sFamilyZip = rs.getString("FamilyZip");//主借款人邮政编码
		}
		// The statement is closed here, before the helpers open their own queries on the same
		// Transaction.
		rs.getStatement().close();
		// getString can return null for a NULL column, and the flag branches compare against "",
		// so each field is normalised before any branch runs.
		if (sMainCustomerName == null)
			sMainCustomerName = "";
		if (sMainCustomerEngName == null)
			sMainCustomerEngName = "";
		if (sMainCertType == null)
			sMainCertType = "";
		if (sMainCertID == null)
			sMainCertID = "";
		if (sMainMobile == null)
			sMainMobile = "";
		if (sFamilyAdd == null)
			sFamilyAdd = "";
		if (sMainWorkTel == null)
			sMainWorkTel = "";
		if (sFamilyZip == null)
			sFamilyZip = "";
		
		
		//取主借款人及关联人的所有名字
		if ("AllName".equals(sFlag))
		{
			// The four checks cover every mix of empty and non-empty, so one of them always
			// returns; for example, main name A with applicants B and C gives
			// FileList.removeOvers("A/B/C/", "/"), with the main borrower always first.
			String sTemp = getValuesNomer(Sqlca, rs, "FullName", sSerialNo,sApplicantType); // 关联人姓名
			
			if ("".equals(sMainCustomerName) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainCustomerName) && "".equals(sTemp))
				return sMainCustomerName;
			if ("".equals(sMainCustomerName) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainCustomerName) && !"".equals(sTemp))
				return FileList.removeOvers(sMainCustomerName + "/" + sTemp + "/", "/");
		}
		
		//取主借款人及关联人的所有姓名拼音或字母
		if ("AllEngName".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca, rs, "EngName", sSerialNo,sApplicantType); 
			
			if ("".equals(sMainCustomerEngName) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainCustomerEngName) && "".equals(sTemp))
				return sMainCustomerEngName;
			if ("".equals(sMainCustomerEngName) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainCustomerEngName) && !"".equals(sTemp))
				return FileList.removeOvers(sMainCustomerEngName + "/" + sTemp + "/", "/");
		}
		
		//取主借款人及关联人的所有证件类型
		if ("AllCertType".equals(sFlag))
		{
			// The lookup helper is used instead of getValuesNomer so applicant cert types come
			// back as item names, matching the main borrower's value.
			String sTemp = getCodeTypeName(Sqlca, rs, "CertType", "CertType", sSerialNo,sApplicantType); // 证件类型
			
			if ("".equals(sMainCertType) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainCertType) && "".equals(sTemp))
				return sMainCertType;
			if ("".equals(sMainCertType) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainCertType) && !"".equals(sTemp))
				return FileList.removeOvers(sMainCertType + "/" + sTemp + "/", "/");
		}
		
		//取主借款人及关联人的所有证件号码
		if ("AllCertID".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca, rs, "CertID", sSerialNo,sApplicantType); // 证件号码
			
			if ("".equals(sMainCertID) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainCertID) && "".equals(sTemp))
				return sMainCertID;
			if ("".equals(sMainCertID) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainCertID) && !"".equals(sTemp))
				return FileList.removeOvers(sMainCertID + "/" + sTemp + "/", "/");
		}
		//取主借款人及关联人的所有移动电话
		if ("AllMobileTelephone".equals(sFlag)) 
		{
			String sTemp = getValuesNomer(Sqlca, rs, "MobileTelephone", sSerialNo,sApplicantType); // 移动电话
			
			if ("".equals(sMainMobile) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainMobile) && "".equals(sTemp))
				return sMainMobile;
			if ("".equals(sMainMobile) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainMobile) && !"".equals(sTemp))
				return FileList.removeOvers(sMainMobile + "/" + sTemp + "/", "/");
		}
		//取主借款人及关联人的所有居住地址
		if ("AllFamilyAdd".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca, rs, "FamilyAdd", sSerialNo,sApplicantType); // 居住地址
			
			if ("".equals(sFamilyAdd) && "".equals(sTemp))
				return "";
			if (!"".equals(sFamilyAdd) && "".equals(sTemp))
				return sFamilyAdd;
			if ("".equals(sFamilyAdd) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sFamilyAdd) && !"".equals(sTemp))
				return FileList.removeOvers(sFamilyAdd + "/" + sTemp + "/", "/");
		}
		//取主借款人及关联人的所有工作电话
		if ("WorkTel".equals(sFlag))
		{
			String sTemp = getValuesNomer(Sqlca, rs, "WorkTel", sSerialNo,sApplicantType); // 工作电话
			
			if ("".equals(sMainWorkTel) && "".equals(sTemp))
				return "";
			if (!"".equals(sMainWorkTel) && "".equals(sTemp))
				return sMainWorkTel;
			if ("".equals(sMainWorkTel) && !"".equals(sTemp))
				return sTemp;
			if (!"".equals(sMainWorkTel) && !"".equals(sTemp))
				return FileList.removeOvers(sMainWorkTel + "/" + sTemp + "/", "/");
		}

		
		// The remaining flags leave out the main borrower and return only the applicants' joined
		// values; FamilyZip is reachable only through ApplicantFamilyZip.
		if ("ApplicantName".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "FullName", sSerialNo,sApplicantType); // 关联人姓名
		}
		else if ("FamilyAdd".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "FamilyAdd", sSerialNo,sApplicantType); // 居住地址
		}
		else if ("ApplicantCertType".equals(sFlag))
		{
			return getCodeTypeName(Sqlca, rs, "CertType", "CertType", sSerialNo,sApplicantType); // 证件类型
		}
		else if ("ApplicantCertID".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "CertID", sSerialNo,sApplicantType); // 证件号码 
			
		}
		else if ("ApplicantWorkTel".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "WorkTel", sSerialNo,sApplicantType); // 工作电话
		}
		else if ("MobileTelephone".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "MobileTelephone", sSerialNo,sApplicantType); // 移动电话
		}
		else if ("ApplicantFamilyZip".equals(sFlag))
		{
			return getValuesNomer(Sqlca, rs, "FamilyZip", sSerialNo,sApplicantType); // 邮政编码
		}
		else
			return "";
	}
	

	/**
	 * 得到数据库字段的值
	 * @param ColumName 字段名称
	 */
	public String getValuesNomer(Transaction Sqlca, ASResultSet rs,
			String ColumName, String SerialNo,String ApplicantType) throws Exception {
		// A null column name would be concatenated into the SQL as the text null, so it is
		// rejected first with a fixed-message Exception.
		if (ColumName == null)
			throw new Exception("\u5b57\u6bb5\u4e3a\u7a7a");
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		sSql = "select replace(" + ColumName + ",'/','\uff0f') as ColumName from IND_INFO II where Exists " + 
			"  (select 1 from Business_Applicant BA where ObjectType = 'CBContractApply' "+
			" and ObjectNo = '"+escapeSql(SerialNo)+"' and ApplicantType = '"+escapeSql(ApplicantType)+"' and II.CUSTOMERID = BA.Applicantid)"; 
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()){
				sTempValues = rs.getString("ColumName");
				if (sTempValues == null)
					sTempValues = "";
				// Empty and NULL values are dropped instead of leaving an empty slot; for example,
				// rows B, NULL and C build "B/C/".
				if (!"".equals(sTempValues))
					sReturnValues += sTempValues + "/";
			}
			rs.getStatement().close();
			// With no non-empty rows, the empty string is returned unchanged, which the caller's
			// empty checks depend on.
			if (!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
			return sReturnValues;
		} catch (Exception e) {
			throw new Exception("\n\u67e5\u8be2\u5b57\u6bb5\u9519\u8bef,\u540d\u79f0:" + ColumName);
		}
	}
	/**
	 * 得到数据库字段码表对照值
	 * @param ColumName 字段名称
	 * @param CodeType 码表类型
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs,
			String ColumName,String CodeType, String SerialNo,String ApplicantType)
			throws Exception {
		if (ColumName == null)
			throw new Exception("\u5b57\u6bb5\u4e3a\u7a7a");
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		
		// The filter is the same as in getValuesNomer, but each value goes through getItemName
		// with CodeType, and no '/' replacement is done.
		sSql = "select getItemName('"+CodeType+"',"+ColumName+") as ColumName from IND_INFO II where Exists " + 
			"  (select 1 from Business_Applicant BA where ObjectType = 'CBContractApply' "+
			" and ObjectNo = '"+escapeSql(SerialNo)+"' and ApplicantType = '"+escapeSql(ApplicantType)+"' and II.CUSTOMERID = BA.Applicantid)"; 
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()){
				sTempValues = rs.getString("ColumName");
				if (sTempValues == null)
					sTempValues = "";
				if (!"".equals(sTempValues))
					sReturnValues += sTempValues + "/";
			}
			rs.getStatement().close();
			if (!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
			return sReturnValues;
		} catch (Exception e) {
			throw new Exception("\n\u67e5\u8be2\u5b57\u6bb5\u9519\u8bef,\u540d\u79f0:" + ColumName);
		}
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b inside the quoted literal; null is passed
		// through as null.
		return value == null ? null : value.replace("'", "''");
	}
}

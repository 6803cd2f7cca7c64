/*
 * Builds one display string about the people on a contract, chosen by the Flag attribute. run
 * first reads the contract customer's personal fields from IND_INFO, found through the CustomerID
 * on the BUSINESS_CONTRACT row with that SerialNo. Most flags then fetch the same column for every
 * customer linked through Business_Applicant rows with ObjectType 'CBContractApply', ObjectNo
 * equal to the serial number and the requested ApplicantType. The "All..." flags and "WorkTel"
 * join the customer's value and the applicants' values with '/', while the remaining flags return
 * the applicants' values alone. getValuesNomer and getCodeTypeName run that applicant query and
 * return the joined non-empty results.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Each call's inputs arrive as attributes, and run returns a String.
 */
public class SelectAllApplicantUser extends Bizlet  {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		   // The missing attributes become "", so the later equals checks never see null. Without
		   // this, escapeSql would return null and Java concatenation would put the text null
		   // inside the quoted SQL literal.
		   String sSerialNo = (String) this.getAttribute("SerialNo");   //合同编号
		   String sFlag = (String) this.getAttribute("Flag");   //标志码			 
		   String sApplicantType = (String) this.getAttribute("ApplicantType");   //申请人类型 
		   if(sSerialNo == null) sSerialNo = "";	 
		   if(sFlag == null) sFlag = "";
		   if(sApplicantType == null) sApplicantType = "";
		   ASResultSet rs = null;    
		   
		   String sFullName = "";  //姓名
		   String sEngName = ""; //英文名
		   String sCertType = ""; //证件类型
		   String sCertID =""; //证件编号
		   String sMobileTelephone = "";  //移动电话
		   String sFamilyAdd = ""; //住址
		   String sWorkTel = "";  //工作单位电话
		   String sFamilyZip = ""; //住址邮编
		   // CertType is wrapped in getItemName('CertType', ...), the same item getCodeTypeName
		   // passes for applicants. The two parts of a merged cert type string therefore come from
		   // the same lookup.
		   String sSql = "select FullName,EngName,getItemName('CertType',CertType) as CertType,CertID ,MobileTelephone," +
		   		"FamilyAdd,WorkTel,FamilyZip  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  " +
		   		"SerialNo = '"+escapeSql(sSerialNo)+"')";
		   rs = Sqlca.getResultSet(sSql);
		   // Only the first row is read. When the contract or customer is not found, every field
		   // keeps its "" default.
		   if(rs.next()) {  
			   sFullName = rs.getString("FullName");
			   sEngName = rs.getString("EngName");
			   sCertType = rs.getString("CertType");
			   sCertID = rs.getString("CertID");
			   sMobileTelephone = rs.getString("MobileTelephone");
			   sFamilyAdd = rs.getString("FamilyAdd");
			   sWorkTel = rs.getString("WorkTel");
			   sFamilyZip = rs.getString("FamilyZip");   
		   }
		   // The statement is closed here before the helpers run. The helpers reassign the rs
		   // parameter to their own result sets, so this rs is never read again.
		   rs.getStatement().close();
		   // getString can return null for a NULL column, so NULL and empty are made the same
		   // before the "" tests below.
		   if(sFullName == null)sFullName = "";
		   if(sEngName == null)sEngName = "";
		   if(sCertType == null)sCertType = "";
		   if(sCertID == null)sCertID = "";
		   if(sMobileTelephone == null)sMobileTelephone = "";
		   if(sFamilyAdd == null)sFamilyAdd = "";
		   if(sWorkTel == null)sWorkTel = "";
		   if(sFamilyZip == null)sFamilyZip = "";
		   
		   // The four conditions cover every empty/non-empty combination, so this branch always
		   // returns. For example, a customer name "Li" and an applicant string "Wang" reach
		   // FileList.removeOvers("Li/Wang/", "/").
		   if("AllName".equals(sFlag)){
			   
			   String sCoBaFullName = getValuesNomer(Sqlca,rs,"FullName",sSerialNo,sApplicantType);
			   if("".equals(sFullName) && "".equals(sCoBaFullName)){
				   return "";
			   }
			   if(!("".equals(sFullName)) && "".equals(sCoBaFullName)){
				   return sFullName;
			   }
			   if("".equals(sFullName) && !("".equals(sCoBaFullName))){
				   return sCoBaFullName;
			   }
			   if(!("".equals(sFullName)) && !("".equals(sCoBaFullName))){
				   return FileList.removeOvers(sFullName+"/" + sCoBaFullName+"/","/");
			   }
		   }if("AllEngName".equals(sFlag)){
			   String sCoBaEngName = getValuesNomer(Sqlca,rs,"EngName",sSerialNo,sApplicantType);
			   if("".equals(sEngName) && "".equals(sCoBaEngName)){
				   return "";
			   }
			   if(!("".equals(sEngName)) && "".equals(sCoBaEngName)){
				   return sEngName;
			   }
			   if("".equals(sEngName) && !("".equals(sCoBaEngName))){
				   return sCoBaEngName;
			   }
			   if(!("".equals(sEngName)) && !("".equals(sCoBaEngName))){
				   return FileList.removeOvers(sEngName+"/" + sCoBaEngName+"/","/");
			   }
		   }if("AllCertType".equals(sFlag)){
			   // Applicant cert types go through getCodeTypeName rather than getValuesNomer, so
			   // their codes pass through the same getItemName lookup as the customer's.
			   String sCoBaCertType = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sApplicantType);
			   if("".equals(sCertType) && "".equals(sCoBaCertType)){
				   return "";
			   }
			   if(!("".equals(sCertType)) && "".equals(sCoBaCertType)){
				   return sCertType;
			   }
			   if("".equals(sCertType) && !("".equals(sCoBaCertType))){
				   return sCoBaCertType;
			   }
			   if(!("".equals(sCertType)) && !("".equals(sCoBaCertType))){
				   return FileList.removeOvers(sCertType+"/" + sCoBaCertType+"/","/");
			   }   
		   }if("AllCertID".equals(sFlag)){
			   String sCoBaCertID =  getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sApplicantType);
			   if("".equals(sCertID) && "".equals(sCoBaCertID)){
				   return "";
			   }
			   if(!("".equals(sCertID)) && "".equals(sCoBaCertID)){
				   return sCertID;
			   }
			   if("".equals(sCertID) && !("".equals(sCoBaCertID))){
				   return sCoBaCertID;
			   }
			   if(!("".equals(sCertID)) && !("".equals(sCoBaCertID))){
				   return FileList.removeOvers(sCertID+"/" + sCoBaCertID+"/","/");
			   }   
		   }if("AllMobileTelephone".equals(sFlag)){
			   String sCoBaMobileTelephone = getValuesNomer(Sqlca,rs,"MobileTelephone",sSerialNo,sApplicantType);
			   if("".equals(sMobileTelephone) && "".equals(sCoBaMobileTelephone)){
				   return "";
			   }
			   if(!("".equals(sMobileTelephone)) && "".equals(sCoBaMobileTelephone)){
				   return sMobileTelephone;
			   }
			   if("".equals(sMobileTelephone) && !("".equals(sCoBaMobileTelephone))){
				   return sCoBaMobileTelephone;
			   }
			   if(!("".equals(sMobileTelephone)) && !("".equals(sCoBaMobileTelephone))){
				   return FileList.removeOvers(sMobileTelephone+"/" + sCoBaMobileTelephone+"/","/");
			   }   
		   }if("AllFamilyAdd".equals(sFlag)){
			   String sCoBaFamilyAdd = getValuesNomer(Sqlca,rs,"FamilyAdd",sSerialNo,sApplicantType);
			   if("".equals(sFamilyAdd) && "".equals(sCoBaFamilyAdd)){
				   return "";
			   }
			   if(!("".equals(sFamilyAdd)) && "".equals(sCoBaFamilyAdd)){
				   return sFamilyAdd;
			   }
			   if("".equals(sFamilyAdd) && !("".equals(sCoBaFamilyAdd))){
				   return sCoBaFamilyAdd;
			   }
			   if(!("".equals(sFamilyAdd)) && !("".equals(sCoBaFamilyAdd))){
				   return FileList.removeOvers(sFamilyAdd+"/" + sCoBaFamilyAdd+"/","/");
			   }   
		   }if("WorkTel".equals(sFlag)){
			   String sCoBaWorkTel = getValuesNomer(Sqlca,rs,"WorkTel",sSerialNo,sApplicantType);
			   if("".equals(sWorkTel) && "".equals(sCoBaWorkTel)){
				   return "";
			   }
			   if(!("".equals(sWorkTel)) && "".equals(sCoBaWorkTel)){
				   return sWorkTel;
			   }
			   if("".equals(sWorkTel) && !("".equals(sCoBaWorkTel))){
				   return sCoBaWorkTel;
			   }
			   if(!("".equals(sWorkTel)) && !("".equals(sCoBaWorkTel))){
				   return FileList.removeOvers(sWorkTel+"/" + sCoBaWorkTel+"/","/");
			   }   
		   }if("ApplicantName".equals(sFlag)){
			   String sCoBaFullName = getValuesNomer(Sqlca,rs,"FullName",sSerialNo,sApplicantType);
			   return sCoBaFullName;
		   }if("FamilyAdd".equals(sFlag)){
			   String sCoBaFamilyAdd = getValuesNomer(Sqlca,rs,"FamilyAdd",sSerialNo,sApplicantType);
			   return sCoBaFamilyAdd;
		   }if("ApplicantCertType".equals(sFlag)){
			   String sCoBaCertType = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sApplicantType);
			   return sCoBaCertType;
		   }if("ApplicantCertID".equals(sFlag)){
			   String sCoBaCertID = getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sApplicantType);
			   return sCoBaCertID;
		   }if("ApplicantWorkTel".equals(sFlag)){
			   String sCoBaWorkTel = getValuesNomer(Sqlca,rs,"WorkTel",sSerialNo,sApplicantType);
			   return sCoBaWorkTel;
		   }if("MobileTelephone".equals(sFlag)){
			   String sCoBaMobileTelephone = getValuesNomer(Sqlca,rs,"MobileTelephone",sSerialNo,sApplicantType);
			   return sCoBaMobileTelephone;
		   }if("ApplicantFamilyZip".equals(sFlag)){
			   String sCoBaFamilyZip = getValuesNomer(Sqlca,rs,"FamilyZip",sSerialNo,sApplicantType);
			   return sCoBaFamilyZip;
		   }
		// Reached for an unknown flag, including the "" default when Flag is absent.
		return "";
	}
	   /**
	    * Collects one column for every applicant customer of the contract and returns the
	    * non-empty values joined with '/'. It returns "" when there are no rows or every value is
	    * empty. sDbColumeName goes into the SQL text unquoted, so it must be a column name of
	    * IND_INFO. The rs argument is only used as a local variable.
	    */
	   public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String sDbColumeName,String sSerialNo,String sApplicantType) throws Exception
	   {
			if(sDbColumeName==null)
				throw new Exception("字段为空");
			String sValues="";
			String sValue = "";
			String sSql = "";
			// Every '/' inside a value becomes the full-width '／'. Otherwise a value such as "A/B"
			// would look like two entries once joined with the '/' separator.
			sSql = "select replace("+sDbColumeName+",'/','／') as ColumName from IND_INFO II where Exists "+ 
				   "  (select 1 from Business_Applicant BA where ObjectType = 'CBContractApply' "+ 
				   " and ObjectNo = '"+escapeSql(sSerialNo)+"' and ApplicantType = '"+escapeSql(sApplicantType)+"'"+   
				   " and II.CUSTOMERID = BA.Applicantid)"; 

			try {
				rs = Sqlca.getResultSet(sSql);
				// Empty and NULL values are skipped, so two rows "Li" and "" give "Li/".
				while(rs.next())
				{
					sValue=rs.getString("ColumName");
					if(sValue==null) sValue="";
					if(!"".equals(sValue))
						sValues=sValues+sValue+"/";
				}
				rs.getStatement().close();
				// FileList.removeOvers only runs when something was collected, so an empty result
				// stays "".
				if(!"".equals(sValues))   
				{
					sValues = FileList.removeOvers(sValues,"/");
				}
				return sValues;
			} catch (Exception e) {
				throw new Exception("\n查询字段错误,名称:"+sDbColumeName);
			}
	   }
	 //取出代码代表的申请人中文名称
	   public String getCodeTypeName(Transaction Sqlca,ASResultSet rs,String sDbColumeName,String itemNo,String sSerialNo,String sApplicantType) throws Exception
	   {
			if(sDbColumeName==null)
				throw new Exception("字段为空");
			String sValues="";
			String sValue = "";
			String sSql = "";
			// Uses the same applicant filter as getValuesNomer but passes each value through
			// getItemName with itemNo. Unlike getValuesNomer, it does not replace '/' inside the
			// values before joining them.
			sSql = "select getItemName('"+escapeSql(itemNo)+"',"+sDbColumeName+") as ColumName from IND_INFO II where Exists "+ 
				   "  (select 1 from Business_Applicant BA where ObjectType = 'CBContractApply' "+ 
				   " and ObjectNo = '"+escapeSql(sSerialNo)+"' and ApplicantType = '"+escapeSql(sApplicantType)+"'"+   
				   " and II.CUSTOMERID = BA.Applicantid)";   

			try {
				rs = Sqlca.getResultSet(sSql);
				while(rs.next())
				{
					sValue=rs.getString("ColumName");
					if(sValue==null) sValue="";
					if(!"".equals(sValue))
						sValues=sValues+sValue+"/";
				}
				// Empty results skip removeOvers, as in getValuesNomer, so no matching applicant
				// gives "".
				rs.getStatement().close();
				if(!"".equals(sValues))   
				{
					sValues = FileList.removeOvers(sValues,"/");
				}
				return sValues;
			} catch (Exception e) {
				throw new Exception("\n查询字段错误,名称:"+sDbColumeName);
			}
	   }
	   //转义单引号，防止SQL注入
	   private static String escapeSql(String sValue)
	   {
			// null passes through unchanged, so callers must default their values first. run does
			// this for the serial number and the applicant type.
			if(sValue==null) return null;
			// Doubling each single quote keeps the value inside its quoted SQL literal, for
			// example O'Neil becomes O''Neil.
			return sValue.replace("'","''");
	   }
}

/*
 * Builds a display string about a contract's customer and the owners of the guaranties attached to
 * it, chosen by the Flag attribute. run first reads the name, English name, cert type and cert ID
 * of the contract customer from IND_INFO. Most flags then fetch values from Guaranty_Owner rows
 * whose guaranty is linked through Guaranty_Relative (ObjectType 'CBContractApply', ObjectNo equal
 * to the serial number) and has the requested GuarantyType. The "All..." flags put the customer's
 * value in front when it is non-empty. The "Applicant..." flags return only owner values and use a
 * fixed run of spaces when none exist, which is also the result for an unmatched flag.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllGuarantorInfo extends Bizlet  {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		   String sSerialNo = (String) this.getAttribute("SerialNo");   //合同编号
		   String sFlag = (String) this.getAttribute("Flag");   //标志码			 
		   String sGuarantyType = (String) this.getAttribute("GuarantyType");   //担保方式
		   if(sSerialNo == null) sSerialNo = "";	 
		   if(sFlag == null) sFlag = "";
		   // Defaulting to "" keeps escapeSql from returning null, which concatenation would write
		   // into the SQL as the text null.
		   if(sGuarantyType == null) sGuarantyType = "";
		   ASResultSet rs = null;    
		   
		   String sFullName = "";  //姓名
		   String sEngName = ""; //英文名
		   String sCertType = ""; //证件类型
		   String sCertID =""; //证件编号
		   String sSql = "select FullName,EngName,getItemName('CertType',CertType) as CertType,CertID  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  " +
		   		"SerialNo = '"+escapeSql(sSerialNo)+"')";
		   rs = Sqlca.getResultSet(sSql);
		   if(rs.next()) {  
			   sFullName = rs.getString("FullName");
			   sEngName = rs.getString("EngName");
			   sCertType = rs.getString("CertType");
			   sCertID = rs.getString("CertID");
		   }
		   // The statement is closed before the owner queries. The helpers reassign the rs
		   // parameter, so this result set is not read again.
		   rs.getStatement().close();
		   if(sFullName == null)sFullName = "";
		   if(sEngName == null)sEngName = "";
		   if(sCertType == null)sCertType = "";
		   if(sCertID == null)sCertID = "";
		   
		   // An empty customer name returns the owner names alone. Otherwise, for example, "Li"
		   // and owners "Wang" reach FileList.removeOvers("Li/Wang/", "/").
		   if("AllName".equals(sFlag) && "".equals(sFullName)){
			   
			   String sOwnerName = "";
			   sOwnerName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
			   return sOwnerName;
		   } else if("AllName".equals(sFlag)){
				   String sOwnerName = "";
				   sOwnerName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
				return FileList.removeOvers(sFullName+"/"+sOwnerName+"/","/");
			   }if("AllEngName".equals(sFlag) && "".equals(sEngName)){
				   String sOwnerEngName = "";
				   sOwnerEngName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType); 
				   return sOwnerEngName;
			   }if("AllEngName".equals(sFlag)){
				   String sOwnerEngName = "";
				   sOwnerEngName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType); 
				   return FileList.removeOvers(sEngName+"/" + sOwnerEngName+"/","/");
			   }if("AllCertType".equals(sFlag) && "".equals(sCertType)){
				   String sOwnerCertType = "";
				   sOwnerCertType = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType);
				   return sOwnerCertType;
			   }if("AllCertType".equals(sFlag)){
				   String sOwnerCertType = "";
				   sOwnerCertType = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType);
				   return FileList.removeOvers(sCertType+"/" + sOwnerCertType+"/","/");   
			   }if("AllCertID".equals(sFlag) && "".equals(sCertID)){
				   String sOwnerCertID = "";
				   sOwnerCertID =  getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType);
				   return sOwnerCertID;
			   }if("AllCertID".equals(sFlag)){
				   String sOwnerCertID = "";
				   sOwnerCertID =  getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType);
				   return FileList.removeOvers(sCertID+"/" + sOwnerCertID+"/","/");   
			   }if("ApplicantCertID".equals(sFlag)){
				   String sOwnerCertID = "";
				   sOwnerCertID = getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType);
				   if("".equals(sOwnerCertID))
					   return "                ";
				   if(!"".equals(sOwnerCertID))
					   return sOwnerCertID;
			   }if("ApplicantCertType".equals(sFlag)){
				   String sOwnerCertType = "";
				   sOwnerCertType = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType);
				   if("".equals(sOwnerCertType))
					   return "                ";
				   if(!"".equals(sOwnerCertType))
					   return sOwnerCertType;
			   }if("ApplicantName".equals(sFlag)){
				   String sOwnerName = "";
				   sOwnerName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
				   if("".equals(sOwnerName))
					   return "                ";
				   if(!"".equals(sOwnerName))
					   return sOwnerName;
			   }if("ApplicantEngName".equals(sFlag)){
				   String sOwnerName = "";
				   sOwnerName = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
				   if("".equals(sOwnerName))
					   return "                ";
				   if(!"".equals(sOwnerName))
					   return sOwnerName;
			   }
		// Flags not matched above, including the "" default, also get the run of spaces rather
		// than "".
		return "                ";
	}
	   /**
	    * Collects one Guaranty_Owner column for all owners of the contract's guaranties of the
	    * given type. It joins the non-empty values with '/' and returns "" when none are found.
	    * sDbColumeName goes into the SQL text unquoted, so it must be a column of Guaranty_Owner.
	    * Values keep any '/' they contain.
	    */
	   public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String sDbColumeName,String sSerialNo,String sGuarantyType) throws Exception
	   {
			if(sDbColumeName==null)
				throw new Exception("字段为空");
			String sValues="";
			String sValue = "";
			String sSql = "";
			sSql = "select "+sDbColumeName+" as ColumName from Guaranty_Owner GG  where GG.GUARANTYID IN " +
					"(select GI.GUARANTYID from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = 'CBContractApply'" +
					" and GR.ObjectNo = '"+escapeSql(sSerialNo)+"' AND GI.GUARANTYID = GR.GUARANTYID  and GI.GuarantyType = '"+escapeSql(sGuarantyType)+"')"; 

			try {
				rs = Sqlca.getResultSet(sSql);
				// NULL and empty values are skipped, so owners "Wang", NULL and "Zhao" build
				// "Wang/Zhao/" before removeOvers.
				while(rs.next())
				{
					sValue=rs.getString("ColumName");
					if(sValue==null) sValue="";
					if(!"".equals(sValue))
						sValues=sValues+sValue+"/";
				}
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
	   //取出代码代表的申请人中文名称
	   public String getCodeTypeName(Transaction Sqlca,ASResultSet rs,String sDbColumeName,String itemNo,String sSerialNo,String sGuarantyType) throws Exception
	   {
			if(sDbColumeName==null)
				throw new Exception("字段为空");
			String sValues="";
			String sValue = "";
			String sSql = "";
			// Uses the same owner filter as getValuesNomer but passes each value through
			// getItemName with itemNo before joining.
			sSql = "select getItemName('"+escapeSql(itemNo)+"',"+sDbColumeName+") as ColumName from Guaranty_Owner GG  where GG.GUARANTYID IN  (select GI.GUARANTYID from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = 'CBContractApply' " +
			"and GR.ObjectNo = '"+escapeSql(sSerialNo)+"' AND GI.GUARANTYID = GR.GUARANTYID  "+
			"and GI.GuarantyType = '"+escapeSql(sGuarantyType)+"')";

			try {
				rs = Sqlca.getResultSet(sSql);
				while(rs.next())
				{
					sValue=rs.getString("ColumName");
					if(sValue==null) sValue="";
					if(!"".equals(sValue))
						sValues=sValues+sValue+"/";
				}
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
			// null passes through unchanged, which is why run defaults the serial number and
			// guaranty type to "".
			if(sValue==null) return null;
			// Single quotes are doubled so the value stays inside its quoted SQL literal, for
			// example O'Neil becomes O''Neil.
			return sValue.replace("'","''");
	   }
}

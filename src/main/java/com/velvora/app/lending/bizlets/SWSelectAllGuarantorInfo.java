/*
 * Builds the text for one borrower or guarantor field, chosen by the Flag attribute, for a
 * contract serial number and a guaranty type prefix. run first reads the main borrower's name,
 * English name, certificate type name and certificate ID from IND_INFO, reaching the customer
 * through BUSINESS_CONTRACT. Depending on Flag, it either puts that borrower value in front of the
 * matching column of the Guaranty_Owner rows linked to the contract, or returns the owner column
 * alone. getValuesNomer and getCodeTypeName run the owner query and join non-empty values with
 * '/'. getCodeTypeName returns the names produced by the database function getItemName. An unknown
 * flag yields a run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SWSelectAllGuarantorInfo extends Bizlet  {
	public Object run(Transaction Sqlca) throws Exception{
	

		String sSerialNo = (String) this.getAttribute("SerialNo");	//合同编号
		String sFlag = (String) this.getAttribute("Flag");	//获取flag，以便判断类型
		String sGuarantyType = (String) this.getAttribute("GuarantyType");	//担保类型
		
		// Null attributes become empty so that the replace calls and equals tests below never see
		// null.
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sGuarantyType == null) sGuarantyType = "";
		
		//拼入SQL前转义单引号
		sSerialNo = sSerialNo.replace("'", "''");
		// Single quotes are doubled because both values are pasted inside SQL string literals, so
		// a serial number O'1 is sent as O''1.
		sGuarantyType = sGuarantyType.replace("'", "''");
		
		ASResultSet rs = null;
		String CustomerFullName1 = "";				//借款人 中文名称
		String CustomerEngName = "";				//借款人 英文全名
		String CertType1 = "";						//借款人 证件类型
		String CustomerCertID = "";					//借款人 证件号码
		
		// 主借款人信息
		rs =  Sqlca.getResultSet("select FullName,EngName,getItemName('CertType',CertType) as CertType,CertID  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  SerialNo = '"+sSerialNo+"')");
		// Only the first matching row is used. If the contract or its customer is missing, the
		// four borrower fields stay empty and each All* flag falls back to the owner values alone.
		if( rs.next() ) {
				CustomerFullName1 = rs.getString("FullName");		//借款人  中文名称  
				CustomerEngName  = rs.getString("EngName");			//借款人	英文名称
				CertType1= rs.getString("CertType");				//借款人	证件类型
				CustomerCertID  = rs.getString("CertID");			//借款人	证件号码
		}
		// The statement is closed before any owner query runs. The helpers receive rs but replace
		// it with their own result set; they never read the one passed in.
		rs.getStatement().close();
		
		// getString can yield null for a NULL column. Turning it into an empty string keeps the
		// emptiness tests below correct and keeps the text 'null' out of the joined output.
		if(CustomerFullName1==null) CustomerFullName1 = "";	
		if(CustomerEngName==null) CustomerEngName = "";	
		if(CertType1==null) CertType1 = "";
		if(CustomerCertID==null) CustomerCertID = "";
		
		// For each All* flag, an empty borrower value returns only the owner values, so the text
		// has no leading separator. Otherwise the borrower value comes first: borrower 'Zhang'
		// with owners 'Li/Wang' gives 'Zhang/Li/Wang/' before FileList.removeOvers handles the '/'
		// separators.
		if("AllName".equals(sFlag) && "".equals(CustomerFullName1)) {//借款人中文名称 
			return getValuesNomer(Sqlca, rs, "OwnerName",sSerialNo, sGuarantyType);
		}else if("AllName".equals(sFlag)){//借款人中文名称 
			return FileList.removeOvers(CustomerFullName1 + "/"+getValuesNomer(Sqlca, rs, "OwnerName",sSerialNo, sGuarantyType)+"/","/");
		}else if("AllEngName".equals(sFlag) && "".equals(CustomerEngName)) {//借款人英文名称 
			return getValuesNomer(Sqlca, rs, "OwnerName",sSerialNo, sGuarantyType);
		}else if("AllEngName".equals(sFlag)){//借款人英文名称 
			return FileList.removeOvers(CustomerEngName + "/"+getValuesNomer(Sqlca, rs, "OwnerName",sSerialNo, sGuarantyType)+"/","/");
		}else if("AllCertType".equals(sFlag) && "".equals(CertType1)) {//证件类型 
			return getCodeTypeName(Sqlca, rs, "CertType", "CertType", sSerialNo, sGuarantyType);
		}else if("AllCertType".equals(sFlag)){//证件类型 
			return FileList.removeOvers(CertType1 + "/"+ getCodeTypeName(Sqlca, rs, "CertType", "CertType", sSerialNo, sGuarantyType) + "/","/");
		}else if("AllCertID".equals(sFlag) && "".equals(CustomerCertID)) {//证件号 
			return getValuesNomer(Sqlca, rs, "CertID",sSerialNo, sGuarantyType);
		}else if("AllCertID".equals(sFlag)){//证件号 
			return FileList.removeOvers(CustomerCertID + "/" + getValuesNomer(Sqlca, rs, "CertID",sSerialNo, sGuarantyType)+"/","/");
		}else if("ApplicantCertID".equals(sFlag)){//共同申请人（借款人代码） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "CertID",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "        /        ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}
		}else if("ApplicantCertType".equals(sFlag)){//共同申请人（证件类型） 
			String sReturnValue = "";
			sReturnValue = getCodeTypeName(Sqlca, rs, "CertType", "CertType", sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "       /         ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}else if("ApplicantName".equals(sFlag)){//共同申请人（借款人名称） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "OwnerName",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "        /        ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}else if("ApplicantAdd".equals(sFlag)){//共同申请人（地址） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "Address",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "       /         ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}else if("ApplicantTel".equals(sFlag)){//共同申请人（单位电话） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "Extension",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "       /         ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}else if("MobilePhone".equals(sFlag)){//共同申请人（移动电话） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "Tel",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "        /        ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}else if("FictionPerson".equals(sFlag)){//共同申请人（法定代表人） 
			String sReturnValue = "";
			sReturnValue = getValuesNomer(Sqlca, rs, "Corporater",sSerialNo, sGuarantyType);
			if("".equals(sReturnValue)){
				return "       /         ";
			}else if(!"".equals(sReturnValue)){
				return sReturnValue;			
			}	
		}
		// Reached only for an empty or unrecognised Flag, because every matched branch returns. A
		// run of spaces is returned instead of null.
		return "                ";
	}
	
	/**
	 * Selects the given column from each Guaranty_Owner row whose guaranty is linked through
	 * Guaranty_Relative with object type 'SWContractApply' to this serial number. The guaranty
	 * type must start with sGuarantyType because the match is a LIKE prefix, so an empty type
	 * matches every linked guaranty. sField goes into the SQL as a column expression, not a
	 * literal, and the callers shown pass column names.
	 */
	public String getValuesNomer(Transaction Sqlca, ASResultSet rs, String sField, String sSerailNo, String sGuarantyType) throws Exception {
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		if(sField ==null)//如果字段为空则报错
			throw new Exception("字段为空");
		String sNewGuarantyID = "select "+sField+" as ColumName " +
								"from Guaranty_Owner GG "+
								" where GG.GUARANTYID IN (select GI.GUARANTYID from guaranty_info GI, " +
								"Guaranty_Relative GR where GR.ObjectType = 'SWContractApply'" +
								" and GR.ObjectNo = '"+sSerailNo+"' AND GI.GUARANTYID = GR.GUARANTYID  " +
								"and GI.GuarantyType like '"+sGuarantyType+"%')";
				try{
					rs = Sqlca.getResultSet(sNewGuarantyID);
					while(rs.next()) {//将循环的结果集进行填充
						sUserID = rs.getString("ColumName");
						
						if(sUserID == null) sUserID = "";
						
						// Null and empty values are skipped so that no empty segment is added, and
						// each kept value is followed by '/'. For example, rows 'Li', NULL, 'Wang'
						// give 'Li/Wang/'.
						if(!"".equals(sUserID)&& sUserID!=null){
							sReturnValue2 += sUserID + "/";
						}
					}
					rs.getStatement().close();
					if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
						sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
					}
				}catch (Exception ex) {
					throw new Exception("\n查询字段错误,名称:" + sField);
				}
				// Empty when no linked owner has a value for the column.
				return sReturnValue2;
	}
	
	/**
	 * 通用程序，根据字段名称与担保物权人表，返回支持/列表格式的信息
	 * @param Sqlca
	 * @param rs
	 * @param sField 字段
	 * @param sTypeName 字段类型名称
	 * @param sSerailNo 编号
	 * @param sGuarantyType 类型
	 * @return
	 * @throws Exception
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs, String sField, String sTypeName, String sSerailNo, String sGuarantyType) throws Exception {
		String sReturnValue2 = "";						//最终返回结果
		String sGuarantyID = "";							//担保ID
		String sUserID = "";
		if(sField ==null)//如果字段为空则报错
			throw new Exception("字段为空");
		
		// Runs the same owner query as getValuesNomer, but passes the column with sTypeName to
		// getItemName, so the joined text holds the names that function returns. run uses code
		// type 'CertType' for the CertType column.
		String sNewGuarantyID = "select getItemName('"+sTypeName+"',"+sField+") as ColumName " +
								"from Guaranty_Owner GG "+
								" where GG.GUARANTYID IN (select GI.GUARANTYID from guaranty_info GI, " +
								"Guaranty_Relative GR where GR.ObjectType = 'SWContractApply'" +
								" and GR.ObjectNo = '"+sSerailNo+"' AND GI.GUARANTYID = GR.GUARANTYID  " +
								"and GI.GuarantyType like '"+sGuarantyType+"%')";
				try{
					rs = Sqlca.getResultSet(sNewGuarantyID);
					while(rs.next()) {//将循环的结果集进行填充
						sUserID = rs.getString("ColumName");
						
						if(sUserID == null) sUserID = "";
						
						if(!"".equals(sUserID)&& sUserID!=null){
							sReturnValue2 += sUserID + "/";
						}
					}
					rs.getStatement().close();
					if(!"".equals(sReturnValue2)&&sReturnValue2!=null){//去掉sReturnValue2多余出来的“/”
						sReturnValue2 = FileList.removeOvers(sReturnValue2,"/");
					}
				}catch (Exception ex) {
					throw new Exception("\n查询字段错误,名称:" + sField);
				}
				return sReturnValue2;
	}
	
}

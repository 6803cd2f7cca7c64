/*
 * Builds one slash-separated text about a contract's main borrower and the owners of its
 * guaranties, choosing the field by the Flag attribute. run reads the borrower from IND_INFO
 * through the contract row for SerialNo. For the All flags it puts the borrower value in front of
 * the guarantor values and passes the result through FileList.removeOvers with "/". For the
 * Applicant flags it returns the guarantor values alone. getValuesNomer and getCodeTypeName
 * collect those values from Guaranty_Owner rows whose guaranty has the given GuarantyType and is
 * linked by a 'CBContractApply' Guaranty_Relative row to SerialNo. Any other flag, or a case with
 * no values, gets a blank string of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 *借款人及担保物权属人信息取值器
 *
 */

public class SelectAllGuarantorInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		/*
		 * 业务变量
		 */
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		String sGuarantyType = (String) this.getAttribute("GuarantyType");
		
		// Missing attributes become empty strings, so each query compares against '' rather than
		// receiving the text null from string concatenation.
		if(sSerialNo == null) sSerialNo = "";
		if(sFlag == null) sFlag = "";
		if(sGuarantyType == null) sGuarantyType = "";
		
		//业务变量
		String sMainCustomerName = "";			//主借款人 
		String sMainCustomerEngName = "";		//主借款人的英文名
		String sMainCertType = "";			   //主借款人的证件类型 
		String sMainCertID = "";			   //主借款人的证件号
		//变量声明
		ASResultSet rs = null;				//SQL指针
		//SQL语句
		String sSql1 = "";
		
		//1、取出主借款人 
		sSql1 = "select FullName,EngName,getItemName('CertType',CertType) as CertType,CertID " +
				" from IND_INFO where " +
				" CustomerID= (select CustomerID from BUSINESS_CONTRACT where " +
				" SerialNo = '"+escapeSql(sSerialNo)+"')";
		// The subquery uses "=", so it expects at most one contract per SerialNo, and only the
		// first IND_INFO row is read.
		rs = Sqlca.getResultSet(sSql1);
		if (rs.next()) {
			sMainCustomerName = rs.getString("FullName");		//主借款人名称
			sMainCustomerEngName = rs.getString("EngName");		//主借款人英文名称
			sMainCertType = rs.getString("CertType");			//证件类型名称
			sMainCertID = rs.getString("CertID");				//证件号码
		}
		// The borrower statement is closed here, before the helper methods reuse the rs variable
		// for their own queries.
		rs.getStatement().close();
		
		//2、判断内存中获得的字段是否为空
		if(sMainCustomerName == null)
			sMainCustomerName = "";	
		if(sMainCustomerEngName == null)
			sMainCustomerEngName = "";	
		if(sMainCertType == null)
			sMainCertType = "";	
		if(sMainCertID == null)
			sMainCertID = "";	
						
		// An empty borrower value returns the guarantor list by itself, which avoids a leading
		// "/". For example, borrower "A" with owners "B" and "C" becomes "A/B/C/" before
		// removeOvers is applied.
		if("AllName".equals(sFlag) && "".equals(sMainCustomerName)){
			return getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
		}else if("AllName".equals(sFlag)){
			return FileList.removeOvers(sMainCustomerName+"/"+
					getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType)+"/", "/");
		}else if("AllEngName".equals(sFlag) && "".equals(sMainCustomerEngName)){
			return getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
		}else if("AllEngName".equals(sFlag)){
			return FileList.removeOvers(sMainCustomerEngName+"/"+
					getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType)+"/", "/");
		}else if("AllCertType".equals(sFlag) && "".equals(sMainCertType)){
			// Certificate types go through getItemName with code type 'CertType' for both the
			// borrower and the guarantors, so names are joined rather than raw codes.
			return getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType);
		}else if("AllCertType".equals(sFlag)){
			return FileList.removeOvers(sMainCertType+"/"+
					getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType)+"/", "/");
		}else if("AllCertID".equals(sFlag) && "".equals(sMainCertID)){
			return getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType);
		}else if("AllCertID".equals(sFlag)){
			return FileList.removeOvers(sMainCertID+"/"+
				   getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType)+"/", "/");
		}else if("ApplicantCertID".equals(sFlag)){
		  	// The Applicant flags ignore the borrower values read above. When no guarantor value
		  	// is found they return the same blank string as the final fallback.
		  	String sTemp =  "";
		  	sTemp = getValuesNomer(Sqlca,rs,"CertID",sSerialNo,sGuarantyType);
		  	if("".equals(sTemp)) return "                ";
		  	else if(!"".equals(sTemp))
		  		return sTemp;
     	}else if("ApplicantCertType".equals(sFlag)){
     		String sTemp =  "";
     		sTemp = getCodeTypeName(Sqlca,rs,"CertType","CertType",sSerialNo,sGuarantyType);
		  	if("".equals(sTemp)) return "                ";
		  	else if(!"".equals(sTemp))
		  		return sTemp;			  	
		}else if("ApplicantName".equals(sFlag)){
			String sTemp =  "";
			sTemp = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
		  	if("".equals(sTemp)) return "                ";
		  	else if(!"".equals(sTemp))
		  		return sTemp;    
		}else if("ApplicantEngName".equals(sFlag)){
			String sTemp =  "";
			sTemp = getValuesNomer(Sqlca,rs,"OwnerName",sSerialNo,sGuarantyType);
		  	if("".equals(sTemp)) return "                ";
		  	else if(!"".equals(sTemp))
		  		return sTemp;    
		}
		//最后为处理返回一个空值
		return "                ";
	}
	
	//转义SQL字符串中的单引号，null原样返回
	private static String escapeSql(String sValue){
		// Doubling each single quote keeps the value inside its quoted SQL literal; for example,
		// O'Neil becomes O''Neil.
		if(sValue == null) return null;
		return sValue.replace("'", "''");
	}
	
	/*BEGIN:通过查询获得指定字段值 根据同一样的业务要素,如不同担保人添加“/”号*/
	public String getValuesNomer(Transaction Sqlca, ASResultSet rs, String ColumName,String SerialNo,String GuarantyType)throws Exception{
		//如果字段为NULL，则抛出异常
		if(ColumName == null) 
			throw new Exception("字段为空");

		String sSql = ""; //sql语句
		String sTempValues = ""; //临时值
		String sReturnValues = ""; //返回值
		
		// ColumName is inserted as raw SQL text, so it must name a Guaranty_Owner column. The
		// alias ColumName lets the loop read the value by one fixed label whatever column was
		// asked for.
		sSql= "select "+ColumName+" as ColumName from Guaranty_Owner GG " +
			  " where GG.GUARANTYID IN (select GI.GUARANTYID from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = 'CBContractApply'" +
			  " and GR.ObjectNo = '" + escapeSql(SerialNo) + "'" + 
			  " AND GI.GUARANTYID = GR.GUARANTYID  and GI.GuarantyType = '" + escapeSql(GuarantyType) + "')";
			
		try{
			rs = Sqlca.getResultSet(sSql);
			//遍历结果集中的字段值,取出值后合并成一个以/分割的字符串
			while(rs.next()){
				//取值
				sTempValues	= rs.getString("ColumName");		
				 //判断字段是否为Null
				if(sTempValues == null) sTempValues = "";	
					
				// Null and empty values are skipped, so owners "B", null and "C" build "B/C/" with
				// no empty segment.
				if(!"".equals(sTempValues)){
					sReturnValues = sReturnValues + sTempValues + "/";
				}
			}
			rs.getStatement().close();
			
			//最后去除在字段值末尾的"/"号
			if(!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
		}catch(Exception e){
			// Any failure while querying or reading is rethrown as a new exception carrying only
			// the column name; the original exception is not attached.
			throw new Exception("\n查询字段错误,名称:"+ColumName);
		}
		return sReturnValues;
	}
	
	/*END*/	
	
	
	/*BEGIN:通过查询获得指定字段代码名称 根据同一样的业务要素,如不同担保人添加“/”号*/
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs, String ColumName,String CodeType,String SerialNo,String GuarantyType)throws Exception{
		//如果字段为NULL，则抛出异常
		if(ColumName == null) 
			throw new Exception("字段为空");

		String sSql = ""; //sql语句
		String sTempValues = ""; //临时值
		String sReturnValues = ""; //返回值
		
		// CodeType is placed inside a quoted literal and ColumName as raw SQL, so getItemName
		// turns each owner's code into its item name for that code type.
		sSql= "select getItemName('"+CodeType+"',"+ColumName+") as ColumName from Guaranty_Owner GG " +
			  " where GG.GUARANTYID IN  (select GI.GUARANTYID from guaranty_info GI, Guaranty_Relative GR where GR.ObjectType = 'CBContractApply'" +
			  " and GR.ObjectNo = '" + escapeSql(SerialNo) + "'" + 
			  " AND GI.GUARANTYID = GR.GUARANTYID  and GI.GuarantyType = '" + escapeSql(GuarantyType) + "')";
		
		try{
			rs = Sqlca.getResultSet(sSql);
			//遍历结果集中的字段值,取出值后合并成一个以/分割的字符串
			while(rs.next()){
				//取值
				sTempValues	= rs.getString("ColumName");		
				 //判断字段是否为Null
				if(sTempValues == null) sTempValues = "";	
					
				// As in getValuesNomer, only non-empty names are added, each followed by "/".
				if(!"".equals(sTempValues)){
					sReturnValues = sReturnValues + sTempValues + "/";
				}
			}
			rs.getStatement().close();
			
			//最后去除在字段值末尾的"/"号
			if(!"".equals(sReturnValues))
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
		}catch(Exception e){
			throw new Exception("\n查询字段错误,名称:"+ColumName);
		}
		return sReturnValues;
	}
	/*END*/	

}

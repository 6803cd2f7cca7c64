/*
 * Looks up one detail about the guaranty records linked to an application serial number, and the
 * Flag attribute chooses which detail. Each helper queries Guaranty_info with an exists-test
 * against guaranty_relative for object type CBContractApply, plus fixed GuarantyType and
 * GuarantyArea codes, so every flag sees the same set of guaranties. The text helpers join the
 * non-empty values with slashes. getValues adds up a numeric column instead. The run method
 * escapes the serial number before any helper puts it into SQL, and the rs argument is simply
 * reassigned inside each helper. A flag it does not recognise returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class SelectFQGuarantyInfo extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String) this.getAttribute("SerialNo");
		String flag = (String) this.getAttribute("Flag");
		if(flag==null) flag = "";
		if(serialNo==null) serialNo="";
		//转义单引号,防止SQL注入
		serialNo = serialNo.replace("'", "''");
		ASResultSet rs = null;
		// For RightID, OwnerName, Location and PlaceNo, an empty result is swapped for a fixed run
		// of spaces, so the caller gets blank padding rather than "". The second test is reached
		// only when the result is empty.
		if("RightID".equals(flag)){
			String myRightID = getRightID(Sqlca,rs,serialNo);
			if(!"".equals(myRightID)) {
				return  myRightID;
			}
			if("".equals(myRightID)) return "               ";
			
		}
		if("OwnerName".equals(flag)){
		String myOwnerName = getOwnerName(Sqlca,rs,serialNo);
		if(!"".equals(myOwnerName)) {
			return myOwnerName;
		}
		if("".equals(myOwnerName)) return "               ";
		}
		if("Location".equals(flag)){
			String myLocation = getValuesNomer(Sqlca,rs,"GI.Location",serialNo);
			if(!"".equals(myLocation)) {
				return myLocation;
			}
			if("".equals(myLocation)) return "               ";
		}
		if("PlaceNo".equals(flag)){
			String myPlaceNo = getValuesNomer(Sqlca,rs,"GI.PlaceNo",serialNo);
			if(!"".equals(myPlaceNo)) {
				return  myPlaceNo;
			}
			if("".equals(myPlaceNo)) return "               ";
			
		}
		if("HouseArea".equals(flag)){ 
			return getValues(Sqlca,rs,"GI.HouseArea",serialNo,"");
		}
		if("CountryArea".equals(flag)) {
			return getValues(Sqlca,rs,"GI.CountryArea",serialNo,"");
		}
		if("EvalNetValue".equals(flag)){ 
			// EvalNetValue is only offered in the Big form, while the area columns only come as
			// plain numbers.
			return getValues(Sqlca,rs,"GI.EvalNetValue",serialNo,"Big");
		}
		if("DealPrice".equals(flag)) {
			return getValues(Sqlca,rs,"GI.DealPrice",serialNo,"");
		}
		// Reads the same column as DealPrice, but passes "Big" so the sum goes through
		// numberToChinese.
		if("DealPriceBig".equals(flag)) {
			return getValues(Sqlca,rs,"GI.DealPrice",serialNo,"Big");
		}
		if("HouseType".equals(flag)) {
			// HouseType is not returned raw: the query wraps the column in the database function
			// getItemName with code type AssHouseType.
			return getCodeTypeName(Sqlca,rs,"GI.HouseType","AssHouseType",serialNo);
		}
		return "";
	}
	
	public String getRightID(Transaction Sqlca,ASResultSet rs,String serialNo)
	throws Exception {
	String sql="";String message="";String rightID="";
	// The CASE maps a RightID of '0' or '' to '', so the loop below skips those rows and they add
	// no empty slot between slashes.
	sql = "select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from  Guaranty_info  GI where "+
			" exists (select 1 from guaranty_relative GR  where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+serialNo+"' and GR.GuarantyID=GI.Guarantyid ) "+
				" and GuarantyType = '020010' and GuarantyArea = '350181'"; 
	rs = Sqlca.getResultSet(sql);
	while(rs.next()){
		String	RightID = rs.getString("RightID");
		if(RightID==null) RightID="";
		rightID = RightID;
		if(!"".equals(rightID)) {
			message += rightID + "/";
		}
		
	}
	rs.getStatement().close();
	if(!"".equals(message)){
		// The string reaching removeOvers ends with a slash. For two rights "A" and "B" it is
		// "A/B/".
		message=FileList.removeOvers(message, "/");
	}
	return message;
	}
	
	/**
	 * itemName is placed into the SELECT as an expression, not as a quoted value, so it must be a
	 * valid GI column. Any query failure is rethrown with only the item name, and the original
	 * exception is not attached.
	 */
	public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String itemName,String serialNo)
			throws Exception {
		
			
			
			if(itemName==null) {
				throw new Exception("字段为空");
			}
			String sql="";String message="";
			sql = "select  "+itemName+" as ColumName from Guaranty_info  GI where "+
			" exists (select 1 from guaranty_relative GR "+
			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+serialNo+"' and GR.GuarantyID=GI.Guarantyid ) "+
			" and GuarantyType = '020010' and GuarantyArea = '350181'";
			try{
				rs = Sqlca.getResultSet(sql);
				while(rs.next()){
					String	ColumName = rs.getString("ColumName");
					if(ColumName==null) ColumName="";
					if(!"".equals(ColumName)) {
						message += ColumName + "/";
					}
					
				}
				rs.getStatement().close();
				if(!"".equals(message)){
					message=FileList.removeOvers(message, "/");
				}
				return message;
			}catch(Exception e){
				throw  new Exception("\n查询字段错误,名称:"+itemName);
			}
			
		}
	
	public String getOwnerName(Transaction Sqlca,ASResultSet rs,String serialNo)
			throws Exception {
			String message="";String sql="";
			// Unlike the Guaranty_info helpers, this reads owner names from Guaranty_Owner for
			// every guaranty id chosen by the same filter. A guaranty with several owners adds
			// several names.
			sql = " select OwnerName from Guaranty_Owner where GuarantyID in( select GI.GuarantyID from Guaranty_info GI where exists  (select 1 from guaranty_relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+serialNo+"' and "+
			" GR.GuarantyID=GI.Guarantyid ) and GI.GuarantyType = '020010' and GuarantyArea = '350181')";
			
			rs = Sqlca.getResultSet(sql);
			while(rs.next()){
				String	OwnerName = rs.getString("OwnerName");
				if(OwnerName==null) OwnerName="";
				if(!"".equals(OwnerName)) {
					message += OwnerName + "/";
				}
				
			}
			rs.getStatement().close();
			if(!"".equals(message)){
				message=FileList.removeOvers(message, "/");
			}
			return message;
		}
	
	public String getValues(Transaction Sqlca,ASResultSet rs,String itemName,String serialNo,String type)
	throws Exception {
		
		if(itemName==null) {
			throw new Exception("字段为空");
		}
		String sql="";double sum=0.000;
		sql = "select "+itemName+" as ColumNAame from Guaranty_info  GI where "+
			 " exists (select 1 from guaranty_relative GR "+
			 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+serialNo+"' and GR.GuarantyID=GI.Guarantyid ) "+
			 " and GuarantyType = '020010' and GuarantyArea = '350181'";
		try{		
			rs = Sqlca.getResultSet(sql);
			while(rs.next()){
				// Every matching row adds to one total, so two linked guaranties with areas 80.5
				// and 40 give 120.5.
				double	ColumNAame = rs.getDouble("ColumNAame");
				sum += ColumNAame;
			}
			rs.getStatement().close();
		}catch(Exception e){
			throw  new Exception("\n查询字段错误,名称:"+itemName);
		}
		// The Big path formats to exactly three decimals and strips commas before parsing back.
		// Under a comma-grouping locale, 1234.5 becomes "1,234.500", then "1234.500", then 1234.5,
		// which is what numberToChinese receives.
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		String temp = nf.format(sum).replaceAll(",", "");
		if("Big".equals(type)) {
			return StringFunction.numberToChinese(Double.parseDouble(temp));
		}
		// Whole sums print with no decimal point, so 120.0 gives "120" and 98.75 gives "98.75". A
		// fractional sum of 10^7 or more prints in Double's exponent form.
		int temp1 = (int)sum;
		if(sum==temp1) {
			return String.valueOf(temp1);
		}else{
			return String.valueOf(sum);
		}
	
	}
	public String getCodeTypeName(Transaction Sqlca,ASResultSet rs,String itemNO,String codeType,String serialNo)
	throws Exception {
		if(itemNO==null) {
			throw new Exception("字段为空");
		}
		String message="";String sql="";
		// codeType goes in as a quoted literal, while itemNO is spliced in unquoted as a column
		// reference.
		sql = "select getItemName('"+codeType+"',"+itemNO+") as ColumName from Guaranty_info  GI where "+
			 " exists (select 1 from guaranty_relative GR "+
			 " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"+serialNo+"' and GR.GuarantyID=GI.Guarantyid ) "+
			 " and GuarantyType = '020010' and GuarantyArea = '350181'";
		try{
			rs = Sqlca.getResultSet(sql);
			while(rs.next()){
				String ColumName = rs.getString("ColumName");
				if(ColumName==null) ColumName="";
				if(!"".equals(ColumName)) {
					message += ColumName + "/";
				}
			}
			rs.getStatement().close();
			if(!"".equals(message)){
				message=FileList.removeOvers(message, "/");
			}
			return message;
		}catch(Exception e){
			throw  new Exception("\n查询字段错误,名称:"+itemNO);
		}
		
	}
}

/*
 * Fills guaranty fields for a contract document. run reads the SerialNo, Flag and GuarantyType
 * attributes, picks a query helper by Flag and returns one printable string. Most helpers select
 * Guaranty_info rows that guaranty_relative links under ObjectType 'CBContractApply' to the given
 * object number, filtered by guaranty type. getValues sums a numeric column. getValuesNomer,
 * getCodeTypeName and getRightID join non-empty text values with '/', and the count helpers turn a
 * row count into a "0" or "1" marker. Each helper runs its own query and closes its statement.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

public class SelectAllGuarantyInfo extends Bizlet {

	/**
	 * Missing attributes become empty strings, so no helper sees null. Flags ending in Big reuse
	 * the column of their plain flag but ask getValues for the Chinese-numeral form. A flag that
	 * matches no branch falls through to the final run of spaces, so the document still gets a
	 * filler.
	 */
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");    
		String sGuarantyType = (String) this.getAttribute("GuarantyType");
		if (sSerialNo == null)
			sSerialNo = "";
		if (sFlag == null)
			sFlag = "";
		if (sGuarantyType == null)
			sGuarantyType = "";
		// escape quotes before building SQL text
		sSerialNo = sSerialNo.replace("'", "''");
		sGuarantyType = sGuarantyType.replace("'", "''");
		// Passed along as null; each helper assigns its own result set to its parameter, so this
		// variable stays null.
		ASResultSet resultset = null;
		if ("HouseArea".equals(sFlag)) { //建筑面积
			return getValues(Sqlca, resultset, "HouseArea", sSerialNo,
					sGuarantyType, "");
		} else if ("ConfirmValue".equals(sFlag)) {//确认价值
			return getValues(Sqlca, resultset, "ConfirmValue", sSerialNo,
					sGuarantyType, "");
		} else if ("ConfirmValueBig".equals(sFlag)) {//大写确认价值
			return getValues(Sqlca, resultset, "ConfirmValue", sSerialNo,
					sGuarantyType, "Big");
		} else if ("EvalNetValue".equals(sFlag)) {//净值
			return getValues(Sqlca, resultset, "EvalNetValue", sSerialNo,
					sGuarantyType, "");
		} else if ("EvalNetValueBig".equals(sFlag)) {//大写净值
			return getValues(Sqlca, resultset, "EvalNetValue", sSerialNo,
					sGuarantyType, "Big");
		} else if ("RegisterPrice".equals(sFlag)) {//登记价值
			return getValues(Sqlca, resultset, "RegisterPrice", sSerialNo,
					sGuarantyType, "");
		} else if ("RegisterPriceBig".equals(sFlag)) {//大写登记价值
			return getValues(Sqlca, resultset, "RegisterPrice", sSerialNo,
					sGuarantyType, "Big");
		} else if ("Attribute4".equals(sFlag)) {
			return getValues(Sqlca, resultset, "Attribute4", sSerialNo,
					sGuarantyType, "");
		} else if ("CountryArea".equals(sFlag)) {//占地面积
			return getValues(Sqlca, resultset, "CountryArea", sSerialNo,
					sGuarantyType, "");
		} else if ("DealPrice".equals(sFlag)) {//成交价格
			return getValues(Sqlca, resultset, "DealPrice", sSerialNo,
					sGuarantyType, "");
		} else if ("DealPriceBig".equals(sFlag)) {//大写成交价格
			return getValues(Sqlca, resultset, "DealPrice", sSerialNo,
					sGuarantyType, "Big");
		} else if ("Date6".equals(sFlag)) {
			return getValuesNomer(Sqlca, resultset, "Date6", sSerialNo,
					sGuarantyType);
		} else if ("GuarantyArea".equals(sFlag)) {//城镇地区/农村地区
			return getCodeTypeName(Sqlca, resultset, "GuarantyArea",
					"AreaCode", sSerialNo, sGuarantyType);
		} else if ("HouseCount".equals(sFlag)) {//担保物个数
			return getCount(Sqlca, resultset, sSerialNo, sGuarantyType);
		} else if ("HouseCountX".equals(sFlag)) {//子类型10的担保物个数
			return getCountX(Sqlca, resultset, sSerialNo, sGuarantyType);
		} else if ("HouseCountQ".equals(sFlag)) {//子类型20的担保物个数
			return getCountQ(Sqlca, resultset, sSerialNo, sGuarantyType);
		} else if ("PlaceNo".equals(sFlag)) {
			return getValuesNomer(Sqlca, resultset, "PlaceNo", sSerialNo,
					sGuarantyType);
		} else if ("OtherRightID".equals(sFlag)) {
			return getValuesNomer(Sqlca, resultset, "OtherRightID",
					sSerialNo, sGuarantyType);
		} else if ("EvalOrgName".equals(sFlag)) {//评估机构
			return getValuesNomer(Sqlca, resultset, "EvalOrgName",
					sSerialNo, sGuarantyType);
		} else if ("EvalDate".equals(sFlag)) {//评估时间
			return getValuesNomer(Sqlca, resultset, "EvalDate",
					sSerialNo, sGuarantyType);
		} else if ("OtherArea".equals(sFlag)) {
			// Non-empty OtherArea text is wrapped in parentheses, e.g. '12.5' becomes '(12.5)'; an
			// empty result stays empty with no padding.
			String sOtherArea = getValuesNomer(Sqlca, resultset, "OtherArea", sSerialNo, sGuarantyType);
			if (!"".equals(sOtherArea))
				return "(" + sOtherArea + ")";
			else if ("".equals(sOtherArea))
				return "";
		} else if ("OtherAreaRemark".equals(sFlag)) {
			String sOtherAreaRemark = getValuesNomer(Sqlca, resultset,
					"OtherAreaRemark", sSerialNo, sGuarantyType);
			if (!"".equals(sOtherAreaRemark))
				return "(" + sOtherAreaRemark + ")";
			else if ("".equals(sOtherAreaRemark))
				return "";
		} else if ("Location".equals(sFlag)) {//位置
			// Location, RightID, GuarantyName, HouseType and CMLocation return a blank-space
			// filler instead of an empty string when nothing is found.
			String sLocation = getValuesNomer(Sqlca, resultset, "Location",
					sSerialNo, sGuarantyType);
			if (!"".equals(sLocation))
				return sLocation;
			else if ("".equals(sLocation))
				return "               ";
		} else if ("RightID".equals(sFlag)) { //证书编号
			String sRightID = getRightID(Sqlca, resultset, sSerialNo,
					sGuarantyType);
			if (!"".equals(sRightID))
				return sRightID;
			else if ("".equals(sRightID))
				return "               ";
		} else if ("GuarantyName".equals(sFlag)) {//担保物名称
			String sGuarantyName = getValuesNomer(Sqlca, resultset,
					"GuarantyName", sSerialNo, sGuarantyType);
			if (!"".equals(sGuarantyName))
				return sGuarantyName;
			else if ("".equals(sGuarantyName))
				return "               ";
		} else if ("HouseType".equals(sFlag)) { //房屋类型
			// HouseType codes are translated to item names through code type 'AssHouseType'.
			String sGuarantyName = getCodeTypeName(Sqlca, resultset,
					"HouseType", "AssHouseType", sSerialNo, sGuarantyType);
			if (!"".equals(sGuarantyName))
				return sGuarantyName;
			else if ("".equals(sGuarantyName))
			return "               ";
		} else if ("CMLocation".equals(sFlag)) {//抵押物货物放置地点
			// CMLocation ignores the GuarantyType attribute; getCMLocation chooses its own
			// guaranty type.
			String sLocation = getCMLocation(Sqlca, resultset, sSerialNo);
			if (!"".equals(sLocation))
				return sLocation;
			else if ("".equals(sLocation))
				return "               ";
		} 
		return "             ";
	}

	/**
	 * Returns the sum of one numeric column over every matching guaranty, as a plain number or,
	 * with flag "Big", through StringFunction.numberToChinese.
	 */
	public String getValues(Transaction Sqlca, ASResultSet resultset,
			String ColumName, String ObjectNo, String GuarantyType, String flag) throws Exception {
		if (ColumName == null) {
			throw new Exception("字段为空");
		}
		String sValue = "";//值
		double nValue = 0;//金额
		// ColumName is spliced in unquoted as the selected column, so it must be a real
		// Guaranty_info column name; run only passes fixed names.
		String sSql = "select " + ColumName
			+ " from Guaranty_info  GI where exists " +
			"(select 1 from guaranty_relative GR " +
			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
			+ ObjectNo
			+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
			+ GuarantyType + "'";
		try {
			resultset = Sqlca.getResultSet(sSql);
			// All matching guaranties are added together, e.g. two rows holding 120.5 and 79.5
			// give 200.0.
			while (resultset.next()) {
				nValue = nValue + resultset.getDouble(ColumName);
			}
			resultset.getStatement().close();
		} catch (Exception e) {
			// Any query or read failure is replaced by a new exception that carries only the
			// column name.
			throw new Exception("\n查询字段错误,名称:" + ColumName);
		}

		// Rounding to exactly three decimals and then removing grouping commas gives text that
		// Double.parseDouble can read, e.g. 1234.5678 becomes '1,234.568' and then '1234.568'.
		// This relies on the default locale using ',' for grouping and '.' for decimals.
		NumberFormat df = NumberFormat.getInstance();
		df.setMaximumFractionDigits(3);
		df.setMinimumFractionDigits(3);

		sValue = df.format(nValue).replaceAll(",", "");
		if ("Big".equals(flag))
			return StringFunction.numberToChinese(Double
					.parseDouble(sValue));
		else {
			// Whole values drop their decimal part: '200.000' parses to 200.0, equals its int cast
			// 200, and returns '200'. By contrast, 1234.568 fails the check and returns
			// '1234.568'.
			nValue = Double.parseDouble(sValue);
			int num1 = (int) nValue;
			if (nValue == num1)
				return String.valueOf(num1);
			else
				return String.valueOf(nValue);
		}
	}

	/**
	 * Joins the text values of one column over all matching guaranties with '/'; it returns an
	 * empty string when no row has a value.
	 */
	public String getValuesNomer(Transaction Sqlca, ASResultSet resultset,
			String ColumName, String ObjectNo, String GuarantyType)
			throws Exception {
		if (ColumName == null) {
			throw new Exception("字段为空");
		}
		String ColumName1 = "";
		String sSql = "";
		String sValue = "";//值
		// Any '/' inside a stored value is replaced by a full-width slash in SQL, so it cannot be
		// confused with the '/' that separates rows below.
		sSql ="select replace(" + ColumName+",'/','／')" + " as ColumName from Guaranty_info  GI where exists " +
			"(select 1 from guaranty_relative GR " +
			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
			+ ObjectNo
			+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
			+ GuarantyType + "'";
		try {
			resultset = Sqlca.getResultSet(sSql);
			while (resultset.next()) {
				String sValue2 = resultset.getString("ColumName");
				if(sValue2 == null) sValue2 = "";
				// Null and empty values are skipped, so rows 'A', null and 'B' build 'A/B/' before
				// the separator step.
				if (!"".equals(sValue2))
					sValue = sValue + sValue2 + "/";
				
			}
			resultset.getStatement().close();
			// The accumulated text ends with '/' and is passed to FileList.removeOvers with that
			// separator only when at least one value was found.
			if (!"".equals(sValue))
				sValue = FileList.removeOvers(sValue, "/");
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + ColumName);
		}
		return sValue;
	}
	
	/**
	 * Uses the same row selection and '/' joining as getValuesNomer, but each raw column value
	 * goes through the database function getItemName with CodeType, so the result holds item names
	 * rather than stored codes. No full-width slash replacement is done here.
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet resultset,
			String ColumName, String CodeType, String ObjectNo,
			String GuarantyType) throws Exception {
		if (ColumName == null) {
			throw new Exception("字段为空");
		}
		String ColumName1 = "";
		String sSql = "";
		String sValue = "";//值
		sSql ="select getItemName('"+CodeType+"',"+ ColumName+") as ColumName from Guaranty_info  GI where exists " +
			"(select 1 from guaranty_relative GR " +
			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
			+ ObjectNo
			+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
			+ GuarantyType + "'";
		
		try {
			resultset = Sqlca.getResultSet(sSql);
			while (resultset.next()) {
				String sValue2 = resultset.getString("ColumName");
				if(sValue2 == null) sValue2 = "";
				if (!"".equals(sValue2))
					sValue = sValue + sValue2 + "/";
				
			}
			resultset.getStatement().close();
			if (!"".equals(sValue))
				sValue = FileList.removeOvers(sValue, "/");
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + ColumName);
		}
		
		return sValue;
	}
	/**
	 * Returns '0' when one or two guaranties of the type are linked and '1' for none or three or
	 * more, e.g. counts 0, 1, 2 and 3 give '1', '0', '0' and '1'.
	 */
	public String getCount(Transaction Sqlca, ASResultSet resultset,
			 String ObjectNo,
			String GuarantyType) throws Exception {
		String sSql = "select count(*) as cut from Guaranty_info  GI where exists " +
				"(select 1 from guaranty_relative GR " +
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ ObjectNo
				+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
				+ GuarantyType + "'";
		String cut = Sqlca.getString(sSql);
		if(Integer.parseInt(cut)<3&& Integer.parseInt(cut)!=0)
			return "0";
		else 
			return "1";
	}
	/**
	 * Applies the same one-to-two rule as getCount but counts only GuarantySubType '10'; getCountQ
	 * does the same for '20'.
	 */
	public String getCountX(Transaction Sqlca, ASResultSet resultset,
			 String ObjectNo,
			String GuarantyType) throws Exception {
		String sSql = "select count(*) as cut from Guaranty_info  GI where exists " +
				"(select 1 from guaranty_relative GR " +
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ ObjectNo
				+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
				+ GuarantyType + "'" +
						" and GuarantySubType = '10'";
		String cut = Sqlca.getString(sSql);
		if(Integer.parseInt(cut)>=1 && Integer.parseInt(cut)<=2)
			return "0";
		else 
			return "1";
	}
	public String getCountQ(Transaction Sqlca, ASResultSet resultset,
			 String ObjectNo,
			String GuarantyType) throws Exception {
		String sSql = "select count(*) as cut from Guaranty_info  GI where exists " +
				"(select 1 from guaranty_relative GR " +
				" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ ObjectNo
				+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
				+ GuarantyType + "'" +
						" and GuarantySubType = '20'";
		String cut = Sqlca.getString(sSql);
		if(Integer.parseInt(cut)>=1 && Integer.parseInt(cut)<=2)
			return "0";
		else 
			return "1";
	}
	
	/**
	 * The CASE expression turns RightID values '0' and '' into '', so those rows are skipped like
	 * nulls and only other IDs are joined with '/'. Unlike the other text helpers, query errors
	 * here propagate unchanged.
	 */
	public String getRightID(Transaction Sqlca, ASResultSet resultset,
			String ObjectNo,
			String GuarantyType) throws Exception {
		String ColumName1 = "";
		String sSql = "";
		String sValue = "";
		sSql ="select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from Guaranty_info  GI where exists " + 
			"(select 1 from guaranty_relative GR " +
			" where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
			+ ObjectNo
			+ "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType = '"
			+ GuarantyType+"'";
		resultset = Sqlca.getResultSet(sSql);
		while (resultset.next()) {
			String sValue2 = resultset.getString("RightID");
			if(sValue2 == null) sValue2 = "";
			if (!"".equals(sValue2))
				sValue = sValue + sValue2 + "/";
		}
		resultset.getStatement().close();
		if (!"".equals(sValue))
			sValue = FileList.removeOvers(sValue, "/");

		return sValue;
	}

	/**
	 * The serial number is first read as a Business_Contract SerialNo to get its BusinessType; a
	 * null type is treated as empty.
	 */
	public String getCMLocation(Transaction Sqlca, ASResultSet resultset,
			String sSerialNo)
			throws Exception {
		String sSql = "";
		String ColumName1 = "";
		String sValue = "";
		String sValue2 = null;
		sSql = "select BusinessType from Business_Contract where SerialNo  ='" +sSerialNo+"'";
		String businessType = Sqlca.getString(sSql);
		if(businessType == null)
			businessType = "";
		// For business type '1150070' the locations come from guaranties of type '020010' linked
		// under 'CBCreditApply' to the business applications whose Bar_Code_No matches this
		// contract's LOADRELABARCODE.
		if("1150070".equals(businessType)){
			sSql ="select GI.LOCATION  from GUARANTY_INFO GI, GUARANTY_RELATIVE GR, BUSINESS_APPLY BA  where BA.Bar_Code_No in (" +
					"select BC.LOADRELABARCODE FROM BUSINESS_CONTRACT BC WHERE BC.SERIALNO = '"+sSerialNo+"' ) " +
					"AND GI.GUARANTYID = GR.GUARANTYID  " +
					" AND GR.OBJECTTYPE = 'CBCreditApply'" +
					" AND BA.SERIALNO = GR.OBJECTNO  AND GI.GUARANTYTYPE = '020010'";
			resultset = Sqlca.getResultSet(sSql);
			while (resultset.next()) {
				sValue2 = resultset.getString("LOCATION");
				if(sValue2 == null) sValue2 = "";
				if (!"".equals(sValue2))
					sValue = sValue + sValue2 + "/";
			}
			resultset.getStatement().close();
			if (!"".equals(sValue))
				sValue = FileList.removeOvers(sValue, "/");
			return sValue;
		}
		// Every other business type reads Location for type '020010' through the usual
		// 'CBContractApply' link, with the contract serial number used as the object number.
		String sGuarantyType = "020010";
		sValue = getValuesNomer(Sqlca, resultset, "Location",
				sSerialNo, sGuarantyType);
		return sValue;
	}

}

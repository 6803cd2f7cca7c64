/*
 * Answers one question per call about the mortgaged property items linked to a contract
 * application. The Flag attribute picks the field, and SerialNo is the application number. Every
 * helper runs the same filter over Guaranty_info, joined through guaranty_relative and limited to
 * one guaranty type and area, then folds all matching rows into one string. Text fields are joined
 * with '/', numeric fields are summed and formatted, and HouseType is translated through the
 * AssHouseType code list. An unknown Flag returns an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 查询抵押担保信息
 * 
 */
public class SWSelectFQGuarantyInfo extends Bizlet {
	/**
	 * @param 业务流水号 String sSerialNo
	 * @param 当前选择需要获取的信息 String sFlag
	 * @return 当前选择需要获取的信息
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 业务流水号
		String sSerialNo = "";
		String sFlag = ""; // 标志位

		sFlag = (String) this.getAttribute("Flag");
		sSerialNo = (String) this.getAttribute("SerialNo");

		if (sFlag == null)
			sFlag = "";

		if (sSerialNo == null)
			sSerialNo = "";
		// 转义单引号,防止SQL注入
		sSerialNo = sSerialNo.replace("'", "''");
		// The escaped SerialNo is pasted into a string literal in every helper query.
		String sSql = "";
		ASResultSet rs = null;

		Object handleResult = Double.valueOf(0);
		
		// For RightID, OwnerName, Location and PlaceNo, an empty result is replaced by a run of 15
		// spaces instead of an empty string.
		if ("RightID".equals(sFlag)) {
			String sRightID_GQ = getRightID(Sqlca, rs, sSerialNo);
			if(!("".equals(sRightID_GQ))){
				handleResult = (Object)sRightID_GQ;
				return handleResult;
			}else if("".equals(sRightID_GQ)) {
				String sSubNumber1 = "";
				for(int i =0 ; i < 15; i++){
					sSubNumber1 += " ";
				}
				sRightID_GQ = sSubNumber1;
				handleResult = (Object)sRightID_GQ;
				return handleResult;
			}
		}
		
		if ("OwnerName".equals(sFlag)) {
			String sOwnerName_GQ = getOwnerName(Sqlca, rs, sSerialNo);
			if(!("".equals(sOwnerName_GQ))){
				handleResult = (Object)sOwnerName_GQ;
				return handleResult;
			}else if("".equals(sOwnerName_GQ)) {
				String sSubNumber2 = "";
				for(int i =0 ; i < 15; i++){
					sSubNumber2 += " ";
				}
				sOwnerName_GQ = sSubNumber2;
				handleResult = (Object)sOwnerName_GQ;
				return handleResult;
			}
		}
		if ("Location".equals(sFlag)) {
			String sLocationNum = "location";
			sLocationNum =getValuesNomer( Sqlca,rs,"GI.Location",sSerialNo);
			if(!("".equals(sLocationNum))){
				handleResult = (Object)sLocationNum;
				return handleResult;
			}else if("".equals(sLocationNum)) {
				String sSubNumber3 = "";
				for(int i =0 ; i < 15; i++){
					sSubNumber3 += " ";
				}
				sLocationNum = sSubNumber3;
				handleResult = (Object)sLocationNum;
				return handleResult;
			}
			
		}
		if ("PlaceNo".equals(sFlag)) {
			String sPlaceNoNum = "PlaceNo";
			sPlaceNoNum =getValuesNomer( Sqlca,rs,"GI.PlaceNo",sSerialNo);
			if(!("".equals(sPlaceNoNum))){
				handleResult = (Object)sPlaceNoNum;
				return handleResult;
			}else if("".equals(sPlaceNoNum)) {
				String sSubNumber4 = "";
				for(int i =0 ; i < 15; i++){
					sSubNumber4 += " ";
				}
				sPlaceNoNum = sSubNumber4;
				handleResult = (Object)sPlaceNoNum;
				return handleResult;
			}
		}

		// Area fields are summed and printed plainly. EvalNetValue and DealPriceBig pass 'Big', so
		// their sum comes back through StringFunction.numberToChinese.
		if ("HouseArea".equals(sFlag)) {
			sSql = getValues(Sqlca,rs,"GI.HouseArea",sSerialNo,"");
			handleResult = (Object)sSql;
			return handleResult;
		}
		if ("CountryArea".equals(sFlag)) {
			sSql = getValues(Sqlca,rs,"GI.CountryArea",sSerialNo,"");
			handleResult = (Object)sSql;
			return handleResult;
		}
		
		if ("EvalNetValue".equals(sFlag)) {
		    sSql = getValues( Sqlca, rs, "GI.EvalNetValue",sSerialNo,"Big");
		    handleResult = (Object)sSql;
			return handleResult;
		}
		if ("DealPrice".equals(sFlag)) {
			sSql = getValues( Sqlca, rs, "GI.DealPrice", sSerialNo,"");
			handleResult = (Object)sSql;
			return handleResult;
		}
		if ("DealPriceBig".equals(sFlag)) {
			sSql = getValues( Sqlca, rs, "GI.DealPrice", sSerialNo,"Big");
			handleResult = (Object)sSql;
			return handleResult;
		}
		
		// HouseType returns the AssHouseType item names of the matching properties, joined the
		// same way as the text fields.
		if ("HouseType".equals(sFlag)) {
			sSql = getCodeTypeName( Sqlca, rs, "GI.HouseType", "AssHouseType",sSerialNo);
			handleResult = (Object)sSql;
			return handleResult;
		}
		return "";
	}
	/**
	 * 权证号,获取多个值
	 */
	public String getRightID(Transaction Sqlca,ASResultSet rs,String sSerialNo) throws Exception {
		String sSql = "";
		String sRightID = "";
		String sRightID_Return = "";
		// A RightID of '0' is turned into an empty value in SQL, and null or empty values are
		// skipped below, so such rows add nothing.
		sSql = "select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID "
				+ "from  Guaranty_info  GI where exists " 
				+ "(select 1 from guaranty_relative GR " + " where GR.ObjectType = 'SWContractApply' " 
				+ "and GR.ObjectNo = '"+sSerialNo+"' and GR.GuarantyID=GI.Guarantyid ) "
				+ "and GuarantyType = '020010' and GuarantyArea = '350181'";

		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sRightID = rs.getString("RightID");
			if (sRightID == null)
				sRightID = "";
			// Each kept value is followed by '/', so 'A' and 'B' build 'A/B/'. That text goes
			// through FileList.removeOvers with '/' only when something was kept, which means no
			// rows give ''.
			if (!"".equals(sRightID))
				sRightID_Return += sRightID + "/";
		}
		rs.getStatement().close();
		if (!"".equals(sRightID_Return))
			sRightID_Return = FileList.removeOvers(sRightID_Return, "/");
		return sRightID_Return;

	}
	/**
	 * 坐落/位置等字段值,获取多个值
	 */
	public String getValuesNomer(Transaction Sqlca,ASResultSet rs,String sColumName,String sSerialNo) throws Exception {
		// The column expression is pasted straight into the select list, so callers pass a
		// qualified column such as GI.Location.
		if (sColumName == null) {
			throw new Exception("字段为空");
		}
		String sSql = "";
		String sValue = "";
		String sValue_Return = "";
		sSql = "select  " + sColumName + " as ColumName "
				+ "from Guaranty_info  GI where exists " + "(select 1 from guaranty_relative GR "
				+ " where GR.ObjectType = 'SWContractApply' " + "and GR.ObjectNo = '"+sSerialNo+"' and GR.GuarantyID=GI.Guarantyid ) "
				+ " and GuarantyType = '020010' and GuarantyArea = '350181'";
		try {
			rs = Sqlca.getResultSet(sSql);

			while (rs.next()) {
				sValue = rs.getString("ColumName");
				if (sValue == null)
					sValue = "";
				if (!"".equals(sValue))
					sValue_Return += sValue + "/";
			}
			rs.getStatement().close();
			if (!"".equals(sValue_Return))
				sValue_Return = FileList.removeOvers(sValue_Return, "/");
		} catch (Exception e) {
			// Any failure in the query or the reading is rethrown as a new exception that names
			// the column.
			throw new Exception("\n查询字段错误,名称:" + sColumName);
		}
		return sValue_Return;
	}
	/**
	 * 共有人,获取多个值
	 */
	public String getOwnerName(Transaction Sqlca,ASResultSet rs,String sSerialNo) throws Exception {
		String sOwnerName= "";
		String sOwnerName_Return = "";
		
		// Owner names come from Guaranty_Owner for every matching property, so a property with
		// several owners adds each name to the '/'-joined list.
		rs = Sqlca.getResultSet(" select OwnerName from Guaranty_Owner where GuarantyID in( " 
				+ "select GI.GuarantyID from Guaranty_info GI where exists  "
				+ "(select 1 from guaranty_relative GR where GR.ObjectType = 'SWContractApply' and GR.ObjectNo = "
				+ "'"+sSerialNo+"' and "
				+ " GR.GuarantyID=GI.Guarantyid ) and GI.GuarantyType = '020010' and GuarantyArea = '350181')");

		while (rs.next()) {
			sOwnerName = rs.getString("OwnerName");
			if (sOwnerName == null)
				sOwnerName = "";
			if (!"".equals(sOwnerName))
				sOwnerName_Return += sOwnerName + "/";
		}
		rs.getStatement().close();
			if(!"".equals(sOwnerName_Return))
				sOwnerName_Return = FileList.removeOvers(sOwnerName_Return, "/");
		return sOwnerName_Return;
	}

	/**
	 * 面积/评估净值/成交价格,获取多个值的和
	 */
	public String getValues(Transaction Sqlca, ASResultSet rs, String sColumName,
			String sSerialNo,String sFlag) throws Exception {
		if (sColumName == null) {
			throw new Exception("字段为空");
		}
			String sSql = "";
			double sValue = 0.0;
			double sValue_Return = 0.0;
	
			sSql = "select " + sColumName + " as ColumNAame "
					+ "from Guaranty_info  GI where exists "
					+ "(select 1 from guaranty_relative GR " 
					+ " where GR.ObjectType = 'SWContractApply' "
					+ "and GR.ObjectNo = '"+sSerialNo+"' and GR.GuarantyID=GI.Guarantyid ) "
					+ "and GuarantyType = '020010' and GuarantyArea = '350181'";
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				// Each row's value is read as a double and added. With no rows the sum stays 0,
				// and the plain result is '0'.
				sValue = rs.getDouble("ColumNAame");
				sValue_Return = sValue_Return + sValue;
			}
			rs.getStatement().close();
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + sColumName);
		}
			// The sum is first rounded to exactly three decimals with the default-locale format,
			// and its ',' grouping is removed, so 1234.5 becomes '1,234.500' and then '1234.500'.
			NumberFormat sNF = NumberFormat.getInstance();
			sNF.setMaximumFractionDigits(3);
			sNF.setMinimumFractionDigits(3);
			sSql = sNF.format(sValue_Return);
			sSql = sSql.replaceAll(",", "");
			// 'Big' hands that three-decimal value to StringFunction.numberToChinese.
			if ("Big".equals(sFlag)) {
				sSql=StringFunction.numberToChinese(Double.parseDouble(sSql));
			}else{
				// Otherwise a whole sum prints as an integer, so 1200 + 300 gives '1500'. A
				// fractional sum such as 12.5 + 3.25 gives '15.750', which stripTrailingZeros
				// trims to '15.75'.
				int sValue_Return1 = (int) sValue_Return;
				if(sValue_Return==sValue_Return1){
					sSql = Integer.toString(sValue_Return1);
				}else
					sSql = new BigDecimal(sSql).stripTrailingZeros().toPlainString();
			}
			return sSql;
	}
	
	
	

	/**
	 * 获取字段值在指定代码类型下对应的名称,获取多个值
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs,
			String sColumName, String sTypeno, String sSerialNo) throws Exception {
		if (sColumName == null) {
			throw new Exception("字段为空");
		}
		String sSql = "";
		String sValue = "";
		String sValue_Return = "";
		// getItemName maps each row's column value through the code type passed as sTypeno, and
		// the resulting names are joined with '/' as in getValuesNomer.
		sSql = "select getItemName(" + "'" + sTypeno + "'" + "," + sColumName
				+ ") as ColumName " + "from Guaranty_info  GI where exists "
				+ "(select 1 from guaranty_relative GR " 
				+ " where GR.ObjectType = 'SWContractApply' " 
				+ "and GR.ObjectNo = '"+sSerialNo+"' and GR.GuarantyID=GI.Guarantyid ) "
				+ "and GuarantyType = '020010' and GuarantyArea = '350181'";
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				sValue = rs.getString("ColumName");
				if (sValue == null)
					sValue = "";
				if (!"".equals(sValue))
					sValue_Return += sValue + "/";
			}
			rs.getStatement().close();
			if (!"".equals(sValue_Return))
				sValue_Return = FileList.removeOvers(sValue_Return, "/");

		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + sColumName);
		}
		return sValue_Return;
	}
}

/*
 * Looks up the guaranty objects tied to a contract (Guaranty_info rows that guaranty_relative
 * links to the contract number under ObjectType 'CBContractApply') and returns one text value
 * selected by the Flag attribute. run turns null attributes into empty strings and sends each
 * recognised flag to a helper. getValues sums a numeric column, getValuesNomer and getCodeTypeName
 * join text values with "/", the count helpers map a count to "0" or "1", and getRightID and
 * getCMLocation handle one field each. Every contract query filters GuarantyType by prefix (LIKE
 * 'type%'), so an empty type matches every linked guaranty. Helpers that open a result set close
 * its statement before returning, and the rs argument is only overwritten.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 合同
 * 获取担保物信息,Flag 确定以下字段,多个值以斜线方式组合(/)
 * "HouseArea"建筑面积 "ConfirmValue"评估价值 "ConfirmValueBig"评估价值（大写） "Date6"抵押登记日期
 * "RegisterPrice"注册金额 "RegisterPriceBig"注册金额(大写) "GuarantyArea"地区
 */
public class SelectAllGuarantyObjectInfo extends Bizlet {
	/**
	 * GuarantyType 担保类型 SerialNo 合同号
	 */
	@Override
	@SuppressWarnings("deprecation")
	public Object run(Transaction Sqlca) throws Exception {
		// 传入参数
		String sSerialNo = (String) this.getAttribute("SerialNo");// 合同号
		// Flag is compared as a whole string against the names below, so a slash-combined value
		// matches nothing and falls through to the blank default at the end.
		String sFlag = (String) this.getAttribute("Flag");
		String sGuarantyType = (String) this.getAttribute("GuarantyType");// 抵押方式

		// 处理null
		if (sSerialNo == null)
			sSerialNo = "";
		if (sFlag == null)
			sFlag = "";
		if (sGuarantyType == null)
			sGuarantyType = "";
		// 式样变量
		ASResultSet rs = null; // 记录集对象
		// The numeric flags and their "Big" variants query the same column; the variants only pass
		// "Big" so that getValues renders the sum through StringFunction.numberToChinese.
		if ("HouseArea".equals(sFlag)) {
			return getValues(Sqlca, rs, "HouseArea", sSerialNo, sGuarantyType, "");
		}
		if ("ConfirmValue".equals(sFlag)) {
			return getValues(Sqlca, rs, "ConfirmValue", sSerialNo, sGuarantyType, "");
		}
		if ("ConfirmValueBig".equals(sFlag)) {
			return getValues(Sqlca, rs, "ConfirmValue", sSerialNo, sGuarantyType, "Big");
		}
		if ("EvalNetValue".equals(sFlag)) {
			return getValues(Sqlca, rs, "EvalNetValue", sSerialNo, sGuarantyType, "");
		}
		if ("EvalNetValueBig".equals(sFlag)) {
			return getValues(Sqlca, rs, "EvalNetValue", sSerialNo, sGuarantyType, "Big");
		}
		if ("RegisterPrice".equals(sFlag)) {
			return getValues(Sqlca, rs, "RegisterPrice", sSerialNo, sGuarantyType, "");
		}
		if ("RegisterPriceBig".equals(sFlag)) {
			return getValues(Sqlca, rs, "RegisterPrice", sSerialNo, sGuarantyType, "Big");
		}
		if ("Attribute4".equals(sFlag)) {
			return getValues(Sqlca, rs, "Attribute4", sSerialNo, sGuarantyType, "");
		}
		if ("CountryArea".equals(sFlag)) {
			return getValues(Sqlca, rs, "CountryArea", sSerialNo, sGuarantyType, "");
		}
		if ("DealPrice".equals(sFlag)) {
			return getValues(Sqlca, rs, "DealPrice", sSerialNo, sGuarantyType, "");
		}
		if ("DealPriceBig".equals(sFlag)) {
			return getValues(Sqlca, rs, "DealPrice", sSerialNo, sGuarantyType, "Big");
		}
		// Date6 and the other text flags go through getValuesNomer, which joins the values of all
		// matched guaranties instead of adding them.
		if ("Date6".equals(sFlag)) {
			return getValuesNomer(Sqlca, rs, "Date6", sSerialNo, sGuarantyType);
		}
		if ("GuarantyArea".equals(sFlag)) {
			return getCodeTypeName(Sqlca, rs, "GuarantyArea", "AreaCode", sSerialNo, sGuarantyType);
		}
		// The three count flags ignore Flag-specific columns and return "0" when one or two
		// guaranties match, otherwise "1".
		if ("HouseCount".equals(sFlag)) {
			return getCount(Sqlca, rs, sSerialNo, sGuarantyType);
		}
		if ("HouseCountX".equals(sFlag)) {
			return getCountX(Sqlca, rs, sSerialNo, sGuarantyType);
		}
		if ("HouseCountQ".equals(sFlag)) {
			return getCountQ(Sqlca, rs, sSerialNo, sGuarantyType);
		}

		if ("PlaceNo".equals(sFlag)) {
			return getValuesNomer(Sqlca, rs, "PlaceNo", sSerialNo, sGuarantyType);
		}
		if ("OtherRightID".equals(sFlag)) {
			return getValuesNomer(Sqlca, rs, "OtherRightID", sSerialNo, sGuarantyType);
		}
		if ("EvalOrgName".equals(sFlag)) {
			return getValuesNomer(Sqlca, rs, "EvalOrgName", sSerialNo, sGuarantyType);
		}
		if ("EvalDate".equals(sFlag)) {
			return getValuesNomer(Sqlca, rs, "EvalDate", sSerialNo, sGuarantyType);
		}
		// A non-empty joined value is wrapped in parentheses, while an empty one stays empty; the
		// else-if is always true when reached, so a matched flag never falls through.
		if ("OtherArea".equals(sFlag)) {
			String sTemp = getValuesNomer(Sqlca, rs, "OtherArea", sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return "(" + sTemp + ")";
			} else if ("".equals(sTemp)) {
				return "";
			}
		}
		if ("OtherAreaRemark".equals(sFlag)) {
			String sTemp = getValuesNomer(Sqlca, rs, "OtherAreaRemark", sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return "(" + sTemp + ")";
			} else if ("".equals(sTemp)) {
				return "";
			}
		}
		// For Location, RightID, GuarantyName, HouseType and CMLocation an empty result is
		// replaced by a fixed run of spaces rather than by "".
		if ("Location".equals(sFlag)) {
			String sTemp = getValuesNomer(Sqlca, rs, "Location", sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return sTemp;
			} else if ("".equals(sTemp)) {
				return "               ";
			}
		}
		if ("RightID".equals(sFlag)) {
			String sTemp = getRightID(Sqlca, rs, sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return sTemp;
			} else if ("".equals(sTemp)) {
				return "               ";
			}
		}
		if ("GuarantyName".equals(sFlag)) {
			String sTemp = getValuesNomer(Sqlca, rs, "GuarantyName", sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return sTemp;
			} else if ("".equals(sTemp)) {
				return "               ";
			}
		}
		if ("HouseType".equals(sFlag)) {
			String sTemp = getCodeTypeName(Sqlca, rs, "HouseType", "AssHouseType", sSerialNo, sGuarantyType);
			if (!"".equals(sTemp)) {
				return sTemp;
			} else if ("".equals(sTemp)) {
				return "               ";
			}
		}
		if ("CMLocation".equals(sFlag)) {
			String sTemp = getCMLocation(Sqlca, rs, sSerialNo);
			if (!"".equals(sTemp)) {
				return sTemp;
			} else if ("".equals(sTemp)) {
				return "               ";
			}
		}

		// Any flag not matched above, including the empty flag, yields this run of spaces.
		return "             ";
	}

	/**
	 * 求金额和 ColumNAame :需要查询的字段
	 */
	public String getValues(Transaction Sqlca, ASResultSet rs, String ColumNAame, String SerialNo, String GuarantyType,
			String Flag) throws Exception {

		if (ColumNAame == null) {
			throw new Exception("字段为空");
		}
		String sSql = "";
		double sTempValues = 0d;
		double sReturnValues = 0d;
		// Every matched guaranty contributes one row, so the loop below adds the column over all
		// guaranties of the contract.
		sSql = "select " + ColumNAame + " from Guaranty_info  GI where exists"
				+ " (select 1 from guaranty_relative GR "
				+ " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
				+ escapeLiteral(GuarantyType) + "%'";
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				sTempValues = rs.getDouble(ColumNAame);
				sReturnValues += sTempValues;
			}
			rs.getStatement().close();
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + ColumNAame);
		}
		// Fixing three decimals rounds the sum, and removing commas strips the grouping the
		// default format adds, so the text parses back as a double: 1234.5 becomes "1,234.500" and
		// then "1234.500".
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(3);
		String sTempReturnValues = nf.format(sReturnValues).replaceAll(",", "");
		if ("Big".equals(Flag)) { // 参数为大写
			// The Chinese form is built from the rounded three-decimal value, not from the raw
			// sum.
			return StringFunction.numberToChinese(Double.parseDouble(sTempReturnValues));
		} else {
			// The plain path uses the rounded text too: 1500.0 gives "1500",
			// 1500.25 gives "1500.25".
			sReturnValues = Double.parseDouble(sTempReturnValues);
			// Casting to int detects whole numbers; a sum beyond int range saturates the cast,
			// fails the equality and takes the BigDecimal path, so 3000000000.0 still comes out as
			// "3000000000".
			int TempValues = (int) sReturnValues; // 判断是否整数
			if (sReturnValues == TempValues) {
				return String.valueOf(TempValues);
			} else {
				// stripTrailingZeros drops the padding the format added, and toPlainString avoids
				// exponent notation: "2.100" becomes "2.1".
				return new BigDecimal(sTempReturnValues).stripTrailingZeros().toPlainString();
			}

		}
	}

	/**
	 * 求组合值 ColumName :需要查询的字段
	 */
	public String getValuesNomer(Transaction Sqlca, ASResultSet rs, String ColumName, String SerialNo,
			String GuarantyType) throws Exception {
		if (ColumName == null) {
			throw new Exception("字段为空");
		}
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";

		// Slashes inside a stored value are replaced by a full-width slash, so the "/" used as a
		// separator below can only come from the join.
		sSql = "select replace(" + ColumName + ",'/','／') as ColumName from Guaranty_info  GI where exists"
				+ " (select 1 from guaranty_relative GR "
				+ " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
				+ escapeLiteral(GuarantyType) + "%'";
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				sTempValues = rs.getString("ColumName");
				if (sTempValues == null)
					sTempValues = "";
				// Null and empty values are skipped, so no empty segment is joined.
				if (!"".equals(sTempValues)) {
					sReturnValues += sTempValues + "/";
				}
			}
			rs.getStatement().close();
			// removeOvers is applied only when something was joined; with no rows or only blank
			// values the method returns "".
			if (!"".equals(sReturnValues)) {
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
			}
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + ColumName);
		}
		return sReturnValues;
	}

	/**
	 * 求组合值 ColumName :需要查询的字段 CodeType :代码项
	 */
	public String getCodeTypeName(Transaction Sqlca, ASResultSet rs, String ColumName, String CodeType, String SerialNo,
			String GuarantyType) throws Exception {
		if (ColumName == null) {
			throw new Exception("字段为空");
		}
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		// Each row returns the database function getItemName applied to the code type and the
		// column value; unlike getValuesNomer, slashes in those results are not replaced.
		sSql = "select getItemName('" + CodeType + "'," + ColumName + ") as ColumName from Guaranty_info  GI where exists"
				+ " (select 1 from guaranty_relative GR "
				+ " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
				+ escapeLiteral(GuarantyType) + "%'";
		try {
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				sTempValues = rs.getString("ColumName");
				if (sTempValues == null)
					sTempValues = "";
				if (!"".equals(sTempValues)) {
					sReturnValues += sTempValues + "/";
				}
			}
			rs.getStatement().close();
			if (!"".equals(sReturnValues)) {
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
			}
		} catch (Exception e) {
			throw new Exception("\n查询字段错误,名称:" + ColumName);
		}
		return sReturnValues;
	}

	/**
	 * 担保物数量为 1 至 2 个时返回 "0",否则返回 "1"
	 */
	public String getCount(Transaction Sqlca, ASResultSet rs, String SerialNo, String GuarantyType) throws Exception {
		// Counts all guaranties that match the contract and the type prefix, with no subtype
		// filter.
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
						+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
						+ escapeLiteral(GuarantyType) + "%'");
		// Only a count of 1 or 2 gives "0"; a count of 0, or 3 and above, gives "1", so 3
		// guaranties yield "1".
		if (Integer.parseInt(sCount) < 3 && Integer.parseInt(sCount) != 0) {
			return "0";
		}
		return "1";
	}

	/**
	 * GuarantySubType 为 10 的担保物数量为 1 至 2 个时返回 "0",否则返回 "1"
	 */
	public String getCountX(Transaction Sqlca, ASResultSet rs, String SerialNo, String GuarantyType) throws Exception {
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
						+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
						+ escapeLiteral(GuarantyType) + "%'"
						+ " and GuarantySubType = '10'");
		// Same 1 to 2 test as getCount, written as a range, but only over guaranties whose
		// GuarantySubType is '10'; getCountQ below does the same for '20'.
		if (Integer.parseInt(sCount) >= 1 && Integer.parseInt(sCount) <= 2) {
			return "0";
		}
		return "1";
	}

	/**
	 * GuarantySubType 为 20 的担保物数量为 1 至 2 个时返回 "0",否则返回 "1"
	 */
	public String getCountQ(Transaction Sqlca, ASResultSet rs, String SerialNo, String GuarantyType) throws Exception {
		String sCount = Sqlca.getString(
				"select count(*) as cut from Guaranty_info  GI where exists (select 1 from guaranty_relative GR where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
						+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
						+ escapeLiteral(GuarantyType) + "%'"
						+ " and GuarantySubType = '20'");
		if (Integer.parseInt(sCount) >= 1 && Integer.parseInt(sCount) <= 2) {
			return "0";
		}
		return "1";
	}

	/**
	 * 取产证号
	 */
	public String getRightID(Transaction Sqlca, ASResultSet rs, String SerialNo, String GuarantyType) throws Exception {
		String sSql = "";
		String sTempValues = "";
		String sReturnValues = "";
		// A RightID of '0' or '' is turned into '' in SQL so such rows are skipped by the join
		// below.
		sSql = "select (case when RightID = '0' then '' when RightID='' then '' else  RightID end) as RightID from Guaranty_info  GI where exists"
				+ " (select 1 from guaranty_relative GR "
				+ " where GR.ObjectType = 'CBContractApply' and GR.ObjectNo = '"
				+ escapeLiteral(SerialNo) + "' and GR.GuarantyID=GI.Guarantyid ) and GuarantyType like '"
				+ escapeLiteral(GuarantyType) + "%'";
		// Unlike the other joining helpers this one has no try block, so a query failure
		// propagates with its original exception.
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempValues = rs.getString("RightID");
			if (sTempValues == null)
				sTempValues = "";
			if (!"".equals(sTempValues)) {
				sReturnValues += sTempValues + "/";
			}
		}
		rs.getStatement().close();
		if (!"".equals(sReturnValues)) {
			sReturnValues = FileList.removeOvers(sReturnValues, "/");
		}
		return sReturnValues;
	}

	/**
	 * 取物理地址 : 贷款品种为 1150070 时取关联授信申请下担保物的地址,否则取合同下担保物的地址
	 */
	public String getCMLocation(Transaction Sqlca, ASResultSet rs, String SerialNo) throws Exception {
		String sTempValues = "";
		String sReturnValues = "";
		String sSql = "";
		// 获取贷款品种
		String sBusinessTypes = Sqlca
				.getString("select BusinessType from Business_Contract where SerialNo  ='" + escapeLiteral(SerialNo) + "'");
		if (sBusinessTypes == null)
			sBusinessTypes = "";
		// For this loan type the addresses come from the credit application whose Bar_Code_No
		// equals the contract's LOADRELABARCODE, through links of ObjectType 'CBCreditApply', with
		// GuarantyType matched exactly as '020010' rather than by prefix.
		if ("1150070".equals(sBusinessTypes)) {
			sSql = "select GI.LOCATION  " + "from GUARANTY_INFO GI," + " GUARANTY_RELATIVE GR,"
					+ " BUSINESS_APPLY BA" + "  where BA.Bar_Code_No in" + " (select BC.LOADRELABARCODE"
					+ " FROM BUSINESS_CONTRACT BC" + " WHERE BC.SERIALNO = '" + escapeLiteral(SerialNo) + "'"
					+ " ) AND GI.GUARANTYID = GR.GUARANTYID " + "  AND GR.OBJECTTYPE = 'CBCreditApply'"
					+ " AND BA.SERIALNO = GR.OBJECTNO" + "  AND GI.GUARANTYTYPE = '020010'";
			rs = Sqlca.getResultSet(sSql);
			while (rs.next()) {
				sTempValues = rs.getString("LOCATION");
				if (sTempValues == null)
					sTempValues = "";
				if (!"".equals(sTempValues)) {
					sReturnValues += sTempValues + "/";
				}
			}
			rs.getStatement().close();
			if (!"".equals(sReturnValues)) {
				sReturnValues = FileList.removeOvers(sReturnValues, "/");
			}
			return sReturnValues;
		} else {
			// Otherwise the contract's own guaranties are used with the type prefix fixed to
			// '020010', regardless of the GuarantyType attribute run received.
			sReturnValues = getValuesNomer(Sqlca, rs, "Location", SerialNo, "020010");
			return sReturnValues;
		}
	}

	/**
	 * Doubles each single quote so a value stays inside its SQL string literal, for example a'b
	 * becomes a''b; null is passed through unchanged.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

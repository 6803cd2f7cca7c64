/*
 * Turns one organization's permission settings into SQL condition fragments. The constructor reads
 * the ORG_INFO row and lets the user's own city override the organization's. It checks membership
 * in the configuration organization and builds type, flow and city conditions, each containing the
 * ${TableName} placeholder. The get*Where methods then put the caller's column name in place of
 * that placeholder.
 */
package com.velvora.web;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;

import java.util.ArrayList;

/**
 * 资源权限类，该类定义了权限的相关操作
 */
public class ASRight {
	// 允许的资源品种
	private ArrayList<String> AllowedType = null;
	// 不允许的资源品种
	private ArrayList<String> UnallowedType = null;
	// 允许的资源权限
	private ArrayList<String> AllowedFlow = null;
	// 不允许的资源权限
	private ArrayList<String> UnAllowedFlow = null;
	// 资料管理权限区域
	private ArrayList<String> AllowedArea = null;

	// 机构代码
	private String OrgID = null;
	// 配置信息机构的编号
	private final String sPreOrgID = "100200";

	// 权限语句
	private String TypeWhere = null;
	private String FlowWhere = null;
	/**
	 * CityWhere is "" when no city is configured; otherwise it is an in-subquery over dealer
	 * cities.
	 */
	private String CityWhere = null;

	// 城市选项
	public String sCity = "";

	/**
	 * True only when org_belong links this organization to sPreOrgID.
	 */
	private boolean Flag = false;

	/**
	 *资源权限类构造函数,初始化资源权限
	 */
	public ASRight(String OrganizationCode, String userID, Transaction Sqlca) throws Exception {
		OrgID = OrganizationCode;
		// 初始化权限
		String sAllowedType = "";
		String sUnallowedType = "";
		String sAllowedFlow = "";
		String sUnAllowedFlow = "";

		// 查找机构权限配置信息
		String sSql = "select AllowedType,UnallowedType,AllowedFlow,UnAllowedFlow,City"
				+ " from ORG_INFO where OrgID = '" + String.valueOf(OrganizationCode).replace("'", "''") + "'";

		// Only the first matching row is read; with no row the constructor throws and no condition
		// is built.
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		if (rs.next()) {
			sAllowedType = rs.getString("AllowedType");
			sUnallowedType = rs.getString("UnallowedType");
			sAllowedFlow = rs.getString("AllowedFlow");
			sUnAllowedFlow = rs.getString("UnAllowedFlow");
			sCity = rs.getString("City");
			rs.close();

			// 如果不为空时使用用户定义的城市权限
			sSql = "select Attribute1 as City from USER_INFO where UserID = '" + String.valueOf(userID).replace("'", "''") + "'";
			rs = Sqlca.getASResultSet(sSql);
			// A non-empty Attribute1 on the user replaces the organization's City value.
			if (rs.next()) {
				String UserCity = rs.getString("City");
				if (UserCity != null && !"".equals(UserCity))
					sCity = UserCity;
			}

			// 判断本机构是否属于配置信息机构
			rs.close();
			sSql = "select 'X' from org_belong where belongorgid = '" + String.valueOf(OrganizationCode).replace("'", "''") + "'"
					+ " and orgid = '" + sPreOrgID + "' ";
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next())
				Flag = true;
			else
				Flag = false;
			rs.close();

			// Each setting is an "@"-separated list, so "A@B" becomes [A, B], and a null or empty
			// setting gives an empty list.
			AllowedType = Split(sAllowedType, "@");
			UnallowedType = Split(sUnallowedType, "@");
			AllowedFlow = Split(sAllowedFlow, "@");
			UnAllowedFlow = Split(sUnAllowedFlow, "@");
			// For allowed [A, B] and unallowed [C] this yields " and ${TableName} in('A','B') and
			// ${TableName} not in('C')"; an empty list adds nothing.
			TypeWhere = createWhere("${TableName}", AllowedType, true)
					+ createWhere("${TableName}", UnallowedType, false);

			FlowWhere = createWhere("${TableName}", AllowedFlow, true)
					+ createWhere("${TableName}", UnAllowedFlow, false);

			// The city condition tests dealer_info.city and is wrapped in a subquery that keeps
			// purchase_parameter serial numbers whose dealer is in those cities.
			String CityType = createWhere("dealer_info.city", Split(sCity, "@"), true);
			if (CityType != null && !"".equals(CityType)) {
				CityWhere = " and ${TableName} in ("
						+ "select distinct purchase_parameter.serialno from dealer_info,purchase_parameter where dealer_info.dealerid = purchase_parameter.dealerid "
						+ CityType + ")";
			} else {
				CityWhere = "";
			}
		} else {
			rs.close();
			throw new Exception("该机构信息不存在！");
		}
	}

	/**
	 * 返回处理好的字符组
	 * 
	 * @param Context
	 *            将要转换的字符串
	 * @param Slice
	 *            分隔符
	 */
	public ArrayList<String> Split(String Context, String Slice) {
		ArrayList<String> al = new ArrayList<>();
		if (Context == null || "".equals(Context))
			return al;

		// String.split treats Slice as a regular expression and drops trailing empty parts, so
		// "A@B@" gives [A, B] while "A@@B" keeps an empty middle entry.
		String[] parts = Context.split(Slice);
		for (int i = 0; i < parts.length; i++) {
			al.add(parts[i]);
		}

		System.out.println(al.toString());
		return al;
	}

	/**
	 * 组合成字符串
	 * 
	 * @param Condition
	 *            条件
	 * @param al
	 *            参与组合的取值列表
	 * @param In
	 *            In or Not In
	 */
	public String createWhere(String Condition, ArrayList<String> al, boolean In) {
		String sin = "";
		if (al == null || al.size() == 0)
			return sin;
		// Values are quoted and comma-separated, so [A, B] with In false gives " and col not
		// in('A','B')".
		sin = " and " + Condition;
		if (In)
			sin += " in(";
		else
			sin += " not in(";

		for (int i = 0; i < al.size(); i++) {
			// This drops entries such as the empty middle part that Split keeps for "@@".
			if (al.get(i) == null || "".equals(al.get(i)))
				continue;
			sin += "'" + al.get(i) + "'";
			if (i + 1 != al.size())
				sin += ",";
		}
		sin += ")";
		return sin;
	}

	/**
	 * 用指定的表名替换权限语句
	 */
	public String replace(String input, String table) {
		// Null or empty conditions pass through unchanged; a null or empty table name just removes
		// the placeholder.
		if (input == null || "".equals(input))
			return input;
		if (table == null || "".equals(table))
			table = "";
		return StringFunction.replace(input, "${TableName}", table);
	}

	/**
	 * 返回流程权限
	 */
	public String getFlowWhere(String table) {
		return replace(FlowWhere, table);
	}

	/**
	 * 返回品种权限
	 */
	public String getTypeWhere(String table) {
		return replace(TypeWhere, table);
	}

	/**
	 * 返回城市权限
	 */
	public String getCityWhere(String table) {
		return replace(CityWhere, table);
	}

	/**
	 * 返回是否属于配置信息机构
	 */
	public boolean getFlag() {
		return Flag;
	}

	/**
	 * 返回配置信息机构编号
	 */
	public String getPreOrgID() {
		return sPreOrgID;
	}

	/**
	 * 返回机构编号
	 */
	public String getOrgID() {
		return OrgID;
	}
}

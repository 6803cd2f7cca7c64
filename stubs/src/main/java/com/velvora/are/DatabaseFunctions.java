/*
 * Stand-in for the bank's database functions the code's SQL calls (Oracle functions of the bank's schema), registered
 * in H2 by etc/schema/006-seldetia.sql as "create alias ... for 'com.velvora.are.DatabaseFunctions.<name>'": compiled
 * classes, so H2 does not compile their source each time it opens the database. Each is written from how the SQL
 * calling it and the Java beside it read it; the README (Oracle forms) names the choices no caller tells.
 */
package com.velvora.are;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.Set;

public class DatabaseFunctions {

	/** The first column of the first row of a query, its values bound in order. */
	private static String one(Connection c, String sql, String... values) throws SQLException {
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				p.setString(i + 1, values[i]);
			ResultSet r = p.executeQuery();
			return r.next() ? r.getString(1) : null;
		}
	}

	/**
	 * The base rate of a term (months) and a rate type, as InterestRateConfig.getBaseRateVaue: the last row by
	 * EffectDate of RATE_INFO in force (Status 1) with MinTerm < term <= MaxTerm, 0 when none.
	 */
	public static BigDecimal getBaseRate(Connection c, int term, String rateType) throws SQLException {
		BigDecimal v = BigDecimal.ZERO;
		try (PreparedStatement p = c.prepareStatement("select MinTerm, MaxTerm, RateValue from RATE_INFO where RateType = ? and Status = '1' order by EffectDate")) {
			p.setString(1, rateType);
			ResultSet r = p.executeQuery();
			while (r.next())
				if (r.getInt(1) < term && term <= r.getInt(2)) v = r.getBigDecimal(3);
		}
		return v;
	}

	/**
	 * The rate of a currency to a base currency, as ERateConfig.getERate: Price x Unit of the latest ERATE_INFO row
	 * with a rate of each (of those in force on the date, when one is given), one over the other; 1 for the same
	 * currency, 0 when one is missing.
	 */
	public static Double getERate(Connection c, String currency, String base, String date) throws SQLException {
		if (currency == null || base == null) return null;
		if (currency.equals(base)) return 1d;
		double cuy = 0, bas = 0;
		try (PreparedStatement p = c.prepareStatement("select Currency, Price * Unit from ERATE_INFO where ? is null or EffDate <= ? order by EffDate desc")) {
			p.setString(1, date);
			p.setString(2, date);
			ResultSet r = p.executeQuery();
			while (r.next() && (cuy == 0 || bas == 0)) {
				if (cuy == 0 && currency.equals(r.getString(1))) cuy = r.getDouble(2);
				if (bas == 0 && base.equals(r.getString(1))) bas = r.getDouble(2);
			}
		}
		return cuy > 0 && bas > 0 ? cuy / bas : 0d;
	}

	/** An amount in the base currency at getERate's rate (GetERateAmount(amount, currency, 'RMB')). */
	public static Double getERateAmount(Connection c, Double amount, String currency, String base) throws SQLException {
		Double rate = getERate(c, currency, base, null);
		return amount == null || rate == null ? null : amount * rate;
	}

	/** Oracle's months between two dates: whole months when the days match or both are month ends, else the difference of the days (with their time) over 31 added. */
	public static BigDecimal monthsBetween(Timestamp a, Timestamp b) {
		if (a == null || b == null) return null;
		LocalDateTime x = a.toLocalDateTime(), y = b.toLocalDateTime();
		long months = (x.getYear() * 12L + x.getMonthValue()) - (y.getYear() * 12L + y.getMonthValue());
		boolean ends = x.getDayOfMonth() == x.toLocalDate().lengthOfMonth() && y.getDayOfMonth() == y.toLocalDate().lengthOfMonth();
		if (x.getDayOfMonth() == y.getDayOfMonth() || ends) return BigDecimal.valueOf(months);
		double days = x.getDayOfMonth() - y.getDayOfMonth() + (x.toLocalTime().toSecondOfDay() - y.toLocalTime().toSecondOfDay()) / 86400.0;
		return BigDecimal.valueOf(months + days / 31).stripTrailingZeros();
	}

	/**
	 * The full name of a code item: the names of the items above it (same code, ItemNo a prefix of it, zero-padded or
	 * not, as area codes 440000 > 440300 > 440305), from the top, then its own, joined by the mark.
	 */
	private static String allName(Connection c, String codeNo, String itemNo, String mark) throws SQLException {
		if (itemNo == null) return null;
		Set<String> items = new LinkedHashSet<String>();
		for (int k = 1; k < itemNo.length(); k++) {
			items.add(itemNo.substring(0, k));
			items.add(itemNo.substring(0, k) + "0".repeat(itemNo.length() - k));
		}
		items.remove(itemNo);
		items.add(itemNo);
		StringBuilder b = new StringBuilder();
		String name = null;
		for (String item : items) {
			name = one(c, "select ItemName from CODE_LIBRARY where CodeNo = ? and ItemNo = ?", codeNo, item);
			if (name != null) b.append(b.length() > 0 ? mark : "").append(name);
		}
		return name == null ? null : b.toString();
	}

	/** getItemAllName joins the names with '\' (its callers strip it). */
	public static String getItemAllName(Connection c, String codeNo, String itemNo) throws SQLException {
		return allName(c, codeNo, itemNo, "\\");
	}

	/** getItemAllAreaCodeName joins them with nothing (its callers append the street). */
	public static String getItemAllAreaCodeName(Connection c, String codeNo, String itemNo) throws SQLException {
		return allName(c, codeNo, itemNo, "");
	}

	/** A column of a code item, the column named by the third argument (GETTRANSCODE('Purpose', BA.Purpose, 'ItemDescribe')). */
	public static String getTransCode(Connection c, String codeNo, String itemNo, String column) throws SQLException {
		if (column == null || !column.matches("\\w+")) throw new SQLException("not a CODE_LIBRARY column: " + column);
		return one(c, "select " + column + " from CODE_LIBRARY where CodeNo = ? and ItemNo = ?", codeNo, itemNo);
	}

	/**
	 * Another system's codes (ESB, XB_LOAN ...): code <CodeNo>_<system> of CODE_LIBRARY pairs our item (ItemNo) with the
	 * other system's code (ItemName). getCodeForTrade gives our item of the other system's code
	 * (certtype = getcodefortrade('CertType', ?, 'ESB')), getCodeForTradeReturn the other system's code of ours.
	 */
	public static String getCodeForTrade(Connection c, String codeNo, String code, String system) throws SQLException {
		return one(c, "select ItemNo from CODE_LIBRARY where CodeNo = ? and ItemName = ? order by ItemNo", codeNo + "_" + system, code);
	}

	public static String getCodeForTradeReturn(Connection c, String codeNo, String itemNo, String system) throws SQLException {
		return one(c, "select ItemName from CODE_LIBRARY where CodeNo = ? and ItemNo = ?", codeNo + "_" + system, itemNo);
	}

	/** The phase an object stands in: the phase name of its FLOW_OBJECT row (the first argument, the object's kind, picks no rows). */
	public static String getFlowStatus(Connection c, String kind, String objectNo) throws SQLException {
		return one(c, "select PhaseName from FLOW_OBJECT where ObjectNo = ? order by CurBeginTime desc", objectNo);
	}

	public static String getPhaseName(Connection c, String flowNo, String phaseNo) throws SQLException {
		return one(c, "select PhaseName from FLOW_MODEL where FlowNo = ? and PhaseNo = ? order by Version desc", flowNo, phaseNo);
	}

	// name lookups, each by its key

	public static String getSellerPhone(Connection c, String id) throws SQLException {
		return one(c, "select Phone from SALE_MANAGER where SerialNo = ?", id);
	}

	public static String getSubjectName(Connection c, String id) throws SQLException {
		return one(c, "select SubjectName from SUBJECT_INFO where SubjectNo = ?", id);
	}

	public static String getFlowName(Connection c, String id) throws SQLException {
		return one(c, "select FlowName from FLOW_CATALOG where FlowNo = ?", id);
	}

	public static String getCustomerName(Connection c, String id) throws SQLException {
		return one(c, "select CustomerName from CUSTOMER_INFO where CustomerID = ?", id);
	}

	public static String getRoleName(Connection c, String id) throws SQLException {
		return one(c, "select RoleName from ROLE_INFO where RoleID = ?", id);
	}

	/** A customer's certificate type: CUSTOMER_INFO.CertType by CustomerID (getCertType, beside getCertID). */
	public static String getCertType(Connection c, String id) throws SQLException {
		return one(c, "select CertType from CUSTOMER_INFO where CustomerID = ?", id);
	}

	/** A certificate type's name (getCertTypeName, getCertName). */
	public static String getCertTypeName(Connection c, String id) throws SQLException {
		return one(c, "select ItemName from CODE_LIBRARY where CodeNo = 'CertType' and ItemNo = ?", id);
	}

	/** A sales channel's company: SALE_CHANNEL.CorpName by ChannelCode (the SaleTeamID of the applications). */
	public static String getSellCorpName(Connection c, String id) throws SQLException {
		return one(c, "select CorpName from SALE_CHANNEL where ChannelCode = ?", id);
	}

	public static String getCustomerPhone(Connection c, String id) throws SQLException {
		return one(c, "select MobileTelephone from IND_INFO where CustomerID = ?", id);
	}

	public static String getUserOrgID(Connection c, String id) throws SQLException {
		return one(c, "select BelongOrg from USER_INFO where UserID = ?", id);
	}

	public static String getUserOrgName(Connection c, String id) throws SQLException {
		return one(c, "select o.OrgName from USER_INFO u, ORG_INFO o where u.UserID = ? and o.OrgID = u.BelongOrg", id);
	}

	public static String getSignCenterAddress(Connection c, String id) throws SQLException {
		return one(c, "select Address from SIGNCENTER_INFO where CenterID = ?", id);
	}

	public static String getMainFrameOrgID(Connection c, String id) throws SQLException {
		return one(c, "select MainFrameOrgId from ORG_INFO where OrgID = ?", id);
	}

	/** A partner line's name: CL_INFO_P.clTypeName by LineID. */
	public static String getClTypeName(Connection c, String id) throws SQLException {
		return one(c, "select clTypeName from CL_INFO_P where LineID = ?", id);
	}

	/** A user's organisation name (getAffOrgName(InputUser)), as getUserOrgName. */
	public static String getAffOrgName(Connection c, String id) throws SQLException {
		return getUserOrgName(c, id);
	}

	/** A sign center's name by its ID (the applications' SignAddress holds SIGNCENTER_INFO.CenterID). */
	public static String getCenterName(Connection c, String id) throws SQLException {
		return one(c, "select CenterName from SIGNCENTER_INFO where CenterID = ?", id);
	}

	/** The phase of the task a flow task came from (getlastphaseno(relativeserialno)). */
	public static String getLastPhaseNo(Connection c, String id) throws SQLException {
		return one(c, "select PhaseNo from FLOW_TASK where SerialNo = ?", id);
	}

	/** A partner line's partner: CL_INFO_P.PartnerName by LineID. */
	public static String getPartnerName(Connection c, String id) throws SQLException {
		return one(c, "select PartnerName from CL_INFO_P where LineID = ?", id);
	}

	/** A channel's name: SALE_CHANNEL.CorpName by ChannelCode (as KeSiYunLaiService.selectChannelName lists them). */
	public static String getChannelName(Connection c, String code) throws SQLException {
		return one(c, "select CorpName from SALE_CHANNEL where ChannelCode = ?", code);
	}

	/** A school's name: SCHOOL_DATA.SchoolName by SchoolNo (as BankeProductEngine turns a school number into its name). */
	public static String getSchoolName(Connection c, String schoolNo) throws SQLException {
		return one(c, "select SchoolName from SCHOOL_DATA where SchoolNo = ?", schoolNo);
	}

	/**
	 * The names of @-separated codes (ReasonCode2 '@981001@982002@') through a named select of SELECT_CATALOG, as the
	 * console's select management stores it: its SQL (SelCode) is run for each code, bound to its ?, and the first column
	 * of its rows is the name. The names, each once, are joined by CHR(13), which the callers replace; null when the
	 * catalog holds no such select or no code has a name.
	 */
	public static String getMoreSelect(Connection c, String codes, String selName) throws SQLException {
		String sql = one(c, "select SelCode from SELECT_CATALOG where SelName = ?", selName);
		if (sql == null || codes == null) return null;
		Set<String> names = new LinkedHashSet<String>();
		try (PreparedStatement p = c.prepareStatement(sql)) {
			for (String code : codes.split("@")) {
				if (code.isEmpty()) continue;
				for (int i = 1; i <= p.getParameterMetaData().getParameterCount(); i++)
					p.setString(i, code);
				ResultSet r = p.executeQuery();
				while (r.next())
					if (r.getString(1) != null) names.add(r.getString(1));
			}
		}
		return names.isEmpty() ? null : String.join("\r", names);
	}

	/** A value or its stand-in (isnull(max(sortno), ...)). */
	public static String isNull(String value, String otherwise) {
		return value != null ? value : otherwise;
	}
}

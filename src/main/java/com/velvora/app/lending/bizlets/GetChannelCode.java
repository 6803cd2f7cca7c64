/*
 * Builds the next sales channel code for an org and channel type. It takes the highest ChannelCode
 * among channels whose BelongOrg starts with the org's first six characters, adds one, and formats
 * the result as nine digits. When none exists, it uses characters 3–5 of the org, then the type,
 * then "0001".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.text.NumberFormat;

/**
 * 生成销售渠道编号
 */
public class GetChannelCode extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 将页面传入值转化为String
		String sBelongOrg = DataConvert.toString((String) this.getAttribute("BelongOrg"));
		String sChannelType = DataConvert.toString((String) this.getAttribute("ChannelType"));
		String sChannelCode = "";
		// 6位机构号
		if (sBelongOrg.length() >= 6) {
			// For example, org "123456789" with type "01" gives "456" + "01" + "0001" =
			// "456010001".
			sChannelCode = sBelongOrg.substring(3, 6) + sChannelType + "0001";
		} else {
			sChannelCode = sBelongOrg.substring(3) + sChannelType + "0001";
		}

		ASResultSet rs = null;
		String sSql = "";
		String sPreCode = "";

		// 固定9位整数格式
		NumberFormat nf = NumberFormat.getInstance();
		// 设置保留位数
		nf.setMaximumFractionDigits(0);
		// 整数不保留小位数
		nf.setMinimumFractionDigits(0);
		// 设置整数位数
		nf.setMaximumIntegerDigits(9);

		// Fixing both limits at nine pads with leading zeros and drops digits beyond nine.
		nf.setMinimumIntegerDigits(9);

		sSql = " select max(ChannelCode) as ChannelCode from SALE_CHANNEL "
				+ " where BelongOrg like '" + escapeQuotes(sBelongOrg.length() >= 6 ? sBelongOrg.substring(0, 6) : sBelongOrg)
				+ "%'" + " and ChannelType = '" + escapeQuotes(sChannelType) + "'";
		rs = Sqlca.getASResultSet(sSql);

		// max() returns one row even when nothing matches, with a null value, so the fallback code
		// is kept in that case.
		if (rs.next()) {
			sPreCode = rs.getString("ChannelCode");
			if (sPreCode != null)
				sChannelCode = nf.format(Long.parseLong(sPreCode) + 1)
						.replace(",", "");
		}
		rs.close();
		return sChannelCode;
	}

	/**
	 * Doubles single quotes for use inside quoted SQL literals; null stays null.
	 */
	private static String escapeQuotes(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}

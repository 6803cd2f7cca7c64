/*
 * Builds the deposit-certificate paragraph for a contract application. It selects guaranties of
 * type 030010 that guaranty_relative links as CBContractApply to the SerialNo attribute, and looks
 * up each one's owners with a second statement. It then appends one line per guaranty with the
 * owners, issuing org, currency and amount, term and rate. The fixed heading is prepended only
 * when at least one line was built.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 组装质押物中的覆盖内容－－－存单信息
 */
public class GetGuarantyDepositForEC extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");

		String sMainWord = "如以定期存单质押的，定期存单须经存单存款行确认，存单应由乙方妥善保管。\r\n"
				+ "该定期存单信息如下：\r\n";
		String sReturn = "";
		String sSql = "SELECT gi.guarantyid,getOrgName(SignOrg) AS SIGNORG,ConfirmValue,Attribute4,Attribute1,getitemname('Currency',CURRENCY) AS CURRENCY "
				+ " FROM guaranty_info gi,guaranty_relative gr "
				+ "WHERE GUARANTYTYPE='030010' AND gr.guarantyid=gi.guarantyid AND gr.objecttype='CBContractApply' AND gr.objectno=?";
		ResultSet rs = null;
		ResultSet rs2 = null;
		PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, sSerialNo);
		rs = pstmt.executeQuery();
		// Prepared once before the loop and rebound to each guaranty id, so one statement serves
		// every row.
		PreparedStatement pstmtOwner = Sqlca.getConnection().prepareStatement(
				"SELECT OG.OWNERNAME FROM GUARANTY_OWNER OG WHERE OG.GUARANTYID=?");

		// 遍历。
		while (rs.next()) {
			pstmtOwner.setString(1, rs.getString("guarantyid"));
			rs2 = pstmtOwner.executeQuery();
			String sOwerName="";
			while (rs2.next()) {
				// Each owner name is followed by a full-width comma, and the last one is cut
				// below, so owners A and B give "A，B".
				sOwerName+=rs2.getString("OWNERNAME")+"，";
			}
			rs2.close();

			//去掉末尾的分隔符
			if(sOwerName.length() > 0)
				sOwerName=sOwerName.substring(0, sOwerName.length()-1);
			sReturn +="户名："+sOwerName+"；"
					+ "开立机构：示例储蓄机构"+rs.getString("SIGNORG")+"；金额："+rs.getString("CURRENCY")
					+ rs.getString("ConfirmValue") + "元；期限："
					+ rs.getString("Attribute4") + "个月；利率："
					+ rs.getString("Attribute1") + "%。\r\n";
		}
		rs.close();
		pstmtOwner.close();
		pstmt.close();

		// With no matching guaranty, the empty string comes back without the heading.
		if ("".equals(sReturn)) {
			return sReturn;
		}
		return sMainWord + sReturn;
	}

}

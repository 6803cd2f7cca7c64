/*
 * Updates overnumberflag on the newest AHEADWILL_INFO record (the highest serialno) for a
 * certificate number. Flag "01" also sets Flag to '04' and clears the face-to-sign fields, and it
 * ignores records with flag '13' when choosing the newest one. Flag "02" records the current OS
 * time as ChargeLotDate. The method returns "1".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 按证件号更新最新一条预约信息的 overnumberflag 标志
 */
public class UpdateOverNumberFlag extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sCertID = (String) this.getAttribute("CertID");
		String sFlag = (String) this.getAttribute("Flag");
		String sToday = DateTools.getCurrentOSTime();
		String sDeleteSql = "";
		// Empty by default, so no parameters are bound if neither flag case matches.
		String[] sParams = new String[0];
		if ("01".equals(sFlag)) {
			sDeleteSql = new StringBuilder( "update AHEADWILL_INFO set overnumberflag = '01',")
					.append("Flag='04',")
					.append("FaceToSignFlag='',introdufacetime = '',FaceToSignUserID = '',FacetoSignOrgId = '' ")
					.append(" where serialno = (select max(serialno) from aheadwill_info where certid = ?")
					.append(" and flag <> '13') ").toString();
			sParams = new String[]{sCertID};
		} else if ("02".equals(sFlag)) {
			sDeleteSql = new StringBuilder( "update AHEADWILL_INFO set overnumberflag = '02',").append("ChargeLotDate = ?")
					.append(" where serialno = (select max(serialno) from aheadwill_info where certid = ?")
					.append(") ").toString();
			sParams = new String[]{sToday, sCertID};
		}
		// Any Flag other than "01" or "02" leaves sDeleteSql empty and takes this branch.
		if ("".equals(sDeleteSql)) {
			Sqlca.executeSQL(sDeleteSql);
		} else {
			PreparedStatement ps = Sqlca.conn.prepareStatement(sDeleteSql);
			try {
				for (int i = 0; i < sParams.length; i++) {
					ps.setString(i + 1, sParams[i]);
				}
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
		return "1";
	}
}

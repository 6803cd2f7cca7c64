/*
 * Returns "Y" or "N" when the inspection opinion on the newest ICR_PHONEINFO row for this ObjectNo
 * in phase 0085 is exactly that value, and an empty string otherwise. run turns missing attributes
 * into empty strings and then calls queryString, which binds the parameters in order and closes
 * its result set and statement.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ResultCheck extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) getAttribute("SerialNo");// 面签流水号
        String sObjectNo = (String) getAttribute("ObjectNo");// 申请流水号
        String sObjectType = (String) getAttribute("ObjectType"); // 对象类型
        // 将空值转化为空字符串
        if (sSerialNo == null) sSerialNo = "";
        if (sObjectType == null) sObjectType = "";
        if (sObjectNo == null) sObjectNo = "";
        String sReturnValue = "";
		
		String sSql ="";
        //取得面签回访结果
		sSql = "select inspectOpinion from ICR_PHONEINFO where serialno in (select max(serialno) from icr_phoneinfo where phaseno='0085' and  objectno = ?)";
		// queryString returns null when no row matches, for example when this ObjectNo has no
		// phone record, so the result becomes "".
		String sInspectOpinion = queryString(Sqlca, sSql, sObjectNo);
		// The literal text "Null" is treated like a missing value, so any opinion other than Y or
		// N yields "".
		if("Null".equals(sInspectOpinion) || "".equals(sInspectOpinion) || sInspectOpinion == null)sInspectOpinion = "";
		if("Y".equals(sInspectOpinion)){
			sReturnValue = "Y";
		}
		if("N".equals(sInspectOpinion)){
			sReturnValue ="N";
		}
		return sReturnValue;
	}

	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				// Only the first column of the first row is read, and any further rows are
				// ignored.
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}

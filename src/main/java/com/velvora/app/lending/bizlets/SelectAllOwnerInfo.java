/*
 * Joins the owner names of one guaranty, looked up by the GuarantyID attribute, into a
 * slash-separated string and returns it only when Flag is "OwnerName"; in every other case it
 * returns a fixed run of spaces.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class SelectAllOwnerInfo  extends Bizlet {
	/**
	 * GuarantyID 担保ID 
	 * Flag 为 OwnerName 时返回所有权人,多个以斜线(/)分隔
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// 传入参数
		String sGuarantyID = (String) this.getAttribute("GuarantyID");// 担保编号
		String sFlag = (String) this.getAttribute("Flag"); // 标识符

		// 处理null
		if (sFlag == null)
			sFlag = "";
		if (sGuarantyID == null)
			sGuarantyID = "";

		// 式样变量
		ASResultSet rs = null; // 记录集对象
		String sTempOwnerName = "";
		String sReturnOwnerName = "";
		// The query runs whatever the flag is, since the flag is checked only after the names are
		// joined.
		String sSql = "select OwnerName from Guaranty_Owner where GuarantyID = '" + escapeLiteral(sGuarantyID) + "'";
		rs = Sqlca.getResultSet(sSql);
		while (rs.next()) {
			sTempOwnerName = rs.getString("OwnerName");
			if (sTempOwnerName == null)
				sTempOwnerName = "";
			if (!"".equals(sTempOwnerName)) {
				sReturnOwnerName += sTempOwnerName + "/";
			}
		}
		rs.getStatement().close();
		// removeOvers is called here even when nothing was joined, unlike the guaranty helpers,
		// which skip it for an empty string.
		sReturnOwnerName =  FileList.removeOvers(sReturnOwnerName,"/");
		if ("OwnerName".equals(sFlag) && sReturnOwnerName.length()>0 ) {
			return sReturnOwnerName;
		}
		return "                ";
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

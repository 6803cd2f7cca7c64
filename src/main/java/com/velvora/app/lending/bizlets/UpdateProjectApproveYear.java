/*
 * Sets CL_INFO.ApproveYear for the line whose Lineid equals ObjectNo to the year of the system
 * business date, and returns "true". If ObjectNo is missing or empty, it returns "false" without
 * touching the database.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

/**
 * 将额度的审批年度更新为业务日期所在年份
 */
public class UpdateProjectApproveYear extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";
		String sReturn = "";
		if(!"".equals(sObjectNo)){
			// This expects the business date to begin with a four-digit year.
			String sApproveYear = SystemConfig.getBusinessDate().substring(0,4);
			PreparedStatement ps = Sqlca.conn.prepareStatement("update CL_INFO set ApproveYear = ? "
					+" where Lineid = ?");
			try {
				ps.setString(1, sApproveYear);
				ps.setString(2, sObjectNo);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			sReturn = "true";
		}else sReturn = "false";
		return sReturn;
	}
	
}

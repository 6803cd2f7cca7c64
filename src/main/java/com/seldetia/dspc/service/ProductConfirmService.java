/*
 * Confirms a product choice for a loan application in one transaction. When the application has no
 * CBInfoConfirmFlow task yet, it may mark the qualifying BUSINESS_RESULT row as checked, then
 * opens the info-confirm workflow. Either way it stamps the first confirmation time on
 * apply_loan_info. All steps share one connection, which is committed once at the end, rolled back
 * on any exception and closed in finally.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class ProductConfirmService {
	private String result = "SUC000";
	private String msg = "成功";
	/**
	 * Returns a map with RetCode and RetMsg, copied from the result and msg fields after the work
	 * finishes.
	 */
	public Map<String,Object> saveProduct(String applySerialNo,String businessType,String checkedFlag){
		Map<String,Object> resultMap = new HashMap<String, Object>();
		Transaction sqlca = null;
		try{
			sqlca = StringTools.getSqlca();
			
			String sSql = "select serialno from flow_task ft where ft.objectno = ? and ft.flowno ='CBInfoConfirmFlow' ";
			PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1, applySerialNo);
			ResultSet rs = ps.executeQuery();
			// Only the first matching task is read; the empty-string comparison below treats this
			// as no task found.
			String serialNo = DataConvert.toString(rs.next() ? rs.getString(1) : null);
			rs.close();
			ps.close();
			//尚未开启信息确认流程时,确认产品并开启流程
			if(serialNo.equals("")){
				// Only rows with scorelevel H, S, M or X qualify, and the first such row's serial
				// number is used.
				ps = sqlca.conn.prepareStatement("select br.serialno from BUSINESS_RESULT br where br.applyserialno = ? and br.businesstype = ? and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X')");
				ps.setString(1, applySerialNo);
				ps.setString(2, businessType);
				rs = ps.executeQuery();
				String businessSerialNo = DataConvert.toString(rs.next() ? rs.getString(1) : null);
				rs.close();
				ps.close();
				// The checked flag is set only when a qualifying row exists and checkedFlag is
				// exactly "1"; the workflow below opens in both cases.
				if(!businessSerialNo.equals("")&&"1".equals(checkedFlag)){
					ps = sqlca.conn.prepareStatement("update BUSINESS_RESULT br set br.checked = '1' where br.serialno = ? and br.businesstype = ? and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X') ");
					ps.setString(1, businessSerialNo);
					ps.setString(2, businessType);
					ps.executeUpdate();
					ps.close();
				}	
				InfoConfirmService confirmService = new InfoConfirmService();
				// The workflow receives the shared Transaction before the commit or rollback made
				// in this method.
				confirmService.openInfoConfirmWorkFlow(applySerialNo, sqlca);
			}
			
			//仅在首次确认时记录确认时间
			sSql = "update apply_loan_info  al  set al.confirmdate = ? where  al.serialno = ? and al.confirmdate is null ";
			ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1, DateTools.getCurrentTime());
			ps.setString(2, applySerialNo);
			ps.executeUpdate();
			ps.close();
			
			// One commit covers the checked flag, the workflow start and the confirmation date.
			sqlca.conn.commit();
		}catch (Exception ex) {
			ex.printStackTrace();
			try {
				if(sqlca != null){
					// Rolls back every step taken so far on this connection, so a late failure
					// also undoes the checked flag.
					sqlca.conn.rollback();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			result = "F00001";
			msg = "失败";
		}finally{
			try {
				if(sqlca != null){
					sqlca.conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		resultMap.put("RetCode",result);
		resultMap.put("RetMsg", msg);
		return resultMap;
	}
}

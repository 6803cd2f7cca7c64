/*
 * Assigns an appointment to a local guide for a given case, date and time slot. All four inputs
 * must be present, and the guide must have no leave record with status '1' covering that slot. The
 * case's appointment task is then found, the guide's org is mapped to a sign center, and that
 * center's plan for the date and slot is looked up. When both exist, the task's plan number and
 * the case's cooperateuserid are updated and committed together. The result is "error", "success"
 * or "false".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class CheckLocalGuide extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String Result = "error";
		String userId = DataConvert.toString((String) this.getAttribute("userid"));
		String planDate = DataConvert.toString((String) this.getAttribute("planDate"));
		String planTime = DataConvert.toString((String) this.getAttribute("planTime"));
		String serialNo = DataConvert.toString((String) this.getAttribute("serialno"));
		if(!"".equals(userId) && !"".equals(planDate) && !"".equals(planTime) && !"".equals(serialNo)){
			// The slot is matched with LIKE, so any leave time containing planTime counts.
			String sVacateCount = queryString(Sqlca, "select count(serialno) from localguide_vacate_his lc where lc.vacatedate =? and lc.status ='1' and lc.userid =? and lc.vacatetime like ? ", planDate, userId, "%" + planTime + "%");
			if(!"".equals(sVacateCount) && Integer.parseInt(sVacateCount) > 0){
				Result = "error";
			}else{
				Result = "success";
			}	
		}
		if("success".equals(Result)){
			// Finds the task that points at a task linked to this case and has execresult '1'; if
			// there is none, nothing is updated and "success" is still returned.
			String objectno = queryString(Sqlca, "select ti.objectno from apply_loan_info al, (select ta.planno,ta.objectno, tc.relativeserialno from Taskwill_Info tc, Taskwill_Info ta where ta.execresult = '1' and tc.serialno = ta.objectno) ti where al.serialno = ti.relativeserialno and al.serialno=?", serialNo);
			//校验objectno
			if(objectno != null && !"".equals(objectno)){

				//开启事务
				Sqlca.conn.setAutoCommit(false);
				
				//校验用户所属机构是否存在签约中心
				String sCenterId = queryString(Sqlca, "select su.centerid from SIGNCENTER_INFO su ,user_info ui where ui.belongorg = su.belongorg and ui.userid =?", userId);
				if(sCenterId != null && !"".equals(sCenterId)){
					String sPlanNo = queryString(Sqlca, "select tp.planno from taskwill_plan tp where tp.plandate = ? and tp.timeno =?  and tp.orgid =? ", planDate, planTime, sCenterId);
					//如果存在执行计划
					if(sPlanNo != null && !"".equals(sPlanNo)){
						
						//更新约见任务信息的计划号
						update(Sqlca, "update taskwill_info  set planno = ? where objectno =?", sPlanNo, objectno);
						
						//更新案件信息的约见人
						update(Sqlca, "update apply_loan_info  set  cooperateuserid=?  where  serialno =?", userId, serialNo);
						
						// Both updates are committed only here; the paths that set "false" reach
						// no commit.
						Sqlca.conn.commit();
					}else{
						Result = "false";
					}
				}else {
					Result = "false";
				}
			}
			
		}
		
		return Result;
	}

	/**
	 * Returns the first column of the first row, or null when there is no row, and closes the
	 * statement in every case.
	 */
	private static String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the updated row count, which run does not use.
	 */
	private static int update(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
}

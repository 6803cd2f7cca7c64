/*
 * Applies identifier changes once feedback has arrived. For message classes 311 and 411 it reads
 * PIDR_SESSION rows with a feedback file name. For each session with FeedBackStatus 1 or 3, it
 * re-stamps that session's rows in the paired change table with SessionId 88888888888888 and
 * RecordFlag R. When any row moved, updateId reads each re-stamped row's old and new code and
 * rewrites CustomerId for 311 or DueCode for 411 in every current table of the class and its
 * H-prefixed table. execute returns 1, or 2 on the first SQLException outside updateId, whose
 * errors are only logged.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.sql.Connection;
import com.velvora.task.ExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 修改标识变更记录的处理
 */
public class UpdateIdCagsInfo extends ExecuteUnit{

	@Override
	public int execute() {
		// 1 when both classes finish, 2 on a failed session query or re-stamp.
		int flag = 1;
		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement pt = null;
		ResultSet rs = null;
        //反馈报文的信息记录类型
		String[] messages = new String[]{"311","411"};
		//反馈的报文会表入库到反馈表
		String[] hpidrTable = new String[]{"HPIDR_RATE_IDCHANGE","HPIDR_CREASS_IDCAGSINFO"};
		// Index i pairs each class with hpidrTable[i]: 311 with HPIDR_RATE_IDCHANGE, 411 with
		// HPIDR_CREASS_IDCAGSINFO.
		for(int i=0;i<messages.length;i++) {
			try {
				// Each class gets its own connection, closed in the finally before the next pass.
				conn = ARE.getDBConnection("pidr");
				//这对应的是反馈文件关系表，查看是否接收到反馈文件
				ps = conn.prepareStatement("select * from PIDR_SESSION where MessageFileClass = ? and FeedbackFileName is not null  ");
  				ps.setString(1, messages[i]);
  				rs = ps.executeQuery();
  				while(rs.next()) {
  					String sessionid = rs.getString("SessionId");
  					String feedBackStatus = rs.getString("FeedBackStatus");
  					if("1".equals(feedBackStatus) || "3".equals(feedBackStatus)) {
		  				String sqlupdate  ="update "+hpidrTable[i]+" set SessionId = ? ,RecordFlag = ?  where SessionId = ? ";
		  				try {
		  					pt = conn.prepareStatement(sqlupdate);
		  					pt.setString(1, "88888888888888");
		  					pt.setString(2, "R");
		  					pt.setString(3, sessionid);
		  					// Zero rows means this session had no change records, so updateId is
		  					// skipped.
		  					int num = pt.executeUpdate();
		  					if(num > 0) {
		  						ARE.getLog().info("更新标识变更表的记录的期次号为14个8 成功！！！");
		  						updateId(messages[i],hpidrTable[i],conn);
		  					}
		  				}catch (SQLException e) {
		  					ARE.getLog().error("更新"+messages[i]+"类型的标识变更记录失败");
		  					// Rollback and return end the whole task; the outer finally still
		  					// closes rs, ps and conn.
		  					conn.rollback();
		  					flag = 2;
		  					return flag;
		  				}finally {
		  					DBManager.close(pt);
		  				}
  					}
  				}
			}catch (SQLException e) {
				ARE.getLog().error("更新标识变更表的记录的操作失败！！！",e);
				flag = 2;
				return flag;
			}finally {
				DBManager.close(rs);
				DBManager.close(pt);
				DBManager.close(ps);
				DBManager.close(conn);
			}
		}
		return flag;
	}

	
	public void updateId(String messType,String hpidrTable,Connection conn) {
		String sql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement pt = null;
		PreparedStatement psAlldelate = null;
		PreparedStatement ptHis = null;
		ResultSet rsAlldelate = null;
		//含有的表
		String[] tableName = null;
		// Current tables whose codes are rewritten; any other type leaves tableName null.
		if("311".equals(messType)) {
			tableName = new String[]{"PIDR_RATE_BS","PIDR_RATE_FSINF","PIDR_RATE_LEGREPINF",
					"PIDR_RATE_MNSHAHODINF","PIDR_RATE_INVABROINF","PIDR_RATE_NEGINF",
					"PIDR_RATE_BALANCESSHEET","PIDR_RATE_INCOME","PIDR_RATE_CASHFLOW"};
		}else if("411".equals(messType)) {
			tableName = new String[]{"PIDR_CREASS_BS","PIDR_CREASS_FSINF"};
		}
		
		try {
			//查询结果的记录
			sql = "select * from "+hpidrTable+" where SessionId = ? and RecordFlag = ? and InfRecType = ?  ";
			ps = conn.prepareStatement(sql);
			ps.setString(1, "88888888888888");
			ps.setString(2, "R");
			ps.setString(3, messType);
			rs = ps.executeQuery();
			while(rs.next()) {
				String odbnesCode = rs.getString("OdbnesCode");
				// Rows are applied one after another. If A→B is read before B→C, rows for A end at
				// C; in the other order they end at B.
				String nwbnesCode = rs.getString("NwbnesCode");
					if(tableName.length == 0)
					{
						return;
					}
					
					for(int t=0;t<tableName.length;t++) {
						try {
							String updateSql = "";
							if("311".equals(messType)) {
								// 311 tables key customers by CustomerId and 411 tables by
								// DueCode; the old code goes in the where and the new code in the
								// set.
								updateSql = " update "+tableName[t]+" set CustomerId = ? where CustomerId = ? ";
							}else if("411".equals(messType)) {
								updateSql = " update "+tableName[t]+" set DueCode = ? where DueCode = ? ";
							}
							pt = conn.prepareStatement(updateSql);
							pt.setString(1, nwbnesCode);
							pt.setString(2, odbnesCode);
							pt.executeUpdate();
							
							String updateHisSql = "";
							if("311".equals(messType)) {
								// The H-prefixed table gets the same rewrite, e.g. PIDR_CREASS_BS
								// and HPIDR_CREASS_BS.
								updateHisSql = " update H"+tableName[t]+" set CustomerId = ? where CustomerId = ? ";
							}else if("411".equals(messType)) {
								updateHisSql = " update H"+tableName[t]+" set DueCode = ? where DueCode = ? ";
							}
							ptHis = conn.prepareStatement(updateHisSql);
							ptHis.setString(1, nwbnesCode);
							ptHis.setString(2, odbnesCode);
							ptHis.executeUpdate();
						}catch (SQLException e) {
							ARE.getLog().error("更新"+tableName[t]+"标识失败");
							// A failure rolls back and continues with the next table; nothing is
							// rethrown, so execute still reports success.
							conn.rollback();
						}finally {
							DBManager.close(pt);
							DBManager.close(ptHis);
						}
				}
			}
			
		}catch (SQLException e) {
			// Errors from the select are only logged; the caller gets no signal.
			ARE.getLog().error("更新当期表和历史表的标识发生错误！！！",e);
		}finally {
			DBManager.close(ptHis);
			DBManager.close(pt);
			DBManager.close(rs);
			DBManager.close(ps);
			DBManager.close(rsAlldelate);
			DBManager.close(psAlldelate);
		}
		
	}
}

/*
 * Applies whole-record deletions once feedback has arrived. For message classes 313 and 412 it
 * reads the PIDR_SESSION rows that have a feedback file name. For each session whose
 * FeedBackStatus is 1 or 3, it re-stamps that session's rows in the paired HPIDR_*_ALLDEL table
 * with SessionId 88888888888888 and RecordFlag R. When any row moved, updateId reads the
 * re-stamped rows and, per CustomerID, deletes that customer from each current table of the class
 * and sets Extend2 to '1' in the H-prefixed table of the same name. execute returns 1, or 2 on the
 * first SQLException it sees; errors inside updateId are only logged there.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.are.ARE;
import com.velvora.are.sql.Connection;
import com.velvora.task.ExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AlldeleteInfo extends ExecuteUnit{

	@Override
	public int execute() {
		// Result code for the task runner: 1 when every pass finishes, 2 when the session query or
		// a re-stamp fails.
		int flag = 1;
		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement pt = null;
		ResultSet rs = null;
		// messages[i] pairs with hpidrTable[i], so both arrays must keep the same order and
		// length: 313 goes with HPIDR_RATE_ALLDEL, 412 with HPIDR_CREASS_ALLDEL.
		String[] messages = new String[]{"313","412"};
		String[] hpidrTable = new String[]{"HPIDR_RATE_ALLDEL","HPIDR_CREASS_ALLDEL"};
		for(int i=0;i<messages.length;i++) {
			try {
				// A fresh connection is opened for each message class and closed in the finally
				// below before the next pass starts.
				conn = ARE.getDBConnection("pidr");
				//这对应的是反馈文件关系表，查看是否接收到反馈文件
				ps = conn.prepareStatement("select * from PIDR_SESSION where MessageFileClass = ? and FeedbackFileName is not null  ");
  				ps.setString(1, messages[i]);
  				rs = ps.executeQuery();
  				while(rs.next()) {
  					String sessionid = rs.getString("SessionId");
  					String feedBackStatus = rs.getString("FeedBackStatus");
  					// Sessions with any other status are skipped and their rows stay untouched.
  					if("1".equals(feedBackStatus) || "3".equals(feedBackStatus)) {
  						String sqlupdate  ="update "+hpidrTable[i]+" set SessionId = ? ,RecordFlag = ?  where SessionId = ? ";
		  				try {
		  					pt = conn.prepareStatement(sqlupdate);
		  					pt.setString(1, "88888888888888");
		  					pt.setString(2, "R");
		  					pt.setString(3, sessionid);
		  					// num counts the rows that carried this session; with zero nothing was
		  					// re-stamped, so updateId is not called.
		  					int num = pt.executeUpdate();
		  					if(num > 0) {
		  						ARE.getLog().info("更新整笔删除表的记录的期次号为14个8 成功！！！");
		  						// The same connection is passed, so updateId's deletes and its
		  						// rollback on error act on this connection.
		  						updateId(messages[i],hpidrTable[i],conn);
		  					}
		  				}catch (SQLException e) {
		  					ARE.getLog().error("更新"+messages[i]+"记录类型的整笔删除记录失败");
		  					// The rollback and early return end the whole task, not just this
		  					// class; the outer finally still runs and closes rs, ps and conn.
		  					conn.rollback();
		  					flag = 2;
		  					return flag;
		  				}finally {
		  					DBManager.close(pt);
		  				}
  					}
  				}
			}catch (SQLException e) {
				ARE.getLog().error("更新整笔删除表的记录的操作失败！！！",e);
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
		// Lists the current tables whose rows for a customer are removed; any type other than 313
		// or 412 leaves tableName null and neither branch below runs.
		if("313".equals(messType)) {
			tableName = new String[]{"PIDR_RATE_BS","PIDR_RATE_FSINF","PIDR_RATE_LEGREPINF",
					"PIDR_RATE_MNSHAHODINF","PIDR_RATE_INVABROINF","PIDR_RATE_NEGINF",
					"PIDR_RATE_BALANCESSHEET","PIDR_RATE_INCOME","PIDR_RATE_CASHFLOW"};
		}else if("412".equals(messType)) {
			tableName = new String[]{"PIDR_CREASS_BS","PIDR_CREASS_FSINF"};
		}
		
		try {
			if("313".equals(messType)) {
				// The select picks every row still holding the re-stamp values for this
				// InfRecType, not only rows of the session just processed.
				sql =("select * from "+hpidrTable+" where SessionId = ? and RecordFlag = ? and InfRecType = ?  ");
				ps = conn.prepareStatement(sql);
				ps.setString(1, "88888888888888");
				ps.setString(2, "R");
				ps.setString(3, messType);
				rs = ps.executeQuery();
				while(rs.next()) {
					String updateSql = "";
					String custId = rs.getString("CustomerID");
					for(int t=0;t<tableName.length;t++) {
						try {
							// For each table the current rows are deleted first, then the same
							// customer is marked Extend2 = '1' in the H-prefixed table, e.g.
							// PIDR_RATE_BS and HPIDR_RATE_BS.
							pt = conn.prepareStatement(" delete from "+tableName[t]+" where CustomerID = ? ");		
							pt.setString(1, custId);
							pt.executeUpdate();
							
							updateSql = " update H"+tableName[t]+" set Extend2 = '1' where CustomerID = ? ";
							ptHis = conn.prepareStatement(updateSql);
							ptHis.setString(1, custId);
							ptHis.executeUpdate();
						}catch (SQLException e) {
							ARE.getLog().error("更新记录失败");
							// A failure on one table rolls back and moves on to the next table;
							// nothing is rethrown, so execute still sees success.
							conn.rollback();
						}finally {
							DBManager.close(pt);
							DBManager.close(ptHis);
						}
					}
				}
			}else if("412".equals(messType)) {
				sql =("select * from "+hpidrTable+" where SessionId = ? and RecordFlag = ? and InfRecType = ?  ");
				ps = conn.prepareStatement(sql);
				ps.setString(1, "88888888888888");
				ps.setString(2, "R");
				ps.setString(3, messType);
				rs = ps.executeQuery();
				while(rs.next()) {
					String updateSql = "";
					// The 412 tables are matched on CustomerID as well, read into dueCode.
					String dueCode = rs.getString("CustomerID");
					for(int t=0;t<tableName.length;t++) {
						try {
							pt = conn.prepareStatement(" delete from "+tableName[t]+" where CustomerID = ? ");		
							pt.setString(1, dueCode);
							pt.executeUpdate();
							
							updateSql = " update H"+tableName[t]+" set Extend2 = '1' where CustomerID = ? ";
							ptHis = conn.prepareStatement(updateSql);
							ptHis.setString(1, dueCode);
							ptHis.executeUpdate();
						}catch (SQLException e) {
							ARE.getLog().error("更新记录失败");
							conn.rollback();
						}finally {
							DBManager.close(pt);
							DBManager.close(ptHis);
						}
					}
				}
			}
		}catch (SQLException e) {
			// Errors from the select are only logged; the caller gets no signal.
			ARE.getLog().error("删除当期表数据发生错误！！！",e);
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

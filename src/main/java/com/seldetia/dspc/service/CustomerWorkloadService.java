/*
 * Fills the daily workload columns of CUSTOMER_SERVICE for one date. It runs counting queries
 * against task, upload and sign-up tables and writes each count back per service user.
 * calcCustomerWorkload stores the escaped date in the currentDate field and then calls the
 * thirteen statistic methods; each of them splices that field into its SQL, so it must be set
 * before any of them run. Every statistic method uses the same two passes: one UPDATE per result
 * row sets the column to that user's count, then one UPDATE sets the column to '0' on every other
 * row of the date. All SQL runs through the supplied Transaction, and each statistic method
 * catches and prints its own exceptions.
 */
package com.seldetia.dspc.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * DSPC 客户服务工作量统计，写入到 CUSTOMER_SERVICE 表中
 */

public class CustomerWorkloadService {
	/**
	 * Date text spliced into every query and update, already passed through escapeSql. It keeps
	 * the value from the last calcCustomerWorkload call, so a statistic method called on its own
	 * uses that stored date.
	 */
	private String currentDate = "";
	
	/**
	 * Runs all statistics for one date. The date is escaped once here so every method can splice
	 * it in directly. A null curdate stays null, and Java string concatenation then writes the
	 * text null into each query.
	 */
	public void calcCustomerWorkload(Transaction SqlcaReporter, String curdate) {
		try {
			currentDate = escapeSql(curdate);
			// The call order does not change the results, because each method writes a different
			// CUSTOMER_SERVICE column and none reads that table. Each called method catches
			// Exception itself, so a failing statistic is printed there and the remaining calls
			// still run.
			creditWaitTask(SqlcaReporter);
			creditFinisheTask(SqlcaReporter);
			creditNewCustomer(SqlcaReporter);
			creditPass(SqlcaReporter);
			creditNoPass(SqlcaReporter);
			uploadReport(SqlcaReporter);
			infoWaitTask(SqlcaReporter);
			infoLose(SqlcaReporter);
			infoGiveUp(SqlcaReporter);
			infoNoQuality(SqlcaReporter);
			infoPass(SqlcaReporter);
			infoNewCustomer(SqlcaReporter);
			singnCount(SqlcaReporter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 将字符串中的单引号转义，用于拼接到 SQL 字符串字面量中
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside one quoted SQL literal; for example
		// ab'c becomes ab''c.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 作业统计 征信审查任务 未分配 待处理
	 */
	public void creditWaitTask(Transaction SqlcaReporter) {
		String sql = "";
		// nocity collects the escaped usernames that received a count, joined by ',' so that
		// wrapping it in outer quotes later yields a SQL IN list.
		String nocity = "";
		// ps and rs are declared outside the try so the finally block can close whatever was
		// opened before a failure.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts open tasks (endtime null) in phase 0010 of CBCreditVerifyType per user,
			// leaving out OPS. There is no date filter, so the figure is the backlog at the moment
			// of the run, stored under currentDate. The curtime column is built from currentDate,
			// but the loop reads only username and cnt.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime,f.*\n"
					+ "     from (select ft.username, ft.userid, nvl(count(1),0) cnt\n"
					+ "             from FLOW_TASK ft\n"
					+ "            where ft.ObjectType = 'CBCreditVerifyType'\n"
					+ "              and ft.endtime is null\n"
					+ "              and ft.phaseno = '0010'\n"
					+ "              and ft.userid != 'OPS' \n"
					+ "            group by ft.username, ft.userid) f";
			// The statement is prepared from a fully built string, and no parameters are bound.
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			// One UPDATE per result row. Matching is by servicename = username, so two userids
			// sharing a username write the same CUSTOMER_SERVICE rows, and the count from the
			// later result row remains.
			while (rs.next()) {
				// Example: result rows for users A then B give nocity A after the first row and
				// A','B after the second.
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// The count is written as a quoted literal. Only existing rows for taskdate and
				// servicename change and nothing is inserted, so a user without a CUSTOMER_SERVICE
				// row for the date gets no record.
				sql = " update CUSTOMER_SERVICE c set c.creditwaittask = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				// Prints each generated update to standard output; no other method here does this.
				System.out.println(sql);
				SqlcaReporter.executeSQL(sql);
			}
			// Second pass: zeroes the column for the date on every row the loop did not update. It
			// runs after the loop because nocity is complete only then, and NOT IN keeps it from
			// overwriting the counts just written.
			sql =" update CUSTOMER_SERVICE c set c.creditwaittask = '0' where c.taskdate = '"+currentDate+"' ";
			// With an empty result, nocity stays empty and no NOT IN clause is added, so every row
			// of the date is set to '0'.
			if (!"".equals(nocity)) {
				// Continuing the example, A','B becomes 'A','B', and the clause reads not in
				// ('A','B').
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
		 finally {
				// Closes the result set before its statement. This runs whether or not the queries
				// failed, and errors while closing are only printed.
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 征信审查任务当日已完成
	 */
	public void creditFinisheTask(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts phase 0010 CBCreditVerifyType tasks that finished on the date. The endtime
			// like clause (currentDate followed by %) keeps only end times whose text begins with
			// the date string, so stored times must start in the same format as currentDate.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime,f.*\n"
					+ "  from (select ft.username, ft.userid, nvl(count(1),0) cnt\n"
					+ "          from FLOW_TASK ft\n"
					+ "         where ft.ObjectType = 'CBCreditVerifyType'\n"
					+ "           and ft.endtime is not null\n"
					+ "           and ft.phaseno = '0010'\n"
					+ "           and ft.userid != 'OPS' and ft.endtime like '"
					+ currentDate
					+ "%' \n"
					+ "         group by ft.username, ft.userid) f";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Same per-user write as creditWaitTask, here into CREDITFINISHETASK; users with
				// no finished task that day fall to the zero pass below.
				sql = " update CUSTOMER_SERVICE c set c.CREDITFINISHETASK = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			// Zeroes CREDITFINISHETASK for every other service row of the date, or for all of them
			// when nothing finished.
			sql =" update CUSTOMER_SERVICE c set c.CREDITFINISHETASK = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 征信审查新客户
	 */
	public void creditNewCustomer(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The inner query takes, per user and objectno, the earliest begintime outside phase
			// 0010 and keeps its first 10 characters (Oracle treats substr start 0 as 1). The
			// outer query counts objects whose first such day equals currentDate, so an object is
			// new for a user only on the first day that user had a later-phase task on it. OPS and
			// admin are excluded. The equality test needs currentDate to be exactly those 10
			// characters.
			sql = " select p.inputtime as curtime,f.userid,f.username,nvl(count(f.userid),0) cnt  from (select ft.username, ft.userid,substr(min(ft.begintime),0,10) as begintime  from FLOW_TASK ft   where ft.ObjectType = 'CBCreditVerifyType'  and ft.phaseno !='0010' and ft.userid != 'OPS' and ft.userid != 'admin'  group by ft.username,ft.objectno, ft.userid) f,"
					+"  (select '" + currentDate + "' as inputtime from ploan_setup ps) p  "
					+" where p.inputtime = f.begintime group by p.inputtime,f.userid,f.username ";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Writes each user's count of first-day objects; grouping by userid and username
				// means one update per pair.
				sql = " update CUSTOMER_SERVICE c set c.CREDITNEWCUSTOMER = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.CREDITNEWCUSTOMER = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 征信审查通过
	 */
	public void creditPass(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Self-join: ft is a phase 1000 CBCreditVerifyType task begun on the date, and f2 is
			// the task whose serialno ft points to through relativeserialno. The count is grouped
			// by f2's user, so it credits the handler of the linked task, not the owner of the
			// phase 1000 task. This query has no OPS filter.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime, f.*\n"
					+ "  from (select f2.username, f2.userid, nvl(count(1),0) cnt\n"
					+ "          from flow_task ft, flow_task f2\n"
					+ "         where ft.relativeserialno = f2.serialno\n"
					+ "           and ft.ObjectType = 'CBCreditVerifyType'\n"
					+ "           and ft.phaseno = '1000'\n"
					+ "           and ft.begintime like '"
					+ currentDate
					+ "%'\n"
					+ "         group by f2.username, f2.userid) f";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Users with no linked phase 1000 task that day are not in the result and get '0'
				// from the pass below.
				sql = " update CUSTOMER_SERVICE c set c.CREDITPASS = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.CREDITPASS = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 征信审查不通过
	 */
	public void creditNoPass(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Same shape as creditPass, but the task begun on the date is in phase 0020; the count
			// again goes to the user of the task it links to.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime, f.*\n"
					+ "   from (select f2.username, f2.userid, nvl(count(1),0) cnt\n"
					+ "           from flow_task ft, flow_task f2\n"
					+ "          where ft.relativeserialno = f2.serialno\n"
					+ "            and ft.ObjectType = 'CBCreditVerifyType'\n"
					+ "            and ft.phaseno = '0020'\n"
					+ "           and ft.begintime like '"
					+ currentDate
					+ "%'\n"
					+ "          group by f2.username, f2.userid) f";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				sql = " update CUSTOMER_SERVICE c set c.CREDITNOPASS = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			// Zeroes CREDITNOPASS for the date on every row whose servicename was not just
			// written.
			sql =" update CUSTOMER_SERVICE c set c.CREDITNOPASS = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 上送报告
	 */
	public void uploadReport(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Starts from each user holding role DSPC1003, cross-joined with the date, and
			// left-joins the per-user count of credit_upload_info rows whose inputdate begins with
			// the same 10 characters. nvl turns a missing match into 0, so every role user gets a
			// row and goes into nocity. The zero pass then touches only CUSTOMER_SERVICE rows for
			// names outside that role.
			sql = "select u.inputtime as inputtime, u.username as username, nvl(e.cnt,0) cnt \n"
					+ "  from (select a.*, h.*\n"
					+ "          from (select u.userid, u.username\n"
					+ "                  from user_info u, user_role r\n"
					+ "                 where u.userid = r.userid\n"
					+ "                   and r.roleid = 'DSPC1003') a,\n"
					+ "               (select '" + currentDate + "' as inputtime from ploan_setup ps) h) u\n"
					+ "  left join (select cu.inputuserid,\n"
					+ "                    substr(cu.inputdate, 0, 10) curtime,\n"
					+ "                    count(1) cnt\n"
					+ "               from credit_upload_info cu\n"
					+ "              group by substr(cu.inputdate, 0, 10), cu.inputuserid) e\n"
					+ "    on e.inputuserid = u.userid\n"
					+ "   and e.curtime = u.inputtime";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Writes the count, which is 0 for role users who uploaded nothing on the date.
				sql = " update CUSTOMER_SERVICE c set c.UPLOADREPROT = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.UPLOADREPROT = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认质检待处理
	 */
	public void infoWaitTask(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Open phase 0010 CBInfoConfirmFlow tasks per user, excluding OPS. Like creditWaitTask
			// it has no date filter and records the backlog at run time.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime,f.*\n"
					+ "  from (select ft.username, ft.userid, nvl(count(1),0) cnt\n"
					+ "          from FLOW_TASK ft\n"
					+ "         where ft.ObjectType = 'CBInfoConfirmFlow'\n"
					+ "           and ft.endtime is null\n"
					+ "           and ft.phaseno = '0010'\n"
					+ "           and ft.userid != 'OPS' \n"
					+ "         group by ft.username, ft.userid) f";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Same per-user write, into INFOWAITTASK.
				sql = " update CUSTOMER_SERVICE c set c.INFOWAITTASK = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+ currentDate +"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.INFOWAITTASK = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认流失（0030 阶段未结束任务）
	 */
	public void infoLose(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts, per DSPC1003 role user, CBInfoConfirmFlow tasks still open in phase 0030
			// whose begintime starts on the date. Tasks begun on earlier days and still open are
			// not counted. The left join plus nvl yields 0 for role users without such tasks.
			sql = "select u.inputtime as inputtime, u.username as username, nvl(a.cnt,0)cnt \n"
					+ "  from (select a.*, h.*\n"
					+ "          from (select u.userid, u.username\n"
					+ "                  from user_info u, user_role r\n"
					+ "                 where u.userid = r.userid\n"
					+ "                   and r.roleid = 'DSPC1003') a,\n"
					+ "               (select '" + currentDate + "' as inputtime from ploan_setup ps) h) u\n"
					+ "  left join (select username, userid, curtime, count(1) cnt\n"
					+ "               from (select ft.username,\n"
					+ "                            ft.userid,\n"
					+ "                            substr(ft.begintime, 0, 10) curtime\n"
					+ "                       from FLOW_TASK ft\n"
					+ "                      where ft.ObjectType = 'CBInfoConfirmFlow'\n"
					+ "                        and ft.endtime is null\n"
					+ "                        and ft.phaseno = '0030')\n"
					+ "              group by username, userid, curtime) a\n"
					+ "    on a.userid = u.userid\n" + "   and a.curtime = u.inputtime";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Every role user is written here, with 0 where no open 0030 task began that day.
				sql = " update CUSTOMER_SERVICE c set c.INFOLOSE = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.INFOLOSE = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认客户放弃
	 */
	public void infoGiveUp(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Same shape as infoLose, but it counts open tasks in phase 0020.
			sql = "select u.inputtime as inputtime, u.username as username, nvl(a.cnt,0)cnt \n"
					+ "  from (select a.*, h.*\n"
					+ "          from (select u.userid, u.username\n"
					+ "                  from user_info u, user_role r\n"
					+ "                 where u.userid = r.userid\n"
					+ "                   and r.roleid = 'DSPC1003') a,\n"
					+ "               (select '" + currentDate + "' as inputtime from ploan_setup ps) h) u\n"
					+ "  left join (select username, userid, curtime, count(1) cnt\n"
					+ "               from (select ft.username,\n"
					+ "                            ft.userid,\n"
					+ "                            substr(ft.begintime, 0, 10) curtime\n"
					+ "                       from FLOW_TASK ft\n"
					+ "                      where ft.ObjectType = 'CBInfoConfirmFlow'\n"
					+ "                        and ft.endtime is null\n"
					+ "                        and ft.phaseno = '0020')\n"
					+ "              group by username, userid, curtime) a\n"
					+ "    on a.userid = u.userid\n" + "   and a.curtime = u.inputtime";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Writes INFOGIVEUP for each role user, including explicit zeros.
				sql = " update CUSTOMER_SERVICE c set c.INFOGIVEUP = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.INFOGIVEUP = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认质检不通过
	 */
	public void infoNoQuality(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts, per user, open CBInfoConfirmFlow tasks in phase 0040 begun on the date. Only
			// users with at least one such task are returned, so everyone else is zeroed by the
			// second pass. This query has no OPS filter.
			sql = "select (select '" + currentDate + "' as inputtime from ploan_setup ps) curtime, f.*\n"
					+ "  from (select ft.username, ft.userid, nvl(count(1),0) cnt\n"
					+ "          from flow_task ft\n"
					+ "         where ft.ObjectType = 'CBInfoConfirmFlow'\n"
					+ "           and ft.phaseno = '0040'\n"
					+ "           and ft.endtime is null\n"
					+ "           and ft.begintime like '"
					+ currentDate
					+ "%'\n"
					+ "         group by ft.username, ft.userid) f";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				sql = " update CUSTOMER_SERVICE c set c.INFONOQUALITY = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			// Zeroes INFONOQUALITY for the date on rows outside the returned users.
			sql =" update CUSTOMER_SERVICE c set c.INFONOQUALITY = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认质检通过
	 */
	public void infoPass(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Counts, per DSPC1003 role user, CBInfoConfirmFlow tasks of any phase whose endtime
			// begins with the date. The like filter and the substr(endtime) join key test the same
			// 10-character prefix, so both must agree with currentDate's format.
			sql = "select u.inputtime as inputtime, u.username as username, nvl(a.cnt,0)cnt \n"
					+ "  from (select a.*, h.*\n"
					+ "          from (select u.userid, u.username\n"
					+ "                  from user_info u, user_role r\n"
					+ "                 where u.userid = r.userid\n"
					+ "                   and r.roleid = 'DSPC1003') a,\n"
					+ "               (select '" + currentDate + "' as inputtime from ploan_setup ps) h) u\n"
					+ "  left join (select username, userid, curtime, count(1) cnt\n"
					+ "               from (select ft.username,\n"
					+ "                            ft.userid,\n"
					+ "                            substr(ft.endtime, 0, 10) curtime\n"
					+ "                       from FLOW_TASK ft\n"
					+ "                      where ft.ObjectType = 'CBInfoConfirmFlow'\n"
					+ "                        and ft.endtime like '"
					+ currentDate
					+ "%' )\n"
					+ "              group by username, userid, curtime) a\n"
					+ "    on a.userid = u.userid\n" + "   and a.curtime = u.inputtime";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Writes INFOPASS for each role user, with 0 where nothing ended that day.
				sql = " update CUSTOMER_SERVICE c set c.INFOPASS = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			sql =" update CUSTOMER_SERVICE c set c.INFOPASS = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 信息确认新客户
	 */
	public void infoNewCustomer(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Same first-day logic as creditNewCustomer, applied to CBInfoConfirmFlow tasks
			// outside phase 0010, again excluding OPS and admin.
			sql = " select p.inputtime as curtime,f.userid,f.username,nvl(count(f.userid),0) cnt  from (select ft.username, ft.userid,substr(min(ft.begintime),0,10) as begintime  from FLOW_TASK ft   where ft.ObjectType = 'CBInfoConfirmFlow'  and ft.phaseno !='0010' and ft.userid != 'OPS' and ft.userid != 'admin'   "
					+ " group by ft.username,ft.objectno, ft.userid) f,  (select '" + currentDate + "' as inputtime from ploan_setup ps) p  "
					+ " where p.inputtime = f.begintime group by p.inputtime,f.userid,f.username ";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				sql = " update CUSTOMER_SERVICE c set c.INFONEWCUSTOMER = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			// Zeroes INFONEWCUSTOMER for every row of the date not written above.
			sql =" update CUSTOMER_SERVICE c set c.INFONEWCUSTOMER = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * 作业统计 签约接单量
	 */
	public void singnCount(Transaction SqlcaReporter) {
		String sql = "";
		String nocity = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Joins taskwill_info to itself: each t1 row points through objectno to a t2 row, and
			// the count goes to t2's inputuser, grouped by the first 10 characters of
			// t1.plannodate. The grouping spans all dates, and the left join on curtime keeps only
			// the date's counts for DSPC1003 role users.
			sql = "select u.inputtime as inputtime, u.username as username, nvl(g.cnt,0)cnt \n"
					+ "  from (select a.*, h.*\n"
					+ "          from (select u.userid, u.username\n"
					+ "                  from user_info u, user_role r\n"
					+ "                 where u.userid = r.userid\n"
					+ "                   and r.roleid = 'DSPC1003') a,\n"
					+ "               (select '"+currentDate+"' as inputtime from ploan_setup ps) h) u\n"
					+ "  left join (select t2.inputuser,\n"
					+ "                    substr(t1.plannodate, 0, 10) curtime,\n"
					+ "                    count(1) cnt\n"
					+ "               from taskwill_info t1, taskwill_info t2\n"
					+ "              where t1.objectno = t2.serialno\n"
					+ "              group by substr(t1.plannodate, 0, 10), t2.inputuser) g\n"
					+ "    on g.inputuser = u.userid\n" + "   and g.curtime = u.inputtime";
			ps = SqlcaReporter.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				if ("".equals(nocity)) {
					nocity = escapeSql(DataConvert.toString(rs.getString("username")));
				} else {
					nocity += "','" + escapeSql(DataConvert.toString(rs.getString("username")));
				}
				// Writes SINGNCOUNT for each role user, with 0 from nvl where no plan falls on the
				// date.
				sql = " update CUSTOMER_SERVICE c set c.SINGNCOUNT = '"
						+ DataConvert.toString(rs.getString("cnt")) + "' where c.taskdate = '"+currentDate+"' and c.servicename = '"
						+ escapeSql(DataConvert.toString(rs.getString("username"))) + "' ";
				SqlcaReporter.executeSQL(sql);
			}
			// Zeroes SINGNCOUNT for the date on service rows whose names are outside the role
			// list.
			sql =" update CUSTOMER_SERVICE c set c.SINGNCOUNT = '0' where c.taskdate = '"+currentDate+"' ";
			if (!"".equals(nocity)) {
				nocity = "'" + nocity + "'";
				sql += "and c.servicename not in (" + nocity + ") ";

			}
			SqlcaReporter.executeSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}finally {
				// Same cleanup as the other methods: result set first, then statement, with
				// failures only printed.
				try {
					if (rs != null) {
						rs.close();
					}
					if (ps != null) {
						ps.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}
}

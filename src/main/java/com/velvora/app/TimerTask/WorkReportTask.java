/*
 * Builds three daily report tables in an Oracle database from loan applications and users with
 * channelcode '0': a per-user efficiency list, a per-job count of silent users by week, and a
 * per-job active-user summary split by how long ago users registered. Each step deletes the rows
 * already stored for the report date, runs one large select and batch-inserts the rows it returns,
 * so a rerun for the same date replaces rather than duplicates. The report date is ploan_setup's
 * curdeductdate minus one day, formatted yyyy/mm/dd; the same expression keys the delete and fills
 * inputtime. The steps share only the caller's Connection and each closes its own statements.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * logger, used in every catch block, is not declared here and is inherited from TimeO.
 */
public class WorkReportTask extends TimeO {

	/**
	 * Runs the three reports one after another on the same connection. Each helper catches and
	 * logs its own exceptions, so a failure in the efficiency report does not stop the silent-user
	 * or active-user reports. No commit is issued here, so the connection's auto-commit setting
	 * decides whether each delete and batch persists on its own.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		userEffect(conn);
		slientUser(conn);
		activeUser(conn);
		// Always returns null; the result is carried only by the written tables.
		return null;
	}

	// 用户效能清单
	private void userEffect(Connection conn) {
		// Rebuilds USER_EFFICIENCY for the report date. It deletes that date's rows, then runs one
		// select that yields a row per channel '0' user registered by the end of the report date.
		// Those rows are batch-inserted. Every value is copied as a string except star, which goes
		// through DataConvert.toInt.
		System.out.println("--------------------------------执行用户效能报表start----------------------");
		// Derived table aa gives each user a10, the days from the deduct date back to the day of
		// their latest application, and a11, the days since registration. Only users with a
		// loan_status_change row appear in aa. slientstage is set only when a11 is above 15 and
		// puts a10 into 7-day buckets: a10 = 10 matches 7 < a10 <= 14 and gives W2, a10 = 70 gives
		// W10, and a zero or null a10 gives NEVER. Users registered 15 days ago or fewer get an
		// empty string.
		String sql = "select u.id as userid,\n" + "       u.username as username,\n"
				+ "       (select min(ali.inputtime)\n" + "          from apply_loan_info ali\n"
				+ "         where ali.USERNAME = u.username\n" + "         group by u.username) as firstpushtime,\n"
				+ "       (select max(ali.inputtime)\n" + "          from apply_loan_info ali\n"
				+ "         where ali.USERNAME = u.username\n" + "         group by u.username) as endpushtime,\n"
				+ "       (case\n" + "         when (aa.a11 > 15) then\n" + "          (case\n"
				+ "            when (aa.a10 > 0) and (aa.a10 <= 7) then\n"
				+ "             'W1'\n" + "            when (aa.a10 > 7) and (aa.a10 <= 14) then\n"
				+ "             'W2'\n" + "            when (aa.a10 > 14) and (aa.a10 <= 21) then\n"
				+ "             'W3'\n" + "            when (aa.a10 > 21) and (aa.a10 <= 28) then\n"
				+ "             'W4'\n" + "            when (aa.a10 > 28) and (aa.a10 <= 35) then\n"
				+ "             'W5'\n" + "            when (aa.a10 > 35) and (aa.a10 <= 42) then\n"
				+ "             'W6'\n" + "            when (aa.a10 > 42) and (aa.a10 <= 49) then\n"
				+ "             'W7'\n" + "            when (aa.a10 > 49) and (aa.a10 <= 56) then\n"
				+ "             'W8'\n" + "            when (aa.a10 > 56) and (aa.a10 <= 63) then\n"
				+ "             'W9'\n" + "            when (aa.a10 > 63) then\n"
				+ "             'W10'\n" + "            else\n" + "             'NEVER'\n"
				+ "          end)\n" + "         else\n" + "          ''\n" + "       end) as slientstage,\n"
				+ "       (select count(ali.customerid)\n" + "          from apply_loan_info ali\n"
				+ "         where ali.USERNAME = u.username\n" + "         group by u.username) as totalpush,\n"
				+ "       (select count(*)\n" + "          from apply_loan_info a, loan_status_change ls\n"
				+ "         where a.serialno = ls.applyserialno\n"
				+ "           and ls.loanstatus in ('30')\n" + "           and a.userid = u.id) as totalinterview,\n"
				+ "       (select sum(a.approveamount)\n" + "          from apply_loan_info a\n"
				+ "         where a.loanstatus in ('60', '70', '75')\n" + "           and a.userid = u.id) as approvalamount,\n"
				+ "       (select count(*)\n" + "          from apply_loan_info a\n"
				+ "         where a.loanstatus in ('60', '70', '75')\n" + "           and a.userid = u.id) as totalapproval,\n"
				+ "       (select count(*)\n" + "          from apply_loan_info a\n"
				+ "         where a.loanstatus in ('70')\n" + "           and a.userid = u.id) as totalloan,\n"
				+ "       (select sum(a.putoutamount)\n" + "          from apply_loan_info a\n"
				+ "         where a.loanstatus in ('70')\n" + "           and a.userid = u.id) as loanamount,\n"
				+ "       (select min(a.putoutdate)\n" + "          from apply_loan_info a\n"
				+ "         where a.loanstatus = '70'\n" + "           and a.userid = u.id) as firstloantime,\n"
				+ "       bb.a8 as totalscore,\n" + "       u.realname as realname,\n"
				+ "       (select min(cu.inputdate)\n"
				+ "          from apply_loan_info al, customer_info ci, credit_upload_info cu\n"
				+ "         where al.customerid = ci.customerid\n"
				+ "           and ci.certid=cu.certid and ci.customername = cu.cusname\n"
				+ "           and al.userid = u.id\n" + "         group by al.userid) as firstcredittime,\n"
				+ "       aa.a10 as slientday,\n" + "       aa.a11,\n" + "       u.cellphone as cellphone,\n"
				+ "       u.identitynumber as identitynumber,\n" + "       case\n"
				+ "         when u.approles = '[\"ROLE_USER\",\"ROLE_AGENT\",\"ROLE_SUPER_AGENT\"]' then\n"
				+ "          '高级注册用户'\n" + "         else\n" + "          '普通注册用户'\n"
				+ "       end as approles,\n" + "       case\n" + "         when u.enabled = 'true' then\n"
				+ "          '正常'\n" + "         else\n" + "          ''\n"
				+ "       end as enabled,\n" + "       u.star as star,\n"
				+ "       u.referrername as referrername,\n" + "       u.createdat as createdat,"
				+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p) as currentTime \n"
				+ "  from (select * from user_information ui where ui.channelcode = '0' ) u,\n"
				+ "       (select a.userid,\n"
				+ "               (select to_date(p.curdeductdate, 'yyyy-mm-dd') -\n"
				+ "                       to_date((select substr(max(a1.inputtime), 0, 10)\n"
				+ "                                 from apply_loan_info a1\n"
				+ "                                where a1.userid = a.userid\n"
				+ "                                group by a.userid),\n"
				+ "                               'yyyy-mm-dd')\n" + "                  from ploan_setup p) as a10,\n"
				+ "               (select to_date(p.curdeductdate, 'yyyy-mm-dd') -\n"
				+ "                       to_date((select substr(min(u1.createdat), 0, 10)\n"
				+ "                                 from user_information u1\n"
				+ "                                where u1.id = a.userid\n"
				+ "                                group by a.userid),\n"
				+ "                               'yyyy-mm-dd')\n" + "                  from ploan_setup p) as a11\n"
				+ "          from apply_loan_info a, loan_status_change ls\n"
				+ "         where a.serialno = ls.applyserialno\n" + "         group by a.userid) aa,\n"
				+ "       (select a.userid, count(distinct a.serialno) as a8\n"
				+ "          from apply_loan_info a, scorecardconsule sc\n"
				+ "         where a.serialno = sc.applyserialno\n" + "           and sc.scoretype = '2'\n"
				+ "           and (sc.scorelevel = 'H' or sc.scorelevel = 'S' or sc.scorelevel = 'M')\n"
				+ "         group by a.userid) bb\n" + " where u.id = aa.userid(+)\n"
				+ "   and u.id = bb.userid(+)\n" + "   and u.createdat <\n" + "       ("
				+ "select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd')"
				+ "|| ' 23:59:59' from ploan_setup p)";
		// Declared outside the try so the finally block can close whatever was opened; ps stays
		// null until the first result row arrives.
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		PreparedStatement ps = null;
		PreparedStatement psDelete = null;
		try {
			// Runs before the select so a rerun for the same report date does not leave two
			// copies; it matches the value later written to INPUTTIME through currentTime.
			psDelete = conn.prepareStatement("delete from user_efficiency ue where ue.inputtime="
							+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p)");
			int resDelete = psDelete.executeUpdate();
			// A zero count only means that no rows existed yet for that date, as on a first run;
			// processing continues either way.
			if (resDelete > 0) {
				System.out.println("用户效能报表删除当日数据成功,删除返回值:" + resDelete);
			} else {
				System.out.println("无当日数据，用户效能报表删除当日数据失败,删除返回值：" + resDelete);
			}
			// bb counts, per user, the distinct applications that have a scorecard of type '2' at
			// level H, S or M; this is totalscore. aa and bb are outer-joined with (+), so users
			// without such rows still appear with null values. The final condition compares
			// createdat as text against the report date followed by ' 23:59:59'. Each scalar
			// subquery on ploan_setup expects that table to hold exactly one row.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Holds 24 placeholders, and SERIALNO comes from sys_guid() in the database. The
			// setString indexes below must follow this column order exactly.
			String strCusSql = "insert into USER_EFFICIENCY(SERIALNO,USERID,USERNAME,MOBILE,CERID,INDTYPE,STATUS,STAR,RECOMMDUSERID,REGISTERTIME,UPTIME,FIRSTAPPLYTIME,"
					+ "FIRSTCREDITSTIME,FIRSTLOANTIME,LATELYLOAN,SILENCEDAY,SILENCETYPE,TOLAPPLY,TOLSCORE,TOLVISA,TOLPASS,TOLPASSMONY,TOLLOAN,TOLLOANSUM,INPUTTIME) "
					+ "values(sys_guid(),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// m counts rows added since the last batch flush, not the total number of rows read.
			int m = 0;
			while (rs.next()) {
				m += 1;
				// In the insert, the username column is bound to USERID and realname is bound to
				// USERNAME.
				String customerid = DataConvert.toString(rs.getString("username"));// 用户名
				// firstpushtime and endpushtime are the earliest and latest apply_loan_info
				// inputtime, matched on username, while most other totals match applications on
				// userid.
				String enrolltime = DataConvert.toString(rs.getString("firstpushtime"));// 最早注册
																						// 日
																						// 接口推送时间
				String enrollmaxtime = DataConvert.toString(rs.getString("endpushtime"));// 最大注册
																							// 日
																							// 接口推送时间
				String slientStage = DataConvert.toString(rs.getString("slientstage"));// 沉默阶段
				// totalpush counts applications by username. totalinterview counts joined
				// status-change rows with status '30', so an application with two such rows counts
				// twice. Approval figures use statuses 60, 70 and 75, and loan figures use status
				// 70 only.
				String tolapply = DataConvert.toString(rs.getString("totalpush"));// 累计推送
																					// 接口
																					// 案件量
				String totalinterview = DataConvert.toString(rs.getString("totalinterview"));// 累计面签
																								// 案件量
				String totalapproval = DataConvert.toString(rs.getString("totalapproval"));// 累计审批
																							// 案件量
				String approvalamount = DataConvert.toString(rs.getString("approvalamount"));// 累计审批
																								// 金额
				String tolloan = DataConvert.toString(rs.getString("totalloan"));// 累计放款
																					// 案件量
				String lendingamount = DataConvert.toString(rs.getString("loanamount"));// 累计放款
																							// 金额
				String tolscore = DataConvert.toString(rs.getString("totalscore"));// 累计评分
																					// 卡批量
				String realname = DataConvert.toString(rs.getString("realname"));// 客户
																					// 名称
				String firstcreditstime = DataConvert.toString(rs.getString("firstcredittime"));// 首次
																									// 客户
																									// 征信
																									// 时间
				String slientday = DataConvert.toString(rs.getString("slientday"));// 沉默
																					// 时间(天）
				String cellphone = DataConvert.toString(rs.getString("cellphone"));// 手机号
				String identitynumber = DataConvert.toString(rs.getString("identitynumber"));// 证件
																								// 号码
				String approles = DataConvert.toString(rs.getString("approles"));// 用户
																					// 类别
				String enabled = DataConvert.toString(rs.getString("enabled"));// 账号
																				// 状态
				int star = DataConvert.toInt(rs.getString("star"));// 用户
																	// 星级
				String referrername = DataConvert.toString(rs.getString("referrername"));// 推荐
																							// 人
				String createdat = DataConvert.toString(rs.getString("createdat"));// 注册
																					// 时间
				String firstloandate = DataConvert.toString(rs.getString("firstloantime"));
				// The report date from ploan_setup, written to INPUTTIME, which is the column the
				// next run's delete matches on.
				String currentTime = DataConvert.toString(rs.getString("currentTime"));
				// Prepared lazily on the first row, so an empty result never creates the insert
				// statement and the flush after the loop is skipped.
				if (ps == null)
					ps = conn.prepareStatement(strCusSql);
				ps.setString(1, customerid);
				ps.setString(2, realname);
				ps.setString(3, cellphone);
				ps.setString(4, identitynumber);
				ps.setString(5, approles);
				ps.setString(6, enabled);
				// STAR is the only column bound as an int, taken from DataConvert.toInt of the
				// star text.
				ps.setInt(7, star);
				ps.setString(8, referrername);
				ps.setString(9, createdat);
				// UPTIME is always written as an empty string.
				ps.setString(10, "");
				// Parameter 11 (FIRSTAPPLYTIME) takes the earliest push time, and parameter 14
				// (LATELYLOAN) takes the latest.
				ps.setString(11, enrolltime);
				ps.setString(12, firstcreditstime);
				ps.setString(13, firstloandate);
				ps.setString(14, enrollmaxtime);
				ps.setString(15, slientday);
				ps.setString(16, slientStage);
				ps.setString(17, tolapply);
				ps.setString(18, tolscore);
				ps.setString(19, totalinterview);
				ps.setString(20, totalapproval);
				ps.setString(21, approvalamount);
				ps.setString(22, tolloan);
				ps.setString(23, lendingamount);
				ps.setString(24, currentTime);
				ps.addBatch();
				// Flushes every 400 rows and resets m. With 950 rows, batches run at rows 400 and
				// 800, and the remaining 150 are sent after the loop.
				if (m % 400 == 0 && ps != null) {
					ps.executeBatch();
					m = 0;
				}
			}
			// Sends the last partial batch. When the row count is an exact multiple of 400, m is 0
			// here and nothing is sent again.
			if (ps != null && m > 0)
				ps.executeBatch();
		} catch (Exception e) {
			// Any exception skips the remaining rows. Under auto-commit, the delete and any
			// batches already executed are not undone here.
			e.printStackTrace();
			logger.error("用户效能清单定时任务异常....", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
				if (psDelete != null)
					psDelete.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("-----------------------------执行用户效能报表end-----------------------------");
	}
	

	// 沉默用户清单
	private void slientUser(Connection conn) {
		// Rebuilds slient_user for the report date with one row per job. Each row holds how many
		// of that job's channel '0' users fall into each 7-day silence bucket, W1 to W10, plus
		// never, the users with no application at all. Only users registered more than 15 days
		// before the deduct date are counted.
		System.out.println("-----------------------沉默用户定时任务start------------------------------------");
		// Here aa groups every apply_loan_info row by user, unlike the efficiency report, which
		// also needs a loan_status_change row. The bucket r is '' when a10 is zero or less, so a
		// user whose last application falls on the deduct date is counted neither in a W column
		// nor in never. decode matches a null customerid, so never adds 1 for each user who has no
		// application.
		String sql = "select j.job,\n" + "      sum(decode(bb.customerid,null,1,0)) as never,\n"
				+ "      sum(decode(bb.r,'W1',1,0)) as W1,\n" + "      sum(decode(bb.r,'W2',1,0)) as W2,\n"
				+ "      sum(decode(bb.r,'W3',1,0)) as W3,\n" + "      sum(decode(bb.r,'W4',1,0)) as W4,\n"
				+ "      sum(decode(bb.r,'W5',1,0)) as W5,\n" + "      sum(decode(bb.r,'W6',1,0)) as W6,\n"
				+ "      sum(decode(bb.r,'W7',1,0)) as W7,\n" + "      sum(decode(bb.r,'W8',1,0)) as W8,\n"
				+ "      sum(decode(bb.r,'W9',1,0)) as W9,\n" + "      sum(decode(bb.r,'W10',1,0)) as W10,"
				+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p) as currentTime \n"
				+ "      from jobs j ,(\n" + "      select\n"
				+ "      u.id,u.username,u.job,aa.a10,aa.customerid,\n"
				+ "      case when (aa.a10 > 0) and (aa.a10 <= 7) then 'W1'\n"
				+ "               when (aa.a10 > 7) and (aa.a10 <= 14) then\n"
				+ "                'W2'\n"
				+ "               when (aa.a10 > 14) and (aa.a10 <= 21) then\n"
				+ "                'W3'\n"
				+ "               when (aa.a10 > 21) and (aa.a10 <= 28) then\n"
				+ "                'W4'\n"
				+ "               when (aa.a10 > 28) and (aa.a10 <= 35) then\n"
				+ "                'W5'\n"
				+ "               when (aa.a10 > 35) and (aa.a10 <= 42) then\n"
				+ "                'W6'\n"
				+ "               when (aa.a10 > 42) and (aa.a10 <= 49) then\n"
				+ "                'W7'\n"
				+ "               when (aa.a10 > 49) and (aa.a10 <= 56) then\n"
				+ "                'W8'\n"
				+ "               when (aa.a10 > 56) and (aa.a10 <= 63) then\n"
				+ "                'W9'\n"
				+ "               when (aa.a10 > 63) then\n"
				+ "                'W10'\n"
				+ "               else\n"
				+ "                ''\n"
				+ "             end r,\n"
				+ "             (select to_date(p.curdeductdate, 'yyyy-mm-dd') -to_date((select substr(min(u1.createdat), 0, 10) from user_information u1  where u1.id = u.id group by u1.id),'yyyy-mm-dd')\n"
				+ "                        from ploan_setup p)"
				+ "as a11\n"
				+ "      from (select * from user_information ui where ui.channelcode = '0' ) u,(\n"
				+ "      select\n" + "      a.userid,\n"
				+ "      max(a.inputtime),\n"
				+ "      min(a.customerid) customerid,\n"
				+ "      (select to_date(p.curdeductdate, 'yyyy-mm-dd') -to_date((select substr(max(a1.inputtime), 0, 10)from apply_loan_info a1  where a1.userid = a.userid group by a1.userid),'yyyy-mm-dd')\n"
				+ "                        from ploan_setup p)"
				+ "as a10\n"
				+ "      from apply_loan_info a group by a.userid) aa\n"
				+ "      where u.id=aa.userid(+)\n" + "      ) bb where j.serialno=bb.job(+) and bb.a11 >"
				+ 15
				+ " group by j.job";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		PreparedStatement insertstmt = null;
		PreparedStatement psDelete = null;
		try {
			// The filter bb.a11 > 15 also rejects the null rows made by the outer join from jobs,
			// so a job with no qualifying user produces no row. The select runs before the delete
			// here, and it reads nothing from slient_user.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Removes the rows already stored for the report date, so a rerun replaces them.
			psDelete = conn.prepareStatement("delete from slient_user su where su.inputtime="
							+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p)");
			int resDelete = psDelete.executeUpdate();
			if (resDelete > 0) {
				System.out.println("沉默用户报表删除当日数据成功,删除返回值:" + resDelete);
			} else {
				System.out.println("无当日数据，沉默用户报表删除当日数据失败,删除返回值：" + resDelete);
			}

			// The query yields at most one row per distinct job value, and all rows go into a
			// single batch with no size limit.
			while (rs.next()) {
				String product = DataConvert.toString(rs.getString("job"));// 用户类别
				String never = DataConvert.toString(rs.getString("never"));// NEVER
				// JDBC looks up column labels without regard to case, so "w1" matches the W1
				// alias.
				String w1 = DataConvert.toString(rs.getString("w1"));// W1;====7天
				String w2 = DataConvert.toString(rs.getString("w2"));// W2,=====14天;
				String w3 = DataConvert.toString(rs.getString("w3"));// W3,====21天
				String w4 = DataConvert.toString(rs.getString("w4"));// W4,=====28天
				String w5 = DataConvert.toString(rs.getString("w5"));// W5,======35天
				String w6 = DataConvert.toString(rs.getString("w6"));// W6=======42天;
				String w7 = DataConvert.toString(rs.getString("w7"));// W7=======49天;
				String w8 = DataConvert.toString(rs.getString("w8"));// W8=======56天;
				String w9 = DataConvert.toString(rs.getString("w9"));// W9=======63天;
				String w10 = DataConvert.toString(rs.getString("w10"));// W10=======>63天;
				String currentTime = DataConvert.toString(rs.getString("currentTime"));

				// Prepared on the first row only; with no rows, nothing is prepared and no insert
				// runs.
				if (insertstmt == null) {
					insertstmt = conn.prepareStatement(
							"insert into slient_user(serialno,userproperty,inputtime,never,w1,w2,w3,w4,w5,w6,w7,w8,w9,w10)"
									+ "values(sys_guid(),?,?,?,?,?,?,?,?,?,?,?,?,?)");
				}
				// userproperty receives the job text, and inputtime receives the report date that
				// the next run's delete matches on.
				insertstmt.setString(1, product);
				insertstmt.setString(2, currentTime);
				insertstmt.setString(3, never);
				insertstmt.setString(4, w1);
				insertstmt.setString(5, w2);
				insertstmt.setString(6, w3);
				insertstmt.setString(7, w4);
				insertstmt.setString(8, w5);
				insertstmt.setString(9, w6);
				insertstmt.setString(10, w7);
				insertstmt.setString(11, w8);
				insertstmt.setString(12, w9);
				insertstmt.setString(13, w10);
				insertstmt.addBatch();
			}
			// Sends the whole batch at once, and is skipped when the query returned no rows.
			if (insertstmt != null) {
				insertstmt.executeBatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Logs the failure and returns normally, so runOP still goes on to activeUser.
			logger.error("------------沉默用户定时任务异常...--------------", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (psDelete != null)
					psDelete.close();
				if (insertstmt != null)
					insertstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("-----------------------------沉默用户定时任务end-------------------------------------");
		}
	}

	// 活跃用户清单
	private void activeUser(Connection conn) {
		// Rebuilds active_user for the report date with one row per job. Each row holds the
		// registered and active user counts overall and in three registration-age bands, each with
		// a percentage. A user counts as active when any of their applications has a flow_task row
		// with flowno CBCreditVerifyFlow and phaseno 1000.
		System.out.println("------------------------活跃用户定时任务start--------------------------");
		// cc covers all channel '0' users, dd those registered at most 15 days before the deduct
		// date, ee more than 15 and at most 30, and ff more than 30. Age is the deduct date minus
		// the first ten characters of createdat read as a date. In each band, aa counts users per
		// job and bb counts distinct active users. The percentage is trunc(active/total, 2) * 100
		// followed by '%': 7 of 30 gives 0.233, truncated to 0.23, written as 23%. When bb has no
		// row, nvl2 writes 0.00%.
		String sql = "select cc.job as userproperty,"
				+ "nvl(cc.totaluser, '0') as currentuser,"
				+ "nvl(cc.activeuser, '0') as activeuser,"
				+ "nvl(cc.precent, '0.00%') as activedegree,"
				+ "nvl(dd.totaluser, '0') as registerltuser, "
				+ "nvl(dd.activeuser, '0') as registerltactiveuser, "
				+ "nvl(dd.precent, '0.00%') as registerltactivedegree, "
				+ "nvl(ee.totaluser, '0') as registerbtuser, "
				+ "nvl(ee.activeuser, '0') as registerbtactiveuser,"
				+ "nvl(ee.precent, '0.00%') as registerbtactivedegree,"
				+ "nvl(ff.totaluser, '0') as registermtuser, "
				+ "nvl(ff.activeuser, '0') as registermtactiveuser, "
				+ "nvl(ff.precent, '0.00%') as registermtactivedegree,"
				+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p) as currentTime "
				+ " from (select j.job as job,"
				+ "aa.totaluser as totaluser, nvl(bb.activeuser, '0') as activeuser,"
				+ "nvl2(bb.activeuser / aa.totaluser,"
				+ "trunc(bb.activeuser / aa.totaluser, 2) * 100 || '%','0.00%') as precent"
				+ " from jobs j,(select u.job, "
				+ "count(u.username) totaluser from (select * from user_information ui where ui.channelcode = '0' ) u, jobs j where u.job(+) = j.serialno group by u.job) aa,"
				+ " (select u.job, count(distinct u.id) as activeuser"
				+ " from (select * from user_information ui where ui.channelcode = '0' ) u, apply_loan_info a, "
				+ "(select ft.objectno from flow_task ft where ft.flowno = 'CBCreditVerifyFlow' and ft.phaseno = '1000') f "
				+ " where u.id = a.userid and a.serialno = f.objectno group by u.job) bb"
				+ " where j.serialno = aa.job  "
				+ "and aa.job = bb.job(+)) cc,"
				+ "   (select j.job as job, aa.totaluser as totaluser, "
				+ "nvl(bb.activeuser, '0') as activeuser,"
				+ "nvl2(bb.activeuser / aa.totaluser,"
				+ "trunc(bb.activeuser / aa.totaluser, 2) * 100 || '%', '0.00%') as precent "
				+ "from jobs j,"
				+ "(select u.job, count(u.username) totaluser"
				+ " from (select * from user_information ui where ui.channelcode = '0' ) u, "
				+ "jobs j where u.job(+) = j.serialno and "
				+ "(select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat, 0, 10),'yyyy-mm-dd') from ploan_setup p) <= 15 group by u.job) aa,"
				+ "(select u.job,"
				+ "  count(distinct u.id) as activeuser "
				+ "from (select * from user_information ui where ui.channelcode = '0' ) u, apply_loan_info a,"
				+ "(select ft.objectno "
				+ " from flow_task ft"
				+ " where ft.flowno ='CBCreditVerifyFlow' and ft.phaseno = '1000') f "
				+ " where u.id = a.userid "
				+ " and a.serialno = f.objectno "
				+ "and (select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat,0,10),'yyyy-mm-dd') from ploan_setup p) <= 15 "
				+ " group by u.job) bb"
				+ " where j.serialno = aa.job "
				+ "and aa.job = bb.job(+)) dd,"
				+ "  (select j.job as job, aa.totaluser as totaluser, "
				+ " nvl(bb.activeuser, '0') as activeuser, "
				+ "nvl2(bb.activeuser / aa.totaluser, trunc(bb.activeuser / aa.totaluser, 2) * 100 || '%', '0.00%') as precent "
				+ "from jobs j, "
				+ "(select u.job, count(u.username) totaluser"
				+ " from (select * from user_information ui where ui.channelcode = '0' ) u, "
				+ "jobs j where u.job(+) = j.serialno  "
				+ "and (select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat, 0, 10), 'yyyy-mm-dd') from ploan_setup p) > 15 and "
				+ "(select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat,0,10),'yyyy-mm-dd') from ploan_setup p) <= 30 group by u.job) aa,"
				+ "(select u.job, count(distinct u.id) as activeuser from (select * from user_information ui where ui.channelcode = '0' ) u, apply_loan_info a, "
				+ "(select ft.objectno from flow_task ft where ft.flowno = 'CBCreditVerifyFlow' and ft.phaseno = '1000') f where u.id = a.userid "
				+ "and a.serialno = f.objectno "
				+ " and (select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat,0,10), 'yyyy-mm-dd') from ploan_setup p) > 15 and "
				+ "(select to_date(p.curdeductdate,'yyyy-mm-dd') -to_date(substr(u.createdat,0, 10), 'yyyy-mm-dd') from ploan_setup p) <= 30 group by u.job) bb "
				+ "where j.serialno = aa.job and aa.job = bb.job(+)) ee,"
				+ "  (select j.job as job, aa.totaluser as totaluser,  "
				+ "nvl(bb.activeuser, '0') as activeuser,"
				+ "nvl2(bb.activeuser / aa.totaluser, trunc(bb.activeuser / aa.totaluser, 2) * 100 || '%', '0.00%') as precent "
				+ " from jobs j,"
				+ "(select u.job, count(u.username) totaluser from (select * from user_information ui where ui.channelcode = '0' ) u, "
				+ "jobs j where u.job(+) = j.serialno and (select to_date(p.curdeductdate, 'yyyy-mm-dd') - to_date(substr(u.createdat,0,10),'yyyy-mm-dd') from ploan_setup p) > 30 group by u.job) aa,"
				+ "(select u.job, "
				+ "count(distinct u.id) as activeuser from (select * from user_information ui where ui.channelcode = '0' ) u,  apply_loan_info a,"
				+ "(select ft.objectno from flow_task ft where ft.flowno ='CBCreditVerifyFlow' and ft.phaseno = '1000') f where u.id = a.userid and "
				+ "a.serialno = f.objectno "
				+ "and (select to_date(p.curdeductdate,'yyyy-mm-dd') -to_date(substr(u.createdat, 0, 10),'yyyy-mm-dd') from ploan_setup p) > 30 group by u.job) bb where"
				+ " j.serialno = aa.job and aa.job = bb.job(+)) ff "
				+ " where cc.job = dd.job(+) and cc.job = ee.job(+) and cc.job = ff.job(+)";

		// Holds fourteen placeholders after sys_guid(); the setString indexes below follow this
		// column order and end with inputtime.
		String insertsql = "insert into active_user(serialno,userproperty,"
				+ "currentuser,"
				+ "activeuser,"
				+ "activedegree,"
				+ "registerltuser,"
				+ "registerltactiveuser,"
				+ "registerltactivedegree,"
				+ "registerbtuser,"
				+ "registerbtactiveuser,"
				+ "registerbtactivedegree,"
				+ "registermtuser,"
				+ "registermtactiveuser,"
				+ "registermtactivedegree,inputtime) "
				+ "values (sys_guid(),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// Declared outside the try so that the finally block can close whichever statements were
		// opened.
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		PreparedStatement insertstmt = null;
		PreparedStatement psDelete = null;
		try {
			// cc drives the outer query, and dd, ee and ff are outer-joined to it on job, so a
			// band with no users for a job falls back to '0' and '0.00%' through the outer nvl
			// calls.
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			// Runs after the select, as in slientUser, and clears this report date's rows so that
			// a rerun replaces them.
			psDelete = conn.prepareStatement("delete from active_user au where au.inputtime="
							+ "(select to_char(to_date(p.curdeductdate, 'yyyy/mm/dd') -1,'yyyy/mm/dd') from ploan_setup p)");
			int resDelete = psDelete.executeUpdate();
			if (resDelete > 0) {
				System.out.println("活跃用户报表删除当日数据成功,删除返回值:" + resDelete);
			} else {
				System.out.println("无当日数据，活跃用户报表删除当日数据失败,删除返回值：" + resDelete);
			}
			// Yields one row per job that appears in cc, and every row is added to a single batch.
			while (rs.next()) {
				// The registerlt*, registerbt* and registermt* columns come from dd, ee and ff: up
				// to 15 days, more than 15 up to 30, and more than 30 days since registration.
				String job = DataConvert.toString(rs.getString("userproperty"));// 用户
																				// 类别
				String totalregisterUser = DataConvert.toString(rs.getString("currentuser"));// 注册
																								// 用户
				String totalactiveUser = DataConvert.toString(rs.getString("activeuser"));// 活跃
																							// 用户
				String listRegistertotalactive = DataConvert.toString(rs.getString("activedegree"));// 活跃
																									// 度
				String listRegisterlessfifteen = DataConvert.toString(rs.getString("registerltuser"));// 小于
																										// 15
																										// 天
																										// 注册
																										// 用户
				String activenumlessfteen = DataConvert.toString(rs.getString("registerltactiveuser"));// 小于
																										// 15
																										// 天
																										// 新注册
																										// 活跃
																										// 用户
																										// 数
				String activelessfteendegree = DataConvert.toString(rs.getString("registerltactivedegree"));// 小于
																											// 15
																											// 天
																											// 新注册
																											// 活跃
																											// 度

				String listRegisterbetfifteenthirty = DataConvert.toString(rs.getString("registerbtuser"));// 15-30
																											// 天
																											// 注册
																											// 用户
				String activenumbetfteenthirty = DataConvert.toString(rs.getString("registerbtactiveuser"));// 15-30
																											// 天
																											// 新注册
																											// 活跃
																											// 用户
																											// 数
				String activebetfteenthirtydegree = DataConvert.toString(rs.getString("registerbtactivedegree"));// 15-
																												// 30
																												// 天
																												// 新
																												// 注册
																												// 活跃
																												// 度

				String listRegistershhirtyback = DataConvert.toString(rs.getString("registermtuser"));// 大于
																										// 30
																										// 天
																										// 注册
																										// 用户
				String activenumshhirtyback = DataConvert.toString(rs.getString("registermtactiveuser"));// 大于
																										// 30
																										// 天
																										// 注册
																										// 活跃
																										// 用户
																										// 数
				String activeredshhirtyback = DataConvert.toString(rs.getString("registermtactivedegree"));// 大于
																											// 30
																											// 天
																											// 注册
																											// 活跃
																											// 度
				String reportdate = DataConvert.toString(rs.getString("currentTime"));

				// Prepared lazily, so an empty result set leaves it null and the final flush is
				// skipped.
				if (insertstmt == null) {
					insertstmt = conn.prepareStatement(insertsql);
				}
				insertstmt.setString(1, job);
				insertstmt.setString(2, totalregisterUser);
				insertstmt.setString(3, totalactiveUser);
				insertstmt.setString(4, listRegistertotalactive);
				insertstmt.setString(5, listRegisterlessfifteen);
				insertstmt.setString(6, activenumlessfteen);
				insertstmt.setString(7, activelessfteendegree);
				insertstmt.setString(8, listRegisterbetfifteenthirty);
				insertstmt.setString(9, activenumbetfteenthirty);
				insertstmt.setString(10, activebetfteenthirtydegree);
				insertstmt.setString(11, listRegistershhirtyback);
				insertstmt.setString(12, activenumshhirtyback);
				insertstmt.setString(13, activeredshhirtyback);
				// The last parameter is the report date and becomes inputtime, the key that the
				// delete matches on.
				insertstmt.setString(14, reportdate);
				insertstmt.addBatch();

			}
			// Executes every row collected in the loop as one batch.
			if (insertstmt != null) {
				insertstmt.executeBatch();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Logs and returns; since this is the last report, runOP then returns null.
			logger.error("---------------活跃用户定时任务异常....--------------------", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (psDelete != null)
					psDelete.close();
				if (insertstmt != null)
					insertstmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Printed from the finally block, so it appears even when the report failed.
			System.out.println("----------------活跃用户定时任务end--------------------------");
		}

	}
}

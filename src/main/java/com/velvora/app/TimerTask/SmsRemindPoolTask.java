/*
 * Finds users whose first loan disbursement, or first veto-type status, was recorded at or after
 * the time stored for this task's row in timertaskdriverdspc. For each match it queues one SMS row
 * in MESSAGE_INFO_DSPC, addressed to the user's referring account manager. runOP drives the flow:
 * it loads the message templates into instance fields, reads the last run time into
 * lastExecuteTime, runs the disbursement step and then the veto step, and finally writes a new
 * time back to that row. The send methods depend on that order, because they read the template
 * fields and lastExecuteTime that runOP sets first. Each send step prepares its insert only when
 * its query returns rows, batches the inserts, and commits on the shared connection.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;

/**
 * 定时提醒信息池
 * 1.首单放款提醒
 * 2.首单否决提醒
 *
 */
public class SmsRemindPoolTask extends TimerDSPC {
	
	/**
	 * 时间格式
	 */
	private final static String PATTERN = "yyyy/MM/dd";
	
	/**
	 * 全格式时间
	 */
	private final static String FULL_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	
	/**
	 * 创建一个系统当前时间
	 */
	private String currentDate = DateUtils.formatDate(new Date(),PATTERN);
	/**
	 * Both timestamps are fixed once, when the task object is built, so every row inserted through
	 * this instance carries the same InputDate and SendTime.
	 */
	private String sendDate = DateUtils.formatDate(new Date(), FULL_TIME_FORMAT);
	
	/**
	 * The select in runOP that reads lastexcutetime uses the same literal, so the value read and
	 * the value written stay on one row only while the two match.
	 */
	private final static String SERIALNO = "20100409012";
		
	/**
	 * 最后一次执行时间
	 */
	private String lastExecuteTime = "";
	
	/**
	 * 首单放款短信模板
	 */
	private String FIRST_PAYMENT_SMS_CONFIG = "";
	
	/**
	 * 首单否决短信模板
	 */
	private String FIRST_VETO_SMS_CONFIG = "";
	
	/**
	 * 首笔佣金短信模板
	 */
	private String FIRST_COMMISSION_SMS_CONFIG = "";
	
	
	/**
	 * Returns an empty string when the run completes. Exceptions from queryMessageTemplate or
	 * firstPaymentSms propagate and end the run before lastexcutetime is updated, so the next run
	 * uses the old window again.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		System.out.println("短信提醒轮询任务start...");
		
		//0、查询短信模板信息
		queryMessageTemplate(conn);
		
		//1、相关短信提醒服务
		System.out.println("--------------------首单放款start----------------------");
		Transaction _sqlca = new Transaction(conn);
		// This value is spliced into the queries as a quoted literal and compared with >= against
		// lc.realinputtime, so it has to be in the same format as that column.
		lastExecuteTime =_sqlca.getString("select t.lastexcutetime from timertaskdriverdspc t where t.serialno='20100409012'");
		// The new watermark is read before the send steps run. Events recorded while they run
		// therefore fall at or after the stored value and are picked up by the next run rather
		// than skipped.
		String loneExecuteTime = DateTools.getCurrentTime(_sqlca);
		// Throws on failure, which skips the veto step and the watermark update below.
		firstPaymentSms(conn);
		System.out.println("------------------首单放款end---------------------");
		
		System.out.println("------------------首单否决start------------------");
		// Failures inside this step are only logged, so the watermark is still advanced afterwards
		// even when no veto rows were queued.
		firstPaymentVetoSms(conn);
		System.out.println("------------------首单否决end------------------");
		
		//2、update定时任务最后一次执行时间字段
		_sqlca.executeSQL("update timertaskdriverdspc set lastexcutetime = '"+loneExecuteTime+"' where serialno = '"+SERIALNO+"' ");
		// The send steps commit their own batches earlier, so inserted messages stay committed
		// even if this update or commit fails.
		_sqlca.conn.commit();
		
		System.out.println("最后一次执行时间:"+loneExecuteTime);
		System.out.println("短信提醒轮询任务end..........");
		return "";
	}

	/**
	 * 查询短信模板
	 */
	public void queryMessageTemplate(Connection conn) {
		PreparedStatement pst = null;
		ResultSet resSet = null;
		try {
			StringBuilder sql = new StringBuilder();
			// Each matching row overwrites the field for its type, so with duplicate rows for one
			// type the last row returned wins. A type with no row leaves its field at the
			// empty-string initial value, which the send steps treat as a missing template.
			sql.append(" select messagetype,MESSAGEMODENO")
			   .append(" from message_config")
			   .append(" where messagetype in ('060','070','080') ");
			pst = conn.prepareStatement(sql.toString());
			resSet = pst.executeQuery();
			while(resSet.next()){
				String messagetype = DataConvert.toString(resSet.getString("messagetype"));
				String MESSAGEMODENO = DataConvert.toString(resSet.getString("MESSAGEMODENO"));
				if("060".equals(messagetype)){
					this.FIRST_PAYMENT_SMS_CONFIG = MESSAGEMODENO;
				}else if("070".equals(messagetype)){
					this.FIRST_VETO_SMS_CONFIG = MESSAGEMODENO;
				}else if("080".equals(messagetype)){
					this.FIRST_COMMISSION_SMS_CONFIG = MESSAGEMODENO;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping and rethrowing makes runOP stop before any message is queried or inserted.
			throw new RuntimeException(e);
		}finally{
			// Close errors are printed but not rethrown, so they do not replace an exception
			// already thrown from the try block.
			try {
				if(null != resSet){resSet.close();}
				if(null != pst){pst.close();}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 首笔放款短信提醒服务
	 * 查询自上次执行以来首次放款(状态为70)的用户及其客户经理，
	 * 生成发给客户经理的短信记录
	 * @param conn 数据库连接
	 */
	private void firstPaymentSms(Connection conn) {
		PreparedStatement stmt = null;
		PreparedStatement putoutStmt = null;
		ResultSet rs = null;
		String userid, username, mobiletel;
		String mobiletel2, username2;
		String sql = "";
		try {
			// SerialNo comes from sys_guid(), so the database gives each batched row its own key;
			// the eight placeholders are filled per row in the loop below.
			String insertSql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,"
					+ "SurplusMassage,SucFlag,SendTime,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?)";
			// With a null or empty template nothing is queried or inserted; only an error is
			// logged.
			if(FIRST_PAYMENT_SMS_CONFIG != null && !"".equals(FIRST_PAYMENT_SMS_CONFIG)){
				StringBuilder sqlBuilder = new StringBuilder();
				// The inner select takes each user's earliest status-70 time across all their
				// applications. A user therefore appears only when that first disbursement is at
				// or after lastExecuteTime, and a user first disbursed before the last run never
				// qualifies again. Joining user_information on id and user_info on referrer yields
				// one row per matching user and manager, limited to channelcode '0'.
				sqlBuilder.append("select b.userid, u.username,u.id, u.referrer, u.referrername,u.cellphone,")
				  		  .append("u.realname, uu.username as accountmanager, uu.mobiletel")
						  .append(" from (select al.userid, min(lc.realinputtime) putoutdate")
						  .append("  from loan_status_change  lc ,apply_loan_info al")
						  .append("   where  al.serialno = lc.applyserialno and lc.loanstatus = '70'")
						  .append("  group by al.userid) b,")
						  .append("  user_information u,")
						  .append("  user_info uu where b.putoutdate >= '"+lastExecuteTime+"'") //--首次放款时间不早于定时任务最后一次执行时间
						  .append("  and u.referrer = uu.userid") //--客户经理
						  .append("  and b.userid = u.id and u.channelcode = '0' ");
				sql = sqlBuilder.toString();
				stmt = conn.prepareStatement(sql.toString());
				rs = stmt.executeQuery();
				while(rs.next()) {
					// Prepared only when the query returns a row, so a null statement after the
					// loop means there is nothing to insert.
					if(putoutStmt == null) {
						putoutStmt = conn.prepareStatement(insertSql);
					}
					//给接口返回的数据赋值
					userid = DataConvert.toString(rs.getString("userid"));
					username = DataConvert.toString(rs.getString("USERNAME"));
					mobiletel = DataConvert.toString(rs.getString("CELLPHONE"));
					username2 = DataConvert.toString(rs.getString("ACCOUNTMANAGER"));
					// String.replace substitutes every occurrence. For a template 'Hi name, call
					// phone_number' with USERNAME u01 and CELLPHONE 555, the text becomes 'Hi u01,
					// call 555'. Because 'name' is replaced first, a username that itself contains
					// 'phone_number' would also be rewritten by the second call.
					mobiletel2 = DataConvert.toString(rs.getString("MOBILETEL"));
					//替换信息到模板
					String replace = FIRST_PAYMENT_SMS_CONFIG.replace("name", username).replace("phone_number", mobiletel);
					
					System.out.println("-------------首单放款用户userid:"+userid+"-----------------------------------");
					putoutStmt.setString(1, currentDate);
					// CustomerName and MobileTelePhone receive the account manager's name and
					// number, so the record is addressed to the manager. The customer's own data
					// appears only inside the text.
					putoutStmt.setString(2, username2);
					putoutStmt.setString(3, mobiletel2);
					putoutStmt.setString(4, replace);
					// Columns 5 to 8 hold the same values for every row: an empty SurplusMassage,
					// SucFlag '0', the instance-wide sendDate and the tag 'DSPC'.
					putoutStmt.setString(5, "");
					putoutStmt.setString(6, "0");
					putoutStmt.setString(7, sendDate);
					putoutStmt.setString(8, "DSPC");
					putoutStmt.addBatch();
					
				}
				
				// The batch runs once, after the whole result set has been read. With no rows the
				// insert statement was never prepared, so nothing is executed or committed here.
				if(putoutStmt != null) {
					putoutStmt.executeBatch();
					putoutStmt.close();
					conn.commit();
				}
				
			}else{
				logger.error("首单放款信息模板内容为空,请检查短信配置");
			}
		}catch(Exception ex) {
			ex.printStackTrace();
			logger.error("发送首单放款信息失败异常...");
			// Rethrown so that runOP aborts; the finally block still closes the query's result set
			// and statement through closeConn.
			throw new RuntimeException(ex);
		}finally {
			closeConn(rs,stmt);
		}
	}
	
	
	
	/**
	 * 首笔否决短信提醒
	 * 查询自上次执行以来首次进入75(且从未到70)、65(且从未到60)、
	 * 45(且从未到40)状态的用户，给其客户经理生成短信记录
	 * 
	 * @param conn
	 */
	private void firstPaymentVetoSms(Connection conn) {
		PreparedStatement stmt = null;
		PreparedStatement user = null;
		ResultSet rs = null;
		String sql = "";
		String userid, username, mobiletel;
		String mobiletel2, username2;
		try {
			String insertSql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,"
					+ "SurplusMassage,SucFlag,SendTime,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?)";
			
			// Uses the same empty-template guard as firstPaymentSms, but a failure anywhere below
			// is logged and not rethrown.
			if(FIRST_VETO_SMS_CONFIG != null && !"".equals(FIRST_VETO_SMS_CONFIG)){
				//一次查询,循环赋值插入
				StringBuilder lSql = new StringBuilder();
				// Each of the three union branches takes, per user, the earliest time of one
				// status (75, 65 or 45) among users who never reached its paired status (70, 60 or
				// 40). It keeps the user if that time is at or after lastExecuteTime. For example,
				// a user whose first '65' row is after the last run and who has no '60' row is
				// selected, even if they also reached 70. UNION removes duplicate user ids, so a
				// user matching two branches gives one row before the joins.
				lSql.append("select a.userid,\n")
				.append("       uu.username,\n")
				.append("       uu.id,\n")
				.append("       uu.referrer,\n")
				.append("       uu.referrername,\n")
				.append("       uu.cellphone,\n")
				.append("       uu.realname,\n")
				.append("       ui.username as accountmanager,\n")
				.append("       ui.mobiletel\n")
				.append("  from (select b.userid\n")
				.append("          from (select min(lc.realinputtime) inputtime, al.userid\n")
				.append("                  from apply_loan_info al, loan_status_change lc\n")
				.append("                 where al.serialno = lc.applyserialno\n")
				.append("                   and (lc.loanstatus = '75' and\n")
				.append("                       al.userid not in\n")
				.append("                       (select a.userid\n")
				.append("                           from apply_loan_info a, loan_status_change l\n")
				.append("                          where a.serialno = l.applyserialno\n")
				.append("                            and l.loanstatus = '70'))\n")
				.append("                 group by al.userid) b\n")
				.append("         where b.inputtime >= '"+lastExecuteTime+"'")
				.append("\n")
				.append("        union\n")
				.append("        select b.userid\n")
				.append("          from (select min(lc.realinputtime) inputtime, al.userid\n")
				.append("                  from apply_loan_info al, loan_status_change lc\n")
				.append("                 where al.serialno = lc.applyserialno\n")
				.append("                   and (lc.loanstatus = '65' and\n")
				.append("                       al.userid not in\n")
				.append("                       (select a.userid\n")
				.append("                           from apply_loan_info a, loan_status_change l\n")
				.append("                          where a.serialno = l.applyserialno\n")
				.append("                            and l.loanstatus = '60'))\n")
				.append("                 group by al.userid) b\n")
				.append("         where b.inputtime >= '"+lastExecuteTime+"'")
				.append("\n")
				.append("        union\n")
				.append("        select b.userid\n")
				.append("          from (select min(lc.realinputtime) inputtime, al.userid\n")
				.append("                  from apply_loan_info al, loan_status_change lc\n")
				.append("                 where al.serialno = lc.applyserialno\n")
				.append("                   and (lc.loanstatus = '45' and\n")
				.append("                       al.userid not in\n")
				.append("                       (select a.userid\n")
				.append("                           from apply_loan_info a, loan_status_change l\n")
				.append("                          where a.serialno = l.applyserialno\n")
				.append("                            and l.loanstatus = '40'))\n")
				.append("                 group by al.userid) b\n")
				.append("         where b.inputtime >= '"+lastExecuteTime+"'")
				.append(") a,\n")
				.append("       user_information uu,\n")
				.append("       user_info ui\n")
				.append(" where uu.referrer = ui.userid\n")
				.append("   and a.userid = uu.id and uu.channelcode = '0' ");
				sql = lSql.toString();
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				while(rs.next()) {
					// Prepared lazily as in firstPaymentSms, so a null statement after the loop
					// means no veto rows were found.
					if(user == null){
						user = conn.prepareStatement(insertSql);
					}
					userid = DataConvert.toString(rs.getString("userid"));
					username = DataConvert.toString(rs.getString("USERNAME"));
					mobiletel = DataConvert.toString(rs.getString("CELLPHONE"));
					username2 = DataConvert.toString(rs.getString("ACCOUNTMANAGER"));
					mobiletel2 = DataConvert.toString(rs.getString("MOBILETEL"));
					//替换信息到模板
					String replace = FIRST_VETO_SMS_CONFIG.replace("name", username).replace("phone_number", mobiletel);
					
					System.out.println("------------------首单否决用户id："+userid+"-------------------");
					
					// The InputDate and SendTime values come from the instance fields set at
					// construction, so every veto row matches the disbursement rows of the same
					// run.
					user.setString(1, currentDate);
					// As in firstPaymentSms, the record goes to the referrer's account manager,
					// not to the customer.
					user.setString(2, username2);
					user.setString(3, mobiletel2);
					user.setString(4, replace);
					user.setString(5, "");
					user.setString(6, "0");
					user.setString(7, sendDate);
					user.setString(8, "DSPC");
					user.addBatch();
					
				}
				
				// Reached only when at least one row was read. The commit makes these inserts
				// durable independently of runOP's final update and commit.
				if(user != null) {
					user.executeBatch();
					conn.commit();
					user.close();
				}
			}else{
				logger.error("获取首单否决短信模板信息失败...,请检查短信模板配置");
			}
		}catch(Exception e) {
			e.printStackTrace();
			logger.error("发送首单否决短信失败异常...");
		}finally {
			closeConn(rs,stmt);
		}
	}
	
	
	/**关闭结果集和预编译对象*/
		public void closeConn(ResultSet rs, PreparedStatement stmt){
			// Closes the result set before its statement. A SQLException during closing is printed
			// and logged but not rethrown, so callers' finally blocks do not raise one from here.
			try {
			 if (rs != null) {rs.close();}
			 if (stmt != null) {stmt.close();}
			 } catch (SQLException e) {
			 e.printStackTrace();
				logger.error("关闭连接失败异常...");
			 }
		}
		
		/**
		 * 首笔佣金短信提醒
		 * @param conn
		 */
		private void firstCommissionSms(Connection conn) {
			// Uses the type '080' template with the same selection as firstPaymentSms: users whose
			// earliest status-70 time is at or after lastExecuteTime, joined to their referring
			// manager and limited to channelcode '0'.
			PreparedStatement stmt = null;
			PreparedStatement putoutStmt = null;
			ResultSet rs = null;
			String userid, username, mobiletel;
			String mobiletel2, username2;
			String sql = "";
			try {
				String insertSql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,"
						+ "SurplusMassage,SucFlag,SendTime,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?)";
				// Skips querying and logs an error when the template is null or empty. Unlike
				// firstPaymentSms, a failure below is only logged here and not rethrown.
				if(FIRST_COMMISSION_SMS_CONFIG != null && !"".equals(FIRST_COMMISSION_SMS_CONFIG)){
					StringBuilder sqlBuilder = new StringBuilder();
					sqlBuilder.append("select b.userid, u.username,u.id, u.referrer, u.referrername,u.cellphone,")
					  .append("u.realname, uu.username as accountmanager, uu.mobiletel")
					  .append(" from (select al.userid, min(lc.realinputtime) putoutdate")
					  .append("  from loan_status_change  lc ,apply_loan_info al")
					  .append("   where  al.serialno = lc.applyserialno and lc.loanstatus = '70'")
					  .append("  group by al.userid) b,")
					  .append("  user_information u,")
					  .append("  user_info uu where b.putoutdate >= '"+lastExecuteTime+"'") //--首次放款时间不早于定时任务最后一次执行时间
					  .append("  and u.referrer = uu.userid") //--客户经理
					  .append("  and b.userid = u.id ");
					  // The channel filter is appended separately, but the resulting SQL is
					  // equivalent to the disbursement query's WHERE clause.
					  sqlBuilder.append(" and u.channelcode = '0' ");
					sql = sqlBuilder.toString();
					stmt = conn.prepareStatement(sql.toString());
					rs = stmt.executeQuery();
					while(rs.next()) {
						if(putoutStmt == null) {
							putoutStmt = conn.prepareStatement(insertSql);
						}
						//给接口返回的数据赋值
						userid = DataConvert.toString(rs.getString("userid"));
						username = DataConvert.toString(rs.getString("USERNAME"));
						mobiletel = DataConvert.toString(rs.getString("CELLPHONE"));
						username2 = DataConvert.toString(rs.getString("ACCOUNTMANAGER"));
						mobiletel2 = DataConvert.toString(rs.getString("MOBILETEL"));
						//替换信息到模板
						String replace = FIRST_COMMISSION_SMS_CONFIG.replace("name", username).replace("phone_number", mobiletel);
						
						System.out.println("-------------首单放款用户userid:"+userid+"-----------------------------------");
						// Each row is written exactly as in the disbursement step and addressed to
						// the manager; only the template text differs.
						putoutStmt.setString(1, currentDate);
						putoutStmt.setString(2, username2);
						putoutStmt.setString(3, mobiletel2);
						putoutStmt.setString(4, replace);
						putoutStmt.setString(5, "");
						putoutStmt.setString(6, "0");
						putoutStmt.setString(7, sendDate);
						putoutStmt.setString(8, "DSPC");
						putoutStmt.addBatch();
						
					}
					
					// Executes and commits the batch once after the loop, and only when at least
					// one row was read and the insert statement exists.
					if(putoutStmt != null) {
						putoutStmt.executeBatch();
						conn.commit();
						putoutStmt.close();
					}
					
				}else{
					logger.error("首笔佣金信息模板内容为空,请检查短信配置");
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				logger.error("发送首笔佣金信息失败异常...");
			}finally {
				// Runs whether or not the body threw, closing the query's result set and
				// statement.
				closeConn(rs,stmt);
			}
		}

}

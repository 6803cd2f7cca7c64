/*
 * Queues SMS reminder rows into MESSAGE_INFO_DSPC as a fixed-time job under TimerDSPC. runOP first
 * loads template numbers from message_config into two static fields, then runs the silent-user
 * pass. Each pass selects users registered on a single day N days before ploan_setup.curdeductdate
 * (5 or 15) and batch-inserts one row per user carrying its template number, then commits. A pass
 * is skipped when its template is empty. currentDate and sendDate are set once, when the instance
 * is built, and are shared by every row it writes.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.http.client.utils.DateUtils;

/**
 * 固定时间(例:10:00:00)任务
 * 提醒信息池
 * 1.固定客户升级(信息只有姓名，手机号)短信发送提醒
 * 2.长期沉默用户定时任务
 *
 */
public class SmsRemindTask extends TimerDSPC{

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
	 * Both date fields are evaluated at construction, so a long-lived instance stamps rows with
	 * its creation time rather than the time of the run.
	 */
	private String sendDate = DateUtils.formatDate(new Date(), FULL_TIME_FORMAT);
	
	/**
	 * 用户升级短信模板
	 */
	private static String USER_GRADE_SMS_CONFIG = "";
	
	/**
	 * 注册后15天沉默用户短信提醒模板
	 */
	private static String REGISTER_15DAY_SLIENT_SMS_CONFIG = "";
	
	/**
	 * 固定任务方法入口
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		System.out.println("短信提醒固定时间(10:00:00)任务start...");
		
		//0.加载所有短信提醒模板
		queryMessageTemplate(conn);
		
		//1.用户升级短信暂不发送
		System.out.println("---------------发送用户T+5日升级短信start---------------");
		System.out.println("---------------发送用户T+5日升级短信end---------------");
		
		//2.沉默用户短信提醒
		System.out.println("---------------发送T+15天沉默用户start---------------");
		// Relies on queryMessageTemplate having run just above, since the static template is
		// checked before any query.
		slientCustomerAfter15DaySms(conn);
		System.out.println("---------------发送T+15天沉默用户end---------------");
		
		System.out.println("短信提醒固定时间(10:00:00)任务end...");
		return "";
	}
	
	/**
	 * <p>
	 * 注册后T+5日升级短信
	 * </p>
	 * @param conn 数据库连接
	 */
	public void userUpgradeAfter5DaysSms(Connection conn) {
		PreparedStatement stmt = null;
		PreparedStatement call = null;
		ResultSet rs = null;
		String mobile,username;
		try {
			//插入sql定义
			String insertSql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,"
					+ "SurplusMassage,SucFlag,SendTime,ATTRIBUTE1,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?,?)";
			
			//获取模板
			if(USER_GRADE_SMS_CONFIG != null && !"".equals(USER_GRADE_SMS_CONFIG)){
				//查询5天前注册且未实名认证的用户
				String sql = "select u.username, u.cellphone, u.createdat, u.star from user_information u "
						+ "where u.realname is null and u.identitynumber is null and "
						+ "u.channelcode = '0' "
						+ "and u.createdat between "
						+ "(select  to_char((to_date(curdeductdate, 'yyyy-mm-dd') - 5),'yyyy-mm-dd')||' 00:00:00' from ploan_setup ) and "
						+ "(select to_char((to_date(curdeductdate, 'yyyy-mm-dd') - 5),'yyyy-mm-dd')||' 23:59:59' from ploan_setup )";
				// For a curdeductdate D, the window runs from D-5 at 00:00:00 to D-5 at 23:59:59.
				// Only users with channelcode '0' and with both realname and identitynumber null
				// are selected.
				stmt = conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				while(rs.next()) {
					// The insert is prepared lazily on the first row, so when no user matches, no
					// statement is created and the batch and commit below are skipped.
					if(call == null) {
						call = conn.prepareStatement(insertSql);
					}
					//给接口返回的数据赋值
					username = DataConvert.toString(rs.getString("USERNAME"));
					mobile = DataConvert.toString(rs.getString("CELLPHONE"));
					// Parameters map in order to InputDate, CustomerName, MobileTelePhone,
					// SendMassases (the template number), SurplusMassage, SucFlag "0", SendTime,
					// ATTRIBUTE1 "1" and ATTRIBUTE4 "DSPC". SerialNo comes from sys_guid().
					call.setString(1, currentDate);
					call.setString(2, username);
					call.setString(3, mobile);
					call.setString(4, USER_GRADE_SMS_CONFIG);
					call.setString(5, "");
					call.setString(6, "0");
					call.setString(7, sendDate);
					call.setString(8, "1");
					call.setString(9, "DSPC");
					call.addBatch();
				}
				
				if(call != null) {
					call.executeBatch();
					call.close();
					// The commit runs only after the whole batch has executed. An exception in
					// executeBatch skips it and lands in the catch below.
					conn.commit();
				}
				
			}else{
				System.out.println("未获取到用户升级短信模板");
			}
		}catch(Exception e) {
			// Errors are printed and swallowed, so the caller carries on.
			System.out.println("发送用户升级短信异常");
			e.printStackTrace();
		}finally {
			// closeConn releases only the select's result set and statement. The insert statement
			// is closed after its batch.
			closeConn(rs,stmt);
		}
		
	}
	
	
	/**
	 * 用户注册15天后沉默用户短信提醒
	 * @param conn 数据库连接
	 */
	private void slientCustomerAfter15DaySms(Connection conn) {
		Transaction _sqlca = null;
		PreparedStatement stmt = null;
		PreparedStatement call = null;
		ResultSet rs = null;
		String mobile,username;
		try {
			// The select is prepared through _sqlca.conn, while the insert is prepared on conn
			// directly.
			_sqlca = new Transaction(conn);
			//插入sql定义
			String insertSql = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,"
					+ "SurplusMassage,SucFlag,SendTime,ATTRIBUTE1,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?,?)";
			
			//获取模板
			if(REGISTER_15DAY_SLIENT_SMS_CONFIG != null && !"".equals(REGISTER_15DAY_SLIENT_SMS_CONFIG)){
				// Same one-day window as the upgrade query but at D-15. It keeps users with
				// channelcode '0' who have no apply_loan_info row.
				String sql = "select u.username, u.cellphone from user_information u where "
						+ "u.createdat between  "
						+ "(select to_char((to_date(curdeductdate, 'yyyy-mm-dd') - 15),'yyyy-mm-dd') || ' 00:00:00'"
						+ "from ploan_setup) and "
						+ "(select to_char((to_date(curdeductdate, 'yyyy-mm-dd') - 15), 'yyyy-mm-dd') || ' 23:59:59'"
						+ "from ploan_setup) "
						+ " and not exists (select 1 from apply_loan_info a where a.userid = u.id) "
						+ "and u.channelcode = '0' ";
				stmt = _sqlca.conn.prepareStatement(sql);
				rs = stmt.executeQuery();
				/*
				 * 给查询结果遍历,赋值
				 */
				while(rs.next()){
					if(call == null) {
						call = conn.prepareStatement(insertSql);
					}
					username = DataConvert.toString(rs.getString("USERNAME"));
					mobile = DataConvert.toString(rs.getString("CELLPHONE"));
					call.setString(1, currentDate);
					call.setString(2, username);
					call.setString(3, mobile);
					call.setString(4, REGISTER_15DAY_SLIENT_SMS_CONFIG);
					call.setString(5, "");
					call.setString(6, "0");
					call.setString(7, sendDate);
					call.setString(8, "1");
					call.setString(9, "DSPC");
					call.addBatch();
				}
				
				if(call != null) {
					call.executeBatch();
					call.close();
					conn.commit();
				}
				
			}else{
				logger.info("未获取到沉默用戶短信模板");
			}
		}catch(Exception e){
			logger.error("发送沉默用戶短信异常");
			e.printStackTrace();
		}finally {
			closeConn(rs,stmt);
		}
		
		// Drops the wrapper's reference once the pass ends. conn itself is not closed anywhere in
		// this class.
		_sqlca.conn = null;
		
	}
	
	/**
	 * 关闭连接
	 * @param rs 结果集对象
	 * @param stmt 预编译对象
	 */
		public void closeConn(ResultSet rs, PreparedStatement stmt){
			try {
			 // The result set is closed before its statement, and either may be null.
			 if (rs != null) {rs.close();}
			 if (stmt != null) {stmt.close();}
			 } catch (SQLException e) {
			 e.printStackTrace();
				logger.error("关闭连接失败异常...");
			 }
		}
		
		/**
		 * 查询短信模板
		 */
		public void queryMessageTemplate(Connection conn) {
			PreparedStatement pst = null;
			ResultSet resSet = null;
			try {
				StringBuilder sql = new StringBuilder();
				// Reads template numbers for message types 040 (upgrade) and 050 (15-day silent).
				// If a type has no row, its field keeps its previous value. With duplicate rows,
				// the last one read wins.
				sql.append(" select messagetype,MESSAGEMODENO")
				   .append(" from message_config")
				   .append(" where messagetype in ('040','050') ");
				pst = conn.prepareStatement(sql.toString());
				resSet = pst.executeQuery();
				while(resSet.next()){
					String messagetype = DataConvert.toString(resSet.getString("messagetype"));
					String MESSAGEMODENO = DataConvert.toString(resSet.getString("MESSAGEMODENO"));
					if("040".equals(messagetype)){
						// The fields are static, so the loaded values are seen by every instance.
						SmsRemindTask.USER_GRADE_SMS_CONFIG = MESSAGEMODENO;
					}else if("050".equals(messagetype)){
						SmsRemindTask.REGISTER_15DAY_SLIENT_SMS_CONFIG = MESSAGEMODENO;
					}
				}
			} catch (Exception e) {
				// A failure here leaves the templates unchanged, and a pass whose template is
				// still empty is skipped.
				e.printStackTrace();
			}finally{
				try {
					if(null != resSet){resSet.close();}
					if(null != pst){pst.close();}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

}

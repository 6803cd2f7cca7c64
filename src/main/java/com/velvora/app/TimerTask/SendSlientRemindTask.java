/*
 * Selects the commission-reward settings that are active on the batch date and, for each one,
 * finds the matching users, records them in silent_user and queues a push row in NOTICE_MESSAGE
 * whose payload is a JSON message. runOP is the entry point, and CommisionSlientCustomer does all
 * the work over one shared connection. It builds IN lists from "@"-separated settings and binds
 * values through setParams in placeholder order, while closeConn releases each result set and
 * statement. FirstReward, ActivateReward and MarketingReward each select users with their own
 * query.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.utils.DateUtils;
import org.json.JSONObject;

/**
 * Function:沉默用户短信提醒
 */
public class SendSlientRemindTask extends TimerDSPC {
	/**
	 * Computed once, when the instance is built, so every run of the same instance stamps the same
	 * day on the silent_user inputdate and the MESSAGE_INFO_DSPC InputDate.
	 */
	private String currentDate = DateUtils.formatDate(new Date(), "yyyy/MM/dd");
	/**
	 * Also fixed at construction; it is used as the JSON SENDTIME and as the send, input, update
	 * and planned times of every queued row.
	 */
	private String sendDate = DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss");
	private static final String PATTERN = "yyyy/MM/dd";
	private static final String FULL_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Read once at class load from the DISPPATH property, trimmed, with "messagePush" appended; it
	 * is stored as SENDURL on every NOTICE_MESSAGE row.
	 */
	private static String pathUrl = DSPCTools.getProperty("DISPPATH").trim()+"messagePush";

	@Override
	public String runOP(Connection ncConn) throws Exception{
		System.out.println("短信提醒固定时间(10:00:00)任务start...");
		System.out.println("---------------推单奖励符合条件的用户数据批量跑出start----------");
		CommisionSlientCustomer(ncConn);
		System.out.println("---------------推单奖励符合条件的用户数据批量跑出end----------");
		System.out.println("短信提醒固定时间(10:00:00)任务end...");
		return "";
	}
	/**
	 * Any exception stops the whole pass, because the loop over reward settings sits inside the
	 * try; rows committed before the failure stay committed.
	 */
	private void CommisionSlientCustomer(Connection conn){
		PreparedStatement pst = null;
		ResultSet rs = null;
		Transaction  Sqlca = null;
		try {
			System.out.println("开始计算符合推单条件政策的用户了");
			Sqlca = new Transaction(conn);
			// Column-to-value mapping for the three inserts follows placeholder order, so the
			// setString indexes below must stay aligned with these column lists.
			String sql_insert = "insert into MESSAGE_INFO_DSPC(SerialNo,InputDate,CustomerName,MobileTelePhone,SendMassases,SurplusMassage,SucFlag,SendTime,ATTRIBUTE1,ATTRIBUTE4) values(sys_guid(),?,?,?,?,?,?,?,?,?)";
			String sql_insert_sile = "insert into silent_user(SerialNo,userid,username,cellphone,inputdate,inputuser,usertype,commisionserialno,enddate) values(sys_guid(),?,?,?,?,?,?,?,?)";
			String sql_insert_sen = "insert into NOTICE_MESSAGE (SERIALNO, CHANNEL, SENDURL, SENDMESSAGES, SENDFLAG, SENDTIME, SENDCOUNT, RETCODE, RETMSG, INPUTTIME, UPDATETIME, plansendtime,APPLYSERILANO,MESSAGETYPE) values(sys_guid(),?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// The batch date drives all three placeholders of the settings query: the day count to
			// the validity end, and the two bounds that keep only settings whose validity window
			// contains the batch date.
			String curDeductDate = Sqlca.getString("select curdeductdate from PLOAN_SETUP");// 获取批量日期
			// date1 is the number of whole days from the batch date to validityend, and date2 is
			// validityend plus effectivedays, formatted as yyyy/mm/dd.
			String sql_user_info_ops = "select cp.serialno,cp.orgid,cp.rewardstype,cp.effectivedays,cp.silentdays,cp.messagesendcontent,cp.promotetype,cp.nopushuser,"
					+ "cp.iscreditcheck, cp.issign,cp.validitystart,cp.validityend,trunc(to_date(cp.validityend,'yyyy/mm/dd')- to_date(?,'yyyy/mm/dd')) as date1, "
					+ "TO_CHAR((to_date(cp.validityend,'yyyy/mm/dd')+cp.effectivedays),'yyyy/mm/dd') as date2 " + " from commision_parameter cp"
					+ " where cp.rewardstype in('FirstReward','ActivateReward','MarketingReward')" + " and cp.status ='1' ";
			// These bounds compare yyyy/MM/dd strings, which sort in the same order as the dates
			// they hold.
			sql_user_info_ops += " and cp.validitystart <= ?" + " and cp.validityend  >= ?";
			System.out.println("佣金参数配置查询sql：" + sql_user_info_ops);
			int effectivedays = -1;
			int date1 = 0;
			String rewardsType = "";
			String orgid = "";
			String nopushuser = "";
			String messagesendcontent = "";
			String serialno = "";
			String promotetype = "";
			String silentdays = "";
			String validitystart = "";
			String validityend = "";
			String date2 = "";
			pst = Sqlca.conn.prepareStatement(sql_user_info_ops);
			pst.setString(1, curDeductDate);
			pst.setString(2, curDeductDate);
			pst.setString(3, curDeductDate);
			rs = pst.executeQuery();
			while (rs.next()) {
				serialno = DataConvert.toString(rs.getString("serialno"));
				rewardsType = DataConvert.toString(rs.getString("rewardstype"));
				orgid = DataConvert.toString(rs.getString("orgid"));
				silentdays = DataConvert.toString(rs.getString("silentdays"));
				messagesendcontent = DataConvert.toString(rs.getString("messagesendcontent"));
				promotetype = DataConvert.toString(rs.getString("promotetype"));
				nopushuser = DataConvert.toString(rs.getString("nopushuser"));
				effectivedays = DataConvert.toInt(rs.getString("effectivedays"));
				validitystart = DataConvert.toString(rs.getString("validitystart"));
				validityend = DataConvert.toString(rs.getString("validityend"));
				date1 = DataConvert.toInt(rs.getString("date1"));
				date2 = DataConvert.toString(rs.getString("date2"));
				StringBuffer sBufferOrgid=new StringBuffer();
				StringBuffer sBufferPromotetype=new StringBuffer();
				List<String> orgidParams = new ArrayList<String>();
				List<String> promotetypeParams = new ArrayList<String>();
				// Example: orgid "A@B@C" yields "?,?,?" and the params A, B, C in that order.
				// Unlike the promotion loop, empty pieces such as those in "A@@B" are still bound.
				if (!"".equals(orgid)) {
					String[] arrayOrgid = orgid.split("@");
					if (arrayOrgid.length > 0) {
						for (int i = 0; i < arrayOrgid.length; i++) {
							if (i == 0) {
								sBufferOrgid.append("?");
							} else {
								sBufferOrgid.append(",?");
							}
							orgidParams.add(arrayOrgid[i]);
						}
					}
				}
				// Each non-empty piece adds "?,"; for example, "X@@Y" gives "?,?," with params X
				// and Y, and the trailing comma is removed further down.
				if (!"".equals(promotetype)) {
					String[] arrayPromotetype = promotetype.split("@");
					if (arrayPromotetype.length > 0) {
						for (int i = 0; i < arrayPromotetype.length; i++) {
							if(!"".equals(arrayPromotetype[i])){
							sBufferPromotetype.append("?,");
							promotetypeParams.add(arrayPromotetype[i]);
							}
						}
					}
				}
			    // 设置消息发送的标志
				boolean flag = true;
				// Every "N" in the template becomes a day count. With date1 = 5 and effectivedays
				// = 3, N becomes 3; with date1 = 2 and effectivedays = 7, N becomes 3 (date1 + 1).
				// With date1 = 0, N becomes the same-day text, and a negative date1 clears the
				// flag so the setting is skipped.
				if (date1 > 0 && (date1 >= effectivedays)) {
					messagesendcontent = messagesendcontent.replace("N", String.valueOf(effectivedays));
				} else if (date1 > 0 && (date1 < effectivedays)) {
					messagesendcontent = messagesendcontent.replace("N", String.valueOf(date1 + 1));
				} else if (date1 == 0) {
					messagesendcontent = messagesendcontent.replace("N", "当日");
				} else {
					flag = false;
				}
				// 推广类型列表，去掉末尾逗号
				String rep_nodesum = "";
				// A single "?," has length 2 and becomes "?"; an empty buffer leaves rep_nodesum
				// empty, which later turns off the popularizetype filter.
				if(sBufferPromotetype.length() > 1){
					rep_nodesum = sBufferPromotetype.toString().substring(0,sBufferPromotetype.toString().length()-1);
				}
				
				// A setting without cities, type or message text, or one already past its window,
				// is only logged; the loop then moves on to the next setting.
				if (("".equals(sBufferOrgid.toString())) || ("".equals(rewardsType)) || ("".equals(messagesendcontent)) || (date1 < 0) || (flag == false)) {
					logger.info("佣金参数配置里边定义的沉默用户获取的数据中存在空值，请查看");
				} else if (("FirstReward".equals(rewardsType))) {
					PreparedStatement pst1 = null;
					PreparedStatement pst2 = null;// 沉默用户表
					PreparedStatement pst4 = null;// 插入到推送表
					String userid = "";
					 // Picks enabled users with channel code 0, created inside the validity window
					 // and in one of the configured cities, who have never been recorded for
					 // FirstReward. The replace turns the slash dates into dashes to match the
					 // createdat text.
					 String  sql_user_info = "  select ui.id,ui.username,ui.cellphone   from user_information ui where ui.enabled = 'true' " + " and ui.channelcode = '0'" +" and ui.createdat >= replace(?, '/', '-') "+
							 "  and ui.createdat <= replace(?, '/', '-')"+
							 " and ui.businesscity in ("+ sBufferOrgid.toString() +")" +
					" and not exists (select su.userid from silent_user su where su.usertype = 'FirstReward' and ui.id = su.userid)"; 
						
					System.out.println("开始计算符合用户首单政策的用户：" + sql_user_info);
							
					List<String> firstParams = new ArrayList<String>();
					// Whole-day bounds: the start of validitystart through the last second of
					// validityend. The orgid params follow because the city IN list comes after
					// the two date placeholders.
					firstParams.add(validitystart + " 00:00:00");
					firstParams.add(validityend + " 23:59:59");
					firstParams.addAll(orgidParams);
					pst1 = Sqlca.conn.prepareStatement(sql_user_info);
					setParams(pst1, firstParams);
					ResultSet rs1 = pst1.executeQuery();
					String cellPhone = "";
					String username = "";
					// One JSON object is reused for all rows; only USERID changes, and it is
					// serialized at bind time, so each batch row keeps its own user id.
					JSONObject json= new JSONObject();
					json.put("APPLYSERIALNO","");
					json.put("TYPE","030");
					json.put("TITLE",messagesendcontent);
					json.put("DETAIL",messagesendcontent);
					json.put("SENDTIME",sendDate);
					while (rs1.next()) {
						// Statements are created on the first matching user, so a setting with no
						// users prepares, executes and commits nothing.
						if (pst2 == null)
							pst2 = conn.prepareStatement(sql_insert_sile);
						if (pst4 == null)
							pst4 = conn.prepareStatement(sql_insert_sen);
						userid = "";
						userid = DataConvert.toString(rs1.getString("id"));
						json.put("USERID",userid);
						cellPhone = DataConvert.toString(rs1.getString("cellphone"));
						username = DataConvert.toString(rs1.getString("username"));
						// NOTICE_MESSAGE values in column order: channel DISP, URL, JSON payload,
						// send flag 0, sendDate, count 0, empty return code and message, three
						// timestamps, empty apply serial, message type 17.
						pst4.setString(1, "DISP");
						pst4.setString(2, pathUrl);
						pst4.setString(3, json.toString());
						pst4.setString(4, "0");
						pst4.setString(5, sendDate);
						pst4.setString(6, "0");
						pst4.setString(7, "");
						pst4.setString(8, "");
						pst4.setString(9, sendDate);
						pst4.setString(10, sendDate);
						pst4.setString(11, sendDate);
						pst4.setString(12, "");
						pst4.setString(13, "17");
						pst4.addBatch();
						// silent_user values: user, name, phone, today as inputdate, OPS as the
						// input user, the rule type, the setting serial number and an empty
						// enddate.
						pst2.setString(1, userid);
						pst2.setString(2, username);
						pst2.setString(3, cellPhone);
						pst2.setString(4, currentDate);
						pst2.setString(5, "OPS");
						pst2.setString(6, "FirstReward");//奖励政策
						pst2.setString(7, serialno);
						pst2.setString(8, "");
						pst2.addBatch();
						

					}
					// Each table's batch is committed separately, silent_user first; if the push
					// batch fails, the silent_user rows are already committed.
					if (pst2 != null) {
						pst2.executeBatch();
						pst2.close();
						conn.commit();
					}
					if (pst4 != null) {
						pst4.executeBatch();
						pst4.close();
						conn.commit();
					}
					closeConn(rs1, pst1);
				} else if ("ActivateReward".equals(rewardsType)) {
					PreparedStatement pst2 = null;// 用户查询
					PreparedStatement pst4 = null;// 插入推送表
					PreparedStatement ps_insert = null;// 插入消息表
					PreparedStatement ps = null;// 插入沉默用户表
					String userid = "";
				
					StringBuffer sBuffer = new StringBuffer();
				   // The inner query takes each user's latest application time, with slashes
				   // turned into dashes, or their creation time when they have no application. The
				   // outer filter keeps users whose date part equals the batch date minus
				   // silentdays; with silentdays = 30, only those last active exactly 30 days
				   // before.
				   sBuffer.append("select u.id,u.username ,u.cellphone  from (select (case  when max(al.inputtime) is not null then replace(max(inputtime), '/', '-')  else max(ui.createdat) end) as inputtime, ui.id "
					 +" from user_information ui, apply_loan_info al "
				     +" where ui.id = al.userid(+) and ui.enabled = 'true' and ui.channelcode = '0' "
				   );
				    if(!"".equals(rep_nodesum)){
				    	sBuffer.append( "and ui.popularizetype in ("+rep_nodesum+")");	
				    }
					sBuffer.append( "  and  ui.businesscity in("+sBufferOrgid.toString()+") group by ui.id) b,user_information u " +
					" where b.id = u.id and  substr(b.inputtime,0,10) = " +
					"  (select to_char((to_date(curdeductdate, 'yyyy-mm-dd') - to_number(?)),'yyyy-mm-dd') "+
					" from ploan_setup) ");//获取配置批量时间
					// nopushuser 1 keeps only users with no application, 2 keeps only users with
					// one, and any other value applies no filter.
					if("1".equals(nopushuser)){
						sBuffer.append( "  and not exists (select a.userid from apply_loan_info a where a.userid = u.id)");
					}else if("2".equals(nopushuser)){
						sBuffer.append( "  and exists (select a.userid from apply_loan_info a where a.userid = u.id)");
					}
					 String sql_user1 = sBuffer.toString();
					System.out.println("计算符合激活奖励政策的用户：" + sql_user1);
					String cellPhone1 = "";
					String username1 = "";
					JSONObject json= new JSONObject();
					json.put("APPLYSERIALNO","");
					json.put("TYPE","030");
					json.put("TITLE",messagesendcontent);
					json.put("DETAIL",messagesendcontent);
					json.put("SENDTIME",sendDate);
					List<String> activateParams = new ArrayList<String>();
					// Bind order follows the SQL text: promotion types only when that IN list was
					// appended, then cities, then silentdays for the to_number placeholder.
					if(!"".equals(rep_nodesum)){
						activateParams.addAll(promotetypeParams);
					}
					activateParams.addAll(orgidParams);
					activateParams.add(silentdays);
					pst2 = Sqlca.conn.prepareStatement(sql_user1);
					setParams(pst2, activateParams);
					ResultSet rs1 = pst2.executeQuery();
					// 为插入短信列表作准备
					while (rs1.next()) {
						if (ps_insert == null)
							ps_insert = conn.prepareStatement(sql_insert);
						if (ps == null)
							ps = conn.prepareStatement(sql_insert_sile);
						if (pst4 == null)
							pst4 = conn.prepareStatement(sql_insert_sen);
						userid = "";
						userid = DataConvert.toString(rs1.getString("id"));
						json.put("USERID",userid);
					    cellPhone1 = DataConvert.toString(rs1.getString("cellphone"));
						username1 = DataConvert.toString(rs1.getString("username"));
						// Only this rule also writes a MESSAGE_INFO_DSPC row, holding the plain
						// message text, flag 0 and the DSPC marker.
						ps_insert.setString(1, currentDate);
						ps_insert.setString(2, username1);
						ps_insert.setString(3, cellPhone1);
						ps_insert.setString(4, messagesendcontent);
						ps_insert.setString(5, "");
						ps_insert.setString(6, "0");
						ps_insert.setString(7, sendDate);
						ps_insert.setString(8, "");
						ps_insert.setString(9, "DSPC");
						ps_insert.addBatch();
						pst4.setString(1, "DISP");
						pst4.setString(2, pathUrl);
						pst4.setString(3, json.toString());
						pst4.setString(4, "0");
						pst4.setString(5, sendDate);
						pst4.setString(6, "0");
						pst4.setString(7, "");
						pst4.setString(8, "");
						pst4.setString(9, sendDate);
						pst4.setString(10, sendDate);
						pst4.setString(11, sendDate);
						pst4.setString(12, "");
						pst4.setString(13, "17");
						pst4.addBatch();
						ps.setString(1, userid);
						ps.setString(2, username1);
						ps.setString(3, cellPhone1);
						ps.setString(4, currentDate);
						ps.setString(5, "OPS");
						ps.setString(6, "ActivateReward");//奖励政策
						ps.setString(7, serialno);
						ps.setString(8, "");
						ps.addBatch();
					}
					if (ps_insert != null) {
						ps_insert.executeBatch();
						ps_insert.close();
						conn.commit();
					}
					if (ps != null) {
						ps.executeBatch();
						ps.close();
						conn.commit();
					}
					if (pst4 != null) {
						pst4.executeBatch();
						pst4.close();
						conn.commit();
					}
					closeConn(rs1, pst2);
				} else if("MarketingReward".equals(rewardsType)){
					// 分批次处理
					int currentPage = 0; // 当前页
					int numPerPage = 100; // 每页条数
					StringBuffer sql_user = new StringBuffer();
					StringBuffer insql =  new StringBuffer(); 
					StringBuffer sql =  new StringBuffer(); 
					sql_user.append("select * from( ");
					sql_user.append("select a.*, ROWNUM rn from  ");
					// 以获取总的记录数
					insql.append(" select count(ui.id) total  from user_information ui where ui.enabled = 'true' " + " and ui.channelcode = '0' "
							+ " and ui.businesscity in ("+ sBufferOrgid.toString() +")   ");
					sql.append(" ( select ui.id,ui.username,ui.cellphone  from user_information ui where ui.enabled = 'true' " + " and ui.channelcode = '0' "
							+ " and ui.businesscity in ("+ sBufferOrgid.toString() +")  ");
					if(!"".equals(rep_nodesum)){
						insql.append( "and ui.popularizetype in ("+rep_nodesum+")");
						sql.append("and ui.popularizetype in ("+rep_nodesum+")");
					}
					// These two placeholders are bound to validitystart and date2; they exclude
					// users already recorded for MarketingReward in the current window.
					sql.append("and not exists (select su.userid from silent_user su where su.inputdate >= ? and su.enddate <= ? and su.usertype ='MarketingReward' and su.userid = ui.id)");
					insql.append("and not exists (select su.userid from silent_user su where su.inputdate >= ? and su.enddate <= ? and su.usertype ='MarketingReward' and su.userid = ui.id)");
					//如果用户 未申请 需要增加条件
					if("1".equals(nopushuser)){
						sql.append( "  and not exists (select a.userid from apply_loan_info a where a.userid = ui.id) ");
						insql.append( "  and not exists (select a.userid from apply_loan_info a where a.userid = ui.id) ");
					}else if("2".equals(nopushuser)){
						sql.append("  and exists(select a.userid from apply_loan_info a where a.userid = ui.id) ");
						insql.append( "  and exists(select a.userid from apply_loan_info a where a.userid = ui.id) ");
					}
					sql.append( "order by ui.id desc ) a ");
					String sql1 = " ";
					sql1 = sql.toString();				
					List<String> marketingParams = new ArrayList<String>();
					// Bind order here is cities first, then promotion types, matching this query,
					// where businesscity comes before popularizetype.
					marketingParams.addAll(orgidParams);
					if(!"".equals(rep_nodesum)){
						marketingParams.addAll(promotetypeParams);
					}
					marketingParams.add(validitystart);
					marketingParams.add(date2);
					PreparedStatement pstTotal = Sqlca.conn.prepareStatement(insql.toString());
					setParams(pstTotal, marketingParams);
					ResultSet rsTotal = pstTotal.executeQuery();
					String total = "0";
					if (rsTotal.next()) {
						total = rsTotal.getString(1);
					}
					closeConn(rsTotal, pstTotal);
					int totalPage = 0;
					// This is a ceiling division. total = 250 with numPerPage = 100 gives 3 passes.
					// total = 0 gives no passes. Each pass reads the first page, because users
					// written to silent_user drop out of the query.
					if(Integer.parseInt(total) % numPerPage == 0){
						totalPage = Integer.parseInt(total) / numPerPage;
					}else{
						totalPage = (Integer.parseInt(total) / numPerPage) + 1;
					}
					sql_user.append(sql1);
					while(currentPage < totalPage){
						StringBuffer tpl = new StringBuffer(); 
						tpl.append(sql_user.toString());
						// Each pass keeps at most numPerPage rows of the newest-id-first list; the
						// rn filter never drops rows, because ROWNUM starts at 1.
						tpl.append(" where ROWNUM <= '" + numPerPage + "' ) where rn > '0'");
						System.out.println("开始计算符合用户营销政策的用户：" + tpl.toString());
						PreparedStatement ps = null;// 插入沉默用户表
						PreparedStatement pst4 = null;// 插入推送表
						String userid2 = "";
						PreparedStatement pst3 = Sqlca.conn.prepareStatement(tpl.toString());
						setParams(pst3, marketingParams);
						ResultSet rs1 = pst3.executeQuery();

						String cellPhone2 = "";
						String username2 = "";

						JSONObject json= new JSONObject();
						json.put("APPLYSERIALNO","");
						json.put("TYPE","030");
						json.put("TITLE",messagesendcontent);
						json.put("DETAIL",messagesendcontent);
						json.put("SENDTIME",sendDate);
						// 为插入短信列表作准备
						while (rs1.next()) {
							if (ps == null)
								ps = conn.prepareStatement(sql_insert_sile);
							if (pst4 == null)
								pst4 = conn.prepareStatement(sql_insert_sen);
							userid2 = "";
							userid2 = DataConvert.toString(rs1.getString("id"));
							json.put("USERID",userid2);
							cellPhone2 = DataConvert.toString(rs1.getString("cellphone"));
							username2 = DataConvert.toString(rs1.getString("username"));
							pst4.setString(1, "DISP");
							pst4.setString(2, pathUrl);
							pst4.setString(3, json.toString());
							pst4.setString(4, "0");
							pst4.setString(5, sendDate);
							pst4.setString(6, "0");
							pst4.setString(7, "");
							pst4.setString(8, "");
							pst4.setString(9, sendDate);
							pst4.setString(10, sendDate);
							pst4.setString(11, sendDate);
							pst4.setString(12, "");
							pst4.setString(13, "17");
							pst4.addBatch();
							ps.setString(1, userid2);
							ps.setString(2, username2);
							ps.setString(3, cellPhone2);
							ps.setString(4, currentDate);
							ps.setString(5, "OPS");
							ps.setString(6, "MarketingReward");//奖励政策
							ps.setString(7, serialno);
							// Unlike the other rules, enddate is set to date2, which the exclusion
							// test above compares against.
							ps.setString(8, date2);
							ps.addBatch();

						}if (ps != null) {
							ps.executeBatch();
							ps.close();
							conn.commit();
						}
						if (pst4 != null) {
							pst4.executeBatch();
							pst4.close();
							conn.commit();
						}

						currentPage++;
						closeConn(rs1, pst3);
					}				
				}
			}
		} catch (Exception e) {
			logger.error("发送沉默用戶短信异常");
			e.printStackTrace();
		} finally {
			closeConn(rs, pst);
		}
		// Runs after the finally block, so the Transaction stops referring to the connection.
		Sqlca.conn = null;
	}
	
	/**
     * 释放结果集和语句
     */
    public void closeConn(ResultSet resultSet,PreparedStatement ps) {
        try {
             if ( resultSet!=null ) resultSet.close();
             if ( ps != null) ps.close();
        }
        catch (SQLException e) {
            e.printStackTrace();
            logger.error("关闭连接失败异常...");
        }
    }

    /**
     * Binds values to placeholders 1 through n in list order; the list must hold exactly as many
     * entries as the SQL has placeholders, in the same order.
     */
    private static void setParams(PreparedStatement ps, List<String> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setString(i + 1, params.get(i));
        }
    }
	
	
}

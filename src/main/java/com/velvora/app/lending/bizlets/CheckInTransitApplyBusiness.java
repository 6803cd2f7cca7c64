/*
 * Screens a customer recommendation and, if it passes, records the customer. InsertInfoCheckLog
 * opens its own transaction, writes and commits a history log row, then runs the ID-card, age and
 * in-progress checks in turn; each check runs only while result is still "SUC000". On success it
 * writes the main log row and inserts or updates the customer records, then commits. The methods
 * pass status through the instance fields result, msg and applySerialNo, so one instance carries
 * the state of one call. userInfoQuery separately lists active users holding DSPC roles.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.dspc.entity.InfoCheckLog;
import com.seldetia.dspc.util.IDCardUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInTransitApplyBusiness{
	
	/**
	 * Default return code and message; the exception handler resets them to these same values.
	 */
	private String result = "F00006";
	private String msg = "DSPC服务器内部错误";
	/**
	 * Serial of the last log row inserted by insertInfoCheckLog; it is returned as ApplySerialNO
	 * and used by the update of info_check_log.
	 */
	private String applySerialNo = "";
	/**
	 * Both dates are filled at the start of InsertInfoCheckLog; the insert and update helpers read
	 * them, so calling those helpers first writes empty strings.
	 */
	private String currentTime = "";
	private String deductdate = "";
	/**
	 * Set by checkUserInfo: submitStatus when an application row exists for the latest log serial,
	 * insertStatus when a recommendation is allowed.
	 */
	private boolean submitStatus = false;
	private boolean insertStatus = false;
	
	/*
	 * param:appUserId,custoemrName,certId,channle,channelCode,aiSerialno
	 */
	public Map<String,Object> InsertInfoCheckLog(Map<String, String> param) {
		Transaction sqlca = null;
		Map<String,Object> parent = new HashMap<String, Object>();
		
		try {
			sqlca = StringTools.getSqlca();
			// Dates are captured once, so every row written in this call shares the same day and
			// time.
			deductdate = DateTools.getCurrentOSDay();
			currentTime = DateTools.getCurrentOSTime();
			
			System.out.println("CheckInTransitApplyBusiness传入参数："+param);
			
			// Only the five values taken from param are filled; the other constructor arguments
			// are empty strings.
			InfoCheckLog checkLog = new InfoCheckLog("",param.get("appUserId"),param.get("custoemrName"),param.get("certId"),"","","","",param.get("channle"),param.get("channelCode"),"","","");
			// The history row is committed before any check, so it remains even when later steps
			// fail and roll back.
			insertInfoCheckLog(checkLog,sqlca,"INFO_CHECK_LOG_HIS");
			sqlca.conn.commit();
			// 查身份证号
			if("true".equals(IDCardUtils.IDCardValidate(checkLog.getCertId()))){
				result = "SUC000";
			}else{
				result = "F00007";
				msg = "身份证号错误";
			}
			System.out.println("---------------"+DateTools.getCurrentOSTime()+"CheckInTransitApplyBusiness检查身份证");
			
			// 查年龄
			if("SUC000".equals(result)){
				// checkUserAge sets result itself, so a failed age check leaves "F00004" and stops
				// the later checks.
				result = checkUserAge(checkLog);
				System.out.println("---------------"+DateTools.getCurrentOSTime()+"CheckInTransitApplyBusiness检查年龄");
			}
	
			System.out.println("---------------"+DateTools.getCurrentOSTime()+"CheckInTransitApplyBusiness检查用户");
			
			// 判断是否在途
			if("SUC000".equals(result)){
				// Nothing is returned; the method switches result to "F00009" when the customer
				// already has an application in progress.
				checkUserInDSPM(param.get("aiSerialno"),param.get("certId"),sqlca);	
				System.out.println("---------------"+DateTools.getCurrentOSTime()+"CheckInTransitApplyBusiness检查是否在途");
			}
			
			// 如果完全满足，则新增客户
			if("SUC000".equals(result)){
			
				// This insert generates a new serial that replaces applySerialNo.
				// insertIntoCustomerInfo's update branch then writes the username against that
				// serial, and the same serial is returned to the caller. The log row and customer
				// rows commit together.
				insertInfoCheckLog(checkLog,sqlca,"INFO_CHECK_LOG");
				insertIntoCustomerInfo(checkLog,sqlca);
				sqlca.conn.commit();
			}
			
			System.out.println("---------------"+DateTools.getCurrentOSTime()+"CheckInTransitApplyBusiness完成");
			
		} catch (Exception e) {
			// Any exception reports the generic error and rolls back work not yet committed. If
			// getSqlca itself failed, sqlca is null and the rollback attempt throws, which the
			// inner catch swallows.
			result = "F00006";
			msg = "DSPC服务器内部错误";
			try {
				sqlca.conn.rollback();
				e.printStackTrace();
			} catch (Exception e1) {
				// 回滚失败时忽略
			}
		} finally {
			try {
				if(sqlca!=null){
					sqlca.conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// The map always carries these three keys, whichever path ran.
		parent.put("RetCode", result);
		parent.put("RetMsg", msg);
		parent.put("ApplySerialNO", applySerialNo);
		
	    return parent;
	}
	
	/**
	 * Delegates to CheckApplyBusiness with CertID and SerialNo attributes. Its reply is expected
	 * to be a string of the form "flag@...", and a leading "true" marks the customer as having an
	 * application in progress. A non-string reply throws and reaches the caller's exception
	 * handler.
	 */
	public void checkUserInDSPM(String serialNo,String certId,Transaction sqlca) throws Exception{
		System.out.println("checkUserInDSPM查询serialNo:"+serialNo);
		CheckApplyBusiness cisb = new CheckApplyBusiness();
		cisb.setAttribute("CertID", certId);
		cisb.setAttribute("SerialNo", serialNo);
		System.out.println("checkUserInDSPM传入参数checkApplyBusiness:"+cisb);
		Object rv = cisb.run(sqlca);
		String split = "@";
		// Splitting "true@rest" on "@" gives "true" at index 0; a reply without "@" gives the
		// whole string at index 0.
		String[] result = ((String)rv).split(split);
		System.out.println("checkUserInDSPM结果："+result);
		String sResult = result[0];
		System.out.println("checkUserInDSPM结果sResult："+sResult);
		if(sResult!=null&&"true".equals(sResult)){
			this.result = "F00009";
			this.msg = "该客户有正在办理的单！";
		}
	}
	
	/**
	 * Looks up an existing customer by certificate ID and takes the first match. Without a match
	 * it creates CUSTOMER_INFO and IND_INFO rows under a newly generated customer ID. With a match
	 * it overwrites both rows and also updates the username on the info_check_log row identified
	 * by applySerialNo and certId.
	 */
	public void insertIntoCustomerInfo(InfoCheckLog checkLog,Transaction sqlca) throws Exception{
		String certId = checkLog.getCertId();
		String familyAddr = checkLog.getAddress();
		String nativeAddr = checkLog.getAuthoity();
		String birthDay = checkLog.getBirthDay();
		String gedner = checkLog.getGender();
		String username = checkLog.getUserName();
		
		String customerId = null;
		PreparedStatement qps = sqlca.conn.prepareStatement("select customerid from CUSTOMER_INFO where certid=? ");
		try {
			qps.setString(1, certId);
			ResultSet qrs = qps.executeQuery();
			if(qrs.next()){
				customerId = qrs.getString(1);
			}
			qrs.close();
		} finally {
			qps.close();
		}
		PreparedStatement ps = null;
		String sql= "";
		// An empty stored customer ID is treated the same as no row, so a new customer is created.
		if(customerId==null||customerId.equals("")){
			sql = " insert into CUSTOMER_INFO(customerid, customername, customertype, certtype, certid,  inputdate,channel,dspccustomertype) values(?,?,?,?,?,?,?,?) ";
			customerId = DBFunction.getSerialNo("CUSTOMER_INFO", "CUSTOMERID", sqlca);
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, customerId);
			ps.setString(2, username);
			ps.setString(3, "03");
			ps.setString(4, "Ind01");
			ps.setString(5, certId);
			// The input date is the day captured at the start of InsertInfoCheckLog.
			ps.setString(6, deductdate);
			ps.setString(7, checkLog.getChannel());
			ps.setString(8, "03");
			ps.execute();
			ps.close();
			
			String sql2 = " insert into IND_INFO(CUSTOMERID,FULLNAME,SEX,BIRTHDAY,CERTTYPE,CERTID,FAMILYADD,INPUTDATE,NATIVEADD,certificateduedate) values(?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement ps1 = sqlca.conn.prepareStatement(sql2);
			ps1.setString(1, customerId);
			ps1.setString(2, username);
			ps1.setString(3, gedner);
			ps1.setString(4, birthDay);
			ps1.setString(5, "Ind01");
			ps1.setString(6, certId);
			ps1.setString(7, familyAddr);
			ps1.setString(8, deductdate);
			ps1.setString(9, nativeAddr);
			ps1.setString(10, checkLog.getExpiringdate());
			ps1.execute();
			ps1.close();
		}else{
			sql = " update CUSTOMER_INFO set customername=?, customertype='03',dspccustomertype ='03', certtype='Ind01', certid=?, inputuserid='sys', inputdate=? where customerid=?";
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, username);
			ps.setString(2, certId);
			ps.setString(3, deductdate);
			ps.setString(4, customerId);
			ps.execute();
			ps.close();
			String sql2 = " update IND_INFO set FULLNAME=?,SEX=?,BIRTHDAY=?,CERTTYPE='Ind01',CERTID=?,FAMILYADD=?,INPUTUSERID='sys',INPUTDATE=?,NATIVEADD=? ,certificateduedate=? where customerid=? ";
			PreparedStatement ps1 = sqlca.conn.prepareStatement(sql2);
			ps1.setString(1, username);
			ps1.setString(2, gedner);
			ps1.setString(3, birthDay);
			ps1.setString(4, certId);
			ps1.setString(5, familyAddr);
			ps1.setString(6, deductdate);
			ps1.setString(7, nativeAddr);
			ps1.setString(8, checkLog.getExpiringdate());
			ps1.setString(9, customerId);
			ps1.execute();
			ps1.close();
			
			// Relies on applySerialNo already holding the serial of the INFO_CHECK_LOG row just
			// inserted; calling this first would target a different or empty serial.
			PreparedStatement ps2 = sqlca.conn.prepareStatement(" update info_check_log set username = ? where serialno = ? and certid = ? ");
			ps2.setString(1, username);
			ps2.setString(2, applySerialNo);
			ps2.setString(3, certId);
			ps2.execute();
			ps2.close();
		}
	}
	
	/**
	 * The table name is placed into the SQL text while all values are bound, so both log tables
	 * must share this column list. As a side effect the method sets applySerialNo to the new
	 * serial, which uses the "DS" prefix and comes from the given table's SERIALNO column.
	 */
	public void insertInfoCheckLog(InfoCheckLog checkLog,Transaction sqlca,String tbnm) throws Exception{
		String sql = " insert into "+tbnm+" (serialno, checkuserid, username, certid, inputuser, inputtime, updateuser, updatetime,CHANNEL,channelcode,creditorgid,expiringdate) values(?,?,?,?,?,?,?,?,?,?,?,?) ";
		applySerialNo = DBFunction.getSerialNo(tbnm, "SERIALNO", "DS", sqlca);
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		ps.setString(1, applySerialNo);
		ps.setString(2, checkLog.getCheckUserId());
		ps.setString(3, checkLog.getUserName());
		ps.setString(4, checkLog.getCertId());
		ps.setString(5, "system");
		ps.setString(6, currentTime);
		ps.setString(7, "system");
		ps.setString(8, currentTime);
		ps.setString(9, checkLog.getChannel());
		ps.setString(10, checkLog.getChannelCode());
		ps.setString(11, checkLog.getCreditOrgId());
		ps.setString(12, checkLog.getExpiringdate());

		ps.execute();
		ps.close();
	}
	
	public String checkUserAge(InfoCheckLog checkLog) throws ParseException{
		// Presets the failure code and message; only the result is switched to success below.
		result = "F00004";
		msg = "客户年龄不符合准入要求";
		
		String idNum = checkLog.getCertId();
		String birthDay ="";
		// An 18-digit ID carries a four-digit birth year, so "110101199003071234" gives
		// "1990/03/07". Any other length is read with the 15-digit layout, so six digits at index
		// 6 such as "900307" become "1990/03/07". An ID shorter than 12 characters throws here.
		if(idNum.length()==18){
			birthDay = idNum.substring(6, 10)+"/"+idNum.substring(10, 12)+"/"+idNum.substring(12, 14);
		}else{
			birthDay = "19"+idNum.substring(6, 8)+"/"+idNum.substring(8, 10)+"/"+idNum.substring(10, 12);
		}
		// checkRetireAge receives the "yyyy/MM/dd" birth date; true means the age is accepted.
		if(DateTools.checkRetireAge(birthDay)){
			result = "SUC000";
		}
		
		return result;
	}
	
	/**
	 * Decides whether this manager may recommend the customer. It reads the log row with the
	 * highest serial for the certificate, then the loan application filed under that serial. Based
	 * on the manager, submission status, elapsed days and loan status it sets result, msg and the
	 * two status flags.
	 */
	public void checkUserInfo(InfoCheckLog checkLog,Transaction sqlca){
		String idNum = checkLog.getCertId();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "";
		String checkUserId = "";
		String inputTime = "";
		String applyInputTime = "";
		String loanStatus = "";
		boolean inFewDays = false;
		boolean inFewDaysOfApply = false;
		boolean insertIntoApply = false;
		try {
			// "Latest" means the maximum serial number, not the newest input time.
			sql = "select icl.serialno, icl.checkuserid, icl.inputtime from INFO_CHECK_LOG icl where serialno = (SELECT max(i.serialno) FROM INFO_CHECK_LOG i where i.certid = ?)";
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, idNum);
			rs = ps.executeQuery();
			if(rs.next()){
				applySerialNo = DataConvert.toString(rs.getString("serialno"));
				checkUserId = DataConvert.toString(rs.getString("checkuserid"));
				inputTime =  DataConvert.toString(rs.getString("inputtime"));
				
				sql = "select al.inputtime, al.loanstatus from APPLY_LOAN_INFO al where al.serialno = ?";
				ps = sqlca.conn.prepareStatement(sql);
				ps.setString(1, applySerialNo);
				rs = ps.executeQuery();
				if(rs.next()){
					applyInputTime = DataConvert.toString(rs.getString("inputtime"));
					inFewDaysOfApply = DateTools.checkInFewDays(applyInputTime, 10);
					loanStatus = DataConvert.toString(rs.getString("loanstatus"));
					// Any application row counts as submitted, whatever its status.
					submitStatus = true;
					// An empty status or one of the listed codes leaves insertIntoApply false. Any
					// other status makes the else branch below refuse a different manager.
					if(loanStatus.equals("")||loanStatus.equals("00")||loanStatus.equals("10")||loanStatus.equals("15")||loanStatus.equals("20")||loanStatus.equals("23")||loanStatus.equals("25")||
							loanStatus.equals("28")||loanStatus.equals("30")||loanStatus.equals("80")||loanStatus.equals("90")){
						insertIntoApply = false;
					}else{
						insertIntoApply = true;
					}
				}
			}else{
				applySerialNo = "";
			}
			
			// 如果checkuserid为空则insert
			if(("").equals(checkUserId)){
				result = "SUC000";
				msg = "该客户可以推荐，请完成后续步骤";
				insertStatus = true;
			}
			// 如果userid与传入的userid相同：未提交可推荐；已提交时非0渠道且超过30天可重新推荐
			else if(checkLog.getCheckUserId().equals(checkUserId)){
				// 判断是否提交
				if(submitStatus){
					// The same manager may recommend again after submission only when the channel
					// code is not "0" and the application is more than 30 days old.
					if(!"0".equals(checkLog.getChannelCode())
						&&!DateTools.checkInFewDays(applyInputTime, 30)){
						insertStatus = true;
						result = "SUC000";
						msg = "该客户可以推荐，请完成后续步骤";
					}else{
						result = "F00003";
						// Characters 0–4, 5–7 and 8–10 of the input time fill the year, month and
						// day of the message, so a "yyyy-MM-dd" prefix is assumed.
						msg = "您已于XX推荐该客户，系统5秒后自动跳转至进度查询页面".replaceAll("XX", inputTime.substring(0, 4)+"年"+inputTime.substring(5, 7)+"月"+inputTime.substring(8, 10)+"日");
					}
				}else{
					result = "SUC000";
					msg = "该客户可以推荐，请完成后续步骤";
				}

			}
			// 最近一次客户经理不同：超过一天、无10天内提交的申请且贷款状态允许时可推荐
			else{
				// A different manager is allowed only if all three hold: the last check is more
				// than one day old, there is no submitted application from the last 10 days, and
				// the loan status is in the list above.
				inFewDays = DateTools.checkInFewDays(inputTime, 1);
				
				// 判断是否提交
				if(!inFewDays&&!(submitStatus&&inFewDaysOfApply)&& !insertIntoApply){
					result = "SUC000";
					msg = "该客户可以推荐，请完成后续步骤";
					insertStatus = true;
				}else{
					result = "F00002";
					msg = "该客户已由他人推荐或已处理";
				}
			}
			
		} catch (Exception e) {
			// Fields set before the failure keep their values; only result and msg are reset.
			result = "F00006";
			msg = "DSPC服务器内部错误";
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public Map<String, Object> userInfoQuery(){
		Transaction sqlca = null;
		Map<String,Object> parent = new HashMap<String, Object>();
		List<Map<String, String>> userarray = new ArrayList<Map<String,String>>();
		String sql = "";
		String retCode = "SUC000";
		String retMsg = "成功";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			sqlca = StringTools.getSqlca();
			// The inner query joins each user's DSPC1006, DSPC1007 and DSPC1009 roles into a comma
			// list, so roleid = 'DSPC1006' in the outer filter means DSPC1006 is the only one of
			// the three. Such users are kept only when a DSPC1007 manager is found through the
			// sales-manager mapping. Users with any other combination are kept only when no
			// manager is found. Only users with status 1 appear, and remark defaults to '0' and is
			// returned as ISCHANNEL.
			sql = "select * from (select distinct ui.userid, ui.username,ui.belongorg,  ui.status, (select a.userid from user_info a,user_role ur where a.userid = ur.userid and ur.roleid = 'DSPC1007' and a.username = sm.cusname) managerid,s.roleid, ui.mobiletel, getorgname(ui.belongorg) orgname ,nvl(ui.remark,'0') remark \n"
					+ "           from user_info ui, user_role ur, (select * from SALE_MANAGER_dspc where worktype = '01' and cusname is not null) sm,(select userid,  listagg(roleid, ',') within group (order by userid) as roleid from user_role where roleid in ('DSPC1006', 'DSPC1007','DSPC1009')  group by userid) s\n"
					+ "           where ui.username = sm.salername(+)\n"
					+ "             and ui.userid = ur.userid and ui.status = 1\n"
					+ "             and ui.userid = s.userid order by roleid) where (roleid = 'DSPC1006' and managerid is not null) or (roleid != 'DSPC1006' and managerid is  null)";
			ps = sqlca.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				Map<String, String> user = new HashMap<String, String>();
				user.put("USERID", DataConvert.toString(rs.getString("userid")));
				user.put("USERNAME", DataConvert.toString(rs.getString("username")));
				user.put("ORGID", DataConvert.toString(rs.getString("belongorg")));
				user.put("STATUS", DataConvert.toString(rs.getString("status")));
				user.put("MANAGERID", DataConvert.toString(rs.getString("managerid")));
				user.put("ROLEID", DataConvert.toString(rs.getString("roleid")));
				user.put("MOBILEPHONE", DataConvert.toString(rs.getString("mobiletel")));
				user.put("ORGNAME", DataConvert.toString(rs.getString("orgname")));
				user.put("ISCHANNEL", DataConvert.toString(rs.getString("remark")));
				userarray.add(user);
			}
			// USERARRAY is added only when the query and the loop finish without an exception.
			parent.put("USERARRAY", userarray);
		} catch (Exception e) {
			retCode = "F00001";
			retMsg = "获取数据时发生错误";
			e.printStackTrace();
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
			} catch (SQLException e) {
				// A close failure replaces the code and message even after a successful read.
				retCode = "F00001";
				retMsg = "关闭数据库连接错误";
				e.printStackTrace();
			}
			
			try {
				if(sqlca != null){
					sqlca.disConnect();
				}
			} catch (Exception e) {
				retCode = "F00001";
				retMsg = "关闭数据库连接错误";
				e.printStackTrace();
			}
		}
		
		
		parent.put("RetCode", retCode);
		parent.put("RetMsg", retMsg);
		
		return parent;
	}

}

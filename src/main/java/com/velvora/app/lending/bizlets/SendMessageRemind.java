/*
 * Sends face-to-face signing appointment SMS reminders for one loan application and writes an
 * internal notice, with the message set chosen by a flag: 1 first booking, 2 rebooking, 3
 * invitation. run checks the two attributes and hands off to insertTaskWill. insertTaskWill reads
 * one joined appointment row, builds the texts from it, and pushes each through the shared
 * SendMessageInfoService. For flags 1 and 2 it also inserts a notice record, then commits the
 * connection. The result is "S", or "F" on bad input, on any send answering F00001, or on any
 * exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.service.SendMessageInfoService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class SendMessageRemind extends Bizlet {

	/**
	 * One service instance per bizlet, reused by every send in insertTaskWill.
	 */
	SendMessageInfoService sendMessageInfoSerivce = new SendMessageInfoService();
	/**
	 * 读取属性 sSerialno（申请编号）和 flag（消息标志位）
	 * **/
	public Object run(Transaction Sqlca) throws Exception {
		String flag = "";
		
		String sSerialno_v = DataConvert.toString((String)this.getAttribute("sSerialno"));
		String flag_v = DataConvert.toString((String)this.getAttribute("flag"));
		
		if("".equals(sSerialno_v) || "".equals(flag_v)){
			flag="F";
			System.out.println("面签任务短信提醒参数错误");
		}else{
			flag=insertTaskWill(Sqlca,sSerialno_v,flag_v);
		}
		
		return flag;
	}
	
	/**
	 * 向客户及经理发送预约信息
	 */
	public String insertTaskWill(Transaction Sqlca,String serialnos_v,String flag){
		// Starts as success and is only ever lowered to "F"; a failed send does not stop the later
		// sends.
		String mFlag = "S";
		ResultSet rs  = null;
		PreparedStatement ps =  null;
		String objectno = "";
		String userid = "";
		String username = "";
		String mobiletel = "";//地陪手机号码
		String fullname = "";
		String timeno = "";
		String address = "";
		String sNoticeDetailTX = "";//提醒详情
		String sMobilephone = "";//客户电话
		String usertelphone = "";//客户经理电话
		String sCustomWords = "";
		String sBusinessTypeName = "";
		String sHighLoanableFund = "";
		String sCertId = "";
		String plandate = "";
		String centerName="";   //面签中心名称 
		String channel = "DSPC";
		// One timestamp is taken up front so every SMS and the notice share the same
		// InputTime/SENDTIME.
		String inputTime = DateTools.getCurrentTime(Sqlca);
		// Push endpoint for the notice record: the DISP_URL setting with "messagePush" appended.
		String url=String.valueOf(EnvTools.getProperty("DISP_URL"))+"messagePush";
		try{
			//客户提示短信内容
			String sSmsContent1 = "";
			
			//经理提示短信内容
			String sSmsContent2 = "";
			
			String sSmsContent4 = "";
			
			String sAppendSmsContent = "";
			
			String sServiceTel = "";
			
			// Service hotline quoted in the first-booking customer text; when the code_library row
			// is absent or empty, a fixed default number is used.
			sServiceTel = Sqlca.getString("select itemname from code_library where codeno ='ServiceTel' and itemno ='0010'" );
			if(sServiceTel==null || "".equals(sServiceTel)){
				sServiceTel = "075500000000";
			}
			
			System.out.println("发送预约通知开始!");
		    // The ti subquery pairs a task whose execresult is '1' with the task it points to
		    // (tc.serialno = ta.objectno) and yields that task's application number. Only the
		    // escort join (cooperateuserid) is outer. An application with no checked
		    // business_result, or whose userid has no referrer row, returns no row at all.
		    String sSql = " select ti.relativeserialno as objectno,"+
					      "tp.plandate, "+
					      " al.userid,"+
					      " ui.username,"+
					      " ui.mobiletel, "+
					      " ii.fullname, "+
					      " ii.mobiletelephone, "+
					      " getItemName('TimePhaseNo', tp.timeno) timeno,"+
					      "sn.centername, "+
					      " sn.address as address " +
					      ",al.custommessage,al.templatemessage,u.mobiletel as userTelphone,ii.certid, br.businesstypename, br.highloanablefund "+
					      "  from (select ta.planno, tc.relativeserialno " +
					      " from Taskwill_Info tc, Taskwill_Info ta " +
					      " where ta.execresult = '1' " +
					      " and tc.serialno = ta.objectno) ti, " +
					      " Taskwill_Plan tp," +
					      "(select br.applyserialno, br.businesstypename,br.highloanablefund from business_result br where br.checked = '1') br ,"+
					      "  apply_loan_info al, " +
					      " ind_info ii, " +
					      " SIGNCENTER_INFO sn," +
					      " user_info ui," +
					      "(select ui.id,u.mobiletel from user_information ui,user_info u where ui.referrer = u.userid) u " +
					      "   where al.serialno = ti.relativeserialno " +
					      " and ti.planno = tp.planno " +
					      "  and al.customerid = ii.customerid " +
					      " and sn.centerid = tp.orgid " +
					      " and al.cooperateuserid = ui.userid(+) and al.userid = u.id and al.serialno = br.applyserialno and al.serialno = ?";
		    System.out.println("查询预约数据sql:"+sSql);
		    
		    ps = Sqlca.conn.prepareStatement(sSql);
		    ps.setString(1, serialnos_v);

			rs = ps.executeQuery();
			
			// Only the first matching row is used. With no row every field stays empty, so no SMS
			// or notice goes out, the commit still runs and "S" is returned.
			if(rs.next()){
				objectno = DataConvert.toString(rs.getString("objectno"));//申请编号
				plandate = DataConvert.toString(rs.getString("plandate"));//预约日期
				userid = DataConvert.toString(rs.getString("userid"));//客户经理编号
				username = DataConvert.toString(rs.getString("username"));//地陪姓名
				mobiletel = DataConvert.toString(rs.getString("mobiletel"));//地陪电话
				fullname = DataConvert.toString(rs.getString("fullname"));//客户姓名
				sMobilephone = DataConvert.toString(rs.getString("mobiletelephone"));//客户电话
				timeno = DataConvert.toString(rs.getString("timeno"));
				address = DataConvert.toString(rs.getString("address"));//面签地址
				sCustomWords = DataConvert.toString(rs.getString("custommessage"));//额外短信内容
				String templatemessage = DataConvert.toString(rs.getString("templatemessage"));//短信模板
				usertelphone = DataConvert.toString(rs.getString("userTelphone"));//客户经理电话
				sCertId = DataConvert.toString(rs.getString("certid"));
				centerName = DataConvert.toString(rs.getString("centername"));
				sBusinessTypeName = DataConvert.toString(rs.getString("businesstypename"));
				sHighLoanableFund = DataConvert.toString(rs.getString("highloanablefund"));
				System.out.println("objectno【"+objectno+"】 plandate【"+plandate+"】 userid【"+userid+"】 fullname【"+fullname+"】 timeno【"+timeno+"】 address【"+address+"】 ");
			
				//初次预约短信
				if ("1".equals(flag)) {
					//提示信息
					sNoticeDetailTX = "客户:"+fullname+","+"预约"+plandate+"日"+timeno+"至"+address+"进行面签。";
					
					sSmsContent1 = "尊敬的（"+fullname+"），已为您预约在（"+plandate+"日"+timeno+"）前往（"+address+"）面签。我们为您安排了（"+username+"，"+mobiletel+"）接待并陪同面签。如您需要变更面签时间，可拨打（"+sServiceTel+"）进行变更。";
					
					sSmsContent2 = "系统已自动分配（"+fullname+"，"+sMobilephone+"）于（"+plandate+"日"+timeno+"）前来面签。";
					
					// The template code maps to a remark in code_library (TemplateTypeCode, in use
					// only); the customer's own extra words are then appended after it.
					if (!"".equals(templatemessage)) {
						sAppendSmsContent = queryString(Sqlca, "select remark from code_library where codeno ='TemplateTypeCode' and itemno = ? and isinuse = '1' ", templatemessage);
					}
					sAppendSmsContent = sAppendSmsContent+sCustomWords;
				//重新预约短信	
				}else if ("2".equals(flag)) {
					//提示信息
					sNoticeDetailTX = "客户:"+fullname+","+"预约时间变更为"+plandate+"日"+timeno+"进行面签。";
					
					sSmsContent1 = "尊敬的（"+fullname+"），已为您变更面签预约时间（"+plandate+"日"+timeno+"、"+address+"），我们为您安排了（"+username+"，"+mobiletel+"）接待并陪同面签。";
					
					sSmsContent2 = "已变更（"+fullname+"，"+sMobilephone+"）的面签预约时间为（"+plandate+"日"+timeno+"）。";
				//短信邀约
				}else if("3".equals(flag)){
					sSmsContent1 = "尊敬的（"+fullname+"），已为您预约在（"+plandate+"日"+timeno+"）前往（"+address+"）面签。";
					
					if (!"".equals(templatemessage)) {
						sAppendSmsContent = queryString(Sqlca, "select remark from code_library where codeno ='TemplateTypeCode' and itemno = ? and isinuse = '1' ", templatemessage);
					}
					sAppendSmsContent = sAppendSmsContent+sCustomWords;
				}
				
				// The manager text is built for any flag once a row is found, but only when the
				// referrer's phone is present. The fund value is quoted in units of 10,000, e.g.
				// "30" reads as 30万元.
				if (!"".equals(usertelphone)){
					sSmsContent4 = "已预约"+fullname+"（"+sCertId+"，"+sMobilephone+"）于"+plandate+" "+timeno+"前往"+centerName+"面签。初评产品为"+sBusinessTypeName+"，可贷金额"+sHighLoanableFund+"万元。";
				} else {
					System.out.println("申请编号为:"+objectno+"的客户经理未取到手机号,请核实!");
				}
			}
			//发送短信
			//客户面签新预约先不发
			if (flag == null) {//1 用户 初次预约  2 用户 重新预约 3 邀约短信 
				if (!"".equals(sSmsContent1.trim()) && !"".equals(sMobilephone.trim())) {
					Map map = new HashMap();
					map.put("CHANNEL", channel);
					map.put("MobileNO", sMobilephone);
					map.put("Message", sSmsContent1);
					map.put("InputTime", inputTime);
					Map result = sendMessageInfoSerivce.insertSendMessageInfo( map );
					if("F00001".equals(result.get("RetCode"))){
						mFlag = "F";
						System.out.println("面签任务短信提醒向客户["+fullname+"]推送短信失败");
					}
				} else {
					System.out.println("面签任务短信提醒向客户["+fullname+"]推送的消息为空,或手机号码为空");
				}
				
			}
			// The second text goes to the escort's phone (mobiletel). Flag 3 never sets this text,
			// so invitation runs always take the else branch.
			if (!"".equals(sSmsContent2.trim()) && !"".equals(mobiletel)) {
				Map map = new HashMap();
				map.put("CHANNEL", channel);
				map.put("MobileNO", mobiletel);
				map.put("Message", sSmsContent2);
				map.put("InputTime", inputTime);
				Map result = sendMessageInfoSerivce.insertSendMessageInfo( map );
				if("F00001".equals(result.get("RetCode"))){
					mFlag = "F";
					System.out.println("面签任务短信提醒向地陪["+username+"]推送短信失败");
				}
			} else {
				if(!"3".equals(flag))//此次逻辑:邀约短信不检测 防止输出错误日志
					System.out.println("面签任务短信提醒向地陪["+username+"]推送的消息为空,或手机号码为空");
			}
			
			// Extra content goes to the customer's phone, and only for flags 1 and 3, the only
			// flags that fill it.
			if (("1".equals(flag) || "3".equals(flag)) && !"".equals(sAppendSmsContent)) {
				Map map = new HashMap();
				map.put("CHANNEL", channel);
				map.put("MobileNO", sMobilephone);
				map.put("Message", sAppendSmsContent);
				map.put("InputTime", inputTime);
				Map result = sendMessageInfoSerivce.insertSendMessageInfo( map );
				if("F00001".equals(result.get("RetCode"))){
					mFlag = "F";
					System.out.println("面签任务向"+"["+username+"]推送附加提醒短信失败");
				}
			}
			
			// Goes to the referring manager's phone looked up through user_information.referrer.
			if (!"".equals(sSmsContent4.trim()) && !"".equals(usertelphone)) {
				Map map = new HashMap();
				map.put("CHANNEL", channel);
				map.put("MobileNO", usertelphone);
				map.put("Message", sSmsContent4);
				map.put("InputTime", inputTime);
				Map result = sendMessageInfoSerivce.insertSendMessageInfo( map );
				if("F00001".equals(result.get("RetCode"))){
					mFlag = "F";
					System.out.println("面签任务向"+"["+username+"]推送附加提醒短信失败");
				}		
			}
			
			//发送通知消息
			if(!"".equals(objectno) && !"".equals(userid) && !"".equals(fullname) && !"".equals(sNoticeDetailTX)){
				JSONObject json = new JSONObject();
				json.put("USERID", userid);
				json.put("APPLYSERIALNO", objectno);
				json.put("TYPE", "020");
				json.put("TITLE", "[客户:"+fullname+"]"+"预约面签提醒");
				json.put("DETAIL", sNoticeDetailTX);
				json.put("SENDTIME", inputTime);
				NoticeMessageService nms = new NoticeMessageService();
				nms.insertNoticeMessage(Sqlca, new NoticeMessages("DISP", 
						url, json.toString(), "0", inputTime, "0", "", "", objectno, "7"));
			}

			// Commits whatever this transaction holds, including the notice insert. The exception
			// path only sets "F" and prints.
			Sqlca.conn.commit();
			System.out.println("发送预约通知结束!");
		} catch(Exception ex) {
			ex.printStackTrace();
			mFlag = "F";
			System.out.println("发送失败!");
		} finally {
			try {
				if(rs!=null) rs.close();
				if(ps!=null) ps.close();
			} catch(SQLException ex) {
				ex.printStackTrace();
			}
		}
		return mFlag;
	}

	/**
	 * Runs a one-parameter query and returns column 1 of the first row, or null when there is
	 * none. Result set and statement are closed even if reading fails.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement stmt = Sqlca.conn.prepareStatement(sql);
		try {
			stmt.setString(1, param);
			ResultSet res = stmt.executeQuery();
			try {
				return res.next() ? res.getString(1) : null;
			} finally {
				res.close();
			}
		} finally {
			stmt.close();
		}
	}
}

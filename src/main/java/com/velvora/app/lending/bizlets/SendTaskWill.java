/*
 * Books a credit-center interview for one task-will record and records the outcome on the apply.
 * run loads the record with its customer, apply and checked business result, builds a SUBSCRIBE
 * JSON, and for channel "0" first needs a sign plan and a SendMessageRemind reminder, with an
 * interview allocation before it for innovation-marketing referrals. The reply code then moves the
 * apply to loan status 30 with a status-change row, or marks the task-will record '8'. These
 * writes share the Transaction's connection and run commits once near the end. insertTaskWill
 * builds and stores a sign-reminder notice message for an apply, and getPricingtype maps pricing
 * codes for the payload.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.InterviewAllocationService;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.interactive.servlet.IntoCreditCenterServlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.json.JSONObject;

/**
 * Submits an interview booking for a task-will record to the credit center. Returns "true" or
 * "false", or null when the channel is "0" but no reminder was sent, since nothing is posted then.
 */
public class SendTaskWill extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String dspmUrl = EnvTools.getProperty("DSPM_URL");
		// The serialNo attribute is the task-will serial number bound to ti.serialno in the main
		// query and to objectno in the plan lookup.
		String sObjectNo = DataConvert.toString((String) this.getAttribute("serialNo"));
		String sUserid = DataConvert.toString((String) this.getAttribute("userid"));
		String sUrl ="";
		String infosubscriUrl ="";
		String params = "";
		String resp = "";
		// Set to 1 only after a reminder bizlet has run; for channel "0" it decides whether the
		// booking is posted at all.
		int isCard = 0;
		// Stays null unless the booking is posted, so every path that posts returns "true" or
		// "false".
		String isResult = null;
		String isOrgId = "";
		// business_result is outer-joined to its checked rows, so an apply with no checked result
		// still gives a row, with smallorg null and producttype '0'; a scorelevel of 'X' gives
		// producttype '1'. Only the first row is read.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select ii.pricingtype, ti.Planno,ci.Customername,ti.Certtype,ti.Certid,ti.Signaddress,ti.Mobiletelephone,ti.Businesstype"
				+ ",ti.Newcustomertype,ti.Execresult,ti.Objecttype,ti.Inputuser,ali.serialno,ali.orgid,ali.channelcode, ali.queryorg, b.smallorg, "
				+ "(case when b.scorelevel = 'X' then '1' else '0' end) as producttype "
				+ " from ind_info ii, Taskwill_Info ti,CUSTOMER_INFO ci,apply_loan_info ali,(select * from business_result br where br.checked = '1') b  "
				+ " where ii.customerid = ci.customerid and ti.RELATIVESERIALNO = ali.serialno and ali.customerid = ci.customerid and ali.serialno = b.applyserialno(+) and "
				+ "ti.serialno = ?");
		ps.setString(1, sObjectNo);
		ResultSet rs = ps.executeQuery();
		
		JSONObject json = new JSONObject();
		if(rs.next()){
			json.put("TransID", "SUBSCRIBE");
			json.put("PLANNO", DataConvert.toString(rs.getString("PLANNO")));
			json.put("CUSTOMERNAME", DataConvert.toString(rs.getString("CUSTOMERNAME")));
			json.put("CERTTYPE", DataConvert.toString(rs.getString("CERTTYPE")));
			json.put("CERTID", DataConvert.toString(rs.getString("CERTID")));
			json.put("SIGNADDRESS", DataConvert.toString(rs.getString("SIGNADDRESS")));
			json.put("MOBILETELEPHONE", DataConvert.toString(rs.getString("MOBILETELEPHONE")));
			json.put("BUSINESSTYPE", DataConvert.toString(rs.getString("BUSINESSTYPE")));
			json.put("ORGID", DataConvert.toString(rs.getString("ORGID")));
			// Kept apart from the JSON because a non-empty org id is one of the gates for the
			// reminder and the allocation below.
			String resporgid = DataConvert.toString(rs.getString("ORGID"));
			json.put("NEWCUSTOMERTYPE", DataConvert.toString(rs.getString("NEWCUSTOMERTYPE")));
			json.put("EXECRESULT", DataConvert.toString(rs.getString("EXECRESULT")));
			json.put("OBJECTTYPE", DataConvert.toString(rs.getString("OBJECTTYPE")));
			json.put("INPUTUSER", DataConvert.toString(rs.getString("INPUTUSER")));
			// This is the apply serial (ali.serialno), not the task-will serial; it goes out as
			// DSPCAPPLYNO and keys every apply_loan_info update and status-change row.
			String serialno = DataConvert.toString(rs.getString("SERIALNO"));
			json.put("DSPCAPPLYNO", serialno);
			
			String channelCode = DataConvert.toString(rs.getString("channelcode"));
			String queryOrg = DataConvert.toString(rs.getString("queryorg"));
			String smallOrg  = DataConvert.toString(rs.getString("smallorg"));
			String productType = DataConvert.toString(rs.getString("producttype"));
			// queryorg and smallorg become LINEID and PLANSIGNLINEID; smallorg is empty when no
			// checked business result joined.
			json.put("LINEID", queryOrg);
			json.put("PLANSIGNLINEID", smallOrg);
			json.put("PRODUCTTYPE", productType);
			
			// For example, a stored pricingtype of "2" is sent as "010", and a null or unknown
			// value is sent as "060".
			json.put("PRICINGTYPE", getPricingtype(DataConvert.toString(rs.getString("pricingtype"))));
			
			//预约面签通知
			if(!"".equals(resporgid) && !"".equals(serialno) && "0".equals(channelCode)){
				//从taskwill_info获取planno
				String planno = queryString(Sqlca, "select planno from taskwill_info   where objectno =? ", sObjectNo);
				//从taskwill_plan获取plandate
				String plandate = queryString(Sqlca, "select plandate from taskwill_plan where  planno =?", planno);
				//发送预约短信通知前判断是否为创新营销渠道
				if(plandate != null && planno != null && !"".equals(plandate) && !"".equals(planno)){
					// Reached only when a taskwill_info row whose objectno is this task-will
					// serial has a planno with a non-empty plandate. The subquery goes from the
					// apply's user to that user's referrer, then to a sales manager whose
					// channel's corpname contains 创新营销.
					String sSql = "select count(*) from apply_loan_info al where al.userid in (select ug.id "+
					" 																				  from user_information ug "+
					" 																				 where ug.referrer in (select ui.userid "+
					" 																										  from user_info ui, "+
					" 																											   sale_manager_dspc sm, "+
					" 																											   sale_channel sc "+
					" 																										 where sm.belongorg = sc.channelcode "+
					" 																										   and sc.corpname like '%创新营销%' "+
					" 																										   and ui.username = sm.salername)) and al.serialno =?";
					
					// A count of "1" marks the apply as coming from an innovation-marketing
					// referrer. Such applies get a signing task allocated first and reminder flag
					// "1"; all others get flag "3".
					String result = queryString(Sqlca, sSql, serialno);
					//判断是否为创新营销渠道
					if(result != null && !"".equals(result) && "1".equals(result)){
						//分配面签任务
						InterviewAllocationService ias = new InterviewAllocationService();
						// SIGNADDRESS is passed raw here, not through DataConvert. If allocation
						// returns false, no reminder is sent and isCard stays 0, so a channel "0"
						// record is not posted and run returns null.
						boolean isSuccess = ias.allocationTask(serialno, resporgid, planno, plandate, rs.getString("SIGNADDRESS"));
						//调用短信发送类
						if(isSuccess){
							// The reminder runs on the same Transaction, so any writes it makes on
							// that connection are covered by the commit below.
							Bizlet smr = new SendMessageRemind();
							smr.setAttribute("sSerialno", serialno);
							smr.setAttribute("flag", "1");
							smr.run(Sqlca);
							isCard = 1;
						}
					}else{
						//调用短信发送类
						Bizlet smr = new SendMessageRemind();
						smr.setAttribute("sSerialno", serialno);
						smr.setAttribute("flag", "3");
						smr.run(Sqlca);
						isCard = 1;
					}
				}
			}
			// Posts only after a reminder went out, or for any channel other than "0".
			if(isCard != 0 || !"0".equals(channelCode)){
				// A null reply gives "false" but leaves the task-will record unmarked, unlike the
				// failure branch below.
				JSONObject resptask = new IntoCreditCenterServlet().handel(json);
				if(resptask == null){
					isResult = "false";
				}else{
					System.out.println("预约面签:"+resptask.toString());
					// org.json getString throws if RetCode or RetMsg is missing, which ends run
					// before the commit.
					String retcode = DataConvert.toString(resptask.getString("RetCode"));
					String retmsg = DataConvert.toString(resptask.getString("RetMsg"));
					if(retcode.equals("SUC000")){//成功
						// Only the SUC000 reply advances the apply, setting the interview flag and
						// loan status 30 together.
						executeUpdate(Sqlca, "update apply_loan_info set issubmitinterview = '1' ,loanstatus = '30' where serialno =?", serialno);
						isResult = "true";
						//添加贷款流转
				    	new LoanStatusChangeService().insertLoanStatusChange(Sqlca, serialno, "30", "预约面签", DateTools.getCurrentTime());
					}else if(retcode.equals("F00001") && retmsg.equals("重复提交请确认!")){
						// A duplicate-submission reply counts as success without updating the
						// apply again.
						isResult = "true";
					}else{//失败
						// Any other reply marks the task-will record with result '8'.
						executeUpdate(Sqlca, "update taskwill_info set execresult = '8' where serialno = ?", sObjectNo);
						isResult = "false";
					}
				}
			
			}
			// One commit covers the status update, the status change record and the failure mark.
			// It also runs when nothing was posted.
			Sqlca.conn.commit();
			if(rs!=null){
				rs.close();
			}
			ps.close();
			return isResult;
		}
		// Reached when no row matches the task-will serial.
		rs.close();
		ps.close();
		
		// A missing task-will record gives "false" without a commit.
		return "false";
	}

	/**
	 * Returns the first column of the first row, or null when there is no row; exactly one string
	 * parameter is bound. For example, a planno with no taskwill_plan row gives a null plandate,
	 * which skips the reminder block.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds one string parameter and returns the update count. The statement is closed on every
	 * path.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String param) throws SQLException {
		// Used for the status update on success and for the '8' mark on failure; the caller's
		// commit makes the change durable.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	/**
	 * 保存预约面签通知消息
	 */
	public void insertTaskWill(Transaction sqlca,String sSerialNo){
		ResultSet rs = null;
		PreparedStatement ps = null;
		String certId = "";
		String objectNo = "";
		String planDate = "";
		String userId = "";
		String fullName = "";
		String timeNo = "";
		String orgName = "";
		String applicationMaterial = "";
		// One timestamp serves as both the SENDTIME in the message JSON and the time stored on the
		// notice entry.
		String date = DateTools.getCurrentOSTime();
		String sURL = EnvTools.getProperty("DISP_URL");
		// DISP_URL is used as a prefix, so it must end with the path separator.
		sURL = sURL+"messagePush";//消息下发地址
		try {
			System.out.println("发送预约通知开始!");
			// Only plans whose task-will record has result '1' are picked up. Without a match,
			// nothing is stored and nothing is committed.
			String sql = "select ti.relativeserialno as objectno,\n" +
					"       tp.plandate,\n" + 
					"       al.userid,\n" + 
					"       ii.fullname,\n" + 
					"       ii.mobiletelephone,\n" + 
					"       ii.certid,\n" + 
					"       getItemName('TimePhaseNo', tp.timeno) timeno,\n" + 
					"       sn.centername as orgname,(select max(br.applicationmaterial) from business_result br where br.applyserialno = al.serialno and br.checked = '1' and (scorelevel = 'H' or scorelevel = 'S' or scorelevel = 'M' or scorelevel = 'X')) applicationmaterial \n" + 
					"  from (select ta.planno, tc.relativeserialno\n" + 
					"          from Taskwill_Info tc, Taskwill_Info ta\n" + 
					"         where ta.execresult = '1'\n" + 
					"           and tc.serialno = ta.objectno) ti,\n" + 
					"       Taskwill_Plan tp,\n" + 
					"       apply_loan_info al,\n" + 
					"       ind_info ii,\n" + 
					"       SIGNCENTER_INFO sn\n" + 
					" where al.serialno = ti.relativeserialno\n" + 
					"   and ti.planno = tp.planno\n" + 
					"   and al.customerid = ii.customerid\n" + 
					"   and sn.centerid = tp.orgid\n" + 
					"   and al.serialno = ?";
			// The inner self-join pairs a plan record ta with the record tc that its objectno
			// points to; tc.relativeserialno is the apply serial matched to the argument.
			// applicationmaterial is the max over checked results with scorelevel H, S, M or X,
			// and is empty in the text when none exist.
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, sSerialNo);
			rs = ps.executeQuery();
			if(rs.next()){
				certId = DataConvert.toString(rs.getString("certid"));
				objectNo = DataConvert.toString(rs.getString("objectno"));
				planDate = DataConvert.toString(rs.getString("plandate"));
				userId = DataConvert.toString(rs.getString("userid"));
				fullName = DataConvert.toString(rs.getString("fullname"));
				timeNo = DataConvert.toString(rs.getString("timeno"));
				orgName = DataConvert.toString(rs.getString("orgname"));
				applicationMaterial = DataConvert.toString(rs.getString("applicationmaterial"));
				String content = "";
				System.out.println("objectno【"+objectNo+"】"+" certid【"+certId+"】"+" plandate【"+planDate+"】"+" userid【"+userId+"】"+" fullname【"+fullName+
						"】"+" timeno【"+timeNo+"】"+" orgname【"+orgName+"】 applicationmaterial【"+applicationMaterial+"】");
				// The reminder text joins the customer name, cert id, plan date, time phase, sign
				// center and required materials; missing values appear as empty strings.
				content = "客户:"+fullName+","+"身份证号:"+certId+","+"预约"+planDate+"日"+timeNo+"至"+orgName+"进行面签,需要以下材料："+applicationMaterial+".";

				JSONObject json = new JSONObject();
				json.put("USERID", userId);
				json.put("APPLYSERIALNO", objectNo);
				json.put("TYPE", "020");
				json.put("TITLE", "["+"客户:"+fullName+"]"+"预约面签提醒");
				json.put("DETAIL", content);
				json.put("SENDTIME", date);				
				NoticeMessageService nms = new NoticeMessageService();
				// The message JSON and push address go to the notice service and are committed at
				// once; failures are only printed.
				NoticeMessages noticeMessages = new NoticeMessages("DISP",sURL,json.toString(),"0",date,"0","","",objectNo,"7");
				// The NoticeMessages entry carries the apply serial as its object number and the
				// JSON as its body.
				nms.insertNoticeMessage(sqlca, noticeMessages);
				sqlca.conn.commit();
			}
			System.out.println("发送预约通知结束!");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败!");
		}finally{
			// Both handles are closed whether the lookup found a row, found none, or threw; a
			// close failure is only printed.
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
	
	/**
	 * Maps "1" to "020" and "2" to "010"; anything else, including an empty value, gives "060".
	 */
	public String getPricingtype(String pricingtype){
		if("1".equals(pricingtype)){
			return "020";
		}else if("2".equals(pricingtype)){
			return "010";
		}else{
			return "060";
		}
	}

}

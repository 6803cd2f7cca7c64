/*
 * Daily job with two phases on one connection. First it finds loans in status '30' whose task-will
 * plan date equals the current deduct date in ploan_setup. For each one it builds a JSON reminder
 * with the applicant, time slot, sign centre and required materials, and stores it through
 * NoticeMessageService. Second it finds status '30' loans entered more than 30 days before that
 * deduct date and asks the remote service to cancel each signing. Successes are set to status
 * '80', and failures are listed in one email. Errors are printed and the method always returns an
 * empty string.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendDSPCTaskWill extends TimerDSPC {
	
	@Override
	public String runOP(Connection conn) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String objectno = "";
		String plandate = "";
		String userid = "";
		String fullname = "";
		String certid = "";
		String timeno = "";
		String orgname = "";
		String applicationmaterial ="";
		String detail = "";

		Transaction Sqlca = new Transaction(conn);
		// One timestamp is taken per run, so every notice in the batch carries the same SENDTIME.
		String nowTime = DateTools.getCurrentOSTime(); 
		// The messagePush URL is only stored inside each notice record; this method never calls
		// it.
		String url = DSPCTools.getProperty("DISPPATH").trim()+"messagePush";

		//1.给申请人发送预约消息
		try {
			System.out.println("发送预约通知开始!");
			// The self-join maps each Taskwill_Info row with execresult '1' to the
			// relativeserialno of the row its objectno names. max() over confirmed business_result
			// rows yields at most one materials value per application, so the subquery stays
			// scalar.
			ps = conn.prepareStatement("select ti.relativeserialno as objectno,\n" +
					"       tp.plandate,\n" + 
					"       al.userid,\n" + 
					"       ii.fullname,\n" + 
					"       ii.mobiletelephone,\n" + 
					"       ii.certid,\n" + 
					"       getItemName('TimePhaseNo', tp.timeno) timeno,\n" + 
					"       sn.centername as orgname,(select max(br.applicationmaterial) from business_result br where br.applyserialno = al.serialno and br.confirmstatus = '1') applicationmaterial \n" + 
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
					"   and tp.plandate = (select p.curdeductdate from ploan_setup p) and al.loanstatus = '30' "
					);
			rs = ps.executeQuery();
			while(rs.next()){
				objectno = DataConvert.toString(rs.getString("objectno"));
				plandate = DataConvert.toString(rs.getString("plandate"));
				userid = DataConvert.toString(rs.getString("userid"));
				fullname = DataConvert.toString(rs.getString("fullname"));
				timeno = DataConvert.toString(rs.getString("timeno"));
				orgname = DataConvert.toString(rs.getString("orgname"));
				applicationmaterial = DataConvert.toString(rs.getString("applicationmaterial"));
				certid = DataConvert.toString(rs.getString("certid"));
				
				System.out.println("objectno【"+objectno+"】"+" certid【"+certid+"】"+" plandate【"+plandate+"】"+" userid【"+userid+"】"+
						" fullname【"+fullname+"】" +" timeno【"+timeno+"】"+" orgname【"+orgname+"】"+" applicationmaterial【"+applicationmaterial+"】");
				
				 // The reminder text reads roughly "customer X, ID Y, booked today at slot Z at
				 // centre W for signing, bring these materials".
				 detail = "客户:" +(fullname)+ ",身份证号:" + certid + ",预约今天" + (timeno) +"至" + orgname +"进行面签" +",需要以下材料："+applicationmaterial+"."; 	 
		
				
				JSONObject json = new JSONObject();
				json.put("USERID", userid);
				json.put("APPLYSERIALNO",objectno);
				json.put("TYPE", "020");
				json.put("TITLE","[客户:"+fullname+"]"+"预约面签提醒");
				json.put("DETAIL", detail);
				json.put("SENDTIME",nowTime);
				NoticeMessageService noticeMessageService = new NoticeMessageService();
				NoticeMessages msg = new NoticeMessages(
						"DISP", url, json.toString(), "0", nowTime, "0", "", "", objectno, "8", Sqlca
					);
				noticeMessageService.insertNoticeMessage(Sqlca, msg);
				// Committing per row keeps notices already inserted even if a later row throws.
				Sqlca.conn.commit();
			} //end of while(rs.next())
			
			//自动取消挂起30天的业务申请
			System.out.println("发送预约通知结束!");
	
			//判断挂起状态申请时间是否超过30天
			String applyArray = "";
			StringBuffer errorApplyMonth = new StringBuffer("");
			StringBuffer errorApplyMonthCode = new StringBuffer("");
			// The difference between the deduct date and the first 10 characters of inputtime is
			// in days. An application entered 31 days earlier gives 31 and is selected; one
			// entered exactly 30 days earlier is not.
			String applysql = "select al.serialno from apply_loan_info al,ploan_setup p where al.loanstatus ='30'  and floor(to_date(p.curdeductdate ,'yyyy/mm/dd') - to_date(subStr(al.inputtime,0,10),'yyyy/mm/dd'))>30";
			String [] applyArrays = Sqlca.getStringArray(applysql);
			
			for(int i = 0 ; i < applyArrays.length ; i ++){
				System.out.println("进入数据拼凑");
				applyArray = applyArrays[i];
				
				// Empty serial numbers are skipped, so they reach neither list.
				if(!"".equals(applyArray)){
					JSONObject json = new JSONObject();
					json.put("TransID", "CANCELLSIGN");
					json.put("DSPCAPPLYNO", applyArray);
					//发送接口
					com.seldetia.dspc.util.HttpClientUtils utils = new com.seldetia.dspc.util.HttpClientUtils();
					// Only the exact string "true" counts as cancelled; any other reply, including
					// null, goes to the failure list.
					String sendRe = utils.cancellSign(json);
					 if(!"true".equals(sendRe)){
						 // Both buffers build a quoted, comma-separated list: serials A1 then A2
						 // give 'A1','A2', which is ready for an SQL IN clause.
						 if("".equals(errorApplyMonth.toString().trim())){
							 errorApplyMonth.append("'"+applyArray+"'");//面签状态修改失败
						 }else{
							 errorApplyMonth.append(",'"+applyArray+"'");
						 }
					 }else{
						if("".equals(errorApplyMonthCode.toString().trim())){
							errorApplyMonthCode.append("'"+applyArray+"'");
						}else{
							errorApplyMonthCode.append(",'"+applyArray+"'");
						}
					 }
				}
			}
			// Despite its name, errorApplyMonthCode holds the successful cancellations, and only
			// those are moved to status '80'.
			if(!"".equals(errorApplyMonthCode.toString())){
				String updateSql =  "update apply_loan_info a set a.loanstatus ='80' where a.serialno in("+errorApplyMonthCode.toString() +")";
				System.out.println("提交取消面签成功的申请编号为："+errorApplyMonthCode.toString().trim());
				Sqlca.executeSQL(updateSql);
			}
			// Failures get no status change; they are only reported by mail so they stay in status
			// '30' and are selected again next run.
			if(!"".equals(errorApplyMonth.toString())){
				detail = "申请编号为："+errorApplyMonth.toString()+"的数据未正常取消面签，请及时核实!";
				String receiver = "ops1@mail.example,ops2@mail.example";
				System.out.println("准备发送未正常取消面签邮件通知。。。");
				Map<String,Object> mailattr = new HashMap<String,Object>();
				mailattr.put("Subject","DiSP系统未正常取消面签通知");
				mailattr.put("Description",detail.toString());
				mailattr.put("ToAddress",receiver);
				MailSender ms = new MailSender(mailattr);
				ms.mailSend();
				System.out.println("渠道数据回滚邮件发送通知结束。。。");
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败!");
		}finally{
			try {
				if(rs != null){
					rs.close();
				}
				if(ps != null){
					ps.close();
				}
				// Only the wrapper's reference is cleared; closing conn is left to the caller.
				Sqlca.conn = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	
}

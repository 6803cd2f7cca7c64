/*
 * Finishes a loan application's credit-authorisation check, keyed by the "SerialNo" attribute. It
 * loads the applicant, referring manager and organisation in one join, then calls the external
 * list check. A "true" reply queues a DISP notice and sets loan status '20', logging the change.
 * It also flags the pre-credit row and renders the authorisation PDF. Then it either pushes
 * pre-credit data through AddAheadWillINFO or parks the application as unsent for
 * CreditVerifySuccess1. Any other reply marks the application rejected. Everything runs in the
 * caller's transaction; the result is "" or an "F@" message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.HttpClientUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

public class CreditVerifySuccess extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sCustomerName = "";
		String sCertId = "";
		String sUsername = "";
		String sMobiletel = "";
		String sOrgadd = "";
		String sIsCredit = "0";
		String sOrgId = "";
		String sUcertid = "";
		String sBelongorg = "";
		String sSendtype = "";
		PreparedStatement ps = null;
		ResultSet rs = null;

		String sSerialNo = DataConvert.toString((String) getAttribute("SerialNo"));

		// An empty serial number returns the failure text at once, with no database work and no
		// commit.
		if ("".equals(sSerialNo))
			sReturn = "F@SerialNo为空";
		else {
			ps = Sqlca.conn.prepareStatement("select ii.fullname,u.userid,ii.certid,u.username,u.mobiletel,oi.orgadd,oi.orgid,ui.iscredit,u.certid as Ucertid,al.sendflag"
					+ " from apply_loan_info al,ind_info ii,org_info oi,user_information ui,user_info u where al.orgid = oi.orgid and ui.referrer = u.userid and ui.id = al.userid and al.customerid = ii.customerid "
					+ " and al.serialno = ? ");
			ps.setString(1, sSerialNo);
			rs = ps.executeQuery();

			// Only the first joined row is read. With no row, every field stays "", except
			// sIsCredit, which stays "0". The empty certificate id then skips the whole check
			// block, leaving only the authority lookup and the commit.
			if (rs.next()) {
				sCustomerName = DataConvert.toString(rs.getString("fullname"));
				sCertId = DataConvert.toString(rs.getString("certid"));
				sUsername = DataConvert.toString(rs.getString("username"));
				sMobiletel = DataConvert.toString(rs.getString("mobiletel"));
				sOrgadd = DataConvert.toString(rs.getString("orgadd"));
				sIsCredit = DataConvert.toString(rs.getString("iscredit"));
				sOrgId = DataConvert.toString(rs.getString("orgid"));
				sUcertid = DataConvert.toString(rs.getString("Ucertid"));
				sSendtype = DataConvert.toString(rs.getString("sendflag"));
				// Holds the referrer's user id, not an organisation. The authority-off branch
				// writes it into NormalUserId so CreditVerifySuccess1 can find the application
				// later.
				sBelongorg = DataConvert.toString(rs.getString("userid"));
			}

			if (rs != null)
				rs.close();

			if (ps != null)
				ps.close();

				//查询客户经理的权限
				String sIsAuthority = DataConvert.toString(queryString(Sqlca, "select ISAUTHORITY from sale_manager where  worktype = '01' and certificateno = ?", sUcertid));
				// sIsAuthority comes from the referrer's certificate id in sale_manager, or null
				// when no row matches. Without an applicant certificate id, nothing but the final
				// commit happens.
				if (!"".equals(sCertId)) {
					String sBlackList = new HttpClientUtils().checkUserInBlackList(Sqlca, sCustomerName, sCertId);
					// Only the exact string "true" takes the pass path; null or any other reply
					// goes to the rejection branch.
					if (null != sBlackList && "true".equals(sBlackList)) {

						JSONObject message = new JSONObject();

						message.put("APPLYSERILANO", sSerialNo);
						message.put("TITLE", new StringBuilder("[客户:").append(sCustomerName).append("]征信授权核查结果").toString());
						message.put("RESULTTYPE", "20");
						String sDetail = "";
						// With iscredit "1" the notice names the referring manager. Otherwise it
						// names the first role-DSPC1014 user in the application's organisation,
						// and if none exists the referrer's name and phone remain.
						if("1".equals(sIsCredit)){
							sDetail = new StringBuilder("你推荐的客户（姓名:").append(sCustomerName).append("，身份证号码:").append(sCertId).append("）征信授权核查已通过，请耐心等待初评结果。<br/><br/>")
									.append("<b>请务必复印客户身份证正反面，并连同其他授权资料原件交回客户经理（").append(sUsername).append("，").append(sMobiletel).append("）或邮寄至（").append(sOrgadd).append("），谢谢！</b>").toString();
						}else{
							//查询部门的助理客户经理手机号
							PreparedStatement aps = Sqlca.conn.prepareStatement("select ui.mobiletel,ui.username from user_info ui,user_role ur where ui.userid = ur.userid and ur.roleid = 'DSPC1014' and ui.belongorg = ?");
							aps.setString(1, sOrgId);
							ResultSet ars = aps.executeQuery();
							// Overwrites the referrer's contact details in place, so only the
							// notice text below sees the assistant's values.
							if (ars.next()) {
								sMobiletel = DataConvert.toString(ars.getString("mobiletel"));
								sUsername = DataConvert.toString(ars.getString("username"));
							}
							ars.close();
							aps.close();
							
							sDetail = new StringBuilder("你推荐的客户（姓名:").append(sCustomerName).append("，身份证号码:").append(sCertId).append("）征信授权核查已通过。")
									.append("<br/><br/>请将客户身份证复印件及签署授权材料交回客户经理或邮寄至（").append(sOrgadd).append("，收件人：").append(sUsername).append("，手机号码：").append(sMobiletel)
									.append("）。<br/><br/><b><font color='red'>下一步环节（查询与初评）将会在收到授权材料并核对与照片相符后才会进行，请耐心等待，谢谢！</font></b>").toString();
						}
						message.put("DETAIL", sDetail);
						message.put("REMARK", "");

						String receiveUrl = new StringBuilder(String.valueOf(EnvTools.getProperty("DISP_URL")))
								.append("loanResultBack").toString();
						new NoticeMessageService().insertNoticeMessage(Sqlca, new NoticeMessages("DISP", receiveUrl,
								message.toString(), "0", DateTools.getCurrentTime(), "0", "", "", sSerialNo, "13"));

						// 更改放款申请状态
						executeUpdate(Sqlca, " update apply_loan_info al set al.loanstatus = '20' where al.serialno = ? ", sSerialNo);
						// 新增放款状态更改记录
						new LoanStatusChangeService().insertLoanStatusChange(Sqlca, sSerialNo, "20", "征信授权通过",
								DateTools.getCurrentTime());
						//更新预授信信息，表明此条信息征信授权已提交
						executeUpdate(Sqlca, "update aheadwill_info set QueryFlag = '01',EmailFlag='0' where serialno = ?", sSerialNo);
						
						//将授权资料模板生成pdf生成影像
						Bizlet ib = new ImageTemplateToDoc();
						ib.setAttribute("Serialno", sSerialNo);
						// The PDF generator runs on the same transaction, so its writes are
						// committed together with the status updates.
						ib.run(Sqlca);
						//若为大数优选客户经理触发预授信推送
						if(sIsAuthority != null && "1".equals(sIsAuthority)){
						    // Reuses sSendtype for the applicant's iscredit value; the sendflag
						    // read earlier is discarded here.
						    sSendtype = queryString(Sqlca, "select ui.iscredit from apply_loan_info al,user_information ui where al.userid = ui.id and al.serialno = ?", sSerialNo);
							if(sSendtype != null && "1".equals(sSendtype) ){
								Bizlet aa = new AddAheadWillINFO();
								aa.setAttribute("Serialno", sSerialNo);
								String sIsDisfa = (String)aa.run(Sqlca);
								// Only a "success" reply sets trusteflag/sendflag and commits
								// early. Any other reply leaves sendflag untouched, and the commit
								// below still saves the earlier updates.
								if("success".equals(sIsDisfa)){
									//预授信推送后  把授权委托标识改为 1
									executeUpdate(Sqlca, "update apply_loan_info set trusteflag = '1' , sendflag = '1' where  serialno = ?", sSerialNo);
									Sqlca.conn.commit();
								}
							}
						}else{
							//权限关闭时标记为未推送，并记录所属客户经理，待权限重新开启后推送
							executeUpdate(Sqlca, "update apply_loan_info set sendflag = '0',NormalUserId= ? where serialno = ?", sBelongorg, sSerialNo);
							// The status '20' changes above are still committed below, even though
							// the caller receives a failure message.
							sReturn ="F@大数伙伴客户经理权限已被关闭";
						}
					} else {
						// 黑名单校验未通过时设为拒绝状态并发送通知
						executeUpdate(Sqlca, " update apply_loan_info set reject = 1 where serialno = ? ", sSerialNo);
						insertNoticeMessage(Sqlca, sSerialNo, sCustomerName, sCertId);
					}
				}
				// One commit covers every branch, including the rejection updates and the
				// authority-off marking.
				Sqlca.conn.commit();
			}
		return sReturn;
	}

	// 客户不通过
	public void insertNoticeMessage(Transaction Sqlca, String sSerialNo, String sCustomerName, String sCertId) {
		// Builds and queues a type "30" rejection notice and sets productpre to '5'. Any exception
		// is printed and swallowed, so run still reaches its commit.
		try {
			JSONObject message = new JSONObject();
			message.put("APPLYSERILANO", sSerialNo);
			message.put("TITLE", "[" + sCustomerName + "]推荐产品结果");
			message.put("RESULTTYPE", "30");
			message.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称：" + sCustomerName + "，证件号码：" + sCertId + "]，综合评分暂未通过。谢谢。");

			String receiveUrl = new StringBuilder(String.valueOf(EnvTools.getProperty("DISP_URL"))).append("loanResultBack").toString();
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// Assumes DateTools.getCurrentTime returns the yyyy/MM/dd HH:mm:ss form. A mismatch
			// throws here, and the catch below then skips both the notice and the productpre
			// update.
			java.util.Date dates = format.parse(DateTools.getCurrentTime());
			// Adds 30 * 60 * 1000 = 1,800,000 ms, so a current time of 10:00:00 becomes 10:30:00
			// in the extra time argument.
			dates.setTime(dates.getTime() + 30 * 60 * 1000);
			new NoticeMessageService().insertNoticeMessage(Sqlca, new NoticeMessages("DISP", receiveUrl,
					message.toString(), "0", DateTools.getCurrentTime(), "0", "", "", format.format(dates), sSerialNo, "9"));

			executeUpdate(Sqlca, " update apply_loan_info set productpre = '5' where serialno = ? ", sSerialNo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds each param as a string in order (param i goes to placeholder i+1). Returns column 1 of
	 * the first row, or null when there are no rows, and closes both resources even on error.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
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
	 * Binds params the same way and returns the JDBC affected-row count, which every caller here
	 * ignores.
	 */
	private static int executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}

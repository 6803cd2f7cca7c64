/*
 * Records the outcome of a credit-apply approval task and queues a notice about it. run reads the
 * final credit amount and the flow phase, maps phase 2000 to rejection (status 65, result R) and
 * any other phase to approval (status 60, result P). Then, when the task's apply row has a
 * formerserialno, it writes a change-notice row, updates the loan application, logs a status
 * change through insertLoanStatusChange and builds the push message through pushLoanStatus2DISP.
 * All database work uses the caller's Transaction connection, so every write shares its commit.
 * callDSPC is a separate static helper that posts a JSON string to a configured endpoint and
 * returns the parsed reply.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

// 批复信息推送
public class PushApprovalInformation extends Bizlet {
	/** **********调用DSPC接口通用方法************* */
	public static JSONObject callDSPC(String svcCde, String jsonSrtings) throws Exception {
		HttpURLConnection connection = null;
		OutputStream os = null;
		JSONObject JSONResponseServer = null;
		BufferedReader reader = null;

		try {
			System.out.println("调试开始");
			// The service code is appended directly to the DSPC_URL property, so the property must
			// already end with whatever separator the path needs.
			String serverURL = EnvTools.getProperty("DSPC_URL");
			serverURL = serverURL + svcCde;
			URL url = new URL(serverURL);
			System.out.println("----------" + url);

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-javascript;charset=utf-8");
			// Content-Length is the UTF-8 byte count, not the character count, so each Chinese
			// character counts three bytes; the write below uses the same encoding so the two
			// agree.
			connection.setRequestProperty("Content-Length", String.valueOf(jsonSrtings.getBytes("UTF-8").length));
			// Only the connect timeout of 6000 ms is set here; reading the reply uses the
			// connection's default read timeout.
			connection.setConnectTimeout(6000);
			os = connection.getOutputStream();
			os.write(jsonSrtings.getBytes("UTF-8"));
			os.flush();
			os.close();

			System.out.println("推送完成！");
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			// Only the first line of the response is parsed, so the server's JSON must arrive on a
			// single line; a null or non-JSON line throws and goes to the catch.
			JSONResponseServer = new JSONObject(reader.readLine());

			System.out.println("返回信息=" + JSONResponseServer);
			// The RetCode check only chooses which log line is printed; the reply is returned
			// either way, so callers must test RetCode themselves.
			if (JSONResponseServer.get("RetCode") != null && "SUC001".equals(JSONResponseServer.get("RetCode"))) {
				System.out.println("-----返回成功--------" + JSONResponseServer.get("RetMsg"));
			} else {
				System.out.println("-----返回失败--------" + JSONResponseServer.get("RetMsg"));
			}
			reader.close();
			connection.disconnect();

		} catch (Exception e) {

			// On failure the streams are closed and the exception is printed, not rethrown, so the
			// method returns null, or the parsed object when the failure came after parsing, for
			// example when RetMsg is absent from the reply.
			if (reader != null) {
				reader.close();
			}
			if (os != null) {
				os.close();
			}
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
		}
		return JSONResponseServer;

	}

	/**
	 * Binds each params entry as a string to positions 1..n in order and returns the first column
	 * of the first row, or null when there are no rows; the statement and result set are closed in
	 * finally blocks even if binding or reading throws.
	 */
	private static String queryString(Transaction Sqlca, String sql, String[] params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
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
	 * Same binding as queryString, but runs a write and discards the row count, so an update
	 * matching no rows passes silently.
	 */
	private static void executeUpdate(Transaction Sqlca, String sql, String[] params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public Object run(Transaction Sqlca) throws Exception {
		String objectNo = DataConvert.toString((String) this.getAttribute("ObjectNo")); // 业务流水号--额度合同号
		String serialNo = DataConvert.toString((String) this.getAttribute("SerialNo")); // 流程对象编号--任务流水号
		String phaseNo = DataConvert.toString((String) this.getAttribute("PhaseNo")); // 审批阶段
		String flowNo = DataConvert.toString((String) this.getAttribute("FlowNo")); // 模型编号

		JSONObject JSONResponseServer = new JSONObject();
		JSONObject jo = null;
		String serialnoNew = ""; // 申请流水号
		String dspcApplySerialNo = "";
		String inputTime = "";
		String flag = "";
		String sendStatus = "";
		String notice_type = "";
		String noticeNodetype = "";// 审批
		String pztype = "";// P批准 R拒绝
		String currentTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		try {

			// CreditFinalSum from the analyst record becomes APPROVEAMOUNT below; without an
			// analyst row, whatever DataConvert.toString returns for null is written instead.
			String creditfinalsum = DataConvert.toString(queryString(Sqlca,
					"select  CreditFinalSum  from  analyst_info where  objectno=? and  objecttype ='CBCreditApply'",
					new String[] { objectNo }));
			String phaseno = DataConvert
					.toString(queryString(Sqlca, "select  phaseno from flow_object where objectNo = ? "
							+ "and ObjectType = 'CBCreditApply' and FlowNo = ?", new String[] { objectNo, flowNo }));
			// The phase comes from flow_object, not from the PhaseNo attribute: phaseno 2000 gives
			// status 65, text 审批否决 and result R, while 1000 or any other value gives status 60,
			// 审批通过 and P.
			if ("2000".equals(phaseno)) {
				notice_type = "65";
				noticeNodetype = "审批否决";
				pztype = "R";
			} else {
				notice_type = "60";
				noticeNodetype = "审批通过";
				pztype = "P";
			}
			// The task row must match the PhaseNo attribute, the apply serial (ObjectNo) and the
			// task serial (SerialNo) at once; if any of them differs, no row is found and run
			// writes nothing.
			PreparedStatement ps2 = Sqlca.conn.prepareStatement(
					"select  ba.formerserialno,ba.businesssum,ft.endTime,ba.businesstype,ba.loanterm,ft.begintime,ba.serialno "
							+ " from business_apply ba,flow_task ft "
							+ " where ft.objectno = ba.serialno and ft.objecttype = 'CBCreditApply' and ft.PhaseNo = ?"
							+ " and ba.serialno = ? and ft.serialno = ?");
			ps2.setString(1, phaseNo);
			ps2.setString(2, objectNo);
			ps2.setString(3, serialNo);
			ResultSet rs2 = ps2.executeQuery();
			if (rs2.next()) {
				serialnoNew = DataConvert.toString(rs2.getString("formerserialno"));
				String businesssum = DataConvert.toString(rs2.getString("businesssum"));
				String endTime = DataConvert.toString(rs2.getString("endTime"));
				String businesstype = DataConvert.toString(rs2.getString("businesstype"));
				String tiserialno = DataConvert.toString(rs2.getString("serialno"));
				// Writes happen only when the apply row carries a formerserialno, which is also
				// the key of the apply_loan_info row updated below.
				if(!"".equals(serialnoNew) ){
					// 插入申请状态到提醒记录表
					String sql1 = "insert into loanstatus_changenotice (" + "serialno,dspcapplyno,"
							+ "noticetype,sendstatus," + "sendtime,TISERIALNO) values (?,?,?,'SUC001',?,?)";
					// The notice row is keyed by the task serial, with sendstatus fixed at SUC001
					// and the apply serial stored as TISERIALNO.
					executeUpdate(Sqlca, sql1,
							new String[] { serialNo, serialnoNew, notice_type, currentTime, tiserialno });
					String updateSql = "UPDATE apply_loan_info SET LOANSTATUS = ?"
							+ ",  UPDATETIME = ?,APPROVEAMOUNT=?"
							+ ",APPROVEDATE=?"
							+ ",APPROVERESULT=?,approvebusinesstype=?"
							+ ",approveloanterm=?"
							+ "  where serialno = ? ";

					// LOANSTATUS takes the same 60 or 65 code as the notice type, and UPDATETIME
					// and APPROVEDATE both take the one timestamp captured at the start of run.
					executeUpdate(Sqlca, updateSql,
							new String[] { notice_type, currentTime, creditfinalsum, currentTime, pztype, businesstype,
									DataConvert.toString(rs2.getString("loanterm")), serialnoNew });

					// 插入变更信息
					insertLoanStatusChange(Sqlca, serialnoNew, notice_type, noticeNodetype, currentTime);
					// The push reads the apply_loan_info row just updated; it catches its own
					// errors, so a failed push neither stops nor undoes the writes above.
					pushLoanStatus2DISP(Sqlca, serialnoNew, notice_type, noticeNodetype, currentTime);
				}
			}
			if (rs2 != null) {
				rs2.close();
			}
			ps2.close();
		} catch (Exception e) {

			// Any failure is printed and rethrown as a plain Exception carrying only the message,
			// so the caller sees neither the original type nor its stack.
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return null;
	}

	/**
	 * Adds one loan_status_change row under a new serial from DBFunction.getSerialNo; both user
	 * columns are fixed to system and all three time columns take sendtime.
	 */
	public void insertLoanStatusChange(Transaction Sqlca, String applyserialno, String loanstatus, String detail,
			String sendtime) throws Exception {
		PreparedStatement ps = null;
		// 插入语句
		String sql1 = " insert into loan_status_change (SERIALNO, APPLYSERIALNO, "
				+ "LOANSTATUS, DETAIL, INPUTUSER, "
				+ "INPUTTIME, UPDATEUSER, UPDATETIME,REALINPUTTIME) values(?,?,?,?,?,?,?,?,?) ";
		// 流水号
		String serialNo = DBFunction.getSerialNo("loan_status_change", "SERIALNO", Sqlca);
		ps = Sqlca.conn.prepareStatement(sql1);
		ps.setString(1, serialNo);
		ps.setString(2, applyserialno);
		ps.setString(3, loanstatus);
		ps.setString(4, detail);
		ps.setString(5, "system");
		ps.setString(6, sendtime);
		ps.setString(7, "system");
		ps.setString(8, sendtime);
		ps.setString(9, sendtime);
		ps.execute();
		ps.close();
	}

	/**
	 * Builds a JSON notice for the loan's customer and hands it to
	 * NoticeMessageService.insertNoticeMessage instead of calling the endpoint here; exceptions
	 * are printed and swallowed.
	 */
	public void pushLoanStatus2DISP(Transaction Sqlca, String loanserialno, String loanstatus, String pushloanstatus,
			String sendtime) {
		PreparedStatement pre = null;
		ResultSet rs2 = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append(
					"select al.ISVERIFY, al.userid,al.channelcode,ci.customername ,ci.certid from apply_loan_info al ,customer_info ci");
			sql.append(" where ci.customerid = al.customerid and al.serialno = ?");

			pre = Sqlca.conn.prepareStatement(sql.toString());
			pre.setString(1, loanserialno);
			rs2 = pre.executeQuery();
			// Without an apply_loan_info row joined to its customer_info row, nothing is built or
			// queued.
			if (rs2.next()) {
				String channelcode = DataConvert.toString(rs2.getString("channelcode"));
				JSONObject jo = new JSONObject();
				jo.put("USERID", DataConvert.toString(rs2.getString("userid")));
				jo.put("APPLYSERIALNO", loanserialno);
				jo.put("TYPE", "010");
				jo.put("TITLE",
						"[客户:" + DataConvert.toString(rs2.getString("customername")) + "]"
								+ DspcConstants.getLoanStatusChangeTitle(loanstatus));
				// The DETAIL text depends on the status: 37 and 70 have their own wording, and for
				// other codes an ISVERIFY of 1 picks the approval (60) or rejection (65) wording;
				// from run only 60 and 65 arrive.
				if ("37".equals(loanstatus)) {
					jo.put("DETAIL", "客户：" + DataConvert.toString(rs2.getString("customername"))
							+ ", 身份证号码：" + DataConvert.toString(rs2.getString("certid"))
							+ ",已激活本次贷款申请");
				} else if ("70".equals(loanstatus)) {
					jo.put("DETAIL", "客户：" + DataConvert.toString(rs2.getString("customername"))
							+ ", 身份证号码：" + DataConvert.toString(rs2.getString("certid"))
							+ "," + pushloanstatus);
				} else {
					String isverify = DataConvert.toString(rs2.getString("ISVERIFY"));
					if ("1".equals(isverify) && "60".equals(loanstatus)) {
						jo.put("DETAIL", "我们很高兴地通知，您推荐的客户："
								+ DataConvert.toString(rs2.getString("customername")) + ", 身份证号码："
								+ DataConvert.toString(rs2.getString("certid")) + ",已初审通过。"
								+ "空中客服将预约客户面签，若面签信息与客服开始提交信息相符，则直接放款。");
					} else if ("1".equals(isverify) && "65".equals(loanstatus)) {
						jo.put("DETAIL", "很抱歉地通知，您推荐的客户："
								+ DataConvert.toString(rs2.getString("customername")) + ", 身份证号码："
								+ DataConvert.toString(rs2.getString("certid")) + ",审批不通过。");
					} else {
						jo.put("DETAIL", "客户：" + DataConvert.toString(rs2.getString("customername"))
								+ ", 身份证号码：" + DataConvert.toString(rs2.getString("certid"))
								+ "," + "已经" + pushloanstatus);
					}
				}

				jo.put("SENDTIME", sendtime);

				// The condition reduces to channel 0 or status 70: channel 0 with status 60 is
				// queued, channel 1 with status 60 is not, so for run's 60 and 65 only channel-0
				// loans get a message.
				if ("0".equals(channelcode) || (!"0".equals(channelcode) && "70".equals(loanstatus))) {
					String dispurl = EnvTools.getProperty("DISP_URL"); // disp后台接口地址

					dispurl = dispurl + "messagePush"; // 自定义服务路径

					NoticeMessageService nms = new NoticeMessageService();
					// The message names DISP as target, the DISP_URL property plus messagePush as
					// address and the JSON as body; the other literal arguments are passed as they
					// stand.
					NoticeMessages vo = new NoticeMessages("DISP", dispurl, jo.toString(), "0", sendtime, "0", "", "",
							loanserialno, "13");
					nms.insertNoticeMessage(Sqlca, vo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing sits in its own try so a close failure is only printed and cannot escape the
			// method.
			try {
				if (rs2 != null) {
					rs2.close();
				}
				if (pre != null) {
					pre.close();
				}

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
}

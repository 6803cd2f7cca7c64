/*
 * Looks up or requests decisions from a remote decision engine, and records scoring outcomes in
 * the database. Both `doPost` overloads first check `aheadwill_info` for a related loan serial
 * number under authorreason '020'. If one exists and the call is not synchronous, they queue a row
 * in FICOFIAL_MSG_INFO and return a fixed success result. If the call is synchronous, they reuse
 * the most recent stored decision for that related number. Otherwise, and whenever nothing is
 * found, they POST the JSON to the engine URL. The engine URL is held in a static field and built
 * on first use, and both overloads share it.
 */
package com.seldetia.util;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.api.dto.DecisionResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.springframework.http.MediaType;

public class CallDSDEUtils {
	
	// 地址
	public static String url = "";
	// ID生成器
	public static IdWorker idWorker = new IdWorker(1, 1);

	// 调用方式
	// 同步
	public static final String INVOKE_TYPE_SYN = "SYN";
	// 异步
	public static final String INVOKE_TYPE_MSG = "MSG";

	// 决策引擎节点编号
	public static final String S001 = "001";
	public static final String S002 = "002";
	public static final String S003 = "003";
	public static final String S004 = "004";
	public static final String S005 = "005";
	public static final String S006 = "006";
	public static final String S007 = "007";
	public static final String S008 = "008";
	public static final String S009 = "009";
	public static final String S010 = "010";
	public static final String S011 = "011";
	public static final String S012 = "012";
	public static final String S013 = "013";
	public static final String S014 = "014";
	public static final String S015 = "015";

	// 返回值
	// 成功
	public static final String SUC = "SUC000";
	public static final String SUC_MSG = "处理成功";
	// 失败
	public static final String F00001 = "F00001";
	public static final String F00001_MSG = "处理失败";

	// 系统标识
	public static final String SYS_DSPM = "DSPM";

	// 系统标识
	public static final String SYS_DISP = "DISP";

	// 最终结果
	public static final String FINALRESULT_P = "P";
	public static final String FINALRESULT_D = "D";
	public static final String FINALRESULT_R = "R";

	// 接口开关
	public static String switchFlag = "";

	/**
	 * 请求服务
	 * 
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static DecisionResult doPost(JSONObject json) throws Exception {
		// 初始化地址
		if ("".equals(url)) {
			// Built only while `url` is still empty, so the property is read once and then kept
			// for every later call of either overload.
			url = EnvTools.getProperty("DSDE_URL") + "api/applyRunEngine.do";
			System.out.println("调用地址：" + url);
		}
		// Stays empty when `json` is null, and both database branches are skipped.
		String callType = "";
		if (json != null) {
			// 调用类型
			callType = DataConvert.toString(json.getString("INVOKE_TYPE"));
			// 获得Sqlca
			Transaction sqlca = StringTools.getSqlca();
			// 申请流水号
			String applyserialno = DataConvert.toString(json.getString("APPLY_ID"));
			// 决策引擎编号
			String enginenode = DataConvert.toString(json.getString("ENGINE_NODE"));
			// sql
			String sql = "select ai.relativeloanserialno from aheadwill_info ai where ai.authorreason = '020' and ai.serialno = ? ";
			// 查询结果
			String result = DataConvert.toString(querySingleValue(sqlca.conn, sql, applyserialno));
			// 判断查询结果
			if (!"".equals(result)) {
				// Any invoke type other than exactly "SYN" takes this path, including "MSG", an
				// empty value and a lowercase "syn". The row is queued with retry count '0' and
				// isfail '1', and no HTTP call is made.
				if (!INVOKE_TYPE_SYN.equals(callType)) {
					// 插入决策信息
					String serialno = DBFunction.getSerialNo("FICOFIAL_MSG_INFO", "serialno", sqlca);
					// sql
					String insertSql = "insert into FICOFIAL_MSG_INFO (SERIALNO, APPLYSERIALNO, RELATIVESERIALNO, RETRYCOUNT, FLAG, ISFAIL, "
							+ "CALLBACK, ENGINENODE, INPUTTIME)" + "values (?, ?, ?, '0', '0', '1', '', ?, ?)";
					// 插入
					executeStatement(sqlca.conn, insertSql, serialno, applyserialno, result, enginenode,
							DateTools.getCurrentOSTime());
					// 提交
					sqlca.conn.commit();
					// 关闭
					sqlca.conn.close();
					// 返回结果
					return new DecisionResult(
							new JSONObject("{" + "\"RETCODE\":\"" + SUC + "\",\"DECISION_ID\":\""
									+ "cZ4PPJGmlbcaHHhU3tbL8O" + "\",\"RETMSG\":\"" + SUC_MSG + "\"" + "}"),
							json);
				}
				// 查询实时分数数据库
				String decisionresult = "";
				// Searched by the related loan serial number in `result`, not by the request's
				// APPLY_ID, and only among rows flagged isrecent = '1'.
				PreparedStatement ps = sqlca.conn.prepareStatement(" select d.decisionresult from decisionresponse d "
						+ "where d.isrecent = '1' and d.enginenode = ? and d.applyserialno = ? ");
				ps.setString(1, enginenode);
				// Parameter 2 is the related serial number from `aheadwill_info`, not
				// `applyserialno`.
				ps.setString(2, result);
				ResultSet rs = ps.executeQuery();
				// 判断是否存在
				if (rs.next()) {
					// When several rows match, only the first one returned is used.
					decisionresult = ClobToString(rs.getClob("decisionresult"));
				}
				rs.close();
				ps.close();
				// 判断是否存在
				if (!"".equals(decisionresult)) {
					// 转换为JSON格式
					JSONObject jsonResult = new JSONObject(decisionresult);
					// Replaces the stored APPLY_ID with the caller's own, because the stored
					// decision was saved under the related loan's number.
					jsonResult.put("APPLY_ID", applyserialno);
					// 关闭
					sqlca.conn.close();
					// 返回数据
					return new DecisionResult(jsonResult, json);
				}
			}
			// 关闭
			sqlca.conn.close();
		}

		// 生成交易号
		String txNo = idWorker.getID();
		// 将交易号放入数据中
		json.put("TRADE_ID", txNo);

		// 输出报文
		System.out.println(DateTools.getCurrentOSSTime() + " " + txNo + " REQUEST:" + json);
		// 设置超时时间
		HttpClient httpcliet = new DefaultHttpClient();
		// Both limits are 120000 ms, which is 120 seconds, for connecting and for waiting on
		// socket data.
		httpcliet.getParams().setIntParameter("http.connection.timeout", 120000);
		httpcliet.getParams().setIntParameter("http.socket.timeout", 120000);
		// 执行Post
		HttpPost post = new HttpPost(url);
		// 定义头
		post.setHeader("Content-Type", "application/json; charset=UTF-8");
		post.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
		// Marks the calling system as DSPM in every request to the engine.
		post.setHeader("DSF-userId", SYS_DSPM);
		// A new client is built on every call, so the connection is not kept for reuse.
		post.setHeader("Connection", "close");
		post.setEntity(new StringEntity(json.toString(), "UTF-8"));
		// 返回值
		String resultJson = EntityUtils.toString(httpcliet.execute(post).getEntity(), "UTF-8");
		// 转换为JSONObject
		JSONObject result = new JSONObject(resultJson);
		// 输出
		System.out.println(DateTools.getCurrentOSSTime() + " " + txNo + " RESPONSE:" + result.toString());
		// 返回结果
		return new DecisionResult(result, json);
	}
	
	
	/**
	 * conn 对接口使用
	 * @param json
	 * @return
	 * @throws Exception
	 */
	public static DecisionResult doPost(JSONObject json, Connection conn) throws Exception {
		// 初始化地址
		if ("".equals(url)) {
			// The same lazy initialisation as the single-argument overload; whichever runs first
			// sets the shared `url`.
			url = EnvTools.getProperty("DSDE_URL") + "api/applyRunEngine.do";
			System.out.println("调用地址：" + url);
		}
		String callType = "";
		// Unlike the overload above, this one never closes or replaces `conn`; the caller keeps
		// ownership of the connection.
		if (json != null) {
			// 调用类型
			callType = DataConvert.toString(json.getString("INVOKE_TYPE"));
			// 获得Sqlca
			Transaction sqlca = new Transaction(conn);
			// 申请流水号
			String applyserialno = DataConvert.toString(json.getString("APPLY_ID"));
			// 决策引擎编号
			String enginenode = DataConvert.toString(json.getString("ENGINE_NODE"));
			// sql
			String sql = "select ai.relativeloanserialno from aheadwill_info ai where ai.authorreason = '020' and ai.serialno = ? ";
			// 查询结果
			String result = DataConvert.toString(querySingleValue(sqlca.conn, sql, applyserialno));
			// 判断查询结果
			if (!"".equals(result)) {
				// The insert is committed on the caller's connection, which also commits any work
				// the caller has pending on it. The returned result carries the wrapping `sqlca`.
				if (!INVOKE_TYPE_SYN.equals(callType)) {
					// 插入决策信息
					String serialno = DBFunction.getSerialNo("FICOFIAL_MSG_INFO", "serialno", sqlca);
					// sql
					String insertSql = "insert into FICOFIAL_MSG_INFO (SERIALNO, APPLYSERIALNO, RELATIVESERIALNO, RETRYCOUNT, FLAG, ISFAIL, "
							+ "CALLBACK, ENGINENODE, INPUTTIME)" + "values (?, ?, ?, '0', '0', '1', '', ?, ?)";
					// 插入
					executeStatement(sqlca.conn, insertSql, serialno, applyserialno, result, enginenode,
							DateTools.getCurrentOSTime());
					// 提交
					sqlca.conn.commit();
					// 返回结果
					return new DecisionResult(
							new JSONObject("{" + "\"RETCODE\":\"" + SUC + "\",\"DECISION_ID\":\""
									+ "cZ4PPJGmlbcaHHhU3tbL8O" + "\",\"RETMSG\":\"" + SUC_MSG + "\"" + "}"),
							json, sqlca);
				}
				// 查询实时分数数据库
				String decisionresult = "";
				PreparedStatement ps = sqlca.conn.prepareStatement(" select d.decisionresult from decisionresponse d "
						+ "where d.isrecent = '1' and d.enginenode = ? and d.applyserialno = ? ");
				ps.setString(1, enginenode);
				// As in the other overload, the lookup is keyed by the related serial number.
				ps.setString(2, result);
				ResultSet rs = ps.executeQuery();
				// 判断是否存在
				if (rs.next()) {
					decisionresult = ClobToString(rs.getClob("decisionresult"));
				}
				rs.close();
				ps.close();
				// 判断是否存在
				if (!"".equals(decisionresult)) {
					// 转换为JSON格式
					JSONObject jsonResult = new JSONObject(decisionresult);
					// This result is built without `sqlca`, unlike the queued branch above.
					jsonResult.put("APPLY_ID", applyserialno);
					// 返回数据
					return new DecisionResult(jsonResult, json);
				}
			}
		}

		// 生成交易号
		String txNo = idWorker.getID();
		// 将交易号放入数据中
		json.put("TRADE_ID", txNo);

		// 输出报文
		System.out.println(DateTools.getCurrentOSSTime() + " " + txNo + " REQUEST:" + json);
		// 设置超时时间
		HttpClient httpcliet = new DefaultHttpClient();
		httpcliet.getParams().setIntParameter("http.connection.timeout", 120000);
		httpcliet.getParams().setIntParameter("http.socket.timeout", 120000);
		// 执行Post
		HttpPost post = new HttpPost(url);
		// 定义头
		post.setHeader("Content-Type", "application/json; charset=UTF-8");
		post.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
		post.setHeader("DSF-userId", SYS_DSPM);
		post.setHeader("Connection", "close");
		post.setEntity(new StringEntity(json.toString(), "UTF-8"));
		// 返回值
		String resultJson = EntityUtils.toString(httpcliet.execute(post).getEntity(), "UTF-8");
		// 转换为JSONObject
		JSONObject result = new JSONObject(resultJson);
		// 输出
		System.out.println(DateTools.getCurrentOSSTime() + " " + txNo + " RESPONSE:" + result.toString());
		// 返回结果
		return new DecisionResult(result, json);
	}

	/**
	 * 记录评分日志日志信息
	 * 
	 * @param sqlca
	 * @param applyserialno
	 * @param enginenode
	 * @param retCode
	 * @param retMsg
	 * @param decesion
	 * @return
	 */
	public static boolean updateCallDSDE(Transaction sqlca, String applyserialno, String enginenode, String retCode,
			String retMsg, String decesion) {
		// Starts true, so a call that matches none of the three branches still reports success.
		boolean blFlag = true;
		try {
			// 替换'
			retMsg = retMsg.replace("'", "\"");
			// 评分流水号
			String serialno = "";
			// 判断当前记录是否存在
			String sql = " select f.serialno from FICOFIAL_INFO f where f.applyserialno = ? "
					+ "and f.enginenode = ? ";
			// 获得评分流水号
			serialno = DataConvert.toString(querySingleValue(sqlca.conn, sql, applyserialno, enginenode));

			// 如果存在结果修改为成功
			if (!"".equals(serialno) && retCode.startsWith("SUC")) {
				// The record exists and the code starts with "SUC". Its retry count goes up by one
				// and isfail becomes '0'; the old failmsg is left as it was.
				sql = " update FICOFIAL_INFO f set f.retrycount = (f.retrycount+1), f.isfail = '0',"
						+ "f.inputtime=? where f.serialno = ? ";
				executeStatement(sqlca.conn, sql, DateTools.getCurrentOSTime(), serialno);
				blFlag = true;
			} else if (!"".equals(serialno) && !retCode.startsWith("SUC")) {
				// 修改为失败
				sql = " update FICOFIAL_INFO f set f.retrycount = (f.retrycount+1), f.isfail = '1',"
						+ "f.failmsg = ?,f.inputtime=? where f.serialno = ? ";
				// The record exists and the call failed. The retry count goes up, isfail becomes
				// '1', and the message is stored with its single quotes already changed to double
				// quotes.
				executeStatement(sqlca.conn, sql, retMsg, DateTools.getCurrentOSTime(), serialno);
				blFlag = true;
			} else if ("".equals(serialno) && !retCode.startsWith("SUC")) {
				// 生成流水号
				serialno = DBFunction.getSerialNo("FICOFIAL_INFO", "serialno", sqlca);
				// 默认是第一次调用
				sql = " insert into FICOFIAL_INFO values(?,?,?,'1','1',?,?,?) ";
				// The first failure for this apply and engine node inserts by column position:
				// serialno, applyserialno, enginenode, '1', '1', decesion, retMsg and the time. A
				// first success with no record writes nothing.
				executeStatement(sqlca.conn, sql, serialno, applyserialno, enginenode, decesion, retMsg,
						DateTools.getCurrentOSTime());
				blFlag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null `retMsg` or `retCode`, or any SQL error, ends here. The return inside `finally`
			// then gives false instead of throwing.
			blFlag = false;
		} finally {
			return blFlag;
		}
	}

	/**
	 * 判断接口是否启用
	 * 
	 * @return
	 */
	public static boolean ficoSwitch() {
		if ("".equals(switchFlag)) {
			// The value is cached once it is non-empty; while the property is missing or blank it
			// is read again on each call.
			switchFlag = DataConvert.toString(EnvTools.getProperty("DSDE_FLAG")).trim();
		}
		// 判断是否为true 或 TRUE
		if ("true".equals(switchFlag) || "TRUE".equals(switchFlag)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 将Clob转换为String
	 * 
	 * @param clob
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public static String ClobToString(Clob clob) throws SQLException, IOException {
		String reString = "";
		Reader is = clob.getCharacterStream();// 得到流
		BufferedReader br = new BufferedReader(is);
		String s = br.readLine();
		StringBuffer sb = new StringBuffer();
		// `readLine` drops line terminators, so the lines are joined with nothing between them.
		// For example, "{\"A\":1}\n{" becomes "{\"A\":1}{".
		while (s != null) {// 执行循环将字符串全部取出付值给StringBuffer由StringBuffer转成STring
			sb.append(s);
			s = br.readLine();
		}
		reString = sb.toString();
		return reString;
	}

	/**
	 * Binds every parameter as a string in order, starting at index 1, and returns column 1 of the
	 * first row, or null when there is no row. The statement and result set are closed even if the
	 * query throws.
	 */
	private static String querySingleValue(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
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
	 * Binds every parameter as a string, starting at index 1, and returns the update count from
	 * `executeUpdate`; the statement is closed either way. It does not commit.
	 */
	private static int executeStatement(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * A manual run with invoke type "MSG" and node "002". It reaches the queue branch only when
	 * the `aheadwill_info` lookup finds a related serial number.
	 */
	public static void main(String[] args) throws Exception {

		JSONObject json = new JSONObject();
		json.put("APPLY_ID", "RL20170422000054");
		json.put("INVOKE_TYPE", "MSG");
		json.put("ENGINE_NODE", "002");
		json.put("SYSTEM_ID", "DSPM");
		json.put("CALL_BACK_PROGRAM", "com.seldetia.service.ScoreCallBackService");

		doPost(json);
	}

}

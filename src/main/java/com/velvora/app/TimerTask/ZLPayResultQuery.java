/*
 * Polls the payment gateway for batch deduction results on the NEW_ZL channel and writes them back
 * to third_deduct and third_deduct_batch. runOP loads two gateway URLs from
 * etc/sendMasage.properties. For each batch still awaiting returns, it asks the strategy URL
 * whether results are ready and, only then, fetches the per-trade list from the query URL. Each
 * trade is matched to its third_deduct row, flagged, added to the batch counters and committed on
 * its own. Once a loan has no rows left at flag 5, 3 or 4, its fines are recalculated, and after
 * each batch's list ThirdSerialTally posts the channel's results.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velvora.account.Deal.OfterCalcLastDayFine;
import com.velvora.app.datax.gci.gate.ThirdSerialTally;
import com.velvora.app.datax.gci.util.DBAction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.filestore.impl.TLSendMessage;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ZLPayResultQuery extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {

		TLSendMessage agSend = TLSendMessage.getInstance();
		Transaction sqlca = new Transaction(conn);
		String deductMode = "";
		int returnRecords = 0;
		int paySuccessRecords = 0;
		double paySuccessAmount = 0;
		ASResultSet rs = null;
		PreparedStatement st = null;
		ResultSet rs1 = null;
		DBAction updatesql = new DBAction();

		// The properties file is resolved against the process working directory, with backslashes
		// turned into forward slashes, so the job must start from the directory that holds etc/.
		Properties properties = new Properties();
		String filePath = System.getProperty("user.dir").concat(
				"/etc/sendMasage.properties").replace("\\", "/");
		properties.load(new FileInputStream(filePath));
		String batchDeductQueryURL = properties
				.getProperty("batchDeductQueryURL");
		String batchDeductStrategyURL = properties
				.getProperty("batchDeductStrategyURL");

		// 取当前扣款日期
		String[] sqlResult = updatesql.executeSearch("select curdeductdate from PLOAN_SETUP", conn);

		// sqlResult[0], the current deduct date read just above, is passed to the fine calculation
		// for each loan that finishes. Only batches whose returned count has not reached the
		// record count are polled, so a batch drops out once every trade has come back as 0000 or
		// ZL9999.
		rs =sqlca.getResultSet("select batchno,returnrecords,paysuccessrecords,paysuccessamount from third_deduct_batch where  paychannel='NEW_ZL' and records!=returnrecords ");
		while (rs.next()) {
			// Holds the pending-row count for the last loan checked in this batch.
			int countOfFlag = 0;
			// 返回笔数
			returnRecords = rs.getInt("returnrecords");
			// 代扣成功笔数
			paySuccessRecords = rs.getInt("paysuccessrecords");
			// 代扣成功金额
			paySuccessAmount = rs.getDouble("paysuccessamount");
			// 批次号
			String bathNo = rs.getString("batchno");

			// The same map, the batch id plus the fixed channel ZL, is sent to both the strategy
			// and the query endpoints.
			Map<String, Object> sendParamMap = new HashMap<String, Object>();

			sendParamMap.put("batchId", bathNo);
			sendParamMap.put("channel", "ZL");

			String strategyResponse = agSend.sendMessages(sendParamMap,
					batchDeductStrategyURL);

			// A missing reply, or one containing the substring error, skips the batch until the
			// next run without touching any of its rows.
			if (strategyResponse != null
					&& !strategyResponse.contains("error")) {

				JSONObject strategyJSONObject = JSONObject
						.parseObject(strategyResponse);

				Object code = strategyJSONObject.get("code");

				// 根据返回的code和status来判断是否扣款中
				if ("0000".equals(code) && "S".equals(((JSONObject) strategyJSONObject.get("data")).get("status"))) {
					String response = agSend.sendMessages(sendParamMap,
							batchDeductQueryURL);
					System.out.println("接受到的返回信息" + response);
					if (response != null && !response.contains("error")) {

						JSONObject messageJsonObj = JSONObject
								.parseObject(response);

						JSONObject jsonob = (JSONObject) messageJsonObj
								.get("data");

						// The per-trade results sit under data.List, and each element is read for
						// tradeId, code and amt.
						JSONArray array = JSONObject.parseArray(jsonob.get(
								"List").toString());

						Iterator<Object> iterator = array.iterator();
						while (iterator.hasNext()) {
							String orgId = "";
							String putOutNo = "";
							String partnerName = "";
							String BUSINESSDATE = "";
							double deducttotalamt1 = 0.00;
							String deductflag = null;
							// Auto-commit is off, so the row update, the batch counters and any
							// fine processing for one trade are committed together by
							// conn.commit() at the end of this loop body.
							sqlca.conn.setAutoCommit(false);
							JSONObject json1 = (JSONObject) iterator.next();
							String sql0 = "select serialno,partnername,orgid,putoutno,deductflag,deducttotalamt,partnername,businessdate"
									+ " from third_deduct td where td.serialno=?";
							st = conn.prepareStatement(sql0);
							st.setString(1, json1.get("tradeId").toString());
							rs1 = st.executeQuery();
							
							

							// When no third_deduct row matches tradeId, the locals keep their
							// defaults: deducttotalamt1 stays 0, so the whole amt is counted, and
							// putOutNo and partnerName stay empty.
							if (rs1.next()) {
								deducttotalamt1 = rs1.getDouble("deducttotalamt");
								orgId = rs1.getString("orgid");
								putOutNo = rs1.getString("putoutno");
								partnerName = rs1.getString("partnername");
								BUSINESSDATE = rs1.getString("businessdate");
								
								// Rows already at flag 0 or 1, the two values that a ZL9999 or
								// 0000 result writes, are skipped, so a result reported again is
								// not counted twice in the batch totals.
								if("0".equals(rs1.getString("deductflag"))||"1".equals(rs1.getString("deductflag"))){					
										rs1.close();
										st.close();
										continue;
									}
							}
							if (rs1 != null) {
								rs1.close();
							}
							if (st != null) {
								st.close();
							}

							deductMode = "";
							// DEDUCTMODE comes from the partner line matched by id and an org id
							// substring, and it stays empty when nothing matches.
							ASResultSet rs0 = sqlca
									.getASResultSet("select DEDUCTMODE  from FiancleKFTDec_Info where lineid='"
											+ partnerName
											+ "'  and  orgid  like   '%"
											+ orgId + "%'");
							if (rs0.next()) {
								deductMode = DataConvert.toString(
										rs0.getString("DEDUCTMODE")).trim();
							}
							if (rs0 != null) 
								rs0.close();
							
							PreparedStatement pstmt = conn
									.prepareStatement("update third_deduct set deductflag=?,deducttotalamt=? where serialno=?");
							Object reqCode = json1.get("code");
							// The counters start from the batch values read from the cursor. Code
							// 0000 adds one return and one success, ZL9999 adds one return only,
							// and any other code sets flag 5 without a return, so the batch stays
							// open. The amount adds amt minus what was already recorded: for
							// example, amt 100 with deducttotalamt 40 adds 60.
							if ("0000".equals(reqCode)) {
								deductflag = "1";
								returnRecords++;
								paySuccessRecords++;
								paySuccessAmount += DBFunction.sub(
										DataConvert.toDouble(json1.get("amt")
												.toString()), deducttotalamt1);
							} else if ("ZL9999".equals(reqCode)) {
								deductflag = "0";
								returnRecords++;

							} else {
								deductflag = "5";
								paySuccessAmount += DBFunction.sub(
										DataConvert.toDouble(json1.get("amt")
												.toString()), deducttotalamt1);
							}
							pstmt.setString(1, deductflag);
							pstmt.setDouble(2, DataConvert.toDouble(json1.get(
									"amt").toString()));
							pstmt.setString(3, json1.get("tradeId").toString());
							pstmt.execute();
							if (pstmt != null) 
								pstmt.close();
							

							// The running totals are written after every trade rather than once
							// per batch, so each commit leaves the batch row matching the
							// third_deduct rows committed with it.
							pstmt = conn
									.prepareStatement("update third_deduct_batch set returnrecords=?,paysuccessrecords=?,paysuccessamount=? "
											+ " where batchno=?");

							pstmt.setInt(1, returnRecords);
							pstmt.setInt(2, paySuccessRecords);
							pstmt.setDouble(3, paySuccessAmount);
							pstmt.setString(4, rs.getString("batchno"));
							pstmt.execute();
							if (pstmt != null) 
								pstmt.close();

							// 是否还有待扣款流水
							ASResultSet rst1 = sqlca
									.getResultSet("select count(*) as count from third_deduct where deductflag in('5','3','4') and putoutno = '"
											+ putOutNo + "'");
							// count(*) always yields one row, so countOfFlag is refreshed for
							// every trade. Zero means the loan has no rows left at flag 5, 3 or 4.
							if (rst1.next()) 
								countOfFlag = rst1.getInt("count");
							
							rst1.close();
							if (countOfFlag == 0) {

								// Modes 6 and 8 also set both fine flags on loan_balance. The fine
								// calculation below runs for every loan that has just cleared its
								// pending rows, whatever its mode.
								if ("6".equals(deductMode)
										|| "8".equals(deductMode)) {
									// 更新借据信息表 为当前期加罚息
									String corpfine = "update loan_balance set CORPFINEFLAG  = '1',INTEFINEFLAG = '1' where putoutno = '"
											+ putOutNo + "'";
									new DBAction().executeUpdate(corpfine, conn);
								}
								// 期末日最后一笔罚息
								new OfterCalcLastDayFine().ofterCalc(putOutNo,
										BUSINESSDATE, sqlResult[0], conn);
							}
							conn.commit();
						}
						// Tallying runs once per batch, after all of its trades are processed, and
						// only when the query reply was usable.
						ThirdSerialTally tally = new ThirdSerialTally();
						tally.thirdTally(conn, "NEW_ZL", "ZL");
					}
				}
			}
		}
		if (rs != null) {
			rs.close();
		}
		return null;
	}
}

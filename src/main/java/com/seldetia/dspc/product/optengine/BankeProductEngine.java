/*
 * Decides which loan products an application qualifies for and records the result in the database.
 * productEngine reads applicant fields from the JSON body, looks up the report number and the
 * aheadwill_info serial number, gets admission from productRuleEngine, fills business_result
 * through one of the two preferred engines, then for TRUE and TURNOVER scores products with
 * updateScoreLevelByProduct before updatePersonalProductResult writes the channel notice. The
 * fields sendNotice, isCarLoan, applyid and dspcCustomerType are set by productEngine and read by
 * the later methods. One Transaction runs through every step and several steps commit on it, so a
 * rollback undoes only work since the last commit.
 */
package com.seldetia.dspc.product.optengine;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.ProductSelected;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.InfoConfirmService;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.dspc.util.JsonUtils;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankeProductEngine {
	/**
	 * Read once when the class loads. When it equals "TRUE", applicants with sex "2", customer type
	 * "020" or "01030" and marriage "S", "D" or "W" count only H and S levels as recommendable.
	 * Everyone else also counts M and X.
	 */
	public static String scoreFlag = EnvTools.getProperty("scoreFlag");
	/**
	 * Highest notice_message serialno whose message names a first-pass or recommended-product
	 * result for this application, or empty when there is none. Empty marks a first run: only then
	 * does updatePersonalProductResult write its notice, and only then do the car branches of
	 * productEngine call infoConfirm.
	 */
	private String sendNotice = "";
    /**
     * Car-loan flag, "1" or "0", taken on each productEngine run from the part after '@' in
     * productRuleEngine's answer. It selects the car branches in productEngine and the preferred
     * engines, and makes updateScoreLevelByProduct set the car rows to level M.
     */
    private String isCarLoan = "0";//判断是否车融
    /**
     * serialno of the aheadwill_info row that matches the application number. It keys the
     * productselected count in productEngine and the decision lookups in productRuleEngine and
     * buildParamFico, which read this field, so it must be set before they run.
     */
    private String applyid = "";
    /**
     * The applicant's customer type, set by productEngine. The score range rule reads it.
     */
    private String dspcCustomerType = "";
	/**
	 * Runs the whole evaluation for one application and returns a map whose RetCode is SUC000 on
	 * success, F00001 for an empty application number, F00081 when no report number is found,
	 * F00002 when the score fails and F99999 on any exception. On the normal path the map also
	 * carries productList, scoreMap and reportNo from assemblingJson, and COMMISSIONLEVEL when
	 * products were scored.
	 */
	public Map<String, Object> productEngine(HttpServletRequest request, JSONObject postJson) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		Transaction Sqlca = null;
		String productSub = "FALSE";// 准入标志
		resultMap.put("RetCode", "SUC000");
		resultMap.put("RetMsg", "成功");
		String applySerialNo = "";// 申请编号
		String customerName = "";// 客户名称
		String certId = "";// 证件编号
		String customerType = "";// 客户分类
		String products = "";// 产品编号
		String orgId = "";// 机构编号
		String mobiletelePhone = "";
		String sex = "";// 性别
		String marriage = "";// 婚姻状况
		String monthIncomeDspc = "";// 月收入
		String eduexperienceDspc = "";// 学历
		String schoolName = "";//学校
		String insuranceFee = "";// 产品准入使用的保险金额
		String insuranceAmount = "";// 最小保险金额
		String channelCode = "";//渠道代码
		String smallOrg = "";
		boolean bankciflag = false;
		JSONObject json = null;
		// A non-null postJson takes the place of the request body, so callers that have already
		// parsed the JSON can use this method without a request stream.
		if(postJson == null){
			json = new JSONObject(JsonUtils.readJSONString(request));
		} else {
			json = postJson;
		}
		System.out.println(System.currentTimeMillis() + "进入BankeProductEngine:" + json);
		// Copies the known keys into locals. Keys that hold JSON null are skipped and unknown keys
		// are ignored, so a missing or null field stays as the empty string. The income key is
		// read as monthincomeDspc.
		for (Iterator iterator = json.keys(); iterator.hasNext();) {
			String key = iterator.next().toString();
			if (JSONObject.NULL.equals(json.get(key))) {
				continue;
			}
			if ("applySerialNO".equals(key)) {
				applySerialNo = DataConvert.toString(json.getString(key));
			} else if ("mobiletelePhone".equals(key)) {
				mobiletelePhone = DataConvert.toString(json.getString(key));
			} else if ("customerName".equals(key)) {
				customerName = DataConvert.toString(json.getString(key));
			} else if ("certId".equals(key)) {
				certId = DataConvert.toString(json.getString(key));
			} else if ("customerType".equals(key)) {
				customerType = DataConvert.toString(json.getString(key));
			} else if ("orgId".equals(key)) {
				orgId = DataConvert.toString(json.getString(key));
			}else if ("channelCode".equals(key)) {
				channelCode = DataConvert.toString(json.getString(key));
			} else if ("sex".equals(key)) {
				sex = DataConvert.toString(json.getString(key));
			} else if ("marriage".equals(key)) {
				marriage = DataConvert.toString(json.getString(key));
			} else if ("monthincomeDspc".equals(key)) {
				monthIncomeDspc = DataConvert.toString(json.getString(key));
			} else if ("eduexperienceDspc".equals(key)) {
				eduexperienceDspc = DataConvert.toString(json.getString(key));
			} else if ("schoolName".equals(key)) {
				schoolName = DataConvert.toString(json.getString(key));
			} else if ("insuranceAmount".equals(key)) {
				insuranceAmount = DataConvert.toString(json.getString(key));
			}
		}
		// Everything below needs an application number; without one the method skips the database
		// entirely and answers F00001.
		if(!"".equals(applySerialNo)){
			try {
				// The connection opened here is closed in the finally block, which also runs for
				// the early F00081 and F99999 returns.
				Sqlca = StringTools.getSqlca();
				// 判断reportno和申请编号是否为空
				String reportno = DataConvert.toString(queryString(Sqlca,
						"select reportno from aheadwill_info where dspcrelativeserialno=?",
								applySerialNo));
				if ("".equals(applySerialNo) || "".equals(reportno)) {
					resultMap.put("RetCode", "F00081");
					resultMap.put("RetMsg", "没有找到相应的申请编号或者征信报告编号！");
					return resultMap;
				}
				// Stored in the field before productRuleEngine runs, because that method and
				// buildParamFico read applyid to find the decision data.
				applyid = DataConvert.toString(queryString(Sqlca,
				"select serialno from aheadwill_info where dspcrelativeserialno=?",
						applySerialNo));
				// Any channel code other than empty or "0" marks channel business. bankciflag then
				// suppresses the car placeholder rows, both in the preferred engines and in the
				// branches below.
				if (!"".equals(channelCode) && !"0".equals(channelCode)) {
					bankciflag= true ;
				}
				// Scorecard customer type: customer types beginning with "020", such as "02001",
				// become "060", and all others, including an empty type, become "010".
				String applyType = "010";
				if (!customerType.startsWith("020")) {
					applyType = "010"; // 贷款申请
				} else {
					applyType = "060"; // 渠道订单
				}
				// Saved for the score range rule in updateScoreLevelByProduct and
				// updatePersonalProductResult, which compare it with "020" and "01030".
				dspcCustomerType = customerType;
				// 查询是否已发送过产品初评或推荐产品结果通知
				String sql ="select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ";
				// Read before this run writes any notice, so the value reflects earlier runs only.
				sendNotice = DataConvert.toString(queryString(Sqlca, sql, applySerialNo));
				// 判断客户是否可产品准入
				String ruleflag = productRuleEngine(applySerialNo, Sqlca,
						channelCode, reportno, customerType, certId,
						customerName, monthIncomeDspc, eduexperienceDspc,
						schoolName, insuranceFee);
				// For "PASS@1" this gives ruleResult "PASS", and the next step sets isCarLoan to
				// "1" from the text after the '@'.
				String ruleResult = ruleflag.split("@")[0];
				if(ruleflag.length() > 1){
					//获取是否车融
					isCarLoan = DataConvert.toString(ruleflag.split("@")[1]);		
					// Car loans drop the earlier business_result rows and commit at once, so the
					// delete stays even if a later step rolls back.
					if("1".equals(isCarLoan)){
						//车融删除已有产品结果
						sql ="delete business_result where applyserialno = ?";
						executeUpdate(Sqlca, sql, applySerialNo);
						Sqlca.conn.commit();
					}
				}
				// Counts the decision products for applyid whose risk level is not L. Zero means
				// every scored product is low or that none was scored.
				int bankloanCount = DataConvert.toInt(queryString(Sqlca, "select count(1) cnt from productselected  where applyserialno = ? and riskscorelevel != 'L' ", applyid));
	            // With ficoSwitch off the count is forced to 1, so the gate below never stops the
	            // run.
	            if(!CallDSDEUtils.ficoSwitch()){
					bankloanCount = 1;
				}
				// Non-car applications with no usable score stop here with only a log line.
				// Nothing is written or committed, and assemblingJson still reports whatever rows
				// already exist.
				if(bankloanCount <=0 && !"1".equals(isCarLoan)){
					System.out.println(applySerialNo+"FICO优选中全是低分，或者无FICO数据");
				}else {
					// Any admission result other than FALSE enters here. PASS goes on to product
					// preference, while other values, such as the REJECT that productRuleEngine
					// gives for missing fields, fall to the car placeholder or rejection branches
					// below.
					if (!"FALSE".equals(ruleResult)) {
						if ("PASS".equals(ruleResult)) {
							String preferredResult;
							// ficoSwitch picks the engine that sends the stored decision product
							// scores along with the request; the other engine calls the same
							// service without them.
							if(CallDSDEUtils.ficoSwitch()){
								preferredResult = productPreferredEngine(applySerialNo, Sqlca, isCarLoan,bankciflag,json,reportno,applyid);
							}else{
								preferredResult = productPreferredEngineOld(applySerialNo, Sqlca, isCarLoan,bankciflag,json,reportno);
							}
							if ("TRUE".equals(preferredResult) || "TURNOVER".equals(preferredResult)) {
								// Scoring runs before the notice because
								// updatePersonalProductResult reads the checked flag and score
								// levels that updateScoreLevelByProduct writes. Both run only for
								// the preferred results TRUE and TURNOVER.
								updateScoreLevelByProduct(Sqlca, applySerialNo, preferredResult, applyType, reportno,
										certId, customerName, orgId, bankciflag, ruleResult, sex, marriage, resultMap);
								updatePersonalProductResult(Sqlca, applySerialNo, preferredResult, applyType, reportno,
										certId, customerName, orgId, ruleResult, sex, marriage, mobiletelePhone,
										insuranceAmount, resultMap);
							} else if ("NOPRODUCT".equals(preferredResult) && "0".equals(isCarLoan)) {
								if("".equals(sendNotice)){
									JSONObject resultJson = new JSONObject();
									resultJson.put("APPLYSERILANO", applySerialNo);
									resultJson.put("TITLE", "[客户:"+customerName+"]产品初评结果");
									// 产品初评无准入产品
									String resultType = "3";
									resultJson.put("RESULTTYPE", "30");
									String detail = "您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。";
									resultJson.put("DETAIL", detail);
						    		new LoanStatusChangeService().insertLoanStatusChange(Sqlca,applySerialNo,
						    				DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						    		//产品初评到渠道的接口URL
						    		String CHANNEL_URL = EnvTools.getProperty("DISP_URL")+ "loanResultBack";
						    		// The fourth NoticeMessages argument "0" leaves the notice to
						    		// be pushed to the channel, unlike the "1" that
						    		// updatePersonalProductResult uses for admitted results.
						    		new NoticeMessageService().insertNoticeMessage(Sqlca, new NoticeMessages("DISP", CHANNEL_URL,resultJson.toString(), "0", DateTools.getCurrentTime(), "0","","",applySerialNo,resultType));

								}
								resultMap.put("RetCode", "F00002");
								resultMap.put("RetMsg", "综合评分不通过");
								// Flag 10 with SaleReachFlag 02 is the same aheadwill_info update
								// that every rejection path in this class makes.
								executeUpdate(Sqlca, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
							} else if ("1".equals(isCarLoan)) {
								new InfoConfirmService().infoConfirm(applySerialNo,Sqlca,"");	
							} else if ("NOCALSCORE".equals(preferredResult)) {
								System.out.println(applySerialNo+"产品优选异常,没有FICO前置产品优选");
							} else {
								DspcConstants.sendMail(applySerialNo, "产品优选异常");
								System.out.println(applySerialNo+"产品优选异常");
							}
						} else if ("1".equals(isCarLoan) && !bankciflag) {
							PreparedStatement businessStatement = null;
							PreparedStatement businessHistoryStatement = null;
							StringBuffer busInfoSql = null;
							StringBuffer busInfoHisSql = null;
							if ("1".equals(isCarLoan)) {
								// business_result takes 17 values here, the last being SCORELEVEL.
								// The history insert takes 16 and has BRSERIALNO in place of
								// FROMFLAG and SCORELEVEL, so the parameter order must follow each
								// column list.
								busInfoSql = new StringBuffer("insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL,SCORELEVEL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
								busInfoHisSql = new StringBuffer(
										"insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
								String nowTime = DateTools.getCurrentOSTime();
								businessStatement = Sqlca.conn.prepareStatement(busInfoSql.toString());
								businessHistoryStatement = Sqlca.conn.prepareStatement(busInfoHisSql.toString());
								// Separate serial numbers for the result row and its history row;
								// the history row stores brserialno to link back to the result
								// row.
								String brserialno = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);
								String branserialno = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);
								int i = 1;
								businessStatement.setString(i++, brserialno);
								businessStatement.setString(i++, applySerialNo);
								// Business type 9999999 marks the car row.
								// updateScoreLevelByProduct leaves it out of scoring and sets its
								// level to M.
								businessStatement.setString(i++, "9999999");
								businessStatement.setString(i++, "车产贷");
								businessStatement.setString(i++, "0");
								businessStatement.setString(i++, "sys");
								businessStatement.setString(i++, nowTime);
								businessStatement.setString(i++, "sys");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								businessStatement.setString(i++, "");
								// Level M is set directly because the car row is never sent for
								// scoring.
								businessStatement.setString(i++, "M");
								businessStatement.addBatch();
								i = 1;
								businessHistoryStatement.setString(i++, branserialno);
								businessHistoryStatement.setString(i++, applySerialNo);
								businessHistoryStatement.setString(i++, "9999999");
								businessHistoryStatement.setString(i++, "车产贷");
								businessHistoryStatement.setString(i++, "0");
								businessHistoryStatement.setString(i++, "sys");
								businessHistoryStatement.setString(i++, nowTime);
								businessHistoryStatement.setString(i++, "sys");
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.setString(i++, "");
								// Links the history row to the business_result row inserted above.
								businessHistoryStatement.setString(i++, brserialno);
								businessHistoryStatement.setString(i++, "");
								businessHistoryStatement.addBatch();
								// Each batch holds a single row, and both run before the
								// statements are closed below.
								businessStatement.executeBatch();
								businessHistoryStatement.executeBatch();
							}

							if (businessHistoryStatement != null)
								businessHistoryStatement.close();
							if (businessStatement != null)
								businessStatement.close();
							
							// 首次产品优选时直接置为信息确认
							if("".equals(sendNotice)){
								new InfoConfirmService().infoConfirm(applySerialNo,Sqlca,"");									
							}
						
						} else {
							JSONObject resultJson = new JSONObject();
							resultJson.put("APPLYSERILANO", applySerialNo);
							resultJson.put("TITLE", "[客户:"+customerName+"]产品初评结果");
							String resultType = "3";
							// 产品初评无准入产品
							resultJson.put("RESULTTYPE", "30");
							String detail = "您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。";
							resultJson.put("DETAIL", detail);
							resultMap.put("RetCode", "F00002");
							resultMap.put("RetMsg", "综合评分不通过");
							// 更新申请流程节点及状态
							executeUpdate(Sqlca, "update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
							// 插入贷款状态变更记录
							new LoanStatusChangeService().insertLoanStatusChange(Sqlca, applySerialNo, DspcConstants.LOAN_STATUS_90, "综合评分不通过", DateTools.getCurrentTime());
							// 产品初评到渠道的接口URL
							String CHANNEL_URL = EnvTools.getProperty("DISP_URL")+ "loanResultBack";
							// 插入通知信息表
							new NoticeMessageService().insertNoticeMessage(Sqlca, new NoticeMessages("DISP", CHANNEL_URL,resultJson.toString(), "0", DateTools.getCurrentTime(), "0","","",applySerialNo,resultType));
						}
					} else if ("1".equals(isCarLoan) && !bankciflag) {
						PreparedStatement businessStatement = null;
						PreparedStatement businessHistoryStatement = null;
						StringBuffer busInfoSql = null;
						StringBuffer busInfoHisSql = null;
						if ("1".equals(isCarLoan)) {
							// The column lists and values are the same as in the placeholder
							// insert of the non-PASS branch above, so change both together.
							busInfoSql = new StringBuffer("insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL,SCORELEVEL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
							busInfoHisSql = new StringBuffer(
									"insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
							String nowTime = DateTools.getCurrentOSTime();
							businessStatement = Sqlca.conn.prepareStatement(busInfoSql.toString());
							businessHistoryStatement = Sqlca.conn.prepareStatement(busInfoHisSql.toString());
							String brserialno = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);
							String branserialno = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);
							int i = 1;
							businessStatement.setString(i++, brserialno);
							businessStatement.setString(i++, applySerialNo);
							businessStatement.setString(i++, "9999999");
							businessStatement.setString(i++, "车产贷");
							businessStatement.setString(i++, "0");
							businessStatement.setString(i++, "sys");
							businessStatement.setString(i++, nowTime);
							businessStatement.setString(i++, "sys");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "");
							businessStatement.setString(i++, "M");
							businessStatement.addBatch();
							i = 1;
							businessHistoryStatement.setString(i++, branserialno);
							businessHistoryStatement.setString(i++, applySerialNo);
							businessHistoryStatement.setString(i++, "9999999");
							businessHistoryStatement.setString(i++, "车产贷");
							businessHistoryStatement.setString(i++, "0");
							businessHistoryStatement.setString(i++, "sys");
							businessHistoryStatement.setString(i++, nowTime);
							businessHistoryStatement.setString(i++, "sys");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.setString(i++, brserialno);
							businessHistoryStatement.setString(i++, "");
							businessHistoryStatement.addBatch();
							businessStatement.executeBatch();
							businessHistoryStatement.executeBatch();
						}

						if (businessHistoryStatement != null)
							businessHistoryStatement.close();
						if (businessStatement != null)
							businessStatement.close();
						
						// 首次产品优选时直接置为信息确认
						if("".equals(sendNotice)){
							new InfoConfirmService().infoConfirm(applySerialNo,Sqlca,"");									
						}
					
					}
					// Commits everything the chosen branch wrote. The low-score gate path above
					// does not reach this commit.
					Sqlca.conn.commit();
				}
				// 将产品算额结果组装到json中返回给渠道
				assemblingJson(resultMap, applySerialNo, Sqlca);
				resultMap.put("reportNo", reportno);// 返回征信报告编号
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Sqlca.conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				resultMap.put("RetCode", "F99999");
				resultMap.put("RetMsg", "失败!");
				return resultMap;
			} finally {
				// Closing the connection here also covers the early returns inside the try block.
				if(Sqlca!= null){
					try {
						Sqlca.conn.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "申请编号为空!");
		}
		System.out.println(System.currentTimeMillis() + "结束BankeProductEngine:"+ resultMap);
		return resultMap;
	}

	/**
	 * @Description:修改个人版产品优选结果并发送通知
	 * @param sqlca
	 * @param applyId
	 *            申请编号
	 * @param productFlag
	 *            准入标志
	 * @param applytype
	 *            申请类型 010：贷款申请；060：渠道订单
	 * @param reportno
	 *            征信报告编号
	 * @param certId
	 *            证件号码
	 */
	public void updatePersonalProductResult(Transaction sqlca, String applyId,
			String productFlag, String applytype, String reportno,
			String certId, String customerName, String orgId, String isIQ,
			String sex, String marriage, String mobiletelePhone,
			String insuranceAmount, Map<String, Object> resultMap) {
		// Builds the first-pass result notice for the channel, moves the flow node and sends the
		// SMS. productFlag TRUE, TURNOVER or FALSE selects the branch, and isIQ carries the
		// admission flag. Errors are rethrown as unchecked exceptions, so productEngine rolls back.
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			// 仅第一次产品优选时发送通知
			if("".equals(sendNotice)){
				// Set to 1 when the notice offers a product or a follow-up contact, which triggers
				// info confirmation further down.
				int prodcutNo = 0;
				// Passed to infoConfirm still empty, because nothing in this method assigns it.
				String managerBranchName = "";//理财经理所属机构
				ARE.getLog().info("------------插入产品优选结果通知Begin------------");
				JSONObject resultJson = new JSONObject();
				resultJson.put("APPLYSERILANO", applyId);
				resultJson.put("TITLE", "[客户:"+customerName+"]推荐产品结果");
				System.out.println("["+ "客户:" + customerName + "]"+ "推荐产品结果[" + productFlag + "]申请编号[" + applyId + "]");
				// TRUE reads the business_result row that updateScoreLevelByProduct marked
				// checked='1', limited to the same score range that method used, so both range
				// conditions must stay identical.
				if ("TRUE".equals(productFlag)) {// 准入
					String updateflagsql = " select br.businesstype,br.businesstypename,br.highloanablefund,br.loanperiod,br.monthlyamount,br.monthcosting,br.applicationmaterial,br.scorelevel from business_result br where br.applyserialno = ? and br.checked = '1' ";
					// Example: scoreFlag TRUE, sex 2, type 01030 and marriage S allow only H and
					// S. A checked row at level M then fails this query, and the M fallback below
					// is tried instead.
					if("TRUE".equals(scoreFlag)&& "2".equals(sex) && ("020".equals(dspcCustomerType) || "01030".equals(dspcCustomerType)) && ("S".equals(marriage) || "D".equals(marriage) || "W".equals(marriage))){
						updateflagsql+=" and (br.scorelevel = 'H' or br.scorelevel = 'S') ";
					}else{
						updateflagsql+=" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ";
					}
					statement = sqlca.conn.prepareStatement(updateflagsql);
					statement.setString(1, applyId);
					resultSet = statement.executeQuery();
					// Only the first row is read; updateScoreLevelByProduct marks at most one row
					// as checked in a run.
					if (resultSet.next()) {
						String scoreLevel = DataConvert.toString(resultSet.getString("scorelevel"));
						prodcutNo = 1;
						resultJson.put("RESULTTYPE", "10");// 产品准入
						// Level X gets its own wording, and all other levels share the second
						// text.
						if(scoreLevel.equals("X")){
						 resultJson.put("DETAIL", "您好，我们已收到您推荐的客户申请(" + customerName+ "，身份证号码："+certId+"]，根据初步综合评估，客户符合示例金融进件准入标准。推荐产品结果及定价详情如下:");
						}else{
						resultJson.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："
								+ customerName + "，证件号码：" + certId
								+ "]，推荐产品结果详情如下:");
						}
						resultJson.put("PRODUCTID", DataConvert.toString((resultSet.getString("businesstype"))));// 产品编号
						resultJson.put("PRODUCTNAME",DataConvert.toString((resultSet.getString("businesstypename"))));// 产品名称
						resultJson.put("MAXAMT",DataConvert.toString((resultSet.getString("highloanablefund"))));// 最大可贷金额
						resultJson.put("LoanTerm",DataConvert.toString((resultSet.getString("loanperiod"))));// 贷款期限
						resultJson.put("MonthPay",DataConvert.toString((resultSet.getString("monthlyamount"))));// 月应还款金额
						resultJson.put("MonthCostRate", DataConvert.toString((resultSet.getString("monthcosting"))));// 月综合费率
						resultJson.put("REMARK","（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");// 备注
					} else {
						// 查询M档产品
						String sql = " select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, "
								+ "br.scorelevel from business_result br where br.applyserialno = ?"
								+ "  and br.scorelevel = 'M' order by br.highloanablefund desc "
								+ ")a where rownum =1";
						statement = sqlca.conn.prepareStatement(sql.toString());
						statement.setString(1, applyId);
						resultSet = statement.executeQuery();
						if (resultSet.next() || "1".equals(isCarLoan)) {
							prodcutNo = 1;
							resultJson.put("RESULTTYPE", "20");// 准入未产评
							resultJson.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："
									+ customerName + "，证件号码：" + certId
									+ "]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
							resultJson.put("PRODUCTID", "1010010");// 产品编号
							resultJson.put("PRODUCTNAME", "");// 产品名称
							resultJson.put("MAXAMT", "");// 最大可贷金额
							resultJson.put("LoanTerm", "");// 贷款期限
							resultJson.put("MonthPay", "");// 月应还款金额
							resultJson.put("MonthCostRate", "");// 月综合费率
							resultJson.put("REMARK","（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");// 备注
						} else {
							resultJson.put("REMARK", "");
							resultJson.put("RESULTTYPE", "30");// 无产品准入
							resultJson.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："
									+ customerName + "，证件号码：" + certId
									+ "]，综合评分暂未通过。谢谢。");
							sql = " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ";
							executeUpdate(sqlca, sql, applyId);
			    			resultMap.put("RetCode", "F00002");
			    			resultMap.put("RetMsg", "综合评分不通过");
						}
					}
				} else if ("TURNOVER".equals(productFlag)) {// 流水贷准入判断
					boolean isSmall = true;// 是否小贷准入
					try (PreparedStatement levelStatement = prepare(sqlca, " select sc.finalscorelevel from scorecard_consule sc where sc.applyserialno = ? ", applyId);
							ResultSet asresultSet = levelStatement.executeQuery()) {
						// The loop stops at the first L or N. With no rows isSmall stays true and
						// the application passes.
						while (asresultSet.next()) {
							String finalscorelevel = DataConvert.toString(asresultSet.getString("finalscorelevel"));
							if("L".equals(finalscorelevel)
									|| "N".equals(finalscorelevel)){
								isSmall = false;
								break;
							}
						}
					}
					if(!isSmall && "0".equals(isCarLoan)){
			    			resultMap.put("RetCode", "F00002");
			    			resultMap.put("RetMsg", "综合评分不通过");
			    			executeUpdate(sqlca, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ",
											applyId);
							new LoanStatusChangeService().insertLoanStatusChange(sqlca, applyId,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
			    			resultJson.put("loanStatus", "90");
			    			resultJson.put("loanStatusMsg", "综合评分不通过");
						resultJson.put("REMARK", "");
						resultJson.put("RESULTTYPE", "30");// 无产品准入
						resultJson.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："
								+ customerName + "，证件号码：" + certId
								+ "]，综合评分暂未通过。谢谢。");
					} else {
						// Passing TURNOVER results are reported as admission pending evaluation,
						// with product 1010010.
						prodcutNo = 1;
						resultJson.put("RESULTTYPE", "20");// 准入未产评
						resultJson.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："
								+ customerName + "，证件号码：" + certId
								+ "]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
						resultJson.put("PRODUCTID", "1010010");// 产品编号
						resultJson.put("PRODUCTNAME", "");// 产品名称
						resultJson.put("MAXAMT", "");// 最大可贷金额
						resultJson.put("LoanTerm", "");// 贷款期限
						resultJson.put("MonthPay", "");// 月应还款金额
						resultJson.put("MonthCostRate", "");// 月综合费率
						resultJson
								.put("REMARK",
										"（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
					}
				} else if ("FALSE".equals(productFlag)) {// 不可准入
					System.out.println("个人版申请编号：" + applyId + ",产品准入："
							+ isIQ);
					// 前置准入通过或车融时按准入未产评处理
					if ("PASS".equals(isIQ) || "1".equals(isCarLoan)) {
						prodcutNo = 1;
						resultJson.put("RESULTTYPE", "20");// 准入未产评
						resultJson.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："
								+ customerName + "，证件号码：" + certId
								+ "]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
						resultJson.put("PRODUCTID", "1010010");// 产品编号
						resultJson.put("PRODUCTNAME", "");// 产品名称
						resultJson.put("MAXAMT", "");// 最大可贷金额
						resultJson.put("LoanTerm", "");// 贷款期限
						resultJson.put("MonthPay", "");// 月应还款金额
						resultJson.put("MonthCostRate", "");// 月综合费率
						resultJson
								.put("REMARK",
										"（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
					}else{
						resultMap.put("RetCode", "F00002");
		    			resultMap.put("RetMsg", "综合评分不通过");
		    			executeUpdate(sqlca, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applyId);
		    			new LoanStatusChangeService().insertLoanStatusChange(sqlca, applyId,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
		    			resultJson.put("loanStatus", "90");
		    			resultJson.put("loanStatusMsg", "综合评分不通过");
		    			resultJson.put("RESULTTYPE", "30");// 无产品准入
						resultJson.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称：" + customerName + "，证件号码：" + certId + "]，综合评分暂未通过。谢谢。");
						resultJson.put("REMARK", "");
					}
				}
				// 产品初评到渠道的接口URL
				String url = EnvTools.getProperty("DISP_URL")
						+ "loanResultBack";
				// Maps the channel result type to the notice type: 10 gives 5, 30 gives 2 and 20
				// gives 4. Any other value leaves the type empty.
				String resultType = "";
				if ("10".equals(resultJson.optString("RESULTTYPE"))) {
					resultType = "5";
				} else if ("30".equals(resultJson.optString("RESULTTYPE"))) {
					resultType = "2";
				} else if ("20".equals(resultJson.optString("RESULTTYPE"))) {
					resultType = "4";
				}
				// 有产品时设置流程节点为信息确认
				if (prodcutNo == 1 ) {
					//设置该客户的流程流转节点
					InfoConfirmService infoConfirmService = new InfoConfirmService();
					infoConfirmService.infoConfirm(applyId, sqlca,managerBranchName);
				}
				// 未被拒绝时发送短信
				try{
					// RetCode F00002, set by any rejection branch above, suppresses the SMS. A
					// failing SMS is only logged, so it cannot roll back the notice.
					if( !("F00002".equals(resultMap.get("RetCode")))){
						new InfoConfirmService().sendSms(sqlca, customerName,mobiletelePhone,insuranceAmount,"DS20151015000007");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Admitted branches set PRODUCTID, so they are stored with status "1". Rejections
				// leave it unset, optString returns empty, and they are stored with "0" for
				// pushing.
				if(!"".equals(resultJson.optString("PRODUCTID"))){
				// 通知信息到渠道，标记为已发送
				new NoticeMessageService().insertNoticeMessage(sqlca,
						new NoticeMessages("DISP", url, resultJson.toString(),
								"1", DateTools.getCurrentTime(), "0", "",
								"", applyId, resultType));
				System.out.println("申请编号："+applyId+"有产品或无明确产品，不推送消息(默认标记为已发送)");
				}else{//没有产品直接推送
					// 通知信息到渠道
					new NoticeMessageService().insertNoticeMessage(sqlca,
							new NoticeMessages("DISP", url, resultJson.toString(),
									"0", DateTools.getCurrentTime(), "0", "",
									"", applyId, resultType));
				}
			} else {
				System.out.println("["+ "客户:" + customerName + "," + certId + "]非第一次产品优选，不发送通知。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (resultSet != null)
					resultSet.close();
				if (statement != null)
					statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * @Description:根据产品评分结果更新评分级别
	 * @param sqlca
	 * @param applyId
	 *            申请编号
	 * @param productFlag
	 *            准入标志
	 * @param applytype
	 *            申请类型 010：贷款申请；060：渠道订单
	 * @param reportno
	 *            征信报告编号
	 * @param certId
	 *            证件号码
	 * @throws Exception
	 */
	public void updateScoreLevelByProduct(Transaction sqlca, String applyId,
			String productFlag, String applytype, String reportno,
			String certId, String customerName, String orgId, boolean bankcibool,
			String isIQ, String sex, String marriage, Map<String, Object> resultMap) throws Exception {
		JSONObject json;
		// Only the buildParam path uses this base address; buildParamFico reads stored decision
		// data instead.
		String dspsUrl = EnvTools.getProperty("DSPS_URL");
		ResultSet scoreinfoResultSet = null;
		PreparedStatement scoreinfoStatement = null;
		PreparedStatement pStatement = null;
		ResultSet resultSet = null;
		String finalLevel = "";// 最终评分级别
		String productCode = "";// 产品代码
		String parentCode = "";// 产品父级
		String hashId = "";// 个人版流程
		String productName = "";//产品名称
		// Reported as COMMISSIONLEVEL. It stays "0" unless the top product is scored successfully,
		// and buildParamFico supplies an empty PAYLEVEL.
		String paylevel= "0";//佣金等级
		// Becomes "2" once a scoring reply says the product passed, and "2" makes the top product
		// row checked='1'.
		String checked = "0";//准入标志
		String serialno = "";// 产品结果流水号
		try {
			//车融产品评分级别置为M
			if("1".equals(isCarLoan)){
				executeUpdate(sqlca, " update business_result br set  br.scorelevel = 'M' where br.applyserialno = ? and businesstype = '9999999' ", applyId);
			}
			// TURNOVER scores the single product code 1019999 and writes the resulting level to
			// scorecard_consule, with L when ISOK is "false".
			if ("TURNOVER".equals(productFlag)) {// 流水贷
				String isOk = "";
				if(CallDSDEUtils.ficoSwitch()){
					json = buildParamFico(applyId, "1019999", reportno,sqlca);
				}else{
				    json = buildParam(dspsUrl, customerName, applyId, certId,
						reportno, applytype, "1019999", orgId);
				}
				// 更新产品评分级别
				if (json != null && json.getString("RETCODE").equals("SUC000")) {
					isOk = json.getString("ISOK");
					finalLevel = json.getString("SCORELEVEL");
					// reportno is replaced by the value from the reply and passed to the later
					// scoring calls in this method.
					reportno = json.getString("REPORTNO");
					paylevel = json.getString("PAYLEVEL");
					serialno = json.getString("SERIALNO");
					if ("false".equals(isOk)) {
						finalLevel = "L";
						checked = "0";
					} else {
						checked = "1";
					}
					executeUpdate(sqlca, " update scorecard_consule sc set sc.finalscorelevel = ?,sc.relativeserialno= ?  where sc.applyserialno = ? ", finalLevel, serialno, applyId);
					System.out.println("申请编号[" + applyId + "]修改产品[流水贷(无具体金额)]的评分级别为[" + finalLevel+ "],是否通过标识为[" + isOk + "]");
				}
			} else if ("TRUE".equals(productFlag)) {// 准入
				scoreinfoStatement = prepare(sqlca, " select br.serialno,br.businesstype,br.businesstypename from business_result br where br.applyserialno = ? and businesstype != '9999999' ", applyId);
				scoreinfoResultSet = scoreinfoStatement.executeQuery();
				while (scoreinfoResultSet.next()) {
					serialno = DataConvert.toString(scoreinfoResultSet.getString("serialno"));
					String productcodeTemp = DataConvert.toString(scoreinfoResultSet.getString("businesstype"));
					productName = DataConvert.toString(scoreinfoResultSet.getString("businesstypename"));
					String isOk = "";
					if(CallDSDEUtils.ficoSwitch()){
						json = buildParamFico(applyId, productcodeTemp, reportno	,sqlca);
					}else{
					    json = buildParam(dspsUrl, customerName, applyId, certId,
							reportno, applytype, productcodeTemp, orgId);
					}
					// 更新产品评分级别
					if (json != null && json.getString("RETCODE").equals("SUC000")) {
						isOk = json.getString("ISOK");
						finalLevel = json.getString("SCORELEVEL");
						reportno = json.getString("REPORTNO");
						String brserialnoTemp = json.getString("SERIALNO");
						// ISOK "false" forces level L, whatever level the reply gave.
						if ("false".equals(isOk)) {
							finalLevel = "L";
						} else {
							checked = "2";
						}
						executeUpdate(sqlca, " update business_result br set br.scorelevel = ?,br.relativeserialno= ?  where br.serialno = ?  ", finalLevel, brserialnoTemp, serialno);
						executeUpdate(sqlca, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", brserialnoTemp, serialno);	
						System.out.println("申请编号[" + applyId + "]修改产品["+ productName + "]的评分级别为[" + finalLevel	+ "],是否通过标识为[" + isOk + "]");
					}
				}
				// The top product is the one with the highest highloanablefund among the non-car
				// rows in range; rownum = 1 on the ordered subquery takes that first row.
				String sql = " select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, "
						+ "br.scorelevel from business_result br where br.applyserialno = ?"
						+ " and businesstype != '9999999' ";
				
				// Range rule: when scoreFlag is TRUE, sex is 2, customer type is 020 or 01030 and
				// marriage is S, D or W, only H and S count; otherwise H, S, M and X do. With rows
				// H 50000 and M 80000, the normal rule picks M 80000 and the restricted rule picks
				// H 50000.
				if("TRUE".equals(scoreFlag)&& "2".equals(sex) && ("020".equals(dspcCustomerType) || "01030".equals(dspcCustomerType)) && ("S".equals(marriage) || "D".equals(marriage) || "W".equals(marriage))){
					sql+=" and (br.scorelevel = 'H' or br.scorelevel = 'S') ";
				}else{
					sql+=" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ";					
				}
				sql += " order by br.highloanablefund desc )a where rownum =1";
				pStatement = sqlca.conn.prepareStatement(sql.toString());
				pStatement.setString(1, applyId);
				resultSet = pStatement.executeQuery();
				if (resultSet.next()) {
					serialno = DataConvert.toString(resultSet.getString("serialno"));
					productCode = DataConvert.toString(resultSet.getString("businesstype"));				
					productName = DataConvert.toString(resultSet.getString("businesstypename"));		
					finalLevel = DataConvert.toString(resultSet.getString("scorelevel"));	
					String isOk = "";
					if(CallDSDEUtils.ficoSwitch()){
						json = buildParamFico(applyId, productCode, reportno	,sqlca);
					}else{
					    json = buildParam(dspsUrl, customerName, applyId, certId,
							reportno, applytype, productCode, orgId);
					}
					// 更新产品评分级别
					if (json != null && json.getString("RETCODE").equals("SUC000")) {
						isOk = json.getString("ISOK");
						String scoreLevel = json.getString("SCORELEVEL");
						reportno = json.getString("REPORTNO");
						paylevel = json.getString("PAYLEVEL");
						String brserialnoTemp = json.getString("SERIALNO");
						if ("false".equals(isOk)) {
							scoreLevel = "L";
						} else {
							checked = "2";
						}
						// checked "2" marks this row checked='1', the row that
						// updatePersonalProductResult later reads for the notice.
						if("2".equals(checked)){
							executeUpdate(sqlca, " update business_result br set br.checked = '1', br.scorelevel = ?,br.relativeserialno= ? where br.serialno = ?  ", scoreLevel, brserialnoTemp, serialno);
							executeUpdate(sqlca, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", brserialnoTemp, serialno);
						}else{
							executeUpdate(sqlca, " update business_result br set br.scorelevel = ?,br.relativeserialno= ? where br.serialno = ?  ", scoreLevel, brserialnoTemp, serialno);
							executeUpdate(sqlca, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", brserialnoTemp, serialno);
						}
						System.out.println("申请编号[" + applyId + "]修改产品["+ productName + "]的评分级别为[" + scoreLevel	+ "],是否通过标识为[" + isOk + "]");
					}
				} else {
					String sql_ = " select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, "
							+ "br.scorelevel from business_result br where br.applyserialno = ?"
							+ "  and br.scorelevel = 'M' order by br.highloanablefund desc )a where rownum =1";
					pStatement = sqlca.conn.prepareStatement(sql_.toString());
					pStatement.setString(1, applyId);
					resultSet = pStatement.executeQuery();
					if(resultSet.next()){
						finalLevel = "M";
					}else{
						finalLevel = "L";
					}
				}
				// 修改最终评分级别
				System.out.println("申请编号["+ applyId+ "]修改最终["+ productName+ "]的评分级别为["+ finalLevel+ "]");
				// scorecard_consule gets the final level: the stored level of the top product as
				// read before rescoring, or M or L from the fallback.
				executeUpdate(sqlca, " update scorecard_consule sc set sc.finalscorelevel = ? where sc.applyserialno = ? ", finalLevel, applyId);
				resultMap.put("COMMISSIONLEVEL", paylevel);
				// Commits the TRUE branch here; TURNOVER writes are committed later by
				// productEngine.
				sqlca.conn.commit();
			}
		} catch (Exception e) {
			// Rethrown unchanged so that productEngine rolls back the uncommitted work.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (scoreinfoResultSet != null) {
					scoreinfoResultSet.close();
				}
				if (scoreinfoStatement != null) {
					scoreinfoStatement.close();
				}
				if (pStatement != null) {
					pStatement.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @Description:调用评分卡模块
	 * @param url
	 *            评分卡url
	 * @param customerName
	 *            客户名称
	 * @param applyId
	 *            申请编号
	 * @param certId
	 *            证件号码
	 * @param reportno
	 *            征信报告编号
	 * @param applytype
	 *            客户类型
	 * @param productCode
	 *            产品编号
	 * @param orgId
	 *            机构编号
	 * @return 评分卡返回报文
	 */
	public JSONObject buildParam(String url, String customerName,
			String applyId, String certId, String reportno, String applytype,
			String productCode, String orgId) {
		// The fixed values CHANNEL DISP, TYPEID 2 and STAGE 0 go with every request, and
		// CUSTOMERTYPE carries the 010 or 060 apply type from productEngine.
		JSONObject postJson = new JSONObject();
		postJson.put("CHANNEL", "DISP");// 接口来源
		postJson.put("CUSTOMERNAME", customerName);// 客户名称
		postJson.put("APPLYID", applyId);// 申请编号
		postJson.put("CERTID", certId);// 证件号码
		postJson.put("REPORTNO", reportno);// 征信编号
		postJson.put("CUSTOMERTYPE", applytype);// 客户类型
		postJson.put("PRODUCTID", productCode);// 产品编号
		postJson.put("ORGID", orgId);// 机构编号
		postJson.put("TYPEID", "2");
		postJson.put("STAGE", "0");
			String msg = "";
			JSONObject json = null;
			HttpClientUtils httpClientUtils = new HttpClientUtils();
             // Posts to the base URL plus DSPS_S_001. The reply is returned even when it reports
             // failure, and callers act only on RETCODE SUC000.
             json = httpClientUtils.doPost(url + "DSPS_S_001",postJson.toString());
             if (json != null) {
			// SUC000:表示成功
			String responseCode = DataConvert.toString(json.getString("RETCODE"));
			// Failure codes start with F, and all but F00005 send an alert mail with RETMSG.
			// getString throws if RETCODE is missing, and that exception reaches
			// updateScoreLevelByProduct.
			if(responseCode.startsWith("F")){
				if(!"F00005".equals(responseCode)){
					 msg = DataConvert.toString(json.getString("RETMSG"));
					DspcConstants.sendMail(applyId, msg);
				}
			}
		}
		return json;
	}


	/**
	 * @Description:准入判断
	 * @param applySerialNo 申请编号
	 * @param sqlca JASPER连接
	 * @return 准入结果@是否车融
	 * @throws Exception
	 */
	public String productRuleEngine(String applySerialNo,
			Transaction sqlca, String channel, // 渠道代码
			String reportno, // 征信报告编号
			String customerType, // 客户类型
			String certId, // 证件号码
			String customerName, // 客户名称
			String monthIncomeDspc, // 月固定收入
			String eduexperienceDspc, // 学历
			String collegeName, // 毕业院校
			String insuranceAmount // 最小保险金额
	) throws Exception {
		// Stays REJECT when a required field is empty, in which case no request is made and
		// productEngine takes its non-PASS branches.
		String productSub = "REJECT";
		// A local flag, separate from the field of the same name. It stays "0" unless the reply
		// carries ISCARLOAN.
		String isCarLoan = "0";
		String url = EnvTools.getProperty("DSPS_URL") + "DSPS_P_001";
		String certType = "1";// 证件类型
		// Maps the customer type for the service: 01010 stays, 01020 becomes 020, 01030 becomes
		// 010 and a 020 prefix becomes 060. Anything else leaves it empty and fails the
		// required-field check.
		String custType = "";
		if ("01010".equals(customerType))// 非渠道(公务员)
		{
			custType = "01010";
		}else if ("01020".equals(customerType)) // 非渠道(商贷户):020
		{
			custType = "020";
		} else if("01030".equals(customerType))// 非渠道(客户推荐):010
		{
			custType = "010";
		}else if (customerType.startsWith("020")) {// 渠道跳转 060
			custType = "060";
		}
		// 学历转换
		if ("U".equals(eduexperienceDspc)) {
			eduexperienceDspc = "20";
		} else if ("M".equals(eduexperienceDspc)) {
			eduexperienceDspc = "11";
		} else if ("D".equals(eduexperienceDspc)) {
			eduexperienceDspc = "12";
		}

		// Empty amounts default to 0.00, so these two never fail the required-field check below.
		if ("".equals(insuranceAmount)) {
			insuranceAmount = "0.00";
		}
		if ("".equals(monthIncomeDspc)) {
			monthIncomeDspc = "0.00";
		}
		// certType is fixed at 1, so only the channel, report number, customer type, ID and name
		// can be empty here.
		if ("".equals(channel) || "".equals(reportno)
				|| "".equals(custType) || "".equals(certType)
				|| "".equals(certId) || "".equals(customerName)
				|| "".equals(monthIncomeDspc) || "".equals(insuranceAmount)) {
			System.out.println("申请编号为："+applySerialNo+"在产品准入必传参数校验中有空值，请核实");
		} else {
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CHANNEL", channel);
		jsonObject.put("REPORTNO", reportno);
		jsonObject.put("CUSTOMERTYPE", custType);
		jsonObject.put("CERTTYPE", certType);
		jsonObject.put("CERTID", certId);
		jsonObject.put("CUSTOMERNAME", customerName);
		jsonObject.put("INSURANCEFEE", insuranceAmount);
		jsonObject.put("DMONTHINCOME", monthIncomeDspc);
		jsonObject.put("EDUEXERIENCE", eduexperienceDspc);
		jsonObject.put("COLLEGENAME", collegeName);
		DecisionResult decisionResult = new DecisionResult();
		List<ProductSelected> productSelectedlst = null;
		// Reads the engine node 002 decision response for the applyid field. Its nLoanccInq6M
		// value becomes QUERYCOUNT, which defaults to 0 when the value is absent or empty.
		DecisionResponse decisionresplst = decisionResult.queryDecisionresponse(
				sqlca, applyid, "002");
		if (decisionresplst != null
				&& decisionresplst.getnLoanccInq6M() != null
				&& !"".equals(decisionresplst.getnLoanccInq6M())) {
			jsonObject.put("QUERYCOUNT", decisionresplst.getnLoanccInq6M());
		} else {
			jsonObject.put("QUERYCOUNT", "0");
		}

		System.out.println("申请编号为："+applySerialNo+"产品准入请求的报文为："+jsonObject.toString());
		JSONObject json2 = httpClientUtils.doPost(url, jsonObject.toString());
		System.out.println("productRuleEngine产品准入DSPS返回结果："+json2);
		// 处理返回报文
		if (json2 == null) {
			// No reply gives FALSE and an alert mail, and isCarLoan stays 0.
			productSub = "FALSE";
			System.out.println("DSPS系统未返回报文，请核实");
			DspcConstants.sendMail(applySerialNo, "DSPS系统未返回报文请核实");
		}else {
			System.out.println("申请编号为："+applySerialNo+"产品准入收到的报文为："+json2.toString());
			// getString throws if RETCODE is missing; the exception reaches productEngine, which
			// rolls back and answers F99999.
			String responseCode = json2.getString("RETCODE");
			// ISCARLOAN is read before the code check, so a failed reply can still mark the
			// application as a car loan.
			if (json2.has("ISCARLOAN")) {
				isCarLoan = json2.getString("ISCARLOAN");// 0:不是车融;1:车融
			}
			if (responseCode.startsWith("F")) {
					String msg = json2.getString("RETMSG");
					productSub = "FALSE";
					System.out.println("DSPS接口调用发生异常");
					DspcConstants.sendMail(applySerialNo, msg);
			}else {
				// 否则获取返回的结果
				productSub = DataConvert.toString(json2.getString("FLAG"));// 准入结果
				DataConvert.toString(json2.getString("LOGID"));
			}
		}
		}
		// Commits on every path, including the early required-field failure.
		sqlca.conn.commit();
		// Example: a reply with FLAG PASS and ISCARLOAN 0 returns "PASS@0", and a missing required
		// field returns "REJECT@0".
		return productSub+"@"+isCarLoan;
	}
	
	/**
	 * @Description:调用产品优选模块（可贷金额计算）
	 * @param applySerialNo 申请编号
	 * @param json 报文
	 * @return TRUE:有产品优选结果;TURNOVER:流水贷;FALSE:失败
	 * @throws Exception
	 */
	public String productPreferredEngineOld(String applySerialNo,
			Transaction sqlca, String isCarLoan, boolean bankcibool,
			JSONObject json,String reportno) throws Exception {
		// Returns FALSE unless the service answers usefully: TRUE when it lists products, and
		// TURNOVER for code F00001 or an empty product list.
		String resultTYpe = "FALSE";
		
		PreparedStatement insertPreparedStatement = null;
		PreparedStatement insertHisStatement = null;
		PreparedStatement PettyLoaninsertPreparedStatement = null;
		String url = EnvTools.getProperty("DSPS_URL") + "DSPS_P_002";
		
		String channel = "";//渠道
		String customerType = "";//客户类型
		String certId = "";//证件编号
		String customerName = "";//客户名称
		String carloanpayments = "";//车贷月还款
		String orgId = "";//渠道代码
		String nativeAdd="";//籍贯
		String graduateYear="";//毕业年制
		String occupationDspc = "";//岗位级别
		String monthincomeDspc = "";//月收入
		String eduexperienceDspc = "";//学历
		String queryOrg = "";//查询机构
		String PricingType = "";//定价分类
		String collegeName = "";//毕业院校
		String housevalue = "";//住房评估价
		String houseshare = "";//房产份额
		String insuranceAmount = "";//保险单费用
		String isFund = "0";//是否有公积金
		String months = "0";//补缴月数
		String houseLevel = "";//房子评级
		// Reads a wider set of keys than productEngine. Here the channel comes from the key
		// channel, not channelCode, and the school from schoolName.
		Iterator them = json.keys();
		String key = "";
		while (them.hasNext()) {
			key = them.next().toString();// 获得key
			if (JSONObject.NULL.equals(json.get(key))) {
				continue;
			}
					if ("channel".equals(key)) {
						channel = DataConvert.toString(json.getString(key));
					} else if ("customerType".equals(key)) {
						customerType = DataConvert.toString(json.getString(key));
					} else if ("certId".equals(key)) {
						certId = DataConvert.toString(json.getString(key));
					} else if ("customerName".equals(key)) {
						customerName = DataConvert.toString(json.getString(key));
					} else if ("carloanpayments".equals(key)) {
						carloanpayments = DataConvert.toString(json.getString(key));
					} else if ("orgId".equals(key)) {
						orgId = DataConvert.toString(json.getString(key));
					} else if ("nativeAdd".equals(key)) {
						nativeAdd = DataConvert.toString(json.getString(key));
					} else if ("graduateYear".equals(key)) {
						graduateYear = DataConvert.toString(json.getString(key));
					} else if ("occupationDspc".equals(key)) {
						occupationDspc = DataConvert.toString(json.getString(key));
					} else if ("monthincomeDspc".equals(key)) {
						monthincomeDspc = DataConvert.toString(json.getString(key));
					} else if ("eduexperienceDspc".equals(key)) {
						eduexperienceDspc = DataConvert.toString(json.getString(key));
					} else if ("queryOrg".equals(key)) {
						queryOrg = DataConvert.toString(json.getString(key));
					} else if ("pricingType".equals(key)) {
						PricingType = DataConvert.toString(json.getString(key));
					} else if ("schoolName".equals(key)) {
						collegeName = DataConvert.toString(json.getString(key));
					} else if ("houseValue".equals(key)) {
						housevalue = DataConvert.toString(json.getString(key));
					} else if ("houseShare".equals(key)) {
						houseshare = DataConvert.toString(json.getString(key));
					} else if ("insuranceAmount".equals(key)) {
						insuranceAmount = DataConvert.toString(json.getString(key));
					} else if ("houseFund".equals(key)) {
						isFund = DataConvert.toString(json.getString(key));
					} else if ("houseFundLastPay".equals(key)) {
						months = DataConvert.toString(json.getString(key));
					} else if("houseLevel".equals(key)){
						houseLevel = DataConvert.toString(json.getString(key));
					}
		}
		// Uses the same customer type mapping as productRuleEngine.
		String applytype = "";
		if ("01010".equals(customerType))// 非渠道(公务员)
		{
			applytype = "01010";
		}else if ("01020".equals(customerType))//非渠道(商贷户)020
		{
			applytype = "020";
		}else if ("01030".equals(customerType))//非渠道(客户推介)010
		{  
			applytype = "010";
		}else if (customerType.startsWith("020")) // 渠道跳转 060
			applytype = "060";
		String certType = "1";//证件类型身份证
		// 非公务员不传岗位级别
		if (!"01010".equals(applytype)) {
			occupationDspc = "";
		}
		// 定价分类转换
		if (!"".equals(PricingType)) {
			if ("1".equals(PricingType)) {
				PricingType = "020";
			} else if ("2".equals(PricingType)) {
				PricingType = "010";
			} else if ("3".equals(PricingType)) {
				PricingType = "060";
			}
		}
		// Slashes are removed from the graduation year value before it is sent.
		if (!"".equals(graduateYear)) {
			graduateYear = graduateYear.replaceAll("/", "");
		}
		// 学历转换
		if ("U".equals(eduexperienceDspc)) {
			eduexperienceDspc = "20";
		} else if ("M".equals(eduexperienceDspc)) {
			eduexperienceDspc = "11";
		} else if ("D".equals(eduexperienceDspc)) {
			eduexperienceDspc = "12";
		}
		// A missing house value or share, insurance amount, income or car payment defaults to
		// 0.00.
		if (housevalue == null || "".equals(housevalue)) {
			housevalue = "0.00";
		}
		if (houseshare == null || "".equals(houseshare)) {
			houseshare = "0.00";
		}
		if ("".equals(insuranceAmount)) {
			insuranceAmount = "0.00";
		}
		if ("".equals(monthincomeDspc)) {
			monthincomeDspc = "0.00";
		}
		if ("".equals(carloanpayments)) {
			carloanpayments = "0.00";
		}
		// NATIVEADD is sent as 1, whatever nativeAdd holds.
		String nativeAddFlag = "1";
		// 查询是否已发送过产品级评分通知
		String noticeSerialNo = DataConvert.toString(queryString(sqlca, "select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ", applySerialNo));
		// A missing required field skips the request and every write, and the method returns FALSE
		// after committing.
		if ("".equals(channel) || "".equals(reportno)
				|| "".equals(applytype) || "".equals(certType)
				|| "".equals(certId) || "".equals(customerName)
				|| "".equals(monthincomeDspc) || "".equals(insuranceAmount)) {
			System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算必传参数校验中有空值，请核实");
		} else {
		// 插入产品优选结果
		StringBuffer buff_inset = new StringBuffer("insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		StringBuffer buff_inset_his = new StringBuffer("insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) "
				+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		String nowTime ;
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CHANNEL", "DISP");
		jsonObject.put("REPORTNO", reportno);
		jsonObject.put("APPLYID", applySerialNo);
		jsonObject.put("CUSTOMERTYPE", applytype);
		jsonObject.put("CERTTYPE", certType);
		jsonObject.put("CERTID", certId);
		jsonObject.put("CUSTOMERNAME", customerName);
		jsonObject.put("INSURANCEFEE", insuranceAmount);
		jsonObject.put("DMONTHINCOME", monthincomeDspc);
		jsonObject.put("CARLOANPAYMENTS", carloanpayments);
		jsonObject.put("ORGID", orgId);
		jsonObject.put("NATIVEADD", nativeAddFlag);
		jsonObject.put("GRADUATEYEAR", graduateYear);
		jsonObject.put("GWYLEVEL", occupationDspc);
		jsonObject.put("EDUEXERIENCE", eduexperienceDspc);
		jsonObject.put("QUERYORG", queryOrg);
		jsonObject.put("PRICINGTYPE", PricingType);
		jsonObject.put("COLLEGENAME", collegeName);
		jsonObject.put("HOUSEVALUE", housevalue);
		jsonObject.put("HOUSESHARE", houseshare);
		jsonObject.put("ISFUND", isFund);
		jsonObject.put("MONTHS", months);
		jsonObject.put("HOUSELEVEL", houseLevel);//住房评级
		String isFirst = "";//是否首次申请
		if("".equals(noticeSerialNo)){//没有产品级评分记录，为第一次进入评分流程
			isFirst = "1";//第一次申请
		}else{
			isFirst = "0";//不是第一次申请
		}
		jsonObject.put("ISFIRST", isFirst);
		// Counts the PETTY_LOAN rows with ISWBANK 0 saved by an earlier first run, and sends the
		// count as LOANNUM.
		String loannum = queryString(sqlca, "select count(1) cnt from PETTY_LOAN p where p.iswbank = '0' and  p.applyserialno = ?", applySerialNo);
		jsonObject.put("LOANNUM", loannum);
		jsonObject.put("STAGE", "0");
		System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算请求的报文为："+jsonObject.toString());
		JSONObject json2 = httpClientUtils.doPost(url, jsonObject.toString());
		nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算收到的报文为："+json2);
		// 处理返回报文
		if (json2 == null) {
			System.out.println("DSPS系统未返回报文，请核实");
		}else if (json2.getString("RETCODE").equals("F00001")) {
			resultTYpe = "TURNOVER";
		} else if (!json2.getString("RETCODE").equals("SUC000")) {
			System.out.println("DSPS系统未返回结果为false,请核实");
		}else if (json2.getString("RETCODE").equals("SUC000")) {// 表示成功
			// 删除原有产品优选结果
			executeUpdate(sqlca, "delete business_result where applyserialno = ?",
					applySerialNo);
			JSONArray jsonArray = json2.getJSONArray("WORKLIST");
			JSONObject jsonValue = null;
			insertPreparedStatement = sqlca.conn.prepareStatement(buff_inset
					.toString());
			insertHisStatement = sqlca.conn.prepareStatement(buff_inset_his
					.toString());
			int i;
			if (jsonArray != null && jsonArray.length() > 0) {
				for (i = 0; i < jsonArray.length(); i++) {
					int j = 1;
					String brSerialno = "";
					String bTypeName = "";
					String fromFlag = " ";// 产品来源标识
					jsonValue = (JSONObject) jsonArray.get(i);
					// Each product gets new serial numbers from DBFunction for its result row and
					// its history row.
					brSerialno = com.velvora.are.sql.DBFunction.getSerialNo(
							"BUSINESS_RESULT", "SerialNo", "", null);
					String brSerialnoOld = com.velvora.are.sql.DBFunction
							.getSerialNo("BUSINESS_RESULT_HISTORY",
									"SerialNo", "", null);
					// Known product codes get a fixed display name; an unknown code is stored with
					// an empty name.
					String bSN = jsonValue.getString("PRODUCTID");// 产品（必输）
					if ("1010120".equals(bSN)) {
						bTypeName = "工资贷";
					} else if ("1010110".equals(bSN)) {
						bTypeName = "车供贷";
					} else if ("1010140".equals(bSN)) {
						bTypeName = "学历贷";
					} else if ("1010130".equals(bSN)) {
						bTypeName = "公务贷";
					} else if ("1010100".equals(bSN)) {
						bTypeName = "房供贷(12期以上)";
					} else if ("1010010".equals(bSN)) {
						bTypeName = "流水贷";
					} else if ("1010150".equals(bSN)) {
						bTypeName = "房帮贷";
					} else if ("1010090".equals(bSN)) {
						bTypeName = "房供贷(6-12期)";
					} else if ("1010080".equals(bSN)) {
						bTypeName = "保单贷";
					} else if ("1010180".equals(bSN)) {
						bTypeName = "超分贷";
					} else if ("1010200".equals(bSN)) {
						bTypeName = "房产贷";
					}

					insertPreparedStatement.setString(j++, brSerialno);
					insertPreparedStatement.setString(j++, applySerialNo);
					insertPreparedStatement.setString(j++, bSN);
					insertPreparedStatement.setString(j++, bTypeName);
					insertPreparedStatement.setString(j++, "0");
					insertPreparedStatement.setString(j++, "sys");// 录入人
					insertPreparedStatement.setString(j++, nowTime);
					insertPreparedStatement.setString(j++, "sys");// 更改人
					insertPreparedStatement.setString(j++, jsonValue
							.getString("HIGHLOANABLEFUND"));// 最高可贷金额
					insertPreparedStatement.setString(j++, jsonValue
							.getString("LOANPERIOD"));// 贷款期限
					insertPreparedStatement.setString(j++, jsonValue
							.getString("GROSSINTEREST"));// 总利息
					insertPreparedStatement.setString(j++, jsonValue
							.getString("MONTHLYAMOUNT"));// 月还款金额
					insertPreparedStatement.setString(j++, jsonValue
							.getString("MONTHCOSTING"));// 月综合费率
					insertPreparedStatement.setString(j++, jsonValue
							.getString("APPLICATIONMATERIAL"));// 申请材料
					// FROMFLAG defaults to a single space when the reply gives an empty value.
					if(jsonValue.getString("FROMFLAG") != null && !"".equals(jsonValue.getString("FROMFLAG"))){
						fromFlag = jsonValue.getString("FROMFLAG");//产品来源标识
					}
					insertPreparedStatement.setString(j++, fromFlag);// 小贷产品来源标识
					insertPreparedStatement.setString(j++, jsonValue
							.getString("ISSMALL"));//是否小贷产品  
					insertPreparedStatement.addBatch();
					j=1;
					insertHisStatement.setString(j++, brSerialnoOld);
					insertHisStatement.setString(j++, applySerialNo);
					insertHisStatement.setString(j++, bSN);
					insertHisStatement.setString(j++, bTypeName);
					insertHisStatement.setString(j++, "0");
					insertHisStatement.setString(j++, "sys");// 录入人
					insertHisStatement.setString(j++, nowTime);
					insertHisStatement.setString(j++, "sys");// 更改人
					insertHisStatement.setString(j++, jsonValue
							.getString("HIGHLOANABLEFUND"));// 最高可贷金额
					insertHisStatement.setString(j++, jsonValue
							.getString("LOANPERIOD"));// 贷款期限
					insertHisStatement.setString(j++, jsonValue
							.getString("GROSSINTEREST"));// 总利息
					insertHisStatement.setString(j++, jsonValue
							.getString("MONTHLYAMOUNT"));// 月还款金额
					insertHisStatement.setString(j++, jsonValue
							.getString("MONTHCOSTING"));// 月综合费率
					insertHisStatement.setString(j++, jsonValue
							.getString("APPLICATIONMATERIAL"));// 申请材料
					insertHisStatement.setString(j++, brSerialno);// 关联流水表
					insertHisStatement.setString(j++, jsonValue
							.getString("ISSMALL"));//是否小贷产品 
					insertHisStatement.addBatch();
				}
				// TRUE needs at least one WORKLIST entry; an empty list gives TURNOVER instead.
				resultTYpe = "TRUE";
			}else {
				resultTYpe = "TURNOVER";
			}
			insertPreparedStatement.executeBatch();
			insertHisStatement.executeBatch();
			// 首次申请时保存贷款列表
			if ("1".equals(isFirst)) {
				JSONArray jsonArrayLoanlist = json2.getJSONArray("LOANLIST");
				if (jsonArrayLoanlist != null && jsonArrayLoanlist.length() > 0) {
					String deletePettyLoan = " delete PETTY_LOAN p where p.APPLYSERIALNO = ? ";
					executeUpdate(sqlca, deletePettyLoan, applySerialNo);
					String insertPettyLoan = "insert into PETTY_LOAN (SERIALNO, APPLYSERIALNO, FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE, ENDMONTH, REPORTNO, ISWBANK, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME)"
							+ "values (?,?,?,?,?,?,?,?,?,?,?,?)";
					PettyLoaninsertPreparedStatement = sqlca.conn
							.prepareStatement(insertPettyLoan.toString());
					for (i = 0; i < jsonArrayLoanlist.length(); i++) {
						int j = 1;
						String serialNo = com.velvora.are.sql.DBFunction
								.getSerialNo("PETTY_LOAN", "SerialNo", "", null);
						jsonValue = (JSONObject) jsonArrayLoanlist.get(i);
						PettyLoaninsertPreparedStatement.setString(j++,
								serialNo);
						PettyLoaninsertPreparedStatement.setString(j++,
								applySerialNo);
						PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("FINANCEORG"));
						PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("CREDITLIMITAMOUNT"));
						PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("LOANSTATE"));
						PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("ENDMONTH"));
						PettyLoaninsertPreparedStatement.setString(j++, reportno);
						PettyLoaninsertPreparedStatement.setString(j++, "0");
						PettyLoaninsertPreparedStatement.setString(j++, "SYS");
						PettyLoaninsertPreparedStatement.setString(j++, nowTime);
						PettyLoaninsertPreparedStatement.setString(j++, "SYS");
						PettyLoaninsertPreparedStatement.setString(j++, nowTime);
						PettyLoaninsertPreparedStatement.addBatch();
					}
					PettyLoaninsertPreparedStatement.executeBatch();
				}
			}
		}
		System.out.println("isCarLoan:"+isCarLoan);
		// Non-channel car loans get a placeholder car row after the service result, whatever that
		// result was. It uses the 16-column insert, so SCORELEVEL is left for
		// updateScoreLevelByProduct to set to M.
		if("1".equals(isCarLoan) && !bankcibool  ){//bankcibool是否是渠道业务
			// 车融产品提种
			insertPreparedStatement = sqlca.conn.prepareStatement(buff_inset.toString());
			insertHisStatement = sqlca.conn.prepareStatement(buff_inset_his.toString());
			String brSerialno = com.velvora.are.sql.DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);
			String brSerialnoOld = com.velvora.are.sql.DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY","SerialNo", "", null);
			int j=1;
			insertPreparedStatement.setString(j++, brSerialno);
			insertPreparedStatement.setString(j++, applySerialNo);
			insertPreparedStatement.setString(j++, "9999999");// 车产贷 9999999
			insertPreparedStatement.setString(j++, "车产贷");
			insertPreparedStatement.setString(j++, "0");
			insertPreparedStatement.setString(j++, "sys");// 录入人
			insertPreparedStatement.setString(j++, nowTime);
			insertPreparedStatement.setString(j++, "sys");// 更改人
			insertPreparedStatement.setString(j++, "");// 最高可贷金额
			insertPreparedStatement.setString(j++, "");// 贷款期限
			insertPreparedStatement.setString(j++, "");// 总利息
			insertPreparedStatement.setString(j++, "");// 月还款金额
			insertPreparedStatement.setString(j++, "");// 月综合费率
			insertPreparedStatement.setString(j++, "");// 申请材料
			insertPreparedStatement.setString(j++, "");// 小贷产品来源标识
			insertPreparedStatement.setString(j++, "");//是否小贷产品  
			insertPreparedStatement.addBatch();
			j=1;
			insertHisStatement.setString(j++,brSerialnoOld);
			insertHisStatement.setString(j++, applySerialNo);
			insertHisStatement.setString(j++, "9999999");// 车产贷 9999999
			insertHisStatement.setString(j++, "车产贷");
			insertHisStatement.setString(j++, "0");
			insertHisStatement.setString(j++, "sys");// 录入人
			insertHisStatement.setString(j++, nowTime);
			insertHisStatement.setString(j++, "sys");// 更改人
			insertHisStatement.setString(j++, "");// 最高可贷金额
			insertHisStatement.setString(j++, "");// 贷款期限
			insertHisStatement.setString(j++, "");// 总利息
			insertHisStatement.setString(j++, "");// 月还款金额
			insertHisStatement.setString(j++, "");// 月综合费率
			insertHisStatement.setString(j++, "");// 申请材料
			insertHisStatement.setString(j++, brSerialno);// 关联流水表
			insertHisStatement.setString(j++, "");//是否小贷产品  
			insertHisStatement.addBatch();
			insertPreparedStatement.executeBatch();
			insertHisStatement.executeBatch();
		}
		
		// Closes the statements last assigned; the method then commits on every path.
		if (insertHisStatement != null) {
			insertHisStatement.close();
		}
		if (insertPreparedStatement != null) {
			insertPreparedStatement.close();
		}
		if (PettyLoaninsertPreparedStatement != null) {
			PettyLoaninsertPreparedStatement.close();
		}
		}
		sqlca.conn.commit();
		return resultTYpe;
	}
	/**
	* @Description:调用产品优选模块（可贷金额计算），携带FICO产品评分
	* @param applySerialNo 申请编号
	* @param json 报文
	* @param applyId 决策申请编号
	* @return TRUE:有产品优选结果;TURNOVER:流水贷;NOCALSCORE:无FICO产品评分;FALSE:失败
	* @throws Exception
	*/
	public static String productPreferredEngine(String applySerialNo,
			Transaction sqlca, String isCarLoan, boolean bankcibool,
			JSONObject json,String reportno,String applyId) throws Exception {
		// Static, so it cannot see the instance fields, and the car flag and decision serial
		// arrive as isCarLoan and applyId. Beyond what productPreferredEngineOld does, it maps the
		// school number to a name, sends the decision product scores as PRODUCTLIST and may send
		// STAGE 1.
		String resultTYpe = "FALSE";

		Object obj = null;
		PreparedStatement insertPreparedStatement = null;
		PreparedStatement insertHisStatement = null;
		PreparedStatement PettyLoaninsertPreparedStatement = null;
		String url = EnvTools.getProperty("DSPS_URL") + "DSPS_P_002";
		
		String channel = "";//渠道
		String customerType = "";//客户类型
		String certId = "";//证件编号
		String customerName = "";//客户名称
		String carloanpayments = "";//车贷月还款
		String orgId = "";//渠道代码
		String nativeAdd="";//籍贯
		String graduateYear="";//毕业年制
		String occupationDspc = "";//岗位级别
		String monthincomeDspc = "";//月收入
		String eduexperienceDspc = "";//学历
		String queryOrg = "";//查询机构
		String PricingType = "";//定价分类
		String collegeName = "";//毕业院校
		String housevalue = "";//住房评估价
		String houseshare = "";//房产份额
		String insuranceAmount = "";//保险单费用
		String isFund = "0";//是否有公积金
		String months = "0";//补缴月数
		String houseLevel = "";//房子评级
		Iterator them = json.keys();
		String key = "";
		while (them.hasNext()) {
			key = them.next().toString();// 获得key
			if (JSONObject.NULL.equals(json.get(key))) {
				continue;
			}
					if ("channel".equals(key)) {
						channel = DataConvert.toString(json.getString(key));
					} else if ("customerType".equals(key)) {
						customerType = DataConvert.toString(json.getString(key));
					} else if ("certId".equals(key)) {
						certId = DataConvert.toString(json.getString(key));
					} else if ("customerName".equals(key)) {
						customerName = DataConvert.toString(json.getString(key));
					} else if ("carloanpayments".equals(key)) {
						carloanpayments = DataConvert.toString(json.getString(key));
					} else if ("orgId".equals(key)) {
						orgId = DataConvert.toString(json.getString(key));
					} else if ("nativeAdd".equals(key)) {
						nativeAdd = DataConvert.toString(json.getString(key));
					} else if ("graduateYear".equals(key)) {
						graduateYear = DataConvert.toString(json.getString(key));
					} else if ("occupationDspc".equals(key)) {
						occupationDspc = DataConvert.toString(json.getString(key));
					} else if ("monthincomeDspc".equals(key)) {
						monthincomeDspc = DataConvert.toString(json.getString(key));
					} else if ("eduexperienceDspc".equals(key)) {
						eduexperienceDspc = DataConvert.toString(json.getString(key));
					} else if ("queryOrg".equals(key)) {
						queryOrg = DataConvert.toString(json.getString(key));
					} else if ("pricingType".equals(key)) {
						PricingType = DataConvert.toString(json.getString(key));
					} else if ("schoolName".equals(key)) {
						collegeName = DataConvert.toString(json.getString(key));
					} else if ("houseValue".equals(key)) {
						housevalue = DataConvert.toString(json.getString(key));
					} else if ("houseShare".equals(key)) {
						houseshare = DataConvert.toString(json.getString(key));
					} else if ("insuranceAmount".equals(key)) {
						insuranceAmount = DataConvert.toString(json.getString(key));
					} else if ("houseFund".equals(key)) {
						isFund = DataConvert.toString(json.getString(key));
					} else if ("houseFundLastPay".equals(key)) {
						months = DataConvert.toString(json.getString(key));
					}else if("houseLevel".equals(key)){
						houseLevel = DataConvert.toString(json.getString(key));
					}
		}
		// 毕业院校编号转换为学校名称
		if (collegeName != null && !"".equals(collegeName)) {			
			// The schoolName key holds a school number here, which is replaced by the matching
			// school_data.schoolname.
			collegeName = DataConvert.toString(queryString(sqlca, "select  schoolname from school_data where schoolno=?", collegeName));
		}
		System.out.println("BankeProductEngine学校："+collegeName);
		String applytype = "";
		if ("01010".equals(customerType))// 非渠道(公务员)
		{
			applytype = "01010";
		}else if ("01020".equals(customerType))//非渠道(商贷户)020
		{
			applytype = "020";
		}else if ("01030".equals(customerType))//非渠道(客户推介)010
		{  
			applytype = "010";
		}else if (customerType.startsWith("020")) // 渠道跳转 060
			applytype = "060";
		String certType = "1";//证件类型身份证
		// 非公务员不传岗位级别
		if (!"01010".equals(applytype)) {
			occupationDspc = "";
		}
		// 定价分类转换
		if (!"".equals(PricingType)) {
			if ("1".equals(PricingType)) {
				PricingType = "020";
			} else if ("2".equals(PricingType)) {
				PricingType = "010";
			} else if ("3".equals(PricingType)) {
				PricingType = "060";
			}
		}
		if (!"".equals(graduateYear)) {
			graduateYear = graduateYear.replaceAll("/", "");
		}
		// 学历转换
		if ("U".equals(eduexperienceDspc)) {
			eduexperienceDspc = "20";
		} else if ("M".equals(eduexperienceDspc)) {
			eduexperienceDspc = "11";
		} else if ("D".equals(eduexperienceDspc)) {
			eduexperienceDspc = "12";
		}
		if (housevalue == null || "".equals(housevalue)) {
			housevalue = "0.00";
		}
		if (houseshare == null || "".equals(houseshare)) {
			houseshare = "0.00";
		}
		if ("".equals(insuranceAmount)) {
			insuranceAmount = "0.00";
		}
		if ("".equals(monthincomeDspc)) {
			monthincomeDspc = "0.00";
		}
		if ("".equals(carloanpayments)) {
			carloanpayments = "0.00";
		}
		String nativeAddFlag = "1";
		// 查询是否已发送过产品级评分通知
		String noticeSerialNo = DataConvert.toString(queryString(sqlca, "select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ", applySerialNo));
		List<Map<String,String>> lstProductScores = new ArrayList<Map<String,String>>();
		//获取产品评分卡信息
		List<ProductSelected>productSelectedlst = null;
		DecisionResult decisionResult = new DecisionResult();
		// Collects the distinct product code and risk level pairs from the latest decision
		// responses of engine nodes 002 and 003 for applyId. Pairs with an empty code or level are
		// skipped.
		try (PreparedStatement productStatement = prepare(sqlca, "select p.productcode,p.riskscorelevel from decisionresponse d, productselected p where p.decisionresponseserialno = d.serialno   and d.isrecent = '1'  "
				+"and d.applyserialno = ?   and d.enginenode in ('"+"002"+"','"+"003"
				+"')  group by p.productcode,p.riskscorelevel", applyId);
				ResultSet rs = productStatement.executeQuery()) {
			while(rs.next()){
				Map<String,String> lstProductMap = new HashMap<String,String>();
				if(rs.getString("productcode")!=null && !"".equals(rs.getString("productcode")) 
					&& rs.getString("riskscorelevel")!=null && !"".equals(rs.getString("riskscorelevel"))){
				lstProductMap.put("PRODUCTID", DataConvert.toString(rs.getString("productcode")));
				lstProductMap.put("SCORELEVEL", DataConvert.toString(rs.getString("riskscorelevel")));
				lstProductScores.add(lstProductMap);
				}
			}
		}
		// No scored products ends the method with NOCALSCORE before any request is made; the
		// commit still runs.
		if(lstProductScores==null || lstProductScores.size()==0){
			resultTYpe = "NOCALSCORE";
			System.out.println("申请编号为："+applySerialNo+"没有FICO产品优选信息，请核实");
		}else{
				
			if ("".equals(channel) || "".equals(reportno)
					|| "".equals(applytype) || "".equals(certType)
					|| "".equals(certId) || "".equals(customerName)
					|| "".equals(monthincomeDspc) || "".equals(insuranceAmount)) {
				System.out.println("申请编号为："+applySerialNo+"在产品优选可贷金额计算必传参数校验中有空值，请核实");
			} else {
				// 插入产品优选结果
				StringBuffer buff_inset = new StringBuffer("insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL) "
						+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				StringBuffer buff_inset_his = new StringBuffer("insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) "
						+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				String nowTime ;
				HttpClientUtils httpClientUtils = new HttpClientUtils();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("CHANNEL", "DISP");
				jsonObject.put("REPORTNO", reportno);
				jsonObject.put("APPLYID", applySerialNo);
				jsonObject.put("CUSTOMERTYPE", applytype);
				jsonObject.put("CERTTYPE", certType);
				jsonObject.put("CERTID", certId);
				jsonObject.put("CUSTOMERNAME", customerName);
				jsonObject.put("INSURANCEFEE", insuranceAmount);
				jsonObject.put("DMONTHINCOME", monthincomeDspc);
				jsonObject.put("CARLOANPAYMENTS", carloanpayments);
				jsonObject.put("ORGID", orgId);
				jsonObject.put("NATIVEADD", nativeAddFlag);
				jsonObject.put("GRADUATEYEAR", graduateYear);
				jsonObject.put("GWYLEVEL", occupationDspc);
				jsonObject.put("EDUEXERIENCE", eduexperienceDspc);
				jsonObject.put("QUERYORG", queryOrg);
				jsonObject.put("PRICINGTYPE", PricingType);
				jsonObject.put("COLLEGENAME", collegeName);
				jsonObject.put("HOUSEVALUE", housevalue);
				jsonObject.put("HOUSESHARE", houseshare);
				jsonObject.put("ISFUND", isFund);
				jsonObject.put("MONTHS", months);
				jsonObject.put("HOUSELEVEL", houseLevel);//住房评级
				// Each PRODUCTLIST entry is a map with PRODUCTID and SCORELEVEL, for example
				// 1010120 with level H.
				jsonObject.put("PRODUCTLIST", lstProductScores);
				String isFirst = "";//是否首次申请
				if("".equals(noticeSerialNo)){//没有产品级评分记录，为第一次进入评分流程
					isFirst = "1";//第一次申请
				}else{
					isFirst = "0";//不是第一次申请
				}
				jsonObject.put("ISFIRST", isFirst);
				String loannum = queryString(sqlca, "select count(1) cnt from PETTY_LOAN p where p.iswbank = '0' and  p.applyserialno = ?", applySerialNo);
				jsonObject.put("LOANNUM", loannum);
				// STAGE 1 is sent only on repeat runs for organisations where signAfterSwitch
				// returns TRUE; first runs always send 0.
				if("TRUE".equals(DspcConstants.signAfterSwitch(orgId)) && !"1".equals(isFirst)){
					jsonObject.put("STAGE", "1");
				} else{
					jsonObject.put("STAGE", "0");
				}
				System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算请求的报文为："+jsonObject.toString());
				JSONObject json2 = httpClientUtils.doPost(url, jsonObject.toString());
				nowTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
				System.out.println("申请编号为："+applySerialNo+"产品优选可贷金额计算收到的报文为："+json2);
				
				// 处理返回报文
				if (json2 == null) {
					System.out.println("DSPS系统未返回报文，请核实");
				}else if (json2.getString("RETCODE").equals("F00001")) {
					resultTYpe = "TURNOVER";
				} else if (!json2.getString("RETCODE").equals("SUC000")) {
					System.out.println("DSPS系统未返回结果为false,请核实");
				}else if (json2.getString("RETCODE").equals("SUC000")) {// 表示成功
					// 删除原有产品优选结果
					executeUpdate(sqlca, "delete business_result where applyserialno = ?",
							applySerialNo);
					JSONArray jsonArray = json2.getJSONArray("WORKLIST");
					JSONObject jsonValue = null;
					insertPreparedStatement = sqlca.conn.prepareStatement(buff_inset
							.toString());
					insertHisStatement = sqlca.conn.prepareStatement(buff_inset_his
							.toString());
					int i;
					if (jsonArray != null && jsonArray.length() > 0) {
						for (i = 0; i < jsonArray.length(); i++) {
							int j = 1;
							String brSerialno = "";
							String bTypeName = "";
							String fromFlag = " ";// 产品来源标识
							jsonValue = (JSONObject) jsonArray.get(i);
							brSerialno = com.velvora.are.sql.DBFunction.getSerialNo(
									"BUSINESS_RESULT", "SerialNo", "", null);
							String brSerialnoOld = com.velvora.are.sql.DBFunction
									.getSerialNo("BUSINESS_RESULT_HISTORY",
											"SerialNo", "", null);
							String bSN = jsonValue.getString("PRODUCTID");// 产品（必输）
							if ("1010120".equals(bSN)) {
								bTypeName = "工资贷";
							} else if ("1010110".equals(bSN)) {
								bTypeName = "车供贷";
							} else if ("1010140".equals(bSN)) {
								bTypeName = "学历贷";
							} else if ("1010130".equals(bSN)) {
								bTypeName = "公务贷";
							} else if ("1010100".equals(bSN)) {
								bTypeName = "房供贷(12期以上)";
							} else if ("1010010".equals(bSN)) {
								bTypeName = "流水贷";
							} else if ("1010150".equals(bSN)) {
								bTypeName = "房帮贷";
							} else if ("1010090".equals(bSN)) {
								bTypeName = "房供贷(6-12期)";
							} else if ("1010080".equals(bSN)) {
								bTypeName = "保单贷";
							} else if ("1010180".equals(bSN)) {
								bTypeName = "超分贷";
							} else if ("1010200".equals(bSN)) {
								bTypeName = "房产贷";
							}

							insertPreparedStatement.setString(j++, brSerialno);
							insertPreparedStatement.setString(j++, applySerialNo);
							insertPreparedStatement.setString(j++, bSN);
							insertPreparedStatement.setString(j++, bTypeName);
							insertPreparedStatement.setString(j++, "0");
							insertPreparedStatement.setString(j++, "sys");// 录入人
							insertPreparedStatement.setString(j++, nowTime);
							insertPreparedStatement.setString(j++, "sys");// 更改人
							insertPreparedStatement.setString(j++, jsonValue
									.getString("HIGHLOANABLEFUND"));// 最高可贷金额
							insertPreparedStatement.setString(j++, jsonValue
									.getString("LOANPERIOD"));// 贷款期限
							insertPreparedStatement.setString(j++, jsonValue
									.getString("GROSSINTEREST"));// 总利息
							insertPreparedStatement.setString(j++, jsonValue
									.getString("MONTHLYAMOUNT"));// 月还款金额
							insertPreparedStatement.setString(j++, jsonValue
									.getString("MONTHCOSTING"));// 月综合费率
							insertPreparedStatement.setString(j++, jsonValue
									.getString("APPLICATIONMATERIAL"));// 申请材料
							if(jsonValue.getString("FROMFLAG") != null && !"".equals(jsonValue.getString("FROMFLAG"))){
								fromFlag = jsonValue.getString("FROMFLAG");//产品来源标识
							}
							insertPreparedStatement.setString(j++, fromFlag);// 小贷产品来源标识
							insertPreparedStatement.setString(j++, jsonValue
									.getString("ISSMALL"));//是否小贷产品  
							insertPreparedStatement.addBatch();
							j=1;
							insertHisStatement.setString(j++, brSerialnoOld);
							insertHisStatement.setString(j++, applySerialNo);
							insertHisStatement.setString(j++, bSN);
							insertHisStatement.setString(j++, bTypeName);
							insertHisStatement.setString(j++, "0");
							insertHisStatement.setString(j++, "sys");// 录入人
							insertHisStatement.setString(j++, nowTime);
							insertHisStatement.setString(j++, "sys");// 更改人
							insertHisStatement.setString(j++, jsonValue
									.getString("HIGHLOANABLEFUND"));// 最高可贷金额
							insertHisStatement.setString(j++, jsonValue
									.getString("LOANPERIOD"));// 贷款期限
							insertHisStatement.setString(j++, jsonValue
									.getString("GROSSINTEREST"));// 总利息
							insertHisStatement.setString(j++, jsonValue
									.getString("MONTHLYAMOUNT"));// 月还款金额
							insertHisStatement.setString(j++, jsonValue
									.getString("MONTHCOSTING"));// 月综合费率
							insertHisStatement.setString(j++, jsonValue
									.getString("APPLICATIONMATERIAL"));// 申请材料
							insertHisStatement.setString(j++, brSerialno);// 关联流水表
							insertHisStatement.setString(j++, jsonValue
									.getString("ISSMALL"));//是否小贷产品 
							insertHisStatement.addBatch();
						}
						resultTYpe = "TRUE";
					}else {
						resultTYpe = "TURNOVER";
					}
					insertPreparedStatement.executeBatch();
					insertHisStatement.executeBatch();
					// 首次申请时保存贷款列表
					if ("1".equals(isFirst)) {
						JSONArray jsonArrayLoanlist = json2.getJSONArray("LOANLIST");
						if (jsonArrayLoanlist != null && jsonArrayLoanlist.length() > 0) {
							String deletePettyLoan = " delete PETTY_LOAN p where p.APPLYSERIALNO = ? ";
							executeUpdate(sqlca, deletePettyLoan, applySerialNo);
							String insertPettyLoan = "insert into PETTY_LOAN (SERIALNO, APPLYSERIALNO, FINANCEORG, CREDITLIMITAMOUNT, LOANSTATE, ENDMONTH, REPORTNO, ISWBANK, INPUTUSER, INPUTTIME, UPDATEUSER, UPDATETIME)"
									+ "values (?,?,?,?,?,?,?,?,?,?,?,?)";
							PettyLoaninsertPreparedStatement = sqlca.conn
									.prepareStatement(insertPettyLoan.toString());
							for (i = 0; i < jsonArrayLoanlist.length(); i++) {
								int j = 1;
								String serialNo = com.velvora.are.sql.DBFunction
										.getSerialNo("PETTY_LOAN", "SerialNo", "", null);
								jsonValue = (JSONObject) jsonArrayLoanlist.get(i);
								PettyLoaninsertPreparedStatement.setString(j++,
										serialNo);
								PettyLoaninsertPreparedStatement.setString(j++,
										applySerialNo);
								PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("FINANCEORG"));
								PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("CREDITLIMITAMOUNT"));
								PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("LOANSTATE"));
								PettyLoaninsertPreparedStatement.setString(j++, jsonValue.getString("ENDMONTH"));
								PettyLoaninsertPreparedStatement.setString(j++, reportno);
								PettyLoaninsertPreparedStatement.setString(j++, "0");
								PettyLoaninsertPreparedStatement.setString(j++, "SYS");
								PettyLoaninsertPreparedStatement.setString(j++, nowTime);
								PettyLoaninsertPreparedStatement.setString(j++, "SYS");
								PettyLoaninsertPreparedStatement.setString(j++, nowTime);
								PettyLoaninsertPreparedStatement.addBatch();
							}
							PettyLoaninsertPreparedStatement.executeBatch();
						}
					}
				}
				System.out.println("isCarLoan:"+isCarLoan);
				// Adds the same placeholder car row as productPreferredEngineOld, and skips it for
				// channel business.
				if("1".equals(isCarLoan) && !bankcibool  ){//bankcibool是否是渠道业务
					// 车融产品提种
					insertPreparedStatement = sqlca.conn.prepareStatement(buff_inset.toString());
					insertHisStatement = sqlca.conn.prepareStatement(buff_inset_his.toString());
					String brSerialno = com.velvora.are.sql.DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);
					String brSerialnoOld = com.velvora.are.sql.DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY","SerialNo", "", null);
					int j=1;
					insertPreparedStatement.setString(j++, brSerialno);
					insertPreparedStatement.setString(j++, applySerialNo);
					insertPreparedStatement.setString(j++, "9999999");// 车产贷 9999999
					insertPreparedStatement.setString(j++, "车产贷");
					insertPreparedStatement.setString(j++, "0");
					insertPreparedStatement.setString(j++, "sys");// 录入人
					insertPreparedStatement.setString(j++, nowTime);
					insertPreparedStatement.setString(j++, "sys");// 更改人
					insertPreparedStatement.setString(j++, "");// 最高可贷金额
					insertPreparedStatement.setString(j++, "");// 贷款期限
					insertPreparedStatement.setString(j++, "");// 总利息
					insertPreparedStatement.setString(j++, "");// 月还款金额
					insertPreparedStatement.setString(j++, "");// 月综合费率
					insertPreparedStatement.setString(j++, "");// 申请材料
					insertPreparedStatement.setString(j++, "");// 小贷产品来源标识
					insertPreparedStatement.setString(j++, "");//是否小贷产品  
					insertPreparedStatement.addBatch();
					j=1;
					insertHisStatement.setString(j++,brSerialnoOld);
					insertHisStatement.setString(j++, applySerialNo);
					insertHisStatement.setString(j++, "9999999");// 车产贷 9999999
					insertHisStatement.setString(j++, "车产贷");
					insertHisStatement.setString(j++, "0");
					insertHisStatement.setString(j++, "sys");// 录入人
					insertHisStatement.setString(j++, nowTime);
					insertHisStatement.setString(j++, "sys");// 更改人
					insertHisStatement.setString(j++, "");// 最高可贷金额
					insertHisStatement.setString(j++, "");// 贷款期限
					insertHisStatement.setString(j++, "");// 总利息
					insertHisStatement.setString(j++, "");// 月还款金额
					insertHisStatement.setString(j++, "");// 月综合费率
					insertHisStatement.setString(j++, "");// 申请材料
					insertHisStatement.setString(j++, brSerialno);// 关联流水表
					insertHisStatement.setString(j++, "");//是否小贷产品  
					insertHisStatement.addBatch();
					insertPreparedStatement.executeBatch();
					insertHisStatement.executeBatch();
				}
				
				if (insertHisStatement != null) {
					insertHisStatement.close();
				}
				if (insertPreparedStatement != null) {
					insertPreparedStatement.close();
				}
				if (PettyLoaninsertPreparedStatement != null) {
					PettyLoaninsertPreparedStatement.close();
				}
			}
		}
	    // Commits on every path, including NOCALSCORE and a failed required-field check.
	    sqlca.conn.commit();
		return resultTYpe;
	}

	/**
	 * @Description:组装结果集成json格式
	 * @param resultMap
	 *            结果集
	 * @param applySerialNo
	 *            申请编号
	 * @param sqlca
	 *            JASPER连接串
	 */
	public void assemblingJson(Map<String, Object> resultMap,String applySerialNo, Transaction sqlca) {
		PreparedStatement categoryPreparedStatement = null;
		ResultSet categorySet = null;
		try {
		// Reads every business_result row of the application, in no set order.
		String categoryCondition = "select SERIALNO,APPLYSERIALNO,BUSINESSTYPE,BUSINESSTYPENAME,CHECKED,HIGHLOANABLEFUND,LOANPERIOD,GROSSINTEREST,MONTHLYAMOUNT,MONTHCOSTING,APPLICATIONMATERIAL,CONFIRMSTATUS,STATUS,SCORELEVEL,RELATIVESERIALNO,FROMFLAG,ISSMALL,SMALLORG,SCORELEVEL from business_result where APPLYSERIALNO=?";
		categoryPreparedStatement = prepare(sqlca, categoryCondition, applySerialNo);
		ResultSet asResultSet = categoryPreparedStatement.executeQuery();
		List<Map<String, String>> prductLst = new ArrayList<>();
		while (asResultSet.next()) {
			Map<String, String> prductmap = new HashMap<>();
			prductmap.put("applySerialno", DataConvert.toString(asResultSet.getString("APPLYSERIALNO")));// 申请编号
			prductmap.put("businessType", DataConvert.toString(asResultSet.getString("BUSINESSTYPE")));// 业务产品
			prductmap.put("businessTypeName", DataConvert.toString(asResultSet.getString("BUSINESSTYPENAME")));// 产品名称
			// Amounts are read as BigDecimal and so formatted from the numeric value, while the
			// other columns are read as text.
			prductmap.put("highLoanAblefund", DataConvert.toString(asResultSet.getBigDecimal("HIGHLOANABLEFUND")));// 最高可贷金额
			prductmap.put("loanPeriod", DataConvert.toString(asResultSet.getString("LOANPERIOD")));// 贷款期限
			prductmap.put("grossinterest", DataConvert.toString(asResultSet.getBigDecimal("GROSSINTEREST")));// 总利息
			prductmap.put("monthlyAmount", DataConvert.toString(asResultSet.getBigDecimal("MONTHLYAMOUNT")));// 月还款金额
			prductmap.put("monthCosting", DataConvert.toString(asResultSet.getString("MONTHCOSTING")));// 月综合费率
			prductmap.put("applicationMaterial", DataConvert.toString(asResultSet.getString("APPLICATIONMATERIAL")));// 所需材料
			prductmap.put("relativeSerialno", DataConvert.toString(asResultSet.getString("RELATIVESERIALNO")));// 评分卡申请编号
			prductmap.put("fromFlag", DataConvert.toString(asResultSet.getString("FROMFLAG")));// 产品来源标识
			prductmap.put("isSmall", DataConvert.toString(asResultSet.getString("ISSMALL")));// 是否小贷
			prductmap.put("scoreLevel",DataConvert.toString(asResultSet.getString("SCORELEVEL")));// 评分级别
			prductLst.add(prductmap);
		}
		// Set even when no rows exist, as an empty list.
		resultMap.put("productList", prductLst);
		//组装评分级别和最终评分级别
		Map<String, String> scoreMap = new HashMap<>();
		// Only the first scorecard_consule row is used, and with none scoreMap stays an empty map.
		String scoreCondition = " select  isok,scorelevel,finalscorelevel from scorecard_consule where applyserialno=?";
		ResultSet scoreResultSet = prepare(sqlca, scoreCondition, applySerialNo).executeQuery();
		if(scoreResultSet.next()){
			scoreMap.put("isOk",DataConvert.toString(scoreResultSet.getString("isok")));
			scoreMap.put("scoreLevel",DataConvert.toString(scoreResultSet.getString("scorelevel")));
			scoreMap.put("finalScoreLevel",DataConvert.toString(scoreResultSet.getString("finalscorelevel")));
		}
		resultMap.put("scoreMap", scoreMap);
			}catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * @Description:根据FICO产品评分结果组装评分卡返回报文
	 * @param applySerialNo
	 *            申请编号
	 * @param productCode
	 *            产品编号
	 * @param reportno
	 *            征信报告编号
	 * @param sqlca
	 *            JASPER
	 * @return 评分卡报文，无产品评分信息时为null
	*/
	public JSONObject buildParamFico(String applySerialNo,String productCode,String reportno,Transaction sqlca) {
		// Builds a reply shaped like buildParam's from the stored decision data, without any HTTP
		// call.
		JSONObject json = null;	
		try {
			DecisionResult decisionResult = new DecisionResult();
			// Looks up the engine node 002 products by the applyid field. applySerialNo is only
			// echoed back as SERIALNO, which the caller writes as relativeserialno.
			List<ProductSelected>productSelectedlst = decisionResult.getProductSelected(sqlca, applyid, "002");
			// With no decision products the method returns null, and the caller skips the update.
			if(productSelectedlst!=null && productSelectedlst.size()>0){	
				String scoreLevel = "";
				json = new JSONObject();
				// The first product whose code equals productCode supplies the level.
				for(int i=0;i<productSelectedlst.size();i++){
					if(productSelectedlst.get(i).getProductCode()!=null && productSelectedlst.get(i).getProductCode().equals(productCode)){
						scoreLevel =productSelectedlst.get(i).getRiskScoreLevel();
						break;
					}
				}
				// No matching product, or an empty level, gives F00001 with ISOK false, which
				// callers ignore because they act only on SUC000.
				if(scoreLevel==null || "".equals(scoreLevel)){
					json.put("RETCODE", "F00001");
					json.put("RETMSG", "");
					json.put("ISOK", "false");
					json.put("SCORELEVEL", "");
					json.put("PAYLEVEL", "");
					json.put("REPORTNO", reportno);
					json.put("SERIALNO", applySerialNo);					
				}else{
					json.put("RETCODE", "SUC000");
					json.put("RETMSG", "");
					// Any level other than L passes: H gives ISOK true with SCORELEVEL H, while L
					// gives ISOK false.
					if(!"L".equals(scoreLevel)){
						json.put("ISOK", "true");
					}else{
						json.put("ISOK", "false");
					}
					json.put("SCORELEVEL", scoreLevel);
					json.put("PAYLEVEL", "");
					json.put("REPORTNO", reportno);
					json.put("SERIALNO", applySerialNo);
				}
			}
			String responseCode,msg;
			if (json != null) {
				responseCode = DataConvert.toString(json.getString("RETCODE"));
				if(responseCode.startsWith("F")){
					if(!"F00005".equals(responseCode)){
						msg = DataConvert.toString(json.getString("RETMSG"));
					}
				}
			}			
		} catch (Exception e) {
			// Errors are printed, and json is returned as far as it had been built.
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Binds each parameter as a string at positions 1 to n, in order; the caller owns the
	 * statement and must close it.
	 */
	private static PreparedStatement prepare(Transaction sqlca, String sql, String... params) throws SQLException {
		PreparedStatement statement = sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			statement.setString(i + 1, params[i]);
		}
		return statement;
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no rows. The
	 * statement and result set are closed on return.
	 */
	private static String queryString(Transaction sqlca, String sql, String... params) throws SQLException {
		try (PreparedStatement statement = prepare(sqlca, sql, params);
				ResultSet resultSet = statement.executeQuery()) {
			return resultSet.next() ? resultSet.getString(1) : null;
		}
	}

	/**
	 * Returns the affected row count, which the callers here ignore. The statement is closed on
	 * return.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... params) throws SQLException {
		try (PreparedStatement statement = prepare(sqlca, sql, params)) {
			return statement.executeUpdate();
		}
	}
}

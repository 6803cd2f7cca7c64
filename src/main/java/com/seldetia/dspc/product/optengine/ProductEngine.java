/*
 * Runs product screening for one loan application inside a caller-supplied Transaction. run()
 * loads the applicant, gets an admission status from ProductPreferredEngine.productRuleEngine, and
 * then rejects the application, routes a car-loan application to information confirmation, or runs
 * the preference engine and scores the candidate products. Scoring happens in
 * updateScoreLevelByProduct, which takes levels from a remote scoring service (buildParam) or from
 * stored product selections (buildParamFico), depending on ficoSwitch().
 * updateChannelProductResult or updatePersonalProductResult then reads business_result rows by
 * score level and queues a notice for the credit side, but only when no earlier result notice
 * exists. Fields set in run() carry the shared state into these helpers, and run(), the channel
 * helper and the TRUE scoring path each commit the transaction themselves.
 */
package com.seldetia.dspc.product.optengine;

import com.velvora.account.util.DateTools;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.ProductSelected;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.ChannelAutoConfirmService;
import com.seldetia.dspc.service.CommissionCalculationService;
import com.seldetia.dspc.service.InfoConfirmService;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.dspc.util.HttpClientUtils;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds per-application state: run() sets the fields isVerifyFirst, sendNotice, applyid,
 * isCarLoan and dspcCustomerType, and the other methods read them. Call run() on the same instance before calling any
 * helper. A field that run() does not reach keeps its value from an earlier call.
 */
public class ProductEngine {
	
	/**
	 * Read once when the class loads, and only the exact value "TRUE" switches it on. When it is
	 * on and the applicant has sex "2", customer type "020" or "01030", and marriage "S", "D" or
	 * "W", the product queries accept levels H and S only, instead of H, S, M and X.
	 */
	public static String scoreFlag = EnvTools.getProperty("scoreFlag");  // 评分级别范围限制开关
	
	//机构的签后开关
	private String isVerifyFirst = "";
	//已发送过的产品优选通知流水，为空表示尚未发送
	private String sendNotice = "";
	/**
	 * Serial number of the linked aheadwill_info row, not the apply_loan_info serial. run() uses
	 * it for the productselected count, and buildParamFico uses it to load stored product
	 * selections.
	 */
	private String applyid = "";
	/**
	 * Set from the part after '@' in the admission result. "1" gives the application a default
	 * business_result row that is kept out of per-product scoring, and in several branches sends
	 * it to information confirmation instead of rejecting it.
	 */
	private String isCarLoan = "0";		//是否车产贷
	/**
	 * The applicant's stored customer type, set by run(). updateScoreLevelByProduct reads it for the score range rule.
	 */
	private String dspcCustomerType = "";
	
	/**
	 * 产品优选引擎
	 * @param transaction
	 * @param applySerialNo
	 * @return
	 */
	public String run(Transaction transaction, String applySerialNo) {
		// Value returned to the caller. Handled branches set "TRUE". It stays "FALSE" for an empty
		// serial number, when the count check below stops processing, for admission FALSE outside
		// the car-loan path, for the PASS car-loan fallback, for the error branches, and when an
		// exception is raised before a branch sets it.
		String productPreferredStatus = "FALSE";
		String admissionResult = "FALSE";
		String customerName = "";
		String certId = "";
		String certType = "";
		String customerType = "";
		String reportNo = "";
		String orgId = "";
		String mobile = "";
		String sex = "";
		String marriage = "";
		String customerTypeCode = "";
		String userName = "";
		boolean isChannel = false;
		// An empty serial number skips all database work and returns "FALSE", without a commit or
		// a rollback.
		if(!"".equals(applySerialNo)){
			// Exceptions inside are printed and the connection is rolled back, and nothing is
			// rethrown, so the caller sees a failure only through the returned status. Writes that
			// a helper has already committed are not undone by this rollback.
			try {
			//查询申请人基本信息
			PreparedStatement ps1 = transaction.conn.prepareStatement("select ul.id as userid,ii.mobiletelephone,ii.customerid, al.channelcode, al.serialno as serialno,al.orgid,ci.dspccustomertype as customertype,ci.certid as certid, ci.customername as customername,cu.reportno as reportno,ii.sex as sex,ii.marriagedspc as marriage,cu.inputorgid "
					+ "  as inputorgid,ul.cellphone as username,ai.serialno applyid from apply_loan_info al,  user_information ul,credit_upload_info cu,     ind_info ii,  customer_info ci,aheadwill_info ai where al.serialno = ai.dspcrelativeserialno and cu.cusname = ci.customername and al.userid = ul.id and al.serialno = cu.applyserialno and cu.certid = ci.certid and al.customerid = ii.customerid and al.channelcode='0'  and al.customerid = ci.customerid  "
					+ " and al.serialno=?");
			ps1.setString(1, applySerialNo);
			ResultSet rs1 = ps1.executeQuery();
			// Only the first row of the six-table join is read. With no row the locals stay empty,
			// and processing still goes on to the admission step below.
			if(rs1.next()){
				mobile = DataConvert.toString(rs1.getString("mobiletelephone")); // 信贷侧，用户手机号
				customerName = DataConvert.toString(rs1.getString("customername"));
				certId = DataConvert.toString(rs1.getString("certid"));
				// certType and customerType both come from the CUSTOMERTYPE column. certType feeds
				// the prefix test below, and customerType is passed unchanged to the notice
				// helpers.
				certType = DataConvert.toString(rs1.getString("CUSTOMERTYPE"));
				reportNo = DataConvert.toString(rs1.getString("reportno"));
				orgId = DataConvert.toString(rs1.getString("orgid"));
				//渠道字段
				String channelCode = DataConvert.toString(rs1.getString("channelcode"));
				sex = DataConvert.toString(rs1.getString("sex"));
				marriage = DataConvert.toString(rs1.getString("marriage"));
				String customerId = DataConvert.toString(rs1.getString("customerid"));
				customerType = DataConvert.toString(rs1.getString("CUSTOMERTYPE"));
				dspcCustomerType = customerType;
				userName = DataConvert.toString(rs1.getString("username"));
				applyid = DataConvert.toString(rs1.getString("applyid"));
				String userId = DataConvert.toString(rs1.getString("userid"));
				
				//根据渠道信息标识推送优选产品的来源
				if(!"".equals(channelCode) && !"0".equals(channelCode)){
					// isChannel chooses updateChannelProductResult over
					// updatePersonalProductResult. It also turns on the commission step in
					// updateScoreLevelByProduct and keeps the application out of the car-loan
					// shortcut.
					isChannel = true;
				}
				
				// Maps the stored type to the code sent to the remote scorer: a value starting
				// with "020" gives "060", and anything else, empty included, gives "010". For
				// example, "01030" gives "010" and "020" gives "060".
				if(!certType.startsWith("020")){
					customerTypeCode = "010";
				} else {
					customerTypeCode = "060";
				}
				
				// Read only by buildParam, where "TRUE" together with an earlier notice marks the
				// scoring request as the second stage.
				isVerifyFirst = DspcConstants.signAfterSwitch(orgId);
				//判断是否第一次推送产品,如果是二次面签的产品优选不需要推送
				String notice_message = "select max(serialno) from notice_message n where n.applyserilano = ? and (n.sendmessages like '%产品初评结果%' or n.sendmessages like '%推荐产品结果%') ";
				// The two like patterns match title phrases used in this class's notice payloads.
				// A non-empty result makes the later steps treat this run as a repeat evaluation
				// and skip notices and information confirmation.
				sendNotice = DataConvert.toString(queryString(transaction, notice_message, applySerialNo));
			}
			if (rs1 != null) rs1.close();
			ps1.close();
			
			//根据产品准入
			String productDim = ProductPreferredEngine.productRuleEngine(applySerialNo, applyid, transaction);
			// productRuleEngine returns a status, optionally followed by '@' and the car-loan
			// flag. For example, "PASS@1" gives status "PASS" and isCarLoan "1".
			String productDimStatus = productDim.split("@")[0];
			//准入结果后附车产贷标识
			if(productDim.length() > 1) {
				isCarLoan = DataConvert.toString(productDim.split("@")[1]);
				if("1".equals(isCarLoan)){
					//车产贷删除银行产品数据
					String sql = "delete business_result where applyserialno = ?";
					// A car loan first drops every existing business_result row for the
					// application, so later steps start from an empty product list.
					executeUpdate(transaction, sql, applySerialNo);
				}
			}
			
			// Counts stored product selections for applyid whose level is not L. SQL != also
			// leaves out rows whose level is null, so an application with only L or null levels
			// counts 0.
			int num = DataConvert.toInt(queryString(transaction, "select count(1) cnt from productselected  where applyserialno = ? and riskscorelevel != 'L' ", applyid));
			// FICO开关关闭时不校验FICO优选结果
			if(!CallDSDEUtils.ficoSwitch()) {
				// With the switch off, the count check is bypassed by forcing a positive count.
				num = 1;
			}
			
			if(num <= 0 && !"1".equals(isCarLoan)) {
				// Zero usable selections on a non-car loan end the run here: nothing is committed
				// and the status stays "FALSE".
				System.out.println(applySerialNo+"FICO优选中全是低分，或者无FICO数据");
			}else {
				//准入结果既非通过也非失败
				if(!"FALSE".equals(productDimStatus) && !"PASS".equals(productDimStatus)){
					//判断调来源，发送短信和通知给信贷端决策容器
					if("1".equals(isCarLoan) && !isChannel) {
						// Reached when admission returned something other than FALSE or PASS. A
						// non-channel car loan gets a default product row and information
						// confirmation, and every other case is rejected with a notice.
						PreparedStatement ps = null, ps2 = null;
						//车产贷自动流转到信息确认阶段
						if("1".equals(isCarLoan)){
							//车产贷银行产品给默认数据
							String sql = "insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL,SCORELEVEL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							// The history row has no FROMFLAG or SCORELEVEL column. It links back
							// through BRSERIALNO, which is set below to the business_result
							// serial.
							String sql2 = "insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
							String inputTime = DateTools.getCurrentOSTime();
							ps = transaction.conn.prepareStatement(sql);
							ps2 = transaction.conn.prepareStatement(sql2);
							// Both serial numbers are drawn before the inserts, so the history row
							// can reference the main row.
							String serial = DBFunction.getSerialNo("BUSINESS_RESULT","SerialNo","",null);
							String historySerial = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY","SerialNo","",null);
							ps.setString(1,serial);
							ps.setString(2,applySerialNo);
							// The same literal type code that updateScoreLevelByProduct sets to
							// level M and leaves out of per-product scoring.
							ps.setString(3,"9999999");
							ps.setString(4,"车产贷");
							ps.setString(5,"0");
							ps.setString(6,"sys");
							ps.setString(7,inputTime);
							ps.setString(8,"sys");
							ps.setString(9,"");
							ps.setString(10,"");
							ps.setString(11,"");
							ps.setString(12,"");
							ps.setString(13,"");
							ps.setString(14,"");
							ps.setString(15,"");
							ps.setString(16,"");
							// The default row starts at level M, which the notice queries accept
							// either as a usable level or as the M fallback.
							ps.setString(17,"M");
							ps.addBatch();
							
							ps2.setString(1,historySerial);
							ps2.setString(2,applySerialNo);
							ps2.setString(3,"9999999");
							ps2.setString(4,"车产贷");
							ps2.setString(5,"0");
							ps2.setString(6,"sys");
							ps2.setString(7,inputTime);
							ps2.setString(8,"sys");
							ps2.setString(9,"");
							ps2.setString(10,"");
							ps2.setString(11,"");
							ps2.setString(12,"");
							ps2.setString(13,"");
							ps2.setString(14,"");
							// BRSERIALNO ties this history row to the business_result row, and
							// updateScoreLevelByProduct updates history rows through this link.
							ps2.setString(15,serial);
							ps2.setString(16,"");
							ps2.addBatch();
							
							// Each batch holds one row, and the main row is inserted before its
							// history row.
							ps.executeBatch();
							ps2.executeBatch();
							
							// The car-loan path sets productpre itself, because it never reaches
							// the update in the PASS branch.
							executeUpdate(transaction, " update apply_loan_info set productpre = '5' where serialno = ? ", applySerialNo);
						}
						if(ps2 != null) ps2.close();
						if(ps != null) ps.close();
						
						// Information confirmation runs only on the first evaluation, when no
						// earlier result notice exists.
						if("".equals(sendNotice)){
							InfoConfirmService infoConfirm=new InfoConfirmService();
							infoConfirm.infoConfirm(applySerialNo,transaction,"");
						}
						productPreferredStatus = "TRUE";
					} else {
						//未通过准入，发送拒绝通知
						JSONObject jsonData = new JSONObject();
						// In the rejection path, the notice, status '90', the aheadwill_info flags
						// and the status-change record are all written in this transaction, and
						// they persist only at the commit further down.
						jsonData.put("APPLYSERILANO", applySerialNo);
						jsonData.put("TITLE", "[客户:"+customerName+"]产品初评结果");
						String resultCode = "3"; //通知消息说拒绝
						jsonData.put("RESULTTYPE", "30");
						jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
						executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90',productpre = '5' where al.serialno = ? ", applySerialNo);
						executeUpdate(transaction, "update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
						//插入流程状态变更记录
						LoanStatusChangeService loanStatusChangeService=new LoanStatusChangeService();
						loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						//插入通知信息
						// 信贷端推送产品优选信息
						String url = EnvTools.getProperty("DISP_URL");
						url += "loanResultBack";
						NoticeMessageService noticeMessageService = new NoticeMessageService();
						// The notice is queued with result code "3", the same code the channel
						// helper uses for rejections.
						noticeMessageService.insertNoticeMessage(transaction, new NoticeMessages("DISP", url, jsonData.toString(),"0", DateTools.getCurrentTime(), "0", "", "", applySerialNo, resultCode));
						productPreferredStatus = "TRUE";//产品优选成功
					}
				}else if("PASS".equals(productDimStatus)) {
					String preferredResult = null;
					if(CallDSDEUtils.ficoSwitch()){
						// The switch selects which preference engine runs. Both engines get the
						// car-loan and channel flags, and their string result picks the branch
						// below.
						preferredResult = ProductPreferredEngine.productPreferredEngine(applySerialNo, transaction, isCarLoan, isChannel);
					}else{
						preferredResult = ProductPreferredEngine.productPreferredEngineOld(applySerialNo, transaction, isCarLoan, isChannel);
					}
					// This branch is reached only for TRUE and TURNOVER.
					// Scores must be written first, because the notice methods read
					// business_result.scorelevel and checked.
					if("TRUE".equals(preferredResult) || "TURNOVER".equals(preferredResult)){
						//根据筛选的产品返回对应的送速贷的产品及定价信息,并且对各个产品的评分级别更新
						updateScoreLevelByProduct(transaction, applySerialNo, preferredResult, customerTypeCode, reportNo, certId, customerName, orgId, isChannel, productDimStatus, sex, marriage);
						//如果是渠道版，则更新到通知表
						if(isChannel){
							// The notice helpers get the raw customer type, not customerTypeCode,
							// because their score filter compares it against "020" and "01030".
							updateChannelProductResult(transaction, applySerialNo, preferredResult, customerType, reportNo, certId, customerName, orgId, mobile, productDimStatus, sex, marriage);
						}else{
							//更新到通知表，等待信贷抓取
							updatePersonalProductResult(transaction, applySerialNo, preferredResult, customerType, reportNo, certId, customerName, orgId, productDimStatus, sex, marriage, mobile, userName);
						}
						//产品分析状态变更为已完成
						executeUpdate(transaction, " update apply_loan_info set productpre = '5' where serialno = ? ", applySerialNo);
						productPreferredStatus = "TRUE";//产品优选成功
					}else if("NOPRODUCT".equals(preferredResult) && "0".equals(isCarLoan)){
						JSONObject jsonData = new JSONObject();
						jsonData.put("APPLYSERILANO", applySerialNo);
						jsonData.put("TITLE", "[客户:"+customerName+"]产品初评结果");
						String resultCode = "3";
						//如果是第一次则推送产品信息到信贷端
						if("".equals(sendNotice)){
							jsonData.put("RESULTTYPE", "30");
							jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
							LoanStatusChangeService loanStatusChangeService=new LoanStatusChangeService();
							loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
							// 信贷端推送产品优选信息
							String url = EnvTools.getProperty("DISP_URL");
							url += "loanResultBack";
							NoticeMessageService noticeMessageService = new NoticeMessageService();
							noticeMessageService.insertNoticeMessage(transaction, new NoticeMessages("DISP", url, jsonData.toString(),"0", DateTools.getCurrentTime(), "0", "", "", applySerialNo, resultCode));
						}
						// These updates run on repeat evaluations too, unlike the notice above.
						executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90',productpre = '5' where al.serialno = ? ", applySerialNo);
						executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
						productPreferredStatus = "TRUE";//产品优选
					}else if("1".equals(isCarLoan)){
						if("".equals(sendNotice)){
							InfoConfirmService infoConfirm=new InfoConfirmService();
							infoConfirm.infoConfirm(applySerialNo,transaction,"");
						}
					}else if("NOCALSCORE".equals(preferredResult)){
						productPreferredStatus = "FALSE";//产品优选不能计算
						System.out.println(applySerialNo+"产品优选异常,没有FICO前置产品优选");
					} else {
						productPreferredStatus = "FALSE";//产品优选不能计算
						DspcConstants.sendMail(applySerialNo,"产品优选异常");
						System.out.println(applySerialNo+"产品优选异常");
					}
				}
				//判断调来源，发送短信和通知给信贷端决策容器
				else if("1".equals(isCarLoan) && !isChannel) {
					// For admission FALSE, a non-channel car loan takes the same default-row path
					// as above. Any other FALSE case writes nothing and returns "FALSE", although
					// the commit still runs.
					PreparedStatement ps = null, ps2 = null;
					//车产贷自动流转到信息确认阶段
					if("1".equals(isCarLoan)){
						//车产贷银行产品给默认数据
						String sql = "insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL,SCORELEVEL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						String sql2 = "insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						String inputTime = DateTools.getCurrentOSTime();
						ps = transaction.conn.prepareStatement(sql);
						ps2 = transaction.conn.prepareStatement(sql2);
						String serial = DBFunction.getSerialNo("BUSINESS_RESULT","SerialNo","",null);
						String historySerial = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY","SerialNo","",null);
						ps.setString(1,serial);
						ps.setString(2,applySerialNo);
						ps.setString(3,"9999999");
						ps.setString(4,"车产贷");
						ps.setString(5,"0");
						ps.setString(6,"sys");
						ps.setString(7,inputTime);
						ps.setString(8,"sys");
						ps.setString(9,"");
						ps.setString(10,"");
						ps.setString(11,"");
						ps.setString(12,"");
						ps.setString(13,"");
						ps.setString(14,"");
						ps.setString(15,"");
						ps.setString(16,"");
						ps.setString(17,"M");
						ps.addBatch();
						
						ps2.setString(1,historySerial);
						ps2.setString(2,applySerialNo);
						ps2.setString(3,"9999999");
						ps2.setString(4,"车产贷");
						ps2.setString(5,"0");
						ps2.setString(6,"sys");
						ps2.setString(7,inputTime);
						ps2.setString(8,"sys");
						ps2.setString(9,"");
						ps2.setString(10,"");
						ps2.setString(11,"");
						ps2.setString(12,"");
						ps2.setString(13,"");
						ps2.setString(14,"");
						ps2.setString(15,serial);
						ps2.setString(16,"");
						ps2.addBatch();
						
						ps.executeBatch();
						ps2.executeBatch();
						
						executeUpdate(transaction, " update apply_loan_info set productpre = '5' where serialno = ? ", applySerialNo);
					}
					if(ps2 != null) ps2.close();
					if(ps != null) ps.close();
					
					if("".equals(sendNotice)){
						InfoConfirmService infoConfirm=new InfoConfirmService();
						infoConfirm.infoConfirm(applySerialNo,transaction,"");
					}
					productPreferredStatus = "TRUE";//产品优选成功
				}
				
				// The single commit for every branch of run(). The helpers called above may
				// already have committed part of the work.
				transaction.conn.commit();
			}		
		}catch(Exception e){
			e.printStackTrace();
			try {
				transaction.conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}
		
		return productPreferredStatus;
	}
	
	/**
	 * 预约面签的渠道版产品优选结果给信贷
	 * @param transaction
	 * @param applySerialNo
	 * @param preferredPro
	 * @param admissionPro
	 * @throws Exception
	 */
	public void updateChannelProductResult(Transaction transaction, String applySerialNo, String preferredPro, 
									String customerType, String reportNo, String certId, String customerName, 
									String orgId, String mobile, String admissionPro, String sex, String marriage) throws Exception{
		
		// Runs only on the first evaluation. Every payload uses RESULTTYPE "30". The notice result
		// code is "4" for a recommendation and "3" for a rejection, and it stays empty when a
		// checked product is found. The notice and status changes are committed here, and
		// automatic confirmation follows only when a product or recommendation was found.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String result = "";
			
			//根据sendNotice判断是否已经发送了通知信息
			if("".equals(sendNotice)){
				ARE.getLog().info("------------插入渠道产品优选结果通知Begin------------");
				// Commission values come only from a row flagged isprecalulation='1'. Without one,
				// precommission stays "0" and the scale stays empty, which selects the message
				// without commission.
				ps = transaction.conn.prepareStatement("select precommission,channelCommisionScale from apply_loan_info al  where isprecalulation='1' and al.serialno =?");
				ps.setString(1, applySerialNo);
				int isInsertInfo = 0;//是否给信贷发送预约面签信息
				rs = ps.executeQuery();
				String precommission = "0";
				String channelCommisionScale = "";
				if(rs.next()){
					precommission = DataConvert.toString(rs.getString("precommission"));
					channelCommisionScale = DataConvert.toString(rs.getString("channelCommisionScale"));
				}
				JSONObject jsonData = new JSONObject();
				jsonData.put("APPLYSERILANO", applySerialNo);
				jsonData.put("TITLE", "[客户:"+customerName+"]产品初评结果");
				
				System.out.println("[客户:"+customerName+"]产品初评结果["+preferredPro+"]申请编号["+applySerialNo+"]");
				
				if("TRUE".equals(preferredPro)){
					//按照范围和条件取数据
					StringBuffer sqlChannel = new StringBuffer(" select br.businesstype,br.businesstypename,br.highloanablefund,br.loanperiod,br.monthlyamount,br.monthcosting,br.applicationmaterial from business_result br where br.applyserialno = ? and br.checked = '1' ");
					if("TRUE".equals(scoreFlag) && "2".equals(sex) && ("020".equals(customerType)||"01030".equals(customerType)) && ("S".equals(marriage)  || "D".equals(marriage) || "W".equals(marriage))){
						sqlChannel.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S')");
					} else {
						sqlChannel.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ");
					}
					ps = transaction.conn.prepareStatement(sqlChannel.toString());
					ps.setString(1, applySerialNo);
					rs = ps.executeQuery();
					//表明有产品
					if(rs.next()){
						//有产品，需给信贷发送预约面签的信息
						isInsertInfo = 1;
						String highLoanableFund = DataConvert.toString(rs.getString("highloanablefund"));//初步可贷金额
						String businesstypename = DataConvert.toString(rs.getString("businesstypename"));//初步可贷产品
						jsonData.put("RESULTTYPE", "30");
						// A scale of "0" or empty gives the message without commission figures.
						// Otherwise both the estimated amount and the percentage are quoted.
						if("0".equals(channelCommisionScale) || "".equals(channelCommisionScale)){
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为"+businesstypename+"，初步可贷金额"+highLoanableFund+"万元。");
						} else {
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为"+businesstypename+"，初步可贷金额"+highLoanableFund+"万元。预计审批通过后将获得佣金"+precommission+"元（最终佣金金额以放款金额"+channelCommisionScale+"%为准。）。");
						}
					} else {
					//表明无产品，或有车产贷产品
						sqlChannel = new StringBuffer(" select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, br.scorelevel from business_result br where br.applyserialno = ?  and br.scorelevel = 'M' order by br.highloanablefund desc )a where rownum =1");
						ps = transaction.conn.prepareStatement(sqlChannel.toString());
						ps.setString(1, applySerialNo);
						rs = ps.executeQuery();
						//产品优选结果选择M级别，转化为渠道 通过 已推荐产品
						if(rs.next()){
							result = "4";
							isInsertInfo = 1;
							jsonData.put("RESULTTYPE", "30");
							if("0".equals(channelCommisionScale) || "".equals(channelCommisionScale)){
								jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
							} else {
								jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
							}
						} else {
							//表明，产品优选结果没有可用级别，或者无结果数据
							//客户综合评分未通过，拒绝
							result = "3";
							//组装发送对象
							jsonData.put("RESULTTYPE", "30");
							// With no usable or M-level row, the application is rejected and loan
							// status '90' is written directly here.
							jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
							//流程状态变更为拒绝
							executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
							executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
							LoanStatusChangeService loanStatusChangeService=new LoanStatusChangeService();
							loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						}
					}
				} else if("TURNOVER".equals(preferredPro)){
					// Any scorecard row with final level L or N fails the check. With no scorecard
					// rows the status stays "T", and the turnover product is recommended.
					String ficoResultStatus = "T";
					Object obj = null;
					// 查询FICO评分卡是否通过
					ps = transaction.conn.prepareStatement(" select sc.finalscorelevel from scorecard_consule sc where sc.applyserialno = ? ");
					ps.setString(1, applySerialNo);
					ResultSet asrs = ps.executeQuery();
						while(asrs.next()){
							if("L".equals(DataConvert.toString(asrs.getString("finalscorelevel"))) || "N".equals(DataConvert.toString(asrs.getString("finalscorelevel"))) ){
								ficoResultStatus = "F";
							}
					}
					
					//如果fico评分卡不通过，则流程结束拒绝
					if("F".equals(ficoResultStatus)){
						// A failed scorecard gives result code "3" and loan status '90', and no
						// automatic confirmation follows.
						result = "3";
						jsonData.put("RESULTTYPE", "30");
						//流程状态变更为拒绝
						executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
						executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
						LoanStatusChangeService loanStatusChangeService=new LoanStatusChangeService();
						loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");	
					} else {
					//如果评分卡通过，则推荐流水贷
						result = "4";
						isInsertInfo = 1;
						jsonData.put("RESULTTYPE", "30");
						if("0".equals(channelCommisionScale) || "".equals(channelCommisionScale)){
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
						} else {
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
						}
					}
				} else if("FALSE".equals(preferredPro)){
					//如果产品计算存在异常FALSE，
					//按照产品准入的结果来确定
					System.out.println("渠道版申请编号："+applySerialNo+",产品准入："+admissionPro);
					// With admission PASS the turnover product is still recommended. Any other
					// admission rejects the application.
					if("PASS".equals(admissionPro)){
						//如果准入通过，则推荐流水贷
						result = "4";
						isInsertInfo = 1;
						jsonData.put("RESULTTYPE", "30");
						if("0".equals(channelCommisionScale) || "".equals(channelCommisionScale)){
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
						} else {
							jsonData.put("DETAIL","你推荐的客户（"+customerName+"，"+mobile+"）通过初评，初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
						}
					}
					else {
						//产品准入失败，拒绝。
						result = "3";
						//流程状态变更为拒绝
						executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
						executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
						LoanStatusChangeService loanStatusChangeService=new LoanStatusChangeService();
						loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						jsonData.put("RESULTTYPE", "30");
						jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
					}
				}
				
				// 信贷端推送产品优选信息
				String url = EnvTools.getProperty("DISP_URL");
				url += "loanResultBack";
				NoticeMessageService noticeMessageService = new NoticeMessageService();
				// The notice is inserted for every branch, including an unrecognised preferredPro,
				// which leaves RESULTTYPE unset and the result code empty.
				noticeMessageService.insertNoticeMessage(transaction, new NoticeMessages("DISP", url, jsonData.toString(),"0", DateTools.getCurrentTime(), "0", "", "", applySerialNo, result));
				// Committed before automatic confirmation, so the notice and status writes remain
				// even if autoConfirm throws and run() rolls back.
				transaction.conn.commit();
				if(isInsertInfo != 0){
					//给信贷发送预约面签的信息
					System.out.println("渠道版自动提交预约面签信息到信贷系统,申请编号为："+applySerialNo);
					ChannelAutoConfirmService channelAutoConfirmService = new ChannelAutoConfirmService();
					channelAutoConfirmService.autoConfirm(applySerialNo);
				}
			} else {
				System.out.println("[客户:"+customerName+","+certId+"]非第一次产品优选，不发送通知。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown unchanged, so run() prints it again and rolls back anything not yet
			// committed.
			throw e;
		} finally {
			try {
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 插入通知表给信贷
	 * @param transaction
	 * @param applySerialNo
	 * @param preferredPro
	 * @param customerType
	 * @param reportNo
	 * @param certId
	 * @param customerName
	 * @param orgId
	 * @param admissionPro
	 * @param sex
	 * @param marriage
	 */
	public void updatePersonalProductResult(Transaction transaction, String applySerialNo, String preferredPro, 
									String customerType, String reportNo, String certId, String customerName, 
									String orgId, String admissionPro, String sex, String marriage, String phone, String cellphone) {
		
		// Sends the personal result notice only on the first evaluation. RESULTTYPE "10" means a
		// concrete product, "20" a referral without a product, and "30" a rejection. Exceptions
		// are rethrown as unchecked exceptions, so run() rolls back.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String result = "";
			//根据sendNotice判断是否已经发送了通知信息
			if("".equals(sendNotice)){
				boolean isInsertInfo = false;//是否给信贷发送预约面签信息
				String messageError="";
				ARE.getLog().info("------------插入产品优选结果通知Begin------------");
				JSONObject jsonData = new JSONObject();
				jsonData.put("APPLYSERILANO", applySerialNo);
				jsonData.put("TITLE", "[客户:"+customerName+"]推荐产品结果");
				System.out.println("[客户:"+customerName+"]推荐产品结果["+preferredPro+"]申请编号["+applySerialNo+"]");
				if("TRUE".equals(preferredPro)){
					//个人信息按照范围和条件取数据
					StringBuffer sqlPerson = new StringBuffer(" select br.businesstype,br.businesstypename,br.highloanablefund,br.loanperiod,br.monthlyamount,br.monthcosting,br.applicationmaterial,br.scorelevel from business_result br where br.applyserialno = ? and br.checked = '1' ");
					if("TRUE".equals(scoreFlag) && "2".equals(sex) && ("020".equals(customerType)||"01030".equals(customerType)) && ("S".equals(marriage) || "D".equals(marriage) || "W".equals(marriage))){
						sqlPerson.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S') ");
					} else {
						sqlPerson.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ");
					}
					ps = transaction.conn.prepareStatement(sqlPerson.toString());
					ps.setString(1, applySerialNo);
					rs = ps.executeQuery();
					//表明有产品
					if(rs.next()){
						// Level X selects a different opening sentence, and any other accepted
						// level uses the standard text. The product fields below come from the
						// same first row.
						String scorelevel = DataConvert.toString(rs.getString("scorelevel"));
						isInsertInfo = true;
						
						jsonData.put("RESULTTYPE", "10");
						if(scorelevel.equals("X")){
							jsonData.put("DETAIL","您好，我们已收到您推荐的客户申请("+customerName+"，身份证号码："+certId+"]，根据初步综合评估，客户符合恒远金融进件准入标准。推荐产品结果及定价详情如下:");
						} else {
							jsonData.put("DETAIL","您好，我们已收到您推荐的客户申请，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，推荐产品结果详情如下:");
						}
						
						jsonData.put("PRODUCTID", DataConvert.toString(rs.getString("businesstype")));
						jsonData.put("PRODUCTNAME", DataConvert.toString(rs.getString("businesstypename")));
						jsonData.put("MAXAMT", DataConvert.toString(rs.getString("highloanablefund")));
						jsonData.put("LoanTerm", DataConvert.toString(rs.getString("loanperiod")));
						jsonData.put("MonthPay", DataConvert.toString(rs.getString("monthlyamount")));
						jsonData.put("MonthCostRate", DataConvert.toString(rs.getString("monthcosting")));
						jsonData.put("REMARK", "（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
					} else {
						//产品优选结果选择M级别
						sqlPerson = new StringBuffer(" select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, br.scorelevel from business_result br where br.applyserialno = ?  and br.scorelevel = 'M' order by br.highloanablefund desc )a where rownum =1");
						ps = transaction.conn.prepareStatement(sqlPerson.toString());
						ps.setString(1, applySerialNo);
						rs = ps.executeQuery();
						//有M级别产品或车产贷
						if(rs.next() || "1".equals(isCarLoan)){
							isInsertInfo = true;
							jsonData.put("RESULTTYPE", "20");
							jsonData.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
							jsonData.put("PRODUCTID", "1010010");
							jsonData.put("PRODUCTNAME", "");
							jsonData.put("MAXAMT", "");
							jsonData.put("LoanTerm", "");
							jsonData.put("MonthPay", "");
							jsonData.put("MonthCostRate", "");
							jsonData.put("REMARK", "（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
						} else {
							//表明，产品优选结果没有可用级别，或者无结果数据
							//客户综合评分未通过，拒绝
							jsonData.put("REMARK", "");
							jsonData.put("RESULTTYPE", "30");
							jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
							//流程状态变更为拒绝
							executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
							executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
							LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
							loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						}
					}
				} else if("TURNOVER".equals(preferredPro)){
					String ficoResultStatus = "T";
					Object obj = null;
					// 查询FICO评分卡是否通过
					ps = transaction.conn.prepareStatement(" select sc.finalscorelevel from scorecard_consule sc where sc.applyserialno = ? ");
					ps.setString(1, applySerialNo);
					ResultSet asrs = ps.executeQuery();
						while(asrs.next()){
							if("L".equals(DataConvert.toString(asrs.getString("finalscorelevel"))) || "N".equals(DataConvert.toString(asrs.getString("finalscorelevel"))) ){
								ficoResultStatus = "F";
							}
					}
					
					//如果fico评分卡不通过，则流程结束拒绝
					if("F".equals(ficoResultStatus) && "0".equals(isCarLoan)){
						executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
						executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
						LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
						loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
						jsonData.put("REMARK", "");
						jsonData.put("RESULTTYPE", "30");
						jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");	
					} else {
						isInsertInfo = true;
						//发送预约面签信息
						jsonData.put("RESULTTYPE", "20");
						jsonData.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
						jsonData.put("PRODUCTID", "1010010");
						jsonData.put("PRODUCTNAME", "");
						jsonData.put("MAXAMT", "");
						jsonData.put("LoanTerm", "");
						jsonData.put("MonthPay", "");
						jsonData.put("MonthCostRate", "");
						jsonData.put("REMARK", "（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
					}
				} else if("FALSE".equals(preferredPro)){
					//如果产品计算存在异常FALSE，
					//按照产品准入的结果来确定
					System.out.println("个人版申请编号："+applySerialNo+",产品准入："+admissionPro);
					// Only a non-PASS admission on a non-car loan is rejected. Every other case
					// gets the referral payload.
					if(!"PASS".equals(admissionPro)){
						//非车产贷则拒绝
						if(!"1".equals(isCarLoan)){
							executeUpdate(transaction, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applySerialNo);
							executeUpdate(transaction, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applySerialNo);
							LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
							loanStatusChangeService.insertLoanStatusChange(transaction,applySerialNo,DspcConstants.LOAN_STATUS_90,"综合评分不通过",DateTools.getCurrentTime());
							
							jsonData.put("RESULTTYPE", "30");
							jsonData.put("DETAIL","您好，我们已收到您的信息，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，综合评分暂未通过。谢谢。");
							jsonData.put("REMARK", "");
						} else {
							isInsertInfo = true;
							//发送预约面签信息
							jsonData.put("RESULTTYPE", "20");
							jsonData.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
							jsonData.put("PRODUCTID", "1010010");
							jsonData.put("PRODUCTNAME", "");
							jsonData.put("MAXAMT", "");
							jsonData.put("LoanTerm", "");
							jsonData.put("MonthPay", "");
							jsonData.put("MonthCostRate", "");
							jsonData.put("REMARK", "（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
						} 
					}
					else {
						isInsertInfo = true;
						//发送预约面签信息
						jsonData.put("RESULTTYPE", "20");
						jsonData.put("DETAIL", "您好，我们已收到您推荐的客户申请，客户详情[客户名称："+customerName+"，证件号码："+certId+"]，会尽快安排客服人员与该客户联系，请您务必提醒客户保持手机畅通，谢谢。");
						jsonData.put("PRODUCTID", "1010010");
						jsonData.put("PRODUCTNAME", "");
						jsonData.put("MAXAMT", "");
						jsonData.put("LoanTerm", "");
						jsonData.put("MonthPay", "");
						jsonData.put("MonthCostRate", "");
						jsonData.put("REMARK", "（仅为初评结果，请等待空中客服联系客户进一步确定贷款资质。如符合将预约面签时间）");
					}
				}
				
				// 信贷端推送产品优选信息
				String url = EnvTools.getProperty("DISP_URL");
				url += "loanResultBack";
				
				//根据结果类型确定通知结果编码
				if("10".equals(jsonData.getString("RESULTTYPE"))){
					result = "5";
				} else if("30".equals(jsonData.getString("RESULTTYPE"))){
					result = "2";
				} else if("20".equals(jsonData.getString("RESULTTYPE"))){
					result = "4";
				}
				
				// Information confirmation runs before the SMS check, and only for product and
				// referral payloads.
				if(isInsertInfo){
					new InfoConfirmService().infoConfirm(applySerialNo,transaction,messageError);
				}
				
				// SMS failures are printed and swallowed, so the notice below is still inserted.
				try {
					String checkInfoConfirm = " select al.loanstatus from apply_loan_info al where al.loanstatus != '90' and al.serialno = ? ";
					ps = transaction.conn.prepareStatement(checkInfoConfirm);
					ps.setString(1, applySerialNo);
					rs = ps.executeQuery();
					boolean instatus = false;//是否发送短信
					// Any loan status other than '90' counts as not rejected and sends the SMS. A
					// missing apply_loan_info row sends none.
					if(rs.next()){
						instatus = true;
					}
					if(instatus){
						new InfoConfirmService().sendSms(transaction, customerName, phone, cellphone, "DS20151015000007");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//有产品编号时通知默认标记为已发送
				if(!"".equals(jsonData.optString("PRODUCTID"))){
					NoticeMessageService noticeMessageService = new NoticeMessageService();
					noticeMessageService.insertNoticeMessage(transaction, new NoticeMessages("DISP", url, jsonData.toString(),"1", DateTools.getCurrentTime(), "0", "", "", applySerialNo, result));
					System.out.println("申请编号："+applySerialNo+"有产品或无明确产品，不推送消息(默认标记为已发送)");
				} else {
					NoticeMessageService noticeMessageService = new NoticeMessageService();
					noticeMessageService.insertNoticeMessage(transaction, new NoticeMessages("DISP", url, jsonData.toString(),"0", DateTools.getCurrentTime(), "0", "", "", applySerialNo, result));
				}
			}else {
				System.out.println("[客户:"+customerName+","+certId+"]非第一次产品优选，不发送通知。");
			} 
		} catch (Exception e) {
			// Rethrown unchecked, so run() skips its own commit and rolls back the rest.
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据产品优选获取的结果更新各产品的评分级别，并计算最终评分级别
	 * @param transaction
	 * @param admissionResult 产品准入
	 * @throws Exception 
	 */
	public void updateScoreLevelByProduct(Transaction transaction, String applySerialNo, 
											String preferredResult, String customerTypeCode,
											String reportNo, String certId, String customerName, String orgId, 
											boolean isChannel, String admissionResult, String sex, String marriage) throws Exception{
		ResultSet asrs = null;
		PreparedStatement asps = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Used only when the switch is off and scores come from the remote service.
			String dspsUrl = EnvTools.getProperty("DSPS_URL");
			String businessSerialNo ="";
			String businessType ="";
			String businesstypename = "";
			String paylevel = "0";//佣金级别
			// Becomes "1" when turnover scoring passes and "2" when any product's scoring passes.
			// Only "0" skips the commission step at the end.
			String passFlag = "0";//评分通过标识，非0时计算佣金
			// Car-loan default rows are set to M before any scoring, so the M fallback queries can
			// find them.
			if("1".equals(isCarLoan)){
				//车产贷产品直接改为M级
				executeUpdate(transaction, " update business_result br set  br.scorelevel = 'M' where br.applyserialno = ? and businesstype = '9999999' ", applySerialNo);
			}
			//无具体产品，按流水贷计算
			if("TURNOVER".equals(preferredResult)){
				// The turnover path scores under the fixed product code "1019999" and writes its
				// result to scorecard_consule rather than to business_result.
				JSONObject topJson = null;
				if(CallDSDEUtils.ficoSwitch()){
					// 读取FICO评分结果
					topJson = buildParamFico(applySerialNo, "1019999", reportNo, transaction);
				}else{
					topJson = buildParam(dspsUrl, customerName, applySerialNo, certId, reportNo, customerTypeCode, "1019999", orgId);
				}
				// A null response, or any RETCODE other than "SUC000", leaves every level and the
				// commission level unchanged.
				if(topJson != null && topJson.getString("RETCODE").equals("SUC000")){
					String retisok = topJson.getString("ISOK");
					String scoreLevel = topJson.getString("SCORELEVEL");
					String retreportno = topJson.getString("REPORTNO");
					paylevel = topJson.getString("PAYLEVEL");
					String sserialno = topJson.getString("SERIALNO");
					// ISOK "false" replaces the returned level with L, whatever level the scorer
					// sent.
					if("false".equals(retisok)){
						scoreLevel = "L";
					} else {
						passFlag = "1";
					}
					executeUpdate(transaction, " update scorecard_consule sc set sc.finalscorelevel = ?,sc.relativeserialno= ?  where sc.applyserialno = ? ", scoreLevel, sserialno, applySerialNo);
					// buildParamFico always returns an empty PAYLEVEL, so with the switch on the
					// commission level is set to an empty string.
					executeUpdate(transaction, " update apply_loan_info al set al.commissionlevel = ? where al.serialno = ?", paylevel, applySerialNo);
							
					System.out.println("申请编号["+applySerialNo+"]修改产品[流水贷(无具体金额)]的评分级别为["+scoreLevel+"],是否通过标识为["+retisok+"]");
				}
			} else if("TRUE".equals(preferredResult)){//进行评分卡过滤的计算
				//获取所有产品和级别
				asps = transaction.conn.prepareStatement(" select br.serialno,br.businesstype,br.businesstypename from business_result br where br.applyserialno = ? and businesstype != '9999999' ");
				asps.setString(1, applySerialNo);
				asrs = asps.executeQuery();
				while(asrs.next()){
					businessSerialNo = DataConvert.toString(asrs.getString("serialno"));
					businessType = DataConvert.toString(asrs.getString("businesstype"));
					businesstypename = DataConvert.toString(asrs.getString("businesstypename"));
					
					JSONObject topJson = null;
					if(CallDSDEUtils.ficoSwitch()){
						// 读取FICO评分结果
						topJson = buildParamFico(applySerialNo, businessType, reportNo, transaction);
					}else{
						topJson = buildParam(dspsUrl, customerName, applySerialNo, certId, reportNo, customerTypeCode, businessType, orgId);
					}
					
					if(topJson != null && topJson.getString("RETCODE").equals("SUC000")){
						String retisok = topJson.getString("ISOK");
						String scoreLevel = topJson.getString("SCORELEVEL");
						// reportNo is overwritten with the returned REPORTNO and passed into the
						// next product's request.
						reportNo = topJson.getString("REPORTNO");
						String sserialno = topJson.getString("SERIALNO");
						if("false".equals(retisok)){
							scoreLevel = "L";
						} else {
							passFlag = "2";
						}
						
						// The relative serial number is also copied to the history row found
						// through brserialno.
						executeUpdate(transaction, " update business_result br set br.scorelevel = ?,br.relativeserialno= ?  where br.serialno = ?  ", scoreLevel, sserialno, businessSerialNo);
						executeUpdate(transaction, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", sserialno, businessSerialNo);
						System.out.println("申请编号["+applySerialNo+"]修改产品["+businesstypename+"]的评分级别为["+scoreLevel+"],是否通过标识为["+retisok+"]");
					}
				}
				//按范围和条件查询最高额度的可用产品
				StringBuffer sqlPerson = new StringBuffer(" select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, br.scorelevel from business_result br where br.applyserialno = ? and businesstype != '9999999' ");
				if("TRUE".equals(scoreFlag) && "2".equals(sex) && ("020".equals(dspcCustomerType)||"01030".equals(dspcCustomerType)) && ("S".equals(marriage) || "D".equals(marriage) || "W".equals(marriage))){
					sqlPerson.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S')  order by br.highloanablefund desc )a where rownum =1");
				} else {
					sqlPerson.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') order by br.highloanablefund desc )a where rownum =1");
				}
				ps = transaction.conn.prepareStatement(sqlPerson.toString());
				ps.setString(1, applySerialNo);
				rs = ps.executeQuery();
				
				String finalScoreLevel;
				// The chosen product is scored once more. Its PAYLEVEL becomes the commission
				// level, and with passFlag "2" the row is marked checked, so the notice helpers
				// select it.
				if(rs.next()){// 有按照银行设置优选产品
					businessSerialNo = DataConvert.toString(rs.getString("serialno"));
					businessType = DataConvert.toString(rs.getString("businesstype"));
					businesstypename = DataConvert.toString(rs.getString("businesstypename"));
					// finalScoreLevel is the level read before this second scoring call.
					finalScoreLevel = DataConvert.toString(rs.getString("scorelevel"));
					
					JSONObject topJson = null;
					if(CallDSDEUtils.ficoSwitch()){
						// 读取FICO评分结果
						topJson = buildParamFico(applySerialNo, businessType, reportNo, transaction);
					}else{
						topJson = buildParam(dspsUrl, customerName, applySerialNo, certId, reportNo, customerTypeCode, businessType, orgId);
					}
					
					if(topJson != null && topJson.getString("RETCODE").equals("SUC000")){
						String retisok = topJson.getString("ISOK");
						String scoreLevel = topJson.getString("SCORELEVEL");
						String retreportno = topJson.getString("REPORTNO");
						paylevel = topJson.getString("PAYLEVEL");//佣金级别
						String sserialno = topJson.getString("SERIALNO");
						if("false".equals(retisok)){
							scoreLevel = "L";
						} else {
							passFlag = "2";
						}
						if("2".equals(passFlag)){//评分通过时将产品置为选中
							executeUpdate(transaction, " update business_result br set br.checked = '1', br.scorelevel = ?,br.relativeserialno= ? where br.serialno = ?  ", scoreLevel, sserialno, businessSerialNo);
						} else {//仅更新产品级别
							executeUpdate(transaction, " update business_result br set br.scorelevel = ?,br.relativeserialno= ? where br.serialno = ?  ", scoreLevel, sserialno, businessSerialNo);
						}
						executeUpdate(transaction, " update business_result_history br set br.relativeserialno= ? where br.brserialno = ?  ", sserialno, businessSerialNo);
						System.out.println("申请编号["+applySerialNo+"]修改产品["+businesstypename+"]的评分级别为["+scoreLevel+"],是否通过标识为["+retisok+"]");
					}
				} else {
					// With no usable product, the final level is M if any row is at M, the
					// car-loan default row included, and L otherwise.
					StringBuffer xsqlPerson = new StringBuffer(" select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename, br.scorelevel from business_result br where br.applyserialno = ?  and br.scorelevel = 'M' order by br.highloanablefund desc )a where rownum =1");
					ps = transaction.conn.prepareStatement(xsqlPerson.toString());
					ps.setString(1, applySerialNo);
					rs = ps.executeQuery();
					if(rs.next()){//有产品是M级别
						finalScoreLevel = "M";
					} else {
						finalScoreLevel = "L";
					}
				}
				
				System.out.println("申请编号["+applySerialNo+"]修改最终["+businesstypename+"]的评分级别为["+finalScoreLevel+"]");
				// Writes the final level for the whole application. paylevel stays "0" when the
				// chosen product was not scored successfully.
				executeUpdate(transaction, " update scorecard_consule sc set sc.finalscorelevel = ? where sc.applyserialno = ? ", finalScoreLevel, applySerialNo);
				//更新佣金等级
				executeUpdate(transaction, " update apply_loan_info al set al.commissionlevel = ? where al.serialno = ?", paylevel, applySerialNo);
				// The TRUE path commits here, before run() goes on to write the notices. The
				// TURNOVER path leaves its writes for the commit in run().
				transaction.conn.commit();
				
			} 
			
			// Commission is calculated only for channel applications whose passFlag is "1" or "2".
			if(isChannel && !"0".equals(passFlag)){//渠道版评分通过时计算该笔业务的佣金
				new CommissionCalculationService().calcCommisionScale(transaction, applySerialNo,paylevel);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(rs != null) rs.close();
				if(asrs != null) asrs.close();
				if(asps != null) asps.close();
				if(ps != null) ps.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 调用信贷系统获取产品评分卡结果
	 * @param dspsUrl 服务地址
	 * @param customerName	客户姓名
	 * @param applySerialNo 申请编号
	 * @param certId	身份证号
	 * @param reportNo	调查报告
	 * @param customerType	客户类型
	 * @param businessType	业务类型
	 * @param orgId	机构编号
	 */
	public JSONObject buildParam(String dspsUrl, String customerName, String applySerialNo, 
										String certId, String reportNo, String customerType, String businessType, String orgId){
		// The request fields mirror the arguments, and TYPEID is always "2".
		JSONObject json = new JSONObject();
		json.put("CHANNEL", "DISP");
		json.put("CUSTOMERNAME", customerName);
		json.put("APPLYID", applySerialNo);
		json.put("CERTID", certId);
		json.put("REPORTNO", reportNo);
		json.put("CUSTOMERTYPE", customerType);
		json.put("PRODUCTID", businessType);
		json.put("ORGID", orgId);
		json.put("TYPEID", "2");
		//已发送过通知且开启签后开关时为二次优选
		if(!"".equals(sendNotice) && "TRUE".equals(isVerifyFirst)){
			json.put("STAGE", "1");
		} else {
			json.put("STAGE", "0");
		}
		//调用信贷系统，返回产品评分卡结果
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		// Posts to the DSPS_S_001 endpoint under DSPS_URL. The response is returned even when its
		// code is a failure, and the method returns null when doPost returns null.
		JSONObject outjson = httpClientUtils.doPost(dspsUrl+"DSPS_S_001", json.toString());
		if(outjson != null){
			String retCode = DataConvert.toString(outjson.getString("RETCODE"));
			// Failure codes starting with F send an alert mail with RETMSG, except F00005, which
			// is returned without a mail.
			if(retCode.startsWith("F") && !"F00005".equals(retCode)){
				String retMsg = DataConvert.toString(outjson.getString("RETMSG"));
				DspcConstants.sendMail(applySerialNo, retMsg);
			}
		}
		return outjson;
	}
	
	/**
	 * Binds each parameter as a string in order and closes the statement even when execution
	 * fails. No caller here uses the row count it returns.
	 */
	private static int executeUpdate(Transaction transaction, String sql, String... params) throws SQLException {
		PreparedStatement stmt = transaction.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			return stmt.executeUpdate();
		} finally {
			stmt.close();
		}
	}
	
	/**
	 * Returns column 1 of the first row, or null when the query finds no row. Any further rows are
	 * ignored.
	 */
	private static String queryString(Transaction transaction, String sql, String... params) throws SQLException {
		PreparedStatement stmt = transaction.conn.prepareStatement(sql);
		ResultSet result = null;
		try {
			for (int i = 0; i < params.length; i++) {
				stmt.setString(i + 1, params[i]);
			}
			result = stmt.executeQuery();
			return result.next() ? result.getString(1) : null;
		} finally {
			if (result != null) result.close();
			stmt.close();
		}
	}
	
	/**
	 * Builds a response in buildParam's JSON shape from stored product selections, with no remote
	 * call. The lookup uses the applyid field, not the applyserialno argument, which only fills
	 * SERIALNO, so run() must have set applyid for this application first.
	 */
	public JSONObject buildParamFico(String applyserialno, String businessType, String reportNo, Transaction transaction){
		JSONObject outjson = null;
		try {
			//获取FICO结果
			List<ProductSelected> list = new DecisionResult().getProductSelected(transaction, applyid, "002");
			//有评分卡数据记录
			if(list != null && list.size() > 0) {
				String ficoResult = "";
				outjson = new JSONObject();
				for (int i = 0; i < list.size(); i++) {
					// The first entry whose product code equals businessType is used, and a null
					// code never matches.
					if (list.get(i).getProductCode() != null && list.get(i).getProductCode().equals(businessType)) {
						ficoResult = list.get(i).getRiskScoreLevel();
						break;
					}
				}
				// A found level gives SUC000, with ISOK "false" only for L; for example, "M" gives
				// ISOK "true". An empty or missing level gives F00001, which the callers treat as
				// unscored.
				if(ficoResult != null && ! "".equals(ficoResult)) {
					outjson.put("RETCODE", "SUC000");
					outjson.put("RETMSG", "");
					outjson.put("ISOK", !"L".equals(ficoResult)? "true": "false");
					outjson.put("SCORELEVEL", ficoResult);
					outjson.put("PAYLEVEL", "");
					outjson.put("REPORTNO", reportNo);//调查报告
					outjson.put("SERIALNO", applyserialno);//业务流水
				} else {
					//无该产品的评分结果
					outjson.put("RETCODE", "F00001");
					outjson.put("RETMSG", "");
					outjson.put("ISOK", "false");
					outjson.put("SCORELEVEL", "");
					outjson.put("PAYLEVEL", "");
					outjson.put("REPORTNO", reportNo);//调查报告
					outjson.put("SERIALNO", applyserialno);//业务流水
				}
			}
			if(outjson != null){
				String retCode = DataConvert.toString(outjson.getString("RETCODE"));
				if(retCode.startsWith("F") && !"F00005".equals(retCode)){
					String retMsg = DataConvert.toString(outjson.getString("RETMSG"));
				}
			}
		} catch (Exception e) {
			// Exceptions are printed and swallowed, and the method then returns whatever outjson
			// held, which can be null.
			e.printStackTrace();
		}
		return outjson;
	}
	
	
}

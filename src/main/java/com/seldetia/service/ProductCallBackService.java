/*
 * Processes a decision-engine callback for one application and writes its scoring outcome to the
 * database. callBack loads the application's aheadwill_info row into instance fields. It checks
 * that the row is waiting for third-party data (isscore "2") and that the response carries
 * products or rule decisions, then calls callBackScore, which derives isok, RiskScoreLevel,
 * RiskScore, isSmall and flag into further fields. Depending on isdspc and the prefix of
 * dspcrelativeserialno, it then hands over to callBackDSPC, which updates the channel application
 * in apply_loan_info and sends channel notices, or to callBackDSPM, which records the score card
 * and sends mails. These steps pass data through the fields rather than through parameters, so
 * they depend on running in that order on the same instance. Most paths write a code and msg into
 * the reply's constantsList and log the call through CallDSDEUtils.updateCallDSDE, and several
 * methods commit tx part way through.
 */
package com.seldetia.service;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.UpdateScoreCardConsole;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.ICallBackDSDE;
import com.velvora.impl.szpab.interfaces.instance.ProductResultEmail;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.ProductSelected;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.ChannelAutoConfirmService;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ProductCallBackService implements ICallBackDSDE {
	/**
	 * Highest applicant riskscore for the application, as read by callBackScore; stored in SCORE
	 * by both scorecard_consule inserts.
	 */
	private String RiskScore = "";
	/**
	 * Level such as S, H, M, X or L chosen by callBackScore, or "" when no level applies; written
	 * to scorecard and aheadwill rows.
	 */
	private String RiskScoreLevel = "";
	private String RiskLevel = "";
	/**
	 * "true", "false" or "" as set by callBackScore; callBackDSPC and callBackDSPM branch on it,
	 * and "" counts as neither pass nor fail in callBackDSPM.
	 */
	private String isok = "";
	/**
	 * Loaded by callBack from aheadwill_info; "1" marks a channel application and "0" a direct one
	 * when routing.
	 */
	private String isdspc;
	private String certtype;
	private String certid;
	private String customername;
	private String newcustomertype;
	private String dspcrelativeserialno;
	private String RETMSG;
	private String RETCODE;
	private String applyID;
	/**
	 * Only callBackScore changes it, and only to "1" when the level is X; nothing in this class
	 * sets it back to "0".
	 */
	private String isSmall = "0";
	private String isscore;
	private String OPERATEORGID;
	private String operateuserid;
	private String SaleEmall;
	private String ScoreEmailStatus;
	private String businesstype;
	/**
	 * Set to true by callBackScore once a SUC000 response is scored; callBack, callBackDSPC and
	 * callBackDSPM act only when it is true.
	 */
	private boolean flag = false;
	private String primaryProduct;
	/**
	 * Filled from aheadwill_info.flag (selected as Sflag), not from the boolean flag field.
	 */
	private String aiFlag = "";
	private String reportno;
	private String FaceToSignFlag;
	private String ChargeLotFlag;
	private String mobiletelephone;
	private String newRiskLevel;
    /**
     * Risk flag copied into every channel notice as RISKFLAG; callBackScore and
     * updateChannelProductResult overwrite it, and "0" is the fallback.
     */
    private String sRiskflag = "0";
    /**
     * Product code confirmed for the channel notice by updateChannelProductResult; when it is not
     * empty, it selects the product whose risk flag is sent.
     */
    private String sBusinessType = "";
    /**
     * "020" when isSmall is "1", otherwise "010"; used with sBusinessType to find the risk flag of
     * the confirmed product.
     */
    private String sPrimaryProduct = "";
	@SuppressWarnings({ "deprecation", "finally" })
	@Override
	public JSONTransaction callBack(DecisionResult result, JSONTransaction jsonTrtranscation, Transaction tx)
			throws Exception {
		try {
			// These callback values feed every later step and the final updateCallDSDE log row, so
			// they are captured before anything can fail.
			applyID = result.getAPPLY_ID();
			RETCODE = result.getRETCODE();
			RETMSG = result.getRETMSG();
			// The two subselects take the lowest SALE_MANAGER uuid and the company mail for the
			// operating user; both columns are null when no manager row matches.
			String sSql = "select a.mobiletelephone, a.primaryproduct,a.businesstype, a.flag as Sflag,a.ChargeLotFlag,a.FaceToSignFlag,a.isdspc,a.customername,a.certtype,a.certid,a.newcustomertype,a.dspcrelativeserialno,isscore,OPERATEORGID,(select min(uuid) from SALE_MANAGER where serialno=a.operateuserid) as operateuserid,(select companyemil from SALE_MANAGER where serialNo=a.operateuserid ) as SaleEmall,ScoreEmailStatus,a.businesstype,a.reportno,a.primaryProduct  from aheadwill_info a where a.serialno = ? ";
			System.out.println(sSql);
			PreparedStatement pst = tx.conn.prepareStatement(sSql);
			pst.setString(1, applyID);
			ResultSet rs = pst.executeQuery();
			// With no matching row the fields keep earlier values; on a fresh instance isscore
			// stays null, so the status check below rejects the callback.
			if (rs.next()) {
				isdspc = DataConvert.toString(rs.getString("isdspc"));
				certtype = DataConvert.toString(rs.getString("certtype"));
				certid = DataConvert.toString(rs.getString("certid"));
				customername = DataConvert.toString(rs.getString("customername"));
				newcustomertype = DataConvert.toString(rs.getString("newcustomertype"));
				dspcrelativeserialno = DataConvert.toString(rs.getString("dspcrelativeserialno"));
				isscore = DataConvert.toString(rs.getString("isscore"));
				OPERATEORGID = DataConvert.toString(rs.getString("OPERATEORGID"));
				operateuserid = DataConvert.toString(rs.getString("operateuserid"));
				SaleEmall = DataConvert.toString(rs.getString("SaleEmall"));
				ScoreEmailStatus = DataConvert.toString(rs.getString("ScoreEmailStatus"));
				businesstype = DataConvert.toString(rs.getString("businesstype"));
				reportno = DataConvert.toString(rs.getString("reportno"));
				primaryProduct = DataConvert.toString(rs.getString("primaryproduct"));
				businesstype = DataConvert.toString(rs.getString("businesstype"));
				aiFlag = DataConvert.toString(rs.getString("Sflag"));
				ChargeLotFlag = DataConvert.toString(rs.getString("ChargeLotFlag"));
				FaceToSignFlag = DataConvert.toString(rs.getString("FaceToSignFlag"));
				mobiletelephone = DataConvert.toString(rs.getString("mobiletelephone"));
			}
			rs.close();
			pst.close();
			// Only an application waiting for third-party data (isscore "2") is processed; any
			// other status replies F00001 with the status and applyID appended to msg.
			if (!"2".equals(isscore)) {
				jsonTrtranscation.constantsList.put("code", "F00001");
				jsonTrtranscation.constantsList.put("msg", "当前数据状态非等待三方数据返回状态" + isscore + applyID);
				CallDSDEUtils.updateCallDSDE(tx, applyID, "003", "F00001", RETMSG,
						"com.seldetia.service.ProductCallBackService");
			} else if (result.getDecisionResponse() == null
					|| (result.getDecisionResponse().getProductSelected() == null
							|| result.getDecisionResponse().getProductSelected().size() == 0)
							&& (result.getDecisionResponse().getRuleDecision() == null
									|| result.getDecisionResponse().getRuleDecision().size() == 0)) {
				jsonTrtranscation.constantsList.put("code", "F00001");
				jsonTrtranscation.constantsList.put("msg", "FICO返回数据异常 DecisionResponse 003" + applyID);
				CallDSDEUtils.updateCallDSDE(tx, applyID, "003", "F00001", RETMSG,
						"com.seldetia.service.ProductCallBackService");
			} else {
				// callBackScore fills isok, RiskScoreLevel, isSmall and flag, and may put F00001
				// into the reply when scoring data is missing.
				jsonTrtranscation = callBackScore(result, jsonTrtranscation, tx, dspcrelativeserialno);
				if (flag && !"F00001".equals(jsonTrtranscation.constantsList.get("code"))) {
					// Channel applications need isdspc "1" and a related serial starting with
					// "DS"; a null serial throws here and is handled by the catch below.
					if ("1".equals(isdspc) && "2".equals(isscore) && dspcrelativeserialno.startsWith("DS")) { // 渠道处理
						jsonTrtranscation = callBackDSPC(result, jsonTrtranscation, tx);
					} else if (("0".equals(isdspc) || dspcrelativeserialno.startsWith("A")) && "2".equals(isscore)) {
						jsonTrtranscation = callBackDSPM(result, jsonTrtranscation, tx);
					}
				}
			}
		} catch (Exception e) {
			// Any exception from the steps above, including SQL errors and null lookups, becomes
			// an F00001 reply with the call logged as failed.
			jsonTrtranscation.constantsList.put("code", "F00001");
			jsonTrtranscation.constantsList.put("msg", "DSPM系统异常" + applyID);
			CallDSDEUtils.updateCallDSDE(tx, applyID, "003", "F00001", RETMSG,
					"com.seldetia.service.ProductCallBackService");
			e.printStackTrace();
		} finally {
			// Returning from finally hands the reply back even if the logging in the catch block
			// throws, and that exception is dropped.
			return jsonTrtranscation;
		}
	}

	/**
	 * Finishes a channel application when the response is SUC000 and scoring set flag. It replaces
	 * the score card for dspcrelativeserialno, marks apply_loan_info as rejected or as
	 * product-ready, moves aheadwill_info to isscore "3", and inserts a new scorecard_consule row.
	 * The SUC000 reply and log are written even when the gate skips the work; an exception from
	 * insertBusinessResult stops before them.
	 */
	@SuppressWarnings("deprecation")
	public JSONTransaction callBackDSPC(DecisionResult result, JSONTransaction jsonTrtranscation, Transaction tx)
			throws Exception {

		String currentTime = DateTools.getCurrentTime();
		if ("SUC000".equals(RETCODE) && flag) {
			// Old score cards for the channel serial are removed first so that the single insert
			// below is the only row for it.
			executeUpdate(tx, "delete scorecard_consule where applyserialno = ?", dspcrelativeserialno);
			// A failed score rejects the loan (reject 2, productpre 5, issmall 0) and sends the
			// "not admitted" notice. "true" and "" both take the else branch.
			if (isok.equals("false")) {
				sRiskflag = "0";
				executeUpdate(tx,
						" update apply_loan_info set reject = 2,productpre = '5',issmall='0' where serialno = ? ",
						dspcrelativeserialno);
				insertNoticeMessage(tx, certid, customername, dspcrelativeserialno, "2");
			} else {
				// Within callBack's routing this serial always starts with "DS", so the channel
				// code decides between storing a product result and only setting productpre 4.
				String sChannelcode = DataConvert
						.toString(queryString(tx, "select channelcode from apply_loan_info where serialno = ?",
								dspcrelativeserialno));
				if (dspcrelativeserialno.startsWith("DS") && !sChannelcode.equals("0")) {
					executeUpdate(tx, " update apply_loan_info al set al.productpre = '5',issmall=? where serialno = ?",
							isSmall, dspcrelativeserialno);
					// insertBusinessResult picks the best product and sends the channel notice;
					// the productpre and issmall update above is already in the transaction it
					// commits.
					insertBusinessResult(tx, dspcrelativeserialno,result);
				} else {
					executeUpdate(tx, " update apply_loan_info al set al.productpre = '4',issmall=? where serialno = ?",
							isSmall, dspcrelativeserialno);
				}
			}
			// The null condition keeps the first scoring time; later callbacks for the same
			// application leave it unchanged.
			executeUpdate(tx, " update apply_loan_info al set al.FIRSTCALCSCORETIME = ? "
					+ " where serialno = ? and al.FIRSTCALCSCORETIME is null ", currentTime, dspcrelativeserialno);
			// Setting isscore to "3" takes the record out of the waiting state, so a repeated
			// callback for the same applyID fails the status check in callBack.
			executeUpdate(tx, " update AheadWill_Info awi set awi.isscore = '3', awi.PreScoreUserID = ?"
					+ ",awi.PreScoreOrgID = ?,awi.PreScoreFlag = '1',awi.PreScoreDate=?"
					+ ",awi.PreScoreIsOK=?,awi.scorelevel=? where serialno = ?",
					operateuserid, OPERATEORGID, currentTime, isok, RiskScoreLevel, applyID);
			// The serial is generated after the delete and shares tx, so the new row cannot
			// collide with the old one removed above.
			String serialNo = DBFunction.getSerialNo("scorecard_consule", "SerialNo", tx);
			// Report number comes from the credit upload of the channel application; queryString
			// gives null when there is none.
			String reportNo = queryString(tx,
					" select c.reportno from credit_upload_info c where c.applyserialno = ? ", dspcrelativeserialno);
			// RiskScoreLevel fills both SCORELEVEL and FINALSCORELEVEL; CONSULEUSER is fixed to
			// 'system' and defaultserialno is left empty.
			executeUpdate(tx,
					"insert into scorecard_consule (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, CONSULETIME, SCORE, CONSULEUSER,CUSTOMERTYPE, APPLYSERIALNO, SCORELEVEL, REPORTNO, FINALSCORELEVEL,isok,defaultserialno,isSmall,RiskLevel)values "
							+ "(?, ?, ?, ?, ?, ?, 'system', ?, ?, ?, ?, ?, ?, '', ?, ?)",
					serialNo, customername, certtype, certid, currentTime, RiskScore, newcustomertype,
					dspcrelativeserialno, RiskScoreLevel, reportNo, RiskScoreLevel, isok, isSmall, RiskLevel);
		}

		jsonTrtranscation.constantsList.put("code", "SUC000");
		jsonTrtranscation.constantsList.put("msg", "处理成功");
		CallDSDEUtils.updateCallDSDE(tx, applyID, "003", RETCODE, RETMSG,
				"com.seldetia.service.ProductCallBackService");
		return jsonTrtranscation;
	}

	/**
	 * Stores the single best product as the channel result. Errors are printed and rethrown
	 * unchecked, so callBackDSPC does not reply SUC000.
	 */
	@SuppressWarnings("deprecation")
	public void insertBusinessResult(Transaction tx, String serialno,DecisionResult result) {
		PreparedStatement pst = null;
		PreparedStatement pssql = null;
		PreparedStatement psQuery = null;
		try {
			// 17 placeholders: the live result row carries scorelevel, which the history insert
			// does not.
			String sSql = "insert into business_result (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,"
					+ "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,FROMFLAG,ISSMALL,scorelevel) values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			String sHisSql = "insert into business_result_history (SERIALNO, APPLYSERIALNO, BUSINESSTYPE, BUSINESSTYPENAME, CHECKED, INPUTUSER, INPUTTIME,"
					+ "UPDATEUSER, HIGHLOANABLEFUND, LOANPERIOD, GROSSINTEREST, MONTHLYAMOUNT, MONTHCOSTING, APPLICATIONMATERIAL,BRSERIALNO,ISSMALL) values "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Earlier results for the channel application are cleared so that this call leaves at
			// most one checked business_result row for it; history rows are kept.
			executeUpdate(tx, "delete business_result where applyserialno = ?", serialno);
			pst = tx.conn.prepareStatement(sSql);
			pssql = tx.conn.prepareStatement(sHisSql);
			String sProductCode = "";
			String sBusinessTypeName = "";
			String sLoanAmt = "";
			String sLoanTerm = "";
			String sRiskscorelevel = "";
			// Candidates are products with entryflag 1 and a 36-month term from the recent node
			// 002 or 003 decisions, excluding level L. They are sorted by loan amount descending,
			// so the largest wins, and ties go to the lower primaryproduct. The amount is divided
			// by 10000, so 300000 is stored as 30, matching the 万元 wording in the notice.
			psQuery = tx.conn.prepareStatement(
					"select p.productcode,b.typename,p.loanamt/10000 loanamt,p.loanterm,p.riskscorelevel from decisionresponse d, productselected p,business_type b where"
							+ " p.productcode = b.typeno and p.entryflag = '1' and p.loanterm = '36' and d.serialno = p.decisionresponseserialno "
							+ "and isrecent = '1' and d.applyserialno = ? and p.riskScoreLevel != 'L' and d.enginenode in ('002', '003') "
							+ "order by nvl(p.loanamt,0) desc,p.primaryproduct ");
			// The decision rows are keyed by applyID, the aheadwill serial, while results are
			// stored under the channel serial passed in.
			psQuery.setString(1, applyID);
			ResultSet rs = psQuery.executeQuery();
			// Only the first, highest-amount candidate is stored.
			if (rs.next()) {
				String sbrSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT", "SerialNo", "", null);
				String sbraSerialNo = DBFunction.getSerialNo("BUSINESS_RESULT_HISTORY", "SerialNo", "", null);
				String sNowDate = DateTools.getCurrentOSTime();
				sProductCode = DataConvert.toString(rs.getString("ProductCode"));
				sBusinessTypeName = DataConvert.toString(rs.getString("typename"));
				sLoanAmt = DataConvert.toString(rs.getString("LoanAmt"));
				sLoanTerm = DataConvert.toString(rs.getString("Loanterm"));
				sRiskscorelevel = DataConvert.toString(rs.getString("riskScoreLevel"));
				pst.setString(1, sbrSerialNo);
				pst.setString(2, serialno);
				pst.setString(3, sProductCode);
				pst.setString(4, sBusinessTypeName);
				// CHECKED is "1" on the live row and "0" on the history row, which points back to
				// the live row through BRSERIALNO.
				pst.setString(5, "1");
				pst.setString(6, "sys");
				pst.setString(7, sNowDate);
				pst.setString(8, "sys");
				pst.setString(9, sLoanAmt);
				pst.setString(10, sLoanTerm);
				pst.setString(11, "");
				pst.setString(12, "");
				pst.setString(13, "");
				pst.setString(14, "");
				pst.setString(15, "");
				pst.setString(16, "");
				pst.setString(17, sRiskscorelevel);
				pst.addBatch();

				pssql.setString(1, sbraSerialNo);
				pssql.setString(2, serialno);
				pssql.setString(3, sProductCode);
				pssql.setString(4, sBusinessTypeName);
				pssql.setString(5, "0");
				pssql.setString(6, "sys");
				pssql.setString(7, sNowDate);
				pssql.setString(8, "sys");
				pssql.setString(9, sLoanAmt);
				pssql.setString(10, sLoanTerm);
				pssql.setString(11, "");
				pssql.setString(12, "");
				pssql.setString(13, "");
				pssql.setString(14, "");
				pssql.setString(15, sbrSerialNo);
				pssql.setString(16, "");
				pssql.addBatch();
				// Each batch holds one row; the live row is written before its history copy.
				pst.executeBatch();
				pssql.executeBatch();
				// "TRUE" asks updateChannelProductResult to build the notice from the checked
				// business_result row just inserted; that method commits tx.
				updateChannelProductResult(tx, serialno, "TRUE", certid, customername,mobiletelephone, "PASS",result);
			} else {
				// With no qualifying product the application is closed: loan status 90, aheadwill
				// Flag 10, a status-change record and a "not passed" notice.
				executeUpdate(tx, " update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ",
						serialno);
				executeUpdate(tx,
						" update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ",
						serialno);
				LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
				loanStatusChangeService.insertLoanStatusChange(tx, serialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
						DateTools.getCurrentTime());
				JSONObject jobj = new JSONObject();
				jobj.put("APPLYSERILANO", serialno);
				jobj.put("TITLE", "[客户:" + customername + "]产品初评结果");
				jobj.put("RESULTTYPE", "30");
				// sRiskflag still holds the value callBackScore derived for the application's own
				// product.
				jobj.put("RISKFLAG", sRiskflag);
                jobj.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："+customername+"，证件号码："+certid+"]，综合评分暂未通过。谢谢。");
                String DISP_URL = EnvTools.getProperty("DISP_URL") + "loanResultBack";
				NoticeMessageService noticeMessageService = new NoticeMessageService();
				NoticeMessages noticeMessages = new NoticeMessages("DISP", DISP_URL, jobj.toString(),
						"0", DateTools.getCurrentTime(), "0", "", "", serialno, "3");
				noticeMessageService.insertNoticeMessage(tx, noticeMessages);
				// Commits all work in tx so far, including the updates callBackDSPC made before
				// calling this method.
				tx.conn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (pst != null)
					pst.close();
				if (pst != null)
					pssql.close();
				if (psQuery != null)
					psQuery.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds and queues the channel notice for a product result, then commits tx. The isyouxuan
	 * mode decides the outcome: "TRUE" reads the stored business_result, "TURNOVER" looks at final
	 * score levels, and "FALSE" uses productResult. A passing outcome sets sBusinessType and
	 * replace mark "4", or "" on the first TRUE path, and triggers autoConfirm after the commit. A
	 * failing outcome closes the loan with status 90 and mark "3". Any other mode sends a notice
	 * without RESULTTYPE or DETAIL.
	 */
	@SuppressWarnings("deprecation")
	public void updateChannelProductResult(Transaction tx, String applyserialno, String isyouxuan, String certid,
			String customername,String mobile, String productResult,DecisionResult result) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			String replaceMark = "";
			ARE.getLog().info("------------插入渠道产品优选结果通知Begin------------");
			String preCommission = "";
			// Commission data is read only for applications with isprecalulation '1'; otherwise
			// preCommission stays "0" and the scale "", and the commission sentence is left out.
			String sSelect = "select precommission,channelCommisionScale from apply_loan_info al  where isprecalulation='1' and al.serialno = ?";
			pst = tx.conn.prepareStatement(sSelect);
			pst.setString(1, applyserialno);
			boolean isConfirm = false;
			rs = pst.executeQuery();
			preCommission = "0";
			String channelCommisionScale = "";
			if (rs.next()) {
				preCommission = DataConvert.toString(rs.getString("precommission"));
				channelCommisionScale = DataConvert.toString(rs.getString("channelCommisionScale"));
			}
			JSONObject jobj = new JSONObject();
			jobj.put("APPLYSERILANO", applyserialno);
			jobj.put("TITLE", "[客户:" + customername + "]产品初评结果");
			System.out.println("[客户:" + customername + "]产品初评结果[" + isyouxuan + "]申请编号["+applyserialno+"]");
			if ("TRUE".equals(isyouxuan)) {
				StringBuffer sb = new StringBuffer();
				sb.append(
						" select  br.businesstype,br.businesstypename,br.highloanablefund,br.loanperiod,br.monthlyamount,br.monthcosting,br.applicationmaterial from business_result br where br.applyserialno = ?"
								+ " and br.checked = '1' ");
				// Only a checked row with level H, S, M or X counts as a hooked product; its fund
				// is already in ten-thousands as stored by insertBusinessResult.
				sb.append(" and (br.scorelevel = 'H' or br.scorelevel = 'S' or br.scorelevel = 'M' or br.scorelevel = 'X') ");
				pst = tx.conn.prepareStatement(sb.toString());
				pst.setString(1, applyserialno);
				 rs = pst.executeQuery();
				if (rs.next()) { // 挂钩产品成功生成通知
					isConfirm = true;
					sBusinessType = DataConvert.toString(rs.getString("businesstype"));
					String mouth_profit = DataConvert.toString(rs.getString("highloanablefund"));
					String sBusinessTypeName = DataConvert.toString(rs.getString("businesstypename"));
					jobj.put("RESULTTYPE", "30");
					// The commission sentence needs a scale that is neither "0" nor empty. For
					// example, scale "1.5" and preCommission "800" produce
					// "...获得佣金800元（最终佣金金额以放款金额1.5%为准。）".
					if (!"0".equals(channelCommisionScale) && !"".equals(channelCommisionScale)) {
						jobj.put("DETAIL", "你推荐的客户（" + customername
								+ "，" + mobile + "）通过初评，初评产品为"+sBusinessTypeName+"，初步可贷金额"
								+ mouth_profit + "万元。预计审批通过后将获得佣金" + preCommission
								+ "元（最终佣金金额以放款金额"+channelCommisionScale+"%为准。）。");
					} else {
                        jobj.put("DETAIL", "你推荐的客户（" + customername
                                + "，" + mobile + "）通过初评，初评产品为"+sBusinessTypeName+"，初步可贷金额"
                                + mouth_profit + "万元。");
                    }
				} else {
					// The fallback has no checked condition, so it can find an M row the first
					// query skipped, taking the one with the highest fund.
					StringBuffer sbdemo = new StringBuffer();
					sbdemo.append(
							" select a.scorelevel,a.serialno,a.businesstype,a.businesstypename,rownum from (select br.serialno,br.businesstype,br.businesstypename,");
					sbdemo.append(" br.scorelevel");
					sbdemo.append(" from business_result br where br.applyserialno = ? ");
					sbdemo.append(" and br.scorelevel = 'M' order by br.highloanablefund desc )a where rownum =1");
					pst = tx.conn.prepareStatement(sbdemo.toString());
					pst.setString(1, applyserialno);
					rs = pst.executeQuery();
					if (rs.next()) {// 是否M流水贷
						replaceMark = "4";
						isConfirm = true;
						jobj.put("RESULTTYPE", "30");
						// The turnover-loan product code is fixed here, and it is the code later
						// matched for RISKFLAG.
						sBusinessType = "1010010";
						if (!"0".equals(channelCommisionScale) && !"".equals(channelCommisionScale)) {
							jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile+ "）通过初评，"
									+ "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
						} else {
                            jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile + "）通过初评，"
                                    + "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
                        }
					} else { // 无可用产品，综合评分不通过
						replaceMark = "3";
						jobj.put("RESULTTYPE", "30");
						jobj.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："+customername+"，证件号码："+certid+"]，综合评分暂未通过。谢谢。");
						executeUpdate(tx,
								" update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", applyserialno);
						executeUpdate(tx,
								" update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ", applyserialno);
						LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
						loanStatusChangeService.insertLoanStatusChange(tx, applyserialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
								DateTools.getCurrentTime());
					}
				}
			} else if ("TURNOVER".equals(isyouxuan)) {
				// Starts as pass; any scorecard row with final level L or N turns it to fail. With
				// no scorecard rows at all, the application passes.
				String amlyHit = "T";
				PreparedStatement psScore = tx.conn.prepareStatement(
						" select sc.finalscorelevel from scorecard_consule sc where sc.applyserialno = ? ");
				try {
					psScore.setString(1, applyserialno);
					ResultSet rs1 = psScore.executeQuery();
					while (rs1.next()) {
						if ("L".equals(DataConvert.toString(rs1.getString("finalscorelevel")))
								|| "N".equals(DataConvert.toString(rs1.getString("finalscorelevel")))) {
							amlyHit = "F";
						}
					}
				} finally {
					psScore.close();
				}
				if ("F".equals(amlyHit)) {
					replaceMark = "3";
					executeUpdate(tx,
							" update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ",
							applyserialno);
					executeUpdate(tx, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ",
							applyserialno);
					LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
					loanStatusChangeService.insertLoanStatusChange(tx, applyserialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
							DateTools.getCurrentTime());
					jobj.put("RESULTTYPE", "30");
					jobj.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："+customername+"，证件号码："+certid+"]，综合评分暂未通过。谢谢。");
				} else {
					replaceMark = "4";
					isConfirm = true;
					jobj.put("RESULTTYPE", "30");
					sBusinessType = "1010010";
					if (!"0".equals(channelCommisionScale) && !"".equals(channelCommisionScale)) {
						jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile+ "）通过初评，"
								+ "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
					} else {
                        jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile+ "）通过初评，"
								+ "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
                    }
				}
			} else if ("FALSE".equals(isyouxuan)) {
                // In this mode the engine's product admission result alone decides pass or fail.
                System.out.println("渠道版申请编号："+applyserialno+",产品准入："+productResult);
				if ("PASS".equals(productResult)) {
					replaceMark = "4";
					isConfirm = true;
					jobj.put("RESULTTYPE", "30");
					sBusinessType = "1010010";
					if (!"0".equals(channelCommisionScale) && !"".equals(channelCommisionScale)) {
						jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile+ "）通过初评，"
								+ "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。若客户成功放款，该笔推荐将获得放款金额"+channelCommisionScale+"%佣金。");
					} else {
                        jobj.put("DETAIL", "你推荐的客户（" + customername + "，" + mobile + "）通过初评，"
                                + "初评产品为流水贷，初步可贷金额需客户提供进一步资料确定。");
                    }
				} else {
					replaceMark = "3";
					executeUpdate(tx,
							" update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ",
							applyserialno);
					executeUpdate(tx, " update AheadWill_Info set Flag='10',SaleReachFlag='02' where dspcrelativeserialno= ? ",
							applyserialno);
					LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
					loanStatusChangeService.insertLoanStatusChange(tx, applyserialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
							DateTools.getCurrentTime());
					jobj.put("RESULTTYPE", "30");
					jobj.put("DETAIL", "您好，我们已收到您的信息，客户详情[客户名称："+customername+"，证件号码："+certid+"]，综合评分暂未通过。谢谢。");
				}
			}
			
			// 根据是否小贷确定主产品
			if("1".equals(isSmall)){
				sPrimaryProduct = "020";
			}else{
				sPrimaryProduct = "010";
			}
			
			// The risk flag is looked up for the confirmed product under the primary product
			// above; a missing match yields "". In a failure branch sBusinessType keeps its
			// earlier value, which is "" on a fresh instance.
			if(!"".equals(sBusinessType)){
				sRiskflag = getRiskflag(result.getDecisionResponse().getProductSelected(), sPrimaryProduct, sBusinessType);
			}else{
				sRiskflag = "0";
			}
			jobj.put("RISKFLAG", sRiskflag);
			String DISP_URL = EnvTools.getProperty("DISP_URL") + "loanResultBack";
			NoticeMessageService noticeMessageService = new NoticeMessageService();
			NoticeMessages noticeMessages = new NoticeMessages("DISP", DISP_URL, jobj.toString(), "0",
					DateTools.getCurrentTime(), "0", "", "", applyserialno, replaceMark);
			noticeMessageService.insertNoticeMessage(tx, noticeMessages);
			// autoConfirm receives only the serial, not tx, so the notice and status changes are
			// committed before it runs.
			tx.conn.commit();
			// 初评通过时自动提交预约面签信息
			if (isConfirm) {
				System.out.println("渠道版自动提交预约面签信息到信贷系统,申请编号为："+applyserialno);
				ChannelAutoConfirmService cacs = new ChannelAutoConfirmService();
				cacs.autoConfirm(applyserialno);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is rethrown as is, so callers such as insertBusinessResult see the
			// failure.
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (pst != null)
					pst.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Completes a direct application when the response is SUC000 and flag is set. It replaces the
	 * scorecard_consule row for applyID and, by isok, writes card counts and mails, or marks the
	 * decision as vetoed. It then moves aheadwill_info to isscore "3", commits, runs
	 * AuditPendingActivation and commits again. If the gate fails, an alert mail is sent with
	 * RETMSG instead. The reply is SUC000 either way.
	 */
	@SuppressWarnings("deprecation")
	public JSONTransaction callBackDSPM(DecisionResult result, JSONTransaction jsonTrtranscation, Transaction tx)
			throws Exception {
		if ("SUC000".equals(RETCODE) && flag) {
			String SerialNo = "";// 记录编号
			// The delete keeps one score card per application; the serial is generated afterwards
			// in the same transaction.
			executeUpdate(tx, "delete scorecard_consule where applyserialno = ?", applyID);
			SerialNo = DBFunction.getSerialNo("ScoreCard_Consule", "SerialNo", tx);
			String currentTime = DateTools.getCurrentTime();
			executeUpdate(tx,
					"insert into ScoreCard_Consule(SerialNo,CustomerName,CertType,CertID,ConsuleTime,ConsuleOrg,ConsuleUser,CustomerType,SCORELEVEL,ApplySerialNo,IsOk,reportno,risklevel,Score)values"
							+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					SerialNo, customername, certtype, certid, currentTime, OPERATEORGID, operateuserid,
					newcustomertype, RiskScoreLevel, applyID, isok, reportno, RiskLevel, RiskScore);
			if ("true".equals(isok)) {
				String Status = "S@前置评分通过!";
				// Two card_count_info rows are written, for phases 0010 and 0040, and each
				// insertDBCard call commits tx on its own.
				insertDBCard(tx, "0010", applyID, isSmall, RiskScoreLevel, reportno,RiskScore);
				insertDBCard(tx, "0040", applyID, isSmall, RiskScoreLevel, reportno,RiskScore);
				// Inside this branch isok is "true", so only an empty ScoreEmailStatus decides;
				// setting it to '1' below stops later callbacks from sending the mail again.
				if(!"".equals(isok) && "".equals(ScoreEmailStatus)){
	            	// The "S@..." text is split by SendMail at "@": "S" selects the success mail
	            	// and the rest is the reason text.
	            	SendMail(Status,SaleEmall,customername, certid, tx);  //评分结果邮件(成功||失败)发送
	            	executeUpdate(tx, "update aheadwill_info set ScoreEmailStatus='1' where serialno=? ", applyID);
				}
				new ProductResultEmail().SendMail(tx, applyID);
			} else if ("false".equals(isok)) {
				// Flag '06' and chargelotDate record the rejection on the aheadwill row.
				executeUpdate(tx, " update AheadWill_Info set Flag='06',chargelotDate=? where serialno =? ",
						currentTime, applyID);
				String Status = "F@前置评分未通过!";
				// The recent node 003 decision is marked as a system veto, and a RULEDECISION row
				// 'D'/'XT01' is linked to that decision's serial.
				executeUpdate(tx, " update decisionresponse d set d.issysveto = '1' where d.applyserialno = ?"
						+ " and d.enginenode='003' and d.isrecent='1'", applyID);
				String Serialno =DBFunction.getSerialNo("RuleDecision","SerialNo",tx);
				String DESERIAL = "";
				DESERIAL = DataConvert.toString(queryString(tx,
						"select serialno from decisionresponse d where d.applyserialno = ? and d.enginenode='003' and d.isrecent='1'", applyID));
				executeUpdate(tx, " insert into RULEDECISION (SERIALNO, APPLYSERIALNO, RULEDECISIONRESULT, REASONCODE, RULETRIGGERREASON, DECISIONRESPONSESERIALNO, INPUTTIME) values (?, ?, 'D', 'XT01', '评分等级与产品不符', ?, ?)",
						Serialno, applyID, DESERIAL, currentTime);
				new UpdateScoreCardConsole().sendMail(applyID, tx);
			} else {
				// Reached when isok is "", for example when callBackScore found no turnover-loan
				// combination; only the product result mail is sent.
				new ProductResultEmail().SendMail(tx, applyID);
			}
			executeUpdate(tx, " update AheadWill_Info awi set awi.isscore = '3', awi.PreScoreUserID = ?"
					+ ",awi.PreScoreOrgID = ?,awi.PreScoreFlag = '1',awi.PreScoreDate=?"
					+ ",awi.PreScoreIsOK=?,awi.scorelevel=?"
					+ " where serialno = ?", operateuserid, OPERATEORGID, currentTime, isok, RiskScoreLevel, applyID);
			// This commit fixes the score before AuditPendingActivation runs; the second commit
			// saves what that call wrote through tx.
			tx.conn.commit();
			// 取消待激活
			System.out.println("ProductCallBackService["+applyID+"]Begein");
			AuditPendingActivation apa =new AuditPendingActivation();
			apa.Activation(tx,applyID);
			System.out.println("ProductCallBackService["+applyID+"]End");
			tx.conn.commit();
			
		} else {
			// An engine error or unscored response sends an alert mail with RETMSG instead of
			// storing a score.
			DspcConstants.sendMail(applyID,"信贷业务数据调用评分系统异常:"+RETMSG);
		}
		jsonTrtranscation.constantsList.put("code", "SUC000");
		jsonTrtranscation.constantsList.put("msg", "处理成功");
		CallDSDEUtils.updateCallDSDE(tx, applyID, "003", RETCODE, RETMSG,
				"com.seldetia.service.ProductCallBackService");
		return jsonTrtranscation;
	}

	/**
	 * Replaces the card_count_info row for one application and phase by deleting and then
	 * inserting, then commits tx, which also commits any earlier uncommitted work in the caller's
	 * transaction. The flag argument goes to SendMessageFlag (callBackDSPM passes isSmall), while
	 * the flag column is fixed to "1". Customer id comes from business_apply and customer type
	 * from aheadwill_info, both looked up under the same serial and null when missing.
	 */
	@SuppressWarnings("deprecation")
	public void insertDBCard(Transaction tx, String PhaseNo, String ApplySerialNo, String flag, String ScoreLevel,
			String reportno,String TotalSum) throws Exception {
		executeUpdate(tx, "delete card_count_info where Applyserialno = ? and phaseno = ? ", ApplySerialNo, PhaseNo);
		String serialnum = DBFunction.getSerialNo("card_count_info", "SerialNo", tx);
		PreparedStatement pst = tx.conn.prepareStatement(
				"insert into card_count_info(serialno,Applyserialno,customerid,phaseno,SendMessageFlag,inputuser,inputtime,customeridtype,flag,scrocdlevel,reportno,TotalSum)values(?,?,?,?,?,?,?,?,?,?,?,?)");
		pst.setString(1, serialnum); // 记录编号
		pst.setString(2, ApplySerialNo); // 申请流水号
		pst.setString(3, DataConvert.toString(
				queryString(tx, " select customerid from business_apply ba where ba.serialno = ? ", ApplySerialNo)));
		pst.setString(4, PhaseNo); // 阶段编号
		pst.setString(5, flag); // 是否发送消息标识
		pst.setString(6, ""); // 操作人员
		pst.setString(7, DateTools.getCurrentOSTime()); // 操作时间
		pst.setString(8, queryString(tx,
				" select newCustomertype  from aheadwill_info where serialno = ? ", ApplySerialNo));// 客户类型
		pst.setString(9, "1");
		pst.setString(10, ScoreLevel);// 评分等级
		pst.setString(11, reportno);// 报告编号
		pst.setString(12, TotalSum);
		pst.execute();
		tx.conn.commit();
	}

	/**
	 * Scores a SUC000 response and sets isok, RiskScoreLevel, RiskScore, newRiskLevel, sRiskflag,
	 * isSmall and flag for the later steps. A pass needs the current final result P or R, the node
	 * 002 final and risk score results P or R, and at least one selected product. Channel
	 * applications take the best level over all products. Others choose by aiFlag, ChargeLotFlag
	 * and FaceToSignFlag. Overrides then force a fail for some level and product combinations.
	 * Non-SUC000 responses return the reply unchanged.
	 */
	public JSONTransaction callBackScore(DecisionResult result, JSONTransaction jsonTrtranscation, Transaction tx,
			String newdspcrelativeSerialNo) throws Exception {
		if ("SUC000".equals(RETCODE)) {
			DecisionResponse decisionResponse = result.getDecisionResponse();
			String finalResult = DataConvert.toString(decisionResponse.getFinalResult()); // 最终结果P,R,D
			if (decisionResponse == null) {
				jsonTrtranscation.constantsList.put("code", "F00001");
				jsonTrtranscation.constantsList.put("msg", "missing DecisionResponse object");
				return jsonTrtranscation;
			} else {
				int liuShuiDai = 0;
				// Both values are taken from the product matching the application's own
				// primaryProduct and businesstype, and are "" when none matches.
				newRiskLevel = getNewRiskLevel(decisionResponse.getProductSelected(), primaryProduct, businesstype);
                sRiskflag = getRiskflag(decisionResponse.getProductSelected(), primaryProduct, businesstype);
				executeUpdate(tx, " update AheadWill_Info set newRiskLevel=?  where serialno =? ", newRiskLevel, applyID);
				// The highest applicant risk score over the recent node 002 and 003 decisions for
				// this application.
				RiskScore = DataConvert.toString(queryString(tx,
						"select max(a.riskscore) from APPLICANTRESULT a, decisionresponse d where a.decisionresponseserialno = d.serialno and d.isrecent = '1' and d.enginenode in ('002','003') and d.applyserialno  = ?",
								applyID));

				if ("1".equals(isdspc) && dspcrelativeserialno.startsWith("DS")) {
					// The node 002 decision supplies the second final result and the risk score
					// result that both paths test.
					DecisionResponse dr202 = new DecisionResult().queryDecisionresponse(tx, applyID, "002");
                    String fr202 = DataConvert.toString(dr202.getFinalResult()); // 最终结果P,R,D
                    String rsr202 = DataConvert.toString(dr202.getRiskScoreResult());
					flag = true;
					// 评分成功
                        if ((("P".equals(finalResult) || "R".equals(finalResult)) && ("P".equals(fr202) || "R".equals(fr202))) 
                                &&(("P".equals(rsr202) || "R".equals(rsr202)))
                                && decisionResponse.getProductSelected().size() > 0){
                            isok = "true";
							// 有可选产品
                            if (decisionResponse.getProductSelected().size() > 0) {
                            	// For channel applications the level is the best over all
                            	// products, S above H above M above X, as getRiskScoreLevel(List)
                            	// ranks them.
                            	RiskScoreLevel = getRiskScoreLevel(decisionResponse.getProductSelected());
							} else {
								RiskScoreLevel = "L";
								isok = "false";
							}
							flag = true;

					} else if ("D".equals(rsr202)) { // 评分失败(认证通过，评分失败)
						isok = "false";
						RiskScoreLevel = "L";
					} else {
						isok = "false";
						RiskScoreLevel = "";
					}
				} else {
					DecisionResponse dr202 = new DecisionResult().queryDecisionresponse(tx, applyID, "002");
                    String fr202 = DataConvert.toString(dr202.getFinalResult()); // 最终结果P,R,D
                    String rsr202 = DataConvert.toString(dr202.getRiskScoreResult());
							flag = true;
							liuShuiDai = 0;
							// 评分成功
                        if ((("P".equals(finalResult) || "R".equals(finalResult)) && ("P".equals(fr202) || "R".equals(fr202))) 
                                &&(("P".equals(rsr202) || "R".equals(rsr202)))
                                && decisionResponse.getProductSelected().size() > 0) {
                                // Level and pass depend on the flag combination. For example,
                                // aiFlag "05", ChargeLotFlag "02" and FaceToSignFlag "" use the
                                // own-product level, so level H gives isok "true" and L gives
                                // "false". aiFlag "04" with ChargeLotFlag "01" clears the level
                                // but still passes. Combination 05/02/01, or no match such as
                                // aiFlag "06", leaves liuShuiDai at 0, so level and isok end up
                                // "".
                                if(("05".equals(aiFlag) ||"04".equals(aiFlag)) && "02".equals(ChargeLotFlag) && ("00".equals(FaceToSignFlag) || "".equals(FaceToSignFlag))){
                                    RiskScoreLevel = getRiskScoreLevel(decisionResponse.getProductSelected(), primaryProduct,businesstype);
                                    liuShuiDai = 1;
                                } else if(("04".equals(aiFlag) && "01".equals(ChargeLotFlag))){
                                    liuShuiDai = 1;
                                    RiskScoreLevel = "";
                                } else if("05".equals(aiFlag) && "02".equals(ChargeLotFlag) && "01".equals(FaceToSignFlag)){
                                    liuShuiDai = 0;
                                } else if("13".equals(aiFlag)){
                                    RiskScoreLevel = getRiskScoreLevel(decisionResponse.getProductSelected(), primaryProduct,businesstype);
                                    liuShuiDai = 1; 
                                }
							if (liuShuiDai != 0) {
								if ("L".equals(RiskScoreLevel)) {
									isok = "false";
								} else {
									isok = "true";
								}
							} else {
								RiskScoreLevel = "";
								isok = "";
							}
							// 评分失败
						} else if ("05".equals(aiFlag) && "02".equals(ChargeLotFlag) && "01".equals(FaceToSignFlag)) {
							RiskScoreLevel = "";
							isok = "";
						} else if ("D".equals(rsr202)) {
							isok = "false";
							RiskScoreLevel = "L";
						} else {
							isok = "false";
							RiskScoreLevel = "";
						}
					}
				// Level X is refused for primary product 010, though isSmall below still becomes
				// "1".
				if ("X".equals(RiskScoreLevel) && "010".equals(primaryProduct)) {
					isok = "false";
				}
				
				// For product 1010180 with ChargeLotFlag 02 and FaceToSignFlag not 01, only level
				// S passes. For example, FaceToSignFlag "00" with level H gives "false"; an empty
				// level is left alone.
				if("02".equals(ChargeLotFlag) && !"01".equals(FaceToSignFlag) && !"S".equals(RiskScoreLevel) && !"".equals(RiskScoreLevel) && "1010180".equals(businesstype)){
					 isok = "false"; 
				}
				if ("X".equals(RiskScoreLevel)) {
					isSmall = "1";// 小贷
				}
				if (!flag) {
					jsonTrtranscation.constantsList.put("code", "F00001");
					jsonTrtranscation.constantsList.put("msg", "主借款人评分信息缺失");
				}
			}
		}
		return jsonTrtranscation;
	}

	/**
	 * 根据优选产品获取产品的等级
	 * 
	 * @param productSelected
	 *            产品优选结果
	 * @param primaryProduct
	 *            主产品
	 * @param businesstyp
	 *            产品编号
	 * @return
	 */
	public String getRiskScoreLevel(List<ProductSelected> productSelected, String primaryProduct, String businesstyp) {
		// Takes the first product whose code and primary product both match; "" when none does.
		// businesstyp and primaryProduct must not be null, since equals is called on them.
		String RiskScoreLevelN = "";
		for (int n = 0; n < productSelected.size(); n++) {
			ProductSelected ps = productSelected.get(n);
			if (businesstyp.equals(ps.getProductCode()) && primaryProduct.equals(ps.getPrimaryProduct())) {
				RiskScoreLevelN = ps.getRiskScoreLevel();
				break;
			}
		}
		return RiskScoreLevelN;
	}
	
	/**
	 * 根据优选产品获取产品的新风险等级
	 * 
	 * @param productSelected
	 *            产品优选结果
	 * @param primaryProduct
	 *            主产品
	 * @param businesstyp
	 *            产品编号
	 * @return
	 */
	public String getNewRiskLevel(List<ProductSelected> productSelected, String primaryProduct, String businesstyp) {
		// Same first-match lookup as getRiskScoreLevel with three arguments, returning the
		// product's new risk level, or "" when none matches.
		String NewRiskScoreLevelN = "";
		for (int n = 0; n < productSelected.size(); n++) {
			ProductSelected ps = productSelected.get(n);
			if (businesstyp.equals(ps.getProductCode()) && primaryProduct.equals(ps.getPrimaryProduct())) {
				NewRiskScoreLevelN = ps.getNewRiskLevel();
				break;
			}
		}
		return NewRiskScoreLevelN;
	}
	
	/**
	 * Same first-match lookup by product code and primary product, returning the product's risk
	 * flag, or "" when none matches.
	 */
	public String getRiskflag(List<ProductSelected> productSelected, String primaryProduct, String businesstyp) {
		String riskFlag = "";
		for (int n = 0; n < productSelected.size(); n++) {
			ProductSelected ps = productSelected.get(n);
			if (businesstyp.equals(ps.getProductCode()) && primaryProduct.equals(ps.getPrimaryProduct())) {
				riskFlag = ps.getRiskFlag();
				break;
			}
		}
		return riskFlag;
	}

	public String getRiskScoreLevel(List<ProductSelected> productSelected) {
		// Ranks S > H > M > X, with L or unknown levels ignored, and returns "L" for an empty list
		// or one with nothing better. An S returns at once. For example, [X, M, L, H] moves from X
		// to M, skips L and ends at "H", while [H, X] stays "H".
		String RiskScoreLevelN = "L";
		for (int n = 0; n < productSelected.size(); n++) {
			ProductSelected ps = productSelected.get(n);
			String sRiskLevel = ps.getRiskScoreLevel();
			if ("L".equals(sRiskLevel)) {
			} else if ("S".equals(sRiskLevel)) {
				return sRiskLevel;
			} else if ("H".equals(sRiskLevel) && !"S".equals(RiskScoreLevelN)) {
				RiskScoreLevelN = sRiskLevel;
			} else if ("M".equals(sRiskLevel) && ("S".equals(RiskScoreLevelN) || "H".equals(RiskScoreLevelN))) {
			} else if ("M".equals(sRiskLevel) && !"S".equals(RiskScoreLevelN) && !"H".equals(RiskScoreLevelN)) {
				RiskScoreLevelN = sRiskLevel;
			} else if ("X".equals(sRiskLevel)
					&& ("S".equals(RiskScoreLevelN) || "H".equals(RiskScoreLevelN) || "M".equals(RiskScoreLevelN))) {
			} else if ("X".equals(sRiskLevel) && !"S".equals(RiskScoreLevelN) && !"H".equals(RiskScoreLevelN)
					&& !"M".equals(RiskScoreLevelN)) {
				RiskScoreLevelN = sRiskLevel;
			}
		}
		return RiskScoreLevelN;
	}

	// 插入信息通知
	public void insertNoticeMessage(Transaction tx, String idNo, String userName, String serialno, String msgType)
			throws Exception {
		// queryString yields "1" when a notice mentioning 推荐产品结果 already exists for the serial,
		// and null otherwise.
		String returnstring = "";
		// 已发送过推荐产品结果通知的不再重复发送
		returnstring = queryString(tx,
				" select 1 from  notice_message n where n.sendmessages like '%推荐产品结果%' and n.applyserilano = ? ",
						serialno);

		// The aheadwill Flag '06' is set even when the notice is skipped below.
		executeUpdate(tx,
				" update AheadWill_Info set Flag='06',SaleReachFlag='02' where dspcrelativeserialno= ? ", serialno);

		// When a recommendation notice has already gone out, the loan status is left unchanged and
		// only a log line is printed.
		if (!"1".equals(returnstring)) {
			executeUpdate(tx,
					" update apply_loan_info al set al.loanstatus = '90' where al.serialno = ? ", serialno);
			LoanStatusChangeService loanStatusChangeService = new LoanStatusChangeService();
			loanStatusChangeService.insertLoanStatusChange(tx, serialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",
					DateTools.getCurrentTime());
			JSONObject jobj = new JSONObject();
			jobj.put("APPLYSERILANO", serialno);
			jobj.put("TITLE", "[客户:" + userName + "]综合初评不通过");
			jobj.put("RESULTTYPE", "30");
			jobj.put("RISKFLAG", sRiskflag);
			jobj.put("DETAIL", "很抱歉地通知，经初步评估，您推荐的客户[客户名称："+userName+"，证件号码："+idNo+"]，暂不符合准入条件。");
			System.out.println("评分无法满足最低要求：" + jobj.toString());
			String DISP_URL = EnvTools.getProperty("DISP_URL") + "loanResultBack";
			NoticeMessageService noticeMessageService = new NoticeMessageService();
			NoticeMessages noticeMessages = new NoticeMessages("DISP", DISP_URL, jobj.toString(), "0",
					DateTools.getCurrentTime(tx), "0", "", DateTools.getCurrentTime(tx), serialno, msgType);
			noticeMessageService.insertNoticeMessage(tx, noticeMessages);
		} else {
			System.out.println(
					"[客户:" + userName + "]推荐产品结果身份证[" + idNo + "]申请编号[" + serialno + "]产品优选更改客户类型后评分不通过");
		}
	}

	private static int executeUpdate(Transaction tx, String sql, String... params) throws Exception {
		// Binds each argument as a string to the placeholders in order and returns the affected
		// row count; the argument count must match the placeholders. The statement is closed even
		// when execution fails.
		PreparedStatement ps = tx.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static String queryString(Transaction tx, String sql, String... params) throws Exception {
		// Returns the first column of the first row, or null when the query finds nothing; further
		// rows are ignored.
		PreparedStatement ps = tx.conn.prepareStatement(sql);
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
	 * 发送评分结果邮件
	 */
	private void SendMail(String Mail, String ScoreRptFailemail, String customername, String Certid, Transaction tx)
			throws Exception {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		
		// Mail is expected as "flag@reason"; an empty text or one without "@" becomes a failure
		// with a fixed reason, so the split below finds two parts. For example, "S@前置评分通过!" gives
		// "S" and "前置评分通过!".
		if (("".equals(Mail)) || (!Mail.contains("@"))) {
			Mail = "F@接口返回信息为空";
		}

		String ScoreRpt = DataConvert.toString(Mail.split("@")[0]);
		String ScoreRptFail = DataConvert.toString(Mail.split("@")[1]);
		String sender = ""; // 来源邮件地址
		String senderPassword = ""; // 发送邮件密码
		String copied = "";
		// Sender settings come from one fixed mail_config row; without it they stay "".
		ASResultSet rsSales = tx.getASResultSet(
				"select sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
		if (rsSales.next()) {
			sender = DataConvert.toString(rsSales.getString("sender"));
			senderPassword = DataConvert.toString(rsSales.getString("senderpassword"));
			copied = DataConvert.toString(rsSales.getString("copied"));
		}
		rsSales.close();
		// Only "S" produces a success mail, which has no copy address; anything else is a failure
		// mail copied to the configured address.
		if ("S".equals(ScoreRpt)) { // 成功
			hashmap.put("Subject", "客户：" + customername + "评分成功通知");
			hashmap.put("Description", "客户：" + customername + ",证件号码：" + Certid + ", 评分成功。<br>");
			hashmap.put("ToAddress", ScoreRptFailemail);
			hashmap.put("FromAddress",sender); // 来源邮件地址(发送人的邮箱)
			hashmap.put("PassWord",senderPassword); // 发送邮箱的密码
		} else { // 失败
			hashmap.put("Subject", "客户：" + customername + "评分失败通知");
			hashmap.put("Description", "客户：" + customername + ",证件号码：" + Certid + ", 评分失败,失败原因：" + ScoreRptFail + "<br>");
			hashmap.put("ToAddress", ScoreRptFailemail);
			hashmap.put("ToCarbonCopyAddress", copied); // 抄送邮箱
			hashmap.put("FromAddress",sender); // 来源邮件地址
			hashmap.put("PassWord",senderPassword); // 发送邮箱的密码
		}
		// No mail is sent when the recipient, the sales manager address from callBack, is empty.
		if (!"".equals(DataConvert.toString(hashmap.get("ToAddress")))) {
			MailSender amlCallSenderMail = new MailSender(hashmap);
			amlCallSenderMail.mailSend();
		}
	}
}

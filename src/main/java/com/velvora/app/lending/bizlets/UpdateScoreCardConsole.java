/*
 * Recomputes an application's pre-score level from the node "002" decision-engine result and
 * writes it to aheadwill_info, scorecard_consule and card_count_info. run passes the non-empty
 * SerialNo attribute to updateScoreCardConsole. That method reads the application's business type
 * and product and branches on two engine flags. When both flags are P or R, ScoreCallBackService
 * supplies the level. When either flag is D, the level is forced to 'L' or blanked. The 'L'-style
 * outcome after scoring and the D branch also set the system-veto mark on the node "002" response
 * and call sendMail. All writes share Sqlca's transaction, which is committed once at the end or
 * rolled back on any exception.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.RuleDecision;
import com.seldetia.service.ScoreCallBackService;

import java.util.HashMap;
import java.util.List;

public class UpdateScoreCardConsole extends Bizlet {
	/**
	 * Returns the string "sucessed" whenever no exception escapes; an empty SerialNo skips the
	 * update entirely.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sPCRSerailNo = DataConvert.toString((String) this
				.getAttribute("SerialNo"));
		System.out.println("UpdateScoreCardConsole" + sPCRSerailNo);
		if (!"".equals(sPCRSerailNo))
			this.updateScoreCardConsole(Sqlca, sPCRSerailNo);

		return "sucessed";
	}

	public void updateScoreCardConsole(Transaction Sqlca,
			String sApplySerialNo) {
		// Doubles single quotes so the serial number can sit inside the quoted literals of the SQL
		// strings built below.
		if (sApplySerialNo != null)
			sApplySerialNo = sApplySerialNo.replace("'", "''");
		try {

			// Only the first matching row is read; with no row nothing is written, but the commit
			// further down still runs.
			ASResultSet ars = Sqlca
					.getASResultSet("select a.businesstype,a.primaryProduct,a.dspcrelativeserialno from aheadwill_info a where a.serialno = '"
							+ sApplySerialNo + "' ");
			String customerid = "";
			String cn_type = "";
			String sBusinType = "";
			String sproduct = "";
			String customerName = "";
			String certID = "";
			String sRowSerialno = "";
			// Captured once so the RULEDECISION row inserted later carries this time.
			String sInputTime = DateTools.getCurrentOSTime();

			if (ars.next()) {
				sBusinType = DataConvert.toString(ars.getString("businesstype"));
				sproduct = DataConvert
						.toString(ars.getString("primaryProduct"));
				// Second key: every scorecard_consule update below targets rows matching either
				// this value or the application serial number.
				sRowSerialno = DataConvert.toString(ars
						.getString("dspcrelativeserialno"));
				DecisionResponse dr = new DecisionResult()
						.queryDecisionresponse(Sqlca, sApplySerialNo, "002");
				// RiskScoreFalg holds getFinalResult and FinalFalg holds getRiskScoreResult; every
				// condition below tests these variables.
				String RiskScoreFalg = DataConvert.toString(dr
						.getFinalResult());

				String FinalFalg = DataConvert.toString(dr
						.getRiskScoreResult());
				// Both flags must be P or R to reach scoring; P with R qualifies, while P with D
				// falls to the else branch further down.
				if (("P".equals(RiskScoreFalg) || "R"
						.equals(RiskScoreFalg))
						&& ("P".equals(FinalFalg) || "R".equals(FinalFalg))) {
					List product_info = new DecisionResult()
							.getProductSelected(Sqlca, sApplySerialNo, "002");
					// When type or product is empty, or no product is selected, no level is
					// computed; only a rule with reason code D001 forces level 'L', and otherwise
					// nothing is written.
					if ("".equals(sBusinType) || "".equals(sproduct)
							|| product_info.size() <= 0) {
						List ruledecision_infos = new DecisionResult()
								.getRuleDecision(Sqlca, sApplySerialNo, "002");
						if (ruledecision_infos != null
								&& ruledecision_infos.size() > 0) {
							for (int i = 0; i < ruledecision_infos.size(); i++) {
								if ("D001"
										.equals(((RuleDecision) ruledecision_infos
												.get(i)).getReasonCode())) {
									Sqlca.executeSQL(" update aheadwill_info ai set ai.scorelevel = 'L', ai.PreScoreIsOK = 'false' where ai.serialno = '"
											+ sApplySerialNo + "' ");
									Sqlca.executeSQL(" update scorecard_consule sc set sc.scorelevel = 'L',sc.finalscorelevel = 'L',sc.isok='false' where sc.applyserialno = '"
											+ sApplySerialNo
											+ "' or sc.applyserialno = '"
											+ sRowSerialno + "' ");
									Sqlca.executeSQL(" update card_count_info c set c.scrocdlevel = 'L' where c.applyserialno = '"
											+ sApplySerialNo + "' ");
								}
							}
						}

					} else {
						// Non-empty business_apply values override the aheadwill_info ones: its
						// businesstype goes to cn_type, primaryProduct to customerid, and
						// customerid to certID.
						ASResultSet arsApply = Sqlca
								.getASResultSet("select a.businesstype,a.primaryProduct,customerid from business_apply a where a.serialno = '"
										+ sApplySerialNo + "' ");
						if (arsApply.next()) {
							cn_type = DataConvert.toString(arsApply
									.getString("businesstype"));
							customerid = DataConvert.toString(arsApply
									.getString("primaryProduct"));
							certID = DataConvert.toString(arsApply
									.getString("customerid"));
						}
						arsApply.close();
						if (!"".equals(certID))
							Sqlca.executeSQL(" update card_count_info c set c.customerid = '"
									+ certID
									+ "' where c.applyserialno = '"
									+ sApplySerialNo + "' ");
						if (!"".equals(cn_type)) {
							sBusinType = cn_type;
						}
						if (!"".equals(customerid)) {
							sproduct = customerid;
						}
						// Both levels come from the same product list, product and business type,
						// after the overrides above.
						String criticsScoreLevel = new ScoreCallBackService()
								.getRiskScoreLevel(product_info, sproduct,
										sBusinType);
						String sNewRiskLevel = new ScoreCallBackService()
								.getNewRiskLevel(product_info, sproduct,
										sBusinType);
						System.out.println(sApplySerialNo + "|riskScoreLevel:"
								+ criticsScoreLevel);
						// An empty level writes nothing. The rejection path is taken for level L;
						// for X when the product is "010"; and for any level other than S when the
						// business type is "1010180". For example, level "A" with type "1010180"
						// is rejected, but "A" with another type and product passes.
						if (!"".equals(criticsScoreLevel))
							if ("L".equals(criticsScoreLevel)
									|| ("X".equals(criticsScoreLevel) && "010"
											.equals(sproduct))
									|| (!"S".equals(criticsScoreLevel) && "1010180"
											.equals(sBusinType))) {

								Sqlca.executeSQL(" update aheadwill_info ai set ai.scorelevel = '"
										+ criticsScoreLevel
										+ "',ai.newRiskLevel='"
										+ sNewRiskLevel
										+ "', ai.PreScoreIsOK = 'false' where ai.serialno = '"
										+ sApplySerialNo + "' ");
								Sqlca.executeSQL(" update scorecard_consule sc set sc.scorelevel = '"
										+ criticsScoreLevel
										+ "',sc.finalscorelevel = '"
										+ criticsScoreLevel
										+ "',sc.isok='false' where sc.applyserialno = '"
										+ sApplySerialNo
										+ "' or sc.applyserialno = '"
										+ sRowSerialno + "' ");
								Sqlca.executeSQL(" update card_count_info c set c.scrocdlevel = '"
										+ criticsScoreLevel
										+ "' where c.applyserialno = '"
										+ sApplySerialNo + "' ");
								// The node "002" response is vetoed only when no recent node "003"
								// response already has issysveto '1'.
								String issysVeto = "";
								issysVeto = DataConvert
										.toString(Sqlca
												.getString("select 1 from decisionresponse d where d.issysveto = '1' and d.applyserialno = '"
														+ sApplySerialNo
														+ "' and d.enginenode='003' and d.isrecent='1'"));
								if ("".equals(issysVeto)) {
									Sqlca.executeSQL(" update decisionresponse d set d.issysveto = '1' where d.applyserialno = '"
											+ sApplySerialNo
											+ "' and d.enginenode='002' and d.isrecent='1'");
								}
								// Draws a fresh SerialNo for the RuleDecision table before the
								// insert below.
								String sSerialNo = DBFunction.getSerialNo(
										"RuleDecision", "SerialNo", Sqlca);
								String decisionnode = "";
								// Links the new rule decision to the recent node "002" response;
								// decisionnode stays empty if there is none.
								ASResultSet dr1 = Sqlca
										.getASResultSet("select serialno from decisionresponse d where d.applyserialno = '"
												+ sApplySerialNo
												+ "' and d.enginenode='002' and d.isrecent='1'");
								if (dr1.next())
									decisionnode = DataConvert.toString(dr1
											.getString("serialno"));
								// Records a D decision with reason code XT01 and a fixed
								// trigger-reason text.
								Sqlca.executeSQL(" insert into RULEDECISION (SERIALNO, APPLYSERIALNO, RULEDECISIONRESULT, REASONCODE, RULETRIGGERREASON, DECISIONRESPONSESERIALNO, INPUTTIME) values ('"
										+ sSerialNo
										+ "', '"
										+ sApplySerialNo
										+ "', 'D', 'XT01', '评分等级与产品不符', '"
										+ decisionnode
										+ "', '"
										+ sInputTime + "')");
								// sendMail catches its own exceptions, so a mail failure does not
								// roll back the updates above.
								sendMail(sApplySerialNo, Sqlca);
							} else {

								// Passing path: the same three tables get the level, but
								// PreScoreIsOK and isok become 'true'.
								Sqlca.executeSQL(" update aheadwill_info ai set ai.scorelevel = '"
										+ criticsScoreLevel
										+ "',ai.newRiskLevel='"
										+ sNewRiskLevel
										+ "',ai.PreScoreIsOK ='true' where ai.serialno = '"
										+ sApplySerialNo + "' ");
								Sqlca.executeSQL(" update scorecard_consule sc set sc.scorelevel = '"
										+ criticsScoreLevel
										+ "',isok = 'true', sc.finalscorelevel = '"
										+ criticsScoreLevel
										+ "' where sc.applyserialno = '"
										+ sApplySerialNo
										+ "' or sc.applyserialno = '"
										+ sRowSerialno + "'  ");
								Sqlca.executeSQL(" update card_count_info c set c.scrocdlevel = '"
										+ criticsScoreLevel
										+ "' where c.applyserialno = '"
										+ sApplySerialNo + "' ");
							}
					}
				} else {
					// An empty flag writes nothing. Otherwise at least one flag must be D, e.g. P
					// with D or D with R.
					if (!"".equals(RiskScoreFalg) && !"".equals(FinalFalg))
						if ("D".equals(RiskScoreFalg)
								|| "D".equals(FinalFalg)) {

							// FinalFalg D gives level 'L'; a D only in RiskScoreFalg clears the
							// levels to empty strings instead.
							if ("D".equals(FinalFalg)) {
								Sqlca.executeSQL(" update aheadwill_info ai set ai.scorelevel = 'L', ai.PreScoreIsOK = 'false' where ai.serialno = '"
										+ sApplySerialNo + "' ");
								Sqlca.executeSQL(" update scorecard_consule sc set sc.scorelevel = 'L',sc.finalscorelevel = 'L',sc.isok='false' where sc.applyserialno = '"
										+ sApplySerialNo
										+ "' or sc.applyserialno = '"
										+ sRowSerialno + "' ");
								Sqlca.executeSQL(" update card_count_info c set c.scrocdlevel = 'L' where c.applyserialno = '"
										+ sApplySerialNo + "' ");
							} else {
								Sqlca.executeSQL(" update aheadwill_info ai set ai.scorelevel = '', ai.PreScoreIsOK = 'false' where ai.serialno = '"
										+ sApplySerialNo + "' ");
								Sqlca.executeSQL(" update scorecard_consule sc set sc.scorelevel = '',sc.finalscorelevel = '',sc.isok='false' where sc.applyserialno = '"
										+ sApplySerialNo
										+ "' or sc.applyserialno = '"
										+ sRowSerialno + "' ");
								Sqlca.executeSQL(" update card_count_info c set c.scrocdlevel = '' where c.applyserialno = '"
										+ sApplySerialNo + "' ");
							}
							// Unlike the scoring path, this veto is set without checking for a
							// node "003" veto.
							Sqlca.executeSQL(" update decisionresponse d set d.issysveto = '1' where d.applyserialno = '"
									+ sApplySerialNo
									+ "' and d.enginenode='002' and d.isrecent='1'");
							sendMail(sApplySerialNo, Sqlca);
						}
				}
			}
			// A single commit covers every branch, including the case where no aheadwill_info row
			// was found.
			Sqlca.conn.commit();
			ars.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// Rolls back all writes in the transaction, then rethrows the exception wrapped so
				// run fails as well.
				Sqlca.conn.rollback();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			throw new RuntimeException(e);
		}
	}

	/**
	 * customid is used as the aheadwill_info serial number. Sender and password come from one
	 * fixed mail_config row. The recipient is the company email of the SALE_MANAGER whose serialNo
	 * equals the application's operateuserid. No mail is sent when that address is empty, and
	 * every exception is printed and swallowed.
	 */
	public void sendMail(String customid, Transaction Sqlca) {
		String austid = "";
		String austpassword = "";
		try {
			ASResultSet eapp11 = Sqlca
					.getASResultSet("select sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
			if (eapp11.next()) {
				austid = DataConvert.toString(eapp11.getString("sender"));
				austpassword = DataConvert.toString(eapp11
						.getString("senderpassword"));
			}
			eapp11.close();
			String sEMailAddr = "";
			String customerName = "";
			String customerID = "";

			ASResultSet ars = Sqlca
					.getASResultSet("select (select companyemil from SALE_MANAGER where serialNo=ai.operateuserid ) SaleEmall,ai.customername,ai.certid from aheadwill_info ai where ai.serialno = '"
							+ customid + "' ");
			if (ars.next()) {
				sEMailAddr = DataConvert.toString(ars.getString("SaleEmall"));
				customerName = DataConvert.toString(ars
						.getString("customername"));
				customerID = DataConvert.toString(ars.getString("certid"));
			}
			ars.close();
			// These keys are what MailSender receives; the body carries the customer name,
			// certificate number, a rejection notice and an HTML line break.
			HashMap map = new HashMap();
			map.put("Subject", "客户：" + customerName + "结果通知");
			map.put("Description", "客户：" + customerName + ",证件号码："
					+ customerID + ", 申请未通过，详情请前往系统查看。<br>");
			map.put("ToAddress", sEMailAddr);
			map.put("FromAddress", austid);
			map.put("PassWord", austpassword);
			if (!"".equals(DataConvert.toString((String) map.get("ToAddress")))) {
				MailSender sendMail = new MailSender(map);
				sendMail.mailSend();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

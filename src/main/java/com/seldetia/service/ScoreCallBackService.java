/*
 * Processes the scoring engine's callback for one pre-application, the aheadwill_info row whose
 * serialno is the result's APPLY_ID. callBack loads that row into instance fields and goes on only
 * when isscore is "1". callBackScore then takes the main applicant's scores and sets flag, isok
 * and RiskScoreLevel. callBackDSPC or callBackDSPM writes the outcome to apply_loan_info,
 * AheadWill_Info, scorecard_consule and card_count_info. The outcome returns through the "code"
 * and "msg" entries of t.constantsList: "F00001" on failure, "SUC000" on success. A passing score
 * may trigger sendThirdPartyData, which posts a new engine request for node "003".
 */
package com.seldetia.service;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.UpdateScoreCardConsole;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.ICallBackDSDE;
import com.velvora.impl.szpab.interfaces.instance.ProductResultEmail;
import com.seldetia.api.dto.ApplicantResult;
import com.seldetia.api.dto.DecisionResponse;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.ProductSelected;
import com.seldetia.dspc.entity.NoticeMessages;
import com.seldetia.dspc.service.LoanStatusChangeService;
import com.seldetia.dspc.service.NoticeMessageService;
import com.seldetia.dspc.util.DspcConstants;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Methods pass state to each other through these fields, so callBack must fill them before the
 * other methods run. callBack does not reset them, and a field is only overwritten when its source
 * is present, so a reused instance carries values over from an earlier callback.
 */
public class ScoreCallBackService implements ICallBackDSDE {
	/**
	 * Score of the applicant whose application type is "1", copied in callBackScore. It is stored
	 * as SCORE in scorecard_consule and as TotalSum in card_count_info.
	 */
	private String RiskScore = "";
	private String RiskScoreLevel = "";//本次风险等级
	private String RiskLevel="";//原始风险等级
	private String RiskScoreResult = "";
	private String FinalResult = "";
	/**
	 * Pass flag for later steps: "" means pass and "false" means fail. callBackDSPM tests for ""
	 * and callBackDSPC tests for "false". The default "false" counts as a fail if callBackScore
	 * never assigns it.
	 */
	private String isok = "false";
	private String isdspc;
	private String certtype;
	private String certid;
	private String customername;
	private String newcustomertype;
	private String dspcrelativeserialno = "";
	private String RETMSG;
	private String RETCODE;

	private String applyID;
	/**
	 * Written to apply_loan_info.issmall and passed as SendMessageFlag to insertDBCard; no shown
	 * method changes it from "0".
	 */
	private String isSmall="0";
	private String isscore;
	private String OPERATEORGID;             //组织ID
	private String operateuserid;            //客户经理
	private String SaleEmall;               //客户经理邮箱
	private String ScoreEmailStatus;       //发送邮件状态

	private String businesstype;

	/**
	 * Set to true only when callBackScore finds an applicant with application type "1". Routing to
	 * DSPC or DSPM, and the writes inside those methods, depend on it.
	 */
	private boolean flag = false;

	private String aiFlag ="";
	private String reportno;
	private String FaceToSignFlag;
	private String ChargeLotFlag;
	private String primaryProduct;
	/**
	 * Chosen in callBackScore's non-DS branch from aiFlag, ChargeLotFlag and FaceToSignFlag. When
	 * true the engine's results decide pass or fail; when false the applicant passes regardless.
	 */
	private boolean isFail =false;
	/**
	 * 征信得分 1，2
	 */
	private String creditScore1;
	private String creditScore2;
	/**
	 * 反欺诈分数 1，2
	 */
	private String fraudScore1;
	private String fraudScore2;

	/**
	 * Entry point for the callback. It always returns t and never throws, because the outer catch
	 * swallows any Throwable, including one raised inside the inner catch block.
	 */
	@Override
	public JSONTransaction callBack(DecisionResult result, JSONTransaction t, Transaction sqlca) throws Exception {

        String bankSwitch = "";
        // When this switch is "1" and dspcrelativeserialno starts with "A", every failure path
        // below skips updateCallDSDE, so the call record is left as it was.
        bankSwitch = DataConvert.toString(sqlca.getString("select c.itemno from code_library c where c.codeno = 'BankSwitch'"));        
        
		// 回调处理中的异常不向调用方抛出
		try {
		try {
			applyID = result.getAPPLY_ID();
			RETCODE = result.getRETCODE();
			RETMSG = result.getRETMSG();

			// With no DecisionResponse both result fields stay "", which later sends the callback
			// to the "FICO返回数据异常" failure branch.
			if(result.getDecisionResponse()!=null) {
				RiskScoreResult = DataConvert.toString(result.getDecisionResponse().getRiskScoreResult());
				FinalResult = DataConvert.toString(result.getDecisionResponse().getFinalResult());
			}
			System.out.println(applyID + " DecisionResult RiskScoreResult[" + RiskScoreResult + "]FinalResult[" + FinalResult + "]");

			String sql;
			PreparedStatement ps;
			ResultSet rs2;
			// operateuserid is replaced by the smallest uuid among SALE_MANAGER rows with that
			// serialno, and SaleEmall comes from companyemil. If no row matches, the fields keep
			// their previous values. On a new instance isscore stays null, which fails both checks
			// below and produces the "not awaiting result" message.
			sql = "select a.primaryProduct, a.flag as Sflag,a.ChargeLotFlag,a.FaceToSignFlag, a.isdspc,a.customername,a.certtype,a.certid,a.newcustomertype," +
					"a.dspcrelativeserialno,isscore,OPERATEORGID,(select min(uuid) from SALE_MANAGER where serialno=a.operateuserid) as operateuserid," +
					"(select companyemil from SALE_MANAGER where serialNo=a.operateuserid ) as SaleEmall,ScoreEmailStatus,a.businesstype,a.reportno,a.primaryProduct  " +
					"from aheadwill_info a where a.serialno = ? ";
			ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, applyID);
			rs2 = ps.executeQuery();
			if (rs2.next()) {
				isdspc                = DataConvert.toString( rs2.getString( "isdspc" ) );
				certtype              = DataConvert.toString( rs2.getString( "certtype" ) );
				certid                = DataConvert.toString( rs2.getString( "certid"   ) );
				customername          = DataConvert.toString( rs2.getString( "customername" ) );
				newcustomertype       = DataConvert.toString( rs2.getString( "newcustomertype" ) );
				dspcrelativeserialno  = DataConvert.toString( rs2.getString( "dspcrelativeserialno" ) );
				isscore               = DataConvert.toString( rs2.getString( "isscore" ));
				OPERATEORGID          = DataConvert.toString( rs2.getString( "OPERATEORGID" ));
				operateuserid         = DataConvert.toString( rs2.getString( "operateuserid" ));
				SaleEmall             = DataConvert.toString(rs2.getString("SaleEmall"));
				ScoreEmailStatus      = DataConvert.toString(rs2.getString("ScoreEmailStatus"));
				reportno              = DataConvert.toString(rs2.getString("reportno"));
				aiFlag                = DataConvert.toString(rs2.getString("Sflag"));
				ChargeLotFlag         = DataConvert.toString(rs2.getString("ChargeLotFlag"));
				FaceToSignFlag        = DataConvert.toString(rs2.getString("FaceToSignFlag"));
				this.primaryProduct   = DataConvert.toString(rs2.getString("primaryProduct"));
				businesstype          = DataConvert.toString(rs2.getString("businesstype"));
			}
			rs2.close();
			ps.close();
			System.out.println(applyID+"|aiFlag:"+aiFlag+"|ChargeLotFlag"+ChargeLotFlag+"|FaceToSignFlag"+FaceToSignFlag+"RiskScoreResult"+RiskScoreResult+"FinalResult"+FinalResult);
			// isscore decides the branch: "" means a data error, any value other than "1" means no
			// score is awaited, and only "1" is processed. For example, isscore "2" gives the msg
			// ending in "2", and no updateCallDSDE call is made.
			if("".equals(isscore)){
				t.constantsList.put("code", "F00001");
				t.constantsList.put("msg", "DSPM数据异常"+applyID);
				// BankSwitch开启且申请号以A开头时不更新调用记录
				if (!("1".equals(bankSwitch) && dspcrelativeserialno.startsWith("A")))
					CallDSDEUtils.updateCallDSDE(sqlca, applyID, "002", "F00001", RETMSG , "com.seldetia.service.ScoreCallBackService");
			}else if(!"1".equals(isscore)){
				t.constantsList.put("code", "F00001");
				t.constantsList.put("msg", applyID+"当前数据评分状态非评分已调用待返回结果状态"+isscore);
				
			}else {
				// Both engine results must be non-empty; for example, RiskScoreResult "P" with
				// FinalResult "" goes to the failure branch at the end.
				if (!("".equals(RiskScoreResult) || "".equals(FinalResult ))) {
					// FiCO返回的数值异常的情况
					if(result.getDecisionResponse() == null && (result.getDecisionResponse().getRuleDecision() == null || result.getDecisionResponse().getRuleDecision().size() == 0)) {
						t.constantsList.put("code", "F00001");
						t.constantsList.put("msg", "FICO返回数据异常 DecisionResponse"+applyID);
						// BankSwitch开启且申请号以A开头时不更新调用记录
						if (!("1".equals(bankSwitch) && dspcrelativeserialno.startsWith("A")))
							CallDSDEUtils.updateCallDSDE(sqlca, applyID, "002", "F00001", RETMSG , "com.seldetia.service.ScoreCallBackService");

					} else {	
						// callBackScore may set code "F00001". The DSPC/DSPM processing runs only
						// when flag became true and no such failure code was set.
						t = callBackScore(result, t, sqlca, dspcrelativeserialno);
						//评分的数据处理 ，如果计算失败保存失败原因！
						if (flag && !"F00001".equals(t.constantsList.get("code"))) {
							// A serial starting with "DS" and isdspc "1" go to DSPC. isdspc "0" or
							// a serial starting with "A" go to DSPM. Any other mix, such as isdspc
							// "1" with a serial starting "B", only keeps the score columns written
							// by callBackScore.
							if ("1".equals(isdspc) && "1".equals(isscore) && dspcrelativeserialno.startsWith("DS")) {
								// 调用DSPC流程
								t = callBackDSPC(result, t, sqlca);
							} else {
								if ("0".equals(isdspc) || dspcrelativeserialno.startsWith("A")) {
									if ("1".equals(isscore)) {
										// 调用DSPM流程
										t = callBackDSPM(result, t, sqlca);
									}
								}
							}
						}
					}
				} else {
					// FiCO返回的数值异常的情况
					t.constantsList.put("code", "F00001");
					t.constantsList.put("msg", "FICO返回数据异常"+applyID);
					// BankSwitch开启且申请号以A开头时不更新调用记录
					if (!("1".equals(bankSwitch) && dspcrelativeserialno.startsWith("A")))
						CallDSDEUtils.updateCallDSDE(sqlca, applyID, "002", "F00001", RETMSG , "com.seldetia.service.ScoreCallBackService");

				}
			}
		} catch (Exception e) {
			// Writes already committed inside callBackDSPC or callBackDSPM stay committed even
			// when a later step lands here.
			t.constantsList.put("code", "F00001");
			t.constantsList.put("msg", "DSPM系统异常"+applyID);
			// BankSwitch开启且申请号以A开头时不更新调用记录
			if (!("1".equals(bankSwitch) && dspcrelativeserialno.startsWith("A")))
				CallDSDEUtils.updateCallDSDE(sqlca, applyID, "002", "F00001", RETMSG , "com.seldetia.service.ScoreCallBackService");

			e.printStackTrace();
		}
		} catch (Throwable e) {
		}
		return t;
	}

	/**
	 * The writes run only when RETCODE is "SUC000" and flag is true. apply_loan_info and
	 * scorecard_consule rows are keyed by dspcrelativeserialno, and AheadWill_Info by applyID.
	 */
	public JSONTransaction callBackDSPC(DecisionResult result, JSONTransaction t, Transaction sqlca) throws Exception {
		String nowTime = DateTools.getCurrentOSTime();
		if ("SUC000".equals(RETCODE) && flag) {
			// 删除主动计算的评分数据
			sqlca.executeSQL("delete scorecard_consule where applyserialno = '" + dspcrelativeserialno + "'");
			// Fail: reject 2 and productpre '5'. insertNoticeMessage also rewrites
			// AheadWill_Info's Flag and may set the loan status to '90'. Pass: productpre '3' with
			// the current isSmall.
			if (isok.equals("false")) {
				// 评分不通过  隐藏主借款人的信息
				sqlca.executeSQL(" update apply_loan_info set reject = 2,productpre = '5',issmall='0' where serialno = '" + dspcrelativeserialno + "' ");
				insertNoticeMessage(sqlca, certid, customername, dspcrelativeserialno, "2");
			}else{
				// 评分通过
				sqlca.executeSQL(" update apply_loan_info al set al.productpre = '3',issmall='"+isSmall+"' where serialno = '" + dspcrelativeserialno + "'");
			}
			// The "is null" condition keeps the time of the first scoring when callbacks repeat.
			sqlca.executeSQL(" update apply_loan_info al set al.FIRSTCALCSCORETIME = '" + nowTime + "' where serialno = '" + dspcrelativeserialno + "' and al.FIRSTCALCSCORETIME is null ");

			// isscore becomes '3' on fail and '2' on pass, together with the sales manager,
			// organisation, time, isok and level of this scoring.
			if (isok.equals("false")) {
				// 评分不通过  隐藏主借款人的信息
				sqlca.executeSQL(" update AheadWill_Info awi set awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "',"
						+ "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "',"
						+ "awi.PreScoreIsOK='" + isok + "',awi.scorelevel='" + RiskScoreLevel + "'where serialno = '" +applyID + "'");
			}else{
				// 评分通过
				sqlca.executeSQL(" update AheadWill_Info awi set awi.isscore = '2', awi.PreScoreUserID = '" + operateuserid + "',"
						+ "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "',"
						+ "awi.PreScoreIsOK='" + isok + "',awi.scorelevel='" + RiskScoreLevel + "'where serialno = '" +applyID + "'");
			}
			// This local reportno hides the field and comes from credit_upload_info for the DS
			// serial instead of from aheadwill_info.
			String sSerialNo = DBFunction.getSerialNo("scorecard_consule", "SerialNo",sqlca);
			String reportno =sqlca.getString(" select c.reportno from credit_upload_info c where c.applyserialno = '"+dspcrelativeserialno+"' ");
			// FINALSCORELEVEL repeats RiskScoreLevel, defaultserialno is written as an empty
			// literal, and CONSULEUSER is fixed to "system".
			executeUpdate(sqlca, "insert into scorecard_consule (SERIALNO, CUSTOMERNAME, CERTTYPE, CERTID, CONSULETIME, SCORE, CONSULEUSER,"
					+ "CUSTOMERTYPE, APPLYSERIALNO, SCORELEVEL, REPORTNO, FINALSCORELEVEL,isok,"
					+ "defaultserialno,isSmall,RiskLevel,CreditScore1,CreditScore2,FraudScore1,FraudScore2)"
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,'',?,?,?,?,?,?)",
					sSerialNo, customername, certtype, certid, nowTime, RiskScore, "system", newcustomertype,
					dspcrelativeserialno, RiskScoreLevel, reportno, RiskScoreLevel, isok, isSmall, RiskLevel,
					creditScore1, creditScore2, fraudScore1, fraudScore2);

			// The commit comes before sendThirdPartyData, so the score state stays saved whatever
			// the engine call does; that method catches its own exceptions.
			sqlca.conn.commit();
			// Example: isok "", FinalResult "R" and RiskScoreResult "P" trigger the third-party
			// check. isok "false" never does.
			if(!"false".equals(isok) && 
					("P".equals(FinalResult) || "R".equals(FinalResult)) && ("P".equals(RiskScoreResult)|| "R".equals(RiskScoreResult))){  
				sendThirdPartyData(applyID, sqlca);
			}
			
		}
		// Reached on both branches. The code is always "SUC000", while updateCallDSDE records the
		// engine's actual RETCODE and RETMSG.
		sqlca.conn.commit();
		t.constantsList.put("code", "SUC000");
		t.constantsList.put("msg", "处理成功");
		CallDSDEUtils.updateCallDSDE( sqlca, applyID, "002", RETCODE, RETMSG, "com.seldetia.service.ScoreCallBackService" );
		return t;
	}

	/**
	 * Runs only when RETCODE is "SUC000" and flag is true. If isok is "" it marks the pass and
	 * writes card counts for phases "0010" and "0040". Otherwise it rewrites the score record and
	 * sets Flag from RiskScoreResult. For example, RiskScoreResult "P" with FinalResult "D" gives
	 * isok "false", yet the pass branch at 275 still runs.
	 */
	public  JSONTransaction callBackDSPM( DecisionResult result, JSONTransaction t, Transaction sqlca ) throws Exception {
		String msgType="";
		if ("SUC000".equals(RETCODE) && flag) {
			String nowTime = DateTools.getCurrentOSTime();
			if ("".equals(isok)) {
				msgType = "S@前置评分通过!";
				sqlca.executeSQL(" update AheadWill_Info awi set awi.isscore = '2', awi.PreScoreUserID = '" + operateuserid + "',"
						+ "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "',"
						+ "awi.PreScoreIsOK='" + isok + "',awi.scorelevel='" + RiskScoreLevel + "'where serialno = '" +applyID + "'");
				/**
				 * 信贷数据的卡计数入库
				 */
				insertDBCard( sqlca, "0010", applyID, isSmall, RiskScoreLevel, reportno,RiskScore );

				/**
				 * 信贷数据的卡计数入库
				 */
				insertDBCard( sqlca, "0040", applyID, isSmall, RiskScoreLevel, reportno,RiskScore );

			} else {
				// The serial number is drawn before the delete and is used only for the new row.
				String sSerialNo = DBFunction.getSerialNo("ScoreCard_Consule", "SerialNo", sqlca);
				// 删除主动计算的评分数据
				sqlca.executeSQL("delete scorecard_consule where applyserialno = '" + applyID + "'");
				executeUpdate(sqlca, "insert into ScoreCard_Consule(SerialNo,CustomerName,CertType,CertID,ConsuleTime,ConsuleOrg,ConsuleUser,CustomerType,SCORELEVEL,ApplySerialNo,IsOk,reportno,risklevel,Score,CreditScore1,CreditScore2,FraudScore1,FraudScore2)" + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						sSerialNo, customername, certtype, certid, nowTime, OPERATEORGID, operateuserid, newcustomertype, RiskScoreLevel, applyID, isok, reportno, RiskLevel, RiskScore, creditScore1, creditScore2, fraudScore1, fraudScore2);

				// Fail: Flag '09' and isscore '3', then notification mails.
				if (!("P".equals(RiskScoreResult) || "R".equals(RiskScoreResult) )) {
					// 评分不通过  隐藏主借款人的信息
					sqlca.executeSQL("update AheadWill_Info awi set Flag='09',chargelotDate='" + nowTime + "' , awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "'," + "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "'," + "awi.PreScoreIsOK='" + isok + "',awi.scorelevel='" + RiskScoreLevel + "'where serialno = '" +applyID + "'");
					msgType = "F@前置评分未通过!";
					// The product result mail always goes out. The sales manager's mail goes out
					// only while ScoreEmailStatus is empty, and is then marked '1' so later
					// callbacks do not send it again.
					new ProductResultEmail().SendMail(sqlca, applyID);
					if("".equals(ScoreEmailStatus)){
						SendMail(msgType, SaleEmall, customername, certid, sqlca);
						sqlca.executeSQL("update aheadwill_info set ScoreEmailStatus='1' where serialno='" + applyID + "' ");
					}
				}else{
						if ("02".equals(FaceToSignFlag)) {   //如果产品优选结果为通过，且人脸识别结果为人脸比对(不通过)，则流程状态变更为【优选非标】
							// Both pass branches set isscore '3' but, unlike the fail branch,
							// leave PreScoreIsOK and scorelevel unchanged.
							sqlca.executeSQL("update AheadWill_Info awi set Flag='14',chargelotDate='" + nowTime + "' , awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "'," + "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "' where serialno = '" +applyID + "'");
						}else {   //优选结果为通过，且人脸识别结果为人脸比对(通过)，则流程状态变更为现所在流程节点下的状态
							sqlca.executeSQL("update AheadWill_Info awi set Flag='06',chargelotDate='" + nowTime + "' , awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "'," + "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "' where serialno = '" +applyID + "'");
						}
					new UpdateScoreCardConsole().sendMail(applyID, sqlca);
				}
			}
			sqlca.conn.commit();
			//暂时定为  终评产品定级   评分定级为通过  （P、R）
			if("".equals(isok)){
				// && binds tighter than ||, so this reads (aiFlag "05" and FaceToSignFlag "01") or
				// (both results P/R). Example: isFail false with RiskScoreResult "D" still leaves
				// isok ""; aiFlag "05" with FaceToSignFlag "01" then sends.
				if(("05".equals(aiFlag)&&"01".equals(FaceToSignFlag))|| ("P".equals(FinalResult) || "R".equals(FinalResult)) && ("P".equals(RiskScoreResult)|| "R".equals(RiskScoreResult))){ //05终评通过|| 产品优选结果通过
					sendThirdPartyData(applyID,sqlca);
				}
			}
			sqlca.conn.commit();
		}
		else{
			//交易码错误,系统异常，需要发送邮件存根表的信息发送邮件进行纪录
			DspcConstants.sendMail(applyID, "信贷业务数据调用评分系统异常:"+RETMSG);
		}
		// Success is reported even on the error-mail branch; the real RETCODE is kept only in the
		// updateCallDSDE record.
		t.constantsList.put("code", "SUC000");
		t.constantsList.put("msg", "处理成功");
		CallDSDEUtils.updateCallDSDE( sqlca, applyID, "002", RETCODE, RETMSG, "com.seldetia.service.ScoreCallBackService" );
		return t;
	}

	/**
	 * 卡计数
	 * @param sqlca
	 * @param phaseno
	 * @param applyserialno
	 * @param SendMessageFlag
	 * @throws Exception
	 */
	public void insertDBCard( Transaction sqlca,String phaseno,String applyserialno,String SendMessageFlag,String scrocdlevel,String reportno,String TotalSum ) throws Exception {
		// Deleting by application and phase first makes each call replace that phase's row. The
		// commit at the end also commits any earlier uncommitted work on the connection, such as
		// the AheadWill_Info update in callBackDSPM.
		sqlca.executeSQL(	"delete card_count_info where Applyserialno = '"+applyserialno+"' and phaseno = '"+phaseno+"' ");
		String serialno = DBFunction.getSerialNo("card_count_info", "SerialNo",sqlca);
		PreparedStatement ps = sqlca.conn.prepareStatement("insert into card_count_info"
				+ "(serialno,Applyserialno,customerid,phaseno,SendMessageFlag,inputuser,inputtime,"
				+ "customeridtype,flag,scrocdlevel,reportno,TotalSum,"
				+ "CreditScore1,CreditScore2,FraudScore1,FraudScore2)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		ps.setString(1, serialno);
		ps.setString(2, applyserialno);
		// The customer id comes from business_apply and the customer type from aheadwill_info,
		// both looked up by the same application serial.
		ps.setString(3, DataConvert.toString(sqlca.getString(" select customerid from business_apply ba where ba.serialno = '"+applyserialno+"' ")));
		ps.setString(4, phaseno);
		ps.setString(5, SendMessageFlag);
		ps.setString(6, "");
		ps.setString(7, DateTools.getCurrentOSTime());
		ps.setString(8, sqlca.getString(" select newCustomertype  from aheadwill_info where serialno = '"+applyserialno+"' "));
		ps.setString(9, "1");
		ps.setString(10, scrocdlevel);
	    ps.setString(11, reportno);
	    ps.setString(12, TotalSum);
	    // The four sub-scores come from the instance fields set by callBackScore, not from the
	    // parameters.
	    ps.setString(13,creditScore1);
	    ps.setString(14, creditScore2);
	    ps.setString(15, fraudScore1);
	    ps.setString(16, fraudScore2);
		ps.execute();
		sqlca.conn.commit();
	}

	/**
	 * Does nothing unless RETCODE is "SUC000". In that case flag stays false, so callBack skips
	 * routing and t may carry no code at all. A null DecisionResponse or an empty applicant list
	 * gives "F00001".
	 */
	public JSONTransaction callBackScore(DecisionResult result, JSONTransaction t, Transaction sqlca, String dspcrelativeserialno) throws Exception {
		if ("SUC000".equals(RETCODE)) {
			DecisionResponse dr = result.getDecisionResponse();
			if (dr == null||dr.getApplicantResult().size() == 0) {
				// FiCO返回的数值异常的情况
				t.constantsList.put("code", "F00001");
				t.constantsList.put("msg", "missing DecisionResponse object");

			} else {
				// 主动计算分数将该值更新
				if ("1".equals(isdspc) && dspcrelativeserialno.startsWith("DS")) {
					// Every applicant is scanned. If more than one has application type "1", the
					// last one's scores are kept.
					for (int j = 0; j < dr.getApplicantResult().size(); j ++) {
						ApplicantResult ar = dr.getApplicantResult().get(j);
						if ("1".equals(ar.getApplicationType())) {
							RiskScore = ar.getRiskScore();//分数
							creditScore1 = ar.getCreditScore1();
							creditScore2 = ar.getCreditScore2();
							fraudScore1 = ar.getFraudScore1();
							fraudScore2 = ar.getFraudScore2();

							flag = true;
							// Examples: P/R for both results gives isok "" and level "".
							// RiskScoreResult "D" gives "false" and "L". RiskScoreResult "P" with
							// FinalResult "D" gives "false" and "".
							if ( ("P".equals(RiskScoreResult) || "R".equals(RiskScoreResult)) &&
									("P".equals(FinalResult) || "R".equals(FinalResult)) ) {
								RiskScoreLevel = "";
								isok = "";
							}else if("D".equals(RiskScoreResult)){
								isok = "false";
								RiskScoreLevel = "L";
							}else{
								isok = "false";
								RiskScoreLevel = "";
							}// 进件残缺的评分等级早DSPM评分时进行赋值
						}
					}
				} else {
					// 主动计算的评分，要更新这些数值
					for (int j = 0; j < dr.getApplicantResult().size(); j ++) {
						ApplicantResult ar = dr.getApplicantResult().get(j);

						if ("1".equals(ar.getApplicationType())) {
							RiskScore = ar.getRiskScore();
							creditScore1 = ar.getCreditScore1();
							creditScore2 = ar.getCreditScore2();
							fraudScore1 = ar.getFraudScore1();
							fraudScore2 = ar.getFraudScore2();

							// Cases tried in order: aiFlag "04" with ChargeLotFlag "01" fails.
							// aiFlag "05"/"04" with ChargeLotFlag "02" fails when FaceToSignFlag
							// is "" or "00" and passes when it is "01". aiFlag "13" fails.
							// Anything else passes.
							if("04".equals(aiFlag) && "01".equals(ChargeLotFlag)){//影像初评差的
								isFail=true;
							}else if(("05".equals(aiFlag) || "04".equals(aiFlag))  &&  "02".equals(ChargeLotFlag) && ("".equals(FaceToSignFlag)|| "00".equals(FaceToSignFlag))){//终评通过&人脸识别signFaceFlag未返回
								isFail=true;
							}else if(("05".equals(aiFlag) || "04".equals(aiFlag)) &&  "02".equals(ChargeLotFlag) && "01".equals(FaceToSignFlag)){//人脸识别通过
								isFail=false;
							}else if("13".equals(aiFlag)){//合同签章异常的
								isFail=true;
							}else{
								isFail=false;
							}
							flag = true;
						}
					}
					// This runs even if no type "1" applicant was found. isFail then keeps its
					// prior value (false on a new instance), so isok becomes "" while the
					// missing-score failure is still set below.
					if(isFail){
						if ( ("P".equals(RiskScoreResult) || "R".equals(RiskScoreResult)) &&
								("P".equals(FinalResult) || "R".equals(FinalResult)) ) {
							RiskScoreLevel = "";
							isok = "";
						}else if("D".equals(RiskScoreResult)){
							isok = "false";
							RiskScoreLevel = "L";
						}else{
							isok = "false";
							RiskScoreLevel = "";
						}
					}else{
						RiskScoreLevel = "";
						isok = "";
						//影像终评通过，取消系统否决标记
						if(("D".equals(RiskScoreResult)|| "D".equals(FinalResult))){
							executeUpdate(sqlca, "update decisionresponse d set issysveto='0' where d.isrecent = '1' and d.enginenode = '002' and applyserialno=?", applyID);//否决执行后否决标记系统否决不执行
						}
					}

				}
				// Each sub-score column is overwritten only when the engine sent a non-empty
				// value, so an omitted value keeps the stored one.
				if(creditScore1!=null && !"".equals(creditScore1))
					executeUpdate(sqlca, " update AheadWill_Info set creditScore1=?  where serialno =? ", creditScore1, applyID);
				if(creditScore2!=null && !"".equals(creditScore2))
					executeUpdate(sqlca, " update AheadWill_Info set creditScore2=?  where serialno =? ", creditScore2, applyID);
				if(fraudScore1!=null && !"".equals(fraudScore1))
					executeUpdate(sqlca, " update AheadWill_Info set fraudScore1=?  where serialno =? ", fraudScore1, applyID);
				if(fraudScore2!=null && !"".equals(fraudScore2))
					executeUpdate(sqlca, " update AheadWill_Info set fraudScore2=?  where serialno =? ", fraudScore2, applyID);
				
				System.out.println(">>>>>>>>>>>>>>>>>>>开始保存FicoScoreWanted至ai表>>>>>>>>>>>>>>>>>>>>>");			
			    // Stored for every successful response, whether or not a main applicant was found.
			    String ficoScoreWanted = dr.getFicoScoreWanted();
			    System.out.println(">>>>>>>>>申请编号："+result.getAPPLY_ID()+">>>>>>>>是否调用Fico评分："+ficoScoreWanted+">>>>>>>>>>>>>>>>>");			   
				executeUpdate(sqlca, "update aheadwill_info  set isficoscorewanted = ? "
						+ "where serialno=? ", ficoScoreWanted, result.getAPPLY_ID());
				System.out.println(">>>>>>>>>>>>>>>>>>>保存FicoScoreWanted至ai表结束>>>>>>>>>>>>>>>>>>>>>");
	            
				// A missing main applicant overrides nothing written above; it only sets the
				// failure code that callBack checks.
				if (!flag) {
					t.constantsList.put("code", "F00001");
					t.constantsList.put("msg", "主借款人评分信息缺失");
				}
				System.out.println(applyID + "RiskScoreResult[" + RiskScoreResult + "]FinalResult[" + FinalResult + "]isok[" + isok + "]RiskScoreLevel" + RiskScoreLevel + "]" );
			}
		}
		return t;
	}

	/**
	 * Binds every parameter as a string, in order, to placeholders 1..n, and closes the statement
	 * in finally even when the update fails.
	 */
	static void executeUpdate(Transaction sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the level of the first entry whose product code and primary product both match, or
	 * "" when none match.
	 */
	public String getRiskScoreLevel(List<ProductSelected> ps, String primaryProduct, String ProductCode){
		String RiskScoreLevel = "";
		for (int i = 0; i < ps.size(); i ++) {
			ProductSelected productSelected = ps.get(i);
			if (ProductCode.equals(productSelected.getProductCode()) && primaryProduct.equals(productSelected.getPrimaryProduct())) {
				RiskScoreLevel = productSelected.getRiskScoreLevel();
				break;
			}
		}
		return RiskScoreLevel;
	}
	/**
	 * 如果多选了产品的情况下，首先需要去找到第一条可用的风险等级
	 * @param ps
	 * @return
	 */
	public String getRiskScoreLevel(List<ProductSelected> ps){
		// Picks the first level that is not "L", or "L" when the list is empty or every level is
		// "L". Example: ["L", "", "M"] stops at "" and so returns "L". A null level also stops the
		// loop and is returned as null.
		String RiskScoreLevel = "";
		for (int i = 0; i < ps.size(); i ++) {
			ProductSelected productSelected = ps.get(i);
			if (!"L".equals(productSelected.getRiskScoreLevel())) {
				RiskScoreLevel = productSelected.getRiskScoreLevel();
				break;
			}
		}
		if("".equals(RiskScoreLevel)){
			RiskScoreLevel = "L";
		}
		return RiskScoreLevel;
	}

	/**
	 * Same matching rule as getRiskScoreLevel with a product code, returning NewRiskLevel instead.
	 */
	public String getNewRiskLevel(List<ProductSelected> ps, String primaryProduct, String ProductCode){
		String NewRiskLevel = "";
		for (int i = 0; i < ps.size(); i ++) {
			ProductSelected productSelected = ps.get(i);
			if (ProductCode.equals(productSelected.getProductCode()) && primaryProduct.equals(productSelected.getPrimaryProduct())) {
				NewRiskLevel = productSelected.getNewRiskLevel();
				break;
			}
		}
		return NewRiskLevel;
	}

	public void insertNoticeMessage ( Transaction sqlca,String idnumber,String customername,String applySerialno,String nifOrIf ) throws Exception{
		// judge is "1" when a notice containing '推荐产品结果' already exists for this application; that
		// existing notice decides whether a new rejection notice is queued.
		String judge = sqlca.getString(" select 1 from  notice_message n where n.sendmessages like '%推荐产品结果%' and n.applyserilano = '"+applySerialno+"' " );
		String nowTime = DateTools.getCurrentOSTime();
		// AheadWill_Info is updated by the applyID field, not by applySerialno. From callBackDSPC
		// with RiskScoreResult "P" and FinalResult "D", Flag becomes '06' although the score
		// failed.
		if (!("P".equals(RiskScoreResult ) || "R".equals(RiskScoreResult ))) {
			// 评分不通过  隐藏主借款人的信息
			sqlca.executeSQL("update AheadWill_Info awi set Flag='09',chargelotDate='" + nowTime + "' , awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "'," + "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "' where serialno = '" +applyID + "'");
		}else{
			sqlca.executeSQL("update AheadWill_Info awi set Flag='06',chargelotDate='" + nowTime + "' , awi.isscore = '3', awi.PreScoreUserID = '" + operateuserid + "'," + "awi.PreScoreOrgID = '" + OPERATEORGID + "',awi.PreScoreFlag = '1',awi.PreScoreDate='" + nowTime + "' where serialno = '" +applyID + "'");
		}

		if(!"1".equals(judge)){
			// Without an earlier notice, the loan moves to status '90', the change is logged, and
			// a DISP notice is queued for the "loanResultBack" endpoint under DISP_URL.
			sqlca.executeSQL(" update apply_loan_info al set al.loanstatus = '90' where al.serialno = '"+applySerialno+"' ");
			LoanStatusChangeService lsc = new LoanStatusChangeService();
			lsc.insertLoanStatusChange(sqlca, applySerialno, DspcConstants.LOAN_STATUS_90, "综合评分不通过",DateTools.getCurrentTime() );
			JSONObject obj = new JSONObject();
			obj.put("APPLYSERILANO", applySerialno);
			obj.put("TITLE", "[客户:"+customername+"]综合初评不通过");
			obj.put("RESULTTYPE","30");
			obj.put("DETAIL", "很抱歉地通知，经初步评估，您推荐的客户[客户名称："+customername+"，证件号码："+idnumber+"]，暂不符合准入条件。");
			System.out.println("评分无法满足最低要求："+obj.toString());
			String url = EnvTools.getProperty("DISP_URL")+"loanResultBack";
			NoticeMessageService nms = new NoticeMessageService();
			// 1 贷款状态通知共有接口的参数封装
			NoticeMessages noticeMessages = new NoticeMessages("DISP",url,obj.toString(),"0",DateTools.getCurrentTime(sqlca),"0","",DateTools.getCurrentTime(sqlca),applySerialno,nifOrIf);
			// 传入通知接口
			nms.insertNoticeMessage( sqlca, noticeMessages	 	);
		}else{
			System.out.println("[客户:"+customername+"]推荐产品结果身份证["+idnumber+"]申请编号["+applySerialno+"]产品优选更改客户类型后评分不通过");
		}
	}

	private void SendMail( String msgType,String SaleEmall,String customername,String certid, Transaction sqlca ) throws Exception{
		// msgType has the form "status@text", and anything empty or without '@' becomes a default
		// failure. Example: "F@前置评分未通过!" gives status "F" and text "前置评分未通过!".
		HashMap map=new HashMap();
		  
		if( "".equals( msgType ) || !msgType.contains( "@" ) ) msgType = "F@接口返回信息为空";
		String status = DataConvert.toString( msgType.split( "@" )[ 0 ] );
		String information = DataConvert.toString( msgType.split( "@" )[ 1 ] );
		String Sender = "";
		String SenderPassword = "";
		String ToCarbonCopyAddress="";
		// Sender, password and CC come from one fixed mail_config row; if it is missing they stay
		// empty.
		ASResultSet rs = sqlca.getASResultSet("select sender,copied,senderpassword from mail_config where serialno='RL20160908000001'");
		if(rs.next()){ 
			Sender = DataConvert.toString( rs.getString( "sender" ) );
			SenderPassword = DataConvert.toString( rs.getString( "senderpassword" ) );
			ToCarbonCopyAddress = DataConvert.toString(rs.getString("copied"));
		}
		rs.close();
		// Only failure mails get the CC address; both kinds go to the sales manager's address.
		if( "S".equals( status ) ){
			map.put("Subject", "客户："+ customername +"评分成功通知" );
			map.put("Description","客户：" + customername + ",证件号码："+ certid + ", 评分成功。" + "<br>");
			map.put("ToAddress", SaleEmall); //设置接收方信息
		}else{
			map.put("Subject", "客户："+ customername +"评分失败通知" );
			map.put("Description","客户：" + customername + ",证件号码："+ certid + ", 评分失败,失败原因："+ information + "<br>");
			map.put("ToAddress", SaleEmall); //设置接收方信息
			map.put("ToCarbonCopyAddress",ToCarbonCopyAddress);
		}
		map.put("FromAddress",Sender); //设置发送者信息
		map.put("PassWord", SenderPassword);
		// No mail is sent when the sales manager has no address.
		if(!"".equals( DataConvert.toString((String)map.get("ToAddress"))))
			new MailSender(map).mailSend();
		}

	public void sendThirdPartyData(String sSerialNo, Transaction sqlca) throws Exception {
		try {
			// 指定渠道且主产品为030的申请直接置为评分完成，其余调用第三方数据判断
			if(!"0".equals(	DataConvert.toString(sqlca.getString(	"select  count(*) from  " +
					" aheadwill_info  where    serialno='"+sSerialNo+"'" +
					"  and  lineid='RL20151021000002'  "+
					" and   PrimaryProduct='030'"))) ){
				sqlca.executeSQL("update AheadWill_Info awi set prescoreisok='true',awi.isscore = '3'  where serialno = '" +sSerialNo + "'");
				sqlca.conn.commit();
			}else{

				// Asks the engine to run node "003" for this application and names
				// ProductCallBackService as the program that receives its result.
				JSONObject jsonCall = new  JSONObject();
				jsonCall.put( "APPLY_ID", sSerialNo );
				jsonCall.put( "INVOKE_TYPE", "MSG" );
				jsonCall.put( "ENGINE_NODE", "003" );
				jsonCall.put( "SYSTEM_ID", "DSPM" );
				jsonCall.put( "CALL_BACK_PROGRAM", "com.seldetia.service.ProductCallBackService" );
				DecisionResult dRet = CallDSDEUtils.doPost(jsonCall);
				String RetCode = dRet.getRETCODE();
				
				// A null RetCode or one not starting with "SUC" is recorded on node "003" with an
				// empty code; a success is only logged.
				if( RetCode==null || !RetCode.startsWith( "SUC" ) ){
					System.out.println("第三方数据判断的调用异常: sSerialNo:"+sSerialNo);
					CallDSDEUtils.updateCallDSDE( sqlca, sSerialNo, "003", "", "调用发生异常", "com.seldetia.service.ProductCallBackService" );
				}else{
					System.out.println("第三方数据判断的调用成功: sSerialNo:"+sSerialNo);

				}
			}
		} catch (Exception e) {
			// Any exception, including one from doPost, is recorded the same way and not rethrown,
			// so callBackDSPC and callBackDSPM still reach their final commit and success code.
			System.out.println("第三方数据判断的调用异常: sSerialNo:"+sSerialNo);
			CallDSDEUtils.updateCallDSDE( sqlca, sSerialNo, "003", "", "调用发生异常", "com.seldetia.service.ProductCallBackService" );
			e.printStackTrace();
		}
	}
}

/*
 * Moves one AheadWill_Info application between workflow stages, choosing the change by the Flag
 * attribute. run reads its attributes and looks up the cancel reason for OpinionNo, whether queue
 * numbering is on for the center, and a snapshot of the application row. It then applies the
 * updates for the chosen stage, sometimes after running the scoring and rule-decision bizlets or
 * an external decision call. acceptRemoteSigning answers whether the partner's rules allow signing
 * at a center outside the customer's branch, and sqlText escapes each value placed in SQL text.
 * Auto-commit is turned off at the start, and any exception in the main block rolls back before
 * rethrowing.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.barcode.BarCode;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.api.dto.RuleDecision;
import com.seldetia.service.AuditPendingActivation;
import com.seldetia.util.CallDSDEUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 增量信贷业务阶段标志变化
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
public class ChangeAheadWillFlag extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sFlag = (String) this.getAttribute("Flag");
		String sUserID = (String) this.getAttribute("UserID");
		String sLineID = (String) this.getAttribute("LineID");
		String sPartnerName = (String) this.getAttribute("PartnerName");//合作方名称
		String sCustomerName = (String) this.getAttribute("CustomerName");//客户姓名
		String sCertID = (String) this.getAttribute("CertID");//客户身份证号码
		String sOpinionNo = (String) this.getAttribute("OpinionNo");//操作（不进行间签、退回影像补录、退回面签补录、终止/退回、面签拒绝）单子号
		String sBusinessType = (String) this.getAttribute("BusinessType");//业务品种
		String sCenterID = (String) this.getAttribute("CenterID");//中心编号
		System.out.println("sOpinionNo===="+sOpinionNo+"---sBusinessType=--"+sBusinessType+"--sCustomerName--"+sCustomerName+"--sCertID--"+sCertID+"--sCenterID--"+sCenterID);
		// SerialNo, UserID, PartnerName, LineID, Flag, OpinionNo and CenterID are normalized to
		// empty strings so later equals calls and concatenation never see null; CertID,
		// CustomerName and BusinessType are left as given.
		if(sSerialNo == null) sSerialNo = "";
		if(sUserID == null) sUserID = "";
		if(sPartnerName == null) sPartnerName = "";
		if(sLineID == null) sLineID = "";
		if(sFlag == null)sFlag = "";
		if(sOpinionNo == null)sOpinionNo = "";
		if(sCenterID == null)sCenterID = "";
		Sqlca.conn.setAutoCommit(false);
		// The user object is built only to supply OrgID, which is written as the acting
		// organization in many branches.
		ASUser AU = new ASUser(sUserID,Sqlca);
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn); //系统业务日期
		// This timestamp is used for every date column stamped below, so all columns set in one
		// call share the same value.
		String sNowDate = StringFunction.getTodayNow(); //当前时间
		
		String sReasonCode     = "";
		String sPhaseOpinion   = "";
		//取消、终止时记录的原因及阶段意见
		String sSaleReasonvalue = "";
		String sSalePhaseOpinionvalue = "";
		
		String sOrgID = AU.OrgID;
		ASResultSet asr = null;
		// Reason code and stage opinion for the cancel and terminate branches; if OpinionNo
		// matches no row both stay empty and are written as empty CancelReson and PhaseOpinion.
		asr = Sqlca.getASResultSet("select ReasonCode,PhaseOpinion from AheadWill_Reason where OpinionNo = '"+sqlText(sOpinionNo)+"'");
		if(asr.next()){
			sSaleReasonvalue = DataConvert.toString(asr.getString("ReasonCode"));
			sSalePhaseOpinionvalue = DataConvert.toString(asr.getString("PhaseOpinion"));
		}
		asr.getStatement().close();
		
		// The per-center isinuse value gates the queue-number calls; only the value "1" sends a
		// number.
		String sSql="select isinuse from code_library where codeno = 'catchNumberFlag' and itemno='"+sqlText(sCenterID)+"'";
		
		ASResultSet asrr = Sqlca.getASResultSet(sSql);
		String sInUse = "";
		if(asrr.next())
		sInUse = DataConvert.toString(asrr.getString("isinuse"));
		asrr.getStatement().close();
		
		// Snapshot of the application taken before any update in this call, so later reads of
		// FLAG, QUERYFLAG, FACETOSIGNFLAG or the check flags see the stored values as they were on
		// entry.
		ScriptObject oAheadWill = InitMemoryUnit.creditASValuePool(Sqlca," select * from AheadWill_Info where SerialNo = '"+sqlText(sSerialNo)+"'",true);
		String sManul = DataConvert.toString((String)oAheadWill.getAttribute("OCCURTYPE"));
		if("030".equals(sManul)){//人工作出授信
			
		}
		// Used only to send a queue number to the signing center with the customer's ID number.
		JSONRequest transValue = new JSONRequest();  
		
		try {
		//一、个人客户途径
			//1、通过原来的基础额度继续申请（增量信贷）
			if(sFlag.equals("ChangeLineID")){
				// Rebinds the application to the new partner and sets it back to the fill-in stage
				// (flag 01), clearing every query, sales, career, face-sign, report and score
				// field so the whole flow runs again from the start.
				Sqlca.executeSQL("update AheadWill_Info set Attribute1='01',"+//复核通过,
						"lineid='"+sqlText(sLineID)+"',"+//合作方编号
						"PartnerName='"+sqlText(sPartnerName)+"',"+//合作方名称
						"flag='01',"+//填单
						"QueryFlag='',"+//客户经理接收状态
						"QueryUserID='',"+//客户经理接收人
						"QueryOrgID='',"+//客户经理接收机构号
						"QueryDate='',"+//客户经理接收时间
						"SaleReachFlag='',"+//营销达标接收状态
						"SaleReachUserID='',"+//营销达标人
						"SaleReachOrgID='',"+//营销达标机构
						"SaleReachDate='',"+//营销达标接收日期
						"ChargeLotFlag='',"+//职业达标接收状态
						"ChargeLotUserID='',"+//职业达标复核人
						"ChargeLotOrgID='',"+//职业达标机构
						"ChargeLotDate='',"+//职业达标接收日期
						"FaceToSignFlag='',"+//面签标识
						"FaceToSignUserID='',"+//面签人
						"FaceToSignOrgID='',"+//面签机构号
						"FaceToSignDate='',"+//面签时间
						"CancelReson='',"+//取消原因
						"PhaseOpinion='',"+//阶段意见
						"ChangePartnerTime='"+sNowDate+"',"+//修改合作方时间
						"ReportStatus='',"+
						"ImportreportTime=''," +
						"EmailFlag='0',"+
						"EmailDate=''," +
						"ReportMSG=''," +
						"PreScoreFlag='',"+
						"PreScoreIsOK=''," +
						"ScoreLevel=''," +
						"isscore='0' " +
						"where Serialno='"+sqlText(sSerialNo)+"'");
			//二、信贷途径
			//2、提交授信岗审核
			}else if(sFlag.equals("SubmitCreditAuthorization")){
				// InputUserID is set to the fixed value OPS, and OperateOrgID takes the row's own
				// InputOrgID in the same statement.
				Sqlca.executeSQL("update AheadWill_Info set Attribute0='02'," +
						"Attribute1='01',"+//复核通过
						"Flag='01'," +
						"InputUserID='OPS',"+//录入人
						"GrapSubmitDate='"+sNowDate+"',"+//发起时间
						"GrapSubmitOrgID='"+sqlText(sOrgID)+"',"+//发起人机构
						"GrapSubmitUserID='"+sqlText(sUserID)+"',"+//发起人
						"IsGrap='1',"+//是否调到下一岗位：0代表未调 1代表已调
						"OperateOrgID=InputOrgID " +//处理机构取录入机构
						"where Serialno='"+sqlText(sSerialNo)+"'");
				
				//3、提交征信查询岗
				}else if(sFlag.equals("SubmitCreditQuery")){
					// A barcode is generated for the credit approval form before the row is moved
					// to flag 02 with QueryFlag 01, so the new code is stored with the stage
					// change.
					String sBarID = BarCode.getApplyBarCode(Sqlca, sSerialNo, "CBCreditApply", "KB04");
					System.out.println("------------"+sBarID);
					String sSalesManager = DataConvert.toString((String)oAheadWill.getAttribute("SALESMANAGER"));
					Sqlca.executeSQL("update AheadWill_Info set attribute0='02',"+"Attribute1='02',"+"QueryFlag='01',"+"Flag='02', "+
											"BarCodeNo='"+sqlText(sBarID)+"', "+//产生授信审批表时产生条码
											"SalesManager='"+sqlText(sSalesManager)+"', "+
											"CreditAuthFinishTime='"+sNowDate+"'"+//授信审查流转时间
											" where Serialno='"+sqlText(sSerialNo)+"'");
				}else if(sFlag.equals("CustomerCancel")){//客户自己取消单子
					// Identical to the LoanCreditCancel update except that it writes Flag 07
					// instead of 06.
					Sqlca.executeSQL("update AheadWill_Info set attribute0='02',"+
													"Attribute1='02',"+
													"QueryFlag='',"+
													"Flag='07', "+
													"ChargeLotFlag='',"+
													"SaleReachFlag='',"+
													"FaceToSignFlag='',"+
													"CancelReson='"+sqlText(sSaleReasonvalue)+"',"+
													"PhaseOpinion='"+sqlText(sSalePhaseOpinionvalue)+"',"+
													"CancelTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
					
				}else if(sFlag.equals("ReturnImageChange")){//退回影像补录
					// QueryFlag 03 marks a return for image re-entry; CreateSubmitNew tests for
					// this value and then only puts the record back to QueryFlag 01.
					Sqlca.executeSQL("update AheadWill_Info set Attribute1='01',"+
													"QueryUserID='',"+
													"QueryOrgID='',"+
													"QueryDate='',"+
													"QueryFlag='03',"+
													"ReturnToImageTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
					// Removes the mail status rows tied to this application after the return.
					Sqlca.executeSQL(" delete from sendmail_status s where s.objectno = '"+sqlText(sSerialNo)+"'");
				}else if(sFlag.equals("LoanCreditCancel")){//终止-退回时记录取消的阶段
					Sqlca.executeSQL("update AheadWill_Info set attribute0='02',"+
													"Attribute1='02',"+
													"QueryFlag='',"+
													"Flag='06', "+
													"ChargeLotFlag='',"+
													"SaleReachFlag='',"+
													"FaceToSignFlag='',"+
													"CancelReson='"+sqlText(sSaleReasonvalue)+"',"+
													"PhaseOpinion='"+sqlText(sSalePhaseOpinionvalue)+"',"+
													"CancelTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
				}
			//三、客户经理途径
				//1、提交营销达标岗
				else if(sFlag.equals("SubmitSalesReached")){
					// SubmitSalesReachedNew runs this same statement.
					Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',"+//录入状态 客户经理接收状态
								"QueryUserID='"+sqlText(sUserID)+"',"+//客户经理
								"QueryOrgID='"+sqlText(sOrgID)+"',"+//客户经理机构号
								"QueryDate='"+sNowDate+"'"+//客户经理接收日期 
								" where Serialno='"+sqlText(sSerialNo)+"'");
					//营销达标终止
				}else if(sFlag.equals("SaleReachCancel")){
					// Flag 11 here, while SaleReachQualification writes flag 06 with otherwise the
					// same columns.
					Sqlca.executeSQL("update AheadWill_Info set Flag='11',"+
													"SaleReachFlag='02',"+//是否终止营销达标状态
													"SaleReachUserID='"+sqlText(sUserID)+"',"+//营销达标人
													"SaleReachOrgID='"+sqlText(sOrgID)+"',"+//营销达标机构
													"SaleReachDate='"+sNowDate+"',"+//营销达标接收日期 
													"CancelReson='"+sqlText(sSaleReasonvalue)+"',"+
													"PhaseOpinion='"+sqlText(sSalePhaseOpinionvalue)+"',"+
													"CancelTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
				}else if(sFlag.equals("SaleReachQualification")){//营销达标不合格
					Sqlca.executeSQL("update AheadWill_Info set Flag='06',"+
													"SaleReachFlag='02',"+//是否终止营销达标状态
													"SaleReachUserID='"+sqlText(sUserID)+"',"+//营销达标人
													"SaleReachOrgID='"+sqlText(sOrgID)+"',"+//营销达标机构
													"SaleReachDate='"+sNowDate+"',"+//营销达标接收日期 
													"CancelReson='"+sqlText(sSaleReasonvalue)+"',"+
													"PhaseOpinion='"+sqlText(sSalePhaseOpinionvalue)+"',"+
													"CancelTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
					//职业达标终止
				}else if(sFlag.equals("ChargeLot")){
					// ChargeLotFlag 02 is also written by the passing branches, so this
					// termination is told apart only by Flag 06 versus 05 or 09.
					Sqlca.executeSQL("update AheadWill_Info set Flag='06',"+
									"ChargeLotFlag='02',"+//职业达标接收状态表示终止
									"ChargeLotUserId='"+ sqlText(sUserID)+"',"+//职业达标复核
									"ChargeLotOrgId='"+sqlText(sOrgID)+"',"+//职业达标机构
									"ChargeLotDate='"+sNowDate+"',"+//职业达标接收日期
									"CancelReson='"+sqlText(sSaleReasonvalue)+"',"+
									"PhaseOpinion='"+sqlText(sSalePhaseOpinionvalue)+"',"+
									"CancelTime='"+sNowDate+"'"+
									" where Serialno='"+sqlText(sSerialNo)+"'");
						
				}else if(sFlag.equals("SubmitToFaceSign")){
					// Passing career check moves the record to flag 05 with FaceToSignFlag 00, the
					// face-sign waiting state.
					Sqlca.executeSQL("update AheadWill_Info set Flag='05',"+
													"ChargeLotFlag='02',"+//职业达标接收状态表示合格
													"ChargeLotUserID='"+sqlText(sUserID)+"',"+//职业达标复核
													"ChargeLotOrgID='"+sqlText(sOrgID)+"',"+//职业达标机构
													"ChargeLotDate='"+sNowDate+"',"+//职业达标复接受日期
													"FaceToSignFlag='00'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
					
				}else if(sFlag.equals("SubmitToFaceSignNew")){//信贷在发起-提交过程中触发有得融接口
					// Records the career check first, then scores, and sets the final stage only
					// after reading the score back.
					Sqlca.executeSQL("update AheadWill_Info set ChargeLotFlag='02',"+//职业达标接收状态表示合格
													"ChargeLotUserID='"+sqlText(sUserID)+"',"+//职业达标复核
													"ChargeLotOrgID='"+sqlText(sOrgID)+"',"+//职业达标机构
													"ChargeLotDate='"+sNowDate+"'"+//职业达标复接受日期
													" where Serialno='"+sqlText(sSerialNo)+"'");
					/**
					 * 当职业达标结束之后插入到办理中途的同时调用有得融接口
					 */
					//调用有得融接口，得分
					
					Bizlet updateScoreCd = new UpdateScoreCardConsole();
					updateScoreCd.setAttribute("SerialNo",sSerialNo);			
					// The scorer writes to the same row, so flag and PRESCOREISOK are read again
					// from the table below instead of from the entry snapshot.
					updateScoreCd.run(Sqlca);
					sSql = "";
					String flag = DataConvert.toString(Sqlca.getString("select flag from aheadwill_info ai where ai.serialno = '"+sqlText(sSerialNo)+"' "));
					// Flags 14 and 06 are left untouched; for them no further update is made.
					if(!"14".equals(flag) && !"06".equals(flag)){
						String scoreIsOk = DataConvert.toString(Sqlca.getString("select PRESCOREISOK from aheadwill_info ai where ai.serialno = '"+sqlText(sSerialNo)+"' "));
						// Example: PRESCOREISOK "false" gives flag 09, "true" may give flag 05,
						// and any other value leaves sSql empty so nothing more is written.
						if("false".equals(scoreIsOk)){//拒绝
							sSql = "update AheadWill_Info set Flag='09',"+
									"ChargeLotFlag='02',"+//职业达标接收状态表示合格
									"ChargeLotUserID='"+sqlText(sUserID)+"',"+//职业达标复核
									"ChargeLotOrgID='"+sqlText(sOrgID)+"',"+//职业达标机构
									"ChargeLotDate='"+sNowDate+"'"+//职业达标复接受日期
									" where Serialno='"+sqlText(sSerialNo)+"'";
								
						}else if("true".equals(scoreIsOk)){//通过
							// These three flags come from the entry snapshot, read before the
							// scorer ran.
							String tiedCardFlag = DataConvert.toString((String)oAheadWill.getAttribute("RELEVANCETHREE_007"));
							String receiveInputFlag = DataConvert.toString((String)oAheadWill.getAttribute("RECEIVEINPUT_006"));
							String interviewQuaFlag = DataConvert.toString((String)oAheadWill.getAttribute("ANTIFRAUD_005"));
							//判断绑卡、录工资、反欺诈是否通过
							if(("P".equals(tiedCardFlag)||"R".equals(tiedCardFlag))&&("P".equals(receiveInputFlag)||"R".equals(receiveInputFlag))&&("P".equals(interviewQuaFlag)||"R".equals(interviewQuaFlag))){
								sSql = "update AheadWill_Info set Flag='05',"+
										"ChargeLotFlag='02',"+//职业达标接收状态表示合格
										"ChargeLotUserID='"+sqlText(sUserID)+"',"+//职业达标复核
										"ChargeLotOrgID='"+sqlText(sOrgID)+"',"+//职业达标机构
										"ChargeLotDate='"+sNowDate+"',"+//职业达标复接受日期
										"FaceToSignFlag='00' "+"where Serialno='"+sqlText(sSerialNo)+"'";
								// The queue number is sent before the flag-05 update at the end of
								// this branch runs.
								if("1".equals(sInUse)){
									//叫号
									transValue.sendQueueNo(sCenterID, DataConvert.toString((String)oAheadWill.getAttribute("CERTID")));
								}
							}
						}
					}
					
					// Runs only when a branch above built a statement.
					if(!"".equals(sSql)) Sqlca.executeSQL(sSql);
				
				}else if(sFlag.equals("SideToSign")){
					// Starts signing by setting FaceToSignFlag 01 without changing Flag.
					Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='01',"+//面签状态 正在面签
													"FaceToSignUserID='"+sqlText(sUserID)+"',"+
													"IntroduFaceTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
			
				}else if(sFlag.equals("ExitFaceSign")){
					// Ends signing with FaceToSignFlag 02 and flag 12.
					Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='02',"+
												"Flag='12',"+//终止
												"FaceToSignUserID='"+sqlText(sUserID)+"',"+//面签用户
												"IntroduFaceTime='"+sNowDate+"'"+
												" where Serialno='"+sqlText(sSerialNo)+"'");
						
				}else if(sFlag.equals("AgainSubmitFaceSign")){
					// Returns to signing with FaceToSignFlag 01 and flag 05.
					Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='01',"+//面签状态 
													"Flag='05',"+
													"IntroduFaceTime='"+sNowDate+"'"+
													" where Serialno='"+sqlText(sSerialNo)+"'");
						
				}
			//四、占额岗途径
				//征信查询正常，提交占额岗
				else if(sFlag.equals("SubmitLot")||sFlag.equals("CreateCreationSubmit")){
					// Both flag values share this update: flag 04 for the quota stage, with
					// ChargelotFlag 01.
					Sqlca.executeSQL("update AheadWill_Info set "+//合格
							"SaleReachFlag='02',"+
							"Flag='04',"+//接收占额岗
							"attribute0='02',"+//发起提交
							"attribute1='02',"+//阶段批准
							"SaleReachUserID='"+sqlText(sUserID)+"',"+//客户经理
							"SaleReachOrgID='"+sqlText(sOrgID)+"', "+
							"SaleReachDate='"+sNowDate+"',"+
							"ChargelotFlag='01'"+
							" where Serialno='"+sqlText(sSerialNo)+"'");
					//绑卡,提交面签
				}else if(sFlag.equals("SideToSign0052")){
					// Same columns as SubmitToFaceSign, then an optional queue number, without any
					// scoring step.
					Sqlca.executeSQL("update AheadWill_Info set Flag='05',"+
								"ChargeLotFlag='02',"+//职业达标接收状态表示合格
								"ChargeLotUserID='"+sqlText(sUserID)+"',"+//职业达标复核
								"ChargeLotOrgID='"+sqlText(sOrgID)+"',"+//职业达标机构
								"FaceToSignFlag='00',"+
								"ChargeLotDate='"+sNowDate+"'"+//职业达标复接受日期
								" where Serialno='"+sqlText(sSerialNo)+"'");
					if("1".equals(sInUse)){
						//叫号
						transValue.sendQueueNo(sCenterID, DataConvert.toString((String)oAheadWill.getAttribute("CERTID")));
					}
				}
				else if(sFlag.equals("CreateSubmitNew")){
					
					System.out.println("-----更新任务标示到征信查询----------------");
					// A record returned by ReturnImageChange (QueryFlag 03) is only put back to
					// QueryFlag 01 and returns at once, with no decision call.
					if("03".equals(DataConvert.toString((String)oAheadWill.getAttribute("QUERYFLAG")))){//重新发起申请的
						System.out.println("-----------进入退回--------------");
						Sqlca.executeSQL("update AheadWill_Info set attribute0='02',"+
								"Attribute1='02',"+
								"QueryFlag='01'"+
								" where Serialno='"+sqlText(sSerialNo)+"'");
						return "Success";
					}else{
						
						try {
							// Builds a synchronous request for decision node 001 keyed by the
							// application serial number.
							JSONObject inputJobj = new JSONObject();
							inputJobj.put("APPLY_ID", sSerialNo);
							inputJobj.put("INVOKE_TYPE", "SYN");
							inputJobj.put("ENGINE_NODE", "001");
							inputJobj.put("SYSTEM_ID", "DSPM");
							inputJobj.put("CALL_BACK_PROGRAM", "");
							DecisionResult decisionResult = CallDSDEUtils.doPost(inputJobj);
							
							// A RETCODE not starting with SUC returns Fail without touching the
							// row.
							if(DataConvert.toString(decisionResult.getRETCODE()).startsWith("SUC")){
								// For a final result of D the default outcome is flag 06; it
								// becomes 09 as soon as any rule carries reason code D001.
								if("D".equals(decisionResult.getDecisionResponse().getFinalResult())){
									List<RuleDecision> rds = decisionResult.getDecisionResponse().getRuleDecision();
									String flag = "06";
									if(rds!=null&&rds.size()>0){
										// Example: reason codes X and D001 stop the loop at D001
										// and give flag 09.
										for (RuleDecision ruleDecision : rds) {
											if("D001".equals(ruleDecision.getReasonCode())){//体检评分卡为D
												flag = "09";
												break;
											}
										}
									}
									// Flag 06 is written without a chargelotDate, while flag 09
									// also stamps the current OS time.
									if("06".equals(flag)){
										//真正拒绝不需要推荐和前置
										Sqlca.executeSQL("update aheadwill_info set Flag='"+flag+"',QueryFlag='02',SaleReachFlag='02',attribute0='02',Attribute1='02',chargelotflag='02' where serialno='"+sqlText(sSerialNo)+"' ");
										return "Success";
									}
									else{
										Sqlca.executeSQL("update aheadwill_info set Flag='"+flag+"',QueryFlag='02',SaleReachFlag='02',attribute0='02',Attribute1='02',chargelotflag='02',chargelotDate='"+DateTools.getCurrentOSTime()+"' where serialno='"+sqlText(sSerialNo)+"' ");
										return "Success";
									}
								
								}else{
									// A no result returns notAcceptremotesigning before the
									// barcode is made or the row is changed.
									String  Acceptremotesigning = acceptRemoteSigning(Sqlca,sSerialNo); 
									System.out.println(">>>>>>>>>>>>>>>>>>>>>>>acceptSigningFlag:"+Acceptremotesigning+">>>>>>>>>>>>>>");
									if("no".equals(Acceptremotesigning)){
										return "notAcceptremotesigning";
									}
									String sBarID = BarCode.getApplyBarCode(Sqlca, sSerialNo, "CBCreditApply", "KB04");
									// Moves the record straight to the quota stage (flag 04) while
									// also recording query and sales-reached data in one
									// statement.
									Sqlca.executeSQL("update AheadWill_Info set attribute0='02',"+
																					"Attribute1='02',"+
																					"QueryFlag='01', "+
																					"BarCodeNo='"+sqlText(sBarID)+"', "+
																					"CreditAuthFinishTime='"+sNowDate+"',"+
																							"Flag='04',"+
																							"SaleReachFlag='02',"+
																							"ChargelotFlag='01',"+
																							"SaleReachUserID='"+sqlText(sUserID)+"',"+
																							"SaleReachOrgID='"+sqlText(sOrgID)+"', "+
																							"SaleReachDate='"+sNowDate+"'"+
																							" where Serialno='"+sqlText(sSerialNo)+"'");
									String AuthorReason = DataConvert.toString(Sqlca.getString("select ai.AuthorReason from aheadwill_info ai where ai.serialno = '"+sqlText(sSerialNo)+"'"));
									//判断此单是否是特殊原因-->提交时，不需要进征信查询岗录入
									if("030".equals(AuthorReason)){//人工作出授信原因添加到征信查询岗
										Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',"+
												"reportstatus='1', reportmsg='处理成功',"+
												"QueryOrgID=inputorgid,"+
												"QueryDate='"+StringFunction.getToday()+"' " +
														"where serialno='"+sqlText(sSerialNo)+"'");
									}
									//取同一证件号的上一张旧单子，比较两单的lineid
									java.lang.String maSerialno = DataConvert.toString(Sqlca.getString("select max(serialno)  as  serialno from aheadwill_info where CertID = '"+sqlText(sCertID)+"' and  serialno <> '"+sqlText(sSerialNo)+"' "));
									java.lang.String XinsLineID=DataConvert.toString(Sqlca.getString("select ai.lineid from aheadwill_info ai where ai.serialno = '"+sqlText(maSerialno)+"'"));
									java.lang.String lineid=DataConvert.toString(Sqlca.getString("select ai.lineid from aheadwill_info ai where ai.serialno = '"+sqlText(sSerialNo)+"'"));
									// Reason 050 skips query entry only when the partner line is
									// unchanged from that earlier application.
									if("050".equals(AuthorReason)&&lineid.equals(XinsLineID)){ //1)人工操作原因：重新测算流转到征信查询岗   2)按新发起的lineid去测算的结果
										Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',"+
												"QueryOrgID=inputorgid,"+
												"QueryDate='"+StringFunction.getToday()+"' " +
												"where serialno='"+sqlText(sSerialNo)+"'");
									}
									
								}
							}else{
								System.out.println("CreateSubmitNew 001 fail:"+sSerialNo);
								return "Fail";					
							}
						} catch (Exception e) {
							// Exceptions in this block are turned into Fail here, so the outer
							// rollback does not run for them.
							e.printStackTrace();	
							System.out.println("CreateSubmitNew 001 fail:"+sSerialNo);
							return "Fail";
						}
						return "Success";
					}
						
				}else if(sFlag.equals("SubmitSalesReachedNew")){//提交占额
					// Same statement as SubmitSalesReached.
					Sqlca.executeSQL("update AheadWill_Info set QueryFlag='02',"+//录入状态 客户经理接收状态
											"QueryUserID='"+sqlText(sUserID)+"',"+//客户经理
											"QueryOrgID='"+sqlText(sOrgID)+"',"+//客户经理机构号
											"QueryDate='"+sNowDate+"'"+//客户经理接收日期 
											" where Serialno='"+sqlText(sSerialNo)+"'");
				}else if(sFlag.equals("CreditBusiness")){
					Sqlca.conn.setAutoCommit(false);
					// FaceToSignFlag and Flag from the entry snapshot are kept so the row can be
					// put back if the decision gives no usable result.
					String sFaceToSignFlag = DataConvert.toString((String)oAheadWill.getAttribute("FACETOSIGNFLAG"));
					String sFlag1 = DataConvert.toString((String)oAheadWill.getAttribute("FLAG"));
					// Flag 13 is set before scoring and the decision, and is undone by the
					// rollback or the restore below.
					Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='02',"+
							"Flag='13'"+
							" where Serialno='"+sqlText(sSerialNo)+"'");
					//调有得融触发额度房贷打分结果
					Bizlet updateScoreCardConsole = new UpdateScoreCardConsole();
					updateScoreCardConsole.setAttribute("SerialNo",sSerialNo);			
					updateScoreCardConsole.run(Sqlca);
					Bizlet ficoDesion = new RuleSetCheckDesicion();
					ficoDesion.setAttribute("SerialNo",sSerialNo);
					ficoDesion.setAttribute("InvkeType", "SYN");
					ficoDesion.setAttribute("Node", "009");
					// Synchronous rule decision at node 009; its text result picks one of three
					// paths: P or R, D, or anything else.
					String  DesionResultFlag = ficoDesion.run(Sqlca).toString();
					/**
					 * 判断是否满足激活条件
					 */
					if("P".equals(DesionResultFlag)||"R".equals(DesionResultFlag)){
						// Activation result fail rolls back every uncommitted change, including
						// the flag 13 update, and is returned as is.
						String resStr= new AuditPendingActivation().Activation(Sqlca,sSerialNo);
						if("fail".equals(resStr)){
							Sqlca.conn.rollback();
							return resStr;
						}else{
							Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='02',"+
									"FaceToSignUserID='"+sqlText(sUserID)+"',"+//面签用户
									"FaceToSignOrgID='"+sqlText(sOrgID)+"',"+
									"FaceToSignDate='"+sNowDate+"',"+
									"BusinessType='"+sqlText(sBusinessType)+"'"+
									" where Serialno='"+sqlText(sSerialNo)+"'");
							// Commits the face-sign record and activation together and turns
							// auto-commit back on before returning the activation result.
							Sqlca.conn.commit();
							Sqlca.conn.setAutoCommit(true);
							return resStr;
						}
					}else if("D".equals(DesionResultFlag)){//FICO009拒绝
						// A D decision sets flag 14 and commits.
						Sqlca.executeSQL("update AheadWill_Info set Flag='14',"+
								"FaceToSignUserID='"+sqlText(sUserID)+"',"+//面签用户
								"FaceToSignOrgID='"+sqlText(sOrgID)+"',"+
								"FaceToSignDate='"+sNowDate+"',"+
								"BusinessType='"+sqlText(sBusinessType)+"'"+
								" where serialno = '"+sqlText(sSerialNo)+"' ");
						System.out.println("调用FICO009拒绝！");
						Sqlca.conn.commit();
						Sqlca.conn.setAutoCommit(true);
						return "Success";
					}else{
						// Restores both stored values, commits, and returns a failure message
						// string instead of Success.
						Sqlca.executeSQL("update AheadWill_Info set FaceToSignFlag='"+sqlText(sFaceToSignFlag)+"',"+//恢复原面签状态
								"Flag='"+sqlText(sFlag1)+"'"+
								" where Serialno='"+sqlText(sSerialNo)+"'");
						Sqlca.conn.commit();
						System.out.println(sSerialNo+"调用FICO009失败！");
						return "调用FICO009失败！";
					}
					
				}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Rolls back everything since the last commit; the new exception carries no cause, so
			// the printed stack trace holds the detail.
			Sqlca.conn.rollback();
			throw new Exception();
		}
		// Also reached when Flag matches no branch, in which case nothing has been written.
		return "Success";
	}
	
	/**
	 * 授信完成后是否接受异地面签的判断
	 * @param tx 事务
	 * @param serialNo 申请编号
	 * @return 接受为yes，不接受为no
	 * @throws Exception
	 */
	public String acceptRemoteSigning(Transaction tx,String serialNo)throws Exception{
		// Returns yes unless the partner refuses remote signing and the three branch values
		// differ.
		String remoteSigning = "";
		
		String lineId = "";//合作方编号
		String signCenter = "";//面签中心编号
		String workAdd = "";//工作单位belongorg
		String operateOrgId = "";//客户经理所属分公司
		// If the application row is missing, all four values stay empty.
		ASResultSet awa = tx.getASResultSet("select ai.lineid,ai.signaddress,ai.workaddbelongorg,ai.operateorgid from aheadwill_info ai where ai.serialno='"+sqlText(serialNo)+"'");
		if(awa.next()){
			lineId = DataConvert.toString(awa.getString("lineid"));
			signCenter = DataConvert.toString(awa.getString("signaddress"));
			workAdd = DataConvert.toString(awa.getString("workaddbelongorg"));
			operateOrgId = DataConvert.toString(awa.getString("operateorgid"));
		}
		awa.getStatement().close();
		
		// A partner line with no cl_info_p row gives an empty value, which is not 0, so the answer
		// is yes.
		String acceptRemoteSigning = DataConvert.toString(tx.getString("select c.isacceptremotesigning from cl_info_p c where c.lineid='"+sqlText(lineId)+"'"));//是否接受异地面签
		String signCenterOrg = DataConvert.toString(tx.getString("select si.belongorg from signcenter_info si where si.centerid='"+sqlText(signCenter)+"'")); //面签中心所属分公司          
		System.out.println(">>>>>>>>>>>>是否接受异地签单："+acceptRemoteSigning+">>>>>>>>>>>>>>>>工作单位所属分公司："+workAdd+">>>>>>>>>>>>>>>>面签中心所属分公司："+signCenterOrg+">>>>>>>>>"+">>>>>>>>>客户经理所在分公司:"+operateOrgId+">>>>>>>>>>>申请编号："+serialNo);
		if("0".equals(acceptRemoteSigning)){
			// No whenever any pair differs; example: signing center branch A, work branch A,
			// manager branch B gives no.
			if(!signCenterOrg.equals(workAdd)||!signCenterOrg.equals(operateOrgId)||!workAdd.equals(operateOrgId))//分公司不同则无法接受异地签单
			remoteSigning = "no";
			else remoteSigning = "yes";
		}	
		else remoteSigning = "yes";
		return remoteSigning;
	}
	
	/**
	 * 将值转为SQL字符串常量内容（单引号加倍）
	 */
	private static String sqlText(String value) {
		// Doubles single quotes, so O'Brien becomes O''Brien; a null input stays null, which
		// string concatenation writes as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}

/*
 * Decides whether an advance application, found by serial number, may be activated, and writes the
 * outcome through the caller's transaction. It reads the AheadWill_Info row, looks for a
 * business_apply row with the same serial number and, for AUTHORREASON "050", first checks the
 * related loan's flow tasks. When every condition holds and no business_apply row exists, it
 * either sets Flag to '14', vetoes the node-009 decision response, inserts a RULEDECISION row and
 * sends mail, or reads the score level and posts an asynchronous node-010 call to the decision
 * engine. Every SQL string is built by concatenation, with looked-up values passed through
 * escapeSql.
 */
package com.seldetia.service;

import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.UpdateScoreCardConsole;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import org.json.JSONObject;

public class AuditPendingActivation {

	/**
	 * The result is "Success" on each path that finishes normally, except when a business_apply
	 * row already exists, which leaves the empty string. An exception raised before the message is
	 * set also returns the empty string. One raised later in the activation branch still returns
	 * "Success", because the message is assigned before that work starts.
	 */
	public String Activation(Transaction Sqlca,String sSerialNo) throws Exception{
	
		String retMessage = "";	//处理结果说明
		String flag = "";
		// Taken once, so the flag updates and the RULEDECISION insert all carry the same
		// timestamp.
		String chargelotDate = DateTools.getCurrentTime();
		
		//能否分两笔
		boolean   allowSplit=true;;
		try {

			System.out.println("审核待激活:" + sSerialNo);
			// Doubled quotes keep the serial number inside each quoted literal below. A null
			// becomes the text null.
			String sSerialNoSql = escapeSql(sSerialNo);
			
			//根据标识查询客户在线提前申报信息
			ScriptObject AheadWillInfoASV = InitMemoryUnit
					.creditASValuePool(Sqlca,"select * from AheadWill_Info where SerialNo = '"+sSerialNoSql +"'", true);		

			//当面签类型
			String sfaceToSignFlag= DataConvert.toString((String) AheadWillInfoASV.getAttribute("FACETOSIGNFLAG"));
			String sAheadFlag= DataConvert.toString((String) AheadWillInfoASV.getAttribute("FLAG"));
			String sAuthorReason=DataConvert.toString((String) AheadWillInfoASV.getAttribute("AUTHORREASON"));
			String sPrescoreisok=DataConvert.toString((String) AheadWillInfoASV.getAttribute("PRESCOREISOK"));
			String sScoreLevel=DataConvert.toString((String) AheadWillInfoASV.getAttribute("SCORELEVEL"));	
			
			// Non-empty only when a business_apply row for this serial number exists. That case is
			// treated as already initialised and nothing is written.
			String sTrueSerialNo = DataConvert.toString(Sqlca.getString(" select serialno from business_apply ba where ba.serialno = '" + sSerialNoSql +"' "));
			
			System.out.println("AuditPendingActivation sSerialNo:"+sSerialNo+"|flag:"+sAheadFlag+"|prescoreisok:"+sPrescoreisok+"|faceToSignFlag:"+sfaceToSignFlag+"|SCORELEVEL:"+sScoreLevel);
			//sAuthorReason	=050分两笔
			if("050".equals(sAuthorReason))
			{	
				// Only AUTHORREASON "050" can block activation here. It stays blocked unless the
				// related loan has a CBCreditApply task at phase 1000 or 2000. Any other reason
				// keeps the initial true.
				allowSplit=false;
					//检查上一笔是否已经审批结束
					String sRelativeLoanSerialNo = DataConvert.toString((String) AheadWillInfoASV.getAttribute("RELATIVELOANSERIALNO"));
				
					//查询另一笔是否已到结束阶段
					StringBuilder sbLoanSQL = new StringBuilder( " select count(1) ");
					sbLoanSQL.append(" from flow_task ft ");
					sbLoanSQL.append(" where ft.objectno = '" + escapeSql(sRelativeLoanSerialNo) +"' ");
					sbLoanSQL.append(" and ft.objecttype='CBCreditApply' ");
					sbLoanSQL.append(" and ft.phaseno in ('1000','2000') ");		
					int iRelativeLoanFlow = DataConvert.toInt(Sqlca.getString(sbLoanSQL.toString()));
					System.out.println("==========="+ (iRelativeLoanFlow >0 )); 
					if(iRelativeLoanFlow >0)
					{
							allowSplit=true;
							System.out.println("分两笔业务的上一笔（已）审批结束: "+sRelativeLoanSerialNo+"第二笔的申请编号为" + sSerialNo );
					}else{
						allowSplit=false;
						System.out.println("分两笔业务的上一笔（未）审批结束:"+sRelativeLoanSerialNo+"第二笔的申请编号为" + sSerialNo );
					}
					
			}
			
			//检验成功
			if("13".equals(sAheadFlag) && "02".equals(sfaceToSignFlag) && "true".equals(sPrescoreisok) && !"L".equals(sScoreLevel) && allowSplit )
			{
				// Runs only when no business_apply row was found, so a repeated call after
				// initialisation writes nothing.
				if("".equals(sTrueSerialNo) || sTrueSerialNo == null)
				{
					retMessage = "Success";
					
					String sPrimaryProduct	= DataConvert.toString((String) AheadWillInfoASV.getAttribute("PRIMARYPRODUCT"));
					String sBusinessType	= DataConvert.toString((String) AheadWillInfoASV.getAttribute("BUSINESSTYPE"));
					
					String sLoanTerm = DataConvert.toString((String) AheadWillInfoASV.getAttribute("LOANTERM"));
		
					//查询大数据有结果，才可以进行业务申请
					StringBuilder sbSQL = new StringBuilder( "select 1") ;
					sbSQL.append(" from productselected p, decisionresponse d where p.decisionresponseserialno = d.serialno " );
					sbSQL.append(" and d.enginenode = '003' and d.isrecent = '1' "  );
					sbSQL.append(" and d.applyserialno = '"+sSerialNoSql+"' ");
					sbSQL.append(" and p.primaryproduct = '"+escapeSql(sPrimaryProduct)+"' ");
					sbSQL.append(" and p.productcode = '"+escapeSql(sBusinessType)+"' ");		
					sbSQL.append(" and p.loanterm = '"+escapeSql(sLoanTerm)+"' ");
					sbSQL.append(" and p.entryflag = '1' ");
					// Yields 1 only if the latest node-003 decision chose this exact primary
					// product, product code and term with entryflag 1.
					String sEntryFlag = DataConvert.toString(Sqlca.getString(sbSQL.toString()));
					
					//指定条线的030产品视为可进件
					StringBuilder sb = new StringBuilder( "select ") ;
					sb.append(" count(*) from  aheadwill_info  where ") ;
					sb.append("   serialno='"+sSerialNoSql+"' ");
					sb.append(" and  lineid='RL20151021000002' ");
					sb.append("  and   PrimaryProduct='030' ");
					String count=DataConvert.toString(Sqlca.getString(sb.toString()));
					// An application on that line with primary product 030 counts as enterable
					// even when the product query returned nothing. For example, a count of "1"
					// forces sEntryFlag to "1".
					if("1".equals(count))
					{
						sEntryFlag="1";
					}
					
					System.out.println(sSerialNo+"AuditPendingActivationentryFlag"+sEntryFlag);
					// The non-enterable path runs four steps in order: update the flag, set
					// issysveto on the latest node-009 response, insert the rule decision, then
					// send mail.
					if(!"1".equals(sEntryFlag))
					{
						sb = new StringBuilder( " update AheadWill_Info set Flag='14',chargelotDate='"+chargelotDate+"' where ");
						sb.append(" serialno ='"+sSerialNoSql+"' ");	
						Sqlca.executeSQL(sb.toString());	
						
						sb = new StringBuilder( " update decisionresponse d set d.issysveto = '1' where ");
						sb.append(" d.applyserialno = '"+sSerialNoSql+"' and d.enginenode='009' and d.isrecent='1'");	
						Sqlca.executeSQL(sb.toString());	
				
						
						String sRuleSerialNo = DBFunction.getSerialNo("RuleDecision", "SerialNo", Sqlca);
						String sRespSerialNo = "";
			
						// If no such response exists, sRespSerialNo stays empty and the
						// RULEDECISION row is still inserted with an empty reference.
						ASResultSet rsAS = Sqlca.getASResultSet("select serialno from decisionresponse d where d.applyserialno = '"+sSerialNoSql+"' and d.enginenode='009' and d.isrecent='1'");
						if(rsAS.next())
						{
							sRespSerialNo = DataConvert.toString(rsAS.getString("serialno"));
						}
						
						sb = new StringBuilder( " insert into RULEDECISION ( ");
						sb.append("  SERIALNO,APPLYSERIALNO,RULEDECISIONRESULT,REASONCODE ");
						sb.append(" ,RULETRIGGERREASON ,DECISIONRESPONSESERIALNO,INPUTTIME) ");
						sb.append(" values ('"+sRuleSerialNo+"', ");
						sb.append(" '"+sSerialNoSql+"', ");
						sb.append(" 'D', 'XT01', '评分等级与产品不符', '"+escapeSql(sRespSerialNo)+"', ");
						sb.append(" '"+chargelotDate+"') ");
						Sqlca.executeSQL(sb.toString());
					
						//发邮件
						new UpdateScoreCardConsole().sendMail(sSerialNo, Sqlca);
					}
					else
					{
						DecisionResult dr =new DecisionResult();
						// Falls back to the level stored on AheadWill_Info when the
						// product-specific lookup for node 002 returns an empty string.
						sScoreLevel=dr.queryProductScoreLevel(Sqlca,sSerialNo, "002", sBusinessType);
						if( "".equals(sScoreLevel))
						{
							String sWillScoreLevel = DataConvert.toString(Sqlca.getString(" select ai.scorelevel from aheadwill_info ai where ai.serialno = '"+sSerialNoSql+"' "));
							sScoreLevel = sWillScoreLevel;
						}
					    
						// Its own try block means a failed engine call is only printed; the method
						// still returns "Success".
						try{
							JSONObject para =  new JSONObject();
				            para.put("APPLY_ID", sSerialNo);
				            para.put("INVOKE_TYPE", "MSG");
				            para.put("ENGINE_NODE", "010");
				            para.put("SYSTEM_ID", "DSPM");
				            para.put("CALL_BACK_PROGRAM", "com.seldetia.service.InvestigateCallBackService");  
				            DecisionResult dResult = CallDSDEUtils.doPost(para);
				            CallDSDEUtils.updateCallDSDE(Sqlca,sSerialNo,dResult.getENGINE_NODE(),dResult.getRETCODE(), dResult.getRETMSG(),dResult.getCALL_BACK_PROGRAM());	
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				else
				{
					System.out.println("已初始化流程");
				}
			}
			else
			{
				//预评分未通过时更新提前申报状态
				if("false".equals(sPrescoreisok))
				{
					// A pre-score of "false" sets Flag to '09', or to '14' if the flag was already
					// "13". Any other pre-score value leaves the row unchanged.
					if(!"13".equals(sAheadFlag))
					{
						StringBuilder sb = new StringBuilder( " update AheadWill_Info set Flag='09',chargelotDate='"+chargelotDate+"' where ");
						sb.append(" serialno ='"+sSerialNoSql+"' ");	
						Sqlca.executeSQL(sb.toString());
					}else{
						StringBuilder sb = new StringBuilder( " update AheadWill_Info set Flag='14',chargelotDate='"+chargelotDate+"' where ");
						sb.append(" serialno ='"+sSerialNoSql+"' ");	
						Sqlca.executeSQL(sb.toString());
					}
				}
				
				//未满足激活条件
				retMessage = "Success";
				System.out.println("AuditPendingActivation sSerialNo:"+sSerialNo+"未满足激活条件");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		return retMessage;
	}

	/**
	 * Only single quotes are altered: O'Neil becomes O''Neil.
	 */
	private static String escapeSql(String value) {
		return String.valueOf(value).replace("'", "''");
	}


}

/*
 * Processes the decision-engine callback for one application. It copies the scores of the
 * applicant with application type "1" into three score tables. When the code_library switch is on,
 * it also stores fuzzy-match results fetched over HTTP. When the stored AheadWill_Info row passes
 * the activation checks, AuditActivation builds the customer, business-application and workflow
 * rows. The apply ID, return code and message are kept in instance fields so that callBack and
 * AuditActivation can both record the callback status with CallDSDEUtils.updateCallDSDE. All
 * statements run on the caller's Transaction. Errors end as code F00001 on the returned
 * JSONTransaction instead of leaving callBack.
 */
package com.seldetia.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.CopyphoneNumber;
import com.velvora.app.lending.bizlets.FicoDerValue;
import com.velvora.app.lending.bizlets.InsertSceneSurvey;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.lending.bizlets.UpdateScoreCardConsole;
import com.velvora.app.tools.AutomaticCirculation;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.bank.bizlets.GetFlowPool;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.ICallBackDSDE;
import com.velvora.impl.szpab.interfaces.instance.QueryAnalyRecord;
import com.velvora.impl.szpab.interfaces.instance.sendToScore;
import com.velvora.scen.initMemoryOf.CBIntoScoreDecision;
import com.velvora.scen.initMemoryOf.InitMemoryOfDSPMCreditPREWF;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.api.dto.ApplicantResult;
import com.seldetia.api.dto.DecisionResult;
import com.seldetia.util.CallDSDEUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.springframework.http.MediaType;

/**
 * Callback handler for the investigate node. Each call writes its results into instance fields
 * before using them, so one instance must not serve two callbacks at the same time. The fields
 * hold whatever the last call set.
 */
public class InvestigateCallBackService implements ICallBackDSDE {

	/**
	 * Return message of the decision result. Both status updates in callBack and the success
	 * update in AuditActivation pass it on. The failure update in AuditActivation sends a fixed
	 * message instead.
	 */
	private String RETMSG;
	/**
	 * Return code of the decision result, kept with RETMSG for the same status updates.
	 */
	private String RETCODE;
	/**
	 * Application serial number from the decision result. It is the key in every query here and is
	 * also used by AuditActivation's status updates, next to the sSerialNo parameter that callBack
	 * fills with the same value.
	 */
	private String applyID;

	/**
	 * Investigate flag taken from the decision response in callBack and passed to AuditActivation.
	 * AuditActivation may replace its own copy with the score result's ISCHECK, but it never
	 * writes back to this field.
	 */
	private String sIsCheck;
	/**
	 * The six score fields below are set only inside the applicant loop in callBack and are never
	 * cleared. A callback with no applicant of type "1" therefore reuses the values of the
	 * previous call on this instance, or null on the first call.
	 */
	private String sNewRiskLevel;
	private String sRiskScoreLevel;
	private String sCreditScore2;
	private String sFraudScore2;
	private String sCreditScore1;
	private String sFraudScore1;

	/**
	 * Entry point for the callback. The steps are: write the scores to the three tables, then run
	 * fuzzy matching and the activation check unless the incoming code is already F00001, then
	 * record the callback status. The returned transaction is the one passed in, or the one
	 * AuditActivation returns. Its code becomes F00001 on any exception. The outer catch of
	 * Throwable also absorbs errors raised inside the inner catch, such as a failing status
	 * update, so callBack always reaches the return.
	 */
	@Override
	public JSONTransaction callBack(DecisionResult dresult, JSONTransaction jsons, Transaction Sqlca)throws Exception {
		try {
		// Inner try. Its catch marks the transaction as failed and records the status. The outer
		// try exists only to swallow whatever escapes this one.
		try {
			//保存DSDE入参信息
			applyID = dresult.getAPPLY_ID();
			// Code and message are stored before any database work, so the failure path in the
			// catch can still report them.
			RETCODE = dresult.getRETCODE();
			// Kept for the same status updates as RETCODE.
			RETMSG = dresult.getRETMSG();
			// Quotes are doubled once here and the result is reused in every where clause. For
			// example, an ID of A'1 becomes A''1, which reads back as A'1 inside the SQL literal.
			// A null applyID stays null and is concatenated as the text null.
			String applyIDLiteral = escapeSql(applyID);
			//获取贷款类信息
			List<ApplicantResult>  list =dresult.getDecisionResponse().getApplicantResult();
			// Walks every applicant result. Only entries whose application type is "1" set the
			// score fields, so with two such entries the later one wins.
			for (int i = 0; i < list.size(); i++) {
				ApplicantResult apply = list.get(i);
				// The getters are copied as they are. A null score from the engine overwrites the
				// field with null, and the update builders below then skip that column.
				if("1".equals(apply.getApplicationType())){
					sCreditScore1 = apply.getCreditScore1();
					sFraudScore1 = apply.getFraudScore1();
					sCreditScore2 = apply.getCreditScore2();
					sFraudScore2 = apply.getFraudScore2();
					sNewRiskLevel = apply.getNewRiskLevel();
					sRiskScoreLevel = apply.getRiskScoreLevel();	
				}
			}
			//更新中间表各类分数信息 start
			boolean sCheckFlag = false;
			// Builds a dynamic UPDATE for AheadWill_Info. Each non-empty score adds
			// "column='value', " and raises sCheckFlag. Empty and null values leave the stored
			// column untouched.
			StringBuilder aword3 = new StringBuilder("update AheadWill_Info set ");
			// The fraud and credit scores, the new risk level and the risk score level are the six
			// candidates here. This table is the only one of the three that also receives
			// NewRiskLevel.
			if(sFraudScore1 != null && !"".equals(sFraudScore1)){
				aword3.append(" fraudScore1='").append(escapeSql(sFraudScore1)).append("', ");
				sCheckFlag = true;
			}if(sCreditScore1 != null && !"".equals(sCreditScore1)){
				aword3.append(" CreditScore1='").append(escapeSql(sCreditScore1)).append("', ");
				sCheckFlag = true;
			}if(sFraudScore2 != null && !"".equals(sFraudScore2)){
				aword3.append(" fraudScore2='").append(escapeSql(sFraudScore2)).append("', ");
				sCheckFlag = true;
			}if(sCreditScore2 != null && !"".equals(sCreditScore2)){
				aword3.append(" CreditScore2='").append(escapeSql(sCreditScore2)).append("', ");
				sCheckFlag = true;
			}if(sNewRiskLevel != null && !"".equals(sNewRiskLevel)){
				aword3.append(" NewRiskLevel='").append(escapeSql(sNewRiskLevel)).append("', ");
				sCheckFlag = true;
			}if(sRiskScoreLevel != null && !"".equals(sRiskScoreLevel)){
				aword3.append(" scorelevel='").append(escapeSql(sRiskScoreLevel)).append("', ");
				sCheckFlag = true;
			}String sql2 = "";
			// The statement runs only when at least one column was appended. With no columns the
			// text would end at "set ", which is not a valid UPDATE.
			if(sCheckFlag == true){
				// Cuts the text at the last comma, which is always the separator after the final
				// column because each value is followed by ", ". Example: only fraudScore1=650
				// gives "update AheadWill_Info set  fraudScore1='650'", and the where clause is
				// appended after that.
				sql2 = aword3.toString().substring(0,aword3.toString().lastIndexOf(","));
				// AheadWill_Info is keyed by serialno. The other two tables are matched on
				// applyserialno.
				sql2 += " where serialno = '"+applyIDLiteral+"'";
				Sqlca.executeSQL(sql2);
			}
			boolean sCheckFlag1 = false;
			// Same pattern for card_count_info, without NewRiskLevel. Here the risk score level is
			// written to the ScrocdLEVEL column.
			StringBuilder sAreatil = new StringBuilder("update card_count_info set ");
			if(sFraudScore1 != null && !"".equals(sFraudScore1)){
				sAreatil.append(" fraudScore1='").append(escapeSql(sFraudScore1)).append("', ");
				sCheckFlag1 = true;
			}if(sCreditScore1 != null && !"".equals(sCreditScore1)){
				sAreatil.append(" CreditScore1='").append(escapeSql(sCreditScore1)).append("', ");
				sCheckFlag1 = true;
			}if(sFraudScore2 != null && !"".equals(sFraudScore2)){
				sAreatil.append(" fraudScore2='").append(escapeSql(sFraudScore2)).append("', ");
				sCheckFlag1 = true;
			}if(sCreditScore2 != null && !"".equals(sCreditScore2)){
				sAreatil.append(" CreditScore2='").append(escapeSql(sCreditScore2)).append("', ");
				sCheckFlag1 = true;
			}
			// Risk score level, under this table's own column name ScrocdLEVEL.
			if(sRiskScoreLevel != null && !"".equals(sRiskScoreLevel)){
				sAreatil.append(" ScrocdLEVEL='").append(escapeSql(sRiskScoreLevel)).append("', ");
				sCheckFlag1 = true;
			}
			String sql5 = "";
			if(sCheckFlag1 == true){
				// Same trailing-comma cut as for AheadWill_Info.
				sql5 = sAreatil.toString().substring(0,sAreatil.toString().lastIndexOf(","));
				sql5 += " where applyserialno = '"+applyIDLiteral+"'";
				Sqlca.executeSQL(sql5);
			}
			
			boolean sCheckFlag2 = false;
			// Same pattern for scorecard_consule, where the risk score level goes to SCORELEVEL
			// and NewRiskLevel is again not written.
			StringBuilder sScoreDefail = new StringBuilder("update scorecard_consule set ");
			if(sFraudScore1 != null && !"".equals(sFraudScore1)){
				sScoreDefail.append(" fraudScore1='").append(escapeSql(sFraudScore1)).append("', ");
				sCheckFlag2 = true;
			}if(sCreditScore1 != null && !"".equals(sCreditScore1)){
				sScoreDefail.append(" CreditScore1='").append(escapeSql(sCreditScore1)).append("', ");
				sCheckFlag2 = true;
			}if(sFraudScore2 != null && !"".equals(sFraudScore2)){
				sScoreDefail.append(" fraudScore2='").append(escapeSql(sFraudScore2)).append("', ");
				sCheckFlag2 = true;
			}if(sCreditScore2 != null && !"".equals(sCreditScore2)){
				sScoreDefail.append(" CreditScore2='").append(escapeSql(sCreditScore2)).append("', ");
				sCheckFlag2 = true;
			}if(sRiskScoreLevel != null && !"".equals(sRiskScoreLevel)){
				sScoreDefail.append(" SCORELEVEL='").append(escapeSql(sRiskScoreLevel)).append("', ");
				sCheckFlag2 = true;
			}String sql6 = "";
			// Runs only when at least one score was present, as with the other two tables.
			if(sCheckFlag2 == true){
				sql6 = sScoreDefail.toString().substring(0,sScoreDefail.toString().lastIndexOf(","));
				sql6 += " where applyserialno = '"+applyIDLiteral+"'";
				Sqlca.executeSQL(sql6);
			}
			//更新中间表各类分数信息 end
			
			if(!"F00001".equals(jsons.constantsList.get("code"))){
				// From here to the status update, everything runs only when the incoming
				// transaction code is not F00001. A callback that arrives already failed updates
				// scores and status but never reaches fuzzy matching or activation.
				String sFuzzySwitch = "";//获取模糊匹配开关
				// The query returns "YES" only when a FuzzySwitch row with ITEMNO YES and ISINUSE
				// 1 exists. Any other result leaves the switch off.
				String sqlFuzzySwitch = "select ITEMNO from code_library where CODENO ='FuzzySwitch' and ITEMNO='YES' and ISINUSE='1'";
				sFuzzySwitch = DataConvert.toString(Sqlca.getString(sqlFuzzySwitch));
				
				// Fuzzy matching is a synchronous HTTP call made inside the callback, so a slow
				// service delays everything that follows it.
				if("YES".equals(sFuzzySwitch)){
	    		// The endpoint path is appended directly, so the DSDE_URL property must already
	    		// end with a slash.
	    		String url = EnvTools.getProperty("DSDE_URL");
	    		String urlOld = url+"api/getFuzzyMatchResult.do";
	    		System.out.println("==============================申请编号======================="+applyID);
	    		// The request body carries only the application ID and a fixed SYSTEM_ID value.
	    		JSONObject requestObjectJson = new JSONObject();
	    		requestObjectJson.put("APPLY_ID", applyID);//申请编号
	    		requestObjectJson.put("SYSTEM_ID", "DSPM");//固定传值
	    		HttpClient client;
	    		// A fresh client is built for each callback. The connect and read timeouts are
	    		// 120000 ms each, so one call can wait up to two minutes per phase.
	    		client = new DefaultHttpClient();
	    		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 120000);
	    		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 120000);
	    		HttpPost postRequestOld = new HttpPost(urlOld);
	    		// JSON in and JSON out in UTF-8. The "Connection: close" header stops the
	    		// connection from being kept alive after this single request.
	    		postRequestOld.setHeader("Content-Type","application/json; charset=UTF-8");
	    		postRequestOld.setHeader("Accept", MediaType.APPLICATION_JSON.toString());
	    		postRequestOld.setHeader("DSF-userId","DSPM");
	    		postRequestOld.setHeader("Connection", "close");
	    		StringEntity paramsOld = new StringEntity(requestObjectJson.toString(),"UTF-8");
	    		postRequestOld.setEntity(paramsOld);
	    		// Network failures throw here and land in the inner catch, which marks the whole
	    		// callback as F00001 even though the scores were already written.
	    		HttpResponse useridservresponseOld = client.execute(postRequestOld);	
	    	    com.alibaba.fastjson.JSONObject fuzzy = null;
	    	    String fuzzyresult = EntityUtils.toString(useridservresponseOld.getEntity(), "UTF-8");
	    	    // The body is parsed with fastjson. If it parses to null, the toString call on the
	    	    // next log line throws and the callback ends in the catch.
	    	    fuzzy = JSON.parseObject(fuzzyresult);//转换成JSON格式	    	    
	    	    System.out.println("模糊匹配申请编号："+applyID+"当前调用节点："+("(010)"));
	    	    System.out.println("模糊匹配数据结果："+fuzzy.toString());
	    	    // Only RETCODE SUC000 leads on to the match data. Any other code just logs and
	    	    // continues with the activation check.
	    	    if("SUC000".equals(fuzzy.getString("RETCODE"))){//调用成功
	    	    	// A successful reply without MATCH_RESPONSE throws on the next line and fails
	    	    	// the callback.
	    	    	com.alibaba.fastjson.JSONObject matchResponse = fuzzy.getJSONObject("MATCH_RESPONSE");
	    	    	System.out.println(matchResponse.toString());
	    	    	// MATCH_DATA may be absent, in which case no rows are written and processing
	    	    	// continues.
	    	    	Object obj = matchResponse.get("MATCH_DATA");
	    	    	if(obj != null){
	    	    		System.out.println("o tostring : "+obj.toString());
	    	    		// The value is turned to text and parsed again, so this works whether
	    	    		// MATCH_DATA arrives as an embedded JSON string or as a nested object.
	    	    		com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(obj.toString());
	    	    		com.alibaba.fastjson.JSONObject respJson = json.getJSONObject("response");
	    	    		if(respJson != null){
	    	    			// Rows are stored only when the nested response status is "1". A
	    	    			// missing response object skips this without logging.
	    	    			if("1".equals(respJson.getString("status"))){
	    	    				// When status is "1", a missing afreport or resultdetails throws
	    	    				// and fails the callback.
	    	    				com.alibaba.fastjson.JSONObject afportJson = json.getJSONObject("afreport");
	    	    				JSONArray jsonArray = afportJson.getJSONArray("resultdetails");
	    	    				System.out.println("jsons.toString===="+jsonArray.toString());
	    	    				System.out.println("===="+jsonArray.size());
	    	    				
	    	    				// The timestamp is computed once, so every detail row of this
	    	    				// callback gets the same INPUTDATE in yyyy/MM/dd HH:mm:ss form.
	    	    				DateFormat fullDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // 定义时间格式
								Date date = new Date();
								String nowDate = fullDate.format(date); // 当前时间
	    	    				// Writes one FuzzyMatchingDetails row per result detail, with
	    	    				// state '01'. The matched application number and the rule number
	    	    				// are escaped before concatenation.
	    	    				for(int k = 0;k < jsonArray.size();k++){
	    	    					com.alibaba.fastjson.JSONObject json2 =jsonArray.getJSONObject(k);
	    	    					String sql4 = "insert into FuzzyMatchingDetails (SERIALNO,MATCHINGSERIALNO,RULENO,INPUTDATE,STATE) values('"+applyIDLiteral+"','"+escapeSql(DataConvert.toString(json2.getString("ap_no")))+"','"+escapeSql(DataConvert.toString(json2.getString("ruleno")))+"','"+nowDate+"','01')";
	    	    					System.out.println("模糊匹配结果插入："+sql4);
	    	    					Sqlca.executeSQL(sql4);
	    	    				}
	    	    			}else{
	    	    				System.out.println("模糊匹配接口请求状态异常。。。");
	    	    			}
	    	    		}
	    	    	}
	    	    }else{
	    	    	System.out.println(applyID+"==============模糊匹配数据查询失败");
	    	    }
			}	    	    
			// Taken from the decision response every time. AuditActivation may override its own
			// copy with a score result later.
			sIsCheck = dresult.getDecisionResponse().getInvestigateFlag();
			// Loaded after the score updates above, so the SCORELEVEL read below already holds the
			// risk score level this callback wrote, if one was present.
			ScriptObject so2 = InitMemoryUnit.creditASValuePool(Sqlca, "select * from AheadWill_Info where SerialNo = '"+applyIDLiteral+"'", true);
			// Face-to-sign flag. Only "02" qualifies for activation.
			String sFacetoSignFlag = DataConvert.toString((String)so2.getAttribute("FACETOSIGNFLAG"));//线下面签
			// Process state. Only "13" qualifies.
			String flag = DataConvert.toString((String)so2.getAttribute("FLAG"));//业务流程状态
			// Pre-score result. Only the exact text "true" qualifies.
			String sPrescoreIsOk = DataConvert.toString((String)so2.getAttribute("PRESCOREISOK"));
			String sScrocdLevel = DataConvert.toString((String)so2.getAttribute("SCORELEVEL"));
			// Final decision result. "D" both blocks activation and triggers the Flag 14 update in
			// the else branch.
			String sFinalResult = DataConvert.toString(dresult.getDecisionResponse().getFinalResult());
			
			String BuisSerialNo = ""; //是否已存在业务申请
			// Looks for an existing business_apply row with the same serial number. Its presence
			// means activation already ran for this application.
			String sqlBuisSerialNo = " select serialno from business_apply ba where ba.serialno = '"+applyIDLiteral+"' ";
			BuisSerialNo = DataConvert.toString(Sqlca.getString(sqlBuisSerialNo));
			System.out.println("AuditPendingActivation sSerialNo:"+applyID
					+"|flag:"+flag+"|prescoreisok:"+sPrescoreIsOk+"|faceToSignFlag:"+sFacetoSignFlag
					+"|SCORELEVEL:"+sScrocdLevel+"|finalResult:"+sFinalResult);
		
			// Activation needs all five conditions. Example: flag 13, face-to-sign 02, pre-score
			// true, level M and final result A pass; the same values with level L or final result
			// D go to the else branch.
			if("13".equals(flag) && "02".equals(sFacetoSignFlag) && "true".equals(sPrescoreIsOk) 
					&& !"L".equals(sScrocdLevel) && !"D".equals(sFinalResult)){
				// When the business application already exists, AuditActivation is skipped, so a
				// repeated callback does not insert the customer, application and flow rows a
				// second time.
				if(!"".equals(BuisSerialNo) && BuisSerialNo != null ){
				 System.out.println("已初始化流程");
				}else{
				// AuditActivation returns the transaction with its own code set, and that object
				// replaces jsons for the rest of callBack.
				jsons = AuditActivation(Sqlca,so2,applyID,sIsCheck,dresult,jsons);
				System.out.println("开始查询关注信息检测："+applyID);

			  FicoDerValue fv = new FicoDerValue();
	    	  // Runs right after activation. The result is stored on AHEADWILL_INFO only when it
	    	  // is not null.
	    	  String cautionInfo = fv.getCautionInfo(applyID, Sqlca);//是否关注信息检测
	    	  if(cautionInfo != null){
					String sqlAWwill5 = " update AHEADWILL_INFO set cautioninfo = '"+escapeSql(cautionInfo)+"' where serialno = '"+applyIDLiteral+"'";
	    			Sqlca.executeSQL(sqlAWwill5);
					}else{
						System.out.println("申请编号:"+applyID+"查询关注信息出错");
					}
				}					
				// Sits outside the inner if, so the mail check runs on every qualifying callback,
				// including repeats where the application was already initialised.
				String sqlQuery = "select ai.authorreason from aheadwill_info ai  where ai.serialno='"+applyIDLiteral+"'";
				String AuthorReason = "";
				AuthorReason = Sqlca.getString(sqlQuery);
				// Mail is sent only when the stored AuthorReason is "010". The send result is only
				// logged and never changes the returned code.
				if("010".equals(AuthorReason)){
				 boolean b = SendMail(applyID, Sqlca);
				 if(b){
					System.out.println("审核激活成功-------------邮件发送成功！");
				 }else{
					System.out.println("审核激活成功-------------邮件发送失败！");
				 }					
				}
			}else{
				 // Applications whose final result is "D" are moved to Flag 14, and
				 // UpdateScoreCardConsole sends its mail. Other non-qualifying cases only log.
				 if("D".equals(sFinalResult)){
					 String sqlUpdate = "update AheadWill_Info set Flag='14' where serialno = '"+applyIDLiteral+"' ";
					 Sqlca.executeSQL(sqlUpdate);
					 new UpdateScoreCardConsole().sendMail(applyID, Sqlca);
				 }
				System.out.println("AuditPendingActivation sSerialNo:"+applyID+"未满足激活条件");
			}
			}
			//更新回调报文状态
			CallDSDEUtils.updateCallDSDE(Sqlca, applyID, "010", RETCODE, RETMSG, "com.seldetia.service.InvestigateCallBackService");
		} catch (Exception e) {
			// Any failure inside the callback sets F00001 with a system-error message, then
			// records the status with the engine's original code and message.
			jsons.constantsList.put("code", "F00001");
			jsons.constantsList.put("msg", "DSPM系统异常");
			//更新回调报文状态
			CallDSDEUtils.updateCallDSDE(Sqlca, applyID, "010", RETCODE, RETMSG, "com.seldetia.service.InvestigateCallBackService");
			e.printStackTrace();
		}
		} catch (Throwable e) {
			//其余异常忽略，照常返回
		}
		// Returns either the transaction passed in or the one AuditActivation returned. The code
		// is F00001 if an exception was caught.
		return jsons;
	}
	
	/**
	 * Creates or updates the customer, inserts the business application, opens the workflow,
	 * decides the score level and then either rejects the application or routes it to review,
	 * possibly starting a survey. The so row is the AheadWill_Info record and supplies almost
	 * every value. Returns jsons with SUC000 on each normal path and F00001 when an exception is
	 * caught.
	 */
	private JSONTransaction AuditActivation(Transaction Sqlca,ScriptObject so, String sSerialNo,String sIsCheck,DecisionResult dresult,JSONTransaction jsons){

		try{
			String sEmployeeType = "";
			String flowNo = "";
			// Object type used in every FLOW_OBJECT and FLOW_TASK row written here.
			String objectType = "CBCreditApply";
			String flowName = "";
			String phaseName = "";
			String sScrocdLevel = "";
			String tIsReject = "";
			// Escaped once for the concatenated flow statements. The parameterised inserts use the
			// raw sSerialNo.
			String sSerialNoLiteral = escapeSql(sSerialNo);
			
			// The face-to-sign user becomes the input user of the application, and the ASUser
			// built from it supplies the org and user names for the flow rows.
			String sDefaultUserID = DataConvert.toString((String)so.getAttribute("FACETOSIGNUSERID"));//录入人
			String sBusinessType = DataConvert.toString((String)so.getAttribute("BUSINESSTYPE"));//业务品种
			// Occur type "030" selects flow CB0060 with its own flow and phase names. Every other
			// value uses CB0050.
			if("030".equals(DataConvert.toString((String)so.getAttribute("OCCURTYPE")))){
				 flowNo = "CB0060";
				 flowName = "贷款重组审批流程";
				 phaseName = "重组贷款申请";
			}else{
				 flowNo = "CB0050";
				 flowName = "授信审批流程";
				 phaseName = "贷款申请";
			}
	    	
	        // Auto-commit is switched off before the writes, so the inserts and updates below are
	        // not committed one by one as they run.
	        Sqlca.conn.setAutoCommit(false);
	        String sql = null;
	        
			ASUser asuser = new ASUser(sDefaultUserID,Sqlca);
			String sDefaultOrgID = asuser.OrgID;
			
			String sNewCustomerSerino = null;
			// Business date from system configuration. It is used for input, update and sign dates
			// and as the date part of flow timestamps.
			String sDate = SystemConfig.getBusinessDate(Sqlca.conn);
			// Nationality falls back to the NATION attribute when NATIONALITY is empty.
			String sNation = DataConvert.toString((String)so.getAttribute("NATIONALITY"));
			if("".equals(sNation)){
				 sNation = DataConvert.toString((String)so.getAttribute("NATION"));
			}
			String sNewCustomerType = DataConvert.toString((String)so.getAttribute("NEWCUSTOMERTYPE"));
			sEmployeeType = DataConvert.toString((String)so.getAttribute("EMPLOYEETYPE"));
			// The remapped value ("010" becomes "060") is written only to CreditCustomerType. The
			// EmployeeType column still gets the original attribute.
			if("010".equals(sEmployeeType)){
				sEmployeeType = "060";
			}
            // Counts IND_INFO rows for the certificate ID only. Certificate type plays no part in
            // choosing between creating and updating the customer.
            int count =  DataConvert.toInt(Sqlca.getString(new SqlObject("select count(*) from IND_INFO where CertID=:CertID ").setParameter("CertID", DataConvert.toString((String)so.getAttribute("CERTID")))));
            // No individual record exists, so a new customer ID is issued and both the customer
            // and the individual rows are inserted.
            if(count == 0){
            	System.out.println("----新建客户-------");
             	//先删除同证件号的客户数据
            	sql = " delete CUSTOMER_INFO where certid = ? ";
            	// Removes any CUSTOMER_INFO rows left with this certificate ID but no IND_INFO
            	// row, so the new customer is the only one for that certificate.
            	ScoreCallBackService.executeUpdate(Sqlca, sql, DataConvert.toString((String)so.getAttribute("CERTID")));
                    sNewCustomerSerino = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", Sqlca);
                    // New customer rows always get customer type '03' and channel '1'. The org and
                    // user come from the face-to-sign user.
                    sql = " insert into CUSTOMER_INFO(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Channel) "+
                          " values (?,?,'03',?,?,?,?,?,'1')";
                    ScoreCallBackService.executeUpdate(Sqlca, sql,
                          sNewCustomerSerino,
                          DataConvert.toString((String)so.getAttribute("CUSTOMERNAME")),
                          DataConvert.toString((String)so.getAttribute("CERTTYPE")),
                          DataConvert.toString((String)so.getAttribute("CERTID")),
                          asuser.OrgID,
                          asuser.UserID,
                          sDate);                	
  
                    // The literal '1' between the placeholder groups fills TempSaveFlag. Argument
                    // order below must follow the column list with that column skipped.
                    sql = " insert into IND_INFO(POSTTITLE, LOCALYEAR,INDUSTRYLONGTH,sharesratio,annualsales,ADDRESSID,RegistAddress,CustomerID,FullName,Sex,"+
                          "Birthday,CertType,CertID,Certificateduedate,FamilyMonthIncome,CustomerCertStartingdate,NativeAdd,CustomerLocation,"+
                          "EduExperience,Marriage,ChildFlag,LocalHouseFlag,FamilyStatus,FamilyAdd,FamilyZIP,FamilyTel,MobileTelephone,"+
                          "IsCertTelephone,EmployeeType, PersonalType,WorkCorp,Department,WorkNature,WorkBeginDate,IndustryAge,HeadShip,PosionLevel,"+
                          "WorkTel,WorkAdd,WorkZip,HRContacts,HRZone,MonthIncome,Owningcar,EmailAdd,QQAccountNo,WeChatAccountNo,FirstTel,FirstEmail,"+
                          "InputOrgID,InputUserID,InputDate,UpdateDate,TempSaveFlag,UnitKind,Occupation,CorpArea,HouseArea,FamilyProvinces,WorkProvinces,"+
                          "CreditCustomerType,SchoolNo,EduDegree,GraduateTime,SpouseName,POSITION,COUNTRY,POLITICALFACE,POPULATION,SpouseId,TotalWorkDate,"+
                          "UnitFaxAreaCode,UnitFaxZone,MonthlyIncomePayments,HRCorp_Area,NativePlace,IndustryStartDate,EnterpCustomerName,EnterpCertType,"+
                          "EnterpCertId,BusinessLicense,ExpiryDate,StaffNumber,RegisterCapital,OperatingsiteOwnership,SPOUSE_ID_TYPE,HRTelephone,Nationality,"+
                          "PurposeType,Address,SpousePhone,UsedName,enroll,TakenCase,ProvidentFund,Educationex,CreditFarmer,YearIncome,ChildrenWhetherLocalSchool,"+
                          "HouseFlag,HOUSEPROVINCES,DetailedHouseADD,HouseholdFrom,IntentionBusinesssum, WORKADDBELONGORG ) values "+
                          "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+
                          "'1',"+
                          "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
                          ")";
                    // Some columns take differently named attributes: POPULATION gets FAMILYSIZE,
                    // UsedName gets NAMEUSEDBEFORE, HRTelephone gets TELEPHONE and
                    // CreditCustomerType gets the remapped employee type. Birthday is derived from
                    // the certificate ID and not read from the row.
                    ScoreCallBackService.executeUpdate(Sqlca, sql,
                          DataConvert.toString((String)so.getAttribute("POSTTITLE")),
                          DataConvert.toString((String)so.getAttribute("LOCALYEAR")),
                          DataConvert.toString((String)so.getAttribute("INDUSTRYLONGTH")),
                          DataConvert.toString((String)so.getAttribute("SHARESRATIO")),
                          DataConvert.toString((String)so.getAttribute("ANNUALSALES")),
                          DataConvert.toString((String)so.getAttribute("ADDRESSID")),
                          DataConvert.toString((String)so.getAttribute("REGISTADDRESS")),
                          sNewCustomerSerino,
                          DataConvert.toString((String)so.getAttribute("CUSTOMERNAME")),
                          DataConvert.toString((String)so.getAttribute("SEX")),
                          getBirthdayByCertID(DataConvert.toString((String)so.getAttribute("CERTID"))),
                          DataConvert.toString((String)so.getAttribute("CERTTYPE")),
                          DataConvert.toString((String)so.getAttribute("CERTID")),
                          DataConvert.toString((String)so.getAttribute("CERTIFICATEDUEDATE")),
                          DataConvert.toString((String)so.getAttribute("FAMILYMONTHINCOME")),
                          DataConvert.toString((String)so.getAttribute("CUSTOMERCERTSTARTINGDATE")),
                          DataConvert.toString((String)so.getAttribute("NATIVEADD")),
                          DataConvert.toString((String)so.getAttribute("CUSTOMERLOCATION")),
                          DataConvert.toString((String)so.getAttribute("EDUEXPERIENCE")),
                          DataConvert.toString((String)so.getAttribute("MARRIAGE")),
                          DataConvert.toString((String)so.getAttribute("CHILDFLAG")),
                          DataConvert.toString((String)so.getAttribute("LOCALHOUSEFLAG")),
                          DataConvert.toString((String)so.getAttribute("FAMILYSTATUS")),
                          DataConvert.toString((String)so.getAttribute("FAMILYADD")),
                          DataConvert.toString((String)so.getAttribute("FAMILYZIP")),
                          DataConvert.toString((String)so.getAttribute("FAMILYTEL")),
                          DataConvert.toString((String)so.getAttribute("MOBILETELEPHONE")),
                          DataConvert.toString((String)so.getAttribute("ISCERTTELEPHONE")),
                          DataConvert.toString((String)so.getAttribute("EMPLOYEETYPE")),
                          DataConvert.toString((String)so.getAttribute("PERSONALTYPE")),
                          DataConvert.toString((String)so.getAttribute("WORKCORP")),
                          DataConvert.toString((String)so.getAttribute("DEPARTMENT")),
                          DataConvert.toString((String)so.getAttribute("WORKNATURE")),
                          DataConvert.toString((String)so.getAttribute("WORKBEGINDATE")),
                          DataConvert.toString((String)so.getAttribute("INDUSTRYAGE")),
                          DataConvert.toString((String)so.getAttribute("HEADSHIP")),
                          DataConvert.toString((String)so.getAttribute("POSIONLEVEL")),
                          DataConvert.toString((String)so.getAttribute("WORKTEL")),
                          DataConvert.toString((String)so.getAttribute("WORKADD")),
                          DataConvert.toString((String)so.getAttribute("WORKZIP")),
                          DataConvert.toString((String)so.getAttribute("HRCONTACTS")),
                          DataConvert.toString((String)so.getAttribute("HRZONE")),
                          DataConvert.toString((String)so.getAttribute("MONTHINCOME")),
                          DataConvert.toString((String)so.getAttribute("OWNINGCAR")),
                          DataConvert.toString((String)so.getAttribute("EMAILADD")),
                          DataConvert.toString((String)so.getAttribute("QQACCOUNTNO")),
                          DataConvert.toString((String)so.getAttribute("WECHATACCOUNTNO")),
                          DataConvert.toString((String)so.getAttribute("FIRSTTEL")),
                          DataConvert.toString((String)so.getAttribute("FIRSTEMAIL")),
                          asuser.OrgID,
                          asuser.UserID,
                          sDate,
                          sDate,
                          DataConvert.toString((String)so.getAttribute("UNITKIND")),
                          DataConvert.toString((String)so.getAttribute("OCCUPATION")),
                          DataConvert.toString((String)so.getAttribute("CORPAREA")),
                          DataConvert.toString((String)so.getAttribute("HOUSEAREA")),
                          DataConvert.toString((String)so.getAttribute("FAMILYPROVINCES")),
                          DataConvert.toString((String)so.getAttribute("WORKPROVINCES")),
                          sEmployeeType,
                          DataConvert.toString((String)so.getAttribute("SCHOOLNO")),
                          DataConvert.toString((String)so.getAttribute("EDUDEGREE")),
                          DataConvert.toString((String)so.getAttribute("GRADUATETIME")),
                          DataConvert.toString((String)so.getAttribute("SPOUSENAME")),
                          DataConvert.toString((String)so.getAttribute("POSITION")),
                          DataConvert.toString((String)so.getAttribute("COUNTRY")),
                          DataConvert.toString((String)so.getAttribute("POLITICALFACE")),
                          DataConvert.toString((String)so.getAttribute("FAMILYSIZE")),
                          DataConvert.toString((String)so.getAttribute("SPOUSEID")),
                          DataConvert.toString((String)so.getAttribute("TOTALWORKDATE")),
                          DataConvert.toString((String)so.getAttribute("UNITFAXAREACODE")),
                          DataConvert.toString((String)so.getAttribute("UNITFAXZONE")),
                          DataConvert.toString((String)so.getAttribute("MONTHLYINCOMEPAYMENTS")),
                          DataConvert.toString((String)so.getAttribute("HRCORP_AREA")),
                          DataConvert.toString((String)so.getAttribute("NATIVEPLACE")),
                          DataConvert.toString((String)so.getAttribute("INDUSTRYSTARTDATE")),
                          DataConvert.toString((String)so.getAttribute("ENTERPCUSTOMERNAME")),
                          DataConvert.toString((String)so.getAttribute("ENTERPCERTTYPE")),
                          DataConvert.toString((String)so.getAttribute("ENTERPCERTID")),
                          DataConvert.toString((String)so.getAttribute("BUSINESSLICENSE")),
                          DataConvert.toString((String)so.getAttribute("EXPIRYDATE")),
                          DataConvert.toString((String)so.getAttribute("STAFFNUMBER")),
                          DataConvert.toString((String)so.getAttribute("REGISTERCAPITAL")),
                          DataConvert.toString((String)so.getAttribute("OPERATINGSITEOWNERSHIP")),
                          DataConvert.toString((String)so.getAttribute("SPOUSE_ID_TYPE")),
                          DataConvert.toString((String)so.getAttribute("TELEPHONE")),
                          sNation,
                          DataConvert.toString((String)so.getAttribute("PURPOSETYPE")),
                          DataConvert.toString((String)so.getAttribute("ADDRESS")),
                          DataConvert.toString((String)so.getAttribute("SPOUSEPHONE")),
                          DataConvert.toString((String)so.getAttribute("NAMEUSEDBEFORE")),
                          DataConvert.toString((String)so.getAttribute("ENROLL")),
                          DataConvert.toString((String)so.getAttribute("TAKENCASE")),
                          DataConvert.toString((String)so.getAttribute("PROVIDENTFUND")),
                          DataConvert.toString((String)so.getAttribute("EDUCATIONEX")),
                          DataConvert.toString((String)so.getAttribute("CREDITFARMER")),
                          DataConvert.toString((String)so.getAttribute("YEARINCOME")),
                          DataConvert.toString((String)so.getAttribute("CHILDRENWHETHERLOCALSCHOOL")),
                          DataConvert.toString((String)so.getAttribute("HOUSEFLAG")),
                          DataConvert.toString((String)so.getAttribute("HOUSEPROVINCES")),
                          DataConvert.toString((String)so.getAttribute("DETAILEDHOUSEADD")),
                          DataConvert.toString((String)so.getAttribute("HOUSEHOLDFROM")),
                          DataConvert.toString((String)so.getAttribute("INTENTIONBUSINESSSUM")),
                          DataConvert.toString((String)so.getAttribute("WORKADDBELONGORG")));

            }else{
            	// An individual record exists, so the customer ID is looked up by certificate type
            	// and ID together. That ID is the key for the IND_INFO update below and for the
            	// business application.
            	sNewCustomerSerino = Sqlca.getString(new SqlObject("select CustomerID from CUSTOMER_INFO where CertType = :CertType and CertID=:CertID ").setParameter("CertType", DataConvert.toString((String)so.getAttribute("CERTTYPE"))).setParameter("CertID", DataConvert.toString((String)so.getAttribute("CERTID"))));
                // Overwrites the individual profile with the values of this application. Input
                // org, user and date are left alone and only UpdateDate changes.
                sql = " update IND_INFO set EducationEx=?," +
                		"Birthday=?," +
                		"Sex=?," +
                		"Certificateduedate=?," +
                		"NativeAdd=?," +
                		"EmployeeType = ?," +
                		" LOCALYEAR= ?," +
                		"FAMILYMONTHINCOME= ?," +
                		"CUSTOMERCERTSTARTINGDATE= ?," +
                		"INDUSTRYLONGTH= ?," +
                		"sharesratio= ?," +
                		"annualsales= ?," +
                		"CustomerLocation= ?," +
                		"EduExperience= ?," +
                		"Marriage=?," +
                		"ChildFlag=?," +
                		"LocalHouseFlag=?," +
                		"FamilyStatus=?," +
                		" FamilyAdd=?," +
                		"FamilyZIP=?," +
                		"FamilyTel=?," +
                		"MobileTelephone=?," +
                		"IsCertTelephone=?," +
                		"PersonalType= ?," +
                		" WorkCorp=?," +
                		"Department=?," +
                		"POSITION=?," +
                		"WorkNature=?," +
                		"WorkBeginDate=?," +
                		"IndustryAge=?," +
                		"HeadShip=?,"+
                		" PosionLevel=?," +
                		"WorkTel=?," +
                		"WorkAdd=?," +
                		"WorkZip=?," +
                		"HRContacts=?," +
                		"HRZone=?," +
                		"MonthIncome=?," +
                		" Owningcar=?," +
                		"EmailAdd=?," +
                		"QQAccountNo=?," +
                		"WeChatAccountNo=?," +
                		"FirstTel=?," +
                		"FirstEmail=?," +
                		"UpdateDate=?,"+
                		" UnitKind=?," +
                		"Occupation=?," +
                		"CorpArea=?," +
                		"HouseArea=?," +
                		"FamilyProvinces=?,"+
                		"WorkProvinces=?," +
                		"SchoolNo=?," +
                		" EduDegree=?," +
                		"GraduateTime=?," +
                		"SpouseName=?," +
                		"SpouseId=?," +
                		"POPULATION=?," +
                		"TotalWorkDate=?," +
                		"UnitFaxAreaCode=?,"+	
                		" UnitFaxZone=?," +
                		"MonthlyIncomePayments=?," +
                		"Hrcorp_Area=?," +
                		"HRTelephone=?,"+
                		"CreditCustomerType=?,"+
                		"NATIONALITY=?,"+
                		"COUNTRY=?," +
                		"POLITICALFACE=?," +
                		" ENTERPCUSTOMERNAME=?," +
                		"ENTERPCERTTYPE=?," +
                		"ENTERPCERTID=?," +
                		"BUSINESSLICENSE=?," +
                		"EXPIRYDATE=?," +
                		"STAFFNUMBER=?," +
                		"REGISTERCAPITAL=?," +
                		"OPERATINGSITEOWNERSHIP=?," +
                		"INDUSTRYSTARTDATE=?,"+
                		" CreditFarmer=?,"+
                		"YearIncome=?,"+	
                		"ChildrenWhetherLocalSchool=?,"+	
                		" enroll=?,"+
                		"TakenCase=?,"+
                		"ProvidentFund=?,"+
                		"UsedName=?, "+
                		" spouse_id_type=?,"+
                		"SpousePhone=?, "+
                		" HouseFlag=?,"+
                		"HOUSEPROVINCES=?,"+
                		"DetailedHouseADD=?, "+
                		" HouseholdFrom=?,"+
                		"IntentionBusinesssum=? "+
                		",WORKADDBELONGORG=?"+
                		",POSTTITLE=? "+
                		"  where CustomerID = ? ";
                // Arguments follow the SET order, with the customer ID last for the where clause.
                // POPULATION again takes FAMILYSIZE and HRTelephone takes TELEPHONE.
                ScoreCallBackService.executeUpdate(Sqlca, sql,
                		DataConvert.toString((String)so.getAttribute("EDUCATIONEX")),
                		getBirthdayByCertID(DataConvert.toString((String)so.getAttribute("CERTID"))),
                		DataConvert.toString((String)so.getAttribute("SEX")),
                		DataConvert.toString((String)so.getAttribute("CERTIFICATEDUEDATE")),
                		DataConvert.toString((String)so.getAttribute("NATIVEADD")),
                		DataConvert.toString((String)so.getAttribute("EMPLOYEETYPE")),
                		DataConvert.toString((String)so.getAttribute("LOCALYEAR")),
                		DataConvert.toString((String)so.getAttribute("FAMILYMONTHINCOME")),
                		DataConvert.toString((String)so.getAttribute("CUSTOMERCERTSTARTINGDATE")),
                		DataConvert.toString((String)so.getAttribute("INDUSTRYLONGTH")),
                		DataConvert.toString((String)so.getAttribute("sharesratio")),
                		DataConvert.toString((String)so.getAttribute("annualsales")),
                		DataConvert.toString((String)so.getAttribute("CUSTOMERLOCATION")),
                		DataConvert.toString((String)so.getAttribute("EDUEXPERIENCE")),
                		DataConvert.toString((String)so.getAttribute("MARRIAGE")),
                		DataConvert.toString((String)so.getAttribute("CHILDFLAG")),
                		DataConvert.toString((String)so.getAttribute("LOCALHOUSEFLAG")),
                		DataConvert.toString((String)so.getAttribute("FAMILYSTATUS")),
                		DataConvert.toString((String)so.getAttribute("FAMILYADD")),
                		DataConvert.toString((String)so.getAttribute("FAMILYZIP")),
                		DataConvert.toString((String)so.getAttribute("FAMILYTEL")),
                		DataConvert.toString((String)so.getAttribute("MOBILETELEPHONE")),
                		DataConvert.toString((String)so.getAttribute("ISCERTTELEPHONE")),
                		DataConvert.toString((String)so.getAttribute("PERSONALTYPE")),
                		DataConvert.toString((String)so.getAttribute("WORKCORP")),
                		DataConvert.toString((String)so.getAttribute("DEPARTMENT")),
                		DataConvert.toString((String)so.getAttribute("POSITION")),
                		DataConvert.toString((String)so.getAttribute("WORKNATURE")),
                		DataConvert.toString((String)so.getAttribute("WORKBEGINDATE")),
                		DataConvert.toString((String)so.getAttribute("INDUSTRYAGE")),
                		DataConvert.toString((String)so.getAttribute("HEADSHIP")),
                		DataConvert.toString((String)so.getAttribute("POSIONLEVEL")),
                		DataConvert.toString((String)so.getAttribute("WORKTEL")),
                		DataConvert.toString((String)so.getAttribute("WORKADD")),
                		DataConvert.toString((String)so.getAttribute("WORKZIP")),
                		DataConvert.toString((String)so.getAttribute("HRCONTACTS")),
                		DataConvert.toString((String)so.getAttribute("HRZONE")),
                		DataConvert.toString((String)so.getAttribute("MONTHINCOME")),
                		DataConvert.toString((String)so.getAttribute("OWNINGCAR")),
                		DataConvert.toString((String)so.getAttribute("EMAILADD")),
                		DataConvert.toString((String)so.getAttribute("QQACCOUNTNO")),
                		DataConvert.toString((String)so.getAttribute("WECHATACCOUNTNO")),
                		DataConvert.toString((String)so.getAttribute("FIRSTTEL")),
                		DataConvert.toString((String)so.getAttribute("FIRSTEMAIL")),
                		sDate,
                		DataConvert.toString((String)so.getAttribute("UNITKIND")),
                		DataConvert.toString((String)so.getAttribute("OCCUPATION")),
                		DataConvert.toString((String)so.getAttribute("CORPAREA")),
                		DataConvert.toString((String)so.getAttribute("HOUSEAREA")),
                		DataConvert.toString((String)so.getAttribute("FAMILYPROVINCES")),
                		DataConvert.toString((String)so.getAttribute("WORKPROVINCES")),
                		DataConvert.toString((String)so.getAttribute("SCHOOLNO")),
                		DataConvert.toString((String)so.getAttribute("EDUDEGREE")),
                		DataConvert.toString((String)so.getAttribute("GRADUATETIME")),
                		DataConvert.toString((String)so.getAttribute("SPOUSENAME")),
                		DataConvert.toString((String)so.getAttribute("SPOUSEID")),
                		DataConvert.toString((String)so.getAttribute("FAMILYSIZE")),
                		DataConvert.toString((String)so.getAttribute("TOTALWORKDATE")),
                		DataConvert.toString((String)so.getAttribute("UNITFAXAREACODE")),
                		DataConvert.toString((String)so.getAttribute("UNITFAXZONE")),
                		DataConvert.toString((String)so.getAttribute("MONTHLYINCOMEPAYMENTS")),
                		DataConvert.toString((String)so.getAttribute("HRCORP_AREA")),
                		DataConvert.toString((String)so.getAttribute("TELEPHONE")),
                		sEmployeeType,
                		sNation,
                		DataConvert.toString((String)so.getAttribute("COUNTRY")),
                		DataConvert.toString((String)so.getAttribute("POLITICALFACE")),
                		DataConvert.toString((String)so.getAttribute("ENTERPCUSTOMERNAME")),
                		DataConvert.toString((String)so.getAttribute("ENTERPCERTTYPE")),
                		DataConvert.toString((String)so.getAttribute("ENTERPCERTID")),
                		DataConvert.toString((String)so.getAttribute("BUSINESSLICENSE")),
                		DataConvert.toString((String)so.getAttribute("EXPIRYDATE")),
                		DataConvert.toString((String)so.getAttribute("STAFFNUMBER")),
                		DataConvert.toString((String)so.getAttribute("REGISTERCAPITAL")),
                		DataConvert.toString((String)so.getAttribute("OPERATINGSITEOWNERSHIP")),
                		DataConvert.toString((String)so.getAttribute("INDUSTRYSTARTDATE")),
                		DataConvert.toString((String)so.getAttribute("CREDITFARMER")),
                		DataConvert.toString((String)so.getAttribute("YEARINCOME")),
                		DataConvert.toString((String)so.getAttribute("CHILDRENWHETHERLOCALSCHOOL")),
                		DataConvert.toString((String)so.getAttribute("ENROLL")),
                		DataConvert.toString((String)so.getAttribute("TAKENCASE")),
                		DataConvert.toString((String)so.getAttribute("PROVIDENTFUND")),
                		DataConvert.toString((String)so.getAttribute("NAMEUSEDBEFORE")),
                		DataConvert.toString((String)so.getAttribute("SPOUSE_ID_TYPE")),
                		DataConvert.toString((String)so.getAttribute("SPOUSEPHONE")),
                		DataConvert.toString((String)so.getAttribute("HOUSEFLAG")),
                		DataConvert.toString((String)so.getAttribute("HOUSEPROVINCES")),
                		DataConvert.toString((String)so.getAttribute("DETAILEDHOUSEADD")),
                		DataConvert.toString((String)so.getAttribute("HOUSEHOLDFROM")),
                		DataConvert.toString((String)so.getAttribute("INTENTIONBUSINESSSUM")),
                		DataConvert.toString((String)so.getAttribute("WORKADDBELONGORG")),
                		DataConvert.toString((String)so.getAttribute("POSTTITLE")),
                		sNewCustomerSerino);                	
            }
                // Serial of the initial FLOW_TASK row. It is reused later as RelativeSerialNo of
                // the second task and as the key for loading that task for the survey.
                String sTaskSerino = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);

            // Contact rows are written only when at least one of the listed contact attributes is
            // non-empty. Otherwise no BUSINESS_IND_RELA row is created.
            if (!"".equals(DataConvert.toString((String)so.getAttribute("FAMILYNAME"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("FAMILYTELEPHONE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("NOFAMILYNAME"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("NOFAMILYMOBILETELEPHONE")))
            		|| !"".equals(DataConvert .toString((String)so.getAttribute("KINSFOLK_CORP_AREA"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("SPOUSENAME")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("ISSPOUSEAWARE"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("ISNOFAMILYAWARE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("FAMILYRELATIONSHIP"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("FAMILYRELATIONPHONE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("NOFAMILYRELATIONSHIP"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("NOFAMILYTELEPHONE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("TELAREA")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("SPOUSEPHONE"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("ISFAMILYAWARE"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("WORKMATENAME"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("WORKMATEPHONE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("ISWORKMATEAWARE")))
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("REMARK1"))) 
            		|| !"".equals(DataConvert.toString((String)so.getAttribute("REMARK2")))) {
            	
            	sql = " insert into BUSINESS_IND_RELA(ObjectNo,ObjectType,FamilyName,FamilyRelationShip,"+
            	      "FamilyTelePhone,FamilyMobileTelePhone,NoFamilyName,NoFamilyRelationShip,NoFamilyMobileTelephone,"+
                      "NoFamilyTelePhone,Kinsfolk_Corp_Area,TelArea,SpouseName,SpousePhone,ISSpouseAware,"+
                      "ISFamilyAware,ISNoFamilyAware,WorkMateName,WorkMatePhone,ISWorkMateAware,Remark1,Remark2) values  "+
                      "(?,'CBCreditApply',?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // FamilyTelePhone takes FAMILYTELEPHONE and FamilyMobileTelePhone takes
                // FAMILYRELATIONPHONE. The rest map by name.
                ScoreCallBackService.executeUpdate(Sqlca, sql,
            	      sSerialNo,
            	      DataConvert.toString((String)so.getAttribute("FAMILYNAME")),
            	      DataConvert.toString((String)so.getAttribute("FAMILYRELATIONSHIP")),
            	      DataConvert.toString((String)so.getAttribute("FAMILYTELEPHONE")),
            	      DataConvert.toString((String)so.getAttribute("FAMILYRELATIONPHONE")),
            	      DataConvert.toString((String)so.getAttribute("NOFAMILYNAME")),
            	      DataConvert.toString((String)so.getAttribute("NOFAMILYRELATIONSHIP")),
            	      DataConvert.toString((String)so.getAttribute("NOFAMILYMOBILETELEPHONE")),
            	      DataConvert.toString((String)so.getAttribute("NOFAMILYTELEPHONE")),
            	      DataConvert.toString((String)so.getAttribute("KINSFOLK_CORP_AREA")),
            	      DataConvert.toString((String)so.getAttribute("TELAREA")),
            	      DataConvert.toString((String)so.getAttribute("SPOUSENAME")),
            	      DataConvert.toString((String)so.getAttribute("SPOUSEPHONE")),
            	      DataConvert.toString((String)so.getAttribute("ISSPOUSEAWARE")),
            	      DataConvert.toString((String)so.getAttribute("ISFAMILYAWARE")),
            	      DataConvert.toString((String)so.getAttribute("ISNOFAMILYAWARE")),
            	      DataConvert.toString((String)so.getAttribute("WORKMATENAME")),
            	      DataConvert.toString((String)so.getAttribute("WORKMATEPHONE")),
            	      DataConvert.toString((String)so.getAttribute("ISWORKMATEAWARE")),
            	      DataConvert.toString((String)so.getAttribute("REMARK1")),
            	      DataConvert.toString((String)so.getAttribute("REMARK2")));
            }
            
                // Literals fill ProcessSign 'new', ApplyType 'DESApply', BusinessKind 'RCPM',
                // CustomerType '03' and Flag4 '01'. Flag4 becomes '02' once the flow is opened
                // below.
                sql = " insert into BUSINESS_APPLY (POSTTITLE, financingGuarantee,CREDITREPORTSOURCE,CREDITREPORTSOURCEPARTNER, WORKADDBELONGORG,ACCOUNTREPAYBANKCALL,ACCOUNTINSUBBANKCALL,CHANNELDEPUTY_NAME,CHANNELDEPUTY_CERTID,CHANNELDEPUTY_TELEPHONE,CHANNEL_COMPANY,SignFlag,AuthorReason,ProcessSign,SerialNo,CustomerID,CustomerName,BusinessType,Bar_Code_NO,OccurType,ApplyType,"+
                      "BusinessKind,CustomerType,BusinessSum,MainReturnType,"+
                      "ReturnPeriod,Currency,Purpose,OtherPurpose,"+
                      "paymentmode,AccountRepayBank,AccountRepayBankId,GatheringName,"+
                      "GatheringCardID,AccountInBank,AccountInsubBank,AccountInsubBankId,"+
                      "city,bankcode,SignSerialNo,SignDate,"+
                      "SignUserID,LineID,PartnerName,InputOrgID,"+
                      "UpdateDate,InputUserID,InputDate,Flag4,"+
                      "Channel,LoanTerm,OperateUserID,SaleTeamID,"+
                      "OperateOrgID,SignAddress,BusinessAssistant,ProjectNo,"+
                      "HouseCertificate,HouseAddress,HouseAddressDetail,HouseProperty,"+
                      "Guaranty,OwnedAmount,OwnedProportion,HouseAcreage,"+
                      "Averageprice,HouseCertificate2,HouseAddress2,HouseAddressDetail2,"+
                      "HouseProperty2,Guaranty2,OwnedAmount2,OwnedProportion2,"+"HouseAcreage2,Averageprice2,ReckonMonthlyIncome,ReturnCompanyID,ReturnFlag,ExclusiveTypeNo,"+
                      " SCHEMENO,AREAORGID,GRAPINPUTORGID,PrimaryProduct,EffectiveDate,"+
                      "PartnerManagerID,AuthorizeddebitChannels,PayMentCardID,Channel_Remark, HouseholdFrom,IntentionBusinesssum)  values "+
                      "(?,?,?,?,?,?,?,?,?,?,?,?,?,"+
                      "'new',"+ 
                      "?,?,?,?,?,?,"+
                      "'DESApply',"+
                      "'RCPM',"+//业务品种小类
                      "'03',"+
                      "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"+
                      "'01',"+
                      "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?"+
                      ")";
                // The serial number fills both SerialNo and SignSerialNo. SCHEMENO takes
                // LOANSCHEMECODE and AREAORGID takes INPUTORGID. The face-to-sign user is both
                // sign user and input user.
                ScoreCallBackService.executeUpdate(Sqlca, sql,
                      DataConvert.toString((String)so.getAttribute("POSTTITLE")),
                      DataConvert.toString((String)so.getAttribute("FINANCINGGUARANTEE")),
                      DataConvert.toString((String)so.getAttribute("CREDITREPORTSOURCE")),
                      DataConvert.toString((String)so.getAttribute("CREDITREPORTSOURCEPARTNER")),
                      DataConvert.toString((String)so.getAttribute("WORKADDBELONGORG")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTREPAYBANKCALL")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTINSUBBANKCALL")),
                      DataConvert.toString((String)so.getAttribute("CHANNELDEPUTY_NAME")),
                      DataConvert.toString((String)so.getAttribute("CHANNELDEPUTY_CERTID")),
                      DataConvert.toString((String)so.getAttribute("CHANNELDEPUTY_TELEPHONE")),
                      DataConvert.toString((String)so.getAttribute("CHANNEL_COMPANY")),
                      DataConvert.toString((String)so.getAttribute("SIGNFLAG")),
                      DataConvert.toString((String)so.getAttribute("AUTHORREASON")),
                      sSerialNo,
                      sNewCustomerSerino,
                      DataConvert.toString((String)so.getAttribute("CUSTOMERNAME")),
                      sBusinessType,
                      DataConvert.toString((String)so.getAttribute("BARCODENO")),
                      DataConvert.toString((String)so.getAttribute("OCCURTYPE")),
                      DataConvert.toString((String)so.getAttribute("BUSINESSSUM")),
                      DataConvert.toString((String)so.getAttribute("MAINRETURNTYPE")),
                      DataConvert.toString((String)so.getAttribute("RETURNPERIOD")),
                      DataConvert.toString((String)so.getAttribute("CURRENCY")),
                      DataConvert.toString((String)so.getAttribute("PURPOSE")),
                      DataConvert.toString((String)so.getAttribute("OTHERPURPOSE")),
                      DataConvert.toString((String)so.getAttribute("PAYMENTMODE")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTREPAYBANK")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTREPAYBANKID")),
                      DataConvert.toString((String)so.getAttribute("GATHERINGNAME")),
                      DataConvert.toString((String)so.getAttribute("GATHERINGCARDID")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTINBANK")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTINSUBBANK")),
                      DataConvert.toString((String)so.getAttribute("ACCOUNTINSUBBANKID")),
                      DataConvert.toString((String)so.getAttribute("CITY")),
                      DataConvert.toString((String)so.getAttribute("BANKCODE")),
                      sSerialNo,
                      sDate,
                      sDefaultUserID,
                      DataConvert.toString((String)so.getAttribute("LINEID")),
                      DataConvert.toString((String)so.getAttribute("PARTNERNAME")),
                      sDefaultOrgID,
                      sDate,
                      sDefaultUserID,
                      sDate,
                      DataConvert.toString((String)so.getAttribute("CHANNEL")),
                      DataConvert.toString((String)so.getAttribute("LOANTERM")),
                      DataConvert.toString((String)so.getAttribute("OPERATEUSERID")),
                      DataConvert.toString((String)so.getAttribute("SALETEAMID")),
                      DataConvert.toString((String)so.getAttribute("OPERATEORGID")),
                      DataConvert.toString((String)so.getAttribute("SIGNADDRESS")),
                      DataConvert.toString((String)so.getAttribute("BUSINESSASSISTANT")),
                      DataConvert.toString((String)so.getAttribute("ProjectNo")),
                      DataConvert.toString((String)so.getAttribute("HOUSECERTIFICATE")),
                      DataConvert.toString((String)so.getAttribute("HOUSEADDRESS")),
                      DataConvert.toString((String)so.getAttribute("HOUSEADDRESSDETAIL")),
                      DataConvert.toString((String)so.getAttribute("HOUSEPROPERTY")),
                      DataConvert.toString((String)so.getAttribute("GUARANTY")),
                      DataConvert.toString((String)so.getAttribute("OWNEDAMOUNT")),
                      DataConvert.toString((String)so.getAttribute("OWNEDPROPORTION")),
                      DataConvert.toString((String)so.getAttribute("HOUSEACREAGE")),
                      DataConvert.toString((String)so.getAttribute("AVERAGEPRICE")),
                      DataConvert.toString((String)so.getAttribute("HOUSECERTIFICATE2")),
                      DataConvert.toString((String)so.getAttribute("HOUSEADDRESS2")),
                      DataConvert.toString((String)so.getAttribute("HOUSEADDRESSDETAIL2")),
                      DataConvert.toString((String)so.getAttribute("HOUSEPROPERTY2")),
                      DataConvert.toString((String)so.getAttribute("GUARANTY2")),
                      DataConvert.toString((String)so.getAttribute("OWNEDAMOUNT2")),
                      DataConvert.toString((String)so.getAttribute("OWNEDPROPORTION2")),
                      DataConvert.toString((String)so.getAttribute("HOUSEACREAGE2")),
                      DataConvert.toString((String)so.getAttribute("AVERAGEPRICE2")),
                      DataConvert.toString((String)so.getAttribute("RECKONMONTHLYINCOME")),
                      DataConvert.toString((String)so.getAttribute("RETURNCOMPANYID")),
                      DataConvert.toString((String)so.getAttribute("RETURNFLAG")),
                      DataConvert.toString((String)so.getAttribute("EXCLUSIVETYPENO")),
                      DataConvert.toString((String)so.getAttribute("LOANSCHEMECODE")),
                      DataConvert.toString((String)so.getAttribute("INPUTORGID")),
                      DataConvert.toString((String)so.getAttribute("GRAPINPUTORGID")),
                      DataConvert.toString((String)so.getAttribute("PRIMARYPRODUCT")),
                      DataConvert.toString((String)so.getAttribute("EFFECTIVEDATE")),
                      DataConvert.toString((String)so.getAttribute("PARTNERMANAGERID")),
                      DataConvert.toString((String)so.getAttribute("AUTHORIZEDDEBITCHANNELS")),
                      DataConvert.toString((String)so.getAttribute("PAYMENTCARDID")),
                      DataConvert.toString((String)so.getAttribute("CHANNEL_REMARK")),
                      DataConvert.toString((String)so.getAttribute("HOUSEHOLDFROM")),
                      DataConvert.toString((String)so.getAttribute("INTENTIONBUSINESSSUM")));
                
				//复制手机号码
				String sqlCopyphone = "select itemno  from code_library where CODENO='CopyphoneNumber'";
				// The phone copy runs only when the first CopyphoneNumber item read from
				// code_library is "1".
				String sflag = DataConvert.toString(Sqlca.getString(sqlCopyphone));
				
				if("1".equals(sflag)){
					new CopyphoneNumber().copyPhonenumber(sSerialNo);
			   }

            // Opens the first task at phase 0010 with phase type 0100, assigned to user OPS.
            // Actual begin, begin and end times are all the same business date plus the current
            // time.
            Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime,BeginTime,EndTime) "+
                       " values "+"('"+sTaskSerino+"',"+"'"+objectType+"',"+
                       "'"+sSerialNoLiteral+"',"+"'0100','DESApply',"+"'"+flowNo+"',"+
                       "'"+flowName+"',"+"'0010','"+phaseName+"',"+"'"+asuser.OrgID+"',"+
                       "'OPS',"+" '"+asuser.UserName+"',"+"'"+asuser.BelongOrgName+"',"+"'"+sDate+" "+StringFunction.getNow()+"',"+"'"+sDate+" "+StringFunction.getNow()+"',"+"'"+sDate+" "+StringFunction.getNow()+"')");
            	// The switch chooses where the score level comes from: the stored product score
            	// level, or the two rule-set calls in the else branch.
            	boolean sDSDESwitch = CallDSDEUtils.ficoSwitch();
            	if(sDSDESwitch){
            		String sPrimaryProduct = DataConvert.toString((String)so.getAttribute("BUSINESSTYPE"));
            		DecisionResult dr = new DecisionResult();
            		// Asks for the product score level of node "003". An empty answer falls back
            		// to the scorelevel already on AheadWill_Info.
            		sScrocdLevel = dr.queryProductScoreLevel(Sqlca, sSerialNo, "003", sPrimaryProduct);  
            		if("".equals(sScrocdLevel)){
            			String sql1 = "select ai.scorelevel from aheadwill_info ai where ai.serialno = '"+sSerialNoLiteral+"' ";
            			sScrocdLevel = DataConvert.toString(Sqlca.getString(sql1));
            		}	
            	}else{
	        		// Without the switch, the credit-limit rule set runs first and the scorecard
	        		// rule set second, both built from data for the resolved customer.
	        		CBIntoScoreDecision scoreDecision = new CBIntoScoreDecision();
	        		HashMap<String, String> queryMap = new HashMap<String, String>();
	        		queryMap = scoreDecision.getQueryMap(Sqlca,sNewCustomerSerino);
	        		
	           		// 调用额度测算规则集
	            	JSONObject result = new QueryAnalyRecord().execute(queryMap, Sqlca);
	            	// Credit-limit fields are written to Business_Apply only on SUC000. Any other
	            	// reply leaves them unset and processing continues.
	            	if(JSONVAL.getString("RETCODE",result) != null && "SUC000".equals(JSONVAL.getString("RETCODE",result))){
	            		// 更新Business_Apply表信息
	            		String sql1 = "update Business_Apply set CREDITLIMITAMOUNTSUM='"+escapeSql(JSONVAL.getString("CREDITLIMITAMOUNTSUM",result))+"',"
	            				+ "USEDCREDITLIMITAMOUNTSUM='"+escapeSql(JSONVAL.getString("USEDCREDITLIMITAMOUNTSUM",result))+"',"
	            				+ "LOANFLAG='"+escapeSql(JSONVAL.getString("LOANFLAG",result))+"',"
	            				+ "QUERYNUM='"+escapeSql(JSONVAL.getString("QUERYNUM",result))+"' where SerialNo='"+sSerialNoLiteral+"'";
	            		
	        			Sqlca.executeSQL(sql1);
	        		}
	        		
	           		HashMap<String, String> paramMap = new HashMap<String, String>();
	           		// The parameter map is built with the flow number, phase 0010, the initial
	           		// task serial and the face-to-sign user's IDs.
	           		paramMap = scoreDecision.getParamMap(Sqlca,flowNo,"0010",sSerialNo,sNewCustomerSerino,DataConvert.toString((String)so.getAttribute("EMPLOYEETYPE")),sTaskSerino,asuser.UserID,asuser.OrgID);
            		
	            	// 调用评分卡规则集
	            	JSONObject result2 = new sendToScore().execute(paramMap, Sqlca);
	            	// The scorecard result replaces both the score level and this method's copy of
	            	// the investigate flag.
	            	sScrocdLevel = JSONVAL.getString("SCORELEVEL",result2);
	            	sIsCheck = JSONVAL.getString("ISCHECK",result2);
            	}
            	System.out.println("------------sScrocdLevel-------------="+ sScrocdLevel + "-----sIsCheck--" + sIsCheck);
            	
            	// A null level ends here with SUC000. The application then keeps only its initial
            	// task, with no FLOW_OBJECT row and Flag4 still '01'.
            	if(sScrocdLevel == null){
            		
            		jsons.constantsList.put("code", "SUC000");
        			jsons.constantsList.put("msg", "处理成功");
            		
            		return jsons;
            	}
            	
           	// Allocated before the branch, because both the rejection path and the review path use
           	// it as the second task's serial.
           	String taskSerialNo2 = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
              // && binds tighter than ||, so rejection means level X or L for product 010, or
              // level L for product 020. Example: level X with product 020 is not rejected and
              // goes on to review.
              if (("X".equals(sScrocdLevel) || "L".equals(sScrocdLevel)) && "010".equals(DataConvert.toString((String)so.getAttribute("PRIMARYPRODUCT"))) 
            		  || "L".equals(sScrocdLevel) && "020".equals(DataConvert.toString((String)so.getAttribute("PRIMARYPRODUCT")))) {
            	  String phaseName2 = "审批否决";
            	  String flowName2 = "授信审批流程";
                    // The rejected application's FLOW_OBJECT records phase 0030 under the
                    // rejection phase name.
                    Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
                             " values "+"('"+objectType+"',"+
                             "'"+sSerialNoLiteral+"',"+
                             "'0300',"+"'DESApply',"+"'"+flowNo+"',"+" '"+flowName2+"',"+
                             "'0030',"+"'"+phaseName2+"',"+"'"+asuser.OrgID+"',"+
                             " '"+asuser.BelongOrgName+"',"+
                             "'"+asuser.UserID+"',"+"'"+asuser.UserName+"',"+
                             "'"+sDate+"') ");

                    // The rejection task uses phase type 1200, phase 2000 and user 'system', with
                    // empty org and user name, and points back to the initial task.
                    Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BeginTime,RelativeSerialNo) "+
                             " values "+"('"+taskSerialNo2+"',"+"'"+objectType+"',"+
                             "'"+sSerialNoLiteral+"',"+
                             "'1200','DESApply',"+"'"+flowNo+"',"+"'"+flowName2+"',"+
                             "'2000','"+phaseName2+"',"+"'',"+"'system',"+" '',"+
                             "'',"+"'"+sDate+" "+StringFunction.getNow()+"',"+"'"+sTaskSerino+"')");

                    // ApproveResult 'R' marks the rejection, and Flag4 '02' matches the review
                    // path. The early return skips the status update at the end of this method.
                    Sqlca.executeSQL(" update Business_Apply set  ApproveResult = 'R',Flag4 = '02' where SerialNo = '"+sSerialNoLiteral+"' ");
                    jsons.constantsList.put("code", "SUC000");
        			jsons.constantsList.put("msg", "处理成功");
                    return jsons;
            	}

           String phaseName2 = "贷款审核";
           String flowName2 = "授信审批流程";
           // Review tasks default to OPS for both values. Only a usable circulation result
           // replaces them.
           String taskOrgID = "OPS";
           String taskUserID = "OPS";
           //根据AuthorReason进行分线下授权用户
           String AuthorReason = DataConvert.toString(Sqlca.getString(" select AuthorReason from aheadwill_info ai where ai.serialno = '"+sSerialNoLiteral+"' "));
           // Reasons 020, 030 and 050 route the task through AutomaticCirculation, using the
           // related loan's serial number.
           if("020".equals(AuthorReason) || "030".equals(AuthorReason) || "050".equals(AuthorReason)){
            	String relativeLoanSerialno = DataConvert.toString(Sqlca.getString("select ai.relativeloanserialno from aheadwill_info ai where ai.serialno = '"+sSerialNoLiteral+"' "));//关联申请流水号
            	String taskUserIDString = AutomaticCirculation.run(Sqlca, flowNo, "0030", relativeLoanSerialno, objectType);
            	// The result must split on "@" into exactly two parts, such as "ORG1@USER1". Any
            	// other shape keeps the OPS defaults.
            	String[] taskUserID_= taskUserIDString.split("@");
            	if(taskUserID_.length == 2){
            		taskOrgID = taskUserID_[0];
            		taskUserID = taskUserID_[1];
            		// For reason 050 only, the USER_INFO status is read for the first part. Any
            		// status other than "1" resets both values to OPS.
            		if("050".equals(AuthorReason)){
            			System.out.println("分两笔业务："+sSerialNo);
            			//查询用户状态
            			String userstate = DataConvert.toString(Sqlca.getString("select Status from USER_INFO where  UserID='"+taskOrgID+"'"));
            			if(!"1".equals(userstate)){
            				System.out.println(sSerialNo+"====用户已停用:"+taskOrgID);
            				taskOrgID = "OPS";
            				taskUserID = "OPS";
            			}
            		}
            	}
        	}
            	
            	// The FLOW_OBJECT for review records phase 0030 under the face-to-sign user's org
            	// and user.
            	Sqlca.executeSQL(" Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
                        " values "+"('"+objectType+"',"+
                        "'"+sSerialNoLiteral+"',"+
                        "'0300',"+"'DESApply',"+"'"+flowNo+"',"+" '"+flowName2+"',"+
                        "'0030',"+"'"+phaseName2+"',"+"'"+asuser.OrgID+"',"+
                        " '"+asuser.BelongOrgName+"',"+
                        "'"+asuser.UserID+"',"+"'"+asuser.UserName+"',"+
                        "'"+sDate+"') ");
                // Column order puts the first circulation part in UserID, the second in UserName
                // and the user's org name in OrgName. RelativeSerialNo links this task to the
                // initial one.
                Sqlca.executeSQL(" insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,ActualBeginTime,BeginTime,RelativeSerialNo) "+
                        " values "+"('"+taskSerialNo2+"',"+"'"+objectType+"',"+
                        "'"+sSerialNoLiteral+"',"+
                        "'0300','DESApply',"+"'"+flowNo+"',"+"'"+flowName2+"',"+
                        "'0030','"+phaseName2+"',"+"'"+asuser.OrgID+"',"+
                        "'"+taskOrgID+"',"+" '"+taskUserID+"',"+"'"+asuser.BelongOrgName+"',"+"'"+sDate+" "+StringFunction.getNow()+"',"+"'"+sDate+" "+StringFunction.getNow()+"',"+"'"+sTaskSerino+"')");

                     // Flag4 '02' marks that the review flow has been opened.
                     Sqlca.executeSQL(" update Business_Apply set Flag4 = '02' where SerialNo = '"+sSerialNoLiteral+"' ");
                     // GetFlowPool receives the object, the review task serial and the role code,
                     // and runs on the same transaction.
                     GetFlowPool getFlow = new GetFlowPool();
                     getFlow.setAttribute("ObjectType",objectType);
                     getFlow.setAttribute("ObjectNo",sSerialNo);
                     getFlow.setAttribute("SerialNo",taskSerialNo2);
                     getFlow.setAttribute("Role","DSPMR0320");
                     getFlow.run(Sqlca);
                     
                     String scoreCheck = "";
                     String sqlScoreCheck = "select isinuse from code_library where codeno='IsDSPSScore' and itemno='010'";
                     // The survey path uses this isinuse value for the IsDSPSScore item 010.
                     scoreCheck = DataConvert.toString(Sqlca.getString(sqlScoreCheck));
                    // The three rows are read back from this transaction, so they include the
                    // inserts above.
                    ScriptObject indinfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+sNewCustomerSerino+"'", true);
                    ScriptObject bzApplyinfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+sSerialNoLiteral+"'", true);
                    ScriptObject fsinfo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+sTaskSerino+"'", true);
                 //调查状态  1:需要调查
                 if(!"020".equals((String)so.getAttribute("PRIMARYPRODUCT"))){
                	 // A survey starts only for products other than 020, and only when the
                	 // investigate flag, as possibly replaced by the scorecard, is "1".
                	 if("1".equals(sIsCheck)){
		                 // With the score check at "1", InsertSceneSurvey gets the initial task's
		                 // serial number. Otherwise the survey flow is set up from the individual,
		                 // application and task rows.
		                 if("1".equals(scoreCheck)){
		        			Bizlet surveyFlow= new InsertSceneSurvey();
		                    surveyFlow.setAttribute("SerialNo",DataConvert.toString((String)fsinfo.getAttribute("SERIALNO")));
		                    surveyFlow.run(Sqlca);
		                    System.out.println( "--------------------");
		                 }else{
			                // tIsReject is still empty here, because no path in this method
			                // assigns it.
			                InitMemoryOfDSPMCreditPREWF.initSurveyFlow(Sqlca, indinfo, bzApplyinfo,fsinfo, "0", tIsReject, sScrocdLevel);

		                 }
                 }
              }
               // Normal completion of the review path. callBack records the status once more after
               // this returns.
               jsons.constantsList.put("code", "SUC000");
			   jsons.constantsList.put("msg", "处理成功");
			   //更新回调报文状态
				CallDSDEUtils.updateCallDSDE(Sqlca, applyID, "010", RETCODE, RETMSG, "com.seldetia.service.InvestigateCallBackService");
				 
        	       
		}catch(Exception e){	
			// Any failure in activation returns F00001 and records status with that fixed code
			// instead of the engine's RETCODE. callBack does not see the exception and keeps
			// processing.
			e.printStackTrace();
			jsons.constantsList.put("code", "F00001");
			jsons.constantsList.put("msg", "处理失败");
			//更新回调报文状态
			CallDSDEUtils.updateCallDSDE(Sqlca, applyID, "010", "F00001", "处理失败", "com.seldetia.service.InvestigateCallBackService");//进行调用明细更新
	        return jsons;
		}
		return jsons; 
	  }

	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal. For example, O'Hara
	 * becomes O''Hara. Null is returned as null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Extracts the birth date from a certificate number. A 15-character number gives "19" plus six
	 * digits, and an 18-character number gives eight digits, in yyyy/MM/dd form. Example:
	 * XXXXXX19900115YYYY gives 1990/01/15, and XXXXXX900115YYY gives the same. Other lengths give
	 * an empty string, and a null argument throws.
	 */
	private String getBirthdayByCertID(String sCertID) {
		String sBirthday = "";
		// After this branch sCertID holds six characters, so the 18-character check below cannot
		// match as well.
		if(sCertID.length()==15){
			 sCertID = sCertID.substring(6,12);
			 sBirthday = "19"+sCertID.substring(0,2)+"/"+sCertID.substring(2,4)+"/"+sCertID.substring(4,6);
		}
		if(sCertID.length()==18){
			String sBirth = sCertID.substring(6,14);
			sBirthday = sBirth.substring(0,4)+"/"+sBirth.substring(4,6)+"/"+sBirth.substring(6,8);
		}
		return sBirthday;
	}
  
	/**
	 * Sends the result mail for one application to its sales manager, copied to the sales
	 * assistant. Returns true only when a recipient address exists and MailSender reports
	 * "succeed". A missing manager email returns false without any send attempt.
	 */
	public boolean SendMail(String sSerialNo,Transaction Sqlca) throws Exception{
		HashMap<String, String> ps =new HashMap<String, String>();
	    String sCustomerName="";
	    String sSalesManager="";
	    String sSalesAssistant="";
	    
	    // Reads the customer name and the two staff IDs. With several rows the last one wins, and
	    // with none the values stay empty.
	    String sql2 = "select CUSTOMERNAME,SALESMANAGER,SALESASSISTANT from aheadwill_info where serialno='"+escapeSql(sSerialNo)+"'";
		ASResultSet as2 = Sqlca.getASResultSet(sql2);
		while(as2.next()){
				sCustomerName = DataConvert.toString(as2.getString("CUSTOMERNAME"));
				sSalesManager = DataConvert.toString(as2.getString("SALESMANAGER"));
				sSalesAssistant = DataConvert.toString(as2.getString("SALESASSISTANT"));		
		}as2.close();
			
		//设置邮件主题
	    ps.put("Subject", sCustomerName+"客户产品优选结果");
	    //邮件内容模板
	    String bodyCons = "邮件推送内容：客户，申请编号，贷款产品（客户选择的贷款产品），单笔预计最高可贷额度：XX元（取值为Blaze输出的字段：系统计算授信额度），总计预计最高可贷额度：XX元（取值为Blaze输出的字段：系统最高授信额度），详情请前往系统查看）";
	    //设置邮件内容
	    ps.put("Description", getContent(sSerialNo,sCustomerName,Sqlca));
	    //设置收件人
	    
	    String sSalesManagerEmail = "";
	    // The manager's email from user_info is the main recipient. Its emptiness decides whether
	    // sending is attempted at all.
	    String sql3 = "select Email from user_info where userid ='"+escapeSql(sSalesManager)+"'";
	    sSalesManagerEmail=DataConvert.toString(Sqlca.getString(sql3));
	    ps.put("ToAddress", sSalesManagerEmail);
	    //设置发送服务器
	    ps.put("FromAddress",EnvTools.getProperty("MAIL_SYSTEMSERVER").trim());
	    ps.put("PassWord",EnvTools.getProperty("MAIL_SYSTEMPASSWORD").trim());
	    //设置抄送人
	    String sSalesAssistantEmail = "";
	    String sql4 = "select Email from user_info where userid ='"+escapeSql(sSalesAssistant)+"'";
	    sSalesAssistantEmail=DataConvert.toString(Sqlca.getString(sql4));
	    // The copy address is set in either case, as an empty string when the assistant has no
	    // email.
	    if(!"".equals(sSalesAssistantEmail)){
			 ps.put("ToCarbonCopyAddress",sSalesAssistantEmail);
		}else{
			ps.put("ToCarbonCopyAddress","");

		}
	    // Only the fixed template text is logged here. The mail body itself comes from getContent.
	    System.out.println("content============:"+bodyCons);
	    System.out.println("SALESMANAGER============:"+sSalesManagerEmail);
	    System.out.println("SALESASSISTANT============:"+sSalesAssistantEmail);
	    ps.put("AttachFileNames","");
	    String sReurn ="failure";
	    // Sending is attempted only with a non-empty recipient.
	    if(!"".equals(DataConvert.toString(ps.get("ToAddress")))){
		    //邮件发送[返回服务器]
		    boolean checkFlag = true;
		    
		    // Any return value other than "succeed" counts as failure.
		    sReurn  = new MailSender(ps).mailSendWill();
		    
		    String ReturnM=sReurn;
			System.out.println("---产品优选结果邮件---sReurn==--------"+ReturnM);
		    if("succeed".equals(sReurn)) checkFlag=true;
		    else checkFlag=false;	
		    
		    if(checkFlag){
		    	return true;
		    }
	    }
	    return false;
	}
	
	/**
	 * Builds the mail body from the product name and two credit amounts. The amounts are taken
	 * from the most recent decision response for engine node 010. Example: customer A, application
	 * S1, amounts 50000 and 80000 give one line listing customer, application number, product,
	 * 50000 yuan for a single loan and 80000 yuan in total. Missing values appear as empty text.
	 */
	public String getContent(String sSerialNo,String sCustomerName,Transaction Sqlca) throws Exception {
		StringBuffer bodyCons = new StringBuffer();
		// The product name is resolved inside the database by the getItemName function, using the
		// BusinessTypeList code.
		String sql = "select getItemName('BusinessTypeList',BusinessType) from aheadwill_info where SERIALNO ='"+escapeSql(sSerialNo)+"'";
		String sBusinessType = DataConvert.toString( Sqlca.getString(sql));  //贷款产品
		// Single-loan and total amounts come from two separate queries with the same filter on
		// application, engine node 010 and ISRECENT 1.
		String sql2 = "select calcreditamt from decisionresponse  where applyserialno='"+escapeSql(sSerialNo)+"' and enginenode='010'and ISRECENT='1' ";
		String sCalCreditAmt = DataConvert.toString( Sqlca.getString(sql2));  //系统计算授信额度（单笔预计最高可贷额度）
		String sql3 = "select MaxCreditAmt from decisionresponse  where applyserialno='"+escapeSql(sSerialNo)+"' and enginenode='010' and ISRECENT='1' ";
		String sMaxCreditAmt = DataConvert.toString( Sqlca.getString(sql3)); //系统最高授信额度总计预计最高可贷额度
		System.out.println(sSerialNo+":系统计算授信额度为"+sCalCreditAmt);
		System.out.println(sSerialNo+":系统最高授信额度为"+sMaxCreditAmt);
		// Pieces are appended in a fixed order, and the unit text follows each amount.
		bodyCons.append("客户：").append(sCustomerName);
		bodyCons.append("，申请编号：").append(sSerialNo);
		bodyCons.append("，贷款产品：").append(sBusinessType);
		bodyCons.append("，单笔预计最高可贷额度：").append(sCalCreditAmt);
		bodyCons.append("元，总计预计最高可贷额度：").append(sMaxCreditAmt);
		bodyCons.append("元，详情请前往系统查看。");
		System.out.println("邮件内容===="+bodyCons.toString());
		return bodyCons.toString();
	}
	
	
}

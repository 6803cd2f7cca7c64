/*
 * Loads the database records around one flow task into a value pool for a credit approval scene
 * and marks the business apply with scoring, sign and key-change flags. run must read in
 * dependency order: the task row supplies the object number, object type and phase, and the apply
 * row supplies the customer and business type keys for later lookups. In phases 0070, 0030 and
 * 0040, run also calls getScore and may start a field survey through InsertSceneSurvey. The static
 * helpers take views of the same shape. initSurveyFlow evaluates a configured survey formula, and
 * the two audit-flag methods compare counts of past applications with ratio rules to return "true"
 * or "false".
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.app.lending.bizlets.InsertSceneSurvey;
import com.velvora.app.lending.bizlets.getScore;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.script.ScriptObject;

import org.json.JSONObject;

/**
 * A Bizlet whose run needs the attributes TaskNo, CustomerScore, QueryTime and ScrocdLevel set
 * beforehand, and whose result is an ASValuePool of seven named views.
 */
public class InitMemoryOfDSPMCreditPREWF extends Bizlet{
	/**
	 * 流程初始化
	 * 功能:初始化流程必要属性
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception{
		//--------------定义变量-------------------------------------------
    	ASValuePool as= new ASValuePool(); 
		ScriptObject fTask;//流程任务
		ScriptObject fObject;//流程对象
		ScriptObject fOpinion;//流程意见
		ScriptObject bApply;//业务申请
		ScriptObject aInfo;//分析信息
		ScriptObject iInfo;//个人客户信息
		ScriptObject bType;//业务品种
		
		String sFlowNo ="";//流程号
		
		sFlowNo = (String)getAttribute("TaskNo");//任务流水号
		String sCustomerScore =(String)getAttribute("CustomerScore"); //评分结果
		// The null test sits after the equals call, which is harmless because "".equals(null) is
		// false, so a missing or empty score becomes "0".
		if("".equals(sCustomerScore)||sCustomerScore == null) {
			sCustomerScore="0";
		}
		String sSixQueryApprove =(String)getAttribute("QueryTime");//最近六个月查询次数
		if(sSixQueryApprove==null) {
			sSixQueryApprove="";
		}
		String sScrocdLevel =(String)getAttribute("ScrocdLevel");//个人评分等级
		if(sScrocdLevel==null) {
			sScrocdLevel="";
		}
		//流程必要对象
		if(sFlowNo == null){
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		}
		String sFlowObject = "";
		String sObjectType = "";
		//获取当前账务日期
		Sqlca.getString("SELECT curdeductdate from ploan_setup");
		//---------获取流程视图---------------------------------------------------
		fTask = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+literal(sFlowNo)+"'", true);
		as.setAttribute("Task", fTask);
		// RELATIVESERIALNO links this task to the task of the previous stage. Its PHASENO is
		// copied onto the current task as LASTPHASENO, which initializeAuditFlag later reads to
		// tell 0020 tasks coming from 0040 apart from others.
		String sPreFlowNo = DataConvert.toString((String) fTask.getAttribute("RELATIVESERIALNO"));
		//获得上一审核阶段的流程号
		ScriptObject preFlowNo = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+literal(sPreFlowNo)+"'", false);
		fTask.setAttribute("LASTPHASENO", DataConvert.toString((String)preFlowNo.getAttribute("PHASENO")));
		// The flow object number is the BUSINESS_APPLY serial number, and later queries reuse it
		// as the key for analyst_info, FIELDSURVEY_INFO, aheadwill_info and keymsg_change.
		sFlowObject = DataConvert.toString((String) fTask.getAttribute("OBJECTNO"));
		sObjectType = DataConvert.toString((String) fTask.getAttribute("OBJECTTYPE")); 
		//----------获取流程对象视图--------------------------------------------------				
		bApply = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_APPLY where serialno = '"+literal(sFlowObject)+"'", true);
		as.setAttribute("Apply", bApply);
		//-----------获取分析信息视图,记录数不为1时,DEBTRATE默认为0----------------------------------------------
		String sinfoCount = "select * from analyst_info where objectno = '"+literal(sFlowObject)+"' and objecttype = 'CreditApply'";
		// The count decides between a real row and a placeholder, so AnalystInfo is set in both
		// branches. With 0 or 2 matching rows, the placeholder carries only DEBTRATE "0". With
		// exactly 1, the full row is loaded through the same query text held in sinfoCount.
		double scount = Sqlca.getDouble("select count(*) from analyst_info where objectno = '"+literal(sFlowObject)+"' and objecttype = 'CreditApply'");
		ScriptObject analyst=null;
		if(scount==1) {
			aInfo = InitMemoryUnit.creditASValuePool(Sqlca, sinfoCount, true);
			as.setAttribute("AnalystInfo", aInfo);
		}else {
			analyst=new ScriptObject();
			as.setAttribute("AnalystInfo", analyst);
			analyst.setAttribute("DEBTRATE", "0");
		}
		//-------------获取流程对象属性视图---------------------------------------------				
		fObject = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OBJECT where objectNo = '"+literal(sFlowObject)+"' and ObjectType = '"+literal(sObjectType)+"'", true);
		as.setAttribute("FlowObject", fObject);
		//-------------获取流程审核视图--------------------------------------------				
		fOpinion = InitMemoryUnit.creditASValuePool(Sqlca," select * from FLOW_OPINION where SerialNo = '"+literal(sFlowNo)+"'", false);
		as.setAttribute("FlowOpinion", fOpinion);
		//-----------获取个人客户信息视图---------------------------------------------------
		iInfo = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+literal(DataConvert.toString((String) bApply.getAttribute("CUSTOMERID")))+"'", true);
		as.setAttribute("CustomerInfo", iInfo);
		
		//-----------获取业务品种---------------------------------------------
		bType = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_TYPE where TypeNo = '"+literal(DataConvert.toString((String) bApply.getAttribute("BUSINESSTYPE")))+"'", true);
		as.setAttribute("BusinessType", bType);
		
		//-----------设定规则对应-----------------------------------------------
		ScriptObject plRule = new ScriptObject();
		bApply.setAttribute("AuditRule", DataConvert.toString((String) bApply.getAttribute("AUDITFLAG")));
		plRule.setAttribute("AutoRule", DataConvert.toString((String) bType.getAttribute("DECISIONSCRIPT3")));
		plRule.setAttribute("RiskScanRule", DataConvert.toString((String) bType.getAttribute("DECISIONSCRIPT")));
		
		//设置同语义属性
		bApply.setAttribute("SixQueryApprove", sSixQueryApprove);
		bApply.setAttribute("ScrocdLevel", sScrocdLevel);
		
		//执行自动计算评分过程
		String currentCount=DataConvert.toString(Sqlca.getString("select count(1) from FIELDSURVEY_INFO where relativeserialno='"+literal(sFlowObject)+"'"));//是否存在现场调查记录
		String sPhaseNO = DataConvert.toString((String) fTask.getAttribute("PHASENO"));
		//如果是客户评分阶段则自动计算评分
		if("0070".equals(sPhaseNO)||"0030".equals(sPhaseNO)||"0040".equals(sPhaseNO)) {
			Bizlet bzl =new getScore();
			bzl.setAttribute("ObjectNo", sFlowObject);
			String sStage="";
			if("0070".equals(sPhaseNO)) {
				sStage="3";
			}
			if("0030".equals(sPhaseNO)) {
				sStage="4";
			}
			if("0040".equals(sPhaseNO)) {
				sStage="2";
			}
			bzl.setAttribute("Stage", sStage);
			JSONObject jsonResult =(JSONObject)bzl.run(Sqlca);	
			// Any RETCODE other than SUC000 aborts initialisation with the returned RETMSG, so no
			// partial level is written to the apply.
			if(!"SUC000".equals(JSONVAL.getString("RETCODE",jsonResult))) {
				throw new Exception("获取评分出错:"+JSONVAL.getString("RETMSG", jsonResult));
			}else {
				sScrocdLevel = DataConvert.toString(JSONVAL.getString("SCORELEVEL",jsonResult));
				//----------现场调查初始化-----------------
				try{
					// org.json's getString throws when ISCHECK is absent. That exception, like any
					// failure from InsertSceneSurvey, is caught below and rethrown with the survey
					// error prefix.
					String ISCheck=DataConvert.toString(jsonResult.getString("ISCHECK"));
					// All three conditions must hold together. For example, ISCHECK "1" in phase
					// 0030 with an existing survey row (count "1") starts nothing.
					if("1".equals(ISCheck)&&"0".equals(currentCount)&&"0030".equals(sPhaseNO)){//评分结果要求检查、尚无现场调查记录且处于0030阶段时，自动发起现场调查
						Bizlet bztest = new InsertSceneSurvey();
						bztest.setAttribute("SerialNo", DataConvert.toString((String) fTask.getAttribute("SERIALNO")));
						bztest.run(Sqlca);
					}
				}catch(Exception e){
					throw new Exception("自动发起现场调查时报错！"+e.getMessage());
				}
			}
		} 
		// Copies APPROVELEVEL under the mixed-case name ApproveLevel, in the same way as AuditRule
		// above.
		bApply.setAttribute("ApproveLevel", DataConvert.toString((String) bApply.getAttribute("APPROVELEVEL")));
		bApply.setAttribute("ScrocdLevel", sScrocdLevel);
		//检查aheadwill_info中是否存在ChargeLotFlag为02的记录
		String sqlstr ="select '1' from aheadwill_info ai where ai.serialno='"+literal(sFlowObject)+"' and ChargeLotFlag='02'";
		// Selects the constant '1', so SIGNFLAG is "1" when at least one 02 row exists. Otherwise
		// it holds what DataConvert.toString makes of the empty lookup. KEYMODIFY below is derived
		// the same way.
		String sSignFlag =Sqlca.getString(sqlstr);
		bApply.setAttribute("SIGNFLAG", DataConvert.toString(sSignFlag)); 

		//检查是否发起了关键信息变更在途流程
		sqlstr = "select '1' from keymsg_change k where k.phaseno='0010' and k.objecttype='KeyMsgApply' and k.objectno='"+literal(sFlowObject)+"'";
		sSignFlag =Sqlca.getString(sqlstr);
		bApply.setAttribute("KEYMODIFY", DataConvert.toString(sSignFlag));

	    // The pool holds Task, Apply, AnalystInfo, FlowObject, FlowOpinion, CustomerInfo and
	    // BusinessType.
	    return as;
	}
	
	/**
	 * 判断现场调查初始化
	 */
	public static void initSurveyFlow(Transaction Sqlca,final ScriptObject iInfo,final ScriptObject bApply,final ScriptObject fTask,
    		String sCustomerScore,String sScore,String sScrocdLevel) throws Exception{
		//现场调查用
		String fomula = "";
		//按业务品种和经办机构获取现场调查配置公式
		String sql = "select itemdescribe from code_library where codeno = 'CustomerScroceCount' and Attribute7 = '"+literal(DataConvert.toString((String)bApply.getAttribute("BUSINESSTYPE")))+"' "+
		"and Attribute8 = '"+literal(DataConvert.toString((String)bApply.getAttribute("OPERATEORGID")))+"'";
		// Only the first matching code_library row is used. With no row, the formula stays empty
		// and is still evaluated.
		ASResultSet rs = Sqlca.getASResultSet(sql);
		if(rs.next()) {
			fomula = DataConvert.toString(rs.getString("itemdescribe"));
		}
		rs.getStatement().close();
		//替换语义
		fomula = fomula.replaceAll("#CUSTOMER_SCROCE#", sCustomerScore);
		fomula = fomula.replaceAll("#BUSINESSSUM#", DataConvert.toString((String) bApply.getAttribute("BUSINESSSUM")));
		fomula = fomula.replaceAll("#CUSTOMERTYPE#", DataConvert.toString((String)iInfo.getAttribute("EMPLOYEETYPE")));
		fomula = fomula.replaceAll("#PHASENO#", DataConvert.toString((String)fTask.getAttribute("PHASENO")));
	    fomula = fomula.replaceAll("#BUSINESSTYPE#", DataConvert.toString((String) bApply.getAttribute("BUSINESSTYPE")));
		Any stmp = Expression.getExpressionValue(fomula, null); 						
		System.out.println("现场调查配置规则计算结果:"+stmp.toString()+"---1---"+sScore+"---2---"+sScrocdLevel);
		//如果配置规则计算结果为TRUE,且评分等级不为L级，同时评分小于8，则自动发起现场调查
		if("TRUE".equals(DataConvert.toString(stmp.toString())) && !"L".equals(sScrocdLevel) && DataConvert.toDouble(sScore) < 8 ){
			Bizlet bztest = new InsertSceneSurvey();
			bztest.setAttribute("SerialNo", DataConvert.toString((String) fTask.getAttribute("SERIALNO")));
			bztest.run(Sqlca);
		}
	}
	
	/**
	 * 初始化审计标志
	 */
	public static String initializeAuditFlagNew(final ScriptObject fTask,final ScriptObject fObject,final ScriptObject bApply,Transaction Sqlca,
    		String sNowDate) throws Exception{
		//-------定义变量
		ASResultSet rs = null;
		String sQuerysql = "";
		// The flag starts as "false" and each later check can only set it to "true", never back.
		// The order of the checks therefore does not change the result.
		String sAuditFlag = "false";
		String BusinessSum = DataConvert.toString((String)fTask.getAttribute("BUSINESSSUM"));//业务申请金额
		int iPutOutCount = 0;//出账笔数
		int iPutOutCount1 = 0;//出账笔数 针对于用户判断
		int iPutOutCount2 = 0;//出账笔数 针对于金额区间判断
		int iPutOutCount3 = 0;//出账笔数 针对于业务品种判断
		String auditUserIDs = "";//审批人员
		String ratio = "";//百分比
		String minSum = "";//最小金额
		String maxSum = "";//最大金额
		String BusinessType = "";//业务品种
		int iCount = 0;
		int iMaxCount = 0;
		ScriptObject trsList = null;
		
		//-------获取已出账的业务申请笔数
		sQuerysql = " select count(*) from BUSINESS_APPLY  BA where BA.SerialNo <= '"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"' and EXISTS "+
		"(select 1 from FLOW_TASK FT where FT.FlowNo =  '"+literal(DataConvert.toString((String)fTask.getAttribute("FLOWNO")))+"' and FT.PhaseNo = '0050' "+
		" and FT.ObjectType = '"+literal(DataConvert.toString((String)fTask.getAttribute("OBJECTTYPE")))+"' and FT.ObjectNo=BA.SerialNo and to_date(substr(FT.EndTime,0,11),'yyyy/MM/dd') >= to_date('"+literal(sNowDate)+"','yyyy/MM/dd') "+
		"and FT.EndTime is not null)";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			iPutOutCount = rs.getInt(1);
			System.out.println("--------iPutOutCount---------" + iPutOutCount);
		}
		rs.getStatement().close();
		
		trsList = null;
		sQuerysql = "select Ratio from Audit_Rules where Status = '1' and AuditNo = '0050'  and AuditType='0020' order by serialno";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			iCount = rs.getInt("Ratio");
			if(iCount != 0){
				// Ratio acts as an interval. With Ratio 10, counts 10, 20 and 30 set the flag, but
				// 25 does not. The nonzero test on the count keeps 0, which divides evenly by
				// anything, from triggering.
				if(iPutOutCount != 0 && iPutOutCount % iCount == 0){
					sAuditFlag = "true";
				}
			}
			System.out.println("--------0---------" + sAuditFlag);
		}

		rs.getStatement().close();
		//-------获取已出账的业务申请笔数 针对于用户判断
		 sQuerysql = " select count(*) from BUSINESS_APPLY  BA where BA.SerialNo <= '"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"' and EXISTS "+
		"(select 1 from FLOW_TASK FT where FT.FlowNo =  '"+literal(DataConvert.toString((String)fTask.getAttribute("FLOWNO")))+"' and FT.PhaseNo = '0050' "+
		" and FT.ObjectType = '"+literal(DataConvert.toString((String)fTask.getAttribute("OBJECTTYPE")))+"'and FT.UserID='"+literal(DataConvert.toString((String)fTask.getAttribute("USERID")))+"'" +
				" and FT.ObjectNo=BA.SerialNo and to_date(substr(FT.EndTime,0,11),'yyyy/MM/dd') >= to_date('"+literal(sNowDate)+"','yyyy/MM/dd') "+
		"and FT.EndTime is not null)";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			iPutOutCount1 = rs.getInt(1);
			System.out.println("--------iPutOutCount1---------" + iPutOutCount1);
		}
		rs.getStatement().close();
		// Only the first rule whose ApproveUserIDs contains the task user's ID, by substring
		// match, is consulted.
		sQuerysql = "select ApproveUserIDs,Ratio from Audit_Rules where Status = '1' and AuditNo = '0050'  and AuditType='0030' and ApproveUserIDs like '%"+literal(DataConvert.toString((String)fTask.getAttribute("USERID")))+"%' order by serialno";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			String approveUserIDs = "" ;
			approveUserIDs = rs.getString("ApproveUserIDs") ;
			
			System.out.println("审批人员："+approveUserIDs);
			iCount = rs.getInt("Ratio");
			if(approveUserIDs == null) {
				approveUserIDs = "";
			}
			if(!"".equals(approveUserIDs)){
				if(iCount != 0){
					// The && operators bind tighter than ||. Either the overall count or this
					// user's count hitting a multiple of Ratio sets the flag.
					if(iPutOutCount != 0 && iPutOutCount % iCount == 0 || iPutOutCount1 != 0 && iPutOutCount1 % iCount == 0){
						sAuditFlag = "true";
					}
				}
			}
			System.out.println("--------1---------" + sAuditFlag);
		}

		rs.getStatement().close();
		// The amount rule is chosen by comparing MinSum and MaxSum with the task's BUSINESSSUM.
		// The per-range count below reuses that rule's bounds.
		rs = Sqlca.getASResultSet("select Ratio,MinSum,MaxSum from Audit_Rules where Status = '1' and AuditNo = '0050'  and AuditType='0040' and MinSum <= '"
				+literal(BusinessSum)+"' and MaxSum>='"+literal(BusinessSum)+"' order by serialno");
		if(rs.next()){
			iCount = rs.getInt("Ratio");
			minSum = DataConvert.toString(rs.getString("MinSum"));
			maxSum = DataConvert.toString(rs.getString("MaxSum"));
			//-------获取已出账的业务申请笔数 针对于金额判断
			 sQuerysql = " select count(*) from BUSINESS_APPLY  BA where SerialNo <= '"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"' "+
				"and BA.BusinessSum >='"+literal(minSum)+"' and BA.BusinessSum <='"+literal(maxSum)+"' and EXISTS "+
				"(select 1 from FLOW_TASK FT where FT.FlowNo =  '"+literal(DataConvert.toString((String)fTask.getAttribute("FLOWNO")))+"' and FT.PhaseNo = '0050' "+
				" and FT.ObjectType = '"+literal(DataConvert.toString((String)fTask.getAttribute("OBJECTTYPE")))+"'"+
						" and FT.ObjectNo=BA.SerialNo and to_date(substr(FT.EndTime,0,11),'yyyy/MM/dd') >= to_date('"+literal(sNowDate)+"','yyyy/MM/dd') "+
				"and FT.EndTime is not null)";
			// Unlike the other counts, this value is read through getString and converted with
			// DataConvert.toInt.
			iPutOutCount2 = DataConvert.toInt(Sqlca.getString(sQuerysql));
			System.out.println("-------iPutOutCount2---------" + iPutOutCount2);
			if(iCount != 0){
				if(iPutOutCount != 0 && iPutOutCount % iCount == 0 || iPutOutCount2 != 0 && iPutOutCount2 % iCount == 0){
					sAuditFlag = "true";
				}
			}
			System.out.println("--------2---------" + sAuditFlag);
		}
		rs.getStatement().close();
		
		//-------获取已出账的业务申请笔数 针对于业务品种判断
		 sQuerysql = " select count(*) from BUSINESS_APPLY  BA where SerialNo <= '"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"' "+
		"and BA.BusinessType='"+literal(DataConvert.toString((String)bApply.getAttribute("BUSINESSTYPE")))+"' and EXISTS "+
		"(select 1 from FLOW_TASK FT where FT.FlowNo =  '"+literal(DataConvert.toString((String)fTask.getAttribute("FLOWNO")))+"' and FT.PhaseNo = '0050' "+
		" and FT.ObjectType = '"+literal(DataConvert.toString((String)fTask.getAttribute("OBJECTTYPE")))+"'"+
				" and FT.ObjectNo=BA.SerialNo and to_date(substr(FT.EndTime,0,11),'yyyy/MM/dd') >= to_date('"+literal(sNowDate)+"','yyyy/MM/dd') "+
		"and FT.EndTime is not null)";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			iPutOutCount3 = rs.getInt(1);
			System.out.println("--------iPutOutCount3---------" + iPutOutCount3);
		}
		rs.getStatement().close();
		
		// Mirrors the user rule but matches the apply's business type inside the rule's
		// BusinessType text. A rule with empty BusinessType is ignored.
		sQuerysql = "select Ratio,BusinessType from Audit_Rules where Status = '1' and AuditNo = '0050'  and AuditType='0050' and BusinessType like '%"+literal(DataConvert.toString((String)bApply.getAttribute("BUSINESSTYPE")))+"%' order by serialno ";
		rs = Sqlca.getASResultSet(sQuerysql);
		if(rs.next()){
			String businessType = "";
			businessType = rs.getString("BusinessType");
			iCount = rs.getInt("Ratio");
			if(businessType == null) {
				businessType = "";
			}
			if(!"".equals(businessType)){
				if(iCount != 0){
					if(iPutOutCount != 0 && iPutOutCount % iCount == 0 || iPutOutCount3 != 0 && iPutOutCount3 % iCount == 0){
						sAuditFlag = "true";
					}
				}
			}
			System.out.println("--------3---------" + sAuditFlag);
		}

		rs.getStatement().close();
		
		//------判断申请是否存在审计日志记录
		String sql = "select count(*) from   shenjilog  where    ObjectNo='"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"'";
		String sCount =Sqlca.getString(sql);
		System.out.println("------------sCount--------------="+sCount);
		// Any existing shenjilog row for the apply forces auditing, whatever the ratio checks
		// gave.
		if(!"0".equals(sCount)){//存在审计日志记录时
			sAuditFlag="true";//赋值为审计 
		}
		System.out.println("--------4---------" + sAuditFlag);
		System.out.println("--------审计标志sAuditFlag=---------" + sAuditFlag);
		return sAuditFlag;
	}
	
	/**
	 * 判断是否审计
	 */
	public static String initializeAuditFlag(final ScriptObject fTask,final ScriptObject fObject,final ScriptObject bApply,Transaction Sqlca,
    		String sNowDate) throws Exception{
		//-------定义变量
		ASResultSet rs = null;
		String sPhaseNo;//流程阶段编号
		String sAuditFlag = "false";//审计标志
		String sAuditNo = "";//审计阶段号
		
		//--------数据初始化
		sPhaseNo = DataConvert.toString((String)fTask.getAttribute("PHASENO"));
		//------对申请阶段，评估处理阶段，经营性审批阶段进行审计标志的判断；其他阶段不进行处理。
		String sPhaseChoice = DataConvert.toString((String)fObject.getAttribute("PHASECHOICE"));
		String sLastPhaseNo = DataConvert.toString((String)fTask.getAttribute("LASTPHASENO"));
		// The && operators bind tighter than ||. Only phase 0010, phase 0020 coming from 0040,
		// phase 0040 with choice 020, or phase 0050 are judged. Every other phase returns "false".
		if("0010".equals(sPhaseNo) || "0020".equals(sPhaseNo) && "0040".equals(sLastPhaseNo) || "0040".equals(sPhaseNo) && "020".equals(sPhaseChoice) || "0050".equals(sPhaseNo)){
			//确定阶段号
			if("0010".equals(sPhaseNo)){
				sAuditNo = "0030";
			}else if("0050".equals(sPhaseNo)){
				sAuditNo = "0070";
			}else if("0020".equals(sPhaseNo)){
				sAuditNo = "0400";
			}else if("0040".equals(sPhaseNo)){
				sAuditNo = "0900";
			}
		
			String saleTeamID = DataConvert.toString((String)bApply.getAttribute("SALETEAMID"));//销售团队
			int iPutOutCount = 0;//出账笔数
			int iCount = 0;
			int iMaxCount = 0;
			String beginDate = "";//审计规则开始日期
			String endDate = "";//审计规则结束日期
			String filter = "";
			String auditUserIDs = "";//审批人员
			String saleChannels = "";//销售渠道
			String businessType = "";//业务品种
			// The first active rule for this audit stage, by today's date, only shows which filter
			// columns are configured. Its values are not compared here.
			rs = Sqlca.getASResultSet("select AuditUserIDs,SaleChannels,BusinessType from FLOW_AUDIT where BeginDate <= '"+StringFunction.getToday()+"' "+
			" and EndDate >= '"+StringFunction.getToday()+"' and Status = '1' and AuditNo = '"+sAuditNo+"' order by serialno");
			if(rs.next()){
				auditUserIDs = rs.getString("AuditUserIDs");
				saleChannels = rs.getString("SaleChannels");
				businessType = rs.getString("BusinessType");
				if(auditUserIDs == null) {
					auditUserIDs = "";
				}
				if(saleChannels == null) {
					saleChannels = "";
				}
				if(businessType == null) {
					businessType = "";
				}
			}
			rs.getStatement().close();
			
			//过滤条件包含审批人员检查
			if(!"".equals(auditUserIDs)){
				filter += " and AuditUserIDs like '%"+literal(DataConvert.toString((String)fTask.getAttribute("USERID")))+"%' ";
				
			}
			//过滤条件包含销售渠道检查
			if(!"".equals(saleChannels)){
				filter += " and SaleChannels like '%"+literal(saleTeamID)+"%' ";
			}
			//过滤条件包含业务品种检查
			if(!"".equals(businessType)){
				filter += " and BusinessType like '%"+literal(DataConvert.toString((String)bApply.getAttribute("BUSINESSTYPE")))+"%' ";
			}
			// This second query uses sNowDate rather than today's date, and its first row supplies
			// the date window, Ratio and case cap.
			rs = Sqlca.getASResultSet(" select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT where BeginDate <= '"+literal(sNowDate)+"' "+
				"and EndDate >= '"+literal(sNowDate)+"' "+filter+" and Status = '1' and AuditNo = '"+sAuditNo+"' order by serialno ");
			if(rs.next()){
				beginDate = DataConvert.toString(rs.getString("BeginDate"));
				endDate = DataConvert.toString(rs.getString("EndDate"));
				iCount = rs.getInt("Ratio");
				iMaxCount = rs.getInt("Maxamount");
				
				//------------检查条件
				int iTaskCount = 0;//申请笔数
				ASResultSet rsTask = Sqlca.getASResultSet(" select count(*) from FLOW_TASK where FlowNo =  '"+literal(DataConvert.toString((String)fTask.getAttribute("FLOWNO")))+"'"+
					"and PhaseNo = '"+sAuditNo+"' and ObjectType = '"+literal(DataConvert.toString((String)fTask.getAttribute("OBJECTTYPE")))+"' "+
					"and BeginTime >= '"+literal(beginDate)+"' and BeginTime <= '"+literal(endDate)+"' ");
				if(rsTask.next()){
					iTaskCount = rsTask.getInt(1);
				}
				rsTask.getStatement().close();
				// Counts tasks in the audit phase that began inside the rule's window. Maxamount 0
				// blocks auditing entirely, since a count is never below 0.
				if(iTaskCount < iMaxCount){//未达到案件数上限时才进行审计判断
					ASResultSet rsApply = Sqlca.getASResultSet( " select count(*) from BUSINESS_APPLY where SerialNo <= '"+literal(DataConvert.toString((String)bApply.getAttribute("SERIALNO")))+"' ");
					if(rsApply.next()){
						iPutOutCount = rsApply.getInt(1);
					}
					rsApply.getStatement().close();
					// 只要看出账的笔数，满按比例条件就进行审计
					if(iCount != 0 && iPutOutCount % (100/iCount) == 0){
						sAuditFlag = "true";
					}
				}
			}
			rs.getStatement().close();
			System.out.println(sAuditFlag);
		}
		return sAuditFlag;
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String literal(String value){
		// Doubles each single quote so a value stays inside its SQL string literal. For example,
		// a'b becomes a''b. Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
}

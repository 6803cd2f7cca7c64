/*
 * Runs model scoring for the application behind a flow task and decides which phase number the
 * flow should move to next. run hands off to scoreFlowPfkManager, which reads the FLOW_TASK row
 * and the applicant's data, fetches credit-bureau information, scores the customer through
 * CalculateCustomerScore and records the result through CalculateRateQueryRecord, then stores
 * summary sums in ANALYST_INFO. The phase is then narrowed in fixed order: a default from flow and
 * flag, an on/off switch, a low-score veto, an auto-approve config check, rule groups by rating
 * level, and a sampled switch to "0055" for audit users. xyd_rate_query_record carries state
 * between these steps: scoring, rules and the veto write it, and later steps read it back to pick
 * the phase.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.CCFTools;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

/**
 * Bizlet whose result is the phase number string chosen by scoreFlowPfkManager.
 */
public class ScoreFlowPFK extends Bizlet {


	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// The repository transaction is passed as null, so calculatePFKScore and
		// CalculateRateQueryRecord receive null for SqlcaRepository on this path.
		String pfkSerialNo = (String)getAttribute("SerialNo");
		return scoreFlowPfkManager(Sqlca, null) ;
	}
	
	/**
	 * Returns whatever CCFTools.getCCFInfo returns for these identity and staff values, always
	 * passing false for its ninth argument.
	 */
	public String getCCFInfo(Transaction Sqlca,String sCertType,String sCertID,String sUserName,String sBelongOrg,String sWorkNo,String sSerialNo,String sUserID,String sBusinessURL) throws Exception{

		CCFTools ccfTools = new CCFTools(Sqlca);
		String sGetCCF = ccfTools.getCCFInfo(Sqlca,sCertType,sCertID,sUserName,sBelongOrg,sWorkNo,sSerialNo,sUserID,false,sBusinessURL);
		return sGetCCF;
	}


	/**
	 * 
	 * 函数：scoreFlowPfkManager
	 * 描述：模型评分及评分审批流程管理
	 * 
	 */
	public String scoreFlowPfkManager(Transaction Sqlca,Transaction SqlcaRepository) throws Exception{
		//带入参数
		String taskSerialNo = (String) this.getAttribute("SerialNo");
		// These locals stay empty if the application query below returns no row, and are then
		// passed on as empty strings.
		String pfkScore = "";//模型分数
		String customerID = "";
		String certType = "";
		String certId = "";
		String customerName = "";
		String schemeNo = "";
		String customerColumnType = "";
		String saleChannelId = "";
		String saleTeamId = "";
		String operateUserId = "";
		String inputuserid = "";
		String maritalStatus = "";
		String educationDegree = "";
		String residenceType = "";
		String gender = "";
		
		String objectNo = "";//流水号
		String BCSN = "";//进件编号
		double businessSum = 0d;//贷款金额
		String schemeType ="";
		
		String nowDates = null;
		nowDates = StringFunction.getToday()+" "+StringFunction.getNow();


		String objectType = "";
		String flowNo = "";
		String taskPhaseNo = "";
		String orgId = "";
		String userId = "";
		// flag and PhaseNo come from the caller's attributes; an empty PhaseNo is filled in later
		// by dealNextPhaseNo.
		String flag = (String) this.getAttribute("flag");
		String phaseNo = (String) this.getAttribute("PhaseNo");


		// Loads the task row into a value pool whose attributes are read back by upper-case column
		// name.
		ScriptObject task = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '"+escapeSql(taskSerialNo)+"'",true);
		objectType = (String)task.getAttribute("OBJECTTYPE");
		objectNo = (String)task.getAttribute("OBJECTNO");
		flowNo =  (String)task.getAttribute("FLOWNO");
		taskPhaseNo =  (String)task.getAttribute("PHASENO");
		userId = (String)task.getAttribute("USERID");
		try {

			// Resets attribute1 to '0050' before scoring, so a '1000' or '2000' left by an earlier
			// run cannot match in getNextFlowByLevel unless a rule in this run writes it again.
			Sqlca.executeSQL("update xyd_rate_query_record x set x.attribute1='0050' where x.objectno='"+escapeSql(objectNo)+"'");
			// customerID is filled from newcustomertype and schemeType from EmployeeType, and both
			// travel under those names into scoring and the veto; orgid is the relativeorgid of
			// the application's operating org.
			ASResultSet queryBusinessApplyRS = Sqlca.getASResultSet("select ii.certtype,ii.certid,ii.newcustomertype,ii.EmployeeType,ii.fullname,ii.marriage,ii.eduexperience,ii.localhouseflag,ii.sex,ba.schemeno,ba.customercolumntype,ba.businesssum,ba.salechannelid,ba.saleteamid,ba.operateuserid,ba.inputuserid,(select oi.relativeorgid from org_info oi where oi.orgid = ba.operateorgid) as orgid,ba.bar_code_no from business_apply ba,ind_info ii where ba.customerid=ii.customerid and ba.serialno='"+escapeSql(objectNo)+"'");
			// If the join returns several rows, the values from the last row win.
			while(queryBusinessApplyRS.next()) {
				certType = queryBusinessApplyRS.getString("certtype");
				certId = queryBusinessApplyRS.getString("certid");
				customerID = queryBusinessApplyRS.getString("newcustomertype");
				customerName = queryBusinessApplyRS.getString("fullname");
				schemeNo = queryBusinessApplyRS.getString("schemeno");
				customerColumnType = queryBusinessApplyRS.getString("customercolumntype");
				businessSum = queryBusinessApplyRS.getDouble("businesssum");
				saleChannelId = queryBusinessApplyRS.getString("salechannelid");
				saleTeamId = queryBusinessApplyRS.getString("saleteamid");
				operateUserId = queryBusinessApplyRS.getString("operateuserid");
				inputuserid = queryBusinessApplyRS.getString("inputuserid");
				schemeType = queryBusinessApplyRS.getString("EmployeeType");
				orgId = queryBusinessApplyRS.getString("orgid");
				BCSN = queryBusinessApplyRS.getString("bar_code_no");
				maritalStatus = queryBusinessApplyRS.getString("marriage");
				educationDegree = queryBusinessApplyRS.getString("eduexperience");
				residenceType = queryBusinessApplyRS.getString("localhouseflag");
				gender = queryBusinessApplyRS.getString("sex");

			}
			if(queryBusinessApplyRS!=null){
				queryBusinessApplyRS.close();
			}
			
			// The belonging org is looked up by saleTeamId against the channel code, not by
			// saleChannelId.
			String belongOrg = Sqlca.getString("select sc.belongorg from sale_channel sc where sc.channelcode='"+escapeSql(saleTeamId)+"'");
			// Uses the upper-cased workid, falling back to the manager's own serial number when
			// workid is null or empty.
			String sWorkId = Sqlca.getString("select case when (sm.workid is null or sm.workid = '') then sm.serialno else upper(sm.workid) end from sale_manager sm where serialno='"+escapeSql(operateUserId)+"'");
			
			// Both lookups go through DataConvert.toString before the call, and BCSN goes in as
			// the business URL argument with an empty serial number.
			this.getCCFInfo(Sqlca, certType, certId, customerName, DataConvert.toString(belongOrg), DataConvert.toString(sWorkId), "", operateUserId, BCSN);

			// The returned value is the reference id from getRefID, not the score; it becomes the
			// refId for insertAnalys.
			String params = calculatePFKScore(Sqlca, SqlcaRepository, customerName, certType, certId, customerID, schemeNo, customerColumnType, objectNo, schemeType, orgId,maritalStatus,educationDegree,residenceType,gender) ;
			
			// Reads back the score just stored by calculatePFKScore; pfkScore stays empty if no
			// record joins to the application.
			ASResultSet arRS = Sqlca.getASResultSet("select x.pfkscore,ba.customerid,ba.businesstype from xyd_rate_query_record x,business_apply ba where x.objectno=ba.serialno and ba.serialno='"+escapeSql(objectNo)+"'");
			while(arRS.next()) {
				pfkScore = arRS.getString("pfkscore");
			}
			if (arRS!=null) {
				arRS.close();
			}
			
			// Writes the credit sums only once per objectNo; later runs leave the first row as it
			// is.
			insertAnalys(Sqlca,objectNo,params);
			
			phaseNo = dealNextPhaseNo(phaseNo,flowNo,flag);

			
			// When the switch is off or the score is zero, the defaulted phase is returned without
			// the veto or auto-approval steps.
			if(!functionOpenFlag(Sqlca,flag,pfkScore)) {
				return phaseNo;
			}
			
			// A vetoed result carries the suffix "@No" to tell this method to stop here.
			phaseNo = lowScoreVeto(pfkScore,objectNo,schemeNo,customerColumnType,schemeType,phaseNo,Sqlca);
			
			// Example: "2000@No" is split on "@" and returns "2000".
			if(phaseNo.contains("No")) {
				phaseNo = phaseNo.split("@")[0];

				return phaseNo;
			}
			
			//判断是否配置在自动审批配置表中
			double count = queryAutoApproveConfigTB(Sqlca,schemeNo,customerColumnType,"");
			if (count < 1) {
				return phaseNo;
			}
			
			
			//存在配置表中，根据评分在走流程
			phaseNo = getNextFlowByLevel(Sqlca,pfkScore,schemeType,taskSerialNo,task,flowNo,objectNo,businessSum,phaseNo);
			
			boolean isAuditUser = false;
			//判断当前用户是否为审批员
			if("1000".equals(phaseNo) || "2000".equals(phaseNo)) {
				try {
					isAuditUser = isAuditOrNot(Sqlca,userId,objectNo);
				}catch(Exception e) {
					e.printStackTrace();
					isAuditUser = false;
				}
			}
			if (isAuditUser) {
				phaseNo =  "0055";
			}
			
		
		}catch(Exception ex) {
			// Any exception above ends up here and is passed on to the caller.
			throw ex;
		}

		return  phaseNo;

	}
	
	/**
	 * 描述：计算评级接口参数
	 */
	public String calculatePFKScore(Transaction Sqlca, Transaction SqlcaRepository,String customerName,String certType,String certId,String customerID,
			String schemeNo,String customerColumnType,String objectNo,String schemeType, String OrgId,String maritalStatus,String educationDegree,String residenceType,String gender) throws Exception {

		// Each part of the score string is stored with '#' removed before being saved through
		// CalculateRateQueryRecord.
		String pfkLevel = "";
		String pfkRate = "";
		String pfkFloat = "";
		String pfkScore = "";
		CalculateCustomerScore calScore = new CalculateCustomerScore();
		calScore.setAttribute("sFULLNAME", customerName);
		calScore.setAttribute("sCERTTYPE", certType);
		calScore.setAttribute("sCERTID", certId);
		calScore.setAttribute("sNEWCUSTOMERTYPE", customerID);
		calScore.setAttribute("sSCHEMENO", schemeNo);
		calScore.setAttribute("sCUSTOMERCOLUMNTYPE", customerColumnType);
		calScore.setAttribute("sChild", "");
		calScore.setAttribute("sEmployeeType", schemeType);
		calScore.setAttribute("sOrgId", OrgId);
		calScore.setAttribute("marriage", maritalStatus);
		calScore.setAttribute("eduexperience", educationDegree);
		calScore.setAttribute("localhouseflag", residenceType);
		calScore.setAttribute("sex", gender);
		// params must hold at least four '@'-separated parts, or the indexing below throws.
		// Example: "#A#@#5.1#@#0.2#@#680#" gives level "A", rate "5.1", float "0.2" and score
		// "680".
		String params = calScore.calculateCustomerScoreManager(Sqlca, SqlcaRepository);
		pfkLevel = DataConvert.toString(params.split("@")[0].replace("#", ""));
		pfkRate = DataConvert.toString(params.split("@")[1].replace("#", ""));
		pfkFloat = DataConvert.toString(params.split("@")[2].replace("#", ""));
		pfkScore = DataConvert.toString(params.split("@")[3].replace("#", ""));
		CalculateRateQueryRecord calRate = new CalculateRateQueryRecord() ;
		calRate.setAttribute("objectno", objectNo);
		calRate.setAttribute("certid", certId);
		calRate.setAttribute("pfklevel", pfkLevel);
		calRate.setAttribute("pfkscore",pfkScore.equals("") ? "":pfkScore);
		calRate.setAttribute("pfkrate", pfkRate);
		calRate.setAttribute("pfkfloat", pfkFloat.equals("")?"":pfkFloat);
		// The repository transaction is set on the public field before run, because run takes only
		// the main transaction.
		calRate.SqlcaRpt = SqlcaRepository;
		calRate.run(Sqlca);

		// Returns the first element of the reference ids for this customer, which callers use as
		// refId.
		return calScore.getRefID(Sqlca,customerName,certType,certId)[0];
	}
	

	/**
	 * 描述：规则执行
	 */
	public void ruleExceute(Transaction Sqlca,String taskSerialNo,ScriptObject task,String flowNo,String objectNo,String scriptName,String attribute1,String attribute2) throws Exception {

		// The interpreter is set up with the flow's ScriptScenario from FLOW_CATALOG and a
		// parameter string holding the task number and the task's user id.
		AmarInterpreter interpreter = new AmarInterpreter() ;
		//初始化解释器
		interpreter.initMemory(
				Sqlca, 
				Sqlca.getString(" select ScriptScenario from FLOW_CATALOG where FlowNo = '"+escapeSql(flowNo)+"' "),
				"TaskNo="+taskSerialNo+";CurUserID="+(String)task.getAttribute("USERID"));
		// The outcome text is parsed as a profile string, and OutCome is read from it as a key.
		String outcome  = interpreter.explain(Sqlca,scriptName).toStringValue();
		String autoDecision = "" ;
		// Nothing is written unless the outcome contains "OutCome="; otherwise the record and the
		// task stay as they were.
		if(outcome.indexOf("OutCome=")>=0){
			autoDecision = StringFunction.getProfileString(outcome, "OutCome") ;
			// RS_180 writes the attributes only when the decision is L1, while RS_181 writes them
			// only when it is not. getNextFlowByLevel passes "2000","Z" and "1000","G" for these
			// two rule groups.
			if("L1".equals(autoDecision) && ("!规则组.执行(RS_180)".equals(scriptName))) {
				Sqlca.executeSQL("update xyd_rate_query_record x set x.attribute1='"+escapeSql(attribute1)+"',x.attribute2='"+escapeSql(attribute2)+"' where x.objectno='"+escapeSql(objectNo)+"'");
			}
			if(!"L1".equals(autoDecision) && ("!规则组.执行(RS_181)".equals(scriptName))) {
				Sqlca.executeSQL("update xyd_rate_query_record x set x.attribute1='"+escapeSql(attribute1)+"',x.attribute2='"+escapeSql(attribute2)+"' where x.objectno='"+escapeSql(objectNo)+"'");
			}
			// The whole outcome string, not just the OutCome value, is saved into the task's
			// AutoDecision.
			Sqlca.executeSQL("update FLOW_TASK set AutoDecision='"+escapeSql(outcome)+"' where SerialNo='"+escapeSql(taskSerialNo)+"'");
		}
	}
	
	/**
	 * Builds three sums for one credit report refId, each defaulting to 0 through nvl, and returns
	 * them joined by '@'.
	 */
	public static  String pricingCalcSum(Transaction Sqlca,String objectNo,String customerId,String refId) throws Exception {
		// refId is escaped once here, so every query below splices in the escaped value.
		refId = escapeSql(refId);

		// Adds the credit limits of share-and-debt types '2' and '3' to the balances of contracts
		// whose type and guarantee code pair is in the listed set.
		double allFinanceSum1 = DataConvert.toDouble(Sqlca.getString(" select \r\n" + 
				" (nvl((select sum(credit_limit) from ccf_pbc_shareanddebt_sum where share_and_debt_type in ('2', '3') and refid = '"+refId+"'),0))              \r\n"+ 
				"  + \r\n"+ 
				" (nvl((select sum(c2.balance) from ccf_pbc_bank_contract_info c1, ccf_pbc_bank_curraccount_info c2                \r\n"+ 
				" where c1.refid = c2.refid \r\n" + 
				" and c1.ref_id = c2.ref_id \r\n" + 
				" and ( \r\n"+
				" (c1.type_cd='41' and c1.guarantee_type_cd in('3','4','7','5','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='21' and c1.guarantee_type_cd in('3','4','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='12' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='31' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='11' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='13' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='51' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='99' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" ) \r\n"+ 
				" and c1.refid='"+refId+"'),0)) as 所有金融机构无担保授信额度                                                      \r\n"+ 
				" from dual                                                                                                        \r\n"));

		// Like the first sum, but limited to award-credit rows joined to credit details of types
		// '2' and '3', excluding account 'X', one currency and the listed state; the contract
		// balance part also excludes account 'X'.
		double allPATotalSum1 =  DataConvert.toDouble(Sqlca.getString(" select \r\n" + 
				" (nvl((select sum(bai.credit_limit_amount) from ccf_pbc_bank_awardcredit_info bai, ccf_pbc_credit_detail cd \r\n" + 
				" where bai.refid = cd.refid                                                                                        \r\n"+
				" and cd.seq_no = bai.ref_id"
				+ " and bai.account <> 'X'  "
				+ " and bai.currency='人民币' "
				+ " and cd.credit_detail_type_cd in ('2', '3') and cd.state not in('4|销户') and cd.refid='"+refId+"'),0))           \r\n"+ 
				"  + \r\n"+ 
				" (nvl((select sum(c2.balance) from ccf_pbc_bank_contract_info c1, ccf_pbc_bank_curraccount_info c2                \r\n"+ 
				" where c1.refid = c2.refid \r\n" + 
				" and c1.ref_id = c2.ref_id \r\n"
				+ " and c1.account<>'X'   "
				+ 
				" and ( \r\n"+ 
				" (c1.type_cd='41' and c1.guarantee_type_cd in('3','4','7','5','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='21' and c1.guarantee_type_cd in('3','4','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='12' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='31' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='11' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='13' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='51' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='99' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" ) \r\n"+ 
				" and c1.refid='"+refId+"'),0)) as 示例集团无担保授信额度                                                             \r\n"+ 
				" from dual                                                                                                        \r\n"));




		// Adds the used credit limit amounts divided by 10 to the scheduled payment amounts of
		// matching contracts in the given currency.
		double feeOfPamBiz1 = DataConvert.toDouble(Sqlca.getString(" select \r\n" + 
				" (nvl((select sum(bri.used_credit_limit_amount) / 10              from ccf_pbc_bank_repay_info bri, ccf_pbc_credit_detail cd              where bri.refid = cd.refid                                              and bri.ref_id = cd.seq_no                                              and cd.credit_detail_type_cd in ('2', '3')                              and cd.state not in ('4|销户')                                           and cd.refid = '"+refId+"'),0))                                           \r\n"+ 
				" +\r\n"+
				" (nvl((select sum(c2.scheduled_payment_amount)\r\n" + 
				" from ccf_pbc_bank_contract_info    c1,\r\n" + 
				" ccf_pbc_bank_curraccount_info c2\r\n" + 
				" where c1.refid = c2.refid\r\n" + 
				" and c1.ref_id = c2.ref_id"
				+ " and c1.currency='人民币'\r\n" + 
				" and ( \r\n"+
				" (c1.type_cd='41' and c1.guarantee_type_cd in('3','4','7','5','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='21' and c1.guarantee_type_cd in('3','4','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='12' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='31' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='11' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='13' and c1.guarantee_type_cd in('3','4','7')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='51' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" or \r\n"+
				" (c1.type_cd='99' and c1.guarantee_type_cd in('3','4','5','6','7','9')) \r\n"+
				" ) \r\n"+ 
				" and c1.refid = '"+refId+"'),0)) as 无担保贷款月付额                       \r\n"+ 
				" from dual                                                             "));



		return allFinanceSum1 + "@" + allPATotalSum1 + "@" + feeOfPamBiz1;

	}

	//保存到该表 analyst_info  字段 AllFinanceSum PAFinanceSum FinancePay

	public   void insertAnalys(Transaction Sqlca,String objectNo,String refId) throws Exception {

		String customerId = "";

		// The count guard keeps one ANALYST_INFO row per objectNo.
		if(Sqlca.getDouble("select count(1) from analyst_info where objectno='"+escapeSql(objectNo)+"'")<1) {

			// Passes an empty objectNo and customerId; only refId feeds the queries.
			String[] analyValues = pricingCalcSum(Sqlca,"",customerId,refId).split("@");

			String allFinanceSum = analyValues[0];

			String paFinanceSum = analyValues[1];

			String financePay = analyValues[2];

			// A new serial number for ANALYST_INFO is drawn from DBFunction before the insert.
			String serialno = DBFunction.getSerialNo("ANALYST_INFO", "SERIALNO", Sqlca);

			// ObjectType is fixed to CBCreditApply, inputuser to 'OPS', and inputdate is the
			// database date formatted YYYY/MM/DD.
			Sqlca.executeSQL(" INSERT INTO ANALYST_INFO(FinancePay,PAFinanceSum,AllFinanceSum,ObjectType,ObjectNo,SerialNo,inputuser,inputdate) values('"+escapeSql(financePay)+"','"+escapeSql(paFinanceSum)+"','"+escapeSql(allFinanceSum)+"','"+"CBCreditApply"+"','"+escapeSql(objectNo)+"','"+escapeSql(serialno)+"','OPS',to_char(sysdate,'YYYY/MM/DD'))");

		}

	}
	
	/**
	 * 根据评分结果进行自动否决判断
	 * @param pfkScore	模型评分结果
	 * @param objectNo	流水号
	 * @param schemeNo	进件方案编号
	 * @param customerColumnType	客群类型
	 * @param schemeType	进件方案类型
	 * @param phaseNo	初始流程 phaseNo
	 * @param Sqlca  数据库对象
	 * @return	phaseNo	流程 phaseNo
	 * @throws Exception
	 */
	private String lowScoreVeto(String pfkScore,String objectNo,String schemeNo,String customerColumnType,String schemeType,String phaseNo,Transaction Sqlca) throws Exception {
		double avgAmout = 0.0d;
		// The veto applies only when scoreZDG rates the application "D"; any other level returns
		// phaseNo unchanged.
		boolean filtering = "D".equals(autoApproveLevel(Sqlca,schemeType,objectNo));
		if(filtering) {
			// RESTRUCTURE "1" restricts the config count to rows whose ATTRIBUTE1 is set.
			String RESTRUCTURE = Sqlca
					.getString("select RESTRUCTURE from business_apply ba where ba.serialno='" + escapeSql(objectNo) + "'");
			avgAmout = queryAutoApproveConfigTB(Sqlca,schemeNo,customerColumnType,RESTRUCTURE);
			// With a matching enabled config, a non-zero score forces "2000@No" and marks the
			// record 2000/D. A zero score keeps the given phase, still suffixed "@No".
			if (avgAmout > 0d) {
				if (DataConvert.toDouble(pfkScore)!=0) {
					phaseNo = "2000@No";
					Sqlca.executeSQL("update xyd_rate_query_record x set x.attribute1='2000',x.attribute2='D',pfkzdsp='2000' where x.objectno='"+escapeSql(objectNo)+"'");
					// Commits on the connection at once, so the veto marks persist even if the
					// caller later fails.
					Sqlca.conn.commit();
				}else {
					phaseNo = phaseNo+"@No";
				}
			} 
		}
		return phaseNo;
	}
	
	/**
	 * 查询自动审批配置表中匹配且启用的配置条数
	 * @param SqlCa
	 * @param schemeNo
	 * @param customerColumnType
	 */

	private double queryAutoApproveConfigTB(Transaction SqlCa, String schemeNo, String customerColumnType,String RESTRUCTURE) throws Exception {
		// Returns the count of enabled rows matching either the scheme number or the customer
		// column type, as a double.
		double ATTRIBUTE1 = 0d;
		String sql = "";
		// 查询该客群类型是是否存在于自动审批配制表
		
		if("1".equals(RESTRUCTURE)) {
            sql = "select count(1) from xyd_pfk_zdsp where (schemeno='"+escapeSql(schemeNo)+"' or customercolumntype='"+escapeSql(customerColumnType)+"') and ATTRIBUTE1 is not null "
            		+ "and isuse='1'";
        }else {
        	sql = "select count(1) from xyd_pfk_zdsp where (schemeno='"+escapeSql(schemeNo)+"' or customercolumntype='"+escapeSql(customerColumnType)+"') and isuse='1'";
        }
		
		ATTRIBUTE1 =  SqlCa.getDouble(sql);
		return ATTRIBUTE1;
	}
	
	/**
	 * 根据流水号获取评级级别
	 */
	private String autoApproveLevel(Transaction SqlCa,String schemeType,String objectNo) throws Exception {
		CalculateRateQueryRecord calRate = new CalculateRateQueryRecord() ;
		// The rating level comes from scoreZDG with false as its third argument; schemeType is not
		// passed on.
		return calRate.scoreZDG(SqlCa, objectNo, false);
	}
	
	/**
	 * 判断是否启动模型分数判断流程   0： 关闭  1：开启
	 */
	private boolean functionOpenFlag(Transaction Sqlca,String flag,String pfkScore) throws Exception {

		boolean result = true;

		// The global switch is the itemno of code_library code PFKZDSPFlag.
		String CURITEMNO = Sqlca.getString("select itemno from code_library  where codeno='PFKZDSPFlag'");
		//模型分数启动审批开关
		if("1".equals(flag) && "1".equals(CURITEMNO)  && DataConvert.toDouble(pfkScore)!=0 ) {
			result = true;
		}else {
			result = false;
		}
		return result;
	}
	/**
	 * phaseNo 为空时根据流程编号和标志确定初始流程阶段
	 * @param phaseNo
	 * @param flowNo
	 * @param flag
	 * @return
	 */
	private String dealNextPhaseNo(String phaseNo,String flowNo,String flag) {

		// Only an empty phaseNo is replaced. CB0050 gives "0050" for flag "1" and "0040"
		// otherwise; CB0055 gives "0050" or "0016"; other flows stay empty.
		if("".equals(DataConvert.toString(phaseNo))) {
			if("CB0050".equals(flowNo)) {
				if("1".equals(flag)) {
					phaseNo = "0050";
				}else {
					phaseNo = "0040";
				}
			}
			if("CB0055".equals(flowNo)) {
				if("1".equals(flag)) {
					phaseNo = "0050";
				}else {
					phaseNo = "0016";
				}
			}
		}
		return phaseNo;
	}

	/**
	 * 描述：根据分数获取下一流程片段
	 * @throws Exception 
	 */
	public String getNextFlowByLevel(Transaction Sqlca,String pfkScore,String schemeType,String taskSerialNo,ScriptObject task,String flowNo,String objectNo,double businessSum,String phaseNo) throws Exception {
		// An empty phase defaults to "0050" here, as a second fallback after dealNextPhaseNo.
		if("".equals(DataConvert.toString(phaseNo))) {
			phaseNo = "0050";
		}
		String attribute1 = "";
		String attribute2 = "";
		//获取评级级别
		String autoApproveLevel = autoApproveLevel(Sqlca,schemeType,objectNo);
		// Level "G" runs RS_181 for any flow, while level "Z" runs RS_180 only on flow CB0050.
		// Other levels run no rule, so the record's stored attributes decide alone.
		if("G".equals(autoApproveLevel)) {

			ruleExceute(Sqlca,taskSerialNo,task,flowNo,objectNo,"!规则组.执行(RS_181)","1000","G");

		} 

		if("Z".equals(autoApproveLevel) && "CB0050".equals(flowNo)) {
			ruleExceute(Sqlca,taskSerialNo,task,flowNo,objectNo,"!规则组.执行(RS_180)","2000","Z");
		} 

		// Reads back the attributes the rule may just have written; the last matching row wins.
		ASResultSet arRS = Sqlca.getASResultSet("select x.pfkscore,x.attribute1,x.attribute2 from xyd_rate_query_record x where x.objectno='"+escapeSql(objectNo)+"'");
		while(arRS.next()) {
			pfkScore = arRS.getString("pfkscore");
			attribute1 = arRS.getString("attribute1");
			attribute2 = arRS.getString("attribute2");
		}
		if (arRS!=null) {
			arRS.close();
		}

		String phasechoice = Sqlca.getString("select phasechoice from flow_opinion where serialno='"+escapeSql(taskSerialNo)+"'");

		// attribute2 "D" forces "2000" whatever the opinion; otherwise phasechoice and attribute1
		// must agree. Example: phasechoice "010" with attribute1 "2000" matches neither and keeps
		// phaseNo.
		if(("020".equals(phasechoice) && "2000".equals(attribute1)) || "D".equals(attribute2)) {
			phaseNo = "2000";
		}else if("010".equals(phasechoice) && "1000".equals(attribute1)) {
			phaseNo = "1000";
		}

		//更新评级记录中的流程状态
		Sqlca.executeSQL("update xyd_rate_query_record set pfkzdsp='"+escapeSql(phaseNo)+"' where objectno='"+escapeSql(objectNo)+"'");
		Sqlca.conn.commit();
		return  phaseNo;

	}

	public boolean isAuditOrNot(Transaction sqlca, String UserId, String SerialNo) throws Exception{
		boolean result = false;
		int distsi = 0;
		int sysi = 0;
		String businessType = "";
		String bd6100 = "";

		// Only the first application row is read, and missing values become empty strings through
		// DataConvert.toString.
		ASResultSet aRs2 = sqlca.getASResultSet("SELECT businesstype, SALECHANNELID FROM business_apply WHERE serialno='"+ escapeSql(SerialNo)+"'");
		if(aRs2.next()){
			businessType = DataConvert.toString(aRs2.getString("businesstype"));
			bd6100 = DataConvert.toString(aRs2.getString("SALECHANNELID"));
		}
		aRs2.close();

		// The LIKE filters match substrings of the stored lists for user, channel and business
		// type, within today's date window, for audit number '1000'; only the first row is used.
		aRs2 = sqlca.getASResultSet(""
				+ " select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT "
				+ " where AuditUserIDs like '%"+escapeSql(UserId)+"%' "
				+ " and SaleChannels like '%"+escapeSql(bd6100)+"%' "
				+ " and BusinessType like '%"+escapeSql(businessType)+"%' "
				+ " and BeginDate <= '"+StringFunction.getToday()+"' "
				+ " and EndDate >= '"+StringFunction.getToday()+"' "
				+ " and Status = '1' and AuditNo = '1000' ");
		if(aRs2.next()){
			String BeginDate 	= DataConvert.toString(aRs2.getString("BeginDate"));
			String EndDate 		= DataConvert.toString(aRs2.getString("EndDate"));
			int Ratio = aRs2.getInt("Ratio");
			int Maxamount = aRs2.getInt("Maxamount");
			// Counts CB00 tasks of type CBCreditApply already in phase '0055' whose start time
			// falls within the config's date range.
			String SQL = " select count(*) from FLOW_TASK where FlowNo like 'CB00%' and PhaseNo = '0055' and ObjectType = 'CBCreditApply' and BeginTime >= '"+escapeSql(BeginDate)+"' and BeginTime <= '"+escapeSql(EndDate)+"' ";
			ASResultSet aRsi = sqlca.getASResultSet(SQL);
			if(aRsi.next()){
				sysi = aRsi.getInt(1);
			}
			aRsi.getStatement().close();
			// Tasks keep being sent to audit only while that count is below Maxamount.
			if(sysi < Maxamount){
				// distsi is this application's position among all applications ordered by serial
				// number.
				SQL = " select count(*) from BUSINESS_APPLY where SerialNo <= '"+escapeSql(SerialNo)+"' ";
				ASResultSet aRsis = sqlca.getASResultSet(SQL);
				if(aRsis.next()){
					distsi = aRsis.getInt(1);
				}
				aRsis.getStatement().close();
				// Picks every (100/Ratio)-th application using integer division. Example: Ratio 20
				// gives a step of 5, so distsi 15 is picked; Ratio 30 gives a step of 3; Ratio 0
				// never picks.
				if(Ratio != 0 && distsi%(100/Ratio) == 0){
					result = true;
				}
			}
		}
		aRs2.close();
		return result;
	}

	/**
	 * 将字符串值中的单引号转义，用于拼接到 SQL 字符串常量中
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal; null stays
		// null. Example: a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}


}

/*
 * Builds the in-memory scene pool that approval-flow scripts read for one consumer-credit task,
 * starting from the task serial number passed in as TaskNo. The single run method first reads the
 * FLOW_TASK row and overlays the FLOW_OPINION row for the same serial. The task's flow number,
 * phase number and object number then select the FLOW_MODEL, FLOW_OBJECT and apply records, and
 * the flow number chooses the apply object type. That type and the task's phase decide the
 * authorization flag and the sampling-audit flags. When the apply has a customer ID, customer,
 * fee, guaranty, contract and computed figures are loaded; otherwise the method throws.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.InterestRateConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.app.lending.bizlets.CompareAB;
import com.velvora.app.lending.bizlets.checkLoanSchemeNo;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;
import com.velvora.impl.bank.bizlets.GetFlowPoolPa;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 消费信贷审批场景内存初始化
 * 通过TaskNo，在内存池中初始化    流程对象、流程模型、流程客户、场景、申请、核算等对象*/
public class InitMemoryOfCBCreditWF extends Bizlet {
    /**
     * 参数:
     * 	TaskNo:流程任务流水号<br>
     * 	CurUserID:当前用户ID<br>
     * 返回:
     * 	ASValuePool:场景内存池
     */
    public Object run(Transaction Sqlca) throws Exception{
    	// Collects the task, flow model, flow object, analyst, apply, customer, parameter,
    	// business-define and computed objects under fixed keys, and is returned at the end.
    	ASValuePool as = new ASValuePool(); //场景内存池
    	
    	// Both attributes are cast to String. CurUserID is not checked; it is stored on the task
    	// as CURUSERID and passed to the role-permission lookup.
    	String sTaskSN = (String) this.getAttribute("TaskNo");
    	String sCurUserID = (String) this.getAttribute("CurUserID");
    	ScriptObject iCustomer = null;
    	String sFlowNo = "";
    	String sPhaseNo = "";
    	String sObjectType = null; //流程类型
    	// Only TaskNo is checked. A TaskNo with no FLOW_TASK row leaves sFlowNo and sPhaseNo empty
    	// and sObjectNo null, and these values reach the later queries unchanged.
    	if (sTaskSN == null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
    	
    	String sObjectNo = null;  //流程编定
    	String sAuthFlag = "";
    	
    	// Read once here. It becomes the put-out date of the month-payment calculation further
    	// down.
    	String sCurDeductDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
    	
    	//当前流程任务
    	ScriptObject iTask = new ScriptObject();
    	ASResultSet rs = null;
    	// Only the first matching row is read. All later lookups depend on the object number,
    	// object type, flow number and phase number taken from it.
    	PreparedStatement psTask = Sqlca.conn.prepareStatement("select * from FLOW_TASK where SerialNo = ? ");
    	psTask.setString(1, sTaskSN);
    	ResultSet rsTask = psTask.executeQuery();
    	
    	if(rsTask.next()){
    		iTask.setAttribute("SERIALNO", rsTask.getString("SERIALNO"));
    		sObjectNo = rsTask.getString("OBJECTNO");//流程编定
    		iTask.setAttribute("OBJECTNO", sObjectNo);
    		sObjectType = rsTask.getString("OBJECTTYPE");
    		iTask.setAttribute("OBJECTTYPE", sObjectType);
    		iTask.setAttribute("RELATIVESERIALNO", rsTask.getString("RELATIVESERIALNO"));
    		sFlowNo = rsTask.getString("FLOWNO");
    		iTask.setAttribute("FLOWNO", sFlowNo);
    		iTask.setAttribute("FLOWNAME", rsTask.getString("FLOWNAME"));
    		sPhaseNo = rsTask.getString("PHASENO");
    		iTask.setAttribute("PHASENO", sPhaseNo);
    		iTask.setAttribute("PHASENAME", rsTask.getString("PHASENAME"));
    		iTask.setAttribute("PHASETYPE", rsTask.getString("PHASETYPE"));
    		iTask.setAttribute("APPLYTYPE", rsTask.getString("APPLYTYPE"));
    		iTask.setAttribute("USERID", rsTask.getString("USERID"));
    		iTask.setAttribute("USERNAME", rsTask.getString("USERNAME"));
    		iTask.setAttribute("ORGID", rsTask.getString("ORGID"));
    		iTask.setAttribute("ORGNAME", rsTask.getString("ORGNAME"));
    		iTask.setAttribute("BEGINTIME", rsTask.getString("BEGINTIME"));
    		iTask.setAttribute("ENDTIME", rsTask.getString("ENDTIME"));
    		iTask.setAttribute("PHASECHOICE", rsTask.getString("PHASECHOICE"));
    		iTask.setAttribute("PHASEACTION", rsTask.getString("PHASEACTION"));
    		iTask.setAttribute("PHASEOPINION", rsTask.getString("PHASEOPINION"));
    		iTask.setAttribute("PHASEOPINION1", rsTask.getString("PHASEOPINION1"));
    		iTask.setAttribute("PHASEOPINION2", rsTask.getString("PHASEOPINION2"));
    		iTask.setAttribute("PHASEOPINION3", rsTask.getString("PHASEOPINION3"));
    		iTask.setAttribute("PHASEOPINION4", rsTask.getString("PHASEOPINION4"));
    		iTask.setAttribute("CheckListResult", rsTask.getString("CheckListResult"));
    		iTask.setAttribute("AutoDecision", rsTask.getString("AutoDecision"));
    		iTask.setAttribute("RiskScanResult", rsTask.getString("RiskScanResult"));
    		// These two defaults stand until the opinion row overrides them. The pledge-rate step
    		// near the end treats a BusinessSum of "0" as "use the apply's sum instead".
    		iTask.setAttribute("CONDITIONFLAG3", "");
    		iTask.setAttribute("BusinessSum", "0");
    	}
    	rsTask.close();
    	psTask.close();
    	
    	//****************************************  涉及流程审批意见    ****************************************
    	String sSql1 = "select * from FLOW_OPINION where SerialNo = ? ";
    	double dEngineCalSumUp = 0d;	//上浮值
    	double dEngineCalSumDown = 0d;	//下浮值
    	double dBusinessSum = 0d;	//审批金额
    	String sBusinessSum = "";
    	String sFlag = "";

    	PreparedStatement psOpinion = Sqlca.conn.prepareStatement(sSql1);
    	psOpinion.setString(1, sTaskSN);
    	ResultSet rsOpinion = psOpinion.executeQuery();
    	if(rsOpinion.next()){
    		dEngineCalSumUp = DataConvert.toDouble(rsOpinion.getString("ENGINECALSUMUP"));
    		dEngineCalSumDown = DataConvert.toDouble(rsOpinion.getString("ENGINECALSUMDOWN"));
    		dBusinessSum = DataConvert.toDouble(rsOpinion.getString("BUSINESSSUM"));
    		iTask.setAttribute("PHASECHOICE",rsOpinion.getString("PHASECHOICE"));
    		iTask.setAttribute("CONDITIONFLAG3",DataConvert.toString(rsOpinion.getString("CONDITIONFLAG3")));
    		iTask.setAttribute("BusinessSum",rsOpinion.getString("BUSINESSSUM"));
    	}
    	// FLAG is set only when the phase choice is "010": "false" when the approved sum exceeds
    	// the upper float value, otherwise "true". For example, 120000 against 100000 gives
    	// "false" and 80000 gives "true". For any other choice FLAG stays "".
    	if("010".equals(iTask.getAttribute("PHASECHOICE"))){
    		sFlag = (dBusinessSum > dEngineCalSumUp)?"false":"true";
    	}
    	
    	//****************************************  涉及流程审批意见    ****************************************
    	
    	iTask.setAttribute("FLAG", sFlag);
    	rsOpinion.close();
    	psOpinion.close();
    	iTask.setAttribute("CURUSERID", sCurUserID);
    	as.setAttribute("Task", iTask);
    	
    	//流程模型
    	ScriptObject iFlow = new ScriptObject();
		// The phase definition is selected by the flow and phase taken from the task. With no row,
		// iFlow stays empty, so ATTRIBUTE9 is null and the permission check below keeps its
		// default.
		rs = Sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+sFlowNo+"' and PhaseNo='"+sPhaseNo+"'");
    	if(rs.next()){
    		iFlow.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
    		iFlow.setAttribute("PHASENAME", rs.getString("PHASENAME"));
    		iFlow.setAttribute("PHASEDESCRIBE", rs.getString("PHASEDESCRIBE"));
    		iFlow.setAttribute("PHASEATTRIBUTE", rs.getString("PHASEATTRIBUTE"));
    		iFlow.setAttribute("PRESCRIPT", rs.getString("PRESCRIPT"));
    		iFlow.setAttribute("INITSCRIPT", rs.getString("INITSCRIPT"));
    		iFlow.setAttribute("CHOICEDESCRIBE", rs.getString("CHOICEDESCRIBE"));
    		iFlow.setAttribute("CHOICESCRIPT", rs.getString("CHOICESCRIPT"));
    		iFlow.setAttribute("ACTIONDESCRIBE", rs.getString("ACTIONDESCRIBE"));
    		iFlow.setAttribute("ACTIONSCRIPT", rs.getString("ACTIONSCRIPT"));
    		iFlow.setAttribute("POSTSCRIPT", rs.getString("POSTSCRIPT"));
    		iFlow.setAttribute("ATTRIBUTE1", rs.getString("ATTRIBUTE1"));
    		iFlow.setAttribute("ATTRIBUTE2", rs.getString("ATTRIBUTE2"));
    		iFlow.setAttribute("ATTRIBUTE3", rs.getString("ATTRIBUTE3")); 
    		iFlow.setAttribute("ATTRIBUTE4", rs.getString("ATTRIBUTE4"));
    		iFlow.setAttribute("ATTRIBUTE5", rs.getString("ATTRIBUTE5"));
    		iFlow.setAttribute("ATTRIBUTE6", rs.getString("ATTRIBUTE6"));
    		iFlow.setAttribute("ATTRIBUTE7", rs.getString("ATTRIBUTE7"));
    		iFlow.setAttribute("ATTRIBUTE8", rs.getString("ATTRIBUTE8"));
    		iFlow.setAttribute("ATTRIBUTE9", rs.getString("ATTRIBUTE9"));
    		iFlow.setAttribute("ATTRIBUTE10", rs.getString("ATTRIBUTE10"));
    		iFlow.setAttribute("AAENABLED", rs.getString("AAENABLED"));
    		iFlow.setAttribute("AAPOINTINITSCRIPT", rs.getString("AAPOINTINITSCRIPT"));
    		iFlow.setAttribute("AAPOINTCOMP", rs.getString("AAPOINTCOMP")); 
    		iFlow.setAttribute("AAPOINTCOMPURL", rs.getString("AAPOINTCOMPURL"));
    		iFlow.setAttribute("STANDARDTIME1", rs.getString("STANDARDTIME1"));
    		iFlow.setAttribute("STANDARDTIME2", rs.getString("STANDARDTIME2"));  
    		iFlow.setAttribute("COSTLOB", rs.getString("COSTLOB"));
    		iFlow.setAttribute("STRIPS", rs.getString("STRIPS"));
    		iFlow.setAttribute("CHECKLIST", rs.getString("CHECKLIST")); 
    		iFlow.setAttribute("DECISIONSCRIPT", rs.getString("DECISIONSCRIPT"));
    		iFlow.setAttribute("RISKSCANRULE", rs.getString("RISKSCANRULE"));
    		iFlow.setAttribute("INPUTUSER", rs.getString("INPUTUSER")); 
    		iFlow.setAttribute("INPUTTIME", rs.getString("INPUTTIME"));
    		iFlow.setAttribute("UPDATEUSER", rs.getString("UPDATEUSER")); 
    		iFlow.setAttribute("UPDATETIME", rs.getString("UPDATETIME"));
    		iFlow.setAttribute("BUTTONSET", rs.getString("BUTTONSET"));
    		iFlow.setAttribute("REASONCODE", rs.getString("REASONCODE"));
    		iFlow.setAttribute("OPINIONCODE", rs.getString("OPINIONCODE"));
    	}
    	rs.getStatement().close();
    	as.setAttribute("FlowModel", iFlow);
    	
    	//业务流程对象
    	ScriptObject o = new ScriptObject();
		try{
			// A missing flow object is fatal. The exception carries the object number, is printed
			// and is rethrown, so no pool is returned.
			rs = Sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '"+sObjectNo+"' and ObjectType='"+sObjectType+"'");
			if(!rs.next()){
				throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
			}
    		o.setAttribute("OBJECTTYPE", rs.getString("OBJECTTYPE"));
    		o.setAttribute("OBJECTNO", rs.getString("OBJECTNO"));
    		o.setAttribute("PHASETYPE", rs.getString("PHASETYPE"));
    		o.setAttribute("APPLYTYPE", rs.getString("APPLYTYPE"));
    		o.setAttribute("FLOWNO", rs.getString("FLOWNO"));
    		o.setAttribute("FLOWNAME", rs.getString("FLOWNAME"));
    		o.setAttribute("PHASENO", rs.getString("PHASENO"));
    		o.setAttribute("PHASENAME", rs.getString("PHASENAME"));
    		o.setAttribute("OBJDESCRIBE", rs.getString("OBJDESCRIBE"));
    		o.setAttribute("OBJATTRIBUTE1", rs.getString("OBJATTRIBUTE1"));
    		o.setAttribute("OBJATTRIBUTE2", rs.getString("OBJATTRIBUTE2"));
    		o.setAttribute("OBJATTRIBUTE3", rs.getString("OBJATTRIBUTE3")); 
    		o.setAttribute("OBJATTRIBUTE4", rs.getString("OBJATTRIBUTE4"));
    		o.setAttribute("OBJATTRIBUTE5", rs.getString("OBJATTRIBUTE5"));
    		o.setAttribute("ORGID", rs.getString("ORGID"));
    		o.setAttribute("ORGNAME", rs.getString("ORGNAME"));
    		o.setAttribute("USERID", rs.getString("USERID"));
    		o.setAttribute("USERNAME", rs.getString("USERNAME")); 
    		o.setAttribute("INPUTDATE", rs.getString("INPUTDATE"));	    		
    		o.setAttribute("ARCHIVETIME", rs.getString("ARCHIVETIME"));	
    		
    		// Nulling rs after the normal close lets the finally block close it only on the
    		// failure path.
    		rs.close(); rs = null;
		}
    	catch(Exception e){
    		e.printStackTrace();
    		throw e;
    	}
    	finally{
    		try{
    			if(rs != null)
    				rs.close();
    		}
    		catch(Exception e){
    			e.printStackTrace();
    		}
    	}
		//判断有无权限时，独立出角色A02、A03、A04
        String sRoleTemp = (String)iFlow.getAttribute("ATTRIBUTE9");
        if(sRoleTemp==null)sRoleTemp = "";
        // "1" is kept for every role outside the six codes tested below.
        sAuthFlag = "1";
        // This type is used for the permission lookup, for the apply business object and for the
        // FLOW_TASK counts in the sampling checks. Only flow CB0058 switches it to PTPCreditApply.
        String objectType="CBCreditApply";
        if(sFlowNo.equals("CB0058")){
        	objectType="PTPCreditApply";
        }
        if("A02".equals(sRoleTemp)||"A03".equals(sRoleTemp)||"A04".equals(sRoleTemp)||
           "P02".equals(sRoleTemp)||"P03".equals(sRoleTemp)||"P04".equals(sRoleTemp)){
	    	// For the six listed roles, GetFlowPoolPa decides the flag from the object, role and
	    	// current user. Its result is converted with toString, so it must not be null.
	    	Bizlet bzl = new GetFlowPoolPa();
	    	bzl.setAttribute("ObjectType",objectType);
	    	bzl.setAttribute("ObjectNo",sObjectNo);
	    	bzl.setAttribute("Role",sRoleTemp);
	    	bzl.setAttribute("UserID",sCurUserID);
	    	sAuthFlag = bzl.run(Sqlca).toString();
        }
        o.setAttribute("AUTHFLAG", sAuthFlag);
        // Console trace of the values that decided the permission flag.
        System.out.println("=="+sRoleTemp+"=="+sCurUserID+"=="+sObjectNo+"=="+sAuthFlag+"==");
	    as.setAttribute("FlowObject", o);
	    
    	// The analyst object is keyed by the same object number as the apply.
    	as.setAttribute("Analyst", BizObjectFactory.getInstance().createBizObject(Sqlca, "Analyst", sObjectNo));
    	
    	//消费信贷申请
    	IBizObject iCustomerApply = BizObjectFactory.getInstance().createBizObject(Sqlca, objectType, sObjectNo);
    	//银行标识为SDB且方案标识为1时转风险授信
    	String sHTBankFlag = (String)iCustomerApply.getAttribute("BANKFLAG");
    	// The attribute name SCHEMENOFALG is read as spelled. ToRiskCredit becomes "true" only
    	// when the bank flag equals the tested code and this flag equals "1"; any null gives
    	// "false".
    	String sHTSchemeNoFlag = (String)iCustomerApply.getAttribute("SCHEMENOFALG");
    	String sToRiskCredit = "false";
    	if("SDB".equals(sHTBankFlag)&&"1".equals(sHTSchemeNoFlag))
    		sToRiskCredit="true";
    	iCustomerApply.setAttribute("ToRiskCredit", sToRiskCredit);
    	String sBusinessType = (String)iCustomerApply.getAttribute("BUSINESSTYPE");
    	// Defaults to "0" when absent. This value is later parsed with new Double, so it must be
    	// numeric text.
    	sBusinessSum = (String)iCustomerApply.getAttribute("BUSINESSSUM");
    	String sUserID = (String)iTask.getAttribute("USERID");
    	if(sBusinessType == null) sBusinessType = "";
    	if(sBusinessSum == null) sBusinessSum = "0";
    	if(sUserID == null) sUserID = "";
    	
    	String FLOW_AUDIT_BeginDate ;// 开始时间
    	String FLOW_AUDIT_EndDate ;// 结束时间
    	String FLOW_AUDIT_Ratio ;// 比例
    	String FLOW_AUDIT_Maxamount ;// 最大量
    	String sBZ = "false"; //抽审标志
    	
    	
    	//抽审质检
    	if("0050".equals(sPhaseNo)||"0040".equals(sPhaseNo)||"0010".equals(sPhaseNo)||"0020".equals(sPhaseNo)){
    		String sPhaseNO="";
    		if("0010".equals(sPhaseNo)){
    			sPhaseNO = "0030";
    		}else if("0050".equals(sPhaseNo)){
    			sPhaseNO = "0070";
    		}else if("0020".equals(sPhaseNo)){
    			sPhaseNO = "0400";
    		}else if("0040".equals(sPhaseNo)){
    			sPhaseNO = "0900";
    		}
    		//检查项目自带属性
			String sAuditUserIDs = "";
			String sSaleTeamID = (String)iCustomerApply.getAttribute("SALETEAMID");  
			String sSaleChannels = "";
			int sToPeriod2 = 0;
			String sBusinessTypes = "";
			String sWhere = "";
			int iToPeriod = 0;
    		// The first active configuration, ordered by serialno, is read only to learn which
    		// filter columns it fills in. Active means today is within its date range and its
    		// status is 1.
    		rs = Sqlca.getASResultSet("select AuditUserIDs,SaleChannels,BusinessType from FLOW_AUDIT where BeginDate <= '"+StringFunction.getToday()+"' "+
    				" and EndDate >= '"+StringFunction.getToday()+"' and Status = '1' and AuditNo = '"+sPhaseNO+"' order by serialno");

    		if(rs.next()){
    			sAuditUserIDs = rs.getString("AuditUserIDs");  //审计检查用户
    			sSaleChannels = rs.getString("SaleChannels");   //销售渠道
    			sBusinessTypes  = rs.getString("BusinessType"); //业务品种
        		if(sAuditUserIDs == null) sAuditUserIDs = "";
        		if(sSaleChannels == null) sSaleChannels = "";
        		if(sBusinessTypes == null) sBusinessTypes = "";
    		}
    		rs.getStatement().close();	
    		// Each non-empty configuration column adds a LIKE filter on the current value: the
    		// task user, the sale team and the business type. For example, if only SaleChannels is
    		// filled, sWhere becomes " and SaleChannels like '%<team>%' ".
    		if(!"".equals(sAuditUserIDs)) {
    			sWhere += " and AuditUserIDs like '%"+sUserID+"%' ";
    		}
    		if(!"".equals(sSaleChannels)) {
    			sWhere += " and SaleChannels like '%"+sSaleTeamID+"%' ";
    		}
    		if(!"".equals(sBusinessTypes)) {
    			sWhere += " and BusinessType like '%"+sBusinessType+"%' ";
    		}
    		//查询当前有效的抽审配置
			rs = Sqlca.getASResultSet(" select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT where BeginDate <= '"+StringFunction.getToday()+"' " +
					"and EndDate >= '"+StringFunction.getToday()+"' "+sWhere+" and Status = '1' and AuditNo = '"+sPhaseNO+"' order by serialno ");
			if(rs.next()){
				FLOW_AUDIT_BeginDate = DataConvert.toString(rs.getString("BeginDate"));
				FLOW_AUDIT_EndDate = DataConvert.toString(rs.getString("EndDate"));
				// Ratio and Maxamount are read as ints and turned into text, then parsed back
				// below.
				FLOW_AUDIT_Ratio = rs.getInt("Ratio")+"";
				FLOW_AUDIT_Maxamount = rs.getInt("Maxamount")+"";
				sToPeriod2 = 0;
				//有效期内该阶段已生成的任务量
				ASResultSet rs1 = Sqlca.getASResultSet(" select count(*) from FLOW_TASK where FlowNo like 'CB00%' and PhaseNo = '"+sPhaseNO+"' and ObjectType = '"+objectType+"' "+
	    				"and BeginTime >= '"+FLOW_AUDIT_BeginDate+"' and BeginTime <= '"+FLOW_AUDIT_EndDate+"' ");
				if(rs1.next()){
					sToPeriod2 += rs1.getInt(1);	
				}
	    		rs1.getStatement().close();
				// The apply can be sampled only while that count is below the maximum.
				if( sToPeriod2<Integer.parseInt(FLOW_AUDIT_Maxamount)){//未达到最大合同量
	    			// The apply's position is the number of BUSINESS_APPLY rows whose SerialNo
	    			// sorts at or before this one.
	    			rs1 = Sqlca.getASResultSet(" select count(*) from BUSINESS_APPLY where SerialNo <= '"+sObjectNo+"' ");	
	    			if(rs1.next()){
						iToPeriod = rs1.getInt(1);	
					}
	    			rs1.getStatement().close();										
					// The apply is selected when its position is a multiple of 100/Ratio, using
					// integer division. With Ratio 20 the step is 5, so position 35 is chosen and
					// 36 is not. With Ratio 30 the step is 3. A Ratio of 0 never selects.
					if(Integer.parseInt(FLOW_AUDIT_Ratio)!=0&&  iToPeriod%(100/Integer.parseInt(FLOW_AUDIT_Ratio))== 0){  //按比例抽中
						sBZ="true";
					}
				}
			}
			rs.getStatement().close();
						
			System.out.println(sBZ);
			// The sampling result is stored on the apply as "true" or "false".
			iCustomerApply.setAttribute("AuditFlag",sBZ);

			//加强检查，不超过最大量
			String sReinforceFlag="false";
			int sToPeriod2X = 0;
			String sAuditUserIDX = sUserID;
			int iToPeriodX = 0;
			rs = Sqlca.getASResultSet(" select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT where AuditUserIDs like '%"+sAuditUserIDX+"%' "+
					" and BeginDate <= '"+StringFunction.getToday()+"' and EndDate >= '"+StringFunction.getToday()+"' "+
					" and Status = '1' and AuditNo = '0400' ");
			if(rs.next()){
				FLOW_AUDIT_BeginDate = DataConvert.toString(rs.getString("BeginDate"));
				FLOW_AUDIT_EndDate = DataConvert.toString(rs.getString("EndDate"));
				FLOW_AUDIT_Ratio = rs.getInt("Ratio")+"";
				FLOW_AUDIT_Maxamount = rs.getInt("Maxamount")+"";
				sToPeriod2X = 0;
				//有效期内0045阶段已生成的任务量
				ASResultSet rs1 = Sqlca.getASResultSet(" select count(*) from FLOW_TASK where FlowNo like 'CB00%' and PhaseNo = '0045' and ObjectType = '"+objectType+"' "+
	    				"and BeginTime >= '"+FLOW_AUDIT_BeginDate+"' and BeginTime <= '"+FLOW_AUDIT_EndDate+"' ");
				if(rs1.next()) {
					sToPeriod2X += rs1.getInt(1);
				}
				rs1.getStatement().close();
				if( sToPeriod2X<Integer.parseInt(FLOW_AUDIT_Maxamount)){
	    			//查询当前申请的序号
	    			rs1 = Sqlca.getASResultSet(" select count(*) from BUSINESS_APPLY where SerialNo <= '"+sObjectNo+"' ");	
	    			if(rs1.next()){
	    				iToPeriodX = rs1.getInt(1);	
	    			}	   
	    			rs1.getStatement().close();										
	    			// Uses the same position-multiple rule as the sampling flag. For example,
	    			// Ratio 10 selects positions 10, 20, 30 and so on while the count is below
	    			// Maxamount.
	    			if(Integer.parseInt(FLOW_AUDIT_Ratio)!=0&& iToPeriodX%(100/Integer.parseInt(FLOW_AUDIT_Ratio))== 0 ){
	    				sReinforceFlag="true";
	    			}
				}
			}
			rs.getStatement().close();
			System.out.println("ReinforceFlag"+sReinforceFlag);
			iCustomerApply.setAttribute("ReinforceFlag",sReinforceFlag);
    		
    	}
    	//****************************************************************************
    	
    	//****************************************  涉及保险佣金比例    ****************************************
    	double dCommissionrate = 0.0d; //保险佣金比例
    	// Defaults to "0". The value is spliced unquoted into the fee_rate query, so it must be
    	// numeric text.
    	String sLoanTerm = (String)iCustomerApply.getAttribute("LOANTERM"); //贷款期限
	 	if(sLoanTerm == null || "".equals(sLoanTerm)) sLoanTerm = "0";
	 	String sBuyNo = (String)this.getAttribute("BUYNO"); //兼业机构编号

	 	// Joins the apply's buyno to the purchase number and its loan term to the commission term.
	 	// The first row wins, and with no match the stored rate is "0.0".
	 	sSql1 = "select cr.commissionrate  "+
	 	" from business_apply ba, movement_parameter mp, commissionrate_raletive cr where ba.buyno = mp.purchaseno "+
	 	" and ba.loanterm = cr.term and ba.serialno = '"+sObjectNo+"'"; 

		rs = Sqlca.getASResultSet(sSql1);
		if(rs.next()){
			dCommissionrate = DataConvert.toDouble(rs.getString("commissionrate"));
		}
		rs.getStatement().close();
		iCustomerApply.setAttribute("Commissionrate",String.valueOf(dCommissionrate));
    	//****************************************************************************
		
		//****************************************  经销商返佣信息    ****************************************
        double dReturnRate = 0;
        double dResturnSum = 0;
        double higSum  = 0;
        String sDealerID = (String)iCustomerApply.getAttribute("DEALERID");
        String sbusinessSum = (String)iCustomerApply.getAttribute("BUSINESSSUM");
        // Rebate: ReturnSum is RETURNRATE × apply BUSINESSSUM. A rate of 0.02 on 50000 gives
        // "1000.0". With no dealer row both ReturnSum and HighReturnSum are "0.0". The high-return
        // cap is only passed on, not applied here.
        sSql1 = "select RETURNRATE,HIGHRETURNSUM from dealer_info where DEALERID='"+sDealerID+"'";
		rs = Sqlca.getASResultSet(sSql1);
		if(rs.next()){
			dReturnRate = DataConvert.toDouble(rs.getString("RETURNRATE"));
			higSum = DataConvert.toDouble(rs.getString("HIGHRETURNSUM"));
		}
		dResturnSum = (double)(dReturnRate*(DataConvert.toDouble(sbusinessSum)) );
		rs.getStatement().close();
		// Two separate single-value lookups on the same apply row. String.valueOf turns a null
		// result into the text "null".
		String sIsCustomerFlag = Sqlca.getString("select ba.iscustomerflag from business_apply ba where ba.serialno='"+sObjectNo+"'");
		String sCustomerType = Sqlca.getString("select ba.customercolumntype from business_apply ba where ba.serialno='"+sObjectNo+"'");
		
		iCustomerApply.setAttribute("ISCUSTOMERFLAG", String.valueOf(sIsCustomerFlag));
		iCustomerApply.setAttribute("CUSTOMERCOLUMNTYPE", String.valueOf(sCustomerType));
		iCustomerApply.setAttribute("ReturnSum",String.valueOf(dResturnSum));
		iCustomerApply.setAttribute("HighReturnSum",String.valueOf(higSum));
		//****************************************************************************
        
		//****************************************  本人还款能力相关属性    ****************************************
		String monthpay = "";
		String personalincomemonthly = "";
		sSql1 = "select analyst_info.monthpay,analyst_info.personalincomemonthly from analyst_info where objectno='"+sObjectNo+"'";
		rs = Sqlca.getASResultSet(sSql1);
		// When several analyst rows exist, the values of the last row read are kept.
		while(rs.next()){
			monthpay = rs.getString("monthpay");
			personalincomemonthly = rs.getString("personalincomemonthly");
		}

        if(rs!=null )
         rs.close();
        
        iCustomerApply.setAttribute("monthpay",String.valueOf(monthpay));
        iCustomerApply.setAttribute("personalincomemonthly",String.valueOf(personalincomemonthly));
		
		
    	// Stored now and stored again after the customer branch adds StandardFeeRate and
    	// StandardFeeRateFlag.
    	as.setAttribute("Apply", iCustomerApply);
    	
    	//取贷款客户
    	String sCustomerID = (String)iCustomerApply.getAttribute("CUSTOMERID");
    	// Everything below needs a customer ID. Without one the method throws instead of returning
    	// the pool.
    	if(sCustomerID != null && !sCustomerID.equals("")){
    		//取个人信息
    		iCustomer = InitMemoryUnit.creditASValuePool(Sqlca, "select * from IND_INFO where CustomerID = '"+sCustomerID+"'",false);        
    		as.setAttribute("IndInfo", iCustomer);
    		
    		IBizObject customer = BizObjectFactory.getInstance().createBizObject(Sqlca, "Individual", sCustomerID);
    		rs = Sqlca.getASResultSet("select CUSTOMERNAME, CERTID from CUSTOMER_INFO where CustomerID = '" + sCustomerID + "'");
    		if (rs.next()) {
				String sCustomerName = "";
    			int k=0;
    			// Full-width brackets are replaced everywhere, but only the first ASCII '(' and
    			// the first ')' are replaced, because k is 0. "Li(A)(B)" becomes "Li[A](B)". Both
    			// columns must be non-null here, or replaceAll throws.
    			sCustomerName = rs.getString(1).replaceAll("（", "[").replaceAll("）", "]");
    			int index = sCustomerName.indexOf("(", k);
				if (index >=0)
					sCustomerName = sCustomerName.substring(0, index - k) + "[" + sCustomerName.substring(index + 1);
				index = sCustomerName.indexOf(")",k);
				if (index>=0)
					sCustomerName = sCustomerName.substring(0, index - k) + "]" + sCustomerName.substring(index + 1);
				String sCertID = rs.getString(2).replaceAll("（", "[").replaceAll("）", "]");
				int h =sCertID.indexOf("(", k);
				if (h >=0)
					sCertID = sCertID.substring(0, h - k) + "[" + sCertID.substring(h + 1);
				h = sCertID.indexOf(")",k);
				if (h>=0)
					sCertID = sCertID.substring(0, h - k) + "]" + sCertID.substring(h + 1);
				customer.setAttribute("FULLNAME", sCustomerName);
				customer.setAttribute("CERTID", sCertID);
			}
    		rs.getStatement().close();
    		// Every IND_INFO column is copied onto the customer under its upper-case name. A
    		// column named FULLNAME or CERTID would replace the bracket-normalized value set just
    		// above.
    		rs = Sqlca.getASResultSet("select * from Ind_Info where CustomerID = '" + sCustomerID + "'");
        	if(rs.next()) {
            	ResultSetMetaData rsMetaData = rs.getMetaData();
            	for(int iIndex = 1; iIndex <= rsMetaData.getColumnCount(); iIndex++) {
                	customer.setAttribute(DataConvert.toString(rsMetaData.getColumnName(iIndex)).toUpperCase(),
                                      	DataConvert.toString(rs.getString(rsMetaData.getColumnName(iIndex))));
            	}
        	}
			if(rs != null){				
			    rs.close();
			}
        	as.setAttribute("Customer", customer);   
        	
        	double rate = 0.0;
    		String bz = "false";
    		String sCyType = (String)customer.getAttribute("CARCUSTOMERTYPE");   //信贷客户获取标准手续费率	 		    		
    		// The standard fee rate is chosen by loan term and car customer type.
    		// StandardFeeRateFlag becomes "true" only when an active row is found; otherwise the
    		// rate stays 0.0.
    		rs = Sqlca.getASResultSet("select CUSTOMERRATE from fee_rate where TERM = "+sLoanTerm+" and CUSTOMERTYPE = '"+sCyType+"' and STATUS = '1'");
    		if(rs.next()){
    			rate = DataConvert.toDouble(rs.getString("CUSTOMERRATE"));
    		    bz = "true";
    		}
    		rs.getStatement().close();
    		iCustomerApply.setAttribute("ScoreDZG", new CalculateRateQueryRecord().scoreZDG(Sqlca,sObjectNo,false));
    		// Sums the normal balance of the customer's loans whose business type starts with 1140
    		// or 2140, or equals 1150060.
    		String sSql222 = "select sum(lb.normalbalance) From loan_balance lb where (lb.businesstype like '1140%' or lb.businesstype "+
    		"like '2140%' or lb.businesstype = '1150060') and lb.customerid = '"+sCustomerID+"'";
			double dBalanceSum = DataConvert.toDouble(Sqlca.getString(sSql222));
    		sSql222 = "select count(1) from customer_column cc where cc.customertype = '40' and cc.customerid = '"+sCustomerID+"'";
    		int nBusinessSum = DataConvert.toInt(Sqlca.getString(sSql222));
    		//信小贷限制
    		ScriptObject o222 = new ScriptObject();
    		int iIsXiaoXiaoCount = 0;
    		// Counts XiaoXiao records of customer type 1 with the same certificate that either
    		// have no invest date, have a non-zero balance, or were invested less than 6 months
    		// before the current deduct date with a null or zero balance.
    		String xiaoxiaoSql = "select count(*) from Customer_XiaoXiao cxx " +
    				"where ((cxx.investdate is null) or ( cxx.investdate is not null and months_between(to_date((select curdeductdate from ploan_setup),'yyyy/mm/dd'),to_date(substr(cxx.investdate, 0, 10), 'yyyy/mm/dd')) < 6 " +
					"and (cxx.balance is null or cxx.balance = 0)) or (cxx.balance is not null and cxx.balance <> 0)) and cxx.customertype = '1' " +
					"and  cxx.certid = '"+iCustomer.getAttribute("CERTID")+"' and cxx.certtype = '"+iCustomer.getAttribute("CERTTYPE")+"'";
    		iIsXiaoXiaoCount = DataConvert.toInt(Sqlca.getString(xiaoxiaoSql));
    		// LOANNOTES is "1" when the customer has such a balance but no type-40 customer
    		// column, or when any XiaoXiao record matched. A balance of 5000 with a column count
    		// of 0 gives "1".
    		if( (dBalanceSum>0&&nBusinessSum==0)||iIsXiaoXiaoCount>0 ){
    			o222.setAttribute("LOANNOTES", "1");
    		}else{
    			o222.setAttribute("LOANNOTES", "0");
    		}
    		// FINISHLOANMONTHS is "1" when any 1150060 loan of the customer is in status 0, 1, 4
    		// or 5, or is in another status and finished less than 6 months before the current
    		// deduct date.
    		String sSqlfinsh = "select count(*) from loan_balance lb where lb.businesstype = '1150060' and ((months_between(to_date((select curdeductdate from ploan_setup),'yyyy/mm/dd'),to_date(lb.finishdate, 'yyyy/mm/dd'))<6 and lb.loanstatus not in('0','1','4','5')) or lb.loanstatus in('0','1','4','5')) and lb.customerid = '"+sCustomerID+"'";
    		if(DataConvert.toInt(Sqlca.getString(sSqlfinsh)) > 0){
    			o222.setAttribute("FINISHLOANMONTHS", "1");
    		}else{
    			o222.setAttribute("FINISHLOANMONTHS", "0");
    		}
    		
    		// Same query text as xiaoxiaoSql. The raw count is stored as text under XXCOUNT.
    		String xxSql = "select count(*) from Customer_XiaoXiao cxx " +
    				"where ((cxx.investdate is null) or ( cxx.investdate is not null and months_between(to_date((select curdeductdate from ploan_setup),'yyyy/mm/dd'),to_date(substr(cxx.investdate, 0, 10), 'yyyy/mm/dd')) < 6 " +
					"and (cxx.balance is null or cxx.balance = 0)) or (cxx.balance is not null and cxx.balance <> 0)) and cxx.customertype = '1' " +
					"and  cxx.certid = '"+iCustomer.getAttribute("CERTID")+"' and cxx.certtype = '"+iCustomer.getAttribute("CERTTYPE")+"'";
    		o222.setAttribute("XXCOUNT", DataConvert.toString(Sqlca.getString(xxSql)));
    		as.setAttribute("Params", o222);
    		iCustomerApply.setAttribute("StandardFeeRate",String.valueOf(rate));
    		iCustomerApply.setAttribute("StandardFeeRateFlag",bz);
    		as.setAttribute("Apply", iCustomerApply);    		
	
    		//取业务品种
    		ScriptObject businessDefine = new ScriptObject();
    		
    		// The defining organization is resolved from the business type and the apply's
    		// operating organization. Each in-use AttributeID is then read as a column of the
    		// matching business_define row.
    		String sTypeOrgID = BusinessTypeConfig.getDefineOrgID(sBusinessType,(String)iCustomerApply.getAttribute("OPERATEORGID"));
			String[][] sConfigItem = Sqlca.getStringMatrix("select AttributeID,AttributeName from OBJECT_ATTRIBUTE where ObjectType='BusinessDefine' and IsInUse='1' ");
			rs = Sqlca.getASResultSet("select * from business_define where typeno = '" +sBusinessType+"' and orgid = '"+sTypeOrgID+"'");
			if (rs.next()){
				for (int i=0;i<sConfigItem.length;i++){ 
					businessDefine.setAttribute(sConfigItem[i][0], rs.getString(sConfigItem[i][0]));
				}
			}
			rs.getStatement().close();	 	
	    	as.setAttribute("BusinessDefine", businessDefine);
    		
	    	ScriptObject calculated = new ScriptObject();
	    	//取抵押物最小确权金额、最小投保金额及最早到期日
	    	String sConfirmValueSum = "0";
			String sInsurSum = "0";
			String sDate2 = "0";
	    	// Takes the minimums over all guaranties linked to this apply as a CBCreditApply. The
	    	// value amounts default to 0 when none are linked.
	    	rs = Sqlca.getASResultSet("select nvl(min(CONFIRMVALUE),0) as CONFIRMVALUE,nvl(min(INSURSUM),0) as INSURSUM,nvl(min(DATE2),1900/01/01) as EARLYENDDATE from guaranty_info gi, guaranty_relative gr where gi.guarantyid = gr.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno='"+sObjectNo+"'");
			if(rs.next()){
				sConfirmValueSum = DataConvert.toString(rs.getString("CONFIRMVALUE"));
				sInsurSum =DataConvert.toString(rs.getString("INSURSUM"));//投保金额
				sDate2 =DataConvert.toString(rs.getString("EARLYENDDATE"));
			}
			rs.getStatement().close();
			calculated.setAttribute("CONFIRMVALUE", sConfirmValueSum);
			calculated.setAttribute("INSURSUM", sInsurSum);
			calculated.setAttribute("EARLYENDDATE", sDate2);
	    	// OPERATEORGID must be present, since toString is called on it. FROMORG keeps at most
	    	// six characters: "12345678" gives "123456" and "1234" stays "1234".
	    	String sAutoRule = iCustomerApply.getAttribute("OPERATEORGID").toString();
	    	if(sAutoRule.length()<6){
	    		calculated.setAttribute("FROMORG", sAutoRule);		
	    	}else{
	    		calculated.setAttribute("FROMORG", sAutoRule.substring(0, 6));
	    	}
	    	calculated.setAttribute("AutoRule", Sqlca.getString(" select DecisionScript from business_type where typeno = '"+sBusinessType+"'"));
	    	
	    	//保证人中本地有房的数量
	    	rs=Sqlca.getASResultSet("select count(*) from ind_info where  LocalHouseFlag = '1' and customerid in (select applicantid from business_applicant  where objecttype = 'CBCreditApply'  and objectno = '"+sObjectNo+"' and applicanttype = '030')");
	    	if(rs.next()) {
	    		calculated.setAttribute("LOCALASSUREHOUSECOUNT",rs.getString(1));//本地保证房数量
	    	}
	    	rs.getStatement().close();
			
	    	//获取外币存单质押信息
			rs=Sqlca.getASResultSet("select 1 from guaranty_info where guarantytype in ( '030010','030020') " +
					"and Currency <> 'RMB' and  guarantyid in (select guarantyid from guaranty_relative where " +
					"objecttype = 'CBCreditApply' and objectno = '"+sObjectNo+"' )");
			if(rs.next()){
				calculated.setAttribute("DESPOSITOUTFLAG", "1");
			}else{
				calculated.setAttribute("DESPOSITOUTFLAG", "0");
			}
			rs.getStatement().close();
						
			String endDate = "2999/12/31";
			PreparedStatement stmt1 = null;
			ResultSet rest = null;
			// The earliest DATE2 of the linked 030010 guaranties. Both the SQL nvl and the Java
			// check fall back to 2999/12/31.
			stmt1 = Sqlca.conn.prepareStatement("select nvl(min(DATE2),'2999/12/31') as minDate from guaranty_info where guarantytype = '030010'  and  guarantyid in (select guarantyid from guaranty_relative where objecttype = 'CBCreditApply' and objectno = ? )");
			stmt1.setString(1,sObjectNo);

			rest =  stmt1.executeQuery();
			if(rest.next()) {
				endDate = rest.getString("minDate")==null?"2999/12/31":rest.getString("minDate");				
			}
			rest.close();
			stmt1.close();
			//获取存单质押截止日最小的一个
			calculated.setAttribute("MINDESPOSITENDDATE", endDate);
			
			//获取关联合同相关信息
			String relaBalance = "0";
			String relaEndDate = "2999/12/31";
			String relaPutOutDate = "2999/12/31";
			String relaCustomerId = "";
			String relaRateFloat = "";
			// A null LOANRELACONTRACTNO is concatenated as the text "null". When no contract
			// matches, the date defaults and the empty strings above stay in place.
			rs=Sqlca.getASResultSet("select CUSTOMERID,BALANCE,PUTOUTDATE,MATURITYDATE,RATEFLOAT from business_CONTRACT where  serialno = '"+
					iCustomerApply.getAttribute("LOANRELACONTRACTNO")+"'");
			if(rs.next()) {
			    relaBalance = DataConvert.toString(rs.getString("BALANCE"));
				relaEndDate = rs.getString("MATURITYDATE")==null?"2999/12/31":rs.getString("MATURITYDATE");
				relaPutOutDate = rs.getString("PUTOUTDATE")==null?"2999/12/31":rs.getString("PUTOUTDATE");
				relaCustomerId = DataConvert.toString(rs.getString("CUSTOMERID"));
				relaRateFloat = DataConvert.toString(rs.getString("RATEFLOAT"));
			}
			rs.getStatement().close();
			calculated.setAttribute("RELABALANCE", relaBalance);
			calculated.setAttribute("RELAENDDATE", relaEndDate);
			calculated.setAttribute("RELAPUOUTDATE", relaPutOutDate);
			calculated.setAttribute("RELACUSTOMERID", relaCustomerId);
			calculated.setAttribute("RATEFLOAT", relaRateFloat);
			
			//判断是否互相担保
			rs=Sqlca.getASResultSet("select 1  from business_apply aa, business_applicant bb, business_apply tt "+
	                   "where aa.customerid = bb.applicantid  and tt.serialno = bb.objectno and bb.objecttype = 'CBCreditApply' " +
	                   "and applicanttype = '030'  and aa.serialno = '"+sObjectNo+"'"+"and tt.customerid=aa.customerid");
			if(rs.next()) {
				calculated.setAttribute("EACHASSURE", "1");
			}else{
				calculated.setAttribute("EACHASSURE", "0");
			}
			
			

			rs.getStatement().close();
	    	
			//按贷款期限计算到期日
			String endDate1 = DateTools.getRelativeDate(StringFunction.getToday(), "M",DataConvert.toInt((String)iCustomerApply.getAttribute("LOANTERM")));
			if(endDate1==null) endDate1 = "2999/12/31";
			calculated.setAttribute("ENDDATE",endDate1);
	    	
			// Throws NumberFormatException if the apply's BUSINESSSUM or RATEFLOAT is not numeric
			// text.
			Double businessSumDouble = new Double(sBusinessSum);
			String sRateFloat = (String)iCustomerApply.getAttribute("RATEFLOAT");
			if(sRateFloat == null) sRateFloat = "0";
			Double rateFloat = new Double(sRateFloat);
			int interestDay = DateTools.getDays(StringFunction.getToday(), endDate1);
			// The base rate comes from the database function getBaseRateType, using the business
			// type and rate mode, together with the loan term.
			Double sBaseRate = InterestRateConfig.getBaseRateVaue(Sqlca.getString(" select getBaseRateType('"+sBusinessType+"','"+iCustomerApply.getAttribute("RATEMODE")+"') from dual"), DataConvert.toInt((String)iCustomerApply.getAttribute("LOANTERM")));
			// Interest is the per-diem rate of base rate × float on a 360-day basis, times the
			// sum, times the days from today to ENDDATE. Principal plus this interest is stored.
			Double interest = CalInterest.getPerDiemInterestRate("01",sBaseRate*rateFloat,360)*businessSumDouble*interestDay;
			calculated.setAttribute("BUEINSSSSUMINTEREST", String.valueOf(businessSumDouble + interest));
			
	 		// A throw-away loan model with fixed return, rate and basis codes. It starts at the
	 		// current deduct date and runs for LOANTERM months, and init computes the monthly
	 		// payment stored as MONTHPAY.
	 		LoanBalance m = new LoanBalance();
	 		m.setMainReturnType("1");
	 		m.setReturnType("1");
	 		m.setReturnPeriod("1");
	 		m.setNormalBalance(DataConvert.toDouble((String)iCustomerApply.getAttribute("BUSINESSSUM")));
	 		m.setRateCode("01");
	 		m.setExecuteRate(CalInterest.getExecuteRate("01", "01", DataConvert.toDouble((String)iCustomerApply.getAttribute("RATEFLOAT")), sBaseRate, 0d));
	 		m.setBaseDays(360);
	 		m.setPutOutDate(sCurDeductDate);
	 		m.setLoanTerm(DataConvert.toInt((String)iCustomerApply.getAttribute("LOANTERM")));
	 		m.setMaturityDate(DateTools.getMaturityDate(m.getPutOutDate(), "M", m.getLoanTerm()));
	 		m.setRateMode("02");
	 		m.setRateCode("01");
	 		m.setBusinessType((String)iCustomerApply.getAttribute("BUSINESSTYPE"));
	 		m.init(m);
	 		calculated.setAttribute("MONTHPAY", String.valueOf(m.getMonthPay()));
	  		
			//初始化计算属性
	 		MemoryCalculate.initializeCalculate(Sqlca, sCustomerID, calculated);
	 		MemoryCalculate.initializeCreditReport(Sqlca, sCustomerID, calculated);
			MemoryCalculate.initializeUnfinishCredit(Sqlca, sCustomerID, calculated);
			MemoryCalculate.initalizePFKCredit(Sqlca, (String)iCustomer.getAttribute("CERTID"), (String)iCustomer.getAttribute("CERTTYPE"), (String)sObjectNo, calculated);
			
			//给出员工AB角信息
	 		CompareAB cab = new CompareAB();
	 		// Stores the AB-role staff type for this apply under CompareStaffType.
	 		String compareStaffType=cab.getCompareAB(sObjectNo,Sqlca);
	 		calculated.setAttribute("CompareStaffType", compareStaffType);
	 		
	 		String sContractCount = "0";
	 		rs = Sqlca.getASResultSet("select count(*) as cnt from business_contract where customerid = '" +sCustomerID+"'");
	 		if (rs.next()) {
	 			sContractCount = rs.getString("cnt");
	 		}
	 		rs.getStatement().close();
			calculated.setAttribute("CONTRACTCOUNT", sContractCount);
			
			//客户在途黄金直客通授信记录
			String sGoldLimitRecord = "";
			String sGoldFlowRecord = "";
			String sDDPALimitRecord = "";
			String sDDPAFlowRecord = "";
			String sGoldCustomerFlag = "";
			
			// When apply_relative links this apply to another object, contracts whose
			// relativeserialno equals that object are left out of the open 1140140 count.
			String applySerialnoSql = DataConvert.toString(Sqlca.getString("select objectno from apply_relative where objecttype = 'CBCreditApply' and serialno = '"+sObjectNo+"'"));
			if (!"".equals(applySerialnoSql)) {
				sSql1="select count(*) as count from business_contract bc where bc.relativeserialno <> '"+applySerialnoSql+"' and bc.businesstype = '1140140' and bc.finishdate is null and bc.customerid = '"+sCustomerID+"'";
			}else{
				sSql1="select count(*) as count from business_contract bc where bc.businesstype = '1140140' and bc.finishdate is null and bc.customerid = '"+sCustomerID+"'";
			}
			rs = Sqlca.getASResultSet(sSql1);
			if (rs.next()) {
				sGoldLimitRecord = rs.getString("count");
			}
			rs.getStatement().close();
			
			// Counts the customer's other 1140140 applies that still have an unfinished task
			// outside phases 1000 and 2000.
			sSql1 = "select count(*) as count from business_apply ba,flow_task ft where ba.businesstype = '1140140' " +
					"and ba.serialno <> '"+sObjectNo+"' and ft.objectno = ba.serialno and ft.objecttype = 'CBCreditApply' and ft.phaseno not in('1000','2000')" +
					" and ft.endtime is null and ba.customerid = '"+sCustomerID+"'";
			rs = Sqlca.getASResultSet(sSql1);
			if (rs.next()) {
				sGoldFlowRecord = rs.getString("count");
			}
			rs.getStatement().close();
			
			sSql1 = "select count(*) as count from business_contract bc where bc.businesstype = '1140130' and bc.finishdate is null and bc.customerid = '"+sCustomerID+"'";
			rs = Sqlca.getASResultSet(sSql1);
			if (rs.next()) {
				sDDPALimitRecord = rs.getString("count");
			}
			rs.getStatement().close();
			
			// Unlike the gold count above, this count does not exclude the current apply, and it
			// reads phases from flow_object.
			sSql1 = "select count(*) as count from business_apply ba,flow_object fo where ba.businesstype = '1140130' " +
						"and fo.objectno = ba.serialno and fo.objecttype = 'CBCreditApply' and fo.phaseno not in('1000','2000')" +
						" and ba.customerid = '"+sCustomerID+"'";
			rs = Sqlca.getASResultSet(sSql1);
			if (rs.next()) {
				sDDPAFlowRecord = rs.getString("count");
			}
			rs.getStatement().close();
			
			
			// Counts all 1140140 contracts of the customer, finished ones included. The value is
			// read by the column label "count(*)".
			sSql1 = "select count(*) from business_contract where businesstype='1140140' and customerid='"+sCustomerID+"'";
			rs = Sqlca.getASResultSet(sSql1);
			if (rs.next()) {
				sGoldCustomerFlag = DataConvert.toString(rs.getString("count(*)"));
			}
			rs.getStatement().close();
			calculated.setAttribute("GoldLimitRecord", sGoldLimitRecord);
			calculated.setAttribute("GoldFlowRecord", sGoldFlowRecord);
			calculated.setAttribute("DDPALimitRecord", sDDPALimitRecord);
			calculated.setAttribute("DDPAFlowRecord", sDDPAFlowRecord);
			calculated.setAttribute("GoldCustomerFlag",sGoldCustomerFlag);
			// AntiGold is computed from the apply and the CustomerID held on the IND_INFO row.
			calculated.setAttribute("AntiGold",new checkLoanSchemeNo().checkAnitFraudGold(Sqlca,sObjectNo,DataConvert.toString((String)iCustomer.getAttribute("CustomerID"))));
	 		as.setAttribute("Calculated", calculated);
	 		String sSchemeFlag="";
			// SCHEMENOFLAG is the description of the apply's scheme code in Code_Library, or ""
			// when there is none. It is set after calculated was already placed under Calculated.
			String sSchemeNo=(String)iCustomerApply.getAttribute("SCHEMENO");//获取消费方案编号
			rs = Sqlca.getASResultSet("select ItemDescribe from Code_Library where codeno = 'SchemeNo' and ItemNo = '"+sSchemeNo+"'");
			if(rs.next()) sSchemeFlag = rs.getString("ItemDescribe");
			rs.getStatement().close();
			calculated.setAttribute( "SCHEMENOFLAG",sSchemeFlag);
			
			//抵押率==》获取确权金额
			double sConfirmValueBankSum = 0.0d;
			double sGuarantyRate = 0.0d;	
			String sHouseType = "";
			rs = Sqlca.getASResultSet("select nvl(ConfirmValueBank,0) as ConfirmValueBank,HouseType from guaranty_info gi, guaranty_relative gr where gi.guarantyid = gr.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno='"+sObjectNo+"'");
			while(rs.next()){
				 sConfirmValueBankSum += rs.getDouble("ConfirmValueBank");
				 sHouseType = sHouseType+rs.getString("HouseType")+"@";
			}
			rs.getStatement().close();
			
			
			//抵押率=》获取审批金额
			sBusinessSum = (String)iTask.getAttribute("BusinessSum");
			double dbusinessSum = DataConvert.toDouble(sBusinessSum);
			if(dbusinessSum<=0){
				dbusinessSum = DataConvert.toDouble((String)iCustomerApply.getAttribute("BUSINESSSUM"));
			}
			//抵押率=》抵押率=审批金额/确权金额
			if(sConfirmValueBankSum > 0){
				 sGuarantyRate = dbusinessSum / sConfirmValueBankSum;
			}
			calculated.setAttribute("ConfirmValueBankSum",String.valueOf(sConfirmValueBankSum));
			calculated.setAttribute("GuarantyRate",String.valueOf(sGuarantyRate));
			calculated.setAttribute("HouseType", sHouseType);
			System.out.print("GuarantyRate = "+sGuarantyRate);
	 		
	 		// The same calculated object is also stored under Schemeflag.
	 		as.setAttribute("Schemeflag", calculated);
	 		
	 		
	 		
	 		return as;
	 	}
	 	else throw new Exception("没有在授信申请["+sObjectNo+"]的信息中找到客户ID!");
    }
    
}

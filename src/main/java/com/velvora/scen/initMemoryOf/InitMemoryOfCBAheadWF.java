/*
 * Builds the script context for an early-repayment workflow task and returns it as a value pool
 * holding Task, FlowModel and FlowObject. run loads the FLOW_TASK row named by the TaskNo
 * attribute. It sets PHASECHOICE to "010" when the change application has no auto-submit reason,
 * and to "020" otherwise. For "010" it runs three checks in turn: the deduction account, the
 * poundage against a computed default, and the change date against an expected date. Any failed
 * check sets FLAG to "false". The flow model and flow object are then read, and a missing flow
 * object aborts initialisation with an exception.
 */
package com.velvora.scen.initMemoryOf;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.app.lending.bizlets.GetDefaultBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 提前还款流程场景初始化
 */
public class InitMemoryOfCBAheadWF extends Bizlet {

    /**
     * Binds each param as a string on the transaction connection; the caller must close the
     * returned cursor's statement.
     */
    private static ResultSet query(Transaction Sqlca, String sql, String... params) throws SQLException {
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Gives the first column of the first row, or null when there is none, and always closes the
     * statement.
     */
    private static String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
        ResultSet rs = query(Sqlca, sql, params);
        try {
            return rs.next() ? rs.getString(1) : null;
        } finally {
            rs.getStatement().close();
        }
    }

    /**
     * Needs the TaskNo and CurUserID attributes set by the caller; only TaskNo is checked.
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
        ASValuePool Global = new ASValuePool();
        ScriptObject Task = null;
        ScriptObject FlowModel = null;
        ScriptObject FlowObject = null;
        String TaskNo = (String) this.getAttribute("TaskNo");
        String curUserID = (String) this.getAttribute("CurUserID");
        String FlowNo = "";
        String PhaseNo = "";
        String dDeDuctDate="";
        
        if(TaskNo==null){
            throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
        }
        
        String ObjectNo = null;
        String ObjectType = null;
        // The current deduction date is the base from which the expected repayment date is
        // computed.
        dDeDuctDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
        
        /* 获取任务表信息 */
        Task = new ScriptObject();
        // When no task row exists, ObjectNo and ObjectType stay null; a null bound parameter
        // matches no row in the later lookups.
        ResultSet rs = query(Sqlca, "select * from FLOW_TASK where SerialNo = ? ", TaskNo);        
        if(rs.next())
        {
            Task.setAttribute("SERIALNO",rs.getString("SERIALNO"));
            ObjectNo = rs.getString("OBJECTNO");
            Task.setAttribute("OBJECTNO",ObjectNo);
            ObjectType = rs.getString("OBJECTTYPE");
            Task.setAttribute("OBJECTTYPE",ObjectType);
            Task.setAttribute("RELATIVESERIALNO",rs.getString("RELATIVESERIALNO"));
            FlowNo = rs.getString("FLOWNO");
            Task.setAttribute("FLOWNO",FlowNo);
            Task.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
            PhaseNo = rs.getString("PHASENO");
            Task.setAttribute("PHASENO",PhaseNo);
            Task.setAttribute("PHASENAME",rs.getString("PHASENAME"));
            Task.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
            Task.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
            Task.setAttribute("USERID",rs.getString("USERID"));
            Task.setAttribute("USERNAME",rs.getString("USERNAME"));
            Task.setAttribute("ORGID",rs.getString("ORGID"));
            Task.setAttribute("ORGNAME",rs.getString("ORGNAME"));
            Task.setAttribute("BEGINTIME",rs.getString("BEGINTIME"));
            Task.setAttribute("ENDTIME",rs.getString("ENDTIME"));
            Task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
            Task.setAttribute("PHASEACTION",rs.getString("PHASEACTION"));
            Task.setAttribute("PHASEOPINION",rs.getString("PHASEOPINION"));
            Task.setAttribute("PHASEOPINION1",rs.getString("PHASEOPINION1"));
            Task.setAttribute("PHASEOPINION2",rs.getString("PHASEOPINION2"));
            Task.setAttribute("PHASEOPINION3",rs.getString("PHASEOPINION3"));
            Task.setAttribute("PHASEOPINION4",rs.getString("PHASEOPINION4"));
            Task.setAttribute("CheckListResult", rs.getString("CheckListResult"));
            Task.setAttribute("AutoDecision", rs.getString("AutoDecision"));
            Task.setAttribute("RiskScanResult", rs.getString("RiskScanResult"));
            // These two attributes get fixed defaults rather than values from the row.
            Task.setAttribute("CONDITIONFLAG3", "");
            Task.setAttribute("BusinessSum", "0");
        }
        rs.getStatement().close();
        // flag starts as "true", and each failed check below turns it to "false".
        String flag="true";
        /* 变更申请信息 */
        ResultSet rs1 = query(Sqlca, "select * from LOAN_CHANGEAPPLY  where CHANGESERIALNO = ? ", ObjectNo);
        if(rs1.next())
        {
            Task.setAttribute("APPROVEOPINION",rs1.getString("APPROVEOPINION"));
            Task.setAttribute("AUTOSUBMITREASON",rs1.getString("AUTOSUBMITREASON"));
        }
        // Overwrites the PHASECHOICE read from FLOW_TASK: an empty or null auto-submit reason
        // selects "010", and any other reason selects "020".
        if("".equals(Task.getAttribute("AUTOSUBMITREASON"))||Task.getAttribute("AUTOSUBMITREASON")==null)
        {
        	Task.setAttribute("PHASECHOICE", "010");
        }else{
        	Task.setAttribute("PHASECHOICE", "020");
        }
        rs1.getStatement().close();
        String eBAccNo="";
        String oBAccNo="";
        String dDeDuctDatenew="";
        String PUTOUTNO="";
        double dBalanceForDueInte=0;
        String changeDate="";
        String organID="";
        // Default of 30 days, used when the product config gives no usable value.
        int ahead=30;
        String businessType="";
        String tempAheadCorp="";
        /* 借据表*/
        ResultSet rs2 = query(Sqlca, "select lb.deductaccno as oldDeductaccno, lca.Deductaccno, lb.putoutno,lc.newvalue,lc.changedate,lb.orgid,lb.businesstype,lb.MaturityDate  from loan_changeapply lca, loan_balance lb, loan_change lc where lca.changeserialno = ?" +
        		" and lca.objectno = lb.putoutno" +
        		" and lc.relativeserialno = lca.changeserialno" +
        		" and lc.colname = 'Poundage'", ObjectNo);
        if(rs2.next())
        {
        	oBAccNo =rs2.getString("oldDeductaccno");
        	eBAccNo=rs2.getString("Deductaccno");
            PUTOUTNO=rs2.getString("putoutno");           
            dBalanceForDueInte=DataConvert.toDouble(rs2.getString("newvalue"));
            changeDate=rs2.getString("changedate");
            organID=rs2.getString("orgid");
            businessType=rs2.getString("businesstype");
            dDeDuctDatenew=rs2.getString("MaturityDate");
        }
        rs2.getStatement().close();
        
        // The requested AheadCorp amount feeds the default-poundage computation; it stays "" when
        // no such change line exists.
        ResultSet rs5 = query(Sqlca, " select lc.newvalue from loan_change lc where lc.colname='AheadCorp' and lc.relativeserialno=?", ObjectNo);
        if(rs5.next())
        {
        	tempAheadCorp = rs5.getString("newvalue");
        }
        rs5.getStatement().close();
		
        // Computes the default poundage for the loan at the change date; its string result is
        // converted to a double for comparison with the requested value.
        GetDefaultBalance cd = new GetDefaultBalance();
        cd.setAttribute("AheadCorp",tempAheadCorp);
        cd.setAttribute("PutoutNo",PUTOUTNO);
        cd.setAttribute("AheadDate",changeDate);
        cd.setAttribute("InputUserID",curUserID);
        double dDefaultPoundage = DataConvert.toDouble((String)cd.run(Sqlca));
        
        // 产品配置的提前还款默认天数，取不到时按30天
        try {
        	// AHEADDAYS comes from the product config for the business type and org. Any failure,
        	// such as a missing entry or a non-numeric value, falls back to 30; for example, "15"
        	// gives 15.
        	ahead = Integer.parseInt((String) BusinessTypeConfig.getBusinessDefineHashMap(businessType, organID).get("AHEADDAYS"));
        	System.out.println(String.valueOf(businessType) + "：提前还款默认天数：" + ahead);
        } catch (Exception e) {
        	ahead = 30;
        	e.printStackTrace();
        }
        // changedate 为提前还款日期，不得晚于到期日前一天
        String relativeDate = DateTools.getRelativeDate(dDeDuctDate, "D", ahead);
        if(!"".equals(dDeDuctDatenew) && relativeDate.compareTo(dDeDuctDatenew) > -1){
        	relativeDate = DateTools.getRelativeDate(dDeDuctDatenew, "D", -1);
        }
        // The checks run only for "010"; "020" always yields "false".
        if("010".equals(Task.getAttribute("PHASECHOICE").toString())){
        	// A new, non-empty deduction account that differs from the old one fails the first
        	// check.
        	if(!"".equals(eBAccNo) && eBAccNo != null && !eBAccNo.equals(oBAccNo)){
        		flag = "false";
        		System.out.println("账户信息导致违例审批");
        	}
        	// Uses exact double inequality, and runs only while the earlier checks still pass.
        	// Even when the amounts differ, the check passes again if the AheadRePaySwitch item
        	// '01' is "1" and a SchemeNo change line exists.
        	if(dDefaultPoundage != dBalanceForDueInte && "true".equals(flag)){
        		flag = "false";
        		System.out.println("违约金检查导致违例审批");
        		String sSwitch = DataConvert.toString(Sqlca.getString("SELECT isinuse FROM code_library WHERE codeno='AheadRePaySwitch' AND itemno='01'"));
        		String sSchemeNo = DataConvert.toString(queryString(Sqlca, "select lc.newvalue from loan_change lc where lc.colname='SchemeNo' and lc.relativeserialno=?", ObjectNo));
        		if(sSwitch.equals("1") && !sSchemeNo.equals("")){
        			flag = "true";
        			System.out.println("选择方案编码不进行违约金检查");
        		}
        	}
        	// The requested change date must equal the expected date exactly as a string.
        	if(!relativeDate.equals(changeDate) && "true".equals(flag)){
        		flag = "false";
        		System.out.println("RIQI检查导致违例审批");
        	}
        }else{
        	flag = "false";
        }

            /* 初始化流程 */
            Task.setAttribute("FLAG",flag);
            
            // Exposes the acting user to the phase scripts alongside the task fields.
            Task.setAttribute("CURUSERID",curUserID);
            Global.setAttribute("Task",Task);
            
            
            /* 获取模型信息 */
            FlowModel = new ScriptObject();
            // A missing model row leaves FlowModel empty without error, unlike the flow object
            // below.
            ResultSet rs3 = query(Sqlca, "select * from FLOW_MODEL where FlowNo = ? and PhaseNo=?", FlowNo, PhaseNo);
            if(rs3.next())
            {
                FlowModel.setAttribute("PHASETYPE",rs3.getString("PHASETYPE"));
                FlowModel.setAttribute("PHASENAME",rs3.getString("PHASENAME"));
                FlowModel.setAttribute("PHASEDESCRIBE",rs3.getString("PHASEDESCRIBE"));
                FlowModel.setAttribute("PHASEATTRIBUTE",rs3.getString("PHASEATTRIBUTE"));
                FlowModel.setAttribute("PRESCRIPT",rs3.getString("PRESCRIPT"));
                FlowModel.setAttribute("INITSCRIPT",rs3.getString("INITSCRIPT"));
                FlowModel.setAttribute("CHOICEDESCRIBE",rs3.getString("CHOICEDESCRIBE"));
                FlowModel.setAttribute("CHOICESCRIPT",rs3.getString("CHOICESCRIPT"));
                FlowModel.setAttribute("ACTIONDESCRIBE",rs3.getString("ACTIONDESCRIBE"));
                FlowModel.setAttribute("ACTIONSCRIPT",rs3.getString("ACTIONSCRIPT"));
                FlowModel.setAttribute("POSTSCRIPT",rs3.getString("POSTSCRIPT"));
                FlowModel.setAttribute("ATTRIBUTE1",rs3.getString("ATTRIBUTE1"));
                FlowModel.setAttribute("ATTRIBUTE2",rs3.getString("ATTRIBUTE2"));
                FlowModel.setAttribute("ATTRIBUTE3",rs3.getString("ATTRIBUTE3"));
                FlowModel.setAttribute("ATTRIBUTE4",rs3.getString("ATTRIBUTE4"));
                FlowModel.setAttribute("ATTRIBUTE5",rs3.getString("ATTRIBUTE5"));
                FlowModel.setAttribute("ATTRIBUTE6",rs3.getString("ATTRIBUTE6"));
                FlowModel.setAttribute("ATTRIBUTE7",rs3.getString("ATTRIBUTE7"));
                FlowModel.setAttribute("ATTRIBUTE8",rs3.getString("ATTRIBUTE8"));
                FlowModel.setAttribute("ATTRIBUTE9",rs3.getString("ATTRIBUTE9"));
                FlowModel.setAttribute("ATTRIBUTE10",rs3.getString("ATTRIBUTE10"));
                FlowModel.setAttribute("AAENABLED",rs3.getString("AAENABLED"));
                FlowModel.setAttribute("AAPOINTINITSCRIPT",rs3.getString("AAPOINTINITSCRIPT"));
                FlowModel.setAttribute("AAPOINTCOMP",rs3.getString("AAPOINTCOMP"));
                FlowModel.setAttribute("AAPOINTCOMPURL",rs3.getString("AAPOINTCOMPURL"));
                FlowModel.setAttribute("STANDARDTIME1",rs3.getString("STANDARDTIME1"));
                FlowModel.setAttribute("STANDARDTIME2",rs3.getString("STANDARDTIME2"));
                FlowModel.setAttribute("COSTLOB",rs3.getString("COSTLOB"));
                FlowModel.setAttribute("STRIPS",rs3.getString("STRIPS"));
                FlowModel.setAttribute("CHECKLIST",rs3.getString("CHECKLIST"));
                FlowModel.setAttribute("DECISIONSCRIPT",rs3.getString("DECISIONSCRIPT"));
                FlowModel.setAttribute("RISKSCANRULE",rs3.getString("RISKSCANRULE"));
                FlowModel.setAttribute("INPUTUSER",rs3.getString("INPUTUSER"));
                FlowModel.setAttribute("INPUTTIME",rs3.getString("INPUTTIME"));
                FlowModel.setAttribute("UPDATEUSER",rs3.getString("UPDATEUSER"));
                FlowModel.setAttribute("UPDATETIME",rs3.getString("UPDATETIME"));
                FlowModel.setAttribute("BUTTONSET",rs3.getString("BUTTONSET"));
                FlowModel.setAttribute("REASONCODE",rs3.getString("REASONCODE"));
                FlowModel.setAttribute("OPINIONCODE",rs3.getString("OPINIONCODE"));
            }
            rs3.getStatement().close();
            Global.setAttribute("FlowModel",FlowModel);
            
            /* 获取流程对象 */
            FlowObject = new ScriptObject();
            // The flow object is mandatory: with no matching row, initialisation fails with an
            // exception naming ObjectNo.
            ResultSet rs4 = query(Sqlca, "select * from FLOW_OBJECT where ObjectNo = ? and ObjectType=?", ObjectNo, ObjectType);
            if(rs4.next())
            {
                FlowObject.setAttribute("OBJECTTYPE",rs4.getString("OBJECTTYPE"));
                FlowObject.setAttribute("OBJECTNO",rs4.getString("OBJECTNO"));
                FlowObject.setAttribute("PHASETYPE",rs4.getString("PHASETYPE"));
                FlowObject.setAttribute("APPLYTYPE",rs4.getString("APPLYTYPE"));
                FlowObject.setAttribute("FLOWNO",rs4.getString("FLOWNO"));
                FlowObject.setAttribute("FLOWNAME",rs4.getString("FLOWNAME"));
                FlowObject.setAttribute("PHASENO",rs4.getString("PHASENO"));
                FlowObject.setAttribute("PHASENAME",rs4.getString("PHASENAME"));
                FlowObject.setAttribute("OBJDESCRIBE",rs4.getString("OBJDESCRIBE"));
                FlowObject.setAttribute("OBJATTRIBUTE1",rs4.getString("OBJATTRIBUTE1"));
                FlowObject.setAttribute("OBJATTRIBUTE2",rs4.getString("OBJATTRIBUTE2"));
                FlowObject.setAttribute("OBJATTRIBUTE3",rs4.getString("OBJATTRIBUTE3"));
                FlowObject.setAttribute("OBJATTRIBUTE4",rs4.getString("OBJATTRIBUTE4"));
                FlowObject.setAttribute("OBJATTRIBUTE5",rs4.getString("OBJATTRIBUTE5"));
                FlowObject.setAttribute("ORGID",rs4.getString("ORGID"));
                FlowObject.setAttribute("ORGNAME",rs4.getString("ORGNAME"));
                FlowObject.setAttribute("USERID",rs4.getString("USERID"));
                FlowObject.setAttribute("USERNAME",rs4.getString("USERNAME"));
                FlowObject.setAttribute("INPUTDATE",rs4.getString("INPUTDATE"));
                FlowObject.setAttribute("ARCHIVETIME",rs4.getString("ARCHIVETIME"));
            }
            else
            {
                throw new Exception("初始化脚本场景出错：没有找到流程对象["+ObjectNo+"]");
            }
            rs4.getStatement().close();
            return Global;
    }
}

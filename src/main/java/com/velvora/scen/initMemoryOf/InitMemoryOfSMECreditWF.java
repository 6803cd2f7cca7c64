/*
 * Gathers everything a credit-approval workflow script needs for one task and returns it as one
 * ASValuePool. The FLOW_TASK row supplies flowNo, phaseNo, objectNo and objectType, which key the
 * model and object queries; the Apply biz object then supplies customerID, which keys the
 * enterprise and legal-representative lookups, so the steps must run in this order. Derived
 * figures go into one "SMECalculated" script object, and the APPLY_ADD row becomes "AnalystInput".
 * Each value spliced into SQL goes through escapeSql, and dates in yyyy/mm/dd form are turned into
 * whole years by birthdayToAge.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;
import com.velvora.script.ScriptObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Bizlet whose run builds the script context from the FLOW_* tables, several biz objects and
 * aggregate SQL over the application's guaranty and loan data.
 */
public class InitMemoryOfSMECreditWF extends Bizlet{

    /**
     * Reads TaskNo and CurUserID from the bizlet's attributes and returns the filled pool under
     * the keys Task, FlowModel, FlowObject, Apply, Enterprise, SMEApply, LegalRepresentative,
     * CBHouse, SMECalculated and AnalystInput; it throws when no FLOW_OBJECT row or no customer ID
     * is found.
     */
    @Override
    public Object run(Transaction sqlca) throws Exception {
		// Result container; every section below adds exactly one entry to it.
		ASValuePool itemObject =  new ASValuePool();
		// The task serial number is the only input used to locate the flow data; every other key
		// is derived from it.
		String TaskNo = (String)this.getAttribute("TaskNo");//当前任务流水号
		String curUserID = (String)this.getAttribute("CurUserID");//当前用户
		
		// Start empty and are overwritten by the task query; if no task row exists they stay empty
		// and the FLOW_MODEL query matches on empty strings.
		String flowNo = "";
		String phaseNo = "";
		
		// Stay null when the task row is missing; escapeSql passes null through, and concatenation
		// then writes the text null into the FLOW_OBJECT query, which normally falls through to
		// the exception below.
		String objectNo = null;
		String objectType = null;
		
		//取得任务信息
		ScriptObject task =  new ScriptObject();//任务信息
	    // Only the first matching row is read, so a task serial number is expected to be unique.
	    ASResultSet rs = sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '"+escapeSql(TaskNo)+"' ");
	    if(rs.next()){
	    	task.setAttribute("SERIALNO",rs.getString("SERIALNO"));
	    	// The assignments inside the calls capture the keys for the later FLOW_MODEL and
	    	// FLOW_OBJECT queries while also storing them on the task.
	    	task.setAttribute("OBJECTNO",(objectNo=rs.getString("OBJECTNO")));
	    	task.setAttribute("OBJECTTYPE",(objectType=rs.getString("OBJECTTYPE")));
	    	task.setAttribute("RELATIVESERIALNO",rs.getString("RELATIVESERIALNO"));
	    	task.setAttribute("FLOWNO",(flowNo=rs.getString("FLOWNO")));
	    	task.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
	    	task.setAttribute("PHASENO",(phaseNo=rs.getString("PHASENO")));
	    	task.setAttribute("PHASENAME",rs.getString("PHASENAME"));
	    	task.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
	    	task.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
	    	task.setAttribute("USERID",rs.getString("USERID"));
	    	task.setAttribute("USERNAME",rs.getString("USERNAME"));
	    	task.setAttribute("ORGID",rs.getString("ORGID"));
	    	task.setAttribute("ORGNAME",rs.getString("ORGNAME"));
	    	task.setAttribute("BEGINTIME",rs.getString("BEGINTIME"));
	    	task.setAttribute("ENDTIME",rs.getString("ENDTIME"));
	    	task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
	    	task.setAttribute("PHASEACTION",rs.getString("PHASEACTION"));
	    	task.setAttribute("PHASEOPINION",rs.getString("PHASEOPINION"));
	    	task.setAttribute("PHASEOPINION1",rs.getString("PHASEOPINION1"));
	    	task.setAttribute("PHASEOPINION2",rs.getString("PHASEOPINION2"));
	    	task.setAttribute("PHASEOPINION3",rs.getString("PHASEOPINION3"));
	    	task.setAttribute("PHASEOPINION4",rs.getString("PHASEOPINION4"));
	    	task.setAttribute("CheckListResult",rs.getString("CheckListResult"));
	    	task.setAttribute("AutoDecision",rs.getString("AutoDecision"));
	    	task.setAttribute("RiskScanResult",rs.getString("RiskScanResult"));	    	
	    }
		// The statement is closed before rs is reassigned, because the same variable is reused for
		// every query and the old handle would otherwise be lost.
		rs.getStatement().close();
	    // Sorting by OpinionNo descending makes the first row the latest opinion, whose
	    // PHASECHOICE replaces the one copied from FLOW_TASK above.
	    rs = sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(TaskNo)+"' order by OpinionNo desc");
	    if(rs.next()){//如果流程已经处理过，则取上一次处理的结果选项
	    	task.setAttribute("PHASECHOICE",rs.getString("PHASECHOICE"));
	    }else{//从来没有被处理过的流程，则置处理结果为“_NONE_”（无）
	    	task.setAttribute("PHASECHOICE","_NONE_");
	    }
		rs.getStatement().close();
		// Added after both queries so the current user is present whether or not a task row was
		// found.
		task.setAttribute("CURUSERID",curUserID);
		itemObject.setAttribute("Task", task);
		
		//取得流程模型信息
		ScriptObject flowModel =  new ScriptObject();//流程模型信息
	    // Model rows are keyed by flow and phase together; if none matches, an empty FlowModel is
	    // still stored.
	    rs = sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+escapeSql(flowNo)+"' and PhaseNo='"+escapeSql(phaseNo)+"'");
	    if(rs.next()){
	    	flowModel.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
	    	flowModel.setAttribute("PHASENAME",rs.getString("PHASENAME"));
	    	flowModel.setAttribute("PHASEDESCRIBE",rs.getString("PHASEDESCRIBE"));
	    	flowModel.setAttribute("PHASEATTRIBUTE",rs.getString("PHASEATTRIBUTE"));
	    	flowModel.setAttribute("PRESCRIPT",rs.getString("PRESCRIPT"));
	    	flowModel.setAttribute("INITSCRIPT",rs.getString("INITSCRIPT"));
	    	flowModel.setAttribute("CHOICEDESCRIBE",rs.getString("CHOICEDESCRIBE"));
	    	flowModel.setAttribute("CHOICESCRIPT",rs.getString("CHOICESCRIPT"));
	    	flowModel.setAttribute("ACTIONDESCRIBE",rs.getString("ACTIONDESCRIBE"));
	    	flowModel.setAttribute("ACTIONSCRIPT",rs.getString("ACTIONSCRIPT"));
	    	flowModel.setAttribute("POSTSCRIPT",rs.getString("POSTSCRIPT"));
	    	flowModel.setAttribute("ATTRIBUTE1",rs.getString("ATTRIBUTE1"));
	    	flowModel.setAttribute("ATTRIBUTE2",rs.getString("ATTRIBUTE2"));
	    	flowModel.setAttribute("ATTRIBUTE3",rs.getString("ATTRIBUTE3"));
	    	flowModel.setAttribute("ATTRIBUTE4",rs.getString("ATTRIBUTE4"));
	    	flowModel.setAttribute("ATTRIBUTE5",rs.getString("ATTRIBUTE5"));
	    	flowModel.setAttribute("ATTRIBUTE6",rs.getString("ATTRIBUTE6"));
	    	flowModel.setAttribute("ATTRIBUTE7",rs.getString("ATTRIBUTE7"));
	    	flowModel.setAttribute("ATTRIBUTE8",rs.getString("ATTRIBUTE8"));
	    	flowModel.setAttribute("ATTRIBUTE9",rs.getString("ATTRIBUTE9"));
	    	flowModel.setAttribute("ATTRIBUTE10",rs.getString("ATTRIBUTE10"));
	    	flowModel.setAttribute("AAENABLED",rs.getString("AAENABLED"));//是否允许审批人申报审批意见
	    	flowModel.setAttribute("AAPOINTINITSCRIPT",rs.getString("AAPOINTINITSCRIPT"));//参考意见序列
	    	flowModel.setAttribute("AAPOINTCOMP",rs.getString("AAPOINTCOMP"));//参考信息展示Jsp
	    	flowModel.setAttribute("AAPOINTCOMPURL",rs.getString("AAPOINTCOMPURL"));//参考信息展示Jsp所需的页面参数
	    	flowModel.setAttribute("STANDARDTIME1",rs.getString("STANDARDTIME1"));
	    	flowModel.setAttribute("STANDARDTIME2",rs.getString("STANDARDTIME2"));
	    	flowModel.setAttribute("COSTLOB",rs.getString("COSTLOB"));
	    	flowModel.setAttribute("STRIPS",rs.getString("STRIPS"));
	    	flowModel.setAttribute("CHECKLIST",rs.getString("CHECKLIST"));
	    	flowModel.setAttribute("DECISIONSCRIPT",rs.getString("DECISIONSCRIPT"));
	    	flowModel.setAttribute("RISKSCANRULE",rs.getString("RISKSCANRULE"));
	    	flowModel.setAttribute("INPUTUSER",rs.getString("INPUTUSER"));
	    	flowModel.setAttribute("INPUTTIME",rs.getString("INPUTTIME"));
	    	flowModel.setAttribute("UPDATEUSER",rs.getString("UPDATEUSER"));
	    	flowModel.setAttribute("UPDATETIME",rs.getString("UPDATETIME"));
	    	flowModel.setAttribute("BUTTONSET2",rs.getString("BUTTONSET2"));
	    	flowModel.setAttribute("DISTRIBUTERULE",rs.getString("DISTRIBUTERULE"));
	    	flowModel.setAttribute("DISTRIBUTERULE1",rs.getString("DISTRIBUTERULE1"));
	    }
		rs.getStatement().close();
		itemObject.setAttribute("FlowModel", flowModel);
		
		//取得流程对象信息
		ScriptObject flowObject =  new ScriptObject();//流程对象信息
	    // Unlike the task and model lookups, a missing flow object is fatal, because every later
	    // query is keyed on objectNo.
	    rs = sqlca.getASResultSet("select * from FLOW_OBJECT where ObjectNo = '"+escapeSql(objectNo)+"' and ObjectType='"+escapeSql(objectType)+"'");
	    if(rs.next()){
	    	flowObject.setAttribute("OBJECTTYPE",rs.getString("OBJECTTYPE"));
	    	flowObject.setAttribute("OBJECTNO",rs.getString("OBJECTNO"));
	    	flowObject.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
	    	flowObject.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
	    	flowObject.setAttribute("FLOWNO",rs.getString("FLOWNO"));
	    	flowObject.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
	    	flowObject.setAttribute("PHASENO",rs.getString("PHASENO"));
	    	flowObject.setAttribute("PHASENAME",rs.getString("PHASENAME"));
	    	flowObject.setAttribute("OBJDESCRIBE",rs.getString("OBJDESCRIBE"));
	    	flowObject.setAttribute("OBJATTRIBUTE1",rs.getString("OBJATTRIBUTE1"));
	    	flowObject.setAttribute("OBJATTRIBUTE2",rs.getString("OBJATTRIBUTE2"));
	    	flowObject.setAttribute("OBJATTRIBUTE3",rs.getString("OBJATTRIBUTE3"));
	    	flowObject.setAttribute("OBJATTRIBUTE4",rs.getString("OBJATTRIBUTE4"));
	    	flowObject.setAttribute("OBJATTRIBUTE5",rs.getString("OBJATTRIBUTE5"));
	    	flowObject.setAttribute("ORGID",rs.getString("ORGID"));
	    	flowObject.setAttribute("ORGNAME",rs.getString("ORGNAME"));
	    	flowObject.setAttribute("USERID",rs.getString("USERID"));
	    	flowObject.setAttribute("USERNAME",rs.getString("USERNAME"));
	    	flowObject.setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
	    	flowObject.setAttribute("ARCHIVETIME",rs.getString("ARCHIVETIME"));
	    }else{
	    	// The message carries objectNo, which is null when the task row itself was missing.
	    	throw new Exception("初始化脚本场景出错：没有找到流程对象["+objectNo+"]");
	    }
		rs.getStatement().close();
		itemObject.setAttribute("FlowObject", flowObject);
		IBizObject apply = null;
		//申请信息
		apply = BizObjectFactory.getInstance().createBizObject(sqlca,"CBCreditApply",objectNo);
		itemObject.setAttribute("Apply", apply);
	
		// customerID drives the enterprise, customer-name and legal-representative lookups, so it
		// is checked before any of them run.
		String customerID = (String)apply.getAttribute("CUSTOMERID");
		
		if(customerID == null || customerID.equals("")) throw new Exception("没有在授信申请["+objectNo+"]的信息中找到客户ID!");
		// The biz object is created first, and the name and certificate fields from CUSTOMER_INFO
		// are then written over its own values.
		IBizObject enterpriseBizObject = BizObjectFactory.getInstance().createBizObject(sqlca,"Enterprise",customerID);
        String sSql = "select CUSTOMERNAME, CERTID from CUSTOMER_INFO where CustomerID = '"+escapeSql(customerID)+"'";
		ASResultSet rs1 = sqlca.getASResultSet(sSql);
		// If the customer row is missing, the Enterprise object keeps whatever the factory loaded.
		if(rs1.next()){
			//全角括号转为方括号，再替换第一个半角括号
			String enterpriseName = rs1.getString(1).replaceAll("（","[").replaceAll("）","]");
			int iOffset = enterpriseName.indexOf("(");
			if(iOffset >= 0) enterpriseName = enterpriseName.substring(0,iOffset)+"["+enterpriseName.substring(iOffset+1);
			iOffset = enterpriseName.indexOf(")");
			if(iOffset >= 0) enterpriseName = enterpriseName.substring(0,iOffset)+"]"+enterpriseName.substring(iOffset+1);
			// The certificate ID gets the same bracket rewrite as the name.
			String certID = rs1.getString(2).replaceAll("（","[").replaceAll("）","]");
			iOffset = certID.indexOf("(");
			if(iOffset >= 0) certID = certID.substring(0,iOffset)+"["+certID.substring(iOffset+1);
			iOffset = certID.indexOf(")");
			if(iOffset >= 0) certID = certID.substring(0,iOffset)+"]"+certID.substring(iOffset+1);
			enterpriseBizObject.setAttribute("ENTERPRISENAME",enterpriseName);
			enterpriseBizObject.setAttribute("CERTID",certID);
		}
		rs1.getStatement().close();
		itemObject.setAttribute("Enterprise", enterpriseBizObject);
		
		// SMEApply shares objectNo with Apply, so both objects describe the same application.
		IBizObject smeApplyBizObject = BizObjectFactory.getInstance().createBizObject(sqlca,"SMEApply",objectNo);
		itemObject.setAttribute("SMEApply", smeApplyBizObject);
				
		// Takes the customer's relative with relationship code 0100; a null result becomes an
		// empty string before the biz object is built.
		String legalRepresentativeID = sqlca.getString("select RelativeID from CUSTOMER_RELATIVE where CustomerID='"+escapeSql(customerID)+"'"+" and RelationShip ='0100'");
		if(legalRepresentativeID == null) legalRepresentativeID  = "";
		IBizObject legalRepresentativeBizObject = BizObjectFactory.getInstance().createBizObject(sqlca,"LegalRepresentative",legalRepresentativeID);	
		itemObject.setAttribute("LegalRepresentative", legalRepresentativeBizObject);
		
		//工商计算信息
		ScriptObject smeCalculated =  new ScriptObject();//工商计算信息
		
		// The house record is looked up by the application number with object type CBCreditApply.
		String sCBHouseSerialno = sqlca.getString("select SerialNo from CBHOUSE_INFO where ObjectNo='"+escapeSql(objectNo)+"' and ObjectType='CBCreditApply'");
		IBizObject cbhouseBizObject = BizObjectFactory.getInstance().createBizObject(sqlca,"CBHouse",sCBHouseSerialno);
		itemObject.setAttribute("CBHouse", cbhouseBizObject);
	 	//保证人最大年龄
	 	sSql = " select max(Birthday) from IND_INFO where CustomerID in (select GC.GuarantorID from GUARANTY_CONTRACT GC where exists (Select AR.ObjectNo from APPLY_RELATIVE AR where  AR.SerialNo = '"+escapeSql(objectNo)+"'"+" and AR.ObjectType='GuarantyContract'  and AR.ObjectNo = GC.SerialNo) and GuarantyType ='010010')";
	 	smeCalculated.setAttribute("GUARANTORMAXAGE",birthdayToAge(sqlca.getString(sSql)));
	 	
	 	//担保企业经营年限
	 	sSql = "select II.Manageyears from GUARANTY_CONTRACT GC,IND_INFO II where exists (Select AR.ObjectNo from APPLY_RELATIVE AR where AR.SerialNo = '"+escapeSql(objectNo)+"'"+" and AR.ObjectType = 'GuarantyContract' and AR.ObjectNo = GC.SerialNo) and ContractStatus = '010' and GuarantyType = '010010' AND  GC.Guarantorid=II.Customerid order by gc.serialno";
		smeCalculated.setAttribute("MANAGEYEARS",sqlca.getString(sSql));
		
		//在手余额借据笔数
		smeCalculated.setAttribute("LOANBACKCOUNT",sqlca.getString("select count(*) from business_duebill bd,loanbackstatus lb,business_contract bc where bd.serialno=lb.serialno and bc.relativeserialno='"+escapeSql(objectNo)+"'"+" and bc.serialno=bd.relativeserialno2"));
		
		//逾期余额借据笔数
	 	smeCalculated.setAttribute("OVERDUECOUNT",sqlca.getString("select count(*) from business_duebill bd,loanbackstatus lb,business_contract bc where bd.serialno=lb.serialno and bc.relativeserialno='"+escapeSql(objectNo)+"'"+" and bc.serialno=bd.relativeserialno2 and getWorkDate(lb.paydate) < lb.actualpaydate"));
	 	
	 	//担保公司年龄
	 	sSql = " select min( to_number((to_date(BA.inputdate,'yyyy/mm/dd')- to_date(EI.Licensedate,'yyyy/mm/dd')))/365) from ENT_INFO EI,BUSINESS_APPLY BA where BA.serialno='"+escapeSql(objectNo)+"' and BA.CustomerID=EI.CustomerID" +
           " and EI.CustomerID in (select GC.GuarantorID from GUARANTY_CONTRACT GC where exists (Select AR.ObjectNo from APPLY_RELATIVE AR where  AR.SerialNo = '"+escapeSql(objectNo)+"'"+" and AR.ObjectType='GuarantyContract'  and AR.ObjectNo = GC.SerialNo) and GuarantyType ='010010')";
	 	String companyGuarantee = sqlca.getString(sSql);
	 	if(companyGuarantee == null) companyGuarantee = "0";
	 	smeCalculated.setAttribute("COMPANYGUARANTEE",companyGuarantee);
	 	
	 	//担保物明细计数器
	 	long counter = 0;
	 	//房产担保信息明细
	 	String guarantytypeList = ""; 
	 	String guarantyamountList = "";
	 	String guarantydescribeList = ""; 
	 	String guarantyusingList = "";
	 	String evalnetvalueList = ""; 
	 	String bhappendinfo12List = "";
	 	String houseareaList = ""; 
	 	String houseageList = "";
	 	
	 	//当前申请关联的担保物信息
	 	sSql = " select GI.GuarantyAmount1 as GuarantyAmount1, GI.GuarantyDescribe1 as GuarantyDescribe1, " +
	 			" GI.GuarantyUsing as GuarantyUsing, GI.EvalNetValue as EvalNetValue, " +
	 			" GI.BHAppendInfo12 as BHAppendInfo12, GI.HourseArea as HourseArea, " +
	 			" GI.GuarantyDate as GuarantyDate, GI.GuarantyType as GuarantyType " +
	 			" from GUARANTY_RELATIVE GR,GUARANTY_INFO GI " +
	 			" where GR.GuarantyID=GI.GuarantyID and GR.ObjectNo='"+escapeSql(objectNo)+"' " +
	 			" and GR.ObjectType='CBCreditApply' ";
	 	String guarantyType = "";
	 	String guarantyAmount = "";
	 	String guarantyDescribe = "";
	 	String guarantyUsing = "";
	 	String evalNetValue = "";
	 	String bHAppendInfo12 = "";
	 	String hourseArea = "";
	 	String guarantyDate = "";
		// Null columns are given defaults so the lists stay aligned: amounts and values become
		// "0", texts become "", and a missing GuarantyDate becomes "2999/12/31".
		rs = sqlca.getASResultSet(sSql);
		while(rs.next()){//循环读取担保物
			counter = counter + 1;//计数器加一
			guarantyType = rs.getString("GuarantyType") == null?"":rs.getString("GuarantyType");
			guarantyAmount = rs.getString("GuarantyAmount1") == null?"0":rs.getString("GuarantyAmount1");
			guarantyDescribe = rs.getString("GuarantyDescribe1") == null?"":rs.getString("GuarantyDescribe1");
			guarantyUsing = rs.getString("GuarantyUsing") == null?"":rs.getString("GuarantyUsing");
			evalNetValue = rs.getString("EvalNetValue") == null?"0":rs.getString("EvalNetValue");
			bHAppendInfo12 = rs.getString("BHAppendInfo12") == null?"":rs.getString("BHAppendInfo12");
			hourseArea = rs.getString("HourseArea") == null?"":rs.getString("HourseArea");
			guarantyDate = rs.getString("GuarantyDate") == null?"2999/12/31":rs.getString("GuarantyDate");
			// The guaranty date is turned into an age in years; the "2999/12/31" default yields
			// "0", while any real date yields at least 1.
			guarantyDate = birthdayToAge(guarantyDate);
			// Each value is followed by a comma; for two rows with types "A" and "" the list is
			// "A,," before the trailing comma is removed.
			guarantytypeList = guarantytypeList + guarantyType +",";
			guarantyamountList = guarantyamountList + guarantyAmount +",";
			guarantydescribeList = guarantydescribeList + guarantyDescribe +",";
			guarantyusingList = guarantyusingList + guarantyUsing +",";
			evalnetvalueList = evalnetvalueList + evalNetValue +",";
			bhappendinfo12List = bhappendinfo12List + bHAppendInfo12 +",";
			houseareaList = houseareaList + hourseArea +",";
			houseageList = houseageList + guarantyDate +",";
		}
		rs.getStatement().close();
	 	//去逗号
	 	if(guarantytypeList.length() > 0) guarantytypeList = guarantytypeList.substring(0,guarantytypeList.length()-1);
	 	if(guarantyamountList.length() > 0) guarantyamountList = guarantyamountList.substring(0,guarantyamountList.length()-1);
	 	if(guarantydescribeList.length() > 0) guarantydescribeList = guarantydescribeList.substring(0,guarantydescribeList.length()-1);
	 	if(guarantyusingList.length() > 0) guarantyusingList = guarantyusingList.substring(0,guarantyusingList.length()-1);
	 	if(evalnetvalueList.length() > 0) evalnetvalueList = evalnetvalueList.substring(0,evalnetvalueList.length()-1);
	 	if(bhappendinfo12List.length() > 0) bhappendinfo12List = bhappendinfo12List.substring(0,bhappendinfo12List.length()-1);
	 	if(houseareaList.length() > 0) houseareaList = houseareaList.substring(0,houseareaList.length()-1);
	 	if(houseageList.length() > 0) houseageList = houseageList.substring(0,houseageList.length()-1);
	 	
	 	smeCalculated.setAttribute("SMEGLISTCOUNTER", String.valueOf(counter));
	 	smeCalculated.setAttribute("SMEGLISTGUARANTYTYPE", guarantytypeList);
	 	smeCalculated.setAttribute("SMEGLISTHOUSEAMOUNT", guarantyamountList);
	 	smeCalculated.setAttribute("SMEGLISTHOUSEKIND", guarantydescribeList);
	 	smeCalculated.setAttribute("SMEGLISTHOUSESTATUS", guarantyusingList);
	 	smeCalculated.setAttribute("SMEGLISTHOUSEEVALUE", evalnetvalueList);
	 	smeCalculated.setAttribute("SMEGLISTGROUNDKIND", bhappendinfo12List);
	 	smeCalculated.setAttribute("SMEGLISTHOUSEAREA", houseareaList);
	 	smeCalculated.setAttribute("SMEGLISTHOUSEAGE", houseageList);
	 	
	 	//在手余额
	 	rs = sqlca.getASResultSet("select Balance from business_duebill bd,business_apply ba where ba.serialno='"+escapeSql(objectNo)+"'"+
                "  and ba.relativeserialno=bd.relativeserialno2");
		if(rs.next()){
			smeCalculated.setAttribute("BALANCE",rs.getString("Balance"));
 		}
		rs.getStatement().close();
	 	
	 	//企业持有时间（年）及营业执照到期日与申请期限的比较（年）
		rs = sqlca.getASResultSet("select round(to_number(to_date(ba.inputdate,'yyyy/mm/dd')-to_date(ei.Licensedate,'yyyy/mm/dd'))/365,2) as ENTERPRISEHOLDTIME,round(to_number(to_date(ei.LicenseMaturity,'yyyy/mm/dd')-add_months(to_date(substr(ba.inputdate,0,7), 'yyyy/mm'), nvl(ba.termyear, 0) * 12 + nvl(ba.termmonth, 0)+24)+substr(ba.inputdate,9,2)-1)/365,2) as applicationdate from business_apply ba,ent_info ei where ei.customerid=ba.customerid and ba.serialno='"+escapeSql(objectNo)+"'");
		if(rs.next()){
			smeCalculated.setAttribute("ENTERPRISEHOLDTIME",rs.getString("ENTERPRISEHOLDTIME"));
			smeCalculated.setAttribute("COMPAREREGESION",rs.getString("applicationdate"));
		}
		rs.getStatement().close();
	 	
	 	// Only the first collateral's area is kept for SMEGHOUSEAREA; for example "120,85" becomes
	 	// "120". SMEGLISTHOUSEAREA was set earlier and still holds the full list.
	 	if(houseareaList.indexOf(",")!= -1){
	 		houseareaList = houseareaList.substring(0,houseareaList.indexOf(","));
	 	}
		smeCalculated.setAttribute("SMEGHOUSEAREA", houseareaList);
	 	
		//保存工商计算信息
	 	itemObject.setAttribute("SMECalculated", smeCalculated);
	 	
	 	//分析师输入信息
	 	ScriptObject analystInput =  new ScriptObject();//分析师输入信息
	 	// Every APPLY_ADD column is copied under its upper-cased name, so scripts can read analyst
	 	// fields without this class listing them.
	 	rs = sqlca.getASResultSet("select * from APPLY_ADD where ApplyNo='"+escapeSql(objectNo)+"'");
	    if(rs.next()){
	    	// Result-set columns are 1-based, hence i+1.
	    	for(int i=0;i<rs.getColumnCount();i++){
		    	analystInput.setAttribute(rs.getColumnName(i+1).toUpperCase(),rs.getString(i+1));
		    }
	    }else{
	    	// With no row, the same column names from the result metadata are set to empty
	    	// strings, so scripts always see the keys.
	    	for(int i=0;i<rs.getColumnCount();i++){
		    	analystInput.setAttribute(rs.getColumnName(i+1).toUpperCase(),"");
		    }
		}
	    rs.getStatement().close();
	    itemObject.setAttribute("AnalystInput", analystInput);
	 	return itemObject;
    }

	//转义SQL字符串中的单引号
	private static String escapeSql(String sValue){
		if(sValue == null) return null;
		return sValue.replace("'", "''");
	}

	/**
 	* 函数名称：birthdayToAge
 	* 参数含义：生日日期
 	* 函数功能：根据出生日期，按实际年月日计算，返回其当前年龄
 	* 范        例： birthdayToAge("1967/04/19")
 	***/
	private static String birthdayToAge(String sBirthday) throws Exception{
		// Null covers aggregate queries that found no rows.
		if(sBirthday == null) return "0";
	
		// The sentinel that the collateral loop substitutes for a missing date maps to "0".
		if(sBirthday.equals("2999/12/31")) return "0";
		
		// Reads fixed positions 0-4, 5-7 and 8-10, so any single-character separator works; a
		// shorter or non-numeric string throws.
		int iBirthdayYear = Integer.parseInt(sBirthday.substring(0,4));//生日年份
		int iBirthdayMonth = Integer.parseInt(sBirthday.substring(5,7));//生日月份
		int iBirthdayDay = Integer.parseInt(sBirthday.substring(8,10));//生日日期
		int iTodayYear,iTodayMonth,iTodayDay;//当前年月日
		int iAge = 0;//年龄
		Date dt = new Date();
		// Today's date is taken from the system clock in the default time zone.
		String sDate = new SimpleDateFormat("yyyy-MM-dd").format(dt);
		// Today's date is written as yyyy-MM-dd whatever the default locale, then split on "-".
		String[] s_d = sDate.split("-");//yyyy-MM-dd
		//年
		iTodayYear = Integer.parseInt(s_d[0]);
		//月
		iTodayMonth = Integer.parseInt(s_d[1]);
		//日
		iTodayDay = Integer.parseInt(s_d[2]);
		
		//计算
		if(iTodayYear > iBirthdayYear){
			// Starts from the year difference and subtracts one if this year's birthday has not
			// come yet; for example, birth month and day 04/19, today 04/18 and a year gap of 57
			// give 56.
			iAge = iTodayYear - iBirthdayYear;
			if(iBirthdayMonth  > iTodayMonth ){
				iAge = iAge - 1;
			}else if(iBirthdayMonth == iTodayMonth){
				if(iBirthdayDay > iTodayDay){
					iAge = iAge - 1;
				}
			}
		}
		
		// A birth year equal to or later than the current year leaves the age at 0, which becomes
		// 1 here, so only the null and sentinel paths return "0".
		if(iAge <= 0){
			iAge = 1;	
		}
		return String.valueOf(iAge);		
	}
}

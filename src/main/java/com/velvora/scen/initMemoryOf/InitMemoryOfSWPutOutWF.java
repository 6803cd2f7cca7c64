/*
 * Builds the scenario memory for a put-out workflow task named by TaskNo. The FLOW_TASK row comes
 * first because its OBJECTNO, OBJECTTYPE, FLOWNO and PHASENO key the later queries for flow model,
 * flow object, opinion and the BUSINESS_PUTOUT row, and that row's CUSTOMERID keys the customer
 * query, so the order of these reads cannot change. Each result goes into the returned pool under
 * its own key. For phases 0930 and 0935 the put-out object also gets decision flags before it is
 * stored as "PutOut".
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.ScriptObject;

/**
 * 出帐流程根据TaskNo初始化内存
 **/
public class InitMemoryOfSWPutOutWF extends Bizlet{

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; a null value
	 * stays null, and string concatenation then writes it as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool asvp = new ASValuePool();
		
		//获得参数
		String sTaskNo = (String)getAttribute("TaskNo");
		String sCurUserId = (String)getAttribute("CurUserID");
		String applyNo = (String)getAttribute("ApplicantID");
		
		ScriptObject object = null;
		ScriptObject object1 = null;
		
		// Only TaskNo is required; CurUserID and ApplicantID may be null.
		if (sTaskNo == null)
			throw new Exception("初始化场景时出错：没有接收到参数TaskNo");
		
		//---------------------获得待办信息-------------------------
		ScriptObject task = new ScriptObject();
		task = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_TASK where serialno = '" + escapeSql(sTaskNo) + "'", true);
		//增加PHASECHOICE
		ASResultSet rs = Sqlca.getASResultSet("select * from FLOW_OPINION where SerialNo = '"+escapeSql(sTaskNo)+"' ");
		if(rs.next()){
			task.setAttribute("PHASECHOICE", rs.getString("PHASECHOICE"));
		}
		rs.getStatement().close();
		task.setAttribute("CURUSERID", sCurUserId);
		
		asvp.setAttribute("Task", task);
		
		String objectNo = DataConvert.toString((String)task.getAttribute("OBJECTNO"));
		String objectType = DataConvert.toString((String)task.getAttribute("OBJECTTYPE"));
		String flowNo = DataConvert.toString((String)task.getAttribute("FLOWNO"));
		String phaseNo = DataConvert.toString((String)task.getAttribute("PHASENO"));

		//---------------------获得FLOW_MODEL信息-------------------------
		ScriptObject flowModel = InitMemoryUnit.creditASValuePool(Sqlca, "select * from FLOW_MODEL where FlowNo = '"
				+ escapeSql(flowNo) + "' and PhaseNo='" + escapeSql(phaseNo) + "'", true);
		asvp.setAttribute("FlowModel", flowModel);
		
		//---------------------获得FLOW_OBJECT信息-------------------------
		ScriptObject FlowObject = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OBJECT where objectNo = '"
				+ escapeSql(objectNo) + "' and ObjectType = '" + escapeSql(objectType) + "'", true);
		asvp.setAttribute("FlowObject", FlowObject);
		
		//---------------------获得FLOW_OPINION信息-------------------------
		ScriptObject FlowOpinion = InitMemoryUnit.creditASValuePool(Sqlca, " select * from FLOW_OPINION where SerialNo = '"
				+ escapeSql(sTaskNo) + "'", false);
		asvp.setAttribute("FlowOpinion", FlowOpinion);

		//---------------------获得申请信息-------------------------
		object1 = InitMemoryUnit.creditASValuePool(Sqlca,"select * from BUSINESS_PUTOUT where serialno = '" + escapeSql(objectNo) + "'",true);
		asvp.setAttribute("Apply", object1);

		// ---------------------获得客户信息---------------------------
		object = InitMemoryUnit.creditASValuePool(Sqlca,"select * from CUSTOMER_INFO where CustomerID = '"+ escapeSql(DataConvert.toString((String)object1.getAttribute("CUSTOMERID"))) + "'",true);
		asvp.setAttribute("CustomerInfo", object);
				
		// The contract serial number is required: a null or empty value aborts the whole
		// initialization, and the message includes the put-out object number.
		String SerialNo=(String)object1.getAttribute("CONTRACTSERIALNO");
		String BusinessSum = (String)object1.getAttribute("BUSINESSSUM");		
		String putOutType = DataConvert.toString((String)object1.getAttribute("PUTOUTTYPE"));
		 if(SerialNo == null||SerialNo.equals("")){
			 throw new Exception("没有在出帐["+objectNo+"]的信息中找到合同流水号!");
		 }else{		
			//---------------------按阶段计算-------------------------------------
			if(phaseNo.equals("0930")){
				String PhasePropertity = (String)flowModel.getAttribute("PHASEATTRIBUTE");
				//转移支付校验判断是否需要审核岗审核
				String auditFlag = InitMemoryUnit.getTransferCheck(Sqlca,object1,PhasePropertity,objectType);
				if(auditFlag.equals("N"))
					object1.setAttribute("AuditFlag","false");
				else
					object1.setAttribute("AuditFlag","true");
				
				//自动审贷标识				
				String putOutApproveRun = InitMemoryUnit.getPutOutApproveRun(Sqlca , (String)object1.getAttribute("OPERATEORGID") , (String)object1.getAttribute("BUSINESSTYPE"));
				// Any value other than "0" marks the business for automatic approval; the
				// putOutType check below runs afterwards, so a "030" put-out type always ends as
				// "false".
				if(putOutApproveRun.equals("0"))
					object1.setAttribute("LoanApproveCheck","false");//非自动审贷业务
				else
					object1.setAttribute("LoanApproveCheck","true");//自动审贷业务
				//出帐类型为030时不走自动审贷
				if("030".equals(putOutType)){
					object1.setAttribute("LoanApproveCheck","false");
				}
			}if(phaseNo.equals("0935")){
				//自动审贷标识				
				String putOutApproveRun = InitMemoryUnit.getPutOutApproveRun(Sqlca , (String)object1.getAttribute("OPERATEORGID") , (String)object1.getAttribute("BUSINESSTYPE"));
				if(putOutApproveRun.equals("0"))
					object1.setAttribute("LoanApproveCheck","false");//非自动审贷业务
				else
					object1.setAttribute("LoanApproveCheck","true");//自动审贷业务
				//出帐类型为030时不走自动审贷
				if("030".equals(putOutType)){
					object1.setAttribute("LoanApproveCheck","false");
				}
			}
		 }
		// "Apply" and "PutOut" refer to the same object, so the flags set above are visible under
		// both keys.
		asvp.setAttribute("PutOut", object1);
		
		return asvp;
	}

}

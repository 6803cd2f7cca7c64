/*
 * Builds the script-scene memory for a disbursement (出帐) workflow task and returns it as one
 * ASValuePool. The task row keys every later lookup: its flow and phase select the FLOW_MODEL row,
 * and its object number and type select the FLOW_OBJECT row and the CBPutOutApply business object.
 * In phase 0930 only, guarantee-line balances and contract freeze state decide CreditFlag and
 * LineCFlag, and audit rules decide AuditFlag; all three are set on that business object. The
 * customer object is loaded last. The pool holds entries under Task, FlowModel, FlowObject, PutOut
 * and Customer.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.app.logicCheck.CalcBalance;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.biz.bizobj.IBizObject;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InitMemoryOfCBPutOutWF extends Bizlet
{
	/**
	 * Needs the TaskNo attribute; CurUserID and ApplicantID may be null. Throws when the flow
	 * object, contract serial number or customer ID cannot be found.
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		ASValuePool amp = new ASValuePool();
		String sTaskNo = (String)this.getAttribute("TaskNo");
		String sCurUserID = (String)this.getAttribute("CurUserID");
		String sApplicantID = (String)this.getAttribute("ApplicantID");
		// Flow, phase and user default to empty strings, so if no task row is found the phase
		// checks see "" and both 0930 branches are skipped, while sObjectNo stays null.
		String sObjectNo = null,sObjectType = null,sFlowNo="",sPhaseNo="",sUserID="";
		ASResultSet rs=null;

		if(sTaskNo == null) throw new Exception("初始化场景时出错：没有接收到参数TaskNo");

		//初始化会话
		ScriptObject task = new ScriptObject();
		//处理流程任务
		String sSql = "select * from FLOW_TASK where SerialNo = ? ";
		PreparedStatement psTask = Sqlca.conn.prepareStatement(sSql);
		psTask.setString(1,sTaskNo);
		ResultSet rsTask = psTask.executeQuery();
		// Only the first task row is read; FLOWNO, PHASENO, OBJECTNO, OBJECTTYPE and USERID are
		// also kept in locals for the queries that follow.
		if(rsTask.next())
		{
			task.setAttribute("SERIALNO",rsTask.getString("SERIALNO"));
			sObjectNo = rsTask.getString("OBJECTNO");
			task.setAttribute("OBJECTNO",sObjectNo);
			sObjectType = rsTask.getString("OBJECTTYPE");
			task.setAttribute("OBJECTTYPE",sObjectType);
			task.setAttribute("RELATIVESERIALNO",rsTask.getString("RELATIVESERIALNO"));
			sFlowNo = rsTask.getString("FLOWNO");
			task.setAttribute("FLOWNO",sFlowNo);
			task.setAttribute("FLOWNAME",rsTask.getString("FLOWNAME"));
			sPhaseNo = rsTask.getString("PHASENO");
			task.setAttribute("PHASENO",sPhaseNo);
			task.setAttribute("PHASENAME",rsTask.getString("PHASENAME"));
			task.setAttribute("PHASETYPE",rsTask.getString("PHASETYPE"));
			task.setAttribute("APPLYTYPE",rsTask.getString("APPLYTYPE"));
			task.setAttribute("USERID",rsTask.getString("USERID"));
			sUserID = rsTask.getString("USERID");
			task.setAttribute("USERNAME",rsTask.getString("USERNAME"));
			task.setAttribute("ORGID",rsTask.getString("ORGID"));
			task.setAttribute("ORGNAME",rsTask.getString("ORGNAME"));
			task.setAttribute("BEGINTIME",rsTask.getString("BEGINTIME"));
			task.setAttribute("ENDTIME",rsTask.getString("ENDTIME"));
			task.setAttribute("PHASECHOICE",rsTask.getString("PHASECHOICE"));
			task.setAttribute("PHASEACTION",rsTask.getString("PHASEACTION"));
			task.setAttribute("PHASEOPINION",rsTask.getString("PHASEOPINION"));
			task.setAttribute("PHASEOPINION1",rsTask.getString("PHASEOPINION1"));
			task.setAttribute("PHASEOPINION2",rsTask.getString("PHASEOPINION2"));
			task.setAttribute("PHASEOPINION3",rsTask.getString("PHASEOPINION3"));
			task.setAttribute("PHASEOPINION4",rsTask.getString("PHASEOPINION4"));
			task.setAttribute("CheckListResult",rsTask.getString("CheckListResult"));
			task.setAttribute("AutoDecision",rsTask.getString("AutoDecision"));
			task.setAttribute("RiskScanResult",rsTask.getString("RiskScanResult"));
		}
		rsTask.getStatement().close();

		// An opinion row with the same serial number overrides the PHASECHOICE copied from the
		// task; if there is none, the task's value stays.
		sSql = "select * from FLOW_OPINION where SerialNo = ? ";
		psTask = Sqlca.conn.prepareStatement(sSql);
		psTask.setString(1,sTaskNo);
		rsTask = psTask.executeQuery();
		if(rsTask.next())
		{
			task.setAttribute("PHASECHOICE",rsTask.getString("PHASECHOICE")); 
		}
		rsTask.getStatement().close();

		// CURUSERID is the caller's user, kept apart from the task's USERID that the audit rule
		// lookup uses later.
		task.setAttribute("CURUSERID",sCurUserID);
		amp.setAttribute("Task",task);
		//处理流程模型
		ScriptObject flow = new ScriptObject();
		sSql = "select * from FLOW_MODEL where FlowNo = '"+
		sFlowNo+"' and PhaseNo='"+sPhaseNo+"'";
		rs = Sqlca.getASResultSet(sSql);
		// With no matching model row, FlowModel is still stored, as an empty ScriptObject.
		if(rs.next())
		{
			flow.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
			flow.setAttribute("PHASENAME",rs.getString("PHASENAME"));
			flow.setAttribute("PHASEDESCRIBE",rs.getString("PHASEDESCRIBE"));
			flow.setAttribute("PHASEATTRIBUTE",rs.getString("PHASEATTRIBUTE"));
			flow.setAttribute("PRESCRIPT",rs.getString("PRESCRIPT"));
			flow.setAttribute("INITSCRIPT",rs.getString("INITSCRIPT"));
			flow.setAttribute("CHOICEDESCRIBE",rs.getString("CHOICEDESCRIBE"));
			flow.setAttribute("CHOICESCRIPT",rs.getString("CHOICESCRIPT"));
			flow.setAttribute("ACTIONDESCRIBE",rs.getString("ACTIONDESCRIBE"));
			flow.setAttribute("ACTIONSCRIPT",rs.getString("ACTIONSCRIPT"));
			flow.setAttribute("POSTSCRIPT",rs.getString("POSTSCRIPT"));
			flow.setAttribute("ATTRIBUTE1",rs.getString("ATTRIBUTE1"));
			flow.setAttribute("ATTRIBUTE2",rs.getString("ATTRIBUTE2"));
			flow.setAttribute("ATTRIBUTE3",rs.getString("ATTRIBUTE3"));
			flow.setAttribute("ATTRIBUTE4",rs.getString("ATTRIBUTE4"));
			flow.setAttribute("ATTRIBUTE5",rs.getString("ATTRIBUTE5"));
			flow.setAttribute("ATTRIBUTE6",rs.getString("ATTRIBUTE6"));
			flow.setAttribute("ATTRIBUTE7",rs.getString("ATTRIBUTE7"));
			flow.setAttribute("ATTRIBUTE8",rs.getString("ATTRIBUTE8"));
			flow.setAttribute("ATTRIBUTE9",rs.getString("ATTRIBUTE9"));
			flow.setAttribute("ATTRIBUTE10",rs.getString("ATTRIBUTE10"));
			flow.setAttribute("AAENABLED",rs.getString("AAENABLED"));
			flow.setAttribute("AAPOINTINITSCRIPT",rs.getString("AAPOINTINITSCRIPT"));
			flow.setAttribute("AAPOINTCOMP",rs.getString("AAPOINTCOMP"));
			flow.setAttribute("AAPOINTCOMPURL",rs.getString("AAPOINTCOMPURL"));
			flow.setAttribute("STANDARDTIME1",rs.getString("STANDARDTIME1"));
			flow.setAttribute("STANDARDTIME2",rs.getString("STANDARDTIME2"));
			flow.setAttribute("COSTLOB",rs.getString("COSTLOB"));
			flow.setAttribute("STRIPS",rs.getString("STRIPS"));
			flow.setAttribute("CHECKLIST",rs.getString("CHECKLIST"));
			flow.setAttribute("DECISIONSCRIPT",rs.getString("DECISIONSCRIPT"));
			flow.setAttribute("RISKSCANRULE",rs.getString("RISKSCANRULE"));
			flow.setAttribute("INPUTUSER",rs.getString("INPUTUSER"));
			flow.setAttribute("INPUTTIME",rs.getString("INPUTTIME"));
			flow.setAttribute("UPDATEUSER",rs.getString("UPDATEUSER"));
			flow.setAttribute("UPDATETIME",rs.getString("UPDATETIME"));
			flow.setAttribute("BUTTONSET",rs.getString("BUTTONSET"));
			flow.setAttribute("REASONCODE",rs.getString("REASONCODE"));
			flow.setAttribute("OPINIONCODE",rs.getString("OPINIONCODE"));
		}
		rs.getStatement().close();
		amp.setAttribute("FlowModel",flow);
		//处理流程对象
		ScriptObject object = new ScriptObject();
		sSql = "select * from FLOW_OBJECT where ObjectNo = '"+
		sObjectNo+"' and ObjectType='"+sObjectType+"'";
		rs = Sqlca.getASResultSet(sSql);
		// A missing flow object aborts the whole setup; the statement is closed before the
		// exception is thrown.
		if(rs.next())
		{
			object.setAttribute("OBJECTTYPE",rs.getString("OBJECTTYPE"));
			object.setAttribute("OBJECTNO",rs.getString("OBJECTNO"));
			object.setAttribute("PHASETYPE",rs.getString("PHASETYPE"));
			object.setAttribute("APPLYTYPE",rs.getString("APPLYTYPE"));
			object.setAttribute("FLOWNO",rs.getString("FLOWNO"));
			object.setAttribute("FLOWNAME",rs.getString("FLOWNAME"));
			object.setAttribute("PHASENO",rs.getString("PHASENO"));
			object.setAttribute("PHASENAME",rs.getString("PHASENAME"));
			object.setAttribute("OBJDESCRIBE",rs.getString("OBJDESCRIBE"));
			object.setAttribute("OBJATTRIBUTE1",rs.getString("OBJATTRIBUTE1"));
			object.setAttribute("OBJATTRIBUTE2",rs.getString("OBJATTRIBUTE2"));
			object.setAttribute("OBJATTRIBUTE3",rs.getString("OBJATTRIBUTE3"));
			object.setAttribute("OBJATTRIBUTE4",rs.getString("OBJATTRIBUTE4"));
			object.setAttribute("OBJATTRIBUTE5",rs.getString("OBJATTRIBUTE5"));
			object.setAttribute("ORGID",rs.getString("ORGID"));
			object.setAttribute("ORGNAME",rs.getString("ORGNAME"));
			object.setAttribute("USERID",rs.getString("USERID"));
			object.setAttribute("USERNAME",rs.getString("USERNAME"));
			object.setAttribute("INPUTDATE",rs.getString("INPUTDATE"));
			object.setAttribute("ARCHIVETIME",rs.getString("ARCHIVETIME"));
		}else
		{
			rs.getStatement().close();
			throw new Exception("初始化脚本场景出错：没有找到流程对象["+sObjectNo+"]");
		}
		rs.getStatement().close();
		amp.setAttribute("FlowObject",object);

		// The business object is keyed by the task's object number; its contract serial number and
		// business sum drive the checks below.
		IBizObject po = BizObjectFactory.getInstance().createBizObject(Sqlca, "CBPutOutApply", sObjectNo);

		String sContractSerialNo = (String)po.getAttribute("CONTRACTSERIALNO");

		String sBusinessSum = (String)po.getAttribute("BUSINESSSUM");

		if(sContractSerialNo == null || sContractSerialNo.equals("")) 
			throw new Exception("没有在出帐["+sObjectNo+"]的信息中找到合同流水号!");

		// Starts as "true" and within this method can only be lowered to "false"; no later step
		// raises it back.
		String sUseBalanceFlag ="true";

		// Balance and line-credit checks run only in phase 0930.
		if(sPhaseNo.equals("0930"))
		{
			String sContractFreezeFlag = "";
			String sLineCreditFlag = "false";

			String sPlanSerialNo = (String)po.getAttribute("PLANSERIALNO");

			// A missing plan serial becomes "", so the PUTOUT_PLAN lookup still runs with an empty
			// key.
			if(sPlanSerialNo == null) sPlanSerialNo = "";

			String sBussPutOutVouch = Sqlca.getString(" select PutOutVouch from PUTOUT_PLAN where SerialNo = '"+sPlanSerialNo+"' ");

			if(sBussPutOutVouch == null)  sBussPutOutVouch = "";

			rs = Sqlca.getASResultSet(" select ApplyType,FreezeFlag from BUSINESS_CONTRACT where SerialNo = '"+
			sContractSerialNo+"' ");

			if(rs.next())
			{
				DataConvert.toString(rs.getString("ApplyType"));
				sContractFreezeFlag = DataConvert.toString(rs.getString("FreezeFlag"));
			}
			rs.getStatement().close();

			rs = null;
			// Contract freeze flag "2" or "3" blocks balance use, whatever the guarantee lines
			// hold.
			if(sContractFreezeFlag.equals("2") || sContractFreezeFlag.equals("3") )
			{
				sUseBalanceFlag = "false";
			}
			String sCySql = " select GC.LineID,GC.AssureTermType from GUARANTY_CONTRACT GC,BUSINESS_CONTRACT BC,CONTRACT_RELATIVE CR where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and BC.SerialNo = '"+sContractSerialNo+"' and GC.VouchType = '010' ";
			rs = Sqlca.getASResultSet(sCySql);
			//有多条担保额度时只取顶层额度
			while(rs.next())
			{
				if(rs.next())
				{
						sCySql+=" and exists (select 1 from cl_info cl where cl.lineid=GC.LineID and cl.parentlineid is null)";
						break;
				}
			}
			rs.close();

			// The query runs again, filtered or not, and each returned line is checked in turn.
			rs = Sqlca.getASResultSet(sCySql);
			while(rs.next())
			{
				String sLineID = rs.getString("LineID");
				String sAssureTermType = DataConvert.toString(rs.getString("AssureTermType"));
				if(sLineID != null && !sLineID.equals(""))
				{
					
					ASValuePool BCSV = CalcBalance.calcGuarantyBalance(sLineID, Sqlca.conn);
					
					String sLineFreezeFlag = BCSV.getString("FreezeFlag");
					String sLineCycleFlag = BCSV.getString("CycleFlag");

					double dLineBalance = DataConvert.toDouble(BCSV.getString("LineBalance"));

					// Remaining room after this disbursement, e.g. line balance 50000 minus
					// business sum 30000 gives 20000, which passes the > 0 test.
					double dBalance = dLineBalance - DataConvert.toDouble(sBusinessSum);

					// Every line must have freeze flag "1" and a positive remaining balance; one
					// failing line sets the flag to "false" and every later line then keeps it
					// false.
					if(sLineFreezeFlag.equals("1") && dBalance > 0 && sUseBalanceFlag.equals("true") )
					{
						sUseBalanceFlag = "true";
					}else
					{
						sUseBalanceFlag = "false";
					}
					System.out.println("sCycleFlag="+sLineCycleFlag+",sAssureTermType="+sAssureTermType+",sPutOutVouch="+sBussPutOutVouch+",sBusinessSum="+sBusinessSum);
					// LineCFlag becomes "true" once any line has cycle flag "1" and assure term
					// type "02" while the plan's PutOutVouch is "03010"; later lines do not reset
					// it.
					if(sLineCycleFlag.equals("1") && sAssureTermType.equals("02") && sBussPutOutVouch.equals("03010") )
					{
						sLineCreditFlag = "true";
					}
				}

			}
			rs.close();
			System.out.println("sLineCreditFlag="+sLineCreditFlag);
			po.setAttribute("CreditFlag",sUseBalanceFlag);
			po.setAttribute("LineCFlag",sLineCreditFlag);
		}

		String sBusinessType = (String)po.getAttribute("BUSINESSTYPE"); 

		String sAuditFlag = "false";
		
		// AuditFlag stays "false" outside phase 0930.
		if(sPhaseNo.equals("0930"))
	   	{
		// Counts this disbursement's accounts marked Modified = '1'.
		sSql = " select count(*) from PUTOUT_ACCOUNT where RelativeSerialNo = '"+sObjectNo+"' and Modified = '1' ";
		int iModified = 0;
		rs = null;
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			iModified  = rs.getInt(1);
		}
		rs.getStatement().close();

		String sSaleTeamID = "";
			sSql = " select SaleTeamID from BUSINESS_CONTRACT where SerialNo = '"+sContractSerialNo+"' ";
		rs = null;
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sSaleTeamID = DataConvert.toString(rs.getString(1));
		}
		rs.getStatement().close();
	   		String sDeductAccNoIsEditFlag = DataConvert.toString((String)po.getAttribute("DEDUCTACCNOISEDIT"));
	   		System.out.println(sDeductAccNoIsEditFlag);
		// Any modified account or an editable deduct account forces an audit, and the sampling
		// rules are skipped.
		if( iModified > 0 || sDeductAccNoIsEditFlag.equals("1"))
		{
			sAuditFlag = "true";
		}else
		{
			// Matches an active audit rule (AuditNo 0300) whose user, sales channel and business
			// type lists contain the task's user, the contract's sale team and the business type
			// as substrings, with today inside its date range.
			sSql = " select BeginDate,EndDate,Ratio,Maxamount from FLOW_AUDIT where AuditUserIDs like '%"+sUserID+"%' and SaleChannels like '%"+
			sSaleTeamID+"%' and BusinessType like '%"+sBusinessType+"%' and BeginDate <= '"+StringFunction.getToday()+"' and EndDate >= '"+StringFunction.getToday()+"' and Status = '1' and AuditNo = '0300' ";	
			
			ASResultSet rsAudit = Sqlca.getASResultSet(sSql);
			// Only the first matching rule is applied; with no rule, AuditFlag stays "false".
			if(rsAudit.next())
			{
				String sBeginDate = DataConvert.toString(rsAudit.getString("BeginDate"));
				String sEndDate = DataConvert.toString(rsAudit.getString("EndDate"));
				int iRatio = rsAudit.getInt("Ratio");
				int iDays = rsAudit.getInt("Maxamount");

				int iBatchCount = 0;
				sSql = " select count(*) from FLOW_TASK where FlowNo = 'CBPutOutFlow' and PhaseNo = '0940' and ObjectType = 'CBPutOutApply' and BeginTime >= '"+sBeginDate+"' and BeginTime <= '"+sEndDate+"' ";
				rs = Sqlca.getASResultSet(sSql);
				if(rs.next())
				{
					iBatchCount = rs.getInt(1);
				}
				rs.getStatement().close();
				// Maxamount caps how many 0940-phase tasks may fall in the rule's date window; at
				// or above the cap no sample is taken.
				if(iBatchCount < iDays)
				{
					int iElseCount = 0;
					// Counts BUSINESS_PUTOUT rows whose serial number sorts at or before this one,
					// giving this record's position.
					sSql = " select count(*) from BUSINESS_PUTOUT where SerialNo <= '"+sObjectNo+"' ";
					rs = null;
					rs = Sqlca.getASResultSet(sSql);
					if(rs.next())
					{
						iElseCount = rs.getInt(1);
					}
					rs.getStatement().close();
					if(iRatio != 0)
					{
						// Ratio is a percentage turned into an integer step, e.g. Ratio 20 gives
						// 100/20 = 5, so positions 5, 10, 15… are audited; Ratio 30 gives 3. A
						// Ratio above 100 makes the step 0 and the modulo throws
						// ArithmeticException.
						if((iElseCount % (100/iRatio)) == 0) sAuditFlag = "true";
					}
				}
			}
			rsAudit.getStatement().close();
		}
		po.setAttribute("AuditFlag",sAuditFlag);
		
	   	}
		amp.setAttribute("PutOut",po);

		String sCustomerID = "";

		// A non-empty ApplicantID attribute takes precedence over the disbursement's CUSTOMERID.
		if(sApplicantID != null && !sApplicantID.equals(""))
		{
			sCustomerID = sApplicantID;
		}
		else
		{
			sCustomerID = (String)po.getAttribute("CUSTOMERID");	
		}
		if(sCustomerID == null || sCustomerID.equals(""))
			throw new Exception("没有在出帐["+sObjectNo+"]的信息中找到客户ID!");
		IBizObject ip = BizObjectFactory.getInstance().createBizObject(Sqlca, "Individual", sCustomerID);


		sSql = "select CUSTOMERNAME, CERTID from CUSTOMER_INFO where CustomerID = ?";

		PreparedStatement psCustomer = Sqlca.conn.prepareStatement(sSql);
		psCustomer.setString(1,sCustomerID);
		ResultSet rsCustomer = psCustomer.executeQuery();
		if(rsCustomer.next())
		{
			int pos = 0;
			// Full-width parentheses all become square brackets, then only the first ASCII "(" and
			// the first ")" are swapped, e.g. "A(B)(C)" becomes "A[B](C)".
			String sCustomerName = rsCustomer.getString(1).replaceAll("（","[").replaceAll("）","]");
			pos = sCustomerName.indexOf("(",pos);
			if(pos >= 0)
				sCustomerName = sCustomerName.substring(0,pos-0) + "[" + sCustomerName.substring(pos+1);		
			pos = 0;
			pos = sCustomerName.indexOf(")",pos);
			if(pos >= 0)
				sCustomerName = sCustomerName.substring(0,pos-0) + "]" + sCustomerName.substring(pos+1);	
			// CertID gets the same bracket rewrite as the name before both are set on the customer
			// object.
			String sCertID = rsCustomer.getString(2).replaceAll("（","[").replaceAll("）","]");
			pos = 0;
			pos = sCertID.indexOf("(",pos);
			if(pos >= 0)
				sCertID = sCertID.substring(0,pos-0) + "[" + sCertID.substring(pos+1);		
			pos = 0;
			pos = sCertID.indexOf(")",pos);
			if(pos >= 0)
				sCertID = sCertID.substring(0,pos-0) + "]" + sCertID.substring(pos+1);	
			ip.setAttribute("FULLNAME",sCustomerName);
			ip.setAttribute("CERTID",sCertID);
		}
		rsCustomer.getStatement().close();

		// Customer is stored even if no CUSTOMER_INFO row was found, in which case FULLNAME and
		// CERTID are not overwritten.
		amp.setAttribute("Customer",ip);

		return amp;
	}

}

/*
 * Handles an ESB request that moves a credit workflow item forward, sends it back, or deletes a
 * draft contract, depending on the SUBMIT action in the request. Submit checks the request fields,
 * then dispatches. DoSubmit and AutoSubmit find the newest FLOW_TASK row for the object, check its
 * phase, may insert a Flow_Opinion row, and advance the task through doSubmit, which picks the
 * first configured action and passes it to autoSubmit. BackApply calls autoSubmit directly, and
 * CancelApply deletes a contract after an ownership check. Results go into the ESB transaction's
 * constants through esbTransactionPut, and execute builds the response from them.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.DeletePutoutAccountData;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.wf.WorkFlowPhase;
import com.velvora.biz.wf.WorkFlowTask;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.velvora.script.AmarInterpreter;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Has no fields, so all state lives in the request data, the Transaction (Sqlca) and the
 * ESBTransaction passed into each call.
 */
public class SWChannelCreditSubmit implements IExecuteUnit {

	@Override
	public CompositeData execute(CompositeData cdsData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception {
		CompositeData cdsRetint = new CompositeData();
		Submit(cdsData,esbTransaction,Sqlca);
		return esbTransaction.getResponseCompositeData(null,Sqlca.conn);
	}
	
	/**
	 * Reads seven request fields. The five mandatory ones are checked in order, and the first
	 * empty one throws InputDataException. The catch block at the end rolls back and turns that
	 * message into RET_MSG with status F and code 1111.
	 */
	public void Submit(CompositeData cdsData,ESBTransaction esbTransaction,Transaction Sqlca) throws Exception{
		String Channel_Type = DataConvert.toString((String)ESBInstance.getValue(cdsData,"CHANNEL_TYPE"));//渠道代码
		String Cust_Manager_Um_No= DataConvert.toString((String)ESBInstance.getValue(cdsData,"CUST_MANAGER_UM_NO"));//客户经理UM
		String Object_Type= DataConvert.toString((String)ESBInstance.getValue(cdsData,"OBJECT_TYPE"));//对象类型
		String Seq_No= DataConvert.toString((String)ESBInstance.getValue(cdsData,"SEQ_NO"));//对象编号
		String Submit= DataConvert.toString((String)ESBInstance.getValue(cdsData,"SUBMIT"));//提交动作
		String Add_Msg4= DataConvert.toString((String)ESBInstance.getValue(cdsData,"ADD_MSG4"));//本地审批协办客户经理审批意见
		String Name1= DataConvert.toString((String)ESBInstance.getValue(cdsData,"NAME"));//子合同提交的审批人名字
		try{
			if("".equals(Channel_Type)){
				throw new InputDataException("渠道代码不能为空");
			}else if("".equals(Cust_Manager_Um_No)){
				throw new InputDataException("客户经理UM不能为空");
			}else if("".equals(Object_Type)){
				throw new InputDataException("对象类型不能为空");
			}else if("".equals(Seq_No)){
				throw new InputDataException("对象编号不能为空");
			}else if("".equals(Submit)){
				throw new InputDataException("提交动作不能为空");
			}else{//进入流程验证
				// CurUser.UserID is the user handed to the workflow engine and, for CancelApply,
				// must equal the contract's Inputuserid.
				ASUser CurUser = new ASUser(Cust_Manager_Um_No, Sqlca);
				// Action names are compared ignoring case. The credit and putout object types are
				// also compared ignoring case, but SWContractApply is matched exactly.
				if("DoSubmit".equalsIgnoreCase(Submit)) {
					if("SWCreditApply".equalsIgnoreCase(Object_Type) || "SWPutOutApply".equalsIgnoreCase(Object_Type)) {
						String taskSerialNo = "",phaseNo = "",inputUserID = "",inputOrgID = "";
						// Sorting by SerialNo descending and reading only the first row picks the
						// task with the highest serial. For example, if the object has tasks T001
						// and T002, T002 is used.
						PreparedStatement qps = Sqlca.conn.prepareStatement("select SerialNo,PhaseNo,UserID,OrgID from FLOW_TASK where ObjectNo = ? and objecttype= ? order by SerialNo desc");
						qps.setString(1, Seq_No);
						qps.setString(2, Object_Type);
						ResultSet ars = qps.executeQuery();
						if(ars.next()) {
							taskSerialNo = DataConvert.toString(ars.getString("SerialNo"));
							phaseNo = DataConvert.toString(ars.getString("PhaseNo"));
							inputUserID = DataConvert.toString(ars.getString("UserID"));
							inputOrgID = DataConvert.toString(ars.getString("OrgID"));
						}
						ars.close();
						qps.close();
						// An empty serial means no row matched. Only phases 0010 and 0013 may be
						// submitted here, and any other phase is rejected.
						if("".equals(taskSerialNo)) {
							throw new InputDataException("未找到需要提交的申请记录");
						}else if(!"0010".equals(phaseNo) && !"0013".equals(phaseNo)) {
							throw new InputDataException("错误的阶段，请重新刷新后再次提交");
						}else {
							// In phase 0013 the ADD_MSG4 opinion is required. It is inserted
							// before the advance in the same uncommitted transaction, so the
							// rollback on a failed advance removes it as well.
							if("0013".equals(phaseNo)) {
								if("".equals(Add_Msg4)) {
									throw new InputDataException("协办客户经理审批意见不能为空");
								}else {
									String opinionNo = DBFunction.getSerialNo("Flow_Opinion", "OpinionNo", Sqlca);
									PreparedStatement ps = Sqlca.conn.prepareStatement(" Insert Into Flow_Opinion "
											+ "  (Opinionno, Serialno,Objecttype,Objectno,Approvephaseno,Inputuser,Updateuser,Inputorg,Inputtime,Phaseopinion1,Updatetime,Approveuserid)"
											+ "  Values (?,?,?,?,?,?,?,?,?,?,?,?)");
									ps.setString(1,opinionNo);
									ps.setString(2, taskSerialNo);
									ps.setString(3, Object_Type);
									ps.setString(4, opinionNo);
									ps.setString(5, phaseNo);
									// The opinion is attributed to the user and org assigned on
									// the FLOW_TASK row, not to the manager named in the request.
									ps.setString(6, inputUserID);
									ps.setString(7, inputUserID);
									ps.setString(8, inputOrgID);
									// Input time and update time are both today's date and the
									// current time joined by a space.
									ps.setString(9, StringFunction.getToday()+" "+StringFunction.getNow());
									ps.setString(10, Add_Msg4);
									ps.setString(11, StringFunction.getToday()+" "+StringFunction.getNow());
									ps.setString(12, inputUserID);
									ps.execute();
								}
							}
							// doSubmit returns "true@text" or "false@text", and split("@")[1]
							// takes the text after the first "@". For example, "true@下一阶段: X"
							// gives msg "下一阶段: X".
							String onClick = this.doSubmit(taskSerialNo, CurUser.UserID,Sqlca);
							String msg = onClick.split("@")[1];
							// Commit happens only when the advance reported success. Otherwise the
							// rollback undoes the opinion row and any workflow changes made during
							// the attempt.
							if(onClick.startsWith("true")) {
								Sqlca.conn.commit();
								this.esbTransactionPut(esbTransaction, "成功提交到下一阶段:"+msg, "S", "0000");
							}else {
								Sqlca.conn.rollback();
								this.esbTransactionPut(esbTransaction, "提交失败:"+msg, "F", "1111");
							}
						}
					}else if("SWContractApply".equals(Object_Type)) {
						// The approver name is required before the contract is even looked up.
						if("".equals(Name1)) {
							throw new InputDataException("选择提交的审批师不能为空");
						}
						String serialNo = "",approveFlow="";
						// Only contracts with PutOutType 050 and BusinessKind SWPM qualify, and
						// the found row must still have ApproveFlow 010.
						PreparedStatement qps = Sqlca.conn.prepareStatement("select SerialNo,ApproveFlow from BUSINESS_CONTRACT where SerialNo = ? and PutOutType = '050' and BusinessKind = 'SWPM'");
						qps.setString(1, Seq_No);
						ResultSet rs = qps.executeQuery();
						if(rs.next()) {
							serialNo = DataConvert.toString(rs.getString("SerialNo"));
							approveFlow=DataConvert.toString(rs.getString("ApproveFlow"));
						}
						rs.close();
						qps.close();
						if("".equals(serialNo)) {
							throw new InputDataException("未找到需要提交的额度项下贷款合同");
						}else if(!"010".equals(approveFlow)) {
							throw new InputDataException("此合同已经被处理，请刷新列表");
						}else {
							// Moves ApproveFlow to 020, sets Freezeflag to 0 and stores the chosen
							// approver name. If zero rows are updated, the change is rolled back
							// and reported as already handled.
							PreparedStatement ps = Sqlca.conn.prepareStatement("Update Business_Contract Set Approveflow = ?,Freezeflag = ?,Finalapproveuser = ? Where Serialno = ?");
							ps.setString(1,"020");
							ps.setString(2,"0");
							ps.setString(3,Name1);
							ps.setString(4, Seq_No);
							if(ps.executeUpdate()>0) {
								Sqlca.conn.commit();
								this.esbTransactionPut(esbTransaction, "成功提交到额度项下登记复核", "S", "0000");
							}else {
								Sqlca.conn.rollback();
								this.esbTransactionPut(esbTransaction, "提交失败，此合同已经被处理，请刷新列表", "F", "1111");
							}
						}
					}
				}else if("BackApply".equalsIgnoreCase(Submit)) {
					// This branch does no phase check. It takes the newest task and commits the
					// fixed action name directly through autoSubmit.
					String taskSerialNo = "";
					PreparedStatement qps = Sqlca.conn.prepareStatement("select SerialNo,PhaseNo from FLOW_TASK where ObjectNo = ? and objecttype= ? order by SerialNo desc");
					qps.setString(1, Seq_No);
					qps.setString(2, Object_Type);
					ResultSet ars = qps.executeQuery();
					if(ars.next()) {
						taskSerialNo = DataConvert.toString(ars.getString("SerialNo"));
					}
					ars.close();
					qps.close();
					String onClick = this.autoSubmit(taskSerialNo,"退回客户经理",CurUser.UserID, Sqlca);
					String msg = onClick.split("@")[1];
					if(onClick.startsWith("true")) {
						Sqlca.conn.commit();
						this.esbTransactionPut(esbTransaction, "成功退回到客户经理", "S", "0000");
					}else {
						Sqlca.conn.rollback();
						this.esbTransactionPut(esbTransaction, "提交失败:"+msg, "F", "1111");
					}
				}else if("CancelApply".equalsIgnoreCase(Submit)) {
					// One query checks existence, ownership and state together. The row must match
					// the serial, have been input by the current user, and still have ApproveFlow
					// 010, type 050 and kind SWPM. The result set and statement are closed before
					// the exception is thrown.
					PreparedStatement qps = Sqlca.conn.prepareStatement("Select 1 From Business_Contract Where SerialNo = ? and Inputuserid = ?"+
					" And Putouttype = '050' And Approveflow = '010' And Businesskind = 'SWPM'");
					qps.setString(1, Seq_No);
					qps.setString(2, CurUser.UserID);
					ResultSet ars = qps.executeQuery();
					if(!ars.next()) {
						ars.close();
						qps.close();
						throw new InputDataException("合同不存在，或者没有删除此贷款合同的权限");
					}
					ars.close();
					qps.close();
					// The deletion is done by DeletePutoutAccountData on Sqlca, keyed by the
					// SerialNo and ObjectType attributes. This branch issues no commit of its own.
					DeletePutoutAccountData dpd = new DeletePutoutAccountData();
					dpd.setAttribute("SerialNo", Seq_No);
					dpd.setAttribute("ObjectType", Object_Type);
					dpd.run(Sqlca);
					this.esbTransactionPut(esbTransaction, "删除成功", "S", "0000");
				}else if(!Submit.equalsIgnoreCase("AutoSubmit")){
					throw new InputDataException("传入了不支持的提交动作");
				}else {
					// Makes two advances in one transaction. The 0010 task is submitted first,
					// then the follow-on task it created gets a fixed opinion and is submitted
					// too. Commit happens only after both succeed.
					String taskSerialNo = "",phaseNo = "",inputUserID = "",inputOrgID = "",phaseOpinion = "小微移动展业当面复核通过";
					PreparedStatement qps = Sqlca.conn.prepareStatement("select SerialNo,PhaseNo from FLOW_TASK where ObjectNo = ? and objecttype= ? order by SerialNo desc");
					qps.setString(1, Seq_No);
					qps.setString(2, Object_Type);
					ResultSet ars = qps.executeQuery();
					if(ars.next()) {
						taskSerialNo = DataConvert.toString(ars.getString("SerialNo"));
						phaseNo = DataConvert.toString(ars.getString("PhaseNo"));
					}
					ars.close();
					qps.close();
					if("".equals(taskSerialNo)) {
						throw new InputDataException("未找到需要提交的申请记录");
					}else if(!"0010".equals(phaseNo)) {
						throw new InputDataException("错误的阶段，请重新刷新后再次提交");
					}else {
						String onClick = this.doSubmit(taskSerialNo, CurUser.UserID,Sqlca);
						String msg = onClick.split("@")[1];
						if(onClick.startsWith("true")) {
							// The follow-on task is the one whose RelativeSerialNo equals the task
							// just submitted. If no row matches, the variables keep their old
							// values (a non-empty serial and phase 0010), so the phase check, not
							// the empty check, rejects it.
							PreparedStatement qps1 = Sqlca.conn.prepareStatement("select SerialNo,PhaseNo,UserID,OrgID from FLOW_TASK where ObjectNo = ? and objecttype= ? and RelativeSerialNo = ?");
							qps1.setString(1, Seq_No);
							qps1.setString(2, Object_Type);
							qps1.setString(3, taskSerialNo);
							ResultSet ars1 = qps1.executeQuery();
							if(ars1.next()) {
								taskSerialNo = DataConvert.toString(ars1.getString("SerialNo"));
								phaseNo = DataConvert.toString(ars1.getString("PhaseNo"));
								inputUserID = DataConvert.toString(ars1.getString("UserID"));
								inputOrgID = DataConvert.toString(ars1.getString("OrgID"));
							}
							ars1.close();
							qps1.close();
							if("".equals(taskSerialNo)) {
								throw new InputDataException("未找到需要提交的申请记录");
							}else if(!"0013".equals(phaseNo)) {
								throw new InputDataException("错误的阶段，请重新刷新后再次提交");
							}else {
								// Stamps ActualBeginTime only while it is still null, so an
								// existing start time is kept.
								Sqlca.executeSQL("update Flow_task set ActualBeginTime = '"+StringFunction.getTodayNow()+"' WHERE SerialNo='"+taskSerialNo+"' and ActualBeginTime is null");
								String opinionNo = DBFunction.getSerialNo("Flow_Opinion", "OpinionNo", Sqlca);
								PreparedStatement ps = Sqlca.conn.prepareStatement(" Insert Into Flow_Opinion "
										+ "  (Opinionno, Serialno,Objecttype,Objectno,Approvephaseno,Inputuser,Updateuser,Inputorg,Inputtime,Phaseopinion1,Updatetime,Approveuserid)"
										+ "  Values (?,?,?,?,?,?,?,?,?,?,?,?)");
								ps.setString(1,opinionNo);
								ps.setString(2, taskSerialNo);
								ps.setString(3, Object_Type);
								ps.setString(4, opinionNo);
								ps.setString(5, phaseNo);
								ps.setString(6, inputUserID);
								ps.setString(7, inputUserID);
								ps.setString(8, inputOrgID);
								ps.setString(9, StringFunction.getToday()+" "+StringFunction.getNow());
								// The opinion text is the fixed phaseOpinion set at the start of
								// this branch, not a request field.
								ps.setString(10, phaseOpinion);
								ps.setString(11, StringFunction.getToday()+" "+StringFunction.getNow());
								ps.setString(12, inputUserID);
								ps.execute();
								String onClick1 = this.doSubmit(taskSerialNo, CurUser.UserID,Sqlca);
								String msg2 = onClick1.split("@")[1];
								if(onClick1.startsWith("true")) {
									Sqlca.conn.commit();
									this.esbTransactionPut(esbTransaction, "成功提交到下一阶段:"+msg2, "S", "0000");
								}else {
									Sqlca.conn.rollback();
									this.esbTransactionPut(esbTransaction, "提交失败:"+msg2, "F", "1111");
								}
							}
						}else {
							// When the first advance fails, nothing from either step is kept, and
							// the first step's message is reported.
							Sqlca.conn.rollback();
							this.esbTransactionPut(esbTransaction, "提交失败:"+msg, "F", "1111");
						}
					}
				}
			}
		}catch (InputDataException e) {
			// Input errors are rolled back and reported without a stack trace.
			Sqlca.conn.rollback();
			this.esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		} catch(Exception e) {
			// Any other exception prints its stack trace, is rolled back, and reports its own
			// message as RET_MSG.
			e.printStackTrace();
			Sqlca.conn.rollback();
			this.esbTransactionPut(esbTransaction, e.getMessage(), "F", "1111");
		}
	}
	
	/**
	 * Reads the task's FlowNo and PhaseNo, the phase's model row and the flow's ScriptScenario. It
	 * then starts an interpreter for that scenario, builds a WorkFlowTask and submits the first
	 * entry of its action list through autoSubmit, returning autoSubmit's "true@" or "false@"
	 * string unchanged.
	 */
	public String doSubmit(String TaskNo,String CurUserID,Transaction Sqlca) throws Exception{
		String FlowNo="";
		String PhaseNo="";
		String PhaseAttribute = "";
		//动作描述
		String ActionDescribe = "";
		String ActionStyle = "";
		
		String ScriptScenario=null;
		AmarInterpreter interpreter = null;
		
		ASResultSet rs = Sqlca.getASResultSet("select * from FLOW_TASK where SerialNo = '"+TaskNo+"' ");
		if (rs.next()) {
			FlowNo    = DataConvert.toString(rs.getString("FlowNo"));
			PhaseNo   = DataConvert.toString(rs.getString("PhaseNo"));
			if(FlowNo==null) FlowNo="";
			if(PhaseNo==null) PhaseNo="";
		}
		rs.getStatement().close();
		
		rs = Sqlca.getASResultSet("select * from FLOW_MODEL where FlowNo = '"+FlowNo+"' and PhaseNo = '"+PhaseNo+"' ");
		if (rs.next()) { 
			PhaseAttribute = DataConvert.toString(rs.getString("PhaseAttribute"));
			ActionDescribe = DataConvert.toString(rs.getString("ActionDescribe"));
			if(PhaseAttribute==null) PhaseAttribute="";
			if(ActionDescribe==null) ActionDescribe="";
			ActionStyle = StringFunction.getProfileString(PhaseAttribute,"ActionStyle");
			if(ActionStyle==null) ActionStyle="";
		}
		rs.getStatement().close();
		rs = Sqlca.getASResultSet("select * from FLOW_CATALOG where FlowNo = '"+FlowNo+"' ");
		if (rs.next()) { 
			ScriptScenario =  DataConvert.toString(rs.getString("ScriptScenario"));
		}
		rs.getStatement().close();		
		
		interpreter = new AmarInterpreter();
		// Parameters are passed as name=value pairs separated by ";". For example, task T1 and
		// user U1 give "TaskNo=T1;CurUserID=U1".
		String inputParameters = "TaskNo="+TaskNo+";CurUserID="+CurUserID;
		interpreter.initMemory(Sqlca, ScriptScenario,inputParameters);
		
		//创建任务对象
		WorkFlowTask task = new WorkFlowTask(Sqlca,interpreter,TaskNo);
		
		//取得此阶段的动作列表，提交第一个动作
		String[] doActions = task.getActionList(Sqlca);
		// Only a null action list is treated as no action. Otherwise doActions[0] is always the
		// action submitted.
		if(doActions==null){
			throw new Exception("提交失败，流程配置没有找到提交动作");
		}else{
			return this.autoSubmit(TaskNo, doActions[0], CurUserID,Sqlca);
		}
	}
	

	/**
	 * Commits action DoNo on the task, which yields the phase the task moves to. It then loads
	 * that phase's standard times, runs its decision and risk-scan rule groups when configured,
	 * and updates FLOW_TASK, BUSINESS_APPLY and check_data. It returns "true@PhaseName" on
	 * completion. Any exception is caught and returned as "false@" plus the exception message, so
	 * callers must inspect the string rather than catch.
	 */
	public String autoSubmit(String TaskNo,String DoNo,String CurUserID,Transaction Sqlca){
		String back = "false";
		String FlowNo="";
		String PhaseNo="";
		String PhaseName = "";
		//摘要
		String Summary = "";
		//自动判断脚本和风险扫描脚本编号
		String DecisionScript = "",RiskScanRule = "";
		String StandardTime1 = "",
				StandardTime2 = "",
				Costlob = "";

		try {
			//创建解释器
			AmarInterpreter interpreter =new AmarInterpreter();
			
			//提交本步骤本岗位任务
			String CurFlowNo = Sqlca.getString(" select FlowNo from FLOW_TASK where SerialNo = '"+TaskNo+"' ");
			String scenario = Sqlca.getString(" select ScriptScenario from FLOW_CATALOG where FlowNo = '"+CurFlowNo+"' ");
			String inputParameters = "TaskNo="+TaskNo+";CurUserID="+CurUserID;
			interpreter.initMemory(Sqlca, scenario,inputParameters);
			
			WorkFlowTask task = new WorkFlowTask(Sqlca,interpreter,TaskNo);
			// phase describes the phase reached by the commit. All later FLOW_MODEL lookups use
			// its FlowNo and PhaseNo, not the original task's.
			WorkFlowPhase phase = task.commitAction(Sqlca,DoNo);
			PhaseName = phase.PhaseName;
		    
		    //取得下一阶段的预计时间
			ASResultSet rs = Sqlca.getASResultSet("select StandardTime1,StandardTime2,Costlob from FLOW_MODEL where FlowNo='"+phase.FlowNo+"' and PhaseNo='"+phase.PhaseNo+"'");
		    if(rs.next()){
		    	StandardTime1 = rs.getString("StandardTime1");
		    	StandardTime2 = rs.getString("StandardTime2");
		    	Costlob = rs.getString("Costlob");
		    	if(StandardTime1 == null) StandardTime1="";
		    	if(StandardTime2 == null) StandardTime2="";
		    	if(Costlob == null) Costlob="";
		    }
		    rs.getStatement().close();		
			
			String msg="";

			//往下流转
			msg = "下一阶段:"+" "+PhaseName;
			if(msg!=null && msg.trim().length()>0){
				rs = Sqlca.getASResultSet(" select DecisionScript,RiskScanRule from FLOW_MODEL where FlowNo = '"+phase.FlowNo+"' and PhaseNo = '"+phase.PhaseNo+"' ");
				if(rs.next()){
					DecisionScript = rs.getString("DecisionScript");
					RiskScanRule = rs.getString("RiskScanRule");
				}
				rs.getStatement().close();
				//自动完成决策
				if(!(DecisionScript==null || DecisionScript.equals(""))){
					//获取决策结果
					String standardLogicScript ="!规则组.执行("+DecisionScript+")";
					
					// The rule group named by DecisionScript runs through the interpreter, and the
					// raw result is saved as AutoDecision on the submitted task. If the result
					// contains "OutCome=", that profile value becomes APPROVELEVEL on the
					// business_apply row with the task's ObjectNo.
					String strReturn = interpreter.explain(Sqlca,standardLogicScript).toStringValue();
					
					//更新任务表的分析结果
					String approveFlag = "";
					Sqlca.executeSQL("update FLOW_TASK set AutoDecision='"+strReturn+"' where SerialNo='"+TaskNo+"'");
					if(strReturn.indexOf("OutCome=")>=0){
						approveFlag = StringFunction.getProfileString(strReturn,"OutCome");
						String constractType = StringFunction.getProfileString(strReturn,"LogID");
						Sqlca.executeSQL("update business_apply set APPROVELEVEL='" + approveFlag + "' where SerialNo='" + task.ObjectNo + "'");
					}else{
						msg = strReturn;
					}
					interpreter.commitBinding(Sqlca);
				}
				
				//风险扫描
				if(!(RiskScanRule==null || RiskScanRule.equals(""))){
					//获取决策结果
					String standardLogicScript ="!规则组.执行("+RiskScanRule+")";
					
					String strReturn = interpreter.explain(Sqlca,standardLogicScript).toStringValue();
					
					//更新任务表的分析结果
					String approveFlag = "";
					Sqlca.executeSQL("update FLOW_TASK set RiskScanResult='"+strReturn+"' where SerialNo='"+TaskNo+"'");
					if(strReturn.indexOf("OutCome=")>=0){
						//返回值为额度/评级
						approveFlag = StringFunction.getProfileString(strReturn,"OutCome");
						String constractType = StringFunction.getProfileString(strReturn,"LogID");
						// OutCome holds scope and level separated by "/". For example, "A/3" gives
						// CreditScope "A" and CreditLevel "3". The update applies only while
						// CreditLevel is null, so the first stored level is kept. A value without
						// "/" throws at index 1 and ends as a "false@" result.
						String[] CreditLevelArr = approveFlag.split("/");
						String CreditScope = CreditLevelArr[0];
						String CreditLevel = CreditLevelArr[1];
						Sqlca.executeSQL("update BUSINESS_APPLY set CreditLevel='"+CreditLevel+"', CreditScope='"+CreditScope+"' where SerialNo='"+task.ObjectNo+"' and CreditLevel is null ");
					}else{
						msg = strReturn;
					}
					interpreter.commitBinding(Sqlca);
				}
				//更新任务表的标准时间
				Sqlca.executeSQL("update FLOW_TASK set StandardTime1 = '"+StandardTime1+"',StandardTime2 = '"+StandardTime2+"',Costlob='"+Costlob+"' where RelativeSerialNo='"+TaskNo+"'");
				
				//更新任务表阶段意见1，记录提交人的UserID
				Sqlca.executeSQL("update FLOW_TASK set PhaseOpinion1='"+CurUserID+"' where SerialNo='"+TaskNo+"'");
				
				//提交到0020阶段时登记复核数据的下发人、下发时间和任务号
				if (phase.PhaseNo.equals("0020")) {
					// Only when the new phase is 0020, stamps the submitting user, the time and
					// this task number on check_data rows for the object that have recheckresult
					// 0, wardtype 0 or null, and fromtype 0 or 1.
					Sqlca.executeSQL("update check_data set downuser= '"+CurUserID+"',downtime='"+StringFunction.getTodayNow()+"',taskno = '"+TaskNo+"' where objectno ='"+task.ObjectNo+"' and objecttype = '"+task.ObjectType+"'  and recheckresult='0' and ( wardtype = '0' or wardtype is null) and fromtype in ('0','1')");
				}
				
				//同一关联流水下未结束任务的PhaseOpinion4改为N
				Sqlca.executeSQL(" update FLOW_TASK set PhaseOpinion4='N' where RelativeSerialNo=(select RelativeSerialNo from FLOW_TASK where SerialNo='"+TaskNo+"')"
						+" and EndTime is null");
				
				// back becomes "true" only as the last step, after the open tasks sharing this
				// task's RelativeSerialNo have PhaseOpinion4 set to N.
				back="true";
			}else{
				back="false";
			}
			return back+"@"+PhaseName;
		}catch (Exception e) {
			e.printStackTrace();
			// back is still "false" here, because it is only set to "true" after every update has
			// run.
			return back+"@"+e.getMessage();
		}
	}
	
	/**
	 * Writes RET_STATUS, RET_CODE and RET_MSG into constantsList. Callers pass S/0000 for success
	 * and F/1111 for failure, and a later call replaces the earlier values.
	 */
	public void esbTransactionPut(ESBTransaction esbTransaction,String msg,String ret_status,String ret_code){
		esbTransaction.constantsList.put("RET_STATUS", ret_status);
		esbTransaction.constantsList.put("RET_CODE", ret_code);
		esbTransaction.constantsList.put("RET_MSG", msg);
	}
}

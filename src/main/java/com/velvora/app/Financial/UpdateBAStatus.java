/*
 * Carries a flow action on an application task into the application's data and its side effects.
 * run reads the current Flow_Task row, the task's back reason and the object's newest task serial,
 * and asks GetApproveAuthCheck for the user's authority. It maps the action, phase and authority
 * to a relative code and looks that code up in the StatusTalbeMapping rows of Code_Library to get
 * the new status. It then writes Status and the phase fields to Business_Apply, may push the
 * status to the outbound-call service and record the outcome, reassigns or flags follow-up tasks,
 * may blacklist the customer, and on signing approves the apply and inserts a Project_Info row.
 * Every helper works on the connection of the same Transaction, and the only commit here is the
 * one in putOnSaleP2P.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetApproveAuthCheck;
import com.velvora.proj.itaiping.webservice.client.telmarket.TelmarketSubmitFlow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bizlet run after a flow action: maps the action to a business status, writes it to
 * Business_Apply, records an outbound-call push, reassigns follow-up tasks, blacklists on
 * rejection and approves the apply on signing.
 */
public class UpdateBAStatus extends Bizlet {

	/**
	 * 根据当前任务的流程编号、阶段编号和流程动作更新业务状态
	 * 传入参数：SerialNo 流水号
	 * 		   PhaseAction 流程动作，作为关键字
	 * 返回值：String 成功("success")或失败("failure")
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		// SerialNo is the Flow_Task serial of the task being acted on. Both inputs become "" when
		// null, so later queries bind an empty string rather than null.
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sPhaseAction = (String) this.getAttribute("PhaseAction");
		if(sSerialNo == null) sSerialNo = "";
		if(sPhaseAction == null) sPhaseAction = "";
		
		//	返回的信息
		String sReturnValue = "success";
		
		// These three are reused for several queries in turn; each query closes its result set and
		// statement before the next one is prepared.
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		//	定义变量
		String sMaxSerialNo = "", sFlowNo = "", sPhaseNo = "", sPhaseState = "";
		// Empty defaults let string comparisons below run without null checks when a column or row
		// is missing.
		String sObjectNo = "", sObjectType = "", sRelativeCode = "", sCurrUserID = "";
		// sNextPhaseNo is the target phase stored on the task, sBackReason is the detailed opinion
		// text, and sXDCSUserId is the reviewer chosen for a return to 0020.
		String sNextPhaseNo = null, sBackReason = null, sXDCSUserId = null;
		
		// Any exception from here to the end of the signing block turns the result into "failure"
		// and triggers the rollback in finally.
		try{
			
			//1、获取相关属性
			sSql = "select FlowNo, PhaseNo, ObjectNo, ObjectType, UserId, PhaseOpinion as NextPhaseNo from Flow_Task where SerialNo = ?";
			// The task's PhaseOpinion column is read as NextPhaseNo; the checks below compare it
			// with phase codes such as "0015" and "0020", so it holds the phase the item is sent
			// to.
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sSerialNo);
			rs = pstmt.executeQuery();
			// When no task row matches, every field stays "" and the rest of run carries on with
			// empty keys.
			if(rs.next()){
				sFlowNo = rs.getString("FlowNo");
				sPhaseNo = rs.getString("PhaseNo");
				sObjectNo = rs.getString("ObjectNo");
				sObjectType = rs.getString("ObjectType");
				sCurrUserID = rs.getString("UserId");
				sNextPhaseNo = rs.getString("NextPhaseNo");
			}
			if(sFlowNo == null) sFlowNo = "";
			if(sPhaseNo == null) sPhaseNo = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sObjectType == null) sObjectType = "";
			if(sCurrUserID == null) sCurrUserID = "";
			if(sNextPhaseNo == null) sNextPhaseNo = "";
			rs.close();
			pstmt.close();
			
			//获取退回阶段意见。目的是判断是否为客户终止申请退回
			List<Object> ParamValueList = new ArrayList<Object>();
			ParamValueList.add(sObjectType);
			ParamValueList.add(sObjectNo);
			ParamValueList.add(sSerialNo);
			// Only the opinion written for this task serial is read. Every column lookup in these
			// maps upper-cases the name, as in "PHASEOPINION2".
			List<Map<String,Object>> FlowOpinionList = FlowPAMethod.getHashMapFromTable(" select PhaseOpinion2 from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Sqlca.getConnection());
			Map<String,Object> FlowOpinionMap = FlowOpinionList.get(0);
			sBackReason = (String) FlowOpinionMap.get("PhaseOpinion2".toUpperCase());
			// A null opinion becomes "", so indexOf below returns -1 and no termination branch
			// fires on it.
			if(sBackReason == null) sBackReason = "";
			
			//2、分状态授权
			//(1)获取申请对象对应的最大流水号
			sSql = " select Max(SerialNo) as MaxSerialNo from Flow_Task where ObjectType = ? and ObjectNo = ?";
			// The object's newest task serial is the task that later gets DealFlag set or a new
			// handler. Max compares serials as stored, so it picks the highest in the column's
			// sort order.
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(1, sObjectType);
			pstmt.setString(2, sObjectNo);
			rs = pstmt.executeQuery();
			if(rs.next()){
				sMaxSerialNo = rs.getString("MaxSerialNo");
			}
			rs.close();
			pstmt.close();
			
			//(2)校验当前用户的审批权限
			GetApproveAuthCheck getApproveAuthCheck = new GetApproveAuthCheck();
			// The check gets the same task, user, phase and action as run; its result is compared
			// below only with "Y" and "N", ignoring case.
			getApproveAuthCheck.setAttribute("ObjectType", sObjectType);
			getApproveAuthCheck.setAttribute("ObjectNo", sObjectNo);
			getApproveAuthCheck.setAttribute("SerialNo", sSerialNo);
			getApproveAuthCheck.setAttribute("UserId", sCurrUserID);
			getApproveAuthCheck.setAttribute("PhaseNo", sPhaseNo);
			getApproveAuthCheck.setAttribute("PhaseAction", sPhaseAction);
			String sApproveAuthCheckResult = (String) getApproveAuthCheck.run(Sqlca);
			
			// These blocks are separate ifs, so a later match overwrites an earlier one; for
			// example "客户要求终止申请" always ends as "3". If no action matches, the code stays "" and
			// the mapping lookup searches for RelativeCode "".
			if("提交任务".equals(sPhaseAction) || "审核通过".equals(sPhaseAction) || FlowConstant.PhaseChoice_Agree.equals(sPhaseAction) || "完成签约".equals(sPhaseAction) || "同意".equals(sPhaseAction)) {
				// Code "1" marks forward moves. For example "完成签约" at 0080 gives "1"; the mapped
				// status is written first and then replaced by the approval update in the signing
				// block.
				sRelativeCode = "1";
			}
			// A reject at 0030 gives "2" whatever the authority result. "2-5" is only reached when
			// the first branch fails and the check returned "N"; any other result, such as null,
			// matches neither "Y" nor "N".
			if(("审核拒绝".equals(sPhaseAction) && "Y".equalsIgnoreCase(sApproveAuthCheckResult) && "0020".equals(sPhaseNo)) 
						|| ("审核拒绝".equals(sPhaseAction) && "0030".equals(sPhaseNo)) || FlowConstant.PhaseChoice_Reject.equals(sPhaseAction)) {
				sRelativeCode = "2";
			} else if("审核拒绝".equals(sPhaseAction) && "N".equalsIgnoreCase(sApproveAuthCheckResult)) {
				// This branch does not test the phase, so a reject without authority at any phase
				// other than 0030 ends as "2-5".
				sRelativeCode = "2-5";
			}
			// "3" covers customer termination, either as an action or as a back reason containing
			// the phrase; "3-1" covers back to 0015 from 0030, back at 0020 with authority and
			// back at 0040; "3-2" covers back from 0030 to any other phase; "3-5" covers back
			// without authority. The order matters: a 0030 back never reaches "3-5".
			if(("审核退回".equals(sPhaseAction)&& sBackReason.indexOf("客户要求终止申请")!=-1 && "Y".equalsIgnoreCase(sApproveAuthCheckResult) && "0020".equals(sPhaseNo))
						|| ("审核退回".equals(sPhaseAction) && sBackReason.indexOf("客户要求终止申请")!=-1 && "0030".equals(sPhaseNo)) 
						|| "0040".equals(sPhaseNo) && FlowConstant.PhaseChoice_CustTerminateApply.equals(sPhaseAction)
						|| "0080".equals(sPhaseNo) && "客户要求终止申请".equals(sPhaseAction)
						|| "0085".equals(sPhaseNo) && "质检退回".equals(sPhaseAction)
						|| "客户要求终止申请".equals(sPhaseAction)) {
				// Example: "审核退回" at 0030 with a back reason containing "客户要求终止申请" gives "3" even
				// when the authority check returned "N". "质检退回" at 0085 also gives "3", but no
				// status is written at 0085.
				sRelativeCode = "3";
			} else if(("审核退回".equals(sPhaseAction) && sBackReason.indexOf("客户要求终止申请")==-1 && "Y".equalsIgnoreCase(sApproveAuthCheckResult) && "0020".equals(sPhaseNo)) 
						|| ("审核退回".equals(sPhaseAction) && sBackReason.indexOf("客户要求终止申请")==-1 && "0030".equals(sPhaseNo) && "0015".equals(sNextPhaseNo)) 
						|| "0040".equals(sPhaseNo) && FlowConstant.PhaseChoice_Back.equals(sPhaseAction)) {
				// Example: "审核退回" at 0030 with no termination phrase and NextPhaseNo "0015" gives
				// "3-1"; the same action with NextPhaseNo "0020" falls through to "3-2".
				sRelativeCode = "3-1";
			} else if(("审核退回".equals(sPhaseAction) && sBackReason.indexOf("客户要求终止申请")==-1 && "0030".equals(sPhaseNo)) && !"0015".equals(sNextPhaseNo)) {
				// Unlike "3-1" at 0020, this branch ignores the authority result.
				sRelativeCode = "3-2";
			} else if("审核退回".equals(sPhaseAction) && "N".equalsIgnoreCase(sApproveAuthCheckResult)) {
				sRelativeCode = "3-5";
			} 

			//3、更新业务状态（质检阶段不更新）
			if("0085".equals(sPhaseNo)) {
			} else {
				// Matches comma-delimited lists in BankNo and ItemDescribe. For example, FlowNo
				// PA0100 builds "%,PA0100,%", which matches ",PA0090,PA0100,". A list entry is
				// only found if it has a comma on both sides.
				sPhaseState = getStateFromMapping(sFlowNo, sPhaseNo, sRelativeCode, Sqlca);
				// If no mapping row matches, Status is written as "".
				UpdateBAstatus(Sqlca.getConnection(), sPhaseState, sObjectType, sObjectNo, sSerialNo);
			}

			//4、调用外呼接口
			
			// 获取该阶段是否需要外呼
			ParamValueList.removeAll(ParamValueList);
			// ParamValueList was cleared just above by removing all of its own elements. The new
			// status is looked up as an item of CodeNo "FlowStatus" among rows marked YesNo_1. At
			// 0085 sPhaseState is still "", so the lookup uses ItemNo "".
			ParamValueList.add("FlowStatus");
			ParamValueList.add(sPhaseState);
			ParamValueList.add(FlowConstant.YesNo_1);
			List<Map<String,Object>> CodeLibraryList = FlowPAMethod.getHashMapFromTable("select Attribute2 from Code_Library where CodeNo = ? and ItemNo = ? and IsInuse = ?", ParamValueList, Sqlca.getConnection());
			Map<String,Object> CodeLibraryMap = CodeLibraryList.get(0);
			// Attribute2 of the status row decides both whether a push happens and, in
			// initTelTransResult, which call-centre phase is recorded.
			String sAttribute2 = (String) CodeLibraryMap.get("Attribute2".toUpperCase());
			// The push runs only when the status row carries a non-empty Attribute2. Push errors
			// and recording errors are both printed and swallowed, so they never turn run into
			// "failure". The result is still recorded after an exception, with success false and a
			// null code and message.
			if(!(sAttribute2==null || "".equals(sAttribute2))){
	      		// These defaults are what gets recorded when init or send throws before the result
	      		// getters run.
	      		boolean bIsSucc = false;
	      		String sTransCode = null;
	      		String sTransMsg = null;
	      		TelmarketSubmitFlow telmarketSubmitFlow = null;
	      		try {
	              // The service receives the apply number, its object type and, under the key
	              // "PhaseNo", the new business status rather than the flow phase.
	              telmarketSubmitFlow = new TelmarketSubmitFlow();
	              HashMap<String,Object> parameters = new HashMap<String,Object>();
	              parameters.put("ApplyNo", sObjectNo);
	              parameters.put("ObjectType", sObjectType);
	              parameters.put("PhaseNo", sPhaseState);
	              // Calls run in this order: init with the parameters and connection, send, then
	              // the success flag and feedback getters.
	              telmarketSubmitFlow.init(parameters, Sqlca.getConnection());
	              telmarketSubmitFlow.send();
	              bIsSucc = telmarketSubmitFlow.issucess();
	              sTransCode = telmarketSubmitFlow.getFeedBackCode();
	              sTransMsg = telmarketSubmitFlow.getFeedBackMsg();
	            } catch (Exception e) {
	              e.printStackTrace();
	              bIsSucc = false;
	            } finally {
		            // Recording sits in finally so a row is written for every push attempt,
		            // successful or not.
		            try {
						//入库
			    		initTelTransResult(sObjectType, sObjectNo, sSerialNo, sPhaseState, bIsSucc, sTransCode, sTransMsg, Sqlca.getConnection());
					} catch (Exception e) {
						e.printStackTrace();
					}
	            }
			}
			
			//5、P2P信贷管理流程
			if("PA0100".equals(sFlowNo)) {
				//审核通过，待复核时更新下个阶段所在任务的人
				if("0020".equals(sPhaseNo) && "审核通过".equals(sPhaseAction)) {
					// This reassignment applies only to an approval at 0020 in flow PA0100, which
					// creates the newest task at 0030.
					ParamValueList.removeAll(ParamValueList);
					ParamValueList.add(sObjectType);
					ParamValueList.add(sObjectNo);
					ParamValueList.add("0030");
					ParamValueList.add(sMaxSerialNo);
					// The inner ordered query is needed because RowNum is assigned before "order
					// by" at the same level. The newest task is excluded, leaving the latest
					// earlier 0030 task.
					List<Map<String,Object>> FlowTaskZXSCList = FlowPAMethod.getHashMapFromTable("select * from (select * from Flow_Task where ObjectType = ? and ObjectNo = ? and PhaseNo = ? and SerialNo != ? order by SerialNo desc) where RowNum = 1", ParamValueList, Sqlca.getConnection());
					// This task's PhaseOpinion holds the phase that earlier 0030 task sent the
					// item to, read the same way as NextPhaseNo above.
					Map<String,Object> FlowTaskZXSCMap = FlowTaskZXSCList.get(0);
					String sZKFHUserId = (String) FlowTaskZXSCMap.get("UserId".toUpperCase());
					String sBackPhaseNo = (String) FlowTaskZXSCMap.get("PhaseOpinion".toUpperCase());
					if(sZKFHUserId == null) sZKFHUserId = "";
					// If that earlier 0030 task sent the item back to 0020, the new 0030 task goes
					// back to the same reviewer.
					if("0020".equals(sBackPhaseNo)) {
						// IsTaskPush gates the reassignment; when it returns false the newest task
						// keeps its current handler.
						boolean isTaskPush = FlowPAMethod.IsTaskPush(sFlowNo, "0030", sZKFHUserId, Sqlca);
						if(isTaskPush) {
							updateOperateUser(sMaxSerialNo, sZKFHUserId, Sqlca);
						}
					}
				}
				
				if(!("PA0100".equals(sFlowNo) && "0020".equals(sPhaseNo) && "审核拒绝".equals(sPhaseAction) && "Y".equalsIgnoreCase(sApproveAuthCheckResult))
						&& !("PA0100".equals(sFlowNo) && "0030".equals(sPhaseNo) && "审核拒绝".equals(sPhaseAction))
						&& "0040".equals(sPhaseNo)
						&& FlowConstant.PhaseChoice_Reject.equals(sPhaseAction)) {
				}
				
				// The call only inserts when this task's detailed opinion contains "提供虚假资料"; any
				// other reject leaves Black_Info untouched.
				if("PA0100".equals(sFlowNo) && ("审核拒绝".equals(sPhaseAction) || FlowConstant.PhaseChoice_Reject.equals(sPhaseAction))) {
					//审核拒绝时，提供虚假资料的客户录入黑名单
					initBlackList(sObjectType, sObjectNo, sSerialNo, Sqlca.getConnection());
				}
			}

			//终止申请或退回时，更新任务处理标志并重新指派任务处理人
			if(("PA0100".equals(sFlowNo) && "0020".equals(sPhaseNo) && "审核退回".equals(sPhaseAction) && "Y".equalsIgnoreCase(sApproveAuthCheckResult))
					|| ("PA0100".equals(sFlowNo) && "0030".equals(sPhaseNo) && "审核退回".equals(sPhaseAction))
					|| ("0040".equals(sPhaseNo) && (FlowConstant.PhaseChoice_Back.equals(sPhaseAction) || FlowConstant.PhaseChoice_CustTerminateApply.equals(sPhaseAction)))
					|| ("0080".equals(sPhaseNo) && "客户要求终止申请".equals(sPhaseAction))) {
				// This block also runs for flows other than PA0100 through the 0040 and 0080
				// conditions. Example: any flow at 0080 with "客户要求终止申请" gets DealFlag "1" on its
				// newest task, but none of the reassignments below, since each requires PA0100.
				if(IsNeedUpdateDL(sObjectType, sObjectNo, sSerialNo, sPhaseAction, Sqlca.getConnection())) {
					UpdateDL(Sqlca, sMaxSerialNo, sObjectNo, sObjectType);
				}

				// The list now keys the newest task by object and serial.
				ParamValueList.removeAll(ParamValueList);
				ParamValueList.add(sObjectType);
				ParamValueList.add(sObjectNo);
				ParamValueList.add(sMaxSerialNo);
				// Reassigns to the acting user only when the newest task is still in the current
				// phase.
				List<Map<String,Object>> maxFlowTaskList = FlowPAMethod.getHashMapFromTable(" select PhaseNo from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Sqlca.getConnection());
				Map<String,Object> maxFlowTaskMap = maxFlowTaskList.get(0);
				String sMaxPhaseNo = (String) maxFlowTaskMap.get("PhaseNo".toUpperCase());
				if(sMaxPhaseNo == null) sMaxPhaseNo = "";
				if("PA0100".equals(sFlowNo) && sPhaseNo.equals(sMaxPhaseNo)) {
					// The acting user gets the newest task only if IsTaskPush allows it for that
					// phase and the task is still held by "OPS", as updateOperateUser requires.
					boolean isTaskPush = FlowPAMethod.IsTaskPush(sFlowNo, sMaxPhaseNo, sCurrUserID, Sqlca);
					if(isTaskPush) {
						updateOperateUser(sMaxSerialNo, sCurrUserID, Sqlca);
					}
				}
				
				// Example: PA0100, 0030, "审核退回", NextPhaseNo "0020". The newest task is at 0020,
				// so the same-phase block above skips, and this block picks the last 0020
				// reviewer.
				if(("PA0100".equals(sFlowNo) && "0030".equals(sPhaseNo) && "审核退回".equals(sPhaseAction) && "0020".equals(sNextPhaseNo))) {
					//退回到0020阶段时，指派给最近处理该阶段的人员
					sSql = " select UserId from Flow_Task where ObjectType = ? and ObjectNo = ? and PhaseNo = ? and EndTime is not null order by EndTime desc";
					// Rows are ordered by EndTime descending and only the first is read, so the
					// user who most recently finished 0020 is chosen. With no finished 0020 task,
					// "" is passed to IsTaskPush.
					pstmt = Sqlca.getConnection().prepareStatement(sSql);
					pstmt.setString(1, sObjectType);
					pstmt.setString(2, sObjectNo);
					pstmt.setString(3, "0020");
					rs = pstmt.executeQuery();
					if(rs.next()){
						sXDCSUserId = rs.getString("UserId");
					}
					if(sXDCSUserId == null) sXDCSUserId = "";
					rs.close();
					pstmt.close();
					boolean isTaskPush = FlowPAMethod.IsTaskPush(sFlowNo, "0020", sXDCSUserId, Sqlca);
					if(isTaskPush) {
						updateOperateUser(sMaxSerialNo, sXDCSUserId, Sqlca);
					}
				}else if("PA0100".equals(sFlowNo) && "0040".equals(sPhaseNo) && FlowConstant.PhaseChoice_Back.equals(sPhaseAction)){
					// If the newest task is also at 0040, the same-phase block above may already
					// have assigned sCurrUserID; this second call then finds no task held by "OPS"
					// and changes nothing.
					boolean isTaskPush = FlowPAMethod.IsTaskPush(sFlowNo, "0040", sCurrUserID, Sqlca);
					if(isTaskPush){
						updateOperateUser(sMaxSerialNo, sCurrUserID, Sqlca);
					}
				}
			}
			//完成签约后，更新批准金额和期限，将业务申请置为批准，并生成挂牌项目
			if("0080".equals(sPhaseNo) && "完成签约".equals(sPhaseAction)){
				
				//更新批准金额和批准期限
				updateBAApprove(sObjectType, sObjectNo, Sqlca.getConnection());
				
				//将此业务申请置为批准
				sSql = " update Business_Apply set Status = ?, ApproveStatus = ?, Updated_By = ?, Updated_Date = sysdate where SerialNo = ?";
				// updateBAApprove runs first so the approved amount and term are in place. This
				// update overwrites the Status written from the mapping and also sets
				// ApproveStatus and Updated_By. putOnSaleP2P, which follows, commits all pending
				// work on the connection, including every earlier update in run.
				FlowPAMethod.executeUpdate(sSql, Sqlca.getConnection(), FlowConstant.FlowStatus_008010, FlowConstant.ApproveStatus_1000, sCurrUserID, sObjectNo);
				
				//生成一份挂牌项目
				putOnSaleP2P(sObjectNo, sCurrUserID, Sqlca);
				
				
			}
			
		} catch(Exception e){
			// The return value is fixed before the finally block runs its rollback. Work already
			// committed inside putOnSaleP2P is not undone.
			e.printStackTrace();
			sReturnValue = "failure";
			// Returning here still runs finally, which sees "failure" and rolls back.
			return sReturnValue;
		} finally{
			//失败时回滚
			if("failure".equalsIgnoreCase(sReturnValue)){
				if(rs != null) rs = null;
				if(pstmt != null) pstmt = null;
				Sqlca.rollback();
			}
		}
		
		// On success run does not commit; the only commit in these methods is the one in
		// putOnSaleP2P.
		return sReturnValue;
	}
	
	/**
	 * Returns false only for a PA0100 back from 0030 to 0020; every other case updates DealFlag.
	 */
	public boolean IsNeedUpdateDL(String ObjectType, String ObjectNo, String SerialNo, String PhaseAction, Connection Conn) throws Exception {
		
		//定义变量
		boolean bIsNeedUpdateDL = true;
		String sFlowNo = null, sPhaseNo = null, sNextPhaseNo = null, sPhaseOpinion1 = null , sPhaseOpinion2 = null;
		
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(ObjectType);
		ParamValueList.add(ObjectNo);
		ParamValueList.add(SerialNo);
		// The task row is keyed by object and serial; PhaseOpinion is again read as the target
		// phase.
		List<Map<String,Object>> FlowTaskList = FlowPAMethod.getHashMapFromTable("select FlowNo, PhaseNo, PhaseOpinion as NextPhaseNo, PhaseOpinion2 as BackReason from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Conn);
		Map<String,Object> FlowTaskMap = FlowTaskList.get(0);
		sFlowNo = (String) FlowTaskMap.get("FlowNo".toUpperCase());
		sPhaseNo = (String) FlowTaskMap.get("PhaseNo".toUpperCase());
		sNextPhaseNo = (String) FlowTaskMap.get("NextPhaseNo".toUpperCase());
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sNextPhaseNo == null) sNextPhaseNo = "";
		
		//获取阶段意见
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(ObjectType);
		ParamValueList.add(ObjectNo);
		ParamValueList.add(SerialNo);
		List<Map<String,Object>> FlowOpinionList = FlowPAMethod.getHashMapFromTable("select PhaseOpinion1, PhaseOpinion2 from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ? order by OpinionNo desc", ParamValueList, Conn);
		Map<String,Object> FlowOpinionMap = FlowOpinionList.get(0);
		sPhaseOpinion1 = (String) FlowOpinionMap.get("PhaseOpinion1".toUpperCase());
		sPhaseOpinion2 = (String) FlowOpinionMap.get("PhaseOpinion2".toUpperCase());
		if(sPhaseOpinion1 == null) sPhaseOpinion1 = "";
		if(sPhaseOpinion2 == null) sPhaseOpinion2 = "";
		
		// The action comes from the caller, while flow, phase and target come from the row.
		// Example: PA0100, 0030, "审核退回", target "0015" still returns true.
		if("PA0100".equals(sFlowNo) && "0030".equals(sPhaseNo) && "审核退回".equals(PhaseAction) && "0020".equals(sNextPhaseNo)) {
			//0030阶段退回到0020阶段时，不更新处理标志
			bIsNeedUpdateDL = false;
		}
		
		return bIsNeedUpdateDL;
	}
	
	//更新任务处理标志
	public void UpdateDL(Transaction Sqlca, String sMaxSerialNo, String sObjectNo, String sObjectType) throws Exception {
		
		//定义变量
		String sSql = null;
		PreparedStatement pstmt = null;
		
		// Only the task matching all three keys is flagged; a serial that belongs to another
		// object updates no row.
		sSql = " update Flow_Task set DealFlag = ? where ObjectType = ? and ObjectNo = ? and SerialNo = ?";
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		// DealFlag "1" is the only value this method writes.
		pstmt.setString(1,"1");
		pstmt.setString(2, sObjectType);
		pstmt.setString(3, sObjectNo);
		pstmt.setString(4,sMaxSerialNo);
		pstmt.executeUpdate();
		pstmt.close();
	}
	
	//更新业务状态
	public void UpdateBAstatus(Connection conn, String Status, String ObjectType, String ObjectNo, String SerialNo) throws Exception {
		
		//定义变量
		String sSql = null;
		
		//更新信贷管理流程
		sSql = " update Business_Apply set Status = ?, Updated_Date = sysdate where SerialNo = ?";
		// Business_Apply is keyed by SerialNo, which receives ObjectNo here, so the apply number
		// and the object number are the same value.
		FlowPAMethod.execute(sSql, conn, Status, ObjectNo);
		
		//更新信贷管理流程所在岗位
		UpdateBAPhase(ObjectType, ObjectNo, SerialNo, conn);
		
	}
	
	//更新信贷管理流程所在岗位
	public void UpdateBAPhase(String ObjectType, String ObjectNo, String SerialNo, Connection conn) throws Exception {
 
		//定义变量
		List<Object> ParamValueList;
		List<Map<String,Object>> FlowTaskList;
		Map<String,Object> FlowTaskMap;
		String sFlowNo = null, sPhaseNo = null, sPhaseName = null, sPhaseAction = null;
		String sSql = null;
		
		//获取信息
		ParamValueList = new ArrayList<Object>();
		// An empty or null ObjectType is looked up as "PA0100".
		ParamValueList.add(ObjectType!=null && !"".equals(ObjectType) ? ObjectType : "PA0100");
		// The phase fields come from the task named by SerialNo, which in run is the acted-on task
		// rather than the newest one.
		ParamValueList.add(ObjectNo);
		ParamValueList.add(SerialNo);
		FlowTaskList = FlowPAMethod.getHashMapFromTable("select FlowNo, PhaseNo, PhaseName, PhaseAction from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, conn);
		FlowTaskMap = FlowTaskList.get(0);
		sFlowNo = (String) FlowTaskMap.get("FlowNo".toUpperCase());	//流程编号
		sPhaseNo = (String) FlowTaskMap.get("PhaseNo".toUpperCase());	//岗位编号
		sPhaseName = (String) FlowTaskMap.get("PhaseName".toUpperCase());	//岗位名称
		sPhaseAction = (String) FlowTaskMap.get("PhaseAction".toUpperCase());	//当前执行动作

		//更新岗位信息
		sSql = " update Business_Apply set FlowNo = ?, PhaseNo = ?, PhaseName = ? where SerialNo = ?";
		// FlowNo, PhaseNo and PhaseName are copied from the task row as read, so missing values
		// are written as null.
		FlowPAMethod.execute(sSql, conn, sFlowNo, sPhaseNo, sPhaseName, ObjectNo);
		
	}

	//获取变更后业务状态
	public String getStateFromMapping(String FlowNo, String PhaseNo, String RelativeCode, String ItemAttribute, Transaction Sqlca) throws Exception {
		
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		//定义变量
		String sReturn = null;
		
		// Only "" skips the ItemAttribute filter. Null takes the filtered query, and in SQL "=
		// null" matches no row. Parameter 5 may be bound before 1 to 4 because JDBC binds by
		// index.
		if(!"".equals(ItemAttribute)) {
			sSql = " select Attribute1 from Code_Library where CodeNo = ? and BankNo like ? and ItemDescribe like ? and RelativeCode = ? and ItemAttribute = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
			pstmt.setString(5, ItemAttribute);
		} else {
			sSql = " select Attribute1 from Code_Library where CodeNo = ? and BankNo like ? and ItemDescribe like ? and RelativeCode = ?";
			pstmt = Sqlca.getConnection().prepareStatement(sSql);
		}
		// The CodeNo value is matched exactly as stored, spelling included.
		pstmt.setString(1, "StatusTalbeMapping");
		pstmt.setString(2, "%,"+FlowNo+",%");
		pstmt.setString(3, "%,"+PhaseNo+",%");
		// RelativeCode is compared with "=", so "3-1" never matches a row coded "3", and an empty
		// code matches only rows with an empty RelativeCode.
		pstmt.setString(4, RelativeCode);
		rs = pstmt.executeQuery();
		// Only the first matching row is used. When several rows match, which one wins depends on
		// database order.
		if(rs.next()){
			// Attribute1 of the matching mapping row holds the new business status.
			sReturn = rs.getString("Attribute1");
		}
		// No matching row or a null Attribute1 both give "".
		if(sReturn == null) sReturn = "";
		rs.close();
		pstmt.close();
		
		//返回结果
		return sReturn;
		
	}
	
	//获取变更后业务状态
	public String getStateFromMapping(String FlowNo, String PhaseNo, String RelativeCode, Transaction Sqlca) throws Exception {
		// This overload passes "", so the ItemAttribute filter is never applied to calls that use
		// it, including the one in run.
		return getStateFromMapping(FlowNo, PhaseNo, RelativeCode, "", Sqlca);
}
	
	//更新任务所操作的客户经理
	public void updateOperateUser(String SerialNo, String UserId, Transaction Sqlca) throws SQLException{
		
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		//定义变量
		String sUserName = null, sBelongOrg = null, sOrgName = null;
		
		//获取用户信息
		sSql = " select UI.UserId as UserId, UI.UserName as UserName, UI.BelongOrg as BelongOrg, OI.OrgName OrgName from User_Info UI, Org_Info OI "
				+ " where UI.UserId = ? and UI.BelongOrg = OI.OrgId";
		// The inner join requires the user's BelongOrg to exist in Org_Info; otherwise no row
		// comes back and the org fields are written as "".
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, UserId);
		rs = pstmt.executeQuery();
		if(rs.next()){
			sUserName = rs.getString("UserName");
			sBelongOrg = rs.getString("BelongOrg");
			sOrgName = rs.getString("OrgName");
		}
		if(sUserName == null) sUserName = "";
		if(sBelongOrg == null) sBelongOrg = "";
		if(sOrgName == null) sOrgName = "";
		rs.close();
		pstmt.close();
		
		//更新对应任务的责任人信息
		sSql = " update Flow_Task set UserId = ?, UserName = getUserName(?), OrgId = ?, OrgName = ?, ActualBeginTime = ?"
				+ " where SerialNo = ? and UserId = ?";
		// The user name is filled by the database function getUserName from the same UserId.
		pstmt = Sqlca.getConnection().prepareStatement(sSql);
		pstmt.setString(1, UserId);
		pstmt.setString(2, UserId);
		pstmt.setString(3, sBelongOrg);
		pstmt.setString(4, sOrgName);
		// ActualBeginTime is set to the current date and time in StringFunction's string form.
		pstmt.setString(5, StringFunction.getTodayNow());
		pstmt.setString(6, SerialNo);
		// Only a task still held by "OPS" is reassigned. A task already given to a person is left
		// alone, so calling this twice for the same task changes it only once.
		pstmt.setString(7, "OPS");
		pstmt.executeUpdate();
		pstmt.close();
		
	}
	
	//根据合同信息生成一笔挂牌项目（Project_Info），成功提交，失败回滚
	public void putOnSaleP2P(String SerialNo, String UserId, Transaction Sqlca) throws Exception {
		
		String sSelectSql = null, sInsertSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		//定义返回值
		boolean bReturn = false;
		
		//定义变量
		String sContractId = null, sProjectName = null, sPurpose = null, sGranantee = null, sGranantorName = null;
		// JDBC getInt and getDouble return 0 for SQL NULL, so missing values are stored as 0.
		int iLoanTerm = 0;
		double dLoanRate = 0, dLoanAmount = 0;
		String sPaymentMethod = null;
		
		try {
			//获取相关信息
			sSelectSql = " select SerialNo as ContractId, getBusinessName(BusinessType) as ProjectName, LoanTerm, " + " BusinessRate as LoanRate, BusinessSum as LoanAmount, RepaymentMethod as PaymentMethod, " + "Purpose, EntName as Granantee, getCustomerName(EntName) as GranantorName from Business_Contract " + " where RelativeSerialNo = ?";
			// The contract is found by RelativeSerialNo equal to the apply number. With no
			// contract the insert still runs, with null text fields and zero amounts.
			pstmt = Sqlca.getConnection().prepareStatement(sSelectSql);
			pstmt.setString(1, SerialNo);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				sContractId = rs.getString("ContractId");
				sProjectName = rs.getString("ProjectName");
				iLoanTerm = rs.getInt("LoanTerm");
				dLoanRate = rs.getDouble("LoanRate");
				dLoanAmount = rs.getDouble("LoanAmount");
				sPaymentMethod = rs.getString("PaymentMethod");
				sPurpose = rs.getString("Purpose");
				sGranantee = rs.getString("Granantee");
				sGranantorName = rs.getString("GranantorName");
			}
			rs.close();
			pstmt.close();
			
			//新增数据
			String sProjectSerialNo = DBKeyHelp.getSerialNo("Project_Info", "SerialNo", Sqlca);
			// The project serial comes from DBKeyHelp on the same Transaction just before this
			// insert.
			sInsertSql = " insert into Project_Info" + "(" + "SerialNo, ProjectName, LoanTerm, LoanRate, LoanAmount, PaymentMethod, Status, "
					+ "BeginTime, OperateUser, ContractId, Granantee, TradeFee, " + "ProjectDes, OperateTime, Operate, LoanPurpose, GranantorName"
					+ ") values(?, ?, ?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?, " + "?, ?, ?, ?, ?" + ")";
			pstmt = Sqlca.getConnection().prepareStatement(sInsertSql);
			pstmt.setString(1, sProjectSerialNo);
			pstmt.setString(2, sProjectName);
			pstmt.setInt(3, iLoanTerm);
			pstmt.setDouble(4, dLoanRate);
			pstmt.setDouble(5, dLoanAmount);
			pstmt.setString(6, sPaymentMethod);
			// New projects start with Status "0"; the fields bound to null stay empty until filled
			// in later.
			pstmt.setString(7, "0");
			pstmt.setString(8, null);
			pstmt.setString(9, null);
			pstmt.setString(10, sContractId);
			pstmt.setString(11, sGranantee);
			pstmt.setString(12, null);
			pstmt.setString(13, null);
			// OperateTime gets today's date string.
			pstmt.setString(14, StringFunction.getToday());
			pstmt.setString(15, null);
			pstmt.setString(16, sPurpose);
			pstmt.setString(17, sGranantorName);
			pstmt.executeUpdate();
			pstmt.close();
			
			bReturn = true;
		} catch (Exception e) {
			e.printStackTrace();
			bReturn = false;
			// The exception is rethrown after finally has rolled back, so run sees it and returns
			// "failure".
			throw e;
		} finally{
			// commit and rollback act on the whole Transaction, so they also apply to every
			// uncommitted update run made before calling here.
			if(bReturn) {
				Sqlca.commit();
			} else {
				Sqlca.rollback();
			}
			if (rs != null) rs = null;
			if (pstmt != null) pstmt = null;
		}
		
	}
	
	/**
	 * 功能说明： 记录外呼结果
	 * @param ObjectType： 对象类型
	 * @param ObjectNo：对象编号
	 * @param SerialNo：当前流水号
	 * @param ApplyStatus：业务状态
	 * @param isSucc：外呼是否成功
	 * @param TransCode：调用平台的返回码
	 * @param TransMsg：调用平台的返回信息
	 * @param Conn
	 * @throws Exception
	 */
	public void initTelTransResult(String ObjectType, String ObjectNo, String SerialNo, String ApplyStatus, boolean isSucc, String TransCode, String TransMsg, Connection Conn) throws Exception {

		List<Object> ParamValueList;
		List<Map<String,Object>> FlowTaskList, UserInfoList;
		Map<String,Object> FlowTaskMap, UserInfoMap;
		
		//获取当前业务流水对应的FlowNo，PhaseNo
		ParamValueList = new ArrayList<Object>();
		ParamValueList.add(ObjectType);
		ParamValueList.add(ObjectNo);
		ParamValueList.add(SerialNo);
		// The task row supplies the flow, phase and user stored with the push result.
		FlowTaskList = FlowPAMethod.getHashMapFromTable(" select FlowNo, PhaseNo, UserId from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Conn);
		FlowTaskMap = FlowTaskList.get(0);
		String sFlowNo = (String) FlowTaskMap.get("FlowNo".toUpperCase());
		String sPhaseNo = (String) FlowTaskMap.get("PhaseNo".toUpperCase());
		String sUserId = (String) FlowTaskMap.get("UserId".toUpperCase());
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sUserId == null) sUserId = "";
		
		//获取当前用户对应组织
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sUserId);
		// The task user's BelongOrg is recorded as the input organisation.
		UserInfoList = FlowPAMethod.getHashMapFromTable(" select BelongOrg from User_Info where UserId = ?", ParamValueList, Conn);
		UserInfoMap = UserInfoList.get(0);
		String sBelongOrg = (String) UserInfoMap.get("BelongOrg".toUpperCase());
		if(sBelongOrg == null) sBelongOrg = "";
		
		//获取对应的电话营销阶段
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add("FlowStatus");
		ParamValueList.add(ApplyStatus);
		ParamValueList.add(FlowConstant.YesNo_1);
		// This is the same Attribute2 lookup run used to decide on the push, so TelPhaseNo records
		// the call-centre phase that triggered it.
		List<Map<String,Object>> CodeLibraryList = FlowPAMethod.getHashMapFromTable("select Attribute2 from Code_Library where CodeNo = ? and ItemNo = ? and IsInuse = ?", ParamValueList, Conn);
		Map<String,Object> CodeLibraryMap = CodeLibraryList.get(0);
		String sTelPhaseNo = (String) CodeLibraryMap.get("Attribute2".toUpperCase());

		//执行入库操作
		String sSql = " insert into TelTrans_Result"
				+ "(SerialNo, ObjectType, ObjectNo, TaskNo, FlowNo, PhaseNo, FlowStatus, TelPhaseNo, IsSucc, TransCode, TransMsg, InputUserId, InputOrgId, InputDate, InputTime) "
				+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The serial number is taken through a new Transaction over the same connection, so it
		// shares the caller's uncommitted work.
		String sTransResultSerialNo = DBKeyHelp.getSerialNo("TelTrans_Result", "SerialNo", new Transaction(Conn));
		// isSucc is stored as "1" or "0". InputDate holds the date and InputTime holds the date
		// and time.
		FlowPAMethod.executeUpdate(sSql, Conn, sTransResultSerialNo, ObjectType, ObjectNo, SerialNo, sFlowNo, sPhaseNo, ApplyStatus, sTelPhaseNo, isSucc?"1":"0", TransCode, TransMsg,
				sUserId, sBelongOrg , StringFunction.getToday(), StringFunction.getTodayNow());
	}

	//更新业务申请的批准金额和批准期限
	public void updateBAApprove(String ObjectType, String ObjectNo, Connection Conn) throws SQLException{
		
		String sSql = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		//定义变量
		double dBusinessSum = 0;
		int iLoanTerm = 0;
		
		//根据业务编号查询申请时的金额，期限
		sSql = " select BusinessSum, LoanTerm from Business_Apply where SerialNo = ?";
		pstmt = Conn.prepareStatement(sSql);
		// The apply's own amount and term are the fallbacks when no approval opinion supplies
		// them.
		rs = FlowPAMethod.getResultSet(pstmt, ObjectNo);
		if(rs.next()) {
			dBusinessSum = rs.getDouble("BusinessSum");
			iLoanTerm = rs.getInt("LoanTerm");
		}
		rs.close();
		pstmt.close();
		
		/**
		 * 根据对象类型编号查询审批意见表中同意对应的金额，期限
		 * 审批金额不能为空
		 */
		double dApproveSum = 0;
		int iApproveTerm = 0;
		// The inner ordered query picks the latest agree opinion with a positive amount; RowNum is
		// applied outside because it is assigned before ordering at the same level.
		sSql = " select BusinessSum, LoanTerm from "
				+ "(select OpinionNo, BusinessSum, LoanTerm from Flow_Opinion where ObjectType = ? and ObjectNo = ? and PhaseChoice = ? and BusinessSum is not null and BusinessSum > 0 order by OpinionNo desc) "
				+ "where RowNum = 1";
		pstmt = Conn.prepareStatement(sSql);
		rs = FlowPAMethod.getResultSet(pstmt, ObjectType, ObjectNo, FlowConstant.PhaseChoice_Agree);
		if(rs.next()) {
			dApproveSum = rs.getDouble("BusinessSum");
			iApproveTerm = rs.getInt("LoanTerm");
		}
		// Example: apply 80000 over 12, latest agree opinion 50000 with a null LoanTerm. getInt
		// gives 0, so the result is 50000 over 12; with no agree opinion at all it stays 80000
		// over 12.
		if(dApproveSum == 0) dApproveSum = dBusinessSum;
		if(iApproveTerm == 0) iApproveTerm = iLoanTerm;
		rs.close();
		pstmt.close();
		
		//更新业务申请表中的批准金额和贷款，期限金额
		sSql = " update Business_Apply set ApproveSum = ?, LoanSum = ?, ApproveTerm = ? where SerialNo = ?";
		// LoanSum is set equal to ApproveSum.
		FlowPAMethod.executeUpdate(sSql, Conn, dApproveSum, dApproveSum, iApproveTerm, ObjectNo);
		
	}
	
	/**
	 * 阶段意见中包含“提供虚假资料”时，将申请客户录入黑名单（已存在有效记录时不重复录入）
	 */
	public void initBlackList(String ObjectType, String ObjectNo, String SerialNo, Connection Conn) throws Exception{

		String sSql = "";
		
		List<Object> ParamValueList = new ArrayList<Object>()							;
		
		//获取当前操作岗位操作人员，用于记录录入人员和录入机构
		ParamValueList.add(ObjectType);
		ParamValueList.add(ObjectNo);
		ParamValueList.add(SerialNo);
		// The acting task's user and organisation become the blacklist entry's input user and
		// organisation.
		List<Map<String,Object>> flowTaskList = FlowPAMethod.getHashMapFromTable(" select UserId, OrgId from Flow_Task where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Conn);
		Map<String,Object> flowTaskMap = flowTaskList.get(0)							;
		String sUserId = (String) flowTaskMap.get("UserId".toUpperCase())				;
		String sOrgId = (String)  flowTaskMap.get("OrgId".toUpperCase())				;
		if(sUserId == null) sUserId = ""												;
		if(sOrgId == null) sOrgId = ""													;
		
		//获取阶段意见
		ParamValueList.removeAll(ParamValueList)										;
		ParamValueList.add(ObjectType)													;
		ParamValueList.add(ObjectNo)													;
		ParamValueList.add(SerialNo)													;
		List<Map<String,Object>> flowOpinionList = FlowPAMethod.getHashMapFromTable
				(" select OpinionNo, PhaseNo, PhaseChoice, PhaseOpinion1, PhaseOpinion2 from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ?", ParamValueList, Conn);
		Map<String,Object> flowOpinionMap = flowOpinionList.get(0)						;
		// Only the opinion written on this task is checked for the phrase.
		String sPhaseOpinion2 = (String) flowOpinionMap.get("PhaseOpinion2".toUpperCase());
		if(sPhaseOpinion2 == null) sPhaseOpinion2 = ""									;
		
		//若详细意见中包含提供虚假资料，则进行录入
		if(sPhaseOpinion2.indexOf("提供虚假资料")!=-1) {
			//根据申请流水号获取客户信息
			ParamValueList.removeAll(ParamValueList)									;
			ParamValueList.add(ObjectNo)												;
			List<Map<String,Object>> BAIndInfoList = FlowPAMethod.getHashMapFromTable
					(" select BA.CustomerId as CustomerId, CI.CustomerType as CustomerType, II.FullName as CustomerName, II.CertType as CertType, II.CertId as CertId "
							+ "from Business_Apply BA, Customer_Info CI, Ind_Info II where BA.SerialNo = ? and BA.CustomerId = II.CustomerId and CI.CustomerId = II.CustomerId", ParamValueList, Conn);
			Map<String,Object> BAIndInfoMap = BAIndInfoList.get(0)						;
			String sCustomerId = (String) BAIndInfoMap.get("CustomerId".toUpperCase())	;
			String sCustomerType = (String) BAIndInfoMap.get("CustomerType".toUpperCase());
			String sCustomerName = (String) BAIndInfoMap.get("CustomerName".toUpperCase());
			String sCertType = (String) BAIndInfoMap.get("CertType".toUpperCase())		;
			String sCertId = (String) BAIndInfoMap.get("CertId".toUpperCase())			;
			if(sCustomerId == null) sCustomerId = ""									;
			if(sCustomerType == null) sCustomerType = ""								;
			if(sCustomerName == null) sCustomerName = ""								;
			if(sCertType == null) sCertType = ""										;
			if(sCertId == null) sCertId = ""											;
			
			//添加黑名单前，先查询是否已存在该客户
			ParamValueList.removeAll(ParamValueList)									;
			ParamValueList.add(sCustomerId)												;
			ParamValueList.add(sCustomerName)											;
			ParamValueList.add(sCertId)													;
			ParamValueList.add(FlowConstant.YesNo_1)									;
			
			// AND binds tighter than OR, so a row counts when its CustomerId matches, or when both
			// name and certificate match, and in either case its Status is YesNo_1.
			List<Map<String,Object>> BlackInfoList = FlowPAMethod.getHashMapFromTable
					(" select SerialNo from Black_Info where (CustomerId = ? or CustomerName = ? and CertId = ?) and Status = ?", ParamValueList, Conn);
			Map<String,Object> BlackInfoMap = BlackInfoList.get(0);
			// Relies on an empty first map when no active row exists; a match skips the insert, so
			// the same customer is never blacklisted twice.
			if(BlackInfoMap.isEmpty()) {
				//录入黑名单
				sSql = " insert into Black_Info (SerialNo, Status, CustomerType, BeginDate, CustomerId, CustomerName, CertType, CertId, " 	+
						"Resources, AddinReason, InputUserId, InputOrgId, InputDate) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// The key comes from a new Transaction over the same connection, like the serial
				// in initTelTransResult.
				String sBlackInfoSerialNo = DBKeyHelp.getSerialNo("Black_Info", "SerialNo", new Transaction(Conn));
				// Source "03" and the fixed reason mark entries added by this flow, with Status
				// YesNo_1 as the active flag checked above.
				FlowPAMethod.executeUpdate(sSql, Conn, sBlackInfoSerialNo, FlowConstant.YesNo_1, sCustomerType, StringFunction.getToday(), sCustomerId, sCustomerName, sCertType, sCertId, 
						"03", "提供虚假资料", sUserId, sOrgId, StringFunction.getToday());
			}
		}
		
	}
	
}

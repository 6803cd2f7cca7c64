/*
 * Writes the final loan approval result to a business application and mirrors it on the P2P side.
 * For any result other than a pass, it takes the latest non-agree flow opinion and maps its reason
 * codes through Reason_Param to get the reason code to store. It then sets the approve status,
 * business date and reason, and calls GetConfirmContract with both connections. Both connections
 * are committed or rolled back together, and the P2P connection is then closed.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.ConnectionUtil;
import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.bank.bizlets.GetConfirmContract;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 更新贷款审批结果
 * 
 *
 */
public class UpdateApproveResult extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {

		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sApproveResult = (String)this.getAttribute("ApproveResult");
		if(sObjectType==null) sObjectType="";
		if(sObjectNo==null) sObjectNo="";
		if(sApproveResult==null) sApproveResult="";
		
		String sReturn="0";
		String sSql=null;
		String sApproveStatus=null;
		String sReasonType=null;
		String CorrespReasonCode="";
		String sCorrespReason="";
		Connection connP2P = null;
		try{
			// Only a pass ("P", any case) skips the reason lookup, which leaves CorrespReasonCode
			// as "" so ApproveReason is written empty.
			if(!"P".equalsIgnoreCase(sApproveResult)){
				// The inner query orders opinions newest first by OpinionNo, and RowNum = 1 keeps
				// that one; agree choices and null choices are left out.
				sSql =" select SerialNo, OpinionNo, PhaseNo, PhaseChoice, PhaseOpinion2, ReasonCode1, ReasonCode2 "
						+" from (select SerialNo, OpinionNo, PhaseNo, PhaseChoice, PhaseOpinion2, ReasonCode1, ReasonCode2 "
						+" from Flow_Opinion where ObjectType = ? and ObjectNo = ? and PhaseChoice is not null "
						+" and PhaseChoice != ? order by OpinionNo desc) where RowNum = 1 ";
				List<Object> ParamValueList = new ArrayList<Object>();
				ParamValueList.add(sObjectType);
				ParamValueList.add(sObjectNo);
				ParamValueList.add(FlowConstant.PhaseChoice_Agree);
				List<Map<String, Object>> FlowOpinionList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
				// An empty result makes get(0) throw, which the catch turns into a rollback and a
				// rethrow.
				Map<String, Object> FlowOpinionMap = FlowOpinionList.get(0);
				
				String sPhaseNo = (String) FlowOpinionMap.get("PhaseNo".toUpperCase());
				String sPhaseChoice = (String) FlowOpinionMap.get("PhaseChoice".toUpperCase());
				String sPhaseOpinion2 = (String) FlowOpinionMap.get("PhaseOpinion2".toUpperCase());
				String sReasonCode1 = (String) FlowOpinionMap.get("ReasonCode1".toUpperCase());
				String sReasonCode2 = (String) FlowOpinionMap.get("ReasonCode2".toUpperCase());
				// Nulls become empty strings so the reason lookup binds empty strings instead of
				// nulls.
				if(sPhaseNo==null) sPhaseNo="";
				if(sPhaseChoice==null) sPhaseChoice="";
				if(sPhaseOpinion2==null) sPhaseOpinion2="";
				if(sReasonCode1==null) sReasonCode1="";
				if(sReasonCode2==null) sReasonCode2="";

				// A reject choice gives reason type "10" and a back choice gives "20"; any other
				// choice gives "".
				sReasonType = FlowConstant.PhaseChoice_Reject.equals(sPhaseChoice)?"10":FlowConstant.PhaseChoice_Back.equals(sPhaseChoice)?"20":"";
				sSql =" select CorrespReasonCode, CorrespReason from Reason_Param where FlowNo = ? and PhaseNo = ? and ReasonType = ? "
						+" and MainReasonCode = ? and SubReasonCode = ?";
				
				// removeAll on the list itself empties it, so it can be reused for the five new
				// parameters.
				ParamValueList.removeAll(ParamValueList);
				ParamValueList.add("PA0100");
				ParamValueList.add(sPhaseNo);
				ParamValueList.add(sReasonType);
				ParamValueList.add(sReasonCode1);
				ParamValueList.add(sReasonCode2);
				List<Map<String, Object>> ReasonParamList = FlowPAMethod.getHashMapFromTable(sSql, ParamValueList, Sqlca.getConnection());
				Map<String, Object> ReasonParamMap = ReasonParamList.get(0);
				
				CorrespReasonCode= (String) ReasonParamMap.get("CorrespReasonCode".toUpperCase());
				sCorrespReason= (String) ReasonParamMap.get("CorrespReason".toUpperCase());
				// Without a configured mapping the raw second reason code is stored, and the
				// opinion text stands in for the reason text.
				if(CorrespReasonCode==null||"".equals(CorrespReasonCode)){
					CorrespReasonCode=sReasonCode2;
				}
				if(sCorrespReason==null||"".equals(sCorrespReason)){
					sCorrespReason=sPhaseOpinion2;
				}	
			}
			
			//获取系统当前业务日期
			String sBusinessDate=Sqlca.getString("Select CurDeductDate From ploan_setup");
			// Falls back to today's date when ploan_setup yields no deduct date.
			if(sBusinessDate==null) sBusinessDate=StringFunction.getToday();
			
			
			// "P", "C" and "R" (any case) map to three FlowConstant approve statuses; any other
			// value stores an empty status.
			sApproveStatus = "P".equalsIgnoreCase(sApproveResult)?FlowConstant.ApproveStatus_1000:
				"C".equalsIgnoreCase(sApproveResult)?FlowConstant.ApproveStatus_2000:
					"R".equalsIgnoreCase(sApproveResult)?FlowConstant.ApproveStatus_3000:"";
			FlowPAMethod.executeUpdate(" update Business_Apply set ApproveStatus = ?, ApproveDate = ?, ApproveReason = ? where SerialNo = ?", 
					Sqlca.getConnection(), sApproveStatus, sBusinessDate, CorrespReasonCode, sObjectNo);
	    
			GetConfirmContract getConfirmContract = new GetConfirmContract();
			getConfirmContract.setAttribute("SerialNo", sObjectNo);
			// The P2P application status becomes "3" for a pass and "2" for every other result.
			String sTiBusiApplyStatus ="P".equalsIgnoreCase(sApproveResult)?"3":"2";
			connP2P = ConnectionUtil.getInstance().getP2PConnection();
			getConfirmContract.updateTiBusiApplyP2P(sObjectNo, sTiBusiApplyStatus, Sqlca.getConnection(), connP2P);
			
			sReturn="1";
		}catch(Exception e){
			sReturn="0";
			e.printStackTrace();
			// The flag is reset before the rethrow, so the finally block rolls back and the caller
			// still sees the failure.
			throw e;
		}finally{
			// The P2P connection is opened in this method and, once opened, is closed here on
			// success and on failure alike.
			if("0".equals(sReturn)){
				Sqlca.rollback();
				if (connP2P!=null)
					connP2P.rollback();
			}else{
				Sqlca.commit();
				if (connP2P!=null)
					connP2P.commit();
			}
			if (connP2P != null){
				connP2P.close();
				connP2P = null;
			}
		}
		return sReturn;
	}

}

/*
 * Decides whether a user may put one more task on hold. It reads the flow task by serial number to
 * get its object type and phase. It then counts that user's unfinished tasks with the same object
 * type, UnTreadFlag equal to FlowConstant.YesNo_0 and the same phase. Three or more yields a
 * "false@" message, and fewer yields "true".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检查当前用户挂起队列中的任务数，达到3笔时不允许再挂起
 */
public class HoldTaskCount extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sUserId = (String)this.getAttribute("UserId");
		
		if(sSerialNo == null) sSerialNo = "";
		if(sUserId == null) sUserId = "";
		
		String sReturn ="";
		
		try{
			List<Object> ParamValueList = new ArrayList<>();
			
			ParamValueList.add(sSerialNo);
			
			List<Map<String,Object>> FlowTaskList = FlowPAMethod.getHashMapFromTable("select * from Flow_Task where SerialNo = ?", ParamValueList,Sqlca.getConnection());
			// get(0) throws when no task has this serial number. The catch rethrows, so the
			// "false@" text built there is never returned.
			Map<String, Object> FlowTaskMap = FlowTaskList.get(0);
			
			String sObjectType = (String) FlowTaskMap.get("ObjectType".toUpperCase());
			String sObjectNo = (String) FlowTaskMap.get("ObjectNo".toUpperCase());
			String sPhaseNo = (String) FlowTaskMap.get("PhaseNo".toUpperCase());
			if(sObjectType == null) sObjectType = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sPhaseNo == null) sPhaseNo = "";

			// Removing the list from itself empties it, so the same list carries the second
			// query's four parameters.
			ParamValueList.removeAll(ParamValueList);
			
			ParamValueList.add(sObjectType);
			ParamValueList.add(sUserId);
			ParamValueList.add(FlowConstant.YesNo_0);
			// Phase "0040" binds the four-letter string "null", not SQL NULL, so it only matches a
			// PhaseNo stored as that text.
			ParamValueList.add("0040".equals(sPhaseNo)?"null":sPhaseNo);
			
			List<Map<String,Object>> HoldFlowTaskList = FlowPAMethod.getHashMapFromTable("select Count(1) as iCount from Flow_Task where ObjectType = ? and EndTime is null and UserId = ? and UnTreadFlag = ? and PhaseNo = ?", ParamValueList,Sqlca.getConnection());
			Map<String, Object> HoldFlowTaskMap = HoldFlowTaskList.get(0);
			// The count is read under the upper-case key. The cast from Object to int needs an
			// Integer value, and a missing or empty count becomes 0.
			int iHoldCount = (int)((HoldFlowTaskMap.get("iCount".toUpperCase())!=null && !"".equals(HoldFlowTaskMap.get("iCount".toUpperCase())))?HoldFlowTaskMap.get("iCount".toUpperCase()):0);
			
			// E.g. 3 held tasks gives "false@...3..." and 2 gives "true".
			if(iHoldCount>=3){
				sReturn = "false@当前挂起队列中已有"+iHoldCount+"笔挂起任务，不允许挂起操作";
			}else{
				sReturn = "true";
			}
		}catch(Exception e){
			sReturn = "false@"+e.getMessage();
			e.printStackTrace();
			throw e;
		}
		
		return sReturn;
	}

}

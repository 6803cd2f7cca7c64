/*
 * Decides whether an assist review may be started for a flow object, returning "true" or "false@"
 * followed by a reason. Three checks run in order, and before each query the one parameter list is
 * emptied and refilled. The first check looks for required attachments that are still incomplete.
 * The second looks for the latest phase-0050 task linked to SerialNo that is still open, and the
 * third for an opinion on that task that already agrees or rejects. The first check that fails
 * returns at once, so later queries run only when the earlier checks pass.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetAssistTaskCheck extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		//获得参数值
		String sObjectType = (String) this.getAttribute("ObjectType");			//流程对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");				//流程对象类型编号
		String sSerialNo = (String) this.getAttribute("SerialNo");				//协审对象编号
		
		//参数为空时置为空串
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sSerialNo == null) sSerialNo = "";
		
		//定义变量
		String sReturn = "false";
		List<Object> ParamValueList = new ArrayList<>();
		
		//查询语句
		//客户资料不全不允许发起协审
		ParamValueList.add(sObjectType);
		ParamValueList.add(sObjectNo);
		ParamValueList.add(FlowConstant.YesNo_1);
		ParamValueList.add(FlowConstant.YesNo_0);
		ParamValueList.add(FlowConstant.YesNo_0);
		// Selects required attachments (IsMust is yes) whose supply flag or identity-image flag is
		// null or no; any such row blocks the request.
		List<Map<String, Object>> CheckDataAttachmentList = FlowPAMethod.getHashMapFromTable(" select SerialNo from Checkdata_Attachment where ObjectType = ? and ObjectNo = ? and IsMust = ? and (IsSupply is null or IsSupply = ? or IsIdentyImage is null or IsIdentyImage = ?)", ParamValueList, Sqlca.getConnection());
		Map<String, Object>  CheckDataAttachmentMap = CheckDataAttachmentList.get(0);
		// A non-empty first map is taken to mean at least one incomplete attachment was found.
		if (!CheckDataAttachmentMap.isEmpty()){
			return "false@客户资料不全，请补充完成资料后再触发待协审处理！";
		}
		
		//查询语句
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sObjectType);
		ParamValueList.add(sObjectNo);
		ParamValueList.add(sSerialNo);
		ParamValueList.add("0050");
		// Sorting by BeginTime descending makes the first row the most recent phase-0050 task
		// linked to the given SerialNo.
		List<Map<String, Object>> FlowTaskList = FlowPAMethod.getHashMapFromTable(
				" select SerialNo,UserId, EndTime, ActualBeginTime from Flow_Task where ObjectType = ? and ObjectNo = ? and RelativeSerialNo = ? and PhaseNo = ? order by BeginTime desc", ParamValueList, Sqlca.getConnection());
		// Values are read by upper-case column name, the key form used for every map in this
		// method.
		Map<String, Object> FlowTaskMap = FlowTaskList.get(0);

		String sAssistSerialNo = (String) FlowTaskMap.get("SerialNo".toUpperCase());	//协审任务流水号
		String sAssistUserId = (String) FlowTaskMap.get("UserId".toUpperCase());			//协审岗人员
		String sAssistEndTime = (String) FlowTaskMap.get("EndTime".toUpperCase());			//协审结束时间
		String sActualBeginTime = (String) FlowTaskMap.get("ActualBeginTime".toUpperCase()); //协审接受时间

		if(sAssistSerialNo == null) sAssistSerialNo = "";
		if(sAssistUserId == null) sAssistUserId = "";
		if(sAssistEndTime == null) sAssistEndTime = "";
		if(sActualBeginTime == null) sActualBeginTime = "";

		//存在未办结的协审，不允许发起协审
		if(!"".equals(sAssistSerialNo) && "".equals(sAssistEndTime)){
			return "false@存在未处理完的协审任务，不允许发起协审!";
		}

		sReturn = "true";

		//最近一次协审意见为同意或拒绝的，不允许再次发起协审
		ParamValueList.removeAll(ParamValueList);
		ParamValueList.add(sObjectType);
		ParamValueList.add(sObjectNo);
		ParamValueList.add(sAssistSerialNo);
		// The inner query sorts that task's opinions by OpinionNo descending, and RowNum = 1 keeps
		// only the latest one.
		List<Map<String, Object>> FlowOpinionList = FlowPAMethod
				.getHashMapFromTable("select * from (select * from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ? order by OpinionNo desc) where RowNum = 1",
						ParamValueList, Sqlca.getConnection());
		Map<String, Object> FlowOpinionMap = FlowOpinionList.get(0);

		String sPhaseChoice = (String) FlowOpinionMap.get("PhaseChoice".toUpperCase());

		if(sPhaseChoice == null) sPhaseChoice = "";

		// Only an agree or reject choice blocks a new request; any other choice, or no opinion,
		// falls through to "true".
		if(FlowConstant.PhaseChoice_Agree.equals(sPhaseChoice) || FlowConstant.PhaseChoice_Reject.equals(sPhaseChoice)){
			ParamValueList.removeAll(ParamValueList);
			ParamValueList.add("PACBPhaseChoice");
			ParamValueList.add(sPhaseChoice);
			List<Map<String, Object>> CodeLibraryList = FlowPAMethod
					.getHashMapFromTable("select * from Code_Library where CodeNo = ? and ItemNo = ?", ParamValueList, Sqlca.getConnection());
			Map<String, Object> CodeLibraryMap = CodeLibraryList.get(0);
			String sPhaseChoiceName = (String) CodeLibraryMap.get("ItemName".toUpperCase());
			// The raw choice code is shown when the PACBPhaseChoice code table gives no display
			// name for it.
			if(sPhaseChoiceName == null || "".equals(sPhaseChoiceName)) sPhaseChoiceName = sPhaseChoice;
			return "false@协审意见为["+sPhaseChoiceName+"]，不允许再次发起协审！";
		}

		return sReturn;
	}

}

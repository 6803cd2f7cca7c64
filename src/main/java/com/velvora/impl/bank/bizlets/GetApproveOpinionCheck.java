/*
 * Looks at the newest flow opinion recorded for an object type, object number and flow serial
 * number. It returns Y when that opinion's PhaseOpinion2 text contains the phrase 客户要求终止申请
 * (customer asks to end the application), and N otherwise.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
	Describe: --从阶段意见中判断客户是否要求终止申请，如果是返回Y
               
 */
public class GetApproveOpinionCheck extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sObjectType = (String) this.getAttribute("ObjectType");//对象类型
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号


		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sSerialNo == null) sSerialNo = "";

		
		//申明一些变量
		String sReturn = "N";	//--返回的结果
		
		// The list order must match the three placeholders: ObjectType, then ObjectNo, then
		// SerialNo.
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(sObjectType);
		ParamValueList.add(sObjectNo);
		ParamValueList.add(sSerialNo);

		List<Map<String,Object>> FlowOpinionList = FlowPAMethod.getHashMapFromTable(" select PhaseNo, PhaseChoice, PhaseOpinion, PhaseOpinion1, PhaseOpinion2 from Flow_Opinion where ObjectType = ? and ObjectNo = ? and SerialNo = ? order by OpinionNo desc",ParamValueList,Sqlca.getConnection());
		
		// Rows are sorted by OpinionNo in descending order, so the first row has the highest
		// OpinionNo. If no row matches, get(0) throws.
		Map<String,Object> FlowOpinionMap = FlowOpinionList.get(0);
		String sPhaseOpinion1 = (String)FlowOpinionMap.get("PhaseOpinion1".toUpperCase());
		String sPhaseOpinion2 = (String)FlowOpinionMap.get("PhaseOpinion2".toUpperCase());
		if(sPhaseOpinion1==null) sPhaseOpinion1="";
		if(sPhaseOpinion2==null) sPhaseOpinion2="";

		// indexOf finds the phrase anywhere in the text, so other wording around it still yields
		// Y; a blank or missing PhaseOpinion2 yields N.
		if(sPhaseOpinion2.indexOf("客户要求终止申请")>-1)
		{
			sReturn = "Y";
		}

		sReturn = sReturn.toUpperCase();
		return sReturn;
	}
		
}

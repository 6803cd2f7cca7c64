/*
 * Builds a comma-delimited list of main reason options for one flow, phase and reason type from
 * in-use Reason_Param rows. Each option is the reason code and its text joined by a space. Empty
 * rows and empty values are skipped.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.app.Financial.FlowConstant;
import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetMainReasonOption  extends Bizlet {

	public GetMainReasonOption() {
		super();
	}

	@Override
	public Object run(Transaction Sqlca)throws Exception {
		/**参数获取*/
		String sFlowNo = (String)this.getAttribute("FlowNo");
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		String sReasonType = (String)this.getAttribute("ReasonType");
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sReasonType == null) sReasonType = "";
		/**变量定义*/
		String sReturn = null;
		//sql占位符1:流程名称  2:阶段名称 3:原因类型  4:是否可用
		List<Object> ParamValueList = new ArrayList<Object>();
		ParamValueList.add(sFlowNo);
		ParamValueList.add(sPhaseNo);
		ParamValueList.add(sReasonType);
		ParamValueList.add(FlowConstant.YesNo_1);
		
		// Rows come back as maps, and the column is read under its upper-case label OPTIONCOL.
		// There is no ORDER BY, so the option order follows the database.
		List<Map<String,Object>> ReasonParamList = FlowPAMethod.getHashMapFromTable(" select distinct MainReasonCode||' '||MainReason as OptionCol from Reason_Param where FlowNo = ? and PhaseNo = ? and ReasonType = ? and IsInuse = ?",ParamValueList,Sqlca.getConnection());
		StringBuffer sb = new StringBuffer();
		for(Map<String,Object> map:ReasonParamList){
			if(map == null || map.isEmpty()){
				continue;
			}
			String sOption = (String)map.get("OptionCol".toUpperCase());
			if(sOption == null || "".equals(sOption)){
				continue;
			}
			// A comma precedes each option and one more closes the list, for example ",01 A,02
			// B,". With no options the result is an empty string.
			sb.append(",");
			sb.append(sOption);
		}
		if(sb.length() > 0){
			sb.append(",");
		}
		sReturn = sb.toString();
		return sReturn;
	}

}

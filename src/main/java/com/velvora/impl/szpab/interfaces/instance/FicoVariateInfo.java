/*
 * Handles a request for derived variables. execute reads APPLY_ID, SYSTEM_ID and CALL_NODE and
 * passes them to handelDSPM, which calls DerivedVariableToFico.sendFicoToJson and returns its
 * string result as "data". An empty application id returns code F00001 without calling the
 * builder.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.DerivedVariableToFico;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import org.json.JSONObject;

/**
 * 获取FICO衍生变量信息。
 */
public class FicoVariateInfo implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsonReq,JSONTransaction trans,Transaction Sqlca) throws Exception{
		JSONObject resPon = null;
		String sApplyId = DataConvert.toString(JSONVAL.getString("APPLY_ID", jsonReq));
		String systemId = DataConvert.toString(JSONVAL.getString("SYSTEM_ID", jsonReq));
		String sCallNode = DataConvert.toString(JSONVAL.getString("CALL_NODE", jsonReq));
		//上送申贷信息
		resPon = this.handelDSPM(sApplyId, Sqlca,systemId,sCallNode);
		
		return resPon;
	}	
	
		public JSONObject handelDSPM(String sApplyId,Transaction Sqlca,String systemId,String sCallNode) throws Exception{
			JSONObject resPon = new JSONObject();
			String list = "";
			
			if("".equals(sApplyId)){
				resPon.put("msg", "传入的申请编号不存在！");
				resPon.put("code", "F00001");
			}else{
				DerivedVariableToFico derivedVariableToFico = new DerivedVariableToFico();
				list = derivedVariableToFico.sendFicoToJson(systemId,sApplyId,sCallNode,Sqlca);
			}
			
			// A null or empty result adds no success keys. The caller then receives either the
			// F00001 pair (empty id) or an empty object.
			if(list != null && !"".equals(list)){
				resPon.put("msg", "处理成功");//响应码消息
				resPon.put("code", "SUC000");
				resPon.put("data",list);
			}
			
			return resPon;
		}
}

/*
 * Receives an asynchronous decision result, loads the callback class named in the request and
 * hands the request to it as a DecisionResult. The response is built from the JSONTransaction
 * constants. A missing APPLY_ID or CALL_BACK_PROGRAM, or any exception, sets code F00001. Because
 * the response is returned from the finally block, a response is always returned and no exception
 * from the try or catch escapes.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.ICallBackDSDE;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;
import com.seldetia.api.dto.DecisionResult;

import org.json.JSONObject;

public class ReceiveDSDEMsg implements IJSONExecuteUnit {

	/* (non-Javadoc)接收大数决策异步响应
	 * @see com.velvora.impl.szpab.interfaces.IJSONExecuteUnit#execute(org.json.JSONObject, com.velvora.impl.szpab.esb.JSONTransaction, com.velvora.are.sql.Transaction)
	 */
	@Override
	public JSONObject execute(JSONObject jeq, JSONTransaction transaction, Transaction sqlca)
			throws Exception {
		try{
			System.out.println(DateTools.getCurrentOSSTime()+" ReceiveDSDEMsg REQUEST:"+jeq);
			String applyId=JSONVAL.getString("APPLY_ID", jeq);
		
			String callBackProgram = JSONVAL.getString("CALL_BACK_PROGRAM", jeq);
			if ("".equals(applyId)||"".equals(callBackProgram)){
				transaction.constantsList.put("code", "F00001");
				transaction.constantsList.put("msg", "APPLY_ID or CALL_BACK_PROGRAM missing");
				
			}else{
				if (applyId.startsWith("A")&&"1".equals(DataConvert.toString(sqlca.getString("select c.itemno from code_library c where c.codeno = 'BankSwitch'")))){
					//applyId以A开头且开关打开时，换成aheadwill_info中对应的流水号
					applyId = DataConvert.toString(sqlca.getString("select ai.serialno from aheadwill_info ai where ai.dspcrelativeserialno = '"+applyId.replace("'", "''")+"' "));
					jeq.put("APPLY_ID", applyId);
				}
				// The class is loaded without running its static initialisers. asSubclass throws
				// ClassCastException when it does not implement ICallBackDSDE, and the catch turns
				// that into F00001. The name is trimmed here but not in the emptiness check above,
				// so a name of only spaces passes that check and fails here.
				Class<?> callBackClass = Class.forName(JSONVAL.getString("CALL_BACK_PROGRAM", jeq).trim(), false, ReceiveDSDEMsg.class.getClassLoader());
				ICallBackDSDE callBackDSDE = callBackClass.asSubclass(ICallBackDSDE.class).newInstance();
				transaction=callBackDSDE.callBack(new DecisionResult(jeq,jeq), transaction, sqlca);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			transaction.constantsList.put("code", "F00001");
			transaction.constantsList.put("msg", "处理失败");
		}finally{
			JSONObject jrsp=transaction.getResponseCompositeData(null,sqlca.conn);
			System.out.println(DateTools.getCurrentOSSTime()+"ReceiveDSDEMsg RESPONE:"+jrsp);
			return jrsp;
			
		}
	}
}

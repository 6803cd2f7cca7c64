/*
 * Moves a credit application's flow task at phase 0060 from the DSPC user to OPS, and stamps
 * chargelotdate and ChargeLotFlag '01' on aheadwill_info. With no matching task, or with a task
 * held by any user other than DSPC, nothing changes. Every path replies with code 00 and differs
 * only in msg.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import org.json.JSONObject;

/**
 * @desc 通知收件备签环节
 *
 */
public class ReceiverNoticeSign implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jeq, JSONTransaction jTransaction,
			Transaction sqlTransaction) throws Exception {
		// getString throws if Serialno is absent, and nothing here catches it, so the exception
		// reaches the caller.
		String serialno = jeq.getString("Serialno");
		// 单引号转义后再拼入SQL
		String sqlSerialno = serialno.replace("'", "''");
		String businessDate = SystemConfig.getBusinessDate();
		String nowDatetime = StringFunction.getNow();
		String userid = DataConvert.toString(sqlTransaction.getString("select ft.userid from flow_task ft where ft.objectno='"+sqlSerialno+"' and ft.objecttype='CBCreditApply' and ft.phaseno='0060'"));
		if("".equals(userid)){
//			任务不在环节上
			jTransaction.constantsList.put("code", "00");
			jTransaction.constantsList.put("msg", "任务不在收件备签阶段");
		}else if(!"DSPC".equals(userid)){
//			任务已分配出去
			jTransaction.constantsList.put("code", "00");
			jTransaction.constantsList.put("msg", "任务已在收件备签阶段");
		}else{
//			任务在环节上，执行成功
			sqlTransaction.conn.setAutoCommit(false);
			sqlTransaction.executeSQL("update flow_task ft set ft.userid = 'OPS'  where ft.objectno='"+sqlSerialno+"' and ft.objecttype='CBCreditApply' and ft.phaseno='0060'");
			sqlTransaction.executeSQL("update aheadwill_info ai set ai.chargelotdate='"+businessDate+" "+nowDatetime+"' ,ChargeLotFlag='01' where ai.serialno='"+sqlSerialno+"'");
			sqlTransaction.conn.commit();
			
			jTransaction.constantsList.put("code", "00");
			jTransaction.constantsList.put("msg", "任务通知收件备签成功");
		}
		JSONObject rsp=jTransaction.getResponseCompositeData(null,sqlTransaction.conn);
		return rsp;
	}

}

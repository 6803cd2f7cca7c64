/*
 * Assigns the oldest unclaimed work order of a signing centre to the calling assistant. run reads
 * CenterId and UserID, escapes them and counts the assistant's pending orders. If there are fewer
 * than 3, it picks the earliest-input order at that centre with ChargeLotFlag 01, FLAG 04 and no
 * SalesAssistant. It writes the assistant and the highest sale_manager serial for that user with
 * worktype 02 onto that order.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class AutoSearchChargeLot extends Bizlet{

	/**
	 * Returns "s@" or "f@" followed by a message, so callers split on @.
	 */
	public Object run(Transaction sqlca) throws Exception {
		System.out.println("AutoSearchChargeLot:start to auto search charge lot...");
		// Every path below overwrites this default before returning.
		String sReturnValue = "f@f";
		//获取当前面签中心
		String sCurrentCenterId = (String)this.getAttribute("CenterId");
		// With no centre, it returns before running any query.
		if(sCurrentCenterId==null||"".equals(sCurrentCenterId)) {
			sCurrentCenterId="";
			sReturnValue="f@当前传入的面签中心为空，无法自动获取...";
			System.out.println("AutoSearchChargeLot:current centerid is empty...");
			return sReturnValue;
		}else {
			System.out.println("AutoSearchChargeLot:current centerid"+sCurrentCenterId);
		}
		String sAssistantUserId = (String)this.getAttribute("UserID");
		// Replaces a null user id with an empty string so the escaping and concatenation below
		// never receive null.
		if(sAssistantUserId==null) {sAssistantUserId = "";}
		//拼入SQL前转义单引号
		sCurrentCenterId = escapeSql(sCurrentCenterId);
		sAssistantUserId = escapeSql(sAssistantUserId);
		
		try {
			//查询当前待处理的任务条数
			double dLotNumber = sqlca.getDouble("select count(1) from AheadWill_Info AWI where AWI.ChargeLotFlag='01' and AWI.SalesAssistant='"+sAssistantUserId+"' and FLAG = '04' and (CHARGELOTTEMPSAVE ='' OR CHARGELOTTEMPSAVE is null) ");
			// An assistant may hold at most 3 pending tasks: ChargeLotFlag 01, FLAG 04, no
			// temporary save.
			if(dLotNumber>=3) {
				// With 3 pending orders dLotNumber is 3.0 and nothing is claimed; with 2 the pool
				// search runs.
				sReturnValue="f@当前待处理任务已经达到3条，不能自动获取任务...";
			}else {
				//选择在面签中心工单池中最早工单
				String sAheadWilSerionNo = DataConvert.toString(sqlca.getString("select sn from (select ai.serialno as sn from AheadWill_Info ai where ChargeLotFlag='01' and FLAG = '04' and (SalesAssistant='' or SalesAssistant is null) and SIGNADDRESS='"+sCurrentCenterId+"' order by ai.inputdate asc ) where rownum =1"));
				//获取业务助理编号
				String sBusinessAssistantUserId = DataConvert.toString(sqlca.getString("select max(sm.serialno)  from sale_manager sm where  sm.uuid= '"+sAssistantUserId+"' and sm.worktype='02'"));
				//更新待处理任务表的业务助理、销售助理到找到的工单上
				int iUpdated = sqlca.executeSQL(" update AheadWill_Info set businessassistant='"+sBusinessAssistantUserId+"', SalesAssistant ='"+sAssistantUserId+"' where serialno='"+sAheadWilSerionNo+"' and (SalesAssistant ='' or SalesAssistant is null)");
				// The update checks again that SalesAssistant is empty. If another assistant
				// claimed the order between the select and the update, no row changes and the
				// no-order message is returned.
				sReturnValue = iUpdated > 0 ? "s@获取任务成功" : "f@当前面签中心没有可获取的工单...";
			}
		}catch(Exception e) {
			e.printStackTrace();
			// Any query failure yields this single message, and the printed stack trace is the
			// only detail kept.
			sReturnValue="f@获取任务失败";
		}
		return sReturnValue;
	}
	
	//单引号转义，防止SQL注入
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
}

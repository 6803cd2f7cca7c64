/*
 * Runs ImportPayPlanService.syncPaymentPlan for the sLineId attribute and turns its boolean into a
 * message: true means all data synced, false means some did not, and any exception gives a
 * system-error message.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 功能：同步计划还款表
 * 
 * 业务场景：DLNK放款校验同步校验数据
 * */
public class SyncPaymentPlan extends Bizlet{
	
	@Override
	public String run(Transaction Sqlca) throws Exception {
		String sMessage = "";
		String sLineId = DataConvert.toString((String)this.getAttribute("sLineId"));
		try{
			ImportPayPlanService importPlan = new ImportPayPlanService();
			boolean bReturn = importPlan.syncPaymentPlan(Sqlca,sLineId);
			if(bReturn){
				sMessage = "数据全部同步成功！";
			}else{
				sMessage = "部分数据未同步成功！";
			}
		}catch(Exception e){
			sMessage = "系统异常，请联系管理员！";
			e.printStackTrace();
		}
		return sMessage;
	}
}

/*
 * Bizlet that runs ImportLoanBillService.syncLoanBill for the partner given in the sLineId
 * attribute and turns the outcome into a user message. true gives the full-success text, false the
 * partial-success text, and any exception is caught and turned into the system-error text.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
* @Description 与银行同步放款回单
 */
public class SyncLoanBill extends Bizlet{
	
	@Override
	public String run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		//合作方编码
		String lineId = DataConvert.toString((String)this.getAttribute("sLineId"));
		
		try {
			boolean flag = false;
			ImportLoanBillService importLoanService = new ImportLoanBillService();
			flag = importLoanService.syncLoanBill(Sqlca, lineId);
			if (flag) {
				sReturn = "数据全部同步成功！";
			}else{
				sReturn = "部分数据未同步成功！";
			}
		} catch (Exception e) {
			sReturn = "系统异常，请联系管理员！";
			e.printStackTrace();
		}
		
		return sReturn;
	}
}

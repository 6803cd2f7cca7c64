/*
 * Marks a credit application with Flag4 02 on BUSINESS_APPLY. It then stamps the start time of the
 * application's phase-0010 CBCreditApply flow task.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class SannEnd extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String objectNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
		DataConvert.toString((String) this.getAttribute("ObjectType"));
		String curuserID = DataConvert.toString((String) this.getAttribute("UserID"));
		new ASUser(curuserID, Sqlca);
		// The date comes from system configuration, not the clock, so the stamp joins the business
		// date with the current time of day.
		String businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//流水号拼入SQL前转义单引号
		String sqlObjectNo = objectNo == null ? null : objectNo.replace("'", "''");
		/*----------修改业务返回标志---------*/
		Sqlca.executeSQL("update BUSINESS_APPLY set Flag4 = '02' where SerialNo = '"+sqlObjectNo+"' ");
		//设置流程任务开始时间
		Sqlca.executeSQL("update FLOW_TASK set BegInTime = '"+businessDate+" "+StringFunction.getNow()+"'"
				+"   where ObjectNo = '"+sqlObjectNo+"' and ObjectType = 'CBCreditApply' and PhaseNo = '0010' and BegInTime is null");
		return "Sesses";
	}

}

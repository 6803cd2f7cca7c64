/*
 * Counts FLOW_OBJECT rows of type SWModifyApply in phase type 1040 for the TaskNo attribute and
 * returns the count as text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 *统计流程对象中处于指定阶段的变更申请数量
 *
 */
public class GetFromFlowObject extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {

		//获取页面参数
		String sTaskNo = (String)this.getAttribute("TaskNo");
		
		// A null TaskNo is concatenated as the text null.
		String sSql = " SELECT COUNT(*) AS COUNTER FROM FLOW_OBJECT WHERE OBJECTTYPE='SWModifyApply' " +
					  " AND PHASETYPE='1040' AND OBJECTNO='" + (sTaskNo == null ? null : sTaskNo.replace("'", "''")) + "'";
		
		String sCount = Sqlca.getString(sSql);

		return sCount;
	}
}

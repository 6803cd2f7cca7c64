/*
 * Writes the approved amount onto a business application row and returns the object number it was
 * given, or "" when the attribute is null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新最终审批信息
 * 1.更新申请表的审批信息
 *
 */

public class UpdateBAResult extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		if(sObjectNo == null) sObjectNo = "";
		String sBusinessSum = (String)this.getAttribute("BusinessSum");
		if(sBusinessSum == null) sBusinessSum = "";
		// An empty or absent BusinessSum skips the update, so an existing APPROVESUM is left as it
		// is.
		if(!"".equals(sBusinessSum)){
			Sqlca.executeSQL(" update business_apply set APPROVESUM = '"+sBusinessSum+"' where SerialNo = '"+sObjectNo+"'");
		}
		
		return sObjectNo;
	}

}

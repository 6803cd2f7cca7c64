/*
 * Adds or removes an account status through the core banking ESB for one business number. It first
 * queries the current status. It then freezes or unfreezes only when the Flag and current state
 * differ, and returns the ESB RET_STATUS, or "S" when no change was sent.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;

public class FinacingAttributeAddAndDel extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		FCRESBInstance ins = new FCRESBInstance();
		//业务流水号
		String objectNo = (String)this.getAttribute("ObjectNo");
		//操作标志(A:增加；D：删除)
		String flag = (String)this.getAttribute("Flag");
		String accountStatus = "false";
		// "S" is returned when neither branch fires, for example when Flag is A and the account is
		// already true.
		String status ="S";
		//银行核心接口，查询账户状态
		  String statu = ins.queryAccountStatusByStatus(objectNo,"RMB", "", "", "", "", "66");
		  // Keeps the text before the first @. For example, "true@x" gives "true".
		  accountStatus = statu.split("@")[0];
		//增加标志
		if("A".equals(flag) && "false".equals(accountStatus)){
		   status = (String)ESBInstance.getValue(ins.freezeAndUnfreeze("66",flag,objectNo,"","RMB", "", "", ""),"RET_STATUS");
		}
		//删除标志
		if("D".equals(flag) && "true".equals(accountStatus)){
			status = (String)ESBInstance.getValue(ins.freezeAndUnfreeze("66",flag,objectNo,"","RMB", "", "", ""),"RET_STATUS");
		}
		return status;
	}
}

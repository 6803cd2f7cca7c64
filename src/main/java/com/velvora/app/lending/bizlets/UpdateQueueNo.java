/*
 * Sends the user, queue number, organization, status and node of a counter call through
 * JSONRequest.updateQueueNo and returns the "code" field of the JSON reply. Nothing is written
 * through the transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

/**
 * 更新柜面叫号信息，返回接口结果中的 code
 */
public class UpdateQueueNo extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sUserId = DataConvert.toString((String)this.getAttribute("UserId"));
		String sQueueNo = DataConvert.toString((String)this.getAttribute("QueueNo"));
		String sOrgId = DataConvert.toString((String)this.getAttribute("OrgId"));
		String sStatus = DataConvert.toString((String)this.getAttribute("Status"));
		String sNode = DataConvert.toString((String)this.getAttribute("Node"));
		String sReturn = "";
        JSONRequest jsonRequest=new JSONRequest();
        // Only the code value is taken from the reply; the rest of the response is discarded.
        sReturn =JSONVAL.getString("code",jsonRequest.updateQueueNo(sUserId,sQueueNo,sOrgId,sStatus,sNode));
		
		return sReturn;
	}

}

/*
 * Requests a queue number from an external queuing service through JSONRequest.getQueueNo, passing
 * nine caller attributes, and returns the service's JSON reply as text. The reply's code field is
 * only written to the console. Success and failure replies are both returned to the caller
 * unchanged.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.JSONRequest;
import com.velvora.impl.szpab.esb.JSONVAL;

import org.json.JSONObject;

public class GetQueueNo extends Bizlet{

	public Object run(Transaction tx) throws Exception {
		
		
		//用户账号
		String userId = DataConvert.toString((String)this.getAttribute("UserId"));
		//所在排队机编号
		String node = DataConvert.toString((String)this.getAttribute("Node"));
		//用户身份证号（可能会为空，非VIP客户无需传入）
		String idNo = DataConvert.toString((String)this.getAttribute("IdNo"));
		//客户当前等待坐席编号（没有则可以传入排队机编号，非VIP客户可不传）
		String seatNo = DataConvert.toString((String)this.getAttribute("SeatNo"));
		//是否呼入排队（0：false   1：true）（排队机为0，客户机为1）
		String isCall = DataConvert.toString((String)this.getAttribute("IsCall"));
		//客户所在机构编号
		String orgId = DataConvert.toString((String)this.getAttribute("OrgId"));
		//客户所排队号（呼入排队则不用传）
		String queueNo = DataConvert.toString((String)this.getAttribute("QueueNo"));
		//受理业务编号（存量业务编号，无则不用传）
		String idLisy = DataConvert.toString((String)this.getAttribute("IdList"));
		//客户手机号码
		String phoneNo = DataConvert.toString((String)this.getAttribute("PhoneNo"));
		
		JSONRequest jsonRequest = new JSONRequest();
		
		// The arguments are positional and must follow getQueueNo's parameter order. The IdList
		// attribute travels in idLisy.
		JSONObject returnRequest = jsonRequest.getQueueNo(userId, node, idNo, seatNo, isCall, orgId, queueNo, idLisy, phoneNo);
		
		String code = JSONVAL.getString("code", returnRequest);
		
		// "0000" counts as success only for this log line, so callers must read the code from the
		// returned JSON themselves.
		if("0000".equals(code)){
			System.out.println("success-------->>");
		}else{
			System.out.println("false-------->>"+code);
		}
		
		// The full reply object is serialised, so fields other than code reach the caller as well.
		return returnRequest.toString();
		
	}
}

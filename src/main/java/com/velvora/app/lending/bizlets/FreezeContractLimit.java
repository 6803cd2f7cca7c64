/*
 * Freezes a contract when the latest opinion on the previous phase carries certain reason codes.
 * It takes the highest flow_task serial number for the application in LastPhaseNo and reads
 * ReasonCode2 from that task's flow_opinion. It also finds the related CBCreditApply object
 * number. If any listed code is present, the matching business_contract rows get freezeflag '3'
 * and the business date as finishdate. It returns "1" in all cases.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class FreezeContractLimit extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sApplySerialNo = DataConvert.toString((String) this.getAttribute("ObjectNo"));
		String sLastPhaseNo = (String) this.getAttribute("LastPhaseNo");//上个阶段
		
		String flow_task =DataConvert.toString( Sqlca.getString("select max(serialno) from flow_task ft where objectno = '"+escapeQuote(sApplySerialNo)+"' and PhaseNo = '"+escapeQuote(sLastPhaseNo)+"'"));
		String sOpinion = DataConvert.toString(Sqlca.getString("select ReasonCode2 from flow_opinion where objectno = '"+escapeQuote(sApplySerialNo)+"' and serialno = '"+escapeQuote(flow_task)+"'"));
		String sContractNo = DataConvert.toString(Sqlca.getString("select objectno from apply_relative where serialno = '"+escapeQuote(sApplySerialNo)+"' and objecttype = 'CBCreditApply'"));
		// Each code is matched together with its surrounding "@", so "@95081@" does not count as
		// "@9508@".
		if(sOpinion.indexOf("@9508@")>-1 || sOpinion.indexOf("@9619@")>-1 || sOpinion.indexOf("@9620@")>-1 || sOpinion.indexOf("@9622@")>-1){
			String sToday = SystemConfig.getBusinessDate(Sqlca.conn);//获取系统日期
			Sqlca.executeSQL("update business_contract set freezeflag = '3',finishdate='"+sToday+"' where relativeserialno = '"+sContractNo+"'");
		}
		return "1";
	}

	private static String escapeQuote(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}

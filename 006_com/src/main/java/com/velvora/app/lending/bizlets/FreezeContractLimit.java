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
		
		String flow_task =DataConvert.toString( Sqlca.getString("select serialno from flow_task ft where objectno = '"+sApplySerialNo+"' and PhaseNo = '"+sLastPhaseNo+"' and rownum = 1 order by serialno desc"));
		String sOpinion = DataConvert.toString(Sqlca.getString("select ReasonCode2 from flow_opinion where objectno = '"+sApplySerialNo+"' and serialno = '"+flow_task+"'"));
		String sContractNo = DataConvert.toString(Sqlca.getString("select objectno from apply_relative where serialno = '"+sApplySerialNo+"' and objecttype = 'CBCreditApply'"));
		if(sOpinion.indexOf("@9508@")>-1 || sOpinion.indexOf("@9619@")>-1 || sOpinion.indexOf("@9620@")>-1 || sOpinion.indexOf("@9622@")>-1){
			String sToday = SystemConfig.getBusinessDate(Sqlca.conn);//获取系统日期
			Sqlca.executeSQL("update business_contract set freezeflag = '3',finishdate='"+sToday+"' where relativeserialno = '"+sContractNo+"'");
		}
		return "1";
	}
}

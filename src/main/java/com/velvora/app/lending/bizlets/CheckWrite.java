/*
 * Passes a lending step only when the given change request has reached phase 1000 of AheadFlow.
 * Its CorpType change record must also have status 3 and a change date on or after the business
 * date. The result is "success" or "false".
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 联保助贷贷款发放前的检查：
 * 校验变更流水是否已完成提前流程，且借款主体变更状态为3、生效日期>=办公日
 */

public class CheckWrite extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "false";
		//自动获得属性,变更申请流水号
		String sChangeSerialNo = (String)this.getAttribute("changeSerialNo");		
		if(null==sChangeSerialNo)sChangeSerialNo="";
		
		ResultSet rs1 = null;
		String sCorpType = "";
		String sChangeDate="";
		String sNowDate = SystemConfig.getBusinessDate(Sqlca.conn);//获取系统日期
		PreparedStatement ps = Sqlca.conn.prepareStatement("select 'X' from flow_Object where flowNo='AheadFlow'  and ObjectType = 'CBAheadApply' and objectNo=? and PhaseNo = '1000'");
		ps.setString(1, sChangeSerialNo);
		ResultSet rs = ps.executeQuery();
		// The change record is read only after the flow check passes; otherwise the empty defaults
		// make the final test fail.
		if (rs.next()) {
			PreparedStatement ps1 = Sqlca.conn.prepareStatement("select lc.status,lc.changedate from loan_change lc where lc.relativeserialno=? and colname='CorpType'");
			ps1.setString(1, sChangeSerialNo);
			rs1 = ps1.executeQuery();
			
			if (rs1.next()) {
				sCorpType=rs1.getString("status");
				sChangeDate=rs1.getString("changedate");
			}
			ps1.close();
		}
		ps.close();
	
		//借款成员状态为3 且 生效日期>=办公日
		if(sChangeDate.compareTo(sNowDate)>=0 && "3".equals(sCorpType)){
			sReturn = "success";
		}
		return sReturn;
	}
}

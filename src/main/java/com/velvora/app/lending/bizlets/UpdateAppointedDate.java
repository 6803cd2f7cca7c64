/*
 * Stores the appointed disbursement date on one business application through a parameterized
 * update. It then commits on success or rolls back on failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 更新属性为预约放款的申请的起始日期
 * 
 *
 */
public class UpdateAppointedDate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		
		//参数获取
		String sSerialNo = (String)this.getAttribute("SerialNo");//申请流水号
		String sAppointed_Date = (String)this.getAttribute("Appointed_Date");//预约放款日期
		if(sSerialNo==null) sSerialNo="";
		if(sAppointed_Date==null) sAppointed_Date="";
		
		String sReturn="true";
		
		try {	
			StringBuffer sSql = new StringBuffer(" update Business_Apply set Appointed_Date=to_date(?,'yyyy/mm/dd/ hh24miss') where SerialNo = ?");
			// The database parses the date string with the format in the statement, so the input
			// must follow that pattern.
			FlowPAMethod.executeUpdate(sSql.toString(), Sqlca.getConnection(), sAppointed_Date, sSerialNo);
			
			
		} catch (Exception e) {
			// The exception is printed and swallowed; after the rollback the caller sees only
			// "false".
			sReturn="false";
			e.printStackTrace();
		} finally {
			// The commit or rollback covers the whole caller transaction, not just this update.
			if ("true".equals(sReturn)) {
				Sqlca.commit();
			}else {
				Sqlca.rollback();
			}
		}

		return sReturn;
	}
}

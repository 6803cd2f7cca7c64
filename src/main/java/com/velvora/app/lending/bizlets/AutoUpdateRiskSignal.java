/*
 * Sets the ActionType of the risk_signal row with the given SerialNo to the value of the SignalNo
 * attribute. The update runs on the caller's transaction without committing, and the method
 * returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class AutoUpdateRiskSignal extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		{
			//风险预警信号编号
			String sSignalNo = DataConvert.toString((String) this.getAttribute("SignalNo"));
			//风险预警信号流水号
			String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));
			
			// 更新 RISK_SIGNAL 的处理方式 ActionType
			Sqlca.executeSQL("update risk_signal set ActionType='"+escapeLiteral(sSignalNo)+"' where SerialNo='"+escapeLiteral(sSerialNo)+"'");
			
		}
		return null;
	}

	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}

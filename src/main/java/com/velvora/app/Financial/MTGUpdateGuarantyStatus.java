/*
 * Sets the business application's status to 4610 when the object's newest flow task, by highest
 * serial number, is in phase 0095. run finds that task, reads its phase and updates
 * business_apply, always returning an empty string.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 最新任务处于0095阶段时，更新业务状态
 *
 */
public class MTGUpdateGuarantyStatus extends Bizlet{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String ObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		if(ObjectNo == null) ObjectNo = "";
		
		String sMaxSerialNo = "";
		String sPhaseNo = "";
		
		// With no task the serial becomes empty, the phase query finds nothing, and no update
		// happens.
		sMaxSerialNo = Sqlca.getString("select MAX(SerialNo) from Flow_Task where ObjectNO='"+escapeSql(ObjectNo)+"'");
		if(sMaxSerialNo==null) sMaxSerialNo = "";
		
		sPhaseNo = Sqlca.getString("Select PhaseNo from Flow_Task where SerialNo = '"+escapeSql(sMaxSerialNo)+"'");
		if("0095".equals(sPhaseNo)){
		  Sqlca.executeSQL("Update Business_Apply set Status = '4610',UPDATED_DATE = sysdate where SerialNo='"+escapeSql(ObjectNo)+"'");
		}
		return "";
	}
	
	/*转义SQL字符串常量中的单引号*/
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

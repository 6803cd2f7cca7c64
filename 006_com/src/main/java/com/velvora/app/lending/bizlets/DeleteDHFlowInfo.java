/*
 * Does the same send-back cleanup starting from a flow task serial number. It reads that task's
 * ObjectNo and ObjectType from FLOW_TASK, then deletes CALL_INFO, Flow_Object and every FLOW_TASK
 * row for that object, the given task included. It returns the serial number passed in.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 
 * 例外打回任务处理：
 * 
 */

public class DeleteDHFlowInfo extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
      
		String sCurSerialNo = null;
		String sObjectNo =null;
		String sObjectType =null;

		sCurSerialNo = (String)this.getAttribute("FlowTaskSerialNo");
		if(sCurSerialNo == null) sCurSerialNo = "";

		ASResultSet	rs =Sqlca.getASResultSet(" select ObjectNo,ObjectType from FLOW_TASK  where serialno = '"+sCurSerialNo.replace("'", "''")+"'");
		// Only the first matching task row is read.
		if(rs.next()){
			sObjectNo=rs.getString("ObjectNo");
			sObjectType=rs.getString("ObjectType");
		}
		// The result set is closed before the deletes that remove the very task it was read from.
		rs.close();
		//取消打回，删除本节点的相关数据（打回前新增的数据）
		//删除Call_Info表数据
	 	Sqlca.executeSQL("delete from CALL_INFO where SerialNo = '"+sObjectNo+"'");
	 	
	 	//删除Flow_Object表数据
	 	Sqlca.executeSQL("delete from Flow_Object where ObjectNo = '"+sObjectNo+"' and ObjectType ='"+sObjectType+"'");
	 	
	 	//删除Flow_Task表数据
	 	Sqlca.executeSQL(" delete from FLOW_TASK where ObjectNo ='"+sObjectNo+"' and ObjectType='"+sObjectType+"'");
	
		return sCurSerialNo;
	}
}

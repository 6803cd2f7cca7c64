/*
 * Deletes an early-repayment application: its LOAN_CHANGEAPPLY row, its LOAN_CHANGE rows and its
 * flow rows. All four deletes are committed together. Returns "S", or "F" without touching the
 * database when either parameter is empty.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteAheadApply extends Bizlet {

	/**
	 * 删除提前还款申请及其流程信息
	 * 
	 * @param (String) ObjectNo 申请流水号
	 *        (String) ObjectType 申请类型
	 * @return (String) "S" 成功 / "F" 失败
	 * 
	 */	
	public Object run(Transaction Sqlca) throws Exception {
		
		// Both values have their quotes doubled because they are written directly into the SQL
		// strings below.
		String sObjectNo 	= DataConvert.toString((String)this.getAttribute("ObjectNo")).replace("'", "''");	//申请流水号	
		String sObjectType  = DataConvert.toString((String)this.getAttribute("ObjectType")).replace("'", "''");//申请类型	
		
		if(!"".equals(sObjectNo)&&(!"".equals(sObjectType))){
			
			// Auto-commit stays off after the commit; it is not restored here.
			Sqlca.conn.setAutoCommit(false);
			//删除提前已还款申请信息
			Sqlca.executeSQL("delete from LOAN_CHANGEAPPLY where CHANGESERIALNO = '"+sObjectNo+"'");
			//删除提前已还款信息
			Sqlca.executeSQL("delete from LOAN_CHANGE where RelativeSerialNo = '"+sObjectNo+"'");
			//删除流程信息
			Sqlca.executeSQL("delete from FLOW_TASK where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sObjectNo+"'");
			Sqlca.executeSQL("delete from FLOW_OBJECT where ObjectType = '"+sObjectType+"' and ObjectNo = '"+sObjectNo+"'");
			
			Sqlca.conn.commit();
			return "S";
		} 
		//参数为空，操作失败
		return "F";
	}

}

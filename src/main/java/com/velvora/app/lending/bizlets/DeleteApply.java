/*
 * Deletes an application from Business_Apply together with its Flow_Task and Flow_Object rows,
 * using bound parameters, in one committed transaction. Returns "Susses", or "Error" when ObjectNo
 * or ObjectType is empty.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DeleteApply extends Bizlet {

	/**
	 * 删除申请，包括业务申请，授信申请，授信额度申请等
	 * 
	 * @method app.DeleteApply.run
	 * @param (String) ObjectNo 业务流水号
	 * @param (String) ObjectType 业务类型编号，FlowObject.ObjectType
	 * @return (String) "Susses" 成功 / "Error" 失败
	 * 
	 */	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sObjectNo 	= DataConvert.toString((String)this.getAttribute("ObjectNo"));	//申请流水号	
		String sObjectType  = DataConvert.toString((String)this.getAttribute("ObjectType"));//申请类型	
		
		// Both keys must be non-empty; otherwise nothing is deleted.
		if(!"".equals(sObjectNo)&&(!"".equals(sObjectType))){
			
			Sqlca.conn.setAutoCommit(false);
			
			executeDelete(Sqlca, "delete from Business_Apply where SerialNo = ?", sObjectNo);
			executeDelete(Sqlca, "delete from Flow_Task where ObjectNo = ? and ObjectType = ?", sObjectNo, sObjectType);
			executeDelete(Sqlca, "delete from Flow_Object where ObjectNo = ? and ObjectType = ?", sObjectNo, sObjectType);
			
			Sqlca.conn.commit();
			return "Susses";
		} 
		//参数为空，操作失败
		return "Error";
	}

	/**
	 * Binds each parameter as a string to placeholders 1..n in order, so the count must match the
	 * "?" marks in sSql. The finally block closes the statement even when the update throws.
	 */
	private static void executeDelete(Transaction Sqlca, String sSql, String... sParams) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < sParams.length; i++) {
				ps.setString(i + 1, sParams[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}

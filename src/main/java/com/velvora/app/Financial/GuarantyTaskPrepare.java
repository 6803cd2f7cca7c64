/*
 * Pre-assigns guarantee work tasks. For each '@'-separated Flow_Task serial it confirms that the
 * task is still held by the 'OPS' user and reads its objectno. It then queues two updates: one
 * reassigns the task to the receiving user and organisation and stamps ACTUALBEGINTIME, and the
 * other sets the linked Business_Apply status to '2700'. Both batches run only after every serial
 * has passed the lookup, and a success returns "success".
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 担保作业预派工:
 * 1.修改任务所属用户
 * 2.修改BA的状态为 2700
 * 
 */
public class GuarantyTaskPrepare extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sUserID = DataConvert.toString((String)getAttribute("UserID"));//接收用户
		String sUserName = DataConvert.toString((String)getAttribute("UserName"));//接收用户名称
		String sOrgID = DataConvert.toString((String)getAttribute("OrgID"));//接收用户归属机构
		String sOrgName = DataConvert.toString((String)getAttribute("OrgName"));//接收用户归属机构名称
		String sFTSerialNos = DataConvert.toString((String)getAttribute("FTSerialNos"));//任务流水号
		String sBASerialNo = "";
						
		String sSql1 = " update Flow_Task set UserID = ? ,UserName  = ? ,OrgID = ? ,OrgName = ? , "+
				"ACTUALBEGINTIME = to_char(sysdate, 'yyyy/mm/dd hh24:mi:ss') where SerialNo = ? ";
		String sSql2 = "update Business_Apply set status = '2700' where SerialNo = ?";
		String sSql3 = "select objectno from flow_task ft where ft.UserID = 'OPS' and SerialNo = ? ";
		PreparedStatement psUpdate1 = Sqlca.getConnection().prepareStatement(sSql1);
		PreparedStatement psUpdate2 = Sqlca.getConnection().prepareStatement(sSql2);
		PreparedStatement psSelect = Sqlca.getConnection().prepareStatement(sSql3);
		ResultSet rs = null;
		
		String[] FTSerialNos = sFTSerialNos.split("@");	
		for(int i=0;i<FTSerialNos.length;i++){
			
			psSelect.setString(1, FTSerialNos[i]);	
			rs = psSelect.executeQuery();
			
			// objectno is the Business_Apply serial that the second update targets.
			if(rs.next()){
				sBASerialNo = rs.getString("objectno");
			}else{
				// This returns before either executeBatch, so no queued update for any serial in
				// the list is applied.
				return "有任务已被其他人获取，请返回重新分配!";
			}			

			psUpdate1.setString(1, sUserID);
			psUpdate1.setString(2, sUserName);
			psUpdate1.setString(3, sOrgID);
			psUpdate1.setString(4, sOrgName);
			psUpdate1.setString(5, FTSerialNos[i]);
			psUpdate2.setString(1, sBASerialNo);
			// The two batches grow together, so entry i of each batch belongs to the same task.
			psUpdate1.addBatch();
			psUpdate2.addBatch();
		}		
		
		// Task reassignments run before the status changes; a failure in the first batch throws
		// before the second runs.
		psUpdate1.executeBatch();
		psUpdate2.executeBatch();
		if(psSelect != null){
			psSelect.close();
			psSelect = null;
		}
		if(rs != null){
			rs.close();
			rs = null;
		}
		if(psUpdate1 != null){
			psUpdate1.close();
			psUpdate1 = null;
		}
		if(psUpdate2 != null){
			psUpdate2.close();
			psUpdate2 = null;
		}
		return "success";
	}

}

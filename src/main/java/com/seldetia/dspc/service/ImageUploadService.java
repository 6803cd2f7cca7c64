/*
 * Saves a list of image records as ECM_PAGE rows in one batch on a transaction obtained here, then
 * tries to advance the application's CBCreditVerifyFlow. The work is committed only when both
 * steps succeed. pushFlow looks up the phase of the latest flow task. At phase 0020 it sets the
 * loan status to 15, records the status change and resubmits the task through DoSubmitAction, all
 * on the caller's transaction. queryString is the shared single-parameter lookup. On any failure
 * the work is rolled back and the exception is rethrown.
 */
package com.seldetia.dspc.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.DoSubmitAction;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.entity.ImageInfo;
import com.seldetia.dspc.util.DspcConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 影像信息保存及业务审批流程推进
 * */
public class ImageUploadService {
	/**
	 * 未实现，始终返回false
	 * */
	public boolean uploadImage(List<ImageInfo> imgInfo, String blank){
		return false;
		
	}

	/**
	 * 当前流程环节为0020时，修改申请状态并重新提交流程
	 * */
	public boolean pushFlow(Transaction sql, String objectNo){
		
		try {
			// Reads the phase of the task with the highest serial for this object in
			// CBCreditVerifyFlow. Any other phase, including no task at all, skips the block
			// below.
			String phaseNo = DataConvert.toString(queryString(sql, " select PHASENO from FLOW_TASK where serialno = (select max(serialno) from FLOW_TASK ft where ft.objectno = ? and "
								    + "flowno = 'CBCreditVerifyFlow')   ", objectNo));
			//判断当前流程环节是否为0020
			if(!"".equals(phaseNo) && "0020".equals(phaseNo)){

				//修改申请状态为重新提交
				PreparedStatement updatePs = sql.conn.prepareStatement(" update apply_loan_info al set al.loanstatus = '15' where al.serialno = ? ");
				try {
					updatePs.setString(1, objectNo);
					updatePs.executeUpdate();
				} finally {
					updatePs.close();
				}
				//记录状态变更
				LoanStatusChangeService lscs = new LoanStatusChangeService();
				// pushFlow never commits, so the caller's commit or rollback covers the status
				// update, this log row and the submit together.
				lscs.insertLoanStatusChange(sql, objectNo, DspcConstants.LOAN_STATUS_15, "重新提交", DateTools.getCurrentTime());
				
				//设置流程提交参数
				DoSubmitAction doSubmit = new DoSubmitAction();
				doSubmit.setAttribute("sObjectType", "CBCreditVerifyFlow");
				doSubmit.setAttribute("sSerialNo", objectNo);
				doSubmit.setAttribute("PhaseNo", phaseNo);
				doSubmit.setAttribute("PhaseAction", "重新提交");
				doSubmit.setAttribute("UserID", "OPS");
				
				// The highest task serial is the same task whose phase was checked above, so the
				// submit acts on the task that was found at 0020.
				String workSerial = DataConvert.toString(queryString(sql, " select max(ft.serialno) from FLOW_TASK ft where ft.objectno = ? and "
					    + "flowno = 'CBCreditVerifyFlow'  ", objectNo));
				doSubmit.setAttribute("SerialNo", workSerial);
				
				// The submit runs on the same transaction as the updates above, so it cannot be
				// committed apart from them.
				doSubmit.run(sql);
				
				System.out.println("ImageUploadService.pushFlow()-----");
				}
			// Also returns true when the phase was not 0020 and nothing was pushed. Only an
			// exception gives false.
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// The exception is swallowed here, so decodeImageAndSave turns false into its own
			// exception to force a rollback.
			return false;
		}
		
	}

	/**
	 * Binds the single parameter and returns the first column of the first row, or null when there
	 * is no row. The result set and statement are closed even when reading throws.
	 */
	private String queryString(Transaction sql, String query, String param) throws SQLException {
		PreparedStatement ps = sql.conn.prepareStatement(query);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * 将影像信息保存到ECM_PAGE表并推进流程
	 * */
	public void decodeImageAndSave(List<ImageInfo> imgInfo, String serialNo, List<ImageInfo> imgInfo2, String blank) throws Exception{
		Transaction sqlca = null;
		PreparedStatement ps = null;
		try{
			 String objectType = "CBCreditApply";
			 // Computed once, so every row inserted in one call shares the same modifyTime.
			 String modifyTime = SystemConfig.getBusinessDate()+" "+StringFunction.getNow();
			 String sqlString = "insert into ECM_PAGE(serialno,"
					 +"objectType, "
					 +"objectNo, "
					 +"typeNo, "
					 +"documentId, "
					 +"pageNum, "
					 +"modifyTime, "
					 +"imageInfo, "
					 +"operateUser, "
					 +"operateOrg, "
					 +"remark,"
					 +"subtypeNo,"
					 +"sortno) "
					 + " values "
					 + "(?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
			
			sqlca = StringTools.getSqlca();
			ps = sqlca.conn.prepareStatement(sqlString);
			int count = 0;
			for(ImageInfo imageInfo: imgInfo){
				String subtypeNo = imageInfo.getImageType();	

				 String DocumentId=imageInfo.getImagePath();
				 // Each row draws its own serial on the same transaction before the batch runs.
				 ps.setString(1, DBFunction.getSerialNo("ECM_PAGE","SERIALNO",sqlca));
				 ps.setString(2, objectType);
				 ps.setString(3, serialNo);
				 ps.setString(4, "4210");
				 ps.setString(5, DocumentId);
				 count = count+1;
				 // pageNum counts from 1 within this call only. For example, two images give pages
				 // 1 and 2 even if the object already has pages.
				 ps.setInt(6, count);
				 ps.setString(7, modifyTime);
				 ps.setString(8, "dispScan");
				 ps.setString(9, "System");
				 ps.setString(10, "1");
				 ps.setString(11, "");			 
				 ps.setString(12, subtypeNo);
				 // The count is read before the batch runs, so every image in one call gets the
				 // same sortno. For example, 3 existing rows and 2 new images give 4 and 4.
				 String sortNoSql = "select count(1)+1 from ecm_page m where m.objectno = ? ";
				 ps.setString(13, queryString(sqlca, sortNoSql, serialNo));
				 ps.addBatch(); 			
			}
			
			ps.executeBatch();
			ps.close();
			
			//保存后推进流程
			if(!this.pushFlow(sqlca,serialNo)){
				throw new Exception("流程推进失败");
			}
			// A single commit covers the batched inserts and every change made by pushFlow.
			sqlca.conn.commit();
			
			sqlca.conn.close();
		}catch(Exception e){
			e.printStackTrace();
			if(sqlca != null){
				try {
					// Undoes the inserts and any flow changes made before the failure.
					sqlca.conn.rollback();
				} catch(SQLException re){
					re.printStackTrace();
				}
			}
			// Rethrown after the rollback so the caller sees the failure.
			throw e;
		}finally{
			if(ps != null){
				ps.close();
			}
			if(sqlca != null){
				sqlca.conn.close();
			}
		}
	}

}

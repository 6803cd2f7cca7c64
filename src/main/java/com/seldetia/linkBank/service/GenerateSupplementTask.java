/*
 * Records a supplement request for a send batch: one DLNK_SUPPLEMENT_BATCH row and one
 * DLNK_SUPPLEMENT_LOANS row per put-out number, all in one transaction. PutOutNo and CustomerId
 * are @-separated lists paired by position, so CustomerId needs at least as many entries as
 * PutOutNo. On any exception the work is rolled back and "failed" is returned, and auto-commit is
 * switched back on in every case.
 */
package com.seldetia.linkBank.service;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenerateSupplementTask extends Bizlet {
	
	@Override
	public Object run(Transaction tars) throws Exception {
		String sLineId =  DataConvert.toString((String)this.getAttribute("LineId"));
		String sSendTime =  DataConvert.toString((String)this.getAttribute("SendTime"));
		String sSendBatchNo =  DataConvert.toString((String)this.getAttribute("SendBatchNo"));
		String sAddUserAccount =  DataConvert.toString((String)this.getAttribute("AddUserAccount"));
		String sPutOutNo = DataConvert.toString((String)this.getAttribute("PutOutNo"));
		String sCustomerId = DataConvert.toString((String)this.getAttribute("CustomerId"));
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		
		// The batch number is "BF", the line id, "_" and the current time as yyyyMMddHHmmss; line
		// L1 gives "BFL1_" followed by 14 digits.
		String sSupplementBatchNo = "BF"+sLineId+"_"+sdf2.format(new Date());
		String sAddBatchTime = sdf1.format(new Date());
		String sSupplementModel = "P";
		String[] sPutOutNoList = sPutOutNo.split("@");
		String[] sCustomerIdList = sCustomerId.split("@");
 		
		String sSql = "failed";
		
		try{
			
			//获取需要补件的数据数量
			tars.conn.setAutoCommit(false);
			double count1 = 0;
			PreparedStatement pstCount = tars.conn.prepareStatement("select count(1) from business_putout where sendbatchno=?");
			try {
				pstCount.setString(1, sSendBatchNo);
				ResultSet rsCount = pstCount.executeQuery();
				if(rsCount.next()){
					count1 = rsCount.getDouble(1);
				}
				rsCount.close();
			} finally {
				pstCount.close();
			}
			
			//判断补件的批量是否为整个批次提款方式
			if(sPutOutNoList.length==count1){
				sSupplementModel = "A";
			}
		
			// The batch row is stored with send status 'A' and data type 'DL'; its values are
			// bound in the order of the column list.
			sSql = "insert into DLNK_SUPPLEMENT_BATCH (SUPPLEMENT_BATCH_NO,SUPPLEMENT_SEND_STATUS,SUPPLEMENT_MODEL,SUPPLEMENT_DATATYPE,LINE_ID,SEND_MAIL_TIME,SEND_BATCH_NO,ADD_USER_ACCOUNT,ADD_BATCH_TIME) "+
			        " values (?,'A',?,'DL',?,?,?,?,?)";
			PreparedStatement pstBatch = tars.conn.prepareStatement(sSql);
			try {
				pstBatch.setString(1, sSupplementBatchNo);
				pstBatch.setString(2, sSupplementModel);
				pstBatch.setString(3, sLineId);
				pstBatch.setString(4, sSendTime);
				pstBatch.setString(5, sSendBatchNo);
				pstBatch.setString(6, sAddUserAccount);
				pstBatch.setString(7, sAddBatchTime);
				pstBatch.executeUpdate();
			} finally {
				pstBatch.close();
			}
			String sql="insert into DLNK_SUPPLEMENT_LOANS (SERIALNO,SUPPLEMENT_BATCH_NO,SEND_BATCH_NO,PUTOUT_NO,CUSTOMER_ID,IMAGE_ADD_FLAG,AREA_UPDATE_FLAG) values (?,?,?,?,?,'0','0')";
			PreparedStatement pst = tars.conn.prepareStatement(sql);
			try {
			for(int i=0;i<sPutOutNoList.length;i++){
				// Each loan row gets a fresh serial number from DBFunction.getSerialNo, and both
				// of its flags start at '0'.
				String sSerialNo = DBFunction.getSerialNo("DLNK_SUPPLEMENT_LOANS", "SERIALNO", "", null);
				pst.setString(1, sSerialNo);
				pst.setString(2, sSupplementBatchNo);
				pst.setString(3, sSendBatchNo);
				pst.setString(4, sPutOutNoList[i]);
				pst.setString(5, sCustomerIdList[i]);
				pst.execute();
			}
			} finally {
				pst.close();
			}
			// The commit runs only after the batch row and every loan row are inserted, so a
			// failure part way through leaves none of them.
			tars.conn.commit();
			return "success";
		}catch(Exception e){
			tars.conn.rollback();
			e.printStackTrace();
			sSql = "failed";
			return sSql;
		}finally{
			tars.conn.setAutoCommit(true);
		}
	}

}

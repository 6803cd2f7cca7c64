/*
 * Deletes an imported batch under one commit: first all bank_records rows with the batch number,
 * then the BUSINESS_PL_BATCH row, but only when it has PLCREDITTYPE '67', FLAG '0' or '2' and
 * STATUS '0'. The bank rows are removed even when the batch row does not meet those conditions.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class XlsBatchDelete extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		boolean success = false;
		String sReturn = "";
		String sBatchNo = (String)this.getAttribute("BatchNo");
		String sDelete_business_pl_batch_sql="delete from bank_records br where br.batchno= ?";
		String sDelete_bank_records_sql="delete from BUSINESS_PL_BATCH BPB where BPB.PLCREDITTYPE='67' and BPB.FLAG in('0','2') and BPB.STATUS='0' and BPB.batchno=?";
		PreparedStatement paramDeleteBank=null;
		PreparedStatement paramDeleteBatch=null;
		try {
			paramDeleteBank=Sqlca.conn.prepareStatement(sDelete_business_pl_batch_sql);
			paramDeleteBank.setString(1,sBatchNo);
			paramDeleteBank.execute();

			paramDeleteBatch=Sqlca.conn.prepareStatement(sDelete_bank_records_sql);
			paramDeleteBatch.setString(1,sBatchNo);
			paramDeleteBatch.execute();
			success=true;
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception(" business_pl_batch和bank_records删除记录："+e.getMessage());
		}finally{
			if(paramDeleteBank!=null){paramDeleteBank.close();}
			if(paramDeleteBatch!=null){paramDeleteBatch.close();}
			// Commit happens only after both deletes ran; on failure the catch has already thrown,
			// so 'FALSE' is set but never returned.
			if(success){Sqlca.conn.commit(); sReturn="TRUE";}else{Sqlca.conn.rollback(); sReturn="FALSE";}
		}
		return sReturn;
	}

}

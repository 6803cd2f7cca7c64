/*
 * Creates the BUSINESS_PL_BATCH row for an upload and commits it alone. FLAG and STATUS are both
 * '0', the business date is the input time, and DoNo is the module number. XlsBatchImport later
 * reads ModuleNo from this row by BatchNo and sets FLAG to '2', and XlsBatchDelete accepts either
 * flag value when removing the batch.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class XlsInsertPl extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		boolean success = false;
		String sReturn = "";
		String sBatchNo = (String)this.getAttribute("BatchNo");
		String sDoNo = (String)this.getAttribute("DoNo");
		String sPlCreditType = (String)this.getAttribute("PlCreditType");
		String sOrgID = (String)this.getAttribute("OrgID");
		String sUsrID = (String)this.getAttribute("UsrID");
		String sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		String sInsert_business_pl_batch_sql="insert into business_pl_batch( INPUTUSER,FLAG,PLCREDITTYPE,BATCHNO,INPUTORG, INPUTTIME," + 
				"STATUS,MODULENO) values(?,?,?,?,?,?,?,?)";
		
		PreparedStatement paramInsertBatch=null;
		//插入批次表数据，与页面上传的excel表数据进行绑定
		try {
			paramInsertBatch=Sqlca.conn.prepareStatement(sInsert_business_pl_batch_sql);
			paramInsertBatch.setString(1, sUsrID);
			paramInsertBatch.setString(2, "0");
			paramInsertBatch.setString(3, sPlCreditType);
			paramInsertBatch.setString(4, sBatchNo);
			paramInsertBatch.setString(5, sOrgID);
			paramInsertBatch.setString(6, sBusinessDate);
			paramInsertBatch.setString(7,"0");
			paramInsertBatch.setString(8,sDoNo);
			
			paramInsertBatch.execute();
			success=true;
		}catch(Exception e){
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("business_pl_batch 记录："+e.getMessage());
		}finally{
			if(paramInsertBatch!=null){paramInsertBatch.close();}
			// 'TRUE' is set only after the commit; on failure the catch rolls back and throws, so
			// 'FALSE' never reaches the caller.
			if(success){Sqlca.conn.commit(); sReturn="TRUE";}else{Sqlca.conn.rollback(); sReturn="FALSE";}
		}
		
		return sReturn;
	}

}

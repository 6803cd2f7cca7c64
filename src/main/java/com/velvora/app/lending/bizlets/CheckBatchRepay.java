/*
 * Counts pending import_back_bill rows (BILLSTATUS '0') in one query and returns them as
 * "other@current". When BatchNo is the literal "CheckHaveRepay", the first count covers every
 * batch and the second is 0. Otherwise the first counts other batches and the second this batch.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 批量还款台账审核：业务查询
 * 查询除当前批次外的待导入还款量及当前批次的待导入还款量
 * @return String 格式为：其他批次量@当前批次量
 */
public class CheckBatchRepay extends Bizlet{

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		//将空值转化为空字符串
		String sBatchNo = (String)this.getAttribute("BatchNo");
		if(sBatchNo == null){
			sBatchNo = "";
		}
		 
		String sTemp = "";
		StringBuilder sSql = new StringBuilder();
		//批次量 和等待校验量
		sSql.append(" SELECT CASE WHEN 'CheckHaveRepay'=? ")
		.append(" THEN  (SELECT COUNT(*) FROM IMPORT_BACK_BILL WHERE  BILLSTATUS = '0' ) ")
		.append(" ||'@'|| 0 ")
		.append(" ELSE  (SELECT COUNT(*) FROM IMPORT_BACK_BILL WHERE BATCHNO <> ? AND BILLSTATUS = '0' ) ")
		.append(" ||'@'||  (SELECT COUNT(*) FROM IMPORT_BACK_BILL WHERE BATCHNO = ? AND BILLSTATUS = '0') ")
		.append(" END AS RES ")
		.append(" FROM DUAL");
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = Sqlca.conn.prepareStatement(sSql.toString());
			// The same value is bound three times: for the CASE test and for each batch filter.
			// For example, 5 pending rows elsewhere and 2 here give "5@2".
			ps.setString(1, sBatchNo);
			ps.setString(2, sBatchNo);
			ps.setString(3, sBatchNo);
			rs = ps.executeQuery();
			if(rs.next()){
				sTemp = rs.getString("RES");							
			}
		}finally{
			if(rs != null){
				rs.close();
			}
			if(ps != null){
				ps.close();
			}
		}
		
		// Stays empty if no row comes back.
		return sTemp;
	}

}

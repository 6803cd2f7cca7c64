/*
 * Copies the rate bands of one customer_column_rate entry to every other entry of the same
 * customer type in xyd_rate_config. For each target entry it queues a delete of that entry's bands
 * and one insert per source band. Each insert stores an execution rate of (target remark + band
 * rate) * 12 and uses the current deduct date as its input date. The batched deletes run before
 * the batched inserts, and run returns 'true'.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
* 更新业务方法
*/
public class BatchUpdateCustomerScore extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sRelativeSerialNo = (String)getAttribute("RelativeSerialNo");
		PreparedStatement psDelSql = Sqlca.getConnection().prepareStatement("delete xyd_rate_config where RELATIVESERIALNO=?");
		
		PreparedStatement psInsertSql = Sqlca.getConnection().prepareStatement("insert into xyd_rate_config " +
				"(RELATIVESERIALNO,SORCE_MIN,CUSTOMERLEVEL,RATE,SORCE_MAX,INPUTDATE,EXCUTERATE,SERIALNO) " +
				"values(?,?,?,?,?,?,?,?)");
		
		String sSql = "";
		// psConfig is bound once to the source serial number and re-executed for every target.
		PreparedStatement psConfig = Sqlca.getConnection().prepareStatement("select * from xyd_rate_config where RELATIVESERIALNO=?");
		psConfig.setString(1, sRelativeSerialNo);
		String sCustomerType = null;
		PreparedStatement psType = Sqlca.getConnection().prepareStatement("select ccr.customertype from customer_column_rate ccr where ccr.serialno=?");
		psType.setString(1, sRelativeSerialNo);
		ResultSet rsType = psType.executeQuery();
		// If the source has no customer_column_rate row, sCustomerType stays null and
		// customertype=? then matches no rows, so nothing is copied.
		if(rsType.next()) sCustomerType = rsType.getString(1);
		rsType.close();
		psType.close();
		sSql = "select ploan_setup.curdeductdate from ploan_setup";
		String curdeductdate = Sqlca.getString(sSql);
		// not in(?) with a single parameter simply leaves the source entry out.
		PreparedStatement psRate = Sqlca.getConnection().prepareStatement("select serialno,remark from customer_column_rate ccr where customertype=? and  serialno not in(?)");
		psRate.setString(1, sCustomerType);
		psRate.setString(2, sRelativeSerialNo);
		ResultSet ASR = psRate.executeQuery();
		while(ASR.next()) {
			String sRELATIVESERIALNO = ASR.getString("serialno");
			// Example: remark 0.5 and band rate 0.4 give an execution rate of (0.5+0.4)*12 = 10.8.
			double sRemark = DataConvert.toDouble(ASR.getString("remark"));
			//先删除此关联流水号下数据
			psDelSql.setString(1, sRELATIVESERIALNO);
			psDelSql.addBatch();
			
			ResultSet ASR1 = psConfig.executeQuery();
			while(ASR1.next()) {
				double rate = DataConvert.toDouble(ASR1.getString("RATE"));
				// Serial numbers are drawn while the batch is being built, before any insert has
				// run.
				String serialno = DBKeyHelp.getSerialNo("XYD_RATE_CONFIG","SERIALNO",Sqlca);
				psInsertSql.setString(1, sRELATIVESERIALNO);
				psInsertSql.setString(2, ASR1.getString("SORCE_MIN"));
				psInsertSql.setString(3, ASR1.getString("CUSTOMERLEVEL"));
				psInsertSql.setDouble(4, rate);
				psInsertSql.setString(5, ASR1.getString("SORCE_MAX"));
				psInsertSql.setString(6, curdeductdate);
				psInsertSql.setDouble(7, (sRemark+rate)*12);
				psInsertSql.setString(8, serialno);
				psInsertSql.addBatch();
			}
			
			if(ASR1 != null) {
				ASR1.close();
			}
		}
		
		if(ASR != null) {
			ASR.close();
		}
		psRate.close();
		psConfig.close();
		
		// The deletes must execute before the inserts. In the opposite order, the newly inserted
		// bands would be deleted as well.
		psDelSql.executeBatch();
		if(psDelSql != null) {
			psDelSql.close();
		}
		
		psInsertSql.executeBatch();
		if(psInsertSql != null) {
			psInsertSql.close();
		}
		
		
		return "true";
	}
}

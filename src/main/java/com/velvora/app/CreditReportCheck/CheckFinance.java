/*
 * Decides whether a putout number may go into a batch deduction, returning the string "true" to
 * block it and "false" to allow it. Both public methods run the same four queries through the
 * supplied Transaction, in order: pending back_bill rows, flagged third_deduct rows, unprocessed
 * import_back_bill rows and unaccounted PAY_TOTAL_AMT rows. A block is signalled by setting the
 * flag and throwing, and the outer catch also turns any other failure into "true". Every statement
 * that was opened is closed in a finally block before the result is returned.
 */
package com.velvora.app.CreditReportCheck;

import com.velvora.app.CreditReportCheck.impl.CheckFinanceImpl;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class CheckFinance implements CheckFinanceImpl {

	/**
	 * Returns "true" when putoutno is blocked in batch batchno, else "false". Pending back_bill
	 * and PAY_TOTAL_AMT rows are summed and compared with count. A third_deduct row, or an
	 * unprocessed import_back_bill row from another batch, blocks at once.
	 */
	public String checkBatch(String batchno , String putoutno, Transaction Sqlca,int count) {
		// These are declared outside the inner try so that finally can close whichever statements
		// were opened before a throw.
		ASResultSet rs1 = null;
		ASResultSet rs3 = null;
		ASResultSet rs2 = null;
		ASResultSet rs4 = null;
		String sln = "";
		String billId  = "";
		// Each blocking path sets "true" before throwing, and the catch logs and sets "true", so that
		// flag is returned. Any other exception also returns "true".
		String result = "false";
		int countNumber = 0;
		String sql = "";
		try{
			try{
				// The putoutno is spliced into the SQL text after its quotes are doubled; a null
				// putoutno becomes the quoted text null.
				sql = "select count(bb.putoutno) as num from back_bill bb where bb.billstatus = '0' and bb.putoutno = '"+escapeSql(putoutno)+"'";
				rs1 = Sqlca.getResultSet(sql);
				if(rs1.next()){
					sln = DataConvert.toString(rs1.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					// An empty or non-numeric count makes Integer.valueOf throw, and the outer
					// catch turns that into "true".
					if(Integer.valueOf(sln) > 0){
						countNumber = countNumber + Integer.valueOf(sln);
					}
				}
				// 第三方代扣
				sql = "select putoutno from third_deduct where (deductflag in ('4','3','2','5') or deductflag is null)"+
			    	  "  and putoutno = '"+escapeSql(putoutno)+"'";
				rs2 = Sqlca.getResultSet(sql);
				if(rs2.next()){
					billId = DataConvert.toString(rs2.getString("putoutno"));
					if(billId == null)	{
						billId = "";
					}
					// The length test does the real work: the first non-empty putoutno found
					// blocks at once, without adding to the count.
					if(billId != "" && billId.length() != 0 ){
						result = "true";
						throw new Exception("出账编号:"+putoutno+"代扣未回盘或冻结中");
					}
				}
				// 批扣表
				sql = "select count(*) as num from  import_back_bill  where billstatus = '0'" +
					  " and putoutno = '"+escapeSql(putoutno)+"' and BatchNo <> '"+escapeSql(batchno)+"'";
				// Rows from the current batchno are excluded, so only a pending import in another
				// batch blocks.
				rs3 = Sqlca.getResultSet(sql);
				if(rs3.next()){
					sln = DataConvert.toString(rs3.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					if(Integer.valueOf(sln) > 0){
						result = "true";
						throw new Exception("出账编号:"+putoutno+"存在未处理记录");
					}
				}
				// Reached only when neither earlier check threw, so rs4 can still be null in
				// finally.
				sql =  "select count(*) as num from PAY_TOTAL_AMT where accflag = '0' and  putoutno = '"+escapeSql(putoutno)+"'";
				rs4 = Sqlca.getResultSet(sql);
				if(rs4.next()){
					sln = DataConvert.toString(rs4.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					if(Integer.valueOf(sln) > 0){
						countNumber = countNumber + Integer.valueOf(sln);
					}
				}
				// The test is strictly greater: with count 2, two pending rows pass and three
				// block.
				if(countNumber > count){
					result = "true";
					throw new Exception("出账编号:"+putoutno+"存在在途交易！");
				}
			}finally{
				// A failure while closing a statement also reaches the outer catch and yields
				// "true".
				if(rs1 != null){
					rs1.getStatement().close();
				}
				if(rs2 != null){
					rs2.getStatement().close();
				}
				if(rs3 != null){
					rs3.getStatement().close();
				}
				if(rs4 != null){
					rs4.getStatement().close();
				}
			}
		}catch (Exception e) {
			// The blocking reason is only printed as a stack trace; callers see just the flag.
			e.printStackTrace();
			result = "true";
		}
		return result;
	}
	//批量发起逻辑校验
	public String checkBatchNormal(String putoutno, Transaction Sqlca,int count) {
		// Runs the same four queries as checkBatch, with two differences: count seeds the running
		// total, and import_back_bill rows from any batch are added to the total instead of
		// blocking at once.
		ASResultSet rs1 = null;
		ASResultSet rs3 = null;
		ASResultSet rs2 = null;
		ASResultSet rs4 = null;
		String sln = "";
		String billId  = "";
		String result = "false";
		// 在传入的笔数上累加
		int countNumber = count;
		String sql = "";
		try{
			try{
				sql = "select count(bb.putoutno) as num from back_bill bb where bb.billstatus = '0' and bb.putoutno = '"+escapeSql(putoutno)+"'";
				rs1 = Sqlca.getResultSet(sql);
				if(rs1.next()){
					sln = DataConvert.toString(rs1.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					if(Integer.valueOf(sln) > 0){
						countNumber = countNumber + Integer.valueOf(sln);
					}
				}
				// 第三方代扣
				sql = "select putoutno from third_deduct where (deductflag in ('4','3','2','5') or deductflag is null)"+
			    	  " and putoutno = '"+escapeSql(putoutno)+"'";
				rs2 = Sqlca.getResultSet(sql);
				if(rs2.next()){
					billId = DataConvert.toString(rs2.getString("putoutno"));
					if(billId == null)	{
						billId = "";
					}
					if(billId != "" && billId.length() != 0 ){
						result = "true";
						throw new Exception("出账编号:"+putoutno+"代扣未回盘或冻结中");
					}
				}
				// 批扣表
				sql = "select count(*) as num from  import_back_bill  where billstatus = '0'" +
					  " and putoutno = '"+escapeSql(putoutno)+"'";
				rs3 = Sqlca.getResultSet(sql);
				if(rs3.next()){
					sln = DataConvert.toString(rs3.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					if(Integer.valueOf(sln) > 0){
						countNumber = countNumber + Integer.valueOf(sln);
					}
				}
				sql =  "select count(*) as num from PAY_TOTAL_AMT where accflag = '0' and  putoutno = '"+escapeSql(putoutno)+"'";
				rs4 = Sqlca.getResultSet(sql);
				if(rs4.next()){
					sln = DataConvert.toString(rs4.getString("num"));
					if(sln == null)	{
						sln = "";
					}
					if(Integer.valueOf(sln) > 0){
						countNumber = countNumber + Integer.valueOf(sln);
					}
				}
				// The limit here is a fixed 1, not count: with count 0, one pending row passes
				// (total 1), while with count 1 the same row blocks (total 2).
				if(countNumber > 1){
					result = "true";
					throw new Exception("出账编号:"+putoutno+"存在在途交易！");
				}
			}finally{
				if(rs1 != null){
					rs1.getStatement().close();
				}
				if(rs2 != null){
					rs2.getStatement().close();
				}
				if(rs3 != null){
					rs3.getStatement().close();
				}
				if(rs4 != null){
					rs4.getStatement().close();
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			result = "true";
		}
		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b inside the quoted literal; null is
		// returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}

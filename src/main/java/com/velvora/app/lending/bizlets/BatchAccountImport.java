/*
 * Writes a disbursement's put-out date, then applies the reported status. Status "2" marks the
 * business_putout row as failed, and status "1" runs loan accounting through LoanAccountWrite. The
 * date update runs first for every status, and all SQL uses the caller's Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 
 * 批量导入放款处理
 *
 */
public class BatchAccountImport extends Bizlet{

	@Override
	public Object run(Transaction transaction) throws Exception {
		String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sPutOutDate = DataConvert.toString((String)this.getAttribute("PutOutDate"));//出账日期
		String sPutOutStatus = DataConvert.toString((String)this.getAttribute("PutOutStatus"));//放款状态-代表的意思“1”放款 “2”放款失败
		String sDownPaymentFlag = "0";//放款发放标识
			String sReturn="2";//放款失败
			// This runs before the status check, so the date is saved even when the status is
			// unknown.
			transaction.executeSQL(" update business_putout set putoutdate = '"+escapeSql(sPutOutDate)+"' where serialno = '"+escapeSql(serialNo)+"' ");
			// "2" marks a failure. Only "1" goes to loan accounting and returns "1"; any other
			// status returns "2".
			if("2".equals(sPutOutStatus)){
				transaction.executeSQL(" update business_putout set PutoutStatus='2' where serialno='"+escapeSql(serialNo)+"' ");
			}
			else if("1".equals(sPutOutStatus)){
				//调用放款记账处理
				LoanAccountWrite AccountWrite = new LoanAccountWrite();
				// An exception here leaves the method before sReturn becomes "1" and reaches the
				// caller.
				AccountWrite.loanAccountWrite(serialNo, transaction);
				sReturn="1";
			}
			return sReturn;
	}

	//单引号转义，防止SQL注入
	private static String escapeSql(String value){
		// Doubling quotes turns O'Neil into O''Neil, which fits inside the quoted SQL literal.
		return value==null ? null : value.replace("'", "''");
	}

}

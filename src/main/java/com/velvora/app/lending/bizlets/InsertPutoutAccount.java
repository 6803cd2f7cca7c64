/*
 * Copies one PUTOUT_ACCOUNT row into a new row keyed by "KH" plus the old SerialNo. The copy has
 * both account flags set to "1", takes its in-account number from FromAccountNo with fixed name
 * and bank, and has Sum raised by TurnFee.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：插入划付流水号
 * 作用：依据原划付记录插入一条以KH为前缀的划付记录
 */
public class InsertPutoutAccount extends Bizlet{

	/**
	 * 传入需要更改的数据的Key
	 * SerialNo：更改的原始数据ID
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sSerialNo = (String)this.getAttribute("SerialNo");//待更改的PUTOUT_ACCOUNT原SerialNo

		// A missing SerialNo becomes empty, which matches no row, so the insert adds nothing.
		if (sSerialNo == null) sSerialNo = "";

		try{
			// The flag test copies only rows not already flagged "1" on both sides, so running
			// this on a KH row copies nothing.
			String sSql = "insert into PUTOUT_ACCOUNT "+
					" (SerialNo,RelativeSerialNo,AccountInFlag,AccountOutFlag,AccountOutNo,AccountOutName,AccountOutBank,"+
					" ApproveOutStatus,ApproveOutOpinion,AccountInNo,AccountInName,AccountInBank,"+
					" ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum,AccountType,InputOrgID,InputUserID,"+
					" UpdateDate,InputDate,objectno,objecttype) "+
					" (select 'KH'||SerialNo,RelativeSerialNo,'1','1',AccountOutNo,AccountOutName,AccountOutBank,"+//AccountOutFlag为定借出户标志，"1"为借出户
					" ApproveOutStatus,ApproveOutOpinion,FromAccountNo,'个贷转账账户','示例金融机构',"+
					" ApproveInStatus,ApproveInOpinion,Modified,Currency,Sum+TurnFee,AccountType,InputOrgID,InputUserID,"+
					" UpdateDate,InputDate,objectno,objecttype from PUTOUT_ACCOUNT where SerialNo = '"+sSerialNo.replace("'", "''")+"' "+
					" and (AccountInFlag <> '1' or AccountOutFlag <> '1'))";

			Sqlca.executeSQL(sSql);//执行插入

		}catch(Exception e){
			e.printStackTrace();
			// On failure the work on this transaction is rolled back and a new Exception without
			// the cause is thrown; the cause appears only in the printed stack trace.
			Sqlca.rollback();
			throw new Exception();
		}

		return "Success";
	}
}

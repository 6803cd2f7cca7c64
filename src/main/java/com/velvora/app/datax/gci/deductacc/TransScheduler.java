/*
 * Dispatches a batch by transaction code: "2301" runs TransPay, "2401" runs TransPay2, and any
 * other code does nothing.
 */
package com.velvora.app.datax.gci.deductacc;

import java.sql.Connection;

public class TransScheduler {
	private Connection conn=null;
	public TransScheduler(Connection connection) throws Exception{
		conn=connection;
	}
	/**
	 * 对交易处理类的调用入口
	 * 
	 * @param TransNo
	 *            业务编号
	 * @param AccDate
	 *            日期
	 * @throws Exception 
	 */
	public void BatchTransScheduler(String TransNo,String AccDate) throws Exception{
		// Auto-commit is off so the batch classes commit themselves, and it is restored only if
		// the batch returns normally.
		conn.setAutoCommit(false);
		if(TransNo.equals("2301")){
			TransPay processComm = new TransPay();
			processComm.BatchPayAcc(TransNo, AccDate,conn);			
		}
		if(TransNo.equals("2401")){
			TransPay2 processComm = new TransPay2();
			processComm.BatchPayAcc(TransNo, AccDate,conn);			
		}
		conn.setAutoCommit(true);
	}
}

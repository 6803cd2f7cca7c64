/*
 * Opens a transaction on the report database configured as DataSource_Rpt on the first run and
 * caches it in sqlcaRpt, so later runs return the same transaction. selfCreate records that this
 * bizlet opened it. On failure, any partly opened transaction is disconnected and cleared before a
 * generic exception is thrown.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;

/**
* <B>功能描述: </B>
* 1.实例化报表库，用于报表取数
*/

public class LoanRptConn extends Bizlet {
	public Transaction sqlcaRpt = null;	
	
	/**
	 * This becomes true only when run opens the connection itself; a sqlcaRpt assigned from
	 * outside leaves it false.
	 */
	private boolean selfCreate;
	
	public boolean isSelfCreate() {
		return selfCreate;
	}
	public Object run(Transaction Sqlca) throws Exception {
		if (sqlcaRpt == null){
			try{
				sqlcaRpt = ConnectionManager.getTransaction(
						ConnectionManager.getDataSource(
								ASConfigure.getASConfigure().getConfigure("DataSource_Rpt")));
				this.selfCreate = true;
			}catch(Exception e){
				if (sqlcaRpt != null){
					sqlcaRpt.disConnect();
					sqlcaRpt = null;
				}	
				e.printStackTrace();
				System.out.println("报表库连接失败");
				throw new Exception("报表库连接失败");
			}
		}
		return sqlcaRpt;
	}
	
	
	
}

/*
 * Opens a transaction on the report database named by the DataSource_Rpt configuration key and
 * returns it. The transaction is created on the first run and reused on later runs of the same
 * instance.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.awe.Configure;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;

/*
 * 报表库连接
 */
public class LoanRptConn extends Bizlet{
	public Connection LoanRptConn = null;
	//报表库
    public Transaction sqlcaRpt = null;
    
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// The cached field means configuration is read only while no transaction is held.
		if(sqlcaRpt == null)
		{
			try
			{
				Configure CurConfig = Configure.getInstance();
				String sDsName = CurConfig.getConfigure("DataSource_Rpt");
				sqlcaRpt = new Transaction(sDsName);
			}
			catch(Exception e)
			{
				if(sqlcaRpt != null)
				{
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

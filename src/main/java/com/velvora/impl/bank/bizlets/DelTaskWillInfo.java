/*
 * Removes a task-will entry and its binding in one transaction, and marks the linked loan
 * application with status '28' unless that application is already verified. It returns "S" after a
 * commit and "F" after a rollback.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DelTaskWillInfo extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取入参信息
		String sObjectNo = DataConvert.toString((String)this.getAttribute("sObjectNo"));
		// Auto-commit is turned off so the update and both deletes are committed or rolled back
		// together at the end.
		Sqlca.conn.setAutoCommit(false);
		
		//查找任务中是否还存在 贷款记录
		String sTaskWillSQL = "select ti.relativeserialno from taskwill_info  ti where ti.serialno ='"+sObjectNo+"'";
		String sRelativeSerialNo = Sqlca.getString(sTaskWillSQL); 
		//查找贷款是否已核查
		String sIsCheckSQL = "select al.isverify from apply_loan_info al where al.serialno = '"+sRelativeSerialNo+"'";
		String sIsCheck = Sqlca.getString(sIsCheckSQL);
		int sCount1 = 0;
		int sCount2 = 0;
		int sCount3 = 0; 
		// When the entry has no related loan serial, nothing is changed and all counts stay 0,
		// which leads to rollback and "F".
		if(!"".equals(sRelativeSerialNo)){
			// A verified loan (isverify "1") is left as it is, but its count is set to 1 so the
			// commit check can still pass.
			if(sIsCheck != null && "1".equals(sIsCheck)){
				sCount3 = 1;
			}else{
				String sUptateSQL = "update apply_loan_info al set al.loanstatus ='28' where al.serialno ='"+sRelativeSerialNo+"'";
				sCount3 = Sqlca.executeSQL(sUptateSQL);  
			}
			//根据对象号，删除意愿池信息
			String sDelSQL = "delete from taskwill_info where objectno='"+sObjectNo+"'";
			sCount1 = Sqlca.executeSQL(sDelSQL);
			
			//根据流水号，删除绑定关系
			sDelSQL = "delete from taskwill_info where serialno = '"+sObjectNo+"'";
			sCount2 = Sqlca.executeSQL(sDelSQL);
		}
		
		String sResult = "F";
		// The delete by objectno may match no rows. The delete by serialno and the loan step must
		// each report more than 0 for a commit.
		if(sCount1>=0&&sCount2>0&&sCount3>0){
			Sqlca.conn.commit();
			sResult = "S";
		}else{
			Sqlca.conn.rollback();
			sResult = "F";
		}
		return sResult;
	}

}

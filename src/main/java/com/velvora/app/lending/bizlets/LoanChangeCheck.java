/*
 * Checks whether a loan change dated ChangeDate may go ahead, by replaying the loan's pending
 * changes on an in-memory loan balance and comparing the resulting next pay date with the change
 * date. Pending Loan_Change rows are read in order and grouped by ChangeSerialNo into one
 * LoanChange each. Each column row adds a parameter. A group is executed through executeLS when
 * the next group starts, and the last group after the loop. The method returns "false" when
 * DateTools.getDays(changeDate, next pay date) is 1, and "true" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.Logger;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class LoanChangeCheck extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		String changeDate = (String)this.getAttribute("ChangeDate");
		String objectNO = (String)this.getAttribute("ObjectNo");
		String RelativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		if(objectNO==null)objectNO="";
		if(changeDate==null)changeDate="";		
		if(RelativeSerialNo==null)RelativeSerialNo="";
		String returnResult = "true";//检验结果
		
		String ChangeSerialNo = "";
		LoanBalance lb = new LoanBalance();//贷款余额表实体
		
		lb.SetLoanBalance(objectNO , Sqlca.conn);
		LoanChange lc=null;
		
		// Only status 0 changes of the LoanBalance type, excluding type 100, for a loan whose
		// status is 0, 1, 4 or 5 are read. The ordering keeps the rows of one change serial
		// together, and the grouping below relies on that.
		PreparedStatement ps = Sqlca.conn.prepareStatement(" Select ChangeSerialNo,ObjectType,ObjectNo,ChangeType,ChangeDate,Status,OldValue,"+
		"NewValue,ColName as ColName From Loan_Change " +
		"Where 1=1 and status='0' and RelativeSerialNo=? and ChangeDate=? and ChangeType <>'100' "+
		"and objectType = 'LoanBalance' and objectno = ? and exists " +
		"(select 1 from loan_balance lb where loan_change.objectno = lb.putoutno " +
		"and lb.loanstatus in ('0','1','4','5')) order by ChangeDate,ChangeType,ChangeSerialNo ");
		ps.setString(1, RelativeSerialNo);
		ps.setString(2, changeDate);
		ps.setString(3, objectNO);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String sChangeSerialNo = rs.getString("ChangeSerialNo");
			String ChangeType = rs.getString("ChangeType");
			// A new group starts whenever the serial differs from the previous row's. For rows S1,
			// S1, S2, change S1 is executed when S2 is first seen.
			if ("".equals(ChangeSerialNo)||!sChangeSerialNo.equals(ChangeSerialNo)){//新的变更
				if (lc != null) { // 执行变更
					lb = executeLS(lb , lc , Sqlca.conn );
				}
				lc = LoanChangeConfig.getLoanChange(ChangeType);//根据变更类型实例化变更
				
				lc.setChangeSerialNo(sChangeSerialNo);
				lc.setObjectNo(rs.getString("ObjectNo"));
				lc.setObjectType(rs.getString("ObjectType"));
				lc.setChangeDate(rs.getString("ChangeDate"));
				lc.setStatus(rs.getString("Status"));			
				System.out.println("对象编号："+lc.getObjectNo()+"\t变更类型："+lc.getChangeTypeName()+"\t "+"执行结束！ ");
			}
			// Each row adds one parameter, keyed by its column name in upper case and set to the
			// new value.
			lc.inputParameters.put(rs.getString("ColName").toUpperCase(),rs.getString("NewValue"));
			ChangeSerialNo = sChangeSerialNo;
		}
		rs.close();
		ps.close();
		
		// The last group has no following row to trigger it, so it is executed here.
		if (lc != null) { // 执行变更
			lb = executeLS(lb , lc , Sqlca.conn );
		}
		
		int difDs = DateTools.getDays(changeDate, lb.getNextPayDate());
		
		if(difDs == 1){
			returnResult = "false";
		}
		
		return returnResult;
	}
	
	/**
	 * Runs a change only when it targets LoanBalance and its type is not 100; otherwise null is
	 * returned. The first preCheck message is logged and raises LoanException, and a change with
	 * no messages returns the balance produced by execute.
	 */
	private static LoanBalance executeLS(LoanBalance lb , LoanChange change , Connection aConn ) throws Exception {
		LoanBalance result = null;
		
		if(change.getObjectType().equals("LoanBalance")&&(!change.getChangeType().equals("100"))){
			ILoanChangeExecute ilc = LoanChangeConfig.getILoanChangeExecute(change.getChangeType());
			
			ArrayList checkResult = ilc.preCheck(lb, change);
			
			for(int i = 0; i < checkResult.size(); i++){
				Logger.log(checkResult.get(i)+"  ");
				throw new LoanException("出错!");
			}
			result = ilc.execute(lb, change);
		}
		return result;
	}
}

/*
 * Runs the pre-posting checks for a manual repayment bill on one loan and returns blocking
 * messages under "RESULT" and an "ALERT" list that this code leaves empty. getLogicHashMap reads
 * the loan number, bill serial and optional pay date from keyPool, loads the loan's balance
 * record, then runs a fixed sequence of date, type and SQL existence checks. Each failed check
 * appends one message and the rest still run, so the caller receives every problem at once.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;
import java.util.HashMap;

public class BackBillCheck implements ILogicCheck{
	/**
	 * keyPool index 1 must hold the loan number. Index 2 is the bill serial when present, and
	 * index 4 is the pay date only when the pool has exactly five entries; otherwise the pay date
	 * is the business date.
	 */
	@Override
	public HashMap<String, ArrayList<String>> getLogicHashMap(ArrayList<String> keyPool, Transaction Sqlca) throws Exception{

		HashMap<String, ArrayList<String>> hmReturn = new HashMap<String, ArrayList<String>>();
		ArrayList<String> Result = new ArrayList<String>();
		ArrayList<String> Alert = new ArrayList<String>();
		ASResultSet rs = null;
		String sSql = "";
		
		String sAccountDate = SystemConfig.getBusinessDate(Sqlca.conn);
		//获取借据号
		String sObjectNo = keyPool.get(1);
		//获取还款流水号，即保存还款信息时的流水号，核对作用而已。
		String sSerialNo = "";
		
		String sPayDate = sAccountDate;
		if(keyPool.size() > 2)
		{
			sSerialNo = keyPool.get(2);
		}
		if(keyPool.size() == 5)
			sPayDate = keyPool.get(4);
		
		
		
		//获取还款信息对象
		LoanBalance lb = new LoanBalance();
		lb.SetLoanBalance(sObjectNo, Sqlca.conn);
		
		
		//当日发放的贷款（2180类业务除外）不可当日还款
		if((lb.getPutOutDate().compareTo(sAccountDate) >= 0) && !lb.getBusinessType().startsWith("2180"))
		{
			Result.add("该笔贷款["+sObjectNo+"]为当日发放，不可当日还款！");
		}
		
		//1:判断该笔贷款是否有未记账的还款记录。
		sSql = "select 1 from BACK_BILL where PutOutNo='" + quote(sObjectNo) + "' and BillNo<>'" + quote(sSerialNo) + "' "
				+ "and BillStatus='0' " ;
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next())
			Result.add("该笔贷款["+sObjectNo+"]已有未记账还款单据,请先记账或删除未记账的还款单据！");
		rs.getStatement().close();
		
		//2:判断该笔款项是否在当期已有费用未扣除。
		sSql = "select (sum(PayMoney) - sum(ActualMoney)) as AccountFee from Fare_Detail where PutOutNo = '"+quote(sObjectNo)+"'"
				+" and OffFlag = '0'" 
				+" and paydate<='"+ quote(sPayDate) +"' ";
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next()){
			if(rs.getDouble("AccountFee") > 0)
				Result.add("该贷款["+ sObjectNo +"]在此期或此期之前存在未收取的相关费用,请先收取！");
		}
		rs.getStatement().close();
		
		
		
		
		//3:若是助学贷款，并且未到停止贴息日期，则不能进行手工还款。
		if(lb.getBusinessType().equals("1150020") && sAccountDate.compareTo(lb.getDisDate())<0){
			Result.add("该笔贷款["+ sObjectNo +"]为助学贷款，且未到停止贴息日，不能进行手工还款！");
		}
			
		
		//4:判断该笔还款流水号是否存在已经记账的记录。
		sSql = "select 1 from BACK_BILL where PutOutNo='" + quote(sObjectNo) + "' and BillNo='" + quote(sSerialNo) + "' "
				+ "and BillStatus='1' " ;
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next()){
			Result.add("该笔贷款["+sObjectNo+"]已记账,不允许重新记账！");
		}
		rs.getStatement().close();
		
		//5:判断该笔贷款是否有未记账的催收记录。
		sSql = "select 1 from LoanRepay_Info where ObjectType = 'DunRepay' and ObjectNo='" + quote(sObjectNo) + "' and "
				+ "SerialNo<>'" + quote(sSerialNo) + "' and Status='0' ";
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next())
			Result.add("该笔贷款["+sObjectNo+"]有未记账催收还款信息,不允许记账！");
		rs.getStatement().close();
		
		//6:判断该笔还款流水号是否存在已经记账的记录。
		sSql = "select 1 from LoanRepay_Info where ObjectType = 'DunRepay' and ObjectNo='" + quote(sObjectNo) + "' and " 
				+ "SerialNo='" + quote(sSerialNo) + "' and Status='1' " ;
		rs=Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			Result.add("该笔贷款["+sObjectNo+"]已记账,不允许重新记账！");
		}
		rs.getStatement().close();
		
		
		// Both keys are always present, so callers can read them without a null check.
		hmReturn.put("RESULT", Result);
		hmReturn.put("ALERT", Alert);
		return hmReturn;
	}
	
	/**
	 * Doubles each single quote so the value stays one SQL string literal; null passes through
	 * unchanged.
	 */
	private static String quote(String s){
		return s == null ? null : s.replace("'", "''");
	}
		

}

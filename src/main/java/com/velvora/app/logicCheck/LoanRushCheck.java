/*
 * Decides whether a back bill may be reversed and returns blocking messages under "RESULT" and
 * warnings under "ALERT". getLogicHashMap loads the bill by index 1 of args and records the
 * business date. It then routes type "10" bills to the disbursement-reversal check and every other
 * type to the repayment-reversal check. Both checks append to the instance-level arrayResult and
 * share the sql field.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class LoanRushCheck implements ILogicCheck {
	//检查结果cResult(告警阻断信息，阻断后将无法相关操作)
	ArrayList<String> arrayResult = new ArrayList<String>();
	//告警信息
	ArrayList<String> arrayAlert = new ArrayList<String>();
	
	ASResultSet rs = null;
	String sql = "";
	/**
	 * Set in getLogicHashMap before either check runs; RushRepayCheck relies on it being filled.
	 */
	String businessDate = ""; 
	
	public LoanRushCheck() {}

	@Override
	public HashMap<String,ArrayList<String>> getLogicHashMap(ArrayList<String> args,Transaction Sqlca)  throws Exception{
		HashMap<String,ArrayList<String>> resultHashMap = new HashMap<String,ArrayList<String>>();
		//获取单据信息
		BackBill backBill =  BackBill.createBackBill(args.get(1),Sqlca.conn);
		String billType = backBill.getBillType();
		businessDate = SystemConfig.getBusinessDate(Sqlca.conn);
		
		if("10".equals(billType)) {
			RushPutOutCheck(backBill,Sqlca);
		} else {
			RushRepayCheck(backBill,Sqlca);
		}

		//结束处理 **************************************************************
		resultHashMap.put("RESULT", arrayResult);
		resultHashMap.put("ALERT",arrayAlert);
		
		return resultHashMap;
	}
	
	private void RushPutOutCheck(BackBill backBill,Transaction Sqlca) throws Exception{
		//--定义变量
		String putOutNo = backBill.getPutOutNo();
		String billNo = backBill.getBillNo();

		//--检查是否已有还款入账
		sql = " select nvl(sum(PayOverDueCorp)+sum(PayInte)+sum(PayInnerInte)+sum(PayOutInte)+sum(PayInnerInteFine)+" +
				"sum(PayOutInteFine),0) "+
				" from loanback_status where PutOutNo = ? and Paydate <= ?";
		// The six paid amounts are summed over repayments dated on or before the business date.
		// nvl turns a no-row sum into 0, so any positive total means a repayment is already posted
		// and the reversal is blocked.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, putOutNo);
		ps.setString(2, SystemConfig.getBusinessDate());
		ResultSet prs = ps.executeQuery();	
		if(prs.next() && prs.getInt(1) > 0) arrayResult.add("该笔贷款["+putOutNo+"]已入账，不允许冲账！");
		prs.close();
		ps.close();

		//--检查冲账单据
		sql = " select 1 from Back_Bill where PutOutNo = ? "+
			" and RelativeBillNo = ? and BillType ='"+"50"+"' ";
		// Any type "50" bill linked to this bill through RelativeBillNo blocks, whatever its
		// status.
		ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, putOutNo);
		ps.setString(2, billNo);
		prs = ps.executeQuery();	
		if(prs.next()) arrayResult.add("该贷款["+putOutNo+"]已存在未记账冲账单据或已冲账！");
		prs.close();
		ps.close();

	}
	
	private void RushRepayCheck(BackBill backBill,Transaction Sqlca) throws Exception{
		//--定义变量
		String putOutNo = backBill.getPutOutNo();
		String billNo = backBill.getBillNo();
		
		//--检查未记账的冲账单据
		sql = " select 1 from Back_Bill where PutOutNo = ? "+
			" and RelativeBillNo = ? and BillType ='"+"51"+"' and BillStatus='0' ";
		// Unlike the disbursement path, only type "51" bills still in status '0' block here.
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, putOutNo);
		ps.setString(2, billNo);
		ResultSet prs = ps.executeQuery();	
		if(prs.next()) arrayResult.add("该贷款["+putOutNo+"]已存在未记账冲账单据！");
		prs.close();
		ps.close();
		
		//--检查助学贷款还款
		LoanBalance loanBalance = new LoanBalance();
		loanBalance.SetLoanBalance(putOutNo,Sqlca.conn);
		// Dates are compared as strings, so the business date and DisDate must share one
		// fixed-width format for the earlier-than test to hold.
		if("1150020".equals(loanBalance.getBusinessType()) && businessDate.compareTo(loanBalance.getDisDate()) < 0) {
			arrayResult.add("该贷款["+putOutNo+"]为助学贷款，未到停止贴息日不允许冲还款！");
		}

		//--检查风险加权还款方式
		sql = "select 'X' "+
			"from Back_Bill BB, Loan_Balance LB "+
			"where BB.Putoutno = LB.PutOutNo "+
			"and lb.mainreturntype = '21' "+
			"and BB.BillType  in ('21', '23') "+
			"and bb.billno = ?";
		// Matches when this bill is type '21' or '23' and its loan's main return type is '21'.
		ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, billNo);
		prs = ps.executeQuery();	
		if(prs.next()) arrayResult.add("该贷款["+putOutNo+"]使用了风险加权还款法 不允许冲提前还款！");
		prs.close();
		ps.close();
	}
}

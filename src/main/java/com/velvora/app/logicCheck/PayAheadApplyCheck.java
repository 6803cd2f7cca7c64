/*
 * Checks whether a prepayment may be applied for on one loan, returning blocking messages under
 * RESULT and an ALERT list that stays empty. It loads the loan balance, then tests for pending
 * prepayment changes, same-day put-out, a monthly prepayment count limit for one business type,
 * and the main return type.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class PayAheadApplyCheck implements ILogicCheck {
	private String businessDate = "";

	@SuppressWarnings("unchecked")
	public HashMap<String, ArrayList<String>> getLogicHashMap(ArrayList<String> listParam,Transaction Sqlca) throws Exception {
		
		HashMap<String, ArrayList<String>> hmReturn=new HashMap<String, ArrayList<String>>();
		
		ArrayList<String> Result=new ArrayList<String>();
		ArrayList<String> AlterResult=new ArrayList<String>();
		// The value at index 1 loads the loan balance and is matched against Loan_Change.ObjectNo
		// below.
		String sSerialNo = listParam.get(1);//提前还款SerialNo		
		LoanBalance loanBal = new LoanBalance();
		loanBal.SetLoanBalance(sSerialNo,Sqlca.conn);
		businessDate = SystemConfig.getBusinessDate(Sqlca.conn);	
		
    	/***********************10是否存在未审批通过的提前还款***********************/
		PreparedStatement pschange = Sqlca.conn.prepareStatement(" select 1 from loan_Change where ChangeType='100' and ObjectType='LoanBalance'   and ObjectNo = ? and Status in('0','1','99') ");
		pschange.setString(1, sSerialNo);
		ResultSet rschange = pschange.executeQuery();
		if(rschange.next()){
			Result.add("该借据存在未审批通过的提前还款！");
		}
		rschange.close();
		pschange.close();
    		
		
		/***********************20发放后天数限制***********************/
		if(("RCPM".equals(loanBal.getBusinessKind()) || "".equals(loanBal.getBusinessKind())) && 
				loanBal.getPutOutDate().compareTo(businessDate)> -1){
    		Result.add("该笔贷款为当日发放，不可当日提前还款！");
    	}
		
		/**
		 * 对同一借据月提前还款次数进行卡控
		 */
		String businessType = loanBal.getBusinessType();
		if("1140140".equals(businessType)){
			// Counts posted bills of types 21, 23 and 24 whose AccDate shares its first seven
			// characters with the current deduct date in ploan_setup.
			String sql = "select count(*) from back_bill bb where bb.billtype in('21','23','24') and bb.billstatus = '1' and substr(bb.AccDate,0,7) = substr((select ploan_setup.curdeductdate from ploan_setup), 0, 7) and bb.putoutno = ?";
			int countMonth = DataConvert.toInt(queryString(Sqlca.conn, sql, loanBal.getPutOutNo()));
			
			String sql2 = "select Attribute3 from code_library where codeno = 'PutoutOrPaymentNumberLimit' and Attribute2 = ? and isinuse = '1'";
			String limit = DataConvert.toString(queryString(Sqlca.conn, sql2, businessType));
			
			// Blocks once the count reaches the limit, e.g. a limit of 3 with 3 already posted. With no
			// limit configured nothing is blocked.
			if(!"".equals(limit.trim()) && countMonth >=DataConvert.toInt(limit)){
				Result.add("JLT-ERR01@您本月提前还款次数已达上限！");
			}
		}
		
		
		// Main return type 11 blocks prepayment outright.
		if(loanBal.getMainReturnType().equals("11")){
			Result.add("协议还款不允许进行提前还款！");
		}
		
		
	   double OverDueInte = loanBal.getOverDueBalance()+loanBal.getPayInte();//逾期利息
	   double InnerInte = loanBal.getPayInnerInte();//挂表内利息
	   double OutsBalance = loanBal.getPayOutInte();//挂表外利息
	   double InnerInte1 = loanBal.getPayInnerInteFine();//内罚息
	   double OutsBalance1 = loanBal.getPayOutInteFine();//外罚息
	   		   
	   hmReturn.put("RESULT",Result);
	   hmReturn.put("ALERT", AlterResult);
	 	
	   return hmReturn;
		
	}

	/**
	 * Returns the first column of the first row, or null when there is none; the statement is
	 * closed in finally even on error.
	 */
	private static String queryString(Connection conn, String sSql, String sParam) throws Exception{
		PreparedStatement ps = conn.prepareStatement(sSql);
		try{
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			String sValue = null;
			if(rs.next())
				sValue = rs.getString(1);
			rs.close();
			return sValue;
		}finally{
			ps.close();
		}
	}

	
	
}

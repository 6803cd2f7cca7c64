/*
 * Validates a posted prepayment by loading its earliest Loan_Change record and the affected loan
 * balance, then checking product, contract, date and pending-change rules. Each violated rule adds
 * a message to RESULT, and ALERT gets no entries in this check. Product limits come from the
 * business type configuration, and for CorpType 0 interest is added to the amount before the
 * minimum-amount rule is tested.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public class PayAheadAccCheck implements ILogicCheck {
	private String businessDate = "";

	@SuppressWarnings("unchecked")
	public HashMap<String, ArrayList<String>> getLogicHashMap(ArrayList<String> listParam,Transaction Sqlca) throws Exception {
		
		HashMap<String, ArrayList<String>> hmReturn=new HashMap<String, ArrayList<String>>();
		ArrayList<String> Result=new ArrayList<String>();
		ArrayList<String> AlterResult=new ArrayList<String>();
		
		businessDate = SystemConfig.getBusinessDate(Sqlca.conn);	

		// Index 1 of listParam is matched against Loan_Change.RelativeSerialNo.
		String sSerialNo = listParam.get(1);//提前还款SerialNo		
		LoanBalance loanBal = new LoanBalance();
		String SQL = " Select ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,ColName "+
				" from Loan_Change "+
				" Where RelativeSerialNo = ? "+
				" order by ChangeDate,ChangeSerialNo ";
		
		PreparedStatement stmt = Sqlca.conn.prepareStatement(SQL);
		stmt.setString(1, sSerialNo);
		ArrayList<LoanChange> alLoanChangeList = loanBal.initLoanChange(stmt.executeQuery());
		stmt.close();
		
    	// At least one change row must exist or get(0) throws; only the earliest by date and
    	// serial is used, and its input parameters must hold BILLKIND, AHEADCORP and CORPTYPE.
    	LoanChange loanChange = alLoanChangeList.get(0);

    	loanBal.SetLoanBalance(loanChange.getObjectNo(),Sqlca.conn);

    	String billKind = loanChange.getInputParameters().get("BILLKIND");
    	String sChangeDate = loanChange.getChangeDate();
    	double dAheadCorp=Double.parseDouble(loanChange.getInputParameters().get("AHEADCORP"));
    	String sCorpType = loanChange.getInputParameters().get("CORPTYPE");
    	String PutOutDate = loanBal.getPutOutDate();
    	
    	//个人信用保证保险贷款不允许部分提前还款，只允许全部提前还款
    	if("1150060".equals(loanBal.getBusinessType()) && billKind.equals("11")){
    		Result.add("个人信用保证保险贷款不允许部分提前还款，只允许全部提前还款!");
    	}
    	
    	//出国贷不允许部分提前还款，只允许全部提前还款
    	//出国贷Scheme=002
    	PreparedStatement psScheme = Sqlca.conn.prepareStatement(" select 1 from Business_Contract where SerialNo = ? " +
        			" and SchemeNo = '002' ");
    	psScheme.setString(1, loanBal.getContractSerialNo());
    	ResultSet rsScheme = psScheme.executeQuery();
    	if(rsScheme.next()){
    		if(billKind.equals("11")){
    			Result.add("出国贷不允许部分提前还款，只允许全部提前还款!");
    		}
    	}
    	rsScheme.close();
    	psScheme.close();
    	
    	//发放日限制
    	if(loanBal.getPutOutDate().compareTo(businessDate)> -1){
    		Result.add("该笔贷款为当日发放，不可当日提前还款！");
    	}

		int iCount = 0;
		PreparedStatement psChange = Sqlca.conn.prepareStatement(" select count(*) as iCount from loan_Change where ChangeType='100' and ObjectType='LoanBalance'   and ObjectNo = ? and Status in('0','1','99') ");
		psChange.setString(1, loanChange.getObjectNo());
		ResultSet rsChange = psChange.executeQuery();
		if(rsChange.next()){
			iCount = rsChange.getInt("iCount");
		}
		rsChange.close();
		psChange.close();
		// Pending type-100 changes are counted, and a message is added only above seven, e.g. at 8
		// rows.
		if(iCount > 7){
			Result.add("该借据存在未记账的提前还款！");
		}

		/** 是否存在未完成的关联增值贷 ***/
		iCount=0;
		PreparedStatement psBC = Sqlca.conn.prepareStatement(" select count(*) as CountNum from Business_Contract  where LoanRelaContractNo = ? and FinishDate is null  ");
		psBC.setString(1, loanBal.getContractSerialNo());
		ResultSet rsBC = psBC.executeQuery();
		if(rsBC.next()){
			if(rsBC.getInt("CountNum")>0){
				Result.add("该笔贷款["+loanBal.getPutOutNo()+"]存在关联的增值贷，不允许进行提前还款！");
			}
		}
		rsBC.close();
		psBC.close();
		
		/*** CorpType为0时将利息计入提前还款金额 ***/
		if(sCorpType.equals("0")){
			 dAheadCorp = dAheadCorp + NumberTools.round(CalInterest.getInterest(loanBal,sCorpType,dAheadCorp,sChangeDate),2);
		}
		
	   
	   //根据业务品种获取业务品种配置
	   HashMap<String, String> hm = BusinessTypeConfig.getBusinessDefineHashMap(loanBal.getBusinessType(),loanBal.getOrgID());
	   double minPayAheadMin = 0.0; //产品中约定的最小提前还款金额
	   int minPartPayDays = 0;
	   int minAllPayDays = 0;
	   // A missing config or key leaves the limit at 0, so that rule passes for any non-negative
	   // amount or day count.
	   if(hm != null){
		   if(hm.get("AHEADPAYMINBALANCE") != null)
			   minPayAheadMin = Double.parseDouble(hm.get("AHEADPAYMINBALANCE"));
		   if(hm.get("PARTAHEADPAYDAYS") != null)
			   minPartPayDays = Integer.parseInt(hm.get("PARTAHEADPAYDAYS"));
		   if(hm.get("ALLAHEADPAYDAYS") != null)
			   minAllPayDays = Integer.parseInt(hm.get("ALLAHEADPAYDAYS"));
	   }
	   // Days run from put-out date to change date; a full prepayment (10) uses the full-payment
	   // minimum and a partial one (11) the partial minimum.
	   int days = DateTools.getDays(PutOutDate, sChangeDate);
	   if(NumberTools.round(dAheadCorp,2)<NumberTools.round(minPayAheadMin,2))
		   Result.add("提前还款金额不能小于产品中约定的最小提前还款额："+minPayAheadMin+"(元) !");
	   if(billKind.equals("10") && days < minAllPayDays)
		   Result.add("产品中约定的全部提前还款最早提前天数为:"+minAllPayDays+"(天)！");
	   if(billKind.equals("11") && days < minPartPayDays)
		   Result.add("产品中约定的部分提前还款最早提前天数为:"+minPartPayDays+"(天)！");
	   
	   double OverDueInte = loanBal.getOverDueBalance()+loanBal.getPayInte();//逾期利息
	   double InnerInte = loanBal.getPayInnerInte();//挂表内利息
	   double OutsBalance = loanBal.getPayOutInte();//挂表外利息
	   double InnerInte1 = loanBal.getPayInnerInteFine();//内罚息
	   double OutsBalance1 = loanBal.getPayOutInteFine();//外罚息
	   
	   hmReturn.put("RESULT",Result);
	   hmReturn.put("ALERT", AlterResult);
	 	
	   return hmReturn;
		
		
	}
	
	
}

/*
 * Recomputes a loan's schedule fields for a new total term in months taken from the ALLMONTH
 * input. execute works on a clone, so the passed-in balance keeps the old values used as each
 * ChangeUnit's old value. It derives the maturity and next pay dates, refreshes rates through
 * BaseRateChange, resets SCTERM to 1 and asks the repay schedule engine for CTERM and MONTHPAY.
 * updateDB then writes every output parameter in one batched UPDATE of Loan_Balance keyed by
 * putoutNo.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.change.UpdateLoanBalance;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.repay.jbo.IRepayScheduleEngine;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.account.util.DateTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 贷款变更，借据期限变更，负责管理执行贷款修改期限的动作
 * loanChange输入的参数：ALLMONTH：变更后总期限（月）
 * loanChange输出的参数：
 * 1、MATURITYDATE：变更后到期日
 * 2、CALCMATURITYDATE：变更后计算到期日
 * 3、NEXTPAYDATE：变更后下次还款日
 * 4、SCTERM
 * 5、CTERM
 * 6、MONTHPAY：新期月还款额（下期）
 */
public class LoanTermChange implements ILoanChangeExecute {
	/**
	 * 变更前检查
	 * 0、总月数必须已定义（参数中）
	 * 1、利率调整周期必须已定义
	 * @param loanBalance
	 * @param loanChange
	 * @return
	 */
	@Override
	public ArrayList<String> preCheck(LoanBalance loanBalance,LoanChange loanChange) throws Exception{
		// Messages accumulate, and an empty list means both checks passed.
		ArrayList<String> result = new ArrayList<String>();
		// Only presence is checked; a non-numeric value passes here and fails later in parseInt.
		if(loanChange.inputParameters.get("ALLMONTH")==null)
			result.add("贷款总月数未定义！");

		// 利率调整周期判别
		if("".equals(loanBalance.getRateAdjustType()))
			result.add("该笔贷款【"+loanBalance.getPutOutNo()+"】利率调整周期未定义，请检查！");
		return result;
	}
	
	@Override
	public LoanBalance execute(LoanBalance pLB,LoanChange loanChange) throws Exception{
		// The clone keeps pLB unchanged, so pLB's fields serve as the old values for every
		// ChangeUnit below.
		LoanBalance loanBalance = pLB.clone();
		String allMonth=loanChange.inputParameters.get("ALLMONTH");
		String newMaturityDate = "";
		//主要还款类型为双周供
		if("9".equals(pLB.getMainReturnType())){//双周供分支
			// Both Integer.valueOf here and parseInt below throw NumberFormatException for a
			// non-numeric ALLMONTH.
			newMaturityDate= DateTools.getSZGMaturityDate(pLB.getPutOutDate(), Integer.valueOf(allMonth));
		}else{//其他情况，到期日最晚为当月28日
			newMaturityDate = DateTools.getRelativeDate(pLB.getPutOutDate(), "M", Integer.parseInt(allMonth));
			// Characters 8–9 of the 10-character date are the day, so a string compare works: day
			// "30" is clamped to "28", while day "15" is kept.
			if(newMaturityDate.substring(8, 10).compareTo("28")>-1)
				newMaturityDate = newMaturityDate.substring(0, 8) + "28";
		}
		ChangeUnit maturityDateUnit = new ChangeUnit("MATURITYDATE","String",pLB.getMaturityDate(),newMaturityDate,"Loan_Balance");
		loanBalance.setMaturityDate(newMaturityDate);
		// The engine gets its own copy that already carries the new maturity date.
		LoanBalance lb = loanBalance.clone();

		//按新到期日重新计算下次还款日
		String newNextPayDate = RepayTypeConfig.getRepaymentType(lb.getReturnType()).getRepayScheduleEngine().calNextPayDate(lb);
		// The engine result is replaced when the old next pay date lies beyond the new maturity
		// date, for example after the term is shortened.
		if(pLB.getNextPayDate().compareTo(newMaturityDate)>0)
			newNextPayDate = newMaturityDate;
		// For return type "3", an old next pay date before maturity also moves the next pay date
		// onto the new maturity date.
		if("3".equals(pLB.getReturnType())&&pLB.getNextPayDate().compareTo(newMaturityDate)<0)
			newNextPayDate = newMaturityDate;
		ChangeUnit nextPayDateUnit = new ChangeUnit("NEXTPAYDATE","String",pLB.getNextPayDate(),newNextPayDate,"Loan_Balance");
		loanBalance.setNextPayDate(newNextPayDate);
		// For main return type "15", CALCMATURITYDATE is neither changed nor output, so updateDB
		// does not set that column.
		if(!pLB.getMainReturnType().equals("15")){
			ChangeUnit calcMaturityDateUnit = new ChangeUnit("CALCMATURITYDATE","String",pLB.getCalcMaturityDate(),newMaturityDate,"Loan_Balance");
			loanBalance.setCalcMaturityDate(calcMaturityDateUnit.getColNewValue());
			loanChange.outputParameters.put("CALCMATURITYDATE", calcMaturityDateUnit);
		}

		// 利率调整方式不为7时，重新取基准利率及执行利率
		if(!pLB.getRateAdjustType().equals("7")){
			BaseRateChange brc = new BaseRateChange();
			brc.preCheck(loanBalance, loanChange);
			LoanBalance tmpLB = brc.execute(loanBalance, loanChange);
			loanBalance.setBaseRate(tmpLB.getBaseRate());
			loanBalance.setExecuteRate(tmpLB.getExecuteRate());
		}
		// SCTERM is always reset to "1" whatever the old value was.
		ChangeUnit scTermUnit = new ChangeUnit("SCTERM","Integer",String.valueOf(pLB.getSCTerm()),"1","Loan_Balance");
		loanBalance.setSCTerm(Integer.parseInt(scTermUnit.getColNewValue()));
		// The engine is chosen by the original return type. CTERM must be set on loanBalance
		// before calRepaymentAmount runs, because that call reads the updated balance.
		IRepayScheduleEngine rs = RepayTypeConfig.getRepaymentType(pLB.getReturnType()).getRepayScheduleEngine();
		String payDate = "";
		String cTerm = String.valueOf(rs.calCTerm(loanBalance));
		ChangeUnit cTermUnit = new ChangeUnit("CTERM","Integer",String.valueOf(pLB.getCTerm()),cTerm,"Loan_Balance");
		loanBalance.setCTerm(Integer.parseInt(cTermUnit.getColNewValue()));
		// The amount goes through String.valueOf and then parseDouble, so the stored value and the
		// ChangeUnit text match.
		ChangeUnit monthPayUnit = new ChangeUnit("MONTHPAY","Double",String.valueOf(pLB.getMonthPay()),String.valueOf(rs.calRepaymentAmount(loanBalance)),"Loan_Balance");
		loanBalance.setMonthPay(Double.parseDouble(monthPayUnit.getColNewValue()));
		
		// Whatever output parameters loanChange holds when updateDB runs, including any added
		// during the rate call, become SET columns.
		loanChange.outputParameters.put("MATURITYDATE", maturityDateUnit);
		loanChange.outputParameters.put("NEXTPAYDATE", nextPayDateUnit);
		loanChange.outputParameters.put("SCTERM", scTermUnit);
		loanChange.outputParameters.put("CTERM", cTermUnit);
		loanChange.outputParameters.put("MONTHPAY", monthPayUnit);
		return loanBalance;
	}
	
	@Override
	public void updateDB(LoanChange loanChange,Connection connection) throws LoanException, SQLException{
		//获取SQL语句
		String sSql = generateUpdateSql(loanChange);
				
		PreparedStatement sPrep = UpdateLoanBalance.psUpdateHashMap.get(sSql);
		if(sPrep == null){
			sPrep = connection.prepareStatement(sSql); 
			UpdateLoanBalance.psUpdateHashMap.put(sSql, sPrep);
		}
		
		//赋值
		String str = sSql.substring(sSql.indexOf(" set ")+5, sSql.indexOf(" where "));
		String[] colValue = str.split(",");
		for(int i=0;i<colValue.length;i++){
			String sColAssign = colValue[i];
			String colName = sColAssign.substring(0,sColAssign.indexOf("=")).trim();
			ChangeUnit changeUnit=loanChange.getOutputParameter(colName);
			String colType = changeUnit.getColType();
			if(changeUnit==null){
				throw new LoanException("所需要的域为null，未定义此代码！");
			}
			String colNewValue = changeUnit.getColNewValue();
			
			if(colType.equals("String")){
				sPrep.setString(i+1, colNewValue);
			}else if(colType.equals("Double")){
				sPrep.setDouble(i+1, Double.parseDouble(colNewValue));
			}else if(colType.equals("Integer")){
				sPrep.setInt(i+1, Integer.parseInt(colNewValue));
			}else{
				throw new LoanException(colName+" 该域未定义字符类型！");
			}
		}
		// The key follows the SET parameters; with two columns, putoutNo is parameter 3.
		sPrep.setString(colValue.length+1, loanChange.getObjectNo());
		sPrep.addBatch();
		UpdateLoanBalance.addBatchLoanChangeLog(loanChange);
		UpdateLoanBalance.addBatchUpdateLoanChange(loanChange);
		//处理利率调整记录
		if(loanChange.getOutputParameters().get("RATEALTERDATE")!=null)
			UpdateLoanBalance.addBatchInsertRateAdjust(loanChange);
	}
	
	/**
	 * 根据loanChange的值自动生成sql语句
	 * @param loanChange
	 */
	private String generateUpdateSql(LoanChange loanChange) throws LoanException{
		String sqlColumn = "";
		// Each key becomes ",KEY = ? ", and the first comma is cut off below; an empty output map
		// makes substring(1) throw StringIndexOutOfBoundsException.
		for(Iterator it=loanChange.getOutputParameters().keySet().iterator();it.hasNext();){
			sqlColumn+=","+(String)it.next()+" = ? ";
		}
		sqlColumn=sqlColumn.substring(1);
		String sSql =	" update Loan_Balance set "+sqlColumn+" "
						+ "where putoutNo = ? ";
		return sSql;
	}
}

/*
 * Builds a loan's repayment plan by walking its pending changes and its schedule periods in date
 * order, changing the given LoanBalance in place. buildPayPlan and buildPayPlan2 share one loop.
 * First, changes dated before the balance's next pay date are applied: ordinary changes go through
 * their own preCheck and execute, then setLoanBalance and setRateChange copy the results back,
 * while type "100" changes go to calcAheadData. Then the schedule engine chosen by the balance's
 * return type produces the next period, which is appended to the balance's schedule list.
 * buildPayPlan also inserts a LoanBackStatus row for each period over the given connection, and
 * buildPayPlan2 does not.
 */
package com.velvora.account.util;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.RateChange;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.sysconfig.LoanChangeConfig;
import com.velvora.account.sysconfig.RepayTypeConfig;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class PayPlan {

	/*
	 * 获取还款计划
	 * @param balance	渐进计算后余额对象
	 * @param startDate	计划起始日期
	 * @param payDate	交易的还款日期
	 * @param connection	交易连接
	 * */
	public static LoanBalance buildPayPlan(LoanBalance balance,String startDate,String payDate,Connection connection)throws Exception {
		// The outer loop ends when the schedule engine returns null or, for a non-empty payDate,
		// once payDate sorts before the balance's next pay date. A null payDate is turned into ""
		// first, so it runs the plan to its end. Dates are compared as plain strings, so every
		// date must use one format that sorts the same way as time. The method returns the same
		// balance object it was given.
		LoanBackStatus loanBackStatus=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		if(payDate ==null) payDate="";
		ArrayList changeAI ;
		// lastCalDate holds the date of the latest change applied so far. Changes dated before it
		// are dropped unapplied further down.
		String lastCalDate = balance.getLastInteDate();
		try{
			loanBackStatus = new LoanBackStatus();
			
			if (balance.getNormalBalance() != balance.getNormalBalance())
				return balance;
			// Only the head of this list is ever examined and each handled change is removed from
			// it. A change is therefore reached only after every change ahead of it has been
			// applied or dropped, and the list shrinks as the plan advances.
			changeAI = balance.getLoanChangeArray();
			while (payDate == null || payDate.equals("") || payDate.compareTo(balance.getNextPayDate()) >= 0 ) {
				while(changeAI.size()>0){
					LoanChange loanChange = (LoanChange)changeAI.get(0);
					String changeDate=((LoanChange)changeAI.get(0)).getChangeDate();
					String changeType=((LoanChange)changeAI.get(0)).getChangeType();
					String changeSerialNo=((LoanChange)changeAI.get(0)).getChangeSerialNo();
					// For main return type "15", a "035" change dated before the next pay date
					// resets the maturity date from the put-out date. The offset is the NewValue
					// stored for this change in Loan_Change, converted to int. If several rows
					// match, the last one read wins; if none match, the offset stays 0.
					if("15".equals(balance.getMainReturnType()) && "035".equals(changeType) && changeDate.compareTo(balance.getNextPayDate()) < 0){
						int newValue = 0;
						String sql=" Select NewValue From Loan_Change Where ObjectNo = ? and changeserialno=? and Status in ('0','1') and ObjectType='LoanBalance'";
						ps = connection.prepareStatement(sql);
						ps.setString(1, balance.getPutOutNo());
						ps.setString(2, changeSerialNo);
						rs= ps.executeQuery();
						while(rs.next()){
							newValue=DataConvert.toInt(rs.getString("NewValue"));
						}
						rs.close();
						ps.close();
						balance.setMaturityDate(DateTools.getRelativeDate(balance.getPutOutDate(), "M", newValue));
					}
					// Same lookup for an "080" change, but here NewValue replaces the begin date.
					// If no row matches, the balance's current begin date is kept.
					if("15".equals(balance.getMainReturnType()) && "080".equals(changeType) && changeDate.compareTo(balance.getNextPayDate()) < 0){
						String beginDate = balance.getBeginDate();
						String sql=" Select NewValue From Loan_Change Where ObjectNo = ? and changeserialno=? and Status in ('0','1') and ObjectType='LoanBalance'";
						ps = connection.prepareStatement(sql);
						ps.setString(1, balance.getPutOutNo());
						ps.setString(2, changeSerialNo);
						rs= ps.executeQuery();
						while(rs.next()){
							beginDate=DataConvert.toString(rs.getString("NewValue"));
						}
						rs.close();
						ps.close();
						// A one-character value is padded to two, so "5" becomes "05".
						if(beginDate.length()==1){
							beginDate = "0"+beginDate;
						}
						balance.setBeginDate(beginDate);
					}
					// Stops applying changes for this period once a change is dated on or after
					// the next pay date. The exception is a "120" change dated on or after
					// maturity while the next pay date equals the maturity date: it is still
					// applied before the final period is scheduled.
					if ((changeDate.compareTo(balance.getNextPayDate()) >= 0 && (!changeType.equals("120") || changeDate
							.compareTo(balance.getMaturityDate()) < 0 || !balance
									.getNextPayDate().equals(balance.getMaturityDate())))
							)
						break;
					else {
						// A change dated before the last applied change is removed without being
						// executed, so that no earlier state is replayed.
						if (changeDate.compareTo(lastCalDate) < 0) {
							changeAI.remove(0);
							continue;
						}
						// Every type except "100" runs through its own executor. preCheck must
						// pass before execute is called, and the balance fields are copied back
						// only after execute has filled the change's output parameters.
						if (!loanChange.getChangeType().equals("100")) {
							
							System.out.println(loanChange.getChangeTypeName());
							//事前检查
							ArrayList errorList = loanChange.getLoanChangeExecute()
									.preCheck(balance, loanChange);
							// Each error is logged. The thrown message carries the value of errors
							// left by the last pass of the loop, and the exception leaves the
							// change at the head of the list.
							if (errorList.size() > 0) {
								String errors = "";
								for (int i = 0; i < errorList.size(); i++) {
									Logger.log((String) errorList.get(i) + "  ");
									errors = (String) errorList.get(i) + "  ";
								}
								throw new Exception("出错!------------" + errors);
							}
						
							loanChange.getLoanChangeExecute().execute(balance,
									loanChange);
							
							// setLoanBalance runs before setRateChange. Both read the same
							// EXECUTERATE output, and setRateChange stores its old value keyed by
							// the change date.
							setLoanBalance(balance,loanChange);
							setRateChange(balance,loanChange);
							// Adds a marker row to the schedule list that carries only the change
							// date, the current term and the change type name.
							RepaymentSchedule repaymentSchedule = new RepaymentSchedule();
							repaymentSchedule.setRepaymentDate(loanChange.getChangeDate());
							repaymentSchedule.setSeqID(balance.getSTerm());
							repaymentSchedule.setRemark(loanChange.getChangeTypeName());
							balance.getRepaymentScheduleArray().add(repaymentSchedule);
							changeAI.remove(0);
							lastCalDate = changeDate;
							continue;
						}
						// A "100" change is handled by calcAheadData. A follow-up change it
						// returns is handed to the balance through setLoanChange.
						LoanChange loanChange3 = calcAheadData(balance, loanChange);
						changeAI.remove(0);
						if(loanChange3!= null)
							balance.setLoanChange(loanChange3);
						lastCalDate = changeDate;
					}
				}
				// The engine registered for the current return type builds the next period from
				// the balance as it now stands. A null result means there is nothing left to
				// schedule and ends the loop.
				RepaymentSchedule repaySchedule = RepayTypeConfig.getRepaymentType(balance
						.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(balance);
				if (repaySchedule == null)
					break;
				
				// OpenInsertLoanBackStatus is called before the fields are set and
				// InsertLoanBackStatus after, once for each period.
				loanBackStatus.OpenInsertLoanBackStatus(connection);
				loanBackStatus.setPutOutNo(balance.getPutOutNo());
				loanBackStatus.setSTerm(repaySchedule.getSeqID());
				loanBackStatus.setAheadNum(0);
				loanBackStatus.setPayDate(repaySchedule.getRepaymentDate());
				loanBackStatus.setPayOverdueCorp(repaySchedule.getRepayCorpus());
				loanBackStatus.setPayInte(repaySchedule.getRepayInterest());
				loanBackStatus.setAccDate(repaySchedule.getInteDate());
				loanBackStatus.setPayOffFlag("0");
				loanBackStatus.setUpdateDate(repaySchedule.getInteDate());
				loanBackStatus.setOrgid(balance.getOrgID());
				loanBackStatus.setCurrency(balance.getCurrency());
				loanBackStatus.setPayAmount1(repaySchedule.getPayamt1());
				
				loanBackStatus.InsertLoanBackStatus();
				
				balance.getRepaymentScheduleArray().add(repaySchedule);
			}
			// executeBatch is called once, after the loop ends normally or through the
			// null-schedule break. It is not reached when an exception is thrown.
			loanBackStatus.executeBatch();
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			// close runs after normal completion, after the early return and after an exception.
			loanBackStatus.close();
		}
		return balance;
	}


	/*
	 * 获取还款计划(不写入还款状态表)
	 * @param balance	渐进计算后余额对象
	 * @param startDate	计划起始日期
	 * @param payDate	交易的还款日期
	 * @param connection	交易连接
	 * */
	public static LoanBalance buildPayPlan2(LoanBalance balance,String startDate,String payDate,Connection connection)throws Exception {
		// Follows buildPayPlan step for step, except that no LoanBackStatus row is opened,
		// inserted or batched, and a null schedule returns at once.
		LoanBackStatus loanBackStatus=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		
		if(payDate ==null) payDate="";
		ArrayList changeAI ;
		String lastCalDate = balance.getLastInteDate();
		try{
			loanBackStatus = new LoanBackStatus();
			
			if (balance.getNormalBalance() != balance.getNormalBalance())
				return balance;
			changeAI = balance.getLoanChangeArray();
			while (payDate == null || payDate.equals("") || payDate.compareTo(balance.getNextPayDate()) >= 0 ) {
				while(changeAI.size()>0){
					LoanChange loanChange = (LoanChange)changeAI.get(0);
					String changeDate=((LoanChange)changeAI.get(0)).getChangeDate();
					String changeType=((LoanChange)changeAI.get(0)).getChangeType();
					String changeSerialNo=((LoanChange)changeAI.get(0)).getChangeSerialNo();
					// Unlike buildPayPlan, the "035" and "080" lookups here run for any change at
					// the head of the list, whatever its date relative to the next pay date.
					if("15".equals(balance.getMainReturnType()) && "035".equals(changeType)){
						int newValue = 0;
						String sql=" Select NewValue From Loan_Change Where ObjectNo = ? and changeserialno=? and Status in ('0','1') and ObjectType='LoanBalance'";
						ps = connection.prepareStatement(sql);
						ps.setString(1, balance.getPutOutNo());
						ps.setString(2, changeSerialNo);
						rs= ps.executeQuery();
						while(rs.next()){
							newValue=DataConvert.toInt(rs.getString("NewValue"));
						}
						rs.close();
						ps.close();
						balance.setMaturityDate(DateTools.getRelativeDate(balance.getPutOutDate(), "M", newValue));
					}
					if("15".equals(balance.getMainReturnType()) && "080".equals(changeType)){
						String beginDate = balance.getBeginDate();
						String sql=" Select NewValue From Loan_Change Where ObjectNo = ? and changeserialno=? and Status in ('0','1') and ObjectType='LoanBalance'";
						ps = connection.prepareStatement(sql);
						ps.setString(1, balance.getPutOutNo());
						ps.setString(2, changeSerialNo);
						rs= ps.executeQuery();
						while(rs.next()){
							beginDate=DataConvert.toString(rs.getString("NewValue"));
						}
						rs.close();
						ps.close();
						if(beginDate.length()==1){
							beginDate = "0"+beginDate;
						}
						balance.setBeginDate(beginDate);
					}
					if ((changeDate.compareTo(balance.getNextPayDate()) >= 0 && (!changeType.equals("120") || changeDate
							.compareTo(balance.getMaturityDate()) < 0 || !balance
									.getNextPayDate().equals(balance.getMaturityDate())))
							)
						break;
					else {
						if (changeDate.compareTo(lastCalDate) < 0) {
							changeAI.remove(0);
							continue;
						}
						if (!loanChange.getChangeType().equals("100")) {
							
							System.out.println(loanChange.getChangeTypeName());
							//事前检查
							ArrayList errorList = loanChange.getLoanChangeExecute()
									.preCheck(balance, loanChange);
							if (errorList.size() > 0) {
								String errors = "";
								for (int i = 0; i < errorList.size(); i++) {
									Logger.log((String) errorList.get(i) + "  ");
									errors = (String) errorList.get(i) + "  ";
								}
								throw new Exception("出错!------------" + errors);
							}
						
							loanChange.getLoanChangeExecute().execute(balance,
									loanChange);
							
							setLoanBalance(balance,loanChange);
							setRateChange(balance,loanChange);
							RepaymentSchedule repaymentSchedule = new RepaymentSchedule();
							repaymentSchedule.setRepaymentDate(loanChange.getChangeDate());
							repaymentSchedule.setSeqID(balance.getSTerm());
							repaymentSchedule.setRemark(loanChange.getChangeTypeName());
							balance.getRepaymentScheduleArray().add(repaymentSchedule);
							changeAI.remove(0);
							lastCalDate = changeDate;
							continue;
						}
						LoanChange loanChange3 = calcAheadData(balance, loanChange);
						changeAI.remove(0);
						if(loanChange3!= null)
							balance.setLoanChange(loanChange3);
						lastCalDate = changeDate;
					}
				}
				RepaymentSchedule repaySchedule = RepayTypeConfig.getRepaymentType(balance
						.getReturnType()).getRepayScheduleEngine().getRepaymentSchedule(balance);
				// Returning here still runs the finally block, so loanBackStatus is closed.
				if (repaySchedule == null)
					return balance;
				
				loanBackStatus.setPutOutNo(balance.getPutOutNo());
				loanBackStatus.setSTerm(repaySchedule.getSeqID());
				loanBackStatus.setAheadNum(0);
				loanBackStatus.setPayDate(repaySchedule.getRepaymentDate());
				loanBackStatus.setPayOverdueCorp(repaySchedule.getRepayCorpus());
				loanBackStatus.setPayInte(repaySchedule.getRepayInterest());
				loanBackStatus.setAccDate(repaySchedule.getInteDate());
				loanBackStatus.setPayOffFlag("0");
				loanBackStatus.setUpdateDate(repaySchedule.getInteDate());
				loanBackStatus.setOrgid(balance.getOrgID());
				loanBackStatus.setCurrency(balance.getCurrency());
				loanBackStatus.setPayAmount1(repaySchedule.getPayamt1());
				
				balance.getRepaymentScheduleArray().add(repaySchedule);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			loanBackStatus.close();
		}
		return balance;
	}


	/*
	 * 获取提前的计算及选择设置
	 * @param balance	渐进计算后的余额对象
	 * @param changeAI	提前还款变更对象
	 * */
	public static LoanChange calcAheadData(LoanBalance balance, LoanChange changeAI)throws Exception{
		// Applies a prepayment to the balance and records it as a schedule row. If a term is given
		// and the loan is not paid off, it returns a "030" follow-up change; otherwise it returns
		// null. AHEADCORP and AHEADTERM default to 0 when absent. BILLKIND must be present,
		// because equals is called on it.
		LoanChange loanChange2 = null;
		double aheadCorp=0.00;
		int aheadTerm=0;
		double interest=0.00;//提前计算后还息
		double corpus=0.00;
		String corpType = changeAI.inputParameters.get("CORPTYPE");
		String billKind = changeAI.inputParameters.get("BILLKIND");
		String changeDate=changeAI.getChangeDate();
		
		if(changeAI.inputParameters.get("AHEADCORP")!=null){
			aheadCorp=Double.parseDouble(changeAI.inputParameters.get("AHEADCORP"));
		}
		if(changeAI.inputParameters.get("AHEADTERM")!=null){
			aheadTerm=Integer.parseInt(changeAI.inputParameters.get("AHEADTERM"));
		}
		// Bill kind "10" pays off the whole normal balance and treats the whole amount as
		// principal.
		if(billKind.equals("10")){
			aheadCorp=balance.getNormalBalance();
			corpType="0";
		}
		// Interest is computed on the full normal balance up to the change date, whatever amount
		// is being prepaid, and then rounded to 2 decimals.
		interest=CalInterest.getInterest(balance, corpType, balance.getNormalBalance(), changeDate);
		interest=NumberTools.round(interest, 2);
		
		//主还款方式为21时按分析参数调整利息
		if(balance.getMainReturnType().equals("21")){
			// For main type "21", (aheadCorp + interest) × (analyspar − 1) is added after
			// NumberTools formatting. For example, aheadCorp 1000, interest 10 and analyspar 1.02
			// give a raw addition of 1010 × 0.02 = 20.2.
			interest = interest + Double.parseDouble(NumberTools.numberFormat((aheadCorp + interest)*
							(Double.valueOf(DataConvert.toDouble(balance.getAnalyspar()))-1), 0,2));
		}
		// With corpType "0", the whole amount is principal. Otherwise the amount includes
		// interest, so aheadCorp 5000 with interest 120 gives corpus 4880.
		if(corpType.equals("0"))
			corpus=aheadCorp;
		else
			corpus=NumberTools.round(aheadCorp-interest,2);
		
		// Principal is capped at the normal balance, and interest is then recomputed from
		// CalInterest alone, without the type "21" addition.
		if(corpus>balance.getNormalBalance()){
			corpus=balance.getNormalBalance();
			interest=CalInterest.getInterest(balance, corpType, balance.getNormalBalance(), changeDate);
			interest=NumberTools.round(interest, 2);
		}
		// Principal drops to 0 when the interest exceeds the amount paid, for example 100 paid
		// against interest 120.
		if(corpus<0){
			corpus=0.0;
		}
		// For main type "16", the hold balance shrinks by the principal and never goes below 0. A
		// hold of 3000 with corpus 1000 leaves 2000; with corpus 4000 it leaves 0.
		if(balance.getMainReturnType().equals("16")){
			if(balance.getHoldBalance()>corpus){
				balance.setHoldBalance((balance.getHoldBalance()-corpus)<0?0: NumberTools.round((balance.getHoldBalance()-corpus),2));
			}
			else
				balance.setHoldBalance(0.00);
		}
		// The balance is reduced before calRepaymentAmount runs, so the new monthly payment is
		// based on what remains. Period interest is reset to 0 and the interest date moves to the
		// change date.
		balance.setNormalBalance(NumberTools.round((balance.getNormalBalance()-corpus),2));
		balance.setMonthPay(RepayTypeConfig.getRepaymentType(balance.getReturnType()).getRepayScheduleEngine().calRepaymentAmount(balance));
		balance.setPeriodInte(0.0);
		balance.setLastInteDate(changeDate);
		
		// The prepayment row records principal, interest, their rounded sum and the balance left
		// after payment.
		RepaymentSchedule loanBackStatus = new RepaymentSchedule();
		loanBackStatus.setRepaymentDate(changeDate);
		loanBackStatus.setSeqID(balance.getSTerm());
		loanBackStatus.setRepayCorpus(corpus);
		loanBackStatus.setRepayInterest(interest);
		loanBackStatus.setRepayAmount(NumberTools.round((corpus+interest),2));
		loanBackStatus.setCorpusAmount(balance.getNormalBalance());
		loanBackStatus.setRemark("提前还款变更");
		balance.getRepaymentScheduleArray().add(loanBackStatus);
		
		// A follow-up is built only when some balance remains and a non-zero term was given.
		if((balance.getNormalBalance()>0) && aheadTerm!=0){
			
			String aheadDate=DateTools.getRelativeDate(changeAI.getChangeDate(),"M",aheadTerm);
			// Counts the months between the put-out date and aheadDate. Each date keeps its first
			// eight characters and has "01" appended, so the day of the month plays no part.
			String allMonth=String.valueOf(DateTools.getMonths(balance.getPutOutDate().substring(0, 8)+"01",aheadDate.substring(0,8)+"01"));
			String changeSerialNO="TQ"+changeAI.getChangeSerialNo();
			String afterDate_ = balance.getNextPayDate();// 下一还款日期
			// setLastInteDate(changeDate) ran just above, so this test holds and the follow-up
			// takes the change date.
			if(changeDate.equals(balance.getLastInteDate())) afterDate_ = changeDate;
			// No follow-up is made when aheadDate falls in the same first eight characters as the
			// maturity date.
			if(!aheadDate.substring(0,8).equals(balance.getMaturityDate().substring(0,8))){
				loanChange2 = new LoanChange();
				loanChange2 = LoanChangeConfig.getLoanChange("030");
				loanChange2.setChangeSerialNo(changeSerialNO);
				loanChange2.setObjectNo(balance.getPutOutNo());
				loanChange2.setChangeDate(afterDate_);
				loanChange2.setChangeType("030");
				loanChange2.setStatus("1");
				loanChange2.inputParameters.put("ALLMONTH",allMonth);
			}
		}
		
		// Null when the loan is paid off, when no term was given, or when aheadDate lands on the
		// maturity month.
		return loanChange2;
	}
	
	/*
	 * 将变更结果写回余额对象
	 * @param balance	渐进计算后的余额对象
	 * @param loanChange	渐进计算后执行的台账对象
	 * */
	public static void setLoanBalance(LoanBalance balance,LoanChange loanChange){
		// Copies into the balance each output parameter the change produced, using its new value.
		// Absent keys leave the field untouched, and a value that cannot be parsed throws
		// NumberFormatException.
		if(loanChange.getOutputParameters().get("FINERATE")!=null)
			balance.setFineRate(Double.parseDouble((loanChange.getOutputParameters().get("FINERATE")).getColNewValue()));
		
		if(loanChange.getOutputParameters().get("FINERATEFLOAT")!=null)
			balance.setFineRateFloat(Double.parseDouble(loanChange.outputParameters.get("FINERATEFLOAT").getColNewValue()));
		
		if(loanChange.getOutputParameters().get("FINERATEFLOATTYPE")!=null)
			balance.setFineRateFloatType(loanChange.outputParameters.get("FINERATEFLOATTYPE").getColNewValue());
		
		if(loanChange.getOutputParameters().get("FINERATETYPE")!=null)
			balance.setFineRateType(loanChange.outputParameters.get("FINERATETYPE").getColNewValue());
		
		if(loanChange.getOutputParameters().get("FINERATEMODE")!=null)
			balance.setFineRateMode(loanChange.outputParameters.get("FINERATEMODE").getColNewValue());
		
		if (loanChange.getOutputParameters().get("RETURNTYPE") != null)
			balance.setReturnType(loanChange.outputParameters.get("RETURNTYPE").getColNewValue());
		
		if (loanChange.getOutputParameters().get("MAINRETURNTYPE") != null)
			balance.setMainReturnType(loanChange.outputParameters.get("MAINRETURNTYPE").getColNewValue());
		
		if (loanChange.getOutputParameters().get("RETURNPERIOD") != null)
			balance.setReturnPeriod(loanChange.outputParameters.get("RETURNPERIOD").getColNewValue());
		
		if (loanChange.getOutputParameters().get("MONTHPAY") != null)
			balance.setMonthPay(Double.parseDouble(loanChange.outputParameters.get("MONTHPAY").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("SCTERM") != null)
			balance.setSCTerm(Integer.parseInt(loanChange.outputParameters.get("SCTERM").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("CTERM") != null)
			balance.setCTerm(Integer.parseInt(loanChange.outputParameters.get("CTERM").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("MATURITYDATE") != null)
			balance.setMaturityDate(loanChange.outputParameters.get("MATURITYDATE").getColNewValue());
		
		if (loanChange.getOutputParameters().get("BASERATE") != null)
			balance.setBaseRate(Double.parseDouble(loanChange.outputParameters.get("BASERATE").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("NEXTPAYDATE") != null)
			balance.setNextPayDate(loanChange.outputParameters.get("NEXTPAYDATE").getColNewValue());
		
		if (loanChange.getOutputParameters().get("EXECUTERATE") != null)
		{
			// A new execute rate also sets the rate alteration date to the change date.
			balance.setExecuteRate(Double.parseDouble(loanChange.outputParameters.get("EXECUTERATE").getColNewValue()));
			balance.setRateAlterDate(loanChange.getChangeDate());
		}
		
		if (loanChange.getOutputParameters().get("GAINAMOUNT") != null)
			balance.setGainAmount(Double.parseDouble(loanChange.outputParameters.get("GAINAMOUNT").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("GAINCYC") != null)
			balance.setGainCyc(Integer.parseInt(loanChange.outputParameters.get("GAINCYC").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("LASTTERM") != null)
			balance.setLastTerm(Integer.parseInt(loanChange.outputParameters.get("LASTTERM").getColNewValue()));
		
		if (loanChange.getOutputParameters().get("CALCMATURITYDATE") != null)
			balance.setCalcMaturityDate(loanChange.outputParameters.get("CALCMATURITYDATE").getColNewValue());
	
		if (loanChange.getOutputParameters().get("HOLDBALANCE") != null)
			balance.setHoldBalance(Double.parseDouble(loanChange.outputParameters.get("HOLDBALANCE").getColNewValue()));

		if (loanChange.getOutputParameters().get("BEGINDATE") != null)
			balance.setBeginDate(loanChange.outputParameters.get("BEGINDATE").getColNewValue());
	}
	
	
	/*
	 * 记录执行利率变更前的利率
	 * @param balance	渐进计算后的余额对象
	 * @param loanChange	渐进计算后执行的台账对象
	 * */
	public static void setRateChange(LoanBalance balance,LoanChange loanChange){
		// Stores the pre-change rate only when the rate actually changed and the date has no entry
		// yet. So with two changes on one date, 4.9→5.1 and then 5.1→5.3, the map keeps 4.9.
		if (loanChange.getOutputParameters().get("EXECUTERATE") != null)
		{
			ChangeUnit changeUnit = loanChange.getOutputParameters().get("EXECUTERATE");
			if(!changeUnit.getColNewValue().equals(changeUnit.getColOldValue()) && balance.getLoanRateChangeHashMap().get(loanChange.getChangeDate())==null){
				double rate = Double.parseDouble(loanChange.outputParameters.get("EXECUTERATE").getColOldValue());
				String date = loanChange.getChangeDate();
				RateChange rateChange=new RateChange();
				rateChange.setRate(rate);
				rateChange.setChangeDate(date);
				balance.getLoanRateChangeHashMap().put(date,rateChange);
			}
			System.out.println("------------------------------setRateChange---------------------------------------------");
		}
	}

	public PayPlan() {
	}
	
	/**
	 * Runs buildPayPlan once on a newly constructed LoanBalance with empty start and pay dates,
	 * and prints any exception.
	 */
	public static void main(String[] args){
		try{
			Connection conn=ConnectionManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:pams", "oracle.jdbc.driver.OracleDriver", "<username>", "<password>");
			LoanBalance balance = new LoanBalance();
			PayPlan.buildPayPlan(balance,"", "", conn);
			
		}catch(Exception ex){
			System.out.println(ex);
		}
	}

}

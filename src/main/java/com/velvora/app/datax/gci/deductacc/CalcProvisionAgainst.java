/*
 * Computes a month's loan impairment provisions and fee write-downs for one slice of the
 * loan_balance table, and writes them as batched inserts into Credit_Provision and Fee_Against.
 * initConfig must run first: it builds the month boundary strings from the constructor's months
 * and loads the loss-rate tiers and per-bank settings into two arrays. calcProvisionAgainst reads
 * those arrays through getLossRate, getBankConfig and getCompDate. For each loan it gathers
 * balances, repayments, adjustment bills and ledger figures, picks a branch by loan status and
 * finish date, and passes the results to insertPsCredit and insertPsFee. Each new row is stamped
 * with lastMonth and takes its opening amount from the row stored for the month before that.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds the configuration and month strings that initConfig prepares and calcProvisionAgainst
 * reads, so one instance serves one pair of months.
 */
public class CalcProvisionAgainst {		
	
	//获取减值相关配置信息
	String[][] lossRateConfig = null;	
	/**
	 * Rows of cl_info_p by column index: 0 lineid is matched against the bank code, 1 to 3 go to
	 * DateTools.getCompDays, and 4 isCalcPro and 5 isBehalf are each tested against "1". The array
	 * is null until initConfig fills it.
	 */
	String[][] compConfig = null;
	
	/**
	 * Set by initConfig to currentMonth plus "/01". It is the cut-off for every "since this month"
	 * query and for the putoutdate filter on the loan list.
	 */
	private String firstMonthDay = null;//当前月第一天
	private String lastMonthEndDay = null;//上月末最后一天
	/**
	 * Month before lastMonth, kept as the first seven characters of a date so it matches the
	 * yyyy/MM form of occurmonth. Rows stored under this month supply each new row's BEGINAMT.
	 */
	private String lastlastMonth = null;//上上月yyyy/MM
	private String lastMonth = null;//上月yyyy/MM
	private String currentMonth = null;//本月yyyy/MM
	
	/**
	 * Both months must be yyyy/MM strings, because initConfig appends "/01" to them. No date is
	 * derived until initConfig runs.
	 */
	public CalcProvisionAgainst(String lastMonth, String currentMonth) {
		this.lastMonth = lastMonth;
		this.currentMonth = currentMonth;
	}
	
	/**
	 * Preconditions: initConfig has already run on this instance, and batchSize is positive, since
	 * iCount % 0 would throw ArithmeticException. The connection belongs to the caller; this
	 * method only adds and executes batches and never commits.
	 */
	public void calcProvisionAgainst(Connection con,int preThreadNo,int subThreadNo,int batchSize) throws Exception{	
		int iCount = 0;
		String sLoanSQL = "";
		// Appended to firstMonthDay so that psAdjustOverDues counts only bills sent at or after
		// this time on the first of the month.
		String endModifyTime = "06:00:00";
		// Passed as mortgagevalue to insertPsCredit. It starts at 0, and the only assignment in
		// the loop also sets 0, so endmodifyamt equals ENDAMT whenever ENDAMT is not negative.
		double modifyBalance = 0.00d;
		
		// Finds the earliest due date, up to month end, of an installment that was either still
		// unpaid or paid off only on or after the third parameter. That date marks the oldest
		// installment overdue at month end.
		PreparedStatement psLastPayDate = con.prepareStatement("select min(ls.paydate) as minPayDate from loanback_status ls where ls.putoutno=? and ( " +
        		"(ls.payoffflag='0' and ls.paydate<=?) or (ls.payoffflag='1' and ls.accdate>=? and ls.paydate<=?) )");
        // Runs the same search, but keeps only installments that have a posted type-2x bill
        // accounted before the first of the month and sent on or after it. This gives the overdue
        // start as restated by cross-month adjustments.
        PreparedStatement psLastPayDateAdjust = con.prepareStatement("select min(ls.paydate) from loanback_status ls where ls.putoutno=? and ( " +
        		"(ls.payoffflag='0' and ls.paydate<=?) or (ls.payoffflag='1' and ls.accdate>=? and ls.paydate<=?) ) " +
        		" and exists(select 1 from back_bill bb where bb.putoutno=ls.putoutno and bb.sterm=ls.sterm and bb.billtype like '2%' "
        		+ "and bb.billstatus='1' and bb.accdate<? and bb.senddate>=?)");
        // Credit-minus-debit balance over five fixed subjects. nvl makes it 0 when the loan has no
        // ledger row.
        PreparedStatement psCreditBalance = con.prepareStatement("select nvl(sum(lg.creditbalance-lg.debitbalance), 0) from ledger_general lg where lg.putoutno=? "
        		+ "and subjectno in('240101001','240101002','240101003','240103001','240103002')");
        // Net credit movement on the same subjects since a date. There is no nvl here; when no
        // rows match, the SQL NULL is read by getDouble as 0.
        PreparedStatement psCreditAmt = con.prepareStatement("select sum(ld.creditamt-ld.debitamt) from ledger_detail ld where ld.putoutno=? "
        		+ "and ld.subjectno in('240101001','240101002','240101003','240103001','240103002') and ld.occurdate>=?");
        // Debit-minus-credit balance over four fixed subjects, 0 when the loan has no ledger row.
        PreparedStatement psDebitBalance = con.prepareStatement("select nvl(sum(lg.debitbalance-lg.creditbalance), 0) from ledger_general lg where lg.putoutno=? "
        		+ "and subjectno in('112201008','112201009','112205002','112205003')");
        PreparedStatement psDebitAmt = con.prepareStatement("select sum(ld.debitamt-ld.creditamt) from ledger_detail ld where ld.putoutno=? "
        		+ "and ld.subjectno in('112201008','112201009','112205002','112205003') and ld.occurdate>=?"); 
        // Credit-minus-debit movement on the four debit subjects before a date. Only the
        // settled-loan branch uses it, for the follow-on loan.
        PreparedStatement psDebitInitAmt = con.prepareStatement("select sum(ld.creditamt-ld.debitamt) from ledger_detail ld where ld.putoutno=? "
        		+ "and ld.subjectno in('112201008','112201009','112205002','112205003') and ld.occurdate<?");
        
        PreparedStatement psActualOverdue = con.prepareStatement("select nvl(sum(bb.actualoverduecorp),0) as ActualPayCorp from back_bill bb "
        		+ "where bb.billstatus='1' and bb.billtype like '2%' and bb.putoutno=? and bb.accdate>=?");
        // The placeholder order must match the setter indexes in insertPsCredit; the same holds
        // for psInsertFee and insertPsFee.
        PreparedStatement psInsertCredit = con.prepareStatement("insert into Credit_Provision(PUTOUTNO, BANKCODENO, OVERDAYS, COMPDAYS, EXECUTERATE, "
        		+ "CREDITBALANCE, CALCBALANCE, CALCOVERINTE, MX, LOSSRATE, LOSSCYCAMT, DEFERBALANCE, BEGINAMT, ENDAMT, CURRENTAMT, OCCURMONTH, "
        		+ "beforenormalbalance, afternormalbalance, beforeoverduecorp, afteroverduecorp, beforefirstoverdate, afterfirstoverdate , beforeoverdays , "
        		+ "afteroverdays , adjustreason ,mortgagevalue ,endmodifyamt) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        PreparedStatement psInsertFee = con.prepareStatement("insert into Fee_Against(PUTOUTNO, BANKCODENO, OVERDAYS, MX, FEEBALANCE, "
        		+ "LOSSRATE, BEGINAMT, ENDAMT, CURRENTAMT, OCCURMONTH) values(?,?,?,?,?,?,?,?,?,?)");
        // Looks up the row stored for an earlier month. Callers read only its ENDAMT, which
        // becomes the new row's opening amount.
        PreparedStatement psQryCredprivision = con.prepareStatement("select * from Credit_Provision where putoutno=? and occurmonth=?");
        PreparedStatement psQryFeeAgainst = con.prepareStatement("select * from Fee_Against where putoutno=? and occurmonth=?");
        PreparedStatement psPayOverDudeBefore = con.prepareStatement("select nvl(sum(ls.payoverduecorp),0) from loanback_status ls "
        		+ "where ls.putoutno=? and ls.paydate < ? ");
        // Finds the loan under the same contract that carries commonflag='1'. The settled-loan
        // branch uses it as the follow-on loan.
        PreparedStatement psLoanStatus = con.prepareStatement("select putoutno,loanstatus from loan_balance lb where lb.contractserialno = ? "
        		+ "and lb.commonflag='1'");
        // adjOverAmt is the actual overdue principal of all matching bills minus that of type 21;
        // adjNormAmt is the type-21 part alone. overflag is the bill count.
        PreparedStatement psAdjustOverDues = con.prepareStatement("select nvl(sum(bb.actualoverduecorp),0)"
				+"-nvl(sum((case when bb.billtype = '21' then bb.actualoverduecorp else 0 end)),0) as adjOverAmt,"
				+"nvl(sum((case when bb.billtype = '21' then bb.actualoverduecorp else 0 end)),0) as adjNormAmt, "
				+"min(bb.accdate) as accdate, count(1) as overflag  "
				+"from back_bill bb where bb.billstatus='1' "
				+"and bb.billtype like '2%' and bb.putoutno=? and bb.accdate<? and (case when length(bb.senddate)<=10 then bb.senddate||' 23:59:59' else bb.senddate end)"
				+" >= ?");
        // Only rows with commonflag null are listed. The rowid's file number and block number are
        // concatenated and taken modulo preThreadNo to split the table across threads.
        PreparedStatement psLoanBalanceList = con.prepareStatement("select PutOutNo,ExecuteRate,FinishDate,BankCodeNo,OrgID,NormalBalance,"
        		+ "OverdueBalance,ContractSerialno,BusinessSum,LoanStatus from loan_balance lb where lb.commonflag is null "
        		+ "and lb.putoutdate<? and MOD(Dbms_Rowid.Rowid_Relative_Fno(ROWID)||Dbms_Rowid.Rowid_Block_Number(ROWID),?) = ? ");	    
        psLoanBalanceList.setString(1, firstMonthDay);
        // A thread handles the blocks whose remainder equals subThreadNo. The full table is
        // covered only if the callers use every value from 0 to preThreadNo-1.
        psLoanBalanceList.setInt(2, preThreadNo);
        psLoanBalanceList.setInt(3, subThreadNo);
        ResultSet rsLoanBalance = psLoanBalanceList.executeQuery();
		while (rsLoanBalance.next()) {
			iCount++;
		    sLoanSQL = rsLoanBalance.getString("PutOutNo");
		    LoanBalance lbObj = new LoanBalance();
		    // This object is loaded separately by putout number; later it supplies only the
		    // business type, term and arrears for the 030 rule.
		    lbObj.SetLoanBalance(sLoanSQL,con);
		    double dNormalBalance = rsLoanBalance.getDouble("NormalBalance");	
		    double dOverdueBalance = rsLoanBalance.getDouble("OverdueBalance");
		    double dPayOverdueCorp = 0.0;
		    double dActualPayCorp = 0.0;
		    double dExecuteRate = rsLoanBalance.getDouble("ExecuteRate");
		    String sFinishDate = rsLoanBalance.getString("FinishDate");
		    String sBankCodeNo = rsLoanBalance.getString("BankCodeNo");
		    String sOrgID = rsLoanBalance.getString("OrgID");
		    String sContractSeriald = rsLoanBalance.getString("ContractSerialno");
		    double dBusinessSum = rsLoanBalance.getDouble("BusinessSum");
		    // Banks with no matching row get six empty strings, so every "1" test below fails for
		    // them.
		    String[] sbanksConfig = getBankConfig(sBankCodeNo);
		   
			//--本月一号以来实际归还的逾期本金
			psActualOverdue.setString(1, sLoanSQL);
			psActualOverdue.setString(2, firstMonthDay);
			ResultSet rs = psActualOverdue.executeQuery();
			// The sum always returns a single row; nvl makes it 0 when no bill matches.
			while (rs.next()) {
				dActualPayCorp = rs.getDouble("ActualPayCorp");
			}
			rs.close();
			
			// Overdue principal repaid since the first is added back. Example: normal 8000,
			// overdue 500 and repaid 300 give 8800.
			double dCalcBalance = dNormalBalance + dOverdueBalance + dActualPayCorp;//计提贷款余额
			double dTotalBalance = dNormalBalance + dOverdueBalance + dActualPayCorp;//贷款总余额
			double dCalcOverInte = dOverdueBalance + dPayOverdueCorp; //计提逾期天数之前欠息
			double dBeforeNormal = dNormalBalance + (dActualPayCorp - dPayOverdueCorp);
	        double dPayOverdueCorpBefore = 0.00d;//截止到每月一号逾期之前的金额
	        psPayOverDudeBefore.setString(1, sLoanSQL);
	        psPayOverDudeBefore.setString(2, firstMonthDay);
	        ResultSet rsPayOverdue = psPayOverDudeBefore.executeQuery();
	        while(rsPayOverdue.next()){
	        	dPayOverdueCorpBefore = rsPayOverdue.getDouble(1);
	        }
	        rsPayOverdue.close();
	        
			// When the bank's isBehalf field is "1", the base becomes the business sum minus
			// overdue principal paid before the first. Example: 10000 - 2000 = 8000.
			if("1".equals(sbanksConfig[5])){
				dCalcBalance = dBusinessSum - dPayOverdueCorpBefore;
			}
			
			//业务类型030：剩余期限超过36期且有欠款的不计提，不超过36期且有欠款的按贷款总余额计提
			if("030".equals(lbObj.getTopBusinessType())){
				if(lbObj.getSTerm()>36 && (lbObj.getOverDueBalance()+lbObj.getPayInnerInte()+lbObj.getPayOutInte()>0)){
					dCalcBalance = 0;
				}
				if(lbObj.getSTerm()<=36 && (lbObj.getOverDueBalance()+lbObj.getPayInnerInte()+lbObj.getPayOutInte()>0)){
					dCalcBalance =  dTotalBalance;
				}
				modifyBalance = 0;
			}
			
			// Example: business sum 10000, paid before 2000 and total 9000 give 8000 normal and
			// 1000 overdue. Both values are clamped at 0, so a total of 7000 would turn -1000 into
			// 0.
			double dBeforeNormalBalance = dBusinessSum - dPayOverdueCorpBefore;
			double dBeforeOverdueCorp = dTotalBalance - (dBusinessSum - dPayOverdueCorpBefore);
			
			dBeforeNormalBalance = dBeforeNormalBalance<0?0.0:dBeforeNormalBalance;
			dBeforeOverdueCorp = dBeforeOverdueCorp<0?0.0:dBeforeOverdueCorp ;
			String sAdjustReason = "";
			int adjustFlag = 0;
			double adjOverAmt = 0.0;
			double adjNormAmt = 0.0;
			String adjustDate = "";
			psAdjustOverDues.setString(1, sLoanSQL);
			psAdjustOverDues.setString(2, firstMonthDay);
			// Bills count only if accounted before the first of the month and sent at or after
			// 06:00 that day. A date-only senddate is padded to 23:59:59, so it compares as the
			// end of its day.
			psAdjustOverDues.setString(3, firstMonthDay+" "+endModifyTime);
			ResultSet rsAdjustOver = psAdjustOverDues.executeQuery();
			// The aggregate always yields a row. adjustFlag follows the bill count, so it is set
			// even when the amounts net to zero.
			if(rsAdjustOver.next()){
				adjOverAmt = rsAdjustOver.getDouble("adjOverAmt");
				adjNormAmt = rsAdjustOver.getDouble("adjNormAmt");
				if(DataConvert.toInt(rsAdjustOver.getString("overflag"))>0){adjustFlag=1;}
				//判断是否有需要对月初时点逾期天数、本金进行调整的跨月调账
				if(Math.abs(adjOverAmt+adjNormAmt)>=0.01){
					adjustDate = DataConvert.toString(rsAdjustOver.getString("accdate"));
					sAdjustReason = "\u8de8\u6708\u8c03\u8d26";
				}
			}						
			rsAdjustOver.close();
				
			//--(1) 不良贷款信息
			if("35".equals(rsLoanBalance.getString("LoanStatus"))){
				//计提：减值准备冲回至0
				psQryCredprivision.setString(1, sLoanSQL);
				psQryCredprivision.setString(2, lastlastMonth);
				ResultSet rsCredProvision = psQryCredprivision.executeQuery();
				if (rsCredProvision.next()) {
					insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, 0,0, dExecuteRate, dTotalBalance,  
							dCalcBalance, 0.0,  "MS", 0.0, 0.0, 0.0, rsCredProvision.getDouble("ENDAMT"),
							0.0,  0.0-rsCredProvision.getDouble("ENDAMT"), lastMonth, 
							(dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, (dBeforeOverdueCorp+adjOverAmt), 
							dBeforeOverdueCorp, null, null, 0, 0, sAdjustReason,modifyBalance);
				}
				rsCredProvision.close();
				//减值准备摊销
				psQryFeeAgainst.setString(1, sLoanSQL);
				psQryFeeAgainst.setString(2, lastlastMonth);
				ResultSet rsFeePrivision = psQryFeeAgainst.executeQuery();
				if (rsFeePrivision.next()) {
					insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, 0, "MS", 0.0, 0.0,
							rsFeePrivision.getDouble("ENDAMT"), 0.0 , 0.0 - rsFeePrivision.getDouble("ENDAMT"), lastMonth);
				}					
				rsFeePrivision.close();
			}
			
			//结清贷款处理
			else if(sFinishDate != null &&sFinishDate.compareTo(firstMonthDay)<0){
				String sPutOutNo = "";
				String sLoanStatus = "";
				psLoanStatus.setString(1, sContractSeriald);
				ResultSet rsLoanStatus = psLoanStatus.executeQuery();
				if(rsLoanStatus.next()){
					sPutOutNo = DataConvert.toString(rsLoanStatus.getString(1));
					sLoanStatus = DataConvert.toString(rsLoanStatus.getString(2));
				}
				rsLoanStatus.close();
				
				// An empty putout number means no follow-on loan was found under the contract.
				if(!"".equals(sPutOutNo)){//还新
					if (!"35".equals(sLoanStatus)) {
						//按逾期天数99991231所在档次取计提比率
						String[] lossRate = getLossRate(99991231);
						String MX = lossRate[0];
						double lossRates = Double.parseDouble(lossRate[1]);
						psQryCredprivision.setString(1, sLoanSQL);
						psQryCredprivision.setString(2, lastlastMonth);
						ResultSet rsCreditProvi = psQryCredprivision.executeQuery();
						if(rsCreditProvi.next()){
							insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, 0,0, dExecuteRate, dTotalBalance,  
									dCalcBalance, 0.0, MX, 0.0, 0.0,0.0, rsCreditProvi.getDouble("ENDAMT"),
									0.0, 0.0-rsCreditProvi.getDouble("ENDAMT"), lastMonth, 
									(dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, (dBeforeOverdueCorp+adjOverAmt), 
									dBeforeOverdueCorp, null, null, 0, 0, sAdjustReason,modifyBalance);
						}
						rsCreditProvi.close();
						//减值准备摊销
						double dContractBalance = 0.00d;
						double dPutOutBalance = 0.00d;
						double dRepayBalance = 0.00d;	
						
						//本借据112201008等科目的借方余额
						psDebitBalance.setString(1, sLoanSQL);
						ResultSet rsPutOutBalance = psDebitBalance.executeQuery();
						if(rsPutOutBalance.next()){
							dPutOutBalance = NumberTools.round(rsPutOutBalance.getDouble(1),2);
						}
						rsPutOutBalance.close();
						//本借据本月以来的借方净发生额
						psDebitAmt.setString(1, sLoanSQL);
						psDebitAmt.setString(2, firstMonthDay);
						ResultSet rsRepayBalance = psDebitAmt.executeQuery();
						if(rsRepayBalance.next()){
							dRepayBalance = NumberTools.round(rsRepayBalance.getDouble(1),2);
						}
						rsRepayBalance.close();
						//新借据本月之前的贷方净发生额
						psDebitInitAmt.setString(1, sPutOutNo);
						psDebitInitAmt.setString(2, firstMonthDay);
						ResultSet rsDebitOldBalance = psDebitInitAmt.executeQuery();
						while(rsDebitOldBalance.next()){
							dContractBalance = NumberTools.round(rsDebitOldBalance.getDouble(1),2);
						}
						rsDebitOldBalance.close();						
						// Example: this loan's debit balance 600, minus its debit movement since
						// the first (100), minus the follow-on loan's earlier credit-minus-debit
						// (200), gives 300. At rate 50 that is 150.00.
						double dFeeBalance = dPutOutBalance - dRepayBalance - dContractBalance;
						//--根据逾期天数映射的比例，计算当期减值准备摊销
						double dCurrentAmt = NumberTools.round(dFeeBalance*lossRates/100,2);
						psQryFeeAgainst.setString(1, sLoanSQL);
						psQryFeeAgainst.setString(2, lastlastMonth);
						ResultSet rsFee = psQryFeeAgainst.executeQuery();
						if (rsFee.next()) {
							insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, 0, MX, dFeeBalance, lossRates,
									rsFee.getDouble("ENDAMT"), dCurrentAmt, dCurrentAmt - rsFee.getDouble("ENDAMT"), lastMonth);
						} else {
							insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, 0, MX, dFeeBalance, lossRates, 0.0,dCurrentAmt, dCurrentAmt, lastMonth);
						}
						rsFee.close();
					}else {//不良贷款
						//计提：减值准备冲回至0
						psQryCredprivision.setString(1, sLoanSQL);
						psQryCredprivision.setString(2, lastlastMonth);
						ResultSet rsCreditProvi = psQryCredprivision.executeQuery();
						if(rsCreditProvi.next()){
							insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo,0, 0, dExecuteRate, 
									dTotalBalance, dCalcBalance, 0.0, "MS", 0.0, 0.0, 0.0, 
									rsCreditProvi.getDouble("ENDAMT"), 0.0, 0.0-rsCreditProvi.getDouble("ENDAMT"), lastMonth, 
									(dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, 
									(dBeforeOverdueCorp+adjOverAmt), dBeforeOverdueCorp, null, null, 0, 0, sAdjustReason,modifyBalance);
						}
						rsCreditProvi.close();
						//减值准备摊销
						psQryFeeAgainst.setString(1, sLoanSQL);
						psQryFeeAgainst.setString(2, lastlastMonth);
						ResultSet rsFee = psQryFeeAgainst.executeQuery();
						if (rsFee.next()) {
							insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, 0, "MS", 0.0, 0.0,
									rsFee.getDouble("ENDAMT"), 0.0, 0.0 - rsFee.getDouble("ENDAMT"), lastMonth);
						}
						rsFee.close();
					}
				}
				else{//同合同下无续接借据
					// Both balances stay 0, so the "after" columns are 0 and the "before" columns
					// carry only the adjustment amounts. The class written is Mp.
					double dNormalBalance1 = 0.00d;
					double dOverdueBalance1 = 0.00d;
					psQryCredprivision.setString(1, sLoanSQL);
					psQryCredprivision.setString(2, lastlastMonth);
					ResultSet rsCreditProvision = psQryCredprivision.executeQuery();
					if(rsCreditProvision.next()){
						insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, 0,0, dExecuteRate, dTotalBalance,  
								dCalcBalance, 0.0,  "Mp", 0.0, 0.0, 0.0, rsCreditProvision.getDouble("ENDAMT"),
								0.0, 0.0-rsCreditProvision.getDouble("ENDAMT"), lastMonth, 
								(dNormalBalance1+adjNormAmt), dNormalBalance1, (dOverdueBalance1+adjOverAmt), 
								dOverdueBalance1, null, null, 0, 0, sAdjustReason,modifyBalance);
					}
					rsCreditProvision.close();
					//减值准备摊销
					psQryFeeAgainst.setString(1, sLoanSQL);
					psQryFeeAgainst.setString(2, lastlastMonth);
					ResultSet rsFee = psQryFeeAgainst.executeQuery();
					if (rsFee.next()) {
						insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, 0, "Mp", 0.0, 0.0,
								rsFee.getDouble("ENDAMT"), 0.0, 0.0 - rsFee.getDouble("ENDAMT"), lastMonth);
					}
					rsFee.close();			
				} 
			}
			else{				//--正常类贷款和关注类贷款

				//--获取本月1号抓的当前合同贷款余额的还款情况,根据还款情况判断贷款逾期天数;
				int iOverDays = 0;
				int adjOverDays = 0;
				int payOverDudeDays = 0;
				String sLastPayDate = "";
				String sLastPayDateAdjust = "";
				String overDueStartDate ="";
				
				psLastPayDate.setString(1, sLoanSQL);
				psLastPayDate.setString(2, lastMonthEndDay);//每月底
				// When an adjustment date exists, installments paid off on or after that date,
				// rather than on or after the first, still count as overdue at month end.
				if("".equals(adjustDate)){
					psLastPayDate.setString(3, firstMonthDay);
				}else{
					psLastPayDate.setString(3, adjustDate);//调账日			
				}
				psLastPayDate.setString(4, lastMonthEndDay);//每月底

				ResultSet rsLastPayDate = psLastPayDate.executeQuery();
				if (rsLastPayDate.next()) {
					sLastPayDate = rsLastPayDate.getString("minPayDate");
				}
				rsLastPayDate.close();
				
				// A null date means nothing is overdue, giving 0 days. Negative results are
				// clamped to 0.
				payOverDudeDays = sLastPayDate == null ? 0:(DateTools.getDays(sLastPayDate, lastMonthEndDay)+1);
				payOverDudeDays = (payOverDudeDays<0)?0:payOverDudeDays;
				
				psLastPayDateAdjust.setString(1, sLoanSQL);
				psLastPayDateAdjust.setString(2, lastMonthEndDay);//每月底
				psLastPayDateAdjust.setString(3, firstMonthDay);
				psLastPayDateAdjust.setString(4, lastMonthEndDay);//每月底
				// Both bill dates are tied to the first of the month here. adjustDate does not
				// affect this query.
				psLastPayDateAdjust.setString(5, firstMonthDay);			
				psLastPayDateAdjust.setString(6, firstMonthDay);	

				ResultSet rsLastPayDateAdjust = psLastPayDateAdjust.executeQuery();
				if (rsLastPayDateAdjust.next()) {
					sLastPayDateAdjust = rsLastPayDateAdjust.getString(1);
				}
				rsLastPayDateAdjust.close();
				
				adjOverDays = sLastPayDateAdjust == null ? 0:(DateTools.getDays(sLastPayDateAdjust, lastMonthEndDay)+1);
				adjOverDays = (adjOverDays<0)?0:adjOverDays;

				iOverDays = payOverDudeDays;
				overDueStartDate = sLastPayDate;
				//如果有跨月调账的，采用调账日实际逾期天数标识并记录相关信息
				if(adjustFlag!=0){
					iOverDays = adjOverDays;
					overDueStartDate = sLastPayDateAdjust;
				}		

				//--减值准备科目与应收科目的余额及本月以来发生额
				double dCreditAmt = 0.0;
				double dCreditInitAmt = 0.0;
				double dDebitAmt = 0.0;
				double dDebitInitAmt = 0.0;
				 
				psCreditBalance.setString(1, sLoanSQL);
				ResultSet rsCreditAmt = psCreditBalance.executeQuery();
				if(rsCreditAmt.next()){
					dCreditAmt = NumberTools.round(rsCreditAmt.getDouble(1),2);//贷方余额
				}
				rsCreditAmt.close();
				
				psCreditAmt.setString(1, sLoanSQL);
				psCreditAmt.setString(2, firstMonthDay);
				ResultSet rsCreditInitAmt = psCreditAmt.executeQuery();
				if(rsCreditInitAmt.next()){
					dCreditInitAmt = NumberTools.round(rsCreditInitAmt.getDouble(1),2);//本月以来贷方发生额
				}
				rsCreditInitAmt.close();
				
				psDebitBalance.setString(1, sLoanSQL);
				ResultSet rsDebitAmt = psDebitBalance.executeQuery();
				if(rsDebitAmt.next()){
					dDebitAmt = NumberTools.round(rsDebitAmt.getDouble(1),2);//借方余额
				}
				rsDebitAmt.close();
				
				psDebitAmt.setString(1, sLoanSQL);
				psDebitAmt.setString(2, firstMonthDay);
				ResultSet rsDebitInitAmt = psDebitAmt.executeQuery();
				if(rsDebitInitAmt.next()){
					dDebitInitAmt = NumberTools.round(rsDebitInitAmt.getDouble(1),2);//本月以来借方发生额
				}
				rsDebitInitAmt.close();
				
				// Subtracting this month's movement rolls each balance back to the first of the
				// month. Example: credit balance 700 with 200 booked since the first gives 500.
				double dCreditBalance = dCreditAmt - dCreditInitAmt;
				double dDebitBalance = dDebitAmt - dDebitInitAmt;	
				
				//--计提贷款逾期天数
				if (iOverDays > 0) {
				    //获取计提比率、减值准备月度变动额、减值准备累计金额
					String[] lossRate = getLossRate(iOverDays);
					String MX = lossRate[0];//计提名称
					double lossRates = Double.parseDouble(lossRate[1]);//计提比率
					
					double dCompAmt = 0.0;
					double dLossCycAmt = 0.0;
					double dEndAmt = 0.0;
					double dFeeAmt = 0.0;
					int iCompDate = 0;
					
					// When isCalcPro is not "1", every amount and the compensation days stay 0.
					// The row is still written with the tier's name and rate.
					if("1".equals(sbanksConfig[4])){
						// The start date passed is the unadjusted sLastPayDate, even when the
						// adjusted overdue days are in use.
						iCompDate = getCompDate(sbanksConfig, sOrgID,sLastPayDate);
						if (!"1".equals(sbanksConfig[5])) {
							// Uses the annual rate in percent over a 360-day year. Example: 10000
							// x 5.4 / 36000 x 10 days = 15.00.
							dCompAmt = NumberTools.round(dCalcBalance * (dExecuteRate / 36000 * iCompDate), 2);
						}					
						// Example: (10000 + 15) x 20 / 100 = 2003.00. A booked provision of 500
						// then leaves an end amount of 1503.00; when the booked provision exceeds
						// the required one, the end amount is 0, not negative.
						dLossCycAmt = NumberTools.round((dCalcBalance + dCompAmt) * lossRates / 100, 2);
						dEndAmt = dLossCycAmt - dCreditBalance > 0 ? dLossCycAmt - dCreditBalance : 0.0;
						dFeeAmt = NumberTools.round(dDebitBalance * lossRates / 100, 2);
					}
					psQryCredprivision.setString(1, sLoanSQL);
					psQryCredprivision.setString(2, lastlastMonth);
					ResultSet rsCreditProvi = psQryCredprivision.executeQuery();
					// The current-amount argument is recomputed inside insertPsCredit from the end
					// and opening amounts.
					if(rsCreditProvi.next()){
						insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, iOverDays, iCompDate, dExecuteRate,  
								dTotalBalance, dCalcBalance, dCompAmt, MX, lossRates, dLossCycAmt, dCreditBalance,
								rsCreditProvi.getDouble("ENDAMT"), dEndAmt,dEndAmt-rsCreditProvi.getDouble("ENDAMT"), lastMonth, 
								(dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, 
								(dBeforeOverdueCorp+adjOverAmt), dBeforeOverdueCorp, overDueStartDate, sLastPayDate, iOverDays, payOverDudeDays, sAdjustReason,modifyBalance);
					}else{
						insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, iOverDays, iCompDate, dExecuteRate,  
								dTotalBalance, dCalcBalance, dCompAmt, MX, lossRates, dLossCycAmt, dCreditBalance,
								0.0, dEndAmt, dEndAmt, lastMonth, (dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, 
								(dBeforeOverdueCorp+adjOverAmt), dBeforeOverdueCorp, overDueStartDate, sLastPayDate, iOverDays, payOverDudeDays, sAdjustReason,modifyBalance);
					}
					rsCreditProvi.close();
					
					//减值准备摊销
					psQryFeeAgainst.setString(1, sLoanSQL);
					psQryFeeAgainst.setString(2, lastlastMonth);
					ResultSet rsFee = psQryFeeAgainst.executeQuery();
					if (rsFee.next()) {
						insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, iOverDays, MX, dDebitBalance, lossRates,
								rsFee.getDouble("ENDAMT"), dFeeAmt, dFeeAmt - rsFee.getDouble("ENDAMT"), lastMonth);
					} else {
						insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, iOverDays, MX, dDebitBalance, lossRates, 0.0,
								dFeeAmt, dFeeAmt, lastMonth);
					}
					rsFee.close();
				}	
				//--减值准备正常类 
				else {
					psQryCredprivision.setString(1, sLoanSQL);
					psQryCredprivision.setString(2, lastlastMonth);
					ResultSet rsCreditProvision = psQryCredprivision.executeQuery();
					if(rsCreditProvision.next()){
						//计提
						insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, iOverDays, 0, dExecuteRate,  
								dTotalBalance, dCalcBalance, 0.0, "M0", 0.0, 0.0, dCreditBalance, 
								rsCreditProvision.getDouble("ENDAMT"), 0.0, 0.0-rsCreditProvision.getDouble("ENDAMT"), lastMonth, 
								(dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, (dBeforeOverdueCorp+adjOverAmt), 
								dBeforeOverdueCorp, overDueStartDate, sLastPayDate, iOverDays, payOverDudeDays, sAdjustReason,modifyBalance);
					}
					else{
						//计提
						insertPsCredit(psInsertCredit,sLoanSQL, sBankCodeNo, iOverDays, 0, dExecuteRate,  
								dTotalBalance, dCalcBalance, 0.0, "M0", 0.0, 0.0, dCreditBalance, 0.0, 
								0.0, 0.0, lastMonth, (dBeforeNormalBalance+adjNormAmt), dBeforeNormalBalance, 
								(dBeforeOverdueCorp+adjOverAmt), dBeforeOverdueCorp, overDueStartDate, sLastPayDate, iOverDays, payOverDudeDays, sAdjustReason,modifyBalance);				
					}
					rsCreditProvision.close();
					// The fee rate comes from the tier covering 0 days, or 0 when no tier covers
					// it. Only banks with isCalcPro "1" get a nonzero fee amount.
					double dM0Fee = Double.parseDouble(getLossRate(iOverDays)[1]);
					double dFeeM0Amt = 0.0;
					if("1".equals(sbanksConfig[4])){
						dFeeM0Amt = NumberTools.round(dDebitBalance * dM0Fee / 100, 2);
					}
					//减值准备摊销
					psQryFeeAgainst.setString(1, sLoanSQL);
					psQryFeeAgainst.setString(2, lastlastMonth);
					ResultSet rsFee = psQryFeeAgainst.executeQuery();
					if (rsFee.next()) {
						insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, iOverDays, "M0", dDebitBalance, dM0Fee,
								rsFee.getDouble("ENDAMT"), dFeeM0Amt, dFeeM0Amt - rsFee.getDouble("ENDAMT"), lastMonth);
					} else {
						insertPsFee(psInsertFee,sLoanSQL, sBankCodeNo, iOverDays, "M0", dDebitBalance, dM0Fee, 0.0,
								dFeeM0Amt, dFeeM0Amt, lastMonth);				
					}
					rsFee.close();
				}
			}
			//每batchSize笔提交一次批量插入
			if (iCount % batchSize == 0) {
				psInsertCredit.executeBatch();
				psInsertFee.executeBatch();
				System.out.println("\u7ebf\u7a0b["+preThreadNo+","+subThreadNo+"]\u5df2\u8ba1\u63d0\u8d37\u6b3e\u62e8\u5907\u4e0e\u8d39\u7528\u51cf\u503c\uff1a"+iCount+"\u7b14");
			}
		}
		rsLoanBalance.close();
		//最后循环剩余的
		psInsertCredit.executeBatch();
		psInsertFee.executeBatch();
        psInsertCredit.close();
        psInsertFee.close();	
        psLastPayDate.close();
        psCreditBalance.close();
        psDebitBalance.close();
        psQryCredprivision.close();
        psQryFeeAgainst.close();
        psActualOverdue.close();
        psDebitAmt.close();
        psCreditAmt.close();
        psLoanStatus.close();
        psDebitInitAmt.close();
        psPayOverDudeBefore.close();
        psLastPayDateAdjust.close();
        psAdjustOverDues.close();
        psLoanBalanceList.close();
	}
	
	/**
	 * Searches linearly on lineid and returns the first matching stored row itself. When no row
	 * matches, it returns six empty strings.
	 */
	private String[] getBankConfig(String sBankCodeNo) {
		String[] sReturn = new String[6];
		for (int nCount = 0; nCount < compConfig.length; nCount++) {
			if (compConfig[nCount][0].equals(sBankCodeNo)) {
				return compConfig[nCount];
			}
		}
		sReturn[0] = "";
		sReturn[1] = "";
		sReturn[2] = "";
		sReturn[3] = "";
		sReturn[4] = "";		
		sReturn[5] = "";
		return sReturn;
	}
	
	/**
	 * 通过逾期天数，获取计提比率
	 * 
	 * @return MX:  计提名称
	 * @return lossRate： 计提比率
	 */
	private String[] getLossRate(int iOverDays) {
		// Returns the name and rate of the first tier in load order whose min and max days include
		// iOverDays. Example: with tiers 1-30 and 31-60, 45 days picks the second; with
		// overlapping tiers, the earlier one wins. Non-numeric bounds make Integer.parseInt throw.
		String[] sReturn = new String[2];
		for (int nCount = 0; nCount < lossRateConfig.length; nCount++) {
			if (Integer.parseInt(lossRateConfig[nCount][2]) <= iOverDays
					&& Integer.parseInt(lossRateConfig[nCount][3]) >= iOverDays) {
				sReturn[0] = lossRateConfig[nCount][0];
				sReturn[1] = lossRateConfig[nCount][1];
				return sReturn;
			}
		}
		//如果上面都没有获取到否则直接返回0,
		sReturn[0] = "";
		sReturn[1] = "0";
		return sReturn;
	}

	/**
	 * 按各行配置计算补偿天数
	 * 
	 * @param sbanksConfig
	 *            各行配置
	 * @param sOrgID
	 *            借据机构
	 * @param ICTransDate
	 *            起算日期
	 * @return 补偿天数
	 * @throws Exception
	 *             抛的异常
	 */
	private int getCompDate(String[] sbanksConfig,String sOrgID, String ICTransDate)
			throws Exception {
		// Passes config fields 1 to 3, the organisation and the start date to
		// DateTools.getCompDays, and returns its result unchanged.
		return DateTools.getCompDays(sbanksConfig[1], sbanksConfig[2], sbanksConfig[3],sOrgID, ICTransDate);
	}
	
	//order matters
	private void insertPsCredit(PreparedStatement ps,String PUTOUTNO, String BANKCODENO,int OVERDAYS,int COMPDAYS,double EXECUTERATE, 
			double CREDITBALANCE,double CALCBALANCE,double CALCOVERINTE, String MX, double LOSSRATE, double LOSSCYCAMT, 
			double DEFERBALANCE, double BEGINAMT, double ENDAMT, double CURRENTAMT, String OCCURMONTH, 
			double beforenormalbalance, double afternormalbalance, double beforeoverduecorp, double afteroverduecorp,
			String beforefirstoverdate, String afterfirstoverdate, int beforeoverdays, int afteroverdays, 
			String adjustreason,double mortgagevalue) throws SQLException{
		// The stored current amount is recomputed as end minus BEGINAMT, where end is ENDAMT minus
		// mortgagevalue when mortgagevalue does not exceed ENDAMT, and 0 otherwise. Example:
		// ENDAMT 1503, mortgagevalue 0 and BEGINAMT 1200 give endmodifyamt 1503 and current 303.
		double dEndAmt = 0.00d;
		double dCurAmt = 0.00d;
		if (mortgagevalue <= ENDAMT) {
			dEndAmt = ENDAMT - mortgagevalue;
		}
		dCurAmt = dEndAmt - BEGINAMT;
		
		ps.setString(1, PUTOUTNO);
		ps.setString(2, BANKCODENO);
		ps.setInt(3, OVERDAYS);
		ps.setInt(4, COMPDAYS);
		ps.setDouble(5, EXECUTERATE);
		ps.setDouble(6, CREDITBALANCE);
		ps.setDouble(7, CALCBALANCE);
		ps.setDouble(8, CALCOVERINTE);
		ps.setString(9, MX);
		ps.setDouble(10,LOSSRATE);
		ps.setDouble(11, LOSSCYCAMT);
		ps.setDouble(12, DEFERBALANCE);
		ps.setDouble(13, BEGINAMT);
		ps.setDouble(14, ENDAMT);
		ps.setDouble(15, dCurAmt);
		ps.setString(16, OCCURMONTH);
		ps.setDouble(17, beforenormalbalance);
		ps.setDouble(18, afternormalbalance);
		ps.setDouble(19, beforeoverduecorp);
		ps.setDouble(20, afteroverduecorp);
		// Parameters 21 to 24 are bound crosswise: column 21 gets afterfirstoverdate, 22 gets
		// beforefirstoverdate, 23 gets afteroverdays and 24 gets beforeoverdays. Callers' values
		// land in the columns accordingly.
		ps.setString(21, afterfirstoverdate);
		ps.setString(22, beforefirstoverdate);
		ps.setInt(23, afteroverdays);
		ps.setInt(24, beforeoverdays);
		ps.setString(25, adjustreason);
		ps.setDouble(26,mortgagevalue);
		ps.setDouble(27, dEndAmt);
		
		ps.addBatch();
	}
	
	/**
	 * Binds the ten Fee_Against columns in insert order and adds them to the batch. Unlike the
	 * credit row, CURRENTAMT is stored as given, and OVERDAYS is bound with setDouble.
	 */
	private void insertPsFee(PreparedStatement ps,String PUTOUTNO, String BANKCODENO,int OVERDAYS, 
			String MX, double FEEBALANCE, double LOSSRATE, double BEGINAMT, double ENDAMT, double CURRENTAMT,
			String OCCURMONTH) throws SQLException{
		ps.setString(1, PUTOUTNO);
		ps.setString(2, BANKCODENO);
		ps.setDouble(3, OVERDAYS);
		ps.setString(4, MX);
		ps.setDouble(5, FEEBALANCE);
		ps.setDouble(6, LOSSRATE);
		ps.setDouble(7, BEGINAMT);
		ps.setDouble(8, ENDAMT);
		ps.setDouble(9, CURRENTAMT);
		ps.setString(10, OCCURMONTH);
		ps.addBatch();
	}
	public void initConfig(Connection con)throws Exception{
        // The three month strings are built here, so this must run before calcProvisionAgainst.
        firstMonthDay = currentMonth+"/"+"01";
        lastMonthEndDay = DateTools. getEndDateOfMonth(lastMonth+"/"+"01");       
        // substring(0, 7) assumes the result of DateTools.getRelativeDate starts with yyyy/MM.
        lastlastMonth = DateTools.getRelativeDate(lastMonthEndDay, "M", -1).substring(0, 7);
        
        int lossRateLength = 0;
		// The count sizes the array that the second query fills. Both queries use the same
		// enableflag='Y' filter, so their row counts normally agree.
		PreparedStatement psLoss = con.prepareStatement("select nvl(count(1),0) from privision_config where enableflag='Y'");
		ResultSet rsLoss = psLoss.executeQuery();
		if(rsLoss.next()){
			lossRateLength = rsLoss.getInt(1);
		}
		rsLoss.close();
		psLoss.close();
		//获取计提的配置信息
		lossRateConfig = new String[lossRateLength][4];
		PreparedStatement asLoss = con.prepareStatement("select os,periodlossrate,overduemindays,overduemaxdays from privision_config " +
				"where enableflag='Y'");
		ResultSet asLossRs = asLoss.executeQuery();
		int iLoss = 0;
		while (asLossRs.next()) {
			lossRateConfig[iLoss][0] = DataConvert.toString(asLossRs.getString("os"));
			lossRateConfig[iLoss][1] = DataConvert.toString(asLossRs.getString("periodlossrate"));
			lossRateConfig[iLoss][2] = DataConvert.toString(asLossRs.getString("overduemindays"));
			lossRateConfig[iLoss][3] = DataConvert.toString(asLossRs.getString("overduemaxdays"));
			iLoss++;
		}
		asLossRs.close();
		asLoss.close();
		
		int compLength = 0;
		// As with the tiers, a count query sizes compConfig before a second query over the same
		// table fills it.
		PreparedStatement psComp = con.prepareStatement("select nvl(count(1),0) from cl_info_p where 1=1");
		ResultSet rsComp = psComp.executeQuery();
		if(rsComp.next()){
			compLength = rsComp.getInt(1);
		}
		rsComp.close();
		psComp.close();
		//获取各行的配置信息
		compConfig = new String[compLength][6];
		PreparedStatement asComp = con.prepareStatement("select lineid,compdefine,compdes,compaddr,isCalcPro,isBehalf from cl_info_p");
		ResultSet asCompRs = asComp.executeQuery();
		int iComp = 0;
		while (asCompRs.next()) {
			compConfig[iComp][0] = DataConvert.toString(asCompRs.getString("lineid"));
			compConfig[iComp][1] = DataConvert.toString(asCompRs.getString("compdefine"));
			compConfig[iComp][2] = DataConvert.toString(asCompRs.getString("compdes"));
			compConfig[iComp][3] = DataConvert.toString(asCompRs.getString("compaddr"));
			compConfig[iComp][4] = DataConvert.toString(asCompRs.getString("isCalcPro"));
			compConfig[iComp][5] = DataConvert.toString(asCompRs.getString("isBehalf"));
			iComp++;
		}
		asCompRs.close();
		asComp.close();
	}
}

/*
 * Works out the principal, interest, fee and term of an early repayment from the change's input
 * parameters and stores them as string values in outputParameters. preCheck only checks that an
 * amount was entered, and updateDB writes nothing to the database.
 */
package com.velvora.account.change.execute;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.ILoanChangeExecute;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class AheadPayChange implements ILoanChangeExecute{

	@Override
	public ArrayList<String> preCheck(LoanBalance loan, LoanChange change)throws Exception {
		ArrayList<String> al = new ArrayList<String>();
		// Only the presence of AHEADCORP is checked here; a non-numeric value passes and fails
		// later in Double.parseDouble inside execute.
		if(change.inputParameters.get("AHEADCORP") == null){
			al.add("提前还款金额未录入，请检查！");
		}
		return al;
	}

	@Override
	public LoanBalance execute(LoanBalance oldLoanBalance, LoanChange loanChange)
			throws Exception {
		// The cloned balance is returned with no changes, so every result of this step travels
		// through outputParameters.
		LoanBalance newLoanBalance = oldLoanBalance.clone();
		double aheadCORP = 0.00;   //提前还款总本金
        double aheadINTE = 0.00;   //提前还款产生的利息
        String accountingDate = loanChange.getChangeDate();
        String aheadKind = loanChange.inputParameters.get("CORPTYPE");
        String BillKind = loanChange.inputParameters.get("BILLKIND");
        // CORPTYPE and BILLKIND are not checked anywhere, so if either is missing the equals calls
        // below throw NullPointerException.
        aheadCORP = Double.parseDouble(loanChange.inputParameters.get("AHEADCORP")); 

        // A full repayment ignores the entered amount, takes the whole normal balance and forces
        // principal-only mode, so no interest is subtracted from it.
        if (BillKind.equals("10")){  //满额提
        	aheadCORP=oldLoanBalance.getNormalBalance();
        	aheadKind="0";
        }
        // Interest is computed on the full normal balance up to the change date, even when only
        // part is repaid.
        aheadINTE = NumberTools.round(CalInterest.getInterest(oldLoanBalance, "0",oldLoanBalance.getNormalBalance(),accountingDate),2);  //默认按全部正常本金计算利息
		if(aheadKind.equals("0")) {//本金
			aheadCORP = aheadCORP;
		}else {//本息
			// Combined mode subtracts the interest from the amount, e.g. 10,000.00 entered with
			// 125.50 interest leaves 9,874.50 of principal.
			aheadCORP =NumberTools.round(aheadCORP - aheadINTE,2);
		}		
		// Principal is capped at the normal balance, and the interest is then recomputed on the
		// capped amount.
		if (aheadCORP > oldLoanBalance.getNormalBalance()){
			aheadCORP=oldLoanBalance.getNormalBalance();
			aheadINTE =NumberTools.round(CalInterest.getInterest(oldLoanBalance, "0",aheadCORP,accountingDate),2);
		}		
		// An amount smaller than the interest would give negative principal, so it is raised to
		// zero while the interest keeps its full value.
		if (aheadCORP<0){
			aheadCORP=0.00;			
		}
		 
		double poundage = 0;
		int aheadTerm = 0;
		// Fee and term are optional and default to zero, but a value that is present must parse or
		// execute throws.
		if (loanChange.inputParameters.get("POUNDAGE") != null)
			poundage = Double.parseDouble(loanChange.inputParameters.get("POUNDAGE")) ;
		if (loanChange.inputParameters.get("AHEADTERM") != null)
			aheadTerm = Integer.parseInt(loanChange.inputParameters.get("AHEADTERM")) ;
		
		ChangeUnit cuCORP = new ChangeUnit("CORP", "Double", "", String.valueOf(aheadCORP),"");
		ChangeUnit cuINTE = new ChangeUnit("INTE", "Double", "", String.valueOf(aheadINTE),"");
		ChangeUnit cuPOUNDAGE = new ChangeUnit("POUNDAGE", "Double", "", String.valueOf(poundage),"");
		ChangeUnit cuAHEADTERM = new ChangeUnit("AHEADTERM", "Integer", "", String.valueOf(aheadTerm),"");
		loanChange.outputParameters.put("CORP", cuCORP);
		loanChange.outputParameters.put("INTE", cuINTE);
		loanChange.outputParameters.put("POUNDAGE", cuPOUNDAGE);
		loanChange.outputParameters.put("AHEADTERM", cuAHEADTERM);
		return newLoanBalance;
	}

	@Override
	public void updateDB(LoanChange loanChange, Connection con)
			throws LoanException, SQLException {

	
	}
	

}

/*
 * Scores loan history codes; the state and the 24-month overdue maximum entries must both be
 * present or the score is "0".
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class LoanStateGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String ccfLoanState = (String)paraMap.get("ccf_loan_state");
		String ccfLoan24OverduebaMax = (String)paraMap.get("ccf_loan_24_overdueba_max");
		String ccfLoanOverduebaSum = (String)paraMap.get("ccf_loan_overdueba_sum");
		if(ccfLoanState!=null&&!"".equals(ccfLoanState)&&ccfLoan24OverduebaMax!=null&&!"".equals(ccfLoan24OverduebaMax)){
			int iCcfLoanOverduebaSum = 0;
			// The overdue sum is optional and defaults to 0, which passes the 6-or-less check
			// below.
			if( ccfLoanOverduebaSum!=null && !"".equals(ccfLoanOverduebaSum) ){
				iCcfLoanOverduebaSum = Integer.parseInt(ccfLoanOverduebaSum);
			}
			if("1".equals(ccfLoanState)){
				point = "10";
			}else if("2".equals(ccfLoanState)){
				point = "10";
			}else if("3".equals(ccfLoanState)){
				// Under state "3", max "1" earns "15", max "2" earns "9" only when the sum is 6 or
				// less, and any other case stays "0".
				if("1".equals(ccfLoan24OverduebaMax)){
					point = "15";
				}else if("2".equals(ccfLoan24OverduebaMax)){
					if(iCcfLoanOverduebaSum <= 6){
						point = "9";
					}
				}
			}
		}
		System.out.println("LoanStateGrade="+point);
		return point;
	}
	
}

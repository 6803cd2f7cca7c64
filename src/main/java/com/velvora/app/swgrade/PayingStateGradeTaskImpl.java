/*
 * Scores repayment status from "ccf_paying_state" and "ccf_paying_overdueba_max", both of which
 * must be present, even for state "1" where the maximum is not consulted.
 */
package com.velvora.app.swgrade;

import java.util.HashMap;

public class PayingStateGradeTaskImpl implements IGradeTask{
	
	public String getPoint(HashMap paraMap){
		String point = "0";
		String ccfPayingState = (String)paraMap.get("ccf_paying_state");
		String ccfPayingOverduebaMax = (String)paraMap.get("ccf_paying_overdueba_max");
		if(ccfPayingState!=null&&!"".equals(ccfPayingState)&&ccfPayingOverduebaMax!=null&&!"".equals(ccfPayingOverduebaMax)){
			if("1".equals(ccfPayingState)){
				point = "4";
			}else if("2".equals(ccfPayingState)){
				// Under state "2", maximum codes 1 and 2 score "5", 3 scores "4", 4 scores "3",
				// and 5, 6 or any other code score "0".
				if("1".equals(ccfPayingOverduebaMax)){
					point = "5";
				}else if("2".equals(ccfPayingOverduebaMax)){
					point = "5";
				}else if("3".equals(ccfPayingOverduebaMax)){
					point = "4";
				}else if("4".equals(ccfPayingOverduebaMax)){
					point = "3";
				}else if("5".equals(ccfPayingOverduebaMax)){
					point = "0";
				}else if("6".equals(ccfPayingOverduebaMax)){
					point = "0";
				}
			}
		}
		System.out.println("PayingStateGrade="+point);
		return point;
	}
	
}

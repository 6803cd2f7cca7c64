/*
 * After a repayment, clears the fine bases on the repaid term through direct SQL on the given
 * connection. When no due term is left unpaid, it also zeroes the loan's interest, fine and
 * overdue balances. Two flags drive this: whether any unpaid term falls due by the business date,
 * and whether the actual amounts paid cover the amounts due.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class CalcLoanPay2 extends TransProvider{

	public void LoanBackStatus(HashMap<String,AttributeField> inputMap,Connection conn)throws Exception {
		String  putOutNo = "",
				payOffFlag = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		double payOutInteFine = 0;
		double payInnerInteFine = 0;
		int int_sterm = 0;
		int int_return = 0;
		String result = "";
		putOutNo = getStringInputPara(inputMap, "PutOutNo");
		payOutInteFine = getDoubleInputPara(inputMap, "PayOutInteFine");
		payInnerInteFine = getDoubleInputPara(inputMap, "PayInnerInteFine");
		int_sterm = getIntInputPara(inputMap, "STerm");
		int_return=0;
		// Counts terms due on or before the business date that are not yet paid off. A count of
		// zero sets payOffFlag to "1".
		ps = conn.prepareStatement("select  count(1) as cout from loanback_status where putoutno=? and paydate<= ? and payoffflag<>'1' ");
		ps.setString(1, putOutNo);
		ps.setString(2, SystemConfig.getBusinessDate(conn));
		rs = ps.executeQuery();
		if (rs.next()) {
			int_return = rs.getInt("cout");
		}
		rs.close();
		ps.close();
		if (int_return == 0) {
			payOffFlag = "1";
		} else {
			payOffFlag = "0";
		}

		double k3 = NumberTools.round(getDoubleInputPara(inputMap, "PayCurrentCorp")
				+ getDoubleInputPara(inputMap, "PayInte")
				+ getDoubleInputPara(inputMap, "PayDefaultCorp")
				+ getDoubleInputPara(inputMap, "PayInnerInte")
				+ getDoubleInputPara(inputMap, "PayOverdueCorp")
				+ getDoubleInputPara(inputMap, "PayOutInte")
				+ getDoubleInputPara(inputMap, "PayInnerInteFine")
				+ getDoubleInputPara(inputMap, "PayOutInteFine")
				+ getDoubleInputPara(inputMap, "PayAmount1"),2);
		double k4 = NumberTools.round(getDoubleInputPara(inputMap, "ActualCurrentCorp")
				+ getDoubleInputPara(inputMap, "ActualInte")
				+ getDoubleInputPara(inputMap, "ActualDefaultCorp")
				+ getDoubleInputPara(inputMap, "ActualInnerInte")
				+ getDoubleInputPara(inputMap, "ActualOverdueCorp")
				+ getDoubleInputPara(inputMap, "ActualOutInte")
				+ getDoubleInputPara(inputMap, "ActualInnerInteFine")
				+ getDoubleInputPara(inputMap, "ActualOutInteFine")
				+ getDoubleInputPara(inputMap, "ActualPayAmount1"),2);
		// result is "1" when the actual total reaches the due total, both rounded to two places.
		// For example, due 500.00 and actual 500.00 gives "1", while actual 499.99 gives "0".
		if (k3 <= k4) {
			result = "1";
		} else {
			result = "0";
		}

		// Counts bills of type "12" or "20" for this term. That number decides whether the term's
		// fine amounts are overwritten first.
		ps = conn.prepareStatement(" select count(*) as Num from  back_bill where putoutno=? and  STerm=? and billtype in ('12','20') ");
		ps.setString(1, putOutNo);
		ps.setInt(2,int_sterm);
		int_return = 0;
		rs=ps.executeQuery();
		if(rs.next()){
			int_return = rs.getInt("Num");
		}
		rs.close();
		ps.close();
		String updatestatus ="Update LoanBack_Status Set PayOverDuecorpInte=0,WaitOverdueCorpInte=0,OverdueCorpInteBase=0,InteFineBase=0,FineBaseDate='' Where PutOutNo=? And STerm=? ";
		String updatebal =" update loan_balance  set payinnerinte=0,payoutintefine=0,payinnerintefine=0,overduebalance=0,payinte=0 where putoutno=? ";
		PreparedStatement ps1 = conn.prepareStatement(updatestatus);
		PreparedStatement ps2 = conn.prepareStatement(updatebal);
		// With two or more such bills the fine columns are left unchanged. Otherwise the input
		// PayOutInteFine and PayInnerInteFine are written onto the term before the resets.
		if(int_return >= 2){
			// The fine bases are reset only when the term is paid in full. The loan balance
			// amounts are reset only when, in addition, no due term is still unpaid.
			if(result.equals("1")){
				ps1.setString(1, putOutNo);
				ps1.setInt(2,int_sterm);
				ps1.execute();
				if(payOffFlag.equals("1")){
					ps2.setString(1, putOutNo);
					ps2.execute();
				}
			}
		}else{
			PreparedStatement ps3 =conn.prepareStatement("Update LoanBack_Status Set PayOutInteFine=?,PayInnerInteFine=? Where PutOutNo=? And STerm=? ");
			ps3.setDouble(1, payOutInteFine);
			ps3.setDouble(2, payInnerInteFine);
			ps3.setString(3, putOutNo);
			ps3.setInt(4, int_sterm);
			ps3.execute();
			ps3.close();

			if(result.equals("1")){
				ps1.setString(1, putOutNo);
				ps1.setInt(2,int_sterm);
				ps1.execute();
				if(payOffFlag.equals("1")){
					ps2.setString(1, putOutNo);
					ps2.execute();
				}
			}
		}

		ps1.close();
		ps2.close();
	}

}

/*
 * Adds up what is still owed on the earliest overdueNum schedule rows of a loan and returns the
 * total as JSON. The putOutNo from the request is first mapped to a putoutno drawn from
 * loan_balance, business_putout and back_bill rows on the same contract. That putoutno's
 * loanback_status rows up to the business date are then read in pay-date order. For each row, due
 * minus paid is summed over every charge pair, and the sterm '999' consule balance is added once.
 * The result is code "00" with the formatted sum, or "01" with the exception text.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.Decision;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetRepaymentAmount implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject paramObject, JSONTransaction esUtil,
			Transaction Sqlca) throws Exception {

		ASResultSet rs = null;
		
		Map<String, Object> map = new HashMap<String, Object>();
		
		// repayment holds the running total; i counts the rows already added and is checked again
		// after the loop.
		Double repayment = 0.0;
		int i = 0;
		
		try {
			// getString throws if the key is absent; the catch below turns that into code "01".
			String putOutNo = DataConvert.toString(paramObject.getString("putOutNo"));//放款流水号
			// With an overdueNum of zero or less no row is added and the check after the loop
			// passes, so the reply carries a sum of 0.0.
			int overdueNum = DataConvert.toInt(paramObject.getString("overdueNum"));//回退期次
			//单引号转义，防止SQL注入
			String safePutOutNo = putOutNo == null ? null : putOutNo.replace("'", "''");
			
			// If the lookup returns no row, putOutNo2 stays empty and both schedule queries filter
			// on an empty putoutno.
			String putOutNo2 = "";
			// Both branches of the union take loan_balance rows on the contract of the given
			// application number that also have a back_bill with billtype '20' and billstatus '1'.
			// The first branch needs commonflag null and no business_putout with dcstatus '1'
			// whose oldserialno points at the row. The second needs commonflag '1' and such a
			// business_putout to exist.
			String Sql = " select lb.putoutno from loan_balance lb where lb.commonflag is null and lb.contractserialno = " +
					"(select bp.contractserialno from business_putout bp where bp.applyserialno = '"+safePutOutNo+"') " +
					"and not exists (select 1 from business_putout bp " +
					"where bp.oldserialno = lb.putoutno and bp.dcstatus = '1') and lb.putoutno in " +
					"(select bb.putoutno from back_bill bb " +
					"where bb.billtype = '20' and bb.billstatus = '1' and bb.putoutno = lb.putoutno) " +
					"union all select lb.putoutno from loan_balance lb " +
					"where lb.commonflag = '1' and lb.contractserialno = (select bp.contractserialno from business_putout bp " +
					"where bp.applyserialno = '"+safePutOutNo+"') " +
					"and exists (select 1 from business_putout bp where bp.oldserialno = lb.putoutno and bp.dcstatus = '1') " +
					"and lb.putoutno in (select bb.putoutno from back_bill bb where bb.billtype = '20' and bb.billstatus = '1' " +
					"and bb.putoutno = lb.putoutno)";
			rs = Sqlca.getASResultSet(Sql);
			// When several rows match, only the last one read is kept; the query sets no order.
			while(rs.next()){
				putOutNo2 = DataConvert.toString(rs.getString("putoutno"));
			}
			rs.close();
			String safePutOutNo2 = putOutNo2 == null ? null : putOutNo2.replace("'", "''");
			
			// Rows are limited to payoffflag '0' and a paydate no later than the business date, in
			// ascending paydate, so the counter below takes the earliest periods first.
			String sql2 = " select paydate,payoverduecorp,actualoverduecorp,payinte,actualinte,payinnerinte,actualinnerinte,payoutinte,actualoutinte,"+
						  "actualinnerintefine,actualoutintefine,payinnerintefine,payoutintefine,dcpayoutfine,dcactualoutfine,dcpayinnerfine,dcactualinnerfine," +
						  "payamount1,actualpayamount1 from loanback_status where payoffflag = '0' and putoutno = '"+safePutOutNo2+"' and paydate <= " +
						  "'"+SystemConfig.getBusinessDate()+"' order by paydate";
			// consule is consulefee minus actualconsulefee on the sterm '999' row; it stays 0.0
			// when that row is absent.
			ASResultSet rs2 = Sqlca.getASResultSet("select (consulefee-actualconsulefee) as consule from loanback_status ls where ls.sterm = '999' and ls.putoutno = '"+safePutOutNo2+"'");
			Double consule = 0.0;
			if(rs2.next()) {
				consule = rs2.getDouble("consule");
			}
			rs2.close();
			ASResultSet rs3 = Sqlca.getASResultSet(sql2);
			// All rows are still read after i reaches overdueNum; the guard only skips them.
			while(rs3.next()){
				if(i < overdueNum) {
					Double payOverdueCorp = rs3.getDouble("payoverduecorp");
					Double actualOverdueCorp = rs3.getDouble("actualoverduecorp");
					Double payInte = rs3.getDouble("payinte");
					Double actualInte = rs3.getDouble("actualinte");
					Double payInnerInte = rs3.getDouble("payinnerinte");
					Double actualInnerInte = rs3.getDouble("actualinnerinte");
					Double payOutInte = rs3.getDouble("payoutinte");
					Double actualOutInte = rs3.getDouble("actualoutinte");
					Double actualInnerInteFine = rs3.getDouble("actualinnerintefine");
					Double actualOutInteFine = rs3.getDouble("actualoutintefine");
					Double payInnerInteFine = rs3.getDouble("payinnerintefine");
					Double payOutInteFine = rs3.getDouble("payoutintefine");
					Double dcPayOutFine = rs3.getDouble("dcpayoutfine");
					Double dcActualOutFine = rs3.getDouble("dcactualoutfine");
					Double dcPayInnerFine = rs3.getDouble("dcpayinnerfine");
					Double dcActualInnerFine = rs3.getDouble("dcactualinnerfine");
					Double payAmount1 = rs3.getDouble("payamount1");
					Double actualPayAmount1 = rs3.getDouble("actualpayamount1");
					
					// Example: payoverduecorp 100 with actualoverduecorp 40, payinte 10 with
					// actualinte 10, and all other pairs zero gives 60.
					Double periodamt = Decision.sub(payOverdueCorp, actualOverdueCorp) + Decision.sub(payInte, actualInte) + Decision.sub(payInnerInte, actualInnerInte) + Decision.sub(payOutInte, actualOutInte) + Decision.sub(payInnerInteFine, actualInnerInteFine) + Decision.sub(payOutInteFine, actualOutInteFine) + Decision.sub(dcPayOutFine, dcActualOutFine) + Decision.sub(dcPayInnerFine, dcActualInnerFine);//罚息
					Double managementfee = Decision.sub(payAmount1, actualPayAmount1);//管理费
					// Example with overdueNum 2 and consule 20: row one gives 60 plus a fee of 5
					// plus 20, row two gives 30 plus 5, so repayment is 120.
					repayment = repayment + periodamt + managementfee + (i == 0 ? consule : 0.0);
					i++;
				}
			}
			rs3.close();
			
			// Fewer matching rows than requested is reported as an error, code "01" with this
			// message.
			if(i < overdueNum) {
				throw new Exception("查询不到更多回退期次！");
			}
			
			map.put("code", "00");
			map.put("repayment", Decision.doubleToString(repayment));	
		} catch (Exception e) {
			e.printStackTrace();
			map.put("code", "01");
			map.put("repayment","Exception:"+ e.getMessage());
		}
		
		return new JSONObject(map);
	}

}

/*
 * Lists, for each schedule row of a loan, its pay date, what is still owed on its charges and its
 * unpaid management fee. It uses the same putoutno lookup as GetRepaymentAmount, then reads that
 * putoutno's loanback_status rows with payoffflag '0' up to the business date. There is no period
 * limit and no consule term. The reply is code "00" with the list under "data", or "01" with the
 * exception text.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.Decision;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GetRepaymentTake implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject paramObject, JSONTransaction esUtil,
			Transaction Sqlca) throws Exception {

		ASResultSet rs = null;
		// One map is added per schedule row; when no row matches, the list is empty and the code
		// is still "00".
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// A missing putOutNo key makes getString throw, which ends in code "01".
			String putOutNo = DataConvert.toString(paramObject.getString("putOutNo"));//放款流水号
			//单引号转义，防止SQL注入
			String safePutOutNo = putOutNo == null ? null : putOutNo.replace("'", "''");
			String putOutNo2 = "";
			// Same union as in GetRepaymentAmount. It needs a matching back_bill with billtype
			// '20' and billstatus '1', and pairs either commonflag null with no dcstatus '1'
			// successor or commonflag '1' with one.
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
			// With several matches the last row read wins; the query gives no order.
			while(rs.next()){
				putOutNo2 = DataConvert.toString(rs.getString("putoutno"));
			}
			rs.close();
			// Quotes are doubled again because the looked-up value is spliced into the next
			// statement.
			String safePutOutNo2 = putOutNo2 == null ? null : putOutNo2.replace("'", "''");
			// Ascending paydate keeps the returned list in date order.
			String sql2 = " select paydate,payoverduecorp,actualoverduecorp,payinte,actualinte,payinnerinte,actualinnerinte,payoutinte,actualoutinte,"+
						  "actualinnerintefine,actualoutintefine,payinnerintefine,payoutintefine,dcpayoutfine,dcactualoutfine,dcpayinnerfine,dcactualinnerfine," +
						  "payamount1,actualpayamount1 from loanback_status where payoffflag = '0' and putoutno = '"+safePutOutNo2+"' and paydate <= " +
						  "'"+SystemConfig.getBusinessDate()+"' order by paydate";
			ASResultSet rs2 = Sqlca.getASResultSet(sql2);
			while(rs2.next()){
				String paydate = rs2.getString("paydate");//回款计划日期
				Double payOverdueCorp = rs2.getDouble("payoverduecorp");
				Double actualOverdueCorp = rs2.getDouble("actualoverduecorp");
				Double payInte = rs2.getDouble("payinte");
				Double actualInte = rs2.getDouble("actualinte");
				Double payInnerInte = rs2.getDouble("payinnerinte");
				Double actualInnerInte = rs2.getDouble("actualinnerinte");
				Double payOutInte = rs2.getDouble("payoutinte");
				Double actualOutInte = rs2.getDouble("actualoutinte");
				Double actualInnerInteFine = rs2.getDouble("actualinnerintefine");
				Double actualOutInteFine = rs2.getDouble("actualoutintefine");
				Double payInnerInteFine = rs2.getDouble("payinnerintefine");
				Double payOutInteFine = rs2.getDouble("payoutintefine");
				Double dcPayOutFine = rs2.getDouble("dcpayoutfine");
				Double dcActualOutFine = rs2.getDouble("dcactualoutfine");
				Double dcPayInnerFine = rs2.getDouble("dcpayinnerfine");
				Double dcActualInnerFine = rs2.getDouble("dcactualinnerfine");
				Double payAmount1 = rs2.getDouble("payamount1");
				Double actualPayAmount1 = rs2.getDouble("actualpayamount1");
				
				// Sum of due minus paid over the eight charge pairs. Example: payinte 12 with
				// actualinte 2 and payoutintefine 3 with payoutintefine paid 0, all else equal,
				// gives 13.
				Double payfine = Decision.sub(payOverdueCorp, actualOverdueCorp) + Decision.sub(payInte, actualInte) + Decision.sub(payInnerInte, actualInnerInte) + Decision.sub(payOutInte, actualOutInte) + Decision.sub(payInnerInteFine, actualInnerInteFine) + Decision.sub(payOutInteFine, actualOutInteFine) + Decision.sub(dcPayOutFine, dcActualOutFine) + Decision.sub(dcPayInnerFine, dcActualInnerFine);//罚息
				// Example: payamount1 8 with actualpayamount1 8 gives 0.
				Double management = Decision.sub(payAmount1, actualPayAmount1);//管理费
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("paydate", paydate);	
				// Stored as raw Doubles, not passed through Decision.doubleToString.
				map2.put("payfine", payfine);
				map2.put("management", management);
				list.add(map2);
			}
			rs2.close();
			
			map.put("code", "00");
			map.put("data", list);	
		} catch (Exception e) {
			e.printStackTrace();
			map.put("code", "01");
			// On failure "data" is a string rather than a list, so callers must test code before
			// reading it as an array.
			map.put("data","Exception:"+ e.getMessage());
		}
		
		return new JSONObject(map);
	}

}

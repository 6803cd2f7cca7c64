/*
 * Searches repayment schedule rows for loans, filtered by any mix of loan number, application
 * serial number, one or more customer ids and payoff flag, and returns them in a JSON result
 * envelope. execute builds a list query and a count query with the same WHERE clauses. quote
 * escapes every filter value into an SQL string literal. Both queries run through Sqlca, each list
 * row becomes a map with fixed camelCase keys, and the rows and the total go under "data" next to
 * RetCode and RetMsg.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 
 * 借据还款信息查询接口   传入借据号或者申请流水号或者客户id
 *
 */

public class QueryLoanBackInfo implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject inJSON, JSONTransaction tran,Transaction Sqlca) throws Exception {
		ASResultSet rs = null;
		ASResultSet rs2 = null;
		List<Map<String,Object>> loanBackInfo =  new ArrayList<Map<String,Object>>();
		Map<String,Object> rstMap = new HashMap<String,Object>();
		
		// org.json getString throws when a key is absent or not a string, and these reads sit
		// outside the try, so a request missing any of the four keys fails with an exception
		// instead of the F00000 envelope.
		String putOutNo = DataConvert.toString(inJSON.getString("putOutNo"));//借据号
		String applySerialNo = DataConvert.toString(inJSON.getString("applySerialNo"));//申请流水号
		String customerId = DataConvert.toString(inJSON.getString("customerId"));//客户id，可为逗号分隔的多个
		String payOffFlag = DataConvert.toRealString(inJSON.getString("payOffFlag"));//结清标志
		
		if (putOutNo == null) {
			putOutNo = "";
		}
		// Both buffers get the same filters in the same order, so total counts exactly the joined
		// rows the list returns; a filter added to one must be added to the other.
		StringBuffer slListSQL = new StringBuffer();
		StringBuffer slCountSQL = new StringBuffer();
		// The joins keep only loans present in all three tables, and nvl turns a null OrgPayAmount
		// minus OrgActualPayAmount into '0'.
		slListSQL.append(" select ls.*,getItemName('PayOffFlag',ls.PayOffFlag) as payOffFlagName,nvl(OrgPayAmount-OrgActualPayAmount,'0') as OrgNoPayAmount,lb.customerId,lb.lineId,bp.applySerialNo,lb.commonflag from loanback_status ls,loan_balance lb,business_putout bp "
					+"where lb.putoutno=bp.serialno and lb.putoutno=ls.putoutno ");
		slCountSQL.append(" select count(1) as total from loanback_status ls,loan_balance lb,business_putout bp "
				+"where lb.putoutno=bp.serialno and lb.putoutno=ls.putoutno ");
		
		// Each filter is added only when its value is not blank; with none, every joined row is
		// returned.
		if(StringUtils.isNotBlank(putOutNo)){
			slListSQL.append("and ls.PutOutNo="+quote(putOutNo)+" ");
			slCountSQL.append("and ls.PutOutNo="+quote(putOutNo)+" ");
		}
		if(StringUtils.isNotBlank(applySerialNo)){
			slListSQL.append("and bp.applySerialNo="+quote(applySerialNo)+" ");
			slCountSQL.append("and bp.applySerialNo="+quote(applySerialNo)+" ");
		}
		if(StringUtils.isNotBlank(customerId)){
			// 每个客户id单独加引号转义后再拼入 in 列表
			StringBuilder customerIds = new StringBuilder();
			// Java's split drops trailing empty pieces, so "C1, C2," gives C1 and C2 and builds in
			// ('C1','C2'), while "C1,,C2" keeps an empty id and adds '' to the list.
			for (String id : customerId.split(",")) {
				String trimmed = id.trim();
				// An id sent already wrapped in single quotes has one pair stripped before quote
				// runs, so 'C2' becomes C2 and then 'C2' instead of '''C2'''.
				if (trimmed.length() >= 2 && trimmed.startsWith("'") && trimmed.endsWith("'")) {
					trimmed = trimmed.substring(1, trimmed.length() - 1);
				}
				if (customerIds.length() > 0) {
					customerIds.append(",");
				}
				customerIds.append(quote(trimmed));
			}
			slListSQL.append("and lb.customerId in ("+customerIds+") ");
			slCountSQL.append("and lb.customerId in ("+customerIds+") ");
		}
		if(StringUtils.isNotBlank(payOffFlag)){
			slListSQL.append("and ls.payOffFlag = "+quote(payOffFlag)+" ");
			slCountSQL.append("and ls.payOffFlag = "+quote(payOffFlag)+" ");
		}
		
		// Ordering by term applies only to the list; the count query does not need it.
		slListSQL.append(" order by ls.sterm");
		
		try {
			
			// Both result sets are opened before either is read, and the finally block closes each
			// on its own, so a failure in the second still closes the first.
			rs = Sqlca.getASResultSet(slListSQL.toString());
			rs2 = Sqlca.getASResultSet(slCountSQL.toString());
			while (rs.next()) {

				Map<String, Object> rstSub = new HashMap<String, Object>();

				rstSub.put("putOutNo", DataConvert.toString(rs.getString("PutOutNo")));
				rstSub.put("sTerm",DataConvert.toString(rs.getString("STerm")));
				rstSub.put("aheadNum", DataConvert.toString(rs.getString("AheadNum")));
				rstSub.put("payDate", DataConvert.toString(rs.getString("PayDate")));
				rstSub.put("payOverdueCorp",DataConvert.toString(rs.getString("PayOverdueCorp")));
				rstSub.put("actualOverdueCorp", DataConvert.toString(rs.getString("ActualOverdueCorp")));
				rstSub.put("payInte", DataConvert.toString(rs.getString("PayInte")));
				rstSub.put("actualInte", DataConvert.toString(rs.getString("ActualInte")));
				rstSub.put("payInnerInte",DataConvert.toString(rs.getString("PayInnerInte")));
				rstSub.put("actualInnerInte",DataConvert.toString(rs.getString("ActualInnerInte")));
				rstSub.put("payOutInte", DataConvert.toString(rs.getString("PayOutInte")));
				rstSub.put("actualOutInte",DataConvert.toString(rs.getString("ActualOutInte")));
				rstSub.put("payInnerInteFine",DataConvert.toString(rs.getString("PayInnerInteFine")));
				rstSub.put("actualInnerInteFine", DataConvert.toString(rs.getString("ActualInnerInteFine")));
				rstSub.put("payOutInteFine", DataConvert.toString(rs.getString("PayOutInteFine")));
				rstSub.put("actualOutInteFine",DataConvert.toString(rs.getString("ActualOutInteFine")));
				// Dates stored with slashes are returned with hyphens; dcPayDate below gets the
				// same change.
				rstSub.put("accDate", DataConvert.toString(rs.getString("AccDate")).replace("/", "-"));
				rstSub.put("payAmount1", DataConvert.toString(rs.getString("PayAmount1")));
				rstSub.put("actualPayAmount1",DataConvert.toString(rs.getString("ActualPayAmount1")));
				rstSub.put("payMoney",DataConvert.toString(rs.getString("PayMoney")));
				rstSub.put("actualPayMoney", DataConvert.toString(rs.getString("ActualPayMoney")));
				rstSub.put("dcPayCorp", DataConvert.toString(rs.getString("dcPayCorp")));
				rstSub.put("dcActualCorp", DataConvert.toString(rs.getString("dcActualCorp")));
				rstSub.put("dcPayInte", DataConvert.toString(rs.getString("dcPayInte")));
				rstSub.put("dcActualInte", DataConvert.toString(rs.getString("dcActualInte")));
				rstSub.put("dcPayOutFine", DataConvert.toString(rs.getString("dcPayOutFine")));
				rstSub.put("dcActualOutFine", DataConvert.toString(rs.getString("dcActualOutFine")));
				rstSub.put("dcPayInnerFine", DataConvert.toString(rs.getString("dcPayInnerFine")));
				rstSub.put("dcActualInnerFine", DataConvert.toString(rs.getString("dcActualInnerFine")));
				rstSub.put("dcPayDate",DataConvert.toString(rs.getString("dcPayDate")).replace("/", "-"));
				rstSub.put("dcStatus", DataConvert.toString(rs.getString("dcStatus")));
				// The label is chosen from the raw column value: "1" gives 代偿, and any other
				// value, null included, gives 正常.
				rstSub.put("dcStatusName", "1".equals(rs.getString("dcStatus"))?"代偿":"正常");
				rstSub.put("putOutDay",DataConvert.toString(rs.getString("PutOutDay")));
				rstSub.put("amorizeFlag",DataConvert.toString(rs.getString("AmorizeFlag")));
				rstSub.put("payIntePenalty", DataConvert.toString(rs.getString("PayIntePenalty")));
				rstSub.put("sPayIntePenalty",DataConvert.toString(rs.getString("SPayIntePenalty")));
				rstSub.put("payCompoundInte", DataConvert.toString(rs.getString("PayCompoundInte")));
				rstSub.put("sPayCompoundInte", DataConvert.toString(rs.getString("SPayCompoundInte")));
				rstSub.put("consuleFee",DataConvert.toString(rs.getString("ConsuleFee")));
				rstSub.put("actualConsuleFee",DataConvert.toString(rs.getString("ActualConsuleFee")));
				rstSub.put("orgPayAmount",DataConvert.toString(rs.getString("OrgPayAmount")));
				rstSub.put("orgActualPayAmount", DataConvert.toString(rs.getString("OrgActualPayAmount")));
				rstSub.put("orgNoPayAmount", DataConvert.toString(rs.getString("OrgNoPayAmount")));
				rstSub.put("payOffFlag", DataConvert.toString(rs.getString("PayoffFlag")));
				rstSub.put("payOffFlagName", DataConvert.toString(rs.getString("payoffFlagName")));
				rstSub.put("remainCorp", DataConvert.toString(rs.getString("RemainCorp")));
				rstSub.put("tolPutOutDay", DataConvert.toString(rs.getString("tolPutOutDay")));
				rstSub.put("feePresentValue",DataConvert.toString(rs.getString("feePresentValue")));
				rstSub.put("feeInteAdjust",DataConvert.toString(rs.getString("feeInteAdjust")));
				rstSub.put("feeCorp", DataConvert.toString(rs.getString("feecorp")));
				rstSub.put("feeRemainCorp",DataConvert.toString(rs.getString("feeRemainCorp")));
				rstSub.put("feeDeferredValue", DataConvert.toString(rs.getString("feeDeferredValue")));
				rstSub.put("feeInte", DataConvert.toString(rs.getString("feeInte")));
				rstSub.put("feeRemainDeferredValue",DataConvert.toString(rs.getString("feeremaindeferredvalue")));
				rstSub.put("tolFeeInte", DataConvert.toString(rs.getString("tolfeeinte")));
				rstSub.put("confee", DataConvert.toString(rs.getString("confee")));
				rstSub.put("confeeRemain", DataConvert.toString(rs.getString("confeeremain")));
				rstSub.put("tolMonthValue",DataConvert.toString(rs.getString("tolmonthValue")));
				rstSub.put("cashFlow",DataConvert.toString(rs.getString("CashFlow")));
				rstSub.put("customerId",DataConvert.toString(rs.getString("customerId")));
				rstSub.put("lineId",DataConvert.toString(rs.getString("lineId")));
				rstSub.put("applySerialNo",DataConvert.toString(rs.getString("applySerialNo")));
				rstSub.put("commonFlag", DataConvert.toString(rs.getString("commonflag")));
				rstSub.put("payMoney",DataConvert.toString(rs.getString("paymoney")));
				rstSub.put("actualPayMoney", DataConvert.toString(rs.getString("actualpaymoney")));

				loanBackInfo.add(rstSub);

			}
			// The success payload is {"rows": [...], "total": "..."} nested under "data".
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("rows", loanBackInfo);
			// count(1) without GROUP BY returns exactly one row, so this loop sets total once.
			while(rs2.next()){
				
				map.put("total", DataConvert.toString(rs2.getString("total")));
			}
			rstMap.put("RetCode", "SUC000");
			rstMap.put("RetMsg", "successed");
			rstMap.put("data", map);
			
		} catch (Exception e) {
			// On any failure while querying or mapping, the method still returns normally, with
			// "data" as an empty string rather than a map, so callers must check RetCode before
			// reading rows.
			rstMap.put("RetCode", "F00000");
			rstMap.put("RetMsg", "failed");
			rstMap.put("data", "");
		}finally{
			if(rs!=null){
				rs.close();
			}
			if(rs2!=null){
				rs2.close();
			}
		}
		
		// JSONObject converts the nested list and maps into JSON arrays and objects.
		return new JSONObject(rstMap);
	}

	// 转义单引号并加上引号，作为SQL字符串字面量
	private static String quote(String value) {
		// Doubling each single quote keeps the value inside one literal, for example a'b becomes
		// 'a''b'. Callers only pass values already checked as non-blank or pieces produced by
		// split, so value is never null here.
		return "'" + value.replace("'", "''") + "'";
	}

}

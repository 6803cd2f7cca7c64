/*
 * Returns every repayment schedule row for one loan number as a JSON list under "LoanBackStatus",
 * with RetCode and RetMsg. It runs a parameterised JDBC query on the connection held by Sqlca and
 * copies each column into a map under fixed keys. Any failure during the query becomes a failure
 * envelope instead of an exception.
 */
package com.seldetia.inteface.service;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 还款状态信息查询
 *
 */
public class QueryLoanBackStatus implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject inJSON, JSONTransaction tran,Transaction Sqlca) throws Exception {
		ResultSet rs = null;
		PreparedStatement ps = null;
		List<Map<String,Object>> LoanBackStatus =  new ArrayList<Map<String,Object>>();
		Map<String,Object> rstMap = new HashMap<String,Object>();
		
		// The request key here is "PutOutNo", unlike "putOutNo" in QueryLoanBackInfo. getString
		// throws when it is absent, and this read sits outside the try, so the caller gets an
		// exception rather than F00000.
		String putOutNo = DataConvert.toString(inJSON.getString("PutOutNo"));
		if (putOutNo == null) {
			putOutNo = "";
		}
		// Prints the requested loan number to standard output.
		System.out.println("***********"+putOutNo);
		// The loan number is bound to the single placeholder as a parameter, so it needs no
		// quoting or escaping.
		String sql = " select * from loanback_status where putoutno=? ";
		try {
			// flag counts the mapped rows and is used only in the console print after the loop.
			int flag = 0;
			// The statement is created on Sqlca's shared connection. The finally block closes the
			// statement and result set but leaves the connection open.
			ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1, putOutNo);
			rs = ps.executeQuery();
			while (rs.next()) {
				flag++;
				Map<String, Object> rstSub = new HashMap<String, Object>();

				// Several keys differ in case from QueryLoanBackInfo (payoffFlag, feeinteAdjust,
				// tolmonthValue), and no label or customer fields are added, so clients must read
				// these exact names.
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
				// Dates stored with slashes are returned with hyphens; dcPayDate gets the same
				// treatment.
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
				rstSub.put("payoffFlag", DataConvert.toString(rs.getString("PayoffFlag")));
				rstSub.put("remainCorp", DataConvert.toString(rs.getString("RemainCorp")));
				rstSub.put("tolPutOutDay", DataConvert.toString(rs.getString("tolPutOutDay")));
				rstSub.put("feePresentValue",DataConvert.toString(rs.getString("feePresentValue")));
				rstSub.put("feeinteAdjust",DataConvert.toString(rs.getString("feeinteAdjust")));
				rstSub.put("feeCorp", DataConvert.toString(rs.getString("feecorp")));
				rstSub.put("feeRemainCorp",DataConvert.toString(rs.getString("feeRemainCorp")));
				rstSub.put("feeDeferredValue", DataConvert.toString(rs.getString("feeDeferredValue")));
				rstSub.put("feeInte", DataConvert.toString(rs.getString("feeInte")));
				rstSub.put("feeRemainDeferredValue",DataConvert.toString(rs.getString("feeremaindeferredvalue")));
				rstSub.put("tolFeeInte", DataConvert.toString(rs.getString("tolfeeinte")));
				rstSub.put("confee", DataConvert.toString(rs.getString("confee")));
				rstSub.put("confeeRemain", DataConvert.toString(rs.getString("confeeremain")));
				rstSub.put("tolmonthValue",DataConvert.toString(rs.getString("tolmonthValue")));

				LoanBackStatus.add(rstSub);

			}
			System.out.println("*******"+flag+"*****");
			// A loan with no schedule rows still succeeds, returning an empty list.
			rstMap.put("RetCode", "SUC000");
			rstMap.put("RetMsg", "successed");
			rstMap.put("LoanBackStatus", LoanBackStatus);
			
		} catch (Exception e) {
			// Any failure returns F00000 with LoanBackStatus as an empty string instead of a list.
			rstMap.put("RetCode", "F00000");
			rstMap.put("RetMsg", "failed");
			rstMap.put("LoanBackStatus", "");
		}finally{
			// The result set is closed before the statement that produced it.
			if(rs!=null){
				rs.close();
			}
			if(ps!=null){
				ps.close();
			}
		}
		
		return new JSONObject(rstMap);
	}

}

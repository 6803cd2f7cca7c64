/*
 * Answers a JSON request for loan data, looking loans up by customer name, certificate ID or
 * put-out number, and returns a result code, a message and the loan fields it found. execute
 * builds a filtered join of loan_balance with ind_info. For each matching row it calls three
 * helpers that query repayment status, fee records and buy-back records for that row's put-out
 * number. execute and the helpers share the instance map hm: each helper writes its list or map
 * under its own key, and execute adds RetCode, RetMsg and LoanBalance before turning hm into the
 * reply JSONObject. Every SQL string is built by concatenation, with single quotes in values
 * doubled before they go inside quoted literals.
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

import org.json.JSONObject;

/**
 * Implements the JSON execute-unit interface: the caller passes the request JSON, a JSON
 * transaction and a SQL transaction, and gets back the reply JSON built by execute.
 */
public class FindLoanInfo implements IJSONExecuteUnit{

	/**
	 * Response map shared by execute and all the query helpers. It lives as long as the instance,
	 * and the shown code only ever puts into it. Keys written in one call, such as LoanBackStatus
	 * or LoanBalance, are therefore still present in the reply of a later call on the same
	 * instance, including a call that returns early on empty input.
	 */
	Map<String,Object> hm = new HashMap<String, Object>();
	
	/**
	 * Runs one lookup and replies with one of three outcomes. F99999 comes back when all three
	 * search inputs are empty. SUC000 comes back with LoanBalance and the helper results on
	 * success, including when no row matches, in which case LoanBalance is an empty map. F99999
	 * with the exception text comes back when any step throws. Sqlca is used here and in the
	 * helpers only through getASResultSet.
	 */
	@Override
	public JSONObject execute(JSONObject params, JSONTransaction jsonTran,
			Transaction Sqlca) throws Exception {

		JSONObject out = null;
		
		ASResultSet rs = null;
		
		// Holds the loan fields for the reply. It is created once per call and reused for every
		// row, so each row's puts replace the previous row's values under the same keys.
		Map<String, Object> hashMap = new HashMap();

		try {

			List<String> juguiNoList = new ArrayList<String>();

			// optString with a default of "" turns a missing key into an empty string. The null
			// checks that follow guarantee that the emptiness tests and the replace calls below
			// never receive null, whatever DataConvert.toString returns.
			String customerName = DataConvert.toString(params
					.optString("customerName", ""));
			String certId = DataConvert.toString(params.optString("certId", ""));
			String putOutNo = DataConvert.toString(params.optString("putOutNo", ""));
			if(customerName == null){
				customerName = "";
			}
			if(certId == null){
				certId = "";
			}
			if(putOutNo == null){
				putOutNo = "";
			}
			// At least one criterion is required. Without this check the query would keep only the
			// join condition and return every loan whose customer has an ind_info row.
			if ("".equals(customerName) && "".equals(certId)
					&& "".equals(putOutNo)) {
				// Returns through hm, so any keys left in it by an earlier call on this instance
				// go out alongside this error code.
				hm.put("RetCode", "F99999");
				hm.put("RetMsg", "参数异常:查询参数为空，请联系管理员！");
				out = new JSONObject(hm);
				return out;
			}

			// Selects the loan_balance columns that the row loop reads back by name. Several carry
			// an alias equal to the column name. The getString keys in the loop must match these
			// names or aliases, or the read will fail and end in the catch block.
			StringBuffer sql = new StringBuffer("select ");
			sql.append("lb.PutOutNo, lb.ContractSerialNo, lb.Currency as Currency, lb.BusinessType as BusinessType, lb.TopBusinessType as TopBusinessType, ");
			sql.append("lb.CustomerID, lb.CustomerName,lb.MainReturnType as MainReturnType, lb.ReturnType as ReturnType, lb.ReturnPeriod, ");
			sql.append("lb.LoanTerm, lb.PutOutDate, lb.MaturityDate, lb.BeginDate, lb.LastInteDate, ");
			sql.append("lb.NextPayDate, lb.CTerm, lb.SCTerm, lb.STerm, lb.AheadNum, ");
			sql.append("lb.MonthPay,lb.BaseRateType as BaseRateType, lb.RateCode, lb.RateMode,lb.RateFloatType as RateFloatType, ");
			sql.append("lb.BaseDays, lb.RateFloat, lb.BaseRate, lb.PutOutRate, lb.ExecuteRate, ");
			sql.append("lb.FineRateMode, lb.FineRateFloatType as FineRateFloatType, lb.FineRateCode, lb.FineRateType as FineRateType, lb.FineRateFloat, ");
			sql.append("lb.FineRate, lb.BusinessSum, lb.NormalBalance, lb.OverDueBalance, lb.PayInte, ");
			sql.append("lb.PayInnerInte, lb.PayOutInte, lb.PayInnerInteFine, lb.PayOutInteFine, lb.CalcDayInteDate, ");
			sql.append("lb.PeriodInteBase, lb.PeriodInte, lb.InteFineFlag, lb.CorpFineFlag, lb.FinishDate, ");
			sql.append("lb.LoanStatus as LoanStatus, lb.DeDuctAccNo, lb.DeDuctAccNo1, lb.DeDuctAccNo2, lb.UserID, ");
			sql.append("lb.OrgID, lb.RateAlterDate, lb.RateAdjustType as RateAdjustType, lb.BankCodeNo, ");
			sql.append("lb.PeriodAmount1, lb.PayAmount1, lb.LineID, lb.PartnerName, lb.PayMoney, ");
			sql.append("lb.CommonFlag, lb.TransModle,lb.transferdate,lb.transferOrgName,lb.transferSum ");
			// An inner join: a loan is returned only if its customerid has a row in ind_info, and
			// it appears once for each matching ind_info row.
			sql.append("from loan_balance lb, ind_info ii where lb.customerid=ii.customerid ");
			
			//单引号转义，防止拼接注入
			if(!"".equals(customerName)){
				// Each non-empty criterion adds one AND condition, so supplying several narrows
				// the match to loans that meet all of them. For example, the name O'Brien becomes
				// the literal 'O''Brien', which SQL reads back as O'Brien. A certId filter works
				// through the joined ind_info row, not through loan_balance.
				sql.append("and lb.CustomerName = '"+customerName.replace("'", "''")+"' ");
			}
			if(!"".equals(certId)){
				sql.append("and ii.CertID = '"+certId.replace("'", "''")+"' ");
			}
			if(!"".equals(putOutNo)){
				sql.append("and lb.PutoutNo = '"+putOutNo.replace("'", "''")+"' ");
			}

			// The query text is complete here. It always starts with the join condition, followed
			// by zero to three AND clauses in the fixed order name, certificate, put-out number.
			rs = Sqlca.getASResultSet(sql.toString());
			
			// For each loan row, the three helpers run before the row's fields are copied. The
			// helpers write fixed keys in hm and hashMap is a single map. So when two loans match,
			// the reply holds the put-out number, fields, repayment schedule, fees and buy-back
			// record of the later row only.
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				
				// This put-out number is the key that each of the three helpers filters on. The
				// fee helper matches it against objectno.
				String putOutNoo = DataConvert.toString(rs.getString("PutOutNo"));
				
				//上期回款/本期回款信息
				getLoanBackAndBackBill(putOutNoo,map,Sqlca);
				
				//查询费用信息
				getAcctFeeInfo(putOutNoo, map, Sqlca);
				
				//查询购回信息
				getBuyBackInfo(putOutNoo, map, Sqlca);
				
				// Reply keys are the column names with a lower-case first letter, plus a few
				// renames: UserID to userId, transferdate to transferDate, transferOrgName to
				// transferName, and transferSum to transferBalance.
				hashMap.put("putOutNo",
						DataConvert.toString(rs.getString("PutOutNo")));
				hashMap.put("contractSerialNo",
						DataConvert.toString(rs.getString("ContractSerialNo")));
				hashMap.put("currency",
						DataConvert.toString(rs.getString("Currency")));
				hashMap.put("businessType",
						DataConvert.toString(rs.getString("BusinessType")));
				hashMap.put("topBusinessType",
						DataConvert.toString(rs.getString("TopBusinessType")));
				hashMap.put("customerId",
						DataConvert.toString(rs.getString("CustomerID")));
				hashMap.put("customerName",
						DataConvert.toString(rs.getString("CustomerName")));
				hashMap.put("mainReturnType",
						DataConvert.toString(rs.getString("MainReturnType")));
				hashMap.put("returnType",
						DataConvert.toString(rs.getString("ReturnType")));
				hashMap.put("returnPeriod",
						DataConvert.toString(rs.getString("ReturnPeriod")));
				hashMap.put("loanTerm",
						DataConvert.toString(rs.getString("LoanTerm")));
				hashMap.put("putOutDate",
						DataConvert.toString(rs.getString("PutOutDate")));
				hashMap.put("maturityDate",
						DataConvert.toString(rs.getString("MaturityDate")));
				hashMap.put("beginDate",
						DataConvert.toString(rs.getString("BeginDate")));
				hashMap.put("lastInteDate",
						DataConvert.toString(rs.getString("LastInteDate")));
				hashMap.put("nextPayDate",
						DataConvert.toString(rs.getString("NextPayDate")));
				hashMap.put("cTerm",
						DataConvert.toString(rs.getString("CTerm")));
				hashMap.put("sCTerm",
						DataConvert.toString(rs.getString("SCTerm")));
				hashMap.put("sTerm",
						DataConvert.toString(rs.getString("STerm")));
				hashMap.put("aheadNum",
						DataConvert.toString(rs.getString("AheadNum")));
				hashMap.put("monthPay",
						DataConvert.toString(rs.getString("MonthPay")));
				hashMap.put("baseRateType",
						DataConvert.toString(rs.getString("BaseRateType")));
				hashMap.put("rateCode",
						DataConvert.toString(rs.getString("RateCode")));
				hashMap.put("rateMode",
						DataConvert.toString(rs.getString("RateMode")));
				hashMap.put("rateFloatType",
						DataConvert.toString(rs.getString("RateFloatType")));
				hashMap.put("baseDays",
						DataConvert.toString(rs.getString("BaseDays")));
				hashMap.put("rateFloat",
						DataConvert.toString(rs.getString("RateFloat")));
				hashMap.put("baseRate",
						DataConvert.toString(rs.getString("BaseRate")));
				hashMap.put("putOutRate",
						DataConvert.toString(rs.getString("PutOutRate")));
				hashMap.put("executeRate",
						DataConvert.toString(rs.getString("ExecuteRate")));
				hashMap.put("fineRateMode",
						DataConvert.toString(rs.getString("FineRateMode")));
				hashMap.put("fineRateFloatType",
						DataConvert.toString(rs.getString("FineRateFloatType")));
				hashMap.put("fineRateCode",
						DataConvert.toString(rs.getString("FineRateCode")));
				hashMap.put("fineRateType",
						DataConvert.toString(rs.getString("FineRateType")));
				hashMap.put("fineRateFloat",
						DataConvert.toString(rs.getString("FineRateFloat")));
				hashMap.put("fineRate",
						DataConvert.toString(rs.getString("FineRate")));
				hashMap.put("businessSum",
						DataConvert.toString(rs.getString("BusinessSum")));
				hashMap.put("normalBalance",
						DataConvert.toString(rs.getString("NormalBalance")));
				hashMap.put("overDueBalance",
						DataConvert.toString(rs.getString("OverDueBalance")));
				hashMap.put("payInte",
						DataConvert.toString(rs.getString("PayInte")));
				hashMap.put("payInnerInte",
						DataConvert.toString(rs.getString("PayInnerInte")));
				hashMap.put("payOutInte",
						DataConvert.toString(rs.getString("PayOutInte")));
				hashMap.put("payInnerInteFine",
						DataConvert.toString(rs.getString("PayInnerInteFine")));
				hashMap.put("payOutInteFine",
						DataConvert.toString(rs.getString("PayOutInteFine")));
				hashMap.put("calcDayInteDate",
						DataConvert.toString(rs.getString("CalcDayInteDate")));
				hashMap.put("periodInteBase",
						DataConvert.toString(rs.getString("PeriodInteBase")));
				hashMap.put("periodInte",
						DataConvert.toString(rs.getString("PeriodInte")));
				hashMap.put("inteFineFlag",
						DataConvert.toString(rs.getString("InteFineFlag")));
				hashMap.put("corpFineFlag",
						DataConvert.toString(rs.getString("CorpFineFlag")));
				hashMap.put("finishDate",
						DataConvert.toString(rs.getString("FinishDate")));
				hashMap.put("loanStatus",
						DataConvert.toString(rs.getString("LoanStatus")));
				hashMap.put("deDuctAccNo",
						DataConvert.toString(rs.getString("DeDuctAccNo")));
				hashMap.put("deDuctAccNo1",
						DataConvert.toString(rs.getString("DeDuctAccNo1")));
				hashMap.put("deDuctAccNo2",
						DataConvert.toString(rs.getString("DeDuctAccNo2")));
				hashMap.put("userId",
						DataConvert.toString(rs.getString("UserID")));
				hashMap.put("orgId",
						DataConvert.toString(rs.getString("OrgID")));
				hashMap.put("rateAlterDate",
						DataConvert.toString(rs.getString("RateAlterDate")));
				hashMap.put("rateAdjustType",
						DataConvert.toString(rs.getString("RateAdjustType")));
				hashMap.put("bankCodeNo",
						DataConvert.toString(rs.getString("BankCodeNo")));
				hashMap.put("periodAmount1",
						DataConvert.toString(rs.getString("PeriodAmount1")));
				hashMap.put("payAmount1",
						DataConvert.toString(rs.getString("PayAmount1")));
				hashMap.put("lineId",
						DataConvert.toString(rs.getString("LineID")));
				hashMap.put("partnerName",
						DataConvert.toString(rs.getString("PartnerName")));
				hashMap.put("payMoney",
						DataConvert.toString(rs.getString("PayMoney")));
				hashMap.put("commonFlag",
						DataConvert.toString(rs.getString("CommonFlag")));
				hashMap.put("transModle",
						DataConvert.toString(rs.getString("TransModle")));
				hashMap.put("transferDate",
						DataConvert.toString(rs.getString("transferdate")));
				hashMap.put("transferName",
						DataConvert.toString(rs.getString("transferOrgName")));
				hashMap.put("transferBalance",
						DataConvert.toString(rs.getString("transferSum")));

				}
				
				// Closed only after the loop. Each helper opens and closes its own result set
				// inside an iteration while rs is still open on the same Sqlca.
				rs.close();

			// Success is reported whether or not any row matched. A caller has to look at
			// LoanBalance being empty to tell that nothing was found.
			hm.put("RetCode", "SUC000");
			hm.put("RetMsg", "查询成功");
			hm.put("LoanBalance", hashMap);
			out = new JSONObject(hm);
		} catch (Exception e) {
			// Any failure in reading parameters, running SQL or the helpers lands here. The reply
			// is still built from hm, so it carries whatever keys were written before the failure,
			// next to the error code and the exception message.
			e.printStackTrace();
			hm.put("RetCode", "F99999");
			hm.put("RetMsg", "系统异常:" + e.getMessage() + "，请稍后尝试！"); 
			out = new JSONObject(hm);
		}
		// out is assigned on every path that reaches this return: by the success branch of the try
		// or by the catch.
		return out;
	}
	
	//查询还款状态
	private void getLoanBackAndBackBill(String putOutNo,Map<String, Object> map,Transaction Sqlca) throws Exception{
		
		// Reads every repayment-status row for one put-out number, ordered by STerm, and builds
		// one map per period. The list is stored in hm under LoanBackStatus, replacing the list
		// from any earlier row or call. When no rows match, an empty list is stored.
		StringBuffer sqlt2 = new StringBuffer("select ");
		sqlt2.append("PutOutNo, STerm, AheadNum, PayDate, PayOverdueCorp, ");
		sqlt2.append("ActualOverdueCorp, PayInte, ActualInte, PayInnerInte, ActualInnerInte, ");
		sqlt2.append("PayOutInte, ActualOutInte, PayInnerInteFine, ActualInnerInteFine, PayOutInteFine, ");
		sqlt2.append("ActualOutInteFine, AccDate, PayAmount1, ActualPayAmount1, PayMoney, ");
		sqlt2.append("ActualPayMoney, dcPayCorp, dcActualCorp, dcPayInte, dcActualInte, ");
		sqlt2.append("dcPayOutFine, dcActualOutFine, dcPayInnerFine, dcActualInnerFine, dcPayDate, ");
		sqlt2.append("dcStatus, PutOutDay, AmorizeFlag, PayIntePenalty, SPayIntePenalty, ");
		sqlt2.append("PayCompoundInte, SPayCompoundInte, ConsuleFee, ActualConsuleFee, OrgPayAmount, ");
		sqlt2.append("OrgActualPayAmount,Payoffflag,cashFlow,tolPutOutDay,reMainCorp,feePresentValue,");
		sqlt2.append("feeInteAdjust,FeeCorp,actualFeeCorp,FeeInte,actualPayFeeInte,feeDeferredValue, feeRemainCorp,feeRemainDeferredValue,");
		sqlt2.append("tolFeeInte,conFee,conFeeRemain,tolMonthValue ");
		sqlt2.append("from loanback_status ");
		// escapeLiteral doubles quotes in the put-out number. A null value would reach the SQL as
		// the text null inside the quotes.
		sqlt2.append("where PutOutNo = '"+escapeLiteral(putOutNo)+"' order by STerm ");
		
		ASResultSet rs2 = Sqlca.getASResultSet(sqlt2.toString());
		List<Map<String, Object>> mapList2 = new ArrayList<Map<String, Object>>();
		// A new map is made for every row, so all periods are kept, unlike in getBuyBackInfo. Keys
		// are the column names with a lower-case first letter, except sterm and payoffflag, which
		// are fully lower-case.
		while(rs2.next()){
			String str = DataConvert.toString(rs2.getString("STerm"));
			
				Map<String, Object> map2 = new HashMap<String, Object>();
				
				map2.put("putOutNo",DataConvert.toString(rs2.getString("PutOutNo")));
				map2.put("sterm",DataConvert.toString(rs2.getString("STerm")));
				map2.put("aheadNum",DataConvert.toString(rs2.getString("AheadNum")));
				map2.put("payDate",DataConvert.toString(rs2.getString("PayDate")));
				map2.put("payOverdueCorp",DataConvert.toString(rs2.getString("PayOverdueCorp")));
				map2.put("actualOverdueCorp",DataConvert.toString(rs2.getString("ActualOverdueCorp")));
				map2.put("payInte",DataConvert.toString(rs2.getString("PayInte")));
				map2.put("actualInte",DataConvert.toString(rs2.getString("ActualInte")));
				map2.put("payInnerInte",DataConvert.toString(rs2.getString("PayInnerInte")));
				map2.put("actualInnerInte",DataConvert.toString(rs2.getString("ActualInnerInte")));
				map2.put("payOutInte",DataConvert.toString(rs2.getString("PayOutInte")));
				map2.put("actualOutInte",DataConvert.toString(rs2.getString("ActualOutInte")));
				map2.put("payInnerInteFine",DataConvert.toString(rs2.getString("PayInnerInteFine")));
				map2.put("actualInnerInteFine",DataConvert.toString(rs2.getString("ActualInnerInteFine")));
				map2.put("payOutInteFine",DataConvert.toString(rs2.getString("PayOutInteFine")));
				map2.put("actualOutInteFine",DataConvert.toString(rs2.getString("ActualOutInteFine")));
				map2.put("accDate",DataConvert.toString(rs2.getString("AccDate")));
				map2.put("payAmount1",DataConvert.toString(rs2.getString("PayAmount1")));
				map2.put("actualPayAmount1",DataConvert.toString(rs2.getString("ActualPayAmount1")));
				map2.put("payMoney",DataConvert.toString(rs2.getString("PayMoney")));
				map2.put("actualPayMoney",DataConvert.toString(rs2.getString("ActualPayMoney")));
				map2.put("dcPayCorp",DataConvert.toString(rs2.getString("dcPayCorp")));
				map2.put("dcActualCorp",DataConvert.toString(rs2.getString("dcActualCorp")));
				map2.put("dcPayInte",DataConvert.toString(rs2.getString("dcPayInte")));
				map2.put("dcActualInte",DataConvert.toString(rs2.getString("dcActualInte")));
				map2.put("dcPayOutFine",DataConvert.toString(rs2.getString("dcPayOutFine")));
				map2.put("dcActualOutFine",DataConvert.toString(rs2.getString("dcActualOutFine")));
				map2.put("dcPayInnerFine",DataConvert.toString(rs2.getString("dcPayInnerFine")));
				map2.put("dcActualInnerFine",DataConvert.toString(rs2.getString("dcActualInnerFine")));
				map2.put("dcPayDate",DataConvert.toString(rs2.getString("dcPayDate")));
				map2.put("dcStatus",DataConvert.toString(rs2.getString("dcStatus")));
				map2.put("amorizeFlag",DataConvert.toString(rs2.getString("AmorizeFlag")));
				map2.put("payIntePenalty",DataConvert.toString(rs2.getString("PayIntePenalty")));
				map2.put("sPayIntePenalty",DataConvert.toString(rs2.getString("SPayIntePenalty")));
				map2.put("payCompoundInte",DataConvert.toString(rs2.getString("PayCompoundInte")));
				map2.put("sPayCompoundInte",DataConvert.toString(rs2.getString("SPayCompoundInte")));
				map2.put("consuleFee",DataConvert.toString(rs2.getString("ConsuleFee")));
				map2.put("actualConsuleFee",DataConvert.toString(rs2.getString("ActualConsuleFee")));
				map2.put("orgPayAmount",DataConvert.toString(rs2.getString("OrgPayAmount")));
				map2.put("orgActualPayAmount",DataConvert.toString(rs2.getString("OrgActualPayAmount")));
				map2.put("payoffflag",DataConvert.toString(rs2.getString("Payoffflag")));
				map2.put("cashFlow",DataConvert.toString(rs2.getString("cashFlow")));
				map2.put("putOutDay",DataConvert.toString(rs2.getString("PutOutDay")));
				map2.put("tolPutOutDay",DataConvert.toString(rs2.getString("tolPutOutDay")));
				map2.put("reMainCorp",DataConvert.toString(rs2.getString("reMainCorp")));
				map2.put("feePresentValue",DataConvert.toString(rs2.getString("feePresentValue")));
				map2.put("feeInteAdjust",DataConvert.toString(rs2.getString("feeInteAdjust")));
				map2.put("feeRemainCorp",DataConvert.toString(rs2.getString("feeRemainCorp")));
				map2.put("feeRemainDeferredValue",DataConvert.toString(rs2.getString("feeRemainDeferredValue")));
				map2.put("feeCorp",DataConvert.toString(rs2.getString("FeeCorp")));
				map2.put("actualFeeCorp",DataConvert.toString(rs2.getString("actualFeeCorp")));
				map2.put("feeInte",DataConvert.toString(rs2.getString("FeeInte")));
				map2.put("actualPayFeeInte",DataConvert.toString(rs2.getString("actualPayFeeInte")));
				map2.put("feeDeferredValue",DataConvert.toString(rs2.getString("feeDeferredValue")));
				map2.put("tolFeeInte",DataConvert.toString(rs2.getString("tolFeeInte")));
				map2.put("conFee",DataConvert.toString(rs2.getString("conFee")));
				map2.put("conFeeRemain",DataConvert.toString(rs2.getString("conFeeRemain")));
				map2.put("tolMonthValue",DataConvert.toString(rs2.getString("tolMonthValue")));
				mapList2.add(map2);
		}
		// Closed before hm is updated. An exception thrown while reading rows leaves this set open
		// and propagates to the catch in execute.
		rs2.close();
		hm.put("LoanBackStatus",mapList2 );
		
	}
	
	//查询购回信息
	private void getBuyBackInfo(String putOutNo,Map<String, Object> map,Transaction Sqlca) throws Exception{
		// Reads buy-back rows for one put-out number, keeping only those whose bb_status is the
		// string '1'.
		StringBuffer sql = new StringBuffer("select ");
		sql.append("BBI_ID, PUT_OUT_NO, BUY_DATE, BUY_BUSINESS_SUM, BB_STATUS, BUY_CORP_SUM,BUY_INTE_SUM,BUY_INTE_FINE_SUM,BUY_CORP_FINE_SUM,");
		sql.append("BUY_PAY_AMOUT,PAY_CORP_AMT,PAY_INTE_AMT,PAY_INTE_FINE_AMT,PAY_CORP_FINE_AMT,BUY_CORP_AMT,BUY_INTE_AMT,BUY_BANK_INTE_FINE, ");
		sql.append("BUY_BANK_CORP_FINE,PAY_CORP_FINE,PAY_INTE_FINE,Pay_Consule_Fee,FREE_AMT,BEFORE_PAY_AMT,AFTER_PAY_AMT ");	
		sql.append("from buy_back_info ");
		sql.append("where PUT_OUT_NO = '"+escapeLiteral(putOutNo)+"' and  bb_status='1'");
		
		ASResultSet rs1 = Sqlca.getASResultSet(sql.toString());
		// One map is filled for every row, so when two rows match, the second row's values
		// overwrite the first's under the same keys. With no rows, BuyBackInfo becomes an empty
		// map.
		Map<String, Object> map2 = new HashMap<String, Object>();
		while(rs1.next()){
			
			map2.put("bbiId",DataConvert.toString(rs1.getString("BBI_ID")));
			map2.put("putOutNo",DataConvert.toString(rs1.getString("PUT_OUT_NO")));
			map2.put("buyDate",DataConvert.toString(rs1.getString("BUY_DATE")));
			map2.put("buyBusinessSum",DataConvert.toString(rs1.getString("BUY_BUSINESS_SUM")));
			map2.put("bbStatus",DataConvert.toString(rs1.getString("BB_STATUS")));
			map2.put("buyCorpSum",DataConvert.toString(rs1.getString("BUY_CORP_SUM")));
			map2.put("buyInteSum",DataConvert.toString(rs1.getString("BUY_INTE_SUM")));
			map2.put("buyInteFineSum",DataConvert.toString(rs1.getString("BUY_INTE_FINE_SUM")));
			map2.put("buyCorpFineSum",DataConvert.toString(rs1.getString("BUY_CORP_FINE_SUM")));
			map2.put("buyPayAmout",DataConvert.toString(rs1.getString("BUY_PAY_AMOUT")));
			map2.put("payCorpAmt",DataConvert.toString(rs1.getString("PAY_CORP_AMT")));
			map2.put("payInteAmt",DataConvert.toString(rs1.getString("PAY_INTE_AMT")));
			map2.put("payInteFineAmt",DataConvert.toString(rs1.getString("PAY_INTE_FINE_AMT")));
			map2.put("payCorpFineAmt",DataConvert.toString(rs1.getString("PAY_CORP_FINE_AMT")));
			map2.put("buyCorpAmt",DataConvert.toString(rs1.getString("BUY_CORP_AMT")));
			map2.put("buyInteAmt",DataConvert.toString(rs1.getString("BUY_INTE_AMT")));
			map2.put("buyBankInteFine",DataConvert.toString(rs1.getString("BUY_BANK_INTE_FINE")));
			map2.put("buyBankCorpFine",DataConvert.toString(rs1.getString("BUY_BANK_CORP_FINE")));
			map2.put("payCorpFine",DataConvert.toString(rs1.getString("PAY_CORP_FINE")));
			map2.put("payInteFine",DataConvert.toString(rs1.getString("PAY_INTE_FINE")));
			map2.put("payConsuleFee",DataConvert.toString(rs1.getString("Pay_Consule_Fee")));
			map2.put("freeAmt",DataConvert.toString(rs1.getString("FREE_AMT")));
			map2.put("beforePayAmt",DataConvert.toString(rs1.getString("BEFORE_PAY_AMT")));
			map2.put("afterPayAmt",DataConvert.toString(rs1.getString("AFTER_PAY_AMT")));
			
		}
		rs1.close();
		// Replaces any BuyBackInfo from a previous loan row, so only the last loan's buy-back data
		// is sent.
		hm.put("BuyBackInfo",map2);
	}
	
	//查询费用信息acct_fee_info
	private void getAcctFeeInfo(String objectNo,Map<String, Object> map,Transaction Sqlca) throws Exception{
		
		// Reads the fee records of one loan, meaning rows with objecttype 'Loan' and objectno
		// equal to the put-out number passed in. FeeType, FeePaymentType and FeeCalType are passed
		// through the database function getItemName with a code-list name. Each result is aliased
		// back to the original column name, so the getString calls below still find it.
		StringBuffer sql1 = new StringBuffer("select ");
		sql1.append("SerialNo, ObjectNo, ObjectType, getItemName('LoanFeeType',FeeType) as FeeType, FeeProportior, ");
		sql1.append("getItemName('FeeMethod',FeePaymentType) as FeePaymentType, getItemName('FareMoneytType',FeeCalType) as FeeCalType ");
		sql1.append("from acct_fee_info ");
		sql1.append("where objectno = '"+escapeLiteral(objectNo)+"' and  objecttype='Loan'");
		
		ASResultSet rs1 = Sqlca.getASResultSet(sql1.toString());
		List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
		// One map is built per fee row, and the whole list is stored in hm under AcctFeeInfo. The
		// list is empty when the loan has no fees.
		while(rs1.next()){
			Map<String, Object> map1 = new HashMap<String, Object>();
			
			map1.put("serialNo",DataConvert.toString(rs1.getString("SerialNo")));
			map1.put("objectNo",DataConvert.toString(rs1.getString("ObjectNo")));
			map1.put("objectType",DataConvert.toString(rs1.getString("ObjectType")));
			map1.put("feeType",DataConvert.toString(rs1.getString("FeeType")));
			map1.put("feeProportior",DataConvert.toString(rs1.getString("FeeProportior")));
			map1.put("feePaymentType",DataConvert.toString(rs1.getString("FeePaymentType")));
			map1.put("feeCalType",DataConvert.toString(rs1.getString("FeeCalType")));
			mapList1.add(map1);
		}
		rs1.close();
		hm.put("AcctFeeInfo",mapList1);
	}
	
	//查询出账信息（账户关系）business_putout
	private void getBusinessPutOut(String contractSerialNo,Map<String, Object> map,Transaction Sqlca) throws Exception{
		
		// Reads business_putout rows for one contract serial number, passing most code columns
		// through the database functions getItemName, getitemname or getBusinessName. It stores
		// one map per row in hm under BusinessPutOut.
		StringBuffer sql1 = new StringBuffer("select ");
		sql1.append("SerialNo, ContractSerialNo, CustomerID, CustomerName, getitemname('TopBusinessType',TopBusinessType) as TopBusinessType, ");
		sql1.append("getBusinessName(BusinessType) as BusinessType, getItemName('Currency',Currency) as Currency, OperateOrgID, getItemName('ReturnMethod',ReturnType) as ReturnType, getItemName('MainReturnMethod',MainReturnType) as MainReturnType, ");
		sql1.append("ReturnPeriod, DeDuctAccNo, DeDuctAccNo1, DeDuctAccNo2, PutOutDate, ");
		sql1.append("MaturityDate, BeginDate, getItemName('RateType',BaseRateType) as BaseRateType, getItemName('RateCode',RateCode) as RateCode, getItemName('RateMode',RateMode) as RateMode, ");
		sql1.append("getItemName('RateFloatType',RateFloatType) as RateFloatType, BaseRate, RateFloat, BusinessRate, BusinessSum, ");
		sql1.append("getitemname('PutOutStatus',PutOutStatus) as PutOutStatus, SendDate, LoanTerm, LineID, PartnerName ");
		sql1.append("from business_putout ");
		// Filters on the contract serial number, not on a put-out number. Every put-out record of
		// that contract becomes its own map in the list.
		sql1.append("where ContractSerialNo = '"+escapeLiteral(contractSerialNo)+"' ");
		
		ASResultSet rs1 = Sqlca.getASResultSet(sql1.toString());
		List<Map<String, Object>> mapList1 = new ArrayList<Map<String, Object>>();
		while(rs1.next()){
			Map<String, Object> map1 = new HashMap<String, Object>();
			
			map1.put("serialNo",DataConvert.toString(rs1.getString("SerialNo")));
			map1.put("contractSerialNo",DataConvert.toString(rs1.getString("ContractSerialNo")));
			map1.put("customerId",DataConvert.toString(rs1.getString("CustomerID")));
			map1.put("customerName",DataConvert.toString(rs1.getString("CustomerName")));
			map1.put("topBusinessType",DataConvert.toString(rs1.getString("TopBusinessType")));
			map1.put("businessType",DataConvert.toString(rs1.getString("BusinessType")));
			map1.put("currency",DataConvert.toString(rs1.getString("Currency")));
			map1.put("operateOrgId",DataConvert.toString(rs1.getString("OperateOrgID")));
			map1.put("returnType",DataConvert.toString(rs1.getString("ReturnType")));
			map1.put("mainReturnType",DataConvert.toString(rs1.getString("MainReturnType")));
			map1.put("returnPeriod",DataConvert.toString(rs1.getString("ReturnPeriod")));
			map1.put("deDuctAccNo",DataConvert.toString(rs1.getString("DeDuctAccNo")));
			map1.put("deDuctAccNo1",DataConvert.toString(rs1.getString("DeDuctAccNo1")));
			map1.put("deDuctAccNo2",DataConvert.toString(rs1.getString("DeDuctAccNo2")));
			map1.put("putOutDate",DataConvert.toString(rs1.getString("PutOutDate")));
			map1.put("maturityDate",DataConvert.toString(rs1.getString("MaturityDate")));
			map1.put("beginDate",DataConvert.toString(rs1.getString("BeginDate")));
			map1.put("baseRateType",DataConvert.toString(rs1.getString("BaseRateType")));
			map1.put("rateCode",DataConvert.toString(rs1.getString("RateCode")));
			map1.put("rateMode",DataConvert.toString(rs1.getString("RateMode")));
			map1.put("rateFloatType",DataConvert.toString(rs1.getString("RateFloatType")));
			map1.put("baseRate",DataConvert.toString(rs1.getString("BaseRate")));
			map1.put("rateFloat",DataConvert.toString(rs1.getString("RateFloat")));
			map1.put("businessRate",DataConvert.toString(rs1.getString("BusinessRate")));
			map1.put("businessSum",DataConvert.toString(rs1.getString("BusinessSum")));
			map1.put("putOutStatus",DataConvert.toString(rs1.getString("PutOutStatus")));
			map1.put("sendDate",DataConvert.toString(rs1.getString("SendDate")));
			map1.put("loanTerm",DataConvert.toString(rs1.getString("LoanTerm")));
			map1.put("lineId",DataConvert.toString(rs1.getString("LineID")));
			map1.put("partnerName",DataConvert.toString(rs1.getString("PartnerName")));		
			mapList1.add(map1);
		}
		rs1.close();
		// Replaces any earlier BusinessPutOut list in hm. An empty list is stored when the
		// contract has no rows.
		hm.put("BusinessPutOut",mapList1);
	}

	//单引号转义，用于SQL字符串字面量
	private String escapeLiteral(String value){
		// Doubles every single quote so the value can sit inside a single-quoted SQL literal: a'b
		// becomes a''b. Null is returned unchanged, and because callers concatenate the result,
		// Java writes it as the four letters null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	
}

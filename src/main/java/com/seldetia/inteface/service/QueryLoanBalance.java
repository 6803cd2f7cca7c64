/*
 * Answers a loan balance lookup by loan number. It reads PutOutNo from the JSON request, selects
 * every loan_balance row whose putoutno matches, and copies each row into a map with camel-case
 * keys. The rows are returned under LoanBalance with RetCode SUC000. Any exception while querying
 * or reading rows becomes RetCode F00000 with an empty LoanBalance string, and the result set is
 * closed in a finally block whenever one was opened.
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
 * Holds no fields, so repeated calls carry nothing over from one request to the next; all database
 * work goes through the Transaction passed in.
 */
public class QueryLoanBalance implements IJSONExecuteUnit {

	/**
	 * The request is read before the try block, so if org.json's getString finds no PutOutNo key,
	 * its JSONException leaves execute instead of producing the F00000 reply.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public JSONObject execute(JSONObject request, JSONTransaction reqTx, Transaction sqlca) throws Exception {
		// 定义变量
		String sSql = null;
		ASResultSet rs = null;
		// Gets one map per matching row, in the order the database returns them; with no match it
		// stays empty and the reply is SUC000 with an empty LoanBalance array.
		List<Map> records = new ArrayList<>();
		Map<String, Object> retMap = new HashMap<String, Object>();
		// 获取参数
		String sPutOutNo = DataConvert.toString(request.getString("PutOutNo")); // 借据号码.
		// Turns a null result into the empty string so the quote-escaping replace call can run; an
		// empty number still runs the query, matching putoutno against ''.
		if (sPutOutNo == null) {
			sPutOutNo = "";
		}
		// 单引号转义，防止拼接进SQL时被注入
		sSql = " select * from  loan_balance lb  where lb.putoutno='" + sPutOutNo.replace("'", "''") + "'";
		// Only the query and the row copying sit inside the try, so failures there become the
		// F00000 reply rather than an exception to the caller.
		try {
			String sDueTserialno = "";

			// The escaped number is embedded in the literal, e.g. AB'1 becomes 'AB''1', which the
			// database reads back as the original single quote.
			rs = sqlca.getASResultSet(sSql);

			while (rs.next()) {
				// A fresh map for each row keeps rows independent of each other; every value
				// passes through DataConvert.toString before being stored.
				Map<String, String> data = new HashMap<String, String>();
				data.put("putOutNo", DataConvert.toString(rs.getString("PutOutNo"))); 							//借据号
				data.put("contractSerialNo", DataConvert.toString(rs.getString("ContractSerialNo"))); 			//合同流水号
				data.put("currency", DataConvert.toString(rs.getString("Currency"))); 							//币种
				data.put("businessType", DataConvert.toString(rs.getString("BusinessType"))); 					//业务品种
				data.put("topBusinessType", DataConvert.toString(rs.getString("TopBusinessType"))); 			//业务种类
				data.put("customerID", DataConvert.toString(rs.getString("CustomerID"))); 						//客户ID
				data.put("customerName", DataConvert.toString(rs.getString("CustomerName"))); 					//客户名称
				data.put("mainReturnType", DataConvert.toString(rs.getString("MainReturnType"))); 				//主要还款方式
				data.put("returnType", DataConvert.toString(rs.getString("ReturnType")));						//还款方式
				data.put("returnPeriod", DataConvert.toString(rs.getString("ReturnPeriod"))); 					//还款周期
				data.put("loanTerm", DataConvert.toString(rs.getString("LoanTerm"))); 							//贷款期限
				data.put("putOutDate", DataConvert.toString(rs.getString("PutOutDate"))); 						//起贷日
				data.put("maturityDate", DataConvert.toString(rs.getString("MaturityDate"))); 					//到期日
				data.put("beginDate", DataConvert.toString(rs.getString("BeginDate"))); 							//起息日
				data.put("lastInteDate", DataConvert.toString(rs.getString("LastInteDate"))); 					//上一付息日
				data.put("nextPayDate", DataConvert.toString(rs.getString("NextPayDate"))); 					//下一付息日期
				data.put("cTerm", DataConvert.toString(rs.getString("CTerm"))); //本期期数
				data.put("sCTerm", DataConvert.toString(rs.getString("SCTerm"))); //本期已还期数
				data.put("sTerm", DataConvert.toString(rs.getString("STerm"))); //剩余期数
				data.put("aheadNum", DataConvert.toString(rs.getString("AheadNum"))); 							//提前期数
				data.put("monthPay", DataConvert.toString(rs.getString("MonthPay"))); 							//月还款额
				data.put("baseRateType", DataConvert.toString(rs.getString("BaseRateType"))); 					//利率类型
				data.put("rateCode", DataConvert.toString(rs.getString("RateCode")));							//基准利率代码
				data.put("rateMode", DataConvert.toString(rs.getString("RateMode"))); 							//利率方式
				data.put("rateFloatType", DataConvert.toString(rs.getString("RateFloatType"))); 				//利率上浮方式
				data.put("baseDays", DataConvert.toString(rs.getString("BaseDays"))); 							//计息基准
				data.put("rateFloat", DataConvert.toString(rs.getString("RateFloat"))); 						//利率浮动值
				data.put("baseRate", DataConvert.toString(rs.getString("BaseRate"))); 							//基准利率值
				data.put("putOutRate", DataConvert.toString(rs.getString("PutOutRate"))); 						//放款利率值
				data.put("executeRate", DataConvert.toString(rs.getString("ExecuteRate")));						//执行利率值
				data.put("fineRateMode", DataConvert.toString(rs.getString("FineRateMode"))); 					//罚息利率方式
				data.put("fineRateFloatType", DataConvert.toString(rs.getString("FineRateFloatType"))); 			//罚息浮动方式
				data.put("fineRateCode", DataConvert.toString(rs.getString("FineRateCode"))); 					//罚息利率代码
				data.put("fineRateType", DataConvert.toString(rs.getString("FineRateType")));					//罚息利率类型
				data.put("fineRateFloat", DataConvert.toString(rs.getString("FineRateFloat"))); 				//罚息上浮数
				data.put("fineRate", DataConvert.toString(rs.getString("FineRate")));							//罚息利率
				data.put("businessSum", DataConvert.toString(rs.getString("BusinessSum"))); 					//借据金额
				data.put("normalBalance", DataConvert.toString(rs.getString("NormalBalance")));					//正常余额
				data.put("overDueBalance", DataConvert.toString(rs.getString("OverDueBalance"))); 				//逾期余额
				data.put("payInte", DataConvert.toString(rs.getString("PayInte"))); 							//待支付利息
				data.put("payInnerInte", DataConvert.toString(rs.getString("PayInnerInte")));					//待支付表内利息
				data.put("payOutInte", DataConvert.toString(rs.getString("PayOutInte"))); 						//待支付表外利息
				data.put("payInnerInteFine", DataConvert.toString(rs.getString("PayInnerInteFine")));			//待支付表内罚息
				data.put("payOutInteFine", DataConvert.toString(rs.getString("PayOutInteFine"))); 				//待支付表外罚息
				data.put("calcDayInteDate", DataConvert.toString(rs.getString("CalcDayInteDate")));				//日计息日期
				data.put("periodInteBase", DataConvert.toString(rs.getString("PeriodInteBase"))); 				//周期内利息基数
				data.put("periodInte", DataConvert.toString(rs.getString("PeriodInte")));						//周期利息
				data.put("inteFineFlag", DataConvert.toString(rs.getString("InteFineFlag"))); 					//罚息计提标志
				data.put("corpFineFlag", DataConvert.toString(rs.getString("CorpFineFlag"))); 					//挪用罚息标志
				data.put("finishDate", DataConvert.toString(rs.getString("FinishDate")));						//结清日期
				data.put("loanStatus", DataConvert.toString(rs.getString("LoanStatus"))); 						//贷款状态
				data.put("deDuctAccNo", DataConvert.toString(rs.getString("DeDuctAccNo")));						// 绑定账号
				data.put("deDuctAccNo1", DataConvert.toString(rs.getString("DeDuctAccNo1")));					//绑定账号2
				data.put("deDuctAccNo2", DataConvert.toString(rs.getString("DeDuctAccNo2")));					// 绑定账号3
				data.put("userID", DataConvert.toString(rs.getString("UserID")));								//用户ID
				data.put("orgID", DataConvert.toString(rs.getString("OrgID")));									//机构ID
				data.put("rateAlterDate", DataConvert.toString(rs.getString("RateAlterDate")));					//利率调整日期
				data.put("rateAdjustType", DataConvert.toString(rs.getString("RateAdjustType")));				//利率调整方式
				data.put("bankCodeNo", DataConvert.toString(rs.getString("BankCodeNo")));						//银行代码
				data.put("periodAmount1", DataConvert.toString(rs.getString("PeriodAmount1")));					//周期罚息基数
				data.put("payAmount1", DataConvert.toString(rs.getString("PayAmount1")));						//待支付罚息
				data.put("lineID", DataConvert.toString(rs.getString("LineID")));								//隶属关系
				data.put("partnerName", DataConvert.toString(rs.getString("PartnerName")));						//借款人姓名
				data.put("payMoney", DataConvert.toString(rs.getString("PayMoney")));							//待支付手续费
				data.put("commonFlag", DataConvert.toString(rs.getString("CommonFlag")));						//呆滞呆账标志
				data.put("transModle", DataConvert.toString(rs.getString("TransModle")));						//转贷模式
				// These keys differ only in letter case from payOutInteFine and payInnerInteFine
				// set above, so the HashMap keeps both pairs as separate JSON fields.
				data.put("payoutinteFine", DataConvert.toString(rs.getString("payoutinteFine")));    //待支付表外至今罚息
				data.put("payInnerinteFine", DataConvert.toString(rs.getString("payInnerinteFine"))); //待支付表内至今罚息
				records.add(data);
			}

			System.out.println("到期日期:" + sDueTserialno);

			// 返回结果
			retMap.put("RetCode", "SUC000");
			retMap.put("RetMsg", "successed");
			// org.json's JSONObject(Map) turns the list into a JSON array and each row map into a
			// nested object.
			retMap.put("LoanBalance", records);
			return new JSONObject(retMap);
		} catch (Exception e) {
			// The exception is neither logged nor rethrown, and LoanBalance becomes a string here
			// but an array on success, so the field's JSON type differs between the two replies.
			retMap.put("RetCode", "F00000");
			retMap.put("RetMsg", "failed");
			retMap.put("LoanBalance", "");
			return new JSONObject(retMap);
		} finally {
			// Runs after the reply object is built, on both paths; rs is still null if
			// getASResultSet itself threw, and the check skips close then.
			if (rs != null) {
				rs.close();
			}
		}
	}
}

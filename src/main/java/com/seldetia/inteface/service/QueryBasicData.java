/*
 * Looks up rows of the loan_balance table matching a PutOutNo, CustomerID and/or CustomerName
 * taken from the JSON request, and returns each matching row as a map of 66 named columns. execute
 * builds the SQL text by appending one AND clause per non-empty criterion, then runs it through
 * the supplied Transaction. It turns every result row into its own HashMap and wraps the list, a
 * return code and a message in a JSONObject. A failure while querying or reading rows is caught
 * and reported as RetCode F00000 instead of being thrown.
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
 * Implements the IJSONExecuteUnit callback: the caller passes the request object, a
 * JSONTransaction that this class never reads, and the Transaction used to run the query.
 */
public class QueryBasicData implements IJSONExecuteUnit {

	public JSONObject execute(JSONObject args, JSONTransaction jt,	Transaction Sqlca) throws Exception {
		ASResultSet rs =null;
		
		List QueryBasicDataList = new ArrayList();
		Map data = new HashMap();
		
		// The org.json getString throws JSONException when a key is absent, and these reads run
		// before the try block, so a request missing any of the three keys makes execute throw
		// instead of answering F00000.
		String putoutno = DataConvert.toString(args.getString("PutOutNo"));
		String customerid = DataConvert.toString(args.getString("CustomerID"));
		String customername = DataConvert.toString(args.getString("CustomerName"));
		// Null values become the empty string, so the checks below treat null and empty alike as a
		// criterion not given.
		putoutno = (putoutno != null?putoutno:"");
		customerid = (customerid != null?customerid:"");
		customername = (customername != null?customername:"");
		
		StringBuffer SQLbuff = new StringBuffer();
		
		// The always-true 1=1 lets every criterion below be appended the same way, as "and ...",
		// whichever ones are present.
		SQLbuff.append("select * from  loan_balance lb  where 1=1 ");
		
		// no search criteria given: return no rows
		if("".equals(putoutno)&&"".equals(customerid)&&"".equals(customername)){
			// The always-false 1=2 makes the result empty, so the reply is SUC000 with an empty
			// list rather than the whole table.
			SQLbuff.append("and 1=2 ");
		}
		if(!"".equals(putoutno)){
			// Criteria are joined with AND. Each single quote in the value is doubled so it stays
			// inside the SQL literal, e.g. O'Neil is written as 'O''Neil'.
			SQLbuff.append("and lb.putoutno='"+putoutno.replace("'", "''")+"' ");
		}
		 
		// With only CustomerID C001 given, the text becomes "select * from  loan_balance lb  where
		// 1=1 and lb.CustomerID='C001' ".
		if(!"".equals(customerid)){
			SQLbuff.append("and lb.CustomerID='"+customerid.replace("'", "''")+"' ");
		}
		if(!"".equals(customername)){
			SQLbuff.append("and lb.CustomerName='"+customername.replace("'", "''")+"' ");
		}
		
		try{
			// getASResultSet runs the assembled text as a query; an exception here or in the row
			// loop jumps to the catch, and rs then stays null if this call itself failed.
			rs = Sqlca.getASResultSet(SQLbuff.toString());
			String ApplyDate = "";
			while(rs.next()){
			    
				// A new map per row keeps each row's values separate in the list; each key is the
				// column name read from select *, so a renamed loan_balance column fails the whole
				// request at its getString.
				Map QueryBasicDataMap = new HashMap();
				QueryBasicDataMap.put("PutOutNo",  DataConvert.toString(rs.getString("PutOutNo")));// 借据号
				QueryBasicDataMap.put("ContractSerialNo",  DataConvert.toString(rs.getString("ContractSerialNo")));// 合同流水号
				QueryBasicDataMap.put("Currency",  DataConvert.toString(rs.getString("Currency")));// 币种
				QueryBasicDataMap.put("BusinessType",  DataConvert.toString(rs.getString("BusinessType")));// 业务品种
				QueryBasicDataMap.put("TopBusinessType",  DataConvert.toString(rs.getString("TopBusinessType")));// 业务品种顶层品种
				QueryBasicDataMap.put("CustomerID",  DataConvert.toString(rs.getString("CustomerID")));// 客户号
				QueryBasicDataMap.put("CustomerName",  DataConvert.toString(rs.getString("CustomerName")));// 客户名
				QueryBasicDataMap.put("MainReturnType",  DataConvert.toString(rs.getString("MainReturnType")));// 主要还款方式
				QueryBasicDataMap.put("ReturnType",  DataConvert.toString(rs.getString("ReturnType")));// 还款方式
				QueryBasicDataMap.put("ReturnPeriod",  DataConvert.toString(rs.getString("ReturnPeriod")));// 还款周期
				QueryBasicDataMap.put("LoanTerm",  DataConvert.toString(rs.getString("LoanTerm")));// 贷款期限
				QueryBasicDataMap.put("PutOutDate",  DataConvert.toString(rs.getString("PutOutDate")));// 起息日期
				QueryBasicDataMap.put("MaturityDate",  DataConvert.toString(rs.getString("MaturityDate")));// 到期日期
				QueryBasicDataMap.put("BeginDate",  DataConvert.toString(rs.getString("BeginDate")));// 起始日期
				QueryBasicDataMap.put("LastInteDate",  DataConvert.toString(rs.getString("LastInteDate")));// 上次结息日
				QueryBasicDataMap.put("NextPayDate",  DataConvert.toString(rs.getString("NextPayDate")));// 下次业务处理日
				QueryBasicDataMap.put("CTerm",  DataConvert.toString(rs.getString("CTerm")));// 计息期限
				QueryBasicDataMap.put("SCTerm",  DataConvert.toString(rs.getString("SCTerm")));// 当前期次
				QueryBasicDataMap.put("STerm",  DataConvert.toString(rs.getString("STerm")));// 总期次
				QueryBasicDataMap.put("AheadNum",  DataConvert.toString(rs.getString("AheadNum")));// 提前收息天数
				QueryBasicDataMap.put("MonthPay",  DataConvert.toString(rs.getString("MonthPay")));// 对应月代付款额
				QueryBasicDataMap.put("BaseRateType",  DataConvert.toString(rs.getString("BaseRateType")));// 基准利率类型
				QueryBasicDataMap.put("RateCode",  DataConvert.toString(rs.getString("RateCode")));// 利率代码
				QueryBasicDataMap.put("RateMode",  DataConvert.toString(rs.getString("RateMode")));// 利率模式
				QueryBasicDataMap.put("RateFloatType",  DataConvert.toString(rs.getString("RateFloatType")));// 利率浮动方式
				QueryBasicDataMap.put("BaseDays",  DataConvert.toString(rs.getString("BaseDays")));// 计息基础
				QueryBasicDataMap.put("RateFloat",  DataConvert.toString(rs.getString("RateFloat")));// 浮动百分比
				QueryBasicDataMap.put("BaseRate",  DataConvert.toString(rs.getString("BaseRate")));// 基本利率
				QueryBasicDataMap.put("PutOutRate",  DataConvert.toString(rs.getString("PutOutRate")));// 发放利率
				QueryBasicDataMap.put("ExecuteRate",  DataConvert.toString(rs.getString("ExecuteRate")));// 执行利率
				QueryBasicDataMap.put("FineRateMode",  DataConvert.toString(rs.getString("FineRateMode")));// 罚息利率模式
				QueryBasicDataMap.put("FineRateFloatType",  DataConvert.toString(rs.getString("FineRateFloatType")));// 罚息利率浮动方式
				QueryBasicDataMap.put("FineRateCode",  DataConvert.toString(rs.getString("FineRateCode")));// 罚息利率代码
				QueryBasicDataMap.put("FineRateType",  DataConvert.toString(rs.getString("FineRateType")));// 罚息利率浮动方式
				QueryBasicDataMap.put("FineRateFloat",  DataConvert.toString(rs.getString("FineRateFloat")));// 罚息利率浮动百分比
				QueryBasicDataMap.put("FineRate",  DataConvert.toString(rs.getString("FineRate")));// 罚息利率
				QueryBasicDataMap.put("BusinessSum",  DataConvert.toString(rs.getString("BusinessSum")));// 合同金额
				QueryBasicDataMap.put("NormalBalance",  DataConvert.toString(rs.getString("NormalBalance")));// 正常余额
				QueryBasicDataMap.put("OverDueBalance",  DataConvert.toString(rs.getString("OverDueBalance")));// 逾期余额
				QueryBasicDataMap.put("PayInte",  DataConvert.toString(rs.getString("PayInte")));// 累计外部账利息收入
				QueryBasicDataMap.put("PayInnerInte",  DataConvert.toString(rs.getString("PayInnerInte")));// 累计内部账利息收入
				QueryBasicDataMap.put("PayOutInte",  DataConvert.toString(rs.getString("PayOutInte")));// 累计外部账利息支出
				QueryBasicDataMap.put("PayInnerInteFine",  DataConvert.toString(rs.getString("PayInnerInteFine")));// 累计内部账罚息收入
				QueryBasicDataMap.put("PayOutInteFine",  DataConvert.toString(rs.getString("PayOutInteFine")));// 累计外部账罚息支出
				QueryBasicDataMap.put("CalcDayInteDate",  DataConvert.toString(rs.getString("CalcDayInteDate")));// 天计息处理日
				QueryBasicDataMap.put("PeriodInteBase",  DataConvert.toString(rs.getString("PeriodInteBase")));// 期内收息处理标志 
				QueryBasicDataMap.put("PeriodInte",  DataConvert.toString(rs.getString("PeriodInte")));// 期间利息积数 
				QueryBasicDataMap.put("InteFineFlag",  DataConvert.toString(rs.getString("InteFineFlag")));// 内部户罚息标志 
				QueryBasicDataMap.put("CorpFineFlag",  DataConvert.toString(rs.getString("CorpFineFlag")));// 对公罚息标识 
				QueryBasicDataMap.put("FinishDate",  DataConvert.toString(rs.getString("FinishDate")));// 结清日期 
				QueryBasicDataMap.put("LoanStatus",  DataConvert.toString(rs.getString("LoanStatus")));// 五级分类 
				QueryBasicDataMap.put("DeDuctAccNo",  DataConvert.toString(rs.getString("DeDuctAccNo")));// 扣款帐号 
				QueryBasicDataMap.put("DeDuctAccNo1",  DataConvert.toString(rs.getString("DeDuctAccNo1")));// 单笔扣款帐号 
				QueryBasicDataMap.put("DeDuctAccNo2",  DataConvert.toString(rs.getString("DeDuctAccNo2")));// 批量扣款帐号 
				QueryBasicDataMap.put("UserID",  DataConvert.toString(rs.getString("UserID"))); //用户代码
				QueryBasicDataMap.put("OrgID",  DataConvert.toString(rs.getString("OrgID"))); //机构代码
				QueryBasicDataMap.put("RateAlterDate",  DataConvert.toString(rs.getString("RateAlterDate"))); //利率变更日期
				QueryBasicDataMap.put("RateAdjustType",  DataConvert.toString(rs.getString("RateAdjustType"))); //利率调整方式
				QueryBasicDataMap.put("BankCodeNo",  DataConvert.toString(rs.getString("BankCodeNo"))); //保证金编号
				QueryBasicDataMap.put("PeriodAmount1",  DataConvert.toString(rs.getString("PeriodAmount1"))); //代垫款方式新发生金额
				QueryBasicDataMap.put("PayAmount1",  DataConvert.toString(rs.getString("PayAmount1"))); //代垫款方式累计代偿还款额
				QueryBasicDataMap.put("LineID",  DataConvert.toString(rs.getString("LineID"))); //授信额度编号
				QueryBasicDataMap.put("PartnerName",  DataConvert.toString(rs.getString("PartnerName"))); //再担保合作机构异地标志
				QueryBasicDataMap.put("PayMoney",  DataConvert.toString(rs.getString("PayMoney"))); //保证金金额
				QueryBasicDataMap.put("CommonFlag",  DataConvert.toString(rs.getString("CommonFlag"))); //普通借据/再担保合作机构代偿垫款发放借据标志
				QueryBasicDataMap.put("TransModle",  DataConvert.toString(rs.getString("TransModle"))); //交易标识

				QueryBasicDataList.add(QueryBasicDataMap);
			}
			System.out.println("到期日期:"+ApplyDate);
			// SUC000 is also returned when no row matched; the caller then gets an empty
			// QueryBasicDataList.
			data.put("RetCode", "SUC000");
			data.put("RetMsg", "successed");
			data.put("QueryBasicDataList", QueryBasicDataList);
		} catch (Exception e) {
			// The exception is dropped: the caller sees only F00000, and QueryBasicDataList
			// becomes an empty string rather than a list, so clients must check RetCode before
			// reading it.
			data.put("RetCode", "F00000");
			data.put("RetMsg", "failed");
			data.put("QueryBasicDataList", "");
		}finally{
			// Closing in finally releases the result set whether the loop finished or threw.
			if(rs!=null)rs.close();
		}
		// org.json builds the reply from the map, so the nested list of row maps appears as a JSON
		// array of objects.
		return new JSONObject(data);
	}

}

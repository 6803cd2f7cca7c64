/*
 * Returns one loan's balance detail together with its fee and overdue data, looked up by loan
 * number, application serial number, or both. A request that supplies neither key is rejected
 * without a query. Otherwise execute builds a SELECT joining loan_balance with acct_fee_info,
 * loanbalance_relative and business_putout, with an equality filter for each non-empty key. It
 * copies row columns into a single map, changing slashes in dates to dashes and deriving a daily
 * fee rate. The map goes under data with SUC000; any exception in the try block gives F00000 with
 * an empty data string, and the result set is closed whenever one was opened.
 */
package com.seldetia.inteface.service;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The rawtypes suppression covers the raw Map used for both the reply and the row data, which lets
 * retMap, declared for String values, also carry the data map.
 */
@SuppressWarnings("rawtypes")
public class QueryLoanBalanceDetail implements IJSONExecuteUnit {

	/**
	 * Both keys are read before validation and outside the try block, so with org.json a missing
	 * putOutNo or applySerialNo key throws JSONException out of execute instead of returning
	 * F00000; callers send both keys, empty when unused.
	 */
	@Override
	public JSONObject execute(JSONObject request, JSONTransaction reqTx, Transaction sqlca) throws Exception {
		// 定义变量
		String sSql = null;
		ASResultSet rs = null;
		Map retMap = new HashMap<String, String>();
		// 获取参数
		String sPutOutNo = DataConvert.toString(request.getString("putOutNo")); // 借据号码.
		String sApplySerialNo = DataConvert.toString(request.getString("applySerialNo"));
		// Nulls become empty strings so the emptiness checks and the replace calls below work on a
		// real string.
		if (sPutOutNo == null) {
			sPutOutNo = "";
		}
		if (sApplySerialNo == null) {
			sApplySerialNo = "";
		}
		// Refuses to run an unfiltered query: with both keys empty it returns F00000 and an empty
		// data string without touching the database.
		if ("".equals(sPutOutNo) && "".equals(sApplySerialNo)) {
			retMap.put("RetCode", "F00000");
			retMap.put("RetMsg", "failed");
			retMap.put("data", "");
			return new JSONObject(retMap);
		}

		// Many code columns are paired with a getItemName call aliased with a Name suffix; the row
		// loop reads each alias by name, so renaming one here means changing the matching
		// rs.getString key below.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("select lb.putoutno, lb.contractserialno, lb.currency,getItemName('Currency',lb.Currency) as currencyName, ");
		sBuffer.append("lb.businessType,lb.topbusinesstype,getitemname('TopBusinessType',lb.TopBusinessType) as topBusinessTypeName, ");
		sBuffer.append("lb.customerId,lb.mainreturntype,getItemName('MainReturnMethod',lb.MainReturnType) as mainReturnTypeName,");
		sBuffer.append("lb.returntype,getItemName('ReturnMethod',lb.ReturnType) as returnTypeName,lb.returnperiod,getItemName('PayCyc',lb.returnperiod) as returnperiodName, ");
		sBuffer.append("lb.loanterm,lb.putoutdate,lb.maturitydate,lb.begindate,lb.lastintedate,lb.nextpaydate,lb.graceperiod,lb.transferdate,lb.transferorgid, ");
		// accountRepayBankName is computed by getbankname from business_putout's
		// accountrepaybankid.
		sBuffer.append("getbankname(bp.accountrepaybankid) as accountRepayBankName,lb.transferorgname,lb.cterm,lb.scterm,lb.sterm,lb.aheadnum,");
		sBuffer.append("lb.monthpay,lb.baseratetype,getItemName('RateType',lb.BaseRateType) as baseRateTypeName,lb.ratecode,getItemName('RateCode',lb.RateCode) as rateCodeName, ");
		sBuffer.append("lb.ratemode,getItemName('RateMode',lb.RateMode) as rateModeName,lb.ratefloattype,getItemName('RateFloatType',lb.RateFloatType) as rateFloatTypeName, ");
		sBuffer.append("lb.basedays,lb.putoutrate,lb.executerate,lb.ratefloat,lb.baserate, ");
		sBuffer.append("lb.fineratemode, getItemName('RateMode',lb.FineRateMode) as fineRateModeName,lb.fineratefloattype,getItemName('RateFloatType',lb.FineRateFloatType) as fineRateFloatTypeName, ");
		sBuffer.append("lb.fineratecode,getItemName('RateCode',lb.fineRateCode) as fineRateCodeName,lb.fineratetype,getItemName('RateType',lb.fineRateType) as fineRateTypeName, ");
		sBuffer.append("lb.fineratefloat,lb.finerate,lb.businesssum,lb.normalbalance,lb.overduebalance,lb.payinte, ");
		sBuffer.append("lb.payinnerinte,lb.payoutinte,lb.payinnerintefine,lb.payoutintefine,lb.irrrate,lb.calcdayintedate, ");
		sBuffer.append("lb.periodintebase,lb.periodinte,lb.intefineflag,lb.corpfineflag,lb.finishdate, ");
		sBuffer.append("lb.loanstatus,getItemName('LoanStatus',lb.LoanStatus) as loanStatusName,lb.deductaccno,lb.deductaccno1,lb.deductaccno2, ");
		// lineid is aliased as bankcodeno, so the bankCodeNo field in the reply carries the lineid
		// value.
		sBuffer.append("lb.orgid,lb.ratealterdate,lb.rateadjusttype,lb.lineid as bankcodeno,lb.periodamount1,lb.payamount1,lb.paymoney,lb.transmodle,lb.commonflag, ");
		// feeType and feePaymentType are aliases over getItemName results, so the reply holds what
		// those functions return rather than the raw afi codes.
		sBuffer.append("getItemName('LoanFeeType',afi.feeType) as feeType, getItemName('FeeMethod',afi.feePaymentType) as  feePaymentType, afi.feeProportior,afi.feebalance, lr.overDays, lr.firstOverDate,bp.applyserialno ");
		// These are inner joins written in the WHERE clause: a loan lacking a matching row in any
		// of the other three tables yields no row, and several matching fee or relative rows yield
		// several rows.
		sBuffer.append("from loan_balance lb,  acct_fee_info afi, loanbalance_relative lr,business_putout bp  ");
		// Only fee rows tied to a Loan object with fee type '002' take part; each appended filter
		// begins with and and ends with a space so the next clause can follow.
		sBuffer.append("where lb.putoutno=bp.serialno and lb.putOutno = afi.objectno and afi.objecttype = 'Loan' and lb.putOutno = lr.putOutno and afi.feetype='002' ");
		// 单引号转义，防止拼接进SQL时被注入
		if(!"".equals(sPutOutNo)){
			sBuffer.append("and lb.putOutno='"+sPutOutNo.replace("'", "''")+"' ");
		}
		// With both keys given, both conditions must hold, so a loan number and an application
		// serial number from different loans give no row.
		if(!"".equals(sApplySerialNo)){
			sBuffer.append("and bp.applyserialno='"+sApplySerialNo.replace("'", "''")+"' ");
		}
		sSql=sBuffer.toString();
		try {
			String sDueTserialno = "";

			rs = sqlca.getASResultSet(sSql);

			// One map is shared by all rows: with several matches each put overwrites, leaving the
			// last row's values, and with none the reply carries an empty object under data yet
			// still reports SUC000.
			Map data = new HashMap();//数据
			while (rs.next()) {
				data.put("putOutNo", DataConvert.toString(rs.getString("putoutno"))); // 借据号
				data.put("contractSerialNo", DataConvert.toString(rs.getString("contractserialno"))); // 合同流水号
				data.put("currency", DataConvert.toString(rs.getString("currency"))); // 币种
				data.put("currencyName", DataConvert.toString(rs.getString("currencyName"))); // 币种名称
				data.put("businessType", DataConvert.toString(rs.getString("businessType"))); // 业务品种
				data.put("topBusinessType", DataConvert.toString(rs.getString("topbusinesstype"))); // 主业务品种
				data.put("topBusinessTypeName", DataConvert.toString(rs.getString("topBusinessTypeName"))); // 主业务品种名称
				data.put("customerId", DataConvert.toString(rs.getString("customerId"))); // 借款人流水号
				data.put("mainReturnType", DataConvert.toString(rs.getString("mainreturntype"))); // 主要还款方式
				data.put("mainReturnTypeName", DataConvert.toString(rs.getString("mainReturnTypeName"))); // 主要还款方式名称
				data.put("returnType", DataConvert.toString(rs.getString("returntype"))); // 还款方式
				data.put("returnTypeName", DataConvert.toString(rs.getString("returnTypeName"))); // 还款方式名称
				data.put("returnPeriod", DataConvert.toString(rs.getString("returnperiod"))); // 还款周期
				data.put("returnPeriodName", DataConvert.toString(rs.getString("returnperiodName"))); // 付款频率
				data.put("loanTerm", DataConvert.toString(rs.getString("loanterm"))); // 贷款期限
				// Dates are reformatted by replacing every slash with a dash, so yyyy/MM/dd
				// becomes yyyy-MM-dd; values already using dashes pass through unchanged.
				data.put("putOutDate", DataConvert.toString(rs.getString("putoutdate")).replace("/", "-")); // 起贷日
				data.put("maturityDate", DataConvert.toString(rs.getString("maturitydate")).replace("/", "-")); // 到期日
				data.put("beginDate", DataConvert.toString(rs.getString("begindate")).replace("/", "-")); // 起息日
				data.put("lastInteDate", DataConvert.toString(rs.getString("lastintedate")).replace("/", "-")); // 上一付息日
				data.put("nextPayDate", DataConvert.toString(rs.getString("nextpaydate")).replace("/", "-")); // 下一付息日期
				data.put("gracePeriod", DataConvert.toString(rs.getString("graceperiod")));
				data.put("transferDate", DataConvert.toString(rs.getString("transferdate")).replace("/", "-"));
				data.put("accountRepayBankName", DataConvert.toString(rs.getString("accountRepayBankName")));
				data.put("transferOrgName", DataConvert.toString(rs.getString("transferorgname")));
				data.put("cTerm", DataConvert.toString(rs.getString("cterm"))); // 本期期数
				data.put("sCTerm", DataConvert.toString(rs.getString("scterm"))); // 本期已还期数
				data.put("sTerm", DataConvert.toString(rs.getString("sterm"))); // 剩余期数
				data.put("aheadNum", DataConvert.toString(rs.getString("aheadnum"))); // 提前期数
				data.put("monthPay", DataConvert.toString(rs.getString("monthpay"))); // 月还款额
				data.put("baseRateType", DataConvert.toString(rs.getString("baseratetype"))); // 利率类型
				data.put("baseRateTypeName", DataConvert.toString(rs.getString("baseRateTypeName"))); // 利率类型名称
				data.put("rateCode", DataConvert.toString(rs.getString("ratecode"))); // 基准利率代码
				data.put("rateCodeName", DataConvert.toString(rs.getString("rateCodeName"))); // 基准利率代码名称
				data.put("rateMode", DataConvert.toString(rs.getString("ratemode"))); // 利率方式
				data.put("rateModeName", DataConvert.toString(rs.getString("rateModeName"))); // 利率方式名称
				data.put("rateFloatType", DataConvert.toString(rs.getString("ratefloattype"))); // 利率上浮类型
				data.put("rateFloatTypeName", DataConvert.toString(rs.getString("rateFloatTypeName")));
				data.put("baseDays", DataConvert.toString(rs.getString("basedays"))); // 计息基准
				data.put("putOutRate", DataConvert.toString(rs.getString("putoutrate"))); // 放款利率值
				data.put("executeRate", DataConvert.toString(rs.getString("executerate"))); // 执行利率值
				data.put("fineRateMode", DataConvert.toString(rs.getString("fineratemode"))); // 罚息利率方式
				data.put("fineRateModeName", DataConvert.toString(rs.getString("fineRateModeName")));
				data.put("fineRateFloatType", DataConvert.toString(rs.getString("fineratefloattype"))); // 罚息浮动方式
				data.put("fineRateFloatTypeName", DataConvert.toString(rs.getString("fineRateFloatTypeName")));
				data.put("fineRateCode", DataConvert.toString(rs.getString("fineratecode"))); // 罚息利率代码
				data.put("fineRateCodeName", DataConvert.toString(rs.getString("fineRateCodeName")));
				data.put("fineRateType", DataConvert.toString(rs.getString("fineratetype"))); // 罚息利率类型
				data.put("fineRateTypeName", DataConvert.toString(rs.getString("fineRateTypeName")));
				data.put("fineRateFloat", DataConvert.toString(rs.getString("fineratefloat"))); // 罚息上浮数
				data.put("fineRate", DataConvert.toString(rs.getString("finerate"))); // 罚息利率
				data.put("businessSum", DataConvert.toString(rs.getString("businesssum"))); // 合同金额
				data.put("normalBalance", DataConvert.toString(rs.getString("normalbalance"))); // 正常余额
				data.put("overDueBalance", DataConvert.toString(rs.getString("overduebalance"))); // 逾期余额
				data.put("payInte", DataConvert.toString(rs.getString("payinte"))); // 待支付利息
				data.put("payInnerInte", DataConvert.toString(rs.getString("payinnerinte"))); // 待支付表内利息
				data.put("payOutInte", DataConvert.toString(rs.getString("payoutinte"))); // 待支付表外利息
				data.put("payInnerInteFine", DataConvert.toString(rs.getString("payinnerintefine")));
				data.put("payOutInteFine", DataConvert.toString(rs.getString("payoutintefine")));
				data.put("irrRate", DataConvert.toString(rs.getString("irrrate")));
				data.put("calcDayInteDate", DataConvert.toString(rs.getString("calcdayintedate")).replace("/", "-")); // 日计息日期
				data.put("periodInteBase", DataConvert.toString(rs.getString("periodintebase"))); // 周期内利息基数
				data.put("periodInte", DataConvert.toString(rs.getString("periodinte"))); // 周期利息
				data.put("inteFineFlag", DataConvert.toString(rs.getString("intefineflag"))); // 利息罚息计提标志
				data.put("corpFineFlag", DataConvert.toString(rs.getString("corpfineflag"))); // 挪用罚息标志
				data.put("finishDate", DataConvert.toString(rs.getString("finishdate")).replace("/", "-")); // 结清日期
				data.put("loanStatus", DataConvert.toString(rs.getString("loanstatus"))); // 台账状态
				data.put("loanStatusName", DataConvert.toString(rs.getString("loanStatusName"))); // 台账状态名称
				data.put("deDuctAccNo", DataConvert.toString(rs.getString("deductaccno")));
				data.put("deDuctAccNo1", DataConvert.toString(rs.getString("deductaccno1")));
				data.put("deDuctAccNo2", DataConvert.toString(rs.getString("deductaccno2")));
				data.put("orgId", DataConvert.toString(rs.getString("orgid")));// 所属机构
				data.put("rateAlterDate", DataConvert.toString(rs.getString("ratealterdate")).replace("/", "-"));
				data.put("rateAdjustType", DataConvert.toString(rs.getString("rateadjusttype")));
				data.put("bankCodeNo", DataConvert.toString(rs.getString("bankcodeno")));
				data.put("periodAmount1", DataConvert.toString(rs.getString("periodamount1")));
				data.put("payAmount1", DataConvert.toString(rs.getString("payamount1")));
				data.put("payMoney", DataConvert.toString(rs.getString("paymoney")));
				data.put("transModle", DataConvert.toString(rs.getString("transmodle")));// 转贷模式
				data.put("commonFlag", DataConvert.toString(rs.getString("commonFlag")));// 正常标志
				data.put("rateFloat", DataConvert.toString(rs.getString("ratefloat"))); // 利率浮动百分比
				data.put("baseRate", DataConvert.toString(rs.getString("baserate"))); // 基准利率
				data.put("feeType", DataConvert.toString(rs.getString("feeType")));
				data.put("feePaymentType", DataConvert.toString(rs.getString("feePaymentType")));
				data.put("feeProportior", DataConvert.toString(rs.getString("feeProportior")));
				// 日费率按月费率除以30折算
				if(StringUtils.isBlank(rs.getString("feeProportior"))){
					// A blank rate stores the string 0.00 without parsing, so an empty column
					// cannot trigger a NumberFormatException.
					data.put("dayFeeProportior", "0.00");
				}else{
					// Example: a feeProportior of 0.9 gives 0.9 / 30 = 0.03, handed to
					// NumberTools.round with 2; a non-numeric value makes parseDouble throw, and
					// the catch turns the whole reply into F00000.
					data.put("dayFeeProportior", NumberTools.round(Double.parseDouble(DataConvert.toString(rs.getString("feeProportior")))/30, 2));
				}
				data.put("feeBalance", DataConvert.toString(rs.getString("feebalance")));
				data.put("overDays", DataConvert.toString(rs.getString("overDays")));
				data.put("firstOverDate", DataConvert.toString(rs.getString("firstOverDate")).replace("/","-"));
				// applyserialno comes from business_putout, so the reply carries the serial number
				// even when the lookup used putOutNo alone.
				data.put("applySerialNo", DataConvert.toString(rs.getString("applyserialno")));
			}

			System.out.println("到期日期:" + sDueTserialno);

			// 返回结果
			retMap.put("RetCode", "SUC000");
			retMap.put("RetMsg", "successed");
			// On success data is always a map, possibly empty, which org.json writes as a nested
			// JSON object.
			retMap.put("data", data);
			return new JSONObject(retMap);
		} catch (Exception e) {
			// The exception is discarded: a bad fee rate, a failed query or any other error inside
			// the try block all produce this same reply.
			retMap.put("RetCode", "F00000");
			retMap.put("RetMsg", "failed");
			retMap.put("data", "");
			return new JSONObject(retMap);
		} finally {
			// Closes the result set after the reply is built, on both paths; rs is still null if
			// the query call itself failed.
			if (rs != null) {
				rs.close();
			}
		}

	}

}

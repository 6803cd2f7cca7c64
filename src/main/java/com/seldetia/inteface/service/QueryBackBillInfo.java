/*
 * Pages through repayment-bill rows of back_bill, filtered by optional request fields, and returns
 * them with a total count. execute appends the same filters to a data query and to a count query.
 * It wraps the data query in an optional ORDER BY and then in a rownum layer that cuts out one
 * page. It runs both queries and maps each row to a camelCase map, returning data.rows and
 * data.total with RetCode SUC000. Failures inside the try give RetCode F00000 with empty data, and
 * the finally block closes both result sets.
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
* @ClassName: QueryBackBillInfo 
* @Description: 用于批量查询还款计划接口信息 
 */
public class QueryBackBillInfo implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject params, JSONTransaction aJT, Transaction Sqlca) throws Exception {
		// 声明结果集对象
		ASResultSet rs = null;
		ASResultSet rs1 = null;
		// 返回对象
		List<Object> dataArray = new ArrayList<Object>();
		Map<String, Object> data_result = new HashMap<String,Object>();
		// 输入接口参数
		String putOutNo = DataConvert.toRealString(params.optString("putOutNo"));		// 借据编号
		String sTerm = DataConvert.toRealString(params.optString("sTerm")); 			// 期次号
		// Hyphens become slashes here, the reverse of the slash-to-hyphen change made on date
		// columns in each result row, so a hyphenated request date is compared in slash form.
		// optString without a default gives an empty string for a missing key, so replace is
		// called on a non-null value.
		String payDate = DataConvert.toRealString(params.optString("payDate").replace("-","/"));	 // 计算日期
		String accDate = DataConvert.toRealString(params.optString("accDate").replace("-","/"));	 // 会计日期
		String billType = DataConvert.toRealString(params.optString("billType"));		// 账单类型
		String batchSerialNo = DataConvert.toRealString(params.optString("batchSerialNo"));	 // 批次号
		String pageNumber = DataConvert.toRealString(params.optString("pageNumber"));		// 当前页
		String pageSize = DataConvert.toRealString(params.optString("pageSize"));		// 每页条数
		String orderBy = DataConvert.toRealString(params.optString("orderBy"));		// 排序规则
		// 判断参数
		if(putOutNo == null){putOutNo = "";} // 对象为空就赋值为空白字符
		// The trailing "where 1=1" lets each optional filter be appended as " and ..." whether or
		// not an earlier filter was added.
		String sql = "select PutOutNo,BillNo,STerm,AheadNum,BillKind,getitemname('BillKind',BillKind) as BillKindName,"// 借据编号,账单编号（还款计划编号）,期次号,提前还款期数,账单/还款计划种类,账单种类名称
				+ "BillType,getitemname('BillType',BillType) as BillTypeName,PayDate,AccDate,PayInte,PayOverdueCorp,ActualInte,ActualOverdueCorp," // 账单类型,账单类型名称，交易日期→结息日期,会计日期,贷款利息/应还利息,逾期本金/应还逾期本金,实收贷款利息/实收逾期本金
				+"PayInnerInte,payCurrentCorp,actualCurrentCorp, ActualInnerInte,PayOutInte,ActualOutInte,PayOutInteFine,ActualOutInteFine,PayInnerInteFine,ActualInnerInteFine," // 本金/应还本金,正常实际偿还的本金（还款时可参照）,内部欠息/应还贷款利息,实收贷款利息,表外欠息/应还罚放规利息,实收罚放规利息,表外利息罚息/应还贷款欠息,实收贷款欠息,表内利息罚息/应还罚息/违约息/冲減/减免减免,实收罚息/实收违约息/实收冲減/实收减免
				+"Poundage,PayAmount1,ActualPayAmount1,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayOutFine,dcActualOutFine,dcPayInnerFine,dcActualInnerFine," // 管理费,应收担保贷款金额,实收担保贷款金额,应还提取保证金,实收提取保证金,代偿本金/应还代偿本金,实际代偿本金,代偿利息/应还代偿利息,实际代偿利息,罚息/应还代偿罚息,实际代偿罚息,表内代偿罚息应还罚息/代偿，实际代偿罚息
 				+"dcPayDate,dcStatus, BillStatus,getitemname('BillStatus',BillStatus) as BillStatusName," // 代偿日,代偿转让状态,账单状态,账单状态名称
 				+"TransChannel,getItemName('AuthorizedDebitChannels',TransChannel) TransChannelName,RelativeBillNo,SendDate,BatchSerialNo,"// 交易渠道,交易渠道名称,关联账单号,出账日期,批次号
 				+"PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte,ConsultFee,ActualConsultFee," // 回收利息的罚息,实收利息的罚息,回收复利,实收复利,咨询服务费,实收咨询服务费
 				+"OrgPayAmount,Orgactualpayamount,currency,getItemName('Currency',Currency) as currencyName,getusername(accuser) as accuser,rownum as rowno,bankFlag "//原应还金额,实收金额,账单币种,账单币种,
 				+"from back_bill where 1=1 ";
		// The count query must receive exactly the same filters as the data query. Otherwise total
		// would stop matching the number of unpaged rows that the pages are cut from.
		String countSql = "select count(1) as total from back_bill where 1=1 ";
		if(StringUtils.isNotBlank(putOutNo)) {
			sql += " and PutOutNo='"+escapeSql(putOutNo)+"' ";
			countSql += " and PutOutNo='"+escapeSql(putOutNo)+"' ";
		}
		if(StringUtils.isNotBlank(sTerm)) {
			// An sTerm of "0" adds no term condition, so every term of the bill is returned.
			if(!"0".equals(sTerm)) { // 期次为0是全部
				sql += " and STerm='"+escapeSql(sTerm)+"' ";
				countSql += " and STerm='"+escapeSql(sTerm)+"' ";
			}
		}
		if(StringUtils.isNotBlank(payDate)) {
			sql += " and PayDate='"+escapeSql(payDate)+"' ";
			countSql += " and PayDate='"+escapeSql(payDate)+"' ";
		}
		if(StringUtils.isNotBlank(accDate)) {
			sql += " and AccDate='"+escapeSql(accDate)+"' ";
			countSql += " and AccDate='"+escapeSql(accDate)+"' ";
		}
		if(StringUtils.isNotBlank(billType)) {
			sql += " and BillType='"+escapeSql(billType)+"' ";
			countSql += " and BillType='"+escapeSql(billType)+"' ";
		}
		if(StringUtils.isNotBlank(batchSerialNo)) {
			sql += " and BatchSerialNo='"+escapeSql(batchSerialNo)+"' ";
			countSql += " and BatchSerialNo='"+escapeSql(batchSerialNo)+"' ";
		}
		// Wrapping the filtered query lets the optional ORDER BY apply to the whole filtered
		// result before any row numbers are given out.
		String tempSql = "select t.* from ("+sql+") t ";
		// 排序规则只允许列名、空格、逗号和点
		if(StringUtils.isNotBlank(orderBy) && orderBy.matches("[\\w\\s,.]+")) {
			tempSql += " order by "+orderBy+" ";
		}
		// rownum is given out in the layer around the ordered query, so rn follows the requested
		// order. For that reason the ORDER BY has to be attached before this wrap and not after
		// it.
		tempSql = "select t.* from (select t.*,rownum as rn from ("+tempSql+") t) t ";
		// Paging applies only when both values are present, and it keeps rn > (page-1)*size and rn
		// < page*size+1. Page 3 with size 10 gives rn > 20 and rn < 31, which is rows 21 to 30.
		// Both values are parsed before the try, so a non-numeric one throws out of execute
		// instead of producing an F00000 response.
		if(StringUtils.isNotEmpty(pageNumber)&&StringUtils.isNotEmpty(pageSize)){
			int pNumber = Integer.parseInt(pageNumber);
			int pSize = Integer.parseInt(pageSize);
			tempSql += " where t.rn>"+((pNumber-1)*pSize)+" and t.rn<"+(pNumber*pSize+1)+" ";
		}
		// The outer rn order keeps the sliced page in the requested sequence.
		tempSql += " order by t.rn ";
		try{
			// 结果集 
			Map<String, Object> ret_result = new HashMap<String, Object>();
			rs=Sqlca.getASResultSet(tempSql);
			// The count query has no paging, so its total covers every matching row even when the
			// page itself is empty because it lies past the last row.
			rs1=Sqlca.getASResultSet(countSql);
			while(rs.next()){
				Map<String, Object> retMap = new HashMap<String, Object>();
				retMap.put("putOutNo",DataConvert.toString(rs.getString("PutOutNo")));				// 借据编号
				retMap.put("billNo",DataConvert.toString(rs.getString("BillNo")));				// 账单编号(还款计划编号)
				retMap.put("sTerm",DataConvert.toString(rs.getString("STerm")));				// 期次号
				retMap.put("aheadNum",DataConvert.toString(rs.getString("AheadNum")));				// 提前还款期数
				retMap.put("billType",DataConvert.toString(rs.getString("BillType")));				// 账单类型
				retMap.put("billTypeName",DataConvert.toString(rs.getString("BillTypeName")));		// 账单类型名称
				// Date columns go back from slash form to hyphen form, matching the hyphenated
				// dates that requests send.
				retMap.put("payDate",DataConvert.toString(rs.getString("PayDate")).replace("/", "-"));// 交易日期→结息日期
				retMap.put("accDate",DataConvert.toString(rs.getString("AccDate")).replace("/", "-"));				// 会计日期
				retMap.put("payInte",DataConvert.toString(rs.getString("PayInte")));				// 贷款利息/应还利息
				retMap.put("payOverdueCorp",DataConvert.toString(rs.getString("PayOverdueCorp")));	// 逾期本金/应还逾期本金
				retMap.put("actualInte",DataConvert.toString(rs.getString("ActualInte")));			// 实收贷款利息/实收逾期本金
				retMap.put("actualOverdueCorp",DataConvert.toString(rs.getString("ActualOverdueCorp")));// 实收逾期本金
				retMap.put("payInnerInte",DataConvert.toString(rs.getString("PayInnerInte")));		// 本金/应还本金
				retMap.put("actualInnerInte",DataConvert.toString(rs.getString("ActualInnerInte")));// 实收贷款利息
				retMap.put("payOutInte",DataConvert.toString(rs.getString("PayOutInte")));			// 表外欠息/应还罚放规利息
				retMap.put("actualOutInte",DataConvert.toString(rs.getString("ActualOutInte")));	// 实收罚放规利息
				retMap.put("payOutInteFine",DataConvert.toString(rs.getString("PayOutInteFine")));	// 表外利息罚息/应还贷款欠息
				retMap.put("actualOutInteFine",DataConvert.toString(rs.getString("ActualOutInteFine")));// 实收贷款欠息
				retMap.put("payInnerInteFine",DataConvert.toString(rs.getString("PayInnerInteFine")));// 表内利息罚息/应还罚息/违约息/冲減/减免
				retMap.put("actualInnerInteFine",DataConvert.toString(rs.getString("ActualInnerInteFine")));// 实收罚息/实收违约息/实收冲減/实收减免
				retMap.put("poundage",DataConvert.toString(rs.getString("Poundage")));				// 管理费
				retMap.put("payAmount1",DataConvert.toString(rs.getString("PayAmount1")));		//应收担保贷款金额
				retMap.put("actualPayAmount1",DataConvert.toString(rs.getString("ActualPayAmount1")));			//实收担保贷款金额
				retMap.put("payMoney",DataConvert.toString(rs.getString("PayMoney")));				// 应还提取保证金
				retMap.put("actualPayMoney",DataConvert.toString(rs.getString("ActualPayMoney")));	//实收提取保证金
				retMap.put("dcPayCorp",DataConvert.toString(rs.getString("dcPayCorp")));	//代偿本金/应还代偿本金
				retMap.put("dcActualCorp",DataConvert.toString(rs.getString("dcActualCorp")));		//实际代偿本金
				retMap.put("dcPayInte",DataConvert.toString(rs.getString("dcPayInte")));			//代偿利息/应还代偿利息
				retMap.put("dcActualInte",DataConvert.toString(rs.getString("dcActualInte")));	//实际代偿利息
				retMap.put("dcPayOutFine",DataConvert.toString(rs.getString("dcPayOutFine")));	//罚息/应还代偿罚息 
				retMap.put("dcActualOutFine",DataConvert.toString(rs.getString("dcActualOutFine")));//实际代偿罚息
				retMap.put("dcPayInnerFine",DataConvert.toString(rs.getString("dcPayInnerFine")));		//表内代偿罚息应还罚息/代偿
				retMap.put("dcActualInnerFine",DataConvert.toString(rs.getString("dcActualInnerFine")));//实际代偿罚息 
				retMap.put("dcPayDate",DataConvert.toString(rs.getString("dcPayDate")).replace("/", "-"));					//代偿日
				retMap.put("dcStatus",DataConvert.toString(rs.getString("dcStatus")));							// 代偿转让状态
				// The name is derived from the raw column and not from the DataConvert result.
				// Only the exact string "1" gets the first label; any other value, including null,
				// gets the second.
				String dcStatusName = "1".equals(rs.getString("dcStatus"))?"代偿":"正常";
				retMap.put("dcStatusName",dcStatusName);		// 代偿转让状态名称
				retMap.put("billStatus",DataConvert.toString(rs.getString("BillStatus")));		// 账单状态
				retMap.put("billStatusName",DataConvert.toString(rs.getString("BillStatusName")));	// 账单状态名称
				retMap.put("transChannel",DataConvert.toString(rs.getString("TransChannel")));	// 交易渠道
				retMap.put("transChannelName",DataConvert.toString(rs.getString("TransChannelName")));//交易渠道名称
				retMap.put("relativeBillNo",DataConvert.toString(rs.getString("RelativeBillNo")));	// 关联账单号
				retMap.put("sendDate",DataConvert.toString(rs.getString("SendDate")).replace("/", "-"));				// 出账日期
				retMap.put("batchSerialNo",DataConvert.toString(rs.getString("BatchSerialNo")));	// 批次号
				retMap.put("payIntePenalty",DataConvert.toString(rs.getString("PayIntePenalty")));	// 回收利息的罚息
				retMap.put("sPayIntePenalty",DataConvert.toString(rs.getString("SPayIntePenalty")));// 实收利息的罚息
				retMap.put("payCompoundInte",DataConvert.toString(rs.getString("PayCompoundInte")));// 回收复利
				retMap.put("sPayCompoundInte",DataConvert.toString(rs.getString("SPayCompoundInte")));//实收复利
				retMap.put("consultFee",DataConvert.toString(rs.getString("ConsultFee")));			// 咨询服务费
				retMap.put("actualConsultFee",DataConvert.toString(rs.getString("ActualConsultFee")));			// 实收咨询服务费
				retMap.put("orgPayAmount",DataConvert.toString(rs.getString("OrgPayAmount")));		//原应还金额
				retMap.put("orgActualPayamount",DataConvert.toString(rs.getString("Orgactualpayamount")));		//实收金额
				retMap.put("billKind",DataConvert.toString(rs.getString("BillKind")));		//还款计划种类
				retMap.put("billKindName",DataConvert.toString(rs.getString("BillKindName")));		//还款计划种类名称
				retMap.put("payCurrentCorp",DataConvert.toString(rs.getString("payCurrentCorp")));		//应还本金
				retMap.put("actualCurrentCorp",DataConvert.toString(rs.getString("actualCurrentCorp")));		//实收本金
				retMap.put("currency",DataConvert.toString(rs.getString("currency")));					// 币种
				retMap.put("currencyName",DataConvert.toString(rs.getString("currencyName")));			// 币种名称
				retMap.put("accuser",DataConvert.toString(rs.getString("accuser")));	// 记账人员
				retMap.put("bankFlag",DataConvert.toString(rs.getString("bankFlag")));		// 贷款渠道
				dataArray.add(retMap);
			}
			
			// A count query yields one row, so total is set once. If no row came back, the total
			// key would be absent from data.
			while(rs1.next()){
				ret_result.put("total",DataConvert.toString(rs1.getString("total")));	// "total": 总数
			}
			ret_result.put("rows",dataArray);					// 数组
			data_result.put("RetCode","SUC000");
			data_result.put("RetMsg","处理成功");
			data_result.put("data",ret_result);// 对象
			JSONObject response = new JSONObject(data_result);
			return response;
			}catch (Exception e) {
				data_result.put("RetCode","F00000");
				data_result.put("RetMsg","处理失败");
				data_result.put("data","");
				JSONObject response = new JSONObject(data_result);
				return response;
			}finally {
				// 关闭RS
				if (rs != null) {
					// The null checks cover a query that throws before its result set is assigned.
					// The closes run after the response object has been built, on both the success
					// branch and the failure branch.
					rs.close();
				}
				// 关闭RS1
				if (rs1 != null) {
					rs1.close();
				}
			}
		
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// A null value comes back as null. Otherwise single quotes are doubled, so "a'b" becomes
		// "a''b" inside the quoted filter values.
		if(value == null){return null;}
		return value.replace("'", "''");
	}
	
}

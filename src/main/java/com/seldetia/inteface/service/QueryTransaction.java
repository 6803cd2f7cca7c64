/*
 * Returns every repayment bill row stored for one loan number, with no paging or ordering clause.
 * The loan number comes from PutOutNo, falls back to empty when null, and is embedded in the query
 * with quotes doubled. Each row becomes a map whose keys match the selected columns, plus a
 * derived dcStatusName. The list is sent as BackBillList with SUC000, while any failure during the
 * query or reading yields F00000 with an empty string in place of the list.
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
	 * 
	 *       查询回收利息
	 */
public class QueryTransaction implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject  jsonMsgHeader, JSONTransaction jsonTX, Transaction tx)throws Exception {
		List<Object> loanLists=new ArrayList<Object>();//定义查询集合对象
		JSONObject json;
		ASResultSet rs=null;
		// getString throws if PutOutNo is absent, before the try block, so that case propagates to
		// the caller; a null from toRealString is covered by the fallback below.
		String putOutNo=DataConvert.toRealString(jsonMsgHeader.getString("PutOutNo"));//借据号
		if(putOutNo==null) putOutNo="";
		// The channel name is resolved inside the query by the database function getItemName
		// against the AuthorizedDebitChannels code list, so no per-row lookup is needed.
		String sql="select PutOutNo,BillNo,STerm,AheadNum,BillType,PayDate,AccDate,PayInte,PayOverdueCorp,ActualInte,"
				+ "ActualOverdueCorp,PayInnerInte, ActualInnerInte,PayOutInte,ActualOutInte,PayOutInteFine,ActualOutInteFine,"
				+ "PayInnerInteFine,ActualInnerInteFine,Poundage,PayAmount1,ActualPayAmount1,PayMoney,ActualPayMoney,dcPayCorp,"
				+ "dcActualCorp,dcPayInte,dcActualInte,dcPayOutFine,dcActualOutFine,dcPayInnerFine,dcActualInnerFine,dcPayDate,dcStatus,"
				+ " BillStatus,TransChannel,getItemName('AuthorizedDebitChannels',TransChannel) TransChannelName,RelativeBillNo,SendDate,"
				+ "BatchSerialNo,PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte,ConsultFee,ActualConsultFee,OrgPayAmount,"
				+ "Orgactualpayamount from back_bill where PutOutNO = '"+putOutNo.replace("'", "''")+"'";
			// Query execution and row copying share this try, so a failure partway through
			// discards the partial list.
			try {
				Map<String, Object> loanMaps = new HashMap<String, Object>();
				rs = tx.getASResultSet(sql);//执行查询
				//组装查询结果使用
				while(rs.next()){
					// Each value goes through DataConvert.toString, so amounts and dates reach the
					// reply as strings.
					Map<String, Object> loanRecords = new HashMap<String, Object>();
					loanRecords.put("PutOutNo", DataConvert.toString(rs.getString("PutOutNo")));//借据号
					loanRecords.put("BillNo", DataConvert.toString(rs.getString("BillNo")));//合同号
					loanRecords.put("STerm", DataConvert.toString(rs.getString("STerm")));//当前期数
					loanRecords.put("AheadNum", DataConvert.toString(rs.getString("AheadNum")));//提前还款期次
					loanRecords.put("BillType", DataConvert.toString(rs.getString("BillType")));//借据类型
					loanRecords.put("PayDate", DataConvert.toString(rs.getString("PayDate")));//应还日期
					loanRecords.put("AccDate", DataConvert.toString(rs.getString("AccDate")));//实际还款日期
					loanRecords.put("PayInte", DataConvert.toString(rs.getString("PayInte")));//应还未结转表内利息
					loanRecords.put("PayOverdueCorp", DataConvert.toString(rs.getString("PayOverdueCorp")));//应还未结转逾期本金
					loanRecords.put("ActualInte", DataConvert.toString(rs.getString("ActualInte")));//实还利息
					loanRecords.put("ActualOverdueCorp", DataConvert.toString(rs.getString("ActualOverdueCorp")));//实还逾期本金
					loanRecords.put("PayInnerInte", DataConvert.toString(rs.getString("PayInnerInte")));//应还表内利息
					loanRecords.put("ActualInnerInte", DataConvert.toString(rs.getString("ActualInnerInte")));//实还表内利息
					loanRecords.put("PayOutInte", DataConvert.toString(rs.getString("PayOutInte")));//应还逾期利息
					loanRecords.put("ActualOutInte", DataConvert.toString(rs.getString("ActualOutInte")));//实还逾期利息
					loanRecords.put("PayOutInteFine", DataConvert.toString(rs.getString("PayOutInteFine")));//应还表外罚息
					loanRecords.put("ActualOutInteFine", DataConvert.toString(rs.getString("ActualOutInteFine")));//实还表外罚息
					loanRecords.put("PayInnerInteFine", DataConvert.toString(rs.getString("PayInnerInteFine")));//应还表内罚息
					loanRecords.put("ActualInnerInteFine", DataConvert.toString(rs.getString("ActualInnerInteFine")));//实还表内罚息
					loanRecords.put("Poundage", DataConvert.toString(rs.getString("Poundage")));//手续费
					loanRecords.put("PayAmount1", DataConvert.toString(rs.getString("PayAmount1")));//应还总金额
					loanRecords.put("ActualPayAmount1", DataConvert.toString(rs.getString("ActualPayAmount1")));//实还总金额
					loanRecords.put("PayMoney", DataConvert.toString(rs.getString("PayMoney")));//免息罚息金额
					loanRecords.put("ActualPayMoney", DataConvert.toString(rs.getString("ActualPayMoney")));//免息罚息已还金额
					loanRecords.put("dcPayCorp", DataConvert.toString(rs.getString("dcPayCorp")));//代偿未收回本金
					loanRecords.put("dcActualCorp", DataConvert.toString(rs.getString("dcActualCorp")));//代偿实收回本金
					loanRecords.put("dcPayInte", DataConvert.toString(rs.getString("dcPayInte")));//代偿未收回利息
					loanRecords.put("dcActualInte", DataConvert.toString(rs.getString("dcActualInte")));//代偿实收回利息
					loanRecords.put("dcPayOutFine", DataConvert.toString(rs.getString("dcPayOutFine")));//代偿罚息未收回
					loanRecords.put("dcActualOutFine", DataConvert.toString(rs.getString("dcActualOutFine")));//代偿罚息实收回
					loanRecords.put("dcPayInnerFine", DataConvert.toString(rs.getString("dcPayInnerFine")));//代偿复息未收回
					loanRecords.put("dcActualInnerFine", DataConvert.toString(rs.getString("dcActualInnerFine")));//代偿复息实收回
					loanRecords.put("dcPayDate", DataConvert.toString(rs.getString("dcPayDate")));//代偿时间
					loanRecords.put("dcStatus", DataConvert.toString(rs.getString("dcStatus")));//代偿标志
					// Derived from the raw column: exactly "1" gives 代偿, and any other value, null
					// included, gives 正常.
					loanRecords.put("dcStatusName", "1".equals(rs.getString("dcStatus"))?"代偿":"正常");//代偿标志描述
					loanRecords.put("BillStatus", DataConvert.toString(rs.getString("BillStatus")));//回款状态
					loanRecords.put("TransChannel", DataConvert.toString(rs.getString("TransChannel")));//回款途径
					// This key carries the name resolved in the query, while TransChannel above
					// keeps the raw code.
					loanRecords.put("TransChannelName", DataConvert.toString(rs.getString("TransChannelName")));//回款途径
					loanRecords.put("RelativeBillNo", DataConvert.toString(rs.getString("RelativeBillNo")));//关联借据号
					loanRecords.put("SendDate", DataConvert.toString(rs.getString("SendDate")));//传输日期
					loanRecords.put("BatchSerialNo", DataConvert.toString(rs.getString("BatchSerialNo")));//还款批量流水号
					loanRecords.put("PayIntePenalty", DataConvert.toString(rs.getString("PayIntePenalty")));//当期复息
					loanRecords.put("SPayIntePenalty", DataConvert.toString(rs.getString("SPayIntePenalty")));//逾期复息
					loanRecords.put("PayCompoundInte", DataConvert.toString(rs.getString("PayCompoundInte")));//当期罚息
					loanRecords.put("SPayCompoundInte", DataConvert.toString(rs.getString("SPayCompoundInte")));//逾期罚息
					loanRecords.put("ConsultFee", DataConvert.toString(rs.getString("ConsultFee")));//本月咨询费
					loanRecords.put("ActualConsultFee", DataConvert.toString(rs.getString("ActualConsultFee")));//本月实收咨询费
					loanRecords.put("OrgPayAmount", DataConvert.toString(rs.getString("OrgPayAmount")));//实还咨询费
					loanRecords.put("Orgactualpayamount", DataConvert.toString(rs.getString("Orgactualpayamount")));//本月往来经认证还款金额
					loanLists.add(loanRecords);
				}
				loanMaps.put("RetCode", "SUC000");
				loanMaps.put("RetMsg", "处理成功");
				loanMaps.put("BackBillList", loanLists);
				json=new JSONObject(loanMaps);
			} catch (Exception e) {
				// A fresh map is built here, so the failure reply carries only RetCode, RetMsg and
				// an empty-string BackBillList, never partial rows.
				Map<String, Object> loanMaps = new HashMap<String, Object>();
				loanMaps.put("RetCode", "F00000");
				loanMaps.put("RetMsg", "处理失败");
				loanMaps.put("BackBillList", "");
				json=new JSONObject(loanMaps);
			}finally{
				// Runs on both success and failure paths, after json has been built, so the result
				// set is released either way.
				if(rs!=null){
					rs.close();
				}
			}
			// Database failures are absorbed above, so a reply is returned for them; only a
			// missing PutOutNo key propagates.
			return json;
    	
		}
	}

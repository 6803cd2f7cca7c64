/*
 * Serves a paged search over loan balances joined with their putout and individual-customer rows,
 * returning one page plus a total count. Each non-blank request filter is appended the same way to
 * a data query and a count query, so both see the same rows. Only the data query is then wrapped
 * for optional ordering and row-number paging. Both queries run on the caller's transaction. The
 * reply is SUC000 with data.total and data.rows, or F00000 with empty data when querying fails.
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
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 
 *         查询借据信息
 */
public class QueryLoanBalanceInfo implements IJSONExecuteUnit {

	/**
	 * Accepts only a comma-separated list of column names, each optionally followed by asc or desc
	 * in any case; "businessSum desc, putOutNo" matches, while anything with parentheses, quotes
	 * or semicolons fails the full match.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_$#.]*(\\s+(?i:asc|desc))?\\s*(,\\s*[A-Za-z_][A-Za-z0-9_$#.]*(\\s+(?i:asc|desc))?\\s*)*");

	/**
	 * Builds the IN list from a comma-separated id string: each item is trimmed, one surrounding
	 * pair of single quotes is dropped and inner quotes are doubled, so "a, 'b', c'd" becomes
	 * 'a','b','c''d'; since split drops trailing empty pieces, "a," yields only 'a'.
	 */
	private static String toQuotedList(String values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values.split(",")) {
			String item = v.trim();
			if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
				item = item.substring(1, item.length() - 1);
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(item.replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	@Override
	public JSONObject execute(JSONObject  jsonMsgHeader, JSONTransaction jsonTX, Transaction tx)throws Exception {
		List<Map<String, Object>> loanLists=new ArrayList<Map<String, Object>>();//定义查询集合对象
		Map<String, Object> loanMaps = new HashMap<String, Object>();					
		JSONObject json;
		ASResultSet rs=null;
		ASResultSet xq = null;
 								
			String putOutNo = DataConvert.toString(jsonMsgHeader.getString("putOutNo"));//借据号
			String contractSerialNo = DataConvert.toString(jsonMsgHeader.getString("contractSerialNo"));//业务合同流水号
			String applySerialNo = DataConvert.toString(jsonMsgHeader.getString("applySerialNo"));//申请流水号
			String customerId = DataConvert.toString(jsonMsgHeader.getString("customerId"));//客户编号
			String certId = DataConvert.toString(jsonMsgHeader.getString("certId"));//证件号
			String customerName = DataConvert.toString(jsonMsgHeader.getString("customerName"));//客户名称
			
			String pageNumber = DataConvert.toString(jsonMsgHeader.getString("pageNumber"));//页码
			String pageSize = DataConvert.toString(jsonMsgHeader.getString("pageSize"));//每页记录数
			String orderBy = DataConvert.toRealString(jsonMsgHeader.getString("orderBy"));//排序字段
			if(putOutNo==null) putOutNo="";
			if(contractSerialNo==null) contractSerialNo="";
			if(applySerialNo==null) applySerialNo="";
			if(customerId==null) customerId="";
			if(certId==null) certId="";
			if(customerName==null) customerName="";
			
			/**分页***/
			int pageIndex = Integer.parseInt(pageNumber);//第几页
			// Both page fields must parse as integers; a missing or non-numeric value throws
			// before the try block, so the caller gets the exception rather than an F00000 reply.
			int pageCount = Integer.parseInt(pageSize);//每页条数
		
			// The bounds are exclusive: pageNumber 2 with pageSize 10 gives rowNoMin 10 and
			// rowNoMax 21, so rows 11 through 20 are returned.
			int rowNoMin = ((pageIndex - 1) * pageCount) ;//最小行号
			int rowNoMax = (pageIndex * pageCount) + 1;//最大行号
			
			
			StringBuffer asql = new StringBuffer();	 //定义查询SQL
			StringBuffer countSql = new StringBuffer();
			asql.append("select lb.putOutNo, ")
				.append("bp.contractSerialNo, bp.applySerialNo, bp.bar_code_no as barCodeNo, lb.customerId, ")
				.append("lb.BusinessType,lb.loanTerm, lb.sTerm, lb.businessSum, ")
				.append("lb.normalBalance, lb.executeRate, lb.orgId, lb.bankCodeNo, ")
				.append("(select ItemName from Code_Library WHERE codeno='LoanStatus' AND ItemNo=lb.loanstatus) as loanStatusName, ")
				.append("lb.finishDate,rownum rowno ")
				.append("from loan_balance lb,business_putout bp,ind_info ii ")
				.append("where lb.putOutno=bp.serialno and lb.customerid=ii.customerid  ");
			// The count query receives every filter below but no ordering or paging, so total is
			// the size of the whole filtered set.
			countSql.append("select count(1) as total ")
			.append("from loan_balance lb,business_putout bp,ind_info ii ")
			.append("where lb.putOutno=bp.serialno and lb.customerid=ii.customerid ");
			if(!"".equals(putOutNo)){//借据号查询
				asql.append(" and lb.putOutno='"+putOutNo.replace("'", "''")+"' ");
				countSql.append(" and lb.putOutno='"+putOutNo.replace("'", "''")+"' ");
			}
			if(!"".equals(contractSerialNo)){//业务合同流水号
				asql.append(" and bp.contractSerialno='"+contractSerialNo.replace("'", "''")+"' ");
				countSql.append(" and bp.contractSerialno='"+contractSerialNo.replace("'", "''")+"' ");
			}
			if(!"".equals(applySerialNo)){//申请流水号
				asql.append(" and bp.applySerialno='"+applySerialNo.replace("'", "''")+"' ");
				countSql.append(" and bp.applySerialno='"+applySerialNo.replace("'", "''")+"' ");
			}
			// customerId may hold several comma-separated ids, matched through an IN list.
			if(!"".equals(customerId)){//客户编号
				String customerIdList = toQuotedList(customerId);
				asql.append(" and lb.customerId in ("+customerIdList+") ");
				countSql.append(" and lb.customerId in ("+customerIdList+") ");
			}
			if(!"".equals(certId)){//证件号
				asql.append(" and ii.certId='"+certId.replace("'", "''")+"' ");
				countSql.append(" and ii.certId='"+certId.replace("'", "''")+"' ");
			}
			// This is a substring match, so % or _ typed in the name also act as wildcards.
			if(!"".equals(customerName)){//客户名称
				asql.append(" and lb.customerName like'%"+customerName.replace("'", "''")+"%' ");
				countSql.append(" and lb.customerName like'%"+customerName.replace("'", "''")+"%' ");
			}
			// Oracle assigns rownum before a query's own order by, so ordering is applied in this
			// inner wrapper and page numbers are given out in an outer one.
			asql.insert(0, "select t.* from ( ").append(" ) t ");
			if(StringUtils.isNotBlank(orderBy)){				//判断是否有排序条件
				// A non-matching orderBy throws outside the try block, so it propagates instead of
				// producing an error reply.
				if(!ORDER_BY_PATTERN.matcher(orderBy).matches()){
					throw new IllegalArgumentException("orderBy");
				}
				asql.append(" order by ").append(orderBy).append(" ");
			}
			// The outer layer numbers the ordered rows as pagerowno, keeps those between the
			// bounds and sorts by that number so page order follows the requested ordering.
			asql.insert(0, "select p.* from (select t.*, rownum pagerowno from ( ").append(" ) t) p where ");
			asql.append(" p.pagerowno>"+rowNoMin+" and p.pagerowno<"+rowNoMax+" order by p.pagerowno ");
			try {					
				Map<String, Object> rsMap = new HashMap<String, Object>();
				rs = tx.getASResultSet(asql.toString());//执行查询
 				// Both result sets are held in fields visible to finally, so whichever was opened
 				// gets closed even if the other query fails.
 				xq = tx.getASResultSet(countSql.toString());//查询获得总数
				//组装查询结果使用
				while(rs.next()){
					Map<String, Object> loanRecord = new HashMap<String, Object>();
					loanRecord.put("putOutNo", DataConvert.toString(rs.getString("putOutNo")));//借据号
					loanRecord.put("contractSerialNo", DataConvert.toString(rs.getString("contractSerialNo")));//业务合同流水号
					loanRecord.put("applySerialNo", DataConvert.toString(rs.getString("applySerialNo")));//申请流水号
					loanRecord.put("barCodeNo", DataConvert.toString(rs.getString("barCodeNo")));//条码编号
					loanRecord.put("customerId", DataConvert.toString(rs.getString("customerId")));//客户编号
					loanRecord.put("businessType", DataConvert.toString(rs.getString("businessType")));//业务品种
					loanRecord.put("loanTerm", DataConvert.toString(rs.getString("loanTerm")));//贷款期限
					loanRecord.put("sterm", DataConvert.toString(rs.getString("sTerm")));//当前期次
					loanRecord.put("businessSum", DataConvert.toString(rs.getString("businessSum")));//贷款金额
					loanRecord.put("normalBalance", DataConvert.toString(rs.getString("normalBalance")));//正常本金余额
					loanRecord.put("executeRate", DataConvert.toString(rs.getString("executeRate")));//执行利率
					loanRecord.put("orgId", DataConvert.toString(rs.getString("orgId")));//经办机构
					loanRecord.put("bankCodeNo", DataConvert.toString(rs.getString("bankCodeNo")));//开户行银行代码
					loanRecord.put("loanStatusName", DataConvert.toString(rs.getString("loanStatusName")));//借据状态描述
					// Slashes become hyphens, so a yyyy/MM/dd value is returned as yyyy-MM-dd.
					loanRecord.put("finishDate", DataConvert.toString(rs.getString("finishDate")).replace("/","-"));//借据到期日
					loanLists.add(loanRecord);
				}
				
				// The count query yields one row; if it yields none, data has no total key.
				while(xq.next()){
					rsMap.put("total", DataConvert.toString(xq.getString("total")));
				}
				rsMap.put("rows", loanLists);
				loanMaps.put("RetCode", "SUC000");
				loanMaps.put("RetMsg", "successed");
				loanMaps.put("data", rsMap);
				json=new JSONObject(loanMaps);
			} catch (Exception e) {
				loanMaps.put("RetCode", "F00000");
				loanMaps.put("RetMsg", "failed");
				loanMaps.put("data", "");
				json=new JSONObject(loanMaps);
			}finally{
				if(rs!=null){
					rs.close();
				}
				if(xq!=null){
					xq.close();
				}
			}
			return json;
	
    	
		}
	}

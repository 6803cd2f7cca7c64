/*
 * Returns one page of loan repayment schedule entries as JSON, covering only entries whose pay
 * date is not after the current deduction date in ploan_setup or whose aheadnum is non-zero.
 * Optional put-out number, pay date and accounting date filters narrow both a paged row query and
 * an unpaged count query. Dates arrive with dashes, are compared with slashes and go back out with
 * dashes. The row query is wrapped so a requested sort runs before rows are numbered for the page
 * window.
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

//还款计划
public class QueryLoanBackHistory implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject json, JSONTransaction  jst,Transaction tx) throws Exception {
		ASResultSet rs = null,rsTotal = null ;
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String putOutNo =DataConvert.toString(json.getString("putOutNo"));//借据号
		// json.getString throws when the key is absent, so payDate and accDate must be present
		// even when empty; a dash-separated date is turned into the slash-separated form the where
		// clause compares against.
		String payDate =DataConvert.toString(json.getString("payDate").replace("-", "/"));//日期
		String accDate =DataConvert.toString(json.getString("accDate").replace("-", "/"));//日期
		String pageNumber =DataConvert.toString(json.getString("pageNumber"));//当前页码
		String pageSize =DataConvert.toString(json.getString("pageSize"));//每页条数	
		String orderBy =DataConvert.toRealString(json.getString("orderBy"));//排序字段
		if(putOutNo == null)putOutNo = "";
		if(payDate == null)payDate = "";
		if(accDate == null)accDate = "";
		// 转义单引号，防止拼接SQL注入
		putOutNo = putOutNo.replace("'", "''");
		payDate = payDate.replace("'", "''");
		accDate = accDate.replace("'", "''");
		// Non-numeric paging values throw here, outside the try, so the caller sees the exception
		// rather than an F00000 reply.
		int pn= Integer.parseInt(pageNumber); // 当前页
		int sz= Integer.parseInt(pageSize);// 每页记录数
		// For page 1 of size 15, start is 0 and end is 16, keeping rn 1 through 15.
		int start=(pn-1)*sz;
		int end=pn*sz+1;

		StringBuilder sql = new StringBuilder();
		// The base condition is wrapped in parentheses so each filter below can follow with a
		// plain and without binding to only one side of the or.
		sql.append(" select ls.*,getItemName('PayOffFlag',ls.PayOffFlag) as payOffFlagName,rownum as rowno from loanback_status ls") 
		.append(" where ")
		.append(" (LS.Paydate <= (select curdeductdate from ploan_setup) ")
		.append(" or ls.aheadnum !=0) ");
		
		// The count repeats the base condition and the filters without paging, so total is every
		// matching schedule entry.
		StringBuilder counter = new StringBuilder();
		counter.append(" select count(1) as total from loanback_status ls where ")
		.append(" (LS.Paydate <= (select curdeductdate from ploan_setup) ")
		.append(" or ls.aheadnum !=0) ");
		if(StringUtils.isNotBlank(putOutNo)){
			sql.append("and ls.PutOutNo='"+putOutNo+"' ");
			counter.append("and ls.PutOutNo='"+putOutNo+"' ");
		}
		if(StringUtils.isNotBlank(payDate)){
			sql.append("and ls.payDate='"+payDate+"' ");
			counter.append("and ls.payDate='"+payDate+"' ");
		}
		if(StringUtils.isNotBlank(accDate)){
			sql.append("and ls.AccDate='"+accDate+"' ");
			counter.append("and ls.AccDate='"+accDate+"' ");
		}
		StringBuilder totalSql = new StringBuilder();
		// Three layers: the innermost select t.* takes the optional sort, the s layer numbers the
		// sorted rows as rn, and the outer select keeps the rn window; the rowno from the first
		// query is numbered before any sort.
		totalSql = totalSql.append("select t.* from (select s.*,rownum as rn from (select t.* from (").append(sql).append(")").append(" t");
		// 排序字段只允许字段名、逗号和空白
		if(StringUtils.isNotBlank(orderBy) && orderBy.matches("[\\w.,\\s]+")){
			totalSql.append(" order by "+orderBy+" ");
		}
		totalSql.append(") s) t where t.rn>"+start+" and t.rn<"+end+" ");
		try{
			Map<String,Object> map = new HashMap<String,Object>();
			// Both result sets belong to the caller's transaction and are closed in finally
			// however the method exits.
			rs = tx.getASResultSet(totalSql.toString());
			rsTotal = tx.getASResultSet(counter.toString());
			Map<String, String> row = null;
			while (rs.next()) {
				row = new HashMap<String, String>();
				row.put("putOutNo", DataConvert.toString(rs.getString("PutOutNo")));
				row.put("sTerm", DataConvert.toString(rs.getString("STerm")));
				// Slashes in the returned dates are turned back into dashes, matching the form the
				// request used.
				row.put("payDate", DataConvert.toString(rs.getString("PayDate")).replace("/", "-"));
				row.put("accDate", DataConvert.toString(rs.getString("AccDate")).replace("/", "-"));
				row.put("payOverdueCorp", DataConvert.toString(rs.getString("PayOverdueCorp")));
				row.put("actualOverdueCorp", DataConvert.toString(rs.getString("ActualOverdueCorp")));
				row.put("payInte", DataConvert.toString(rs.getString("PayInte")));
				row.put("actualInte", DataConvert.toString(rs.getString("ActualInte")));
				row.put("payInnerInteFine", DataConvert.toString(rs.getString("PayInnerInteFine")));
				row.put("actualInnerInteFine", DataConvert.toString(rs.getString("ActualInnerInteFine")));
				row.put("payOutInteFine", DataConvert.toString(rs.getString("PayOutInteFine")));
				row.put("actualOutInteFine", DataConvert.toString(rs.getString("ActualOutInteFine")));
				row.put("payAmount1", DataConvert.toString(rs.getString("PayAmount1")));
				row.put("actualPayAmount1", DataConvert.toString(rs.getString("ActualPayAmount1")));
				row.put("payOffFlag", DataConvert.toString(rs.getString("PayoffFlag")));
				row.put("payOffFlagName", DataConvert.toString(rs.getString("payOffFlagName")));
				data.add(row);
			}
			// A count without grouping gives one row, so total is set once.
			while(rsTotal.next()){
				map.put("total", DataConvert.toString(rsTotal.getString("total")));
			}
			map.put("rows", data);//数据
			rtnMap.put("RetCode", "SUC000");
			rtnMap.put("RetMsg", "successed");
			rtnMap.put("data", map);
			return new JSONObject(rtnMap);
		} catch (Exception e) {
			rtnMap.put("RetCode", "F00000");
			rtnMap.put("RetMsg", "failed");
			rtnMap.put("data", "");
			return new JSONObject(rtnMap);
		}finally {
			if(rs!=null)rs.close();
			if(rsTotal!=null)rsTotal.close();
		}
	}	
}

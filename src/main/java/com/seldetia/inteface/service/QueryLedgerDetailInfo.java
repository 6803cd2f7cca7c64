/*
 * Serves one page of ledger detail rows as JSON, filtered by any non-blank bill number, put-out
 * number, subject number and account set taken from the request. The same filters go into a row
 * query and into a count query, so the returned total matches the rows that paging walks through.
 * The row query is wrapped twice so that the requested sort runs before the database's rownum
 * numbers rows for the page window. A failure while running the queries becomes a failure code
 * rather than an exception, while bad paging input throws before that point.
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

//分户账明细查询
public class QueryLedgerDetailInfo implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject json, JSONTransaction  jst,Transaction tx) throws Exception {
		ASResultSet rs = null,rsTotal = null ;
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String billNo =DataConvert.toRealString(json.getString("billNo"));//借据号
		String putOutNo =DataConvert.toRealString(json.getString("putOutNo"));//借据号
		String subjectNo =DataConvert.toRealString(json.getString("subjectNo"));//二级科目
		String accountSet =DataConvert.toRealString(json.getString("accountSet"));//核算集号
		String pageNumber =DataConvert.toRealString(json.getString("pageNumber"));//当前页码
		String pageSize =DataConvert.toRealString(json.getString("pageSize"));//每页条数
		String orderBy =DataConvert.toRealString(json.getString("orderBy"));//排序字段
		// A null field becomes an empty string so the quote escaping below never calls replace on
		// null, and the blank checks later leave such a field out of the filters.
		if(billNo == null)billNo = "";
		if(putOutNo == null)putOutNo = "";
		if(subjectNo == null)subjectNo = "";
		if(accountSet == null)accountSet = "";
		// 转义单引号，防止拼接SQL注入
		billNo = billNo.replace("'", "''");
		putOutNo = putOutNo.replace("'", "''");
		subjectNo = subjectNo.replace("'", "''");
		accountSet = accountSet.replace("'", "''");
		// parseInt runs outside the try block, so a non-numeric pageNumber or pageSize throws to
		// the caller instead of producing the F00000 reply.
		int pn= Integer.parseInt( pageNumber); // 当前页
		int sz= Integer.parseInt( pageSize);// 每页记录数
		// start and end are exclusive bounds on the row number: pageNumber 2 with pageSize 10
		// gives start 10 and end 21, so rows 11 through 20 are kept.
		int start=(pn-1)*sz;
		int end=pn*sz+1;
		
		StringBuilder sql = new StringBuilder();
		// The where 1=1 lets each optional filter below be added with a leading and, whether or
		// not an earlier filter was added.
		sql.append(" select ")
			.append(" ld.SubjectNo,getSubjectName(ld.SubjectNo) as SubjectName,")
			.append("ld.CreditAmt,ld.DebitAmt,ld.occurTime,ld.occurDate,  ")
			.append(" accountSet,getItemName('AccountSet',ld.AccountSet) as  accountSetName,")
			.append(" rownum rowno from  Ledger_Detail ld where 1=1 ");
		
		// The count query carries the same filters but no sort or paging, so total is the full
		// number of matching rows, not the size of the page.
		StringBuilder counter = new StringBuilder();
		counter.append(" select count(1) as total ")
			   .append("from  Ledger_Detail ld where 1=1 "); 
		if(StringUtils.isNotBlank(billNo)){
			sql.append(" and ld.BillNo='"+billNo+"' ");
			counter.append(" and ld.BillNo='"+billNo+"'");
		}
		if(StringUtils.isNotBlank(putOutNo)){
			sql.append(" and ld.PutOutNo='"+putOutNo+"' ");
			counter.append(" and ld.PutOutNo='"+putOutNo+"' ");	
		}
		if(StringUtils.isNotBlank(subjectNo)){
			sql.append(" and ld.SubjectNo='"+subjectNo+"' ");
			counter.append(" and ld.SubjectNo='"+subjectNo+"' ");	
		}
		if(StringUtils.isNotBlank(accountSet)){
			sql.append(" and ld.accountSet='"+accountSet+"' ");
			counter.append(" and ld.accountSet='"+accountSet+"' ");	
		}
		StringBuilder totalSql = new StringBuilder();
		totalSql = totalSql.append("select t.* from ( ").append(sql).append(") t ");
		// 排序字段只允许字段名、逗号和空白
		if(StringUtils.isNotBlank(orderBy) && orderBy.matches("[\\w.,\\s]+")){
			totalSql.append(" order by "+orderBy+" ");
		}
		// Row numbers are assigned in this middle layer, after the inner sort, so the rn window
		// below cuts the sorted list; the rowno in the first query is numbered before sorting and
		// does not drive paging.
		totalSql.insert(0, "select t.* from ( select t.*, rownum rn from ( ").append(") t ) t ");
		totalSql.append(" where t.rn>"+start+" and t.rn<"+end+" order by t.rn ");
		try{
			//数据封装
			Map<String, Object> map = new HashMap<String, Object>();
			// Both queries run on the caller's transaction; the result sets are closed in the
			// finally block whether the method returns normally or from the catch.
			rs = tx.getASResultSet(totalSql.toString());
			rsTotal = tx.getASResultSet(counter.toString());
			Map<String, String> row = null;
			while (rs.next()) {
				row = new HashMap<String, String>();
				row.put("subjectNo", DataConvert.toString(rs.getString("SubjectNo")));
				row.put("subjectName", DataConvert.toString(rs.getString("SubjectName")));
				row.put("creditAmt", DataConvert.toString(rs.getString("CreditAmt")));
				row.put("debitAmt", DataConvert.toString(rs.getString("DebitAmt")));
				// Slashes in the returned date become dashes in the reply.
				row.put("occurDate", DataConvert.toString(rs.getString("OccurDate")).replace("/", "-"));
				row.put("occurTime", DataConvert.toString(rs.getString("OccurTime")));
				row.put("accountSet", DataConvert.toString(rs.getString("accountSet")));
				row.put("accountSetName", DataConvert.toString(rs.getString("accountSetName")));
				data.add(row);
			}
			map.put("rows", data);//数据
			// A count without grouping yields one row, so total is set once.
			while(rsTotal.next()){
				map.put("total", DataConvert.toString(rsTotal.getString("total")));
			}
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

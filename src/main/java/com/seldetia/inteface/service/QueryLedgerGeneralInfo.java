/*
 * Returns one page of general ledger rows as JSON, filtered by any non-blank put-out number,
 * subject number and account set. Each row joins the stored balances and codes with names looked
 * up through getItemName and a bank name from cl_info_p. The filters are built into both a paged
 * row query and an unpaged count query, and the row query is wrapped so the requested sort runs
 * before rows are numbered for paging. Query failures come back as a failure code; malformed
 * paging values throw before the queries run.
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

//总账信息查询
public class QueryLedgerGeneralInfo implements IJSONExecuteUnit{
	@Override
	public JSONObject execute(JSONObject json, JSONTransaction  jst,Transaction tx) throws Exception {
		ASResultSet rs = null,rsTotal = null ;
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		Map<String, Object> rtnMap = new HashMap<String, Object>();
		String putOutNo =DataConvert.toRealString(json.getString("putOutNo"));//借据号
		String subjectNo =DataConvert.toRealString(json.getString("subjectNo"));//二级科目
		String accountSet =DataConvert.toRealString(json.getString("accountSet"));//核算集号
		String pageNumber =DataConvert.toRealString(json.getString("pageNumber"));//当前页码
		String pageSize =DataConvert.toRealString(json.getString("pageSize"));//每页条数
		String orderBy =DataConvert.toRealString(json.getString("orderBy"));//排序字段
		// A null field becomes an empty string so the quote escaping below never calls replace on
		// null, and the blank checks later leave it out of the filters.
		if(putOutNo == null)putOutNo = "";
		if(subjectNo == null)subjectNo = "";
		if(accountSet == null)accountSet = "";
		// 转义单引号，防止拼接SQL注入
		putOutNo = putOutNo.replace("'", "''");
		subjectNo = subjectNo.replace("'", "''");
		accountSet = accountSet.replace("'", "''");
		// A non-numeric page number or size throws NumberFormatException here, outside the try, so
		// it reaches the caller rather than the F00000 reply.
		int pn= Integer.parseInt( pageNumber); // 当前页
		int sz= Integer.parseInt( pageSize);// 每页记录数
		// Page 3 of size 20 gives start 40 and end 61, so the window keeps rn 41 through 60.
		int start=(pn-1)*sz;
		int end=pn*sz+1;
		StringBuilder sql = new StringBuilder();
		// The BankCodeName subquery expects at most one cl_info_p row per lineid, since a scalar
		// subquery returning several rows makes the query fail and the catch reply with F00000.
		sql.append(" select PutOutNo,Currency,getItemName('Currency',Currency) as currencyName,SubjectNo,SubjectName,CreditBalance,DebitBalance,")
			.append("OrgID,BankCodeNo,(select cltypename from cl_info_p where lineid = BankCodeNo) as BankCodeName,AccountSet,getItemName('AccountSet',AccountSet) as ")
			.append(" AccountSetName,Direction,")
			.append("rownum as rowno from Ledger_General where 1=1");
		
		// The count shares every filter but none of the sorting or paging, so total counts all
		// matches.
		StringBuilder counter = new StringBuilder();
		counter.append(" select count(1) as total ")
			   .append("from Ledger_General where 1=1 "); 
		
		if(StringUtils.isNotBlank(putOutNo)){
			sql.append(" and PutOutNO = '")
			   .append(putOutNo+"' ");
			counter.append(" and PutOutNO = '")
			       .append(putOutNo+"' ");	
		}
		if(StringUtils.isNotBlank(subjectNo)){
			sql.append(" and SubjectNo = '")
			.append(subjectNo+"' ");
			counter.append(" and SubjectNo = '")
			.append(subjectNo+"' ");	
		}
		// Unlike the put-out and subject filters, accountSet is matched against the itemdescribe
		// text of AccountSet entries in code_library, and every item number with that description
		// is accepted.
		if(StringUtils.isNotBlank(accountSet)){
			sql.append(" and AccountSet in (")
			.append("select cl.itemno from code_library cl where cl.codeno='AccountSet' ")
			.append("and cl.itemdescribe='"+accountSet+"') ");
			counter.append(" and AccountSet in (")
			.append("select cl.itemno from code_library cl where cl.codeno='AccountSet' ")
			.append("and cl.itemdescribe='"+accountSet+"') ");	
		}
		StringBuilder totalSql = new StringBuilder();
		totalSql = totalSql.append("select t.* from (").append(sql).append(") t ");
		// 排序字段只允许字段名、逗号和空白
		if(StringUtils.isNotBlank(orderBy) && orderBy.matches("[\\w.,\\s]+")){
			totalSql.append(" order by "+orderBy+" ");
		}
		// rownum is numbered in this middle layer after the sort, so the rn range picks the right
		// slice of the sorted rows; the inner rowno is numbered before sorting.
		totalSql.insert(0, "select t.* from (select t.*,rownum as rn from (").append(") t) t ");
		totalSql.append(" where t.rn>"+start+" and t.rn<"+end+" order by t.rn ");
		try{
			//数据封装
			Map<String, Object> map = new HashMap<String, Object>();
			// Both result sets come from the caller's transaction and are closed in finally, on
			// success and on failure alike.
			rs = tx.getASResultSet(totalSql.toString());
			rsTotal = tx.getASResultSet(counter.toString());
			Map<String, String> row = null;
			while (rs.next()) {
				row = new HashMap<String, String>();
				row.put("putOutNo", DataConvert.toString(rs.getString("PutOutNo")));
				row.put("currency", DataConvert.toString(rs.getString("Currency")));
				row.put("currencyName", DataConvert.toString(rs.getString("currencyName")));
				row.put("subjectNo", DataConvert.toString(rs.getString("SubjectNo")));
				row.put("subjectName", DataConvert.toString(rs.getString("SubjectName")));
				row.put("creditBalance", DataConvert.toString(rs.getString("CreditBalance")));
				row.put("debitBalance", DataConvert.toString(rs.getString("DebitBalance")));
				row.put("orgId", DataConvert.toString(rs.getString("OrgID")));
				row.put("bankCodeNo", DataConvert.toString(rs.getString("BankCodeNo")));
				row.put("accountSet", DataConvert.toString(rs.getString("AccountSet")));
				row.put("accountSetName", DataConvert.toString(rs.getString("AccountSetName")));
				row.put("direction", DataConvert.toString(rs.getString("Direction")));
				data.add(row);
			}
			// A count without grouping yields one row, so total is set exactly once.
			while(rsTotal.next()){
				map.put("total", DataConvert.toString(rsTotal.getString("total")));
			}
			map.put("rows", data);//数据
			rtnMap.put("RetCode", "SUC000");
			rtnMap.put("RetMsg", "处理成功");
			rtnMap.put("data", map);
			return new JSONObject(rtnMap);
		} catch (Exception e) {
			rtnMap.put("RetCode", "F00000");
			rtnMap.put("RetMsg", "处理失败");
			rtnMap.put("data", "");
			return new JSONObject(rtnMap);
		}finally {
			if(rs!=null)rs.close();
			if(rsTotal!=null)rsTotal.close();
		}
	}
	
}

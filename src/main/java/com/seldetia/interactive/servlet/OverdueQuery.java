/*
 * Pages through overdue loans for one channel and returns them as JSON, ten rows per page. The
 * method reads the request keys, builds one Oracle query, runs it on a connection from
 * StringTools, and turns each row into a map in OverdueList. With neither CertId nor CustomerName
 * given, every overdue loan of the channel is listed. Otherwise the query is narrowed to one
 * customer by certificate id or by full name. Both paths return RetCode SUC000, and any exception
 * gives F00001 after the result set is closed and the connection dropped.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class OverdueQuery {
	/**
	 * 不良贷款客户查询
	 * */	                                                                   
	@SuppressWarnings("unchecked")
	public JSONObject handel(HttpServletRequest request_p, JSONObject json_p) throws Exception {
		JSONObject json = new JSONObject();
		List overdueList = new ArrayList();
		String ChannelCode = "";// 渠道类型
		String CertId = "";// 证件号
		String customername = "";
		int pageNumber = 1;//页码
		
		//取得输入参数
		Iterator<?> it = json_p.keys();
		// Only the four known keys are copied, and other keys are ignored; a key that is absent
		// keeps its default, so a request without PageNumber gets page 1.
		while(it.hasNext()){
			String key = it.next().toString();
			if(json_p.get(key) == null) continue;
			if("CertId".equals(key)){
				CertId = DataConvert.toString(json_p.getString(key));
			}else if("ChannelCode".equals(key)){
				ChannelCode = DataConvert.toString(json_p.getString(key));
			}else if("PageNumber".equals(key)){
				pageNumber = DataConvert.toInt(json_p.getString(key));
			}else if("CustomerName".equals(key)){
				customername = DataConvert.toString(json_p.getString(key));
			}
		}
		// Row offset before the page; PageNumber 3 gives 20, so rows 21 to 30 are kept, while
		// PageNumber 0 gives -10 and the range -9..0 matches no rownum.
		int currPageNumber = (pageNumber-1)*10;

		Transaction Sqlca = StringTools.getSqlca();// 数据库连接
		ASResultSet rs = null;
		String sSql = "";// 存放Sql语句
		String businessDate = "";// 取出系统营业日期
		
		String customerName = "";// 客户名称
		String bussinessType = "";// 产品类型
		String putOutNo = "";// 贷款台账编号
		String overdueDay = "";// 逾期天数
		String overdueAmount = "";// 逾期金额
		// 取系统营业日期
		businessDate = SystemConfig.getBusinessDate();
		// Always two decimals but no forced leading digit, so 1234.5 becomes "1234.50" and 0.5
		// becomes ".50".
		DecimalFormat rateformat = new DecimalFormat("#.00");
		try {
			// This path runs only when both customer keys are empty; the else path therefore
			// always has at least one filter to append.
			if ("".equals(CertId) && "".equals(customername)) {// 参数不完整

				// Overduesum adds, over the unpaid installments due before the business date, each
				// due-minus-paid difference, plus the loan's own overdue fines with null counted
				// as 0. Overduedays is the business date minus the pay date of the lowest unpaid
				// overdue term. The sort sits in subquery tp and the outer rownum numbers rows
				// after it, because Oracle assigns rownum before ORDER BY within one query.
				sSql = "select zh.* from (select rownum as id,tp.customername,tp.businesstype," +
						"tp.putoutno,tp.overduesum,tp.overduedays from" +
						" (select rownum as id,lb.customername, lb.businesstype,lb.putoutno," +
						"(select (Sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+" +
						"ls.payinnerinte-ls.actualinnerinte +ls.payoutinte-ls.actualoutinte+" +
						"ls.PayinnerInteFine-ls.actualinnerintefine+" +
						"ls.PayOutInteFine-ls.actualoutintefine+" +
						"ls.payamount1- ls.actualpayamount1)+nvl(lb.overdueinnerintefine,0)" +
						"+nvl(lb.overdueoutintefine,0)) as overduesum from loanback_status ls" +
						" where ls.putoutno = lb.putoutno" +
						" and ls.payoffflag = '0' and ls.paydate < '"+ businessDate +"') as overduesum,"+
						"(select to_date('"+ businessDate + "','yyyy/MM/dd')-to_date(ls1.paydate,'yyyy/MM/dd') from"+
						" loanback_status ls1 where ls1.putoutno = lb.putoutno "+
						"and ls1.sterm =(select min(sterm) from loanback_status ls where " +
						" ls.putoutno = lb.putoutno and ls.payoffflag = '0' and ls.paydate < '" +
						businessDate +"')) as overduedays " +
						"from loan_balance"+" lb,business_contract bc,business_apply ba,ind_info ii" +
						" where ba.channel = '"+ escapeSql(ChannelCode) + "' and bc.relativeserialno "+
						"= ba.serialno "+
						"and lb.contractserialno = bc.serialno "+
						"and ii.customerid = lb.customerid and exists "+
						"(select 1 from loanback_status ls where ls.putoutno = lb.putoutno" +
						" and ls.payoffflag = '0' "+
						"and ls.paydate < '" +
						businessDate +"') order by overduedays) tp) zh where zh.id >= 1+"+currPageNumber+" and zh.id<=10+"+currPageNumber+"";
				// The getString calls below read the aliases customername, businesstype, putoutno,
				// overduesum and overduedays, so renaming a column in the SQL breaks them.
				rs = Sqlca.getASResultSet(sSql);
				while (rs.next()) {
					Map map = new HashMap();
					customerName = DataConvert.toString(rs.getString("customername"));
					bussinessType = DataConvert.toString(rs.getString("businesstype"));
					putOutNo = DataConvert.toString(rs.getString("putoutno"));
					// The amount comes back from SQL unformatted and is rounded here by
					// rateformat.
					overdueAmount = rateformat.format(DataConvert.toDouble(rs.getString("overduesum")));
					overdueDay = DataConvert.toString(rs.getString("overduedays"));
					// 组织进入输出的json结构之中
					map.put("CustomerName", customerName);
					map.put("BusinessType", bussinessType);
					map.put("OverdueAmount", overdueAmount);
					map.put("OverdueDay", overdueDay);
					overdueList.add(map);
				}
				if (rs != null) {
					rs.close();
				}
				
				// 组织进入输出的json结构之中
				json.put("RetCode", "SUC000");
				json.put("RetMsg", "");
				json.put("OverdueList", overdueList);

			} else {// 查询是否在系统贷款余额表(loan_balance)中存在
					// 且判断是否存在逾期贷款
				sSql = "select zh.* from (select rownum as id,tp.customername,tp.businesstype," +
						"tp.putoutno,tp.overduesum,tp.overduedays from " +
						"(select lb.customername,lb.businesstype, lb.putoutno," +
						"(select (Sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+" +
						"ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+"+
						" ls.PayinnerInteFine-ls.actualinnerintefine+" +
						"ls.PayOutInteFine-ls.actualoutintefine+" +
						"ls.payamount1-ls.actualpayamount1)+nvl(lb.overdueinnerintefine,0)+" +
						"nvl(lb.overdueoutintefine,0)) "+
						"as overduesum from loanback_status ls where " +
						"ls.putoutno = lb.putoutno" +
						" and ls.payoffflag = '0' "+
						"and ls.paydate < '" +
						businessDate +"') as overduesum,"+
						"(select "+ "to_date('"+ businessDate + "','yyyy/MM/dd')-to_date(ls1.paydate,'yyyy/MM/dd') from" +
						" loanback_status ls1 "+
						"where ls1.putoutno = lb.putoutno "+
						"and ls1.sterm =(select min(sterm) from loanback_status ls where " +
						"ls.putoutno = lb.putoutno and ls.payoffflag = '0' and ls.paydate <"+
						" '"+businessDate +"')) as overduedays "+
						"from loan_balance lb,business_contract bc,business_apply ba,ind_info ii "+
						"where ba.channel = '"+ escapeSql(ChannelCode) +"' "+
						"and bc.relativeserialno = ba.serialno "+
						"and lb.contractserialno = bc.serialno "+
						"and ii.customerid = lb.customerid and";
			// CertId wins when both are given, and CustomerName is then ignored; each branch opens
			// the exists subquery that the next statement closes.
			if(!"".equals(CertId)){
				sSql =sSql+" ii.certid = '"+escapeSql(CertId)+"' and exists (select 1 from loanback_status" +
						" ls where ls.putoutno = lb.putoutno "+
						"and ls.payoffflag = '0'";
			}else if(!"".equals(customername)){
				sSql =sSql+" ii.fullname = '"+escapeSql(customername)+"' and exists (select 1 from loanback_status" +
						" ls where ls.putoutno = lb.putoutno "+
						"and ls.payoffflag = '0'";
			}
			// Closes the exists clause with the date bound, then sets the sort and the same
			// ten-row window as the unfiltered path.
			sSql = sSql +" and ls.paydate < '"+businessDate+"') order by overduedays) tp) zh where zh.id >= 1+"+currPageNumber+" and zh.id<=10+"+currPageNumber+"";
				rs = Sqlca.getASResultSet(sSql);
				while (rs.next()) {
					Map map = new HashMap();
					customerName = DataConvert.toString(rs
							.getString("customername"));
					bussinessType = DataConvert.toString(rs
							.getString("businesstype"));
					putOutNo = DataConvert.toString(rs.getString("putoutno"));
					overdueAmount = rateformat.format(DataConvert.toDouble(rs.getString("overduesum")));
					overdueDay = DataConvert.toString(rs
							.getString("overduedays"));
					// 组织进入输出的json结构之中
					map.put("CustomerName", customerName);
					map.put("BusinessType", bussinessType);
					map.put("OverdueAmount", overdueAmount);
					map.put("OverdueDay", overdueDay);
					overdueList.add(map);
				}
				if (rs != null) {
					rs.close();
				}

				// 组织进入输出的json结构之中
				json.put("RetCode", "SUC000");
				json.put("RetMsg", "");
				json.put("OverdueList", overdueList);

			}
			// The connection is only dropped here on success; the catch block drops it on failure.
			Sqlca.disConnect();
		} catch (Exception e) {
			// 有异常时关闭结果集并断开连接
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			Sqlca.disConnect();
			// 组织进入输出的json结构之中
			json.put("RetCode", "F00001");
			// A failure leaves OverdueList out of the response, and only the code and the message
			// are set.
			json.put("RetMsg", "系统出现故障,请稍后再查询!");
			e.printStackTrace();
		}
		return json;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its SQL literal, so a'b becomes
		// a''b; null is returned as is.
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Builds the list of conclusion options for a survey, grouped by title. execute takes the customer
 * type from clientType, or from Survey_Report.Employeetype for applyNo when clientType is empty.
 * Type 010 selects seven code_library families; any other type selects the three families whose
 * names end in 1. getCodeMap turns the ordered rows into title groups. The result is returned
 * directly as a JSON object holding code, msg and list, without using JSONTxn.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提供客户结论选项
 * 
 */
public class GetConclusion implements IJSONExecuteUnit {

	@Override
	public JSONObject execute(JSONObject JSONReq, JSONTransaction JSONTxn,
			Transaction conn) throws Exception {

		String applyNo = JSONVAL.getString("applyNo", JSONReq);// 获取请求参数：调查流水号
		String clientType = JSONVAL.getString("clientType", JSONReq);// 客户类型
		String employeetype = "";
		if ("".equals(clientType))
		{
			String sql = "select Employeetype from Survey_Report where serialno='"+ escapeSql(applyNo)+"'";
			employeetype = DataConvert.toString(conn.getString(sql));
		}else{
			// clientType 0 maps to 010; any other non-empty value, such as 1 or 9, maps to 020.
			employeetype = "0".equals(clientType) ? "010":"020";
		}
		
		
		// Only an empty type from the database lookup can reach this, since the mapped branch
		// always yields 010 or 020.
		if ("".equals(employeetype))
			throw new Exception("客户类型未明确");
		String sql = "";
		ArrayList<Object> list = new ArrayList<Object>();
		
		// Any type other than 010, including an unexpected value read from Survey_Report, takes
		// the second option set.
		if ("010".equals(employeetype)) {

			sql = "select cl.itemdescribe as title, cl.itemno as t_id, cl.itemname as detail,cl.bankno as t_allow "
					+ "from code_library cl where cl.codeno in('OperateTruth','OperateStatus','OtherException','HiddenRisk','ServiceInvestment','CashFlow','OperationStability') and cl.isinuse='1' order by cl.itemno";
			list = getCodeMap(sql, conn);

		} else {

			sql = "select cl.itemdescribe as title, cl.itemno as t_id, cl.itemname as detail,cl.bankno as t_allow  from code_library cl where cl.codeno in('OperateTruth1','HiddenRisk1','OtherException1') and cl.isinuse='1' order by cl.itemno";
			list = getCodeMap(sql, conn);

		}

		HashMap<String, Object> temp = new HashMap<String, Object>();
		temp.put("code", "00");
		temp.put("msg", "查询成功");
		temp.put("list", list);
		return new JSONObject(temp);

	}

	/**
	 * 根据代码库查询参数表数据，按标题分组
	 * 
	 * @param sql
	 *            sql
	 * @param conn
	 *            数据库事务
	 * @return list list
	 * @throws Exception
	 *             异常
	 */
	private ArrayList<Object> getCodeMap(String sql, Transaction conn) throws Exception {

		// Rows are read by position as title, id, detail and allow, and a new group starts
		// whenever the title differs from the previous row's. The query orders by itemno, not
		// title, so rows titled A, A, B, A give three groups: A with two items, then B, then A
		// again. No rows gives an empty list.
		ArrayList<Object> list = new ArrayList<Object>();// 定义一个数组来存储这些值
		ASResultSet rs = conn.getASResultSet(sql);
		ArrayList<Object> t_list = null;

		String tempTitle = null;
		while (rs.next()) {
			String title = DataConvert.toString(rs.getString(1));
			String id = DataConvert.toString(rs.getString(2));
			String detail = DataConvert.toString(rs.getString(3));
			String allow = DataConvert.toString(rs.getString(4));

			// The first row always opens a group, so t_list is set before its first add.
			if (tempTitle == null || !title.equals(tempTitle)) {
				t_list = new ArrayList<Object>();
				HashMap<String, Object> t_map = new HashMap<String, Object>();
				t_map.put("title", title);
				t_map.put("detailList", t_list);
				list.add(t_map);
			}

			HashMap<String, Object> object = new HashMap<String, Object>();
			object.put("id", id);
			object.put("detail", detail);
			object.put("allow", allow);
			t_list.add(object);

			tempTitle = title;
		}

		rs.close();
		return list;
	}

	// 转义单引号，防止SQL注入
	private static String escapeSql(String value) {
		// Doubles single quotes, e.g. a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}

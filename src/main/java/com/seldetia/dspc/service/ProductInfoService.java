/*
 * Lists the active products kept in code_library under codeno BusinessTypeList (isinuse '1'),
 * ordered by sortno, as maps whose PRODUCTCODE, PRODUCTNAME, PRODUCTDETAIL and SORTNO come from
 * itemno, itemname, itemdescribe and sortno.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 产品信息查询
 *
 */
public class ProductInfoService {

	/**
	 * Errors are printed and swallowed, so a failed query and an empty configuration both yield an
	 * empty list; rows read before a failure stay in the list.
	 */
	public List<Object> selectProductInfo(){
		List<Object> allProduct = new ArrayList<Object>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();
			String sql = "select itemno,itemname,itemdescribe,sortno from code_library cl where cl.codeno = 'BusinessTypeList' and isinuse = '1' order by sortno   ";
			ps = sqlca.conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String,String> result = new HashMap<String,String>();
				result.put("PRODUCTCODE", DataConvert.toString(rs.getString("itemno")));
				result.put("PRODUCTNAME", DataConvert.toString(rs.getString("itemname")));
				result.put("PRODUCTDETAIL", DataConvert.toString(rs.getString("itemdescribe")));
				// sortno is returned as a string even though the query orders by it.
				result.put("SORTNO", DataConvert.toString(rs.getString("sortno")));
				allProduct.add(result);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return allProduct;
	}
}

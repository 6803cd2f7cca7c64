/*
 * Returns the monthly financial debt, total financial debt and operating-surplus adjustment for an
 * object as "monthly@total@adjustment". It reads analyst_info first and then highanalyst_info. A
 * row in highanalyst_info overwrites all three values, so the advanced analysis wins whenever it
 * exists. With neither row the result is "@@".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 获取月金融负债、总金融负债及经营结余调整，高级分析信息优先
 * */
public class GetAnalysitInfoNew extends Bizlet{

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public Object run(Transaction Sqlca) throws Exception {
		String sObjectType = (String) this.getAttribute("ObjectType");  //对象类型
		// Null attributes become empty strings so the SQL compares against '' rather than the text
		// null.
		if (sObjectType == null) sObjectType = "";
		String sObjectNo = (String) this.getAttribute("ObjectNo");  //对象编号
		if (sObjectNo == null) sObjectNo = "";
		String sCorpID = "";
		String AllFinanceMonthpay = "";   //月金融负债
		String AllFinanceSum = "";   //总金融负债
		String AdjustmentSum = "";   //经营结余调整
		ASResultSet rs = null;
		
		String sql_Dispatch = "select AllFinanceMonthpay,AllFinanceSum,AdjustmentSum from analyst_info where OBJECTNO = '"+escapeSql(sObjectNo)+"' and objecttype='"+escapeSql(sObjectType)+"'";
		rs = Sqlca.getASResultSet(sql_Dispatch);
		if (rs.next()) {
			AllFinanceMonthpay = DataConvert.toString(rs.getDouble("AllFinanceMonthpay"));
			AllFinanceSum = DataConvert.toString(rs.getDouble("AllFinanceSum"));
			AdjustmentSum = DataConvert.toString(rs.getDouble("AdjustmentSum"));
			// Empty converted text is replaced with "0", so each field is numeric whenever a row
			// was found.
			if ("".equals(AllFinanceMonthpay))   AllFinanceMonthpay = "0";
			if ("".equals(AllFinanceSum))  AllFinanceSum = "0";
			if ("".equals(AdjustmentSum))  AdjustmentSum = "0";
		}
		rs.close();
		
		// Must run after the basic query: its values overwrite those above, and swapping the two
		// queries would let the basic analysis win.
		String SQL_HIGH = "select AllFinanceMonthpay,AllFinanceSum,AdjustmentSum from highanalyst_info where OBJECTNO = '"+escapeSql(sObjectNo)+"' and objecttype='"+escapeSql(sObjectType)+"'";
		rs = Sqlca.getASResultSet(SQL_HIGH);
		if (rs.next()) {
			AllFinanceMonthpay = DataConvert.toString(rs.getDouble("AllFinanceMonthpay"));
			AllFinanceSum = DataConvert.toString(rs.getDouble("AllFinanceSum"));
			AdjustmentSum = DataConvert.toString(rs.getDouble("AdjustmentSum"));
			if ("".equals(AllFinanceMonthpay))   AllFinanceMonthpay = "0";
			if ("".equals(AllFinanceSum))  AllFinanceSum = "0";
			if ("".equals(AdjustmentSum))  AdjustmentSum = "0";
		}
		rs.close();
		
		return AllFinanceMonthpay+"@"+AllFinanceSum+"@"+AdjustmentSum;
		
	}
}

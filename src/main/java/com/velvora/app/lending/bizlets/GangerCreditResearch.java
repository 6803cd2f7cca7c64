/*
 * Reads the AUTH_MODEL rows for one fixed authno and turns each row into a bracketed SQL condition
 * on business type, amount and scheme number, then joins the conditions with or. run is the only
 * entry point. It queries the table through the caller's Transaction and parses each row's fields.
 * It then picks a condition shape from three Y/N flags and adds the result to one string, closing
 * the result set after the loop.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

/**
 * 说明:按审批权限配置表 AUTH_MODEL 拼接审批条件SQL
 */
public class GangerCreditResearch {

	/**
	 * Builds an approval condition from the AUTH_MODEL rows whose authno is 'LSFXZXPZTJ'. sValue 1
	 * qualifies columns with the alias BA and 2 with the table name BUSINESS_APPLY. Any other
	 * value prints ERROR once per row and returns an empty string.
	 */
	public String run(Transaction Sqlca, int sValue) throws Exception {
		ASResultSet rs = null;// 查询结果集
		int RowCount = 0;
		// 用于存储拼接后的Sql语句
		String sSql1 = "";
		// Set only inside the sValue 1 and 2 branches, so for any other sValue it stays "" and no
		// row adds a condition.
		String sTempSql = "";
		// Collects the rows' conditions. Rows giving (A) and (B) yield "(A) or (B)", and rows
		// whose condition is empty are skipped, so no stray or appears.
		String sAuthResult = "";
		sSql1 ="select * from auth_model where authno = 'LSFXZXPZTJ'";
		rs = Sqlca.getASResultSet(sSql1);
		while (rs.next()) {    // 按配置生成对应条件的SQL语句
			RowCount++;
			// 去掉首尾字符，并将@分隔转换为SQL列表
			String sBusinessType = rs.getString("BusinessType").substring(1, rs.getString("BusinessType").length() - 1);
			// For example, "@A@B@" loses its first and last characters to become "A@B", then
			// "A','B", so the SQL reads in('A','B'). A null BusinessType, or one shorter than two
			// characters, throws at substring.
			sBusinessType = DataConvert.toString(StringFunction.replace(
					sBusinessType, "@", "','"));
			// The three flags are compared with the constant first, so a null flag fails every
			// test instead of throwing.
			String sApproveLevel = rs.getString("ApproveLevel");
			// Concatenated as a Java double, so 5000 appears in the SQL as 5000.0.
			double sL1SumMin = rs.getDouble("L1SumMin");
			String sApproveLevel2 = rs.getString("ApproveLevel2");
			String sSchemeNo = rs.getString("SchemeNo");
			// Every @ is removed from SchemeNo, so "@S1@" becomes "S1".
			sSchemeNo =DataConvert.toString(StringFunction.replace(sSchemeNo,
					"@", ""));
			String sPriVouch = rs.getString("PriVouch");
			// 1使用别名BA，2使用表名BUSINESS_APPLY
			if (sValue == 1) {
			    //  sApproveLevel|sApproveLevel2|sPriVouch
				if ("Y".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					// Each flag that is Y adds one test: ApproveLevel adds the BusinessType list,
					// ApproveLevel2 adds businesssum above L1SumMin, and PriVouch adds SchemeNo.
					// This branch has all three Y and applies all three tests.
					sTempSql = "  (BA.BusinessType in('" + sBusinessType + "') and BA.businesssum > "
							+ sL1SumMin + "   and BA.SchemeNo = '" + sSchemeNo + "') ";
				} else if ("N".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					sTempSql = " (BA.businesssum > " + sL1SumMin
							+ "  and BA.SchemeNo = '" + sSchemeNo + "') ";
				} else if ("Y".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					sTempSql = "  (BA.BusinessType in('" + sBusinessType + "')  and BA.SchemeNo = '"
							+ sSchemeNo + "') ";
				} else if ("Y".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = "  (BA.BusinessType in('" + sBusinessType + "') and BA.businesssum > "
							+ sL1SumMin + " )";
				} else if ("N".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {      
					sTempSql = " (BA.SchemeNo = '" + sSchemeNo + "')";     			
				} else if ("Y".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = "  (BA.BusinessType in('" + sBusinessType + "') )";   
				} else if ("N".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = " ( BA.businesssum > " + sL1SumMin + " )";
				} else {
					// Reached when all three flags are N or any flag is neither Y nor N, and this
					// row then adds no condition.
					sTempSql = "";
				}
			} else if (sValue == 2) {
                //  sApproveLevel|sApproveLevel2|sPriVouch
				if ("Y".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					// Same flag-to-test mapping as the sValue 1 branch, with columns qualified by
					// the full table name.
					sTempSql = "  (BUSINESS_APPLY.BusinessType in('" + sBusinessType + "') and BUSINESS_APPLY.businesssum > "+ sL1SumMin + "   and BUSINESS_APPLY.SchemeNo = '" + sSchemeNo + "') ";
				} else if ("N".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					sTempSql = " (BUSINESS_APPLY.businesssum > " + sL1SumMin + "  and BUSINESS_APPLY.SchemeNo = '" + sSchemeNo + "') ";
				} else if ("Y".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					sTempSql = "  (BUSINESS_APPLY.BusinessType in('" + sBusinessType + "')  and BUSINESS_APPLY.SchemeNo = '" + sSchemeNo + "') ";
				} else if ("Y".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = "  (BUSINESS_APPLY.BusinessType in('" + sBusinessType + "') and BUSINESS_APPLY.businesssum > " + sL1SumMin + " )";
				} else if ("N".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "Y".equals(sPriVouch)) {
					sTempSql = " (BUSINESS_APPLY.SchemeNo = '" + sSchemeNo + "')";     				
				} else if ("Y".equals(sApproveLevel) && "N".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = "  (BUSINESS_APPLY.BusinessType in('" + sBusinessType + "') )";
				} else if ("N".equals(sApproveLevel) && "Y".equals(sApproveLevel2) && "N".equals(sPriVouch)) {
					sTempSql = " ( BUSINESS_APPLY.businesssum > " + sL1SumMin + " )";
				} else {
					sTempSql = "";
				}
			} else {
				// Nothing is assigned here, so the row contributes nothing and the method ends up
				// returning an empty string.
				System.out.println("ERROR");
			}
			// 配置有多条，拼or条件
			if (!"".equals(sTempSql)) sAuthResult += ("".equals(sAuthResult) ? "" : " or ") + sTempSql;
		}
		rs.close();
		// The rows' conditions joined by or; empty when no row matches.
		return sAuthResult;   //返回条件语句
	}
}

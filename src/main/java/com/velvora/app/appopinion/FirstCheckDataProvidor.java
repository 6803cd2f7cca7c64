/*
 * Loads the check list for one bar code, then renders a simpler form of it. getModelData runs
 * three queries: it finds the business type of the application, reads that type's check items in
 * sort order, and copies any matching temp-table results onto those items. generatePage renders
 * only the document checkboxes, checked from CheckResult alone.
 */
package com.velvora.app.appopinion;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;

public class FirstCheckDataProvidor {

	public FirstCheckDataProvidor() {}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its quoted literal; for example,
		// O'Neil becomes O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/***
	 * 获取实体类
	 * @param objectNo
	 * @param sqlca
	 * @return
	 * @throws Exception
	 */
	public ArrayList<CheckInfo> getModelData(String objectNo,Transaction sqlca) throws Exception {	
		ASResultSet rs = null;	
		String businesstype = "";//业务类型
		//根据条码号获取业务类型
		rs = sqlca.getASResultSet("select * from checkfirst_apply where bar_code_no = '"+escapeSql(objectNo)+"'");
		// If several applications share the bar code, the last row's type wins; with none, the
		// type stays empty and the item query matches typeno ''.
		while(rs.next())
		{
			businesstype = DataConvert.toString(rs.getString("businessType"));
		}
		rs.getStatement().close();
	
		// One count for the whole bar code is copied onto every item; DirecttGenHtml uses it to
		// choose between Required and CheckResult.
		String thisCountNoStr =  sqlca.getString("select count(*) from  CKLST_DATA_TEMP  where Bar_Code_No='"+escapeSql(objectNo)+"'");
		//根据业务类型获取制度清单
		rs = sqlca.getASResultSet("select listid,doctype,doctypename,Required from CKLST_ITEM  where listid in (select cklstlist from business_type where typeno = '"+escapeSql(businesstype)+"') order by sortno");
		ArrayList<CheckInfo> checkList = new ArrayList<CheckInfo>();
		while (rs.next()) {
			CheckInfo checkInfo = new CheckInfo();
			checkInfo.setListid(DataConvert.toString(rs.getString("listid")));
			checkInfo.setDocType(DataConvert.toString(rs.getString("doctype")));
			checkInfo.setDocName(DataConvert.toString(rs.getString("doctypename")));
			checkInfo.setRequired(DataConvert.toString(rs.getString("Required")));
			checkInfo.setCountNo(DataConvert.toInt(thisCountNoStr));
			checkList.add(checkInfo);
		}
		rs.getStatement().close();
		//根据暂存表数据回显
		rs = sqlca.getASResultSet("select * from cklst_data_temp where bar_code_no = '"+escapeSql(objectNo)+"'");
		// Each temp row is matched to items by both ListID and DocType; rows with no matching item
		// are ignored, and a later row for the same pair overwrites an earlier one.
		while (rs.next()) {
			String ListID = DataConvert.toString(rs.getString("ListID"));
			String DocType = DataConvert.toString(rs.getString("DocType"));
			String CheckResult = DataConvert.toString(rs.getString("CheckResult"));
			String contractCheck = DataConvert.toString(rs.getString("contractCheck"));
			String beforePutoutCheck = DataConvert.toString(rs.getString("beforePutoutCheck"));
			String afterPutoutCheck = DataConvert.toString(rs.getString("afterPutoutCheck"));
			for (int i = 0; i < checkList.size(); i++) {
				CheckInfo checkInfo = checkList.get(i);
				if (ListID.equals(checkInfo.getListid())
						&& DocType.equals(checkInfo.getDocType())) {
					checkInfo.setCheckResult(CheckResult);
					checkInfo.setContractCheck(contractCheck);
					checkInfo.setBeforePutoutCheck(beforePutoutCheck);
					checkInfo.setAfterPutoutCheck(afterPutoutCheck);
				}
			}
		}
		rs.getStatement().close();
		return checkList;
	}

	/***
	 * 设置样式和内容
	 */
	public String generatePage(ArrayList<CheckInfo> checkList)
			throws Exception {
		String page = "<tr><td width=\"80%\" align=\"center\" ><b>&nbsp;名称</b></td>";
		String loopHead = "<tr>";
		String topCheckBoxCss = "";
		for (int i = 0; i < checkList.size(); i++) {
			page = page + loopHead;
			CheckInfo checkInfo = checkList.get(i);
			// Unlike DirecttGenHtml, Required and the saved-row count play no part here; only a
			// non-empty CheckResult ticks the box.
			String checked = "";
			if (checkInfo.getCheckResult() != null
					&& !"".equals(checkInfo.getCheckResult())) {
				checked = "checked";
			}
			String docType = escapeHtml(checkInfo.getDocType());
			page = page
					+ "<td style='border-bottom:1px solid #FFFFFF;' >"
					+ "<input type=\"checkbox\" name=\"checkInfoList\" value=\""
					+ docType
					+ "\" "
					+ checked
					+ " onClick=\"\" class=\"" + topCheckBoxCss + "\">"
					+ escapeHtml(checkInfo.getDocName());
		}
		page = "<table width=\"100%\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">"
				+ page + "</table>";
		return page;
	}
}

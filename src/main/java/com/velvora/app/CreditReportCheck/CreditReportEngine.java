/*
 * Runs a configured list of checks against one person's credit report data and renders the outcome
 * as an HTML table. The constructor finds the report reference ids, stores them with the
 * certificate type and number in MainPool, and loads the check definitions in item-number order.
 * getResult runs each definition as a heading, a parameterized SQL query or a reflected method,
 * and collects ReportItem entries. getHTML calls getResult and lays the entries out by level.
 * getResult appends to the public Result list, so calling it again adds every item a second time.
 */
package com.velvora.app.CreditReportCheck;

import com.velvora.app.logicCheck.LogicCheck;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CreditReportEngine {

	private Transaction Sqlca = null;
	private ASValuePool MainPool = new ASValuePool();
	public ArrayList<ReportItem> Result = new ArrayList<ReportItem>();
	public ArrayList<ASValuePool> CheckCode = null;

	public CreditReportEngine(String CertType, String CertID, String RefID, String Attribute, Transaction Sqlca) throws Exception {
		this.Sqlca = Sqlca;
		if(RefID == null || "".equals(RefID)){
			// Both lookups take max(to_number(refid)), so refids are compared as numbers: 10 ranks
			// above 9.
			RefID = DataConvert.toString(Sqlca.getString("select max(to_number(refid)) from CCF_CCFREPORT t where  queryedidtype = '" + escapeSql(CertType) + "' and queryedidno ='" + escapeSql(CertID) + "'"));
		}
		// PYRefID comes from a second report table keyed by the same certificate pair, whose
		// number column is Queryedid rather than queryedidno.
		String PYRefID = DataConvert.toString(Sqlca.getString("select max(to_number(refid)) from CCFPY_CCFREPORT WHERE queryedidtype = '" + escapeSql(CertType)+ "' and Queryedid ='" + escapeSql(CertID) + "'"));
		// These four pool keys are the placeholders SQL checks can use: #RefID, #CertType, #CertID
		// and #PYRefID.
		this.MainPool.setAttribute("RefID",RefID);
		this.MainPool.setAttribute("CertType",CertType);
		this.MainPool.setAttribute("CertID",CertID);
		this.MainPool.setAttribute("PYRefID",PYRefID);

		//取得校验逻辑
		String SQL = new StringBuilder()
				.append(" select ITEMNO,ITEMNAME,ITEMATTRIBUTE,RELATIVECODE,BANKNO AS CHECKLEVEL from CODE_LIBRARY where CodeNo = 'CreditReportEngine' and ATTRIBUTE1 = '").append(escapeSql(Attribute))
				.append("' and isInUse = '1' order by ItemNo").toString();
		System.out.println("CheckCode="+SQL);
		// Each row gives ITEMNO, ITEMNAME, ITEMATTRIBUTE (empty, SQL or METHOD), RELATIVECODE
		// (query text or method name) and CHECKLEVEL taken from BANKNO. getHTML relies on the
		// ItemNo ordering to group items.
		this.CheckCode = LogicCheck.createDataSet(SQL,Sqlca.conn);
	}

	public ArrayList<ReportItem> getResult() throws Exception{
		ASResultSet rs = null;
		for(ASValuePool item:this.CheckCode){
			try {
				// A definition missing its type or its code is a heading: if it has a name, it
				// becomes an item with one row mapping its number to its name.
				if ("".equals(item.getString("ITEMATTRIBUTE")) || "".equals(item.getString("RELATIVECODE"))) {
					if (!"".equals(item.getString("ITEMNAME"))) {
						ArrayList<HashMap<String, String>> CheckResult = new ArrayList<HashMap<String, String>>();
						HashMap<String, String> TempResult = new LinkedHashMap<String, String>();
						TempResult .put(item.getString("ITEMNO"), item.getString("ITEMNAME"));
						CheckResult.add(TempResult);
						this.Result.add(new ReportItem(item.getString("ITEMNO"), item.getString("ITEMNAME"), item.getString("CHECKLEVEL"),CheckResult));
					}
				} else if ("SQL".equals(item.getString("ITEMATTRIBUTE").toUpperCase())) {
					String SQL = item.getString("RELATIVECODE");
					for(Object obj:MainPool.getKeys()){
						// Each #key becomes the quote-doubled pool value, so a CertID of O'Neil
						// appears as O''Neil inside the query.
						SQL = StringFunction.replace(SQL, "#"+(String)obj, escapeSql(MainPool.getString((String)obj)));
					}
					rs = this.Sqlca.getASResultSet(SQL);
					// Each row becomes a LinkedHashMap of column name to value, kept in column
					// order, which getHTML uses as cell order.
					int ColIndex = rs.getMetaData().getColumnCount();
					ArrayList<HashMap<String, String>> CheckResult = new ArrayList<HashMap<String, String>>();
					while(rs.next()){
						HashMap<String, String> TempResult = new LinkedHashMap<String, String>();
						for(int i=1;i<=ColIndex;i++){
							// Null columns become "&nbsp;". A row made only of those is dropped,
							// and the item is kept only if some row remains.
							TempResult.put(rs.getColumnName(i), DataConvert.toString(rs.getString(i),"&nbsp;"));
						}
						boolean isNull = true;
						for(Object obj:TempResult.keySet()){
							if(!("&nbsp;".equals(TempResult.get((String)obj)))){
								isNull = false;
								break;
							}
						}
						if(!isNull){
							CheckResult.add(TempResult);
						}
					}
					// An SQL check with no non-blank rows is left out, while heading and method
					// items are always added.
					if(CheckResult.size()>0){
						this.Result.add(new ReportItem(item.getString("ITEMNO"), item.getString("ITEMNAME"), item.getString("CHECKLEVEL"),CheckResult));
					}
					rs.close();
					rs = null;
				} else if ("METHOD".equals(item.getString("ITEMATTRIBUTE").toUpperCase())) {
					// The method must be a public method of this class taking one ASValuePool, as
					// Demo does. It gets the shared MainPool, and its list is added even when
					// empty.
					Method m = this.getClass().getMethod(item.getString("RELATIVECODE"), new Class[]{ASValuePool.class});
					ArrayList<HashMap<String, String>> CheckResult = (ArrayList<HashMap<String, String>>)m.invoke(this, new Object[]{MainPool});
					this.Result.add(new ReportItem(item.getString("ITEMNO"), item.getString("ITEMNAME"), item.getString("CHECKLEVEL"),CheckResult));
				} else {
					throw new Exception("尚不支持的类型");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure stops the run, and items added before it stay in Result.
				throw new Exception("在执行校验"+item.getString("ITEMNO")+" "+item.getString("ITEMNAME")+"时出错！\n错误信息："+e.getMessage());
			}
		}
		return this.Result;
	}

	public String getHTML() throws Exception{
		ArrayList<ReportItem> CheckResult = this.getResult();
		HashMap<String, String> CommonHead = new HashMap<String, String>();
		//处理无数据的“类别”
		for(int i=0;i<CheckResult.size();i++){
			int sumRows = 0;
			ReportItem item = CheckResult.get(i);
			// A level-2 category counts the result rows of the items after it whose CheckNo starts
			// with its own, stopping at the first that does not. For example, 0102 followed by
			// 010201 (2 rows), 010202 (1 row) and 0103 gives 3.
			if("2".equals(item.getLevel())){
				for(int j=i+1; j<CheckResult.size(); j++){
					ReportItem jItem = CheckResult.get(j);
					if(jItem.CheckNo.startsWith(item.CheckNo)){
						sumRows =  sumRows + jItem.getCheckResault().size();
					}else{
						break;
					}
				}
				if(sumRows == 0){
					// The empty category is removed, and i steps back so the item that moved into
					// index i is still checked.
					CheckResult.remove(i);
					i--;
				}else{
					CommonHead.put(item.CheckNo, String.valueOf(sumRows));
				}
			}
		}

		String PreviousLevel = "0";
		// Each detail row splits 240 columns among its cells, so 3 values give colspan 80. A
		// heading spans 241 to also cover the category column.
		int TableCols = 240;
		StringBuffer HTML = new StringBuffer();
		for(ReportItem ReportItem:CheckResult){
			try {
				if("2".equals(ReportItem.getLevel())){
					// A category opens a tr for its spanning cell. The next non-category item
					// closes that tr, so detail rows start their own rows.
					HTML.append("<tr>");
				}else if("2".equals(PreviousLevel)){
					HTML.append("</tr>");
				}

				if("1".equals(ReportItem.getLevel())){
					//类名称
					if("0".equals(PreviousLevel)){
						HTML.append("<table align='center' width=800 border='1' cellspacing='0' bordercolor='#999999' bordercolordark='#FFFFFF' >");
					}else{
						HTML.append("</table><br/><br/>");
						HTML.append("<table align='center' width=800 border='1' cellspacing='0' bordercolor='#999999' bordercolordark='#FFFFFF' >");
					}
					HTML.append("<tr><td align='center' colspan="+(TableCols+1)+" class='black9pt' bgcolor='#F0F1DE' >"+ReportItem.CheckName+"</td></tr>");
					PreviousLevel = ReportItem.getLevel();
				}else if("2".equals(ReportItem.getLevel())){
					//类别名称
					HTML.append("<td align='center' rowspan="+(DataConvert.toInt(CommonHead.get(ReportItem.CheckNo))+1)+" class='black9pt' bgcolor='#F0F1DE' >"+ReportItem.getCheckName()+"</td>");
					PreviousLevel = ReportItem.getLevel();
				}else{
					//具体校验信息
					for(HashMap<String, String> row:ReportItem.getCheckResault()){
						HTML.append("<tr>");
						for(String key:row.keySet()){
							String cellValue = row.get(key);
							// "&nbsp;" stays raw so empty cells render blank. Other values are
							// escaped.
							if(!"&nbsp;".equals(cellValue)){
								cellValue = escapeHtml(cellValue);
							}
							HTML.append("<td align='center' colspan="+(TableCols/row.size())+" class='black9pt' bgcolor='#F0F1DE' >"+cellValue+"</td>");
						}
						HTML.append("</tr>");
					}
					PreviousLevel = ReportItem.getLevel();
				}
			} catch (Exception e) {
				// The error is only printed, so whatever part of this item was already appended
				// stays in the HTML, and rendering goes on.
				e.printStackTrace();
			}
		}
		HTML.append("</table>");
		return HTML.toString();
	}

	/**
	 * A sample METHOD check that ignores the pool and returns one fixed single-entry row.
	 */
	public ArrayList<HashMap<String, String>> Demo(ASValuePool MainPool) throws Exception{
		ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		HashMap<String,String> p = new HashMap<String,String>();
		p.put("Demo", "我是校验演示Demo");
		result.add(p);

		return result;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value inside the quoted literals, turning it's into it''s.
		return value == null ? null : value.replace("'", "''");
	}

	// 转义HTML文本中的特殊字符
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
}

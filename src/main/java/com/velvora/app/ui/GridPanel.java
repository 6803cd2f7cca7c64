/*
 * Builds an HTML page with an editable grid from metadata tables. init runs four queries in a
 * fixed order: the model row by Mid gives the key expression and page type, and the model row by
 * NextMid gives an extra condition. The catalog row gives the from/where text, and the library
 * rows give one FormRow per column plus the select list. From these it composes the final query in
 * sSql. genGridPanel calls init, then renders a header from rowList, one row per result record,
 * and a script that passes the checked row's key on. All state is shared through the public fields
 * and the reused rs.
 */
package com.velvora.app.ui;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;

import java.util.ArrayList;

public class GridPanel {
	public String sTempletNo = "";//模板编号
	public String sSerialno = "";//流水号
	public Transaction Sqlca = null;//SQL事务 
	
	public String sPam = "";
	/**
	 * Holds the SQL of the current step; after init it holds the grid query that genGridPanel
	 * executes.
	 */
	public String sSql = "";

	/**
	 * The next three fields come from the modifyobject_catalog row for sTempletNo, with null
	 * turned into "".
	 */
	public String sDoUpdateTable = "";
	public String sDoFromClause = "";
	public String sDoWhereClause = "";

	
	//属性集
	public String sDono = "";
	/**
	 * The per-column fields hold the library row being read in init; each is copied into a
	 * FormRow, so after init they show the last column.
	 */
	public String sColIndex = "";
	public String sColAttribute  = "";
	public String sColTableName = "";
	public String sColActualName = "";
	public String sColName = "";
	public String sColType = "";
	public String sColDefaultValue = "";
	public String sColHeader = "";
	public String sColUnit = "";
	public String sColColumnType = "";
	public String sColCheckFormat = "";
	public String sColAlign = "";
	public String sColEditStyle = "";
	public String sColEditSourceType = "";
	public String sColEditSource = "";
	public String sColHtmlStyle = "";
	public String sColLimit = "";
	public String sColKey = "";
	public String sColUpdateable = "";
	public String sColVisible = "";
	public String sColReadonly = "";
	public String sColRequired = "";
	public String sColSortable = "";
	public String sColCheckItem = "";
	public String sColTransferback = "";
	/**
	 * Column list joined by '@', e.g. table T with column A, then column B with no table, gives
	 * "T.A@B".
	 */
	public String sSelectColumns = "";
	
	/**
	 * A comma list of key columns becomes one concatenated expression, e.g. "A,B" becomes
	 * "A||'@'||B", so the whole key is read as column 1.
	 */
	public String sKeyColumnID = "";
	public String sExtendWhere = "";//模型定义的附加条件
	
	/**
	 * One FormRow per library row, in colindex order; the header cells follow this order.
	 */
	public ArrayList rowList = null;
	
	public String sDoArguments = "";
	public String sPageType  = "";
	
	public String stdDisplay1 ="";
	public String stdDisplay2="";
	public String[] sPamAarry = null;
	
	public ASResultSet rs = null ;
	public String sPamList = "";
	public String sNextMid = "";
	
	public GridPanel(){}
	
	/**
	 * sPamList is appended right after the where clause of the final query, and passed to the page
	 * script with '=' replaced by '@'.
	 */
	public GridPanel(String sTempletNo, String sPamList, Transaction sqlca,String sPam,String sNextMid) {
		this.sTempletNo = sTempletNo;
		this.sPamList = sPamList;
		this.Sqlca = sqlca;
		this.sPam = sPam;
		this.sNextMid = sNextMid;
 	}
	
	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String value){
		if(value == null) return null;
		return value.replace("'", "''");
	}
	
	//HTML属性值转义
	private static String escapeHtml(String value){
		if(value == null) return null;
		return value.replace("&", "&amp;").replace("'", "&#39;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * Each query closes its statement and reports its own errors, so a failing step leaves its
	 * fields at their previous values and the next step still runs.
	 */
	public void init(){
		
		sSql = "select * from DataModify_Model where Mid='"+escapeSql(sNextMid)+"'";
		try
		{
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				// A null KeyColumnID throws here, and the catch then skips the PageType read as
				// well.
				sKeyColumnID = rs.getString("KeyColumnID").replaceAll(",", "||'@'||");//多个主键字段以@拼接
				sPageType = rs.getString("PageType");			
			}
			rs.getStatement().close();
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			System.out.println(123);
		}
		
		
		//获得模型里面的附加条件
		sSql = "select * from DataModify_Model where NextMid='"+escapeSql(sNextMid)+"'";
		
		try
		{
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sExtendWhere = rs.getString("extendwhere");
				if(sExtendWhere == null) sExtendWhere = "";
			}
			rs.getStatement().close();
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			System.out.println(123);
		}
		
		sSql = "select * from modifyobject_catalog where dono='"+escapeSql(sTempletNo)+"'";
		
		try
		{
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				sDoUpdateTable = rs.getString("DoUpdateTable");
				sDoFromClause = rs.getString("DoFromClause");
				sDoWhereClause = rs.getString("DoWhereClause");
				sDoArguments = rs.getString("DOARGUMENTS");
				if(sDoUpdateTable == null) sDoUpdateTable = "";
				if(sDoFromClause == null) sDoFromClause = "";
				if(sDoWhereClause == null) sDoWhereClause = "";
				if(sDoArguments == null) sDoArguments = "";
				// Removes the type word from the argument list, e.g. "String sNo" becomes "sNo".
				sDoArguments = sDoArguments.replaceAll("String", "").trim();
			}
			rs.getStatement().close();
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			System.out.println(123);
		}
		rowList = new ArrayList();
		sSql = "select * from modifyobject_library where dono='"+escapeSql(sTempletNo)+"' order by colindex ";
		
		try{
	    	String sParentMenuNo = null;
			
			rs = Sqlca.getASResultSet(sSql);
			
			while(rs.next()) 
			{
			  sDono = rs.getString("Dono");
			  sColIndex = rs.getString("ColIndex");
			  sColAttribute = rs.getString("ColAttribute");
			  sColTableName = rs.getString("ColTableName");
			  sColActualName = rs.getString("ColActualName");
			  sColName = rs.getString("ColName");
			  sColType = rs.getString("ColType");
			  sColDefaultValue = rs.getString("ColDefaultValue");
			  sColHeader = rs.getString("ColHeader");
			  
			  sColUnit = rs.getString("ColUnit");
			  sColColumnType = rs.getString("ColColumnType");
			  sColCheckFormat= rs.getString("ColCheckFormat");
			  sColAlign = rs.getString("ColAlign");
			  sColEditStyle = rs.getString("ColEditStyle");
			  sColEditSourceType = rs.getString("ColEditSourceType");
			  sColEditSource = rs.getString("ColEditSource");
			  sColHtmlStyle = rs.getString("ColHtmlStyle");
			  sColLimit = rs.getString("ColLimit");
			  sColKey = rs.getString("ColKey");
			  sColUpdateable = rs.getString("ColUpdateable");
			  sColVisible = rs.getString("ColVisible");
			  sColReadonly = rs.getString("ColReadonly");
			  sColRequired = rs.getString("ColRequired");
			  sColSortable = rs.getString("ColSortable");
			  sColCheckItem = rs.getString("ColCheckItem");
			  sColTransferback = rs.getString("ColTransferback");
			  
			  // Turning nulls into "" lets the FormRow copy and the equals check below run without
			  // null checks.
			  if(sDono == null) sDono = "";
			  if(sColIndex == null) sColIndex = "";
			  if(sColAttribute == null) sColAttribute = "";
			  if(sColTableName == null) sColTableName = "";
			  if(sColActualName == null) sColActualName = "";
			  if(sColName == null) sColName = "";
			  if(sColType == null) sColType = "";
			  if(sColDefaultValue == null) sColDefaultValue = "";
			  if(sColHeader == null) sColHeader = "";
			  
			  if(sColUnit == null) sColUnit = "";
			  if(sColColumnType == null) sColColumnType = "";
			  if(sColCheckFormat == null) sColCheckFormat = "";
			  if(sColAlign == null) sColAlign = "";
			  if(sColEditStyle == null) sColEditStyle = "";
			  if(sColEditSourceType == null) sColEditSourceType = "";
			  if(sColEditSource == null) sColEditSource = "";
			  if(sColHtmlStyle == null) sColHtmlStyle = "";
			  if(sColLimit == null) sColLimit =  "";
			  if(sColKey == null) sColKey = "";
			  if(sColUpdateable == null) sColUpdateable = "";
			  if(sColVisible == null) sColVisible = "";
			  if(sColReadonly == null) sColReadonly = "";
			  if(sColRequired == null) sColRequired = "";
			  if(sColSortable == null) sColSortable = "";
			  if(sColCheckItem == null) sColCheckItem = "";
			  if(sColTransferback == null) sColTransferback = "";
			  
			  FormRow fr = new FormRow();
			  fr.sDono = sDono;
			  fr.sColIndex = sColIndex;
			  fr.sColAttribute = sColAttribute;
			  fr.sColTableName = sColTableName;
			  fr.sColActualName = sColActualName;
			  fr.sColName = sColName;
			  fr.sColType = sColType;
			  fr.sColDefaultValue = sColDefaultValue;
			  fr.sColHeader = sColHeader;
			  
			  fr.sColUnit = sColUnit;
			  fr.sColColumnType = sColColumnType;
			  fr.sColCheckFormat = sColCheckFormat;
			  fr.sColAlign = sColAlign;
			  fr.sColEditStyle = sColEditStyle;
			  fr.sColEditSourceType = sColEditSourceType;
			  fr.sColEditSource = sColEditSource;
			  fr.sColHtmlStyle = sColHtmlStyle;
			  fr.sColLimit = sColLimit;
			  fr.sColKey = sColKey;
			  fr.sColUpdateable = sColUpdateable;
			  fr.sColVisible = sColVisible;
			  fr.sColReadonly = sColReadonly;
			  fr.sColRequired = sColRequired;
			  fr.sColSortable = sColSortable;
			  fr.sColCheckItem =sColCheckItem;
			  fr.sColTransferback =sColTransferback;
			  rowList.add(fr);
			  
			  // The table prefix is added only when ColTableName is set.
			  if(sColTableName.equals("")) sSelectColumns += sColName+"@";
				else sSelectColumns += sColTableName+"."+sColName+"@";
			}
			 	
			rs.getStatement().close();
			// Drops the trailing '@' left by the loop.
			sSelectColumns = sSelectColumns.substring(0, sSelectColumns.length()-1);
			// With key "A||'@'||B" and columns "T.A@B" this gives "select A||'@'||B,T.A,B "
			// followed by the from text, the where text, sPamList and the extra condition; the
			// from text must therefore carry its own from keyword.
			sSql = "select "+sKeyColumnID+","+sSelectColumns.replaceAll("@", ",")+" "+sDoFromClause+" "+sDoWhereClause+sPamList+" "+sExtendWhere;//拼凑出最后的查询语句
			System.out.println("===============sSelectColumns=================="+sSelectColumns);
			
		}catch(Exception _ex){
			_ex.printStackTrace();
			}
	}
	
	/**
	 * init runs on every call, so the metadata and query are reloaded before rendering.
	 */
	public String genGridPanel(){
		init();
		StringBuffer tablebuf = new StringBuffer();
		tablebuf.append("<body BGCOLOR=#E1E1E1 > \n");
		tablebuf.append("<style>\n");
		tablebuf.append(".mytd{\n");
		tablebuf.append(" border-width:1px;\n");
		tablebuf.append("	border-style:solid;\n");
		tablebuf.append(" border-top-color:white;\n");
		tablebuf.append(" border-left-color:white;\n");
		tablebuf.append(" border-right-color:white;\n");
		tablebuf.append(" border-bottom-color:#808080;\n");
		tablebuf.append("}\n");
		tablebuf.append(".myth{\n");
		tablebuf.append(" border-width:1px;\n");
		tablebuf.append("	border-style:solid;\n");
		tablebuf.append(" border-top-color:white;\n");
		tablebuf.append(" border-left-color:white;\n");
		tablebuf.append(" border-right-color:white;\n");
		tablebuf.append(" border-bottom-color:#808080;\n");
		tablebuf.append(" background:#C0C0C0;\n");
		tablebuf.append(" font-style:oblique;\n");
		tablebuf.append("}\n");
		tablebuf.append(".mytable{\n");
		tablebuf.append("font-size:12px;\n");
		tablebuf.append("border-style:none;\n");
		tablebuf.append("border-color:#808080;\n");
		tablebuf.append("}\n");
		tablebuf.append(".mytextarea{\n");
		tablebuf.append("font-size:12px;\n");
		tablebuf.append("width:153px;\n");
		tablebuf.append("height:60px;\n");
		tablebuf.append("}\n");
		tablebuf.append(".myinput{\n");
		tablebuf.append("border-style:none;\n");
		tablebuf.append("background-color:#EEEEEE;\n");
		tablebuf.append("}\n");
		tablebuf.append("</style>\n");		
		tablebuf.append("<table class='mytable' border=1 CELLPADDING=0px CELLSPACING=1px > \n");
		tablebuf.append("<tr> \n");
		tablebuf.append("<td> \n");
		tablebuf.append("<input type='button' onclick='getselectRadiobox()' value='修改选中记录'> \n");
		tablebuf.append("</td> \n");
		tablebuf.append("</tr> \n");
		tablebuf.append("</table> \n");
		tablebuf.append("<table class='mytable' border=1 CELLPADDING=0px CELLSPACING=1px > \n");
		tablebuf.append("<tr> \n");
		tablebuf.append("<td class='myth'>选择 \n");
		tablebuf.append("</td> \n");
		// One header cell per FormRow, after the fixed selection column.
		for(int i=0 ;i<rowList.size();i++){			
			tablebuf.append("<td class='myth'> \n");
			tablebuf.append(((FormRow)rowList.get(i)).sColHeader);
			tablebuf.append("</td> \n");
		}
		tablebuf.append("</tr> \n");
		// The number of data columns, matching the select list after the key column.
		String[] arr = sSelectColumns.split("@");
		try{
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next()) 
			{
				tablebuf.append("<tr> \n");
				tablebuf.append("<td class='myth'> \n");
				// The radio id is the combined key from column 1, which the script reads back.
				tablebuf.append("<INPUT TYPE='radio' id='"+escapeHtml(rs.getString(1))+"' NAME=''>");
				tablebuf.append("</td> \n");
				int r = 1;
				// i+1 skips the key column, e.g. with two data columns it reads result columns 2
				// and 3.
				for(int i=1;i<arr.length+1;i++){	
					tablebuf.append("<td class='myth'> \n");
					tablebuf.append("<input type='text' class='myinput' value='"+escapeHtml(rs.getString(i+1))+"'> \n");
					tablebuf.append("</td> \n");
				}
				tablebuf.append("</tr> \n");
			}
			
			rs.getStatement().close();
		}catch(Exception _ex){
			_ex.printStackTrace();	
		}
		tablebuf.append("</table> \n");
		tablebuf.append("</body> \n");
		
		tablebuf.append("<script> \n");
		// The script collects the ids of checked radios into sObjectNo and calls windowopen1 only
		// when at least one is checked.
		tablebuf.append("sPam = '';\n");
		tablebuf.append("function getselectRadiobox(){ \n");		
		tablebuf.append("sObjectNo = '';\n");
		tablebuf.append("  var temp = document.getElementsByTagName('input');\n");		
		tablebuf.append("  for(var i=0;i<temp.length;i++)");
		tablebuf.append("  {\n");
		tablebuf.append("	  if(temp[i].type=='radio')");
		tablebuf.append("	  {\n");
		tablebuf.append("		if(temp[i].checked == true)\n");
		tablebuf.append("     sObjectNo += temp[i].id;\n");		
		tablebuf.append("	   }\n");
		tablebuf.append("	 }\n");
		// The page type, the parameter list with '=' turned into '@' (e.g. "x=1" becomes "x@1")
		// and sNextMid are written into the script as string literals.
		tablebuf.append("	if(sObjectNo.length>=1) windowopen1(\""+sPageType+"\",\""+sPamList.replaceAll("=", "@")+"\",\""+sNextMid+"\");\n");
		tablebuf.append("	}\n");	
		tablebuf.append("</script> \n");
				
			
		return tablebuf.toString(); 
	}
}

/*
 * Builds an HTML page that shows one record's fields with their current values and, when editing,
 * input controls for new values, all driven by configuration tables. init() reads the model's
 * extra where clause, then the template's update table, from and where clauses and key arguments.
 * It then reads each field definition in column-index order, queries that field's current value
 * (plus a translated display value when an actual-name expression is set) and collects FormRow
 * objects into rowList. genFormPanel() calls init() and renders styles, a button bar, one table
 * row per FormRow, hidden form fields and page script. The instance fields are shared scratch
 * state: the sCol* fields hold the last definition read, rs is reused for every query, and
 * stdDisplay1/stdDisplay2 decide which columns show.
 */
package com.velvora.app.ui;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.util.ArrayList;

public class FormPanel {
	/**
	 * Template key (dono) used to find the catalog and library rows; assave() also writes it into
	 * the page's TempletNo field.
	 */
	public String sTempletNo = "";
	public Transaction Sqlca = null;
	/**
	 * Text of the most recent query; each step of init() overwrites it.
	 */
	public String sSql = "";
	/*
	Dono,ColIndex,ColAttribute,ColTableName,ColActualName,ColName,ColType,ColDefaultValue,ColHeader,ColUnit,
	ColColumnType,ColCheckFormat,ColAlign,ColEditStyle,ColEditSourceType,
	ColEditSource,ColHtmlStyle,ColLimit,ColKey,ColUpdateable,ColVisible,
	ColReadonly,ColRequired,ColSortable,ColCheckItem,ColTransferback,ColRelativeUpdate
	*/
	public String sDoUpdateTable = "";
	/**
	 * Filled from modifyobject_catalog; every value query is built as "select <column> <from>
	 * <where> <sPamList> <sExtendWhere>", so the from clause must itself carry the FROM keyword.
	 */
	public String sDoFromClause = "";
	public String sDoWhereClause = "";
	/**
	 * These sCol* fields are scratch copies of the library row being read; after init() they hold
	 * the values of the last row read, not of any particular displayed row.
	 */
	public String sDono = "";
	public String sColIndex = "";
	public String sColAttribute = "";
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
	 * Read from the Attribute1 column, not from a column of the same name.
	 */
	public String sColRelativeUpdate = "";
	
	/**
	 * Raw list of FormRow objects; null until init() runs, then rebuilt on each call.
	 */
	public ArrayList rowList = null;
	/**
	 * Appended verbatim after the where clause in every value query, and written into the ObjectNo
	 * hidden field with each single quote turned into '@'.
	 */
	public String sPamList = "";
	/**
	 * Key argument list from DOARGUMENTS with every "String" removed and the result trimmed, so
	 * "String SerialNo" becomes "SerialNo"; rendered as the KeyColumn hidden value.
	 */
	public String sDoArguments = "";
	/**
	 * Either "init" or a comma-separated list of selected column names ending in one separator
	 * character.
	 */
	public String sPam = "";
	public String stdDisplay1 = "";//保存按钮及修改列是否显示
	public String stdDisplay2 = "";//复选框列是否显示
	public String sExtendWhere = "";//扩展where
	public String sMid = "";//模型ID
	public String sObjectType = "";//字段属性过滤条件
	/**
	 * Selected column names from sPam; only set when sPam is not "init".
	 */
	public String[] sPamAarry = null;
	
	/**
	 * One result set shared by every query in init() and in the dropdown building; each use
	 * reassigns it before reading.
	 */
	public ASResultSet rs = null;
	
	/**
	 * Leaves Sqlca null and sPam empty, so the fields must be set before init() or genFormPanel()
	 * is called.
	 */
	public FormPanel(){
		
	}
	
	/**
	 * sObjectType keeps its default "", so init() applies no ColAttribute filter.
	 */
	public FormPanel(String sTempletNo, String sPamList, Transaction Sqlca, String sPam, String sMid){
		this.sTempletNo = sTempletNo; this.Sqlca = Sqlca; this.sPamList = sPamList; this.sPam = sPam;this.sMid = sMid;
	}
	
	/**
	 * 构造函数
	 */
	public FormPanel(String sTempletNo, String sPamList, Transaction Sqlca, String sPam,String sMid,String sObjectType) {
		this.sTempletNo = sTempletNo;
		this.Sqlca = Sqlca;
		this.sPamList = sPamList;
		this.sPam = sPam;
		this.sMid = sMid;
		this.sObjectType = sObjectType;
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		// Single quotes in the model id are doubled before it is placed in the literal; only the
		// first matching row is read, and with no row sExtendWhere stays "".
		sSql = "select * from DataModify_Model where mid='"+escapeSql(sMid)+"'";
		try {
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()) {
				sExtendWhere = rs.getString("extendwhere");
				if(sExtendWhere==null) sExtendWhere = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(123);
		}finally{
			// Closing in finally releases the result set whether the query succeeded or threw; the
			// same pattern follows each query in init().
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		//sPam为"init"时隐藏修改列，否则隐藏复选框列并只展示选中的字段
		if(sPam.equals("init")){
			// stdDisplay1 is placed on the Save button cell and both new-value columns;
			// stdDisplay2 goes on the checkbox column and the "modify selected" button.
			stdDisplay1 = " style='{display:none}' ";
		}else{
			//去掉末尾的分隔符
			sPam = sPam.substring(0,sPam.length()-1);
			// The previous line drops the last character whatever it is, so "ColA,ColB," gives
			// ["ColA","ColB"]; an empty sPam here makes the end index -1 and throws.
			sPamAarry = sPam.split(",");
			stdDisplay2 = " style='{display:none}' ";
		}
		
		// Only the first catalog row is read; with no row, the clause fields keep their previous
		// values.
		sSql = "select * from modifyobject_catalog where dono='"+escapeSql(sTempletNo)+"'";
		try {
			rs = Sqlca.getASResultSet(sSql);
			if (rs.next()) {
				sDoUpdateTable = rs.getString("DoUpdateTable");
				sDoFromClause = rs.getString("DoFromClause");
				sDoWhereClause = rs.getString("DoWhereClause");
				sDoArguments = rs.getString("DOARGUMENTS");
				if(sDoUpdateTable==null) sDoUpdateTable = "";
				if(sDoFromClause==null) sDoFromClause = "";
				if(sDoWhereClause==null) sDoWhereClause = "";
				if(sDoArguments==null) sDoArguments = "";
				// replaceAll takes a regex, but "String" has no special characters, so it is
				// matched literally.
				sDoArguments = sDoArguments.replaceAll("String", "").trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(123);
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// A new list on every call, so repeated init() calls do not pile up rows.
		rowList = new ArrayList();
		sSql = "select * from modifyobject_library where dono='"+escapeSql(sTempletNo)+"'";
		// Substring match on ColAttribute; the five-argument constructor leaves sObjectType "",
		// which skips the filter.
		if(!"".equals(sObjectType)){
			sSql +=" and ColAttribute like '%"+escapeSql(sObjectType)+"%'";
		}
		// Column index order decides the order of rows on the page.
		sSql +=" order by colindex ";
		try {
			rs = Sqlca.getASResultSet(sSql);
			while (rs.next()) {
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
				sColCheckFormat = rs.getString("ColCheckFormat");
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
				sColRelativeUpdate = rs.getString("Attribute1");
				
				//空值处理
				if(sDono==null) sDono = "";
				if(sColIndex==null) sColIndex = "";
				if(sColAttribute==null) sColAttribute = "";
				if(sColTableName==null) sColTableName = "";
				if(sColActualName==null) sColActualName = "";
				if(sColName==null) sColName = "";
				if(sColType==null) sColType = "";
				if(sColDefaultValue==null) sColDefaultValue = "";
				if(sColHeader==null) sColHeader = "";
				if(sColUnit==null) sColUnit = "";
				if(sColColumnType==null) sColColumnType = "";
				if(sColCheckFormat==null) sColCheckFormat = "";
				if(sColAlign==null) sColAlign = "";
				if(sColEditStyle==null) sColEditStyle = "";
				if(sColEditSourceType==null) sColEditSourceType = "";
				if(sColEditSource==null) sColEditSource = "";
				if(sColHtmlStyle==null) sColHtmlStyle = "";
				if(sColLimit==null) sColLimit = "";
				if(sColKey==null) sColKey = "";
				if(sColUpdateable==null) sColUpdateable = "";
				if(sColVisible==null) sColVisible = "";
				if(sColReadonly==null) sColReadonly = "";
				if(sColRequired==null) sColRequired = "";
				if(sColSortable==null) sColSortable = "";
				if(sColCheckItem==null) sColCheckItem = "";
				if(sColTransferback==null) sColTransferback = "";
				if(sColRelativeUpdate==null) sColRelativeUpdate = "";
				
				// row.sColName keeps the raw column name; only the local sColName is qualified
				// below, and the sPam filter compares against the raw name.
				FormRow row = new FormRow();
				row.sDono = sDono;
				row.sColIndex = sColIndex;
				row.sColAttribute = sColAttribute;
				row.sColTableName = sColTableName;
				row.sColActualName = sColActualName;
				row.sColName = sColName;
				row.sColType = sColType;
				row.sColDefaultValue = sColDefaultValue;
				row.sColHeader = sColHeader;
				row.sColUnit = sColUnit;
				row.sColColumnType = sColColumnType;
				row.sColCheckFormat = sColCheckFormat;
				row.sColAlign = sColAlign;
				row.sColEditStyle = sColEditStyle;
				row.sColEditSourceType = sColEditSourceType;
				row.sColEditSource = sColEditSource;
				row.sColHtmlStyle = sColHtmlStyle;
				row.sColLimit = sColLimit;
				row.sColKey = sColKey;
				row.sColUpdateable = sColUpdateable;
				row.sColVisible = sColVisible;
				row.sColReadonly = sColReadonly;
				row.sColRequired = sColRequired;
				row.sColSortable = sColSortable;
				row.sColCheckItem = sColCheckItem;
				row.sColTransferback = sColTransferback;
				row.sColRelativeUpdate = sColRelativeUpdate;
				
				//sColActualName 定义的本字段对应的SQl实际执行的sql,系统定义，有些字段对应用户ID后需要进行代码翻译
				String sValue = "";//保存查询获得的某个字段的值，此风格对于变更显示的统一
				// A non-empty actual name means the value shown needs translating: the raw value
				// goes to sColValue and the result of the actual-name expression goes to
				// sColDisplayValue.
				if(!sColActualName.equals("")){
					if (sColTableName.equals("")) {
						sColName += "@";
					} else {
						sColName = sColTableName + "." + sColName + "@";
					}
					// Appending '@' and then cutting the last character cancel out, so "T" and "C"
					// give "T.C" and an empty table gives "C"; any '@' stored inside the column
					// name becomes ',' in the query below, selecting several columns.
					sColName = sColName.substring(0, sColName.length() - 1);
					// If the actual-name expression mentions the qualified column, that column is
					// queried directly for the raw value.
					if(sColActualName.contains(sColName)){//sColActualName 引用了本字段
						sValue = DataConvert.toString(Sqlca.getString("select " + sColName.replaceAll("@", ",")
								+ " " + sDoFromClause + " " + sDoWhereClause+ " "
								+ sPamList +" "+ sExtendWhere));
					}else{//否则取同一表头下的另一个字段
						// Counts library rows in this template sharing the same header; only a
						// count of exactly 2 is treated as a paired field, otherwise sValue stays
						// "".
						double dCount = Sqlca.getDouble("select count(*) from modifyobject_library where colheader='"+sColHeader+"' and dono='"+escapeSql(sTempletNo)+"'");
						if(dCount==2){
							// The paired column's name is used unqualified, with no table prefix
							// added.
							String sOtherColName = Sqlca.getString("select colname from modifyobject_library where colname <>'"+sColName+"' and colheader='"+sColHeader+"' and dono='"+escapeSql(sTempletNo)+"'");
							sValue = DataConvert.toString(Sqlca.getString("select " + sOtherColName.replaceAll("@", ",")
									+ " " + sDoFromClause + " " + sDoWhereClause+ " "
									+ sPamList +" "+ sExtendWhere));
						}
					}
					row.sColValue = sValue; //字段当前值
					
					// The actual-name text is placed straight after "select", so it must be a
					// valid select-list expression for the template's from clause.
					sValue = DataConvert.toString(Sqlca.getString("select " + sColActualName + " " + sDoFromClause + " " + sDoWhereClause+ " "
					+ sPamList +" "+ sExtendWhere));
					if(sValue == null) sValue = "";
					row.sColDisplayValue = sValue; //代码翻译后的显示值
				//直接查询字段的值
				}else{
					if (sColTableName.equals("")) {
						sColName += "@";
					} else {
						sColName = sColTableName + "." + sColName + "@";
					}
					sColName = sColName.substring(0, sColName.length() - 1);
					
					// Plain fields get one query for the raw value, and sColDisplayValue is not
					// set here.
					sValue = DataConvert.toString(Sqlca.getString("select " + sColName.replaceAll("@", ",")
					+ " " + sDoFromClause + " " + sDoWhereClause+ " "
					+ sPamList +" "+ sExtendWhere));
					if(sValue == null) sValue = "";
					row.sColValue = sValue; //字段当前值
				}
				
				// Every definition is queried before this filter, so unselected fields still cost
				// their value queries.
				if(sPam.equals("init")){
					rowList.add(row);
				}else{
					// Case-insensitive match on the raw name; break stops a name listed twice in
					// sPam from adding the row twice.
					for(int i=0;i<sPamAarry.length;i++){
						if(sPamAarry[i].toUpperCase().equals(row.sColName.toUpperCase())){//只保留选中的字段
							rowList.add(row);
							break;
						}
					}
				}
				
			}
		} catch (Exception e) {
			// An exception stops reading further definitions, but rows already added stay in
			// rowList.
			e.printStackTrace();
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 返回form表单Html
	 */
	public String genFormPanel(){
		// Every call re-runs init(), so each render queries the database again and rebuilds
		// rowList.
		init();
		
		StringBuffer html = new StringBuffer();
		html.append("<style>\n");
		
		html.append(".mytd{\n");
		html.append(" border-width:1px;\n");
		html.append("\tborder-style:solid;\n");
		html.append(" border-top-color:white;\n");
		html.append(" border-left-color:#E1E1E1;\n");
		html.append(" border-right-color:#E1E1E1;\n");
		html.append(" border-bottom-color:#808080;\n");
		html.append("}\n");
		
		html.append(".myth{\n");
		html.append(" border-width:1px;\n");
		html.append("\tborder-style:solid;\n");
		html.append(" border-top-color:white;\n");
		html.append(" border-left-color:#E1E1E1;\n");
		html.append(" border-right-color:#E1E1E1;\n");
		html.append(" border-bottom-color:#808080;\n");
		html.append(" background:#C0C0C0;\n");
		html.append(" font-style:oblique;\n");
		html.append("}\n");
		
		html.append(".mytable{\n");
		html.append("font-size:12px;\n");
		html.append("border-style:none;\n");
		html.append("border-color:#808080;\n");
		html.append("}\n");
		
		html.append(".mytextarea{\n");
		html.append("font-size:12px;\n");
		html.append("width:153px;\n");
		html.append("height:60px;\n");
		html.append("}\n");
		
		html.append("</style>\n");
		
		// The first table is the button bar; its first two cells carry stdDisplay2 and
		// stdDisplay1, so only one of "modify selected" and "Save" shows.
		html.append("<body BGCOLOR=#E1E1E1 > \n");
		//功能区
		html.append("<table class='mytable' border=1 CELLPADDING=0px CELLSPACING=1px > \n");
		html.append("<tr> \n");
		html.append("<td "+stdDisplay2+"> \n");
		html.append("<input type='button' onclick='getselectCheckbox()' value='修改选中记录'> \n");
		html.append("</td> \n");
		html.append("<td "+stdDisplay1+"> \n");
		html.append("<input type='button' onclick='assave()' value='保存' > \n");
		html.append("</td> \n");
		html.append("<td > \n");
		html.append("<input type='button' onclick='viewfile001()' value='查看附件' > \n");
		html.append("</td> \n");
		html.append("<td > \n");
		html.append("<input type='button' onclick='back()' value='返回' > \n");
		html.append("</td> \n");
		html.append("<td > \n");
		html.append("<span id = 'showMessege' style='{display:none}'>信息处理中,请稍候...</span> \n");
		html.append("</td> \n");
		html.append("</tr> \n");
		html.append("</table> \n");
		//主体区
		html.append("<form id='myform' METHOD='POST'> \n");
		html.append("<table class='mytable' border=1 CELLPADDING=0px CELLSPACING=1px > \n");
		html.append("<tr> \n");
		html.append("<td class='myth' "+stdDisplay2+">");
		html.append("<INPUT TYPE='checkbox' id='select-All' DISABLED onclick='selectCheck()'>");
		html.append("</td> \n");
		html.append("<td class='myth'>");
		html.append("字段名称");
		html.append("</td> \n");
		html.append("<td class='myth'>");
		html.append("原值");
		html.append("</td> \n");
		html.append("<td class='myth'>");
		html.append("代码翻译");
		html.append("</td> \n");
		html.append("<td class='myth' "+stdDisplay1+">");
		html.append("修改值");
		html.append("</td> \n");
		html.append("<td class='myth' "+stdDisplay1+">");
		html.append("代码翻译");
		html.append("</td> \n");
		html.append("</tr> \n");
		
		// One table row per FormRow; the row id is the column index.
		for(int i=0; i < rowList.size(); i++){
			
			String sColVisible = ((FormRow)rowList.get(i)).sColVisible;
			String sDisabled = "";
			String sHidden = "";
			// Only the string "0" counts as invisible; it disables that row's checkbox so it
			// cannot be ticked.
			if(sColVisible.equals("0")){
				sHidden = " style='{display:none}'";
				sDisabled = " DISABLED ";
			}else{
				sHidden = "";
			}
			html.append("<tr id='"+((FormRow)rowList.get(i)).sColIndex+"' > \n");
			//列复选框
			html.append("<td class='mytd' "+stdDisplay2+">");
			// The checkbox id is the raw column name; getselectCheckbox() and assave() collect
			// these ids.
			html.append("<INPUT TYPE='checkbox' id='"+((FormRow)rowList.get(i)).sColName+"' "+sDisabled+" ></td>\n");
			//列别名
			html.append("<td class='mytd'><label>");
			html.append(((FormRow)rowList.get(i)).sColHeader);
			html.append("</label></td> \n");
			
			//列当前值 
			if(((FormRow)rowList.get(i)).sColEditStyle.equals("2")){
				// Edit style "2" renders both value cells as dropdowns built from the same option
				// source.
				html.append("<td class='mytd'>\n");
				html.append("<select id='old_"+((FormRow)rowList.get(i)).sColName+"' name='old_"+((FormRow)rowList.get(i)).sColName+"' DISABLED >\n");
				html.append("<OPTION VALUE=''> </option>\n");
				
				try {
					// For source type "Code", options come from code_library by code number;
					// otherwise sColEditSource is run as a query and must return ItemName and
					// ItemNo columns.
					if(((FormRow)rowList.get(i)).sColEditSourceType.equals("Code")){
						rs = Sqlca.getASResultSet("select ItemName,ItemNo from code_library where codeno='"+((FormRow)rowList.get(i)).sColEditSource+"'");
					}else{
						rs = Sqlca.getASResultSet(((FormRow)rowList.get(i)).sColEditSource);
					}
					String sItemName = "";
					String sItemNo = "";
					String sTemp = "";
					while(rs.next()){
						sItemName = rs.getString("ItemName");
						sItemNo = rs.getString("ItemNo");
						sTemp = "";
						// An option is preselected when its ItemNo equals the stored raw value
						// exactly.
						if(((FormRow)rowList.get(i)).sColValue.equals(sItemNo)) sTemp = " SELECTED ";
						html.append("<OPTION VALUE='"+sItemNo+"' "+sTemp+" >"+sItemName+"</option>\n");
					}
					// Closing the statement ends this result set before the next query reuses rs.
					rs.getStatement().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				html.append("</select> \n");
				html.append("</td> \n");
				
				// Dropdowns show their own label, so the translation cell is left blank.
				html.append("<td class='mytd'>");
				html.append("&nbsp;");
				html.append("</td> \n");
				
				//列变更后的值
				html.append("<td class='mytd' "+stdDisplay1+">");
				String sReadonly = ((FormRow)rowList.get(i)).sColReadonly;
				String sPopedom = "";
				if(sReadonly.equals("1"))
				sPopedom="  ";
				// Same option list as the old-value dropdown, without DISABLED, so the user can
				// pick a new value.
				html.append("<select id='new_"+((FormRow)rowList.get(i)).sColName+"' name='new_"+((FormRow)rowList.get(i)).sColName+"' "+sPopedom+">\n");
				html.append("<OPTION VALUE=''> </option>\n");
				
				try {
					if(((FormRow)rowList.get(i)).sColEditSourceType.equals("Code")){
						rs = Sqlca.getASResultSet("select ItemName,ItemNo from code_library where codeno='"+((FormRow)rowList.get(i)).sColEditSource+"'");
					}else{
						rs = Sqlca.getASResultSet(((FormRow)rowList.get(i)).sColEditSource);
					}
					String sItemName = "";
					String sItemNo = "";
					String sTemp = "";
					while(rs.next()){
						sItemName = rs.getString("ItemName");
						sItemNo = rs.getString("ItemNo");
						sTemp = "";
						if(((FormRow)rowList.get(i)).sColValue.equals(sItemNo)) sTemp = " SELECTED ";
						html.append("<OPTION VALUE='"+sItemNo+"' "+sTemp+" >"+sItemName+"</option>\n");
					}
					rs.getStatement().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				html.append("</select> \n");
				html.append("</td> \n");
				
				//代码翻译
				html.append("<td class='mytd' "+stdDisplay1+">");
				html.append("&nbsp;");
				html.append("</td> \n");
			}else if(((FormRow)rowList.get(i)).sColEditStyle.equals("3")){
				
				html.append("<td class='mytd'>");
				// Edit style "3" uses textareas; sColHtmlStyle is inserted as raw attribute text,
				// and the old value is READONLY.
				html.append("<textarea id='old_"+((FormRow)rowList.get(i)).sColName+"' name='old_"+((FormRow)rowList.get(i)).sColName+"' "+((FormRow)rowList.get(i)).sColHtmlStyle+" READONLY >");
				html.append(((FormRow)rowList.get(i)).sColValue+"\n");
				html.append("</textarea>");
				html.append("</td> \n");
				
				html.append("<td class='mytd'>");
				html.append("&nbsp;");
				html.append("</td> \n");
				
				html.append("<td class='mytd' "+stdDisplay1+">");
				String sReadonly = ((FormRow)rowList.get(i)).sColReadonly;
				String sPopedom = "";
				if(sReadonly.equals("1"))
				sPopedom=" ";
				// The new-value textarea starts with the current value so an unchanged field
				// submits the same text.
				html.append("<textarea id='new_"+((FormRow)rowList.get(i)).sColName+"' name='new_"+((FormRow)rowList.get(i)).sColName+"' "+((FormRow)rowList.get(i)).sColHtmlStyle+" "+sPopedom+" >");
				html.append(((FormRow)rowList.get(i)).sColValue+"\n");
				html.append("</textarea>");
				html.append("</td> \n");
				
				html.append("<td class='mytd' "+stdDisplay1+">");
				html.append("&nbsp;");
				html.append("</td> \n");
				
			}else{
				// Any other edit style uses text inputs, each paired with a hidden tooltip span
				// that showTips() can display.
				html.append("<td class='mytd'>");
				html.append("<input id='old_"+((FormRow)rowList.get(i)).sColName+"' name='old_"+((FormRow)rowList.get(i)).sColName+"' type='text' READONLY  value='"+escapeHtml(((FormRow)rowList.get(i)).sColValue)+"' "+ ((FormRow)rowList.get(i)).sColHtmlStyle +"> \n");
				html.append("<span id='span_old_"+((FormRow)rowList.get(i)).sColName+"' style='{background:#FFD0D0;height:40px;width:150px;position:absolute;display:none}'>"+escapeHtml(((FormRow)rowList.get(i)).sColDisplayValue)+"</span>");
				html.append("</td> \n");
				
				//代码翻译
				html.append("<td id='show_old_"+((FormRow)rowList.get(i)).sColName+"' class='mytd'>");
				html.append("&nbsp;"+((FormRow)rowList.get(i)).sColDisplayValue+"&nbsp; \n");
				html.append("</td> \n");
				
				//列变更后的值
				String sReadonly = ((FormRow)rowList.get(i)).sColReadonly;
				String sPopedom = "";
				// Only "1" makes the new-value input ReadOnly.
				if(sReadonly.equals("1"))
				sPopedom="ReadOnly";
				html.append("<td class='mytd' "+stdDisplay1+">");
				html.append("<input id='new_"+((FormRow)rowList.get(i)).sColName+"' name='new_"+((FormRow)rowList.get(i)).sColName+"' type='text' "+sPopedom+" value='"+escapeHtml(((FormRow)rowList.get(i)).sColValue)+"' "+ ((FormRow)rowList.get(i)).sColHtmlStyle +"> \n");
				html.append("<span id='span_new_"+((FormRow)rowList.get(i)).sColName+"' style='{background:#FFD0D0;height:40px;width:150px;position:absolute;display:none}'>"+((FormRow)rowList.get(i)).sColDisplayValue+"</span>");
				// The unit text follows the input inside the same cell.
				html.append(((FormRow)rowList.get(i)).sColUnit+"\n");
				html.append("</td> \n");
				
				//代码翻译
				html.append("<td id='show_new_"+((FormRow)rowList.get(i)).sColName+"' class='mytd' "+stdDisplay1+">");
				html.append("&nbsp;"+((FormRow)rowList.get(i)).sColDisplayValue+"&nbsp; \n");
				html.append("</td> \n");
			}
			
			html.append("</tr> \n");
			
		}//for(int i=0; i < rowList.size(); i++)
		html.append("</table> \n");
		
		// TempletNo, DisPlayValue and ColumnList start empty and are filled by assave() before the
		// next window opens.
		html.append("<input type='hidden' id='TempletNo' name='TempletNo'> \n");
		html.append("<input type='hidden' id='DisPlayValue' name='DisPlayValue'> \n");
		html.append("<input type='hidden' id='ColumnList' name='ColumnList'> \n");
		html.append("<input type='hidden' id='TableName' name='TableName'value='"+sDoUpdateTable+"'> \n");
		html.append("<input type='hidden' id='KeyColumn' name='KeyColumn' value='"+sDoArguments+"'> \n");
		// Single quotes become '@' so the where-clause text fits inside the single-quoted value
		// attribute.
		html.append("<input type='hidden' id='ObjectNo' name='ObjectNo' value='"+sPamList.replaceAll("'", "@")+"'> \n");
		html.append("</form> \n");
		
		html.append("</body> \n");
		
		html.append("<script> \n");
		html.append("sPam = '';\n");
		// Joins the ids of checked boxes other than select-All, each followed by '@' (for example
		// "ColA@ColB@"), and opens the next window only if at least one box is checked.
		html.append("function getselectCheckbox(){ \n");
		html.append("sPam = '';\n");
		html.append("  var temp = document.getElementsByTagName('input');\n");
		html.append("  for(var i=0;i<temp.length;i++)");
		html.append("  {\n");
		html.append("\t  if(temp[i].type=='checkbox')");
		html.append("\t  {\n");
		html.append("\t\tif(temp[i].checked == true)\n");
		html.append("    if(temp[i].id!='select-All') sPam += temp[i].id+'@';\n");
		html.append("\t   }\n");
		html.append("\t }\n");
		html.append("\tif(sPam.length>=1) windowopen1('"+escapeJs(sMid)+"');\n");
		html.append("\t}\n");

		// ColumnList takes every row checkbox id, checked or not, each followed by '@';
		// DisPlayValue collects "show_old_X@text~" and "show_new_X@text~" pairs for translations
		// longer than one character, and the final '~' is cut off.
		html.append("function assave(){ \n");
		html.append("  var ColumnList = '',str='';var temp = document.getElementsByTagName('input');\n");
		html.append("  for(var i=0;i<temp.length;i++)");
		html.append("  {\n");
		html.append("\t  if(temp[i].type=='checkbox')");
		html.append("\t  {\n");
		html.append("    if(temp[i].id!='select-All') ColumnList += temp[i].id+'@';\n");
		html.append("\t   }\n");
		// substr(4) drops the "new_" prefix to get the column name shared by the show_old_ and
		// show_new_ cells.
		html.append("if(temp[i].type=='text'&&(temp[i].id).substr(0,4)=='new_'){  ");
		html.append("  var show_old = document.getElementById('show_old_'+(temp[i].id).substr(4)).innerHTML.replace(/&nbsp;/g,'');");
		html.append("  var show_new = document.getElementById('show_new_'+(temp[i].id).substr(4)).innerHTML.replace(/&nbsp;/g,'');");
		html.append("  if(show_old.length>1 ){");
		html.append("   str += 'show_old_'+(temp[i].id).substr(4)+'@'+show_old+'~';\t");
		html.append("  }");
		html.append("  if(show_new.length>1){");
		html.append("\t\t\tstr += 'show_new_'+(temp[i].id).substr(4)+'@'+show_new+'~';\t\t");
		html.append("  }\t");
		html.append("}");
		html.append("\t }\n");
		html.append("\t document.getElementById('ColumnList').value = ColumnList ;\n");
		html.append("\t document.getElementById('TempletNo').value = '"+ escapeJs(sTempletNo) +"' ;\n");
		html.append("\t document.getElementById('DisPlayValue').value = str.substr(0,str.length-1) ;\n");
		html.append("\t windowopen2();\n");
		html.append("\t}\n");
		
		// The span id is "span_" plus the control id, so control old_X maps to span_old_X.
		html.append("function showTips(object,flag){ \n");
		html.append("  if(flag==true)\n");
		html.append("     document.getElementById('span_'+object.id).style.display = 'block';\n");
		html.append("\t else\n");
		html.append("\t    document.getElementById('span_'+object.id).style.display = 'none';\n");
		html.append("\t}\n");
		
		html.append("function viewfile001(){ \n");
		html.append(" viewfile();\n");
		html.append("\t}\n");
		
		html.append("</script> \n");
		return html.toString();
	}
	
	/**
	 * Doubles each single quote, so "O'Brien" becomes "O''Brien"; null returns null, which string
	 * concatenation writes as "null".
	 */
	private static String escapeSql(String s){
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * '&' is replaced first so the entities added afterwards are not escaped again; "a<b" becomes
	 * "a&lt;b".
	 */
	private static String escapeHtml(String s){
		if(s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Backslash is replaced first so the backslashes added for quotes are not doubled; "it's"
	 * becomes "it\'s", and '<'/'>' become \x3c/\x3e so the value cannot close the surrounding
	 * script element.
	 */
	private static String escapeJs(String s){
		if(s == null) return null;
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
				.replace("<", "\\x3c").replace(">", "\\x3e").replace("\n", "\\n").replace("\r", "\\r");
	}
	
}

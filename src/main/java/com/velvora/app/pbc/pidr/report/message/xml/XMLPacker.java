/*
 * Serialises a report message to text. packHead joins the head field values into one line. packInf
 * writes an XML Document by walking the Inf's segments, and then each segment's fields, in map
 * order. All builders append to the shared sb buffer, which each pack method recreates first, so
 * the private helpers produce output only within a packInf call. For codes 310 and 312,
 * placeholder tags from split segments are rewritten afterwards into nested elements, and two
 * segment kinds are included only if a query on the given Connection finds changed records.
 */
package com.velvora.app.pbc.pidr.report.message.xml;

import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Head;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.DBField;
import com.velvora.app.pbc.pidr.report.message.form.field.HeadField;
import com.velvora.app.pbc.pidr.report.message.form.field.ListField;
import com.velvora.app.pbc.pidr.report.message.form.field.TableField;
import com.velvora.app.pbc.pidr.report.tools.DataFormat;
import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.RecordSetException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class XMLPacker{
	/**
	 * Shared output buffer: packHead and packInf replace it, and buildInf, buildSgmt,
	 * builNoExitSgmt and buildField append to whatever buffer is current.
	 */
	private StringBuffer sb = null;
	
	/**
	 * Values are concatenated with no separators in the head map's iteration order, so the line
	 * layout depends entirely on that order; a CRLF ends the line.
	 */
	public String packHead(Head head){
		sb = new StringBuffer();
		Map headMap = head.getHead();
		Iterator  iter = headMap.keySet().iterator();
		while(iter.hasNext()){
			HeadField headFiled = (HeadField) headMap.get(iter.next());
			sb.append(headFiled.getValue());
		}
		sb.append("\r\n"); 
		return sb.toString();
	}
	
	/**
	 * 报文拼装
	 * @param inf 信息报文
	 * @return 已拼装的信息报文
	 */
	public String packInf(Inf inf,Connection conn) throws Exception{
		try {
			String msgCode = inf.getCode();
			sb = new StringBuffer();
			sb.append("<Document>");
			buildInf(inf,conn);
			sb.append("</Document>\r\n");
			String strMsg = sb.toString();
			
			// For code 310 each statement comes out as two sibling segments suffixed _1 and _2,
			// and the replacements merge them. For example,
			// <CashFlowsSgmt_1>a</CashFlowsSgmt_1><CashFlowsSgmt_2>b</CashFlowsSgmt_2> becomes
			// <CashFlowsSgmt><CashFlowsCPInf>a</CashFlowsCPInf><CashFlowsPPInf>b</CashFlowsPPInf></CashFlowsSgmt>.
			// The middle replacement matches only when the close and open tags are adjacent.
			if("310".equals(msgCode)){//企业评级信息
				strMsg = strMsg.replace("<BalanceSheetSgmt_1>", "<BalanceSheetSgmt><BalanceSheetCPInf>");
				strMsg = strMsg.replace("</BalanceSheetSgmt_1><BalanceSheetSgmt_2>", "</BalanceSheetCPInf><BalanceSheetPPInf>");
				strMsg = strMsg.replace("</BalanceSheetSgmt_2>", "</BalanceSheetPPInf></BalanceSheetSgmt>");
				strMsg = strMsg.replace("<IncomeStatementSgmt_1>", "<IncomeStatementSgmt><IncomeStatementCPInf>");
				strMsg = strMsg.replace("</IncomeStatementSgmt_1><IncomeStatementSgmt_2>", "</IncomeStatementCPInf><IncomeStatementPPInf>");
				strMsg = strMsg.replace("</IncomeStatementSgmt_2>", "</IncomeStatementPPInf></IncomeStatementSgmt>");
				strMsg = strMsg.replace("<CashFlowsSgmt_1>", "<CashFlowsSgmt><CashFlowsCPInf>");
				strMsg = strMsg.replace("</CashFlowsSgmt_1><CashFlowsSgmt_2>", "</CashFlowsCPInf><CashFlowsPPInf>");
				strMsg = strMsg.replace("</CashFlowsSgmt_2>", "</CashFlowsPPInf></CashFlowsSgmt>");
			}else if("312".equals(msgCode)){//企业评级信息修改
				if(sb.indexOf( "<MdfcSgmtCode>D</MdfcSgmtCode>" )>-1){
					strMsg = strMsg.replace("<MnShaHodInfSgmt_S>", "<MnShaHodInfSgmt>");
					// Deleting the boundary tags between the _S and _E halves leaves a single
					// MnShaHodInfSgmt element.
					strMsg = strMsg.replace("</MnShaHodInfSgmt_S></MdfcSgmt><MdfcSgmt2><MnShaHodInfSgmt_E>", "");
					strMsg = strMsg.replace("</MnShaHodInfSgmt_E></MdfcSgmt2>", "</MnShaHodInfSgmt></MdfcSgmt>");
				}else if(sb.indexOf( "<MdfcSgmtCode>G</MdfcSgmtCode>" )>-1){
					strMsg = strMsg.replace("<BalanceSheetSgmt_1>", "<BalanceSheetSgmt><BalanceSheetCPInf>");
					strMsg = strMsg.replace("</BalanceSheetSgmt_1></MdfcSgmt><MdfcSgmt2><BalanceSheetSgmt_2>", "</BalanceSheetCPInf><BalanceSheetPPInf>");
					strMsg = strMsg.replace("</BalanceSheetSgmt_2></MdfcSgmt2>", "</BalanceSheetPPInf></BalanceSheetSgmt></MdfcSgmt>");
				}else if(sb.indexOf( "<MdfcSgmtCode>H</MdfcSgmtCode>" )>-1){
					strMsg = strMsg.replace("<IncomeStatementSgmt_1>", "<IncomeStatementSgmt><IncomeStatementCPInf>");
					strMsg = strMsg.replace("</IncomeStatementSgmt_1></MdfcSgmt><MdfcSgmt2><IncomeStatementSgmt_2>", "</IncomeStatementCPInf><IncomeStatementPPInf>");
					strMsg = strMsg.replace("</IncomeStatementSgmt_2></MdfcSgmt2>", "</IncomeStatementPPInf></IncomeStatementSgmt></MdfcSgmt>");
				}else if(sb.indexOf( "<MdfcSgmtCode>I</MdfcSgmtCode>" )>-1){
					strMsg = strMsg.replace("<CashFlowsSgmt_1>", "<CashFlowsSgmt><CashFlowsCPInf>");
					strMsg = strMsg.replace("</CashFlowsSgmt_1></MdfcSgmt><MdfcSgmt2><CashFlowsSgmt_2>", "</CashFlowsCPInf><CashFlowsPPInf>");
					strMsg = strMsg.replace("</CashFlowsSgmt_2></MdfcSgmt2>", "</CashFlowsPPInf></CashFlowsSgmt></MdfcSgmt>");
				}
			}
			return strMsg;
		}catch (Exception e) {
			ARE.getLog().error("报文拼装出现错误，请查看...",e);
			throw e;
		}
	}
	
	
	/**
	 * Segments are written in map order. A key ending in _S opens a repeating group under the name
	 * without the suffix, _M continues it and _E closes it. rptLastState is set when an _S segment
	 * is present and cleared when an _S segment is absent.
	 */
	private void buildInf(Inf inf,Connection conn) throws Exception {
		Sgmt mdfcSgmt = null;
		Sgmt mdfcSgmt2 = null;
		String infName = null;
		String sgmtKey = null;
		// Tracks whether a present _S segment has opened a repeating group whose closing tag is
		// still owed.
		boolean rptLastState = false;
		infName = inf.getName();
		sb.append("<").append(infName).append(">");
		Map infMap = inf.getInf();
		Iterator iter = infMap.keySet().iterator();
		while(iter.hasNext()){
			sgmtKey = (String)iter.next();
			Sgmt sgmt = (Sgmt) infMap.get(sgmtKey);
			//处理不存在子段
			if(!sgmt.isExit()){
				if(sgmtKey.endsWith("_S")){
					rptLastState = false;
				}
				//处理非首段子类信息段
				if(rptLastState){
					//处理中间段
					if(sgmtKey.endsWith("_M")){
						// An absent _M segment inside an open group writes only its count fields,
						// and then closes the group tag that was opened by the _S segment.
						builNoExitSgmt(sgmt);
						sb.append("</").append(sgmtKey.substring(0,sgmtKey.length()-2)).append(">");
					}
					//处理结尾段
					if(sgmtKey.endsWith("_E")){
						// An absent _E segment is written with all of its fields through
						// buildSgmt, not just its count fields, and then the group is closed.
						buildSgmt(sgmt);
						sb.append("</").append(sgmtKey.substring(0,sgmtKey.length()-2)).append(">");
					}
				}
				//对外投资信息段与负面信息段
				if("InvAbroInfSgmt@NegInfSgmt".contains(sgmtKey)){
					//无变更记录则不显示
					if(!isChangeInfo(inf.getBsSgmt(),sgmtKey,conn))
						continue;
					// The key test is a substring check against the combined string, so
					// InvAbroInfSgmt and NegInfSgmt both match. These two segments are written,
					// with zero counts, only when isChangeInfo finds a U record for them.
					sb.append("<").append(sgmtKey).append(">");
					builNoExitSgmt(sgmt);
					sb.append("</").append(sgmt.getName()).append(">");
				}
				
			}else{
				//处理可重复子类信息段报文标识
				if(sgmtKey.endsWith("_S") ){
					// Opening the group and setting the flag lets a later absent _M or _E segment
					// emit the matching closing tag.
					rptLastState = true;
					sb.append("<").append(sgmtKey.substring(0,sgmtKey.length()-2)).append(">");
				}else if(!sgmtKey.endsWith("_E") && !sgmtKey.endsWith("_M")){
					//非可重复子类信息段，非简单报文时添加信息段标签
					if(!inf.isSimpleInf()){
						// A simple Inf omits the per-segment wrapper tags, so its fields appear
						// directly under the Inf element.
						sb.append("<").append(sgmtKey).append(">");	
					}
				}
				// A segment with a modification part gets an extra wrapper. With key X, name Y and
				// modification name Z the output is
				// <X><Y>fields</Y></X><MdfcSgmt><Z>fields</Z></MdfcSgmt>.
				mdfcSgmt = sgmt.getMdfcSgmt();
				mdfcSgmt2 = sgmt.getMdfcSgmt2();
				if(mdfcSgmt != null){
					sb.append("<").append(sgmt.getName()).append(">");
					buildSgmt(sgmt);
					sb.append("</").append(sgmt.getName()).append(">");
				}else{
					//无变更段时直接拼装
					buildSgmt(sgmt);
				}
				//处理可重复子类信息段报文标识
				if(sgmtKey.endsWith("_E")){
					sb.append("</").append(sgmtKey.substring(0,sgmtKey.length()-2)).append(">");	
				}else if(!sgmtKey.endsWith("_S") && !sgmtKey.endsWith("_M")){
					//非可重复子类信息段，非简单报文时添加信息段结束标签
					if(!inf.isSimpleInf()){
						sb.append("</").append(sgmtKey).append(">");
					}
				}
				if(mdfcSgmt != null){
					sb.append("<MdfcSgmt>").append("<").append(mdfcSgmt.getName()).append(">");
					buildSgmt(mdfcSgmt);
					sb.append("</").append(mdfcSgmt.getName()).append(">").append("</MdfcSgmt>");
				}
				// The second modification part is written only when the first part's name contains
				// an underscore, such as BalanceSheetSgmt_1. This yields the MdfcSgmt2 blocks that
				// packInf merges for code 312.
				if(mdfcSgmt2!=null && mdfcSgmt!=null){
					if(mdfcSgmt.getName().contains("_")){
						sb.append("<MdfcSgmt2>").append("<").append(mdfcSgmt2.getName()).append(">");
						buildSgmt(mdfcSgmt2);
						sb.append("</").append(mdfcSgmt2.getName()).append(">").append("</MdfcSgmt2>");
					}
				}
			}
		}
		sb.append("</").append(infName).append(">");
	}
	
	/**
	 * Each field is written according to its source: table fields recurse into child segments,
	 * list fields repeat a value tag, and all other fields are treated as DBField.
	 */
	private void buildSgmt(Sgmt sgmt) throws Exception {
		Map sgmtMap = null;
		Field myField = null;
		String fieldName = null;
		String source = null;
		Iterator iter = null;
		sgmtMap =sgmt.getSgmt();
		iter = sgmtMap.keySet().iterator();
		while(iter.hasNext()){
			fieldName = (String)iter.next();
			myField = (Field)sgmtMap.get(fieldName);
			source = myField.getSource();
			if("table".equals(source)){ //子表
				TableField cf = (TableField)myField;
				//循环子类
				Iterator it = cf.getValue().iterator();
				// Each child segment gets its own element named after the field. Two children give
				// <F>..</F><F>..</F>, and an empty table writes nothing.
				while(it.hasNext()){
					sb.append("<").append(fieldName).append(">");
					Sgmt itsgmt = (Sgmt)it.next();
					buildSgmt(itsgmt);		
					sb.append("</").append(fieldName).append(">");
				}
			}else if("list".equals(source)){ //多值
				ListField cf1 = (ListField)myField;
				// Each list value becomes a separate element with the same field name.
				for(String value:cf1.getValue()){
					buildField(fieldName,value,myField.getType());
				}
			}else{
				//解决Symbol类型字段数据为"",'','N/A',null处理问题
				String value = ((DBField)myField).getValue();
				// When the constraint is not S, the value is always written, even if it is null or
				// N/A. When the constraint is S, a value of null or "" is skipped, and N/A is
				// written as a null value.
				if((value!=null&&!value.equals("")&&!"N/A".equals(value)) || !"S".equals(myField.getConstraint())){
					buildField(fieldName,((DBField)myField).getValue(),myField.getType());	
				}else if("N/A".equals(value)){
					buildField(fieldName,null,myField.getType());
				}
			}
		}
	}
	
	/**
	 * 不存在子段的拼写方法
	 */
	private void builNoExitSgmt(Sgmt sgmt) throws Exception{
		// Only fields whose source is count are written, so an absent segment contributes just its
		// counters.
		Map sgmtMap = null;
		Field myField = null;
		String fieldName = null;
		String source = null;
		Iterator iter = null;
		
		sgmtMap =sgmt.getSgmt();
		iter = sgmtMap.keySet().iterator();
		
		while(iter.hasNext()){
			fieldName = (String)iter.next();
			myField = (Field)sgmtMap.get(fieldName);
			source = myField.getSource();
			if("count".equals(source)){
				// For the investment and negative-information segments, every count is forced to 0
				// regardless of the stored value.
				if("InvAbroInfSgmt@NegInfSgmt".contains(sgmt.getName())){
					buildField(fieldName,"0",myField.getType());
				}else{
					//解决Symbol类型字段数据为"",'','N/A',null处理问题	
					if(((DBField)myField).getValue()== null && "S".equals(myField.getConstraint())){
						continue;
					}else{
						buildField(fieldName,((DBField)myField).getValue(),myField.getType());
					}
				}	
			}
		}
	}
	
	/**
	 * 拼装字段
	 * @param name 字段名称
	 * @param value 字段值
	 * @param dataType 数据类型
	 */
	private void buildField(String name,String value,String dataType) throws Exception {
		sb.append("<").append(name).append(">");
		if(value != null){
			//Xml特殊字符处理
			/*<	&lt;		小于 	（左尖括号）
			>	&gt;		大于	（右尖括号）
			&	&amp;		和号 &
			'	&apos;		撇号 '
			"	&quot;		引号 "*/
			value = value.replace("&", "&amp;");//与
			// The ampersand must be replaced first, otherwise the & in &lt; and the other entities
			// would be escaped again to &amp;lt;.
			value = value.replace("<", "&lt;");//<
			value = value.replace(">", "&gt;");//>
			value = value.replace("\"", "&quot;");//"
			value = value.replace("'", "&apos;");//'
		}
		// The escaped value, or null, is formatted by DataFormat according to the field's data
		// type before it is appended.
		sb.append(DataFormat.format(value,dataType));
		sb.append("</").append(name).append(">");
	}
	
	/**
	 * 判断对外投资信息段与负面信息段是否存在变更记录
	 * @param bsSgmt
	 * @param sgmtName
	 * @param conn
	 * @return
	 * @throws RecordSetException 
	 */
	private boolean isChangeInfo(Sgmt bsSgmt,String sgmtName,Connection conn) throws RecordSetException{
		// Finds the customer ID from four base-segment fields, then returns true if
		// PIDR_AMOUNT_RECORD has at least one U row for that customer and segment name.
		boolean nullFlag = false;
		//查询CustomerID
		String mngmtOrgCode = ((DBField)bsSgmt.getField("MngmtOrgCode")).getValue();
		String entCertType = ((DBField)bsSgmt.getField("EntCertType")).getValue();
		String entCertNum = ((DBField)bsSgmt.getField("EntCertNum")).getValue();
		String finStaYear = ((DBField)bsSgmt.getField("FinStaYear")).getValue();
		String customerId = queryCustomerID(entCertType,entCertNum,mngmtOrgCode,finStaYear,conn);
		String sqlStr = "select 1 from PIDR_AMOUNT_RECORD where BSCode=? and SgmtName=? and RecordFlag=?";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sqlStr);
			ps.setString(1, customerId);
			ps.setString(2, sgmtName);
			ps.setString(3, "U");
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				nullFlag = true;
			}
			rs.close();
		} catch (SQLException e) {
			ARE.getLog().error("判断企业评级信息对外投资信息段与负面信息段数据量是否为0笔！",e);
			// SQL failures are logged and then surfaced as RecordSetException, so buildInf and
			// packInf stop on them.
			throw new RecordSetException("判断企业评级信息对外投资信息段与负面信息段数据量是否为0笔！");
		} finally {
			// The statement is closed in finally; a failure to close is only logged, so it never
			// replaces the result or the earlier exception.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					ARE.getLog().error(e);
				}
			}
		}
		
		return nullFlag;
	}
	
	private String queryCustomerID(String entCertType,String entCertNum,String mngmtOrgCode,String finStaYear,Connection conn) throws RecordSetException{
		// Returns the CustomerID of the first matching PIDR_RATE_BS row, or the initial empty
		// string when no row matches.
		String customerId = "";
		String sqlStr = "select CustomerID from PIDR_RATE_BS where EntCertType= ? and EntCertNum= ? and MngmtOrgCode = ? and FinStaYear = ? ";
		PreparedStatement ps = null;
		try{
			ps = conn.prepareStatement(sqlStr);
			ps.setString(1, entCertType);
			ps.setString(2, entCertNum);
			ps.setString(3, mngmtOrgCode);
			ps.setString(4, finStaYear);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				customerId = rs.getString(1);
			}
			rs.close();
		} catch (SQLException e) {
			ARE.getLog().error("查询客户编号失败",e);
			throw new RecordSetException("查询客户编号失败！");
		}finally{
			// Closing failures are logged and swallowed, so a successful lookup still returns its
			// ID.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					ARE.getLog().error(e);
				}
			}
		}
		return customerId;
	}
}

/*
 * Loads one financial report into public fields through the shared Transaction. It reads the
 * REPORT_RECORD header, the REPORT_CATALOG model data, a unit factor, and the REPORT_DATA rows
 * joined with their REPORT_MODEL column formulas. Each cell is kept both as a stored value and as
 * a display value scaled by the unit or by 100. Formulas contain {period.model.subject.column}
 * items, which pretreatExpression resolves through getItemValue, either from the in-memory rows or
 * by querying sibling reports, before Expression evaluates them. calculate fills the cells and
 * then calls save, and updateRows takes edited display values from a request. Static methods
 * create, find and delete reports and translate formula items between codes and names.
 */
package com.velvora.biz.finance;

import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.util.Arith;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.text.NumberFormat;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

/**
 * The constructor shown is the only way to fill an instance, and every instance method depends on
 * the ReportRows, ModelNo, ReportDate and iReportUnit it sets.
 */
public class Report {
	/**
	 * Throws ReportException when no REPORT_RECORD row has this ReportNo. Otherwise it reads the
	 * header, catalog and unit in that order and loads the rows last, because getReportRows needs
	 * ModelNo and convertValueToDisplay needs iReportUnit already set.
	 */
	public Report(String sReportNo, Transaction transSql) throws Exception{
		Sqlca = transSql;
		String sSql = " select REPORT_RECORD.* from REPORT_RECORD " +
					  " where ReportNo = '"+sReportNo+"' ";
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		if(rsTemp.next()){
			ReportNo 		= sReportNo;
			ObjectType      = rsTemp.getString("ObjectType");
			ObjectNo        = rsTemp.getString("ObjectNo");
			ReportScope     = rsTemp.getString("ReportScope");
			ModelNo         = rsTemp.getString("ModelNo");
			ReportName		= rsTemp.getString("ReportName");
			ReportDate      = rsTemp.getString("ReportDate");
			InputTime       = rsTemp.getString("InputTime");
			OrgID           = rsTemp.getString("OrgID");
	  	   	UserID          = rsTemp.getString("UserID");
	  	   	UpdateTime      = rsTemp.getString("UpdateTime");
	  	   	
	  	   	// ConstantList values are written by index, so positions 0 to 8 here must stay in step
	  	   	// with the placeholder names in the field's initializer.
	  	   	ConstantList[0][1] = ReportNo;
	  	   	ConstantList[1][1] = ObjectType;
	  	   	ConstantList[2][1] = ObjectNo;
	  	   	ConstantList[3][1] = ReportScope;
	  	   	ConstantList[4][1] = ModelNo;
	  	   	ConstantList[5][1] = ReportDate;
	  	   	// The first, second and third "/"-separated parts of ReportDate feed the #Year, #Month
	  	   	// and #Day constants.
	  	   	ConstantList[6][1] = StringFunction.getSeparate(ReportDate,"/",1);
	  	   	ConstantList[7][1] = StringFunction.getSeparate(ReportDate,"/",2);
	  	   	ConstantList[8][1] = StringFunction.getSeparate(ReportDate,"/",3);

	  	   	// Each statement is closed before rsTemp is reused for the next query.
	  	   	rsTemp.getStatement().close();	
	  	   	sSql = " select REPORT_CATALOG.* from REPORT_CATALOG " +
	       		   " where ModelNo = '"+ModelNo+"' ";
			rsTemp = Sqlca.getResultSet(sSql);
		   	// When the catalog has no row for ModelNo, the model fields stay null and loading
		   	// continues.
		   	if(rsTemp.next()){
		   		ModelName     	 = rsTemp.getString("ModelName");
		   		ModelType     	 = rsTemp.getString("ModelType");
		   		ModelDescribe    = rsTemp.getString("ModelDescribe");
		   		ModelAbbr        = rsTemp.getString("ModelAbbr");
		   		ModelClass       = rsTemp.getString("ModelClass");
		   		Attribute1       = rsTemp.getString("Attribute1");
		   		Attribute2       = rsTemp.getString("Attribute2");
		   		
		   		DisplayMethod    = rsTemp.getString("DisplayMethod");
		   		HeaderMethod     = rsTemp.getString("HeaderMethod");
		   		DeleteFlag       = rsTemp.getString("DeleteFlag");
		   	}
		   	rsTemp.getStatement().close();	

		   	// The unit is looked up per customer, period and scope, with ObjectNo used as the
		   	// CustomerID.
		   	sSql = " select ReportUnit from CUSTOMER_FSRECORD " +
		       	   " where CustomerID = '"+ObjectNo+"' "+
		       	   " and ReportDate = '"+ReportDate+"' "+
	       		   " and ReportScope = '"+ReportScope+"' ";

			rsTemp = Sqlca.getResultSet(sSql);
			if(rsTemp.next()) ReportUnit = rsTemp.getString(1);
			else ReportUnit = "01";
	   	  	rsTemp.getStatement().close();	
	   	  	// "02" gives a divisor of 1000 and "03" gives 10000. Any other code keeps its text in
	   	  	// ReportUnit but uses a factor of 1, and a null code is reset to "01".
	   	  	if(ReportUnit!=null){
				if(ReportUnit.equals("01")) iReportUnit = 1;
				else if(ReportUnit.equals("02")) iReportUnit = 1000;
				else if(ReportUnit.equals("03")) iReportUnit = 10000;
				else iReportUnit = 1;
	   	  	}
			else {
		   	  	ReportUnit = "01";
		   	  	iReportUnit = 1;
			}
			getReportRows();
		}else{
			throw new ReportException("Report: ReportNo"+sReportNo+" not exist!");
		}
	}	
	//获取行内容
	public void getReportRows() throws Exception{
		// REPORT_DATA rows are counted first so the array can be sized before it is filled; i is
		// the next free slot.
		int i = 0;
		int iCount = 0;
		String sSql = " select count(ReportNo) from REPORT_DATA " +
					  " where ReportNo = '"+ReportNo+"' ";
		ASResultSet rsTemp = Sqlca.getResultSet(sSql);
		if(rsTemp.next()) iCount = rsTemp.getInt(1);
		rsTemp.getStatement().close();
		// This replaces the whole array, so calling getReportRows again discards any values not
		// yet saved.
		ReportRows= new ReportRow[iCount];
		
		// Each data row is joined to its model row by RowNo to get the four column formulas.
		// Ordering by DisplayOrder makes array position match display order, which updateRows
		// relies on for its parameter names.
		sSql = " select RD.*,RM.Col1Def,RM.Col2Def,RM.Col3Def,RM.Col4Def " +
			   " from REPORT_DATA RD,REPORT_MODEL RM "+
			   " where RD.ReportNo = '"+ReportNo+"' "+
			   " and RM.ModelNo = '"+ModelNo+"' " +
			   " and RD.RowNo = RM.RowNo "+
			   " order by RD.DisplayOrder";
		rsTemp = Sqlca.getResultSet(sSql);
		while(rsTemp.next()){
			ReportRows[i] = new ReportRow();
			
		  	ReportRows[i].RowNo       	= rsTemp.getString("RowNo");
			ReportRows[i].RowName     	= rsTemp.getString("RowName");
			ReportRows[i].RowSubject    = rsTemp.getString("RowSubject");
			ReportRows[i].DisplayOrder 	= rsTemp.getString("DisplayOrder");
			ReportRows[i].RowDimType 	= rsTemp.getString("RowDimType");
			ReportRows[i].RowAttribute 	= rsTemp.getString("RowAttribute");

			// Stored values are rounded to 4 decimals and kept as strings; 1234.56789 becomes
			// "1234.5679".
			ReportRows[i].ColValue[0]   = Arith.round(rsTemp.getDouble("Col1Value"),4)+"";
			ReportRows[i].ColValue[1]   = Arith.round(rsTemp.getDouble("Col2Value"),4)+"";
			ReportRows[i].ColValue[2]   = Arith.round(rsTemp.getDouble("Col3Value"),4)+"";
			ReportRows[i].ColValue[3]   = Arith.round(rsTemp.getDouble("Col4Value"),4)+"";

			ReportRows[i].ColDef[0]     = rsTemp.getString("Col1Def");
			ReportRows[i].ColDef[1]     = rsTemp.getString("Col2Def");
			ReportRows[i].ColDef[2]     = rsTemp.getString("Col3Def");
			ReportRows[i].ColDef[3]     = rsTemp.getString("Col4Def");

			ReportRows[i].StandardValue = DataConvert.toString(rsTemp.getBigDecimal("StandardValue"));
			
			//需要对部分可能出现空值的字段进行处理
			if(ReportRows[i].RowDimType == null) ReportRows[i].RowDimType = "1";
			// RowDimType was defaulted to "1" just above, which matters because
			// convertValueToDisplay calls equals on it. Trimming formulas lets calculate treat
			// whitespace-only definitions as empty.
			if(ReportRows[i].ColDef[0] !=null) ReportRows[i].ColDef[0] = ReportRows[i].ColDef[0].trim();
			if(ReportRows[i].ColDef[1] !=null) ReportRows[i].ColDef[1] = ReportRows[i].ColDef[1].trim();
			if(ReportRows[i].ColDef[2] !=null) ReportRows[i].ColDef[2] = ReportRows[i].ColDef[2].trim();
			if(ReportRows[i].ColDef[3] !=null) ReportRows[i].ColDef[3] = ReportRows[i].ColDef[3].trim();
			if(ReportRows[i].ColValue[0] == "") ReportRows[i].ColValue[0] = null;    
			if(ReportRows[i].ColValue[0] == "") ReportRows[i].ColValue[1] = null;    
			if(ReportRows[i].ColValue[0] == "") ReportRows[i].ColValue[2] = null;  
			if(ReportRows[i].ColValue[0] == "") ReportRows[i].ColValue[3] = null;

			if(ReportRows[i].StandardValue == "") ReportRows[i].StandardValue = null;

			ReportRows[i].ColDisplay[0] = convertValueToDisplay(ReportRows[i].ColValue[0],ReportRows[i].RowDimType);    
			ReportRows[i].ColDisplay[1] = convertValueToDisplay(ReportRows[i].ColValue[1],ReportRows[i].RowDimType);    
			ReportRows[i].ColDisplay[2] = convertValueToDisplay(ReportRows[i].ColValue[2],ReportRows[i].RowDimType);    
			ReportRows[i].ColDisplay[3] = convertValueToDisplay(ReportRows[i].ColValue[3],ReportRows[i].RowDimType);
									
			i++;
		}
		rsTemp.getStatement().close();
	}
	
	/**
	 * Linear search returning the first row whose RowNo matches. It returns null for a null or
	 * empty key, or when nothing matches.
	 */
	public ReportRow getReportRow(String sRowNo) throws Exception{
		if(sRowNo==null || sRowNo.length()==0) return null;
	  	for(int i=0; i<ReportRows.length; i++){
	  		if(ReportRows[i].RowNo != null && ReportRows[i].RowNo.equals(sRowNo))
	  			return ReportRows[i];
	  	}
		return null;
	}

	/**
	 * getItemValue uses this to resolve items from the current report. If two rows share a
	 * subject, only the first in display order is ever found.
	 */
	public ReportRow getReportRowBySubject(String sRowSubject) throws Exception{
		if(sRowSubject==null || sRowSubject.length()==0) return null;
	  	for(int i=0; i<ReportRows.length; i++){
	  		if(ReportRows[i].RowSubject != null && ReportRows[i].RowSubject.equals(sRowSubject))
	  			return ReportRows[i];
	  	}
		return null;
	}
	
	/**
	 * Type "1" values are divided by iReportUnit and type "2" values are multiplied by 100. Other
	 * types, null and empty values pass through unchanged. With unit "02", "1234500.0" shows as
	 * "1234.5"; a type "2" value of "0.125" shows as "12.5".
	 */
	public String convertValueToDisplay(String sColValue,String sDimType){
		String sColDisplay = sColValue;
		if(sDimType.equals("1")){//金额类型
			if(sColValue != null && !sColValue.equals("")) sColDisplay = String.valueOf((Double.parseDouble(sColValue))/iReportUnit);
		}else if(sDimType.equals("2")){//百分比类型
			if(sColValue != null && !sColValue.equals("")) sColDisplay = String.valueOf((Double.parseDouble(sColValue))*100);
		}

		return sColDisplay;
	}
	
	/**
	 * Reverses convertValueToDisplay: "1234.5" with factor 1000 becomes "1234500.0", and a type
	 * "2" value of "12.5" becomes "0.125". Non-numeric text makes Double.parseDouble throw
	 * NumberFormatException.
	 */
	public String convertDisplayToValue(String sColDisplay,String sDimType){
		String sColValue = sColDisplay;
		if(sDimType.equals("1")){//金额类型
			if(sColDisplay != null && !sColDisplay.equals("")) sColValue = String.valueOf((Double.parseDouble(sColDisplay))*iReportUnit);
		}else if(sDimType.equals("2")){//百分比类型
			if(sColDisplay != null && !sColDisplay.equals("")) sColValue = String.valueOf((Double.parseDouble(sColDisplay))/100);
		}

		return sColValue;
	}
	
	//获取表达式中变量的值	
	//sItemDescribe 变量名称，格式为：账期.报表模板号.科目编号.列号
	//如：                           2002/01.资产负债表.CA003000.Col2Value
	//                              当期.本表.CA003000.右栏
	//									同期.资产负债表.CA003000.右栏
	public String getItemValue(String sItemDescribe) throws Exception{
		// sPart collects the dot-separated parts in order; fewer than four raises ReportException.
		int i=0;
		String sValue="";//返回的数据
		String sPart[] = new String[4];
		StringTokenizer st = new StringTokenizer(sItemDescribe,".");
		while(st.hasMoreTokens()){
			sPart[i] = st.nextToken();
			i++;
		}
		if(i<4) throw new ReportException("Report getItemValue: "+sItemDescribe+"\u683c\u5f0f\u4e0d\u5b8c\u6574\uff01");
		
		//帐期标志信息恢复
		if(sPart[0].equals("\u5f53\u671f")||
		   sPart[0].equals("\u540c\u671f")||
		   sPart[0].equals("\u672c\u671f")||
		   sPart[0].equalsIgnoreCase("this")){
		   	// The four keywords tested here, including "this", become ReportDate itself. A first
		   	// part matching no branch is used as a literal period such as "2002/01".
		   	sPart[0] = ReportDate;
		}else if(sPart[0].equals("\u5e74\u521d")||sPart[0].equals("\u672c\u5e74\u521d")||sPart[0].equals("\u5f53\u5e74\u521d")){
		   	// Keeps the first four characters of ReportDate and appends "/01", so "2002/06"
		   	// becomes "2002/01".
		   	sPart[0] = ReportDate.substring(0,4) + "/01";
		}else if(sPart[0].equals("\u4e0a\u5e74\u540c\u671f")){
			// Year and month offsets go through getRelativeAccountMonth with a negative count: one
			// or two years back, or one or three months back.
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1);
		}else if(sPart[0].equals("\u524d\u5e74\u540c\u671f")){
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2);
		}else if(sPart[0].equals("\u4e0a\u6708")||sPart[0].equals("\u4e0a\u671f")){
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-1);
		}else if(sPart[0].equals("\u672c\u5e74\u4e0a\u6708")||sPart[0].equals("\u672c\u5e74\u4e0a\u671f")||sPart[0].equals("\u5f53\u5e74\u4e0a\u6708")||sPart[0].equals("\u5f53\u5e74\u4e0a\u671f")){
			// Characters 5 and 6 hold the month. For "2002/01" the item is answered with "0" at
			// once, with no lookup.
			if(ReportDate.substring(5,7).equals("01")) return "0";//如果是年内第一期，返回0
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-1);
		}else if(sPart[0].equals("\u4e0a\u5e74\u521d")||sPart[0].equals("\u4e0a\u5e74\u5e74\u521d")){//上年年初
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1);
			// The shifted date is cut to its year, and the month is forced to "/01" here or to
			// "/12" in the year-end branches.
			sPart[0] = sPart[0].substring(0,4)+"/01";
		}else if(sPart[0].equals("\u4e0a\u5e74\u672b")||sPart[0].equals("\u4e0a\u5e74\u5e74\u672b")){//去年年末
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-1);
			sPart[0] = sPart[0].substring(0,4)+"/12";
		}else if(sPart[0].equals("\u524d\u5e74\u521d")||sPart[0].equals("\u524d\u5e74\u5e74\u521d")){//前年年初
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2);
			sPart[0] = sPart[0].substring(0,4)+"/01";
		}else if(sPart[0].equals("\u524d\u5e74\u672b")||sPart[0].equals("\u524d\u5e74\u5e74\u672b")){//前年年末
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Year",-2);
			sPart[0] = sPart[0].substring(0,4)+"/12";
		}else if(sPart[0].equals("\u4e0a\u5b63")){//上季
			sPart[0] = StringFunction.getRelativeAccountMonth(ReportDate,"Month",-3);
		}else if(sPart[0].equals("\u4e0a\u65e5")){//上一日
			// The one-day offset uses getRelativeDate instead of the month-based helper.
			sPart[0] = StringFunction.getRelativeDate(ReportDate,-1);
		}

		//侦测表名，是“本表”就补成实际名称
		if(sPart[1].equals("\u672c\u8868")) sPart[1]=ModelNo;
		
		//侦测列名
		if(sPart[3].equals("\u5de6\u680f")||sPart[3].equalsIgnoreCase("left")) sPart[3]="Col1Value";
		else if(sPart[3].equals("\u53f3\u680f")||sPart[3].equalsIgnoreCase("right")) sPart[3]="Col2Value";

		//获取具体值
		if(sPart[0].equals(ReportDate) && sPart[1].equals(ModelNo)){
			// When the period and model match this report, the value comes from the in-memory
			// rows, so values calculated but not yet saved are used. A missing subject raises a
			// level-2 ReportException, which calculate does not rethrow.
			ReportRow rrTemp = getReportRowBySubject(sPart[2]);
			if(rrTemp == null) throw new ReportException("Report: "+sItemDescribe+"\u6ca1\u6709\u627e\u5230\uff01",2);
			// Any other column name, including Col4Value, reads the fourth value.
			if(sPart[3].equalsIgnoreCase("Col1Value")) sValue = rrTemp.ColValue[0];
			else if(sPart[3].equalsIgnoreCase("Col2Value")) sValue = rrTemp.ColValue[1];
			else if(sPart[3].equalsIgnoreCase("Col3Value")) sValue = rrTemp.ColValue[2];
			else sValue = rrTemp.ColValue[3];
		}else{
			//构造查询SQL语句
			String sSql = " select ReportNo from REPORT_RECORD " +
					  " where ObjectType = '"+ObjectType+"' "+
					  " and ObjectNo = '"+ObjectNo+"' "+
					  " and ReportScope = '"+ReportScope+"' "+
					  " and ModelNo = '"+sPart[1]+"' "+
					  " and ReportDate='"+sPart[0]+"' ";
			// Otherwise it finds the sibling report with the same object type, object and scope
			// for the resolved period and model. It then reads sPart[3] directly as a REPORT_DATA
			// column for the row with that subject. Each miss closes its statement and raises a
			// level-2 ReportException.
			ASResultSet rsValue = Sqlca.getResultSet(sSql);
			if(rsValue.next()){
				String sReportNo = rsValue.getString(1);
				rsValue.getStatement().close();
				sSql = " select "+sPart[3]+" from REPORT_DATA "+
			               	   " where ReportNo = '"+sReportNo+"' " +
			               	   " and RowSubject = '"+sPart[2]+"' ";

				rsValue = Sqlca.getResultSet(sSql);
				if(rsValue.next()){
					// Values from other reports get the same 4-decimal rounding as the loaded
					// rows.
					sValue = Arith.round(rsValue.getDouble(1),4)+"";
					rsValue.getStatement().close();	
				}else{
					rsValue.getStatement().close();
					throw new ReportException("Report: "+sItemDescribe+"\u6ca1\u6709\u627e\u5230\u7b26\u5408\u6761\u4ef6\u7684\u9879\u76ee\uff01",2);
				}		
			}else{
				rsValue.getStatement().close();
				throw new ReportException("Report: "+sItemDescribe+"\u6ca1\u6709\u627e\u5230\u7b26\u5408\u6761\u4ef6\u7684\u8868\uff01",2);
			}
		}

	  	//返回数据
		if(sValue==null || sValue.equals("")) sValue = "0";
		// By this point sValue is never null or empty, since either case was replaced with "0".
		return sValue;
	}

	//预处理表达式sExpression
	//char[sExpression] = '{' 与 '}' 之间为取数项
	//利用StringTokenizer分析取数项
	public String pretreatExpression(String sExpression) throws Exception{
		// Substitutes the ConstantList placeholders first, then each {…} item from left to right.
		sExpression = Expression.pretreatConstant(sExpression,ConstantList);
		int iEnd=0,iBegin = sExpression.indexOf("{");
		String sTemp,sTempValue; 
		while(iBegin>=0){
			// Each { must have a later }, and the text between them goes to getItemValue. With
			// that item worth "120.0", "{this.M1.A01.left}+5" becomes "120.0+5".
			iEnd = sExpression.indexOf("}",iBegin);
			sTemp = sExpression.substring(iBegin+1,iEnd);
			sTempValue = getItemValue(sTemp);
			sExpression = StringFunction.replace(sExpression,sExpression.substring(iBegin,iEnd+1), sTempValue);
			// Searching resumes just after where the replaced item began, which now holds its
			// value.
			iBegin = sExpression.indexOf("{",iBegin+1);
		}
		return sExpression;
	}
	
	//判断表达式中的取数项是否都取当期数据
	public Boolean isOutTable(String sColDef) throws Exception{
		// Starts true, so a formula with no items counts as current-period. Any item whose first
		// part is not one of the four keywords getItemValue maps to ReportDate makes it false.
		boolean iTranfer=true;
		String sTemp,sDefinition=sColDef,sPart;
		int iEnd=0,iBegin = sDefinition.indexOf("{");
		StringTokenizer st;
		while(iBegin>=0){
			iEnd = sDefinition.indexOf("}",iBegin);
			sTemp = sDefinition.substring(iBegin+1,iEnd);
			st = new StringTokenizer(sTemp,".");
			if(st.hasMoreTokens()){
				sPart = st.nextToken();
				if(!(sPart.equals("\u540c\u671f")||
				   sPart.equals("\u672c\u671f")||
				   sPart.equals("\u5f53\u671f")||
				   sPart.equalsIgnoreCase("this"))) iTranfer=false;
			}
			iBegin = sDefinition.indexOf("{",iBegin+1);
		}
		return iTranfer;
	}

	//Main calculate function
	public void calculate(String sCalcType) throws Exception{
		// Evaluates the row formulas and then saves every row. "calc" evaluates every non-empty
		// formula, and "calcOut" evaluates only those for which isOutTable is true. Any other type
		// evaluates nothing but still refreshes displays and saves.
		ReportRow rrTemp;
		// Null array slots are skipped.
		for(int i=0;i<ReportRows.length;i++){
			rrTemp = ReportRows[i];
			if(rrTemp != null){
				for(int j=0;j<rrTemp.ColDef.length;j++){
					if(rrTemp.ColDef[j]!= null && rrTemp.ColDef[j].length()>0){
						try{
							if(sCalcType.equals("calc") || (sCalcType.equals("calcOut") && isOutTable(rrTemp.ColDef[j]))){
								// The text with items and constants substituted is evaluated
								// against Sqlca, and the result's toString becomes the stored
								// value.
								rrTemp.ColValue[j] = Expression.getExpressionValue(pretreatExpression(rrTemp.ColDef[j]),Sqlca).toString();
							}
		   					// The display is refreshed even when the formula was not evaluated,
		   					// using whatever value the column already holds.
		   					rrTemp.ColDisplay[j] = convertValueToDisplay(rrTemp.ColValue[j],rrTemp.RowDimType);
						}catch(ReportException e){
							// Only level-1 errors stop the whole calculation. Other levels leave
							// this column's value and display unchanged, and the loop moves on.
							if(e.getErrorLevel()==1) throw e;
						}catch(ExpressionException e){
							if(e.getErrorLevel()==1) throw e;
						}
					}
				}
			}
		}
		// The date-and-time stamp that save writes to every data row and to the report header.
		this.UpdateTime = com.velvora.are.util.StringFunction.getToday()+" "+com.velvora.are.util.StringFunction.getNow();
		// Saving is part of calculate, so the results reach REPORT_DATA without a separate call.
		this.save();
	}
	
	/**
	 * Full recalculation, evaluating every defined formula.
	 */
	public void calculate() throws Exception{
		this.calculate("calc");
	}

	public void updateRows(javax.servlet.ServletRequest request) throws Exception{
		String sDisplay;
		for(int i=0; i<ReportRows.length; i++){
			for(int j=0; j<4; j++){
				// Parameter names are R<row>C<column>, both 1-based, so R3C2 sets row index 2,
				// column index 1. Every cell is visited, so an absent or blank parameter clears
				// both the display and the value to null. Commas are stripped and the value is
				// converted back with the unit, so "1,234.5" under unit "02" is stored as
				// "1234500.0".
				sDisplay = request.getParameter("R"+(i+1)+"C"+(j+1));
				if(sDisplay != null && sDisplay.trim().length() != 0){
					sDisplay = StringFunction.replace(sDisplay,",","");
					ReportRows[i].ColDisplay[j] = sDisplay;
					ReportRows[i].ColValue[j] = convertDisplayToValue(sDisplay,ReportRows[i].RowDimType);
				}else{
					ReportRows[i].ColDisplay[j] = null;
					ReportRows[i].ColValue[j] = null;
				}
			}
		}
	}
	
	//将浮点数据格式化为6位小数、不带千分位的字符串
	public String floatConvert(String sValue)
	{
		// NumberFormat.getInstance follows the default locale, and its grouping commas are
		// removed, so "1234.5" gives "1234.500000". A null input is returned as null, which save
		// writes as SQL NULL.
		if(sValue!=null) // Begin if
		{
			java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
			nf.setMinimumFractionDigits(6);
			nf.setMaximumFractionDigits(6);
			
			sValue = nf.format(Double.valueOf(sValue).doubleValue());
			sValue = StringFunction.replace(sValue, ",", "");
		}// End if
		return sValue;
	}
	
	/**
	 * Issues one UPDATE per row keyed by ReportNo and RowNo. It writes the four stored values, not
	 * the display values, with UpdateTime as DealTime, then stamps the REPORT_RECORD header.
	 */
	public void save() throws Exception{
		for(int i=0;i<ReportRows.length;i++){
			Sqlca.executeSQL("update REPORT_DATA set Col1Value = "+ floatConvert(ReportRows[i].ColValue[0])+
							                   ",Col2Value = "+floatConvert(ReportRows[i].ColValue[1])+
							                   ",Col3Value = "+floatConvert(ReportRows[i].ColValue[2])+
							                   ",Col4Value = "+floatConvert(ReportRows[i].ColValue[3])+
							                   ",DealTime = '"+UpdateTime+"'"+
							  " where ReportNo = '"+ReportNo+"' and RowNo = '"+ReportRows[i].RowNo+"'");
		}
		Sqlca.executeSQL("update REPORT_RECORD set UpdateTime = '"+UpdateTime+"'"+
  							" where ReportNo = '"+ReportNo+"'");
	}
	
	/**
	 * Deletes this report's data rows and header from the database; the object's fields stay as
	 * loaded.
	 */
	public void delete() throws Exception{
		deleteReport(ReportNo,Sqlca);
	}

  //静态方法，判断报表是否存在
  public static boolean existReport(String sObjectType,String sObjectNo,String sReportScope,String sReportDate,String sModelNo,Transaction transSql) throws Exception{
		// True when at least one REPORT_RECORD row matches all five keys. The statement is closed
		// before returning.
		String sSql = " select REPORT_RECORD.* from REPORT_RECORD " +
					  " where ObjectType = '"+sObjectType+"' "+
					  " and ObjectNo = '"+sObjectNo+"' "+
					  " and ReportScope = '"+sReportScope+"' "+
					  " and ModelNo = '"+sModelNo+"' "+
					  " and ReportDate = '"+sReportDate+"' ";
		ASResultSet rsTemp = transSql.getResultSet(sSql);
		boolean bTemp = rsTemp.next();
		rsTemp.getStatement().close();
		return bTemp;
	}
  //静态方法，建立系列新表
	public static void newReports(String sObjectType,String sObjectNo,String sReportScope,String sWhere,String sReportDate,String sOrgID,String sUserID,Transaction transSql) throws Exception{
		String sModelNo,sModelName,sSql,sInputTime;
		// sWhere is appended verbatim to select catalog models. Each model found gets its own new
		// report named after it, and all of them share one InputTime.
		sSql = "select ModelNo,ModelName from REPORT_CATALOG "+" where "+sWhere;
		ASResultSet rsTemp = transSql.getResultSet(sSql);
		//InputTime
		sInputTime = StringFunction.getToday()+" "+StringFunction.getNow();
		while(rsTemp.next()){
			sModelNo   = rsTemp.getString(1);
			sModelName   = rsTemp.getString(2);
			Report.newReport(sObjectType,sObjectNo,sReportScope,sModelNo,sModelName,sReportDate,sInputTime,sOrgID,sUserID,transSql);
		}
		rsTemp.getStatement().close();
	}

	//静态方法，建立一张新表
	public static void newReport(String sObjectType,String sObjectNo,String sReportScope,String sModelNo,String sReportName,String sReportDate,String sInputTime,String sOrgID,String sUserID,Transaction transSql) throws Exception{
		// The new ReportNo comes from DBKeyHelp's serial generator for REPORT_RECORD.ReportNo.
		String sReportNo = DBKeyHelp.getSerialNo("REPORT_RECORD","ReportNo",transSql);
		String sSql = " insert into REPORT_RECORD " +
					  " ( ReportNo,ObjectType,ObjectNo,ReportScope,ModelNo,ReportName,ReportDate,InputTime,OrgID,UserID) " +
					  " values('"+sReportNo+"','"+sObjectType+"','"+sObjectNo+"','"+sReportScope+"','"+sModelNo+"','"+sReportName+"','"+sReportDate+"', "+
					  " '"+sInputTime+"','"+sOrgID+"','"+sUserID+"') ";
		transSql.executeSQL(sSql);

		// Copies every REPORT_MODEL row of the model into REPORT_DATA. The four value columns are
		// not listed, so they start with the table's defaults.
		sSql = "insert into REPORT_DATA "+
		       " (ReportNo,RowNo,RowName,RowSubject,DisplayOrder,RowDimType,RowAttribute,StandardValue,DealTime ) "+
		       " select '"+sReportNo+"',"+
		       "RowNo,RowName,RowSubject,DisplayOrder,RowDimType,RowAttribute,StandardValue, '"+StringFunction.getToday()+" "+StringFunction.getNow()+"' "+
		       " from REPORT_MODEL where ModelNo = '"+sModelNo+"' ";

		transSql.executeSQL(sSql);
	}
  //静态方法，删除一些表
	public static void deleteReports(String sObjectType,String sObjectNo,String sReportScope,String sReportDate,Transaction transSql) throws Exception{
		// ModelNo is not part of the condition, so every model's report for this object, scope and
		// period is deleted.
		deleteReports(" ObjectType = '"+sObjectType+"' and ObjectNo = '"+sObjectNo+"' and ReportScope = '"+sReportScope+"' and ReportDate = '"+sReportDate+"' ",transSql);
	}

  //静态方法，删除系列表
	public static void deleteReports(String sWhere,Transaction transSql) throws Exception{
		String sReportNo,sSql;
		// sWhere is appended verbatim, and each matching ReportNo is removed through deleteReport
		// while the result set is still being read.
		sSql = "select ReportNo from REPORT_RECORD where "+sWhere;
		ASResultSet rsTemp = transSql.getResultSet(sSql);
		while(rsTemp.next()){
			sReportNo = rsTemp.getString(1);
			deleteReport(sReportNo,transSql);
		}
		rsTemp.getStatement().close();
	}

  //静态方法，删除一张表
	public static void deleteReport(String sReportNo,Transaction transSql) throws Exception{
		// Data rows are deleted before the header row.
		String sSql = "delete from REPORT_DATA "+
		              "where ReportNo = '"+sReportNo+"'";

		transSql.executeSQL(sSql);
		sSql = "delete from REPORT_RECORD "+
		       "where ReportNo = '"+sReportNo+"'";
		transSql.executeSQL(sSql);
	}
	
	//进行报表表达式转化
	//iTransType=0,编号->名称，iTransType=1,名称->编号
	public static String transExpression(int iTransType, String sExpression, Transaction transSql) throws Exception{
		// With iTransType 0, the model part becomes "ModelName[ModelNo]" and the subject part
		// becomes "ItemName[ItemNo]": {this.M01.CA003000.left} becomes {this.<model
		// name>[M01].<item name>[CA003000].left}. Any other value keeps only the text between [
		// and ] in those two parts. The period and column parts are never changed.
		String sItemDef = "";
		String sPart[] = new String[4];
		int iBegin = sExpression.indexOf("{"), iEnd = 0;
		String sSql;
		ASResultSet rsTemp;
		while(iBegin >= 0){
			iEnd = sExpression.indexOf("}",iBegin);//得到括号，准备截取里面的变量
			sItemDef = sExpression.substring(iBegin+1,iEnd);
			StringTokenizer st = new StringTokenizer(sItemDef,".");
			int i = 0;
			while(st.hasMoreTokens()){
				sPart[i] = st.nextToken();
				i++;
			}
			// Fewer than four dot-separated parts raises ReportException.
			if(i<4) throw new ReportException("Report transReportExpression: "+sItemDef+"\u683c\u5f0f\u4e0d\u5b8c\u6574\uff01");
			
			if (iTransType == 0) {//编号->名称
				sSql = "select ModelName from REPORT_CATALOG where ModelNo='"+sPart[1]+"'";
				rsTemp = transSql.getResultSet(sSql);
				// An unknown model code here, or an unknown item code below, raises
				// ReportException after closing its statement.
				if(!rsTemp.next()) {
	  		  		rsTemp.getStatement().close();
					throw new ReportException("Report transReportExpression: "+sItemDef+"\u4e2d\u6a21\u677f\u53f7\u4e0d\u5b58\u5728\uff01");
				}
				sPart[1] = rsTemp.getString(1)+"["+sPart[1]+"]";
				rsTemp.getStatement().close();
				
				sSql = "select ItemName from FINANCE_ITEM where ItemNo='"+sPart[2]+"'";//获取科目信息
				rsTemp = transSql.getResultSet(sSql);
				if(!rsTemp.next()) {
	  		  		rsTemp.getStatement().close();
					throw new ReportException("Report transReportExpression: "+sItemDef+"\u4e2d\u79d1\u76ee\u53f7\u4e0d\u5b58\u5728\uff01");
				}
				sPart[2] = rsTemp.getString(1)+"["+sPart[2]+"]";
				rsTemp.getStatement().close();
			} else {//名称->编号
				int iB,iE;
				iB = sPart[1].indexOf("[");
				iE = sPart[1].indexOf("]");
				// Expects each part to contain [ before ], as produced by direction 0.
				sPart[1] = sPart[1].substring(iB + 1, iE);
				iB = sPart[2].indexOf("[");
				iE = sPart[2].indexOf("]");
				sPart[2] = sPart[2].substring(iB + 1, iE);
			}
            //组合新的公式字符串
			sItemDef = sPart[0] + "." + sPart[1] + "." + sPart[2] + "." + sPart[3];
			// Keeps the { at iBegin and the } at iEnd around the rebuilt item, so the next search
			// starts from the same brace.
			sExpression = sExpression.substring(0,iBegin+1) + sItemDef + sExpression.substring(iEnd);//新构造的报表公式
			iBegin = sExpression.indexOf("{",iBegin+1);//获取下一个括号的位置，准备下一步循环
		}
		return sExpression;
	}
	
	//Object members
	public Transaction Sqlca;
	/**
	 * Key used by save and delete to address this report's rows.
	 */
	public String ReportNo;
    public String ObjectType;
    public String ObjectNo;
    public String ReportScope;
    public String ModelNo;
    public String ReportName;
    /**
     * Period in the "/"-separated form that getItemValue slices by position: year in characters 0
     * to 3, month in characters 5 to 6.
     */
    public String ReportDate;
	public String ReportUnit;//报表单位 01 元；02千元；03 万元
	public String InputTime;
    public String OrgID;
    public String UserID;
    public String UpdateTime;
	public int iReportUnit;//报表单位换算倍数：元(1)、千元(1000)、万元(10000)
  	public String ModelName;
	public String ModelType;
	public String ModelDescribe;
	public String ModelAbbr;
	public String ModelClass;
	public String Attribute1;
	public String Attribute2;
	public String DisplayMethod;
	public String HeaderMethod;
	public String DeleteFlag;
	/**
	 * Each row keeps arrays indexed 0 to 3: ColValue holds stored values, ColDisplay holds
	 * unit-scaled display text, and ColDef holds formulas.
	 */
	public ReportRow ReportRows[];
	//FOR Expression
	private String[][] ConstantList = {	{"#ReportNo","" },
										{"#ObjectType",""},
	  		  							{"#ObjectNo",""},
										{"#ReportScope",""},
	  		  							{"#ModelNo",""},
										{"#ReportDate",""},
										{"#Year",""},
										{"#Month",""},
										{"#Day",""}};
}

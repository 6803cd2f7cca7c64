/*
 * Imports the first sheet of an uploaded Excel workbook into BANK_RECORDS for one
 * BUSINESS_PL_BATCH batch. run fills the instance fields in a required order: request parameters,
 * then the batch's file path and module number, then the flag update, then the module's start
 * column and row. It loads the module's column mappings, and for each data row getBankRecord
 * builds a field map from default values, filters and reflective converters in
 * XlsReflectCallMethod. Rows that pass go into one JDBC batch that is executed once and then
 * committed, and any error leads to a rollback.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 个贷-批量还款-导入
 * 
 *
 */
public class XlsBatchImport extends Bizlet{
	private String sSerialNo = "";  //批次表主键
	private String sDoNo = "";      //业务模块编号
	private String sUserID = "";
	private String sBusinessDate = "";
	private String sTableName = "";     //需转换的表名
	private String sStartCol = "";      //需转换的excel起始列名
	private int iStartRow = 1;          //需转换的excel起始行
	private String sFilePath = "";      //导入文件的完整路径
	private String returnValue = "";
	/**
	 * Set by getBankRecord when a filter matches and read by run right after that call; run resets
	 * it before each row.
	 */
	private boolean bIsFilter = false; // 是否根据过滤条件过滤了当前行
	public XlsReflectCallMethod xlsCallMethod = new XlsReflectCallMethod();
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		// Order matters: getFilePathDoNo and updatePlBatch key on sSerialNo from getParm, and
		// getTransferCatalog keys on sDoNo from getFilePathDoNo.
		this.getParm(Sqlca);   //获取页面传递的参数的值
		this.getFilePathDoNo(Sqlca);    //批次表的路径、业务模块编号。
		this.updatePlBatch(Sqlca);   // 修改批次表标识为 导入中
		this.getTransferCatalog(Sqlca); //从xls_transfer_catalog中获取对应的配置
		//获取mapping关系的list集合
		ArrayList<XlsTransferLibrary> arrayList = new XlsTransferLibraryList().getXlsLibArrayList(sDoNo,Sqlca);
		
		boolean success = false;
		Workbook wb = null;
		InputStream fs = null;
		String sInsertSql = " insert into BANK_RECORDS(SerialNo,InputDate,TransBank,TransAcctNo,SubjectNo, "
						+ "TransDate,TransTime,TransSerialNo,CertNo,DebitAmt, "
						+ "CreditAmt,OppBankName,OppBankNo,OppAcctNo,OppAcctName, "
						+ "Digest,Remark,Purpose,Remark1,Remark2, "
						+ "Remark3,InputUserID,Balance,BatchNo)  "
						+ "values( ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)";    
		PreparedStatement stmtInsert=null;
		//准备进行导入数据 
		try {
			File f = new File(sFilePath);
			fs = new FileInputStream(f);
			wb = Workbook.getWorkbook(fs);
			//获取excel的第一页
			Sheet sheet = wb.getSheet(0);
			int iRows = 0;
			stmtInsert=Sqlca.conn.prepareStatement(sInsertSql);
			HashMap<String, String> hs = new HashMap<String, String>();
			
			 int iTotal = sheet.getRows();
			 int newIrows = 0;
			 String startCol ;
			// A null or empty start column from the catalog falls back to column A.
			if(sStartCol == null || "".equals(sStartCol)){
				startCol = "A";
			}else{
				startCol = sStartCol;
			}
			// Cell names are built A1-style as column letter plus row number, so i is the 1-based
			// Excel row, and looping to getRows() inclusive reaches the last row.
			for(int i = iStartRow; i <= iTotal; i++){  
				// A row is skipped as blank, without taking a serial number, when the start column
				// and columns B and C are all empty, whatever the mapping says.
				if((sheet.getCell(startCol+i).getContents() ==null || "".equals(sheet.getCell(startCol+i).getContents()))
						&& (sheet.getCell("B"+i).getContents() ==null || "".equals(sheet.getCell("B"+i).getContents()))
						&& (sheet.getCell("C"+i).getContents() ==null || "".equals(sheet.getCell("C"+i).getContents()))){
					continue; /* 如果Excel从A,B,C列所在行的单元格值都为空，跳过*/
				}
				
		   		// Both are reset per row so values and the filter flag of the previous row cannot
		   		// leak into this one.
		   		bIsFilter = false;
		   		hs.clear(); 
		   		//根据转换规则获取每一个列的值插入到hashmap中
		   		this.getBankRecord(sheet,arrayList,i,hs);
		   		// 判断是否有被过滤掉的数据
		   		if(bIsFilter){
		   			// 没有可导入的数据
		   			continue;
		   		}
				
				// Record serial is the batch serial followed by NumberTools.lPad(count, 6, '0') of
				// the running count of inserted rows, so skipped and filtered rows take no number.
				stmtInsert.setString(1, sSerialNo +  NumberTools.lPad(++newIrows,6,'0'));
				stmtInsert.setString(2, sBusinessDate);
				// Keys are upper case because getBankRecord stores each mapped column name
				// upper-cased; a field with no mapping binds null.
				stmtInsert.setString(3, hs.get("TransBank".toUpperCase()));
				stmtInsert.setString(4, hs.get("TransAcctNo".toUpperCase()));
				stmtInsert.setString(5, hs.get("SubjectNo".toUpperCase()));
				stmtInsert.setString(6, hs.get("TransDate".toUpperCase()));
				stmtInsert.setString(7, hs.get("TransTime".toUpperCase()));
				stmtInsert.setString(8, hs.get("TransSerialNo".toUpperCase()));
				stmtInsert.setString(9, hs.get("CertNo".toUpperCase()));
				String debitamt = hs.get("DebitAmt".toUpperCase());
				// Missing or empty amounts become 0; commas are stripped before parsing and the
				// value is rounded to 2 places, so '1,234.5' binds 1234.5, while text that is not
				// a number throws and fails the whole import.
				if(debitamt == null || debitamt.equals("")){
					debitamt = "0";
				}
				stmtInsert.setDouble(10, NumberTools.round(Double.parseDouble(debitamt.replace(",", "")),2));
				String creditamt = hs.get("CreditAmt".toUpperCase());
				if(creditamt == null || creditamt.equals("")){
					creditamt = "0";
				}
				stmtInsert.setDouble(11, NumberTools.round(Double.parseDouble(creditamt.replace(",", "")),2));
				stmtInsert.setString(12, hs.get("OppBankName".toUpperCase()));
				stmtInsert.setString(13, hs.get("OppBankNo".toUpperCase()));
				stmtInsert.setString(14, hs.get("OppAcctNo".toUpperCase()));
				stmtInsert.setString(15, hs.get("OppAcctName".toUpperCase()));
				stmtInsert.setString(16, hs.get("Digest".toUpperCase()));
				stmtInsert.setString(17, hs.get("Remark".toUpperCase()));
				stmtInsert.setString(18, hs.get("Purpose".toUpperCase()));
				stmtInsert.setString(19, hs.get("Remark1".toUpperCase()));
				stmtInsert.setString(20, hs.get("Remark2".toUpperCase()));
				stmtInsert.setString(21, hs.get("Remark3".toUpperCase()));
				stmtInsert.setString(22,sUserID);
				String balance = hs.get("Balance".toUpperCase());
				if(balance == null || balance.equals("")){
					balance ="0";
				}
				stmtInsert.setDouble(23,NumberTools.round(Double.parseDouble(balance.replace(",", "")),2));
				stmtInsert.setString(24,sSerialNo);
			    stmtInsert.addBatch();
			    iRows++;
			}
			// executeBatch runs only when at least one row was added; a sheet with no importable
			// rows inserts nothing but still ends as success.
			if(iRows >= 1){
		    	stmtInsert.executeBatch();
		    }
			success = true;
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw new Exception("批量导入还款信息失败："+e.getMessage());
		}finally{
			if (wb != null) 
				wb.close(); 
			if(fs != null) 
				fs.close();
			if(stmtInsert != null) {
				stmtInsert.close();
			}		    
			// Commit only on success; after a failure the catch has already rolled back and
			// thrown, so 'false' is never returned.
			if(success){Sqlca.conn.commit(); returnValue = "Success";}else{ Sqlca.conn.rollback();returnValue = "false";}
		}
		return returnValue;
	}
	
	
	/**
	 * 获取页面传递的参数
	 * @param Sqlca
	 * @throws Exception
	 */
	private void getParm(Transaction Sqlca) throws Exception{
		sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
	}
	
	/**
	 * 需要进行导入的excel文件的路径、业务模块编号。
	 * @param Sqlca
	 * @throws Exception
	 */
	private void getFilePathDoNo(Transaction Sqlca) throws Exception{
		// With no batch row, or null columns, path and module number stay empty, and opening the
		// FileInputStream on an empty path then fails inside run's try.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select FullPath,ModuleNo from BUSINESS_PL_BATCH where BatchNo=?");
		ps.setString(1, sSerialNo);
		ResultSet rs = ps.executeQuery();
		if( rs.next() ){
			sFilePath = rs.getString("FullPath");
			sDoNo = rs.getString("ModuleNo");
		}
		rs.close();
		ps.close();
		if(sFilePath==null) sFilePath ="";
		if(sDoNo==null) sDoNo="";
	}
	
	/**
	 * 修改个贷还款的批量信息，使"导入中"标识可用
	 * @param Sqlca
	 * @throws Exception
	 */
	private void updatePlBatch(Transaction Sqlca) throws Exception{
		// Flag '2' is one of the flag values XlsBatchDelete accepts when removing a batch.
		PreparedStatement ps = Sqlca.conn.prepareStatement("update business_pl_batch set flag ='2' where BatchNo=?");
		ps.setString(1, sSerialNo);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * 通过批量导入对应的编号、获取相对应的配置
	 * @param Sqlca
	 * @throws Exception
	 */
	private void getTransferCatalog(Transaction Sqlca) throws Exception{
		// Only the first active catalog row for the module is used; with none, the defaults stay:
		// empty start column and start row 1.
		PreparedStatement ps = Sqlca.conn.prepareStatement("select dotable,StartCol,StartRow from xls_transfer_catalog where isinuse='1' and DoNo=?");
		ps.setString(1, sDoNo);
		ResultSet rs = ps.executeQuery();
		if( rs.next() ){
			sTableName = rs.getString("dotable");
			sStartCol = rs.getString("StartCol");
			iStartRow = rs.getInt("StartRow");
		}
		rs.close();
		ps.close();
		
	}
	
	
	/**
	 * 获取excel的数据库字段对应的值
	 * @param sheet //项目对应excel的表
	 * @param list mapping规则的list集合
	 * @param row  行 
	 * @param hsColVal  对应excel的数据
	 * @throws Exception
	 */
	private void getBankRecord(Sheet sheet, ArrayList<XlsTransferLibrary> list,int row, HashMap<String, String> hsColVal) throws Exception
	{
		String sColVal = "";
		int iColRow = 1;
		String sDefaultVal = "";
		String sConvertMethod = "";
		String sConvertMethodArg = "";
		String sColName = "";
		String sCol = "";
		String sFilter ="";
		// Each mapping sets one database field; a filter match stops the loop early and leaves the
		// map partly filled, and run then discards that row.
		for(XlsTransferLibrary xlsTransferLibrary: list)
		{
			sColVal = "";
			//导入的列
			sCol = xlsTransferLibrary.getXlsCol();
			 // 列所在的行
			iColRow = row;
			// A configured row above 0 reads one fixed cell, so every imported record gets that
			// same cell's value instead of the current row's.
			if(xlsTransferLibrary.getXlsRow() > 0)  iColRow = xlsTransferLibrary.getXlsRow(); //使用业务配置的行
			// 默认值  excel该列在数据库中没有对应的字段，因此默认赋值 只插入该默认值
			sDefaultVal = xlsTransferLibrary.getDefaultVal();
			// 使用指定方法进行转换  例如：日期、时间、借贷方金额
			sConvertMethod = xlsTransferLibrary.getConverter();
			// 需要转换的字段  数据库字段名称
			sColName = xlsTransferLibrary.getColName();

			// A default value wins outright: the cell is not read, and neither filter nor
			// converter is applied.
			if (sDefaultVal != null && sDefaultVal.length() > 0)
				sColVal = sDefaultVal;// 默认值，不是excel对应字段的取值
			else {
				// Without a default, a blank column or a row not above 0 is a configuration error
				// that aborts the whole import.
				if (sCol.trim().equals("") ||iColRow <= 0) 
					throw new Exception("excel映射到数据的列或行没配置。列sCol="+ sCol +",行iRow="+iColRow );
				try {
					// An unreadable cell is treated as empty instead of failing the row.
					sColVal=sheet.getCell(sCol+iColRow).getContents().trim();
				} catch (Exception e) {
					sColVal = "";
					e.printStackTrace();
				}
				//判断是否需要过滤字段   
				sFilter= xlsTransferLibrary.getFilter();
				// The filter sees the trimmed raw cell text, before any converter runs.
				if(sFilter != null && sFilter.length() > 0 ){
					bIsFilter = checkFilter(sColVal, sFilter);
					if(bIsFilter){
						return;
					}
				}
				//判断是否需要转换该字段
				if (sConvertMethod != null && sConvertMethod.length() > 0) {
					//数据在转换过程中需要使用的参数
					sConvertMethodArg = xlsTransferLibrary.getConverArg();

					// The converter name must be a public method of XlsReflectCallMethod taking
					// two Strings, for example getDateFormat with the source date pattern as
					// argument; an unknown name throws NoSuchMethodException and fails the import.
					Method m = xlsCallMethod.getClass().getMethod(
							sConvertMethod, new Class[] { String.class,String.class });
					sColVal = (String) m.invoke(xlsCallMethod, new Object[] {
							sColVal, sConvertMethodArg });
				}
			}
			//将数据库字段和对应的excel值存入hashMap集合中
			hsColVal.put(sColName.toUpperCase(), sColVal);
		}
	}
	// 检查当前字段是否符合过滤条件，如果符合则返回true
	private boolean checkFilter(String sColVal, String sFilter){
		// The filter is a comma-separated list whose tokens are not trimmed, so 'a, b' holds ' b',
		// which never equals a trimmed cell value 'b'.
		ArrayList<String> arFilter = new ArrayList<String>(Arrays.asList(sFilter.trim().split(",")));

		if(arFilter.isEmpty() ) return false;
		// The tokens '空' and '非空' match an empty and a non-empty value; any other token must equal
		// the value exactly.
		if(arFilter.contains("空") && sColVal.trim().equals("")) return true;
		if(arFilter.contains("非空") && !sColVal.trim().equals("")) return true;
		if(arFilter.contains(sColVal)) return true;
		return false;		
	}
}

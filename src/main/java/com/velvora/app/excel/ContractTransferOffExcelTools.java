/*
 * Imports the rows of an uploaded Excel workbook into Transfer_Record for one transfer contract
 * and batch. The constructor finds the file path in contract_transfer, opens the workbook and
 * loads the column mapping from Batch_CodeMaping into the static COLUMN_ARR, so RunExcelInsertSql
 * must be called after it. For each sheet, rows are read from row 3 until column A is blank,
 * turned into bound insert parameters and passed to ContractTransferDataCheck, and only rows with
 * no messages are inserted. The whole run is one transaction, committed only when every row
 * passes; the returned list ends with a "success" or "false" flag list.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 
 * ExcelTools  贷款划转数据导入类
 * 
 *
 */
public class ContractTransferOffExcelTools {
	// 列对照配置
	public static String[][]COLUMN_ARR =new String[0][0];
	
	//数据库事务
	Transaction Sqlca = null;	
	ASResultSet rs = null;
	//表格对象
	private Sheet sheet = null;
	//工作簿对象
	private Workbook wb = null;
	//文件路径
	private String Filepath = "";
	//行数
	private int iRowCount = 0;
	//表格数量
	private int sheetCount = 0;
	//Excel数据起始行
	private int iStartCount=3;
	//上传贷款划转编号
	private String sTransferContract=null;
	//批量处理编号
	private String sBatchSerialNo="";
	//导入行数
	private int iCount = 0;
	//拼写SQL
	private String sqlPL = "";
	
	//导入记录反馈
	public String ExceptionInfo = "";
	//处理结果标志
	private ArrayList<String> flag = new ArrayList<String>();
	
	/**
	 * Holds the check messages of the row checked last and is reassigned for each row.
	 */
	public ArrayList<String>resultArrayList = new ArrayList<String>();
	/**
	 * Gets one message list per failed row, then possibly a summary list, then the flag list, and
	 * is what RunExcelInsertSql returns.
	 */
	public ArrayList<ArrayList<String>> exportArrayList = new ArrayList<ArrayList<String>>();
	
	
	/**
	 * 
	 * @param sTransferContract 贷款划转编号
	 * @param sBatchSerialNo 批量处理编号
	 * @param Sqlca 数据库事务
	 * @throws Exception
	 */
	public ContractTransferOffExcelTools(String sTransferContract,String sBatchSerialNo,Transaction Sqlca) throws Exception{

		this.Sqlca = Sqlca;
		this.sTransferContract = sTransferContract;
		this.sBatchSerialNo = sBatchSerialNo;
		try{
			//获取文件路径
			String sql = "select Filepath from contract_transfer where transfercontract='"+escapeSql(sTransferContract)+"' and serialno='"+escapeSql(sBatchSerialNo)+"'";
			rs = Sqlca.getASResultSet(sql);
			// If no contract_transfer row matches, Filepath stays empty, opening the stream
			// throws, and the catch below handles it.
			if(rs.next()){
				Filepath = rs.getString("Filepath");
			}
			wb =Workbook.getWorkbook(new FileInputStream(Filepath));
			sheetCount = wb.getNumberOfSheets();
	
			// Each matrix row is ColName, ExcelCol, Type, CheckScript, ColRemark, CheckCode,
			// sorted by SortNo as a number; column position decides how RunExcelInsertSql fills
			// each value. Since the array is static, each construction replaces it for all
			// instances.
			COLUMN_ARR =this.getStringMatrix("select ColName,ExcelCol,Type,CheckScript,ColRemark,CheckCode from Batch_CodeMaping where TableName='Transfer_Record' and Status = '1'" 
				+" and ColName is not null and ExcelCol is not null and CheckScript is not null and Type is not null"	
				+" order by to_Number(SortNo) ");
			rs.close();

		}catch(Exception e1){
			// The error is not rethrown, so the caller must read ExceptionInfo because the
			// workbook or mapping may be unset.
			e1.printStackTrace();
			ExceptionInfo = "请检查EXCEL导入对照是否正确,请尝试重新上传Excel";
		}
		
		
	}
	

 /**
  * 解析Excel导入数据
  */
	public ArrayList<ArrayList<String>> RunExcelInsertSql()throws Exception{
		new HashMap<String, String>();
		
		try {
			// With auto-commit off, all inserts of the run form one transaction that is committed
			// or rolled back as a whole below.
			Sqlca.conn.setAutoCommit(false);
			
			// These lookups are prepared once and handed to every row's ContractTransferDataCheck,
			// which runs them during its checks.
			PreparedStatement rsstmt = Sqlca.conn.prepareStatement("select * from loan_balance lb where lb.putoutno = ?");
			PreparedStatement rrTransferContract = Sqlca.conn.prepareStatement(
					"select tr.TransferContract as TransferContract from transfer_record tr "+
					"where tr.putoutno=? and tr.status is null and not exists(select 1 from contract_transfer ct where ct.serialno=tr.serialno and ct.transflag='1')");
			PreparedStatement TRPstmt = Sqlca.conn.prepareStatement("select TransferContract from transfer_record where putoutno=? and status = '1'");
			PreparedStatement OrgPstmt = Sqlca.conn.prepareStatement("select 1 from Org_Info oi where oi.orgid=?");
			PreparedStatement OrgPIDstmt = Sqlca.conn.prepareStatement("select 1 from Org_Info oi where oi.mainframeorgid=?");
			
			// 获取客户信息表 客户证件类型，证件号码
			PreparedStatement CustomerInfo_Rstmt = Sqlca.conn.prepareStatement("select certtype,certid from customer_info where customerid = ?");
			Statement stmt = Sqlca.conn.createStatement();
			
			// 循环表格
			for(int i = 0; i < sheetCount; i++){
				sheet = wb.getSheet(i);// 选择当前表
				// Cells are addressed as column letter plus row number, starting at row 3; the
				// first row with an empty column A ends the sheet even if rows follow.
				hasNullLine:for(int r = iStartCount; r <= sheet.getRows(); r++){
				if(sheet.getCell("A"+r).getContents()==null||"".equals(sheet.getCell("A"+r).getContents())){
						break hasNullLine;
					}
				// Counts every non-blank row read, including rows that fail checks; the count is
				// reported only when all rows pass.
				iCount++;// 计数
				//SQL片段
				String sqlValues ="";
				String sqlTemp ="";
				// 插入语句的绑定参数
				ArrayList<Object> sqlParams = new ArrayList<Object>();
				// 最近一个字符串列的值，用于校验
				String sCheckValue = "";
				//校验开始，数字类型字段未设置值时赋0
				ContractTransferDataCheck CTDC = new ContractTransferDataCheck(i,r,rsstmt);
				CTDC.setTransferRecordPreparedStatement(rrTransferContract);
				CTDC.setOrgInfoPreparedStatement(OrgPstmt);
				CTDC.setMainframeOrgidPreparedStatement(OrgPIDstmt);
				CTDC.setCustomerInfoPreparedStatement(CustomerInfo_Rstmt);
				CTDC.setTRPreparedStatement(TRPstmt);
			    
				// 校验用数据
				ASValuePool TRCAttr = new ASValuePool();
				for(int c = 0; c < COLUMN_ARR.length; c++){
					
					String sColumnCon;// 表达式
					
					// 仅前6列从Excel读取
					if(c<6){
						// The ExcelCol letter plus the row gives the cell, e.g. "C" and row 5 read
						// C5. Only the first six mapped columns come from the sheet.
						sColumnCon = sheet.getCell(COLUMN_ARR[c][1]+r).getContents();
						if( sColumnCon == null){
							sColumnCon = "";
						}
						// Blank "double" values become "0" so toSqlValue can build a BigDecimal.
						if((sColumnCon.equals("")) && COLUMN_ARR[c][2].equals("double")){
							sColumnCon = "0";
						}
							sColumnCon = sColumnCon.trim();
							// Amount columns lose everything but digits and '.', so "1,234.50"
							// becomes "1234.50".
							if(("BUSINESSSUM").equals(COLUMN_ARR[c][0])||("TRANSFERSUM").equals(COLUMN_ARR[c][0])){
								sColumnCon = dataTrans(sColumnCon);
							}
					}else{
						sColumnCon = "".trim();
						if((sColumnCon.equals("")) && COLUMN_ARR[c][2].equals("double")){
							sColumnCon = "0";
						}
					}
					// 字符串类型
					if(COLUMN_ARR[c][2].equals("string")){
						// sCheckValue is read only for column 0, which gets its own text when its
						// type is string and "" otherwise.
						sCheckValue = sColumnCon;
					}
					
					
					// Column 0 starts the lists without a comma. The last column always gets the
					// batch number and column 6 the transfer contract number; with exactly seven
					// columns the last-column branch wins at index 6.
					if(c == 0){
						sqlValues += "?";
						sqlParams.add(toSqlValue(COLUMN_ARR[c][2], sColumnCon));
						sqlTemp += COLUMN_ARR[c][0];
						
						TRCAttr.setAttribute(COLUMN_ARR[c][0],sCheckValue);
						
					}else if(c == COLUMN_ARR.length-1){//插入批量序列号
						sqlValues += ",?";
						sqlParams.add(sBatchSerialNo);
						sqlTemp += ","+ COLUMN_ARR[c][0] ;
						
						TRCAttr.setAttribute(COLUMN_ARR[c][0], sBatchSerialNo);
						
					}else if(c == 6){// 强行增加 贷款划转编号
						sqlValues += ",?";
						sqlParams.add(sTransferContract);
						sqlTemp += ","+ COLUMN_ARR[c][0];
						
						TRCAttr.setAttribute(COLUMN_ARR[c][0], sTransferContract);
						
					}else{
						sqlValues += ",?";
						sqlParams.add(toSqlValue(COLUMN_ARR[c][2], sColumnCon));
						sqlTemp += ","+ COLUMN_ARR[c][0];
						
						TRCAttr.setAttribute(COLUMN_ARR[c][0], sColumnCon);
						
					}
				}	
				// 进行导入逻辑校验
				resultArrayList = CTDC.runLogicCheck(TRCAttr, Sqlca);
				if(resultArrayList.size() == 0){
					// Column names come from the mapping and values are bound by placeholder in
					// sqlParams order.
					sqlPL =  "  insert into Transfer_Record (" +sqlTemp +")"+"values(" +sqlValues+ ")";
					PreparedStatement insertStmt = Sqlca.conn.prepareStatement(sqlPL);
					try{
						for(int k = 0; k < sqlParams.size(); k++){
							Object oParam = sqlParams.get(k);
							// Non-string columns arrive as BigDecimal; all other values are bound
							// as text.
							if(oParam instanceof BigDecimal){
								insertStmt.setBigDecimal(k+1, (BigDecimal)oParam);
							}else{
								insertStmt.setString(k+1, (String)oParam);
							}
						}
						insertStmt.execute();
					}finally{
						insertStmt.close();
					}
				}
				else{
					// Failed rows are skipped but processing continues, so the errors of all rows
					// are collected.
					exportArrayList.add(resultArrayList);
				}
			// 循环行
			}
		}// 循环表格  
		
		// Inserts already executed stay pending until here and are committed only when no row
		// failed.
		if(exportArrayList.size()==0){
			Sqlca.conn.commit();
			if(iCount==0){
				ArrayList<String> LogicCheckLog = new ArrayList<String>();
				LogicCheckLog.add("上传的Excel表中没有具体可导入数据，请检查Excel！！");
				exportArrayList.add(LogicCheckLog);
			}else{
				ArrayList<String> LogicCheckLog = new ArrayList<String>();
				LogicCheckLog.add("成功导入了" + iCount + "条数据！");
				exportArrayList.add(LogicCheckLog);
			}
			flag.add("success");
			exportArrayList.add(flag);
			if(stmt!=null)
			stmt.close();
			if(rsstmt!=null)
			rsstmt.close();
			if(rrTransferContract!=null)
			rrTransferContract.close();
			if(TRPstmt!=null)
			TRPstmt.close();
			if(OrgPstmt!=null)
			OrgPstmt.close();
			if(OrgPIDstmt!=null)
			OrgPIDstmt.close();
			if(CustomerInfo_Rstmt!=null)
			CustomerInfo_Rstmt.close();
			
		}else{
			// With any failed row, every insert already executed is rolled back.
			flag.add("false");
			exportArrayList.add(flag);
			if(stmt!=null)
				stmt.close();
			if(rsstmt!=null)
				rsstmt.close();
			if(rrTransferContract!=null)
				rrTransferContract.close();
			if(TRPstmt!=null)
				TRPstmt.close();
			if(OrgPstmt!=null)
				OrgPstmt.close();
			if(OrgPIDstmt!=null)
				OrgPIDstmt.close();
			if(CustomerInfo_Rstmt!=null)
				CustomerInfo_Rstmt.close();
				Sqlca.conn.rollback();
		}
		
	}catch(Exception e2){
		// Any exception, such as a bad number in toSqlValue, rolls back all inserts of the run
		// before being rethrown.
		Sqlca.conn.rollback();
		e2.printStackTrace();
		throw e2;
	}
	return exportArrayList;
	}	

public String[][] getStringMatrix(String SQL) throws Exception{
	// Fills a buffer of up to 1000 rows by 10 columns, turning nulls into "", then copies the
	// filled part into an array sized by rows read.
	int iMax = 1000, jMax = 10;
	String[][] sMatrix = new String[iMax][jMax];
	int i=0, j=0;
	ASResultSet rs = Sqlca.getASResultSet2(SQL);
	int jCount = rs.getColumnCount();
	while(rs.next()){
		i++;
		String sMsg = "";
		if(i>=iMax) break;
		for(j=0; j<jCount; j++){
			if(j>=jMax){
				// Result sets wider than 10 columns are cut to 10, and jCount shrinks so the
				// result width matches.
				jCount = jMax;
				break;
			}
			String sValue = rs.getString(j+1);
			if(sValue == null) sValue = "";
			sMatrix[i-1][j] = sValue;
		}//for j
	}//while rs.next()
	// Closing the statement also closes its result set.
	rs.getStatement().close();
	String[][] sResult = new String[i][jCount];
	for(int m=0; m<i; m++){
		for(int n=0; n<jCount; n++){
				sResult[m][n] = sMatrix[m][n];
		}//for n	
	}//for m
	return sResult;
}//end of function

// 只保留数字和小数点
private String dataTrans(String sColumnCon){
	// Codes 48 to 57 are '0' to '9' and 46 is '.'; a minus sign is dropped too, so "-12.5" gives
	// "12.5", and text without digits gives "".
	String nums="";
	for(int i=0;i<sColumnCon.length();i++){
		char ch=sColumnCon.charAt(i);
		if((ch>=48&&ch<=57)||ch==46)nums+=ch;
	}
	return nums;
}

// 按列类型转换插入参数：字符串列按文本，其余列按数值
private static Object toSqlValue(String sType, String sValue){
	// A non-string type whose text isn't a number makes the BigDecimal constructor throw
	// NumberFormatException.
	return "string".equals(sType) ? sValue : new BigDecimal(sValue.trim());
}

// 转义SQL字符串字面量中的单引号
private static String escapeSql(String sValue){
	// Doubling quotes keeps a value such as a'b inside the quoted literal as a''b; null is
	// returned as null.
	return sValue == null ? null : sValue.replace("'", "''");
}
}

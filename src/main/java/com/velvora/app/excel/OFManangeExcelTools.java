/*
 * Imports one sheet of an uploaded Excel batch into a database table, using a column mapping read
 * from Batch_CodeMaping. The constructor finds the file through BUSINESS_PL_BATCH, checks the
 * sheet's header cells and loads the mapping. RunExcelInsertSql must then be called to validate
 * each data row, build INSERT statements and execute them in groups. Processing stops at the first
 * row that fails validation, and that row's messages are returned in the export list.
 * getStringMatrix turns a query result into a size-limited string matrix and is used here to load
 * the mapping.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class OFManangeExcelTools{
	//Excel导入映射：字段名、Excel列、类型、校验脚本、说明、校验代码
    public static String[][] COLUMN_ARR = {};
    /**
     * Mapping rows as read, each holding [ColName, ExcelCol, Type, CheckScript, ColRemark,
     * CheckCode]; RunExcelInsertSql uses only indexes 0 to 2.
     */
    private String[][] columnArr = {};
    Transaction Sqlca=null;
    ASResultSet rs = null;
	private Sheet sheet = null;
	private String FullPath="";
	int iRowCount = 0;
    private String sDocNo = "";
    /**
     * First data row in A1 notation; the rows above it are header rows, with B1 holding the batch
     * number and D1 the row count.
     */
    private int iStartCount=3;
	private String sqlPL="";
	/**
	 * Appended right after an opening quote as the values for inputUserID, inputOrgID, inputDate,
	 * updateUserID and updateDate, so it must supply the remaining quotes and commas for all five
	 * values itself.
	 */
	private String value="";//记录登录机构等消息
	public ArrayList<String> resultArrayList =new ArrayList<String>(); //当前行的校验结果，为空表示通过校验
	public ArrayList<ArrayList<String>> exportArrayList =new ArrayList<ArrayList<String>>(); //未通过验证的数据
	public OFManangeExcelTools(String DocNo,String tableName,int sheetIndex,String value,Transaction Sqlca) throws Exception
	{
	    this.Sqlca = Sqlca;
	    this.value = value;
	    try {
			String sqlString = "select BatchNo as DocNo,"
					+ "AttachmentNo,ContentType,"
					+ "ContentLength,FileSaveMode,"
					+ "FileName,FilePath,FullPath,"
					+ "DocContent  from BUSINESS_PL_BATCH "
					+ " where BatchNo='"+String.valueOf(DocNo).replace("'", "''")+"'";
	        rs = Sqlca.getASResultSet(sqlString);
	        if(rs.next()){
		        sDocNo = rs.getString("DocNo");
		        FullPath = rs.getString("FullPath");
	        }
		    rs.getStatement().close();
		        
	        sheet = Workbook.getWorkbook(new FileInputStream(FullPath)).getSheet(sheetIndex);
			// Parses what getXProfileString returns for D1 with the 【 and 】 markers; a non-integer
			// result makes parseInt throw, and the catch below rewraps that exception.
			iRowCount = Integer.parseInt(StringFunction.getXProfileString(sheet.getCell("D1").getContents(),"【","】"));
	        // If no batch row was found, sDocNo stays empty, so any non-empty B1 fails this check.
	        if (!sDocNo.equals(sheet.getCell("B1").getContents()))
	        {
	        	throw new Exception("EXCEL导入批次号不正确！");
	        }

			//根据不同的excel导入格式，读取数据，第二个参数是Excel导入映射表中设置的，用来指定读取那一类导入格式
			columnArr = getStringMatrix("select ColName,ExcelCol,Type,"
					+ "CheckScript,ColRemark,CheckCode from Batch_CodeMaping where Status = '1' "
					+ "  and ColName is not null and ExcelCol is not null and CheckScript is not null "
					+ "and Type is not null and tableName='"+String.valueOf(tableName).replace("'", "''")+"'"+" order by to_Number(SortNo) ");
			// The static copy is shared by all instances, while RunExcelInsertSql reads this
			// instance's copy.
			COLUMN_ARR = columnArr;
			
		}catch (Exception e) {
    		// Each failure above, including the batch-number mismatch, is rethrown with this
    		// prefix; only the original message is kept.
    		throw new Exception("请检查EXCEL导入对照是否正确，可能原因："+e.getMessage());
		}
	}
	/**
	 * @param tableName 入Excel导入映射表中设置的excel导入格式 
	 * @return 未通过校验的数据
	 * @throws Exception 
	 */
	public ArrayList<ArrayList<String>> RunExcelInsertSql(String tableName) throws Exception{
		System.out.println("业务总笔数："+iRowCount);
		String[][] COLUMN_ARR = this.columnArr;
    	//用于记录批量插入的SQL
		Map<Integer, String> sqlMap = new HashMap<Integer, String>();
    	Statement stmt = null;
    	try {
			// With autocommit off, every statement executed below stays in one transaction that
			// the catch block can roll back.
			Sqlca.conn.setAutoCommit(false); // 提交方式:手动提交(JDBC)
    		//循环每一行需要导入的数据
			stmt = Sqlca.conn.createStatement();
			int mapInexIncrement = 0;//map存入的index，作为唯一标识
			int commitCount = 0;
	    	// For example, iRowCount 25 covers sheet rows 3 to 27.
	    	for (int i = iStartCount; i < iRowCount+iStartCount; i++) {
	        	String sqlField ="";//insert语句中的组装后的字段
	        	String sqlValus ="";//insert语句中的组装后的值
	        	OFExcelDataCheck dataCheck = new OFExcelDataCheck();
	        	ASValuePool tempPool = new ASValuePool();
			    //根据excel导入映射表中的定义，循环需要导入的列，拼装每个字段以及字段的值
			    for (int j=0;j<COLUMN_ARR.length;j++)//循环需要导入的列，拼装每个字段以及字段的值
		        { 
	            	// For example, ExcelCol "C" with i = 5 reads cell C5.
	            	Cell cell = sheet.getCell(COLUMN_ARR[j][1]+i); // 循环读取每个单元格的行、列位置
	            	String sContent =cell.getContents();
	            	if (sContent==null) sContent="";
	            	// Empty numeric cells become 0 so the BigDecimal parse below succeeds.
	            	if(sContent.equals("") && COLUMN_ARR[j][2].equals("double")) {
	    	        	sContent="0";
	    	        }
	            	// The pool receives the raw, unquoted text, which the validators read.
	            	tempPool.setAttribute(COLUMN_ARR[j][0], sContent);
		        	if(COLUMN_ARR[j][2].equals("string")) {
		        		// For example, O'Neil becomes 'O''Neil'; types other than string and
		        		// double are inserted as raw text.
		        		sContent="'"+sContent.replace("'", "''")+"'";
		        	}
		        	else if(COLUMN_ARR[j][2].equals("double")) {
		        		// For example, "1.5E3" becomes 1500.
		        		sContent=new BigDecimal(sContent.trim()).toPlainString();
		        	}
	        		//组装insert语句
		        	if(j==0) {
		        		sqlValus +=sContent;
		        		sqlField +=COLUMN_ARR[j][0];
		        	}
		        	else {
		        		sqlValus +=","+sContent;
		        		sqlField +=","+COLUMN_ARR[j][0];
		        	}
	    		}
			    
	    		// Table-specific checks run only when these generic checks pass, and their result
	    		// replaces this list.
	    		resultArrayList = dataCheck.runDataCheck(tempPool, i, Sqlca);//数据校验
	    		if(resultArrayList.size() == 0) {
					if("purchase_parameter".equalsIgnoreCase(tableName))
		        	{
		        		// The serial number is DEALERID followed by VEHICLENO.
		        		String pkValue = (tempPool.getAttribute("DEALERID")
		        				+ (String) tempPool.getAttribute("VEHICLENO")).replace("'", "''");
		        		
		        		resultArrayList = dataCheck.runPurParaDataCheck(tempPool, Sqlca);//采购参数导入的数据校验
		        		
		        		sqlField +=",serialNo,inputUserID,inputOrgID,inputDate,updateUserID,updateDate";
		        		sqlValus +=",'"+pkValue+"','"+value;
		        	}
		        	else if("movement_parameter".equalsIgnoreCase(tableName)) {//移车参数的导入
		        		resultArrayList = dataCheck.runMovementDataCheck(tempPool, Sqlca);//移车参数导入的数据校验

		        		String serialNo = DBFunction.getSerialNo(tableName, "SerialNo", "MP", Sqlca);
		        		//去掉最后两列（TERM、COMMISSIONRATE），它们写入手续费率参数表
		        		sqlField = sqlField.substring(0, sqlField.lastIndexOf(","));
		        		sqlField = sqlField.substring(0, sqlField.lastIndexOf(","));
		        		sqlValus = sqlValus.substring(0, sqlValus.lastIndexOf(","));
		        		sqlValus = sqlValus.substring(0, sqlValus.lastIndexOf(","));
		        		sqlField +=",serialNo,inputUserID,inputOrgID,inputDate,updateUserID,updateDate";
		        		sqlValus +=",'"+serialNo+"','"+value;
		        		
		                String relativeNo = DBFunction.getSerialNo("commissionrate_raletive", "SerialNo", "CR", Sqlca);
		        		//插入手续费率参数表
		                String CRColumns = "TERM,COMMISSIONRATE,serialNo,relativeNo,inputUserID,inputOrgID,inputDate,updateUserID,updateDate";
		                String CRValues = tempPool.getNumber("TERM")+","
		                		+tempPool.getNumber("COMMISSIONRATE")+",'"
		                		+relativeNo+"','"+serialNo
		                		+"','"+value;
		                if(resultArrayList.size() == 0) {
	                	sqlPL = "  insert into commissionrate_raletive (" + CRColumns + ")"
	                              + "values" + "(" + CRValues + ")";
	                            System.out.println(sqlPL);
	                            // Queued ahead of the movement row, so it executes first within
	                            // the same flush.
	                            sqlMap.put(mapInexIncrement++, sqlPL);
	                            commitCount +=1;
		                }
	        		}
	        		else if("vehicletype_info".equalsIgnoreCase(tableName)) {//导入车型的时候，流水号自动生成
		        		String VEHICLETYPENO = tempPool.getString("VEHICLETYPENO");
		        		resultArrayList = dataCheck.runVehicleTypeDataCheck(tempPool, Sqlca);//车型导入的数据校验

		        		sqlField +=",inputUserID,inputOrgID,inputDate,updateUserID,updateDate";
		        		sqlValus +=",'"+value;
		        	}
	        		else if("vehicle_info".equalsIgnoreCase(tableName)) {	//导入车辆的时候，车辆编号自动生成规则，就是由VEHICLETYPENO和STYLENO组成
		        		
		        		String vehicleno = tempPool.getString("VEHICLETYPENO")+tempPool.getString("STYLENO");
		        		// Stored before validation so that runVehicleDataCheck can see the derived
		        		// number.
		        		tempPool.setAttribute("VEHICLENO", vehicleno);
		        		resultArrayList = dataCheck.runVehicleDataCheck(tempPool, Sqlca);//车辆导入的数据校验

		        		sqlField +=",vehicleNo,inputUserID,inputOrgID,inputDate,updateUserID,updateDate";
		        		sqlValus +=",'"+vehicleno.replace("'", "''")+"','"+value;
	        		}
	    		}
	    		
	    		if(resultArrayList.size() != 0) {//校验结果不为空时，证明是未通过校验的数据
	    			System.out.println("第"+i+"行："+resultArrayList.get(0));//证明未通过校验
					// Discards statements queued since the last flush. Groups flushed earlier have
					// already executed, and the update steps after the loop still run.
					sqlMap.clear();//跳出循环之前清空map中的数据
	    			exportArrayList.add(resultArrayList);//添加之后，直接跳出循环
	    			break;
	        	}
	    		sqlPL = "  insert into "+tableName+" ("+sqlField+")"
	                  + "values" + "(" + sqlValus+ ")";
	                System.out.println(sqlPL);
	                sqlMap.put(mapInexIncrement++, sqlPL);
	                commitCount +=1;//每生成一条sql，进行计数
	                // Executes the queued statements each time 100 of them have accumulated, then
	                // starts a new group.
	                if(commitCount==100 && sqlMap.size() > 0) { //每累计100条执行一次，同时要保证map中有数据
	                	for (Integer sqlKey : sqlMap.keySet()) {  
	                		stmt.execute(sqlMap.get(sqlKey));//执行sql语句
				              }
	    				commitCount = 0;//将计数置为初始值0
	    				sqlMap.clear();//清空map集合中的所有数据
	                }
	    		
	    	}
	    	// Executes whatever is left from a final group of fewer than 100.
	    	if(sqlMap.size() > 0) {
	        	for (Integer sqlKey : sqlMap.keySet()) {  
	        		stmt.execute(sqlMap.get(sqlKey));//执行sql语句
	              }
	    	}
	    	
	    	//一、每次导入车型信息之后，将最大车型号更新为车型信息中最大的车型号；
	    	if("vehicletype_info".equalsIgnoreCase(tableName)) {
	    		// Sets MaxSerialNo to the six characters starting at the second character of the
	    		// largest VEHICLETYPENO.
	    		String updSql = " update object_maxsn set MaxSerialNo = substr((select max(VEHICLETYPENO) from VEHICLETYPE_INFO),2,6)"
	    				+ " where tablename = 'VEHICLETYPE_INFO' and ColumnName = 'VEHICLETYPENO'";
	    		stmt.execute(updSql);
	    	}//二、每次导入车辆信息后，为还没有记录的车型在最大车辆编号表中插入一行，再将每个车型的最大车辆编号更新为该车型下最大的车辆编号；
	    	else if("vehicle_info".equalsIgnoreCase(tableName)) {
	    		// Seeds a '000' entry for each vehicle type that has no row yet, so the update
	    		// below has a row to set.
	    		String insSql = " insert into object_maxsn(columnname,tablename,MaxSerialNo) "
			    		+ " (select distinct VEHICLETYPENO,'VEHICLE_INFO-VEHICLETYPENO','000' from VEHICLE_INFO "
			    		+ "where VEHICLETYPENO not in(select columnname from object_maxsn where tablename = 'VEHICLE_INFO-VEHICLETYPENO')) ";
	    		stmt.execute(insSql);
			    //设置每个车型对应的最大车辆信息
	    		String updMCSN = " update object_maxsn set MaxSerialNo = nvl((select max(STYLENO) from VEHICLE_INFO "
			    		+ "where VEHICLETYPENO = object_maxsn.columnname),'000') "
			    		+ "where tablename = 'VEHICLE_INFO-VEHICLETYPENO' ";
	    		stmt.execute(updMCSN);
	    	}
    	}
    	catch (Exception e) {
    		// Undoes everything executed since autocommit was switched off, then rethrows the
    		// exception to the caller.
    		Sqlca.conn.rollback();	//异常之后需要进行事务回滚
    		e.printStackTrace();
    		throw e;
		}finally {
			if(stmt != null) {
				stmt.close();
			}
		}
		// Each call adds at most one failed row, but the list is a field, so entries from earlier
		// calls remain.
		return exportArrayList;
	}
	
	/**
	 * 通过方法获取到数据库中的校验信息
	 * @param sql	查询语句，最多取999行、10列
	 */
	public String[][] getStringMatrix(String sql) throws Exception {
		// Fixed buffer size; the result is copied into an array of exact size at the end.
		int rows = 1000;
		int cols = 10;
		String[][] array = new String[rows][cols];
		String[][] array2 = null;
		int limit_row = 0; // 初始化array的行

		ASResultSet rs2 = Sqlca.getASResultSet2(sql);

		int rs_cols = rs2.getColumnCount(); // 获取任意结果集的列数

		while (rs2.next()) {

			// 行超过999就放弃
			limit_row = limit_row + 1;
			String value = "";
			// The counter is incremented before this test, so reading stops when the counter
			// reaches 1000.
			if (limit_row >= 1000) {
				break;
			}

			for (int j = 0; j < rs_cols; j++) {
				// 最多10列
				if (j >= 10) {
					// Caps the width used for the final copy at 10 columns.
					rs_cols = 10;
					break;
				}

				value = rs2.getString(j + 1); // 按列序号取值
				if (value == null)
					value = ""; // 避免null NullPoint异常错误

				array[limit_row - 1][j] = value;
				value = "";

			}
		}
		rs2.getStatement().close();

		// 给二维数组分配空间
		array2 = new String[limit_row][rs_cols];
		// 给二维数组赋值 注意 i<limit_row和 j<rs_cols.
		for (int i = 0; i < limit_row; i++) {
			for (int j = 0; j < rs_cols; j++) {
				array2[i][j] = array[i][j];
			}
		}
		return array2;
	}
}

/*
 * Loads a two-dimensional array of spreadsheet cell strings into a database table through the
 * connection held by the passed Transaction, using a caller-supplied parameterized insert
 * statement. insertXlsData first checks the statement's column list against its placeholders and
 * against the first row's width. It then reads the column type names by selecting the listed
 * columns, and queues rows in batches of up to COMMIT_MAX_COUNT. For the account_info table, each
 * row's first value drives a delete that runs before the row is queued. main parses a sample
 * statement and prints its table name.
 */
package com.velvora.app.excel;

import com.velvora.are.sql.Transaction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The Excel Data Import Method, such as Excel file import to database table
 */
public class ExcelDataImport {
	
	/**
	 * Number of queued rows after which the batch is sent; for example, 2500 rows go out as 1000,
	 * 1000, then 500 after the loop.
	 */
	private static final int COMMIT_MAX_COUNT = 1000;
	
	private String filePath;
	private String importType;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImportType() {
		return importType;
	}

	public void setImportType(String importType) {
		this.importType = importType;
	}
	
	/**
	 * dataImport returns an empty string by default; subclasses provide the actual import
	 */
	public String dataImport(Transaction Sqlca) throws Exception{
		return "";
	}
	
	/**
	 * insertXlsData insert the excel data (param:excelData) into the business database table(param:insertXlsSql)
	 * <br>insertXlsSql like:"insert into business_loan (corpid,corpname,year,money)values(?,?,?,?)"
	 * <br>excelData at that moment should has four columns
	 */
	public String insertXlsData(Transaction Sqlca,String insertXlsSql,String[][] excelData){
		String resultInfo = "SUCCESS";
		// Null or empty data returns NODATA before any statement is prepared, so excelData[0]
		// below always exists.
		if(excelData==null||excelData.length==0) return "NODATA"; 
		
		int leftBracket = insertXlsSql.indexOf("(");  
		int rightBracket = insertXlsSql.indexOf(")");
		// Counts the names inside the first pair of parentheses; "insert into t
		// (a,b,c,d)values(?,?,?,?)" gives 4.
		int insertFieldsNum = insertXlsSql.substring(leftBracket+1, rightBracket).split(",").length;
		// Splits the span from the first to the last question mark on commas, so "?,?,?,?" counts
		// 4 placeholders.
		int insertValuesNum = insertXlsSql.substring(insertXlsSql.indexOf("?"), insertXlsSql.lastIndexOf("?")+1).split(",").length;
		if(insertFieldsNum!=insertValuesNum){
			return "FIELDNOMATCH";
		}
		// Only the first row's width is compared; every row is then read for insertFieldsNum
		// cells.
		if(insertFieldsNum!=excelData[0].length){
			return "DATANOMATCH";
		}
		
		int start = insertXlsSql.toUpperCase().indexOf("INTO");
		// The name is the text between "INTO" and the first parenthesis, for example
		// "business_loan".
		String tableName = insertXlsSql.substring(start+4,leftBracket).trim();//parse the table name
		String sliceXlsSql = insertXlsSql.substring(leftBracket+1, rightBracket);//intercept the field,utilize to select fields type

		Statement stmt = null;
		PreparedStatement psInsert = null;
		PreparedStatement delStat =null;
		ResultSet rs = null;
		try {
			delStat =Sqlca.conn.prepareStatement(" delete from account_info where putoutstatus <> '3' and putoutno=?  ");
			//Get insert data  type For example:VARCHAR,DECIMAL,CHAR,IMAGE etc
			stmt = Sqlca.conn.createStatement();
			// The listed columns are selected so that each column's type name can be read from the
			// result metadata.
			rs = stmt.executeQuery("SELECT "+sliceXlsSql+" FROM "+tableName);
			ResultSetMetaData  rsmd = rs.getMetaData();
			String[] resultSetValuesType = new String[rsmd.getColumnCount()];
			for(int i=0;i<rsmd.getColumnCount();i++){
				resultSetValuesType[i] = rsmd.getColumnTypeName(i+1);
			}			
			
			psInsert = Sqlca.conn.prepareStatement(insertXlsSql);
			int commitCurrentCount =0;
			int i=0;
			while(i<excelData.length){
				String[] rowData =excelData[i];
				for(int k=0;k<insertFieldsNum;k++){
					// Each cell is bound as a String object, and any conversion to the column type
					// is left to the driver.
					psInsert.setObject(k+1, rowData[k]);
				}
				
				// remove the existing not-yet-finished record for this putout number before inserting
				if("account_info".equalsIgnoreCase(tableName)){
				// The row's first cell becomes the putoutno parameter, and the delete runs at once
				// while the insert waits in the batch.
				delStat.setString(1, rowData[0]);
				delStat.execute();
				}
				
				psInsert.addBatch();  
				//定义每INSERT COMMIT_MAX_COUNT,COMMIT 一次
				if(++commitCurrentCount >= COMMIT_MAX_COUNT){  
					psInsert.executeBatch();
					commitCurrentCount= 0;
				}  

				i++;
			}
			//不是COMMIT_MAX_COUNT的倍数时，提交最后的数据
			if(commitCurrentCount > 0){
				psInsert.executeBatch();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// Any SQLException yields FAILURE and a rollback on the shared connection.
			resultInfo = "FAILURE";
			try {
				Sqlca.conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}finally{
			// Each resource closes in its own try, so one failed close does not skip the rest.
			try {
				if(rs!=null) rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if(stmt!=null) stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			try {
				if(psInsert!=null) psInsert.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			try {
				if(delStat!=null) delStat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		return resultInfo;
	}
	
	public static void main(String[] args) throws Exception {
		String testSql = "insert into Store_Info (SerialNo,SNo,SName,InputOrg,InputUser,InputDate) values(?,?,?,?,?)";
		int leftBracket = testSql.indexOf("(");  
		int rightBracket = testSql.indexOf(")");
		String[] fieldNames = testSql.substring(leftBracket+1, rightBracket).split(",");
		int InsertFieldsNum = fieldNames.length;
		String[] valueMarks = testSql.substring(testSql.indexOf("?"), testSql.lastIndexOf("?")+1).split(",");
		int InsertValuesNum = valueMarks.length;
		
		{
			// Applies the same table-name parsing as insertXlsData to the sample statement,
			// printing "Store_Info".
			int start = testSql.toUpperCase().indexOf("INTO");
			String tableName = testSql.substring(start+4,leftBracket).trim();//获取插入的表名
			System.out.println(tableName);
		}
		
	}
}

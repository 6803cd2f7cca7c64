/*
 * Runs a configured SQL query and writes its result set to a single-sheet Excel file through the
 * JXL library. execute calls the base init, loads settings from properties with initParameters,
 * then calls createExcel, which reads the fields that initParameters fills. A comma-separated
 * header property names the columns and also fixes how many result columns are copied. Status 1
 * means success or a "skip" from init; status 2 means an exception was caught.
 */
package com.velvora.app.datax.gci.deductdata;

import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * 生成EXCEL批处理
 */
public class BatchCreateExcel extends CommonExecuteUnit{
	private int commitNum;
	private String xlspath;
	private String xlsname;
	private String sql;
	private String header;
	private String[] headerarayy;
	public int execute() {
		String flag;
		try {
			flag=super.init();//通过init 得到初始化相关参数是否成功
			if (flag.equalsIgnoreCase("skip"))//init 返回skip 时直接返回1
			 return 1;
			logger.info("当日交易明细入账......");
			initParameters();
		
			createExcel( );
			logger.info("完成......");
			 unitStatus=1;// 正常返回
			 clearResource();
			 return unitStatus;
		}
		catch(Exception e)
		{
			logger.error(e); 
			e.printStackTrace();
			unitStatus=2;
			clearResource();//返回前清理资源
			return unitStatus;
		}
	}private void initParameters() 
	{ 
		// commitNum defaults to "1"; a non-numeric value throws NumberFormatException, which
		// execute catches and reports as status 2.
		commitNum=Integer.parseInt(this.getProperty("commitNum","1")); 	
		xlspath=this.getProperty("xlspath"); 
		xlsname=this.getProperty("xlsname"); 
		sql=this.getProperty("sql"); 
		header=this.getProperty("Header"); 
	}
	 
	public void createExcel() throws WriteException, IOException, SQLException {

		PreparedStatement pstmt = null;   
		ResultSet rs = null;    
		WritableSheet sheet = null;         //待写入的sheet   
		FileOutputStream os = null;         //输出流   
		WritableWorkbook workbook = null;   //Excel工作簿  
		Label label = null;   
		try {   
			// The path is plain string concatenation, so xlspath must end with a separator, e.g.
			// "/data/" plus "out.xls".
			File file = new File(xlspath.concat(xlsname));    
			os = new FileOutputStream(file);   

			workbook = Workbook.createWorkbook(os);   
			sheet = workbook.createSheet("First Sheet", 0);                                

			pstmt = this.connection.prepareStatement(sql);                
			rs = pstmt.executeQuery();   
			int i=0,j=0;   
			headerarayy = header.split(",");
			for ( i=0;i<headerarayy.length;i++) {   
				label = new Label(i, 0, headerarayy[i]);   
				sheet.addCell(label);   
			}   
			i=0;
			// Each result row i goes into sheet row i, so the first record lands in row 1, under
			// the header row.
			while (rs.next()) {           	//列头序号从0开始，数据行序号从1开始  
				i++;
				for (j=0;j<headerarayy.length;j++) {  
					// JDBC columns are 1-based, so sheet column j takes result column j+1, and a
					// query with fewer columns than header names fails here.
					String temp=rs.getString(j+1);
					label = new Label(j, i, temp);   
					sheet.addCell(label);      
				}
			}    
			workbook.write();   //写入Excel工作表，一定不能遗漏      

		} finally {   
			if (workbook != null) {   
				workbook.close();                  
			}   
			if (os != null) {   
				os.close();   
			}   
			if (rs != null) {   
				rs.close();   
			}   
			if (pstmt != null) {   
				pstmt.close();   
			}   
		}  
	}
	}

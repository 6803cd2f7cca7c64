/*
 * Writes a JDBC result set to an Excel file using jxl. CreateXls puts the header on two sheets,
 * fills the first sheet with data rows and moves later rows to the second, while writeCol writes
 * one row of text cells. The workbook is written and closed, and the result set closed, in
 * finally, so rows written before an error are still saved.
 */
package com.seldetia.app.Report;

import java.io.File;
import java.sql.ResultSet;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

/**
 * 元数据取出生成EXCEL表
 */
public class XlsUtils{

	/**
	 * 创建报表
	 * @param resultSet 数据集
	 * @param fullName 文件路径
	 * @param sheetTitle EXCEL标题
	 * @param columns  表头(必须和结果集对应) colums.size()必需和rs的cols数目一致
	 */
	public void CreateXls(ResultSet resultSet,String fullName,String sheetTitle,Vector<String> columns){
		WritableWorkbook book = null;
		WritableSheet ws = null;
		int j = 1;
		int k=1;
		try{
			
			book=Workbook.createWorkbook(new File(fullName));
			 
			ws = book.createSheet(sheetTitle,0);
			 WritableSheet ws1 = book.createSheet(sheetTitle+"1",1);//分表存储
			//先写表头
			writeCol(ws, columns, 0);
			writeCol(ws1, columns, 0);
			while(resultSet.next()){
				Vector v = new Vector();
				// Columns 1..size are read, so a result set with fewer columns than headers makes
				// getString throw.
				int size = columns.size();
				for(int i = 1 ; i <= size ; i++)
				{
					v.add(resultSet.getString(i));
				}
				// Data rows 1 to 65534 go on the first sheet, which with the header holds 65535
				// rows; the next row and later ones start at row 1 of the second sheet.
				if(j<65535){
					writeCol(ws, v, j);
					j++;
				}else{
					j++;
					writeCol(ws1, v, k);
					k++;
				}
			}
			
		}catch(Exception e ){
			e.printStackTrace();
		}finally{
			try{
				book.write();
				book.close();
				resultSet.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		
		
	}
	
	/**
	 * 写入一行
	 * @param ws
	 * @param v
	 * @param row  第几行
	 * @throws RowsExceededException
	 * @throws WriteException
	 */
private void writeCol(WritableSheet ws,Vector<String> v,int row) throws RowsExceededException, WriteException{
		
		int size = v.size(); //列数
		for(int i=0;i<size;i++)
		{
			Label cell = new Label(i ,row ,v.get(i));
			ws.addCell(cell);
		}
		
	}
}

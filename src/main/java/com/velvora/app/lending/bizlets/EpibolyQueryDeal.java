/*
 * Loads the first sheet of an uploaded Excel attachment into temp_epibolyquery, replacing whatever
 * the table held. The attachment path is found in DOC_ATTACHMENT by the given serial number, and
 * each sheet row becomes one table row holding columns A, B and C.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

public class EpibolyQueryDeal extends com.velvora.biz.bizlet.Bizlet {
	
	
	/**
	 * 批量核查
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSql   = "";   
		String sSerialNo = (String) this.getAttribute("SerialNo");
		
		// Return codes: NULL-1 without a serial number, an empty string when no attachment path is
		// found, NULL-3 when the path lacks .xls, and Success after the load.
		if (sSerialNo==null)
		{
			return "NULL-1";
		}
        String sFullPath = Sqlca.getString("select FullPath from  DOC_ATTACHMENT where DocNo = '"+sqlQuote(sSerialNo)+"'");
		
		if (sFullPath == null) { return ""; }
		if (sFullPath.indexOf(".xls")<0) { return "NULL-3"; }

		InputStream is = null;
		jxl.Workbook rwb = null;
		File file=new File(sFullPath);
		is = new FileInputStream(file);
        rwb = Workbook.getWorkbook(is);
		// 获取第一个sheet页
		Sheet rs = rwb.getSheet(0);
		// getWorkbook has already read the stream, so the stream can be closed before the rows are
		// read.
		is.close();
		//清空临时表
	    Sqlca.executeSQL("delete from temp_epibolyquery ");
	    
		// Cell addresses are 1-based, so rows 1 to getRows cover the whole sheet, first row
		// included; in columns B and C each hyphen becomes a slash, so 1-2-3 is stored as 1/2/3.
		for (int i = 1; i <=rs.getRows(); i++) {
			//获取流水号
			String sExplainSerialNo = DBFunction.getSerialNo("temp_epibolyquery","SerialNo",Sqlca);
			sSql = "insert into temp_epibolyquery(SerialNo,temp1,temp2,temp3) values("
					+"'"+sExplainSerialNo+"'" 
					+",'"+sqlQuote(rs.getCell("A"+i).getContents())+"'"
					+",'"+sqlQuote(rs.getCell("B"+i).getContents().replaceAll("-","/"))+"'"
					+",'"+sqlQuote(rs.getCell("C"+i).getContents().replaceAll("-","/"))+"')";
				Sqlca.executeSQL(sSql);
		}

		return "Success";
	}

	//转义SQL字符串常量中的单引号
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

/*
 * Imports customer relationship rows from an uploaded Excel sheet into user_relationship. run
 * looks up the file path of the given document in DOC_ATTACHMENT and reads the first sheet with
 * jxl. It sets FLAG '0' on every existing row, then inserts one row per sheet row with a fresh
 * serial number, the caller's user ID, the business date and FLAG '1'. It returns "NULL-1" without
 * SerialNo, "" when no path is found, "NULL-3" for a non-.xls path, and "Success" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 导入客户关系
 */
public class RelationshipMenu extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//参数定义
		String sFileSerialNo = (String) this.getAttribute("SerialNo"); // 文件流水
		if(sFileSerialNo == null) return "NULL-1";
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		System.out.println("sUserID = "+sUserID);
		String sCurDate = SystemConfig.getBusinessDate(Sqlca.conn);
		
		String sFilePath = Sqlca.getString("select FullPath from  DOC_ATTACHMENT where DocNo = '"+escapeSql(sFileSerialNo)+"'"); // 文件路径
		
		if(sFilePath == null) {
			return "";
		}else if(sFilePath.indexOf(".xls") < 0){
			// The check is a substring match, so any path containing ".xls" goes on to the import.
			return "NULL-3"; // 目前仅支持Excel 文件
		}
		//依次将Excel文件内容插入到表中
		InputStream is = null;
		Workbook rwb = null;
		Sheet rs = null;
		try {
			File f = new File(sFilePath);
			is = new FileInputStream(f);
			rwb = Workbook.getWorkbook(is);
			rs = rwb.getSheet(0);
			// This runs before the inserts, so after an import only the rows from this file carry
			// FLAG '1'.
			Sqlca.executeSQL("update user_relationship set FLAG = '0' where 1 = 1 ");
			// Cell names are A1-style and 1-based, so row 1 is skipped as a header. A sheet with 5
			// rows is read from B2 through E5.
			for(int i = 2;i<=rs.getRows();i++){
				String stu1 = getRelativeString(rs,"B",i);
				String stu2 = getRelativeString(rs,"C",i);
				String stu3 = getRelativeString(rs,"D",i);
				String stu4 = getRelativeString(rs,"E",i);
				String UUID = DBFunction.getSerialNo("user_relationship", "SerialNo", Sqlca);
				String sSql = "insert into user_relationship(SerialNo,RelationName,CertId,CertType,InputUserId,InputDate,HeadShip,Flag)  "
								+"values('"+UUID+"','"+escapeSql(stu1)+"','"+escapeSql(stu2)+"','"+escapeSql(stu3)+"','"+escapeSql(sUserID)+"','"+sCurDate+"','"+escapeSql(stu4)+"','1')";
				Sqlca.executeSQL(sSql);
			}
			if(rwb != null) rwb.close();
			is.close();
			
		} catch (Exception e) {
			if(rwb != null) rwb.close();
			if(is != null) is.close();
			throw e;
		}
		return "Success";
	}
	
	// 获取EXECEL指定单元格的数据
	private String getRelativeString(Sheet rs,String x,int y){
		return rs.getCell(x+y).getContents().trim();
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

/*
 * Imports collateral comparison records from an uploaded Excel attachment into GUARANTY_COMPARE.
 * It finds the attachment's FullPath in DOC_ATTACHMENT by the SerialNo attribute and rejects a
 * missing path or one without ".xls". It reads the first sheet with jxl and inserts one row per
 * spreadsheet row, taking columns A to N in template order. All inserts share one transaction: any
 * exception rolls them all back and returns "False", otherwise they are committed and "Success" is
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

public class AddGuarantyCompare  extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		//获得组件参数	：文件编号
		String sAttachmentNo = (String)this.getAttribute("SerialNo");
		String sUserID = (String)this.getAttribute("UserID");
		String sUserOrg = (String)this.getAttribute("OrgID");
		
		// One date string is taken once and used as INPUTDATE for every imported row.
		String toDay = StringFunction.getToday();//当前日期
		
		//定义变量
		File file=null;//EXEL文件
		InputStream inStream=null;//文件输入流
		Workbook book=null;//EXEL工作簿
		String sSql = "";
		
		//定义变量：EXEL导入的项目字段，按模板列顺序读取
		String sSerialNo = "";			//流水号
		String sGuarantyID = "";		//抵押物ID
		String sRightID = "";			//权证号
		String sGuarantyType = "";		//抵押物类型
		String sHouseType = "";			//房地产类型
		String sGuarantyName = "";		//抵押物名称
		String sLocation = "";  		//坐落
		double dHouseArea = 0.00;		//建筑面积
		double dCountryArea = 0.00;		//使用权面积
		String sGuarantyArea = "";		//证载面积
		String sOperateUserID = "";		//经办人员ID
		String sOperateUserName = "";	//经办人员
		double dConfirmValue = 0.00;			//现价
		double dInsertPrice = 0.00;			//落地价格
		double dInsertRate = 0.00;			//执行抵押率
		
		//已有判定
		if(sAttachmentNo == null) return "NULL-1";//任务对象编号；
		
		//获取附件路径，判定必须为excel格式。
		sSql="select FullPath from  DOC_ATTACHMENT where DocNo = '" + sAttachmentNo + "'"; 
		String sAttachFN = Sqlca.getString(sSql);
		if(sAttachFN == null) return "NULL-2";//附件不存在
		// This is a substring test, so any path containing ".xls" passes, for example "a.xlsx".
		if(sAttachFN.indexOf(".xls")<0) return "NULL-3";//附件格式不为excel
		
		file = new File(sAttachFN);
		// The workbook is built from this stream and the stream is closed before any rows are
		// read, so the sheet is read from the loaded workbook.
		inStream = new FileInputStream(file);
		
		//实例化EXEL工作簿
		book = Workbook.getWorkbook(inStream); 
		//按照序号定位工作表
		Sheet sheet = book.getSheet(0);
		//关闭文件输入流
		inStream.close();
		
		try{
			// With auto-commit off, the inserts stay pending until the commit after the loop or
			// the rollback in the catch.
			Sqlca.conn.setAutoCommit(false);
			//遍历当前sheet页，从第2行起逐行导入
			for(int iRow= 2; iRow <= sheet.getRows(); iRow++){
				//填充序号，唯一标示
				sSerialNo = DBFunction.getSerialNo("GUARANTY_COMPARE","SerialNo", Sqlca);
				//读取行项目数据
				sGuarantyID = DataConvert.toString(sheet.getCell("A"+iRow).getContents()).trim();
				sRightID = DataConvert.toString(sheet.getCell("B"+iRow).getContents()).trim();
				sGuarantyType = DataConvert.toString(sheet.getCell("C"+iRow).getContents()).trim();
				sHouseType  = DataConvert.toString(sheet.getCell("D"+iRow).getContents()).trim();
				sGuarantyName = DataConvert.toString(sheet.getCell("E"+iRow).getContents()).trim();
				sLocation = DataConvert.toString(sheet.getCell("F"+iRow).getContents()).trim();
				dHouseArea = DataConvert.toDouble(sheet.getCell("G"+iRow).getContents());
				dCountryArea = DataConvert.toDouble(sheet.getCell("H"+iRow).getContents());
				sGuarantyArea = DataConvert.toString(sheet.getCell("I"+iRow).getContents()).trim();
				sOperateUserID = DataConvert.toString(sheet.getCell("J"+iRow).getContents()).trim();
				sOperateUserName = DataConvert.toString(sheet.getCell("K"+iRow).getContents()).trim();
				dConfirmValue = DataConvert.toDouble(sheet.getCell("L"+iRow).getContents());
				dInsertPrice = DataConvert.toDouble(sheet.getCell("M"+iRow).getContents());
				dInsertRate = DataConvert.toDouble(sheet.getCell("N"+iRow).getContents());
				
				//填充目标数据库字段
				sSql = "insert into GUARANTY_COMPARE"+
						" (SERIALNO,GUARANTYID,RIGHTID,GUARANTYTYPE,HOUSETYPE,GUARANTYNAME,LOCATION"+
						",HOUSEAREA,COUNTRYAREA,GUARANTYAREA,INSERTPRICE,INSERTRATE"+
						",OPERATEUSERID,OPERATEUSERNAME,INPUTDATE,INPUTUSER,STATUS,CONFIRMVALUE)"+
						" values ('"+sSerialNo+"','"+escapeSql(sGuarantyID)+"','"+escapeSql(sRightID)+"','"+escapeSql(sGuarantyType)+"','"+escapeSql(sHouseType)+"',"+
						"'"+escapeSql(sGuarantyName)+"','"+escapeSql(sLocation)+"',"+
						dHouseArea+","+dCountryArea+",'"+escapeSql(sGuarantyArea)+"',"+dInsertPrice+","+dInsertRate+","+
						"'"+escapeSql(sOperateUserID)+"','"+escapeSql(sOperateUserName)+"','"+toDay+"','"+sUserID+"','10',"+dConfirmValue+")";
			  	// Each row is written with STATUS '10', today's date and the calling UserID as
			  	// INPUTUSER.
			  	Sqlca.executeSQL(sSql);
			}
			Sqlca.conn.commit();
			return "Success";
		}catch(Exception e){
				// Undoes every row inserted so far. The exception is not rethrown, so callers only
				// see "False".
				Sqlca.conn.rollback();
				return "False";
		}
	}
	
	/**
	 * Doubles single quotes; null is returned unchanged.
	 */
	private static String escapeSql(String s){
		return s == null ? null : s.replace("'", "''");
	}
	

}

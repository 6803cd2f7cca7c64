/*
 * Imports risk signals from the first sheet of an Excel attachment into risk_signal, one row per
 * sheet line from the second line on, in one transaction that is committed only after every line
 * succeeds. Business-type objects must have a contract, and lines whose action type contains 4
 * also write reduction figures to Apply_Info. Customer-type objects must exist in Customer_Info. A
 * missing record rolls back the whole import and returns that object number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.Anything;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;

public class RiskTaskImport extends Bizlet 
{	
	/**
	 * Returns a status string: NULL-1, NULL-2 or NULL-3 for bad input, Fail if no sheet was read,
	 * the offending object number when a referenced record is missing, or Success after the
	 * commit.
	 */
	public Object run(Transaction Sqlca) throws Exception 
	{		
		//0.声明变量
		String sSerialNo = (String) this.getAttribute("SerialNo");	//附件流水号
		String sUserID = (String) this.getAttribute("UserID");	//用户ID
		String sOrgID = (String) this.getAttribute("OrgID");	//所属机构ID
		String sBusinessDate = StringFunction.getToday();  		//录入日期
		
		//1.验证传入参数是否为空
		if(sSerialNo==null)
		{
			return "NULL-1";
		}
		
		//2.获取文件存放路径
		String[] aAttachment = queryFirstRow(Sqlca, "select FullPath from  DOC_ATTACHMENT where DocNo = ?", sSerialNo);
		String sFilePath = aAttachment == null ? null : aAttachment[0];
		if(sFilePath==null)
		{
			return "NULL-2";
		}

		//3.判断文件是否为excel文件
		if(sFilePath.indexOf(".xls")<0)
		{
			return "NULL-3";
		}

		//4.定义excel名字引用
		File file = new File(sFilePath);  //创建参考表文件名
		InputStream isFile = null;
		Workbook wb = null;
		Sheet sheet = null;

		try 
		{
			//5.创建文件流和工作表
			isFile = new FileInputStream(file);  
			// The stream is closed in finally once the workbook has been parsed, and a parse
			// exception propagates out of run.
			wb = Workbook.getWorkbook(isFile);
		    sheet = wb.getSheet(0);
		} 
		finally 
		{
			if (isFile != null) 
				isFile.close();
		}
		if (sheet == null) 
			return "Fail";
		
		//6.从第2行开始读取数据
		Sqlca.getConnection().setAutoCommit(false);
		// Row 1 is treated as a header. A1-style addresses are 1-based, so i runs from 2 to
		// getRows(): a 5-row sheet imports rows 2 to 5. Auto-commit was switched off just above,
		// so every insert waits for the commit after the loop.
		for (int i = 2; i <= sheet.getRows(); i++) 
		{
			//7.循环插入Risk_Signal表
			//生成流水号
			String RS_SerialNo = DBKeyHelp.getSerialNo("Risk_Signal", "SerialNo","RS",Sqlca);
			String sObjectType = sheet.getCell("A"+i).getContents().trim();
			String sObjectNo = sheet.getCell("B"+i).getContents().trim();
			String sSignalType = sheet.getCell("C"+i).getContents().trim();
			String sSignalNo = sheet.getCell("D"+i).getContents().trim();
			String sActionType = sheet.getCell("E"+i).getContents().trim();
			//默认信号状态为未处理（10）
			String sSignalStatus = "10"; 
			
			//定义AmarInterpreter
		    AmarInterpreter interpreter = new AmarInterpreter();

			//自定义SQL
			executeUpdate(Sqlca, "insert into risk_signal "+
							 "(OBJECTTYPE, OBJECTNO, SERIALNO, SIGNALTYPE, SIGNALSTATUS, INPUTORGID, INPUTUSERID, INPUTDATE, SIGNALNO, ACTIONTYPE) "+
							 "values "+
							 "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							 sObjectType, sObjectNo, RS_SerialNo, sSignalType, sSignalStatus, sOrgID, sUserID, sBusinessDate, sSignalNo, sActionType);
			
			//判断预警对象类型:2、3、5、7 业务对象；1、4、6 客户对象
			if(sObjectType.matches("[2357]"))
			{
				String sBusinessSum = "0";//授信金额
				//根据业务合同流水号判断合同是否存在
				String[] aContract = queryFirstRow(Sqlca, "Select BusinessSum  From business_contract Where Serialno=?", sObjectNo);
		    	// This line's risk_signal row is already inserted, so the rollback discards it
		    	// together with all earlier lines before the contract number is returned.
		    	if(aContract == null){
					Sqlca.getConnection().rollback();
					return sObjectNo;
		    	}else{
		    		//4.1、获取授信金额
		    		sBusinessSum = aContract[0];
		    		//4.2.处理预警动作类型
		    		if(sActionType!=null && sObjectType!=null && sObjectNo!=null)
		    		{
		    			//处理缩减授信
		    			if(sActionType.indexOf("4")>-1)
		    			{
		    				if(sBusinessSum==null)
				    		{ 
				    			sBusinessSum = "0";  
				    		}
		    				//4.2.1.获取风险业务缩减敞口本金
		    				String sChangeSum = sheet.getCell("F"+i).getContents();
		    				if(sChangeSum==null || sChangeSum.trim().length()==0)
				    		{ 
				    			sChangeSum="0";  
				    		}
		    				//4.2.2.计算信号缩减比例=风险业务缩减敞口本金/授信金额*100%
		    				String sChangeRatio = String.valueOf(Double.parseDouble(sChangeSum)/Double.parseDouble(sBusinessSum)*100);
		    				//4.2.3.计算应缩敞口:正常欠款
		    				//获取客户正常欠款:结息余额
		    				Anything anyValue = interpreter.explain(Sqlca,"!CBBusinessManage.CalcNormalBalance("+sObjectNo+")");
		    				String sNormalBalance = anyValue.toStringValue();
		    				//正常欠款-期初敞口+风险业务缩减敞口本金
		    				String sUsalbeBalance = String.valueOf(Double.parseDouble(sNormalBalance)-(Double.parseDouble(sBusinessSum)-Double.parseDouble(sChangeSum))); 
		    				// Usable balance is normal balance - (BusinessSum - F), floored at 0.
		    				// With 900, 1000 and 200 it is 900 - 800 = 100; with 700 instead of
		    				// 900 it would be -100 and is stored as 0.
		    				if(Double.parseDouble(sUsalbeBalance)<0){
		    					sUsalbeBalance = "0";
		    				}
		    				String sSql = 	" insert into Apply_Info(ObjectType,SerialNo,ObjectNo,attribute1,attribute2,attribute3,attribute4,attribute5) "+
		    								" values(?,?,?,?,?,?,?,?)";
		    				/**
		    				 * 4.2.4.插入Apply_Info表信息
		    				 * attribute1：风险敞口
		    				 * attribute2：风险敞口/敞口余额  (信号缩减比例)
		    				 * attribute3：应缩敞口(可用金额)
		    				 * attribute4：敞口余额（期初敞口余额）
		    				 * attribute5：正常欠款（结息余额）
		    				 */
		    				executeUpdate(Sqlca, sSql, sObjectType, RS_SerialNo, sObjectNo, sChangeSum, sChangeRatio, sUsalbeBalance, sBusinessSum, sNormalBalance);
		    			}
			    	}
		    	}
			}else if(sObjectType.matches("[146]")){
				//根据客户号判断客户是否存在
		    	if(queryFirstRow(Sqlca, "Select 1 From Customer_Info Where CustomerID = ?", sObjectNo) == null){
					// This is the same rollback as for a missing contract: the whole import is
					// undone and the customer number is returned.
					Sqlca.getConnection().rollback();
					return sObjectNo;
		    	}
			}
			
			//8.执行动作入口（插入风险预警）
			interpreter.explain(Sqlca,"!CBBusinessManage.InsertRiskAlarm("+RS_SerialNo+",RiskType,RiskApply,"+sUserID+")");
		}
		//提交事务
		Sqlca.commit();
		
		//成功返回
		return "Success";
    } 

	/**
	 * Binds each value with setString in order, params[0] to placeholder 1, and closes the
	 * statement even when the update throws.
	 */
	private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
	{
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * Returns only the first column of the first row as a one-element array, or null when no row
	 * matches.
	 */
	private static String[] queryFirstRow(Transaction Sqlca, String sSql, String sParam) throws Exception
	{
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		try
		{
			ps.setString(1, sParam);
			ResultSet rs = ps.executeQuery();
			try
			{
				if (!rs.next())
					return null;
				return new String[] { rs.getString(1) };
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}
	}
}

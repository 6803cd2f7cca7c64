/*
 * Imports check records from the first sheet of an uploaded Excel attachment into fxcheck_info and
 * starts a check workflow for each one. Rows are read from the second row down until column B is
 * empty. Each row gets an FX-prefixed serial number, an insert and a workflow start through the
 * script interpreter. Auto-commit is switched off first and a single commit follows the loop, so
 * the inserts of one import are committed together.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.script.AmarInterpreter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import jxl.Sheet;
import jxl.Workbook;

public class FXExcelImport extends com.velvora.biz.bizlet.Bizlet {
	
	/**
	 * 导入Excel核查数据并发起核查流程
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sSql   = "";   
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID = (String) this.getAttribute("UserID");
		String sOrgID = (String) this.getAttribute("OrgID");
		String sToday = StringFunction.getToday();
		// Return codes: NULL-1 without a serial number, NULL-2 when no attachment path is found,
		// NULL-3 when the path lacks .xls, and Success after the commit.
		if (sSerialNo==null)
		{
			return "NULL-1";
		}
        String sFullPath = Sqlca.getString("select FullPath from  DOC_ATTACHMENT where DocNo = '"+sqlQuote(sSerialNo)+"'");
		
		if (sFullPath==null)
		{
			return "NULL-2";
		}
		
		if (sFullPath.indexOf(".xls")<0)
		{
			return "NULL-3";
		}

		InputStream is = null;
		jxl.Workbook rwb = null;
		File file=new File(sFullPath);
		is = new FileInputStream(file);
        rwb = Workbook.getWorkbook(is);
		// 获取第一个sheet页
		Sheet rs = rwb.getSheet(0);
		is.close();
		// From here until the commit, every insert and workflow start of this import shares one
		// uncommitted unit; an exception inside the loop means the commit is never reached.
		Sqlca.conn.setAutoCommit(false);
	    
		// Row 1 is skipped as the header; the first row with an empty contract number in column B
		// ends the import, so rows after a gap are not read.
		for (int i = 2; i <=rs.getRows(); i++) {
			if("".equals(rs.getCell("B"+i).getContents().trim())) break;
			//系统自动获取流水号
			String sExplainSerialNo = DBFunction.getSerialNo("FXCheck_info","SerialNo","FX",Sqlca);
			String sCustomerID = rs.getCell("A"+i).getContents().trim(); //客户ID 存客户 证件NUM
			String sContractNo = rs.getCell("B"+i).getContents().trim(); //合同编号
			String sPutOutNo = rs.getCell("C"+i).getContents().trim(); //借据编号
			String sCustomerName = rs.getCell("D"+i).getContents().trim(); //客户名称（借款人）
			String sBusinessSum = rs.getCell("E"+i).getContents().trim(); //合同金额
			String sBalance = rs.getCell("F"+i).getContents().trim(); //贷款余额
			String sAccountData = rs.getCell("G"+i).getContents().trim(); //放款日期
			String sEndDate = rs.getCell("H"+i).getContents().trim(); //到期日期
			String sWatchMethod = rs.getCell("I"+i).getContents().trim(); //调查方式
			String sExecuteUser = rs.getCell("J"+i).getContents().trim(); //执行人
			String sExecuteBusiness = rs.getCell("K"+i).getContents().trim(); //执行人电话
			// The creating org is the relativeorgid of the org that operates the contract named in
			// column B.
			String fCreateOrg = Sqlca.getString("select oi.relativeorgid from business_contract bc,org_info oi where bc.operateorgid=oi.orgid and bc.serialno='"+sqlQuote(sContractNo)+"'");
			AmarInterpreter Interpreter= new AmarInterpreter(); 
			// Each stored value is trimmed and quote-escaped, and WATCHTHING is set to 6 for every
			// row.
			sSql =
				"insert into fxcheck_info (SERIALNO,CONTRACTNO,PUTOUTNO,CUSTOMERNAME,BUSINESSSUM, BALANCE, ACCOUNTDATA,ENDDATE, WATCHMETHOD, EXECUTEUSER, EXECUTEBUSINESS,WATCHTHING,CREATEORG)"+
				" values ("+"'"+sExplainSerialNo+"', '"+sqlQuote(sContractNo)+"','"+sqlQuote(sPutOutNo)+"', '"+sqlQuote(sCustomerName)+"','"+sqlQuote(sBusinessSum)+"', '"+sqlQuote(sBalance)+"', '"+sqlQuote(sAccountData)+"', '"+sqlQuote(sEndDate)+"', '"+sqlQuote(sWatchMethod)+"', '"+sqlQuote(sExecuteUser)+"','"+sqlQuote(sExecuteBusiness)+"', '6','"+sqlQuote(fCreateOrg)+"')";
			Sqlca.executeSQL(sSql);
			// The workflow start receives the new serial number, the types FXCheckType and
			// FXCheckApply, the current user and the word insert, joined unquoted into one script
			// call.
			Interpreter.explain(Sqlca,"!CBBusinessManage.InitializeSWFXCheckFlow("+sExplainSerialNo+",FXCheckType,FXCheckApply,"+sUserID+",insert)");
			
		}
		Sqlca.conn.commit();
		return "Success";

	}

	//转义SQL字符串常量中的单引号
	private static String sqlQuote(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

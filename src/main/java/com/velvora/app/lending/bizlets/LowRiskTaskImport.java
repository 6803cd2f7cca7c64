/*
 * Reads the spreadsheet attached under the given document number and checks each row whose case
 * status is not 已结 against customers in the system, looking them up in four ways by name and
 * certificate ID. Each match queues one risk_signal insert and runs one interpreter script. Rows
 * are read from row 2 downward, using columns A to I, and reading stops at the first blank column
 * A or after the last row. Org, user and date are bound once on the shared insert statement, and
 * the per-match values are bound before each addBatch. The whole batch is sent only after the
 * loop. The method returns an error code when input is missing, the list of unmatched names, or
 * "Success".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 功能：导入司法案件名单，对系统内匹配的客户生成风险预警信号
 * 
 */
public class LowRiskTaskImport extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sFileSerialNo = (String) this.getAttribute("SerialNo");
		String sUserID   = (String) this.getAttribute("UserID");
		String sOrgID    = (String) this.getAttribute("OrgID");
		String sToday = StringFunction.getToday() ; // 当前日期
		
		// Without a SerialNo attribute there is no attachment to look up, so the method exits
		// before touching the database.
		if(sFileSerialNo == null){
			return "NULL-1";
		}
		String sSql = "select FullPath from  DOC_ATTACHMENT where DocNo = ?";
		PreparedStatement pathStmt = Sqlca.conn.prepareStatement(sSql);
		pathStmt.setString(1, sFileSerialNo);
		ResultSet pathRs = pathStmt.executeQuery();
		String sFilePath = null;
		// Only the first DOC_ATTACHMENT row for the document number is used.
		if(pathRs.next()){
			sFilePath = pathRs.getString(1);
		}
		pathRs.close();
		pathStmt.close();
		// NULL-2 covers both a missing attachment row and a row whose FullPath is null.
		if(sFilePath == null){
			return "NULL-2";
		}
		// Only the substring is checked, so a path such as report.xlsx or a.xls.bak also passes
		// this test.
		if(sFilePath.indexOf(".xls")<0){
			return "NULL-3";
		}
		File tempFile = new File(sFilePath);
		InputStream filecontent = new FileInputStream(tempFile);
		Workbook workbook = Workbook.getWorkbook(filecontent); // 创建Excel工作簿对象
		// Only the first sheet (index 0) is read, and the input stream is closed right after
		// parsing, before any cell is accessed.
		Sheet sheet = workbook.getSheet(0); // 获取工作表第一页
		filecontent.close();
		
		// With auto-commit off, the script calls and the batched inserts run in one pending
		// transaction on this connection until auto-commit is switched back on below.
		Sqlca.conn.setAutoCommit(false);// 设定不自动提交
		String sCustomerName = null;
		String sCertID       = null;

		String expr = null; // 脚本内容
		AmarInterpreter jas = new AmarInterpreter();
		
		PreparedStatement p=null;
		//风险预警信号插入语句
		String sInsertSQL = "insert into risk_signal (OBJECTTYPE, OBJECTNO, SERIALNO, SIGNALTYPE, SIGNALSTATUS, SIGNALNO, SIGNALNAME,ACTIONTYPE,SIGNALCHANNEL, INPUTORGID, INPUTUSERID, INPUTDATE) "
				+ "values ('1', ?, ?, 'level1', '10', ?,?, '@1@','auto', ?, ?, ?)";
		p = Sqlca.conn.prepareStatement(sInsertSQL);	
		// Parameters 5 to 7 keep their values across addBatch calls under JDBC rules, so every
		// queued row gets the same org, user and date, and only parameters 1 to 4 are rebound per
		// match.
		p.setString(5, sOrgID);
		p.setString(6, sUserID);
		p.setString(7, sToday);
		
		System.out.println(sInsertSQL);
		
		String sSQL = "";
		PreparedStatement sStmt;
		ResultSet sResultSet;
		String sContent = "";
		String sMissCustomer = "";
		// Cells use A1 notation, so i is the spreadsheet row number and starting at 2 skips the
		// header row. For example, if getRows() is 5 and A2 to A5 are filled, i runs from 2 to 5
		// and then the row bound stops the loop before A6 is read.
		for (int i = 2; i <= sheet.getRows() && !"".equals(sheet.getCell("A"+i).getContents().trim()) ;) {// 遍历Excel

			sCertID       = sheet.getCell("A"+i).getContents().trim();
			sCustomerName = sheet.getCell("B"+i).getContents().trim();
			String sLostJudgeDepartment = sheet.getCell("C"+i).getContents().trim();
			String sCreateDate = sheet.getCell("D"+i).getContents().trim();
			String sCaseCode = sheet.getCell("E"+i).getContents().trim();
			String sExecuteTarget = sheet.getCell("F"+i).getContents().trim();
			String sCaseStatus = sheet.getCell("G"+i).getContents().trim();
			String sInformationCount = sheet.getCell("H"+i).getContents().trim();
			String sRemark = sheet.getCell("I"+i).getContents().trim();
			// Rows whose status in column G equals 已结 get no lookup and no alarm, and they are not
			// added to the unmatched list.
			if(!"已结".equals(sCaseStatus)){
			// 与系统内借款人比对
			// 情况一：借款人信息中查看证件号是否存在为同一人，存在则进行风险预警
			boolean bExists = false;
			// Case one matches the row directly against customer_info on the exact name and
			// certificate ID, limited to customer types starting with 01, 03, 04 or 05.
			sSQL = " Select customerid From customer_info ci "
					+ " Where (ci.Customertype Like '01%' Or ci.Customertype Like '03%' Or ci.Customertype Like '04%' Or ci.Customertype Like '05%') "
					+ " And ci.customername=? And ci.certid=?";

			sStmt = Sqlca.conn.prepareStatement(sSQL);
			sStmt.setString(1, sCustomerName);
			sStmt.setString(2, sCertID);
			sResultSet = sStmt.executeQuery();
			// Each result row draws a fresh serial from getSerialNo, so one spreadsheet row can
			// produce several signals if several customers match.
			while (sResultSet.next()) {
				bExists = true;
				//风险预警
				String sSmid = DBFunction.getSerialNo("Risk_Signal","SerialNo","RS",Sqlca);
				String sCustomerID2 = sResultSet.getString("customerid");
				// The message combines the row's columns C to I; in this case it names the matched
				// person by name, and the other cases use the borrower's customer ID instead.
				sContent = "借款人:"+sCustomerName+"【证件号:"+sCertID+"】，存在司法问题。\n司法案件信息：\n执行法院:"+sLostJudgeDepartment+"\t立案时间:"+sCreateDate+"\t案号:"+sCaseCode+"\t执行标的:"+sExecuteTarget+"\t案件状态:"+sCaseStatus+"\t关注次数:"+sInformationCount+"\t备注:"+sRemark;
				p.setString(1, sCustomerID2);
				p.setString(2, sSmid);
				// Parameter 3 is the same constant "100002" in all four cases.
				p.setString(3, "100002");
				p.setString(4, sContent);	
				// The script is run before executeBatch, so the risk_signal row carrying this
				// serial has not yet been written when the script runs.
				expr = "!CBBusinessManage.InsertRiskAlarm("+sSmid+",RiskType,RiskApply,"+sUserID+")";
				jas.explain(Sqlca,expr);
				
				p.addBatch();// 加入批处理
			}
			sStmt.close();
			sResultSet.close();
			
			// 情况二：借款人配偶信息查看证件号是否存在为同一人，存在则进行风险预警
			sSQL = " Select ci.customerid as customerid,ci.certid as certid,bc.serialno as serialno "
					+ " From customer_info ci,business_contract bc,customer_relative cr "
					+ " Where (ci.Customertype Like '01%' Or ci.Customertype Like '03%' Or ci.Customertype Like '04%' Or ci.Customertype Like '05%') "
					+ " And ci.customerid = bc.customerid "
					+ " And ci.customerid = cr.relativeid "
					+ " And cr.objectno=bc.relativeserialno "
					+ " And cr.relationship='0301' "
					+ " And cr.objecttype='SWCreditApply' "
					+ " And cr.customername=? And cr.certid=?";

			// Case two matches the row against customer_relative entries with relationship 0301
			// and raises the alarm on the linked borrower. Because the result joins through
			// business_contract, a borrower with two such contracts gets two signals.
			sStmt = Sqlca.conn.prepareStatement(sSQL);
			sStmt.setString(1, sCustomerName);
			sStmt.setString(2, sCertID);
			sResultSet = sStmt.executeQuery();
			while (sResultSet.next()) {
				bExists = true;
				//风险预警
				String sSmid = DBFunction.getSerialNo("Risk_Signal","SerialNo","RS",Sqlca);
				String sCustomerID2 = sResultSet.getString("customerid");
				String sCustomerCert2 = sResultSet.getString("certid");
				String sContractNo = sResultSet.getString("serialno");
				sContent = "借款人:"+sCustomerID2+"【证件号:"+sCustomerCert2+"】，在贷款【合同号："+sContractNo+"】中其配偶:"+sCustomerName+"【证件号:"+sCertID+"】存在司法问题。\n司法案件信息：\n执行法院:"+sLostJudgeDepartment+"\t立案时间:"+sCreateDate+"\t案号:"+sCaseCode+"\t执行标的:"+sExecuteTarget+"\t案件状态:"+sCaseStatus+"\t关注次数:"+sInformationCount+"\t备注:"+sRemark;
				p.setString(1, sCustomerID2);
				p.setString(2, sSmid);
				p.setString(3, "100002");
				p.setString(4, sContent);	
				expr = "!CBBusinessManage.InsertRiskAlarm("+sSmid+",RiskType,RiskApply,"+sUserID+")";
				jas.explain(Sqlca,expr);
				
				p.addBatch();// 加入批处理
			}
			sStmt.close();
			sResultSet.close();
			
			// 情况三：查看借款人企业信息中是否存在该证件的企业，存在则进行风险预警
			sSQL = "  Select ci.customerid as customerid,ci.certid as certid,bc.serialno as serialno "
					+ " From customer_info ci,business_contract bc,customer_relative cr "
					+ " Where (ci.Customertype Like '01%' Or ci.Customertype Like '03%' Or ci.Customertype Like '04%' Or ci.Customertype Like '05%') "
					+ " And ci.customerid = bc.customerid  "
					+ " And ci.customerid = cr.relativeid "
					+ " And cr.objectno=bc.relativeserialno "
					+ " And cr.relationship='0602' "
					+ " And cr.objecttype='SWCreditApply' "
					+ " And cr.customername=? And cr.certid=?";
			
			// Case three uses the same join as case two, but with relationship 0602.
			sStmt = Sqlca.conn.prepareStatement(sSQL);
			sStmt.setString(1, sCustomerName);
			sStmt.setString(2, sCertID);
			sResultSet = sStmt.executeQuery();
			while (sResultSet.next()) {
				bExists = true;
				//风险预警
				String sSmid = DBFunction.getSerialNo("Risk_Signal","SerialNo","RS",Sqlca);
				String sCustomerID2 = sResultSet.getString("customerid");
				String sCustomerCert2 = sResultSet.getString("certid");
				String sContractNo = sResultSet.getString("serialno");
				sContent = "借款人:"+sCustomerID2+"【证件号:"+sCustomerCert2+"】，在贷款【合同号："+sContractNo+"】中其企业:"+sCustomerName+"【证件号:"+sCertID+"】存在司法问题。\n司法案件信息：\n执行法院:"+sLostJudgeDepartment+"\t立案时间:"+sCreateDate+"\t案号:"+sCaseCode+"\t执行标的:"+sExecuteTarget+"\t案件状态:"+sCaseStatus+"\t关注次数:"+sInformationCount+"\t备注:"+sRemark;
				p.setString(1, sCustomerID2);
				p.setString(2, sSmid);
				p.setString(3, "100002");
				p.setString(4, sContent);	
				expr = "!CBBusinessManage.InsertRiskAlarm("+sSmid+",RiskType,RiskApply,"+sUserID+")";
				jas.explain(Sqlca,expr);
				
				p.addBatch();// 加入批处理
			}
			sStmt.close();
			sResultSet.close();
			
			// 情况四：查看借款人担保人是否是该证件号的人，存在则进行风险预警
			sSQL =" Select ci.customerid as customerid,ci.certid as certid,bc.serialno as serialno "
					+ " From customer_info ci,business_contract bc,business_applicant bap "
					+ " Where (ci.Customertype Like '01%' Or ci.Customertype Like '03%' Or ci.Customertype Like '04%' Or ci.Customertype Like '05%') "
					+ " And ci.customerid = bc.customerid "
					+ " And bap.objectno=bc.relativeserialno "
					+ " And bap.applicanttype='030' "
					+ " And bap.objecttype='SWCreditApply' "
					+ " And exists(Select 1 From customer_info Where customerid=bap.applicantid And customername=? And certid=? )";
			
			// Case four matches through business_applicant rows of type 030, using EXISTS to check
			// that the applicant's own customer_info has this name and certificate ID.
			sStmt = Sqlca.conn.prepareStatement(sSQL);
			sStmt.setString(1, sCustomerName);
			sStmt.setString(2, sCertID);
			sResultSet = sStmt.executeQuery();
			while (sResultSet.next()) {
				bExists = true;
				//风险预警
				String sSmid = DBFunction.getSerialNo("Risk_Signal","SerialNo","RS",Sqlca);
				String sCustomerID2 = sResultSet.getString("customerid");
				String sCustomerCert2 = sResultSet.getString("certid");
				String sContractNo = sResultSet.getString("serialno");
				sContent = "借款人:"+sCustomerID2+"【证件号:"+sCustomerCert2+"】，在贷款【合同号："+sContractNo+"】中其担保人:"+sCustomerName+"【证件号:"+sCertID+"】存在司法问题。\n司法案件信息：\n执行法院:"+sLostJudgeDepartment+"\t立案时间:"+sCreateDate+"\t案号:"+sCaseCode+"\t执行标的:"+sExecuteTarget+"\t案件状态:"+sCaseStatus+"\t关注次数:"+sInformationCount+"\t备注:"+sRemark;
				p.setString(1, sCustomerID2);
				p.setString(2, sSmid);
				p.setString(3, "100002");
				p.setString(4, sContent);	
				expr = "!CBBusinessManage.InsertRiskAlarm("+sSmid+",RiskType,RiskApply,"+sUserID+")";
				jas.explain(Sqlca,expr);
				
				p.addBatch();// 加入批处理
			}
			sStmt.close();
			sResultSet.close();
			
			// A match in any of the four cases sets bExists. Otherwise the row is appended with a
			// trailing @, so two unmatched rows give "A【证件号:1】@B【证件号:2】@".
			if(!bExists){
				sMissCustomer += sCustomerName+"【证件号:"+sCertID+"】@";
			}
			}
			// The row counter advances here for matched, unmatched and skipped closed rows alike.
			i++;// 跳到下一条记录	
		}
		if (p != null) {
			// All inserts queued across every row are sent together here, and an exception in any
			// earlier step means none of them are sent.
			p.executeBatch(); // 执行批处理
			p.close();
		}

		// Under JDBC rules, switching auto-commit back on commits the pending transaction, so the
		// inserts and script work become permanent at this point.
		Sqlca.conn.setAutoCommit(true);

		// Any unmatched row makes the result the @-separated list instead of "Success".
		if(!"".equals(sMissCustomer)){
			return sMissCustomer;
		}else{
			return "Success";
		}

	}

}

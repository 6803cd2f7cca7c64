/*
 * Reads a customer scoring application from the first sheet of an Excel workbook and turns its
 * labelled cells into code values through Code_Library lookups. It then checks that the customer
 * has a fresh credit report and no recent scoring veto, and replaces the customer's
 * CustomerScord_Info row. Next it runs the report-preparation and scoring routines and records the
 * outcome in ScoreCard_Consule. Every statement runs on the connection of one Transaction with
 * auto-commit switched off, and small private helpers bind each parameter as a string to a
 * prepared statement.
 */
package com.velvora.ScoreCard;

import com.velvora.account.util.DateTools;
import com.velvora.amarscript.Any;
import com.velvora.amarscript.Expression;
import com.velvora.app.lending.bizlets.CheckTaskGradControl;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.CustomerCardCalculate;
import com.velvora.scen.initMemoryOf.InitCustomerApplyScoreDate;
import com.velvora.script.ScriptObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;

public class CustomerCardExcelImport{
	
	/**
	 * Returns "Success" when scoring produced a non-empty score and "false" otherwise; any failure
	 * is rethrown as an Exception whose message carries the prefix from the catch block, so no
	 * string is returned in that case. Auto-commit is left switched off when the method ends.
	 */
	public String ImportScordCard(Transaction Sqlca,String filePath,String UserId)throws Exception{
		String mess = "";
		InputStream is = null;
		Workbook wb = null;
		boolean isImpSuc = false;
		// With auto-commit off, the delete, the inserts and the AheadWill_Info update only become
		// permanent at the explicit commits further down.
		Sqlca.conn.setAutoCommit(false);
		ScriptObject so = new ScriptObject();
		try {//解析Excel内容
			WorkbookSettings ws = new WorkbookSettings();  
			ws.setEncoding("utf-8");
			File filet = new File(filePath);
			is = new FileInputStream(filet);
			wb = Workbook.getWorkbook(is, ws);
			// The sheet has a fixed layout, with values in rows 4 to 20 across columns A to C;
			// coded fields pass their cell text to getTransCodeName, which returns the ItemNo
			// whose ItemName equals that text.
			Sheet sheet = wb.getSheet(0);//获取Excel 的第一张sheet
			//客户基础信息s
			String CustomerName = DataConvert.toString(sheet.getCell("A4").getContents().trim());
			String CertId =DataConvert.toString(sheet.getCell("B4").getContents().trim());
			String MonthIncome =DataConvert.toString(sheet.getCell("C4").getContents().trim());
			// CustomerType is later stored in the EmployeeType column and also selects which
			// consult-history query runs.
			String CustomerType = getTransCodeName("NewCustomerType", DataConvert.toString(sheet.getCell("A6").getContents().trim()),Sqlca);
			String Marriage = getTransCodeName("Marriage",DataConvert.toString(sheet.getCell("B6").getContents().trim()),Sqlca);
			String Sex = getTransCodeName("Sex",DataConvert.toString(sheet.getCell("C6").getContents().trim()),Sqlca);
			String EduExperience = getTransCodeName("EduExperience",DataConvert.toString(sheet.getCell("A8").getContents().trim()),Sqlca);
			String CustomerLocation = getTransCodeName("CustomerLocation", DataConvert.toString(sheet.getCell("B8").getContents().trim()),Sqlca);
			String FamilyStatus = getTransCodeName("FamilyStatus",DataConvert.toString(sheet.getCell("C8").getContents().trim()),Sqlca);
			String ChildFlag = getTransCodeName("HaveNot",DataConvert.toString(sheet.getCell("A10").getContents().trim()),Sqlca);
			String IsHaveCar = getTransCodeName("YesNo", DataConvert.toString(sheet.getCell("B10").getContents().trim()),Sqlca);
			String LocalHouseFlag = getTransCodeName("HaveNot", DataConvert.toString(sheet.getCell("C10").getContents().trim()),Sqlca);
			String FirstTel = getTransCodeName("FirstTel", DataConvert.toString(sheet.getCell("A12").getContents().trim()),Sqlca);
			String IsCertTelephone = getTransCodeName("YesNo", DataConvert.toString(sheet.getCell("B12").getContents().trim()),Sqlca);
			String FirstEmail = getTransCodeName("FirstEmail", DataConvert.toString(sheet.getCell("C12").getContents().trim()),Sqlca);
			//工作情况
			String WorkNature = getTransCodeName("WorkNature", DataConvert.toString(sheet.getCell("A15").getContents().trim()),Sqlca);
			String Headship =DataConvert.toString(sheet.getCell("B15").getContents().trim());
			String PosionLevel = getTransCodeName("PosionLevel",DataConvert.toString(sheet.getCell("C15").getContents().trim()),Sqlca);
			String WorkCorp = DataConvert.toString(sheet.getCell("A17").getContents().trim());
			String WorkBeginDate = DataConvert.toString(sheet.getCell("B17").getContents().trim());
			String IndustryAge = DataConvert.toString(sheet.getCell("C17").getContents().trim());
			String BusinessSum = DataConvert.toString(sheet.getCell("A20").getContents().trim());
			String LoanTerm = getTransCodeName("TermMonth", DataConvert.toString(sheet.getCell("B20").getContents().trim()),Sqlca);
			String BusinessTypeName = DataConvert.toString(sheet.getCell("C20").getContents().trim());
			// The product code is found by the product name given in cell C20; see getBusinessType
			// for how parentheses are handled.
			String BusinessType = getBusinessType(BusinessTypeName,Sqlca);
			// Every import uses this certificate type in the report, delete, insert and consult
			// statements.
			String CertType = "Ind01";
			String Month_KeepHouse = "";
			String ReportDate = "";
			String InputDate = "";
			String ReportNo = "";
			String BusinessOrgID = "";
			ASResultSet rs0 = null;
			ASUser usercode = new ASUser(UserId,Sqlca);
			// This deduction date serves as "today" when the age of the credit report is measured.
			String ipDate = Sqlca.getString("SELECT curdeductdate from ploan_setup");
			// TimeLong only feeds the veto error message below.
			String TimeLong = DataConvert.toString(Sqlca.getString("select itemattribute from Code_library where codeno = 'QZCardConfig' and itemno ='01' and  isinuse='1' "));
			
			//验证客户近期是否有评分否决记录
			CheckTaskGradControl checktaskgradcontrol = new CheckTaskGradControl();
			checktaskgradcontrol.setAttribute("CustomerName", CustomerName);
			checktaskgradcontrol.setAttribute("CertType", CertType);
			checktaskgradcontrol.setAttribute("CertID", CertId);
			checktaskgradcontrol.setAttribute("UserID", UserId);
			// A result of "true" means a veto record exists; it is tested only after all the
			// credit-report checks pass.
			String flag = (String)checktaskgradcontrol.run(Sqlca);
			
			// 检测是否存在征信报告
			String sSql = "select ReportNo,ReportDate,InputDate,BusinessOrgID from ReportConsult_Info where CertNo = ? and CertType = ? and CustomerName=? and flag='02' order by InputDate desc,reportdate desc";
			// The newest report comes first, ordered by InputDate and then ReportDate; when no row
			// matches, ReportNo, ReportDate, InputDate and BusinessOrgID all stay "".
			String[] reportRow = getFirstRow(Sqlca, sSql, CertId, CertType, CustomerName);
			if(reportRow != null){
				ReportNo = DataConvert.toString(reportRow[0]);
				ReportDate = DataConvert.toString(reportRow[1]);
				InputDate = DataConvert.toString(reportRow[2]);
				BusinessOrgID = DataConvert.toString(reportRow[3]);
			}
			//查询最近一次评分咨询时间
			String ConsuleTime;
			// Customer types 010 and 020 share one consult history; substr keeps only the leading
			// characters of ConsuleTime.
			if("020".equals(CustomerType) || "010".equals(CustomerType)){
				sSql = "select  substr(ConsuleTime,0,11) as ConsuleTime from  ScoreCard_Consule where CertID = ? and CertType = ? and (customertype='010' or customertype='020') order by ConsuleTime desc ";
				ConsuleTime = getStringValue(Sqlca, sSql, CertId, CertType);
			}else{
				sSql = "select  substr(ConsuleTime,0,11) as ConsuleTime from  ScoreCard_Consule where CertID = ? and CertType = ? and customertype=?  order by ConsuleTime desc ";
				ConsuleTime = getStringValue(Sqlca, sSql, CertId, CertType, CustomerType);
			}
			// The checks run in this order: wage-loan product, stale report, missing report,
			// head-office user without a report organisation, then recent veto. The first one that
			// fails throws, and the catch block rolls back.
			if("1010120".equals(BusinessType)){
				throw (new Exception("申请表选择工资贷产品,无法评分！"));
			}else{
				// Because && binds tighter than ||, this reads as (ReportDate present and at least
				// 30 days before ipDate) or (ReportDate empty and InputDate at least 30 days old).
				// For example, an empty ReportDate makes getNumberOfDayApart return -1, so the
				// first half is false, and an InputDate 30 days old then triggers the error.
				if(getNumberOfDayApart(ipDate,ReportDate)>= 30 && ReportDate != null && !"".equals(ReportDate) || getNumberOfDayApart(ipDate,InputDate)>=30 && InputDate != null && !"".equals(InputDate) && (ReportDate == null || "".equals(ReportDate))){
					throw (new Exception("客户不存在有效信用报告，请导入最新信用报告！"));
				}else if("".equals(ReportNo) || ReportNo == null ) {
					throw (new Exception("客户征信报告不存在！"));
				}else if("1".equals(usercode.OrgID) && ( BusinessOrgID == null || "".equals(BusinessOrgID))){
					throw (new Exception("总公司未配置评分规则不能使用评分前置功能！"));
				}else{
					if("true".equals(flag)){
						throw (new Exception("该客户近"+TimeLong+"天内有评分否决记录,无法再次评分！"));
					}
				}
			}
			
			//删除
			String delSqlStr = "delete from CustomerScord_Info where Reportno=? and CertID=? "+
					"and CertType=? and CustomerName=? ";
			// Deleting first means a re-import for the same report and customer replaces the
			// earlier row instead of adding a duplicate.
			executeUpdate(Sqlca, delSqlStr, ReportNo, CertId, CertType, CustomerName);		
			// cardNo links this CustomerScord_Info row to the ScoreCard_Consule row written later;
			// both use it as ObjectNo.
			String cardNo = DBFunction.getSerialNo("CustomerScord_Info", "ObjectNo", Sqlca);
			//插入客户基础信息
			String insSqlStr = " insert into CustomerScord_Info("+
						"ReportNo,CustomerName,Sex,CertID,CertType,EduExperience,Marriage,CustomerLocation,ChildFlag,LocalHouseFlag,FamilyStatus,IsCertTelephone,EmployeeType,IsHaveCar,MonthIncome,WorkCorp,"+
			 			" FirstTel,FirstEmail,WorkNature,WorkBeginDate,"+
						"IndustryAge,HeadShip,PosionLevel,LoanTerm,BusinessSum,BusinessTypeName,BusinessType,InputOrgID,InputUserID,InputDate,OperateOrgID,ObjectNo) "+
						"values(?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?," +
						"?,?,?,?,?,?,?,?)";
						
			// The 32 arguments fill the placeholders in column order; CustomerType fills
			// EmployeeType, and the user's OrgID fills both InputOrgID and OperateOrgID.
			executeUpdate(Sqlca, insSqlStr, ReportNo, CustomerName, Sex, CertId, CertType, EduExperience, Marriage, CustomerLocation,
					ChildFlag, LocalHouseFlag, FamilyStatus, IsCertTelephone, CustomerType, IsHaveCar, MonthIncome, WorkCorp,
					FirstTel, FirstEmail, WorkNature, WorkBeginDate, IndustryAge, Headship, PosionLevel, LoanTerm,
					BusinessSum, BusinessTypeName, BusinessType, usercode.OrgID, usercode.UserID, StringFunction.getTodayNow(), usercode.OrgID, cardNo);
			// After this commit, the rollbacks in the catch and finally blocks can no longer undo
			// the delete and insert above.
			Sqlca.conn.commit();
			//单据信息整理
			CustomerCardCalculate.initializecreditReportByScoreCard(Sqlca,CertType,CertId,ReportNo,so);
			//自动评分
			String Score = InitCustomerApplyScoreDate.initializecreditScoreCardDate(Sqlca,CertType,CertId,ReportNo,UserId,so,usercode.OrgID,BusinessOrgID,cardNo);	
			ARE.getLog().info("-------评分="+"--------------"+Score);	
			String checkorg = "";
			
			//按照配置规则，进行分组
			String ExpValue = "";
			String AttributeValue = ""; //按照表达式，存储评分数据，评分版本号数据
			//1、获取评分配置规则
			if( "1".equals(usercode.OrgID)  && BusinessOrgID!= null && !"".equals(BusinessOrgID)){
				checkorg = BusinessOrgID;
			}else{
				checkorg = usercode.OrgID;
			}
			// Only the first matching rule row is used; with no match, both expressions stay "".
			String s = "select relativecode,attribute2 from code_library where codeno = 'CustomerScroceCount' and Attribute7 = ? and Attribute8 = ?";
			String[] ruleRow = getFirstRow(Sqlca, s, BusinessType, checkorg);
			if(ruleRow != null){
				ExpValue = ruleRow[0];
				AttributeValue = ruleRow[1];
				if(AttributeValue == null){
					AttributeValue = "";
				}
				if(ExpValue == null){
					ExpValue = "";
				}
			}
			//二、表达式取数
			ExpValue = ExpValue.replaceAll("#CUSTOMER_SCROCE#",Score).replaceAll("#CUSTOMERTYPE#",CustomerType);		
			// The evaluated result is stored as SCORELEVEL and decides below whether pending sales
			// leads are cancelled.
			Any anyRel = Expression.getExpressionValue(ExpValue,null);
			System.out.println("评分配置规则计算结果:"+anyRel.toString());	
					
			// The Group17 detail value for this report is stored in the LOAN_COUNT_6 column.
			String CustomerScroceGroup = DataConvert.toString(getStringValue(Sqlca, "select ExpressionValue from CustomerCard_Detail where Reportno=? and CertID=? "+
					"and CertType=? and setno='Group17'", ReportNo, CertId, CertType));
			if(CustomerScroceGroup == null){
				CustomerScroceGroup = "";
			}
			
			//评分版本号:
			AttributeValue = AttributeValue.replaceAll("#CUSTOMERTYPE#",CustomerType);
			Any CustomerScroceVersion = Expression.getExpressionValue(AttributeValue,null);
			System.out.println("版本号:"+CustomerScroceVersion.toString());
			String serialNo = DBFunction.getSerialNo("ScoreCard_Consule", "SerialNo", Sqlca);
			
			
			// 整理评分数据
			String jsGroup = "insert into ScoreCard_Consule(ReportNo,ConsuleOrg,ScoreVersion,SerialNo,CustomerName,CertID,CertType,ConsuleTime,Score,"
					+ "ConsuleUser,FilePath,CustomerType,SCORELEVEL,LOAN_COUNT_6,ObjectNo) values("+
					"?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

			// ConsuleOrg takes the user's org even when the rule used BusinessOrgID; FilePath
			// records the imported file.
			executeUpdate(Sqlca, jsGroup, ReportNo, usercode.OrgID, CustomerScroceVersion.toString(), serialNo, CustomerName, CertId, CertType, StringFunction.getTodayNow(),
					Score, UserId, filePath, CustomerType, DataConvert.toString(anyRel.toString()), CustomerScroceGroup, cardNo);		
			// A level of "L" or an empty result closes open AheadWill_Info leads for this
			// certificate and name (flag 03, SaleReachFlag 01). It sets flag 10 and SaleReachFlag
			// 02 and copies salesManagerID into SaleReachUserID.
			if("L".equals(DataConvert.toString(anyRel.toString())) || "".equals(DataConvert.toString(anyRel.toString()))){ 
				jsGroup = "update AheadWill_Info set flag='10',SaleReachFlag='02',CancelReson='@2215@',SaleReachUserID=salesManagerID,saleReachDate=?  where flag='03' and SaleReachFlag='01' and certid=?" +
						" and CustomerName=?";
				executeUpdate(Sqlca, jsGroup, StringFunction.getTodayNow(), CertId, CustomerName);
			}
			// Success depends only on getting a non-empty score, not on the level or on any rule
			// row being found.
			if(Score != null && !Score.equals("")){
				isImpSuc = true;
			}
			ARE.getLog().info("-----isImpSuc---------"+isImpSuc);
		}catch (Exception e) {
			// The finally block still runs after this, rolls back again because isImpSuc is false,
			// and the wrapped exception then leaves the method.
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw (new Exception("导入Excel失败："+e.getMessage()));
		}
		finally{
			// The workbook and stream are closed on every path, including failures.
			if(wb != null){
				wb.close();
			}
			if(is != null){
				is.close();
			}
			// This commit is what makes the ScoreCard_Consule row and any AheadWill_Info update
			// permanent.
			if(isImpSuc){
				Sqlca.conn.commit();
				mess = "Success";
			}else{
				Sqlca.conn.rollback();
				mess = "false";
			}
		}
		return mess;
	}
	/**
	 * 从码表中拿代码，校验
	 * @param code，code_library table
	 * @param VarName,表中的ItemName
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */

	public String getTransCodeName(String code,String VarName,Transaction Sqlca)throws Exception{
		// When no item matches, the lookup yields null, and the result is whatever
		// DataConvert.toString makes of null.
		String Tran = DataConvert.toString(getStringValue(Sqlca, "select ItemNo from Code_Library where CodeNo = ? and ItemName = ?", code, VarName));
		return Tran;
	}

	/**
	 * Parameters are bound in order from index 1. The result holds every column of the first row
	 * as a string, or is null when the query returns no rows, and the result set and statement are
	 * closed on every path.
	 */
	private String[] getFirstRow(Transaction Sqlca, String sql, String... params) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try{
			for(int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try{
				if(!rs.next()){
					return null;
				}
				String[] row = new String[rs.getMetaData().getColumnCount()];
				for(int i = 0; i < row.length; i++){
					row[i] = rs.getString(i + 1);
				}
				return row;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	private String getStringValue(Transaction Sqlca, String sql, String... params) throws Exception{
		String[] row = getFirstRow(Sqlca, sql, params);
		// A null result means no rows came back; a row whose first column is SQL NULL also gives
		// null.
		return row == null ? null : row[0];
	}

	/**
	 * Returns the affected row count, which callers here ignore; no commit happens in this helper.
	 */
	private int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try{
			for(int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
	/**
	 * 拿到产品代码
	 * @param Code
	 * @param sqlca
	 * @return
	 * @throws Exception
	 */
	public String getBusinessType(String Code,Transaction sqlca)throws Exception{
		// Half-width parentheses become full-width ones before the name is matched, so "A(B)"
		// matches a stored "A（B）".
		Code = Code.replace("(", "（").replace(")", "）");
		Code = DataConvert.toString(getStringValue(sqlca, "select TypeNo from Business_Type where TypeName = ?", Code));
		return Code;
	}
	
	//日期比较天数
	public int getNumberOfDayApart(String dateStr1,String dateStr2) throws Exception{   
		// Returns -1 when dateStr2 is empty or null, which keeps the "at least 30 days" checks
		// false for missing dates. Otherwise it returns DateTools.getDays with dateStr2 first and
		// dateStr1 second.
		int days = 0;
		if(dateStr2 != null && !"".equals(dateStr2)){
			days = DateTools.getDays(dateStr2,dateStr1);
			ARE.getLog().info("------当前日期："+dateStr1+"----相差天数："+DateTools.getDays(dateStr2,dateStr1));
		}else{
			days = -1;
		}
		return days;
	}
}

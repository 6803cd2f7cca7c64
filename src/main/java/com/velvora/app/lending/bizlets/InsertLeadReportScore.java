/*
 * Copies one credit report's data from ReportBaseInfo and the ICR-prefixed source tables into
 * ReportConsult_Info, WORKCONSULT_RECORD, LOANRECORD_INFO, CREDITCONSULT_RECORD and
 * RECORDCONSULT_QUERY. insertAll is the entry point: it rejects a report number already in
 * ReportConsult_Info, then runs five insert steps in a fixed order on the caller's Transaction
 * connection and calls commit only after the last one. The batch steps share the instance fields
 * ips and rs and reassign them each time, so the steps must run one after another and one instance
 * should not serve two imports at once. Report text is mapped to code strings by comparison, and
 * unmatched text becomes "" or "0".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：征信报告数据导入
 */
public class InsertLeadReportScore {
	
	/**
	 * Holds the insert statement of the step currently running; each batch step replaces it with
	 * its own statement and closes that statement at the end.
	 */
	PreparedStatement ips = null;
	String sReturn = "";
	/**
	 * Source rows of the current step, reassigned by each batch step.
	 */
	ResultSet rs = null;
	/**
	 * Per-row values set by insertReportBaseInfo; after it returns they keep the last row's
	 * values.
	 */
	String sCertType = "";
	String sReportCreateTime = "";
	
	/**
	 * Any exception from any step, including the duplicate check, rolls back the connection and is
	 * rethrown as a new Exception that carries only the original message, so the original stack
	 * trace is printed here and does not reach the caller.
	 */
	public String insertAll(String sReportNo,String sCustomerName,String sCertNo,String sInputDate, String sInputUser,String sInputOrg,String BusinessOrgId, String BusinessOrgName, Transaction Sqlca) throws Exception {
		try {
			//判断此报告编号是否存在
			boolean flag = selectReportbaseinfo(Sqlca, sReportNo);
			// Stops before any insert when ReportConsult_Info already holds this report number.
			if (flag) {
				throw new Exception("\u5f81\u4fe1\u8bb0\u5f55\u5df2\u7ecf\u5b58\u5728\u3002");
			}
			//插入基本信息
			insertReportBaseInfo(sReportNo,sCustomerName,sCertNo, sInputDate,sInputUser, sInputOrg, BusinessOrgId, BusinessOrgName, Sqlca);
			//插入工作记录信息
			insertProfessional(sReportNo, Sqlca);
			//插入贷款信息
			insertLoanRecord(sReportNo,Sqlca);
			//插入信用卡解析
			insertCreditRecord(sReportNo,Sqlca);
			//插入查询记录信息
			insertRecordQuery(sReportNo, sCustomerName, sCertNo, Sqlca);
			// Reached only when all five steps have finished without throwing.
			Sqlca.conn.commit();
		} catch (Exception e) {
			if(Sqlca!=null){
				Sqlca.conn.rollback();
			}
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return "Success";
	}
	
	/**
	 * Builds one ReportConsult_Info row for each ReportBaseInfo row that matches the report
	 * number, name and certificate number together; with no match, nothing is inserted and no
	 * error is raised. Education is read once from ICRIDENTITY before the loop and converted to a
	 * digit code inside it.
	 */
	public void insertReportBaseInfo(String sReportNo, String sCustomerName, String sCertNo, String sInputDate, String sInputUser, String sInputOrg, String BusinessOrgId, String BusinessOrgName, Transaction SqlcaRepository) throws Exception {
		System.out.println("*********\u8fdb\u5165\u57fa\u672c\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362*********");
		String sql = "insert into ReportConsult_Info (REPORTNO, REPORTDATE, CUSTOMERNAME, CERTTYPE, CERTNO, EDUEXPERIENCE, INPUTUSERID, INPUTDATE, INPUTORGID, FLAG, BusinessOrgID,BusinessOrgName)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?,?)";
		ips = SqlcaRepository.conn.prepareStatement(sql);
		System.out.println(sql);
		//获取学历
		//学历 (EDUEXPERIENCE) 参照 人行信息表 【ICRIDENTITY】
		String sEDUEXPERIENCE = queryString(SqlcaRepository, "SELECT edulevel FROM ICRIDENTITY WHERE ReportNo=?", sReportNo);
		// A missing ICRIDENTITY row gives null, which becomes "" so the indexOf and equals checks
		// below cannot throw and the value falls through to "0".
		if(sEDUEXPERIENCE==null) sEDUEXPERIENCE = "";
		String sSql = " Select ReportCreateTime,CertType From ReportBaseInfo   Where ReportNo=? and  name=? and certNo=? ";
		PreparedStatement pstmt = SqlcaRepository.conn.prepareStatement(sSql);
		pstmt.setString(1, sReportNo);
		pstmt.setString(2, sCustomerName);
		pstmt.setString(3, sCertNo);
		rs = pstmt.executeQuery();
		// Each row is queued with addBatch, and the whole batch is sent by executeBatch after the
		// loop.
		while (rs.next()) {
				ips.setString(1, sReportNo); //报告编号 (REPORTNO)
				
				//查询日期 (REPORTDATE)
				if(DataConvert.toString(rs.getString("ReportCreateTime")).length()<10){
					sReportCreateTime = DataConvert.toString(rs.getString("ReportCreateTime"));
				}else{
					sReportCreateTime = DataConvert.toString(rs.getString("ReportCreateTime")).substring(0, 10);
				}
				
				ips.setString(2, sReportCreateTime); 
				
				ips.setString(3, sCustomerName); //客户名称 (CUSTOMERNAME)
				//证件类型 (CERTTYPE)
				if("\u8eab\u4efd\u8bc1".equals(DataConvert.toString(rs.getString("CertType")))){
					sCertType = "Ind01";
				}else{
					sCertType = "";
				}
				
				ips.setString(4, sCertType); 
				
				ips.setString(5, sCertNo); //证件号码 (CERTNO)
				//教育程度  【基本信息】
				//教育程度      参照人行的参数值
				//大学专科和专科学校     	3
				//大学本科  							4
				//初中   						1
				//中等专业学校或中等技术学校  	2
				//高中  					2
				//技术学校  							2
				//研究生  								5
				//其他  					0
				
				if(sEDUEXPERIENCE.indexOf("\u5927\u5b66\u4e13\u79d1\u548c\u4e13\u79d1\u5b66\u6821")!=-1){
					sEDUEXPERIENCE = "3";
				}else if(sEDUEXPERIENCE.indexOf("\u5927\u5b66\u672c\u79d1")!=-1){
					sEDUEXPERIENCE = "4";
				}else if("\u521d\u4e2d".equals(sEDUEXPERIENCE)){
					sEDUEXPERIENCE = "1";
				}else if("\u4e2d\u7b49\u4e13\u4e1a\u5b66\u6821\u6216\u4e2d\u7b49\u6280\u672f\u5b66\u6821".equals(sEDUEXPERIENCE)){
					sEDUEXPERIENCE = "2";
				}else if("\u9ad8\u4e2d".equals(sEDUEXPERIENCE)){
					sEDUEXPERIENCE = "2";
				}else if("\u6280\u672f\u5b66\u6821".equals(sEDUEXPERIENCE)){
					sEDUEXPERIENCE = "2";
				}else if("\u7814\u7a76\u751f".equals(sEDUEXPERIENCE)){
					sEDUEXPERIENCE = "5";
				}else{
					sEDUEXPERIENCE = "0";
				}
				
				ips.setString(6, sEDUEXPERIENCE); 
				
				ips.setString(7, sInputUser); //操作人 (INPUTUSERID)
				ips.setString(8, sInputDate); //操作日期 (INPUTDATE)
				ips.setString(9, sInputOrg); //操作机构 (INPUTORGID)
				ips.setString(10, "01"); //标志 (FLAG)
				ips.setString(11, BusinessOrgId); //业务条线编码    (BusinessOrgID)
				ips.setString(12, BusinessOrgName); //业务条线名称   (BusinessOrgName)
				ips.addBatch();
		}
		
		pstmt.close();
		rs.close();
		
		// When no source rows matched, the batch is empty and no rows are written.
		if (ips != null) {
			ips.executeBatch();
			ips.close();
		}
		System.out.println("*********\u8fdb\u5165\u57fa\u672c\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362\u7ed3\u675f*********");
	}
	
	/**
	 * Copies every ICRPROFESSIONAL row of the report into WORKCONSULT_RECORD. A new serial is
	 * fetched from DBFunction.getSerialNo for each row, so each batched insert carries its own
	 * key.
	 */
	public void insertProfessional(String sReportNo, Transaction SqlcaRepository) throws Exception {
		System.out.println("*********\u8fdb\u5165\u5de5\u4f5c\u8bb0\u5f55\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362*********");
		String sql = "insert into WORKCONSULT_RECORD(REPORTNO, SERIALNO, EMPLOYER, EMPLOYERADDRESS, OCCUPATION, INDUSTRY, DUTY, TITLE, STARTYEAR, GETTIME) "
				+ " values  (?,?,?,?,?,?,?,?,?,?)";
		ips = SqlcaRepository.conn.prepareStatement(sql);
		System.out.println(sql);
		String sSql = " Select Employer,EmployerAddress,Occupation,Industry,Duty,Title,StartYear,GetTime From ICRPROFESSIONAL   Where ReportNo=?";
		PreparedStatement pstmt = SqlcaRepository.conn.prepareStatement(sSql);
		pstmt.setString(1, sReportNo);
		rs = pstmt.executeQuery();
		while (rs.next()) {
				ips.setString(1, sReportNo);
				
				String sContNo = DBFunction.getSerialNo("WORKCONSULT_RECORD", "SerialNo", SqlcaRepository);
				ips.setString(2, sContNo);  //工作记录流水号 (SERIALNO)
				ips.setString(3, DataConvert.toString(rs.getString("Employer"))); //任职单位(EMPLOYER)
				ips.setString(4, DataConvert.toString(rs.getString("EmployerAddress"))); //单位地址(EMPLOYERADDRESS)
				ips.setString(5, DataConvert.toString(rs.getString("Occupation"))); //职业(OCCUPATION)
				ips.setString(6, DataConvert.toString(rs.getString("Industry"))); //行业(INDUSTRY)
				ips.setString(7, DataConvert.toString(rs.getString("Duty"))); //职务(DUTY)
				ips.setString(8, DataConvert.toString(rs.getString("Title"))); //职称（TITLE）
				// Removes every "--" from StartYear, so a value consisting only of "--" is stored
				// as an empty string.
				ips.setString(9, DataConvert.toString(rs.getString("StartYear")).replace("--", "")); //进本单位年份(STARTYEAR)
				ips.setString(10, DataConvert.toString(rs.getString("GetTime"))); //信息更新日期	(GETTIME)
				ips.addBatch();
		}
		
		pstmt.close();
		rs.close();
		
		if (ips != null) {
			ips.executeBatch();
			ips.close();
		}
		System.out.println("*********\u8fdb\u5165\u5de5\u4f5c\u8bb0\u5f55\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362\u7ed3\u675f*********");
		
	}

	/**
	 * Copies into LOANRECORD_INFO only the report's icrloaninfo rows whose Currency equals the
	 * literal in the query. Guarantee type, state and loan type text are translated to code
	 * strings by exact comparison, and unmatched text is stored as "".
	 */
	public void insertLoanRecord(String sReportNo, Transaction SqlcaRepository) throws Exception {
		System.out.println("*********\u8fdb\u5165\u8d37\u6b3e\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362*********");
		String sql = "insert into LOANRECORD_INFO"
				+ "(balance, serialno ,reportno, vouchtype, opendate, latest6sum, creditline, latest12sum," 
				+ " creditstate,TypeNo,paymentcyc) "  
				+ "  values (?,?,?,?,?,?,?,?,?,?,?) ";
		ips = SqlcaRepository.conn.prepareStatement(sql);
		System.out.println(sql);
		// nvl turns a null credit limit into 0 so that the Double parse for CREDITLINE gets a
		// number; balance has no such default.
		String sSql = " Select balance,guaranteetype,opendate,nvl(creditlimitamount,0) as creditlimitamount,state,"
				+ "Latest24State,Type,paymentcyc From icrloaninfo  Where ReportNo=? and Currency='\u4eba\u6c11\u5e01' ";
		PreparedStatement pstmt = SqlcaRepository.conn.prepareStatement(sSql);
		pstmt.setString(1, sReportNo);
		rs = pstmt.executeQuery();
		while (rs.next()) {
				// Commas are stripped before parsing, so "12,345.60" becomes 12345.6. Text that is
				// still not numeric throws NumberFormatException, which ends the step and makes
				// insertAll roll back.
				ips.setDouble(1, new Double(DataConvert.toString(rs.getString("balance")).replaceAll(",", "")));  //余额 (BALANCE)
				String sContNo = DBFunction.getSerialNo("LOANRECORD_INFO", "SerialNo", SqlcaRepository);
				ips.setString(2, sContNo);  //贷款记录流水号 (SERIALNO)
				ips.setString(3, sReportNo);  //报告编号 (REPORTNO)
				//担保方式
				String sGuaranteeType = "";
				if("\u62b5\u62bc\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "020";	
				}else if("\u4fe1\u7528/\u514d\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "005";
				}else if("\u8d28\u62bc\uff08\u542b\u4fdd\u8bc1\u91d1\uff09\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "030";
				}else if("\u7ec4\u5408\uff08\u4e0d\u542b\u4fdd\u8bc1\uff09\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "050";
				}else if("\u7ec4\u5408\uff08\u542b\u4fdd\u8bc1\uff09\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "040";
				}else if("\u5176\u4ed6\u62c5\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "070";
				}else if("\u519c\u6237\u8054\u4fdd".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "060";
				}else if("\u4fdd\u8bc1".equals(DataConvert.toString(rs.getString("guaranteetype")))){
					sGuaranteeType = "010";
				}else{
					sGuaranteeType = "";
				}
				ips.setString(4, sGuaranteeType);  //担保信息 (VOUCHTYPE)
				ips.setString(5, DataConvert.toString(rs.getString("opendate")));  //开户日期 (OPENDATE)
				ips.setString(6, ""); //近6月月均应还款金额  (LATEST6SUM)
				ips.setDouble(7, new Double(DataConvert.toString(rs.getString("creditlimitamount")).replaceAll(",", "")));  //期限/透支额度 (CREDITLINE)
				ips.setString(8, "");  //近12月月均应还款金额 (LATEST12SUM)
				//借据状态
				String sState = "";
				// A null state is checked before equals is called on it; a null state and any
				// unmatched state both leave CREDITSTATE as "".
				if (rs.getString("state") == null) {

				} else {
					if (rs.getString("state").equals("\u6b63\u5e38")) {
						sState = "01";
					} else if (rs.getString("state").equals("\u903e\u671f")) {
						sState = "02";
					} else if (rs.getString("state").equals("\u7ed3\u6e05")) {
						sState = "03";
					}else if (rs.getString("state").equals("\u5446\u8d26")) {
						sState = "04";
					}else if (rs.getString("state").equals("\u8f6c\u51fa")) {
						sState = "05";
					}else if (rs.getString("state").equals("\u6838\u9500")) {
						sState = "06";
					} 
				}
				ips.setString(9,sState);  //借据当前状态 (CREDITSTATE)
				
				//贷款类型
				String sType = "";
				if("\u4e2a\u4eba\u4f4f\u623f\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "010";		
				}else if("\u4e2a\u4eba\u5546\u7528\u623f\uff08\u5305\u62ec\u5546\u4f4f\u4e24\u7528\uff09\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "020";
				}else if("\u4e2a\u4eba\u4f4f\u623f\u516c\u79ef\u91d1\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "030";
				}else if("\u4e2a\u4eba\u6c7d\u8f66\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "040";
				}else if("\u4e2a\u4eba\u52a9\u5b66\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "060";
				}else if("\u4e2a\u4eba\u7ecf\u8425\u6027\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "050";
				}else if("\u519c\u6237\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "070";
				}else if("\u4e2a\u4eba\u6d88\u8d39\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "080";
				}else if("\u5176\u4ed6\u8d37\u6b3e".equals(DataConvert.toString(rs.getString("Type")))){
					sType = "090";
				}else{
					sType = "";
				}				
				
				ips.setString(10, sType);  //借据分类号 (TYPENO)
				ips.setString(11,DataConvert.toString(rs.getString("paymentcyc")));  //还款频率 (paymentcyc)
				ips.addBatch();
				
		}
		
		pstmt.close();
		rs.close();
		
		if (ips != null) {
			ips.executeBatch();
			ips.close();
		}
		System.out.println("*********\u8fdb\u5165\u8d37\u6b3e\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362\u7ed3\u675f*********");
		
	}	
	
	/**
	 * Copies into CREDITCONSULT_RECORD only the report's icrloancardinfo rows that pass the
	 * Currency filter. Card state and card type are translated to two-digit codes by exact
	 * comparison, and unmatched text is stored as "".
	 */
	public void insertCreditRecord(String sReportNo, Transaction SqlcaRepository) throws Exception {
		System.out.println("*********\u8fdb\u5165\u4fe1\u7528\u5361\u89e3\u6790\u6570\u636e\u8f6c\u6362*********");
		String sql = " insert into CREDITCONSULT_RECORD(reportno, serialno, opendate, state, latest6sum, latest12sum, cardtype, creditline, sharecreditlimitamount, usedcreditlimitamount,usedhighestamount, curroverduecyc, curroverdueamount)"
				   + " values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		ips = SqlcaRepository.conn.prepareStatement(sql);
		System.out.println(sql);
		// Every amount column is wrapped in nvl(...,0), so a null amount is inserted as 0 and does
		// not fail the Double parse below.
		String sSql = " Select opendate,state,biztype,nvl(creditlimitamount,0) as creditlimitamount,nvl(sharecreditlimitamount,0) as sharecreditlimitamount ,nvl(usedcreditlimitamount,0) as usedcreditlimitamount,"
				    + "nvl(usedhighestamount,0) as usedhighestamount,nvl(curroverduecyc,0) as curroverduecyc,"
				    + "nvl(curroverdueamount,0) as curroverdueamount ,Latest24State"
                    + " From icrloancardinfo   Where ReportNo=? and Currency='\u4eba\u6c11\u5e01\u8d26\u6237' ";
		PreparedStatement pstmt = SqlcaRepository.conn.prepareStatement(sSql);
		pstmt.setString(1, sReportNo);
		rs = pstmt.executeQuery();
		while (rs.next()) {
				ips.setString(1, sReportNo);
				String sContNo = DBFunction.getSerialNo("CREDITCONSULT_RECORD", "SerialNo", SqlcaRepository);
				ips.setString(2, sContNo);  //信用卡记录流水号 (SERIALNO)
				ips.setString(3, DataConvert.toString(rs.getString("opendate")));  //开户日期 (OPENDATE)
				
				//发卡状态
				String sState = "";
				if("\u6b63\u5e38".equals(DataConvert.toString(rs.getString("state")))){
					sState = "01";	
				}else if("\u672a\u6fc0\u6d3b".equals(DataConvert.toString(rs.getString("state")))){
					sState = "02";
				}else if("\u9500\u6237".equals(DataConvert.toString(rs.getString("state")))){
					sState = "03";
				}else if("\u6b62\u4ed8".equals(DataConvert.toString(rs.getString("state")))){
					sState = "04";
				}else if("\u51bb\u7ed3".equals(DataConvert.toString(rs.getString("state")))){
					sState = "05";
				}else if("\u5446\u8d26".equals(DataConvert.toString(rs.getString("state")))){
					sState = "06";
				}else if("\u6838\u9500".equals(DataConvert.toString(rs.getString("state")))){
					sState = "07";
				}else{
					sState = "";
				}
				ips.setString(4, sState);  //发卡状态 (STATE)
				ips.setString(5, "");  //(LATEST6SUM)
				ips.setString(6, "");  //(LATEST12SUM)
				//卡类型
				String sCardType = "";
				if("\u8d37\u8bb0\u5361".equals(DataConvert.toString(rs.getString("biztype")))){
					sCardType = "01";	
				}else if("\u51c6\u8d37\u8bb0\u5361".equals(DataConvert.toString(rs.getString("biztype")))){
					sCardType = "02";
				}else{
					sCardType = "";
				}
				ips.setString(7, sCardType);  //卡类型 (CARDTYPE)
				// Commas are removed before parsing, so "5,000" gives 5000.0; CURROVERDUECYC also
				// goes through setDouble, so a count of 3 is bound as 3.0.
				ips.setDouble(8, new Double(DataConvert.toString(rs.getString("creditlimitamount")).replaceAll(",", "")));  //授信额度 (CREDITLINE)
				ips.setDouble(9, new Double(DataConvert.toString(rs.getString("sharecreditlimitamount")).replaceAll(",", "")));  //共享授信额度 (SHARECREDITLIMITAMOUNT)
				ips.setDouble(10, new Double(DataConvert.toString(rs.getString("usedcreditlimitamount")).replaceAll(",", "")));  //已用额度(USEDCREDITLIMITAMOUNT)
				ips.setDouble(11, new Double(DataConvert.toString(rs.getString("usedhighestamount")).replaceAll(",", "")));  //最大使用额度 (USEDHIGHESTAMOUNT)				
				ips.setDouble(12, new Double(DataConvert.toString(rs.getString("curroverduecyc")).replaceAll(",", "")));  //当前逾期期数 (CURROVERDUECYC)
				ips.setDouble(13, new Double(DataConvert.toString(rs.getString("curroverdueamount")).replaceAll(",", "")));  //当前逾期总金额 (CURROVERDUEAMOUNT)
				ips.addBatch();
				
		}
		
		pstmt.close();
		rs.close();
		
		if (ips != null) {
			ips.executeBatch();
			ips.close();
		}
		System.out.println("*********\u8fdb\u5165\u4fe1\u7528\u5361\u89e3\u6790\u6570\u636e\u8f6c\u6362\u7ed3\u675f*********");
	}	
	
	/**
	 * Writes a single RECORDCONSULT_QUERY row with a new serial number and executes it directly
	 * without batching; it uses a local statement that shadows the ips field.
	 */
	public void insertRecordQuery(String sReportNo, String sCustomerName, String sCertNo, Transaction SqlcaRepository) throws Exception {
		System.out.println("*********\u8fdb\u5165\u67e5\u8be2\u8bb0\u5f55\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362*********");
		String sql = "insert into RECORDCONSULT_QUERY(reportno, serialno, orgsum1, orgsum2) values (?, ?, ?, ?)";
		PreparedStatement ips = SqlcaRepository.conn.prepareStatement(sql);
		
		ips.setString(1, sReportNo);
		String sContNo = DBFunction.getSerialNo("RECORDCONSULT_QUERY", "SerialNo", SqlcaRepository);
		ips.setString(2, sContNo);  //查询记录流水号 (SERIALNO)
		
		
		// Oracle treats substr start position 0 as 1, so this returns the first 10 characters of
		// ReportCreateTime; with no matching ReportBaseInfo row, reportDate is null.
		String reportDate = queryString(SqlcaRepository, "SELECT substr(ReportCreateTime,0,10) FROM ReportBaseInfo WHERE ReportNo=? and   name=? and certNo=?", sReportNo, sCustomerName, sCertNo);
		System.out.println("----------------reportDate=="+reportDate);
		//贷款及信用卡审批查询次数
		String orgsum1 = queryString(SqlcaRepository, "select count(1) cnt from icrrecorddetail i where i.reportno = ? " 
				+ " and i.querydate >= " + " to_char(add_months(to_date(?, 'yyyy/MM/dd'), -3), 'yyyy/MM/dd')"
				+ " and (i.queryreason = '\u8d37\u6b3e\u5ba1\u6279' or i.queryreason = '\u4fe1\u7528\u5361\u5ba1\u6279')", sReportNo, reportDate);
		ips.setString(3, "");  //近3月审批查询次数 (ORGSUM1)
				
		// Counts the report's icrrecorddetail rows whose reason equals either literal and whose
		// querydate is on or after the date six months before reportDate; the query above does the
		// same with three months. reportDate must parse as 'yyyy/MM/dd'. The cutoff is formatted
		// back into that pattern and compared as text, so querydate must use the same format for
		// the comparison to order correctly.
		String orgsum2 = queryString(SqlcaRepository, "select count(1) cnt from icrrecorddetail i where i.reportno = ? "
				+ " and i.querydate >= " + " to_char(add_months(to_date(?, 'yyyy/MM/dd'), -6), 'yyyy/MM/dd')"
				+ " and (i.queryreason = '\u8d37\u6b3e\u5ba1\u6279' or i.queryreason = '\u4fe1\u7528\u5361\u5ba1\u6279')", sReportNo, reportDate);		
		ips.setString(4, "");  //近6月审批查询次数 (ORGSUM2)
				
		ips.execute();
		ips.close();
		System.out.println("*********\u8fdb\u5165\u67e5\u8be2\u8bb0\u5f55\u4fe1\u606f\u89e3\u6790\u6570\u636e\u8f6c\u6362\u7ed3\u675f*********");
		
	}
	
	/**
	 * Returns true when ReportConsult_Info has at least one row for the report number; several
	 * rows count the same as one, and no row gives false.
	 */
	public boolean selectReportbaseinfo(Transaction SqlcaRepository, String sReportNo) throws Exception {
		String sResult = DataConvert.toString(queryString(SqlcaRepository, "select 1 from ReportConsult_Info info "
				+ "where info.REPORTNO =?", sReportNo));
		if ("1".equals(sResult)) {
			return true;
		}
		return false;
	}

	/**
	 * Binds each param as a string at positions 1, 2, ... in the order given, and returns the
	 * first column of the first row, or null when no row is returned. The finally blocks close the
	 * result set and the statement even when executing or reading throws.
	 */
	private static String queryString(Transaction SqlcaRepository, String sql, String... params) throws Exception {
		PreparedStatement ps = SqlcaRepository.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet r = ps.executeQuery();
			try {
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the largest single digit in the text, as a string: "a7b39" is reduced to "739" and
	 * yields "9". Text with no digits, including an empty string, returns "0". Digits are compared
	 * one character at a time, so Integer.valueOf never sees more than one digit.
	 */
	public static String getMaxNumber(String str) {
		String maxNum = "0";
		Pattern p = Pattern.compile("[^0-9]");
		Matcher m = p.matcher(str);
		str = m.replaceAll("");
		for (int i = 0; i < str.length(); i++) {
			if (Integer.valueOf(maxNum) < Integer.valueOf(str.substring(i, i + 1))) {
				maxNum = str.substring(i, i + 1);
			}
		}
		return maxNum;
	}
	
}

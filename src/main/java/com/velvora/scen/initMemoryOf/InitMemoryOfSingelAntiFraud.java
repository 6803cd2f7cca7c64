/*
 * Runs a single-application anti-fraud check for SerialNo and gathers its inputs and results into
 * the returned pool. "Calculated" holds the accumulated anti-fraud check values, age, credit
 * authorization, customer score, alarm score and two list-match flags; "Params" holds
 * credit-report and in-progress-credit information. A report database Transaction is required: the
 * code tries a direct "LoanRpt" connection first, then the configured report data source, and
 * throws only if both fail. The check model runs before ANTIFRAUD_INFO is read, and the customer
 * row read from HFTX_CUSTOMER_INFO supplies the certificate and name used by every later lookup.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.DBConnection.DBConnection;
import com.velvora.app.lending.bizlets.CalculateCustomerScore;
import com.velvora.app.logicCheck.SingleAntiFraudCheckModel;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.script.ScriptObject;

import java.sql.Connection;

/**
 * 单笔反欺诈检测内存初始化
 */
public class InitMemoryOfSingelAntiFraud extends Bizlet{

	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public Object run(Transaction Sqlca) throws Exception {
		ScriptObject calculated = new ScriptObject();
		ASValuePool asvp = new ASValuePool();
		
		//获得流水号
		String serialNo = (String)getAttribute("SerialNo");
		
		//单笔反欺诈入口
		SingleAntiFraudCheckModel sfcModel = new SingleAntiFraudCheckModel(Sqlca,serialNo,"","0");
		// Each attempt catches its own exception and only prints a message, so the second source
		// is tried only when the first left rpt null.
		Transaction rpt= null;
		try{
			//获取报表库的数据连接
			DBConnection dbc = new DBConnection();
			Connection conn = dbc.getConn("LoanRpt");							//直接连接		
			rpt = new Transaction(conn);
		}catch(Exception e){
			System.out.println("获取批量报表库数据连接失败，如果是WEB端请忽略！");
		}
		try{
			if(rpt==null)
				rpt = ConnectionManager.getTransaction(ConnectionManager.getDataSource(ASConfigure.getASConfigure().getConfigure(OCIConfig.getRPTDataSourceName())));
		}catch(Exception e){
			System.out.println("获取WEB端报表库数据连接失败，如果是批量端请忽略！");
		}
		if(rpt == null){
			throw new Exception("获取报表库数据连接失败！");
		}
		String request = sfcModel.run(Sqlca,rpt).toString();
		
		System.out.println("联防检测结果：" + request);

		// Starts at "OK" and, for each row, appends the value followed by "@". For example, rows
		// "A" and "B" give "OKA@" and then "OKA@B@"; with no rows the result stays "OK".
		String AntiCheckValues = "OK";
		String sCheckValues = "";
		
		ASResultSet rs = Sqlca.getASResultSet("Select afcheckvalue from ANTIFRAUD_INFO where objectno='"+escapeSql(serialNo)+"'");
		while(rs.next()){
			sCheckValues = AntiCheckValues+rs.getString("afcheckvalue");
			AntiCheckValues = sCheckValues + "@"; 
		}
		rs.close();
		calculated.setAttribute("AntiCheckValues", AntiCheckValues);
			
		ASResultSet rs1 = Sqlca.getASResultSet("Select CertType,CertID,CustomerName,CustomerID,CreditAuthorized,DKFH from HFTX_CUSTOMER_INFO where Serialno='"+escapeSql(serialNo)+"'");
		// Empty defaults keep the later SQL and the certType test working when no customer row is
		// found.
		String certType="";
		String certID = "";
		String sMatchName = "";
		String sCustomerName = "";
		String Age = "0";
		String sCustomerID = "";
		String sDKFH = "";
		String sCreditAuthorized = "";
		String sBirthday = "";
		//获取申请人证件及客户信息
		if(rs1.next()){
			certType = rs1.getString("CertType");
			certID = rs1.getString("CertID");
			sCustomerName = rs1.getString("CustomerName");
			sMatchName = DataConvert.toString(sCustomerName);
			sCreditAuthorized = rs1.getString("CreditAuthorized");
			sCustomerID = rs1.getString("CustomerID");
			sDKFH = rs1.getString("DKFH");
		}
		rs1.close();
		
		// Age and CreditAuthorized are set only when a certificate type exists. The birthday takes
		// certID characters 6–9, 10–11 and 12–13 joined with slashes, e.g. characters 19900115
		// become 1990/01/15.
		if (!certType.equals("")){
			sBirthday = certID.substring(6,10)+"/"+certID.substring(10,12)+"/"+certID.substring(12,14);//生日
			Age = birthdayToAge(sBirthday);					//年龄
			calculated.setAttribute("AGE", Age);
			calculated.setAttribute("CreditAuthorized", sCreditAuthorized);
		}
		
		/**
		 * 查询最新征信报告编号
		 */
		String sNo = Sqlca.getString("select max(to_number(refid))  from ccf_ccfreport t where  queryedidtype = '" + escapeSql(certType) + "' and queryedidno ='" + escapeSql(certID) + "'");
		
		ScriptObject parms = new ScriptObject();
		if(sNo != null && !"".equals(sNo.trim()))
			parms.setAttribute("REPORTEXIST", "1");
		else
			parms.setAttribute("REPORTEXIST", "0");

		//初始化最新征信报告校验
		MemoryCalculate.initializecreditReportByCertID(Sqlca, certType, certID, sNo, parms);
		//初始化在途信贷业务
		MemoryCalculate.initializeUnfinishCredit(Sqlca, sCustomerID, parms);
		
		asvp.setAttribute("Params", parms);
		
		//查询评分卡的告警分数
		String sAlarmScore =	DataConvert.toString(Sqlca.getString("SELECT itemattribute FROM code_library " +
			"WHERE codeno='JDLDPingFenKaAlarmScore' AND isinuse='1'"));
		// The DKFH value is passed in the orgID position of queryCustomerScore.
		calculated.setAttribute("Score", queryCustomerScore(sCustomerName,certType,certID,sDKFH,Sqlca,rpt));
		calculated.setAttribute("AlarmScore", sAlarmScore);
		
		// A row matches on the same certificate type and ID, or on a customer name containing the
		// first ten characters of this name when the name is longer than four characters; the
		// customertype and status1 filters apply to both branches. Any returned value sets BLACK
		// to "1".
		String sCountBlack = Sqlca.getString("select 'MATCH_ID'  from customer_xiaoxiao where " +
				"((CertType = '"+escapeSql(certType)+"' and CertID= '"+escapeSql(certID)+"')  or " +
				"(customername like '%'||substr('"+escapeSql(sMatchName)+"',0,10)||'%') and length('"+escapeSql(sMatchName)+"') > 4)"
				+" and customertype='2' and status1='1'");
			String keyvalue = "0";
			if(!DataConvert.toString(sCountBlack).equals("")){
				keyvalue = "1";
			}
		calculated.setAttribute("BLACK", keyvalue);
		
		// YJWY is "1" when customer_yinjian has a row with the same certificate type and ID.
		String sCountYinJian = Sqlca.getString("select 'MATCH_ID'  from customer_yinjian where " +
				"CertType = '"+escapeSql(certType)+"' and CertID= '"+escapeSql(certID)+"'");
		String keyvalueYinJian = "0";
		if(!DataConvert.toString(sCountYinJian).equals("")){
			keyvalueYinJian = "1";
		}
		calculated.setAttribute("YJWY", keyvalueYinJian);
		
		asvp.setAttribute("Calculated", calculated);
		return asvp;
		
	}
	
	/**
	 * 根据出生日期计算年龄
	 * @param BirthDay：生日
	 * @return 年龄
	 * @throws Exception 
	 */
	private static String birthdayToAge(String BirthDay) throws Exception {
		
		// Uses integer division of the month count, e.g. 359 months gives "29".
		String age ="0";
		int num = MemoryCalculate.getMonths(BirthDay,StringFunction.getToday());
		age = String.valueOf(num/12);
		return age;
		
	}
	 /**调用个人评分计算客户得分
	  * @param sCustomerName     客户名称
	  * @param sCertType         证件类型
	  * @param sCertID           证件编号
	  * @param orgID             机构编号
	  * @param Sqlca             业务库连接
	  * @param rpt               报表库连接
	  * @return sRiskScore       风险得分 
	  */
	 public String queryCustomerScore(String sCustomerName,String sCertType,String sCertID,
		        String orgID,Transaction Sqlca,Transaction rpt) throws Exception{
		 // Only name, certificate type, certificate ID and org are given values; every other
		 // scorer attribute is set to an empty string.
		 String sRiskScore = "";  
		 
		 CalculateCustomerScore  ccs = new CalculateCustomerScore();
		 ccs.setAttribute("sFULLNAME",sCustomerName);
		 ccs.setAttribute("sCERTTYPE",sCertType);
		 ccs.setAttribute("sCERTID",sCertID);
		 ccs.setAttribute("sNEWCUSTOMERTYPE","");
		 ccs.setAttribute("sSCHEMENO","");
		 ccs.setAttribute("sCUSTOMERCOLUMNTYPE","");
		 ccs.setAttribute("sChild","");
		 ccs.setAttribute("sEmployeeType","");
		 ccs.setAttribute("sOrgId",orgID);
		 String sRiskScoreResult = ccs.calculateCustomerScoreManager(Sqlca,rpt);
		 // 返回结果按@分隔，第4段为得分
		 sRiskScore = DataConvert.toString(sRiskScoreResult.split("@")[3].replace("#", ""));
		 
		 return sRiskScore;
	 }
}

/*
 * Prepares rule input for an application submitted from an iPad, returned as a value pool with the
 * keys Customer, Params and Calculated. The customer is found either from the task, through
 * FLOW_TASK and the CBCreditApply business object, or directly from the certificate ID and type.
 * Every optional input is first turned into an empty string, so later checks compare only with "".
 * Params collects age, the passed scores and attributes, a score level, a relationship flag and a
 * LOANNOTES flag. Calculated records whether a credit report exists and is handed to
 * MemoryCalculate together with the certificate and the latest report ID.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.app.lending.bizlets.CalculateRateQueryRecord;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.bizobj.BizObjectFactory;
import com.velvora.script.ScriptObject;

/**
 * Ipad申请件初始化数据
 */
public class InitMemoryOfIPadRuleParamter extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		ASValuePool valuePool = new ASValuePool();

		String sTaskNo = (String)getAttribute("TaskNo");
		String sCustomerID = null;
		String sCertID = (String)getAttribute("CertID");
		String sCertType = (String)getAttribute("CertType");
		String sRefID = null;
		String sBirthDay = (String)getAttribute("BirthDay");
		String sPFKScore = (String)getAttribute("Score");
		String sEmployeeType = (String)getAttribute("EmployeeType");
		String sCustomerLocation = (String)getAttribute("CustomerLocation");
		String sHouseProperty = (String)getAttribute("HouseProperty");
		String sLocalYear = (String)getAttribute("LocalYear");
		String sOrgID = (String)getAttribute("OrgID");
		// Null and empty inputs are both normalised to "" here, so every later test only needs to
		// compare with the empty string.
		if(sTaskNo == null || "".equals(sTaskNo))
		{
			sTaskNo = "";
		}        
	    if(sCertID == null || "".equals(sCertID))
		{
	    	sCertID = "";
		}
	    if(sCertType == null || "".equals(sCertType))
	    {
	    	sCertType = "";
	    }
	    if(sBirthDay == null || "".equals(sBirthDay))
	    {
	    	sBirthDay = "";
	    }
	    if(sPFKScore == null || "".equals(sPFKScore))
	    {
	    	sPFKScore = "";
	    }
	    if(sEmployeeType == null || "".equals(sEmployeeType))
	    {
	    	sEmployeeType = "";
	    }
	    if(sCustomerLocation == null || "".equals(sCustomerLocation))
	    {
	    	sCustomerLocation = "";
	    }
	    if(sHouseProperty == null || "".equals(sHouseProperty))
	    {
	    	sHouseProperty = "";
	    }
	    if(sLocalYear == null || "".equals(sLocalYear))
	    {
	    	sLocalYear = "";
	    }
	    if(sOrgID == null || "".equals(sOrgID))
	    {
	    	sOrgID = "";
	    }
	    
	    // The call fails only when TaskNo, CertID and CertType are all empty; a call with only
	    // CertType passes and then queries Ind_Info with an empty certid.
	    if("".equals(sTaskNo)&&"".equals(sCertID)&&"".equals(sCertType))
	    	throw new Exception("初始化场景时出错：没有接收到参数CertID和CertType");
		
		ScriptObject customer = null;
		ScriptObject params = new ScriptObject();
		
		if(!"".equals(sTaskNo))
		{
			String sPhaseNo = "";
			// The task's object number identifies a CBCreditApply business object, whose
			// CUSTOMERID selects the Ind_Info row.
			String sObjectNo = Sqlca.getString("select objectno from FLOW_TASK where SerialNo = '"+escapeSql(sTaskNo)+"' ");
			sCustomerID = (String)BizObjectFactory.getInstance().createBizObject(Sqlca,"CBCreditApply",sObjectNo).getAttribute("CUSTOMERID");
			customer = InitMemoryUnit.creditASValuePool(Sqlca, "select * from Ind_Info where CustomerID = '"+escapeSql(sCustomerID)+"'", false);
			// Certificate values are taken from Ind_Info only when both are empty; if just one was
			// passed, neither is replaced.
			if("".equals(sCertID) && "".equals(sCertType))
			{
				sCertID = (String)customer.getAttribute("CERTID");
				sCertType = (String)customer.getAttribute("CERTTYPE");
			}
		}
		else
		{
			customer = InitMemoryUnit.creditASValuePool(Sqlca, "select * from Ind_Info where certid = '"+escapeSql(sCertID)+"' and certtype = '"+escapeSql(sCertType)+"'", false);
		}
		valuePool.setAttribute("Customer", customer);
		
		if(!"".equals(sBirthDay))
		{
			// Age is set only from a non-empty birthday; every Params key below is always present,
			// holding "" when its input was empty.
			params.setAttribute("AGE", birthdayToAge(sBirthDay));
		}
		else
		{
			params.setAttribute("AGE", "");
		}
		
		if(!"".equals(sEmployeeType))
		{
			params.setAttribute("EMPLOYEETYPE", sEmployeeType);
		}else{
			params.setAttribute("EMPLOYEETYPE", "");
		}
		
		if(!"".equals(sPFKScore))
		{
			params.setAttribute("PFKSCORE", sPFKScore);
		}else{
			params.setAttribute("PFKSCORE", "");
		}
		
		if(!"".equals(sCustomerLocation))
		{
			params.setAttribute("CUSTOMERLOCATION", sCustomerLocation);
		}else{
			params.setAttribute("CUSTOMERLOCATION", "");
		}
		
		if(!"".equals(sHouseProperty))
		{
			params.setAttribute("HOUSEPROPERTY", sHouseProperty);
		}else{
			params.setAttribute("HOUSEPROPERTY", "");
		}
		
		if(!"".equals(sLocalYear))
		{
			params.setAttribute("LOCALYEAR", sLocalYear);
		}else{
			params.setAttribute("LOCALYEAR", "");
		}
		
        // 从参数表中获取对应
		CalculateRateQueryRecord record = new CalculateRateQueryRecord();
		// A score level is looked up only when both the score and the employee type are given;
		// OrgID may still be "" at this point.
		if(!"".equals(sPFKScore)&&!"".equals(sEmployeeType))
		{
			String sScoreLevel = record.scoreZDG(Sqlca, sOrgID, sEmployeeType, sPFKScore);
			params.setAttribute("SCORELEVEL", sScoreLevel);
		}else{
			params.setAttribute("SCORELEVEL", "");
		}
		
		// BLANKRELATIONSHIP holds the text of the query's value, found only when a
		// User_Relationship row with Flag 1 exists for the certificate.
		params.setAttribute("BLANKRELATIONSHIP",
				  DataConvert.toString(Sqlca.getString("select 1 from User_Relationship where 1=1 and Flag = '1' and certid='"+escapeSql(sCertID)+"'")));
		
	    double dTotalNormalBalance = 0 ; //对公贷款客户余额
	    // This customer ID from customer_info, rather than the one from the task, keys the balance
	    // and column queries.
	    String customerID = DataConvert.toString(Sqlca.getString("select customerid from customer_info where certid = '"+escapeSql(sCertID)+"' and certtype = '"+escapeSql(sCertType)+"'"));
	    // Sums normal balances over the listed business-type patterns; DataConvert turns the query
	    // text into a double.
	    dTotalNormalBalance = DataConvert.toDouble(Sqlca.getString("select "+
	    						   						  " sum(lb.normalbalance) "+
					    								  " From loan_balance lb "+
					    								  " where (lb.businesstype like '1140%' or lb.businesstype like '2140%' or lb.businesstype = '1150060')"+
					    								  " and lb.customerid = '"+escapeSql(customerID)+"'"));
	    // Counts customer_column rows of customer type 40 for the customer.
	    int iGroupColumnCount = DataConvert.toInt(Sqlca.getString("select count(1) "+
	    														  " from customer_column cc "+
	    														  " where cc.customertype = '40' "+
					    										  " and cc.customerid = '"+escapeSql(customerID)+"'"));
	    // A row counts if it has no invest date, or an invest date less than six months before the
	    // curdeductdate in ploan_setup with a null or zero balance, or any non-zero balance; dates
	    // are parsed as yyyy/mm/dd from the first ten characters.
	    String sql2 = "select count(*) from Customer_XiaoXiao cxx "+
				  "where ("+
				  "(cxx.investdate is null)" +   // 投资日期为空
			      " or ( cxx.investdate is not null and months_between(to_date((select curdeductdate from ploan_setup),'yyyy/mm/dd'),to_date(substr(cxx.investdate, 0, 10), 'yyyy/mm/dd')) < 6 "+
			      " and (cxx.balance is null or cxx.balance = 0))" +  // 余额为空，或者为零
			      " or (cxx.balance is not null and cxx.balance <> 0)" + // 余额不为空，且不为零
			      ") and cxx.customertype = '1' and cxx.certid = '"+escapeSql(sCertID)+"' and cxx.certtype = '"+escapeSql(sCertType)+"' ";
		int calXiaoXiao = DataConvert.toInt(Sqlca.getString(sql2));
	    // Example: a balance of 5000 with no column rows gives 1; the same balance with two column
	    // rows and no matching XiaoXiao row gives 0.
	    if((dTotalNormalBalance>0 && iGroupColumnCount == 0) || calXiaoXiao>0 ){
	    	params.setAttribute("LOANNOTES", "1");
	    }else{
	    	params.setAttribute("LOANNOTES", "0");
	    }
	
		valuePool.setAttribute("Params", params);
		// The highest numeric refid among the credit reports for this certificate type and number.
		sRefID = Sqlca.getString("select max(to_number(refid))  from ccf_ccfreport t where  queryedidtype = '"+escapeSql(sCertType)+"' and queryedidno ='"+escapeSql(sCertID)+"'");
		ScriptObject calculated = new ScriptObject();
		
		// A null or blank refid marks the report as absent.
		if( sRefID == null || "".equals(sRefID.trim()))
		{
			calculated.setAttribute("REPORTEXIST", "0");
		}
		else
		{
			calculated.setAttribute("REPORTEXIST", "1");
		}
		
		// sRefID is passed even when null, so the report-absent case reaches MemoryCalculate as
		// well.
		MemoryCalculate.initializecreditReportByCertID(Sqlca, sCertType, sCertID, sRefID, calculated);
		valuePool.setAttribute("Calculated", calculated);
		
		return valuePool;
		
	}
	
	/*
	 * 将出生日期转换为实际年龄
	 * @param birthday
	 * @throws Exception
	 * @return
	 */
	private static String birthdayToAge(String birthday) throws Exception{
		
		// The months from the birthday to today are divided by 12 to give years, returned as text.
		String stringYear = String.valueOf(MemoryCalculate.getMonths(birthday, StringFunction.getToday())/12);
		return stringYear;
	}
	
	/**
	 * Doubles single quotes so a value stays inside its quoted SQL literal; null is returned
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}

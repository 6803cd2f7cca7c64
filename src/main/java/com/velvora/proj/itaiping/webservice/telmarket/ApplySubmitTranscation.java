/*
 * Handles one telemarketing loan application submission. init() checks the request body and builds
 * a list of table descriptions; each column takes its value from a generated key, a request field
 * or a fixed value. Checks include a new channel application number, a valid customer identity, an
 * apply date equal to today and YYYYMMDD date fields. execute() turns off auto-commit, runs
 * init(), generates the keys and runs each described INSERT or UPDATE in list order. It then sets
 * up product and fee data, runs the risk check, flags the new flow task if a mandatory rule fails,
 * writes result fields to the response and commits.
 */
package com.velvora.proj.itaiping.webservice.telmarket;

import com.velvora.app.Financial.FlowPAMethod;
import com.velvora.app.check.ApplyRiskCheck;
import com.velvora.app.check.RiskCheckError;
import com.velvora.app.check.RiskCheckErrorDetail;
import com.velvora.app.lending.bizlets.InitializePACBApplyFlow;
import com.velvora.app.util.City2OrgUtil;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.p2p.interfac.InterfaceHelper;
import com.velvora.proj.itaiping.webservice.SoapErrorMessage;
import com.velvora.proj.itaiping.webservice.SoapException;
import com.velvora.proj.itaiping.webservice.server.AbstractTranscation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * The fields below gather per-request state and are never cleared, so each instance is meant to
 * handle a single execute() call; execute() calls init() itself.
 */
public class ApplySubmitTranscation extends AbstractTranscation{

	/**
	 * Key descriptors that still need a value. execute() generates one value for each and stores
	 * it in commonSerialNo under its id. Two ids are always added, MAIN_CUSTOMER_INFO is added
	 * only for a new customer, and up to three relative ids depend on the request.
	 */
	private final ArrayList<serialno> serialnos = new ArrayList<serialno>();
	/**
	 * Key id to value, read by every SERIALNO column. init() stores the application number and an
	 * existing customer's id here directly. Values generated in execute() are put later under the
	 * serialno ids. init() adds MAIN_CUSTOMER_INFO to serialnos only when it does not store it
	 * here, so an existing customer's id is never replaced.
	 */
	private final HashMap<String, String> commonSerialNo = new HashMap<String, String>();
	/**
	 * Run in insertion order: customer info, individual info, business apply, flow task, flow
	 * object, customer work, then any relative rows.
	 */
	private final ArrayList<tableInfo> executeTableInfo = new ArrayList<tableInfo>();
	/**
	 * Assigned at the start of execute() before init() runs; init() and the query helpers all read
	 * it, so they rely on execute() having set it.
	 */
	private Connection connection=null;
	
	/**
	 * Counts the customer's applications that have no loan in acct_loan and whose PACBCreditApply
	 * flow object is in a phase other than 2000 or 3000. Any count above zero blocks a new
	 * submission.
	 */
	private String queryHasApply = "select count(*) from business_apply ba  where customerid=?  and not exists (select 1 from acct_loan al where al.BASERIALNO=ba.serialno)"+
	 											  "  and exists (select 1 from flow_object fo where objectno=ba.serialno and fo.objecttype='PACBCreditApply' and fo.phaseNo not in ('2000','3000'))";
	/**
	 * Only describes the rows; nothing is inserted or updated until execute() binds and runs the
	 * table list. A validation exception thrown here stops the request before those writes.
	 */
	public void init() throws Exception
	{
		// The flow task and customer work rows are always built (a missing EmployType throws
		// instead), so these two keys are needed in every request.
		serialnos.add(new serialno("NEW_FLOW_TASK","FLOW_TASK","SERIALNO"));
		serialnos.add(new serialno("MAIN_CUSTOMER_WORK","CUSTOMER_WORK","SERIALNO"));
		String serialno = this.getFieldStringValue(this.requestBody, "ApplicationNo");
		// The channel application number is required: it is both the duplicate-check key and the
		// value stored in CTS_TASK_ID and LFX_REQ_ID.
		if(serialno==null)throw new Exception("渠道申请号为空，不能执行本交易!");
		String queryApply = "select 1 from business_apply where CTS_TASK_ID=? and SALES_CHANNEL=?";
		// A row already holding this number under channel "01" means a resubmission. The same "01"
		// is written to SALES_CHANNEL below, which is what lets this check find earlier
		// submissions.
		String q = this.getFirstStringValue(queryApply,connection,serialno,"01");
		if(q!=null)
			throw new Exception("渠道申请号已存在，请勿重复提交!");
		//检查客户信息是否存在
		String certId = String.valueOf(this.getFieldValue(this.requestBody, "CertID",false));
		// Lookup uses certificate type Ind01, the same type written to CUSTOMER_INFO and IND_INFO
		// below, so a customer created here is found on the next request.
		String custId = getFirstStringValue("select customerid from customer_info where certid=? and certtype=?",connection,certId,"Ind01");
		
		String cityId =  this.getFieldStringValue(this.requestBody, "City_id");
		System.out.println(StringUtils.center("cityId=["+cityId+"]", 100, "-"));
		// The organisation id derived from the city feeds APPOINTED_DEPT on the application and
		// ORGID on both flow rows.
		String orgId  =  City2OrgUtil.city2Org(cityId, connection);
		System.out.println(StringUtils.center("cityId=["+orgId+"]", 100, "-"));
		// Chooses the SQL form for the CUSTOMER_INFO and IND_INFO descriptions. With UPDATE,
		// CUSTOMERID is the key column and becomes the WHERE clause.
		String custInsertFlag = "UPDATE";
		if(custId==null || "".equals(custId))
		{
			// A new customer's id is generated from CUSTOMER_INFO.CUSTOMERID in execute(). The
			// certificate id must pass CheckLisince and be exactly 15 or 18 characters long before
			// trimming; otherwise error 200004 is raised.
			this.serialnos.add(new serialno("MAIN_CUSTOMER_INFO","CUSTOMER_INFO","CUSTOMERID"));
			custInsertFlag = "INSERT";
			String id = this.getFieldStringValue(this.requestBody, "CertID");
			if(!CheckLisince(id)||(id.length()!=18&&id.length()!=15))
			{
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_200004,id);
			}
		}
		else
		{
			// An existing customer with an application still open (see queryHasApply) is rejected
			// with 200003. Otherwise the stored id is reused as MAIN_CUSTOMER_INFO.
			if(this.checkCustomerApply(custId)>0)
			{
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_200003);
			}
			this.commonSerialNo.put("MAIN_CUSTOMER_INFO", custId);
		}
		String applyDate = (String) this.getFieldValue(this.requestBody, "ApplyDate", false);
		String currentDate = InterfaceHelper.getToday("");
		// Compared as plain strings, so the request must send the date in exactly the form
		// getToday("") returns; any other form raises 200005.
		if(!currentDate.equals(applyDate))
		{
			throw new SoapException(SoapErrorMessage.APPLY_ERROR_200005);
		}
		// to_char converts the eight-character form to slash-separated form for INPUTDATE.
		applyDate = to_char(applyDate);
		
		// to_char needs at least six characters; a shorter or missing BirthDate fails inside
		// substring.
		String birthDay = to_char((String) this.getFieldValue(this.requestBody, "BirthDate",false));
		Object oSetupDate = this.getFieldValue(this.requestBody, "BirthDate");
		String setupDate = "";
		if(setupDate!=null&&String.valueOf(oSetupDate).length()!=8)
		{
			//异常信息  工作单位创立日期格式有误[YYYYMMDD]
			throw new SoapException(SoapErrorMessage.SERVER_ERROR_999999,"企业成立日期格式有误[YYYYMMDD]");
		}
		else
		{
			// The converted value is written as UNIT_REGISTER_DATE in the customer-work row.
			setupDate = to_char((String)oSetupDate);
		}
		//创建申请编号
		String applyNo = FlowPAMethod.getTPSerialNo(cityId, "01", this.getFieldStringValue(this.requestBody, "CustomerName"),this.getFieldStringValue(this.requestBody, "CertID"),connection);
		// This key is never added to serialnos, so execute() does not overwrite it. The business
		// apply SerialNo and both flow OBJECTNO columns read it.
		this.commonSerialNo.put("NEW_BUSINESS_APPLY", applyNo);
		// With UPDATE, initExecSql puts every column except CUSTOMERID into SET, so an existing
		// customer's STATUS, name, type and BELONG are rewritten from this request.
		tableInfo custinfo = new tableInfo("INSERT_CUSTOMER_INFO","CUSTOMER_INFO",custInsertFlag);
		custinfo.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO").setKey(true));
		custinfo.addColumn(new columnInfo("STATUS").setColumnSourceType("DEFAULT").setColumnSouce("1"));
		custinfo.addColumn(new columnInfo("CUSTOMERNAME").setColumnSourceType("MESSAGE").setColumnSouce("CustomerName").setColumnDesc("姓名").setNull(false));
		custinfo.addColumn(new columnInfo("CERTID").setColumnSourceType("MESSAGE").setColumnSouce("CertID").setColumnDesc("姓名").setNull(true));
		custinfo.addColumn(new columnInfo("CERTTYPE").setColumnSourceType("DEFAULT").setColumnSouce("Ind01"));
		custinfo.addColumn(new columnInfo("CUSTOMERTYPE").setColumnSourceType("MESSAGE").setColumnSouce("CustomerType").setNull(false));
		custinfo.addColumn(new columnInfo("BELONG").setColumnSourceType("DEFAULT").setColumnSouce("1"));
		// initExecSql fixes the SQL text from the columns present at that moment, so every
		// addColumn call for a table must come before it.
		custinfo.initExecSql();
		this.executeTableInfo.add(custinfo);
		
		tableInfo indinfo = new tableInfo("INSERT_IND_INFO","IND_INFO",custInsertFlag);
		indinfo.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO").setKey(true));
		indinfo.addColumn(new columnInfo("FULLNAME").setColumnSourceType("MESSAGE").setColumnSouce("CustomerName").setColumnDesc("客户姓名").setNull(false));
		indinfo.addColumn(new columnInfo("SEX").setColumnSourceType("MESSAGE").setColumnSouce("Gender").setColumnDesc("性别").setNull(false));
		indinfo.addColumn(new columnInfo("MOBILETELEPHONE").setColumnSourceType("MESSAGE").setColumnSouce("MobileNo").setColumnDesc("移动电话").setNull(false));
		indinfo.addColumn(new columnInfo("MOBILETELEPHONE2").setColumnSourceType("MESSAGE").setColumnSouce("OtherMobileNo"));
		indinfo.addColumn(new columnInfo("CERTID").setColumnSourceType("MESSAGE").setColumnSouce("CertID"));
		indinfo.addColumn(new columnInfo("MARRIAGE").setColumnSourceType("MESSAGE").setColumnSouce("Marriage"));
		indinfo.addColumn(new columnInfo("HOUSEHOLD_CITY").setColumnSourceType("MESSAGE").setColumnSouce("PermanentAddress"));
		indinfo.addColumn(new columnInfo("AGE").setColumnSourceType("MESSAGE").setColumnSouce("Age"));
		indinfo.addColumn(new columnInfo("FAMILYADD").setColumnSourceType("MESSAGE").setColumnSouce("LivingAddress"));
		// DEFAULT columns bind their source object unchanged, so the already-converted birth date
		// is stored as that string.
		indinfo.addColumn(new columnInfo("BIRTHDAY").setColumnSourceType("DEFAULT").setColumnSouce(birthDay));
	    indinfo.addColumn(new columnInfo("HABITATION_TYPE").setColumnSourceType("MESSAGE").setColumnSouce("LiveStatus"));
	    indinfo.addColumn(new columnInfo("FAMILYTEL").setColumnSourceType("MESSAGE").setColumnSouce("HouseTel"));
	    indinfo.addColumn(new columnInfo("HABITATION_CITY").setColumnSourceType("MESSAGE").setColumnSouce("City_id"));
	    String liveBegin = this.getFieldStringValue(this.requestBody, "LiveBegin");
	    // LiveBegin is optional: null leaves a null source, which binds as null. A value that is
	    // present must have 8 characters.
	    if(liveBegin!=null)
	    {
	    	if(liveBegin.length()!=8)
			{
				throw new Exception("来申请城市年份,格式错误，正确格式YYYYMMDD");
			}
	    	liveBegin = to_char(liveBegin);
	    }
	    indinfo.addColumn(new columnInfo("Start_Reside_Date").setColumnSourceType("DEFAULT").setColumnSouce(liveBegin));
	    indinfo.addColumn(new columnInfo("CERTTYPE").setColumnSourceType("DEFAULT").setColumnSouce("Ind01"));
	    indinfo.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    indinfo.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    indinfo.addColumn(new columnInfo("EMAILADD").setColumnSourceType("MESSAGE").setColumnSouce("EMail"));
	    indinfo.initExecSql();
	    this.executeTableInfo.add(indinfo);
	    // The two-argument constructor keeps the INSERT default, so a new application row is
	    // always inserted, even for an existing customer.
	    tableInfo bainsert = new tableInfo("INSERT_BUSINESS_APPLY","BUSINESS_APPLY");
	    bainsert.addColumn(new columnInfo("SerialNo").setColumnSourceType("SERIALNO").setColumnSouce("NEW_BUSINESS_APPLY"));
	    bainsert.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO"));
	    bainsert.addColumn(new columnInfo("CUSTOMERNAME").setColumnSourceType("MESSAGE").setColumnSouce("CustomerName").setNull(false));
	    bainsert.addColumn(new columnInfo("BUSINESSTYPE").setColumnSourceType("MESSAGE").setColumnSouce("ProductSubType").setNull(false));
	    bainsert.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    bainsert.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    bainsert.addColumn(new columnInfo("IS_FAMILY_KNOW").setColumnSourceType("MESSAGE").setColumnSouce("FamilyKnowApply"));
	    bainsert.addColumn(new columnInfo("PURPOSE").setColumnSourceType("MESSAGE").setColumnSouce("LoanUsetype").setNull(false));
	    bainsert.addColumn(new columnInfo("CUSTSERVICEID").setColumnSourceType("MESSAGE").setColumnSouce("StaffID").setNull(false));
	    bainsert.addColumn(new columnInfo("CUSTSERVICENAME").setColumnSourceType("MESSAGE").setColumnSouce("StaffName").setNull(false));
	    bainsert.addColumn(new columnInfo("CUSTSERVICETEL").setColumnSourceType("MESSAGE").setColumnSouce("StaffPhone").setNull(false));
	    bainsert.addColumn(new columnInfo("CUSTSERVICEMAIL").setColumnSourceType("MESSAGE").setColumnSouce("StaffEMail").setNull(false));
	    bainsert.addColumn(new columnInfo("CUSTSERVICERemark").setColumnSourceType("MESSAGE").setColumnSouce("staffcomments").setNull(false));
	    bainsert.addColumn(new columnInfo("PROCESS_DEPT").setColumnSourceType("MESSAGE").setColumnSouce("AcceptAddress").setNull(false));
	    bainsert.addColumn(new columnInfo("MARKETUNIT").setColumnSourceType("MESSAGE").setColumnSouce("MarketingUnit").setNull(false));
	    bainsert.addColumn(new columnInfo("LOAN_BANK_NO").setColumnSourceType("MESSAGE").setColumnSouce("CardOpenBranch").setNull(false));
	    bainsert.addColumn(new columnInfo("LOAN_CARD_NO").setColumnSourceType("MESSAGE").setColumnSouce("ReceiveAccountNo").setNull(false));
	    bainsert.addColumn(new columnInfo("CARDOPENCITY").setColumnSourceType("MESSAGE").setColumnSouce("CardOpenCity").setNull(false));
	    bainsert.addColumn(new columnInfo("APPOINTED_DEPT").setColumnSourceType("DEFAULT").setColumnSouce(orgId).setNull(false));
	    bainsert.addColumn(new columnInfo("INPUTDATE").setColumnSourceType("DEFAULT").setColumnSouce(applyDate).setNull(false));
	    // NumberUtils.toInt returns 0 for a value that cannot be parsed, including the text "null"
	    // that String.valueOf gives for a missing field. LOANTERM is then 0 rather than an error.
	    int iLoanTerm = NumberUtils.toInt(String.valueOf( this.getFieldValue(this.requestBody, "LoanTerm",false)));
	    bainsert.addColumn(new columnInfo("LOANTERM").setColumnSourceType("DEFAULT").setColumnSouce(iLoanTerm));
	    // BUSINESSSUM and LOANSUM both take the same ApplySum field.
	    bainsert.addColumn(new columnInfo("BUSINESSSUM").setColumnSourceType("MESSAGE").setColumnSouce("ApplySum").setNull(false));
	    bainsert.addColumn(new columnInfo("LOANSUM").setColumnSourceType("MESSAGE").setColumnSouce("ApplySum").setNull(false));
	    bainsert.addColumn(new columnInfo("CTS_TASK_ID").setColumnSourceType("MESSAGE").setColumnSouce("ApplicationNo").setNull(false));
	    bainsert.addColumn(new columnInfo("LFX_REQ_ID").setColumnSourceType("MESSAGE").setColumnSouce("ApplicationNo").setNull(false));
	    bainsert.addColumn(new columnInfo("SALES_CHANNEL").setColumnSourceType("DEFAULT").setColumnSouce("01"));
	    bainsert.addColumn(new columnInfo("STATUS").setColumnSourceType("DEFAULT").setColumnSouce("001001"));
	    bainsert.addColumn(new columnInfo("FlowNo").setColumnSourceType("DEFAULT").setColumnSouce("PA0100"));
	    //初始化产品信息
	    this.initProductInfo(bainsert);
	    // Built after initProductInfo so the rate and repayment columns it appends are part of the
	    // INSERT.
	    bainsert.initExecSql();
	    this.executeTableInfo.add(bainsert);
	    
	    // The key generated for NEW_FLOW_TASK is also what execute() uses when it sets dealflag
	    // after a failed risk check.
	    tableInfo flowtask =  new tableInfo("INSERT_FLOW_TASK","FLOW_TASK");
	    flowtask.addColumn(new columnInfo("SerialNo").setColumnSourceType("SERIALNO").setColumnSouce("NEW_FLOW_TASK"));
	    flowtask.addColumn(new columnInfo("OBJECTNO").setColumnSourceType("SERIALNO").setColumnSouce("NEW_BUSINESS_APPLY"));
	    flowtask.addColumn(new columnInfo("OBJECTTYPE").setColumnSourceType("DEFAULT").setColumnSouce("PACBCreditApply"));
	    flowtask.addColumn(new columnInfo("FLOWNO").setColumnSourceType("DEFAULT").setColumnSouce("PA0100"));
	    flowtask.addColumn(new columnInfo("FLOWNAME").setColumnSourceType("DEFAULT").setColumnSouce("P2P电销新业务流程"));
	    flowtask.addColumn(new columnInfo("PHASENO").setColumnSourceType("DEFAULT").setColumnSouce("0015"));
	    flowtask.addColumn(new columnInfo("PHASENAME").setColumnSourceType("DEFAULT").setColumnSouce("预审池"));
	    flowtask.addColumn(new columnInfo("PHASETYPE").setColumnSourceType("DEFAULT").setColumnSouce("0300"));
	    flowtask.addColumn(new columnInfo("APPLYTYPE").setColumnSourceType("DEFAULT").setColumnSouce("PACBCreditApply"));
	    flowtask.addColumn(new columnInfo("USERID").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    flowtask.addColumn(new columnInfo("ORGID").setColumnSourceType("DEFAULT").setColumnSouce(orgId));
	    // Begin time is today's date with "/" separators, a space, then the current time with ":"
	    // separators.
	    flowtask.addColumn(new columnInfo("BEGINTIME").setColumnSourceType("DEFAULT").setColumnSouce(InterfaceHelper.getToday("/")+" "+InterfaceHelper.getNow(":")));
	    flowtask.initExecSql();
	    this.executeTableInfo.add(flowtask);
	    
	    // The flow object links the application to flow PA0100 as a PACBCreditApply. queryHasApply
	    // inspects its phase on later submissions from the same customer.
	    tableInfo flowObject =  new tableInfo("INSERT_FLOW_OBJECT","FLOW_OBJECT");
	    flowObject.addColumn(new columnInfo("OBJECTTYPE").setColumnSourceType("DEFAULT").setColumnSouce("PACBCreditApply"));
	    flowObject.addColumn(new columnInfo("OBJECTNO").setColumnSourceType("SERIALNO").setColumnSouce("NEW_BUSINESS_APPLY"));
	    flowObject.addColumn(new columnInfo("PHASETYPE").setColumnSourceType("DEFAULT").setColumnSouce("0300"));
	    flowObject.addColumn(new columnInfo("APPLYTYPE").setColumnSourceType("DEFAULT").setColumnSouce("PACBCreditApply"));
	    flowObject.addColumn(new columnInfo("FLOWNO").setColumnSourceType("DEFAULT").setColumnSouce("PA0100"));
	    flowObject.addColumn(new columnInfo("FLOWNAME").setColumnSourceType("DEFAULT").setColumnSouce("P2P电销新业务流程"));
	    flowObject.addColumn(new columnInfo("PHASENO").setColumnSourceType("DEFAULT").setColumnSouce("0015"));
	    flowObject.addColumn(new columnInfo("PHASENAME").setColumnSourceType("DEFAULT").setColumnSouce("预审等待池"));
	    flowObject.addColumn(new columnInfo("ORGID").setColumnSourceType("DEFAULT").setColumnSouce(orgId));
	    flowObject.addColumn(new columnInfo("ORGNAME").setColumnSourceType("DEFAULT").setColumnSouce(""));
	    flowObject.addColumn(new columnInfo("USERID").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    flowObject.addColumn(new columnInfo("USERNAME").setColumnSourceType("DEFAULT").setColumnSouce(""));
	    flowObject.addColumn(new columnInfo("INPUTDATE").setColumnSourceType("DEFAULT").setColumnSouce(InterfaceHelper.getToday("/")));
	    flowObject.initExecSql();
	    this.executeTableInfo.add(flowObject);
	    
	    String employType = this.getFieldStringValue(this.requestBody, "EmployType");
	    // EmployType is required. An exception here still comes before any write, because the
	    // tables built so far are only descriptions.
	    if(employType==null || "".equals(employType))
	    {
	    	throw new Exception("未录入客户职业信息");
	    }
	    else
	    {
	    	tableInfo customerwork = new tableInfo("INSERT_CUSTOMER_WORK","CUSTOMER_WORK");
	    	customerwork.addColumn(new columnInfo("SERIALNO").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_WORK"));
	    	customerwork.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO"));
	    	customerwork.addColumn(new columnInfo("WORKCORP").setColumnSourceType("MESSAGE").setColumnSouce("CompanyName"));
	    	// ServiceBegin follows the same rule as LiveBegin: optional, but exactly 8 characters
	    	// when present.
	    	String serviceBegin = this.getFieldStringValue(this.requestBody, "ServiceBegin");
	    	if(serviceBegin!=null)
	    	{
	    		if(serviceBegin.length()!=8)
				{
					throw new Exception("起始服务时间,格式错误，正确格式YYYYMMDD");
				}
	    		serviceBegin = to_char(serviceBegin);
	    	}
	    	customerwork.addColumn(new columnInfo("START_DATE").setColumnSourceType("DEFAULT").setColumnSouce(serviceBegin));
	    	customerwork.addColumn(new columnInfo("WORKADD").setColumnSourceType("MESSAGE").setColumnSouce("CompanyAddress"));
	    	customerwork.addColumn(new columnInfo("WorkTel").setColumnSourceType("MESSAGE").setColumnSouce("CompanyTel"));
	    	customerwork.addColumn(new columnInfo("CorpExtension").setColumnSourceType("MESSAGE").setColumnSouce("CompanyTelExt"));
	    	customerwork.addColumn(new columnInfo("PAYMENT_TYPE").setColumnSourceType("MESSAGE").setColumnSouce("PaySalaryType"));
	    	customerwork.addColumn(new columnInfo("PAYMENT_DAY").setColumnSourceType("MESSAGE").setColumnSouce("PaySalaryDay"));
	    	customerwork.addColumn(new columnInfo("UNIT_REGISTER_DATE").setColumnSourceType("DEFAULT").setColumnSouce(setupDate));
	    	customerwork.addColumn(new columnInfo("EMPLOYEETYPE").setColumnSourceType("DEFAULT").setColumnSouce(employType));
	    	customerwork.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    	customerwork.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
	    	customerwork.initExecSql();
	    	this.executeTableInfo.add(customerwork);
	    	  //   配偶信息
		    String messiage = this.getFieldStringValue(this.requestBody, "Marriage");
		    // The relation 0301 row is added only when Marriage equals MS0002. Its key is
		    // registered here so execute() generates it before binding.
		    if(messiage!=null&&"MS0002".equals(messiage))
		    {
		    	// Each relative row has its own key id on CUSTOMER_RELATIVE.CUSTOMERID, so two or
		    	// three relatives get distinct RELATIVEID values.
		    	this.serialnos.add(new serialno("MAIN_CUSTOMER_0301","CUSTOMER_RELATIVE","CUSTOMERID"));
		    	 tableInfo cr_0301 = new tableInfo("INSERT_CUSTOMER_WORK_0301","CUSTOMER_RELATIVE");
		    	 cr_0301.addColumn(new columnInfo("RELATIVEID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_0301"));
		    	 cr_0301.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO"));
		    	 cr_0301.addColumn(new columnInfo("RELATION").setColumnSourceType("DEFAULT").setColumnSouce("0301"));
		    	 cr_0301.addColumn(new columnInfo("RELATIVETYPE").setColumnSourceType("DEFAULT").setColumnSouce("4"));
		    	 cr_0301.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
		    	 cr_0301.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
		    	 cr_0301.addColumn(new columnInfo("FULLNAME").setColumnSourceType("MESSAGE").setColumnSouce("SpouseName"));
		    	 cr_0301.addColumn(new columnInfo("MOBILE_PHONE").setColumnSourceType("MESSAGE").setColumnSouce("SpouseMobile"));
		    	 cr_0301.addColumn(new columnInfo("MOBILE_PHONE1").setColumnSourceType("MESSAGE").setColumnSouce("SpouseOthersContactMethod"));
		    	 cr_0301.initExecSql();
		    	 this.executeTableInfo.add(cr_0301);
		    }
		    
		    //父母信息
		    String relativeName = this.getFieldStringValue(this.requestBody, "RelativeName");
		    // Added only when RelativeName is non-empty. Unlike the fixed 0301 and 0503 rows,
		    // RELATION comes from the request's RelativeType.
		    if(!"".equals(relativeName)&&relativeName!=null)
		    {
		    	this.serialnos.add(new serialno("MAIN_CUSTOMER_0303","CUSTOMER_RELATIVE","CUSTOMERID"));
		    	tableInfo cr_0303 = new tableInfo("INSERT_CUSTOMER_WORK_0303","CUSTOMER_RELATIVE");
		    	cr_0303.addColumn(new columnInfo("RELATIVEID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_0303"));
		    	cr_0303.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO"));
		    	cr_0303.addColumn(new columnInfo("RELATIVETYPE").setColumnSourceType("DEFAULT").setColumnSouce("1"));
		    	cr_0303.addColumn(new columnInfo("RELATION").setColumnSourceType("MESSAGE").setColumnSouce("RelativeType"));
		    	cr_0303.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
		    	cr_0303.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
		    	cr_0303.addColumn(new columnInfo("FULLNAME").setColumnSourceType("MESSAGE").setColumnSouce("RelativeName"));
		    	cr_0303.addColumn(new columnInfo("MOBILE_PHONE").setColumnSourceType("MESSAGE").setColumnSouce("RelativeMobile"));
		    	cr_0303.addColumn(new columnInfo("TELPHONE").setColumnSourceType("MESSAGE").setColumnSouce("RelativeTel"));
		    	cr_0303.initExecSql();
		    	this.executeTableInfo.add(cr_0303);
		    }
		    
		    //其他联系人
		     String othersContactsName = this.getFieldStringValue(this.requestBody, "OthersContactsName");
			 // Added only when OthersContactsName is non-empty; relation 0503 and relative type 3
			 // are fixed.
			 if(!"".equals(othersContactsName)&&othersContactsName!=null)
			 {
				 this.serialnos.add(new serialno("MAIN_CUSTOMER_0599","CUSTOMER_RELATIVE","CUSTOMERID"));
				 tableInfo cr_0599 = new tableInfo("INSERT_CUSTOMER_WORK_0599","CUSTOMER_RELATIVE");
				 cr_0599.addColumn(new columnInfo("RELATIVEID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_0599"));
				 cr_0599.addColumn(new columnInfo("CUSTOMERID").setColumnSourceType("SERIALNO").setColumnSouce("MAIN_CUSTOMER_INFO"));
				 cr_0599.addColumn(new columnInfo("RELATIVETYPE").setColumnSourceType("DEFAULT").setColumnSouce("3"));
				 cr_0599.addColumn(new columnInfo("RELATION").setColumnSourceType("DEFAULT").setColumnSouce("0503"));
				 cr_0599.addColumn(new columnInfo("CREATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
				 cr_0599.addColumn(new columnInfo("UPDATED_BY").setColumnSourceType("DEFAULT").setColumnSouce("OPS"));
				 cr_0599.addColumn(new columnInfo("FULLNAME").setColumnSourceType("MESSAGE").setColumnSouce("OthersContactsName"));
				 cr_0599.addColumn(new columnInfo("MOBILE_PHONE").setColumnSourceType("MESSAGE").setColumnSouce("OthersContactsMobile"));
				 cr_0599.addColumn(new columnInfo("TELPHONE").setColumnSourceType("MESSAGE").setColumnSouce("OthersContactsTel"));
				 cr_0599.initExecSql();
				 this.executeTableInfo.add(cr_0599);
			 }
	    }
	}
	
	@Override
	public void execute() throws Exception {
		 connection = this.getDBConnection();
		 // With auto-commit off, every statement in this request shares one transaction, and the
		 // commit at the end publishes them together.
		 connection.setAutoCommit(false);
		 // Runs before key generation because init() decides which keys (new customer, relatives)
		 // are needed.
		 init();
		// One generated value per registered key. A SERIALNO column whose id is in neither
		// serialnos nor the values init() stored would bind null.
		for(int i=0;i<this.serialnos.size();i++)
		{
			serialno s = this.serialnos.get(i);
			String sl = s.getSerialNo();
			this.commonSerialNo.put(s.serialnoId, sl);
			this.logger.debug("开始生成["+s+"]的流水号,流水号值["+sl+"]完成");
		}
		for(int i=0;i<this.executeTableInfo.size();i++)
		{
			// A fresh map per table, keyed by column name; tableInfo.execute reads it in column
			// order.
			HashMap<String, Object> tableValues = new HashMap<String, Object>();
			tableInfo table = this.executeTableInfo.get(i);
			this.logger.debug("开始执行导入配置["+table.tableId+"]");
			PreparedStatement psExecute = null;
			try
			{
				psExecute = table.initPreparedStatement(connection);
				for(int j=0;j<table.columns.size();j++)
				{
					columnInfo ci = table.columns.get(j);
					// SERIALNO looks up a generated or preset key, MESSAGE reads the request field
					// named by the source, and any other type binds the source object itself.
					if("SERIALNO".equals(ci.columnSourceType))
					{
						tableValues.put(ci.columnName, this.commonSerialNo.get(ci.getColumnSouce()));
					}
					else if("MESSAGE".equals(ci.columnSourceType))
					{
						tableValues.put(ci.columnName, this.getFieldValue(this.requestBody, String.valueOf(ci.getColumnSouce())));
					}
					else
					{
						tableValues.put(ci.columnName, ci.getColumnSouce());
					}	
				}
				// Binds parameters in the order initExecSql placed the placeholders.
				table.execute(psExecute, tableValues);
				psExecute.executeUpdate();
				this.logger.debug("导入配置["+table.tableId+"]完成");
			}
			finally
			{
				// Closes the statement even when binding or the update throws; the exception then
				// leaves execute() without reaching the commit.
				if(psExecute!=null)
				psExecute.close();
			}
			
		}
		
		//初始化申请信息
		//初始化申请金额和申请风险收取金额
		InitializePACBApplyFlow initApply = new InitializePACBApplyFlow();
		// Runs after the table loop so the new BUSINESS_APPLY row exists. It shares the same
		// connection, so it works inside the still-uncommitted transaction.
		initApply.UpdateApplyInfoByProduct("PACBCreditApply", this.commonSerialNo.get("NEW_BUSINESS_APPLY"), connection);
		initApply.initApplyFeeInfo("PACBCreditApply", this.commonSerialNo.get("NEW_BUSINESS_APPLY"), connection);
		ApplyRiskCheck arc = new ApplyRiskCheck();
		// The risk check gets a Transaction over the same connection and the new application
		// number, so it can read the rows just written.
		arc.init(new Transaction(connection), "PACBCreditApply", this.commonSerialNo.get("NEW_BUSINESS_APPLY"));
		arc.riskCheck();
		ArrayList<RiskCheckError>  riskCheckErrorArrayList = arc.getRiskCheckDetail();
		// checkResult becomes true if any detail has ErrorType "Must"; other types and null
		// details are ignored. Each Must message is appended after a "|". For example, Must
		// details A and B give "|A|B".
		boolean checkResult = false;
		String checkResultRemark="";
		for(int i=0;i<riskCheckErrorArrayList.size();i++)
		{
			RiskCheckError rce = riskCheckErrorArrayList.get(i);
			ArrayList<RiskCheckErrorDetail> rcedList = rce.RiskCheckErrorDetails;
			for(int j=0;j<rcedList.size();j++)
			{
				RiskCheckErrorDetail rced = rcedList.get(j);  
				if(rced!=null&&"Must".equals(rced.ErrorType))
				{
					checkResult = true;
					checkResultRemark+="|"+rced.ErrorDetail;
				}
			}
		}
		//如果校验不通过，停留在当前节点
		if(checkResult)
		{
			// Only the flow task created in this request is flagged; per the existing comment, the
			// application then stays at its current phase.
			String flowTaskSerialNo = this.commonSerialNo.get("NEW_FLOW_TASK");
			
			String updatesql="update flow_task set dealflag=? where serialno=?" ;
			PreparedStatement psUpdate = null;
			try
			{
				psUpdate = connection.prepareStatement(updatesql);
				// dealflag is bound as the string "1".
				InterfaceHelper.setPreparedStatement(psUpdate, new Object[]{"1",flowTaskSerialNo});
				psUpdate.executeUpdate();
			}
			finally
			{
				if(psUpdate!=null)psUpdate.close();
			}
			
		}
		// PreApproveResult is 9999 when any Must error was found and 0000 otherwise; RefusedReason
		// is empty when the check passed.
		InterfaceHelper.addField(this.responseBody, "PreApproveResult", (checkResult?"9999":"0000"),this.fieldClass);
		InterfaceHelper.addField(this.responseBody, "RefusedReason", checkResultRemark,this.fieldClass);
		InterfaceHelper.addField(this.responseBody, "CustomerID", this.commonSerialNo.get("MAIN_CUSTOMER_INFO"),this.fieldClass);
		InterfaceHelper.addField(this.responseBody, "ApplyNo", this.commonSerialNo.get("NEW_BUSINESS_APPLY"),this.fieldClass);
		// The transaction return code is 0000 even when pre-approval fails; the outcome is carried
		// by PreApproveResult. The commit comes last so every write above is published together.
		this.setRtnMessage("0000", "");
		connection.commit();
	}
	
	/**
	 * 初始化产品参数
	 * @param bainsert
	 * @throws Exception
	 */
	private final void  initProductInfo(tableInfo bainsert)throws Exception
	{
		// The product must exist in core_business_type with isinuse '1', otherwise error 200006.
		// An Acct_Business_Define row is optional: without one, no limit check runs and no rate or
		// repayment columns are added.
		String queryBusinessType = "select * from core_business_type where typeno=? and isinuse='1'";
		String queryBusinessDefine = "select * from Acct_Business_Define where typeno=?";
		String businessType = this.getFieldStringValue(this.requestBody, "ProductSubType");
		PreparedStatement 	psQueryBusinessType = null;
		PreparedStatement 	psQueryBusinessDefine = null;
		try
		{
			psQueryBusinessType = connection.prepareStatement(queryBusinessType);
			psQueryBusinessDefine = connection.prepareStatement(queryBusinessDefine);
			InterfaceHelper.setPreparedStatement(psQueryBusinessType, new Object[]{businessType});
			ResultSet rsQueryBusinessType = psQueryBusinessType.executeQuery();
			if(!rsQueryBusinessType.next())
				throw new SoapException(SoapErrorMessage.APPLY_ERROR_200006,businessType);
			rsQueryBusinessType.close();
			InterfaceHelper.setPreparedStatement(psQueryBusinessDefine, new Object[]{businessType});
			ResultSet rsQueryBusinessDefine = psQueryBusinessDefine.executeQuery();
			if(rsQueryBusinessDefine.next())
			{
				double dbMinLimit = rsQueryBusinessDefine.getInt("DBMinLimit");
				double dbMaxLimit = rsQueryBusinessDefine.getInt("DBMaxLimit");
				double businessSum = NumberUtils.toDouble(String.valueOf(this.getFieldValue(this.requestBody, "ApplySum")));
				if(businessSum<dbMinLimit||businessSum>dbMaxLimit)
				{
					throw new SoapException(SoapErrorMessage.APPLY_ERROR_200008, dbMinLimit,dbMaxLimit,businessSum);
				}
				String rateMode 		= rsQueryBusinessDefine.getString("RATEMODE");
				rsQueryBusinessDefine.getString("RATECODE");
				rsQueryBusinessDefine.getString("BASERATETYPE");
				rsQueryBusinessDefine.getString("RATEFLOATTYPE");
				rsQueryBusinessDefine.getString("RateAdjustType");
				double loanRate 		= rsQueryBusinessDefine.getDouble("LoanRate");
				//初始化利率相关信息
				bainsert.addColumn(new columnInfo("RATEMODE").setColumnSourceType("DEFAULT").setColumnSouce(rateMode));
				// The business rate comes from the product definition's LoanRate, while
				// RATEADJUSTTYPE is fixed at "7" regardless of the definition's RateAdjustType.
				bainsert.addColumn(new columnInfo("BUSINESSRATE").setColumnSourceType("DEFAULT").setColumnSouce(loanRate));
				bainsert.addColumn(new columnInfo("RATEADJUSTTYPE").setColumnSourceType("DEFAULT").setColumnSouce("7"));
				//初始化罚息利率相关信息
				rsQueryBusinessDefine.getString("FineRateMode");
				rsQueryBusinessDefine.getString("FineRateFloatType");
				rsQueryBusinessDefine.getString("FineRateFloat");
				rsQueryBusinessDefine.getString("FineRate");
				
				//初始化还款方式
				String returnPeriod = rsQueryBusinessDefine.getString("RETURNPERIOD");
				String repaymentMethod = rsQueryBusinessDefine.getString("REPAYMENTMETHOD");
				// Return period and repayment method are copied from the product definition as
				// DEFAULT columns, so they are bound as read.
				bainsert.addColumn(new columnInfo("RETURNPERIOD").setColumnSourceType("DEFAULT").setColumnSouce(returnPeriod));
				bainsert.addColumn(new columnInfo("REPAYMENTMETHOD").setColumnSourceType("DEFAULT").setColumnSouce(repaymentMethod));
				
			}
			rsQueryBusinessDefine.close();
			connection.commit();
			
		}
		finally
		{
			if(psQueryBusinessType!=null)psQueryBusinessType.close();
			if(psQueryBusinessDefine!=null)psQueryBusinessDefine.close();
		}
		
	}
	
	
	/**
	 * Splits at fixed positions, so eight characters ABCDEFGH become ABCD/EF/GH. Everything from
	 * index 6 onward goes into the last part, so a longer input keeps its extra characters. Fewer
	 * than six characters throws StringIndexOutOfBoundsException, and null throws
	 * NullPointerException.
	 */
	public String to_char(String dat)
	{
		String year = dat.substring(0, 4);
		String month = dat.substring(4, 6);
		String d = dat.substring(6);
		return year+"/"+month+"/"+d;
	}
	
	
	/**
	 * Returns the count from queryHasApply for this customer, or 0 if the query returns no row.
	 */
	private int checkCustomerApply(String customerId)throws Exception
	{
		PreparedStatement psQuery = null;
		int cnt = 0;
		try
		{
			psQuery = connection.prepareStatement(queryHasApply);
			psQuery.setString(1, customerId);
			ResultSet rsQuery = psQuery.executeQuery();
			if(rsQuery.next())
			{
				cnt = rsQuery.getInt(1);
			}
			rsQuery.close();
		}
		finally
		{
			if(psQuery!=null)
				psQuery.close();
		}
		return cnt;
	}
	
   
	/**
	 * After trimming, a 15-character id takes its date from positions 6–11 with "19" prefixed. An
	 * 18-character id takes positions 6–13. The date must pass checkDate, and only 18-character
	 * ids also go through checkPersonId. Any other length returns false; null throws
	 * NullPointerException.
	 */
	public static boolean CheckLisince(String ID)
    {
        String checkedValue;
        String dateValue;
        checkedValue = ID;
        checkedValue=checkedValue.trim();
        if ((checkedValue.length() == 15) || (checkedValue.length() == 18))
        	;
        else
        	return false;
        
        if (checkedValue.length()==15)
        	dateValue = "19"+checkedValue.substring(6,12);
        else if (checkedValue.length()==18)
        	dateValue = checkedValue.substring(6,14);
        else
        	return false;
        if (!checkDate(dateValue))
        	return false;
        
        if (checkedValue.length()==18)
            return checkPersonId(checkedValue);
        else
        	return true;
    }
       
    /**
     * Accepts 8 characters (date) or 14 (date plus time). Non-numeric parts throw
     * NumberFormatException rather than returning false. Years before 1900 are rejected.
     */
    public static boolean checkDate(String sDate)
    {
        // Indexed by month 1 to 12, with February allowed 29 days here; whether day 29 is valid in
        // that year is checked separately below.
        int[] maxDay=new int[]{0,31,29,31,30,31,30,31,31,30,31,30,31};
        int hour,miniute,second;
        int year,month,day;
        String checkedDate;
        checkedDate=sDate;
        checkedDate=checkedDate.trim();
        if (checkedDate.length()==8||checkedDate.length()==14)
        	;
        else
        	return false;
        year=Integer.parseInt(checkedDate.substring(0,4).trim());
        month=Integer.parseInt(checkedDate.substring(4,6).trim());
        day=Integer.parseInt(checkedDate.substring(6,8).trim());
        if (year<1900)
        	return false;
        if (month>=1 && month<=12)
        	;
        else
        	return false;
        if (day>maxDay[month]||day==0)
        	return false;
        // Day 29 of month 2 is rejected unless the year is divisible by 4, and it is also rejected
        // for years divisible by 100 but not by 400 (so 1900 fails).
        if (day==29 && month==2 && (year%4!=0||(year%100==0&&year%400!=0)))
        	return false;
        // The 14-character form also needs hour 0–23, minute 0–59 and second 0–59.
        if (checkedDate.length()==14)
        {
        	hour=Integer.parseInt(checkedDate.substring(8,10));
            miniute=Integer.parseInt(checkedDate.substring(10,12));
            second=Integer.parseInt(checkedDate.substring(12,14));
        
            if (hour>23||hour<0)
            	return false;
            if (miniute>59||miniute<0)
            	return false;
            if (second>59||second<0)
            	return false;
        }
        return true;
        
    }
    
    
    /**
     * Multiplies each character except the last, as a digit, by the weight at the same position
     * and sums them. The sum modulo 11 gives an index from 0 to 10 into the check table, and the
     * last character must equal that entry. A non-digit before the last character throws
     * NumberFormatException. The comparison is case-sensitive, so only an upper-case X can match
     * that entry.
     */
    public static boolean checkPersonId(String personId)
    {
        String[] strJiaoYan = { "1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2" };
        int[] intQuan = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4 ,2, 1};
        
        int intTemp = 0;
        for (int i = 0; i < personId.length()-1; i++)
        {
            intTemp += Integer.parseInt(personId.substring(i, i + 1)) * intQuan[i];
        }
        intTemp = intTemp % 11;
        
        return personId.substring(personId.length() - 1).equals(strJiaoYan[intTemp]);
    }
	/**
	 * Describes one table write. executeType defaults to INSERT, and the SQL text is fixed once
	 * initExecSql runs.
	 */
	class tableInfo
	{
		String tableId = "";
		String tableName= "";
		String executeType="INSERT";
		private String executeSql = "";
		ArrayList<columnInfo> columns = new ArrayList<columnInfo>();
		public tableInfo(String tableId,String tableName)
		{
			this.tableId = tableId;
			this.tableName = tableName;
		}
		public tableInfo(String tableId,String tableName,String executeType)
		{
			this.tableId = tableId;
			this.tableName = tableName;
			this.executeType = executeType;
		}
		public void addColumn(columnInfo ci)
		{
			this.columns.add(ci);
		}
		public void  initExecSql()
		{
			// INSERT example: table T with columns A, B gives "INSERT INTO T(A,B) values (?,?)".
			// The substring calls drop the leading comma.
			if(this.executeType.equals("INSERT"))
			{
				this.executeSql = "INSERT INTO "+this.tableName;
				String cl = "";
				String vs = "";
				for(int i=0;i<this.columns.size();i++)
				{
					cl+=","+this.columns.get(i).columnName;
					vs+=",?";
				}
				if(cl.length()>1)
					cl = cl.substring(1);
				if(vs.length()>1)
					vs = vs.substring(1);
				this.executeSql +="("+cl+") values ("+vs+")";
			}
			else if(this.executeType.equals("UPDATE"))
			{
				this.executeSql = "UPDATE "+this.tableName+" set ";
				String cl="";
				String w = " where 1=1 ";
				for(int i=0;i<this.columns.size();i++)
				{
					if(this.columns.get(i).isKey)
					{
						w+=" and "+this.columns.get(i).columnName+"=? ";
					}else{
						cl+=","+this.columns.get(i).columnName+"=?";
					}
				}
				if(cl.length()>1)
					cl = cl.substring(1);
				this.executeSql+=cl+w;
			}
		}
		
		public PreparedStatement initPreparedStatement(Connection connection) throws Exception
		{
			// The caller owns the returned statement and must close it.
			PreparedStatement psStat = connection.prepareStatement(this.executeSql);
			return psStat;
		}
		
		/**
		 * The parameter order must match initExecSql. INSERT binds every column in column order.
		 * UPDATE binds the non-key columns first and the key columns after them, matching SET
		 * before WHERE. A column missing from the map binds null.
		 */
		public void execute(PreparedStatement psStat ,AbstractMap<String, Object>  columnValue)throws Exception
		{
			//设置参数
			ArrayList<Object> keyValues = new ArrayList<Object>();
			ArrayList<Object> values = new ArrayList<Object>();
			for(int i=0;i<this.columns.size();i++)
			{
				columnInfo ci = this.columns.get(i);
				Object value = columnValue.get(ci.columnName);
				if("UPDATE".equals(this.executeType))
				{
					if(ci.isKey)
					{
						keyValues.add(value);
					}else{
						values.add(value);
					}
				}
				else
				{
					values.add(value);
				}
			}
			Object[] objValues = new Object[keyValues.size()+values.size()];
			for(int i=0;i<values.size();i++)
			{
			   objValues[i] = values.get(i);	
			}
			int curIndex = values.size();
			for(int i=0;i<keyValues.size();i++)
			{
				objValues[curIndex++] = keyValues.get(i);
			}
			InterfaceHelper.setPreparedStatement(psStat, objValues);
		}
		
	}
	/**
	 * Describes one column. execute() uses columnSourceType and columnSouce to choose the value,
	 * and isKey to place it in WHERE for UPDATE. The setters return this so definitions can be
	 * chained.
	 */
	class columnInfo
	{
		 String columnName="";
		 String columnDesc="";
		 boolean isKey = false;
		 String columnSourceType = "";
		 Object columnSouce = null;
		 boolean isNull = true;
		 Class columnType = String.class;
		/**
		 * @return the columnName
		 */
		public String getColumnName() {
			return columnName;
		}
		/**
		 * @param columnName the columnName to set
		 */
		public columnInfo setColumnName(String columnName) {
			this.columnName = columnName;
			return this;
		}
		
		public String getColumnSourceType() {
			return columnSourceType;
		}
		public columnInfo setColumnSourceType(String columnSourceType) {
			this.columnSourceType = columnSourceType;
			return this;
		}
		public Object getColumnSouce() {
			return columnSouce;
		}
		public columnInfo setColumnSouce(Object columnSouce) {
			this.columnSouce = columnSouce;
			return this;
		}
		public columnInfo(String columnName)
		{
			this.columnName = columnName;
		}
		/**
		 * @return the columnType
		 */
		public Class getColumnType() {
			return columnType;
		}
		/**
		 * @param columnType the columnType to set
		 */
		public columnInfo setColumnType(Class columnType) {
			this.columnType = columnType;
			return this;
		}
		/**
		 * @return the isKey
		 */
		public boolean isKey() {
			return isKey;
		}
		/**
		 * @param isKey the isKey to set
		 */
		public columnInfo setKey(boolean isKey) {
			this.isKey = isKey;
			return this;
		}
		/**
		 * @param columndesc the columndesc to set
		 */
		public columnInfo setColumnDesc(String columndesc) {
			this.columnDesc = columndesc;
			return this;
		}
		/**
		 * @return the columnDesc
		 */
		public String getColumnDesc() {
			return columnDesc;
		}
		/**
		 * @return the isNull
		 */
		public boolean isNull() {
			return isNull;
		}
		/**
		 * @param isNull the isNull to set
		 */
		public columnInfo setNull(boolean isNull) {
			this.isNull = isNull;
			return this;
		}
		
	}
	
	/**
	 * Pairs a key id used in commonSerialNo with the table and column passed to DBKeyHelp.
	 */
	class serialno
	{
		private String serialnoId="";
		private String tableName="";
		private String columnName="";
		public serialno(String serialnoId,String tableName,String columnName)
		{
			this.serialnoId = serialnoId;
			this.tableName = tableName;
			this.columnName = columnName;
		}
		
		/**
		 * execute() calls this once per registered key and stores the result under serialnoId.
		 */
		public String getSerialNo() throws Exception
		{
			String serialNo = DBKeyHelp.getSerialNo(tableName, columnName,  "yyyyMMdd",  "00000000",  new Date(),  null);
			return serialNo;
		}
	}
}

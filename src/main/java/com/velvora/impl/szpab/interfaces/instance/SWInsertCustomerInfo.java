/*
 * Saves a customer sent in an ESB request and ties it to a credit application or contract, or
 * removes one Business_Applicant row. execute hands the request to SaveCreditCustomerInfo. That
 * method validates fields against the code library through changeCodeTrance and reads single
 * values with queryString. It then inserts or updates customer, individual, enterprise, work,
 * finance, relation and applicant rows on the one connection held by trans. The outcome goes into
 * tx.constantsList as status, code and message, and SaveCreditCustomerInfo itself commits or rolls
 * back trans.conn.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Holds no fields, so each call depends only on the request, the ESB transaction and the database
 * transaction passed in.
 */
public class SWInsertCustomerInfo implements IExecuteUnit {
	
	/**
	 * Most failures inside SaveCreditCustomerInfo are caught there and turned into return keys on
	 * tx, so the response built from tx afterwards carries whatever status the save recorded.
	 */
	public CompositeData execute(CompositeData in, ESBTransaction tx, Transaction trans) throws Exception{		
		CompositeData outData = new CompositeData();
		SaveCreditCustomerInfo(in,tx,trans);
		return tx.getResponseCompositeData(null, trans.conn);
	}
	
	/**
	 * Runs one of three paths. With a relation other than 010 and an apply number, it deletes that
	 * Business_Applicant row. Otherwise, if the target application or contract exists, it finds
	 * the customer by certificate and inserts or updates the customer's rows. It then links the
	 * customer to the target according to the relation, commits and reports S/0000. A missing
	 * target reports F/2222 without writing. An InputDataException or any other exception rolls
	 * back and reports F/1111, so the method returns normally on those failures.
	 */
	public void SaveCreditCustomerInfo(CompositeData in, ESBTransaction tx, Transaction trans) throws Exception{
		//申明数据连接对象
		PreparedStatement psCustomer = null;
		// These five statements are declared outside the try blocks so that the inner finally can
		// close them whatever path was taken; they stay null if an exception occurs before they
		// are prepared.
		PreparedStatement psEnt = null;
		PreparedStatement psRlative = null;
		PreparedStatement psWork = null;
		PreparedStatement psFinance = null;
		
		//渠道代码
		String SChanlCode = DataConvert.toString((String)ESBInstance.getValue(in,"CHANNEL_CODE"));
		//客户经理UM号
		String SSysUMNo = DataConvert.toString((String)ESBInstance.getValue(in,"CUST_MANAGER_UM_NO"));
		//对象类型
		String SObjectType = DataConvert.toString((String)ESBInstance.getValue(in,"OBJECT_TYPE"));
		//对象编号
		String SObjectNo = DataConvert.toString((String)ESBInstance.getValue(in,"SEQ_NO"));
		//关联关系
		String SRelateRel = DataConvert.toString((String)ESBInstance.getValue(in,"RELATE_RELATION"));
		//申请流水号，关联关系不为010时，用于删除对应的申请人记录
		String SApplyNo = DataConvert.toString((String)ESBInstance.getValue(in,"APPLY_SEQ_NO"));
		// Validation failures throw InputDataException and other errors throw plain exceptions;
		// both are caught at the end of this try, which rolls back and writes the failure keys
		// instead of propagating.
		try {
			//必输项校验
			if("".equals(SChanlCode)){
				throw new InputDataException("渠道代码不能为空");
			}
			
			if("".equals(SSysUMNo)){
				throw new InputDataException("客户经理UM号不能为空");
			}
			if("".equals(SObjectType)){
				throw new InputDataException("对象类型不能为空");
			}
			if("".equals(SObjectNo)){
				throw new InputDataException("对象编号不能为空");
			}
			if("".equals(SRelateRel)){
				throw new InputDataException("关联关系不能为空");
			}else if(!"010".equals(SRelateRel)&&changeCodeTrance(trans,"ApplicantType",SRelateRel)){
				throw new InputDataException("关联关系无此代码项");
			}
			
			//对于删除操作
			if(!"010".equals(SRelateRel)&&!"".equals(SApplyNo)){
				PreparedStatement psDelete = trans.conn.prepareStatement("Delete From Business_Applicant Where SerialNo = ?");
				psDelete.setString(1, SApplyNo);
				int deleted = psDelete.executeUpdate();
				psDelete.close();
				// Example: deleting an existing serial gives deleted = 1, which commits and
				// reports S/0000; a serial with no row gives 0, and the exception below reaches
				// the InputDataException handler, which rolls back and reports F/1111.
				if(deleted>0){
					
					trans.conn.commit();
					
					this.esbTransactionPut(tx,"保存成功","S","0000");
					
				}else{
					
					throw new InputDataException("此保证人、共同借款人记录不存在，不能删除");
					
				}
			}else{
			
				//用户信息
				ASUser asu = new ASUser(SSysUMNo,trans);
				//业务日期
				String sTodayDate = SystemConfig.getBusinessDate();
				// Declared at this level and filled once the target record is known to exist; the
				// update of the target row near the end reads them.
				String sClientName = "";
				String sClientType = "";
				//业务对象表
				String sSql = "";
				// Only two object types are accepted, each mapped to the table whose SerialNo must
				// match the object number; any other value is rejected as an input error.
				if("SWCreditApply".equals(SObjectType))//借款申请
					sSql = "select 1 from business_apply where SerialNo = ?";
				else if("SWContractApply".equals(SObjectType)){//合同对象
					sSql = "select 1 from business_contract where SerialNo = ?";
				}else{
					throw new InputDataException("传入对象类型："+"'"+SObjectType+"' 不存在");
				}
				// queryString returns null when no row matches, which sends control to the F/2222
				// branch at the end; by then no insert, update or delete has run in this method,
				// so that branch issues no rollback.
				if(queryString(trans, sSql, SObjectNo)!=null){
					
					//客户类型
					sClientType = DataConvert.toString((String)ESBInstance.getValue(in,"CLIENT_TYPE"));
						
					//客户名称
					sClientName = DataConvert.toString((String)ESBInstance.getValue(in,"CLIENT_NAME"));
					//证件类型
					String SCertType = DataConvert.toString((String)ESBInstance.getValue(in,"GLOBAL_TYPE"));
					//证件号码
					String SCertNo = DataConvert.toString((String)ESBInstance.getValue(in,"GLOBAL_ID"));
					//性别
					String SGlobalSex = DataConvert.toString((String)ESBInstance.getValue(in,"SEX"));
					//生日
					String SBirthday = DataConvert.toString((String)ESBInstance.getValue(in,"BIRTH_DATE"));
					// An eight-character birthday is passed through DateTools.turnEsbDate; any
					// other length is kept as sent and judged by checkDate below.
					if(SBirthday.length()==8)
						SBirthday = DateTools.turnEsbDate(SBirthday);
					// The client fields are checked only after the target record is known to
					// exist, so a missing target is reported as F/2222 even when these fields are
					// empty.
					if("".equals(sClientType)){
						throw new InputDataException("客户类型不能为空");
					}
					if("".equals(sClientName)){
						throw new InputDataException("客户名称不能为空");
					}
					if("".equals(SCertType)){
						throw new InputDataException("证件类型不能为空");
					}
					if("".equals(SCertNo)){
						throw new InputDataException("证件号码不能为空");
					}
					// Type and certificate type were already required to be non-empty, so these
					// lookups always run; a code absent from code_library or not marked in use
					// fails.
					if(changeCodeTrance(trans,"CustomerType",sClientType)){
						throw new InputDataException("客户类型无此代码项");
					}	
					if(changeCodeTrance(trans,"CertType",SCertType)){
						throw new InputDataException("证件类型无此代码项");
					}
					// checkDate returns true for a malformed value; an empty birthday returns
					// false, so the birthday stays optional.
					if(checkDate(SBirthday)){
						throw new InputDataException("生日格式不正确,请输入有效的日期格式yyyy/mm/dd");
					}
					
					//获取客户号
					String sCustomerID = "";
			    	// Types 03 and 04 are individuals and need a certificate type starting with
			    	// Ind; they are looked up in Ind_Info. Type 05 needs a type starting with Ent
			    	// and is looked up in Customer_Info. An empty result after conversion means no
			    	// such customer yet, which later selects the insert path.
			    	if("03".equals(sClientType)||"04".equals(sClientType)){
			    		if(!SCertType.startsWith("Ind")){
			    			throw new InputDataException("证件类型与客户类型不匹配");
						}
			    		sCustomerID = DataConvert.toString(queryString(trans, "select CustomerID from Ind_Info where CertType = ? and CertID = ?", SCertType, SCertNo));
			    	}else if("05".equals(sClientType)){
			    		if(!SCertType.startsWith("Ent")){
			    			throw new InputDataException("证件类型与客户类型不匹配");
						}
			    		sCustomerID = DataConvert.toString(queryString(trans, "select CustomerID from Customer_Info where CertType = ? and CertID = ?", SCertType, SCertNo));
			    	}else{
			    		// A plain Exception here, unlike InputDataException, goes to the generic
			    		// handler, which also prints the stack trace; the reported code is the
			    		// same 1111.
			    		throw new Exception("该对象对应客户的客户类型："+"'"+sClientType+"' 不符查询条件");
			    	}
			    	
			    	// This inner try adds printing and a finally clause: errors are printed and
			    	// rethrown to the outer handlers, while the finally refreshes the target
			    	// record and closes the shared statements before the commit or rollback
			    	// outside.
			    	try {
			    		//个人信息
			    		String SNationalityName = DataConvert.toString((String)ESBInstance.getValue(in,"NATIONALITY_NAME"));
			    		String SStatusCode = DataConvert.toString((String)ESBInstance.getValue(in,"STATUS_CODE1"));
			    		String SCencusAddress = DataConvert.toString((String)ESBInstance.getValue(in,"CENSUS_ADDRESS"));
			    		String SLocalCitizen = DataConvert.toString((String)ESBInstance.getValue(in,"IS_LOCAL_CITIZEN"));
			    		String SEducation = DataConvert.toString((String)ESBInstance.getValue(in,"EDUCATION"));
			    		//工作信息
			    		String SCompanyName = DataConvert.toString((String)ESBInstance.getValue(in,"COMPANY_NAME"));
			    		String SUnitKind = DataConvert.toString((String)ESBInstance.getValue(in,"UNITKIND"));
			    		String SEmployeeType = DataConvert.toString((String)ESBInstance.getValue(in,"TYPE"));
			    		// Work figures arrive as strings and go through DataConvert.toInt, unlike
			    		// the money fields below, which arrive as Double objects.
			    		int SCompanySetupTerm = DataConvert.toInt((String)ESBInstance.getValue(in,"COMPANY_SETUP_TERM"));
			    		int SWorkYear = DataConvert.toInt((String)ESBInstance.getValue(in,"WORK_YEAR"));
			    		//联系方式
			    		String SMobileTelephone = DataConvert.toString((String)ESBInstance.getValue(in,"MOBILE"));
			    		String SFirstEMail = DataConvert.toString((String)ESBInstance.getValue(in,"MAIL_FIRST_TYPE1"));
			    		String SEMailAdd = DataConvert.toString((String)ESBInstance.getValue(in,"EMAIL"));
			    		//家庭财务
			    		int SPropertysetes = DataConvert.toInt((String)ESBInstance.getValue(in,"LOCAL_HOUSE_NUM"));
			    		String SLocalYear = DataConvert.toString((String)ESBInstance.getValue(in,"LOCAL_YEAR"));
			    		String SFamilyStatus = DataConvert.toString((String)ESBInstance.getValue(in,"RESIDENT"));
			    		String SFamilyAdd = DataConvert.toString((String)ESBInstance.getValue(in,"HOME_ADDRESS"));
			    		// A missing amount becomes 0. A present value must be a Double object; any
			    		// other type raises ClassCastException, which ends in the generic handler
			    		// with F/1111.
			    		double SMonthCashOut = ESBInstance.getValue(in,"FAMILY_MONTH_CASH_OUT")==null?0:((Double)ESBInstance.getValue(in,"FAMILY_MONTH_CASH_OUT")).doubleValue();
			    		double SMonthIncome = ESBInstance.getValue(in,"MON_INCOME")==null?0:((Double)ESBInstance.getValue(in,"MON_INCOME")).doubleValue();
			    		double SFamilyAsset = ESBInstance.getValue(in,"FAMILY_ASSET")==null?0:((Double)ESBInstance.getValue(in,"FAMILY_ASSET")).doubleValue();
			    		
			    		//企业信息
			    		String SReCertType = DataConvert.toString((String)ESBInstance.getValue(in,"GLOBAL_TYPE_NAME"));
			    		String SReClientName = DataConvert.toString((String)ESBInstance.getValue(in,"RE_CLIENT_NAME"));
			    		double SAnnualIncome = ESBInstance.getValue(in,"ANNUAL_INCOME")==null?0:((Double)ESBInstance.getValue(in,"ANNUAL_INCOME")).doubleValue();
			    		String SSignDateTime = DataConvert.toString((String)ESBInstance.getValue(in,"SIGN_DATE_TIME"));
			    		// Eight-character dates here and below are passed through
			    		// DateTools.turnEsbDate; of these only the sign date is validated, after
			    		// all fields are read.
			    		if(SSignDateTime.length()==8)
			    			SSignDateTime = DateTools.turnEsbDate(SSignDateTime);
			    		String SStatus = DataConvert.toString((String)ESBInstance.getValue(in,"STATUS"));
			    		double SNetAssets = ESBInstance.getValue(in,"NET_ASSET")==null?0:((Double)ESBInstance.getValue(in,"NET_ASSET")).doubleValue();
			    		String STaxNo = DataConvert.toString((String)ESBInstance.getValue(in,"COUNTRY_TAX_NO"));
			    		String SIndustryType = DataConvert.toString((String)ESBInstance.getValue(in,"INTERNAL_INDUSTRY_TYPE"));
			    		String SRegisterAdd = DataConvert.toString((String)ESBInstance.getValue(in,"COMPANY_ADDRESS"));
			    		// With GLOBAL_ID1 below, this holds an enterprise certificate number:
			    		// Ent01 uses GLOBAL_ID1 and Ent02 uses COMMERCIAL_NO. For a corporate
			    		// customer one of them is replaced by the customer's own certificate
			    		// number.
			    		String ssbzz_no = DataConvert.toString((String)ESBInstance.getValue(in,"COMMERCIAL_NO"));
			    		String sLicenseMaturity = DataConvert.toString((String)ESBInstance.getValue(in,"LICENSE_EXPIRY_DATE"));
						if(sLicenseMaturity.length()==8)
							sLicenseMaturity = DateTools.turnEsbDate(sLicenseMaturity);
						
			    		double SRegisterCapital = ESBInstance.getValue(in,"REGISTRATION_CAPITAL")==null?0:((Double)ESBInstance.getValue(in,"REGISTRATION_CAPITAL")).doubleValue();
			    		String SCorpID_NO = DataConvert.toString((String)ESBInstance.getValue(in,"CITY_TAX_NO"));
			    		String SMostBusiness = DataConvert.toString((String)ESBInstance.getValue(in,"BUSINESS_RANGE2"));
			    		String SOfficeAddress = DataConvert.toString((String)ESBInstance.getValue(in,"ADDRESS"));
			    		String SRemark = DataConvert.toString((String)ESBInstance.getValue(in,"REMARK"));
			    		String SCorpID = DataConvert.toString((String)ESBInstance.getValue(in,"GLOBAL_ID1"));
			    		String SOrgType = DataConvert.toString((String)ESBInstance.getValue(in,"CORP_TYPE"));
			    		String SCorpScope = DataConvert.toString((String)ESBInstance.getValue(in,"CORP_SIZE"));
			    		String SSetupDate = DataConvert.toString((String)ESBInstance.getValue(in,"DATE_TIME"));
			    		if(SSetupDate.length()==8)
			    			SSetupDate = DateTools.turnEsbDate(SSetupDate);
			    		String SRCCurrency = DataConvert.toString((String)ESBInstance.getValue(in,"REGISTRATION_CAPITAL_CCY"));
			    		String SPCCurrency = DataConvert.toString((String)ESBInstance.getValue(in,"ACTUAL_CAPITAL_CCY"));
			    		double SPaiclupCapital = ESBInstance.getValue(in,"ACTUAL_CAPITAL")==null?0:((Double)ESBInstance.getValue(in,"ACTUAL_CAPITAL")).doubleValue();    		
			    		String SCreditLevel = DataConvert.toString((String)ESBInstance.getValue(in,"CLASS_LEVEL"));
			    		String SEvaluateDate = DataConvert.toString((String)ESBInstance.getValue(in,"CLASS_LEVEL_DATE"));
			    		if(SEvaluateDate.length()==8)
			    			SEvaluateDate = DateTools.turnEsbDate(SEvaluateDate);
			    		String SWorkfieldFee = DataConvert.toString((String)ESBInstance.getValue(in,"OPERATE_FIELD_OWNERSHIP_TYPE"));
			    		String SOfficeTel = DataConvert.toString((String)ESBInstance.getValue(in,"PHONE_NO1"));
			    		String SCopZone = DataConvert.toString((String)ESBInstance.getValue(in,"AREA_NO1"));  	
			    		String SCorpArea = DataConvert.toString((String)ESBInstance.getValue(in,"PHONE_AREA_NO"));
			    		String SWorkTel = DataConvert.toString((String)ESBInstance.getValue(in,"PHONE_NO2"));
			    		String SCopExtension = DataConvert.toString((String)ESBInstance.getValue(in,"EXTENSION_NO"));  	
			    		// The employee count must arrive as an Integer object when present; a
			    		// missing value becomes 0.
			    		int SEmployeeNumber = ESBInstance.getValue(in,"EMPLOYEE_NUM1")==null?0:((Integer)ESBInstance.getValue(in,"EMPLOYEE_NUM1")).intValue();
			    		String SAccountDate = DataConvert.toString((String)ESBInstance.getValue(in,"ACCT_OPEN_DATE"));
			    		if(SAccountDate.length()==8)
			    			SAccountDate = DateTools.turnEsbDate(SAccountDate);
			    		String sTerm = DataConvert.toString((String)ESBInstance.getValue(in,"TERM"));
			    		String sWorkTerm = DataConvert.toString((String)ESBInstance.getValue(in,"WORK_TERM"));  	
			    		double sTotalAsset = ESBInstance.getValue(in,"TOTAL_ASSET")==null?0:((Double)ESBInstance.getValue(in,"TOTAL_ASSET")).doubleValue();
			    		String sPartnerTerm = DataConvert.toString((String)ESBInstance.getValue(in,"PARTNER_TERM"));  	
			    		double sTotalAnnualIncome = ESBInstance.getValue(in,"TOTAL_ANNUAL_INCOME")==null?0:((Double)ESBInstance.getValue(in,"TOTAL_ANNUAL_INCOME")).doubleValue();
			    		double sPaidAmt = ESBInstance.getValue(in,"PAID_AMT")==null?0:((Double)ESBInstance.getValue(in,"PAID_AMT")).doubleValue();  	
			    		double sAssureBalance = ESBInstance.getValue(in,"ASSURE_BALANCE")==null?0:((Double)ESBInstance.getValue(in,"ASSURE_BALANCE")).doubleValue();
						// Checked before any statement is prepared, so a bad sign date fails
						// without writing; an empty sign date passes because checkDate returns
						// false for empty input.
						if(checkDate(SSignDateTime)){
							throw new InputDataException("营业执照登记日不正确,请输入有效的日期格式yyyy/mm/dd");
						}
						
						//预编译insert语句
						PreparedStatement ps = psCustomer = trans.conn.prepareStatement("insert into Customer_Info(CustomerID,CustomerName,CustomerType,CertType,CertID,InputOrgID,InputUserID,InputDate,Status)values(?,?,?,?,?,?,?,?,?)");
						PreparedStatement ps1 = psEnt = trans.conn.prepareStatement("insert into Ent_Info(CustomerID,EnterpriseName,AnnualIncome,LicenseDate,RegistrationStatus,NetasSets,TaxNo,IndustryType,RegisterAdd,LicenseNo,LicenseMaturity,RegisterCapital,TaxNo1,MostBusiness,OfficeAdd,Remark,CorpID,InputUserID,InputOrgID,InputDate,UpdateUserID,UpdateOrgID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

						PreparedStatement ps2 = psRlative = trans.conn.prepareStatement("insert into Customer_Relative(CustomerID,RelativeID,RelationShip,SerialNo,InputUserID,InputOrgID,InputDate,UpdateDate) values(?,?,?,?,?,?,?,?)");
						PreparedStatement ps3 = psWork = trans.conn.prepareStatement("insert into Customer_Work(SerialNo,ObjectType,ObjectNo,CustomerID,WorkCorp,UnitKind,EmployeeType,IndustryAge,AllWorkYear) values(?,?,?,?,?,?,?,?,?)");
						PreparedStatement ps4 = psFinance = trans.conn.prepareStatement("insert into Customer_Finance(SerialNo,ObjectType,ObjectNo,CustomerID,MobileTelephone,FirstEMail,EMailAdd,PropertySetes,LocalYear,FamilyStatus,FamilyAdd,MonthCashOut,MonthIncome,FamilyAsset,OperateYears,OwnerWorkYears,OwnerFamilyAsset,CommperateYears,YearInCome,CreditRepayAmt,CreditVouchBalance) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
										
						//客户不存在时，新增客户信息
						if("".equals(sCustomerID)){
							// An empty lookup result means a new customer: a fresh CustomerID is
							// drawn from DBFunction.getSerialNo for CUSTOMER_INFO and used for the
							// customer's own rows below.
							sCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", trans);
							ps.setString(1, sCustomerID);
							ps.setString(2, sClientName);
							ps.setString(3, sClientType);
							ps.setString(4, SCertType);
							ps.setString(5, SCertNo);
							// Input org and user come from the ASUser built from the manager's UM
							// number, and the input date is the business date from SystemConfig.
							ps.setString(6, asu.OrgID);
							ps.setString(7, asu.UserID);
							ps.setString(8, sTodayDate);
							ps.setString(9, "1");
							ps.execute();
							
							// For a new individual the rows follow in this order: Ind_Info,
							// Customer_Work, Customer_Finance, then, when a related enterprise
							// type is sent, that enterprise and a 0602 relation row.
							if("03".equals(sClientType)||"04".equals(sClientType)){
								// Unlike the five shared statements, this one is prepared locally
								// and closed right after its single run.
								PreparedStatement ps5 = trans.conn.prepareStatement("insert into Ind_Info(CustomerID,Fullname,CertType,CertID,Sex,Birthday,Country,Marriage,NativeAdd,NativePlaceFlag,EduExperience,InputUserID,InputOrgID,InputDate,UpdateUserID,UpdateOrgID,UpdateDate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
								ps5.setString(1, sCustomerID);
								ps5.setString(2, sClientName);
								ps5.setString(3, SCertType);
								ps5.setString(4, SCertNo);
								ps5.setString(5, SGlobalSex);
								ps5.setString(6, SBirthday);
								ps5.setString(7, SNationalityName);
								ps5.setString(8, SStatusCode);
								ps5.setString(9, SCencusAddress);
								ps5.setString(10, SLocalCitizen);
								ps5.setString(11, SEducation);
								ps5.setString(12, asu.UserID);
								ps5.setString(13, asu.OrgID);
								ps5.setString(14, sTodayDate);
								ps5.setString(15, asu.UserID);
								ps5.setString(16, asu.OrgID);
								ps5.setString(17, sTodayDate);
								ps5.execute();
								ps5.close();
								
								//----------------------------------------------------客户工作信息
								ps3.setString(1, DBFunction.getSerialNo("Customer_Work","SerialNo",trans));
								// Work and finance rows are keyed by object type and number as
								// well as customer, so one customer can hold a separate row for
								// each application or contract.
								ps3.setString(2, SObjectType);
								ps3.setString(3, SObjectNo);
								ps3.setString(4, sCustomerID);
								ps3.setString(5, SCompanyName);
								ps3.setString(6, SUnitKind);
								ps3.setString(7, SEmployeeType);
								ps3.setInt(8, SCompanySetupTerm);
								ps3.setInt(9, SWorkYear);
								ps3.executeUpdate();
								//----------------------------------------------------客户财务
								ps4.setString(1, DBFunction.getSerialNo("Customer_Finance","SerialNo",trans));
								// The finance row stores the same values that the corporate path
								// writes into Ent_Info positions 40 to 46: the three term fields,
								// total asset, annual income, paid amount and guarantee balance.
								ps4.setString(2, SObjectType);
								ps4.setString(3, SObjectNo);
								ps4.setString(4, sCustomerID);
								ps4.setString(5, SMobileTelephone);
								ps4.setString(6, SFirstEMail);
								ps4.setString(7, SEMailAdd);
								ps4.setInt(8, SPropertysetes);
								ps4.setString(9, SLocalYear);
								ps4.setString(10, SFamilyStatus);
								ps4.setString(11, SFamilyAdd);
								ps4.setDouble(12, SMonthCashOut);
								ps4.setDouble(13, SMonthIncome);
								ps4.setDouble(14, SFamilyAsset);
								ps4.setString(15, sTerm);
								ps4.setString(16, sWorkTerm);
								ps4.setDouble(17, sTotalAsset);
								ps4.setString(18, sPartnerTerm);
								ps4.setDouble(19, sTotalAnnualIncome);
								ps4.setDouble(20, sPaidAmt);
								ps4.setDouble(21, sAssureBalance);
								ps4.executeUpdate();
								//如果经营实体证件类型存在,则保存到企业信息表
								if(!"".equals(SReCertType)){
									// reCorpID is the related enterprise's certificate number
									// chosen by its type: Ent01 takes GLOBAL_ID1 and Ent02 takes
									// COMMERCIAL_NO; another type stops the save with an input
									// error, and the outer handler rolls back everything written
									// so far.
									String reCorpID = "";
									if("Ent01".equals(SReCertType)){
										reCorpID = SCorpID;
									}else if("Ent02".equals(SReCertType)){
										reCorpID = ssbzz_no;
									}else{
										throw new InputDataException("经营实体信息证件类型："+"'"+SReCertType+"' 有误");
									}
									// Looks for an enterprise customer with that certificate in
									// Customer_Info; a match is updated in place, otherwise a new
									// type 05 customer and its Ent_Info row are inserted.
									String sReCustomerID = DataConvert.toString(queryString(trans, "select CustomerID from Customer_Info where CertType=? and CertID=?", SReCertType, reCorpID));
									//如果该客户已存在,则更新表中信息
									if(!"".equals(sReCustomerID)){
										// The update rewrites name and certificate in
										// Customer_Info and the listed enterprise fields in
										// Ent_Info, leaving input user, org and dates as stored.
										PreparedStatement pstmt = trans.conn.prepareStatement("update Customer_Info set CustomerName = ?,CertType = ?,CertID = ? where CustomerID = ?");
										pstmt.setString(1, SReClientName);
										pstmt.setString(2, SReCertType);
										pstmt.setString(3, reCorpID);
										pstmt.setString(4, sReCustomerID);
										pstmt.executeUpdate();
										pstmt.close();
										
										pstmt = trans.conn.prepareStatement("update Ent_Info set EnterpriseName = ?,AnnualIncome = ?,LicenseDate = ?,RegistrationStatus = ?,NetasSets = ?,TaxNo = ?,IndustryType = ?,RegisterAdd = ?,LicenseNo = ?,LicenseMaturity = ?,RegisterCapital = ?,TaxNo1 = ?,MostBusiness = ?,OfficeAdd = ?,Remark = ?,CorpID = ? where CustomerID = ?");
										pstmt.setString(1, SReClientName);
										pstmt.setDouble(2, SAnnualIncome);
										pstmt.setString(3, SSignDateTime);
										pstmt.setString(4, SStatus);
										pstmt.setDouble(5, SNetAssets);
										pstmt.setString(6, STaxNo);
										pstmt.setString(7, SIndustryType);
										pstmt.setString(8, SRegisterAdd);
										pstmt.setString(9, ssbzz_no);
										pstmt.setString(10, sLicenseMaturity);
										pstmt.setDouble(11, SRegisterCapital);
										pstmt.setString(12, SCorpID_NO);
										pstmt.setString(13, SMostBusiness);
										pstmt.setString(14, SOfficeAddress);
										pstmt.setString(15, SRemark);
										pstmt.setString(16, SCorpID);
										pstmt.setString(17, sReCustomerID);
										pstmt.executeUpdate();
										pstmt.close();
									}else{//如果未存在,则插入一条信息
										// ps already ran once for the new individual; all nine
										// parameters are rebound here so the enterprise row gets
										// its own new CustomerID.
										sReCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", trans);
										ps.setString(1, sReCustomerID);
										ps.setString(2, SReClientName);
										ps.setString(3, "05"); //企业类型，客户库企业代码为05
										ps.setString(4, SReCertType);
										ps.setString(5, reCorpID);
										ps.setString(6, asu.OrgID);
										ps.setString(7, asu.UserID);
										ps.setString(8, sTodayDate);
										ps.setString(9, "1");
										ps.execute();
										
										// Ent_Info for a related enterprise uses the 23-column
										// form, without the organisation, contact and finance
										// columns that a type 05 customer gets.
										ps1.setString(1, sReCustomerID);
										ps1.setString(2, SReClientName);
										ps1.setDouble(3, SAnnualIncome);
										ps1.setString(4, SSignDateTime);
										ps1.setString(5, SStatus);
										ps1.setDouble(6, SNetAssets);
										ps1.setString(7, STaxNo);
										ps1.setString(8, SIndustryType);
										ps1.setString(9, SRegisterAdd);
										ps1.setString(10, ssbzz_no);
										ps1.setString(11, sLicenseMaturity);
										ps1.setDouble(12, SRegisterCapital);
										ps1.setString(13, SCorpID_NO);
										ps1.setString(14, SMostBusiness);
										ps1.setString(15, SOfficeAddress);
										ps1.setString(16, SRemark);
										ps1.setString(17, SCorpID);
										ps1.setString(18, asu.UserID);
										ps1.setString(19, asu.OrgID);
										ps1.setString(20, sTodayDate);
										ps1.setString(21, asu.UserID);
										ps1.setString(22, asu.OrgID);
										ps1.setString(23, sTodayDate);
										ps1.execute();
									}
									//插入客户关联信息表						
									String sSerialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE","SerialNo",trans);
									//客户编号
									ps2.setString(1, sCustomerID);
									//关联客户编号
									ps2.setString(2, sReCustomerID);
									//关联关系
									ps2.setString(3, "0602");
									//流水号
									ps2.setString(4, sSerialNo);
									//输入人/输入机构/输入时间/更新日期
									ps2.setString(5, asu.UserID);
									ps2.setString(6, asu.OrgID);
									ps2.setString(7, sTodayDate);
									ps2.setString(8, sTodayDate);
									// Links the new individual to the enterprise with relationship
									// 0602, whether the enterprise was found or inserted.
									ps2.execute();
								}
							}else if("05".equals(sClientType)){//对公客户
								// For a corporate customer its own certificate number replaces one
								// enterprise identifier: Ent01 overwrites GLOBAL_ID1, stored as
								// CorpID, and Ent02 overwrites COMMERCIAL_NO, stored as LicenseNo.
								// Other Ent types passed the prefix check but are rejected here,
								// after the Customer_Info insert, which the outer handler then
								// rolls back.
								if("Ent01".equals(SCertType)){
									SCorpID = SCertNo;
								}else if("Ent02".equals(SCertType)){
									ssbzz_no = SCertNo;
								}else{
									throw new InputDataException("法人客户证件类型："+"'"+SCertType+"' 有误");
								}
								// The 46-column form of Ent_Info. EnterpriseName and the other
								// enterprise values are bound from the same request fields used
								// for a related enterprise, such as RE_CLIENT_NAME, while
								// Customer_Info above received CLIENT_NAME.
								PreparedStatement ps5 = trans.conn.prepareStatement("insert into Ent_Info(CustomerID,EnterpriseName,AnnualIncome,LicenseDate,RegistrationStatus,NetasSets,TaxNo,IndustryType,RegisterAdd,LicenseNo,LicenseMaturity,RegisterCapital,TaxNo1,MostBusiness,OfficeAdd,Remark,CorpID,OrgType,Scopenew,SetupDate,RCCurrency,PCCurrency,PaiclupCapital,CreditLevel,EvaluateDate,WorkfieldFee,OfficeTel,CorpZone,CorpArea,WorkTel,CorpExtension,EmployeeNumber,AccountDate,InputUserID,InputOrgID,InputDate,UpdateUserID,UpdateOrgID,UpdateDate,OperateYears,OwnerWorkYears,OwnerFamilyAsset,CommperateYears,YearInCome,CreditRepayAmt,CreditVouchBalance) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
								ps5.setString(1, sCustomerID);
								ps5.setString(2, SReClientName);
								ps5.setDouble(3, SAnnualIncome);
								ps5.setString(4, SSignDateTime);
								ps5.setString(5, SStatus);
								ps5.setDouble(6, SNetAssets);
								ps5.setString(7, STaxNo);
								ps5.setString(8, SIndustryType);
								ps5.setString(9, SRegisterAdd);
								ps5.setString(10, ssbzz_no);
								ps5.setString(11, sLicenseMaturity);
								ps5.setDouble(12, SRegisterCapital);
								ps5.setString(13, SCorpID_NO);
								ps5.setString(14, SMostBusiness);
								ps5.setString(15, SOfficeAddress);
								ps5.setString(16, SRemark);
								ps5.setString(17, SCorpID);
								ps5.setString(18, SOrgType);
								ps5.setString(19, SCorpScope);
								ps5.setString(20, SSetupDate);
								ps5.setString(21, SRCCurrency);
								ps5.setString(22, SPCCurrency);
								ps5.setDouble(23, SPaiclupCapital);
								ps5.setString(24, SCreditLevel);
								ps5.setString(25, SEvaluateDate);
								ps5.setString(26, SWorkfieldFee);
								ps5.setString(27, SOfficeTel);
								ps5.setString(28, SCopZone);
								ps5.setString(29, SCorpArea);
								ps5.setString(30, SWorkTel);
								ps5.setString(31, SCopExtension);
								ps5.setInt(32, SEmployeeNumber);
								ps5.setString(33, SAccountDate);
								ps5.setString(34, asu.UserID);
								ps5.setString(35, asu.OrgID);
								ps5.setString(36, sTodayDate);
								ps5.setString(37, asu.UserID);
								ps5.setString(38, asu.OrgID);
								ps5.setString(39, sTodayDate);
								ps5.setString(40, sTerm);
								ps5.setString(41, sWorkTerm);
								ps5.setDouble(42, sTotalAsset);
								ps5.setString(43, sPartnerTerm);
								ps5.setDouble(44, sTotalAnnualIncome);
								ps5.setDouble(45, sPaidAmt);
								ps5.setDouble(46, sAssureBalance);
								ps5.execute();
								ps5.close();
							}
						}else{//客户已存在时，更新客户信息
							// For an existing individual only some Ind_Info fields are rewritten;
							// certificate, sex and birthday stay as stored, and only the update
							// user, org and date columns change besides them.
							if("03".equals(sClientType)||"04".equals(sClientType)){
								//更新个人信息
								PreparedStatement pstmt = trans.conn.prepareStatement("update Ind_Info set Fullname =?,Country = ?,Marriage = ?,NativeAdd=?,NativePlaceFlag=?,EduExperience=?,UpdateUserID =?,UpdateOrgID=?,UpdateDate=? where CustomerID = ?");
								pstmt.setString(1, sClientName);
								pstmt.setString(2, SNationalityName);
								pstmt.setString(3, SStatusCode);
								pstmt.setString(4, SCencusAddress);
								pstmt.setString(5, SLocalCitizen);
								pstmt.setString(6, SEducation);
								pstmt.setString(7, asu.UserID);
								pstmt.setString(8, asu.OrgID);
								pstmt.setString(9, sTodayDate);
								pstmt.setString(10, sCustomerID);
								pstmt.executeUpdate();
								pstmt.close();
								//更新或插入客户工作信息
								int num = DataConvert.toInt(queryString(trans, "select count(*) from Customer_Work where ObjectType = ? and ObjectNo = ? and CustomerID = ?", SObjectType, SObjectNo, sCustomerID));
								if(num==0){
									//插入一条信息
									ps3.setString(1, DBFunction.getSerialNo("Customer_Work","SerialNo",trans));
									ps3.setString(2, SObjectType);
									ps3.setString(3, SObjectNo);
									ps3.setString(4, sCustomerID);
									ps3.setString(5, SCompanyName);
									ps3.setString(6, SUnitKind);
									ps3.setString(7, SEmployeeType);
									ps3.setInt(8, SCompanySetupTerm);
									ps3.setInt(9, SWorkYear);
									ps3.execute();
								}else{
									pstmt = trans.conn.prepareStatement("update Customer_Work set WorkCorp = ?,UnitKind = ?,EmployeeType = ?,IndustryAge = ?,AllWorkYear = ? where ObjectType = ? and ObjectNo = ? and CustomerID = ?");
									pstmt.setString(1, SCompanyName);
									pstmt.setString(2, SUnitKind);
									pstmt.setString(3, SEmployeeType);
									pstmt.setInt(4, SCompanySetupTerm);
									pstmt.setInt(5, SWorkYear);
									pstmt.setString(6, SObjectType);
									pstmt.setString(7, SObjectNo);
									pstmt.setString(8, sCustomerID);
									pstmt.executeUpdate();
									pstmt.close();
								}
								//更新或插入客户财务信息
								num = DataConvert.toInt(queryString(trans, "select count(*) from Customer_Finance where ObjectType = ? and ObjectNo = ? and CustomerID = ?", SObjectType, SObjectNo, sCustomerID));
								// Same insert-or-update rule as the work row, keyed on object
								// type, object number and customer.
								if(num==0){
									//插入一条信息
									ps4.setString(1, DBFunction.getSerialNo("Customer_Finance","SerialNo",trans));
									ps4.setString(2, SObjectType);
									ps4.setString(3, SObjectNo);
									ps4.setString(4, sCustomerID);
									ps4.setString(5, SMobileTelephone);
									ps4.setString(6, SFirstEMail);
									ps4.setString(7, SEMailAdd);
									ps4.setInt(8, SPropertysetes);
									ps4.setString(9, SLocalYear);
									ps4.setString(10, SFamilyStatus);
									ps4.setString(11, SFamilyAdd);
									ps4.setDouble(12, SMonthCashOut);
									ps4.setDouble(13, SMonthIncome);
									ps4.setDouble(14, SFamilyAsset);
									ps4.setString(15, sTerm);
									ps4.setString(16, sWorkTerm);
									ps4.setDouble(17, sTotalAsset);
									ps4.setString(18, sPartnerTerm);
									ps4.setDouble(19, sTotalAnnualIncome);
									ps4.setDouble(20, sPaidAmt);
									ps4.setDouble(21, sAssureBalance);
									ps4.executeUpdate();
								}else{
									pstmt = trans.conn.prepareStatement("update Customer_Finance set MobileTelephone = ?,FirstEMail = ?,EMailAdd = ?,Propertysetes = ?,LocalYear = ?,FamilyStatus = ?,FamilyAdd = ?,MonthCashOut = ?,MonthIncome = ?,FamilyAsset = ?,OperateYears = ?,OwnerWorkYears = ?,OwnerFamilyAsset = ?,CommperateYears = ?,YearInCome = ?,CreditRepayAmt = ?,CreditVouchBalance = ? where ObjectType = ? and ObjectNo = ? and CustomerID = ?");
									pstmt.setString(1, SMobileTelephone);
									pstmt.setString(2, SFirstEMail);
									pstmt.setString(3, SEMailAdd);
									pstmt.setInt(4, SPropertysetes);
									pstmt.setString(5, SLocalYear);
									pstmt.setString(6, SFamilyStatus);
									pstmt.setString(7, SFamilyAdd);
									pstmt.setDouble(8, SMonthCashOut);
									pstmt.setDouble(9, SMonthIncome);
									pstmt.setDouble(10, SFamilyAsset);
									pstmt.setString(11, sTerm);
									pstmt.setString(12, sWorkTerm);
									pstmt.setDouble(13, sTotalAsset);
									pstmt.setString(14, sPartnerTerm);
									pstmt.setDouble(15, sTotalAnnualIncome);
									pstmt.setDouble(16, sPaidAmt);
									pstmt.setDouble(17, sAssureBalance);
									pstmt.setString(18, SObjectType);
									pstmt.setString(19, SObjectNo);
									pstmt.setString(20, sCustomerID);
									pstmt.executeUpdate();
									pstmt.close();
								}
								//如果经营实体证件类型存在,则更新或新增到企业信息表
								if(!"".equals(SReCertType)){
									// Same certificate rules as for a new individual. The
									// enterprise is searched for first through an existing 0602
									// relation of this customer, then by certificate, and only
									// then inserted.
									String reCorpID = "";
									if("Ent01".equals(SReCertType)){
										reCorpID = SCorpID;
									}else if("Ent02".equals(SReCertType)){
										reCorpID = ssbzz_no;
									}else{
										throw new InputDataException("经营实体信息证件类型："+"'"+SReCertType+"' 有误");
									}
									//获取关联客户编号
									String reRelativeID = DataConvert.toString(queryString(trans, "select RelativeID from customer_relative where CustomerID=? and RelationShip='0602'", sCustomerID));
									String sReCustomerID = "";
									//如果关联客户存在,则更新关联客户信息
									if(!"".equals(reRelativeID)){
										// Updating an already linked enterprise adds no
										// Customer_Relative row, so repeated requests keep the
										// existing link.
										PreparedStatement pstmt1 = trans.conn.prepareStatement("update Customer_Info set CustomerName = ?,CertType = ?,CertID = ? where CustomerID = ?");
										pstmt1.setString(1, SReClientName);
										pstmt1.setString(2, SReCertType);
										pstmt1.setString(3, reCorpID);
										pstmt1.setString(4, reRelativeID);
										pstmt1.executeUpdate();
										pstmt1.close();
										
										pstmt1 = trans.conn.prepareStatement("update Ent_Info set EnterpriseName = ?,AnnualIncome = ?,LicenseDate = ?,RegistrationStatus = ?,NetasSets = ?,TaxNo = ?,IndustryType = ?,RegisterAdd = ?,LicenseNo = ?,LicenseMaturity = ?,RegisterCapital = ?,TaxNo1 = ?,MostBusiness = ?,OfficeAdd = ?,Remark = ?,CorpID = ? where CustomerID = ?");
										pstmt1.setString(1, SReClientName);
										pstmt1.setDouble(2, SAnnualIncome);
										pstmt1.setString(3, SSignDateTime);
										pstmt1.setString(4, SStatus);
										pstmt1.setDouble(5, SNetAssets);
										pstmt1.setString(6, STaxNo);
										pstmt1.setString(7, SIndustryType);
										pstmt1.setString(8, SRegisterAdd);
										pstmt1.setString(9, ssbzz_no);
										pstmt1.setString(10, sLicenseMaturity);
										pstmt1.setDouble(11, SRegisterCapital);
										pstmt1.setString(12, SCorpID_NO);
										pstmt1.setString(13, SMostBusiness);
										pstmt1.setString(14, SOfficeAddress);
										pstmt1.setString(15, SRemark);
										pstmt1.setString(16, SCorpID);
										pstmt1.setString(17, reRelativeID);
										pstmt1.executeUpdate();
										pstmt1.close();
									}else{//如果不存在,则查询客户信息表中该客户是否存在
										// No link yet: an enterprise with the same certificate is
										// reused if present, and in both sub-cases a new 0602
										// relation row is inserted afterwards.
										sReCustomerID = DataConvert.toString(queryString(trans, "select CustomerID from Customer_Info where CertType=? and CertID=?", SReCertType, reCorpID));
										//如果存在,则更新客户信息
										if(!"".equals(sReCustomerID)){
											PreparedStatement pstmt1 = trans.conn.prepareStatement("update Customer_Info set CustomerName = ?,CertType = ?,CertID = ? where CustomerID = ?");
											pstmt1.setString(1, SReClientName);
											pstmt1.setString(2, SReCertType);
											pstmt1.setString(3, reCorpID);
											pstmt1.setString(4, sReCustomerID);
											pstmt1.executeUpdate();
											pstmt1.close();
											
											pstmt1 = trans.conn.prepareStatement("update Ent_Info set EnterpriseName = ?,AnnualIncome = ?,LicenseDate = ?,RegistrationStatus = ?,NetasSets = ?,TaxNo = ?,IndustryType = ?,RegisterAdd = ?,LicenseNo = ?,LicenseMaturity = ?,RegisterCapital = ?,TaxNo1 = ?,MostBusiness = ?,OfficeAdd = ?,Remark = ?,CorpID = ? where CustomerID = ?");
											pstmt1.setString(1, SReClientName);
											pstmt1.setDouble(2, SAnnualIncome);
											pstmt1.setString(3, SSignDateTime);
											pstmt1.setString(4, SStatus);
											pstmt1.setDouble(5, SNetAssets);
											pstmt1.setString(6, STaxNo);
											pstmt1.setString(7, SIndustryType);
											pstmt1.setString(8, SRegisterAdd);
											pstmt1.setString(9, ssbzz_no);
											pstmt1.setString(10, sLicenseMaturity);
											pstmt1.setDouble(11, SRegisterCapital);
											pstmt1.setString(12, SCorpID_NO);
											pstmt1.setString(13, SMostBusiness);
											pstmt1.setString(14, SOfficeAddress);
											pstmt1.setString(15, SRemark);
											pstmt1.setString(16, SCorpID);
											pstmt1.setString(17, sReCustomerID);
											pstmt1.executeUpdate();
											pstmt1.close();
										}else{//如果也不存在,则新增一条客户信息
											// Reached only when neither a link nor a certificate
											// match exists; ps is rebound in full as in the
											// new-customer path.
											sReCustomerID = DBFunction.getSerialNo("CUSTOMER_INFO", "CustomerID", trans);
											ps.setString(1, sReCustomerID);
											ps.setString(2, SReClientName);
											ps.setString(3, "05"); //企业类型，客户库企业代码为05
											ps.setString(4, SReCertType);
											ps.setString(5, reCorpID);
											ps.setString(6, asu.OrgID);
											ps.setString(7, asu.UserID);
											ps.setString(8, sTodayDate);
											ps.setString(9, "1");
											ps.execute();
											
											ps1.setString(1, sReCustomerID);
											ps1.setString(2, SReClientName);
											ps1.setDouble(3, SAnnualIncome);
											ps1.setString(4, SSignDateTime);
											ps1.setString(5, SStatus);
											ps1.setDouble(6, SNetAssets);
											ps1.setString(7, STaxNo);
											ps1.setString(8, SIndustryType);
											ps1.setString(9, SRegisterAdd);
											ps1.setString(10, ssbzz_no);
											ps1.setString(11, sLicenseMaturity);
											ps1.setDouble(12, SRegisterCapital);
											ps1.setString(13, SCorpID_NO);
											ps1.setString(14, SMostBusiness);
											ps1.setString(15, SOfficeAddress);
											ps1.setString(16, SRemark);
											ps1.setString(17, SCorpID);
											ps1.setString(18, asu.UserID);
											ps1.setString(19, asu.OrgID);
											ps1.setString(20, sTodayDate);
											ps1.setString(21, asu.UserID);
											ps1.setString(22, asu.OrgID);
											ps1.setString(23, sTodayDate);
											ps1.execute();
										}
										//插入客户关联信息表						
										String sSerialNo = DBFunction.getSerialNo("CUSTOMER_RELATIVE","SerialNo",trans);
										//客户编号
										ps2.setString(1, sCustomerID);
										//关联客户编号
										ps2.setString(2, sReCustomerID);
										//关联关系
										ps2.setString(3, "0602");
										//流水号
										ps2.setString(4, sSerialNo);
										//输入人/输入机构/输入时间/更新日期
										ps2.setString(5, asu.UserID);
										ps2.setString(6, asu.OrgID);
										ps2.setString(7, sTodayDate);
										ps2.setString(8, sTodayDate);
										// Runs for both the reused and the newly inserted
										// enterprise, creating this customer's first 0602 link.
										ps2.execute();
									}
									
								}
							}else if("05".equals(sClientType)){//对公客户
								// Same certificate mapping as for a new corporate customer; a
								// wrong Ent type is rejected before Ent_Info is touched.
								if("Ent01".equals(SCertType)){
									SCorpID = SCertNo;
								}else if("Ent02".equals(SCertType)){
									ssbzz_no = SCertNo;
								}else{
									throw new InputDataException("法人客户证件类型："+"'"+SCertType+"' 有误");
								}
								// Rewrites every listed Ent_Info column for this CustomerID from
								// the request, 42 values plus the key; Customer_Info for this
								// customer is not changed on this path.
								PreparedStatement pstmt = trans.conn.prepareStatement("update Ent_Info set EnterpriseName = ?,AnnualIncome = ?,LicenseDate = ?,RegistrationStatus = ?,NetasSets = ?,TaxNo = ?,IndustryType = ?,RegisterAdd = ?,LicenseNo = ?,LicenseMaturity = ?,RegisterCapital = ?,TaxNo1 = ?,MostBusiness = ?,OfficeAdd = ?,Remark = ?,CorpID = ?,OrgType = ?,Scopenew = ?,SetupDate = ?,RCCurrency = ?,PCCurrency = ?,PaiclupCapital = ?,CreditLevel = ?,EvaluateDate = ?,WorkfieldFee = ?,OfficeTel = ?,CorpZone = ?,CorpArea = ?,WorkTel = ?,CorpExtension = ?,EmployeeNumber = ?,AccountDate = ?,UpdateUserID = ?,UpdateOrgID= ?,UpdateDate= ?,OperateYears = ?,OwnerWorkYears = ?,OwnerFamilyAsset = ?,CommperateYears = ?,YearInCome = ?,CreditRepayAmt = ?,CreditVouchBalance = ? where CustomerID = ?");
								pstmt.setString(1, SReClientName);
								pstmt.setDouble(2, SAnnualIncome);
								pstmt.setString(3, SSignDateTime);
								pstmt.setString(4, SStatus);
								pstmt.setDouble(5, SNetAssets);
								pstmt.setString(6, STaxNo);
								pstmt.setString(7, SIndustryType);
								pstmt.setString(8, SRegisterAdd);
								pstmt.setString(9, ssbzz_no);
								pstmt.setString(10, sLicenseMaturity);
								pstmt.setDouble(11, SRegisterCapital);
								pstmt.setString(12, SCorpID_NO);
								pstmt.setString(13, SMostBusiness);
								pstmt.setString(14, SOfficeAddress);
								pstmt.setString(15, SRemark);
								pstmt.setString(16, SCorpID);
								pstmt.setString(17, SOrgType);
								pstmt.setString(18, SCorpScope);
								pstmt.setString(19, SSetupDate);
								pstmt.setString(20, SRCCurrency);
								pstmt.setString(21, SPCCurrency);
								pstmt.setDouble(22, SPaiclupCapital);
								pstmt.setString(23, SCreditLevel);
								pstmt.setString(24, SEvaluateDate);
								pstmt.setString(25, SWorkfieldFee);
								pstmt.setString(26, SOfficeTel);
								pstmt.setString(27, SCopZone);
								pstmt.setString(28, SCorpArea);
								pstmt.setString(29, SWorkTel);
								pstmt.setString(30, SCopExtension);
								pstmt.setInt(31, SEmployeeNumber);
								pstmt.setString(32, SAccountDate);
								pstmt.setString(33, asu.UserID);
								pstmt.setString(34, asu.OrgID);
								pstmt.setString(35, sTodayDate);
								pstmt.setString(36, sTerm);
								pstmt.setString(37, sWorkTerm);
								pstmt.setDouble(38, sTotalAsset);
								pstmt.setString(39, sPartnerTerm);
								pstmt.setDouble(40, sTotalAnnualIncome);
								pstmt.setDouble(41, sPaidAmt);
								pstmt.setDouble(42, sAssureBalance);
								pstmt.setString(43, sCustomerID);
								pstmt.executeUpdate();
								pstmt.close();
							}
						}
						// Relation 010 marks this customer as the main party: the target apply or
						// contract row is pointed at the CustomerID, name and type just saved.
						// Other relations leave the target row unchanged.
						if("SWCreditApply".equals(SObjectType)&&"010".equals(SRelateRel)){
							String sCustomerID1 = sCustomerID;
							PreparedStatement pstmt = trans.conn.prepareStatement("update Business_Apply set CustomerID = ?,CustomerName=?,CustomerType=? where SerialNo = ?");
							pstmt.setString(1, sCustomerID1);
							pstmt.setString(2, sClientName);
							pstmt.setString(3, sClientType);
							pstmt.setString(4, SObjectNo);
							pstmt.executeUpdate();
							pstmt.close();
						}else if("SWContractApply".equals(SObjectType)&&"010".equals(SRelateRel)){
							String sCustomerID1 = sCustomerID;
							PreparedStatement pstmt = trans.conn.prepareStatement("update Business_Contract set CustomerID = ?,CustomerName=?,CustomerType=? where SerialNo = ?");
							pstmt.setString(1, sCustomerID1);
							pstmt.setString(2, sClientName);
							pstmt.setString(3, sClientType);
							pstmt.setString(4, SObjectNo);
							pstmt.executeUpdate();
							pstmt.close();
						}
						//如果关联类型为保证人或共同借款人，则判断该客户、关联关系、申请对象是否已经存在申请人表中
						if(("020".equals(SRelateRel)||"030".equals(SRelateRel))&&DataConvert.toInt(queryString(trans, "select count(*) from business_applicant where ApplicantID = ? and ApplicantType = ? and ObjectType = ? and ObjectNo = ? ", sCustomerID, SRelateRel, SObjectType, SObjectNo))==0){
							String sSeqNo = DBFunction.getSerialNo("BUSINESS_APPLICANT","SerialNo",trans);
							PreparedStatement pstmt = trans.conn.prepareStatement("insert into Business_Applicant(SerialNo,ObjectType,ObjectNo,ApplicantID,ApplicantName,ApplicantType,InputUserID,InputOrgID,InputDate,UpdateDate,Status)values(?,?,?,?,?,?,?,?,?,?,?)");
							pstmt.setString(1, sSeqNo);
							pstmt.setString(2, SObjectType);
							pstmt.setString(3, SObjectNo);
							pstmt.setString(4, sCustomerID);
							pstmt.setString(5, sClientName);
							pstmt.setString(6, SRelateRel);
							pstmt.setString(7, asu.UserID);
							pstmt.setString(8, asu.OrgID);
							pstmt.setString(9, sTodayDate);
							pstmt.setString(10, sTodayDate);
							pstmt.setString(11, "1");
							pstmt.executeUpdate();
							pstmt.close();
						}
			    	} catch (Exception e) {
			    		// Prints and rethrows so the outer handlers still roll back and report;
			    		// the finally below runs first.
			    		e.printStackTrace();
			    		throw e;
			    	} finally{
			    		//----------------------------------------------------更新申请表客户信息
						SWUpdateCreditApply as = new SWUpdateCreditApply();
						// SWUpdateCreditApply.updateApply runs on success and on failure, before
						// the outer commit or rollback, and receives the same transaction as the
						// rest of the save.
						as.updateApply(SObjectType,SObjectNo,trans);
			    		//----------------------------------------------------关闭连接
						if (psCustomer != null && !psCustomer.isClosed())
							psCustomer.close();
						// Each shared statement is closed only if it was prepared and is still
						// open; statements prepared inside the branches are closed where they run.
						if (psEnt != null && !psEnt.isClosed())
							psEnt.close();
						if (psRlative != null && !psRlative.isClosed())
							psRlative.close();
						if (psWork != null && !psWork.isClosed())
							psWork.close();
						if (psFinance != null && !psFinance.isClosed())
							psFinance.close();
			    	}
					//----------------------------------------------------------------提交事务
					trans.conn.commit();
					//---------------------------------------------------------------数据返回
					this.esbTransactionPut(tx,"保存成功","S","0000");
				}else{
					// The target application or contract was not found; the failure keys are
					// written directly and the method returns without commit or rollback.
					tx.constantsList.put("RET_STATUS", "F");
					tx.constantsList.put("RET_CODE", "2222");
					tx.constantsList.put("RET_MSG", "交易失败，未查询到相应记录");
				}
			}	
		} catch (InputDataException e) {
			// Input errors roll back every write of this call, including a delete, and RET_MSG
			// holds the message after a fixed prefix.
			trans.conn.rollback();
			tx.constantsList.put("RET_STATUS", "F");
			tx.constantsList.put("RET_CODE", "1111");
			tx.constantsList.put("RET_MSG", "保存失败："+e.getMessage());
			return;
		} catch (Exception e) {
			// Any other exception, such as a database error or a wrong value type in the request,
			// is handled the same way but also printed; both handlers use code 1111, so the code
			// alone does not tell them apart.
			trans.conn.rollback();
			e.printStackTrace();
			tx.constantsList.put("RET_STATUS", "F");
			tx.constantsList.put("RET_CODE", "1111");
			tx.constantsList.put("RET_MSG", "保存失败："+e.getMessage());
			return;
		}
	}
	
	/**
	 * Writes the three return keys the response is built from; used for the success outcomes,
	 * while failure branches write the same keys directly.
	 */
	public void esbTransactionPut(ESBTransaction tx,String message,String status,String code){
		tx.constantsList.put("RET_STATUS", status);
		tx.constantsList.put("RET_CODE", code);
		tx.constantsList.put("RET_MSG", message);
	}
	
	/**
	 * 校验代码项是否存在
	 * 
	 * codeno 代码类型
	 * itemno 代码项
	 * 
	 */
	private boolean changeCodeTrance(Transaction Sqlca, String codeno, String itemno)throws Exception{
		// Returns true when the item is absent from code_library or not marked in use. An empty
		// item returns false, so an empty code passes; the callers here reject empty values
		// beforehand where one is required.
		boolean flag = false;
		if("".equals(itemno))
			return flag;
		String sql = "select 1 from code_library where codeno = ? and ItemNo = ? and isinuse = '1'";
		// queryString gives null when no row matches, and that result goes through
		// DataConvert.toString before the comparison with the empty string.
		if("".equals(DataConvert.toString(queryString(Sqlca, sql, codeno, itemno)))){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 参数化单值查询，返回首行首列的值，无记录时返回null
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws Exception{
		// Runs a parameterised query and returns the first column of the first row as a string, or
		// null when there is no row. Example: with "select 1 from business_apply where SerialNo =
		// ?" and an existing serial, it returns "1".
		PreparedStatement pstmt = Sqlca.conn.prepareStatement(sql);
		try{
			// Every value is bound as a string at positions 1 to n in order, so the SQL needs
			// exactly as many placeholders as values passed.
			for(int i=0;i<params.length;i++){
				pstmt.setString(i+1, params[i]);
			}
			ResultSet result = pstmt.executeQuery();
			try{
				// Only the first row is read, so a query matching several rows yields just the
				// first; the finally blocks close the result set and statement even when reading
				// fails.
				return result.next()?result.getString(1):null;
			}finally{
				result.close();
			}
		}finally{
			pstmt.close();
		}
	}
	
	/**
	 * Returns true when the date is malformed. An empty string is accepted; otherwise the value
	 * must be exactly ten characters long and contain a slash.
	 */
	public boolean checkDate(String date){
		boolean result = false;
		if("".equals(date))
			return result;
		// Example: an eight-character value fails this length test; a ten-character value with
		// dashes passes it but fails the slash test; a ten-character value shaped like yyyy/mm/dd
		// passes both.
		if(date.length()!=10)
			result = true;
		if(date.indexOf("/")<0)
			result = true;
		return result;
	}
}

/*
 * Answers a service-bus query for one contract, looked up by contract number. It first checks that
 * the contract exists with businesskind 'SWPM'. It then collects the managing organisation, the
 * related credit contract, the loan terms and the borrower details from the database. These are
 * written as named response values into the ESB transaction's constantsList, together with a
 * success or failure status. dealWordApply keeps its intermediate results in instance fields, and
 * queryCientInfo reads sContractNo from them, so the contract number must be set before any
 * borrower lookup runs. queryCientInfo merges the contract's own customer record with every
 * applicant linked to the contract, using getValuesCustomerID and getCodeCustomerID, which each
 * return one column value followed by "/" or an empty string.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.NumberTools;
import com.velvora.amarscript.Expression;
import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

/**
 * Holds each lookup result in an instance field between the steps of dealWordApply. When a query
 * returns no rows, the field keeps its initial value or whatever an earlier call on the same
 * instance left there.
 */
public class QueryWordContractInfo implements IExecuteUnit {

	private String sContractNo = ""; //小微合同编号
	
	private String sContractShortOrgName = "";//受托人机构简称
	
	private String sContractOrgName = ""; //受托人机构全称
	
	private String sOrgAdd = "";//受托人机构地址
	
	private String sFunctionary = ""; //受托人机构负责人
	
	private String sOrgTel = "";//受托人办公电话
	
	private String sCreditNo = ""; //受信合同编号
	
	private String sCreditShortName = "";//受信机构简称
	
	private String sAllName = "";//委托人客户名称
	
	private String sAllCertType = ""; //委托人证件类型
	
	private String sAllCertID = "";//委托人证件号
	
	private String sAllMobileTelephone = ""; //委托人联系电话
	
	private String sAllFamilyAdd = "";//委托人通讯地址
	
	private String sAllWorkTel = "";//委托人工作电话
	
	private String sAllPerson = ""; //委托人代表
	
	private String sCcy = ""; //受信金额币种
	
	private String dLoanTerm = ""; //受信期限
	
	private double dRateFloat = 0.0; //受信执行利率浮动（年）
	
	private double dBailRatio = 0.0;//保证金比例
	
	private double dBusinessRate = 0.0; //受信执行利率（年）
	
	private double dBaseRate = 0.0;//基准利率
	
	private String sBailBaseRatio = ""; //保证金基准利率
	
	private String sReturnType = ""; //受信还款方式
	
	private double dBusinessSum = 0.0; //受信金额
	
	private String sPurpose = ""; //用途名称
	
	/**
	 * Business type code read from the contract row. It decides whether INT_RATE is sent as a
	 * daily or an annual rate.
	 */
	private String sBusinessType = "";
	
	/**
	 * Payment mode read from the contract row and passed through unchanged as PAY_MODE.
	 */
	private String sPAY_MODE = "";
	
	@Override
	public CompositeData execute(CompositeData request,ESBTransaction transaction, Transaction sqlTransaction) throws Exception {
		CompositeData retData = new CompositeData();
		dealWordApply(request, transaction, sqlTransaction);
		// The empty CompositeData created above is discarded. The reply is whatever
		// getResponseCompositeData returns from the state dealWordApply left in the transaction.
		retData = transaction.getResponseCompositeData(null, sqlTransaction.conn);
		
		return retData;
	}
	
	/**
	 * Fills transaction.constantsList with the response fields for the contract named in the
	 * request. Any exception in any step is caught and turned into a failure status, so callers
	 * see RET_STATUS rather than an exception. Values put before the failure remain in
	 * constantsList next to the failure codes.
	 */
	public void dealWordApply(CompositeData request,ESBTransaction transaction, Transaction sqlTransaction) throws Exception{
		try {
			String str = (String) ESBInstance.getValue(request, "CONTRACT_NO");
			// DataConvert.toString normalises the raw request value before it is used as the key
			// for every later query.
			sContractNo = DataConvert.toString(str);
			// getString yields "1" only when a contract row with this serial number and kind
			// 'SWPM' exists. Anything else, including a null result, fails the check on the next
			// line.
			String businessKind = sqlTransaction.getString("select 1 from business_contract where serialno='"+escapeLiteral(sContractNo.trim())+"' and businesskind = 'SWPM'");
			if(!("1".equals(businessKind))){
				// Throwing here skips all further lookups and goes straight to the failure branch
				// at the bottom of the method.
				throw new Exception("合同号不存在或者不是小微合同!");
			}
			
			// Finds the managing organisation in two hops: contract to its sale team channel, then
			// channel to ContractManageOrg.
			String sOrgId = sqlTransaction.getString("select ContractManageOrg from SALE_CHANNEL WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+escapeLiteral(sContractNo)+"')");
			ASResultSet rs = sqlTransaction.getASResultSet("select nameforshort,orgname,orgadd,functionary,orgtel from org_info where orgid='"+escapeLiteral(sOrgId)+"'");
			// If several org_info rows match, the last row read wins for all five organisation
			// fields.
			while(rs.next()){
				sContractShortOrgName = rs.getString("nameforshort");
				sContractOrgName = rs.getString("orgname");
				sOrgAdd = rs.getString("orgadd");
				sFunctionary = rs.getString("functionary");
				sOrgTel = rs.getString("orgtel");
			}
			rs.close();
			
			//受信合同编号及受信机构简称
			sCreditNo = sqlTransaction.getString("select relativecreditno from BUSINESS_CONTRACT where SerialNo='"+escapeLiteral(sContractNo)+"'");
			// The short name is taken from the related credit contract, found by sCreditNo, not
			// from the current contract. It follows that contract's sale channel to the channel's
			// managing organisation.
			sCreditShortName = sqlTransaction.getString("select (select NameForshort from SALE_CHANNEL sc, org_info oi where sc.contractmanageorg = oi.orgid and sc.ChannelCode = bc.SaleteamID) as CreditShortName from business_contract bc where bc.serialno='"+escapeLiteral(sCreditNo)+"'");
			
			//客户类型
			String sCusType = "";
			// Reads all loan terms from one contract row. Bail base rate and purpose come back as
			// names from getItemName, using the code lists 'EX_BailBaseRate' and 'XW_Purpose',
			// instead of the raw codes.
			rs  =  sqlTransaction.getASResultSet("select bc.Paymentmode,bc.businesstype as businesstype, "
					+" bc.currency as ccy  ,bc.customertype as customertype "
					+" ,bc.businessrate as businessrate,bc.baserate as baserate,bc.loanterm as loanterm,bc.ratefloat as ratefloat "
					+" ,bc.bailratio as bailratio,getItemName('EX_BailBaseRate',bc.bailbaserate) as bailbaseratio , bc.mainreturntype as returntype "
					+" ,bc.businesssum  as businesssum,getItemName('XW_Purpose',bc.purpose) as purpose "
					+" from business_contract bc where bc.serialno='"+escapeLiteral(sContractNo)+"'");
			while(rs.next()){
				sCcy = rs.getString("ccy");
				dLoanTerm = rs.getString("loanterm");
				dRateFloat = rs.getDouble("ratefloat");
				dBailRatio = rs.getDouble("bailratio");
				dBusinessRate = rs.getDouble("businessrate");
				dBaseRate = rs.getDouble("baserate");
				sBailBaseRatio = rs.getString("bailbaseratio");
				sReturnType = rs.getString("returntype");
				dBusinessSum = rs.getDouble("businesssum");
				sPurpose = rs.getString("purpose");
				// The contract's customer type is kept only locally. It selects which customer
				// table queryCientInfo reads for the main customer.
				sCusType = rs.getString("customertype");
				sBusinessType = rs.getString("businesstype");
				sPAY_MODE = rs.getString("Paymentmode");
			}
			rs.close();
			
			
			//委托人所有信息
			sAllName = queryCientInfo(sCusType,"AllName","020",sqlTransaction);
			sAllFamilyAdd = queryCientInfo(sCusType,"AllFamilyAdd","020",sqlTransaction);
			sAllCertType = queryCientInfo(sCusType,"AllCertType","020",sqlTransaction);
			sAllCertID = queryCientInfo(sCusType,"AllCertID","020",sqlTransaction);
			sAllWorkTel = queryCientInfo(sCusType,"AllWorkTel","020",sqlTransaction);
			sAllMobileTelephone = queryCientInfo(sCusType,"AllMobileTelephone","020",sqlTransaction);
			sAllPerson = queryCientInfo(sCusType,"AllPerson","020",sqlTransaction);
			
			//设置返回字段
			transaction.constantsList.put("CONTRACT_NO", sContractNo);
			transaction.constantsList.put("BRANCH_SHORT_NAME", sContractShortOrgName);
			transaction.constantsList.put("CREDIT_CONTRACT_NO", sCreditNo);
			transaction.constantsList.put("CREDIT_BRANCH_SHORT_NAME", sCreditShortName);
			transaction.constantsList.put("BORROWER_NAME", sAllName);
			transaction.constantsList.put("BORROWER_ADRESS", sAllFamilyAdd);
			transaction.constantsList.put("GLOBAL_TYPE", sAllCertType);
			transaction.constantsList.put("GLOBAL_ID", sAllCertID);
			transaction.constantsList.put("REPR_CLINET_NAME", sAllPerson);
			transaction.constantsList.put("PHONE_NO", sAllWorkTel);
			transaction.constantsList.put("MOBILE", sAllMobileTelephone);
			transaction.constantsList.put("COR_BRANCH_NAME", sContractShortOrgName);
			transaction.constantsList.put("BRANCH_ADDRESS", sOrgAdd);
			transaction.constantsList.put("BRANCH_REPR_CLIENT_NAME", sFunctionary);
			transaction.constantsList.put("WORK_PHONE_NO", sOrgTel);
			transaction.constantsList.put("CCY", sCcy);
			// The amount and the rates are doubles and are converted to strings only here, when
			// they are put into the response.
			transaction.constantsList.put("LOAN_AMT", DataConvert.toString(dBusinessSum));
			transaction.constantsList.put("LOAN_TERM", dLoanTerm);
			
			// Uses the equals method of sBusinessType, so a null businesstype column throws here
			// and the request ends in the failure branch.
			if(sBusinessType.equals("2140150")){
				//年利率换算为日利率
				transaction.constantsList.put("INT_RATE", DataConvert.toString(NumberTools.round((dBusinessRate / 360),7)));
				transaction.constantsList.put("RATE_TYPE", "D");
			} else {
				// For every other business type the stored annual rate goes out unchanged, marked
				// with RATE_TYPE "Y".
				transaction.constantsList.put("INT_RATE", DataConvert.toString(dBusinessRate));
				transaction.constantsList.put("RATE_TYPE", "Y");
			}
			
			transaction.constantsList.put("FLT_RATE", DataConvert.toString(dRateFloat));
			transaction.constantsList.put("BASE_INT_RATE", DataConvert.toString(dBaseRate));
			transaction.constantsList.put("GUARANTEE_RATE", DataConvert.toString(dBailRatio));
			transaction.constantsList.put("INTEREST_MODE", sBailBaseRatio);
			transaction.constantsList.put("LOAN_USAGE", sPurpose);
			transaction.constantsList.put("REPAY_TYPE", sReturnType);
			transaction.constantsList.put("PAY_MODE", sPAY_MODE);
			// The success status is set only after every response field has been put, so reaching
			// this line means no step above threw.
			transaction.constantsList.put("RET_STATUS", "S");
			transaction.constantsList.put("RET_CODE", "000000");
			transaction.constantsList.put("RET_MSG", "查询成功");
			
		} catch (Exception e) {
			// Failure overwrites any status keys, but response fields put before the exception are
			// not removed.
			transaction.constantsList.put("RET_STATUS", "F");
			transaction.constantsList.put("RET_CODE", "000001");
			transaction.constantsList.put("RET_MSG", "查询失败");
		}	
	}
	
	/**
	 * 将字符串中的单引号转义，用于拼入SQL字符串常量
	 */
	private static String escapeLiteral(String value){
		// Doubling each single quote keeps a value inside a quoted SQL literal. For example,
		// O'Neil becomes O''Neil. A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 查询客户信息
	 * @param sCusType 客户类型
	 * @param sQueryType 查询项
	 * @param sApplicantType 申请人类型
	 * @param sqlTransaction 数据库事务
	 */
	public  String queryCientInfo(String sCusType,String sQueryType,String sApplicantType,Transaction sqlTransaction) throws Exception{
		String sValue = "";
		String sValue1 = "";
		
		//【借款人信息】赋值
		String sConSerNum = null;
		String sCusName = "";
		String sCertType = "";
		String sCertID = "";
		String sMobiletelephone = ""; 
		String sFamilyAdd = "";
		String sWorkTel = ""; 
		String sCusNameI = ""; 
		String sCusNameE = ""; 
		
		String sCusNameGuaranI = "";
		String sCusNameGuaranE = "";
		String sCusNameAll = "";
		ASResultSet rs = null;
		//和合同关联的客户
		String customerSql = "";
		// The contract number comes from the instance field, so dealWordApply must have set
		// sContractNo before this method is called.
		sConSerNum = sContractNo;
		ASResultSet ars = null;
		String itemName ="";
		//ApplicantType  020:借款人
		customerSql = " select ci.customertype,ci.customerid from customer_info ci,business_applicant ba where ci.customerid=ba.applicantid "+ 
		" and ba.ObjectType = 'SWContractApply' "+" and ba.objectno='"+escapeLiteral(sConSerNum)+"' and ba.ApplicantType = '"+escapeLiteral(sApplicantType)+"'";
		
		// For individual types the main customer is read from IND_INFO through the contract's
		// CustomerID. Only the first row is used, and null columns become "" so the empty-string
		// tests further down work.
		if("03".equals(sCusType)||"04".equals(sCusType)){//03:个人 04:个体
			rs = sqlTransaction.getResultSet("select FullName,getItemName('CertType',CertType) as CertType,CertID "+
					" ,MobileTelephone,FamilyAdd,WorkTel  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  SerialNo = '"+escapeLiteral(sConSerNum)+"')");
			if(rs.next()){
				sCusName = rs.getString("FullName");
				sCertType = rs.getString("CertType");
				sCertID = rs.getString("CertID");
				sMobiletelephone = rs.getString("MobileTelephone");
				sFamilyAdd = rs.getString("FamilyAdd");
				sWorkTel = rs.getString("WorkTel");
			}
			rs.getStatement().close();
			if(sCusName==null) sCusName="";
			if(sCertType==null)	sCertType="";
			if(sCertID==null)	sCertID="";
			if(sMobiletelephone==null)	sMobiletelephone="";
			if(sFamilyAdd==null) sFamilyAdd="";
			if(sWorkTel==null) sWorkTel="";
			if("MainAdd".equals(sQueryType)){//通信地址
				return sFamilyAdd;
			}
			if("MainCertType".equals(sQueryType)){//证件类型
				return sCertType;
			}
			if("MainCertID".equals(sQueryType)){//证件号码
				return sCertID;
			}
			if("MainMobile".equals(sQueryType)){//联系电话
				return sMobiletelephone;
			}
			if("MainWorkTel".equals(sQueryType)){//工作电话
				return sWorkTel;
			}
			if("MainPerson".equals(sQueryType)){//代表人
				// An individual has no representative, so a blank string of eight spaces is
				// returned in place of a name.
				return "        ";
			}	
		}
		
		//企业、个体中的要求代表人等
		if("05".equals(sCusType)){//企业,法人
			// For enterprises the certificate type is the constant '营业执照' from the SELECT itself,
			// and fictitiousperson is kept in sCusNameI for the representative queries.
			rs = sqlTransaction.getResultSet("select officetel,officeadd,'营业执照' as licensetype,licenseno,"+
												"enterprisename,fictitiousperson from Ent_Info where CustomerID= (select CustomerID from BUSINESS_CONTRACT where SerialNo = '"+escapeLiteral(sConSerNum)+"')");

			if(rs.next()){
				sCusName = rs.getString("enterprisename");
				sCertType = rs.getString("licensetype");
				sCertID = rs.getString("licenseno");
				sFamilyAdd= rs.getString("officeadd");
				sWorkTel = rs.getString("officetel");
				sCusNameI = rs.getString("fictitiousperson");
			}
			rs.getStatement().close();
			if(sCusName==null) sCusName="";
			if(sCertType==null)	sCertType="";
			if(sCertID==null)	sCertID="";
			if(sFamilyAdd==null)	sFamilyAdd="";
			if(sWorkTel==null)	sWorkTel="";
			if(sCusNameI==null)	sCusNameI="";
			if("MainAdd".equals(sQueryType)){//通信地址
				return sFamilyAdd;
			}
			if("MainCertType".equals(sQueryType)){//证件类型
				return "营业执照";
			}
			if("MainCertID".equals(sQueryType)){//证件号码
				return sCertID;
			}
			if("MainMobile".equals(sQueryType)){//联系电话
				// Enterprises have no mobile number here, so a blank string of eight spaces is
				// returned.
				return "        ";
			}
			if("MainWorkTel".equals(sQueryType)){//工作电话
				return sWorkTel;
			}
			if("MainPerson".equals(sQueryType)){//代表人
				return sCusNameI;
			}
		}
		// For any other sCusType the main-customer locals stay "", so only the applicant list
		// contributes to the All* results.
		if("AllName".equals(sQueryType)){//借款人姓名
			ars = sqlTransaction.getResultSet(customerSql);
			// Each applicant adds "name/" through getValuesCustomerID. Applicants whose customer
			// type is not 03, 04 or 05 add nothing.
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					sValue = sValue +  getValuesCustomerID(sqlTransaction,"FullName",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue = sValue + getValuesCustomerID(sqlTransaction,"EnterpriseName",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			// These four cases cover every combination of an empty or present main name and
			// applicant list. Only the last one joins the two with "/" and runs the result through
			// FileList.removeOvers again.
			if("".equals(sCusName)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sCusName)&&"".equals(sValue)){
				return sCusName;
			}else if("".equals(sCusName)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sCusName)&&!"".equals(sValue)){
				return FileList.removeOvers(sCusName+"/"+sValue,"/");
			}
		}
		
		if("AllCertType".equals(sQueryType)){//借款人证件类型		
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					sValue = sValue + getCodeCustomerID(sqlTransaction,"CertType","CertType",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					// Enterprise applicants add the fixed text '营业执照/' instead of a table lookup.
					// This matches the constant used for the main enterprise customer.
					sValue = sValue + "营业执照/"; 
				}
			}
			ars.getStatement().close();
			if("".equals(sCertType)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sCertType)&&"".equals(sValue)){
				return sCertType;
			}else if("".equals(sCertType)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sCertType)&&!"".equals(sValue)){
				// Unlike AllName, the applicant string is not passed through removeOvers first.
				// Both values plus a trailing "/" go through it in one call; for example, "X1" and
				// "Y/" give "X1/Y//".
				return FileList.removeOvers(sCertType+"/"+sValue+"/","/");
			}
		}
		if("AllCertID".equals(sQueryType)){//借款人证件号码
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"CertID",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue + getValuesCustomerID(sqlTransaction,"licenseno",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			if("".equals(sCertID)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sCertID)&&"".equals(sValue)){
				return sCertID;
			}else if("".equals(sCertID)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sCertID)&&!"".equals(sValue)){
				return FileList.removeOvers(sCertID+"/"+sValue+"/","/");
			}
		}
		if("AllMobileTelephone".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"MobileTelephone",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					// An enterprise applicant has no mobile number, so it adds a bare "/". This
					// keeps one slot per applicant in the joined result.
					sValue =sValue +"/";
				}
			}
			ars.getStatement().close();
			if("".equals(sMobiletelephone)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sMobiletelephone)&&"".equals(sValue)){
				return sMobiletelephone;
			}else if("".equals(sMobiletelephone)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sMobiletelephone)&&!"".equals(sValue)){
				return FileList.removeOvers(sMobiletelephone+"/"+sValue+"/","/");
			}
		}
		if("AllFamilyAdd".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"FamilyAdd",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue + getValuesCustomerID(sqlTransaction,"officeadd",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			if("".equals(sFamilyAdd)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sFamilyAdd)&&"".equals(sValue)){
				return sFamilyAdd;
			}else if("".equals(sFamilyAdd)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sFamilyAdd)&&!"".equals(sValue)){
				return FileList.removeOvers(sFamilyAdd+"/"+sValue+"/","/");
			}
		}
		
		if("AllWorkTel".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"WorkTel",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue + getValuesCustomerID(sqlTransaction,"officetel",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			if("".equals(sWorkTel)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sWorkTel)&&"".equals(sValue)){
				return sWorkTel;
			}else if("".equals(sWorkTel)&&!"".equals(sValue)){
				return sValue;
			}else if(!"".equals(sWorkTel)&&!"".equals(sValue)){
				return FileList.removeOvers(sWorkTel+"/"+sValue+"/","/");
			}
		}	
		
		if("AllPerson".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					// Individual applicants have no representative, so they add a bare "/" while
					// enterprise applicants add their fictitiousperson value.
					sValue = sValue +"/";
				}
				if("05".equals(sCustomertype)){
					sValue =sValue + getValuesCustomerID(sqlTransaction,"fictitiousperson",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			
			if("".equals(sCusNameI)&&"".equals(sValue)){
				return "";
			}else if(!"".equals(sCusNameI)&&"".equals(sValue)){
				return sCusNameI;
			}else if("".equals(sCusNameI)&&!"".equals(sValue)){
				// When only applicants contribute, the result is padded with two spaces on each
				// side; the other three cases add no padding.
				return "  "+sValue+"  ";
			}else if(!"".equals(sCusNameI)&&!"".equals(sValue)){
				return FileList.removeOvers(sCusNameI+"/"+sValue+"/","/");
			}
		}	
		
		// Applicant* branches ignore the main-customer values and return only the joined applicant
		// values after FileList.removeOvers.
		if("ApplicantName".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"FullName",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue + getValuesCustomerID(sqlTransaction,"EnterpriseName",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}
		}				
		if("ApplicantAdd".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					sValue = sValue +  getValuesCustomerID(sqlTransaction,"FamilyAdd",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue = sValue +   getValuesCustomerID(sqlTransaction,"OfficeAdd",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}					
		}	
		if("ApplicantCertType".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					sValue = sValue +getCodeCustomerID(sqlTransaction,"CertType","CertType",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue = sValue + "营业执照/"; 
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}						
		}	
		if("ApplicantCertID".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue +  getValuesCustomerID(sqlTransaction,"CertID",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue +   getValuesCustomerID(sqlTransaction,"licenseno",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}					
		}	
		if("ApplicantWorkTel".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"WorkTel",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					sValue =sValue +  getValuesCustomerID(sqlTransaction,"OfficeTel",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}					
		}	
		if("ApplicantMobile".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					 sValue = sValue + getValuesCustomerID(sqlTransaction,"MobileTelephone",sCustomerid,sCustomertype);
				}
				if("05".equals(sCustomertype)){
					// An enterprise applicant adds a spaced separator "  /  " instead of a number,
					// unlike the bare "/" in the AllMobileTelephone branch.
					sValue =sValue +"  /  ";
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}					
		}	
		if("ApplicantPerson".equals(sQueryType)){
			ars = sqlTransaction.getResultSet(customerSql);
			while(ars.next()){
				String sCustomertype = ars.getString("customertype");
				String sCustomerid = ars.getString("customerid");
				if("03".equals(sCustomertype)||"04".equals(sCustomertype)){
					sValue = sValue + "  /   ";
				}
				if("05".equals(sCustomertype)){
					sValue =sValue +  getValuesCustomerID(sqlTransaction,"FictitiousPerson",sCustomerid,sCustomertype);
				}
			}
			ars.getStatement().close();
			sValue = FileList.removeOvers(sValue, "/");
			if(!"".equals(sValue)){
				return sValue;
			}else if("".equals(sValue)){
				return "";
			}					
		}	
		if("subType".equals(sQueryType)){//业务品种		
			String sSql = "select businesssubType from business_contract where serialno='"+escapeLiteral(sConSerNum)+"'";
			String sSqlResult = sqlTransaction.getString(sSql);
			// businesssubType holds codes separated by "@", and index 0 is skipped. For example,
			// "x@A@B" looks up the type names of A and B and joins them as "nameA/nameB/" before
			// removeOvers.
			String[] sTempItemName = sSqlResult.split("@");
			for(int i = 1;i < sTempItemName.length;i++){
				sSql = "select typename from business_type where typeno='"+escapeLiteral(sTempItemName[i])+"'";
				sTempItemName[i] = sqlTransaction.getString(sSql);	
				sValue = sValue + sTempItemName[i]+"/" ;
			}
			sValue = FileList.removeOvers(sValue, "/");
			if("".equals(sValue)){
				sValue="";
			}
			return sValue;
		}
		
		if("sFee".equals(sQueryType)){
			// The fee is computed only when AheadPayDefaultItem is "2". Any other value, including
			// a missing one turned into "" by DataConvert.toString, returns "".
			sValue1 = DataConvert.toString(sqlTransaction.getString(" select AheadPayDefaultItem from business_contract bc where bc.serialno='"+escapeLiteral(sConSerNum)+"'"));
			
			if("2".equals(sValue1)){
				String sSql = "";
				sSql = "select SWAheadPayDefaultItemScript from business_contract bc where bc.serialno='"+escapeLiteral(sConSerNum)+"'";
				String sSqlResult = sqlTransaction.getString(sSql);
				String sExpression = DataConvert.toString(sSqlResult);
				// Before evaluation, the contract's stored script has its #monthes constant
				// replaced with "25", and the expression is then evaluated against the same SQL
				// transaction.
				sExpression = Expression.pretreatConstant(sExpression,new String[][]{{"#monthes", "25"}});
				double humanfee = Expression.getExpressionValue(sExpression,sqlTransaction).doubleValue();
				return DataConvert.toString(humanfee);
			}
			return "";
		}
		
		//默认返回空格
		return " ";
	}
	
	/**
	 * 
	 * @param transaction 程序上下文
	 * @param columName 字段名 ；EnterpriseName：企业。CertType：证件类型，CertID：证件号码，MobileTelephone联系电话，FamilyAdd：家庭地址
	 * @param customerID 客户号
	 * @param customerType 客户类型 03：个人，04：个体，05：企业
	 */
	public String getValuesCustomerID(Transaction transaction,String columName,String customerID,String customerType) throws Exception{
		if(columName==null){
			throw new Exception("字段为空");
		}
		String sql = "";
		String sPutValue="";
		String sEnterprise="";
		if("03".equals(customerType)||"04".equals(customerType)){
			// The column name is placed into the SELECT list as given, so it must be a column of
			// the chosen table; only the customer id is quote-escaped.
			sql = "select "+columName+" as ColumName from IND_INFO II where customerid='"+escapeLiteral(customerID)+"'";
		}
		if("05".equals(customerType)){
			sql = "select "+columName+" as ColumName from ENT_INFO EI where customerid='"+escapeLiteral(customerID)+"'";
		}	
		sEnterprise = transaction.getString(sql);
		
		if(sEnterprise==null) sEnterprise="";
		if(!"".equals(sEnterprise)){
			sPutValue = sPutValue + sEnterprise + "/";
		}
		return sPutValue;
	}
	
	/**
	 * @param transaction 程序上下文
	 * @param businessType 代码类型
	 * @param columName 字段名									 
	 * 			EnterpriseName：企业。CertType：证件类型，CertID：证件号码，MobileTelephone联系电话，FamilyAdd：家庭地址 
	 * @param customerID  客户号：
	 * @param customerType 客户类型 03：个人，04：个体，05：企业
	 */
	public  String getCodeCustomerID(Transaction transaction,String businessType,String columName,String customerID,String customerType) throws Exception{
		if(columName==null){
			throw new Exception("字段为空");
		}
		String sql = "";
		String sPutValue="";
		String sEnterprise="";
		if("03".equals(customerType)||"04".equals(customerType)){
			sql = "select getItemName('"+businessType+"',"+columName+") as ColumName from IND_INFO II where customerid='"+escapeLiteral(customerID)+"'";
		}
		if("05".equals(customerType)){
			sql = "select getItemName('"+businessType+"',"+columName+") as ColumName from ENT_INFO EI where customerid='"+escapeLiteral(customerID)+"'";
		}	
		sEnterprise = transaction.getString(sql);
		// A missing row or a null name becomes "" so that the applicant adds nothing to the
		// caller's joined string.
		if(sEnterprise==null) sEnterprise="";
		if(!"".equals(sEnterprise)){
			sPutValue = sPutValue + sEnterprise + "/";
		}
		return sPutValue;
	}
	
}

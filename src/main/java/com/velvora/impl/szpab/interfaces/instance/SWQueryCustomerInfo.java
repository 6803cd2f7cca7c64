/*
 * Answers a customer-information query by finding a customer, then copying that customer's
 * personal, work, finance and enterprise fields into the transaction's shared constantsList map.
 * execute is the entry point: it calls ContractList and then builds the reply from the ESB
 * transaction. ContractList validates the request fields and finds the customer either by
 * certificate or by a credit-apply or contract serial number. It then runs several SQL queries in
 * a fixed order, so that later queries overwrite earlier values under the same keys. Every
 * outcome, success or failure, ends with RET_STATUS, RET_CODE and RET_MSG written through
 * esbTransactionPut.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.velvora.impl.szpab.interfaces.InputDataException;
import com.dc.eai.data.CompositeData;

/**
 * 功能:查询客户信息
 *
 */

public class SWQueryCustomerInfo implements IExecuteUnit{

	/**
	 * ContractList returns nothing and leaves its results and status in et.constantsList. execute
	 * therefore has to call it before asking et for the response CompositeData on the same
	 * connection.
	 */
	@Override
	public CompositeData execute(CompositeData cd,ESBTransaction et,
			Transaction tx) throws Exception {
		
		CompositeData ret = new CompositeData();
		ContractList(cd,et,tx);
		return et.getResponseCompositeData(null,tx.conn);
	}

	/**
	 * Reads the request from cd and queries through tx. Every answer field and the return status
	 * go into et.constantsList. Failures inside its try block are caught here and written as
	 * status "F", so callers do not see them as exceptions.
	 */
	public void ContractList(CompositeData cd, ESBTransaction et,
			Transaction tx) throws Exception{
	ASResultSet ars = null,objectRS = null,objectRSClient = null,objectRSEnt = null,objectRSFin = null;  
	String objectType = null,customerID = null,seqNo = null,customerType = null,
	certNO = null,certType = null,channelCode = null,custManagerUmNo = null;
	String birthDate = null;			//生日
	String sex = null;					//性别
		
		// Each request field is read by name from the ESB composite data and passed through
		// DataConvert.toString. The checks below treat the empty string as "not supplied".
		channelCode = DataConvert.toString((String)ESBInstance.getValue(cd,"CHANNEL_CODE"));
		custManagerUmNo = DataConvert.toString((String)ESBInstance.getValue(cd,"CUST_MANAGER_UM_NO"));
		objectType=DataConvert.toString((String) ESBInstance
			.getValue(cd, "OBJECT_TYPE"));
		seqNo=DataConvert.toString((String) ESBInstance.getValue(cd, "SEQ_NO"));
		certType=DataConvert.toString((String) ESBInstance
			.getValue(cd, "GLOBAL_TYPE"));
		certNO=DataConvert
			.toString((String) ESBInstance.getValue(cd, "GLOBAL_ID"));
		sex=DataConvert
		.toString((String) ESBInstance.getValue(cd, "SEX1"));
		birthDate=DataConvert
		.toString((String) ESBInstance.getValue(cd, "BIRTH_DATE"));
		// Only an 8-character birth date is passed to DateTools.turnEsbDate. A value of any other
		// length is kept exactly as read.
		if (birthDate.length()==8)
		  	  birthDate=DateTools.turnEsbDate(birthDate);
		// Both catch blocks below map failures to return code "1111". InputDataException carries
		// the Chinese validation text shown to the caller. Any other exception's message is used
		// as it is.
		try {
			// Channel rules: an empty channel code is rejected. Any channel other than "03" also
			// needs the customer manager UM number. For example, channel "01" with no UM number
			// fails here, while channel "03" passes without one.
			if ("".equals(channelCode)){
				throw new InputDataException("渠道代码不能为空");
			}else {
				if (!"".equals(channelCode)&&!"03".equals(channelCode)){
					if ("".equals(custManagerUmNo)){
						throw new InputDataException("客户经理UM号不能为空");
					}
				}
			}

			/** 查询客户编号和客户类型 */
			String sSql = "";
			// There are two lookup modes. When both object type and object number are empty, the
			// customer is found by certificate type and number. Otherwise both object fields must
			// be present.
			if ("".equals(objectType)&&"".equals(seqNo)){//根据客户证件查询
				if ("".equals(certType)){
					throw new InputDataException("证件类型不能为空");
				}else {
					if ("".equals(certNO)){
						throw new InputDataException("证件号码不能为空");
					}else {
						// changeCodeTrance returns true when the certificate type is missing from
						// the CertType code library or is not in use. So true means reject.
						// Because certType was checked as non-empty just above, the code-library
						// query always runs here.
						if(changeCodeTrance(tx,"CertType",certType)){
							throw new InputDataException("证件类型无此代码项");
						} else {
							// Values are concatenated into the SQL text, so every user value goes
							// through escapeSql first. That doubles single quotes so a value
							// cannot end the string literal early.
							sSql = "Select CustomerID,CustomerType From Customer_Info where CertType ='"+escapeSql(certType)+"' and CertID ='"+escapeSql(certNO)+"'";
						}
					}
				}
			}else{
				// If only one of the two object fields is supplied, the request fails. For
				// example, OBJECT_TYPE "SWCreditApply" with an empty SEQ_NO fails on the first
				// check, and the reverse case fails on the second.
				if ("".equals(seqNo)){
					throw new InputDataException("输入对象类型的同时必须输入对象编号");
				}else {
					if ("".equals(objectType)){
						throw new InputDataException("输入对象号码的同时必须输入对象类型");
					}else {
						// Only two object types are accepted. SWCreditApply reads from
						// business_apply and SWContractApply reads from business_contract, each
						// matched on SerialNo. Any other type is rejected with its name in the
						// message.
						if ("SWCreditApply".equals(objectType)) {
							sSql = "select CustomerID,CustomerType from business_apply where SerialNo = '"+escapeSql(seqNo)+"'";
						}else if ("SWContractApply".equals(objectType)) {
							sSql = "select CustomerID,CustomerType from business_contract where SerialNo = '"+escapeSql(seqNo)+"'";
						}else{
							throw new InputDataException("传入对象类型：'"+objectType+"' 不存在");
						}
						
					}
				}
			}
			// Only the first matching row is used. If there is no row at all, the request ends
			// with status "F" and code "2222" further below.
			ars = tx.getASResultSet(sSql);
			if (ars.next()){
				
				customerType = DataConvert.toString(ars.getString("CustomerType"));
				customerID = DataConvert.toString(ars.getString("CustomerID"));
				/*----------------------------------
				 * 1.客户基本信息
				 * 2.客户工作信息
				 * 3.客户财务信息
				 * 4.关联企业信息
				 */		
				if ("03".equals(customerType)||"04".equals(customerType)){	
					// Customer types "03" and "04" are handled as individuals: their Ind_Info row
					// is joined to Customer_Info. The SQL replace strips slashes from BirthDay, so
					// "1990/05/01" is returned as "19900501".
					sSql = " select CI.CustomerID,CI.CustomerType,FullName,CI.CertType,CI.CertID,MobileTelephone,Country, "+
						   " Marriage,FirstEMail,EMailAdd,WorkCorp,UnitKind, "+ 
						   " EmployeeType,IndustryAge,AllWorkYear,Propertysetes,LocalYear, "+
						   " FamilyStatus,FamilyAdd,MonthCashOut,MonthIncome,FamilyAsset,"+
						   " Sex,replace(BirthDay,'/','') as BirthDay from Ind_Info II,Customer_Info CI "+
						   " where II.CustomerID = Ci.CustomerID and II.CustomerID = '"+escapeSql(customerID)+"' "; 
					objectRS = tx.getASResultSet(sSql);
					if (objectRS.next()){
						// These base values are only defaults. The Customer_Work and
						// Customer_Finance queries that follow put the same keys again and
						// overwrite them when a row exists, so this block has to run first.
						et.constantsList.put("CustomerID",DataConvert.toString(objectRS.getString("CustomerID")));
						et.constantsList.put("CustomerType",DataConvert.toString(objectRS.getString("CustomerType")));
						et.constantsList.put("FullName",DataConvert.toString(objectRS.getString("FullName")));
						et.constantsList.put("CertType",DataConvert.toString(objectRS.getString("CertType")));
						et.constantsList.put("CertID",DataConvert.toString(objectRS.getString("CertID")));
						et.constantsList.put("Sex",DataConvert.toString(objectRS.getString("Sex")));
						et.constantsList.put("Birthday",DataConvert.toString(objectRS.getString("Birthday")));
						et.constantsList.put("MobileTelephone",DataConvert.toString(objectRS.getString("MobileTelephone")));
						et.constantsList.put("Country",DataConvert.toString(objectRS.getString("Country")));
						et.constantsList.put("Marriage",DataConvert.toString(objectRS.getString("Marriage")));
						et.constantsList.put("FirstEMail",DataConvert.toString(objectRS.getString("FirstEMail")));
						et.constantsList.put("EMailAdd",DataConvert.toString(objectRS.getString("EMailAdd")));
						et.constantsList.put("WorkCorp",DataConvert.toString(objectRS.getString("WorkCorp")));
						et.constantsList.put("UnitKind",DataConvert.toString(objectRS.getString("UnitKind")));
						et.constantsList.put("EmployeeType",DataConvert.toString(objectRS.getString("EmployeeType")));
						et.constantsList.put("IndustryAge",DataConvert.toString(objectRS.getString("IndustryAge")));
						et.constantsList.put("AllWorkYear",DataConvert.toString(objectRS.getString("AllWorkYear")));
						et.constantsList.put("Propertysetes",DataConvert.toString(objectRS.getString("Propertysetes")));
						et.constantsList.put("LocalYear",DataConvert.toString(objectRS.getString("LocalYear")));
						et.constantsList.put("FamilyStatus",DataConvert.toString(objectRS.getString("FamilyStatus")));
						et.constantsList.put("FamilyAdd",DataConvert.toString(objectRS.getString("FamilyAdd")));
						et.constantsList.put("MonthCashOut",DataConvert.toString(objectRS.getString("MonthCashOut")));
						et.constantsList.put("MonthIncome",DataConvert.toString(objectRS.getString("MonthIncome")));
						et.constantsList.put("FamilyAsset",DataConvert.toString(objectRS.getString("FamilyAsset")));												
					}
					// Each result set is closed before the next query is opened on the same
					// transaction.
					objectRS.close();

					// A request that named an application or contract reads the work and finance
					// rows recorded for that specific object.
					if (!("".equals(objectType)&&"".equals(seqNo))){
						objectRSClient = tx.getASResultSet("Select WorkCorp,EmployeeType,IndustryAge,AllWorkYear,UnitKind From Customer_Work where ObjectType ='"+escapeSql(objectType)+"' and ObjectNo='"+escapeSql(seqNo)+"' and CustomerID='"+escapeSql(customerID)+"'");
						if (objectRSClient.next()){
							et.constantsList.put("WorkCorp",DataConvert.toString(objectRSClient.getString("WorkCorp")));
							et.constantsList.put("EmployeeType",DataConvert.toString(objectRSClient.getString("EmployeeType")));
							et.constantsList.put("IndustryAge",DataConvert.toString(objectRSClient.getString("IndustryAge")));
							et.constantsList.put("AllWorkYear",DataConvert.toString(objectRSClient.getString("AllWorkYear")));
							et.constantsList.put("UnitKind",DataConvert.toString(objectRSClient.getString("UnitKind")));
						}
						objectRSClient.close();
						objectRSFin = tx.getASResultSet("Select MobileTelephone,FirstEMail,EMailAdd,PropertySetes,LocalYear,FamilyStatus,FamilyAdd,MonthCashOut,MonthIncome,FamilyAsset,OperateYears,OwnerWorkYears,OwnerFamilyAsset,CommperateYears,YearInCome,CreditRepayAmt,CreditVouchBalance From Customer_Finance where ObjectType ='"+escapeSql(objectType)+"' and ObjectNo='"+escapeSql(seqNo)+"' and CustomerID='"+escapeSql(customerID)+"'");
						if (objectRSFin.next()){
							et.constantsList.put("MobileTelephone",DataConvert.toString(objectRSFin.getString("MobileTelephone")));
							et.constantsList.put("FirstEMail",DataConvert.toString(objectRSFin.getString("FirstEMail")));
							et.constantsList.put("EMailAdd",DataConvert.toString(objectRSFin.getString("EMailAdd")));
							et.constantsList.put("Propertysetes",DataConvert.toString(objectRSFin.getString("Propertysetes")));
							et.constantsList.put("LocalYear",DataConvert.toString(objectRSFin.getString("LocalYear")));
							et.constantsList.put("FamilyStatus",DataConvert.toString(objectRSFin.getString("FamilyStatus")));
							et.constantsList.put("FamilyAdd",DataConvert.toString(objectRSFin.getString("FamilyAdd")));
							et.constantsList.put("MonthCashOut",DataConvert.toString(objectRSFin.getString("MonthCashOut")));
							et.constantsList.put("MonthIncome",DataConvert.toString(objectRSFin.getString("MonthIncome")));
							et.constantsList.put("FamilyAsset",DataConvert.toString(objectRSFin.getString("FamilyAsset")));
							et.constantsList.put("OperateYears",DataConvert.toString(objectRSFin.getString("OperateYears")));
							et.constantsList.put("OwnerWorkYears",DataConvert.toString(objectRSFin.getString("OwnerWorkYears")));
							// The four amount columns are read with getDouble and boxed before
							// conversion. The rest are read as strings, so the text form of these
							// four comes from the double value.
							et.constantsList.put("OwnerFamilyAsset",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("OwnerFamilyAsset"))));
							et.constantsList.put("CommperateYears",DataConvert.toString(objectRSFin.getString("CommperateYears")));
							et.constantsList.put("YearInCome",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("YearInCome"))));
							et.constantsList.put("CreditRepayAmt",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("CreditRepayAmt"))));
							et.constantsList.put("CreditVouchBalance",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("CreditVouchBalance"))));
						}
						objectRSFin.close();
					}else{
						// In a certificate lookup, the default work and finance rows have null
						// ObjectType and ObjectNo. They are read only for channels other than
						// "03". Channel "03" keeps just the Ind_Info values put above.
						if (!"".equals(channelCode)&&!"03".equals(channelCode)){
							objectRSClient = tx.getASResultSet("Select WorkCorp,EmployeeType,IndustryAge,AllWorkYear,UnitKind From Customer_Work where ObjectType is Null and ObjectNo is Null and CustomerID='"+escapeSql(customerID)+"'");
							if (objectRSClient.next()){
								et.constantsList.put("WorkCorp",DataConvert.toString(objectRSClient.getString("WorkCorp")));
								et.constantsList.put("EmployeeType",DataConvert.toString(objectRSClient.getString("EmployeeType")));
								et.constantsList.put("IndustryAge",DataConvert.toString(objectRSClient.getString("IndustryAge")));
								et.constantsList.put("AllWorkYear",DataConvert.toString(objectRSClient.getString("AllWorkYear")));
								et.constantsList.put("UnitKind",DataConvert.toString(objectRSClient.getString("UnitKind")));
							}
							objectRSClient.close();
							objectRSFin = tx.getASResultSet("Select MobileTelephone,FirstEMail,EMailAdd,PropertySetes,LocalYear,FamilyStatus,FamilyAdd,MonthCashOut,MonthIncome,FamilyAsset,OperateYears,OwnerWorkYears,OwnerFamilyAsset,CommperateYears,YearInCome,CreditRepayAmt,CreditVouchBalance From Customer_Finance where ObjectType is Null and ObjectNo is Null and CustomerID='"+escapeSql(customerID)+"'"); 
							if (objectRSFin.next()){
								et.constantsList.put("MobileTelephone",DataConvert.toString(objectRSFin.getString("MobileTelephone")));
								et.constantsList.put("FirstEMail",DataConvert.toString(objectRSFin.getString("FirstEMail")));
								et.constantsList.put("EMailAdd",DataConvert.toString(objectRSFin.getString("EMailAdd")));
								et.constantsList.put("Propertysetes",DataConvert.toString(objectRSFin.getString("Propertysetes")));
								et.constantsList.put("LocalYear",DataConvert.toString(objectRSFin.getString("LocalYear")));
								et.constantsList.put("FamilyStatus",DataConvert.toString(objectRSFin.getString("FamilyStatus")));
								et.constantsList.put("FamilyAdd",DataConvert.toString(objectRSFin.getString("FamilyAdd")));
								et.constantsList.put("MonthCashOut",DataConvert.toString(objectRSFin.getString("MonthCashOut")));
								et.constantsList.put("MonthIncome",DataConvert.toString(objectRSFin.getString("MonthIncome")));
								et.constantsList.put("FamilyAsset",DataConvert.toString(objectRSFin.getString("FamilyAsset")));
								et.constantsList.put("OperateYears",DataConvert.toString(objectRSFin.getString("OperateYears")));
								et.constantsList.put("OwnerWorkYears",DataConvert.toString(objectRSFin.getString("OwnerWorkYears")));
								et.constantsList.put("OwnerFamilyAsset",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("OwnerFamilyAsset"))));
								et.constantsList.put("CommperateYears",DataConvert.toString(objectRSFin.getString("CommperateYears")));
								et.constantsList.put("YearInCome",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("YearInCome"))));
								et.constantsList.put("CreditRepayAmt",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("CreditRepayAmt"))));
								et.constantsList.put("CreditVouchBalance",DataConvert.toString(Double.valueOf(objectRSFin.getDouble("CreditVouchBalance"))));
							}
							objectRSFin.close();
						}
						
					}
					// For an individual, customerID is switched to the RelativeID linked by
					// relationship "0602". The enterprise query below then loads the enterprise
					// related to this person instead of the person.
					customerID = DataConvert.toString(tx.getString("select RelativeID from customer_relative where CustomerID='"+escapeSql(customerID)+"' and RelationShip='0602'"));					
				}				
				/** 取对公客户信息，个人关联企业or个人设立企业 */
				sSql = " select CI.CustomerType,CI.CustomerID,CI.CertType,CI.CertID,CI.CustomerName,EnterpriseName,AnnualIncome,replace(LicenseDate,'/','') as LicenseDate,RegistrationStatus,NetasSets, "+  
				" TaxNo,IndustryType,RegisterAdd,LicenseNo,replace(LicenseMaturity,'/','') as LicenseMaturity, "+ 
				" RegisterCapital,TaxNo1,MostBusiness,OfficeAdd,EI.Remark, "+
				" CorpID,OrgType,Scopenew,replace(SetupDate,'/','') as SetupDate,RCCurrency, "+
				" PCCurrency,PaiclupCapital,CreditLevel,replace(EvaluateDate,'/','') as EvaluateDate,WorkfieldFee,OfficeTel,"+
				" CorpZone,CorpArea,WorkTel,CorpExtension,EmployeeNumber,replace(AccountDate,'/','') as AccountDate,"+
				" OperateYears,OwnerWorkYears,OwnerFamilyAsset,CommperateYears,YearInCome,CreditRepayAmt,CreditVouchBalance "+
				" from Ent_Info EI,Customer_Info CI where EI.CustomerID = CI.CustomerID "+ 
				" and EI.CustomerID = '"+escapeSql(customerID)+"' ";				
				// For types "03" and "04", customerID now holds the related ID; for every other
				// type it is still the customer's own ID.
				objectRSEnt = tx.getASResultSet(sSql);
				if (objectRSEnt.next()){	
					// For individuals, the enterprise certificate type goes under a separate key
					// so it does not replace the person's CertType.
					if ("03".equals(customerType)||"04".equals(customerType)){
						et.constantsList.put("EntCertType",DataConvert.toString(objectRSEnt.getString("CertType")));
					}
					// This replaces the CustomerID put earlier. When an enterprise row is found,
					// the reply carries the enterprise's ID.
					et.constantsList.put("CustomerID",DataConvert.toString(objectRSEnt.getString("CustomerID")));
					et.constantsList.put("EnterpriseName",DataConvert.toString(objectRSEnt.getString("EnterpriseName")));
					et.constantsList.put("AnnualIncome",DataConvert.toString(objectRSEnt.getString("AnnualIncome")));
					et.constantsList.put("LicenseDate",DataConvert.toString(objectRSEnt.getString("LicenseDate")));
					et.constantsList.put("RegistrationStatus",DataConvert.toString(objectRSEnt.getString("RegistrationStatus")));
					et.constantsList.put("NetasSets",DataConvert.toString(objectRSEnt.getString("NetasSets")));
					et.constantsList.put("TaxNo",DataConvert.toString(objectRSEnt.getString("TaxNo")));
					et.constantsList.put("IndustryType",DataConvert.toString(objectRSEnt.getString("IndustryType")));
					et.constantsList.put("RegisterAdd",DataConvert.toString(objectRSEnt.getString("RegisterAdd")));
					et.constantsList.put("LicenseNo",DataConvert.toString(objectRSEnt.getString("LicenseNo")));
					et.constantsList.put("LicenseMaturity",DataConvert.toString(objectRSEnt.getString("LicenseMaturity")));
					et.constantsList.put("RegisterCapital",DataConvert.toString(objectRSEnt.getString("RegisterCapital")));
					et.constantsList.put("TaxNo1",DataConvert.toString(objectRSEnt.getString("TaxNo1")));
					et.constantsList.put("MostBusiness",DataConvert.toString(objectRSEnt.getString("MostBusiness")));
					et.constantsList.put("OfficeAdd",DataConvert.toString(objectRSEnt.getString("OfficeAdd")));
					et.constantsList.put("Remark",DataConvert.toString(objectRSEnt.getString("Remark")));
					// For type "05", the enterprise row is the customer itself, so its identity
					// fields fill CustomerType, CertID, CertType and FullName. CustomerName is
					// used as FullName.
					if ("05".equals(customerType)){
						et.constantsList.put("CustomerType",DataConvert.toString(objectRSEnt.getString("CustomerType")));
						et.constantsList.put("CertID",DataConvert.toString(objectRSEnt.getString("CertID")));
						et.constantsList.put("CertType",DataConvert.toString(objectRSEnt.getString("CertType")));	
						et.constantsList.put("FullName",DataConvert.toString(objectRSEnt.getString("CustomerName")));	
					}
					et.constantsList.put("CorpID",DataConvert.toString(objectRSEnt.getString("CorpID")));
					et.constantsList.put("OrgType",DataConvert.toString(objectRSEnt.getString("OrgType")));
					et.constantsList.put("Scopenew",DataConvert.toString(objectRSEnt.getString("Scopenew")));
					et.constantsList.put("SetupDate",DataConvert.toString(objectRSEnt.getString("SetupDate")));
					et.constantsList.put("RCCurrency",DataConvert.toString(objectRSEnt.getString("RCCurrency")));
					et.constantsList.put("PCCurrency",DataConvert.toString(objectRSEnt.getString("PCCurrency")));
					et.constantsList.put("PaiclupCapital",DataConvert.toString(objectRSEnt.getString("PaiclupCapital")));
					et.constantsList.put("CreditLevel",DataConvert.toString(objectRSEnt.getString("CreditLevel")));
					et.constantsList.put("EvaluateDate",DataConvert.toString(objectRSEnt.getString("EvaluateDate")));
					et.constantsList.put("WorkfieldFee",DataConvert.toString(objectRSEnt.getString("WorkfieldFee")));
					et.constantsList.put("OfficeTel",DataConvert.toString(objectRSEnt.getString("OfficeTel")));
					et.constantsList.put("CorpZone",DataConvert.toString(objectRSEnt.getString("CorpZone")));
					et.constantsList.put("CorpArea",DataConvert.toString(objectRSEnt.getString("CorpArea")));
					et.constantsList.put("WorkTel",DataConvert.toString(objectRSEnt.getString("WorkTel")));
					et.constantsList.put("CorpExtension",DataConvert.toString(objectRSEnt.getString("CorpExtension")));
					et.constantsList.put("EmployeeNumber",DataConvert.toString(objectRSEnt.getString("EmployeeNumber")));
					et.constantsList.put("AccountDate",DataConvert.toString(objectRSEnt.getString("AccountDate")));
					// For type "05", these financial fields come from Ent_Info as strings, because
					// type "05" never reaches the Customer_Finance queries.
					if ("05".equals(customerType)){
						et.constantsList.put("OperateYears",DataConvert.toString(objectRSEnt.getString("OperateYears")));
						et.constantsList.put("OwnerWorkYears",DataConvert.toString(objectRSEnt.getString("OwnerWorkYears")));
						et.constantsList.put("OwnerFamilyAsset",DataConvert.toString(objectRSEnt.getString("OwnerFamilyAsset")));
						et.constantsList.put("CommperateYears",DataConvert.toString(objectRSEnt.getString("CommperateYears")));
						et.constantsList.put("YearInCome",DataConvert.toString(objectRSEnt.getString("YearInCome")));
						et.constantsList.put("CreditRepayAmt",DataConvert.toString(objectRSEnt.getString("CreditRepayAmt")));
						et.constantsList.put("CreditVouchBalance",DataConvert.toString(objectRSEnt.getString("CreditVouchBalance")));
					}
				}
				objectRSEnt.close();
				// Success is reported once the first lookup found a row, even if the person or
				// enterprise queries returned nothing.
				esbTransactionPut(et,"查询成功","S","0000");
			
		}
			else{
				esbTransactionPut(et,"交易失败，未查询到相应记录","F","2222");
			}
			ars.close();	
		}
		catch(InputDataException ie){
			// Validation failures share code "1111" with unexpected errors and differ only by
			// their message.
			esbTransactionPut(et,ie.getMessage(),"F","1111");
		}
        catch (Exception e){
			// The stack trace is printed before the error message is turned into a failure status.
			e.printStackTrace();
			esbTransactionPut(et,e.getMessage(),"F","1111");
        }
	}
	/**
	 * Writes the three return keys into the shared map. Each call overwrites the previous values,
	 * so the last call made decides the status the caller sees.
	 */
	public void esbTransactionPut(ESBTransaction et,String msg,String status,String retCode){
		et.constantsList.put("RET_STATUS", status);
		et.constantsList.put("RET_CODE", retCode);	
		et.constantsList.put("RET_MSG", msg);	
	}
	/** 判断日期格式是否不合法，不合法返回true，空串返回false */
	public boolean checkDate(String sDate){
		// An empty string counts as valid and returns false. Any length other than 10 is invalid.
		// A 10-character value is invalid only if it has no "/". For example, "2020/01/01" gives
		// false, while "20200101" and "2020-01-01" give true.
		boolean flag = false;
		if ("".equals(sDate))
			return flag;
		else {
			if (sDate.length()!=10)
				flag = true;
			else{
				if (sDate.indexOf("/")<0)
					flag = true;
			}
		}
		return flag;
	}
	
	/** 代码项在代码库中不存在或未启用时返回true */
	private boolean changeCodeTrance(Transaction tx,String codeNo,String itemNo) throws Exception {
		// An empty item skips the database and returns false, so an empty code is never reported
		// as missing.
		boolean flag = false;
		if ("".equals(itemNo)){
			flag = false;
		}else {
			// Looks for a row matching codeNo and itemNo that has isinuse '1'. An empty result,
			// after DataConvert.toString, means the item is absent or disabled, and the method
			// returns true.
			String flowExample = tx.getString("select 1 from code_library where codeno = '"+escapeSql(codeNo)+"' and ItemNo = '"+escapeSql(itemNo)+"' and isinuse = '1'");
			if ("".equals(DataConvert.toString(flowExample))){
				flag = true;
			}else {
				flag = false;
			}
			
		}
		return flag;
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(String value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal. For example,
		// O'Brien becomes O''Brien. A null input is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}

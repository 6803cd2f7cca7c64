/*
 * Answers a service-bus query for a home-purchase loan contract, taking CONTRACT_NO from the
 * request and returning contract, property and applicant details. execute hands the request to
 * getWhereClause, which checks that the contract exists and is of the required business type. It
 * then fills instance fields from several SQL queries and copies them, plus a status, into
 * esb.constantsList, from which execute builds the response. queryCientInfo reads the contract
 * number from the sContractNo field, so it works only after getWhereClause has set it. It joins
 * values across all applicants with "/" by calling getValuesCustomerID or getCodeCustomerID once
 * per applicant.
 */
package com.velvora.impl.szpab.interfaces.instance;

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
 * 南京地区购房合同信息查询
 * 
 *
 */
public class QueryContractInfoForNJ implements IExecuteUnit{
	// 定义变量
	private String sContractNo = "",// 合同编号
			sAllName = "",// 客户名称
			sAllCertType = "",// 证件类型
			sAllCertID = "",// 证件编号
			sCcy = "",// 货币代码
			dLoanTerm = "",//贷款期限
			sPurpose = "",// 贷款用途
			sReturnType = "",// 还款方式
			sGuarantyLocation = "", // 所购房地址
			sCapitalControlAccountBank = "", // 资金监管帐号银行
			sCapitalControlAccount = "", // 资金监管账号
			sOrgName = "", // 机构名称
			sApprove_date = ""; //审批通过日期
	/**
	 * The two numeric fields are read with getDouble and are only turned into strings when they
	 * are put into the response pool. They stay 0.0 when no contract row is returned.
	 */
	private double dBusinessSum = 0.0, // 贷款金额
			dBusinessRate = 0.0; // 贷款利率

	/**
	 * Order matters: getWhereClause must fill esbT.constantsList, with data or a failure status,
	 * before the response is built from that pool over sqlCA's connection.
	 */
	@Override
	public CompositeData execute(CompositeData cds, ESBTransaction esbT, Transaction sqlCA)
			throws Exception {
		getWhereClause(cds, esbT, sqlCA);
		return esbT.getResponseCompositeData(null, sqlCA.conn);
	}

	/**
	 * Fills the fields step by step: existence check, guaranty address, capital-control account,
	 * contract terms, applicant name, certificate type and ID, then approval date. Each field is
	 * copied under a fixed key into esb.constantsList. The status keys are written last, to
	 * success or failure.
	 */
	public void getWhereClause(CompositeData cds, ESBTransaction esb, Transaction sqlCA)
			throws Exception {
		// Every exception raised below, including the deliberate one for a missing or wrong-type
		// contract, lands in the catch at the end. The caller therefore receives a response
		// carrying RET_STATUS F rather than an exception.
		try {
			// 获取请求参数
			sContractNo = DataConvert.toString((String) ESBInstance.getValue(cds, "CONTRACT_NO"));
			System.out.println("sContractNo = "+sContractNo);	
			// 转义单引号后用于拼接SQL
			String sContractNoSql = sContractNo.replace("'", "''");
			//判断是否存在该笔合同或是否属于购房合同
			String sBusinessType=sqlCA.getString("select 1 from business_contract where serialno='"+sContractNoSql.trim()+"' and businesstype LIKE '1110%'");
			
			// The check query selects the literal 1, so only a matching row yields "1". Without a
			// matching row the lookup stops here and no data keys are written.
			if(!"1".equals(sBusinessType)){
				throw new Exception("合同号不存在或者不是购房合同");
			}
			
			//查找权证地址
			sGuarantyLocation = sqlCA.getString("select gi.location from GUARANTY_INFO gi,business_contract bc, GUARANTY_RELATIVE gr  WHERE gi.guarantyid=gr.guarantyid  AND  bc.serialno=gr.objectno AND gi.GUARANTYTYPE='020010'  AND ROWNUM=1  AND bc.serialno='"+sContractNoSql+"' ORDER BY GI.GUARANTYID");
		
			//查找房屋信息
			ASResultSet rsHouseInfo = sqlCA.getASResultSet("SELECT c.buyeraccountno,getorgname(c.buyeraccountbank) as buyeraccountbank,c.houseaddress FROM business_contract bc, CAPITALCONTROL_INFO c WHERE bc.bar_code_no=c.relativebarcode AND bc.serialno='"+sContractNoSql+"'");
			
			//监管账号
			while(rsHouseInfo.next()){
				// The loop keeps the last row's account and bank, so with several capital-control
				// rows the final one wins.
				sCapitalControlAccount = rsHouseInfo.getString("buyeraccountno");
				sCapitalControlAccountBank = rsHouseInfo.getString("buyeraccountbank");
				// The house address is only a fallback for an empty guaranty location. Once the
				// first row fills it, later rows no longer match this test. Example: with the
				// guaranty result null and rows with addresses A then B, the location becomes A.
				if(sGuarantyLocation == null || sGuarantyLocation.equals("")){
					sGuarantyLocation = rsHouseInfo.getString("houseaddress");
				}
			}
			rsHouseInfo.close();
			
			
			//合同相关信息查询
			ASResultSet rsContract = sqlCA.getASResultSet("select bc.currency as ccy ,bc.customertype as customertype,bc.businessrate as businessrate,bc.loanterm as loanterm,bc.mainreturntype as returntype,bc.businesssum  as businesssum,bc.purpose as purpose from business_contract bc where bc.serialno='"+sContractNoSql+"'");
			// Starts empty so that, with no contract row, queryCientInfo gets a type matching
			// neither its 03/04 nor its 05 branch. No main applicant is then loaded, and only the
			// applicant list is used.
			String customerType="";
			// Each column is overwritten per row, so the last row returned supplies the values.
			while(rsContract.next()){
				sCcy = rsContract.getString("ccy");
				dLoanTerm = rsContract.getString("loanterm");
				dBusinessRate = rsContract.getDouble("businessrate");
				sReturnType  = rsContract.getString("returntype") ;
				dBusinessSum = rsContract.getDouble("businesssum");
				sPurpose = rsContract.getString("purpose");
				customerType = rsContract.getString("customertype");
			}
			rsContract.close();

			
			// Each call runs its own applicant query for applicant type "020" and merges the
			// result with the contract's main customer. All three read the contract number from
			// sContractNo, which was set at the start of this method.
			sAllName =queryCientInfo(customerType, "AllName","020",sqlCA);
			sAllCertType = queryCientInfo(customerType, "AllCertType","020",sqlCA);
			sAllCertID = queryCientInfo(customerType, "AllCertID","020",sqlCA);

			
			// The approval date is the begin time of a flow_task row linked through business_apply
			// to this contract.
			sApprove_date = sqlCA.getString("SELECT f.begintime FROM flow_task f,business_contract bc, business_apply ba WHERE f.flowno='CB0010' AND f.phaseno='1000' AND f.objectno=ba.serialno AND ba.serialno=bc.relativeserialno AND bc.serialno='"+sContractNoSql+"'");
			// Keeps the first ten characters and removes the slashes, so "YYYY/MM/DD hh:mm:ss"
			// becomes "YYYYMMDD". A non-empty value shorter than ten characters makes substring
			// throw, and that ends in the failure status.
			if(sApprove_date != null && !sApprove_date.equals("")){
				sApprove_date = sApprove_date.substring(0, 10).replace("/", "");
			}

			// 设置 ESB交易码池
			esb.constantsList.put("CONTRACT_NO", sContractNo);
			// Each field goes into the pool under a fixed response key, and the names must match
			// what the response template expects.
			esb.constantsList.put("CUSTOMER_NAME", sAllName);
			esb.constantsList.put("CERTTYPE", sAllCertType);
			esb.constantsList.put("CERTID", sAllCertID);
			esb.constantsList.put("CCY", sCcy);
			// The doubles are boxed and converted with DataConvert.toString so that the pool
			// receives strings like the other keys.
			esb.constantsList.put("BUSINESSSUM", DataConvert.toString(Double.valueOf(dBusinessSum)));
			esb.constantsList.put("LOAN_TERM",dLoanTerm);
			esb.constantsList.put("BUSINESS_RATE", DataConvert.toString(Double.valueOf(dBusinessRate)));
			esb.constantsList.put("PURPOSE", sPurpose);
			esb.constantsList.put("RETURN_METHOD", sReturnType);
			esb.constantsList.put("GUARANTY_LOACTION", sGuarantyLocation);
			esb.constantsList.put("CAPITAL_CONTROL_ACCOUNT_BANK", sCapitalControlAccountBank);
			esb.constantsList.put("CAPITAL_CONTROL_ACCOUNT", sCapitalControlAccount);
			esb.constantsList.put("ORGNAME", sOrgName);
			esb.constantsList.put("APPROVE_DATE", sApprove_date);
			// The success status comes after every put, so it is only written when every query and
			// conversion above has completed.
			esbTransactionPut(esb, "交易成功", "S", "000000");
		} catch (Exception e) {
			// The exception message is appended to the failure text. Data keys already put before
			// the exception remain in the pool next to the F status.
			esbTransactionPut(esb, "查询失败：" + e.getMessage(), "F", "000001");
		}
	}

	/**设置 回执报文的状态
	 * @param esb
	 * @param rsg
	 * @param RET_STATUS
	 * @param RET_CODE
	 */
	public void esbTransactionPut(ESBTransaction esb, String rsg,
			String RET_STATUS, String RET_CODE) {
		// The three status keys are overwritten on every call, so the last call decides the status
		// that goes out.
		esb.constantsList.put("RET_STATUS", RET_STATUS);
		esb.constantsList.put("RET_CODE", RET_CODE);
		esb.constantsList.put("RET_MSG", rsg);
	}
	/**
	 * First builds sSql, which lists the customer type and ID of every applicant of the given
	 * applicantType on the contract. If the contract's customerType is 03/04 (IND_INFO) or 05
	 * (ENT_INFO), it loads the main customer's fields and answers the Main* operTypes at once.
	 * Other operTypes fall through to one block each. The All* blocks merge the main value with
	 * the applicant list, and the Applicant* blocks use the list only. subType and sFee read the
	 * contract itself.
	 */
	public String queryCientInfo(String customerType,String operType,String applicantType, Transaction sqlCA) throws Exception{
		
		String sApplicantName="", 
		      sApplicantAdd="",
		      sApplicantCertType="",
		      sApplicantCertID="",
		      sApplicantMobile="",
		      sApplicantWorkTel="",
		      sApplicantPerson="",
		      sSql="";
		 String sAllPerson="",
				 sAllName="",					//所有申请人姓名
				 sAllCertType="",				//所有申请人证件类型
				 sAllCertID="",					//所有申请人证件号码
				 sAllMobileTelephone="",		//所有申请人移动电话
				 sAllFamilyAdd="",				//所有申请人户籍地址
				 sAllWorkTel="";				//所有申请人工作电话
		
		// The contract number is quote-escaped because it is concatenated into every SQL string in
		// this method, sSql included.
		String sSerialNo = sContractNo.replace("'", "''"); 			//--合同流水号（已转义，用于拼接SQL）
		String sMainName=""; 			//--主申请人姓名
		String sMainAdd=""; 			//--主申请人户籍地址
		String sMainCertType=""; 		//--证件类型
		String sMainCertID=""; 			//--证件编号
		String sMainMobile=""; 			//--移动电话
		String sMainWorkTel=""; 		//--工作电话
		String sMainPerson=""; 			//--法人代表
	   			 
	
		 String sCustomerType1="",			//--申请人客户类型
				sCustomerID="";				//客户编号
				 			
		 
		 //查询指定类型的申请人：客户类型、客户编号
		 sSql = "select ci.customertype,ci.customerid from customer_info ci,business_applicant ba where ci.customerid=ba.applicantid  and ba.objectno='"+sSerialNo+"' and ba.ApplicantType = '"+applicantType+"'";
		 
		//判断是个人还是企业
		if("03".equals(customerType) || "04".equals(customerType)){
			// The subquery picks the contract's own CustomerID, and only the first row is read.
			// Certificate type goes through the getcodefortrade database function with the 'ESB'
			// argument.
			ASResultSet rsCA = sqlCA.getResultSet("select FullName,getcodefortrade('CertType',CertType,'ESB') as CertType,CertID ,MobileTelephone,FamilyAdd,WorkTel  from IND_INFO where CustomerID= (select CustomerID from BUSINESS_CONTRACT where  SerialNo = '"+sSerialNo+"')");
			
			if(rsCA.next()){
				sMainName = rsCA.getString("FullName"); 			  //--主申请人姓名
				sMainCertType = rsCA.getString("CertType"); 		  //--证件类型
				sMainCertID = rsCA.getString("CertID"); 			  //--证件编号
				sMainMobile = rsCA.getString("MobileTelephone"); 	  //--移动电话
				sMainAdd = rsCA.getString("FamilyAdd");				  //--主申请人户籍地址
				sMainWorkTel = rsCA.getString("WorkTel");			  //--主申请人办公电话
			}
			// Closing the statement releases the result set before further queries are run on the
			// same transaction.
			rsCA.getStatement().close();
			
			// Nulls become "" so that the "".equals tests in the All* blocks treat a missing
			// column the same as an empty one.
			if(sMainName == null){sMainName="";}; 			//--主申请人姓名
			if(sMainCertType == null){sMainCertType="";}; 		  //--证件类型
			if(sMainCertID == null){sMainCertID="";}; 			  //--证件编号
			if(sMainMobile == null){sMainMobile="";}; 	  //--移动电话
			if(sMainAdd == null){sMainAdd="";};				  //--主申请人户籍地址
			if(sMainWorkTel == null){sMainWorkTel="";};
			
			// Only these Main* names return here; any other operType continues to the blocks below
			// with the main fields already loaded.
			if("MainAdd".equals(operType)){
				return sMainAdd;
			}else if("MainCertType".equals(operType)){
				return sMainCertType; 	
			}else if("MainCertID".equals(operType)){
				return sMainCertID; 
			}else if("MainMobile".equals(operType)){
				return sMainMobile;
			}else if("MainWorkTel".equals(operType)){
				return sMainWorkTel;
			}else if("MainPerson".equals(operType)){
				// For an individual there is no legal representative, so a fixed run of eight
				// spaces is returned.
				return "        ";
			}
			
		}
		
		//判断是个人还是企业
		if("05".equals(customerType)){
			// licensetype is a literal in the select list, so when a row exists the certificate
			// type is always 营业执照.
			ASResultSet rsCA = sqlCA.getResultSet("select officetel,officeadd,'营业执照' as licensetype,licenseno,enterprisename,fictitiousperson from Ent_Info where CustomerID= (select CustomerID from BUSINESS_CONTRACT where SerialNo = '"+sSerialNo+"')");
					
			if(rsCA.next()){
				sMainName = rsCA.getString("enterprisename"); 		   //--主申请人名称
				sMainCertType = rsCA.getString("licensetype"); 		   //--证件类型
				sMainCertID = rsCA.getString("licenseno"); 			   //--证件编号
				sMainAdd = rsCA.getString("officeadd");				   //--主申请人户籍地址
				sMainWorkTel = rsCA.getString("officetel");
				sMainPerson = rsCA.getString("fictitiousperson");
			}
			rsCA.getStatement().close();	
			
			if(sMainName == null){sMainName=""; }; 		   //--主申请人名称
			if(sMainCertType == null){sMainCertType=""; }; 		   //--证件类型
			if(sMainCertID == null){sMainCertID=""; }; 			   //--证件编号
			if(sMainAdd == null){sMainAdd=""; };				   //--主申请人户籍地址
			if(sMainWorkTel == null){sMainWorkTel=""; }
			if(sMainPerson == null){sMainPerson="";}
			
			if("MainAdd".equals(operType)){
				return sMainAdd;
			}else if("MainCertType".equals(operType)){
				// For enterprises MainCertType returns the fixed text even when no Ent_Info row
				// was found, and MainMobile returns eight spaces.
				return "营业执照"; 	
			}else if("MainCertID".equals(operType)){
				return sMainCertID; 
			}else if("MainMobile".equals(operType)){
				return "        ";
			}else if("MainWorkTel".equals(operType)){
				return sMainWorkTel;
			}else if("MainPerson".equals(operType)){
				return sMainPerson;
			}
		}

		
		// Every applicant contributes its name with a trailing "/", which getValuesCustomerID
		// adds. Types 03/04 are read from FullName and 05 from EnterpriseName; any other type adds
		// nothing.
		if("AllName".equals(operType)){
			ASResultSet rsAllName =  sqlCA.getResultSet(sSql);
			while(rsAllName.next()){
				sCustomerType1 = rsAllName.getString("customertype");
				sCustomerID = rsAllName.getString("customerid");
				
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllName+=this.getValuesCustomerID(sqlCA, "FullName", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sAllName+= this.getValuesCustomerID(sqlCA, "EnterpriseName", sCustomerID, sCustomerType1);
				}
			}
			rsAllName.getStatement().close();
			
			// The concatenated list is passed through FileList.removeOvers with the "/" separator
			// before it is compared and merged.
			sAllName = FileList.removeOvers(sAllName, "/");
			
			// The four conditions cover every combination of empty and non-empty, so this block
			// always returns. With both parts present the main value is put in front.
			if("".equals(sMainName) && "".equals(sAllName)){
				return "";
			}else if(!"".equals(sMainName) && "".equals(sAllName)){
				return sMainName;
			}else if("".equals(sMainName) && !"".equals(sAllName)){
				return sAllName;
			}else if(!"".equals(sMainName) && !"".equals(sAllName)){
				// Example: main "A" and list "A/B/" give "A/A/B/", which is passed to removeOvers
				// once more.
				String sTempString = sMainName+"/"+sAllName;
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;		
			}
		
		}
		
		// Unlike AllName, the list is not passed through removeOvers before merging, and an extra
		// "/" is appended after it. Example: main type "X" and list "X/Y/" produce "X/X/Y//"
		// before the final removeOvers.
		if("AllCertType".equals(operType)){
			ASResultSet rsAllCertType = sqlCA.getResultSet(sSql);
			while(rsAllCertType.next()){
				sCustomerType1 = rsAllCertType.getString("customertype");
				sCustomerID = rsAllCertType.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllCertType+=this.getCodeCustomerID(sqlCA, "CertType", "CertType", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					// Enterprise applicants add the fixed 营业执照 text with a separator instead of a
					// code lookup.
					sAllCertType+="营业执照/";
				}	
			}
			rsAllCertType.getStatement().close();
		
			if("".equals(sMainCertType) && "".equals(sAllCertType)){
				return "";
			}else if(!"".equals(sMainCertType) && "".equals(sAllCertType)){
				return sMainCertType;
			}else if("".equals(sMainCertType) && !"".equals(sAllCertType)){
				return sAllCertType;
			}else if(!"".equals(sMainCertType) && !"".equals(sAllCertType)){
				String sTempString = sMainCertType+"/"+sAllCertType+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;		
			}
				
		}
		
		// Follows the AllCertType pattern: individuals supply CertID, enterprises supply
		// licenseno, and the main ID goes first.
		if("AllCertID".equals(operType)){
			ASResultSet rsAllCertID = sqlCA.getResultSet(sSql);
			while(rsAllCertID.next()){
				sCustomerType1 = rsAllCertID.getString("customertype");
				sCustomerID = rsAllCertID.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllCertID +=this.getValuesCustomerID(sqlCA, "CertID", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sAllCertID +=this.getValuesCustomerID(sqlCA, "licenseno", sCustomerID, sCustomerType1);
				}
			}
			rsAllCertID.getStatement().close();
			
			
			if("".equals(sMainCertID) && "".equals(sAllCertID)){
				return "";
			}else if(!"".equals(sMainCertID) && "".equals(sAllCertID)){
				return sMainCertID;
			}else if("".equals(sMainCertID) && !"".equals(sAllCertID)){
				return sAllCertID;
			}else if(!"".equals(sMainCertID) && !"".equals(sAllCertID)){
				String sTempString = sMainCertID+"/"+sAllCertID+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;	
			}
			
		}
		
		// The main mobile is only set for 03/04 contracts, so for enterprise contracts this
		// returns the applicant list alone.
		if("AllMobileTelephone".equals(operType)){
			ASResultSet rsAllMobleTelephone = sqlCA.getResultSet(sSql);
			while(rsAllMobleTelephone.next()){
				sCustomerType1 = rsAllMobleTelephone.getString("customertype");
				sCustomerID = rsAllMobleTelephone.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllMobileTelephone+= this.getValuesCustomerID(sqlCA, "MobileTelephone", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					// An enterprise applicant adds only a separator, with no number.
					sAllMobileTelephone+="/";
				}
				
			}
			rsAllMobleTelephone.getStatement().close();
			
			
			if("".equals(sMainMobile) && "".equals(sAllMobileTelephone)){
				return "";
			}else if(!"".equals(sMainMobile) && "".equals(sAllMobileTelephone)){
				return sMainMobile;
			}else if("".equals(sMainMobile) && !"".equals(sAllMobileTelephone)){
				return sAllMobileTelephone;
			}else if(!"".equals(sMainMobile) && !"".equals(sAllMobileTelephone)){
				String sTempString = sMainMobile+"/"+sAllMobileTelephone+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;	
			}
			
			
		}
		
		// Individuals supply FamilyAdd and enterprises officeadd. The merge rule matches the other
		// All* blocks.
		if("AllFamilyAdd".equals(operType)){
			ASResultSet rsAllFamilyAdd = sqlCA.getResultSet(sSql);
			while(rsAllFamilyAdd.next()){
				sCustomerType1 = rsAllFamilyAdd.getString("customertype");
				sCustomerID = rsAllFamilyAdd.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllFamilyAdd+=this.getValuesCustomerID(sqlCA, "FamilyAdd", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sAllFamilyAdd+=this.getValuesCustomerID(sqlCA, "officeadd", sCustomerID, sCustomerType1);
				}
				
			}
			rsAllFamilyAdd.getStatement().close();
			
		
			if("".equals(sMainAdd) && "".equals(sAllFamilyAdd)){
				return "";
			}else if(!"".equals(sMainAdd) && "".equals(sAllFamilyAdd)){
				return sMainAdd;
			}else if("".equals(sMainAdd) && !"".equals(sAllFamilyAdd)){
				return sAllFamilyAdd;
			}else if(!"".equals(sMainAdd) && !"".equals(sAllFamilyAdd)){
				String sTempString = sMainAdd+"/"+sAllFamilyAdd+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;	
			}
			
			
		}
		
		// Individuals supply WorkTel and enterprises officetel, merged with the main work phone in
		// the same four-way way.
		if("AllWorkTel".equals(operType)){
			ASResultSet rsAllWorkTel = sqlCA.getResultSet(sSql);
			while(rsAllWorkTel.next()){
				sCustomerType1 = rsAllWorkTel.getString("customertype");
				sCustomerID = rsAllWorkTel.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllWorkTel+=this.getValuesCustomerID(sqlCA, "WorkTel", sCustomerID, sCustomerType1);
				}
				if("05".equals(sCustomerType1)){
					sAllWorkTel+=this.getValuesCustomerID(sqlCA, "officetel", sCustomerID, sCustomerType1);
				}
			}
			rsAllWorkTel.getStatement().close();
			
			
			if("".equals(sMainWorkTel) && "".equals(sAllWorkTel)){
				return "";
			}else if(!"".equals(sMainWorkTel) && "".equals(sAllWorkTel)){
				return sMainWorkTel;
			}else if("".equals(sMainWorkTel) && !"".equals(sAllWorkTel)){
				return sAllWorkTel;
			}else if(!"".equals(sMainWorkTel) && !"".equals(sAllWorkTel)){
				String sTempString = sMainWorkTel+"/"+sAllWorkTel+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;	
			}
			
		}
		
		// The reverse of the mobile case: only enterprises supply fictitiousperson, and
		// individuals add a bare "/".
		if("AllPerson".equals(operType)){
			ASResultSet rsAllPerson = sqlCA.getResultSet(sSql);
			while(rsAllPerson.next()){
				sCustomerType1 = rsAllPerson.getString("customertype");
				sCustomerID = rsAllPerson.getString("customerid");
				if("03".equals(sCustomerType1) || "04".equals(sCustomerType1)){
					sAllPerson+="/";
				}
				if("05".equals(sCustomerType1)){
					sAllPerson+=this.getValuesCustomerID(sqlCA, "fictitiousperson", sCustomerID, sCustomerType1);
				}
			}
			rsAllPerson.getStatement().close();
			
			
			if("".equals(sMainPerson) && "".equals(sAllPerson)){
				return "";
			}else if(!"".equals(sMainPerson) && "".equals(sAllPerson)){
				return sMainPerson;
			}else if("".equals(sMainPerson) && !"".equals(sAllPerson)){
				// When there is no main representative, the list is returned padded with two
				// spaces on each side, unlike the other All* blocks.
				return "  "+sAllPerson+"  ";
			}else if(!"".equals(sMainPerson) && !"".equals(sAllPerson)){
				String sTempString = sMainPerson+"/"+sAllPerson+"/";
				sTempString = FileList.removeOvers(sTempString, "/");
				return sTempString;	
			}
			
			
		}
		
		// Applicant* blocks ignore the main customer and return only the removeOvers result of the
		// applicant list. The final if and else-if are exact opposites, so each such block always
		// returns.
		if("ApplicantName".equals(operType)){
			 sApplicantName = "";
			 ASResultSet rsApplicantName = sqlCA.getResultSet(sSql);
			 while(rsApplicantName.next()){
				 sCustomerType1 = rsApplicantName.getString("customertype");
				 sCustomerID = rsApplicantName.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantName += this.getValuesCustomerID(sqlCA, "FullName", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantName += this.getValuesCustomerID(sqlCA, "EnterpriseName", sCustomerID, sCustomerType1);
				 }
			 }
			 rsApplicantName.getStatement().close();
			 
			 sApplicantName = FileList.removeOvers(sApplicantName, "/");
			 
			 // Empty and non-empty lead to the same value here; both branches return what
			 // removeOvers produced.
			 if(!"".equals(sApplicantName)){
				 return sApplicantName;
			 }else if("".equals(sApplicantName)){
				 return "";
			 }
			
		}
		if("ApplicantAdd".equals(operType)){
			 sApplicantAdd = "";
			 ASResultSet rsApplicantAdd = sqlCA.getResultSet(sSql);
			 while(rsApplicantAdd.next()){
				 sCustomerType1 = rsApplicantAdd.getString("customertype");
				 sCustomerID = rsApplicantAdd.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantAdd += this.getValuesCustomerID(sqlCA, "FamilyAdd", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantAdd += this.getValuesCustomerID(sqlCA, "OfficeAdd", sCustomerID, sCustomerType1);
				 }
			 }
			 rsApplicantAdd.getStatement().close();
			 
			 sApplicantAdd = FileList.removeOvers(sApplicantAdd, "/");
			 
			 if(!"".equals(sApplicantAdd)){
				 return sApplicantAdd;
			 }else if("".equals(sApplicantAdd)){
				 return "";
			 }
			
		}
		if("ApplicantCertType".equals(operType)){
			 sApplicantCertType = "";
			 ASResultSet rsApplicantCertType = sqlCA.getResultSet(sSql);
			 while(rsApplicantCertType.next()){
				 sCustomerType1 = rsApplicantCertType.getString("customertype");
				 sCustomerID = rsApplicantCertType.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantCertType += this.getCodeCustomerID(sqlCA, "CertType","CertType", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantCertType += "营业执照/";
				 }
			 }
			 rsApplicantCertType.getStatement().close();
			 
			 sApplicantCertType = FileList.removeOvers(sApplicantCertType, "/");
			 if(!"".equals(sApplicantCertType)){
				 return sApplicantCertType;
			 }else if("".equals(sApplicantCertType)){
				 return "";
			 }
		}
		if("ApplicantCertID".equals(operType)){
			 sApplicantCertID = "";
			 ASResultSet rsApplicantCertID = sqlCA.getResultSet(sSql);
			 while(rsApplicantCertID.next()){
				 sCustomerType1 = rsApplicantCertID.getString("customertype");
				 sCustomerID = rsApplicantCertID.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantCertID += this.getValuesCustomerID(sqlCA, "CertID", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantCertID += this.getValuesCustomerID(sqlCA, "licenseno", sCustomerID, sCustomerType1);
				 }
			 }
			 rsApplicantCertID.getStatement().close();
			 
			 sApplicantCertID = FileList.removeOvers(sApplicantCertID, "/");
			 if(!"".equals(sApplicantCertID)){
				 return sApplicantCertID;
			 }else if("".equals(sApplicantCertID)){
				 return "";
			 }
		}
		if("ApplicantWorkTel".equals(operType)){
			 sApplicantWorkTel = "";
			 ASResultSet rsApplicantWorkTel = sqlCA.getResultSet(sSql);
			 while(rsApplicantWorkTel.next()){
				 sCustomerType1 = rsApplicantWorkTel.getString("customertype");
				 sCustomerID = rsApplicantWorkTel.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantWorkTel += this.getValuesCustomerID(sqlCA, "WorkTel", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantWorkTel += this.getValuesCustomerID(sqlCA, "OfficeTel", sCustomerID, sCustomerType1);
				 }
			 }
			 rsApplicantWorkTel.getStatement().close();
			 
			 sApplicantWorkTel = FileList.removeOvers(sApplicantWorkTel, "/");
			 if(!"".equals(sApplicantWorkTel)){
				 return  sApplicantWorkTel;
			 }else if("".equals(sApplicantWorkTel)){
				 return "";
			 }
		}
		if("ApplicantMobile".equals(operType)){
			 sApplicantMobile = "";
			 ASResultSet rsApplicantMobile = sqlCA.getResultSet(sSql);
			 while(rsApplicantMobile.next()){
				 sCustomerType1 = rsApplicantMobile.getString("customertype");
				 sCustomerID = rsApplicantMobile.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 sApplicantMobile += this.getValuesCustomerID(sqlCA, "MobileTelephone", sCustomerID, sCustomerType1);
				 }
				 if("05".equals(sCustomerType1)){
					 // An enterprise applicant adds a space-padded separator because it has no
					 // mobile number.
					 sApplicantMobile += "  /  ";
				 }
			 }
			 rsApplicantMobile.getStatement().close();
			 
			 sApplicantMobile = FileList.removeOvers(sApplicantMobile, "/");
			 if(!"".equals(sApplicantMobile)){
				 return sApplicantMobile;
			 }else if("".equals(sApplicantMobile)){
				 return "";
			 }
			
		}
		if("ApplicantPerson".equals(operType)){
			 sApplicantPerson = "";
			 ASResultSet rsApplicantPerson = sqlCA.getResultSet(sSql);
			 while(rsApplicantPerson.next()){
				 sCustomerType1 = rsApplicantPerson.getString("customertype");
				 sCustomerID = rsApplicantPerson.getString("customerid");
				 if("03".equals(sCustomerType1)||"04".equals(sCustomerType1)){
					 // An individual applicant adds a space-padded separator because only
					 // enterprises have a representative.
					 sApplicantPerson += "  /   ";
				 }
				 if("05".equals(sCustomerType1)){
					 sApplicantPerson += this.getValuesCustomerID(sqlCA, "FictitiousPerson", sCustomerID, sCustomerType1);
				 }
			 }
			 rsApplicantPerson.getStatement().close();
			 
			 sApplicantPerson = FileList.removeOvers(sApplicantPerson, "/");
			 if(!"".equals(sApplicantPerson)){
					 return sApplicantPerson;
			 }else if("".equals(sApplicantPerson)){
				 return "";
			 }
			
		}
		// Reads businesssubType, splits it on "@" and looks up each code's typename in
		// business_type. A null businesssubType makes split throw, and the exception goes to the
		// caller.
		if("subType".equals(operType)){
			String subType=sqlCA.getString("select businesssubType from business_contract where serialno='"+sSerialNo+"'");
			 String[] subTypes=subType.split("@");
			 String sSubTypeNames = "";
			 // The loop starts at index 1, so text before the first "@" is skipped. Example:
			 // "x@A@B" looks up A and B, giving "nameA/nameB/" before removeOvers.
			 for(int i=1; i<subTypes.length;i++){
				 String strType = sqlCA.getString("select typename from business_type where typeno='"+DataConvert.toString(subTypes[i]).replace("'", "''")+"'");
				 subTypes[i] = strType;
				 sSubTypeNames+=strType+"/";
			 }
			 sSubTypeNames = FileList.removeOvers(sSubTypeNames, "/");
			 if("".equals(sSubTypeNames)){
				 sSubTypeNames = "";
			 }
			 return sSubTypeNames;
			
		}
		// A fee is computed only when AheadPayDefaultItem is "2"; any other value returns "".
		if("sFee".equals(operType)){
			 String sAhead = sqlCA.getString("select AheadPayDefaultItem from business_contract bc where bc.serialno='"+sSerialNo+"'");
			 if("2".equals(DataConvert.toString(sAhead))){
				 sAhead = sqlCA.getString("select SWAheadPayDefaultItemScript from business_contract bc where bc.serialno='"+sSerialNo+"'");
				 // The stored script is handed to Expression.pretreatConstant with #monthes paired
				 // to 25, then evaluated over this transaction. The double result is returned as a
				 // string.
				 double dFee = Expression.getExpressionValue(Expression.pretreatConstant(DataConvert.toString(sAhead), new String[][]{{"#monthes","25"}}), sqlCA).doubleValue();
				 return DataConvert.toString(Double.valueOf(dFee));
			 }else{
				 return "";
			 }
		}
		
		// Reached for any operType not handled above, including a Main* request when customerType
		// is neither 03/04 nor 05. The result is then a single space.
		return " ";
	}
	/**
	 * 查询证件类型，翻译后使用
	 * @param sqlCA  --事物
	 * @param CodeType --代码类型
	 * @param ColumName --字段名称
	 * @param CustomerID --客户编号
	 * @param CustomerType --客户类别
	 * @return
	 * @throws Exception
	 */
	public String getCodeCustomerID(Transaction sqlCA,String CodeType,String ColumName,String CustomerID,String CustomerType) throws Exception{
		// Same lookup as getValuesCustomerID, but the column goes through getcodefortrade with
		// CodeType and 'ESB'. CodeType and ColumName are inserted as written, so callers pass
		// fixed literals; only CustomerID is quote-escaped.
		if(ColumName==null) throw new Exception("字段为空");
		else{
			String tempSQL="";
			String tempString="";
			String tempReString="";
			String sCustomerIDSql = DataConvert.toString(CustomerID).replace("'", "''");
			if("03".equals(CustomerType) || "04".equals(CustomerType)){
				// Types 03 and 04 read IND_INFO and type 05 reads ENT_INFO. The column is aliased
				// so the single value comes back from getString.
				tempSQL= "select getcodefortrade('"+CodeType+"',"+ColumName+",'ESB') as ColumName from IND_INFO II where customerid='"+sCustomerIDSql+"'";
			}
			if("05".equals(CustomerType)){
				tempSQL="select getcodefortrade('"+CodeType+"',"+ColumName+",'ESB') as ColumName from ENT_INFO EI where customerid='"+sCustomerIDSql+"'";
			}
			tempString = sqlCA.getString(tempSQL);
			if(tempString == null){
				tempString = "";
			}
			// A non-empty value gets a trailing "/" so that callers can concatenate results from
			// several applicants. A null or empty value contributes "" and adds no separator.
			if(!"".equals(tempString)){
				tempReString += tempString+"/";
			}	
			return tempReString;
		}
	}
	/**
	 * 获取客户信息
	 * @param sqlCA  --事物
	 * @param ColumName  --字段名称
	 * @param CustomerID  --客户编号
	 * @param CustomerType --客户类别
	 * @return
	 * @throws Exception
	 */
	public String getValuesCustomerID(Transaction sqlCA,String ColumName,String CustomerID,String CustomerType) throws Exception{
		// Returns one column of the customer's IND_INFO (03/04) or ENT_INFO (05) row followed by
		// "/", or "" when the value is null or empty. ColumName must be a column of the chosen
		// table because it becomes the select list.
		if(ColumName==null) throw new Exception("字段为空");
		else{
			String tempSQL="";
			String tempString="";
			String tempReString="";
			String sCustomerIDSql = DataConvert.toString(CustomerID).replace("'", "''");
			if("03".equals(CustomerType) || "04".equals(CustomerType)){
				// Only CustomerID is quote-escaped; the column name comes from fixed literals in
				// queryCientInfo.
				tempSQL= "select "+ColumName+" as ColumName from IND_INFO II where customerid='"+sCustomerIDSql+"'";
			}
			if("05".equals(CustomerType)){
				tempSQL="select "+ColumName+" as ColumName from ENT_INFO EI where customerid='"+sCustomerIDSql+"'";
			}
			tempString = sqlCA.getString(tempSQL);
			if(tempString == null){
				tempString = "";
			}
			// Example: a value of "Li" returns "Li/", and an empty value returns "". A run of
			// applicants therefore builds a string such as "Li/Wang/".
			if(!"".equals(tempString)){
				tempReString += tempString+"/";
			}	
			return tempReString;
		}
	}
}

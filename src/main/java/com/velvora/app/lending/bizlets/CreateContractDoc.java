/*
 * Builds contract text documents from templates. run checks the contract number and calls
 * CreateContract, which gathers request attributes into a map and adds one key per cert-ID
 * character. For primary product "030" it also adds co-owner, co-borrower and collateral fields
 * from the database. It then renders each active edoc_define template that matches the list
 * templet, org and business type into a .doc file in the configured folder. When the sign center's
 * key-print flag is "1", each file is also uploaded to the file store. All files are zipped, and
 * the result is "zipPath&encodedUploadList", or "Fail" when no template matches. creditMapPool
 * separately turns one contract_create row into a key map.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.DocumentHandlerFreemarker;
import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;
import com.seldetia.util.Base64;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;
import java.util.Map;

/**
 * CreateContract reads almost all of its data through getAttribute, so a caller that invokes it
 * directly must set the same attributes on the bizlet first.
 */
public class CreateContractDoc extends Bizlet {
	
	/**
	 * Reads ContractNo, OrgID and ListTempletNo from the attributes; an empty contract number
	 * throws before any query runs, and the result of CreateContract is returned unchanged.
	 */
	@SuppressWarnings("unchecked")
	public Object run(Transaction Sqlca) throws Exception
	{
		String sContractNo = DataConvert.toString((String)this.getAttribute("ContractNo"));
		String sOrgId = DataConvert.toString((String)this.getAttribute("OrgID"));
		String sListTempletNo = DataConvert.toString((String)this.getAttribute("ListTempletNo"));
		if("".equals(sContractNo)) throw new Exception("文本合同号不能为空");
		return CreateContract(Sqlca, sContractNo, sListTempletNo, sOrgId);
	}
	
	//生成各委托合同文本
	public String CreateContract(Transaction Sqlca, String ContractNo, String ListTempletNo, String sOrgId) throws Exception{
	    // Of the parameters, ContractNo only feeds the map and file names, while ListTempletNo and
	    // sOrgId drive the partner, org and template lookups. Every other value comes from
	    // attributes or database reads keyed by AISerialNo.
	    String sCoownerName  = "";
	    String sCoownerCertType     = "";
	    String sCoownerCertID     = "";
	    String sCoownerPostalAddress     = "";
	    String oPhone    = "";
	    String sFaxNumber = "";
	    String sCiEmail   = "";
	    String sCiWeChatAccountNo   = "";
	    
	    // A second co-owner set: only the first two co-owner rows are read, and these stay empty
	    // when fewer exist or the product is not "030".
	    String sCoownerName2  = "";
	    String sCoownerCertType2     = "";
	    String sCoownerCertID2     = "";
	    String sCoownerPostalAddress2     = "";
	    String oPhone2    = "";
	    String sFaxNumber2 = "";
	    String sCiEmail2   = "";
	    String sCiWeChatAccountNo2   = "";
	    

	    // Co-borrower fields: only the first row is used, and they stay empty outside product
	    // "030".
	    String sCBCommonBorrowerName  = "";
	    String sCBCommonBorrowerCertType     = "";
	    String sCBCommonBorrowerCertID     = "";
	    String sFamilyadd     = "";
	    String sCBMobileTelephone    = "";
	    String sCbEmail = "";
	    String sCBWeChatAccountNo   = "";

	    // Collateral fields from the first house_property_info row; they stay empty outside
	    // product "030".
	    String sHiHouseCertificate  = "";
	    String sHouseAddress     = "";
	    String sHouseAcreage     = "";
	    String sEvaluateTotal2    = "";
	    String sRentOutCondition = "";
	    // Accumulates the full path of every generated file, each followed by '@'; the trailing
	    // '@' is trimmed after the loop so the list can be handed to the zip step.
	    String sTotleFileName = "";
	    // Accumulates one "fileID#fileName#copies@" entry per uploaded file; it stays empty when
	    // nothing is uploaded.
	    String sReturnFileIDAndPrintCopies = "";
	    // Stays empty unless Sign is "true", and uploads happen only when it becomes "1".
	    String sKeyPrint = "";
	    // Output folder for every generated document and for the zip file.
	    String sEDOCCreateFilePath =  ASConfigure.getASConfigure().getConfigure("EDOCCreateFilePath");
	    DocumentHandlerFreemarker DocFrm = new DocumentHandlerFreemarker();
	    ASResultSet rs = null;       //查询结果集
		   // AISerialNo keys the AheadWill_Info, co-owner, co-borrower and collateral queries;
		   // BusinessType is matched against edoc_define.TypeNo to choose templates.
		   String SerialNo =  DataConvert.toString((String)this.getAttribute("AISerialNo"));
		   String ContractArt =  DataConvert.toString((String)this.getAttribute("BusinessType"));
	   
	    String sCustomerName  = DataConvert.toString((String)this.getAttribute("CustomerName")) ;
		
		 String sCertID = DataConvert.toString((String)this.getAttribute("CertID"));

		 String sBusinessSum = DataConvert.toString((String)this.getAttribute("BusinessSum"));
		 String sFamilyAdd = DataConvert.toString((String)this.getAttribute("FamilyAdd"));
		 String sFamilyZIP = DataConvert.toString((String)this.getAttribute("FamilyZIP"));
		 String sMobileTelephone = DataConvert.toString((String)this.getAttribute("MobileTelephone"));
		 String sPayMentCardID = DataConvert.toString((String)this.getAttribute("PayMentCardID"));
		 String sSalesManager = DataConvert.toString((String)this.getAttribute("SalesManager"));

		 String sSalesManagerPhone = DataConvert.toString((String)this.getAttribute("SalesManagerPhone"));
		 String sBusinessAssistant = DataConvert.toString((String)this.getAttribute("BusinessAssistant"));
		 String sLoanTerm = DataConvert.toString((String)this.getAttribute("LoanTerm"));
		 String sPurpose = DataConvert.toString((String)this.getAttribute("Purpose"));
		 String sAccountRepayBank = DataConvert.toString((String)this.getAttribute("AccountRepayBank"));
		 String sAcountRepayName = DataConvert.toString((String)this.getAttribute("AcountRepayName"));
		 String sSex = DataConvert.toString((String)this.getAttribute("Sex"));
		 String sCertIDNumber = DataConvert.toString((String)this.getAttribute("CertIDNumber"));
		 String sFamilyTel = DataConvert.toString((String) this.getAttribute("FamilyTel"));
		 String sFamilyProvincesName = DataConvert.toString((String) this.getAttribute("FamilyProvincesName"));
		 String sWorkCorp  = DataConvert.toString((String) this.getAttribute("WorkCorp"));
		 String sWorkProvincesName = DataConvert.toString((String) this.getAttribute("WorkProvincesName"));
		 String sWorkTel = DataConvert.toString((String) this.getAttribute("WorkTel"));
		 String sHeadShip = DataConvert.toString((String) this.getAttribute("HeadShip"));
		 String sSignaddress = DataConvert.toString((String) this.getAttribute("Signaddress"));
		 String sAccountRepayBankId = DataConvert.toString((String) this.getAttribute("AccountRepayBankId"));
		 // A Sign value of "true" makes the method read the sign center's key-print flag before
		 // rendering.
		 String sSign = DataConvert.toString((String) this.getAttribute("Sign"));
		 
		
		 String sAdvisoryFeeRate = DataConvert.toString((String) this.getAttribute("AdvisoryFeeRate"));//费率
		 String sLineSum3 = DataConvert.toString((String) this.getAttribute("LineSum3"));//收费
		 String sRelaTionApply = DataConvert.toString((String) this.getAttribute("RelaTionApply"));//客户关系
		 String sSKPayMentCardID = DataConvert.toString((String) this.getAttribute("SKPayMentCardID"));
		 String sPaymentAccountBank = DataConvert.toString((String) this.getAttribute("PaymentAccountBank"));
		 String sPaymentAccountBankNo = DataConvert.toString((String) this.getAttribute("PaymentAccountBankNo"));
		 String sGatheringName = DataConvert.toString((String) this.getAttribute("GatheringName"));
	     String sEmail= DataConvert.toString((String) this.getAttribute("Email"));
		 // Forces the listed values to non-null, so the later equals calls work and the template
		 // map never holds null for them.
		 if(SerialNo==null)SerialNo="";
		 if(sEmail==null)sEmail="";
		 if(ContractArt==null)ContractArt="";
		 if(sCustomerName==null)sCustomerName="";
		 if(sCertID==null)sCertID="";
		 if(sBusinessSum==null)sBusinessSum="";
		 if(sFamilyAdd==null)sFamilyAdd="";
		 if(sFamilyZIP==null)sFamilyZIP="";
		 if(sMobileTelephone==null)sMobileTelephone="";
		 if(sPayMentCardID==null)sPayMentCardID="";
		 if(sSalesManager==null)sSalesManager="";
		 if(sSalesManagerPhone==null)sSalesManagerPhone="";
		 if(sBusinessAssistant==null)sBusinessAssistant="";
		 if(sLoanTerm==null)sLoanTerm="";
		 if(sPurpose==null)sPurpose="";
		 if(sAccountRepayBank==null)sAccountRepayBank="";
		 if(sAcountRepayName==null)sAcountRepayName="";
		 if(sSex==null)sSex="";
		 if(sCertIDNumber==null)sCertIDNumber="";
		 if(sFamilyTel==null)sFamilyTel="";
		 if(sFamilyProvincesName==null)sFamilyProvincesName="";
		 if(sWorkCorp==null)sWorkCorp="";
		 if(sWorkProvincesName==null)sWorkProvincesName="";
		 if(sWorkTel==null)sWorkTel="";
		 if(sHeadShip==null)sHeadShip="";
		 if(sSignaddress==null)sSignaddress="";
		 if(sAccountRepayBankId==null)sAccountRepayBankId="";
		 
		 if(sAdvisoryFeeRate==null)sAdvisoryFeeRate="";
		 if(sLineSum3==null)sLineSum3="";
		 if(sRelaTionApply==null)sRelaTionApply="";
		 if(sSKPayMentCardID==null)sSKPayMentCardID="";
		 if(sGatheringName==null)sGatheringName="";
		 if(sPaymentAccountBank==null)sPaymentAccountBank="";
		 if(sPaymentAccountBankNo==null)sPaymentAccountBankNo="";
		 // Replaces a non-empty purpose code with its in-use display name from CODE_LIBRARY, so
		 // the template shows the name rather than the code.
		 if(!sPurpose.equals("")){
		     sPurpose = DataConvert.toString(Sqlca.getString("select ItemName from CODE_LIBRARY where CodeNo='Purpose' and  isinuse='1'   and  ItemNo='"+escapeSql(sPurpose)+"'"));
		 }
		 
	    //将数据放入Map
	    Map dataMap = new HashMap();
	    // Map keys are the variable names the templates use; every key here is always present,
	    // with an empty value when the attribute was absent.
	    dataMap.put("ContractNo", ContractNo);
	    dataMap.put("CustomerName", sCustomerName);
	    dataMap.put("CertID", sCertID);
	    dataMap.put("BusinessSum", sBusinessSum);
	    dataMap.put("FamilyAdd", sFamilyAdd);
	    dataMap.put("FamilyZIP", sFamilyZIP);
	    dataMap.put("MobileTelephone", sMobileTelephone);
	    dataMap.put("PayMentCardID", sPayMentCardID);
	    dataMap.put("SalesManager", sSalesManager);
	    dataMap.put("SalesManagerPhone", sSalesManagerPhone);
	    dataMap.put("BusinessAssistant", sBusinessAssistant);
	    dataMap.put("LoanTerm", sLoanTerm);
	    dataMap.put("Purpose", sPurpose);
	    dataMap.put("AccountRepayBank", sAccountRepayBank);
	    dataMap.put("AcountRepayName", sAcountRepayName);
	    dataMap.put("Sex", sSex);
	    dataMap.put("CertIDNumber", sCertIDNumber);
	    dataMap.put("FamilyTel", sFamilyTel);
	    dataMap.put("FamilyProvincesName", sFamilyProvincesName);
	    dataMap.put("WorkCorp", sWorkCorp);
	    dataMap.put("WorkProvincesName", sWorkProvincesName);
	    dataMap.put("WorkTel", sWorkTel);
	    dataMap.put("HeadShip", sHeadShip);
	    dataMap.put("Signaddress", sSignaddress);
	    dataMap.put("AccountRepayBankId", sAccountRepayBankId);
	    dataMap.put("AdvisoryFeeRate", sAdvisoryFeeRate);
	    dataMap.put("LineSum3", sLineSum3);
	    dataMap.put("RelaTionApply", sRelaTionApply);
	    dataMap.put("SKPayMentCardID", sSKPayMentCardID);
	    dataMap.put("PaymentAccountBank", sPaymentAccountBank);
	    dataMap.put("PaymentAccountBankNo", sPaymentAccountBankNo);
	    dataMap.put("GatheringName", sGatheringName);
	    dataMap.put("Email", sEmail);
	    
	    //证件号逐位放入，第10位以后的键为CERTIDA
	    if(!sCertID.equals("")){
		     // Each character gets its own key, e.g. cert ID "1234567890AB" gives CERTID0 to
		     // CERTID9 for the ten digits, then CERTIDA10 = "A" and CERTIDA11 = "B".
		     for(int i=0;i<sCertID.length();i++) {  
		    	 if(i>9){
		    		 dataMap.put("CERTIDA"+i,sCertID.substring(i, i+1)) ;	 
		    	 }else{
		    		 dataMap.put("CERTID"+i,sCertID.substring(i, i+1)) ;
		    	 }
		             
		     }
	     }
	    
	    // The primary product chooses whether the extra party and collateral fields are added, and
	    // it is also passed on to createDoc.
	    String sPrimaryProduct = DataConvert.toString(Sqlca.getString("select PrimaryProduct from AheadWill_Info  where SerialNo='"+escapeSql(SerialNo)+"'"));
	    // Only product "030" runs the three extra queries; for other products those template keys
	    // are not put in the map at all.
	    if("030".equals(sPrimaryProduct)){
	    	//--------------------------共有人-----------------------------begin
	    	rs = Sqlca.getASResultSet("select ci.FaxNumber,ci.Email,ci.WeChatAccountNo,ci.coownername,getItemName('CertType',ci.certtype) as certtype,ci.certid,ci.coownerpostaladdress,ci.phone from  COOWNER_INFO ci where ci.objectno  =( select  min(serialno) from house_property_info hi where hi.objectno='"+escapeSql(SerialNo)+"')" +
			 		"  order  by ci.serialno");		//根据押品取共有人信息
	    	// Co-owners belong to the house record with the lowest serialno for this application,
	    	// read in serialno order. The first row fills set one and the second fills set two;
	    	// any later rows are ignored. The CertType code is turned into its name inside the
	    	// query.
	    	if(rs.next()){
	    		sCoownerName        = DataConvert.toString(rs.getString("coownername"));
	    		sCoownerCertType    = DataConvert.toString(rs.getString("certtype"));
	    		sCoownerCertID      = DataConvert.toString(rs.getString("certid"));
	    		sCoownerPostalAddress=DataConvert.toString(rs.getString("coownerpostaladdress"));
	    		oPhone              = DataConvert.toString(rs.getString("phone"));
	    		sFaxNumber          = DataConvert.toString(rs.getString("FaxNumber"));
	    		sCiEmail            = DataConvert.toString(rs.getString("Email"));
	    		sCiWeChatAccountNo  = DataConvert.toString(rs.getString("WeChatAccountNo"));
	    		if(rs.next()){
	    			sCoownerName2        = DataConvert.toString(rs.getString("coownername"));
	    			sCoownerCertType2    = DataConvert.toString(rs.getString("certtype"));
	    			sCoownerCertID2      = DataConvert.toString(rs.getString("certid"));
	    			sCoownerPostalAddress2=DataConvert.toString(rs.getString("coownerpostaladdress"));
	    			oPhone2              = DataConvert.toString(rs.getString("phone"));
	    			sFaxNumber2          = DataConvert.toString(rs.getString("FaxNumber"));
	    			sCiEmail2            = DataConvert.toString(rs.getString("Email"));
	    			sCiWeChatAccountNo2  = DataConvert.toString(rs.getString("WeChatAccountNo"));
	    		}
		    	
	    	}
	    	// Each result set is closed before rs is reused for the next query.
	    	rs.close();//关闭结果集
	    	//--------------------------共有人-----------------------------end
	    	//--------------------------共同借款人-----------------------------begin
	    	 rs = Sqlca.getASResultSet("select cb.Email,cb.WeChatAccountNo,cb.commonborrowername,getItemName('CertType',cb.commonborrowercerttype) as commonborrowercerttype,cb.commonborrowercertid,cb.familyadd,cb.mobiletelephone from commonBorrower cb where cb.objectno='"+escapeSql(SerialNo)+"'" +
			 		"  order by  cb.serialno");		//取共同借款人信息
	    	// Only the first co-borrower by serialno is taken; further rows are ignored.
	    	if(rs.next())
	    	{
	    		sCBCommonBorrowerName           = DataConvert.toString(rs.getString("commonborrowername"));
	    		sCBCommonBorrowerCertType       = DataConvert.toString(rs.getString("commonborrowercerttype"));
	    		sCBCommonBorrowerCertID         = DataConvert.toString(rs.getString("commonborrowercertid"));
	    		sFamilyadd                      = DataConvert.toString(rs.getString("familyadd"));
	    		sCBMobileTelephone              = DataConvert.toString(rs.getString("mobiletelephone"));
	    		sCbEmail                        = DataConvert.toString(rs.getString("Email"));
	    		sCBWeChatAccountNo              = DataConvert.toString(rs.getString("WeChatAccountNo"));
	    	}
	    	rs.close();	 
	    	//--------------------------共同借款人-----------------------------end
	    	//--------------------------押品-----------------------------begin
	    	 rs = Sqlca.getASResultSet("select hi.housecertificate,getItemAllAreaCodeName('AreaCode',hi.houseaddress)||hi.houseaddressdetail   as DYHouseSit," +
	    		"hi.HouseAcreage,hi.evaluatetotal2,getitemname('RentOutCondition',hi.RentOutCondition) as  RentOutConditionName from house_property_info hi where hi.objectno='"+escapeSql(SerialNo)+"'" +
		 		"  order by serialno");		//取押品信息
	    	// Takes the first house record by serialno, the same record the co-owner query picked
	    	// through min(serialno). The address is built in SQL from the area-code name joined
	    	// with the address detail.
	    	if(rs.next())
	    	{
	    		sHiHouseCertificate         = DataConvert.toString(rs.getString("housecertificate"));
	    		sHouseAddress               = DataConvert.toString(rs.getString("DYHouseSit"));
	    		sHouseAcreage               = DataConvert.toString(rs.getString("HouseAcreage"));
	    		sEvaluateTotal2             = DataConvert.toString(rs.getString("evaluatetotal2"));
	    		sRentOutCondition           = DataConvert.toString(rs.getString("RentOutConditionName"));
	    	}
	    	
	    	
	    	
	    	rs.close();
	    	
	    	//--------------------------押品-----------------------------end
	  
	    	dataMap.put("Coownername",                sCoownerName);														//共有人名字
		    // Keys ending in 2 hold the second co-owner; the template decides whether to print
		    // them when they are empty.
		    dataMap.put("Certtype",                   sCoownerCertType);												    //共有人证件类型
		    dataMap.put("Certids",                    sCoownerCertID);													//共有人证件号码
		    dataMap.put("Coownerpostaladdress",       sCoownerPostalAddress);												//共有人联系地址
		    dataMap.put("Phone",                      oPhone);															//共有人联系电话
		    dataMap.put("FaxNumber",                  sFaxNumber);															//共有人联系传真
		    dataMap.put("CiEmail",                       sCiEmail);															//共有人电子邮件
		    dataMap.put("CiWeChatAccountNo",             sCiWeChatAccountNo);													//共有人微信

		    dataMap.put("Coownername2",                sCoownerName2);														//共有人名字
		    dataMap.put("Certtype2",                   sCoownerCertType2);												    //共有人证件类型
		    dataMap.put("Certids2",                    sCoownerCertID2);													//共有人证件号码
		    dataMap.put("Coownerpostaladdress2",       sCoownerPostalAddress2);												//共有人联系地址
		    dataMap.put("Phone2",                      oPhone2);															//共有人联系电话
		    dataMap.put("FaxNumber2",                  sFaxNumber2);															//共有人联系传真
		    dataMap.put("CiEmail2",                    sCiEmail2);															//共有人电子邮件
		    dataMap.put("CiWeChatAccountNo2",          sCiWeChatAccountNo2);  												//共有人微信


	        // The co-borrower address key "Familyadd" differs from the applicant's "FamilyAdd"
	        // only in case; HashMap keys are case-sensitive, so the two never overwrite each
	        // other.
	        dataMap.put("Commonborrowername",           sCBCommonBorrowerName);												//共同借款人名字
	        dataMap.put("Commonborrowercerttype",       sCBCommonBorrowerCertType);											//共同借款人证件类型
	        dataMap.put("Commonborrowercertid",         sCBCommonBorrowerCertID);											//共同借款人证件号码
	    	dataMap.put("Familyadd",                    sFamilyadd);														//共同借款人联系地址
		    dataMap.put("Mobiletelephone",              sCBMobileTelephone);												//共同借款人联系电话
		    dataMap.put("CbEmail",                      sCbEmail);															//共同借款人电子邮件
		    dataMap.put("CBWeChatAccountNo",            sCBWeChatAccountNo);												//共同借款人微信

		    dataMap.put("Housecertificate",             sHiHouseCertificate);												//押品证号
		    dataMap.put("Houseaddress",                 sHouseAddress);                       								//押品座落
		    dataMap.put("Houseacreage",                 sHouseAcreage);      						
		    dataMap.put("Evaluatetotal2",               sEvaluateTotal2);
		    dataMap.put("Rentoutcondition",             sRentOutCondition);
		    // WeChatAccountNo is read straight from AheadWill_Info in a separate query, not from
		    // the attributes.
		    dataMap.put("WeChatAccountNo",				DataConvert.toString(Sqlca.getString("select WeChatAccountNo from AheadWill_Info  where SerialNo='"+escapeSql(SerialNo)+"'")));
	    }
	    
	    
	    //根据合同列表编号取合作方名称
    	String sSpartNerName = "";
    	// The partner name becomes part of each file name; it stays empty when no cl_info_p row
    	// matches, and only the first row is used.
    	ASResultSet rsSpartNerName = Sqlca.getASResultSet("select partnername from cl_info_p   where lineid='"+escapeSql(ListTempletNo)+"'");
		if(rsSpartNerName.next()) {
			sSpartNerName = rsSpartNerName.getString("partnername");
		}
		rsSpartNerName.close();
	   
		//根据机构编号取机构名称
		String sOrgName = "";
    	// The org name also goes into each file name, taken from the first matching org_info row,
    	// or left empty.
    	ASResultSet rsOrgName = Sqlca.getASResultSet("select orgname from org_info  where orgid='"+escapeSql(sOrgId)+"'");
		if(rsOrgName.next()) {
			sOrgName = rsOrgName.getString("orgname");
		}
		rsOrgName.close();
		
    	//判断此合同列表有没有配置文本模板
    	String sCount = DataConvert.toString(Sqlca.getString("select count(*) from edoc_define where EdocType = '"+escapeSql(ListTempletNo)+"' and    orgid like '%@"+escapeSql(sOrgId)+"@%'  and   TypeNo like '%@"+escapeSql(ContractArt)+"@%'   and isinuse = '1'"));
    	// Uses the same filter as the template query below, so "0" means nothing would be
    	// rendered. "Fail" is returned before any folder, file or zip is made. The org and type
    	// columns hold '@'-delimited lists, e.g. orgid "@001@002@" matches sOrgId "002" through
    	// LIKE '%@002@%'.
    	if("0".equals(sCount)){
    		return "Fail";
    	}
		if(sSign.equals("true")){       																		//需签名时取签约中心的打印标志
			// The sign center is found through the SignAddress stored on the application; its
			// IskeyPrint value decides uploading below.
			sKeyPrint = DataConvert.toString(Sqlca.getString("select  IskeyPrint FROM  SIGNCENTER_INFO  where  CENTERID=(select  SignAddress  from   aheadwill_info  where  serialno='"+escapeSql(SerialNo)+"')"));
		}
		// One document is rendered per matching template row, in the order the database returns
		// them.
		rs = Sqlca.getASResultSet("select EdocName,FileNamefmt,Fullpathfmt,fullpathdef,indexno,orgid,PrintCopies from edoc_define where EdocType = '"+escapeSql(ListTempletNo)+"' and    orgid like '%@"+escapeSql(sOrgId)+"@%'  and   TypeNo like '%@"+escapeSql(ContractArt)+"@%'  and isinuse = '1'");
        while (rs.next()) {
			//获取模板名称
        	String sEdocName = DataConvert.toString(rs.getString("EdocName"));
        	//获取模板地址
        	String sFullpathfmt = DataConvert.toString(rs.getString("Fullpathfmt"));
        	
        	//获取打印份数
        	String sPrintCopies = DataConvert.toString(rs.getString("PrintCopies"));
        	// A blank copy count is reported as "0" in the upload list.
        	if("".equals(sPrintCopies) || sPrintCopies == null) sPrintCopies = "0";
        	
        	//生成的合同文本地址
			this.initFilePath(sEDOCCreateFilePath +"/");  //生成目录
			// The base name is FileNamefmt up to its last dot, e.g. "Loan.ftl" gives "Loan"; an
			// empty FileNamefmt falls back to the current millisecond count.
			String sFileNamefmt = rs.getString("FileNamefmt");
			
			String indexNo = rs.getString("indexno");
			String sTingName="";
			if(!sFileNamefmt.equals(""))
			{
				sTingName = sFileNamefmt.substring(0,sFileNamefmt.lastIndexOf("."));
				
			} else {
				sTingName = String.valueOf(System.currentTimeMillis());
			}
			
		    // File name pattern indexNo-partner-org-base-contract.doc, e.g. "1-P-O-Loan-C001.doc";
		    // the same inputs always yield the same name.
		    String sRelTive = indexNo+"-"+sSpartNerName+"-"+sOrgName+"-"+sTingName+"-"+ContractNo+".doc";
		    DocFrm.createDoc(dataMap, sFullpathfmt, sEDOCCreateFilePath +"/"+sRelTive, ListTempletNo, sPrimaryProduct); // 生成合同文本
		    
		    String sTotleFilePath = sEDOCCreateFilePath +"/"+sRelTive;
		    // Each path is stored with its folder so the zip step can find the file; '@' separates
		    // the entries.
		    sTotleFileName += sEDOCCreateFilePath + "/"+sRelTive+"@";
		    
		    // Uploading happens per file only when the sign center flag is "1"; otherwise the file
		    // exists only on disk and in the zip.
		    if("1".equals(sKeyPrint)){
		    	//上传word文档，返回文件ID
		    	String sNewFileID  = UploadPintFileWord(sTotleFilePath);
		    	// Keeps only the part after the last '/', so the upload list carries the bare file
		    	// name, not the server path.
		    	String sTotlePath = sTotleFilePath.substring( sTotleFilePath.lastIndexOf("/")+1,sTotleFilePath.length() );
		    	System.out.println("------------sTotleFilePath-------------------" + sTotlePath);
		    	//结果为 文件ID#文件名#份数，每个文件间用‘@’分割
		    	sReturnFileIDAndPrintCopies += sNewFileID +"#"+ sTotlePath +"#"+ sPrintCopies +"@";
		    }
		}
        rs.close();
        
		// Drops the trailing '@', e.g. "/d/a.doc@/d/b.doc@" becomes "/d/a.doc@/d/b.doc".
		if(!"".equals(sTotleFileName) && sTotleFileName.length() > 1){
			sTotleFileName = sTotleFileName.substring(0,sTotleFileName.length()-1);
		}
		
		// When at least one file was uploaded, the trailing '@' is dropped and the list is
		// Base64-encoded from the bytes of the platform default charset; otherwise the value stays
		// empty.
		if(!"".equals(sReturnFileIDAndPrintCopies) && sReturnFileIDAndPrintCopies.length() > 1){
			String sReturnFilePathAndFileIDAndPrintCopies = sReturnFileIDAndPrintCopies.substring(0, sReturnFileIDAndPrintCopies.length()-1);
			System.out.println("----------sReturnFilePathAndFileIDAndPrintCopies----------------" + sReturnFilePathAndFileIDAndPrintCopies);
			
			sReturnFileIDAndPrintCopies = Base64.base64Encode(sReturnFilePathAndFileIDAndPrintCopies.getBytes());
			System.out.println("----------sReturnFilePathAndFileIDAndPrintCopies----Base64加密后------------" + sReturnFileIDAndPrintCopies);
		}
		

		// The result is the zip path, empty if zipping failed, then '&' and the encoded upload
		// list. For example, "folder/1700000000000.zip&" is returned when nothing was uploaded.
		String sTotlePathZip = CredteZip(sTotleFileName, sEDOCCreateFilePath);
		sTotlePathZip +="&"+sReturnFileIDAndPrintCopies;
		return sTotlePathZip;
	}
	
	//上传word文件，返回文件ID
	public static String UploadPintFileWord(String sTotleFilePath){
		// Creates a new store entry with purpose flag "5d" and type "doc", then writes the local
		// file's content into it and returns the new entry ID.
		String sNewFileID = "";
		String sPurposeFlag = "5d";
		String sTxName = "doc";    //文件类型
		sNewFileID = CommonFileStoreDAOStaticImpl.newFile(sPurposeFlag, sTxName);
		System.out.println("--------sNewFileID-------------" + sNewFileID);
		File oldFile = new File(sTotleFilePath); 
		CommonFileStoreDAOStaticImpl.modifyFile(sNewFileID, oldFile);
		System.out.println("--------写入完毕-------------" + sNewFileID);
		return sNewFileID;
	}
	
	//目录不存在时创建
	public static void initFilePath(String sPath) {
		// Creates the folder and any missing parents; any exception is ignored, so the method
		// returns normally whether or not the folder could be made.
		File newFile = null;
		try{
			newFile = new File(sPath);
			if(!newFile.exists())
		    {
				newFile.mkdirs();
		    }
			
		}catch(Exception ee){
		}
    }
	
	//生成Zip文件
	public static String CredteZip(String sFilePath,String sEDOCCreateFilePath){
		// The zip is named by the current millisecond count and placed in the output folder.
		// sFilePath is the '@'-joined list of files to pack. The full zip path is returned on
		// success, or "" when fileToZip reports failure.
		String sZipFullPath = "";
		String sZipFileName = String.valueOf(System.currentTimeMillis());
		FileToZip fileToZip=new FileToZip();
		Boolean mark = fileToZip.fileToZip(sFilePath,sEDOCCreateFilePath,sZipFileName);
		if(mark){
			ARE.getLog().warn(sFilePath+"======"+fileToZip); 
			sZipFullPath = sEDOCCreateFilePath + "/"+sZipFileName+".zip";
		}else{
			ARE.getLog().warn("生成失败"); 
		}
		return sZipFullPath;
	}

	//SQL字符串字面量中的单引号转义
	private static String escapeSql(String s) {
		// Unlike a null-preserving variant, null becomes "" here, so the SQL gets an empty
		// literal; single quotes are doubled, e.g. O'Neil becomes O''Neil.
		return s == null ? "" : s.replace("'", "''");
	}

	/**
	 * Reads the contract_create row whose serialno equals ContractNo through a bound parameter,
	 * and maps it into keys for a template. Only the first row is used.
	 */
	public HashMap creditMapPool(Transaction Sqlca, String ContractNo) throws Exception {
		System.out.println("ContractNo="+ContractNo);
		PreparedStatement myStatement = Sqlca.conn.prepareStatement("select  * from  contract_create where serialno = ?");
		myStatement.setString(1, ContractNo);
		ResultSet myResult = myStatement.executeQuery();
		HashMap m_hMap = new HashMap();
		if (myResult.next()) {
			ResultSetMetaData meta = myResult.getMetaData();
			for (int i=1;i<=meta.getColumnCount();i++) {
				String k = DataConvert.toString(meta.getColumnName(i));
				String v = DataConvert.toString(myResult.getString(meta.getColumnName(i)));
				// Columns one to nine are keyed by their upper-cased name; from the tenth column
				// on, the key is "ATTRIBUTEA" plus the position, e.g. column 12 becomes
				// ATTRIBUTEA12 whatever its name.
				if(i>=10){
					m_hMap.put("ATTRIBUTEA"+i, v);
					System.out.println("----"+i);
				}else{
					m_hMap.put(k.toUpperCase(),v);	
				}
				System.out.println("KEY="+k.toUpperCase());
				System.out.println("v="+v);
				// Whatever its position, a column named ATTRIBUTE2 with a value is also split into
				// per-character CERTID and CERTIDA keys, using the same scheme as CreateContract.
				if("ATTRIBUTE2".equals(k.toUpperCase()) && !"".equals(v)){
					for(int i2=0;i2<v.length();i2++) {  
						if(i2>9){
							m_hMap.put("CERTIDA"+i2,v.substring(i2, i2+1)) ;	 
						}else{
							m_hMap.put("CERTID"+i2,v.substring(i2, i2+1)) ;
						}
		             
					}
				}
				
			}
		}
		else {
			//无数据时各列补空
			ResultSetMetaData meta = myResult.getMetaData();
			// With no row, every column, including those from the tenth on, is keyed by its
			// upper-cased name with an empty value, so the keys differ from those built when a row
			// exists.
			for (int i=1;i<=meta.getColumnCount();i++) {
				String k = meta.getColumnName(i).toUpperCase();
				String v = "";
				m_hMap.put(k.toUpperCase(),v);
			}
			
		}
		myResult.close();
		return m_hMap;
	}
}

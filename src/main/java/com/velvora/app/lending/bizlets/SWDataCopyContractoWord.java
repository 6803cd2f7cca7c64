/*
 * Builds the electronic contract package for one small-business loan contract: Word documents,
 * stamp pages and the database rows that register them. run loads the contract row into a
 * ScriptObject and adds signing-authority fields. It then marks earlier EDOC_PRINT and
 * EDOC_STAMPER rows for the contract with status 2 and loads the collateral list, the collateral
 * counts and the SW template table. Next it picks template numbers from the business type, the
 * put-out type and those counts. Each generated document is an EDocument written under
 * FileSavePath and registered by inserting a row and then updating it with file details, so the
 * per-run fields must be set before any helper runs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.SpecialTools;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class SWDataCopyContractoWord extends Bizlet {
	
	/**
	 * ObjectType written to every EDOC_PRINT row and RelativeObjectType of EDOC_STAMPER rows from
	 * createSingerStamperByEdocNo; run's status-2 updates and the collateral query filter on the
	 * same value.
	 */
	private final String OBJECTTYPE = "SWContractApply";
	/**
	 * Static, like the template paths below it, so run reassigns it on every call and each
	 * instance sees the latest value; helpers build WordData, StamperData and Template paths from
	 * it.
	 */
	private static String  FileSavePath = ""; 
	/**
	 * Set once at the start of run with single quotes doubled; every helper embeds it in SQL text
	 * and file names, so no helper gives correct output before run has set it.
	 */
	private String sContractSerialNo = "";
	private static String  EitherStamperDocName = "";	//“小微签章页两方”Doc路径
	private static String  EitherStamperXmlName = "";
	private static String  ZRREitherStamperDocName = ""; //“小微签章页两方自然人”Doc路径
	private static String  ZRREitherStamperXmlName = "";
	private static String  FREitherStamperDocName = "";	//“小微签章页两方法人”Doc路径
	private static String  FREitherStamperXmlName = "";
	private static String  ThreeStamperDocName = "";	//“小微签章页三方”Doc路径
	private static String  ThreeStamperXmlName = "";
	private static String  LBThreeStamperDocName = "";	//“小微签章页三方联保”Doc路径
	private static String  LBThreeStamperXmlName = "";
	/**
	 * Rows of edoc_define for SW templates, in column order EdocNo, EdocName, StamperType,
	 * FullPathFmt, FullPathDef, PageCount, ContractWord; getEdocDef and the callers index into
	 * this order.
	 */
	private static String[][] sEdocArr = null ;
	/**
	 * Copy count written by createSingerStamper and creditSingerContract; stays "4" unless run
	 * receives a non-empty Count attribute.
	 */
	private String sPrintCount = "4";
	/**
	 * Filled by run before createOtherContract iterates it; each element holds one GUARANTY_INFO
	 * row keyed by column name.
	 */
	public ArrayList<ASValuePool> GuarantyInfoList = null;	

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// A missing UserID becomes "", so ASUser is still built and later supplies OrgID and
		// UserID for InputOrg and InputUser.
		String sUserID = (String)this.getAttribute("UserID");
		if(sUserID==null) sUserID="";
		ASUser  CurUser=new ASUser(sUserID,Sqlca); 
		//入参：打印份数
		String sCount=(String)this.getAttribute("Count");
		// Both null and "" keep the default, so the value written for copies is never empty.
		if(sCount != null && !"".equals(sCount)){
			sPrintCount = sCount;
		}
		
		// Read on every run and written into static fields, so a configuration change takes effect
		// on the next call.
		FileSavePath =ASConfigure.getASConfigure().getConfigure("FileSavePath");
		EitherStamperDocName = FileSavePath + "/Template/EStamper/小微签章页两方.doc";
		EitherStamperXmlName = FileSavePath + "/Template/EStamper/小微签章页两方.xml";
		ZRREitherStamperDocName = FileSavePath + "/Template/EStamper/小微签章页两方自然人.doc";
		ZRREitherStamperXmlName = FileSavePath + "/Template/EStamper/小微签章页两方自然人.xml";
		FREitherStamperDocName = FileSavePath + "/Template/EStamper/小微签章页两方法人.doc";
		FREitherStamperXmlName = FileSavePath + "/Template/EStamper/小微签章页两方法人.xml";
		ThreeStamperDocName = FileSavePath + "/Template/EStamper/小微签章页三方.doc";
		ThreeStamperXmlName = FileSavePath + "/Template/EStamper/小微签章页三方.xml";
		LBThreeStamperDocName = FileSavePath + "/Template/EStamper/小微签章页三方联保.doc";
		LBThreeStamperXmlName = FileSavePath + "/Template/EStamper/小微签章页三方联保.xml";
		//入参：是否创建电子合同
		String sCreateFlag = (String)this.getAttribute("CreateFlag");
		if (sCreateFlag == null) sCreateFlag = "";
		
		//中文借据编号
		String sPutOutNo = "";
		
		// Doubling single quotes lets the serial sit inside the '...' literals of the SQL text
		// built below, e.g. AB'1 becomes AB''1.
		sContractSerialNo = (String)this.getAttribute("ContractSerialNo"); //合同流水号
		if(sContractSerialNo != null) sContractSerialNo = sContractSerialNo.replace("'", "''");
		//======================================================批量取数=========================================================================
		//获取主体合同数据
		ScriptObject tempSObj =  InitMemoryUnit.creditASValuePool(Sqlca,"select * from BUSINESS_CONTRACT where serialno = '"+sContractSerialNo+"'",true);
		//修改信贷字典项TAG
		if("01".equals((String)tempSObj.getAttribute("SEALTYPE"))) tempSObj.setAttribute("SEALTYPE", "0");
		// Only the two codes 01 and 02 are remapped, to 0 and 2; any other SEALTYPE passes through
		// unchanged to REQ_PRINT_TYPE in the stamp records.
		if("02".equals((String)tempSObj.getAttribute("SEALTYPE"))) tempSObj.setAttribute("SEALTYPE", "2");
		//当是额度项下合同取对应的申请中的借据编号
		if("050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
			// For put-out type 050 the contract's own RELATIVESERIALNO is replaced by the
			// RELATIVESERIALNO of the contract named in its relativecreditno, so the sign-place
			// lookup below reads the application behind that referenced contract.
			tempSObj.setAttribute("RELATIVESERIALNO", DataConvert.toString(Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = (select relativecreditno from business_contract where Serialno = '"+sContractSerialNo+"') ")));
		}
		//获取授权信息：有签约地点时为接力团队签发，授权信息按签约中心重新取；否则按原业务团队取
		String SIGNPLACE = DataConvert.toString(Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+(String)tempSObj.getAttribute("RELATIVESERIALNO")+"'"));
		// The org whose printer and stamper are used depends on SIGNPLACE: a non-empty place
		// resolves through Sale_Channel by SignCenterID and takes the first match, otherwise
		// through the contract's saleTeamID channel code.
		String sSql = "";
		if(!"".equals(SIGNPLACE))
			//接力团队
			sSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where SignCenterID= '"+SIGNPLACE+"' and rownum=1) ";
		else
			//非接力团队
			sSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where channelcode=(select saleTeamID from Business_Contract where SerialNo='"+sContractSerialNo+"'))";
		
		// Only the first row is read; with no row STAMPER_PRINTER_ID and STAMPER_NAME are never
		// set on tempSObj.
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		//设置STAMPER授权打印机编号、STAMPER授权人姓名。
		if(rs.next()){
			tempSObj.setAttribute("STAMPER_PRINTER_ID", DataConvert.toString(rs.getString("PrinterID")));
			tempSObj.setAttribute("STAMPER_NAME", DataConvert.toString(rs.getString("StamperName")));
		}
		// The statement is closed explicitly because the result set is not read again.
		rs.getStatement().close();
		//获取授权地址
		if(!"".equals(SIGNPLACE)){
			//接力团队
			tempSObj.setAttribute("STAMPER_ADDRESS", DataConvert.toString(Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='"+ SIGNPLACE +"'")));
		}else{
			//非接力团队
			tempSObj.setAttribute("STAMPER_ADDRESS", Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = " +
					"(select SaleteamID from Business_Contract where SerialNo = '"+sContractSerialNo+"'))"));
		}
		//设置归档状态为2-重新归档
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+sContractSerialNo+"' and ObjectType='"+OBJECTTYPE+"'");
		// These updates run before any insert in this call, so only rows from earlier runs get
		// status 2, while rows inserted below start at status 1.
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+sContractSerialNo+"' and RelativeObjectType='"+OBJECTTYPE+"'");
		
		// Must precede createOtherContract, which loops over this list without a null check.
		GuarantyInfoList = createDataSet(" select GI.* from GUARANTY_INFO GI,GUARANTY_RELATIVE GR where GI.GuarantyID = GR.GuarantyID and GR.ObjectNo = '"+sContractSerialNo+"' and GR.ObjectType = '"+OBJECTTYPE+"' ",Sqlca.conn);
		//获取抵押材料份数
		Bizlet bGetContractPrintCount = new GetContractPrintCount();
		bGetContractPrintCount.setAttribute("SerialNo", sContractSerialNo);
		bGetContractPrintCount.setAttribute("ObjectType", OBJECTTYPE);
		// Later code calls toString on the values for GuarantyHCount, CImpawnCount,
		// OtherCImpawnCount, IndividualCount, CPApplicantorCount, CooperativetCount and
		// JointGuaranty, so each of these keys must be present in the returned map.
		HashMap CountHashMap = (HashMap) bGetContractPrintCount.run(Sqlca);
		//初始化所有SW文档信息
		sEdocArr = Sqlca.getStringMatrix("select EdocNo,EdocName,StamperType,FullPathFmt,FullPathDef,PageCount,ContractWord from edoc_define where edocno like 'SW%' order by edocno");
		//根据合同类型、客户类型，确定生成哪份接口文档
		if("2140150".equals((String)tempSObj.getAttribute("BUSINESSTYPE"))){
			// For business type 2140150 only the main contract pair is produced: SW00010 for
			// put-out 030, SW00030 for 010 or 050, nothing for other put-out types, and none of
			// the collateral or signature documents in the else branch.
			if("030".equals((String)tempSObj.getAttribute("PUTOUTTYPE")))
				//生成 SW00010
				createMainEdoc(Sqlca,"SW00010","SW00011",tempSObj,sCreateFlag,CurUser,"");
			else if("010".equals((String)tempSObj.getAttribute("PUTOUTTYPE")) || "050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				//生成 SW00030
				createMainEdoc(Sqlca,"SW00030","SW00031",tempSObj,sCreateFlag,CurUser,"");
			}
		}else{
			//主合同
			if("030".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				// Both the cast and startsWith assume OPERATEORGID is present; organisations whose
				// id starts with 100120 or 200690 get SW00240, all others SW00010.
				if(((String)tempSObj.getAttribute("OPERATEORGID")).startsWith("100120") || ((String)tempSObj.getAttribute("OPERATEORGID")).startsWith("200690")){
					//生成 小微授信担保协议书（营业部）SW00240
					createMainEdoc(Sqlca,"SW00240","SW00241",tempSObj,sCreateFlag,CurUser,"");
				}else{
					//生成 小微授信担保协议书（通用）SW00010
					createMainEdoc(Sqlca,"SW00010","SW00011",tempSObj,sCreateFlag,CurUser,"");
				}
			}
			// Put-out 030 and 010/050 are mutually exclusive, so at most one of these two blocks
			// emits a main contract.
			if("010".equals((String)tempSObj.getAttribute("PUTOUTTYPE")) || "050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				// Business type 2170100 gets SW00130 and skips every sub-type test below; its
				// exclusion conditions further down also keep it out of the collateral, signature
				// and joint-guaranty documents.
				if("2170100".equals((String)tempSObj.getAttribute("BUSINESSTYPE"))){
					//生成 SW00130
					createMainEdoc(Sqlca,"SW00130","SW00131",tempSObj,sCreateFlag,CurUser,"");
				}else{
					//短期贷款
					if(DataConvert.toString((String)(tempSObj.getAttribute("BUSINESSSUBTYPE"))).startsWith("3110")){
						// The sub-type prefixes 3110, 3160, 3140 and 3150 are distinct
						// four-character strings, so at most one of these tests matches; a
						// sub-type with none of them gets no main contract here.
						if(((String)tempSObj.getAttribute("OPERATEORGID")).startsWith("100120") || ((String)tempSObj.getAttribute("OPERATEORGID")).startsWith("200690")){
							//生成 小微合同(营业部) SW00230
							createMainEdoc(Sqlca,"SW00230","SW00231",tempSObj,sCreateFlag,CurUser,"");
						}else{
							//生成 小微合同(通用) SW00030
							createMainEdoc(Sqlca,"SW00030","SW00031",tempSObj,sCreateFlag,CurUser,"");
						}
					}
					//押汇
					if(DataConvert.toString((String)(tempSObj.getAttribute("BUSINESSSUBTYPE"))).startsWith("3160")){
						//生成 SW00100
						createMainEdoc(Sqlca,"SW00100","SW00101",tempSObj,sCreateFlag,CurUser,"");
					}
					//银承
					if(DataConvert.toString((String)(tempSObj.getAttribute("BUSINESSSUBTYPE"))).startsWith("3140")){
						//生成 SW00110
						createMainEdoc(Sqlca,"SW00110","SW00111",tempSObj,sCreateFlag,CurUser,"");
					}
					//保函
					if(DataConvert.toString((String)(tempSObj.getAttribute("BUSINESSSUBTYPE"))).startsWith("3150")){
						//生成 SW00090
						createMainEdoc(Sqlca,"SW00090","SW00091",tempSObj,sCreateFlag,CurUser,"");
					}
				}
			}
			//生成 个人房地产抵押担保合同
			if(DataConvert.toInt(CountHashMap.get("GuarantyHCount").toString()) > 0 && !"2170100".equals((String)tempSObj.getAttribute("BUSINESSTYPE")) && !"050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				// Put-out 030 gives SW00020 and 010 gives SW00040; any other put-out type that
				// passes the guard still runs createOtherContract without a main mortgage
				// contract.
				if("030".equals((String)tempSObj.getAttribute("PUTOUTTYPE")))
					//生成 SW00020
					createMainEdoc(Sqlca,"SW00020","SW00021",tempSObj,sCreateFlag,CurUser,"");
				else if("010".equals((String)tempSObj.getAttribute("PUTOUTTYPE")))
					//生成 SW00040
					createMainEdoc(Sqlca,"SW00040","SW00041",tempSObj,sCreateFlag,CurUser,"");
				//按抵押物生成其他相关文档
				createOtherContract(Sqlca,tempSObj,sCreateFlag,CurUser);
			}		
			//生成 单机和房地产合用抵押担保合同
			if(DataConvert.toInt(CountHashMap.get("CImpawnCount").toString())+DataConvert.toInt(CountHashMap.get("OtherCImpawnCount").toString()) > 0 && !"2170100".equals((String)tempSObj.getAttribute("BUSINESSTYPE")) && !"050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				// The guard sums two counts, but SW00200 below needs CImpawnCount alone, e.g.
				// CImpawnCount 0 and OtherCImpawnCount 2 yields SW00140 or SW00160 without
				// SW00200.
				if("030".equals((String)tempSObj.getAttribute("PUTOUTTYPE")))
					createMainEdoc(Sqlca,"SW00160","SW00161",tempSObj,sCreateFlag,CurUser,"");
				else
					//生成 SW00140
					createMainEdoc(Sqlca,"SW00140","SW00141",tempSObj,sCreateFlag,CurUser,"");
				//生成 SW00200
				if(DataConvert.toInt(CountHashMap.get("CImpawnCount").toString()) > 0)
					createSingerEdocByEdocNo(Sqlca,"SW00200",tempSObj,sCreateFlag,CurUser,"");
			}
			//生成 担保人签名页（自然人/法人）
			if(DataConvert.toInt(CountHashMap.get("IndividualCount").toString())+DataConvert.toInt(CountHashMap.get("CPApplicantorCount").toString())+DataConvert.toInt(CountHashMap.get("CooperativetCount").toString()) > 0 && !"2170100".equals((String)tempSObj.getAttribute("BUSINESSTYPE")) && !"050".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
				// Counts distinct customer types among applicants of type 030, folding type 04
				// into 03; applicants typed 03, 04 and 05 give the set {03, 05} and the value 2.
				int TwoStamperType = DataConvert.toInt(Sqlca.getString("select count(distinct case when ci.customertype='04' then '03' else customertype end) from business_applicant  ba,customer_info ci where ba.applicantid=ci.customerid and ba.objectno='"+sContractSerialNo+"' and ba.objecttype='"+OBJECTTYPE+"'  and ba.applicanttype='030'"));
				// Capping at 2 lets three or more distinct types still take the two-page branch
				// below.
				if(TwoStamperType > 2){
					TwoStamperType = 2;
				}
				if("030".equals((String)tempSObj.getAttribute("PUTOUTTYPE"))){
					// With both kinds present, two pairs are generated, and the 03 and 05 suffixes
					// keep their file names apart; a count of 0 produces no signature page.
					if(TwoStamperType ==2){
						createMainEdoc(Sqlca,"SW00150","SW00151",tempSObj,sCreateFlag,CurUser,"03");//自然人
						createMainEdoc(Sqlca,"SW00340","SW00341",tempSObj,sCreateFlag,CurUser,"05");//法人
					}
					else if(TwoStamperType ==1){
						//判断客户类型是否为自然人
						if("03".equals(DataConvert.toString(Sqlca.getString("select distinct case when ci.customertype='04' then '03' else customertype end from business_applicant  ba,customer_info ci where ba.applicantid=ci.customerid and ba.objectno='"+sContractSerialNo+"' and ba.objecttype='"+OBJECTTYPE+"'  and ba.applicanttype='030'")))){
							//自然人
							createMainEdoc(Sqlca,"SW00360","SW00361",tempSObj,sCreateFlag,CurUser,"03");
						}else{
							//法人
							createMainEdoc(Sqlca,"SW00360","SW00361",tempSObj,sCreateFlag,CurUser,"05");
						}
					}
				}else{
					if(TwoStamperType ==2){
						createMainEdoc(Sqlca,"SW00170","SW00171",tempSObj,sCreateFlag,CurUser,"03");//自然人
						createMainEdoc(Sqlca,"SW00300","SW00301",tempSObj,sCreateFlag,CurUser,"05");//法人
					}
					else if(TwoStamperType ==1){
						//判断客户类型是否为自然人
						if("03".equals(DataConvert.toString(Sqlca.getString("select distinct case when ci.customertype='04' then '03' else customertype end from business_applicant  ba,customer_info ci where ba.applicantid=ci.customerid and ba.objectno='"+sContractSerialNo+"' and ba.objecttype='"+OBJECTTYPE+"'  and ba.applicanttype='030'")))){
							//自然人
							createMainEdoc(Sqlca,"SW00350","SW00351",tempSObj,sCreateFlag,CurUser,"03");
						}else{
							//法人
							createMainEdoc(Sqlca,"SW00350","SW00351",tempSObj,sCreateFlag,CurUser,"05");
						}
					}
				}
			}
			//生成 联保签名页
			if(DataConvert.toInt(CountHashMap.get("JointGuaranty").toString()) > 0 && !"2170100".equals((String)tempSObj.getAttribute("BUSINESSTYPE")) && !"050".equals((String)tempSObj.getAttribute("PUTOUTTYPE")))
				//生成 SW00120
				createMainEdoc(Sqlca,"SW00120","SW00121",tempSObj,sCreateFlag,CurUser,"");
			//生成 SW00220
			createSingerEdocByEdocNo(Sqlca,"SW00220",tempSObj,sCreateFlag,CurUser,"");
		}
		
		// Always the string TRUE; any failure surfaces as an exception from the SQL or document
		// calls.
		return "TRUE";
	}
	
	/*
	 * 描述: 生成电子合同、电子签章页以及电子签章申请记录
	 * 
	 * sEdocNo : 电子合同模板编号
	 * sStamperEdocNo : 电子签章页模板
	 * 
	 */	
	private void createMainEdoc(Transaction Sqlca,String sEdocNo, String sStamperEdocNo, ScriptObject tempSObj,
			String sCreateFlag, ASUser CurUser, String sCustomerType) throws Exception {

		//产生电子合同
		createSingerEdocByEdocNo(Sqlca, sEdocNo, tempSObj, sCreateFlag, CurUser, sCustomerType);
		//产生电子签章页
		createSingerEdocByEdocNo(Sqlca, sStamperEdocNo, tempSObj, sCreateFlag, CurUser, sCustomerType);
		//产生电子签章申请表
		createSingerStamperByEdocNo(Sqlca, sStamperEdocNo, tempSObj, sCreateFlag, CurUser, sCustomerType);	

	}
	
	
	
	/*
	 * 描述:按模板编号生成文档并登记edoc_print
	 * sEdocNo : 电子合同模板编号
	 */
	private void createSingerEdocByEdocNo(Transaction Sqlca,String sEdocNo, ScriptObject tempSObj, 
			String sCreateFlag, ASUser CurUser, String sCustomerType) throws Exception{
		//===============================WordData文件夹=================================
		String WordTempDir = FileSavePath + "/WordData/";
		// mkdirs makes the directory on first use; if it already exists nothing changes.
		initFilePath(WordTempDir);
		//===============================StamperData文件夹=================================
		String StamperTempDir = FileSavePath + "/StamperData/";
		initFilePath(StamperTempDir);
		
		EDocument EDoc = null;
		//取电子合同模板配置信息
		String[] sEdocDef = getEdocDef(sEdocArr,sEdocNo);
		System.out.println("---------------------------------生成："+sEdocDef[1]+"-----------------------------------------");
		
		// Constructed from the FullPathFmt and FullPathDef columns of the template row.
		EDoc = new EDocument(sEdocDef[3], sEdocDef[4]);
		// The customer-type suffix separates the natural-person and legal-person copies, e.g.
		// SW00150, contract BC01 and type 03 give SW00150_BC0103.doc.
		String sWordFileName = sEdocDef[0] + "_" + sContractSerialNo + sCustomerType +".doc";
		String sXMLFileName  = sEdocDef[0] + "_" + sContractSerialNo + sCustomerType +".xml";
		
		//当事务对象不为空时才生EDOC模板
		if (Sqlca != null) {
			HashMap<String, String> sParameters = new HashMap<String, String>();
			sParameters.put("SerialNo", sContractSerialNo);
			sParameters.put("CustomerType", sCustomerType);
			// The XML data file is written before the Word file, both filled from SerialNo and
			// CustomerType.
			EDoc.saveData(WordTempDir + sXMLFileName, sParameters, Sqlca);
			EDoc.saveDoc(WordTempDir + sWordFileName, sParameters, Sqlca);
		}
		//初始化电子合同文档
		String sSerialNo = initEDocument(Sqlca, OBJECTTYPE, sContractSerialNo, sEdocDef[0]);
		//修改文档的保存路径和打印枚数
		Sqlca.executeSQL("update edoc_print set FileName = '" + sWordFileName + "' ,FullPath='" + WordTempDir + sWordFileName
				+ "',PrintCount='" + sEdocDef[5] + "' where serialNo = '" + sSerialNo + "'");	
		
	}
	
	
	/*
	 * 描述:创建Stamper表签章申请表相关记录
	 * sEdocNo : 电子签章页
	 */
	private void createSingerStamperByEdocNo(Transaction Sqlca,String sEdocNo, ScriptObject tempSObj, 
			String sCreateFlag, ASUser CurUser, String sCustomerType) throws Exception{
		
		// The counts are fetched again on every call; only JointGuaranty is read here, to choose
		// between the two three-party templates.
		Bizlet bGetContractPrintCount = new GetContractPrintCount();
		bGetContractPrintCount.setAttribute("SerialNo", sContractSerialNo);
		bGetContractPrintCount.setAttribute("ObjectType", OBJECTTYPE);
		HashMap CountHashMap = (HashMap) bGetContractPrintCount.run(Sqlca);
		//取电子合同模板配置信息
		String[] sEdocDef = getEdocDef(sEdocArr,sEdocNo);
		//===============================WordData文件夹=================================
		String WordTempDir = FileSavePath + "/WordData/";
		initFilePath(WordTempDir);
		//===============================StamperData文件夹=================================
		String StamperTempDir = FileSavePath + "/StamperData/";
		initFilePath(StamperTempDir);
		EDocument EDoc = null;
		
		//===============获取xml全路径以及模板编号=================
		String sTemplatePath = "";
		String sTemplateXmlPath = "";
		String sStampTitle = "";
		String sTemplateNo = "";
		String sSealDesc = "";
		// With CreateFlag equal to create nothing in this method writes a file or a row, so
		// createMainEdoc then yields only the two documents.
		if(!"create".equals(sCreateFlag)){//新申请插入值
			// StamperType 100 selects a three-party page, with the joint-guaranty variant when
			// JointGuaranty is above 0; any other type falls to the two-party templates.
			if("100".equals(sEdocDef[2])){
				if(DataConvert.toInt(CountHashMap.get("JointGuaranty").toString()) > 0){
					sTemplatePath = LBThreeStamperDocName;
					sTemplateXmlPath = LBThreeStamperXmlName;
					sStampTitle = "小微三方签章页";
				}else{
					sTemplatePath = ThreeStamperDocName;
					sTemplateXmlPath = ThreeStamperXmlName;
					sStampTitle = "小微三方签章页";
				}
			}else{
				sTemplatePath = EitherStamperDocName;
				sTemplateXmlPath = EitherStamperXmlName;
				sStampTitle = "小微两方签章页";
				//两方签章页分为自然人和法人（SW00351、SW00361除外）
				if("03".equals(sCustomerType) && !"SW00351".equals(sEdocNo) && !"SW00361".equals(sEdocNo)){	
					sTemplatePath = ZRREitherStamperDocName;
					sTemplateXmlPath = ZRREitherStamperXmlName;
					sStampTitle = "小微两方签章页自然人";
				}
				else if("05".equals(sCustomerType) && !"SW00351".equals(sEdocNo) && !"SW00361".equals(sEdocNo)){	
					sTemplatePath = FREitherStamperDocName;
					sTemplateXmlPath = FREitherStamperXmlName;
					sStampTitle = "小微两方签章页法人";
				}
			}
			System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
			//用模板文件名（去掉.doc）到code_library中查找模板号
			String sPathKey = StringFunction.getFileName(sTemplatePath).replace(".doc", "");
			//模板编号
			sTemplateNo = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sPathKey+"' and rownum = 1 ");
	    	//印章用途
			sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sPathKey+"' and rownum = 1 ");
			// Missing code_library rows leave both values empty rather than null in the update
			// below.
			if(sTemplateNo == null) sTemplateNo = "";
			if(sSealDesc == null) sSealDesc = "";
			System.out.println("---------------------------------签章页-----------------------------------------");
			//定义保存的Doc和XML
			String sWordFileName = sContractSerialNo+ sEdocDef[0] +".xml";	//XML文件 保存Stamper数据
			String spWordFileName = sContractSerialNo+ sEdocDef[0] +".doc";		//DOC文件 （签章页Doc） 用来保存签章申请表各数值
	
			// The display name uses the template name column, while FullPath points at the file
			// named by the template number.
			String sWordFullDisplayName = sContractSerialNo+ sEdocDef[1] + ".doc";//doc文件 （签章页Doc） 用来展示导出后的效果
			EDoc = new EDocument(sTemplatePath, sTemplateXmlPath);
			HashMap<String,String> sParameters = new HashMap<String,String>();
			//赋值模板描述和出台文书文件名
			sParameters.put("SerialNo", sContractSerialNo);
			// ContractWord is the seventh column of the edoc_define row and reaches the stamp-page
			// template as a parameter.
			sParameters.put("ContractWord", sEdocDef[6]);
			
			//当事务对象不为空时才生成Stamper数据并且生成合同文本
			if (Sqlca != null) {
				EDoc.saveData(StamperTempDir + sWordFileName, sParameters, Sqlca);	//保存Stamper
				EDoc.saveDoc(StamperTempDir + spWordFileName, sParameters, Sqlca);	//保存模板DOC
			}
			
			//初始化Stamper文档
			String sSerialNo = initStamperDocument(Sqlca, "", sEdocDef[0], sContractSerialNo, OBJECTTYPE);
			// File.length returns 0 when the file does not exist, so ContentLength is 0 if no
			// document was written.
			long nSize = new File(StamperTempDir + spWordFileName).length();
			
			//修改Stamper文档的文件名、内容类型、路径
			String sSql = "Update EDOC_STAMPER set FullPath='" + StamperTempDir + spWordFileName
				+ "'," + "ContentType='application/msword',ContentLength='" + nSize 
				+ "'," + "FileName='" + sWordFullDisplayName  
				//签章页标题
				+ "'," + "CFS_TITLE='"	+	sStampTitle
				+ "'," + "CustomerName='"	+	DataConvert.toString((String)tempSObj.getAttribute("CUSTOMERNAME")).replace("'", "''")
				+ "'," + "CFS_COMMENT='"	+	DataConvert.toString((String)tempSObj.getAttribute("CUSTOMERNAME")).replace("'", "''")
				+ "'," + "CFS_TEMPLATE_ID='"	+	sTemplateNo	//模板ID
				+ "'," + "CFS_SEAL_DESC='"	+	sSealDesc	//印章用途
				+ "'," + "REQ_STAMP_NAME='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_NAME"))	//授权人
				+ "'," + "ArtificialNo='"	+	sContractSerialNo
				+ "'," + "Cfs_Seal_Copys='"	+ sEdocDef[5]	//打印份数
				+ "'," + "InputTime='"	+	StringFunction.getToday()
				+ "'," + "InputOrg='"	+  CurUser.OrgID
				+ "'," + "REQ_PRINTER_ID='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_PRINTER_ID")) //授权打印机编号
				+ "'," + "REQ_PRINT_TYPE='"	+ DataConvert.toString((String)tempSObj.getAttribute("SEALTYPE"))	//印章种类
				+ "'," + "REQ_STAMP_ID=''"	//印章编号
				+ "," + "CFS_PROPOSER_MANAGER='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_ADDRESS"))	//签章地点（营业单位）
				+ "'," + "InputUser='"	+ CurUser.UserID
				+ "'"
				+ " where SerialNo='" + sSerialNo + "'";
			Sqlca.executeSQL(sSql);
			System.out.println("---------------------------------签章页-----------------------------------------");
		}//end CreateFlag
		
	}
	
	
	/*	根据模板名称生成签章文档并创建Stamper记录
	 *  sEdocNo：模板名称
	 */
	private void createSingerStamper(Transaction Sqlca, ScriptObject tempSObj, String sEdocNo, String sGuarantyID, ASUser CurUser) throws Exception {

		// All three values stay empty when code_library has no InitializeStamper row for this
		// template name.
		String sTemplateNo = "";
		String sStampTitle = "";
		String sUsePurpose = "";
		// Templates are looked up as <sEdocNo>.doc and <sEdocNo>.xml in this directory, so sEdocNo
		// is a file stem, not an edoc_define number.
		String sTemplatePath = FileSavePath + "/Template/EStamper/";
		//===============获取xml全路径以及模板编号=================
		ASResultSet rs = Sqlca.getASResultSet("select Attribute4,Attribute5,Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sEdocNo+"' and rownum = 1");
		if(rs.next()){
			sTemplateNo = DataConvert.toString(rs.getString("Attribute4"));
			sStampTitle = DataConvert.toString(rs.getString("Attribute5"));
			sUsePurpose = DataConvert.toString(rs.getString("Attribute6"));
		}
		rs.getStatement().close();

		//定义生成的文件名
		String stFileName = sContractSerialNo + sStampTitle + sEdocNo + sGuarantyID + ".xml";	//XML文件
		String spFileName = sContractSerialNo + sStampTitle + sEdocNo + sGuarantyID + ".doc";	//DOC文件
		//初始化模版文件
		EDocument EDoc = new EDocument(sTemplatePath + sEdocNo + ".doc", sTemplatePath + sEdocNo + ".xml");
		
		//===============================StamperData文件夹=================================
		String StamperTempDir = FileSavePath + "/StamperData/";
		initFilePath(StamperTempDir);
		
		HashMap<String,String> sParameters = new HashMap<String,String>();
		sParameters.put("SerialNo", sContractSerialNo);
		// The template always receives Count 4, independent of sPrintCount, which is what
		// Cfs_Seal_Copys stores below.
		sParameters.put("Count", String.valueOf(4));
		sParameters.put("GuarantyID", sGuarantyID);
		
		//当事务对象不为空时才生成Stamper数据并且生成合同文本
		if (Sqlca != null)
		{
			EDoc.saveData(StamperTempDir + stFileName, sParameters,Sqlca);	//保存Stamper
			EDoc.saveDoc(StamperTempDir + spFileName, sParameters,Sqlca);	//保存模板
		}
		
		//初始化Stamper文档
		String sSerialNo = initStamperDocument(Sqlca,"","030",sContractSerialNo,OBJECTTYPE);
		long nSize = new File(StamperTempDir + spFileName).length();
		
		//修改Stamper文档的文件名、内容类型、路径
		String sSql = "Update EDOC_STAMPER set FullPath='" + StamperTempDir + spFileName
			+ "'," + "ContentType='application/msword',ContentLength='" + nSize 
			+ "'," + "FileName='" + spFileName  
			+ "'," + "CFS_TITLE='"	+	sStampTitle
			+ "'," + "CustomerName='"	+	DataConvert.toString((String)tempSObj.getAttribute("CUSTOMERNAME")).replace("'", "''")
			+ "'," + "CFS_COMMENT='"	+	DataConvert.toString((String)tempSObj.getAttribute("CUSTOMERNAME")).replace("'", "''")
			+ "'," + "CFS_TEMPLATE_ID='"	+	sTemplateNo	//模板ID
			+ "'," + "CFS_SEAL_DESC='"	+	sUsePurpose	//印章用途
			+ "'," + "ArtificialNo='"	+	sContractSerialNo
			+ "'," + "Cfs_Seal_Copys='"	+ sPrintCount	//打印份数
			+ "'," + "InputTime='"	+	StringFunction.getToday()
			+ "'," + "InputOrg='"	+  CurUser.OrgID
			+ "'," + "REQ_STAMP_NAME='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_NAME"))	//授权人
			+ "'," + "REQ_PRINTER_ID='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_PRINTER_ID")) //授权打印机编号
			+ "'," + "REQ_STAMP_ID=''"	//印章编号
			+ "," + "CFS_PROPOSER_MANAGER='"	+ DataConvert.toString((String)tempSObj.getAttribute("STAMPER_ADDRESS"))	//签章地点（营业单位）
			+ "'," + "REQ_PRINT_TYPE='"	+ DataConvert.toString((String)tempSObj.getAttribute("SEALTYPE"))	//印章种类
			+ "'," + "InputUser='"	+ CurUser.UserID
			+ "'"
			+ " where SerialNo='" + sSerialNo + "'";
		Sqlca.executeSQL(sSql);
	}
	
	
	/*	根据模板名称生成合同文档并登记edoc_print
	 *  
	 */
	private void creditSingerContract(Transaction Sqlca, ScriptObject tempSObj, String sEdocNo, String sGuarantyID, ASUser CurUser, String sGuarantyAdd) throws Exception {
		
		//===============获取xml全路径以及模板编号=================
		String sTemplatePath = FileSavePath + "/Template/EStamper/";
		//===============================wordData文件夹=================================
		String wordTempDir = FileSavePath + "/WordData/";
		// Output goes to WordData, and the row is an edoc_print entry rather than a stamp request.
		initFilePath(wordTempDir);
		String stFileName,spFileName;
		String sProdutName = "";
		
		String sSql = "select Attribute5 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sEdocNo+"' and rownum = 1";
		// Attribute5 names the output files; an empty lookup leaves just the contract serial plus
		// extension.
		sProdutName = DataConvert.toString(Sqlca.getString(sSql));

		//初始化模版文件
		EDocument EDoc = new EDocument(sTemplatePath + sEdocNo + ".doc", sTemplatePath + sEdocNo + ".xml");
		
		{
			//定义生成的文件名
			stFileName = sContractSerialNo + sProdutName + ".doc";	//DOC文件
			spFileName = sContractSerialNo + sProdutName + ".xml";	//XML文件
			
			HashMap<String,String> sParameters = new HashMap<String,String>();
			sParameters.put("SerialNo", sContractSerialNo);
			// The collateral location passed in by createOtherContract reaches the template as
			// GuarantyAdd.
			sParameters.put("GuarantyAdd", sGuarantyAdd);
			
			//当事务对象不为空时才生成数据并且生成合同文本
			if (Sqlca != null)
			{
				EDoc.saveData(wordTempDir + spFileName, sParameters,Sqlca);	//保存数据
				EDoc.saveDoc(wordTempDir + stFileName, sParameters,Sqlca);	//保存模板
			}
			
			// Registered under the fixed document number EDOC, not the template name, with
			// sPrintCount as the copy count.
			String sSerialNo = initEDocument(Sqlca,OBJECTTYPE,sContractSerialNo,"EDOC");
			
			Sqlca.executeSQL("update edoc_print set FileName = '"+stFileName+"' ,FullPath='"+wordTempDir+stFileName+"',PrintCount='"+sPrintCount+"' where serialNo = '"+sSerialNo+"'");
		}
	}

	
	/**
	 * Walks the collateral list and creates region-specific documents, routing template names that
	 * end in Contract to creditSingerContract (edoc_print) and all others to createSingerStamper
	 * (EDOC_STAMPER).
	 */
	private void createOtherContract(Transaction Sqlca, ScriptObject tempSObj, String sCreateFlag, ASUser CurUser) throws Exception {
		
		
		//======================获取xml相关信息页=====================
		String[][] stampers = FileList.getStampers(FileSavePath + "/Template/EStamper/");
		//产品种类
		String sBusinessType = (String)(tempSObj.getAttribute("BUSINESSTYPE"));
		//已生成文档的标记，格式为 @地区编号+类型@
		String sContractDone = "@";
		// Each marker string records the region and kind already produced as @key@ entries, e.g.
		// 350100_1_SWJ_Stamper splits into parts whose first and third give key 350100SWJ, stored
		// as @350100SWJ@.
		String sAgentDone = "@";
		String sValueDone = "@";
		String sBondDone = "@";
		String sApplyDone = "@";
		String sCheckDone = "@";
		
		//福州市房地产抵押申请表（现房）
		String sFZFCCurrentApplyName = "福州房地产抵押申请表(现房)";
		//福州市房地产抵押申请表（期房）
		String sFZFCFutureApplyName = "福州房地产抵押申请表(期房)";
		
		//福清市房地产抵押申请表（现房）
		String sFQFCCurrentApplyName = "福清房地产抵押申请表【现房】";
		//福清 现房
		String sFQFCCurrentBondName = "福清房地产抵押具结书【现房】";
		//福清 一手楼
		String sFQFCOneBondName = "福清一手楼抵押具结书";
		//福清 一手楼
		String sFQFCOneApplyName = "福清一手楼抵押申请表";
		
		//是否已经生成了现房申请表/具结书
		int sCreateFQCurrentApplyFlag = 1;
		//是否已经生成了一手楼具结书
		int sCreateFQCurrentOneBondFlag = 1;
		//是否已经生成了福州现房申请表
		int sCreateFZCurrentApplyFlag = 1;
		//是否已经生成福州期房申请表
		int sCreateFZFutureApplyFlag = 1;
		
		String sEdocNo = "";
		
		// Markers and flags live across iterations, so a region/kind or a city document is
		// produced once per call even with several matching collateral items.
		for(ASValuePool GuarantyInfo:GuarantyInfoList){
			//获取抵押物种类
			String sGuarantyTypeNo = DataConvert.toString(GuarantyInfo.getString("GUARANTYTYPE"));
			//获取抵押物编号
			String sGuarantyID = GuarantyInfo.getString("GUARANTYID");
			//获取抵押物地址
			String sGuarantyAdd = DataConvert.toString(GuarantyInfo.getString("GUARANTYAREA"));
			//获取抵押物所在地
			String sGuarantyAddress = GuarantyInfo.getString("LOCATION");
			//获取抵押物小类
			String sGuarantySubName = GuarantyInfo.getString("GUARANTYSUBTYPE");
			
			//工程机械/车辆类 SW00200
			if("030010".equals(sGuarantyTypeNo)){
				// No marker guards this call, so each collateral item of type 030010 produces
				// SW00200 again.
				createSingerEdocByEdocNo(Sqlca,"SW00200",tempSObj,sCreateFlag,CurUser,"");
			}
			//生成与抵押物所在地相关的文档
			if("020010".equals(sGuarantyTypeNo) && !"".equals(sGuarantyAdd)){
				//杭州市（330110、330183、330108除外）生成抵押登记申请表
				if("330".equals(sGuarantyAdd.substring(0, 3)) && !"330110".equals(sGuarantyAdd) && !"330183".equals(sGuarantyAdd) && !"330108".equals(sGuarantyAdd)){
					sEdocNo = "杭州市抵押登记申请表";
					System.out.println("------------开始生成杭州市抵押登记申请表--------------------");
					createSingerStamper(Sqlca,tempSObj,sEdocNo,sGuarantyID,CurUser);
				}
				//借款合同
				String sContractEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWL");
				//抵押(质押)委托书
				String sAgentEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWW");
				//价值确认书
				String sValueEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWD");
				//具结书
				String sBondEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWJ");
				//申请表
				String sApplyEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWS");
				//审核表
				String sCheckEdoc = FileList.getEdocDef2(stampers,sGuarantyAdd,"SWT");
				// Business types starting with 2110200 get no SWL document, configured or default.
				if(!sBusinessType.startsWith("2110200"))
				{
					// The code treats the string false from getEdocDef2 as no configured template
					// for this region and kind.
					if(!"false".equals(sContractEdoc)){
						System.out.println("生成清单名称:"+sContractEdoc);
						String[] sContractEdoctemp = sContractEdoc.split("_");
						//同一地区同一类型只生成一次
						if(sContractDone.indexOf("@"+sContractEdoctemp[0]+sContractEdoctemp[2]+"@")==-1){
							System.out.println("-------------------开始生成+"+sContractEdoc+"+---------------------------------");
							if(sContractEdoc.endsWith("Contract"))
							{
								creditSingerContract(Sqlca,tempSObj,sContractEdoc,sGuarantyID,CurUser,sGuarantyAddress);
								sContractDone = sContractDone+sContractEdoctemp[0]+sContractEdoctemp[2]+"@";
							}
							else
							{
								createSingerStamper(Sqlca,tempSObj,sContractEdoc,sGuarantyID,CurUser);
								sContractDone = sContractDone+sContractEdoctemp[0]+sContractEdoctemp[2]+"@";
							}
							System.out.println("-------------------结束生成+"+sContractEdoc+"+---------------------------------");
						}
					}else{
						//无对应配置时使用默认模板
						createSingerStamper(Sqlca,tempSObj,"000000_1_SWL_Contract",sGuarantyID,CurUser);
						// The default branch does not consult the marker, so it runs once for
						// every matching collateral item without a configured template.
						sContractDone = sContractDone+"000000SWL"+"@";
					}
				}
				// Code 350181 never gets the configured SWW document.
				if(!"false".equals(sAgentEdoc) && !"350181".equals(sGuarantyAdd)){
					System.out.println("生成委托书名称:"+sAgentEdoc);
					String[] sStampertemp = sAgentEdoc.split("_");
					//判断是否需要生成委托书
					if(sAgentDone.indexOf("@"+sStampertemp[0]+sStampertemp[2]+"@")==-1){
						System.out.println("-------------------开始生成+"+sAgentEdoc+"+---------------------------------");
						if(sAgentEdoc.endsWith("Contract"))
						{
							creditSingerContract(Sqlca,tempSObj,sAgentEdoc,sGuarantyID,CurUser,sGuarantyAddress);
							sAgentDone = sAgentDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						else
						{
							createSingerStamper(Sqlca,tempSObj,sAgentEdoc,sGuarantyID,CurUser);
							sAgentDone = sAgentDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						System.out.println("-------------------结束生成+"+sAgentEdoc+"+---------------------------------");
					}
				}
				// The else branch runs both when no SWD template exists and when the business type
				// starts with 2110200, so those types receive the default value form even if a
				// regional one is configured.
				if(!"false".equals(sValueEdoc) && !sBusinessType.startsWith("2110200")){
					System.out.println("生成价值确认书名称:"+sValueEdoc);
					String[] sStampertemp = sValueEdoc.split("_");
					//判断是否需要生成价值确认书
					if(sValueDone.indexOf("@"+sStampertemp[0]+sStampertemp[2]+"@")==-1){
						System.out.println("-------------------开始生成+"+sValueEdoc+"+---------------------------------");
						if(sValueEdoc.endsWith("Contract"))
						{
							creditSingerContract(Sqlca,tempSObj,sValueEdoc,sGuarantyID,CurUser,sGuarantyAddress);
							sValueDone = sValueDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						else
						{
							createSingerStamper(Sqlca,tempSObj,sValueEdoc,sGuarantyID,CurUser);
							sValueDone = sValueDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						System.out.println("-------------------结束生成+"+sValueEdoc+"+---------------------------------");
					}
				}
				else
				{
					//使用默认价值确认书模板
					createSingerStamper(Sqlca,tempSObj,"000000_1_SWD_Stamper",sGuarantyID,CurUser);
					sValueDone = sValueDone+"000000SWD"+"@";
				}
				if(!"false".equals(sBondEdoc)){
					System.out.println("生成具结书名称:"+sBondEdoc);
					String[] sStampertemp = sBondEdoc.split("_");
					//判断是否需要生成具结书
					if(sBondDone.indexOf("@"+sStampertemp[0]+sStampertemp[2]+"@")==-1){
						System.out.println("-------------------开始生成+"+sBondEdoc+"+---------------------------------");
						if(sBondEdoc.endsWith("Contract"))
						{
							creditSingerContract(Sqlca,tempSObj,sBondEdoc,sGuarantyID,CurUser,sGuarantyAddress);
							sBondDone = sBondDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						else
						{
							createSingerStamper(Sqlca,tempSObj,sBondEdoc,sGuarantyID,CurUser);
							sBondDone = sBondDone+sStampertemp[0]+sStampertemp[2]+"@";						
						}
						System.out.println("-------------------结束生成+"+sBondEdoc+"+---------------------------------");
					}
				}
				if(!"false".equals(sApplyEdoc)){
					System.out.println("生成抵押申请书名称:"+sApplyEdoc);
					String[] sStampertemp = sApplyEdoc.split("_");
					//判断是否需要生成抵押申请书
					if(sApplyDone.indexOf("@"+sStampertemp[0]+sStampertemp[2]+"@")==-1){
						System.out.println("-------------------开始生成+"+sApplyEdoc+"+---------------------------------");
						if(sApplyEdoc.endsWith("Contract"))
						{
							creditSingerContract(Sqlca,tempSObj,sApplyEdoc,sGuarantyID,CurUser,sGuarantyAddress);
							sApplyDone = sApplyDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						else
						{
							createSingerStamper(Sqlca,tempSObj,sApplyEdoc,sGuarantyID,CurUser);
							sApplyDone = sApplyDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						System.out.println("-------------------结束生成+"+sApplyEdoc+"+---------------------------------");
					}
				}
				if(!"false".equals(sCheckEdoc)){
					System.out.println("生成审核表名称:"+sCheckEdoc);
					String[] sStampertemp = sCheckEdoc.split("_");
					//判断是否需要生成审核表
					if(sCheckDone.indexOf("@"+sStampertemp[0]+sStampertemp[2]+"@")==-1){
						System.out.println("-------------------开始生成+"+sCheckEdoc+"+---------------------------------");
						if(sCheckEdoc.endsWith("Contract"))
						{
							creditSingerContract(Sqlca,tempSObj,sCheckEdoc,sGuarantyID,CurUser,sGuarantyAddress);
							sCheckDone = sCheckDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						else
						{
							createSingerStamper(Sqlca,tempSObj,sCheckEdoc,sGuarantyID,CurUser);
							sCheckDone = sCheckDone+sStampertemp[0]+sStampertemp[2]+"@";
						}
						System.out.println("-------------------结束生成+"+sCheckEdoc+"+---------------------------------");
					}
				}
				
				//福清市：现房生成抵押申请表和具结书，一手楼生成一手楼具结书和申请表，各只生成一次
				if("350181".equals(sGuarantyAdd)){
					//现房
					if("10".equals(sGuarantySubName) && sCreateFQCurrentApplyFlag!=0){
						System.out.println("--------------------------------福清房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
						createSingerStamper(Sqlca,tempSObj,sFQFCCurrentApplyName,sGuarantyID,CurUser);
						System.out.println("--------------------------------福清房地产抵押具结书（现房）生成开始--------------------------------------------------------------");
						createSingerStamper(Sqlca,tempSObj,sFQFCCurrentBondName,sGuarantyID,CurUser);
						sCreateFQCurrentApplyFlag = 0;
					}
					else if("20".equals(sGuarantySubName) && sCreateFQCurrentOneBondFlag!=0){
						System.out.println("--------------------------------福清一手楼抵押具结书生成开始--------------------------------------------------------------");
						createSingerStamper(Sqlca,tempSObj,sFQFCOneBondName,sGuarantyID,CurUser);
						System.out.println("--------------------------------福清一手楼抵押申请表生成开始--------------------------------------------------------------");
						createSingerStamper(Sqlca,tempSObj,sFQFCOneApplyName,sGuarantyID,CurUser);
						sCreateFQCurrentOneBondFlag = 0;
					}
				}
				//福州市
				if("350100".equals(sGuarantyAdd)){
					//现房
					if("10".equals(sGuarantySubName) && sCreateFZCurrentApplyFlag!=0){
						System.out.println("--------------------------------福州房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
						//非create时才创建Stamper
						if(!"create".equals(sCreateFlag)){
							createSingerStamper(Sqlca,tempSObj,sFZFCCurrentApplyName,sGuarantyID,CurUser);
							sCreateFZCurrentApplyFlag = 0;
						}
					}
					else if("20".equals(sGuarantySubName) && sCreateFZFutureApplyFlag!=0){
						System.out.println("--------------------------------福州房地产抵押申请表（期房）生成开始--------------------------------------------------------------");
						createSingerStamper(Sqlca,tempSObj,sFZFCFutureApplyName,sGuarantyID,CurUser);
						sCreateFZFutureApplyFlag = 0;
					}
				}
				else if(!"".equals(sGuarantyAdd) && !"350181".equals(sGuarantyAdd) && !"350182".equals(sGuarantyAdd)){
					//取地址编号前四位补0，按地市比对
					sGuarantyAdd = sGuarantyAdd.substring(0, 4) + "00";					
					//福建省福州市
					if("350100".equals(sGuarantyAdd)){
						//现房
						if("10".equals(sGuarantySubName) && sCreateFZCurrentApplyFlag!=0){
							System.out.println("--------------------------------福州房地产抵押申请表（现房）生成开始--------------------------------------------------------------");
							//非create时才创建Stamper
							if(!"create".equals(sCreateFlag)){
								createSingerStamper(Sqlca,tempSObj,sFZFCCurrentApplyName,sGuarantyID,CurUser);
								sCreateFZCurrentApplyFlag = 0;
							}
						}
						else if("20".equals(sGuarantySubName) && sCreateFZFutureApplyFlag!=0){
							System.out.println("--------------------------------福州房地产抵押申请表（期房）生成开始--------------------------------------------------------------");
							//非create时才创建Stamper
							if(!"create".equals(sCreateFlag)){
								createSingerStamper(Sqlca,tempSObj,sFZFCFutureApplyName,sGuarantyID,CurUser);
								sCreateFZFutureApplyFlag = 0;
							}
						}
					}					
				}
				
				//生成 SW00230
				if("440114".equals(sGuarantyAdd)){
					createSingerEdocByEdocNo(Sqlca,"SW00230",tempSObj,sCreateFlag,CurUser,"");
				}					
			}
			
			//动产抵押类：机械类抵押物清单
			if("020030".equals(sGuarantyTypeNo)){
				// Every collateral item of type 020030 produces this list, regardless of region.
				sEdocNo = "JXLSWL_1_SWL_Stamper";
				System.out.println("------------开始生成抵押物清单机械类--------------------");
				createSingerStamper(Sqlca,tempSObj,sEdocNo,sGuarantyID,CurUser);
			}
		
		}

	}
	
	
	/*
	 * 描述:初始化文件路径
	 */
	private void initFilePath(String sPath){
		
		// Any exception from the check or from mkdirs is caught and dropped; the method returns
		// normally either way.
		File cDir = null;
		try{
			cDir = new File(sPath);
			if(!cDir.exists()) cDir.mkdirs(); 
		}catch(Exception e){				
		}
		
	}

	/**
	 * Turns each result row into an ASValuePool keyed by column name with string values; an empty
	 * result yields an empty list.
	 */
	private static ArrayList<ASValuePool> createDataSet(String sValue,Connection conn) throws Exception {
		ArrayList<ASValuePool> returnList = new ArrayList<ASValuePool>();
		ASValuePool sDataValue = null;
		ResultSet rs = null;
		try {

			// The SQL text goes through SpecialTools.velvora2DB before it is prepared.
			PreparedStatement ps = conn.prepareStatement(
					SpecialTools.velvora2DB(sValue)
			);
	
			rs = ps.executeQuery();
	
			while (rs.next()) {
				sDataValue = new ASValuePool();
				ResultSetMetaData rsmd = rs.getMetaData();
				//添加数据
				for(int i=1;i<=rsmd.getColumnCount();i++){
					sDataValue.setAttribute(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
				}
				returnList.add(sDataValue);
			}			
			//关闭结果集和语句
			rs.close();
			// Nulling rs after the normal close keeps the finally block from closing it a second
			// time.
			rs = null;
			ps.close();
	    } catch (Exception ex) {
	            // The exception is rethrown unchanged; the finally block still closes an open
	            // result set.
	            throw ex;
	    } finally {
		      if (rs != null) {
		          rs.close(); 
		      }
		}
		return returnList;
	}
	
	/*
	 * 描述:按模板编号取文档定义信息
	 */
	private String[] getEdocDef(String[][] sEdocArr,String sEdocNo){
		
		// Seven slots, the same as the edoc_define query's column count, so callers may read
		// indexes 0 to 6 on a miss.
		String[] sResult = new String[]{"","","","","","",""};
		for(int i=0;i<sEdocArr.length;i++){
			// The first match ends the loop and its row array is returned directly; this needs
			// sEdocArr to be loaded by run.
			if(sEdocArr[i][0].equals(sEdocNo)){
				sResult = sEdocArr[i];
				break;
			}
		}
		
		return sResult;
	}
	
	/*
	 * 描述:初始化EDocPrint对应的相关文件
	 * 返回Edoc_Print的流水号
	 */
	private String initEDocument(Transaction Sqlca, String sObjectType, String sObjectNo, String sEDocNo) throws Exception {
		// Takes the next serial for EDOC_PRINT from DBFunction; callers use the returned value to
		// update the row they just inserted.
		String sSerialNo = DBFunction.getSerialNo("EDOC_PRINT","SERIALNO",Sqlca);
		// The row starts with status 1, an empty content length and blank org and user, which
		// callers fill in only partly through a later update.
		String sSql = "insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)" +
				"values('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"','"+sEDocNo+"','application/msword','','"+StringFunction.getTodayNow()+"','','','1')";
		Sqlca.executeSQL(sSql);
		
		return sSerialNo;
	}	
	
	/*
	 * 描述:初始化Stamper表
	 * 返回EDOC_STAMPER的流水号
	 */
	private String initStamperDocument(Transaction Sqlca, String sObjectType, String sObjectNo, String sRelativeObjectNo, String sRelaiveObjectType) 
			throws Exception {
		// Every stamp record gets document type 010, whichever template produced it.
		String sEDocNo = "010";
		String sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
		// Status 1 marks a fresh request; run's next call sets it to 2 by matching
		// RELATIVEOBJECTNO and RELATIVEOBJECTTYPE.
		String sSql = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) " +
				"values('"+sSerialNo+"','"+sObjectNo+"','"+sObjectType+"','"+sEDocNo+"','"+sRelativeObjectNo+"','"+sRelaiveObjectType+"','1')";
		Sqlca.executeSQL(sSql);
		
		return sSerialNo;
	}	
}

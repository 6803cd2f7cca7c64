/*
 * Builds the Word documents for one contract. run loads the contract, seal, printer and
 * signing-center data into a script value pool and marks the contract's earlier print and stamp
 * rows with status 2. It then loads the active SZGJJ document definitions and, for three fixed
 * document numbers, writes an XML data file and a Word file from each definition's templates,
 * inserting an EDOC_PRINT row that points at the Word file. The definition array and save path are
 * static, and the contract serial and stamp template paths are instance fields. run sets all of
 * these, so the private helpers depend on it having run first. The public creditSingerContract and
 * createSingerStamper take their paths as parameters and share the serial-number insert helpers.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.io.File;
import java.util.HashMap;

/**
 * A Bizlet whose input arrives as attributes: UserID, ApplySerialNo, ContractSerialNo and
 * CreateFlag, each turned into an empty string when absent.
 */
public class DataCopyApplytoAutoByIsaccumulation extends Bizlet {
	/**
	 * Set in run from the ContractSerialNo attribute. The helpers use it to name generated files
	 * and as the object number of new print and stamp rows.
	 */
	private String sContractSerialNo = "";//合同流水号
	/**
	 * Static, so shared by every instance and replaced on each run. Each row holds edocno,
	 * edocname, fullpathfmt, fullpathdef, PageCount and ContractWord, in that column order.
	 */
	private static String[][] sEdocArr = null;// 合同正文模版数组
	/**
	 * Static; reassigned from configuration on every run, and every generated directory and file
	 * path is built under it.
	 */
	private static String FileSavePath ="";// 文件存放的物理路径
	private String sEitherStamperDocName = "";// 印鉴章2读取的STAMP模板
	private String sEitherStamperXmlName = "";// 印鉴章2自动生成的XML数据
	
	/**
	 * Returns "1" once all three documents are produced. Any database or file exception propagates
	 * to the caller instead.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		// 获取参数
		 String sUserID = (String)this.getAttribute("UserID");// 当前用户编号
		if (sUserID == null) sUserID = "";
		
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");// 借款申请的流水号
		if (sApplySerialNo == null) sApplySerialNo = "";

		sContractSerialNo = (String)this.getAttribute("ContractSerialNo");// 合同的流水号
		if (sContractSerialNo == null) sContractSerialNo = "";
			
		// One object type is used both to invalidate old rows and to tag the new print rows, so
		// the two sets match.
		String sObjectType ="CBContractApply";
		FileSavePath= ASConfigure.getASConfigure().getConfigure("FileSavePath");
		String sCreateFlag = (String)this.getAttribute("CreateFlag");//创建标志：create 新建印鉴章2，其他不新建
		if(sCreateFlag == null) sCreateFlag = "";
		
		String sRelativeSerialNo = "";
		ScriptObject scriptObject = null;// 定义脚本构件SCO
		String sBusinessType = "";// 业务品种
		String sCustomerName = "";// 申请人名称
		String sSealType = "";// 印章类型
		
		// 印鉴章2的模板路径
		sEitherStamperDocName = FileSavePath+"/Template/EStamper/\u9417\u89c4\u7569\u7edb\u5267\u73f7\u6924\u5178\u88b1\u93c2\ufffddoc";
		sEitherStamperXmlName = FileSavePath+"/Template/EStamper/\u9417\u89c4\u7569\u7edb\u5267\u73f7\u6924\u5178\u88b1\u93c2\ufffdxml";
		
		// 当前用户信息
		ASUser currentUser = new ASUser(sUserID, Sqlca);
		String sSql ="select * from BUSINESS_CONTRACT where serialno = '"+escapeSql(sContractSerialNo)+"'";
		// Value pool built from the contract row. The seal type, printer, stamper name and address
		// are added to it below, for the stamp record update to read.
		scriptObject = InitMemoryUnit.creditASValuePool(Sqlca, sSql, true);
		// When no contract row matches, the business type, customer name and seal type all stay
		// empty.
		ASResultSet rs = Sqlca.getASResultSet("select BusinessType,CustomerName,SealType from business_contract where serialno = '"+escapeSql(sContractSerialNo)+"'");
		if(rs.next()){
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
			sSealType = DataConvert.toString(rs.getString("SealType"));
		}
		rs.getStatement().close();
		if(sBusinessType == null) sBusinessType = "";
		if(sCustomerName == null) sCustomerName = "";
		if(sSealType == null) sSealType = "";
		// 转换印章类型代码
		if("01".equals(sSealType)){
			sSealType = "0";
		}
		if("02".equals(sSealType)){
			sSealType = "2";
		}
		scriptObject.setAttribute("SEALTYPE",sSealType);
		String sPrinterID = "";							// 印章打印机编号
		String sStamperName = "";						// 刻章人名字
		String sStamperAddress = "";					// 刻章人地址
		// The contract's relative serial is used as the Business_Apply serial to fetch the signing
		// place.
		sRelativeSerialNo = Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = '"+escapeSql(sContractSerialNo)+"' ");
		String sSignedPlace = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+escapeSql(sRelativeSerialNo)+"' ");
		String sSql2 = "";
		System.out.println("\u9422\u5ba0\ue1ec\u7f02\u6827\u5f7f" + sRelativeSerialNo);
		// With a signing center, the managing org comes from the first Sale_Channel row for that
		// center (rownum=1). Otherwise it goes through the contract's saleTeamID as the channel
		// code.
		if(sSignedPlace!=null&&!"".equals(sSignedPlace)){//如果申请有中心
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where SignCenterID= '"+escapeSql(sSignedPlace)+"' and rownum=1)";
		}else{//根据销售渠道带出打印机编号
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where channelcode=(select saleTeamID from Business_Contract where SerialNo='"+escapeSql(sContractSerialNo)+"'))";		
		}
		System.out.println("\u93cc\u30e8\ue1d7" + sSql2);
		// Only the first org_info row is read; with no row, the printer and stamper name stay
		// empty.
		ASResultSet rs2=Sqlca.getASResultSet(sSql2);
		if(rs2.next()){
			sPrinterID = DataConvert.toString(rs2.getString("PrinterID"));
			sStamperName = DataConvert.toString(rs2.getString("StamperName"));
		}
		if(sPrinterID == null) sPrinterID = "";
		if(sStamperName == null) sStamperName = "";
		scriptObject.setAttribute("STAMPER_PRINTER_ID",sPrinterID);
		scriptObject.setAttribute("STAMPER_NAME",sStamperName);
		rs2.getStatement().close();
		// The address lookup follows the same branch as the printer lookup: the center directly,
		// or the center tied to the contract's sales channel.
		if(sSignedPlace!=null&&!"".equals(sSignedPlace)){//如果申请有中心
			sStamperAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='"+escapeSql(sSignedPlace)+"'");
		}else{
			sStamperAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+escapeSql(sContractSerialNo)+"'))");	
		}
		if(sStamperAddress == null) sStamperAddress = "";
		scriptObject.setAttribute("STAMPER_ADDRESS",sStamperAddress);
		// 将原有正文及印鉴记录置为无效
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+escapeSql(sContractSerialNo)+"' and ObjectType='"+sObjectType+"'");
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+escapeSql(sContractSerialNo)+"' and RelativeObjectType='"+sObjectType+"'");
		
		// Only definitions whose number starts with SZGJJ and whose IsInUse flag is 1 are loaded.
		// The column order fixes the indexes used by getEdocDef callers.
		sEdocArr = Sqlca.getStringMatrix("select edocno,edocname,fullpathfmt,fullpathdef,PageCount,ContractWord from edoc_define where  EdocNo like 'SZGJJ%' and IsInUse='1'");
		for(int i =0 ;i<sEdocArr.length;i++)
		{
			// A loaded definition with no format template path aborts the run before any document
			// file is generated.
			if(("".equals(sEdocArr[i][2])||sEdocArr[i][2]==null))
			{
				throw new Exception("\u5a0c\u2103\u6e41\u93b5\u60e7\u57cc\u7487\u30e5\u608e\u935a\u5c7e\u0101\u93c9\u5321\u7d1d\u7487\u98ce\u2018\u7481\u3086\u0101\u9417\u581d\u51e1\u6d93\u5a41\u7d36");
			}
		}
		// 依次生成各正文
		createMainEdoc(Sqlca,"SZGJJ010",sCreateFlag,scriptObject,currentUser);
		createMainEdoc(Sqlca,"SZGJJ020",sCreateFlag,scriptObject,currentUser);
		createMainEdoc(Sqlca,"SZGJJ030",sCreateFlag,scriptObject,currentUser);
		return "1";

	}
	/**
	 * Builds one contract document from explicit template paths into sPath/WordData and records it
	 * with the given print count.
	 */
	public void creditSingerContract(String sPath,String sFileName,String sStorage_Template,String sStorage_ProcessTemp,String sObjectNo,Transaction Sqlca,String sEdocNo,int iPrintCount,String sGuarantyAdd) throws Exception{
		String sDataPath = sPath+"/WordData/";
		initFilePath(sDataPath);
		String sPlaceHolder = "";
		String sObjectNo1 = "";
		ASResultSet rs = null;
		String sBuss_Type = "";
		String sSQL = "";
		String sVideoSerialNo = "";
		String[] sParaOne = (String[])null;
		String sAppSerialNo = "";
		// sFileName is expected as prefix_rest plus a four-character extension. For example,
		// "A12_X.doc" gives the prefix "A12" and the trimmed name "A12_X", so the Word file
		// becomes sObjectNo+"A12_X.doc".
		if(!"".equals(sFileName))
			sAppSerialNo = sFileName.split("_")[0];
		if(!"".equals(sFileName))
			sFileName = sFileName.substring(0,sFileName.length()-4);
		EDocument owordDoc = new EDocument(sStorage_Template, sStorage_ProcessTemp);
		String sWordName = sObjectNo+sFileName +".doc";
		String sWordXMLName = sObjectNo+sFileName +".xml";

		if(Sqlca != null){
			// 创建hashmap 并存放词汇
		  java.util.HashMap hashMaps = new java.util.HashMap();
			hashMaps.put("SerialNo",sObjectNo);
			hashMaps.put("GuarantyAdd",sGuarantyAdd);
			// 保存数据
			owordDoc.saveData(sDataPath+ sWordXMLName,hashMaps, Sqlca);
			// 保存合同正文（doc）
			owordDoc.saveDoc(sDataPath+ sWordName,hashMaps, Sqlca);
		}
		sVideoSerialNo = initEDocument(Sqlca,sEdocNo,sObjectNo,sAppSerialNo);
		// Fills in the file name, full path and print count on the row just inserted, found by its
		// generated serial.
		Sqlca.executeSQL("update edoc_print set FileName = '"+escapeSql(sWordName)+"' ,FullPath='"+escapeSql(sDataPath + sWordName)+"',PrintCount='"+iPrintCount+"' where serialNo = '"+escapeSql(sVideoSerialNo)+"'");
	}
	/**制作合同正文模版
	 * @param sqlca SQL
	 * @param sEdocNo 合同模版编号
	 * @param sCreateFlag 创建标志：create 新建印鉴章2，其他不新建
	 * @param oScriptObject SCO脚本构件
	 * @throws Exception
	 */
	private void createMainEdoc(Transaction sqlca,String sEdocNo,String sCreateFlag,ScriptObject oScriptObject,ASUser currentUser) throws Exception{
		//保存合同及其他正文
		createSingerEdocByEdocNo(sqlca,sEdocNo,sCreateFlag,currentUser);
	}
	/**
	 * 创建合同正文
	 * @param sqlca SQL
	 * @param sEdocNo 合同模版编号
	 * @param sCreateFlag 创建标志：create 新建印鉴章2，其他不新建
	 * @param currentUser 当前用户属性
	 * @throws Exception
	 */
	private void createSingerEdocByEdocNo(Transaction sqlca,String sEdocNo,String sCreateFlag,ASUser currentUser) throws Exception{
		// Both the WordData and StamperData directories are created if missing before any file is
		// written.
		String sDataPath = FileSavePath+"/WordData/";
		initFilePath(sDataPath);
		String sStamperDataPath = FileSavePath+"/StamperData/";
		initFilePath(sStamperDataPath);
		String sDocFileName = "";											// 自动生成的正文模板名称
		String sXmlFileName = "";											// 自动生成的正文数据xml名称
		String[] sArr = (String[])null;
		//查询出正文配置信息
		sArr = getEdocDef(sEdocArr, sEdocNo);
		if("".equals(sArr[0])) return;
		System.out.println("---------------------------------\u9422\u71b8\u579a:"+sArr[1]+"-----------------------------------------");
		EDocument owordDoc = new EDocument(sArr[2], sArr[3]);
		// File names join the document number and contract serial, for example "SZGJJ010_HT01.doc"
		// and "SZGJJ010_HT01.xml".
		sDocFileName = sArr[0]+"_"+sContractSerialNo+".doc";
		sXmlFileName = sArr[0]+"_"+sContractSerialNo+".xml";
		if(sqlca != null){
			// 创建hashmap 并存放词汇
		  java.util.HashMap hashMaps = new java.util.HashMap();
			hashMaps.put("SerialNo",sContractSerialNo);
			// 保存数据
			owordDoc.saveData(sDataPath+sXmlFileName,hashMaps, sqlca);
			// 保存合同正文（doc）
			owordDoc.saveDoc(sDataPath+sDocFileName,hashMaps, sqlca);
		}
		// The row is inserted first and then updated with the file path. PrintCount takes the
		// definition's PageCount column.
		String sMainEdocSerialNo = initEDocument(sqlca,"CBContractApply",sContractSerialNo,sArr[0]);		//保存正文记录
		//更新正文文件信息
		sqlca.executeSQL("update edoc_print set FileName = '"+escapeSql(sDocFileName)+"' ,FullPath='"+escapeSql(sDataPath + sDocFileName)+"',PrintCount='"+escapeSql(sArr[4])+"' where serialNo = '"+escapeSql(sMainEdocSerialNo)+"'");
	}
	/**
	 * 
	 * createSingerStamperByEdocNo存储印鉴章
	 * @param sqlca SQL
	 * @param sEdocNo 合同模版编号
	 * @param sCreateFlag 创建标志：create 新建印鉴章2，其他不新建
	 * @param oScriptObject SCO脚本构件
	 * @param currentUser 当前用户属性
	 * @throws Exception
	 */
	private void createSingerStamperByEdocNo(Transaction sqlca,String sEdocNo,String sCreateFlag,ScriptObject oScriptObject,ASUser currentUser) throws Exception {
		// Produces a stamp Word file and EDOC_STAMPER row for one definition, using the stamp
		// template paths set in run.
		String[] sArr =  (String[])null;
		String sStamperSerialNo = "";
		sArr = getEdocDef(sEdocArr, sEdocNo);
		String sDataPath = FileSavePath+"/WordData/";
		initFilePath(sDataPath);
		String sStamperDataPath = FileSavePath+"/StamperData/";
		initFilePath(sStamperDataPath);
		String sDocFileName = "";											// 自动生成的正文模板名称
		String sXmlFileName = "";											// 自动生成的正文数据xml名称
		String sStamperFileName ="";                     //印鉴章2文件名称
		// Work happens only when the flag is anything other than "create"; with "create" the
		// method writes nothing.
		if(!"create".equals(sCreateFlag)){
			//印鉴章名称和别名的获取
			String sTemplateName = sEitherStamperDocName;
			String sCfsTitle = "-";
			//去掉模板名称的.doc后缀
			String sFileName = StringFunction.getFileName(sTemplateName).replace(".doc", "");
			//模板的编号获取
			String sTemplateId = sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(sFileName)+"' and rownum = 1 ");
			String sSealDesc = sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(sFileName)+"' and rownum = 1 ");
			if(sTemplateId == null) sTemplateId = "";
			if(sSealDesc == null) sSealDesc = "";
			// The data and Word files are named contract serial plus document number. The FileName
			// stored on the row uses the document name instead.
			sXmlFileName = sContractSerialNo+sArr[0]+".xml";
			sDocFileName = sContractSerialNo+sArr[0]+".doc";
			sStamperFileName = sContractSerialNo+sArr[1]+".doc";
			//保存合同正文（xml）
			EDocument owordDoc = new EDocument(sTemplateName,sEitherStamperXmlName);
			java.util.HashMap hashMaps = new java.util.HashMap();
			hashMaps.put("SerialNo",sContractSerialNo);
			hashMaps.put("ContractWord",sArr[5]);
			if(sqlca != null){
				//保存数据
				owordDoc.saveData(sStamperDataPath+sXmlFileName, hashMaps, sqlca);
				//保存合同正文（doc）
				owordDoc.saveDoc(sStamperDataPath+sDocFileName, hashMaps, sqlca);
			}
			// The new stamp row takes the document number as its object number and the contract
			// serial as its relative number, with status 1.
			sStamperSerialNo = initStamperDocument(sqlca,"",sArr[0],sContractSerialNo,"CBContractApply");
			// File.length gives 0 when the file does not exist, so a failed save shows up as
			// ContentLength 0.
			long lSize = new File(sStamperDataPath+sDocFileName).length();
			// The printer, stamper name, seal type and address come from attributes that run
			// placed in the value pool. Seal copies take the definition's PageCount column.
			sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+escapeSql(sStamperDataPath+sDocFileName)+"',"+
					"ContentType='application/msword',ContentLength='"+lSize+"',"+
					"FileName='"+escapeSql(sStamperFileName)+"',"+
					"CFS_TITLE='"+escapeSql(sCfsTitle)+"',"+
					"CustomerName='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("CUSTOMERNAME")))+"',"+
					"CFS_COMMENT='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("CUSTOMERNAME")))+"',"+
					"CFS_TEMPLATE_ID='"+escapeSql(sTemplateId)+"',"+
					"CFS_SEAL_DESC='"+escapeSql(sSealDesc)+"',"+
					"REQ_STAMP_NAME='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("STAMPER_NAME")))+"',"+
					"ArtificialNo='"+escapeSql(sContractSerialNo)+"',"+
					"Cfs_Seal_Copys='"+escapeSql(sArr[4])+"',"+
					"InputTime='"+StringFunction.getToday()+"',"+
					"InputOrg='"+escapeSql(currentUser.OrgID)+"',"+
					"REQ_PRINTER_ID='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("STAMPER_PRINTER_ID")))+"',"+
					"REQ_PRINT_TYPE='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("SEALTYPE")))+"',"+
					"REQ_STAMP_ID='"+""+"',"+
					"CFS_PROPOSER_MANAGER='"+escapeSql(DataConvert.toString((String)oScriptObject.getAttribute("STAMPER_ADDRESS")))+"',"+
					"InputUser='"+escapeSql(currentUser.UserID)+"'"+
			        " where SerialNo='"+escapeSql(sStamperSerialNo)+"'");
			System.out.println("---------------------------------\u7edb\u5267\u73f7\u6924\ufffd----------------------------------------");
		}
	}
	/**
	 * Scans linearly and returns the first row whose column 0 equals sEdocNo. On no match it
	 * returns a four-element array of empty strings.
	 */
	public String[] getEdocDef(String[][] sArr,String sEdocNo)
	{
		String[] tempArr = {"","","",""};
		for(int j=0;j<sArr.length;j++)
		{
			if(sArr[j][0].equals(sEdocNo))
			{
				tempArr = sArr[j];
				break;
			}
		}
		return tempArr;
	}
	/**
	 * 功能：初始化正文
	 * 
	 */
	public String initEDocument(Transaction sqlca,String sObjectType,String sObjectNo,String sEdocNo) throws Exception {
		String sSql = " ";
		// DBFunction.getSerialNo supplies the next serial for EDOC_PRINT.SERIALNO, and that serial
		// becomes the key of the later update.
		String sEDocSerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO", sqlca);
		// The content length, input org and input user are left empty. Status 1 marks the row
		// active, the counterpart of status 2 set in run.
		sSql =  "insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"+
				"values('"+escapeSql(sEDocSerialNo)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sObjectType)+"','"+
				escapeSql(sEdocNo)+"','application/msword'"+","+"'','"+StringFunction.getTodayNow()+"',"+"'','','1')";

		sqlca.executeSQL(sSql);
		return sEDocSerialNo;
	}
	public String initStamperDocument(Transaction sqlca,String sObjectType,String sObjectNo,String sRelativeNo,String sRelativeObjectType) throws Exception {
		String sSql = " ";
		// Every stamp row gets the fixed EDocNo "010", whatever the caller passes.
		String sEdocNo = "010";
		String sEDocSerialNo = DBFunction.getSerialNo("EDOC_STAMPER", "SerialNo", sqlca);
		sSql =  "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) "
			+"values('"+escapeSql(sEDocSerialNo)+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sObjectType)+"','"+sEdocNo+"','"+escapeSql(sRelativeNo)+"','"+escapeSql(sRelativeObjectType)+"','1')";
		sqlca.executeSQL(sSql);
		return sEDocSerialNo;
	}
	/**
	 * Creates the directory and any missing parents when absent. Exceptions are discarded, so
	 * callers continue either way.
	 */
	public void initFilePath(String sFilePath){
		File file = null;
		try{
			file=new File(sFilePath);
			if(!file.exists()){
				file.mkdirs();
			}
		}catch(Exception e){
		}
	}
	/**
	 * Doubles each single quote so a value fits inside a quoted SQL literal, for example O'Neil
	 * becomes O''Neil. A null stays null and concatenates as the text "null".
	 */
	private static String escapeSql(String sValue){
		return sValue == null ? null : sValue.replace("'", "''");
	}
	/**
	 * 保存印鉴章记录
	 * @param sObjectNo 对象流水号
	 * @param sRelativeObjectType  关联对象类型（影像类型）
	 * @param sTemplateName  模板名称
	 * @param Sqlca 
	 * @param sCfsTitle 签章标题
	 * @param currentUser 当前用户
	 * @throws Exception 
	 */
	public void createSingerStamper(String sObjectNo,String sRelativeObjectType,String sPath,String sTemplateName,Transaction Sqlca,String sCfsTitle, int iCopys,ASUser currentUser,String sPrinterId,String sStampSerialNo,int iPageCount,String sGuarantyID,String sManager,String sCustomerName,String sRequestType,String sSaveReslut) throws Exception{
		// Writes a stamp XML and Word file from sPath/Template/EStamper/<sTemplateName>, inserts
		// an EDOC_STAMPER row and fills it from the parameters.
		String sSql ,sStamperSerialNo= "";
		//xml，doc 存放路径
		String sWordXMLName = sObjectNo+sTemplateName+".xml";
		String sWordName = sObjectNo+sTemplateName+".doc";
		//模板所在的路径文件
		String sStorage_Template = sPath + "/Template/EStamper/" + sTemplateName + ".doc";
		String sStorage_ProcessTemp = sPath + "/Template/EStamper/" + sTemplateName + ".xml";
		EDocument owordDoc = new EDocument(sStorage_Template, sStorage_ProcessTemp);
		String sStamperDataPath = sPath+"/StamperData/";
		initFilePath(sStamperDataPath);
		//保存合同正文（xml）
	    java.util.HashMap hashMaps = new java.util.HashMap();
		hashMaps.put("SerialNo",sObjectNo);
		// The page count is stored as text, for example 3 becomes "3".
		hashMaps.put("Count",String.valueOf(iPageCount));
		hashMaps.put("GuarantyID",sGuarantyID);
		if(Sqlca != null){
			//保存数据
			owordDoc.saveData(sStamperDataPath+sWordXMLName, hashMaps, Sqlca);
			//保存合同正文（doc）
			owordDoc.saveDoc(sStamperDataPath+sWordName, hashMaps, Sqlca);
		}
		
		//初始化EDOC_STAMPER数据(保存数据)
		sStamperSerialNo = initStamperDocument(Sqlca,"","030",sObjectNo,sRelativeObjectType);
		long lSize = new File(sStamperDataPath+sWordName).length();
		System.out.println("---------------------------------\u93cc\u30e6\u58d8\u9357\u626e\u73f7\u7eef\u8364\u7cba\u9428\u52ec\u0101\u93c9\u57ae\u5f7f-----------------------------------------");
		//模板的编号获取
		String sTemplateId = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(sTemplateName)+"' and rownum = 1 ");
		String sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(sTemplateName)+"' and rownum = 1 ");
		if(sTemplateId == null) sTemplateId = "";
		if(sSealDesc == null) sSealDesc = "";
		// REQ_STAMP_NAME takes sSaveReslut and REQ_STAMP_ID is always empty. CFS_COMMENT repeats
		// the customer name.
		Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+escapeSql(sStamperDataPath+sWordName)+"',"+
					"ContentType='application/msword',ContentLength='"+lSize+"',"+
					"FileName='"+escapeSql(sWordName)+"',"+
					"CFS_TITLE='"+escapeSql(sCfsTitle)+"',"+
					"CustomerName='"+escapeSql(sCustomerName)+"',"+
					"CFS_COMMENT='"+escapeSql(sCustomerName)+"',"+
					"CFS_TEMPLATE_ID='"+escapeSql(sTemplateId)+"',"+
					"CFS_SEAL_DESC='"+escapeSql(sSealDesc)+"',"+
					"ArtificialNo='"+escapeSql(sObjectNo)+"',"+
					"Cfs_Seal_Copys='"+iCopys+"',"+
					"InputTime='"+StringFunction.getToday()+"',"+
					"InputOrg='"+escapeSql(currentUser.OrgID)+"',"+
					"REQ_STAMP_NAME='"+escapeSql(sSaveReslut)+"',"+
					"REQ_PRINTER_ID='"+escapeSql(sPrinterId)+"',"+
					"REQ_STAMP_ID='"+""+"',"+
					"CFS_PROPOSER_MANAGER='"+escapeSql(sManager)+"',"+
					"REQ_PRINT_TYPE='"+escapeSql(sRequestType)+"',"+ 
					"InputUser='"+escapeSql(currentUser.UserID)+"'"+
			        " where SerialNo='"+escapeSql(sStamperSerialNo)+"'");
	}


}

/*
 * Builds the electronic contract document for one loan contract and records it for printing. run
 * reads the contract's business type, customer name and seal type, finds the stamper printer and
 * sign-center address (through the linked apply's signed place if set, else through the contract's
 * sales channel), and writes them onto a value pool loaded from the contract row. It then sets
 * earlier EDOC_PRINT and EDOC_STAMPER rows for the contract to status '2' and picks the template
 * from Product_EDoc. It writes the .doc and .xml files through createMainEdoc and
 * createSingerEdocByEdocNo, which insert and then update an EDOC_PRINT row. Last it runs
 * SingleStamperCreate; the contract number and template rows pass from run to the helpers through
 * instance fields.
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
 * 
 * 按销售渠道配置电子合同
 */
public class DataCopyContractoWordByChannel extends Bizlet{
	

	/**
	 * Set by run from the ContractSerialNo attribute; createSingerEdocByEdocNo uses it for output
	 * file names and as the EDOC_PRINT object number.
	 */
	private String sContractSerialNo = "";	
	/**
	 * Each row holds edoc_define columns in the order edocno, edocname, fullpathfmt, fullpathdef,
	 * PageCount, ContractWord; getEdocDef matches on index 0 and createSingerEdocByEdocNo reads
	 * indexes 1 to 4.
	 */
	private String[][] sEdocArr = null;//单独的合同专用电子合同配置	
	/**
	 * Static, so all instances share whatever value the latest run read from configuration.
	 */
	private static String FileSavePath = "";	 
	private String sEitherStamperDocName= "";//单独的合同专用电子合同文档名称
	private String sEitherStamperXmlName= "";//单独的合同专用电子合同配置XML名称 
	
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		// Missing attributes become empty strings so they don't enter the SQL text as the word
		// null.
		String sUserID = (String)this.getAttribute("UserID");
		if (sUserID == null) sUserID = "";
		
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");
		if (sApplySerialNo == null) sApplySerialNo = "";
		
		sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		if (sContractSerialNo == null) sContractSerialNo = "";
		
		// Tag for EDOC_PRINT and EDOC_STAMPER rows of this flow; createSingerEdocByEdocNo uses the
		// same literal.
		String sObjectType = "CBContractApply";
		
		// FileSavePath (static) and sEdocArr are read later by createSingerEdocByEdocNo, so
		// run must set both first.
		FileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");//转为文档地址		
		String CreateFlag = (String)this.getAttribute("CreateFlag");
		if (CreateFlag == null) CreateFlag = "";
		
		String sproposerManager = "";
		String sBusinessType = "",sCustomerName="",sSealType="";

		sEitherStamperDocName = FileSavePath + "/Template/EStamper/特殊签章页两方.doc";
		sEitherStamperXmlName = FileSavePath + "/Template/EStamper/特殊签章页两方.xml";//合同专用
		ASUser CurUser = new ASUser(sUserID,Sqlca);	
													
		//对于合同专用的印控信息	，单独从合同申请获取，无关授信申请的合同		
		ScriptObject CDE = InitMemoryUnit.creditASValuePool(Sqlca, "select * from BUSINESS_CONTRACT where serialno = '"+escapeSql(sContractSerialNo)+"'", true);							
		// Only the first matching row is read; with no row, all three values stay empty.
		ASResultSet rset = Sqlca.getASResultSet("select BusinessType,CustomerName,SealType from business_contract where serialno = '"+escapeSql(sContractSerialNo)+"'");									
		if(rset.next()){
			sBusinessType=DataConvert.toString(rset.getString("BusinessType"));
			sCustomerName=DataConvert.toString(rset.getString("CustomerName"));
			sSealType=DataConvert.toString(rset.getString("SealType"));
		}
		// Statement is closed before the next queries on the same transaction.
		rset.getStatement().close();
		if(sBusinessType==null) {
			sBusinessType = "";
		}
		if(sCustomerName==null) {
			sCustomerName= "";
		}
		if(sSealType==null) {
			sSealType = "";
		}
		
		// Maps the contract's seal code to the value pool's code: "01" becomes "0", "02" becomes
		// "2", and any other value such as "03" passes through unchanged.
		if("01".equals(sSealType)){
			sSealType = "0";
		}
		if("02".equals(sSealType)){
			sSealType = "2";
		}	
		CDE.setAttribute("SEALTYPE",sSealType);
		
		String STAMPER_PRINTER_ID = "";
		String stamperName= "";	
		String stamperAddress="";
		//通过合同号获取相关申请号，再通过申请号获取印控区域
		String relativeSerialNo  = Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = '"+escapeSql(sContractSerialNo)+"' ");
		// The signing place comes from the apply linked by the contract's RELATIVESERIALNO, not
		// from the contract itself.
		String signedplace = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+escapeSql(relativeSerialNo)+"' ");
		String XI_ORG_ID = "";
		System.out.println("申请号"+relativeSerialNo);
		String searchSql = "";
		
		// With no signing place, the org comes from the sales channel whose code is the contract's
		// saleTeamID; otherwise from the first Sale_Channel row whose SignCenterID equals the
		// signing place (rownum=1 limits it to one row).
		if(signedplace==null||"".equals(signedplace)){
			searchSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where channelcode="
				+ "(select saleTeamID from Business_Contract where SerialNo='"+escapeSql(sContractSerialNo)+"'))";
		}else{
			searchSql = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where SignCenterID= '"+escapeSql(signedplace)+"' and rownum=1) ";			
		}
		System.out.println("查询"+searchSql);
		ASResultSet stampressRs = Sqlca.getASResultSet(searchSql);
		// Only the first org_info row is used; with no row the printer ID and stamper name stay
		// empty.
		if(stampressRs.next()){
			STAMPER_PRINTER_ID = DataConvert.toString(stampressRs.getString("PrinterID"));
			stamperName = DataConvert.toString(stampressRs.getString("StamperName"));
		}
		if(STAMPER_PRINTER_ID==null)	STAMPER_PRINTER_ID="";
		if(XI_ORG_ID==null)	XI_ORG_ID="";
		if(stamperName==null)	stamperName="";
		
		CDE.setAttribute("STAMPER_PRINTER_ID",STAMPER_PRINTER_ID);		
		
		CDE.setAttribute("STAMPER_NAME",stamperName);
		// Statement is closed only after both values are copied out.
		stampressRs.getStatement().close();
		
		
		//获取签约中心地址
		String signCenterCode = "";
		// Same branching as the stamper org: the sign center is the apply's signing place, else
		// the contract's sales channel's SignCenterID.
		if(signedplace!=null&&!"".equals(signedplace)){
			stamperAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='"+escapeSql(signedplace)+"'");
		}else{
			stamperAddress = Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+escapeSql(sContractSerialNo)+"'))");
		}
		if(stamperAddress==null)	stamperAddress="";
		CDE.setAttribute("STAMPER_ADDRESS",stamperAddress);
				
		//先将原有合同表对照的电子合同打印信息置为失效	
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+escapeSql(sContractSerialNo)+"' and ObjectType='"+sObjectType+"'");
		// Stamper rows are matched by their relative object fields, since those hold the contract
		// number.
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+escapeSql(sContractSerialNo)+"' and RelativeObjectType='"+sObjectType+"'");
		

		
		// The contract's LineID is matched against Product_EDoc.GuarantyType to pick the template.
		String sLineID = Sqlca.getString("select LineID from Business_Contract where SerialNo = '"+escapeSql(sContractSerialNo)+"'");
				
		// A null or empty template number for this business type and LineID pair stops the run
		// with an exception before any file is written.
		String sEdocNo=Sqlca.getString("select EdocNo from Product_EDoc where BusinessType = '"+escapeSql(sBusinessType)+"' and GuarantyType = '"+escapeSql(sLineID)+"'");
		if(sEdocNo!=null&&!"".equals(sEdocNo)){
			sEdocArr = Sqlca.getStringMatrix("select edocno,edocname,fullpathfmt,fullpathdef,PageCount,ContractWord from edoc_define where  EdocNo = '"+escapeSql(sEdocNo)+"' and IsInUse='1'");
			// Requires at least one in-use definition whose first row has a non-empty fullpathfmt,
			// the template file path later given to EDocument.
			if(sEdocArr==null||sEdocArr.length==0||"".equals(sEdocArr[0][2])){
				throw new Exception("没有找到该合同模板，请确认模版已上传！");
			}
		}else{
			throw new Exception("该业务品种未配置电子合同模板，请确认已配置合同模板！");
		}
		
		createMainEdoc(Sqlca, sEdocNo, CreateFlag, CDE , CurUser);
		
		
			// Runs after the contract document is written, passing the contract number, the
			// calling user and item number "020".
			SingleStamperCreate singleStamperCreate  = new SingleStamperCreate();
			singleStamperCreate.setAttribute("ContractSerialNo", sContractSerialNo );
			singleStamperCreate.setAttribute("InputUserID", sUserID );
			singleStamperCreate.setAttribute("ItemNo", "020" );
			singleStamperCreate.run(Sqlca);
		
			// "1" means success; every failure above leaves run as an exception.
			return "1";	
		
	}//end run
	

	//合同专用的特殊印控信息生成 单独处理
	public void creditSingerContract(String DocFilePath,String DocTempFileName,String TempFilePath,String TempXMLFileName,String ObjectNo,Transaction iSqlca,String sObjectType,int nPrintCount,String sproposerManager) throws Exception{
		
		// Writes a document from a given template into DocFilePath/WordData, naming output
		// ObjectNo plus the template name without its extension, then inserts an EDOC_PRINT row
		// and fills in file name, path and nPrintCount.
		String DataFilePath = DocFilePath + "/WordData/";	//合同生成文档路径
		//初始化文件目录		
		initFilePath(DataFilePath);
		
		String SQL = "";
		String DocumentNo = "",sDocTempFileName = ""; 	
		EDocument iEdoc = null;
		String[] iStr = null;
		
		//取文档号		
		if(!"".equals(DocTempFileName)){
			// The document number is the text before the first underscore, e.g. "010_Loan.doc"
			// gives "010".
			DocumentNo=DocTempFileName.split("_")[0];
		}
		
		sDocTempFileName =  DocTempFileName;
		if(!"".equals(sDocTempFileName)){
			// Cuts the last four characters as the extension, e.g. "010_Loan.doc" becomes
			// "010_Loan"; the name must be at least four characters long.
			sDocTempFileName = sDocTempFileName.substring(0,sDocTempFileName.length()-4);    //模版文件名称，去掉扩展名.XXX
		}
		iEdoc = new EDocument(TempFilePath,TempXMLFileName);
		String iDocFileName = ObjectNo + sDocTempFileName + ".doc";			//生成文件名称
		String iDataFileName = ObjectNo + sDocTempFileName + ".xml";   		//生成XML文件名称
					
    	// Files are written only when a transaction is given.
    	if(iSqlca!=null){  			    	
    	    HashMap ipara = new HashMap();
    	    ipara.put("SerialNo",ObjectNo);
    	    ipara.put("GuarantyAdd", sproposerManager);
    	    iEdoc.saveData(DataFilePath+iDataFileName,ipara,iSqlca);
	    	iEdoc.saveDoc(DataFilePath+iDocFileName,ipara,iSqlca);
    	}
			
    	String EdocPrintSerialNo = initEDocument(iSqlca, sObjectType, ObjectNo, DocumentNo);
  	
    	// The row inserted by initEDocument carries no file data, so name, path and count are set
    	// here by its serial number.
    	SQL  = "update edoc_print set FileName = '"+escapeSql(iDocFileName)+
    	"' ,FullPath='"+escapeSql(DataFilePath+iDocFileName)+"',PrintCount='"+nPrintCount+"' where serialNo = '"+escapeSql(EdocPrintSerialNo)+"'";
    	iSqlca.executeSQL(SQL);
	}
	
	
	
//随动态增减印控模板需生成电子合同文档中的电子合同配置生成[文档]
	private void createMainEdoc(Transaction iSqlca, String iEdocNo,String CreateFlag,ScriptObject CDE,ASUser CurUser) throws Exception{

		
		//只需要传模板编号，流水号已经是全局变量了
			createSingerEdocByEdocNo(iSqlca,iEdocNo,CreateFlag,CurUser);
	
	}
	
//按合同模板编号生成电子合同文档
	private void createSingerEdocByEdocNo(Transaction iSqlca, String iEdocNo,String CreateFlag,ASUser CurUser) throws Exception{
		// Uses the sEdocArr row for iEdocNo: indexes 2 and 3 are the template paths for EDocument
		// and index 4 is PageCount; with edocno "E01" and contract "C100" the outputs are
		// "E01_C100.doc" and "E01_C100.xml".
		String DataFilePath = FileSavePath + "/WordData/";							//合同生成文档路径	
		String StamperPath = FileSavePath + "/StamperData/";								//印控系统存放路径
		//初始化文件目录		
		initFilePath(DataFilePath);
		initFilePath(StamperPath);
		
		String SQL = "";
		EDocument iEdoc = null;
		String[] iStr = null;			
		
		// run filled sEdocArr using this same EdocNo, so the row found here is one of those rows.
		iStr = getEdocDef(sEdocArr,iEdocNo);
		System.out.println("---------------------------------生成："+iStr[1]+"-----------------------------------------");
		iEdoc = new EDocument(iStr[2],iStr[3]);
		String iDocFileName = iStr[0]+"_"+  sContractSerialNo + ".doc";
		String iDataFileName = iStr[0]+"_"+ sContractSerialNo + ".xml";
		
    	if(iSqlca!=null){  			    	
    	    HashMap ipara = new HashMap();
    	    ipara.put("SerialNo",sContractSerialNo);
    	    iEdoc.saveData(DataFilePath+iDataFileName,ipara,iSqlca);
	    	iEdoc.saveDoc(DataFilePath+iDocFileName,ipara,iSqlca);
    	}
    		
    	String EdocPrintSerialNo = initEDocument(iSqlca, "CBContractApply", sContractSerialNo, iStr[0]);
    	
    	// PrintCount is the template's PageCount taken from the definition row.
    	SQL  = "update edoc_print set FileName = '"+escapeSql(iDocFileName)+
    	"' ,FullPath='"+escapeSql(DataFilePath+iDocFileName)+"',PrintCount='"+escapeSql(iStr[4])+"' where serialNo = '"+escapeSql(EdocPrintSerialNo)+"'";
    	iSqlca.executeSQL(SQL);
	}
	//获取某个印文档的路径及名称			
	public String[] getEdocDef(String[][] iEdocs,String iEdocNo){
		// Linear search on column 0; the first match is returned as that same row array, and with
		// no match the result is four empty strings.
		String[] iRtn = new String[]{"","","",""};
		for(int i=0;i<iEdocs.length;i++){
			if(iEdocs[i][0].equals(iEdocNo)){
				iRtn = iEdocs[i];
				break;
			}
		}
		return iRtn;
	}
	
	public  String initEDocument(Transaction Sqlca, String sObjectType,String sObjectNo,String iEdocNo) throws Exception{
		String SQL = "";
		        	
    	String EdocPrintSerialNo = "";
		// Takes the next EDOC_PRINT serial number from DBFunction.getSerialNo; the caller needs it
		// to update the row this method inserts.
		EdocPrintSerialNo  = DBFunction.getSerialNo("EDOC_PRINT","SERIALNO",Sqlca);
    		
    	// Inserts with status '1', Word content type, the current time, and empty content length,
    	// org and user.
    	SQL  = "insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"+
    	"values('"+
    	   escapeSql(EdocPrintSerialNo)+"','"+
    	   escapeSql(sObjectNo)+"','"+
    	   escapeSql(sObjectType)+"','"+
    	   escapeSql(iEdocNo)+"','"+
    	   "application/msword"+"','"+ 
    	   ""+"','"+
    	   StringFunction.getTodayNow()+"','"+
    	   ""+"','"+
    	   ""+"'"+
    	   ",'1'"+
    	")";
    	Sqlca.executeSQL(SQL);
		return EdocPrintSerialNo;
	}	
	
	public  String initStamperDocument(Transaction Sqlca, String sObjectType,String sObjectNo,String sRelativeObjectNo,String sRelativeObjectType) throws Exception{
		String SQL = "";
		// The document number is fixed at "010" for every stamper row inserted here.
		String iEdocNo = "010";		
    	String StamperPrintSerialNo = "";
    	StamperPrintSerialNo  = DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
    	    	    
    	SQL  = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status)"+
    	" values('"+
    	   escapeSql(StamperPrintSerialNo)+"','"+
    	   escapeSql(sObjectNo)+"','"+
    	   escapeSql(sObjectType)+"','"+
    	   escapeSql(iEdocNo)+"','"+
    	   escapeSql(sRelativeObjectNo)+"','"+
    	   escapeSql(sRelativeObjectType)+"','"+
    	   "1"+"')";
    	   
    	Sqlca.executeSQL(SQL);
    	return StamperPrintSerialNo;
	}	
		
	public void initFilePath(String iFilePath){
		// Creates the directory with any missing parents; an exception is swallowed, so a failure
		// shows only later when files are written there.
		File iFile = null;
		try{
			iFile = new File(iFilePath);
			if(!iFile.exists()){
				iFile.mkdirs();
			}
		}catch(Exception ee){
		}
	}
	
	private static String escapeSql(String value){
		// Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned as null and then joins the SQL as the text null.
		return value == null ? null : value.replace("'", "''");
	}
	//特殊签章生成
	public void  createSingerStamper(String ImageContractNo,String applySerialNo,String docFilePath,String TempFileName,Transaction Sqlca,String CFS_TITLE,int sealCopies,ASUser CurUser,String velvora_PrinterID,String XI_ORG_ID,int page_count,String cfs_template_id_CODE,String sproposerManager,String sCustomerName,String reqPrintType,String velvora_StampeName) throws Exception{				
	// Builds a stamp-request document from docFilePath/Template/EStamper/<TempFileName>.doc and
	// .xml into StamperData, named image contract number plus template name, e.g. "IMG1" and
	// "Page" give "IMG1Page.doc", then inserts and updates an EDOC_STAMPER row.
	String SQL="";	//--数据库操作语句
	String ArtificialNo="",docFileName="";//--文档路径，名称
	long docSize=0;								//--文档大小（byte）			
	
	String sArtificialNo=ImageContractNo;//合同影像号作为提交流水号
	
	//--印控系统的印控表合同信息
	ArtificialNo = sArtificialNo;				
	
	docFileName=ArtificialNo + TempFileName + ".doc";
	String docDataFileName = ArtificialNo + TempFileName + ".xml";
	String docTemplateFileName = docFilePath + "/Template/EStamper/"+TempFileName + ".doc";
	String docTemplateXMLFileName = docFilePath + "/Template/EStamper/"+TempFileName + ".xml";
	EDocument  iEdoc =  new EDocument(docTemplateFileName,docTemplateXMLFileName);  
	String StamperFilePath = docFilePath + "/StamperData/";				//存储印控表文档路径
	initFilePath(StamperFilePath);
	HashMap para = new HashMap();
	para.put("SerialNo",sArtificialNo);
	// The page count is passed to the template as text under Count.
	para.put("Count", String.valueOf(page_count));
	para.put("GuarantyID",cfs_template_id_CODE);
	if(Sqlca!=null){			
	iEdoc.saveData(StamperFilePath+docDataFileName,para,Sqlca);
	iEdoc.saveDoc(StamperFilePath+docFileName,para,Sqlca);
		   }		    
	//创建印控文档记录
	String StamperDocSerialNo =  "";
	// By position ObjectType gets "", ObjectNo "030", RelativeObjectNo the image contract number
	// and RelativeObjectType applySerialNo.
	StamperDocSerialNo = initStamperDocument(Sqlca, "", "030", ArtificialNo,applySerialNo);
	// 更新印控文档信息
	File sfile = new File(StamperFilePath + docFileName);
	// Read after the file is written; java.io.File.length gives 0 if the file does not exist.
	docSize = sfile.length();  //文档大小,各合同统一,物理大小	
	// Both values come from the InitializeStamper code row whose Attribute1 equals the template
	// name: Attribute4 is the seal system template ID and Attribute6 the seal description; a
	// missing row gives empty strings below.
	String VELVORA_TEMPLATEID_SQL="select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(TempFileName)+"' and rownum = 1 ";
	String VELVORA_SEALDESC_SQL="select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+escapeSql(TempFileName)+"' and rownum = 1 ";
	System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
	String VELVORA_TEMPLATEID = Sqlca.getString(VELVORA_TEMPLATEID_SQL);
	String VELVORA_SEALDESC = Sqlca.getString(VELVORA_SEALDESC_SQL);
	if(VELVORA_TEMPLATEID==null){
		VELVORA_TEMPLATEID = "";
	}
	if(VELVORA_SEALDESC==null){
		VELVORA_SEALDESC = "";
	}
	// The customer name fills both CustomerName and CFS_COMMENT, REQ_STAMP_ID is left empty, and
	// InputTime holds only the date from getToday.
	SQL = "Update EDOC_STAMPER set FullPath='"+escapeSql(StamperFilePath+docFileName)+"',"+
	   "ContentType='application/msword',ContentLength='"+docSize+"',"+
		"FileName='"+escapeSql(docFileName)+"',"+
		"CFS_TITLE='"+escapeSql(CFS_TITLE)+"',"+
		"CustomerName='"+escapeSql(sCustomerName)+"',"+
	    "CFS_COMMENT='"+escapeSql(sCustomerName)+"',"+
	    "CFS_TEMPLATE_ID='"+escapeSql(VELVORA_TEMPLATEID)+"',"+//--印章系统模板号
	    "CFS_SEAL_DESC='"+escapeSql(VELVORA_SEALDESC)+"',"+//--印鉴描述
		"ArtificialNo='"+escapeSql(ArtificialNo)+"',"+
		"Cfs_Seal_Copys='"+sealCopies+"',"+
	    "InputTime='"+StringFunction.getToday()+"',"+
		"InputOrg='"+escapeSql(CurUser.OrgID)+"',"+
		"REQ_STAMP_NAME='"+escapeSql(velvora_StampeName)+"',"+
		"REQ_PRINTER_ID='"+escapeSql(velvora_PrinterID)+"',"+
		"REQ_STAMP_ID='"+""+"',"+
		"CFS_PROPOSER_MANAGER='"+escapeSql(sproposerManager)+"',"+
		"REQ_PRINT_TYPE='"+escapeSql(reqPrintType)+"',"+
		"InputUser='"+escapeSql(CurUser.UserID)+"'"+	
		" where SerialNo='"+escapeSql(StamperDocSerialNo)+"'";	
	Sqlca.executeSQL(SQL);	
	}
}

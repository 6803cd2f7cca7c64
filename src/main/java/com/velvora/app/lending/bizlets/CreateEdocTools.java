/*
 * Fills Word contract templates with contract data and records each generated file in the
 * EDOC_PRINT and EDOC_STAMPER tables. createEdoc and createEdocForCAssure run three steps in
 * order: fixed terms, an optional stamper page, then changeable terms. Each step writes an .xml
 * data file and a .doc file through EDocument, inserts a row with initEDocument or
 * initStamperDocument, and then updates that row with file name, path and counts.
 * createDocumentSinger and createSingerAture read the contract's collateral rows and pick
 * templates by area code, handing each pick to createSingerStamper or creditSingerContract. The
 * fields rs and sPageCount are shared by these methods, so values left by one call are still there
 * for the next call on the same instance.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.app.edoc.FileList;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.io.File;
import java.util.HashMap;

/*
	Describe: 下载到本地再在线解决方案公用方法类
 */
public class CreateEdocTools {

	/**
	 * Set to the current collateral row's GuarantyArea inside createDocumentSinger's loop, with
	 * null turned into an empty string; it keeps the last row's value after the loop ends.
	 */
	String sAreaCode = "";//区域代码
	/**
	 * Shared result set, reassigned by createDocumentSinger and createSingerAture; each of them
	 * closes its statement through rs.getStatement() after its loop.
	 */
	ASResultSet rs = null;//担保品查询结果集
	/**
	 * Page count chosen per template. createDocumentSinger and createSingerAture assign it, and
	 * createSingerAture passes it to creditSingerContract. Because it is a field, a template whose
	 * type flag matches neither branch inherits the value set for the previous template.
	 */
	int sPageCount = 0;//区分是多少页的标准
	/**
	 * Starts at 0 and no method in this class assigns it, so the "0"/"1" page-type branches that
	 * copy it give whatever value it holds when they run.
	 */
	int sTotalCount1 = 0;
	
    //将值转换为SQL字符串常量中的文本（单引号成对转义）
    private static String sqlText(Object value) {
    	// Doubles each single quote so the value can sit inside '...' in the built SQL, e.g.
    	// O'Neil becomes O''Neil; String.valueOf turns null into the text "null" and numbers such
    	// as the page count into their decimal text.
    	return String.valueOf(value).replace("'", "''");
    }
	
    //生成主合同的变动条款/固定条款
    public void createEdoc(ContractCreateBean createBean,Transaction Sqlca) throws Exception
    {	         
    	//文件路径
    	String pdata = createBean.getFileSavePath()+"/WordData/";
    	// Fixed and changeable-terms documents go under WordData and stamper pages under
    	// StamperData; both folders are created up front so the later saveData/saveDoc calls have
    	// a target directory.
    	initFilePath(pdata);
    	String pprint = createBean.getFileSavePath()+"/StamperData/";
    	initFilePath(pprint);
    	    	    	
    	String position = "";
    	String fileName_word = "";
    	String fileName_vx = "";
				
        EDocument eDoc_fix = null;
        EDocument eDoc_temp = null;

        String tempName = "";
        
        String sSql = "";
        // When this flag equals "create", the stamper-page section is skipped and only the fixed
        // and changeable terms are produced.
        String createFlag = createBean.getCreateFlag();
        
	//固定条款
    	System.out.println("---------------------------------固定条款-----------------------------------------");
    	
    	// In the fixed-terms definition array, index 2 and index 3 are handed to the EDocument
    	// constructor, while index 0 serves as the file-name prefix and as the EDocNo stored in
    	// EDOC_PRINT.
    	eDoc_fix = new EDocument(createBean.getFixEDocDefArr()[2],createBean.getFixEDocDefArr()[3]);		
				
        //拼装word服务器上保存路径/套打数据中包含的信息
    	tempName = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo()  + ".doc";

    	
		// Name is prefix, underscore, contract serial: prefix "A01" and serial "C100" give
		// A01_C100.doc, with a matching A01_C100.xml for the data file.
		fileName_word = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + ".doc";
		fileName_vx = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + ".xml";
		
		// Files are written only when a transaction is present; the SerialNo entry in params is
		// the contract serial handed to the template's data definition.
		if(Sqlca != null)
		{
			HashMap params = new HashMap();
			params.put("SerialNo",createBean.getContractSerialNo());
			eDoc_fix.saveData(pdata + fileName_vx,params,Sqlca);
			eDoc_fix.saveDoc(pdata+ fileName_word,params,Sqlca);
		}
		
		// The EDOC_PRINT row must exist before the update below, which finds it by the serial
		// number this call returns.
		String sEDocPrintSerialNo = this.initEDocument(Sqlca,createBean.getContractObjectType(),createBean.getContractSerialNo(),createBean.getFixEDocDefArr()[0]);
		//更新文件名称、路径及打印份数
		sSql = "update edoc_print set FileName = '"+sqlText(fileName_word)+"' ,"
				+"FullPath='"+sqlText(pdata+fileName_word)+"',"
				+"PrintCount='"+sqlText(createBean.getPageCount())+"' "
				+"where serialNo = '"+sqlText(sEDocPrintSerialNo)+"'";
				
		// PrintCount takes the bean's page count as text through sqlText.
		Sqlca.executeSQL(sSql);
   		System.out.println("OutFName="+fileName_word);
   		System.out.println("---------------------------------固定条款-----------------------------------------");
   		
   //签章页
	
	if("create".equals(createFlag) != true)
	{
    	    	
    	//-------------------开始查找对应的印章系统模板编号！-----------------------------------------
    	
    	System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
    	//通过库里的模板名称查找对应的模板号
    	tempName = StringFunction.getFileName(createBean.getStamperDocName()).replace(".doc","");
    	 
    	// Looks up the first code_library row under CodeNo InitializeStamper whose Attribute1
    	// equals the stamper template's file name with ".doc" removed; Attribute4 of that row
    	// becomes CFS_TEMPLATE_ID and Attribute6 becomes CFS_SEAL_DESC.
    	String sTemplateId = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");
    	
    	String  sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");

    	// A missing code_library row returns null; both values fall back to empty strings so the
    	// update writes '' for them.
    	if(sTemplateId==null)
    		sTemplateId="";
    	if(sSealDesc==null)
    		sSealDesc="";

    	//-------------------查找印章系统的模板号完毕！-----------------------------------------
		
    	
    	
//--------------------对印章页面套打---------------------------------------------------
	    	
   	System.out.println("---------------------------------签章页-----------------------------------------");
	    	
	   //拼装word服务器上保存路径/套打数据中包含的信息
	fileName_vx = createBean.getContractSerialNo()+createBean.getFixEDocDefArr()[0] + ".xml";
		    	    	
	// The stamper file has the contract serial first and the prefix second, with no underscore
	// (C100A01.doc), and it lives in StamperData, so it does not clash with the fixed-terms file
	// name.
	fileName_word = createBean.getContractSerialNo()+createBean.getFixEDocDefArr()[0] + ".doc";
	    	    	
	// Template and data definition come from the bean's stamper document and XML names.
	// ContractWord is added to params so the fixed-terms contract text is also filled into this
	// page.
	eDoc_temp = new EDocument(createBean.getStamperDocName(),createBean.getStamperXmlName());
		    	 
	HashMap params = new HashMap();
	params.put("SerialNo",createBean.getContractSerialNo());
	//这里把固定条款的合同文本内容给套打到这里来
	params.put("ContractWord",createBean.getContractWord());
		   	
	if(Sqlca != null)
	{
		eDoc_temp.saveData(pprint + fileName_vx,params,Sqlca);
		eDoc_temp.saveDoc(pprint+ fileName_word,params,Sqlca);
	} 	    	 
		    	 
	// Based on initStamperDocument's insert, the EDOC_STAMPER row gets ObjectType set to the
	// fixed-terms EDOC_PRINT serial and ObjectNo set to the fixed-terms prefix, while
	// RelativeObjectNo and RelativeObjectType get the contract serial and object type.
	String sEStamperSerialNo = initStamperDocument(Sqlca,sEDocPrintSerialNo,createBean.getFixEDocDefArr()[0],createBean.getContractSerialNo(),createBean.getContractObjectType());

		    	 
	//更新印章套打记录的文件信息及打印份数
	long l_1 = new File(pprint + fileName_word).length();

	// ContentLength is the size in bytes of the .doc just saved; File.length returns 0 when the
	// file does not exist. CFS_COMMENT repeats the customer name and REQ_STAMP_ID is written as an
	// empty string.
	sSql = "Update EDOC_STAMPER set FullPath='"+ sqlText(pprint + fileName_word) +"',"
						   +"ContentType='application/msword',"
						   +"ContentLength='"+l_1+"',"
						   +"FileName='"+sqlText(fileName_word)+"',"
						   +"CFS_TITLE='"+sqlText(createBean.getStamperTitleName())+"',"
						   +"CustomerName='"+sqlText(createBean.getCustomerName())+"',"
						   +"CFS_COMMENT='"+sqlText(createBean.getCustomerName())+"',"
						   +"CFS_TEMPLATE_ID='"+sqlText(sTemplateId)+"',"
						   +"CFS_SEAL_DESC='"+sqlText(sSealDesc)+"',"
						   +"REQ_STAMP_NAME='"+sqlText(createBean.getStamperName())+"',"
						   +"ArtificialNo='"+sqlText(createBean.getContractSerialNo())+"',"
						   +"Cfs_Seal_Copys='"+sqlText(createBean.getPageCount())+"',"
						   +"InputTime='"+sqlText(StringFunction.getToday())+"',"
						   +"InputOrg='"+sqlText(createBean.getCurUser().OrgID)+"',"
						   +"REQ_PRINTER_ID='"+sqlText(createBean.getPrinterID())+"',"
						   +"REQ_PRINT_TYPE='"+sqlText(createBean.getSealType())+"',"
						   +"REQ_STAMP_ID='',"
						   +"CFS_PROPOSER_MANAGER='"+sqlText(createBean.getAddress())+"',"
						   +"InputUser='"+sqlText(createBean.getCurUser().UserID)+"'"
						   +" where SerialNo='"+sqlText(sEStamperSerialNo)+"'";
	Sqlca.executeSQL(sSql);
		    	
    	
   	System.out.println("---------------------------------签章页-----------------------------------------");
 
	}
	    	
//-------------------对印章页面套打完毕---------------------------------------------------		    	
    	
    	
    	
//--------------------变动条款--------------------------------	    	
    	System.out.println("---------------------------------变动条款-----------------------------------------");
    	
    	// This section runs whether or not the stamper page was made. It reuses eDoc_fix with the
    	// changeable-terms definition array, using the same index roles as the fixed-terms step.
    	eDoc_fix = new EDocument(createBean.getChangeEDocDefArr()[2],createBean.getChangeEDocDefArr()[3]);		

    	//定义生成的文件名称
		fileName_word = createBean.getChangeEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + ".doc";
		fileName_vx = createBean.getChangeEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + ".xml";
		
		if(Sqlca != null)
		{
			HashMap params1 = new HashMap();
			params1.put("SerialNo",createBean.getContractSerialNo());
			eDoc_fix.saveData(pdata + fileName_vx,params1,Sqlca);
			eDoc_fix.saveDoc(pdata + fileName_word,params1,Sqlca);
		}
    	
		// A second EDOC_PRINT row is inserted for the changeable terms, so one call leaves two
		// print rows, plus one stamper row unless the flag is "create".
		String sChangeEDocPrintSerialNo = this.initEDocument(Sqlca,createBean.getContractObjectType(),createBean.getContractSerialNo(),createBean.getChangeEDocDefArr()[0]);
		//更新文件名称、路径及打印份数
		sSql = "update edoc_print set FileName = '"+sqlText(fileName_word)+"' ,"
				+"FullPath='"+sqlText(pdata+fileName_word)+"',"
				+"PrintCount='"+sqlText(createBean.getPageCount())+"' "
				+"where serialNo = '"+sqlText(sChangeEDocPrintSerialNo)+"'";
		Sqlca.executeSQL(sSql);
    	
		System.out.println("OutFName="+fileName_word);	
		System.out.println("---------------------------------变动条款-----------------------------------------");
	
    }
    
    //生成单证类的签章页
    public void createSingerStamper(ContractCreateBean createBean,Transaction Sqlca,String tempName,String sStamperTitleName,String customerName,String sValue) throws Exception
    {	    	    	
        EDocument eDoc_temp = null;
		String sSql = "";
		String fileName_word = "";
		String fileName_vx = "";

    	//-------------------签章页-----------------------------------------
	    	
		   //拼装word服务器上保存路径/套打数据中包含的信息
		fileName_vx = createBean.getContractSerialNo()+tempName + ".xml";
	    fileName_word = createBean.getContractSerialNo()+tempName+ ".doc";
	    // Template and data definition are both read from Template/EStamper under the save path,
	    // named after tempName with .doc and .xml added; the output name places the contract
	    // serial before tempName.
	    eDoc_temp = new EDocument(createBean.getFileSavePath()+"/Template/EStamper/"+tempName + ".doc",
	    							createBean.getFileSavePath()+"/Template/EStamper/"+tempName + ".xml");
		    	
	    String pprint = createBean.getFileSavePath()+"/StamperData/";
	    
	    initFilePath(pprint);
    	
	    HashMap params = new HashMap();
	    params.put("SerialNo",createBean.getContractSerialNo());
	    // Count carries the bean's page count as a string and GuarantyID the collateral ID, so the
	    // template can fill per-collateral data.
	    params.put("Count",String.valueOf(createBean.getPageCount()));
	    params.put("GuarantyID",sValue);
		if(Sqlca != null)
		{
			eDoc_temp.saveData(pprint + fileName_vx,params,Sqlca);
			eDoc_temp.saveDoc(pprint+ fileName_word,params,Sqlca);
		}
		// Unlike createEdoc, ObjectType is inserted as an empty string and ObjectNo as the literal
		// "030"; RelativeObjectNo and RelativeObjectType still hold the contract serial and object
		// type.
		String sEStamperSerialNo = initStamperDocument(Sqlca,"","030",createBean.getContractSerialNo(),createBean.getContractObjectType());
			 
		// The size is read after saveDoc so that it matches the file now on disk.
		long l_1 = new File(pprint + fileName_word).length();
    	System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
    	//通过库里的模板名称查找对应的模板号
    	 
    	String sTemplateId = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");
    	
    	// Both lookups match Attribute1 against tempName exactly as passed in, with no extension
    	// stripping, so the code_library entry must equal the bare template name.
    	String  sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");

    	if(sTemplateId==null)
    		sTemplateId="";
    	if(sSealDesc==null)
    		sSealDesc="";

    	
		//更新印章套打记录的文件信息及打印份数

	    sSql = "Update EDOC_STAMPER set FullPath='"+ sqlText(pprint + fileName_word) +"',"
						+"ContentType='application/msword',"
						+"ContentLength='"+l_1+"',"
						+"FileName='"+sqlText(fileName_word)+"',"
						+"CFS_TITLE='"+sqlText(sStamperTitleName)+"',"
						+"CustomerName='"+sqlText(customerName)+"',"
						+"CFS_COMMENT='"+sqlText(customerName)+"',"
						+"CFS_TEMPLATE_ID='"+sqlText(sTemplateId)+"',"
						+"CFS_SEAL_DESC='"+sqlText(sSealDesc)+"',"
						+"ArtificialNo='"+sqlText(createBean.getContractSerialNo())+"',"
						+"Cfs_Seal_Copys='"+sqlText(createBean.getPageCount())+"',"
						+"InputTime='"+sqlText(StringFunction.getToday())+"',"
						+"InputOrg='"+sqlText(createBean.getCurUser().OrgID)+"',"
						+"REQ_STAMP_NAME='"+sqlText(createBean.getStamperName())+"',"
						+"REQ_PRINTER_ID='"+sqlText(createBean.getPrinterID())+"',"
						+"REQ_STAMP_ID='',"
						+"CFS_PROPOSER_MANAGER='"+sqlText(createBean.getAddress())+"',"
						+"REQ_PRINT_TYPE='"+sqlText(createBean.getSealType())+"',"
						+"InputUser='"+sqlText(createBean.getCurUser().UserID)+"'"
						+" where SerialNo='"+sqlText(sEStamperSerialNo)+"'";
		// The update finds the row by the serial returned from initStamperDocument, so that insert
		// must come first.
		Sqlca.executeSQL(sSql);
	
	//-------------------签章页完毕---------------------------------------------------		    	
    }
    
    //创建文件路径
    public void initFilePath(String path){
    	
        // Creates the folder and any missing parent folders with mkdirs. Any exception is caught
        // and discarded, and nothing is returned, so callers continue whether or not the folder
        // now exists.
        File file = null;
        
		try {
				file = new File(path);
		//如果文件不存在，则生成相关文件夹
				if(!file.exists()){
	            	file.mkdirs();
	            }
		  }  catch(Exception ex){}
     }
    
    
    //先初始化生产文档记录体
    public String initEDocument(Transaction Sqlca,String sObjectType,String sObjectNo,String sEDocNo) throws Exception
	{
		//先获取一个流水号
		String sSerialNo = DBFunction.getSerialNo("EDOC_PRINT","SERIALNO",Sqlca);
		// Inserts a placeholder EDOC_PRINT row with status '1', the current timestamp, and empty
		// contentlength, inputorg and inputuser. Callers fill in FileName, FullPath and PrintCount
		// with a later update keyed on the serial number this method returns.
		String sSql = "insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"
						+"values('"+sqlText(sSerialNo)+"','"+sqlText(sObjectNo)+"','"+sqlText(sObjectType)+"','"+sqlText(sEDocNo)+"','application/msword','','"+sqlText(StringFunction.getTodayNow())+"','','','1')"; 
		Sqlca.executeSQL(sSql);    
		
		return sSerialNo;
	}
   
    
    /**
     * 初始化该word文档的印章套打表的记录
     * @param RelativeObjectType 写入印章表的ObjectType
     * @param RelativeObjectNo 写入印章表的ObjectNo
     * @param sONo 写入印章表的RelativeObjectNo
     * @param sOType 写入印章表的RelativeObjectType
     * @return 印章表记录的流水号
     * @throws Exception
     */
    public String initStamperDocument(Transaction Sqlca,String RelativeObjectType,String RelativeObjectNo,String sONo,String sOType) throws Exception
	{
		// Every stamper row inserted here gets EDocNo "010", whatever document it belongs to.
		String sEDocNo="010";
		String sSql = "";
		String sSerialNo ="";
		sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
		// The column mapping differs from the parameter names: ObjectNo receives RelativeObjectNo,
		// ObjectType receives RelativeObjectType, RELATIVEOBJECTNO receives sONo and
		// RELATIVEOBJECTTYPE receives sOType. Status starts at '1'. The returned serial is the key
		// for the follow-up update.
		sSql = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) values('"+
		 sqlText(sSerialNo) + "','"+sqlText(RelativeObjectNo)+"','"+
		 sqlText(RelativeObjectType)+"','"+sEDocNo+"','"+sqlText(sONo)+"','"+sqlText(sOType)+"','1')";
		Sqlca.executeSQL(sSql);
		return sSerialNo;
	}
    
    
    /**   根据文档编号和选项，获取指定的模板定义   */  
    public String[] getEdocDef(String[][] edocDefArr,String edocNo,String optionID){
    	// Returned unchanged when no row matches, so callers get four empty strings instead of
    	// null.
    	String[] edocDef_temp = {"","","",""};
    	for(int i=0;i<edocDefArr.length;i++){
    		// A row matches when column 1 equals edocNo and column 11 equals optionID, with both
    		// sides passed through DataConvert.toString first; a matching row must therefore have
    		// at least twelve columns.
    		if(edocDefArr[i][1].equals(edocNo)){
    			if(DataConvert.toString(optionID).equals(DataConvert.toString(edocDefArr[i][11]))){
    				// Returns the first matching row itself, not a copy, and stops scanning, so
    				// later rows with the same keys are never used.
    				edocDef_temp = edocDefArr[i];
    				break;
    			}
    		}
    	}
    	return edocDef_temp;
    }
    
  //按担保品生成合同的固定条款、签章页和变动条款
    public void createEdocForCAssure(ContractCreateBean createBean,Transaction Sqlca,int i,String sValue,String sTemplate,String customerName) throws Exception
    {	         
    	//文件路径
    	String pdata = createBean.getFileSavePath()+"/WordData/";
    	// Follows createEdoc's sequence, but every file name gets the collateral index i appended
    	// and every template call receives GuarantyID, so each collateral item gets its own set of
    	// files.
    	initFilePath(pdata);
    	String pprint = createBean.getFileSavePath()+"/StamperData/";
    	initFilePath(pprint);
    	    	    	
    	String position = "";
    	String fileName_word = "";
    	String fileName_vx = "";
				
        EDocument eDoc_fix = null;
        EDocument eDoc_temp = null;

        String tempName = "";
        
        String sSql = "";
        String createFlag = createBean.getCreateFlag();
        
	//固定条款
    	System.out.println("---------------------------------固定条款-----------------------------------------");
    	
    	eDoc_fix = new EDocument(createBean.getFixEDocDefArr()[2],createBean.getFixEDocDefArr()[3]);		
				
        //拼装word服务器上保存路径/套打数据中包含的信息
    	tempName = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo().toString() + String.valueOf(i) + ".doc";

    	
		// The index is added after the serial: prefix "A01", serial "C100" and i = 2 give
		// A01_C1002.doc. Note that i = 12 and serial "C10" with i = 2 would look alike only if
		// serials differed in their last digit.
		fileName_word = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo().toString() + String.valueOf(i) + ".doc";
		fileName_vx = createBean.getFixEDocDefArr()[0] + "_" + createBean.getContractSerialNo().toString() + String.valueOf(i) + ".xml";
		
		if(Sqlca != null)
		{
			HashMap params = new HashMap();
			params.put("SerialNo",createBean.getContractSerialNo());
			// GuarantyID is passed in addition to SerialNo so the fixed terms are filled for this
			// collateral item.
			params.put("GuarantyID",sValue);
			eDoc_fix.saveData(pdata + fileName_vx,params,Sqlca);
			eDoc_fix.saveDoc(pdata+ fileName_word,params,Sqlca);
		}
		
		String sEDocPrintSerialNo = this.initEDocument(Sqlca,createBean.getContractObjectType(),createBean.getContractSerialNo(),createBean.getFixEDocDefArr()[0]);
		//更新文件名称、路径及打印份数
		sSql = "update edoc_print set FileName = '"+sqlText(fileName_word)+"' ,"
				+"FullPath='"+sqlText(pdata+fileName_word)+"',"
				+"PrintCount='"+sqlText(createBean.getPageCount())+"' "
				+"where serialNo = '"+sqlText(sEDocPrintSerialNo)+"'";
				
		Sqlca.executeSQL(sSql);
   		System.out.println("OutFName="+fileName_word);
   		
   //-------------------开始查找对应的印章系统模板编号！-----------------------------------------
    	
    	System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
    	//通过库里的模板名称查找对应的模板号
    	tempName = StringFunction.getFileName(createBean.getStamperDocName()).replace(".doc","");
    	 
    	// Unlike createEdoc, the code_library lookup runs before the createFlag check, so it is
    	// executed even when the stamper page is skipped.
    	String sTemplateId = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");
    	
    	String  sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(tempName)+"' and rownum = 1 ");

    	if(sTemplateId==null)
    		sTemplateId="";
    	if(sSealDesc==null)
    		sSealDesc="";

    	//-------------------查找印章系统的模板号完毕！-----------------------------------------

	
   	System.out.println("---------------------------------固定条款-----------------------------------------");
   		
   //签章页
	if("create".equals(createFlag) != true)
	{	    	
//--------------------对印章页面套打---------------------------------------------------
	    	
	   	System.out.println("---------------------------------签章页-----------------------------------------");
			    	
		   //拼装word服务器上保存路径/套打数据中包含的信息
		fileName_vx = createBean.getContractSerialNo()+ String.valueOf(i)+ ".xml";
			    	    	
		// The stamper file name is the contract serial followed by i (C1002.doc), with no template
		// prefix.
		fileName_word = createBean.getContractSerialNo()+ String.valueOf(i) + ".doc";
		    	    	
		eDoc_temp = new EDocument(createBean.getStamperDocName(),createBean.getStamperXmlName());
			    	 
		HashMap params = new HashMap();
		params.put("SerialNo",createBean.getContractSerialNo());
		//这里把固定条款的合同文本内容给套打到这里来
		params.put("ContractWord",createBean.getContractWord());
		params.put("GuarantyID",sValue);
		   	
		if(Sqlca != null)
		{
			eDoc_temp.saveData(pprint + fileName_vx,params,Sqlca);
			eDoc_temp.saveDoc(pprint+ fileName_word,params,Sqlca);
		} 	    	 
			    	 
		// Same EDOC_STAMPER linkage as createEdoc: the fixed-terms print serial goes to ObjectType
		// and the fixed prefix goes to ObjectNo.
		String sEStamperSerialNo = initStamperDocument(Sqlca,sEDocPrintSerialNo,createBean.getFixEDocDefArr()[0],createBean.getContractSerialNo(),createBean.getContractObjectType());
			    	 
		long l_1 = new File(pprint + fileName_word).length();	
		//更新印章套打记录的文件信息及打印份数
		sSql = "Update EDOC_STAMPER set FullPath='"+ sqlText(pprint + fileName_word) +"',"
							   +"ContentType='application/msword',"
							   +"ContentLength='"+l_1+"',"
							   +"FileName='"+sqlText(fileName_word)+"',"
							   +"CFS_TITLE='"+sqlText(sTemplate)+"',"
							   +"CustomerName='"+sqlText(customerName)+"',"
							   +"CFS_COMMENT='"+sqlText(customerName)+"',"
							   +"CFS_TEMPLATE_ID='"+sqlText(sTemplateId)+"',"
							   +"CFS_SEAL_DESC='"+sqlText(sSealDesc)+"',"
							   +"ArtificialNo='"+sqlText(createBean.getContractSerialNo())+"',"
							   +"InputTime='"+sqlText(StringFunction.getToday())+"',"
							   +"InputOrg='"+sqlText(createBean.getCurUser().OrgID)+"',"
							   +"REQ_PRINTER_ID='"+sqlText(createBean.getPrinterID())+"',"
							   +"Cfs_Seal_Copys='"+sqlText(createBean.getPageCount())+"',"
							   +"REQ_STAMP_NAME='"+sqlText(createBean.getStamperName())+"',"
							   +"REQ_STAMP_ID='',"
							   +"CFS_PROPOSER_MANAGER='"+sqlText(createBean.getAddress())+"',"
							   +"REQ_PRINT_TYPE='"+sqlText(createBean.getSealType())+"',"
							   +"InputUser='"+sqlText(createBean.getCurUser().UserID)+"'"
							   +" where SerialNo='"+sqlText(sEStamperSerialNo)+"'";
		// CFS_TITLE takes the sTemplate argument and CustomerName the customerName argument, not
		// the bean's stamper title and customer name.
		Sqlca.executeSQL(sSql);
			    	
	    	
	   	System.out.println("---------------------------------签章页-----------------------------------------");
	 
		}
		
	//-------------------对印章页面套打完毕---------------------------------------------------		    	
	    	
	    	
	    	
	//--------------------变动条款--------------------------------	    	
	    	System.out.println("---------------------------------变动条款-----------------------------------------");
	    	
	    	// The changeable-terms files also carry the index i, so each collateral item gets its
	    	// own EDOC_PRINT row for them.
	    	eDoc_fix = new EDocument(createBean.getChangeEDocDefArr()[2],createBean.getChangeEDocDefArr()[3]);		

	    	//定义生成的文件名称
			fileName_word = createBean.getChangeEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + String.valueOf(i) + ".doc";
			fileName_vx = createBean.getChangeEDocDefArr()[0] + "_" + createBean.getContractSerialNo() + String.valueOf(i) + ".xml";
			
			if(Sqlca != null)
			{
				HashMap params1 = new HashMap();
				params1.put("SerialNo",createBean.getContractSerialNo());
				params1.put("GuarantyID",sValue);
				eDoc_fix.saveData(pdata + fileName_vx,params1,Sqlca);
				eDoc_fix.saveDoc(pdata + fileName_word,params1,Sqlca);
			}
	    	
			String sChangeEDocPrintSerialNo = this.initEDocument(Sqlca,createBean.getContractObjectType(),createBean.getContractSerialNo(),createBean.getChangeEDocDefArr()[0]);
			//更新文件名称、路径及打印份数
			sSql = "update edoc_print set FileName = '"+sqlText(fileName_word)+"' ,"
					+"FullPath='"+sqlText(pdata+fileName_word)+"',"
					+"PrintCount='"+sqlText(createBean.getPageCount())+"' "
					+"where serialNo = '"+sqlText(sChangeEDocPrintSerialNo)+"'";
			Sqlca.executeSQL(sSql);
	    	
			System.out.println("OutFName="+fileName_word);	
			System.out.println("---------------------------------变动条款-----------------------------------------");
    }
    
    //按担保品所在区域生成单证类的签章页
    public void createDocumentSinger(ContractCreateBean createBean,Transaction Sqlca) throws Exception
    {
    	String sEDocDefStrArr ;
    	System.out.println("---------------------------开始生成单证类-------------------------------------------");
    	//得到文件路径
    	String sTemplePath = "";
    	sTemplePath = createBean.getFileSavePath()+"/Template/EStamper/";
    	//印章模板目录下的文件列表
    	String[][] sFileArr = FileList.getStampers(sTemplePath);
    	// Each string records, between @ separators, the keys of templates already produced for
    	// one document letter. Because they are local, duplicates are suppressed only within one
    	// call, across all collateral rows.
    	String doneL = "@";
    	String doneW = "@";
    	String doneD = "@";
    	String doneJ = "@";
    	String doneT = "@";
    	String doneS = "@";
    	
    	String sGuarantyID="";//担保品ID
		// Selects area and ID of the collateral linked to this contract through Guaranty_Relative
		// with ObjectType CBContractApply, limited to GuarantyType 020010; each returned row is
		// processed in turn.
		rs = Sqlca.getASResultSet(" select GI.GuarantyArea,GI.GuarantyID from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR "+
				" where GR.ObjectType = 'CBContractApply' "+
				" and GR.ObjectNo = '"+sqlText(createBean.getContractSerialNo())+"'"+
				" and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'");
		
		while(rs.next()){
			sAreaCode = rs.getString("GuarantyArea");
			sGuarantyID = rs.getString("GuarantyID");
			if(sAreaCode==null)
				sAreaCode="";
			if(sGuarantyID==null)
				sGuarantyID="";
			if(!"".equals(sAreaCode)){
				// Needs an area code of at least three characters for substring. Codes starting
				// with 330, other than the three excluded codes, produce the fixed-name template,
				// using the same text as template name and title. There is no done-check here, so
				// it is produced once per matching row.
				if("330".equals(sAreaCode.substring(0, 3))&&!"330110".equals(sAreaCode)&&!"330183".equals(sAreaCode)&&!"330108".equals(sAreaCode)){//浙江省区域(330110、330183、330108除外)生成杭州市抵押登记申请表
					String tempName = "杭州市抵押登记申请表";
					System.out.println("------------开始生成杭州市抵押登记申请表--------------------");
					createSingerStamper(createBean,Sqlca,tempName,"杭州市抵押登记申请表",createBean.getCustomerName().toString(),sGuarantyID);//生成单证类(杭州市抵押登记申请表)
					System.out.println("------------结束生成杭州市抵押登记申请表--------------------");
				}
			
			if (!"".equals(sAreaCode)) 
			{					
				// For each letter, FileList.getEdocDef2 returns a matching template name or the
				// string "false". The L result is kept in sEDocDefStrArr and the W result in
				// sTempDocDefStrL; the other variables match their letters.
				sEDocDefStrArr = FileList.getEdocDef2(sFileArr,sAreaCode,"L");//符合条件的L文档名
				String sTempDocDefStrL = FileList.getEdocDef2(sFileArr,sAreaCode,"W");//符合条件的W文档名
				String sTempDocDefStrD = FileList.getEdocDef2(sFileArr,sAreaCode,"D");//符合条件的D文档名
				String sTempDocDefStrJ = FileList.getEdocDef2(sFileArr,sAreaCode,"J");//符合条件的J文档名
				String sTempDocDefStrS = FileList.getEdocDef2(sFileArr,sAreaCode,"S");//符合条件的S文档名
				String sTempDocDefStrT = FileList.getEdocDef2(sFileArr,sAreaCode,"T");//符合条件的T文档名
				
				String tempName="false";//临时模板名
				if(!"false".equals(sEDocDefStrArr)) //如果有符合条件的L文档
				{
					System.out.println("生成清单名称:"+sEDocDefStrArr);
					tempName = sEDocDefStrArr;
					// Template names are split on "_": part 1 is the page flag and parts 0 and 2
					// form the dedupe key. A name needs at least three parts or indexing throws.
					String[] docNameArr = tempName.split("_");
					// Flag "1" sets sPageCount to 1 and flag "0" copies sTotalCount1.
					// createSingerStamper reads the bean's page count, not this field.
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					// The name "L_1_ABC" gives key "LABC". The first time, doneL grows from "@" to
					// "@LABC@"; a later collateral row resolving to the same key is skipped.
					if(doneL.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sEDocDefStrArr+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneL = doneL + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sEDocDefStrArr+"+---------------------------------");
					}
				}
				// The W document is skipped for area code 350181 even when a template matches.
				if(!"false".equals(sTempDocDefStrL) && ! "350181".equals(sAreaCode))//如果有符合条件的W文档
				{
					System.out.println("生成委托书名称:"+sTempDocDefStrL);
					tempName = sTempDocDefStrL;
					String[] docNameArr = tempName.split("_");
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					if(doneW.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sTempDocDefStrL+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneW = doneW + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sTempDocDefStrL+"+---------------------------------");
					}
				}
				if(!"false".equals(sTempDocDefStrD))//如果有符合条件的D文档
				{
					System.out.println("生成价值确认书名称:"+sTempDocDefStrD);
					tempName = sTempDocDefStrD;
					String[] docNameArr = tempName.split("_");
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					if(doneD.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sTempDocDefStrD+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneD = doneD + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sTempDocDefStrD+"+---------------------------------");
					}
				}
				if(!"false".equals(sTempDocDefStrJ))//如果有符合条件的J文档
				{
					System.out.println("生成具结书名称:"+sTempDocDefStrJ);
					tempName = sTempDocDefStrJ;
					String[] docNameArr = tempName.split("_");
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					if(doneJ.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sTempDocDefStrJ+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneJ = doneJ + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sTempDocDefStrJ+"+---------------------------------");
					}
				}
				if(!"false".equals(sTempDocDefStrS))//如果有符合条件的S文档
				{
					System.out.println("生成抵押申请书名称:"+sTempDocDefStrS);
					tempName = sTempDocDefStrS;
					String[] docNameArr = tempName.split("_");
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					if(doneS.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sTempDocDefStrS+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneS = doneS + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sTempDocDefStrS+"+---------------------------------");
					}
				}
				if(!"false".equals(sTempDocDefStrT))//如果有符合条件的T文档
				{
					System.out.println("生成审核表名称:"+sTempDocDefStrT);
					tempName = sTempDocDefStrT;
					String[] docNameArr = tempName.split("_");
					if("1".equals(docNameArr[1]))//判断是几页纸标准
					{
						sPageCount=1;
					}
					if("0".equals(docNameArr[1]))
					{
						sPageCount=sTotalCount1;
					}
					if(doneT.indexOf("@"+docNameArr[0]+docNameArr[2]+"@")==-1)//判断该文档是否套打过
					{
						System.out.println("-------------------开始生成+"+sTempDocDefStrT+"+---------------------------------");
						createSingerStamper(createBean,Sqlca,tempName,"零售业务单证",createBean.getCustomerName(),sGuarantyID);//出现符合条件的则调用生成单证类摸板的方法进行生成
						doneT = doneT + docNameArr[0]+docNameArr[2] + "@";
						System.out.println("-------------------结束生成+"+sTempDocDefStrT+"+---------------------------------");
					}
				}
			}
			}
		}
		// Closes the statement behind the shared rs after all collateral rows have been read.
		rs.getStatement().close();
    }
    //生成所有的单证类无签章页的合同
    public void createSingerAture(ContractCreateBean createBean,Transaction Sqlca) throws Exception
	{
    	String[][] sEDocDefStrArr ;
    	
    	String doneArea="@";
    	
		System.out.println("---------------------生成所有单证类无签章页的合同,合同模板在库里已经定义，用库里面的文件名来匹配抵押物座落区域-----");
			// Loads every in-use template definition with EdocType 999. Columns 0 to 3 are format
			// path, definition path, area code and page-type flag, and they are read by position
			// in the loop below.
			sEDocDefStrArr = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef,UseArea,SingerPrintType from edoc_define where "
								+" EdocType = '999' and IsInUse='1'");//取出所有在用的单证类合同模板定义
			
		// Same collateral filter as createDocumentSinger, but selecting Location, which is passed
		// to the template for the 440114 case.
		rs = Sqlca.getASResultSet(" select GI.GuarantyArea,GI.Location from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR "+
				" where GR.ObjectType = 'CBContractApply' "+
				" and GR.ObjectNo = '"+sqlText(createBean.getContractSerialNo())+"'"+
				" and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'");
		
		while(rs.next()){
			String sAreaCodeUse = rs.getString("GuarantyArea");
			if(sAreaCodeUse==null)
				sAreaCodeUse="";
			String sLocation = rs.getString("Location");
			if(sLocation==null){
				sLocation="";
			}
			
			// Area 440114 triggers one extra template, the first in-use EdocType J01 row for that
			// area. The query must return at least one row or indexing throws. This call is not
			// recorded in doneArea, so it repeats for each matching collateral row.
			if("440114".equals(sAreaCodeUse)){//花都房地产交易和权证登记询问记录表 区域代码440114
				String[][] sAreaEDefcoded = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef from edoc_define where "
						+" EdocType = 'J01' and IsInUse='1' and UseArea = '440114'");//取出该区域单证类模板的定义
				
				String fullPathFmt = sAreaEDefcoded[0][0];//取得醒目的存储名
				String fullPathDef = sAreaEDefcoded[0][1];//取得存储中的名称
				String tempName = StringFunction.getFileName(fullPathFmt);//通过醒目存储名解析出单证类模板名称
				// Receives the collateral Location as dyAdd and whatever sPageCount currently
				// holds, since no page flag is evaluated before this call.
				System.out.println("--------------------开始生成广州市花都房地产交易与权属登记询问记录表--------");
				//生成花都询问记录表,参数为文件保存路径、文件名、模板路径、数据定义路径、流水号、对象类型、页数及抵押物座落
				creditSingerContract(createBean.getFileSavePath(),tempName,fullPathFmt,fullPathDef,createBean.getContractSerialNo(),Sqlca,createBean.getContractObjectType(),sPageCount,sLocation);
				System.out.println("--------------------结束生成广州市花都房地产交易与权属登记询问记录表--------");
				}
			// Each template is compared with the current collateral's area at up to three levels
			// (exact, middle, top). The first level that matches and has not been done generates
			// the contract once.
			for(int i=0;i<sEDocDefStrArr.length;i++)
			{
				//将单证类模板一个个取出来
				String fullPathFmt = sEDocDefStrArr[i][0];//取得醒目的存储名
				String fullPathDef = sEDocDefStrArr[i][1];//取得存储中的名称
				if (fullPathFmt == null) fullPathFmt = ""; //获取模板的醒目存放名称
				if (fullPathDef == null) fullPathDef = ""; //获取模板的存储名称
				String useArea = sEDocDefStrArr[i][2];//获取单证类的适用区域
				if (useArea == null) useArea = ""; 
				String singerType = sEDocDefStrArr[i][3];//摸板页数类型
				if (singerType == null) singerType = "";//赋值
				
				String tempName = StringFunction.getFileName(fullPathFmt);
				
				String docNameArrItem = "";
				
				System.out.println("获取的文件全名："+tempName);
				//通过文件名获取合同名
				String[] docNameArr = tempName.split("_");
				//在文件名通过定义好的规则，通过“_”进行分割
				if(docNameArr.length>2)
				{
					// The third "_" part of the template file name joins useArea in the dedupe
					// key; names with fewer parts use an empty string.
					docNameArrItem=docNameArr[2];//取分割后的第三段
				} 
				// Here flag "0" gives a page count of 1 and "1" copies sTotalCount1, the reverse
				// of the file-name flag meaning in createDocumentSinger. Any other flag leaves the
				// previous value.
				if("0".equals(singerType))//判断页数类型
				{
					sPageCount=1;//判断是几页纸标准
				}
				if("1".equals(singerType))
				{
					sPageCount=sTotalCount1;
				}
				// Exact level: the template's area equals the collateral's area and the key "@" +
				// area + third part + "@" is not yet in doneArea. A successful generation appends
				// that key.
				if(useArea.equals(sAreaCodeUse)&&doneArea.indexOf("@"+useArea+docNameArrItem+"@")==-1){//如果条款中的区位代码与我们从对象那取来的区域代码相同的话，则进行该区域代码中的合同的生成
					System.out.println("最底层地区匹配成功,地区代码:"+useArea);
					System.out.println("抵押物座落区域代码:"+sAreaCodeUse);
					//生成合同的命令
					creditSingerContract(createBean.getFileSavePath(),tempName,fullPathFmt,fullPathDef,createBean.getContractSerialNo(),Sqlca,createBean.getContractObjectType(),sPageCount,"");
					doneArea = doneArea + useArea +docNameArrItem+ "@";
				}
				else 
				if("".equals(sAreaCodeUse)){//如果取来的区域代码为空的话，则就不进行匹配了
					
				}
				else {//取来的区域代码不为空检查是否相同的策略
				// Middle level keeps the first four digits and appends "00": area 123456 becomes
				// 123400. This needs a code of at least four characters.
				String sMiddlePrefix = sAreaCodeUse.substring(0,4);//找到中层地域的区域代码
				String sMiddleAreaCode = sMiddlePrefix + "00";//拼接出中层区域代码
				System.out.println("适用地区2:"+useArea);
				System.out.println("抵押物座落区域2:"+sMiddleAreaCode);
				if(useArea.equals(sMiddleAreaCode)&&doneArea.indexOf("@"+useArea+docNameArrItem+"@")==-1)
					/*
					让中层区域码再进行一次比对策略，如果匹配到了的话，如上步骤即对该区域代码的合同进行统一的合同生成
					 */
				{
					System.out.println("中层地区匹配成功,地区代码:"+useArea);
					System.out.println("抵押物座落区域代码:"+sMiddleAreaCode);
					creditSingerContract(createBean.getFileSavePath(),tempName,fullPathFmt,fullPathDef,createBean.getContractSerialNo(),Sqlca,createBean.getContractObjectType(),sPageCount,"");
					doneArea = doneArea + useArea + docNameArrItem+ "@";
				}else{ /*让最高层区域码再进行一次对比，如果匹配到的话，如上步骤进行合同的个性化的生成*/
					// Top level keeps the first three digits and appends "000": 123456 becomes
					// 123000. It is tried only when the middle level did not match.
					String sTopPrefix = sAreaCodeUse.substring(0,3);
					String sTopAreaCode = sTopPrefix + "000";//这里进行最高层区域代码的拼接
					System.out.println("适用地区3:"+useArea);
					System.out.println("抵押物座落区域3:"+sTopAreaCode);
					if(useArea.equals(sTopAreaCode)&&doneArea.indexOf("@"+useArea+docNameArrItem+"@")==-1){
						System.out.println("最高层地区匹配成功,地区代码:"+useArea);
						System.out.println("抵押物座落区域代码:"+sTopAreaCode);
						creditSingerContract(createBean.getFileSavePath(),tempName,fullPathFmt,fullPathDef,createBean.getContractSerialNo(),Sqlca,createBean.getContractObjectType(),sPageCount,"");
						doneArea = doneArea + useArea + docNameArrItem+ "@";
					}
					
				}
				
			}
			}
		}
		// Releases the statement of the shared result set once every collateral row has been
		// checked.
		rs.getStatement().close();
		
	}
    //生成单证类合同文档并登记打印记录
    /**
     * @param tpath 存储路径
     * @param appendStr 模板文件名,其"_"前的部分为模板编号
     * @param sourcePath 来源路径
     * @param targetPath 目的路径
     * @param crSerialNo 流水号
     * @param objType 对象类型
     * @param sPageCount 打印份数
     * @param dyAdd 抵押物座落
     */
    public void creditSingerContract(String tpath,String appendStr,String sourcePath,String targetPath,String crSerialNo,Transaction Sqlca,String objType,int sPageCount,String dyAdd)throws Exception  
    {

    	//文件路径
    	String pdata = tpath+"/WordData/";
    	initFilePath(pdata);
    	    	    	
    	String position = "";
    	String fileName_word = "";
    	String fileName_vx = "";
		ASResultSet rs = null;
				
        EDocument eDoc_temp = null;

        String sSql = "";
        
        String edocNo = "";
        String[] sTemp = null;
        
    	//得到该区域代码的合同模板的模板代码
         if(!"".equals(appendStr)){
         // The template number is the text before the first "_", e.g. "J01" from "J01_0_X.doc"; it
         // becomes EDocNo in EDOC_PRINT.
         edocNo = appendStr.split("_")[0];
         }
        //得到合同模板名称
         if(!"".equals(appendStr)){
             // Drops the last four characters, such as a ".doc" extension: "J01_0_X.doc" becomes
             // "J01_0_X". An empty name is left as it is and edocNo stays empty.
             appendStr = appendStr.substring(0, appendStr.length()-4);
             }
        //生成文档的样本数据
         EDocument eDoc_fix = new EDocument(sourcePath,targetPath);
         // The output name is the serial followed by the stripped template name, e.g.
         // C100J01_0_X.doc, saved under WordData.
         String fileName_word1 = ""+crSerialNo+appendStr+ ".doc";
         String fileName_vx1 = ""+crSerialNo+appendStr+ ".xml";
		if(Sqlca != null)
		{
			HashMap params = new HashMap();
			params.put("SerialNo",crSerialNo);
			// GuarantyAdd carries the collateral location; the area-matching path in
			// createSingerAture passes an empty string here.
			params.put("GuarantyAdd", dyAdd);//抵押物座落
			//把样本数据保存到word服务器
			eDoc_fix.saveData(pdata + fileName_vx1,params,Sqlca);
			eDoc_fix.saveDoc(pdata+ fileName_word1,params,Sqlca);
		}
		//数据保存到数据库
		String sEDocPrintSerialNo = this.initEDocument(Sqlca,objType,crSerialNo,edocNo);//edocNo 从模板文件名取得模板编号

		// PrintCount is the sPageCount parameter, which takes precedence over the field of the
		// same name inside this method.
		sSql = "update edoc_print set FileName = '"+sqlText(fileName_word1)+"' ,"
				+"FullPath='"+sqlText(pdata+fileName_word1)+"',"
				+"PrintCount='"+sPageCount+"' "
				+"where serialNo = '"+sqlText(sEDocPrintSerialNo)+"'";
		//更新文件名称、路径及打印份数
		Sqlca.executeSQL(sSql);
            
    }

}

/*
 * Turns loan contract and guarantee data into Word documents and records them for printing and
 * seal stamping. Each create method builds an EDocument from a pair of template paths and writes
 * the filled XML and DOC files under sRoot/WordData/ or sRoot/StamperData/. It then inserts a row
 * through initEDocument or initStamperDocument and updates that row with the file name, path and
 * print details. The insert must come first, because each update selects its row by the serial
 * number the insert returned. All statements run on the caller's Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.io.File;
import java.util.HashMap;

/**
 * A Bizlet whose run method does no work; the document-building methods are separate public
 * methods that run does not call.
 */
public class DataCopyContractoWord extends Bizlet {

	@Override
	public Object run(Transaction arg0) throws Exception {
		// Returns the constant "1" whatever the transaction holds; nothing is read or written.
		String str = "1";
		return str;
	}
	/*
	 * 个人业务合同打印
	 */
	public void  creditSingerContract(String sRoot,String sTemplate,String sDocTemplate,String sXmlTemplate,String sSerialNo,Transaction Sqlca,String sEDocNo,int iPrintCount,String sGuarantyAdd) throws Exception {
		//电子文档生成的文件路径 
		String sTempFilePath=sRoot+"/WordData/";
		//在该目录下创建相应目录
		initFilePath(sTempFilePath);
	    // Prints one personal-business contract. A template such as "Li_Contract.doc" gives the
	    // customer name "Li" (the text before the first underscore) and the base name
	    // "Li_Contract" (the last four characters cut off), so serial "S100" yields
	    // S100Li_Contract.doc and S100Li_Contract.xml under WordData. An empty template leaves
	    // both the name and the base empty; a non-empty one shorter than four characters makes
	    // substring throw.
	    String sCustomerName = "";
	    if(!"".equals(sTemplate))
	    {sCustomerName=sTemplate.split("_")[0];}
	    if(!"".equals(sTemplate))
	    {sTemplate = sTemplate.substring(0 ,sTemplate.length() - 4);}
		//WORD文件名称
	    EDocument edoc = new EDocument(sDocTemplate, sXmlTemplate);
	    String docFile = sSerialNo + sTemplate+".doc";
	    String XMLFile = sSerialNo + sTemplate+".xml";
	    //生成电子文档
	    if (Sqlca != null) {
	        // The data map carries the contract serial number and the guaranty address text, and
	        // both output files are filled from that same map.
	        HashMap map = new HashMap();
	        map.put("SerialNo", sSerialNo);
	        map.put("GuarantyAdd", sGuarantyAdd);
	        edoc.saveData(sTempFilePath+XMLFile, map, Sqlca);
	        edoc.saveDoc(sTempFilePath+docFile, map, Sqlca);
	      }
	    // 保存电子文档打印信息
	    String sss = this.initEDocument(Sqlca, sEDocNo, sSerialNo, sCustomerName);
	    // initEDocument put sEDocNo in objecttype and the customer name in edocno. This update
	    // fills that new row, found by the serial it returned, with the file name, full path and
	    // print count.
	    String sqlup = "update edoc_print set FileName = '" + sqlText(docFile) + "' ,FullPath='" +
	        sqlText(sTempFilePath + docFile) + "',PrintCount='" + iPrintCount +
	        "' where serialNo = '" + sqlText(sss) + "'";
	    Sqlca.executeSQL(sqlup);
	}

   /**
    * Produces up to three documents for one contract. First, dprintDefinition (name at index 0,
    * template paths at 2 and 3) becomes a WordData file with its own edoc_print row. Then, unless
    * sForm is exactly "create", a stamp copy is built in StamperData from sDocTemplate and
    * sXmlTemplate, with an EDOC_STAMPER row. Last, cprintDefinition yields a second WordData file
    * and edoc_print row. Both definition arrays need at least four slots, the shape getEdocDef
    * returns.
    */
   public void createEdoc(ASUser CurUser, String dprintDefinition[], String cprintDefinition[], String sSerialNo, String sPrintTemplate, String sRoot, Transaction Sqlca, String sDocTemplate, String sXmlTemplate, String sID, String sPrinterSerno, String sPrinterUrl, String sTitle, int iPrintCount, String sForm, String PROPOSER_MANAGER,String sComment,String sPrintType,String sStampName) throws Exception {
	  	String sTempFilePath=sRoot+"/WordData/";
	    initFilePath(sTempFilePath);
	    // Both output folders are created up front, even when sForm is "create" and the stamper
	    // folder goes unused.
	    String sTempStamperPath=sRoot+"/StamperData/";
	    initFilePath(sTempStamperPath);

        System.out.println("---------------------------------\u9365\u54c4\u757e\u93c9\u2103\ue0d9-----------------------------------------");
          String sEID=sSerialNo;
          EDocument edoc = new EDocument(dprintDefinition[2], dprintDefinition[3]);
          // With name "HT" and serial "S100", the files are HT_S100.doc and HT_S100.xml.
          String docFile = dprintDefinition[0]+"_" + sEID + ".doc";
          String XMLFile = dprintDefinition[0]+"_" + sEID + ".xml";
          if (Sqlca != null) {
            HashMap map = new HashMap();
            map.put("SerialNo", sEID);
            edoc.saveData(sTempFilePath + XMLFile, map, Sqlca);
            edoc.saveDoc(sTempFilePath + docFile, map, Sqlca);
          }
          // 保存电子文档打印信息
          String sss = this.initEDocument(Sqlca, sPrintTemplate, sSerialNo, dprintDefinition[0]);
          // sss holds the new edoc_print serial; it is later stored as the ObjectType of the stamp
          // row, which links the stamp copy to this first document.
          String sqlup="update edoc_print set FileName = '" + sqlText(docFile) + "' ,FullPath='" +
          sqlText(sTempFilePath + docFile) + "',PrintCount='" + iPrintCount +
          "' where serialNo = '" + sqlText(sss) + "'";
          Sqlca.executeSQL(sqlup);
          System.out.println("OutFName="+docFile);
          System.out.println("---------------------------------\u9365\u54c4\u757e\u93c9\u2103\ue0d9-----------------------------------------");
        // Calling equals on the literal keeps a null sForm from throwing; null or any value other
        // than "create" runs the stamp branch.
        if (!"create".equals(sForm))
       {
 		      System.out.println("---------------------------------\u93cc\u30e6\u58d8\u9357\u626e\u73f7\u7eef\u8364\u7cba\u9428\u52ec\u0101\u93c9\u57ae\u5f7f-----------------------------------------");
    	      // The code_library key is the name StringFunction.getFileName gives for
    	      // sDocTemplate, with every ".doc" removed, so LoanContract.doc becomes LoanContract.
    	      // Attribute4 supplies the template ID and Attribute6 the seal description, each from
    	      // at most one row because of rownum = 1.
    	      String attribute1 = StringFunction.getFileName(sDocTemplate).replace(".doc","");
    	      String sTemplateID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(attribute1)+"' and rownum = 1 ");
    	      String sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(attribute1)+"' and rownum = 1 ");
               // A key with no code_library row gives null, which is turned into an empty string
               // so the update writes '' rather than the text null.
               if (sTemplateID == null) { sTemplateID = ""; }
               if (sSealDesc == null) { sSealDesc = ""; }
               
               System.out.println("---------------------------------\u7edb\u5267\u73f7\u6924\ufffd----------------------------------------");
        		// Stamp copy names join the serial and the definition name without a separator, so
        		// S100 and HT give S100HT.doc, distinct from HT_S100.doc in WordData.
        		String InstantContract = sSerialNo+dprintDefinition[0]+".xml";
        		String InstantDocs = sSerialNo+dprintDefinition[0]+".doc";
    		    // edoc is replaced by one built from sDocTemplate and sXmlTemplate, and the map
    		    // adds sID under ContractWord.
    		    edoc = new EDocument(sDocTemplate, sXmlTemplate);
    		    HashMap map=new HashMap();
    		    map.put("SerialNo", sSerialNo);
    		    map.put("ContractWord", sID);
    		    if (Sqlca != null) {
    		            edoc.saveData(sTempStamperPath + InstantContract, map, Sqlca);
    		            edoc.saveDoc(sTempStamperPath + InstantDocs, map, Sqlca);
    		          }
                  // The stamp row is inserted with ObjectType set to sss and ObjectNo set to the
                  // definition name. sEID is reused to hold the new EDOC_STAMPER serial, which the
                  // update below targets.
                  sEID =  initStamperDocument(Sqlca,sss,dprintDefinition[0],sSerialNo,sPrintTemplate);
                  // The length is read after saveDoc has written the file; File.length gives 0 if
                  // the file does not exist.
                  long Instfilesize = new File(sTempStamperPath + InstantDocs).length();
                  // CustomerName and CFS_COMMENT both take sComment, and REQ_STAMP_ID is set to
                  // empty.
                  Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(sTempStamperPath+InstantDocs)+"'," +
                  "ContentType='application/msword',ContentLength='"+Instfilesize+"'," +
                  "FileName='"+sqlText(InstantDocs)+"'," +
                  "CFS_TITLE='"+sqlText(sTitle)+"'," +
                  "CustomerName='"+sqlText(sComment)+"'," +
                  "CFS_COMMENT='"+sqlText(sComment)+"'," +
                  "CFS_TEMPLATE_ID='"+sqlText(sTemplateID)+"'," +
                  "CFS_SEAL_DESC='"+sqlText(sSealDesc)+"'," +
                  "REQ_STAMP_NAME='"+sqlText(sStampName)+"'," +
                  "ArtificialNo='"+sqlText(sSerialNo)+"'," +
                  "Cfs_Seal_Copys='"+iPrintCount+"'," +
                  "InputTime='"+StringFunction.getToday()+"'," +
                  "InputOrg='"+CurUser.OrgID+"'," +
                  "REQ_PRINTER_ID='"+sqlText(sPrinterSerno)+"'," +	
                  "REQ_PRINT_TYPE='"+sqlText(sPrintType)+"',"+
                  "REQ_STAMP_ID='',"+
                  "CFS_PROPOSER_MANAGER='"+sqlText(PROPOSER_MANAGER)+"',"+
                  "InputUser='"+CurUser.UserID +"'" +" where SerialNo='"+sEID+"'");	  
               System.out.println("---------------------------------\u7edb\u5267\u73f7\u6924\ufffd----------------------------------------");
        }
       
        System.out.println("---------------------------------\u9359\u6a3a\u59e9\u93c9\u2103\ue0d9-----------------------------------------");   
        String XXfilename = null;
        // The second definition repeats the first step's file naming and row creation using
        // cprintDefinition, and it overwrites docFile, XMLFile and sss.
        XXfilename=cprintDefinition[0];
        edoc = new EDocument(cprintDefinition[2], cprintDefinition[3]);
        docFile = XXfilename+"_" + sSerialNo + ".doc";
        XMLFile = XXfilename+"_" + sSerialNo + ".xml";
        if (Sqlca != null) {
          HashMap map = new HashMap();
          map.put("SerialNo", sSerialNo);
          edoc.saveData(sTempFilePath + XMLFile, map, Sqlca);
          edoc.saveDoc(sTempFilePath + docFile, map, Sqlca);
        }
        // 保存电子文档打印信息
        sss = this.initEDocument(Sqlca, sPrintTemplate, sSerialNo, XXfilename);
        sqlup="update edoc_print set FileName = '" + sqlText(docFile) + "' ,FullPath='" +
        sqlText(sTempFilePath + docFile) + "',PrintCount='" + iPrintCount +
        "' where serialNo = '" + sqlText(sss) + "'";
        Sqlca.executeSQL(sqlup);

        System.out.println("OutFName="+docFile);
        System.out.println("---------------------------------\u9359\u6a3a\u59e9\u93c9\u2103\ue0d9-----------------------------------------");
        
	}
   /**
    * Searches the definition rows in order, comparing index 1 with sEdocNo. The first match is
    * returned as the same array object, not a copy. With no match the result is four empty
    * strings. Every row examined must have a non-null element at index 1, or equals throws.
    */
   public String[] getEdocDef(String[][] ArrayDef, String sEdocNo) {
	    String FileArray[] = {"", "", "", ""};

	    for (int i = 0; i < ArrayDef.length; i++) {
	      if (ArrayDef[i][1].equals(sEdocNo)) {
	        FileArray = ArrayDef[i];
	        break;
	      }
	    }
	    return FileArray;
	  }
   /**
    * Inserts a new edoc_print row with status '1', content type application/msword, and empty
    * length, organisation and user. It returns the serial from DBFunction.getSerialNo so the
    * caller can update that row. sType goes to objecttype, sObjectNo to objectno and sEDocNo to
    * edocno.
    */
   public String initEDocument(Transaction Sqlca, String sType,String sObjectNo, String sEDocNo) throws Exception {
	    String sSerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO", Sqlca);

	    String insertsql = "insert into edoc_print(serialno,objectno,objecttype,edocno,"
	                         + "contenttype,contentlength,inputtime,inputorg,inputuser,Status)"
	                         + "values('"+sqlText(sSerialNo)+"','"+sqlText(sObjectNo)+"','" +sqlText(sType) + "','"
	                         + sqlText(sEDocNo) + "','application/msword','','"+StringFunction.getTodayNow()+"','','','1')";

	    Sqlca.executeSQL(insertsql);
	    return sSerialNo;
	  }

	/**
	 * Doubles each single quote so a value stays inside its SQL literal; for example, it's becomes
	 * it''s. Null passes through unchanged, and string concatenation then writes the text null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Inserts an EDOC_STAMPER row with EDocNo fixed at "010" and status '1', and returns its
	 * serial for the follow-up update. sType goes to ObjectType, sObjectNo to ObjectNo, and the
	 * last two arguments to the relative columns.
	 */
	public String initStamperDocument(Transaction Sqlca,String sType,String sObjectNo,String RelativeObjectNo,String RelativeObjectType) throws Exception {
	      String sEDocNo = "010";
	      String sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
	      String insertsql = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) "+
	      "values('"+sqlText(sSerialNo)+"','"+sqlText(sObjectNo)+"','"+sqlText(sType)+"','"+sEDocNo+"','"+sqlText(RelativeObjectNo)+"','"+sqlText(RelativeObjectType)+"','1')";
	      Sqlca.executeSQL(insertsql);
	      
	      return sSerialNo;
	}      
	 //在该目录下创建相应目录
	
	public void initFilePath(String sTempFilePath) {
		// Creates the folder and any missing parents only when it is absent; an exception raised
		// here is caught and not passed on.
		File fp=null;
		try {
			fp = new File(sTempFilePath);
			if (!fp.exists()) {
				fp.mkdirs();
			}
			 
		} catch (Exception e) {

		}
	}	
	/**
	 * Builds a stamp-ledger document only, with no edoc_print row. Templates come from
	 * sRoot/Template/EStamper/ and are named by sFileName, so "Seal" reads Seal.doc and Seal.xml
	 * and, for serial "S100", writes S100Seal.doc and S100Seal.xml to StamperData. The map carries
	 * the serial, sCount as a string, and GuarantyID.
	 */
	public void createSingerStamper(String sSerialNo,String sID,String sRoot,String sFileName,Transaction Sqlca,String sTitle,int iPrintCount,ASUser CurUser,String sPrinterSerno,String sPrinterUrl,int sCount,String GuarantyID,String PROPOSER_MANAGER,String sCustomerName,String sPrintType,String sStampName) throws Exception {   
		  String sTempStamperPath=null;
	      String sSealNo = null;
	      String XMLFName = sSerialNo+sFileName+".xml";
		  String docFile = sSerialNo + sFileName+".doc";
	      String sDocTemplate=sRoot+"/Template/EStamper/"+sFileName+".doc";
		  String sXmlTemplate=sRoot+"/Template/EStamper/"+sFileName+".xml";
		  
		  EDocument edoc = new EDocument(sDocTemplate,sXmlTemplate);
		  sTempStamperPath=sRoot+"/StamperData/";
		  initFilePath(sTempStamperPath);

		  //生成印章台帐存放的电子文档
		  HashMap map=new HashMap();
		  map.put("SerialNo", sSerialNo);
		  map.put("Count", String.valueOf(sCount));
		  map.put("GuarantyID", GuarantyID);
		  
		  if (Sqlca != null) {
		    edoc.saveData(sTempStamperPath + XMLFName, map, Sqlca);
		    edoc.saveDoc(sTempStamperPath + docFile, map, Sqlca);
		  }
	      //印章台帐打印
	      sSealNo =  initStamperDocument(Sqlca,"","030",sSerialNo,sID);
		  // The stamp row was inserted with ObjectNo "030", an empty ObjectType, and sSerialNo and
		  // sID as the relative number and type. The file size is read after saveDoc and is 0 if
		  // the file is absent.
		  long ArchiveFileSize = new File(sTempStamperPath + docFile).length();
	 		  System.out.println("---------------------------------\u93cc\u30e6\u58d8\u9357\u626e\u73f7\u7eef\u8364\u7cba\u9428\u52ec\u0101\u93c9\u57ae\u5f7f-----------------------------------------");
	 	      // Here the code_library key is sFileName itself rather than a name taken from a
	 	      // template path.
	 	      String sTemplateID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sFileName)+"' and rownum = 1 ");
	          String sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sFileName)+"' and rownum = 1 ");
	          if (sTemplateID == null) { sTemplateID = ""; }
	          if (sSealDesc == null) { sSealDesc = ""; }
	        		  // CustomerName and CFS_COMMENT both take sCustomerName; the row updated is
	        		  // the one whose serial initStamperDocument returned.
	        		  Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(sTempStamperPath+docFile)+"',"+
	                   "ContentType='application/msword',ContentLength='"+ArchiveFileSize+"',"+
	                   "FileName='"+sqlText(docFile)+"',"+
	                   "CFS_TITLE='"+sqlText(sTitle)+"',"+
	                   "CustomerName='"+sqlText(sCustomerName)+"',"+
	                   "CFS_COMMENT='"+sqlText(sCustomerName)+"',"+
	                   "CFS_TEMPLATE_ID='"+sqlText(sTemplateID)+"',"+
	                   "CFS_SEAL_DESC='"+sqlText(sSealDesc)+"',"+
	                   "ArtificialNo='"+sqlText(sSerialNo)+"',"+
	                   "Cfs_Seal_Copys='"+iPrintCount+"',"+
	                   "InputTime='"+StringFunction.getToday()+"',"+
	                   "InputOrg='"+CurUser.OrgID+"',"+
	                   "REQ_STAMP_NAME='"+sqlText(sStampName)+"',"+
	                   "REQ_PRINTER_ID='"+sqlText(sPrinterSerno)+"',"+
	        		   "REQ_STAMP_ID='',"+
	        		   "CFS_PROPOSER_MANAGER='"+sqlText(PROPOSER_MANAGER)+"',"+
	        		   "REQ_PRINT_TYPE='"+sqlText(sPrintType)+"',"+
	        		   "InputUser='"+CurUser.UserID +"'" +" where SerialNo='"+sSealNo+"'");	
	}

	/**
	 * Guarantee variant of createEdoc: every map also carries sGUARANTY_ID, the first file name
	 * adds sCount after the serial, and the code_library lookup runs whether or not sForm is
	 * "create". With name "HT", serial "S100" and sCount 2, the first files are HT_S1002.doc and
	 * HT_S1002.xml.
	 */
	public void createEdocForCAssure(ASUser CurUser, String dprintDefinition[], String cprintDefinition[], String sSerialNo, String sGUARANTY_ID, String sPrintTemplate, String sRoot, Transaction Sqlca, String sDocTemplate, String sXmlTemplate, String sID, String sPrinterSerno, String sPrinterUrl, int sCount, String sTitle, int iPrintCount, String sForm, String PROPOSER_MANAGER, String sCustomerName,String sPrintType,String sStampName) throws Exception {
	    String sTempFilePath = sRoot + "/WordData/";
	    initFilePath(sTempFilePath);
	    String sTempStamperPath = sRoot + "/StamperData/";
	    initFilePath(sTempStamperPath);

	    System.out.println(
	        "---------------------------------\u9365\u54c4\u757e\u93c9\u2103\ue0d9-----------------------------------------");

	    String sEID = sSerialNo;
	   
	    EDocument edoc = new EDocument(dprintDefinition[2], dprintDefinition[3]);
	    String docFile = dprintDefinition[0] + "_" + sEID + sCount + ".doc";
	    String XMLFile = dprintDefinition[0] + "_" + sEID + sCount + ".xml";
	    
	    if (Sqlca != null) {
	      HashMap map1 = new HashMap();
	      map1.put("SerialNo", sSerialNo);
	      map1.put("GuarantyID", sGUARANTY_ID);

	      edoc.saveData(sTempFilePath + XMLFile, map1, Sqlca);
	      edoc.saveDoc(sTempFilePath + docFile, map1, Sqlca);
	    }

	    // sss, the first edoc_print serial, becomes the ObjectType of the stamp row below.
	    String sss = this.initEDocument(Sqlca, sPrintTemplate, sSerialNo, dprintDefinition[0]);

	    String sqlup = "update edoc_print set FileName = '" + sqlText(docFile) +
	        "' ,FullPath='" + sqlText(sTempFilePath + docFile) + "',PrintCount='" +
	        iPrintCount + "' where serialNo = '" + sqlText(sss) + "'";
	    
	    Sqlca.executeSQL(sqlup);
	    System.out.println("OutFName=" + docFile);
	    System.out.println(
	        "---------------------------------\u93cc\u30e6\u58d8\u9357\u626e\u73f7\u7eef\u8364\u7cba\u9428\u52ec\u0101\u93c9\u57ae\u5f7f-----------------------------------------");
	    // The key is the template file name without ".doc". It is looked up before the sForm
	    // check, so the queries run even when no stamp row is made.
	    String attribute1 = StringFunction.getFileName(sDocTemplate).replace(".doc", "");
	    String sTemplateID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(attribute1) + "' and rownum = 1 ");
	    String sSealDesc = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(attribute1) + "' and rownum = 1 ");
	    if (sTemplateID == null) { sTemplateID = ""; }
	    if (sSealDesc == null) { sSealDesc = ""; }
	    System.out.println(
	        "---------------------------------\u9365\u54c4\u757e\u93c9\u2103\ue0d9-----------------------------------------");

	    if (!"create".equals(sForm)) {
	      System.out.println(
	          "---------------------------------\u7edb\u5267\u73f7\u6924\ufffd----------------------------------------");
	      // The stamp copy is named from the serial and count only, for example S1002.doc, without
	      // the definition name.
	      String InstantContract = sSerialNo + sCount + ".xml";
	      String InstantDocs = sSerialNo + sCount + ".doc";
	      EDocument edocForP = new EDocument(sDocTemplate, sXmlTemplate);
	      HashMap map = new HashMap();
	      map.put("SerialNo", sSerialNo);
	      map.put("ContractWord", sID);
	      map.put("GuarantyID", sGUARANTY_ID);
	      if (Sqlca != null) {
	        edocForP.saveData(sTempStamperPath + InstantContract, map, Sqlca);
	        edocForP.saveDoc(sTempStamperPath + InstantDocs, map, Sqlca);
	      }
	      // Inserts the stamp row linked to sss and the definition name; its serial selects the
	      // row for the update that follows.
	      String sSealNo = initStamperDocument(Sqlca, sss, dprintDefinition[0], sSerialNo, sPrintTemplate);
	      // The size is taken after saveDoc and is 0 if the file was not written.
	      long Instfilesize = new File(sTempStamperPath + InstantDocs).length();
	      Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='" + sqlText(sTempStamperPath + InstantDocs) + "'," +
	          "ContentType='application/msword',ContentLength='" + Instfilesize + "'," +
	          "FileName='" + sqlText(InstantDocs) + "'," +
	          "CFS_TITLE='" + sqlText(sTitle) + "'," +
	          "CustomerName='" + sqlText(sCustomerName) + "'," +
	          "CFS_COMMENT='" + sqlText(sCustomerName) + "'," +
	          "CFS_TEMPLATE_ID='" + sqlText(sTemplateID) + "'," +
	          "CFS_SEAL_DESC='" + sqlText(sSealDesc) + "'," +
	          "ArtificialNo='" + sqlText(sSerialNo) + "'," +
	          "InputTime='" + StringFunction.getToday() + "'," +
	          "InputOrg='" + CurUser.OrgID + "'," +
	          "REQ_PRINTER_ID='" + sqlText(sPrinterSerno) + "'," +
	          "Cfs_Seal_Copys='" + iPrintCount + "'," +
	          "REQ_STAMP_NAME='" + sqlText(sStampName) + "'," +
	          "REQ_STAMP_ID=''," +
	          "CFS_PROPOSER_MANAGER='" + sqlText(PROPOSER_MANAGER) + "'," +
	          "REQ_PRINT_TYPE='" + sqlText(sPrintType) + "'," +
	          "InputUser='" + CurUser.UserID + "'" + " where SerialNo='" + sqlText(sSealNo) + "'");
	      System.out.println(
	          "---------------------------------\u7edb\u5267\u73f7\u6924\ufffd----------------------------------------");
	    }

	    System.out.println(
	        "---------------------------------\u9359\u6a3a\u59e9\u93c9\u2103\ue0d9-----------------------------------------");
	    // The second definition is filled from the same serial and guaranty values and named
	    // without sCount, for example HT_S100.doc; docFile, XMLFile and sss are overwritten.
	    String XXfilename = cprintDefinition[0];
	    edoc = new EDocument(cprintDefinition[2], cprintDefinition[3]);
	    docFile = XXfilename + "_" + sSerialNo + ".doc";
	    XMLFile = XXfilename + "_" + sSerialNo + ".xml";
	    if (Sqlca != null) {
	      HashMap map1 = new HashMap();
	      map1.put("SerialNo", sSerialNo);
	      map1.put("GuarantyID", sGUARANTY_ID);
	      edoc.saveData(sTempFilePath + XMLFile, map1, Sqlca);
	      edoc.saveDoc(sTempFilePath + docFile, map1, Sqlca);
	    }
	    // A second edoc_print row is inserted for this file and then updated with its name, path
	    // and print count.
	    sss = this.initEDocument(Sqlca, sPrintTemplate, sSerialNo, XXfilename);
	    sqlup = "update edoc_print set FileName = '" + sqlText(docFile) +
	        "' ,FullPath='" + sqlText(sTempFilePath + docFile) + "',PrintCount='" +
	        iPrintCount + "' where serialNo = '" + sqlText(sss) + "'";
	    Sqlca.executeSQL(sqlup);
	    System.out.println("OutFName=" + docFile);
	    System.out.println(
	        "---------------------------------\u9359\u6a3a\u59e9\u93c9\u2103\ue0d9-----------------------------------------");
	}
}

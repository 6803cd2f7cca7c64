/*
 * Builds a loan contract's fixed-terms document and its stamp document, then records both in
 * EDOC_PRINT and EDOC_STAMPER. run reads the contract's business type and customer name and loads
 * the product's document definitions. It stops unless types "010" and "011" both have a format
 * path, then has EDocument write an XML data file and a .doc file under subfolders of the
 * configured FileSavePath. After each document is written, the matching table row is found or
 * inserted and then updated with the file's name and path. getEdocDef picks a definition row by
 * type, checkInsideFolder checks each output name before writing, and escapeSql doubles quotes in
 * every value placed in a SQL literal.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.io.File;
import java.util.HashMap;

public class DataCopyChangetoWord extends Bizlet {

	/* (non-Javadoc)
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.awe.util.Transaction)
	 */
	public Object run(Transaction Sqlca) throws Exception {
		
		// Null attributes become "", so the quoted SQL values built later hold an empty string
		// rather than the text "null".
		String sUserID = (String)this.getAttribute("UserID");		
		String sBusinessDate = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if(sUserID == null) sUserID = "";
		if(sBusinessDate == null) sBusinessDate = "";
		
		/** --参数变量-- **/
		String sApplySerialNo = (String)this.getAttribute("ApplySerialNo");
		String sApplyObjectType = "CBCreditApply";
		String sContractSerialNo = (String)this.getAttribute("ContractSerialNo");
		String sContractObjectType = "CBContractApply";
		if(sApplySerialNo == null) sApplySerialNo = "";
		if(sContractSerialNo == null) sContractSerialNo = "";
		/** --临时变量-- **/
		String sSql = "";
		ASResultSet rs = null;
		
		/** --初始化 产品类型数据-- **/
		ASUser.getUser(sUserID, Sqlca);
		String sBusinessType = "";
		String sCustomerName = "";
		// If several rows match, the loop keeps the last one; if none match, both values stay ""
		// and the definition query below filters on businesstype=''.
		sSql = "select * from business_contract where serialno = '"+escapeSql(sContractSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
		}
		// The statement is closed before rs is reassigned to the next query.
		rs.getStatement().close();
		/** --初始化 附属文件路径-- **/ 
		Configure CurConfig = Configure.getInstance(); 
		String FileSavePath = CurConfig.getConfigure("FileSavePath");
		String sStamperDocName = FileSavePath+"/Template/EStamper/Stamper.doc";
		String sStamperXmlName = FileSavePath+"/Template/EStamper/Stamper.xml"; 
		
		String sOutDocFullPath = FileSavePath+"/WordData/";
		initFilePath(sOutDocFullPath);
		String sOutStamperFullPath = FileSavePath+"/StamperData/";
		initFilePath(sOutStamperFullPath);
		
		/** --初始化 临时数据-- **/
		EDocument edoc = null;
		HashMap map = null;
		String sOutDocName = "",sOutXmlName = "";;
		String sEDocSerialNo = "",sStamperSerialNo = "";
		// Each row holds edocno, edoctype, fullpathfmt and fullpathdef in that order; getEdocDef
		// matches on column 1.
		String[][] sEdocArr = Sqlca.getStringMatrix("select  pe.edocno,ed.edoctype,ed.fullpathfmt,ed.fullpathdef from product_edoc pe,edoc_define ed"+
		"   where pe.edocno=ed.edocno and  businesstype='"+escapeSql(sBusinessType)+"'");		
		String[] sFixEDocDefArr = {"","","",""};
		String[] sChangeEDocDefArr = {"","","",""};
		sFixEDocDefArr = getEdocDef(sEdocArr,"010");
		sChangeEDocDefArr = getEdocDef(sEdocArr,"011");
		// Index 2 is fullpathfmt; the all-empty array getEdocDef returns for a missing type fails
		// this test and aborts before any file is written.
		if(sFixEDocDefArr[2] == null || sFixEDocDefArr[2].equals("") ){
			throw new Exception("此产品没有定义 固定条款模板");
		}
		if(sChangeEDocDefArr[2] == null || sChangeEDocDefArr[2].equals("") ){
			throw new Exception("此产品没有 定义变动条款模板");
		}
		
		/** --合同差异化条款文档-- **/
		//保存合同
		edoc = new EDocument(sFixEDocDefArr[2],sFixEDocDefArr[3]);
		// For example, edocno E01 and contract BC001 give E01_BC001.doc and E01_BC001.xml.
		sOutDocName = sFixEDocDefArr[0]+"_"+sContractSerialNo+".doc";
		sOutXmlName = sFixEDocDefArr[0]+"_"+sContractSerialNo+".xml";
		// Both names are checked before writing, so a contract serial containing ".." cannot place
		// output outside WordData.
		checkInsideFolder(sOutDocFullPath, sOutDocName);
		checkInsideFolder(sOutDocFullPath, sOutXmlName);
		if(Sqlca != null){
			map = new HashMap();
			map.put("SerialNo", sContractSerialNo);
			edoc.saveData(sOutDocFullPath+sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath+sOutDocName, map, Sqlca);
		}
		// Returns the existing or newly inserted EDOC_PRINT serial for this contract and fixed
		// template; the update below points that row at the file just written.
		sEDocSerialNo = initEDocument(Sqlca,sContractObjectType,sContractSerialNo,sFixEDocDefArr[0]);
		/** --更改保存于用户历经目录下的文件地址-- **/
		Sqlca.executeSQL("update edoc_print set FileName = '"+escapeSql(sOutDocName)+"' ,FullPath='"+escapeSql(sOutDocFullPath+sOutDocName)
				+"' where serialNo = '"+escapeSql(sEDocSerialNo)+"'");
		System.out.println("OutFName="+sOutDocName);
				
		/** --加盖印章-- **/
		//保存印章结果
		//初始化印章信息
		sOutXmlName = sContractSerialNo+".xml";
		sOutDocName = sContractSerialNo+".doc";
		checkInsideFolder(sOutStamperFullPath, sOutXmlName);
		checkInsideFolder(sOutStamperFullPath, sOutDocName);
		edoc = new EDocument(sStamperDocName,sStamperXmlName);
		map = new HashMap();
		map.put("EDocName", "  借款合同");
		map.put("CustomerName",sCustomerName);
		map.put("ContractID", sContractSerialNo);		
		if(Sqlca != null){
			edoc.saveData(sOutStamperFullPath+sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutStamperFullPath+sOutDocName, map, Sqlca);
		}
		// In this call sEDocSerialNo fills the objecttype parameter and the fixed template's
		// edocno fills objectno, so the lookup matches on those two values.
		sStamperSerialNo = this.initStamperDocument(Sqlca, sEDocSerialNo,sFixEDocDefArr[0],sContractSerialNo,sContractObjectType);		
		
		// File.length gives 0 when the file does not exist, so ContentLength is stored as 0 if no
		// stamp document was produced.
		long lFileLen = new File(sOutStamperFullPath+sOutDocName).length();
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"+escapeSql(sOutStamperFullPath+sOutDocName)+"',"
				+"ContentType='application/msword',ContentLength='"+lFileLen+"',"
				+"FileName='"+escapeSql(sOutDocName)+"',"
				+"CFS_TITLE='借款合同',"
				+"CustomerName='"+escapeSql(sCustomerName)+"',"
				+"CFS_COMMENT='"+escapeSql(sCustomerName)+"',"
				+"CFS_TEMPLATE_ID='B000101188',"
				+"ArtificialNo='',"
				+"InputTime='"+StringFunction.getToday()+"',"
				+"InputOrg='1',"
				+"InputUser='"+escapeSql(sUserID)+"'"
				+" where SerialNo='"+escapeSql(sStamperSerialNo)+"'";
		Sqlca.executeSQL(sUpdSql);
		
		/** --变动条款（债务信息）-- **/
		String sApplicantID = "";
		String sApplicantName = "";
		
		/** --加载固定条款（保护条款）-- **/
		sFixEDocDefArr = getEdocDef(sEdocArr,"010");
		sChangeEDocDefArr  = getEdocDef(sEdocArr,"011");
		//借款人 信息
		/** --初始化 合同相关 担保方式信息-- **/
		sSql = "select applicantid,applicantname from business_applicant where objectno = '"+escapeSql(sContractSerialNo)
			+"' and objecttype = '"+escapeSql(sContractObjectType)+"'  and applicanttype= '020' ";
		rs = Sqlca.getASResultSet(sSql);		
		while(rs.next())  
		{
			sApplicantID = DataConvert.toString(rs.getString("applicantid"));
			sApplicantName = DataConvert.toString(rs.getString("applicantname"));
		}
		rs.getStatement().close();
		
		/** --加载变动条款（保证人信息）-- **/
		sFixEDocDefArr = getEdocDef(sEdocArr,"050");
		sChangeEDocDefArr = getEdocDef(sEdocArr,"051");
		
		//更改借款人为 核心企业
		sSql = "select applicantid,applicantname from business_applicant where objectno = '"+escapeSql(sContractSerialNo)
			+"' and objecttype = '"+escapeSql(sContractObjectType)+"'  and applicanttype= '030' ";
		rs = Sqlca.getASResultSet(sSql);		
		while(rs.next())  
		{
			sApplicantID = DataConvert.toString(rs.getString("applicantid"));
			sApplicantName = DataConvert.toString(rs.getString("applicantname"));
		}
		rs.getStatement().close();
		
		
		/** --加载变动条款（抵押人信息）-- **/
		sFixEDocDefArr = getEdocDef(sEdocArr,"040");
		sChangeEDocDefArr = getEdocDef(sEdocArr,"041");
		sSql = "select sysdate from dual";
		rs = Sqlca.getASResultSet(sSql);		
		while(rs.next())  
		{
		}
		rs.getStatement().close();
		
		/** --加载变动条款（质押人信息）-- **/
		sFixEDocDefArr = getEdocDef(sEdocArr,"020");
		sChangeEDocDefArr = getEdocDef(sEdocArr,"021");
		sSql = "select sysdate from dual";
		rs = Sqlca.getASResultSet(sSql);		
		rs.next();
		rs.getStatement().close();
		
		/** --加载变动条款（债务人信息）-- **/
		//成员单位
		sFixEDocDefArr = getEdocDef(sEdocArr,"030");
		sChangeEDocDefArr = getEdocDef(sEdocArr,"031");
		sSql = "select sysdate from dual";
		rs = Sqlca.getASResultSet(sSql);		
		rs.next();
		rs.getStatement().close();		 
		
		
		// "1" is returned once every step has run; any failure above surfaces as a thrown
		// exception instead.
		return "1";
	}
	
	/**
	 * 按文档类型取得产品文档定义（编号、类型、格式路径、定义路径），未找到时返回空值数组
	 * @param sEdocArr
	 * @param edoctype
	 * @return
	 */
	public String[] getEdocDef(String[][] sEdocArr,String edoctype){
		String[] sReturnValue = {"","","",""};
		// Linear scan that returns the first row whose column 1 equals edoctype; the array
		// returned is that row of sEdocArr itself.
		for (int i=0;i<sEdocArr.length ;i++){
			if(sEdocArr[i][1].equals(edoctype)){
				sReturnValue = sEdocArr[i];
				break;
			}
		}
		return sReturnValue;
	}
	/**
	 * 初始化打印文档 EDOC_PRINT 信息，已存在时返回原流水号
	 * @param sqlca
	 * @param objecttype
	 * @param objectno
	 * @param edocno
	 * @return
	 * @throws Exception
	 */
public String initEDocument(Transaction sqlca,String objecttype,String objectno,String edocno) throws Exception{
		
		// A null result is taken to mean no row exists for this object, type and document number.
		String sSerialNo = sqlca.getString("SELECT SerialNo FROM EDOC_PRINT where "+
				"ObjectNo='"+escapeSql(objectno)+"' and ObjectType='"+escapeSql(objecttype)+"' and EDocNo='"+escapeSql(edocno)+"'");
		if(sSerialNo == null)
		{
			// A new key for EDOC_PRINT.SERIALNO comes from DBKeyHelp.
			sSerialNo = DBKeyHelp.getSerialNo("EDOC_PRINT","SERIALNO",sqlca);
			// contentlength, inputorg and inputuser are inserted empty; FileName and FullPath are
			// set by the caller's later update.
			sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser)values("+
				"'"+escapeSql(sSerialNo)+"','"+escapeSql(objectno)+"','"+escapeSql(objecttype)+"','"+escapeSql(edocno)+"','application/msword','','"+StringFunction.getTodayNow()+"','','')" );
		}
		
		return sSerialNo;
	}
	/**
	 * 盖印时所需插入     EDOC_STAMPER 表数值
	 * @param sqlca
	 * @param objecttype
	 * @param objectno
	 * @param sContractSerialNo
	 * @param sContractObjectType
	 * @return
	 * @throws Exception
	 */
	public String initStamperDocument(Transaction sqlca,String objecttype,String objectno,String sContractSerialNo,
			String sContractObjectType) throws Exception{
		//借款合同 编号
		String sStamperNo = "010";
		// sStamperNo is fixed at "010", so both the lookup and the insert use EDocNo '010'.
		String sSerialNo = sqlca.getString("SELECT SerialNo from EDOC_STAMPER where ObjectNo = '"+escapeSql(objectno)+"'"+
				" and ObjectType = '"+escapeSql(objecttype)+"' and EDocNo = '"+sStamperNo+"'");
		if(sSerialNo == null)
		{
			// The new serial is drawn with the EDOC_PRINT key settings, although the row is
			// inserted into EDOC_STAMPER.
			sSerialNo = DBKeyHelp.getSerialNo("EDOC_PRINT","SerialNo",sqlca);
			sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE)"+
					" values('"+escapeSql(sSerialNo)+"','"+escapeSql(objectno)+"','"+escapeSql(objecttype)+"','"+sStamperNo+"','"+escapeSql(sContractSerialNo)+"'"+
					",'"+escapeSql(sContractObjectType)+"')" );
		}
		
		return sSerialNo;
	}

	
	/**
	 * mkdirs also creates missing parent folders; a false return or an exception is ignored, so a
	 * folder that cannot be made only shows up when a document is written into it.
	 */
	public void initFilePath(String sBasePath){
		File dFile = null;
		try
		{
			dFile = new File(sBasePath);		
			if(!dFile.exists()){
				dFile.mkdirs();
			} 
		}catch(Exception e){ }
	}

	/**
	 * 校验文件名解析后仍位于指定目录之内
	 * @param sBasePath
	 * @param sFileName
	 * @throws Exception
	 */
	private static void checkInsideFolder(String sBasePath, String sFileName) throws Exception{
		// Canonical paths resolve ".." and symbolic links: base /data/WordData with name ../x.doc
		// resolves to /data/x.doc, which lacks the prefix and throws.
		String sBase = new File(sBasePath).getCanonicalPath();
		String sTarget = new File(sBasePath, sFileName).getCanonicalPath();
		// The trailing separator stops a sibling such as /data/WordDataX from passing the prefix
		// test.
		String sPrefix = sBase.endsWith(File.separator) ? sBase : sBase + File.separator;
		if(!sTarget.startsWith(sPrefix)){
			throw new Exception("文件名无效："+sFileName);
		}
	}

	/**
	 * 转义 SQL 字符串常量中的单引号
	 * @param sValue
	 * @return
	 */
	private static String escapeSql(String sValue){
		// Null is passed through and becomes "null" when concatenated; O'Neil becomes O''Neil.
		if(sValue == null) return null;
		return sValue.replace("'", "''");
	}
}

/*
 * Helpers that generate contract and stamp Word files with EDocument and register them in
 * edoc_print and EDOC_STAMPER; run itself only returns "1". creditSingerContract renders a
 * contract document into FileSavePath/WordData, inserts a new edoc_print row with status 1, and
 * stores the file name, path and page count on it. createSingerStamper renders a stamp file from a
 * template named after fileName into StamperData. It then inserts a new EDOC_STAMPER row and fills
 * it with file data, seal settings from code_library and the caller's request fields.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.script.ScriptObject;

import java.io.File;
import java.util.HashMap;

public class DataCopyContractWordDDPAChannel extends Bizlet {

	private String sContractSerialNo = "";
	/**
	 * Static, so shared by every instance of this class in the JVM.
	 */
	private static String[][] sEdocArr = null;
	private static String FileSavePath = "";
	
	private String sEitherStamperDocName = "";
	private String sEitherStamperXmlName = "";
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		return "1";
	}
	
	public void creditSingerContract(String FileSavePath,String fileName, String sTemplatePath, String sXmlTemPath, 
			String sSerialNo, Transaction Sqlca, String sObjectType, int serverPageCount ,String isGuarantyAdd) throws Exception {
		
		String sWordDataFilePath = FileSavePath + "/WordData/";
		initFilePath(sWordDataFilePath);
		String sStamperDataFilePath = "";
		String sOutFName = "";
		String sOutDName = "";
		String[] sNewFilePath = null;// 文件路径数组
		String[] sStamperFilePath = null;// 盖章文件路径数组
		String sTempSerialNoTemp = "";// 文档临时流水号

		String sEdocNo = "";
		String[] sEdocArray = null;// 文档类型数组
		String sObjectNo = sSerialNo;// 合同流水号

		if(!"".equals(fileName))
		{
			// The document number is the text before the first underscore, e.g. 030_Loan.doc gives
			// 030; a name without an underscore yields the whole name.
			String[] fileNameParts = fileName.split("_");
			sEdocNo = fileNameParts[0];
		}
		
		if(!"".equals(fileName))
		{
			// Drops the last four characters, the extension, so 030_Loan.doc becomes 030_Loan and
			// the outputs are <serial>030_Loan.doc and .xml; a non-empty name shorter than four
			// characters throws StringIndexOutOfBoundsException.
			fileName = fileName.substring(0, fileName.length() - 4);
		}

		EDocument Edoc = new EDocument(sTemplatePath, sXmlTemPath);

		sOutFName = sSerialNo + fileName + ".doc";
		sOutDName = sSerialNo + fileName + ".xml";

		if (Sqlca != null) {
			HashMap sMap = new HashMap();
			sMap.put("SerialNo", sSerialNo);
			// GuarantyAdd is passed to the template data alongside the serial number.
			sMap.put("GuarantyAdd",isGuarantyAdd);
			Edoc.saveData(sWordDataFilePath + sOutDName, sMap, Sqlca);
			Edoc.saveDoc(sWordDataFilePath + sOutFName, sMap, Sqlca);
		}

		// initEDocument here inserts on every call, so rerunning for the same contract adds
		// another edoc_print row.
		sTempSerialNoTemp = initEDocument(Sqlca, sObjectType,
				sObjectNo, sEdocNo);// 业务类型，申请号，文档编号

		// 更新文件信息
		Sqlca.executeSQL("update edoc_print set FileName = " + "'" + escapeLiteral(sOutFName)
				+ "' " + ",FullPath=" + "'" + escapeLiteral(sWordDataFilePath + sOutFName)
				+ "',PrintCount='" + serverPageCount + "' where serialNo = "
				+ "'" + escapeLiteral(sTempSerialNoTemp) + "'");
	}

	private void createMainEdoc(Transaction Sqlca, String sObjectType,
			String sObjectNo, ScriptObject ScriptContext, ASUser CurUser)
			throws Exception {
		createSingerStamperByEdocNo(Sqlca, sObjectType, sObjectNo,
				ScriptContext, CurUser);
	}
	
	private void createSingerEdocByEdocNo(Transaction Sqlca,
			String sObjectNo, // 合同号
			String sEdocNo, // 文档类型号
			ASUser CurUser) throws Exception {
	}

	private void createSingerStamperByEdocNo(Transaction Sqlca, String sObjectType,
			String sObjectNo, ScriptObject ScriptContext, ASUser CurUser)
			throws Exception {

	}

	public String[] getEdocDef(String[][] edocType, String sEdocType) {
		String TempEdocType[] = { "", "", "", "" };
		for (int i = 0; i < edocType.length; i++)// 取回合同需要的汇总文档类型
		{
			// Matches on the first column and returns the first matching row; no match gives four
			// empty strings.
			if (edocType[i][0].equals(sEdocType)) {
				TempEdocType = edocType[i];
				break;
			}
		}
		return TempEdocType;
	}
	
	public String initEDocument(Transaction Sqlca, String sObjectType,
			String sObjectNo, String sEDocNo) throws Exception {
		String sTempSerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO",
				Sqlca);
		Sqlca
				.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,"
						+ "contentlength,inputtime,inputorg,inputuser,Status)"
						+ "values('"
						+ escapeLiteral(sTempSerialNo)
						+ "','"
						+ escapeLiteral(sObjectNo)
						+ "','"
						+ escapeLiteral(sObjectType)
						+ "','"
						+ escapeLiteral(sEDocNo)
						+ "','application/msword','','"
						+ StringFunction.getTodayNow()
						+ "','','','1')");
		return sTempSerialNo;
	}
	
	public String initStamperDocument(Transaction Sqlca, String sTempSerialNo,
			String sEDocNo, String sObjectNo, String sObjectType)
			throws Exception {
		String sStamperEDocNo = "010";// 盖章文档暂时只有首份

		// sql 增加信贷
		String sData = DBFunction.getSerialNo("EDOC_STAMPER", "SerialNo", Sqlca);
		Sqlca
				.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) values('"
						+ escapeLiteral(sData)
						+ "','"
						+ escapeLiteral(sEDocNo)
						+ "','"
						+ escapeLiteral(sTempSerialNo)
						+ "','"
						+ sStamperEDocNo
						+ "','"
						+ escapeLiteral(sObjectNo)
						+ "','"
						+ escapeLiteral(sObjectType)
						+ "','1')");
		return sData;
	}
	
	public void initFilePath(String scurPartPathStr) {
		File oFile = null;
		try {
			oFile = new File(scurPartPathStr);
			if (!oFile.exists())
				oFile.mkdirs();
		} catch (Exception e) {

		}
	}

	//保存盖章文档信息
	public void createSingerStamper(String sObjectNo,String relativeObjectType,String FileSavePath,String fileName, 
			Transaction Sqlca, String cfsTitle, int cfsSealCopys,ASUser CurUser, 
			String cfsPrinterId,String sStampId,int iSealCount,String cfsTempPartid,
			String cfsProposerManager,String sSealOrg,String sPrintType,String stampName)
			throws Exception {
		
		File oFile = null;	
		String sStamperDataFilePath = "";
		
		String sStamperName = sObjectNo+fileName + ".xml";
		String sStamperDocName = sObjectNo+fileName + ".doc";

		// 盖章模板
		String sXmlTemPath = FileSavePath + "/Template/EStamper/" + fileName+ ".doc";
		String sTemplatePath = FileSavePath + "/Template/EStamper/" + fileName+ ".xml";
		EDocument Edoc = new EDocument(sXmlTemPath, sTemplatePath);// 定义一个EDocument类

		// 盖章文件生成
		sStamperDataFilePath = FileSavePath + "/StamperData/";
		initFilePath(sStamperDataFilePath);

		// Template data: the contract number, the seal count as text and the guaranty ID taken
		// from cfsTempPartid.
		HashMap sEDocDataMap = new HashMap();
		sEDocDataMap.put("SerialNo", sObjectNo);
		sEDocDataMap.put("Count",String.valueOf(iSealCount));
		sEDocDataMap.put("GuarantyID", cfsTempPartid);
		if (Sqlca != null) {
			// xml
			Edoc.saveData(sStamperDataFilePath + sStamperName, sEDocDataMap,
					Sqlca);
			Edoc.saveDoc(sStamperDataFilePath + sStamperDocName, sEDocDataMap,
					Sqlca);
		}
		
		// 盖章文档类，关联
		String sStamperCurPartSerialNo = initStamperDocument(Sqlca,
				"", "030", sObjectNo, relativeObjectType);

		// 更新盖章文件信息
		oFile = new File(sStamperDataFilePath + sStamperDocName);
		// Is 0 if the .doc file was not written.
		long fSize_Stamper = oFile.length();

        System.out.println("---------------------------------\u93cc\u30e6\u58d8\u9357\u626e\u73f7\u7eef\u8364\u7cba\u9428\u52ec\u0101\u93c9\u57ae\u5f7f-----------------------------------------");
		String tempStampId = "";
		String tempSealDesc = "";
		// The seal template ID and description come from the first InitializeStamper code row
		// whose Attribute1 equals fileName, limited by Oracle's rownum = 1; missing values become
		// "".
		tempStampId = Sqlca
				.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' "
						+ "and Attribute1 = '" + escapeLiteral(fileName) + "' and rownum = 1 ");
		tempSealDesc = Sqlca
				.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' "
						+ "and Attribute1 = '" + escapeLiteral(fileName) + "' and rownum = 1 ");
		if (tempStampId == null)
			tempStampId = "";
		if (tempSealDesc == null)
			tempSealDesc = "";
		// Writes the file details, title, seal and printer request fields and the current user's
		// org and ID onto the row just inserted; the numeric size and copy count go in as quoted
		// text.
		Sqlca
				.executeSQL("Update EDOC_STAMPER set FullPath='"
						+ escapeLiteral(sStamperDataFilePath
						+ sStamperDocName)
						+ "',"
						+ "ContentType='application/msword',ContentLength='"
						+ fSize_Stamper
						+ "',"
						+ "FileName='"
						+ escapeLiteral(sStamperDocName)
						+ "',"
						+ "CFS_TITLE='"
						+ escapeLiteral(cfsTitle)
						+ "',"
						+ "CustomerName='"
						+ escapeLiteral(sSealOrg)
						+ "',"
						+ "CFS_COMMENT='"
						+ escapeLiteral(sSealOrg)
						+ "',"
						+ "CFS_TEMPLATE_ID='"
						+ escapeLiteral(tempStampId)
						+ "',"
						+ "CFS_SEAL_DESC='"
						+ escapeLiteral(tempSealDesc)
						+ "',"
						+ "ArtificialNo='"
						+ escapeLiteral(sObjectNo)
						+ "',"
						+ "Cfs_Seal_Copys='"
						+ cfsSealCopys
						+ "',"
						+ "InputTime='"
						+ escapeLiteral(StringFunction.getToday())
						+ "',InputOrg='"
						+ escapeLiteral(CurUser.OrgID)
						+ "',"
						+ "REQ_STAMP_NAME='"
						+ escapeLiteral(stampName)
						+ "',"
						+ "REQ_PRINTER_ID='"
						+ escapeLiteral(cfsPrinterId)
						+ "',"
						+ "REQ_STAMP_ID='"
						+ escapeLiteral(sStampId)
						+ "',"
						+ "CFS_PROPOSER_MANAGER='"
						+ escapeLiteral(cfsProposerManager)
						+ "',"
						+ "REQ_PRINT_TYPE='"
						+ escapeLiteral(sPrintType)
						+ "',"
						+ "InputUser='"
						+ escapeLiteral(CurUser.UserID)
						+ "'"
						+ " where SerialNo='"
						+ escapeLiteral(sStamperCurPartSerialNo)
						+ "'");

	}

	/**
	 * String.valueOf turns null into the text "null", and each single quote is doubled for use
	 * inside a quoted SQL literal.
	 */
	private static String escapeLiteral(String value) {
		return String.valueOf(value).replace("'", "''");
	}

}

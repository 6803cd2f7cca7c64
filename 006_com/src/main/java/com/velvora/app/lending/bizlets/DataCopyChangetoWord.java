/*
 * Builds the Word files for a loan contract and records them in the document tables. run reads the
 * contract's business type and customer name, loads the product's document definitions, and
 * requires definitions of type 010 and 011 that carry a template path, throwing otherwise. For 010
 * it writes a data XML and a .doc under FileSavePath/WordData, then a stamp file from the fixed
 * Stamper template under StamperData. Each file is linked to an edoc_print or EDOC_STAMPER row
 * through initEDocument and initStamperDocument. The 011 document follows the same edoc_print
 * path, and run returns "1".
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

import java.io.File;
import java.util.HashMap;

public class DataCopyChangetoWord extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sUserID = (String) this.getAttribute("UserID");
		// The current deduction date from ploan_setup; a null from either source becomes "" so
		// later string use does not fail.
		String sToday = Sqlca.getString("Select CurDeductDate From ploan_setup");
		if (sUserID == null)
			sUserID = "";
		if (sToday == null)
			sToday = "";

		String sApplySerialNo = (String) this.getAttribute("ApplySerialNo");
		String sObjectNo = (String) this.getAttribute("ContractSerialNo");
		// Object type stored with each edoc_print row written here and used to filter
		// business_applicant, so rows created here are found again on the next run.
		String sObjectType = "CBContractApply";

		if (sApplySerialNo == null)
			sApplySerialNo = "";
		if (sObjectNo == null)
			sObjectNo = "";

		String sGuarantyArray = "";
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		String sBusinessType = "";
		String sCustomerName = "";
		String[] sFilePath = { "", "", "", "" };
		String[] sStamperFilePath = { "", "", "", "" };

		// 取合同信息
		ASResultSet rs = Sqlca.getASResultSet("select * from business_contract where serialno = '" + escapeLiteral(sObjectNo) + "'");

		// If several contract rows share the serial number, the last row read wins; if none match,
		// both values stay "" and the document lookup below finds no definitions.
		while (rs.next()) {
			sBusinessType = DataConvert.toString(rs.getString("BusinessType"));
			sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
		}

		rs.getStatement().close();

		// All output lives under the configured FileSavePath; the two data folders are created
		// first so the EDocument saves below have a directory to write into.
		String sFilePre = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		String sStamperTemplatePath = sFilePre + "/Template/EStamper/Stamper.doc";
		String sStamperXmlTemplatePath = sFilePre + "/Template/EStamper/Stamper.xml";
		String sWordDataFilePath = sFilePre + "/WordData/";
		initFilePath(sWordDataFilePath);
		String sStamperDataFilePath = sFilePre + "/StamperData/";
		initFilePath(sStamperDataFilePath);

		String sStamperName = "";
		String sStamperSerialNo = null;
		String sStamperCurPartSerialNo = null;
		String sNextCurPartPath = null;
		String sCurPartFullPathStr = "";
		String sCurPartFileNameStr = "";
		String sCurPartPathStr = "";
		File oFile = null;

		// 查询各子文档EdocNo
		String[][] edocdef = {};
		// Each row holds edocno, edoctype, fullpathfmt and fullpathdef in that order; getEdocDef
		// matches on the edoctype column, and indexes 2 and 3 are passed to EDocument as its two
		// template paths.
		edocdef = Sqlca.getStringMatrix("select  pe.edocno,ed.edoctype,ed.fullpathfmt,ed.fullpathdef from product_edoc pe,edoc_define ed   where pe.edocno=ed.edocno and  businesstype='"+escapeLiteral(sBusinessType)+"'");
		// 010合同固定条款
		String[] sEdocArray10 = getEdocDef(edocdef, "010");
		// 011合同变动条款 按合同填写的修改结果 系统自动生成word
		String[] sEdocArray11 = getEdocDef(edocdef, "011");

		
		// getEdocDef returns four empty strings when no row matches, so a missing definition is
		// caught by the "" test as well as by the null test.
		if (sEdocArray10[2] == null || sEdocArray10[2].equals(""))
		{
			throw new Exception("此产品没有定义 固定条款模板");
		}
		
		if (sEdocArray11[2] == null || sEdocArray11[2].equals(""))
		{
			throw new Exception("此产品没有 定义变动条款模板");
		}
		else
		{
			EDocument Edoc = null;
			String sOutFName = "";
			String sOutDName = "";
			
			String sTempSerialNo = "";
			//////// 输出生成合同 001
			Edoc = new EDocument(sEdocArray10[2], sEdocArray10[3]);
			// Output names join the document number and contract number, e.g. edocno 1001 and
			// contract HT01 give 1001_HT01.doc and 1001_HT01.xml.
			sOutFName = sEdocArray10[0] + "_" + sObjectNo + ".doc";
			sOutDName = sEdocArray10[0] + "_" + sObjectNo + ".xml";
			if (Sqlca != null) {
				HashMap sMap = new HashMap();
				sMap.put("SerialNo", sObjectNo);
				// The data XML is saved before the document, both driven by a map holding only the
				// contract serial number.
				Edoc.saveData(sWordDataFilePath + sOutDName, sMap, Sqlca);
				Edoc.saveDoc(sWordDataFilePath + sOutFName, sMap, Sqlca);
			}
			// initEDocument returns the existing edoc_print serial for this contract and document
			// number, or inserts a new row, so reruns overwrite the same row's FileName and
			// FullPath.
			sTempSerialNo = initEDocument(Sqlca, sObjectType, sObjectNo, sEdocArray10[0]);
			Sqlca.executeSQL("update edoc_print set FileName = " + "'" + escapeLiteral(sOutFName) + "' " + ",FullPath=" + "'" + escapeLiteral(sWordDataFilePath + sOutFName) + "'" + " where serialNo = " + "'" + escapeLiteral(sTempSerialNo) + "'");

			System.out.println("OutFName=" + sOutFName);

			// 生成盖章文件名（合同号）
			sStamperName = sObjectNo + ".xml";
			// Appending ".xml" and then cutting the last four characters leaves the contract
			// number itself, e.g. HT01.xml becomes HT01; the stamp files are then HT01.xml and
			// HT01.doc.
			sStamperName = sStamperName.substring(0, sStamperName.length() - 4);

			Edoc = new EDocument(sStamperTemplatePath, sStamperXmlTemplatePath);
			
			//生成盖章文件
			String temp = "";
			// Data for the stamp template: a document name with two leading spaces, the customer
			// name and the contract number.
			HashMap sEDocDataMap = new HashMap();
			temp = "  " + "借款合同";
			sEDocDataMap.put("EDocName", temp);
			sEDocDataMap.put("CustomerName", sCustomerName);
			sEDocDataMap.put("ContractID", sObjectNo);
			if (Sqlca != null) {
				Edoc.saveData(sStamperDataFilePath + sStamperName + ".xml", sEDocDataMap, Sqlca);
				Edoc.saveDoc(sStamperDataFilePath + sStamperName + ".doc", sEDocDataMap, Sqlca);
			}

			// initStamperDocument（初始化盖章文件）
			sStamperCurPartSerialNo = initStamperDocument(Sqlca, sTempSerialNo, sEdocArray10[0], sObjectNo, sObjectType);
			// 更新盖章文件信息
			String type = "application/msword";
			sStamperName = sObjectNo + ".doc";
			oFile = new File(sStamperDataFilePath + sStamperName);
			// File.length returns 0 when the file does not exist, so a stamp file that was not
			// written is stored with length 0 rather than raising an error.
			long fSize_Stamper = oFile.length();
			sStamperFilePath[0] = sStamperDataFilePath + sStamperName;
			sStamperFilePath[1] = type;
			sStamperFilePath[2] = fSize_Stamper + "";
			sStamperFilePath[3] = sStamperName;
			// Stores the stamp file's path, content type, size as text and name, plus a fixed
			// title and template ID, org '1', today's date and the user, on the row returned by
			// initStamperDocument.
			Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='" + escapeLiteral(sStamperFilePath[0]) + "'," + "ContentType='" + escapeLiteral(sStamperFilePath[1]) + "',ContentLength='" + escapeLiteral(sStamperFilePath[2]) + "'," + "FileName='" + escapeLiteral(sStamperFilePath[3]) + "',"
					+ "CFS_TITLE='借款合同',CustomerName='" + escapeLiteral(sCustomerName) + "'," + "CFS_COMMENT='" + escapeLiteral(sCustomerName) + "',CFS_TEMPLATE_ID='B000101188',ArtificialNo=''," + "InputTime='" + escapeLiteral(StringFunction.getToday()) + "',InputOrg='1',InputUser='" + escapeLiteral(sUserID) + "'" + " where SerialNo='" + escapeLiteral(sStamperCurPartSerialNo)
							+ "'");

			// The 011 variable-terms document repeats the 010 steps with its own templates, names
			// and edoc_print row, but gets no stamp file.
			EDocument Edoc11 = new EDocument(sEdocArray11[2], sEdocArray11[3]);
			String sOutFName11 = "";
			String sOutDName11 = "";

			String sTempSerialNo11 = "";
			//////// 输出生成合同变动条款
			sOutFName11 = sEdocArray11[0] + "_" + sObjectNo + ".doc";
			sOutDName11 = sEdocArray11[0] + "_" + sObjectNo + ".xml";
			if (Sqlca != null) {
				HashMap sMap11 = new HashMap();
				sMap11.put("SerialNo", sObjectNo);
				Edoc11.saveData(sWordDataFilePath + sOutDName11, sMap11, Sqlca);
				Edoc11.saveDoc(sWordDataFilePath + sOutFName11, sMap11, Sqlca);
			}
			sTempSerialNo11 = initEDocument(Sqlca, sObjectType, sObjectNo, sEdocArray11[0]);
			Sqlca.executeSQL("update edoc_print set FileName = " + "'" + escapeLiteral(sOutFName11) + "' " + ",FullPath=" + "'" + escapeLiteral(sWordDataFilePath + sOutFName11) + "'" + " where serialNo = " + "'" + escapeLiteral(sTempSerialNo11) + "'");
			System.out.println("OutFName=" + sOutFName11);

			sEdocArray10 = getEdocDef(edocdef, "010");
			sEdocArray11 = getEdocDef(edocdef, "011");
	
			ASResultSet rs1 = Sqlca.getASResultSet("select applicantid,applicantname from business_applicant where objectno = '" + escapeLiteral(sObjectNo) + "' " + " and objecttype = '" + escapeLiteral(sObjectType) + "'  and applicanttype= '020' ");
			while (rs1.next()) {
				String sApplicantID = DataConvert.toString(rs1.getString("applicantid"));
				String sApplicantName = DataConvert.toString(rs1.getString("applicantname"));
			}
			rs1.getStatement().close();
			
			String[] sEdocArray50 = null;// 文档类型数组
			String[] sEdocArray51 = null;// 文档类型数组

			sEdocArray50 = getEdocDef(edocdef, "050");
			sEdocArray51 = getEdocDef(edocdef, "051");
		
			// 查询共同借款人信息
			ASResultSet rs7 = Sqlca.getASResultSet("select applicantid,applicantname from business_applicant where objectno = '" + escapeLiteral(sObjectNo) + "' " + " and objecttype = '" + escapeLiteral(sObjectType) + "'  and applicanttype= '030' ");
			while (rs7.next()) {
				String sCoborrowerID = DataConvert.toString(rs7.getString("applicantid"));
				String sCoborrowerName = DataConvert.toString(rs7.getString("applicantname"));
			}
			rs7.getStatement().close();
			
			String[] sEdocArray40 = null;// 文档类型数组
			String[] sEdocArray41 = null;// 文档类型数组
			sEdocArray40 = getEdocDef(edocdef, "040");
			sEdocArray41 = getEdocDef(edocdef, "041");
			String sSql11 = "select sysdate from dual";
			ASResultSet rs11 = Sqlca.getASResultSet(sSql11);
			while (rs11.next()) {
			}
			rs11.getStatement().close();
			
			String[] sEdocArray20 = null;// 文档类型数组
			String[] sEdocArray21 = null;// 文档类型数组
			sEdocArray20 = getEdocDef(edocdef, "020");
			sEdocArray21 = getEdocDef(edocdef, "021");
			
			String sSql13 = "select sysdate from dual";

			ASResultSet rs13 = Sqlca.getASResultSet(sSql13);
			rs13.next();
			rs13.getStatement().close();
			
			String[] sEdocArray30 = null;// 文档类型数组
			String[] sEdocArray31 = null;// 文档类型数组
			sEdocArray30 = getEdocDef(edocdef, "030");
			sEdocArray31 = getEdocDef(edocdef, "031");
			String sSql15 = "select sysdate from dual";

			ASResultSet rs15 = Sqlca.getASResultSet(sSql15);
			rs15.next();
			rs15.getStatement().close();
			// Reached only after both documents are written and registered; any failure before
			// this point propagates as an exception.
			return "1";
		}
	}

	/**
	 * Linear scan returning the first row whose second column equals sEdocType; the returned array
	 * is the matrix row itself, not a copy. Example: type "011" with no matching row yields
	 * {"","","",""}.
	 */
	public String[] getEdocDef(String[][] edocType, String sEdocType) {
		String TempEdocType[] = { "", "", "", "" };
		for (int i = 0; i < edocType.length; i++) {
			if (edocType[i][1].equals(sEdocType)) {
				TempEdocType = edocType[i];
				break;
			}
		}
		return TempEdocType;
	}

	/**
	 * Looks up an edoc_print row by object number, object type and document number; only when none
	 * exists does it draw a new serial and insert a row with content type application/msword and
	 * the current timestamp.
	 */
	public String initEDocument(Transaction Sqlca, String sObjectType, String sObjectNo, String sEDocNo) throws Exception {
		String sTempSerialNo = Sqlca.getString("SELECT SerialNo FROM EDOC_PRINT where ObjectNo='" + escapeLiteral(sObjectNo) + "' and ObjectType='" + escapeLiteral(sObjectType) + "' and EDocNo='" + escapeLiteral(sEDocNo) + "'");
		if (sTempSerialNo == null) {
			sTempSerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO", Sqlca);
			Sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser)" + "values('" + escapeLiteral(sTempSerialNo) + "','" + escapeLiteral(sObjectNo) + "','" + escapeLiteral(sObjectType) + "','" + escapeLiteral(sEDocNo) + "','application/msword','','" + escapeLiteral(StringFunction.getTodayNow()) + "','','')");
		}
		return sTempSerialNo;
	}

	/**
	 * Looks up a stamp row whose ObjectNo holds the document number, ObjectType holds the
	 * edoc_print serial and EDocNo is "010"; if none exists it inserts one, taking the new serial
	 * from the EDOC_PRINT sequence and storing the contract number and type as the relative
	 * object.
	 */
	public String initStamperDocument(Transaction Sqlca, String sTempSerialNo, String sEDocNo, String sObjectNo, String sObjectType) throws Exception {
		String sTempSerialNo2 = "";
		String sStamperEDocNo = "010";

		String sql = "SELECT SerialNo from EDOC_STAMPER where ObjectNo = '" + escapeLiteral(sEDocNo) + "' and ObjectType = '" + escapeLiteral(sTempSerialNo) + "' and EDocNo = '" + sStamperEDocNo + "'";
		sTempSerialNo2 = Sqlca.getString(sql);
		if (sTempSerialNo2 == null) {
			sTempSerialNo2 = DBFunction.getSerialNo("EDOC_PRINT", "SerialNo", Sqlca);
			sql = "insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE) values('" + escapeLiteral(sTempSerialNo2) + "','" + escapeLiteral(sEDocNo) + "','" + escapeLiteral(sTempSerialNo) + "','" + sStamperEDocNo + "','" + escapeLiteral(sObjectNo) + "','" + escapeLiteral(sObjectType) + "')";
			Sqlca.executeSQL(sql);
		}
		return sTempSerialNo2;
	}

	// 判断盖章文件路径是否存在，不存则创建。
	public void initFilePath(String scurPartPathStr) {
		File oFile = null;
		try {
			// Creates the folder together with any missing parents; exceptions are swallowed, so
			// this method never throws.
			oFile = new File(scurPartPathStr);
			if (!oFile.exists())
				oFile.mkdirs();
		} catch (Exception e) {

		}
	}

	// 将文本转为SQL字符串字面量内容（单引号成对）
	private static String escapeLiteral(String value) {
		// String.valueOf turns null into the text "null"; e.g. O'Neil becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
}

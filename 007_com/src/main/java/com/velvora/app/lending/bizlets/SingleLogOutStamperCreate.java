/*
 * Builds stamp pages for releasing one collateral item from an outbound list. run reads the
 * request attributes and resolves a storage root. It then looks up the collateral's area and
 * contract, and calls createSingerStamper once for every template row that matches in
 * code_library. createSingerStamper fills the template through EDocument into a StamperData
 * folder, inserts an EDOC_STAMPER row through initStamperDocument, and then updates that same row
 * with file and seal details. All SQL is built by concatenation, with values passed through
 * escapeSqlLiteral, and every read and write uses the caller's Transaction.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.util.HashMap;

//单个出库清单解押模版印章印章生成
public class SingleLogOutStamperCreate extends Bizlet {
	/**
	 * Returns the GuarantyID attribute, or an empty string when it was absent; the serial numbers
	 * of the stamp rows it creates are not returned.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取输入参数
		String sOwnerName =  (String)this.getAttribute("OwnerName");//所有权人
		String sCustomerName =  (String)this.getAttribute("CustomerName");//借款人
		String sGuarantyName =  (String)this.getAttribute("GuarantyName");//抵押物名称
		String sRightID =  (String)this.getAttribute("RightID");//权证编号
		String sGuarantyID =  (String)this.getAttribute("GuarantyID");//抵押物编号
		String sInputDate =  (String)this.getAttribute("InputDate");//出库登记日期
		// InputUserID is not defaulted like the others, so a missing value reaches ASUser.getUser
		// as null.
		String sInputUserID =  (String)this.getAttribute("InputUserID");//登记人
		String sItemNo =  (String)this.getAttribute("ItemNo");//模板编号
		// GuarantyNo is what the template shows in its GuarantyID field, while GuarantyID drives
		// the lookups, file names and ArtificialNo.
		String sGuarantyNo =  (String)this.getAttribute("GuarantyNo");//抵押物编号
		
		//空值默认为空串
		if(sOwnerName ==null) sOwnerName = "";
		if(sCustomerName ==null) sCustomerName = "";
		if(sGuarantyName ==null) sGuarantyName = "";
		if(sRightID ==null) sRightID = "";
		if(sGuarantyID ==null) sGuarantyID = "";
		if(sInputDate ==null) sInputDate = "";
		if(sItemNo ==null) sItemNo = "";
		if(sGuarantyNo ==null) sGuarantyNo = "";
		
		//将变量中的@换成，
		sOwnerName = sOwnerName.replaceAll("@", ",");
		sCustomerName = sCustomerName.replaceAll("@", ",");
		sGuarantyName = sGuarantyName.replaceAll("@", ",");
		sGuarantyNo = sGuarantyNo.replaceAll("@", ",");
		sRightID = sRightID.replaceAll("@", ",");
		
		String sContractObjectType = "LogOutList";//印章表关联对象类型
		//设置文件存放路径
		Configure CurConfig = Configure.getInstance();
		// The configured FileSavePath wins, Edoc.FilePath is the fallback, and if both are empty
		// the run stops before any file or row is written.
		String FileSavePath = CurConfig.getConfigure("FileSavePath");
		if (FileSavePath == null || "".equals(FileSavePath) || FileSavePath.length() == 0) {
			FileSavePath = EnvTools.getProperty("Edoc.FilePath");
		}
		if (FileSavePath == null || "".equals(FileSavePath) || FileSavePath.length() == 0) {
			throw new Exception("未获取到文件保存路径");
		}
		
		ASUser CurUser = ASUser.getUser(sInputUserID,Sqlca);//登记用户
		ASResultSet rs = null;
		String sFileName="";//印章模板
		String StamperTitleName="";//印章名称
		String sPageCount="";//盖章页数
		String sAddress="";//用印部门
		String sSealType="2";//印章类型
		String sStamperName="";//用章人
		String sPrinterID="";//印章机编号
		String AreaCode="";//区域代码
		
		
		//获取抵押物对应的分行号
		AreaCode = Sqlca.getString("select GuarantyArea from Guaranty_Info where GuarantyID = '"+escapeSqlLiteral(sGuarantyID)+"'");
		if(AreaCode == null){ AreaCode="";}
		if(!"".equals(AreaCode)&&AreaCode.length()>4){AreaCode=AreaCode.substring(0, 4);}
		
		//获取抵押物对应的合同号
		String sSerialNo = Sqlca.getString("Select BC.SerialNo from Business_Contract BC,Guaranty_Relative GR where BC.SerialNo = GR.ObjectNo and GR.GuarantyID = '"+escapeSqlLiteral(sGuarantyID)+"'");
		if(sSerialNo ==null){sSerialNo="";};
		// The stack trace is printed, then the same exception is rethrown so the caller still sees
		// the failure.
		try {
			if("".equals(sSerialNo))
			{
				throw new Exception("未找到抵押物对应的合同号！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
			
		}
		
		//取得模版。
		String sSql1=" select ItemDescribe,ItemAttribute,RelativeCode,Attribute1,Attribute2,Attribute3,Attribute4 from code_library where "+
				     " codeNo = 'SingleStamperCreate' and ItemNo like '"+escapeSqlLiteral(sItemNo)+"%' and isInuse = '1' and Attribute7 like '"+escapeSqlLiteral(AreaCode)+"%'" ;
		rs = Sqlca.getResultSet(sSql1);
		while (rs.next()) 
		{
			sFileName = rs.getString("ItemDescribe");//印章模板
			sPageCount = rs.getString("ItemAttribute");//盖章页数
			StamperTitleName = rs.getString("RelativeCode");	//印章名称
			sStamperName = rs.getString("Attribute1");			//用章人
			sAddress = rs.getString("Attribute2");			//用印部门
			sSealType = rs.getString("Attribute3");			//印章类型
			sPrinterID = rs.getString("Attribute4");			//取印章机编号
			
			// 数据非空判断
			if (sFileName == null){ sFileName = "";}
			// A null page count becomes 0, but any non-numeric text, including surrounding spaces,
			// makes parseInt throw.
			if (sPageCount == null) {sPageCount = "0";}
			if (StamperTitleName == null) {StamperTitleName = "";	}
			if (sStamperName == null){ sStamperName = "";}
			if (sAddress == null){ sAddress = "";}
			// The initial seal type "2" is overwritten by each row, so a null column gives an
			// empty string, not "2".
			if (sSealType == null){ sSealType = "";}
			int sTempPageCount = Integer.parseInt(sPageCount);//盖章页数
			
			if (sCustomerName == null) sCustomerName = "";
			if (sPrinterID == null) sPrinterID = "";
			
			System.out.println("---------------------------------生成签章页-----------------------------------------");
			
			
			//生成签章
			createSingerStamper(sContractObjectType, FileSavePath, sFileName, Sqlca, 
					StamperTitleName, sTempPageCount, CurUser, 
					sPrinterID, sAddress, sCustomerName, sSealType, sStamperName, sGuarantyID,sGuarantyNo,sOwnerName,sGuarantyName,sRightID,sInputDate,sSerialNo);
		}
		
		// The statement is closed only after every matching row has been processed.
		rs.getStatement().close();
		
		
		
		return sGuarantyID;
	}
	
	
	
	
	
	/**
	 * 生存印章页
	 * @param sObjectType		印章表关联对象类型
	 * @param FileSavePath		文件保存路径
	 * @param sFileName			模板名称
	 * @param Sqlca
	 * @param StamperTitleName	印章名称
	 * @param sPageCount		盖章页数
	 * @param CurUser			登记用户
	 * @param sPrinterID		印章机编号
	 * @param Address			用章部门
	 * @param CustomerName		借款人名称
	 * @param SealType			印章类型
	 * @param StamperName		用章人名称
	 * @param sSerialNo			合同号
	 * @return 印章表流水号
	 * @throws Exception
	 */
	public   String createSingerStamper(
			String sObjectType,
			String FileSavePath,
			String sFileName,
			Transaction Sqlca,
			String StamperTitleName,
			int sPageCount,
			ASUser CurUser,
			String sPrinterID,
			String Address,
			String CustomerName,
			String SealType,
			String StamperName,
			String sGuarantyID,
			String sGuarantyNo,
			String sOwnerName,
			String sGuarantyName,
			String sRightID,
			String sInputDate,
			String sSerialNo ) throws Exception{
		EDocument edoc = null;
		//文档链接
		String sOutDocName = "";
		String sOutXmlName = "";
		
		//设置印章页文档名称：抵押物编号+模板名称.doc（印章页模板名称与模板编码一致）
		sOutXmlName = sGuarantyID+sFileName+".xml";
		sOutDocName = sGuarantyID+sFileName + ".doc";
		
		//设置模板文档名称：文件保存路径+/Template/EStamper/印章页模板名称.doc（xml）
		String sStamperDocName = FileSavePath + "/Template/EStamper/"
				+ sFileName + ".doc";
		String sStamperXmlName = FileSavePath + "/Template/EStamper/"
				+ sFileName + ".xml";
		
		// The template pair is read from FileSavePath/Template/EStamper with the same base name
		// for the .doc and the .xml.
		edoc = new EDocument(sStamperDocName, sStamperXmlName);
		
		String sOutStamperFullPath = FileSavePath + "/StamperData/";
		// The output directory is created if missing; a failure there is only noticed when the
		// files are written.
		initFilePath(sOutStamperFullPath);// 初始化路径,没有则创建
		
		
		HashMap map = new HashMap();
		map.put("SerialNo", sSerialNo);
		map.put("GuarantyID", sGuarantyNo);
		map.put("CustomerName", CustomerName);
		map.put("OwnerName", sOwnerName);
		map.put("GuarantyName", sGuarantyName);
		map.put("RightID", sRightID);
		map.put("InputDate", sInputDate);
		
		// The data file is written first, then the document, both filled from the same map of
		// template fields.
		if (Sqlca !=null) {
			//根据模板更新印章页数据信息，生成印章页文档和对应数据文件
			edoc.saveData(sOutStamperFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutStamperFullPath + sOutDocName, map, Sqlca);
		}
		
		
		
		//插入印章表记录并获取流水号
		String sStamperSerialNo = initStamperDocument(Sqlca, "", "030",
				sGuarantyID, sObjectType);
		
		// File.length gives 0 for a file that does not exist, so ContentLength is 0 if no document
		// was written.
		File sOutDocNameFile = new File(sOutStamperFullPath + sOutDocName);
		long lFileLen = sOutDocNameFile.length();

		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		//用于存放模板编号
		String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + escapeSqlLiteral(sFileName) + "' and rownum = 1 ");
		//用于存放模板印章信息
		String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + escapeSqlLiteral(sFileName) + "' and rownum = 1 ");
		
		// Both values come from the first InitializeStamper row whose Attribute1 equals the
		// template name; no row gives empty strings.
		if (CFS_TEMPLATE_ID == null) CFS_TEMPLATE_ID = "";
		if (CFS_SEAL_DESC == null) CFS_SEAL_DESC = "";
		
		//更新印章表数据
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"
				+ escapeSqlLiteral(sOutStamperFullPath + sOutDocName) + "'," +
						"ContentType='application/msword',ContentLength='"
				+ lFileLen + "',"+ "FileName='" + escapeSqlLiteral(sOutDocName) + "',"
				+ "CFS_TITLE='" + escapeSqlLiteral(StamperTitleName) + "'," +
						"CustomerName='" + escapeSqlLiteral(CustomerName) + "'"+ ","+ "CFS_COMMENT='"
				+ escapeSqlLiteral(CustomerName) + "'," +
						"CFS_TEMPLATE_ID='" + escapeSqlLiteral(CFS_TEMPLATE_ID)+ "',"
				+ "CFS_SEAL_DESC='" + escapeSqlLiteral(CFS_SEAL_DESC) + "'," +
						"ArtificialNo='" + escapeSqlLiteral(sGuarantyID) + "',"+ "Cfs_Seal_Copys='"
				+ sPageCount + "'," + "InputTime='"
				+ escapeSqlLiteral(StringFunction.getToday()) + "'," + "InputOrg='"
				+ escapeSqlLiteral(CurUser.getOrgID()) + "'," + "REQ_STAMP_NAME='"
				+ escapeSqlLiteral(StamperName) + "'," + "REQ_PRINTER_ID='"
				+ escapeSqlLiteral(sPrinterID) + "'," + "REQ_STAMP_ID='',"
				+ "CFS_PROPOSER_MANAGER='" + escapeSqlLiteral(Address) + "',"
				+ "REQ_PRINT_TYPE='" + escapeSqlLiteral(SealType) + "'," + "InputUser='"
				+ escapeSqlLiteral(CurUser.getUserID()) + "'" + " where SerialNo='"
				+ escapeSqlLiteral(sStamperSerialNo) + "'";
		
		// The update is keyed by the serial just inserted; CustomerName fills both CustomerName
		// and CFS_COMMENT, Cfs_Seal_Copys holds the page count, and REQ_STAMP_ID is cleared.
		Sqlca.executeSQL(sUpdSql);
		
		// run ignores this serial number.
		return sStamperSerialNo;

	}

	//插入基本印章表信息（关联印章接口表）
	public String initStamperDocument(Transaction sqlca, String objecttype,
			String objectno, String sGuarantyID, String sContractObjectType)
			throws Exception {
		// The row is inserted with EDocNo fixed at "010" and Status '1'; the caller passes "" as
		// the object type and "030" as the object number, and the guaranty id with "LogOutList"
		// goes into the relative object columns.
		String sStamperNo = "010";
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_STAMPER", "SerialNo",sqlca);
		sqlca
				.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO," +
						"RELATIVEOBJECTTYPE,Status) values('"
						+ escapeSqlLiteral(sSerialNo)
						+ "','"
						+ escapeSqlLiteral(objectno)
						+ "','"
						+ escapeSqlLiteral(objecttype)
						+ "','"
						+ sStamperNo
						+ "','"
						+ escapeSqlLiteral(sGuarantyID)
						+ "','"
						+ escapeSqlLiteral(sContractObjectType) + "','1')");
		// The returned serial is the key that createSingerStamper uses for its follow-up update.
		return sSerialNo;
	}

	//SQL字符串常量中的单引号转义
	private static String escapeSqlLiteral(String value) {
		// Doubling each quote keeps a value inside its SQL literal, e.g. O'Neil becomes O''Neil; a
		// null is returned as null, which then concatenates as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	//创建印章本地路径
	public void initFilePath(String sBasePath) {
		File dFile = null;
		try {
			dFile = new File(sBasePath);
			// mkdirs also creates missing parent folders; its result and any exception are
			// ignored.
			if (!dFile.exists()) {
				dFile.mkdirs();
			}
		} catch (Exception e) {
		}
	}
}

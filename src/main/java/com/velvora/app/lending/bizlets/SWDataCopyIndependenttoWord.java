/*
 * Builds Word files and signature-page files for one independent e-contract, named by ObjectNo,
 * and records them in EDOC_PRINT and EDOC_STAMPER. run loads the contract row into a script value
 * pool and adds the printer id and the sign-center address to it. It then marks older print and
 * stamper rows for the same object as status 2 and reads the edoc_define row whose EdocNo is the
 * contract's ECONTRACTTYPE. StamperType in the first row picks the path: 120 or 130 give a
 * document plus a two- or three-party signature page, 090 gives only the document, and 110 gives
 * only a stamper document. The helpers read sContractSerialNo, sEdocArr and the static paths, so
 * run must set these before it calls any helper.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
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

public class SWDataCopyIndependenttoWord extends Bizlet{
	/**
	 * Static, so there is one copy for the whole class and each run overwrites it; the four
	 * template paths below work the same way.
	 */
	private static String FileSavePath = ""; // 文件保存路径
	// 业务关联流水号 
	private String sContractSerialNo="";//合同流水号
	//签章页模版路径
	private static String EitherStamperDocName = "";//小微签章页两方模版doc
	private static String EitherStamperXmlName = "";//小微签章页两方模版xml 
	private static String ThreeStamperDocName = "";//小微签章页三方模版doc
	private static String ThreeStamperXmlName = "";//小微签章页三方模版xml
	
	//电子文档模版定义信息
	private String[][] sEdocArr = null;
	/**
	 * Defaults to 4 and is replaced only when the Count attribute is non-empty.
	 */
	private String sPrintCount ="4";

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		// Kept in a field because every helper builds file names and SQL keys from it.
		sContractSerialNo = (String)this.getAttribute("ObjectNo");
		System.out.println("------------"+sContractSerialNo);
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		if(sUserID == null) sUserID = "";
		// CurUser supplies OrgID and UserID for InputOrg and InputUser on the stamper rows.
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		
		String sCount = (String)this.getAttribute("Count");
		if(sCount != null && !"".equals(sCount)) sPrintCount = sCount;
		
		// All template and output paths hang off this setting; for example, a FileSavePath of
		// /data gives /data/Template/EStamper/... and /data/WordData/.
		FileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");

		//模版
		EitherStamperDocName = FileSavePath+"/Template/EStamper/小微签章页两方【独立】.doc";
		EitherStamperXmlName = FileSavePath+"/Template/EStamper/小微签章页两方【独立】.xml";
		ThreeStamperDocName = FileSavePath+"/Template/EStamper/小微签章页三方【独立】.doc";
		ThreeStamperXmlName = FileSavePath+"/Template/EStamper/小微签章页三方【独立】.xml";
		
		String ContractSerialNo="";
		String ProductSerialNo="";
		String Status="";
		//根据业务流水号查询
		String sql = "select * from ECONTRACT_INDEPENDENT where serialno = '"+escapeSql(sContractSerialNo)+"'" ;
		//初始化内存空间信息
		ScriptObject sContractInfo = InitMemoryUnit.creditASValuePool(Sqlca, sql, true);
		String sTemplateType = Sqlca.getString("select ECONTRACTTYPE from ECONTRACT_INDEPENDENT where SERIALNO='"+escapeSql(sContractSerialNo)+"'");
		
		//查询印刷商编号与签约中心地址
		String sStamperPrinterId = Sqlca.getString("SELECT oi.printerid FROM econtract_independent e, sale_manager sm, sale_channel sc, org_info oi WHERE sm.belongorg = sc.channelcode AND sc.contractmanageorg = oi.orgid AND e.cusmgrid = sm.serialno AND e.serialno = '"+escapeSql(sContractSerialNo)+"'");
		// The joins go from the contract to its customer manager, then the sales channel, then the
		// sign-center address, in the same way as the printer-id query above.
		String sStamperAddress = Sqlca.getString("SELECT si.ADDRESS FROM econtract_independent e, sale_manager sm, sale_channel sc, SIGNCENTER_INFO si WHERE sm.belongorg = sc.channelcode AND sc.SIGNCENTERID = si.CENTERID AND e.cusmgrid = sm.serialno AND e.serialno = '" + escapeSql(sContractSerialNo)+"'");
		sContractInfo.setAttribute("STAMPER_PRINTER_ID",DataConvert.toString(sStamperPrinterId));
		sContractInfo.setAttribute("STAMPER_ADDRESS",DataConvert.toString(sStamperAddress));
		
		//已生成的电子文档打印记录置为作废 2：作废
		Sqlca.executeSQL(" update EDOC_PRINT set Status='2' where ObjectNo='"+escapeSql(sContractSerialNo)+"' and ObjectType='" + escapeSql(sObjectType) + "'");
		//已生成的签章记录置为作废 2：作废
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+escapeSql(sContractSerialNo)+"' and RelativeObjectType='" + escapeSql(sObjectType) + "'");
		// Only row 0 is read below, so at least one edoc_define row is expected for the contract
		// type.
		sEdocArr = Sqlca.getStringMatrix("select EdocNo,EdocName,StamperType,FullPathFmt,FullPathDef,PageCount,ContractWord from edoc_define where edocno = '"+escapeSql(sTemplateType)+"'");
		
		//按签章类型生成电子文档及签章页
		if(sEdocArr[0][2].equals("120")||sEdocArr[0][2].equals("130")) {
			createSingerEdocByEdocNo(Sqlca,sEdocArr[0][0],sContractInfo,sObjectType,CurUser);
			//生成签章页
			createSingerStamperByEdocNo(Sqlca,sEdocArr[0][0],sContractInfo,sObjectType,CurUser);
		}
		if(sEdocArr[0][2].equals("090")) {
			//生成电子文档
			createSingerEdocByEdocNo(Sqlca,sEdocArr[0][0],sContractInfo,sObjectType,CurUser);
		}
		if(sEdocArr[0][2].equals("110")) {
			//生成签章信息
			createSingerStamper(Sqlca,sEdocArr[0][0],sContractInfo,sObjectType,CurUser);
		}
		
		return "TRUE";
	}

	
	/**
	 * 生成电子文档
	 * @param Sqlca
	 * @param sEdocNo：需要生成的电子文档编号
	 * @param sContractInfo:内存变量
	 * @param sObjectType:业务关联类型 
	 * @throws Exception 
	 */
	private void createSingerEdocByEdocNo(Transaction Sqlca, String sEdocNo,
			ScriptObject sContractInfo, String sObjectType, ASUser CurUser) throws Exception {
		
		//设置传递的参数
		String docFullPathFmt = FileSavePath+"/WordData/";
		// Both directories are made, although this method writes only into WordData.
		initFilePath(docFullPathFmt);
		//签章页目录
		initFilePath(FileSavePath+"/StamperData/");
		String docFullPathDef="";
		//根据编码获取模版信息
		String[] sDocInfo = getEdocDef(sEdocArr, sEdocNo);
		
		System.out.println("---------------------------------生成："+sDocInfo[1]+"-----------------------------------------");
		EDocument eDocument = new EDocument(sDocInfo[3], sDocInfo[4]);
		// Names are EdocNo, underscore, contract serial; edoc 1001 with contract C123 gives
		// 1001_C123.doc and 1001_C123.xml.
		String sDocFileName = sDocInfo[0]+"_"+sContractSerialNo+".doc";
		String sXmlFileName = sDocInfo[0]+"_"+sContractSerialNo+".xml";
		//保存到本地
		if(Sqlca!=null){
			HashMap<String, String> kvMap = new HashMap<String, String>();
			kvMap.put("SerialNo", sContractSerialNo);
			// saveData writes the XML data file and saveDoc writes the Word file, and both get the
			// contract serial as SerialNo.
			eDocument.saveData(docFullPathFmt+sXmlFileName,kvMap,Sqlca);
			eDocument.saveDoc(docFullPathFmt+sDocFileName,kvMap,Sqlca);
		}
		//初始化生成打印文档信息， 1：待生成 2：作废
		String sEdocPrintSerialNo = initEDocument(Sqlca,sObjectType,sContractSerialNo,sDocInfo[0]);
		// PrintCount comes from the template's PageCount column, not from sPrintCount.
		String sSql="update edoc_print set FileName = '"+escapeSql(sDocFileName)+"' ,FullPath='"+escapeSql(docFullPathFmt+sDocFileName)+"',PrintCount='"+sDocInfo[5]+"'" +
					" where serialNo = '"+sEdocPrintSerialNo+"'";
		Sqlca.executeSQL(sSql);
	}
	
	/**
	 * 构造单个签章信息
	 * 签章页信息 EDOC_STAMPER 表
	 * @param Sqlca
	 * @param sEdocNo：需要生成的电子文档编号
	 * @param sContractInfo：内存变量
	 * @param sObjectType：业务关联类型 
	 */
	private void createSingerStamper(Transaction Sqlca, String sEdocNo,ScriptObject sContractInfo, String sObjectType, ASUser CurUser) throws Exception{
		String docFullPathFmt ="";
		//设置传递的参数
		docFullPathFmt = FileSavePath+"/WordData/";
		initFilePath(docFullPathFmt);
		//生成签章页
		docFullPathFmt = FileSavePath+"/StamperData/";
		initFilePath(docFullPathFmt);
		String sCustomerName = (String)sContractInfo.getAttribute("CUSTOMERNAME");
		String docFullPathDef="";
		//查询信息      
		String sCFS_TEMPLATE_ID = Sqlca.getString("select c.ATTRIBUTE6 from CODE_LIBRARY c where c.CODENO ='ElectronicContractType' and c.ITEMNO = '"+sEdocNo+"'");
		//根据电子文档编码获取模版信息
		String[] sDocInfo = getEdocDef(sEdocArr, sEdocNo);
		
		System.out.println("---------------------------------生成："+sDocInfo[1]+"-----------------------------------------");
		EDocument eDocument = new EDocument(sDocInfo[3], sDocInfo[4]);
		String sDocFileName = sDocInfo[0]+"_"+sContractSerialNo+".doc";
		String sXmlFileName = sDocInfo[0]+"_"+sContractSerialNo+".xml";
		//保存到本地
		if(Sqlca!=null){
			HashMap<String, String> kvMap = new HashMap<String, String>();
			kvMap.put("SerialNo", sContractSerialNo);
			eDocument.saveData(docFullPathFmt+sXmlFileName,kvMap,Sqlca);
			eDocument.saveDoc(docFullPathFmt+sDocFileName,kvMap,Sqlca);
		}
		//初始化签章记录， 1：待生成 2：作废
		String sStamperSerialNo = initStamperDocument(Sqlca, "", sDocInfo[0], sContractSerialNo, sObjectType);
		// Read after saveDoc; File.length returns 0 if the file was not written.
		File file = new File(docFullPathFmt+sDocFileName);
		long sContentLength = file.length();
		
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("Update EDOC_STAMPER set ");
		sbSql.append(" FullPath='"+escapeSql(docFullPathFmt+sDocFileName)+"'");
		sbSql.append(",ContentType='application/msword',ContentLength='"+sContentLength+"'");
		sbSql.append(",FileName='"+escapeSql(sDocFileName)+"'");
		sbSql.append(",CFS_TITLE='"+sDocInfo[1]+"'");
		sbSql.append(",CustomerName='"+escapeSql(DataConvert.toString(sCustomerName))+"'");
		sbSql.append(",CFS_COMMENT='"+escapeSql(DataConvert.toString(sCustomerName))+"'");
		sbSql.append(",CFS_TEMPLATE_ID='"+sCFS_TEMPLATE_ID+"'");
		sbSql.append(",ArtificialNo='"+escapeSql(sContractSerialNo)+"'");
		sbSql.append(",InputTime='"+StringFunction.getToday()+"'");
		sbSql.append(",InputOrg='"+CurUser.OrgID+"'");
		sbSql.append(",REQ_PRINTER_ID='"+DataConvert.toString((String)sContractInfo.getAttribute("STAMPER_PRINTER_ID"))+"'");
		sbSql.append(",CFS_PROPOSER_MANAGER='"+DataConvert.toString((String)sContractInfo.getAttribute("STAMPER_ADDRESS"))+"'");
		sbSql.append(",InputUser='"+CurUser.UserID+"'");
		sbSql.append(" where SerialNo='"+sStamperSerialNo+"'");
		Sqlca.executeSQL(sbSql.toString());
	}

	/**
	 * Builds a signature page from the fixed EStamper templates, not from the edoc's own template:
	 * two-party by default and three-party when StamperType is 130.
	 */
	private void createSingerStamperByEdocNo(Transaction Sqlca, String sEdocNo,ScriptObject sContractInfo, String sObjectType, ASUser CurUser) throws Exception{
		//根据电子文档编码获取模版信息
		String[] sDocInfo = getEdocDef(sEdocArr, sEdocNo);
		String docFullPathFmt ="";
		//设置传递的参数
		docFullPathFmt = FileSavePath+"/WordData/";
		initFilePath(docFullPathFmt);
		//生成签章页
		docFullPathFmt = FileSavePath+"/StamperData/";
		initFilePath(docFullPathFmt);
		//模版
		String sDocModel = EitherStamperDocName;
		String sXmlModel = EitherStamperXmlName;
		String sTitle = "小微两方签章页【独立】";

		if("130".equals(sDocInfo[2])){
			sDocModel = ThreeStamperDocName;
			sXmlModel = ThreeStamperXmlName;
			sTitle = "小微三方签章页【独立】"; 
		}
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		//获取模版号
		String sModelName =  StringFunction.getFileName(sDocModel);
		// The lookup key is the template file name without .doc. Oracle's rownum = 1 takes one row
		// if several match.
		sModelName = sModelName.replace(".doc", "");
		String sCFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sModelName+"' and rownum = 1 ");
		String sTABLE_NAME = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sModelName+"' and rownum = 1 ");
		if(sCFS_TEMPLATE_ID==null) sCFS_TEMPLATE_ID="";
		if(sTABLE_NAME==null) sTABLE_NAME="";
		System.out.println("---------------------------------签章页-----------------------------------------");
		// Here the serial comes first with no separator (C123 and 1001 give C1231001.doc), so the
		// name differs from the 1001_C123.doc form.
		String sXmlFileName = sContractSerialNo+sDocInfo[0]+".xml";
		String sDocFileName = sContractSerialNo+sDocInfo[0]+".doc";
		EDocument eDocument = new EDocument(sDocModel, sXmlModel);
		HashMap<String, String> kvMap = new HashMap<String, String>();
		kvMap.put("SerialNo", sContractSerialNo);
		// ContractWord (column 6) is passed to the signature-page template along with SerialNo.
		kvMap.put("ContractWord", sDocInfo[6]);
		if(Sqlca!=null){
			eDocument.saveData(docFullPathFmt+sXmlFileName,kvMap,Sqlca);
			eDocument.saveDoc(docFullPathFmt+sDocFileName,kvMap,Sqlca);
		}
		//初始化签章记录， 1：待生成 2：作废
		String sStamperSerialNo = initStamperDocument(Sqlca, "", sDocInfo[0], sContractSerialNo, sObjectType);
		File file = new File(docFullPathFmt+sDocFileName);
		long sContentLength = file.length();
		
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("Update EDOC_STAMPER set ");
		sbSql.append(" FullPath='"+escapeSql(docFullPathFmt+sDocFileName)+"'");
		sbSql.append(",ContentType='application/msword',ContentLength='"+sContentLength+"'");
		sbSql.append(",FileName='"+escapeSql(sDocFileName)+"'");
		// The title is the fixed two- or three-party label picked above.
		sbSql.append(",CFS_TITLE='"+sTitle+"'");
		sbSql.append(",CustomerName='"+escapeSql(DataConvert.toString((String)sContractInfo.getAttribute("CUSTOMERNAME")))+"'");
		sbSql.append(",CFS_COMMENT='"+escapeSql(DataConvert.toString((String)sContractInfo.getAttribute("CUSTOMERNAME")))+"'");
		sbSql.append(",CFS_TEMPLATE_ID='"+sCFS_TEMPLATE_ID+"'");
		sbSql.append(",ArtificialNo='"+escapeSql(sContractSerialNo)+"'");
		sbSql.append(",InputTime='"+StringFunction.getToday()+"'");
		sbSql.append(",InputOrg='"+CurUser.OrgID+"'");
		sbSql.append(",REQ_PRINTER_ID='"+DataConvert.toString((String)sContractInfo.getAttribute("STAMPER_PRINTER_ID"))+"'");
		sbSql.append(",CFS_PROPOSER_MANAGER='"+DataConvert.toString((String)sContractInfo.getAttribute("STAMPER_ADDRESS"))+"'");
		sbSql.append(",InputUser='"+CurUser.UserID+"'");
		sbSql.append(" where SerialNo='"+sStamperSerialNo+"'");
		Sqlca.executeSQL(sbSql.toString());
		System.out.println("---------------------------------签章页-----------------------------------------");
	}
	/**
	 * 确认路径存在，若不存在则创建相应目录
	 * @param sFileSavePath
	 */
	private void initFilePath(String sFileSavePath) {
		// mkdirs also makes missing parent folders. A failed create is not reported here, so the
		// later file save is where it shows.
		File oFile = null;
		try{
			oFile = new File(sFileSavePath);
			if(!oFile.exists()){ // 如果文件夹不存在
				oFile.mkdirs(); // 创建文件夹
			}
		}catch(Exception e){
			// 创建失败时忽略
		}
	}

	/**
	 * 根据模版数组查找单个模版的数据信息
	 * @param sDocArr
	 * @param sEdocNo
	 * @return
	 */
	private String[] getEdocDef(String[][] sDocArr, String sEdocNo) {
		// Seven empty strings, so callers that index 0 to 6 still get values when no row matches;
		// the first matching row wins.
		String[] sDocInfo = {"","","","","","",""};
		for(int i = 0 ;i < sDocArr.length ;i++){
			if(sDocArr[i][0].equals(sEdocNo)){//找到配置
				sDocInfo = sDocArr[i];
				break;
			}
		}
		return sDocInfo;
	}
	/**
	 * 新增一条待生成的电子文档打印记录
	 * @param Sqlca
	 * @param sTemplateType:业务关联类型
	 * @param sContractSerialNo:合同流水号
	 * @param sEdocNo:模版编号
	 * @return
	 * @throws Exception
	 */
	private String initEDocument(Transaction Sqlca,  String sTemplateType,
			String sContractSerialNo, String sEdocNo) throws Exception {
		// The new key comes from DBFunction.getSerialNo for EDOC_PRINT.SERIALNO.
		String sNewEDocSerialNo = DBFunction.getSerialNo("EDOC_PRINT", "SERIALNO", Sqlca);
		Sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"
				+"values('"+sNewEDocSerialNo+"','"+escapeSql(sContractSerialNo)+"','"+escapeSql(sTemplateType)+"','"+escapeSql(sEdocNo)+"','application/msword','',"
				+"'"+StringFunction.getTodayNow()+"','','','1')");
		return sNewEDocSerialNo;
	}

	/**
	 * 构造签章信息 EDOC_STAMPER
	 * @param Sqlca
	 * @param sObjectNo         对象编号
	 * @param sEdocNo   	电子文档编号
	 * @param sRelativeObjectNo 	关联对象编号
	 * @param sRelativeObjectType	关联对象类型
	 * @return
	 * @throws Exception
	 */
	private String initStamperDocument(Transaction Sqlca, String sObjectNo,
			String sEdocNo, String sRelativeObjectNo, String sRelativeObjectType) throws Exception {
		// This constant goes into the EDocNo column, while the caller's sEdocNo is stored as
		// ObjectType.
		String sStamperEDocNo = "010";//默认
		String sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER", "SerialNo", Sqlca);
		String sSql="insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status)"
				+ " values('"+sSerialNo+"','"+escapeSql(sObjectNo)+"','"+escapeSql(sEdocNo)+"','"+sStamperEDocNo+"','"+escapeSql(sRelativeObjectNo)+"','"+escapeSql(sRelativeObjectType)+"','1')";
		Sqlca.executeSQL(sSql);
		return sSerialNo;
	}

	/**
	 * Doubles each single quote, so O'Neil becomes O''Neil inside a quoted SQL literal; null is
	 * returned as null.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	
}

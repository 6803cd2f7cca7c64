/*
 * Builds a seal-request document for a contract, or for a collateral item when GuarantyID is
 * given, and records it in EDOC_STAMPER. run resolves the file-save root, sets earlier requests
 * for the same object to status '2', and reads template settings from code_library by ItemNo. It
 * then collects the customer, address, seal type and printer from the contract, apply, sign-center
 * and org tables before calling createSingerStamper. That method fills the XML and DOC templates
 * into StamperData, inserts a new EDOC_STAMPER row through initStamperDocument, and completes that
 * row with file and seal details.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.util.HashMap;

public class SingleStamperCreate extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		String sContractSerialNo = (String) this.getAttribute("ContractSerialNo");//合同流水号
		String sInputUserID = (String) this.getAttribute("InputUserID");//用户ID
		String sGuarantyID = (String) this.getAttribute("GuarantyID");//抵押物编号
		String sItemNo = (String)this.getAttribute("ItemNo");
		
		if(sContractSerialNo == null) sContractSerialNo = "";
		if(sInputUserID == null) sInputUserID = "";
		if(sGuarantyID == null) sGuarantyID = "";
		if(sItemNo == null) sItemNo = "";
		
		String sContractObjectType = "CBContractApply";//页面域对象类型
		// A non-empty GuarantyID switches the related object type to LogOutList; later steps
		// likewise switch the related object number and the output file names to the collateral
		// ID.
		if(!"".equals(sGuarantyID)){
			sContractObjectType = "LogOutList";//注销对象类型
		}
		
		String FileSavePath = "";
       	// A configuration failure is only printed. The code then falls back to the Edoc.FilePath
       	// property, and throws if both sources give nothing.
       	try{
			Configure CurConfig = Configure.getInstance();
			FileSavePath = CurConfig.getConfigure("FileSavePath");
		}catch(Exception e){
			System.out.println(e.getMessage());
		}
		if(FileSavePath == null || "".equals(FileSavePath)){
			FileSavePath = EnvTools.getProperty("Edoc.FilePath");
		}
		if(FileSavePath == null || "".equals(FileSavePath)){
			throw new Exception("未获取到文件保存路径");
		}
		System.out.println("FileSavePath:"+FileSavePath);
		
       	System.out.println("-------------------------------传入参数----------------------------------------");
       	System.out.println("合同流水号："+sContractSerialNo);
       	System.out.println("操作用户："+sInputUserID);
       	System.out.println("抵押物编号："+sGuarantyID);
       	System.out.println("sItemNo："+sItemNo);
       		
		String sOrgID = Sqlca.getString("select BelongOrg from User_Info where UserID = '"+esc(sInputUserID)+"' and Status='1'");
		Sqlca.getString(" select businesstype from business_contract where SerialNo='"+esc(sContractSerialNo)+"'");
		
		//----定义相关变量
		ASResultSet rs = null;
		String sFileName = "";//填充SerialNo+sFileName拼接成生成的模板文件名
		String StamperTitleName = "";//填充独立页显示名称
		String sPageCount = "";//填充页数；
		String sPrinterID = "";//填充实例打印机
		String sPrinterIDTemp = "";//填充特殊实例打印机
		String sAddress = "";//填充签章申请经办地址
		String sCustomerName = "";//填充客户名称
		String sSealType = "";//填充印章类型0：实体印章，1：实体印章+电子印章，2：电子印章
		String sStamperName = "";//填充印章名称
		String sStamperID = "";//填充企业印章编号
		String sPrintType = "";//证书类型
		
		//----置不再上报状态
		Sqlca.executeSQL(" update EDOC_STAMPER set Status='2' where RelativeObjectNo='"+esc("".equals(sGuarantyID)?sContractSerialNo:sGuarantyID)+"' and RelativeObjectType='"+sContractObjectType+"'");
		
		String sSql1 = " select  ATTRIBUTE4,ATTRIBUTE5,ATTRIBUTE6 ,ItemDescribe,ItemAttribute,RelativeCode from code_library where " +
				" codeNo = 'SingleStamperCreate' and ItemNo = '"+esc(sItemNo)+"' and isInuse = '1'";
		rs = Sqlca.getResultSet(sSql1);
		// When no code_library row matches, the values stay "" rather than null, so sPageCount is
		// not defaulted to "0" and Integer.parseInt("") below throws NumberFormatException.
		if(rs.next()){
			sFileName = rs.getString("ItemDescribe");
			sPageCount = rs.getString("ItemAttribute");
			StamperTitleName = rs.getString("RelativeCode");
			sStamperID = rs.getString("ATTRIBUTE5");
			sPrinterIDTemp = rs.getString("ATTRIBUTE4");
			sPrintType = rs.getString("ATTRIBUTE6");
		}
		rs.getStatement().close();
		if(sFileName == null) sFileName = "";
		if(sPageCount == null) sPageCount = "0";
		if(StamperTitleName == null) StamperTitleName = "";
		if(sStamperID == null) sStamperID = "";
		if(sPrinterIDTemp == null) sPrinterIDTemp = "";
		if(sPrintType == null) sPrintType = "";
		
		// For example, an ItemAttribute of "2" becomes 2 and is later stored as Cfs_Seal_Copys.
		int sTempPageCount = Integer.parseInt(sPageCount);
		//----取得客户名称
		sCustomerName = Sqlca.getString("select CustomerName from business_contract where SerialNo = '"+esc(sContractSerialNo)+"'");
		if(sCustomerName == null) sCustomerName = "";
		//---取得申请流水号
		String sApplySerialNo =Sqlca.getString("select RELATIVESERIALNO from Business_Contract where SerialNo = '"+esc(sContractSerialNo)+"' ");
		//---根据申请的签章中心获得申请人经办地址
		String tempStr = Sqlca.getString("select signedplace from Business_Apply where SerialNo = '"+sApplySerialNo+"' ");
		// A sign-center ID on the application record selects the address directly; otherwise the
		// center is found through the SALE_CHANNEL of the contract's sales team.
		if(tempStr!=null&& !"".equals(tempStr)){//--合同申请记录有签章中心编号
			sAddress=Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID='"+tempStr+"'");//--查询地址
		}else{//--根据渠道和合同编号，取得渠道签章编号和签章信息
			sAddress=Sqlca.getString("select Address from SIGNCENTER_INFO where CenterID=(select SignCenterID from SALE_CHANNEL  WHERE ChannelCode = (select SaleteamID from Business_Contract where SerialNo = '"+esc(sContractSerialNo)+"'))");
		}
		sSealType = Sqlca.getString("select SealType from business_contract where serialno = '"+esc(sContractSerialNo)+"'");
		// Seal type codes map as follows: "01" or null becomes "0" and "02" becomes "2"; any other
		// value passes through unchanged into REQ_PRINT_TYPE.
		if("01".equals(sSealType)||sSealType==null){
			sSealType = "0";
		}
		if("02".equals(sSealType)){
			sSealType = "2";
		}
		//---取得实例打印机信息
		//----取得实例打印机编号
		String sSql2="";
		// The same sign-center test as above chooses where the printer and stamp name come from;
		// with a sign center, only the first Sale_Channel row for it is used.
		if(tempStr!=null&&!"".equals(tempStr)){//--合同申请记录有签章中心编号
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where SignCenterID= '"+tempStr+"' and rownum=1) ";
		}else{//--根据渠道和合同编号，取得渠道签章编号和签章信息
			sSql2 = "select PrinterID,StampSerialNo,StamperName from org_info where OrgID=(select  ContractManageOrg  from Sale_Channel where channelcode=(select saleTeamID from Business_Contract where SerialNo='"+esc(sContractSerialNo)+"'))";
		}
		rs = Sqlca.getResultSet(sSql2);
		if(rs.next()){
			sPrinterID = rs.getString("PrinterID");
			sStamperName = rs.getString("StamperName");
		}
		rs.getStatement().close();
		if(sPrinterID == null) sPrinterID = "";
		if(sStamperName == null) sStamperName = "";
		
		System.out.println("---------------------------------生成签章页-----------------------------------------");
		createSingerStamper(sContractSerialNo, sContractObjectType, FileSavePath, sFileName, Sqlca,
				StamperTitleName , sTempPageCount,  sInputUserID,  sOrgID,  sPrinterID,  sAddress, sCustomerName,
				sSealType,  sStamperName,  sGuarantyID,  sStamperID);
		
		return sContractSerialNo;
	}
	
	/**
	 * Output names join the object number, the template name and an extension, e.g. contract C001
	 * with template Seal gives StamperData/C001Seal.doc. Templates are read from
	 * Template/EStamper, and the method returns the new EDOC_STAMPER serial number.
	 */
	public String createSingerStamper(String sContractSerialNo,String sContractObjectType,String FileSavePath,String sFileName,
			Transaction Sqlca,String StamperTitleName,int sPageCount,String sUserID,String sOrgID,String sPrinterID,
			String Address,String CustomerName,String SealType,String StamperName,String sGuarantyID,String sStamperID) throws Exception{
		EDocument edoc = null;
		// edoc文档名
		String sOutDocName = "";
		String sOutXmlName = "";
		//合同上报的签章文件
		sOutXmlName = sContractSerialNo + sFileName + ".xml";
		sOutDocName = sContractSerialNo + sFileName + ".doc";
		if(!"".equals(sGuarantyID)){
			//抵押注销上报的签章文件
			sOutXmlName =  sGuarantyID + sFileName + ".xml";
			sOutDocName =  sGuarantyID + sFileName + ".doc";
		}
		String sStamperDocName = FileSavePath + "/Template/EStamper/"+ sFileName +".doc";
		String sStamperXmlName = FileSavePath + "/Template/EStamper/"+ sFileName +".xml";
		// 初始化对象
		edoc = new EDocument(sStamperDocName, sStamperXmlName);
		// 印章数据存放目录
		String sOutStamperFullPath = FileSavePath + "/StamperData/";
		// 检查文件路径
		initFilePath(sOutStamperFullPath);
		//取得档案编号
		String sArtificialNo = Sqlca.getString("Select ArtificialNo from Business_Contract where SerialNo='"+esc(sContractSerialNo)+"'");
		if(sArtificialNo == null) sArtificialNo = "";
		// 填充xml对象
		HashMap map = new HashMap();
		map.put("SerialNo", sContractSerialNo);
		map.put("GuarantyID", sGuarantyID);
		map.put("ArtificialNo", sArtificialNo);
		if (Sqlca != null) {
			// 输出印章数据到xml文档
			edoc.saveData(sOutStamperFullPath + sOutXmlName, map, Sqlca);
			// 产生印章对应的单据
			edoc.saveDoc(sOutStamperFullPath + sOutDocName, map, Sqlca);
		}
		
		String sTempObjectNo = sContractSerialNo;
		if (!"".equals(sGuarantyID)){
			sTempObjectNo = sGuarantyID;
		}
		// By parameter order, "" becomes ObjectType and "030" becomes ObjectNo, while the contract
		// or collateral number goes into RELATIVEOBJECTNO.
		String sStamperSerialNo = initStamperDocument(Sqlca,"","030",sTempObjectNo,sContractObjectType);
		// File.length returns 0 when the document was not written, so ContentLength would then be
		// stored as 0.
		long lFileLen = new File(sOutStamperFullPath + sOutDocName).length();
		
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		//取得印章系统的模板号
		String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sFileName+"' and rownum = 1 ");
		//印章描述
		String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sFileName+"' and rownum = 1 ");	
		if(CFS_TEMPLATE_ID == null) CFS_TEMPLATE_ID = "";
		if(CFS_SEAL_DESC == null) CFS_SEAL_DESC = "";
		
		//更新签章信息
		String sUpdSql = "Update EDOC_STAMPER set FullPath='"+ sOutStamperFullPath+sOutDocName +"'," +
				"ContentType='application/msword',ContentLength='"+lFileLen+"'," +
				"FileName='"+sOutDocName+"'," +
				"CFS_TITLE='"+StamperTitleName+"'," +
				"CustomerName='"+esc(CustomerName)+"'," +
				"CFS_COMMENT='"+esc(CustomerName)+"'," +
				"CFS_TEMPLATE_ID='"+CFS_TEMPLATE_ID+"'," +
				"CFS_SEAL_DESC='"+CFS_SEAL_DESC+"'," +
				"ArtificialNo='"+esc(sTempObjectNo)+"'," +
				"Cfs_Seal_Copys='"+sPageCount+"'," +
				"InputTime='"+StringFunction.getToday()+"'," +
				"InputOrg='"+sOrgID+"'," +
				"REQ_STAMP_NAME='"+StamperName+"'," +
				"REQ_PRINTER_ID='"+sPrinterID+"'," +
				"REQ_STAMP_ID='"+sStamperID+"'," +
				"CFS_PROPOSER_MANAGER='"+esc(Address)+"'," +
				"REQ_PRINT_TYPE='"+SealType+"'," +
				"InputUser='"+esc(sUserID)+"'" +
				" where SerialNo='"+sStamperSerialNo+"'";
		Sqlca.executeSQL(sUpdSql);
		return sStamperSerialNo;
		
	}

	/**
	 * 初始化印章记录
	 * 
	 * @return SerialNo
	 */
	 public String initStamperDocument(Transaction sqlca, String objecttype,
			String objectno,String sContractSerialNo,String sContractObjectType) throws Exception {
		// 印章文档编号
		String sStamperNo = "010";
		// The key is drawn from DBKeyHelp for EDOC_STAMPER, and the row starts as EDocNo '010'
		// with Status '1'.
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_STAMPER", "SerialNo", sqlca);
		
		sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType," +
				"EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) values(" +
				"'" + sSerialNo + "','" + objectno + "','" + objecttype + "'," +
				"'" + sStamperNo + "','"+esc(sContractSerialNo)+"','"+sContractObjectType+"','1')");
		return sSerialNo;
	}

	/**
	 * Doubles single quotes for SQL literals; null is returned unchanged.
	 */
	private static String esc(String s){
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * 初始化文件路径
	 */
    public void initFilePath(String sBasePath){
    	// Creates every missing parent directory; any exception is swallowed, so a failure only
    	// shows up later when the files are saved.
    	File dFile = null;
    	try{
    		dFile = new File(sBasePath);
        	if (!dFile.exists()){
        		dFile.mkdirs();
        	}
    	}catch(Exception e){
    		
    	}
    }
}

/*
 * Produces stamp-page documents for one guaranty and records each one in EDOC_STAMPER for the seal
 * system. run reads the request attributes and clears nulls from most of them. It resolves the
 * file root, looks up the guaranty's area and its linked contract, and then calls
 * createSingerStamper once for each in-use SingleStamperCreate template row. createSingerStamper
 * fills the Word and XML templates through EDocument, writes the output under StamperData, inserts
 * a base row through initStamperDocument, and then updates that same row with file, template and
 * stamp details. Every query shares the caller's Transaction, and quoted values go through
 * sqlText.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.config.ASConfigure;
import com.velvora.context.ASUser;
import com.velvora.impl.szpab.ei.EnvTools;

import java.io.File;
import java.util.HashMap;

/**
 * @Describe：生成单个印章页面
 */
public class SingleLogOutStamperCreate extends Bizlet {

	/**
	 * @see com.velvora.biz.bizlet.Bizlet#run(com.velvora.are.sql.Transaction)
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sOwnerName = (String)this.getAttribute("OwnerName");//所有权人
		String sCustomerName = (String)this.getAttribute("CustomerName");//客户名称
		String sGuarantyName = (String)this.getAttribute("GuarantyName");//抵押物名称
		String sRightID = (String)this.getAttribute("RightID");//证件号码
		String sGuarantyID = (String)this.getAttribute("GuarantyID");//抵押物ID
		String sInputDate = (String)this.getAttribute("InputDate");//制单日期
		String sInputUserID = (String)this.getAttribute("InputUserID");//制单用户
		String sItemNo = (String)this.getAttribute("ItemNo");//模板类别
		String sGuarantyNo = (String)this.getAttribute("GuarantyNo");//抵押物编号
		
		// Null attributes become empty strings so that the replaceAll calls below cannot throw and
		// SQL text never receives "null"; InputUserID is left as it came.
		if(sOwnerName==null)sOwnerName="";if(sCustomerName==null)sCustomerName="";
		if(sGuarantyName==null)sGuarantyName="";if(sRightID==null)sRightID="";
		if(sGuarantyID==null)sGuarantyID="";if(sInputDate==null)sInputDate="";
		if(sItemNo==null)sItemNo="";if(sGuarantyNo==null)sGuarantyNo="";
		// Only these five fields have "@" turned into a comma, e.g. "Zhang@Li" becomes "Zhang,Li";
		// the IDs, date and template type are not changed.
		sOwnerName = sOwnerName.replaceAll("@",",");
		sCustomerName = sCustomerName.replaceAll("@",",");
		sGuarantyName = sGuarantyName.replaceAll("@",",");
		sGuarantyNo = sGuarantyNo.replaceAll("@",",");
		sRightID = sRightID.replaceAll("@",",");
		//表单来源编号：注销清单类
		String sNeedSpecialSourceNos = "LogOutList";
		//电子印章文件保存路径
		String sFileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
		// The configured FileSavePath is tried first, then the Edoc.FilePath property; if both are
		// empty the run stops before any database work.
		if(sFileSavePath==null || "".equals(sFileSavePath) || sFileSavePath.length()==0)sFileSavePath = EnvTools.getProperty("Edoc.FilePath");
		if(sFileSavePath==null || "".equals(sFileSavePath) || sFileSavePath.length()==0)throw new Exception("未获取到文件保存路径");
		
		ASUser CurUser = new ASUser(sInputUserID, Sqlca);
		//得到抵押物所在地
		String sGuarantyArea = Sqlca.getString("select GuarantyArea from Guaranty_Info where GuarantyID = '"+sqlText(sGuarantyID)+"'");
		if(sGuarantyArea == null) sGuarantyArea = "";
		// The area is cut to its first four characters, e.g. "44030512" becomes "4403", and is
		// used below as a prefix in the Attribute7 LIKE; an empty area makes that pattern '%'.
		if(!("").equals(sGuarantyArea)&&sGuarantyArea.length()>4)
		{
			sGuarantyArea = sGuarantyArea.substring(0,4);
		}
		//得到合同表编号
		String sObjectNo = Sqlca.getString("Select BC.SerialNo from Business_Contract BC,Guaranty_Relative GR where BC.SerialNo = GR.ObjectNo and GR.GuarantyID = '"+sqlText(sGuarantyID)+"'");
		
		// A guaranty with no linked contract yields null here, which becomes "" and is rejected
		// just below.
		if(sObjectNo == null) sObjectNo = "";
		
		try
		{
			// The exception is printed and rethrown unchanged, so no template is read and no
			// document is created without a contract number.
			if(("").equals(sObjectNo))
			{
				throw new Exception("未找到抵押物对应的合同号！");
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw ex;
		}
		//根据类型获取 印章模板 为了判断写入业务
		ASResultSet rs = Sqlca.getResultSet(" select ItemDescribe,ItemAttribute,RelativeCode,Attribute1,Attribute2,Attribute3,Attribute4 from code_library where  codeNo = 'SingleStamperCreate' and ItemNo like '"+sqlText(sItemNo)+"%' and isInuse = '1' and Attribute7 like '"+sqlText(sGuarantyArea)+"%'");
		while(rs.next()){
			String sItemDescribe = rs.getString("ItemDescribe");//模板名称
			String sItemAttribute = rs.getString("ItemAttribute");//生成份数
			String sRelativeCode = rs.getString("RelativeCode");//模板编号
			String sAttribute1 = rs.getString("Attribute1");//印章名称
			String sAttribute2 = rs.getString("Attribute2");//送审人客户经理
			String sAttribute3 = rs.getString("Attribute3");//打印类型
			String sAttribute4 = rs.getString("Attribute4");//打印机ID
			if(sItemDescribe==null) sItemDescribe="";
			// A missing copy count means 0; non-numeric text makes parseInt throw, which ends the
			// loop after any documents already made for earlier rows.
			if(sItemAttribute==null) sItemAttribute="0";
			if(sRelativeCode==null) sRelativeCode="";
			if(sAttribute1==null) sAttribute1="";
			if(sAttribute2==null) sAttribute2="";
			if(sAttribute3==null) sAttribute3="";
			int sCopyAmount = Integer.parseInt(sItemAttribute);//准备生成文档的数量
			if(sCustomerName==null) sCustomerName="";
			if(sAttribute4==null) sAttribute4="";
			System.out.println("---------------------------------生成签章页-----------------------------------------");
			// One document and one EDOC_STAMPER row per template row; the returned serial number
			// is not kept, and run returns the guaranty ID.
			createSingerStamper(sNeedSpecialSourceNos,sFileSavePath,sItemDescribe,Sqlca,sRelativeCode,sCopyAmount,CurUser,
					sAttribute4,sAttribute2,sCustomerName,sAttribute3,sAttribute1,sGuarantyID,sGuarantyNo,sOwnerName,sGuarantyName,sRightID,sInputDate,sObjectNo);
		}
		rs.getStatement().close();
		
		return sGuarantyID;
	}

	/**
	 * 生成Word格式的印章页
	 * @param sSourceNo			表单来源编号
	 * @param sFullPath			文档存储根目录
	 * @param sAttribute1 		模板名称，对应XML、Doc模板文件名称
	 * @param Sqlca 
	 * @param sRelativeCode		模板编号
	 * @param sCopyAmount 		生成的电子印章数量
	 * @param CurUser			当前用户
	 * @param sPrinterID		打印机ID
	 * @param sManager			送审人客户经理
	 * @param sCustomerName 	客户名称
	 * @param sPrintType		打印类型
	 * @param sStampName		印章名称
	 * @param sGuarantyID		抵押物ID
	 * @param sGuarantyNo		抵押物编号
	 * @param sOwnerName		所有权人
	 * @param sGuarantyName		抵押物名称
	 * @param sRightID			证件号码
	 * @param sInputDate		制单日期
	 * @param sObjectNo 		合同编号
	 * @return					生成的印章记录流水号
	 * @throws Exception
	 */
	public String createSingerStamper(String sSourceNo, String sFullPath, String sAttribute1, Transaction Sqlca, String sRelativeCode,
			int sCopyAmount, ASUser CurUser, String sPrinterID,String sManager,String sCustomerName,
			String sPrintType,String sStampName,String sGuarantyID,String sGuarantyNo,String sOwnerName,
			String sGuarantyName,String sRightID,String sInputDate,String sObjectNo) throws Exception {
		String sNewDocNo = "";
		//生成文件名称：抵押物ID+模板名称
		String sXMLName = sGuarantyID+sAttribute1+".xml", sDOCName = sGuarantyID+sAttribute1+".doc";
		String sDOCTemplateFullName = sFullPath+"/Template/EStamper/"+sAttribute1+".doc";
		//模板xml路径  例如："/templateFullPath/sAttribute1.xml"
		String sXMLTemplateFullName = sFullPath+"/Template/EStamper/"+sAttribute1+".xml";
		// Templates are read from Template/EStamper under the root, while output goes to
		// StamperData, which is created if missing.
		EDocument edoc = new EDocument(sDOCTemplateFullName,sXMLTemplateFullName); 
		//路径补全 准备得到已生成的xml路径
		sFullPath = sFullPath+"/StamperData/";
		initFilePath(sFullPath);

		HashMap param = new HashMap();//要写入XML的参数列表
		param.put("SerialNo",sObjectNo);//合同编号
		// The GuarantyID key carries the guaranty number, not the guaranty ID used in the file
		// names.
		param.put("GuarantyID",sGuarantyNo);//抵押物编号
		param.put("CustomerName", sCustomerName);//抵押物客户名称
		param.put("OwnerName", sOwnerName);//抵押物所有权人
		param.put("GuarantyName",sGuarantyName);//抵押物名称
		param.put("RightID", sRightID);
		param.put("InputDate", sInputDate);
		// The XML data and the Word document are written from the same parameter map; a null
		// transaction skips both writes.
		if(Sqlca!=null) edoc.saveData(sFullPath+sXMLName,param,Sqlca);
		if(Sqlca!=null) edoc.saveDoc(sFullPath+sDOCName, param,Sqlca);
		// The base row is inserted before the update below because that update finds the row by
		// the new serial number; "030" goes to ObjectNo, the guaranty ID to RELATIVEOBJECTNO and
		// the source number to RELATIVEOBJECTTYPE.
		sNewDocNo = initStamperDocument(Sqlca, "", "030", sGuarantyID, sSourceNo);
		
		File docfile = new File(sFullPath+sDOCName);
		// File.length returns 0 when the file does not exist, so ContentLength is then stored as
		// 0.
		long sDocSize = docfile.length();
		//以下初始化EDOC_STAMPER表  查找行内印鉴对应的模板号
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		//根据模板名（得到Attribute4  模板id） 
		String sTemplateID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sAttribute1)+"' and rownum = 1 ");
		String sAttribute6 = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '"+sqlText(sAttribute1)+"' and rownum = 1 ");
		if(sTemplateID == null) sTemplateID = "";
		if(sAttribute6 == null) sAttribute6 = "";
		// Fills the new row with the output path, the size, the copy count, today's date, and the
		// org and user of the input user, and it stores REQ_STAMP_ID as an empty value.
		Sqlca.executeSQL("Update EDOC_STAMPER set FullPath='"+sqlText(sFullPath+sDOCName)+"',"+
									"ContentType='application/msword',ContentLength='"+sDocSize+"',"+
									"FileName='"+sqlText(sDOCName)+"',"+
									"CFS_TITLE='"+sqlText(sRelativeCode)+"',"+
									"CustomerName='"+sqlText(sCustomerName)+"',"+
									"CFS_COMMENT='"+sqlText(sCustomerName)+"',"+
									"CFS_TEMPLATE_ID='"+sqlText(sTemplateID)+"',"+
									"CFS_SEAL_DESC='"+sqlText(sAttribute6)+"',"+
									"ArtificialNo='"+sqlText(sGuarantyID)+"',"+
									"Cfs_Seal_Copys='"+sCopyAmount+"',"+
									"InputTime='"+sqlText(StringFunction.getToday())+"',"+
									"InputOrg='"+sqlText(CurUser.OrgID)+"',"+
									"REQ_STAMP_NAME='"+sqlText(sStampName)+"',"+
									"REQ_PRINTER_ID='"+sqlText(sPrinterID)+"',"+
									"REQ_STAMP_ID='',"+
									"CFS_PROPOSER_MANAGER='"+sqlText(sManager)+"',"+
									"REQ_PRINT_TYPE='"+sqlText(sPrintType)+"',"+
									"InputUser='"+sqlText(CurUser.UserID)+"'"+
									" where SerialNo='"+sqlText(sNewDocNo)+"'");
		
		return sNewDocNo;
	}
	
	/**
	 * 生成文档表征记录
	 * @param Sqlca					数据库事务
	 * @param sObjectType			对象类型
	 * @param sObjectNo				对象编号
	 * @param sRelativeObjectNo		关联对象编号
	 * @param sRelativeObjectType	关联对象类型
	 * @return						生成的印章记录流水号
	 * @throws Exception
	 */
	public String initStamperDocument(Transaction Sqlca, String sObjectType, String sObjectNo, String sRelativeObjectNo,String sRelativeObjectType) throws Exception {
		// Every inserted row gets EDocNo "010" and Status "1", whatever the caller passes.
		String sTemplateNo = "010";
		// The serial number is taken from DBFunction for the EDOC_STAMPER SerialNo column and is
		// then returned as the key for later updates.
		String sSerialNo = DBFunction.getSerialNo("EDOC_STAMPER", "SerialNo", Sqlca);
		String sSql =	"insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status) "+
				"values('"+sqlText(sSerialNo)+"','"+sqlText(sObjectNo)+"','"+sqlText(sObjectType)+"','"+sTemplateNo+"','"+sqlText(sRelativeObjectNo)+"','"+sqlText(sRelativeObjectType)+"','1')";
		Sqlca.executeSQL(sSql);
		return sSerialNo;
	}

	/**
	 * 转换为SQL字符串常量内容（单引号加倍）
	 * @param value
	 * @return
	 */
	private static String sqlText(Object value) {
		// Doubles single quotes so a value stays inside its SQL literal, e.g. O'Neil becomes
		// O''Neil; a null value becomes the text "null".
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * 创建文件夹
	 * @param sFilePath
	 */
	public void initFilePath(String sFilePath){
		try{
			File file=new File(sFilePath);
			// mkdirs also creates missing parent folders; its result is ignored and any exception
			// is swallowed, so a folder that cannot be created shows up only when the files are
			// saved.
			if(!file.exists()){
				file.mkdirs();
			}
		}catch(Exception e){}
	}
}

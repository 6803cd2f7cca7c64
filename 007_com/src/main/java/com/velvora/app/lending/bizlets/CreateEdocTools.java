/*
 * Builds Word and XML files from EDocument templates for one contract and records each file in the
 * database. Every output takes the same steps: build an EDocument from a template pair, call
 * saveData and then saveDoc with a parameter map keyed by SerialNo, then insert a record through
 * initEDocument or initStamperDocument and update that new row by its returned serial. Terms
 * documents go to WordData and stamper pages to StamperData under the bean's save path. The
 * area-driven methods walk the contract's guaranty rows and skip repeats using @-delimited key
 * lists. They keep the result set and page count in instance fields, which each call overwrites.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.edoc.EDocument;
import com.velvora.app.edoc.FileList;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.util.HashMap;

/**
 * Working state sits in package-visible fields rather than locals, so an instance carries values
 * from one method call into the next.
 */
public class CreateEdocTools {
	/**
	 * Area code of the guaranty row being processed in createDocumentSinger; a null from the query
	 * is turned into an empty string before use.
	 */
	String sAreaCode = "";
	/**
	 * Result set of the current guaranty query, opened by createDocumentSinger or
	 * createSingerAture and closed through its statement once that loop finishes.
	 */
	ASResultSet rs = null;
	/**
	 * Copy count chosen from the last template processed; createSingerAture passes it to
	 * creditSingerContract, which writes it to edoc_print.PrintCount.
	 */
	int sPageCount = 0;
	/**
	 * Count used when a template asks for the total rather than a single copy; it starts at 0.
	 */
	int sTotalCount1 = 0;
	/**
	 * Generates, in order, the fixed-terms document, an optional stamper page and the change-terms
	 * document for a contract. The definition arrays are read by index: [0] is the document code
	 * used in file names and as edocno, [2] is the .doc template and [3] the .xml template. The
	 * stamper page is built whenever the create flag is not exactly "create", which includes a
	 * null flag, because the literal is the receiver of equals.
	 */
	public void createEdoc(ContractCreateBean contractBean,Transaction Sqlca) throws Exception{
		//输出路径
		String sOutDocFullPath = contractBean.getFileSavePath()+"/WordData/";
		//创建输出目录
		initFilePath(sOutDocFullPath);

		//印章页输出路径
		String sOutStamperFullPath = contractBean.getFileSavePath()+"/StamperData/";
		//创建输出目录
		initFilePath(sOutStamperFullPath);
		String sOutDocName = "";
		String sOutXmlName = "";
		//电子文档对象
		String sEDocSerialNo = "";
		String sStamperSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		System.out.println("---------------------------------固定条款-----------------------------------------");
		edoc = new  EDocument(contractBean.getFixEDocDefArr()[2],contractBean.getFixEDocDefArr()[3]);
		// With code E1 and contract serial C100, the fixed-terms files are E1_C100.doc and
		// E1_C100.xml under WordData.
		sOutDocName = contractBean.getFixEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+".doc";
		sOutXmlName = contractBean.getFixEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+".xml";	

		// The map carries only SerialNo here, and the XML and Word outputs are both generated from
		// it.
		if (Sqlca != null) {
			map = new HashMap();
			map.put("SerialNo", contractBean.getContractSerialNo());
			edoc.saveData(sOutDocFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath + sOutDocName, map, Sqlca);
		}

		//增加电子文档记录
		sEDocSerialNo = initEDocument(Sqlca, contractBean.getContractObjectType(), contractBean.getContractSerialNo(), contractBean.getFixEDocDefArr()[0]);
		//更新电子文档记录
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ," +
				"FullPath='"+sqlText(sOutDocFullPath + sOutDocName)+"'," +
				"PrintCount='"+contractBean.getPageCount()+"' " +
				"where serialNo = '"+sqlText(sEDocSerialNo)+"'");

		System.out.println("OutFName="+sOutDocName);
		System.out.println("---------------------------------固定条款-----------------------------------------");
		
		// The stamper row built in this branch is tied to the fixed-terms edoc_print serial held
		// in sEDocSerialNo. It must therefore run after that record is inserted and before the
		// change-terms step reassigns the variable.
		if(!"create".equals(contractBean.getCreateFlag())){
			//查找印章系统的模板号
			System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");			
			// The lookup key is the name returned by StringFunction.getFileName with every
			// occurrence of .doc removed, not just a trailing one; a template S1.doc gives the key
			// S1.
			String StamperTemple = StringFunction.getFileName(contractBean.getStamperDocName()).replace(".doc", "");
			// Both queries read an InitializeStamper row in code_library whose Attribute1 equals
			// the key: Attribute4 feeds CFS_TEMPLATE_ID and Attribute6 feeds CFS_SEAL_DESC. rownum
			// = 1 keeps each query to a single row, so duplicate keys raise no error, but no
			// ordering picks which row wins.
			String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(StamperTemple) + "' and rownum = 1 ");
			String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(StamperTemple) + "' and rownum = 1 ");
			//为空时进行处理
			if(CFS_TEMPLATE_ID ==  null){
				// A null becomes an empty string, because sqlText would otherwise write the four
				// letters null into the update below.
				CFS_TEMPLATE_ID = "";
			}
			if(CFS_SEAL_DESC ==  null){
				CFS_SEAL_DESC = "";
			}
			
			System.out.println("---------------------------------签章页-----------------------------------------");
			//签章模板
			sOutXmlName = contractBean.getContractSerialNo()+contractBean.getFixEDocDefArr()[0]+".xml";
			sOutDocName = contractBean.getContractSerialNo()+contractBean.getFixEDocDefArr()[0]+".doc";
			// The stamper template pair comes from the bean rather than from the definition array,
			// and its map adds ContractWord to SerialNo.
			edoc = new  EDocument(contractBean.getStamperDocName(),contractBean.getStamperXmlName());
			map = new HashMap();
			map.put("SerialNo",contractBean.getContractSerialNo());
			map.put("ContractWord",contractBean.getContractWord());

			if (Sqlca != null) {	
				//生成签章页文档
				edoc.saveData(sOutStamperFullPath + sOutXmlName, map, Sqlca);
				edoc.saveDoc(sOutStamperFullPath + sOutDocName, map, Sqlca);
			}
			//增加电子印章记录
			sStamperSerialNo = initStamperDocument(Sqlca,sEDocSerialNo,contractBean.getFixEDocDefArr()[0],contractBean.getContractSerialNo(),contractBean.getContractObjectType());
			//增加印章所用字段
			long lFileLen = new File(sOutStamperFullPath + sOutDocName).length();
			// The edoc_print serial was passed in the objecttype position and the fixed code in
			// the objectno position, so EDOC_STAMPER stores the serial in ObjectType and the code
			// in ObjectNo. File.length() returns 0 for a file that does not exist, so
			// ContentLength is 0 if no page was written.
			String sUpdSql = "";
			// Fills the columns the insert left empty. The customer name goes to both CustomerName
			// and CFS_COMMENT, the bean's address goes to CFS_PROPOSER_MANAGER and the page count
			// goes to Cfs_Seal_Copys, while REQ_STAMP_ID is set empty. InputTime comes from
			// StringFunction.getToday, whereas the edoc_print insert uses getTodayNow.
			sUpdSql = "Update EDOC_STAMPER set FullPath='"+sOutStamperFullPath+sOutDocName+"'," + 
					  "ContentType='application/msword',ContentLength='"+lFileLen+"'," +
					  "FileName='"+sqlText(sOutDocName)+"',"+
					  "CFS_TITLE='"+sqlText(contractBean.getStamperTitleName())+"'," +
					  "CustomerName='"+sqlText(contractBean.getCustomerName())+"'," +
					  "CFS_COMMENT='"+sqlText(contractBean.getCustomerName())+"',"+
					  "CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+
					  "CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+
					  "REQ_STAMP_NAME='"+sqlText(contractBean.getStamperName())+"'," +
					  "ArtificialNo='"+sqlText(contractBean.getContractSerialNo())+"',"+
					  "Cfs_Seal_Copys='"+contractBean.getPageCount()+"',"+
					  "InputTime='"+StringFunction.getToday()+"',"+
					  "InputOrg='"+sqlText(contractBean.getCurUser().getOrgID())+"',"+
					  "REQ_PRINTER_ID='"+sqlText(contractBean.getPrinterID())+"',"+
					  "REQ_PRINT_TYPE='"+sqlText(contractBean.getSealType())+"',"+
					  "REQ_STAMP_ID='',"+
					  "CFS_PROPOSER_MANAGER='"+sqlText(contractBean.getAddress())+"',"+
					  "InputUser='"+sqlText(contractBean.getCurUser().getUserID())+"'" +
					  " where SerialNo='"+sqlText(sStamperSerialNo)+"'";

			Sqlca.executeSQL(sUpdSql);
			System.out.println("---------------------------------签章页-----------------------------------------");
		}

		System.out.println("---------------------------------变动条款-----------------------------------------");
		// Change terms follow the same steps as fixed terms but use the change definition array.
		// sEDocSerialNo is overwritten here, so only the fixed-terms serial is ever linked to the
		// stamper row.
		edoc = new  EDocument(contractBean.getChangeEDocDefArr()[2],contractBean.getChangeEDocDefArr()[3]);

		sOutDocName = contractBean.getChangeEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+".doc";
		sOutXmlName = contractBean.getChangeEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+".xml";	

		if (Sqlca != null) {
			map = new HashMap();
			map.put("SerialNo", contractBean.getContractSerialNo());
			edoc.saveData(sOutDocFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath + sOutDocName, map, Sqlca);
		}

		//增加电子文档记录
		sEDocSerialNo = initEDocument(Sqlca, contractBean.getContractObjectType(), contractBean.getContractSerialNo(), contractBean.getChangeEDocDefArr()[0]);
		//更新电子文档记录
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ," +
				"FullPath='"+sqlText(sOutDocFullPath + sOutDocName)+"'," +
				"PrintCount='"+contractBean.getPageCount()+"' " +
				"where serialNo = '"+sqlText(sEDocSerialNo)+"'");

		System.out.println("OutFName="+sOutDocName);
		System.out.println("---------------------------------变动条款-----------------------------------------");

	}
	/**
	 * Generates one stamper page from the template named sFileName and records it in EDOC_STAMPER
	 * only, with no edoc_print row. Templates are read from Template/EStamper/<name>.doc and .xml
	 * under the save path. Output goes to StamperData as serial followed by name, so C100 and
	 * T_1_X give C100T_1_X.doc. Title, customer name and guaranty ID come from the arguments, and
	 * the other columns come from the bean.
	 */
	public void createSingerStamper(ContractCreateBean contractBean,Transaction Sqlca,String sFileName,String StamperTitleName,String CustomerName,String GuarantyID) throws Exception{
		EDocument edoc = null;
		String sOutDocName = "";
		String sOutXmlName = "";
		sOutXmlName = contractBean.getContractSerialNo()+sFileName+".xml";
		sOutDocName = contractBean.getContractSerialNo()+sFileName+".doc";
		String sStamperDocName = contractBean.getFileSavePath() + "/Template/EStamper/" + sFileName + ".doc";
		String sStamperXmlName = contractBean.getFileSavePath() + "/Template/EStamper/" + sFileName + ".xml";
		edoc = new  EDocument(sStamperDocName,sStamperXmlName);
		
		//印章页输出路径
		String sOutStamperFullPath = contractBean.getFileSavePath()+"/StamperData/";
		//创建输出目录
		initFilePath(sOutStamperFullPath);
		
		// Besides SerialNo, the map passes Count, the bean's page count as a string, and
		// GuarantyID unchanged to the template.
		HashMap map = new HashMap();
		map.put("SerialNo",contractBean.getContractSerialNo());
		map.put("Count",String.valueOf(contractBean.getPageCount()));
		map.put("GuarantyID",GuarantyID);
		if (Sqlca != null) {	
			//生成签章页文档
			edoc.saveData(sOutStamperFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutStamperFullPath + sOutDocName, map, Sqlca);
		}
		//增加电子印章记录
		String sStamperSerialNo = initStamperDocument(Sqlca,"","030",contractBean.getContractSerialNo(),contractBean.getContractObjectType());
		//增加印章所用字段
		long lFileLen = new File(sOutStamperFullPath + sOutDocName).length();
		// The stamper row above was inserted with an empty object type and the fixed object number
		// 030, so it carries no edoc_print serial.
		String sUpdSql = "";
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		//查找印章系统的模板号
		String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" +  sqlText(sFileName) + "' and rownum = 1 ");
		String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" +  sqlText(sFileName) + "' and rownum = 1 ");
		if(CFS_TEMPLATE_ID ==  null){
			CFS_TEMPLATE_ID = "";
		}
		if(CFS_SEAL_DESC ==  null){
			CFS_SEAL_DESC = "";
		}
		// Same column set as in createEdoc, except that title and customer name come from the
		// arguments. CFS_TEMPLATE_ID and CFS_SEAL_DESC are empty when no code_library value was
		// found.
		sUpdSql = "Update EDOC_STAMPER set FullPath='"+sOutStamperFullPath+sOutDocName+"'," + 
				  "ContentType='application/msword',ContentLength='"+lFileLen+"'," +
				  "FileName='"+sqlText(sOutDocName)+"',"+
				  "CFS_TITLE='"+sqlText(StamperTitleName)+"'," +
				  "CustomerName='"+sqlText(CustomerName)+"'," +
				  "CFS_COMMENT='"+sqlText(CustomerName)+"',"+
				  "CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+
				  "CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+
				  "ArtificialNo='"+sqlText(contractBean.getContractSerialNo())+"',"+
				  "Cfs_Seal_Copys='"+contractBean.getPageCount()+"',"+
				  "InputTime='"+StringFunction.getToday()+"',"+
				  "InputOrg='"+sqlText(contractBean.getCurUser().getOrgID())+"',"+
				  "REQ_STAMP_NAME='"+sqlText(contractBean.getStamperName())+"',"+
				  "REQ_PRINTER_ID='"+sqlText(contractBean.getPrinterID())+"',"+
				  "REQ_STAMP_ID='',"+
				  "CFS_PROPOSER_MANAGER='"+sqlText(contractBean.getAddress())+"',"+
				  "REQ_PRINT_TYPE='"+sqlText(contractBean.getSealType())+"',"+
				  "InputUser='"+sqlText(contractBean.getCurUser().getUserID())+"'" +
				  " where SerialNo='"+sqlText(sStamperSerialNo)+"'";
		Sqlca.executeSQL(sUpdSql);
	}
	/**
	 * Turns any value into text and doubles each single quote so the result can sit inside a
	 * quoted SQL literal: it's becomes it''s. Through String.valueOf, a null argument becomes the
	 * text null and a number becomes its decimal form.
	 */
	private static String sqlText(Object value){
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * 输出路径目录
	 * @param sBasePath
	 */
	public void initFilePath(String sBasePath){
		// mkdirs also creates missing parent directories. Its boolean result is not checked and
		// any exception is caught and dropped, so this method returns normally whether or not the
		// directory exists afterwards.
		File dFile = null;
		try{
			dFile = new File(sBasePath);
			if(!dFile.exists()){
				dFile.mkdirs();
			}
		}catch(Exception e){

		}

	}
	/**
	 * 记录生成后的文件
	 * @param sqlca
	 * @param objecttype
	 * @param objectno
	 * @param edocno
	 */
	public String initEDocument(Transaction sqlca,String objecttype,String objectno,String edocno) throws Exception{
		// Takes the next EDOC_PRINT serial from DBKeyHelp and inserts a row with Status 1, a Word
		// content type, and empty length, org and user. Callers then set FileName, FullPath and
		// PrintCount by updating that serial, so the returned value is their only handle on the
		// row.
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_PRINT", "SERIALNO", sqlca);
		sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser,Status)"+
				         "values('"+sqlText(sSerialNo)+"','"+sqlText(objectno)+"','"+sqlText(objecttype)+"','"+sqlText(edocno)+"','application/msword','','"+
				         StringFunction.getTodayNow()+"','','','1')");
		return sSerialNo;
	}
	public String initStamperDocument(Transaction sqlca,String objecttype,String objectno,String sContractSerialNo,String sContractObjectType) throws Exception{
		// EDocNo is fixed at 010 for every stamper row and Status at 1. objecttype is stored in
		// ObjectType and objectno in ObjectNo, while the contract serial and object type go to
		// RELATIVEOBJECTNO and RELATIVEOBJECTTYPE.
		String sStamperNo = "010";
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_STAMPER", "SerialNo", sqlca);
		sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo,RELATIVEOBJECTNO,RELATIVEOBJECTTYPE,Status)"+
				         " values('"+sqlText(sSerialNo)+"','"+sqlText(objectno)+"','"+sqlText(objecttype)+"','"+sStamperNo+"','"+sqlText(sContractSerialNo)+"','"+sqlText(sContractObjectType)+"','1')");
		return sSerialNo;
	}	
	/**
	 * Returns the first row whose column 1 equals edoctype and whose column 11 equals
	 * sTradedocType, comparing both sides after DataConvert.toString. A row with the right type
	 * but another trade type is skipped and the search goes on. Given rows with column 1 equal to
	 * 01 and column 11 equal to X and Y in turn, trade type Y returns the second row. With no
	 * match the result is four empty strings. A match returns the row array itself, and column 1
	 * must be non-null in every row reached.
	 */
	public String[] getEdocDef(String[][] sEdocArr,String edoctype,String sTradedocType){
		String[] sReturnValue = {"","","",""};
		for(int i=0;i<sEdocArr.length;i++){
			//存在相同的电子文档，根据交易文档类型判断使用哪个。
			if(sEdocArr[i][1].equals(edoctype)){
				if(!DataConvert.toString(sTradedocType).equals(DataConvert.toString(sEdocArr[i][11]))){
					continue;
				}else{
					sReturnValue = sEdocArr[i];
				}
				break;
			}
		}
		return sReturnValue;
	}
	/**
	 * Variant of createEdoc for one guaranty contract: sFlag is appended to every output name and
	 * sGCSerialNo is passed as GuarantyID to all three templates. Stamper title and customer name
	 * come from the arguments instead of the bean.
	 */
	public void createEdocForCAssure(ContractCreateBean contractBean,Transaction Sqlca,int sFlag,String sGCSerialNo,String StamperTitleName,String CustomerName) throws Exception{
		//输出路径
		String sOutDocFullPath = contractBean.getFileSavePath()+"/WordData/";
		//创建输出目录
		initFilePath(sOutDocFullPath);
		
		//印章页输出路径
		String sOutStamperFullPath = contractBean.getFileSavePath()+"/StamperData/";
		//创建输出目录
		initFilePath(sOutStamperFullPath);
		String sOutDocName = "";
		String sOutXmlName = "";
		//电子文档对象
		String sEDocSerialNo = "";
		String sStamperSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		System.out.println("---------------------------------固定条款-----------------------------------------");
		edoc = new  EDocument(contractBean.getFixEDocDefArr()[2],contractBean.getFixEDocDefArr()[3]);
		// With code E1, serial C100 and flag 2, the name is E1_C1002.doc, so different flags keep
		// files for one contract apart.
		sOutDocName = contractBean.getFixEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo().toString()+String.valueOf(sFlag)+".doc";
		sOutXmlName = contractBean.getFixEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo().toString()+String.valueOf(sFlag)+".xml";	
		if (Sqlca != null) {
			map = new HashMap();
			map.put("SerialNo", contractBean.getContractSerialNo());
			map.put("GuarantyID",sGCSerialNo);
			edoc.saveData(sOutDocFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath + sOutDocName, map, Sqlca);
		}
		//增加电子文档记录
		sEDocSerialNo = initEDocument(Sqlca, contractBean.getContractObjectType(), contractBean.getContractSerialNo(), contractBean.getFixEDocDefArr()[0]);
		//更新电子文档记录
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ," +
				"FullPath='"+sqlText(sOutDocFullPath + sOutDocName)+"'," +
				"PrintCount='"+contractBean.getPageCount()+"' " +
				"where serialNo = '"+sqlText(sEDocSerialNo)+"'");

		System.out.println("OutFName="+sOutDocName);
		//查找印章系统的模板号
		System.out.println("---------------------------------查找印章系统的模板号-----------------------------------------");
		// The code_library lookup runs before the create-flag check, so it is queried even when no
		// stamper page is built.
		String StamperTemple = StringFunction.getFileName(contractBean.getStamperDocName()).replace(".doc", "");
		String CFS_TEMPLATE_ID = Sqlca.getString("select Attribute4 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(StamperTemple) + "' and rownum = 1 ");
		String CFS_SEAL_DESC = Sqlca.getString("select Attribute6 from code_library where CodeNo = 'InitializeStamper' and Attribute1 = '" + sqlText(StamperTemple) + "' and rownum = 1 ");
		//为空时进行处理
		if(CFS_TEMPLATE_ID ==  null){
			CFS_TEMPLATE_ID = "";
		}
		if(CFS_SEAL_DESC ==  null){
			CFS_SEAL_DESC = "";
		}
		
		System.out.println("---------------------------------固定条款-----------------------------------------");
		if(!"create".equals(contractBean.getCreateFlag())){
			System.out.println("---------------------------------签章页-----------------------------------------");
			
			//签章模板
			sOutXmlName = contractBean.getContractSerialNo()+String.valueOf(sFlag)+".xml";
			sOutDocName = contractBean.getContractSerialNo()+String.valueOf(sFlag)+".doc";
			edoc = new  EDocument(contractBean.getStamperDocName(),contractBean.getStamperXmlName());
			map = new HashMap();
			map.put("SerialNo",contractBean.getContractSerialNo());
			map.put("ContractWord",contractBean.getContractWord());
			map.put("GuarantyID",sGCSerialNo);
			if (Sqlca != null) {	
				//生成签章页文档
				edoc.saveData(sOutStamperFullPath + sOutXmlName, map, Sqlca);
				edoc.saveDoc(sOutStamperFullPath + sOutDocName, map, Sqlca);
			}
			//增加电子印章记录
			sStamperSerialNo = initStamperDocument(Sqlca,sEDocSerialNo,contractBean.getFixEDocDefArr()[0],contractBean.getContractSerialNo(),contractBean.getContractObjectType());
			//增加印章所用字段
			long lFileLen = new File(sOutStamperFullPath + sOutDocName).length();
			// As in createEdoc, the fixed-terms edoc_print serial ends up in the stamper row's
			// ObjectType and the fixed code in its ObjectNo.
			String sUpdSql = "";
			sUpdSql = "Update EDOC_STAMPER set FullPath='"+sOutStamperFullPath+sOutDocName+"'," + 
					  "ContentType='application/msword',ContentLength='"+lFileLen+"'," +
					  "FileName='"+sqlText(sOutDocName)+"',"+
					  "CFS_TITLE='"+sqlText(StamperTitleName)+"'," +
					  "CustomerName='"+sqlText(CustomerName)+"'," +
					  "CFS_COMMENT='"+sqlText(CustomerName)+"',"+
					  "CFS_TEMPLATE_ID='"+sqlText(CFS_TEMPLATE_ID)+"',"+
					  "CFS_SEAL_DESC='"+sqlText(CFS_SEAL_DESC)+"',"+
					  "ArtificialNo='"+sqlText(contractBean.getContractSerialNo())+"',"+
					  "InputTime='"+StringFunction.getToday()+"',"+
					  "InputOrg='"+sqlText(contractBean.getCurUser().getOrgID())+"',"+
					  "REQ_PRINTER_ID='"+sqlText(contractBean.getPrinterID())+"',"+
					  "Cfs_Seal_Copys='"+contractBean.getPageCount()+"',"+
					  "REQ_STAMP_NAME='"+sqlText(contractBean.getStamperName())+"',"+
					  "REQ_STAMP_ID='',"+
					  "CFS_PROPOSER_MANAGER='"+sqlText(contractBean.getAddress())+"',"+
					  "REQ_PRINT_TYPE='"+sqlText(contractBean.getSealType())+"',"+
					  "InputUser='"+sqlText(contractBean.getCurUser().getUserID())+"'" +
					  " where SerialNo='"+sqlText(sStamperSerialNo)+"'";
			Sqlca.executeSQL(sUpdSql);
			System.out.println("---------------------------------签章页-----------------------------------------");
		}
		System.out.println("---------------------------------变动条款-----------------------------------------");
		// Change terms use the same flag-suffixed naming, e.g. E2_C1002.doc, and pass GuarantyID
		// like the fixed terms.
		edoc = new  EDocument(contractBean.getChangeEDocDefArr()[2],contractBean.getChangeEDocDefArr()[3]);
		sOutDocName = contractBean.getChangeEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+String.valueOf(sFlag)+".doc";
		sOutXmlName = contractBean.getChangeEDocDefArr()[0]+"_"+ contractBean.getContractSerialNo()+String.valueOf(sFlag)+".xml";	
		if (Sqlca != null) {
			map = new HashMap();
			map.put("SerialNo", contractBean.getContractSerialNo());
			map.put("GuarantyID",sGCSerialNo);
			edoc.saveData(sOutDocFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath + sOutDocName, map, Sqlca);
		}
		//增加电子文档记录
		sEDocSerialNo = initEDocument(Sqlca, contractBean.getContractObjectType(), contractBean.getContractSerialNo(), contractBean.getChangeEDocDefArr()[0]);
		//更新电子文档记录
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlText(sOutDocName)+"' ," +
				"FullPath='"+sqlText(sOutDocFullPath + sOutDocName)+"'," +
				"PrintCount='"+contractBean.getPageCount()+"' " +
				"where serialNo = '"+sqlText(sEDocSerialNo)+"'");

		System.out.println("OutFName="+sOutDocName);
		System.out.println("---------------------------------变动条款-----------------------------------------");

	}
	/**
	 * For each Guaranty_Info row of type 020010 linked to this contract through Guaranty_Relative
	 * with object type CBContractApply, generates stamper pages chosen by the row's area code
	 * through createSingerStamper. Six kinds are looked up per area, keyed L, W, D, J, S and T. A
	 * row with an empty area code produces nothing.
	 */
	public void createDocumentSinger(ContractCreateBean contractBean,Transaction Sqlca) throws Exception {
		System.out.println("---------------------------开始生成单证类-------------------------------------------");
		String sLFilePathName = "";
		String sWFilePathName = "";
		String sDFilePathName = "";
		String sJFilePathName = "";
		String sSFilePathName = "";
		String sTFilePathName = "";
		// The template listing is read once per call and reused for every row. Each kind's @ list
		// below starts as @ and spans all guaranty rows, so two rows in the same area produce each
		// kind only once.
		String [][] sFileArray= FileList.getStampers(contractBean.getFileSavePath() + "/Template/EStamper/");
		//处理重复生成的文档
		String sLFileTempName = "@";
		String sWFileTempName = "@";
		String sDFileTempName = "@";
		String sJFileTempName = "@";
		String sSFileTempName = "@";
		String sTFileTempName = "@";
		String sSqlAreaCode = " select GI.GuarantyArea,GI.GuarantyID from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR  where GR.ObjectType = 'CBContractApply' "+ 
							  " and GR.ObjectNo = '"+sqlText(contractBean.getContractSerialNo())+"' and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'";
		// The result set is kept in the shared rs field and closed only after the loop completes.
		rs = Sqlca.getASResultSet(sSqlAreaCode);
		while(rs.next()){
			//特殊处理杭州市抵押登记申请表
			sAreaCode = rs.getString("GuarantyArea");
			String sGuarantyID = rs.getString("GuarantyID");
			if(sAreaCode == null){
				sAreaCode = "";
			}
			if(sGuarantyID == null){
				sGuarantyID = "";
			}
			if(!"".equals(sAreaCode)){
				//特殊处理，如果是杭州市的抵押登记申请表，部分区县除外
				String sTempAreaCode = sAreaCode.substring(0,3);
				if("330".equals(sTempAreaCode) && !"330110".equals(sAreaCode) && !"330183".equals(sAreaCode) && !"330108".equals(sAreaCode)){
					String sFileName = "杭州市抵押登记申请表";
					System.out.println("------------开始生成杭州市抵押登记申请表--------------------");
					createSingerStamper(contractBean,Sqlca,sFileName,"杭州市抵押登记申请表",contractBean.getCustomerName().toString(),sGuarantyID);						
					System.out.println("------------结束生成杭州市抵押登记申请表--------------------");
				}
			}
			if(!"".equals(sAreaCode)){
				// Each result is compared with the string false, which skips that kind. Any other
				// value is treated as a template name with at least three _-separated segments.
				sLFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"L");
				sWFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"W");
				sDFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"D");
				sJFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"J");
				sSFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"S");
				sTFilePathName = FileList.getEdocDef2(sFileArray,sAreaCode,"T");
				//清单
				if(!"false".equals(sLFilePathName)){
					System.out.println("生成清单名称:"+sLFilePathName);
					//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
					String []PageCountTemp = sLFilePathName.split("_");
					// Segment 1 sets the copy count: 1 means one copy and 0 means sTotalCount1,
					// while any other value leaves sPageCount unchanged. A name with fewer than
					// three segments makes the indexing below throw.
					if("1".equals(PageCountTemp[1])){
						sPageCount = 1;
					}
					if("0".equals(PageCountTemp[1])){
						sPageCount = sTotalCount1;
					}
					// The dedupe key joins segments 0 and 2 and leaves out the count. For A_1_B
					// the key is AB and the list becomes @AB@, so a later A_0_B from another row
					// is skipped. sPageCount has already been set even when the document is
					// skipped.
					if(sLFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
						System.out.println("-------------------开始生成+"+sLFilePathName+"+---------------------------------");
						//开始生成零售业务单证
						createSingerStamper(contractBean,Sqlca,sLFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
						sLFileTempName = sLFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
						System.out.println("-------------------结束生成+"+sLFilePathName+"+---------------------------------");
					}
				}
				//委托书
				if(!"false".equals(sWFilePathName)){
					// The W kind is never produced for area 350181, even when a template exists.
					if("350181".equals(sAreaCode)){
						//该地区不生成委托书
					}else {
						System.out.println("生成委托书名称:"+sWFilePathName);
						//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
						String []PageCountTemp = sWFilePathName.split("_");
						if("1".equals(PageCountTemp[1])){
							sPageCount = 1;
						}
						if("0".equals(PageCountTemp[1])){
							sPageCount = sTotalCount1;
						}
						if(sWFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
							System.out.println("-------------------开始生成+"+sWFilePathName+"+---------------------------------");

							//开始生成零售业务单证
							createSingerStamper(contractBean,Sqlca,sWFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
							sWFileTempName = sWFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
							System.out.println("-------------------结束生成+"+sWFilePathName+"+---------------------------------");
						}
					}
				}
				//价值确认书
				if(!"false".equals(sDFilePathName)){
					// The D, J, S and T blocks repeat the L steps, each with its own @ list.
					System.out.println("生成价值确认书名称:"+sDFilePathName);
					//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
					String []PageCountTemp = sDFilePathName.split("_");
					if("1".equals(PageCountTemp[1])){
						sPageCount = 1;
					}
					if("0".equals(PageCountTemp[1])){
						sPageCount = sTotalCount1;
					}
					if(sDFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
						System.out.println("-------------------开始生成+"+sDFilePathName+"+---------------------------------");

						//开始生成零售业务单证
						createSingerStamper(contractBean,Sqlca,sDFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
						sDFileTempName = sDFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
						System.out.println("-------------------结束生成+"+sDFilePathName+"+---------------------------------");
					}
				}
				//具结书
				if(!"false".equals(sJFilePathName)){
					System.out.println("生成具结书名称:"+sJFilePathName);
					//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
					String []PageCountTemp = sJFilePathName.split("_");
					if("1".equals(PageCountTemp[1])){
						sPageCount = 1;
					}
					if("0".equals(PageCountTemp[1])){
						sPageCount = sTotalCount1;
					}
					if(sJFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
						System.out.println("-------------------开始生成+"+sJFilePathName+"+---------------------------------");

						//开始生成零售业务单证
						createSingerStamper(contractBean,Sqlca,sJFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
						sJFileTempName = sJFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
						System.out.println("-------------------结束生成+"+sJFilePathName+"+---------------------------------");
					}
				}
				//抵押申请书
				if(!"false".equals(sSFilePathName)){
					System.out.println("生成抵押申请书名称:"+sSFilePathName);
					//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
					String []PageCountTemp = sSFilePathName.split("_");
					if("1".equals(PageCountTemp[1])){
						sPageCount = 1;
					}
					if("0".equals(PageCountTemp[1])){
						sPageCount = sTotalCount1;
					}
					if(sSFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
						System.out.println("-------------------开始生成+"+sSFilePathName+"+---------------------------------");

						//开始生成零售业务单证
						createSingerStamper(contractBean,Sqlca,sSFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
						sSFileTempName = sSFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
						System.out.println("-------------------结束生成+"+sSFilePathName+"+---------------------------------");
					}
				}
				//审核表
				if(!"false".equals(sTFilePathName)){
					System.out.println("生成审核表名称:"+sTFilePathName);
					//根据模板名称的第二段确定份数：1时，为单张;0时，为总份数
					String []PageCountTemp = sTFilePathName.split("_");
					if("1".equals(PageCountTemp[1])){
						sPageCount = 1;
					}
					if("0".equals(PageCountTemp[1])){
						sPageCount = sTotalCount1;
					}
					if(sTFileTempName.indexOf("@" + PageCountTemp[0] + PageCountTemp[2] + "@")==-1){
						System.out.println("-------------------开始生成+"+sTFilePathName+"+---------------------------------");

						//开始生成零售业务单证
						createSingerStamper(contractBean,Sqlca,sTFilePathName,"零售业务单证",contractBean.getCustomerName(),sGuarantyID);		
						sTFileTempName = sTFileTempName + PageCountTemp[0]+PageCountTemp[2] + "@";
						System.out.println("-------------------结束生成+"+sTFilePathName+"+---------------------------------");
					}
				}
			}
		}
		// Reached only when the loop ends without an exception.
		rs.getStatement().close();
	}
	/**
	 * Generates each active edoc_define template of type 999 whose UseArea matches a guaranty row
	 * of this contract, through creditSingerContract into WordData with an edoc_print record and
	 * no stamper page. Matching tries the full area code first, then the code with its last two
	 * digits set to 00, then with its last three set to 000.
	 */
	public void createSingerAture(ContractCreateBean contractBean,Transaction Sqlca) throws Exception {
		String sFileTempName = "@";
		System.out.println("---------------------生成所有单证类无签章页的合同,合同模板在库里已经定义，用库里面的文件名来匹配抵押物坐落区域-----");
		// Columns are read by position: 0 is the doc template path, 1 the XML template path, 2
		// UseArea and 3 SingerPrintType.
		String[][] sSingerEdocArr = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef,UseArea,SingerPrintType from edoc_define where  EdocType = '999' and IsInUse='1'");
		//通过抵押物坐落区域和模板适用区域进行比对
		String sSqlAreaCode = " select GI.GuarantyArea,GI.Location from Guaranty_Info GI where Exists ( select 1 from Guaranty_Relative GR  where GR.ObjectType = 'CBContractApply' "+ 
                  " and GR.ObjectNo = '"+sqlText(contractBean.getContractSerialNo())+"' and GR.Guarantyid = GI.Guarantyid) and GI.GuarantyType = '020010'";
		rs = Sqlca.getASResultSet(sSqlAreaCode);
		while(rs.next()){
			String sGuarantyArea = rs.getString("GuarantyArea");
			if(sGuarantyArea == null){
				sGuarantyArea = "";
			}
			String sLocation = rs.getString("Location");
			if(sLocation == null){
				sLocation = "";
			}
			//特殊处理花都区：额外生成房地产交易与权属登记询问记录表
			if("440114".equals(sGuarantyArea)){
				// Area 440114 also generates the J01 template for that area, passing the guaranty
				// Location as GuarantyAdd and whatever sPageCount holds at that moment. Row [0] is
				// read without a length check, so at least one such row must exist or the call
				// throws. This page is not in the @ list and is made once per matching row.
				String[][] sSingerEdocArrEspecially = Sqlca.getStringMatrix("select fullpathfmt,fullpathdef from edoc_define where  EdocType = 'J01' and IsInUse='1' and UseArea = '440114'");
				String sSingerFullpathDoc = sSingerEdocArrEspecially[0][0];
				String sSingerFullpathXml = sSingerEdocArrEspecially[0][1];
				String sFileName = StringFunction.getFileName(sSingerFullpathDoc);
				System.out.println("--------------------开始生成广州市花都房地产交易与权属登记询问记录表--------");
				creditSingerContract(contractBean.getFileSavePath(),sFileName,sSingerFullpathDoc,sSingerFullpathXml,contractBean.getContractSerialNo(),Sqlca,contractBean.getContractObjectType(),sPageCount,sLocation);			
				System.out.println("--------------------结束生成广州市花都房地产交易与权属登记询问记录表--------");
			}
			for(int i=0; i < sSingerEdocArr.length;i++){
				//获取文档全路径
				String sFullpathDoc = sSingerEdocArr[i][0];
				//获取Xml全路径
				String sFullpathXml = sSingerEdocArr[i][1];
				if(sFullpathDoc == null){
					sFullpathDoc = "";
				}
				if(sFullpathXml == null){
					sFullpathXml = "";
				}
				//获取适用地区Id
				String sUseArea = sSingerEdocArr[i][2];
				if(sUseArea == null){
					sUseArea = "";
				}
				//获取打印类型
				String sSingerPrintType = sSingerEdocArr[i][3];
				if(sSingerPrintType == null){
					sSingerPrintType = "";
				}
				String sFileName = StringFunction.getFileName(sFullpathDoc);
				System.out.println("获取的文件全名："+sFileName);
				// The third _ segment, if present, is the template's type; with fewer segments it
				// stays empty and the dedupe key is the area code alone.
				String sTempValues[] = sFileName.split("_");
				String sTypeStamper = "";
				if(sTempValues.length > 2){
					sTypeStamper = sTempValues[2];
				}
				//根据打印类型确定份数：0时，为单张;1时，为总份数
				if("0".equals(sSingerPrintType)){
					// SingerPrintType 0 means one copy and 1 means sTotalCount1, the reverse of
					// the digit meaning in createDocumentSinger's file names; any other value
					// keeps the count from the previous template.
					sPageCount = 1;
				}
				if("1".equals(sSingerPrintType)){
					sPageCount = sTotalCount1;
				}
				// For area 330106 the levels tried are 330106, then 330100, then 330000. Every
				// level also checks the @ list keyed by UseArea plus type, so each template type
				// is generated at most once per area code across all guaranty rows.
				if(sUseArea.equals(sGuarantyArea) && sFileTempName.indexOf("@" + sUseArea+sTypeStamper + "@")==-1){
					System.out.println("最底层地区匹配成功,地区代码:"+sUseArea);
					System.out.println("抵押物坐落区域代码:"+sGuarantyArea);
					//生成单证
					creditSingerContract(contractBean.getFileSavePath(),sFileName,sFullpathDoc,sFullpathXml,contractBean.getContractSerialNo(),Sqlca,contractBean.getContractObjectType(),sPageCount,"");			
					//同一个区域的只生成一个
					sFileTempName = sFileTempName + sUseArea+sTypeStamper + "@";
				}else if (!"".equals(sGuarantyArea)){
					// This substring needs at least four characters in the area code; an empty
					// area skips both fallback levels.
					String sTempGuarantyArea = sGuarantyArea;
					sTempGuarantyArea = sTempGuarantyArea.substring(0,4)+"00";
					System.out.println("适用地区2:"+sUseArea);
					System.out.println("抵押物坐落区域2:"+sTempGuarantyArea);
					if(sUseArea.equals(sTempGuarantyArea) && sFileTempName.indexOf("@" + sUseArea + sTypeStamper + "@")==-1){
						System.out.println("中层地区匹配成功,地区代码:"+sUseArea);
						System.out.println("抵押物坐落区域代码:"+sTempGuarantyArea);
						//生成单证
						creditSingerContract(contractBean.getFileSavePath(),sFileName,sFullpathDoc,sFullpathXml,contractBean.getContractSerialNo(),Sqlca,contractBean.getContractObjectType(),sPageCount,"");			
						//同一个区域的只生成一个
						sFileTempName = sFileTempName + sUseArea + sTypeStamper + "@";
					}else{
						// Reached when the second level fails on either the code or the dedupe
						// check; this substring needs three characters.
						String sTempGuarantyArea1 = sGuarantyArea;
						sTempGuarantyArea1 = sTempGuarantyArea1.substring(0,3)+"000";
						System.out.println("适用地区3:"+sUseArea);
						System.out.println("抵押物坐落区域3:"+sTempGuarantyArea1);
						if(sUseArea.equals(sTempGuarantyArea1)){
							if(sFileTempName.indexOf("@" + sUseArea+sTypeStamper + "@")==-1){
								System.out.println("最高层地区匹配成功,地区代码:"+sUseArea);
								System.out.println("抵押物坐落区域代码:"+sTempGuarantyArea1);
								//生成单证
								creditSingerContract(contractBean.getFileSavePath(),sFileName,sFullpathDoc,sFullpathXml,contractBean.getContractSerialNo(),Sqlca,contractBean.getContractObjectType(),sPageCount,"");			
								//同一个区域的只生成一个
								sFileTempName = sFileTempName + sUseArea +sTypeStamper+ "@";
							}
						}	
					}
				}
			}
		}
		rs.getStatement().close();
	}
	/**
	 * 生成单证类文档并登记电子文档记录
	 */
	public void creditSingerContract(String FileSavePath,String FileName, String FullpathDoc, String FullpathXml,
			String sContractSerialNo, Transaction Sqlca, String sContractObjectType, int sPageCount,String GuarantyAdd) throws Exception{
		//输出路径
		String sOutDocFullPath = FileSavePath + "/WordData/";
		//定义初始化OutDocName
		String sOutDocName = "";
		String sOutXmlName = "";
		//电子文档对象
		String sEDocSerialNo = "";
		EDocument edoc = null;
		HashMap map = null;
		String sTempEdocNo = "";
		String[] sTempFileName = null;
		// The edoc_print edocno is the part of FileName before the first _, e.g. E9 from
		// E9_x_T.doc; an empty FileName leaves it empty.
		if (!"".equals(FileName)){
			sTempFileName = FileName.split("_");
			sTempEdocNo = sTempFileName[0];
		}
		//创建输出目录
		initFilePath(sOutDocFullPath);
		// Drops the last four characters, expected to be .doc, so E9_x_T.doc becomes E9_x_T. A
		// non-empty name shorter than four characters makes substring throw.
		if (!"".equals(FileName)) {
			FileName = FileName.substring(0, FileName.length() - 4);
		}
		edoc = new EDocument(FullpathDoc, FullpathXml);
		// Serial C100 gives C100E9_x_T.doc under WordData; an empty FileName gives just C100.doc
		// and C100.xml.
		sOutDocName = sContractSerialNo + FileName + ".doc";
		sOutXmlName = sContractSerialNo + FileName + ".xml";
		if (Sqlca != null) {
			map = new HashMap();
			map.put("SerialNo", sContractSerialNo);
			// GuarantyAdd is the guaranty Location for the 440114 page and an empty string for the
			// other call in this class.
			map.put("GuarantyAdd", GuarantyAdd);
			edoc.saveData(sOutDocFullPath + sOutXmlName, map, Sqlca);
			edoc.saveDoc(sOutDocFullPath + sOutDocName, map, Sqlca);
		}
		//增加电子文档记录
		sEDocSerialNo = initEDocument(Sqlca, sContractObjectType, sContractSerialNo, sTempEdocNo);
		//更新电子文档记录
		Sqlca.executeSQL("update edoc_print set FileName = '" + sqlText(sOutDocName)
				+ "' ," + "FullPath='" + sqlText(sOutDocFullPath + sOutDocName)
				+ "'," + "PrintCount='" + sPageCount + "' "
				+ "where serialNo = '" + sqlText(sEDocSerialNo) + "'");
	}
}

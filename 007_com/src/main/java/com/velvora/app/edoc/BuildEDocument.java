/*
 * Produces a Word document and a stamp-page document for one business object and records both in
 * the database. resetEDocument starts from an existing edoc_print serial number, while
 * createEDocument finds or inserts the edoc_print row for an object type and number. Each then
 * reads template paths and stamper type from edoc_define into the instance fields and calls
 * buildEDoc, then buildStamper. The two build methods take everything from those fields and from
 * Sqlca, so one of the entry methods must run first. FileSavePath, read from configuration in the
 * constructor, is the root of every output and template path.
 */
package com.velvora.app.edoc;

import com.velvora.are.util.StringFunction;
import com.velvora.awe.Configure;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.util.HashMap;

/**
 * 生成电子文档类
 */
public class BuildEDocument   {
    /**
     * Connection handed in by the entry methods; the build methods run their updates and inserts
     * through it.
     */
    Transaction Sqlca = null;
	ASResultSet rs = null;
	
	/**
	 * Key of the edoc_print row; together with ObjectNo it names the generated WordData files.
	 */
	private String SerialNo = "";
	private String EdocNo = "";
	private String ObjectType = "";
	private String ObjectNo = "";
	private String TemplateFName = "";
	private String DataDefFName = "";
	private String FileSavePath = "";
	/**
	 * Prefix of the stamp template name: a type of A selects Template/EStamper/AStamper.doc.
	 */
	private String StamperType = "";

	public BuildEDocument() throws Exception
	{
		/** 得到配置文件上下文 */
		Configure CurConfig = Configure.getInstance();
		FileSavePath = CurConfig.getConfigure("FileSavePath");
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * If no edoc_print or edoc_define row matches, the fields keep their earlier values and the
	 * build still runs with them.
	 */
	public void resetEDocument(Transaction sqlca,String serialno) throws Exception{
		
	  this.Sqlca = sqlca;
	  this.SerialNo = serialno;
	  
	  rs = Sqlca.getASResultSet("select ObjectType,ObjectNo,EdocNo,FullPath from edoc_print" +
	  		"  where serialno = '"+escapeSql(serialno)+"'");
	  if (rs.next()){
		  this.EdocNo = rs.getString("EdocNo");
		  this.ObjectType = rs.getString("ObjectType");
		  this.ObjectNo   = rs.getString("ObjectNo");
	  }
	  rs.getStatement().close();
	  
	  // Depends on the EdocNo just read, so the two queries must stay in this order.
	  rs = Sqlca.getASResultSet("select FullPathFmt,FullPathDef,StamperType from edoc_define where edocno = '"+escapeSql(this.EdocNo)+"'");
	  if (rs.next()){
		  this.TemplateFName = rs.getString("FullPathFmt");
		  this.DataDefFName = rs.getString("FullPathDef");
		  this.StamperType = rs.getString("StamperType");
	  }
	  
	  rs.getStatement().close();
	  
	  //build doc
	  buildEDoc();
	  //build stamper doc
	  buildStamper();
	}
	
	/**
	 * 生成电子文档：初始化生成该文档的各基本条件：类型、编号、对象类型、对象编号等等。。。。
	 * @param sqlca 数据库连接
	 * @param objectType 对象类型
	 * @param objectNo 对象编号
	 * @throws Exception
	 */
	public void createEDocument(Transaction sqlca,String objectType,String objectNo) throws Exception{
			  //生成流水号，连接相关表，初始化信息
			this.Sqlca = sqlca;
			this.ObjectNo = objectNo;
			this.ObjectType = objectType;
			this.EdocNo = "01";
			// A null result means no row yet. Reusing an existing serial number makes repeated
			// calls for the same object rewrite the same row and file names.
			this.SerialNo = this.Sqlca.getString("SELECT SerialNo FROM EDOC_PRINT where ObjectNo='"+escapeSql(ObjectNo)+"' and ObjectType='"+escapeSql(ObjectType)+"' and EDocNo='"+EdocNo+"'");
			if(this.SerialNo == null){
				this.SerialNo = DBKeyHelp.getSerialNo("EDOC_PRINT", "SERIALNO", Sqlca);
				// The new row starts with empty length, org and user; FileName and FullPath are
				// filled later by buildEDoc.
				Sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,contenttype,contentlength,inputtime,inputorg,inputuser)values('"+this.SerialNo+"','"+escapeSql(this.ObjectNo)+"','"+escapeSql(this.ObjectType)+"','"+this.EdocNo+"','application/msword','" +
						"','"+StringFunction.getTodayNow()+"','','')");
			}
		    rs = Sqlca.getASResultSet("select FullPathFmt,FullPathDef,StamperType from edoc_define where edocno = '"+this.EdocNo+"'");
		    if (rs.next()){
			  this.TemplateFName = rs.getString("FullPathFmt");
			  this.DataDefFName = rs.getString("FullPathDef");
			  this.StamperType = rs.getString("StamperType");
		    }
		    
		    rs.getStatement().close();
		  
		    //build doc
		    buildEDoc();
		    //build stamper doc
		    buildStamper();
	}

	//创建文件夹
	public void FileTool(String sBasePath){
		File dFile=null;
		try{
			dFile=new File(sBasePath);
			if(!dFile.exists()){
				dFile.mkdirs();
			}
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Writes the data XML, then the document, into WordData, named from ObjectNo and SerialNo:
	 * object C01 with serial S9 gives C01_S9.xml and C01_S9.doc. The .doc name and full path are
	 * then stored back on the edoc_print row.
	 */
	public void buildEDoc() throws Exception{
		FileTool(FileSavePath+"/WordData");
		FileTool(FileSavePath+"/WordData");
//		 edoc mode file
		String sTemplateFName = this.TemplateFName;
		String sDataDefFName  = this.DataDefFName;
//		 edoc result file
		String sOutDocName = FileSavePath+"/WordData/"+ObjectNo+"_"+SerialNo+".doc"; // must include .doc
		String sOutXmlName = FileSavePath+"/WordData/"+ObjectNo+"_"+SerialNo+".xml"; // must include .xml
//		 edoc default name
		String sOutDefalutName = "D:/edoc/temp/缺省借款合同.doc";
//		 setting variant data
		EDocument edoc = new EDocument(sTemplateFName,sDataDefFName);
		if(Sqlca!=null)
		{
			HashMap map=new HashMap();
			// The object number goes in under the key SerialNo, which is what the EDocument data
			// definition receives.
			map.put("SerialNo",ObjectNo);
			edoc.saveData(sOutXmlName,map,Sqlca);
			edoc.saveDoc(sOutDocName,map,Sqlca);
		}
		// update doc file information
		Sqlca.executeSQL("update edoc_print set FileName = '"+escapeSql(ObjectNo+"_"+SerialNo+".doc")+"' ,FullPath='"+escapeSql(sOutDocName)+"' where serialNo = '"+escapeSql(SerialNo)+"'");
		System.out.println("OutFName=" + sOutDocName); // may be display localed path name
	}
	/**
	 * Output files are named by ObjectNo alone, so each call for object C01 rewrites
	 * C01_Stamper.doc. Every call still inserts a fresh EDOC_STAMPER row with a new serial number,
	 * then fills that row's path, size and fixed descriptive columns.
	 */
	public void buildStamper() throws Exception{
		FileTool(FileSavePath+"/Template/EStamper");
		FileTool(FileSavePath+"/StamperData");
//		receipt edoc mode file
		String sTemplateFName = FileSavePath+"/Template/EStamper/" + StamperType + "Stamper.doc";
		String sDataDefFName  = FileSavePath+"/Template/EStamper/" + "Stamper.xml";
//		receipt edoc result file
		String sOutDocName = FileSavePath+"/StamperData/" + ObjectNo + "_Stamper.doc"; // must include .doc
		String sOutXmlName = FileSavePath+"/StamperData/" + ObjectNo + "_Stamper.xml"; // must include .xml
//		receipt edoc default name
		String sOutDefalutName = FileSavePath+"/StamperData/" + ObjectNo + "_两方签章页.doc";
		String sFileName = ObjectNo + "_Stamper.doc";
//		receipt setting variant data
		EDocument edoc = new EDocument(sTemplateFName,sDataDefFName);
		// Fixed values for the stamp page's EDocName, CustomerName and ContractID fields.
		HashMap map=new HashMap();
		map.put("EDocName","    借款合同");
		map.put("CustomerName","示例客户有限公司");
		map.put("ContractID","C1001101010800028");
		if(Sqlca!=null)
		{
			edoc.saveAsDefault(sOutDefalutName);
			edoc.saveData(sOutXmlName,map,Sqlca);
			edoc.saveDoc(sOutDocName,map,Sqlca);
		}
		String sSerialNo = DBKeyHelp.getSerialNo("EDOC_STAMPER","SerialNo", Sqlca);
		Sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo) values('" + sSerialNo + "','" + escapeSql(ObjectNo) + "','" + escapeSql(ObjectType) + "','" + escapeSql(EdocNo) + "')");
		System.out.println("OutFName=" + sOutDocName); // may be display localed path name
		// Measured after saveDoc has written the file; File.length gives 0 if the file does not
		// exist.
		long lFileLen = (new File(sOutDocName)).length();
		// update receipt file information
		String sUpdSql = "Update EDOC_STAMPER set FullPath='" + escapeSql(sOutDocName) + "'"
						+ ",ContentType='" + "application/msword" + "'"
						+ ",ContentLength='" + lFileLen + "'"
						+ ",FileName='" + escapeSql(sFileName) + "'"
						+ ",CFS_TITLE='" + "" + "'"
						+ ",CustomerName='" + "" + "'"
						+ ",CFS_COMMENT='" + "" + "'"
						+ ",CFS_TEMPLATE_ID='" + "B000101188" + "'"
						+ ",ArtificialNo='" + "" + "'"
						+ ",InputTime='" + StringFunction.getToday() + "'"
						+ ",InputOrg='" + "1" + "'"
						+ ",InputUser='" + "admin" + "'"
						+ " where SerialNo='" + sSerialNo + "'";
		Sqlca.executeSQL(sUpdSql);
	}
}

/*
 * Generates a Word document and its stamping control document for a business object from
 * templates, writes them under the configured FileSavePath, and records them in EDOC_PRINT and
 * EDOC_STAMPER. createEDocument finds or creates the EDOC_PRINT row for document 01, while
 * resetEDocument reloads an existing row by its serial number. Both fill the shared fields from
 * edoc_define and then call buildEDoc followed by buildStamper. The build methods read only those
 * fields and the stored transaction, so calling them directly requires one of the two entry
 * methods to have run first.
 */
package com.velvora.app.edoc;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.config.ASConfigure;

import java.io.File;
import java.util.HashMap;

public class BuildEDocument {
	/**
	 * Kept from the last entry call and used by both build methods for their queries and updates.
	 */
	Transaction Sqlca = null;
	ASResultSet rs = null;
	
	private String SerialNo = ""; //流水号
	private String EdocNo = "";   //模版编号
	private String ObjectType = ""; //对象类型
	private String ObjectNo = "";
	private String TemplateFName = "";
	private String DataDefFName = "";
	private String FileSavePath = ""; //文件保存路径
	private String StamperType = "";
	
	public BuildEDocument() throws Exception{
		
		FileSavePath = ASConfigure.getASConfigure().getConfigure("FileSavePath");
	}

	//转义SQL字符串字面量中的单引号
	private static String sqlValue(Object value){
		// Doubles each single quote so the value can sit inside a quoted SQL literal, so a'b
		// becomes a''b; a null value becomes the text null.
		return String.valueOf(value).replace("'", "''");
	}

	//拼接目录与文件名，文件须直接位于该目录下
	private static String filePath(String dir, String fileName) throws Exception{
		// Both paths are made canonical so that names with .. or a subdirectory are caught: x.doc
		// passes, but ../x.doc or a/x.doc fail because their parent differs from the base. The
		// returned path is the original, non-canonical dir joined with the name.
		File base = new File(dir).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		if(!base.equals(target.getParentFile())){
			throw new Exception("invalid file name: " + fileName);
		}
		return dir + "/" + fileName;
	}

	/**
	 * 重新生成电子文档
	 * @param Sqlca
	 * @param sSerialNo
	 */
	public void resetEDocument(Transaction Sqlca,String sSerialNo) throws Exception{
		
		this.Sqlca = Sqlca;
		//得到该流水号对应的电子文档信息
		SerialNo = sSerialNo;
		rs = this.Sqlca.getASResultSet("select ObjectType,ObjectNo,EdocNo,FullPath from edoc_print "
			+" where serialno = '"+sqlValue(sSerialNo)+"'");
		// When no row matches, the fields keep whatever earlier values the object held, and the
		// later queries and file names use those values.
		if(rs.next()){
			EdocNo = rs.getString("EdocNo");
			ObjectType = rs.getString("ObjectType");
			ObjectNo = rs.getString("ObjectNo");
		}
		rs.getStatement().close();
		
		rs = this.Sqlca.getASResultSet("select FullPathFmt,FullPathDef,StamperType from edoc_define"
			+" where edocno = '"+sqlValue(EdocNo)+"'");
		if(rs.next()){
			TemplateFName = rs.getString("FullPathFmt");
			DataDefFName = rs.getString("FullPathDef");
			StamperType=rs.getString("StamperType");
		}
		rs.getStatement().close();
		
		//生成电子文档
		buildEDoc();
		//生成用印控制稿
		buildStamper();
	}
	
	//根据业务对象类型和对象编号创建电子文档
	//@param Sqlca - Transaction
	//		 sObjectType - 对象类型
	//		 sObjectNo - 对象编号
	//@return  - void
	public void createEDocument(Transaction Sqlca,String sObjectType,String sObjectNo) throws Exception{
		
		this.Sqlca = Sqlca;
		ObjectNo = sObjectNo;
		ObjectType = sObjectType;
		EdocNo = "01";
		
		//判断流水号是否已经存在,不存在则创建
		SerialNo = this.Sqlca.getString("SELECT SerialNo FROM EDOC_PRINT where ObjectNo='"+sqlValue(sObjectNo)+"' "
				+"and ObjectType='"+sqlValue(sObjectType)+"' and EDocNo='"+sqlValue(EdocNo)+"'");
		// A null result means no EDOC_PRINT row exists yet for this object and template, so a new
		// serial number is drawn and a row inserted; otherwise the existing row is reused and its
		// files are regenerated.
		if(SerialNo == null)
		{
			//得到流水号
			SerialNo = DBFunction.getSerialNo("EDOC_PRINT",	"SERIALNO", this.Sqlca);
			//创建该流水号对应的电子文档信息
			this.Sqlca.executeSQL("insert into edoc_print(serialno,objectno,objecttype,edocno,"
					+"contenttype,contentlength,inputtime,inputorg,inputuser)"
					+"values('"+sqlValue(SerialNo)+"','"+sqlValue(ObjectNo)+"','"+sqlValue(ObjectType)+"','"+sqlValue(EdocNo)+"','application/msword','',"
					+"'"+StringFunction.getTodayNow()+"','','')");
		}
		rs = Sqlca.getASResultSet("select FullPathFmt,FullPathDef,StamperType from edoc_define"
				+" where edocno = '"+sqlValue(EdocNo)+"'");
		if(rs.next()){
			TemplateFName = rs.getString("FullPathFmt");
			DataDefFName = rs.getString("FullPathDef");
			StamperType = rs.getString("StamperType");
		}
		rs.getStatement().close();
		//生成电子文档
		buildEDoc();
		//生成用印控制稿
		buildStamper();
	}
	
	//生成电子文档
	public void buildEDoc() throws Exception
	{
		//创建目录
		FileTool(FileSavePath+"/WordData");
		FileTool(FileSavePath+"/WordData");
		//模版文件
		String TemplateFName =this.TemplateFName; 
		//数据定义文件
		String DataDefFName =this.DataDefFName;
		//输出文件
		String OutFName = filePath(FileSavePath+"/WordData", ObjectNo+"_"+SerialNo+".doc");
		String XMLFName = filePath(FileSavePath+"/WordData", ObjectNo+"_"+SerialNo+".xml");
		EDocument edoc = new EDocument(TemplateFName , DataDefFName);

		if(Sqlca != null){
			HashMap para = new HashMap();
			para.put("SerialNo",ObjectNo);
			//将数据库的数据保存成xml文件
			edoc.saveData(XMLFName ,para ,Sqlca);
			//根据xml文件生成doc文件
			edoc.saveDoc(OutFName ,para ,Sqlca);
		}
		//更新数据库
		Sqlca.executeSQL("update edoc_print set FileName = '"+sqlValue(ObjectNo+"_"+SerialNo+".doc")+"' ,"
				+ "FullPath='"+sqlValue(OutFName)+"' where serialNo = '"+sqlValue(SerialNo)+"'");
		System.out.println("OutFName="+OutFName);
	}
	
	//生成合同签章说明
	public void buildStamper() throws Exception
	{
		//创建目录
		FileTool(FileSavePath+"/Template/EStamper");
		FileTool(FileSavePath+"/StamperData");
		//模版文件
		String TemplateFName =FileSavePath+"/Template/EStamper/"+StamperType+"Stamper.doc"; 
		//数据定义文件
		String DataDefFName =FileSavePath+"/Template/EStamper/Stamper.xml"; 
		//生成的主件
		String OutFName = filePath(FileSavePath+"/StamperData", ObjectNo+"_Stamper.doc");
		String XMLFName = filePath(FileSavePath+"/StamperData", ObjectNo+"_Stamper.xml");
		//两方签章页
		String pageFileName =filePath(FileSavePath+"/StamperData", ObjectNo+"_两方签章页.doc");
		//回传字段用于保存文件名
		String pageFileName2=ObjectNo+"_Stamper.doc";
		
		EDocument edoc = new EDocument(TemplateFName , DataDefFName);
		
		HashMap para = new HashMap();
		
		para.put("EDocName","    借款合同");// 电子文档名称
		para.put("CustomerName", "样例客户");// 客户名称
		para.put("ContractID", "C1001101010800028");// 合同编号
		if(Sqlca != null){
			//生成两方签章页
			edoc.saveAsDefault(pageFileName);
			//将数据库的数据保存成xml文件
			edoc.saveData(XMLFName ,para ,Sqlca);
			//根据xml文件生成doc文件
			edoc.saveDoc(OutFName ,para ,Sqlca);
		}
		// This local serial number shadows the field, so the EDOC_PRINT serial number stays
		// unchanged while each call inserts a new EDOC_STAMPER row.
		String SerialNo=DBFunction.getSerialNo("EDOC_STAMPER","SerialNo",Sqlca);
		Sqlca.executeSQL("insert into EDOC_STAMPER(SerialNo,ObjectNo,ObjectType,EDocNo) "
				+" values('"+sqlValue(SerialNo)+"','"+sqlValue(ObjectNo)+"','"+sqlValue(ObjectType)+"','"+sqlValue(EdocNo)+"')");
		
		System.out.println("OutFName="+OutFName);
		//更新EDOC_STAMPER
		File file = new File(OutFName);
		// File.length gives 0 when the output file does not exist, so ContentLength is then stored
		// as 0.
		long flen=file.length();
		String contentLength = ((Long)flen).toString();
		String sql = "Update EDOC_STAMPER set FullPath='"+sqlValue(OutFName)+"',"
			+"ContentType='application/msword',ContentLength='"+contentLength+"',"
			+"FileName='"+sqlValue(pageFileName2)+"',"
			+"CFS_TITLE='',"
			+"CustomerName='',"
			+"CFS_COMMENT='',"
			+"CFS_TEMPLATE_ID='B000101188',"
			+"ArtificialNo='',"
			+"InputTime='"+StringFunction.getToday()+"',"
			+"InputOrg='1',"
			+"InputUser='admin'"
			+" where SerialNo='"+sqlValue(SerialNo)+"'";
		
		Sqlca.executeSQL(sql);
	}

	//目录是否存在，不存在则创建之
	public void FileTool(String filePath){
		File file = null;
	    try {
	        file = new File(filePath);
	        // Missing parent directories are created as well; a failed creation is not reported
	        // here and would only show up when files are later written into the directory.
	        if(!file.exists()){
	            file.mkdirs();
	        }
	    } catch (Exception e) {
	    }
	}
}

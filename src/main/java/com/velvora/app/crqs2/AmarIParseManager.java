package com.velvora.app.crqs2;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.app.crqs2.i.parse.from.IParseReportMessage;
import com.velvora.app.crqs2.i.print.html.IPrintHTML;
import com.velvora.app.crqs2.i.print.html.IPrintHTMLThree;
import com.velvora.app.crqs2.i.print.html.IPrintHTMLTwo;
import com.velvora.app.crqs2.i.sql.build.IBuildSQLSave;
import com.velvora.app.crqs2.thread.i.IBuildSQLBatch;
import com.velvora.app.crqs2.thread.i.IBuildSQLHandler;
import com.velvora.app.crqs2.tool.FileProcessHandler;
import com.velvora.app.crqs2.tool.SaveToPDFTool;
import com.velvora.are.ARE;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** 
* @ClassName: AmarIParseManager 
* @Description: 人行征信CRQ文件解析对外管理实现类
*/ 
public class AmarIParseManager{
	/**
	* @Title: AmarIParseManager 
	* @Description: 构造函数
	*/ 
	public AmarIParseManager(){
		//ARE未初始化时进行初始化
        if (!ARE.isInitOk())
        	ARE.init();
	}
	
	/** 
	* @Title: parseHTMLFileByFile 
	* @Description: 人行CRQ文件解析成HTML文件，并保存到指定路径【重载-1】
	* @param xmlfile 文件路径
	* @param path 生成html文件路径
	* @return boolean
	*/ 
	public boolean parseHTMLFileByFile(String xmlfile, String path){
		
		// A null, empty or nonexistent path returns false before any file is read.
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		// Every file-based overload passes the "single" mode to the XML parser and casts the
		// result to IReportMessage.
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLFileByIRM(message, path, 1);
	}
	
	/** 
	* @Title: parseHTMLWriterByFile 
	* @Description: 人行CRQ文件解析成HTML流【重载-2】
	* @param xmlfile 文件路径
	* @param out 输出流
	* @return boolean 
	*/ 
	public boolean parseHTMLWriterByFile(String xmlfile, PrintWriter out){
		
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLWriterByIRM(message, out, 1);
	}
	
	/** 
	* @Title: parseHTMLFileByFile_spd 
	* @Description: 人民银行CRQ文件解析成SPD打印的HTML文件，并保存到指定路径【重载-3】
	* @param xmlfile 文件路径
	* @param path 生成html文件路径
	* @return boolean
	*/ 
	public boolean parseHTMLFileByFile_spd(String xmlfile, String path){
		
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLFileByIRM(message, path, 2);
	}
	
	/** 
	* @Title: parseHTMLWriterByFile_spd 
	* @Description: 人行CRQ文件解析成SPD打印的HTML流【重载-4】
	* @param xmlfile 文件路径
	* @param out 输出流
	* @return boolean 
	*/ 
	public boolean parseHTMLWriterByFile_spd(String xmlfile, PrintWriter out){
		
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLWriterByIRM(message, out, 2);
	}
	
	/** 
	* @Title: parseHTMLFileByFile_spd 
	* @Description: 人民银行CRQ文件解析成SPD打印的HTML文件，并保存到指定路径，同时可选择是否打印录入人信息【重载-5】
	* @param xmlfile 文件路径
	* @param path 生成html文件路径
	* @param webUserCode 录入人代码
	* @param webUserName 录入人
	* @return boolean
	*/ 
	public boolean parseHTMLFileByFile_spd(String xmlfile, String path, String webUserCode, String webUserName){
		
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		// The entry user fields are set on the message before printing so that print type 3
		// receives them; null values are passed through as given.
		message.setWebUserCode(webUserCode);
		message.setWebUserName(webUserName);
		
		return this.parseHTMLFileByIRM(message, path, 3);
	}
	/** 
	* @Title: parseHTMLWriterByFile_spd 
	* @Description: 人行CRQ文件解析成SPD打印的HTML流，同时可选择是否打印录入人信息【重载-6】
	* @param xmlfile 文件路径
	* @param out 输出流
	* @param webUserCode 录入人代码
	* @param webUserName 录入人
	* @return boolean 
	*/
	public boolean parseHTMLWriterByFile_spd(String xmlfile, PrintWriter out, String webUserCode, String webUserName){
		
		if(!this.checkfile(xmlfile))
			return false;
		
		FileProcessHandler handler = new FileProcessHandler();
		String msg = handler.fileToString(xmlfile, "GBK");
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		message.setWebUserCode(webUserCode);
		message.setWebUserName(webUserName);
		
		return this.parseHTMLWriterByIRM(message, out, 3);
	}
	/** 
	* @Title: parseHTMLFileByString 
	* @Description: 人行CRQ String解析成HTML文件，并保存到指定路径【重载-7】
	* @param msg 字符串
	* @param path 生成html文件路径
	* @return boolean
	*/ 
	public boolean parseHTMLFileByString(String msg, String path){
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLFileByIRM(message, path, 1);
	}
	
	/** 
	* @Title: parseHTMLWriterByString 
	* @Description: 人行CRQ字符串解析成HTML流【重载-8】
	* @param msg 字符串
	* @param out 输出流
	* @return boolean 
	*/ 
	public boolean parseHTMLWriterByString(String msg, PrintWriter out){
		
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromXML(msg, "single");
		
		return this.parseHTMLWriterByIRM(message, out, 1);
	}
	
	/** 
	* @Title: parseHTMLFileBySQL 
	* @Description: 数据库登记信息解析成HTML文件，并保存到指定路径【重载-9】
	* @param reportSN 登记号
	* @param path 生成html文件路径
	* @return boolean
	*/ 
	public boolean parseHTMLFileBySQL(String reportSN, String path){
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromSQL(reportSN);
		
		return this.parseHTMLFileByIRM(message, path, 1);
	}
	
	/** 
	* @Title: parseHTMLWriterBySQL 
	* @Description: 数据库登记信息解析成HTML流【重载-10】
	* @param reportSN 登记号
	* @param out 输出流
	* @return boolean
	*/ 
	public boolean parseHTMLWriterBySQL(String reportSN, PrintWriter out){
		IParseReportMessage parse = new IParseReportMessage();
		IReportMessage message = parse.createObjectFromSQL(reportSN);
		
		return this.parseHTMLWriterByIRM(message, out, 1);
	}
	
	/** 
	* @Title: parseHTMLFileByIRM 
	* @Description: 对构建的IReportMessage对象解析成HTML文件【重载-11】
	* @param message IReportMessage对象
	* @param path 生成html文件路径
	* @param count 打印类型【1：普通打印；2：SPD悬浮打印； 3：SPD悬浮打印（可选择录入人姓名）】
	* @return boolean
	*/ 
	public boolean parseHTMLFileByIRM(IReportMessage message, String path,int count){
		File file = null;
		// createfile also returns true for a file that already exists, so an existing file at path
		// is reused rather than rejected.
		if(createfile(path))
			file = new File(path);
		else
			return false;
		
		// count selects the printer: 1 normal, 2 SPD, 3 SPD with entry user. Any other value
		// prints nothing but still returns true.
		if(count == 1){
			IPrintHTML print = new IPrintHTML();
			print.printHtml(message, file);
		}
		if(count == 2){
			IPrintHTMLTwo print = new IPrintHTMLTwo();
			print.printHtml(message, file);
		}
		if(count == 3){
			IPrintHTMLThree print = new IPrintHTMLThree();
			print.printHtml(message, file);
		}
		return true;
	}
	
	/** 
	* @Title: parseHTMLWriterByIRM 
	* @Description: 传入构建的IReportMessage对象解析成HTML流【重载-12】
	* @param message IReportMessage对象
	* @param out 输出流
	* @param count 打印类型【1：普通打印；2：SPD悬浮打印； 3：SPD悬浮打印（可选择录入人姓名）】
	* @return boolean 
	*/ 
	public boolean parseHTMLWriterByIRM(IReportMessage message, PrintWriter out,int count){
		// Same dispatch as the file variant; out is neither flushed nor closed here.
		if(count == 1){
			IPrintHTML print = new IPrintHTML();
			print.printHtml(message, out);
		}
		if(count == 2){
			IPrintHTMLTwo print = new IPrintHTMLTwo();
			print.printHtml(message, out);
		}
		if(count == 3){
			IPrintHTMLThree print = new IPrintHTMLThree();
			print.printHtml(message, out);
		}
		return true;
	}

	/** 
	* @Title: saveXMLByMsg 
	* @Description: XML字符串入库CRQS【重载-13】
	* @param msg xml字符串
	* @param queryType 查询方式
	* @return boolean
	*/ 
	public boolean saveXMLByMsg(String msg,String queryType){
		IBuildSQLSave save = new IBuildSQLSave();
		return save.save(msg, queryType);
	}
	
	/** 
	* @Title: saveXMLByIRM 
	* @Description: IReportMessage 对象入库CRQS【重载-14】
	* @param message IReportMessage 对象
	* @param queryType 查询方式
	* @return boolean
	*/ 
	public boolean saveXMLByIRM(IReportMessage message,String queryType){
		IBuildSQLSave save = new IBuildSQLSave();
		return save.save(message, queryType);
	}

	/** 
	* @Title: saveXMLByFiles 
	* @Description: xml文件入库，支持文件夹[自动扫描文件夹下的xml文件]入库【重载-15】
	* @param parent 父文件夹路径
	* @param queryType 查询方式
	* @return boolean
	*/ 
	public boolean saveXMLByFiles(String parent,String queryType){
		List<File> fileList = new LinkedList<File>();
		FileProcessHandler handler = new FileProcessHandler();
		// Names returned by getFiles are joined to parent with the platform separator, so they are
		// treated as relative to parent.
		String[] fileArr = handler.getFiles(parent,".xml");
		for(String fileName : fileArr){
			fileList.add(new File(parent+File.separator+fileName));
		}
		return this.saveXMLByList(fileList, queryType);
	}
	
	/** 
	* @Title: saveXMLByList 
	* @Description: xml文件数组入库【重载-16】
	* @param fileList xml文件列表
	* @param queryType 查询方式
	* @return boolean 
	*/ 
	public boolean saveXMLByList(List<File> fileList,String queryType){
		// Stays false for an unknown or null queryType, which falls through to the final branch.
		boolean flag = false;
		// Matching ignores case, so "SINGLE" and "Batch" are accepted.
		if("single".equalsIgnoreCase(queryType)){
			ARE.getLog().info("个人单笔信用报告批量入库开始...");
			// In single mode the whole list goes to one handler, and its result is what this
			// method returns.
			flag = new IBuildSQLHandler(fileList).execute();
			if(flag){
				ARE.getLog().info("个人单笔信用报告批量入库成功！");
			}else{
				ARE.getLog().error("个人单笔信用报告批量入库失败！");
			}
		}else if("batch".equalsIgnoreCase(queryType)){
			ARE.getLog().info("个人批量信用报告批量入库开始...");
			Iterator<File> iter = fileList.iterator();
			while(iter.hasNext()){
			    File file = iter.next();
			    ARE.getLog().info("个人批量信用报告："+file.getName()+"入库开始...");
				// In batch mode files are stored one by one; a failure is only logged and the loop
				// moves on to the next file.
				flag = new IBuildSQLBatch().start(file);
				if(flag){
					ARE.getLog().info("个人批量信用报告："+file.getName()+"入库成功！");
				}else{
					ARE.getLog().error("个人批量信用报告："+file.getName()+"入库失败！");
				}
			}
			// Batch mode returns true whatever the per-file results were, including for an empty
			// list.
			flag = true;
		}else{
			ARE.getLog().error("查询方式不存在，程序返回...");
		}
		return flag;
	}

	/** 
	* @Title: downloadPDFbyFiles 
	* @Description: 人行CRQ文件解析成PDF文件下载，并保存到指定路径【重载-17】
	* @param file CRQ文件路径
	* @param path 下载pdf路径
	* @return boolean
	*/ 
	public boolean downloadPDFbyFiles(String file, String path){
		if(!this.checkfile(file))
			return false;
		
		File crqfile = new File(file);
		return this.downloadPDFbyFiles(crqfile, path);
	}
	
	/** 
	* @Title: downloadPDFbyFiles 
	* @Description: 人行CRQ文件解析成PDF文件,并保存到指定路径【重载-18】
	* @param file File对象
	* @param path 下载pdf路径【完整文件名：包括文件路径 + 文件名  如：D:\test\files\test.pdf】
	* @return boolean 
	*/ 
	public boolean downloadPDFbyFiles(File file, String path){
		
		// Rejects a missing file and a null or empty target path.
		if(file == null || !file.exists() || path == null || "".equalsIgnoreCase(path))
			return false;
		
		IParseReportMessage iro = new IParseReportMessage();
		IReportMessage irm = iro.createObjectFromXML(file, "single");
		
		// The HTML name is path with its last extension replaced: D:\test\files\test.pdf gives
		// D:\test\files\test.html. path must contain a dot, otherwise substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		String filename = path.substring(0,path.lastIndexOf("."));
		filename = filename + ".html";
		// The finally block deletes the intermediate HTML whether conversion succeeds, returns
		// early or throws; a file already present under that name is deleted as well.
		try{
			if(!new AmarIParseManager().parseHTMLFileByIRM(irm, filename, 1))
				return false;
			
			SaveToPDFTool.saveToPDF(filename);
		}finally{
			//删除生成HTML文件
			File tempfile = new File(filename);
			if(tempfile.exists())
				tempfile.delete();
		}
		// true is returned only after saveToPDF has returned without throwing.
		return true;
	}

	/**
	 * 文件是否存在
	 * @param path
	 * @return
	 */
	private boolean checkfile(String path){
		// Null and empty paths count as missing; exists() is also true for a directory.
		if(path == null || "".equals(path))
			return false;
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * 创建文件
	 * @param path
	 * @return
	 */
	private boolean createfile(String path){
		if(path == null || "".equals(path))
			return false;
		File file = new File(path);
		// An existing file is left untouched and reported as success. createNewFile throws
		// IOException when, for example, the parent directory is missing; that is logged and
		// reported as false.
		if(!file.exists()){
			try {
				return file.createNewFile();
			} catch (IOException e) {
				ARE.getLog().error("文件生成失败...");
				return false;
			}
		}
		return true;
	}

}

/*
 * Scans a hand-set directory tree for files of several extensions and records each one as a row in
 * req_check_list under a fixed task number, description and user. main walks the extensions in
 * turn, getNeedTaskFileName collects matching paths recursively, getUseName strips the base
 * directory, getPageFrom assigns a category code, and insertTaskList writes the row on a fresh
 * connection from getSqlca. baseDIR is shared static state: main must make it absolute before the
 * scan so the stripping in getUseName matches the absolute paths found.
 */
package test;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.sql.Transaction;

import java.io.File;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

public class GetNeedTaskTools {
	public static String baseDIR="D:/user/工作文档/0004个贷文档/06个贷需求/20140410/移交代码/移交程序" ;/*TODO
	/*移交程序目录**/
	public static String DESC="7*24小时需求修改";/**TODO
	/*需求描述**/
	public static String TASKID="RLSI20140401000015";/**TODO
	/*任务编号***/
	public static String WebProjectName="DSPM";/****TODO
	*WEB工程名称**/
	
	public static String TaskProjectName="BLOAN_RCPM_TASK";/****TODO
	*任务项目名称**/
	
	public static String UserName="TESTUSER001";/****TODO
	*用户名称**/
	public static Transaction getSqlca() throws Exception{
		String sURL = "jdbc:oracle:thin:@10.14.51.57:1521:oradb";
		String sDriver = "oracle.jdbc.driver.OracleDriver";
		String sUser = "rcpmopr";
		String sPass = "<DB_PASSWORD>";
		// Each call opens a new Transaction; insertTaskList disconnects it after its one insert.
		Transaction Sqlca = ConnectionManager.getTransaction(sURL, sDriver,sUser,sPass);
		return Sqlca;
	}
	//存放需要检查人员提交的文件 List
	public static void main(String[] args) throws Exception {
		File baseDir = new File(baseDIR);
		baseDIR = baseDir.getAbsolutePath();//转换成绝对路径
		String[] need ={"java","jsp","html","xml","properties","txt","sql"};
		String thisFile="";
		int FileCount=0;
		// One full directory walk runs per extension, so the tree is read seven times.
		for(int i=0;i<need.length;i++){
			List<String> filelist= new ArrayList<String>();
			getNeedTaskFileName(baseDIR,need[i],filelist);
			if(filelist==null || filelist.size()==0){
				System.out.println("没有发现【"+need[i]+"】类文件！");
				continue;
			}
			for(int j=0;j<filelist.size();j++){
				
				String PageFrom=getPageFrom(filelist.get(j).toString());
				insertTaskList(filelist.get(j).toString(),TASKID,PageFrom,DESC);
				FileCount++;
			}
		}
		System.out.println("一共处理了"+FileCount+"个文件！");
	}
	
	private static void getNeedTaskFileName(String baseDIR,String FileType,List filelist) throws Exception{
		String useDIR="";
		String thisFile="";
		File f = new File(baseDIR);  
        if (!f.exists()) {  
            System.out.println("文件夹查找失败："+baseDIR+"不是一个目录！");  
        }else if(!f.isDirectory()){
        	System.out.println("文件夹查找失败："+baseDIR+"不是一个目录！");
        }else{
        	String[] flist = f.list();//返回当前目录下第一层文件夹,文件名 数组
        	for(int i=0;i<flist.length;i++){
        		// Paths are joined with a backslash, matching Windows-style base directories.
        		File nf=new File(baseDIR+"\\"+flist[i]);
        		if(nf.isDirectory()){
        			//是目录，全路径重新调用方法
        			getNeedTaskFileName(baseDIR+"\\"+flist[i],FileType,filelist);
        		}else{
        			thisFile=nf.getName();
        			//找到文件后缀，无后缀的文件跳过
        			int dot=thisFile.indexOf(".");
        			thisFile=dot>=0?thisFile.substring(dot):"";
        			if(dot>=0 && thisFile.contains(FileType)){
        				//需要的文件类型添加到LIST 中
        				filelist.add(getUseName(nf.getAbsoluteFile().toString()));
        			}
        			thisFile="";
        		}
        	}
        }
	}

	/**
	 * 
	 * @param name 文件绝对路径
	 * @return 去掉基础目录后的文件路径
	 * @throws Exception
	 */
	public static String getUseName(String name) throws Exception{
		String useName="";
		// Every occurrence of the absolute base path is removed, so with base directory B,
		// "B\DSPM\src\A.java" becomes "\DSPM\src\A.java".
		useName=name.replace(baseDIR, "");
		return useName;
		
	}
	/**
	 * 根据文件路径判断文件归属
	 * @param path 文件路径
	 * @return 返回数字类型，标识其文件 的类型
	 * @throws Exception
	 */
	public static String getPageFrom(String path) throws Exception{
		String PageFrom="";
		// Checks run in order and the first match wins: a .java, .jsp or .html path containing the
		// web project name gets 01 or 02; any .xml, .properties or .sql path gets 07, 06 or 05
		// wherever it lies; remaining paths containing the task project name get 09, and the rest
		// 08, such as a .txt outside the task project.
		if(path.contains(WebProjectName) && path.endsWith("java")){//是否为Web文件目录
			PageFrom="01";
		}else if(path.contains(WebProjectName) && (path.endsWith("jsp") || path.endsWith("html"))){
			PageFrom="02";
		}else if(path.endsWith("xml")){
			PageFrom="07";
		}else if(path.endsWith("properties")){
			PageFrom="06";
		}else if(path.endsWith("sql") || path.endsWith("SQL")){
			PageFrom="05";
		}else if(path.contains(TaskProjectName)){
			PageFrom="09";
		}else{
			PageFrom="08";
		}
		return PageFrom;
	}
	
	
	/**
	 * 将列表插入到数据库
	 * @param FileName 文件名
	 * @param TaskNO 任务编号
	 * @param PageFrom 文件来源
	 * @param Desc 需求描述
	 * @throws Exception
	 */
	public static void insertTaskList(String FileName,String TaskNO,String PageFrom,String Desc) throws Exception{
		Transaction sqlca = getSqlca();
		// The serial number is "ZDSC" followed by the next value of SEQ_ESB_ID, read on the same
		// connection.
		String SERIALNO="ZDSC"+StringTools.getSequence(sqlca.conn, "SEQ_ESB_ID");
		String sql="insert into req_check_list (SERIALNO, TASKID, PAGE_DESC, PAGE_FROM, PAGE_PATH, AUDITOR, STATUS) ";
		// STATUS is always stored as '2', and the AUDITOR column takes the static UserName.
		sql+=" values (?,?,?,?,?,?,'2')";
		PreparedStatement sm = sqlca.conn.prepareStatement(sql);
		sm.setString(1, SERIALNO);
		sm.setString(2, TaskNO);
		sm.setString(3, Desc);
		sm.setString(4, PageFrom);
		sm.setString(5, FileName);
		sm.setString(6, UserName);
		sm.execute();
		sm.close();
		sqlca.disConnect();
	}
}

/*
 * Uploads one file from the NAS to a remote server over FTPS, with a send count from code_library
 * inserted into the file name. execute calls init and then initPara, which reads the count through
 * alterFileName before filling the name placeholders; ParaCheck and sendFile follow. FileType
 * picks which code_library column holds the count, and any exception ends the unit with status 2.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 向服务器发送文件，文件名中带有发送次数
 *
 */

public class FileTransmitWithFCR extends CommonExecuteUnit{

	String serverIP;					//服务端IP
	int serverFtpsPort;					//服务端ftp端口号(FTPS)
	String userName;					//服务端登录用户名
	String passWord;					//服务端登录密码
	
	String localSaveFileUrl;			//本地保存上传文件路径
	String fileType;		 			//文件类型

	String serverSaveFileUrl;			//服务器上保存文件路径
	String localGetFileName;			//文件名称
	
	String NASUrl;
	
	/**
	 * Empty until alterFileName sets it, so initPara must call alterFileName before replacing
	 * {$FileCount}.
	 */
	String sFileCount = "";					//发送文件次数
	
    /*执行程序 */
	public int execute() {
		try {
			if(super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			//获取参数
			initPara();
			
			ParaCheck();
			
			// By this point ParaCheck has limited fileType to BIFMFBATUP or BIFMFBAJUP.
			if(fileType.equals("BIFMFBAJUP")){
				sendFile();
			}else{
				sendFile();
			}

			unitStatus = 1;
			this.clearResource();//释放资源
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			this.clearResource();//释放资源
			return unitStatus;
		}
	}
	
	/*获取参数*/
	public void initPara() throws Exception {
		NASUrl = ARE.getProperty("NASUrl");

		this.serverIP = getProperty("ServerIP");
		this.serverFtpsPort = Integer.parseInt(getProperty("ServerFtpsPort","0"));
		this.userName = getProperty("UserName");
		this.passWord = getProperty("PassWord");	
		this.localSaveFileUrl = NASUrl+getProperty("LocalSaveFileUrl");

		this.fileType = getProperty("FileType");
		// Runs before ParaCheck, so fileType has not been checked yet; a database error or a
		// missing row stops the unit before any parameter check.
		this.alterFileName();
		this.serverSaveFileUrl = getProperty("ServerSaveFileUrl");
		this.localGetFileName = getProperty("LocalGetFileName");
		
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");//去掉日期分隔符
		
		this.localSaveFileUrl = StringFunction.replace(localSaveFileUrl,"{$CurrentDate}", sCurrentDate);//本地文件目录
		this.localGetFileName = StringFunction.replace(localGetFileName, "{$FileCount}", sFileCount);//文件名称
		// Keeps characters 2 to 7 of the slash-free date, so an eight-digit yyyyMMdd value loses
		// its first two digits; this runs even without the placeholder and throws for a date
		// shorter than eight characters.
		this.localGetFileName = StringFunction.replace(localGetFileName, "{$SixCurrentDate}", sCurrentDate.substring(2,8));
		this.serverSaveFileUrl = StringFunction.replace(serverSaveFileUrl,"{$CurrentDate}", sCurrentDate);//发送文件路径

				
	}
	
	/**
	 * 校验参数
	 * @throws Exception 
	 */
	public void ParaCheck() throws Exception{
		if(serverIP==null)
			throw new Exception("\u8bf7\u8bbe\u7f6eserverIP") ;
		if(userName==null)
			throw new Exception("\u8bf7\u8bbe\u7f6euserName ") ;
		if(passWord==null)
			throw new Exception("\u8bf7\u8bbe\u7f6epassWord ");	
		if(fileType==null)
			throw new Exception("\u8bf7\u8bbe\u7f6eFileType ");	
		if(!"BIFMFBATUP".equals(fileType) && !"BIFMFBAJUP".equals(fileType))
			throw new Exception("fileType\u5b9a\u4e49\u4e0d\u6b63\u786e\uff01");	

		if(serverSaveFileUrl==null || localGetFileName==null)
			throw new Exception("serverSaveFileUrl\uff0clocalGetFileName \u4e0d\u80fd\u4e3a\u7a7a\uff01") ;
	}
	/***
	 * 向服务器上放文件
	 */
	public void sendFile() throws Exception{
		int intRet = 0;
		
		// serverSaveFileUrl is appended right after the port with no separator, and no file name
		// is added, so the configured value must supply the whole remote path.
		String sServerUrl = "ftps://"+serverIP+":"+serverFtpsPort+serverSaveFileUrl;
		logger.info("sServerUrl="+sServerUrl);
		// The local file is the substituted directory joined with the substituted name.
		String sLocalUrl = this.localSaveFileUrl + this.localGetFileName;

		boolean result = FileTransmitTools.transfer(serverIP,serverFtpsPort,userName,passWord,sLocalUrl,sServerUrl);
		
		if(result){
			logger.info("============ \u53d1\u9001\u6587\u4ef6\u6210\u529f\uff01===============");
		}else{
			logger.info("============\u3010\u3010\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff01\u3011\u3011===============");
			throw new Exception("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff01\u672c\u6b21\u670d\u52a1\u9000\u51fa\uff01");
		}

	}
	
	/**
	 * 查询文件发送次数
	 * @throws Exception
	 */
	public void alterFileName() throws Exception{
		String sFileName = "";
		PreparedStatement ps=null;
		ResultSet rs=null;
		// Reads the single row with codeno DownloadFileFromFCR and itemno 001: attribute4 holds
		// the count for BIFMFBATUP and attribute7 for any other fileType.
		String strSql = "select cl.attribute4,cl.attribute7 "+
					    " from code_library cl where codeno = 'DownloadFileFromFCR' and itemno = '001'";
		ps = this.connection.prepareStatement(strSql);
		rs = ps.executeQuery();
		if(rs.next()){
			if ("BIFMFBATUP".equals(fileType)){
				// trim is called directly on the value, so the chosen column must not be null.
				sFileCount = rs.getString("attribute4").trim();
			}else{
				sFileCount = rs.getString("attribute7").trim();
			}
			
		}else{
			
			// With no row, the statement is closed before throwing, and the unit ends with status
			// 2.
			rs.close();
			ps.close();
			throw new Exception("\u6587\u4ef6\u53d1\u9001\u6b21\u6570\u67e5\u8be2\u5931\u8d25\uff01");
		}
		
		rs.close();
		ps.close();
		
	}

}

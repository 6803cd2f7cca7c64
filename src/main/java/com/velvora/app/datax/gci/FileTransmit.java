/*
 * Moves one file between the NAS directory and a remote server over FTPS: it downloads when
 * OperateType is "1" and uploads when it is "2". execute runs the parent init, then initPara, then
 * ParaCheck, and then calls getFile or sendFile. BIFMFBAJDW, BIFMBBATDW and BIFMFBAJUP run only on
 * a fixed day of deductDate. A download first looks up the real remote file name in
 * TransAction_Log, copies that file into localSaveFileUrl, renames it to the configured
 * ServerGetFileName and prefixes the matching log rows with 'old'. Both directions go through
 * FileTransmitTools.transfer, and any exception ends the unit with status 2.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 实现文件的上传及下载
 *
 */

public class FileTransmit extends CommonExecuteUnit{

	String serverIP;					//服务端IP
	int serverFtpPort;					//服务端ftp端口号(FTP)
	int serverFtpsPort;					//服务端ftp端口号(FTPS)
	String userName;					//服务端登录用户名
	String passWord;					//服务端登录密码
	String encoding;					//编码
	/**
	 * Only "1" (download) and "2" (upload) pass ParaCheck; execute treats anything other than "1"
	 * as an upload.
	 */
	String operateType; 				//操作类型   1:从服务器上取文件   2:向服务器上放文件
	
	String localSaveFileUrl;			//本地保存下载文件路径
	String localGetFileUrl;				//本地存储文件位置
	String localGetFileName;			//文件名称

	String serverSaveFileUrl;			//服务器上保存文件路径
	String serverGetFileUrl;			//服务器上存储文件位置
	String serverGetFileName;			//文件名称
	
	/**
	 * Base NAS directory from the global ARE properties; initPara prefixes it to both local paths.
	 */
	String NASUrl;
	
    /*执行程序 */
	public int execute() {
		try {
			// When the parent init returns "skip", the unit returns 1 at once, without reading
			// parameters or calling clearResource.
			if(super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			//获取参数
			initPara();
			
			// Runs after initPara because it checks the fields that initPara fills.
			ParaCheck();
			
			if(this.operateType.equals("1")){
				//存款垫款相关文件特殊处理
				if(serverGetFileName.equalsIgnoreCase("BIFMFBAJDW")){//存款垫款文件，只在扣款日为5日时下载
					// substring(8,10) takes characters 8 and 9 of deductDate, which are the day of
					// month when the date is written year/month/day with a four-digit year; a
					// shorter string throws, and the unit ends with status 2.
					if(deductDate.substring(8,10).equals("05"))
						getFile();//从服务器上取文件 
					else
						logger.info("\u4eca\u65e5\u4e0d\u9700\u83b7\u53d6\u5b58\u62b5\u8d37\u76f8\u5173\u6587\u4ef6\uff01");
				}else if(serverGetFileName.equalsIgnoreCase("BIFMBBATDW")){//月末日终余额文件，只在扣款日为2日时下载
					if(deductDate.substring(8,10).equals("02"))
						getFile();//从服务器上取文件 
					else
						logger.info("\u4eca\u65e5\u4e0d\u9700\u83b7\u53d6\u6708\u672b\u65e5\u7ec8\u4f59\u989d\u6587\u4ef6\uff01");		
				}else{
					getFile();//从服务器上取文件 

				}
			}else{
				//存款垫款相关文件特殊处理
				if(localGetFileName.equalsIgnoreCase("BIFMFBAJUP")){//存款垫款文件，只在扣款日为5日时发送
					// Upload version of the day-05 rule, keyed on the local file name rather than
					// the server name.
					if(deductDate.substring(8,10).equals("05"))
						sendFile();//向服务器上放文件 
					else
						logger.info("\u4eca\u65e5\u4e0d\u9700\u53d1\u9001\u5b58\u62b5\u8d37\u76f8\u5173\u6587\u4ef6\uff01");
				}else{
					sendFile();//向服务器上放文件 
				
				}
					
			}

			// Status 1 is also returned when a day-gated file is skipped.
			unitStatus = 1;
			this.clearResource();//释放资源
			return unitStatus;
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			// Any failure, such as a failed transfer or a missing parameter, is logged and
			// reported as status 2 once resources are released.
			unitStatus = 2;
			this.clearResource();//释放资源
			return unitStatus;
		}
	}

	/*获取参数*/
	public void initPara() {
		NASUrl = ARE.getProperty("NASUrl");

		this.serverIP = getProperty("ServerIP");
		// A missing port property defaults to "0"; parseInt throws on a non-numeric value, which
		// execute turns into status 2.
		this.serverFtpPort = Integer.parseInt(getProperty("ServerFtpPort","0"));
		this.serverFtpsPort = Integer.parseInt(getProperty("ServerFtpsPort","0"));
		this.userName = getProperty("UserName");
		this.passWord = getProperty("PassWord");
		this.encoding = getProperty("Encoding");
		this.operateType = getProperty("OperateType");
		
		this.localSaveFileUrl = NASUrl+getProperty("LocalSaveFileUrl");
		this.localGetFileUrl = NASUrl+getProperty("LocalGetFileUrl");
		this.localGetFileName = getProperty("LocalGetFileName");
		
		this.serverSaveFileUrl = getProperty("ServerSaveFileUrl");
		this.serverGetFileUrl = getProperty("ServerGetFileUrl");	
		this.serverGetFileName = getProperty("ServerGetFileName");
		
		// With the slashes removed, this is the compact date that replaces {$CurrentDate};
		// currentMonth is handled the same way for {$CurrentMonth}.
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");//去掉日期分隔符
		String sCurrentMonth = StringFunction.replace(currentMonth, "/", "");//去掉月份分隔符

		//替换日期变量
		localSaveFileUrl = StringFunction.replace(localSaveFileUrl,"{$CurrentDate}", sCurrentDate);
		localSaveFileUrl = StringFunction.replace(localSaveFileUrl,"{$CurrentMonth}", sCurrentMonth);

		this.localGetFileUrl = StringFunction.replace(localGetFileUrl,"{$CurrentDate}", sCurrentDate);
		this.localGetFileUrl = StringFunction.replace(localGetFileUrl,"{$CurrentMonth}", sCurrentMonth);
		this.localGetFileName = StringFunction.replace(localGetFileName, "{$CurrentDate}", sCurrentDate);
		
		// Only {$CurrentDate} is replaced in the server name; getFile may still overwrite it with
		// the name found in TransAction_Log.
		this.serverGetFileName = StringFunction.replace(serverGetFileName, "{$CurrentDate}", sCurrentDate);

				
	}
	
	/**
	 * 读取文件名称
	 * @throws SQLException 
	 */
	private void readFileName() throws SQLException{
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");//去掉日期分隔符
		// The month-end balance file is matched against lastDate instead of deductDate; this test
		// reads the raw property, not the substituted field.
		if(getProperty("ServerGetFileName").equals("BIFMBBATDW")){
			sCurrentDate = StringFunction.replace(lastDate, "/", "");//取上一数据下载日期
		}
		// SQL substr is 1-based, so characters 12 to 19 of Remark must equal the eight-character
		// date, and Remark must start with the configured file name.
		String strSql = " select tl.Remark " +   
						" from TransAction_Log tl " +
						" where tl.ReceiveSystem = 'FROM_ESB' "+ 
						" and tl.Service_Code = '11005000002@01'" +
						" and substr(tl.Remark,12,8)=?"+
						" and Remark like ? ";
		
		PreparedStatement ps = this.connection.prepareStatement(strSql);
		ps.setString(1, sCurrentDate);
		ps.setString(2, getProperty("ServerGetFileName")+"%");
		ResultSet rs = ps.executeQuery();
		// Only the first matching row is used; if nothing matches, serverGetFileName keeps the
		// value initPara gave it.
		if(rs.next()) 
			serverGetFileName = rs.getString("Remark");
		
		rs.close();
		ps.close();	
	}
	/**
	 * 文件重新命名
	 * @throws Exception
	 */
	private void alterFileName() throws Exception{		
		// getFile copies the file into localSaveFileUrl under the name found in the log, so the
		// directory and that name are joined here.
		String sEsbFileName = localSaveFileUrl+serverGetFileName;		//获取Nas 上存放的下载文件名
		logger.info(sEsbFileName);
		File orgFileName = new File(sEsbFileName.toString());
		if (!orgFileName.isFile()) 
			throw new Exception("Nas\u5b58\u653e\u8def\u5f84\u4e2d\u4e0d\u5b58\u5728"+ serverGetFileName+"\u6587\u4ef6\uff01");
		
		// The new name is the raw configured ServerGetFileName, without any placeholder
		// replacement or log-derived name.
		String sFctName = localSaveFileUrl+getProperty("ServerGetFileName");		//获取后续处理的文件名称
		File newFileName = new File(sFctName.toString());
		// Deleting first lets renameTo succeed when a file from an earlier run already has the
		// target name; the delete result is not checked.
		newFileName.delete();//如果重命名文件名存在，则直接删除，再进行重命名
		if (!orgFileName.renameTo(newFileName))
			throw new Exception("\u3010\u3010\u3010\u91cd\u65b0\u547d\u540d\u6587\u4ef6\u5931\u8d25\uff01\u3011\u3011\u3011");
		
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");//去掉日期分隔符
		if(getProperty("ServerGetFileName").equals("BIFMBBATDW")){
			sCurrentDate = StringFunction.replace(lastDate, "/", "");//取上一数据下载日期
		}
		String sSql="";
		
		// The 'old' prefix means Remark no longer starts with the file name and moves the date out
		// of positions 12 to 19, so readFileName will not match these rows again.
		sSql =" update TransAction_Log "+
			" set Remark = 'old'||Remark "+
			" where ReceiveSystem = 'FROM_ESB' and Service_Code = '11005000002@01' "+
			" and substr(Remark,12,8)=?"+
			" and Remark like ?";
		
		PreparedStatement psModify = this.connection.prepareStatement(sSql);
		psModify.setString(1, sCurrentDate);
		psModify.setString(2, getProperty("ServerGetFileName")+"%");
		psModify.execute();		
		psModify.close();
		
	}
	/**
	 * 校验参数
	 * @throws Exception 
	 */
	public void ParaCheck() throws Exception{

		if(userName==null)
			throw new Exception("\u8bf7\u8bbe\u7f6euserName ") ;
		if(passWord==null)
			throw new Exception("\u8bf7\u8bbe\u7f6epassWord ");	
		if(encoding==null)
			throw new Exception("\u8bf7\u8bbe\u7f6eencoding ");
		if(operateType==null)
			throw new Exception("\u8bf7\u8bbe\u7f6eoperateType ");
		if(!operateType.equals("1") && !operateType.equals("2"))
			throw new Exception("operateType\u5fc5\u987b\u4e3a1\u62162 ");	
		if(operateType.equals("1")){
			// A download needs the local target directory plus the remote path and name; an upload
			// needs the local path and name plus the remote directory.
			if(localSaveFileUrl==null || serverGetFileUrl==null || serverGetFileName==null)
				throw new Exception("\u4ece\u670d\u52a1\u5668\u7aef\u53d6\u5f97\u6570\u636e\u65f6\uff0clocalSaveFileUrl\uff0cserverGetFileUrl\uff0cserverGetFileName \u4e0d\u80fd\u4e3a\u7a7a\uff01") ;
		}
		else{
			if(localGetFileUrl==null || localGetFileName==null || serverSaveFileUrl==null)
				throw new Exception("\u4ece\u670d\u52a1\u5668\u7aef\u53d6\u5f97\u6570\u636e\u65f6\uff0clocalGetFileUrl\uff0clocalGetFileName\uff0cserverSaveFileUrl \u4e0d\u80fd\u4e3a\u7a7a\uff01") ;
		}
	}
	
	/***
	 * 从服务器上取文件
	 */
	public void getFile() throws Exception{
		int intRet = 0;
		
		/*******************************************************/
		//获取esb下载的文件名称	
		this.readFileName();	
		/*******************************************************/
		
		String sServerUrl = "ftps://"+serverIP+":"+serverFtpsPort+"/"+serverGetFileUrl+serverGetFileName;
		String sLocalUrl = this.localSaveFileUrl;
		
		
		// The source is the remote FTPS URL and the target is the local directory; host, port and
		// credentials are passed separately to open the connection.
		boolean result = FileTransmitTools.transfer(serverIP,serverFtpsPort,userName,passWord,sServerUrl,sLocalUrl);
		
		// Renaming and the log update happen only after a successful copy; a failed copy throws,
		// so execute returns 2.
		if(result){
			/*******************************************************/
			//重新命名ESB下载的文件名称	
			this.alterFileName();	
			/*******************************************************/
			logger.info("============\u4ece\u670d\u52a1\u5668\u4e0a\u53d6\u6587\u4ef6\u6210\u529f\uff01===============");
		}else{
			logger.info("============\u3010\u3010\u4ece\u670d\u52a1\u5668\u4e0a\u53d6\u6587\u4ef6\u5931\u8d25\uff01\u3011\u3011===============");
			throw new Exception("\u83b7\u53d6\u6587\u4ef6\u5931\u8d25\uff01 \u672c\u6b21\u670d\u52a1\u9000\u51fa\uff01");
		}
	}
	
	/****
	 * 向服务器上放文件
	 */
	public void sendFile() throws Exception{
		int intRet = 0;

		// There is no log lookup here: the remote name is the local file name after placeholder
		// replacement.
		String sServerUrl = "ftps://"+serverIP+":"+serverFtpsPort+"/"+serverSaveFileUrl+localGetFileName;
		logger.info("sServerUrl="+sServerUrl);
		String sLocalUrl = this.localGetFileUrl+this.localGetFileName;

		// The argument order is the reverse of getFile: local file first, remote URL second.
		boolean result = FileTransmitTools.transfer(serverIP,serverFtpsPort,userName,passWord,sLocalUrl,sServerUrl);
		
		if(result){
			logger.info("============ \u53d1\u9001\u6587\u4ef6\u6210\u529f\uff01===============");
		}else{
			logger.info("============\u3010\u3010\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff01\u3011\u3011===============");
			throw new Exception("\u6587\u4ef6\u4e0a\u4f20\u5931\u8d25\uff01\u672c\u6b21\u670d\u52a1\u9000\u51fa\uff01");
		}

	}

}

/*
 * Sends ESB file-transfer messages for files of one type that are already transferred for the
 * deduction date but not yet confirmed to ESB. initPare builds the local and ftps paths and the
 * file type from properties. queryFileinfo sends one FCR message per pending file, and updateLog
 * marks each success by its EXT file name. checkfinished then requires that no pending row
 * remains; otherwise the unit fails with status 2. Because the queries read fields set in
 * initPare, it must run first.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DeductFileTransferToESB extends CommonExecuteUnit {
	
	private String localGetFileUrl;
	
	private String serverSaveFileUrl;
	
	private String NASUrl;
	private String serverIP;
	private String serverFtpsPort;
	
	/*年月日*/
	private String sDate;
	/*文件类型*/
	String sFileType;
	
	public int execute() {
		try {
			String retFlag = super.init();
			// This runs before the skip check, so a missing property fails the unit even when it
			// would have been skipped.
			initPare();
			if(retFlag.equalsIgnoreCase("skip")){
				return 1;
			}
			queryFileinfo();
			if(checkfinished()){
				unitStatus = 1;
				clearResource();
				return unitStatus;
			}else{
				throw new Exception("有文件发送ESB消息结果状态不正确，请查询！");
			}
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
		
	}
	
	private void initPare() throws Exception{
		NASUrl = ARE.getProperty("NASUrl");
		localGetFileUrl = NASUrl+getProperty("LocalGetFileUrl");
		serverSaveFileUrl = getProperty("ServerSaveFileUrl");
		serverIP = getProperty("ServerIP");
		serverFtpsPort = getProperty("ServerFtpsPort");
		serverSaveFileUrl = "ftps://"+serverIP+":"+serverFtpsPort+serverSaveFileUrl;
		// Removes the slashes from the deduction date. The compact digits then replace
		// {$CurrentDate} in both paths.
		sDate = StringFunction.replace(deductDate, "/", "");
		//路径中的日期占位符替换为当前批量日期
		localGetFileUrl = StringFunction.replace(localGetFileUrl, "{$CurrentDate}", sDate);
		serverSaveFileUrl = StringFunction.replace(serverSaveFileUrl, "{$CurrentDate}", sDate);
		sFileType = getProperty("FileType");
		
	}
	/**
	 * 给FCR发送文件消息
	 * @param fileNo
	 * @throws Exception
	 */
	public void sendFileTOFCR(String fileNo) throws Exception{
		// For file number F this builds EXT-F.txt, the same name updateLog later matches against
		// extfilename.
		String extFileName = "EXT-"+fileNo+".txt";
		CompositeData req = new FCRESBInstance().filesTransfer("system", "batch",
				fileNo, extFileName, localGetFileUrl, serverSaveFileUrl, "FCR041");
		String retStatus = (String) ESBInstance.getValue(req,"RET_STATUS");
		String retMsg = (String) ESBInstance.getValue(req,"RET_MSG");
		// Only a status starting with S counts as success. A failure is just logged, so its row
		// stays pending and checkfinished fails the unit.
		if(retStatus.startsWith("S")){
			logger.info("给FCR发送"+extFileName+"文件消息成功！");
			updateLog(extFileName);
		}else{
			logger.info("给FCR发送"+extFileName+"文件消息失败，失败原因： "+retMsg);
		}
	}
	/**
	 * 查询需发送FILESTATUS_INFO表中的消息文件
	 * @throws Exception
	 */
	public void queryFileinfo() throws Exception{
		String sSql =
		"select fileno from FILESTATUS_INFO where transferstatus = 'S'"+
		" and (transferesbstatus <> 'S' or transferesbstatus is null ) "+
		" and filetype = '"+sFileType+"'"+
		" and  inputdate = '"+deductDate+"'";
		
		String fileNo="";
		String filename="";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps = connection.prepareStatement(sSql);
			rs = ps.executeQuery();
			while(rs.next()){
				fileNo=rs.getString("fileno");
				// Files are sent one at a time. An exception from any send stops the loop and is
				// rethrown with a generic message.
				sendFileTOFCR(fileNo);
			}
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("查询需发送ESB消息文件异常！");
		}finally{
			rs.close();
			ps.close();
		}
	}
	/**
	 * 检查文件发送ESB消息结果
	 * @return
	 * @throws Exception
	 */
	public Boolean checkfinished() throws Exception{
		String num = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			String sSql = "select 1 as num from FILESTATUS_INFO where transferstatus = 'S'"+
			" and (transferesbstatus <> 'S' or transferesbstatus is null ) "+
			" and filetype= '"+sFileType+"' and inputdate = '"+deductDate+"'";
			ps = connection.prepareStatement(sSql);
			rs = ps.executeQuery();
			// Returns false if even one pending row remains. It returns true only when the query
			// finds none.
			if(rs.next()&&"1".equals(rs.getString("num"))){//仍有未成功发送ESB消息的文件
				return false ;
			}else{
				return true;
			}
		}catch (Exception e) {
			throw new Exception("查询文件发送esb消息状态失败！");
		}finally{
			rs.close();
			ps.close();
		}
	}
	/**
	 * 更新FILESTATUS_INFO文件状态表
	 * @param fileName
	 * @throws Exception
	 */
	public void updateLog(String fileName) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			// Marks ESB success for every row with this extension file name.
			String sSql="update FILESTATUS_INFO  set transferesbstatus = 'S' where extfilename = '"+fileName+"'" ;
			ps = connection.prepareStatement(sSql);
			rs = ps.executeQuery();
		}catch (SQLException e) {
			throw new Exception("更新FILESTATUS_INFO表出错！");
		}finally{
			rs.close();
			ps.close();
		}
	}

}

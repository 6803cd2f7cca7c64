/*
 * Decides whether to start a file-import batch task for one line id on the current deduct date. It
 * reads settings from a properties file and the deduct date from Ploan_Setup. Then it checks
 * inputsftpfile_info for five date-stamped file names. When none are recorded and a matching .ok
 * file exists on the SFTP server, it downloads the five files and records each one in a single
 * transaction. The task runs when that commit succeeds, or when five recorded rows already carry
 * ExecuFlag "0". A separate private method sets the batch and deduct flags in ploan_setup once the
 * configured time of day is reached on the configured date.
 */
package com.velvora.app.datax.gci;

import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.task.Task;
import com.velvora.task.TaskBuilder;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;

public class FileInputTaskUtil extends ExecAbstract{
	
	/**
	 * Everything run needs is held in locals, so synchronized only keeps two calls on the same
	 * instance from overlapping.
	 */
	public synchronized void run()
	{
		String are = null , taskFile = null , database = null , sSFTPIPPath = null ,IPort="";
		int iPort=0;
		String sSFTPUserID = null , sSFTPPassword = null , sFilePath = null , sFileSavePath = null , sLineID = null;

		// The working directory is prefixed and every "BatchShell" is removed:
		// "/opt/app/BatchShell" becomes "/opt/app//sys-config/filinput.properties".
		String  sProperties =  System.getProperty("user.dir").concat("/sys-config/filinput.properties").replace("BatchShell", "");
		Properties systemProperties = null;
		
		// A read failure is only printed, and the method goes on to use systemProperties.
		try {
			InputStream path = new FileInputStream(new File(sProperties));
			systemProperties = new Properties();
			systemProperties.load(path);
			path.close();
		} catch (IOException e) {
			System.out.println("Error: Read SysParameters.properties file failed!!!");
			e.printStackTrace();
		}
		
		// Each entry is matched against the known keys and unmatched keys are ignored. A missing
		// key leaves its variable null, or "" for iPort.
		for (Iterator iterator = systemProperties.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			String value = (String) systemProperties.get(key);
			System.out.println("Now Loading "+key+"-"+value+"!!!");
			are  = key.equals("are")? value : are;
			taskFile= key.equals("task_batch")? value : taskFile;
			database= key.equals("database")? value : database;
			sSFTPIPPath= key.equals("sSFTPIPPath")? value : sSFTPIPPath;
			sSFTPUserID= key.equals("sSFTPUserID")? value : sSFTPUserID;
			sSFTPPassword= key.equals("sSFTPPassword")? value : sSFTPPassword;
			sFilePath= key.equals("sFilePath")? value : sFilePath;
			IPort= key.equals("iPort")? value : IPort;
			sFileSavePath= key.equals("sFileSavePath")? value : sFileSavePath;
			sLineID= key.equals("lineid")? value : sLineID;
		}
		System.out.println("are:"+are);
		System.out.println("task_batch:"+taskFile);
		System.out.println("database:"+database);
		iPort=DataConvert.toInt(IPort);
		ti.getInterval();

		// ARE has to be initialised from the configured file before getLog and before the task
		// runs.
		ARE.init(are);
		Log logger = ARE.getLog();
		Connection conn = null;
		PreparedStatement stmt =null;
		PreparedStatement pstmt =null;
		PreparedStatement pstmtS =null;
		ResultSet rs=null;
		ResultSet rsS=null;
		String  CurdeDuctDate="";
		String SystemDate="";
		String isUpdate="0";
		boolean isHas=false;
		try {
			conn =  new DBConnection(database).getConn("Loan");
			pstmt = conn.prepareStatement(" select CurdeDuctDate from Ploan_Setup");
			rs = pstmt.executeQuery();
			// Only the first Ploan_Setup row is read. With no row, CurdeDuctDate and SystemDate
			// stay "".
			if(rs.next()){
				CurdeDuctDate=rs.getString("CurdeDuctDate");
			}
			// The slashes are dropped, so "yyyy/MM/dd" becomes "yyyyMMdd", the date used in every
			// file name and in the .ok name.
			SystemDate=CurdeDuctDate.replace("/", "");
				// The five names follow prefix_lineid_date.txt, for example
				// "BRRec_L1_yyyyMMdd.txt" when lineid is "L1".
				stmt = conn.prepareStatement(" select FileName,ExecuFlag from inputsftpfile_info "
						+ " where filename in ('"+"BRRec_"+sLineID+"_"+SystemDate+".txt"+"', '"+"BRInt_"+sLineID+"_"+SystemDate+".txt"+"', '"+"BD_"+sLineID+"_"+SystemDate+".txt"+"', '"+"BRCap_"+sLineID+"_"+SystemDate+".txt"+"', '"+"BRP_"+sLineID+"_"+SystemDate+".txt"+"') ");
				rsS = stmt.executeQuery();
				String Flag="";
				int CountUse=0;
				// Any returned row sets isHas. Only rows whose ExecuFlag is "0" are counted, and a
				// null flag counts as "".
				while(rsS.next()){
					rsS.getString("FileName");
					Flag=rsS.getString("ExecuFlag");
					if(Flag==null)Flag="";
						isHas=true;
						if(Flag.equals("0"))CountUse++;
				}
				// The task is triggered only when exactly five matching rows have ExecuFlag "0".
				// Rows with other flags block both the download and the run.
				if(CountUse==5)isUpdate="1";
			// Downloading happens only when no tracking row exists for any of the five names.
			if(!isHas){
				com.velvora.app.datax.gci.util.SftpUtil sftpUtil=new com.velvora.app.datax.gci.util.SftpUtil();
		             ChannelSftp sftp=sftpUtil.connect(sSFTPIPPath, iPort, sSFTPUserID, sSFTPPassword,sFilePath);
		            // 远端存在当日 .ok 标志文件时才下载
		            if(sftpUtil._list(sFilePath+"/"+SystemDate+".ok",sftp)!=null){
		            	// Auto-commit is off, so the five inserts commit together, and a failed
		            	// download or insert rolls all of them back.
		            	conn.setAutoCommit(false);
		            	try{
		            	// Each file is downloaded before its tracking row is inserted. The order
		            	// is BRRec, BRInt, BD, BRCap, BRP.
		            	sftpUtil.download(sFilePath,"BRRec_"+sLineID+"_"+SystemDate+".txt",sFileSavePath,"BRRec_"+sLineID+"_"+SystemDate+".txt",SystemDate, sftp);
					// The row stores DownFlag '1' and ExecuFlag '0'. FilePath is sFileSavePath
					// with {$CurrentDate} replaced by SystemDate, joined directly to the file
					// name, so the configured path must end with a separator.
					pstmtS = conn.prepareStatement(" insert into inputsftpfile_info(FileName,InputDate,DownFlag,ExecuFlag,FilePath) "
							+ " values('"+"BRRec_"+sLineID+"_"+SystemDate+".txt"+"','"+CurdeDuctDate+"','1','0','"+sFileSavePath.replace("{$CurrentDate}", SystemDate)+"BRRec_"+sLineID+"_"+SystemDate+".txt"+"')");
					pstmtS.execute();
					pstmtS.close();
					System.out.println("成功将【"+sFilePath+"BRRec_"+sLineID+"_"+SystemDate+".txt"+"】文件下载到【"+sFileSavePath+"BRRec_"+sLineID+"_"+SystemDate+".txt"+"】下！");
					sftpUtil.download(sFilePath,"BRInt_"+sLineID+"_"+SystemDate+".txt",sFileSavePath,"BRInt_"+sLineID+"_"+SystemDate+".txt",SystemDate, sftp);
					pstmtS = conn.prepareStatement(" insert into inputsftpfile_info(FileName,InputDate,DownFlag,ExecuFlag,FilePath) "
							+ " values('"+"BRInt_"+sLineID+"_"+SystemDate+".txt"+"','"+CurdeDuctDate+"','1','0','"+sFileSavePath.replace("{$CurrentDate}", SystemDate)+"BRInt_"+sLineID+"_"+SystemDate+".txt"+"')");
					pstmtS.execute();
					pstmtS.close();
					System.out.println("成功将【"+sFilePath+"BRInt_"+sLineID+"_"+SystemDate+".txt"+"】文件下载到【"+sFileSavePath+"BRInt_"+sLineID+"_"+SystemDate+".txt"+"】下！");
					sftpUtil.download(sFilePath,"BD_"+sLineID+"_"+SystemDate+".txt",sFileSavePath,"BD_"+sLineID+"_"+SystemDate+".txt",SystemDate, sftp);
					pstmtS = conn.prepareStatement(" insert into inputsftpfile_info(FileName,InputDate,DownFlag,ExecuFlag,FilePath) "
							+ " values('"+"BD_"+sLineID+"_"+SystemDate+".txt"+"','"+CurdeDuctDate+"','1','0','"+sFileSavePath.replace("{$CurrentDate}", SystemDate)+"BD_"+sLineID+"_"+SystemDate+".txt"+"')");
					pstmtS.execute();
					pstmtS.close();
					System.out.println("成功将【"+sFilePath+"BD_"+sLineID+"_"+SystemDate+".txt"+"】文件下载到【"+sFileSavePath+"BD_"+sLineID+"_"+SystemDate+".txt"+"】下！");
					sftpUtil.download(sFilePath,"BRCap_"+sLineID+"_"+SystemDate+".txt",sFileSavePath,"BRCap_"+sLineID+"_"+SystemDate+".txt",SystemDate, sftp);
					pstmtS = conn.prepareStatement(" insert into inputsftpfile_info(FileName,InputDate,DownFlag,ExecuFlag,FilePath) "
							+ " values('"+"BRCap_"+sLineID+"_"+SystemDate+".txt"+"','"+CurdeDuctDate+"','1','0','"+sFileSavePath.replace("{$CurrentDate}", SystemDate)+"BRCap_"+sLineID+"_"+SystemDate+".txt"+"')");
					pstmtS.execute();
					pstmtS.close();
					System.out.println("成功将【"+sFilePath+"BRCap_"+sLineID+"_"+SystemDate+".txt"+"】文件下载到【"+sFileSavePath+"BRCap_"+sLineID+"_"+SystemDate+".txt"+"】下！");
					sftpUtil.download(sFilePath,"BRP_"+sLineID+"_"+SystemDate+".txt",sFileSavePath,"BRP_"+sLineID+"_"+SystemDate+".txt",SystemDate, sftp);
					pstmtS = conn.prepareStatement(" insert into inputsftpfile_info(FileName,InputDate,DownFlag,ExecuFlag,FilePath) "
							+ " values('"+"BRP_"+sLineID+"_"+SystemDate+".txt"+"','"+CurdeDuctDate+"','1','0','"+sFileSavePath.replace("{$CurrentDate}", SystemDate)+"BRP_"+sLineID+"_"+SystemDate+".txt"+"')");
					pstmtS.execute();
					pstmtS.close();
					stmt.close();
					System.out.println("成功将【"+sFilePath+"BRP_"+sLineID+"_"+SystemDate+".txt"+"】文件下载到【"+sFileSavePath+"BRP_"+sLineID+"_"+SystemDate+".txt"+"】下！");
					// isUpdate is set only after the commit succeeds, so the task runs straight
					// after a complete download.
					conn.commit();
					isUpdate="1";
		            	}catch (Exception e) {
		            		// Rollback undoes only the database rows. Files already written to
		            		// sFileSavePath stay on disk.
		            		isUpdate="0";
		            		conn.rollback();
			                e.printStackTrace();
				        }finally {
				        	// The SFTP session is closed and auto-commit restored whether the
				        	// transaction committed or not.
				        	sftpUtil.disconnect(sftp);
				        	conn.setAutoCommit(true);
				        }
		            }else{
			            	// Without the .ok file, nothing is downloaded and isUpdate stays "0",
			            	// so the task waits for a later run.
			            	sftpUtil.disconnect(sftp);
		            }
			}
    	 	rsS.close();
    	 	stmt.close();
			logger.info("探测任务启动标志.....");
			// This single check covers both triggers: five pending rows found, or a download just
			// committed.
			if("1".equals(isUpdate)){
				logger.info("开始执行文件导入批量任务！");
				execute(taskFile);
			}
		} catch (Exception e) {
			logger.error("发生错误！错误信息：" + e.getMessage());
			e.printStackTrace();
		}finally{
			clearResource(conn);
		}
	
}
	
	
	/**
	 * 执行某个任务
	 * @param resource：任务文件名称
	 * @throws Exception
	 */
	private void execute(String resource) throws Exception{
		// The OCIConfig environment and data source are set before the task is built from the XML
		// resource. A null task is logged as fatal, and the method returns without throwing.
		ARE.getLog().fatal("taskFile=" + resource);
		OCIConfig.setEnvironment("Cycle");
		OCIConfig.setDataSourceName("Loan");
		Task task = TaskBuilder.buildTaskFromXML(resource);
		if(task != null){
			task.start();
		}else{
			ARE.getLog().fatal("创建任务失败！");
		}
	}


	/**
	 * A failure to close is logged as a warning rather than thrown.
	 */
	private void clearResource(Connection conn) {
		if(conn != null){
			try {
				conn.close();
			} catch (SQLException e) {
				ARE.getLog().warn(e);
			}conn = null;
		}
	}
	
	/**
	 * 更新系统日终批量标志，
	 * @throws Exception
	 */
	private void updateBatchFlag(long interval,Connection conn) throws Exception{
		
		String sBatchBeginTime="",sNextBatchExecuteDate="";//日终批量执行时间点
		String sDeductBeginTime="",sNextDeductExecuteDate="";//日终批扣执行时间点
		
		// sNowday uses yyyy/MM/dd and is compared by string equality, so the stored next-execute
		// dates must use that same format.
		Calendar calendar = Calendar.getInstance();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		String sNowday = sdf.format(calendar.getTime());
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		pstmt = conn.prepareStatement(" select "
				+ "BatchBeginTime,NextBatchExecuteDate,DeductBeginTime,NextDeductExecuteDate "
				+ "from ploan_setup ");
		rs = pstmt.executeQuery();
		// With no ploan_setup row all four values stay "", and the first check below throws.
		if(rs.next()){
			sBatchBeginTime = rs.getString("BatchBeginTime");
			sNextBatchExecuteDate = rs.getString("NextBatchExecuteDate");
			sDeductBeginTime = rs.getString("DeductBeginTime");
			sNextDeductExecuteDate = rs.getString("NextDeductExecuteDate");
		}
		rs.close();
		pstmt.close();
		//检验配置信息
		if(sBatchBeginTime == null || sBatchBeginTime.length() == 0) throw new Exception("ploan_setup中批量执行时间未定义！");
		if(sNextBatchExecuteDate == null || sNextBatchExecuteDate.length() == 0) throw new Exception("ploan_setup中下次批量执行日期未定义！");
		if(sDeductBeginTime == null || sDeductBeginTime.length() == 0) throw new Exception("ploan_setup中日终批扣批量执行时间未定义！");
		if(sNextDeductExecuteDate == null || sNextDeductExecuteDate.length() == 0) throw new Exception("ploan_setup中下次日终批扣批量执行日期未定义！");
		
		// The begin time is read as H:M:S. "18:30:00" becomes today at 18:30:00. Fewer than three
		// parts or a non-numeric part throws.
		String splitArray[] = sBatchBeginTime.split(":");
		Calendar calendar1 = Calendar.getInstance();
		Calendar nowTime = Calendar.getInstance();  
		calendar1.set(calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DATE), Integer.parseInt(splitArray[0]), Integer.parseInt(splitArray[1]), Integer.parseInt(splitArray[2]));
		// BatchDealFlag is set only when the current time has reached today's begin time and the
		// next batch date is today. The update has no WHERE, so it sets every row.
		if(nowTime.getTimeInMillis() >= calendar1.getTimeInMillis() && sNextBatchExecuteDate.equals(sNowday)){//当前系统时间大于等于预设时间
			pstmt = conn.prepareStatement(" update ploan_setup set BatchDealFlag = '1' ");
			pstmt.execute();
			pstmt.close();
		}
		
		// The deduct flag follows the same rule, using DeductBeginTime and NextDeductExecuteDate.
		String splitArray2[] = sDeductBeginTime.split(":");
		Calendar calendar2 = Calendar.getInstance();
		Calendar nowTime2 = Calendar.getInstance();  
		calendar2.set(calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DATE), Integer.parseInt(splitArray2[0]), Integer.parseInt(splitArray2[1]), Integer.parseInt(splitArray2[2]));
		if(nowTime2.getTimeInMillis() >= calendar2.getTimeInMillis() && sNextDeductExecuteDate.equals(sNowday)){//当前系统时间大于等于预设时间
			pstmt = conn.prepareStatement(" update ploan_setup set DeductDealFlag = '1' ");
			pstmt.execute();
			pstmt.close();
		}
	}
}

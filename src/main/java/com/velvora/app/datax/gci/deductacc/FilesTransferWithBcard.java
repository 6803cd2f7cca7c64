/*
 * Sends an ESB file-transfer notice for each finished file of the configured type and accounting
 * date whose TOBCARDSTATUS is not yet 'S', and marks the acknowledged files 'S'. It then re-checks
 * the table and fails the unit if any such file is still unmarked. execute runs init, reads
 * FileType and calls queryFileinfo. queryFileinfo loads each row into the shared fields and calls
 * sendFileESBTOBcard, which reads those fields and calls updateLog when the reply status starts
 * with S. checkfinished then runs the same filter again. The unit returns 1 on success and 2 on
 * any exception.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FilesTransferWithBcard extends CommonExecuteUnit{

	/**
	 * These file fields are per-row state: queryFileinfo overwrites them for each row just before
	 * calling sendFileESBTOBcard, which reads them instead of taking parameters.
	 */
	private String sFileType ;
	private String sFilePath ;
	private String sFileName ;
	private String sMD5 = "";
	private String sFileno;
	
	@Override
	public int execute() {
		String sDealStatus = "";
		try {
			sDealStatus = super.init();
			// 初始化参数
			initPare();
			// FileType has already been read at this point, but a skip returns 1 before any file
			// is queried or sent.
			if (sDealStatus.equalsIgnoreCase("skip"))  //用于放过日期检查
	        {
	            return 1;
	        }	
			// 向FCR核心发送ESB消息
			queryFileinfo();
			// A file whose reply did not start with S keeps its unsent status, so this check fails
			// and the unit ends with status 2.
			if (!checkfinished()) {
				throw new Exception("有文件需要重新发送ESB消息！");
			}	
			unitStatus = 1; 
			clearResource();
			return unitStatus; 
		} catch (Exception e) {
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}
	/*---------------------------------------------------
	初始化参数
	 ---------------------------------------------------*/
	private void initPare()throws Exception {

		sFileType = getProperty("FileType");

	}
	//核心相应流程
	/*---------------------------------------------------
	向FCR发送ESB消息
	 ---------------------------------------------------*/
	public void sendFileESBTOBcard() throws Exception
	{
		FCRESBInstance mtFCRESBInstance = new FCRESBInstance();
		CompositeData resCD = null;
		//发送ESB消息
 		resCD = mtFCRESBInstance.FileTransferNoticeToBcard("system", "batch", sFileName, sFileno, sMD5, sFilePath);
		// 解析返回信息
		String sRet_Status =  (String)ESBInstance.getValue(resCD, "RET_STATUS");
	    String sRet_Message = (String)ESBInstance.getValue(resCD, "RET_MSG");
		// Only a status beginning with S marks the file; any other reply leaves the row for
		// checkfinished to catch.
		if(sRet_Status.startsWith("S")) { //发送ESB消息成功
			updateLog(sFileName); //更新表TOBCARDSTATUS=S
		} 
	}	
	/*---------------------------------------------------
	扫描向核心发送消息的文件的状态
	 ---------------------------------------------------*/
	public Boolean checkfinished() throws Exception
	{
		String sSQL = "";
		String sReturn = "";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			// The filter is the same as in queryFileinfo, so any row still returned is a file
			// whose notice was not acknowledged.
			sSQL = " select 1 as num from FILESTATUS_INFO where dealflag = 'S' "
					+" and filestatus = 'S' and "
					+" (TOBCARDSTATUS <> 'S' or TOBCARDSTATUS is null) "
					+" and filetype = '"+sFileType+"' "
					+" and inputdate = '"+deductDate+"'";
			ps=connection.prepareStatement(sSQL);
			rs=ps.executeQuery();
			//没有异常文件,就返回正常
			if (rs.next()) {
				// The query selects the constant 1, so any returned row makes the method return
				// false.
				if("1".equals(rs.getString("num"))){ //如果有未发送ESB消息的文件，则返回false;
					return false; 
				}
			}
		}catch(Exception ex)
		{
			// The original exception is replaced by this message, so its cause is not passed to
			// the caller.
			throw new Exception("查询发送ESB状态失败！");	
		}
		finally{
			rs.close();
			ps.close();
		}
		return true;
	}
	/*---------------------------------------------------
	更新可以将要发送到核心的消息
	 ---------------------------------------------------*/
	public void queryFileinfo() throws Exception
	{
		String sSQL = "";
		String sResult = "";
		String sResult1 = "";
		sSQL = " select fileno, "
				+ " fcrfilename, "
				+ " fcrmd5, "
				+ " fcrurl, "
				+ " EXPHANDLINGFLAG" 
				+ " from FILESTATUS_INFO "
				+ " where dealflag = 'S' "
				+ " and filestatus = 'S' "
				+ " and  (TOBCARDSTATUS <> 'S' or TOBCARDSTATUS is null) "
				+ " and filetype = '" + sFileType + "' "
				+ " and inputdate = '" + deductDate + "'";
		PreparedStatement ps=null;
		ResultSet rs=null;
		try{
			ps=connection.prepareStatement(sSQL);
			rs=ps.executeQuery();
			while (rs.next()) {
				// The row values overwrite the shared fields that sendFileESBTOBcard reads.
				sFileno = rs.getString("fileno");
				sFileName = rs.getString("fcrfilename");
				sFilePath = rs.getString("fcrurl");
				sMD5 = rs.getString("fcrmd5");
				// For fee-interface rows the name is built from the file number instead of read
				// from the row. For example, fileno 123 gives FCR-123.txt, and the MD5 is sent
				// empty.
				if("1".equals(rs.getString("EXPHANDLINGFLAG"))){
					//如果费用处理为1，说明是费用接口，那么不用计算MD5
					sFileName = "FCR-"+sFileno+".txt";
					sMD5 = "";
				}
				// Each row triggers its own ESB call. If one send throws, the rows after it are
				// not processed.
				sendFileESBTOBcard();
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
			throw new Exception("查询需发送ESB消息文件异常！");
		}
		finally{
			rs.close();
			ps.close();
		}	
	}
	// 发送成功后将该文件标记为TOBCARDSTATUS='S'
	public void updateLog(String sFileName) throws Exception
	{
		ResultSet rs1=null;
		PreparedStatement ps=null;
		try {
			// The row is matched by fcrfilename against the name that was sent, so every row with
			// that name is marked.
			String sSQL = "update FILESTATUS_INFO " +
					"  set TOBCARDSTATUS = 'S' " +
					"where fcrfilename = ?";
			ps=connection.prepareStatement(sSQL);
			ps.setString(1, sFileName);
			rs1=ps.executeQuery();
		} catch (SQLException e) {
			throw new Exception("更新FILESTATUS_INFO表出错！");
		}
		finally{
			rs1.close();
			ps.close();
		}
		
	}
}

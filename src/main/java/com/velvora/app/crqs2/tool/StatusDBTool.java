/*
 * Writes one row per call into a report status table or into ICRP_ErrorInfo, each time using a
 * fresh connection from DBConnection. That connection and the statement are closed in finally.
 * Each row gets a new UUID key, the file's parent directory and name, and the current time
 * formatted as text. Any failure during the insert is logged and returned as false rather than
 * thrown.
 */
package com.velvora.app.crqs2.tool;

import com.velvora.app.crqs2.i.bean.IReportMessage;
import com.velvora.are.ARE;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理报文状态信息入ICRP_ReportStatus表和错误信息ICRP_ErrorInfo的类，提供dbStatus（）方法处理状态，iDbErrInfo()方法处理错误信息
 *
 */
public class StatusDBTool {
	
	/**
	 * Field initializers run before this body, so the empty map declared below is replaced by the
	 * ICommonInfo property map, which is keyed by result code.
	 */
	public StatusDBTool(){
		icInfoMap=LoadParse.getInstance().getProperties("ICommonInfo");
	}
	
	private Map<String,String> icInfoMap = new HashMap<String,String>(); 
	
	/**
	 * 通用的状态记录方法
	 * @param file      文件信息
	 * @param queryType 报文查询类型
	 * @param resNum    实际查询结果个数
	 * @param comNum    入库vo的数量
	 * @param ReportID  报文ID
	 * @param tablename 入库表信息
	 * @return true  入库成功 否则 false
	 */
	public boolean dbStatus(File file,String queryType,int resNum,int comNum,String ReportID,String tablename){
		PreparedStatement psInsert = null;
		Connection connection=null;
		boolean flag = true;     //判断返回结果
		// The table name is concatenated into the statement. A case-insensitive match below takes
		// getIConnection for ICRP_ReportStatus and getEConnection for ECRP_ReportStatus.
		String sqlInsert="insert into "+tablename+"(FileNo,FilePath,FileName,QueryType,ResNum,ComNum,CreateDate,ReportID)"+
		         "values(?,?,?,?,?,?,?,?)";	//insert语句
		try {
			
			if("ICRP_ReportStatus".equalsIgnoreCase(tablename)){
				connection=DBConnection.getIConnection();
			}
			if("ECRP_ReportStatus".equalsIgnoreCase(tablename)){
				connection=DBConnection.getEConnection();
			}
			psInsert = connection.prepareStatement(sqlInsert);
			
			psInsert.setString(1,MixSerTool.createUUID());
			psInsert.setString(2,file == null ? null : file.getParent());
			psInsert.setString(3,file == null ? null : file.getName());
			psInsert.setString(4,queryType);
			// Counts are stored as text, so resNum 3 becomes "3"; a null file leaves the path and
			// name columns null.
			psInsert.setString(5,String.valueOf(resNum));
			psInsert.setString(6,String.valueOf(comNum));
			psInsert.setString(7,new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
			psInsert.setString(8,ReportID);
			psInsert.executeUpdate();
			
		} catch (Exception e) {
			ARE.getLog().error("文件："+file+"处理状态表入库失败..."+e);
			e.printStackTrace();
			flag=false;
		}finally{
			try{
				if(psInsert!=null) psInsert.close();
				psInsert=null;
				if(connection!=null) connection.close();
				connection=null;
			}catch(Exception e){
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e);
			}
		}
		return flag;
	}
	
	/**
	 * 信用错误信息表入库方法
	 * @param file      报文文件
	 * @param queryType 报文类型
	 * @param resultCode      错误码
	 * @param message       IReportMessage
	 * @return true 入库成功
	 */
	public boolean iDbErrInfo(File file, String queryType, String resultCode,
			IReportMessage message) {
		PreparedStatement psInsert = null;
		Connection connection = null;
		boolean flag = true; // 判断返回结果
		String information = null;
		String sqlInsert = "insert into ICRP_ErrorInfo (ErrNo,FilePath,"
				+ "FileName,QueryType,ResultCode,Information,CreateDate,"
				+ "ReportID,Name,Certtype,Certno)"
				+ "values(?,?,?,?,?,?,?,?,?,?,?)";	//入错误信息表
		try {
			connection = DBConnection.getIConnection();
			// A code configured in ICommonInfo keeps its configured text, and "90000" gets the
			// storage-failure text. Any other code is rewritten to "00000" with the parse-failure
			// text, so an unconfigured "12345" is stored as "00000".
			if(icInfoMap.containsKey(resultCode)){      //取配置文件中的信息
				information=icInfoMap.get(resultCode);
			}else if(resultCode!=null && "90000".equalsIgnoreCase(resultCode)){	//具体的数据入库异常
				information="信用报告入库失败";
			}else{  //都没有 全部归为解析异常
				resultCode="00000";
				information="信用报告解析失败";
			}
			psInsert = connection.prepareStatement(sqlInsert);
			psInsert.setString(1, MixSerTool.createUUID());
			psInsert.setString(2, file == null ? null : file.getParent());
			psInsert.setString(3, file == null ? null : file.getName());
			psInsert.setString(4, queryType);
			psInsert.setString(5, resultCode);
			psInsert.setString(6, information);
			psInsert.setString(7, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new Date()));
			// message must be non-null, because its ID, name and certificate fields fill the last
			// four columns; a null message ends in the catch with false.
			psInsert.setString(8, message.getMsgID());
			psInsert.setString(9, message.getName());
			psInsert.setString(10,message.getCerttype());
			psInsert.setString(11,message.getCertno());
			psInsert.executeUpdate();
		} catch (Exception e) {
			ARE.getLog().error("文件："+file+"错误信息表入库失败..."+e);
			e.printStackTrace();
			flag=false;
		}finally{
			try {
				if(psInsert!=null) psInsert.close();
				psInsert=null;
				if(connection!=null) connection.close();
				connection=null;
			}catch(Exception e){
				ARE.getLog().error("关闭连接失败，不过对象已经销毁"+e);
			}
		}
		return flag;
	}	
}

/*
 * Downloads the ReasonCode file of one putout record over SFTP. run looks up
 * business_putout.reasoncodepath by SerialNo and splits the path at its last '/' into a directory
 * and a file name. When CharUtils.isChinese reports no Chinese characters in the name, it connects
 * with host, port, user and password from EnvTools properties and downloads the file into
 * D:/ReasonCodeDown. It returns "succeed", "fail" on any connection or download error, "char" for
 * a Chinese name, or "load" when no path is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.client.uti.CharUtils;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.ARE;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.jcraft.jsch.ChannelSftp;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * ReasonCode文件下载
 */
public class ReasonCodeDown extends Bizlet{
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//定义变量
		//获取传入参数
		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//流水号
		    if(sSerialNo == null) sSerialNo = "";
		String sReasonCodePath = "";//ReasonCode文件位置
		String sFileName = "";//ReasonCode文件名称
		String sDirectory = "";//文件存放目录
		String sFileNameFlag = "";//文件名是否含中文
		
		//创建SFTP连接所需类
		SftpUtil sftpUtil = new SftpUtil();
		CharUtils charUtils = new CharUtils();
		ChannelSftp c = null;
		//创建查询数据库
		PreparedStatement ps = Sqlca.conn.prepareStatement("select bp.reasoncodepath as ReasonCodePath from business_putout bp where bp.serialno=? ");
		ps.setString(1, sSerialNo);
		ResultSet part = ps.executeQuery();
		//执行查询数据库操作
		if(part.next()){
			//获取文件路径位置
			sReasonCodePath = DataConvert.toString(part.getString("ReasonCodePath"));
			// A path containing no '/' is cleared, so it ends in the "load" result.
			if(sReasonCodePath == null || sReasonCodePath.lastIndexOf('/') < 0) sReasonCodePath = "";
			ARE.getLog().info("文件完整路径："+"============="+sReasonCodePath);
			//通过路径截取文件名称
			sFileName = sReasonCodePath.substring(Math.max(sReasonCodePath.lastIndexOf('/'), 0));
			ARE.getLog().info("文件名："+"============"+sFileName);
			if(charUtils.isChinese(sFileName)){
				   sFileNameFlag = "Yes";
			}else{
				   sFileNameFlag = "No";
			}
			//截取不带文件名的文件存放目录
			sDirectory = sReasonCodePath.substring(0, Math.max(sReasonCodePath.lastIndexOf('/'), 0));
			ARE.getLog().info("无文件名的路径："+"==============="+sDirectory);
		}
		part.getStatement().close();
		String sReturn = null;//返回值
		
		// With no matching row or a cleared path, no connection is attempted.
		if(!"".equals(sReasonCodePath)){
			if("No".equals(sFileNameFlag)){
				//建立SFTP连接
				try {
					// A missing or non-numeric port, or a missing property that makes trim throw,
					// is caught here and yields "fail".
					c = sftpUtil.connect(EnvTools.getProperty("DS_FTP_IP").trim(), Integer.parseInt(EnvTools.getProperty("DS_FTP_PORT").trim()), EnvTools.getProperty("DS_FTP_USER").trim(),
							EnvTools.getProperty("DS_FTP_PASSWORD").trim(), sDirectory);
					sftpUtil.download(sDirectory, sFileName, "D:/ReasonCodeDown", sFileName, c);//下载文件到指定路径下
					sReturn = "succeed";
				} catch (Exception e) {
					sReturn = "fail";
					System.out.println("下载【"+sDirectory+sFileName+"】文件到【D:/ReasonCodeDown】下出错！");
					e.printStackTrace();
				}finally{
					// disconnect runs in finally, also when connect threw and c is still null.
					sftpUtil.disconnect(c);
				}
			}else{
			   System.out.println("下载的文件名是中文无法下载！");
			   sReturn = "char";
			}
		}else{
			sReturn = "load";
			System.out.println("下载路径不存在！");
		}	
		return sReturn;
	}
}

/*
 * Bizlet that zips the path given in the FilePath attribute into the static output directory via
 * FileToZip. It returns the zip's path, or an empty string when FileToZip reports failure.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.app.zip.FileToZip;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

public class ZIPReportExportDel extends Bizlet {
	public static String sFilePath = "/wls/filesave/document/credit_xls/";//压缩文件存放目录

	public Object run(Transaction Sqlca) throws Exception{
		// This local hides the static field of the same name. It is the source, while CredteZip
		// names the output directory through the class.
		String sFilePath = (String) this.getAttribute("FilePath");
		String filezip = "";
		filezip = CredteZip(sFilePath);	
		return filezip;
	}
	public static String CredteZip(String sFilePath){
		String filezip = "";
		String sFileName = String.valueOf(System.currentTimeMillis());//以当前时间命名压缩文件
		FileToZip fileToZip = new FileToZip();// 调用文件压缩工具类
		if(fileToZip.fileToZip(sFilePath,ZIPReportExportDel.sFilePath,sFileName)){
			ARE.getLog().warn(sFilePath+"======"+fileToZip);
			filezip = ZIPReportExportDel.sFilePath + "/" + sFileName + ".zip";
			
		}else{
			ARE.getLog().warn("生成失败");
		}
		return filezip;
	}
}

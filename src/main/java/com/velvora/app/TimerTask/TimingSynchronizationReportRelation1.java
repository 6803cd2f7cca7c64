/*
 * Writes every aheadwill_info row that has a REPORTNO into a UTF-8 text file, one
 * "SERIALNO#@#REPORTNO" line per row under an "applyid#@#reportno" header, then uploads that file
 * over SFTP. runOP opens its own "Loan" connection and hands a Transaction to fileDateSource.
 * fileDateSource counts the rows, pages through them in blocks of 5000, buffers all lines in a
 * list, writes them out and finally uploads the file. The date in the file name comes from
 * dateString, which is fixed when the object is built, not when runOP runs.
 */
package com.velvora.app.TimerTask;

import com.velvora.DBConnection.DBConnection;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全量同步模糊匹配关系到本地服务器。
 */
public class TimingSynchronizationReportRelation1 extends TimerDSPC {


	/**
	 * Captured once per instance; fileDateSource cuts its first ten characters "yyyy/MM/dd" down
	 * to the yyyyMMdd part of the file name.
	 */
	String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	private String fileName = "applyid_reportno_data_";// 生成文件名称
	/**
	 * The directory is joined to the file name by plain concatenation, so the configured value
	 * needs its trailing path separator for the file to land inside that directory.
	 */
	private String fileUrl = DSPCTools.getProperty("SAS_FTP_DIRECTORY").trim();// 生成文件地址
	private String separator ="#@#";//分割符
	private String sSuffix = ".txt";
	private String deductDate;

	/**************************FTP供应商地址********************************************/
	 String host=DSPCTools.getProperty("SAS_FTP_HOST").trim();
	  
	int port=DataConvert.toInt(DSPCTools.getProperty("SAS_FTP_PORT").trim());
	
	String username = DSPCTools.getProperty("SAS_FTP_USERNAME").trim();
	
	String password = DSPCTools.getProperty("SAS_FTP_PASSWORD").trim();
	
	String root = DSPCTools.getProperty("SAS_FTP_ROOT").trim();
	
	/**
	 * Remote subdirectory under root that uploadFile receives as its target.
	 */
	String directory="sasMatch/afapp/data/raw";
	 // 同步模糊匹配数据组合
	StringBuffer sb = new StringBuffer();
	/**
	 * Reads through a separate "Loan" connection from DBConnection, which the finally block closes
	 * even when fileDateSource throws.
	 */
	@Override
	public String runOP(Connection conn) throws Exception {
		Connection  dbCon = new DBConnection().getConn("Loan");
		try {
			Transaction  sqlca = new Transaction(dbCon);
			// 1、全量同步征信报告关联数据。
			System.out.println("征信报告关联，全量同步开始===============>>>>>>>>>>>>>>" + dateString);
			
			fileDateSource(sqlca);
			String dateString2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
			System.out.println("征信报告关联，全量同步结束===============>>>>>>>>>>>>>>" + dateString2);
			return "";
		} finally {
			if (dbCon != null) {
				dbCon.close();
			}
		}
	}

	
	/**
	 * 数据全量提取。
	 * @param sqlca
	 * @throws Exception
	 */
	private  void fileDateSource(Transaction  sqlca) throws Exception{
		PrintWriter  writer  = null;
		SftpUtil sftp = new SftpUtil();
		ChannelSftp channel = null;
		try{
			deductDate = dateString.substring(0,10).replace("/", "");
			//生成文件，存放地址
			String bankFileNames = fileUrl.concat(fileName.concat(deductDate.concat(sSuffix)));
			System.out.println("提数脚本模糊匹配同步文件==========："+dateString+":"+bankFileNames);
			File fOutFile = new File(bankFileNames);
			// Autoflush applies only to println, printf and format, not to the write calls used
			// below.
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fOutFile),"UTF-8")), true);
			String sSql = "select count(1) from aheadwill_info where REPORTNO is not null  ";
			System.out.println("countSql================"+sSql);
			List list = new  ArrayList();
			//获得总数 
			int sSerialNoCount =DataConvert.toInt(sqlca.getString(sSql));//总数
			// Pages are 1-based rownum windows of 5000. With a count of 12000 the loop runs for i
			// = 1, 5001 and 10001, covering rn 1–5000, 5001–10000 and 10001–15000. A count of zero
			// fetches nothing, and the file then holds only the header.
			for(int i=1; i <=sSerialNoCount; i+= 5000){
				// Oracle assigns rownum after the inner ORDER BY SERIALNO, REPORTNO, so each
				// window is a stable slice of the sorted rows; the concatenation puts the #@#
				// separator into the single SERIALNO column.
				String sql="select SERIALNO||'#@#'||REPORTNO as SERIALNO from(select t.SERIALNO,t.REPORTNO,rownum rn from (select SERIALNO,REPORTNO from aheadwill_info where REPORTNO is not null order by SERIALNO,REPORTNO) t) where rn >= "+i+" and rn <="+(i+4999)+"";
				ASResultSet  rs = sqlca.getASResultSet(sql);
				System.out.println("提数脚本：====提数脚本征信报告关联同步:"+dateString+":"+sql);
				while(rs.next()){
					list.add(DataConvert.toString(rs.getString("SERIALNO"))+"\n");
				}
				rs.close();
			}
			long start = System.currentTimeMillis();
			// The header goes into sb before any data line, so it is written with the first flush.
			sb.append("applyid#@#reportno"+"\n");
			for (int i = 0; i < list.size(); i++) {
				sb.append((String)list.get(i));
				// sb is written and emptied whenever the index is a multiple of 1000 (0, 1000,
				// 2000, …), so it holds at most about 1000 lines between writes; the write after
				// the loop sends the remainder.
				if(i%1000 == 0){
					writer.write(sb.toString());
					sb.delete(0, sb.length());
				}
			}
			writer.write(sb.toString());
			if(writer != null){
				writer.flush();
				writer.close();
			}
			System.out.println("**********"+list.size()+"********");
			long end = System.currentTimeMillis();
			System.out.println("写入文件耗时："+(end-start)/1000F + "秒");
			System.out.println("写入文件结束======================================");
			System.out.println(dateString+":提数脚本开始上传ftp。。。。。。");
			//上传文件
			channel= sftp.connect(host, port,username, password,root);
			System.out.println("succeed to connect to DSPShost : "+host);
			System.out.println(bankFileNames);
			System.out.println(fOutFile.getName());
			sftp.uploadFile(root,bankFileNames,fOutFile.getName(), directory, channel);
			System.out.println(dateString+":提数脚本文件已上传");
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(writer != null){
				writer.flush();
				writer.close();
			}

		}

	}
	
}

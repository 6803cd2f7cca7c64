/*
 * Exports aheadwill_info rows that have a REPORTNO and whose INPUTDATE or GRAPINPUTDATE is later
 * than a cutoff day (30) days before now, then uploads the file over SFTP. fileDateSource builds
 * that cutoff and counts the matching rows. It then fetches them in rownum pages of 10000 ordered
 * by SERIALNO and REPORTNO and buffers every "SERIALNO#@#REPORTNO" line. Those lines are written
 * under an "applyid#@#reportno" header to a UTF-8 file named applyid_reportno_today30_ plus
 * yyyyMMdd, which is then uploaded. runOP supplies a Transaction on its own "Loan" connection and
 * closes that connection afterwards.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *近30天同步模糊匹配关系到本地服务器
 */
public class TimingSynchronizationReportRelation2 extends TimerDSPC {


	/**
	 * Fixed at construction and used only for the file name and logs, while the cutoff in
	 * fileDateSource is computed from the clock at call time, so the two can name different days
	 * for an instance kept across midnight.
	 */
	String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	private String fileName = "applyid_reportno_today30_";// 生成文件名称
	private String fileUrl = DSPCTools.getProperty("SAS_FTP_DIRECTORY").trim();// 生成文件地址
	private String separator ="#@#";//分割符
	private String sSuffix = ".txt";
	/**
	 * Look-back window in days, subtracted from the current date to form the query cutoff.
	 */
	private int day = 30;
	private String deductDate;
	
	/**************************FTP供应商地址********************************************/
	 String host=DSPCTools.getProperty("SAS_FTP_HOST").trim();
	  
	int port=DataConvert.toInt(DSPCTools.getProperty("SAS_FTP_PORT").trim());
	
	String username = DSPCTools.getProperty("SAS_FTP_USERNAME").trim();
	
	String password = DSPCTools.getProperty("SAS_FTP_PASSWORD").trim();
	
	String root = DSPCTools.getProperty("SAS_FTP_ROOT").trim();
	
	String directory="sasMatch/afapp/data/raw";
	// 同步模糊匹配数据组合
	StringBuffer sb = new StringBuffer();
	@Override
	public String runOP(Connection conn) throws Exception {
		Connection  dbCon = new DBConnection().getConn("Loan");
		try {
		Transaction  sqlca = new Transaction(dbCon);
		System.out.println("征信报告关联30天同步开始===============>>>>>>>>>>>>>>" + dateString);
		fileDateSource(sqlca);
		String dateString2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
		System.out.println("征信报告关联30天同步结束===============>>>>>>>>>>>>>>" + dateString2);
		return "";
		} finally {
			if(dbCon != null) dbCon.close();
		}
	}

	/**
	 * 近30天数据提取。
	 * @param sqlca
	 * @throws Exception
	 */
	private  void fileDateSource(Transaction  sqlca) throws Exception{
		// Calendar.add on DATE rolls the month and year as needed, so 30 days before the 10th of a
		// month lands in the previous month.
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		//设置时间为day天前，作为查询条件的起始时间
		c.add(Calendar.DATE, -day);
		//录入时间或复核时间中，任一日期大于起始日期的记录
		String sSerialNoCountSql = "select count(1) from aheadwill_info where REPORTNO is not null  ";
		//对时间进行格式化操作
		String last_date_Str =new  SimpleDateFormat("yyyy/MM/dd").format(c.getTime());
		// The cutoff is formatted "yyyy/MM/dd" and compared to both columns as a quoted literal;
		// the page query below repeats the same filter, so the count and the fetched rows use one
		// condition.
		sSerialNoCountSql +="and (INPUTDATE > '"+last_date_Str+"' or  GRAPINPUTDATE > '"+last_date_Str+"')";
		PrintWriter  writer  = null;
		SftpUtil sftp = new SftpUtil();
		ChannelSftp channel = null;
		try{
			deductDate = dateString.substring(0,10).replace("/", "");
			//生成文件，存放地址
			String bankFileNames = fileUrl.concat(fileName.concat(deductDate.concat(sSuffix)));
			System.out.println("提数脚本模糊匹配同步文件==========："+dateString+":"+bankFileNames);
			File fOutFile = new File(bankFileNames);
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fOutFile),"UTF-8")), true);
			// The header is placed in sb before any rows, so the first write below carries it.
			sb.append("applyid#@#reportno"+"\n");
			System.out.println("countSql================"+sSerialNoCountSql);
			List list = new  ArrayList();
			//获得总数 
			int sSerialNoCount =DataConvert.toInt(sqlca.getString(sSerialNoCountSql));//总数
			// Pages of 10000. A count of 25000 gives i = 1, 10001 and 20001, with windows rn
			// 1–10000, 10001–20000 and 20001–30000. Zero matching rows leave a header-only file.
			for(int i=1; i <=sSerialNoCount; i+= 10000){
				// rownum is assigned after the inner ORDER BY, which keeps page boundaries
				// consistent across the separate queries; BETWEEN includes both ends.
				String sql="select SERIALNO||'#@#'||REPORTNO as SERIALNO from(select SERIALNO,REPORTNO,rownum rn from (select SERIALNO,REPORTNO from aheadwill_info where REPORTNO is not null  and (INPUTDATE > '"+last_date_Str+"' or  GRAPINPUTDATE > '"+last_date_Str+"') order by SERIALNO,REPORTNO)) where rn between "+i+" and "+(i+9999)+"";
				ASResultSet  rs = sqlca.getASResultSet(sql);
				System.out.println("提数脚本：====提数脚本征信报告关联同步:"+dateString+":"+sql);
				while(rs.next()){
					list.add(DataConvert.toString(rs.getString("SERIALNO"))+"\n");
				}
				rs.close();
			}
			long start = System.currentTimeMillis();
			for (int i = 0; i < list.size(); i++) {
				sb.append((String)list.get(i));
				// Writes sb to the file at indices 0, 1000, 2000 and so on, keeping the buffer to
				// about 1000 lines; the write after the loop sends what is left.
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

/*
 * Packs the credit report files named in the ReportNoList attribute into one zip under
 * sZipFilePath and logs each packed report against the operator in REPORTPRINTJOURNAL. Each
 * @-separated number is resolved to a file path through the database. Missing or non-regular files
 * are skipped, and each remaining file is streamed into its own zip entry. run returns s@ followed
 * by the zip path on success, or f@ with the error message when any exception occurs.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.lang.StringEscapeUtils;

/**
 *	对征信报文文件进行压缩
 */
public class CompressReportFiles extends Bizlet {
	
	/**
	 * Public and mutable, so a caller can point the output elsewhere before run; the directory is
	 * created if it is absent.
	 */
	public String sZipFilePath = "/wls/filesave/document/reportTempSave";

	public Object run(Transaction Sqlca) {
		
		// 压缩结果：成功为 s@压缩文件全路径，失败为 f@错误信息
		String sZipFileFullName = "f@f";
		BufferedOutputStream bos = null;
		try {
			// 征信报文文件号列表
			String sReportNOList = (String)this.getAttribute("ReportNoList");
			//获取该操作人的id
			String OperatorId = (String)this.getAttribute("OperatorId");
			if(OperatorId==null) OperatorId="";
			
			String readFilePath = null;
			
			// A missing attribute makes this throw, which the catch turns into an f@ result.
			String[] tmpReportNoList = sReportNOList.split("@");
			
			BufferedInputStream bis = null;
			BufferedReader br = null;
			byte[] buf = new byte[10240];
			
			// 制定一个存放压缩包的临时目录文件
			String zipFileName = String.valueOf(System.currentTimeMillis()) + ".zip";
			String origZipFileFullName = sZipFilePath + File.separator + zipFileName; 
			
			File tempDir = new File(sZipFilePath);
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}

			FileOutputStream fos = new FileOutputStream(origZipFileFullName);
			CheckedOutputStream cos = new CheckedOutputStream(fos, new Adler32());    

			ZipOutputStream zos = new ZipOutputStream(cos);
			// All entry data passes through this buffer, so it must be flushed before the next
			// putNextEntry; otherwise bytes would land in the wrong entry.
			bos = new BufferedOutputStream(zos);
			String currentReportNo = "";
			for (String currentSerialNo : tmpReportNoList) {
				// Prefers the Word file path and falls back to the plain file path for that report
				// number.
				currentReportNo = DataConvert.toString(Sqlca.getString("select (decode(nvl(c.wordfilepath,''),'',c.filepath,c.wordfilepath)) as ReportFilePath from aheadwill_info awi, credit_upload_info c" +
						" where awi.reportnosendtobank=c.reportno and awi.certid = c.certid and awi.ReportNoSendToBank='"+StringEscapeUtils.escapeSql(currentSerialNo)+"'"));

				readFilePath = currentReportNo;
				File readFile = new File(readFilePath);
				// A skipped report gets no zip entry and no journal row.
				if (!readFile.isFile()) {
					System.out.println("the file is not a file : " + readFilePath);
					continue;
				}
				if (!readFile.exists()) {
					System.out.println("credit report file : " + readFilePath
							+ " not exist ...");
					continue;
				}
				System.out.println("start to compress credit report file："
						+ readFilePath);
				br = new BufferedReader(new FileReader(readFilePath));
				
				bis = new BufferedInputStream(new FileInputStream(readFilePath));
				
				int bytesRead = 0;
				// The entry uses only the file's base name. Two reports with the same name give a
				// duplicate entry, which ZipOutputStream rejects with an exception, ending the run
				// with f@.
				ZipEntry ze = new ZipEntry(readFile.getName());
				zos.putNextEntry(ze);
				while ((bytesRead = bis.read(buf, 0, buf.length)) != -1) {
					bos.write(buf, 0, bytesRead);
				}
				br.close();
				bis.close();
				bos.flush();
				
				System.out.println("end to compress credit report file："
						+ readFilePath);
				//记录操作人成功打印征信记录
				String serialNo = DBFunction.getSerialNo("REPORTPRINTJOURNAL","SerialNo",Sqlca);
				Sqlca.executeSQL("insert into REPORTPRINTJOURNAL(SERIALNO,REPORTNO,OPERATORID,PRINTDATETIME) "+
			"VALUES('"+serialNo+"','"+StringEscapeUtils.escapeSql(currentSerialNo)+"','"+StringEscapeUtils.escapeSql(OperatorId)+"','"+StringFunction.getTodayNow()+"')");
			}
			// Set even when every report was skipped, so s@ can point to an archive with no
			// entries.
			sZipFileFullName = "s@" + origZipFileFullName;
		} catch (Exception e) {
			e.printStackTrace();
			sZipFileFullName = "f@" + "压缩文件失败:" + e.getMessage();
		} finally {
			try {
				// Closing the outer stream finishes the zip and closes the file, so the archive is
				// complete only after this runs, which is after the result string is set.
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sZipFileFullName;
	}

}

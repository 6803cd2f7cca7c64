/*
 * Loads one pending interest file, whose FileName starts with BRInt, into FileInput_TmpInfo.
 * execute looks up pending paths in inputsftpfile_info and passes the last one returned to
 * readTextFile. readTextFile reads the GBK text line by line, splits each line on the pipe into
 * this object's fields and hands them to an SFTPRepayInteFileDetail batch writer. It then sends
 * the rest of the batch and sets ExecuFlag to 1 for that path. The unit returns unitStatus, which
 * is 1 or 2.
 */
package com.velvora.app.datax.gci;

import com.velvora.are.util.DataConvert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SFTPRepayInteFile extends CommonExecuteUnit {
	
	
	PreparedStatement ps = null;
	String sSql = "";
	int iCount = 0 ;
	String PutOutNo = "";
	String Currency = "";
	double Payinte = 0;
	String Businesstype = "";
	String intertype = "";
	String PayDate = "";
	int Sterm ;
	
	String FileType = "";
	String SerialNo = "";

	String DeductDate = "";

	public int execute() {
		ResultSet rs = null;
		PreparedStatement ps1=null;
		String sFilePath = "";
		try {
			// A skip result returns status 1 before any query runs; the finally block still runs
			// and calls clearResource.
			if (super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			
			ps1 = connection.prepareStatement("select FilePath from inputsftpfile_info where ExecuFlag = '0' and FileName like 'BRInt%'" );
			rs = ps1.executeQuery();
			// Each row overwrites sFilePath, so with several pending BRInt files only the last one
			// returned is read. With none, sFilePath stays empty.
			while (rs.next()){
				sFilePath = rs.getString("FilePath");
				
			}
		
			// A failure inside readTextFile is printed here and, when a pending file was found, passed
			// on, so unitStatus is set to 2. With no pending file the unit still ends with status 1.
			try {
				 
				readTextFile(sFilePath, connection); //读文本
				clearPar(); 
			} catch (Exception e) {
				e.printStackTrace();
				if (!"".equals(sFilePath)) throw e;
			} 
			unitStatus = 1;

		} catch (Exception e) {
			unitStatus = 2;
			e.printStackTrace();
		}
		finally {
			
			try { 
				if (rs != null) {
					rs.close();
					rs = null;

				}
				if (ps1 != null) {
					ps1.close();
					ps1 = null;
				}
				

			} catch (Exception e) {

				e.printStackTrace();
			}
			
			clearResource();
		}
		
		return unitStatus;
	}	
	
	
	/** 
	 *说明： 处理制定的文件内容
	 * @param String sFilePath:文件的路径，Connection connection
	 * @throws Exception
	 */
	
	public void readTextFile(String sFilePath, Connection connection) throws Exception{
		PreparedStatement ps = null;
        
		SFTPRepayInteFileDetail SI = new SFTPRepayInteFileDetail();
        SI.OpenInsertDetail(connection);
		try {
			String encoding = "GBK";
			//指定的文件 	 
			int iCount = 0;
			File file = new File(sFilePath);
			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(
				new FileInputStream(file),encoding);
				BufferedReader bufferedReader = new BufferedReader(read);
			
				

				String lineTxt = null;
				while ((lineTxt = bufferedReader.readLine()) != null) {
					int i = 0;
					// i is 0 on every pass, so this test reduces to iCount != 0. Only the first
					// line is skipped as a header, along with any empty line.
					if ((iCount != i ) && (lineTxt.length()!=0) && (!(lineTxt == null))) { // 跳过首行和空行
						// The -1 limit keeps trailing empty fields. A line with fewer than seven
						// fields throws and stops the whole file.
						String[] split = lineTxt.split("\\|",-1);
						PutOutNo = split[0];
						Currency = split[1];
						Payinte = DataConvert.toDouble(DataConvert.toString(split[2]));
						// The line order is amount, interest type, business type, pay date and
						// term; the bind order in SFTPRepayInteFileDetail is different, with the
						// interest type last.
						intertype = split[3];
						Businesstype = split[4];
						PayDate = split[5];
						// The term is parsed as a double and truncated by the cast, so 2.0 gives
						// 2.
						Sterm = (int) DataConvert.toDouble(DataConvert.toString(split[6]));
			
						
					
						// Uses deductDate, not this class's DeductDate field, which nothing here
						// reads.
						SI.setDeductDate(deductDate);
						SI.setPutOutNo(PutOutNo);
						SI.setCurrency(Currency);
						SI.setPayinte(Payinte);
						SI.setBusinesstype(Businesstype);
						SI.setIntertype(intertype);
						SI.setPayDate(PayDate);
						SI.setSterm(Sterm);
						SI.setFileType(FileType);
						// Passed as this field holds it; nothing read from the line sets SerialNo.
						SI.setSerialNo(SerialNo);
						
						
						
						SI.InsertDetail();

					}
					i++;
					iCount++;
				}
	
				
				read.close();
				SI.executeBatch();
				
				// Runs after the final flush. It marks only the pending BRInt rows for the path
				// that was read.
				String updateStatus =  " update inputsftpfile_info set ExecuFlag = '1' where ExecuFlag = '0' and FileName like 'BRInt%' and FilePath = ?" ;
	            ps = this.connection.prepareStatement(updateStatus);
	            ps.setString(1, sFilePath);
	            ps.execute();
				
				
			} else {
				System.out.println("找不到指定的文件");
				throw new Exception("找不到指定的文件，请检查！");
			}
			
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
			// The new exception carries no message or cause, so the trace printed above is the
			// only record of the original error.
			throw new Exception();
		} finally {
			if(ps!=null){
				ps.close();
				ps = null;
			}
			if (SI != null) {
				// Only closes: rows added before an error are not sent, so the file stays pending
				// without them.
				SI.close();
			}
		}
	}
	
	/**
	 * Called only after readTextFile returns normally; it restores every per-row field to its
	 * initial value.
	 */
	public void clearPar(){
		 ps = null;
		 sSql = "";
		 iCount = 0 ;
		 PutOutNo = "";
		 Currency = "";
		 Payinte = 0 ;
		 Businesstype = "";
		 intertype = "";
		 PayDate = "";
		 Sterm  = 0;
		 
		
		 FileType = "";
		 
	
		 DeductDate = "";
		 SerialNo = "";
	
	}
}

/*
 * Imports one partner line's loan-servicing text file into BANKLOAN_FILE. runOP calls initPara
 * first, which sets sBankCodeNo, fileUrl and suffix for downFileSource to read. downFileSource
 * finds an unprocessed 'loan' row in bank_file for that line, downloads the stored file to fileUrl
 * + fileid + suffix, and passes it to readTextFile. readTextFile turns pipe-separated lines into
 * batched inserts and records a runtime failure as a message in a shared buffer; a non-empty
 * buffer sends a warning mail and leaves the bank_file row unprocessed, while an empty one marks
 * it done. Other failures reach runOP, which mails, rolls back and ends the task.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 陆金所贷后信息文件的排程导入
 */

public class DownLujLoanFile extends TimerBankFile {

	private String fileUrl;
	private String fileName = "";
	StringBuffer sb = new StringBuffer();
	/**
	 * Holds the task ID given to initPara; it filters bank_file by lineid and fills the lineid
	 * column of every inserted row.
	 */
	private String sBankCodeNo = ""; // 机构编号
	/**
	 * Appended after the file ID to form the local download path.
	 */
	private String suffix; // 文件后缀

	/**
	 * Failures never reach the caller: those from the try block are handled below, and those from
	 * the mail, rollback or task-end calls are only printed, so the result is always an empty
	 * string.
	 */
	public String runOP(Connection conn, String sInputDate, String sMailTo,
			String sTaskID, String sTaskDesc, String sBeginTime,
			String sEndTime, String sMyObject, String sReserve) throws Exception {
		String filetype = "loan";
		try {
			// downFileSource rethrows its failures, so this branch handles them as well as failures
			// in initPara or the log lines. It mails the message, rolls back and closes the task run.
			initPara(sInputDate, sTaskID, filetype);// 初始化变量
			System.out.println("*******开始下载陆金所借据文件入库********");	
			downFileSource(conn, sInputDate);	
			System.out.println("*******下载陆金所借据文件入库结束********");	
		} catch (Exception e) {
		  try {
			sendMail(sInputDate, sMailTo, e.getMessage(), conn,sReserve);
			conn.rollback();//出现异常回退已经做的数据操作
			
			endTimeTask(conn,sTaskDesc, sBeginTime,sEndTime, sMyObject);
	      }catch(Exception e1) {
		e1.printStackTrace();
	    }	
		}
		return "";
	}

	/**
	 * Must run before downFileSource, which reads fileUrl, suffix and sBankCodeNo set here.
	 * Slashes are removed from the date, then the date, line ID and file type replace their
	 * placeholders in the configured pattern, so "{$LineID}_{$FileType}" with line ID "A1" and
	 * type "loan" becomes "A1_loan".
	 */
	public void initPara(String sCurrentDate, String slineID, String filetype)
			throws Exception {
		fileUrl = ReadBankConfigurationFile.getDR_FileUrl();// 文件存放位置
		fileName = ReadBankConfigurationFile.getDR_FileName(); // 文件格式
		sCurrentDate = StringFunction.replace(sCurrentDate, "/", "");
		fileName = StringFunction.replace(fileName, "{$CurrentDate}",
				sCurrentDate);
		fileName = StringFunction.replace(fileName, "{$LineID}", slineID);
		fileName = StringFunction.replace(fileName, "{$FileType}", filetype);
		sBankCodeNo = slineID;
		suffix = ReadBankConfigurationFile.getDR_Suffix();// 后缀
	}

	/**
	 * 下载文件服务器文件
	 */
	private void downFileSource(Connection conn, String sCurrentDate) {
		StringBuffer lujbuffer = new StringBuffer();
		try {
			ResultSet rs = null;
			String sql = "";
			String ls_fileid = "";
			String inputDate = "";
			// 查询未处理的借据文件编号
			sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0' "
					+ " and bf.lineid=? and bf.filetype='loan'" ;
			PreparedStatement psmt = conn.prepareStatement(sql);
			psmt.setString(1, sBankCodeNo);
			rs = psmt.executeQuery();
			//默认一个日期 只有一个文件
			if (rs.next()) {
				ls_fileid = rs.getString("fileid");
                inputDate = rs.getString("inputDate");
			}
			rs.close();
			psmt.close();
			// When no row matched, ls_fileid is still empty and the method ends without
			// downloading or updating anything.
			if (!"".equals(ls_fileid)) {
				// The file store is initialised before the download call on the next lines.
				CommonFileStoreImpl.init();
				// This local variable shadows the field fileName; for example "/data/" + "F01" +
				// ".txt" gives "/data/F01.txt".
				String fileName = fileUrl + ls_fileid + suffix;
				File f = new File(fileName);
				// 文件下载到本地目录中
				CommonFileStoreImpl.loadFileToLocalFile(ls_fileid, f);
				System.out.println("****下载文件结束****" + sCurrentDate); 
				// 读取下载的txt文件入库
				readTextFile(fileName, conn, sCurrentDate, lujbuffer);
                //异常信息，发送邮件
                if(lujbuffer.length() > 0){
                	HashMap m = new HashMap();
                	m.put("Subject",  "【陆金所贷后还款文件变更预警邮件】");
					m.put("Description",  lujbuffer.toString());
					// The recipient comes from the EmailSender property.
					m.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
					new MailSender(m).mailSend();
                }
				// 下载完毕后修改状态
				String updateSQL = "update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ";
				// Skipped when lujbuffer holds an import error, so the file is retried.
				if (lujbuffer.length() == 0) {
					psmt = conn.prepareStatement(updateSQL);
					psmt.setString(1, ls_fileid);
					psmt.setString(2, "loan");
					psmt.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("本地写入环境异常！");
			// Wrapping lets runOP's handler send the failure mail, roll back and end the task.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Skips the header line, splits each data line on '|', and skips the line when BANKLOAN_FILE
	 * already holds a row with the same putoutno (field 5), sterm (field 7) and inputdate;
	 * otherwise it adds an insert to the batch. Fields 0 and 3 to 29 are read, so a line with
	 * fewer than 30 fields throws ArrayIndexOutOfBoundsException, which the RuntimeException
	 * handler catches.
	 */
	public void readTextFile(String sFilePath, Connection conn,
			String currentDate, StringBuffer lujbuffer) throws Exception {
		try {
			int line_count = 0;
			FileReader fr = new FileReader(sFilePath);
			BufferedReader br = new BufferedReader(fr);
			String read = null;
			String[] infos = new String[13];
			String sql = "insert into BANKLOAN_FILE "
					+ "(batchno,filetype,transdate,putoutno,uplserialno,sterm,applyno,customername,certid, "
					+ "loanstatus,putoutdate,maturitydate,businesssum,overbalance,payment,paycyc,overday,overcorp,overinte,"
					+ "corpfine,intefine,finishdate,payflag,overdate,interate,loansterm,oversterm,remark,dealstatus,lineid,inputdate) "
					+ "values (?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement psmt = conn.prepareStatement(sql);
			String sql1 = null;
			
			while ((read = br.readLine()) != null) {
				// 第一行是字段属性名称
				if (line_count == 0) {
					line_count++;
					continue;
			   }
				read = new String(read.getBytes("gbk"), "utf-8");
				// A limit of -1 keeps trailing empty fields, so "a|b||" yields four fields rather
				// than two, and later field indexes keep their places.
				infos = read.split("\\|", -1);
				// 检查该记录是否已导入
				sql1 ="select count(*) as flag from BANKLOAN_FILE where putoutno = ? and sterm = ? "
								+ "and inputdate = ?";
				PreparedStatement psCount = conn.prepareStatement(sql1);
				// This check lets a rerun skip rows that an earlier run already committed in full
				// batches before failing.
				psCount.setString(1, DataConvert.toString(infos[5]));
				psCount.setString(2, DataConvert.toString(infos[7]));
				psCount.setString(3, currentDate);
				ResultSet rs2 = psCount.executeQuery();
				int flag=0;
				// count(*) returns a single row, so flag ends up as that count.
				while (rs2.next()) {
					flag = DataConvert.toInt(rs2.getString("flag"));
				}
				psCount.close();
				//已导入的记录跳过
				if(flag > 0){
					// Skipped lines still advance the batch counter.
					line_count++;
					continue;
				}
				psmt.setString(1, DataConvert.toString(infos[0]));// 批次编号
				psmt.setString(2, DataConvert.toString(infos[3]));// 文件类型
				psmt.setString(3, DataConvert.toString(infos[4]));// 交易日期
				psmt.setString(4, DataConvert.toString(infos[5]));// 合同编号
				psmt.setString(5, DataConvert.toString(infos[6]));// 借据编号
				// The part before the dot is used, e.g. "3.0" gives 3. Without a dot, the whole
				// value is used.
				psmt.setInt(6,DataConvert.toInt(infos[7].indexOf(".") < 0 ? infos[7] : infos[7].substring(0,infos[7].indexOf("."))));// 期数
				psmt.setString(7, DataConvert.toString(infos[8]));// 申请编号
				psmt.setString(8, DataConvert.toString(infos[9]));// 客户名称
				psmt.setString(9, DataConvert.toString(infos[10])); // 证件号码
				psmt.setString(10, DataConvert.toString(infos[11])); // 贷款状态
				psmt.setString(11, DataConvert.toString(infos[12])); // 发放日期
				psmt.setString(12, DataConvert.toString(infos[13])); // 到期日期
				if ("null".equalsIgnoreCase(infos[14])) {
					psmt.setDouble(13, 0.0);// 贷款金额
				} else {
					psmt.setDouble(13, DataConvert.toDouble(infos[14])); // 贷款金额
				}
				if ("null".equalsIgnoreCase(infos[15])) {
					psmt.setDouble(14, 0.0);// 贷款余额
				} else {
					psmt.setDouble(14, DataConvert.toDouble(infos[15])); // 贷款余额
				}
				psmt.setString(15, DataConvert.toString(infos[16]));
				psmt.setString(16, DataConvert.toString(infos[17])); // 还款周期
				psmt.setString(17, DataConvert.toString(infos[18])); // 逾期天数
				if ("null".equalsIgnoreCase(infos[19])) {
					psmt.setDouble(18, 0.0);// 逾期本金
				} else {
					psmt.setDouble(18, DataConvert.toDouble(infos[19]));// 逾期本金
				}
				if ("null".equalsIgnoreCase(infos[20])) {
					psmt.setDouble(19, 0.0);// 逾期利息
				} else {
					psmt.setDouble(19, DataConvert.toDouble(infos[20]));// 逾期利息
				}
				if ("null".equalsIgnoreCase(infos[21])) {
					psmt.setDouble(20, 0.0);// 本金罚息
				} else {
					psmt.setDouble(20, DataConvert.toDouble(infos[21]));// 本金罚息
				}
				if ("null".equalsIgnoreCase(infos[22])) {
					psmt.setDouble(21, 0.0);// 利息罚息
				} else {
					psmt.setDouble(21, DataConvert.toDouble(infos[22]));// 利息罚息
				}
				psmt.setString(22, DataConvert.toString(infos[23])); // 结清日期
				psmt.setString(23, DataConvert.toString(infos[24])); // 还款状态
				psmt.setString(24, DataConvert.toString(infos[25])); // 逾期日期
				if ("null".equalsIgnoreCase(infos[26])) {
					psmt.setDouble(25, 0.0);// 合同利率
				} else {
					psmt.setDouble(25, DataConvert.toDouble(infos[26])); // 合同利率
				}
				psmt.setString(26, DataConvert.toString(infos[27])); // 贷款期数
				psmt.setString(27, DataConvert.toString(infos[28])); // 剩余期
				psmt.setString(28, DataConvert.toString(infos[29])); // 备注
				psmt.setString(29, "0");//默认0，未处理
				psmt.setString(30, sBankCodeNo); //陆金所代码
				psmt.setString(31, currentDate);	// 导入日期
		
				psmt.addBatch();
				line_count++;
				// line_count is 1 for the header plus one per line counted since the last flush;
				// at 1001 the 1000 counted lines are executed and committed, and the reset to 1
				// keeps the header offset.
				if ((line_count - 1) == 1000) {
					psmt.executeBatch();
					conn.commit();
					psmt.clearBatch();
					line_count = 1;
				}
			}
			// Executes and commits whatever remains after the last full batch of 1000.
			psmt.executeBatch();
			conn.commit();
			psmt.clearBatch();
			psmt.close();
			br.close();
			fr.close();
		} catch (RuntimeException e) {
			// Only the uncommitted batch is undone; earlier committed batches stay, and the
			// duplicate check skips them on the next run.
			conn.rollback();
			// Each message ends in <br> so that several failures stay on separate lines in the
			// mail body.
			lujbuffer.append("合作方:陆金所的贷后借据信息入库发生异常,异常信息为:" + e.getMessage()
					+ "<br>");
			e.printStackTrace();
		}
	}

}

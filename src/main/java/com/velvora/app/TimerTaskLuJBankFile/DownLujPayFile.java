/*
 * Imports one partner line's repayment-plan text file into BANKPAY_FILE, following the same path
 * as the loan import. runOP calls initPara, which fills the fields that downFileSource uses.
 * downFileSource takes the first unprocessed bank_file row of type 'repay' for the line, downloads
 * it and passes it to readTextFile. Each data line becomes a batched insert whose period number is
 * looked up in loanback_status rather than read from the file. A runtime failure during import is
 * collected in a buffer, mailed as a warning, and leaves the bank_file row unprocessed; any other
 * failure is rethrown to runOP, which mails, rolls back and ends the task.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.util.DateTools;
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
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * 陆金所还款计划文件的排程导入
 */

public class DownLujPayFile extends TimerBankFile {

	private String fileUrl;
	private String fileName;
	StringBuffer sb = new StringBuffer();
	private String sBankCodeNo = ""; // 机构编号
	private String suffix; // 文件后缀

	/**
	 * Failures never reach the caller: those from the try block are handled below, and errors
	 * inside that handling are only printed, so the result is always an empty string.
	 */
	public String runOP(Connection conn, String sInputDate, String sMailTo,
			String sTaskID, String sTaskDesc, String sBeginTime,
			String sEndTime, String sMyObject, String sReserve) throws Exception {
		// This value only fills the {$FileType} placeholder; the bank_file select and update below
		// use 'repay'.
		String filetype = "pay";
		try {
			initPara(sInputDate, sTaskID,filetype); // 初始化变量
			System.out.println("*******开始下载陆金所还款计划文件入库********");	
			downFileSource(conn, sInputDate);
			System.out.println("*******下载陆金所还款计划文件入库结束********");	
		} catch (Exception e) {
		  try {
			// downFileSource rethrows its failures, so this branch handles them as well as
			// failures from initPara or the log lines.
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
	 * Must run before downFileSource. It strips slashes from the date and substitutes the date,
	 * line ID and type into the configured name pattern, and it stores the line ID as sBankCodeNo
	 * for the lineid filter and column.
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

			// 查询未处理的还款文件编号
			sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0' "
					+ " and bf.lineid=?"
					+ " and bf.filetype='repay' ";
			PreparedStatement psmt = conn.prepareStatement(sql);
			psmt.setString(1, sBankCodeNo);
			rs = psmt.executeQuery();
			// 默认一个日期 只有一个文件
			if (rs.next()) {
				ls_fileid = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
				// A null file ID is normalised to empty, so it counts as nothing to import.
				if (ls_fileid == null) {
					ls_fileid = "";
				}
			}
			rs.close();
			psmt.close();
			if (!"".equals(ls_fileid)) {
				CommonFileStoreImpl.init();
				// This local variable shadows the field fileName; the path is fileUrl, then the
				// file ID, then suffix.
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
					m.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
					new MailSender(m).mailSend();
                }
				// 下载完毕后修改状态
				String updateSQL = "update bank_file bf set bf.dealstatus='1'  where bf.fileid=? and bf.dealstatus='0' and bf.filetype=? ";
				// The filetype must stay 'repay' to match the select above. This is skipped when
				// lujbuffer holds an import error, so the file is retried.
				if (lujbuffer.length() == 0) {
					psmt = conn.prepareStatement(updateSQL);
					psmt.setString(1, ls_fileid);
					psmt.setString(2, "repay");
					psmt.execute();
				}
			} else {
				System.out.println("***没有可以导入的还款文件****");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Wrapping lets runOP's handler mail the failure, roll back and end the task.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Skips the header line and, for each data line split on '|' (limit -1 keeps trailing empty
	 * fields), skips lines already in BANKPAY_FILE for the same putoutno, sterm and inputdate
	 * before adding an insert to the batch. Fields 0, 3 to 6 and 8 to 21 are read, so a line with
	 * fewer than 22 fields throws ArrayIndexOutOfBoundsException, which is caught as a
	 * RuntimeException.
	 */
	public void readTextFile(String sFilePath, Connection conn,
			String currentDate, StringBuffer lujbuffer) throws Exception {
		try {
			int line_count = 0;
			int sterm = 0;
			FileReader fr = new FileReader(sFilePath);
			BufferedReader br = new BufferedReader(fr);
			String read = null;
			String[] infos = new String[13];
			String sql = "insert into BANKPAY_FILE (batchno,filetype,transdate,"
					+ "putoutno,uplserialno,sterm,"
					+ "applyno,paydate,acctdate, "
					+ "paycorp,actualcorp,payinte,"
					+ "actualinte,paycorpfine,actualcorpfine,"
					+ "payintefine,actualintefine," + "payoffflag,paytype,"
					+ "remark,dealstatus,lineid,inputdate) "
					+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
					+ "?,?,?,?,?)";
			PreparedStatement psmt = conn.prepareStatement(sql);
			String sql1 = "";

			while ((read = br.readLine()) != null) {
				// 第一行是字段属性名称
				if (line_count == 0) {
					line_count++;
					continue;
				}
				read = new String(read.getBytes("gbk"), "utf-8");
				infos = read.split("\\|", -1);
				// 检查该记录是否已导入
				sql1 ="select count(*) as flag from BANKPAY_FILE where putoutno = ? and sterm = ? "
							+ "and inputdate = ?";
				PreparedStatement psCount = conn.prepareStatement(sql1);
				// The check compares field 7 against sterm, while the value inserted as sterm
				// comes from the loanback_status lookup below.
				psCount.setString(1, DataConvert.toString(infos[5]));
				psCount.setString(2, DataConvert.toString(infos[7]));
				psCount.setString(3, currentDate);
				ResultSet rs2 = psCount.executeQuery();
				int flag=0;
				while (rs2.next()) {
					flag = DataConvert.toInt(rs2.getString("flag"));
				}
				psCount.close();
				//已导入的记录跳过
				if(flag > 0){
					line_count++;
					continue;
				}
				// 按合同编号和还款日期查询期数
				 String sql_sterm = "select sterm  from  loanback_status  "
				 +"where putoutno=? " 
				 +"  and paydate=?";
				 PreparedStatement ps5 = conn.prepareStatement(sql_sterm);
				 ps5.setString(1, DataConvert.toString(infos[5]));
				 ps5.setString(2, DataConvert.toString(infos[9]));
					// 应还日期
				 sterm = 0;
				 ResultSet rs3 = ps5.executeQuery();
				 if (rs3.next()) {
					 sterm = rs3.getInt("sterm");
				 }
				 rs3.close();
				 ps5.close();
				psmt.setString(1, DataConvert.toString(infos[0]));// 批次编号
				psmt.setString(2, DataConvert.toString(infos[3]));// 文件类型
				psmt.setString(3, DataConvert.toString(infos[4]));// 交易日期
				psmt.setString(4, DataConvert.toString(infos[5]));// 合同编号
				psmt.setString(5, DataConvert.toString(infos[6]));// 借据编号
				psmt.setInt(6, sterm);// 期数
				psmt.setString(7, DataConvert.toString(infos[8]));// 申请编号
																	
				// Fields 9 and 10 are parsed by DateTools.getDate and stored as yyyy/MM/dd text.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				psmt.setString(8, sdf.format(DateTools.getDate(infos[9])));// 还款日期
				psmt.setString(9, sdf.format(DateTools.getDate(infos[10])));// 账务日期
				psmt.setDouble(10, DataConvert.toDouble(infos[11]));// 还款本金
				psmt.setDouble(11, DataConvert.toDouble(infos[12]));// 实收本金 
				psmt.setDouble(12, DataConvert.toDouble(infos[13]));// 还款利息
				psmt.setDouble(13, DataConvert.toDouble(infos[14]));// 实收利息
				psmt.setDouble(14, DataConvert.toDouble(infos[15]));// 应还本金罚息
				psmt.setDouble(15, DataConvert.toDouble(infos[16]));// 实收本金罚息
				psmt.setDouble(16, DataConvert.toDouble(infos[17]));// 应还利息罚息
				psmt.setDouble(17, DataConvert.toDouble(infos[18]));// 实收利息罚息
				psmt.setString(18, DataConvert.toString(infos[19])); // 是否结清
				psmt.setString(19, DataConvert.toString(infos[20])); // 还款方式  
				psmt.setString(20, DataConvert.toString(infos[21]));	// 备注 
				psmt.setString(21, "0");// 默认0，未处理
				psmt.setString(22, sBankCodeNo); // 陆金所代码
				psmt.setString(23, currentDate); // 导入日期

				psmt.addBatch();
				line_count++;
				// Flushes and commits after 1000 counted lines; the counter includes skipped
				// duplicates and restarts at 1 to keep the header offset.
				if ((line_count - 1) == 1000) {
					psmt.executeBatch();
					conn.commit();
					psmt.clearBatch();
					line_count = 1;
				}
			}
			psmt.executeBatch();
			conn.commit();
			psmt.clearBatch();
			psmt.close();
			br.close();
			fr.close();
		} catch (RuntimeException e) {
			// Only the uncommitted batch is rolled back; committed batches remain, and the
			// duplicate check skips them on a rerun.
			conn.rollback();
			lujbuffer.append("合作方:陆金所的贷后还款明细入库发生异常,异常信息为:" + e.getMessage()
					+ "<br>");
			e.printStackTrace();
		}
	}

}

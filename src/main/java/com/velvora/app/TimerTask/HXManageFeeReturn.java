/*
 * Processes returned result files for management-fee withholding batches. For each
 * managefee_batch_record row still flagged batchexcute '0', it looks on an SFTP server for a
 * return file named after the batch file. When both the .ok marker and the .txt data file are
 * listed, it records the remote path, downloads the .txt and reads it line by line. Each detail
 * line updates its managefee_deduct_record row, and a success status also posts the fee as a loan
 * repayment through TransRepayLoan. Every line commits or rolls back on its own, and line failures
 * are collected and mailed after the database connection is closed.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.jcraft.jsch.ChannelSftp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class HXManageFeeReturn extends TimerOTC {

	/**
	 * 处理华兴代扣管理费回盘文件
	 */
	public String runOTC(String group, String name) throws Exception {
		System.out.println("处理华兴代扣管理费回盘文件：...........................");
		StringBuffer sbErrMsg = new StringBuffer();
		DataBase localDB = new DataBase();
		// All reads, updates and repayments below run on this one connection. localDB.close() in
		// the finally block releases it whether the run succeeds or throws.
		Connection conn = localDB.getConnection();
		Transaction Sqlca = new Transaction(conn);
		try {
		OCIConfig.initEsbFlag(Sqlca.conn);
		SystemConfig.loadSystemConfig(true, Sqlca.conn);// 加载系统配置项
		// With auto-commit off, the explicit commits mark three kinds of units: the return-file
		// path of a batch, each detail line, and the batch's executed flag.
		Sqlca.conn.setAutoCommit(false);
		// The current deduction date is used as the repayment date. With its slashes removed it
		// also fills the {$CurrentDate} placeholder of the local save path, so a value in
		// yyyy/MM/dd form becomes yyyyMMdd.
		String loanPlan = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");// 日期
		String SftpIP = DataConvert.toString(KeyTools.getProperty("HXSFTPIP"));// SFTP接口地址
		int nPort = DataConvert.toInt(KeyTools.getProperty("HXPort"));// SFTP端口号
		String folder = DataConvert.toString(KeyTools.getProperty("HXDownFilePath"));// 回盘文件在SFTP服务器上的存放路径
		String SftpUser = DataConvert.toString(KeyTools.getProperty("HXSFTPUserID"));// SFTP用户
		String UserPw = DataConvert.toString(KeyTools.getProperty("HXSFTPPassword").trim());// SFTP用户密码
		String bankFileName = "";
		String localDirectory = DataConvert.toString(KeyTools.getProperty("HXFileSavePath"));// 本地存放路径
		localDirectory = localDirectory.replace("{$CurrentDate}", loanPlan.replaceAll("/", ""));
		String save = "";// 保存在本地的文件名
		
		// A batch is marked executed only after its return file has been read. A batch whose files
		// are not yet on the server is therefore picked up again on the next run.
		ASResultSet rs2 = Sqlca.getASResultSet("select BatchFileName,BatchSerialNo from managefee_batch_record where batchexcute = '0'");
		while(rs2.next()){
			String batchSerialno = DataConvert.toString(rs2.getString("BatchSerialNo"));//批号
			String batchFileName = DataConvert.toString(rs2.getString("BatchFileName"));// 批单名称
			// Builds the return name from the second and third underscore-separated parts of the
			// batch file name, keeping the first ten characters of the third: A_B_0123456789XYZ
			// gives DKJGCX_B_0123456789. Fewer parts or a shorter third part throws, which ends
			// the whole run through the outer catch.
			String returnFileName = "DKJGCX_" + batchFileName.split("_")[1] + "_" + batchFileName.split("_")[2].substring(0,10);
			System.out.println("sssssssssssssssssss===================" + returnFileName);
			Vector sftpFileOK = null;
			SftpUtil sftputil = new SftpUtil();// 用到的SFTP工具类
			Vector sftpFileTxt = null;
			ChannelSftp sftp = sftputil.connect(SftpIP, nPort, SftpUser, UserPw, "");
			try {
				// An exception from ls is treated as the file being absent, so the batch is left
				// for a later run.
				sftpFileOK = sftp.ls(folder + returnFileName + ".ok");// 扫描ok文件判断接口是否返回
			} catch (Exception e) {
				sftpFileOK = null;
				e.printStackTrace();
			}
			if (sftpFileOK != null) {// 如果该回盘文件存在
				try {
					sftpFileTxt = sftp.ls(folder + returnFileName + ".txt");
				} catch (Exception e) {
					sftpFileTxt = null;
					e.printStackTrace();
				}
				if(sftpFileTxt != null){
					// The path and the ok-file flag are committed right after the download and
					// before any detail line is read, so they persist even if line handling fails.
					PreparedStatement psReturnFile = Sqlca.conn.prepareStatement("update managefee_batch_record set batchreturnfilename = ?,returnokfileexists = '1' where BatchSerialNo = ?");
					psReturnFile.setString(1, folder + returnFileName + ".txt");
					psReturnFile.setString(2, batchSerialno);
					psReturnFile.executeUpdate();
					psReturnFile.close();
					bankFileName = returnFileName + ".txt";
					save = returnFileName + ".txt";
					sftputil.download(folder, bankFileName, localDirectory, save, sftp);// 下载
					sftputil.disconnect(sftp);
					Sqlca.conn.commit();			
					FileReader fr = new FileReader(localDirectory + returnFileName + ".txt");
			        BufferedReader bfd = new BufferedReader(fr);
			        String dataString = null;
			        String[] Deductdata = new String[11]; 
			        int num=0;
			        while ((dataString = bfd.readLine()) != null) {
			            if (num == 0) {// 跳过第一行
			                num++;
			                continue;
			            }
			            // The limit -1 keeps trailing empty fields so that indexes up to 10 exist.
			            // Fields 0, 7, 8, 9 and 10 are the serial number, the fee amount, the
			            // value passed to the repayment call, the result status and the result
			            // message.
			            Deductdata = dataString.split("\\|",-1); // "\\|"在正则表达式中代表|
			            try {
			            	// Lines whose record is already marked isdowith '1' are skipped, so
			            	// reading the same file again does not repay the fee twice.
			            	PreparedStatement psDone = Sqlca.conn.prepareStatement("select count(*) from managefee_deduct_record where SerialNo = ? and isdowith = '1'");
			            	psDone.setString(1, DataConvert.toString(Deductdata[0]));
			            	ResultSet rsDone = psDone.executeQuery();
			            	int doneCount = rsDone.next() ? DataConvert.toInt(rsDone.getString(1)) : 0;
			            	rsDone.close();
			            	psDone.close();
			            	if(doneCount > 0){
			            		continue;
			            	}else if("0".equals(DataConvert.toString(Deductdata[9]))){//扣款成功
			            		PreparedStatement psPutout = Sqlca.conn.prepareStatement("select putoutno from managefee_deduct_record where SerialNo = ?");
			            		psPutout.setString(1, DataConvert.toString(Deductdata[0]));
			            		ResultSet rsPutout = psPutout.executeQuery();
			            		String putoutNo = rsPutout.next() ? rsPutout.getString(1) : null;
			            		rsPutout.close();
			            		psPutout.close();
			            		PreparedStatement ps2 = null;
			            		ps2 = Sqlca.conn.prepareStatement("select * from Loan_Balance where PutoutNo = ? ");
			            		LoanBalance lb2 = new LoanBalance();
			            		ps2.setString(1, putoutNo);
			            		ResultSet res = ps2.executeQuery();
			            		boolean exists = res.next();
			            		if (exists) lb2 = LoanBalance.getLoanBalance(res);
			            		else { res.close(); ps2.close(); throw new Exception("找不到对应的借据:" + putoutNo); }
			            		res.close();
			            		ps2.close();
			            		// Every bucket except Fee is zero, so the repayment posts only the
			            		// withheld management fee from field 7.
			            		HashMap repayMap = new HashMap();
			            		repayMap.put("corp", 0.0);
			            		repayMap.put("Inte", 0.0);
			            		repayMap.put("Fout", 0.0);
			            		repayMap.put("Fine", 0.0);
			            		repayMap.put("Fee", DataConvert.toDouble(Deductdata[7]));
			            		repayMap.put("DCcorp", 0.0);
			            		repayMap.put("DCInte", 0.0);
			            		repayMap.put("DCFout", 0.0);
			            		repayMap.put("DCFine", 0.0);
			            		// The repayment uses the same connection, so the rollback in the
			            		// catch below undoes it together with the record update.
			            		new TransRepayLoan().RepayLoanMulAcc(lb2, repayMap, loanPlan, "system", "RL20141128000002", DataConvert.toString(Deductdata[8]), Sqlca.conn);
			            	}
			            	PreparedStatement psUpdate = Sqlca.conn.prepareStatement("update managefee_deduct_record set resultstatus = ?,resultmessage = ?,isdowith='1' where SerialNo = ?");
			            	psUpdate.setString(1, DataConvert.toString(Deductdata[9]));
			            	psUpdate.setString(2, DataConvert.toString(Deductdata[10]));
			            	psUpdate.setString(3, DataConvert.toString(Deductdata[0]));
			            	psUpdate.executeUpdate();
			            	psUpdate.close();
			                Sqlca.conn.commit();
			            } catch (Exception e) {
							// The failed line is rolled back and noted for the mail, and the loop
							// then continues with the next line.
							sbErrMsg.append("处理华兴代扣管理费回盘明细号:【" + DataConvert.toString(Deductdata[0]) + "】发生异常,异常信息为:" + e.getMessage());
							Sqlca.conn.rollback();
							e.printStackTrace();
						}
			        }		 
			        PreparedStatement psExcute = Sqlca.conn.prepareStatement("update managefee_batch_record set batchexcute = '1' where BatchSerialNo = ?");
			        psExcute.setString(1, batchSerialno);
			        psExcute.executeUpdate();
			        psExcute.close();
			        Sqlca.conn.commit();
				} else {
					sftputil.disconnect(sftp);
				}
			} else {
				sftputil.disconnect(sftp);
			}	
		}		 
		if(rs2 != null){
			rs2.close();
		}
		} catch (Exception e) {
			Sqlca.conn.rollback();
			throw e;
		} finally {
			localDB.close();
		}
		// A mail is sent only when at least one line failed. It goes out after the connection has
		// been closed, to the address in the EmailSender property.
		if(sbErrMsg.length()>0){
			HashMap paraMap = new HashMap();
			paraMap.put("Subject","【华兴代扣管理费回盘文件异常提醒邮件】");
			paraMap.put("Description",sbErrMsg.toString());
			paraMap.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
			MailSender sd = new MailSender(paraMap);
			sd.mailSend();
		}
		logger.info("处理华兴代扣管理费回盘文件结束！......");
		return "";
	}
}

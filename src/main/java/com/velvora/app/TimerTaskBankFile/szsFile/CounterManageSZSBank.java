/*
 * Processes a bank's deduction return file. It finds a pending 'DCBankPay' entry in BANK_FILE for
 * the bank line, downloads the stored file by its id, writes each line's result into
 * FILE_SZS_TRANS and books successful deductions through TransRepayLoan. runOP loads configuration
 * and starts the download only when CountDataFileTrans finds pending entries. DownLoadFileSource
 * then calls readTextFile, AccountOperate and UpdateDataBankFile in that order. These steps share
 * the fileUrl, sSuffix and bankCodeNo fields that initPara sets. Most failures are turned into
 * BusinessException, which runOP mails before rolling back.
 */
package com.velvora.app.TimerTaskBankFile.szsFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.dspc.util.BusinessException;
import com.seldetia.filestore.impl.CommonFileStoreImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 石嘴山银行代扣回盘文件处理
 *
 */

public class CounterManageSZSBank extends TimerBankFile {

	/**
	 * Replaced by initPara; it is the lineid used in every BANK_FILE query and update.
	 */
	private String bankCodeNo = "";
	private String sSuffix;
	private String fileUrl;
	private String fileName;
	/**
	 * Receives the missing-loan report; runOP copies emailAddress here before any processing step
	 * runs.
	 */
	private String sMailAddress; //报错邮件地址
	
	public CounterManageSZSBank() {
		super();
	}

	/**
	 * Only BusinessException leads to mail, rollback and endTimeTask; SQLException, and a failure
	 * to mail the bills skipped for a missing loan, go to the caller.
	 */
	@Override
	public String runOP(Connection conn,String accountDate,String taskName,String bankCodeNo,String taskId,String beginTime,String endTime,String remark,String emailAddress) throws Exception {
		// Must run first, because the count, the download path and the final update all read the
		// fields it sets.
		initPara(bankCodeNo);//初始化参数设置
		this.sMailAddress = emailAddress;
		OCIConfig.initEsbFlag(conn);//初始化调接口配置类
		SystemConfig.loadSystemConfig(true, conn);
		int readrs = 0;		
		try {
			readrs = CountDataFileTrans(conn, this.bankCodeNo);
			// With no pending entry nothing is downloaded or booked, and runOP returns null
			// without calling endTimeTask.
			if (readrs > 0 ) {									
				DownLoadFileSource(conn, accountDate, taskName,this.bankCodeNo);					
			}
		} catch (BusinessException e) {
			this.logger.error("返回查询回盘错误信息:"+e.getMessage());
			//文件处理异常，发送邮件，回滚，结束任务
			sendMail(accountDate,taskName, e.getMessage(), conn, emailAddress);
			conn.rollback();		
			endTimeTask(conn, taskId, beginTime, endTime, remark);
		}	
		return null;
	}
	
	//调接口下载回盘文件，扣款
	private void DownLoadFileSource(Connection conn, String accountDate,String taskName,String bankCodeNo) throws Exception {
		String fileId ="";
		String inputDate = "";
		//本地文件路径
		String localFilePath = null;		
		//处理查询回调文件	
		PreparedStatement ps = null;
		ResultSet rs = null;	
		// There is no ORDER BY, so when several entries are pending the database decides which
		// fileid is read first.
		String SQL2 = "SELECT bf.fileid,bf.inputdate  FROM BANK_FILE bf where bf.filetype ='DCBankPay' and bf.dealstatus='0' and bf.lineid=?";
		try {
			ps = conn.prepareStatement(SQL2);
			ps.setString(1, bankCodeNo);
			rs = ps.executeQuery();
			// Only the first unprocessed row is used; fileId and
			// inputDate stay "" when no row matches.
			if (rs.next()) {
				 fileId = rs.getString("fileid");
				 inputDate = rs.getString("inputDate");
			}
		} catch (Exception ex) {
			throw new BusinessException("9999", "查询回盘资源数据sql语句出错" + ex.getMessage());
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		//下载回盘文件到本地
		CommonFileStoreImpl.init();			
		// The path is plain concatenation: fileUrl "dir/", fileId "F1" and sSuffix ".txt" give
		// "dir/F1.txt". fileUrl must therefore carry its own trailing separator.
		localFilePath = fileUrl+fileId+sSuffix;		
		CommonFileStoreImpl.loadFileToLocalFile(fileId,new File(localFilePath));		
		//调用接口处理回盘文件
		List<Map<String, String>> fileTransList = new ArrayList<Map<String, String>>();
		//读取回盘文件
		try {
			 readTextFile(localFilePath,conn, fileTransList);
		} catch (BusinessException e) {
			throw new BusinessException("9999", "读取回盘文件错误信息："+e.getMessage());	
		}		
		//回盘更新完成
		if (fileTransList.size()>0){
			StringBuffer failMessage = new StringBuffer();
			//匹配相应的'借据号、期次'进行记账处理
			try{
				AccountOperate(conn, fileTransList, failMessage,accountDate);
			} catch (BusinessException e) {
				throw new BusinessException("9999", e.getMessage());
			}
			// Bills skipped for a missing loan are mailed once all the others are booked.
			if (failMessage.length() > 0) {
				sendMail(accountDate, taskName, failMessage.toString(), conn, sMailAddress);
			}
		}		
		//更新BANK_FILE表
		UpdateDataBankFile(conn, inputDate,localFilePath);
	}	
	
	//更新回盘信息表
	private void UpdateDataBankFile(Connection conn, String inputDate,String localFilePath) throws BusinessException {
		PreparedStatement ps = null;
	    // Matches by line and inputDate rather than by fileid, so every pending DCBankPay entry of
	    // that date for the line is marked, including entries not downloaded in this run.
	    String bankPayFileSQL = "update BANK_FILE bf set bf.dealstatus='1' where bf.filetype='DCBankPay' and bf.dealstatus ='0' and bf.lineid =? and bf.inputdate =?";
		try {
			ps = conn.prepareStatement(bankPayFileSQL);
			ps.setString(1, this.bankCodeNo);
			ps.setString(2, inputDate);
			ps.execute();			
		} catch (Exception ex) {
			throw new BusinessException("9999", "更新回盘信息数据sql异常");
		} 
		//删除文件
		File deleteFile = new File(localFilePath);
		// The downloaded copy is removed once the entries are marked.
		deleteFile.delete();
	}	
	
	//根据回盘信息进行记账操作
	private void AccountOperate(Connection conn,List<Map<String, String>> fileTransList, StringBuffer failMessage,String accountDate) throws BusinessException, SQLException {
		String loanSql = "select *  from  loan_balance  where  putoutno=?";
		for (Map<String, String> dataParmMap : fileTransList) {
			String sTerm = "";//期次
			LoanBalance balance = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			String billNo = dataParmMap.get("bill_no");
			sTerm = dataParmMap.get("loan_term");
			String serialNO = dataParmMap.get("serial");
			// A term written with a decimal part, such as "3.0", is cut to "3".
			if (sTerm.indexOf(".")!=-1){
				sTerm = sTerm.substring(0, sTerm.indexOf("."));
			} 
			double totalAmount = Double.valueOf(dataParmMap.get("pay_amount_total")).doubleValue();
			try {				
				ps = conn.prepareStatement(loanSql);
				ps.setString(1, billNo);
				rs = ps.executeQuery();
				if (rs.next()) {
					balance = LoanBalance.getLoanBalance(rs);
				}
			} catch (Exception ee) {
				throw new BusinessException("9999", "记账查询还款计划sql语句出错" + ee.getMessage());
			} finally {
				if (rs != null)
					rs.close();
				if (ps != null)
					ps.close();
			}
			
			// A missing loan is reported and skipped, and the loop goes on with the next line.
			if ((balance == null) || ("".equals(balance.getPutOutNo()))){
				failMessage.append("石嘴山银行处理代扣回盘文件时,借据编号为【" + billNo + "】,期次为【" + sTerm + "】找不到对应的借据号,请开发介入查询该生产问题！" + "<br>");
				continue;
			}
			//扣款成功，逐笔冲账
			if ("S".equals(dataParmMap.get("deduct_flag"))){
				HashMap itemMap = new HashMap();
				// Fee comes from due_fee, principal from pay_overdue_corp and interest from
				// due_Loan_Inte, and both fines are 0. File fields 22=1.5, 19=100 and 20=8 post a
				// fee of 1.5, principal of 100 and interest of 8.
				itemMap.put("Fee", Double.valueOf(dataParmMap.get("due_fee")).doubleValue());
				itemMap.put("corp", Double.valueOf(dataParmMap.get("pay_overdue_corp")).doubleValue());
				itemMap.put("Inte", Double.valueOf(dataParmMap.get("due_Loan_Inte")).doubleValue());
				itemMap.put("Fout", Double.valueOf(0.0D).doubleValue());
				itemMap.put("Fine", Double.valueOf(0.0D).doubleValue());	
				
				TransRepayLoan repayLoan = new TransRepayLoan();
				try {
					repayLoan.RepayLoanMulAcc(balance, itemMap, accountDate,serialNO, conn);
			} catch (Exception e2) {
					// After the rollback, the thrown message carries the whole failMessage,
					// including earlier missing-loan lines, and no later line is booked.
					// FILE_SZS_TRANS updates that readTextFile already committed are not undone.
					conn.rollback();
					failMessage.append("石嘴山银行处理代扣会回盘文件时,借据号'" + billNo + "'发生异常,异常错误信息:" + e2.getMessage()+ "<br>");
					throw new BusinessException("9999", failMessage.toString());
				}
			}							
		}			
	}
	
	/**
	 * Fills list_map with one map per data line and updates FILE_SZS_TRANS by serial in the same
	 * pass. Batches are committed as they go, so these updates survive a later booking failure.
	 */
	private void readTextFile(String fileName,Connection conn,List<Map<String, String>> list_map) throws SQLException, BusinessException {
		try{
		    int iCount = 0;
		    FileReader fr = new FileReader(fileName);
		    String data = null;
		    BufferedReader line = new BufferedReader(fr);
		    
		    // The first line is a header, which the iCount == 0 branch skips.
		    String readFileText = line.readLine();
		    String[] dataParm = new String[24];
		    
		    String updateBankpayFile = "update FILE_SZS_TRANS set pay_amount_total=?,deduct_status=?,deduct_desc=? where serial=?";
	        PreparedStatement ps = conn.prepareStatement(updateBankpayFile); 
	        while (readFileText != null) {
		        if (iCount == 0) {
		          //跳过首行
		          iCount++;
		        } else {
		          Map map = new HashMap();
		          readFileText = new String(readFileText.getBytes("utf-8"), "utf-8");
		          // A limit of -1 keeps trailing empty fields, so "a|b||" yields four values.
		          // Index 24 is read, so each line needs at least 25 fields; a shorter line throws
		          // ArrayIndexOutOfBoundsException, which is caught as a RuntimeException.
		          dataParm = readFileText.split("\\|", -1);	
		          ps.setString(1, DataConvert.toString(dataParm[14]));
		          // The file's flag is stored as a status: S becomes "1", F becomes "0", and any
		          // other code is stored unchanged.
		          if ("S".equals(DataConvert.toString(dataParm[17]))) {
		        	  ps.setString(2, "1");
		          } else if ("F".equals(DataConvert.toString(dataParm[17]))) {
		        	  ps.setString(2, "0");
		          } else {
		        	  ps.setString(2, DataConvert.toString(dataParm[17]));
		          }		          
		          ps.setString(3, DataConvert.toString(dataParm[18]));
		          ps.setString(4, DataConvert.toString(dataParm[0]));
		          // Only successful lines keep the file amount; every other line gets "0.00".
		          if ("S".equals(dataParm[17])){
		        	  map.put("pay_amount_total",DataConvert.toString(dataParm[14]));
		          }else{
		        	  map.put("pay_amount_total","0.00");		        	  
		          }		          
		          map.put("deduct_flag", DataConvert.toString(dataParm[17]));
		          map.put("serial", DataConvert.toString(dataParm[0]));
		          map.put("bill_no", DataConvert.toString(dataParm[5]));
		          map.put("loan_term", DataConvert.toString(dataParm[10]));
		          map.put("pay_overdue_corp", DataConvert.toString(dataParm[19]));
		          map.put("due_Loan_Inte", DataConvert.toString(dataParm[20]));
		          map.put("poundage_amt", DataConvert.toString(dataParm[21]));
		          map.put("due_fee", DataConvert.toString(dataParm[22]));
		          map.put("trans_channel", DataConvert.toString(dataParm[23]));
		          map.put("user_id", DataConvert.toString(dataParm[24]));
		          list_map.add(map);
		          ps.addBatch();

		          iCount++;
		          // iCount also counts the header, so after 1000 data lines it is 1001. The batch
		          // is then flushed and committed, and iCount is reset to 1 so the header branch
		          // is not taken again.
		          if (iCount - 1 == 1000) {
		            ps.executeBatch();
		            conn.commit();
		            ps.clearBatch();
		            iCount = 1;
		          }
		        }
		        readFileText = line.readLine();
		      }
		      // Flushes the partial last batch; 2500 data lines are committed as 1000, 1000 and
		      // 500.
		      ps.executeBatch();
		      conn.commit();
		      ps.clearBatch();
		      ps.close();
		      line.close();
		      fr.close();
		  }
		  catch (RuntimeException e) {
			  // A RuntimeException rolls back only the uncommitted batch and is reported to the
			  // caller, which then does not post the lines read so far.
			  conn.rollback();
			  throw new BusinessException("9999", "读取文件行出错" + e.getMessage());
		  } 
		  catch (FileNotFoundException e) {
			  // FileNotFoundException must be caught before IOException, its superclass, or the
			  // later catch would not compile.
			  throw new BusinessException("9999", "根据路径" + fileName + "未找到文件");
		  }
		  catch (IOException e) {
			  throw new BusinessException("9999", "读取文件行出错");
		  }		  		  
	}
	//统计是否有需要处理的回调文件
	private int CountDataFileTrans(Connection conn, String bankCodeNo) throws BusinessException, SQLException {
		// Returns the number of pending entries for the line, or 0 when none exist.
		String SQL1="SELECT count(*)  FROM BANK_FILE bf where bf.filetype ='DCBankPay' and bf.dealstatus='0' and bf.lineid=?";
		PreparedStatement ps1 = null;
		ResultSet rs1 = null;
		int count1=0;
		try {
			ps1 = conn.prepareStatement(SQL1);
			ps1.setString(1, bankCodeNo);
			rs1 = ps1.executeQuery();
			if (rs1.next()) {
				count1 = rs1.getInt(1);
			}
		} catch (Exception ex) {
			throw new BusinessException("9999", "初始化查询sql语句出错");
		} finally {
			if (rs1 != null)
				rs1.close();
			if (ps1 != null)
				ps1.close();
		}
		return count1;
	}

	/**
	 * Called at the start of every runOP, so the fields hold the values read at that call.
	 */
	private void initPara(String bankCodeNo){
		sSuffix = ReadBankConfigurationFile.getDR_Suffix();
		fileUrl =  ReadBankConfigurationFile.getDR_FileUrl();
		this.bankCodeNo = bankCodeNo;
	}
	
}

/*
 * Fetches a pending deduction-return file from the file store, parses it into file_trans updates
 * and an in-memory list, then books each listed bill as a fee repayment. runOP first loads
 * configuration and builds the file name, then runs downFileSource only if bank_file has a pending
 * 'feededuct' row. downFileSource calls readTextFile, then deductCharge, and finally marks the
 * bank_file rows processed. Fields set in runOP and initPara are shared with later steps, and
 * errors are mailed through sendMail to the address passed in sReserve6.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.ReadBankConfigurationFile;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.seldetia.filestore.impl.CommonFileStoreDAOStaticImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @package com.velvora.app.TimerTaskLuJBankFile
 * @classname DownDeductLujFile
 * @description 下载陆金所文件入库
 */
public class DownDeductLujFile extends TimerBankFile {


	/**
	 * Prefix only; runOP appends the input date with its slashes removed to form the stored file
	 * name.
	 */
	private String fileName = "ZYDEDUCT_RL20171024000001_"; //改格式为 ZYDEDUCT_RL20171024000001_20171026
	private String sSuffix; //文件后缀
	private String fileUrl; //保存路劲
	private String isWin;
	private String environUrl;
	private String sBankCodeno;
	private String sMailAddress; //报错邮件地址

	public DownDeductLujFile() {
	}

	@Override
	public String runOP(Connection conn, String sInputDate, String sReserve8, String sBankCodeno, String sReserve2, String sReserve3, String sReserve4, String sReserve5, String sReserve6) throws Exception {
		// Must run first, because downFileSource reads the URL, suffix, path and platform flag
		// that initPara sets.
		initPara();
		this.sBankCodeno = sBankCodeno;
		this.sMailAddress = sReserve6;
		
		// 加载配置
		OCIConfig.initEsbFlag(conn);
		SystemConfig.loadSystemConfig(true, conn);	
		
		
		this.fileName = this.fileName + sInputDate.replace("/", "");
		
		// This count check skips file-store setup entirely when no deduction file is pending.
		PreparedStatement ps = conn.prepareStatement("select   count(1) as count from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct'");
		ResultSet rs = ps.executeQuery();
		logger.info("*******开始下载还款计划文件入库********");
		if(rs.next() && rs.getInt("count") > 0){
			 downFileSource(conn, sInputDate, sReserve8);
		}
		rs.close();
		ps.close();
		logger.info("*******下载还款计划文件入库结束********");
		return "";
	}

	/**
	 * 下载待处理的代扣回盘文件，解析入库并做还款记账
	 * @param conn
	 * @param sInputDate 
	 * @param sReserve8 
	 */
	private void downFileSource(Connection conn, String sInputDate, String sReserve8) {
		try {
			String fileid = "";
			String inputDate = "";
			String sql = "select   fileid,inputDate from  bank_file bf where bf.dealstatus='0'  and bf.filetype='feededuct'";
			List<Map<String,String>> list = new ArrayList<Map<String,String>>();
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			// Only the first pending row's fileid and inputDate are used; the update below then
			// marks every pending 'feededuct' row with that inputDate.
			if(rs.next()){
				fileid = rs.getString("fileid");
				inputDate = rs.getString("inputDate");
			}
			rs.close();
			ps.close();
			boolean isWindows=("1".equals(isWin))?true:false;
			CommonFileStoreDAOStaticImpl.getInstance(isWindows,this.environUrl);
			CommonFileStoreDAOStaticImpl.init();
			
			logger.info("****下载文件开始****" + sInputDate);
			// Plain concatenation, so fileUrl needs its own trailing separator.
			String path = fileUrl.concat(fileName.concat(sSuffix));
			CommonFileStoreDAOStaticImpl.loadFileToLocalFile(fileid,new File(path));
			logger.info("****下载文件结束****" + sInputDate);
			//解析文件
			readTextFile(path, conn, list);
			
			if(list.size() > 0) {
				// 处理文件，调用代扣会款的算法，达到修改大数的目的。
				deductCharge(conn, list, new StringBuffer(), sInputDate, sReserve8);
			}
			
			PreparedStatement ps1 = conn.prepareStatement("update bank_file bf set bf.dealstatus='1'  where bf.inputdate=? and bf.dealstatus='0' and bf.filetype=? ");
			ps1.setString(1, inputDate);
			ps1.setString(2, "feededuct");
			ps1.execute();
			// The local copy is deleted only on success; an exception skips this line and leaves
			// the file in place.
			new File(path).delete();
		} catch (Exception e) {
			// Exceptions stop here, so runOP returns normally even when parsing or booking failed.
			e.printStackTrace();
			logger.info("本地写入环境异常！");
		}
	}

	private void deductCharge(Connection conn, List<Map<String, String>> list, StringBuffer errMsgBuffer, String inpuDate,
			String sReserve8) throws Exception {
		String sql1 = "select *  from  loan_balance  where  putoutno=?";
		for(Map<String,String> item : list) {
			LoanBalance lb = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			
			//查询大数数据使用的游标
			ps = conn.prepareStatement(sql1);
			
			String sPutOutNo = item.get("bill_no");
			String sLoanTerm = item.get("loan_term");
			String sSerial = item.get("serial");
			// Trims a decimal loan term, for example "3.0" becomes "3"; the value is used only in
			// error messages.
			if(sLoanTerm.indexOf(".") != -1) {
				sLoanTerm = sLoanTerm.substring(0, sLoanTerm.indexOf("."));
			}
			String payAmountTotal = item.get("pay_amount_total");
			
			try {
				// A non-numeric amount goes to the catch block, which rolls back, mails and
				// rethrows.
				double dPayAmount = Double.valueOf(payAmountTotal);
				/**
				 * 一、核对借据是否存在；
				 */
				rs = null;
				lb = null;

				// 大数借据查询
				ps.setString(1, sPutOutNo);
				rs = ps.executeQuery();
				if(rs.next())
					lb = LoanBalance.getLoanBalance(rs);
				if(rs != null)
					rs.close();

				if(lb == null || "".equals(lb.getPutOutNo())) {
					errMsgBuffer.append("陆金所处理代扣回盘文件时,借据编号为【" + sPutOutNo + "】,期次为【" + 
							sLoanTerm + "】找不到对应的借据号,请开发介入查询该生产问题！<br>");
					continue;
				}

				// 封装费用线
				HashMap<String, Double> hm = new HashMap<String, Double>();
				// The whole paid amount is booked as Fee with the other lines at zero; rows
				// without status "S" carry "0.00" from readTextFile.
				hm.put("Fee", dPayAmount);
				hm.put("corp", 0.0);
				hm.put("Inte", 0.0);
				hm.put("Fout", 0.0);
				hm.put("Fine", 0.0);
				
				// 还款的记账处理
				TransRepayLoan rl = new TransRepayLoan();
				rl.RepayLoanMulAcc(lb, hm, inpuDate, sSerial, conn);
				logger.info("处理【" + sPutOutNo + "】的代扣回盘记账还款结束.....");

			} catch(Exception e) {
				// Rolls back and rethrows, so the remaining bills in the list are not processed.
				conn.rollback();
				errMsgBuffer.append("陆金所处理代扣会回盘文件时,借据号'"+ sPutOutNo + "'发生异常,异常错误信息:"+e.getMessage()+"<br>");
				// 发送邮件
				sendMail(inpuDate, sReserve8, e.getMessage() + errMsgBuffer, conn, sMailAddress);
				throw e;
			} finally {
				// Runs on every path, including the continue for a missing loan.
				ps.close();
			}

		} // 循环处理完所以的大数代扣回盘解析之后的数据。
		// Bills skipped for a missing loan are mailed once all the others are booked.
		if(errMsgBuffer.length() > 0) {
			sendMail(inpuDate, sReserve8, errMsgBuffer.toString(), conn, sMailAddress);
		}
	}

	private void readTextFile(String sFileName, Connection conn, List<Map<String, String>> list) throws SQLException, UnsupportedEncodingException, IOException{
        try{
             int temp=0;
             String line;
             String[] temps=null;
             FileReader fr=new FileReader(sFileName);
             BufferedReader br=new BufferedReader(fr);
             temps=new String[18];
             String sql1 = "update file_trans set pay_amount_total=?,deduct_status=?,deduct_desc=? where serial=?";
             PreparedStatement ps1 =conn.prepareStatement(sql1);
             while ((line = br.readLine()) != null) {
            	Map<String,String> map = new HashMap<String, String>();
            	// 跳过表头行
            	if(temp == 0) {
            		temp ++;
            		continue;
            	}
            	String tempByte = new String(line.getBytes("gbk"),"utf-8");
                // The -1 limit keeps trailing empty fields. Columns used are 0 serial, 5 bill
                // number, 10 term, 14 amount, 17 status and 18 description.
                temps = tempByte.split("\\|",-1);
                ps1.setString(1, DataConvert.toString(temps[14]));
                // Status S is stored as "1", F as "0", and any other value is stored unchanged.
                if("S".equals(DataConvert.toString(temps[17]))) ps1.setString(2, "1");
                else if("F".equals(DataConvert.toString(temps[17]))) ps1.setString(2, "0");
                else ps1.setString(2, DataConvert.toString(temps[17]));
                ps1.setString(3, DataConvert.toString(temps[18]));
				ps1.setString(4, DataConvert.toString(temps[0]));
               // Compares the raw field, not the converted one, to decide whether the amount is
               // kept.
               if("S".equals(temps[17])){
                	map.put("pay_amount_total",DataConvert.toString(temps[14]));
                }
               else{
            	   map.put("pay_amount_total","0.00");
               }
               map.put("serial",DataConvert.toString(temps[0]));
	           map.put("bill_no",DataConvert.toString(temps[5]));
	           map.put("loan_term",DataConvert.toString(temps[10]));
	           list.add(map);
	           ps1.addBatch();
	           temp ++;
		            // 每1000条提交一次
		            if(temp-1 == 1000)
					{
						ps1.executeBatch();
						conn.commit();
						ps1.clearBatch();
						temp = 1;
					}
			}
        	// Flushes and commits the rows left over after the last full block of 1000.
        	ps1.executeBatch();
		    conn.commit();
			ps1.clearBatch();
		    ps1.close();		
            br.close();
            fr.close();
            }catch(RuntimeException e){
            	conn.rollback();
				e.printStackTrace();
				throw e;
        	
			}
	}
	
	/**
	 * 初始化文件通讯参数
	 */
	private void initPara() {
		this.environUrl = ReadBankConfigurationFile.getDR_EnvironUrl();
		this.sSuffix = ReadBankConfigurationFile.getDR_Suffix();
		this.fileUrl = ReadBankConfigurationFile.getDR_FileUrl();
		this.isWin = ReadBankConfigurationFile.getDR_IsWin();
	}
}

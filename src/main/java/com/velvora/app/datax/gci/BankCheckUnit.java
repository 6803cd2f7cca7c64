/*
 * Runs a check task over business_pl_batch rows with plcredittype '67', flag '3' and status '0'.
 * For each batch it builds a check file with BankAndCreditCheck, zips it, mails it to the task's
 * ToAddress attribute, and then sets the batch flag to '4'. A failure while building, zipping or
 * mailing is printed, and that batch keeps flag '3', so the next run selects it again. Each batch
 * is committed separately, and run is synchronized, so overlapping calls on one instance run one
 * after another.
 */
package com.velvora.app.datax.gci;

import com.velvora.DBConnection.DBConnection;
import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.datax.gci.deductdata.BankAndCreditCheck;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.app.zip.FileToZip;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/*
 * 批量中判断对账标志位,flag=3的任务执行对账后改标志位为4
 * */
public class BankCheckUnit extends ExecAbstract{
	
	/**
	 * Opens the "Loan" connection and loads the business date before querying. The connection is
	 * closed in finally even when the query or a commit fails.
	 */
	public synchronized void run(){
		DBConnection dbConn = new DBConnection();
		Connection connection = null;
		
		try{
			
			System.out.println("本次对账任务开始执行...");
			
			String toAddress = ti.getAttribute("ToAddress");
			System.out.println("邮件接收："+toAddress);
			
			connection = dbConn.getConn("Loan");
			SystemConfig.getBusinessDate(connection);
			
			PreparedStatement ps = connection.prepareStatement("update business_pl_batch b set b.flag='4' where b.batchno=?");
			PreparedStatement ps1 = null;
			
			String batchNo = "";
			ps1 = connection.prepareStatement("select batchno from business_pl_batch b where b.plcredittype='67' and b.flag='3' and b.status='0'");
			ResultSet rs = ps1.executeQuery();
			while(rs.next()){
				
				batchNo = rs.getString("batchno");
				
				System.out.println("执行对账批次："+batchNo);
				
				try {
					
					BankAndCreditCheck bankCheck = new BankAndCreditCheck(batchNo);
					String filePath = bankCheck.createXls(connection);
					System.out.println("执行对账批次："+batchNo+"，对应对账文件："+filePath);
					this.sendMain(toAddress, filePath);
					
					ps.setString(1, batchNo);
					ps.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The commit after each batch keeps the flag updates of earlier batches if a later
				// step fails outside the inner catch.
				connection.commit();
			}
			rs.close();
			ps1.close();
			ps.close();
			
			// batchNo keeps the last batch read, so it is still empty only when the query returned
			// no rows.
			if(!"".equals(batchNo))
				System.out.println("本次对账任务结束...");
			else
				System.out.println("本次无对账任务...");
			
		}catch(Exception e){
			
			try {
				connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		}finally{
			
			try {
				if(connection!=null) connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
	}
		
	/**
	 * Wraps a fixed message in a gb2312 HTML page and mails the file with a ".zip" suffix added to
	 * its path as the attachment. When compression reports failure, it throws
	 * IllegalStateException, and the per-batch catch in run prints it, leaving that batch's flag
	 * unchanged.
	 */
	private void sendMain(String toAddress,String filePath){
		
		String start = "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
		String header = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\" /></head>";
		String bodyStart = "<body>";
		String bodyEnd = "</body>";
		String end = "</html>";
		
		// The file name is the part after the last '/'. For example, "/data/check/a.xls" gives
		// "a.xls", while a path with no '/' is used whole.
		String[] spit = filePath.split("/");
		String fileName = spit[spit.length-1];
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("【对账文件："+fileName+"】已生成，请查收核对！");
		
		//文件压缩
		boolean flag = FileToZip.fileDeleteToZip(filePath, "", filePath);
		
		if(flag){
			
			System.out.println("文件压缩成功...");
			
			HashMap<String , String> paraMap = new HashMap<String , String>();//邮件参数容器
			paraMap.put("Subject","对账文件："+fileName);
			paraMap.put("Description",start+header+bodyStart+buffer+bodyEnd+end);
			paraMap.put("ToAddress",toAddress);
			paraMap.put("AttachFileNames",filePath+".zip");
			
			MailSender ms = new MailSender(paraMap);
			ms.mailSendWint();
			
		}else{
			System.out.println("文件压缩失败...");
			throw new IllegalStateException("文件压缩失败："+filePath);
		}
		
	}
	
}

/*
 * Reconciles the Xi'an bank's post-loan loan file against local loan balances and copies the
 * bank's overdue figures onto Loan_Balance. runOP stores the bank code, then runs doUpdateOverLoan
 * over the day's unprocessed loan-type BANKLOAN_FILE rows. If any discrepancy messages were
 * collected, it mails them to the EmailSender address. A row failure rolls back and propagates,
 * which triggers runOP's task-error mail and status update instead.
 */
package com.velvora.app.TimerTaskBankFile;

import com.velvora.account.entity.LoanBalance;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**  
* <p>Description: 西安银行贷后借据文件处理</p>  
*/
public class DealXiAnLoanFile extends TimerBankFile{
	/**
	 * Set by runOP before doUpdateOverLoan runs, and used to filter file rows by lineid, so
	 * calling doUpdateOverLoan directly first leaves it empty.
	 */
	private String sBankCodeno = "";
  
	/**
	 *
	 *输入参数：
	 *  sFileDate       文件日期
	 *  taskName		任务名称
	 *  sBankCodeno     行号
	 *  taskDate     	任务跑批日期
	 *	taskStart		时点任务开始时间
     *  taskEnd			时点结束时间
     *  taskStatus		任务状态
     *  bankType        分行类型
	 */
	@Override
	public String runOP(Connection conn, String sFileDate, String taskName, String sBankCodeno, String taskDate,
    		String taskStart, String taskEnd, String taskStatus, String bankType) throws Exception {
		try{
			logger.info("开始西安银行借据文件处理......");
			this.sBankCodeno = sBankCodeno;
			
			// Messages build up across all rows and go out as one mail, and an empty buffer means
			// no mail is sent.
			StringBuffer errMsg = new StringBuffer();
			//处理借据文件
			doUpdateOverLoan(conn, sFileDate, errMsg);
			//信息发送
			if(errMsg.length()>0) {
				HashMap<String,String> mapParam = new HashMap<String,String>();
	    	    mapParam.put("Subject", "【" + "西安银行贷后借据文件预警邮件" + "】");
	    	    mapParam.put("Description", errMsg.toString());
	    	    mapParam.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
	    	    
	    	    new MailSender(mapParam).mailSend();
			}
			logger.info("西安银行借据文件处理结束......"); 

		}catch(Exception e){
			// This path reports e.getMessage() rather than the messages gathered in errMsg.
			// Failures while reporting are only printed, and runOP still returns an empty string.
			try {
				//发送任务异常信息
                sendMail(sFileDate, taskName, e.getMessage(), conn, bankType);
                //rollback当前的会话
                conn.rollback();
                //任务进行中状态标识更新为任务异常
                endTimeTask(conn, taskDate,taskStart, taskEnd,taskStatus);
			}catch(Exception e2) {
				e2.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * 
	 * @param conn
	 * @param sFileDate
     * @param errMsg
	 * @throws Exception
     */
	public void doUpdateOverLoan(Connection conn, String sFileDate, StringBuffer errMsg) throws Exception {
		
		String putOutNo_LB = "";
		String overDate_LB = "";
		String payFlag_LB = "";
		String loanStatus_LB = "";

		double normalBalance_LB = 0;
		double overBalance_LB = 0;
		double overCorp_LB = 0;
		double overInte_LB = 0;
		double corpFine_LB = 0;
		double inteFine_LB = 0;
		
        ResultSet rs = null;

        String overDay_LB = "";
        String batchNo = "";
        PreparedStatement ps=null;
        
		String updateLoan = "update Loan_Balance set OverDueDate = ?, OverDueCarp = ?, OverDueInter = ?, "
				+ "OverDueInnerInteFine = ?,OverDueOutInteFine = ?,OverdueDays = ? where PutOutNo = ?";
        
		// Prepared once and reused for every file row, with new values bound each time.
		PreparedStatement ps1 = conn.prepareStatement(updateLoan);  	
       
	    StringBuffer sbSelect=new StringBuffer();
	    // Only rows for this file date and bank code, of file type loan and still at dealstatus 0,
	    // are read, so rows already marked 1 are not processed again on a rerun.
	    sbSelect.append("select  *  from  BANKLOAN_FILE bf")
	    .append(" where bf.inputdate=?")
	    .append("   and bf.lineid=?")
	    .append("  and bf.filetype='loan'")  //贷后提供的文件
	    .append("  and bf.dealstatus='0'");
	    ps=conn.prepareStatement(sbSelect.toString());
	    ps.setString(1, sFileDate);
	    ps.setString(2, sBankCodeno);
	    rs =ps.executeQuery();
	
		while(rs.next()) {
			try{

				putOutNo_LB = rs.getString("putoutno");   //借据号
				overDay_LB = rs.getString("overday");         //逾期天数
				overDate_LB = rs.getString("overdate");         //逾期起始日
				overCorp_LB = rs.getDouble("overcorp");         //逾期本金
				overInte_LB = rs.getDouble("overinte");         //逾期利息	
				corpFine_LB = rs.getDouble("corpfine");         //表内罚息	
				inteFine_LB = rs.getDouble("intefine");         //表外罚息
				batchNo =rs.getString("batchno");//文件批次号
				payFlag_LB = rs.getString("payflag");         //代扣标志
				overBalance_LB = DataConvert.toDouble(rs.getString("OVERBALANCE"));    //每期正常本金	
				
				LoanBalance lb = new LoanBalance();

				// An empty putOutNo after loading means no local loan matched. The mismatch is
				// recorded, but the row is still compared and updated.
				lb.SetLoanBalance(putOutNo_LB,conn);
				
				if("".equals(lb.getPutOutNo())) {
					errMsg.append("西安银行处理借据文件时,借据编号为【" + putOutNo_LB + "】找不到对应的借据号,请开发介入查询该生产问题！<br>");	
				}	
				
				normalBalance_LB = lb.getNormalBalance();      //正常余额
				loanStatus_LB = lb.getLoanStatus();        //借据状态

				// This is an exact double comparison, so any difference, even a rounding one, adds
				// a message. These checks only report, and none of them stops the Loan_Balance
				// update.
				if(overBalance_LB != normalBalance_LB) {
					errMsg.append("西安银行处理借据文件时,借据编号为【" + putOutNo_LB + "】正常本金不相等，大数的正常本金='" + normalBalance_LB + "'"+" 银行正常本金='"+overBalance_LB+"'");
				}
			
				//处理代偿
				if("D".equals(payFlag_LB)) {
					// D is reported whatever the local status, while B, A and C below are reported
					// only while the local loan status is 0 or 1.
					errMsg.append("西安银行处理借据文件时,借据编号为【" + putOutNo_LB + "】银行已经代偿结清，请核实我们大数是否做代偿");
				}
				//处理提前结清					
				if ("B".equals(payFlag_LB) && ("0".equals(loanStatus_LB) || "1".equals(loanStatus_LB))){		
					errMsg.append("西安银行处理借据文件时,借据编号为【" + putOutNo_LB + "】银行已经提前结清，请核实我们大数是否提前结清");
				}
				//银行结清			
				if (("A".equals(payFlag_LB) || "C".equals(payFlag_LB)) && ("0".equals(loanStatus_LB) || "1".equals(loanStatus_LB))){		
					errMsg.append("西安银行处理借据文件时,借据编号为【" + putOutNo_LB + "】银行结清，请核实我们大数是否结清");
				}
				

				// The bank's overdue date, amounts and days overwrite the local values for this
				// loan. Overdue days are bound as the raw string from the file.
				ps1.setString(1, overDate_LB);
				ps1.setDouble(2, overCorp_LB);
				ps1.setDouble(3, overInte_LB);
				ps1.setDouble(4, corpFine_LB);
				ps1.setDouble(5, inteFine_LB);
				ps1.setString(6, overDay_LB);
				ps1.setString(7, putOutNo_LB);
				ps1.execute();
	
			}catch(Exception e){
				// A failing row rolls back the connection and is rethrown, so the loop stops and
				// later rows stay at dealstatus 0 for the next run.
				conn.rollback();
				errMsg.append("西安银行处理借据文件时,借据号'" + putOutNo_LB +"'发生异常,异常错误信息:"+e.getMessage()+"<br>");	
				throw e;
			}
			//更新文件信息表
			String updateStatusSql ="update BANKLOAN_FILE bf set bf.dealstatus='1'  where  bf.putoutno=?   and  bf.batchno=? ";
			// Reached only after the row's update succeeded. Marking by putoutno and batchno also
			// sets dealstatus 1 on any other row that shares both keys.
			PreparedStatement ps2=conn.prepareStatement(updateStatusSql);
			ps2.setString(1, putOutNo_LB);
			ps2.setString(2, batchNo);
			ps2.execute();
			ps2.close();
		}
		ps1.close();
		
		rs.close();
		ps.close();
	}
	
}

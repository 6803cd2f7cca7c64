/*
 * Applies one day's pending repayment records from BANKPAY_FILE for the line passed in as lineID.
 * runOP calls doRePay with an error buffer and mails that buffer as a warning if it has text. For
 * each record, doRePay loads the loan balance, posts the actual amounts through TransRepayLoan for
 * pay type A, and marks the record processed. A row that fails during posting rolls back and
 * rethrows, which ends the loop, so runOP's catch sends the failure mail and closes the task
 * instead.
 */
package com.velvora.app.TimerTaskLuJBankFile;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.app.TimerTask.TimerBankFile;
import com.velvora.app.datax.gci.util.KeyTools;
import com.velvora.app.lending.bizlets.MailSender;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 功能描述：陆金所贷后还款文件处理
 */
public class PayLujLoan extends TimerBankFile {
	private String sBankCodeNo ;
	/**
	 * 一.获取当日待处理的还款文件数据  二.找到对应的借据记录 三.进行还款处理
	 */
	@Override
	public String runOP(Connection conn, String inputdate, String taskName,String lineID,String taskCode,String recordCode,
			String runModule, String runTimes, String email) throws Exception {

		try {
			logger.info("开始陆金所还款文件处理......");
			StringBuffer errors=new StringBuffer();
			sBankCodeNo = lineID;
			doRePay(conn,inputdate,errors);
			// Only reached when doRePay finishes normally; errors collected before a rethrown
			// exception are not mailed here.
			if (errors != null && errors.length()>0) {

				HashMap map = new HashMap();
				map.put("Subject", "【陆金所贷后还款文件预警邮件】");
				map.put("Description", errors.toString());
				map.put("ToAddress", KeyTools.getProperty("EmailSender").trim());
				MailSender mailSender = new MailSender(map);
				mailSender.mailSend();
			}

			logger.info("陆金所还款文件处理结束......");
		} catch (Exception e) {
			try {//发送邮件
				sendMail(inputdate, taskName,e.getMessage(),conn, email);
				conn.rollback();
				endTimeTask(conn,taskCode,recordCode,runModule,runTimes);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} 
		return "";
	}

	/**
	 * @throws Exception 
	 * 
	 * */
	public void doRePay(Connection conn,String inputdate,StringBuffer errors) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String putoutNo = "";
		/*****************还款文件字段属性***********************/
		String tSeqNo="";//序号
		String sTerm="";//还款期次
		String sPaydate="";//还款日期
		String sAcctDate="";//账务日期
		String sActualCorp="";//实还本金
		String sActualInte="";//实还利息
		String sActualCorpFine="";//实还逾期本金
		String sActualInteFine="";//实还逾期利息
		String sPayType="";//还款类型
		String sBatchNo="";//批次号
		
		String sql="select  *  from  BANKPAY_FILE bf where bf.inputdate=?   and bf.lineid=?  and bf.filetype='repay'  and bf.dealstatus='0'";//查询待处理的还款文件数据
		String sql2="select *  from  loan_balance  where  putoutno=?";//查询借据信息 
		ps=conn.prepareStatement(sql);
		ps.setString(1, inputdate);
		ps.setString(2, sBankCodeNo);
		rs=ps.executeQuery();
		while(rs.next()){
			try{
				Object loanBill=null;
			     putoutNo=rs.getString("putoutno");//借据号
				 tSeqNo=rs.getString("applyno");//序号
				 sTerm=rs.getString("sterm");//还款期次  
				 sPaydate=rs.getString("paydate");//还款日期
				 sAcctDate=rs.getString("acctdate");//账务日期
				 // Each planned amount is immediately overwritten by its actual counterpart, so
				 // only actualcorp, actualinte, actualcorpfine and actualintefine reach the
				 // repayment; getDouble turns SQL NULL into 0.0.
				 sActualCorp = rs.getDouble("paycorp")+"";//计划本金
				 sActualCorp = rs.getDouble("actualcorp")+"";//实还本金
				 sActualInte = rs.getDouble("payinte")+"";//计划利息
				 sActualInte = rs.getDouble("actualinte")+"";//实还利息
				 sActualCorpFine = rs.getDouble("paycorpfine")+"";//逾期本金
				 sActualCorpFine = rs.getDouble("actualcorpfine")+"";//实还逾期本金
				 sActualInteFine = rs.getDouble("payintefine")+"";//逾期利息
				 sActualInteFine = rs.getDouble("actualintefine")+"";//实还逾期利息
				 sPayType=rs.getString("paytype");//还款类型
				 sBatchNo = rs.getString("batchno");//批次号
				//查询借据信息
				PreparedStatement ps2=null;
				ps2=conn.prepareStatement(sql2);
				loanBill=null;
				ps2.setString(1, putoutNo);
				ResultSet rs2=ps2.executeQuery();
				// Only the first balance row for the loan number is used.
				if(rs2.next()){
				 loanBill = LoanBalance.getLoanBalance(rs2);//通过rs2获得借据对象
				}
				ps2.close();
				rs2.close();
				// A missing balance skips the row and leaves it pending; a balance with an empty
				// loan number is reported but still posted.
				if(loanBill==null || "".equals(((LoanBalance)loanBill).getPutOutNo())){
					errors.append("陆金所处理还款文件时,借据编号为【"+putoutNo+"】,期次为【"+sTerm+"】找不到对应的借据号,请开发介入查询该生产问题！"+"<br>");
					if(loanBill==null) continue;
				}
				// Other pay types post nothing but are still marked processed below.
				if("A".equals(sPayType)){
					TransRepayLoan trLoan=new TransRepayLoan();
					HashMap map = new HashMap();
					// The fee is fixed at zero; Fout carries the actual overdue principal and Fine
					// the actual overdue interest.
					map.put("Fee", 0.0d);
					map.put("corp", Double.valueOf(sActualCorp).doubleValue());
					map.put("Inte", Double.valueOf(sActualInte).doubleValue());
					map.put("Fout", Double.valueOf(sActualCorpFine).doubleValue());
					map.put("Fine", Double.valueOf(sActualInteFine).doubleValue());
					trLoan.RepayLoanStermMulAcc((LoanBalance)loanBill, map, sAcctDate, sTerm, conn);
					System.out.println("处理【"+putoutNo+"】的本金还款结束.....");
				}
			}
			catch(Exception e){
				conn.rollback();
				errors.append("陆金所处理还款文件时,借据号'"+putoutNo+"'发生异常,异常错误信息:"+e.getMessage()+"<br>");
				throw e;
			}
				// 更新还款文件处理标志
				String sql5="update bankpay_file bf set bf.dealstatus='1'  where  bf.putoutno=?  and bf.paytype=?  and  bf.batchno=? ";
				// Flags every row with this loan number, pay type and batch, whatever its input
				// date or term; a row skipped by continue never reaches here.
				PreparedStatement ps5=conn.prepareStatement(sql5);
				ps5.setString(1,putoutNo);
				ps5.setString(2,sPayType);
				ps5.setString(3,sBatchNo);
				ps5.execute();
				ps5.close();

		}
		ps.close();
		rs.close();
	}

}

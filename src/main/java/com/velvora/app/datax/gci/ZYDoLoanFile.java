/*
 * Reconciles a bank's loan file for the unit's deduction date against this system's loan balances
 * and mails any mismatches. execute runs init and returns 1 on "skip", turns off auto-commit, then
 * calls doUpdateOverLoan. That method reads unprocessed "loan" rows for one fixed line id,
 * compares each with a LoanBalance loaded by putoutno, and appends warnings to the shared
 * StringBuffer. It then marks the row processed. Mail goes to the Address property only when
 * warnings were collected. Status is 1 on success and 2 on any exception.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.entity.LoanBalance;
import com.velvora.app.lending.bizlets.MailSender;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class ZYDoLoanFile extends CommonExecuteUnit{
	/**
	 * The recipient is read once, when the field is initialised, through the unit's getProperty.
	 */
	String Address=getProperty("Address");
	public int execute(){
		
		try {
			//初始化方法
			if(super.init().equalsIgnoreCase("skip")) {
				return 1;
			}
			// With auto-commit off, the per-row status updates stay uncommitted, so the rollback
			// in doUpdateOverLoan can undo the earlier rows of this run.
			connection.setAutoCommit(false);
			
			//借据处理
			StringBuffer ErrorMail=new StringBuffer();		//预警信息
			String inputDate=this.deductDate;
			doUpdateOverLoan(connection,inputDate,ErrorMail);
			// An exception from doUpdateOverLoan jumps straight to the catch block, so the
			// exception text it appended is never mailed.
			if(ErrorMail.length()>0){
				HashMap mesgMap1 = new HashMap();
        		mesgMap1.put("Subject", "【合作方贷后借据文件预警邮件】");
        		mesgMap1.put("Description", ErrorMail.toString());
        		mesgMap1.put("ToAddress", Address);
        		new MailSender(mesgMap1).mailSend();
			}
			this.unitStatus=1;
		} catch (Exception e) {
			// The exception is printed, not rethrown; callers see only status 2.
			this.unitStatus=2;
			e.printStackTrace();
		} finally {
			//释放资源
			clearResource();
		}
		return this.unitStatus;
	}
	
	/**
	 * 中原银行处理借据文件
	 * @param con
	 * @param inputDate
	 * @param messgWrite
	 * @throws Exception
	 */
	public void doUpdateOverLoan(Connection con,String inputDate,StringBuffer messgWrite) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Only rows for this fixed line id are read.
		String lineid="RL20170912000001";
		String putoutno="";
		String outMsg="";
		String msgtypeName="";
		double overBalance = 0d;//中原银行逾期本金
		LoanBalance tLoanBalance = null;//大数借据余额的对象
		String sql="";
		String batchNo ="";//批次号
		String payFlag="";//结清标志
		//先取出dealstatus为0的
		sql = "select  *  from  BANKLOAN_FILE bf where bf.inputdate=?   and bf.lineid=?  and bf.filetype='loan'  and bf.dealstatus='0'";				
		ps = con.prepareStatement(sql);
		ps.setString(1,inputDate );
		ps.setString(2, lineid);
		rs=ps.executeQuery();
		PreparedStatement st=null;
		while(rs.next()){
			try{
				putoutno=rs.getString("putoutno");		
				batchNo=rs.getString("batchno");
				payFlag=rs.getString("payflag");
				overBalance=DataConvert.toDouble(rs.getString("OVERBALANCE"));
				tLoanBalance = new LoanBalance();
				tLoanBalance.SetLoanBalance(putoutno, con);
				// An empty putoutno on the loaded balance means no matching loan. The later checks
				// still run against that object.
				if("".equals(tLoanBalance.getPutOutNo())){
					outMsg="中原银行处理借据文件时,借据编号为【"+putoutno+"】找不到对应的借据号,请开发介入查询该生产问题！<br>";
					messgWrite.append(outMsg);
				}
				// Exact double comparison: the bank's "100.00" converts to 100.0 and matches a
				// normal balance of 100.0, but any tiny difference warns.
				if(overBalance!=tLoanBalance.getNormalBalance()){
					outMsg="中原银行处理借据文件时,借据编号为【"+putoutno+"】正常本金不相等，大数的正常本金='"+tLoanBalance.getNormalBalance()+"'"+" 银行正常本金='"+overBalance;
					messgWrite.append(outMsg);
				}
				// Flag "D" always warns. "B", "A" and "C" warn only while the loan status is "0"
				// or "1".
				if("D".equals(payFlag)){
					outMsg="中原银行处理借据文件时,借据编号为【"+putoutno+"】银行已经代偿结清，请核实我们大数是否做代偿";
					messgWrite.append(outMsg);
				}
				if("B".equals(payFlag)&&(("0".equals(tLoanBalance.getLoanStatus())||"1".equals(tLoanBalance.getLoanStatus())))){
					outMsg="中原银行处理借据文件时,借据编号为【"+putoutno+"】银行已经提前结清，请核实我们大数是否提前结清";
					messgWrite.append(outMsg);
				}
				if(("A".equals(payFlag)||"C".equals(payFlag))&&(("0".equals(tLoanBalance.getLoanStatus())||"1".equals(tLoanBalance.getLoanStatus())))){
					outMsg="中原银行处理借据文件时,借据编号为【"+putoutno+"】银行结清，请核实我们大数是否结清";
					messgWrite.append(outMsg);
				}
			}catch(Exception e){
				// The rollback undoes the uncommitted status updates, and the rethrow ends the
				// whole loop.
				con.rollback();
				messgWrite.append("中原银行处理借据文件时,借据号'"+putoutno+"'发生异常,异常错误信息:"+e.getMessage()+"<br>");
				throw e;
			}
			st=null;
			// The status update runs only after a row's checks finish without an exception. It is
			// keyed by putoutno plus batchno.
			st=con.prepareStatement("update BANKLOAN_FILE bf set bf.dealstatus='1'  where  bf.putoutno=?   and  bf.batchno=? ");
			st.setString(1, putoutno);
			st.setString(2, batchNo);
			st.execute();
			st.close();
		}
		rs.close();
		ps.close();
	}

}

/*
 * Takes a per-loan snapshot into Owner_Loan_History. It first deletes expired rows and any rows
 * already written for today, then inserts the current loan figures. After that, the
 * ConsultBackUpLoanInfoThread workers run to compute the overdue details. The order matters: the
 * delete clears today's rows so a rerun does not duplicate them, and the workers start only after
 * the insert has been committed. A nonzero errorThreadNumber turns into an exception, which mails
 * an alert and returns 2.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.util.DateTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;

public class ConsultBackUpLoanInfo extends CommonExecuteUnit{

	public int execute() {
		try {
			//基础类检查，判断跳批日、节假日、调度清单
			if(super.init().equalsIgnoreCase("skip"))return 1;
			logger.info("天眼宜信备份借据逾期信息开始......");
			//删除备份结果表中的数据
			logger.info("删除备份数据开始......");
			// The property is negated into a day offset. With the default daycount 2, the offset
			// is -2, and the rows dated deductDate-2 and deductDate-1 survive the delete.
			int i=-getProperty("daycount", 2);;//默认保留最近两天的数据
			DeleteBuckUp(i);
			logger.info("删除备份数据结束......");
			//以借据为维度插入表
			logger.info("以借据为维度插入表开始......");
			InsertLoanHistory();
			logger.info("以借据为维度插入表结束......");
		  //多线程计算逾期信息
			calcThreadNum();
			multiThread("com.velvora.app.datax.gci.deductacc.thread.ConsultBackUpLoanInfoThread");
			if(errorThreadNumber>0){//多线程计算过程中存在未知异常
		        throw new Exception("备份数据"+errorThreadNumber+"个线程出现异常，请检查日志！");
		     }
			logger.info("天眼宜信备份借据逾期信息结束......");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			try {
				sendMail(super.deductDate, super.getName()+"【"+super.getDescribe()+"】", e.getMessage());
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			logger.error(e);
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	}

	/**
	 * 功能：删除指定日期之前及当日的备份结果信息
	 * @param day :相对当日的天数偏移
	 */
	public void DeleteBuckUp(int day){
		try {
			// Any failure here is printed and rethrown, so the insert does not run.
			String beginDate=DateTools.getRelativeDate(deductDate, "D", day);
			// Removes rows older than the retention start, and also rows dated deductDate itself.
			// Those are the rows InsertLoanHistory is about to write again.
			PreparedStatement pstmt=connection.prepareStatement("delete  from  Owner_Loan_History  where (inputdate<? or inputdate=?)");
			pstmt.setString(1, beginDate);
			pstmt.setString(2, deductDate);
			pstmt.execute();
			pstmt.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e.getMessage(), e);
		}
		
	}
	
	/**
	 * 功能：以借据为维度将贷款信息批量插入备份表Owner_Loan_History
	 * */
	
	public void InsertLoanHistory() throws SQLException{
		
		int k=0,v=0;
		PreparedStatement newpstmt=connection.prepareStatement(
				" INSERT INTO Owner_Loan_History(CERTID, CUSTOMERNAME, PUTOUTNO, PUTOUTDATE, LOANSTERM, BUSINESSSUM, BUSINESSTYPE, APPROVERESULT, PAYSTATUS, OVERDUEBALANCE, INPUTDATE,MANAGEDLOANBALANCE,OWNERLOANBALANCE,LATOWNERLOANAMT,LATOWNERLOANPMT,UNSETTLEDLOMOB) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
		PreparedStatement pstmt=connection.prepareStatement(
				
			" select ii.certid, ii.certtype, lb.customername, lb.putoutno, lb.putoutdate, lb.loanterm, lb.businesssum, '信用' as BusinessType, '批贷' as ApproveResult,   (case when aa.commonflag=1 then aa.loanstatus else lb.loanstatus end) as loanstatus , (case when aa.commonflag=1 then aa.overduebalance  else lb.overduebalance end) as overduebalance,lb.normalbalance,'' as dd,(select sum(lss.payoverduecorp + lss.payinte + lss.payinnerinte + lss.payoutinte + lss.payamount1)  from loanback_status lss where lss.putoutno = lb.putoutno and lss.sterm = '2') as PayMonSum "
				+ "     from loan_balance lb,ind_info ii,(select lbb.loanstatus,lbb.overduebalance,lbb.contractserialno,commonflag  from   loan_balance  lbb where  lbb.commonflag='1') aa where lb.commonflag is null  and ii.customerid = lb.customerid   and aa.contractserialno(+) = lb.contractserialno "
				+ "  union all "
				+ "  select bd.certid,'',bd.customername,'',bd.putoutdate,0,0,'信用','批贷','',0 as overduebalance,0 as normalbalance,bd.normalbalance as dd ,0 as PayMonSum  from   balance_Data bd ");
		
		ResultSet rs=pstmt.executeQuery();
		while(rs.next()){	
			newpstmt.setString(1, rs.getString("certid"));
			newpstmt.setString(2, rs.getString("customername"));
			newpstmt.setString(3, rs.getString("putoutno"));
			newpstmt.setString(4, rs.getString("putoutdate"));
			newpstmt.setDouble(5,rs.getDouble("loanterm"));
			newpstmt.setString(6, rs.getString("businesssum"));
			newpstmt.setString(7, rs.getString("BusinessType"));
			newpstmt.setString(8, rs.getString("ApproveResult"));
		    newpstmt.setString(9, rs.getString("loanstatus"));
		    newpstmt.setString(10, rs.getString("overduebalance"));
		    // Every row is stamped with deductDate, which is the value DeleteBuckUp's equality
		    // test matches on a rerun.
		    newpstmt.setString(11, deductDate);
		    newpstmt.setDouble(12,DataConvert.toDouble(rs.getString("dd")));
		    // The owner loan balance is the overdue balance plus the normal balance. For example,
		    // 200.0 overdue and 800.0 normal give 1000.0.
		    newpstmt.setDouble(13, rs.getDouble("overduebalance")+rs.getDouble("normalbalance"));
		    newpstmt.setDouble(14,DataConvert.toDouble(rs.getString("businesssum")));
		    newpstmt.setDouble(15,DataConvert.toDouble(rs.getString("PayMonSum")));
		    int months = 0;
		    // The month count is computed only for loan status "0", "1" or "35". Other statuses,
		    // and put-out dates that fail to parse, store 0.
		    if(("0").equals(rs.getString("loanstatus")) || ("1").equals(rs.getString("loanstatus")) || ("35").equals(rs.getString("loanstatus"))){
		    	try {
		        		 months= DateTools.getMonths(rs.getString("putoutdate"), deductDate);		        	
		        	  } catch (ParseException e) {
		        		e.printStackTrace();
		        	}
		        }
		   newpstmt.setDouble(16,months);
		   newpstmt.addBatch();
			  k++;
			  // The batch is flushed once k exceeds 500, that is every 501 rows. The final
			  // executeBatch sends the remainder before the single commit.
			  if(k>500){
				 newpstmt.executeBatch();
				  k=0;
			   }
		 }
		newpstmt.executeBatch();
		connection.commit();
	   
	   rs.close();
	   pstmt.close();
	   newpstmt.close();
	}
}

/*
 * Moves a loan's normal balance into overdue for one bill. It marks the bill, then checks that the
 * bill's amounts match the loan balance and the freshly computed interest. After that it flags the
 * transfer in loanbalance_relative, replaces unpaid scheduled plan rows with one new row, and
 * updates the balance fields. Each changed field is logged to LOAN_CHANGE_LOG. All statements
 * share Sqlca.conn with autocommit off, and the method issues no commit itself. It returns
 * "noBill", "IntrestNotEqual", "CorpNotEqual" or "suc", or on failure rolls back and throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.change.ChangeUnit;
import com.velvora.account.change.LoanChange;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

public class GetInterest extends Bizlet
{
	//建立转逾期表时
	@Override
	public Object run(Transaction Sqlca) throws Exception
	{
		String sPutoutNo = (String)this.getAttribute("putoutno");
		String sBillNo   = (String)this.getAttribute("BillNo");
		String sTerm     = (String)this.getAttribute("Term");
        // 参数转化
        if(sBillNo   == null) sBillNo="";
        if(sPutoutNo == null) sPutoutNo="";
        if(sPutoutNo == null) sPutoutNo="";
        
        // Term is read as an int and becomes the STerm of the new plan row.
        int iTerm=DataConvert.toInt(sTerm);
        String s="";
		LoanBalance lbBNew=new LoanBalance();	//借款余额对象
		LoanBackStatus lbsNew=new LoanBackStatus();	//借款还款计划对象
		    
		//开始处理
		Sqlca.conn.setAutoCommit(false);//使用手动提交方式提交事物		
		//打开还款记录表	
		lbsNew.OpenInsertLoanBackStatus(Sqlca.conn);
		//取借款余额		
		lbBNew.SetLoanBalance(sPutoutNo, Sqlca.conn);
		// The balance is loaded by putout number before its update statement and rate-change data
		// are prepared on the same connection. The setters called later are applied through
		// UpdateLoanBalance and executeBatch at the end.
		lbBNew.OpenUpdateLoanBalance(Sqlca.conn);
		lbBNew.initLoanRateAlter(Sqlca.conn);
		// The return value is discarded; the status is read again through getLoanStatus in the
		// interest check below.
		lbBNew.getLoanStatus();
		//取当前营业日期							
		String sBusinessDate=SystemConfig.getBusinessDate(Sqlca.conn);	
		    
		//准备借款余额变动记录的处理						
		PreparedStatement LCL_ps = null;
		String Insert_LCL_Sql = " insert into LOAN_CHANGE_LOG "
								+" (CHANGESERIALNO,CHANGETYPE,COLNAME,OBJECTTYPE,OBJECTNO, "
								+" CHANGEDATE,STATUS,OLDVALUE,NEWVALUE) "
								+" values(?,?,?,?,?, ?,?,?,?) "; 
		// The log insert is prepared once and reused by insertLCL for all eight change rows.
		LCL_ps = Sqlca.conn.prepareStatement(Insert_LCL_Sql);
		
		//更新单据表
		String updateSql=" update Back_Bill set BillStatus = '1' where billno = ? and putoutno = ?";
		PreparedStatement update = null;
		update = Sqlca.conn.prepareStatement(updateSql);
		update.setString(1, sBillNo);
		update.setString(2, sPutoutNo);
		// This runs before any of the checks below, inside the same open transaction.
		update.executeUpdate();
		
		// The bill is read back to get the amounts it expects to be paid; quotes are doubled for
		// the SQL literal.
		s=" select * from Back_Bill where billno='"+sBillNo.replace("'", "''")+"' and putoutno = '"+sPutoutNo.replace("'", "''")+"'";
		double dPayOverdueCorp=0.0;//应还未还逾期本金
		double dPayInnerInte=0.0;//应还不收利息
		double dPayOutInte=0.0;//应还表外利息
		
		//从单据表中获取应还未还逾期本金与利息
		ASResultSet bArs=Sqlca.getASResultSet(s);
		
        // Only the first matching bill row is read. A missing bill returns before any balance
        // field is changed.
        if(bArs.next()){
        	dPayOverdueCorp=bArs.getDouble("PayOverdueCorp");
			dPayInnerInte=bArs.getDouble("PayInnerInte");
			dPayOutInte=bArs.getDouble("PayOutInte");
        }else{
        	return "noBill";
        }
        bArs.getStatement().close();

		
        //判断单据表中的利息是否与实际利息一致
		double dInterest=0.0;
		// For statuses "4" and "5" no interest is computed. dInterest stays 0.0, and that zero is
		// later stored as GetInteBase and added to PayInte.
		if(!"4".equals(lbBNew.getLoanStatus()) && !"5".equals(lbBNew.getLoanStatus())) { 				
			dInterest=CalInterest.getInterest(lbBNew, "0",
				lbBNew.getNormalBalance(),  sBusinessDate);
		
			// The bill's inner plus outer interest, rounded to 2 decimals, must equal the computed
			// value exactly.
			if(NumberTools.round(dPayInnerInte+dPayOutInte,2)!=dInterest){
				// Example: inner 10.004 and outer 5.00 round to 15.0. That passes only if
				// dInterest is exactly 15.0; any other value returns here.
				return "IntrestNotEqual";
			}
	  	}
			
		// The principal is compared with exact double equality and no rounding. The bill's overdue
		// principal must equal the current normal balance.
		if(dPayOverdueCorp!=lbBNew.getNormalBalance()){
			return "CorpNotEqual";
		}
		
		//更新关联表
		s="update loanbalance_relative"
			+" set isTransfer = '1',GetInteBase=?,toOverdueCorp=?,TransFerFlag='0' where putoutno =? ";
		
		// The normal balance stored here is the pre-transfer amount; it is read before being
		// zeroed further down.
		PreparedStatement updateRelative=Sqlca.conn.prepareStatement(s);
		updateRelative.setDouble(1, dInterest);
		updateRelative.setDouble(2, lbBNew.getNormalBalance());
		updateRelative.setString(3, sPutoutNo);
		//执行更新
		updateRelative.executeUpdate();
			
		//存储修改前的值，用于记录变动
		double dOldPayInnerInte = lbBNew.getPayInnerInte();
		// These snapshots are taken before any setter runs; insertLCL pairs them with the new
		// values.
		double dOldPayOutInte = lbBNew.getPayOutInte();
		
		//存储修改前逾期总额
		double dOldOverDueBalance = lbBNew.getOverDueBalance();	
		
		double dOldNormalBalance = lbBNew.getNormalBalance();//存储原正常余额
		String dOldLastInteDate = lbBNew.getLastInteDate();//存储上一结息日
		String dOldNextPayDate = lbBNew.getNextPayDate();//存储下一还款日
		int dOldSTerm = lbBNew.getSTerm();//原当前期次
		int dOldSCTerm = lbBNew.getSCTerm();//原当前下一期次
		try
		{
			/*
			*借款余额信息更改的处理
			*/	
			lbBNew.setPayInte(lbBNew.getPayInte()+dInterest);
			//处理还款计划			

			lbsNew.setPutOutNo(lbBNew.getPutOutNo());//借据流水号
			lbsNew.setCurrency(lbBNew.getCurrency());//币种
			lbsNew.setSTerm(iTerm);//还款期数
			lbsNew.setAheadNum(0);//提前期数
			lbsNew.setPayDate(sBusinessDate);//计划还款日
			lbsNew.setAccDate(sBusinessDate);//会计日期					
			lbsNew.setPayOffFlag("0");//借据是否结清
			lbsNew.setGracePeriod(0);//宽限期天数	
			lbsNew.setOrgid(lbBNew.getOrgID());
			lbsNew.setFineBaseDate(sBusinessDate);//计罚息截止日             
			// The whole normal balance becomes this row's overdue principal. It is read before the
			// balance is set to zero.
			lbsNew.setPayOverdueCorp(lbBNew.getNormalBalance());//PayOverdueCorp
			lbsNew.setPayInte(dInterest);
			//在插入新的还款计划前先删除未还款的非提前还款计划记录
			DeleteLoanBackStatusNotAhead(sPutoutNo, SystemConfig.getBusinessDate(),
				Sqlca.conn);
			
			lbsNew.InsertLoanBackStatus();//保存新的还款计划
			
			// The overdue balance must be updated before the normal balance is zeroed, since it
			// reads the normal balance. Example: overdue 1,000.00 plus normal 5,000.00 gives
			// overdue 6,000.00 and then normal 0.00.
			lbBNew.setOverDueBalance(NumberTools.round(lbBNew.getOverDueBalance() + lbBNew.getNormalBalance(),2));//更新逾期总额
			lbBNew.setNormalBalance(NumberTools.round(0.00,2));//更新正常余额
			lbBNew.setLastInteDate(sBusinessDate);
			//更新期次
			lbBNew.setSTerm(lbBNew.getSTerm()+1);
			// Both term counters advance by one; their old values were saved above for the change
			// log.
			lbBNew.setSCTerm(lbBNew.getSCTerm()+1);
			
			//记录借款余额的变动						
			insertLCL(dOldPayInnerInte, dOldPayOutInte, dOldOverDueBalance,dOldNormalBalance,  dOldLastInteDate,dOldNextPayDate, dOldSTerm, dOldSCTerm, sBusinessDate,lbBNew, LCL_ps, Sqlca.conn);
			
			// The log rows have already been inserted by this point. The balance update and both
			// batches follow in the same transaction.
			lbBNew.UpdateLoanBalance();
			
			lbsNew.executeBatch();
			lbBNew.executeBatch();		
		}
		catch(Exception e){
			// The rollback undoes everything on the connection, including the bill and relative
			// updates executed before the try. A generic exception is then thrown, so callers see
			// no return value on this path, and the original exception is only printed.
			e.printStackTrace();
			Sqlca.conn.rollback();	//出现异常时，回滚所有数据操作	
			s = "fail";
			throw new Exception("更新出错，数据回滚");
		}finally
		{
			// The three prepared statements are closed on both the success and the exception path
			// out of the try.
			if(updateRelative!=null)
				updateRelative.close();
			if(update!=null)
				update.close();
			if(LCL_ps!=null)
				LCL_ps.close();
		}
		return "suc";
	}
	
	//删除借据未还款的非提前还款计划
	private void DeleteLoanBackStatusNotAhead(String sPutOutNo,
			String sBusinessDate,Connection conn) throws SQLException
	{
		// The delete removes this loan's plan rows that are due after the given date, not paid
		// off, and have aheadnum 0. It also requires the six actual-paid amounts to sum to zero or
		// less, so rows with any collection are kept.
		PreparedStatement ps = conn.prepareStatement("delete from loanback_status where "
				+ "putoutno=?   and paydate>?"
				+ " and payoffflag='0' and "
				+ " aheadnum=0 and  "
				+ " actualoverduecorp+actualinte+actualinnerinte+actualoutinte+actualinnerintefine+actualoutintefine<=0 ");
		ps.setString(1, sPutOutNo);
		ps.setString(2, sBusinessDate);
		ps.execute();
		ps.close();
	}
	
	//记录借款余额的变动
	private void insertLCL(double dOldPayInnerInte, double dOldPayOutInte, 
			double dOldOverDueBalance, double dOldNormalBalance, String dOldLastInteDate, String dOldNextPayDate,int dOldSTerm, int dOldSCTerm, String sBusinessDate, LoanBalance lbBNew, PreparedStatement LCL_ps, Connection conn)
			throws Exception {
		LoanChange lc = new LoanChange();
		
		// New values are rounded to 2 decimals, while the old values go into the log exactly as
		// they were captured.
		double dNewPayInnerInte 	= NumberTools.round(lbBNew.getPayInnerInte(),2);		//不收利息累计
		double dNewPayOutInte 		= NumberTools.round(lbBNew.getPayOutInte(),2);
		double dNewOverDueBalance	= NumberTools.round(lbBNew.getOverDueBalance(),2);
		double dNewNormalBalance	= NumberTools.round(lbBNew.getNormalBalance(),2);
												
		
		ChangeUnit cu0 = new ChangeUnit("PayInnerInte", "Double", 
				DataConvert.toString(dOldPayInnerInte), DataConvert.toString(dNewPayInnerInte), "Loan_Balance");
		ChangeUnit cu1 = new ChangeUnit("PayOutInte", "Double", 
				DataConvert.toString(dOldPayOutInte), DataConvert.toString(dNewPayOutInte), "Loan_Balance");
		ChangeUnit cu2 = new ChangeUnit("OverDueBalance", "Double", 
				DataConvert.toString(dOldOverDueBalance), DataConvert.toString(dNewOverDueBalance), "Loan_Balance");
		ChangeUnit cu3 = new ChangeUnit("NormalBalance", "Double", 
				DataConvert.toString(dOldNormalBalance), DataConvert.toString(dNewNormalBalance), "Loan_Balance");
		ChangeUnit cu4 = new ChangeUnit("LastInteDay", "String", 
				dOldLastInteDate, lbBNew.getLastInteDate(), "Loan_Balance");
		ChangeUnit cu5 = new ChangeUnit("NextPayDate", "String", 
				dOldNextPayDate, lbBNew.getNextPayDate(), "Loan_Balance");
		
		ChangeUnit cu6 = new ChangeUnit("STerm", "Integer", 
				String.valueOf(dOldSTerm), String.valueOf(lbBNew.getSTerm()), "Loan_Balance");
		ChangeUnit cu7 = new ChangeUnit("SCTerm", "Integer", 
				String.valueOf(dOldSCTerm), String.valueOf(lbBNew.getSCTerm()), "Loan_Balance");

		
		
		
		lc.outputParameters.put("0", cu0);  
		lc.outputParameters.put("1", cu1);   
		lc.outputParameters.put("2", cu2);   
		lc.outputParameters.put("3", cu3);   
		lc.outputParameters.put("4", cu4);
		lc.outputParameters.put("5", cu5);
		lc.outputParameters.put("6", cu6);
		lc.outputParameters.put("7", cu7);
		
		// One serial number is shared by all eight rows, so they form a single change record.
		String sSerialNo = DBFunction.getSerialNo("LOAN_CHANGE", "CHANGESERIALNO", "yyyyMMdd", "000000", new Date(),
				"RL", conn);

		// Keys "0" to "7" are read in order, each written with change type "ZZYQ" and status "2".
		// Each row is executed immediately rather than batched.
		for (int i = 0; i < 8; i++) {
			String key = String.valueOf(i);
			LCL_ps.setString(1, sSerialNo);
			LCL_ps.setString(2, "ZZYQ");
			LCL_ps.setString(3, (lc.outputParameters.get(key))
					.getColName());
			LCL_ps.setString(4, (lc.outputParameters.get(key))
					.getColUpdateTable());
			LCL_ps.setString(5, lbBNew.getPutOutNo());
			LCL_ps.setString(6, sBusinessDate);
			LCL_ps.setString(7, "2");
			LCL_ps.setString(8, (lc.outputParameters.get(key))
					.getColOldValue());
			LCL_ps.setString(9, (lc.outputParameters.get(key))
					.getColNewValue());
			LCL_ps.execute();
		}
	}

	

}

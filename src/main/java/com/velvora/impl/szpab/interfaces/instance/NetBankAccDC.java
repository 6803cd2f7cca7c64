/*
 * Records a prepayment request against a loan balance and posts its accounting. netBankRun writes
 * a group of Loan_Change rows, one per attribute, all sharing the relativeSerialNo it returns.
 * HandAheadWrite later reads those rows back by that number (ChangeType '100', ObjectType
 * 'LoanBalance'), loads them into the LoanBalance and runs the CDTQHK write-account scheduler, so
 * netBankRun has to run first. The two logic-check methods run the PayAheadApply and PayAheadAcc
 * checks, and getDC works out the settlement fee still unsettled on a contract.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.app.logicCheck.ASCheck;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;

public class NetBankAccDC {
	

		/**
		 * 功能描述：在Loan_Change表生成记录
		 * 返回参数：relativeSerialNo
		 */
		     public String netBankRun(String objectNo,String aheadCorp,String corpType,
				String aheadTerm ,String poundage,String changeType,Connection conn) throws Exception{

			   // Three separate serial numbers are drawn. changeSerialNo keys every row,
			   // relativeSerialNo groups the rows and is returned to the caller, and changeNo
			   // becomes the value of the BillNo attribute.
			   String changeSerialNo = DBFunction.getSerialNo("LOAN_CHANGE", "CHANGESERIALNO",null);
			   String relativeSerialNo = DBFunction.getSerialNo("LOAN_CHANGEAPPLY", "CHANGESERIALNO",null);
			   String changeNo = DBFunction.getSerialNo("BACK_BILL", "BILLNO",null);

			   ///////////////write into Loan_Change
			   String sql = " insert into Loan_Change(ChangeSerialNo,RelativeSerialNo,ObjectType,ObjectNo,ChangeType,ChangeDate,Status,ColName,NewValue) "+
			                " values('"+StringEscapeUtils.escapeSql(changeSerialNo)+"','"+StringEscapeUtils.escapeSql(relativeSerialNo)+"'"+
					        ",'LoanBalance','"+StringEscapeUtils.escapeSql(objectNo)+"','100','"+StringEscapeUtils.escapeSql(changeType)+"','1',?,?) ";


				// One prepared statement is reused and only ColName and NewValue are bound, so six
				// rows are inserted with identical key columns and different attribute name/value
				// pairs. The fixed '10' for BillKind marks net-bank repayment.
				PreparedStatement stmt = conn.prepareStatement(sql);
				stmt.setString(1,"BillKind");
				stmt.setString(2,"10");//网银还款
				stmt.execute();

				stmt.setString(1,"CorpType");
				stmt.setString(2,corpType);
				stmt.execute();

				stmt.setString(1,"AheadCorp");
				stmt.setString(2,aheadCorp);
				stmt.execute();

				stmt.setString(1,"AheadTerm");
				stmt.setString(2,aheadTerm);
				stmt.execute();

				stmt.setString(1,"Poundage");
				stmt.setString(2,poundage);
				stmt.execute();

				stmt.setString(1,"BillNo");
				stmt.setString(2,changeNo);
				stmt.execute();

				stmt.close();

				// No commit is issued here, so committing is left to whoever owns conn.
				return relativeSerialNo;
		}

		
		/***
		 * 提前还款申请逻辑检查
		 * @param relativeSerialNo
		 * @param transaction
		 * @return
		 * @throws Exception
		 */
		public ArrayList<String> AheadLogicApplyCheck(String relativeSerialNo,Transaction transaction) throws Exception{		

			// The check framework expects the check name as the first element and the serial
			// number as the second. The RESULT entry of the map it returns is passed back
			// unchanged.
			ArrayList<String> list = new ArrayList<String>();
			list.add("PayAheadApply");
			list.add(relativeSerialNo);
			
			//提前还款申请境内logic_check
			return ASCheck.getILogicCheck("PayAheadApply").getLogicHashMap(list, transaction).get("RESULT");
		}
		
		
		/***
		 * 提前还款扣款逻辑检查
		 * @param serialNo
		 * @return
		 * @throws Exception 
		 */

		public ArrayList<String> AheadLogicCheck(String serialNo,Transaction transaction) throws Exception{
			
			// Same shape as AheadLogicApplyCheck, but it runs the PayAheadAcc check for the
			// accounting stage.
			ArrayList<String> list = new ArrayList<String>();
			list.add("PayAheadAcc");
			list.add(serialNo);
			
			//提前还款账务logic_check
			return ASCheck.getILogicCheck("PayAheadAcc").getLogicHashMap(list, transaction).get("RESULT");
		}
		
		
		/***
		 * 提前还款账务登记
		 * @param relativeSerialNo
		 * @param changeNo
		 * @param loanBalance
		 * @throws Exception 
		 */
		public CompositeData HandAheadWrite(String relativeSerialNo,String changeNo,LoanBalance loanBalance, Connection conn) throws Exception{
			
			// Selects the rows that netBankRun wrote under this relativeSerialNo.
			String sql = " select * from loan_Change where RelativeSerialNo = '"+StringEscapeUtils.escapeSql(relativeSerialNo)+"' and ChangeType='100' and ObjectType='LoanBalance' ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			
			// LoanBalance fills its prepayment fields from the result set. The statement is closed
			// only after this, because closing the statement also closes rs.
			loanBalance.getAheadField(loanBalance.initLoanChange(rs), loanBalance);

			ps.close();
			// The transaction serial ties together the map's BILLNO value, the BackBill object
			// type, the CDTQHK transaction code and the caller's changeNo. It is stored back on
			// loanBalance before posting.
			String transSerialNo = DBTransSerialNo.getTransRelative(loanBalance.getAheadPayHashMap().get("BILLNO"), "BackBill", "CDTQHK", changeNo, loanBalance.getOrgID(), loanBalance.getBankFlag());
			
			loanBalance.setTransSerialNo(transSerialNo);

			//提前还款账务登记器
			IWriteAccount iWriteAccount = TransactionScheduale.getIWriteAccount("CDTQHK");
			// The order matters: the scheduler is run first, then entry data is prepared from
			// loanBalance, then the entries are posted at once. The CompositeData returned is the
			// posting result.
			iWriteAccount.HandTransScheduler(loanBalance,conn);
			iWriteAccount.ReadyEntryData(loanBalance);
			return iWriteAccount.EntryImmediately(transSerialNo,loanBalance.getOrgID(),loanBalance.getUserID());

		}
		
		/**
		 * Reads the contract's total settlement fee and the amount already settled, both keyed by
		 * the contract serial number. A missing contract row or a missing fee total counts as 0,
		 * because the variables start at 0.0 and getDouble turns SQL NULL into 0.
		 */
		public double getDC(LoanBalance loanBalance, Transaction transaction) throws Exception{
			Connection conn = transaction.conn;
			double baseAccBalance = 0.0;
			double baseChargeBalance = 0.0;
			double balance = 0.0;
			PreparedStatement psa = conn.prepareStatement(" select AccountExpenses from BUSINESS_CONTRACT where SerialNo = ? ");// 基于合同查询该合同下总的结算费

				psa.setString(1, loanBalance.getContractSerialNo());
			ResultSet rsa = psa.executeQuery();
			if (rsa.next()) {
				baseAccBalance = rsa.getDouble(1);
			}
			rsa.close();
			psa.close();

			PreparedStatement psb = conn.prepareStatement(" select sum(actualMoney) from FARE_DETAIL where putoutno = ? ");// 查询已结算金额
			psb.setString(1, loanBalance.getContractSerialNo());
				ResultSet rsb = psb.executeQuery();
				if (rsb.next()) {
					baseChargeBalance = rsb.getDouble(1);
			}
			rsb.close();
			psb.close();

			// For example, an AccountExpenses of 500.0 with settled fees of 320.0 returns 180.0.
			balance = baseAccBalance-baseChargeBalance;
			return balance;
		}
}

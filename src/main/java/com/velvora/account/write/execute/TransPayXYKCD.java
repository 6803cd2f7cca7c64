/*
 * Posts a credit card advance repayment. ReadyEntryData writes one debit/credit pair to
 * ENTRY_ARRAY_400, moving the summed actual repayment from an org-level customer account to the
 * advance account. HandTransScheduler runs the scheduler for code 2001 and stamps the bill with
 * the transaction serial number. Each run first deletes the rows already stored for that serial
 * number, and the instance counter s numbers the rows and is then written back as Entry_Num.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 *信用卡垫款
 */
public class TransPayXYKCD extends WriteAccount{
	
	/**
	 * s counts the rows batched by setPS and gives each row its Entry_Serial_No.
	 */
	private int s = 0,sIcsNum=0;//入账分录的笔数、对应双结算账单笔数

	
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		

		BackBill object=(BackBill) obj;
		Transaction sqlca=StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sTranSerialNum = object.getTransSerialNo();
		PreparedStatement paSetAccount;

		try {

			// Both account numbers are org-level lookups by org ID, subject code, currency and
			// type code.
			String sAccountDate = SystemConfig.getBusinessDate(conn);
			String sCurr = object.getCurrency();
			String sCratAccNo = "";
			
			//客户还款帐户
			String customerAccNO = "";

			//恢复表内垫款账号
			String deAccNo="";
			
			//机构号
			sCratAccNo = object.getOrgID();
			
			//客户表内垫款账号
			deAccNo =  OrgInfoConfig.getAccountNo(sCratAccNo, "4040203", object.getCurrency(), "10");
			
			//客户存款帐号
			customerAccNO =  OrgInfoConfig.getCreditAccNo(sCratAccNo, "4080501", sCurr, "60");
			

			//先删除本交易以前的现存数据
			String sSQL = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			paSetAccount = conn.prepareStatement(sSQL);
			paSetAccount.setString(1, sTranSerialNum);
			paSetAccount.execute();
			paSetAccount.close();


			//准备分录生成需要的数据
			sSQL = "insert into ENTRY_ARRAY_400(  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
				+"Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag)  "+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// This insert has 13 columns and no Tran_Type_Sdb, unlike the trust-loan entries.
			paSetAccount = conn.prepareStatement(sSQL);
			
			// s is reset before batching, so numbering starts at 1 even if an earlier call stopped
			// before its own reset.
			s=0;
			// The amount is the actual overdue principal plus five interest and fine amounts.
			// There is no positive check, so a total of 0 still batches two rows of amount 0.
			double trAmount = object.getActualOverdueCorp() + object.getActualInte()
				+ object.getActualInnerInte()
				+ object.getActualOutInte()
				+ object.getActualInnerInteFine()
				+ object.getActualOutInteFine();
			
				//信用卡还款，客户账户一方
				setPS(paSetAccount,sTranSerialNum,sAccountDate,sCurr, "D","B",customerAccNO,trAmount,"还款","RCPM03");
				//信用卡还款，恢复表垫款账户一方
				setPS(paSetAccount,sTranSerialNum,sAccountDate,sCurr,"C","B",deAccNo,trAmount,"还款","RCPM03");
	
			paSetAccount.executeBatch();
			paSetAccount.close();


			//更新分录的笔数、对应双结算账单笔数
			sSQL = " update ENTRY_ARRAY_400 set "
				+ " Entry_Num = '" + s + "',"
				+ "Entry_Num_Ics='" + sIcsNum + "'" 
				+ " where seq_no = ? ";
			// After the pair is batched, s is 2, so both rows get Entry_Num "2".
			paSetAccount = conn.prepareStatement(sSQL);
			paSetAccount.setString(1, sTranSerialNum);
			paSetAccount.execute();
			paSetAccount.close();
			s=0;
			conn.commit();
			sqlca.disConnect();
		} catch (Exception ex) {
			sqlca.disConnect();
			throw ex;
		}

	
	}
	


	/**
	 * <pre>
	 * 向分录表中插入一笔数据
	 * </pre>
	 * 
	 * @param paSetAccount
	 *            PreparedStatement
	 * @param transno
	 *            String
	 * @param acctDate
	 *            String
	 * @param paramCurr
	 *            String
	 * @param paramDrCrFlag
	 *            String
	 * @param paramRedFlag
	 *            String
	 * @param paramAcctNo
	 *            String
	 * @param paramTranAmt
	 *            double
	 * @param paramRemark1
	 *            String
	 * @param paramRemark2
	 *            String
	 * @throws Exception
	 */
	private void setPS(PreparedStatement paSetAccount,String transno,String acctDate,String paramCurr,
			String paramDrCrFlag,String paramRedFlag,String paramAcctNo,double paramTranAmt,String paramRemark1,String paramRemark2) throws Exception {

		s++;

		paSetAccount.setString(1,transno); // 交易序号
		// tran_type is fixed at "1" and Entry_Num is left empty until the count update fills it
		// in.
		paSetAccount.setString(2,"1"); // 交易代码
		paSetAccount.setString(3,acctDate); // 交易日期
		paSetAccount.setString(4,paramCurr); // 币种
		paSetAccount.setString(5,paramDrCrFlag); // 借贷标志
		paSetAccount.setString(6,paramRedFlag); // 红蓝标志
		paSetAccount.setString(7,paramAcctNo); // 帐号
		paSetAccount.setDouble(8,paramTranAmt);
		paSetAccount.setString(9,paramRemark1); // 摘要
		paSetAccount.setString(10,paramRemark2); // 摘要2
		paSetAccount.setString(11,"");// 分录笔数
		
		// 分录序号
		paSetAccount.setInt(12,s); 
		paSetAccount.setString(13,"PAB");
		paSetAccount.addBatch();
	}
	
	

	@Override
	public void HandTransScheduler(LoanObject obj,Connection conn2) throws Exception {
		// Callers must pass a BackBill, because any other LoanObject makes this cast throw
		// ClassCastException.
		BackBill object=(BackBill) obj;
		TransScheduler transScheduler = new TransScheduler(conn2);
		// The scheduler and the serial-number update both use the caller's connection. This method
		// does not commit, so committing is left to the caller.
		transScheduler.HandTransScheduler("2001", object.getBillNo(), object.getAccDate());
		
		//更新流水号
		String sql = "update Back_Bill set SerialNo=? "
		+ "where BillNo=? ";
		PreparedStatement paSetAccount;
		paSetAccount = conn2.prepareStatement(sql);
		paSetAccount.setString(1, object.getTransSerialNo());
		paSetAccount.setString(2, object.getBillNo());
		paSetAccount.execute();
		paSetAccount.close();

	}

}

/*
 * Books a housing-fund entrusted claim transfer. GetTransDeposit creates a new LoanBalance with a
 * fresh putout number and the transfer amount as its normal balance, then calls
 * HandTransScheduler, ReadyEntryData and EntryImmediately on the writer registered for "GJJQYCZ".
 * In this class, HandTransScheduler adds a credit and a debit row to ledger_general and
 * ledger_detail on the caller's connection; ReadyEntryData writes two negative, red-flagged
 * ENTRY_ARRAY_400 rows on a connection from StringTools and commits it. The sPutoutNo field links
 * the putout number to every ledger row.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransGJJQYCZ extends WriteAccount{
	CompositeData compositeData = null;
	private int iSerialNo=0;
	/**
	 * Set by GetTransDeposit and again by HandTransScheduler from the loan; setLG and setDT read
	 * it as PutOutNo.
	 */
	private String sPutoutNo="";
	private String lgSerialNo="";
	/**
	 * Overwritten for each detail row with a new ledger_detail serial.
	 */
	private String sBillNo="";
	
	
	private int sIcsNum = 0;//记账套数量
	/**
	 * Advances once for each HandTransScheduler call on this instance, so sort IDs run 0,1 on the
	 * first call and 2,3 on the second.
	 */
	private int entryIndex = 0;
    
	@Override
	public void HandTransScheduler(LoanObject _LoanObject,Connection otherConn) throws Exception{
		
		LoanBalance lb = (LoanBalance) _LoanObject;
		sPutoutNo = lb.getPutOutNo();
		
		String lgSql = "insert into ledger_general(PutOutNo,SubjectNo,OrgID,Currency,CreditBalance,DebitBalance, AccountNo,SerialNo,Direction,SubjectName) values(?,?,?,?,?,?,?,?,?,?)";
		String dtSql = "insert into ledger_detail (PUTOUTNO, BILLNO, TRANSID, SORTID, OCCURTIME, OCCURDATE, CURRENCY, SUBJECTNO, CREDITAMT, DEBITAMT, HANDSTATUS, ORGID, SERIALNO)"
					+ "values (?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?,?)";
		
		PreparedStatement psLg = otherConn.prepareStatement(lgSql);
		PreparedStatement psDt = otherConn.prepareStatement(dtSql);
		
		// Subject 4031503 is credited and 1250301 debited with the same normal balance, so the two
		// general-ledger rows balance.
		setLG(psLg, "4031503", lb.getOrgID(), lb.getCurrency(), lb.getNormalBalance(), 0D, "403", "C", "零售信贷-ICS系统间往来", entryIndex*2);
		setLG(psLg, "1250301", lb.getOrgID(), lb.getCurrency(), 0D, lb.getNormalBalance(), "133", "D", "公积金委托贷款个贷系统专用", entryIndex*2 + 1);

		// The amounts are passed as (credit 0, debit balance), and setDT binds them to the
		// opposite columns. As a result, 4031503 gets CREDITAMT equal to the balance, which
		// matches its "C" ledger row.
		setDT(psDt, String.valueOf(entryIndex*2), "", SystemConfig.getBusinessDate(otherConn), lb.getCurrency(), "4031503", 0D, lb.getNormalBalance(), lb.getOrgID());
		setDT(psDt, String.valueOf(entryIndex*2+1), "", SystemConfig.getBusinessDate(otherConn), lb.getCurrency(), "1250301", lb.getNormalBalance(), 0D, lb.getOrgID());
		entryIndex++;
		// The batches run on the caller's connection, and nothing is committed here.
		psLg.executeBatch();
		psDt.executeBatch();
		
	}
	
	public CompositeData GetTransDeposit(String sOrgId,String sCurrency,double dCreditLimit,String sDeDuctAccNo,String sOperateUserID,Transaction Sqlca) throws Exception{
		String sOccurDate = SystemConfig.getBusinessDate(Sqlca.conn);	    
		LoanBalance lb=null;
		lb = new LoanBalance();
		// A new putout serial is drawn for each transfer, so every call books against a loan
		// record that did not exist before.
		sPutoutNo = DBFunction.getSerialNo("Business_Putout", "serialno", "GJJBZ", null);
		System.out.println("sPutoutNo:"+sPutoutNo);
	
	    lb.setPutOutNo(sPutoutNo);
	    lb.setCurrency(sCurrency);
	    lb.setNormalBalance(dCreditLimit);//转让金额
	    lb.setDeDuctAccNo(sDeDuctAccNo);
	    
	    lb.setOrgID(sOrgId);
	    String sTransSerialNo = DBTransSerialNo.getTransRelative(lb.getPutOutNo(), "GJJQYCZ", "CZGJJ", sOccurDate, sOperateUserID, "SDB");
		lb.setTransSerialNo(sTransSerialNo);					
		
		IWriteAccount _iWriteAct = TransactionScheduale.getIWriteAccount("GJJQYCZ");
		_iWriteAct.HandTransScheduler(lb,Sqlca.conn);
		_iWriteAct.ReadyEntryData(lb);
		compositeData = _iWriteAct.EntryImmediately(sTransSerialNo, sOrgId, sOperateUserID);
		
		return compositeData;
	}
	
	/*债权转让-重新录入账套  公积金委托债权转让出账交易*/
	@Override
	public void ReadyEntryData(LoanObject _LoanObject) throws Exception {

		LoanBalance lb=(LoanBalance)_LoanObject;
		Connection conn = StringTools.getSqlca().conn;
		
		String sOccurDate = SystemConfig.getBusinessDate(conn);
		
		// The amount comes from the normal balance, which GetTransDeposit set to the transfer
		// amount.
		double sAccountingAmt = lb.getNormalBalance();

		String transNo = lb.getTransSerialNo();
		System.out.println("---------------transNo:"+transNo);
		
		try {
			String outputAccoutNo = lb.getDeDuctAccNo();
			String outputAcctNo = OrgInfoConfig.getAccountNo(lb.getOrgID(), "0000011", lb.getCurrency(), "11");

			PreparedStatement ps;
			// Rows for this serial are deleted first so a rerun replaces rather than adds entries.
			ps = conn
			.prepareStatement(new StringBuilder()
					.append(" delete from ").append("ENTRY_ARRAY_400")
					.append(" where seq_no = ? ")
					.toString());
			ps.setString(1, transNo);
			ps.execute();
			ps.close();
			
			ps = conn
					.prepareStatement(" insert into "
							+ "ENTRY_ARRAY_400"
							+ "( "
							+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
							+ "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag) "
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Example: a transfer of 5,000.00 gives a credit row to the organisation account for
			// "0000011" and a debit row to the deduct account, both -5,000.00 with Red_Flag "R",
			// numbered 1 and 2.
			sIcsNum = 0;
			setIcsPS(ps,transNo, sOccurDate, lb.getCurrency(),
					"C","R", outputAcctNo,
					-sAccountingAmt, "冲账", "", "4", "", "");//冲账
			setIcsPS(ps,transNo, sOccurDate, lb.getCurrency(),
					"D", "R", outputAccoutNo,
					-sAccountingAmt, "冲账", "", "4", "","");
			
			ps.executeBatch();
			ps.close();// 批量执行实例后记得Close
			// After the batch, sIcsNum is 2, and that value is written into Entry_Num of both
			// rows.
			ps = conn.prepareStatement(new StringBuilder()
					.append(" update ").append("ENTRY_ARRAY_400")
					.append(" set Entry_Num = '").append(sIcsNum).append("'")
					.append(" where seq_no = ? ")
					.toString());
			ps.setString(1, transNo);
			ps.execute();
			ps.close();
			
			sIcsNum = 0;
			// Commits the connection obtained from StringTools; unlike the repayment writer, this
			// method does not disconnect it, either on success or when an exception is rethrown.
			conn.commit();

			
		} catch (Exception e) {
			throw e;
		}
		
	}

	/**
	 * value2 becomes tran_type, value1 Tran_Type_Sdb and value3 KH; BankFlag is "SDB", and the
	 * incremented sIcsNum is the Entry_Serial_No.
	 */
	private void setIcsPS(PreparedStatement ps1, String businessSerialNo, String transDate,
			String transCurrency, String transFlag, String redFlag,
			String cardOrAccountNo, double transAmount, String remark1,
			String remark2, String value1, String value2,String value3) throws Exception {
		sIcsNum++;
		ps1.setString(1, businessSerialNo);
		ps1.setString(2, value2);//账套交易类型
		ps1.setString(3, transDate);
		ps1.setString(4, transCurrency);
		ps1.setString(5, transFlag);
		ps1.setString(6, redFlag);
		ps1.setString(7, cardOrAccountNo);
		ps1.setDouble(8, transAmount);
		ps1.setString(9, remark1);
		ps1.setString(10, remark2);
		ps1.setString(11, "");
		ps1.setInt(12, sIcsNum);//入账套序列
		ps1.setString(13, value1);
		ps1.setString(14, value3);
		ps1.setString(15, "SDB");
		ps1.addBatch();
	}

   /*
    * 
    * 明细&总账  
    * 
    * */
	private void setLG(PreparedStatement psLg,String subjectNo, String orgID, String currency, Double creditBalance, Double debitBalance, 
			String accountNo, String direction, String subjectName, int getIndex) throws Exception{
		psLg.setString(1, sPutoutNo);
		psLg.setString(2, subjectNo);
		psLg.setString(3, orgID);
		psLg.setString(4, currency);
		psLg.setDouble(5, creditBalance);
		psLg.setDouble(6, debitBalance);
		psLg.setString(7, accountNo);
		// Each general-ledger row draws its own serial, so the two rows of one call never share a
		// SerialNo.
		psLg.setString(8, DBFunction.getSerialNo("Ledger_general", "serialno", "GJJCZ", null));
		psLg.setString(9, direction);
		psLg.setString(10, subjectName);
		
		psLg.addBatch();
		
	}
	private void setDT(PreparedStatement psDt, String sortID, String occurTime, String occurDate, String currency, String subjectNo,
			Double creditAmt, Double debitAmt, String orgID) throws Exception {
		
		// SERIALNO combines "8888", the new bill serial and the sort ID; for example, bill B1 with
		// sort 3 gives "8888B13".
		sBillNo = DBFunction.getSerialNo("Ledger_detail", "serialno", "GJJCZ", null);
		psDt.setString(1, sPutoutNo);
		psDt.setString(2, sBillNo);
		psDt.setString(3, "8888");
		psDt.setString(4, sortID);
		psDt.setString(5, occurTime);
		psDt.setString(6, occurDate);
		psDt.setString(7, currency);
		psDt.setString(8, subjectNo);
		psDt.setDouble(9, debitAmt);
		psDt.setDouble(10, creditAmt);
		psDt.setString(11, "1");
		psDt.setString(12, orgID);
		psDt.setString(13, "8888" + sBillNo + sortID);
		
		psDt.addBatch();
		
	}
	
	/**
	 * Each call on an instance raises the counter, left-pads it to five digits (7 becomes "00007")
	 * and appends it after "GJJQY" and the formatted date.
	 */
	public String createSerialNo() throws Exception{
		iSerialNo++;
		String date = DateTools.getStringDate("2013/05/01");
		String sLSsh=NumberTools.lPad(iSerialNo, 5, '0');
		return "GJJQY"+date+sLSsh;
	}
	
}

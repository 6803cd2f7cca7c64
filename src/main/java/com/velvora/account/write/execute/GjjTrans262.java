/*
 * Transfers overdue principal and interest and records the entry rows for it. getTrans packs the
 * amounts into a LoanBalance with a new serial number, then calls HandTransScheduler,
 * ReadyEntryData and EntryImmediately in that order on the handler registered for GJJZZ, and
 * returns the result. ReadyEntryData here writes FCR and ICS rows to ENTRY_ARRAY_400, numbered
 * through the FcrNum and IcsNum fields. The row layout depends on sFlag, which only getTrans sets.
 * HandTransScheduler does nothing.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * 总对总划款帐务处理
 * 
 */
public class GjjTrans262 extends WriteAccount {
	
	/**
	 *FCR/ICS分录流水序号
	 */
	private int FcrNum=0;
	/**
	 * Counts of FCR and ICS rows built in the current ReadyEntryData call, written back
	 * afterwards.
	 */
	private int IcsNum=0;
	/**
	 * Holds the result of the last getTrans call on this instance.
	 */
	CompositeData compositeData=null;
	/**
	 * Bank flag from the last getTrans; an instance that never ran getTrans keeps "" and takes the
	 * combined-amount branch in ReadyEntryData.
	 */
	String sFlag = "";
	/**
	 * The business date with its slashes removed is appended to GJJZZ and the bank flag to form
	 * the key passed to DBTransSerialNo.getTransRelative along with the date and businessFlag.
	 */
	public CompositeData getTrans(double overDueBalance,double payInte,String orgID,String deductBankFlag,String businessFlag,Connection conn) throws Exception{

		String BusinessDate = SystemConfig.getBusinessDate(conn);
		String sDate = BusinessDate.replaceAll("/", "");
		//将划款数据放入实体类
		LoanBalance LoanBal_Obj = new LoanBalance();
		
		String sTransCode = "GJJZZ";
		String sTransSerialNo = DBTransSerialNo.getTransRelative(sTransCode + deductBankFlag + sDate, "BackBill",sTransCode, BusinessDate, businessFlag, "PAB");
		
		LoanBal_Obj.setTransSerialNo(sTransSerialNo);		//序号
		LoanBal_Obj.setOverDueBalance(overDueBalance);		//逾期转本
		LoanBal_Obj.setPayInte(payInte);	//兑付利息
		LoanBal_Obj.setDeductBankFlag(deductBankFlag);	// 划款银行标志
		// Only flag TJ keeps the caller's org; every other flag posts under org 100110101, which
		// then drives the org-based account lookups in ReadyEntryData.
		if("TJ".equals(deductBankFlag)){
			LoanBal_Obj.setOrgID(orgID);
		}else{
			LoanBal_Obj.setOrgID("100110101");
		}
		
		// Must be set before ReadyEntryData runs, since that method reads it to choose the row
		// layout.
		this.sFlag = deductBankFlag;
	    IWriteAccount wa = TransactionScheduale.getIWriteAccount(sTransCode);
	    // The order matters: scheduling first, then rows are prepared and committed, and only then
	    // does EntryImmediately post by serial number and org.
	    wa.HandTransScheduler(LoanBal_Obj, conn);
		wa.ReadyEntryData(LoanBal_Obj);
		compositeData = wa.EntryImmediately(sTransSerialNo, LoanBal_Obj.getOrgID(),businessFlag);
	    
		return compositeData;
	}

	@Override
	public void ReadyEntryData(LoanObject billObj) throws Exception {

		LoanBalance LoanBal_Obj = (LoanBalance)billObj;		
		// Own connection, committed and disconnected in this method; failures disconnect and
		// rethrow.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String TranDate = SystemConfig.getBusinessDate(conn);
		String sTransSerialNo = LoanBal_Obj.getTransSerialNo();
	
		double dbOverDueFund = LoanBal_Obj.getOverDueBalance(); //本金发生额
		double dbOverDueInte = LoanBal_Obj.getPayInte(); //利息发生额

		try{			
			// Currency is fixed to RMB; the debit and credit accounts come from org 1, the other
			// three from the balance's org.
			String Currency = "RMB";
			String sCardOrAcctNo_D = OrgInfoConfig.getAccountNo("1","2620017",Currency,"140");
			String sCardOrAcctNo_C = OrgInfoConfig.getAccountNo("1","2620018",Currency,"150");
			String sCardOrAcctNo_MoneyDraw = OrgInfoConfig.getAccountNo(LoanBal_Obj.getOrgID(),"4040203",Currency,"10"); //逾期转本
			String sCardOrAcctNo_AccDraw = OrgInfoConfig.getAccountNo(LoanBal_Obj.getOrgID(),"0000012",Currency,"12"); //待支划转款
			String sCardOrAcctNo_InterestDraw = OrgInfoConfig.getAccountNo(LoanBal_Obj.getOrgID(),"0000013",Currency,"13"); //活期利息
			
			// Deleting rows for this serial number first stops a rerun from duplicating entries.
			String sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement pps = conn.prepareStatement(sSql);
			pps.setString(1, sTransSerialNo);
			pps.execute();
			pps.close();
			
			//将会计分录数据拆入到ENTRY_ARRAY_400表，每条分录一条数据，借方与贷方分别拆入
			String into ="insert" +
					" into ENTRY_ARRAY_400( " +
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag" +
					")" +
					"  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement pre = conn.prepareStatement(into);
			
			
			// With TJ, principal and interest post separately and zero amounts are skipped; e.g.
			// principal 1000 and interest 50 give FCR rows 1000 D/C and 50 D/C plus ICS rows 50
			// D/C, so FcrNum is 4 and IcsNum 2.
			if("TJ".equals(sFlag)){  //划款到天津时本金与利息分别记账
				if(dbOverDueFund>0){

						setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "D","B", sCardOrAcctNo_D, dbOverDueFund,"天津本金转账","RCPM03",0);
						setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "C","B", sCardOrAcctNo_MoneyDraw, dbOverDueFund,"天津本金转账","RCPM03",0);
				}
				
				if(dbOverDueInte>0){        //如果利息大于0
						setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "D","B", sCardOrAcctNo_D, dbOverDueInte,"天津利息转账","RCPM03",0);
						setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "C","B", sCardOrAcctNo_AccDraw, dbOverDueInte,"天津利息转账","RCPM03",0);
						
						setIcsPS(pre, sTransSerialNo, "", TranDate, Currency, "D","B", sCardOrAcctNo_InterestDraw, dbOverDueInte,"天津利息转账","",0,"2");
						setIcsPS(pre, sTransSerialNo, "", TranDate, Currency, "C","B", sCardOrAcctNo_C, dbOverDueInte,"天津利息转账","",0,"2");								
				}
			}else{    //其他情况按本息合计记账
				// Other flags post the sum without a positive check, e.g. 1000 + 50 = 1050 in two
				// FCR and two ICS rows, and rows are written even when the sum is 0.
				setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "D","B", sCardOrAcctNo_D, dbOverDueFund+dbOverDueInte,"武汉深圳转账", "RCPM03", 0);
				setFcrPS(pre, sTransSerialNo, "2", TranDate, Currency, "C","B", sCardOrAcctNo_AccDraw, dbOverDueFund+dbOverDueInte,"武汉深圳转账","RCPM03",0);
				
				setIcsPS(pre, sTransSerialNo, "", TranDate, Currency, "D","B", sCardOrAcctNo_InterestDraw, dbOverDueFund+dbOverDueInte,"武汉深圳转账","",0,"2");
				setIcsPS(pre, sTransSerialNo, "", TranDate, Currency, "C","B", sCardOrAcctNo_C, dbOverDueFund+dbOverDueInte,"武汉深圳转账","",0,"2");								
			}				
			
			// Executing after all rows are added means the counters hold the final counts for the
			// write-back below.
			pre.executeBatch();
			pre.close();
							
			//回写ENTRY_ARRAY_400中FCR与ICS的分录条数
			PreparedStatement ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"'" +
					" where seq_no = ? ");
			// All rows of this serial number get the FCR count as Entry_Num and the ICS count as
			// Entry_Num_Ics, replacing the 0 inserted.
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			
			// Resetting after the write-back leaves the counters at 0 for the next call on this
			// instance when this call succeeds.
			FcrNum=0;
			IcsNum=0;
			
			conn.commit();
			sqlca.disConnect();
			
		}catch(Exception e){
			// Releases the connection opened above on failure; nothing is committed on this path.
			sqlca.disConnect();
			throw e;
		}		

	}

	/**
	 * Binds the 14 insert parameters in column order, uses the incremented FcrNum as
	 * Entry_Serial_No, an empty Tran_Type_Sdb and a fixed bank flag, then adds one batch row.
	 */
	private void setFcrPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum
		)throws Exception{
		FcrNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		
		ps.addBatch();
	}
	
	
	/**
	 * Like setFcrPS but numbered by IcsNum, with the caller's Tran_Type_Sdb and a different fixed
	 * bank flag.
	 */
	private void setIcsPS(PreparedStatement ps,
			String serialNo,String tranType,String tranDate,
			String ccy,String drcrFlag,String redFlag,
			String cardOrAcctNo,double tranAmt,
			String remark1,String remark2,int entryNum,
			String tranTypeSdb
		)throws Exception{
		IcsNum++;
		
		ps.setString(1,serialNo);
		ps.setString(2,tranType);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcrFlag);
		ps.setString(6,redFlag);
		ps.setString(7,cardOrAcctNo);
		ps.setDouble(8,tranAmt);
		ps.setString(9, remark1);
		ps.setString(10,remark2);
		ps.setInt(11, entryNum);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13,tranTypeSdb);
		ps.setString(14, "SDB");

		ps.addBatch();
	}

	/**
	 * No scheduling step here; in getTrans the scheduling call goes to the handler registered for
	 * GJJZZ.
	 */
	@Override
	public void HandTransScheduler(LoanObject billObj, Connection conn)
			throws Exception {
		
	}

}

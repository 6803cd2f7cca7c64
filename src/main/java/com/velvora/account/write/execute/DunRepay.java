/*
 * Posts a collection repayment for a loan in two calls that must run in order on the same
 * instance. CenterControl caps the requested amount at the outstanding balance due to date, gets a
 * transfer top-up amount from TransRepayLoan and marks the repayment record, keeping both amounts
 * in fields. ReadyEntryData reads those fields and rebuilds the ENTRY_ARRAY_400 rows for the
 * transaction serial as balanced debit/credit pairs. setFcrPS and setIcsPS queue the rows and
 * number them from the shared FcrNum and IcsNum counters.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 催收还款的账务处理
 */

public class DunRepay extends WriteAccount {
	private int FcrNum = 0;// 同一笔交易中，当前是第几笔的序号变量
	private int IcsNum = 0;// 同一笔交易中，当前是第几笔的序号变量
	private String sTransSerialNo = "";
	/**
	 * Set by CenterControl and read by ReadyEntryData as the amount of every repayment leg, so it
	 * stays 0 if CenterControl has not run on this instance.
	 */
	double dLeadgerAmt = 0;// 当前应该交易的金额
	double TransferAmt = 0;// 转让补款金额

	/**
	 * 催收还款中心控制方法
	 * @param lb 借据对象
	 * @param dLeadgerAmt 交易金额
	 * @param ri 还款信息对象
	 * @param tr 数据库事务
	 * @throws Exception
	 */
	public void CenterControl(LoanBalance lb, double dLeadgerAmt, LoanRepayInfo ri, Transaction tr) throws Exception {
		// Works on the caller's transaction and never commits; any failure rolls tr back and
		// rethrows, so the status update does not survive a failed step.
		try{
			String BusinessDate = SystemConfig.getBusinessDate(tr.conn);
			sTransSerialNo = lb.getTransSerialNo();
			
			String PayOffFlag = "";
			double payAllBalance = 0;
			//对金额进行校验
			String sSql = " select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte-  "
				+ "ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) as payAllBalance "
				+ " from LoanBack_Status where PutoutNo = ? " 
				+ " and PayOffFlag='0' and Paydate <= ?";
			PreparedStatement ppsql = tr.conn.prepareStatement(sSql);
			ppsql.setString(1, lb.getPutOutNo());
			ppsql.setString(2, BusinessDate);
			ResultSet rs = ppsql.executeQuery();
			if(rs.next()){
				//应还-已还	
				payAllBalance = rs.getDouble("payAllBalance");
			}
			rs.close();
			ppsql.close();
			
			//如果借据内的金额小于当前传进来的金额，就取借据内的金额
			if(dLeadgerAmt-payAllBalance>0){
				this.dLeadgerAmt = payAllBalance;
			}else{
				this.dLeadgerAmt = dLeadgerAmt;
			}
			// Receives the parameter as passed, not the capped field; the result drives the
			// transfer legs in ReadyEntryData.
			TransferAmt = new TransRepayLoan().RepayZRDKAccHaveRule(lb, dLeadgerAmt, ri.getPaymentSeq(), ri.getPaySubjectSeq(), tr.conn);
			// Runs on tr's connection, so the status change commits or rolls back together with
			// the rest of the transaction.
			PreparedStatement upsql = tr.conn.prepareStatement("Update LoanRepay_Info set Status = '1' where SerialNo = ?");
			upsql.setString(1, ri.getSerialno());
			upsql.executeUpdate();
			upsql.close();
		}catch(Exception e){
			e.printStackTrace();
			tr.conn.rollback();
			throw e;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velvora.account.write.WriteAccount#ReadyEntryData(com.velvora.account.write.LoanObject)
	 */
	@Override
	public void ReadyEntryData(LoanObject lo) throws Exception {
		LoanBalance lb = (LoanBalance)lo;
		// Uses its own connection, apart from CenterControl's transaction; it commits and
		// disconnects on success, and rolls back and disconnects on failure.
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sTransSerialNo = lb.getTransSerialNo();
		String BusinessDate = SystemConfig.getBusinessDate(conn);
		String ccy = lb.getCurrency();// 币种
		String deDuctAccNo = lb.getDeDuctAccNo();
		
		try {
			String orgID = lb.getOrgID();
			PreparedStatement pps = conn.prepareStatement("select purposetype from business_putout where serialno = ?");
			pps.setString(1, lb.getPutOutNo());
			ResultSet prs = pps.executeQuery();
			String sPurposeType = null;
			if(prs.next()){
				sPurposeType = prs.getString(1);
			}
			prs.close();
			pps.close();
			String PurposeType = DataConvert.toString(sPurposeType);
			String DKACCNo = OrgInfoConfig.getAccountNo(orgID, "4040203", lb.getCurrency(), "10");
			String SubAccount = OrgInfoConfig.getAccountNo(orgID, "0000011", lb.getCurrency(), "11");
			String ManageFeeAccount = OrgInfoConfig.getAccountNo(orgID, "0000013", lb.getCurrency(), "13");
			String CollectFeeAccount = OrgInfoConfig.getAccountNo(orgID, "0000012", lb.getCurrency(), "12");
			//准备分录的入参
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, sTransSerialNo);
			ps.execute();
			ps.close();
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "
					+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag," +
					"card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No," +
					"Tran_Type_Sdb,BankFlag,Tran_Org)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			FcrNum = 0;
			IcsNum = 0;
			String Remark2 = "RCPM03";
			
			//当代扣行还款专户是存到SDB，就拆分成存款帐
			if("SDB".equals(lb.getDeductBankFlag())){
				setIcsPS(ps, sTransSerialNo,PurposeType, BusinessDate, ccy, "D", "B", deDuctAccNo, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0, "2",orgID);
				setIcsPS(ps, sTransSerialNo,PurposeType, BusinessDate, ccy, "C","B", ManageFeeAccount, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0,  "2",orgID);
				setFcrPS(ps, sTransSerialNo, "2", BusinessDate, ccy, "D", "B", CollectFeeAccount, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0, orgID);
				setFcrPS(ps, sTransSerialNo, "2", BusinessDate, ccy, "C", "B", DKACCNo, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0, orgID);
			}else{
				setFcrPS(ps, sTransSerialNo, "2", BusinessDate, ccy, "D", "B", deDuctAccNo, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0, orgID);
				setFcrPS(ps, sTransSerialNo, "2", BusinessDate, ccy, "C", "B", DKACCNo, dLeadgerAmt, "\u50ac\u6536\u8fd8\u6b3e", Remark2,  0, orgID);
			}
			//******************************************
			//****转让补款金额大于0 + 转让合同号不为空 
			//******************************************
			if(TransferAmt>0&&!"".equals(DataConvert.toString(lb.getTransferContractNo()))){
				String TransferOrogId = lb.getTransferOrgID();
				setIcsPS(ps, sTransSerialNo,"4", BusinessDate, ccy, "D", "B",  SubAccount, TransferAmt, "\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e", Remark2, 0, "2",orgID);
				setIcsPS(ps, sTransSerialNo,"4", BusinessDate, ccy, "C", "B",  lb.getTransferBankAccountOut(), TransferAmt, "\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e", Remark2, 0, "2",TransferOrogId);
			}
			
			// entry_num was bound as 0 on each row and is filled in by the update below.
			ps.executeBatch();
			ps.close();
			// Must follow the batch, because the counts are final only once every row is queued.
			// Example: SDB plus a transfer gives Fcr 2 and Ics 4, written onto every row of the
			// serial.
			ps = conn.prepareStatement(
					" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? "
					+ "where seq_no = ? ");
			ps.setString(1, String.valueOf(FcrNum));
			ps.setString(2, String.valueOf(IcsNum));
			ps.setString(3, sTransSerialNo);
			ps.execute();
			ps.close();
			FcrNum = 0;
			IcsNum = 0;
			conn.commit();
			// 放完进出分录后就断开数据库连接
			sqlca.disConnect();
		} catch (Exception e) {
			conn.rollback();
			sqlca.disConnect();
			throw e;
		}

	}


	/**
	 * Bumps FcrNum before binding, so the first row gets Entry_Serial_No "1"; Tran_Type_Sdb is
	 * empty and BankFlag is "PAB". The row is only queued until the caller executes the batch.
	 */
	private void setFcrPS(PreparedStatement ps, String seq_no, String tran_type, String tran_date, String ccy,
			String dc_flag, String red_flag, String card_or_acct_no, double tran_amt, String remark1, String remark2, int entry_num, String Tran_Org) throws Exception {
		FcrNum++;
		ps.setString(1, seq_no);
		ps.setString(2, tran_type);
		ps.setString(3, tran_date);
		ps.setString(4, ccy);
		ps.setString(5, dc_flag);
		ps.setString(6, red_flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, tran_amt);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setInt(11, entry_num);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14,"PAB");
		ps.setString(15, Tran_Org);
		ps.addBatch();
	}

	/**
	 * Like setFcrPS, but numbered from IcsNum, with the caller's Tran_Type_Sdb and BankFlag "SDB";
	 * both helpers add to the same statement's batch.
	 */
	private void setIcsPS(PreparedStatement ps, String seq_no, String tran_type, String tran_date, String ccy,
			String dc_flag, String red_flag, String card_or_acct_no, double tran_amt, String remark1, String remark2, int entry_num, String TranTypeSdb, String Tran_Org) throws Exception {
		IcsNum++;
		ps.setString(1, seq_no);
		ps.setString(2, tran_type);
		ps.setString(3, tran_date);
		ps.setString(4, ccy);
		ps.setString(5, dc_flag);
		ps.setString(6, red_flag);
		ps.setString(7, card_or_acct_no);
		ps.setDouble(8, tran_amt);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setInt(11, entry_num);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13, TranTypeSdb);
		ps.setString(14,"SDB");
		ps.setString(15, Tran_Org);
		ps.addBatch();
	}
	
	@Override
	public void HandTransScheduler(LoanObject lo, Connection conn) throws Exception {

	}
}

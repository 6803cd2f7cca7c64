/*
 * Writes the red-flagged reversal entries for an undone loan repayment into ENTRY_ARRAY_400.
 * HandTransScheduler registers a scheduler job for the bill on the current business date.
 * ReadyEntryData opens its own transaction and first deletes any earlier rows for the transaction
 * serial. It then batches debit/credit pairs whose accounts and amounts depend on the loan's
 * business type, bank flag and customer type. Finally it stamps every row of that serial with the
 * FCR and ICS row counts and commits. The two counters are instance state: setFcrPS and setIcsPS
 * increment them to number their rows, so they are reset before and after each batch.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class TransferLoanRepealRepay extends WriteAccount {
	// 业务日期
	private String deductDate = "";
	// FCR出账序号
	private int sFcrNum = 0;
	// ICS出账序号
	private int sIcsNum = 0;

	@Override
	public void HandTransScheduler(LoanObject object, Connection conn)
			throws Exception {
		BackBill backBill = (BackBill) object;
		this.deductDate = SystemConfig.getBusinessDate(conn);
		TransScheduler transferScheduler = new TransScheduler(conn);
		// Passes a fixed transaction code with the bill number and the business date read just
		// above.
		transferScheduler.HandTransScheduler("5404", backBill.getBillNo(),
				deductDate);
	}

	/***
	 * @param : object---贷款业务对象
	 * 
	 * @description : 撤消还款核算叙述
	 */
	@Override
	public void ReadyEntryData(LoanObject object) throws Exception {
		BackBill backBill = (BackBill) object;
		String PutoutSerialNo = backBill.getPutOutNo();
		LoanBalance loanBalance = new LoanBalance();
		// 获取连接
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		loanBalance.SetLoanBalance(PutoutSerialNo, conn);
		String sSeqNo = backBill.getTransSerialNo();
		try {
			deductDate = SystemConfig.getBusinessDate(conn);
			String TranCcy = backBill.getCurrency();
			String UserID = backBill.getDeductAccNo();
			// Falls back to the loan balance's deduct account when the bill carries none (null or
			// empty).
			if (UserID == null || "".equals(UserID)) {
				UserID = loanBalance.getDeDuctAccNo();
			}
			String orgId = backBill.getOrgID();
			String ReturnAcc = OrgInfoConfig.getAccountNo(orgId,
					"4040203", backBill.getCurrency(),
					"10");
			String TransferAcc = OrgInfoConfig.getGjjNo(orgId,
					"0000012", backBill.getCurrency(), "12");
			String B2Acc = OrgInfoConfig.getAccountNo(orgId,
					"0000011", loanBalance.getCurrency(),
					"11");
			// Clearing rows for the same seq_no first means running this again replaces the
			// entries instead of duplicating them.
			PreparedStatement ps = conn
					.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			ps = conn
					.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset so entry serials restart at 1 for this transaction even if the instance was
			// used before.
			sFcrNum = 0;
			sIcsNum = 0;
			String sTran = "撤销还款";
			double Amt = 0.0;
			// Sums the actual overdue principal, every interest and fine part, and poundage, then
			// takes the absolute value, e.g. -900 + -100 gives 1000; it is also the base of the
			// transfer amount further down.
			Amt = Math.abs(backBill.getActualOverdueCorp()
					+ backBill.getActualInte() + backBill.getActualInnerInte()
					+ backBill.getActualOutInte()
					+ backBill.getActualInnerInteFine()
					+ backBill.getActualOutInteFine() + backBill.getPoundage());

			// Business types starting with 1200 get one debit/credit pair for the whole Amt, and
			// only when it is positive.
			if (loanBalance.getBusinessType().startsWith("1200")) {
				
				if(Amt > 0.0){
					setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
							"D", "R", UserID, Amt, sTran, "A016", 0, orgId);
					setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
							"C", "R", ReturnAcc, Amt, sTran, "A016", 0, orgId);
				}
			} else if(!"1190030".equals(
                    loanBalance.getBusinessType())
                    && !loanBalance.getBusinessSubType().startsWith("3120")){
				// In this branch the pair is written only for the PAB bank flag, in the bill's
				// currency, and for any Amt including zero.
				if("PAB".equals(loanBalance.getBankFlag())){
					setFcrPS(ps, sSeqNo, "", deductDate, TranCcy,
							"D", "R", UserID, Amt, sTran, "A016", 0, orgId);
					setFcrPS(ps, sSeqNo, "", deductDate, TranCcy,
							"C", "R", ReturnAcc, Amt, sTran, "A016", 0, orgId);
				}
			} else {
                // The remaining case splits Amt into principal (OverdueCorp) and everything else
                // (poundage) so each can go to different accounts.
                double OverdueCorp = Math.abs(backBill.getActualOverdueCorp());
                double poundage= Math.abs(backBill.getActualInte()
                        + backBill.getActualInnerInte() + backBill.getActualOutInte()
                        + backBill.getActualInnerInteFine()
                        + backBill.getActualOutInteFine()+ backBill.getPoundage());

                String CustomerType = "", ApplicantID = "";
                String TrustBankNo = "";
                ASResultSet rs = null;
                // Finds the applicant of type 040: for RCPM loans via the contract's related apply
                // serial, otherwise via the contract serial itself. Only the first row is used;
                // with no row both values stay empty, which routes to the else branch below.
                if ("RCPM".equals(loanBalance.getBusinessKind())) {
                    rs = Sqlca
                            .getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno ='"
                                    + loanBalance.getContractSerialNo()
                                    + "')"
                                    + " and BA.ApplicantType='040'");
                    if (rs.next()) {
                        ApplicantID = com.velvora.are.util.DataConvert
                                .toString(rs.getString("ApplicantID"));
                        CustomerType = com.velvora.are.util.DataConvert
                                .toString(rs.getString("CustomerType"));
                    }
                    rs.getStatement().close();
                } else {
                    rs = Sqlca
                            .getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno ='"
                                    + loanBalance.getContractSerialNo()
                                    + "' and BA.ApplicantType='040' ");
                    if (rs.next()) {
                        ApplicantID = com.velvora.are.util.DataConvert
                                .toString(rs.getString("ApplicantID"));
                        CustomerType = com.velvora.are.util.DataConvert
                                .toString(rs.getString("CustomerType"));
                    }
                    rs.getStatement().close();
                }
                String PushFlag = "";
                
                // Customer types starting with 05 use Ent_Info and PushFlag SDB; all others use
                // Ind_Info and PAB. An empty trust account throws, the catch disconnects, and
                // nothing is committed.
                if (CustomerType.startsWith("05")) {
                    PushFlag = "SDB";
                    //判断是否使用银行,如果使用,取银行的托管账号
                    TrustBankNo = DataConvert.toString(Sqlca
                            .getString("select TrustBankNo from Ent_Info where CustomerID = '"
                                    + ApplicantID
                                    + "' and IsUseBankNo = '1' and TrustBankNo is not null"));
                    if("".equals(TrustBankNo)){
                        throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
                    }
                } else {
                    PushFlag = "PAB";
                    //判断是否使用银行,如果使用,取银行的托管账号
                    TrustBankNo = DataConvert.toString(Sqlca
                            .getString("select TrustBankNo from Ind_Info where CustomerID = '"
                                    + ApplicantID
                                    + "' and IsUseBankNo = '1' and TrustBankNo is not null"));
                    if("".equals(TrustBankNo)){
                        throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
                    }
                }
                
                // With the PAB bank flag the principal goes from the deduct account to ReturnAcc,
                // and the rest goes to the loan's trust account for PAB customers or to
                // TransferAcc for SDB customers.
                if("PAB".equals(loanBalance.getBankFlag())){
                	if(OverdueCorp > 0.0){
                		setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
								"D", "R", UserID, OverdueCorp , sTran, "A016", 0, orgId); 
                		setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
								"C", "R", ReturnAcc, OverdueCorp , sTran, "A016", 0, orgId); 
                	}
                	if(poundage > 0.0){
                		if(PushFlag.equals("PAB")){
                			setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
    								"D", "R", UserID, poundage , sTran, "A016", 0, orgId);
                			setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
    								"C", "R", loanBalance.getTrustAccNo() , poundage , sTran, "A016", 0, orgId);
                		}else{
                			setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
    								"D", "R", UserID, poundage , sTran, "A016", 0, orgId);
                			setFcrPS(ps, sSeqNo, "", deductDate, loanBalance.getCurrency(),
    								"C", "R", TransferAcc , poundage , sTran, "A016", 0, orgId);
                		}
                	}
                }else{
                	if(poundage > 0.0){
                		if(PushFlag.equals("PAB")){
                			setFcrPS(ps, sSeqNo, "", deductDate, TranCcy,
    								"D", "R", TransferAcc , poundage , sTran, "A016", 0, orgId);
                			setFcrPS(ps, sSeqNo, "", deductDate, TranCcy,
    								"C", "R", loanBalance.getTrustAccNo() , poundage , sTran, "A016", 0, orgId);
                		}
                	}
                }
                
            }
			String TransferContractNo = loanBalance.getTransferContractNo();
			// A non-empty transfer contract number means the loan was transferred, so the transfer
			// payout is reversed as well.
			if (!"".equals(DataConvert.toString(TransferContractNo))) { //转让撤销
				//借据对象
				BackBill backBill2 = BackBill.createBackBill(backBill.getRelativeBillNo(), conn);
				String BankName = loanBalance.getTransferOrgID();
				double transferAmt;
				// For business type 1150060 with a positive related-bill poundage, half of it
				// rounded to 2 decimals is reversed separately, e.g. poundage 30.00 gives charge
				// 15.00. The credit side is booked under org 100200.
				if("1150060".equals(loanBalance.getBusinessType()) && backBill2.getPoundage() > 0.0){
					String transfApp = OrgInfoConfig.getAccountNo(
							"100200", "2620553",
							loanBalance.getCurrency(), "170");
					double charge =  NumberTools.round(backBill2.getPoundage()/2, 2);
					setIcsPS(ps, sSeqNo, "4", deductDate, TranCcy, "D", "R",
							B2Acc, charge, "撤销违约金", "RCPM03", 0, "2", orgId);
					setIcsPS(ps, sSeqNo, "4", deductDate, TranCcy, "C", "R",
							transfApp, charge, "撤销违约金", "RCPM03", 0, "2", "100200");
					// Example: Amt 1000, charge 15 and bank interest 40 give transferAmt 945;
					// without the charge it would be 960.
					transferAmt = Amt - charge - backBill2.getActualBankInte();
				} else {
					transferAmt = Amt - backBill2.getActualBankInte();
				}
				setIcsPS(ps, sSeqNo, "4", deductDate, TranCcy, "D", "R",
						B2Acc, transferAmt, "撤销转让补账划款", "RCPM03", 0, "2", orgId);
				setIcsPS(ps, sSeqNo, "4", deductDate, TranCcy, "C", "R",
						loanBalance.getTransferBankAccountOut(), transferAmt, "撤销转让补账划款", "RCPM03", 0, "2", BankName);
			}
			// Nothing is inserted until here; every row queued by setFcrPS and setIcsPS goes out
			// in one batch.
			ps.executeBatch();
			ps.close();
			// Writes both counts onto every row of this serial, e.g. two FCR pairs and one ICS
			// pair give Entry_Num 4 and Entry_Num_Ics 2.
			ps = conn
					.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps.setString(1, String.valueOf(sFcrNum));
			ps.setString(2, String.valueOf(sIcsNum));
			ps.setString(3, sSeqNo);
			ps.execute();
			ps.close();
			// Reset so a later call on the same instance starts numbering from 1.
			sFcrNum = 0;
			sIcsNum = 0;

			conn.commit();
			Sqlca.disConnect();
		} catch (Exception e) {
			Sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * Fills all 15 insert parameters and queues the row without executing it. TranType comes from
	 * the caller, Tran_Type_Sdb is always empty, and BankFlag is always PAB.
	 */
	private void setFcrPS(PreparedStatement ps, String sSeqNo, String TranType,
			String TranDate, String Ccy, String DrCrFlag, String RedFlag,
			String Card_Or_Acct_No, double TranAmt, String Remark1,
			String Remark2, int EntryNum, String orgId) throws Exception {
		sFcrNum++;
		ps.setString(1, sSeqNo);
		ps.setString(2, TranType);
		ps.setString(3, TranDate);
		ps.setString(4, Ccy);
		ps.setString(5, DrCrFlag);
		ps.setString(6, RedFlag);
		ps.setString(7, Card_Or_Acct_No);
		ps.setDouble(8, TranAmt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, EntryNum);
		ps.setString(12, String.valueOf(sFcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.setString(15, orgId);
		ps.addBatch();
	}

	/**
	 * Same as setFcrPS but numbered from sIcsNum, with Tran_Type_Sdb supplied by the caller and
	 * BankFlag SDB.
	 */
	private void setIcsPS(PreparedStatement ps, String sSeqNo, String TranType,
			String TranDate, String Ccy, String DrCrFlag, String RedFlag,
			String Card_Or_Acct_No, double TranAmt, String Remark1,
			String Remark2, int EntryNum, String Tran_Type_Sdb, String orgId)
			throws Exception {
		sIcsNum++;
		ps.setString(1, sSeqNo);
		ps.setString(2, TranType);
		ps.setString(3, TranDate);
		ps.setString(4, Ccy);
		ps.setString(5, DrCrFlag);
		ps.setString(6, RedFlag);
		ps.setString(7, Card_Or_Acct_No);
		ps.setDouble(8, TranAmt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, EntryNum);
		ps.setString(12, String.valueOf(sIcsNum));
		ps.setString(13, Tran_Type_Sdb);
		ps.setString(14, "SDB");
		ps.setString(15, orgId);
		ps.addBatch();
	}
}

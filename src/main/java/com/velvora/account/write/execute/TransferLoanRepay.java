/*
 * Turns a repayment bill into debit and credit rows in ENTRY_ARRAY_400 and records the bill's
 * transaction serial. ReadyEntryData loads the loan's balance record and picks one posting scheme
 * by bank flag, business type or subtype. Each row is queued through setFcrPS or setIcsPS onto one
 * batched insert. A transferred loan then gets one more pair that forwards money to the
 * transferring side's account. The two helpers share the FcrNum and IcsNum counters, which number
 * the rows of each kind and are written back onto every row of the serial once the batch has run;
 * HandTransScheduler separately hands the bill to TransScheduler and stamps the serial onto
 * Back_Bill.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Every posting pair queued below is a debit row (D) followed by a credit row (C) of the same
 * amount, so debit and credit totals for one serial match.
 */
public class TransferLoanRepay extends WriteAccount{
	/**
	 * Number of PAB rows (setFcrPS) queued for the current serial, and also the Entry_Serial_No of
	 * the latest one. This is instance state, so calls to ReadyEntryData on one object must not
	 * overlap.
	 */
	private int FcrNum = 0;
	/**
	 * Same counter for SDB rows queued by setIcsPS, numbered independently: a serial with two PAB
	 * rows and four SDB rows has PAB rows numbered 1-2 and SDB rows numbered 1-4.
	 */
	private int IcsNum = 0; 
	/**
	 * Passes the bill number and accounting date to TransScheduler under code 2101 on the caller's
	 * connection. It then copies the bill's transaction serial into Back_Bill.SerialNo, which is
	 * the same value ReadyEntryData uses as seq_no. No commit is issued here.
	 */
	@Override
	public void HandTransScheduler(LoanObject LoanObject,Connection conn) throws Exception {
		BackBill thisBill = (BackBill) LoanObject;
		TransScheduler ht = new TransScheduler(conn);
		ht.HandTransScheduler("2101",thisBill.getBillNo(), thisBill.getAccDate());
		PreparedStatement ps_serialno = conn.prepareStatement("update Back_Bill set SerialNo=? where BillNo=? ");
		ps_serialno.setString(1, thisBill.getTransSerialNo());
		ps_serialno.setString(2, thisBill.getBillNo());
		ps_serialno.execute();
		ps_serialno.close();
	}
	
	/** (准备入账对象重写方法)
	 * @param LoanObject 入账对象
	 * @throws Exception
	 */
	@Override
	public void ReadyEntryData(LoanObject LoanObject) throws Exception {
		//还款入账对象
		BackBill thisBill = (BackBill) LoanObject;
		//实例化sqlca
		Transaction sqlca = StringTools.getSqlca();
		// ReadyEntryData works on its own connection from StringTools.getSqlca and commits and
		// disconnects that connection itself.
		Connection conn = sqlca.conn;
		//入账流水号
		String SerialNO = thisBill.getTransSerialNo();
		//实例化贷款信息对象
		LoanBalance lb = new LoanBalance();
		// Loads the loan's balance record by putout number. The bank flag, business type and
		// subtype, loan currency, trust account and transfer fields used below all come from lb.
		lb.SetLoanBalance(thisBill.getPutOutNo(), conn);
		try {
			//获取营业日期
			String BusinessDate = SystemConfig.getBusinessDate(conn);
			
			String Currency = thisBill.getCurrency();
			String SLAccountNo = thisBill.getDeductAccNo();
			String OrgID = thisBill.getOrgID();//入账行号
			// Looked up with the bill's currency, whereas GeneralAccount1 and the internal
			// accounts below use the loan's currency.
			String HouseFundAccNo = OrgInfoConfig.getAccountNo(OrgID, "4040203", thisBill.getCurrency(), "10");
 			
			//出账的purposetype，用作入账交易类型
			String Reversefundfollow = DataConvert.toString(queryString(conn, "select purposetype from business_putout where serialno = ?", thisBill.getPutOutNo()));
			
			// GeneralAccount1 is the debit side of every tran-type B pair and of the transfer pair
			// at the end.
			String GeneralAccount1 = OrgInfoConfig.getAccountNo(OrgID, "0000011", lb.getCurrency(), "11");
			
			// InternalAccNo1 and InternalAccNo2 always appear as one PAB row and one SDB row of
			// the same amount, letting a flow cross between the two row kinds in the trust-loan
			// branches.
			String InternalAccNo1 = OrgInfoConfig.getGjjNo(OrgID, "0000012", lb.getCurrency(), "12");
			String InternalAccNo2 = OrgInfoConfig.getGjjNo(OrgID, "0000013", lb.getCurrency(), "13");
			
			
			// Removes rows already stored for this serial, so running the method again replaces
			// its entries instead of adding a second set.
			PreparedStatement ps_AC1 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps_AC1.setString(1, SerialNO);
			ps_AC1.execute();
			ps_AC1.close(); 
			
			// One statement is reused for every row: each setFcrPS or setIcsPS call rebinds all
			// fifteen parameters and adds a batch entry. Nothing reaches the table until
			// executeBatch below, and row order follows call order.
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org)  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset before queuing so numbering starts at 1 even if an earlier call failed before
			// its own reset at the end.
			FcrNum = 0;
			IcsNum = 0;
			// Branches are tested in this order and only the first match posts. An SDB-flagged
			// loan never reaches the business-type checks, so the later 3120 subtype branch only
			// sees loans whose flag is not SDB.
			if("SDB".equals(lb.getBankFlag())){
				if(lb.getBusinessSubType().startsWith("3120")){
					String CustomerType = "";
					String ApplicantName = "";
					String ApplicantID = "";
					Object o = null;
					// Finds the applicant of type 040 on the SWContractApply keyed by this
					// contract; only the first row is read.
					PreparedStatement ps9 = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno = ? and BA.ApplicantType='040' ");
					ps9.setString(1, lb.getContractSerialNo());
					ResultSet rs9 = ps9.executeQuery();
					if(rs9.next()){
						ApplicantID = DataConvert.toString(rs9.getString("ApplicantID"));
						CustomerType = DataConvert.toString(rs9.getString("CustomerType"));
					}
					rs9.close();
					ps9.close();
					if("".equals(ApplicantID)) throw new Exception("未取到有效的法人委托ApplicantID！");
					String SLAccountNo1 = ""; 
					String TrustCustomerType = "";
					String TrustCustomerNo = "";
					// Customer types starting with 05 take the Ent_Info/SDB path and all others
					// the Ind_Info/PAB path. A missing TrustBankNo on either path throws before
					// executeBatch, so no rows are written.
					if(!CustomerType.startsWith("05")){
						//个人
						TrustCustomerType = "PAB";
						TrustCustomerNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", ApplicantID));
						if("".equals(TrustCustomerNo)) throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}else{
						//企业
						TrustCustomerType = "SDB";
						TrustCustomerNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", ApplicantID));
						if("".equals(TrustCustomerNo)) throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
					// Sum1 is overdue principal; Sum2 adds the three actual interest amounts and
					// both fine amounts. Each is posted only when positive.
					double Sum1 = thisBill.getActualOverdueCorp();
					double Sum2 = thisBill.getActualInte()  + thisBill.getActualInnerInte() + thisBill.getActualOutInte() + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
					if(Sum1 > 0){
						// Principal gets an SDB pair from the deduct account to HouseFundAccNo,
						// then a second pair from the customer's TrustBankNo account to the loan's
						// trust account, written as PAB or SDB rows to match TrustCustomerType.
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"D","B",SLAccountNo,Sum1,"还款","",0,"2",OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"C","B",HouseFundAccNo,Sum1,"还款","",0,"2",OrgID);
						if(TrustCustomerType.equals("PAB")){
							setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",TrustCustomerNo,Sum1,"还款","RCPM03",0,OrgID);
							setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum1,"还款","RCPM03",0,OrgID);
						}else{
							setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"D","B",TrustCustomerNo,Sum1,"还款","RCPM03",0,"2",OrgID);
							setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum1,"还款","RCPM03",0,"2",OrgID);
						}
					}
					if(Sum2 > 0){
						// For a PAB customer the interest takes two hops: SDB rows move it from
						// the deduct account into InternalAccNo2, then PAB rows move it from
						// InternalAccNo1 into the trust account. An SDB customer gets one SDB pair
						// straight to the trust account.
						if(TrustCustomerType.equals("PAB")){
							setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"D","B",SLAccountNo,Sum2,"还款","",0,"2",OrgID);
							setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"C","B",InternalAccNo2,Sum2,"还款","",0,"2",OrgID);
							setFcrPS(ps,SerialNO,"2",BusinessDate,Currency,"D","B",InternalAccNo1,Sum2,"还款","RCPM03",0,OrgID);
							setFcrPS(ps,SerialNO,"2",BusinessDate,Currency,"C","B",lb.getTrustAccNo(),Sum2,"还款","RCPM03",0,OrgID);
							
						}else{
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"D","B",SLAccountNo,Sum2,"还款","",0,"2",OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"C","B",lb.getTrustAccNo(),Sum2,"还款","",0,"2",OrgID);
						}
					}				
				}else{
					// Sum4 is the whole repayment and is queued without a positive check, as in
					// the final else branch, so a zero bill still yields one SDB pair of zero
					// amount.
					double Sum4 = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
					setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"D","B",SLAccountNo,Sum4,"还款","",0,"2",OrgID);
					setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,Currency,"C","B",HouseFundAccNo,Sum4,"还款","",0,"2",OrgID);
				}
				
			}else if(lb.getBusinessType().equals("1200010")){
				// Account keys 0000091 to 0000094 land in InternalAccNo94, InternalAccNo3,
				// GeneralAccount2 and InternalAccNo95 respectively; the variable suffixes differ
				// from the keys.
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				String GeneralAccount2 = OrgInfoConfig.getGjjNo(OrgID, "0000093", lb.getCurrency(), "93");
				String InternalAccNo94 = OrgInfoConfig.getGjjNo(OrgID, "0000091", lb.getCurrency(), "91");
				String InternalAccNo95 = OrgInfoConfig.getGjjNo(OrgID, "0000094", lb.getCurrency(), "94");
				
				// Sum1 is principal, Sum2 interest and Sum3 fines. The reallocation below only
				// moves amounts between Sum2 and Sum3, so Sum2 + Sum3 and SumAll stay as the bill
				// states.
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte();
				double Sum3 = thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				//本期罚息需扣除此前已还款的罚息
				LoanBackStatus lbs = new LoanBackStatus();
				lbs.setPutOutNo(thisBill.getPutOutNo());
				lbs.setSTerm(thisBill.getSTerm());
				lbs.setAheadNum(thisBill.getAheadNum());
				// Opens, selects and closes the status record for this putout, term and AheadNum;
				// its getters are read after close.
				lbs.OpenSelectLoanBackStatus(conn);
				lbs.SelectLoanBackStatus();
				lbs.close();
				double SumAllThisBill = lbs.getPayOverdueCorpInte();
				//已经还的罚息
				double OverRepairInte = 0;
				//本期其他已入账还款单据的罚息合计
				PreparedStatement ps_payinte = conn.prepareStatement(" select sum(ActualInteFine) as SumActualInteFine from Back_Bill   where  PutoutNo = ? and Sterm = ? and AheadNum = ? and BillType in('20','22') and BillStatus = '1' and BillNo <> ?");
				ps_payinte.setString(1, thisBill.getPutOutNo());
				ps_payinte.setInt(2, thisBill.getSTerm());
				ps_payinte.setInt(3, thisBill.getAheadNum());
				ps_payinte.setString(4, thisBill.getBillNo());
				ResultSet rs_payinte = ps_payinte.executeQuery();
				// An aggregate with no matching rows still returns one row whose SUM is NULL, and
				// getDouble then gives 0. So with no other posted bills, the whole due fine counts
				// as unpaid.
				if(rs_payinte.next()) {
					OverRepairInte = rs_payinte.getDouble("SumActualInteFine");
				}
				rs_payinte.close();
				//剩余未还罚息，若为负数则记0
				OverRepairInte = SumAllThisBill - OverRepairInte;
				if(OverRepairInte < 0){
					OverRepairInte = 0;
				}
				//应还利息扣除已还利息及剩余罚息
				double PayInteInner = lbs.getPayInte() + lbs.getPayInnerInte() + lbs.getPayOutInte() - lbs.getActualInte() - lbs.getActualInnerInte() - lbs.getActualOutInte() - OverRepairInte;
				// Example with Sum2 = 100, Sum3 = 5 and 30 of fines unpaid: status 0 gives Sum2 =
				// 70 and Sum3 = 35. With 120 unpaid, it gives Sum2 = 0 and Sum3 = 105.
				if("0".equals(lb.getLoanStatus())){
					//剩余罚息不小于实还利息，则实还利息全部记为罚息
					if(OverRepairInte >= Sum2){
						Sum3 = Sum3+Sum2;
						Sum2 = 0;
					}else{
						//否则剩余罚息部分从实还利息转入罚息
						Sum2 = Sum2 - OverRepairInte;
						Sum3 = Sum3+OverRepairInte;
					}
				}else{
					//不正常的贷款：超出应还利息的部分记为罚息
					if(PayInteInner < Sum2){
						Sum3 = Sum3 + (Sum2 - PayInteInner);
						Sum2 = PayInteInner;
					} 
				}
				// The full amount moves as one PAB pair from the deduct account to HouseFundAccNo.
				// The SDB pairs that follow split it into interest (B), fines (B) and principal
				// (A) using the reallocated sums.
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				if(Sum2 > 0 ){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
				}
				if(Sum3 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum3,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",GeneralAccount2,Sum3,"还款","RCPM03",0,"2",OrgID);
				}
				if(Sum1 > 0){
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo94,Sum1,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo95,Sum1,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200020")){
				// The 1200020 and 1200030 branches post in the same way. Accounts 95 and 96 are
				// looked up under a fixed org ID rather than the bill's OrgID, and each branch
				// uses a different fixed ID.
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				String InternalAccNo4 = OrgInfoConfig.getGjjNo(OrgID, "0000091", lb.getCurrency(), "91");
				String InternalAccNo5 = OrgInfoConfig.getGjjNo("200530003", "0000095", lb.getCurrency(), "95");
				String InternalAccNo6 = OrgInfoConfig.getGjjNo("200530003", "0000096", lb.getCurrency(), "96");
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
						+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				// Interest and fines together go from GeneralAccount1 to InternalAccNo3 and then
				// on from InternalAccNo3 to InternalAccNo6, giving four rows of the same amount.
				if(Sum2 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo6,Sum2,"还款","RCPM03",0,"2",OrgID);
				}
				// Principal is a tran-type A pair from InternalAccNo4 to InternalAccNo5, and here
				// InternalAccNo5 is the fixed-org account 95.
				if(Sum1 > 0){
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo4,Sum1,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum1,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200030")){
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				String InternalAccNo4 = OrgInfoConfig.getGjjNo(OrgID, "0000091", lb.getCurrency(), "91");
				String InternalAccNo5 = OrgInfoConfig.getGjjNo("200650022", "0000095", lb.getCurrency(), "95");
				String InternalAccNo6 = OrgInfoConfig.getGjjNo("200650022", "0000096", lb.getCurrency(), "96");
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
				+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				if(Sum2 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo6,Sum2,"还款","RCPM03",0,"2",OrgID);
				}
				if(Sum1 > 0){
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo4,Sum1,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum1,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200040")){
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				// In this branch Sum2 holds principal and Sum3 holds interest plus fines. Only
				// SumAll and Sum3 are posted, so no tran-type A pair is written.
				double Sum2 = thisBill.getActualOverdueCorp();
				double Sum3 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
				+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				if(Sum3 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum3,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum3,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200050")){
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				// Posts exactly like the 1200040 branch: one PAB pair for the whole amount and one
				// SDB pair for interest and fines.
				double Sum2 = thisBill.getActualOverdueCorp();
				double Sum3 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
				+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				if(Sum3 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum3,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum3,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200080")){
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000092", lb.getCurrency(), "92");
				String InternalAccNo4 = OrgInfoConfig.getGjjNo(OrgID, "0000091", lb.getCurrency(), "91");
				// Account 90 is looked up in RMB whatever the loan's currency, while its rows
				// carry lb.getCurrency().
				String InternalAccNo5 = OrgInfoConfig.getGjjNo(OrgID, "0000090", "RMB", "90");
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
				+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				// Principal is queued before interest here, so when both are positive the A pair
				// takes SDB entry numbers 1 and 2, ahead of the four B rows.
				if(Sum1 > 0){
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo4,Sum1,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum1,"还款","RCPM03",0,"2",OrgID);
				}
				if(Sum2 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo3,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum2,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().startsWith("1200140")){
				// InternalAccNo3 here is account 91, not 92. InternalAccNo5 (account 90, RMB) is
				// credited by both the principal pair and the interest pair.
				String InternalAccNo3 = OrgInfoConfig.getGjjNo(OrgID, "0000091", lb.getCurrency(), "91");
				String InternalAccNo5 = OrgInfoConfig.getGjjNo(OrgID, "0000090", "RMB", "90");
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
				+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				if(SumAll > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
				}
				if(Sum1 > 0){
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"D","B",InternalAccNo3,Sum1,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"A",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum1,"还款","RCPM03",0,"2",OrgID);
				}
				if(Sum2 > 0){
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"D","B",GeneralAccount1,Sum2,"还款","RCPM03",0,"2",OrgID);
					setIcsPS(ps,SerialNO,"B",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo5,Sum2,"还款","RCPM03",0,"2",OrgID);
				}
			}else if(lb.getBusinessType().equals("1190010")){
				// Only PAB rows are written: principal goes to HouseFundAccNo with tran type 2,
				// and interest goes to the loan's trust account under the putout's purposetype. No
				// combined SumAll pair is written.
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
						+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				if(Sum1 > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,Sum1,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,Sum1,"还款","RCPM03",0,OrgID);
				}
				if(Sum2 > 0){
					setFcrPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,Sum2,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum2,"还款","RCPM03",0,OrgID);
				}
			}else if(lb.getBusinessType().equals("1190030")){
				// Amounts come from the loan balance (overdue balance and interest and fines due)
				// rather than from the bill's actual repayment fields.
				String bankFlagCredit = lb.getBankFlag();
				//本金
				double Sum1 = lb.getOverDueBalance();
				//利息
				double Sum2 = lb.getPayInte() + lb.getPayInnerInte() + lb.getPayOutInte() + lb.getPayInnerInteFine() + lb.getPayOutInteFine();
				//获取委托方机构类型
				String PDType = getWrtType(sqlca, lb.getContractSerialNo());
				double TotalSum = Sum1 + Sum2;
				if(TotalSum > 0){
					if("PAB".equals(PDType) && "PAB".equals(bankFlagCredit)){
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,TotalSum,"委托贷款还款","RCPM03",0,OrgID);
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),TotalSum,"委托贷款还款","RCPM03",0,OrgID);
					}else if("SDB".equals(PDType) && "PAB".equals(bankFlagCredit)){
						// An SDB PDType needs a PAB credit to InternalAccNo1 followed by an SDB
						// pair from InternalAccNo2 to the trust account.
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,TotalSum,"委托贷款还款","RCPM03",0,OrgID);
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo1,TotalSum,"委托贷款还款","RCPM03",0,OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"D","B",InternalAccNo2,TotalSum,"委托贷款还款","",0,"2",OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),TotalSum,"委托贷款还款","",0,"2",OrgID);						
					}
				}
			}else if(lb.getBusinessSubType().startsWith("3120")){
				String CustomerType = "";
				String ApplicantName = "";
				String ApplicantID = "";
				Object o = null;
				double Sum1 = thisBill.getActualOverdueCorp();
				double Sum2 = thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()
								+ thisBill.getActualInnerInteFine() + thisBill.getActualOutInteFine();
				// RCPM loans find the applicant through the contract's RelativeSerialNo on a
				// CBCreditApply; other business kinds use the SWContractApply keyed by the
				// contract itself.
				if("RCPM".equals(lb.getBusinessKind())){
					PreparedStatement ps9 = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno = ?)"
							+" and BA.ApplicantType='040'");
					ps9.setString(1, lb.getContractSerialNo());
					ResultSet rs9 = ps9.executeQuery();
					if(rs9.next()){
						ApplicantID = DataConvert.toString(rs9.getString("ApplicantID"));
						CustomerType = DataConvert.toString(rs9.getString("CustomerType"));
					}
					rs9.close();
					ps9.close();
				}else{
					PreparedStatement ps9 = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno = ? and BA.ApplicantType='040' ");
					ps9.setString(1, lb.getContractSerialNo());
					ResultSet rs9 = ps9.executeQuery();
					if(rs9.next()){
						ApplicantID = DataConvert.toString(rs9.getString("ApplicantID"));
						CustomerType = DataConvert.toString(rs9.getString("CustomerType"));
					}
					rs9.close();
					ps9.close();
				}
				String SLAccountNo1 = "";
				String TrustCustomerType = "";
				String TrustCustomerNo = "";
				// When no applicant row is found, CustomerType stays empty, so the individual path
				// runs and Ind_Info is queried with an empty ID.
				if(!CustomerType.startsWith("05")){
					//个人
					TrustCustomerType = "PAB";
					TrustCustomerNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", ApplicantID));
					if("".equals(TrustCustomerNo)) throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
				}else{
					//企业
					TrustCustomerType = "SDB";
					TrustCustomerNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", ApplicantID));
					if("".equals(TrustCustomerNo)) throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
				}
				// Principal first moves as PAB rows from the deduct account to HouseFundAccNo. The
				// onward move to the trust account uses PAB or SDB rows according to
				// TrustCustomerType.
				if(Sum1 > 0){
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,Sum1,"还款","RCPM03",0,OrgID);
					setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",HouseFundAccNo,Sum1,"还款","RCPM03",0,OrgID);
					if(TrustCustomerType.equals("PAB")){
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",TrustCustomerNo,Sum1,"还款","RCPM03",0,OrgID);
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum1,"还款","RCPM03",0,OrgID);
					}else{
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"D","B",TrustCustomerNo,Sum1,"还款","RCPM03",0,"2",OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum1,"还款","RCPM03",0,"2",OrgID);
					}
				}
				// An SDB customer's interest crosses from PAB to SDB rows through InternalAccNo1
				// and InternalAccNo2; a PAB customer's interest goes straight to the trust
				// account.
				if(Sum2 > 0){
					if(TrustCustomerType.equals("PAB")){
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,Sum2,"还款","RCPM03",0,OrgID);
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum2,"还款","RCPM03",0,OrgID);
						
					}else{
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"D","B",SLAccountNo,Sum2,"还款","RCPM03",0,OrgID);
						setFcrPS(ps,SerialNO,"2",BusinessDate,lb.getCurrency(),"C","B",InternalAccNo1,Sum2,"还款","RCPM03",0,OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"D","B",InternalAccNo2,Sum2,"还款","RCPM03",0,"2",OrgID);
						setIcsPS(ps,SerialNO,Reversefundfollow,BusinessDate,lb.getCurrency(),"C","B",lb.getTrustAccNo(),Sum2,"还款","RCPM03",0,"2",OrgID);
					}
				}				
			} else{
				// Fallback: the whole repayment is queued as one PAB pair in the bill's currency,
				// even when the sum is zero.
				double SumAll = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				setFcrPS(ps,SerialNO,"2",BusinessDate,Currency,"D","B",SLAccountNo,SumAll,"还款","RCPM03",0,OrgID);
				setFcrPS(ps,SerialNO,"2",BusinessDate,Currency,"C","B",HouseFundAccNo,SumAll,"还款","RCPM03",0,OrgID);
			}
			//已转让的贷款：将还款划给转出方
			if(!("".equals(DataConvert.toString(lb.getTransferContractNo()))) ){
				String OldOrgID = lb.getTransferOrgID();
				//转让前应收未收的利息
				double TransActualInte = lb.getTransferPayLoanInte() - lb.getTransferActualLoanInte();
				//本次实还利息及罚息合计
				double SumActualInteAll = thisBill.getActualInte()  + thisBill.getActualInnerInte() + thisBill.getActualOutInte() + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine();
				// sumInte is the smaller of the interest paid now and the pre-transfer interest
				// still owed, or 0 when none is owed. Example: owed 50 and paid 80 gives 50; owed
				// 120 and paid 80 gives 80.
				double sumInte = 0 ;
				if( TransActualInte > 0){
					if(SumActualInteAll - TransActualInte > 0){
						sumInte = TransActualInte;
					}else{
						sumInte = SumActualInteAll; 
					}
				}
				// Sum6 is the repayment minus that pre-transfer interest: principal 1000 plus 80
				// interest with sumInte 50 forwards 1030. The pair is queued without a positive
				// check.
				double Sum6 = thisBill.getActualOverdueCorp()  + thisBill.getActualInte() + thisBill.getActualInnerInte() + thisBill.getActualOutInte()  + thisBill.getActualInnerInteFine() +thisBill.getActualOutInteFine() - sumInte;
				setIcsPS(ps,SerialNO,"4",BusinessDate,Currency,"D","B",GeneralAccount1,Sum6,"转让补账划款","RCPM03",0,"2",OrgID);
				// Only the credit row carries OldOrgID as Tran_Org; the debit row keeps the bill's
				// OrgID.
				setIcsPS(ps,SerialNO,"4",BusinessDate,Currency,"C","B",lb.getTransferBankAccountOut(),Sum6,"转让补账划款","RCPM03",0,"2",OldOrgID);
			}
			// Sends every queued row at once. An exception in any branch above jumps straight to
			// the catch, so the batch is never sent.
			ps.executeBatch();
			ps.close();
			
			// Writes the final counts onto every row of the serial. A run that queued two PAB and
			// four SDB rows sets Entry_Num = 2 and Entry_Num_Ics = 4 on all six rows, replacing
			// the 0 bound at insert.
			PreparedStatement ps_upd_AC = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps_upd_AC.setString(1, String.valueOf(FcrNum));
			ps_upd_AC.setString(2, String.valueOf(IcsNum));
			ps_upd_AC.setString(3, SerialNO);
			ps_upd_AC.execute();
			ps_upd_AC.close(); 
			// Reset so a later call on this instance starts from zero. The failure path skips this
			// line, which is why the counters are also reset before queuing.
			FcrNum = 0;
			IcsNum = 0;
			// The commit is reached only after the delete, the batch insert and the count update
			// have all succeeded.
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			// Releases the connection on failure as well and rethrows the original exception; no
			// commit is issued on this path.
			sqlca.disConnect();
			throw e;
		}
	}
	//BankFlag为PAB的分录
	private void setFcrPS(PreparedStatement ps,String SeqNo,String TranType,String TranDate,String CCY,String Dr_Cr_Flag,String RedFlag,String CardOrAcctNo,double TranAmt,String Remark1,String Remark2,int EntryNum,String tranOrg)throws Exception{
		// Increments before binding, so the first PAB row of a serial gets Entry_Serial_No 1.
		// Tran_Type_Sdb is bound empty and BankFlag is fixed to PAB.
		FcrNum = FcrNum+1;
		ps.setString(1, SeqNo);
		ps.setString(2, TranType);
		ps.setString(3, TranDate);
		ps.setString(4, CCY);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, RedFlag);
		ps.setString(7, CardOrAcctNo);
		ps.setDouble(8, TranAmt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, EntryNum);
		ps.setString(12, String.valueOf(FcrNum));
		ps.setString(13, "");
		ps.setString(14, "PAB");
		ps.setString(15, tranOrg);
		ps.addBatch();
	}
	//BankFlag为SDB的分录
	private void setIcsPS(PreparedStatement ps,String SeqNo,String TranType,String TranDate,String CCY,String Dr_Cr_Flag,String RedFlag,String CardOrAcctNo,double TranAmt,String Remark1,String Remark2,int EntryNum,String TranTypeSdb,String tranOrg)throws Exception{
		// Same binding as setFcrPS but numbered from IcsNum, with the caller's TranTypeSdb (2 in
		// every call above) and BankFlag fixed to SDB.
		IcsNum = IcsNum+1;
		ps.setString(1, SeqNo);
		ps.setString(2, TranType);
		ps.setString(3, TranDate);
		ps.setString(4, CCY);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, RedFlag);
		ps.setString(7, CardOrAcctNo);
		ps.setDouble(8, TranAmt);
		ps.setString(9, Remark1);
		ps.setString(10, Remark2);
		ps.setInt(11, EntryNum);
		ps.setString(12, String.valueOf(IcsNum));
		ps.setString(13, TranTypeSdb);
		ps.setString(14, "SDB");
		ps.setString(15, tranOrg);
		ps.addBatch();
	}
	//查询单个字符串值
	private String queryString(Connection conn, String sql, String param) throws Exception {
		// Binds one string parameter and returns column 1 of the first row, or null when the query
		// returns no rows. The statement is closed in finally even if binding or the query fails.
		PreparedStatement pst = conn.prepareStatement(sql);
		try {
			pst.setString(1, param);
			ResultSet rs = pst.executeQuery();
			String value = null;
			if(rs.next()){
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			pst.close();
		}
	}
}

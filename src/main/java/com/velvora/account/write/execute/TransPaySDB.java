/*
 * Turns a repayment bill (BackBill) into rows in ENTRY_ARRAY_400 and updates the repayment
 * schedule. ReadyEntryData loads the loan behind the bill and picks the legs by its business
 * subtype. Subtypes starting "3120" pay out to a trust account resolved from the applicant's
 * customer record, booked as PAB or SDB rows depending on customer type. Other subtypes produce
 * one SDB pair. setFcrPS and setIcsPS number the PAB and SDB rows in FcrNum and IcsNum, which are
 * written back to every row once the batch runs. HandTransScheduler works from the bill alone, on
 * the caller's connection.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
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

public class TransPaySDB extends WriteAccount {
	private int FcrNum = 0;
	private int IcsNum = 0;
	//配置分录信息
	@Override
	public void ReadyEntryData(LoanObject loanObj)throws Exception{
		BackBill backBill = (BackBill)loanObj;
		String businessDate = "",currency = "",deductAccNo = "",orgID = "",accountNo = "",
			   purposeType = "",gjjNo="",gjjNo1="",customerType="",applicantID="",trustBankNo="",bankFlag ="";
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String transSerialNo = backBill.getTransSerialNo();
		LoanBalance debitLoan = new LoanBalance();
		// The loan record supplies the currency used to look up the gjj accounts, the subtype, the
		// contract number and the trust account for the credit legs.
		debitLoan.SetLoanBalance(backBill.getPutOutNo(), conn);
		
		try{
			businessDate = SystemConfig.getBusinessDate(conn);
			currency = backBill.getCurrency();
			deductAccNo = backBill.getDeductAccNo();
			orgID = backBill.getOrgID();
			accountNo = OrgInfoConfig.getAccountNo(orgID, "0000011", backBill.getCurrency(),"11");
			gjjNo = OrgInfoConfig.getGjjNo(orgID, "0000012", debitLoan.getCurrency(),"12");
			gjjNo1 = OrgInfoConfig.getGjjNo(orgID, "0000013", debitLoan.getCurrency(),"13");

			// Clears any rows left under this serial so a rerun does not add duplicate entries.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();ps.close();

			FcrNum = 0;
			IcsNum = 0;
			// The putout's purpose type becomes the transaction code of every SDB row.
			purposeType = DataConvert.toString(sqlca.getString("select purposetype from business_putout where serialno = '"+backBill.getPutOutNo()+"'"));
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no," +
					"Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) " +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			if(debitLoan.getBusinessSubType().startsWith("3120")){
				applicantID = "" ; customerType = "" ; trustBankNo=""; bankFlag="";
				ASResultSet arset = null; 
				arset = sqlca.getASResultSet("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType "+
										"from Business_Applicant BA,Customer_Info CI "+
										" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "+
										" and BA.Objectno ='"+debitLoan.getContractSerialNo()+"' and BA.ApplicantType='040' ");
				// Only the first matching applicant of type '040' is used; if none is found,
				// processing stops with an exception.
				if(arset.next()){
					applicantID = DataConvert.toString(arset.getString("ApplicantID"));
					customerType = DataConvert.toString(arset.getString("CustomerType"));
				}
				arset.getStatement().close();
				if("".equals(applicantID)){
					throw new Exception("未取到有效的法人委托ApplicantID！");
				}
				trustBankNo = "";
				// Customer types not starting with "05" read TrustBankNo from Ind_Info and post
				// PAB legs; "05" types read it from Ent_Info and post SDB legs. An empty
				// TrustBankNo raises an exception in both cases.
				if(!customerType.startsWith("05")) {
					bankFlag = "PAB";
					trustBankNo = DataConvert.toString(sqlca.getString("select TrustBankNo from Ind_Info where CustomerID = '"+applicantID+"' and IsUseBankNo = '1' and TrustBankNo is not null"));
					if("".equals(trustBankNo)) {
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}else{
					bankFlag = "SDB";
					trustBankNo = DataConvert.toString(sqlca.getString("select TrustBankNo from Ent_Info where CustomerID = '"+applicantID+"' and IsUseBankNo = '1' and TrustBankNo is not null"));
					if("".equals(trustBankNo)) {
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}
			
				// Example: overdue principal 500 and interest parts 20, 0, 0, 3, 0 give principal
				// rows of 500 and interest rows of 23.
				double payOverBalance = backBill.getActualOverdueCorp();
				double payInte = backBill.getActualInte()+backBill.getActualInnerInte()+backBill.getActualOutInte()+backBill.getActualInnerInteFine()+backBill.getActualOutInteFine();
				// The first pair moves the principal from the deduct account to accountNo. The
				// second pair moves it from the trust bank number to the loan's trust account, as
				// PAB rows (FCR counter) or SDB rows.
				if(payOverBalance>0){
					//逾期本金分录
					setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "D", "B", deductAccNo, payOverBalance, "还款","",0,"2");
					setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "C", "B", accountNo, payOverBalance, "还款","",0,"2");
					if(bankFlag.equals("PAB")){
						setFcrPS(ps, transSerialNo, "2", businessDate, debitLoan.getCurrency(), "D" ,"B", trustBankNo, payOverBalance, "还款", "RCPM03",0);
						setFcrPS(ps, transSerialNo, "2", businessDate, debitLoan.getCurrency(), "C","B", debitLoan.getTrustAccNo(), payOverBalance, "还款","RCPM03",0);
					}
					else{
						setIcsPS(ps, transSerialNo, purposeType, businessDate, debitLoan.getCurrency(), "D", "B", trustBankNo, payOverBalance, "还款", "RCPM03",0,"2");
						setIcsPS(ps, transSerialNo, purposeType, businessDate, debitLoan.getCurrency(), "C", "B", debitLoan.getTrustAccNo(), payOverBalance, "还款","RCPM03",0,"2");
					}
				}

				// PAB routes interest through gjjNo1 and gjjNo before it reaches the trust
				// account. SDB credits the trust account straight from the deduct account. With
				// both amounts positive, PAB ends with 4 PAB and 4 SDB rows, while SDB ends with 0
				// and 6.
				if(payInte>0){
					//利息及罚息分录
					if(bankFlag.equals("PAB")){
						setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "D", "B", deductAccNo, payInte, "还款","",0,"2");
						setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "C", "B", gjjNo1, payInte, "还款","",0,"2");
						
						setFcrPS(ps, transSerialNo, "2", businessDate, currency, "D", "B", gjjNo, payInte, "还款", "RCPM03",0);
						setFcrPS(ps, transSerialNo, "2", businessDate, currency, "C", "B", debitLoan.getTrustAccNo(), payInte, "还款","RCPM03",0);
					}else{
						setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "D", "B", deductAccNo, payInte, "还款","",0,"2");
						setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "C", "B", debitLoan.getTrustAccNo(), payInte, "还款","",0,"2");
					}
				}
			}else{
				// Here overdue principal is folded into one total, and the pair is written even
				// when that total is 0.
				double payInte = backBill.getActualOverdueCorp()+backBill.getActualInte()+backBill.getActualInnerInte()+backBill.getActualOutInte()+backBill.getActualInnerInteFine()+backBill.getActualOutInteFine();
				setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "D", "B", deductAccNo, payInte, "还款","",0,"2");
				setIcsPS(ps, transSerialNo, purposeType, businessDate, currency, "C", "B", accountNo, payInte, "还款","",0,"2");
			}

			ps.executeBatch();
			ps.close();
			// Counts are stamped after the batch so every row of the serial shows the final
			// totals.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"' where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();ps.close();
			
			FcrNum = 0;
			IcsNum = 0;
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			sqlca.disConnect();
			throw e;
		}
	}
	//处理应还记录
	@Override
	public void HandTransScheduler(LoanObject loanObj,Connection conn) throws Exception{
		BackBill backBill = (BackBill)loanObj;
		TransScheduler transScheduler = new TransScheduler(conn);
		transScheduler.HandTransScheduler("2001", backBill.getBillNo(),backBill.getAccDate());
		PreparedStatement ps = conn.prepareStatement("update Back_Bill set SerialNo=? where BillNo=? ");
		ps.setString(1, backBill.getTransSerialNo());
		ps.setString(2, backBill.getBillNo());
		ps.execute();ps.close();
	}


	/**
	 * Adds one PAB row. entryNum (0 from every caller) fills Entry_Num until the count update, and
	 * the running FcrNum becomes Entry_Serial_No.
	 */
	private void setFcrPS(PreparedStatement ps,String transSerialNo, String tranType,
			String tranDate, String ccy, String drCrFlag, String redFlag, String cardOrAcctNo,
			double tranAmt, String remark1, String remark2, int entryNum) throws Exception{
		FcrNum ++;
		ps.setString(1, transSerialNo);  //流水号
		ps.setString(2, tranType); //交易码
		ps.setString(3, tranDate); //交易日期
		ps.setString(4, ccy); //币种
		ps.setString(5, drCrFlag); //借贷标志
		ps.setString(6, redFlag); //冲账标志
		ps.setString(7, cardOrAcctNo); //账号
		ps.setDouble(8, tranAmt); //发生金额
		ps.setString(9, remark1);  //摘要1
		ps.setString(10, remark2); //摘要2
		ps.setInt(11, entryNum);  //分录数
		ps.setString(12, String.valueOf(FcrNum));  //分录序号
		ps.setString(13, "");  //交易类型
		ps.setString(14, "PAB");  //银行识别标志
		ps.addBatch();
	}
	/**
	 * Same 14 columns as setFcrPS, but counted in IcsNum, flagged SDB and carrying tranTypeSdb in
	 * Tran_Type_Sdb.
	 */
	private void setIcsPS(PreparedStatement ps,String transSerialNo, String tranType,
			String tranDate, String ccy, String drCrFlag, String redFlag, String cardOrAcctNo,
			double tranAmt, String remark1, String remark2, int entryNum,String tranTypeSdb) throws Exception{
		IcsNum ++;
		ps.setString(1, transSerialNo);  //流水号
		ps.setString(2, tranType); //交易码
		ps.setString(3, tranDate); //交易日期
		ps.setString(4, ccy); //币种
		ps.setString(5, drCrFlag); //借贷标志
		ps.setString(6, redFlag); //冲账标志
		ps.setString(7, cardOrAcctNo); //账号
		ps.setDouble(8, tranAmt); //发生金额
		ps.setString(9, remark1);  //摘要1
		ps.setString(10, remark2); //摘要2
		ps.setInt(11, entryNum);  //分录数
		ps.setString(12, String.valueOf(IcsNum));  //分录序号
		ps.setString(13, tranTypeSdb);  //交易类型
		ps.setString(14, "SDB");  //银行识别标志
		ps.addBatch();
	}
}

/*
 * Builds the accounting entries for the put-out a bill refers to and writes them as one batch into
 * ENTRY_ARRAY_400 under the bill's transaction serial number. ReadyEntryData first clears earlier
 * rows for that serial. It then adds a debit/credit pair for each qualifying PutOut_Account
 * transfer, followed by the pairs chosen by the loan's business type. Each row goes through
 * setFcrPS (BankFlag PAB) or setIcsPS (BankFlag SDB), which number their rows with separate
 * counters held in fields; the final counts are written back onto every row of the serial.
 * HandTransScheduler fills the shared tranDate field, so entries carry an empty date unless it has
 * run first on this instance.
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
import java.sql.ResultSet;

public class RushPutOutAcc extends WriteAccount {
	/**
	 * Running row counters for the PAB and SDB rows; the helpers bump them and ReadyEntryData
	 * zeroes them before and after a run, so one instance must not build two serials at once.
	 */
	private int sFcrNum = 0;
	private int sIcsNum = 0;
	/**
	 * Business date written into tran_date of every row; it stays empty until HandTransScheduler
	 * sets it.
	 */
	private String tranDate="";
	
	@Override
	public void ReadyEntryData(LoanObject bill) throws Exception {
		BackBill entity=(BackBill) bill;
		Transaction sqls = StringTools.getSqlca();
        Connection conn = sqls.conn;
        String sSeqNo = entity.getTransSerialNo();
		try {
			String sCurrency = entity.getCurrency();
			String sDeductAccNo = entity.getDeductAccNo();
			String sPutOutNo = entity.getPutOutNo();
			
			LoanBalance loanBalance = new LoanBalance();
			// The loan balance for this put-out supplies the org ID, business type, bank flag,
			// trust account and the fallback deduct account used below.
			loanBalance.SetLoanBalance(sPutOutNo,conn);
			//校验信息
			if(sDeductAccNo==null || "".equals(sDeductAccNo)){
				// A null or empty deduct account on the bill falls back to the one on the loan
				// balance.
				sDeductAccNo = loanBalance.getDeDuctAccNo();
			}
			
			String sOrgID = loanBalance.getOrgID();
			String sAccountNoLoan = OrgInfoConfig.getAccountNo(sOrgID, "4040203", entity.getCurrency(),"10");
			OrgInfoConfig.getAccountNo(sOrgID, "0000011", sCurrency,"11");
			
			// Removing rows already under this serial lets a rerun replace the entries instead of
			// duplicating them.
			PreparedStatement dp = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			dp.setString(1, sSeqNo);
			dp.execute();
			dp.close();
			dp = null;
			
			// One insert statement is reused for every row; the helpers fill its 15 parameters and
			// add each to the batch, and nothing is written until executeBatch.
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(" +
					" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1," +
					"Remark2,Entry_Num, Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)" +
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			sFcrNum = 0;
			sIcsNum = 0;
			String purposetype="";
			String sSql=null;
			
			// purposetype stays empty when the put-out has no row; it is later written into the
			// tran_type column of the SDB rows in the loan branches.
			sSql="select purposetype from business_putout where serialno = ?";
			PreparedStatement pp = conn.prepareStatement(sSql);
			pp.setString(1, loanBalance.getPutOutNo());
			ResultSet rs=pp.executeQuery();
			if(rs.next()){
				purposetype = DataConvert.toString(rs.getString("purposetype"));
			}
			rs.close();
			pp.close();
			// Bridging accounts for transfers that cross bank flags: sIcsAccountNo is always the
			// PAB-side leg and sIcsAccountNo1 the SDB-side leg.
			String sIcsAccountNo = OrgInfoConfig.getGjjNo(sOrgID, "0000012", loanBalance.getCurrency(),"12");
			String sIcsAccountNo1 = OrgInfoConfig.getGjjNo(sOrgID, "0000013", loanBalance.getCurrency(),"13");
			
			double usd=0;
			String senttype = "";
			String contractno = "";
			String versionno = "";
			String wdccy = "";
			sSql=" select * from PutOut_Account where RelativeSerialNo = ? ";
			PreparedStatement sp = conn.prepareStatement(sSql);
			sp.setString(1, entity.getPutOutNo());
			rs=sp.executeQuery();
			while(rs.next()){
				String sAccountType=rs.getString("AccountType");
				String sCcy=rs.getString("Currency");
				String sAccountInNo=rs.getString("AccountInNo");
				String sAccountOutNo=rs.getString("AccountOutNo");
				double sSum=rs.getDouble("Sum");
				String InFlag=DataConvert.toString(rs.getString("AccountInFlag"));
				String OutFlag=DataConvert.toString(rs.getString("AccountOutFlag"));
				String serialNo = DataConvert.toString(rs.getString("SerialNo"));
				String bankFlagIn = DataConvert.toString(rs.getString("BankFlagIn"));
				String bankFlagOut = DataConvert.toString(rs.getString("BankFlagOut"));
				// Only rows with both in and out flags equal to "1" produce entries; other rows
				// are skipped.
				if(InFlag.equals("1") && OutFlag.equals("1")){
					
					// A row in phase 0010 is moved to 0030 and gets no entries this run; the
					// update uses the same connection and is committed together with the batch.
					if(DataConvert.toString(rs.getString("TRANSPHASE")).equals("0010")){
						dp = conn.prepareStatement("update putout_account set TransPhase='0030' where serialno=?");
						dp.setString(1, serialNo);
						dp.execute();
						dp.close();
						dp = null;
						continue;
					}
					
					if(sAccountType.equals("03")){
						// A serial starting with KH is tested before the bank flags, so both of
						// its legs become PAB rows with KH set to Y.
						if(serialNo.startsWith("KH")){
							//资金汇划
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"","RCPM11","Y");
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sAccountInNo, sSum,"","RCPM11","Y");
						}else if("PAB".equals(bankFlagOut) && "PAB".equals(bankFlagIn)){
							//资金汇划
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"","RCPM11","");
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sAccountInNo, sSum,"","RCPM11","");
						}else if("SDB".equals(bankFlagOut) && "SDB".equals(bankFlagIn)){
							// Same-bank SDB transfers become one SDB pair with Tran_Type_Sdb set
							// to "3".
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"","","3","","");
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sAccountInNo, sSum,"","","3","","");
						}else if("SDB".equals(bankFlagOut) && "PAB".equals(bankFlagIn)){
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"","","4","","");
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sIcsAccountNo1, sSum,"","","4","","");
							//资金汇划
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sIcsAccountNo, sSum,"","RCPM11","");
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sAccountInNo, sSum,"","RCPM11","");
						}else if("PAB".equals(bankFlagOut) && "SDB".equals(bankFlagIn)){
							//资金汇划
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"","RCPM11","");
							setFcrPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sIcsAccountNo, sSum,"","RCPM11","");
							//数据集汇划
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sIcsAccountNo1, sSum,"","","4","","");
							setIcsPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sAccountInNo, sSum,"","","4","","");
						}
					}else if(sAccountType.equals("20")){
						// Type 20 sends the sum from the out account through both bridging
						// accounts to the org account configured under code 0000071, with every
						// row remarked 资金监管.
						String custNo=OrgInfoConfig.getAccountNo(sOrgID, "0000071", sCurrency,"71");
						setFcrPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sAccountOutNo, sSum,"资金监管","RCPM11","");
						setFcrPS(ps,sSeqNo, tranDate, sCcy, "C", "R", sIcsAccountNo, sSum,"资金监管","RCPM11","");
						setIcsPS(ps,sSeqNo, tranDate, sCcy, "D", "R", sIcsAccountNo1, sSum,"资金监管","","4","","");
						setIcsPS(ps,sSeqNo, tranDate, sCcy, "C", "R", custNo, sSum,"资金监管","","4","","");
					}
				}
			}
			
			// Exactly one loan branch runs, tested in this order: business type 1200010, subtype
			// prefix 3120, business type 1190030, then everything else. Every amount is the
			// absolute value of getPayOverdueCorp, so -2500.00 is posted as 2500.00.
			if(loanBalance.getBusinessType().equals("1200010")){
				// The subsidy debit account is looked up for a fixed org and RMB, while its credit
				// account uses the loan's own org and currency.
				String subsidyAccountNo = OrgInfoConfig.getGjjNo("200690020", "0000090", "RMB", "90");
				String subsidyDeDuctAccNo = OrgInfoConfig.getGjjNo(sOrgID, "0000091", loanBalance.getCurrency(),"91");
				//利息
				setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", sAccountNoLoan, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "RCPM02","");
				setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "RCPM02","");
				// Because of setIcsPS's parameter order, "1" lands in Tran_Type_Sdb and
				// purposetype lands in tran_type.
				setIcsPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", subsidyAccountNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
				setIcsPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", subsidyDeDuctAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
				
			}else if(loanBalance.getBusinessSubType().startsWith("3120")){
				String custNo="";
				String custType="";
				String trustAccCountNo="";
				String flag = "";
				// The applicant of type 040 is found through the contract's RelativeSerialNo for
				// RCPM loans and through the contract serial itself otherwise; with no match,
				// custNo and custType stay empty.
				if("RCPM".equals(loanBalance.getBusinessKind())){
					sSql = "select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "+
					" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  " +
					" (select RelativeSerialNo from Business_Contract where serialno = ?)"+
					" and BA.ApplicantType='040'";
					PreparedStatement ap = conn.prepareStatement(sSql);
					ap.setString(1, loanBalance.getContractSerialNo());
					ResultSet asrtemp = ap.executeQuery();
					if(asrtemp.next()){
						custNo = DataConvert.toString(asrtemp.getString("ApplicantID"));
						custType = DataConvert.toString(asrtemp.getString("CustomerType"));
					}
					asrtemp.close();
					ap.close();
				}else{
					sSql = "select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "+
					" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno = ?"+
					" and BA.ApplicantType='040' ";
					PreparedStatement ap = conn.prepareStatement(sSql);
					ap.setString(1, loanBalance.getContractSerialNo());
					ResultSet asrtemp = ap.executeQuery();
					if(asrtemp.next()){
						custNo = DataConvert.toString(asrtemp.getString("ApplicantID"));
						custType = DataConvert.toString(asrtemp.getString("CustomerType"));
					}
					asrtemp.close();
					ap.close();
				}
					
				String sWRTType = "";//委托行存款归属，SDB为人行数据集，PAB为资金公司
				// A customer type starting with 05 puts the trust deposit on SDB and reads it from
				// Ent_Info; any other type, including empty, uses PAB and Ind_Info. queryString
				// returns null when no row matches, and an empty account aborts the run before the
				// commit.
				if(custType.startsWith("05")){//人行数据集
					sWRTType="SDB";
					trustAccCountNo =  DataConvert.toString(queryString(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", custNo));
					if("".equals(trustAccCountNo)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}else{//资金公司
					sWRTType="PAB";
					trustAccCountNo =  DataConvert.toString(queryString(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", custNo));
					if("".equals(trustAccCountNo)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}
				
				//委托人行中心委托资金公司放款,即资金公司放款人行
				if("PAB".equals(sWRTType) && "PAB".equals(loanBalance.getBankFlag())){
					//本息
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", loanBalance.getTrustAccNo(), Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", trustAccCountNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					//利息
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", sAccountNoLoan, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
				}
				
				//委托人行中心委托资金公司放款
				if("SDB".equals(sWRTType) && "PAB".equals(loanBalance.getBankFlag())){
					//本息
					setIcsPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", loanBalance.getTrustAccNo(), Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
					setIcsPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", trustAccCountNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
					//利息
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", sAccountNoLoan, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
				}
					
			}else if("1190030".equals(loanBalance.getBusinessType())){//资金公司融资
				// getWrtType chooses the route; a result other than PAB or SDB adds no entries.
				String sRiskType = getWrtType(sqls,loanBalance.getContractSerialNo());
				if("PAB".equals(sRiskType)){
					//本息
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", loanBalance.getTrustAccNo(), Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
				}else if("SDB".equals(sRiskType)){
					//本息
					setIcsPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", loanBalance.getTrustAccNo(), Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
					setIcsPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sIcsAccountNo1, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "","1",purposetype,"");
					//利息
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", sIcsAccountNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
					setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
				}
			}else{
				//利息
				setFcrPS(ps,sSeqNo, tranDate, sCurrency, "D", "R", sAccountNoLoan, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
				setFcrPS(ps,sSeqNo, tranDate, sCurrency, "C", "R", sDeductAccNo, Math.abs(entity.getPayOverdueCorp()), "冲贷款", "A016","");
			}
			
			
			// The batch must run before the count update, since that update targets rows that
			// exist only once the inserts are executed.
			ps.executeBatch();
			rs.close();
			rs = null;
			sp.close();
			sp = null;
			
			ps.close();
			ps = null;
			
			// Every row of the serial gets the same totals: the PAB count goes into Entry_Num and
			// the SDB count into Entry_Num_Ics, replacing the empty Entry_Num the helpers wrote.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			ps.setString(1, String.valueOf(sFcrNum));
			ps.setString(2, String.valueOf(sIcsNum));
			ps.setString(3, sSeqNo);
			ps.execute();
			ps.close();
			ps = null;
			
			// Zeroing the counters here leaves the instance ready for the next call.
			sFcrNum = 0;
			sIcsNum = 0;
			
			// One commit covers the delete, the phase updates, the inserts and the count update
			// together.
			conn.commit();
			sqls.disConnect();
		} catch (Exception e) {
			// On any failure the connection is released and the error is rethrown with no commit.
			sqls.disConnect();
			throw e;
		}
	}

	/**
	 * Returns the first column of the first row for a one-parameter query, or null when there is
	 * no row; the statement and result set are closed even when reading fails.
	 */
	private String queryString(Connection conn, String sql, String param) throws Exception {
		PreparedStatement st = conn.prepareStatement(sql);
		try {
			st.setString(1, param);
			ResultSet r = st.executeQuery();
			try {
				return r.next() ? r.getString(1) : null;
			} finally {
				r.close();
			}
		} finally {
			st.close();
		}
	}

	/**
	 * Adds one PAB row to the batch. The counter is bumped before it is used, so the first row of
	 * a run gets Entry_Serial_No 1. tran_type is fixed at "1", tranType goes to Remark2, inAccFlag
	 * goes to KH, and Entry_Num is left empty for the later update.
	 */
	private void setFcrPS(PreparedStatement ps, String seqno, String date,
			String ccy, String drcrFlag, String redFlag, String accountNo,double amt,
			String remark1,String tranType,String inAccFlag) throws Exception {
		sFcrNum++;
		ps.setString(1, seqno);
		ps.setString(2, "1");
		ps.setString(3, date);
		ps.setString(4, ccy);
		ps.setString(5, drcrFlag);
		ps.setString(6, redFlag);
		ps.setString(7, accountNo);
		ps.setDouble(8, amt);
		ps.setString(9, remark1);
		ps.setString(10, tranType);
		ps.setString(11, "");
		ps.setInt(12, sFcrNum);
		ps.setString(13, "");
		ps.setString(14, inAccFlag);
		ps.setString(15, "PAB");
		ps.addBatch();
	}
	
	/**
	 * Uses the same column layout for SDB rows, but tranFlag fills tran_type, tranTypeSdb fills
	 * Tran_Type_Sdb and numbering uses sIcsNum, so the PAB and SDB rows of one serial each count
	 * from 1.
	 */
	private void setIcsPS(PreparedStatement ps, String seqno, String date,
			String ccy, String drcrFlag, String redFlag, String accountNo,double amt,
			String remark1,String tranType,String tranTypeSdb,String tranFlag,String inAccFlag) throws Exception {
		sIcsNum++;
		ps.setString(1, seqno);
		ps.setString(2, tranFlag);
		ps.setString(3, date);
		ps.setString(4, ccy);
		ps.setString(5, drcrFlag);
		ps.setString(6, redFlag);
		ps.setString(7, accountNo);
		ps.setDouble(8, amt);
		ps.setString(9, remark1);
		ps.setString(10, tranType);
		ps.setString(11, "");
		ps.setInt(12, sIcsNum);
		ps.setString(13, tranTypeSdb);	
		ps.setString(14, inAccFlag);
		ps.setString(15, "SDB");
		ps.addBatch();
	}
	

	@Override
	public void HandTransScheduler(LoanObject bill,Connection conn)	throws Exception {
		BackBill entity=(BackBill) bill;
		// Stores the business date in the tranDate field that ReadyEntryData writes into each
		// entry, then runs the scheduler under code 5001 for the bill number.
		tranDate = SystemConfig.getBusinessDate(conn);
		TransScheduler sch = new TransScheduler(conn);
		sch.HandTransScheduler("5001", entity.getBillNo(), tranDate);
	}

}

/*
 * Builds the reversal ledger rows for a repayment bill. It reads the bill and its loan balance,
 * deletes any rows already stored in ENTRY_ARRAY_400 for the bill's transaction serial number, and
 * batches new rows, all flagged "R". The loan's business type, and in one case its subtype,
 * decides which amounts are split out and which configured accounts are debited and credited;
 * every amount is written as a debit row followed by a credit row of the same size. setFcrPS and
 * setIcsPS bind rows onto one shared insert statement and each advance its own instance counter.
 * ReadyEntryData resets those counters, writes their totals back onto the rows, and resets them
 * again before committing. HandTransScheduler separately passes the bill number and business date
 * to TransScheduler.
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
import java.sql.ResultSet;

/**
 * ReadyEntryData does all the work here. The two private helpers only bind and batch rows, so they
 * must be called after the insert statement is prepared and before its executeBatch.
 */
public class RushRepaymentAcc extends WriteAccount  {
	//FCR、ICS分录计数，用作分录序号
	private  int sFcrNum = 0 ;
	/**
	 * Both counters are instance state shared by ReadyEntryData and the two helpers, so one
	 * instance must build one bill's entries at a time. Each counter is incremented before it is
	 * bound, so the first row of each kind gets serial 1.
	 */
	private  int sIcsNum = 0 ;
	/**
	 * Holds the business date read from SystemConfig. Both ReadyEntryData and HandTransScheduler
	 * refresh it at their start, and it is written as tran_date on every inserted row.
	 */
	private String deductDate = "";
	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception { //组装指令分录数组
		PreparedStatement psEntryData = null;
		BackBill stBackBill = (BackBill) loan;
		String sPutOutNo = stBackBill.getPutOutNo();
		LoanBalance stLoanBalance = new LoanBalance();
		String sSql;
		// The connection taken here is used for the delete, the inserts, the count update and the
		// commit. It is disconnected on both the success path and the exception path.
		Transaction sqlca = StringTools.getSqlca();
		Connection pstmt = sqlca.conn;
		stLoanBalance.SetLoanBalance(sPutOutNo, pstmt);
		String sSeqNo = stBackBill.getTransSerialNo();
		try{
			// The date is read once, so every row of this bill carries the same tran_date.
			deductDate = SystemConfig.getBusinessDate(pstmt);
			String sCurrency = stBackBill.getCurrency();
			String sLoanAccountNo = stBackBill.getDeductAccNo();
			String sOytOrgID = stBackBill.getOrgID();
			// payCashAcNo is looked up with the bill's currency, while the next three lookups use
			// the loan balance's currency. payCashAcNo is the credit side of most FCR pairs below.
			String payCashAcNo = OrgInfoConfig.getAccountNo(sOytOrgID,//放款帐户
					"4040203", stBackBill.getCurrency(), "10");
			String payAcNo = OrgInfoConfig.getAccountNo(sOytOrgID,//利息收入帐户
					"0000011", stLoanBalance.getCurrency(), "11");
			String sGjjNo = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
					"0000012", stLoanBalance.getCurrency(), "12");
			String sGjjAcNoCorpout = OrgInfoConfig.getGjjNo(sOytOrgID,
					"0000013", stLoanBalance.getCurrency(), "13");//接收本金罚息资金交换的账号
			
			//删除该流水已有的分录，重新生成
			sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Deleting by seq_no first means a rerun for the same serial number replaces its rows
			// rather than adding duplicates next to them.
			psEntryData = pstmt.prepareStatement(sSql);
			psEntryData.setString(1, sSeqNo);
			psEntryData.execute();
			psEntryData.close();
			//生成待处理冲正分录
			sSql = " insert into ENTRY_ARRAY_400( "
				+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,"
				+ "Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"
				+ "Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// Parameter order follows the column list. Slot 11 (Entry_Num) receives the helper's
			// lAuditNum, always 0 here, and the final update overwrites it. Slot 12
			// (Entry_Serial_No) receives the running counter.
			psEntryData = pstmt.prepareStatement(sSql);
			String purposeType = "";
			// purposeType stays empty when business_putout has no row for the put-out number. It
			// is used only as tran_type of the ICS rows on the SDB paths of the 3120 and 1190
			// branches.
			PreparedStatement ps = pstmt.prepareStatement(" select purposetype from business_putout where serialno = ?");
			ps.setString(1, stLoanBalance.getPutOutNo());
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				purposeType = DataConvert.toString(rs.getString("purposetype"));
			}
			rs.close();
			ps.close();
		    // The counters are reset before any row is bound because the catch block does not
		    // reset them. Without this, a call after a failed one would number its rows from where
		    // the failure stopped.
		    sFcrNum = 0;
		    sIcsNum = 0;			
		    
		    // This is the absolute value of the whole sum, so the signs inside it can offset:
		    // overdue corp -100 plus poundage 30 gives 70. It is not rounded and is used only by
		    // the final fallback branch.
		    double dTotalICS = Math.abs(
		    		stBackBill.getActualOverdueCorp()
		    	+	stBackBill.getActualInte() 
		    	+   stBackBill.getActualInnerInte()
		    	+   stBackBill.getActualOutInte()
		    	+   stBackBill.getActualInnerInteFine()
		    	+   stBackBill.getActualOutInteFine()
		    	+   stBackBill.getPoundage());
			
			// Branch order matters. The exact match on 1200010 is tested first, then the 12000x0
			// and 1200140 prefixes. The subtype test on 3120 is reached only when no type prefix
			// matched, followed by the exact 1190030/1190010 match. Any other loan falls through
			// to the final else.
			if(stLoanBalance.getBusinessType().equals("1200010")){ //对公授信柜面归还
			    
				String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
						"0000092", stLoanBalance.getCurrency(), "92");
				
				String sBenjin = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
						"0000093", stLoanBalance.getCurrency(), "93");
				
				String sChaofei = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
						"0000091", stLoanBalance.getCurrency(), "91");
				
				String sAdvAcNo = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
						"0000094", stLoanBalance.getCurrency(), "94");
								
				//关联的还款单据
				BackBill stBackBill1 = BackBill.createBackBill(stBackBill.getRelativeBillNo(),pstmt);	
				
				double dOverduePeccancy = NumberTools.round(
						Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
				
				// For example, interest 100 plus poundage 5 with a related fine of 20 gives 105 -
				// 20 = 85. If the related fine exceeds the interest, the result is negative and
				// the interest pair below is skipped.
				double dInteAmt = NumberTools.round(
						Math.abs(
								stBackBill.getActualInte()
								+ stBackBill.getActualInnerInte()
								+ stBackBill.getActualOutInte()+stBackBill.getPoundage()//加上手续费
						) -  Math.abs(stBackBill1.getActualInteFine()), 2);//利息

				//利息罚息=本笔罚息+关联单据的罚息
				double diFine = NumberTools.round(
						Math.abs(
								stBackBill.getActualInnerInteFine()//逾期罚息
								+ stBackBill.getActualOutInteFine()//复利
						) + Math.abs(stBackBill1.getActualInteFine()), 2);
				
				//待清算金额=超期本金+利息+罚息
				double dAdvAmt = dOverduePeccancy + dInteAmt + diFine;
				
				String sDeferedPayType = stBackBill1.getReturnChannel();
				
				// On channel "30", only the overdue principal pair is written. No FCR pair,
				// interest pair or fine pair is produced, whatever their amounts.
				if("30".equals(sDeferedPayType)){
				    if(dOverduePeccancy > 0){
					    setIcsPS(psEntryData, sSeqNo, "A", deductDate,//交易流水号,贷款类别
							sCurrency, "D", "R", sChaofei,//交易日期,币种,借贷标志，冲正标志,~1005
							dOverduePeccancy, "冲还款", "A016",//交易金额，摘要，业务类别
							0, "2");//审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "A", deductDate,//交易流水号,贷款类别
								sCurrency, "C", "R", payAcNo,//交易日期,币种,借贷标志，冲正标志,输入核算系统的账号	
								dOverduePeccancy, "冲还款", "A016",//交易金额，摘要，业务类别
								0, "2");//审计系统流水号,Tran_Type_Sdb
				    }
				}else{
				
				    if(dAdvAmt > 0){//发生额大于0时
				    	
				    	// The FCR pair here uses an empty tran_type; the other type branches pass
				    	// "2". With every amount positive, this path writes 2 FCR and 6 ICS rows.
				    	setFcrPS(psEntryData, sSeqNo, "", deductDate,// 交易流水号,贷款类别
						    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
						    dAdvAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
					    setFcrPS(psEntryData, sSeqNo, "", deductDate,// 交易流水号,贷款类别
							    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							    dAdvAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							    0);// 审计系统流水号
				    }
				
					if(dInteAmt > 0){//利息为正
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
					if(diFine > 0){//利息罚息为正
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								diFine, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sBenjin,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								diFine, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
					if(dOverduePeccancy > 0){//本金正
						setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						
						setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sAdvAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
				}	
				    
			 }else if(stLoanBalance.getBusinessType().startsWith("1200020")){//对公授信资产池贷款还款冲正对原分录
					// In this branch, dInteAmt already includes both fines and the poundage, so
					// there is no separate fine pair. The principal moves through the FCR total
					// and one ICS pair.
					String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
							"0000092", stLoanBalance.getCurrency(), "92");
					
					String sChaofei = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
							"0000091", stLoanBalance.getCurrency(), "91");
					
					// These two accounts are looked up under a fixed organisation ID rather than
					// the bill's organisation.
					String sAdvAcNo = OrgInfoConfig.getGjjNo("200530003",//放款账户
							"0000095", stLoanBalance.getCurrency(), "95");
					String sReceiverAcNo = OrgInfoConfig.getGjjNo("200530003",//收款账户
							"0000096", stLoanBalance.getCurrency(), "96");
					
					double dOverduePeccancy = NumberTools.round(
							Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
					
					// For example, interest 50, inner fine 3, out fine 2 and poundage 1 give 56.
					// With overdue corp 200, dTotalAmt is 256.
					double dInteAmt = NumberTools.round(
							Math.abs(
									stBackBill.getActualInte()
											+ stBackBill.getActualInnerInte()
											+ stBackBill.getActualOutInte()
											+ stBackBill.getActualInnerInteFine()//逾期罚息
											+ stBackBill.getActualOutInteFine()//复利
									+stBackBill.getPoundage()//加上手续费
							), 2);//利息

					
					double dTotalAmt = dOverduePeccancy + dInteAmt;
					
				    if(dTotalAmt > 0){//发生额大于0时
				    	
				    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
						    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
					    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
							    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							    0);// 审计系统流水号
				    }
				
					
					// Interest produces two ICS pairs. sChaozhi is debited to sReceiverAcNo, then
					// payAcNo is debited back to sChaozhi, so sChaozhi nets to zero across the
					// four rows.
					if(dInteAmt > 0){//利息为正
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sReceiverAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
					
					if(dOverduePeccancy > 0){//本金正
						setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo,  "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sAdvAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
			 
			}else if(stLoanBalance.getBusinessType().startsWith("1200030")){//对公授信法律诉讼还款冲正对原分录
					// This branch mirrors 1200020, but its four lookups use the bill currency and
					// a different fixed organisation ID for the last two accounts.
					String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
							"0000092", sCurrency, "92");
					
					String sChaofei = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
							"0000091", sCurrency, "91");
					
					String sAdvAcNo = OrgInfoConfig.getGjjNo("200650022",//接收资金交换的账号
							"0000095", sCurrency, "95");
					
					String sReceiverAcNo = OrgInfoConfig.getGjjNo("200650022",//收款账户
							"0000096", sCurrency, "96");
									
					double dOverduePeccancy = NumberTools.round(
							Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
					
					double dInteAmt = NumberTools.round(
							Math.abs(
									stBackBill.getActualInte()
											+ stBackBill.getActualInnerInte()
											+ stBackBill.getActualOutInte()
											+ stBackBill.getActualInnerInteFine()//逾期罚息
											+ stBackBill.getActualOutInteFine()//复利
									+stBackBill.getPoundage()//加上手续费
							), 2);//利息
					double dTotalAmt = dOverduePeccancy + dInteAmt;
					
				    if(dTotalAmt > 0){//发生额大于0时
				    	
				    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
						    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
					    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
							    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							    0);// 审计系统流水号
				    }
				
					if(dInteAmt > 0){//利息为正
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sReceiverAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
					
					if(dOverduePeccancy > 0){//本金正
						setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "D", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
						setIcsPS(psEntryData, sSeqNo,  "A", deductDate,// 交易流水号,贷款类别
								sCurrency, "C", "R", sAdvAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
								dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
								0, "2");// 审计系统流水号,Tran_Type_Sdb
					}
			 
			}else if(stLoanBalance.getBusinessType().startsWith("1200040")){//对公授信信用证及保函出账对原分录
				// The principal appears only inside the FCR total in this branch. There is no ICS
				// principal pair, only the interest pair.
				String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
						"0000092", sCurrency, "92");
								
				double dOverduePeccancy = NumberTools.round(
						Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
				
				double dInteAmt = NumberTools.round(
						Math.abs(
								stBackBill.getActualInte()
										+ stBackBill.getActualInnerInte()
										+ stBackBill.getActualOutInte()
										+ stBackBill.getActualInnerInteFine()//逾期罚息
										+ stBackBill.getActualOutInteFine()//复利
								+stBackBill.getPoundage()//加上手续费
						), 2);//利息
				double dTotalAmt = dOverduePeccancy + dInteAmt;
				
			    if(dTotalAmt > 0){//发生额大于0时
			    	
			    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
					    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
					    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
					    0);// 审计系统流水号
				    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
			    }
			
								
				if(dInteAmt > 0){//利息为正
					setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
							sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0, "2");// 审计系统流水号,Tran_Type_Sdb
					setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
							sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0, "2");// 审计系统流水号,Tran_Type_Sdb
				}
		 
		}else if(stLoanBalance.getBusinessType().startsWith("1200050")){//对公授信票据贴现出账对原分录
			// This branch writes the same rows as the 1200040 branch, with the same accounts and
			// amounts.
			String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
					"0000092", sCurrency, "92");
							
			double dOverduePeccancy = NumberTools.round(
					Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
			
			double dInteAmt = NumberTools.round(
					Math.abs(
							stBackBill.getActualInte()
									+ stBackBill.getActualInnerInte()
									+ stBackBill.getActualOutInte()
									+ stBackBill.getActualInnerInteFine()//逾期罚息
									+ stBackBill.getActualOutInteFine()//复利
							+stBackBill.getPoundage()//加上手续费
					), 2);//利息
			double dTotalAmt = dOverduePeccancy + dInteAmt;
			
		    if(dTotalAmt > 0){//发生额大于0时
		    	
		    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
				    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
				    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
				    0);// 审计系统流水号
			    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
					    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
					    0);// 审计系统流水号
		    }
		
							
			if(dInteAmt > 0){//利息为正
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
			}
	 
	}else if(stLoanBalance.getBusinessType().startsWith("1200140")){//回购
		// In this branch, sChaozhi uses the loan balance's organisation, the 90 code and a fixed
		// "RMB" currency, whatever the bill's currency is. It is also the credit side of the
		// principal pair.
		String sChaozhi = OrgInfoConfig.getGjjNo(stLoanBalance.getOrgID(),//接收资金交换的账号
				"0000090", "RMB", "90");
		
		String sChaofei = OrgInfoConfig.getGjjNo(stLoanBalance.getOrgID(),//接收资金交换的账号
				"0000091", stLoanBalance.getCurrency(), "91");
										
		double dOverduePeccancy = NumberTools.round(
				Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
		
		double dInteAmt = NumberTools.round(
				Math.abs(
						stBackBill.getActualInte()
								+ stBackBill.getActualInnerInte()
								+ stBackBill.getActualOutInte()
								+ stBackBill.getActualInnerInteFine()//逾期罚息
								+ stBackBill.getActualOutInteFine()//复利
						+stBackBill.getPoundage()//加上手续费
				), 2);//利息
		double dTotalAmt = dOverduePeccancy + dInteAmt;
		
	    if(dTotalAmt > 0){//发生额大于0时
	    	
	    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
			    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
			    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
			    0);// 审计系统流水号
		    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
				    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
				    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
				    0);// 审计系统流水号
	    }
	
						
		if(dInteAmt > 0){//利息为正
			setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
					sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
					0, "2");// 审计系统流水号,Tran_Type_Sdb
			setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
					sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
					0, "2");// 审计系统流水号,Tran_Type_Sdb
		}
		
		if(dOverduePeccancy > 0){//本金正
			setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
					sCurrency, "D", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
					0, "2");// 审计系统流水号,Tran_Type_Sdb
			setIcsPS(psEntryData, sSeqNo,  "A", deductDate,// 交易流水号,贷款类别
					sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
					0, "2");// 审计系统流水号,Tran_Type_Sdb
		}
 
}else if(stLoanBalance.getBusinessType().startsWith("1200080")){//对公授信商承承兑汇票贴现出账对原分录

// Here sChaofei holds the 90-code account and sAdvAcNo the 91-code account. This differs from how
// those names are filled in the other branches, so check the code strings, not the names, before
// changing accounts.
String sChaozhi = OrgInfoConfig.getGjjNo(sOytOrgID,//接收资金交换的账号
			"0000092", sCurrency, "92");
	
	String sChaofei = OrgInfoConfig.getGjjNo(stLoanBalance.getOrgID(),//接收资金交换的账号
			"0000090", "RMB", "90");
	
	String sAdvAcNo = OrgInfoConfig.getGjjNo(stLoanBalance.getOrgID(),//接收资金交换的账号
			"0000091", stLoanBalance.getCurrency(), "91");
									
			double dOverduePeccancy = NumberTools.round(
					Math.abs(stBackBill.getActualOverdueCorp()), 2);//超期本金
			
			double dInteAmt = NumberTools.round(
					Math.abs(
							stBackBill.getActualInte()
									+ stBackBill.getActualInnerInte()
									+ stBackBill.getActualOutInte()
									+ stBackBill.getActualInnerInteFine()//逾期罚息
									+ stBackBill.getActualOutInteFine()//复利
							+stBackBill.getPoundage()//加上手续费
					), 2);//利息
			double dTotalAmt = dOverduePeccancy + dInteAmt;
			
		    if(dTotalAmt > 0){//发生额大于0时
		    	
		    	setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
				    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
				    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
				    0);// 审计系统流水号
			    setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
					    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					    dTotalAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
					    0);// 审计系统流水号
		    }
		
							
			// As in the 1200020 branch, interest is written as two ICS pairs in which sChaozhi is
			// debited first and then credited.
			if(dInteAmt > 0){//利息为正
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "D", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "C", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "D", "R", payAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
				setIcsPS(psEntryData, sSeqNo, "B", deductDate,// 交易流水号,贷款类别
						sCurrency, "C", "R", sChaozhi,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
			}
			
			if(dOverduePeccancy > 0){//本金正
				setIcsPS(psEntryData, sSeqNo, "A", deductDate,// 交易流水号,贷款类别
						sCurrency, "D", "R", sAdvAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
				setIcsPS(psEntryData, sSeqNo,  "A", deductDate,// 交易流水号,贷款类别
						sCurrency, "C", "R", sChaofei,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
						0, "2");// 审计系统流水号,Tran_Type_Sdb
			}
 
}else if(stLoanBalance.getBusinessSubType().startsWith("3120")){//银票贴现扣款

			// The amounts in this branch are not passed through NumberTools.round, so the bill's
			// raw doubles are bound.
			double dOverduePeccancy = Math.abs(stBackBill.getActualOverdueCorp());//超期本金
			double dInteAmt = Math.abs(
					stBackBill.getActualInte()
							+ stBackBill.getActualInnerInte()
							+ stBackBill.getActualOutInte()
					+ stBackBill.getActualInnerInteFine()//逾期罚息
					+ stBackBill.getActualOutInteFine()//复利
					+stBackBill.getPoundage()//加上手续费
			);//利息
			
			String customerID = "", customerType = "";
			String trustBankNo = "";
			//按业务品种取借款人
			ASResultSet rs1 =null;
			// Business kind RCPM finds the applicant through the contract's RelativeSerialNo;
			// other kinds use the contract serial number directly. Only the first row is read, and
			// with no row both IDs stay empty.
			if("RCPM".equals(stLoanBalance.getBusinessKind())){
				rs1 = sqlca.getASResultSet(
						"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno ='"
								+ stLoanBalance.getContractSerialNo()+ "')" 
								+ " and BA.ApplicantType='040'");
				
			}else{
				rs1 = sqlca.getASResultSet(
						"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI  where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply'  and BA.Objectno ='"
								+ stLoanBalance.getContractSerialNo()+ "' and BA.ApplicantType='040' ");				
			}
			if (rs1.next()) {
				customerID = DataConvert.toString(rs1.getString("ApplicantID"));// 客户ID
				customerType = DataConvert.toString(rs1.getString("CustomerType"));// 客户类别
			}
			// This closes the statement behind rs1 rather than only the result set.
			rs1.getStatement().close();
			
			//根据客户类别区分分录的银行标志
			String tran_type_sdb = "";
			// A customer type starting with "05" selects the SDB path. Anything else, including an
			// empty type when no applicant was found, selects PAB and looks up Ind_Info.
			if(customerType.startsWith("05")){
				tran_type_sdb = "SDB";
				//如果是企业客户找ENT_INFO
				trustBankNo = DataConvert.toString(sqlca.getString("select TrustBankNo from Ent_Info where CustomerID = '" + customerID + "' and IsUseBankNo = '1' and TrustBankNo is not null"));

				// trustBankNo serves here only as a guard. If it is empty, the exception leaves
				// through the catch block before executeBatch, so no inserts are sent.
				if("".equals(trustBankNo)){
					throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
				}
			}else{
				tran_type_sdb = "PAB";
				//如果是个人客户找IND_INFO
				trustBankNo = DataConvert.toString(sqlca.getString("select TrustBankNo from Ind_Info where CustomerID = '" + customerID + "' and IsUseBankNo = '1' and TrustBankNo is not null"));

				if("".equals(trustBankNo)){
					throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
				}
			}
			
			// The principal pair is written the same way for both customer paths and is never
			// rounded.
			if(dOverduePeccancy > 0){
				setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
				    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
				    dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
				    0);// 审计系统流水号
				setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						    dOverduePeccancy, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
									
			}	
			
			if(dInteAmt > 0){//利息为正
				// The PAB path writes one FCR pair to the trust account. The SDB path writes an
				// FCR pair to sGjjNo and then an ICS pair from sGjjAcNoCorpout to the trust
				// account, so positive interest adds 2 FCR and 2 ICS rows.
				if(tran_type_sdb.equals("PAB")){
					setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
							sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0);// 审计系统流水号
					setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
							sCurrency, "C", "R", stLoanBalance.getTrustAccNo(),// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0);// 审计系统流水号
				}else{
					setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
							sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0);// 审计系统流水号
					setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
							sCurrency, "C", "R", sGjjNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
							dInteAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
							0);// 审计系统流水号
					// These ICS rows take purposeType as their tran_type instead of the "A" or "B"
					// used elsewhere.
					setIcsPS(psEntryData, sSeqNo, purposeType, deductDate,// 交易流水号,贷款类别
							sCurrency, "D", "R", sGjjAcNoCorpout, dInteAmt, "冲还款", "A016",
							0, "2");// 审计系统流水号,Tran_Type_Sdb
					setIcsPS(psEntryData, sSeqNo, purposeType, deductDate,// 交易流水号,贷款类别
							sCurrency, "C", "R", stLoanBalance.getTrustAccNo(), dInteAmt, "冲还款", "A016",
							0, "2");// 审计系统流水号,Tran_Type_Sdb
				}
			}
			
		}else if("1190030".equals(stLoanBalance.getBusinessType()) || "1190010".equals(stLoanBalance.getBusinessType())){

			double dOverduePeccancy = Math.abs(stBackBill.getActualOverdueCorp());//超期本金
			double dInteAmt = Math.abs(
					stBackBill.getActualInte()
							+ stBackBill.getActualInnerInte()
							+ stBackBill.getActualOutInte()
					+ stBackBill.getActualInnerInteFine()//逾期罚息
					+ stBackBill.getActualOutInteFine()//复利
					+stBackBill.getPoundage()//加上手续费
			);//利息
			
			//取银行标志：1190010固定为PAB，其余按合同查询
			String bankNo="";
			// Type 1190010 is fixed to PAB. For 1190030, the contract serial number is passed to
			// getWrtType, and a result other than PAB or SDB writes no rows in this branch.
			if("1190010".equals(stLoanBalance.getBusinessType())){
				bankNo="PAB";
			}else{
				bankNo = getWrtType(sqlca,stLoanBalance.getContractSerialNo());
			}
			// Principal and interest go out as one combined amount. For example, 300 plus 12.5
			// gives 312.5 on each row.
			double sendAmt=dOverduePeccancy+dInteAmt;
			if(sendAmt>0){
				if("PAB".equals(bankNo)){
					setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
				    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
				    sendAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
				    0);// 审计系统流水号
					setFcrPS(psEntryData, sSeqNo,  "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "C", "R", stLoanBalance.getTrustAccNo(),// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						    sendAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
					
				}else if("SDB".equals(bankNo)){
				    setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						    sendAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
						    setFcrPS(psEntryData, sSeqNo, "2", deductDate,// 交易流水号,贷款类别
						    sCurrency, "C", "R", sGjjNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
						    sendAmt, "冲还款", "A016",// 交易金额，摘要，业务类别
						    0);// 审计系统流水号
					// These ICS rows carry an empty business category (Remark2) rather than
					// "A016".
					setIcsPS(psEntryData, sSeqNo, purposeType, deductDate,// 交易流水号,贷款类别
							sCurrency, "D", "R", sGjjAcNoCorpout, sendAmt, "冲还款", "",
							0, "2");// 审计系统流水号,Tran_Type_Sdb
					setIcsPS(psEntryData, sSeqNo, purposeType, deductDate,// 交易流水号,贷款类别
							sCurrency, "C", "R", stLoanBalance.getTrustAccNo(), sendAmt, "冲还款", "",
							0, "2");// 审计系统流水号,Tran_Type_Sdb
				
			}
			
			
		}
			
		}else{

			// The fallback has no greater-than-zero guard, so a pair is written even when
			// dTotalICS is 0. Its tran_type is empty.
			setFcrPS(psEntryData, sSeqNo, "", deductDate,// 交易流水号,贷款类别
			    sCurrency, "D", "R", sLoanAccountNo,// 交易日期,币种,借贷标志，冲正标志,~1005
			    dTotalICS, "冲还款", "A016",// 交易金额，摘要，业务类别
			    0);// 审计系统流水号
			setFcrPS(psEntryData, sSeqNo,  "", deductDate,// 交易流水号,贷款类别
					    sCurrency, "C", "R", payCashAcNo,// 交易日期,币种,借贷标志，冲正标志,输入核算系统的账号
					    dTotalICS, "冲还款", "A016",// 交易金额，摘要，业务类别
					    0);// 审计系统流水号
		} 
			
			// Rows reach the table only at this point; the helpers only queued them.
			psEntryData.executeBatch();//执行分录插入语句
			psEntryData.close();
			//回写本流水的FCR、ICS分录笔数
			sSql =" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics = ? where seq_no = ? " ;
			// The counts are written onto every row of the serial number, FCR and ICS alike,
			// replacing the 0 placed in Entry_Num at insert. For example, 2 FCR and 6 ICS rows
			// leave all 8 rows with Entry_Num "2" and Entry_Num_Ics "6".
			psEntryData = pstmt.prepareStatement(sSql);
			psEntryData.setString(1, String.valueOf(sFcrNum));
			psEntryData.setString(2, String.valueOf(sIcsNum));
			psEntryData.setString(3, sSeqNo);
			psEntryData.execute();
			psEntryData.close();
			//置空
			sFcrNum = 0;
			// Resetting after a successful run leaves the instance ready for the next bill.
			sIcsNum = 0;
			//提交
			pstmt.commit();
			// commit is called on the shared connection only after the delete, the batch and the
			// count update have run.
			sqlca.disConnect();
		}catch (Exception ex ){
			// The connection is released and the same exception is rethrown; the counters keep
			// whatever values they had reached.
			sqlca.disConnect();
			throw ex;
		}
	}

	/**
	 * This helper advances sFcrNum, binds all 14 insert parameters, and adds the row to the batch.
	 * Tran_Type_Sdb is left empty and BankFlag is always "PAB", which is how FCR rows are told
	 * apart from ICS rows.
	 */
	private void setFcrPS(PreparedStatement psEntryData,
			String sSeqNo,//交易流水号
			String sTransNo,//贷款类别
			String deductDate,//交易日期
			String sCurrency,//币种
			String sDrcrFlag,//借贷标志
			String sRedFlag,//冲正标志
			String FundAccNo,//账号
			double dMoney,//交易金额
			String sType,//摘要
			String sBusType,//业务类别
			int lAuditNum//审计系统流水号
			) throws Exception {
		// Incrementing before binding makes Entry_Serial_No run 1, 2, 3… across the FCR rows of
		// one bill.
		sFcrNum++;
			psEntryData.setString(1, sSeqNo);//交易流水号
			psEntryData.setString(2,sTransNo);//贷款类别
			psEntryData.setString(3, deductDate);//交易日期
			psEntryData.setString(4, sCurrency);//币种
			psEntryData.setString(5, sDrcrFlag);//借贷标志
			psEntryData.setString(6, sRedFlag);//冲正标志
			psEntryData.setString(7, FundAccNo);//账号
			psEntryData.setDouble(8, dMoney);//交易金额
			psEntryData.setString(9, sType);//摘要
			psEntryData.setString(10, sBusType);//业务类别
			psEntryData.setInt(11, lAuditNum);//审计系统流水号
			psEntryData.setString(12, String.valueOf(sFcrNum));//分录序号
			psEntryData.setString(13, "");//Tran_Type_Sdb
			psEntryData.setString(14, "PAB");//银行标志
			psEntryData.addBatch();
		}
	
	/**
	 * This helper works like setFcrPS but uses its own counter, writes sLegerFlag into
	 * Tran_Type_Sdb (every call here passes "2"), and sets BankFlag to "SDB". Because the two
	 * counters are independent, Entry_Serial_No values repeat between FCR and ICS rows.
	 */
	private void setIcsPS(PreparedStatement psEntryData,
			String sSeqNo,//交易流水号
			String sTransNo,//贷款类别
			String deductDate,//交易日期
			String sCurrency,//币种
			String sDrcrFlag,//借贷标志
			String sRedFlag,//冲正标志
			String FundAccNo,//账号
			double dMoney,//交易金额
			String sType,//摘要
			String sBusType,//业务类别
			int lAuditNum,//审计系统流水号
			String sLegerFlag) throws Exception {//账套标志
		sIcsNum++;
			psEntryData.setString(1, sSeqNo);
			psEntryData.setString(2,sTransNo);
			psEntryData.setString(3, deductDate);
			psEntryData.setString(4, sCurrency);
			psEntryData.setString(5, sDrcrFlag);
			psEntryData.setString(6, sRedFlag);
			psEntryData.setString(7, FundAccNo);
			psEntryData.setDouble(8, dMoney);
			psEntryData.setString(9, sType);
			psEntryData.setString(10, sBusType);
			psEntryData.setInt(11, lAuditNum);
			psEntryData.setString(12, String.valueOf(sIcsNum));//分录序号
			psEntryData.setString(13, sLegerFlag);//账套标志
			psEntryData.setString(14, "SDB");//银行标志
			psEntryData.addBatch();
	}

	/**
	 * This method uses the caller's connection, not sqlca. It refreshes deductDate from that
	 * connection and passes code "5002", the bill number and that date to TransScheduler.
	 */
	@Override
	public void HandTransScheduler(LoanObject theLoan, Connection pstmt)throws Exception {
		deductDate = SystemConfig.getBusinessDate(pstmt);
		BackBill backBill = (BackBill) theLoan;
		// The scheduler is built on the caller's connection, and this method neither commits nor
		// closes it.
		TransScheduler transSchedule = new TransScheduler(pstmt);
		transSchedule.HandTransScheduler("5002",backBill
				.getBillNo(),deductDate);
	}

}

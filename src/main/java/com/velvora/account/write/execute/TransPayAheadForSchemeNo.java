/*
 * Builds the ledger entry rows for a loan's early payoff and updates the fee records for the same
 * repayment. ReadyEntryData reads the payoff amounts stored in the loan's ahead-pay map and adds
 * any unpaid overdue amounts from loanback_status. It then picks accounts by business type and
 * batches pairs of debit and credit rows into ENTRY_ARRAY_400 through setFcrPS and setIcsPS. Those
 * two helpers number the rows with two instance counters, which must be reset before each batch,
 * and the final counts are written back before the method commits its own connection.
 * HandTransScheduler runs on a connection the caller supplies: it hands any overdue amount to
 * TransAnyOrderRepayLoan and adds the guarantee and XYD fees to FARE_DETAIL.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransAnyOrderRepayLoan;
import com.velvora.account.change.LoanChange;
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
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Fills in the two WriteAccount hooks: one writes the entry rows, the other updates the repayment
 * schedule and fee records.
 */
public class TransPayAheadForSchemeNo extends  WriteAccount{

	/**
	 * Counts the rows queued through setFcrPS and becomes each row's Entry_Serial_No. It lives on
	 * the instance, so it holds a valid count only inside one ReadyEntryData call.
	 */
	private int FcrNum = 0; //fcr prepare statement 计数器
	/**
	 * Counts the rows queued through setIcsPS. It is numbered separately from FcrNum, so the two
	 * kinds of row each restart at 1.
	 */
	private int IcsNum = 0;//ics prepare statement 计数器
	
	/**
	 * Replaces any entry rows already stored for the transaction serial with a fresh set. Every
	 * debit row it queues is followed by a credit row for the same amount. On success it commits
	 * and disconnects its own Transaction. On any exception it rolls back, disconnects and
	 * rethrows, so a failed run leaves no partial entries.
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		// The caller must pass a LoanBalance; any other LoanObject fails here with a
		// ClassCastException before any database work starts.
		LoanBalance loanBalance = (LoanBalance) loanObject;
		// Opens a separate Transaction from StringTools, so the commit and rollback below affect
		// only this method's work and not the connection given to HandTransScheduler.
		Transaction tx = StringTools.getSqlca();
		Connection conn = tx.conn;
		String TransSerialNo = loanBalance.getTransSerialNo();
		
		
		try {
			String businessDate = SystemConfig.getBusinessDate(conn);
			
			//获取账员计算的各项结果值
			HashMap aPHM = loanBalance.getAheadPayHashMap();
			// 剩余本金
			double CorpSum = Double.parseDouble((String) aPHM.get("CORP"));
			//全部应还利息
			double InteSum = Double.parseDouble((String) aPHM.get("INTE"));
			//计算违约金
			double PunishSum = 0;
			//助学贷款利息
			double Student_InteSum = 0;
			//国家助学贷款账号
			String Student_DeDuctAccNo = "";
			
			// A penalty is charged only when the main return type is "21". It equals principal
			// plus interest times (Analyspar minus 1), formatted through NumberTools with
			// arguments 0 and 2 and parsed back. Example: CORP 1000, INTE 50 and Analyspar 1.5
			// give 1050 × 0.5 = 525.
			if(loanBalance.getMainReturnType().equals("21")){
				//违约金=（应还本金+应还利息）X（违约倍数-1）
				PunishSum = Double.parseDouble(NumberTools.numberFormat((CorpSum+InteSum)*(DataConvert.toDouble(loanBalance.getAnalyspar())-1),0,2));
			}
			
			// For business type 1150020 the interest is moved out of InteSum into Student_InteSum
			// and posted on its own later. Dates are compared as strings, so DisDate and the
			// business date must share one format. A disbursement date after the business date
			// takes the account from org configuration, with null turned into ""; otherwise the
			// loan's own deduct account is used.
			if("1150020".equalsIgnoreCase(loanBalance.getBusinessType()) && loanBalance.getDisDate().compareTo(businessDate)>0){
				Student_InteSum = InteSum;
				InteSum = 0D;
				Student_DeDuctAccNo = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(),"1330104",loanBalance.getCurrency(),"40");
				if(Student_DeDuctAccNo==null) Student_DeDuctAccNo="";
			}else if(("1150020".equalsIgnoreCase(loanBalance.getBusinessType())) && loanBalance.getDisDate().compareTo(businessDate)<=0){
				Student_InteSum = InteSum;
				InteSum = 0D;
				Student_DeDuctAccNo = loanBalance.getDeDuctAccNo();
			}
			
			// CORP, INTE and POUNDAGE must be in the map as numeric strings. A missing or
			// non-numeric value throws, and the catch below rolls the transaction back.
			double poundageSum = Double.parseDouble((String) aPHM.get("POUNDAGE"));
			
			//获取扣款账号
			String DeDuctAccNo = aPHM.get("DEDUCTACCNO") == null ? "" : String.valueOf(aPHM.get("DEDUCTACCNO")); 
			// A non-empty deduct account in the map replaces the loan's own and is written back
			// onto loanBalance, so later steps and callers see the new account. An empty one
			// leaves the loan's account in use.
			if ((DeDuctAccNo!=null)&& (!"".equals(DeDuctAccNo))) {
				loanBalance.setDeDuctAccNo(DeDuctAccNo); //修改还款帐户
			} else {
				DeDuctAccNo = loanBalance.getDeDuctAccNo();
			}
			
			// These three accounts are looked up for every business type, though only some
			// branches below post to them.
			String brokerAccNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000012",loanBalance.getCurrency(),"12");//保证金手续费
			String LHSCGBrokerAccNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000013",loanBalance.getCurrency(),"13");//履行手续费
			String brokerGLMAccNo = OrgInfoConfig.getGjjNo("200580001","1150060",loanBalance.getCurrency(),"55");//贷款管理费账号
	  	
	  		String SDB_OldPurposeType="";
	  	    String inteAccNo = "",inteGjjNo = "" ,SDB_OldAcctPenaltyGjjNo = "" ,SDB_OldAcctOverdueGjjNo= "" ,SDB_OldAccnPenaltyIntGjjNo = ""; 
	  	    
	  		// Only business types starting with "1200" load the purpose type and these scheme
	  		// accounts. For every other type they stay "", and the final branch still passes the
	  		// empty purpose type into its ICS rows.
	  		if(loanBalance.getBusinessType().startsWith("1200")){
	  			PreparedStatement SDB_OldPAB_PS = null;
	  			ResultSet SDB_OldPAB_RS = null;
	  			SDB_OldPAB_PS = conn.prepareStatement("select purposetype from business_putout where serialno = ?");
	  			SDB_OldPAB_PS.setString(1,loanBalance.getPutOutNo());
	  			SDB_OldPAB_RS = SDB_OldPAB_PS.executeQuery();

				if (SDB_OldPAB_RS.next()) {	
					SDB_OldPurposeType = DataConvert.toString(SDB_OldPAB_RS.getString("purposetype"));
				}
				SDB_OldPAB_RS.close();	
				inteAccNo = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(),"0000011",loanBalance.getCurrency(),"11");
				inteGjjNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000092",loanBalance.getCurrency(),"92");	    
				SDB_OldAcctPenaltyGjjNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000091",loanBalance.getCurrency(),"91");	
				SDB_OldAcctOverdueGjjNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000094",loanBalance.getCurrency(),"94");	
				SDB_OldAccnPenaltyIntGjjNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000093",loanBalance.getCurrency(),"93");	
	  		}
			// Clears earlier rows under the same serial first, so running this method again
			// replaces the entries instead of duplicating them.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1,TransSerialNo);
			ps.execute();
			ps.close();
			
			/**************** 欠本逾期部分**********************************************************/
			double DefCorp = 0.0D; // 欠款逾期本金
			double DefInte = 0.0D; // 欠款逾期利息(含罚息)
			double JMDefInte = 0.0D; // 欠款罚息
			double DefInteAll = 0.0D; // 欠款逾期利息(不含罚息)
			
		    // Overdue amounts are read only when OverLoanSum is positive; otherwise all four stay
		    // 0 and the branches below post only the payoff amounts.
		    if(loanBalance.getOverLoanSum() >0 ){
		    	
		    	// Sums the unpaid part (due minus paid) of every period not yet settled whose pay
		    	// date is on or before the current deduct date in ploan_setup. intesum includes
		    	// all interest and fine columns; intefine holds only the fines.
		    	PreparedStatement psLoanbackStatus = conn.prepareStatement("SELECT sum(ls.payoverduecorp-ls.actualoverduecorp) as corp,"
						+ " sum(ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payinnerintefine-ls.actualinnerintefine+ls.PayOutInteFine-ls.ActualOutInteFine+ls.Payoutinte-ls.actualoutinte) as intesum, "
						+ " sum(ls.payinnerintefine-ls.actualinnerintefine+ls.PayOutInteFine-ls.ActualOutInteFine) as intefine "
						+ " from loanback_status ls "
						+ " where ls.putoutno = ? "
						+ " and ls.payoffflag = '0' "
						+ " and ls.paydate <= (select curdeductdate from ploan_setup)");
		    	psLoanbackStatus.setString(1,loanBalance.getPutOutNo());
		    	ResultSet asLoanbackStatus = psLoanbackStatus.executeQuery();
				if(asLoanbackStatus.next()) {
					DefCorp = DataConvert.toDouble(asLoanbackStatus.getString("corp"));
					DefInte = DataConvert.toDouble(asLoanbackStatus.getString("intesum")); 
					JMDefInte = DataConvert.toDouble(asLoanbackStatus.getString("intefine"));
					// The result is overdue interest without fines. Example: intesum 120 and
					// intefine 20 give DefInteAll 100.
					DefInteAll = DefInte - JMDefInte; 
				}
				asLoanbackStatus.close();
				psLoanbackStatus.close();
		    }

			// Reset before queuing rows so the serial numbers in the batch start at 1.
			FcrNum = 0;// fcr PS 的记录.
			IcsNum = 0;	

			// Credit account for the main FCR pair in most branches below.
			String DMAccount = OrgInfoConfig.getAccountNo(loanBalance.getOrgID(), "4040203",loanBalance.getCurrency(),"10");
		
			if (loanBalance.getBusinessType().equals("1190030") 
					||(poundageSum==0 && loanBalance.getGuaranteeFee()==0) || (poundageSum==0 && loanBalance.getGuaranteeFee()>0) ||
					(!( poundageSum>0 )) || loanBalance.getGuaranteeFee()==0 )
			{}
			
			// One statement carries both kinds of row. setFcrPS tags its rows with BankFlag "PAB"
			// and setIcsPS with "SDB".
			PreparedStatement psFcr = 
				conn.prepareStatement(
						" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,OtherRac,OtherName)  " +
						" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) "); // fcr
			
			
			String BusinessDate = businessDate;
			// Removes the '/' separators, so tran_date holds the business date as plain digits.
			BusinessDate = StringFunction.replace(BusinessDate,"/","");
			
			// This branch matches 1200010 exactly, while the 1200 branches after it match by
			// prefix. An earlier branch wins, so the order of these tests matters.
			if(loanBalance.getBusinessType().equals("1200010")) {
				// One FCR pair moves the whole payment. Example: CORP 1000, INTE 50, POUNDAGE 10,
				// DefCorp 200 and DefInte 30 give 1290.
				double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
				if ((CorpSum+DefCorp) > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,paySum,"提前还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,paySum,"提前还款(含逾期处理)","RCPM03",0);
				}
				// Interest here uses DefInteAll, which leaves out fines, and the fines are posted
				// on their own under JMDefInte below. Together they add up to the DefInte included
				// in paySum.
				if(InteSum + DefInteAll + poundageSum > 0) 	{//利息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,InteSum + DefInteAll + poundageSum,"提前还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",inteGjjNo,InteSum + DefInteAll + poundageSum,"提前还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				if ( CorpSum + DefCorp > 0  ) {//本金
					setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
							"D","B",SDB_OldAcctPenaltyGjjNo,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
								"C","B",SDB_OldAcctOverdueGjjNo,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				if(JMDefInte > 0) {//罚息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,JMDefInte,"提前还款(含逾期处理)","RCPM03",0,"2","","");
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"C","B",SDB_OldAccnPenaltyIntGjjNo,JMDefInte,"提前还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				 
			}else if(loanBalance.getBusinessType().startsWith("1200020")) {
				
				
				// The principal and interest item accounts for this type come from a fixed org
				// number rather than the loan's org.
				String SDB_OldAccnPrinZGItemNo = OrgInfoConfig.getGjjNo("200530003","0000095",loanBalance.getCurrency(),"95"); 
				String SDB_OldAccnInteZGItemNo = OrgInfoConfig.getGjjNo("200530003","0000096",loanBalance.getCurrency(),"96"); 
				
				double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
				if ((CorpSum+DefCorp) > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,paySum,"还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,paySum,"还款(含逾期处理)","RCPM03",0);
				}
				if(InteSum + poundageSum + DefInte > 0) 	{//利息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
					
						// A second interest pair moves the same amount on from inteGjjNo to the
						// interest item account, so inteGjjNo nets to zero.
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"D","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",SDB_OldAccnInteZGItemNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				if ( CorpSum + DefCorp > 0 ) {//本金
					setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
							"D","B",SDB_OldAcctPenaltyGjjNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
								"C","B",SDB_OldAccnPrinZGItemNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
			}else if(loanBalance.getBusinessType().startsWith("1200030")) {
				
				
				// Same structure as the 1200020 branch; only the fixed org used for the item
				// accounts differs.
				String SDB_OldAccnPrinZGItemNo = OrgInfoConfig.getGjjNo("200650022","0000095",loanBalance.getCurrency(),"95"); 
				String SDB_OldAccnInteZGItemNo = OrgInfoConfig.getGjjNo("200650022","0000096",loanBalance.getCurrency(),"96"); 
				
				double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
				if ((CorpSum+DefCorp) > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,paySum,"还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,paySum,"还款(含逾期处理)","RCPM03",0);
				}
				if(InteSum + poundageSum + DefInte > 0) 	{//利息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
					
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"D","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",SDB_OldAccnInteZGItemNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				if ( CorpSum + DefCorp > 0 ) {//本金
					setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
							"D","B",SDB_OldAcctPenaltyGjjNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
								"C","B",SDB_OldAccnPrinZGItemNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
			}else if(loanBalance.getBusinessType().startsWith("1200040")) {
				
				// This type posts only the FCR pair and the interest pair; principal gets no ICS
				// pair.
				double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
				if ((CorpSum+DefCorp) > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,paySum,"还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,paySum,"还款(含逾期处理)","RCPM03",0);
				}
				if(InteSum + poundageSum + DefInte > 0) 	{//利息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				
			}else if(loanBalance.getBusinessType().startsWith("1200050")) {
				
				// Posts the same rows as the 1200040 branch.
				double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
				if ((CorpSum+DefCorp) > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,paySum,"还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,paySum,"还款(含逾期处理)","RCPM03",0);
				}
				if(InteSum + poundageSum + DefInte > 0) 	{//利息
					setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
							"D","B",inteAccNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
								"C","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
				}
				
				
			}else if (loanBalance.getBusinessType().startsWith("1200080")){
                double paySum = CorpSum + InteSum + poundageSum + DefCorp + DefInte;
                // The currency for this lookup is fixed at "RMB", while the rows themselves carry
                // the loan's currency.
                String SDB_OldAccnMsdOverGjjNo = OrgInfoConfig.getGjjNo(loanBalance.getOrgID(),"0000090","RMB","90"); 
                // Unlike the other 1200 branches, the FCR pair is posted whenever the total
                // payment is positive, not only when principal is positive.
                if (paySum > 0) {//贷款本金
                    setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
                            "D","B",DeDuctAccNo,paySum,"还款(含逾期处理)","RCPM03",0);
                    setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
                            "C","B",DMAccount,paySum,"还款(含逾期处理)","RCPM03",0);
                }
                
                if(CorpSum + DefCorp > 0) { 
                    setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
                            "D","B",SDB_OldAcctPenaltyGjjNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
                        setIcsPS(psFcr,TransSerialNo,"A",BusinessDate,loanBalance.getCurrency(),
                                "C","B",SDB_OldAccnMsdOverGjjNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
                }
                
                if(InteSum + poundageSum + DefInte > 0) {//利息
                    setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
                            "D","B",inteAccNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
                        setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
                                "C","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
                    
                        setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
                                "D","B",inteGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
                        setIcsPS(psFcr,TransSerialNo,"B",BusinessDate,loanBalance.getCurrency(),
                                "C","B",SDB_OldAccnMsdOverGjjNo,InteSum + DefInte + poundageSum,"还款(含逾期处理)","RCPM03",0,"2","","");
                }
            }else if(loanBalance.getBusinessType().equals("1190010")) {
				// For 1190010 both pairs are posted with no amount check, so rows with amount 0
				// can be written. Interest, poundage and overdue interest are credited to the
				// loan's trust account.
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"D","B",DeDuctAccNo,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0);
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"C","B",DMAccount,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0);
				
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"D","B",DeDuctAccNo,InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"C","B",loanBalance.getTrustAccNo(),InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
			
			}else if( (!loanBalance.getBusinessType().equals("1190030")) && (!loanBalance.getBusinessSubType().startsWith("3120")) ) {		
		
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"D","B",DeDuctAccNo,CorpSum + InteSum + loanBalance.getXYDFee() + PunishSum + DefCorp + DefInte,"提前还款(含逾期处理)","RCPM03",0);
				setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
						"C","B",DMAccount,CorpSum + InteSum + loanBalance.getXYDFee() + PunishSum + DefCorp + DefInte,"提前还款(含逾期处理)","RCPM03",0);
				//国家助学贷款利息单独记账
				if("1150020".equals(loanBalance.getBusinessType()) && Student_InteSum >0){
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",Student_DeDuctAccNo,Student_InteSum,"国家助学贷款利息","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,Student_InteSum,"国家助学贷款利息","RCPM03",0);
				}
				// Builds the remark text for the guarantee-fee rows from the org ID and the
				// customer name.
				String Msg1 = getMsg1(loanBalance.getOrgID(),loanBalance.getCustomerName());
				if(loanBalance.getGuaranteeFee() > 0) {//加公积金手续费
					//财务做账
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,loanBalance.getGuaranteeFee(),Msg1,"RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",brokerAccNo,loanBalance.getGuaranteeFee(),Msg1,"RCPM03",0);
					//公积金记账
					setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
							"D","B",LHSCGBrokerAccNo,loanBalance.getGuaranteeFee(),Msg1,"RCPM03",0,"2",DeDuctAccNo,loanBalance.getCustomerName());
					setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
							"C","B",brokerGLMAccNo,loanBalance.getGuaranteeFee(),Msg1,"RCPM03",0,"2",DeDuctAccNo,loanBalance.getCustomerName());
				}
				//提前还款违约金
				if(poundageSum > 0) {
					//财务做账
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,poundageSum,"提前还款违约金(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,poundageSum,"提前还款违约金(含逾期处理)","RCPM03",0);
				}
			
			}else {
				// Reached for 1190030 and for subtypes starting "3120". The repayment is passed
				// through to the trust account of applicant type 040 on the contract.
				PreparedStatement ps_searchorgno = null;
				ResultSet rs_searchorgno = null;
				String customerType = "";
				String applicantid = "";
				String otherName = "";
				
				// For RCPM loans the applicant is found through the contract's RelativeSerialNo
				// under object type CBCreditApply. Otherwise the contract serial is used directly
				// under SWContractApply. If no row is found, both values stay "".
				if("RCPM".equals(loanBalance.getBusinessKind())){
					ps_searchorgno = conn.prepareStatement(
							"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+ " where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno = ?)"
							+ " and BA.ApplicantType='040'"
							);
					ps_searchorgno.setString(1,loanBalance.getContractSerialNo());
					rs_searchorgno = ps_searchorgno.executeQuery();
					if(rs_searchorgno.next())
					{
						applicantid = DataConvert.toString(rs_searchorgno.getString("ApplicantID"));
						customerType = DataConvert.toString(rs_searchorgno.getString("CustomerType"));
					}
					rs_searchorgno.close();
					ps_searchorgno.close();
				}else{
					ps_searchorgno = conn.prepareStatement(
							"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+ " where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "
							+ " and BA.Objectno = ? and BA.ApplicantType='040' "
							);
					ps_searchorgno.setString(1,loanBalance.getContractSerialNo());
					rs_searchorgno = ps_searchorgno.executeQuery();
					if(rs_searchorgno.next())
					{
						applicantid = DataConvert.toString(rs_searchorgno.getString("ApplicantID"));
						customerType = DataConvert.toString(rs_searchorgno.getString("CustomerType"));
					}
					rs_searchorgno.close();
					ps_searchorgno.close();
				}
				String ICS_PurposeType="";
				String trustTypeStr = "";
				String trustAccNo = "";
				String INT_AGS="2"; 
				// Customer types starting "05" read the trust account from Ent_Info and post
				// through ICS rows; all other types, including an empty one, read Ind_Info and
				// post through FCR rows. An empty account throws, which rolls back everything
				// queued so far.
				if(!customerType.startsWith("05")){
										
					trustTypeStr = "PAB";
					trustAccNo = DataConvert.toString(queryTrustBankNo(conn,"select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null",applicantid));
					if("".equals(trustAccNo)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}			
				}else{							
					trustTypeStr = "SDB";
					trustAccNo = DataConvert.toString(queryTrustBankNo(conn,"select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null",applicantid));
					if("".equals(trustAccNo)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}
				
				if(CorpSum + DefCorp > 0) {//贷款本金
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"D","B",DeDuctAccNo,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0);
					setFcrPS(psFcr,TransSerialNo,"2",BusinessDate,loanBalance.getCurrency(),
							"C","B",DMAccount,CorpSum + DefCorp,"提前还款(含逾期处理)","RCPM03",0);
					// The second principal pair moves the amount from the customer's trust deposit
					// into the loan's trust account, as FCR rows for PAB or as ICS rows for SDB.
					if(trustTypeStr.equals("PAB")){
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
								"D","B",trustAccNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0);//委托存款账号
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
									"C","B",loanBalance.getTrustAccNo(),CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0);
					}else{
						setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
								"D","B",trustAccNo,CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
								"C","B",loanBalance.getTrustAccNo(),CorpSum + DefCorp,"还款(含逾期处理)","RCPM03",0,"2","","");
					}
				}
				if(InteSum + poundageSum + DefInte > 0) 	{//利息			
					// For SDB the interest is credited to the broker account through FCR, then an
					// ICS pair moves it from LHSCGBrokerAccNo to the loan's trust account.
					if(trustTypeStr.equals("PAB")){
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
								"D","B",DeDuctAccNo,InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
								"C","B",loanBalance.getTrustAccNo(),InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
					}else{
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
								"D","B",DeDuctAccNo,InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
						setFcrPS(psFcr,TransSerialNo,INT_AGS,BusinessDate,loanBalance.getCurrency(),
								"C","B",brokerAccNo,InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0);
						setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
								"D","B",LHSCGBrokerAccNo,InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0,"2","","");
						setIcsPS(psFcr,TransSerialNo,SDB_OldPurposeType,BusinessDate,loanBalance.getCurrency(),
									"C","B",loanBalance.getTrustAccNo(),InteSum + poundageSum + DefInte,"提前还款(含逾期处理)","RCPM03",0,"2","","");
					}
				}
			}
			
			
			// Rows are written to the database only here. Anything that throws before this point
			// writes nothing for this run, because the rows were already deleted inside the same
			// rolled-back transaction.
			psFcr.executeBatch();
			psFcr.close();
			
			// Writes the final counts onto every row of this serial, replacing the 0 each row got
			// for Entry_Num. Example: 4 FCR rows and 2 ICS rows give Entry_Num 4 and Entry_Num_Ics
			// 2 on all six. The counters are ints, so joining them into the SQL text produces
			// plain digits.
			psFcr =
				conn.prepareStatement(
						" update ENTRY_ARRAY_400 set Entry_Num = '"+FcrNum+"',Entry_Num_Ics='"+IcsNum+"'"
						+" where seq_no = ? ");
			psFcr.setString(1,TransSerialNo);
			psFcr.execute();
			psFcr.close();

			// Cleared again so the instance holds no counts between calls.
			FcrNum = 0;// fcr PS 的记录.
			IcsNum = 0;
		     
		    // The commit covers the delete, the batch and the count update together.
		    conn.commit();
		    tx.disConnect();  
		}catch (Exception e) {
			conn.rollback();
			tx.disConnect();
			throw e;
		}
	}

	/**
	 * Updates the schedule and fees through the caller's connection and does not commit, so the
	 * caller owns the transaction. The change list must hold at least one element, or get(0)
	 * throws.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception{
		LoanBalance loanBalance = (LoanBalance) loanObject;
		LoanChange loanChange = loanBalance.getLoanChangeArray().get(0);
		
		//获取账员计算的各项结果值
		HashMap aPHM = loanBalance.getAheadPayHashMap();
		
		String businessDate = SystemConfig.getBusinessDate(conn);

		
		//获取还款帐号
		String DeDuctAccNo = aPHM.get("DEDUCTACCNO") == null ? "" : String.valueOf(aPHM.get("DEDUCTACCNO")); // 支付帐号
		// Same override as in ReadyEntryData. Both methods may be called with the same map, so the
		// deduct account used for posting and for the schedule stay the same.
		if ((DeDuctAccNo!=null)&& (!"".equals(DeDuctAccNo))) {
			loanBalance.setDeDuctAccNo(DeDuctAccNo); //修改还款帐户
		}
		
		
		//一般还款处理
		if(loanBalance.getOverLoanSum() > 0){	
			System.out.println("一般还款记账，OverLoanSum: "+loanBalance.getOverLoanSum());
		  TransAnyOrderRepayLoan AnyOrderRepayLoan = new TransAnyOrderRepayLoan();
		  //记账
		  AnyOrderRepayLoan.RepayLoanAcc(loanBalance,loanBalance.getOverLoanSum(),"1","2",conn);		   
		}   
		
	    new TransAheadPay();
		   
		// The fee record for the next pay date is touched only when there is a guarantee or XYD
		// fee. The update that sets PAYDATE to itself locks the matching row before it is read, so
		// the read-then-write below cannot interleave with another transaction on that row.
		if (loanBalance.getGuaranteeFee() > 0 || loanBalance.getXYDFee() > 0) {// 处理公积金手续费存欠
			
			//不改变数据的更新，先锁定该期费用记录
			PreparedStatement psFeeDetail_PS =
				conn.prepareStatement(
						" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
			psFeeDetail_PS.setString(1,loanBalance.getPutOutNo());
			psFeeDetail_PS.setString(2,loanBalance.getNextPayDate());
			psFeeDetail_PS.execute();
			psFeeDetail_PS.close();

			PreparedStatement psFeeDetailQuery_PS =
				conn.prepareStatement(
						" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
			psFeeDetailQuery_PS.setString(1,loanBalance.getPutOutNo());
			psFeeDetailQuery_PS.setString(2,loanBalance.getNextPayDate());
			ResultSet resultSetFeeDetail = psFeeDetailQuery_PS.executeQuery();  
			//更新
			double okMoney2 = 0.0D,okMoney = 0.0D; 
			// If a row exists, both amounts grow by the guarantee fee plus XYD fee. If not, one is inserted
			// with guarantee fee plus XYD fee, OFFFLAG "1" and the business date as ACCDATE.
			if (resultSetFeeDetail.next()){
				// Example: PAYMONEY 30, ACTUALMONEY 10, guarantee fee 5 and XYD fee 2 become 37
				// and 17.
				okMoney2 = resultSetFeeDetail.getDouble("PAYMONEY");
				okMoney = resultSetFeeDetail.getDouble("ACTUALMONEY");
				psFeeDetail_PS =
					conn.prepareStatement(
							" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
				psFeeDetail_PS.setDouble(1,okMoney2+loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
				psFeeDetail_PS.setDouble(2,okMoney+loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
				psFeeDetail_PS.setString(3,loanBalance.getPutOutNo());
				psFeeDetail_PS.setString(4,loanBalance.getNextPayDate());
				psFeeDetail_PS.execute();
				psFeeDetail_PS.close();
			}else {
				//插入
				psFeeDetail_PS =
					conn.prepareStatement(
							" insert into FARE_DETAIL(  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY)  "+
							" values(?,?,?,?,?,?,?) ");
				psFeeDetail_PS.setString(1,loanBalance.getPutOutNo());
				psFeeDetail_PS.setString(2,loanBalance.getNextPayDate());
				psFeeDetail_PS.setDouble(3,loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
				psFeeDetail_PS.setDouble(4,loanBalance.getGuaranteeFee()+loanBalance.getXYDFee());
				psFeeDetail_PS.setString(5,"1");
				psFeeDetail_PS.setString(6,businessDate);
				psFeeDetail_PS.setString(7,loanBalance.getCurrency());
				psFeeDetail_PS.execute();
				psFeeDetail_PS.close();
			}
			resultSetFeeDetail.close();
			psFeeDetailQuery_PS.close();

		}
	}
	
	/**
	 * Returns the first column of the first row, or null when the query finds nothing. The SQL
	 * must have exactly one parameter, which is bound to customerID. The statement is closed in
	 * finally even if the query throws.
	 */
	private String queryTrustBankNo(Connection conn,String sql,String customerID) throws Exception {
		String trustBankNo = null;
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1,customerID);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				trustBankNo = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return trustBankNo;
	}
	
	// 生成记账备注：机构号前缀加按长度截断的客户名
	private String getMsg1(String OrgNo,String m1) {
		// Null inputs become empty strings, so the method always returns at least the prefix.
		if (OrgNo == null)
			OrgNo = "";
		if (m1 == null)
			m1 = "";
		String sName = "";
		String Msg1 = "";
		//如果机构号的长度大于6位，则只使用机构号的前6位
		if(OrgNo.length() > 6){
			OrgNo = OrgNo.substring(0,6);
		}
		// The fixed prefix is counted as width 4 in strLenth, and the rest of the 20-unit budget
		// goes to the customer name.
		Msg1 = "示例" + OrgNo; 
		int strSpaceNum = 0;
		int strLenth = 0;
		int maxLenth = 20;	
		strLenth = 4 + OrgNo.length();
		sName = m1;
		StringBuffer stringbuffer = new StringBuffer(Msg1);
		// Adds name characters until the budget would be exceeded. Whitespace, word characters and
		// '^' cost 1; every other character, such as CJK text or punctuation, costs 2.
		for (int i = 0; i < sName.length(); i++) {
			char w = sName.charAt(i);
			if (String.valueOf(w).matches("[^\\s^\\w]"))
				strSpaceNum += 2;
			else
				strSpaceNum += 1;
			// Example: org "12345678" is cut to "123456", which leaves a budget of 20 - 10 = 10. A
			// name of six CJK characters keeps five, because the sixth would raise the cost to 12.
			if (strSpaceNum > (maxLenth - strLenth))
				break;
			stringbuffer.append(w);
		}
		return stringbuffer.toString();
	}
	
	/**
	 * Queues one FCR row on the shared insert statement. msgtype is bound to seq_no and msgfunc to
	 * tran_type, and Entry_Num is set from remindcounter until the final update replaces it.
	 */
	private void setFcrPS(PreparedStatement psFcr,String msgtype,String msgfunc,String TranDate,String CCY,
			 String DC,String RedFlag,String AcctNo,double money,String msg1,String msg2,int remindcounter)throws Exception {
		 // Incremented before binding, so the first row in a batch gets Entry_Serial_No 1.
		 FcrNum += 1;// fcr PS 的记录.
		     
		 psFcr.setString(1,msgtype);
		 psFcr.setString(2,msgfunc);
		 psFcr.setString(3,TranDate);
		 psFcr.setString(4,CCY);
		 psFcr.setString(5,DC);
		 psFcr.setString(6,RedFlag);
		 psFcr.setString(7,AcctNo);
		 psFcr.setDouble(8,money);
		 psFcr.setString(9,msg1);
		 psFcr.setString(10,msg2);
		 psFcr.setInt(11,remindcounter);
		 psFcr.setString(12,String.valueOf(FcrNum));
		 psFcr.setString(13,"");
		 // The BankFlag value "PAB" is what marks this row as FCR in ENTRY_ARRAY_400;
		 // Tran_Type_Sdb, OtherRac and OtherName are left empty.
		 psFcr.setString(14,"PAB");
		 psFcr.setString(15,"");
		 psFcr.setString(16,"");
		 psFcr.addBatch();
	}
	
	/**
	 * Queues one ICS row on the same statement as setFcrPS, with its own serial from IcsNum. ipis
	 * goes to Tran_Type_Sdb, and op_an and op_nm go to OtherRac and OtherName.
	 */
	private void setIcsPS(PreparedStatement psFcr,String msgtype,String msgfunc,String TranDate,String CCY,
			 String DC,String RedFlag,String AcctNo,double money,String msg1,String msg2,int remindcounter,String ipis, String op_an,String op_nm)throws Exception {
		 IcsNum += 1;
		 psFcr.setString(1,msgtype);
		 psFcr.setString(2,msgfunc);
		 psFcr.setString(3,TranDate);
		 psFcr.setString(4,CCY);
		 psFcr.setString(5,DC);
		 psFcr.setString(6,RedFlag);              
		 psFcr.setString(7,AcctNo);		 
		 psFcr.setDouble(8,money);
		 psFcr.setString(9,msg1);
		 psFcr.setString(10,msg2);
		 psFcr.setInt(11,remindcounter);
		 psFcr.setString(12,String.valueOf(IcsNum));
		 psFcr.setString(13,ipis);
		 // The BankFlag value "SDB" is what separates these rows from the FCR rows in the same
		 // batch.
		 psFcr.setString(14,"SDB");
		 psFcr.setString(15,op_an);
		 psFcr.setString(16,op_nm);
		 psFcr.addBatch();
	}
}

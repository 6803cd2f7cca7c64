/*
 * Books the accounting for a loan put-out whose proceeds first pay off an older contract, located
 * by using getXBjxhjFlag as its put-out number. HandTransScheduler runs on the caller's
 * connection: AheadWriteAcc settles the old contract's unpaid fees, overdue part and remaining
 * principal and interest, leaving TransferAmt and the put-out's XBReturnAmount set, and then two
 * other writers book the put-out itself and its fees. ReadyEntryData opens its own connection and
 * rebuilds the ENTRY_ARRAY_400 debit/credit rows for the transaction serial number, reading
 * TransferAmt from that earlier run on the same instance. Each row goes through setFcrPS (BankFlag
 * "PAB") or setIcsPS (BankFlag "SDB"), and each keeps its own running entry counter in a field.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.FareDetail;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Put-out accounting that repays an old contract out of the new loan.
 */
public class PutOutAccXBJXHJ extends WriteAccount {

    /**
     * Running count of rows added through setFcrPS. Each row takes the incremented value as its
     * Entry_Serial_No, so numbering starts at 1, and the final count is written back as Entry_Num
     * on every row of the serial number.
     */
    private int sFcrNum = 0;
    /**
     * Same counter for setIcsPS rows, written back as Entry_Num_Ics. Both counters are reset at
     * the start of ReadyEntryData and again after its commit. TransferAmt below is filled by
     * AheadWriteAcc, so it holds a value here only if HandTransScheduler ran earlier on this
     * instance.
     */
    private int sIcsNum = 0;
    //amount booked for transferred loans
    private double TransferAmt = 0;

    /**
     * Rebuilds the entry rows for one put-out inside its own transaction. It deletes the old rows,
     * queues the new rows in one batch, checks that the loan covers the old contract, writes the
     * batch and the entry counts, then commits. On any exception it rolls back, disconnects and
     * rethrows. The argument must be a BusinessPutOut, or the cast fails.
     */
    public void ReadyEntryData(LoanObject loanpayment) throws Exception {
        BusinessPutOut putoutapply = (BusinessPutOut)loanpayment;
        // This connection is separate from the one passed to HandTransScheduler, so these rows
        // commit or roll back on their own.
        Transaction SqlcaDZ = StringTools.getSqlca();
        Connection conn = SqlcaDZ.conn;
        String sSerialNo = putoutapply.getTransSerialNo();
        String sDataDate = putoutapply.getPutOutDate();
        String sCurrency = putoutapply.getCurrency();
        String nBalance = "";
        String sDeDuctAccNo = "";

        // For business kind "SWPM" the customer side of every customer-facing pair below is the
        // put-out card ID; for every other kind it is the deduct account.
        if("SWPM".equals(putoutapply.getBusinessKind()))
        	sDeDuctAccNo = putoutapply.getPutOutCardID();
        else
        	sDeDuctAccNo = putoutapply.getDeDuctAccNo();

        // Used only for type-"03" account transfers whose SerialNo starts with "KH", where it
        // chooses between a PAB and an SDB pair.
        String sBankFlag = putoutapply.getBankFlag();
        
        
        // Passed to setIcsPS as usage, so it lands in the tran_type column of the SDB fee rows and
        // same-bank SDB transfer rows.
        String sPurposeType = putoutapply.getPurposeType();
    
        AcctFeeInfo FeeInfo = new AcctFeeInfo();
        double tFeeAmount = 0;

        PreparedStatement ps2;
        PreparedStatement psEntry;
        ResultSet rd2;
        try {
            String sDeptID = putoutapply.getOperateOrgID();
            // Clearing accounts of the operating org come from OrgInfoConfig. sDckzAcctNo is the
            // counter side of the loan amount and the fees. The save and loan accounts carry the
            // PAB and SDB legs when a transfer crosses banks.
            String sDckzAcctNo = OrgInfoConfig.getAccountNo(sDeptID, "4040203", putoutapply.getCurrency(), "10");
            String sSaveAcctNo = OrgInfoConfig.getGjjNo(sDeptID, "0000012", putoutapply.getCurrency(), "12");
            String sLoanAcctNo = OrgInfoConfig.getGjjNo(sDeptID, "0000013", putoutapply.getCurrency(), "13");
            // Clearing earlier rows for this seq_no lets the method be rerun without duplicating
            // entries; the delete is rolled back together with everything else on failure.
            ps2 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
            ps2.setString(1, sSerialNo);
            ps2.execute();
            ps2.close();
            // One statement is shared by every set*PS call. Each call binds all 18 parameters and
            // adds a batch entry, and nothing reaches the table until executeBatch.
            psEntry = conn.prepareStatement(" insert into ENTRY_ARRAY_400(" +
                    "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Org,KH,BankFlag,Tran_Type_Sdb,OtherRac,OtherName" +
                    ")  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" +
                    ") ");

            // Counters start from zero so Entry_Serial_No restarts at 1 for each run.
            sFcrNum = 0;
            sIcsNum = 0;
            
            //stamp tax withheld from the customer account
	        if (putoutapply.getStampTax() > 0){
	            String stampTax = "265103041";
	            // Stamp tax is booked as a PAB pair: debit the customer account, credit this tax
	            // account, both for the full stamp tax amount.
	            String taxAcctNo = OrgInfoConfig.getAccountNo(sDeptID,stampTax, putoutapply.getCurrency(),"80");
	            
	            setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"D", "B", sDeDuctAccNo, putoutapply.getStampTax(), "\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07", "", "");
	            setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"C", "B", taxAcctNo, putoutapply.getStampTax(), "\u4ee3\u6263\u5370\u82b1\u7a0e","RCPM07", "", "");
	        }
            if((putoutapply.getBusinessType().equals("1110020") || putoutapply.getBusinessType().equals("1110060")) && OrgInfoConfig.getBelongOrgID(putoutapply.getOperateOrgID()).equals("200650")){
            	String sPayNoticeNo = putoutapply.getPayNoticeNo();
            }
            //loan amount into the put-out account
            setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"D", "B", sDckzAcctNo, putoutapply.getBusinessSum(), "\u8d37\u6b3e","RCPM02", "", "");
            // The full business sum is booked as a pair: debit the put-out clearing account,
            // credit the customer account.
            setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"C", "B", sDeDuctAccNo, putoutapply.getBusinessSum(), "\u8d37\u6b3e","RCPM02", "", "");

            //fees attached to the put-out application
            ps2 = conn.prepareStatement("select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "+
                    " where objectNo = ? and objectType = 'SWPutOutApply' ");
            // Fee rows are those attached to this application's serial number with object type
            // 'SWPutOutApply'.
            ps2.setString(1, putoutapply.getSerialNo());
            rd2 = ps2.executeQuery();
            while(rd2.next()){
                String sFeeSerialNo = DataConvert.toString(rd2.getString("SerialNo"));
                String sFeeAccountNo = DataConvert.toString(rd2.getString("FeeAccountNo"));
                String sFeeTypeName = DataConvert.toString(rd2.getString("FeeTypeName"));
                String sBankflag = DataConvert.toString(rd2.getString("Bankflag"));
                // Each fee amount is computed from its fee record and the business sum; fees of
                // zero or less produce no rows.
                tFeeAmount = FeeInfo.CalFeeBalance(sFeeSerialNo, putoutapply.getBusinessSum(), conn);
                if(tFeeAmount > 0){
                    // Bankflag "PAB" gives FCR rows with remark code RCPM03. Any other value,
                    // including empty, gives SDB rows with Tran_Type_Sdb "2". Both debit the fee
                    // account and credit the clearing account.
                    if("PAB".equals(sBankflag)){
                        setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"D", "B", sFeeAccountNo, tFeeAmount, "\u6536\u53d6"+sFeeTypeName,"RCPM03", "", "");
                        setFcrPS(psEntry,sSerialNo,sDataDate,sCurrency,"C", "B", sDckzAcctNo, tFeeAmount, "\u6536\u53d6"+sFeeTypeName,"RCPM03", "", "");
                    }else{
                        setIcsPS(psEntry,sSerialNo,sDataDate,sCurrency,"D", "B", sFeeAccountNo, tFeeAmount, sFeeTypeName,"","2",sPurposeType, "", "", "", "");
                        setIcsPS(psEntry,sSerialNo,sDataDate,sCurrency,"C", "B", sDckzAcctNo, tFeeAmount, sFeeTypeName,"","2",sPurposeType, "", "", "", "");
                    }
                }
            }
            rd2.close();
            ps2.close();

            //transfers between the put-out accounts
            double tTransAccount = 0;
            double tTransAccountPAB = 0;
            String sTotherAcctNo = "";
            String sFeeName = "";
			String sKhNo = "";
            // Every account row linked to this application is read, but only rows with both
            // AccountInFlag and AccountOutFlag equal to "1" are booked.
            ps2 = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
            ps2.setString(1, putoutapply.getSerialNo());
            rd2 = ps2.executeQuery();
             while(rd2.next()){
                 String sAccountType = rd2.getString("AccountType");
                 String sAcctCurrency = rd2.getString("Currency");
                 String sAccountInNo = rd2.getString("AccountInNo");
                 String sAccountOutNo = rd2.getString("AccountOutNo");
                 double nSum = rd2.getDouble("Sum");
                 String sAccountInFlag = DataConvert.toString(rd2.getString("AccountInFlag"));
                 String sAccountOutFlag = DataConvert.toString(rd2.getString("AccountOutFlag"));
				 String sFeeSerialNo = DataConvert.toString(rd2.getString("SerialNo"));
				 String sBankFlagIn = DataConvert.toString(rd2.getString("BankFlagIn"));
                 String sBankFlagOut = DataConvert.toString(rd2.getString("BankFlagOut"));
                 if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1") ){
                     if(sAccountType.equals("03")){
                         // The remark is the org prefix plus the customer name, cut to a length
                         // budget by getMsg1.
                         sFeeName = getMsg1(putoutapply.getOperateOrgID(),
                                 putoutapply.getCustomerName());
						 // Rows whose SerialNo starts with "KH" pass "Y" into the KH column and
						 // choose the bank from the application's BankFlag. Other rows choose from
						 // the out and in bank flags of the row itself.
						 if(sFeeSerialNo.startsWith("KH")){
                 if("PAB".equals(sBankFlag)){
                    setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"RCPM11","", "Y");
                    setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B",sAccountInNo,nSum,sFeeName,"RCPM11","", "Y");
                }else{
                    setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B", sAccountOutNo,nSum,sFeeName,"","4",sPurposeType, "Y", "", "", "");
                    setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sAccountInNo,nSum,sFeeName,"","4",sPurposeType, "Y", "", "", "");
                }
						 }else{
                 //booking depends on which bank holds the out and in accounts
                 if("PAB".equals(sBankFlagOut) && "PAB".equals(sBankFlagIn)){
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"RCPM11","", "");
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B",sAccountInNo,nSum,sFeeName,"RCPM11","", "");
                 }else if("SDB".equals(sBankFlagOut) && "SDB".equals(sBankFlagIn)){
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"","3",sPurposeType, "", "", "", "");
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sAccountInNo,nSum,sFeeName,"","3",sPurposeType, "", "", "", "");
                 }else if("SDB".equals(sBankFlagOut) && "PAB".equals(sBankFlagIn)){
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"","4","", "", "", "", "");
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sLoanAcctNo,nSum,sFeeName,"","4","", "", "", "", "");
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B", sSaveAcctNo,nSum,sFeeName,"RCPM11","", "");
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sAccountInNo,nSum,sFeeName,"RCPM11","", "");
                 }else if("PAB".equals(sBankFlagOut) && "SDB".equals(sBankFlagIn)){
                     // PAB to SDB mirrors the case above. The SDB rows also carry the out account
                     // and the customer name in OtherRac and OtherName.
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"RCPM11","", "");
                     setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sSaveAcctNo,nSum,sFeeName,"RCPM11","", "");
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sLoanAcctNo,nSum,sFeeName,"","4","","", "", sAccountOutNo,putoutapply.getCustomerName());
                     setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B",sAccountInNo,nSum,sFeeName,"","4","","", "", sAccountOutNo,putoutapply.getCustomerName());
                 }

						 }
                     }
                     
                     // Type "20" is a separate if rather than an else, so a row is tested for both
                     // types. It always books a PAB-out, SDB-in transfer whose final credit goes
                     // to the org account fetched here, not to the row's in account. Account types
                     // other than "03" and "20" are ignored.
                     if(sAccountType.equals("20")){
                         sFeeName = getMsg1(putoutapply.getOperateOrgID(),
                                 putoutapply.getCustomerName());
                         String zdAccountNo = OrgInfoConfig.getAccountNo(sDeptID, "0000071", putoutapply.getCurrency(), "71");
                		 setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sAccountOutNo,nSum,sFeeName,"RCPM11","", "");
                		 setFcrPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B", sSaveAcctNo,nSum,sFeeName,"RCPM11","", "");
                		 setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"D","B",sLoanAcctNo,nSum,sFeeName,"","4","","", "", sAccountOutNo,putoutapply.getCustomerName());
                		 setIcsPS(psEntry,sSerialNo,sDataDate,sAcctCurrency,"C","B",zdAccountNo,nSum,sFeeName,"","4","","", "", sAccountOutNo,putoutapply.getCustomerName());
                	 }
                 }
             }
             rd2.close();
             ps2.close();

            //repayment of the old contract out of the new loan
            LoanBalance loanbalance = null;
            double tSFUSum = 0,tSFRSum = 0,tSFHSum = 0,tSFWSum = 0,tGuaranteeFee=0,tPunishInte = 0;
            String sOrgName = "",sMFCustomerID = "";
			double tFareSum = 0;
            String sPurposeTypeTemp = "";
            String sKHTemp = "";
            // The old contract is the Loan_Balance row whose put-out number equals the
            // application's XBjxhjFlag and whose status is one of the listed values. Only the
            // first row returned is used, and if none matches, no repayment rows are written.
            ps2 = conn.prepareStatement("\u3000select PutOutNo from Loan_Balance \u3000where putoutno=? and LoanStatus in('0','1','4','5') ");
            ps2.setString(1, putoutapply.getXBjxhjFlag());
			// Sums the unpaid part (PayMoney minus ActualMoney) of the old contract's fee rows
			// with offflag '0' that are linked through loanbalance_relative with feetype '03'. nvl
			// makes the sum 0 when nothing matches.
			PreparedStatement ps3 = conn.prepareStatement(" SELECT nvl(SUM(PayMoney-ActualMoney),0) as FareSum FROM fare_detail fd,loanbalance_relative lr "+
															"  WHERE fd.putoutno = ? "+
															"  AND fd.offflag = '0' "+
															"  AND fd.putoutno = lr.putoutno AND lr.feetype = '03'");
            rd2 = ps2.executeQuery();
            if(rd2.next()){
                String sOPutOutNo = rd2.getString("PutOutNo");
                loanbalance = new LoanBalance();
                loanbalance.SetLoanBalance(sOPutOutNo, conn);
                String sNCcaType = loanbalance.getCurrency();
                // SDB account credited with the guarantee fee, fetched for a fixed org code and
                // the old loan's currency.
                String sNCusPreDsm = OrgInfoConfig.getGjjNo("200580001", "1150060", sNCcaType, "55");
                ps3.setString(1,sOPutOutNo);
                ResultSet rs3 = ps3.executeQuery();
                // The aggregate yields a single row, so tFareSum is that one sum.
                while(rs3.next()){
    				tFareSum = rs3.getDouble("FareSum");
    			}
                rs3.close();
                boolean dTemp = false;
				double tRepay = 0;
				// For return type "11", the amount due is the balances plus interest and fines,
				// rounded to 2 places. AccordInteBase/10000 is added only while the maturity date
				// is not before the put-out date; the comparison is on strings, so both dates must
				// share one sortable format.
				if(loanbalance.getMainReturnType().equals("11")){
					if(loanbalance.getMaturityDate().compareTo(sDataDate) > -1){
						tRepay = NumberTools.round(loanbalance.getAccordInteBase()/10000 + loanbalance.getNormalBalance() + loanbalance.getOverDueBalance() +
								   loanbalance.getPayInte() + loanbalance.getPayInnerInte() +loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine() + loanbalance.getPayOutInteFine(),2);
					}else{
						tRepay = NumberTools.round(loanbalance.getNormalBalance() + loanbalance.getOverDueBalance() +
											   loanbalance.getPayInte() + loanbalance.getPayInnerInte() +loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine() + loanbalance.getPayOutInteFine(),2);
					}
	 			}else{
	 				// For other return types, interest on the normal balance up to the put-out
	 				// date is computed and rounded first. For example, normal balance 1000,
	 				// overdue 0, interest and fine fields totalling 5, and computed interest 3.456
	 				// (rounded to 3.46) give 1008.46.
	 				tRepay = NumberTools.round(NumberTools.round(CalInterest.getInterest(loanbalance,"0",loanbalance.getNormalBalance(),sDataDate),2) + loanbalance.getNormalBalance() + loanbalance.getOverDueBalance()
	 										   + loanbalance.getPayInte() + loanbalance.getPayInnerInte() + loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine() + loanbalance.getPayOutInteFine(), 2);
	 			}
				// Unpaid fees are added after rounding, so tRepay carries both the loan settlement
				// and the outstanding fees.
				tRepay = tRepay + tFareSum;
				if(loanbalance.getGuaranteeFee() > 0){
					tGuaranteeFee = loanbalance.getGuaranteeFee();
				}

                // This total is what the new loan must cover; it is checked against the business
                // sum once every row has been queued.
                tTransAccount = tTransAccount + tRepay + tGuaranteeFee;

                String sPayDeptID = loanbalance.getOrgID();
                String sDckzAcctNoX = OrgInfoConfig.getAccountNo(sPayDeptID, "4040203", loanbalance.getCurrency(), "10");
                String sTotherAcctNoX = OrgInfoConfig.getAccountNo(sPayDeptID, "0000011", loanbalance.getCurrency(), "11");
                String sSaveAcctNoX = OrgInfoConfig.getGjjNo(sPayDeptID, "0000012", putoutapply.getCurrency(), "12");
                String sLoanAcctNoX = OrgInfoConfig.getGjjNo(sPayDeptID, "0000013", putoutapply.getCurrency(), "13");

                // The old loan's org ID goes into Tran_Org of the repayment rows.
                String sTeller = loanbalance.getOrgID();
                // If the old loan is on PAB, the repayment is a PAB pair into the old org's
                // clearing account. Its guarantee fee runs through both banks: PAB from the
                // customer account to the save clearing account, then SDB from the loan clearing
                // account to the guarantee-fee account. Otherwise, all of these are SDB rows
                // straight to the old org's account and the guarantee-fee account.
                if("PAB".equals(loanbalance.getBankFlag())){
                    setFcrPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D","B", sDeDuctAccNo, tRepay, "\u65e7\u5408\u540c\u8fd8\u6b3e","RCPM03", sTeller, "");
                    setFcrPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B", sDckzAcctNoX, tRepay, "\u65e7\u5408\u540c\u8fd8\u6b3e","RCPM03", sTeller, "");
                    //guarantee fee for the early repayment
                    if(loanbalance.getGuaranteeFee() > 0){
	                    setFcrPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D","B", sDeDuctAccNo, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","RCPM03", sTeller, "");
	                    setFcrPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B", sSaveAcctNoX, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","RCPM03",sTeller, "");
	                    setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D","B", sLoanAcctNoX, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","","4", "", "", sTeller, sDeDuctAccNo,loanbalance.getCustomerName());
	                    setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B", sNCusPreDsm, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","","4", "", "", sTeller, sDeDuctAccNo,loanbalance.getCustomerName());
                    }
                }else{
                    setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D","B",sDeDuctAccNo,tRepay,"\u65e7\u5408\u540c\u8fd8\u6b3e","","4","","",sTeller,"", "");
                    setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B",sTotherAcctNoX,tRepay,"\u65e7\u5408\u540c\u8fd8\u6b3e","","4","","",sTeller, "","");
                    //guarantee fee for the early repayment
                    if(loanbalance.getGuaranteeFee() > 0){
                    	setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D","B", sDeDuctAccNo, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","","4", "", "", sTeller, sDeDuctAccNo,loanbalance.getCustomerName());
	                    setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B", sNCusPreDsm, tGuaranteeFee, "\u63d0\u524d\u8fd8\u6b3e\u90e8\u5206\u4fdd\u8d39\u6536\u53d6","","4", "", "", sTeller, sDeDuctAccNo,loanbalance.getCustomerName());
                    }
                }
                //transferred loan: move the transfer amount to the transferee's account
                if(TransferAmt > 0 ){
                    if(!"".equals(DataConvert.toString(loanbalance.getTransferContractNo()))){
                        String sZDOperateOrgID = loanbalance.getTransferOrgID();
                        setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"D", "B", sTotherAcctNoX, TransferAmt, "\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e","","4", "", "", sTeller, "", "");
                        setIcsPS(psEntry,sSerialNo,sDataDate,loanbalance.getCurrency(),"C","B", loanbalance.getTransferBankAccountOut(), TransferAmt, "\u8f6c\u8ba9\u8865\u8d26\u5212\u6b3e", "","4", "", "", sZDOperateOrgID, "", "");
                    }
                }
            }
            rd2.close();
            ps2.close();
            
			// Example: a business sum of 50000 against a repayment of 49000 plus a guarantee fee
			// of 1200, or 50200, throws here. Because the batch has not run yet, the catch block's
			// rollback also restores the deleted rows.
			if(tTransAccount > putoutapply.getBusinessSum()){
                throw new Exception("F@\u653e\u6b3e\u91d1\u989d\u65e0\u6cd5\u5168\u90e8\u8fd8\u6e05\u539f\u5408\u540c\u8d37\u6b3e\u4f59\u989d\u548c\u8d39\u7528\u603b\u989d\uff01");
            }
            
            // Only now do the queued rows reach the table, all in one batch.
            psEntry.executeBatch();
            psEntry.close();

            // Every row of this seq_no gets the final totals. For example, 6 PAB rows and 4 SDB
            // rows leave each of the 10 rows with Entry_Num 6 and Entry_Num_Ics 4, while
            // Entry_Serial_No still orders the rows within each bank.
            ps2 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
            ps2.setString(1, sSerialNo);
            ps2.execute();
            ps2.close();
            sFcrNum = 0;
            sIcsNum = 0;
            conn.commit();
        }catch(Exception e) {
            // Rolls back this connection's work, closes it and rethrows, so the caller sees the
            // original exception.
            conn.rollback();
            SqlcaDZ.disConnect();
            throw e;
        }
        SqlcaDZ.disConnect();
    }

    /**
     * Queues one PAB row with tran_type "1". Remark2 carries the RCPM code passed by the caller.
     * Entry_Num is left empty here and set by the update that follows executeBatch. The SDB-only
     * columns are left empty.
     */
    private void setFcrPS(PreparedStatement ps2,String seq_no,String tran_date,String Ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,
                          double Tran_Amt,String Remark1,String Remark2,String Tran_Org,String kh) throws Exception {
        // The counter is incremented before binding, so the first PAB row of a run gets
        // Entry_Serial_No 1.
        sFcrNum = sFcrNum + 1;
        ps2.setString(1, seq_no);
        ps2.setString(2, "1");
        ps2.setString(3, tran_date);
        ps2.setString(4, Ccy);
        ps2.setString(5, Dr_Cr_Flag);
        ps2.setString(6, Red_Flag);
        ps2.setString(7, card_or_acct_no);
        ps2.setDouble(8, Tran_Amt);
        ps2.setString(9, Remark1);
        ps2.setString(10, Remark2);
        ps2.setString(11, "");
        ps2.setInt(12, sFcrNum);
        ps2.setString(13, Tran_Org);
        ps2.setString(14, kh);
        ps2.setString(15, "PAB");
        ps2.setString(16, "");
        ps2.setString(17, "");
        ps2.setString(18, "");
        ps2.addBatch();
    }

    /**
     * Queues one SDB row. Its Entry_Serial_No comes from the SDB counter, which is separate from
     * the PAB one. OtherRac and OtherName carry the counterpart account and name on the cross-bank
     * legs.
     */
    private void setIcsPS(PreparedStatement ps2,String seq_no,String tran_date,String Ccy,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,double Tran_Amt,
                          String Remark1,String Remark2,String Tran_Type_Sdb,String usage,String kh,String Tran_Org,String OtherRac,String OtherName) throws Exception {
        //usage goes into tran_type, Tran_Type_Sdb into its own column
        sIcsNum = sIcsNum + 1;
        ps2.setString(1, seq_no);
        ps2.setString(2, usage);
        ps2.setString(3, tran_date);
        ps2.setString(4, Ccy);
        ps2.setString(5, Dr_Cr_Flag);
        ps2.setString(6, Red_Flag);
        ps2.setString(7, card_or_acct_no);
        ps2.setDouble(8, Tran_Amt);
        ps2.setString(9, Remark1);
        ps2.setString(10, Remark2);
        ps2.setString(11, "");
        ps2.setInt(12, sIcsNum);
        ps2.setString(13, Tran_Org);
        ps2.setString(14, kh);
        ps2.setString(15, "SDB");
        ps2.setString(16, Tran_Type_Sdb);
        ps2.setString(17, OtherRac);
        ps2.setString(18, OtherName);
        ps2.addBatch();
    }

    /**
     * Runs on the caller's connection and does not commit. AheadWriteAcc must come first, because
     * it sets TransferAmt and XBReturnAmount, which later steps may read. The put-out is then
     * booked by GetPutOutData, and its fees by TransFareSW under object type "SWPutOutApply".
     */
    public void HandTransScheduler(LoanObject lobject, Connection conn ) throws Exception {
        BusinessPutOut putoutapply = (BusinessPutOut)lobject;
        AheadWriteAcc(putoutapply,putoutapply.getPutOutDate(),conn);

        GetPutOutData getputoutdata = new GetPutOutData();
        getputoutdata.PutOutAccSelf(putoutapply, conn);

        TransFareSW FareObjectSW = new TransFareSW();
        FareObjectSW.FareRepayAcc(putoutapply, "SWPutOutApply",conn);
    }

    //settles the old contract early and stores the amount left over from the put-out
    private void AheadWriteAcc(BusinessPutOut businessputout,String DataDate,Connection conn) throws Exception{
        // The same old-contract lookup as in ReadyEntryData; only the first matching row is
        // processed.
        PreparedStatement ps2 = conn.prepareStatement("\u3000select PutOutNo from Loan_Balance \u3000where putoutno=? and LoanStatus in('0','1','4','5') ");
        ps2.setString(1, businessputout.getXBjxhjFlag());
		// Selects the old contract's unpaid fee rows, using the same filter as the fee sum in
		// ReadyEntryData.
		PreparedStatement ps4 = conn.prepareStatement(" SELECT * FROM fare_detail fd,loanbalance_relative lr "+
															"  WHERE fd.putoutno = ? "+
															"  AND fd.offflag = '0' "+
															"  AND fd.putoutno = lr.putoutno AND lr.feetype = '03'");
        double tPutOutApply = businessputout.getBusinessSum();
        // With no matching old contract, the whole business sum is left as the return amount.
        double InterestAmount = tPutOutApply;
        ResultSet rd2 = ps2.executeQuery();
        if(rd2.next()){
            LoanBalance loanbalance = new LoanBalance();
            loanbalance.SetLoanBalance(rd2.getString("PutOutNo"), conn);
            // The old loan's bookings are tagged with the new put-out's transaction serial number.
            loanbalance.setTransSerialNo(businessputout.getTransSerialNo());
			double tFareSum = 0;
			ps4.setString(1,rd2.getString("PutOutNo"));
			ResultSet rs4 = ps4.executeQuery();
			while(rs4.next()){
				//settle each outstanding fee
				FareDetail fareDetail = FareDetail.createFareDetail(rs4.getString("PutOutNo"),rs4.getString("PayDate"),conn);
				tFareSum += fareDetail.getPayMoney() - fareDetail.getActualMoney() ;
				TransactionScheduale.getIWriteAccount("XXBFHK").HandTransScheduler(fareDetail, conn);
			}
			rs4.close();
				
			
            //overdue principal, interest and fines
            double tRepay = loanbalance.getOverDueBalance() + loanbalance.getPayInte() + loanbalance.getPayInnerInte() +
                            loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine() + loanbalance.getPayOutInteFine();
            loanbalance.setAccountFlag("0");
            // The field is replaced, not added to, so each call starts from the amount returned by
            // RepayZRDKAcc for this contract.
            TransferAmt = new TransRepayLoan().RepayZRDKAcc(loanbalance, tRepay, conn);
            double tCorp = loanbalance.getNormalBalance();
            double tAheadFee = 0;
            double tInterest = 0;
            // Status "0" uses the stored period interest. Any other status computes interest on
            // the normal balance up to DataDate, rounded to 2 places.
            if("0".equals(loanbalance.getLoanStatus())){
            	tInterest = loanbalance.getPeriodInte();
            }else{
            	tInterest = NumberTools.round(CalInterest.getInterest(loanbalance,"0",loanbalance.getNormalBalance(),DataDate),2);
            }
            // The early-repayment step runs only when something is still owed.
            if((tCorp + tInterest) > 0) {
                String sBillSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
                // For a transferred loan, the early repayment is booked with a fresh Back_Bill
                // number, and the amount returned is added to TransferAmt for the transfer rows in
                // ReadyEntryData.
                if(!"".equals(DataConvert.toString(loanbalance.getTransferContractNo()))){
                    TransferLoanPayAheadSecond TransferPayAhead = new TransferLoanPayAheadSecond();
                    TransferAmt = TransferAmt + TransferPayAhead.HandAheadPayAccDQ("2202",loanbalance.getPutOutNo(), "", sBillSerialNo, businessputout.getTransSerialNo(),tCorp,tInterest,0,0,"10","0",DataDate,conn);
                }else{
                    TransAheadPay PayAhead = new TransAheadPay();
                    HashMap param = new HashMap();
                    param.put("CORP",String.valueOf(tCorp));
                    param.put("INTE",String.valueOf(tInterest));
                    param.put("POUNDAGE","0");
                    param.put("AHEADFEE","0");
                }
            }
            if(loanbalance.getGuaranteeFee() > 0){
                //add the guarantee fee to the fee record of the next pay date
                PreparedStatement ps_guaranteefee = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where "+
                												 " PUTOUTNO = ? "+
                												 " and PAYDATE = ? "+
                												 " ");
                ps_guaranteefee.setString(1, loanbalance.getPutOutNo());
                ps_guaranteefee.setString(2, loanbalance.getNextPayDate());
                ps_guaranteefee.execute();
                ps_guaranteefee.close();

                // Looks for an existing fee row on the old loan's next pay date, to decide between
                // update and insert.
                PreparedStatement ps5 = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
                ps5.setString(1, loanbalance.getPutOutNo());
                ps5.setString(2, loanbalance.getNextPayDate());
                ResultSet rd5 = ps5.executeQuery();
                // When a fee row already exists for the next pay date, the guarantee and XYD fees are
                // added to both PayMoney and ActualMoney, so the unpaid difference does not change. For
                // example, 200/50 with a fee of 30 becomes 230/80, still 150 unpaid.
                if(rd5.next()){
                	double dbPayMoney = rd5.getDouble("PAYMONEY");
                	double dbActualMoney = rd5.getDouble("ACTUALMONEY");
                	
                	ps_guaranteefee = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where "+
							 " PUTOUTNO = ? "+
							 " and PAYDATE = ? "+
							 " ");
                	ps_guaranteefee.setDouble(1, loanbalance.getGuaranteeFee() + loanbalance.getXYDFee() + dbPayMoney);
                	ps_guaranteefee.setDouble(2, loanbalance.getGuaranteeFee() + loanbalance.getXYDFee() + dbActualMoney);
                    ps_guaranteefee.setString(3, loanbalance.getPutOutNo());
                    ps_guaranteefee.setString(4, loanbalance.getNextPayDate());
                    ps_guaranteefee.execute();
                    ps_guaranteefee.close();
                }else{
                	// With no fee row on that date, a new one is inserted as already settled:
                	// PayMoney and ActualMoney are both the guarantee fee plus the XYD fee,
                	// OFFFLAG is "1", and ACCDATE is the put-out date. For example, fees of 120
                	// and 30 give 150/150.
                	ps_guaranteefee = conn.prepareStatement(" insert into FARE_DETAIL("+
                											"  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY"+
                											")  values(?,?,?,?,?,?,?"+
                											") ");
                	ps_guaranteefee.setString(1, loanbalance.getPutOutNo());
                	ps_guaranteefee.setString(2, loanbalance.getNextPayDate());
                	ps_guaranteefee.setDouble(3, loanbalance.getGuaranteeFee() + loanbalance.getXYDFee());
                	ps_guaranteefee.setDouble(4, loanbalance.getGuaranteeFee() + loanbalance.getXYDFee());
                	ps_guaranteefee.setString(5, "1");
                	ps_guaranteefee.setString(6, DataDate);
                	ps_guaranteefee.setString(7, loanbalance.getCurrency());
                    ps_guaranteefee.execute();
                    ps_guaranteefee.close();
                }
                rd5.close();
                ps5.close();
            }
            // The amount left to the customer is the business sum minus unpaid fees, overdue
            // settlement, normal principal, interest and the guarantee fee. For example, 50000 -
            // 100 - 0 - 40000 - 200 - 300 = 9400.
            double tPutOutBalance = tPutOutApply - tFareSum - tRepay - tCorp - tInterest - loanbalance.getGuaranteeFee() ;
            InterestAmount = tPutOutBalance;
        }
        
        rd2.close();
        ps2.close();
		// Stored on the put-out object; this is the business sum itself when no old contract
		// matched.
		businessputout.setXBReturnAmount(InterestAmount);
    }
	 /**
	 * Builds the transfer remark from the org ID prefix and the customer name, cut to the allowed length.
	 * @param sDeptID org ID
	 * @param sUserName customer name
	 * @return String
	 */
	private String getMsg1(String sDeptID, String sUserName){
		// Null inputs become empty strings, so a missing org or name still yields at least the
		// fixed prefix.
		if(sDeptID == null) sDeptID = "";
		if(sUserName == null) sUserName = "";
		String sHostName = "";
		String sMessage = "";
        String sOperateOrgID = "";
        // Only the first six characters of the org ID are used, both in the remark and in the
        // length budget.
        if(sDeptID.length() > 6){
        	sOperateOrgID = sDeptID.substring(0,6);
        }else{
        	sOperateOrgID = sDeptID;
        }
        StringBuffer sb = new StringBuffer("\u5e73\u5b89"+sOperateOrgID);
		int count = 0;
		// The budget is 20 - 4 - org prefix length, so a six-character prefix leaves 10.
		// Characters that are neither whitespace, word characters nor '^' count 2, and all others
		// count 1. A name of six such wide characters reaches 10 after five; the sixth makes 12,
		// so the loop stops and only five characters are appended.
		for (int i = 0; i < sUserName.length(); i++){
			char ch = sUserName.charAt(i);
			//characters other than word characters and whitespace count double
			if (String.valueOf(ch).matches("[^\\s^\\w]")){
				count += 2;
			}else{
				count += 1;
			}
			// The check comes after counting and before appending, so the character that would
			// exceed the budget is dropped.
			if (count > 20 - 4 - sOperateOrgID.length()) break;
			sb.append(ch);
		}
		sHostName = sb.toString();
		return sHostName;
	}
    
}

package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Transaction provider with two posting paths. One posts a single chosen unposted repayment bill.
 * The other spreads the day's GJJ_CTOB amounts over each matched loan's unpaid periods, creating
 * one new bill per period reached.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl {

    /**
     * 功能：对指定的未入账还款单（BillStatus='0'）进行入账
     *
     * @param BankCodeNo
     *            客户代码
     * @param TransNo
     *            交易号
     * @param BillNo
     *            关联应还款待扣流水号
     * @param Remark
     *            备注
     * @param connection
     * @throws Exception
     */
    public void BatchPayAcc2(String BankCodeNo, String TransNo, String BillNo,String Remark, Connection connection) throws Exception {
        // There is no commit or rollback here; the caller owns the transaction. If no unposted
        // bill matches both the bank code and the bill number, nothing is written and the
        // statements are only closed.
        String serialNo = ""; // 序列号

        LedgerDetail Ledger_Detail = new LedgerDetail();
        LedgerGeneral Ledger_General = new LedgerGeneral();
        LoanBalance Loan_Balance = new LoanBalance();
        BackBill Back_Bill = new BackBill();
        LoanBackStatus LoanBack_Status = new LoanBackStatus();
        Back_Bill.OpenUpdateBackBill(connection);
        LoanBack_Status.OpenUpdateSql(connection);
        Loan_Balance.OpenUpdateLoanBalance(connection);
        Ledger_Detail.OpenInsertLedgerDetail(connection);
        Ledger_General.OpenUpAndInLedgerGeneral(connection);
        PreparedStatement ps_Back_Bill = connection.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
        ps_Back_Bill.setString(1, BankCodeNo);
        ps_Back_Bill.setString(2, BillNo);
        ResultSet rs_Back_Bill = ps_Back_Bill.executeQuery();
        if (rs_Back_Bill.next()) {

            // A true result from check aborts before anything is staged or written. The message
            // points to a possible duplicate bill.
            if (check(rs_Back_Bill.getString("PutOutNo"),rs_Back_Bill.getInt("STerm"),rs_Back_Bill.getInt("AheadNum"),
            		rs_Back_Bill.getDouble("ActualOverdueCorp"),rs_Back_Bill.getDouble("ActualInte"),rs_Back_Bill.getDouble("ActualInnerInte"),
            		rs_Back_Bill.getDouble("ActualOutInte"),rs_Back_Bill.getDouble("ActualInnerInteFine"),rs_Back_Bill.getDouble("ActualOutInteFine"), connection)){
            	throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // The serial number is TransNo followed by BillNo, so the same bill under the same
            // TransNo always gets the same serial number.
            serialNo = TransNo + BillNo; // 序列号
            HashMap<String, AttributeField> ledgerPara = new HashMap<String, AttributeField>();
            ledgerPara = SetInputPara(ledgerPara, "TransNo", TransNo);
            ledgerPara = SetInputPara(ledgerPara, "BillNo", BillNo);
            ledgerPara = SetInputPara(ledgerPara, "SerialNo", serialNo);
            ledgerPara = SetInputPara(ledgerPara, "AccDate",rs_Back_Bill.getString("AccDate"));
            ledgerPara = SetInputPara(ledgerPara, "DeductType", "S");
            ledgerPara = SetInputPara(ledgerPara, "PutOutNo",rs_Back_Bill.getString("PutOutNo"));
            ledgerPara = SetInputPara(ledgerPara, "STerm", rs_Back_Bill.getInt("STerm"));
            ledgerPara = SetInputPara(ledgerPara, "AheadNum",rs_Back_Bill.getInt("AheadNum"));
            ledgerPara = SetInputPara(ledgerPara, "BillType",rs_Back_Bill.getString("BillType"));
            ledgerPara = SetInputPara(ledgerPara, "PayDate",rs_Back_Bill.getString("PayDate"));
            // Loads the loan by PutOutNo. Currency, org, loan term and business type below come
            // from the loan rather than from the bill.
            Loan_Balance.SetLoanBalance(getStringInputPara(ledgerPara, "PutOutNo"),connection);
            ledgerPara = SetInputPara(ledgerPara, "Currency", Loan_Balance.getCurrency());
            ledgerPara = SetInputPara(ledgerPara, "OrgID", Loan_Balance.getOrgID());
            ledgerPara = SetInputPara(ledgerPara, "LoanTerm",Loan_Balance.getLoanTerm());
            ledgerPara = SetInputPara(ledgerPara, "BusinessType",Loan_Balance.getBusinessType());
            ledgerPara = SetInputPara(ledgerPara, "GracePeriod",Loan_Balance.getGracePeriod());
            ledgerPara = SetInputPara(ledgerPara, "PayInte",rs_Back_Bill.getDouble("PayInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInte",rs_Back_Bill.getDouble("ActualInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayInnerInte",rs_Back_Bill.getDouble("PayInnerInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte",rs_Back_Bill.getDouble("ActualInnerInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayOutInte",rs_Back_Bill.getDouble("PayOutInte"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOutInte",rs_Back_Bill.getDouble("ActualOutInte"));
            ledgerPara = SetInputPara(ledgerPara, "PayOverdueCorp",rs_Back_Bill.getDouble("PayOverdueCorp"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",rs_Back_Bill.getDouble("ActualOverdueCorp"));
            ledgerPara = SetInputPara(ledgerPara, "PayInnerInteFine",rs_Back_Bill.getDouble("PayInnerInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine",rs_Back_Bill.getDouble("ActualInnerInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "PayOutInteFine",rs_Back_Bill.getDouble("PayOutInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine",rs_Back_Bill.getDouble("ActualOutInteFine"));
            ledgerPara = SetInputPara(ledgerPara, "PayAmount1",rs_Back_Bill.getDouble("PayAmount1"));
            ledgerPara = SetInputPara(ledgerPara, "ActualPayAmount1",rs_Back_Bill.getDouble("ActualPayAmount1"));
            ledgerPara = SetInputPara(ledgerPara, "PayMoney",Loan_Balance.getPayMoney());
            ledgerPara = SetInputPara(ledgerPara, "ActualPayMoney",Loan_Balance.getPayMoney());
            ledgerPara = SetInputPara(ledgerPara, "TopBusinessType",Loan_Balance.getTopBusinessType());
            ledgerPara = SetInputPara(ledgerPara, "BankCodeNo",Loan_Balance.getBankCodeNo());
            ledgerPara = SetInputPara(ledgerPara, "CustomerType",Loan_Balance.getCustomerType());
            CalcLoanPay calcLoanPay = new CalcLoanPay();
            calcLoanPay.CalcBackBill(ledgerPara, Back_Bill);
            calcLoanPay.CalcLoanBackStatus(ledgerPara, LoanBack_Status);
            calcLoanPay.CalcLoanBalance(ledgerPara, Loan_Balance);
            // The Calc calls fill the entities, which are staged here and then registered for
            // LedgerDeal. The batches run only after LedgerDeal, so ledger rows go out together
            // with the bill, status and balance changes.
            LoanBack_Status.UpdateSql();
            Back_Bill.UpdateBackBill();
            Loan_Balance.UpdateLoanBalance();
            LedgerDeal(Ledger_Detail,Ledger_General,ledgerPara,register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
            Back_Bill.executeBatch();
            LoanBack_Status.executeBatch();
            Loan_Balance.executeBatch();
            Ledger_Detail.executeBatch();
            Ledger_General.executeBatch();
            // Runs only after every batch above has been executed on the same connection.
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(ledgerPara,"PutOutNo"), connection);
           // Only TransNo 2401 gets this extra repayment-status step, and it runs last.
           if(TransNo.equals("2401")){
        	   new CalcLoanPay2().LoanBackStatus(ledgerPara, connection); 
           }
        }
        Back_Bill.close();
        LoanBack_Status.close();
        Loan_Balance.close();
        Ledger_Detail.close();
        Ledger_General.close();
        if (rs_Back_Bill != null) {
            rs_Back_Bill.close();
        }
        if (ps_Back_Bill != null) {
            ps_Back_Bill.close();
        }
    }

    /**
     * 功能: 按当日 GJJ_CTOB 记录的可用金额依次冲还各期欠款并入账
     * 
     * @param TransNo
     *            交易号
     * @param AccDate
     *            会计日期
     * @param connection
     *            数据库连接
     */
    public void BatchRushPayAcc(String TransNo, String AccDate, Connection connection) throws Exception {
        String transDate = DateTools.getStringDate(AccDate);
        int supplyNo = NumberTools.getMaxNo("Back_Bill", "BillNo", transDate, 8,
                connection);
        String billNo = ""; // 生成号码
        String serialNo = ""; // 序列号
        String lastPutOutNo = ""; // 变换的借据号
        String balanceString = "";
        ArrayList billNoList = new ArrayList();
        int batchTotal = 0;
        LedgerDetail Ledger_Detail = new LedgerDetail();
        LedgerGeneral Ledger_General = new LedgerGeneral();
        BackBill Back_Bill = new BackBill();
        BackBill Back_Bill2 = new BackBill();
        LoanBackStatus LoanBack_Status = new LoanBackStatus();
        LoanBalance Loan_Balance = new LoanBalance();
        Back_Bill.OpenInsertBackBill(connection);
        Back_Bill2.OpenUpdateBackBill(connection);
        LoanBack_Status.OpenUpdateSql(connection);
        Loan_Balance.OpenUpdateLoanBalance(connection);
        Ledger_Detail.OpenInsertLedgerDetail(connection);
        Ledger_General.OpenUpAndInLedgerGeneral(connection);
        PreparedStatement ps_Loan_Balance = connection.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
        PreparedStatement ps_Update_GJJ_CTOB = connection.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
        // Only unpaid periods (PayOffFlag '0') due on or before the loan's CalcDayInteDate are
        // taken, ordered by term and AheadNum. Money therefore goes to earlier periods before
        // later ones.
        PreparedStatement ps_LoanBack_Status = connection
                .prepareStatement("select " +
                		"ls.PutOutNo," +
                		"ls.Sterm," +
                		"ls.AheadNum," +
                		"ls.Currency," +
                		"ls.PayCurrentCorp," +
                		"ls.ActualCurrentCorp," +
                		"ls.PayDefaultCorp," +
                		"ls.ActualDefaultCorp," +
                		"  ls.PayOverDueCorp," +
                		"ls.ActualOverDueCorp," +
                		"ls.PayInte," +
                		"ls.ActualInte," +
                		"ls.PayInnerInte," +
                		"ls.ActualInnerInte," +
                		"ls.PayOutInte," +
                		"ls.ActualOutInte," +
                		"  ls.PayInnerInteFine," +
                		"ls.ActualInnerInteFine," +
                		"ls.PayOutInteFine," +
                		"ls.ActualOutInteFine," +
                		"ls.PayDate," +
                		"lb.DeductAccNo," +
                		"lb.DeductAccNo1," +
                		"lb.DeductAccNo2," +
                		"ls.PayOverDueCorpInte," +
                		"lb.BusinessType," +
                		"ls.PayOverDueCorpInte as OverDueInte" +
                		"  from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
                		" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
                		" and ls.PayDate <= lb.CalcDayInteDate " +
                		" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
        PreparedStatement ps_Get_GJJ_CTOB = connection
                .prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
                		" From GJJ_CTOB GC,LOAN_BALANCE LB " +
                		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
                		" and GC.InputDate = ? and GC.LoanType in('01','03')" +
                		" union all " +
                		" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB " +
                		" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
                		" and GC.InputDate = ? and GC.LoanType in('01','03')");
        ps_Get_GJJ_CTOB.setString(1, AccDate);
        ps_Get_GJJ_CTOB.setString(2, AccDate);
        ResultSet rs_Get_GJJ_CTOB = ps_Get_GJJ_CTOB.executeQuery();
        try {
            while (rs_Get_GJJ_CTOB.next()) {
                String putOutNo = rs_Get_GJJ_CTOB.getString("PutOutNo");
                // Loan_Balance is reloaded only when the loan differs from the previous row, so
                // consecutive rows for the same loan reuse the loaded balance. The load comes
                // before the payAmt check, so lastPutOutNo always names the loan just read.
                if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)) {
                    ps_Loan_Balance.setString(1, putOutNo);
                    ResultSet rs_Loan_Balance = ps_Loan_Balance.executeQuery();
                    if (rs_Loan_Balance.next()) {
                        Loan_Balance.SetLoanBalance(rs_Loan_Balance);
                    }
                    rs_Loan_Balance.close();
                    lastPutOutNo = putOutNo;
                }
                double payAmt = rs_Get_GJJ_CTOB.getDouble("PayAmt");
                // Records with nothing left to use are skipped. They do not touch GJJ_CTOB and do
                // not count toward the 500-row flush.
                if (payAmt <= 0)
                    continue;
                ps_LoanBack_Status.setString(1, putOutNo);
                ResultSet rs_LoanBack_Status = ps_LoanBack_Status.executeQuery();
                while (rs_LoanBack_Status.next()) {
                    // payAmt becomes exactly 0.0 whenever a step runs out of money, so the exact
                    // comparison is enough to stop. Any remainder carries on to the next, later
                    // period.
                    if(payAmt == 0) break;
                    double actualCurrentCorp = 0.0d; // 已还正常本金
                    double actualDefaultCorp = 0.0d; // 已还逾期本金
                    double actualOverdueCorp = 0.0d; // 已还逾期利息
                    double actualInte = 0.0d; // 已还表内正常利息
                    double actualInnerInte = 0.0d; // 已还表内逾期利息
                    double actualOutInte = 0.0d; // 已还表外利息
                    double actualInnerInterFine = 0.0d; // 已收罚息（表内）
                    double actualOutInterFine = 0.0d; // 已收罚息（表外）
                    actualCurrentCorp = rs_LoanBack_Status.getDouble("PayCurrentCorp")
                            - rs_LoanBack_Status.getDouble("ActualCurrentCorp");
                    actualDefaultCorp = rs_LoanBack_Status.getDouble("PayDefaultCorp")
                            - rs_LoanBack_Status.getDouble("ActualDefaultCorp");
                    actualOverdueCorp = rs_LoanBack_Status.getDouble("PayOverdueCorp")
                            - rs_LoanBack_Status.getDouble("ActualOverdueCorp");
                    actualInte = rs_LoanBack_Status.getDouble("PayInte")
                            - rs_LoanBack_Status.getDouble("ActualInte");
                    actualInnerInte = rs_LoanBack_Status.getDouble("PayInnerInte")
                            - rs_LoanBack_Status.getDouble("ActualInnerInte");
                    actualOutInte = rs_LoanBack_Status.getDouble("PayOutInte")
                            - rs_LoanBack_Status.getDouble("ActualOutInte");
                    actualInnerInterFine = rs_LoanBack_Status.getDouble("PayInnerInteFine")
                            - rs_LoanBack_Status.getDouble("ActualInnerInteFine");
                    actualOutInterFine = rs_LoanBack_Status.getDouble("PayOutInteFine")
                            - rs_LoanBack_Status.getDouble("ActualOutInteFine");
                    // Repayment order for one period is fixed: off-table fine, in-table fine,
                    // off-table interest, in-table overdue interest, normal interest,
                    // ActualOverdueCorp, default principal, current principal. Each step either
                    // clears what is still owed and subtracts it, or takes all that is left and
                    // sets payAmt to 0, so every later part becomes 0. Example: 100 available
                    // against 10, 5, 0, 20, 30, 0, 50, 100 pays 10, 5, 0, 20, 30, 0, 35 and 0.
                    if(payAmt > actualOutInterFine){
                        payAmt -= actualOutInterFine;
                    }else{
                        actualOutInterFine = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInnerInterFine){
                        payAmt -= actualInnerInterFine;
                    }else{
                        actualInnerInterFine = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualOutInte){
                        payAmt -= actualOutInte;
                    }else{
                        actualOutInte = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInnerInte){
                        payAmt -= actualInnerInte;
                    }else{
                        actualInnerInte = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualInte){
                        payAmt -= actualInte;
                    }else{
                        actualInte = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualOverdueCorp){
                        payAmt -= actualOverdueCorp;
                    }else{
                        actualOverdueCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualDefaultCorp){
                        payAmt -= actualDefaultCorp;
                    }else{
                        actualDefaultCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    if(payAmt > actualCurrentCorp){
                        payAmt -= actualCurrentCorp;
                    }else{
                        actualCurrentCorp = payAmt;
                        payAmt = 0.0d;
                    }
                    HashMap<String, AttributeField> ledgerPara = new HashMap();
                    // The counter is incremented before use, so the first bill gets the getMaxNo
                    // result plus one. The bill number is transDate followed by the counter padded
                    // to 8 digits, so 42 becomes 00000042. The serial number is TransNo followed
                    // by that bill number.
                    supplyNo++;
                    billNo = transDate + NumberTools.lPad(supplyNo, 8, '0'); // 生成号码
                    serialNo = TransNo + billNo; // 序列号
                    ledgerPara = SetInputPara(ledgerPara, "LoanTerm",
                            Loan_Balance.getLoanTerm());
                    ledgerPara = SetInputPara(ledgerPara, "BusinessType",
                            Loan_Balance.getBusinessType());
                    ledgerPara = SetInputPara(ledgerPara, "PayCurrentCorp",
                            rs_LoanBack_Status.getDouble("PayCurrentCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayInte",
                            rs_LoanBack_Status.getDouble("PayInte"));
                    ledgerPara = SetInputPara(ledgerPara, "ActualCurrentCorp",
                            NumberTools.round(actualCurrentCorp, 2), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInte",
                            NumberTools.round(actualInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayDefaultCorp",
                            rs_LoanBack_Status.getDouble("PayDefaultCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayInnerInte",
                            rs_LoanBack_Status.getDouble("PayInnerInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualDefaultCorp",
                            NumberTools.round(actualDefaultCorp, 2), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte",
                            NumberTools.round(actualInnerInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayOverdueCorp",
                            rs_LoanBack_Status.getDouble("PayOverdueCorp"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayOutInte",
                            rs_LoanBack_Status.getDouble("PayOutInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",
                            NumberTools.round(actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInte",
                            NumberTools.round(actualOutInte, 2));
                    ledgerPara = SetInputPara(ledgerPara, "PayInnerInteFine",
                            rs_LoanBack_Status.getDouble("PayInnerInteFine"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayOutInteFine",
                            rs_LoanBack_Status.getDouble("PayOutInteFine"), false);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine",
                            NumberTools.round(actualInnerInterFine, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine",
                            NumberTools.round(actualOutInterFine, 2));
                    ledgerPara = SetInputPara(ledgerPara, "OrgID",
                            Loan_Balance.getOrgID(), false);
                    ledgerPara = SetInputPara(ledgerPara, "GracePeriod",
                            Loan_Balance.getGracePeriod(), false);
                    ledgerPara = SetInputPara(ledgerPara, "TransNo", TransNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "BillNo", billNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "SerialNo", serialNo,
                            false);
                    ledgerPara = SetInputPara(ledgerPara, "BillType", "22", false);
                    ledgerPara = SetInputPara(ledgerPara, "AccountFlag", "0", false);
                    ledgerPara = SetInputPara(ledgerPara, "AccDate", AccDate, false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductType", "B", false);
                    ledgerPara = SetInputPara(ledgerPara, "ReturnChannel", "30",
                            false);
                    ledgerPara = SetInputPara(ledgerPara, "PutOutNo", putOutNo, false);
                    ledgerPara = SetInputPara(ledgerPara, "STerm",
                            rs_LoanBack_Status.getInt("STerm"), false);
                    ledgerPara = SetInputPara(ledgerPara, "AheadNum",
                            rs_LoanBack_Status.getInt("AheadNum"), false);
                    ledgerPara = SetInputPara(ledgerPara, "PayDate",
                            rs_LoanBack_Status.getString("PayDate"), false);
                    ledgerPara = SetInputPara(ledgerPara, "Currency",
                            Loan_Balance.getCurrency(), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo",
                            rs_LoanBack_Status.getString("DeductAccNo"), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo1",
                            rs_LoanBack_Status.getString("DeductAccNo1"), false);
                    ledgerPara = SetInputPara(ledgerPara, "DeductAccNo2",
                            rs_LoanBack_Status.getString("DeductAccNo2"), false);
                    // LoanBalance is the normal plus overdue balance of the loaded loan.
                    ledgerPara = SetInputPara(ledgerPara, "LoanBalance",
                            Loan_Balance.getNormalBalance()
                                    + Loan_Balance.getOverDueBalance(), false);
                    ledgerPara = SetInputPara(ledgerPara, "OverDueInte",
                            rs_LoanBack_Status.getDouble("OverDueInte"), false);
                    ledgerPara = SetInputPara(ledgerPara, "BusinessSubType",
                            Loan_Balance.getBusinessSubType());
                    ledgerPara = SetInputPara(ledgerPara, "CustomerType",
                            Loan_Balance.getCustomerType());
                    // The empty and null checks come first, so a null BankFlag never reaches
                    // .equals("SDB"). Any flag other than empty, null, PAB or SDB leaves BankFlag
                    // unset.
                    if ("".equals(Loan_Balance.getBankFlag())
                            || Loan_Balance.getBankFlag() == null
                            || "PAB".equals(Loan_Balance.getBankFlag())) {
                        ledgerPara = SetInputPara(ledgerPara, "BankFlag", "0");
                    } else if (Loan_Balance.getBankFlag().equals("SDB")) {
                        ledgerPara = SetInputPara(ledgerPara, "BankFlag", "1");
                    }
                    CalcLoanPay calcLoanPay = new CalcLoanPay();
                    calcLoanPay.CalcBackBill(ledgerPara, Back_Bill);
                    calcLoanPay.CalcLoanBackStatus(ledgerPara, LoanBack_Status);
                    calcLoanPay.CalcLoanBalance(ledgerPara, Loan_Balance);
                    // These overwrites must stay after the three Calc calls. The bill, status and
                    // balance are computed from the amounts above, while LedgerDeal sees
                    // ActualInte as the negative of ActualOverdueCorp and the fine and
                    // in/off-table interest parts as zero.
                    ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp",
                            NumberTools.round(actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualInte",
                            NumberTools.round(0.0 - actualOverdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInte", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte", 0.0);
                    LedgerDeal(Ledger_Detail, Ledger_General, ledgerPara,
                            register("LoanBalance", Loan_Balance).register("BackBill", Back_Bill));
                    Back_Bill.InsertBackBill();
                    LoanBack_Status.UpdateSql();
                    billNoList.add(billNo);
                }
                rs_LoanBack_Status.close();
                // The balance update is staged once per GJJ_CTOB row, after all of that row's
                // periods.
                Loan_Balance.UpdateLoanBalance();
                // Reading PayAmt again gives the record's original remaining amount, because the
                // local payAmt was used up by the periods. The difference is what was applied: 100
                // remaining with 15 left over adds 85 to useAmt.
                ps_Update_GJJ_CTOB.setDouble(1,rs_Get_GJJ_CTOB.getDouble("PayAmt")-payAmt);
                ps_Update_GJJ_CTOB.setString(2,rs_Get_GJJ_CTOB.getString("LoanNo"));
                ps_Update_GJJ_CTOB.addBatch();
                batchTotal++;
                // Flushes and commits every 500 GJJ_CTOB rows that had money, not every 500 bills.
                // batchUpdateInteFine runs after Back_Bill's batch so the new bills already exist.
                // billNoList is cleared only after the commit, so it always lists the bills of the
                // current chunk.
                if (batchTotal >= 500) {
                    batchTotal = 0;
                    Back_Bill.executeBatch();
                    LoanBack_Status.executeBatch();
                    Loan_Balance.executeBatch();
                    Ledger_Detail.executeBatch();
                    Ledger_General.executeBatch();
                    ps_Update_GJJ_CTOB.executeBatch();
                    Back_Bill2.batchUpdateInteFine(billNoList, connection);
                    connection.commit();
                    billNoList.clear();
                }
            }
            Back_Bill.executeBatch();
            LoanBack_Status.executeBatch();
            Loan_Balance.executeBatch();
            Ledger_Detail.executeBatch();
            Ledger_General.executeBatch();
            ps_Update_GJJ_CTOB.executeBatch();
            Back_Bill2.batchUpdateInteFine(billNoList, connection);
            billNoList.clear();
            connection.commit();
            Back_Bill.close();
            Back_Bill2.close();
            LoanBack_Status.close();
            Loan_Balance.close();
            Ledger_Detail.close();
            Ledger_General.close();
            rs_Get_GJJ_CTOB.close();
            ps_Loan_Balance.close();
            ps_Get_GJJ_CTOB.close();
            ps_LoanBack_Status.close();
            ps_Update_GJJ_CTOB.close();

        } catch (Exception e) {
            // Rollback only undoes work since the last commit, so chunks already committed at the
            // 500-row mark stay written. Both commit and rollback need the caller's connection to
            // have auto-commit off.
            connection.rollback();
            throw e;
        }

    }

}

package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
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
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Transaction provider for IRR hand payments. It covers allocating a free repayment amount across
 * fees, fines and principal parts, booking the fee bill at putout, and accounting an ahead payment
 * from a pending type '21' bill.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl
{
    //还款 方法 
	public void IrrRepayLoan(String TransNo, String PutOutNo, double FreePayAmount,double PayForSum,double outInteFine,double innerInteFine,LoanBalance lb,String AccDate,String billNoTemp,Connection conn) throws Exception
    {
        double actualTotle = 0;
        double dueInteCorp = 0.0;
        LedgerDetail d = new LedgerDetail();
        LedgerGeneral g = new LedgerGeneral();
        BackBill bb = new BackBill();
        lb.OpenUpdateLoanBalance(conn);
        d.OpenInsertLedgerDetail(conn);
        g.OpenUpAndInLedgerGeneral(conn);
        bb.OpenInsertBackBill(conn);
        HashMap IPs = new HashMap();
        double auctionIncome = 0;
        double poundage = 0;
        double Loaninte = 0.0;
        double fineInte = 0.0;
        double payDaiAmt = 0;
        double payForSum = 0;

        PreparedStatement ps = null;
        ResultSet rs = null;
        // If no business_putout row matches, both fee parts stay 0 and the whole amount goes to
        // fines, PayForSum and PayDaiAmt.
        ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
        ps.setString(1, PutOutNo);
        rs = ps.executeQuery();
        if(rs.next()){
            // Both fee balances are rounded to cents before they are compared with the payment.
            auctionIncome = NumberTools.round(rs.getDouble("payfeeinte"),2);
            poundage = NumberTools.round(rs.getDouble("payfeecorp"),2);
        }
        rs.close();
        ps.close();

        String SerialNo;

        //------------------------------------还款计划编号 --------------------------------------------
        String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        // SerialNo is the plain concatenation of TransNo and BillNo.
        SerialNo = TransNo+BillNo;

        IPs = SetInputPara(IPs, "TransNo", TransNo);
        IPs = SetInputPara(IPs, "BillNo", BillNo);
        IPs = SetInputPara(IPs, "SerialNo", SerialNo);
        IPs = SetInputPara(IPs, "AccDate", AccDate);
        IPs = SetInputPara(IPs, "DeductType", "S");
        IPs = SetInputPara(IPs, "PutOutNo", PutOutNo);
        IPs = SetInputPara(IPs, "STerm", lb.getSTerm());
        IPs = SetInputPara(IPs, "AheadNum", "0");
        IPs = SetInputPara(IPs, "BillType", "07");
        IPs = SetInputPara(IPs, "PayDate", AccDate);
        // Appends characters 11 to 18 of getTodayNow() to AccDate. A string shorter than 19
        // characters makes substring throw.
        IPs = SetInputPara(IPs, "SendDate", AccDate+" "+StringFunction.getTodayNow().substring(11,19));
        IPs = SetInputPara(IPs, "Currency", lb.getCurrency());
        IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
        IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
        IPs = SetInputPara(IPs, "BusinessType", lb.getBusinessType());
        IPs = SetInputPara(IPs, "GracePeriod", lb.getGracePeriod());
        IPs = SetInputPara(IPs, "CustomerType", lb.getCustomerType());
        IPs = SetInputPara(IPs, "BankCodeNo", lb.getBankCodeNo());
        IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类
        //依次冲抵费用利息、费用本金、罚息和PayForSum，剩余部分记为PayDaiAmt
        if(FreePayAmount > auctionIncome){
            FreePayAmount = FreePayAmount - auctionIncome;
            Loaninte = auctionIncome;
        }else{
            Loaninte = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > poundage){
            FreePayAmount = FreePayAmount - poundage;
            fineInte = poundage;
        }else{
            fineInte = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > outInteFine){
            FreePayAmount = FreePayAmount - outInteFine;
            outInteFine = outInteFine;
        }else{
            outInteFine = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > innerInteFine){
            FreePayAmount = FreePayAmount - innerInteFine;
            innerInteFine = innerInteFine;
        }else{
            innerInteFine = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > PayForSum){
            FreePayAmount = FreePayAmount - PayForSum;
            PayForSum = PayForSum;
        }else{
            PayForSum = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > 0){
            payDaiAmt = FreePayAmount;
        }

        IPs = SetInputPara(IPs, "PayFeeCorp", NumberTools.round(fineInte,2));
        IPs = SetInputPara(IPs, "PayFeeInte", NumberTools.round(Loaninte,2));
        IPs = SetInputPara(IPs, "PayDaiAmt", NumberTools.round(payDaiAmt,2));
        IPs = SetInputPara(IPs, "PayForSum", NumberTools.round(PayForSum,2));
        IPs = SetInputPara(IPs, "ActualOutinteFine", outInteFine);
        IPs = SetInputPara(IPs, "ActuaLinnerInteFine", innerInteFine);
        // Reduces the putout fee balances by exactly what was applied above, so a later repayment
        // starts from the remaining balance.
        ps = conn.prepareStatement(
                "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
        ps.setDouble(1, Loaninte);
        ps.setDouble(2, fineInte);
        ps.setString(3, PutOutNo);
        ps.executeUpdate();
        ps.close();

        CalcAheadPay cp = new CalcAheadPay();
        // CalcBackBill must fill bb from IPs before InsertBackBill queues it. LedgerDeal then runs
        // with bb and lb registered.
        cp.CalcBackBill(IPs, bb);
		
        bb.InsertBackBill();
		
        LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
        d.executeBatch();
        g.executeBatch();
        bb.executeBatch();

        lb.close();
        d.close();
        g.close();

        bb.close();
    }

    /**
     * Loads the balance for BPutOutNo, books the putout fee ledger entries and writes the matching
     * type "01" bill.
     */
    public void AutoIrrPutOut(String TransNo, String BPutOutNo, String AccDate,Connection conn) throws Exception
    {
        try{
            DateTools.getStringDate(AccDate);
            String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo = TransNo+BillNo;
            LedgerDetail d = new LedgerDetail();
            LedgerGeneral g = new LedgerGeneral();
            BackBill bb = new BackBill();
            LoanBalance lb = new LoanBalance();
            bb.OpenInsertBackBill(conn);
            lb.OpenUpdateLoanBalance(conn);
            d.OpenInsertLedgerDetail(conn);
            g.OpenUpAndInLedgerGeneral(conn);
            lb.SetLoanBalance(BPutOutNo,conn);

            double totle = lb.getFeeTolValue();
            String payTotilName;
            HashMap IPs = new HashMap();

            AcctFeeInfo afi = new AcctFeeInfo();
            lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
            payTotilName = "002";
            // Fee code "002" is stored on lb as PayAmount1, and fee type "01" is passed on as
            // FeeAmt.
            double feeAmt = AcctFeeInfo.getFeeAmtByFeeCode(lb, payTotilName);
            lb.setPayAmount1(feeAmt);
            double openFee= 0;
            payTotilName ="01";
            openFee = AcctFeeInfo.getFeeAmtByType(lb, payTotilName);
            IPs = SetInputPara(IPs, "PayFeeAmt", NumberTools.round(totle, 2));
            IPs = SetInputPara(IPs, "FeeAmt", openFee);
            IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
            IPs = SetInputPara(IPs, "BusinessType", lb.getBusinessType());
            IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
            IPs = SetInputPara(IPs, "TransNo", TransNo);
            IPs = SetInputPara(IPs, "BillType", "01");
            IPs = SetInputPara(IPs, "AccDate", AccDate);
            IPs = SetInputPara(IPs, "PayDate", AccDate);
            IPs = SetInputPara(IPs, "PutOutNo", BPutOutNo);
            IPs = SetInputPara(IPs, "Currency", lb.getCurrency());
            IPs = SetInputPara(IPs, "BillNo", BillNo);
            IPs = SetInputPara(IPs, "SerialNo", SerialNo);
            IPs = SetInputPara(IPs, "BankCodeNo", lb.getBankCodeNo());
            IPs = SetInputPara(IPs, "AccountFee", totle);
            IPs = SetInputPara(IPs, "FeeAmt", openFee);
            IPs = SetInputPara(IPs, "SendDate",   StringFunction.getTodayNow());
            IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类

            LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
            d.executeBatch();
            g.executeBatch();
            // Runs after the ledger batches, using the rounded PayFeeAmt and the FeeAmt already
            // placed in IPs.
            insertBackBillDC(lb, bb, AccDate, BillNo, IPs);

            lb.close();
            d.close();
            g.close();
            afi.close();
        }catch (Exception e){
            conn.rollback();
            throw e;
        }
    }


    /**
     * Writes a type "01" bill with term, ahead count and all interest and fine fields at zero and
     * status "1". The fee amounts come from PayFeeAmt and FeeAmt in IPs. This method executes and
     * closes bb itself, so the caller must not use bb afterwards.
     */
    public void insertBackBillDC(LoanBalance lb,BackBill bb,String AccDate,String BillNo, HashMap<String, AttributeField> IPs) throws Exception {
        bb.setPutOutNo(lb.getPutOutNo());
        bb.setBillNo(BillNo);
        bb.setCurrency(lb.getCurrency());
        bb.setBillType("01");
        bb.setSTerm(0);
        bb.setAheadNum(0);
        bb.setTerm(0);
        bb.setPayDate(AccDate);
        bb.setAccDate(AccDate);
        bb.setPayInte(0);
        bb.setActualInte(0);
        bb.setPayInnerInte(0);
        bb.setActualInnerInte(0);
        bb.setPayOutInte(0);
        bb.setActualOverdueCorp(0);
        bb.setActualOutInte(0);
        bb.setPayInnerInteFine(0);
        bb.setPayOutInteFine(0);
        bb.setActualInnerInteFine(0);
        bb.setActualOutInteFine(0);
        bb.setBillStatus("1");
        bb.setAccountFee(getDoubleInputPara(IPs, "PayFeeAmt"));
        bb.setAccountOpenFee(getDoubleInputPara(IPs, "FeeAmt"));
        bb.setSendDate(StringFunction.getTodayNow());
        bb.InsertBackBill();
        bb.executeBatch();
        bb.close();
    }

    /**
     * Turns a pending type '21' bill into a type "06" ahead-payment bill. Fees are prorated by
     * days since the last paid term and booked to the ledger.
     */
    public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn)
            throws Exception
    {
        String PutOutNo = "",AccDateBefore = "",TranSchannel="";
        double ActualOverdueCorp = 0.0;
        double feedeferredvalue = 0;
        double feeinte = 0;
        int putoutday = 0;
        double payamount1 = 0;
        LedgerDetail d = new LedgerDetail();
        LedgerGeneral g = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();
        bb.OpenUpdateBackBill(conn);
        lb.OpenUpdateLoanBalance(conn);
        lbs.OpenInsertLoanBackStatus(conn);
        lbs.OpenDeleteLoanBackStatus(conn);
        d.OpenInsertLedgerDetail(conn);
        g.OpenUpAndInLedgerGeneral(conn);

        bb.OpenInsertBackBill(conn);
        String sqlQuery2 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel " +
                "  from back_bill bb where bb.billtype='21' and bb.billno=? ";
        PreparedStatement stProduce2 = conn.prepareStatement(sqlQuery2);
        stProduce2.setString(1, BillNo);
        ResultSet rsProduce2 = stProduce2.executeQuery();
        if (rsProduce2.next()){
            PutOutNo = rsProduce2.getString("PutOutNo");
            ActualOverdueCorp = rsProduce2.getDouble("ActualOverdueCorp");
            AccDateBefore = rsProduce2.getString("AccDate");
            TranSchannel = rsProduce2.getString("TranSchannel");
        }
        rsProduce2.close();
        stProduce2.close();
        lb.SetLoanBalance(PutOutNo,conn);
        // Reads the loanback_status row for the term after the last term paid before the bill's
        // AccDate. nvl(...,0)+1 makes this term 1 when no earlier term exists. With no row, the
        // four values stay 0.
        PreparedStatement ps = conn.prepareStatement("select paydate,"
                + " putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=?"
                + " and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
        ps.setString(1, PutOutNo);
        ps.setString(2, PutOutNo);
        ps.setString(3, AccDateBefore);
        ResultSet rs = ps.executeQuery();
        if (rs.next()){
            putoutday = rs.getInt("putoutday");
            feedeferredvalue = rs.getDouble("feedeferredvalue");
            feeinte = rs.getDouble("feeinte");
            payamount1 = rs.getDouble("payamount1");
        }
        rs.close();
        ps.close();
        double fee =0.0,payTotle =0.0;
        String PayDate = "";
        // On the first term, fees come from the fee list with the putout date as the start. Later
        // terms take the remaining amounts and paydate of the last term before AccDate, and fall
        // back to the fee list when no such row exists.
        if(lb.getSTerm()==1){
            AcctFeeInfo afi = new AcctFeeInfo();
            lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
            fee = AcctFeeInfo.getFeeAmtByType(lb, "01");
            payTotle = lb.getFeeTolValue();
            PayDate = lb.getPutOutDate();
        }else {
            ps = conn.prepareStatement("select paydate,"
                    + " confeeremain,feeremaincorp from loanback_status where putoutno=?"
                    + " and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
            ps.setString(1, PutOutNo);
            ps.setString(2, PutOutNo);
            ps.setString(3, AccDateBefore);
            rs = ps.executeQuery();
            if (rs.next()) {
                fee = rs.getDouble("confeeremain");
                payTotle = rs.getDouble("feeremaincorp");
                PayDate = rs.getString("paydate");
            } else {
                AcctFeeInfo afi = new AcctFeeInfo();
                lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
                fee = AcctFeeInfo.getFeeAmtByType(lb, "01");
                payTotle = lb.getFeeTolValue();
                PayDate = lb.getPutOutDate();
            }
            rs.close();
            ps.close();
        }
        ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate," +
                "Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp," +
                "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill "
                + "WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1, BillNo);
        rs = ps.executeQuery();
        double monyInte = 0,
                payDeferFee = 0,
                conFeeInte = 0;
        if (rs.next()){
            // The new type "06" bill gets a fresh BillNo, while SerialNo is built from the
            // original type '21' BillNo.
            String NewSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo = TransNo+BillNo;
            HashMap IPs = new HashMap();
            IPs = SetInputPara(IPs, "TransNo", TransNo);
            IPs = SetInputPara(IPs, "BillNo", NewSerialNo);
            IPs = SetInputPara(IPs, "SerialNo", SerialNo);
            IPs = SetInputPara(IPs, "AccDate", rs.getString("AccDate"));
            IPs = SetInputPara(IPs, "DeductType", "S");
            IPs = SetInputPara(IPs, "PutOutNo", rs.getString("PutOutNo"));
            IPs = SetInputPara(IPs, "STerm", rs.getInt("STerm"));
            IPs = SetInputPara(IPs, "Term", rs.getInt("STerm"));
            IPs = SetInputPara(IPs, "BillType", "06");
            IPs = SetInputPara(IPs, "PayDate", rs.getString("PayDate"));
            IPs = SetInputPara(IPs, "SendDate", rs.getString("SendDate"));
            // The ahead-payment count on lb is raised before it is copied into IPs, so the bill
            // and ledger see the new count.
            lb.setAheadNum(lb.getAheadNum()+1);
            IPs = SetInputPara(IPs, "AheadNum", lb.getAheadNum());
            IPs = SetInputPara(IPs, "Currency",lb.getCurrency());
            IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
            IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
            IPs = SetInputPara(IPs, "BusinessType",lb.getBusinessType());
            IPs = SetInputPara(IPs, "GracePeriod", lb.getGracePeriod());
            IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类
            IPs = SetInputPara(IPs, "PayInte", rs.getDouble("PayInte"));
            IPs = SetInputPara(IPs, "ActualInte", rs.getDouble("ActualInte"));
            IPs = SetInputPara(IPs, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            IPs = SetInputPara(IPs, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            IPs = SetInputPara(IPs, "PayAmount1",rs.getDouble("PayAmount1"));
            IPs = SetInputPara(IPs, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            IPs = SetInputPara(IPs, "BankCodeNo",lb.getBankCodeNo());
            IPs = SetInputPara(IPs, "Poundage",rs.getDouble("Poundage"));
            IPs = SetInputPara(IPs, "batchserialno",rs.getDouble("batchserialno"));
            IPs = SetInputPara(IPs, "TranSchannel",TranSchannel);//交易渠道

            IPs = SetInputPara(IPs, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
            // Number of days from the start PayDate chosen above to the bill's AccDate. It drives
            // every prorated amount below.
            int days = DateTools.getDays(PayDate, rs.getString("AccDate"));

            //按日折算：月费用/30*天数
            monyInte = feedeferredvalue/30.0*days;
            // For example, feedeferredvalue 300 over 15 days gives 150.00.
            IPs = SetInputPara(IPs, "MonyInte", NumberTools.round(monyInte,2));

            conFeeInte = fee;
            // PayMonyInte and PayFeeInte below use the same day-prorated feeinte. For example, 60
            // over 15 days gives 30.00.
            IPs = SetInputPara(IPs, "PayMonyInte", NumberTools.round(feeinte/30.0*days,2));
            IPs = SetInputPara(IPs, "ConFeeInte", NumberTools.round(conFeeInte,2));
            double w1 = 0;                                  //财务总账金额
            HashMap firstFeeMap = LedgerGeneral.getBalance(lb.getPutOutNo(), conn);

            // The balance key depends on TopBusinessType "020" together with this exact
            // BankCodeNo. If the map is non-empty but lacks the chosen key, unboxing the null
            // Double throws NullPointerException.
            if (firstFeeMap.size() > 0) {
                if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo())) {
                    w1 = (Double) firstFeeMap.get("240103002");
                }else{
                    w1 = (Double) firstFeeMap.get("240101002");
                }
            }
            // If the ledger balance map is empty, w1 stays 0 and PayDeferFee is just -monyInte.
            // For example, w1 1000 and monyInte 150 give 850.
            payDeferFee = w1-monyInte;

            IPs = SetInputPara(IPs, "PayDeferFee", NumberTools.round(payDeferFee,2));
            IPs = SetInputPara(IPs, "PayFeeInte", NumberTools.round(feeinte/30.0*days,2));
            IPs = SetInputPara(IPs, "PayFeeCorp", NumberTools.round(payTotle,2));
            IPs = SetInputPara(IPs, "LateFeeAmt", rs.getDouble("Poundage"));
            // PayFeeCorpInte is the sum of Poundage and ActualPayAmount1 from the source bill.
            IPs = SetInputPara(IPs, "PayFeeCorpInte", rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
            IPs = SetInputPara(IPs, "PayPauntFeeAmt", NumberTools.round(payamount1/30.0*days,2));
            CalcAheadPay cp = new CalcAheadPay();
            cp.CalcBackBill(IPs, bb);
            bb.setBatchSerialNo(getStringInputPara(IPs, "batchserialno"));
            bb.InsertBackBill();
            LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            d.executeBatch();
            g.executeBatch();
            // Runs after all batches are executed on the same connection, so it works on the rows
            // just written.
            UpdateLedgerGeneral HandLG = new UpdateLedgerGeneral();
            HandLG.HandLedgerGeneral(getStringInputPara(IPs, "PutOutNo"), conn);
        }
        bb.close();
        lbs.close();
        lb.close();
        d.close();
        g.close();
        if (rs != null){
            rs.close();
        }
        if(ps != null) {
            ps.close();
        }
    }



}

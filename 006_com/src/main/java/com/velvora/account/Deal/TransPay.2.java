package com.velvora.account.Deal;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 还款记录业务处理类
 */
public class TransPay extends TransProvider {

    //手工划扣接口
    public void HandPayAcc(String transNo, String payNo, String type
            , Connection conn) throws Exception {
        // Each entity opens its statements on conn here and is closed at the end of the method.
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        LoanBackStatus loanBackStatus = new LoanBackStatus();
        backBill.OpenUpdateBackBill(conn);
        loanBackStatus.OpenUpdateSql(conn);
        loanBackStatus.OpenInsertLoanBackStatus(conn);
        loanBalance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        //查找这次划扣需要参与的账单
        String sql = "Select " +
                "PutOutNo,STerm,AheadNum,BillType,PayDate," +
                "Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
                "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine," +
                "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
                "AccDate,SendDate,PayMoney,ActualPayMoney," +
                "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine," +
                "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel " +
                " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
        PreparedStatement ps = conn.prepareStatement(sql);
        ps.setString(1, payNo);
        ResultSet rs = ps.executeQuery();
        // Only a bill with BillStatus '0' is processed. If payNo matches none, nothing is posted
        // and the method just closes its statements.
        if (rs.next()) {
            //判断这笔账单数据是否有问题
            if (check(rs.getString("PutOutNo"), rs.getInt("STerm")
                    , rs.getInt("AheadNum")
                    , rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte")
                    , rs.getDouble("ActualInnerInte")
                    , rs.getDouble("ActualOutInte")
                    , rs.getDouble("ActualInnerInteFine")
                    , rs.getDouble("ActualOutInteFine")
                    , conn)) {
                // A true result from check aborts the payment before anything is written; the
                // message points to a bill prepared twice.
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // Serial is transNo followed by the bill number, e.g. 2701 and B001 give 2701B001.
            String serialNo = transNo + payNo;
            HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transNo);
            inputPara = SetInputPara(inputPara, "BillNo", payNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S");
            inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
            loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "PayInte", rs.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
            inputPara = SetInputPara(inputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayOutInte", rs.getDouble("PayOutInte"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
            inputPara = SetInputPara(inputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
            inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));
            inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
            inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
            inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
            inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte"));
            inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));
            inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));
            inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));
            inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
            // Only transaction 2701 gets PaySum: overdue principal plus interest summed over all
            // type '11' bills of the loan, 0 when there are none.
            if (transNo.equals("2701")) {
                String sec2 = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
                PreparedStatement ps2 = conn.prepareStatement(sec2);
                ps2.setString(1, loanBalance.getPutOutNo());
                ResultSet rs2 = ps2.executeQuery();
                double paySum = 0.0;
                if (rs2.next()) {
                    paySum = rs2.getDouble("paySum");
                }
                rs2.close();
                inputPara = SetInputPara(inputPara, "PaySum", paySum);
            }
            CalcLoanPay calcLoanPay = new CalcLoanPay();
            calcLoanPay.CalcBackBill(inputPara, backBill);
            calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
            // The status batch is flushed before CalcLoanBalanceLoanStatus, which receives conn,
            // so anything it reads through conn sees the updated period rows.
            loanBackStatus.UpdateSql();
            loanBackStatus.executeBatch();
            //根据需要是否进行借据的结清判断
            calcLoanPay.CalcLoanBalanceLoanStatus(inputPara, loanBalance, conn);
            backBill.UpdateBackBill();
            //更新贷款表与客户表信息
            loanBalance.UpdateLoanBalance();
            //分录处理-账单与贷款余额
            LedgerDeal(ledgerDetail, ledgerGeneral
                    , inputPara
                    , register("LoanBalance", loanBalance)
                            .register("BackBill", backBill)
            );
            // These batches run only after LedgerDeal has queued its entries from the calculated
            // bill and balance.
            backBill.executeBatch();
            loanBalance.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            // For 2401 and 2001, the status adjustment runs after every batch has been flushed, so
            // it works on the posted figures.
            if (transNo.equals("2401") ||
                    transNo.equals("2001")
                    ) {
                //实还后和月度还本等后，如果贷款状态发生了变化，需要调整
                CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
                calcLoanPay2.LoanBackStatus(inputPara, conn);
            }
            // Runs last, once all batches of this bill are written, for the loan the bill belongs
            // to.
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        backBill.close();
        loanBackStatus.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }


    /**
     * 自动结清
     * @param transNo
     * @param putoutSerialNo
     * @param putoutNo
     * @param date
     * @param conn
     * @throws Exception
     */
    public void AutoPayOff(String transNo, String putoutSerialNo, String putoutNo
            , String date, Connection conn) throws Exception {

        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        loanBalance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        backBill.OpenInsertBackBill(conn);

        HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
        PreparedStatement que;
        ResultSet rs2;

        String putOutDate = "";
        //记账日期保持传入的日期，date 之后可能被改写
        String accDate = date;
        que = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        que.setString(1, putoutNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            putOutDate = rs2.getString("occurdate");
        }
        rs2.close();
        que.close();
        // One day after the latest 700101 posting of this loan. It is used only as the replacement
        // for date below.
        putOutDate = DateTools.getRelativeDate(putOutDate, "D", 1);


        String dueDate = "";
        String conSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        que = conn.prepareStatement(conSql);
        que.setString(1, putoutNo);
        que.setString(2, date);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            dueDate = DataConvert.toString(rs2.getString("PayDate"));
        }
        rs2.close();
        que.close();
        // With no unpaid period due, dueDate falls back to date, so intenum is 0.
        if ("".equals(dueDate)) {
            dueDate = date;
        }

        // intenum is the day count between the earliest unpaid paydate on or before date and date.
        int intenum = DateTools.getDays(dueDate, date);
        loanBalance.SetLoanBalance(putoutNo, conn);
        int bl = new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn);

        // If the loan is overdue by more than the bank's bl days, date is moved to putOutDate.
        // Every later query that binds date, and the day count, then use the moved date. accDate
        // and the ss4 sum keep the passed-in date.
        if (intenum > bl) {
            date = putOutDate;
        }


        // Reads the period right after the last one due before date. Only its paydate and fee
        // columns are used; sterm and aheadNum stay 0 for the new bill.
        String sss1 = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        que = conn.prepareStatement(sss1);
        que.setString(1, putoutNo);
        que.setString(2, date);
        que.setString(3, putoutNo);
        rs2 = que.executeQuery();

        String nextPayDate = "";
        int sterm = 0;
        int aheadNum = 0;
        double feedeferredvalue = 0.0;
        double feeinte = 0.0;
        double payConFee = 0.0;
        double payFee = 0.0;
        double lossFee = 0.0;
        double payDaiCorpInte = 0.0;
        double putOutDay = 0.0;
        double payInteFine = 0.0;
        double payAmount1 = 0.0;
        double innerFine = 0.0;
        double tolAMT = 0.0;
        double payFeeCorp = 0.0;
        double payOutFine = 0.0;
        double payDeferFeeAmt = 0.0;
        double pK = 0.0;
        String lastPayDat = "";
        if (rs2.next()) {
            putOutDay = rs2.getInt("putoutday");
            payDeferFeeAmt = rs2.getDouble("FeeCorp");
            feedeferredvalue = rs2.getDouble("feedeferredvalue");
            feeinte = rs2.getDouble("feeinte");
            nextPayDate = rs2.getString("paydate");


        }
        rs2.close();
        que.close();

        // When that next period falls exactly on date and intenum is 80, its fee values are
        // zeroed, so nothing of that period is pro-rated below.
        if (nextPayDate.equals(date)) {
            if (intenum == 80) {
                feedeferredvalue = 0;
                feeinte = 0;
                payDeferFeeAmt = 0;
            }
        }
        String sss2 = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        que = conn.prepareStatement(sss2);
        que.setString(1, putoutNo);
        que.setString(2, date);
        que.setString(3, putoutNo);
        rs2 = que.executeQuery();

        if (rs2.next()) {

            lastPayDat = rs2.getString("paydate");
            payConFee = rs2.getDouble("confeeremain");
        }
        rs2.close();
        que.close();


        double corpInte = 0.0;
        double payOverDueBalance = 0.0;
        double payInnerInte = 0.0;
        double payDaiChangAmt = 0.0;
        double Limitsum = 0.0;
        que = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
        que.setString(1, putoutSerialNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            payOverDueBalance = rs2.getDouble("OverDueBalance");
            payInnerInte = rs2.getDouble("PayInnerInte");
            pK = rs2.getDouble("holdbalance");
            payAmount1 = rs2.getDouble("PayAmount1");
            innerFine = rs2.getDouble("PayInnerInteFine");
            tolAMT = rs2.getDouble("TolAMT");
            Limitsum = rs2.getDouble("Limitsum");
            payOutFine = rs2.getDouble("PayOutFine");
            payInteFine = rs2.getDouble("PayInteFine");
        }
        rs2.close();
        que.close();


        double payFeeCo1 = 0.0;
        double payFeeIn1 = 0.0;
        double payOut = 0.0;
        que = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        que.setString(1, date);
        que.setString(2, putoutNo);
        rs2 = que.executeQuery();
        if (rs2.next()) {
            payFeeCo1 = rs2.getDouble("corp");
            payFeeIn1 = rs2.getDouble("Inte");
        }
        rs2.close();
        que.close();


        // day runs from the paydate of the last period due before date up to date, which may be
        // the moved date. lastPayDat stays "" when no earlier period exists.
        int day = DateTools.getDays(lastPayDat, date);

        // New bill number; SerialNo is transNo followed by it.
        String bill = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        String serialNo = transNo + bill;
        inputPara = SetInputPara(inputPara, "TransNo", transNo);
        inputPara = SetInputPara(inputPara, "BillNo", bill);
        inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
        inputPara = SetInputPara(inputPara, "AccDate", accDate);
        inputPara = SetInputPara(inputPara, "DeductType", "S");
        inputPara = SetInputPara(inputPara, "PutOutNo", putoutNo);
        inputPara = SetInputPara(inputPara, "STerm", sterm);
        inputPara = SetInputPara(inputPara, "AheadNum", aheadNum);
        inputPara = SetInputPara(inputPara, "BillType", "08");

        inputPara = SetInputPara(inputPara, "PayDate", lastPayDat);

        // Appends characters 11 to 18 of the current timestamp, its HH:mm:ss part, to accDate.
        // getTodayNow must return at least 19 characters.
        inputPara = SetInputPara(inputPara, "SendDate", accDate+" "+ StringFunction.getTodayNow().substring(11, 19));

        inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
        inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
        inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
        inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
        inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
        inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
        inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
        inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
        // Deferred amounts are pro-rated on a 30-day month. Example: feedeferredvalue 300 and day
        // 12 give 300 / 30 * 12 = 120.00. The same day factor is applied to feeinte,
        // payDeferFeeAmt and the business_putout update, so they all move together.
        inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feedeferredvalue / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeinte / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(payConFee, 2));

        // When the balance map has entries, it must hold both subject codes; a missing key gives
        // null and the unboxing throws NullPointerException. An empty map leaves payFee and
        // lossFee at 0.
        HashMap bals = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
        if (bals.size() > 0) {
            payFee = NumberTools.toDouble(((Double) bals.get("240101002")).doubleValue());
            lossFee = NumberTools.toDouble(((Double) bals.get("112201009")).doubleValue());
        }
        double payCorpSum = 0.0;
        String ss4 = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
        PreparedStatement pp4 = conn.prepareStatement(ss4);
        pp4.setString(1, putoutNo);
        // Binds accDate rather than date, so this sum stays on the passed-in date even when date
        // was moved.
        pp4.setString(2, accDate);
        ResultSet rs4 = pp4.executeQuery();
        if (rs4.next()) {
            corpInte = rs4.getDouble("CorpInte");
            payCorpSum = rs4.getDouble("FeeCorp");
        }
        pp4.close();
        rs4.close();
        // For TransModle 3 and 4, the sums above are replaced by totals over every period of the
        // loan, with no date limit, and they include the dc columns.
        if ("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            String ss5 = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
                    "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +
                    "   from loanback_status ls where ls.putoutno=? ";
            PreparedStatement pp5 = conn.prepareStatement(ss5);
            pp5.setString(1, putoutNo);
            ResultSet rs5 = pp5.executeQuery();
            if (rs5.next()) {
                corpInte = rs5.getDouble("CorpInte");
                payCorpSum = rs5.getDouble("CorpSum");
                payFeeCorp = rs5.getDouble("FeeCorp");
                payOut = rs5.getDouble("PayOutAmt");
            }
            pp5.close();
            rs5.close();
        }


        // payDaiCorpInte carries the outstanding sum only for TransModle 2, 3 and 4. For 1 it
        // stays 0, and TolAMT feeds PayDaiAmt and PayAmt instead.
        if ("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            payDaiCorpInte = corpInte;
        }
        inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(payFee - feedeferredvalue / 30 * day, 2));//待摊费用

        if ("1".equals(loanBalance.getTransModle())) {
            payDaiChangAmt = tolAMT;
        }

        inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(payDaiChangAmt, 2));
        inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(payDaiChangAmt, 2));
        // Same value as PayCorpFeeAmt below; PayDeferFee and PayDeferFeeAmt are likewise equal.
        inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(lossFee - payFeeCo1 - payDeferFeeAmt / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(payFee - feedeferredvalue / 30 * day, 2));

        // Inner interest net of the held balance.
        double payOutFi = payInnerInte - pK;
        //还款待摊费用的冲销本金
        inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(lossFee - payFeeCo1 - payDeferFeeAmt / 30 * day, 2));
        inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(payDaiCorpInte, 2));
        // Whichever branch runs below, PayLossAmt reduces to lossFee - payDeferFeeAmt/30*day -
        // payFee - feedeferredvalue/30*day, because Limitsum, payOutFi and payDaiCorpInte are
        // added and then subtracted again. Unlike the other amounts, it is not rounded. Example:
        // lossFee 900, payDeferFeeAmt 60, payFee 300, feedeferredvalue 30 and day 10 give 900 - 20
        // - 300 - 10 = 570.
        if ("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())) {
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", payOverDueBalance//支用额
                    + payInnerInte//待摊费用
                    + payOut//待摊罚息
                    + payOutFine//罚息
                    + payInteFine);//待摊外部罚息
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(payOverDueBalance
                            + payInnerInte
                            + payOut
                            + payOutFine
                            + payInteFine
                            - payDaiCorpInte
                    , 2));
        } else {
            //还款抵消科目计息本金
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(Limitsum + payOutFi + payDaiCorpInte + payOutFine + payInteFine, 2));
            //还款抵消科目
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(Limitsum + payOutFi + payOutFine + payInteFine, 2));
        }
        //待摊赔偿款
        inputPara = SetInputPara(inputPara, "PayLossAmt", (Limitsum + payOutFi + lossFee - payDeferFeeAmt / 30 * day + payDaiCorpInte)
                - payFee - feedeferredvalue / 30 * day
                - (Limitsum + payOutFi + payDaiCorpInte));
        // Runs at once rather than in a batch. It stores the fees outstanding up to date plus this
        // period's pro-rated share, using the same day factor as the bill amounts above.
        que = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        que.setDouble(1, payFeeIn1 + feeinte / 30.0 * day);
        que.setDouble(2, payFeeCo1 + payDeferFeeAmt / 30 * day);
        que.setString(3, putoutSerialNo);
        que.executeUpdate();

        que.close();


        // CalcBackBill reads inputPara, so every key must be set before this point. LedgerDeal
        // then works from the registered backBill and loanBalance.
        CalcAheadPay calcAheadPay = new CalcAheadPay();
        calcAheadPay.CalcBackBill(inputPara, backBill);
        backBill.InsertBackBill();

        //分录处理-账单与贷款余额
        LedgerDeal(ledgerDetail, ledgerGeneral
                , inputPara
                , register("LoanBalance", loanBalance)
                        .register("BackBill", backBill)
        );

        // Nothing queued by InsertBackBill or LedgerDeal reaches the database before these batches
        // run.
        ledgerDetail.executeBatch();
        ledgerGeneral.executeBatch();

        backBill.executeBatch();

        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        backBill.close();
    }

}

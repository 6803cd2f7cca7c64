package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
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
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 
 * 还款记帐处理
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements
        TransactionImpl {

    /**
     * 手工还款处理
     * 
     * @param TransCode
     *            交易码
     * @param sBillNo
     *            扣款指令序号
     * @throws Exception
     */
    public void HandPayAcc(String TransCode, String sBillNo, String sTransDate,
            Connection conn) throws Exception {
        String msg = "";
        LedgerDetail tLedgerDetail = new LedgerDetail();
        LedgerGeneral tLedgerGeneral = new LedgerGeneral();
        LoanBalance tLoanBalance = new LoanBalance();
        BackBill tBackBill = new BackBill();
        LoanBackStatus tLoanBackStatus = new LoanBackStatus();
        tBackBill.OpenUpdateBackBill(conn);
        tLoanBackStatus.OpenUpdateSql(conn);
        tLoanBackStatus.OpenInsertLoanBackStatus(conn);
        tLoanBalance.OpenUpdateLoanBalance(conn);
        tLedgerDetail.OpenInsertLedgerDetail(conn);
        tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Only bills still in status '0' are picked up. If the bill is missing or already in
        // another status, no row comes back and the method just closes its handles without posting
        // anything.
        String str = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
                + "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
                + " FROM Back_Bill" + " WHERE BillNo=? AND BillStatus=" + "'0'" + " ";
        PreparedStatement ps = conn.prepareStatement(str);
        ps.setString(1, sBillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            boolean bbool = check(rs.getString("PutOutNo"), rs.getInt("STerm"),
                    rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
                    rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
                    rs.getDouble("ActualOutInte"),
                    rs.getDouble("ActualInnerInteFine"),
                    rs.getDouble("ActualOutInteFine"), conn);
            // The check runs before any write, so a failing bill leaves every table untouched.
            if (bbool) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // The serial number is the transaction code followed by the bill number, e.g. "2701" +
            // "B17" gives "2701B17". Posting the same bill again under the same code yields the
            // same serial.
            String sSerialNo = TransCode + sBillNo;
            HashMap hm = new HashMap<String, AttributeField>();
            hm = SetInputPara(hm, "TransNo", TransCode);
            hm = SetInputPara(hm, "BillNo", sBillNo);
            hm = SetInputPara(hm, "SerialNo", sSerialNo);
            hm = SetInputPara(hm, "AccDate", rs.getString("AccDate"));
            hm = SetInputPara(hm, "DeductType", "S");
            hm = SetInputPara(hm, "PutOutNo", rs.getString("PutOutNo"));
            hm = SetInputPara(hm, "STerm", rs.getInt("STerm"));
            hm = SetInputPara(hm, "AheadNum", rs.getInt("AheadNum"));
            hm = SetInputPara(hm, "BillType", rs.getString("BillType"));
            hm = SetInputPara(hm, "PayDate", rs.getString("PayDate"));
            hm = SetInputPara(hm, "SendDate", rs.getString("SendDate"));
            // The loan balance must be loaded here, because the following parameters are read from
            // it.
            tLoanBalance.SetLoanBalance(getStringInputPara(hm, "PutOutNo"),
                    conn);
            hm = SetInputPara(hm, "Currency", tLoanBalance.getCurrency());
            hm = SetInputPara(hm, "OrgID", tLoanBalance.getOrgID());
            hm = SetInputPara(hm, "LoanTerm", tLoanBalance.getLoanTerm());
            hm = SetInputPara(hm, "BusinessType", tLoanBalance
                    .getBusinessType());
            hm = SetInputPara(hm, "GracePeriod", tLoanBalance.getGracePeriod());
            hm = SetInputPara(hm, "CustomerType", tLoanBalance
                    .getCustomerType());
            hm = SetInputPara(hm, "BankCodeNo", tLoanBalance.getBankCodeNo());
            hm = SetInputPara(hm, "PayInte", rs.getDouble("PayInte"));
            hm = SetInputPara(hm, "ActualInte", rs.getDouble("ActualInte"));
            hm = SetInputPara(hm, "PayInnerInte", rs.getDouble("PayInnerInte"));
            hm = SetInputPara(hm, "ActualInnerInte", rs
                    .getDouble("ActualInnerInte"));
            hm = SetInputPara(hm, "PayOverdueCorp", rs
                    .getDouble("PayOverdueCorp"));
            hm = SetInputPara(hm, "PayOutInte", rs.getDouble("PayOutInte"));
            hm = SetInputPara(hm, "ActualOverdueCorp", rs
                    .getDouble("ActualOverdueCorp"));
            hm = SetInputPara(hm, "ActualOutInte", rs.getDouble("ActualOutInte"));
            hm = SetInputPara(hm, "PayInnerInteFine", rs
                    .getDouble("PayInnerInteFine"));
            hm = SetInputPara(hm, "PayOutInteFine", rs
                    .getDouble("PayOutInteFine"));
            hm = SetInputPara(hm, "ActualInnerInteFine", rs
                    .getDouble("ActualInnerInteFine"));
            hm = SetInputPara(hm, "ActualOutInteFine", rs
                    .getDouble("ActualOutInteFine"));
            hm = SetInputPara(hm, "ActualPayAmount1", rs
                    .getDouble("ActualPayAmount1"));
            hm = SetInputPara(hm, "PayAmount1", rs.getDouble("PayAmount1"));
            hm = SetInputPara(hm, "PayMoney", rs.getDouble("PayMoney"));
            hm = SetInputPara(hm, "ActualPayMoney", rs
                    .getDouble("ActualPayMoney"));
            hm = SetInputPara(hm, "dcPayCorp", rs.getDouble("dcPayCorp"));
            hm = SetInputPara(hm, "dcActualCorp", rs.getDouble("dcActualCorp"));
            hm = SetInputPara(hm, "dcPayInte", rs.getDouble("dcPayInte"));
            hm = SetInputPara(hm, "dcActualInte", rs.getDouble("dcActualInte"));
            hm = SetInputPara(hm, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            hm = SetInputPara(hm, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            hm = SetInputPara(hm, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            hm = SetInputPara(hm, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            hm = SetInputPara(hm, "dcPayDate", rs.getString("dcPayDate"));
            hm = SetInputPara(hm, "dcStatus", rs.getString("dcStatus"));
            hm = SetInputPara(hm, "TopBusinessType", tLoanBalance.getTopBusinessType());
            hm = SetInputPara(hm, "TranSchannel", rs.getString("transchannel"));
            // Only for code 2701, PaySum is the total of overdue principal plus interest over all
            // billtype '11' bills of the loan. nvl makes it 0 when there are none.
            if (TransCode.equals("2701")) {
                PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
                ps1.setString(1, tLoanBalance.getPutOutNo());
                ResultSet rspp = ps1.executeQuery();
                double  paySumm = 0;
                if (rspp.next()) {
                paySumm = rspp.getDouble("paySum");
                }
               
                rspp.close();
                hm = SetInputPara(hm, "PaySum", paySumm);
             
            }
            CalcLoanPay tCalcLoanPay = new CalcLoanPay();
            tCalcLoanPay.CalcBackBill(hm, tBackBill);
            tCalcLoanPay.CalcLoanBackStatus(hm, tLoanBackStatus);
            // The repayment status batch is executed before CalcLoanBalanceLoanStatus, so anything
            // that method reads through conn already sees these updates.
            tLoanBackStatus.UpdateSql();
            tLoanBackStatus.executeBatch();
            tCalcLoanPay.CalcLoanBalanceLoanStatus(hm, tLoanBalance, conn);
            tBackBill.UpdateBackBill();
            tLoanBalance.UpdateLoanBalance();
            // The balance and bill objects are registered by name after their updates are queued
            // but before their batches run.
            LedgerDeal(tLedgerDetail, tLedgerGeneral, hm, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));
            tBackBill.executeBatch();
            tLoanBalance.executeBatch();
            tLedgerDetail.executeBatch();
            tLedgerGeneral.executeBatch();
            // CalcLoanPay2 runs only for codes 2401 and 2001, after all batches above have been
            // executed on this connection.
            if (TransCode.equals("2401") || TransCode.equals("2001")) {
            	CalcLoanPay2 tCalcLoanPay2 = new CalcLoanPay2();
            	tCalcLoanPay2.LoanBackStatus(hm, conn);
            }
            UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
            // The general ledger is reworked last, so it works on the detail and general rows just
            // flushed.
            updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn); 
        }
        tBackBill.close();
        tLoanBackStatus.close();
        tLoanBalance.close();
        tLedgerDetail.close();
        tLedgerGeneral.close();
        if (rs!=null){rs.close();}
        if (ps!=null){ps.close();}
    }
    /**
     * 自动减免
     * 
     * @param PutoutNo
     *            合同号
     * @throws Exception
     */
    public void AutoPayOff(String TransCode, String BillNo, String PutoutNo,
            String sTransDate, Connection conn) throws Exception {
        LedgerDetail tLedgerDetail = new LedgerDetail();
        LedgerGeneral tLedgerGeneral = new LedgerGeneral();
        LoanBalance tLoanBalance = new LoanBalance();
        BackBill tBackBill = new BackBill();
        String sSql = "";
        tLoanBalance.OpenUpdateLoanBalance(conn);
        tLedgerDetail.OpenInsertLedgerDetail(conn);
        tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        tBackBill.OpenInsertBackBill(conn);
        HashMap hm = new HashMap();
        String strDate = "";
        String strDate1 = "";
        String strAccDate = sTransDate;
        // 最后一笔700101交易的发生日期
        PreparedStatement ps = conn
                .prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        ps.setString(1, PutoutNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            strDate = rs.getString("occurdate");
        }
        rs.close();
        ps.close();

        String sWeekDate = DateTools.getRelativeDate(strDate, "D", 1);

        // 最早未结清的应还款日
        String sPayDate = "";
        // This finds the earliest unsettled due date on or before the transaction date. With none,
        // it falls back to the transaction date, which makes the day count 0.
        sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        HashMap LoanBalance = null;
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        rs = ps.executeQuery();
        if (rs.next()) {
            sPayDate = DataConvert.toString(rs.getString("PayDate"));
        }
        rs.close();
        ps.close();
        if (sPayDate == "") {
            sPayDate = sTransDate;
        }

        int feeinte = DateTools.getDays(sPayDate, sTransDate);
        tLoanBalance.SetLoanBalance(PutoutNo, conn);
        // When the oldest unsettled due date is more days behind than the bank's threshold,
        // sTransDate moves to the day after the last 700101 entry. Every later query keyed on
        // sTransDate, and AheadDay, then use that date. strAccDate keeps the original date for
        // AccDate, SendDate and the principal-and-interest sum.
        if (feeinte > new GetLedgerDetailList().getNotCalInte(tLoanBalance.getBankCodeNo(),conn)) {
            sTransDate = sWeekDate;
        }

        double ConFeeInte = 0;// 咨询费剩余
        double OverDueBalance = 0;// 逾期本金余额
        double PayInnerInte = 0;
        double PayDeferFee = 0;// 科目240101002余额
        double feeDeferredValue = 0;// 递延费本金

        double feeInte = 0;// 递延费利息
        double PayCorpFeeAmt = 0;// 科目112201009余额
        double HoldBalance = 0;
        // 下一期的还款日、管理费本金及递延费
        sSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        ps.setString(3, PutoutNo);
        rs = ps.executeQuery();
        double FeeCorp = 0;
        if (rs.next()) {
            rs.getInt("putoutday");
            feeDeferredValue = rs.getDouble("feedeferredvalue");// 递延费本金
            feeInte = rs.getDouble("feeinte");// 递延费利息
            FeeCorp = rs.getDouble("FeeCorp");// 管理费本金
            strDate1 = rs.getString("paydate");// 还款日期
        }
        rs.close();
        ps.close();

        // 下一期还款日为当日且距最早未结清还款日80天时免除递延费和管理费
        if (strDate1.equals(sTransDate) && feeinte == 80) {
            feeDeferredValue = 0;// 递延费本金
            feeInte = 0;// 递延费利息
            FeeCorp = 0;// 管理费本金
        }

        String sSubSName = "";
        String sSubEname = "";

        // 查询最后一期是否有咨询费剩余
        sSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        ps.setString(3, PutoutNo);
        rs = ps.executeQuery();

        if (rs.next()) {
            sSubSName = rs.getString("paydate");// 还款日期
            ConFeeInte = rs.getDouble("confeeremain");// 剩余额度
        }
        rs.close();
        ps.close();
        double PayInteFine = 0;
        double PayOutFine = 0;
        double LimitSum = 0;// 额度金额
        double TolAMT = 0;// 逾期本金+逾期利息+罚息
        // 合同数据
        sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"
                + "(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT"
                + ",PayOutFine,PayInteFine"
                + " from business_putout  WHERE serialno=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, BillNo);
        rs = ps.executeQuery();
        if (rs.next()) {
            OverDueBalance = rs.getDouble("OverDueBalance");// 逾期本金
            PayInnerInte = rs.getDouble("PayInnerInte");
            HoldBalance = rs.getDouble("holdbalance");
            rs.getDouble("PayAmount1");
            rs.getDouble("PayInnerInteFine");
            TolAMT = rs.getDouble("TolAMT");
            LimitSum = rs.getDouble("Limitsum");// 额度金额
            PayOutFine = rs.getDouble("PayOutFine");
            PayInteFine = rs.getDouble("PayInteFine");
        }
        rs.close();
        ps.close();
        double CorpInte = 0;
        double PayOutAmt = 0;

        double dCorpSum1 = 0;// 未还管理费本金
        double FienFineSum = 0;// 未还管理费利息

        sSql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, sTransDate);
        ps.setString(2, PutoutNo);
        rs = ps.executeQuery();
        if (rs.next()) {
            dCorpSum1 = rs.getDouble("corp");// 未还管理费本金
            FienFineSum = rs.getDouble("Inte");// 未还管理费利息
        }
        rs.close();
        ps.close();
        // 计息天数
        int AheadDay = DateTools.getDays(sSubSName, sTransDate);

        String StrFieldValue = DBFunction.getSerialNo("Back_Bill", "BillNo",
                "", null);

        int iSterm = 0;// 期次
        int iAheadNum = 0;// 提前期次
        String subSerialNo = TransCode + StrFieldValue;
        hm = SetInputPara(hm, "TransNo", TransCode);
        hm = SetInputPara(hm, "BillNo", StrFieldValue);
        hm = SetInputPara(hm, "SerialNo", subSerialNo);
        hm = SetInputPara(hm, "AccDate", strAccDate);
        hm = SetInputPara(hm, "DeductType", "S");
        hm = SetInputPara(hm, "PutOutNo", PutoutNo);
        // The generated bill is not tied to any term, so term and advance counts are 0.
        hm = SetInputPara(hm, "STerm", iSterm);
        hm = SetInputPara(hm, "AheadNum", iAheadNum);
        hm = SetInputPara(hm, "BillType", "08");// 提前还款
        hm = SetInputPara(hm, "PayDate", sSubSName);
        // The time of day is taken from characters 11 to 19 of getTodayNow, so that string must
        // carry the time at those positions.
        hm = SetInputPara(hm, "SendDate", strAccDate + " "
                + StringFunction.getTodayNow().substring(11, 19));
        hm = SetInputPara(hm, "Currency", tLoanBalance.getCurrency());
        hm = SetInputPara(hm, "OrgID", tLoanBalance.getOrgID());
        hm = SetInputPara(hm, "LoanTerm", tLoanBalance.getLoanTerm());
        hm = SetInputPara(hm, "BusinessType", tLoanBalance.getBusinessType());
        hm = SetInputPara(hm, "GracePeriod", tLoanBalance.getGracePeriod());
        hm = SetInputPara(hm, "CustomerType", tLoanBalance.getCustomerType());
        hm = SetInputPara(hm, "BankCodeNo", tLoanBalance.getBankCodeNo());
        hm = SetInputPara(hm, "TopBusinessType", tLoanBalance
                .getTopBusinessType());
        hm = SetInputPara(hm, "MonyInte", NumberTools.round(feeDeferredValue
                / 30 * AheadDay, 2));
        hm = SetInputPara(hm, "PayMonyInte", NumberTools.round(feeInte / 30
                * AheadDay, 2));
        hm = SetInputPara(hm, "ConFeeInte", NumberTools.round(ConFeeInte, 2));// 咨询费用

        double PayLoss = 0;
        LoanBalance = LedgerGeneral
                .getBalance(tLoanBalance.getPutOutNo(), conn);
        // When the map is non-empty, both subject keys must be present, or the cast and unboxing
        // fail.
        if (LoanBalance.size() > 0) {
            PayDeferFee = NumberTools.toDouble(((Double) LoanBalance
                    .get("240101002")).doubleValue());
            PayCorpFeeAmt = NumberTools.toDouble(((Double) LoanBalance
                    .get("112201009")).doubleValue());
        }

        double PayDaiAmt = 0;// 代偿总金额
        double PayDaiCorpInteAmt = 0;// 本息代偿金额

        // This sum is bounded by the original accounting date, not by the possibly shifted
        // sTransDate.
        sSql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls"
                + " where ls.putoutno=? and ls.paydate<=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, strAccDate);
        rs = ps.executeQuery();
        if (rs.next()) {
            CorpInte = rs.getDouble("CorpInte");// 剩余本息
            rs.getDouble("FeeCorp");
        }
        ps.close();
        rs.close();
        // 模式3、4取代偿未回收的本息及费用
        if ("3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())) {
            sSql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte"
                    + "+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte"
                    + ",sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp"
                    + ",sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum"
                    + ",sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt"
                    + "    from loanback_status ls where ls.putoutno=? ";
            ps = conn.prepareStatement(sSql);
            ps.setString(1, PutoutNo);

            rs = ps.executeQuery();
            if (rs.next()) {
                CorpInte = rs.getDouble("CorpInte");// 代偿未回收本息
                rs.getDouble("CorpSum");
                rs.getDouble("FeeCorp");
                PayOutAmt = rs.getDouble("PayOutAmt");// 代偿未回收罚息
            }
            ps.close();
            rs.close();
        }
        // Modes 2 to 4 carry the principal and interest into PayDaiCorpInteAmt. Only mode 1 fills
        // PayDaiAmt; any other mode leaves it 0.
        if ("2".equals(tLoanBalance.getTransModle())
                || "3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())) {
            PayDaiCorpInteAmt = CorpInte;
        }
        hm = SetInputPara(hm, "PayDeferFee", NumberTools.round(PayDeferFee
                - feeDeferredValue / 30 * AheadDay, 2));
        if ("1".equals(tLoanBalance.getTransModle())) {
            PayDaiAmt = TolAMT;// 代偿总金额
        }
        hm = SetInputPara(hm, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));// 代偿总金额
        // The repayment amount is always equal to the compensation total.
        hm = SetInputPara(hm, "PayAmt", NumberTools.round(PayDaiAmt, 2));// 还款额=代偿金额
        hm = SetInputPara(hm, "PayCorpAmt", NumberTools.round(PayCorpFeeAmt
                - dCorpSum1 - FeeCorp / 30 * AheadDay, 2));

        hm = SetInputPara(hm, "PayDeferFeeAmt", NumberTools.round(PayDeferFee
                - feeDeferredValue / 30 * AheadDay, 2));
        // This is inner interest minus the held balance.
        double InnerInteBal = PayInnerInte - HoldBalance;
        hm = SetInputPara(hm, "PayCorpFeeAmt", NumberTools.round(PayCorpFeeAmt
                - dCorpSum1 - FeeCorp / 30 * AheadDay, 2));// 管理费
        hm = SetInputPara(hm, "PayDaiCorpInteAmt", NumberTools
                .round(PayDaiCorpInteAmt, 2));// 本息代偿
        // In modes 3 and 4, PayDaiChangAmt is stored unrounded, and the customer account amount is
        // that total minus PayDaiCorpInteAmt.
        if("3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())){
            // 逾期本金 + 逾期利息 + 代偿未回收罚息 + 复利
            double PayDaiChangAmt = OverDueBalance
                    + PayInnerInte
                    + PayOutAmt
                    + PayOutFine
                    + PayInteFine
                    ;
            hm = SetInputPara(hm, "PayDaiChangAmt", PayDaiChangAmt);
            hm = SetInputPara(hm, "PayAcountAmt", NumberTools.round(PayDaiChangAmt - PayDaiCorpInteAmt, 2));
        }else{
        hm = SetInputPara(hm, "PayDaiChangAmt", NumberTools.round(LimitSum + InnerInteBal + PayDaiCorpInteAmt + PayOutFine + PayInteFine, 2));// 会计科目代偿
        hm = SetInputPara(hm, "PayAcountAmt", NumberTools.round(LimitSum + InnerInteBal + PayOutFine + PayInteFine, 2));// 客户代偿户
        }
        // The LimitSum, InnerInteBal and PayDaiCorpInteAmt terms cancel out, so PayLoss is
        // PayCorpFeeAmt minus the prorated FeeCorp minus PayDeferFee minus the prorated
        // feeDeferredValue. Unlike PayCorpFeeAmt, it is not reduced by dCorpSum1 and is not
        // rounded. Example: 200 - 90/30*10 - 50 - 30/30*10 = 110.
        PayLoss = LimitSum + InnerInteBal + PayCorpFeeAmt - FeeCorp
                / 30 * AheadDay + PayDaiCorpInteAmt - PayDeferFee
                - feeDeferredValue / 30 * AheadDay - (LimitSum + InnerInteBal + PayDaiCorpInteAmt);
        hm = SetInputPara(hm, "PayLossAmt", PayLoss);

        // The putout row gets unpaid fee interest and principal up to sTransDate plus the prorated
        // next-term share. It is written immediately, ahead of the batched bill and ledger writes.
        PreparedStatement psl = conn
                .prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        psl.setDouble(1, FienFineSum + feeInte / 30 * AheadDay);
        psl.setDouble(2, dCorpSum1 + FeeCorp / 30 * AheadDay);
        psl.setString(3, BillNo);
        psl.executeUpdate();
        psl.close();

        CalcAheadPay aheadBill = new CalcAheadPay();
        aheadBill.CalcBackBill(hm, tBackBill);
        // The bill insert is only queued here. LedgerDeal receives it before the ledger batches
        // run, and the bill batch runs after them.
        tBackBill.InsertBackBill();

        LedgerDeal(tLedgerDetail, tLedgerGeneral, hm, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));

        tLedgerDetail.executeBatch();
        tLedgerGeneral.executeBatch();
        tBackBill.executeBatch();

        tLoanBalance.close();
        tLedgerDetail.close();
        tLedgerGeneral.close();
        tBackBill.close();
    }
}

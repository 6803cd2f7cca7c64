/*
 * Posts the accounting for one buy-back record of a loan. AutoPayOff refreshes the loan's schedule
 * and balance temp rows, takes the earliest unsettled pay date up to the account date, and sets a
 * relative date 80 days after it. Around that relative date it reads the selected term's amounts,
 * the remaining consulting fee, the unpaid principal before it, the buy-back total and two
 * general-ledger balances. These fill a parameter map that CalcAheadPay turns into a BackBill.
 * LedgerDeal then posts the entries with the registered LoanBalance and BackBill, and the queued
 * batches are flushed before the objects are closed.
 */
package com.seldetia.inteface.service.trans;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class SubKeepAccounts extends TransProvider {


    //BUY_BACK_INFO的回购信息记账
    public void AutoPayOff(String sTransNo, String sBILLNo, String sBBI_ID, String sPutOutNo, String sAccountDate,
                  Connection conn) throws Exception {
        double dPayCorpAmt = 0d;
        LedgerDetail accountDetail = new LedgerDetail();
        LedgerGeneral account = new LedgerGeneral();
        LoanBalance balance = new LoanBalance();
        BackBill bill = new BackBill();
        balance.OpenUpdateLoanBalance(conn);
        accountDetail.OpenInsertLedgerDetail(conn);
        account.OpenUpAndInLedgerGeneral(conn);
        HashMap parameter = new HashMap();
        //建立还款计划临时表
        LoanBackStatus status = new LoanBackStatus();
        // For each temp table the Open* call comes before its Delete/Insert call, and the delete
        // for this loan runs before the insert.
        status.OpenDeleteLoanBackStatusTemp(conn);
        status.DeleteLoanBackStatusTemp(sPutOutNo, conn);
        status.OpenInsertLoanBackStatusTemp(conn);
        status.InsertLoanBackStatusTemp(sPutOutNo, conn);
        //建立贷款余额临时表
        balance.OpenDeleteDCLoanBalanceTemp(conn);
        balance.DeleteDCLoanBalanceTemp(sPutOutNo, conn);
        balance.OpenInsertLoanBalanceTemp(conn);
        balance.InsertLoanBalanceTemp(sPutOutNo, conn);
        //日期分隔符由-改为/
        String sAccDate = sAccountDate.replace("-", "/");
        // From here on the account date uses slashes; the schedule queries compare paydate against
        // it, and the AccDate and SendDate parameters carry it.
        String sAccountDate1 = sAccDate;
        String sPayDate = "";
        //获得合同表数据
        balance.SetLoanBalance(sPutOutNo, conn);
        // Earliest pay date of an unsettled term (payoffflag '0') on or before the account date;
        // term 999 is left out here and in every schedule query below.
        String sql1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0'  and ls.sterm<>999 and ls.paydate<=? ";
        PreparedStatement ps1 = null;
        ps1 = conn.prepareStatement(sql1);
        ps1.setString(1, sPutOutNo);
        ps1.setString(2, sAccDate);
        ResultSet rs1 = ps1.executeQuery();
        if (rs1.next()) {
            sPayDate = DataConvert.toString(rs1.getString("PayDate"));
        }
        rs1.close();
        ps1.close();
        // With no such term, the loan's last interest date from LoanBalance becomes the start of
        // the overdue count.
        if ("".equals(sPayDate)) {//没有未结清的收息日时取贷款最晚收息日
            sPayDate = balance.getLastInteDate();
        }
        //计算欠息天数
        int iDays = DateTools.getDays(sPayDate, sAccDate);
        GetLedgerDetailList gldl = new GetLedgerDetailList();
        gldl.getNotCalInte(balance.getBankCodeNo(), conn);
        // iDays counts from sPayDate to the account date, and the relative date is sPayDate moved
        // 80 days ahead, so iDays is 80 exactly when the relative date equals the account date.
        String sRelativeDate = DateTools.getRelativeDate(sPayDate, "D", 80);

        //获取相对日后第一期还款计划表数据
        PreparedStatement ps3 = null;
        ResultSet rs3 = null;
        // Reads the term numbered one past the highest term due before the relative date: with
        // terms 1 to 3 due before it, term 4 is read. If no term precedes the relative date,
        // max(sterm) is null, no row matches and the three amounts stay 0.
        String sql3 = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=?  and sterm<>999  and paydate<?) and putoutno=?";
        ps3 = conn.prepareStatement(sql3);
        ps3.setString(1, sPutOutNo);
        ps3.setString(2, sRelativeDate);
        ps3.setString(3, sPutOutNo);
        rs3 = ps3.executeQuery();
        // sTerm and iAheadNum are never changed, so STerm and AheadNum are always sent as 0.
        int sTerm = 0;//期数
        int iAheadNum = 0;//提前还款期数
        double dPayMonyInteAmt = 0d;
        double dPayInte = 0d;//应收利息
        double dPayInteConFee = 0d;//应收咨询费
        double dPayDeferFeeAmt = 0d;//应收递延费
        double dPayCorp = 0d;//应收本金
        String sPayDate1 = "";
        String sPayDate0 = "";//相对日前最后一个收息日
        String sDeferredValueResiDateTemp = "";
        if (rs3.next()) {
            dPayMonyInteAmt = rs3.getDouble("feedeferredvalue");//递延费
            dPayInte = rs3.getDouble("feeinte");
            dPayCorp = rs3.getDouble("FeeCorp");
            sDeferredValueResiDateTemp = rs3.getString("paydate");
        }
        rs3.close();
        ps3.close();
        //相对日即为收息日且欠息满80天时不再收取本期费用
        if (sDeferredValueResiDateTemp.equals(sRelativeDate) && iDays == 80) {
            // Only when the selected term falls due on the relative date and exactly 80 days are
            // overdue are its deferred fee, interest and principal dropped, so each enters the
            // sums below as 0.
            dPayMonyInteAmt = 0d;
            dPayInte = 0d;
            dPayCorp = 0d;
        }
        //获取相对日前最后一期的收息日及剩余咨询费
        PreparedStatement ps4 = null;
        ResultSet rs4 = null;
        // This query uses <= where the previous one used <, so a term due exactly on the relative
        // date is picked by both. Its pay date becomes PayDate and its remaining consulting fee
        // becomes ConFeeInte.
        String sql4 = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and sterm<>999  and paydate<=?) and putoutno=?";
        ps4 = conn.prepareStatement(sql4);
        ps4.setString(1, sPutOutNo);
        ps4.setString(2, sRelativeDate);
        ps4.setString(3, sPutOutNo);
        rs4 = ps4.executeQuery();
        if (rs4.next()) {
            sPayDate0 = rs4.getString("paydate");
            dPayInteConFee = rs4.getDouble("confeeremain");
        }
        rs4.close();
        ps4.close();

        double dBBIICSum = 0.00;//回购总金额
        double sumBuyCorpSum = 0.00;
        PreparedStatement bbi1 = null;
        ResultSet bbi = null;
        // The buy-back total is the sum of the four buy amounts for sBBI_ID. It is sent as both
        // PayDaiAmt and PayAmt, and stays 0 when no record is found.
        String sql = "select (Buy_Corp_Sum+Buy_Inte_Sum+Buy_Bank_Inte_Fine+Buy_Bank_Corp_Fine) as TolAMT  from Buy_Back_Info  WHERE BBI_ID=?";
        bbi1 = conn.prepareStatement(sql);
        bbi1.setString(1, sBBI_ID);
        bbi = bbi1.executeQuery();
        if (bbi.next()) {
            dBBIICSum = bbi.getDouble("TolAMT");
        }
        bbi.close();
        bbi1.close();
        double sumBbmActualPayCorpSum = 0.00;
        //相对日前各期未还本金合计
        PreparedStatement RCODetail = null;
        ResultSet rsRCODetail = null;
        // Unpaid principal (due minus actually paid), summed over every term due strictly before
        // the relative date; it is later subtracted from the ledger principal.
        String sqlRCODetail = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and  sterm<>999  and putoutno=?";
        RCODetail = conn.prepareStatement(sqlRCODetail);
        RCODetail.setString(1, sRelativeDate);
        RCODetail.setString(2, sPutOutNo);
        rsRCODetail = RCODetail.executeQuery();
        if (rsRCODetail.next()) {
            sumBbmActualPayCorpSum = rsRCODetail.getDouble("corp");
        }
        rsRCODetail.close();
        RCODetail.close();

        //放款表流水号
        String sSRLNumber = sBILLNo;

        //拼接序列号,以便撤销
        String sSerialNo = sTransNo + sSRLNumber;//交易流水号+放款流水号

        //设置输入参数
        parameter = SetInputPara(parameter, "TransNo", sTransNo);
        parameter = SetInputPara(parameter, "BillNo", sSRLNumber);
        parameter = SetInputPara(parameter, "SerialNo", sSerialNo);
        parameter = SetInputPara(parameter, "AccDate", sAccountDate1);
        parameter = SetInputPara(parameter, "DeductType", "S");
        parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo);
        parameter = SetInputPara(parameter, "STerm", sTerm);
        parameter = SetInputPara(parameter, "AheadNum", iAheadNum);
        parameter = SetInputPara(parameter, "BillType", "08");
        // PayDate is the sql4 pay date (last term on or before the relative date), not the
        // earliest unsettled date sPayDate.
        parameter = SetInputPara(parameter, "PayDate", sPayDate0);
        // SendDate joins the slash account date with characters 11 to 18 of the
        // StringFunction.getTodayNow() string.
        parameter = SetInputPara(parameter, "SendDate", sAccountDate1 + " " + StringFunction.getTodayNow().substring(11, 19));
        parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
        parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
        parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
        parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
        parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
        parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
        parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
        parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
        parameter = SetInputPara(parameter, "MonyInte", NumberTools.round(dPayMonyInteAmt, 2));
        //应收利息
        parameter = SetInputPara(parameter, "PayMonyInte", NumberTools.round(dPayInte, 2));
        //应收咨询费
        parameter = SetInputPara(parameter, "ConFeeInte", NumberTools.round(dPayInteConFee, 2));
        //按总账余额取递延费及代偿本金
        HashMap BuyInfoTemp = LedgerGeneral.getBalance(balance.getPutOutNo(), conn);
        // The map holds the loan's general-ledger balances keyed by account code. When it is
        // non-empty both codes must be present, because each value is cast straight to double.
        if (BuyInfoTemp.size() > 0) {
            dPayDeferFeeAmt = NumberTools.toDouble((double) BuyInfoTemp.get("240101002"));
            dPayCorpAmt = NumberTools.toDouble((double) BuyInfoTemp.get("112201009"));
        }
        // Deferred fee still to be recognised is the ledger total minus this term's amount, e.g.
        // 300.00 - 50.00 = 250.00; if the term was dropped above, the whole total is sent.
        parameter = SetInputPara(parameter, "PayDeferFee", NumberTools.round(dPayDeferFeeAmt - dPayMonyInteAmt, 2));//总的计提-本期计提
        //应收代偿金额
        parameter = SetInputPara(parameter, "PayDaiAmt", NumberTools.round(dBBIICSum, 2));
        parameter = SetInputPara(parameter, "PayAmt", NumberTools.round(dBBIICSum, 2));

        //代偿本金扣除相对日前未还本金及本期本金
        dPayCorpAmt = NumberTools.round(dPayCorpAmt - sumBbmActualPayCorpSum - dPayCorp, 2);
        // Example: ledger principal 10000.00, unpaid principal before the relative date 2000.00
        // and term principal 1000.00 give PayCorpAmt 7000.00.
        parameter = SetInputPara(parameter, "PayCorpAmt", dPayCorpAmt);

        /*调用试算*/
        new CalcAheadPay().CalcBackBill(parameter, bill);

        /*调用处理*/
        //注册并设置调用服务器
        this.LedgerDeal(accountDetail, account, parameter, this.register("LoanBalance", balance).register("BackBill", bill));
        //更新
        accountDetail.executeBatch();
        // The batches are flushed only after CalcBackBill has filled bill and LedgerDeal has
        // queued the entries, and before the objects are closed.
        account.executeBatch();
        bill.executeBatch();
        //手动关闭各个流
        balance.close();
        accountDetail.close();
        account.close();
        bill.close();
    }


}

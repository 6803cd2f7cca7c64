package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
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

/**
 * Batch repayment handlers. Each one opens batched writers, builds one bill per selected schedule
 * row, posts the ledger, flushes and commits in chunks of 500, and rolls back only the uncommitted
 * work on failure.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl {

    public void BatchPayAccSZ(String transno, String putOutNo, HashMap<String, String> inputPara, String transcode, Connection conn) throws Exception {

        String sterm = DataConvert.toString(inputPara.get("Sterm"));
        String TranSchannel = DataConvert.toString(inputPara.get("TranSchannel"));
        String bizdate = DataConvert.toString(inputPara.get("ACCDATE"));
        String paydate = DateTools.getStringDate(bizdate);
        //初始化结果流水号
        int maxno = NumberTools.getMaxNo("Back_Bill", "BillNo", paydate, 8, conn);
        HashMap para;
        int countrow = 0;
        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        billbean.OpenInsertBackBill(conn);
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        ledgerdetail.OpenInsertLedgerDetail(conn);
        ledgergeneral.OpenUpAndInLedgerGeneral(conn);
        // Runs once per selected row to load that loan's balance into the shared LoanBalance
        // object before the bill is built.
        PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        // Only schedule rows for the given term and loan are selected, and only while the loan's
        // status is '0' or '1', commonflag is null and Transmodle is '3' or '4'.
        PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

        ps2.setString(1, sterm);
        ps2.setString(2, putOutNo);
        ResultSet rs = ps2.executeQuery();
        try {
            while (rs.next()) {
                //给BackBill主键赋值
                String putoutno = rs.getString("PutOutNo");
                ps.setString(1, putoutno);
                ResultSet balrs = ps.executeQuery();
                if (balrs.next()) {
                    balance.SetLoanBalance(balrs);
                }
                balrs.close();

                maxno++;
                // billno is paydate followed by maxno left-padded to 8 digits; for example, maxno
                // 42 gives paydate + "00000042".
                String billno = paydate + NumberTools.lPad(maxno, 8, '0');
                // serialno is transno followed by billno, so it is unique as long as billno is
                // unique under that transno.
                String serialno = transno + billno;
                para = new HashMap<String, AttributeField>();
                para = SetInputPara(para, "BillNo", billno);
                para = SetInputPara(para, "SerialNo", serialno);
                para = SetInputPara(para, "LoanTerm", balance.getLoanTerm());
                para = SetInputPara(para, "BusinessType", balance.getBusinessType());
                para = SetInputPara(para, "OrgID", balance.getOrgID());
                para = SetInputPara(para, "GracePeriod", balance.getGracePeriod());
                para = SetInputPara(para, "TransNo", transno);
                para = SetInputPara(para, "BillType", "11");
                para = SetInputPara(para, "AccDate", bizdate);
                para = SetInputPara(para, "DeductType", "B");
                para = SetInputPara(para, "PutOutNo", putoutno);
                para = SetInputPara(para, "STerm", rs.getInt("STerm"));
                para = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
                para = SetInputPara(para, "PayDate", rs.getString("PayDate"));
                para = SetInputPara(para, "Currency", balance.getCurrency());
                para = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                para = SetInputPara(para, "CustomerType", balance.getCustomerType());
                // SendDate is the wall-clock time when the row is built, separate from AccDate,
                // which is the business date from the input.
                para = SetInputPara(para, "SendDate", StringFunction.getTodayNow());
                //偿付的逾期本金
                para = SetInputPara(para, "dcPayCorp", rs.getDouble("dcPayCorp"));
                //对应本金实际发生数
                para = SetInputPara(para, "dcActualCorp", rs.getDouble("dcActualCorp"));
                //偿付的逾期利息
                para = SetInputPara(para, "dcPayInte", rs.getDouble("dcPayInte"));
                //对应利息实际发生数
                para = SetInputPara(para, "dcActualInte", rs.getDouble("dcActualInte"));
                //偿付本金内罚
                para = SetInputPara(para, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
                //对应内罚实际发生数
                para = SetInputPara(para, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
                //挂账外罚
                para = SetInputPara(para, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
                //对应外罚实际发生
                para = SetInputPara(para, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
                //挂账时点
                para = SetInputPara(para, "dcPayDate", rs.getString("dcPayDate"));
                //挂账状态
                para = SetInputPara(para, "dcStatus", rs.getString("dcStatus"));
                para = SetInputPara(para, "TranSchannel", TranSchannel);
                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();
                calcloanpay.CalcBackBill(para, billbean);
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));
                billbean.InsertBackBill();
                loanbackstatus.UpdateSql();
                balance.UpdateLoanBalance();
                countrow++;
                // Flushes every open batch and commits every 500 rows. The flush order is bill,
                // schedule status, balance, ledger detail, then ledger general, and it is the same
                // at the final flush after the loop.
                if (countrow >= 500) {
                    countrow = 0;
                    billbean.executeBatch();
                    loanbackstatus.executeBatch();
                    balance.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                }
            }
            billbean.executeBatch();
            loanbackstatus.executeBatch();
            balance.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
            ps2.close();
        } catch (Exception e) {
            // This undoes only the work since the last commit. Any 500-row chunks already
            // committed stay in place, so a rerun meets rows that were already written.
            conn.rollback();
            throw e;
        }
    }

    /**
     * Same flow as BatchPayAccSZ, but with bill type "04" and an extra PayCorpInte input, and
     * ledger general is opened with OpenUpdateLedgerGeneral rather than OpenUpAndInLedgerGeneral.
     */
    public void IRRBatchPayAccSZ(String transno, String putOutNo, HashMap<String, String> inputPara, String transcode, Connection conn) throws Exception {
        String sterm = DataConvert.toString(inputPara.get("Sterm"));
        String TranSchannel
                = DataConvert.toString(inputPara.get("TranSchannel"));
        //取参数——交易日期
        String bizdate
                = DataConvert.toString(inputPara.get("ACCDATE"));

        String paydate = DateTools.getStringDate(bizdate);
        //初始化结果流水号
        int maxno
                = NumberTools.getMaxNo("Back_Bill", "BillNo", paydate, 8, conn);
        HashMap para;
        int countrow = 0;
        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        //贷款台账对象
        LoanBalance balance = new LoanBalance();
        //打开批量入还款单表
        billbean.OpenInsertBackBill(conn);
        //打开还款计划还款状态
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        //打开明细账表
        ledgerdetail.OpenInsertLedgerDetail(conn);
        //打开总帐表
        ledgergeneral.OpenUpdateLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        PreparedStatement ps2 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");

        ps2.setString(1, sterm);
        ps2.setString(2, putOutNo);
        ResultSet rs = ps2.executeQuery();
        try {
            while (rs.next()) {
                //给BackBill主键赋值
                String putoutno
                        = rs.getString("PutOutNo");
                ps.setString(1, putoutno);
                ResultSet balrs = ps.executeQuery();
                if (balrs.next()) {
                    balance.SetLoanBalance(balrs);
                }

                balrs.close();

                maxno++;

                String billno = paydate + NumberTools.lPad(maxno, 8, '0');
                String serialno = transno + billno;

                para
                        = new HashMap<String, AttributeField>();
                para
                        = SetInputPara(para, "BillNo", billno);
                para
                        = SetInputPara(para, "SerialNo", serialno);

                para
                        = SetInputPara(para, "LoanTerm", balance.getLoanTerm());

                para
                        = SetInputPara(para, "BusinessType", balance.getBusinessType());

                para
                        = SetInputPara(para, "OrgID", balance.getOrgID());

                para
                        = SetInputPara(para, "GracePeriod", balance.getGracePeriod());

                para
                        = SetInputPara(para, "TransNo", transno);

                para
                        = SetInputPara(para, "BillType", "04");

                para
                        = SetInputPara(para, "AccDate", bizdate);

                para
                        = SetInputPara(para, "DeductType", "B");

                para
                        = SetInputPara(para, "PutOutNo", putoutno);
                //期次
                para
                        = SetInputPara(para, "STerm", rs.getInt("STerm"));
                //提前还款期次
                para
                        = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
                //还款日期
                para
                        = SetInputPara(para, "PayDate", rs.getString("PayDate"));
                //币种
                para
                        = SetInputPara(para, "Currency", balance.getCurrency());
                //银行内码
                para
                        = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                //客户类型
                para
                        = SetInputPara(para, "CustomerType", balance.getCustomerType());

                //发送时间
                para
                        = SetInputPara(para, "SendDate", StringFunction.getTodayNow());

                //偿付的逾期本金
                para
                        = SetInputPara(para, "dcPayCorp", rs.getDouble("dcPayCorp"));
                //对应本金实际发生数
                para
                        = SetInputPara(para, "dcActualCorp", rs.getDouble("dcActualCorp"));
                //偿付的逾期利息
                para
                        = SetInputPara(para, "dcPayInte", rs.getDouble("dcPayInte"));
                //对应利息实际发生数
                para
                        = SetInputPara(para, "dcActualInte", rs.getDouble("dcActualInte"));
                //偿付本金内罚
                para
                        = SetInputPara(para, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
                //对应内罚实际发生数
                para
                        = SetInputPara(para, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
                //挂账外罚
                para
                        = SetInputPara(para, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
                //对应外罚实际发生
                para
                        = SetInputPara(para, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
                //挂账时点
                para
                        = SetInputPara(para, "dcPayDate", rs.getString("dcPayDate"));
                //挂账状态
                para
                        = SetInputPara(para, "dcStatus", rs.getString("dcStatus"));

                para
                        = SetInputPara(para, "TranSchannel", TranSchannel);
                //偿付的本息合计金额
                para
                        = SetInputPara(para, "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));

                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();

                calcloanpay.CalcBackBill(para, billbean);
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));

                billbean.InsertBackBill();

                countrow++;
                if (countrow >= 500) {
                    countrow = 0;
                    billbean.executeBatch();
                    loanbackstatus.executeBatch();
                    balance.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                }
            }
            billbean.executeBatch();
            loanbackstatus.executeBatch();
            balance.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
            ps2.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Builds a type "02" bill for every schedule row due on the day after date that is not paid
     * off. Rows that already have a type "02" bill with status '1' for the same loan and term are
     * skipped.
     */
    public void BatchPayAvgLF(String transno, String date, Connection conn) throws Exception {

        String bizdate = date;                                                   //取参数——业务日期
        String paydate = DateTools.getStringDate(date);
        // planterm is one day after the business date. It is used both as the due date to select
        // and as PayDate on each bill.
        String planterm = DateTools.getRelativeDate(date, "D", 1);
        HashMap para;

        LedgerDetail ledgerdetail = new LedgerDetail();
        LedgerGeneral ledgergeneral = new LedgerGeneral();
        BackBill billbean = new BackBill();
        LoanBackStatus loanbackstatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        billbean.OpenInsertBackBill(conn);
        loanbackstatus.OpenUpdateSql(conn);
        //更新贷款台账
        balance.OpenUpdateLoanBalance(conn);
        ledgerdetail.OpenInsertLedgerDetail(conn);
        ledgergeneral.OpenUpAndInLedgerGeneral(conn);
        // Finds the earliest unpaid due date on or before planterm for one loan. interval below is
        // the span from that date to planterm, so a loan with an older unpaid term gets a larger
        // interval.
        String sql2_1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        // The NOT EXISTS clause keeps reruns from adding a second type "02" bill once one with
        // status '1' exists for that loan and term.
        PreparedStatement ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
        ps.setString(1, planterm);
        ResultSet rs = ps.executeQuery();
        PreparedStatement ps2;
        int countNotPayOff = 0;
        GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
        try {
            while (rs.next()) {
                countNotPayOff++;
                String paydate2 = "";
                // This is prepared and closed once per row because it runs inside the loop.
                ps2 = conn.prepareStatement(sql2_1);
                ps2.setString(1, rs.getString("putoutno"));
                ps2.setString(2, planterm);
                ResultSet rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    paydate2 = DataConvert.toString(rs2.getString("PayDate"));
                }
                rs2.close();
                ps2.close();
                if (paydate2 == "") {
                    paydate2 = planterm;
                }
                int interval = DateTools.getDays(paydate2, planterm);
                // The balance is loaded by loan number through LoanBalance itself, not from the
                // columns of this result set.
                balance.SetLoanBalance(rs.getString("putoutno"), conn);
                String putoutno = rs.getString("putoutno");
                rs.getString("bankcodeno");
                rs.getString("businesstype");
                rs.getString("orgid");

                int sTerm = rs.getInt("sterm");
                int aheadnum = rs.getInt("aheadnum");
                rs.getDouble("cashflow");
                double confDefeInte = rs.getDouble("feedeferredvalue");
                double dcFeeInte = rs.getDouble("feeinte");
                double dcConfeInte = rs.getDouble("confee");
                double dcTotalInte = rs.getDouble("payinte");
                double payOverdueCorp = rs.getDouble("payoverduecorp");

                para = new HashMap<String, AttributeField>();
                para = SetInputPara(para, "LoanTerm", balance.getLoanTerm());
                para = SetInputPara(para, "BusinessType", balance.getBusinessType());
                para = SetInputPara(para, "OrgID", balance.getOrgID());
                para = SetInputPara(para, "GracePeriod", balance.getGracePeriod());
                para = SetInputPara(para, "TransNo", transno);
                para = SetInputPara(para, "BillType", "02");
                para = SetInputPara(para, "AccDate", bizdate);
                para = SetInputPara(para, "DeductType", "B");

                para = SetInputPara(para, "PutOutNo", putoutno);
                //期次
                para = SetInputPara(para, "STerm", sTerm);
                //提前还款期次
                para = SetInputPara(para, "AheadNum", aheadnum);
                //还款日期
                para = SetInputPara(para, "PayDate", planterm);
                //币种
                para = SetInputPara(para, "Currency", balance.getCurrency());
                //银行内码
                para = SetInputPara(para, "BankCodeNo", balance.getBankCodeNo());
                //客户类型
                para = SetInputPara(para, "CustomerType", balance.getCustomerType());
                //发送时间
                para = SetInputPara(para, "SendDate", StringFunction.getTodayNow());
                // The fee and deferred amounts are rounded to 2 decimal places before they reach
                // CalcBackBill.
                para = SetInputPara(para, "MonyInte", NumberTools.round(confDefeInte, 2));

                para = SetInputPara(para, "PayMonyInte", NumberTools.round(dcFeeInte, 2));
                para = SetInputPara(para, "ConFeeInte", NumberTools.round(dcConfeInte, 2));
                para = SetInputPara(para, "TopBusinessType", balance.getTopBusinessType());
                // PayCorpInte carries the overdue principal plus interest only when TransModle is
                // '2', '3' or '4'; every other mode posts 0.
                if ("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
                    //偿付的已转逾期本息
                    para = SetInputPara(para, "PayCorpInte", payOverdueCorp + dcTotalInte);
                } else {
                    para = SetInputPara(para, "PayCorpInte", 0);
                }
                //生成批次流水号
                String billno = transno + paydate + balance.getPutOutNo();
                // serialno prefixes transno again, so it begins with transno twice.
                String serialno = transno + billno;
                para = SetInputPara(para, "BillNo", billno);
                para = SetInputPara(para, "SerialNo", serialno);
                //计算本金、利息、费用到BackBill
                CalcLoanPay calcloanpay = new CalcLoanPay();
                calcloanpay.CalcBackBill(para, billbean);
                // CalcBackBill has already run at this point. The zeros below are set after it and
                // before LedgerDeal, so only the ledger posting sees them; moving this block above
                // CalcBackBill would also change what is computed into the bill.
                int notCalInterestDays = getLedgerDetailList.getNotCalInte(balance.getBankCodeNo(), conn);
                // The comparison is strict: an interval equal to notCalInterestDays still keeps
                // the interest and fee amounts.
                if (interval > notCalInterestDays) {
                    // 超过不计息天数时，不再计提利息和费用
                    para = SetInputPara(para, "MonyInte", 0);
                    para = SetInputPara(para, "PayMonyInte", 0);
                    para = SetInputPara(para, "ConFeeInte", 0);
                }
                //记录台账贷款台账信息
                LedgerDeal(ledgerdetail, ledgergeneral, para, register("LoanBalance", balance )
                        .register("BackBill", billbean));
                billbean.InsertBackBill();
                // countNotPayOff is incremented before the row is processed, so this flushes and
                // commits after every 500th row. Only the bill and the two ledger writers are
                // flushed, because this method adds nothing to loanbackstatus or balance.
                if (countNotPayOff % 500 == 0) {
                    billbean.executeBatch();
                    ledgerdetail.executeBatch();
                    ledgergeneral.executeBatch();
                    conn.commit();
                    System.out.println("已处理" + countNotPayOff + "笔");
                }
            }
            billbean.executeBatch();
            ledgerdetail.executeBatch();
            ledgergeneral.executeBatch();
            conn.commit();
            billbean.close();
            loanbackstatus.close();
            balance.close();
            ledgerdetail.close();
            ledgergeneral.close();
            rs.close();
            ps.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }
}

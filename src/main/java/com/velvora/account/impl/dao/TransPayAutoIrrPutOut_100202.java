/*
 * Turns one source record at a time into a map of AttributeField values keyed by field name. The
 * record is a back bill, a Deduct_Data row, a loan period or a GJJ_CTOB record. The map goes to
 * CalcLoanPay, CalcLoanPay2 or CalcAheadPay, which fill the BackBill, LoanBackStatus and
 * LoanBalance writers, and then to the inherited LedgerDeal for the ledger rows. The class has no
 * fields, and each method creates its own writers and map, so calls share state only through the
 * tables and the transaction on conn. Most single-bill handlers finish with
 * UpdateLedgerGeneral.HandLedgerGeneral, and check and checkBalance decide, before anything is
 * queued, whether a handler throws.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Posts loan put-out, repayment, prepayment, payoff and fee transactions. Each handler opens its
 * batch writers on the given connection, queues back bill, period, loan and ledger rows, executes
 * the batches and closes the writers. Single-bill handlers leave commit to the caller. Batch jobs
 * commit every 500 items and roll back on error.
 */
public class TransPayAutoIrrPutOut_100202 extends TransProvider implements TransactionImpl {
    /**
     * 交易主函数，实现Impl接口
     */
    @Override
    public void execute(String sTransCode, String putOutNo, String billNo, String accountDate, ASValuePool paramsFromSqlTransRegister, Connection conn) throws Exception {
        // Only the transaction code, putOutNo and accountDate are used. billNo and the register
        // parameters are ignored.
        AutoIrrPutOut(sTransCode, putOutNo, accountDate, conn);
    }

    /**
     * 校验数据，存在满足条件的还款计划时返回false
     */
    public boolean check(String putOutNo, int sterm, int aheadNum, double overdueCorp, double inte, double innerInte, double outInte, double innerInteFine, double outInteFine,
            Connection conn) throws Exception {
        // boolCheck starts as true, so an empty result reports a problem and the caller throws.
        // That covers both a loan whose periods fail a condition and a loan with no period rows at
        // all. Only a matching row turns it to false.
        boolean boolCheck = true;
        // A row matches only if the period is not paid off, every component still owed is at least
        // the amount being applied, and the period is due. Regular periods (AheadNum 0) are due
        // when PayDate is on or before the loan's CalcDayInteDate. Prepayment periods (AheadNum >=
        // 1) are due when AccDate is on or before the system business date. Returns true when no
        // row matches, and callers treat true as an error.
        String sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm=" + sterm + " and AheadNum=" + aheadNum
                + " and PayOverdueCorp-ActualOverdueCorp>=" + overdueCorp + " and PayInte-ActualInte>=" + inte + " and PayInnerInte-ActualInnerInte>=" + innerInte
                + " and PayOutInte-ActualOutInte>=" + outInte + " and PayInnerInteFine-ActualInnerInteFine>=" + innerInteFine + " and PayOutInteFine-ActualOutInteFine>="
                + outInteFine + " and PayOffFlag='0'"
                + " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(putOutNo) + "' ) and aheadnum = 0) or "
                + " (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";

        java.sql.ResultSet rs;
        // SystemConfig.getBusinessDate is read each time the SQL is built, so the prepayment
        // branch of the test follows the business date at the moment check runs. The statement is
        // created and closed inside each call.
        java.sql.Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        // Only the existence of a row is tested and no column is read. One match is enough even
        // when several rows share the loan, term and prepayment number.
        if (rs.next()) {
            boolCheck = false;
        }
        rs.close();
        stmt.close();
        return boolCheck;
    }

    // 核对该期是否已真正结清
    public String checkFinsh(String putOutNo, int sterm, int aheadNum, double overdueCorp, double inte, double innerInte, double outInte, double innerInteFine, double outInteFine,
            double payAmount1, Connection conn) throws Exception {
        // Returns a string flag rather than a boolean. HandirrPayAcc calls it with the bill's
        // Actual* amounts and passes ActualPayAmount1 as the fee figure, so each outstanding
        // component is tested against what that bill received.
        String strFinsh = "1"; // 1未真正结清，0真正结清
        // Returns "0" only when, after subtracting the given amounts, every outstanding component
        // including fee PayAmount1 comes to exactly zero in SQL. Example: PayInte 100, ActualInte
        // 40 and inte 60 give 100-40-60=0. Any component left non-zero, or no matching row, gives
        // "1". The comparison is exact, so amounts must match the stored precision.
        String sql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "' and Sterm=" + sterm + " and AheadNum=" + aheadNum
                + " and PayOverdueCorp-ActualOverdueCorp-" + overdueCorp + "=0 and PayInte-ActualInte-" + inte + "=0" + " and PayInnerInte-ActualInnerInte-" + innerInte
                + "=0 and PayOutInte-ActualOutInte-" + outInte + "=0" + " and PayInnerInteFine-ActualInnerInteFine-" + innerInteFine + "=0" + " and PayOutInteFine-ActualOutInteFine-"
                + outInteFine + "=0 and payamount1-ActualPayAmount1- " + payAmount1 + "=0";

        java.sql.ResultSet rs;
        java.sql.Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        // One matching row is enough. If the loan has more than one row for the same term and
        // prepayment number, any one of them that clears exactly gives "0".
        if (rs.next()) {
            strFinsh = "0";
        }
        rs.close();
        stmt.close();
        return strFinsh;
    }

    // 检查该期是否已有7003交易在科目600101010、600104003上的贷方记账
    public String checkAGVFee(String putOutNo, int sterm, int aheadNum, Connection conn) throws Exception {
        // Returns "0" when a bill for this loan, term and prepayment number already has a 7003
        // ledger credit on these two subjects, and "1" otherwise.
        String sqlTable = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='" + StringEscapeUtils.escapeSql(putOutNo)
                + "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='" + StringEscapeUtils.escapeSql(putOutNo) + "'   and sterm=" + sterm + " and aheadnum= " + aheadNum;
        String strFlag = "1"; // 1 不存在，0 已存在

        java.sql.ResultSet rs;
        java.sql.Statement stmt = conn.createStatement();
        // Debit entries, zero credits and transids not starting with 7003 on these two subjects do
        // not count. The outer query then keeps only bills of this loan with the given term and
        // prepayment number, so a 7003 credit booked under another term is ignored.
        rs = stmt.executeQuery(sqlTable);
        if (rs.next()) {
            strFlag = "0";
        }
        rs.close();
        stmt.close();
        return strFlag;
    }

    /**
     * 校验总账余额，科目余额足够时返回false
     */
    public boolean checkBalance(String putOutNo, String subjectNo, double amount, Connection conn) throws Exception {
        // Returns false when this loan's ledger_general row for the subject has debit plus credit
        // balance of at least amount. It returns true, which callers treat as an error, when the
        // balance is short or the row is missing.
        boolean boolCheck = true;
        // Debit and credit balances are added rather than netted, so the test passes whichever
        // side carries the balance. Example: debit 0 and credit 120 against an amount of 100 gives
        // 120 >= 100, a matching row, and false.
        String sql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(putOutNo) + "'" + " and (debitbalance+creditbalance)>=" + amount
                + " and subjectno='" + StringEscapeUtils.escapeSql(subjectNo) + "'";

        java.sql.ResultSet rs;
        java.sql.Statement stmt = conn.createStatement();
        rs = stmt.executeQuery(sql);
        // A single ledger_general row covering the amount is enough. Duplicate rows for the same
        // loan and subject are not summed together.
        if (rs.next()) {
            boolCheck = false;
        }
        rs.close();
        stmt.close();
        return boolCheck;
    }

    /**
     * @param transactionCode
     *            交易代码
     * @param billNo
     *            还款流水号
     * @param accountDate
     *            提前结清日期
     * @param conn
     *            数据库链接
     * @throws Exception
     */
    public void HandirrPayAcc(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Re-posts a batch bill as a new type 03 bill. Fee and cash-flow amounts come from the
        // source bill and the period's outstanding fees. Nothing happens if the bill is not in
        // status 0.
        double feeamt = 0;
        // feeamt and payFeeCorp both stay 0 if the loanback_status lookup below finds no row. The
        // fee split then runs as if no fee interest or fee principal were outstanding.
        double payFeeCorp = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        // The bill writer is opened for insert because this method adds a new type 03 bill and
        // never updates the source row. Each writer is opened on conn before any Calc or Insert
        // call queues rows on it.
        operBackBill.OpenInsertBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBackStatus.OpenInsertLoanBackStatus(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // The map is created once and reassigned from every SetInputPara result. Every key that
        // CalcBackBill, CalcLoanIRRBackStatus and LedgerDeal read must be in it before those calls
        // run.
        java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
        // All fields are read from this one row. The bill's PayDate, SendDate and AccDate are
        // carried to the new bill, while its Currency column is selected and the loan's currency
        // is used instead.
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // Keys mirror the Back_Bill column names, so each scheduled amount sits next to its
            // received amount under the Pay and Actual prefixes. TranSchannel is the one key
            // spelled differently from its column.
            inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
            inputPara = SetInputPara(inputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
            // 各项罚息作为入参
            inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
            inputPara = SetInputPara(inputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
            inputPara = SetInputPara(inputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "PayMoney", rsBackBill.getDouble("PayMoney"));
            inputPara = SetInputPara(inputPara, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
            inputPara = SetInputPara(inputPara, "dcPayCorp", rsBackBill.getDouble("dcPayCorp"));
            inputPara = SetInputPara(inputPara, "dcActualCorp", rsBackBill.getDouble("dcActualCorp"));
            inputPara = SetInputPara(inputPara, "dcPayInte", rsBackBill.getDouble("dcPayInte"));
            inputPara = SetInputPara(inputPara, "dcActualInte", rsBackBill.getDouble("dcActualInte"));
            inputPara = SetInputPara(inputPara, "dcPayInnerFine", rsBackBill.getDouble("dcPayInnerFine"));
            inputPara = SetInputPara(inputPara, "dcActualInnerFine", rsBackBill.getDouble("dcActualInnerFine"));
            inputPara = SetInputPara(inputPara, "dcPayOutFine", rsBackBill.getDouble("dcPayOutFine"));
            inputPara = SetInputPara(inputPara, "dcActualOutFine", rsBackBill.getDouble("dcActualOutFine"));
            inputPara = SetInputPara(inputPara, "dcPayDate", rsBackBill.getString("dcPayDate"));
            inputPara = SetInputPara(inputPara, "dcStatus", rsBackBill.getString("dcStatus"));
            inputPara = SetInputPara(inputPara, "batchserialno", rsBackBill.getString("batchserialno"));
            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));// 批扣渠道

            // The loan row fixes the bank code used by every branch below and supplies Currency,
            // OrgID and the other loan fields. It must therefore be loaded before any of them is
            // read.
            operLoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), conn);
            // 获得当期的费用欠费金额
            java.sql.PreparedStatement stmtloan_status = conn
                    .prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
            stmtloan_status.setInt(1, rsBackBill.getInt("STerm"));
            stmtloan_status.setString(2, rsBackBill.getString("PutOutNo"));
            stmtloan_status.setInt(3, rsBackBill.getInt("AheadNum"));
            java.sql.ResultSet rsloan_status = stmtloan_status.executeQuery();
            if (rsloan_status.next()) {
                // feeamt is fee interest still owed (feeinte less actualpayfeeinte) and payFeeCorp
                // is fee principal still owed (feecorp less actualfeecorp). Both are read before
                // this method queues any period update, so they reflect the period as it stood
                // before this bill.
                feeamt = rsloan_status.getDouble("feeinte");
                payFeeCorp = rsloan_status.getDouble("feecorp");
                double t = rsloan_status.getDouble("cashflow");
            }
            rsloan_status.close();
            stmtloan_status.close();
            // 实际还款金额小于应还金额时，按实际金额拆分费用
            if (rsBackBill.getDouble("PayAmount1") > rsBackBill.getDouble("ActualpayAmount1")) {
                // payfeeinte is what remains of the fee paid once the outstanding fee interest is
                // covered, and it goes to fee principal. Example: ActualpayAmount1 50 with feeamt
                // 30 books 30 as fee interest and 20 as fee principal.
                double payfeeinte = rsBackBill.getDouble("ActualpayAmount1") - feeamt;
                if (payfeeinte > 0) {
                    if (feeamt > 0) {
                        // The Pay* keys carry the amount rounded to 2 places and the Actual* keys
                        // the unrounded one. Keep the pair consistent when changing either.
                        inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeamt, 2));
                        inputPara = SetInputPara(inputPara, "ActualPayfeeInte", feeamt);
                        inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(payfeeinte, 2));
                        inputPara = SetInputPara(inputPara, "ActualFeeCorp", payfeeinte);
                    } else {
                        // With no fee interest outstanding (feeamt 0 or below), fee interest gets
                        // 0 and fee principal gets ActualpayAmount1 minus feeamt. For feeamt 0
                        // that is the whole payment.
                        inputPara = SetInputPara(inputPara, "PayFeeInte", 0);
                        inputPara = SetInputPara(inputPara, "ActualPayfeeInte", 0);
                        inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(payfeeinte, 2));
                        inputPara = SetInputPara(inputPara, "ActualFeeCorp", payfeeinte);
                    }
                } else {
                    // Reached when the payment does not exceed the outstanding fee interest.
                    // Example: ActualpayAmount1 20 against feeamt 30 gives payfeeinte -10, so all
                    // 20 goes to fee interest, unrounded in both keys, and fee principal is 0.
                    inputPara = SetInputPara(inputPara, "PayFeeInte", rsBackBill.getDouble("ActualpayAmount1"));
                    inputPara = SetInputPara(inputPara, "ActualPayfeeInte", rsBackBill.getDouble("ActualpayAmount1"));
                    inputPara = SetInputPara(inputPara, "PayFeeCorp", 0);
                    inputPara = SetInputPara(inputPara, "ActualFeeCorp", 0);
                }
                // For these three bank codes the cash flow is the sum of the dc actual amounts.
                // For every other bank it is the sum of actual overdue principal and the three
                // interest figures.
                if ("RL20160427000001".equals(operLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(operLoanBalance.getBankCodeNo()) || "RL20160509000001".equals(operLoanBalance.getBankCodeNo())) {
                    inputPara = SetInputPara(inputPara, "PayCashFlow", rsBackBill.getDouble("dcActualCorp") + rsBackBill.getDouble("dcActualInte")
                            + rsBackBill.getDouble("dcActualInnerFine") + rsBackBill.getDouble("dcActualOutFine"));
                } else {
                    inputPara = SetInputPara(inputPara, "PayCashFlow", rsBackBill.getDouble("ActualOverdueCorp") + rsBackBill.getDouble("ActualInte") + rsBackBill.getDouble("ActualInnerInte")
                            + rsBackBill.getDouble("ActualOutInte"));
                }

            } else {
                // A fully paid fee (PayAmount1 not above ActualpayAmount1) takes the period's
                // outstanding fee interest and fee principal, not the amount on the bill. Example:
                // feeamt 30.456 becomes PayFeeInte 30.46, while ActualPayfeeInte keeps 30.456.
                inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeamt, 2));
                inputPara = SetInputPara(inputPara, "ActualPayfeeInte", feeamt);
                inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(payFeeCorp, 2));
                inputPara = SetInputPara(inputPara, "ActualFeeCorp", payFeeCorp);
                if ("RL20160427000001".equals(operLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(operLoanBalance.getBankCodeNo()) || "RL20160509000001".equals(operLoanBalance.getBankCodeNo())) {
                    inputPara = SetInputPara(inputPara, "PayCashFlow", rsBackBill.getDouble("dcActualCorp") + rsBackBill.getDouble("dcActualInte")
                            + rsBackBill.getDouble("dcActualInnerFine") + rsBackBill.getDouble("dcActualOutFine"));
                } else {
                    inputPara = SetInputPara(inputPara, "PayCashFlow", rsBackBill.getDouble("ActualOverdueCorp") + rsBackBill.getDouble("ActualInte") + rsBackBill.getDouble("ActualInnerInte")
                            + rsBackBill.getDouble("ActualOutInte"));
                }
            }
            // The fine amount is the inner plus outer fine actually paid, whatever the bank code.
            double PayFineAmt = 0;
            if ("RL20160509000001".equals(operLoanBalance.getBankCodeNo()) || "RL20160801000001".equals(operLoanBalance.getBankCodeNo())) {
                PayFineAmt = rsBackBill.getDouble("ActualInnerInteFine") + rsBackBill.getDouble("ActualOutInteFine");
                inputPara = SetInputPara(inputPara, "PayFineAmt", PayFineAmt);
            } else {
                PayFineAmt = rsBackBill.getDouble("ActualInnerInteFine") + rsBackBill.getDouble("ActualOutInteFine");
                inputPara = SetInputPara(inputPara, "PayFineAmt", PayFineAmt);
            }

            // SerialNo and BillNo both become the transaction code followed by the source bill
            // number.
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();

            // 管理费的入账
            double manafeecorp = getDoubleInputPara(inputPara, "ActualFeeCorp");
            // The management fee amounts copy the unrounded fee principal and fee interest chosen
            // above.
            inputPara = SetInputPara(inputPara, "ManagerFeeCorp", manafeecorp);
            double manafidfeeInst = getDoubleInputPara(inputPara, "ActualPayfeeInte");
            inputPara = SetInputPara(inputPara, "ManagerFeeInte", manafidfeeInst);
            // Prints the two chosen fee figures to standard output each time a bill is posted.
            System.out.println("##########################=" + getDoubleInputPara(inputPara, "ActualFeeCorp"));
            System.out.println("##########################=" + getDoubleInputPara(inputPara, "ActualPayfeeInte"));

            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", new StringBuilder().append(transactionCode).append(billNo).toString());
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            // AccDate comes from the source bill. The accountDate parameter is used only in the
            // min(paydate) query and its fallback further down.
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "B"); // “S”代表实时扣款，“B”代表批量扣款

            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "AheadNum", rsBackBill.getInt("AheadNum"));
            // The source bill's BillType is selected but not carried over, so the new row is
            // always type 03.
            inputPara = SetInputPara(inputPara, "BillType", "03");
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            // Currency and the other loan fields come from operLoanBalance, so the bill's own
            // Currency column has no effect on the new bill.
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());

            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "MonyInte", 0);
            inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
            inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());

            // The bill's received amounts are passed to checkFinsh as the amounts being applied,
            // and ActualPayAmount1 is passed as the fee figure.
            double overdueCorp = rsBackBill.getDouble("ActualOverdueCorp");
            double inte = rsBackBill.getDouble("ActualInte");
            double innerinte = rsBackBill.getDouble("ActualInnerInte");
            double outinte = rsBackBill.getDouble("ActualOutInte");
            double innerinteFine = rsBackBill.getDouble("ActualInnerInteFine");
            double outteFine = rsBackBill.getDouble("ActualOutInteFine");
            double payAmount1 = rsBackBill.getDouble("ActualPayAmount1");
            // 检查本期是否已真正结清
            String repay_flag = checkFinsh(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), overdueCorp, inte, innerinte, outinte, innerinteFine,
                    outteFine, payAmount1, conn);

            String strconFeeInte = "1";
            double Com1 = 0;
            double Com2 = 0;
            double Com5 = 0;
            // Runs on conn before any batch of this call executes. It sees 7003 credits written
            // earlier on this connection, committed or not, but none from this bill, whose ledger
            // rows are not yet written.
            strconFeeInte = checkAGVFee(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), conn);

            // Filtered by term and loan only. When several AheadNum rows share the term, the first
            // row returned is the one used.
            java.sql.PreparedStatement stmtloan_status3 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
            stmtloan_status3.setInt(1, rsBackBill.getInt("STerm"));
            stmtloan_status3.setString(2, rsBackBill.getString("PutOutNo"));
            java.sql.ResultSet rsloan_status3 = stmtloan_status3.executeQuery();
            if (rsloan_status3.next()) {
                // Com1, Com2 and Com5 take the period's full deferred fee value, fee interest and
                // consult fee. These are not the outstanding parts read into feeamt and payFeeCorp
                // above.
                Com1 = rsloan_status3.getDouble("feedeferredvalue");
                Com2 = rsloan_status3.getDouble("feeinte");
                Com5 = rsloan_status3.getDouble("confee");
            }
            rsloan_status3.close();
            stmtloan_status3.close();

            String paydate = "";
            String sql1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(accountDate) + "' ";
            PreparedStatement psCash1 = conn.prepareStatement(sql1);
            // The earliest unpaid due date up to accountDate falls back to accountDate when none
            // exists.
            psCash1.setString(1, rsBackBill.getString("PutOutNo"));
            ResultSet rsCash1 = psCash1.executeQuery();
            if (rsCash1.next()) {
                paydate = DataConvert.toString(rsCash1.getString("PayDate"));
            }
            rsCash1.close();
            psCash1.close();
            if (paydate == "") {
                paydate = accountDate;
            }

            // Monthly fee, fee interest and consult fee are posted only when checkAGVFee finds no
            // earlier 7003 credit for this term. For bank codes outside these lists, or when such
            // a posting exists, they stay at the 0 set earlier.
            if ("1".equals(strconFeeInte)) {
                if (operLoanBalance.getBankCodeNo().equals("RL20160427000001") || operLoanBalance.getBankCodeNo().equals("RL20160509000001") || operLoanBalance.getBankCodeNo().equals("RL20160801000001")
                        || operLoanBalance.getBankCodeNo().equals("RL20160418000001") || operLoanBalance.getBankCodeNo().equals("RL20141128000002") || operLoanBalance.getBankCodeNo().equals("RL20150105000002")
                        || operLoanBalance.getBankCodeNo().equals("RL20160413000004") || operLoanBalance.getBankCodeNo().equals("RL20150331000005") || operLoanBalance.getBankCodeNo().equals("RL20160602000001")
                        || operLoanBalance.getBankCodeNo().equals("RL20151021000002") || operLoanBalance.getBankCodeNo().equals("RL20151127000001")) {
                    // All three bank-code groups set identical rounded values, so which group a
                    // code falls in does not change the amounts. Example: Com1 12.345 becomes
                    // MonyInte 12.35 in every group.
                    inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(Com1, 2));
                    inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(Com2, 2));
                    inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(Com5, 2));
                } else if (operLoanBalance.getBankCodeNo().equals("RL20150629000003") || operLoanBalance.getBankCodeNo().equals("RL20151110000001") || operLoanBalance.getBankCodeNo().equals("RL20151214000001")) {
                    inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(Com1, 2));
                    inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(Com2, 2));
                    inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(Com5, 2));
                } else if (operLoanBalance.getBankCodeNo().equals("RL20151210000001")) {
                    inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(Com1, 2));
                    inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(Com2, 2));
                    inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(Com5, 2));
                }
            }

            // CalcBackBill reads the finished map and fills operBackBill. Every key it needs,
            // including the fee and cash-flow values chosen above, is set by this point.
            CalcLoanPay operCalcLoanPay = new CalcLoanPay();
            operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
            // Set after CalcBackBill, so the batch serial number from the source bill replaces
            // whatever CalcBackBill put there.
            operBackBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno")); // 批量流水号
            // The IRR variant of the period calculation is used here, where HandPayAcc calls
            // CalcLoanBackStatus. It fills operLoanBackStatus from the same map the bill was built
            // from.
            operCalcLoanPay.CalcLoanIRRBackStatus(inputPara, operLoanBackStatus);
            operLoanBackStatus.UpdateSql();
            operBackBill.InsertBackBill();
            operLoanBalance.UpdateLoanBalance();

            // The loan and the new bill are registered under "LoanBalance" and "BackBill" in one
            // chained call. LedgerDeal receives the same map the calculators used, including the
            // fee keys set above.
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

            // Nothing is committed here. The caller owns the transaction, so these rows and the
            // ledger entries become permanent or are rolled back together with the caller's other
            // work.
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            operBackBill.executeBatch();
            // A fresh UpdateLedgerGeneral is used per call, so nothing is shared between bills.
            UpdateLedgerGeneral update = new UpdateLedgerGeneral();
            // Called only after every batch has been executed, so the statements it issues on this
            // connection come after those writes.
            update.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        // Writers close whether or not the bill was found. A missing or already posted bill
        // therefore leaves nothing queued and raises no error.
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * @param transactionCode
     *            交易代码
     * @param billNo
     *            还款流水号
     * @param accountDate
     *            提前结清日期
     * @param conn
     *            数据库链接
     * @throws Exception
     */
    public void HandPayAcc(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a real-time repayment by updating the status 0 bill in place. Throws when check
        // finds no period that can take the amounts.
        String serialNo = "";
        // The map is filled only after check passes. A failed check throws before any key is set
        // or any row is queued.
        java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        java.sql.PreparedStatement stmtBackBill;
        java.sql.ResultSet rsBackBill;

        // Opened for update because this handler rewrites the source bill itself. BillNo in the
        // map stays the caller's billNo, so the bill keeps its number.
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBackStatus.OpenInsertLoanBackStatus(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        stmtBackBill = conn
                .prepareStatement(
                        "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");

        stmtBackBill.setString(1, billNo);
        // Only a bill still in status 0 is read. A bill in any other status means the method only
        // opens and closes its writers.
        rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // check returns true when no unpaid, due period can absorb these amounts, which the
            // message treats as a likely duplicate.
            if (check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), rsBackBill.getDouble("ActualOverdueCorp"),
                    rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), rsBackBill.getDouble("ActualInnerInteFine"),
                    rsBackBill.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            } else {
                serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
                inputPara = SetInputPara(inputPara, "BillNo", billNo);
                inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
                inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
                inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款

                inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
                inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
                inputPara = SetInputPara(inputPara, "AheadNum", rsBackBill.getInt("AheadNum"));

                // BillType is copied from the source bill, unlike HandirrPayAcc, which forces type
                // 03.
                inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
                inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
                inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
                // The loan is loaded between the bill fields and the loan fields because Currency,
                // OrgID and the rest are read from it right after.
                operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());

                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
                inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());

                inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
                inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
                inputPara = SetInputPara(inputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
                inputPara = SetInputPara(inputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
                inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
                inputPara = SetInputPara(inputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
                inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
                inputPara = SetInputPara(inputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
                // 各项罚息作为入参
                inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
                inputPara = SetInputPara(inputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
                inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
                inputPara = SetInputPara(inputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
                inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
                inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
                inputPara = SetInputPara(inputPara, "PayMoney", rsBackBill.getDouble("PayMoney"));
                inputPara = SetInputPara(inputPara, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));

                inputPara = SetInputPara(inputPara, "dcPayCorp", rsBackBill.getDouble("dcPayCorp"));
                inputPara = SetInputPara(inputPara, "dcActualCorp", rsBackBill.getDouble("dcActualCorp"));
                inputPara = SetInputPara(inputPara, "dcPayInte", rsBackBill.getDouble("dcPayInte"));
                inputPara = SetInputPara(inputPara, "dcActualInte", rsBackBill.getDouble("dcActualInte"));
                inputPara = SetInputPara(inputPara, "dcPayInnerFine", rsBackBill.getDouble("dcPayInnerFine"));
                inputPara = SetInputPara(inputPara, "dcActualInnerFine", rsBackBill.getDouble("dcActualInnerFine"));
                inputPara = SetInputPara(inputPara, "dcPayOutFine", rsBackBill.getDouble("dcPayOutFine"));
                inputPara = SetInputPara(inputPara, "dcActualOutFine", rsBackBill.getDouble("dcActualOutFine"));
                inputPara = SetInputPara(inputPara, "dcPayDate", rsBackBill.getString("dcPayDate"));
                inputPara = SetInputPara(inputPara, "dcStatus", rsBackBill.getString("dcStatus"));

                inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
                inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));// 批扣渠道
                // Only for 2701, PaySum is the total overdue principal plus interest over all type
                // 11 bills of the loan. nvl makes it 0 when there are none.
                if (transactionCode.equals("2701")) {
                    java.sql.PreparedStatement stmtSum = conn
                            .prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
                    // The loan number comes from operLoanBalance, which SetLoanBalance filled from
                    // the bill, so the sum covers the bill's own loan.
                    stmtSum.setString(1, operLoanBalance.getPutOutNo());
                    java.sql.ResultSet rsSum = stmtSum.executeQuery();
                    double paySum = 0;
                    if (rsSum.next()) {
                        paySum = rsSum.getDouble("paySum");
                    }
                    rsSum.close();
                    // PaySum is set only for 2701. For every other transaction code the key is
                    // absent from the map.
                    inputPara = SetInputPara(inputPara, "PaySum", paySum);
                }
                CalcLoanPay operCalcLoanPay = new CalcLoanPay();
                // CalcBackBill and CalcLoanBackStatus both read the same map. The bill is filled
                // first and then the period.
                operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
                operCalcLoanPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
                operLoanBackStatus.UpdateSql();
                // The period updates are executed before CalcLoanBalanceLoanStatus, which is given
                // the connection. Any read it makes therefore sees the updated periods.
                operLoanBackStatus.executeBatch();
                // Fills operLoanBalance before UpdateLoanBalance queues it and LedgerDeal receives
                // it, so both see the recalculated loan.
                operCalcLoanPay.CalcLoanBalanceLoanStatus(inputPara, operLoanBalance, conn);
                operBackBill.UpdateBackBill();
                operLoanBalance.UpdateLoanBalance();

                LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

                // operLoanBackStatus is left out of this list because its batch already ran before
                // the loan calculation.
                operBackBill.executeBatch();
                operLoanBalance.executeBatch();
                operLedgerDetail.executeBatch();
                operLedgerGeneral.executeBatch();
                // 冲销冲减实际还款
                if (transactionCode.equals("2401") || transactionCode.equals("2001")) {
                    // For codes 2401 and 2001, CalcLoanPay2 gets the same map and conn after all
                    // the batches above have run. It therefore works against this payment's
                    // executed period, bill and ledger rows.
                    CalcLoanPay2 operCalcLoanPay2 = new CalcLoanPay2();
                    operCalcLoanPay2.LoanBackStatus(inputPara, conn);
                }
                // HandLedgerGeneral runs last for the loan, after CalcLoanPay2 where that applies.
                UpdateLedgerGeneral update = new UpdateLedgerGeneral();
                update.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
            }
        }
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (null != rsBackBill) {
            rsBackBill.close();
        }
        if (null != stmtBackBill) {
            stmtBackBill.close();
        }
    }

    /**
     * @param transactionCode
     *            交易代码
     * @param bcsNo
     *            出账流水号
     * @param putOutNo
     *            借据号
     * @param accountDate
     *            结清日期
     * @param conn
     *            数据库链接
     * @throws Exception
     */
    public void AutoPayOff(String transactionCode, String bcsNo, String putOutNo, String accountDate, Connection conn) throws Exception {
        // Settles a loan early. Fees are prorated to the settlement date, business_putout's fee
        // columns are updated, and a type 08 bill with its ledger entries is inserted. Period rows
        // are not updated here.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        operBackBill.OpenInsertBackBill(conn);
        java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
        // 取最后扣款日
        String occurdate = "";
        // Date1 is captured before accountDate can be reassigned below.
        String Date1 = accountDate;
        // Finds the latest occurdate among this loan's ledger entries whose transid is exactly
        // 700101. Date3 below is the day after it.
        java.sql.PreparedStatement stfuth1 = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        stfuth1.setString(1, putOutNo);
        java.sql.ResultSet rsth1 = stfuth1.executeQuery();
        if (rsth1.next()) {
            occurdate = rsth1.getString("occurdate");
        }
        rsth1.close();
        stfuth1.close();

        // The day after the last deduction posted with transid 700101.
        String Date3 = DateTools.getRelativeDate(occurdate, "D", 1);

        // 最早未结清的应还日
        String paydate = "";
        // Same earliest-unpaid-due-date lookup as in HandirrPayAcc, bounded by the caller's
        // accountDate because it runs before any reassignment.
        String sql1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(accountDate) + "' ";
        PreparedStatement psCash1 = conn.prepareStatement(sql1);
        psCash1.setString(1, putOutNo);
        ResultSet rsCash1 = psCash1.executeQuery();
        if (rsCash1.next()) {
            paydate = DataConvert.toString(rsCash1.getString("PayDate"));
        }
        rsCash1.close();
        psCash1.close();
        if (paydate == "") {
            paydate = accountDate;
        }
        // Days from the earliest unpaid due date on or before accountDate to accountDate. When no
        // such period exists, the count starts from accountDate itself.
        int cDays = DateTools.getDays(paydate, accountDate);
        // Loaded before the threshold test because getNotCalInte is looked up by the loan's bank
        // code. The loan fields also fill the map later.
        operLoanBalance.SetLoanBalance(putOutNo, conn);
        // 超出不计息天数时，按最后扣款日的次日计算
        if (cDays > new GetLedgerDetailList().getNotCalInte(operLoanBalance.getBankCodeNo(), conn)) {
            // When more days have passed since the earliest unpaid due date than the bank's
            // no-interest threshold, accountDate is moved to the day after the last deduction.
            // Every query and proration below uses the moved date. AccDate and SendDate keep the
            // caller's date through Date1.
            accountDate = Date3;
        }

        int sterm0 = 0;
        int aheadnum0 = 0;
        // Selects the period after the last one due before accountDate, that is the period
        // currently running. If no period is due before accountDate, the inner max is null, no row
        // is returned, and the fee values stay 0.
        java.sql.PreparedStatement stmtloan_status = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
        // The first and third parameters bind the loan, and the second bounds the due dates used
        // to find the running period.
        stmtloan_status.setString(1, putOutNo);
        stmtloan_status.setString(2, accountDate);
        stmtloan_status.setString(3, putOutNo);
        java.sql.ResultSet rsloan_status = stmtloan_status.executeQuery();
        double feedeferredvalue = 0; /* 未返还费用 */
        double feeinte = 0; /* 应收未收费用 */
        double confeeremain = 0;
        double FeeCorp = 0;
        String confeepaydate = "";
        String strpaydate = "";
        if (rsloan_status.next()) {
            rsloan_status.getInt("putoutday");
            // feedeferredvalue, feeinte and FeeCorp are the running period's full monthly amounts.
            // They are prorated by Mintes further down.
            feedeferredvalue = rsloan_status.getDouble("feedeferredvalue");
            feeinte = rsloan_status.getDouble("feeinte");
            FeeCorp = rsloan_status.getDouble("FeeCorp");
            strpaydate = rsloan_status.getString("paydate");
        }
        rsloan_status.close();
        stmtloan_status.close();
        // The current period's fees are dropped only when its due date is the settlement date and
        // cDays is exactly 80.
        if (strpaydate.equals(accountDate) && cDays == 80) {
            // Example: a running period due on the settlement date with cDays exactly 80 sets all
            // three to 0, so nothing from that period is prorated or added to the stored fees.
            feedeferredvalue = 0;
            feeinte = 0;
            FeeCorp = 0;
        }
        // The last period due before accountDate supplies the date from which fees are prorated
        // and the remaining consult fee.
        java.sql.PreparedStatement stmtloan_status2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
        stmtloan_status2.setString(1, putOutNo);
        stmtloan_status2.setString(2, accountDate);
        stmtloan_status2.setString(3, putOutNo);
        java.sql.ResultSet rsloan_status2 = stmtloan_status2.executeQuery();
        if (rsloan_status2.next()) {
            // confeepaydate starts the Mintes day count and also becomes the bill's PayDate.
            // confeeremain becomes ConFeeInte in full, without proration.
            confeepaydate = rsloan_status2.getString("paydate");
            confeeremain = rsloan_status2.getDouble("confeeremain");
        }
        rsloan_status2.close();
        stmtloan_status2.close();

        double payOutFine = 0;
        double overduecorp = 0;
        double payinnerinte = 0;
        double tolamt = 0;
        double PayDaiAmt = 0;
        double corpFeeBalance = 0;
        double putoutBalance = 0;
        double corpInteAmt = 0;
        double corpInte = 0;
        double holdbalance = 0;
        double intfee = 0;
        double deferFeeBalance = 0;
        // TolAMT is overdue balance plus inner interest plus inner and outer fines on the put-out
        // record. Limitsum is used as the put-out balance.
        java.sql.PreparedStatement stmtloan_status4 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout "
                + " WHERE serialno=?");
        // Read by serialno = bcsNo, the same key the fee update below writes to.
        stmtloan_status4.setString(1, bcsNo);
        java.sql.ResultSet rsloan_status4 = stmtloan_status4.executeQuery();
        if (rsloan_status4.next()) {
            // overduecorp and payinnerinte feed the mode 3 and 4 totals. holdbalance is subtracted
            // from inner interest in the other modes.
            overduecorp = rsloan_status4.getDouble("OverDueBalance");
            payinnerinte = rsloan_status4.getDouble("PayInnerInte");
            holdbalance = rsloan_status4.getDouble("holdbalance");
            rsloan_status4.getDouble("PayAmount1");
            rsloan_status4.getDouble("PayInnerInteFine");
            tolamt = rsloan_status4.getDouble("TolAMT");
            putoutBalance = rsloan_status4.getDouble("Limitsum");
            // payOutFine and intfee are added to PayDaiChangAmt and PayAcountAmt in every mode.
            payOutFine = rsloan_status4.getDouble("PayOutFine");
            intfee = rsloan_status4.getDouble("PayInteFine");
        }
        rsloan_status4.close();
        stmtloan_status4.close();
        double feedueamt = 0;
        double fdiff = 0;
        double payOutAmt = 0;
        // Outstanding fee principal and fee interest over every period due by the settlement date.
        java.sql.PreparedStatement stmtfeecropinte = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        // Bound to accountDate, which may be the moved date, so the moved date decides which
        // periods count as due for the fee sums.
        stmtfeecropinte.setString(1, accountDate);
        stmtfeecropinte.setString(2, putOutNo);
        java.sql.ResultSet rsfeecropinte = stmtfeecropinte.executeQuery();
        if (rsfeecropinte.next()) {
            // With no due periods the sums are SQL NULL and getDouble returns 0. Periods already
            // fully paid add 0 to both sums.
            feedueamt = rsfeecropinte.getDouble("corp");
            fdiff = rsfeecropinte.getDouble("Inte");
        }
        rsfeecropinte.close();
        stmtfeecropinte.close();

        // Days from the last past due date to the settlement date. The prorated fees below are
        // each monthly amount divided by 30 and multiplied by these days.
        int Mintes = DateTools.getDays(confeepaydate, accountDate);

        // Payoff always inserts a new bill of type 08 with STerm 0 and AheadNum 0. PayDate is the
        // last past due date.
        String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        // SerialNo joins the transaction code and a number freshly drawn from
        // DBFunction.getSerialNo. The batch jobs instead count numbers up from a getMaxNo seed.
        String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
        inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
        inputPara = SetInputPara(inputPara, "BillNo", billNo);
        inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
        inputPara = SetInputPara(inputPara, "AccDate", Date1);
        inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款

        inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
        inputPara = SetInputPara(inputPara, "STerm", sterm0);
        inputPara = SetInputPara(inputPara, "AheadNum", aheadnum0);
        inputPara = SetInputPara(inputPara, "BillType", "08");
        inputPara = SetInputPara(inputPara, "PayDate", confeepaydate);
        // Joins Date1, a space and the eight characters of getTodayNow starting at index 11.
        // getTodayNow must return at least 19 characters, or substring throws.
        inputPara = SetInputPara(inputPara, "SendDate",
                new StringBuilder().append(Date1).append(" ").append(StringFunction.getTodayNow().substring(11, 19)).toString());
        inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
        inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());

        inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
        inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
        inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
        inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
        inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
        inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
        // Example: feedeferredvalue 300 with Mintes 15 gives 300/30*15 = 150.00.
        inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feedeferredvalue / 30.0 * Mintes, 2));
        // PayMonyInte prorates the running period's fee interest over the same Mintes days.
        // ConFeeInte is the last due period's remaining consult fee, rounded but not prorated.
        inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeinte / 30.0 * Mintes, 2));
        inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confeeremain, 2));

        // The map is keyed by subject number. The two entries read below fill deferFeeBalance and
        // corpFeeBalance, which the fee and loss amounts are built from.
        HashMap blanceMap = LedgerGeneral.getBalance(operLoanBalance.getPutOutNo(), conn);
        if (blanceMap.size() > 0) {
            // Balances are read only when the loan has any ledger balance. A non-empty map lacking
            // either subject throws NullPointerException on unboxing.
            deferFeeBalance = NumberTools.toDouble(((Double) blanceMap.get("240101002")).doubleValue());
            corpFeeBalance = NumberTools.toDouble(((Double) blanceMap.get("112201009")).doubleValue());
        }

        // Sums outstanding principal and interest over this loan's periods due by the date bound
        // below. The FeeCorp column is read but not kept.
        java.sql.PreparedStatement stmtCorpInte = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
        stmtCorpInte.setString(1, putOutNo);
        // This uses the caller's date Date1, not the possibly moved accountDate. The outstanding
        // principal and interest therefore cover every period due by the original date.
        stmtCorpInte.setString(2, Date1);
        java.sql.ResultSet rsCorpInte = stmtCorpInte.executeQuery();
        if (rsCorpInte.next()) {
            corpInte = rsCorpInte.getDouble("CorpInte");
            rsCorpInte.getDouble("FeeCorp");
        }
        stmtCorpInte.close();
        rsCorpInte.close();
        // The mode is compared as a string with "3" and "4". Any other value keeps the
        // date-bounded corpInte from the query above.
        if ("3".equals(operLoanBalance.getTransModle()) || "4".equals(operLoanBalance.getTransModle())) {
            // For TransModle 3 and 4, corpInte is replaced by the outstanding dc principal,
            // interest and fines over all periods of the loan, with no date filter. payOutAmt
            // receives the outstanding dc fines. CorpSum and FeeCorp are read here but not kept.
            java.sql.PreparedStatement stmtDcCorpInte = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
            stmtDcCorpInte.setString(1, putOutNo);
            java.sql.ResultSet rsDcCorpInte = stmtDcCorpInte.executeQuery();
            if (rsDcCorpInte.next()) {
                corpInte = rsDcCorpInte.getDouble("CorpInte");
                rsDcCorpInte.getDouble("CorpSum");
                rsDcCorpInte.getDouble("FeeCorp");
                payOutAmt = rsDcCorpInte.getDouble("PayOutAmt");
            }
            stmtDcCorpInte.close();
            rsDcCorpInte.close();
        }
        // corpInteAmt is only filled in for TransModle 2, 3 and 4. Mode 1 uses TolAMT as PayDaiAmt
        // instead.
        if ("2".equals(operLoanBalance.getTransModle()) || "3".equals(operLoanBalance.getTransModle())
                || "4".equals(operLoanBalance.getTransModle())) {
            corpInteAmt = corpInte;
        }
        // Example: deferFeeBalance 200, feedeferredvalue 90 and Mintes 15 give 200 - 45 = 155.00.
        // PayDeferFeeAmt below repeats the same expression.
        inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferFeeBalance - feedeferredvalue / 30.0 * Mintes, 2));
        if ("1".equals(operLoanBalance.getTransModle())) {
            // Only mode 1 sets PayDaiAmt, from TolAMT. Every other mode passes 0 as both PayDaiAmt
            // and PayAmt.
            PayDaiAmt = tolamt;
        }
        inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));
        inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(PayDaiAmt, 2));
        // PayCorpAmt and PayCorpFeeAmt carry the same value, as do PayDeferFee and PayDeferFeeAmt:
        // the ledger balance less what is owed or prorated to the settlement date.
        inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(corpFeeBalance - feedueamt - FeeCorp / 30.0 * Mintes, 2));
        inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(deferFeeBalance - feedeferredvalue / 30.0 * Mintes, 2));
        // inteBalance enters only the totals for modes other than 3 and 4.
        double inteBalance = payinnerinte - holdbalance;
        inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(corpFeeBalance - feedueamt - FeeCorp / 30.0 * Mintes, 2));
        inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(corpInteAmt, 2));
        // Modes other than 3 and 4 build the totals from the put-out balance and inner interest
        // net of held balance. Modes 3 and 4 build them from overdue principal, inner interest and
        // dc fines, and subtract corpInteAmt only from PayAcountAmt.
        if (!"3".equals(operLoanBalance.getTransModle()) && !"4".equals(operLoanBalance.getTransModle())) {
            // Example for mode 2: putoutBalance 10000, inteBalance 50, corpInteAmt 300, payOutFine
            // 20 and intfee 10 give PayDaiChangAmt 10380 and PayAcountAmt 10080. The two always
            // differ by exactly corpInteAmt, which is 0 in mode 1.
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(putoutBalance + inteBalance + corpInteAmt + payOutFine + intfee, 2));
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(putoutBalance + inteBalance + payOutFine + intfee, 2));
        } else {
            // Left unrounded in this branch, unlike PayAcountAmt.
            inputPara = SetInputPara(inputPara, "PayDaiChangAmt", overduecorp + payinnerinte + payOutAmt + payOutFine + intfee);
            // Example: overduecorp 1000, payinnerinte 20, payOutAmt 15, payOutFine 5, intfee 0 and
            // corpInteAmt 400 give PayDaiChangAmt 1040 and PayAcountAmt 640.
            inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(overduecorp + payinnerinte + payOutAmt + payOutFine + intfee - corpInteAmt, 2));
        }
        // The terms putoutBalance, inteBalance and corpInteAmt are added and then subtracted
        // again, so the result is corpFeeBalance - FeeCorp/30*Mintes - deferFeeBalance -
        // feedeferredvalue/30*Mintes. Example: 1000 - 60/30*15 - 200 - 90/30*15 = 1000 - 30 - 200
        // - 45 = 725. Unlike the other amounts, this one is not rounded.
        inputPara = SetInputPara(inputPara, "PayLossAmt", putoutBalance + inteBalance + corpFeeBalance - FeeCorp / 30.0 * Mintes + corpInteAmt - deferFeeBalance
                - feedeferredvalue / 30.0 * Mintes - (putoutBalance + inteBalance + corpInteAmt));

        // Stores the fee interest and fee principal owed at settlement: the outstanding amounts of
        // past periods plus the current period prorated by Mintes. IrrRepayLoan reads PayFeeInte
        // and PayFeeCorp back from business_putout and subtracts what it settles. This row is
        // keyed by bcsNo; IrrRepayLoan looks it up with its putOutNo.
        java.sql.PreparedStatement stmt = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        // Example: fdiff 40, feeinte 60 and Mintes 15 store 40 + 60/30*15 = 70 as PayFeeInte.
        // Neither stored value is rounded, although IrrRepayLoan rounds them when it reads them.
        stmt.setDouble(1, fdiff + feeinte / 30.0 * Mintes);
        stmt.setDouble(2, feedueamt + FeeCorp / 30.0 * Mintes);
        stmt.setString(3, bcsNo);
        // Runs at once through executeUpdate on the same uncommitted connection, ahead of the
        // batched bill and ledger rows.
        stmt.executeUpdate();
        stmt.close();

        CalcAheadPay operCalcAheadPay = new CalcAheadPay();
        // CalcAheadPay fills the type 08 bill from the map. The bill is queued next and executed
        // only after the ledger batches.
        operCalcAheadPay.CalcBackBill(inputPara, operBackBill);
        operBackBill.InsertBackBill();

        // LedgerDeal receives the loan and the not yet executed bill. The payoff amounts reach it
        // only through the map.
        LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

        // Ledger batches run before the bill batch here, and no commit is made, so the caller's
        // transaction covers the business_putout update as well.
        operLedgerDetail.executeBatch();
        operLedgerGeneral.executeBatch();
        operBackBill.executeBatch();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        operBackBill.close();
    }

    /**
     * @param transCode
     *            交易代码
     * @param putOutNo
     *            借据号
     * @param payAmount
     *            还款金额
     * @param accountDate
     *            账务日期
     * @param conn
     *            数据库链接
     * @throws Exception
     */
    public void IrrRepayLoan(String transCode, String putOutNo, double payAmount, double payOverdueCorp, double outInteFine, double innerInteFine,
            LoanBalance operLoanBalance, String accountDate, String extraFlag, Connection conn) throws Exception {
        // operLoanBalance must already be loaded by the caller. This method opens its update batch
        // and closes it at the end.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        operBackBill.OpenInsertBackBill(conn);
        java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();

        double PayfeeInte = 0;
        double PayfeeCorp = 0;
        double PayDaiAmt = 0;

        // Looks up business_putout by serialno = putOutNo. The fee amounts are rounded to 2 places
        // before they are settled.
        java.sql.PreparedStatement stmtfee = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
        stmtfee.setString(1, putOutNo);
        java.sql.ResultSet rsfee = stmtfee.executeQuery();
        if (rsfee.next()) {
            // If no put-out row matches, both fees stay 0 and the whole payAmount passes the two
            // fee steps untouched.
            PayfeeInte = NumberTools.round(rsfee.getDouble("payfeeinte"), 2);
            PayfeeCorp = NumberTools.round(rsfee.getDouble("payfeecorp"), 2);
        }
        rsfee.close();
        stmtfee.close();

        String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        // SerialNo joins the transaction code and the freshly drawn bill number.
        String serialNo = new StringBuilder().append(transCode).append(billNo).toString();
        inputPara = SetInputPara(inputPara, "TransNo", transCode);
        inputPara = SetInputPara(inputPara, "BillNo", billNo);
        inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
        inputPara = SetInputPara(inputPara, "AccDate", accountDate);
        inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
        inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
        // STerm comes from the loan's current term as loaded by the caller, since this payment has
        // no source bill to read it from.
        inputPara = SetInputPara(inputPara, "STerm", operLoanBalance.getSTerm());
        // AheadNum is passed as the string "0", while the other handlers pass int values.
        inputPara = SetInputPara(inputPara, "AheadNum", "0");
        // Type 07 bills use accountDate for both AccDate and PayDate.
        inputPara = SetInputPara(inputPara, "BillType", "07");
        inputPara = SetInputPara(inputPara, "PayDate", accountDate);
        // As in AutoPayOff, the time part is cut from getTodayNow by position.
        inputPara = SetInputPara(inputPara, "SendDate",
                new StringBuilder().append(accountDate).append(" ").append(StringFunction.getTodayNow().substring(11, 19)).toString());
        inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
        inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
        inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
        inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
        inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
        inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
        inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
        inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());

        // 还款金额依次冲抵费用利息、费用本金、罚息、本金，剩余部分计入PayDaiAmt
        double remainAmt;
        double payFeeInteAmt;
        // Example: payAmount 500 against fee interest 100, fee principal 150, outer fine 20, inner
        // fine 30 and overdue principal 120 settles each in full and leaves 80 as PayDaiAmt. If
        // payAmount is 80, it all goes to fee interest and every later part is 0.
        if (payAmount > PayfeeInte) {
            // Each step compares with a strict >, so a payment exactly equal to the remaining
            // charge settles it in the else branch and leaves 0 for every later step. Example:
            // payAmount 100 with PayfeeInte 100 gives payFeeInteAmt 100 and remainAmt 0.
            remainAmt = payAmount - PayfeeInte;
            payFeeInteAmt = PayfeeInte;
        } else {
            payFeeInteAmt = payAmount;
            remainAmt = 0.0;
        }
        double payFeeCorpAmt;
        if (remainAmt > PayfeeCorp) {
            remainAmt = remainAmt - PayfeeCorp;
            payFeeCorpAmt = PayfeeCorp;
        } else {
            payFeeCorpAmt = remainAmt;
            remainAmt = 0.0;
        }
        double actualOutInteFine;
        if (remainAmt > outInteFine) {
            remainAmt = remainAmt - outInteFine;
            actualOutInteFine = outInteFine;
        } else {
            actualOutInteFine = remainAmt;
            remainAmt = 0.0;
        }
        double actualInnerInteFine;
        if (remainAmt > innerInteFine) {
            remainAmt = remainAmt - innerInteFine;
            actualInnerInteFine = innerInteFine;
        } else {
            actualInnerInteFine = remainAmt;
            remainAmt = 0.0;
        }
        double payForSum;
        // Overdue principal is the last capped step. Whatever is left in remainAmt after it
        // becomes PayDaiAmt.
        if (remainAmt > payOverdueCorp) {
            remainAmt = remainAmt - payOverdueCorp;
            payForSum = payOverdueCorp;
        } else {
            payForSum = remainAmt;
            remainAmt = 0.0;
        }
        if (remainAmt > 0.0) {
            PayDaiAmt = remainAmt;
        }

        // The Pay* keys carry the settled amounts rounded to 2 places, while the two fine keys
        // below keep the raw figures.
        inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(payFeeCorpAmt, 2));
        inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(payFeeInteAmt, 2));
        inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));
        inputPara = SetInputPara(inputPara, "PayForSum", NumberTools.round(payForSum, 2));
        // inputPara is a HashMap keyed by String, so these mixed-case spellings are distinct keys
        // and must match exactly what reads them.
        inputPara = SetInputPara(inputPara, "ActualOutinteFine", actualOutInteFine);
        inputPara = SetInputPara(inputPara, "ActuaLinnerInteFine", actualInnerInteFine);

        // Reduces the stored fee balances by what this payment settled, so a second call charges
        // only what is left. Both amounts are unrounded here, while inputPara carries them
        // rounded.
        java.sql.PreparedStatement stmt = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
        stmt.setDouble(1, payFeeInteAmt);
        stmt.setDouble(2, payFeeCorpAmt);
        stmt.setString(3, putOutNo);
        stmt.executeUpdate();
        stmt.close();

        CalcAheadPay operCalcLoanPay = new CalcAheadPay();
        // CalcAheadPay builds the type 07 bill, even though the variable is named operCalcLoanPay.
        operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
        operBackBill.InsertBackBill();

        LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

        // As in AutoPayOff, ledger batches run before the bill batch and no commit is made here.
        operLedgerDetail.executeBatch();
        operLedgerGeneral.executeBatch();
        operBackBill.executeBatch();

        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        operBackBill.close();
    }

    /**
     * 放款自动出账
     * 
     * @param sTransCode
     *            交易代码
     * @param putOutNo
     *            借据号
     * @param accountDate
     *            账务日期
     * @param conn
     *            数据库链接
     */
    public void AutoIrrPutOut(String sTransCode, String putOutNo, String accountDate, Connection conn) throws Exception {
        try {
            // The converted date is discarded. If the call throws, the catch below rolls back.
            DateTools.getStringDate(accountDate);

            // One serial is taken for both the ledger entries and the type 01 bill, so they share
            // BillNo.
            String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String sSerialNo = new StringBuilder().append(sTransCode).append(sBillNo).toString();

            LedgerDetail operLedgerDetail = new LedgerDetail();
            LedgerGeneral operLedgerGeneral = new LedgerGeneral();
            BackBill operBackBill = new BackBill();
            LoanBalance operLoanBalance = new LoanBalance();
            // The bill writer is opened for insert here. insertBackBillDC later queues the bill on
            // it, executes it and closes it.
            operBackBill.OpenInsertBackBill(conn);
            operLoanBalance.OpenUpdateLoanBalance(conn);
            operLedgerDetail.OpenInsertLedgerDetail(conn);
            operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

            // 设置借据对象
            operLoanBalance.SetLoanBalance(putOutNo, conn);
            java.util.HashMap<String, AttributeField> inputPara;

            // payFeeAmount is the loan's total fee value. It is stored rounded as PayFeeAmt and
            // unrounded as AccountFee, and insertBackBillDC puts the rounded one on the bill.
            double payFeeAmount = operLoanBalance.getFeeTolValue();
            AcctFeeInfo operAcctFeeInfo = new AcctFeeInfo();
            // The fee list is attached to operLoanBalance so that the two AcctFeeInfo lookups
            // below can read from it.
            operLoanBalance.setFeeList(operAcctFeeInfo.createAcctFeeInfoList(operLoanBalance.getPutOutNo(), "Loan", conn));
            // The loan's fee list must be loaded before PayAmount1 is taken from it by fee code.
            operLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(operLoanBalance, "002"));

            // feeAmt is the amount for fee type 01 from the same list. It becomes FeeAmt in the
            // map and the bill's opening fee.
            double feeAmt = AcctFeeInfo.getFeeAmtByType(operLoanBalance, "01");

            inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "PayFeeAmt", NumberTools.round(payFeeAmount, 2));
            inputPara = SetInputPara(inputPara, "FeeAmt", feeAmt);
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());// 期限
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());// 机构
            inputPara = SetInputPara(inputPara, "TransNo", sTransCode);// 交易代码
            inputPara = SetInputPara(inputPara, "BillType", "01");// 提单类型
            inputPara = SetInputPara(inputPara, "AccDate", accountDate);// 账务日期
            // PayDate and AccDate are both the put-out date passed in.
            inputPara = SetInputPara(inputPara, "PayDate", accountDate);
            inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);// 借据号
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());// 币种
            inputPara = SetInputPara(inputPara, "BillNo", sBillNo);
            inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "AccountFee", payFeeAmount);
            inputPara = SetInputPara(inputPara, "FeeAmt", feeAmt);
            inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());

            // No BackBill field has been set when the bill is registered here. The type 01 bill is
            // filled only afterwards, in insertBackBillDC.
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();

            // Runs after the ledger batches have been executed. insertBackBillDC executes and
            // closes operBackBill itself, so the writer must not be used after this call.
            insertBackBillDC(operLoanBalance, operBackBill, accountDate, sBillNo, inputPara);
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            // The AcctFeeInfo object that built the fee list is closed together with the writers.
            operAcctFeeInfo.close();
            return;
        }
        catch (Exception e) {
            // Rolls back everything on this connection since its last commit, including work done
            // by the caller, and then rethrows.
            conn.rollback();
            throw e;
        }
    }

    /**
     * 放款时写入提单记录
     */
    public void insertBackBillDC(LoanBalance operLoanBalance, BackBill operBackBill, String accountDate, String billNo,
            HashMap<String, AttributeField> inputPara) throws Exception {
        // Fills the bill field by field instead of through a calculator. Term, STerm and AheadNum
        // are 0, every interest and fine is 0, and both dates are accountDate.
        operBackBill.setPutOutNo(operLoanBalance.getPutOutNo());
        operBackBill.setBillNo(billNo);
        operBackBill.setCurrency(operLoanBalance.getCurrency());
        operBackBill.setBillType("01");
        operBackBill.setSTerm(0);
        operBackBill.setAheadNum(0);
        operBackBill.setTerm(0);
        operBackBill.setPayDate(accountDate);
        operBackBill.setAccDate(accountDate);
        operBackBill.setPayInte(0.0);
        operBackBill.setActualInte(0.0);
        operBackBill.setPayInnerInte(0.0);
        operBackBill.setActualInnerInte(0.0);
        operBackBill.setPayOutInte(0.0);
        operBackBill.setActualOverdueCorp(0.0);
        operBackBill.setActualOutInte(0.0);
        operBackBill.setPayInnerInteFine(0.0);
        operBackBill.setPayOutInteFine(0.0);
        operBackBill.setActualInnerInteFine(0.0);
        operBackBill.setActualOutInteFine(0.0);
        // Status "1" keeps this bill out of every handler here that selects BillStatus '0'.
        operBackBill.setBillStatus("1");
        // The put-out fee comes from the rounded PayFeeAmt, and the opening fee from the type 01
        // fee amount.
        operBackBill.setAccountFee(getDoubleInputPara(inputPara, "PayFeeAmt"));
        operBackBill.setAccountOpenFee(getDoubleInputPara(inputPara, "FeeAmt"));
        // The time is read again here, so SendDate on the bill can differ from SendDate in
        // inputPara by the time elapsed.
        operBackBill.setSendDate(StringFunction.getTodayNow());
        operBackBill.InsertBackBill();
        operBackBill.executeBatch();
        operBackBill.close();
    }

    /**
     * @param transactionCode
     *            交易代码
     * @param billNo
     *            还款流水号
     * @param bcsNo
     *            未使用
     * @throws Exception
     */
    public void HandIRRAheadPayAcc(String transactionCode, String billNo, String bcsNo, Connection conn) throws Exception {
        // Posts a prepayment from a type 21 bill as a new type 06 bill, with fees prorated from
        // the current term's start to the bill's AccDate.
        String TranSchannel = "";
        // The fee values start at 0 and stay 0 when no running period is found for AccDate.
        double feedeferredvalue = 0;
        double feeinte = 0;
        double payamount1 = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();

        // Update, insert and delete writers are opened. Of the bill, loan and period writers, only
        // the bill writer gets a row queued in this method's own code, through InsertBackBill.
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLoanBackStatus.OpenInsertLoanBackStatus(conn);
        operLoanBackStatus.OpenDeleteLoanBackStatus(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        operBackBill.OpenInsertBackBill(conn);

        String putOutNo = "", AccDate = "";
        // The bill's AccDate read here, without a status filter, is the date used to find the
        // running period.
        String xstmt1 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel"
                + "   from back_bill bb where bb.billtype='21' and bb.billno='" + StringEscapeUtils.escapeSql(billNo) + "' ";
        java.sql.Statement stmtOrgID = conn.createStatement();
        java.sql.ResultSet rsOrgID = stmtOrgID.executeQuery(xstmt1);
        if (rsOrgID.next()) {
            putOutNo = rsOrgID.getString("PutOutNo");
            rsOrgID.getDouble("ActualOverdueCorp");
            // The type 21 bill's AccDate drives both period lookups below. The bill query later
            // supplies the AccDate used in the day count.
            AccDate = rsOrgID.getString("AccDate");
            TranSchannel = rsOrgID.getString("TranSchannel");
        }
        rsOrgID.close();
        stmtOrgID.close();

        // 获取借据属性
        operLoanBalance.SetLoanBalance(putOutNo, conn);

        // nvl(max,0)+1 selects period 1 when no period is due before AccDate, so a prepayment in
        // the first term still finds its running period.
        PreparedStatement stmtNextStatus = conn
                .prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
        // The first parameter is the outer loan filter, and the next two feed the subquery. All
        // three bind either this loan or AccDate.
        stmtNextStatus.setString(1, putOutNo);
        stmtNextStatus.setString(2, putOutNo);
        stmtNextStatus.setString(3, AccDate);
        ResultSet rsNextStatus = stmtNextStatus.executeQuery();
        if (rsNextStatus.next()) {
            rsNextStatus.getInt("putoutday");
            feedeferredvalue = rsNextStatus.getDouble("feedeferredvalue");
            feeinte = rsNextStatus.getDouble("feeinte");
            // payamount1 is the running period's full fee, later prorated into PayPauntFeeAmt.
            payamount1 = rsNextStatus.getDouble("payamount1");
        }
        rsNextStatus.close();
        stmtNextStatus.close();

        double feeAmt;
        double loanTolFee;
        String strsendDate;
        // Fee bases for proration. In the first term they come from the put-out fee list and the
        // put-out date. Later terms use the remaining consult fee, remaining fee principal and due
        // date of the last period before AccDate. They fall back to the put-out values when that
        // period is missing.
        if (operLoanBalance.getSTerm() == 1) {
            operLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(operLoanBalance.getPutOutNo(), "Loan", conn));
            feeAmt = AcctFeeInfo.getFeeAmtByType(operLoanBalance, "01");
            loanTolFee = operLoanBalance.getFeeTolValue();
            // In the first term the proration starts from the put-out date, and the fee bases come
            // from the put-out fee list.
            strsendDate = operLoanBalance.getPutOutDate();
        }
        else {
            PreparedStatement stmtLoanStatus = conn
                    .prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
            stmtLoanStatus.setString(1, putOutNo);
            stmtLoanStatus.setString(2, putOutNo);
            stmtLoanStatus.setString(3, AccDate);
            ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
            if (rsLoanStatus.next()) {
                feeAmt = rsLoanStatus.getDouble("confeeremain");
                loanTolFee = rsLoanStatus.getDouble("feeremaincorp");
                // Later terms start the proration at the due date of the last period before
                // AccDate.
                strsendDate = rsLoanStatus.getString("paydate");
            }
            else {
                operLoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(operLoanBalance.getPutOutNo(), "Loan", conn));
                feeAmt = AcctFeeInfo.getFeeAmtByType(operLoanBalance, "01");
                loanTolFee = operLoanBalance.getFeeTolValue();
                strsendDate = operLoanBalance.getPutOutDate();
            }
            rsLoanStatus.close();
            stmtLoanStatus.close();
        }

        // 提单
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement(
                        "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        // This second bill query adds the status 0 filter. A type 21 bill in any other status
        // posts nothing, even though the loan and fee bases were already loaded.
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // A fresh serial is taken for the type 06 bill. The source type 21 bill is left as it
            // is.
            String newBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            // The new bill gets a fresh BillNo, but SerialNo is built from the original type 21
            // bill number passed in.
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", newBillNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            // Term and STerm both take the source bill's STerm.
            inputPara = SetInputPara(inputPara, "Term", rsBackBill.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "BillType", "06");
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));

            // The loan's prepayment count is raised in memory before it is written to inputPara.
            // The new AheadNum reaches the database only if the calculators or ledger code store
            // it.
            operLoanBalance.setAheadNum(operLoanBalance.getAheadNum() + 1);
            inputPara = SetInputPara(inputPara, "AheadNum", operLoanBalance.getAheadNum());
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            // Poundage is passed under its own key, as LateFeeAmt, and as part of PayFeeCorpInte
            // below.
            inputPara = SetInputPara(inputPara, "Poundage", rsBackBill.getDouble("Poundage"));
            inputPara = SetInputPara(inputPara, "batchserialno", rsBackBill.getString("batchserialno"));
            inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);
            // PeriodAmount1 repeats ActualPayAmount1 under a second key.
            inputPara = SetInputPara(inputPara, "PeriodAmount1", rsBackBill.getDouble("ActualPayAmount1"));

            // 按30天为一个月折算费用
            int nbetweenLeaveDay = DateTools.getDays(strsendDate, rsBackBill.getString("AccDate"));
            // Example: feedeferredvalue 90 over 10 days gives 90/30*10 = 30.00. The same day count
            // prorates feeinte and payamount1 below.
            double monyInte = feedeferredvalue / 30.0 * nbetweenLeaveDay;
            inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(monyInte, 2));
            inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeinte / 30.0 * nbetweenLeaveDay, 2));
            // ConFeeInte takes the fee base in full, without the day proration applied to the two
            // values above.
            inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(feeAmt, 2));

            double deferFeeBalance = 0.0;
            // The two-argument getBalance is used here. HandAheadPayAcc also passes "LAS".
            HashMap blanceMap = LedgerGeneral.getBalance(operLoanBalance.getPutOutNo(), conn);
            if (blanceMap.size() > 0) {
                // For top business type 020 with this bank code the deferred fee balance comes
                // from a different subject. A non-empty map lacking the subject throws
                // NullPointerException on unboxing.
                if ("020".equals(operLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(operLoanBalance.getBankCodeNo())) {
                    deferFeeBalance = (Double) blanceMap.get("240103002");
                } else {
                    deferFeeBalance = (Double) blanceMap.get("240101002");
                }
            }
            // Example: deferFeeBalance 500 and monyInte 30 give PayDeferFee 470.00. monyInte is
            // subtracted unrounded and only the result is rounded.
            inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferFeeBalance - monyInte, 2));
            // PayFeeInte uses the same expression as PayMonyInte, so the two keys always carry the
            // same value.
            inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(feeinte / 30.0 * nbetweenLeaveDay, 2));
            // PayFeeCorp is the fee base loanTolFee in full, rounded but not prorated.
            inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(loanTolFee, 2));
            inputPara = SetInputPara(inputPara, "LateFeeAmt", rsBackBill.getDouble("Poundage"));
            // Late-fee poundage plus the fee amount paid on the source bill.
            inputPara = SetInputPara(inputPara, "PayFeeCorpInte", rsBackBill.getDouble("Poundage") + rsBackBill.getDouble("ActualPayAmount1"));
            // PayPauntFeeAmt prorates the running period's payamount1 over the same day count.
            // Example: payamount1 60 over 10 days gives 20.00.
            inputPara = SetInputPara(inputPara, "PayPauntFeeAmt", NumberTools.round(payamount1 / 30.0 * nbetweenLeaveDay, 2));

            CalcAheadPay operCalcAheadPay = new CalcAheadPay();
            operCalcAheadPay.CalcBackBill(inputPara, operBackBill);
            operBackBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
            operBackBill.InsertBackBill();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

            // Period and loan-balance writers are executed even though no period row is queued in
            // this method.
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            UpdateLedgerGeneral update = new UpdateLedgerGeneral();
            update.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (null != rsBackBill) {
            rsBackBill.close();
        }
        if (null != stmtBackBill) {
            stmtBackBill.close();
        }
    }

    /**
     * @param transactionCode
     *            交易代码
     * @param billNo
     *            还款流水号
     * @param accountDate
     *            账务日期
     * @throws Exception
     */
    public void HandAheadPayAcc(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a principal prepayment from a type 21 bill. The bill is updated in place, the
        // periods from accountDate are rebuilt through CalcAheadPay, and the loan balance is
        // recalculated.
        String TranSchannel = "";
        // ActualOverdueCorp from the type 21 bill is the prepaid principal that is tested against
        // the loan balance below.
        double ActualOverdueCorp = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLoanBackStatus.OpenInsertLoanBackStatus(conn);
        operLoanBackStatus.OpenDeleteLoanBackStatus(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // The temp delete and insert writers are opened alongside the usual ones, and each is used
        // once below.
        operLoanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
        operLoanBackStatus.OpenInsertLoanBackStatusTemp(conn);

        String putOutNo = "";
        String xstmt1 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"
                + StringEscapeUtils.escapeSql(billNo) + "' ";
        java.sql.Statement stmtOrgID = conn.createStatement();
        java.sql.ResultSet rsOrgID = stmtOrgID.executeQuery(xstmt1);
        if (rsOrgID.next()) {
            putOutNo = rsOrgID.getString("PutOutNo");
            ActualOverdueCorp = rsOrgID.getDouble("ActualOverdueCorp");
            TranSchannel = rsOrgID.getString("TranSchannel");
        }
        rsOrgID.close();
        stmtOrgID.close();

        // Loaded before the principal test, which reads LineID, NormalBalance and OverDueBalance
        // from it.
        operLoanBalance.SetLoanBalance(putOutNo, conn);
        // Rejects a prepayment whose principal, rounded to 2 places, exceeds the normal plus
        // overdue balance. Loans with this line id skip the check.
        if (!"RL20150629000003".equals(operLoanBalance.getLineID()) && NumberTools.round(ActualOverdueCorp, 2)
                > NumberTools.round(operLoanBalance.getNormalBalance() + operLoanBalance.getOverDueBalance(), 2)) {
            // Example: for a loan without the exempt line id, prepaid principal 5000.00 against
            // normal balance 4000 plus overdue 500 compares 5000 > 4500 and throws before any row
            // is queued.
            throw new Exception("借据号" + putOutNo + "提前还款本金大于正常余额，请检查！");
        }
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        stmtBackBill.setString(1, billNo);
        // The type 21 bill must still be in status 0. Otherwise the method only opens and closes
        // its writers.
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // The temp copy is cleared and refilled for this loan before DeleteLoanBackStatus runs.
            // Whatever InsertLoanBackStatusTemp copies is therefore taken before periods from
            // accountDate are removed.
            operLoanBackStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
            operLoanBackStatus.InsertLoanBackStatusTemp(putOutNo, conn);
            operLoanBackStatus.DeleteLoanBackStatus(putOutNo, accountDate, conn);
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            // BillNo stays the source number, so the bill keeps its number when UpdateBackBill
            // queues it.
            inputPara = SetInputPara(inputPara, "BillNo", billNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "Term", rsBackBill.getInt("STerm"));
            // BillType is the source bill's, which the query restricts to 21.
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));

            // As in HandIRRAheadPayAcc, the count is raised in memory. Here CalcPreLoanBalance and
            // UpdateLoanBalance follow, so the raised value is in operLoanBalance when it is
            // queued.
            operLoanBalance.setAheadNum(operLoanBalance.getAheadNum() + 1);
            inputPara = SetInputPara(inputPara, "AheadNum", operLoanBalance.getAheadNum());
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "Poundage", rsBackBill.getDouble("Poundage"));
            inputPara = SetInputPara(inputPara, "PeriodAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", TranSchannel);

            // This getBalance overload takes an extra "LAS" argument. The average-fee lookup below
            // uses the two-argument form.
            HashMap blanceMap = LedgerGeneral.getBalance(putOutNo, "LAS", conn);
            double feeBalance;
            if ("020".equals(operLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(operLoanBalance.getBankCodeNo())) {
                feeBalance = NumberTools.toDouble((Double) blanceMap.get("112205004"));
            } else {
                feeBalance = NumberTools.toDouble((Double) blanceMap.get("112201001"));
            }
            // The fee paid on the bill minus the fee subject's current ledger balance. The subject
            // depends on top business type and bank code, as in HandIRRAheadPayAcc.
            inputPara = SetInputPara(inputPara, "FeeInte", rsBackBill.getDouble("ActualPayAmount1") - feeBalance);
            double avgFeeAmt = 0.0;
            // Only for this bank code and business type is the ledger balance of the average-fee
            // subject passed on. Everyone else gets 0.
            if (operLoanBalance.getBankCodeNo().equals("RL20150105000002") && operLoanBalance.getBusinessType().equals("1010160")) {
                // A second, two-argument getBalance call supplies this balance.
                avgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(operLoanBalance.getPutOutNo(), conn)
                        .get("240101001")).doubleValue());
            }
            // AvgInte is always 0 for this prepayment.
            inputPara = SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
            inputPara = SetInputPara(inputPara, "AvgInte", 0.0);

            CalcAheadPay operCalcAheadPay = new CalcAheadPay();
            operCalcAheadPay.CalcBackBill(inputPara, operBackBill);
            operCalcAheadPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
            // CalcPreLoanBalance updates operLoanBalance in memory before UpdateLoanBalance queues
            // it and before LedgerDeal receives it.
            operCalcAheadPay.CalcPreLoanBalance(inputPara, operLoanBalance);
            // Queues the replacement periods that CalcLoanBackStatus built. They are executed with
            // the other batches after LedgerDeal.
            operLoanBackStatus.InsertLoanBackStatus();
            operLoanBalance.UpdateLoanBalance();
            operBackBill.UpdateBackBill();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));

            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            UpdateLedgerGeneral update = new UpdateLedgerGeneral();
            update.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (null != rsBackBill) {
            rsBackBill.close();
        }
        if (null != stmtBackBill) {
            stmtBackBill.close();
        }
    }

    /**
     * 
     * @param transactionCode
     *            交易代码
     * @param billNo
     *            流水号
     * @param strBusinessDate
     *            业务日期
     * @throws Exception
     */
    public void HandFreePayAmount(String transactionCode, String billNo, String strBusinessDate, Connection conn) throws Exception {
        // Posts a fee waiver from a type 21 bill as a new bill under a fresh serial. The source
        // bill's status is not checked.
        String billNo1;
        String serialNo;
        java.util.HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        java.sql.PreparedStatement stmtBackBill;
        java.sql.ResultSet rsBackBill;

        // 流水号
        billNo1 = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        // The update writer on the bill is opened, although this method queues its bill only
        // through InsertBackBill.
        operBackBill.OpenUpdateBackBill(conn);

        // 操作流水
        operBackBill.OpenInsertBackBill(conn);

        // 分户
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        // 总账
        operLedgerGeneral.OpenUpdateLedgerGeneral(conn);
        // Ledger general is opened as two writers, one for update and one for insert, rather than
        // through OpenUpAndInLedgerGeneral as elsewhere.
        operLedgerGeneral.OpenInsertLedgerGeneral(conn);

        stmtBackBill = conn
                .prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");

        stmtBackBill.setString(1, billNo);
        rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // SerialNo is built from the new number billNo1, unlike HandPayAcc, which uses the
            // source bill number.
            serialNo = new StringBuilder().append(transactionCode).append(billNo1).toString();

            inputPara = SetInputPara(inputPara, "TransNo", transactionCode); // 交易代码
            inputPara = SetInputPara(inputPara, "BillNo", billNo1);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            // STerm and AheadNum are the source bill's.
            inputPara = SetInputPara(inputPara, "AheadNum", rsBackBill.getInt("AheadNum"));

            // Only codes 2006 and 2005 set BillType (16 or 15) and the Free* amounts. Any other
            // code leaves them unset.
            if (transactionCode.equals("2006")) {
                inputPara = SetInputPara(inputPara, "BillType", "16");
                inputPara = SetInputPara(inputPara, "FreePayAmount", rsBackBill.getDouble("FreePayAmount"));
                inputPara = SetInputPara(inputPara, "FreeConsultAmount", rsBackBill.getDouble("FreeConsultAmount"));
                inputPara = SetInputPara(inputPara, "FreePayCorp", rsBackBill.getDouble("FreePayCorp"));
                inputPara = SetInputPara(inputPara, "FreePayInte", rsBackBill.getDouble("FreePayInte"));
                inputPara = SetInputPara(inputPara, "FreeBankPayCorp", rsBackBill.getDouble("FreeBankPayCorp"));
                inputPara = SetInputPara(inputPara, "FreeBankPayInte", rsBackBill.getDouble("FreeBankPayInte"));
            }

            if (transactionCode.equals("2005")) {
                inputPara = SetInputPara(inputPara, "BillType", "15");
                inputPara = SetInputPara(inputPara, "FreePayAmount", rsBackBill.getDouble("FreePayAmount"));
                inputPara = SetInputPara(inputPara, "FreeConsultAmount", rsBackBill.getDouble("FreeConsultAmount"));
                inputPara = SetInputPara(inputPara, "FreePayCorp", rsBackBill.getDouble("FreePayCorp"));
                inputPara = SetInputPara(inputPara, "FreePayInte", rsBackBill.getDouble("FreePayInte"));
                inputPara = SetInputPara(inputPara, "FreeBankPayCorp", rsBackBill.getDouble("FreeBankPayCorp"));
                inputPara = SetInputPara(inputPara, "FreeBankPayInte", rsBackBill.getDouble("FreeBankPayInte"));
            }

            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("Transchannel"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            // Loaded after the bill fields because the loan number is read back from the map.
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());

            // 操作流水
            CalcAheadPay operCalcAheadPay = new CalcAheadPay();
            // CalcAheadPay gets the map with the Free* amounts only for codes 2005 and 2006.
            operCalcAheadPay.CalcBackBill(inputPara, operBackBill);
            operBackBill.InsertBackBill();

            // 分户、总账
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("BackBill", operBackBill).register("LoanBalance", operLoanBalance));

            // Only the bill and ledger batches run. No period writer exists here, and the loan
            // writer is never opened.
            operBackBill.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            UpdateLedgerGeneral update = new UpdateLedgerGeneral();
            update.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * Selects the source bill by BillNo and status 0 only, with no BillType filter, and copies its
     * BillType to the new bill.
     */
    public void IRRHandPayConFee(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a consult fee from a status 0 bill as a new batch-type bill under a fresh serial,
        // without the balance check HandPayConFee applies.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        operBackBill.OpenInsertBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // The fresh number is drawn only after the source bill is found.
            String newBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String serialNo = new StringBuilder().append(transactionCode).append(newBillNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", newBillNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            // The new bill keeps the source bill's AccDate and SendDate.
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "B"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            // DisDate from the loan is passed along with the consult fee amounts.
            inputPara = SetInputPara(inputPara, "DisDate", operLoanBalance.getDisDate());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            // ConsultFee and ActualConsultFee are the only amounts copied. No fine, interest or
            // fee key is set.
            inputPara = SetInputPara(inputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
            inputPara = SetInputPara(inputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));
            new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
            operBackBill.InsertBackBill();
            // The loan row is queued as loaded, since no calculator changes operLoanBalance in
            // this method.
            operLoanBalance.UpdateLoanBalance();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
            operBackBill.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            // HandLedgerGeneral runs after all four batches.
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * SerialNo and BillNo both derive from the caller's billNo, so posting the same bill again
     * would reuse the same SerialNo.
     */
    public void HandPayConFee(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a consult fee by updating the status 0 bill in place, after checking the ledger
        // balance.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // Rejects the payment unless the ledger balance of the bill's own interest subject
            // covers ActualConsultFee.
            if (checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"),
                    rsBackBill.getDouble("ActualConsultFee"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", billNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            // DeductType is S here, while IRRHandPayConFee posts B.
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "DisDate", operLoanBalance.getDisDate());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
            inputPara = SetInputPara(inputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));
            new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
            // UpdateBackBill is used rather than InsertBackBill, since BillNo is the caller's
            // number.
            operBackBill.UpdateBackBill();
            // As in IRRHandPayConFee, the loan row is queued as loaded.
            operLoanBalance.UpdateLoanBalance();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
            operBackBill.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * Posts a consult fee and fee amount from a status 1 bill as a new type 00 bill, whose BillNo
     * is the transaction code followed by the source number. No balance check is made. Fields are
     * copied as in HandPrePayConFee.
     */
    public void IRRHandPrePayConFee(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        // Both update and insert writers are opened on the bill, but only InsertBackBill is queued
        // below.
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        operBackBill.OpenInsertBackBill(conn);
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            // BillNo is set to the serial number, that is the transaction code followed by the
            // source bill number, not to a new serial.
            inputPara = SetInputPara(inputPara, "BillNo", serialNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            // The new bill is always type 00, whatever the source bill's type.
            inputPara = SetInputPara(inputPara, "BillType", "00");
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "DisDate", operLoanBalance.getDisDate());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
            inputPara = SetInputPara(inputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
            // PayAmount1 and ActualPayAmount1 are carried along with the consult fee amounts,
            // unlike IRRHandPayConFee.
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));
            new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
            operBackBill.InsertBackBill();
            // The loan row is queued as loaded, since no calculator changes it here.
            operLoanBalance.UpdateLoanBalance();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
            operBackBill.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    public void HandPrePayConFee(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a prepaid consult fee and fee amount by updating the status 0 bill in place. Each
        // amount must be covered by its subject's ledger balance.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // Loaded here so that the subject pair can be chosen. It is loaded again further down
            // with the same loan number.
            operLoanBalance.SetLoanBalance(rsBackBill.getString("PutOutNo"), conn);
            // For top business type 020 with this bank code, the consult fee and PayAmount1 are
            // checked against one pair of subjects; all other loans use the other pair. Either
            // shortfall stops the payment.
            if ("020".equals(operLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(operLoanBalance.getBankCodeNo())) {
                // Example: ActualConsultFee 30 against a debit plus credit balance of 25 on the
                // subject makes checkBalance return true, and the method throws.
                if (checkBalance(rsBackBill.getString("PutOutNo"), "112205006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
                if (checkBalance(rsBackBill.getString("PutOutNo"), "112205005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
            } else {
                if (checkBalance(rsBackBill.getString("PutOutNo"), "112201006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
                if (checkBalance(rsBackBill.getString("PutOutNo"), "112201005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
            }
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", billNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            // The second load uses the number read back from the map, after the balance checks
            // have passed.
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "DisDate", operLoanBalance.getDisDate());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
            inputPara = SetInputPara(inputPara, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "TranSchannel", rsBackBill.getString("transchannel"));
            new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
            // UpdateBackBill is used because BillNo is the caller's number.
            operBackBill.UpdateBackBill();
            operLoanBalance.UpdateLoanBalance();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
            operBackBill.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * Reads the SEQ_CLEAN sequence through StringTools.getSequence on the given connection.
     */
    private String getAccountNo(Connection conn) throws Exception {
        return StringTools.getSequence(conn, "SEQ_CLEAN");
    }

    /**
     * Follows HandPayAcc's check and field copying, but calls CalcLoanBalance without a
     * connection. It runs no period batch early and has no 2701, 2401 or 2001 branches.
     */
    public void HandPayAccDC(String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Updates the bill, period and loan rows only; no ledger detail is written before
        // HandLedgerGeneral.
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBackStatus.OpenInsertLoanBackStatus(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        java.sql.PreparedStatement stmtBackBill = conn
                .prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        stmtBackBill.setString(1, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // Same check as HandPayAcc. A true result throws before any row is queued.
            if (check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), rsBackBill.getDouble("ActualOverdueCorp"),
                    rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), rsBackBill.getDouble("ActualInnerInteFine"),
                    rsBackBill.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", billNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "AheadNum", rsBackBill.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            inputPara = SetInputPara(inputPara, "SendDate", rsBackBill.getString("SendDate"));
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
            inputPara = SetInputPara(inputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
            inputPara = SetInputPara(inputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
            inputPara = SetInputPara(inputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "PayMoney", rsBackBill.getDouble("PayMoney"));
            inputPara = SetInputPara(inputPara, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            CalcLoanPay operCalcLoanPay = new CalcLoanPay();
            operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
            operCalcLoanPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
            // The loan is recalculated in memory from the map, with no connection, before any
            // batch of this call runs.
            operCalcLoanPay.CalcLoanBalance(inputPara, operLoanBalance);
            operLoanBackStatus.UpdateSql();
            operBackBill.UpdateBackBill();
            operLoanBalance.UpdateLoanBalance();
            // Bill, period and loan batches run in that order before HandLedgerGeneral.
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
        }
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    /**
     * Takes the same commits and rollback on conn as the four-argument form it calls.
     */
    public void BatchPayAcc(String transactionCode, String accountDate, Connection conn) throws Exception {
        // Defaults the return channel to "10".
        BatchPayAcc(transactionCode, accountDate, "10", conn);
    }

    /**
     * accountDate sets both the bill numbers and AccDate on every bill. The Deduct_Data selection
     * itself has no date filter.
     */
    public void BatchPayAcc(String transactionCode, String accountDate, String returnChannel, Connection conn) throws Exception {
        String stringDate = DateTools.getStringDate(accountDate);
        // Bill numbers come from an in-memory counter seeded once from the highest 8-digit suffix
        // for this date. Rows added for the same date by anything else during the run are not
        // taken into account.
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
        String lastPutOutNo = "";
        // billList gathers the numbers of the bills queued since the last commit.
        // batchUpdateInteFine receives them after the batches run, and the list is cleared after
        // each commit.
        ArrayList<String> billList = new ArrayList<String>();
        int count = 0;
        // Books every Deduct_Data row with an actual amount for loans in status 0 or 1 with no
        // transfer contract. Each row with a deduction gets a new type 22 bill.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        // A second BackBill writer is opened for update and used only for batchUpdateInteFine,
        // apart from the insert writer.
        BackBill operUpdateBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        DeductData operDeductData = new DeductData();
        operBackBill.OpenInsertBackBill(conn);
        operUpdateBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operDeductData.OpenDeleteDeductData(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement stmtLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
        // Rows are ordered by loan and then term. The per-loan caching below and the term order of
        // the bills depend on this.
        PreparedStatement stmtDeductData = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
        ResultSet rsDeductData = stmtDeductData.executeQuery();
        try {
            while (rsDeductData.next()) {
                String putOutNo = rsDeductData.getString("PutOutNo");
                // This relies on the query's order by PutOutNo. Loan_Balance is read only when the
                // loan number changes, so all rows of one loan share operLoanBalance, including
                // changes CalcLoanBalance made for earlier rows. If Loan_Balance has no row, the
                // previous loan's data stays loaded.
                if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)) {
                    stmtLoanBalance.setString(1, putOutNo);
                    ResultSet rsLoanBalance = stmtLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        operLoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    lastPutOutNo = putOutNo;
                }
                // A new map is created for each row, so keys from one Deduct_Data row never carry
                // into the next.
                HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                double payOverdueCorp = rsDeductData.getDouble("PayOverdueCorp");
                double actualOverdueCorp = rsDeductData.getDouble("ActualOverdueCorp");
                double payInte = rsDeductData.getDouble("PayInte");
                double actualInte = rsDeductData.getDouble("ActualInte");
                double payInnerInte = rsDeductData.getDouble("PayInnerInte");
                double actualInnerInte = rsDeductData.getDouble("ActualInnerInte");
                double payOutInte = rsDeductData.getDouble("PayOutInte");
                double actualOutInte = rsDeductData.getDouble("ActualOutInte");
                double payInnerInteFine = rsDeductData.getDouble("PayInnerInteFine");
                double actualInnerInteFine = rsDeductData.getDouble("ActualInnerInteFine");
                double payOutInteFine = rsDeductData.getDouble("PayOutInteFine");
                double actualOutInteFine = rsDeductData.getDouble("ActualOutInteFine");
                double payAmount1 = rsDeductData.getDouble("PayAmount1");
                double actualPayAmount1 = rsDeductData.getDouble("ActualPayAmount1");
                // actualAmount1 is the amount spread by the waterfall below, and the per-component
                // Actual* columns of the row act as caps.
                double actualAmount1 = rsDeductData.getDouble("ActualAmount1");
                rsDeductData.getDouble("ActualAmount2");
                rsDeductData.getDouble("ActualAmount3");
                String deductAccNo = rsDeductData.getString("DeductAccNo");
                rsDeductData.getString("DeductAccNo1");
                rsDeductData.getString("DeductAccNo2");
                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "PayCurrentCorp", rsDeductData.getDouble("PayCurrentCorp"), false);
                inputPara = SetInputPara(inputPara, "PayInte", payInte);
                inputPara = SetInputPara(inputPara, "ActualCurrentCorp", rsDeductData.getDouble("ActualCurrentCorp"), false);
                inputPara = SetInputPara(inputPara, "PayDefaultCorp", rsDeductData.getDouble("PayDefaultCorp"), false);
                inputPara = SetInputPara(inputPara, "PayInnerInte", payInnerInte, false);
                inputPara = SetInputPara(inputPara, "ActualDefaultCorp", rsDeductData.getDouble("ActualDefaultCorp"), false);
                inputPara = SetInputPara(inputPara, "PayOverdueCorp", payOverdueCorp, false);
                inputPara = SetInputPara(inputPara, "PayOutInte", payOutInte, false);
                inputPara = SetInputPara(inputPara, "PayInnerInteFine", payInnerInteFine, false);
                inputPara = SetInputPara(inputPara, "PayOutInteFine", payOutInteFine, false);
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID(), false);
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod(), false);
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode, false);
                inputPara = SetInputPara(inputPara, "BillType", "22", false);
                inputPara = SetInputPara(inputPara, "AccountFlag", rsDeductData.getString("AccountFlag"), false);
                inputPara = SetInputPara(inputPara, "AccDate", accountDate, false);
                inputPara = SetInputPara(inputPara, "DeductType", "B", false);
                inputPara = SetInputPara(inputPara, "ReturnChannel", returnChannel, false);
                inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo, false);
                inputPara = SetInputPara(inputPara, "STerm", rsDeductData.getInt("STerm"), false);
                inputPara = SetInputPara(inputPara, "AheadNum", rsDeductData.getInt("AheadNum"), false);
                inputPara = SetInputPara(inputPara, "PayDate", rsDeductData.getString("PayDate"), false);
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency(), false);
                // DeductAccNo1 and DeductAccNo2 are passed as empty strings, whatever the row
                // holds.
                inputPara = SetInputPara(inputPara, "DeductAccNo1", "", false);
                inputPara = SetInputPara(inputPara, "DeductAccNo2", "", false);
                // PayAmount1 is set for every row, while the Actual* keys below are set only when
                // something was deducted.
                inputPara = SetInputPara(inputPara, "PayAmount1", payAmount1, false);
                if (actualAmount1 > 0.0) {
                    maxNo++;
                    // Example: if maxNo is 41 on entry, the first bill number is stringDate
                    // followed by "00000042".
                    String billNo = new StringBuilder().append(stringDate).append(NumberTools.lPad(maxNo, 8, '0')).toString();
                    String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                    // 扣款金额依次冲抵费用、罚息、利息、本金
                    double remainAmt = actualAmount1;
                    // Example: actualAmount1 100 against caps of fee 20, outer fine 5, inner fine
                    // 0, outer interest 0, inner interest 10, interest 30 and overdue principal 50
                    // gives 20, 5, 0, 0, 10 and 30, leaving 35 for overdue principal.
                    if (remainAmt > actualPayAmount1) {
                        remainAmt = remainAmt - actualPayAmount1;
                        inputPara = SetInputPara(inputPara, "ActualPayAmount1", actualPayAmount1);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualPayAmount1", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualOutInteFine) {
                        remainAmt = remainAmt - actualOutInteFine;
                        inputPara = SetInputPara(inputPara, "ActualOutInteFine", actualOutInteFine);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOutInteFine", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInnerInteFine) {
                        remainAmt = remainAmt - actualInnerInteFine;
                        inputPara = SetInputPara(inputPara, "ActualInnerInteFine", actualInnerInteFine);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInnerInteFine", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualOutInte) {
                        remainAmt = remainAmt - actualOutInte;
                        inputPara = SetInputPara(inputPara, "ActualOutInte", actualOutInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOutInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInnerInte) {
                        remainAmt = remainAmt - actualInnerInte;
                        inputPara = SetInputPara(inputPara, "ActualInnerInte", actualInnerInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInnerInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInte) {
                        remainAmt = remainAmt - actualInte;
                        inputPara = SetInputPara(inputPara, "ActualInte", actualInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    // The last step does not subtract, so anything beyond actualOverdueCorp is not
                    // posted to any component.
                    if (remainAmt > actualOverdueCorp) {
                        inputPara = SetInputPara(inputPara, "ActualOverdueCorp", actualOverdueCorp);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOverdueCorp", remainAmt);
                    }
                    inputPara = SetInputPara(inputPara, "BillNo", billNo, false);
                    inputPara = SetInputPara(inputPara, "SerialNo", serialNo, false);
                    inputPara = SetInputPara(inputPara, "DeductAccNo", deductAccNo, false);
                    // Passed as the loan's normal plus overdue balance as loaded, or as left by
                    // earlier rows of the same loan.
                    inputPara = SetInputPara(inputPara, "LoanBalance", operLoanBalance.getNormalBalance() + operLoanBalance.getOverDueBalance(), false);
                    inputPara = SetInputPara(inputPara, "OverDueInte", rsDeductData.getDouble("OverDueInte"), false);
                    CalcLoanPay operCalcLoanPay = new CalcLoanPay();
                    // The three calculators run before LedgerDeal and the queue calls, so
                    // operLoanBalance already holds this row's changes when it is registered and
                    // queued.
                    operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
                    operCalcLoanPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
                    operCalcLoanPay.CalcLoanBalance(inputPara, operLoanBalance);
                    LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                    operBackBill.InsertBackBill();
                    operLoanBackStatus.UpdateSql();
                    operLoanBalance.UpdateLoanBalance();
                    // The bill number is kept for batchUpdateInteFine at the next flush.
                    billList.add(billNo);
                    count++;
                }
                // The Deduct_Data row is deleted whether or not anything was deducted. A row with
                // actualAmount1 of 0 is removed without a bill.
                operDeductData.DeleteDeductData(putOutNo, getIntInputPara(inputPara, "STerm"), getIntInputPara(inputPara, "AheadNum"),
                        rsDeductData.getString("AccountFlag"));
                // Every 500 bills the queued writes are executed and committed. A later failure
                // rolls back only the work done since the last commit. Blocks already committed
                // stay, including the Deduct_Data rows they deleted.
                if (count >= 500) {
                    count = 0;
                    operBackBill.executeBatch();
                    operLoanBackStatus.executeBatch();
                    operLoanBalance.executeBatch();
                    operDeductData.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    // batchUpdateInteFine runs after the bill batch, so the listed bills already
                    // exist on conn.
                    operUpdateBackBill.batchUpdateInteFine(billList, conn);
                    conn.commit();
                    billList.clear();
                }
            }
            // Final flush for the rows after the last full block. It runs even when nothing is
            // queued.
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operDeductData.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            operUpdateBackBill.batchUpdateInteFine(billList, conn);
            billList.clear();
            conn.commit();
            operBackBill.close();
            operUpdateBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operDeductData.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsDeductData.close();
            stmtLoanBalance.close();
            stmtDeductData.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    public void BatchPayAccLF(String transactionCode, String accountDate, Connection conn) throws Exception {
        // Books fees due on accountDate for TransModle 2 loans as type 11 bills, one per period
        // with fee due.
        String stringDate = DateTools.getStringDate(accountDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
        String lastPutOutNo = "";
        ArrayList<String> billList = new ArrayList<String>();
        int count = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        BackBill operUpdateBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        operBackBill.OpenInsertBackBill(conn);
        operUpdateBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Both this query and the period query filter TransModle 2. If Loan_Balance returns no
        // row, the previously loaded loan stays in operLoanBalance.
        PreparedStatement stmtLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
        // Unlike BatchPayAcc, status 10 loans are included and loans with a non-null commonflag
        // are left out. Periods are matched on PayDate equal to accountDate.
        PreparedStatement stmtLoanStatus = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
        stmtLoanStatus.setString(1, accountDate);
        ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
        try {
            while (rsLoanStatus.next()) {
                String putOutNo = rsLoanStatus.getString("PutOutNo");
                if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)) {
                    // Loan_Balance is read again only when the loan number changes. This relies on
                    // the rows of one loan coming together.
                    stmtLoanBalance.setString(1, putOutNo);
                    ResultSet rsLoanBalance = stmtLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        operLoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    lastPutOutNo = putOutNo;
                }
                HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                double payOverdueCorp = rsLoanStatus.getDouble("PayOverdueCorp");
                double actualOverdueCorp = rsLoanStatus.getDouble("ActualOverdueCorp");
                double payInte = rsLoanStatus.getDouble("PayInte");
                double actualInte = rsLoanStatus.getDouble("ActualInte");
                double payInnerInte = rsLoanStatus.getDouble("PayInnerInte");
                double actualInnerInte = rsLoanStatus.getDouble("ActualInnerInte");
                double payOutInte = rsLoanStatus.getDouble("PayOutInte");
                double actualOutInte = rsLoanStatus.getDouble("ActualOutInte");
                double payInnerInteFine = rsLoanStatus.getDouble("PayInnerInteFine");
                double actualInnerInteFine = rsLoanStatus.getDouble("ActualInnerInteFine");
                double payOutInteFine = rsLoanStatus.getDouble("PayOutInteFine");
                double actualOutInteFine = rsLoanStatus.getDouble("ActualOutInteFine");
                // payAmount1 is the period's scheduled fee and decides whether the period gets a
                // bill.
                double payAmount1 = rsLoanStatus.getDouble("PayAmount1");
                double actualPayAmount1 = rsLoanStatus.getDouble("ActualPayAmount1");
                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "PayInte", payInte);
                inputPara = SetInputPara(inputPara, "PayInnerInte", payInnerInte);
                inputPara = SetInputPara(inputPara, "PayOutInte", payOutInte);
                inputPara = SetInputPara(inputPara, "PayOverdueCorp", payOverdueCorp);
                inputPara = SetInputPara(inputPara, "PayInnerInteFine", payInnerInteFine);
                inputPara = SetInputPara(inputPara, "PayOutInteFine", payOutInteFine);
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
                inputPara = SetInputPara(inputPara, "BillType", "11");
                inputPara = SetInputPara(inputPara, "AccDate", accountDate);
                inputPara = SetInputPara(inputPara, "DeductType", "B");
                inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
                inputPara = SetInputPara(inputPara, "STerm", rsLoanStatus.getInt("STerm"));
                inputPara = SetInputPara(inputPara, "AheadNum", rsLoanStatus.getInt("AheadNum"));
                inputPara = SetInputPara(inputPara, "PayDate", rsLoanStatus.getString("PayDate"));
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
                inputPara = SetInputPara(inputPara, "PayAmount1", payAmount1);
                inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
                inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                // SendDate is the time each row is processed, not the batch start.
                inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
                double avgFeeAmt = 0.0;
                // Only loans with this bank code and business type 1010160 get an average fee. All
                // others pass 0.
                if ("RL20150105000002".equals(operLoanBalance.getBankCodeNo()) && "1010160".equals(operLoanBalance.getBusinessType())) {
                    double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(operLoanBalance.getPutOutNo(),
                            conn).get("240101001")).doubleValue());
                    // The fee balance is spread evenly over the terms left. Example: balance 600
                    // with CTerm 12 at STerm 6 gives 100. When no terms are left, AvgFeeAmt stays
                    // 0.
                    int leftTerm = operLoanBalance.getCTerm() - rsLoanStatus.getInt("STerm");
                    if (operLoanBalance.getBusinessType().equals("1010160") && leftTerm != 0) {
                        avgFeeAmt = feeBalance / leftTerm;
                    }
                }
                inputPara = SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
                // Only periods with fee due produce a bill, and count counts only those bills.
                if (payAmount1 > 0.0) {
                    maxNo++;
                    String billNo = new StringBuilder().append(stringDate).append(NumberTools.lPad(maxNo, 8, '0')).toString();
                    String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                    // 应还费用依次冲抵费用、罚息、利息、本金
                    double remainAmt = payAmount1;
                    if (remainAmt > actualPayAmount1) {
                        remainAmt = remainAmt - actualPayAmount1;
                        inputPara = SetInputPara(inputPara, "ActualPayAmount1", actualPayAmount1);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualPayAmount1", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualOutInteFine) {
                        remainAmt = remainAmt - actualOutInteFine;
                        inputPara = SetInputPara(inputPara, "ActualOutInteFine", actualOutInteFine);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOutInteFine", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInnerInteFine) {
                        remainAmt = remainAmt - actualInnerInteFine;
                        inputPara = SetInputPara(inputPara, "ActualInnerInteFine", actualInnerInteFine);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInnerInteFine", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualOutInte) {
                        remainAmt = remainAmt - actualOutInte;
                        inputPara = SetInputPara(inputPara, "ActualOutInte", actualOutInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOutInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInnerInte) {
                        remainAmt = remainAmt - actualInnerInte;
                        inputPara = SetInputPara(inputPara, "ActualInnerInte", actualInnerInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInnerInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    if (remainAmt > actualInte) {
                        remainAmt = remainAmt - actualInte;
                        inputPara = SetInputPara(inputPara, "ActualInte", actualInte);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualInte", remainAmt);
                        remainAmt = 0.0;
                    }
                    // As in BatchPayAcc, any amount beyond actualOverdueCorp is left unposted by
                    // this last step.
                    if (remainAmt > actualOverdueCorp) {
                        inputPara = SetInputPara(inputPara, "ActualOverdueCorp", actualOverdueCorp);
                    } else {
                        inputPara = SetInputPara(inputPara, "ActualOverdueCorp", remainAmt);
                    }
                    inputPara = SetInputPara(inputPara, "BillNo", billNo);
                    inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
                    CalcLoanPay operCalcLoanPay = new CalcLoanPay();
                    operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
                    // CalcLoanBalance changes operLoanBalance, and later rows of the same loan
                    // keep using that object.
                    operCalcLoanPay.CalcLoanBalance(inputPara, operLoanBalance);
                    LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                    operBackBill.InsertBackBill();
                    operLoanBackStatus.UpdateSql();
                    operLoanBalance.UpdateLoanBalance();
                    billList.add(billNo);
                    // When payAmount1 is 0 nothing is queued, but count is still checked, so the
                    // same 500 threshold applies.
                    count++;
                }
                if (count >= 500) {
                    count = 0;
                    operBackBill.executeBatch();
                    operLoanBackStatus.executeBatch();
                    operLoanBalance.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    operUpdateBackBill.batchUpdateInteFine(billList, conn);
                    conn.commit();
                    billList.clear();
                }
            }
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            operUpdateBackBill.batchUpdateInteFine(billList, conn);
            billList.clear();
            conn.commit();
            operBackBill.close();
            operUpdateBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsLoanStatus.close();
            stmtLoanBalance.close();
            stmtLoanStatus.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    public void BatchPayAccSZ(String transactionCode, String putOutNoParam, HashMap<String, String> paraMap, String extraFlag, Connection conn)
            throws Exception {
        // paraMap keys are case-sensitive: "Sterm", "ACCDATE" and "TranSchannel".
        String sterm = DataConvert.toString(paraMap.get("Sterm"));
        String accDate = DataConvert.toString(paraMap.get("ACCDATE"));
        String tranSchannel = DataConvert.toString(paraMap.get("TranSchannel"));
        // Bill numbers use the date part of ACCDATE, as in BatchPayAcc.
        String stringDate = DateTools.getStringDate(accDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
        int count = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        operBackBill.OpenInsertBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement stmtLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        // Processes the single period sterm of putOutNoParam, and only for TransModle 3 or 4 loans
        // in status 0 or 1 with no common flag.
        PreparedStatement stmtLoanStatus = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
        // sterm is bound as a string, as read from paraMap.
        stmtLoanStatus.setString(1, sterm);
        stmtLoanStatus.setString(2, putOutNoParam);
        ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
        try {
            while (rsLoanStatus.next()) {
                String putOutNo = rsLoanStatus.getString("PutOutNo");
                // There is no lastPutOutNo check here, so the loan row is read again for every
                // period row.
                stmtLoanBalance.setString(1, putOutNo);
                ResultSet rsLoanBalance = stmtLoanBalance.executeQuery();
                if (rsLoanBalance.next()) {
                    operLoanBalance.SetLoanBalance(rsLoanBalance);
                }
                rsLoanBalance.close();
                // Every period row gets its own bill number from the counter seeded at the start.
                maxNo++;
                String billNo = new StringBuilder().append(stringDate).append(NumberTools.lPad(maxNo, 8, '0')).toString();
                String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                inputPara = SetInputPara(inputPara, "BillNo", billNo);
                inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
                // Type 11 bills are written with DeductType B and the channel passed in paraMap.
                inputPara = SetInputPara(inputPara, "BillType", "11");
                inputPara = SetInputPara(inputPara, "AccDate", accDate);
                inputPara = SetInputPara(inputPara, "DeductType", "B");
                inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
                inputPara = SetInputPara(inputPara, "STerm", rsLoanStatus.getInt("STerm"));
                inputPara = SetInputPara(inputPara, "AheadNum", rsLoanStatus.getInt("AheadNum"));
                inputPara = SetInputPara(inputPara, "PayDate", rsLoanStatus.getString("PayDate"));
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
                inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
                inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
                inputPara = SetInputPara(inputPara, "dcPayCorp", rsLoanStatus.getDouble("dcPayCorp"));
                inputPara = SetInputPara(inputPara, "dcActualCorp", rsLoanStatus.getDouble("dcActualCorp"));
                inputPara = SetInputPara(inputPara, "dcPayInte", rsLoanStatus.getDouble("dcPayInte"));
                inputPara = SetInputPara(inputPara, "dcActualInte", rsLoanStatus.getDouble("dcActualInte"));
                inputPara = SetInputPara(inputPara, "dcPayInnerFine", rsLoanStatus.getDouble("dcPayInnerFine"));
                inputPara = SetInputPara(inputPara, "dcActualInnerFine", rsLoanStatus.getDouble("dcActualInnerFine"));
                inputPara = SetInputPara(inputPara, "dcPayOutFine", rsLoanStatus.getDouble("dcPayOutFine"));
                inputPara = SetInputPara(inputPara, "dcActualOutFine", rsLoanStatus.getDouble("dcActualOutFine"));
                inputPara = SetInputPara(inputPara, "dcPayDate", rsLoanStatus.getString("dcPayDate"));
                inputPara = SetInputPara(inputPara, "dcStatus", rsLoanStatus.getString("dcStatus"));
                inputPara = SetInputPara(inputPara, "TranSchannel", tranSchannel);
                // Only CalcBackBill runs. No period or loan calculation is made for these type 11
                // bills.
                new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
                LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                operBackBill.InsertBackBill();
                operLoanBackStatus.UpdateSql();
                operLoanBalance.UpdateLoanBalance();
                // count is raised per period row, so every 500 bills the work is executed and
                // committed.
                if (++count >= 500) {
                    count = 0;
                    operBackBill.executeBatch();
                    operLoanBackStatus.executeBatch();
                    operLoanBalance.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    conn.commit();
                }
            }
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            conn.commit();
            operBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsLoanStatus.close();
            stmtLoanBalance.close();
            stmtLoanStatus.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Reads the same three paraMap keys as BatchPayAccSZ and selects the same period rows.
     */
    public void IRRBatchPayAccSZ(String transactionCode, String putOutNoParam, HashMap<String, String> paraMap, String extraFlag, Connection conn)
            throws Exception {
        String sterm = DataConvert.toString(paraMap.get("Sterm"));
        String accDate = DataConvert.toString(paraMap.get("ACCDATE"));
        String tranSchannel = DataConvert.toString(paraMap.get("TranSchannel"));
        String stringDate = DateTools.getStringDate(accDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
        int count = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        operBackBill.OpenInsertBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpdateLedgerGeneral(conn);
        PreparedStatement stmtLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        // The same selection as BatchPayAccSZ, but the bill type is 04 and the ledger general is
        // opened for update only.
        PreparedStatement stmtLoanStatus = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
        stmtLoanStatus.setString(1, sterm);
        stmtLoanStatus.setString(2, putOutNoParam);
        ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
        try {
            while (rsLoanStatus.next()) {
                String putOutNo = rsLoanStatus.getString("PutOutNo");
                // As in BatchPayAccSZ, the loan row is read again for every period row.
                stmtLoanBalance.setString(1, putOutNo);
                ResultSet rsLoanBalance = stmtLoanBalance.executeQuery();
                if (rsLoanBalance.next()) {
                    operLoanBalance.SetLoanBalance(rsLoanBalance);
                }
                rsLoanBalance.close();
                maxNo++;
                String billNo = new StringBuilder().append(stringDate).append(NumberTools.lPad(maxNo, 8, '0')).toString();
                String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                inputPara = SetInputPara(inputPara, "BillNo", billNo);
                inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
                // Type 04 bills are written here, unlike the type 11 bills of BatchPayAccSZ.
                inputPara = SetInputPara(inputPara, "BillType", "04");
                inputPara = SetInputPara(inputPara, "AccDate", accDate);
                inputPara = SetInputPara(inputPara, "DeductType", "B");
                inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
                inputPara = SetInputPara(inputPara, "STerm", rsLoanStatus.getInt("STerm"));
                inputPara = SetInputPara(inputPara, "AheadNum", rsLoanStatus.getInt("AheadNum"));
                inputPara = SetInputPara(inputPara, "PayDate", rsLoanStatus.getString("PayDate"));
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
                inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
                inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                // SendDate is taken per row, at the time each bill is built.
                inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
                inputPara = SetInputPara(inputPara, "dcPayCorp", rsLoanStatus.getDouble("dcPayCorp"));
                inputPara = SetInputPara(inputPara, "dcActualCorp", rsLoanStatus.getDouble("dcActualCorp"));
                inputPara = SetInputPara(inputPara, "dcPayInte", rsLoanStatus.getDouble("dcPayInte"));
                inputPara = SetInputPara(inputPara, "dcActualInte", rsLoanStatus.getDouble("dcActualInte"));
                inputPara = SetInputPara(inputPara, "dcPayInnerFine", rsLoanStatus.getDouble("dcPayInnerFine"));
                inputPara = SetInputPara(inputPara, "dcActualInnerFine", rsLoanStatus.getDouble("dcActualInnerFine"));
                inputPara = SetInputPara(inputPara, "dcPayOutFine", rsLoanStatus.getDouble("dcPayOutFine"));
                inputPara = SetInputPara(inputPara, "dcActualOutFine", rsLoanStatus.getDouble("dcActualOutFine"));
                inputPara = SetInputPara(inputPara, "dcPayDate", rsLoanStatus.getString("dcPayDate"));
                inputPara = SetInputPara(inputPara, "dcStatus", rsLoanStatus.getString("dcStatus"));
                inputPara = SetInputPara(inputPara, "TranSchannel", tranSchannel);
                // The amount passed as principal plus interest is the dc scheduled principal plus
                // the dc scheduled interest.
                inputPara = SetInputPara(inputPara, "PayCorpInte", rsLoanStatus.getDouble("dcPayCorp") + rsLoanStatus.getDouble("dcPayInte"));
                new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
                LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                operBackBill.InsertBackBill();
                // Only the back bill and ledger writers receive rows here. The period and
                // loan-balance batches are executed empty.
                if (++count >= 500) {
                    count = 0;
                    operBackBill.executeBatch();
                    operLoanBackStatus.executeBatch();
                    operLoanBalance.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    conn.commit();
                }
            }
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            conn.commit();
            operBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsLoanStatus.close();
            stmtLoanBalance.close();
            stmtLoanStatus.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    public void BatchPayAvgLF(String transactionCode, String accountDate, Connection conn) throws Exception {
        // Books the monthly fee, fee interest and consult fee of periods due tomorrow as type 02
        // bills.
        String accDate = accountDate;
        String stringDate = DateTools.getStringDate(accountDate);
        String relativeDate = DateTools.getRelativeDate(accountDate, "D", 1);
        int count = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        operBackBill.OpenInsertBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // relativeDate is the day after accountDate. The job books periods due tomorrow, while
        // AccDate stays today.
        String sqlMinPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + relativeDate + "' ";
        // Periods that already have a status 1 type 02 bill for the term are skipped, so a rerun
        // does not book them again.
        PreparedStatement stmtLoanStatus = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
        stmtLoanStatus.setString(1, relativeDate);
        ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
        // One GetLedgerDetailList serves the whole run, and getNotCalInte is asked again for every
        // period with the loan's bank code.
        GetLedgerDetailList ldl = new GetLedgerDetailList();
        try {
            while (rsLoanStatus.next()) {
                count++;
                String paydate = "";
                // The statement is prepared, run and closed for every period row.
                PreparedStatement psMinPayDate = conn.prepareStatement(sqlMinPayDate);
                psMinPayDate.setString(1, rsLoanStatus.getString("putoutno"));
                ResultSet rsMinPayDate = psMinPayDate.executeQuery();
                if (rsMinPayDate.next()) {
                    paydate = DataConvert.toString(rsMinPayDate.getString("PayDate"));
                }
                rsMinPayDate.close();
                psMinPayDate.close();
                if (paydate == "") {
                    paydate = relativeDate;
                }
                // Days from the earliest unpaid due date up to tomorrow to tomorrow. When there is
                // none, it is 0.
                int cDays = DateTools.getDays(paydate, relativeDate);
                // The loan is loaded from the database on every row. The values used come from
                // operLoanBalance, not from the lb columns selected in the join.
                operLoanBalance.SetLoanBalance(rsLoanStatus.getString("putoutno"), conn);
                String putOutNo = rsLoanStatus.getString("putoutno");
                rsLoanStatus.getString("bankcodeno");
                rsLoanStatus.getString("businesstype");
                rsLoanStatus.getString("orgid");
                int sterm = rsLoanStatus.getInt("sterm");
                int aheadNum = rsLoanStatus.getInt("aheadnum");
                rsLoanStatus.getDouble("cashflow");
                double feedeferredvalue = rsLoanStatus.getDouble("feedeferredvalue");
                double feeinte = rsLoanStatus.getDouble("feeinte");
                double confee = rsLoanStatus.getDouble("confee");
                // payinte and payoverduecorp are the period's scheduled amounts, not net of what
                // has already been paid.
                double payinte = rsLoanStatus.getDouble("payinte");
                double payoverduecorp = rsLoanStatus.getDouble("payoverduecorp");
                HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
                inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
                inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
                // Type 02 bills are dated today, while PayDate is tomorrow.
                inputPara = SetInputPara(inputPara, "BillType", "02");
                inputPara = SetInputPara(inputPara, "AccDate", accDate);
                inputPara = SetInputPara(inputPara, "DeductType", "B");
                inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);
                inputPara = SetInputPara(inputPara, "STerm", sterm);
                inputPara = SetInputPara(inputPara, "AheadNum", aheadNum);
                inputPara = SetInputPara(inputPara, "PayDate", relativeDate);
                inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
                inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
                inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                inputPara = SetInputPara(inputPara, "SendDate", StringFunction.getTodayNow());
                // Full period fee values, rounded, with no proration, unlike AutoPayOff.
                inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feedeferredvalue, 2));
                inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeinte, 2));
                inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(confee, 2));
                inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
                // Principal plus interest is passed only for TransModle 2, 3 and 4. Every other
                // mode sends 0.
                if (!"2".equals(operLoanBalance.getTransModle()) && !"3".equals(operLoanBalance.getTransModle())
                        && !"4".equals(operLoanBalance.getTransModle())) {
                    inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
                } else {
                    // Example: payoverduecorp 800 and payinte 50 give PayCorpInte 850.
                    inputPara = SetInputPara(inputPara, "PayCorpInte", payoverduecorp + payinte);
                }
                // The bill number is transaction code + date + loan number, so it is the same on
                // every run. Two qualifying periods of one loan due on the same day get the same
                // number.
                String billNo = new StringBuilder().append(transactionCode).append(stringDate).append(operLoanBalance.getPutOutNo()).toString();
                // SerialNo therefore starts with the transaction code twice.
                String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                inputPara = SetInputPara(inputPara, "BillNo", billNo);
                inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
                // The back bill is built here, before the days check below. If the check then
                // zeroes MonyInte, PayMonyInte and ConFeeInte, the back bill still carries the
                // period's values and only LedgerDeal receives the zeros. Moving CalcBackBill
                // after the check would change what the bill records.
                new CalcLoanPay().CalcBackBill(inputPara, operBackBill);
                // 超出不计息天数时不计月利差及费用
                if (cDays > ldl.getNotCalInte(operLoanBalance.getBankCodeNo(), conn)) {
                    inputPara = SetInputPara(inputPara, "MonyInte", 0);
                    inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
                    inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
                }
                LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                // The bill is queued after LedgerDeal, which received the bill as CalcBackBill
                // filled it before the threshold check.
                operBackBill.InsertBackBill();
                // count is raised for every period read, so this flushes and commits every 500
                // periods. The final flush below handles the rest.
                if (count % 500 == 0) {
                    operBackBill.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    conn.commit();
                    // Prints the running count to standard output at each commit.
                    System.out.println("已处理" + count + "笔");
                }
            }
            // Final flush for the periods after the last full block of 500.
            operBackBill.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            conn.commit();
            operBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsLoanStatus.close();
            stmtLoanStatus.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    public void BatchPayAcc2(String bankCodeNo, String transactionCode, String billNo, String accountDate, Connection conn) throws Exception {
        // Posts a real-time repayment for one bill of the given bank. PayMoney and ActualPayMoney
        // both take the loan's PayMoney, not the bill's.
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        LoanBalance operLoanBalance = new LoanBalance();
        BackBill operBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        operBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // The join on Loan_Balance makes the lookup fail, and the method do nothing, when the
        // bill's loan does not belong to bankCodeNo.
        java.sql.PreparedStatement stmtBackBill = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
        // The bank code is bound first and the bill number second, matching the order of the
        // placeholders.
        stmtBackBill.setString(1, bankCodeNo);
        stmtBackBill.setString(2, billNo);
        java.sql.ResultSet rsBackBill = stmtBackBill.executeQuery();
        if (rsBackBill.next()) {
            // Same check as HandPayAcc. A true result throws before any row is queued.
            if (check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"), rsBackBill.getDouble("ActualOverdueCorp"),
                    rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), rsBackBill.getDouble("ActualInnerInteFine"),
                    rsBackBill.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
            java.util.HashMap<String, AttributeField> inputPara = new java.util.HashMap<String, AttributeField>();
            inputPara = SetInputPara(inputPara, "TransNo", transactionCode);
            inputPara = SetInputPara(inputPara, "BillNo", billNo);
            inputPara = SetInputPara(inputPara, "SerialNo", serialNo);
            inputPara = SetInputPara(inputPara, "AccDate", rsBackBill.getString("AccDate"));
            inputPara = SetInputPara(inputPara, "DeductType", "S"); // “S”代表实时扣款，“B”代表批量扣款
            inputPara = SetInputPara(inputPara, "PutOutNo", rsBackBill.getString("PutOutNo"));
            inputPara = SetInputPara(inputPara, "STerm", rsBackBill.getInt("STerm"));
            inputPara = SetInputPara(inputPara, "AheadNum", rsBackBill.getInt("AheadNum"));
            inputPara = SetInputPara(inputPara, "BillType", rsBackBill.getString("BillType"));
            inputPara = SetInputPara(inputPara, "PayDate", rsBackBill.getString("PayDate"));
            // The loan is loaded after the join has confirmed its bank code.
            operLoanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), conn);
            inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency());
            inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID());
            inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
            inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
            inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod());
            inputPara = SetInputPara(inputPara, "PayInte", rsBackBill.getDouble("PayInte"));
            inputPara = SetInputPara(inputPara, "ActualInte", rsBackBill.getDouble("ActualInte"));
            inputPara = SetInputPara(inputPara, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
            inputPara = SetInputPara(inputPara, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
            inputPara = SetInputPara(inputPara, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
            inputPara = SetInputPara(inputPara, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
            inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
            inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
            inputPara = SetInputPara(inputPara, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
            inputPara = SetInputPara(inputPara, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
            inputPara = SetInputPara(inputPara, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            inputPara = SetInputPara(inputPara, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            inputPara = SetInputPara(inputPara, "PayMoney", operLoanBalance.getPayMoney());
            inputPara = SetInputPara(inputPara, "ActualPayMoney", operLoanBalance.getPayMoney());
            inputPara = SetInputPara(inputPara, "TopBusinessType", operLoanBalance.getTopBusinessType());
            inputPara = SetInputPara(inputPara, "BankCodeNo", operLoanBalance.getBankCodeNo());
            inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
            CalcLoanPay operCalcLoanPay = new CalcLoanPay();
            operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
            operCalcLoanPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
            // CalcLoanBalance works on the loan in memory, without a connection, before any batch
            // runs.
            operCalcLoanPay.CalcLoanBalance(inputPara, operLoanBalance);
            operLoanBackStatus.UpdateSql();
            operBackBill.UpdateBackBill();
            operLoanBalance.UpdateLoanBalance();
            LedgerDeal(operLedgerDetail, operLedgerGeneral, inputPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
            // Bill, period, loan and ledger batches all run before HandLedgerGeneral and
            // CalcLoanPay2.
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
            // Runs after HandLedgerGeneral here, whereas HandPayAcc runs it before.
            if (transactionCode.equals("2401")) {
                new CalcLoanPay2().LoanBackStatus(inputPara, conn);
            }
        }
        operBackBill.close();
        operLoanBackStatus.close();
        operLoanBalance.close();
        operLedgerDetail.close();
        operLedgerGeneral.close();
        if (rsBackBill != null) {
            rsBackBill.close();
        }
        if (stmtBackBill != null) {
            stmtBackBill.close();
        }
    }

    public void BatchRushPayAcc(String transactionCode, String accountDate, Connection conn) throws Exception {
        // Applies public housing fund amounts received on accountDate to each loan's unpaid
        // periods in order. Each period touched gets a type 22 bill with return channel 30, and
        // the amount used is added to GJJ_CTOB.
        String stringDate = DateTools.getStringDate(accountDate);
        // The counter is seeded once from Back_Bill for accountDate's date part and raised for
        // every period touched.
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", stringDate, 8, conn);
        String lastPutOutNo = "";
        ArrayList<String> billList = new ArrayList<String>();
        int count = 0;
        LedgerDetail operLedgerDetail = new LedgerDetail();
        LedgerGeneral operLedgerGeneral = new LedgerGeneral();
        BackBill operBackBill = new BackBill();
        BackBill operUpdateBackBill = new BackBill();
        LoanBackStatus operLoanBackStatus = new LoanBackStatus();
        LoanBalance operLoanBalance = new LoanBalance();
        operBackBill.OpenInsertBackBill(conn);
        operUpdateBackBill.OpenUpdateBackBill(conn);
        operLoanBackStatus.OpenUpdateSql(conn);
        operLoanBalance.OpenUpdateLoanBalance(conn);
        operLedgerDetail.OpenInsertLedgerDetail(conn);
        operLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement stmtLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
        // useAmt starts from 0 when it is null, so the first run for a record stores just the
        // amount it used.
        PreparedStatement stmtUpdateUseAmt = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
        // Unpaid periods due on or before the loan's interest calculation date, oldest first. Both
        // the waterfall and the carry-over depend on this order.
        PreparedStatement stmtLoanStatus = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
        // The two halves match on the GJJ loan number computed with argument '1' and with '2'.
        // Because of union all, one loan can appear twice, once per match, and is then processed
        // twice with the same available amount.
        PreparedStatement stmtGjj = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')");
        // Both halves of the union are bound to the same accountDate.
        stmtGjj.setString(1, accountDate);
        stmtGjj.setString(2, accountDate);
        ResultSet rsGjj = stmtGjj.executeQuery();
        try {
            while (rsGjj.next()) {
                String putOutNo = rsGjj.getString("PutOutNo");
                // Loan_Balance is read again only when the loan number differs from the previous
                // GJJ row.
                if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo)) {
                    stmtLoanBalance.setString(1, putOutNo);
                    ResultSet rsLoanBalance = stmtLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        operLoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    lastPutOutNo = putOutNo;
                }
                // PayAmt is the amount still available for this GJJ record, that is PayAmt less
                // useAmt as stored before this run.
                double payAmt = rsGjj.getDouble("PayAmt");
                // Nothing is left of this GJJ record after earlier use, so no period is touched
                // and useAmt is not updated.
                if (payAmt <= 0.0) {
                    continue;
                }
                // The period query is bound to this loan and run again for every GJJ row.
                stmtLoanStatus.setString(1, putOutNo);
                ResultSet rsLoanStatus = stmtLoanStatus.executeQuery();
                // Periods are taken oldest first, and what one period does not absorb is carried
                // in payAmt to the next. The loop stops when payAmt is exactly 0.0 or the periods
                // run out; any remainder is then simply not recorded as used.
                while (rsLoanStatus.next() && payAmt != 0.0) {
                    // Each figure is scheduled minus paid for this period, so a partly paid period
                    // offers only what is still owed.
                    double currentCorp = rsLoanStatus.getDouble("PayCurrentCorp") - rsLoanStatus.getDouble("ActualCurrentCorp");
                    double defaultCorp = rsLoanStatus.getDouble("PayDefaultCorp") - rsLoanStatus.getDouble("ActualDefaultCorp");
                    double overdueCorp = rsLoanStatus.getDouble("PayOverdueCorp") - rsLoanStatus.getDouble("ActualOverdueCorp");
                    double inte = rsLoanStatus.getDouble("PayInte") - rsLoanStatus.getDouble("ActualInte");
                    double innerInte = rsLoanStatus.getDouble("PayInnerInte") - rsLoanStatus.getDouble("ActualInnerInte");
                    double outInte = rsLoanStatus.getDouble("PayOutInte") - rsLoanStatus.getDouble("ActualOutInte");
                    double innerInteFine = rsLoanStatus.getDouble("PayInnerInteFine") - rsLoanStatus.getDouble("ActualInnerInteFine");
                    double outInteFine = rsLoanStatus.getDouble("PayOutInteFine") - rsLoanStatus.getDouble("ActualOutInteFine");
                    // 还款金额依次冲抵罚息、利息、本金，剩余部分留给下一期
                    double remainAmt;
                    // Each component variable ends up holding the amount applied to it. When the
                    // remainder covers a component fully, the variable keeps its outstanding
                    // value. Example: payAmt 100 against inte 40 and currentCorp 50, all other
                    // components 0, applies 40 and 50 and carries 10 to the next period.
                    if (payAmt > outInteFine) {
                        remainAmt = payAmt - outInteFine;
                    } else {
                        outInteFine = payAmt;
                        remainAmt = 0.0;
                    }
                    if (remainAmt > innerInteFine) {
                        remainAmt = remainAmt - innerInteFine;
                    } else {
                        innerInteFine = remainAmt;
                        remainAmt = 0.0;
                    }
                    if (remainAmt > outInte) {
                        remainAmt = remainAmt - outInte;
                    } else {
                        outInte = remainAmt;
                        remainAmt = 0.0;
                    }
                    if (remainAmt > innerInte) {
                        remainAmt = remainAmt - innerInte;
                    } else {
                        innerInte = remainAmt;
                        remainAmt = 0.0;
                    }
                    if (remainAmt > inte) {
                        remainAmt = remainAmt - inte;
                    } else {
                        inte = remainAmt;
                        remainAmt = 0.0;
                    }
                    if (remainAmt > overdueCorp) {
                        remainAmt = remainAmt - overdueCorp;
                    } else {
                        overdueCorp = remainAmt;
                        remainAmt = 0.0;
                    }
                    // Default principal is covered after overdue principal and before current
                    // principal.
                    if (remainAmt > defaultCorp) {
                        remainAmt = remainAmt - defaultCorp;
                    } else {
                        defaultCorp = remainAmt;
                        remainAmt = 0.0;
                    }
                    // Unlike the earlier steps, this one writes the leftover back into payAmt so
                    // the while loop can apply it to the next period.
                    if (remainAmt > currentCorp) {
                        payAmt = remainAmt - currentCorp;
                    } else {
                        currentCorp = remainAmt;
                        payAmt = 0.0;
                    }
                    HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
                    // Every period visited gets a bill, even one with nothing outstanding. In that
                    // case all the applied amounts are 0 and the whole remainder passes to the
                    // next period.
                    maxNo++;
                    String billNo = new StringBuilder().append(stringDate).append(NumberTools.lPad(maxNo, 8, '0')).toString();
                    String serialNo = new StringBuilder().append(transactionCode).append(billNo).toString();
                    inputPara = SetInputPara(inputPara, "LoanTerm", operLoanBalance.getLoanTerm());
                    inputPara = SetInputPara(inputPara, "BusinessType", operLoanBalance.getBusinessType());
                    inputPara = SetInputPara(inputPara, "PayCurrentCorp", rsLoanStatus.getDouble("PayCurrentCorp"), false);
                    inputPara = SetInputPara(inputPara, "PayInte", rsLoanStatus.getDouble("PayInte"));
                    // The applied amounts are rounded to 2 places here, while payAmt carried to
                    // the next period is not.
                    inputPara = SetInputPara(inputPara, "ActualCurrentCorp", NumberTools.round(currentCorp, 2), false);
                    inputPara = SetInputPara(inputPara, "ActualInte", NumberTools.round(inte, 2));
                    inputPara = SetInputPara(inputPara, "PayDefaultCorp", rsLoanStatus.getDouble("PayDefaultCorp"), false);
                    inputPara = SetInputPara(inputPara, "PayInnerInte", rsLoanStatus.getDouble("PayInnerInte"), false);
                    inputPara = SetInputPara(inputPara, "ActualDefaultCorp", NumberTools.round(defaultCorp, 2), false);
                    inputPara = SetInputPara(inputPara, "ActualInnerInte", NumberTools.round(innerInte, 2));
                    inputPara = SetInputPara(inputPara, "PayOverdueCorp", rsLoanStatus.getDouble("PayOverdueCorp"), false);
                    inputPara = SetInputPara(inputPara, "PayOutInte", rsLoanStatus.getDouble("PayOutInte"), false);
                    inputPara = SetInputPara(inputPara, "ActualOverdueCorp", NumberTools.round(overdueCorp, 2));
                    inputPara = SetInputPara(inputPara, "ActualOutInte", NumberTools.round(outInte, 2));
                    inputPara = SetInputPara(inputPara, "PayInnerInteFine", rsLoanStatus.getDouble("PayInnerInteFine"), false);
                    inputPara = SetInputPara(inputPara, "PayOutInteFine", rsLoanStatus.getDouble("PayOutInteFine"), false);
                    inputPara = SetInputPara(inputPara, "ActualInnerInteFine", NumberTools.round(innerInteFine, 2));
                    inputPara = SetInputPara(inputPara, "ActualOutInteFine", NumberTools.round(outInteFine, 2));
                    inputPara = SetInputPara(inputPara, "OrgID", operLoanBalance.getOrgID(), false);
                    inputPara = SetInputPara(inputPara, "GracePeriod", operLoanBalance.getGracePeriod(), false);
                    inputPara = SetInputPara(inputPara, "TransNo", transactionCode, false);
                    inputPara = SetInputPara(inputPara, "BillNo", billNo, false);
                    inputPara = SetInputPara(inputPara, "SerialNo", serialNo, false);
                    inputPara = SetInputPara(inputPara, "BillType", "22", false);
                    // GJJ bills always carry AccountFlag "0" and return channel "30".
                    inputPara = SetInputPara(inputPara, "AccountFlag", "0", false);
                    inputPara = SetInputPara(inputPara, "AccDate", accountDate, false);
                    inputPara = SetInputPara(inputPara, "DeductType", "B", false);
                    inputPara = SetInputPara(inputPara, "ReturnChannel", "30", false);
                    inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo, false);
                    inputPara = SetInputPara(inputPara, "STerm", rsLoanStatus.getInt("STerm"), false);
                    inputPara = SetInputPara(inputPara, "AheadNum", rsLoanStatus.getInt("AheadNum"), false);
                    inputPara = SetInputPara(inputPara, "PayDate", rsLoanStatus.getString("PayDate"), false);
                    inputPara = SetInputPara(inputPara, "Currency", operLoanBalance.getCurrency(), false);
                    // The deduct account numbers come from the loan row joined into the period
                    // query.
                    inputPara = SetInputPara(inputPara, "DeductAccNo", rsLoanStatus.getString("DeductAccNo"), false);
                    inputPara = SetInputPara(inputPara, "DeductAccNo1", rsLoanStatus.getString("DeductAccNo1"), false);
                    inputPara = SetInputPara(inputPara, "DeductAccNo2", rsLoanStatus.getString("DeductAccNo2"), false);
                    // Passed as normal plus overdue balance as loaded or as changed by earlier
                    // periods of the same loan.
                    inputPara = SetInputPara(inputPara, "LoanBalance", operLoanBalance.getNormalBalance() + operLoanBalance.getOverDueBalance(), false);
                    inputPara = SetInputPara(inputPara, "OverDueInte", rsLoanStatus.getDouble("OverDueInte"), false);
                    inputPara = SetInputPara(inputPara, "BusinessSubType", operLoanBalance.getBusinessSubType());
                    inputPara = SetInputPara(inputPara, "CustomerType", operLoanBalance.getCustomerType());
                    // A flag of "SDB" sets BankFlag to "1". Empty, null or "PAB" set "0". Any
                    // other non-empty flag leaves BankFlag unset.
                    if (!"".equals(operLoanBalance.getBankFlag()) && operLoanBalance.getBankFlag() != null
                            && !"PAB".equals(operLoanBalance.getBankFlag())) {
                        if (operLoanBalance.getBankFlag().equals("SDB")) {
                            inputPara = SetInputPara(inputPara, "BankFlag", "1");
                        }
                    } else {
                        inputPara = SetInputPara(inputPara, "BankFlag", "0");
                    }
                    CalcLoanPay operCalcLoanPay = new CalcLoanPay();
                    // The calculators run before the overrides below, so the bill, period and loan
                    // use the allocated amounts.
                    operCalcLoanPay.CalcBackBill(inputPara, operBackBill);
                    operCalcLoanPay.CalcLoanBackStatus(inputPara, operLoanBackStatus);
                    operCalcLoanPay.CalcLoanBalance(inputPara, operLoanBalance);
                    // ledgerPara is the same map object as inputPara, not a copy. The overrides
                    // below therefore also change inputPara. They come after CalcBackBill,
                    // CalcLoanBackStatus and CalcLoanBalance, so those three used the allocated
                    // amounts and only LedgerDeal sees the overridden ones.
                    HashMap<String, AttributeField> ledgerPara = inputPara;
                    ledgerPara = SetInputPara(ledgerPara, "ActualOverdueCorp", NumberTools.round(overdueCorp, 2));
                    // For the ledger, ActualInte is posted as the negative of the allocated
                    // overdue principal, and every fine and interest figure is zeroed. Example:
                    // with overdueCorp 30.00 allocated, LedgerDeal receives ActualOverdueCorp
                    // 30.00 and ActualInte -30.00. The back bill and period rows keep the real
                    // interest split.
                    ledgerPara = SetInputPara(ledgerPara, "ActualInte", NumberTools.round(0.0 - overdueCorp, 2));
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInteFine", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualOutInte", 0.0);
                    ledgerPara = SetInputPara(ledgerPara, "ActualInnerInte", 0.0);
                    LedgerDeal(operLedgerDetail, operLedgerGeneral, ledgerPara, register("LoanBalance", operLoanBalance).register("BackBill", operBackBill));
                    operBackBill.InsertBackBill();
                    operLoanBackStatus.UpdateSql();
                    // The bill number is kept for batchUpdateInteFine at the next flush.
                    billList.add(billNo);
                }
                // The result set for this loan's periods is closed before the next GJJ row.
                rsLoanStatus.close();
                // The loan balance is queued once per GJJ record, after all its periods.
                operLoanBalance.UpdateLoanBalance();
                // Adds what this run consumed for the loan, that is the GJJ amount available at
                // the start minus what is left. Example: PayAmt 100 with 10 left adds 90 to
                // useAmt. Later runs read PayAmt - useAmt as the amount still available.
                stmtUpdateUseAmt.setDouble(1, rsGjj.getDouble("PayAmt") - payAmt);
                stmtUpdateUseAmt.setString(2, rsGjj.getString("LoanNo"));
                stmtUpdateUseAmt.addBatch();
                // count counts GJJ records, not bills, so a commit can cover more than 500 bills.
                if (++count >= 500) {
                    count = 0;
                    operBackBill.executeBatch();
                    operLoanBackStatus.executeBatch();
                    operLoanBalance.executeBatch();
                    operLedgerDetail.executeBatch();
                    operLedgerGeneral.executeBatch();
                    // The GJJ useAmt updates are executed and committed together with the bill and
                    // ledger batches, so a block's consumption and its bills are kept or rolled
                    // back as one.
                    stmtUpdateUseAmt.executeBatch();
                    operUpdateBackBill.batchUpdateInteFine(billList, conn);
                    conn.commit();
                    billList.clear();
                }
            }
            operBackBill.executeBatch();
            operLoanBackStatus.executeBatch();
            operLoanBalance.executeBatch();
            operLedgerDetail.executeBatch();
            operLedgerGeneral.executeBatch();
            // The final flush also covers the useAmt updates queued since the last full block.
            stmtUpdateUseAmt.executeBatch();
            operUpdateBackBill.batchUpdateInteFine(billList, conn);
            billList.clear();
            conn.commit();
            operBackBill.close();
            operUpdateBackBill.close();
            operLoanBackStatus.close();
            operLoanBalance.close();
            operLedgerDetail.close();
            operLedgerGeneral.close();
            rsGjj.close();
            stmtLoanBalance.close();
            stmtGjj.close();
            stmtLoanStatus.close();
            stmtUpdateUseAmt.close();
            return;
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }
}

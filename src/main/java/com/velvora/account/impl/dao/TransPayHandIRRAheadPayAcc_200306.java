/*
 * Posts loan repayments, prepayments, payoffs, fees and waivers to the loan accounts. Each handler
 * reads a source row (a Back_Bill by number, or Deduct_Data, schedule or GJJ_CTOB rows in the
 * batch handlers) and fills a string-keyed map through SetInputPara. It hands that map to a
 * CalcLoanPay or CalcAheadPay calculator, which fills BackBill, LoanBackStatus and LoanBalance
 * entities, and passes the same map to LedgerDeal to write LedgerDetail and LedgerGeneral entries.
 * The entities are opened on the caller's Connection at the start of each method, written through
 * their Insert/Update calls, sent with executeBatch and closed at the end. The single-bill
 * handlers never commit, while the Batch* methods commit every 500 items and at the end and roll
 * back on any exception. check, checkBalance and the other query helpers let several handlers
 * refuse a bill before anything is written.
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
 * The map helpers SetInputPara, getStringInputPara, getDoubleInputPara and getIntInputPara, plus
 * register and LedgerDeal, are inherited, since this class defines none of them. All entity
 * objects are local to each method and the class has no fields, so calls share state only through
 * the database rows they read and write on the connection they are given.
 */
public class TransPayHandIRRAheadPayAcc_200306 extends TransProvider implements TransactionImpl {
    /**
     * The TransactionImpl entry point forwards TransNo, BillNo, the enter date and the connection
     * to HandIRRAheadPayAcc, with the enter date in the RunDate position. Its own RunDate and
     * Status arguments are not forwarded.
     */
    @Override
    public void execute(String TransNo, String BillNo, String RunDate, String EnterDate, ASValuePool Status, Connection conn) throws Exception {
        HandIRRAheadPayAcc(TransNo, BillNo, EnterDate, conn);
    }

    /**
     * Returns true when the term has no unpaid LoanBack_Status row able to absorb the given actual
     * amounts, and false when one exists. HandPayAcc, HandPayAccDC and BatchPayAcc2 throw their
     * duplicate-bill exception on true, before any entity is written. A row qualifies only if
     * every outstanding component (due minus actual) is at least the amount passed for it and
     * PayOffFlag is '0'. It must also be either a regular term (AheadNum 0) due on or before the
     * loan's calcdayintedate, or a prepayment term (AheadNum 1 or more) accounted on or before the
     * system business date.
     */
    public boolean check(String PutOutNo, int STerm, int AheadNum, double PayOverdueCorp, double PayInte, double PayInnerInte, double PayOutInte, double PayInnerInteFine, double PayOutInteFine, Connection conn) throws Exception {
        // The loan number is escaped with escapeSql, while the term numbers and amounts are
        // appended as Java text, so a double 50 appears in the SQL as 50.0. Example: outstanding
        // interest 50 with a passed ActualInte of 50.0 satisfies PayInte-ActualInte>=50.0. A
        // passed 50.01 makes that row fail, and with no other qualifying row the method returns
        // true.
        String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm=" + STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp>=" + PayOverdueCorp + " and PayInte-ActualInte>=" + PayInte + " and PayInnerInte-ActualInnerInte>=" + PayInnerInte + " and PayOutInte-ActualOutInte>=" + PayOutInte + " and PayInnerInteFine-ActualInnerInteFine>=" + PayInnerInteFine + " and PayOutInteFine-ActualOutInteFine>=" + PayOutInteFine + " and PayOffFlag='0' and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' ) and aheadnum = 0) or  (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
        boolean state = true;
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        // Only the existence of a first row matters; none of its columns are read.
        if (rs.next()) {
            state = false;
        }
        rs.close();
        st.close();
        return state;
    }

    /**
     * Reports whether the term's outstanding amounts equal the given amounts exactly, component by
     * component, including the fee amount PayAmount1. Returns "0" when such a LoanBack_Status row
     * exists and "1" otherwise.
     */
    public String checkFinsh(String PutOutNo, int STerm, int AheadNum, double PayOverdueCorp, double PayInte, double PayInnerInte, double PayOutInte, double PayInnerInteFine, double PayOutInteFine, double payamount1, Connection conn) throws Exception {
        String checkAccountFlag = "1";
        // Each component is tested with an exact =0 on the database's arithmetic, so a leftover of
        // 0.01 on any single component is enough to make the method return "1".
        String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and Sterm=" + STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp-" + PayOverdueCorp + "=0 and PayInte-ActualInte-" + PayInte + "=0 and PayInnerInte-ActualInnerInte-" + PayInnerInte + "=0 and PayOutInte-ActualOutInte-" + PayOutInte + "=0 and PayInnerInteFine-ActualInnerInteFine-" + PayInnerInteFine + "=0 and PayOutInteFine-ActualOutInteFine-" + PayOutInteFine + "=0 and payamount1-ActualPayAmount1- " + payamount1 + "=0";
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        if (rs.next()) {
            checkAccountFlag = "0";
        }
        rs.close();
        st.close();
        return checkAccountFlag;
    }

    /**
     * Returns "0" when this loan's Back_Bill for the given term and AheadNum carries a bill number
     * that also appears on a ledger_detail row of the loan. That ledger_detail row must have a
     * transid starting with 7003 and credit one of the two listed subjects with a positive amount.
     * Otherwise returns "1". HandirrPayAcc copies the term's feedeferredvalue, feeinte and confee
     * into its map only when this returns "1".
     */
    public String checkAGVFee(String PutOutNo, int STerm, int AheadNum, Connection conn) throws Exception {
        String AVGFeeFlag = "1";
        // The loan number is escaped and inserted twice, once for the ledger_detail subquery and
        // once for the Back_Bill filter. The term and AheadNum are appended as integers.
        String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "'   and sterm=" + STerm + " and aheadnum= " + AheadNum;
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        if (rs.next()) {
            AVGFeeFlag = "0";
        }
        rs.close();
        st.close();
        return AVGFeeFlag;
    }

    /**
     * Returns true when no ledger_general row of the loan under the given subject has debitbalance
     * plus creditbalance of at least Amt, so callers throw when the subject cannot cover the
     * amount. Example: a row with balances 80 and 0 and an Amt of 100 returns true. With an Amt of
     * 80 the row matches and the method returns false.
     */
    public boolean checkBalance(String PutOutNo, String SubjectNo, double Amt, Connection conn) throws Exception {
        String sSql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(PutOutNo) + "'" + " and (debitbalance+creditbalance)>=" + Amt + " and subjectno='" + StringEscapeUtils.escapeSql(SubjectNo) + "'";
        boolean state = true;
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        if (rs.next()) {
            state = false;
        }
        rs.close();
        st.close();
        return state;
    }

    /**
     * Posts one pending Back_Bill (BillStatus '0') as an IRR repayment. The bill's due and actual
     * amounts go into a map, and the paid fee amount is split into fee interest and fee principal
     * against the term's remaining fee figures. CalcLoanPay then builds a new bill of type "03"
     * with deduct type "B", which is inserted while the schedule and loan balance are updated and
     * ledger entries are written. Nothing is posted when no pending bill has the given number.
     */
    public void HandirrPayAcc(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sSql = "";
        double dFeeInte = 0.0d;
        double dFeeCorp = 0.0d;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        // Each entity has to be opened on conn before its Insert or Update method is used. All
        // five are closed at the end of the method whether or not a bill was found.
        BackBill.OpenInsertBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBackStatus.OpenInsertLoanBackStatus(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        HashMap inputMap = new HashMap();
        // Only an unsettled bill (BillStatus '0') with this number is read, and only its first row
        // is used.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // inputMap1 carries every due/actual pair of the bill plus its dc* amounts, dc dates
            // and status, batch serial number and channel. The channel is stored under the key
            // TranSchannel, the spelling every handler in this class uses.
            HashMap inputMap1 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayInnerInte", rs.getDouble("PayInnerInte")), "ActualInnerInte", rs.getDouble("ActualInnerInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "PayOutInte", rs.getDouble("PayOutInte")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "ActualOutInte", rs.getDouble("ActualOutInte")), "PayInnerInteFine", rs.getDouble("PayInnerInteFine")), "PayOutInteFine", rs.getDouble("PayOutInteFine")), "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")), "ActualOutInteFine", rs.getDouble("ActualOutInteFine")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "PayAmount1", rs.getDouble("PayAmount1")), "PayMoney", rs.getDouble("PayMoney")), "ActualPayMoney", rs.getDouble("ActualPayMoney")), "dcPayCorp", rs.getDouble("dcPayCorp")), "dcActualCorp", rs.getDouble("dcActualCorp")), "dcPayInte", rs.getDouble("dcPayInte")), "dcActualInte", rs.getDouble("dcActualInte")), "dcPayInnerFine", rs.getDouble("dcPayInnerFine")), "dcActualInnerFine", rs.getDouble("dcActualInnerFine")), "dcPayOutFine", rs.getDouble("dcPayOutFine")), "dcActualOutFine", rs.getDouble("dcActualOutFine")), "dcPayDate", rs.getString("dcPayDate")), "dcStatus", rs.getString("dcStatus")), "batchserialno", rs.getString("batchserialno")), "TranSchannel", rs.getString("transchannel"));
            // Loads the loan row, so the currency, organisation, term, bank code and business type
            // getters used below return this loan's values. It must run before any LoanBalance
            // getter.
            LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
            // Reads the remaining fee interest and fee principal of this exact term and AheadNum,
            // each computed as due minus paid. When no row matches, both stay 0.
            PreparedStatement psins = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
            psins.setInt(1, rs.getInt("STerm"));
            psins.setString(2, rs.getString("PutOutNo"));
            psins.setInt(3, rs.getInt("AheadNum"));
            ResultSet rsfee = psins.executeQuery();
            if (rsfee.next()) {
                dFeeInte = rsfee.getDouble("feeinte");
                dFeeCorp = rsfee.getDouble("feecorp");
                rsfee.getDouble("cashflow");
            }
            rsfee.close();
            psins.close();
            // When the bill's fee amount PayAmount1 is only partly paid, the paid part
            // ActualpayAmount1 goes to the remaining fee interest first and the rest is booked as
            // fee principal. When it is fully paid, the term's remaining fee interest and
            // principal are used as they stand.
            if (rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")) {
                // Example: ActualpayAmount1 100 with remaining fee interest 30 gives dPourd 70, so
                // PayFeeInte is 30 and PayFeeCorp is 70. With ActualpayAmount1 20, dPourd is -10,
                // and the else branch books all 20 as fee interest and 0 as fee principal.
                double dPourd = rs.getDouble("ActualpayAmount1") - dFeeInte;
                if (dPourd > 0.0d) {
                    // A remaining fee interest of 0 or less books nothing as fee interest and the
                    // whole positive dPourd as fee principal.
                    if (dFeeInte > 0.0d) {
                        inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap1, "PayFeeInte", NumberTools.round(dFeeInte, 2)), "ActualPayfeeInte", dFeeInte), "PayFeeCorp", NumberTools.round(dPourd, 2)), "ActualFeeCorp", dPourd);
                    } else {
                        inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap1, "PayFeeInte", 0), "ActualPayfeeInte", 0), "PayFeeCorp", NumberTools.round(dPourd, 2)), "ActualFeeCorp", dPourd);
                    }
                } else {
                    inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap1, "PayFeeInte", rs.getDouble("ActualpayAmount1")), "ActualPayfeeInte", rs.getDouble("ActualpayAmount1")), "PayFeeCorp", 0), "ActualFeeCorp", 0);
                }
                // For the three listed BankCodeNo values, the cash flow is the sum of the bill's
                // dc* actual principal, interest and both dc fines. For every other bank code it
                // is the bill's own actual overdue principal plus its three actual interest
                // amounts.
                if ("RL20160427000001".equals(LoanBalance.getBankCodeNo()) || "RL20160801000001".equals(LoanBalance.getBankCodeNo()) || "RL20160509000001".equals(LoanBalance.getBankCodeNo())) {
                    inputMap = SetInputPara(inputMap, "PayCashFlow", rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
                } else {
                    inputMap = SetInputPara(inputMap, "PayCashFlow", rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
                }
            } else {
                // Fully paid fee: the remaining fee interest and principal from loanback_status
                // are passed rounded to 2 decimals under the Pay* keys and unrounded under the
                // Actual* keys.
                inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap1, "PayFeeInte", NumberTools.round(dFeeInte, 2)), "ActualPayfeeInte", dFeeInte), "PayFeeCorp", NumberTools.round(dFeeCorp, 2)), "ActualFeeCorp", dFeeCorp);
                if ("RL20160427000001".equals(LoanBalance.getBankCodeNo()) || "RL20160801000001".equals(LoanBalance.getBankCodeNo()) || "RL20160509000001".equals(LoanBalance.getBankCodeNo())) {
                    inputMap = SetInputPara(inputMap, "PayCashFlow", rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte") + rs.getDouble("dcActualInnerFine") + rs.getDouble("dcActualOutFine"));
                } else {
                    inputMap = SetInputPara(inputMap, "PayCashFlow", rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte") + rs.getDouble("ActualInnerInte") + rs.getDouble("ActualOutInte"));
                }
            }
            // PayFineAmt is the sum of the bill's actual inner and outer fines in either branch.
            if ("RL20160509000001".equals(LoanBalance.getBankCodeNo()) || "RL20160801000001".equals(LoanBalance.getBankCodeNo())) {
                inputMap = SetInputPara(inputMap, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
            } else {
                inputMap = SetInputPara(inputMap, "PayFineAmt", rs.getDouble("ActualInnerInteFine") + rs.getDouble("ActualOutInteFine"));
            }
            // The serial number is TransNo followed by the source bill number. The BillNo key set
            // in inputMap2 below uses the same concatenation.
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            // The two manager fee keys copy the split decided above, so they must be set after the
            // branches that fill ActualFeeCorp and ActualPayfeeInte.
            inputMap = SetInputPara(inputMap, "ManagerFeeCorp", getDoubleInputPara(inputMap, "ActualFeeCorp"));
            inputMap = SetInputPara(inputMap, "ManagerFeeInte", getDoubleInputPara(inputMap, "ActualPayfeeInte"));
            System.out.println("##########################=" + getDoubleInputPara(inputMap, "ActualFeeCorp"));
            System.out.println("##########################=" + getDoubleInputPara(inputMap, "ActualPayfeeInte"));
            // inputMap2 fixes BillType "03" and DeductType "B" and takes the loan attributes from
            // LoanBalance. It starts MonyInte, PayMonyInte and ConFeeInte at 0, and they stay 0
            // unless one of the bank-code branches below replaces them.
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "TransNo", TransNo), "BillNo", String.valueOf(TransNo) + BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "B"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "BillType", "03"), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate")), "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "CustomerType", LoanBalance.getCustomerType()), "BankCodeNo", LoanBalance.getBankCodeNo()), "MonyInte", 0), "PayMonyInte", 0), "ConFeeInte", 0), "TopBusinessType", LoanBalance.getTopBusinessType());
            checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), rs.getDouble("ActualPayAmount1"), conn);
            String AgvFeeFlag = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), conn);
            // This lookup matches on term and loan only, not on AheadNum, and reads just the first
            // row returned. When no row exists, the three fee figures stay 0.
            PreparedStatement ps1 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
            ps1.setInt(1, rs.getInt("STerm"));
            ps1.setString(2, rs.getString("PutOutNo"));
            ResultSet rs1 = ps1.executeQuery();
            double dMonyInte = 0.0d;
            double dPayMonyInte = 0.0d;
            double dConFeeInte = 0.0d;
            if (rs1.next()) {
                dMonyInte = rs1.getDouble("feedeferredvalue");
                dPayMonyInte = rs1.getDouble("feeinte");
                dConFeeInte = rs1.getDouble("confee");
            }
            rs1.close();
            ps1.close();
            String sPayDate = "";
            String sql71 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
            PreparedStatement pstt1 = conn.prepareStatement(sql71);
            pstt1.setString(1, rs.getString("PutOutNo"));
            pstt1.setString(2, RunDate);
            ResultSet rstt1 = pstt1.executeQuery();
            if (rstt1.next()) {
                sPayDate = DataConvert.toString(rstt1.getString("PayDate"));
            }
            rstt1.close();
            pstt1.close();
            if (sPayDate == "") {
                sPayDate = RunDate;
            }
            // The term's fee figures replace the zeros only when checkAGVFee reported "1" and the
            // loan's bank code is in one of the listed groups. Each group receives the same three
            // values rounded to 2 decimals, for example 12.344 becomes 12.34.
            if ("1".equals(AgvFeeFlag) && (LoanBalance.getBankCodeNo().equals("RL20160427000001") || LoanBalance.getBankCodeNo().equals("RL20160509000001") || LoanBalance.getBankCodeNo().equals("RL20160801000001") || LoanBalance.getBankCodeNo().equals("RL20160418000001") || LoanBalance.getBankCodeNo().equals("RL20141128000002") || LoanBalance.getBankCodeNo().equals("RL20150105000002") || LoanBalance.getBankCodeNo().equals("RL20160413000004") || LoanBalance.getBankCodeNo().equals("RL20150331000005") || LoanBalance.getBankCodeNo().equals("RL20160602000001") || LoanBalance.getBankCodeNo().equals("RL20151021000002") || LoanBalance.getBankCodeNo().equals("RL20151127000001"))) {
                inputMap2 = SetInputPara(SetInputPara(SetInputPara(inputMap2, "MonyInte", NumberTools.round(dMonyInte, 2)), "PayMonyInte", NumberTools.round(dPayMonyInte, 2)), "ConFeeInte", NumberTools.round(dConFeeInte, 2));
            } else if ("1".equals(AgvFeeFlag) && (LoanBalance.getBankCodeNo().equals("RL20150629000003") || LoanBalance.getBankCodeNo().equals("RL20151110000001") || LoanBalance.getBankCodeNo().equals("RL20151214000001"))) {
                inputMap2 = SetInputPara(SetInputPara(SetInputPara(inputMap2, "MonyInte", NumberTools.round(dMonyInte, 2)), "PayMonyInte", NumberTools.round(dPayMonyInte, 2)), "ConFeeInte", NumberTools.round(dConFeeInte, 2));
            } else if ("1".equals(AgvFeeFlag) && LoanBalance.getBankCodeNo().equals("RL20151210000001")) {
                inputMap2 = SetInputPara(SetInputPara(SetInputPara(inputMap2, "MonyInte", NumberTools.round(dMonyInte, 2)), "PayMonyInte", NumberTools.round(dPayMonyInte, 2)), "ConFeeInte", NumberTools.round(dConFeeInte, 2));
            }
            // CalcBackBill fills the new BackBill from the map, the batch serial number is copied
            // onto it afterwards, and CalcLoanIRRBackStatus fills the schedule update. Both read
            // inputMap2, so every key above must be in place before this point.
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            BackBill.setBatchSerialNo(getStringInputPara(inputMap2, "batchserialno"));
            CalcLoanPay.CalcLoanIRRBackStatus(inputMap2, LoanBackStatus);
            // The schedule update, bill insert and balance update are issued before LedgerDeal,
            // which receives the same BackBill and LoanBalance objects through register. The
            // executeBatch calls that follow send all five entities' statements.
            LoanBackStatus.UpdateSql();
            BackBill.InsertBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            BackBill.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            // HandLedgerGeneral runs after every batch has been executed, on the same connection
            // and inside the caller's uncommitted transaction.
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        // Closing happens outside the if, so it also runs when no pending bill matched.
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts one pending Back_Bill as a regular repayment, keeping its bill number, type and dates.
     * check must confirm that a term can absorb the bill's actual amounts, otherwise an exception
     * stops the method before any write. CalcLoanPay then updates the existing bill, the schedule
     * row and the loan status, and ledger entries follow. For TransNo "2401" or "2001", an extra
     * schedule pass through CalcLoanPay2 runs afterwards.
     */
    public void HandPayAcc(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sSql = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        // The bill is updated in place here (OpenUpdateBackBill), while HandirrPayAcc inserts a
        // new bill.
        BackBill.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBackStatus.OpenInsertLoanBackStatus(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Only the first pending row with this bill number is read, and its actual amounts drive
        // the check below.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // The exception message says the repayment data has a problem and may be a duplicate
            // bill. Because it comes before any entity write, a refused bill leaves nothing behind
            // from this method.
            if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            // DeductType "S" is used by the single-bill handlers, while the batch handlers use
            // "B". BillType is copied from the bill rather than fixed.
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            // Loaded after the first map is built; the loan number is read back from that map.
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            // inputMap2 adds the loan attributes and every due/actual pair and dc* value of the
            // bill. Both calculators below read it, so no key may be added after them.
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "CustomerType", LoanBalance.getCustomerType()), "BankCodeNo", LoanBalance.getBankCodeNo()), "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayInnerInte", rs.getDouble("PayInnerInte")), "ActualInnerInte", rs.getDouble("ActualInnerInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "PayOutInte", rs.getDouble("PayOutInte")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "ActualOutInte", rs.getDouble("ActualOutInte")), "PayInnerInteFine", rs.getDouble("PayInnerInteFine")), "PayOutInteFine", rs.getDouble("PayOutInteFine")), "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")), "ActualOutInteFine", rs.getDouble("ActualOutInteFine")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "PayAmount1", rs.getDouble("PayAmount1")), "PayMoney", rs.getDouble("PayMoney")), "ActualPayMoney", rs.getDouble("ActualPayMoney")), "dcPayCorp", rs.getDouble("dcPayCorp")), "dcActualCorp", rs.getDouble("dcActualCorp")), "dcPayInte", rs.getDouble("dcPayInte")), "dcActualInte", rs.getDouble("dcActualInte")), "dcPayInnerFine", rs.getDouble("dcPayInnerFine")), "dcActualInnerFine", rs.getDouble("dcActualInnerFine")), "dcPayOutFine", rs.getDouble("dcPayOutFine")), "dcActualOutFine", rs.getDouble("dcActualOutFine")), "dcPayDate", rs.getString("dcPayDate")), "dcStatus", rs.getString("dcStatus")), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", rs.getString("transchannel"));
            // Only transaction "2701" adds PaySum. It is the total due overdue principal plus
            // interest over all of this loan's bills of type "11", or 0 through nvl when there are
            // none.
            if (TransNo.equals("2701")) {
                String sqlstt = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
                PreparedStatement rstt = conn.prepareStatement(sqlstt);
                rstt.setString(1, LoanBalance.getPutOutNo());
                ResultSet rsPaySum = rstt.executeQuery();
                double paySum = 0.0d;
                if (rsPaySum.next()) {
                    paySum = rsPaySum.getDouble("paySum");
                }
                rsPaySum.close();
                inputMap2 = SetInputPara(inputMap2, "PaySum", paySum);
            }
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            CalcLoanPay.CalcLoanBackStatus(inputMap2, LoanBackStatus);
            // The schedule update is executed on its own before CalcLoanBalanceLoanStatus, which
            // receives conn. That write has therefore been sent before the loan status is
            // computed.
            LoanBackStatus.UpdateSql();
            LoanBackStatus.executeBatch();
            CalcLoanPay.CalcLoanBalanceLoanStatus(inputMap2, LoanBalance, conn);
            // BackBill and LoanBalance are updated after the status calculation, and LedgerDeal
            // runs before their batches and the ledger batches are executed.
            BackBill.UpdateBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            // CalcLoanPay2 receives the final map and the connection after all batches have been
            // sent, and runs only for these two transaction numbers.
            if (TransNo.equals("2401") || TransNo.equals("2001")) {
                CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
                CalcLoanPay2.LoanBackStatus(inputMap2, conn);
            }
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Builds and posts a payoff bill (BillType "08", STerm 0, AheadNum 0) for loan PutOutNo, whose
     * business_putout row is identified by SerialNo. It finds the cut-off date, pro-rates the
     * current term's fee figures over a 30-day month by the days since the previous due date, and
     * collects outstanding schedule and ledger amounts. It then stores the fee totals back on
     * business_putout and hands the map to CalcAheadPay and LedgerDeal. LoanBalance is loaded,
     * opened and closed but not updated here.
     */
    public void AutoPayOff(String TransNo, String SerialNo, String PutOutNo, String ActionDate, Connection conn) throws Exception {
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        BackBill.OpenInsertBackBill(conn);
        HashMap inputMap = new HashMap();
        String sLoanEndDate = "";
        // sPayOffDate keeps the date as passed, because ActionDate may be moved below. AccDate,
        // SendDate and the outstanding-amount query use this original value.
        String sPayOffDate = ActionDate;
        // Finds the latest occurdate of transaction 700101 on the loan. The day after it,
        // sLoanEndDate1, becomes the cut-off when the loan has been overdue too long.
        PreparedStatement ps2 = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        ps2.setString(1, PutOutNo);
        ResultSet rs2 = ps2.executeQuery();
        if (rs2.next()) {
            sLoanEndDate = rs2.getString("occurdate");
        }
        rs2.close();
        ps2.close();
        String sLoanEndDate1 = DateTools.getRelativeDate(sLoanEndDate, "D", 1);
        String sPayDate = "";
        // Finds the earliest unpaid due date on or before ActionDate. iPassDays counts the days
        // from that date to ActionDate.
        String sql71 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        PreparedStatement pstt1 = conn.prepareStatement(sql71);
        pstt1.setString(1, PutOutNo);
        pstt1.setString(2, ActionDate);
        ResultSet rstt1 = pstt1.executeQuery();
        if (rstt1.next()) {
            sPayDate = DataConvert.toString(rstt1.getString("PayDate"));
        }
        rstt1.close();
        pstt1.close();
        if (sPayDate == "") {
            sPayDate = ActionDate;
        }
        int iPassDays = DateTools.getDays(sPayDate, ActionDate);
        // The loan must be loaded before getNotCalInte is asked for its bank code's threshold.
        LoanBalance.SetLoanBalance(PutOutNo, conn);
        GetLedgerDetailList GetLedgerDetailList = new GetLedgerDetailList();
        // When the overdue days exceed the threshold returned for the loan's bank code, every
        // later date calculation uses the day after the last 700101 posting instead of ActionDate.
        // Example: a threshold of 90 with 95 overdue days switches to the cut-off, while exactly
        // 90 days keeps ActionDate.
        if (iPassDays > GetLedgerDetailList.getNotCalInte(LoanBalance.getBankCodeNo(), conn)) {
            ActionDate = sLoanEndDate1;
        }
        // The max(sterm)+1 subquery picks the first term due on or after ActionDate, that is the
        // term in progress. Its feedeferredvalue, feeinte and FeeCorp are held in dFeeInte,
        // dFeeCorp and dFeeCorp1 respectively. When no term falls before ActionDate, the subquery
        // gives null, no row matches and all three stay 0.
        PreparedStatement ps3 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
        ps3.setString(1, PutOutNo);
        ps3.setString(2, ActionDate);
        ps3.setString(3, PutOutNo);
        ResultSet rs3 = ps3.executeQuery();
        int iSTerm = 0;
        int iAheadNum = 0;
        double dFeeInte = 0.0d;
        double dFeeCorp = 0.0d;
        double dConFeeInte = 0.0d;
        double dDeferFee = 0.0d;
        double dFeeCorp1 = 0.0d;
        double dPayInteFine = 0.0d;
        double dAcFeeCorp = 0.0d;
        String sPrePayDate = "";
        String sPrePayDate1 = "";
        String sFeePayDate = "";
        // iSTerm and iAheadNum are never read from this row and stay 0, so the payoff bill is
        // filed under term 0.
        if (rs3.next()) {
            rs3.getInt("putoutday");
            dFeeInte = rs3.getDouble("feedeferredvalue");
            dFeeCorp = rs3.getDouble("feeinte");
            dFeeCorp1 = rs3.getDouble("FeeCorp");
            sFeePayDate = rs3.getString("paydate");
        }
        rs3.close();
        ps3.close();
        // When that term falls due exactly on ActionDate and iPassDays is exactly 80, the three
        // current-term fee figures are zeroed, so nothing is pro-rated for it.
        if (sFeePayDate.equals(ActionDate) && iPassDays == 80) {
            dFeeInte = 0.0d;
            dFeeCorp = 0.0d;
            dFeeCorp1 = 0.0d;
        }
        // Reads the last term due before ActionDate. Its paydate starts the pro-rating period and
        // its confeeremain becomes ConFeeInte.
        PreparedStatement ps4 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
        ps4.setString(1, PutOutNo);
        ps4.setString(2, ActionDate);
        ps4.setString(3, PutOutNo);
        ResultSet rsd = ps4.executeQuery();
        if (rsd.next()) {
            sPrePayDate = rsd.getString("paydate");
            dConFeeInte = rsd.getDouble("confeeremain");
        }
        rsd.close();
        ps4.close();
        double dPayOutFine = 0.0d;
        double dOverDueBalance = 0.0d;
        double dPayInnerInte = 0.0d;
        double dAmieSum = 0.0d;
        double dPayDaiAmt = 0.0d;
        double dAcFeeInte = 0.0d;
        double dPayLimitSum = 0.0d;
        double dPayDeferAmt = 0.0d;
        double dPayAcountAmt = 0.0d;
        // Reads loan-level amounts from business_putout by SerialNo. TolAMT is the overdue balance
        // plus inner interest plus both interest fines, and holdbalance is kept as dAcFeeCorp.
        PreparedStatement ps5 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
        ps5.setString(1, SerialNo);
        ResultSet rs5 = ps5.executeQuery();
        if (rs5.next()) {
            dOverDueBalance = rs5.getDouble("OverDueBalance");
            dPayInnerInte = rs5.getDouble("PayInnerInte");
            dAcFeeCorp = rs5.getDouble("holdbalance");
            rs5.getDouble("PayAmount1");
            rs5.getDouble("PayInnerInteFine");
            dAmieSum = rs5.getDouble("TolAMT");
            dPayLimitSum = rs5.getDouble("Limitsum");
            dPayOutFine = rs5.getDouble("PayOutFine");
            dPayInteFine = rs5.getDouble("PayInteFine");
        }
        rs5.close();
        ps5.close();
        double dFee1348 = 0.0d;
        double dFee3348 = 0.0d;
        double dPayOutAmt = 0.0d;
        // Sums the unpaid fee principal (dFee1348) and unpaid fee interest (dFee3348) over all
        // terms due on or before ActionDate.
        PreparedStatement ps6 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
        ps6.setString(1, ActionDate);
        ps6.setString(2, PutOutNo);
        ResultSet rs6 = ps6.executeQuery();
        if (rs6.next()) {
            dFee1348 = rs6.getDouble("corp");
            dFee3348 = rs6.getDouble("Inte");
        }
        rs6.close();
        ps6.close();
        // Counts the days from the previous due date to ActionDate, and every /30.0 pro-rating
        // below multiplies by this count. Example: dFeeInte 90 over 10 days gives MonyInte
        // 90/30*10 = 30.00.
        int iPrePassDays = DateTools.getDays(sPrePayDate, ActionDate);
        // A fresh Back_Bill number is drawn from DBFunction.getSerialNo, and the serial number is
        // TransNo followed by it.
        String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        String sSerialNo = String.valueOf(TransNo) + sBillNo;
        // PayDate is the previous due date. SendDate is the original payoff date followed by a
        // space and characters 11 to 18 of StringFunction.getTodayNow().
        HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "TransNo", TransNo), "BillNo", sBillNo), "SerialNo", sSerialNo), "AccDate", sPayOffDate), "DeductType", "S"), "PutOutNo", PutOutNo), "STerm", iSTerm), "AheadNum", iAheadNum), "BillType", "08"), "PayDate", sPrePayDate), "SendDate", String.valueOf(sPayOffDate) + " " + StringFunction.getTodayNow().substring(11, 19)), "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "CustomerType", LoanBalance.getCustomerType()), "BankCodeNo", LoanBalance.getBankCodeNo()), "TopBusinessType", LoanBalance.getTopBusinessType()), "MonyInte", NumberTools.round((dFeeInte / 30.0d) * iPrePassDays, 2)), "PayMonyInte", NumberTools.round((dFeeCorp / 30.0d) * iPrePassDays, 2)), "ConFeeInte", NumberTools.round(dConFeeInte, 2));
        // When the loan has ledger balances, subjects 240101002 and 112201009 supply dDeferFee and
        // dAcFeeInte. With an empty map both stay 0.
        HashMap Balance = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn);
        if (Balance.size() > 0) {
            dDeferFee = NumberTools.toDouble(((Double) Balance.get("240101002")).doubleValue());
            dAcFeeInte = NumberTools.toDouble(((Double) Balance.get("112201009")).doubleValue());
        }
        // Sums the outstanding principal and interest of all terms due by the original payoff
        // date.
        PreparedStatement psCorp = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
        psCorp.setString(1, PutOutNo);
        psCorp.setString(2, sPayOffDate);
        ResultSet rsCorp = psCorp.executeQuery();
        if (rsCorp.next()) {
            dPayAcountAmt = rsCorp.getDouble("CorpInte");
            rsCorp.getDouble("FeeCorp");
        }
        psCorp.close();
        rsCorp.close();
        // For TransModle "3" or "4", that sum is replaced by the outstanding dc* principal,
        // interest and fines over every term of the loan, with no date limit. dPayOutAmt is set to
        // the outstanding dc fines alone.
        if ("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
            PreparedStatement psCorpDC = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
            psCorpDC.setString(1, PutOutNo);
            ResultSet rsCorpDC = psCorpDC.executeQuery();
            if (rsCorpDC.next()) {
                dPayAcountAmt = rsCorpDC.getDouble("CorpInte");
                rsCorpDC.getDouble("CorpSum");
                rsCorpDC.getDouble("FeeCorp");
                dPayOutAmt = rsCorpDC.getDouble("PayOutAmt");
            }
            psCorpDC.close();
            rsCorpDC.close();
        }
        // For TransModle 2, 3 or 4, the outstanding amount just found also becomes the deferred
        // amount dPayDeferAmt. In every other mode it stays 0.
        if ("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
            dPayDeferAmt = dPayAcountAmt;
        }
        // PayDeferFee is the deferred-fee ledger balance minus the pro-rated deferred value of the
        // current term. Example: a balance of 500, dFeeInte 90 and 10 days give 500 - 30 = 470.00.
        HashMap inputMap3 = SetInputPara(inputMap2, "PayDeferFee", NumberTools.round(dDeferFee - ((dFeeInte / 30.0d) * iPrePassDays), 2));
        // Only TransModle "1" takes the business_putout TolAMT as dPayDaiAmt, which feeds both
        // PayDaiAmt and PayAmt. Other modes pass 0.
        if ("1".equals(LoanBalance.getTransModle())) {
            dPayDaiAmt = dAmieSum;
        }
        // PayCorpAmt (and PayCorpFeeAmt below) is dAcFeeInte minus the unpaid fee principal due so
        // far minus the pro-rated current FeeCorp. Example: 1000 - 200 - 60/30*10 = 780.00.
        HashMap inputMap4 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap3, "PayDaiAmt", NumberTools.round(dPayDaiAmt, 2)), "PayAmt", NumberTools.round(dPayDaiAmt, 2)), "PayCorpAmt", NumberTools.round(dAcFeeInte - dFee1348 - ((dFeeCorp1 / 30.0d) * iPrePassDays), 2)), "PayDeferFeeAmt", NumberTools.round(dDeferFee - ((dFeeInte / 30.0d) * iPrePassDays), 2));
        // dAmount13037 is the business_putout PayInnerInte less its holdbalance.
        double dAmount13037 = dPayInnerInte - dAcFeeCorp;
        HashMap inputMap5 = SetInputPara(SetInputPara(inputMap4, "PayCorpFeeAmt", NumberTools.round(dAcFeeInte - dFee1348 - ((dFeeCorp1 / 30.0d) * iPrePassDays), 2)), "PayDaiCorpInteAmt", NumberTools.round(dPayDeferAmt, 2));
        // Outside TransModle 3 and 4, PayAcountAmt is LimitSum + dAmount13037 + both
        // business_putout fines, and PayDaiChangAmt adds dPayDeferAmt on top. For modes 3 and 4,
        // PayDaiChangAmt is the overdue balance + inner interest + dc fines + both fines, left
        // unrounded, and PayAcountAmt is that total minus dPayDeferAmt, rounded.
        if (!"3".equals(LoanBalance.getTransModle()) && !"4".equals(LoanBalance.getTransModle())) {
            inputMap5 = SetInputPara(SetInputPara(inputMap5, "PayDaiChangAmt", NumberTools.round(dPayLimitSum + dAmount13037 + dPayDeferAmt + dPayOutFine + dPayInteFine, 2)), "PayAcountAmt", NumberTools.round(dPayLimitSum + dAmount13037 + dPayOutFine + dPayInteFine, 2));
        } else {
            inputMap5 = SetInputPara(SetInputPara(inputMap5, "PayDaiChangAmt", dOverDueBalance + dPayInnerInte + dPayOutAmt + dPayOutFine + dPayInteFine), "PayAcountAmt", NumberTools.round(dOverDueBalance + dPayInnerInte + dPayOutAmt + dPayOutFine + dPayInteFine - dPayDeferAmt, 2));
        }
        // The LimitSum, dAmount13037 and dPayDeferAmt terms are added and then subtracted again,
        // so PayLossAmt equals dAcFeeInte - dFeeCorp1/30*days - dDeferFee - dFeeInte/30*days,
        // unrounded. Example: 1000 - 20 - 500 - 30 = 450.
        HashMap inputMap6 = SetInputPara(inputMap5, "PayLossAmt", dPayLimitSum + dAmount13037 + dAcFeeInte - dFeeCorp1 / 30.0d * iPrePassDays + dPayDeferAmt - dDeferFee - dFeeInte / 30.0d * iPrePassDays - (dPayLimitSum + dAmount13037 + dPayDeferAmt));
        // Stores on business_putout the fee interest and fee principal owed up to the payoff. Each
        // is the unpaid total due so far plus the current term pro-rated; example: dFee3348 50
        // plus feeinte 45/30*10 gives PayFeeInte 65. IrrRepayLoan reads these two columns back and
        // lowers them as payments are applied.
        PreparedStatement psAmie = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        psAmie.setDouble(1, dFee3348 + ((dFeeCorp / 30.0d) * iPrePassDays));
        psAmie.setDouble(2, dFee1348 + ((dFeeCorp1 / 30.0d) * iPrePassDays));
        psAmie.setString(3, SerialNo);
        psAmie.executeUpdate();
        psAmie.close();
        // Only the new bill and the ledger entries are written. CalcAheadPay builds the bill from
        // inputMap6, which carries every key set above.
        CalcAheadPay CalcAheadPay = new CalcAheadPay();
        CalcAheadPay.CalcBackBill(inputMap6, BackBill);
        BackBill.InsertBackBill();
        // LedgerDeal runs between the bill insert and the executeBatch calls that send the ledger
        // and bill statements.
        LedgerDeal(LedgerDetail, LedgerGeneral, inputMap6, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
        LedgerDetail.executeBatch();
        LedgerGeneral.executeBatch();
        BackBill.executeBatch();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        BackBill.close();
    }

    /**
     * Applies a received payment lf to an IRR loan in a fixed order and records what remains as
     * PayDaiAmt. The fee parts are then subtracted from business_putout, and a type "07" bill plus
     * ledger entries are written. The caller supplies LoanBalance already loaded, and this method
     * opens it for update and closes it before returning.
     */
    public void IrrRepayLoan(String TransNo, String PutOutNo, double lf, double ct, double od, double pen, LoanBalance LoanBalance, String PutOutDate, String BillType, Connection conn) throws Exception {
        double dLoanAmt = 0.0d;
        double dActualDefaultCorp = 0.0d;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        // Opening the passed-in LoanBalance here makes this method responsible for closing it at
        // the end.
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        BackBill.OpenInsertBackBill(conn);
        HashMap inputMap = new HashMap();
        double payFeeInte = 0.0d;
        double payFeeCorp = 0.0d;
        double dAcFeeInte = 0.0d;
        double dAcFeeCorp = 0.0d;
        double dcorpFee = 0.0d;
        double dPayOutFine = 0.0d;
        // The fee interest and fee principal still owed, as stored by AutoPayOff, are rounded to 2
        // decimals before they cap the first two steps. When no business_putout row matches, both
        // caps are 0 and lf flows straight on to od.
        String sSql51 = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
        PreparedStatement ps51 = conn.prepareStatement(sSql51);
        ps51.setString(1, PutOutNo);
        ResultSet rs51 = ps51.executeQuery();
        if (rs51.next()) {
            payFeeInte = NumberTools.round(rs51.getDouble("payfeeinte"), 2);
            payFeeCorp = NumberTools.round(rs51.getDouble("payfeecorp"), 2);
        }
        rs51.close();
        ps51.close();
        String sSql = "";
        // A fresh bill number is drawn, and AheadNum is stored as the string "0".
        String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        String sSerialNo = String.valueOf(TransNo) + sBillNo;
        HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "TransNo", TransNo), "BillNo", sBillNo), "SerialNo", sSerialNo), "AccDate", PutOutDate), "DeductType", "S"), "PutOutNo", PutOutNo), "STerm", LoanBalance.getSTerm()), "AheadNum", "0"), "BillType", "07"), "PayDate", PutOutDate), "SendDate", String.valueOf(PutOutDate) + " " + StringFunction.getTodayNow().substring(11, 19)), "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "CustomerType", LoanBalance.getCustomerType()), "BankCodeNo", LoanBalance.getBankCodeNo()), "TopBusinessType", LoanBalance.getTopBusinessType());
        // the paid amount is spent in turn on fee interest, fee principal, out fine, inner fine and principal
        double dRemain1;
        double feeamt;
        // Example: lf 100 with fee interest 30, fee principal 50, od 10, pen 5 and ct 20 pays 30,
        // 50, 10, 5 and then 5 of ct, leaving nothing for PayDaiAmt. With lf 130, ct takes its
        // full 20 and PayDaiAmt is 15.
        if (lf > payFeeInte) {
            dRemain1 = lf - payFeeInte;
            feeamt = payFeeInte;
        } else {
            feeamt = lf;
            dRemain1 = 0.0d;
        }
        double dRemain2;
        double dFeeCorp;
        if (dRemain1 > payFeeCorp) {
            dRemain2 = dRemain1 - payFeeCorp;
            dFeeCorp = payFeeCorp;
        } else {
            dFeeCorp = dRemain1;
            dRemain2 = 0.0d;
        }
        double dRemain3;
        double dOutInteFine;
        if (dRemain2 > od) {
            dRemain3 = dRemain2 - od;
            dOutInteFine = od;
        } else {
            dOutInteFine = dRemain2;
            dRemain3 = 0.0d;
        }
        double dRemain4;
        double dInnerInteFine;
        if (dRemain3 > pen) {
            dRemain4 = dRemain3 - pen;
            dInnerInteFine = pen;
        } else {
            dInnerInteFine = dRemain3;
            dRemain4 = 0.0d;
        }
        double dRemain5;
        double dPayForSum;
        if (dRemain4 > ct) {
            dRemain5 = dRemain4 - ct;
            dPayForSum = ct;
        } else {
            dPayForSum = dRemain4;
            dRemain5 = 0.0d;
        }
        // Only a positive remainder is kept, otherwise PayDaiAmt stays 0.
        if (dRemain5 > 0.0d) {
            dcorpFee = dRemain5;
        }
        // PayFeeCorp, PayFeeInte, PayDaiAmt and PayForSum are rounded to 2 decimals, while the two
        // fine amounts are passed unrounded.
        HashMap inputMap3 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap2, "PayFeeCorp", NumberTools.round(dFeeCorp, 2)), "PayFeeInte", NumberTools.round(feeamt, 2)), "PayDaiAmt", NumberTools.round(dcorpFee, 2)), "PayForSum", NumberTools.round(dPayForSum, 2)), "ActualOutinteFine", dOutInteFine), "ActuaLinnerInteFine", dInnerInteFine);
        // Lowers the stored fee balances by the unrounded amounts just applied, so the next
        // payment is capped by what is still owed.
        String sSqlAmie = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
        PreparedStatement psAmie = conn.prepareStatement(sSqlAmie);
        psAmie.setDouble(1, feeamt);
        psAmie.setDouble(2, dFeeCorp);
        psAmie.setString(3, PutOutNo);
        psAmie.executeUpdate();
        psAmie.close();
        // CalcAheadPay fills the bill from inputMap3, and it is inserted before LedgerDeal. The
        // bill statement is executed after the ledger batches.
        CalcAheadPay CalcAheadPay = new CalcAheadPay();
        CalcAheadPay.CalcBackBill(inputMap3, BackBill);
        BackBill.InsertBackBill();
        LedgerDeal(LedgerDetail, LedgerGeneral, inputMap3, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
        LedgerDetail.executeBatch();
        LedgerGeneral.executeBatch();
        BackBill.executeBatch();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        BackBill.close();
    }

    /**
     * Posts the fee entries due at disbursement for loan PutOutNo. It reads the loan's fee list,
     * sets PayAmount1 from fee code "002" and takes the type "01" fee amount. It then writes
     * ledger entries through LedgerDeal with BillType "01" and records a settled bill through
     * insertBackBillDC. Any exception rolls the connection back and is rethrown, which also
     * discards uncommitted work done earlier on the same connection.
     */
    public void AutoIrrPutOut(String TransNo, String PutOutNo, String runDate, Connection conn) throws Exception {
        try {
            DateTools.getStringDate(runDate);
            String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo = String.valueOf(TransNo) + BillNo;
            LedgerDetail LedgerDetail = new LedgerDetail();
            LedgerGeneral LedgerGeneral = new LedgerGeneral();
            BackBill BackBill = new BackBill();
            LoanBalance LoanBalance = new LoanBalance();
            BackBill.OpenInsertBackBill(conn);
            LoanBalance.OpenUpdateLoanBalance(conn);
            LedgerDetail.OpenInsertLedgerDetail(conn);
            LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
            LoanBalance.SetLoanBalance(PutOutNo, conn);
            // The loan's total fee value is passed both rounded to 2 decimals (PayFeeAmt) and
            // unrounded (AccountFee).
            double f100AmtValue = LoanBalance.getFeeTolValue();
            AcctFeeInfo AcctFeeInfo = new AcctFeeInfo();
            // The fee list must be attached to LoanBalance before the two AcctFeeInfo lookups,
            // which read the fees from LoanBalance.
            LoanBalance.setFeeList(AcctFeeInfo.createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
            LoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LoanBalance, "002"));
            double f01AmtValue = 0.0d;
            // payfee2 is stored under FeeAmt and becomes the bill's account-open fee in
            // insertBackBillDC.
            double payfee2 = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "PayFeeAmt", NumberTools.round(f100AmtValue, 2)), "FeeAmt", payfee2), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "OrgID", LoanBalance.getOrgID()), "TransNo", TransNo), "BillType", "01"), "AccDate", runDate), "PayDate", runDate), "PutOutNo", PutOutNo), "Currency", LoanBalance.getCurrency()), "BillNo", BillNo), "SerialNo", SerialNo), "BankCodeNo", LoanBalance.getBankCodeNo()), "AccountFee", f100AmtValue), "FeeAmt", payfee2), "SendDate", StringFunction.getTodayNow()), "TopBusinessType", LoanBalance.getTopBusinessType());
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            // insertBackBillDC runs after the ledger batches are executed and closes BackBill
            // itself, so BackBill is not closed here.
            insertBackBillDC(LoanBalance, BackBill, runDate, BillNo, inputMap);
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            AcctFeeInfo.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Fills BackBill as a settled (BillStatus "1") type "01" bill for term 0, with every interest,
     * principal and fine field set to zero. It takes the two fee amounts from the map's PayFeeAmt
     * and FeeAmt keys, then inserts, executes and closes the bill. BackBill must already be opened
     * for insert, and the caller must not use it after this call.
     */
    public void insertBackBillDC(LoanBalance LoanBalance, BackBill BackBill, String runDate, String BillNo, HashMap<String, AttributeField> inputMap) throws Exception {
        BackBill.setPutOutNo(LoanBalance.getPutOutNo());
        BackBill.setBillNo(BillNo);
        BackBill.setCurrency(LoanBalance.getCurrency());
        BackBill.setBillType("01");
        BackBill.setSTerm(0);
        BackBill.setAheadNum(0);
        BackBill.setTerm(0);
        BackBill.setPayDate(runDate);
        BackBill.setAccDate(runDate);
        BackBill.setPayInte(0.0d);
        BackBill.setActualInte(0.0d);
        BackBill.setPayInnerInte(0.0d);
        BackBill.setActualInnerInte(0.0d);
        BackBill.setPayOutInte(0.0d);
        BackBill.setActualOverdueCorp(0.0d);
        BackBill.setActualOutInte(0.0d);
        BackBill.setPayInnerInteFine(0.0d);
        BackBill.setPayOutInteFine(0.0d);
        BackBill.setActualInnerInteFine(0.0d);
        BackBill.setActualOutInteFine(0.0d);
        // Status "1" marks the bill as settled as soon as it is written, which is the status
        // IRRHandPrePayConFee selects.
        BackBill.setBillStatus("1");
        BackBill.setAccountFee(getDoubleInputPara(inputMap, "PayFeeAmt"));
        BackBill.setAccountOpenFee(getDoubleInputPara(inputMap, "FeeAmt"));
        BackBill.setSendDate(StringFunction.getTodayNow());
        // The insert is executed immediately, not left for a later batch.
        BackBill.InsertBackBill();
        BackBill.executeBatch();
        BackBill.close();
    }

    /**
     * Records an IRR prepayment taken from a pending type "21" bill. It works out the fee figures
     * of the term in progress, pro-rates them by the days since the last due date or the
     * disbursement date, and inserts a new type "06" bill built by CalcAheadPay under a fresh bill
     * number. The loan's AheadNum is raised by one in memory for the map.
     */
    public void HandIRRAheadPayAcc(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sSql = "";
        String sSql1 = "";
        String TranSchannel = "";
        int iPutOutDays = 0;
        double dActualOverdueCorp = 0.0d;
        double dFeeInte = 0.0d;
        double dFeeCorp2 = 0.0d;
        double dFeeCorp3 = 0.0d;
        double dPayAmount1 = 0.0d;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        BackBill.OpenUpdateBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LoanBackStatus.OpenInsertLoanBackStatus(conn);
        LoanBackStatus.OpenDeleteLoanBackStatus(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        BackBill.OpenInsertBackBill(conn);
        String PutOutNo = "";
        String AccDate = "";
        // Reads the loan number, accounting date and channel of the type "21" bill without a
        // status filter. AccDate bounds the term searches below.
        PreparedStatement setAmtRs = conn.prepareStatement(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno=? ");
        setAmtRs.setString(1, BillNo);
        ResultSet setAmtRs2 = setAmtRs.executeQuery();
        if (setAmtRs2.next()) {
            PutOutNo = setAmtRs2.getString("PutOutNo");
            setAmtRs2.getDouble("ActualOverdueCorp");
            AccDate = setAmtRs2.getString("AccDate");
            TranSchannel = setAmtRs2.getString("TranSchannel");
        }
        setAmtRs2.close();
        setAmtRs.close();
        LoanBalance.SetLoanBalance(PutOutNo, conn);
        // nvl(max(sterm),0)+1 picks the first term due on or after AccDate, or term 1 when no term
        // is earlier. Its putoutday, feedeferredvalue, feeinte and payamount1 feed the pro-rating.
        PreparedStatement psFee = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
        psFee.setString(1, PutOutNo);
        psFee.setString(2, PutOutNo);
        psFee.setString(3, AccDate);
        ResultSet rsFee = psFee.executeQuery();
        if (rsFee.next()) {
            iPutOutDays = rsFee.getInt("putoutday");
            dFeeInte = rsFee.getDouble("feedeferredvalue");
            dFeeCorp2 = rsFee.getDouble("feeinte");
            dPayAmount1 = rsFee.getDouble("payamount1");
        }
        rsFee.close();
        psFee.close();
        double dFeeConsulatCycle;
        double dFeeTolValue;
        String sPayDate;
        // For a loan whose current STerm is 1, the fee figures come from the fee list and the
        // period starts on the disbursement date.
        if (LoanBalance.getSTerm() == 1) {
            LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
            dFeeConsulatCycle = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
            dFeeTolValue = LoanBalance.getFeeTolValue();
            sPayDate = LoanBalance.getPutOutDate();
        } else {
            // Otherwise the remaining consult fee, remaining fee principal and start date come
            // from the last term due on or before AccDate.
            PreparedStatement psFee2 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<=?)");
            psFee2.setString(1, PutOutNo);
            psFee2.setString(2, PutOutNo);
            psFee2.setString(3, AccDate);
            ResultSet rsFee2 = psFee2.executeQuery();
            if (rsFee2.next()) {
                dFeeConsulatCycle = rsFee2.getDouble("confeeremain");
                dFeeTolValue = rsFee2.getDouble("feeremaincorp");
                sPayDate = rsFee2.getString("paydate");
            } else {
                LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(), "Loan", conn));
                dFeeConsulatCycle = AcctFeeInfo.getFeeAmtByType(LoanBalance, "01");
                dFeeTolValue = LoanBalance.getFeeTolValue();
                sPayDate = LoanBalance.getPutOutDate();
            }
            rsFee2.close();
            psFee2.close();
        }
        // Only a pending (BillStatus '0') type "21" bill is posted here, although the earlier
        // lookup accepted any status.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // The new bill takes a fresh number, while SerialNo1 is built from TransNo and the
            // source bill number.
            String BillNo1 = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo1 = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo1), "SerialNo", SerialNo1), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "Term", rs.getInt("STerm")), "BillType", "06"), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            // The incremented AheadNum is what goes into the map. It starts from the count stored
            // on the loaded loan, so the map holds one more than that count.
            LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "AheadNum", LoanBalance.getAheadNum()), "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "TopBusinessType", LoanBalance.getTopBusinessType()), "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "PayAmount1", rs.getDouble("PayAmount1")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "BankCodeNo", LoanBalance.getBankCodeNo()), "Poundage", rs.getDouble("Poundage")), "batchserialno", rs.getString("batchserialno")), "TranSchannel", TranSchannel), "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
            // iPassDays runs from sPayDate to the bill's AccDate.
            int iPassDays = DateTools.getDays(sPayDate, rs.getString("AccDate"));
            // If term 1 fell due before AccDate, the divisor becomes a flat 30 days instead of the
            // term's putoutday.
            String sql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate<'" + rs.getString("AccDate") + "' and sterm='1' ";
            PreparedStatement ps3 = conn.prepareStatement(sql);
            ps3.setString(1, PutOutNo);
            ResultSet rsPOF = ps3.executeQuery();
            if (rsPOF.next()) {
                iPutOutDays = 30;
            }
            rsPOF.close();
            ps3.close();
            // Example: feedeferredvalue 60, a divisor of 30 and 15 days give MonyInte 30.00 and
            // PayDeferFee -30.00. feeinte 40 gives PayMonyInte and PayFeeInte 20.00, and
            // payamount1 90 over a fixed 30 days gives PayPauntFeeAmt 45.00.
            double dConFeeInte = (dFeeInte / iPutOutDays) * iPassDays;
            // PayFeeCorpInte is the bill's Poundage plus its paid fee amount, LateFeeAmt is the
            // Poundage alone, and PayFeeCorp is the remaining fee principal found above.
            HashMap inputMap3 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap2, "MonyInte", NumberTools.round(dConFeeInte, 2)), "PayMonyInte", NumberTools.round((dFeeCorp2 / iPutOutDays) * iPassDays, 2)), "ConFeeInte", NumberTools.round(dFeeConsulatCycle, 2)), "PayDeferFee", NumberTools.round(0.0d - dConFeeInte, 2)), "PayFeeInte", NumberTools.round((dFeeCorp2 / iPutOutDays) * iPassDays, 2)), "PayFeeCorp", NumberTools.round(dFeeTolValue, 2)), "LateFeeAmt", rs.getDouble("Poundage")), "PayFeeCorpInte", rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1")), "PayPauntFeeAmt", NumberTools.round((dPayAmount1 / 30.0d) * iPassDays, 2));
            CalcAheadPay CalcAheadPay = new CalcAheadPay();
            // The batch serial number is copied onto the bill after CalcBackBill and before the
            // insert is issued.
            CalcAheadPay.CalcBackBill(inputMap3, BackBill);
            BackBill.setBatchSerialNo(getStringInputPara(inputMap3, "batchserialno"));
            BackBill.InsertBackBill();
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
        }
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts a pending type "21" prepayment after checking the prepaid principal against the loan's
     * balance. It saves the schedule to the temporary table and deletes schedule rows by RunDate.
     * CalcAheadPay then builds the updated bill, new schedule rows and the adjusted loan balance,
     * followed by ledger entries and a ledger-general refresh.
     */
    public void HandAheadPayAcc(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sSql = "";
        String TranSchannel = "";
        double dActualOverdueCorp = 0.0d;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        BackBill.OpenUpdateBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LoanBackStatus.OpenInsertLoanBackStatus(conn);
        LoanBackStatus.OpenDeleteLoanBackStatus(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        LoanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
        LoanBackStatus.OpenInsertLoanBackStatusTemp(conn);
        String PutOutNo = "";
        PreparedStatement setAmtRs = conn.prepareStatement(" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ");
        setAmtRs.setString(1, BillNo);
        ResultSet setAmtRs2 = setAmtRs.executeQuery();
        if (setAmtRs2.next()) {
            PutOutNo = setAmtRs2.getString("PutOutNo");
            dActualOverdueCorp = setAmtRs2.getDouble("ActualOverdueCorp");
            TranSchannel = setAmtRs2.getString("TranSchannel");
        }
        setAmtRs2.close();
        setAmtRs.close();
        LoanBalance.SetLoanBalance(PutOutNo, conn);
        // Unless LineID equals the listed value, the prepaid principal rounded to 2 decimals may
        // not exceed the normal plus overdue balance rounded the same way. Example: 1000.004
        // against 1000.00 passes because both round to 1000.00, while 1000.01 throws. The message
        // states that the prepaid principal of this loan exceeds the normal balance.
        if (!"RL20150629000003".equals(LoanBalance.getLineID()) && NumberTools.round(dActualOverdueCorp, 2) > NumberTools.round(LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), 2)) {
            throw new Exception("借据号" + PutOutNo + "提前还款本金大于正常余额，请检查！");
        }
        // These three schedule operations run before the pending bill is read, so they take effect
        // even when no pending bill matches. The temporary copy is cleared before it is refilled.
        LoanBackStatus.DeleteLoanBackStatusTemp(PutOutNo, conn);
        LoanBackStatus.InsertLoanBackStatusTemp(PutOutNo, conn);
        LoanBackStatus.DeleteLoanBackStatus(PutOutNo, RunDate, conn);
        // The bill is read again with the pending-status filter, and only this row supplies the
        // amounts for the map.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            String sSerialNo0 = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo0), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "Term", rs.getInt("STerm")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            // The loan's prepayment count is raised in memory, and CalcPreLoanBalance and
            // UpdateLoanBalance below work on that object.
            LoanBalance.setAheadNum(LoanBalance.getAheadNum() + 1);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "AheadNum", LoanBalance.getAheadNum()), "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "TopBusinessType", LoanBalance.getTopBusinessType()), "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "PayAmount1", rs.getDouble("PayAmount1")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "BankCodeNo", LoanBalance.getBankCodeNo()), "Poundage", rs.getDouble("Poundage")), "PeriodAmount1", rs.getDouble("ActualPayAmount1")), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", TranSchannel);
            double dFeeCorp2 = 0.0d;
            // The loan's ledger balances filtered by "LAS" supply the fee balance subtracted
            // below. Subject 112205004 is used for top business type "020" with the listed bank
            // code, and 112201001 otherwise.
            HashMap Balance = LedgerGeneral.getBalance(PutOutNo, "LAS", conn);
            double dFeeCorp3;
            if ("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())) {
                dFeeCorp3 = NumberTools.toDouble((Double) Balance.get("112205004"));
            } else {
                dFeeCorp3 = NumberTools.toDouble((Double) Balance.get("112201001"));
            }
            // FeeInte is the paid fee amount less that ledger balance. Example: ActualPayAmount1
            // 120 with a balance of 100 gives 20, and a balance above the payment gives a negative
            // value.
            HashMap inputMap3 = SetInputPara(inputMap2, "FeeInte", rs.getDouble("ActualPayAmount1") - dFeeCorp3);
            double AvgFeeAmt = 0.0d;
            // AvgFeeAmt is the loan's 240101001 ledger balance only for the listed bank code with
            // business type "1010160", and 0 otherwise. AvgInte is always 0.
            if (LoanBalance.getBankCodeNo().equals("RL20150105000002") && LoanBalance.getBusinessType().equals("1010160")) {
                AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
            }
            HashMap inputMap4 = SetInputPara(SetInputPara(inputMap3, "AvgFeeAmt", AvgFeeAmt), "AvgInte", 0.0d);
            // CalcAheadPay fills the bill, the schedule rows and the pre-payment loan balance from
            // inputMap4. The schedule rows are then inserted rather than updated.
            CalcAheadPay CalcAheadPay = new CalcAheadPay();
            CalcAheadPay.CalcBackBill(inputMap4, BackBill);
            CalcAheadPay.CalcLoanBackStatus(inputMap4, LoanBackStatus);
            CalcAheadPay.CalcPreLoanBalance(inputMap4, LoanBalance);
            LoanBackStatus.InsertLoanBackStatus();
            LoanBalance.UpdateLoanBalance();
            BackBill.UpdateBackBill();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap4, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            // The ledger-general refresh runs after every batch has been executed.
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap4, "PutOutNo"), conn);
        }
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts a waiver against a type "21" bill of any status as a new bill under a fresh number.
     * TransNo "2006" gives BillType "16" and "2005" gives "15", each with the bill's six Free*
     * amounts; any other TransNo leaves BillType and the Free* keys unset. Only the new bill and
     * the ledger entries are written.
     */
    public void HandFreePayAmount(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sPutOutNo = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        // The new bill number is drawn before anything else, and the serial number below is
        // TransNo followed by it.
        String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        BackBill.OpenUpdateBackBill(conn);
        BackBill.OpenInsertBackBill(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        // LedgerGeneral is opened separately for update and for insert here, instead of the
        // combined OpenUpAndInLedgerGeneral used by most handlers.
        LedgerGeneral.OpenUpdateLedgerGeneral(conn);
        LedgerGeneral.OpenInsertLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            String sSerialNo = String.valueOf(TransNo) + sBillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", sBillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum"));
            if (TransNo.equals("2006")) {
                inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "BillType", "16"), "FreePayAmount", rs.getDouble("FreePayAmount")), "FreeConsultAmount", rs.getDouble("FreeConsultAmount")), "FreePayCorp", rs.getDouble("FreePayCorp")), "FreePayInte", rs.getDouble("FreePayInte")), "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp")), "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
            }
            if (TransNo.equals("2005")) {
                inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "BillType", "15"), "FreePayAmount", rs.getDouble("FreePayAmount")), "FreeConsultAmount", rs.getDouble("FreeConsultAmount")), "FreePayCorp", rs.getDouble("FreePayCorp")), "FreePayInte", rs.getDouble("FreePayInte")), "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp")), "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
            }
            // Channel, due date and send date come from the source bill, and the loan is loaded
            // from the loan number just stored in the map.
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(inputMap, "TranSchannel", rs.getString("Transchannel")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap2, "PutOutNo"), conn);
            HashMap inputMap3 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap2, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "BankCodeNo", LoanBalance.getBankCodeNo()), "TopBusinessType", LoanBalance.getTopBusinessType());
            CalcAheadPay CalcAheadPay = new CalcAheadPay();
            CalcAheadPay.CalcBackBill(inputMap3, BackBill);
            BackBill.InsertBackBill();
            // The entities are registered with BackBill first and LoanBalance second, the reverse
            // of the other handlers.
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap3, register("BackBill", BackBill).register("LoanBalance", LoanBalance));
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap3, "PutOutNo"), conn);
        }
        BackBill.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts a consult-fee payment from a pending bill as a new bill under a fresh number with
     * deduct type "B". It copies the bill's type, dates and ConsultFee/ActualConsultFee and checks
     * no ledger balance beforehand.
     */
    public void IRRHandPayConFee(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sPutOutNo = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        BackBill.OpenInsertBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // InteSubjectNo is selected here but only HandPayConFee uses it.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String sSerialNo = String.valueOf(TransNo) + sBillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", sBillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "B"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "BusinessType", LoanBalance.getBusinessType()), "DisDate", LoanBalance.getDisDate()), "GracePeriod", LoanBalance.getGracePeriod()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "BusinessType", LoanBalance.getBusinessType()), "ConsultFee", rs.getDouble("ConsultFee")), "ActualConsultFee", rs.getDouble("ActualConsultFee")), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", rs.getString("transchannel"));
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            // The bill is inserted and the loan balance update issued before LedgerDeal, and all
            // batches are sent afterwards.
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            BackBill.InsertBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts a consult-fee payment onto the pending bill itself: the bill is updated in place, with
     * deduct type "S" and the same bill number. checkBalance must first confirm that the bill's
     * InteSubjectNo subject holds at least ActualConsultFee, otherwise the duplicate-bill
     * exception is thrown before any write.
     */
    public void HandPayConFee(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sPutOutNo = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        BackBill.OpenUpdateBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            if (checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // The serial number is TransNo followed by the existing bill number, which is kept as
            // BillNo.
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "BusinessType", LoanBalance.getBusinessType()), "DisDate", LoanBalance.getDisDate()), "GracePeriod", LoanBalance.getGracePeriod()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "BusinessType", LoanBalance.getBusinessType()), "ConsultFee", rs.getDouble("ConsultFee")), "ActualConsultFee", rs.getDouble("ActualConsultFee")), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", rs.getString("transchannel"));
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            // UpdateBackBill writes back to the source bill's row, unlike the insert in
            // IRRHandPayConFee.
            BackBill.UpdateBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Posts the consult and fee amounts of an already settled bill (BillStatus "1") as a new type
     * "00" bill. Its bill number and serial number are both TransNo followed by the source bill
     * number.
     */
    public void IRRHandPrePayConFee(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sPutOutNo = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        BackBill.OpenUpdateBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        BackBill.OpenInsertBackBill(conn);
        // Only settled bills are selected, which includes the bills insertBackBillDC writes.
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", sSerialNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", "00"), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "BusinessType", LoanBalance.getBusinessType()), "DisDate", LoanBalance.getDisDate()), "GracePeriod", LoanBalance.getGracePeriod()), "BankCodeNo", LoanBalance.getBankCodeNo()), "ConsultFee", rs.getDouble("ConsultFee")), "ActualConsultFee", rs.getDouble("ActualConsultFee")), "PayAmount1", rs.getDouble("PayAmount1")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "CustomerType", LoanBalance.getCustomerType()), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", rs.getString("transchannel"));
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            // The new bill is inserted and the loan balance update issued before LedgerDeal and
            // the batch sends.
            BackBill.InsertBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Updates a pending bill with its consult fee and fee payments after two balance guards.
     * ActualConsultFee and ActualPayAmount1 must each be covered by the ledger balance of a
     * subject pair: 112205006/112205005 for top business type "020" with the listed bank code, and
     * 112201006/112201005 otherwise.
     */
    public void HandPrePayConFee(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sPutOutNo = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        BackBill.OpenUpdateBackBill(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // The loan is loaded first because the subject pair depends on its top business type
            // and bank code.
            LoanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
            if ("020".equals(LoanBalance.getTopBusinessType()) && "RL20151210000001".equals(LoanBalance.getBankCodeNo())) {
                if (checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
                if (checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
            } else {
                if (checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
                if (checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), conn)) {
                    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                }
            }
            // Both guards passed, so the bill keeps its number and the serial number is TransNo
            // followed by it.
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "BusinessType", LoanBalance.getBusinessType()), "DisDate", LoanBalance.getDisDate()), "GracePeriod", LoanBalance.getGracePeriod()), "BankCodeNo", LoanBalance.getBankCodeNo()), "ConsultFee", rs.getDouble("ConsultFee")), "ActualConsultFee", rs.getDouble("ActualConsultFee")), "PayAmount1", rs.getDouble("PayAmount1")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "CustomerType", LoanBalance.getCustomerType()), "TopBusinessType", LoanBalance.getTopBusinessType()), "TranSchannel", rs.getString("transchannel"));
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            BackBill.UpdateBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Returns the next value of sequence SEQ_CLEAN through StringTools.getSequence on the given
     * connection.
     */
    private String getAccountNo(Connection conn) throws Exception {
        return StringTools.getSequence(conn, "SEQ_CLEAN");
    }

    /**
     * Uses the same guard and map as HandPayAcc for one pending bill, but updates only the bill,
     * the schedule and the loan balance. No LedgerDeal runs and no ledger batches are sent before
     * the ledger-general refresh.
     */
    public void HandPayAccDC(String TransNo, String BillNo, String RunDate, Connection conn) throws Exception {
        String sSql = "";
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        BackBill.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBackStatus.OpenInsertLoanBackStatus(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // The same duplicate-bill guard as HandPayAcc, applied before any entity is written.
            if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate")), "SendDate", rs.getString("SendDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayInnerInte", rs.getDouble("PayInnerInte")), "ActualInnerInte", rs.getDouble("ActualInnerInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "PayOutInte", rs.getDouble("PayOutInte")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "ActualOutInte", rs.getDouble("ActualOutInte")), "PayInnerInteFine", rs.getDouble("PayInnerInteFine")), "PayOutInteFine", rs.getDouble("PayOutInteFine")), "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")), "ActualOutInteFine", rs.getDouble("ActualOutInteFine")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "PayAmount1", rs.getDouble("PayAmount1")), "BankCodeNo", LoanBalance.getBankCodeNo()), "PayMoney", rs.getDouble("PayMoney")), "ActualPayMoney", rs.getDouble("ActualPayMoney")), "CustomerType", LoanBalance.getCustomerType());
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            CalcLoanPay.CalcLoanBackStatus(inputMap2, LoanBackStatus);
            CalcLoanPay.CalcLoanBalance(inputMap2, LoanBalance);
            // The three updates are issued after all three Calc* calls and sent together.
            LoanBackStatus.UpdateSql();
            BackBill.UpdateBackBill();
            LoanBalance.UpdateLoanBalance();
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
        }
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Runs the deduction batch with return channel "10".
     */
    public void BatchPayAcc(String TransNo, String BatchNo, Connection conn) throws Exception {
        BatchPayAcc(TransNo, BatchNo, "10", conn);
    }

    /**
     * Turns every Deduct_Data row with a positive actual total, for loans in status '0' or '1'
     * without a transfer contract, into a new type "22" bill. The deducted ActualAmount1 is spread
     * over the fee and the term's components, the schedule and loan balance are recalculated,
     * ledger entries are written and the Deduct_Data row is deleted. Work is committed every 500
     * bills and at the end. An exception rolls back the uncommitted part and is rethrown, while
     * earlier commits stay.
     */
    public void BatchPayAcc(String TransNo, String BatchNo, String returnChannel, Connection conn) throws Exception {
        String BillDate = DateTools.getStringDate(BatchNo);
        // Bill numbers are the date taken from BatchNo followed by an 8-digit counter. The counter
        // starts from NumberTools.getMaxNo for that date and is incremented before each use, so
        // with maxNo 41 the next bill ends in 00000042.
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", BillDate, 8, conn);
        String sSql1 = "";
        String sBillNo = "";
        String sSql = "";
        String sOldPutOutNo = "";
        ArrayList dList = new ArrayList();
        int iCount = 0;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        BackBill BackBill2 = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        DeductData DeductData = new DeductData();
        BackBill.OpenInsertBackBill(conn);
        BackBill2.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        DeductData.OpenDeleteDeductData(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement psLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
        // Ordering by loan and term keeps each loan's rows together, so the loan is loaded once
        // per run of rows. Later terms then see the LoanBalance as already updated in memory by
        // CalcLoanBalance for earlier ones.
        String sql51 = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ResultSet rs = ps51.executeQuery();
        try {
            while (rs.next()) {
                String sPutOutNo = rs.getString("PutOutNo");
                // The loan is reloaded only when the loan number changes. The join in the main
                // query guarantees a Loan_Balance row for each Deduct_Data row.
                if (sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)) {
                    psLoanBalance.setString(1, sPutOutNo);
                    ResultSet rsLoanBalance = psLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        LoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    sOldPutOutNo = sPutOutNo;
                }
                HashMap inputMap = new HashMap();
                double dPayOverdueCorp = rs.getDouble("PayOverdueCorp");
                double dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
                double dPayInte = rs.getDouble("PayInte");
                double dActualInte = rs.getDouble("ActualInte");
                double dPayInnerInte = rs.getDouble("PayInnerInte");
                double dActualInnerInte = rs.getDouble("ActualInnerInte");
                double dPayOutInte = rs.getDouble("PayOutInte");
                double dActualOutInte = rs.getDouble("ActualOutInte");
                double dPayInnerInteFine = rs.getDouble("PayInnerInteFine");
                double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
                double dPayOutInteFine = rs.getDouble("PayOutInteFine");
                double dActualOutInteFine = rs.getDouble("ActualOutInteFine");
                double dPayAmount1 = rs.getDouble("PayAmount1");
                double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");
                // ActualAmount1 is the amount spread below, and the row's other Actual* columns
                // cap what each component may take.
                double actualAmount1 = rs.getDouble("ActualAmount1");
                rs.getDouble("ActualAmount2");
                rs.getDouble("ActualAmount3");
                String DeductAccNo = rs.getString("DeductAccNo");
                rs.getString("DeductAccNo1");
                rs.getString("DeductAccNo2");
                double dRestOutInteFine = dActualOutInteFine;
                double dRestInnerInteFine = dActualInnerInteFine;
                double dRestOutInte = dActualOutInte;
                double dRestInnerInte = dActualInnerInte;
                double dRestInte = dActualInte;
                double dRestOverdueCorp = dActualOverdueCorp;
                // inputMap2 starts with the row's due amounts and fixed values such as BillType
                // "22", DeductType "B", AccDate BatchNo and the chosen return channel. The Actual*
                // keys are filled by the steps below only when a bill is made.
                HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "PayCurrentCorp", rs.getDouble("PayCurrentCorp"), false), "PayInte", dPayInte), "ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"), false), "PayDefaultCorp", rs.getDouble("PayDefaultCorp"), false), "PayInnerInte", dPayInnerInte, false), "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"), false), "PayOverdueCorp", dPayOverdueCorp, false), "PayOutInte", dPayOutInte, false), "PayInnerInteFine", dPayInnerInteFine, false), "PayOutInteFine", dPayOutInteFine, false), "OrgID", LoanBalance.getOrgID(), false), "GracePeriod", LoanBalance.getGracePeriod(), false), "TransNo", TransNo, false), "BillType", "22", false), "AccountFlag", rs.getString("AccountFlag"), false), "AccDate", BatchNo, false), "DeductType", "B", false), "ReturnChannel", returnChannel, false), "PutOutNo", sPutOutNo, false), "STerm", rs.getInt("STerm"), false), "AheadNum", rs.getInt("AheadNum"), false), "PayDate", rs.getString("PayDate"), false), "Currency", LoanBalance.getCurrency(), false), "DeductAccNo1", "", false), "DeductAccNo2", "", false), "PayAmount1", dPayAmount1, false);
                // A row whose ActualAmount1 is 0 or less makes no bill, but it is still deleted
                // from Deduct_Data below.
                if (actualAmount1 > 0.0d) {
                    maxNo++;
                    // The counter is raised before the number is formed, so the first bill of the
                    // run is maxNo + 1.
                    sBillNo = BillDate + NumberTools.lPad(maxNo, 8, '0');
                    String sSerialNo = String.valueOf(TransNo) + sBillNo;
                    // the deducted amount is spent in turn on fee, fines, interest and overdue principal
                    double pAmt;
                    // Example: ActualAmount1 150 with caps of fee 20, out fine 5, inner fine 0,
                    // out interest 10, inner interest 0, interest 40 and overdue principal 100
                    // assigns 20, 5, 0, 10, 0, 40 and 75. Any amount beyond the overdue principal
                    // cap is not assigned to a component.
                    if (actualAmount1 > dActualPayAmount1) {
                        pAmt = actualAmount1 - dActualPayAmount1;
                        inputMap2 = SetInputPara(inputMap2, "ActualPayAmount1", dActualPayAmount1);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualPayAmount1", actualAmount1);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOutInteFine) {
                        pAmt -= dRestOutInteFine;
                        inputMap2 = SetInputPara(inputMap2, "ActualOutInteFine", dRestOutInteFine);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualOutInteFine", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInnerInteFine) {
                        pAmt -= dRestInnerInteFine;
                        inputMap2 = SetInputPara(inputMap2, "ActualInnerInteFine", dRestInnerInteFine);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualInnerInteFine", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOutInte) {
                        pAmt -= dRestOutInte;
                        inputMap2 = SetInputPara(inputMap2, "ActualOutInte", dRestOutInte);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualOutInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInnerInte) {
                        pAmt -= dRestInnerInte;
                        inputMap2 = SetInputPara(inputMap2, "ActualInnerInte", dRestInnerInte);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualInnerInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInte) {
                        pAmt -= dRestInte;
                        inputMap2 = SetInputPara(inputMap2, "ActualInte", dRestInte);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOverdueCorp) {
                        inputMap2 = SetInputPara(inputMap2, "ActualOverdueCorp", dRestOverdueCorp);
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "ActualOverdueCorp", pAmt);
                    }
                    // The LoanBalance key is the normal plus overdue balance held in memory at
                    // this point, which may already reflect earlier terms of the same loan.
                    inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap2, "BillNo", sBillNo, false), "SerialNo", sSerialNo, false), "DeductAccNo", DeductAccNo, false), "LoanBalance", LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), false), "OverDueInte", rs.getDouble("OverDueInte"), false);
                    CalcLoanPay CalcLoanPay = new CalcLoanPay();
                    CalcLoanPay.CalcBackBill(inputMap2, BackBill);
                    CalcLoanPay.CalcLoanBackStatus(inputMap2, LoanBackStatus);
                    CalcLoanPay.CalcLoanBalance(inputMap2, LoanBalance);
                    // LedgerDeal runs before the bill insert and the updates are issued, on the
                    // entities the three Calc* calls have just filled.
                    LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                    BackBill.InsertBackBill();
                    LoanBackStatus.UpdateSql();
                    LoanBalance.UpdateLoanBalance();
                    dList.add(sBillNo);
                    iCount++;
                }
                // The delete key is the term and AheadNum from the map plus the row's AccountFlag.
                DeductData.DeleteDeductData(sPutOutNo, getIntInputPara(inputMap2, "STerm"), getIntInputPara(inputMap2, "AheadNum"), rs.getString("AccountFlag"));
                // Every 500 bills, all batches are executed and batchUpdateInteFine runs over the
                // bill numbers collected since the last flush. The transaction is then committed
                // and the list cleared.
                if (iCount >= 500) {
                    iCount = 0;
                    BackBill.executeBatch();
                    LoanBackStatus.executeBatch();
                    LoanBalance.executeBatch();
                    DeductData.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    BackBill2.batchUpdateInteFine(dList, conn);
                    conn.commit();
                    dList.clear();
                }
            }
            // The same flush, update and commit runs once more for the bills left after the last
            // full group of 500.
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            DeductData.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            BackBill2.batchUpdateInteFine(dList, conn);
            dList.clear();
            conn.commit();
            BackBill.close();
            BackBill2.close();
            LoanBackStatus.close();
            LoanBalance.close();
            DeductData.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs.close();
            psLoanBalance.close();
            ps51.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * For every schedule row due on BatchNo of a TransModle "2" loan in status '0', '1' or '10'
     * with no commonflag, creates a type "11" bill from the row's own amounts. PayAmount1 is
     * spread over fee, fines, interest and overdue principal, capped by the row's Actual* columns,
     * and the bill, loan balance and ledger entries are written. Commits every 500 bills and at
     * the end, and rolls back the uncommitted part on error.
     */
    public void BatchPayAccLF(String TransNo, String BatchNo, Connection conn) throws Exception {
        String BillDate = DateTools.getStringDate(BatchNo);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", BillDate, 8, conn);
        String sSql1 = "";
        String sBillNo = "";
        String sSql = "";
        String sOldPutOutNo = "";
        ArrayList dList = new ArrayList();
        int iCount = 0;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        BackBill BackBill2 = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill.OpenInsertBackBill(conn);
        BackBill2.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
        // This query has no ORDER BY, so the loan is reloaded whenever the loan number differs
        // from the previous row's.
        String sql51 = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ps51.setString(1, BatchNo);
        ResultSet rs = ps51.executeQuery();
        try {
            while (rs.next()) {
                String sPutOutNo = rs.getString("PutOutNo");
                if (sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)) {
                    psLoanBalance.setString(1, sPutOutNo);
                    ResultSet rsLoanBalance = psLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        LoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    sOldPutOutNo = sPutOutNo;
                }
                HashMap inputMap = new HashMap();
                double dPayOverdueCorp = rs.getDouble("PayOverdueCorp");
                double dActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
                double dPayInte = rs.getDouble("PayInte");
                double dActualInte = rs.getDouble("ActualInte");
                double dPayInnerInte = rs.getDouble("PayInnerInte");
                double dActualInnerInte = rs.getDouble("ActualInnerInte");
                double dPayOutInte = rs.getDouble("PayOutInte");
                double dActualOutInte = rs.getDouble("ActualOutInte");
                double dPayInnerInteFine = rs.getDouble("PayInnerInteFine");
                double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
                double dPayOutInteFine = rs.getDouble("PayOutInteFine");
                double dActualOutInteFine = rs.getDouble("ActualOutInteFine");
                double dPayAmount1 = rs.getDouble("PayAmount1");
                double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");
                double dRestOutInteFine = dActualOutInteFine;
                double dRestInnerInteFine = dActualInnerInteFine;
                double dRestOutInte = dActualOutInte;
                double dRestInnerInte = dActualInnerInte;
                double dRestInte = dActualInte;
                double dRestOverdueCorp = dActualOverdueCorp;
                // The map takes the row's due amounts, BillType "11", DeductType "B" and AccDate
                // BatchNo, plus the loan attributes and the current time as SendDate.
                HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "PayInte", dPayInte), "PayInnerInte", dPayInnerInte), "PayOutInte", dPayOutInte), "PayOverdueCorp", dPayOverdueCorp), "PayInnerInteFine", dPayInnerInteFine), "PayOutInteFine", dPayOutInteFine), "OrgID", LoanBalance.getOrgID()), "GracePeriod", LoanBalance.getGracePeriod()), "TransNo", TransNo), "BillType", "11"), "AccDate", BatchNo), "DeductType", "B"), "PutOutNo", sPutOutNo), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "PayDate", rs.getString("PayDate")), "Currency", LoanBalance.getCurrency()), "PayAmount1", dPayAmount1), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "SendDate", StringFunction.getTodayNow());
                double avgFee = 0.0d;
                // For the listed bank code with business type "1010160", AvgFeeAmt spreads the
                // 240101001 ledger balance over the terms left after this one. Example: a balance
                // of 1200 with CTerm 12 and STerm 9 gives 400.
                if ("RL20150105000002".equals(LoanBalance.getBankCodeNo()) && "1010160".equals(LoanBalance.getBusinessType())) {
                    double dAvgFeeCorp1 = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
                    // The residueTerm check avoids dividing by zero on the last term, where
                    // AvgFeeAmt stays 0.
                    int residueTerm = LoanBalance.getCTerm() - rs.getInt("STerm");
                    if (LoanBalance.getBusinessType().equals("1010160") && residueTerm != 0) {
                        avgFee = dAvgFeeCorp1 / residueTerm;
                    }
                }
                HashMap inputMap3 = SetInputPara(inputMap2, "AvgFeeAmt", avgFee);
                // Rows with a PayAmount1 of 0 or less make no bill and do not count toward the
                // flush.
                if (dPayAmount1 > 0.0d) {
                    maxNo++;
                    sBillNo = BillDate + NumberTools.lPad(maxNo, 8, '0');
                    String sSerialNo = String.valueOf(TransNo) + sBillNo;
                    // the due amount is spent in turn on fee, fines, interest and overdue principal
                    double pAmt;
                    // Example: PayAmount1 100 against a paid-fee cap of 30 books 30 as fee and
                    // leaves 70 for fines and interest. With a cap of 100, all 100 is booked as
                    // fee and nothing is left.
                    if (dPayAmount1 > dActualPayAmount1) {
                        pAmt = dPayAmount1 - dActualPayAmount1;
                        inputMap3 = SetInputPara(inputMap3, "ActualPayAmount1", dActualPayAmount1);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualPayAmount1", dPayAmount1);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOutInteFine) {
                        pAmt -= dRestOutInteFine;
                        inputMap3 = SetInputPara(inputMap3, "ActualOutInteFine", dRestOutInteFine);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualOutInteFine", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInnerInteFine) {
                        pAmt -= dRestInnerInteFine;
                        inputMap3 = SetInputPara(inputMap3, "ActualInnerInteFine", dRestInnerInteFine);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualInnerInteFine", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOutInte) {
                        pAmt -= dRestOutInte;
                        inputMap3 = SetInputPara(inputMap3, "ActualOutInte", dRestOutInte);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualOutInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInnerInte) {
                        pAmt -= dRestInnerInte;
                        inputMap3 = SetInputPara(inputMap3, "ActualInnerInte", dRestInnerInte);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualInnerInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestInte) {
                        pAmt -= dRestInte;
                        inputMap3 = SetInputPara(inputMap3, "ActualInte", dRestInte);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualInte", pAmt);
                        pAmt = 0.0d;
                    }
                    if (pAmt > dRestOverdueCorp) {
                        inputMap3 = SetInputPara(inputMap3, "ActualOverdueCorp", dRestOverdueCorp);
                    } else {
                        inputMap3 = SetInputPara(inputMap3, "ActualOverdueCorp", pAmt);
                    }
                    // The bill number and serial number are added only after all the spreading
                    // steps, in a fresh map variable passed to the calculators.
                    HashMap inputMap4 = SetInputPara(SetInputPara(inputMap3, "BillNo", sBillNo), "SerialNo", sSerialNo);
                    CalcLoanPay CalcLoanPay = new CalcLoanPay();
                    CalcLoanPay.CalcBackBill(inputMap4, BackBill);
                    CalcLoanPay.CalcLoanBalance(inputMap4, LoanBalance);
                    LedgerDeal(LedgerDetail, LedgerGeneral, inputMap4, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                    BackBill.InsertBackBill();
                    LoanBackStatus.UpdateSql();
                    LoanBalance.UpdateLoanBalance();
                    dList.add(sBillNo);
                    iCount++;
                }
                // Every 500 bills, the batches are sent, batchUpdateInteFine runs on the collected
                // bill numbers and the transaction is committed.
                if (iCount >= 500) {
                    iCount = 0;
                    BackBill.executeBatch();
                    LoanBackStatus.executeBatch();
                    LoanBalance.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    BackBill2.batchUpdateInteFine(dList, conn);
                    conn.commit();
                    dList.clear();
                }
            }
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            BackBill2.batchUpdateInteFine(dList, conn);
            dList.clear();
            conn.commit();
            BackBill.close();
            BackBill2.close();
            LoanBackStatus.close();
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs.close();
            psLoanBalance.close();
            ps51.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Creates type "11" bills from the schedule row of term balMap "Sterm" of loan SerialNo, when
     * that loan has TransModle "3" or "4", status '0' or '1' and no commonflag. Each bill carries
     * the row's dc* amounts and the accounting date and channel from balMap. Bill numbers follow
     * the same date-plus-counter rule as BatchPayAcc, and work is committed every 500 bills and at
     * the end.
     */
    public void BatchPayAccSZ(String TransNo, String SerialNo, HashMap<String, String> balMap, String staffDate, Connection conn) throws Exception {
        // balMap is read with the exact keys "Sterm", "ACCDATE" and "TranSchannel".
        String sTerm = DataConvert.toString(balMap.get("Sterm"));
        String AccDate = DataConvert.toString(balMap.get("ACCDATE"));
        String TranSchannel = DataConvert.toString(balMap.get("TranSchannel"));
        String BillDate = DateTools.getStringDate(AccDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", BillDate, 8, conn);
        String sSql1 = "";
        String sSerialNo = "";
        int iCount = 0;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill.OpenInsertBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        // Both the term and the loan number are bound as strings, and the join filters repeat the
        // TransModle test of the loan lookup.
        String sql51 = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ps51.setString(1, sTerm);
        ps51.setString(2, SerialNo);
        ResultSet rs = ps51.executeQuery();
        try {
            while (rs.next()) {
                String sPutOutNo2 = rs.getString("PutOutNo");
                // The loan is reloaded for every row rather than only when the loan number
                // changes.
                psLoanBalance.setString(1, sPutOutNo2);
                ResultSet rsLoanBalance = psLoanBalance.executeQuery();
                if (rsLoanBalance.next()) {
                    LoanBalance.SetLoanBalance(rsLoanBalance);
                }
                rsLoanBalance.close();
                // Each row takes the next counter value and its own serial number of TransNo
                // followed by the bill number.
                maxNo++;
                String sBillNo = BillDate + NumberTools.lPad(maxNo, 8, '0');
                String sSerialNo2 = String.valueOf(TransNo) + sBillNo;
                // The dc* due and actual amounts, date and status come straight from the schedule
                // row, and no spreading is done here.
                HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "BillNo", sBillNo), "SerialNo", sSerialNo2), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "OrgID", LoanBalance.getOrgID()), "GracePeriod", LoanBalance.getGracePeriod()), "TransNo", TransNo), "BillType", "11"), "AccDate", AccDate), "DeductType", "B"), "PutOutNo", sPutOutNo2), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "PayDate", rs.getString("PayDate")), "Currency", LoanBalance.getCurrency()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "SendDate", StringFunction.getTodayNow()), "dcPayCorp", rs.getDouble("dcPayCorp")), "dcActualCorp", rs.getDouble("dcActualCorp")), "dcPayInte", rs.getDouble("dcPayInte")), "dcActualInte", rs.getDouble("dcActualInte")), "dcPayInnerFine", rs.getDouble("dcPayInnerFine")), "dcActualInnerFine", rs.getDouble("dcActualInnerFine")), "dcPayOutFine", rs.getDouble("dcPayOutFine")), "dcActualOutFine", rs.getDouble("dcActualOutFine")), "dcPayDate", rs.getString("dcPayDate")), "dcStatus", rs.getString("dcStatus")), "TranSchannel", TranSchannel);
                CalcLoanPay CalcLoanPay = new CalcLoanPay();
                CalcLoanPay.CalcBackBill(inputMap, BackBill);
                LedgerDeal(LedgerDetail, LedgerGeneral, inputMap, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                BackBill.InsertBackBill();
                LoanBackStatus.UpdateSql();
                LoanBalance.UpdateLoanBalance();
                iCount++;
                // iCount counts bills, and each flush sends the five batches and commits.
                if (iCount >= 500) {
                    iCount = 0;
                    BackBill.executeBatch();
                    LoanBackStatus.executeBatch();
                    LoanBalance.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    conn.commit();
                }
            }
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            conn.commit();
            BackBill.close();
            LoanBackStatus.close();
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs.close();
            psLoanBalance.close();
            ps51.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Uses the same selection and bill numbering as BatchPayAccSZ, but each bill is type "04" and
     * carries PayCorpInte set to dcPayCorp plus dcPayInte. Per row, only the bill insert and
     * ledger entries are issued.
     */
    public void IRRBatchPayAccSZ(String TransNo, String SerialNo, HashMap<String, String> balMap, String staffDate, Connection conn) throws Exception {
        String sTerm = DataConvert.toString(balMap.get("Sterm"));
        String AccDate = DataConvert.toString(balMap.get("ACCDATE"));
        String TranSchannel = DataConvert.toString(balMap.get("TranSchannel"));
        String BillDate = DateTools.getStringDate(AccDate);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", BillDate, 8, conn);
        String sSql1 = "";
        String sSerialNo = "";
        int iCount = 0;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill.OpenInsertBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        // LedgerGeneral is opened for update only here, not in the combined update-and-insert
        // form.
        LedgerGeneral.OpenUpdateLedgerGeneral(conn);
        PreparedStatement psLoanBalance = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
        String sql51 = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ps51.setString(1, sTerm);
        ps51.setString(2, SerialNo);
        ResultSet rs = ps51.executeQuery();
        try {
            while (rs.next()) {
                String sPutOutNo2 = rs.getString("PutOutNo");
                psLoanBalance.setString(1, sPutOutNo2);
                ResultSet rsLoanBalance = psLoanBalance.executeQuery();
                if (rsLoanBalance.next()) {
                    LoanBalance.SetLoanBalance(rsLoanBalance);
                }
                rsLoanBalance.close();
                maxNo++;
                String sBillNo = BillDate + NumberTools.lPad(maxNo, 8, '0');
                String sSerialNo2 = String.valueOf(TransNo) + sBillNo;
                // PayCorpInte is the row's due dc principal plus due dc interest, added as the
                // last key.
                HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "BillNo", sBillNo), "SerialNo", sSerialNo2), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "OrgID", LoanBalance.getOrgID()), "GracePeriod", LoanBalance.getGracePeriod()), "TransNo", TransNo), "BillType", "04"), "AccDate", AccDate), "DeductType", "B"), "PutOutNo", sPutOutNo2), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "PayDate", rs.getString("PayDate")), "Currency", LoanBalance.getCurrency()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "SendDate", StringFunction.getTodayNow()), "dcPayCorp", rs.getDouble("dcPayCorp")), "dcActualCorp", rs.getDouble("dcActualCorp")), "dcPayInte", rs.getDouble("dcPayInte")), "dcActualInte", rs.getDouble("dcActualInte")), "dcPayInnerFine", rs.getDouble("dcPayInnerFine")), "dcActualInnerFine", rs.getDouble("dcActualInnerFine")), "dcPayOutFine", rs.getDouble("dcPayOutFine")), "dcActualOutFine", rs.getDouble("dcActualOutFine")), "dcPayDate", rs.getString("dcPayDate")), "dcStatus", rs.getString("dcStatus")), "TranSchannel", TranSchannel), "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));
                CalcLoanPay CalcLoanPay = new CalcLoanPay();
                CalcLoanPay.CalcBackBill(inputMap, BackBill);
                LedgerDeal(LedgerDetail, LedgerGeneral, inputMap, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                // LedgerDeal runs before the insert is issued, and no schedule or balance update
                // is issued per row.
                BackBill.InsertBackBill();
                iCount++;
                if (iCount >= 500) {
                    iCount = 0;
                    BackBill.executeBatch();
                    LoanBackStatus.executeBatch();
                    LoanBalance.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    conn.commit();
                }
            }
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            conn.commit();
            BackBill.close();
            LoanBackStatus.close();
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs.close();
            psLoanBalance.close();
            ps51.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Creates a type "02" bill for every schedule row due the day after PutOutDate that is not
     * paid off, skipping terms that already have a settled type "02" bill. Ledger entries are
     * posted with the term's fee figures, which go to the ledger as 0 when the loan's overdue days
     * exceed its bank's threshold. Commits every 500 rows and at the end.
     */
    public void BatchPayAvgLF(String TransNo, String PutOutDate, Connection conn) throws Exception {
        String sDate = PutOutDate;
        String BillDate = DateTools.getStringDate(PutOutDate);
        // The due day is one day after PutOutDate. AccDate stays PutOutDate and the bill number
        // uses its date form.
        String sPayInteDate = DateTools.getRelativeDate(PutOutDate, "D", 1);
        String sSql1 = "";
        String sBillNo = "";
        String sSql = "";
        int prennum = 0;
        int iCount = 0;
        int prennum2 = 0;
        double dAmount6 = 0.0d;
        double dOverDueBalance = 0.0d;
        double dNormalBalance = 0.0d;
        double dOverDueInte = 0.0d;
        double dAmount1 = 0.0d;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill.OpenInsertBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Builds the query for the earliest unpaid due date up to the due day for each loan. The
        // overdue days are counted from that date to the due day.
        String sqltt1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + sPayInteDate + "' ";
        // The NOT EXISTS leaves out terms that already have a settled (billstatus '1') type "02"
        // bill, so running again for the same date skips them.
        String sql51 = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ps51.setString(1, sPayInteDate);
        ResultSet rs = ps51.executeQuery();
        GetLedgerDetailList BalList = new GetLedgerDetailList();
        try {
            while (rs.next()) {
                iCount++;
                String sPayDate = "";
                PreparedStatement pstt1 = conn.prepareStatement(sqltt1);
                pstt1.setString(1, rs.getString("putoutno"));
                ResultSet rstt1 = pstt1.executeQuery();
                if (rstt1.next()) {
                    sPayDate = DataConvert.toString(rstt1.getString("PayDate"));
                }
                rstt1.close();
                pstt1.close();
                if (sPayDate == "") {
                    sPayDate = sPayInteDate;
                }
                // Example: an earliest unpaid due date 40 days before the due day gives iPassDays
                // 40, which is compared below with getNotCalInte for the loan's bank code.
                int iPassDays = DateTools.getDays(sPayDate, sPayInteDate);
                LoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
                String sPutOutNo = rs.getString("putoutno");
                rs.getString("bankcodeno");
                rs.getString("businesstype");
                rs.getString("orgid");
                int iSterm = rs.getInt("sterm");
                int iAheadNum = rs.getInt("aheadnum");
                rs.getDouble("cashflow");
                double dFeeDeferredValue = rs.getDouble("feedeferredvalue");
                double dFeeInte = rs.getDouble("feeinte");
                double dConFeeInte = rs.getDouble("confee");
                double dPayInte = rs.getDouble("payinte");
                double dPayOverdueCorp = rs.getDouble("payoverduecorp");
                // The term's feedeferredvalue, feeinte and confee are passed rounded to 2 decimals
                // as MonyInte, PayMonyInte and ConFeeInte.
                HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "OrgID", LoanBalance.getOrgID()), "GracePeriod", LoanBalance.getGracePeriod()), "TransNo", TransNo), "BillType", "02"), "AccDate", sDate), "DeductType", "B"), "PutOutNo", sPutOutNo), "STerm", iSterm), "AheadNum", iAheadNum), "PayDate", sPayInteDate), "Currency", LoanBalance.getCurrency()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType()), "SendDate", StringFunction.getTodayNow()), "MonyInte", NumberTools.round(dFeeDeferredValue, 2)), "PayMonyInte", NumberTools.round(dFeeInte, 2)), "ConFeeInte", NumberTools.round(dConFeeInte, 2)), "TopBusinessType", LoanBalance.getTopBusinessType());
                // TransModle 2, 3 or 4 passes the due overdue principal plus interest as
                // PayCorpInte, and every other mode passes 0.
                if ("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle())) {
                    inputMap = SetInputPara(inputMap, "PayCorpInte", dPayOverdueCorp + dPayInte);
                } else {
                    inputMap = SetInputPara(inputMap, "PayCorpInte", 0);
                }
                // The bill number is TransNo, the date and the loan number joined together, so it
                // depends on the loan and the day but not on the term.
                sBillNo = TransNo + BillDate + LoanBalance.getPutOutNo();
                String sSerialNo = String.valueOf(TransNo) + sBillNo;
                HashMap inputMap2 = SetInputPara(SetInputPara(inputMap, "BillNo", sBillNo), "SerialNo", sSerialNo);
                CalcLoanPay CalcLoanPay = new CalcLoanPay();
                CalcLoanPay.CalcBackBill(inputMap2, BackBill);
                // The zeroing comes after CalcBackBill, so it changes what LedgerDeal receives.
                if (iPassDays > BalList.getNotCalInte(LoanBalance.getBankCodeNo(), conn)) {
                    inputMap2 = SetInputPara(SetInputPara(SetInputPara(inputMap2, "MonyInte", 0), "PayMonyInte", 0), "ConFeeInte", 0);
                }
                LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                BackBill.InsertBackBill();
                // iCount counts every row, so the flush and the printed count of processed records
                // happen at rows 500, 1000 and so on.
                if (iCount % 500 == 0) {
                    BackBill.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    conn.commit();
                    System.out.println("已处理" + iCount + "笔");
                }
            }
            BackBill.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            conn.commit();
            BackBill.close();
            LoanBackStatus.close();
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs.close();
            ps51.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }

    /**
     * Posts one pending bill restricted to loans of BankCodeNo, like HandPayAcc, updating the bill
     * in place. PayMoney and ActualPayMoney are both taken from the loan's PayMoney. CalcLoanPay2
     * runs only for TransNo "2401", after the ledger-general refresh.
     */
    public void BatchPayAcc2(String BankCodeNo, String TransNo, String BillNo, String BatchNo, Connection conn) throws Exception {
        String sSql1 = "";
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill BackBill = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        BackBill.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // The join with Loan_Balance restricts the bill to loans of the given bank code, and no
        // row is read for a bill of another bank.
        PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
        ps.setString(1, BankCodeNo);
        ps.setString(2, BillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // The same duplicate-bill guard as HandPayAcc, applied before any write.
            if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            String sSerialNo = String.valueOf(TransNo) + BillNo;
            HashMap inputMap = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo), "BillNo", BillNo), "SerialNo", sSerialNo), "AccDate", rs.getString("AccDate")), "DeductType", "S"), "PutOutNo", rs.getString("PutOutNo")), "STerm", rs.getInt("STerm")), "AheadNum", rs.getInt("AheadNum")), "BillType", rs.getString("BillType")), "PayDate", rs.getString("PayDate"));
            LoanBalance.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"), conn);
            HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "Currency", LoanBalance.getCurrency()), "OrgID", LoanBalance.getOrgID()), "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "GracePeriod", LoanBalance.getGracePeriod()), "PayInte", rs.getDouble("PayInte")), "ActualInte", rs.getDouble("ActualInte")), "PayInnerInte", rs.getDouble("PayInnerInte")), "ActualInnerInte", rs.getDouble("ActualInnerInte")), "PayOutInte", rs.getDouble("PayOutInte")), "ActualOutInte", rs.getDouble("ActualOutInte")), "PayOverdueCorp", rs.getDouble("PayOverdueCorp")), "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")), "PayInnerInteFine", rs.getDouble("PayInnerInteFine")), "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine")), "PayOutInteFine", rs.getDouble("PayOutInteFine")), "ActualOutInteFine", rs.getDouble("ActualOutInteFine")), "PayAmount1", rs.getDouble("PayAmount1")), "ActualPayAmount1", rs.getDouble("ActualPayAmount1")), "PayMoney", LoanBalance.getPayMoney()), "ActualPayMoney", LoanBalance.getPayMoney()), "TopBusinessType", LoanBalance.getTopBusinessType()), "BankCodeNo", LoanBalance.getBankCodeNo()), "CustomerType", LoanBalance.getCustomerType());
            CalcLoanPay CalcLoanPay = new CalcLoanPay();
            CalcLoanPay.CalcBackBill(inputMap2, BackBill);
            CalcLoanPay.CalcLoanBackStatus(inputMap2, LoanBackStatus);
            CalcLoanPay.CalcLoanBalance(inputMap2, LoanBalance);
            LoanBackStatus.UpdateSql();
            BackBill.UpdateBackBill();
            LoanBalance.UpdateLoanBalance();
            LedgerDeal(LedgerDetail, LedgerGeneral, inputMap2, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            UpdateLedgerGeneral UpdateLedgerGeneral = new UpdateLedgerGeneral();
            UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(inputMap2, "PutOutNo"), conn);
            // Here CalcLoanPay2 follows HandLedgerGeneral, whereas HandPayAcc calls it before that
            // refresh.
            if (TransNo.equals("2401")) {
                CalcLoanPay2 CalcLoanPay2 = new CalcLoanPay2();
                CalcLoanPay2.LoanBackStatus(inputMap2, conn);
            }
        }
        BackBill.close();
        LoanBackStatus.close();
        LoanBalance.close();
        LedgerDetail.close();
        LedgerGeneral.close();
        if (rs != null) {
            rs.close();
        }
        if (ps != null) {
            ps.close();
        }
    }

    /**
     * Applies the unused amount of each GJJ_CTOB row entered on BatchNo to the matched loan's
     * unpaid terms due by CalcDayInteDate, term by term in order. It makes one type "22" bill per
     * term touched and adds the amount consumed to the row's useAmt. Commits every 500 GJJ_CTOB
     * rows and at the end, and an error rolls back the uncommitted part.
     */
    public void BatchRushPayAcc(String TransNo, String BatchNo, Connection conn) throws Exception {
        String BillDate = DateTools.getStringDate(BatchNo);
        int maxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", BillDate, 8, conn);
        String sSql1 = "";
        String sBillNo = "";
        String sSql = "";
        String sOldPutOutNo = "";
        ArrayList dList = new ArrayList();
        int iCount = 0;
        LedgerDetail LedgerDetail = new LedgerDetail();
        LedgerGeneral LedgerGeneral = new LedgerGeneral();
        BackBill BackBill = new BackBill();
        BackBill BackBill2 = new BackBill();
        LoanBackStatus LoanBackStatus = new LoanBackStatus();
        LoanBalance LoanBalance = new LoanBalance();
        BackBill.OpenInsertBackBill(conn);
        BackBill2.OpenUpdateBackBill(conn);
        LoanBackStatus.OpenUpdateSql(conn);
        LoanBalance.OpenUpdateLoanBalance(conn);
        LedgerDetail.OpenInsertLedgerDetail(conn);
        LedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        PreparedStatement psLoanBalance = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
        // useAmt is raised by the amount consumed, starting from 0 through nvl when it is null.
        PreparedStatement psUpdate = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
        // Unpaid terms of one loan due on or before its CalcDayInteDate, in term and AheadNum
        // order, together with the loan's deduct accounts.
        String sql71 = "select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  from LOANBACK_STATUS ls,LOAN_BALANCE lb  where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate  order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
        PreparedStatement ps71 = conn.prepareStatement(sql71);
        // Loan numbers are matched through the database functions getLoanNo and getGjjLoanNo in
        // modes '1' and '2', combined with UNION ALL, for LoanType '01' or '03'. PayAmt is the
        // amount not yet used.
        String sql51 = "Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  and GC.InputDate = ? and GC.LoanType in('01','03') union all  Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB  where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2')  and GC.InputDate = ? and GC.LoanType in('01','03')";
        PreparedStatement ps51 = conn.prepareStatement(sql51);
        ps51.setString(1, BatchNo);
        ps51.setString(2, BatchNo);
        ResultSet rs51 = ps51.executeQuery();
        try {
            while (rs51.next()) {
                String sPutOutNo = rs51.getString("PutOutNo");
                if (sOldPutOutNo.equals("") || !sOldPutOutNo.equals(sPutOutNo)) {
                    psLoanBalance.setString(1, sPutOutNo);
                    ResultSet rsLoanBalance = psLoanBalance.executeQuery();
                    if (rsLoanBalance.next()) {
                        LoanBalance.SetLoanBalance(rsLoanBalance);
                    }
                    rsLoanBalance.close();
                    sOldPutOutNo = sPutOutNo;
                }
                double dAmount3 = rs51.getDouble("PayAmt");
                // Rows with nothing left to use are skipped entirely, with no bill and no useAmt
                // update.
                if (dAmount3 <= 0.0d) {
                    continue;
                }
                ps71.setString(1, sPutOutNo);
                ResultSet rs711 = ps71.executeQuery();
                // Terms are visited until the amount is used up, and what one term leaves over is
                // carried to the next through dAmount3.
                while (rs711.next() && dAmount3 != 0.0d) {
                    // Each component's outstanding amount (due minus actual) becomes its cap, and
                    // the steps below reduce it to what the available amount can pay.
                    double dActualCurrentCorp2 = rs711.getDouble("PayCurrentCorp") - rs711.getDouble("ActualCurrentCorp");
                    double dActualDefaultCorp2 = rs711.getDouble("PayDefaultCorp") - rs711.getDouble("ActualDefaultCorp");
                    double dActualOverdueCorp2 = rs711.getDouble("PayOverdueCorp") - rs711.getDouble("ActualOverdueCorp");
                    double dActualInte2 = rs711.getDouble("PayInte") - rs711.getDouble("ActualInte");
                    double dActualInnerInte2 = rs711.getDouble("PayInnerInte") - rs711.getDouble("ActualInnerInte");
                    double dActualOutInte2 = rs711.getDouble("PayOutInte") - rs711.getDouble("ActualOutInte");
                    double dActualInnerInteFine2 = rs711.getDouble("PayInnerInteFine") - rs711.getDouble("ActualInnerInteFine");
                    double dActualOutInteFine2 = rs711.getDouble("PayOutInteFine") - rs711.getDouble("ActualOutInteFine");
                    // the available amount is spent in turn on fines, interest and principal of the term
                    double pAmt;
                    // Example: 500 available against a term owing interest 100 and overdue
                    // principal 300, and nothing else, pays 100 and 300 and carries 100 to the
                    // next term. 50 available pays 50 of interest and nothing more.
                    if (dAmount3 > dActualOutInteFine2) {
                        pAmt = dAmount3 - dActualOutInteFine2;
                    } else {
                        dActualOutInteFine2 = dAmount3;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualInnerInteFine2) {
                        pAmt -= dActualInnerInteFine2;
                    } else {
                        dActualInnerInteFine2 = pAmt;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualOutInte2) {
                        pAmt -= dActualOutInte2;
                    } else {
                        dActualOutInte2 = pAmt;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualInnerInte2) {
                        pAmt -= dActualInnerInte2;
                    } else {
                        dActualInnerInte2 = pAmt;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualInte2) {
                        pAmt -= dActualInte2;
                    } else {
                        dActualInte2 = pAmt;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualOverdueCorp2) {
                        pAmt -= dActualOverdueCorp2;
                    } else {
                        dActualOverdueCorp2 = pAmt;
                        pAmt = 0.0d;
                    }
                    if (pAmt > dActualDefaultCorp2) {
                        pAmt -= dActualDefaultCorp2;
                    } else {
                        dActualDefaultCorp2 = pAmt;
                        pAmt = 0.0d;
                    }
                    // The current-principal step sets dAmount3 to the leftover for the next term,
                    // or to 0, which ends the loop.
                    if (pAmt > dActualCurrentCorp2) {
                        dAmount3 = pAmt - dActualCurrentCorp2;
                    } else {
                        dActualCurrentCorp2 = pAmt;
                        dAmount3 = 0.0d;
                    }
                    HashMap inputMap = new HashMap();
                    // Each term touched gets its own counter value and bill number.
                    maxNo++;
                    String sBillNo2 = BillDate + NumberTools.lPad(maxNo, 8, '0');
                    String sSerialNo = String.valueOf(TransNo) + sBillNo2;
                    HashMap inputMap2 = SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap, "LoanTerm", LoanBalance.getLoanTerm()), "BusinessType", LoanBalance.getBusinessType()), "PayCurrentCorp", rs711.getDouble("PayCurrentCorp"), false), "PayInte", rs711.getDouble("PayInte")), "ActualCurrentCorp", NumberTools.round(dActualCurrentCorp2, 2), false), "ActualInte", NumberTools.round(dActualInte2, 2)), "PayDefaultCorp", rs711.getDouble("PayDefaultCorp"), false), "PayInnerInte", rs711.getDouble("PayInnerInte"), false), "ActualDefaultCorp", NumberTools.round(dActualDefaultCorp2, 2), false), "ActualInnerInte", NumberTools.round(dActualInnerInte2, 2)), "PayOverdueCorp", rs711.getDouble("PayOverdueCorp"), false), "PayOutInte", rs711.getDouble("PayOutInte"), false), "ActualOverdueCorp", NumberTools.round(dActualOverdueCorp2, 2)), "ActualOutInte", NumberTools.round(dActualOutInte2, 2)), "PayInnerInteFine", rs711.getDouble("PayInnerInteFine"), false), "PayOutInteFine", rs711.getDouble("PayOutInteFine"), false), "ActualInnerInteFine", NumberTools.round(dActualInnerInteFine2, 2)), "ActualOutInteFine", NumberTools.round(dActualOutInteFine2, 2)), "OrgID", LoanBalance.getOrgID(), false), "GracePeriod", LoanBalance.getGracePeriod(), false), "TransNo", TransNo, false), "BillNo", sBillNo2, false), "SerialNo", sSerialNo, false), "BillType", "22", false), "AccountFlag", "0", false), "AccDate", BatchNo, false), "DeductType", "B", false), "ReturnChannel", "30", false), "PutOutNo", sPutOutNo, false), "STerm", rs711.getInt("STerm"), false), "AheadNum", rs711.getInt("AheadNum"), false), "PayDate", rs711.getString("PayDate"), false), "Currency", LoanBalance.getCurrency(), false), "DeductAccNo", rs711.getString("DeductAccNo"), false), "DeductAccNo1", rs711.getString("DeductAccNo1"), false), "DeductAccNo2", rs711.getString("DeductAccNo2"), false), "LoanBalance", LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(), false), "OverDueInte", rs711.getDouble("OverDueInte"), false), "BusinessSubType", LoanBalance.getBusinessSubType()), "CustomerType", LoanBalance.getCustomerType());
                    // BankFlag is "0" when the loan's flag is empty, null or "PAB", "1" when it is
                    // "SDB", and left unset for any other value.
                    if (!"".equals(LoanBalance.getBankFlag()) && LoanBalance.getBankFlag() != null && !"PAB".equals(LoanBalance.getBankFlag())) {
                        if (LoanBalance.getBankFlag().equals("SDB")) {
                            inputMap2 = SetInputPara(inputMap2, "BankFlag", "1");
                        }
                    } else {
                        inputMap2 = SetInputPara(inputMap2, "BankFlag", "0");
                    }
                    // The calculators read the term's due amounts and the paid amounts computed
                    // above, rounded to 2 decimals.
                    CalcLoanPay CalcLoanPay = new CalcLoanPay();
                    CalcLoanPay.CalcBackBill(inputMap2, BackBill);
                    CalcLoanPay.CalcLoanBackStatus(inputMap2, LoanBackStatus);
                    CalcLoanPay.CalcLoanBalance(inputMap2, LoanBalance);
                    // LedgerDeal receives the map with ActualOverdueCorp as paid, ActualInte set
                    // to its negative, and the fines and the other interest amounts set to 0.
                    LedgerDeal(LedgerDetail, LedgerGeneral, SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputMap2, "ActualOverdueCorp", NumberTools.round(dActualOverdueCorp2, 2)), "ActualInte", NumberTools.round(0.0d - dActualOverdueCorp2, 2)), "ActualInnerInteFine", 0.0d), "ActualOutInteFine", 0.0d), "ActualOutInte", 0.0d), "ActualInnerInte", 0.0d), register("LoanBalance", LoanBalance).register("BackBill", BackBill));
                    BackBill.InsertBackBill();
                    LoanBackStatus.UpdateSql();
                    dList.add(sBillNo2);
                }
                rs711.close();
                // The loan balance update and the useAmt batch entry are added once per GJJ_CTOB
                // row, after all its terms.
                LoanBalance.UpdateLoanBalance();
                // The increment is the amount consumed. Example: 500 available with 100 left over
                // adds 400.
                psUpdate.setDouble(1, rs51.getDouble("PayAmt") - dAmount3);
                psUpdate.setString(2, rs51.getString("LoanNo"));
                psUpdate.addBatch();
                iCount++;
                // iCount counts GJJ_CTOB rows, so one flush may send more than 500 bills.
                if (iCount >= 500) {
                    iCount = 0;
                    BackBill.executeBatch();
                    LoanBackStatus.executeBatch();
                    LoanBalance.executeBatch();
                    LedgerDetail.executeBatch();
                    LedgerGeneral.executeBatch();
                    psUpdate.executeBatch();
                    BackBill2.batchUpdateInteFine(dList, conn);
                    conn.commit();
                    dList.clear();
                }
            }
            // Sends whatever remains after the last full group, including the useAmt updates, then
            // commits.
            BackBill.executeBatch();
            LoanBackStatus.executeBatch();
            LoanBalance.executeBatch();
            LedgerDetail.executeBatch();
            LedgerGeneral.executeBatch();
            psUpdate.executeBatch();
            BackBill2.batchUpdateInteFine(dList, conn);
            dList.clear();
            conn.commit();
            BackBill.close();
            BackBill2.close();
            LoanBackStatus.close();
            LoanBalance.close();
            LedgerDetail.close();
            LedgerGeneral.close();
            rs51.close();
            psLoanBalance.close();
            ps51.close();
            ps71.close();
            psUpdate.close();
        } catch (Exception e) {
            // Only work since the last commit is rolled back, so useAmt updates already committed
            // stay in place.
            conn.rollback();
            throw e;
        }
    }
}

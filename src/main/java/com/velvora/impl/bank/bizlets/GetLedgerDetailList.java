/*
 * Reads a loan's accounting rows over a caller-supplied JDBC connection and maps each result row
 * into an entity: ledger detail lines for a loan and bill, repayment schedule rows for a loan (all
 * terms, one term, or the terms from a given pay date on), and transaction template rows for a
 * line ID. Each query method prepares one statement, binds its parameters, walks the result set,
 * then on normal return closes the result set and statement; the connection is never closed here.
 * getLdList also runs one lookup per row against loan_subject and consults LedgerSubjectConfig,
 * and getNotCalInte reads only that configuration.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.TransModle;
import com.velvora.account.exception.LoanException;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.DateTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds no state, so one instance can serve any number of calls; every query method works only on
 * the connection passed in.
 */
public class GetLedgerDetailList {

    /**
     * 明细流水入账分户集合
     *
     * @param putOutNo   借据号
     * @param billNo     账据号
     * @param transID    交易ID
     * @param connection 内部连接
     * @return
     * @throws SQLException
     */
    public ArrayList<LedgerDetail> getLdList(String putOutNo, String billNo,String transID,
                                             Connection connection) throws SQLException {
        ArrayList<LedgerDetail> list = new ArrayList<LedgerDetail>();

        // The occurdate, occurtime and handstatus columns are selected but not copied into the
        // entity; the loop below sets those three fields itself.
        String sql = "select ld.putoutno,ld.billno,ld.transid,ld.sortid,ld.occurtime,ld.occurdate,ld.currency,ld.subjectno," +
                "ld.creditamt,ld.debitamt,ld.handstatus,ld.orgid,ld.serialno,ld.bankcodeno,accountSet " +
                " from ledger_detail ld where ld.putoutno=? and ld.billno=?";
        PreparedStatement st = connection.prepareStatement(sql);
        st.setString(1, putOutNo);
        st.setString(2, billNo);
        ResultSet res = st.executeQuery();
        String accountNo = "";
        // One LedgerDetail is built per ledger_detail row; an empty result gives an empty list,
        // never null.
        while (res.next()) {
            LedgerDetail ld = new LedgerDetail();
            ld.setSerialNo(res.getString("serialno"));
            ld.setPutOutNo(res.getString("putoutno"));
            ld.setBillNo(res.getString("billno"));
            ld.setTransID(res.getString("transid"));
            ld.setSortID(res.getString("sortid"));
            ld.setCurrency(res.getString("currency"));
            ld.setSubjectNo(res.getString("subjectno"));
            ld.setCreditAmt(res.getDouble("creditamt"));
            ld.setDebitAmt(res.getDouble("debitamt"));
            ld.setOrgID(res.getString("orgid"));
            ld.setBankCodeNo(res.getString("bankcodeno"));
            // Occur date and time are taken from the current clock while the row is mapped,
            // formatted as yyyy/MM/dd and HH:mm:ss, so rows built in one call can carry different
            // times if the loop crosses a second boundary.
            ld.setOccurDate(DateTools.getDateTime(new Date(), "yyyy/MM/dd"));
            ld.setOccurTime(DateTools.getDateTime(new Date(), "HH:mm:ss"));
            ld.setAccountSet(res.getString("accountSet"));
            // 根据开户类别 确认开户流水账户编号
            PreparedStatement st1 = connection.prepareStatement("select teamflag from loan_subject where subjectno=? ");
            // The account number of each row is the teamflag of its subject in loan_subject,
            // fetched by a separate query per row while the outer result set is still open.
            st1.setString(1, res.getString("subjectno"));
            ResultSet res1 = st1.executeQuery();

            // Reset per row so a subject with no loan_subject entry gets an empty account number
            // instead of the previous row's value.
            accountNo = "";
            if (res1.next()) {
                accountNo = res1.getString("teamflag");
            }
            res1.close();
            st1.close();
            ld.setAccountNo(accountNo);

            // A LoanException from the subject configuration is printed and swallowed, leaving the
            // loan way unset while the row is still added to the list.
            try {
                ld.setLoanWay(LedgerSubjectConfig.getSubjectLoanWay(ld.getSubjectNo()));
            } catch (LoanException e) {
                e.printStackTrace();
            }
            // Every returned row is marked with hand status 1, whatever the stored status is.
            ld.setHandStatus("1");
            list.add(ld);
        }
        res.close();
        st.close();
        return list;
    }

    /**
     * 获取还款计划明细
     *
     * @param putOutNo   借据号
     * @param connection 内部连接
     * @return
     * @throws SQLException
     */
    public ArrayList<LoanBackStatus> getLoanBackList(String putOutNo,
                                                     Connection connection) throws SQLException {
        ArrayList<LoanBackStatus> list = new ArrayList<LoanBackStatus>();

        // Term 999 is excluded and rows come back ordered by term, so a loan with terms 1 to 12
        // plus a term-999 row yields 12 entries with term 1 first.
        String sql = "select * from loanback_status where putoutno=?  and sterm<>999" +
                " order by sterm";
        PreparedStatement st = connection.prepareStatement(sql);
        st.setString(1, putOutNo);
        ResultSet res = st.executeQuery();
        // Maps the base set of schedule columns plus the consultation fee pair, but none of the Dc
        // fields, amorizeFlag or org pay amounts that getStemLoanBackList also reads; those keep
        // their defaults here.
        while (res.next()) {
            LoanBackStatus lb = new LoanBackStatus();
            lb.setPayDate(res.getString("PayDate"));
            lb.setPutOutNo(res.getString("PutOutNo"));
            lb.setSTerm(res.getInt("STerm"));
            lb.setAheadNum(res.getInt("Aheadnum"));
            lb.setCurrency(res.getString("Currency"));
            lb.setGracePeriod(res.getInt("GracePeriod"));
            lb.setPayCurrentCorp(res.getDouble("PayCurrentCorp"));
            lb.setActualCurrentCorp(res.getDouble("ActualCurrentCorp"));
            lb.setPayDefaultCorp(res.getDouble("PayDefaultCorp"));
            lb.setActualDefaultCorp(res.getDouble("ActualDefaultCorp"));
            lb.setPayOverdueCorp(res.getDouble("PayOverdueCorp"));
            lb.setActualOverdueCorp(res.getDouble("ActualOverdueCorp"));
            lb.setPayInte(res.getDouble("PayInte"));
            lb.setActualInte(res.getDouble("ActualInte"));
            lb.setPayInnerInte(res.getDouble("PayInnerInte"));
            lb.setActualInnerInte(res.getDouble("ActualInnerInte"));
            lb.setPayOutInte(res.getDouble("PayOutInte"));
            lb.setActualOutInte(res.getDouble("ActualOutInte"));
            lb.setPayOutInteFine(res.getDouble("PayOutInteFine"));
            lb.setActualOutInteFine(res.getDouble("ActualOutInteFine"));


            lb.setPayInnerInteFine(res.getDouble("PayInnerInteFine"));
            lb.setActualInnerInteFine(res.getDouble("ActualInnerInteFine"));
            lb.setAccDate(res.getString("AccDate"));
            lb.setPayOffFlag(res.getString("PayOffFlag"));
            lb.setInteFineBase(res.getDouble("InteFineBase"));
            lb.setUpdateDate(res.getString("UpdateDate"));
            lb.setPayOverdueCorpInte(res.getDouble("PayOverdueCorpInte"));
            lb.setOverdueCorpInteBase(res.getDouble("OverdueCorpInteBase"));
            lb.setOrgid(res.getString("OrgID"));
            lb.setFineBaseDate(res.getString("FineBaseDate"));
            lb.setWaitOverdueCorpInte(res.getDouble("WaitOverdueCorpInte"));
            lb.setPayAmount1(res.getDouble("PayAmount1"));
            lb.setActualPayAmount1(res.getDouble("ActualPayAmount1"));
            lb.setPayMoney(res.getDouble("PayMoney"));
            lb.setActualPayMoney(res.getDouble("ActualPayMoney"));
            lb.setCashFlow(res.getDouble("CashFlow"));
            lb.setPutOutDay(res.getDouble("PutOutDay"));
            lb.setTolPutOutDay(res.getDouble("TolPutOutDay"));
            lb.setRemainCorp(res.getDouble("RemainCorp"));
            lb.setFeePresentValue(res.getDouble("FeePresentValue"));
            lb.setFeeInteAdjust(res.getDouble("FeeInteAdjust"));
            lb.setFeeCorp(res.getDouble("FeeCorp"));
            lb.setActualFeeCorp(res.getDouble("ActualFeeCorp"));
            lb.setFeeRemainCorp(res.getDouble("FeeRemainCorp"));
            lb.setFeeDeferredValue(res.getDouble("FeeDeferredValue"));
            lb.setFeeInte(res.getDouble("FeeInte"));
            lb.setActualPayfeeInte(res.getDouble("ActualPayfeeInte"));
            lb.setFeeRemainDeferredValue(res.getDouble("FeeRemainDeferredValue"));
            lb.setTolFeeInte(res.getDouble("TolFeeInte"));
            lb.setConFee(res.getDouble("ConFee"));
            lb.setConFeeRemain(res.getDouble("ConFeeRemain"));
            lb.setTolMonthValue(res.getDouble("TolMonthValue"));
            lb.setSPayCompoundInte(res.getDouble("SPayCompoundInte"));
            lb.setSPayIntePenalty(res.getDouble("SPayIntePenalty"));
            lb.setPayCompoundInte(res.getDouble("PayCompoundInte"));
            lb.setPayIntePenalty(res.getDouble("PayIntePenalty"));
            lb.setConsuleFee(res.getDouble("CONSULEFEE"));
            lb.setActualConsuleFee(res.getDouble("ACTUALCONSULEFEE"));
            list.add(lb);
        }
        res.close();
        st.close();
        return list;
    }
    
    /**
     * 根据期次查询该条贷款的还款计划。
     *
     * @param putOutNo   借据号
     * @param serialNo  还款计划期号
     * @param connection 内部连接
     * @return
     * @throws SQLException
     */
    public LoanBackStatus getStemLoanBackList(String putOutNo,int serialNo,
                                                     Connection connection) throws SQLException {
    	// The entity is created before the query, so a term with no matching row still returns a
    	// LoanBackStatus with default field values rather than null, and a null check cannot
    	// detect a missing term.
    	LoanBackStatus lb = new LoanBackStatus();

        // Unlike the two list queries, this one does not exclude term 999, so that row can be
        // fetched by passing 999.
        String sql = "select * from loanback_status where putoutno=? and sterm =?";
        PreparedStatement st = connection.prepareStatement(sql);
        st.setString(1, putOutNo);
        st.setInt(2, serialNo);
        ResultSet res = st.executeQuery();
        // If several rows share the loan and term, each overwrites the same object and the last
        // row read wins.
        while (res.next()) {
            lb.setPayDate(res.getString("PayDate"));
            lb.setPutOutNo(res.getString("PutOutNo"));
            lb.setSTerm(res.getInt("STerm"));
            lb.setAheadNum(res.getInt("Aheadnum"));
            lb.setCurrency(res.getString("Currency"));
            lb.setGracePeriod(res.getInt("GracePeriod"));
            lb.setPayCurrentCorp(res.getDouble("PayCurrentCorp"));
            lb.setActualCurrentCorp(res.getDouble("ActualCurrentCorp"));
            lb.setPayDefaultCorp(res.getDouble("PayDefaultCorp"));
            lb.setActualDefaultCorp(res.getDouble("ActualDefaultCorp"));
            lb.setPayOverdueCorp(res.getDouble("PayOverdueCorp"));
            lb.setActualOverdueCorp(res.getDouble("ActualOverdueCorp"));
            lb.setPayInte(res.getDouble("PayInte"));
            lb.setActualInte(res.getDouble("ActualInte"));
            lb.setPayInnerInte(res.getDouble("PayInnerInte"));
            lb.setActualInnerInte(res.getDouble("ActualInnerInte"));
            lb.setPayOutInte(res.getDouble("PayOutInte"));
            lb.setActualOutInte(res.getDouble("ActualOutInte"));
            lb.setPayOutInteFine(res.getDouble("PayOutInteFine"));
            lb.setActualOutInteFine(res.getDouble("ActualOutInteFine"));


            lb.setPayInnerInteFine(res.getDouble("PayInnerInteFine"));
            lb.setActualInnerInteFine(res.getDouble("ActualInnerInteFine"));
            lb.setAccDate(res.getString("AccDate"));
            lb.setPayOffFlag(res.getString("PayOffFlag"));
            lb.setInteFineBase(res.getDouble("InteFineBase"));
            lb.setUpdateDate(res.getString("UpdateDate"));
            lb.setPayOverdueCorpInte(res.getDouble("PayOverdueCorpInte"));
            lb.setOverdueCorpInteBase(res.getDouble("OverdueCorpInteBase"));
            lb.setOrgid(res.getString("OrgID"));
            lb.setFineBaseDate(res.getString("FineBaseDate"));
            lb.setWaitOverdueCorpInte(res.getDouble("WaitOverdueCorpInte"));
            lb.setPayAmount1(res.getDouble("PayAmount1"));
            lb.setActualPayAmount1(res.getDouble("ActualPayAmount1"));
            lb.setPayMoney(res.getDouble("PayMoney"));
            lb.setActualPayMoney(res.getDouble("ActualPayMoney"));
            lb.setCashFlow(res.getDouble("CashFlow"));
            lb.setPutOutDay(res.getDouble("PutOutDay"));
            lb.setTolPutOutDay(res.getDouble("TolPutOutDay"));
            lb.setRemainCorp(res.getDouble("RemainCorp"));
            lb.setFeePresentValue(res.getDouble("FeePresentValue"));
            lb.setFeeInteAdjust(res.getDouble("FeeInteAdjust"));
            lb.setFeeCorp(res.getDouble("FeeCorp"));
            lb.setActualFeeCorp(res.getDouble("ActualFeeCorp"));
            lb.setFeeRemainCorp(res.getDouble("FeeRemainCorp"));
            lb.setFeeDeferredValue(res.getDouble("FeeDeferredValue"));
            lb.setFeeInte(res.getDouble("FeeInte"));
            lb.setActualPayfeeInte(res.getDouble("ActualPayfeeInte"));
            lb.setFeeRemainDeferredValue(res.getDouble("FeeRemainDeferredValue"));
            lb.setTolFeeInte(res.getDouble("TolFeeInte"));
            lb.setConFee(res.getDouble("ConFee"));
            lb.setConFeeRemain(res.getDouble("ConFeeRemain"));
            lb.setTolMonthValue(res.getDouble("TolMonthValue"));
            lb.setSPayCompoundInte(res.getDouble("SPayCompoundInte"));
            lb.setSPayIntePenalty(res.getDouble("SPayIntePenalty"));
            lb.setPayCompoundInte(res.getDouble("PayCompoundInte"));
            lb.setPayIntePenalty(res.getDouble("PayIntePenalty"));
            // These fields are read only by this single-term lookup; the list methods leave them
            // at their defaults.
            lb.setAmorizeFlag(res.getString("amorizeFlag"));
            lb.setOrgPayAmount(res.getDouble("orgPayAmount"));
            // The orgactualpayamount column feeds setActualOrgPayAmount, whose word order differs
            // from the column name.
            lb.setActualOrgPayAmount(res.getDouble("orgactualpayamount"));
            lb.setDcPayCorp(res.getDouble("DcPayCorp"));
            lb.setDcActualCorp(res.getDouble("DcActualCorp"));
            lb.setDcActualInte(res.getDouble("DcActualInte"));
            lb.setDcPayInte(res.getDouble("DcPayInte"));
            lb.setDcPayInnerFine(res.getDouble("DcPayInnerFine"));
            lb.setDcActualInnerFine(res.getDouble("DcActualInnerFine"));
            lb.setDcPayOutFine(res.getDouble("DcPayOutFine"));
            lb.setDcActualOutFine(res.getDouble("DcActualOutFine"));
            lb.setDcStatus(res.getString("DcStatus"));
            lb.setConsuleFee(res.getDouble("CONSULEFEE"));
            lb.setActualConsuleFee(res.getDouble("ACTUALCONSULEFEE"));
        }
        res.close();
        st.close();
        return lb;
    }

    /**
     * 变动后的剩余还款计划明细
     *
     * @param putOutNo   借据号
     * @param payDate    变动日期
     * @param connection 内部连接
     * @return
     * @throws SQLException
     */
    public ArrayList<LoanBackStatus> getChangeLoanBackList(String putOutNo,String payDate,
                                                     Connection connection) throws SQLException {
        ArrayList<LoanBackStatus> list = new ArrayList<LoanBackStatus>();

        // Keeps the terms whose pay date is on or after payDate, excluding term 999, ordered by
        // term: with twelve terms and payDate equal to term 5's pay date, terms 5 to 12 are
        // returned. payDate is bound as a string, so it must match the format of the stored
        // paydate values for the comparison to pick the intended terms.
        String sql = "select * from loanback_status where putoutno=?  and paydate>=? and sterm<>999" +
                " order by sterm";
        PreparedStatement st = connection.prepareStatement(sql);
        st.setString(1, putOutNo);
        st.setString(2, payDate);
        ResultSet res = st.executeQuery();
        while (res.next()) {
            LoanBackStatus lb = new LoanBackStatus();
            lb.setPayDate(res.getString("PayDate"));
            lb.setPutOutNo(res.getString("PutOutNo"));
            lb.setSTerm(res.getInt("STerm"));
            lb.setAheadNum(res.getInt("Aheadnum"));
            lb.setCurrency(res.getString("Currency"));
            lb.setGracePeriod(res.getInt("GracePeriod"));
            lb.setPayCurrentCorp(res.getDouble("PayCurrentCorp"));
            lb.setActualCurrentCorp(res.getDouble("ActualCurrentCorp"));
            lb.setPayDefaultCorp(res.getDouble("PayDefaultCorp"));
            lb.setActualDefaultCorp(res.getDouble("ActualDefaultCorp"));
            lb.setPayOverdueCorp(res.getDouble("PayOverdueCorp"));
            lb.setActualOverdueCorp(res.getDouble("ActualOverdueCorp"));
            lb.setPayInte(res.getDouble("PayInte"));
            lb.setActualInte(res.getDouble("ActualInte"));
            lb.setPayInnerInte(res.getDouble("PayInnerInte"));
            lb.setActualInnerInte(res.getDouble("ActualInnerInte"));
            lb.setPayOutInte(res.getDouble("PayOutInte"));
            lb.setActualOutInte(res.getDouble("ActualOutInte"));
            lb.setPayOutInteFine(res.getDouble("PayOutInteFine"));
            lb.setActualOutInteFine(res.getDouble("ActualOutInteFine"));


            lb.setPayInnerInteFine(res.getDouble("PayInnerInteFine"));
            lb.setActualInnerInteFine(res.getDouble("ActualInnerInteFine"));
            lb.setAccDate(res.getString("AccDate"));
            lb.setPayOffFlag(res.getString("PayOffFlag"));
            lb.setInteFineBase(res.getDouble("InteFineBase"));
            lb.setUpdateDate(res.getString("UpdateDate"));
            lb.setPayOverdueCorpInte(res.getDouble("PayOverdueCorpInte"));
            lb.setOverdueCorpInteBase(res.getDouble("OverdueCorpInteBase"));
            lb.setOrgid(res.getString("OrgID"));
            lb.setFineBaseDate(res.getString("FineBaseDate"));
            lb.setWaitOverdueCorpInte(res.getDouble("WaitOverdueCorpInte"));
            lb.setPayAmount1(res.getDouble("PayAmount1"));
            lb.setActualPayAmount1(res.getDouble("ActualPayAmount1"));
            lb.setPayMoney(res.getDouble("PayMoney"));
            lb.setActualPayMoney(res.getDouble("ActualPayMoney"));
            lb.setCashFlow(res.getDouble("CashFlow"));
            lb.setPutOutDay(res.getDouble("PutOutDay"));
            lb.setTolPutOutDay(res.getDouble("TolPutOutDay"));
            lb.setRemainCorp(res.getDouble("RemainCorp"));
            lb.setFeePresentValue(res.getDouble("FeePresentValue"));
            lb.setFeeInteAdjust(res.getDouble("FeeInteAdjust"));
            lb.setFeeCorp(res.getDouble("FeeCorp"));
            lb.setActualFeeCorp(res.getDouble("ActualFeeCorp"));
            lb.setFeeRemainCorp(res.getDouble("FeeRemainCorp"));
            lb.setFeeDeferredValue(res.getDouble("FeeDeferredValue"));
            lb.setFeeInte(res.getDouble("FeeInte"));
            lb.setActualPayfeeInte(res.getDouble("ActualPayfeeInte"));
            lb.setFeeRemainDeferredValue(res.getDouble("FeeRemainDeferredValue"));
            lb.setTolFeeInte(res.getDouble("TolFeeInte"));
            lb.setConFee(res.getDouble("ConFee"));
            lb.setConFeeRemain(res.getDouble("ConFeeRemain"));
            // This mapping stops at TolMonthValue: compound interest, penalty and consultation fee
            // fields are not read here, so they keep their defaults in the returned entities.
            lb.setTolMonthValue(res.getDouble("TolMonthValue"));
            list.add(lb);
        }
        res.close();
        st.close();
        return list;
    }

    /**
     * 根据贷款类型获取对应的模版行
     *
     * @param lineID     贷款类型
     * @param connection 内部连接
     * @return
     * @throws SQLException
     */
    public ArrayList<TransModle> getModleList(String lineID,
                                              Connection connection) throws SQLException {
        ArrayList<TransModle> list = new ArrayList<TransModle>();

        // Every matched row shares the given lineid, so the order by clause leaves the relative
        // order of those rows to the database.
        String sql = "select * from TransModle_Config where lineid=? order by lineid";

        PreparedStatement st = connection.prepareStatement(sql);
        st.setString(1, lineID);
        ResultSet res = st.executeQuery();
        while (res.next()) {
            TransModle modle = new TransModle();
            modle.setsLineID(res.getString("LineID"));
            modle.setsBusinessType(res.getString("BUSINESSTYPE"));
            // The line name comes from the CLTYPENAME column, not from a column named after the
            // line.
            modle.setsLineName(res.getString("CLTYPENAME"));
            modle.setsOrgID(res.getString("OrgID"));
            modle.setsTopBusinessType(res.getString("TOPBUSINESSTYPE"));
            modle.setsTransFlag(res.getString("TransFlag"));
            list.add(modle);
        }
        res.close();
        st.close();
        return list;
    }

    /**
     * Reads the notcalinte setting configured for a transaction ID from LedgerSubjectConfig and
     * converts it to an int, without issuing any SQL.
     */
    public int getNotCalInte(String sTransID,Connection connection) {
        // The transaction ID must have a configuration entry, because the looked-up object is
        // dereferenced on the next line without a check.
        ClInfoPConfig clip = LedgerSubjectConfig.getTransInteDateConfig().get(sTransID);
        return DataConvert.toInt(clip.getNotcalinte());
    }

}

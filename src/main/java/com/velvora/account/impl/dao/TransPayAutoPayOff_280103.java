/*
 * Posts loan repayments, payoffs, prepayments, consult-fee deductions and batch deductions into
 * the bill, repayment schedule, loan balance and ledger tables over one JDBC connection. Each
 * handler first reads its source rows: a pending bill, deduction rows, schedule rows or fund
 * transfer rows. It copies their amounts and the loan's attributes into an AttributeField map and
 * hands the map to CalcLoanPay or CalcAheadPay, which fill the BackBill, LoanBackStatus and
 * LoanBalance objects. Those objects queue their inserts or updates. LedgerDeal posts ledger
 * entries from the same map and the registered objects, the batches are flushed, and most
 * single-bill handlers end with an UpdateLedgerGeneral recalculation. The framework entry point
 * execute runs AutoPayOff. Single-bill handlers leave the commit to the caller, while the batch
 * methods commit every 500 items and roll back on any exception.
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
 *
 * <p>Title: 自动结清</p>
 * <p>Description: 自动结清核心业务处理类</p>
 *
 */
public class TransPayAutoPayOff_280103 extends TransProvider implements TransactionImpl{

    /**
     * Entry point called by the transaction framework. It passes the transaction number, loan
     * number, accounting date and the business serial number from the attribute pool to
     * AutoPayOff, on the caller's connection. Nothing is committed or rolled back here, so the
     * caller's transaction covers every write AutoPayOff makes, and an exception from it
     * propagates unchanged.
     */
    @Override
    public void execute(String sTransNo, String sPutOutNo, String sOperateNo, String sAccountingDate, ASValuePool AttributeDataSource,
        Connection sConn) throws Exception {

        // The business serial number comes from the attribute pool key sSerialNo and keys the
        // business_putout row that AutoPayOff reads and updates.
        String sBusinessSerialNo = AttributeDataSource.getString("sSerialNo");
        AutoPayOff(sTransNo, sBusinessSerialNo, sPutOutNo, sAccountingDate, sConn);

    }


    /**************************************************************************
     * 方法名称：check()
     * 方法作用:检查待还款信息是否和实还金额相符，不存在相符的未结清记录时返回true
     * 参数列表：借据号，期次，提前次数，各项实还金额，Connection
     **************************************************************************/
    public boolean check(String sPutOutNo, int iSterm, int iAheadNum, double dAmt2, double dAmt3, double dAmt5, double dAmt6, double dAmt7,
        double dAmt10, Connection conn) throws Exception {

        // Starts as true, which every caller reads as a likely duplicate. Only a matching row
        // turns it to false, so an empty schedule or a loan number with no rows also gives true.
        boolean flag;
        flag = true;
        // Returns false as soon as one unsettled row of this term and ahead number still owes at
        // least each of the six given amounts. Returns true when no such row exists, and every
        // caller then throws the possible-duplicate error. A row counts only once it is due. For a
        // scheduled term (aheadnum 0) its pay date must be on or before the loan's
        // calcdayintedate. For an ahead-payment row (aheadnum 1 or more) its AccDate must be on or
        // before the system business date.
        String sSql = "select * from LoanBack_Status where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo) + "' and Sterm=" + iSterm + " and AheadNum=" + iAheadNum
            + " and PayOverdueCorp-ActualOverdueCorp>=" + dAmt2 + " and PayInte-ActualInte>=" + dAmt3
            + " and PayInnerInte-ActualInnerInte>=" + dAmt5
            + " and PayOutInte-ActualOutInte>=" + dAmt6 + " and PayInnerInteFine-ActualInnerInteFine>="
            + dAmt7 + " and PayOutInteFine-ActualOutInteFine>=" + dAmt10 + " and PayOffFlag='0' "
            + " and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(sPutOutNo) + "' ) and aheadnum = 0) or"
            +" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";

        // The SQL is assembled as text. The loan number is escaped for quotes and the six amounts
        // are appended the way Java prints doubles, so a plain Statement is used. Statement and
        // result set are closed before the flag is returned.
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        // Only whether a first row exists matters. None of its columns are read, and several
        // matching rows give the same result as one.
        if(rs.next()){
            flag = false;
        }
        rs.close();rs = null;
        st.close();st = null;
        return flag;
    }

    /**************************************************************************
     * 方法名称：checkFinsh()
     * 方法作用:检查是还完了还是没有还完
     * 参数列表：借据号，期次，提前次数，各项实还金额，实还费用，Connection
     **************************************************************************/
    public String checkFinsh(String sPutOutNo, int iSterm, int iAheadNum, double dAmt2, double dAmt3, double dAmt5, double dAmt6, double dAmt7,
        double dAmt10, double dDamt, Connection conn) throws Exception {

        // Stays "1" unless a row of this term exists where subtracting this payment leaves every
        // remaining component at exactly zero. That includes the fee part PayAmount1 minus
        // ActualPayAmount1. In that case it returns "0". The comparison is exact equality inside
        // SQL on the double values as Java prints them, so a payment one cent short returns "1".
        String sTag = "1";
        // 计算此期还款是否是一次性还完
        String sSql ="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm=" + iSterm+" and AheadNum="+iAheadNum
                +" and PayOverdueCorp-ActualOverdueCorp-"+ dAmt2 +"=0 and PayInte-ActualInte-"+dAmt3+"=0"
                +" and PayInnerInte-ActualInnerInte-"+dAmt5+"=0 and PayOutInte-ActualOutInte-"+dAmt6+"=0"
                +" and PayInnerInteFine-ActualInnerInteFine-"+ dAmt7 + "=0"
                +" and PayOutInteFine-ActualOutInteFine-"+dAmt10+"=0 and payamount1-ActualPayAmount1- "+dDamt+"=0";

        // Unlike check, no PayOffFlag or due-date condition is applied here. Any row of this term
        // and ahead number whose remaining amounts all match this payment exactly gives "0",
        // whatever its settlement flag or pay date.
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);
        if(rs.next()){
            sTag="0";
        }

        rs.close();rs = null;
        st.close();st = null;
        return sTag;
    }

    /**************************************************************************
     * 方法名称：checkAGVFee()
     * 方法作用:检查该期是否已有服务费收入记账
     * 参数列表：PutOutNo--借据号；iSterm--期次；iAheadNum--提前次数 ；SQLConnection--数据库句柄
     **************************************************************************/
    public String checkAGVFee(String sPutOutNo, int iSterm, int iAheadNum, Connection conn) throws Exception {

        // 存在返回"0"，不存在返回"1"
        String sTag = "1";
        // "0" means a ledger_detail posting already exists for this loan with a transaction id
        // starting 7003. It must credit subject 600101010 or 600104003, and its bill must belong
        // to the same term and ahead number. HandirrPayAcc adds the service-fee accrual amounts
        // only when this returns "1".
        String sSql ="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
                   " and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and subjectno in ('600101010','600104003') "+
                   " and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' "+
                   "  and sterm="+iSterm+" and aheadnum= "+iAheadNum;

         // As in the other checks, only the existence of a first row decides the result. The
         // selected constant is never read, and the statement is closed right after.
         Statement st = conn.createStatement();
         ResultSet rs =st.executeQuery(sSql);

         if(rs.next()){
             sTag="0";
          }
          rs.close();rs = null;
          st.close();st = null;
          return sTag;
    }

    /**************************************************************************
     * 方法名称：checkBalance()
     * 方法作用: 判断科目余额是否足够，不足时返回true
     * 参数列表：PutOutNo--借据号；sSubjectNo--科目号；dAmt--金额 ；SQLConnection--数据库句柄
     **************************************************************************/
    public boolean checkBalance(String sPutOutNo, String sSubjectNo, double dAmt, Connection conn) throws Exception {

        boolean flag = true;
        // The subject balance is read as debitbalance plus creditbalance. So it works whichever
        // side the subject carries its balance on, provided the other side is zero. Returns true
        // when no row of this subject reaches dAmt, and callers treat true as a likely duplicate
        // and throw before anything is written.
        String sSql = "select * from ledger_general where PutOutNo='" + StringEscapeUtils.escapeSql(sPutOutNo) + "'"
            + " and (debitbalance+creditbalance)>=" + dAmt + " and subjectno='" + StringEscapeUtils.escapeSql(sSubjectNo) + "'";


        // A loan with no ledger_general row for this subject also gives true. A subject that was
        // never posted is therefore treated the same as one whose balance is too small, and the
        // caller throws in both cases.
        Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery(sSql);

        if(rs.next()){
            flag = false;
        }

        rs.close();rs = null;
        st.close();st = null;
        return flag;
    }

    /**
     * 按还款单处理IRR贷款的还款记账
     */
    public void HandirrPayAcc(String sTransNo, String sBillNo,String sAccountingDate, Connection conn) throws Exception {
        // Both stay 0 when no schedule row exists for this term and ahead number.
        double dFeeInte = 0.0d;
        double dFeeCorp = 0.0d;
        // Each entity object carries its own prepared statements, opened on conn just below and
        // closed at the end of the method. The Calc classes fill their fields, and the Insert or
        // Update calls queue a batch entry. That entry reaches the database only when executeBatch
        // is called.
        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        String sSql = "",sSerialNo = "";

        // The bill object is opened for insert, not update. This handler writes a new type 03 bill
        // and does not change the source bill row through bb.
        bb.OpenInsertBackBill(conn);
        lbs.OpenUpdateSql(conn);
        lbs.OpenInsertLoanBackStatus(conn);
        lb.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);
        HashMap<String, AttributeField> hashMap =new HashMap<String, AttributeField>();

        // Only a pending bill with status 0 is processed. If the bill number matches none, no map
        // is built and nothing is queued, and the method just closes its objects.
        sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
                "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate," +
                "SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"+
                "dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  "+
                " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
        PreparedStatement ps = conn.prepareStatement(sSql);
        ps.setString(1,sBillNo);
        ResultSet rs = ps.executeQuery();
        if(rs.next()){
            // SetInputPara returns the map to use next, and the result is reassigned to hm each
            // time. Every amount of the source bill therefore ends up in the map that CalcLoanPay
            // and LedgerDeal read later. The dc columns are copied as well, for the three bank
            // codes whose cash flow is built from them below.
            HashMap<String, AttributeField> hm= SetInputPara(hashMap,"PayInte",rs.getDouble("PayInte"));
            hm = SetInputPara(hm,"ActualInte",rs.getDouble("ActualInte"));
            hm = SetInputPara(hm,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hm = SetInputPara(hm,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hm = SetInputPara(hm,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hm = SetInputPara(hm,"PayOutInte",rs.getDouble("PayOutInte"));
            hm = SetInputPara(hm,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hm = SetInputPara(hm,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hm = SetInputPara(hm,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hm = SetInputPara(hm,"PayOutInteFine", rs.getDouble("PayOutInteFine"));
            hm = SetInputPara(hm,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hm = SetInputPara(hm,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hm = SetInputPara(hm,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hm = SetInputPara(hm,"PayAmount1",rs.getDouble("PayAmount1"));
            hm = SetInputPara(hm,"PayMoney",rs.getDouble("PayMoney"));
            hm = SetInputPara(hm,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
            hm = SetInputPara(hm,"dcPayCorp",rs.getDouble("dcPayCorp"));
            hm = SetInputPara(hm,"dcActualCorp",rs.getDouble("dcActualCorp"));
            hm = SetInputPara(hm,"dcPayInte",rs.getDouble("dcPayInte"));
            hm = SetInputPara(hm,"dcActualInte",rs.getDouble("dcActualInte"));
            hm = SetInputPara(hm,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
            hm = SetInputPara(hm,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
            hm = SetInputPara(hm,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
            hm = SetInputPara(hm,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
            hm = SetInputPara(hm,"dcPayDate",rs.getString("dcPayDate"));
            hm = SetInputPara(hm,"dcStatus",rs.getString("dcStatus"));
            hm = SetInputPara(hm,"batchserialno",rs.getString("batchserialno"));
            hm = SetInputPara(hm,"TranSchannel",rs.getString("transchannel"));
            //为贷款还款记录贷款基本信息及预期扣款信息赋值；
            lb.SetLoanBalance(rs.getString("PutOutNo"), conn);

            //从loanback_status状态表里查询服务费的值
            sSql = "select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status "+
                    " where sterm=?  and putoutno=?  and  aheadnum=?";
            // Looks up the remaining fee interest and fee principal of the bill's own term and
            // ahead number, each as scheduled minus already paid. Example: feeinte 90 with
            // actualpayfeeinte 60 gives dFeeInte 30. The statement is bound with the bill's term,
            // loan number and ahead number in that order.
            PreparedStatement ps1 = conn.prepareStatement(sSql);
            ps1.setInt(1,rs.getInt("STerm"));
            ps1.setString(2, rs.getString("PutOutNo"));
            ps1.setInt(3, rs.getInt("AheadNum"));
            ResultSet rs1 = ps1.executeQuery();
            // With several rows only the first is read. With none, both amounts stay 0, so in the
            // full-payment branch below the fee interest and fee principal are booked as 0.
            if(rs1.next()){
                dFeeInte = rs1.getDouble("feeinte");
                dFeeCorp = rs1.getDouble("feecorp");
                rs1.getDouble("cashflow");
            }
            rs1.close();
            ps1.close();
                // Partial fee payment: the amount paid goes first to fee interest and the rest to
                // fee principal. Example: paid 50 with fee interest 30 gives PayFeeInte 30 and
                // PayFeeCorp 20. Paid 25 gives PayFeeInte 25 and PayFeeCorp 0.
                if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){//实还金额小于应还金额
                      // This is the paid fee part minus the remaining fee interest. A positive
                      // value means fee interest is fully covered and the excess goes to fee
                      // principal. Zero or less means the payment did not get past fee interest.
                      double dActuapayfeeinte =rs.getDouble("ActualpayAmount1")-dFeeInte;
                   if(dActuapayfeeinte>0){
                       // When the remaining fee interest is zero or negative, fee interest is
                       // booked as 0 and the whole difference goes to fee principal. A negative
                       // remainder enlarges that difference: paid 50 with dFeeInte -5 gives
                       // dActuapayfeeinte 55, so PayFeeCorp is 55.
                       if(dFeeInte>0){
                        hm = SetInputPara(hm,"PayFeeInte",NumberTools.round(dFeeInte, 2));
                        hm = SetInputPara(hm,"ActualPayfeeInte",dFeeInte);
                        hm = SetInputPara(hm,"PayFeeCorp",NumberTools.round(dActuapayfeeinte, 2));
                        hm = SetInputPara(hm,"ActualFeeCorp",dActuapayfeeinte);
                       }else{
                        hm = SetInputPara(hm,"PayFeeInte",0);
                        hm = SetInputPara(hm,"ActualPayfeeInte",0);
                        hm = SetInputPara(hm,"PayFeeCorp",NumberTools.round(dActuapayfeeinte, 2));
                        hm = SetInputPara(hm,"ActualFeeCorp",dActuapayfeeinte);
                       }
                   }else{
                        // The paid fee part is not above the remaining fee interest, so all of it
                        // counts as fee interest, unrounded under both keys, and nothing goes to
                        // fee principal. Example: paid 25 with fee interest 30 gives PayFeeInte 25
                        // and PayFeeCorp 0.
                        hm = SetInputPara(hm,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
                        hm = SetInputPara(hm,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
                        hm = SetInputPara(hm,"PayFeeCorp",0);
                        hm = SetInputPara(hm,"ActualFeeCorp",0);
                   }
                   if("RL20160427000001".equals(lb.getBankCodeNo())
                      || "RL20160801000001".equals(lb.getBankCodeNo())
                      || "RL20160509000001".equals(lb.getBankCodeNo()) ) {
                       // For the three listed bank codes the cash flow is the paid dc principal,
                       // interest and fines. For all others it is paid overdue principal plus the
                       // three paid interest fields.
                       hm = SetInputPara(hm,"PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
                   }else{
                       hm = SetInputPara(hm,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
                   }

          }else{//实还金额不小于应还金额
                // The fee part is fully paid. The whole remaining fee interest and fee principal
                // from the schedule row are booked, rounded to 2 places under the Pay keys and
                // unrounded under the Actual keys. Example: dFeeCorp 40.004 gives PayFeeCorp 40.0
                // and ActualFeeCorp 40.004.
                hm = SetInputPara(hm,"PayFeeInte",NumberTools.round(dFeeInte, 2));
                hm = SetInputPara(hm,"ActualPayfeeInte",dFeeInte);
                hm = SetInputPara(hm,"PayFeeCorp",NumberTools.round(dFeeCorp, 2));
                hm = SetInputPara(hm,"ActualFeeCorp",dFeeCorp);
                if("RL20160427000001".equals(lb.getBankCodeNo())
                   || "RL20160801000001".equals(lb.getBankCodeNo())
                   || "RL20160509000001".equals(lb.getBankCodeNo()) ) {
                        hm = SetInputPara(hm, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
                }else {
                        hm =SetInputPara(hm,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
                }
        }
          if("RL20160509000001".equals(lb.getBankCodeNo())
            || "RL20160801000001".equals(lb.getBankCodeNo())) {
                hm = SetInputPara(hm,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
          }else {
                hm = SetInputPara(hm,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
          }

          // The new type 03 bill is inserted under the transaction number followed by the original
          // bill number, which also serves as its serial number.
          sSerialNo = sTransNo + sBillNo;

          //计算管理费
          hm = SetInputPara(hm,"ManagerFeeCorp",getDoubleInputPara(hm,"ActualFeeCorp"));
          // The management-fee amounts repeat the actual fee split set by whichever branch ran
          // above. They must therefore be set after those branches, or they would read keys that
          // are not yet in the map.
          hm = SetInputPara(hm,"ManagerFeeInte",getDoubleInputPara(hm,"ActualPayfeeInte"));
          // Both prints go to standard output, not to a logger, and show the two actual fee
          // amounts just copied.
          System.out.println("##########################="+getDoubleInputPara(hm,"ActualFeeCorp"));
          System.out.println("##########################="+getDoubleInputPara(hm,"ActualPayfeeInte"));

          // BillNo and SerialNo get the same string here: the transaction number followed by the
          // source bill number. The inserted type 03 bill is keyed by that combined value, so a
          // second run for the same source bill produces the same key.
          hm = SetInputPara(hm,"TransNo",sTransNo);
          hm = SetInputPara(hm,"BillNo",sTransNo+sBillNo);
          hm = SetInputPara(hm,"SerialNo",sSerialNo);
          hm = SetInputPara(hm,"AccDate",rs.getString("AccDate"));
          // DeductType is B for this handler. The single-bill handlers that update their source
          // bill in place pass S instead.
          hm = SetInputPara(hm,"DeductType","B");
          hm = SetInputPara(hm,"PutOutNo",rs.getString("PutOutNo"));
          hm = SetInputPara(hm,"STerm",rs.getInt("STerm"));
          hm = SetInputPara(hm,"AheadNum",rs.getInt("AheadNum"));
          hm = SetInputPara(hm,"BillType","03");
          hm = SetInputPara(hm,"PayDate",rs.getString("PayDate"));
          hm = SetInputPara(hm,"SendDate",rs.getString("SendDate"));
          hm = SetInputPara(hm,"Currency",lb.getCurrency());
          hm = SetInputPara(hm,"OrgID",lb.getOrgID());
          hm = SetInputPara(hm,"LoanTerm",lb.getLoanTerm());
          hm = SetInputPara(hm,"BusinessType",lb.getBusinessType());
          hm = SetInputPara(hm,"GracePeriod",lb.getGracePeriod());
          hm = SetInputPara(hm,"CustomerType",lb.getCustomerType());
          hm = SetInputPara(hm,"BankCodeNo",lb.getBankCodeNo());
          //直接默认为0
          hm = SetInputPara(hm,"MonyInte",0);
          hm = SetInputPara(hm,"PayMonyInte",0);
          hm = SetInputPara(hm,"ConFeeInte",0);
          hm = SetInputPara(hm,"TopBusinessType",lb.getTopBusinessType());

          checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
              rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
              rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
          String ss;
          ss = checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
          double dFeeDeferredValue = 0.0d;
          double dFeeInteValue = 0.0d;
          double dConFee = 0.0d;
          // Only term and loan are matched, not the ahead number, so the first row returned
          // supplies the three values.
          sSql = "select feedeferredvalue, feeinte,confee from loanback_status "+
              " where sterm=? and putoutno=?";
          PreparedStatement ps2 = conn.prepareStatement(sSql);
          ps2.setInt(1,rs.getInt("STerm"));
          ps2.setString(2, rs.getString("PutOutNo"));
          ResultSet rs2 = ps2.executeQuery();
          if(rs2.next()){
              dFeeDeferredValue = rs2.getDouble("feedeferredvalue");
              dFeeInteValue = rs2.getDouble("feeinte");
              dConFee = rs2.getDouble("confee");
          }
          rs2.close();
          ps2.close();

         String lastPayDate = "";
         String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccountingDate)+"' ";
         PreparedStatement ps3 = conn.prepareStatement(sql);
         ps3.setString(1, rs.getString("PutOutNo"));
         ResultSet rs3 = ps3.executeQuery();
         if(rs3.next()){
                 lastPayDate = DataConvert.toString(rs3.getString("PayDate"));
         }
         rs3.close();ps3.close();
         if(lastPayDate == "") lastPayDate = sAccountingDate;
         // Accrual amounts go in only when no service-fee income was posted for this term yet, and
         // only for the listed bank codes. For everyone else MonyInte, PayMonyInte and ConFeeInte
         // stay 0.
         if("1".equals(ss))
         {
             if(lb.getBankCodeNo().equals("RL20160427000001")
                        ||lb.getBankCodeNo().equals("RL20160509000001")
                        ||lb.getBankCodeNo().equals("RL20160801000001")
                        ||lb.getBankCodeNo().equals("RL20160418000001")
                        ||lb.getBankCodeNo().equals("RL20141128000002")
                        ||lb.getBankCodeNo().equals("RL20150105000002")
                        ||lb.getBankCodeNo().equals("RL20160413000004")
                        ||lb.getBankCodeNo().equals("RL20150331000005")
                        ||lb.getBankCodeNo().equals("RL20160602000001")
                        ||lb.getBankCodeNo().equals("RL20151021000002")
                        ||lb.getBankCodeNo().equals("RL20151127000001"))
             {
                 // The nested calls apply MonyInte first, then PayMonyInte, then ConFeeInte. Each
                 // is rounded to 2 places and replaces the 0 placed in the map earlier. Example:
                 // feedeferredvalue 30.456 gives MonyInte 30.46.
                 hm = SetInputPara(SetInputPara(SetInputPara(hm,"MonyInte",NumberTools.round(dFeeDeferredValue, 2)),"PayMonyInte",NumberTools.round(dFeeInteValue, 2)),"ConFeeInte",NumberTools.round(dConFee, 2));
             }else if(lb.getBankCodeNo().equals("RL20150629000003")
                                ||lb.getBankCodeNo().equals("RL20151110000001")
                                ||lb.getBankCodeNo().equals("RL20151214000001"))
             {
                 // These are the same three assignments as the first branch. The branches differ
                 // only in which bank codes reach them, and a bank code in none of the lists keeps
                 // the three zeros.
                 hm = SetInputPara(SetInputPara(SetInputPara(hm,"MonyInte",NumberTools.round(dFeeDeferredValue, 2)),"PayMonyInte",NumberTools.round(dFeeInteValue, 2)),"ConFeeInte",NumberTools.round(dConFee, 2));
             }else if(lb.getBankCodeNo().equals("RL20151210000001"))
             {
                 hm = SetInputPara(SetInputPara(SetInputPara(hm,"MonyInte", NumberTools.round(dFeeDeferredValue, 2)),"PayMonyInte",NumberTools.round(dFeeInteValue, 2)),"ConFeeInte",NumberTools.round(dConFee, 2));
             }
         }

          // CalcLoanPay fills bb from the map, so every key it reads must already be in the map
          // when this call runs. That includes the fee split, cash flow and accrual amounts set
          // above.
          CalcLoanPay pay = new CalcLoanPay();
          pay.CalcBackBill(hm, bb);
          // This is set after CalcBackBill, so the new bill carries the source bill's batch serial
          // number whatever CalcBackBill assigned to that field.
          bb.setBatchSerialNo(getStringInputPara(hm, "batchserialno"));

          // Schedule status, bill and balance are all queued before LedgerDeal, so the registered
          // objects hold their computed values when posting.
          pay.CalcLoanIRRBackStatus(hm, lbs);
          lbs.UpdateSql();
          bb.InsertBackBill();
          lb.UpdateLoanBalance();

          // register returns an object that takes the next register call. LedgerDeal therefore
          // receives the loan balance and the new bill under these two names, along with the
          // detail and general ledger objects and the map.
          LedgerDeal(ld,lg,hm,register("LoanBalance",lb).register("BackBill",bb));
          // All batches are sent only after LedgerDeal. The bill insert, the status update, the
          // balance update and the ledger rows go to the database together on conn, and nothing in
          // this method commits.
          bb.executeBatch();
          lbs.executeBatch();
          lb.executeBatch();
          ld.executeBatch();
          lg.executeBatch();
          bb.executeBatch();

          UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
          // Runs after every batch has been sent, so the general ledger recalculation for this
          // loan sees this posting's detail rows.
          updateLedger.HandLedgerGeneral(getStringInputPara(hm, "PutOutNo"), conn);
        }

        // The five entity objects are closed whether or not a bill was found. With no bill row
        // nothing was queued, so closing only releases their statements.
        bb.close();
        lbs.close();
        lb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /**
     * 按还款单处理正常还款记账
     */
    public void HandPayAcc(String sTransNo, String sBillNo,
                           String sOperateNo, Connection conn) throws Exception {

        // Uses the same set of entity objects as HandirrPayAcc, but bb is opened for update. This
        // handler changes the source bill row itself, which keeps its bill number.
        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<String, AttributeField> hashMap;
        String sSql = "",sSerialNo = "";
        bb.OpenUpdateBackBill(conn);
        lbs.OpenUpdateSql(conn);
        lbs.OpenInsertLoanBackStatus(conn);
        lb.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);

        sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
               "PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
               "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"+
               "SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"+
               "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  "+
               " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
        ps = conn.prepareStatement(sSql);
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        // Only the first matching pending bill is processed. With none, the method closes its
        // objects and returns without any write and without an error.
        if( rs.next()){
            // Throws before any write when no due, unsettled schedule row still owes at least the
            // bill's actual amounts.
            if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
                     rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
                  rs.getDouble("ActualOutInteFine"),conn)){

                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // This is the serial number of the ledger postings: the transaction number followed by
            // the bill number. BillNo below stays the original number so the bill update targets
            // the same row.
            sSerialNo = sTransNo + sBillNo;
            hashMap =new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo", sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo", sSerialNo);
            hashMap = SetInputPara(hashMap,"AccDate", rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap,"DeductType", "S");
            hashMap = SetInputPara(hashMap,"PutOutNo", rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap,"STerm", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"AheadNum", rs.getInt("AheadNum"));
            hashMap = SetInputPara(hashMap,"BillType", rs.getString("BillType"));
            hashMap = SetInputPara(hashMap,"PayDate", rs.getString("PayDate"));
            hashMap = SetInputPara(hashMap,"SendDate", rs.getString("SendDate"));
            //为贷款还款记录贷款基本信息及预期扣款信息赋值；
            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), conn);
            // Currency, org, loan term and the other loan attributes come from loan_balance, not
            // from the bill. lb must therefore be loaded before these keys are set.
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());
            hashMap = SetInputPara(hashMap,"BankCodeNo",lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"PayInte",rs.getDouble("PayInte"));
            hashMap = SetInputPara(hashMap,"ActualInte",rs.getDouble("ActualInte"));
            hashMap = SetInputPara(hashMap,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hashMap = SetInputPara(hashMap,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hashMap = SetInputPara(hashMap,"PayOutInte",rs.getDouble("PayOutInte"));
            hashMap = SetInputPara(hashMap,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hashMap = SetInputPara(hashMap,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hashMap = SetInputPara(hashMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hashMap = SetInputPara(hashMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hashMap = SetInputPara(hashMap,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hashMap = SetInputPara(hashMap,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"PayAmount1", rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"PayMoney", rs.getDouble("PayMoney"));
            hashMap = SetInputPara(hashMap,"ActualPayMoney", rs.getDouble("ActualPayMoney"));
            hashMap = SetInputPara(hashMap,"dcPayCorp", rs.getDouble("dcPayCorp"));
            hashMap = SetInputPara(hashMap,"dcActualCorp", rs.getDouble("dcActualCorp"));
            hashMap = SetInputPara(hashMap,"dcPayInte", rs.getDouble("dcPayInte"));
            hashMap = SetInputPara(hashMap,"dcActualInte", rs.getDouble("dcActualInte"));
            hashMap = SetInputPara(hashMap,"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            hashMap = SetInputPara(hashMap,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            hashMap = SetInputPara(hashMap,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
            hashMap = SetInputPara(hashMap,"dcActualOutFine", rs.getDouble("dcActualOutFine"));
            hashMap = SetInputPara(hashMap,"dcPayDate", rs.getString("dcPayDate"));
            hashMap = SetInputPara(hashMap,"dcStatus",  rs.getString("dcStatus"));
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel",rs.getString("transchannel"));

            // For 2701 the scheduled principal plus interest of all type 11 bills of this loan is
            // passed as PaySum, 0 when there are none.
            if(sTransNo.equals("2701")){
                PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
                ps1.setString(1, lb.getPutOutNo());
                ResultSet rs1 = ps1.executeQuery();
                double sum = 0;
                if(rs1.next()){
                    sum = rs1.getDouble("paySum");
                }
                rs1.close();
                // PaySum is put in the map only for transaction 2701. For every other transaction
                // the key is absent when CalcBackBill runs.
                hashMap = SetInputPara(hashMap,"PaySum", sum);
            }

            CalcLoanPay pay = new CalcLoanPay();
            // CalcBackBill and CalcLoanBackStatus read the same map, so the bill and the schedule
            // row reflect the same actual amounts.
            pay.CalcBackBill(hashMap, bb);
            pay.CalcLoanBackStatus(hashMap, lbs);
            lbs.UpdateSql();
            // The status batch is flushed here, ahead of the other batches and before
            // CalcLoanBalanceLoanStatus gets the connection. The other batches are still unsent at
            // that point.
            lbs.executeBatch();
            pay.CalcLoanBalanceLoanStatus(hashMap, lb, conn);
            // The bill and balance updates are queued only after CalcLoanBalanceLoanStatus has set
            // lb's fields, so the balance written is the one it computed.
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

            // The remaining batches go out in bill, balance, ledger detail, ledger general order.
            // The schedule status batch was already sent above.
            bb.executeBatch();
            lb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            // Only 2401 and 2001 rebuild the schedule status, after this payment's batches are
            // flushed and before the general ledger is recalculated.
            if(sTransNo.equals("2401")||sTransNo.equals("2001")){
                new CalcLoanPay2().LoanBackStatus(hashMap, conn);
            }

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            // The general ledger is recalculated last, after the optional schedule rebuild for
            // 2401 and 2001, so it reflects everything this payment wrote. The caller commits.
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), conn);

        }
        bb.close();
        lbs.close();
        lb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;

    }

    /**
     * 自动结清<P>
     * 按结清日计算监管费、服务费等分摊金额并记账
     */
    public void AutoPayOff(String sTransNo, String sBusinessSerialNo, String sPutOutNo, String sAccountingDate, Connection conn) throws Exception {

        // No LoanBackStatus object is used. A payoff writes a type 08 bill, ledger postings and
        // the business_putout fee columns, and leaves the schedule rows unchanged.
        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        // lb is opened for update and registered for LedgerDeal, but this method queues no balance
        // update of its own and sends no balance batch.
        lb.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);
        bb.OpenInsertBackBill(conn);
        HashMap<String, AttributeField> hashMap =new HashMap<String, AttributeField>();
        String sSereialNo = "";
        String sAccountingDateTemp = sAccountingDate;

        String str="select max(ld.occurdate) as occurdate "+
                 "from ledger_detail ld "+
                 "where ld.putoutno=? and ld.transid='700101'";
        // This is the latest posting date of transaction id 700101 for this loan. max() returns
        // one row even when no such posting exists, and in that case sSereialNo becomes null
        // before the next-day step.
        PreparedStatement ps=conn.prepareStatement(str);
        ps.setString(1,sPutOutNo);
        ResultSet rs=ps.executeQuery();
        if(rs.next()){
            sSereialNo=rs.getString("occurdate");
        }
        rs.close();
        ps.close();
        // The day after the last posting with transaction id 700101 for this loan. It is only used
        // when the overdue-day test below moves the accounting date back to it.
        String sSereialNoTemp = DateTools.getRelativeDate(sSereialNo,"D",1);

        /** 获取应还款日 **/
        String lastPayDate = "";
        String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccountingDate)+"' ";
        // This is the earliest unsettled pay date on or before the requested accounting date. As
        // with the max above, min() yields one row even when no term qualifies.
        PreparedStatement ps1 = conn.prepareStatement(sql);
        ps1.setString(1, sPutOutNo);
        rs = ps1.executeQuery();
        if(rs.next()){
                lastPayDate = DataConvert.toString(rs.getString("PayDate"));
        }
        rs.close();ps1.close();
        if("".equals(lastPayDate)) lastPayDate = sAccountingDate;
        // Days between the earliest unsettled pay date on or before the accounting date and the
        // accounting date itself. When nothing is unsettled, lastPayDate falls back to the
        // accounting date and this is 0, so the date is never moved back.
        int notPayDays = DateTools.getDays(lastPayDate, sAccountingDate);//计算欠息天数
        // The loan is loaded before the day test because the no-interest day limit is looked up by
        // the loan's bank code.
        lb.SetLoanBalance(sPutOutNo, conn);
        if(notPayDays > new GetLedgerDetailList().getNotCalInte(lb.getBankCodeNo(), conn)){
            // Beyond the bank's no-interest day limit, every fee lookup and pro-rata day count
            // below uses the day after the last 700101 posting instead of the requested date.
            // sAccountingDateTemp keeps the original date. AccDate, SendDate, the first-term check
            // and the first remaining-interest query still use that original date, so both
            // variables must stay distinct.
            sAccountingDate = sSereialNoTemp;
        }

        // Picks the term in progress: one past the highest term whose pay date is strictly before
        // the accounting date, with term 999 left out, or term 1 when there is none. If the
        // accounting date equals a pay date, that pay date's own term is chosen. Its putoutday
        // becomes the day base i_term, and its fee fields become the full-term amounts that are
        // pro-rated below.
        str = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status "+
              "where sterm=(select ((nvl(max(sterm),0)+1)) from loanback_status where putoutno=? and sterm<>999 and paydate<?)"+
              " and putoutno=?";
        ps = conn.prepareStatement(str);
        ps.setString(1,sPutOutNo);
        ps.setString(2,sAccountingDate);
        ps.setString(3,sPutOutNo);
        rs = ps.executeQuery();
        int iSterm = 0, iAheadNum = 0;
        String sPayDate11= "";
        int i_term = 0;
        double d_Fee      = 0.0d;
        double d_InputFee = 0.0d;
        double d_CorpFee = 0.0d;
        // With no row for that term, i_term and the three full-term fee amounts stay 0. Nothing
        // then accrues for the current term, whichever day base is set below.
        if(rs.next()){
            i_term = rs.getInt("putoutday");
            d_Fee = rs.getDouble("feedeferredvalue");
            d_InputFee = rs.getDouble("feeinte");
            d_CorpFee = rs.getDouble("FeeCorp");
            sPayDate11 = rs.getString("paydate");
        }
        rs.close();
        ps.close();
        // When the selected term falls due on the (possibly moved) accounting date and exactly 80
        // days are unpaid, all three full-term fee amounts are zeroed. Every pro-rata amount
        // derived from them below, and the business_putout update, then add nothing for the
        // current term.
        if (sPayDate11.equals(sAccountingDate)&&notPayDays==80) {
            d_Fee      = 0.0d;
            d_InputFee = 0.0d;
            d_CorpFee =0.0d;
        }

        // For every bank code except the one named here, the day base is forced to 30 when the
        // loan has no term 1 with a pay date on or after the original accounting date. Otherwise
        // the putoutday of the selected term stays the divisor. This lookup uses
        // sAccountingDateTemp on purpose, not the possibly moved date.
        if(!"RL20170310000002".equals(lb.getBankCodeNo())){
            String pdSql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(sAccountingDateTemp)+"' and sterm='1' ";
                ps1 = conn.prepareStatement(pdSql);
                ps1.setString(1, sPutOutNo);
                rs = ps1.executeQuery();
                // No row means that term 1's pay date is before the original accounting date, or
                // the loan has no term 1. Either way the day base becomes 30 for every bank code
                // except the named one.
                if(!rs.next()){
                        i_term = 30;
                }
                rs.close();ps1.close();

        }
        // With no day base (no selected term, or none stored) nothing accrues for the current term.
        if (i_term==0) {
            d_Fee = d_InputFee = d_CorpFee = 0.0d;
            i_term = 30;
        }
        double dConsultFee = 0;

        String strPayDate= "";
        // The last term whose pay date is on or before the accounting date, term 999 excluded. Its
        // pay date is the start of the accrual window, and its confeeremain is booked whole as
        // ConFeeInte. With no such term strPayDate stays empty and dConsultFee stays 0.
        str = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and sterm<>999 and paydate<=?) and putoutno=?";
        ps=conn.prepareStatement(str);
        ps.setString(1,sPutOutNo);
        ps.setString(2,sAccountingDate);
        ps.setString(3,sPutOutNo);
        rs=ps.executeQuery();
        if(rs.next()){
            strPayDate=rs.getString("paydate");
            dConsultFee=rs.getDouble("confeeremain");
        }
        rs.close();
        ps.close();

        double dOverDueAmt = 0.0;
        double dAmt4 = 0.0;
        double dHoldBalance = 0.0;
        double limitSum = 0.0;
        double dAmt8 = 0.0;
        double dAmt9 = 0.0;
        str = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
        ps=conn.prepareStatement(str);
        // The business_putout row is keyed by the business serial number from the attribute pool,
        // not by the loan number. With no row, every amount read here stays 0.
        ps.setString(1,sBusinessSerialNo);
        rs=ps.executeQuery();
        if(rs.next()){
            dOverDueAmt = rs.getDouble("OverDueBalance");
            dAmt4 = rs.getDouble("PayInnerInte");
            dHoldBalance = rs.getDouble("holdbalance");
            rs.getDouble("PayAmount1");
            rs.getDouble("PayInnerInteFine");
            rs.getDouble("TolAMT");
            limitSum = rs.getDouble("Limitsum");
            dAmt8 = rs.getDouble("PayOutFine");
            dAmt9 = rs.getDouble("PayInteFine");
        }
        rs.close();
        ps.close();

        double d_PayFeeCorp = 0.0d;
        double d_PayFeeInte = 0.0d;
        double dPayOutAmt = 0d;
        str="select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and sterm<>999 and putoutno=?";
        // Sums the fee principal and fee interest still unpaid on terms due strictly before the
        // accounting date, which may have been moved, with term 999 excluded. With no such term,
        // sum() gives null and getDouble reads it as 0.
        ps=conn.prepareStatement(str);
        ps.setString(1,sAccountingDate);
        ps.setString(2,sPutOutNo);
        rs=ps.executeQuery();
        if(rs.next()){
            d_PayFeeCorp=rs.getDouble("corp");
            d_PayFeeInte=rs.getDouble("Inte");
        }
        rs.close();
        ps.close();

        // Days accrued in the current term, from the previous pay date (or the put-out date when
        // no term is due yet) to the accounting date.
        // With i_term 30, a previous pay date ten days earlier gives 10, and every full-term fee
        // below is taken at 10/30.
        int i_interDays = DateTools.getDays("".equals(strPayDate)?lb.getPutOutDate():strPayDate,sAccountingDate);
        // 设置变换后的还款流水号
        String sBillNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        // sPutOutNoTemp holds the serial number of the postings: the transaction number followed
        // by the new bill number.
        String sPutOutNoTemp = sTransNo+sBillNoTemp;


        hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
        hashMap = SetInputPara(hashMap,"BillNo", sBillNoTemp);
        hashMap = SetInputPara(hashMap,"SerialNo", sPutOutNoTemp);
        // AccDate is the requested accounting date, even when the fee day count below uses the
        // moved date.
        hashMap = SetInputPara(hashMap,"AccDate", sAccountingDateTemp);
        hashMap = SetInputPara(hashMap,"DeductType", "S");
        hashMap = SetInputPara(hashMap,"PutOutNo", sPutOutNo);
        // iSterm and iAheadNum are never reassigned in this method, so the payoff bill always
        // carries term 0 and ahead number 0 with bill type 08.
        hashMap = SetInputPara(hashMap,"STerm", iSterm);
        hashMap = SetInputPara(hashMap,"AheadNum", iAheadNum);
        hashMap = SetInputPara(hashMap,"BillType", "08");
        // PayDate is the pay date of the last term already due. It is empty when no term has
        // fallen due yet.
        hashMap = SetInputPara(hashMap,"PayDate", strPayDate);
        // Keeps the original accounting date but takes the clock time from the current timestamp.
        // This relies on getTodayNow placing the time at characters 11 to 18 and fails if the
        // string is shorter.
        hashMap = SetInputPara(hashMap,"SendDate", sAccountingDateTemp+" "+StringFunction.getTodayNow().substring(11,19));
        hashMap = SetInputPara(hashMap,"Currency", lb.getCurrency());
        hashMap = SetInputPara(hashMap,"OrgID", lb.getOrgID());
        hashMap = SetInputPara(hashMap,"LoanTerm", lb.getLoanTerm());
        hashMap = SetInputPara(hashMap,"BusinessType", lb.getBusinessType());
        hashMap = SetInputPara(hashMap,"GracePeriod", lb.getGracePeriod());
        hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType());
        hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
        hashMap = SetInputPara(hashMap,"TopBusinessType", lb.getTopBusinessType());
        // Pro-rated fee for the days already run. Example: feedeferredvalue 300, i_term 30,
        // i_interDays 10 gives MonyInte 300 / 30 * 10 = 100.00. PayMonyInte uses feeinte the same
        // way. ConFeeInte is not pro-rated.
        hashMap = SetInputPara(hashMap,"MonyInte", NumberTools.round(d_Fee/i_term*i_interDays, 2));
        hashMap = SetInputPara(hashMap,"PayMonyInte", NumberTools.round(d_InputFee/i_term*i_interDays, 2));
        hashMap = SetInputPara(hashMap,"ConFeeInte", NumberTools.round(dConsultFee, 2));

        double dDeferFeeBalance = 0d;
        double dFeeCorpBalance = 0d;
        // Balances per subject for this loan. When the map is empty both balances stay 0, so
        // PayDeferFee and PayCorpAmt below become just the negated accrued amounts.
        HashMap balance = LedgerGeneral.getBalance(lb.getPutOutNo(), conn);
        if(balance.size()>0){
            dDeferFeeBalance = NumberTools.toDouble(((Double) balance.get("240101002")).doubleValue());
            dFeeCorpBalance = NumberTools.toDouble(((Double) balance.get("112201009")).doubleValue());
        }

        /** 贷款利息 **/
        double loanLS_INTE = 0d;
        // Sums the remaining scheduled principal and interest of terms due before the original
        // accounting date, with term 999 excluded. The fee principal sum in the same query is read
        // but not kept.
        ps=conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.sterm<>999 and ls.paydate<?");
        ps.setString(1, sPutOutNo);
        ps.setString(2, sAccountingDateTemp);
        rs = ps.executeQuery();
        if (rs.next()) {
            loanLS_INTE = rs.getDouble("CorpInte");
            rs.getDouble("FeeCorp");
        }
        ps.close();
        rs.close();

        // This query runs over every term of the loan with no date or term-999 filter and
        // overwrites loanLS_INTE. From here on loanLS_INTE is the remaining dc principal, interest
        // and both dc fines. PayOutAmt is the remaining dc fines alone.
        ps=conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
        ps.setString(1, sPutOutNo);
        rs = ps.executeQuery();
        if (rs.next()) {
            loanLS_INTE = rs.getDouble("CorpInte");
            rs.getDouble("CorpSum");
            rs.getDouble("FeeCorp");
            dPayOutAmt = rs.getDouble("PayOutAmt");
        }
        ps.close();
        rs.close();

        // dhtjyfssf is 0 and is never reassigned, so PayDaiAmt and PayAmt below are both 0.
        double dhtjyfssf = 0.0d;
        // Deferred-fee balance left after the accrued part. Example: balance 900, feedeferredvalue
        // 300, i_term 30, i_interDays 10 gives 900 - 100 = 800.00. The same value is put under
        // both PayDeferFee and PayDeferFeeAmt.
        double dPayDeferFeeAmt = NumberTools.round(dDeferFeeBalance - d_Fee/i_term*i_interDays, 2);
        hashMap = SetInputPara(hashMap,"PayDeferFee", dPayDeferFeeAmt);
        hashMap = SetInputPara(hashMap,"PayDaiAmt", NumberTools.round(dhtjyfssf, 2));
        hashMap = SetInputPara(hashMap,"PayAmt", NumberTools.round(dhtjyfssf, 2));
        // Fee-principal balance minus past-due unpaid fee principal minus the accrued part of this
        // term. Example: balance 1000, unpaid 200, FeeCorp 300 over 30 days with 10 run gives 1000
        // - 200 - 100 = 700.00. The same figure goes to PayCorpAmt and PayCorpFeeAmt.
        double dHTJYFCBDS = NumberTools.round(dFeeCorpBalance - d_PayFeeCorp - d_CorpFee/i_term*i_interDays, 2);
        hashMap = SetInputPara(hashMap,"PayCorpAmt", dHTJYFCBDS);
        hashMap = SetInputPara(hashMap,"PayDeferFeeAmt", dPayDeferFeeAmt);
        // This is the inner interest on business_putout less its hold balance. Example: 50 and 20
        // give 30. It enters only PayLoss, where it cancels out.
        double dInteDiff = dAmt4 - dHoldBalance;
        hashMap = SetInputPara(hashMap,"PayCorpFeeAmt", dHTJYFCBDS);
        // PayDaiCorpInteAmt is the remaining dc principal, interest and both dc fines from the
        // second schedule query, rounded to 2 places.
        hashMap = SetInputPara(hashMap,"PayDaiCorpInteAmt", NumberTools.round(loanLS_INTE, 2));
        // Total owed at payoff per business_putout plus the dc fines: overdue balance, inner
        // interest, dc fines, out fine and interest fine. Example: 10000 + 50 + 20 + 5 + 5 =
        // 10080. It is not rounded.
        double dPayChangAmt = dOverDueAmt + dAmt4+dPayOutAmt+dAmt8+dAmt9;
        hashMap = SetInputPara(hashMap,"PayDaiChangAmt", dPayChangAmt );
        // The same total less the remaining dc principal and interest, then rounded to 2 places.
        // Example: 10080 - 9000 = 1080.00.
        double dPayAcountAmt =dOverDueAmt + dAmt4+dPayOutAmt+dAmt8+dAmt9-loanLS_INTE;
        dPayAcountAmt =NumberTools.round(dPayAcountAmt,2);
        hashMap = SetInputPara(hashMap,"PayAcountAmt", dPayAcountAmt );
        // The limitSum, dInteDiff and loanLS_INTE terms cancel out, so this is fee-principal
        // balance less its accrued part, minus deferred-fee balance and its accrued part. Example:
        // 500 - 100 - 400 - 50 = -50. The result is stored unrounded.
        double dPayLoss = limitSum + dInteDiff + dFeeCorpBalance - d_CorpFee/i_term*i_interDays + loanLS_INTE - dDeferFeeBalance - d_Fee/i_term*i_interDays - (limitSum + dInteDiff + loanLS_INTE);
        hashMap = SetInputPara(hashMap,"PayLossAmt", dPayLoss);

        //更新业务表的已扣服务费
        str="UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
        ps=conn.prepareStatement(str);
        // Sets the absolute amounts rather than adding to them: past-due unpaid fee plus the
        // accrued part of the current term. Example: unpaid fee interest 40, feeinte 90 over 30
        // days with 10 run gives PayFeeInte 40 + 30 = 70. IrrRepayLoan later reads these two
        // columns as the fee still owed and subtracts what it collects.
        ps.setDouble(1,d_PayFeeInte+d_InputFee/i_term*i_interDays);
        ps.setDouble(2,d_PayFeeCorp+d_CorpFee/i_term*i_interDays);
        ps.setString(3,sBusinessSerialNo);
        ps.executeUpdate();
        ps.close();

        // CalcAheadPay, not CalcLoanPay, builds the payoff bill from the map. bb was opened for
        // insert, so the bill becomes a new row with the fresh number drawn above.
        CalcAheadPay bbh = new CalcAheadPay();

        bbh.CalcBackBill(hashMap, bb);
        bb.InsertBackBill();
        // The bill is queued before LedgerDeal so the BackBill registered for posting already
        // holds the values CalcBackBill computed. The ledger batches run before the bill batch,
        // all on the caller's connection, and nothing here commits.
        LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

        ld.executeBatch();
        lg.executeBatch();
        bb.executeBatch();

        // Closing ends this method's use of the four objects. The ledger and bill batches were
        // already sent, and nothing is committed here.
        lb.close();
        ld.close();
        lg.close();
        bb.close();

    }

    /**
     * 针对IRR的提前还款处理
     */
    public void IrrRepayLoan(String sTransNo,String sPutOutNo, double dAmt1, double dAmt6, double dAmt7,
                             double dAmt8, LoanBalance _lb, String sReturnDate, String otherParam,
                             Connection conn) throws Exception {

        // These are the two fee amounts actually allocated from the payment. The Ori pair below
        // holds their ceilings as read from business_putout.
        double d_PayFeeInte = 0d;
        double d_PayFeeCorp = 0d;
        double d_PayFeeInteOri = 0d;
        double d_PayFeeCorpOri = 0d;

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        // The caller's LoanBalance is reused, opened for update here and closed at the end of this
        // method. The caller must not use it for further batches afterwards.
        LoanBalance lb = _lb;
        BackBill bb = new BackBill();

        lb.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);
        bb.OpenInsertBackBill(conn);
        HashMap<String, AttributeField> hashMap =new HashMap<String, AttributeField>();

        // business_putout is looked up with the loan number as its serialno. Whatever AutoPayOff
        // stored in PayFeeInte and PayFeeCorp is the ceiling for the two fee parts of the
        // allocation.
        PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
        ps.setString(1, sPutOutNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // Both ceilings are rounded to 2 places before the allocation. With no business_putout
            // row both stay 0, so the whole payment passes the two fee steps and goes on to the
            // fines.
            d_PayFeeInteOri = NumberTools.round(rs.getDouble("payfeeinte"),2);
            d_PayFeeCorpOri = NumberTools.round(rs.getDouble("payfeecorp"),2);
        }
        rs.close();
        ps.close();

        // 设置变换后的还款流水号
        String sBillNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        String sPutOutNoTemp = sTransNo+sBillNoTemp;

        hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
        hashMap = SetInputPara(hashMap,"BillNo", sBillNoTemp);
        hashMap = SetInputPara(hashMap,"SerialNo", sPutOutNoTemp);
        hashMap = SetInputPara(hashMap,"AccDate", sReturnDate);
        hashMap = SetInputPara(hashMap,"DeductType", "S");
        hashMap = SetInputPara(hashMap,"PutOutNo", sPutOutNo);
        // STerm comes from the loan balance passed in, and AheadNum is given as the string "0",
        // not an int.
        hashMap = SetInputPara(hashMap,"STerm", lb.getSTerm());
        hashMap = SetInputPara(hashMap,"AheadNum", "0");
        hashMap = SetInputPara(hashMap,"BillType", "07");
        hashMap = SetInputPara(hashMap,"PayDate", sReturnDate);
        // SendDate joins the return date to the current clock time, taken from characters 11 to 18
        // of getTodayNow as in AutoPayOff.
        hashMap = SetInputPara(hashMap,"SendDate", sReturnDate+" "+StringFunction.getTodayNow().substring(11,19));
        hashMap = SetInputPara(hashMap,"Currency", lb.getCurrency());
        hashMap = SetInputPara(hashMap,"OrgID", lb.getOrgID());
        hashMap = SetInputPara(hashMap,"LoanTerm", lb.getLoanTerm());
        hashMap = SetInputPara(hashMap,"BusinessType", lb.getBusinessType());
        hashMap = SetInputPara(hashMap,"GracePeriod", lb.getGracePeriod());
        hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType());
        hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
        hashMap = SetInputPara(hashMap,"TopBusinessType", lb.getTopBusinessType());

        // 按服务费罚息、服务费、罚息、剩余费用的顺序分配还款金额
        double temp_Amt = 0d;
        // If the payment does not exceed the fee interest owed, temp_Amt stays 0. Fee principal,
        // both fines and dAmt6 then all become 0. Example: 120 paid, fee interest 30, fee
        // principal 40, dAmt7 10, dAmt8 5, dAmt6 20 leaves 15 for PayDaiAmt. With 100 paid, dAmt6
        // gets only 15 and nothing is left.
        if (dAmt1 > d_PayFeeInteOri) {
            temp_Amt = dAmt1 - d_PayFeeInteOri;
            d_PayFeeInte = d_PayFeeInteOri;
        }else {
            d_PayFeeInte = dAmt1;
            dAmt1 = 0;
        }
        // What is left after fee interest next covers fee principal, up to its ceiling. Example:
        // 90 left with ceiling 40 gives PayFeeCorp 40 and leaves 50. With 30 left, PayFeeCorp is
        // 30 and nothing is left.
        if (temp_Amt > d_PayFeeCorpOri) {
            temp_Amt = temp_Amt - d_PayFeeCorpOri;
            d_PayFeeCorp = d_PayFeeCorpOri;
        }else {
            d_PayFeeCorp = temp_Amt;
            temp_Amt = 0;
        }

         // dAmt7 and then dAmt8 are capped by what remains. Each keeps its full amount only when
         // more than that is left. Otherwise it is reduced to the remainder and the remainder
         // becomes 0.
         if (temp_Amt > dAmt7) {
             temp_Amt = temp_Amt - dAmt7;
         }else {
             dAmt7 = temp_Amt;
             temp_Amt = 0;
         }
         if (temp_Amt > dAmt8) {
             temp_Amt = temp_Amt - dAmt8;
         }else {
             dAmt8 = temp_Amt;
             temp_Amt = 0;
         }
         // dAmt6 is capped the same way and becomes PayForSum. Anything still left after it
         // becomes the PayDaiAmt surplus.
         if (temp_Amt > dAmt6) {
             temp_Amt = temp_Amt - dAmt6;
         }else {
             dAmt6 = temp_Amt;
             temp_Amt = 0;
         }

         double  p_DaiAmt= 0.0;
         if(temp_Amt >0.0){
             p_DaiAmt= temp_Amt;
         }

        hashMap = SetInputPara(hashMap,"PayFeeCorp",NumberTools.round(d_PayFeeCorp, 2));
        hashMap = SetInputPara(hashMap,"PayFeeInte",NumberTools.round(d_PayFeeInte, 2));
        hashMap = SetInputPara(hashMap,"PayDaiAmt",NumberTools.round(p_DaiAmt,2));
        hashMap = SetInputPara(hashMap,"PayForSum",NumberTools.round(dAmt6,2));
        // The capped fine amounts go into the map unrounded, unlike the three rounded amounts
        // above.
        hashMap = SetInputPara(hashMap,"ActualOutinteFine",dAmt7);
        hashMap = SetInputPara(hashMap,"ActuaLinnerInteFine",dAmt8);

        //更新业务表的已扣服务费
        String str ="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
        // Unlike AutoPayOff, which sets these columns outright, this subtracts what was allocated.
        // Example: PayFeeInte 70 with 30 allocated leaves 40 for a later repayment.
        ps=conn.prepareStatement(str);
        ps.setDouble(1,d_PayFeeInte);
        ps.setDouble(2,d_PayFeeCorp);
        ps.setString(3,sPutOutNo);
        ps.executeUpdate();
        ps.close();

        CalcAheadPay bbh = new CalcAheadPay();

        // The bill is built from the allocation just stored in the map. It is queued before
        // LedgerDeal, as in AutoPayOff, so the registered bill already holds its computed values.
        bbh.CalcBackBill(hashMap, bb);

        bb.InsertBackBill();
        LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

        ld.executeBatch();
        lg.executeBatch();
        bb.executeBatch();

        lb.close();
        ld.close();
        lg.close();
        bb.close();
    }

    /**
     * IRR借据放款费用记账
     * @param sTransNo 交易号
     * @param sPutOutNo 借据号
     * @param sAccDate 记账日期
     * @throws Exception
     */
    public void AutoIrrPutOut(String sTransNo,String sPutOutNo, String sAccDate,Connection sConn) throws Exception {

        // Any failure rolls back the whole connection, including work the caller did earlier in
        // the same transaction, and then rethrows.
        try {
            DateTools.getStringDate(sAccDate);
            // Draws a new bill number for the type 01 put-out fee bill. SerialNo is the
            // transaction number followed by it.
            String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String serialNo = sTransNo + billNo;

            HashMap<String, AttributeField> hashMap;
            LedgerDetail ld = new LedgerDetail();
            LedgerGeneral lg = new LedgerGeneral();
            BackBill bb = new BackBill();
            LoanBalance lb = new LoanBalance();

            bb.OpenInsertBackBill(sConn);
            lb.OpenUpdateLoanBalance(sConn);
            ld.OpenInsertLedgerDetail(sConn);
            lg.OpenUpAndInLedgerGeneral(sConn);

            //读取放款信息表
            lb.SetLoanBalance(sPutOutNo, sConn);
            // The loan's total fee value. It is booked both as PayFeeAmt, rounded to 2 places, and
            // as AccountFee, unrounded.
            double feeTolValue = lb.getFeeTolValue();

            AcctFeeInfo afi = new AcctFeeInfo();
            // The loan's fee list must be set before the two fee lookups below, which read it
            // through lb.
            lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(), "Loan", sConn));
            // lb's PayAmount1 is set to the fee amount of code 002, so LedgerDeal sees it on the
            // registered LoanBalance.
            lb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(lb,"002"));

            // Fee amount of type 01. It is passed as FeeAmt and later stored as the bill's
            // AccountOpenFee.
            double d_CorpLifeGro = AcctFeeInfo.getFeeAmtByType(lb,"01");

            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"PayFeeAmt", NumberTools.round(feeTolValue, 2));
            hashMap = SetInputPara(hashMap,"FeeAmt", d_CorpLifeGro);
            hashMap = SetInputPara(hashMap,"LoanTerm", lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType", lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"OrgID", lb.getOrgID());
            hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
            hashMap = SetInputPara(hashMap,"BillType", "01");
            hashMap = SetInputPara(hashMap,"AccDate", sAccDate);
            hashMap = SetInputPara(hashMap,"PayDate", sAccDate);
            hashMap = SetInputPara(hashMap,"PutOutNo", sPutOutNo);
            hashMap = SetInputPara(hashMap,"Currency", lb.getCurrency());
            hashMap = SetInputPara(hashMap,"BillNo", billNo);
            hashMap = SetInputPara(hashMap,"SerialNo", serialNo);
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"AccountFee", feeTolValue);
            hashMap = SetInputPara(hashMap,"FeeAmt", d_CorpLifeGro);
            // SendDate here is the full current timestamp, not the accounting date combined with a
            // clock time as in the payoff handlers.
            hashMap = SetInputPara(hashMap,"SendDate", StringFunction.getTodayNow());//发送时间
            hashMap = SetInputPara(hashMap,"TopBusinessType", lb.getTopBusinessType());

            // Ledger rows are posted and flushed before the bill row exists. insertBackBillDC then
            // builds the bill from the same map and flushes and closes bb itself, so bb must not
            // be used after that call.
            LedgerDeal(ld, lg, hashMap, register("LoanBalance", lb).register("BackBill", bb));

            ld.executeBatch();
            lg.executeBatch();

            insertBackBillDC(lb, bb, sAccDate, billNo, hashMap);
            lb.close();
            ld.close();
            lg.close();
            afi.close();

        } catch (Exception e) {
            sConn.rollback();
            throw e;
        }
    }

    /**
     * insertBackBillDC
     * @param lb LoanBalance
     * @param bb BackBill
     * @param sAccDate String
     * @param billNo String
     * @throws Exception
     */
    public void insertBackBillDC(LoanBalance lb, BackBill bb, String sAccDate, String billNo,
                                 HashMap<String, AttributeField> hashMap) throws Exception {
        // Writes a settled (status 1) type 01 bill with term, ahead number and all interest and
        // fine fields at 0. Only the two fee amounts come from the map: PayFeeAmt rounded and
        // FeeAmt. It executes its own batch and closes bb, so the caller gives up the object.
        bb.setPutOutNo(lb.getPutOutNo());
        bb.setBillNo(billNo);
        bb.setCurrency(lb.getCurrency());
        bb.setBillType("01");
        bb.setSTerm(0);
        bb.setAheadNum(0);
        bb.setTerm(0);

        //预期还款日期和实际还款日期
        bb.setPayDate(sAccDate);
        bb.setAccDate(sAccDate);

        bb.setPayInte(0.0);
        bb.setActualInte(0.0);
        bb.setPayInnerInte(0.0);
        bb.setActualInnerInte(0.0);
        bb.setPayOutInte(0.0);
        bb.setActualOverdueCorp(0.0);
        bb.setActualOutInte(0.0);
        bb.setPayInnerInteFine(0.0);
        bb.setPayOutInteFine(0.0);
        bb.setActualInnerInteFine(0.0);
        bb.setActualOutInteFine(0.0);

        // The bill is inserted with status 1, so the handlers here that select BillStatus '0'
        // never pick it up.
        bb.setBillStatus("1");
        bb.setAccountFee(getDoubleInputPara(hashMap,"PayFeeAmt"));
        bb.setAccountOpenFee(getDoubleInputPara(hashMap,"FeeAmt"));

        // SendDate is the current timestamp at insert time, not the one placed in the map by the
        // caller.
        bb.setSendDate(StringFunction.getTodayNow()); //发送时间
        bb.InsertBackBill();
        bb.executeBatch();

        bb.close();
    }

    /**
     * 针对IRR贷款的提前还款处理
     */
    public void HandIRRAheadPayAcc(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String str = "";
        String sBillNoTemp = "";
        String sPutOutNoTemp1 = "";
        String sPutOutNo = "";
        String sAccDateTemp = "";
        String TranSchannel = "";//还款来源

        double dFeeDeferredValue = 0.0d;
        double dFeeInteValue = 0.0d;
        double dPayAmount1 = 0.0d;

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        // bb is opened for both update and insert, and lbs for insert and delete. The only entry
        // this handler queues on bb is a new bill insert.
        bb.OpenUpdateBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        lbs.OpenInsertLoanBackStatus(sConn);
        lbs.OpenDeleteLoanBackStatus(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);
        bb.OpenInsertBackBill(sConn);

        // Looks up the type 21 bill by concatenated SQL, with the bill number escaped for quotes.
        // It supplies the loan number, accounting date and repayment channel that everything below
        // uses.
        String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   "+
                " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
        Statement st = sConn.createStatement();
        rs = st.executeQuery(sSql);
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            rs.getDouble("ActualOverdueCorp");
            sAccDateTemp = rs.getString("AccDate");
            TranSchannel = rs.getString("TranSchannel");
        }
        rs.close();
        st.close();

        //为贷款还款记录贷款基本信息及预期扣款信息赋值；
        lb.SetLoanBalance(sPutOutNo, sConn);

        // One past the highest term with a pay date before the bill's AccDate. nvl makes this term
        // 1 when no earlier term exists. If no row matches, the three fee amounts stay 0 and every
        // accrual below is 0.
        str = "select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm="+
              "(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
        ps = sConn.prepareStatement(str);
        ps.setString(1, sPutOutNo);
        ps.setString(2, sPutOutNo);
        ps.setString(3, sAccDateTemp);
        rs=ps.executeQuery();
        if(rs.next()){
            rs.getInt("putoutday");
            dFeeDeferredValue = rs.getDouble("feedeferredvalue");
            dFeeInteValue = rs.getDouble("feeinte");
            dPayAmount1 = rs.getDouble("payamount1");
        }
        rs.close();
        ps.close();

        double dConFeeRemain;
        double dFeeRemainCorp;
        String strPayDate;
          // For term 1, or when no earlier term is found, the accrual window starts at the loan's
          // putout date. Consult fee and fee principal then come from the loan's fee list instead
          // of the previous term's remaining columns.
          if(lb.getSTerm() == 1){
              lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", sConn));
              dConFeeRemain = AcctFeeInfo.getFeeAmtByType(lb, "01");
              dFeeRemainCorp = lb.getFeeTolValue();
              strPayDate = lb.getPutOutDate();
          }else{
              //获得本期前一期的还款日
              str = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm="+
                  "(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
              // The previous term is the highest term with a pay date before the bill's AccDate.
              // Its remaining consult fee and fee principal are used, and its pay date starts the
              // accrual window.
              ps = sConn.prepareStatement(str);
              ps.setString(1, sPutOutNo);
              ps.setString(2, sPutOutNo);
              ps.setString(3, sAccDateTemp);
              rs=ps.executeQuery();
              if(rs.next()){
                  dConFeeRemain = rs.getDouble("confeeremain");
                  dFeeRemainCorp = rs.getDouble("feeremaincorp");
                  strPayDate = rs.getString("paydate");
              }else{
                  lb.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(lb.getPutOutNo(), "Loan", sConn));
                  dConFeeRemain = AcctFeeInfo.getFeeAmtByType(lb, "01");
                  dFeeRemainCorp = lb.getFeeTolValue();
                  strPayDate = lb.getPutOutDate();
              }
              rs.close();
              ps.close();
          }

        // The bill is read again, this time requiring status 0 and type 21. A bill already
        // processed matches nothing and nothing is posted.
        ps=sConn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"+
                "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno "+
                "FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            // A new bill number is drawn for the type 06 bill, but the serial number is built from
            // the original type 21 bill number. So the ledger serial ties back to the request
            // bill.
            sBillNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            sPutOutNoTemp1 = sTransNo+sBillNo;

            hashMap =new HashMap<String, AttributeField>();

            hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo", sBillNoTemp);
            hashMap = SetInputPara(hashMap,"SerialNo", sPutOutNoTemp1);
            hashMap = SetInputPara(hashMap,"AccDate", rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap,"DeductType", "S");
            hashMap = SetInputPara(hashMap,"PutOutNo", rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap,"STerm", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"Term", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"BillType", "06");
            hashMap = SetInputPara(hashMap,"PayDate", rs.getString("PayDate"));
            hashMap = SetInputPara(hashMap,"SendDate", rs.getString("SendDate"));

            // Only the in-memory ahead count is increased. It reaches the table only through
            // UpdateLoanBalance or the balance batch, which this method never calls for lb.
            lb.setAheadNum(lb.getAheadNum() + 1);
            hashMap = SetInputPara(hashMap,"AheadNum",lb.getAheadNum());
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());

            hashMap = SetInputPara(hashMap,"PayInte", rs.getDouble("PayInte"));
            hashMap = SetInputPara(hashMap,"ActualInte", rs.getDouble("ActualInte"));
            hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hashMap = SetInputPara(hashMap,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            // The bill's poundage travels as Poundage and as LateFeeAmt, and is added into
            // PayFeeCorpInte below.
            hashMap = SetInputPara(hashMap,"Poundage",rs.getDouble("Poundage"));
            hashMap = SetInputPara(hashMap,"batchserialno", rs.getString("batchserialno"));
            hashMap = SetInputPara(hashMap,"TranSchannel", TranSchannel);
            // PeriodAmount1 repeats the fee part actually paid on the bill.
            hashMap = SetInputPara(hashMap,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));

            /***按30天平均计算当期已发生的费用***/
            int i_interDays = DateTools.getDays(strPayDate, rs.getString("AccDate"));
            // Example: feedeferredvalue 90 with 12 days since the previous pay date gives 90 / 30
            // * 12 = 36.00. PayMonyInte and PayPauntFeeAmt use feeinte and payamount1 with the
            // same 30-day base.
            double dMonyInte = dFeeDeferredValue/30.0*i_interDays;
            hashMap = SetInputPara(hashMap,"MonyInte",NumberTools.round(dMonyInte, 2));
            hashMap = SetInputPara(hashMap,"PayMonyInte",NumberTools.round(dFeeInteValue/30.0*i_interDays, 2));
            hashMap = SetInputPara(hashMap,"ConFeeInte",NumberTools.round(dConFeeRemain, 2));
            double dPayDeferFeeAmt = 0d;

            HashMap breals = LedgerGeneral.getBalance(lb.getPutOutNo(),sConn);
            if(breals.size()>0){
                  // Loans of top type 020 with this bank code keep the deferred fee in 240103002,
                  // all others in 240101002. When the balance map is empty, PayDeferFee is just
                  // minus the accrual.
                  if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
                        dPayDeferFeeAmt = (Double)breals.get("240103002");
                  }else{
                        dPayDeferFeeAmt = (Double)breals.get("240101002");
                  }
             }
             // What remains of the deferred fee after this term's accrual. Example: balance 500
             // and accrual 36 gives 464.00.
             hashMap = SetInputPara(hashMap,"PayDeferFee",NumberTools.round(dPayDeferFeeAmt - dMonyInte, 2));
             // PayFeeInte is the same 30-day accrual as PayMonyInte.
             hashMap = SetInputPara(hashMap,"PayFeeInte",NumberTools.round(dFeeInteValue/30.0*i_interDays, 2));
             // PayFeeCorp is the whole remaining fee principal, taken from the previous term or
             // the fee list, and is not pro-rated.
             hashMap = SetInputPara(hashMap,"PayFeeCorp",NumberTools.round(dFeeRemainCorp, 2));
             hashMap = SetInputPara(hashMap,"LateFeeAmt",rs.getDouble("Poundage"));
             // Example: poundage 5 and fee paid 80 give PayFeeCorpInte 85.
             hashMap = SetInputPara(hashMap,"PayFeeCorpInte",rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1"));
             hashMap = SetInputPara(hashMap,"PayPauntFeeAmt",NumberTools.round(dPayAmount1/30.0*i_interDays, 2));
            CalcAheadPay cb = new CalcAheadPay();
            // CalcAheadPay fills the new type 06 bill. It is inserted rather than updated, because
            // bb was also opened for insert.
            cb.CalcBackBill(hashMap, bb);
            //获取本次批量的批次流水号
            bb.setBatchSerialNo(getStringInputPara(hashMap,"batchserialno"));
            bb.InsertBackBill();

            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            // The general ledger is recalculated from the rows just flushed. Nothing commits here.
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);

        }

        bb.close();
        lbs.close();
        lb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /**
     * 提前还款处理
     */
    public void HandAheadPayAcc(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sPutOutNoTemp1 = "";
        double dOverDueAmtTemp = 0.0;
        String TranSchannel = ""; //还款来源

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        // Besides the usual objects, lbs is opened for the temporary schedule copy, because this
        // handler deletes the loan's schedule and rebuilds it.
        bb.OpenUpdateBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        lbs.OpenInsertLoanBackStatus(sConn);
        lbs.OpenDeleteLoanBackStatus(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);
        lbs.OpenDeleteLoanBackStatusTemp(sConn);
        lbs.OpenInsertLoanBackStatusTemp(sConn);

        String sPutOutNo = "";
        String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
               " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sBillNo)+"' ";
        Statement st = sConn.createStatement();
        rs = st.executeQuery(sSql);
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            // The type 21 bill's principal is the prepayment amount. It is checked against the
            // loan's outstanding balance below.
            dOverDueAmtTemp = rs.getDouble("ActualOverdueCorp");
            TranSchannel = rs.getString("TranSchannel");
        }
        rs.close();
        st.close();
        //为贷款还款记录贷款基本信息及预期扣款信息赋值；
        lb.SetLoanBalance(sPutOutNo, sConn);
        //提前还款本金大于正常余额时报错
        if(!"RL20150629000003".equals(lb.getLineID())
                && NumberTools.round(dOverDueAmtTemp,2) > NumberTools.round((lb.getNormalBalance() + lb.getOverDueBalance()),2)){
            // Both sides are rounded to 2 places before comparing, so only a difference of at
            // least one cent throws. Loans with the line ID named in the condition skip this
            // check. The check runs before any schedule row is touched.
            throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
        }

        // The two temp-table calls must come before DeleteLoanBackStatus. The schedule for this
        // loan is then rebuilt from CalcLoanBackStatus and InsertLoanBackStatus further down.
        lbs.DeleteLoanBackStatusTemp(sPutOutNo, sConn);
        lbs.InsertLoanBackStatusTemp(sPutOutNo, sConn);
        lbs.DeleteLoanBackStatus(sPutOutNo, sOperateNo, sConn);

        ps=sConn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"+
                "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            // This is the serial number of the postings. BillNo stays the type 21 bill number, so
            // the source bill is updated in place.
            sPutOutNoTemp1 = sTransNo+sBillNo;

            hashMap =new HashMap<String, AttributeField>();

            hashMap = SetInputPara(hashMap,"TransNo", sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo", sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo", sPutOutNoTemp1);
            hashMap = SetInputPara(hashMap,"AccDate", rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap,"DeductType", "S");
            hashMap = SetInputPara(hashMap,"PutOutNo", rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap,"STerm", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"Term", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"BillType", rs.getString("BillType"));
            hashMap = SetInputPara(hashMap,"PayDate", rs.getString("PayDate"));
            hashMap = SetInputPara(hashMap,"SendDate", rs.getString("SendDate"));

            // The ahead count is raised on lb before it goes into the map. Unlike the IRR
            // prepayment handler, lb is queued through UpdateLoanBalance below.
            lb.setAheadNum(lb.getAheadNum() + 1);
            hashMap = SetInputPara(hashMap,"AheadNum",lb.getAheadNum());
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());

            hashMap = SetInputPara(hashMap,"PayInte", rs.getDouble("PayInte"));
            hashMap = SetInputPara(hashMap,"ActualInte", rs.getDouble("ActualInte"));
            hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hashMap = SetInputPara(hashMap,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"Poundage",rs.getDouble("Poundage"));
            hashMap = SetInputPara(hashMap,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel", TranSchannel);

            double otherInte = 0d ;
            // Balances are fetched with the extra argument LAS, unlike the two-argument call used
            // for AvgFeeAmt below.
            HashMap balance  = LedgerGeneral.getBalance(sPutOutNo, "LAS",sConn);
            if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
                otherInte = NumberTools.toDouble((Double) balance.get("112205004"));
            }else{
                otherInte =NumberTools.toDouble( (Double)balance.get("112201001"));
            }

            // Fee interest is the fee part paid minus the balance already on the fee-interest
            // subject. Example: ActualPayAmount1 80 with 112201001 at 30 gives FeeInte 50. Top
            // type 020 loans of the named bank code read 112205004 instead.
            hashMap = SetInputPara(hashMap,"FeeInte",rs.getDouble("ActualPayAmount1") - otherInte);

            double avgInte = 0;
            // Only this bank code and business type 1010160 pass the whole 240101001 balance as
            // AvgFeeAmt. Everyone else passes 0. Unlike BatchPayAccLF, the balance is not divided
            // by remaining terms.
            if (lb.getBankCodeNo().equals("RL20150105000002")
                    && lb.getBusinessType().equals("1010160")) {
                avgInte = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(), sConn).get("240101001")).doubleValue());
            }
            hashMap = SetInputPara(hashMap, "AvgFeeAmt", avgInte);

            // AvgInte is 0 for every loan in this handler.
            hashMap = SetInputPara(hashMap, "AvgInte", 0d);


            CalcAheadPay cb = new CalcAheadPay();
            // The bill, the new schedule rows and the prepayment balance are all computed from the
            // same map before anything is queued.
            cb.CalcBackBill(hashMap, bb);
            cb.CalcLoanBackStatus(hashMap, lbs);
            cb.CalcPreLoanBalance(hashMap,lb);

            // Status rows, balance and bill are all queued before LedgerDeal, and the batches are
            // flushed in bill, status, balance, detail, general order.
            lbs.InsertLoanBackStatus();
            lb.UpdateLoanBalance();
            bb.UpdateBackBill();

            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            // Recalculates the general ledger after every batch has been sent. The caller commits.
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);
        }

        bb.close();
        lbs.close();
        lb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }


    /**
     * 补扣款/正常扣款处理
     * @param sTransNo "2006"补扣款，"2005"正常扣款
     * @param sBillNo
     * @param sOperateNo
     * @param sConn
     * @throws Exception
     */
    public void HandFreePayAmount(String sTransNo, String sBillNo,
                           String sOperateNo, Connection sConn) throws Exception {
        String str;
        String sBillNoTemp;
        String sPutOutNoTemp1;

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集
        HashMap<String, AttributeField> hashMap;

        // The new bill number is drawn before the source bill is read, so one number is consumed
        // even when no type 21 bill is found.
        sBillNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        // bb is opened for both update and insert. The only entry queued is an insert of the new
        // type 15 or 16 bill.
        bb.OpenUpdateBackBill(sConn);
        bb.OpenInsertBackBill(sConn);

        ld.OpenInsertLedgerDetail(sConn);
        // The general ledger object is opened with separate update and insert statements here,
        // instead of the combined one the other handlers use.
        lg.OpenUpdateLedgerGeneral(sConn);
        lg.OpenInsertLedgerGeneral(sConn);

        str = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"+
                "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "+
                " FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
        ps = sConn.prepareStatement(str);
        ps.setString(1, sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            // SerialNo for the postings is the transaction number followed by the new bill number.
            sPutOutNoTemp1 = sTransNo+sBillNoTemp;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap, "TransNo", sTransNo);
            hashMap = SetInputPara(hashMap, "BillNo", sBillNoTemp);
            hashMap = SetInputPara(hashMap, "SerialNo", sPutOutNoTemp1);
            hashMap = SetInputPara(hashMap, "AccDate", rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap, "DeductType", "S");
            hashMap = SetInputPara(hashMap, "PutOutNo", rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap, "STerm", rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap, "AheadNum", rs.getInt("AheadNum"));
            // 2006 writes a type 16 bill and 2005 a type 15 bill. Any other transaction number
            // sets neither BillType nor the free-payment amounts, and CalcBackBill gets a map
            // without them. The source bill is matched by type 21 only, whatever its status.
            if (sTransNo.equals("2006")) { //补扣款
                hashMap = SetInputPara(hashMap, "BillType", "16");
                hashMap = SetInputPara(hashMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
                hashMap = SetInputPara(hashMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
                hashMap = SetInputPara(hashMap, "FreePayCorp", rs.getDouble("FreePayCorp"));
                hashMap = SetInputPara(hashMap, "FreePayInte", rs.getDouble("FreePayInte"));
                hashMap = SetInputPara(hashMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
                hashMap = SetInputPara(hashMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));

            }
            if (sTransNo.equals("2005")) { //正常扣款
                hashMap = SetInputPara(hashMap, "BillType", "15");
                hashMap = SetInputPara(hashMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
                hashMap = SetInputPara(hashMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
                hashMap = SetInputPara(hashMap, "FreePayCorp", rs.getDouble("FreePayCorp"));
                hashMap = SetInputPara(hashMap, "FreePayInte", rs.getDouble("FreePayInte"));
                hashMap = SetInputPara(hashMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
                hashMap = SetInputPara(hashMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
            }

            hashMap = SetInputPara(hashMap, "TranSchannel", rs.getString("Transchannel"));
            hashMap = SetInputPara(hashMap, "PayDate", rs.getString("PayDate")); //还款日
            hashMap = SetInputPara(hashMap, "SendDate", rs.getString("SendDate"));

            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);
            hashMap = SetInputPara(hashMap, "Currency", lb.getCurrency());
            hashMap = SetInputPara(hashMap, "OrgID", lb.getOrgID());
            hashMap = SetInputPara(hashMap, "LoanTerm", lb.getLoanTerm());
            hashMap = SetInputPara(hashMap, "BusinessType", lb.getBusinessType());
            hashMap = SetInputPara(hashMap, "GracePeriod", lb.getGracePeriod());

            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());

            CalcAheadPay cb = new CalcAheadPay();
            // CalcAheadPay computes the new bill from the free-payment amounts in the map.
            cb.CalcBackBill(hashMap, bb);
            bb.InsertBackBill();
            LedgerDeal(ld,lg,hashMap,register("BackBill",bb).register("LoanBalance",lb));

            // Only the bill and ledger batches are sent. lb is loaded and registered, but no
            // update is queued on it here.
            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);
        }

        bb.close();
        lb.close();
        ld.close();
        lg.close();

        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }


    /*
     * 针对IRR的服务费扣款
     */
    public void IRRHandPayConFee(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sBillNoTemp = "";
        String sPutOutNoTemp1 = "";

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;
        // bb is opened for insert only. This handler writes a new bill and does not update the
        // source bill.
        bb.OpenInsertBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);

        String sPutOutNo = "", sBillType = "", sPayDate = "", sAccDate = "", sSendDate = "", TranSchannel = "";

        // Only a pending bill with status 0 is read. Its type, dates, consult fee amounts and
        // channel carry over to the new bill.
        ps=sConn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            sBillType = rs.getString("BillType");
            sPayDate = rs.getString("PayDate");
            sAccDate = rs.getString("AccDate");
            sSendDate = rs.getString("SendDate");
            TranSchannel = rs.getString("transchannel");

            // The new bill keeps the source bill's type but gets a fresh number. SerialNo is the
            // transaction number followed by it.
            sBillNoTemp = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            sPutOutNoTemp1 = sTransNo+sBillNoTemp;

            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"SerialNo",sPutOutNoTemp1);
            hashMap = SetInputPara(hashMap,"AccDate",sAccDate);
            // DeductType is B here, while HandPayConFee passes S for its fee bill.
            hashMap = SetInputPara(hashMap,"DeductType","B");
            hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
            hashMap = SetInputPara(hashMap,"BillType",sBillType);
            hashMap = SetInputPara(hashMap,"PayDate",sPayDate);
            hashMap = SetInputPara(hashMap,"SendDate",sSendDate);


            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);
            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            // Of the handlers here, only the four consult-fee handlers pass the loan's DisDate.
            hashMap = SetInputPara(hashMap,"DisDate",lb.getDisDate());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());

            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

            hashMap = SetInputPara(hashMap,"ConsultFee",rs.getDouble("ConsultFee"));
            hashMap = SetInputPara(hashMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel", TranSchannel);

            CalcLoanPay bbh = new CalcLoanPay();
            // CalcLoanPay computes the fee bill from ConsultFee and ActualConsultFee in the map.
            bbh.CalcBackBill(hashMap, bb);

            bb.InsertBackBill();

            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill", bb));

            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral handLed = new UpdateLedgerGeneral();
            handLed.HandLedgerGeneral(getStringInputPara(hashMap,"PutOutNo"), sConn);

        }

        bb.close();
        ld.close();
        lg.close();

        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /**
     * 针对IRR贷款服务费的扣款
     */
    public void HandPayConFee(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sBillNoTemp = "";

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        // bb is opened for update. The source fee bill is updated in place under its own number.
        bb.OpenUpdateBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);

        String sPutOutNo, sBillType, sPayDate, sAccDate, sSendDate, TranSchannel;

        ps=sConn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            sBillType = rs.getString("BillType");
            sPayDate = rs.getString("PayDate");
            sAccDate = rs.getString("AccDate");
            sSendDate = rs.getString("SendDate");
            TranSchannel = rs.getString("transchannel");

            // Throws before anything is written when the bill's interest subject no longer holds
            // at least the consult fee paid, which is the usual sign of the bill being processed
            // twice.
            if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), sConn)){
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }

            // This method updates the existing bill in place, so BillNo keeps the original number.
            // Only the serial number is prefixed with the transaction number.
            sBillNoTemp = sTransNo + sBillNo;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"AccDate",sAccDate);
            hashMap = SetInputPara(hashMap,"DeductType","S");
            hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
            hashMap = SetInputPara(hashMap,"BillType",sBillType);
            hashMap = SetInputPara(hashMap,"PayDate",sPayDate);
            hashMap = SetInputPara(hashMap,"SendDate",sSendDate);

            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);
            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

            hashMap = SetInputPara(hashMap,"DisDate",lb.getDisDate());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());

            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

            hashMap = SetInputPara(hashMap,"ConsultFee", rs.getDouble("ConsultFee"));
            hashMap = SetInputPara(hashMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel",TranSchannel);

            CalcLoanPay bbh = new CalcLoanPay();
            // CalcLoanPay computes the bill update, which is queued before LedgerDeal so the
            // registered bill holds it.
            bbh.CalcBackBill(hashMap, bb);
            bb.UpdateBackBill();

            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill", bb));

            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral handLed = new UpdateLedgerGeneral();
            handLed.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);
        }

        bb.close();
        ld.close();
        lg.close();

        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /*
     * 针对IRR的服务费提前扣款
     */
    public void IRRHandPrePayConFee(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sBillNoTemp = "";

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        // Opened for update and insert, but only an insert of the type 00 bill is queued.
        bb.OpenUpdateBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);
        bb.OpenInsertBackBill(sConn);

        String sPutOutNo, sPayDate, sAccDate, sSendDate, TranSchannel;

        // Unlike the other fee handlers, this one reads a bill already in status 1. It then
        // inserts a new type 00 bill whose number and serial number are both the transaction
        // number followed by the original bill number. Running it twice for the same bill
        // therefore tries to insert the same bill number again.
        ps=sConn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            sPayDate = rs.getString("PayDate");
            sAccDate = rs.getString("AccDate");
            sSendDate = rs.getString("SendDate");
            TranSchannel = rs.getString("transchannel");

            // Bill number and serial number are the same string here.
            sBillNoTemp = sTransNo + sBillNo;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"SerialNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"AccDate",sAccDate);
            hashMap = SetInputPara(hashMap,"DeductType","S");
            hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
            hashMap = SetInputPara(hashMap,"BillType","00");
            hashMap = SetInputPara(hashMap,"PayDate",sPayDate);
            hashMap = SetInputPara(hashMap,"SendDate",sSendDate);

            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);

            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

            hashMap = SetInputPara(hashMap,"DisDate",lb.getDisDate());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());

            hashMap = SetInputPara(hashMap,"ConsultFee",rs.getDouble("ConsultFee"));
            hashMap = SetInputPara(hashMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            // The settled bill's scheduled and paid fee part are passed along with its consult fee
            // amounts.
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel",TranSchannel);

            CalcLoanPay bbh = new CalcLoanPay();
            // CalcLoanPay builds the type 00 bill from these amounts, and it is inserted as a new
            // row.
            bbh.CalcBackBill(hashMap, bb);
            bb.InsertBackBill();

            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill", bb));


            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral handLed = new UpdateLedgerGeneral();
            handLed.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);

        }

        bb.close();
        ld.close();
        lg.close();

        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /*针对IRR提前还款的服务费处理*/
    public void HandPrePayConFee(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sBillNoTemp = "";

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集


        HashMap<String, AttributeField> hashMap;

        // bb is opened for update only. The source bill keeps its number and is updated in place.
        bb.OpenUpdateBackBill(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);

        String sPutOutNo, sBillType, sPayDate, sAccDate, sSendDate, TranSchannel;

        ps=sConn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            sPutOutNo = rs.getString("PutOutNo");
            sBillType = rs.getString("BillType");
            sPayDate = rs.getString("PayDate");
            sAccDate = rs.getString("AccDate");
            sSendDate = rs.getString("SendDate");
            TranSchannel = rs.getString("transchannel");

            // lb is loaded first because its top type and bank code select the subjects for the
            // two balance checks. It is loaded again after the checks pass.
            lb.SetLoanBalance(rs.getString("PutOutNo"), sConn);
            // Two guards, both before any write. The consult fee must be covered by the fee
            // subject and the fee part by the fee-principal subject. Top type 020 loans of the
            // named bank code use subjects 112205006 and 112205005, all others 112201006 and
            // 112201005.
            if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
                    if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), sConn)){
                        throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                    }//服务费

                    if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), sConn)){
                        throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                    }
            }else{
                if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), sConn)){
                        throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                    } //服务费

                    if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), sConn)){
                        throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
                    }
            }

            // This is the serial number of the postings: the transaction number followed by the
            // source bill number.
            sBillNoTemp = sTransNo + sBillNo;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"AccDate",sAccDate);
            hashMap = SetInputPara(hashMap,"DeductType","S");
            hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
            hashMap = SetInputPara(hashMap,"BillType",sBillType);
            hashMap = SetInputPara(hashMap,"PayDate",sPayDate);
            hashMap = SetInputPara(hashMap,"SendDate",sSendDate);

            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);

            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

            hashMap = SetInputPara(hashMap,"DisDate",lb.getDisDate());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());

            hashMap = SetInputPara(hashMap,"ConsultFee",rs.getDouble("ConsultFee"));
            hashMap = SetInputPara(hashMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"TranSchannel",TranSchannel);

            CalcLoanPay bbh = new CalcLoanPay();
            // CalcLoanPay computes the bill update from the consult fee and fee part, and the
            // update is queued before LedgerDeal.
            bbh.CalcBackBill(hashMap, bb);
            bb.UpdateBackBill();

            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill", bb));

            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);
        }

        bb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /**
     * Next value of sequence SEQ_CLEAN on the given connection.
     */
    private String getAccountNo(Connection conn) throws Exception {
        return StringTools.getSequence(conn, "SEQ_CLEAN");
    }


    /**
     * Same flow as HandPayAcc, but with no LedgerDeal call. Only bill, schedule status and loan
     * balance are updated before the general ledger is recalculated from existing detail rows.
     */
    public void HandPayAccDC(String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {

        // No ledger objects are created here. This handler writes the bill, schedule status and
        // balance only.
        LoanBalance lb = new LoanBalance();

        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        bb.OpenUpdateBackBill(sConn);
        lbs.OpenUpdateSql(sConn);
        lbs.OpenInsertLoanBackStatus(sConn);
        lb.OpenUpdateLoanBalance(sConn);

        String sSerialNo = "";

        // Reads pending bills only. The dc columns are not read here, unlike HandPayAcc.
        ps=sConn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
                "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney "+
                "FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
        ps.setString(1,sBillNo);
        rs = ps.executeQuery();

        if(rs.next()){
            // Same duplicate guard as HandPayAcc, run before any batch is queued.
            if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
                     rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
                  rs.getDouble("ActualOutInteFine"),sConn)){
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            sSerialNo = sTransNo + sBillNo;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo",sSerialNo);
            hashMap = SetInputPara(hashMap,"AccDate",rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap,"DeductType","S");
            hashMap = SetInputPara(hashMap,"PutOutNo",rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap,"STerm",rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"AheadNum",rs.getInt("AheadNum"));
            hashMap = SetInputPara(hashMap,"BillType",rs.getString("BillType"));
            hashMap = SetInputPara(hashMap,"PayDate",rs.getString("PayDate"));
            hashMap = SetInputPara(hashMap,"SendDate",rs.getString("SendDate"));

            //为贷款还款记录贷款基本信息及预期扣款信息赋值；
            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
            hashMap = SetInputPara(hashMap,"PayInte",rs.getDouble("PayInte"));
            hashMap = SetInputPara(hashMap,"ActualInte",rs.getDouble("ActualInte"));
            hashMap = SetInputPara(hashMap,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hashMap = SetInputPara(hashMap,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hashMap = SetInputPara(hashMap,"PayOutInte",rs.getDouble("PayOutInte"));
            hashMap = SetInputPara(hashMap,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hashMap = SetInputPara(hashMap,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hashMap = SetInputPara(hashMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hashMap = SetInputPara(hashMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hashMap = SetInputPara(hashMap,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hashMap = SetInputPara(hashMap,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"PayMoney",rs.getDouble("PayMoney"));
            hashMap = SetInputPara(hashMap,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
            hashMap = SetInputPara(hashMap,"CustomerType",lb.getCustomerType());

            CalcLoanPay pay = new CalcLoanPay();
            // The bill, schedule status and balance are all computed from the map before any of
            // them is queued.
            pay.CalcBackBill(hashMap, bb);
            pay.CalcLoanBackStatus(hashMap, lbs);
            pay.CalcLoanBalance(hashMap, lb);
            lbs.UpdateSql();

            bb.UpdateBackBill();
            lb.UpdateLoanBalance();

            // The three batches are sent in bill, status, balance order before the general ledger
            // recalculation reads the tables.
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);
        }

        bb.close();
        lbs.close();
        lb.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;
    }

    /**
     * 批量扣款记账
     */
    public void BatchPayAcc( String sTransNo, String sAccountingDate,
             Connection sConn) throws Exception {
        // Uses deduction channel 10.
        BatchPayAcc(sTransNo, sAccountingDate, "10", sConn);
    }

   /**
    * 批量扣款记账
    * @param sTransNo 交易号
    * @param sAccountingDate 记账日期
    * @param sReturnMode 扣款渠道
    * @throws Exception
    */
   public void BatchPayAcc( String sTransNo, String sAccountingDate, String sReturnMode,
                             Connection sConn) throws Exception {

       // sDate is the bill-number prefix built from the accounting date. getMaxNo gives the
       // highest 8-digit counter already used under that prefix, and each new bill adds one.
       String sDate = DateTools.getStringDate(sAccountingDate);
       // 取得BillNo的最大流水号
       int iMax = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, sConn);
       String sPutOutNo = "", lastPutOutNo = "", sSerialNo = "", sBillNo = "";
       String DeductAccNo;
       // Holds the bill numbers of the current chunk. They are handed to batchUpdateInteFine at
       // each flush and cleared after it.
       ArrayList billNoList = new ArrayList();
       int n = 0;

       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();
       // bu is a second BackBill opened for update. It is used only for the fine update on the
       // chunk's bill numbers.
       BackBill bu = new BackBill();
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();
       // dd deletes each processed deduction row by loan, term, ahead number and account flag.
       DeductData dd = new DeductData();

       HashMap<String, AttributeField> hashMap = null;
       bb.OpenInsertBackBill(sConn);
       bu.OpenUpdateBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       dd.OpenDeleteDeductData(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       lg.OpenUpAndInLedgerGeneral(sConn);

       String sSql = "Select *  From Loan_Balance Where PutOutNo = ? ";
       // Only deduction rows with a positive actual total are read, and only for loans in status 0
       // or 1 with no transfer contract. Ordering by loan and term keeps each loan's rows
       // together, which the loan cache below depends on.
       String str = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  "
               + "and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  "
               + "dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and "
               + "(lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
       // ps loads one loan_balance row by loan number and is rebound each time the loan changes.
       PreparedStatement ps=sConn.prepareStatement(sSql);
       PreparedStatement ps1=sConn.prepareStatement(str);
       ResultSet rs=ps1.executeQuery();
       // Everything from the first row to the final commit runs inside this try, so any exception
       // rolls back the chunk not yet committed.
       try{
           while(rs.next()){
               sPutOutNo = rs.getString("PutOutNo");
               // The loan is reloaded only when the loan number changes. For consecutive terms of
               // one loan, the changes CalcLoanBalance made for the earlier term are carried into
               // the next one rather than re-read from the table. Without the ORDER BY, a loan
               // could be reloaded from the table in the middle of its terms.
               if(lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)){
                   ps.setString(1,sPutOutNo);
                   ResultSet rs1 = ps.executeQuery();
                   if(rs1.next()){
                       lb.SetLoanBalance(rs1);
                   }
                   rs1.close();
                   lastPutOutNo = sPutOutNo;
               }
               // A fresh map is built for each deduction row, so nothing from the previous row's
               // map carries over.
               hashMap = new HashMap<String, AttributeField>();
               double dPayOverdueCorp = rs.getDouble("PayOverdueCorp");
               double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
               double dPayInte = rs.getDouble("PayInte");
               double ActualInte = rs.getDouble("ActualInte");
               double dPayInnerInte = rs.getDouble("PayInnerInte");
               double ActualInnerInte = rs.getDouble("ActualInnerInte");
               double dPayOutInte = rs.getDouble("PayOutInte");
               double ActualOutInte = rs.getDouble("ActualOutInte");
               double dPayInnerInteFine = rs.getDouble("PayInnerInteFine");
               double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
               double dPayOutInteFine = rs.getDouble("PayOutInteFine");
               double ActualOutInteFine = rs.getDouble("ActualOutInteFine");
               double dPayAmount1 = rs.getDouble("PayAmount1");
               double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");
               // ActualAmount1 is the total actually deducted. It is split across the components
               // below, and only when it is positive.
               double dActualAmount1 = rs.getDouble("ActualAmount1");
               rs.getDouble("ActualAmount2");
               rs.getDouble("ActualAmount3");

               DeductAccNo = rs.getString("DeductAccNo");//扣款账户
               rs.getString("DeductAccNo1");
               rs.getString("DeductAccNo2");

               hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
               hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
               hashMap = SetInputPara(hashMap,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
               hashMap = SetInputPara(hashMap,"PayInte",dPayInte);
               hashMap = SetInputPara(hashMap,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);
               hashMap = SetInputPara(hashMap,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
               hashMap = SetInputPara(hashMap,"PayInnerInte",dPayInnerInte,false);
               hashMap = SetInputPara(hashMap,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
               hashMap = SetInputPara(hashMap,"PayOverdueCorp",dPayOverdueCorp,false);
               hashMap = SetInputPara(hashMap,"PayOutInte",dPayOutInte,false);
               hashMap = SetInputPara(hashMap,"PayInnerInteFine",dPayInnerInteFine,false);
               hashMap = SetInputPara(hashMap,"PayOutInteFine",dPayOutInteFine,false);
               hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID(),false);
               hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod(),false);
               hashMap = SetInputPara(hashMap,"TransNo",sTransNo,false);
               // Each deduction becomes a type 22 bill with deduct type B and the return channel
               // passed in.
               hashMap = SetInputPara(hashMap,"BillType","22",false);
               hashMap = SetInputPara(hashMap,"AccountFlag",rs.getString("AccountFlag"),false);
               hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate,false);
               hashMap = SetInputPara(hashMap,"DeductType","B",false);
               hashMap = SetInputPara(hashMap,"ReturnChannel",sReturnMode,false);
               hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo,false);
               hashMap = SetInputPara(hashMap,"STerm",rs.getInt("STerm"),false);
               hashMap = SetInputPara(hashMap,"AheadNum",rs.getInt("AheadNum"),false);
               hashMap = SetInputPara(hashMap,"PayDate",rs.getString("PayDate"),false);
               hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency(),false);
               // The two extra deduction accounts are passed as empty strings, not read from the
               // row.
               hashMap = SetInputPara(hashMap,"DeductAccNo1","",false);
               hashMap = SetInputPara(hashMap,"DeductAccNo2","",false);
               hashMap = SetInputPara(hashMap,"PayAmount1",dPayAmount1,false);

               // A bill is written only when ActualAmount1 is positive. The deduction row is still
               // deleted for every row read, even when no bill was written.
               if(dActualAmount1>0){
                   iMax++;
                   // Example: iMax 41 becomes 42, the bill number is sDate followed by 00000042,
                   // and the serial number is the transaction number followed by that.
                   sBillNo = sDate + NumberTools.lPad(iMax, 8, '0');
                   sSerialNo = sTransNo + sBillNo;
                   // 按费用、罚息、利息、本金的顺序分配实扣金额
                   double leftAmt;
                   // ActualAmount1 is split in the order shown, each part capped by the row's own
                   // actual column. Example: 150 with fee 20, out fine 5, inner fine 5, no out or
                   // inner interest, interest 30 and overdue principal 200 gives 20, 5, 5, 0, 0,
                   // 30 and 90. Anything left above ActualOverdueCorp is not put in any field.
                   if(dActualAmount1 > dActualPayAmount1){
                       leftAmt = dActualAmount1 - dActualPayAmount1;
                       hashMap = SetInputPara(hashMap,"ActualPayAmount1",dActualPayAmount1);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualPayAmount1",dActualAmount1);
                       leftAmt = 0.0;
                   }
                   if(leftAmt > ActualOutInteFine){
                       leftAmt = leftAmt - ActualOutInteFine;
                       hashMap = SetInputPara(hashMap,"ActualOutInteFine",ActualOutInteFine);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualOutInteFine",leftAmt);
                       leftAmt = 0.0;
                   }
                   if(leftAmt > ActualInnerInteFine){
                       leftAmt = leftAmt - ActualInnerInteFine;
                       hashMap = SetInputPara(hashMap,"ActualInnerInteFine",ActualInnerInteFine);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualInnerInteFine",leftAmt);
                       leftAmt = 0.0;
                   }
                   if(leftAmt > ActualOutInte){
                       leftAmt = leftAmt - ActualOutInte;
                       hashMap = SetInputPara(hashMap,"ActualOutInte",ActualOutInte);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualOutInte",leftAmt);
                       leftAmt = 0.0;
                   }
                   if(leftAmt > ActualInnerInte){
                       leftAmt = leftAmt - ActualInnerInte;
                       hashMap = SetInputPara(hashMap,"ActualInnerInte",ActualInnerInte);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualInnerInte",leftAmt);
                       leftAmt = 0.0;
                   }
                   if(leftAmt > ActualInte){
                       leftAmt = leftAmt - ActualInte;
                       hashMap = SetInputPara(hashMap,"ActualInte",ActualInte);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualInte",leftAmt);
                       leftAmt = 0.0;
                   }
                   // The last step does not reduce leftAmt, because nothing after principal reads
                   // it.
                   if(leftAmt > ActualOverdueCorp){
                       hashMap = SetInputPara(hashMap,"ActualOverdueCorp",ActualOverdueCorp);
                   }else{
                       hashMap = SetInputPara(hashMap,"ActualOverdueCorp",leftAmt);
                   }
                   hashMap = SetInputPara(hashMap,"BillNo",sBillNo,false);
                   hashMap = SetInputPara(hashMap,"SerialNo",sSerialNo,false);
                   hashMap = SetInputPara(hashMap,"DeductAccNo",DeductAccNo,false);
                   // The loan's outstanding principal as normal plus overdue balance, taken from
                   // the cached lb. Within one loan this already reflects the earlier terms
                   // handled in this run.
                   hashMap = SetInputPara(hashMap,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
                   hashMap = SetInputPara(hashMap,"OverDueInte",rs.getDouble("OverDueInte"),false);

                   CalcLoanPay bbh = new CalcLoanPay();
                   // Here all three Calc calls and LedgerDeal run before the insert and updates
                   // are queued. CalcLoanBalance changes the cached lb, and later terms of the
                   // same loan start from those changes.
                   bbh.CalcBackBill(hashMap, bb);
                   bbh.CalcLoanBackStatus(hashMap, lbs);
                   bbh.CalcLoanBalance(hashMap, lb);
                   LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));
                   bb.InsertBackBill();
                   lbs.UpdateSql();
                   lb.UpdateLoanBalance();
                   // The bill number joins the chunk list, and n counts bills toward the 500
                   // flush.
                   billNoList.add(sBillNo);
                   n++;
               }
               // STerm and AheadNum are read back from the map because the row was added to it
               // with the same values. AccountFlag is part of the key, so rows for other flags of
               // the same term stay.
               dd.DeleteDeductData(sPutOutNo,getIntInputPara(hashMap,"STerm"),getIntInputPara(hashMap,"AheadNum"),rs.getString("AccountFlag"));
               if(n >= 500){
                   n = 0;
                   bb.executeBatch();
                   lbs.executeBatch();
                   lb.executeBatch();
                   dd.executeBatch();
                   ld.executeBatch();
                   lg.executeBatch();
                   bu.batchUpdateInteFine(billNoList, sConn);
                   // Every 500 bills all batches are flushed and committed. A later failure then
                   // rolls back only the work since the last commit, and deduction rows already
                   // committed stay deleted. The counter counts bills only, so the deletion batch
                   // can exceed 500 between flushes.
                   sConn.commit();
                   billNoList.clear();
               }
           }
           // Flushes and commits the last partial chunk. The fine update runs even when billNoList
           // is empty.
           bb.executeBatch();
           lbs.executeBatch();
           lb.executeBatch();
           dd.executeBatch();
           ld.executeBatch();
           lg.executeBatch();
           bu.batchUpdateInteFine(billNoList, sConn);
           billNoList.clear();
           sConn.commit();

           bb.close();
           bu.close();
           lbs.close();
           lb.close();
           dd.close();
           ld.close();
           lg.close();
           rs.close();
           ps.close();
           ps1.close();
       }catch(Exception e){
           // Any failure rolls back to the last chunk commit and rethrows. Chunks already
           // committed stay in place.
           sConn.rollback();
           throw e;
       }
   }

   /**
    * 批量扣款记账（Transmodle为2的借据）
    * @param sTransNo 交易号
    * @param sAccountingDate 还款日
    * @throws Exception
    */
   public void BatchPayAccLF( String sTransNo, String sAccountingDate,
                             Connection sConn) throws Exception {

       // Same bill-number prefix and counter scheme as BatchPayAcc.
       String sDate = DateTools.getStringDate(sAccountingDate);

       // 取得BillNo的最大流水号
       int iMax = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, sConn);

       String sPutOutNo = "", lastPutOutNo = "";
       ArrayList billNoList = new ArrayList();
       int n = 0;

       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();
       BackBill bu = new BackBill();
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();

       HashMap<String, AttributeField> hashMap;
       bb.OpenInsertBackBill(sConn);
       bu.OpenUpdateBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       lg.OpenUpAndInLedgerGeneral(sConn);

       // Only mode 2 loans are reloaded, which matches the filter of the main query.
       String sSql = "Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ";
       PreparedStatement ps=sConn.prepareStatement(sSql);

       // Schedule rows due exactly on the accounting date, for mode 2 loans in status 0, 1 or 10
       // with no common flag. There is no ORDER BY, so rows of one loan need not be consecutive
       // and the loan may be reloaded several times.
       String str = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') "+
               "and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
       PreparedStatement ps1=sConn.prepareStatement(str);
       ps1.setString(1,sAccountingDate);
       ResultSet rs1=ps1.executeQuery();
       try{
           while(rs1.next()){
               sPutOutNo = rs1.getString("PutOutNo");
               if(lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)){
                   ps.setString(1,sPutOutNo);
                   ResultSet rs = ps.executeQuery();

                   if(rs.next()){
                       lb.SetLoanBalance(rs);
                   }

                   rs.close();
                   lastPutOutNo = sPutOutNo;
               }
               // The dAmt names pair up as scheduled and actual. 2 and 11 are overdue principal, 3
               // and 12 interest, 4 and 13 inner interest, 5 and 14 out interest. 6 and 15 are the
               // inner fine, 7 and 16 the out fine, and 8 and 9 the fee part.
               double dAmt2 = rs1.getDouble("PayOverdueCorp");
               double dAmt11 = rs1.getDouble("ActualOverdueCorp");
               double dAmt3 = rs1.getDouble("PayInte");
               double dAmt12 = rs1.getDouble("ActualInte");
               double dAmt4 = rs1.getDouble("PayInnerInte");
               double dAmt13 = rs1.getDouble("ActualInnerInte");
               double dAmt5 = rs1.getDouble("PayOutInte");
               double dAmt14 = rs1.getDouble("ActualOutInte");
               double dAmt6 = rs1.getDouble("PayInnerInteFine");
               double dAmt15= rs1.getDouble("ActualInnerInteFine");
               double dAmt7 = rs1.getDouble("PayOutInteFine");
               double dAmt16 = rs1.getDouble("ActualOutInteFine");
               double dAmt8 = rs1.getDouble("PayAmount1");
               double dAmt9 = rs1.getDouble("ActualPayAmount1");

               hashMap = new HashMap<String, AttributeField>();
               hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
                hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());

                hashMap = SetInputPara(hashMap,"PayInte",dAmt3);
                hashMap = SetInputPara(hashMap,"PayInnerInte",dAmt4);
                hashMap = SetInputPara(hashMap,"PayOutInte",dAmt5);
                hashMap = SetInputPara(hashMap,"PayOverdueCorp",dAmt2);
                hashMap = SetInputPara(hashMap,"PayInnerInteFine",dAmt6);
                hashMap = SetInputPara(hashMap,"PayOutInteFine",dAmt7);
                hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
                hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
                hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
                // Bill type 11 with deduct type B and the given accounting date. The send date is
                // the current timestamp.
                hashMap = SetInputPara(hashMap,"BillType","11" );
                hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate);
                hashMap = SetInputPara(hashMap,"DeductType","B");
                hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
                hashMap = SetInputPara(hashMap,"STerm",rs1.getInt("STerm") );
                hashMap = SetInputPara(hashMap,"AheadNum",rs1.getInt("AheadNum") );
                hashMap = SetInputPara(hashMap,"PayDate",rs1.getString("PayDate") );
                hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency() );
                hashMap = SetInputPara(hashMap,"PayAmount1",dAmt8);
                hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
                hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType() );
                hashMap = SetInputPara(hashMap,"SendDate", StringFunction.getTodayNow());

                //按剩余期数平均分摊的费用
                double avgInte = 0;
                if("RL20150105000002".equals(lb.getBankCodeNo())
                    &&"1010160".equals(lb.getBusinessType())){
                    // Remaining balance of 240101001 spread over the terms still to come. Example:
                    // 1200 with CTerm 12 at STerm 9 gives 1200 / 3 = 400. On the last term the
                    // difference is 0 and AvgFeeAmt stays 0.
                    double balance = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(), sConn).get("240101001")).doubleValue());
                    int term = lb.getCTerm() - rs1.getInt("STerm");
                    if(lb.getBusinessType().equals("1010160")  && term != 0){
                        avgInte = balance / term;
                    }
                }
                hashMap = SetInputPara(hashMap,"AvgFeeAmt",avgInte);
                // Only rows with a positive PayAmount1 get a bill. Rows without one still count
                // toward nothing and are not deleted anywhere.
                if(dAmt8 > 0){
                    iMax++;
                    String billNo = sDate + NumberTools.lPad(iMax, 8, '0');
                    String serialNo = sTransNo + billNo;
                    double leftActualAmt;
                    // Here the pool is PayAmount1 itself. The fee takes ActualPayAmount1 and the
                    // rest runs through fines, interest and principal, capped by each actual
                    // column. Example: PayAmount1 100, ActualPayAmount1 40, out fine 10, interest
                    // 30, principal 500 gives 40, 10, 0, 0, 0, 30 and 20. When PayAmount1 is not
                    // above ActualPayAmount1, the fee gets all of PayAmount1 and everything else
                    // gets 0.
                    if(dAmt8 > dAmt9){
                        leftActualAmt = dAmt8 - dAmt9;
                        hashMap = SetInputPara(hashMap,"ActualPayAmount1",dAmt9);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualPayAmount1",dAmt8);
                        leftActualAmt = 0d;
                    }

                    if(leftActualAmt > dAmt16){
                        leftActualAmt = leftActualAmt - dAmt16;
                        hashMap = SetInputPara(hashMap,"ActualOutInteFine",dAmt16);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualOutInteFine",leftActualAmt);
                        leftActualAmt = 0d;
                    }

                    if(leftActualAmt > dAmt15){
                        leftActualAmt = leftActualAmt - dAmt15;
                        hashMap = SetInputPara(hashMap,"ActualInnerInteFine",dAmt15);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualInnerInteFine",leftActualAmt);
                        leftActualAmt = 0d;
                    }

                    if(leftActualAmt > dAmt14){
                        leftActualAmt = leftActualAmt - dAmt14;
                        hashMap = SetInputPara(hashMap,"ActualOutInte",dAmt14);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualOutInte",leftActualAmt);
                        leftActualAmt = 0d;
                    }

                    if(leftActualAmt > dAmt13){
                        leftActualAmt = leftActualAmt - dAmt13;
                        hashMap = SetInputPara(hashMap,"ActualInnerInte",dAmt13);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualInnerInte",leftActualAmt);
                        leftActualAmt = 0d;
                    }

                    // 利息
                    if(leftActualAmt > dAmt12){
                        leftActualAmt = leftActualAmt - dAmt12;
                        hashMap = SetInputPara(hashMap,"ActualInte",dAmt12);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualInte",leftActualAmt);
                        leftActualAmt = 0d;
                    }

                    // 本金
                    if(leftActualAmt > dAmt11){
                        hashMap = SetInputPara(hashMap,"ActualOverdueCorp",dAmt11);
                    } else {
                        hashMap = SetInputPara(hashMap,"ActualOverdueCorp",leftActualAmt);
                    }

                    hashMap = SetInputPara(hashMap,"BillNo", billNo);
                    hashMap = SetInputPara(hashMap,"SerialNo", serialNo);

                    CalcLoanPay bbh = new CalcLoanPay();
                    bbh.CalcBackBill(hashMap, bb);
                    // CalcLoanBalance updates the cached lb, so a later row of the same loan that
                    // follows directly starts from the changed values.
                    bbh.CalcLoanBalance(hashMap, lb);
                    LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));
                    bb.InsertBackBill();
                    lbs.UpdateSql();
                    lb.UpdateLoanBalance();
                    billNoList.add(billNo);
                    n++;
                }
               // The 500 check runs on every row, but n only grows when a bill is written.
               if(n >= 500){
                   n = 0;
                   bb.executeBatch();
                   lbs.executeBatch();
                   lb.executeBatch();
                   ld.executeBatch();
                   lg.executeBatch();
                   bu.batchUpdateInteFine(billNoList, sConn);
                   sConn.commit();
                   billNoList.clear();
               }
           }
           bb.executeBatch();
           lbs.executeBatch();
           lb.executeBatch();
           ld.executeBatch();
           lg.executeBatch();
           bu.batchUpdateInteFine(billNoList, sConn);
           billNoList.clear();
           sConn.commit();
           bb.close();
           bu.close();
           lbs.close();
           lb.close();
           ld.close();
           lg.close();
           rs1.close();
           ps.close();
           ps1.close();
       }catch(Exception e){
           // Rolls back to the last chunk commit and rethrows, as in BatchPayAcc.
           sConn.rollback();
           throw e;
       }
   }

   /**
    * 批量扣款记账 省中心转账
    * @param sTransNo 交易号
    * @param sPutOutNo 借据号
    * @param inMap 期次、记账日期、还款来源
    * @throws Exception
    */
   public void BatchPayAccSZ( String sTransNo, String sPutOutNo, HashMap<String,String> inMap,
                             String sReturnChannel, Connection sConn) throws Exception {
       // inMap supplies the term under key Sterm, the accounting date under ACCDATE and the
       // repayment channel under TranSchannel.
       String sLoanBTerm = DataConvert.toString(inMap.get("Sterm"));
       String sAccountingDate = DataConvert.toString(inMap.get("ACCDATE"));
       String TranSchannel = DataConvert.toString(inMap.get("TranSchannel"));
       String sDate = DateTools.getStringDate(sAccountingDate);
       // 取得BillNo的最大流水号
       int iMax = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, sConn);
       int n = 0;

       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();
       HashMap<String, AttributeField> hashMap;
       bb.OpenInsertBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       lg.OpenUpAndInLedgerGeneral(sConn);

       // The loan row lookup is limited to mode 3 and 4 loans, matching the filter on the schedule
       // query.
       String sSql = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
       PreparedStatement ps=sConn.prepareStatement(sSql);

       // Reads one term of one loan, passed as a string, and only for mode 3 or 4 loans in status
       // 0 or 1 with no common flag. Usually this yields one row, but every row returned gets its
       // own bill.
       String str = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and "+
               "lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and "+
               "ls.sterm=? and ls.putoutno=?  ";
       PreparedStatement ps1=sConn.prepareStatement(str);
       ps1.setString(1,sLoanBTerm);
       ps1.setString(2,sPutOutNo);
       ResultSet rs1=ps1.executeQuery();
       try{
           while(rs1.next()){
               String sLoanPutOutNo = rs1.getString("PutOutNo");
               // The loan is reloaded for every schedule row. Nothing is cached here.
               ps.setString(1,sLoanPutOutNo);
               ResultSet rs = ps.executeQuery();
               if(rs.next()){
                   lb.SetLoanBalance(rs);
               }
               rs.close();
               iMax++;
               String billNo = sDate + NumberTools.lPad(iMax, 8, '0');
               String serialNo = sTransNo + billNo;

               hashMap = new HashMap<String, AttributeField>();
               hashMap = SetInputPara(hashMap,"BillNo",billNo);
               hashMap = SetInputPara(hashMap,"SerialNo",serialNo);
               hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
               hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
               hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
               hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
               hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
               // Type 11 bill carrying the dc amounts of the term. Unlike BatchPayAccLF, this
               // method does not split the actual amounts itself.
               hashMap = SetInputPara(hashMap,"BillType","11" );
               hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate);
               hashMap = SetInputPara(hashMap,"DeductType","B");
               hashMap = SetInputPara(hashMap,"PutOutNo",sLoanPutOutNo);
               hashMap = SetInputPara(hashMap,"STerm",rs1.getInt("STerm") );
               hashMap = SetInputPara(hashMap,"AheadNum",rs1.getInt("AheadNum") );
               hashMap = SetInputPara(hashMap,"PayDate",rs1.getString("PayDate") );
               hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency() );

               hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
               hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType() );
               hashMap = SetInputPara(hashMap,"SendDate", StringFunction.getTodayNow());

               hashMap = SetInputPara(hashMap,"dcPayCorp", rs1.getDouble("dcPayCorp"));
               hashMap = SetInputPara(hashMap,"dcActualCorp", rs1.getDouble("dcActualCorp"));
               hashMap = SetInputPara(hashMap,"dcPayInte", rs1.getDouble("dcPayInte"));
               hashMap = SetInputPara(hashMap,"dcActualInte", rs1.getDouble("dcActualInte"));
               hashMap = SetInputPara(hashMap,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
               hashMap = SetInputPara(hashMap,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
               hashMap = SetInputPara(hashMap,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
               hashMap = SetInputPara(hashMap,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
               hashMap = SetInputPara(hashMap,"dcPayDate", rs1.getString("dcPayDate"));
               hashMap = SetInputPara(hashMap,"dcStatus", rs1.getString("dcStatus"));
               hashMap = SetInputPara(hashMap,"TranSchannel", TranSchannel);

               CalcLoanPay cb = new CalcLoanPay();
               // CalcBackBill runs before LedgerDeal, and the queued insert and updates follow.
               cb.CalcBackBill(hashMap, bb);
               LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

               bb.InsertBackBill();
               lbs.UpdateSql();
               lb.UpdateLoanBalance();
               // Every row read produces a bill, so the 500-row commit counts rows and bills
               // alike.
               if(++n >= 500) {
                   n = 0;
                   bb.executeBatch();
                   lbs.executeBatch();
                   lb.executeBatch();
                   ld.executeBatch();
                   lg.executeBatch();
                   sConn.commit();
               }
           }
           // The final flush and commit run even when no row was read.
           bb.executeBatch();
           lbs.executeBatch();
           lb.executeBatch();
           ld.executeBatch();
           lg.executeBatch();
           sConn.commit();
           bb.close();
           lbs.close();
           lb.close();
           ld.close();
           lg.close();
           rs1.close();
           ps.close();
           ps1.close();
       }catch(Exception e){
           // Rolls back anything not yet committed and rethrows.
           sConn.rollback();
           throw e;
       }
   }

   /**
    * IRR批量扣款记账 省中心转账
    * @param sTransNo 交易号
    * @param sPutOutNo 借据号
    * @param inMap 期次、记账日期、还款来源
    * @throws Exception
    */
   public void IRRBatchPayAccSZ( String sTransNo, String sPutOutNo, HashMap<String,String> inMap,
                             String sReturnChannel, Connection sConn) throws Exception {
       // Reads the same three inMap keys as BatchPayAccSZ.
       String sLoanBTerm = DataConvert.toString(inMap.get("Sterm"));
       String sAccountingDate = DataConvert.toString(inMap.get("ACCDATE"));
       String TranSchannel = DataConvert.toString(inMap.get("TranSchannel"));
       String sDate = DateTools.getStringDate(sAccountingDate);
       // 取得BillNo的最大流水号
       int iMax = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, sConn);
       int n = 0;

       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();
       HashMap<String, AttributeField> hashMap;
       bb.OpenInsertBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       // Ledger general is opened for update only here, not insert-or-update as in BatchPayAccSZ.
       lg.OpenUpdateLedgerGeneral(sConn);

       String sSql = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
       PreparedStatement ps=sConn.prepareStatement(sSql);

       String str = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and "+
               "lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and "+
               "ls.sterm=? and ls.putoutno=?  ";
       PreparedStatement ps1=sConn.prepareStatement(str);
       ps1.setString(1,sLoanBTerm);
       ps1.setString(2,sPutOutNo);
       ResultSet rs1=ps1.executeQuery();
       try{
           while(rs1.next()){
               String sLoanPutOutNo = rs1.getString("PutOutNo");
               ps.setString(1,sLoanPutOutNo);
               ResultSet rs = ps.executeQuery();
               if(rs.next()){
                   lb.SetLoanBalance(rs);
               }
               rs.close();
               iMax++;
               String billNo = sDate + NumberTools.lPad(iMax, 8, '0');
               String serialNo = sTransNo + billNo;

               hashMap = new HashMap<String, AttributeField>();
               hashMap = SetInputPara(hashMap,"BillNo",billNo);
               hashMap = SetInputPara(hashMap,"SerialNo",serialNo);
               hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
               hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
               hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
               hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
               hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
               // Bill type 04 here, against 11 in BatchPayAccSZ for the same rows.
               hashMap = SetInputPara(hashMap,"BillType","04" );
               hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate);
               hashMap = SetInputPara(hashMap,"DeductType","B");
               hashMap = SetInputPara(hashMap,"PutOutNo",sLoanPutOutNo);
               hashMap = SetInputPara(hashMap,"STerm",rs1.getInt("STerm") );
               hashMap = SetInputPara(hashMap,"AheadNum",rs1.getInt("AheadNum") );
               hashMap = SetInputPara(hashMap,"PayDate",rs1.getString("PayDate") );
               hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency() );

               hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
               hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType() );
               hashMap = SetInputPara(hashMap,"SendDate", StringFunction.getTodayNow());

               hashMap = SetInputPara(hashMap,"dcPayCorp", rs1.getDouble("dcPayCorp"));
               hashMap = SetInputPara(hashMap,"dcActualCorp", rs1.getDouble("dcActualCorp"));
               hashMap = SetInputPara(hashMap,"dcPayInte", rs1.getDouble("dcPayInte"));
               hashMap = SetInputPara(hashMap,"dcActualInte", rs1.getDouble("dcActualInte"));
               hashMap = SetInputPara(hashMap,"dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
               hashMap = SetInputPara(hashMap,"dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
               hashMap = SetInputPara(hashMap,"dcPayOutFine", rs1.getDouble("dcPayOutFine"));
               hashMap = SetInputPara(hashMap,"dcActualOutFine", rs1.getDouble("dcActualOutFine"));
               hashMap = SetInputPara(hashMap,"dcPayDate", rs1.getString("dcPayDate"));
               hashMap = SetInputPara(hashMap,"dcStatus", rs1.getString("dcStatus"));
               hashMap = SetInputPara(hashMap,"TranSchannel", TranSchannel);
               // PayCorpInte is the scheduled dc principal plus dc interest of the term, not the
               // amounts already paid.
               hashMap = SetInputPara(hashMap,"PayCorpInte", rs1.getDouble("dcPayCorp")+rs1.getDouble("dcPayInte"));

               CalcLoanPay cb = new CalcLoanPay();
               cb.CalcBackBill(hashMap, bb);
               LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

               // Only the bill insert is queued per row, while the status and balance batches are
               // still flushed at each commit.
               bb.InsertBackBill();
               if(++n >= 500) {
                   n = 0;
                   bb.executeBatch();
                   lbs.executeBatch();
                   lb.executeBatch();
                   ld.executeBatch();
                   lg.executeBatch();
                   sConn.commit();
               }
           }
           bb.executeBatch();
           lbs.executeBatch();
           lb.executeBatch();
           ld.executeBatch();
           lg.executeBatch();
           sConn.commit();
           bb.close();
           lbs.close();
           lb.close();
           ld.close();
           lg.close();
           rs1.close();
           ps.close();
           ps1.close();
       }catch(Exception e){
           sConn.rollback();
           throw e;
       }
   }

   /**
    * 贷款服务费平均计提
    * @param sTransNo 交易号
    * @param sAccountingDate 记账日期
    * @throws Exception
    */
   public void BatchPayAvgLF( String sTransNo, String sAccountingDate,
                             Connection sConn) throws Exception {

       String sDate = DateTools.getStringDate(sAccountingDate);
       // Schedules due the day after the accounting date are accrued. Both the settlement lookup
       // and the bill's PayDate use that next day, while AccDate stays the accounting date.
       String sAccDate = DateTools.getRelativeDate(sAccountingDate,"D",1);
       String sSql = "", sSql1 = "";
       String sPutOutNo = "", sSerialNo = "", sBillNoTemp = "";
       int i_STerm=0, iAheadNum=0;
       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();
       HashMap<String, AttributeField> hashMap;
       bb.OpenInsertBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       lg.OpenUpAndInLedgerGeneral(sConn);
       // Finds the earliest unsettled pay date on or before the next day, for the overdue-day test
       // on each row.
       sSql1 = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
       // Terms of loans that already have a settled type 02 bill are excluded, so rerunning the
       // same day does not accrue twice for a term.
       sSql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow," +
           "ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "+
           "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "+
           " AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
       PreparedStatement ps=sConn.prepareStatement(sSql);
       ps.setString(1,sAccDate);
       ResultSet rs=ps.executeQuery();
       // nplist supplies the bank's no-interest day limit that diff is compared with.
       GetLedgerDetailList nplist = new GetLedgerDetailList();
       try{
           int i=0;
           while(rs.next()){
               i++;
               //取最早未结清的还款日
               String lastPayDate = "";
               // Prepared and closed once per row, because the loan can change with each row.
               PreparedStatement ps1=sConn.prepareStatement(sSql1);
               ps1.setString(1,rs.getString("putoutno"));
               ResultSet rs1 = ps1.executeQuery();
               if(rs1.next()){
                   lastPayDate = DataConvert.toString(rs1.getString("PayDate"));
               }
               rs1.close();ps1.close();
               if("".equals(lastPayDate)) lastPayDate = sAccDate;
               // Days from the earliest unsettled pay date up to the next day. With no unsettled
               // term it falls back to the next day itself and gives 0.
               int diff = DateTools.getDays(lastPayDate, sAccDate);
               lb.SetLoanBalance(rs.getString("putoutno"), sConn);

               sPutOutNo = rs.getString("putoutno");
               rs.getString("bankcodeno");
               rs.getString("businesstype");
               rs.getString("orgid");
               i_STerm = rs.getInt("sterm");
               iAheadNum = rs.getInt("aheadnum");
               rs.getDouble("cashflow");
               // feedeferredvalue, feeinte and confee become MonyInte, PayMonyInte and ConFeeInte,
               // rounded to 2 places. payinte and payoverduecorp feed PayCorpInte.
               double d_MonyInte = rs.getDouble("feedeferredvalue");
               double d_PayMonyInte = rs.getDouble("feeinte");
               double d_ConFeeInte = rs.getDouble("confee");
               double d_dailyIntePA = rs.getDouble("payinte");
               double d_dailyInteLS = rs.getDouble("payoverduecorp");
               hashMap = new HashMap<String, AttributeField>();
               hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
               hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
               hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
               hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());
               hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
               hashMap = SetInputPara(hashMap,"BillType","02");
               hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate);
               hashMap = SetInputPara(hashMap,"DeductType","B");
               hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo);
               hashMap = SetInputPara(hashMap,"STerm",i_STerm);
               hashMap = SetInputPara(hashMap,"AheadNum",iAheadNum);
               // PayDate is the next day, the date whose schedules are being accrued.
               hashMap = SetInputPara(hashMap,"PayDate",sAccDate);
               hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency() );
               hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
               hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType() );
               hashMap = SetInputPara(hashMap,"SendDate", StringFunction.getTodayNow());

                 hashMap = SetInputPara(hashMap,"MonyInte", NumberTools.round(d_MonyInte,2));
                 hashMap = SetInputPara(hashMap,"PayMonyInte", NumberTools.round(d_PayMonyInte,2));
                 hashMap = SetInputPara(hashMap,"ConFeeInte", NumberTools.round(d_ConFeeInte,2));

                 hashMap = SetInputPara(hashMap,"TopBusinessType", lb.getTopBusinessType());

                 // Only loans of mode 2, 3 or 4 pass the term's scheduled principal plus interest
                 // as PayCorpInte. All others pass 0.
                 if (!"2".equals(lb.getTransModle()) && !"3".equals(lb.getTransModle()) && !"4".equals(lb.getTransModle())) {
                     hashMap = SetInputPara(hashMap,"PayCorpInte", 0);
                 }else{
                     hashMap = SetInputPara(hashMap,"PayCorpInte", d_dailyInteLS + d_dailyIntePA);
                 }
                 // One bill per loan per accounting date: transaction number, date and loan
                 // number. The serial number repeats the transaction number in front of that.
                 sBillNoTemp = sTransNo + sDate + lb.getPutOutNo();
                 sSerialNo = sTransNo + sBillNoTemp;
                 hashMap = SetInputPara(hashMap,"BillNo",sBillNoTemp);
                 hashMap = SetInputPara(hashMap,"SerialNo",sSerialNo);
                 CalcLoanPay cb = new CalcLoanPay();
                 // The bill is computed before the overdue test, so it keeps the full fee amounts.
                 // Only LedgerDeal sees the zeros set below.
                 cb.CalcBackBill(hashMap, bb);
                 //欠息天数超过不计息天数时不计提费用
                 if(diff > nplist.getNotCalInte(lb.getBankCodeNo(), sConn)){
                     hashMap = SetInputPara(hashMap,"MonyInte", 0);
                     hashMap = SetInputPara(hashMap,"PayMonyInte", 0);
                     hashMap = SetInputPara(hashMap,"ConFeeInte", 0);
                 }
                 // The bill is queued after LedgerDeal, and both go out at the next flush.
                 LedgerDeal(ld,lg,hashMap,register("LoanBalance", lb).register("BackBill", bb));
                 bb.InsertBackBill();

               // The counter counts every row read. Each multiple of 500 flushes and commits, so a
               // later failure keeps the earlier chunks.
               if(i % 500 == 0){
                   bb.executeBatch();
                   ld.executeBatch();
                   lg.executeBatch();
                   sConn.commit();
                   System.out.println("已处理"+i+"笔");
               }
           }
           bb.executeBatch();
           ld.executeBatch();
           lg.executeBatch();
           sConn.commit();
           bb.close();
           lbs.close();
           lb.close();
           ld.close();
           lg.close();
           rs.close();
           ps.close();
       }catch(Exception e){
           // Rolls back the chunk not yet committed and rethrows.
           sConn.rollback();
           throw e;
       }
   }


   /**
    * 按银行编号和还款单号处理还款记账
    * @param sBankCodeNo 银行编号
    * @param sTransNo 交易号
    * @param sBillNo 还款单号
    * @throws Exception
    */
   public void BatchPayAcc2(String sBankCodeNo, String sTransNo, String sBillNo,String sOperateNo, Connection sConn) throws Exception {
        String sBillNoTemp = "";

        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();

        PreparedStatement ps = null;//声明数据库操作对象实例
        ResultSet rs = null;//结果集

        HashMap<String, AttributeField> hashMap;

        bb.OpenUpdateBackBill(sConn);
        lbs.OpenUpdateSql(sConn);
        lb.OpenUpdateLoanBalance(sConn);
        ld.OpenInsertLedgerDetail(sConn);
        lg.OpenUpAndInLedgerGeneral(sConn);

        ps=sConn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte" +
                ",bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp" +
                ",bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag" +
                ",bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney" +
                " FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
        // The bill is processed only if its loan belongs to the given bank code. Otherwise nothing
        // happens and no error is raised.
        ps.setString(1,sBankCodeNo);
        ps.setString(2,sBillNo);
        rs = ps.executeQuery();
        if(rs.next()){
            // Throws the duplicate error before any write when no due, unsettled schedule row
            // still owes at least the bill's actual amounts.
            if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
                     rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"),
                  rs.getDouble("ActualOutInteFine"),sConn)){
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // Serial number for the postings. BillNo stays the source bill number, so the bill is
            // updated in place.
            sBillNoTemp = sTransNo + sBillNo;
            hashMap = new HashMap<String, AttributeField>();
            hashMap = SetInputPara(hashMap,"TransNo",sTransNo);
            hashMap = SetInputPara(hashMap,"BillNo",sBillNo);
            hashMap = SetInputPara(hashMap,"SerialNo",sBillNoTemp);
            hashMap = SetInputPara(hashMap,"AccDate",rs.getString("AccDate"));
            hashMap = SetInputPara(hashMap,"DeductType","S");
            hashMap = SetInputPara(hashMap,"PutOutNo",rs.getString("PutOutNo"));
            hashMap = SetInputPara(hashMap,"STerm",rs.getInt("STerm"));
            hashMap = SetInputPara(hashMap,"AheadNum",rs.getInt("AheadNum"));
            hashMap = SetInputPara(hashMap,"BillType",rs.getString("BillType"));
            hashMap = SetInputPara(hashMap,"PayDate",rs.getString("PayDate"));

            //为贷款还款记录贷款基本信息及预期扣款信息赋值
            lb.SetLoanBalance(getStringInputPara(hashMap, "PutOutNo"), sConn);
            hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency());
            hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID());
            hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
            hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
            hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod());

            hashMap = SetInputPara(hashMap,"PayInte",rs.getDouble("PayInte"));
            hashMap = SetInputPara(hashMap,"ActualInte",rs.getDouble("ActualInte"));
            hashMap = SetInputPara(hashMap,"PayInnerInte",rs.getDouble("PayInnerInte"));
            hashMap = SetInputPara(hashMap,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
            hashMap = SetInputPara(hashMap,"PayOutInte",rs.getDouble("PayOutInte"));
            hashMap = SetInputPara(hashMap,"ActualOutInte",rs.getDouble("ActualOutInte"));
            hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            hashMap = SetInputPara(hashMap,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            hashMap = SetInputPara(hashMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
            hashMap = SetInputPara(hashMap,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
            hashMap = SetInputPara(hashMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
            hashMap = SetInputPara(hashMap,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
            hashMap = SetInputPara(hashMap,"PayAmount1",rs.getDouble("PayAmount1"));
            hashMap = SetInputPara(hashMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            // Both the payable and the paid money come from the loan record, not from the bill.
            hashMap = SetInputPara(hashMap,"PayMoney",lb.getPayMoney());
            hashMap = SetInputPara(hashMap,"ActualPayMoney",lb.getPayMoney());
            hashMap = SetInputPara(hashMap,"TopBusinessType",lb.getTopBusinessType());
            hashMap = SetInputPara(hashMap,"BankCodeNo", lb.getBankCodeNo());
            hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType());

            CalcLoanPay cb = new CalcLoanPay();
            // Bill, schedule status and balance are calculated from the map, then queued in
            // status, bill, balance order before LedgerDeal.
            cb.CalcBackBill(hashMap, bb);
            cb.CalcLoanBackStatus(hashMap, lbs);
            cb.CalcLoanBalance(hashMap, lb);
            lbs.UpdateSql();
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

            // Flush order is bill, status, balance, detail, general, all before the general ledger
            // recalculation.
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();

            UpdateLedgerGeneral updateLedger = new UpdateLedgerGeneral();
            updateLedger.HandLedgerGeneral(getStringInputPara(hashMap, "PutOutNo"), sConn);

            // Runs only for 2401, after all batches are flushed and the general ledger is
            // recalculated, so it sees this payment's rows.
            if(sTransNo.equals("2401")){
                new CalcLoanPay2().LoanBackStatus(hashMap, sConn);
            }

        }

        bb.close();
        lbs.close();
        lb.close();
        ld.close();
        lg.close();
        if(rs != null)rs.close();rs = null;
        if(ps != null)ps.close();ps = null;

    }

   /**
   * 按GJJ_CTOB中的划款金额批量冲还借据欠款
   * @param sTransNo 交易号
   * @param sAccountingDate 录入日期
   **/
   public void BatchRushPayAcc(String sTransNo, String sAccountingDate, Connection sConn) throws Exception {

       // Same bill-number prefix and counter scheme as the other batch methods.
       String sDate = DateTools.getStringDate(sAccountingDate);
       // 取得BillNo的最大流水号
       int iMax = NumberTools.getMaxNo("Back_Bill", "BillNo", sDate, 8, sConn);

       String sSql = "";
       String lastPutOutNo = "";
       // Holds the bill numbers of the current chunk for batchUpdateInteFine.
       ArrayList billNoList = new ArrayList();
       int n = 0;

       //建立和释放实例
       LedgerDetail ld = new LedgerDetail();
       LedgerGeneral lg = new LedgerGeneral();
       BackBill bb = new BackBill();//插入还款记录
       BackBill bu = new BackBill();//批量更新
       LoanBackStatus lbs = new LoanBackStatus();
       LoanBalance lb = new LoanBalance();

       bb.OpenInsertBackBill(sConn);
       bu.OpenUpdateBackBill(sConn);
       lbs.OpenUpdateSql(sConn);
       lb.OpenUpdateLoanBalance(sConn);
       ld.OpenInsertLedgerDetail(sConn);
       lg.OpenUpAndInLedgerGeneral(sConn);

       sSql = "Select *  From Loan_Balance Where PutOutNo = ?";
       PreparedStatement psg = sConn.prepareStatement(sSql);

       // psGu adds the amount used for one loan to the transfer row's useAmt. nvl treats a null
       // useAmt as 0.
       sSql = "update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ";
       PreparedStatement psGu = sConn.prepareStatement(sSql);

        // Selects unsettled terms due on or before the loan's interest-calculation date, oldest
        // first by term and ahead number.
        String str = "select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,"
              + "ls.PayDefaultCorp,ls.ActualDefaultCorp,  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,"
              + "ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  ls.PayInnerInteFine,ls.ActualInnerInteFine,"
              + "ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,"
              + "ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
              + " from LOANBACK_STATUS ls,LOAN_BALANCE lb "
              + " where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate "
              + " order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";

       PreparedStatement psS = sConn.prepareStatement(str);

       // A loan is matched to a transfer row by either of two loan-number mappings. A loan that
       // matches both ways appears twice. The available amount is the transfer minus whatever was
       // already used.
       sSql ="Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
               + " From GJJ_CTOB GC,LOAN_BALANCE LB "
               + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
               + " and GC.InputDate = ? and GC.LoanType in('01','03') "
               + "union all "
               + " Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
               + " From GJJ_CTOB GC,LOAN_BALANCE LB "
               + " where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
               + " and GC.InputDate = ? and GC.LoanType in('01','03')";

       // The same accounting date binds both halves of the union.
       PreparedStatement ps1=sConn.prepareStatement(sSql);
       ps1.setString(1,sAccountingDate);
       ps1.setString(2,sAccountingDate);
       ResultSet rs1=ps1.executeQuery();

       String sPutOutNo;
       double dPayAmt;
       try{
        while(rs1.next()){
              sPutOutNo = rs1.getString("PutOutNo");//借据号

              // lb is reloaded only when the loan number changes. A loan that appears twice in a
              // row through both mappings keeps the lb left by its first pass.
              if(lastPutOutNo.equals("") || !lastPutOutNo.equals(sPutOutNo)){
                  psg.setString(1,sPutOutNo);
                  ResultSet rsg = psg.executeQuery();
                  if(rsg.next()){
                      lb.SetLoanBalance(rsg);
                  }
                  rsg.close();
                  lastPutOutNo = sPutOutNo;
              }
              // The available amount of this transfer row: the transfer amount minus what earlier
              // runs recorded as used.
              dPayAmt = rs1.getDouble("PayAmt");
              // A loan with nothing left to use is skipped entirely. No useAmt update is queued,
              // no balance update is made, and it does not count toward the 500-row commit.
              if(dPayAmt <= 0.0) continue;

              psS.setString(1,sPutOutNo);
              ResultSet rs = psS.executeQuery();
              // Terms are paid oldest first in schedule order and the remaining amount carries
              // into the next term. The loop stops as soon as it reaches exactly 0.
              while(rs.next() && dPayAmt != 0.0){
                    // Each component is what is still owed on the term, scheduled minus actual.
                    double dCurrentCorp = rs.getDouble("PayCurrentCorp") - rs.getDouble("ActualCurrentCorp");
                    double dDefaultCorp = rs.getDouble("PayDefaultCorp") - rs.getDouble("ActualDefaultCorp");
                    double dOverDueCorp = rs.getDouble("PayOverdueCorp") - rs.getDouble("ActualOverdueCorp");
                    double dInte = rs.getDouble("PayInte") - rs.getDouble("ActualInte");
                    double dInnerInte = rs.getDouble("PayInnerInte") - rs.getDouble("ActualInnerInte");
                    double dOutInte = rs.getDouble("PayOutInte") - rs.getDouble("ActualOutInte");
                    double dInnerInteFine = rs.getDouble("PayInnerInteFine") - rs.getDouble("ActualInnerInteFine");
                    double dOutInteFine = rs.getDouble("PayOutInteFine") - rs.getDouble("ActualOutInteFine");

                    // 按罚息、利息、本金的顺序冲还欠款，dPayAmt为剩余可用金额
                    if(dPayAmt > dOutInteFine){ dPayAmt = dPayAmt - dOutInteFine; }else{ dOutInteFine = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dInnerInteFine){ dPayAmt = dPayAmt - dInnerInteFine; }else{ dInnerInteFine = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dOutInte){ dPayAmt = dPayAmt - dOutInte; }else{ dOutInte = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dInnerInte){ dPayAmt = dPayAmt - dInnerInte; }else{ dInnerInte = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dInte){ dPayAmt = dPayAmt - dInte; }else{ dInte = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dOverDueCorp){ dPayAmt = dPayAmt - dOverDueCorp; }else{ dOverDueCorp = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dDefaultCorp){ dPayAmt = dPayAmt - dDefaultCorp; }else{ dDefaultCorp = dPayAmt; dPayAmt = 0.0; }
                    if(dPayAmt > dCurrentCorp){ dPayAmt = dPayAmt - dCurrentCorp; }else{ dCurrentCorp = dPayAmt; dPayAmt = 0.0; }

                    HashMap<String, AttributeField> hashMap = new HashMap<String, AttributeField>();
                    // Every term visited gets its own type 22 bill, even when the amount runs out
                    // part way through it.
                    iMax++;
                    String sBillNoTemp = sDate + NumberTools.lPad(iMax, 8, '0');
                    String sSerialNo = sTransNo + sBillNoTemp;
                    hashMap = SetInputPara(hashMap,"LoanTerm",lb.getLoanTerm());
                    hashMap = SetInputPara(hashMap,"BusinessType",lb.getBusinessType());
                    hashMap = SetInputPara(hashMap,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);//应还本金
                    hashMap = SetInputPara(hashMap,"PayInte",rs.getDouble("PayInte"));//应还利息
                    hashMap = SetInputPara(hashMap,"ActualCurrentCorp",NumberTools.round(dCurrentCorp, 2),false);
                    hashMap = SetInputPara(hashMap,"ActualInte",NumberTools.round(dInte, 2));
                    hashMap = SetInputPara(hashMap,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
                    hashMap = SetInputPara(hashMap,"PayInnerInte",rs.getDouble("PayInnerInte"),false);
                    hashMap = SetInputPara(hashMap,"ActualDefaultCorp",NumberTools.round(dDefaultCorp, 2),false);
                    hashMap = SetInputPara(hashMap,"ActualInnerInte",NumberTools.round(dInnerInte, 2));
                    hashMap = SetInputPara(hashMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"),false);
                    hashMap = SetInputPara(hashMap,"PayOutInte",rs.getDouble("PayOutInte"),false);
                    hashMap = SetInputPara(hashMap,"ActualOverdueCorp",NumberTools.round(dOverDueCorp, 2));
                    hashMap = SetInputPara(hashMap,"ActualOutInte",NumberTools.round(dOutInte, 2));
                    hashMap = SetInputPara(hashMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"),false);
                    hashMap = SetInputPara(hashMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"),false);
                    hashMap = SetInputPara(hashMap,"ActualInnerInteFine",NumberTools.round(dInnerInteFine, 2));
                    hashMap = SetInputPara(hashMap,"ActualOutInteFine",NumberTools.round(dOutInteFine, 2));

                    hashMap = SetInputPara(hashMap,"OrgID",lb.getOrgID(),false);
                    hashMap = SetInputPara(hashMap,"GracePeriod",lb.getGracePeriod(),false);
                    hashMap = SetInputPara(hashMap,"TransNo",sTransNo,false);
                    hashMap = SetInputPara(hashMap,"BillNo",sBillNoTemp,false);
                    hashMap = SetInputPara(hashMap,"SerialNo",sSerialNo,false);
                    hashMap = SetInputPara(hashMap,"BillType","22" ,false);
                    // Account flag 0 and return channel 30 are fixed for this transfer repayment.
                    hashMap = SetInputPara(hashMap,"AccountFlag", "0",false);
                    hashMap = SetInputPara(hashMap,"AccDate",sAccountingDate,false);
                    hashMap = SetInputPara(hashMap,"DeductType","B",false);
                    hashMap = SetInputPara(hashMap,"ReturnChannel", "30",false);
                    hashMap = SetInputPara(hashMap,"PutOutNo",sPutOutNo,false);
                    hashMap = SetInputPara(hashMap,"STerm",rs.getInt("STerm"),false);
                    hashMap = SetInputPara(hashMap,"AheadNum",rs.getInt("AheadNum"),false);
                    hashMap = SetInputPara(hashMap,"PayDate",rs.getString("PayDate"),false);
                    hashMap = SetInputPara(hashMap,"Currency",lb.getCurrency(),false);
                    hashMap = SetInputPara(hashMap,"DeductAccNo",rs.getString("DeductAccNo"),false);
                    hashMap = SetInputPara(hashMap,"DeductAccNo1",rs.getString("DeductAccNo1"),false);
                    hashMap = SetInputPara(hashMap,"DeductAccNo2",rs.getString("DeductAccNo2"),false);
                    // LoanBalance is the cached normal plus overdue balance, already changed by
                    // earlier terms of this loan in this run.
                    hashMap = SetInputPara(hashMap,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);
                    hashMap = SetInputPara(hashMap,"OverDueInte",rs.getDouble("OverDueInte"),false);
                    hashMap = SetInputPara(hashMap,"BusinessSubType", lb.getBusinessSubType());
                    hashMap = SetInputPara(hashMap,"CustomerType", lb.getCustomerType());

                    // SDB gives flag 1. Empty, null or PAB gives 0. Any other bank flag leaves
                    // BankFlag out of the map.
                    if(!"".equals(lb.getBankFlag()) && (lb.getBankFlag() != null)
                       && !"PAB".equals(lb.getBankFlag())){
                        if(lb.getBankFlag().equals("SDB")){
                            hashMap = SetInputPara(hashMap,"BankFlag","1");
                        }
                    }else{
                        hashMap = SetInputPara(hashMap,"BankFlag","0");
                    }

                    CalcLoanPay cb = new CalcLoanPay();
                    cb.CalcBackBill(hashMap, bb);
                    cb.CalcLoanBackStatus(hashMap, lbs);
                    cb.CalcLoanBalance(hashMap, lb);

                    // These overrides come after the three Calc calls. They shape only what
                    // LedgerDeal posts: principal, a negative interest of the same size, and zero
                    // fines. The bill, status and balance were already computed from the full
                    // split.
                    hashMap = SetInputPara(hashMap,"ActualOverdueCorp",NumberTools.round(dOverDueCorp, 2));
                    hashMap = SetInputPara(hashMap,"ActualInte",NumberTools.round(0.0 - dOverDueCorp, 2));
                    hashMap = SetInputPara(hashMap,"ActualInnerInteFine",0.0);
                    hashMap = SetInputPara(hashMap,"ActualOutInteFine",0.0);
                    hashMap = SetInputPara(hashMap,"ActualOutInte",0.0);
                    hashMap = SetInputPara(hashMap,"ActualInnerInte",0.0);
                    LedgerDeal(ld,lg,hashMap,register("LoanBalance",lb).register("BackBill",bb));

                    // Bill and status are queued after LedgerDeal. The balance update follows once
                    // all of the loan's terms are done.
                    bb.InsertBackBill();
                    lbs.UpdateSql();
                    billNoList.add(sBillNoTemp);
              }
              rs.close();
              // The balance update is queued once per loan, after all its terms, from the cached
              // lb.
              lb.UpdateLoanBalance();

              //登记已使用的划款金额
              psGu.setDouble(1, rs1.getDouble("PayAmt") - dPayAmt);
              psGu.setString(2, rs1.getString("LoanNo"));
              psGu.addBatch();

              // n counts transfer rows processed, not bills.
              if(++n >= 500){
                  n = 0;
                  bb.executeBatch();
                  lbs.executeBatch();
                  lb.executeBatch();
                  ld.executeBatch();
                  lg.executeBatch();
                  psGu.executeBatch();
                  bu.batchUpdateInteFine(billNoList, sConn);
                  sConn.commit();
                  billNoList.clear();
              }
        }

        // Final flush of every batch, including the useAmt updates, then the last commit.
        bb.executeBatch();
        lbs.executeBatch();
        lb.executeBatch();
        ld.executeBatch();
        lg.executeBatch();
        psGu.executeBatch();
        bu.batchUpdateInteFine(billNoList, sConn);
        billNoList.clear();
        sConn.commit();

          bb.close();
          bu.close();
          lbs.close();
          lb.close();
          ld.close();
          lg.close();
          rs1.close();
          psg.close();
          ps1.close();
          psS.close();
          psGu.close();
       }catch(Exception e){
           // Rolls back the chunk not yet committed and rethrows.
           sConn.rollback();
           throw e;
       }
     }


}

/*
 * Settles a loan early during automatic deduction. It resets the loan's temporary status and
 * balance rows, gathers schedule, buy-back and ledger figures by SQL, and fills the params map for
 * CalcAheadPay and the inherited LedgerDeal. The daily compensation fee and its interest are
 * prorated: each is divided by the term length in days and multiplied by the days from the last
 * due date to the end of an 80-day window. All helper objects share one connection; they are
 * opened before writing and flushed by executeBatch in a fixed order at the end.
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

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransPayAutoPayOff_280103 extends TransProvider {
    /**
     * PutOutNo keys every loan query, BBIID selects the Buy_Back_Info row, and tran111 plus BillNo
     * form the serial number; payDate may use dashes.
     */
    public void AutoPayOff(String tran111, String BillNo, String BBIID, String PutOutNo, String payDate, Connection connection) throws Exception {
        LedgerDetail LD = new LedgerDetail();
        LedgerGeneral LG = new LedgerGeneral();
        LoanBalance La = new LoanBalance();
        BackBill BB = new BackBill();

        La.OpenUpdateLoanBalance(connection);
        LD.OpenInsertLedgerDetail(connection);
        LG.OpenUpAndInLedgerGeneral(connection);
        HashMap params = new HashMap();//用于head里存放数据
        //模拟计算结果，需要删除重来
        LoanBackStatus LBS = new LoanBackStatus();
        // Deletes the loan's temporary rows and then inserts them again, so a repeated run starts
        // from one current snapshot.
        LBS.OpenDeleteLoanBackStatusTemp(connection);
        LBS.DeleteLoanBackStatusTemp(PutOutNo, connection);
        LBS.OpenInsertLoanBackStatusTemp(connection);
        LBS.InsertLoanBackStatusTemp(PutOutNo, connection);
        La.OpenDeleteDCLoanBalanceTemp(connection);
        La.DeleteDCLoanBalanceTemp(PutOutNo, connection);
        La.OpenInsertLoanBalanceTemp(connection);
        La.InsertLoanBalanceTemp(PutOutNo, connection);

        // Dashes become slashes so the pay date matches the format bound into the date comparisons
        // below.
        payDate = payDate.replace("-", "/");
        // Fills the LoanBalance getters; the bank code check and the fallback date both depend on
        // this call.
        La.SetLoanBalance(PutOutNo, connection);
        String trandate=payDate;
        String MinPayDate="";
        //查询最小还款日期
        String SSQL = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        PreparedStatement ps = connection.prepareStatement(SSQL);
        ps.setString(1,PutOutNo);
        ps.setString(2,payDate);
        ResultSet rs = ps.executeQuery();
        if(rs.next()) {MinPayDate = DataConvert.toString(rs.getString("PayDate"));}
        rs.close();
        ps.close();
        // With no unpaid instalment due by the pay date, the last interest date becomes the start
        // of the window.
        if(MinPayDate==""){
            MinPayDate = La.getLastInteDate();
        }

        int InteDays =DateTools.getDays( MinPayDate,payDate);
        // afterpaydate is 80 days after the start date and bounds the schedule lookups.
        String afterpaydate=DateTools.getRelativeDate(MinPayDate, "D", 80);
        int putoutday=0;
        double FeeDeferredValue=0.00;
        double FeeInte=0.00;
        double ConFeeRemain=0.00;
        double  BalanceValue=0.00;//240101002 延期扣收费
        //日补偿费关系到采用哪种费用来进行还款,日补偿费除以行杯的天数，*实际的提前还款天数
        ps = connection.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
        ps.setString(1,PutOutNo);
        ps.setString(2,afterpaydate);
        ps.setString(3,PutOutNo);
        rs = ps.executeQuery();
        int sterm=0,aheadnum=0;
        double FeeCorp=0.00;
        String FeePayDate="",LastPayDate="";
        if(rs.next()) {
            putoutday = rs.getInt("putoutday");
            FeeDeferredValue = rs.getDouble("feedeferredvalue");
            FeeInte = rs.getDouble("feeinte");
            FeeCorp =rs.getDouble("FeeCorp");
            FeePayDate=rs.getString("paydate");
        }
        rs.close();
        ps.close();
        // These values are dropped to 0 only when that term's pay date equals the window end and
        // exactly 80 days have elapsed.
        if(FeePayDate.equals(afterpaydate)&&InteDays==80) {
            FeeDeferredValue= 0.00;
            FeeInte=0.00;
            FeeCorp=0.00;
        }

        // For every bank code except this one literal, if the loan has no first-term row due on or
        // after the transaction date, putoutday is forced to 30.
        if(!"RL20170310000002".equals(La.getBankCodeNo())) {
            //判断是否是第1期 付款日期
            String SSQLInte1 = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>=? and sterm='1' ";
            PreparedStatement psInte1 = connection.prepareStatement(SSQLInte1);
            psInte1.setString(1, PutOutNo);
            psInte1.setString(2, trandate);
            ResultSet rsInte1 = psInte1.executeQuery();
            if (!rsInte1.next()) {
                putoutday=30;
            }
            rsInte1.close();
            psInte1.close();
        }

        // Uses the last term due on or before afterpaydate; its date is both the PayDate parameter
        // and the start of FeeDays.
        ps = connection.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status "
                + "where putoutno=? and paydate<=?) and putoutno=?");
        ps.setString(1,PutOutNo);
        ps.setString(2,afterpaydate);
        ps.setString(3,PutOutNo);
        rs = ps.executeQuery();
        if(rs.next()) {
            LastPayDate=rs.getString("paydate");

            ConFeeRemain=rs.getDouble("confeeremain");
        }
        rs.close();

        ps.close();

        double BuyCorpInte=0.00;
        double BuySum=0.00;
        double BuyAccountAmt=0.00;
        double KeepCorpSum=0.00;
        // tolamt and PayDaiCorpInteAmt both include the Pay fine amounts, and each total falls to
        // 0 if the BBIID row is absent.
        ps = connection.prepareStatement("select (Buy_Corp_Sum+Buy_Inte_Sum+Pay_Inte_Fine_Amt+Pay_Corp_Fine_Amt+Buy_Bank_Inte_Fine+Buy_Bank_Corp_Fine) as tolamt, (Pay_Corp_Amt+Pay_Inte_Amt+Pay_Inte_Fine_Amt+Pay_Corp_Fine_Amt) as PayDaiCorpInteAmt, " +
                " (Buy_Corp_Amt+Buy_Inte_Amt+Buy_Bank_Inte_Fine+Buy_Bank_Corp_Fine) as PayAcountAmt from Buy_Back_Info  WHERE BBI_id=?");
        ps.setString(1,BBIID);
        rs = ps.executeQuery();
        if(rs.next()) {
            BuySum = rs.getDouble("tolamt");//代偿金额
            BuyCorpInte = rs.getDouble("PayDaiCorpInteAmt");//逾期利息
            BuyAccountAmt =rs.getDouble("PayAcountAmt");//代偿入帐金额
        }
        rs.close();

        ps.close();


        //查询剩余的延期费用
        double ConFeeCorp=0.00;
        // Sums the unpaid fee principal for instalments before afterpaydate; the Inte column is
        // not read.
        ps = connection.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <? and putoutno=?");
        ps.setString(1,afterpaydate);
        ps.setString(2,PutOutNo);
        rs = ps.executeQuery();
        while(rs.next()) {
            ConFeeCorp=rs.getDouble("corp");

        }
        rs.close();

        ps.close();

        // FeeDays runs from the last due date to the window end; for example, a last due date 10
        // days before afterpaydate gives 10.
        int FeeDays =DateTools.getDays(LastPayDate, afterpaydate);

        String SerialNo=tran111+BillNo;

        params = SetInputPara(params, "TransNo", tran111);
        params = SetInputPara(params, "BillNo", BillNo);
        params = SetInputPara(params, "SerialNo", SerialNo);

        params = SetInputPara(params, "AccDate", trandate);
        params = SetInputPara(params, "DeductType","S");//自动代扣末  提前还款
        params = SetInputPara(params, "PutOutNo", PutOutNo);
        // sterm and aheadnum keep their initial 0.
        params = SetInputPara(params, "STerm", sterm);
        params = SetInputPara(params, "AheadNum", aheadnum);
        params = SetInputPara(params, "BillType", "08");//提前还款
        params = SetInputPara(params, "PayDate", LastPayDate);
        // Appends characters 11 to 18 of the current timestamp string to the pay date.
        params = SetInputPara(params, "SendDate", trandate+" "+StringFunction.getTodayNow().substring(11, 19));
        params = SetInputPara(params, "Currency", La.getCurrency());
        params = SetInputPara(params, "OrgID", La.getOrgID());
        params = SetInputPara(params, "LoanTerm", La.getLoanTerm());
        params = SetInputPara(params, "BusinessType", La.getBusinessType());
        params = SetInputPara(params, "GracePeriod", La.getGracePeriod());
        params = SetInputPara(params, "CustomerType", La.getCustomerType());
        params = SetInputPara(params, "BankCodeNo", La.getBankCodeNo());
        params = SetInputPara(params, "TopBusinessType", La.getTopBusinessType());
        // Prorates the fee: 60.00 / 30 * 10 = 20.00. A putoutday of 0 yields 0.00, which avoids
        // dividing by zero.
        params = SetInputPara(params, "MonyInte", NumberTools.round(putoutday==0?0.00:FeeDeferredValue/putoutday*FeeDays,2));//日补偿金
        params = SetInputPara(params, "PayMonyInte", NumberTools.round(putoutday==0?0.00:FeeInte/putoutday*FeeDays,2));//应付日补偿息
        params = SetInputPara(params, "ConFeeInte", NumberTools.round(ConFeeRemain,2));//延期费用

        // An empty balance map leaves both values at 0; otherwise both account keys are read as
        // Double.
        HashMap map = LedgerGeneral.getBalance(La.getPutOutNo(), connection);
        if(map.size()>0) {
            BalanceValue= NumberTools.toDouble(((Double) map.get("240101002")).doubleValue());
            KeepCorpSum = NumberTools.toDouble(((Double) map.get("112201009")).doubleValue());

        }

        // PenaltyFee subtracts the full, unprorated FeeDeferredValue. For example, 120.00 - 60.00
        // = 60.00, even when MonyInte above is 20.00.
        double PenaltyFee = BalanceValue-FeeDeferredValue;
        // For example, a kept principal of 500.00, outstanding fee principal of 150.00 and
        // next-term fee principal of 50.00 give 300.00.
        double KeepCorpSumTemp = KeepCorpSum-ConFeeCorp-FeeCorp;
        params = SetInputPara(params, "PayDeferFeeAmt", NumberTools.round(PenaltyFee,2));//延期扣收费
        params = SetInputPara(params, "PayDaiChangAmt", NumberTools.round(BuySum,2));//代偿金额
        params = SetInputPara(params, "PayDaiCorpInteAmt", NumberTools.round(BuyCorpInte,2));//逾期利息
        params = SetInputPara(params, "PayCorpFeeAmt", NumberTools.round(KeepCorpSumTemp,2));//保留本金费
        params = SetInputPara(params, "PayAcountAmt", NumberTools.round(BuyAccountAmt,2));//代偿入帐金额
        // CalcBackBill fills BB from params before BB is registered with LedgerDeal, so this order
        // must stay.
        new CalcAheadPay().CalcBackBill(params,BB);
        LedgerDeal(LD,LG,params,register("LoanBalance",La).register("BackBill",BB));
        // The queued batches are executed only here, including the LoanBackStatus batch, and then
        // each object is closed.
        LD.executeBatch();
        LG.executeBatch();
        BB.executeBatch();
        La.executeBatch();
        LBS.executeBatch();
        LBS.close();

        La.close();
        LD.close();
        LG.close();
        BB.close();
    }


}

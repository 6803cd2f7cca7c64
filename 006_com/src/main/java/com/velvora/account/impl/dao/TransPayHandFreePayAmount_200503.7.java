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
 * Batch repayment transactions that create back bills, post them to the ledger and commit in
 * chunks of 500.
 */
public class TransPayHandFreePayAmount_200503 extends TransProvider implements TransactionImpl  {
    /**
     * 按期次核销指定借据，单据类型 11
     * 属性 1tranCode (交易号)
     * 属性 2putOutNo (发放流水号)
     * 属性 3para (参数设置)
     * 属性 5Conn
     * @throws Exception
     */
    public void BatchPayAccSZ(String tranCode, String putOutNo, HashMap<String, String> para,String tranNo, Connection conn) throws Exception {
        // The keys are read exactly as written: "Sterm", "ACCDATE" and "TranSchannel".
        String sTerm = DataConvert.toString(para.get("Sterm"));

        String accDate = DataConvert.toString(para.get("ACCDATE"));
        String tranChannel = DataConvert.toString(para.get("TranSchannel"));
        String accDate1 = DateTools.getStringDate(accDate);
        // 当日已用的最大单据号
        int maxId = NumberTools.getMaxNo("Back_Bill","BillNo",accDate1,8,conn);
        //单据唯一编号
        String billNo = "";
        //单据流水
        String sSerialNo = "";
        int nCnt = 0;
        //Loan_Balance
        LoanBalance log = new LoanBalance();
        //Back_Bill
        BackBill bb = new BackBill();
        //LedgerDetail
        LedgerDetail ld = new LedgerDetail();
        //LedgerGeneral
        LedgerGeneral lg = new LedgerGeneral();
        //LoanBackStatus
        LoanBackStatus lb = new LoanBackStatus();
        bb.OpenInsertBackBill(conn);
        lb.OpenUpdateSql(conn);
        log.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        // lg 更新总账表
        lg.OpenUpAndInLedgerGeneral(conn);
        String fromSQL = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
        // Only the status rows of the given term and PutOutNo are selected, joined to a
        // Loan_Balance row with loanstatus 0 or 1 and no commonflag.
        String fromSQLBack = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
        PreparedStatement pstmt = conn.prepareStatement(fromSQL);
        PreparedStatement pstmt1 = conn.prepareStatement(fromSQLBack);
        pstmt1.setString(1,sTerm);
        pstmt1.setString(2,putOutNo);
        //查询还款状态
        ResultSet rs1 = pstmt1.executeQuery();
        try {
            while (rs1.next()) {
                String fromPutOutNo = rs1.getString("PutOutNo");
                pstmt.setString(1, fromPutOutNo);
                //结果集
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    log.SetLoanBalance(rs);
                }
                rs.close();
                maxId++;
                // The bill number is accDate1 followed by maxId left-padded with zeros to 8
                // digits. If getMaxNo returned 41, the first row gets accDate1 + "00000042" and
                // each later row the next number.
                billNo = accDate1 + NumberTools.lPad(maxId, 8, '0');
                sSerialNo = tranCode + billNo;

                //-- 存储计算后返回的变量
                HashMap<String, AttributeField> HashPara = new HashMap<String, AttributeField>();
                HashPara = SetInputPara(HashPara,"BillNo",billNo);
                HashPara = SetInputPara(HashPara,"SerialNo",sSerialNo);
                HashPara = SetInputPara(HashPara,"LoanTerm",log.getLoanTerm());
                HashPara = SetInputPara(HashPara,"BusinessType",log.getBusinessType());
                HashPara = SetInputPara(HashPara,"OrgID",log.getOrgID());
                HashPara = SetInputPara(HashPara,"GracePeriod",log.getGracePeriod());
                HashPara = SetInputPara(HashPara,"TransNo",tranCode);
                HashPara = SetInputPara(HashPara, "BillType", "11");
                HashPara = SetInputPara(HashPara, "AccDate", accDate);
                HashPara = SetInputPara(HashPara, "DeductType", "B");
                HashPara = SetInputPara(HashPara, "PutOutNo", fromPutOutNo);
                // Term, schedule and amount fields come from the status row; loan attributes come
                // from the Loan_Balance row loaded above.
                HashPara = SetInputPara(HashPara, "STerm", rs1.getInt("STerm"));
                HashPara = SetInputPara(HashPara, "AheadNum", rs1.getInt("AheadNum"));
                HashPara = SetInputPara(HashPara, "PayDate", rs1.getString("PayDate"));
                HashPara = SetInputPara(HashPara, "Currency", log.getCurrency());
                HashPara = SetInputPara(HashPara, "BankCodeNo", log.getBankCodeNo());
                HashPara = SetInputPara(HashPara, "CustomerType", log.getCustomerType());
                HashPara = SetInputPara(HashPara, "SendDate", StringFunction.getTodayNow());
                HashPara = SetInputPara(HashPara, "dcPayCorp", rs1.getDouble("dcPayCorp"));
                HashPara = SetInputPara(HashPara, "dcActualCorp", rs1.getDouble("dcActualCorp"));
                HashPara = SetInputPara(HashPara, "dcPayInte", rs1.getDouble("dcPayInte"));
                HashPara = SetInputPara(HashPara, "dcActualInte", rs1.getDouble("dcActualInte"));
                HashPara = SetInputPara(HashPara, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
                HashPara = SetInputPara(HashPara, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
                HashPara = SetInputPara(HashPara, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));
                HashPara = SetInputPara(HashPara, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));
                HashPara = SetInputPara(HashPara, "dcPayDate", rs1.getString("dcPayDate"));
                HashPara = SetInputPara(HashPara, "dcStatus", rs1.getString("dcStatus"));
                HashPara = SetInputPara(HashPara, "TranSchannel", tranChannel);
                //计算费用
                new CalcLoanPay().CalcBackBill(HashPara, bb);
                //注册参数并提交給总账类
                LedgerDeal(ld, lg, HashPara, register("LoanBalance", log).register("BackBill", bb));
                // These calls only queue statements; they run at the next executeBatch.
                bb.InsertBackBill();
                lb.UpdateSql();
                log.UpdateLoanBalance();
                nCnt++;
                // Every 500 status rows all five batches are sent and committed, so a later
                // failure rolls back only the rows queued since the last commit; earlier chunks
                // stay written.
                if (nCnt >= 500) {
                    nCnt = 0;
                    bb.executeBatch();
                    lb.executeBatch();
                    log.executeBatch();
                    ld.executeBatch();
                    lg.executeBatch();
                    conn.commit();
                }
            }
            // Sends the remaining rows, fewer than 500, and commits; it also runs when the query
            // returned nothing.
            bb.executeBatch();
            lb.executeBatch();
            log.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            conn.commit();
            bb.close();
            lb.close();
            log.close();
            ld.close();
            lg.close();
            rs1.close();
            pstmt.close();
            pstmt1.close();
        } catch (Exception e) {
            // Undoes only work since the last commit, then rethrows so the caller sees the
            // failure.
            conn.rollback();
            throw e;
        }
    }


    /**
     * 按期次核销指定借据，单据类型 04
     * 属性 1tranCode (交易号)
     * 属性 2putOutNo (发放流水号)
     * 属性 3para (参数设置)
     * 属性 5Conn
     * @throws Exception
     */
    public void IRRBatchPayAccSZ(String tranCode, String putOutNo, HashMap<String, String> para,String tranNo, Connection conn) throws Exception {
        String sTerm = DataConvert.toString(para.get("Sterm"));
        String accDate = DataConvert.toString(para.get("ACCDATE"));
        String tranChannel = DataConvert.toString(para.get("TranSchannel"));
        String accDate1 = DateTools.getStringDate(accDate);
        // 当日已用的最大单据号
        int maxId = NumberTools.getMaxNo("Back_Bill","BillNo",accDate1,8,conn);
        //单据唯一编号
        String billNo = "";
        //单据流水
        String sSerialNo = "";
        int nCnt = 0;

        LoanBalance log = new LoanBalance();
        BackBill bb = new BackBill();
        LedgerDetail ld = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        LoanBackStatus lb = new LoanBackStatus();
        bb.OpenInsertBackBill(conn);
        lb.OpenUpdateSql(conn);
        log.OpenUpdateLoanBalance(conn);
        ld.OpenInsertLedgerDetail(conn);
        // lg 更新总账表
        lg.OpenUpdateLedgerGeneral(conn);
        String fromSQL = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
        String fromSQLBack = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";

        PreparedStatement pstmt = conn.prepareStatement(fromSQL);
        PreparedStatement pstmt1 = conn.prepareStatement(fromSQLBack);
        pstmt1.setString(1,sTerm);
        pstmt1.setString(2,putOutNo);
        //查询还款状态
        ResultSet rs1 = pstmt1.executeQuery();
        try {
            while (rs1.next()) {
                String fromPutOutNo = rs1.getString("PutOutNo");
                pstmt.setString(1, fromPutOutNo);
                //结果集
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    log.SetLoanBalance(rs);
                }
                rs.close();
                //依据日期变化成BilNo
                maxId++;
                billNo = accDate1 + NumberTools.lPad(maxId, 8, '0');
                sSerialNo = tranCode + billNo;

                //-- 存储计算后返回的变量
                HashMap<String, AttributeField> HashPara = new HashMap<String, AttributeField>();
                HashPara = SetInputPara(HashPara,"BillNo",billNo);
                HashPara = SetInputPara(HashPara,"SerialNo",sSerialNo);
                HashPara = SetInputPara(HashPara,"LoanTerm",log.getLoanTerm());
                HashPara = SetInputPara(HashPara,"BusinessType",log.getBusinessType());
                HashPara = SetInputPara(HashPara,"OrgID",log.getOrgID());
                HashPara = SetInputPara(HashPara,"GracePeriod",log.getGracePeriod());
                HashPara = SetInputPara(HashPara,"TransNo",tranCode);
                HashPara = SetInputPara(HashPara, "BillType", "04");
                HashPara = SetInputPara(HashPara, "AccDate", accDate);
                HashPara = SetInputPara(HashPara, "DeductType", "B");
                HashPara = SetInputPara(HashPara, "PutOutNo", fromPutOutNo);
                HashPara = SetInputPara(HashPara, "STerm", rs1.getInt("STerm"));
                HashPara = SetInputPara(HashPara, "AheadNum", rs1.getInt("AheadNum"));
                HashPara = SetInputPara(HashPara, "PayDate", rs1.getString("PayDate"));
                HashPara = SetInputPara(HashPara, "Currency", log.getCurrency());
                HashPara = SetInputPara(HashPara, "BankCodeNo", log.getBankCodeNo());
                HashPara = SetInputPara(HashPara, "CustomerType", log.getCustomerType());
                HashPara = SetInputPara(HashPara, "SendDate", StringFunction.getTodayNow());
                HashPara = SetInputPara(HashPara, "dcPayCorp", rs1.getDouble("dcPayCorp"));
                HashPara = SetInputPara(HashPara, "dcActualCorp", rs1.getDouble("dcActualCorp"));
                HashPara = SetInputPara(HashPara, "dcPayInte", rs1.getDouble("dcPayInte"));
                HashPara = SetInputPara(HashPara, "dcActualInte", rs1.getDouble("dcActualInte"));
                HashPara = SetInputPara(HashPara, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
                HashPara = SetInputPara(HashPara, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine"));
                HashPara = SetInputPara(HashPara, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));
                HashPara = SetInputPara(HashPara, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));
                HashPara = SetInputPara(HashPara, "dcPayDate", rs1.getString("dcPayDate"));
                HashPara = SetInputPara(HashPara, "dcStatus", rs1.getString("dcStatus"));
                HashPara = SetInputPara(HashPara, "TranSchannel", tranChannel);
                // 应还本金与应还利息之和
                HashPara = SetInputPara(HashPara, "PayCorpInte", rs1.getDouble("dcPayCorp")+ rs1.getDouble("dcPayInte"));
                //计算费用
                new CalcLoanPay().CalcBackBill(HashPara, bb);
                //注册参数并提交給总账类
                LedgerDeal(ld, lg, HashPara, register("LoanBalance", log).register("BackBill", bb));
                bb.InsertBackBill();
                nCnt++;
                if (nCnt >= 500) {
                    nCnt = 0;
                    bb.executeBatch();
                    lb.executeBatch();
                    log.executeBatch();
                    ld.executeBatch();
                    lg.executeBatch();
                    conn.commit();
                }
            }
            bb.executeBatch();
            lb.executeBatch();
            log.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            conn.commit();
            bb.close();
            lb.close();
            log.close();
            ld.close();
            lg.close();
            rs1.close();
            pstmt.close();
            pstmt1.close();
        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }


 /**
  * Bills every installment due one day after sAccdate as bill type 02, one bill per loan and term,
  * and hands each to the ledger.
  */
 public void BatchPayAvgLF(String sTranNo, String sAccdate, Connection conn) throws Exception {
        String accDate = sAccdate;
        // sAccdate now holds the converted form used in the bill number; accDate keeps the
        // original value passed as AccDate.
        sAccdate = DateTools.getStringDate(sAccdate);
        // Bills are drawn for installments due one day after the accounting date.
        String sPayAccdate = DateTools.getRelativeDate(accDate, "D", 1);
        String sSerialNo = "";
        String sBillNo = "";
        String sMinPayDate="";
        int iAheadNum = 0;
        int nCnt = 0;
        int term=0;

        double cashFlowTotal = 0;
        double fee_DeferredValue = 0;
        double fee_Inte = 0;
        double conFee =0;
        double payInte=0;
        double payOverdueCorp=0;
        LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral();
        BackBill backBill = new BackBill();
        LoanBackStatus loanBackStatus = new LoanBackStatus();
        LoanBalance balance = new LoanBalance();
        backBill.OpenInsertBackBill(conn);
        loanBackStatus.OpenUpdateSql(conn);
        balance.OpenUpdateLoanBalance(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        // Finds the earliest due date on or before sPayAccdate that still has payoffflag '0'; the
        // day count from it decides whether interest is posted.
        String sSelectLoanBack="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+sPayAccdate+"' ";
        // Only installments due exactly on sPayAccdate and not flagged '1' in payoffflag are
        // billed.
        String sFromSql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' ";
        // 排除本期已有 02 类已生效单据的借据
        sFromSql+=" AND  NOT exists (select  1  from  back_bill " +
                " where billtype='02' " +
                " and billstatus='1' and sterm=ls.sterm " +
                " and putoutno=ls.putoutno)   ";
        PreparedStatement pstmt = conn.prepareStatement(sFromSql);
        pstmt.setString(1,sPayAccdate);
        ResultSet rs = pstmt.executeQuery();

        // 不计利息天数
        GetLedgerDetailList unCalFineImpl =new GetLedgerDetailList();
        try {
            while (rs.next()) {
                nCnt++;
                //不计利息
                //获取不计利息基准日
                String unCalInteDate="";

                PreparedStatement pstmt1 = conn.prepareStatement(sSelectLoanBack);
                pstmt1.setString(1,rs.getString("putoutno"));
                ResultSet rs1 = pstmt1.executeQuery();
                if (rs1.next()){
                    unCalInteDate= DataConvert.toString(rs1.getString("PayDate"));
                }
                rs1.close();
                pstmt1.close();
                if (unCalInteDate=="")unCalInteDate=sPayAccdate;

                // Number of days from the earliest unpaid due date to sPayAccdate, compared below
                // against the bank's no-interest limit.
                int days=DateTools.getDays(unCalInteDate,sPayAccdate);
                // Loads the loan's balance row by PutOutNo on every row before its getters fill
                // the parameters.
                balance.SetLoanBalance(rs.getString("putoutno"), conn);
                sSerialNo = "";
                sBillNo = "";
                String sputoutno = rs.getString("putoutno");
                String sbankcodeno = rs.getString("bankcodeno");
                String sbusinesstype = rs.getString("businesstype");
                String sOrgID = rs.getString("orgid");
                int iSTerm = rs.getInt("sterm");
                iAheadNum = rs.getInt("aheadnum");
                cashFlowTotal=rs.getDouble("cashflow");
                fee_DeferredValue=rs.getDouble("feedeferredvalue");
                fee_Inte=rs.getDouble("feeinte");
                conFee=rs.getDouble("confee");
                payInte=rs.getDouble("payinte");
                payOverdueCorp=rs.getDouble("payoverduecorp");
                HashMap<String, AttributeField> inputArgs = new HashMap<String, AttributeField>();
                inputArgs = SetInputPara(inputArgs, "LoanTerm", balance.getLoanTerm());
                inputArgs = SetInputPara(inputArgs, "BusinessType", balance.getBusinessType());
                inputArgs = SetInputPara(inputArgs, "OrgID", balance.getOrgID());
                inputArgs = SetInputPara(inputArgs, "GracePeriod", balance.getGracePeriod());
                inputArgs = SetInputPara(inputArgs, "TransNo", sTranNo);
                inputArgs = SetInputPara(inputArgs, "BillType", "02");
                inputArgs = SetInputPara(inputArgs, "AccDate", accDate);
                inputArgs = SetInputPara(inputArgs, "DeductType", "B");
                inputArgs = SetInputPara(inputArgs, "PutOutNo", sputoutno);
                inputArgs = SetInputPara(inputArgs, "STerm", iSTerm);
                inputArgs = SetInputPara(inputArgs, "AheadNum", iAheadNum);
                inputArgs = SetInputPara(inputArgs, "PayDate", sPayAccdate);
                inputArgs = SetInputPara(inputArgs, "Currency", balance.getCurrency());
                inputArgs = SetInputPara(inputArgs, "BankCodeNo", balance.getBankCodeNo());
                inputArgs = SetInputPara(inputArgs, "CustomerType", balance.getCustomerType());
                inputArgs = SetInputPara(inputArgs, "SendDate", StringFunction.getTodayNow());
                // The fee amounts are rounded to two decimal places before they reach the
                // calculation.
                inputArgs = SetInputPara(inputArgs, "MonyInte", NumberTools.round(fee_DeferredValue,2));
                inputArgs = SetInputPara(inputArgs, "PayMonyInte", NumberTools.round(fee_Inte,2));
                inputArgs = SetInputPara(inputArgs, "ConFeeInte", NumberTools.round(conFee,2));
                inputArgs = SetInputPara(inputArgs, "TopBusinessType", balance.getTopBusinessType());
                // Only TransModle 2, 3 or 4 carries overdue principal plus interest as
                // PayCorpInte, e.g. 1000.00 + 45.50 = 1045.50; every other mode passes 0.
                if("2".equals(balance.getTransModle())
                        ||"3".equals(balance.getTransModle())
                        ||"4".equals(balance.getTransModle())){
                    inputArgs = SetInputPara(inputArgs, "PayCorpInte", payOverdueCorp+payInte);
                }else{
                    inputArgs = SetInputPara(inputArgs, "PayCorpInte", 0);
                }

                // The bill number is built from the transaction number, the converted date and the
                // PutOutNo, so one loan gets the same number every time it is billed for the same
                // date.
                sBillNo = sTranNo + sAccdate + balance.getPutOutNo() ;
                // The serial number prefixes the transaction number again, so it appears twice in
                // the serial.
                sSerialNo = sTranNo + sBillNo ;// 交易流水 交易类型+单据号码
                inputArgs = SetInputPara(inputArgs, "BillNo", sBillNo);
                inputArgs = SetInputPara(inputArgs, "SerialNo", sSerialNo);
                //计算
                new CalcLoanPay().CalcBackBill(inputArgs, backBill);
                //是否计息判断
                if(days>unCalFineImpl.getNotCalInte(balance.getBankCodeNo(),conn)){
                    inputArgs = SetInputPara(inputArgs, "MonyInte",0);
                    inputArgs = SetInputPara(inputArgs, "PayMonyInte",0);
                    inputArgs = SetInputPara(inputArgs, "ConFeeInte",0);
                }

                // 注册参数并提交给总账类
                LedgerDeal(ledgerDetail, ledgerGeneral, inputArgs, register("LoanBalance", balance).register("BackBill", backBill));
                backBill.InsertBackBill();
                // nCnt is counted up at the start of each row, so the commit follows every 500th
                // row processed.
                if (nCnt % 500 == 0) {
                    backBill.executeBatch();
                    ledgerDetail.executeBatch();
                    ledgerGeneral.executeBatch();
                    conn.commit();
                    System.out.println("已处理"+nCnt+"笔");
                }
            }
            // Sends whatever is left after the last full chunk of 500 and commits it; this also
            // runs when no row was selected.
            backBill.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            conn.commit();
            backBill.close();
            loanBackStatus.close();
            balance.close();
            ledgerDetail.close();
            ledgerGeneral.close();
            rs.close();
            pstmt.close();

        } catch (Exception e) {
            conn.rollback();
            throw e;
        }
    }


}

/*
 * Books a repayment for each loan listed in a JSON array. For each element IrrRepayLoan builds a
 * parameter map from the loan balance and the DTO's due amounts, and CalcLoanPay fills a BackBill
 * that is queued for insert. The ledger details linked to the DTO's relative bill are posted. That
 * bill and the loan's open buy-back record are set to status '2', the loan's status temp rows are
 * rebuilt, and the loan balance is replaced from its temp copy before all batches are flushed.
 */
package com.seldetia.inteface.service.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BackBillDTO;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class TransPay200901 extends TransProvider {


    /**
     * Each element is handled with its own entities on the caller's connection, which this method
     * never commits.
     */
    public void IrrRepayLoan(String sTransNo, JSONArray jData, Connection conn) throws Exception {
        String sPutOutDate = "";
        String sTerm = "";
        String sPputOutNo = "";
        BackBillDTO bDTO = new BackBillDTO();
        for (int ii = 0; ii < jData.size(); ii++) {
            //构建对账实体
            BackBill bill = new BackBill();
            bDTO = JSON.parseObject(jData.get(ii).toString(), BackBillDTO.class);
            /*构建一系列数据库对象*/
            LoanBackStatus status = new LoanBackStatus();
            LedgerDetail accountDetail = new LedgerDetail();
            LedgerGeneral account = new LedgerGeneral();
            LoanBalance balance = new LoanBalance();
            balance.OpenUpdateLoanBalance(conn);
            accountDetail.OpenInsertLedgerDetail(conn);
            account.OpenUpAndInLedgerGeneral(conn);
            // bill is opened for insert because InsertBackBill below queues the calculated bill;
            // it is written by bill.executeBatch at the end.
            bill.OpenInsertBackBill(conn);
            HashMap parameter = new HashMap();
            //获取借据号
            String sPutOutNo = bDTO.getPutOutNo();
            //获取贷款合同表余额
            balance.SetLoanBalance(sPutOutNo, conn);
            //获取记账时间
            String sAccountDate = (new SimpleDateFormat("yyyy/MM/dd")).format(bDTO.getAcctDate());
            String sRelativeBillNo = bDTO.getBillNo(); //放款表流水号
            String sSerialNo = sTransNo + sRelativeBillNo;//拼接序列号,以便撤销
            //设置输入参数
            parameter = SetInputPara(parameter, "TransNo", sTransNo);
            parameter = SetInputPara(parameter, "BillNo", sRelativeBillNo);
            parameter = SetInputPara(parameter, "SerialNo", sSerialNo);
            parameter = SetInputPara(parameter, "AccDate", sAccountDate);
            parameter = SetInputPara(parameter, "DeductType", "S");
            parameter = SetInputPara(parameter, "PutOutNo", sPutOutNo);
            // STerm is fixed at 0 and BillType is 58 for this transaction.
            parameter = SetInputPara(parameter, "STerm", 0);
            parameter = SetInputPara(parameter, "AheadNum", "0");
            parameter = SetInputPara(parameter, "BillType", "58");
            parameter = SetInputPara(parameter, "PayDate", bDTO.getPayDate());
            parameter = SetInputPara(parameter, "SendDate", StringFunction.getTodayNow());
            parameter = SetInputPara(parameter, "Currency", balance.getCurrency());
            parameter = SetInputPara(parameter, "OrgID", balance.getOrgID());
            parameter = SetInputPara(parameter, "LoanTerm", balance.getLoanTerm());
            parameter = SetInputPara(parameter, "BusinessType", balance.getBusinessType());
            parameter = SetInputPara(parameter, "GracePeriod", balance.getGracePeriod());
            parameter = SetInputPara(parameter, "CustomerType", balance.getCustomerType());
            parameter = SetInputPara(parameter, "BankCodeNo", balance.getBankCodeNo());
            parameter = SetInputPara(parameter, "TopBusinessType", balance.getTopBusinessType());
            parameter = SetInputPara(parameter, "TranSchannel", bDTO.getTransChannel());
            //应还金额
            parameter = SetInputPara(parameter, "PayInte", bDTO.getPayInte());
            // The due amounts are passed from the DTO as they are, without rounding.
            parameter = SetInputPara(parameter, "PayInnerInte", bDTO.getPayInnerInte());
            parameter = SetInputPara(parameter, "PayOverdueCorp", bDTO.getPayOverdueCorp());
            parameter = SetInputPara(parameter, "PayOutInte", bDTO.getPayOutInte());
            parameter = SetInputPara(parameter, "PayInnerInteFine", bDTO.getPayInnerInteFine());
            parameter = SetInputPara(parameter, "PayOutInteFine", bDTO.getPayOutInteFine());
            // DeductType is set a second time, now to B, after the S set above and before the
            // calculation runs.
            parameter = SetInputPara(parameter, "DeductType", "B");
            //调用试算
            new CalcLoanPay().CalcBackBill(parameter, bill);
            bill.InsertBackBill();
            ArrayList ldList = new ArrayList();
            GetLedgerDetailList gldl = new GetLedgerDetailList();
            // Ledger details are looked up by the DTO's relative bill number, not the getBillNo
            // value used for BillNo, and are posted only when at least one is found.
            ldList = (ArrayList) gldl.getLdList(sPutOutNo, bDTO.getRelativeBillNo(), "", conn);
            if (ldList.size() > 0) {
                this.LedgerDetailDeal(accountDetail, account, parameter, ldList);
            }
            // These two updates run immediately on conn, ahead of the batched ledger and bill
            // writes flushed at the end.
            PreparedStatement billPs = conn.prepareStatement("update back_bill set billstatus='2'  where billno=?");
            billPs.setString(1, bDTO.getRelativeBillNo());
            billPs.execute();
            billPs.close();
            // Only buy-back rows still in status 1 move to 2, so running the same loan again
            // changes none of them.
            PreparedStatement buPs = conn.prepareStatement("update Buy_Back_Info set BB_Status='2'  where Put_Out_No=? and BB_Status='1'");
            buPs.setString(1, bDTO.getPutOutNo());
            buPs.execute();
            buPs.close();

            //更新状态
            status.OpenDeleteDCLoanBackStatusTemp(conn);
            // The status temp rows are deleted before being inserted again; the status batch is
            // sent at status.executeBatch below.
            status.DeleteDCLoanBackStatusTemp(sPutOutNo, conn);

            status.OpenInsertDCLoanBackStatusTemp(conn);
            status.InsertDCLoanBackStatusTemp(sPutOutNo, conn);

            //更新余额
            balance.OpenDeleteLoanBalance(conn);
            // The loan balance rows are deleted and then inserted again from the temp copy.
            balance.DeleteLoanBalanceTemp(sPutOutNo, conn);
            balance.OpenInsertLoanBalanceFromTemp(conn);
            balance.InsertLoanBalanceFromTemp(sPutOutNo, conn);
            //更新
            accountDetail.executeBatch();
            // The ledger detail, general ledger, bill and status batches are flushed in this
            // order; status is closed right after its flush.
            account.executeBatch();
            bill.executeBatch();
            status.executeBatch();
            status.close();
            //手动关闭各个流
            balance.close();
            accountDetail.close();
            account.close();
        }
    }

}

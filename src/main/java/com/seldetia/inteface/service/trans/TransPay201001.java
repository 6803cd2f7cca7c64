/*
 * For each loan in a JSON array, posts the ledger details linked to a related bill and sets that
 * bill to status '2'. IrrRepayLoan loads the loan balance and builds a parameter map from it and
 * the DTO's due amounts. It hands that map and the linked details to LedgerDetailDeal; no BackBill
 * is calculated here.
 */
package com.seldetia.inteface.service.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvora.account.Deal.TransProvider;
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

public class TransPay201001 extends TransProvider {


    /**
     * Elements are processed in order on the caller's connection; nothing here commits.
     */
    public void IrrRepayLoan(String sTransNo, JSONArray jData, Connection conn) throws Exception {
        String sPutOutDate = "";
        String sTerm = "";
        String sPputOutNo = "";
        BackBillDTO bDTO = new BackBillDTO();
        for (int ii = 0; ii < jData.size(); ii++) {
            bDTO = JSON.parseObject(jData.get(ii).toString(), BackBillDTO.class);
            /*构建一系列数据库对象*/
            LoanBackStatus status = new LoanBackStatus();
            LedgerDetail accountDetail = new LedgerDetail();
            LedgerGeneral account = new LedgerGeneral();
            LoanBalance balance = new LoanBalance();
            // Only the ledger detail and general ledger objects are opened; LoanBalance only
            // supplies parameter values below.
            accountDetail.OpenInsertLedgerDetail(conn);
            account.OpenUpAndInLedgerGeneral(conn);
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
            // The header values match bill type 58 in TransPay200901, but DeductType stays S here
            // because it is not set again.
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
            // Due amounts go from the DTO into the map unrounded; LedgerDetailDeal receives them
            // together with the linked details.
            parameter = SetInputPara(parameter, "PayInnerInte", bDTO.getPayInnerInte());
            parameter = SetInputPara(parameter, "PayOverdueCorp", bDTO.getPayOverdueCorp());
            parameter = SetInputPara(parameter, "PayOutInte", bDTO.getPayOutInte());
            parameter = SetInputPara(parameter, "PayInnerInteFine", bDTO.getPayInnerInteFine());
            parameter = SetInputPara(parameter, "PayOutInteFine", bDTO.getPayOutInteFine());
            ArrayList ldList = new ArrayList();
            GetLedgerDetailList gldl = new GetLedgerDetailList();
            // Details are looked up by the DTO's relative bill number rather than getBillNo, and
            // LedgerDetailDeal runs only when at least one is found.
            ldList = (ArrayList) gldl.getLdList(sPutOutNo, bDTO.getRelativeBillNo(), "", conn);
            if (ldList.size() > 0) {
                this.LedgerDetailDeal(accountDetail, account, parameter, ldList);
            }
            // This status update executes at once, before the ledger batches below are flushed,
            // and it runs even when no details were found.
            PreparedStatement billPs = conn.prepareStatement("update back_bill set billstatus='2'  where billno=?");
            billPs.setString(1, bDTO.getRelativeBillNo());
            billPs.execute();
            billPs.close();
            //更新
            accountDetail.executeBatch();
            // Both ledger batches are flushed for this element before its objects are closed and
            // the next element is read.
            account.executeBatch();
            status.close();
            //手动关闭各个流
            accountDetail.close();
            account.close();
        }
    }

}

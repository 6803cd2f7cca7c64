/*
 * Processes a batch of settlement bills by posting existing ledger detail entries rather than
 * computing new amounts. For each JSON bill it loads the loan balance and builds a parameter map
 * from fixed settings, balance fields and six amounts copied straight from the bill. It then
 * fetches the ledger detail list tied to the loan and the bill's related bill number, and passes
 * that list to LedgerDetailDeal when it is not empty. Next it sets billstatus to '2' on the
 * related back_bill row through plain JDBC. Last, it executes and closes that bill's ledger
 * writers.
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

/**提前结清-平账处理**/
public class TransPay201201 extends TransProvider {

    //一笔还款利息单独计算流程
    public void IrrRepayLoan(String transNo, JSONArray jsonArray,Connection conn) throws Exception {
        BackBillDTO backBillDTO2 = new BackBillDTO();;
        String relativeBillNo="";
        String sTerm="";
        String actualPayAmount1 = ""; //冲服务费原业务费用

        // Each element is handled independently with its own writer objects; an empty array does
        // nothing.
        for(int i=0;i<jsonArray.size();i++){
            BackBillDTO backBillDTO = JSON.parseObject(jsonArray.get(i).toString(), BackBillDTO.class);
            LoanBackStatus loanBackStatus=new LoanBackStatus();
            LedgerDetail lgLedgerDetail = new LedgerDetail();
            LedgerGeneral lgLedgerGeneral = new LedgerGeneral();
            LoanBalance lgLoanBalance = new LoanBalance();

            // Only the detail and general ledger writers are opened on conn; the loan balance is
            // read below but no update writer is opened for it.
            lgLedgerDetail.OpenInsertLedgerDetail(conn);
            lgLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

            HashMap params = new HashMap();
            String putOutNo = backBillDTO.getPutOutNo(); //借据号
            // Loads the balance record whose getters supply Currency through TopBusinessType in
            // the map, so this must precede those calls.
            lgLoanBalance.SetLoanBalance(putOutNo,conn);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String accDate = formatter.format(backBillDTO.getAcctDate());
            String billNo = backBillDTO.getBillNo();
            String serialNo = transNo+billNo;

            params = this.SetInputPara(params, "TransNo", transNo);
            params = this.SetInputPara(params, "BillNo", billNo);
            params = this.SetInputPara(params, "SerialNo",serialNo);
            params = this.SetInputPara(params, "AccDate", accDate);
            params = this.SetInputPara(params, "DeductType", "S");
            params = this.SetInputPara(params, "PutOutNo", putOutNo);
            // The term is fixed at 0 here instead of being taken from the balance, and BillType is
            // fixed at "59".
            params = this.SetInputPara(params, "STerm", 0);
            params = this.SetInputPara(params, "AheadNum", "0");
            params = this.SetInputPara(params, "BillType","59");
            params = this.SetInputPara(params, "PayDate", backBillDTO.getPayDate());
            params = this.SetInputPara(params, "SendDate", StringFunction.getTodayNow());
            params = this.SetInputPara(params, "Currency", lgLoanBalance.getCurrency());
            params = this.SetInputPara(params, "OrgID", lgLoanBalance.getOrgID());
            params = this.SetInputPara(params, "LoanTerm", lgLoanBalance.getLoanTerm());
            params = this.SetInputPara(params, "BusinessType", lgLoanBalance.getBusinessType());
            params = this.SetInputPara(params, "GracePeriod", lgLoanBalance.getGracePeriod());
            params = this.SetInputPara(params, "CustomerType", lgLoanBalance.getCustomerType());
            params = this.SetInputPara(params, "BankCodeNo", lgLoanBalance.getBankCodeNo());
            params = this.SetInputPara(params, "TopBusinessType", lgLoanBalance.getTopBusinessType());
            params = this.SetInputPara(params, "TranSchannel", backBillDTO.getTransChannel());

            // These six amounts come unchanged from the incoming bill; no calculation adjusts them
            // before they reach the ledger routine.
            params = this.SetInputPara(params, "PayInte", backBillDTO.getPayInte());
            params = this.SetInputPara(params, "PayInnerInte", backBillDTO.getPayInnerInte());
            params = this.SetInputPara(params, "PayOverdueCorp", backBillDTO.getPayOverdueCorp());
            params = this.SetInputPara(params, "PayOutInte", backBillDTO.getPayOutInte());
            params = this.SetInputPara(params, "PayInnerInteFine", backBillDTO.getPayInnerInteFine());
            params = this.SetInputPara(params, "PayOutInteFine", backBillDTO.getPayOutInteFine());

            ArrayList list = new ArrayList();
            GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
            // Looks up ledger detail entries by loan number and the related bill number, with an
            // empty string as the third argument.
            list = getLedgerDetailList.getLdList(putOutNo,backBillDTO.getRelativeBillNo(),"",conn);
            // When no entries are found, no ledger rows are posted for this bill, but the status
            // update below still runs.
            if(list.size()>0){
                this.LedgerDetailDeal(lgLedgerDetail, lgLedgerGeneral, params,list);
            }
            // Marks the related bill, not the current one, with status '2'; this runs on conn
            // directly and does not wait for the batched ledger writes below.
            PreparedStatement st2 = conn.prepareStatement("update back_bill set billstatus='2' "+
                         " where billno=?");
            st2.setString(1, backBillDTO.getRelativeBillNo());
            st2.execute();
            st2.close();

            // Runs the batched detail and general ledger writes queued by LedgerDetailDeal, then
            // closes the objects for this bill.
            lgLedgerDetail.executeBatch();
            lgLedgerGeneral.executeBatch();
            loanBackStatus.close();
            lgLedgerDetail.close();
            lgLedgerGeneral.close();
        }
    }
}

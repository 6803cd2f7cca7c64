/*
 * Posts one early-repayment ledger transaction for each bill in a JSON array, using the caller's
 * connection throughout. For each bill it loads the loan balance by loan number and builds a
 * parameter map from the bill and that balance. It adds three amounts read from the general-ledger
 * balances, and CalcAheadPay fills a BackBill from the map. LedgerDeal then receives the map
 * together with the registered balance and bill. Its batched detail and general ledger writes are
 * executed and the writers closed before the next bill begins.
 */
package com.seldetia.inteface.service.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BackBillDTO;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**提前结清-提前还款**/
public class TransPay201101 extends TransProvider {

    //一笔还款利息单独计算流程
    public void IrrRepayLoan(String transNo, JSONArray jsonArray, Connection conn) throws Exception {

        String relativeBillNo="";//合同编号
        String actualPayAmount1 = ""; //冲服务费原业务费用
        String actualPayAmount2 = ""; // 冲服务费期供费用

        BackBill backBill = null;
        BackBillDTO backBillDTO2 = new BackBillDTO();;
        // Each element is parsed and posted on its own, with fresh ledger and balance objects, so
        // nothing carries from one bill to the next; an empty array posts nothing.
        for(int i=0;i<jsonArray.size();i++){
            backBill = new BackBill();
            BackBillDTO backBillDTO = JSON.parseObject(jsonArray.get(i).toString(), BackBillDTO.class);
            LedgerDetail lgLedgerDetail = new LedgerDetail();
            LedgerGeneral lgLedgerGeneral = new LedgerGeneral();

            LoanBalance lgLoanBalance = new LoanBalance();
            // All three writers are opened on conn here and closed at the end of this same
            // iteration, so every bill gets its own set of prepared writers.
            lgLoanBalance.OpenUpdateLoanBalance(conn);
            lgLedgerDetail.OpenInsertLedgerDetail(conn);
            lgLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

            HashMap p = new HashMap();
            String putOutNo = backBillDTO.getPutOutNo(); //借据号
            // Loads the loan's balance record, which every balance getter used in the map below
            // reads from, so it has to run before those SetInputPara calls.
            lgLoanBalance.SetLoanBalance(putOutNo,conn);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String accDate = formatter.format(backBillDTO.getAcctDate());
            String billNo = backBillDTO.getBillNo();
            // The serial number is the transaction number followed by the bill number, e.g.
            // transNo "T1" and billNo "B9" give "T1B9".
            String serialNo = transNo+billNo;

            p = this.SetInputPara(p, "TransNo", transNo);
            p = this.SetInputPara(p, "BillNo", billNo);
            p = this.SetInputPara(p, "SerialNo",serialNo);
            p = this.SetInputPara(p, "AccDate", accDate);
            p = this.SetInputPara(p, "DeductType", "S");
            p = this.SetInputPara(p, "PutOutNo", putOutNo);
            p = this.SetInputPara(p, "STerm", lgLoanBalance.getSTerm());
            p = this.SetInputPara(p, "AheadNum", "0");
            p = this.SetInputPara(p, "BillType","61");
            p = this.SetInputPara(p, "PayDate", backBillDTO.getPayDate());
            p = this.SetInputPara(p, "SendDate", StringFunction.getTodayNow());
            p = this.SetInputPara(p, "Currency", lgLoanBalance.getCurrency());
            p = this.SetInputPara(p, "OrgID", lgLoanBalance.getOrgID());
            p = this.SetInputPara(p, "LoanTerm", lgLoanBalance.getLoanTerm());
            p = this.SetInputPara(p, "BusinessType", lgLoanBalance.getBusinessType());
            p = this.SetInputPara(p, "GracePeriod", lgLoanBalance.getGracePeriod());
            p = this.SetInputPara(p, "CustomerType", lgLoanBalance.getCustomerType());
            p = this.SetInputPara(p, "BankCodeNo", lgLoanBalance.getBankCodeNo());
            p = this.SetInputPara(p, "TopBusinessType", lgLoanBalance.getTopBusinessType());
            p = this.SetInputPara(p, "TranSchannel", backBillDTO.getTransChannel());

            double feePut = 0.00; //放款手续费利息
            double feeCorp = 0.00;//放款手续费本金
            double OverPutDai=0.00; //计提利息

            HashMap mapLedger =new HashMap();
            // Balances are fetched by the loan number held on the loaded balance; if the returned
            // map is empty, all three amounts stay 0.00 and zeros are passed on.
            mapLedger =  LedgerGeneral.getBalance(lgLoanBalance.getPutOutNo(),conn);//取放款手续费
            if(mapLedger.size()>0){
                feePut=NumberTools.toDouble(((Double)mapLedger.get("112201008")).doubleValue());
                feeCorp=NumberTools.toDouble(((Double)mapLedger.get("112201009")).doubleValue());
                OverPutDai=NumberTools.toDouble(((Double)mapLedger.get("112401002")).doubleValue());
            }
            p = this.SetInputPara(p, "PayFeeCorp", NumberTools.round(feeCorp,2)); //放款手续费本金
            p = this.SetInputPara(p, "PayFeeInte", NumberTools.round(feePut,2)); //放款手续费利息
            p = this.SetInputPara(p, "PayDaiAmt", NumberTools.round(OverPutDai,2));//计提利息

            CalcAheadPay calcIrrLPLoanRepayFilter = new CalcAheadPay();
            // CalcBackBill fills backBill from p, so every parameter it needs must already be in
            // the map; the filled bill is then registered for LedgerDeal.
            calcIrrLPLoanRepayFilter.CalcBackBill(p, backBill);//计算还款流水
            this.LedgerDeal(lgLedgerDetail, lgLedgerGeneral, p,
                    this.register("LoanBalance", lgLoanBalance).register("BackBill", backBill));
            // The writes that LedgerDeal queued are executed here, detail rows before general
            // rows, and then the three objects are closed.
            lgLedgerDetail.executeBatch();
            lgLedgerGeneral.executeBatch();
            lgLoanBalance.close();
            lgLedgerDetail.close();
            lgLedgerGeneral.close();
        }
    }

}

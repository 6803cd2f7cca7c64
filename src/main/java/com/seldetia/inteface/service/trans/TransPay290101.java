/*
 * Posts an early-settlement repayment for each bill in a JSON array, splitting the service-fee
 * payment between fee interest and fee principal. For each bill it loads the loan balance and
 * reads any fee still outstanding on business_putout. It fetches the loan back status of the
 * bill's term and works out the fee split, first from that status and then, if an outstanding fee
 * exists, from business_putout instead. The amounts go into a parameter map that CalcAheadPay
 * turns into a BackBill. For transferred loans they are moved to P-prefixed keys before LedgerDeal
 * posts them. The split is then recorded either on the term's back status or by reducing
 * business_putout, depending on whether an outstanding fee was found.
 */
package com.seldetia.inteface.service.trans;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.BackBillDTO;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**提前结清-提前还款**/
public class TransPay290101 extends TransProvider {

    //一笔还款利息单独计算流程
    public void IrrRepayLoan(String transNo, JSONArray jsonArray, Connection conn) throws Exception {

        String relativeBillNo="";//合同编号
        String actualPayAmount1 = ""; //冲服务费原业务费用
        String actualPayAmount2 = ""; // 冲服务费期供费用

        // Declared outside the loop but overwritten from each bill before use, so no value carries
        // between bills.
        double actualConsuleFee = 0.0;
        double actualPayMoney=0.0;
        BackBill backBill = null;
        BackBillDTO backBillDTO2 = new BackBillDTO();;
        // Each element is processed on its own with fresh writers; an empty array posts nothing.
        for(int i=0;i<jsonArray.size();i++){
            backBill = new BackBill();
            BackBillDTO backBillDTO = JSON.parseObject(jsonArray.get(i).toString(), BackBillDTO.class);
            LedgerDetail lgLedgerDetail = new LedgerDetail();
            LedgerGeneral lgLedgerGeneral = new LedgerGeneral();

            LoanBalance lgLoanBalance = new LoanBalance();
            lgLoanBalance.OpenUpdateLoanBalance(conn);
            lgLedgerDetail.OpenInsertLedgerDetail(conn);
            lgLedgerGeneral.OpenUpAndInLedgerGeneral(conn);

            HashMap p = new HashMap();
            String putOutNo = backBillDTO.getPutOutNo(); //借据号
            lgLoanBalance.SetLoanBalance(putOutNo,conn);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            String accDate = formatter.format(backBillDTO.getAcctDate());

            double feePutInte=0.00; //放款手续费
            double feeCorpInte =0.00;
            // Reads the fee interest and fee principal still recorded on the loan's putout row;
            // with no matching row both stay 0.00, which later selects the back-status update
            // path.
            PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
            ps.setString(1, putOutNo);
            ResultSet rs =  ps.executeQuery();
            if(rs.next()){
                feePutInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
                feeCorpInte=NumberTools.round(rs.getDouble("payfeecorp"),2);
            }
            rs.close();
            ps.close();
            String billNo = backBillDTO.getBillNo();
            String serialNo = transNo+billNo;

            p = this.SetInputPara(p, "TransNo", transNo);
            p = this.SetInputPara(p, "BillNo", billNo);
            p = this.SetInputPara(p, "SerialNo",serialNo);
            p = this.SetInputPara(p, "AccDate", accDate);
            p = this.SetInputPara(p, "DeductType", "S");
            p = this.SetInputPara(p, "PutOutNo", putOutNo);
            p = this.SetInputPara(p, "STerm", lgLoanBalance.getSTerm());
            p = this.SetInputPara(p, "AheadNum", "0");
            p = this.SetInputPara(p, "BillType","07");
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

            double actualOutInteFine = backBillDTO.getActualOutInteFine();//实际罚息利息
            double actualInnerInteFine=backBillDTO.getActualInnerInteFine();//实际复利利息
            actualConsuleFee = backBillDTO.getActualConsuleFee();//提前结清违约金
            actualPayMoney = backBillDTO.getActualPayMoney();

            // Sum of eight actual amounts from the bill, e.g. overdue principal 10, interest 5 and
            // the six others 0 give 15, which is posted as PayDaiAmt.
            double backXYF=backBillDTO.getActualOverdueCorp()+backBillDTO.getActualInte()+backBillDTO.getActualInnerInte()+backBillDTO.getActualOutInte()
                    +backBillDTO.getDcActualInnerFine()+backBillDTO.getDcActualOutFine()+backBillDTO.getBankActualInnerFine()+backBillDTO.getBankActualOutFine();

            LoanBackStatus lgLoanBackStatus = new LoanBackStatus();
            GetLedgerDetailList getLedgerDetailList= new GetLedgerDetailList();
            // Fetches the loan back status for the bill's term; its fee interest and already-paid
            // fee interest drive the default split below.
            lgLoanBackStatus = getLedgerDetailList.getStemLoanBackList(putOutNo,backBillDTO.getsTerm(),conn);
            double actualPayfeeInte=0.00;
            double actuaPayfeeCorp=0.00;
            // Fee interest still due on the term is FeeInte minus ActualPayfeeInte; the payment
            // covers that first and the rest is fee principal. For example, FeeInte 50 and paid 20
            // leave 30: an amount of 100 gives 30 and 70, and an amount of 10 gives 10 and 0.
            if(backBillDTO.getActualPayAmount1()>=lgLoanBackStatus.getFeeInte()- lgLoanBackStatus.getActualPayfeeInte()){
                actualPayfeeInte=lgLoanBackStatus.getFeeInte()- lgLoanBackStatus.getActualPayfeeInte();
                actuaPayfeeCorp=backBillDTO.getActualPayAmount1()-lgLoanBackStatus.getFeeInte()+ lgLoanBackStatus.getActualPayfeeInte();
            }else{
                actualPayfeeInte=backBillDTO.getActualPayAmount1();
                actuaPayfeeCorp=0.00;
            }
            // A non-zero fee left on business_putout overrides the split above. The amount pays
            // fee interest up to feePutInte, and the rest goes to fee principal. For example,
            // feePutInte 40 and an amount of 100 give 40 and 60. When feePutInte is 0, the whole
            // amount is booked as fee principal.
            if(feePutInte>0 || feeCorpInte>0){   //放款服务费已经冲抵完成标志
                if(backBillDTO.getActualPayAmount1()>feePutInte){
                    actualPayfeeInte=feePutInte;
                    actuaPayfeeCorp=backBillDTO.getActualPayAmount1()-feePutInte;
                }else{
                    actualPayfeeInte=backBillDTO.getActualPayAmount1();
                    actuaPayfeeCorp=0.00;
                }

            }
            // The split, accrual sum and penalty amounts enter the map rounded to two places;
            // PayInte also carries the early-settlement penalty, the same value as
            // ActualConsultFee.
            p = this.SetInputPara(p, "PayFeeCorp", NumberTools.round(actuaPayfeeCorp,2)); //冲服务费期供本金
            p = this.SetInputPara(p, "PayFeeInte", NumberTools.round(actualPayfeeInte,2)); //冲服务费期供利息（原业务费用）
            p = this.SetInputPara(p, "PayDaiAmt", NumberTools.round(backXYF,2));//计提
            p = this.SetInputPara(p, "PayForSum", NumberTools.round(actualPayMoney,2));
            p = this.SetInputPara(p, "ActualOutinteFine", NumberTools.round(actualOutInteFine,2));  //逾期利息
            p = this.SetInputPara(p, "ActuaLinnerInteFine", NumberTools.round(actualInnerInteFine,2));//复利利息
            p = this.SetInputPara(p, "ActualConsultFee", NumberTools.round(actualConsuleFee,2));//提前结清违约金
            p = this.SetInputPara(p, "PayInte", NumberTools.round(actualConsuleFee,2));//提前结清违约金

            CalcAheadPay calcIrrLPLoanRepayFilter = new CalcAheadPay();
            // CalcBackBill runs before the transfer check below, so the BackBill is built from
            // these amounts even when the branch later zeroes them in the map for LedgerDeal.
            calcIrrLPLoanRepayFilter.CalcBackBill(p, backBill);//计算还款流水
            // Only when no fee was outstanding on business_putout is the split written to the
            // term's back status; otherwise business_putout is reduced after posting instead.
            if(feePutInte==0 && feeCorpInte==0) {
                LoanBackStatus outStemLoanBackVO = new LoanBackStatus();
                outStemLoanBackVO.OpenUpdateLoanBackStatus(conn);
                outStemLoanBackVO.setPutOutNo(putOutNo);
                outStemLoanBackVO.setSTerm(backBillDTO.getsTerm());
                outStemLoanBackVO.setAheadNum(lgLoanBalance.getAheadNum());
                outStemLoanBackVO.setActualFeeCorp(actuaPayfeeCorp);
                outStemLoanBackVO.setActualPayfeeInte(actualPayfeeInte);
                outStemLoanBackVO.setActualConsuleFee(actualConsuleFee);
                // The pay-off flag is copied unchanged from the fetched status, so this update
                // records amounts without changing that flag.
                outStemLoanBackVO.setPayOffFlag(lgLoanBackStatus.getPayOffFlag());
                outStemLoanBackVO.UpdateLoanBackStatus();
                outStemLoanBackVO.executeBatch();
            }
            //查询借据的转让日期，未转让时为空
            String proputoutno = "";
            // Only a balance row with a positive transfer sum returns a date; with no such row
            // proputoutno stays empty and the loan counts as not transferred.
            PreparedStatement ps2 = conn.prepareStatement("SELECT  lb.transferdate  FROM  LOAN_BALANCE lb "+
                    " where  lb.putoutno=?  and lb.transfersum>0");
            ps2.setString(1, putOutNo);
            ResultSet rs2 =  ps2.executeQuery();
            if(rs2.next()){
                proputoutno=DataConvert.toString(rs2.getString("transferdate"));
            }
            rs2.close();
            ps2.close();
            // Not transferred: the current keys keep their amounts and the P-prefixed keys are
            // zero. Transferred: the current keys are zeroed and the fee split and accrual move to
            // the P-prefixed keys. For example, fee principal 70 becomes PayFeeCorp 0 and
            // PPayFeeCorp 70.
            if ("".equals(proputoutno)) {
                p = this.SetInputPara(p, "PPayFeeCorp", NumberTools.round(0,2)); //冲服务原先费用期供本金
                p = this.SetInputPara(p, "PPayFeeInte", NumberTools.round(0,2)); //冲服务原先费用期供利息（原业务费用）
                p = this.SetInputPara(p, "PPayDaiAmt", NumberTools.round(0,2));//原先计提
            }else {
                p = this.SetInputPara(p, "PayFeeCorp", NumberTools.round(0,2)); //冲服务费期供本金
                p = this.SetInputPara(p, "PayFeeInte", NumberTools.round(0,2)); //冲服务费期供利息（原业务费用）
                p = this.SetInputPara(p, "PayDaiAmt", NumberTools.round(0,2));//计提
                p = this.SetInputPara(p, "PayForSum", NumberTools.round(0,2));
                p = this.SetInputPara(p, "ActualOutinteFine", NumberTools.round(0,2));  //逾期利息
                p = this.SetInputPara(p, "ActuaLinnerInteFine", NumberTools.round(0,2));//复利利息
                p = this.SetInputPara(p, "ActualConsultFee", NumberTools.round(0,2));//提前结清违约金
                p = this.SetInputPara(p, "PPayFeeCorp", NumberTools.round(actuaPayfeeCorp,2)); //冲服务原先费用期供本金
                p = this.SetInputPara(p, "PPayFeeInte", NumberTools.round(actualPayfeeInte,2)); //冲服务原先费用期供利息（原业务费用）
                p = this.SetInputPara(p, "PPayDaiAmt", NumberTools.round(backXYF,2));//原先计提
            }
            // LedgerDeal reads the final map, after the transfer branch, together with the
            // registered balance and bill, and queues ledger writes that are executed just below.
            this.LedgerDeal(lgLedgerDetail, lgLedgerGeneral, p,
                    this.register("LoanBalance", lgLoanBalance).register("BackBill", backBill));
            // Runs this bill's batched detail and general ledger writes, then closes the three
            // writer objects.
            lgLedgerDetail.executeBatch();
            lgLedgerGeneral.executeBatch();
            lgLoanBalance.close();
            lgLedgerDetail.close();
            lgLedgerGeneral.close();
            // Reduces the outstanding fee on business_putout by the unrounded split. For example,
            // outstanding interest 40 and principal 100 with a payment of 100 give a split of 40
            // and 60, leaving 0 and 40. This runs after the ledger batches have been executed.
            if(feePutInte>0 || feeCorpInte>0) {
                PreparedStatement stmt4 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
                stmt4.setDouble(1, actualPayfeeInte);
                stmt4.setDouble(2, actuaPayfeeCorp);
                stmt4.setString(3, putOutNo);
                stmt4.executeUpdate();
                stmt4.close();
            }
        }
    }

}

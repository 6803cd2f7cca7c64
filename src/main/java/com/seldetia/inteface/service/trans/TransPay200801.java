/*
 * Books irregular repayments, one per element of a JSON array. For each element IrrRepayLoan loads
 * the loan balance, fetches the schedule row of the DTO's term and splits the amount paid between
 * outstanding interest and principal. That split and the DTO's actual amounts fill a parameter map
 * that CalcAheadPay turns into a BackBill. The schedule row's actual amounts are then updated, and
 * LedgerDeal posts the ledger entries through the registered LoanBalance and BackBill.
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
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class TransPay200801 extends TransProvider {

	/**
	 * Each element runs with its own ledger objects on the caller's connection; the method never
	 * commits, so transaction control stays with the caller.
	 */
	public void IrrRepayLoan(String sTransNo, JSONArray jData, Connection conn) throws Exception {
		String sPutOutDate = "";
		String sTerm = "";
		String sPputOutNo = "";
		BackBillDTO bDTO = new BackBillDTO();
		//循环还款 ， 针对分笔进行循环处理
		for (int ii = 0; ii < jData.size(); ii++) {
			//构建对账实体
			BackBill bill = new BackBill();
			// Each element is turned back into text and parsed into a BackBillDTO; bDTO is
			// replaced on every pass.
			bDTO = JSON.parseObject(jData.get(ii).toString(), BackBillDTO.class);
			// 构建一系列数据库对象
			LedgerDetail accountDetail = new LedgerDetail();
			LedgerGeneral account = new LedgerGeneral();
			LoanBalance balance = new LoanBalance();
			balance.OpenUpdateLoanBalance(conn);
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
			// STerm comes from the loan balance, while the schedule row below is fetched by the
			// DTO's term.
			parameter = SetInputPara(parameter, "STerm", balance.getSTerm());
			parameter = SetInputPara(parameter, "AheadNum", "0");
			parameter = SetInputPara(parameter, "BillType", "18");
			parameter = SetInputPara(parameter, "PayDate", bDTO.getPayDate());
			// SendDate is the current timestamp, not the DTO's account date.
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
			//实际还款金额
			double dActualOutInteFine = bDTO.getActualOutInteFine();
			double dActualInnerInteFine = bDTO.getActualInnerInteFine();
			double dActualConsuleFee20080 = bDTO.getActualConsuleFee();
			double actualRepay = bDTO.getActualPayMoney();//实际还款总和
			double dOverDueCorp20080 = bDTO.getActualOverdueCorp();
			double actualFeeInte = bDTO.getActualInte();
			double dFeeInnerInte = bDTO.getActualInnerInte();
			double dActualOutInte = bDTO.getActualOutInte();
			double dDcActualInnerFine = bDTO.getDcActualInnerFine();
			double dDcActualOutFine = bDTO.getDcActualOutFine();
			double dBankActualInnerFine = bDTO.getBankActualInnerFine();
			double dBankActualOutFine = bDTO.getBankActualOutFine();
			//查询数据库获得还款计划表对象
			LoanBackStatus backStatus = new LoanBackStatus();
			GetLedgerDetailList gldl = new GetLedgerDetailList();
			backStatus = gldl.getStemLoanBackList(sPutOutNo, bDTO.getsTerm(), conn);
			//计算本金和利息,部分还款差值
			double dActualPayCorp = 0d;
			double dActualPayInte = 0d;
			double dPayAmt = bDTO.getActualPayAmount1();
			// Interest is settled first. Example: interest due 50.00 with 20.00 paid leaves 30.00
			// outstanding. Paying 100.00 gives interest 30.00 and principal 70.00; paying 20.00
			// gives interest 20.00 and principal 0.
			if (dPayAmt >= (backStatus.getFeeInte() - backStatus.getActualPayfeeInte())) {
				dActualPayCorp = dPayAmt - backStatus.getFeeInte() + backStatus.getActualPayfeeInte();
				dActualPayInte = backStatus.getFeeInte() - backStatus.getActualPayfeeInte();
			} else {
				dActualPayInte = dPayAmt;
			}
			// Rounded to two decimals for the trial calculation; the schedule update below
			// receives the unrounded split.
			parameter = SetInputPara(parameter, "ActualFeeCorp", NumberTools.round(dActualPayCorp, 2));
			parameter = SetInputPara(parameter, "ActualPayfeeInte", NumberTools.round(dActualPayInte, 2));
			parameter = SetInputPara(parameter, "ActualOverdueCorp", NumberTools.round(bDTO.getActualOverdueCorp(), 2));
			parameter = SetInputPara(parameter, "ActualInte", NumberTools.round(bDTO.getActualInte(), 2));
			parameter = SetInputPara(parameter, "ActualInnerInte", NumberTools.round(bDTO.getActualInnerInte(), 2));
			parameter = SetInputPara(parameter, "Actualconsultfee",
					NumberTools.round(dActualConsuleFee20080, 2));
			// ActualOutInte carries the outer interest plus the four fines, e.g. 10.00 + 1.00 +
			// 2.00 + 3.00 + 4.00 = 20.00.
			parameter = SetInputPara(parameter, "ActualOutInte", NumberTools.round(
					bDTO.getActualOutInte() + bDTO.getDcActualInnerFine() + bDTO.getDcActualOutFine() + bDTO.getBankActualInnerFine() + bDTO.getBankActualOutFine(), 2));
			/*调用试算*/
			new CalcAheadPay().CalcBackBill(parameter, bill);
			//更新还款计划表实还金额
			LoanBackStatus lbs = new LoanBackStatus();
			// The schedule update is sent by executeBatch right away, before LedgerDeal queues any
			// entry for this element.
			lbs.OpenUpdateLoanBackStatus(conn);
			lbs.setPutOutNo(sPutOutNo);
			lbs.setSTerm(bDTO.getsTerm());
			lbs.setAheadNum(balance.getAheadNum());
			lbs.setActualFeeCorp(dActualPayCorp);
			lbs.setActualPayfeeInte(dActualPayInte);
			lbs.setActualConsuleFee(dActualConsuleFee20080);
			// The payoff flag is copied from the row just read, so this update writes the term's
			// current flag back unchanged.
			lbs.setPayOffFlag(backStatus.getPayOffFlag());
			lbs.UpdateLoanBackStatus();
			lbs.executeBatch();
			/*调用处理*/
			//注册并设置调用服务器
			this.LedgerDeal(accountDetail, account, parameter,
					this.register("LoanBalance", balance).register("BackBill", bill));

			//更新
			accountDetail.executeBatch();
			// Flushed after LedgerDeal; the three objects opened at the start of the loop are then
			// closed before the next element.
			account.executeBatch();
			//手动关闭各个流
			balance.close();
			accountDetail.close();
			account.close();
		}
	}


}

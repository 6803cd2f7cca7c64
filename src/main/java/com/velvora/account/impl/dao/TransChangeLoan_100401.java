/*
 * Settles a loan's balance in one pass for the IRR balance-adjustment write-off. It loads the
 * loan's balance record and builds a parameter map of bill, contract and loan fields. It hands
 * that map, with the registered LoanBalance and BackBill, to the inherited LedgerDeal to produce
 * ledger detail and general entries, runs those ledger batches, and then writes a type 35
 * back-bill row through insertBackBillDC. No repayment-schedule rows are produced. All work runs
 * on the caller's connection: it is rolled back on any exception, but no commit is issued here, so
 * committing is left to the caller.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.util.HashMap;

/**
 * [业务说明5]：贷款余额调整-IRR调-销账
 * [交易类型，D表示销账，P表示实付，S表示结息，C表示冲补]：V
 */
public class TransChangeLoan_100401 extends TransProvider implements TransactionImpl {

	@Override
	public void execute(String transNo, String putOutNo, String accDate, String serialNo, ASValuePool asvpool, Connection conn) throws Exception {
		// The incoming serialNo fills the parameter that AutoChangeIrrPutOut uses as its
		// accounting and pay date; accDate and asvpool are not passed on.
		AutoChangeIrrPutOut(transNo, putOutNo, serialNo, conn);
	}

	/**
     * 销账，插入整笔处理数据,销账就是把剩余本金一次性结清.不用产生还款计划表的数据
     *
     * @throws Exception
     */
    public void AutoChangeIrrPutOut(String transNo, String putOutNo, String accDate, Connection conn) throws Exception {
        try {
            // A new Back_Bill BillNo is drawn here instead of reusing the caller's serial number.
            // It becomes the bill number and, prefixed with transNo, the ledger serial number.
            String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);// 流水号
            String logSerialNo = transNo + serialNo;// 流水号
            double feeCorpValue = 0; //手续费

            LedgerDetail detailLoader = new LedgerDetail();// 初始化台帐数据
            LedgerGeneral generalLoader = new LedgerGeneral();
            BackBill bill = new BackBill();
            LoanBalance loanBalance = new LoanBalance();
            // The Open* calls prepare each helper's statements on conn, so they must run before
            // the helpers are filled, batched or closed.
            bill.OpenInsertBackBill(conn);
            loanBalance.OpenUpdateLoanBalance(conn);
            detailLoader.OpenInsertLedgerDetail(conn);
            generalLoader.OpenUpAndInLedgerGeneral(conn);

            // Must run before any loanBalance getter below, because the fee and every loan
            // attribute put into the map are read from the record it loads.
            loanBalance.SetLoanBalance(putOutNo, conn);//通过贷款编号获取内存中贷款基本资料
            feeCorpValue = loanBalance.getFeeCorpValue();//计算须由客户承担的费用
            
            HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
            // 流水号
            map = SetInputPara(map,"BillNo",serialNo);  
            // PayFeeAmt holds the fee after NumberTools.round with 2, while AccountFee below keeps
            // the unrounded value; insertBackBillDC later reads PayFeeAmt for the bill's
            // AccountFee.
            map = SetInputPara(map,"PayFeeAmt",NumberTools.round(feeCorpValue,2));
            
            map = SetInputPara(map,"SerialNo",logSerialNo);
            map = SetInputPara(map,"AccountFee",feeCorpValue);
            map = SetInputPara(map,"SendDate",StringFunction.getTodayNow());
            
            // 合同信息
            map = SetInputPara(map,"PutOutNo",putOutNo);
            map = SetInputPara(map,"PayDate",accDate);
            
			// 抽取贷款基本信息
            map = SetInputPara(map,"LoanTerm",loanBalance.getLoanTerm());
            map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
            map = SetInputPara(map,"Currency", loanBalance.getCurrency());
            map = SetInputPara(map,"TopBusinessType", loanBalance.getTopBusinessType());
            map = SetInputPara(map,"BankCodeNo", loanBalance.getBankCodeNo());
            
            map = SetInputPara(map,"OrgID", loanBalance.getOrgID()); //机构码
            
            //一般操作部分
            map = SetInputPara(map,"TransNo", transNo);
            map = SetInputPara(map,"BillType", "01");//还款类型
            map = SetInputPara(map,"AccDate", accDate);
            
            // Ledger entries are generated from the map and the two registered entities before any
            // batch runs. The ledger batches then execute before the back bill is inserted.
            LedgerDeal(detailLoader,generalLoader,map,register("LoanBalance",loanBalance).register("BackBill", bill)); //生成台帐的一般操作部分
            detailLoader.executeBatch();
            generalLoader.executeBatch();
            insertBackBillDC(loanBalance,bill,accDate,serialNo,map);
            loanBalance.close();
            detailLoader.close();
            generalLoader.close();
        } catch (final Exception ex) {
            // Undoes everything done on conn so far, including earlier executed batches, then
            // rethrows the original exception unchanged.
            conn.rollback();
            throw ex;
        }
    }

	/**
	 * 插入类型为35的还款记录
	 * @param loanBalance
	 * @param backBill
	 * @param accDate
	 * @param billNo
	 * @param map
	 * @throws Exception
	 */
    public void insertBackBillDC(LoanBalance loanBalance, BackBill backBill, String accDate, String billNo, HashMap<String, AttributeField> map) throws Exception {
    	
        backBill.setPutOutNo(loanBalance.getPutOutNo());
        backBill.setBillNo(billNo);
        backBill.setCurrency(loanBalance.getCurrency());
        // Bill type 35 with term, ahead count and every interest and fine amount set to zero; only
        // the fee fields carry amounts.
        backBill.setBillType("35");
        backBill.setSTerm(0);
        backBill.setAheadNum(0);
        backBill.setTerm(0);
        backBill.setPayDate(accDate); // 应还款日-当前日期
        backBill.setAccDate(accDate);
        backBill.setPayInte(0); // 应付息
        backBill.setActualInte(0);// 已付息
        backBill.setPayInnerInte(0);// 应收内部息
        backBill.setActualInnerInte(0);// 已收内部息
        backBill.setPayOutInte(0);// 应收外部息
        backBill.setActualOverdueCorp(0);// 已收逾期本金
        backBill.setActualOutInte(0);// 已收外部息
        backBill.setPayInnerInteFine(0);// 应收内部罚息
        backBill.setPayOutInteFine(0);// 应收外部罚息
        backBill.setActualInnerInteFine(0);// 已收内部罚息
        backBill.setActualOutInteFine(0);// 已收外部罚息
        backBill.setBillStatus("1"); // 待还
        backBill.setAccountFee(getDoubleInputPara(map,"PayFeeAmt")); //费用数据
        backBill.setAccountOpenFee(getDoubleInputPara(map,"FeeAmt")); //费用数据
        backBill.setSendDate(StringFunction.getTodayNow());
        // Inserts, executes and closes in one step, so the BackBill passed in cannot be reused by
        // the caller after this returns.
        backBill.InsertBackBill();
        backBill.executeBatch();
        backBill.close();
    }

}

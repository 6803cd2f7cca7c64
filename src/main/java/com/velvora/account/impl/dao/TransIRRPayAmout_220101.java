/*
 * Posts an IRR deduction as an actual repayment for one loan term, committed as a single unit.
 * execute pulls a string map of deduction details and a batch serial number from the value pool.
 * BatchPayAccAmout combines them with the loaded loan balance into a parameter map. CalcLoanPay
 * then works on the back bill, repayment status and balance, and the inherited LedgerDeal derives
 * ledger entries from the same map and entities. The bill insert, status and balance updates and
 * ledger writes are executed as batches and committed on the shared connection, or rolled back if
 * any step inside the try throws.
 */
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
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.util.HashMap;

/**
 * [业务说明]：IRR抵扣实收、合并实收
 * [交易类型]：P
 */
public class TransIRRPayAmout_220101 extends TransProvider implements TransactionImpl {

	@SuppressWarnings("unchecked")
	@Override
	public void execute(String transNo, String putOutNo, String accDate, String serialNo, ASValuePool asvpool, Connection conn) throws Exception {
		// The deductAmt attribute must be a HashMap, otherwise the cast throws ClassCastException
		// before any database work starts.
		BatchPayAccAmout(transNo, putOutNo, (HashMap<String, String>)asvpool.getAttribute("deductAmt"), asvpool.getString("sSerialNo"), conn);
	}

	/**
	 * 批量抵扣实收
	 * @throws Exception 
	 */

	public void BatchPayAccAmout(String transNo, String putOutNo, HashMap<String, String> deductAmt, String sSerialNo, Connection conn) throws Exception{
		// Keys are read with their exact spelling from the caller's map; the accounting date comes
		// from this map, not from the accDate argument of execute.
		int sterm = DataConvert.toInt(deductAmt.get("Sterm"));
		String accDate = DataConvert.toString(deductAmt.get("ACCDATE"));
		String tran_schannel= DataConvert.toString(deductAmt.get("TranSchannel"));//通道编码，说明通道交易
		String PayDate = DataConvert.toString(deductAmt.get("PayDate"));
		double OrgPayAmount = DataConvert.toDouble(deductAmt.get("OrgPayAmount"));// 还款通道的IRR实收金额
		// This value is stored in the parameter map under the different key ActualOrgPayAmount,
		// next to OrgPayAmount.
		double OrgActualPayAmount = DataConvert.toDouble(deductAmt.get("OrgActualPayAmount")); // 已经分配的IRR实收金额
		String serialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);//流水号
		String billType ="";
		
        LedgerDetail detailLoader = new LedgerDetail();// 初始化台帐数据
        LedgerGeneral generalLoader = new LedgerGeneral();
        BackBill bill = new BackBill();
        LoanBackStatus loanBackStatus = new LoanBackStatus();
        LoanBalance loanBalance = new LoanBalance();

        // The statements are opened before the try block, so an exception thrown while opening
        // them propagates without the rollback below.
        bill.OpenInsertBackBill(conn); // 预处理
        loanBackStatus.OpenUpdateSql(conn );
        loanBalance.OpenUpdateLoanBalance(conn);// 更新贷款余额
        detailLoader.OpenInsertLedgerDetail(conn);
        generalLoader.OpenUpAndInLedgerGeneral(conn);
		try{
	        String logSerialNo = transNo+serialNo;//流水号
			
	        // Loads the loan's balance record; every loanBalance getter used in the map below
	        // depends on this having run first.
	        loanBalance.SetLoanBalance(putOutNo,conn);//通过贷款编号获取内存中贷款基本资料
	        
	        HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
			// 流水号
	        inputPara = SetInputPara(inputPara,"BillNo",serialNo);  
	        inputPara = SetInputPara(inputPara,"SerialNo",logSerialNo);
	        inputPara = SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
	        inputPara = SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
	        inputPara = SetInputPara(inputPara,"OrgID", loanBalance.getOrgID()); //机构码
	        inputPara = SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod()); //宽限期
	        // 抽取的Java通用数据处理部分
	        inputPara = SetInputPara(inputPara,"TransNo", transNo);
	        // Bill type 31, deduct type B and bill status 1 are fixed for this transaction. STerm
	        // and PayDate come from the deduction map, while AheadNum comes from the loan balance.
	        inputPara = SetInputPara(inputPara,"BillType", "31");
	        inputPara = SetInputPara(inputPara,"AccDate", accDate);
	        inputPara = SetInputPara(inputPara,"DeductType", "B");
			// 合同信息
	        inputPara = SetInputPara(inputPara,"PutOutNo",putOutNo);
	        inputPara = SetInputPara(inputPara,"STerm",sterm);//本期
	        inputPara = SetInputPara(inputPara,"AheadNum",loanBalance.getAheadNum());//提前期数
	        inputPara = SetInputPara(inputPara,"PayDate",PayDate); //本期产生的应还款日期
	        inputPara = SetInputPara(inputPara,"Currency", loanBalance.getCurrency());
	        inputPara = SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
	        inputPara = SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
	        inputPara = SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
	        inputPara = SetInputPara(inputPara,"BillStatus","1");// 待还
	        inputPara = SetInputPara(inputPara,"BatchSerialNo",sSerialNo);//sSerialNo
	        inputPara = SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());//一级业务品种
	        inputPara = SetInputPara(inputPara,"OrgPayAmount",OrgPayAmount);//还款通道的IRR总抵扣金额
	        inputPara = SetInputPara(inputPara,"ActualOrgPayAmount",OrgActualPayAmount);//已经分配的IRR抵扣金额
	        inputPara = SetInputPara(inputPara,"TranSchannel",tran_schannel);
	        // 调用还款算法
	        CalcLoanPay calcLoanPay = new CalcLoanPay();
	        // The bill, status and balance pass through both CalcLoanPay calls before they are
	        // registered for LedgerDeal, so ledger generation sees them after calculation.
	        calcLoanPay.CalcBackBill(inputPara, bill);
	        calcLoanPay.CalcUpdateLoanBackStatust(inputPara, loanBackStatus, loanBalance, conn);			
	        //调用实收算法，取得ledger项目项目内容
	        LedgerDeal(detailLoader,generalLoader,inputPara,register("LoanBalance",loanBalance).register("BackBill",bill)); //生成台帐的一般操作部分
	        // Each insert or update call is paired with an executeBatch below. These run in the
	        // order bill, status, balance, ledger detail, ledger general.
	        bill.InsertBackBill();
	        loanBackStatus.UpdateSql();
	        loanBalance.UpdateLoanBalance();
	        bill.executeBatch();
	        loanBackStatus.executeBatch();
	        loanBalance.executeBatch();
	        detailLoader.executeBatch();
	        generalLoader.executeBatch();
	        // The commit covers every statement run on conn in this method. The helpers are closed
	        // only afterwards, so a failure while closing leads to a rollback with nothing
	        // uncommitted left to undo.
	        conn.commit();
			bill.close();
			loanBackStatus.close();
			loanBalance.close();
			detailLoader.close();
			generalLoader.close();

		} catch (final Exception ex) {
			// Rolls back all uncommitted work on conn and rethrows the original exception.
			conn.rollback();
			throw ex;
		}
	}	
}

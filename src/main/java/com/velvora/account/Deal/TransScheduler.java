/*
 * Routes transaction codes to the handlers that carry them out, sharing one connection given at
 * construction. HandTransScheduler first calls the two SecondDeductControl checks. It then runs
 * the code through TransactionFactory, TransPay or DCFreeTransPay, with some codes paired with a
 * companion code that runs before or after in a fixed order. BatchTransScheduler wraps its
 * dispatch in a manual-commit section on the same connection. Codes not listed in either method do
 * nothing beyond the surrounding steps.
 */
package com.velvora.account.Deal;

import com.velvora.account.util.SecondDeductControl;

import java.sql.Connection;

/**
 * 本程序主要对交易总调度，实现交易分发代码(编号为 HandTransScheduler 和 BatchTransScheduler)
 *    两个方法，实现人工交易和批量交易;
 * 
 *
 */
public class TransScheduler {
	private java.sql.Connection Conn = null;
	/**
	 * The connection is kept as given and used by every later call; nothing here opens, commits or
	 * closes it.
	 */
	public TransScheduler( java.sql.Connection conn ) throws Exception { 
		this.Conn = conn;
	}
	
	/***
	 * 人工操作相关交易分发
	 * @param sTransNo 交易编号
	 * @param sBillNo 业务标识
	 * @param dtForceDate 强扣日期
	 * @throws Exception
	 */
	public void HandTransScheduler(String sTransNo,String sBillNo,String dtForceDate) throws Exception {
		// Both controls run before any code is checked, so even an unknown code goes through them.
		SecondDeductControl.controlByBillNo(sBillNo, this.Conn);// 锁表（按借据）
		SecondDeductControl.controlBatch(this.Conn);// 锁表（批量）
		
		// Example: "2401" runs 2004 and then 2401, while "2701" runs only itself.
		if( sTransNo.equals("2001") || sTransNo.equals("2401") || sTransNo.equals("2701")  ) {
			if(!sTransNo.equals("2701")){
				TransactionFactory.execute("2004", sBillNo, "BackBill", dtForceDate, null, this.Conn); // 先执行2004交易
			}
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn);
		} else if (sTransNo.equals("2202")) { // 账户的还款操作-接口还款
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 贷款账户的还款操作-接口还款
		} else if (sTransNo.equals("2002")) { // 账户的强制还款
			// 2003 always runs before 2002, and further down 2006 runs before 2005 in the same
			// pattern.
			TransactionFactory.execute("2003", sBillNo, "BackBill", dtForceDate, null, this.Conn); // 先执行2003交易
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 账户的强制还款
		} else if (sTransNo.equals("4001")) { // 贷款核销
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 贷款核销
		}else if (sTransNo.equals("4002")) { // 贷款收回
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 贷款收回
		} else if (sTransNo.equals("5001")) { // 定期利息调整
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 定期利息调整
			// Here the listed code runs first and its companion 5004 second, the same order used
			// for 2502/2504, 2503/2505 and 6001/6002.
			TransactionFactory.execute("5004", sBillNo, "BackBill", dtForceDate, null, this.Conn); // 随后执行5004交易
		} else if (sTransNo.equals("5002")) { // 定期贷款利息年份切换
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 定期贷款利息年份切换
		} else if (sTransNo.equals("5003")) { // 核销/逾期利息年份切换
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 核销/逾期利息年份切换
		}else if (sTransNo.equals("2501")) { // 定期贷款提前还款
			// 2501 and 2601 go to TransPay.HandPayAccDC with the codes 2001 and 2401, not to
			// TransactionFactory.
			TransPay transpay = new TransPay();
			transpay.HandPayAccDC("2001", sBillNo, dtForceDate, this.Conn); //定期提前还款
		} else if (sTransNo.equals("2601")) { // 传统放款提前还款
			TransPay transpay = new TransPay();
			transpay.HandPayAccDC("2401", sBillNo, dtForceDate, this.Conn); // 传统放款提前还款
		} else if (sTransNo.equals("2502")) { // 定期非流动提前还款
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn);
			TransactionFactory.execute("2504", sBillNo, "BackBill", dtForceDate, null, this.Conn);
		} else if (sTransNo.equals("2503")) { // 传统放款非流动提前还款
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn);
			TransactionFactory.execute("2505", sBillNo, "BackBill", dtForceDate, null, this.Conn);
		} else if (sTransNo.equals("6001")) { // 借据转让还款计划处理
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 处理出让方
			TransactionFactory.execute("6002", sBillNo, "BackBill", dtForceDate, null, this.Conn); // 处理受让方
		} else if (sTransNo.equals("1002")) { // 银行费用收费
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 银行费用收费
		} else if (sTransNo.equals("5005")) {
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn);
		} else if (sTransNo.equals("2005")) { // 一般的贷款还款操作
			TransactionFactory.execute("2006", sBillNo, "BackBill", dtForceDate, null, this.Conn); // 先执行2006交易
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); // 一般的贷款还款操作
		}else if (sTransNo.equals("2007")) { // 金贷分离 - 一般的贷款还款操作
			DCFreeTransPay DCTrans = new DCFreeTransPay(); 
			// The 2008 fee step runs before the 2007 deduction, on the same DCFreeTransPay
			// instance.
			DCTrans.IRRHandFreePayAmount("2008", sBillNo, dtForceDate, this.Conn); // 先进行金融费用扣款
			DCTrans.HandFreePayAmount(sTransNo, sBillNo, dtForceDate, this.Conn); // 再进行扣款操作
		} else if (sTransNo.equals("4003")) { // 放款后贷款收回
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn); //  放款后贷款收回
		}else if (sTransNo.equals("1004")) {
			TransactionFactory.execute(sTransNo, sBillNo, "BackBill", dtForceDate, null, this.Conn);
		}
	}
	
	/**
	 * 获取批量的批次号，交易码等参数，并进行分发
	 * @param sTransNo 交易编号
	 * @param sBatchNo 批量标识
	 * @throws Exception
	 */
	public void BatchTransScheduler(String sTransNo,String sBatchNo) throws Exception{
		// Turning auto-commit off groups the dispatched work into one transaction; setting it back
		// to true afterwards commits that transaction under JDBC rules.
		this.Conn.setAutoCommit(false);// 设置事务开始
		if( sTransNo.equals("3001") ) { // 进入批量发放出账
			TransLoanTurn LoanTurn = new TransLoanTurn();
			// BatchLoanStatus runs before BatchTurnAcc for the same batch.
			LoanTurn.BatchLoanStatus(sBatchNo, this.Conn);
			LoanTurn.BatchTurnAcc(sTransNo, sBatchNo, this.Conn);
		} else if( sTransNo.equals("2301") ) { // 定期利息扣款
			TransPay transpay = new TransPay();
			transpay.BatchPayAccLF(sTransNo, sBatchNo, this.Conn); 
		}else if( "7003".equals( sTransNo ) ) { // 传统放款利息扣款
			TransPay transpay = new TransPay();
			transpay.BatchPayAvgLF(sTransNo, sBatchNo, this.Conn); // 传统放款利息扣款
		}else if ( "2203".equals( sTransNo )) { // 账户的转账/转款操作
			TransPayLoanTurn transturn = new TransPayLoanTurn();
			transturn.TurnPayAmout(sTransNo, sBatchNo, this.Conn); // 账户转账操作
		} 
		// Reached only when dispatch returns normally; if it throws, the connection is left with
		// auto-commit off and the work uncommitted.
		this.Conn.setAutoCommit(true);// 设置事务结束  - 提交
	}
}

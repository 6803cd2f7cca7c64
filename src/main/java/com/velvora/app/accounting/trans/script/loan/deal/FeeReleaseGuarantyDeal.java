/*
 * Waives fees on a loan by running transaction "2023" with pay type "8" for the requested amount.
 * First it rereads FeeamtBalance and OverdueFineBalance from acct_loan. If these differ from the
 * values the caller submitted, it asks for a page refresh. It also refuses loans whose BatchStatus
 * is "1". The transaction is then built, initialised, checked, run, registered and written inside
 * a try block. Any failure rolls back and is rethrown with its message wrapped. Success commits,
 * closes the manager and returns "true".
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.List;

/**
 * 责任费用豁免免除功能
 * 
 */
public class FeeReleaseGuarantyDeal extends Bizlet {

    @Override
    public Object run(Transaction Sqlca) throws Exception {
	// 获取传入的参数
	String sLoanSerialNo = DataConvert.toString((String) this.getAttribute("LoanSerialNo"));// 贷款流水号
	// This amount becomes the document's actualpayamt, the amount to waive.
	double ActualPayamt = DataConvert.toDouble((String) this.getAttribute("ActualPayAmt"));// 免除金额
	double sFeeamtBalance = DataConvert.toDouble((String) this.getAttribute("FeeamtBalance"));
	double sOverdueFineBalance = DataConvert.toDouble((String) this.getAttribute("OverdueFineBalance"));
	// 定义字段
	double NowFeeamtBalance = 0.00;
	double NowOverdueFineBalance = 0.00;
	String sBatchStatus = "";
	// 获取当前系统日期
	String DeductDate = SystemConfig.getBusinessDate();
	// 传入交易编号
	String transcode = "2023";
	// 判断在进行豁免操作前，贷款相关豁免信息是否被修改
	String sSelect = " select al.FeeamtBalance,al.OverdueFineBalance from acct_loan al where al.Serialno = '"
		+ sLoanSerialNo.replace("'", "''") + "'";
	ASResultSet rs = Sqlca.getASResultSet(sSelect);
	// With no matching loan, both current balances stay 0, so the comparison passes only if the
	// submitted balances are also 0.
	if (rs.next()) {
	    NowFeeamtBalance = rs.getDouble("FeeamtBalance");
	    NowOverdueFineBalance = rs.getDouble("OverdueFineBalance");
	}
	rs.close();
	// 比较豁免信息是否被修改
	if (NowFeeamtBalance != sFeeamtBalance || NowOverdueFineBalance != sOverdueFineBalance) {
	    return "豁免信息已被修改，请重新刷新页面，再执行豁免操作!";
	}
	// 得到该笔贷款的代扣状态
	sSelect = " select BatchStatus from acct_loan al where al.serialno = '" + sLoanSerialNo.replace("'", "''") + "' ";
	sBatchStatus = DataConvert.toString(Sqlca.getString(sSelect));
	if ("1".equals(sBatchStatus)) {
	    return "在代扣中无法豁免!";
	}

	// 创建交易

	BusinessObject repaydocument = BusinessObject.createBusinessobject("Trans_Repayment");
	ObjectManager objectManager = ObjectManager.createObjectmanager(Sqlca.getConnection());

	try {
	    // 设置交易信息
	    repaydocument.setAttribute("Currency", "01");
	    // Pay type "8" is paired with transaction code "2023" for this waiver.
	    repaydocument.setAttribute("PayType", "8"); // 处理类型
	    repaydocument.setAttribute("actualpayamt", ActualPayamt); // 免除金额
	    repaydocument.setAttribute("RelativeSerialNo", sLoanSerialNo); // 贷款流水号
	    repaydocument.setObjectstatus("insert");

	    // --（1）基于交易模板创建交易对象-生成交易处理对象
	    BusinessObject transaction = TransactionTemplete.createTransaction(transcode, repaydocument);

	    // 设置贷款关联对象属性
	    List<BusinessObject> loans = objectManager.queryBusinessObjectByKey("Loan", sLoanSerialNo,
		    null);
	    // Term parameters are copied onto each loan before the script sees it.
	    for (BusinessObject loan : loans) {
		LoanTools.setTermParaToLoan(loan);
	    }
	    transaction.setRelativeObjects(loans);
	    transaction.setAttribute("TransStatus", "0");// 交易状态
	    transaction.setAttribute("OccurDate", DeductDate);// 发生日期
	    transaction.setAttribute("TransDate", DeductDate);// 交易日期
	    transaction.setObjectstatus("insert");

	    // --（3）对交易进行初始化-设置交易公共需要使用的参数
	    TransactionTemplete.getScriptClass(transcode).init(transaction, objectManager);

	    // --（4）对交易进行校验
	    TransactionTemplete.getScriptClass(transcode).check(transaction);

	    // --（5）处理交易
	    TransactionTemplete.getScriptClass(transcode).run(transaction);

	    // （6）处理对象-将交易中修改（insert、 update、 delete）的对象添加到对象管理器
	    objectManager.setObjects(transaction.getRelativeObjects());
	    objectManager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
	    objectManager.setObject(transaction);
	    // （7）对对象管理器进行持久化
	    objectManager.updateDB();
	    // 捕捉交易异常，回滚对象管理器及其更改
	} catch (Exception ex) {
	    // Rolling back discards everything written by updateDB in this attempt.
	    objectManager.rollback();
	    ex.printStackTrace();
	    String exMessage = ex.getMessage();
	    throw new Exception("系统交易处理失败：【" + exMessage + "】<br>");
	}

	// The commit is reached only when the whole try block completed without an exception.
	objectManager.commit();
	objectManager.close();
	return "true";
    }
}

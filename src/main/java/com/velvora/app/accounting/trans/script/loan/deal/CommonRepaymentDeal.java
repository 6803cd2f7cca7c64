/*
 * Carries out a repayment for the loan found by BASerialNo. A transaction code and pay type are
 * chosen from RepaymentType and the loan status. The method builds a Trans_Repayment document and
 * drives the scripted transaction through init, check and run, with one ObjectManager collecting
 * the changes. It then reads the amount due back from PayAmt. Types 1 and 2 roll back when the
 * payment falls short, and any excess is stored as Balance. acct_afterpay_info is updated last.
 * The result is "success@<overpaid>@<amount due>" or "false@<message>".
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.List;

/**
 * 公共的还款接口
 *
 */
public class CommonRepaymentDeal extends Bizlet {
    /**
     * （1）垫款收回 RepaymentType=3 Transcode=2031 状态为91 处理类型7
     * （2）正常逾期 一般还款 RepaymentType=1 Transcode=2030 状态为0、1 处理类型11
     * （3）正常逾期 提前结清 RepaymentType=2 状态为0、1 日期<到期日Transcode=2041 处理类型3 日期>=到期日 Transcode=2030
     * 处理类型11
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception {
	// 获取传入的参数信息
	String sBASerialNo = DataConvert.toString((String) this.getAttribute("BASerialNo")); // 借据号
	double sActualPayAmt = DataConvert.toDouble((String) this.getAttribute("PayAmt")); // 还款金额
	String sRepaymentType = DataConvert.toString((String) this.getAttribute("RepaymentType")); // 还款类型
	// sPayAmt first holds the amount passed to the transaction, then is overwritten with the
	// amount due after run.
	double sPayAmt = 0.0;// 应还总额
	double sBalance = 0.00;// 溢缴款
	String deductDate = SystemConfig.getBusinessDate();// 代扣日期
	String sLoanSerialNo = "";// 贷款流水号
	String sMaturitydate = "";// 到期日
	String DeductDate = "";// 本次代扣日期
	String sBatchStatus = "";// 代扣状态
	// 定义变量
	String transCode = "";// 交易编号
	String payType = "";// 费用类型
	String IsOverSum = "false";// 是否有溢缴款
	String sLoanStatus = "";// 贷款状态
	// 定义逾期天数
	double sOverduedays = 0.0;// 逾期天数

	// 2.1 公共校验
	// --（1）贷款是否在代扣中
	String sSelect = "select a.SerialNo,a.Maturitydate,a.BatchStatus,a.LoanStatus,a.Overduedays from acct_loan a where a.baserialno = '"
		+ sBASerialNo.replace("'", "''") + "'";
	ASResultSet rs = null;
	rs = Sqlca.getASResultSet(sSelect);
	// 根据输入的借据号,获取该借据向对应的贷款号:sLoanSerialNo
	if (rs.next()) {
	    sLoanSerialNo = DataConvert.toString(rs.getString("SerialNo"));
	    sMaturitydate = DataConvert.toString(rs.getString("Maturitydate"));
	    sBatchStatus = DataConvert.toString(rs.getString("BatchStatus"));
	    sLoanStatus = DataConvert.toString(rs.getString("LoanStatus"));
	    sOverduedays = DataConvert.toDouble(rs.getString("Overduedays"));
	}
	rs.close();
	if ("1".equals(sBatchStatus)) {
	    return "false@该笔贷款在代扣中无法进行对公还款交易!";
	}
	// 贷款状态为逾期时，逾期天数大于等于80天不允许提交还款交易
	if ("1".equals(sLoanStatus) && sOverduedays >= 80) {
	    return "false@状态在逾期，逾期>=80天，无法做还款交易!";
	}
	// 获取当前系统日期
	DeductDate = SystemConfig.getBusinessDate();
	// 如果是一般还款并且贷款状态为正常和逾期：处理类型为【11】，交易码=【2030】
	if ("1".equals(sRepaymentType) && ("0".equals(sLoanStatus) || "1".equals(sLoanStatus))) {
	    transCode = "2030";
	    payType = "11";
	    // Types 1 and 2 pass this fixed amount, while type 3 passes the entered amount.
	    sPayAmt = 999999999.0;
	} else if ("2".equals(sRepaymentType) && ("0".equals(sLoanStatus) || "1".equals(sLoanStatus))) {
	    // --如果是提前结清并且贷款状态为正常和逾期：当前系统日期 >= 贷款的到期日：处理类型为【结清】，交易码=【2030】
	    if (DeductDate.compareTo(sMaturitydate) < 0) {
		// Resetting the type to "1" makes any later shortfall report use the general-repayment
		// wording.
		sRepaymentType = "1";// --当前系统日期 < 贷款的到期日：处理类型为【提前结息】，交易码=【2041】
		transCode = "2041";
		payType = "3";
		sPayAmt = 999999999.0;
	    } else {
		transCode = "2030";
		payType = "11";
		sPayAmt = 999999999.0;
	    }
	} else if ("3".equals(sRepaymentType) && "91".equals(sLoanStatus)) {
	    // --垫款的话：处理类型为【7】，交易码=【2031】，还款金额=实际还款金额
	    transCode = "2031";
	    payType = "7";
	    sPayAmt = sActualPayAmt;
	} else {
	    return "false@贷款状态与还款类型不匹配!";
	}
	// 创建交易
	BusinessObject repaydocument = BusinessObject.createBusinessobject("Trans_Repayment");
	// Every change made by the script goes through this manager, so nothing is committed until
	// commit is called after the try block.
	ObjectManager objectManager = ObjectManager.createObjectmanager(Sqlca.getConnection());
	try {
	    // 设置交易信息
	    repaydocument.setAttribute("Currency", "01");
	    repaydocument.setAttribute("PayType", payType); // 处理类型
	    repaydocument.setAttribute("actualpayamt", sPayAmt); // 还款金额
	    repaydocument.setAttribute("RelativeSerialNo", sLoanSerialNo); // 贷款流水号
	    repaydocument.setObjectstatus("insert");

	    // --（1）基于交易模板创建交易对象-生成交易处理对象
	    BusinessObject transaction = TransactionTemplete.createTransaction(transCode, repaydocument);

	    // 设置贷款关联对象属性
	    List<BusinessObject> loans = objectManager.queryBusinessObjectByKey("Loan", sLoanSerialNo, null);
	    for (BusinessObject loan : loans) {
		LoanTools.setTermParaToLoan(loan);
	    }
	    transaction.setRelativeObjects(loans);
	    transaction.setAttribute("TransStatus", "0");
	    transaction.setAttribute("OccurDate", deductDate);
	    transaction.setAttribute("TransDate", deductDate);
	    transaction.setObjectstatus("insert");

	    // --（3）对交易进行初始化-设置交易公共需要使用的参数
	    TransactionTemplete.getScriptClass(transCode).init(transaction, objectManager);

	    // --（4）对交易进行校验
	    TransactionTemplete.getScriptClass(transCode).check(transaction);

	    // --（5）处理交易
	    TransactionTemplete.getScriptClass(transCode).run(transaction);

	    // （6）处理对象-将交易中修改（insert、 update、 delete）的对象添加到对象管理器
	    objectManager.setObjects(transaction.getRelativeObjects());
	    objectManager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
	    objectManager.setObject(transaction);

	    // PayAmt is read back from the document after run, as the amount due.
	    sPayAmt = repaydocument.getAttributeDoubleValue("PayAmt");// 表示应还金额
	    // 计算溢缴款的操作
	    repaydocument.setAttribute("ActualPayAmt", sActualPayAmt); // 实际还款金额
	    // Balance is the entered amount minus the amount due, rounded to 2 places: 1000 paid
	    // against 987.65 due gives 12.35.
	    repaydocument.setAttribute("Balance",
		    NumberTools.round(repaydocument.getAttributeDoubleValue("ActualPayAmt")
			    - repaydocument.getAttributeDoubleValue("PayAmt"), 2)); // 溢缴款
	    // 如果 为一般还款、提前结清 应还金额>还款金额:返回false 否则为还款金额-应还金额=溢缴款
	    if ("1".equals(sRepaymentType) || "2".equals(sRepaymentType)) {
		// A shortfall discards every change before the message returns. An exact payment leaves a
		// balance of 0.
		if (sPayAmt > sActualPayAmt) {
		    objectManager.rollback();
		    if ("1".equals(sRepaymentType)) {
			return "false@" + "一般还款客户，还款金额：" + sActualPayAmt + "，小于应手动还款金额：" + sPayAmt + "，不能提交核算！";
		    } else if ("2".equals(sRepaymentType)) {
			return "false@" + "提前结清客户，还款金额：" + sActualPayAmt + "，小于欠款总金额：" + sPayAmt + "，不能提交核算！";
		    }
		} else {
		    sBalance = NumberTools.round(sActualPayAmt - sPayAmt, 2);
		}
	    } else if ("3".equals(sRepaymentType)) {// 垫款收回
		// 计算溢缴款
		sBalance = NumberTools.round(sActualPayAmt - sPayAmt, 2);
	    } else {
		objectManager.rollback();
		return "false@还款类型不正确！";
	    }
	    objectManager.updateDB();
	    // 捕捉交易异常，回滚对象管理器及其更改
	} catch (Exception ex) {
	    // Any exception discards the changes and is rethrown with its message wrapped.
	    objectManager.rollback();
	    ex.printStackTrace();
	    String exMessage = ex.getMessage();
	    throw new Exception("系统交易处理失败：【" + exMessage + "】<br>");
	}
	objectManager.commit();
	objectManager.close();
	// Only a positive balance reports an overpayment. Zero and negative balances keep "false".
	if (sBalance > 0.00) {
	    IsOverSum = "true";
	}
	// 更新贷后信息中的应还金额
	Sqlca.executeSQL("UPDATE acct_afterpay_info SET payamtfee = '" + sPayAmt
		+ "' where relativeserialno = '" + sBASerialNo.replace("'", "''") + "' and status='03'");
	return "success@" + IsOverSum + "@" + sPayAmt;
    }

}

/*
 * Handles the fee-waiver transaction named by the SerialNo attribute. It loads the transaction,
 * has the script class registered for its TransCode initialise and check it, and collects its
 * business document and related loans. The script is run only when the code is "2022", a document
 * exists and at least one loan exists. A non-empty script result writes, commits and closes
 * through the shared ObjectManager; otherwise a message string is returned.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用免除交易处理
 */
public class FeeTransactionDeal extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));// 交易流水号
		String deductDate = SystemConfig.getBusinessDate();
		String sBeginTime = StringFunction.getNow();

		BusinessObject transaction = null;
		BusinessObject repaydocument = null;

		ObjectManager objectManager = ObjectManager.createObjectmanager(Sqlca.getConnection());
		// The key query may return several rows; only the first is used, and an empty list ends in
		// the exception below.
		List<BusinessObject> transactionList = objectManager.queryBusinessObjectByKey("Transaction", sSerialNo, null);
		if (transactionList.size() > 0) {
			transaction = transactionList.get(0);
		}
		if (transaction == null) {
			throw new Exception("交易对象为空!");
		}
		String transCode = transaction.getAttributeStringValue("TransCode");
		// Init and check run before the code is compared with "2022", so any registered code
		// reaches its script's checks.
		TransactionTemplete.getScriptClass(transCode).init(transaction, objectManager);
		TransactionTemplete.getScriptClass(transCode).check(transaction);

		repaydocument = TransactionTemplete.getBizDocument(transaction);

		List<BusinessObject> loans = transaction.getRelativeObjects("Loan");
		for (BusinessObject loan : loans) {
			// Term parameters are applied to every loan before validation, so the script sees
			// loans already carrying them.
			LoanTools.setTermParaToLoan(loan);
		}

		if (transaction == null) {
			return "未取到交易信息！";
		} else if (!"2022".equals(transCode)) {
			return "该交易不是费用免除交易！";
		} else if (repaydocument == null) {
			return "未取到单据信息！";
		} else if (loans.size() <= 0) {
			return "未取到对应的借据信息！";
		} else {
			try {
				// The business date and the wall-clock time captured at entry become the
				// transaction's occurrence stamp.
				transaction.setAttribute("OccurDate", deductDate);
				transaction.setAttribute("OccurTime", sBeginTime);
				transaction.setRelativeObject(repaydocument);

				transaction.setRelativeObjects(loans);
				ArrayList<BusinessObject> result = TransactionTemplete.getScriptClass(transCode).run(transaction);
				// With a null or empty result nothing is written; a console line is printed and
				// a failure message is returned.
				if (result != null && result.size() > 0) {
					// Related objects, related transactions and the transaction itself are all
					// queued before one updateDB and commit.
					objectManager.setObjects(transaction.getRelativeObjects());
					objectManager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
					objectManager.setUpdateObject(transaction);
					objectManager.updateDB();
					objectManager.commit();
					objectManager.close();
				} else {
					System.out.println("贷款账号[" + loans.get(0).getAttributeStringValue("SerialNo") + "]交易失败！");
					return "贷款账号[" + loans.get(0).getAttributeStringValue("SerialNo") + "]交易失败！";
				}
			} catch (Exception ex) {
				// Only failures inside this block roll back; the message is rethrown wrapped with
				// an HTML line break.
				objectManager.rollback();
				ex.printStackTrace();
				String exMessage = ex.getMessage();
				throw new Exception("系统交易处理失败：【" + exMessage + "】" + "<br>");
			}
		}
		return "success";
	}
}

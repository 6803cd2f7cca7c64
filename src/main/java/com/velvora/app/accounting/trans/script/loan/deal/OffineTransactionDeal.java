/*
 * Offline repayment handling reads the back bill amounts and loan status for a transaction and
 * picks a repayment trans code and pay type from them. The transaction and its document are then
 * loaded through an object manager, and the chosen script is run against them. Changed objects are
 * written and committed together. A wrong amount or status returns a message before any manager is
 * opened.
 */
package com.velvora.app.accounting.trans.script.loan.deal;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下还款交易处理
 */
public class OffineTransactionDeal extends Bizlet {
	/**
	 * Picks the repayment trans code and pay type from the back bill amounts and loan status, then
	 * runs and commits it.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String) this.getAttribute("SerialNo"));// 交易流水号
		double sPayFee = 0.0;
		double sPayAmtFee = 0.0;
		double sActualPayAmt = 0.0;
		String deductDate = SystemConfig.getBusinessDate();

		String transCode = "";
		String transName = "";
		String payType = "";
		String sLoanStatus = "";
		String sBeginTime = StringFunction.getNow();

		BusinessObject transaction = null;
		BusinessObject repaydocument = null;

		String sSelect = "";
		ASResultSet rs = null;
		
		// Without a matching row all amounts stay 0 and the status empty, which ends in the error
		// message.
		sSelect =" select Abb.Payfeeamt5, Abb.Payfeeamt6, Abb.Actualpayamt ,AL.LoanStatus "
			+" From Acct_Back_Bill Abb, Acct_Transaction Act,acct_loan AL "
			+" Where Act.DocumentSerialNo = Abb.SerialNo AND AL.serialno = Act.RelativeSerialno " 
			+" And Act.SerialNo = '"+sSerialNo.replace("'", "''")+"'";
		// Payfeeamt5 is read as the amount due, Payfeeamt6 as the settle amount, and Actualpayamt
		// as the amount actually paid.
		rs = Sqlca.getASResultSet(sSelect);
		if (rs.next()) {
			sPayFee = rs.getDouble(1);
			sPayAmtFee = rs.getDouble(2);
			sActualPayAmt = rs.getDouble(3);
			sLoanStatus = rs.getString(4);
		}
		rs.close();
		
		// Doubles are compared with ==, so the amounts must match exactly. With due 100, settle
		// 5210 and paid 5210, the first branch gives 2041 with pay type 3. With due 100, settle
		// 100 and paid 100, the first test fails because settle is not above due, and the second
		// gives 2030 with pay type 11.
		if("0".equals(sLoanStatus) || "1".equals(sLoanStatus)){
			//欠款计划还款
			if(sPayFee >= 0 && sPayAmtFee > sPayFee && sPayAmtFee == sActualPayAmt){
				//提前结清
				transCode = "2041";
				payType = "3";
			}else if(sPayFee > 0 && sPayAmtFee > 0 && sPayFee == sActualPayAmt){
				//正常还款
				transCode = "2030";
				payType = "11";
			}else{
				return "还款金额有误！";
			}
		}else if("91".equals(sLoanStatus)){
			//历史欠款结清
			if(sPayFee == 0 && sPayAmtFee > 0 && sActualPayAmt <= sPayAmtFee){
				transCode = "2031";
				payType = "7";
			}else{
				return "还款金额有误！";
			}
		}else{
			return "还款金额有误！";
		}

		// The manager is opened only once a code is chosen, and it shares the Sqlca connection.
		ObjectManager objectManager = ObjectManager.createObjectmanager(Sqlca.getConnection());
		List<BusinessObject> transactionList = objectManager.queryBusinessObjectByKey("Transaction", sSerialNo, null);
		if (transactionList.size() > 0) {
			transaction = transactionList.get(0);
		}
		// The code chosen above, not the stored one, selects the script; TransCode on the
		// transaction is overwritten with it before run.
		TransactionTemplete.getScriptClass(transCode).init(transaction, objectManager);
		TransactionTemplete.getScriptClass(transCode).check(transaction);

		repaydocument = TransactionTemplete.getBizDocument(transaction);
		if (transaction == null) {
			throw new Exception("单据对象为空!");
		}
		// Each loan gets its term parameters copied before the script runs against it.
		List<BusinessObject> loans = transaction.getRelativeObjects("Loan");
		for (BusinessObject loan : loans) {
			LoanTools.setTermParaToLoan(loan);
		}

		if (transaction == null) {
			return "未取到交易信息！";
		} else if (repaydocument == null) {
			return "未取到单据信息！";
		} else if (loans.size() <= 0) {
			return "未取到对应的借据信息！";
		} else {

			try {
				// PayType is set on the document before run so the script reads the chosen type.
				repaydocument.setAttribute("PayType", payType);
				transaction.setAttribute("OccurDate", deductDate);
				transaction.setAttribute("OccurTime", sBeginTime);
				transaction.setAttribute("TransCode", transCode);
				// transName is always empty here.
				transaction.setAttribute("transName", transName);
				transaction.setRelativeObject(repaydocument);

				transaction.setRelativeObjects(loans);
				// A null or empty result writes nothing and returns a failure that names the first
				// loan's serial number.
				ArrayList<BusinessObject> result = TransactionTemplete.getScriptClass(transCode).run(transaction);
				if (result != null && result.size() > 0) {
					// The relative objects, the related transactions and the transaction itself go
					// into one updateDB, then one commit.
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
				// Any failure after the manager is opened rolls back and is rethrown with its
				// message in brackets and a trailing <br>.
				objectManager.rollback();
				ex.printStackTrace();
				String exMessage = ex.getMessage();
				throw new Exception("系统交易处理失败：【" + exMessage + "】" + "<br>");
			}
		}
		
		// Reached only after the commit on the success branch.
		return "success";
	}

}

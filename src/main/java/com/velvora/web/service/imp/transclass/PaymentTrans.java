/*
 * Processes a loan repayment request or a repayment trial calculation and returns an OPayInfoRes
 * carrying a return code and rounded amounts. It validates the inputs, checks the daily cutover
 * flag, locks the loan's payment schedule rows and rejects a transaction number already recorded
 * as processed. It then builds a repayment document and runs it through the shared TransTools
 * repayment routine. A real payment registers the resulting objects with the ObjectManager, writes
 * income details and account movements through setObject, and commits or rolls back once at the
 * end; a trial only rolls back. Most checks report failure by returning early with a code rather
 * than throwing.
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.web.service.imp.PaymentTransHandlerClass;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfoRes;
import com.velvora.web.service.imp.util.TransTools;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * 还款
 */
public class PaymentTrans implements PaymentTransHandlerClass{
	
	/**
	 * 交易信息处理
	 * @param sMethod 还款处理方法
	 * @param sLoanSerialno 借据号
	 * @param amt 还款金额
	 * @param sP2PTransActionSerialNo 交易号
	 * @param conn 数据库连接
	 * @return OPayInfoRes 
	 * @throws Exception 
	 */
	@Override
	public Object run(String sMethod,String sLoanSerialno,double amt,String sP2PTransActionSerialNo,Connection conn) throws Exception{
		// Business date from configuration; it is replaced by the loan's own BusinessDate once the
		// validity check has run.
		String sOccurDate = SystemConfig.getBusinessDate();//发生日
		// Every later write, commit and rollback goes through this manager, which is bound to the
		// caller's connection.
		ObjectManager manager = ObjectManager.createObjectmanager(conn);
		
		OPayInfoRes oir = new OPayInfoRes();
		// 检查
		if("".equals(sP2PTransActionSerialNo) || sP2PTransActionSerialNo == null){
			//交易号为空
			loginfo.info("交易号为空！");
			// The null test still catches null because "".equals(null) is false.
			oir.setReturnType("0015");
			return oir;
		}
		if("".equals(sLoanSerialno) || sLoanSerialno == null){
			//借据号为空
			loginfo.info("借据号为空！");
			oir.setReturnType("0025");
			return oir;
		}

		// 检测日切
		String sDaillyBusinessSQL = "Select 1 from Ploan_SetUp where BatchDealFlag <> '2' ";
		// When the query result is "0020" it is mapped to "0012", which the log describes as the
		// daily cutover being in progress; any other non-success code is returned unchanged.
		String returnType = TransTools.getSQLInfo(sDaillyBusinessSQL, null, conn);
		if (!returnType.equals("success")) {
			if(returnType.equals("0020")){
				loginfo.info("借据号：" + sLoanSerialno + " 日切期间无法进行交易");
				returnType = "0012";  
			}
			oir.setReturnType(returnType);
			return oir;
		}
		
		String sUpdateSQL = "UPDATE ACCT_PAYMENT_SCHEDULE AL SET AL.Seqid = AL.Seqid WHERE AL.objectno = ?";
		// Setting Seqid to itself changes no data but takes row locks on every schedule row of
		// this loan, so a concurrent repayment on the same loan waits until this transaction
		// commits or rolls back.
		String returnStatus = TransTools.getLockSQL(sUpdateSQL, sLoanSerialno, conn);
		if (!returnStatus.equals("success")) {
			loginfo.info("借据号：" + sLoanSerialno + " 锁表失败");
			oir.setReturnType(returnStatus);
			return oir;
		}
		
		//检测该笔还款是否已经处理过
		String sSQL = "Select 1 From Acct_Transaction AT WHERE AT.RELATIVESERIALNO=? AND TRANSSTATUS='1'"+ 
						" AND CORERETURNSERIALNO = ?";
		ArrayList<String> aSl = new ArrayList<String>();
		aSl.add(sLoanSerialno);
		aSl.add(sP2PTransActionSerialNo);
		// A processed transaction (status '1') with the same loan and transaction number gives
		// "0020", which becomes "0030" (already processed).
		String returnCode = TransTools.getSQLInfo(sSQL, aSl, conn);
		if (!returnCode.equals("success")) {
			if(returnCode.equals("0020")){
				loginfo.info("借据号：" + sLoanSerialno + " 已处理过");
				returnCode = "0030";
			}
			oir.setReturnType(returnCode);
			return oir;
		}
		
		String stransCode = "";//交易代码
		String payType = "";//还款类型
		String stransType = "";//交易类型：还款或试算
		boolean payAll = true;//true:全部还款，false：部分还款
		//1.取还款金额类型
		//因为传入方法有试算后加consult，需要适配，有consult的按照对应方法名比如PaymentConsult进行试算
		//2030 提前还款
		if(sMethod.startsWith("Payment")){
			//提前还款
			stransCode = "2030";
			// "Payment" and "PaymentConsult" both take this branch; "REPayment..." does not,
			// because startsWith is case-sensitive and that name begins with "RE".
			payType = "11";
			payAll = false;
		}else if(sMethod.startsWith("REPayment")){
			//全额还款
			stransCode = "2041";
			payType = "3";
			payAll = true;
		}else{
			loginfo.info("传入还款处理方法失败，请检查！");
			// Any other method name gets "0015", the same code as a missing transaction number.
			oir.setReturnType("0015");
			return oir;
		}
		//1.取还款金额类型
		//因为传入方法有试算后加consult，需要适配，有consult的按照对应方法名比如PaymentConsult进行试算
		//具体金额在后面单独在取，此处仅为定义类型
		if(sMethod.endsWith("Consult")){
			//还款试算
			stransType = "Consult";
			// A trial discards the caller's amount and computes with this very large value in its
			// place; the thaw amount of a trial is always reported as "0".
			amt = 1000000000000000d;
		}else{
			//真实还款
			stransType = "Payment";
		}
		
		// 2.生成借据对象
		List<BusinessObject> loans = manager.queryBusinessObjectByKey("Loan", sLoanSerialno, null);
		// "0014" is returned if no Loan object is found for the serial number.
		if(loans == null || loans.size() ==0){
			//生成借据对象对象失败
			loginfo.info("借据号：" + sLoanSerialno + " 生成借据对象失败");
			oir.setReturnType("0014");
			return oir;
		}
		// 借据有效性检测
		String relust = "";
		// Only the first loan is checked here, but the whole list is passed to the repayment
		// routine.
		BusinessObject loan = loans.get(0);
		// 根据借据获取期限、期限单位
		LoanTools.setTermParaToLoan(loan);
		//有效性检查，返回0为通过
		String res = LoanTools.validityCheck(loan, sOccurDate, payType);
		// 更新交易日期
		sOccurDate = loan.getAttributeStringValue("BusinessDate");
		// Each listed result maps to its own return code; a non-zero result not listed here leaves
		// relust empty and processing continues.
		if(!res.equals("0")){
			if("1".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 贷款处理日期与发生日不一致");
				relust = "0019";
				oir.setReturnType(relust);
				return oir;
			}else if("2".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 状态不是正常或者逾期，不能进行还款");
				relust = "0018";
				oir.setReturnType(relust);
				return oir;
			}else if("5".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 最后一期不能提前还款");
				relust = "0009";
				oir.setReturnType(relust);
				return oir;
			}else if ("6".equals(res)) {
				loginfo.info("借据号：" + sLoanSerialno+" 应还金额为0，不能还款");
				relust = "0011";
				oir.setReturnType(relust);
				return oir;
			}else if("8".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 未到起息日，不能进行提前还款");
				relust = "0021";
				oir.setReturnType(relust);
				return oir;
			}else if("9".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 逾期天数>=代偿需要天数，不允许手动还款");
				relust = "0022";
				oir.setReturnType(relust);
				return oir;
			}else if("10".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 代扣中不能提前还款");
				relust = "0031";
				oir.setReturnType(relust);
				return oir;
			}else if("11".equals(res)){
				loginfo.info("借据号：" + sLoanSerialno+" 存在未还金额不能提前还款");
				relust = "0032";
				oir.setReturnType(relust);
				return oir;
			}
		}
		if (!"".equals(relust) && relust != null) {
			oir.setReturnType(relust);
			return oir;
		}
		
		//创建还款对象
		BusinessObject repaydocument = BusinessObject.createBusinessobject("Trans_Repayment");
		repaydocument.setAttribute("PAYTYPE", payType);
		repaydocument.setAttribute("actualpayamt", amt);//默认借据的还款金额
		repaydocument.setAttribute("RELATIVESERIALNO", sLoanSerialno);//关联借据号
		repaydocument.setAttribute("CURRENCY", "01");//币种，可以取合同的，目前默认RMB
		repaydocument.setObjectstatus("insert");
		
		//3.交易相关对象操作 
		//还款统一处理接口
		BusinessObject transaction = TransactionTemplete.createTransaction(stransCode, repaydocument);
		// After this call the document's computed fields (PayAmt, the ActualPay... amounts and the
		// Compen... amounts) and the transaction's related objects are read.
		TransTools.paymentTransaction(transaction, stransCode, sOccurDate,sP2PTransActionSerialNo, stransType, loans, manager);		
		double dPayAmt = NumberTools.round(repaydocument.getAttributeMoneyValue("PayAmt"), 2);
		
		ArrayList<BusinessObject> billDetails = transaction.getRelativeObjects("BackBillDetail");
		BusinessObject document = transaction.getRelativeObjects("Trans_Repayment").get(0);
		// 实收金额
		double ACTUALPAYINTEAMT = document.getAttributeDoubleValue("ACTUALPAYINTEAMT");
		double ACTUALPAYCORPUSAMT = document.getAttributeDoubleValue("ACTUALPAYCORPUSAMT");
		double ACTUALExpiationSum = document.getAttributeDoubleValue("ACTUALExpiationSum");
		// Interest, principal and penalty actually paid, rounded to cents; for example 30.00 +
		// 970.00 + 0 gives 1000.00, and income details are created only when this sum is positive.
		double actPayAmtSum = NumberTools.round(ACTUALPAYINTEAMT + ACTUALPAYCORPUSAMT + ACTUALExpiationSum , 2);
		// The finish date comes from the Loan object attached to the transaction.
		String sFinishdate = transaction.getRelativeObjects("Loan").get(0).getAttributeStringValue("Finishdate"); 
		
		//检查还款明细是否生成
		if(billDetails == null || billDetails.size() ==0 || billDetails.isEmpty()){
			//生成还款明细对象失败
			loginfo.info("借据号：" + sLoanSerialno + " 还款明细对象生成失败");
			oir.setReturnType("0014");
			return oir;
		}
		
		// 更新数据库
		if ("Payment".equals(stransType)){
			//全部还款检查
			if(payAll){
				// A full repayment must match the computed PayAmt to the cent: an amount of
				// 1000.00 against PayAmt 999.99 leaves 0.01 and is rejected with "0010".
				if(NumberTools.round(amt-dPayAmt,2) != 0d){
					// 实际还款金额与减免后还款金额做校验，不相等提示还款金额不足
					loginfo.info("借据号：" + sLoanSerialno + " 还款金额不足");
					//返回还款金额错误 0010
					oir.setReturnType("0010");
					return oir;
				}
				// Order matters: the objects are registered with the manager, income details and
				// account movements are added, updateDB runs, and commit happens only when
				// setObject returned "0000".
				try{
					//业务事务控制
					//还款对象
					manager.setObjects(transaction.getRelativeObjects());
					//交易对象
					manager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
					//交易主对象
					manager.setObject(transaction);	
					
					//创建收入完整信息表对象（表：ACCT_LOAN_INCOME）
					if(actPayAmtSum > 0){
						String result = TransTools.createIncomeDetail(manager, loan, billDetails, conn);
						if(!"0000".equals(result)){
							oir.setReturnType(result);
							return oir;
						}	
					}
					// setObject's response replaces oir, so its code decides between commit and
					// rollback.
					oir = setObject(manager, loan, repaydocument, conn);
					manager.updateDB();
					if("0000".equals(oir.getReturnType())){
						manager.commit();
					}else{
						manager.rollback();
						return oir;
					}
				}catch(Exception e){
					// Any exception during the write rolls the whole transaction back and returns
					// "0014".
					e.printStackTrace();
					manager.rollback();
					loginfo.info("提交数据库失败");
					//返回提交失败 0014
					oir.setReturnType("0014");
					return oir;
				}
			}else{
				// A partial repayment follows the same steps without the exact-amount check; any
				// surplus is reported later as the thaw amount.
				try{
					//部分还款
					//业务事务控制
					//还款对象
					manager.setObjects(transaction.getRelativeObjects());
					//交易对象
					manager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
					//交易主对象
					manager.setObject(transaction);	
					
					//创建收入完整信息表对象（表：ACCT_LOAN_INCOME）
					if(actPayAmtSum > 0){
						String result = TransTools.createIncomeDetail(manager, loan, billDetails, conn);
						if(!"0000".equals(result)){
							oir.setReturnType(result);
							return oir;
						}	
					}
					oir = setObject(manager, loan, repaydocument, conn);
					manager.updateDB();
					if("0000".equals(oir.getReturnType())){
						manager.commit();
					}else{
						manager.rollback();
						return oir;
					}
				}catch(Exception e){
					e.printStackTrace();
					manager.rollback();
					loginfo.info("提交数据库失败");
					//返回提交失败 0014
					oir.setReturnType("0014");
					return oir;
				}
			}
			
		}else if("Consult".equals(stransType)){
			// A trial rolls back everything done on the connection, which also releases the
			// schedule row locks taken above.
			manager.rollback();
		}
		
		// The fields below are filled for a real payment and for a trial alike.
		oir.setPayment_detail(null);
		// 返回信息
		oir.setsFinishDate(sFinishdate); // 贷款结束日期
		oir.setPenal_value(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("PayExpiationSum"),2), 0, 2));// 罚息
		oir.setPayamt(NumberTools.numberFormat(dPayAmt, 0, 2)); // 偿还总金额

		// 复利
		oir.setActualPayCompoundInte(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualCompdinteAmt"),2),0,2));

		// 罚息
		oir.setActualPayFineAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualFineAmt"), 2), 0, 2));
		// 利息
		oir.setActualPayInteAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayInteAmt"), 2), 0, 2));
		// 本金
		oir.setActualPayCorpusAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayCorpusAmt"), 2), 0,	2));
		// 融资顾问费
		oir.setManagefee(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt1"), 2), 0, 2));
		// 平台服务费
		oir.setPlantfee(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt2"), 2), 0, 2));

		// The "/" separators of the payment date are replaced with "-".
		oir.setUseDate(repaydocument.getAttributeStringValue("ActualPayDate").replaceAll("/", "-")); // 还款日期
		// The repayment document's object number is returned as the bill serial number.
		oir.setSbillSerialNo(repaydocument.getId().getObjectNo());//主对象主键
		oir.setReturnType("0000");// 成功
		
		if ("Payment".equals(stransType)) {
			// 解冻金额
			double thaw_amount = NumberTools.round(amt - dPayAmt, 2);
			oir.setThaw_amount(NumberTools.numberFormat(thaw_amount > 0 ? thaw_amount : 0, 0, 2));
		}else{
			// A trial ran on an artificial amount, so no surplus is reported.
			oir.setThaw_amount("0");
		}
		return oir;
	}
	
	/**
	 * 用户账户处理
	 * @param manager
	 * @param loan
	 * @param repaydocument
	 * @param conn
	 * @return
	 * @throws Exception  
	 */
	public OPayInfoRes setObject(ObjectManager manager,BusinessObject loan,BusinessObject repaydocument,Connection conn) throws Exception{		
		//处理用户账户――C账户
		OPayInfoRes oir = new OPayInfoRes();
		// The response starts as "0000"; every account step that returns null sets its own 2xxx
		// code and skips the remaining steps, and the caller then rolls back.
		oir.setReturnType("0000");
		// The borrower's account is updated first, before any fee or compensation account.
		BusinessObject userAccountJ = TransTools.paymentUpdateUserAccountC(manager, loan, repaydocument, conn);
		if(userAccountJ == null){
			loginfo.info("还款时更新借款人账户余额失败！");
			oir.setReturnType("2001");//返回错误码
			return oir;
		}
		
		// 处理平台服务费
		double dCompenFeeAmt2 = NumberTools.round(repaydocument.getAttributeMoneyValue("CompenFeeAmt2"), 2);// 代平台服务费
		double dFee2Amt = NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt2"), 2);// 应还平台服务费
		// Only the part of the platform fee not already compensated goes to the platform account:
		// a fee of 50.00 with 20.00 compensated credits 30.00; when the compensation equals or
		// exceeds the fee, the else branch moves it to the risk fund instead.
		if (dFee2Amt - dCompenFeeAmt2 > 0){
			dFee2Amt = NumberTools.round(dFee2Amt - dCompenFeeAmt2, 2);
			BusinessObject orgAccountPT = TransTools.paymentUpdateOrgAccountPT(manager, loan, repaydocument, conn, dFee2Amt);
			if (orgAccountPT == null){
				loginfo.info("还款时更新平台服务费账户余额失败！");
				oir.setReturnType("2003");//返回错误码
				return oir;
			}
		}else{
			//平台服务费转到风险金账户
			BusinessObject orgAccountCompenFeeAmt2 = TransTools.paymentUpdateCompenFeeAmt2(manager, loan, repaydocument, conn);
			if (orgAccountCompenFeeAmt2 == null){
				loginfo.info("还款时更新赔付平台服务费到风险金账户失败！");
				oir.setReturnType("2008");//返回错误码
				return oir;
			}
		}

		// 处理融资顾问费
		double dCompenFeeAmt1 = NumberTools.round(repaydocument.getAttributeMoneyValue("CompenFeeAmt1"), 2);// 代融资顾问费
		double dFee1Amt = NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt1"), 2);// 应还融资顾问费
		// Same split as the platform fee, applied to the advisory fee with its own accounts and
		// codes "2004" and "2009".
		if (dFee1Amt - dCompenFeeAmt1 > 0){
			dFee1Amt = NumberTools.round(dFee1Amt - dCompenFeeAmt1, 2);
			BusinessObject orgAccountRZ = TransTools.paymentUpdateOrgAccountRZ(manager, loan, repaydocument, conn, dFee1Amt);
			if (orgAccountRZ == null){
				loginfo.info("还款时更新融资顾问费账户余额失败！");
				oir.setReturnType("2004");//返回错误码
				return oir;
			}
		}else{
			//融资顾问费转到风险金账户
			BusinessObject orgAccountCompenFeeAmt1 = TransTools.paymentUpdateCompenFeeAmt1(manager, loan, repaydocument, conn);
			if (orgAccountCompenFeeAmt1 == null){
				loginfo.info("还款时更新赔付融资顾问费到风险金账户失败！");
				oir.setReturnType("2009");//返回错误码
				return oir;
			}
		}
		
		// 处理罚息
		BusinessObject orgAccountFine = TransTools.paymentUpdateOrgAccountFina(manager, loan, repaydocument, conn);
		if (orgAccountFine == null){
			loginfo.info("还款时更新罚息账户余额失败！");
			oir.setReturnType("2005");//返回错误码
			return oir;
		}
		
		// Compensated principal is moved only when it rounds to more than zero.
		double dCompenCorpusAmt = NumberTools.round(repaydocument.getAttributeMoneyValue("CompenCorpusAmt"), 2);
		// 划账代偿本金 
		if(dCompenCorpusAmt > 0){
			//风险金代偿本金
			BusinessObject orgAccountCompenCorpusAmt = TransTools.paymentUpdateCompenCorpusAmt(manager, loan, repaydocument, conn);
			if (orgAccountCompenCorpusAmt == null){
				loginfo.info("还款时划账赔付本金到风险金帐户失败！");
				oir.setReturnType("2006");//返回错误码
				return oir;
			}
		}
		
		// Compensated interest follows the same rule as compensated principal.
		double dCompenInteAmt = NumberTools.round(repaydocument.getAttributeMoneyValue("CompenInteAmt"), 2);
		// 划账代偿利息 
		if(dCompenInteAmt > 0){
			//风险金代偿利息
			BusinessObject orgAccountCompenInteAmt = TransTools.paymentUpdateCompenInteAmt(manager, loan, repaydocument, conn);
			if (orgAccountCompenInteAmt == null){
				loginfo.info("还款时划账赔付利息到风险金帐户失败！");
				oir.setReturnType("2007");//返回错误码
				return oir;
			}
		}
		
		return oir;
	}

	@Override
	public Object check(String sMethod, String sRequestStr, ObjectManager manager, Connection conn) throws Exception {
		// This handler returns null from check.
		return null;
	}
}

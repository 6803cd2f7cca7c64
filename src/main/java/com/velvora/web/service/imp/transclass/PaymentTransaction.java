/*
 * Processes a repayment or a repayment trial for one loan and returns either an error code string
 * or a JSON summary of the amounts. It first runs gate checks in a fixed order: required
 * identifiers, the day-end cutover flag, a row lock on the loan's schedule, and a
 * duplicate-transaction lookup. It then validates the loan and builds a repayment document and
 * transaction, and runs the accounting. Real payments are persisted through the shared
 * ObjectManager, while Consult trials are computed but never written. Finally the bill details are
 * converted by a converter class loaded by name, and the result object is serialized with Gson.
 */
package com.velvora.web.service.imp.transclass;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.util.LoanTools;
import com.velvora.app.accounting.util.NumberTools;
import com.velvora.are.ARE;
import com.velvora.web.service.imp.HandlerClass;
import com.velvora.web.service.imp.JSONObject;
import com.velvora.web.service.imp.reqresheadobject.P2PRequstObject;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfo;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfoRes;
import com.velvora.web.service.imp.util.TransacitonTools;
import com.google.gson.Gson;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class PaymentTransaction implements HandlerClass {

	@Override
	public Object run(String sMethod,String sLoanSerialno,String occurdate,String ContractSerialNo,String UserID,double amt,
			String P2PTransactionSerialNo, String jsonObjectClassName, P2PRequstObject p2pobject, ObjectManager manager,Connection conn) throws Exception{
		
		// Because "".equals(null) is false rather than throwing, the null test after it still
		// catches a null serial number.
		if("".equals(P2PTransactionSerialNo)||P2PTransactionSerialNo==null){
			ARE.getLog().info("交易号为空！");
			return "0015";
		}
		if("".equals(sLoanSerialno)||sLoanSerialno==null){
			ARE.getLog().info("借据号为空！");
			return "0025";
		}
		
		// 检查日切标识信息
		String sDaillyBusinessSQL = "Select 1 from Ploan_SetUp where BatchDealFlag <> '2' ";
		// A result of "0020" is remapped to "0012" and logged as trading being blocked during the
		// day-end cutover; any other non-success code is returned as is.
		String returnType = TransacitonTools.getSQLInfo(sDaillyBusinessSQL,null,conn);
		if(!returnType.equals("success")){
			if(returnType.equals("0020")){
				ARE.getLog().info("借据号："+sLoanSerialno+" 日切期间无法进行交易");
				returnType = "0012";
			}
			return returnType;
		}
		
		// 锁表
		String sUpdateSQL = "UPDATE ACCT_PAYMENT_SCHEDULE AL SET AL.Seqid = AL.Seqid WHERE AL.objectno = ?";
		// The no-op UPDATE takes row locks on every schedule row of this loan, so concurrent
		// payments on the same loan wait until this connection commits or rolls back.
		String returnStatus = TransacitonTools.getLockSQL(sUpdateSQL, sLoanSerialno, conn);
		if(!returnStatus.equals("success")){
			ARE.getLog().info("借据号："+sLoanSerialno+" 锁表失败");
			return returnStatus;
		}
		String sSQL = "Select 1 From Acct_Transaction AT WHERE AT.RELATIVESERIALNO=? AND AT.CORERETURNSERIALNO=?  AND TRANSSTATUS='1'";
		ArrayList<String> aSl = new ArrayList<String>();
		aSl.add(sLoanSerialno);
		aSl.add(P2PTransactionSerialNo);
		// The lookup is on loan number plus external transaction number with TRANSSTATUS '1';
		// "0020" is reported as already processed and turned into "0030".
		String returnCode = TransacitonTools.getSQLInfo(sSQL,aSl,conn);
		if(!returnCode.equals("success")){
			if(returnCode.equals("0020")){
				ARE.getLog().info("借据号："+sLoanSerialno+" 交易号 "+P2PTransactionSerialNo+" 已处理过");
				returnCode = "0030";
			}
			return returnCode;
		}
		
		//根据接口方法确定交易码及还款类型
		String stransCode = "";
		String payType = "";
		String stransType = "";
		// The prefix picks the transaction code and pay type. "REPayment" does not start with
		// "Payment", so it reaches the second branch; for example "REPaymentConsult" gives 2041,
		// pay type 3, trial mode.
		if(sMethod.startsWith("Payment")){
			stransCode = "2030";
			payType = "11";
		}else if(sMethod.startsWith("REPayment")){
			stransCode = "2041";
			payType = "3";
		}else{
			ARE.getLog().info(" 交易号 "+P2PTransactionSerialNo+"未定义的接口字段值");
			return "0015";
		}
		
		if(sMethod.endsWith("Consult")){	//还款试算
			stransType = "Consult";  //模拟还款
			// The trial uses a very large request amount so the computed repayment is never capped
			// by what the caller sent.
			amt=1000000000000000.00;	//设置足够大的还款金额
		}else{
			stransType = "Payment";
		}
		
		List<BusinessObject> loans = manager.queryBusinessObjectByKey("Loan", sLoanSerialno, null);
		if(loans==null || loans.size() ==0){
			ARE.getLog().info("借据号："+sLoanSerialno+" 生成借据对象失败");
			return "0014";
		}
		String relust = "";
		BusinessObject loan = loans.get(0);
		LoanTools.setTermParaToLoan(loan);
		//设置借据期数信息并获取借据状态及合法性校验
		String res = LoanTools.validityCheck(loan, occurdate, payType);
		// From here on, the loan's own BusinessDate replaces the caller's occurdate, and that date
		// is what the transaction processing receives.
		occurdate=loan.getAttributeStringValue("BusinessDate");
		// Only the listed result codes map to an error; any other non-zero result leaves relust
		// empty, and processing continues.
		if(!res.equals("0")){
			if("1".equals(res)){ //贷款处理日期与发生日不一致
				ARE.getLog().info("借据号："+sLoanSerialno+" 贷款处理日期与发生日不一致");
				relust = "0019";
			}else if("2".equals(res)){ //状态不是正常或者逾期，不能进行还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 状态不是正常或者逾期，不能进行还款");
				relust = "0018";
			}else if("5".equals(res)){ //最后一期不能提前还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 最后一期不能提前还款");
				relust = "0009";
			}else if("6".equals(res)){ //应还金额为0不能还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 应还金额为0，不能还款");
				relust = "0011";
			}else if("8".equals(res)){ //起息日未到
				ARE.getLog().info("借据号："+sLoanSerialno+" 未到起息日，不能进行提前还款");
				relust = "0021";
			}else if("9".equals(res)){ //逾期天数>=代偿需要天数，不可手动还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 逾期天数>=代偿需要天数，不允许手动还款");
				relust = "0022";
			}else if("10".equals(res)){ //代扣中不能提前还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 代扣中不能提前还款");
				relust = "0031";
			}else if("11".equals(res)){ //存在未还金额不能提前还款
				ARE.getLog().info("借据号："+sLoanSerialno+" 存在未还金额不能提前还款");
				relust = "0032";
			}
	    }
		if(!"".equals(relust)&&relust!=null){
			return relust;
		}
		
		//生成还款单据
		BusinessObject repaydocument = BusinessObject.createBusinessobject("Trans_Repayment");
		repaydocument.setAttribute("PAYTYPE", payType);//还款类型
		repaydocument.setAttribute("actualpayamt", amt);//还款金额
		repaydocument.setAttribute("RELATIVESERIALNO",sLoanSerialno);//借据编号
		repaydocument.setAttribute("CURRENCY", "01");//币种
		//标记还款单据为新增
		repaydocument.setObjectstatus("insert");
		
		//生成交易对象
		BusinessObject transaction = TransactionTemplete.createTransaction(stransCode, repaydocument);
		
		//交易处理
		TransacitonTools.paymentTransaction(transaction,stransCode,occurdate,P2PTransactionSerialNo,stransType,loans,manager);
		//获取实际还款金额
		double dPayAmt = NumberTools.round(repaydocument.getAttributeMoneyValue("PayAmt"), 2);    //实际还款金额
		//还款明细对象
		ArrayList<BusinessObject> billDetails = transaction.getRelativeObjects("BackBillDetail");
		// The contract finish date is read from the first Loan attached to the transaction.
		String sFinishdate = transaction.getRelativeObjects("Loan").get(0).getAttributeStringValue("Finishdate");  //合约到期日
		//判断是否取到还款明细对象
		if(billDetails ==null || billDetails.size() ==0 || billDetails.isEmpty() == true)
		{
			ARE.getLog().info("借据号："+sLoanSerialno+" 还款明细对象生成失败");
			return "0014";
		}
		
		if("Payment".equals(stransType)){
			//请求金额不得少于实际还款金额
			if((NumberTools.round(amt - dPayAmt, 2)) < 0){
				ARE.getLog().info("借据号："+sLoanSerialno+" 还款金额不足");
				
				return  "0010";
			}
			// Only the Payment mode writes to the database. On failure the manager is rolled back
			// and "0014" is returned.
			try{
				manager.setObjects(transaction.getRelativeObjects());
				manager.setRelativeObjects(transaction.getRelativeObjects("Transaction"));
				manager.setObject(transaction);
				manager.updateDB();
			}catch (Exception e) {
				e.printStackTrace();
				manager.rollback();
				ARE.getLog().info("提交数据库失败");
				return "0014"; //提交数据库失败
			}
		}
		//调用转换JSON对象
		JSONObject jsonObject = (JSONObject)Class.forName(jsonObjectClassName).newInstance();//子类动态加载，通过反射创建
		List<OPayInfo> payment_detail = (List<OPayInfo>) jsonObject.run(billDetails, null, null);//进行转换
		if(payment_detail==null||payment_detail.size()==0){
			ARE.getLog().info("借据号："+sLoanSerialno+" 还款明细对象转换JSON失败");
			return "0014";
		}
		
		OPayInfoRes oir = new OPayInfoRes();
		oir.setPayment_detail(payment_detail);  //基础还款清单
		oir.setsFinishDate(sFinishdate); //最终到期日
		// Each money field is rounded to two decimals before being passed to numberFormat.
		oir.setInsuremanagement_fee(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("PAYGUARANTEEDMANAGE"),2), 0, 2));  //保证金
		oir.setPenal_value(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("PayExpiationSum"),2), 0, 2)); //违约金
		oir.setPlantmange(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("PAYPLANTMANAGE"),2), 0, 2));  //平台管理费
		oir.setPayamt(NumberTools.numberFormat(dPayAmt, 0, 2)); //实际还款金额
		
		//实际还款信息
		oir.setActualPayCompoundInte(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualCompdinteAmt"),2), 0, 2)); //实际复息
		oir.setActualPayFineAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualFineAmt"),2), 0, 2));//实际罚息
		oir.setActualPayInteAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayInteAmt"),2), 0, 2));//实际还款利息
		oir.setActualPayCorpusAmt(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayCorpusAmt"),2), 0, 2));//实际还款本金
		oir.setManagefee(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt1"),2), 0, 2));//实际还款管理费
		oir.setPlantfee(NumberTools.numberFormat(NumberTools.round(repaydocument.getAttributeMoneyValue("ActualPayFeeAmt2"),2), 0, 2));//实际还款平台费
		// Slashes in the actual payment date are replaced with hyphens.
		oir.setUseDate(repaydocument.getAttributeStringValue("ActualPayDate").replaceAll("/", "-"));//实际还款日期
		oir.setSbillSerialNo(repaydocument.getId().getObjectNo());//还款单据号
		
		//多还解冻处理
		if("Payment".equals(stransType)){
			//解冻金额 = 请求金额 - 实还款金额，不小于0
			double thaw_amount = NumberTools.round(amt - dPayAmt, 2);
			thaw_amount = thaw_amount > 0 ? thaw_amount : 0;
			oir.setThaw_amount(NumberTools.numberFormat(thaw_amount, 0, 2)); //解冻金额
		}else{
			// In trial mode amt holds the artificial large value, so the thaw amount is fixed at
			// "0" instead.
			oir.setThaw_amount("0"); //模拟还款的使用设置为0
		}
		Gson gson = new Gson();  
		return gson.toJson(oir).toString();
	}
	
	/**
	 * Request checking is not done here; check always returns null.
	 */
	@Override
	public Object check(String sMethod, String sRequestStr, ObjectManager manager, Connection conn)throws Exception {
		return null;
	}
	
}

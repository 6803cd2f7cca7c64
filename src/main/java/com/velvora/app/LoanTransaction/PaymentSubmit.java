/*
 * Runs a payment transaction through JsptoTrans with a fixed amount of "1000" and returns an
 * "@"-joined result. A return code other than "0000" yields code@message. Success yields the code,
 * then amount paid, principal, interest, penalty interest, management fee, installment fee and
 * early-repayment penalty. Exceptions roll back and return "FAILD", and the finally block
 * disconnects Sqlca.
 */
package com.velvora.app.LoanTransaction;

import com.velvora.are.sql.Transaction;
import com.velvora.web.service.imp.transclass.JsptoTrans;
import com.velvora.web.service.imp.transclass.transformobject.OPayInfoRes;
import com.velvora.web.service.imp.util.TransTools;

import java.sql.Connection;
import java.sql.SQLException;

public class PaymentSubmit {
	private String ObjectNo;//借据编号
	private String SerialNo;//交易流水号
	private String Method; //交易码
	public static String SUCCESSED = "SUCCESSED";//交易状态
	public void setObjectNo(String ObjectNo){
		this.ObjectNo = ObjectNo;
	}
	public void setSerialNo(String SerialNo){
		this.SerialNo = SerialNo;
	}
	public void setMethod(String Method){
		this.Method = Method;
	}
	public String init(Transaction Sqlca) throws Exception{
		String payAmt = "";//还款金额
		String flag = "";//返回码
		String error = "";//错误信息
		String corpusamt = ""; //本金
		String inteamt = "";  //利息
		String fineamt = "";  //罚息
		String feeamt1 = "";  //管理费
		String feeamt2 = "";  //分期费
		String penal_value = "";//提前还款违约金
		String result = "";//交易结果
		try {
				Connection conn = Sqlca.getConnection();
				JsptoTrans jt = new JsptoTrans();
				jt.setMethod(Method);
				jt.setObjectNo(ObjectNo);
				// The amount passed to the transaction is always the literal "1000", not a
				// caller-supplied value.
				jt.setAmt("1000");
				jt.setObjectType("");
				jt.setSerialNo(SerialNo);
				jt.setConn(conn);
				OPayInfoRes opir =(OPayInfoRes) jt.runPayment();
				flag = opir.getReturnType();
				if(!"0000".equals(opir.getReturnType()))
				{
					error = TransTools.getErrorMss(opir.getReturnType());
					// The early return skips the eight-field result; the finally block still
					// disconnects.
					return flag+"@"+error;
				}
				else
				{
					payAmt = opir.getPayamt();
					corpusamt = opir.getActualPayCorpusAmt();
					inteamt = opir.getActualPayInteAmt();
					fineamt = opir.getActualPayFineAmt();
					feeamt1 = opir.getManagefee();
					feeamt2 = opir.getPlantfee();
					penal_value = opir.getPenal_value();
				}
				// Eight fields in fixed order, for example "0000@1000@900@80@0@10@10@0"; a null
				// field appears as the text "null".
				result = flag+"@"+payAmt+"@"+corpusamt+"@"+inteamt+"@"+fineamt+"@"+feeamt1+"@"+feeamt2+"@"+penal_value;
				// The success string is also stored in the static field shared by all instances.
				SUCCESSED = result;
		} 
		catch (Exception e) {
			Sqlca.rollback();
			e.printStackTrace();
			return "FAILD";
		} 
		finally {
			try {
					Sqlca.disConnect();
					Sqlca = null;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	 return result;
	}
}

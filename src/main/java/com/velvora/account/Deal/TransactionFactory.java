/*
 * Entry point that runs an accounting transaction for a bill or loan object. It loads the object's
 * loan, resolves the effective transaction code from the caller's code plus the loan's business
 * type, org and bank code, then looks up the configured TransactionImpl for that code and runs it.
 * A missing code or a missing implementation raises an exception naming the object or code.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.CreateLedger;
import com.velvora.account.ledger.TransactionCode;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 根据对象编号，对象类型，交易码，交易执行的入口
 */
public class TransactionFactory {
	
	/**
     * 根据交易码找到对应的交易实体并执行
     * @param transNo
     * @param objectNo
     * @param objectType
     * @param inputParameter
     * @param messageInputParameter
     * @param conn
     * @throws Exception
     */
	public static void execute(String transNo,String objectNo, String objectType, String inputParameter,ASValuePool messageInputParameter,Connection conn) throws Exception {
		//1、从借据中获取 交易编号
		LoanBalance loanBalance = getLoanBalanceFromObject(objectNo,objectType,conn);
		// The resolved code can differ from transNo, because it also depends on the loan's
		// BusinessType, OrgID and BankCodeNo.
		String sTransNo = getTransNo(transNo,loanBalance);
		if(sTransNo!=null&&!"".equals(sTransNo)){
			// 2、初始化交易对应的账务工厂类
			TransactionImpl transactionImpl = (LedgerSubjectConfig.getLedgerInfoHashMap().get(sTransNo)).getTransactionImpl();
			if(transactionImpl!=null)//如果存在
				// 3、调用账务流程
				transactionImpl.execute(transNo, objectNo, objectType, inputParameter, messageInputParameter,conn);
			else
			    throw new Exception("交易码["+sTransNo+"],取不到对应的交易实体，请检查配置");
		}
		else
			throw new Exception("对象["+objectType+"|"+objectNo+"],取不到对应的交易码，请检查配置");		
	}
	
	/**
     * 根据对象编号，和对象类型获取LoanBalance对象
     * @param objectNo
     * @param objectType
     * @param conn
     * @return
     * @throws SQLException
     */
	public static LoanBalance getLoanBalanceFromObject(String objectNo, String objectType,Connection conn) throws SQLException{
		// If no row matches, an unpopulated LoanBalance is returned and its getters feed
		// getTransNo as they stand.
		LoanBalance loanBalance = new LoanBalance();
		String sSql ="";
		// For "BackBill", the object number is a bill number and the loan is found through that
		// bill's putoutno. For "LoanBalance", it is the putoutno itself.
		if("BackBill".equals(objectType))
			sSql = "select * from loan_balance lb where lb.putoutno=(select bb.putoutno from back_bill bb where bb.billno=?)";
		else if("LoanBalance".equals(objectType))
			sSql = "select * from loan_balance lb where lb.putoutno=?";	
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, objectNo);
		ResultSet rs = ps.executeQuery();
		// Only the first row is read.
		if(rs.next()){
			loanBalance.SetLoanBalance(rs);
		}
		rs.close();
		ps.close();
		return loanBalance;
	}
	
	/**
	 * 获取交易码
	 * @param transNo
	 * @param loanBalance
	 * @return
	 * @throws Exception
	 */
	public static String getTransNo(String transNo,LoanBalance loanBalance) throws Exception{
		// Only these four keys go to CreateLedger.getTransNo, so the code resolution can depend on
		// nothing else.
		HashMap<String, AttributeField> hInputParameter= new HashMap<String, AttributeField>();
		hInputParameter = TransProvider.SetInputPara(hInputParameter, "TransNo", transNo);
		hInputParameter = TransProvider.SetInputPara(hInputParameter, "BusinessType",loanBalance.getBusinessType());
		hInputParameter = TransProvider.SetInputPara(hInputParameter, "OrgID",loanBalance.getOrgID());
		hInputParameter = TransProvider.SetInputPara(hInputParameter, "BankCodeNo",loanBalance.getBankCodeNo());
		return CreateLedger.getTransNo(hInputParameter);
	}

}

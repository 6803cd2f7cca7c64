/*
 * Reverses a fee transaction. It reuses the negation logic inherited from NegativeScript,
 * recreates the original fee detail from its Fee_Trans document, saves everything without touching
 * loan balances, and then marks the original transaction as reversed.
 */
package com.velvora.app.accounting.trans.script.negative;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.SystemConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 
 * @Description 费用交易冲正
 */
@SuppressWarnings("rawtypes")
public class SetOffFeeTransScript  extends NegativeScript{

	/**
	 * Before super.run, the original loan's SubsidiaryLedger objects are attached to the reversal.
	 * After super.run, a new fee detail, the reversal result list and the loan flagged
	 * IFUPDATEBALANCE "NO" are attached, and then super.save runs. The original transaction's
	 * TransStatus is set to "2" after that save. Unlike the parent, this method returns null.
	 */
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		
		ArrayList<BusinessObject> orientTransactionList = transaction.getRelativeObjects("Transaction");
		if(orientTransactionList == null || orientTransactionList.isEmpty())
			throw new Exception("未取到原始交易信息！");
		BusinessObject orientTransaction = orientTransactionList.get(0);
		
		ArrayList<BusinessObject> subsidiaryList = orientTransaction.getRelativeObjects("Loan").get(0).getRelativeObjects("SubsidiaryLedger");
		transaction.setRelativeObjects(subsidiaryList);
		
		ArrayList<BusinessObject> result = super.run(transaction);
		
		//根据原费用单据生成新的费用明细
		BusinessObject bizDocument = orientTransaction.getRelativeObjects("Fee_Trans").get(0);
		BusinessObject newFeeDetail = createLoanAccount(bizDocument);
		
		String occurDate = newFeeDetail.getAttributeStringValue("OCCURDATE");
		// If no OCCURDATE comes through the mapping, the business date from SystemConfig is used.
		if(occurDate ==null || "".equals(occurDate)){
			newFeeDetail.setAttribute("OCCURDATE", SystemConfig.getBusinessDate());
		}
		// IFDEFERRED "1" gives STATUS "0" and "2" gives STATUS "3". Any other value keeps whatever
		// STATUS the mapping produced.
		if("1".equals(newFeeDetail.getAttributeStringValue("IFDEFERRED"))){
			 newFeeDetail.setAttribute("STATUS", "0");
		}
		if("2".equals(newFeeDetail.getAttributeStringValue("IFDEFERRED"))){
			newFeeDetail.setAttribute("STATUS", "3");
		}
		
		transaction.setRelativeObject(newFeeDetail);
		transaction.setRelativeObjects(result);
		
		BusinessObject loan = orientTransaction.getRelativeObjects("Loan").get(0);
		loan.setAttribute("IFUPDATEBALANCE", "NO");//不修改核算余额
		transaction.setRelativeObject("Loan", loan);
		super.save(transaction);
		
		//更改原始交易的交易状态为已冲正
		BusinessObject transactionStriked = transaction.getRelativeObjects("Transaction").get(0);
		transactionStriked.setAttribute("TransStatus", "2");
		transactionStriked.setObjectstatus("update");
		return null;
	}
	
	/**
	 * Each FEESELF_ColumnsMapping entry maps a FeeDetail column to a source. A source with no
	 * quote and no comma is read as an attribute of the Fee_Trans document. Any other source is a
	 * constant with its quotes removed. Example: "'1'" becomes "1", while "FeeAmt" copies that
	 * attribute. Flag is set after the loop, so it is always "P" whatever the mapping holds.
	 */
	private BusinessObject createLoanAccount(BusinessObject bizDocument) throws Exception{
		BusinessObject feeDetail = BusinessObject.createBusinessobject("FeeDetail");
		HashMap<String, String> bp_loan = AccountCode_DEF.COLUMNS_MAPPING.get("FEESELF_ColumnsMapping");
		Iterator<String> iter = bp_loan.keySet().iterator();
		while(iter.hasNext()){
			String loancolumn = iter.next();
			String bpcolumn = bp_loan.get(loancolumn);
			Object value = null;
			if(bpcolumn.indexOf("'") < 0 && bpcolumn.indexOf(",") < 0){//对应到业务对象属性
				value = bizDocument.getAttributeValue(bpcolumn);
			}else{					//对应到常量
				value = bpcolumn.replaceAll("'", "");
			}
			feeDetail.setAttribute(loancolumn, value);
		}
		feeDetail.setObjectstatus("insert");
		feeDetail.setAttribute("Flag", "P");
		
		return feeDetail;
	}
	
}

/*
 * Builds the reversal entries for an earlier accounting transaction. init finds the original
 * transaction from the reversal's business document and attaches it to the reversal. run then
 * reads that attached original and produces three kinds of output. Subledger details are copied
 * with negated amounts, core details are recreated as red-flagged entries, and change-log rows are
 * copied as inserts. Every output is stamped with the reversal's serial number and occur date.
 * Subclasses call run and then save the returned list themselves.
 */
package com.velvora.app.accounting.trans.script.negative;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.persistence.ObjectManager;
import com.velvora.app.accounting.sysconfig.AccountCode_DEF;
import com.velvora.app.accounting.sysconfig.TransactionTemplete;
import com.velvora.app.accounting.trans.script.loan.LoanTransactionScript;
import com.velvora.app.accounting.util.NumberTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description 业务交易冲正业务逻辑抽象类
 */
public class NegativeScript extends LoanTransactionScript {

	@SuppressWarnings("rawtypes")
	public ArrayList<BusinessObject> run(BusinessObject transaction) throws Exception {
		
		ArrayList<BusinessObject> result = new ArrayList<BusinessObject>();
		BusinessObject transactionStriked = transaction.getRelativeObjects("Transaction").get(0);
		ArrayList<BusinessObject> subledgerdetails = transactionStriked.getRelativeObjects("SubLedgerDetail");
		ArrayList<BusinessObject> coredetails =  transactionStriked.getRelativeObjects("CoreDetail");
		ArrayList<BusinessObject> changelogs =  transactionStriked.getRelativeObjects("TransChangeLog");
		//冲正处理需要相关联的贷款机构
		BusinessObject loan = null;
		String sOrgID = "";
		// The org check below compares against the first attached Loan's OrgID. Without a Loan
		// relative, sOrgID stays "", so any subledger detail with a non-empty OrgID stops the
		// reversal.
		if(transaction.getRelativeObjects("Loan") != null && transaction.getRelativeObjects("Loan").size() > 0){
			loan = transaction.getRelativeObjects("Loan").get(0);
			sOrgID = loan.getAttributeStringValue("OrgID");
		}
		
		if(subledgerdetails!=null && !subledgerdetails.isEmpty()){
			//注意：必须逆向冲账
			for (int i = subledgerdetails.size()-1;i >=0;i--){
				BusinessObject subledgerDetailTemp = subledgerdetails.get(i);
				BusinessObject subledgerDetail = BusinessObject.createBusinessobject("SubLedgerDetail");
				//贷款机构不对，则不允许冲正
				String sOrgIDStrike = subledgerDetailTemp.getAttributeStringValue("OrgID");
				// A reversal is refused once the loan's org differs from the org recorded on any
				// original entry. The throw happens before anything is saved, because run only
				// builds objects.
				if(!sOrgIDStrike.equals(sOrgID)){
					throw new Exception("贷款做过机构调整，不允许冲销！");
				}
				subledgerDetail.setAttribute("Description","冲"+transactionStriked.getId().getObjectNo());
				//set transaction serialno
				subledgerDetail.setAttribute("TransSerialNo",transaction.getAttributeStringValue("SerialNo"));
				subledgerDetail.setAttribute("LDStatus","0");
				subledgerDetail.setAttribute("OccurDate",transaction.getAttributeValue("OccurDate"));
				subledgerDetail.setAttribute("SubLedgerSerialNo", subledgerDetailTemp.getAttributeValue("SubLedgerSerialNo"));
				String accountcodeno = subledgerDetailTemp.getAttributeStringValue("AccountCodeNo");
				String coreaccountcodescript = AccountCode_DEF.getAccountCode(accountcodeno).getAttributeStringValue("CoreAccountScript");
				// The core subject is derived again instead of copied. The account code's
				// CoreAccountScript is evaluated against the reversal transaction, and the result
				// is combined with the original CoreSubjectNo.
				String coreaccountcodeno = getExpressionValue(getScriptValue(coreaccountcodescript, transaction,null),subledgerDetailTemp.getAttributeStringValue("CoreSubjectNo")).stringValue();
				subledgerDetail.setAttribute("CoreSubjectNo", coreaccountcodeno);
				subledgerDetail.setAttribute("OrgID", subledgerDetailTemp.getAttributeValue("OrgID"));
				subledgerDetail.setAttribute("AccountCodeNo", accountcodeno);
				subledgerDetail.setAttribute("Currency", subledgerDetailTemp.getAttributeValue("Currency"));
				subledgerDetail.setAttribute("ObjectNo", subledgerDetailTemp.getAttributeValue("ObjectNo"));
				subledgerDetail.setAttribute("ObjectType", subledgerDetailTemp.getAttributeValue("ObjectType"));
				subledgerDetail.setAttribute("CompanyNo", subledgerDetailTemp.getAttributeValue("CompanyNo"));
				subledgerDetail.setAttribute("BusinessNo", subledgerDetailTemp.getAttributeValue("BusinessNo"));
				subledgerDetail.setAttribute("EndProductNo", subledgerDetailTemp.getAttributeValue("EndProductNo"));
				subledgerDetail.setAttribute("ProductNo", subledgerDetailTemp.getAttributeValue("ProductNo"));
				subledgerDetail.setAttribute("SubsubjectNo", subledgerDetailTemp.getAttributeValue("SUBSUBJECTNO"));
				subledgerDetail.setAttribute("StandBy", subledgerDetailTemp.getAttributeValue("StandBy"));
				subledgerDetail.setAttribute("RelativeShip", subledgerDetailTemp.getAttributeValue("RelativeShip"));
				subledgerDetail.setAttribute("BookType", subledgerDetailTemp.getAttributeValue("BookType"));
				subledgerDetail.setAttribute("GroupID", subledgerDetailTemp.getAttributeValue("GroupID"));	
				// Debit and credit are negated and rounded to two decimals, so the new entry
				// cancels the original. Example: DebitAmt 150.25 and CreditAmt 0 become -150.25
				// and 0.
				subledgerDetail.setAttribute("DebitAmt",  NumberTools.round(0 -subledgerDetailTemp.getAttributeMoneyValue("DebitAmt"),2));
				subledgerDetail.setAttribute("CreditAmt",  NumberTools.round(0 - subledgerDetailTemp.getAttributeMoneyValue("CreditAmt"),2));
				result.add(subledgerDetail);
			}
			// The original subledger rows are appended after their reversing copies.
			result.addAll(subledgerdetails);
		}
		
		if(coredetails!=null && !coredetails.isEmpty()){
			// Entry numbers start at 1 in the new order. With three original core details, the
			// last original gets ENTRY_SERIALNO 1 and the first gets 3.
			int ii=1;
			for (int i = coredetails.size()-1;i >=0;i--){
				BusinessObject coreDetailTemp = coredetails.get(i);
				//生成红字冲正的核心明细
				BusinessObject newCoreDetail = BusinessObject.createBusinessobject("CoreDetail");
				newCoreDetail.setAttribute("Remark1",transaction.getAttributeStringValue("TRANSNAME"));
				newCoreDetail.setAttribute("LAS_TRANSSERIALNO",transaction.getAttributeStringValue("SerialNo"));
				newCoreDetail.setAttribute("ENTRY_SERIALNO", ii++);
				newCoreDetail.setAttribute("TRANS_DATE", transaction.getAttributeValue("OccurDate"));
				// Unlike the subledger copies, AMT and DR_CR_FLAG are kept as they were. The
				// reversal is marked by RED_FLAG "1" plus the FORMER_* fields that point at the
				// original transaction.
				newCoreDetail.setAttribute("RED_FLAG", "1");
				newCoreDetail.setAttribute("AMT", coreDetailTemp.getAttributeValue("AMT"));
				newCoreDetail.setAttribute("DR_CR_FLAG", coreDetailTemp.getAttributeValue("DR_CR_FLAG"));
				newCoreDetail.setAttribute("CCY", coreDetailTemp.getAttributeValue("CCY"));
				newCoreDetail.setAttribute("TRANS_ADVERSARY", coreDetailTemp.getAttributeValue("TRANS_ADVERSARY"));
				newCoreDetail.setAttribute("CARD_OR_ACCT_NO", coreDetailTemp.getAttributeValue("CARD_OR_ACCT_NO"));
				newCoreDetail.setAttribute("FORMER_TRANSDATE", transactionStriked.getAttributeStringValue("TransDate"));
				newCoreDetail.setAttribute("FORMER_TRANSSERIALNO", transactionStriked.getAttributeStringValue("SerialNo"));
				newCoreDetail.setAttribute("OrgID", coreDetailTemp.getAttributeValue("OrgID"));
				result.add(newCoreDetail);
			}
		}
		//台帐变更日志
		if(changelogs!=null && !changelogs.isEmpty()){
			// Change logs are copied in their original order with the same column, old and new
			// values. Only TransSerialNo and ChangeDate are taken from the reversal.
			for (int i = 0;i<changelogs.size() ;i++){
				BusinessObject changelogTemp = changelogs.get(i);
				//copy
				BusinessObject changelog = BusinessObject.createBusinessobject("TransChangeLog");
				changelog.setObjectstatus("insert");
				
				String transserialno = transaction.getAttributeStringValue("SerialNo");
				changelog.setAttribute("TransSerialNo", transserialno);
				String occurdate = transaction.getAttributeStringValue("OccurDate");
				changelog.setAttribute("ChangeDate", occurdate);
				changelog.setAttribute("ObjectNo", changelogTemp.getAttributeStringValue("ObjectNo"));
				changelog.setAttribute("ObjectType", changelogTemp.getAttributeStringValue("ObjectType"));
				changelog.setAttribute("ColName", changelogTemp.getAttributeStringValue("ColName"));
				changelog.setAttribute("OldValue", changelogTemp.getAttributeStringValue("OldValue"));
				changelog.setAttribute("NewValue", changelogTemp.getAttributeStringValue("NewValue")); 
				result.add(changelog);
			}
			return result;
		}
		return result;
	}

	@Override
	public void init(BusinessObject transaction,
			ObjectManager objectmanager) throws Exception {
		// Initialises the reversal transaction first. The original is found only after that,
		// through the serial number on the reversal's business document.
		super.init(transaction, objectmanager);
		//根据业务变化的冲正、溯及单据，获取原Transaction对象，冲正脚本获取到原始Transaction之后，继续执行
		BusinessObject repaydocument = TransactionTemplete.getBizDocument(transaction);
		String bizdocumentserialno = repaydocument.getAttributeStringValue("DocumentSerialNo");
		List<BusinessObject> transactionList = objectmanager.queryBusinessObjectByKey("Transaction", bizdocumentserialno, null);
		BusinessObject orientTransaction = null;
		// Only when the lookup returns at least one transaction is the first one initialised,
		// given the reversal's Loan relatives and attached to the reversal. run depends on that
		// attachment.
		if(transactionList != null && transactionList.size() > 0){
			orientTransaction =  transactionList.get(0);
			if(orientTransaction ==  null)
				throw new Exception("未取到原始交易信息！");
			super.init(orientTransaction, objectmanager);
			if(transaction.getRelativeObjects("Loan") != null)
				orientTransaction.setRelativeObjects(transaction.getRelativeObjects("Loan"));
			transaction.setRelativeObject(orientTransaction);
		}
	}

}

/*
 * Posts the accounting for an asset-collection document in one database transaction. It finds the
 * business document behind a loan_transaction serial number and walks each asset_loan_bill linked
 * to the document's asset. Loan repayments and legal-fee receivables become credit ledger details,
 * with matching balance updates on their accounts. It then posts the document's own amounts
 * against the asset account, adds one balancing entry for any debit/credit gap, and hands the back
 * bills, ledger details, change logs and bills to GetAssetTools before committing. The field
 * billNo, set from the document number at the start of run, is stamped on every detail that
 * creatLedgerDetail builds, so run must set it before any detail is made.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.account.entity.BackBill;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.InitObject;
import com.velvora.account.util.ObjectTools;
import com.velvora.account.util.StringTools;
import com.velvora.app.account.jbo.AssetLoanBill;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.AssetAccount;
import com.velvora.app.account.jbo.masterAccount.LoanAccount;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LedgerDetail;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Bizlet whose run method expects the attribute SerialNo to hold a loan_transaction serial number.
 */
public class GetAsset extends Bizlet {
	/**
	 * Document number of the current loan_transaction row, written by run and copied by
	 * creatLedgerDetail onto each detail; it keeps its previous value when the lookup in run finds
	 * no row.
	 */
	String billNo = "";

	/**
	 * Returns "suc" after committing. On any failure it rolls back and throws a new Exception with
	 * no message or cause, so callers learn only that the run failed, while the stack trace goes
	 * to standard error.
	 */
	public Object run(Transaction sqlca) throws Exception {
		String sReturn = "";
		// Auto-commit is turned off so that all writes done by the GetAssetTools calls below land
		// in one commit or one rollback.
		sqlca.conn.setAutoCommit(false);
		try {
			String loanTransactionSerialNo = (String) this.getAttribute("SerialNo");
			String businessDate = SystemConfig.getBusinessDate(sqlca.conn);
			// A missing SerialNo becomes an empty string so the query parameter is still bound
			// with a non-null value.
			if(loanTransactionSerialNo == null){
				loanTransactionSerialNo = "";
			}
			// biz starts as an empty document, so the null check below fires only when
			// initBizDocument returns null, not when no loan_transaction row is found.
			BizDocument biz = new BizDocument();
			ArrayList<AssetLoanBill> assetListArray = new ArrayList<AssetLoanBill>();
			ArrayList<BackBill> backBillListAll = new ArrayList<BackBill>();
			ArrayList<BizDocument> backBizListAll = new ArrayList<BizDocument>();
			double currentbalance = 0.0;
			double bill221 = 0.0;
			double bill30 = 0.0;
			double bill22101 = 0.0;
			double bill22102 = 0.0;
			double bill22103 = 0.0;
			double bill22104 = 0.0;
			double bill22199 = 0.0;
			double bill22102R = 0.0;
			double bill20555 = 0.0;
			double bill225 = 0.0;
			ArrayList<LedgerDetail> detailLedgerListArray = new ArrayList<LedgerDetail>();
			ArrayList<LedgerAccount> accLedgerListArray = new ArrayList<LedgerAccount>();
			ArrayList<BusinessChangeLog> listLoanChangeLog = new ArrayList<BusinessChangeLog>();
			
			
			// Only the first matching row is read; its document number becomes both billNo and the
			// key for loading the document.
			PreparedStatement ps_loanTran = sqlca.conn.prepareStatement("SELECT * FROM loan_transaction WHERE SerialNo = ?");
			ps_loanTran.setString(1, loanTransactionSerialNo);
			ResultSet asr_loanTran = ps_loanTran.executeQuery();
			if( asr_loanTran.next() ){
				this.billNo = asr_loanTran.getString("DOCUMENTNO");
				biz = InitObject.initBizDocument(asr_loanTran.getString("DOCUMENTNO"), sqlca.conn);
			}
			asr_loanTran.close();
			ps_loanTran.close();
			if( biz == null )
				throw new Exception("单据信息不全");
			// These document amounts drive the asset-side postings further down: ActBalance is the
			// debit, Attribute1 chooses which branch runs, and the other attributes are credits to
			// fixed accounts.
			currentbalance = biz.getAttributeMoneyValue("ActBalance");
			bill221 = biz.getAttributeMoneyValue("Attribute2");
			bill30 = biz.getAttributeMoneyValue("Attribute3");
			bill22101 = biz.getAttributeMoneyValue("Attribute4");
			bill22102 = biz.getAttributeMoneyValue("Attribute5");
			bill22103 = biz.getAttributeMoneyValue("Attribute6");
			bill22104 = biz.getAttributeMoneyValue("Attribute7");
			bill22199 = biz.getAttributeMoneyValue("Attribute8");
			bill225 = biz.getAttributeMoneyValue("Attribute14");
			bill22102R = biz.getAttributeMoneyValue("Attribute9");
			bill20555 = biz.getAttributeMoneyValue("Attribute1");
			// Collects every asset_loan_bill tied to the document's ObjectNo; each gets a data
			// pool loaded by its SerialNo, so later attribute reads see the full row.
			PreparedStatement ps_business = sqlca.conn.prepareStatement("select * from asset_loan_bill where relativeAssetNo = ?");
			ps_business.setString(1, biz.getAttributeStringValue("ObjectNo"));
			ResultSet asr_business = ps_business.executeQuery();
			while( asr_business.next() ){
				AssetLoanBill assetLoanBill = new AssetLoanBill();
				assetLoanBill.setObjectNo(asr_business.getString("SerialNo"));
				assetLoanBill.setObjectType("asset_loan_bill");
				assetLoanBill.setAttributes(ObjectTools.createDataPool(asr_business.getString("SerialNo"), "asset_loan_bill", "SerialNo", sqlca.conn));
				assetListArray.add(assetLoanBill);
			}
			asr_business.close();
			ps_business.close();
			// Each bill is posted against its own master account; bills whose ObjectType is
			// neither LoanBalance nor SuitCase get no ledger details here but are still passed
			// whole to dealARcount.
			for( int i = 0 ; i < assetListArray.size() ; i++ ){
				AssetLoanBill aLoanBill = assetListArray.get(i);
				if( aLoanBill.getAttributeStringValue("ObjectType").equalsIgnoreCase("LoanBalance") ){
					LoanAccount loanAccount = InitObject.initLoanAccount(aLoanBill.getAttributeStringValue("RelativeloanNo"), sqlca.conn);
					// Splits the bill's RepayCorp, RepayInte and RepayFine amounts into back bills
					// against the loan; these are also gathered in backBillListAll for dealAssert.
					ArrayList<BackBill> backBillListSingle = this.returnBackBillList(loanAccount, aLoanBill.getAttributeDoubleValue("RepayCorp"),
							aLoanBill.getAttributeDoubleValue("RepayInte"), aLoanBill.getAttributeDoubleValue("RepayFine"), businessDate, sqlca.conn);
					for( int j = 0 ; j < backBillListSingle.size() ; j++ )
						backBillListAll.add(backBillListSingle.get(j));
					ArrayList<LedgerDetail> detailLedgerListSingle = this.createLoanLedger(loanAccount, backBillListSingle);
					for( int j = 0 ; j < detailLedgerListSingle.size() ; j++ ){
						LedgerDetail detailLedger = detailLedgerListSingle.get(j);
						detailLedgerListArray.add(detailLedger);
						// Applies each detail to its ledger account: a D-direction account gains
						// debit minus credit, a C-direction account gains credit minus debit.
						// Example: a credit of 50 lowers a D account's debit balance by 50 and
						// raises a C account's credit balance by 50. The account is flagged 2 and
						// added once per detail, so the same account can appear more than once.
						LedgerAccount ledgerAccount = loanAccount.getLedgerAccount(detailLedger.getAccNo());
						if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("D") )
							ledgerAccount.setDebitBalance(ledgerAccount.getDebitBalance()+detailLedger.getDebitAmt()-detailLedger.getCreditAmt());
						if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("C") )
							ledgerAccount.setCreditBalance(ledgerAccount.getCreditBalance()+detailLedger.getCreditAmt()-detailLedger.getDebitAmt());
						ledgerAccount.setAlterFlag("2");
						accLedgerListArray.add(ledgerAccount);
					}
				}else if( aLoanBill.getAttributeStringValue("ObjectType").equalsIgnoreCase("SuitCase") ){
					String relativeLoanNo = aLoanBill.getAttributeStringValue("relativeLoanNo");
					// The receivable account is found through legalfare.ObjectNo for the bill's
					// relativeLoanNo, and the bill's Fee is then turned into repayment documents
					// against it.
					ReceivableAccount receivableAccount = InitObject.initReceivableAccount(this.getARSerialNo(relativeLoanNo, sqlca.conn), sqlca.conn);
					ArrayList<BizDocument> backBizListSingle = this.returnBizDocumentList(receivableAccount, aLoanBill.getAttributeDoubleValue("Fee"), businessDate, sqlca.conn);
					for( int j = 0 ; j < backBizListSingle.size() ; j++ )
						backBizListAll.add(backBizListSingle.get(j));
					ArrayList<LedgerDetail> detailLedgerListSingle = this.createReceivableLedger(receivableAccount, backBizListSingle);
					for(int j = 0 ; j < detailLedgerListSingle.size() ; j++ ){
						LedgerDetail detailLedger = detailLedgerListSingle.get(j);
						detailLedgerListArray.add((detailLedgerListSingle.get(j)));
						// Same direction rule as for loan bills; here the detail always targets
						// N010139104.
						LedgerAccount ledgerAccount = receivableAccount.getLedgerAccount(detailLedger.getAccNo());
						if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("D") )
							ledgerAccount.setDebitBalance(ledgerAccount.getDebitBalance()+detailLedger.getDebitAmt()-detailLedger.getCreditAmt());
						if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("C") )
							ledgerAccount.setCreditBalance(ledgerAccount.getCreditBalance()+detailLedger.getCreditAmt()-detailLedger.getDebitAmt());
						ledgerAccount.setAlterFlag("2");
						accLedgerListArray.add(ledgerAccount);
					}
					// Records the change to the legal fee's actualamount: the old value is read
					// from legalfare now and the new value is old plus this bill's Fee;
					// dealLoanChangeLog writes the log later.
					BusinessChangeLog businessChangeLog = new BusinessChangeLog();
					businessChangeLog.setAttributeValue("ObjectType","LegalFare");
					businessChangeLog.setAttributeValue("ObjectNo",relativeLoanNo);
					businessChangeLog.setAttributeValue("Status","0");
					businessChangeLog.setAttributeValue("TransID","DZ1010");
					businessChangeLog.setAttributeValue("RelativeSerialNo", aLoanBill.getAttributeStringValue("SERIALNO"));
					businessChangeLog.setAttributeValue("ColName", "ActualAmount");
					double oldValue = getOldValue(aLoanBill.getAttributeStringValue("RELATIVELOANNO"), sqlca);
					businessChangeLog.setAttributeValue("OldValue",oldValue);
					businessChangeLog.setAttributeValue("NewValue",(oldValue+aLoanBill.getAttributeDoubleValue("Fee")));
					listLoanChangeLog.add(businessChangeLog);
					// When legalfare.payamount equals the new actualamount, a second log moves
					// payoffflag from 0 to 1. The two amounts are compared rounded to whole cents.
					if(Math.round(getPayMeney(aLoanBill.getAttributeStringValue("RELATIVELOANNO"), sqlca)*100)==Math.round((oldValue+aLoanBill.getAttributeDoubleValue("Fee"))*100)){
						// Example: payamount 150.00, actualamount 100.00 and Fee 50.00 give 15000
						// on both sides, so this second log is added; with Fee 49.99 the sides are
						// 15000 and 14999 and it is not.
						businessChangeLog = new BusinessChangeLog();
						businessChangeLog.setAttributeValue("ObjectType","LegalFare");
						businessChangeLog.setAttributeValue("ObjectNo",relativeLoanNo);
						businessChangeLog.setAttributeValue("Status","0");
						businessChangeLog.setAttributeValue("TransID","DZ1010");
						businessChangeLog.setAttributeValue("RelativeSerialNo", aLoanBill.getAttributeStringValue("SERIALNO"));
						businessChangeLog.setAttributeValue("ColName", "payoffflag");
						businessChangeLog.setAttributeValue("OldValue","0");
						businessChangeLog.setAttributeValue("NewValue","1");
						listLoanChangeLog.add(businessChangeLog);
					}
				}
			}
			// Asset-side postings use the account for the document's asset, and a LoanTransaction
			// bound to biz that can create any ledger account the asset still lacks.
			AssetAccount assetAccount = InitObject.initAssetInfo(biz.getAttributeStringValue("ObjectNo"), sqlca.conn);
			LoanTransaction loanTransaction = new LoanTransaction();
			loanTransaction.setBizDocument(biz);
			// detailLedger holds only the asset-side details, whose balances are applied after
			// balancing; detailLedgerListArray holds them too, together with the loan and
			// receivable details.
			ArrayList<LedgerDetail> detailLedger = new ArrayList<LedgerDetail>();
			// When Attribute1 is positive, only the ActBalance debit and the credits of Attribute1
			// and Attribute9 to N020138199 are posted, and the other credit attributes are not
			// posted. Otherwise Attribute1 is not posted and each positive credit attribute goes
			// to its own account.
			if ( bill20555 > 0 ){
				if( currentbalance > 0.0 ){
					// Every posting follows one pattern: reuse the asset's ledger account and flag
					// it 2, or create it and register it on both the asset account and the
					// document. creatLedgerDetail then looks the account up again by number, so a
					// created account has to be retrievable from assetAccount at that point.
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020150101");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020150101", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail debitLedgerDetail = creatLedgerDetail(assetAccount, currentbalance, 0.0, "N020150101");
					detailLedgerListArray.add(debitLedgerDetail);
					detailLedger.add(debitLedgerDetail);
				}
				if( bill20555 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020138199");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020138199", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill20555, "N020138199");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				// Attribute9 goes to the same account as Attribute1 but as a separate detail, so
				// N020138199 gets two credit lines when both are positive.
				if( bill22102R > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020138199");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020138199", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22102R, "N020138199");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
			}else{
				// Same ActBalance debit as in the branch above.
				if( currentbalance > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020150101");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020150101", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail debitLedgerDetail = creatLedgerDetail(assetAccount, currentbalance, 0.0, "N020150101");
					detailLedgerListArray.add(debitLedgerDetail);
					detailLedger.add(debitLedgerDetail);
				}
				if( bill22102R > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020138199");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020138199", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22102R, "N020138199");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				// Each credit attribute maps to one fixed account number; zero or negative amounts
				// post nothing.
				if( bill221 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020265101");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020265101", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill221, "N020265101");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill30 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020265102");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020265102", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill30, "N020265102");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill22101 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020265103");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020265103", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22101, "N020265103");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill22102 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020265199");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020265199", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22102, "N020265199");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill22103 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N0202651203");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N0202651203", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22103, "N0202651203");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill22104 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N0202651204");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N0202651204", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22104, "N0202651204");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill22199 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N0202651299");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N0202651299", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill22199, "N0202651299");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
				if( bill225 > 0.0 ){
					LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N0202651202");
					if( null == ledgerAccount ){
						LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N0202651202", assetAccount);
						assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
						biz.setNewRelativeLedgerAccount(temLedgerAccount);
					}else
						ledgerAccount.setAlterFlag("2");
					LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, bill225, "N0202651202");
					detailLedgerListArray.add(creditLedgerDetail);
					detailLedger.add(creditLedgerDetail);
				}
			}
			// Totals every detail from all three sources, leaving out those whose subject number
			// starts with 7.
			double debit = 0.0;
			double credit = 0.0;
			for( int i = 0 ; i < detailLedgerListArray.size() ; i++ ){
				if(!detailLedgerListArray.get(i).getSubjectNo().startsWith("7")){
					debit = debit+detailLedgerListArray.get(i).getDebitAmt();
					credit = credit+detailLedgerListArray.get(i).getCreditAmt();
				}
			}
			// At most one of the two gaps is positive. Example: debits 1000 and credits 900 give
			// diffAmount 100, credited to N020501199; debits 900 and credits 1000 give
			// differenceAmount 100, debited to N010536101. Equal totals post nothing.
			double differenceAmount = 0.0;
			double diffAmount = 0.0;
			if( (credit-debit) > 0.0 )
				differenceAmount = credit-debit;
			if( (debit-credit) > 0.0 )
				diffAmount = debit-credit;
			if ( differenceAmount > 0.0 ){
				LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N010536101");
				if( null == ledgerAccount ){
					LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N010536101", assetAccount);
					assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
					biz.setNewRelativeLedgerAccount(temLedgerAccount);
				}
				// Despite the variable name this is a debit, since differenceAmount is passed as
				// the debit argument.
				LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, differenceAmount, 0.0, "N010536101");
				detailLedgerListArray.add(creditLedgerDetail);
				detailLedger.add(creditLedgerDetail);
			}
			if ( diffAmount > 0.0 ){
				LedgerAccount ledgerAccount = assetAccount.getLedgerAccount("N020501199");
				if( null == ledgerAccount ){
					LedgerAccount temLedgerAccount = loanTransaction.CreateLedgerAcount("N020501199", assetAccount);
					assetAccount.setNewRelativeLedgerAccount(temLedgerAccount);
					biz.setNewRelativeLedgerAccount(temLedgerAccount);
				}
				LedgerDetail creditLedgerDetail = creatLedgerDetail(assetAccount, 0.0, diffAmount, "N020501199");
				detailLedgerListArray.add(creditLedgerDetail);
				detailLedger.add(creditLedgerDetail);
			}
			// Asset-side balances are applied only now, after the balancing entries exist, so they
			// include them; loan and receivable balances were applied inside the bill loop.
			for( int i = 0 ; i < detailLedger.size() ; i++ ){
				LedgerDetail detailLedgerSingle = detailLedger.get(i);
				LedgerAccount ledgerAccount = assetAccount.getLedgerAccount(detailLedgerSingle.getAccNo());
				if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("D") )
					ledgerAccount.setDebitBalance(ledgerAccount.getDebitBalance()+detailLedgerSingle.getDebitAmt()-detailLedgerSingle.getCreditAmt());
				if( ledgerAccount.getAttributeStringValue("direction").equalsIgnoreCase("C") )
					ledgerAccount.setCreditBalance(ledgerAccount.getCreditBalance()+detailLedgerSingle.getCreditAmt()-detailLedgerSingle.getDebitAmt());
				accLedgerListArray.add(ledgerAccount);
			}
			// Hands everything to GetAssetTools in a fixed order: back bills, then ledger details
			// with account balances, then change logs, then the bills themselves; the commit
			// follows only if all four succeed.
			GetAssetTools.dealAssert(backBillListAll, businessDate, sqlca.conn);
			GetAssetTools.dealLedger(detailLedgerListArray, accLedgerListArray, businessDate, sqlca);
			GetAssetTools.dealLoanChangeLog(listLoanChangeLog, sqlca);
			GetAssetTools.dealARcount(assetListArray, sqlca);
			sqlca.conn.commit();
			sReturn = "suc";
		} catch (Exception ex){
			ex.printStackTrace();
			sReturn = "faile";
			sqlca.conn.rollback();
			Exception ex1 = new Exception();
			throw ex1;
		}
		return sReturn;
	}
	private double getPayMeney(String relativeLoanNo,Transaction sqlca) throws Exception{
		String amount = "";
		PreparedStatement ps = sqlca.conn.prepareStatement(
		 "SELECT payamount FROM legalfare WHERE SerialNo = ?");
		ps.setString(1, relativeLoanNo);
		ResultSet asr = ps.executeQuery();
		if( asr.next() ){
			amount = asr.getString("payamount");
			if( amount == null || amount.length() == 0 )
				amount = "";
		}
		asr.close();
		ps.close();
		return DataConvert.toDouble(amount);
	}
	/**
	 * Same lookup as getPayMeney but for legalfare.actualamount, the value the change log treats
	 * as the old amount.
	 */
	private double getOldValue(String relativeLoanNo,Transaction sqlca) throws Exception{
		String amount = "";
		PreparedStatement ps = sqlca.conn.prepareStatement(
		 "SELECT actualamount FROM legalfare WHERE SerialNo = ?");
		ps.setString(1, relativeLoanNo);
		ResultSet asr = ps.executeQuery();
		if( asr.next() ){
			amount = asr.getString("actualamount");
			if( amount == null || amount.length() == 0 )
				amount = "";
		}
		asr.close();
		ps.close();
		return DataConvert.toDouble(amount);
	}
	/**
	 * Returns legalfare.ObjectNo for the serial number, the key of the receivable account; with
	 * several rows the last one read wins, and with none the result stays empty.
	 */
	private String getARSerialNo(String loanTransaction,Connection conn) throws SQLException {
		String arSerialNo = "";
		PreparedStatement ps = conn.prepareStatement("SELECT ObjectNo FROM Legalfare WHERE SerialNo = ?");
		ps.setString(1, loanTransaction);
		ResultSet rs = ps.executeQuery();
		while( rs.next() ){
			arSerialNo = rs.getString("ObjectNo");
		}
		ps.close();
		rs.close();
		return arSerialNo;
	}
	/**
	 * Delegates the split of principal, interest and fine amounts across the loan to
	 * GetAssetTools.
	 */
	private ArrayList<BackBill> returnBackBillList(LoanAccount loanAccount,double corpAmount,double InteAmount,double FIneAmount,String businessDate,Connection conn) throws Exception{
		ArrayList<BackBill> backBillList = GetAssetTools.getAssetToolsBackBills(loanAccount, corpAmount, InteAmount, FIneAmount, businessDate, conn);
		return backBillList;
	}
	/**
	 * Delegates to GetAssetTools, which turns the fee into documents whose ActBalance
	 * createReceivableLedger then sums.
	 */
	private ArrayList<BizDocument> returnBizDocumentList(ReceivableAccount receivableAccount,double fee,String businessDate,Connection conn) throws Exception{
		ArrayList<BizDocument> bizDocument = GetAssetTools.getAssetToolLoanBills(receivableAccount, fee, businessDate, conn);
		return bizDocument;
	}
	/**
	 * Sums each amount type over all back bills and posts one credit per positive total to the
	 * loan's accounts 10, 50, 60, 61 and 62. Account 50 takes interest, inner and outer interest
	 * and both interest fines, while 60, 61 and 62 also take outer interest and the two fines on
	 * their own. Example: interest 10, outer interest 5, inner fine 2, outer fine 1 give 50 = 18,
	 * 60 = 5, 61 = 2, 62 = 1.
	 */
	private ArrayList<LedgerDetail> createLoanLedger(LoanAccount loanAccount,ArrayList<BackBill> backBillList) throws Exception{
		ArrayList<LedgerDetail> listLedgerDetail = new ArrayList<LedgerDetail>();
		double bill10 = 0.0;
		double bill50 = 0.0;
		double bill60 = 0.0;
		double bill61 = 0.0;
		double bill62 = 0.0;
		for( int i = 0 ; i < backBillList.size() ; i++ ){
			BackBill backBill = backBillList.get(i);
			bill10 += backBill.getActualOverdueCorp();
			bill50 += backBill.getActualInte()+backBill.getActualInnerInte()+backBill.getActualOutInte()+backBill.getActualInnerInteFine()+backBill.getActualOutInteFine();
			bill60 += backBill.getActualOutInte();
			bill61 += backBill.getActualInnerInteFine();
			bill62 += backBill.getActualOutInteFine();
		}
		if( bill10 > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(loanAccount, 0.0, bill10, "10");
			listLedgerDetail.add(creditLedgerDetail);
		}
		if( bill50 > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(loanAccount, 0.0, bill50, "50");
			listLedgerDetail.add(creditLedgerDetail);
		}
		if( bill60 > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(loanAccount, 0.0, bill60, "60");
			listLedgerDetail.add(creditLedgerDetail);
		}
		if( bill61 > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(loanAccount, 0.0, bill61, "61");
			listLedgerDetail.add(creditLedgerDetail);
		}
		if( bill62 > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(loanAccount, 0.0, bill62, "62");
			listLedgerDetail.add(creditLedgerDetail);
		}
		return listLedgerDetail;
	}
	/**
	 * Posts the summed ActBalance of the repayment documents as one credit to N010139104; an empty
	 * list or a non-positive total gives no detail.
	 */
	private ArrayList<LedgerDetail> createReceivableLedger(ReceivableAccount receivableAccount,ArrayList<BizDocument> backBizList) throws Exception{
		ArrayList<LedgerDetail> listDetailLedger = new ArrayList<LedgerDetail>(); 
		double bill = 0.0;
		for(int i = 0 ; i < backBizList.size() ; i++ ){
			bill = bill+backBizList.get(i).getAttributeMoneyValue("ActBalance");
		}
		if( bill > 0.0 ){
			LedgerDetail creditLedgerDetail = creatLedgerDetail(receivableAccount, 0.0, bill, "N010139104");
			listDetailLedger.add(creditLedgerDetail);
		}
		return listDetailLedger;	
	}
	/**
	 * Builds one ledger detail for accNo on the given master account. Its SerialNo and SubjectNo
	 * come from that account's ledger account, which must exist, and its OrgID and Currency from
	 * the master account. The bill number comes from the billNo field, and the sort ID is always
	 * DZ1010, the same transaction ID the change logs carry.
	 */
	private LedgerDetail creatLedgerDetail(MasterAccount anyAccount,double debitAmount,double creditAmount,String accNo) throws Exception{
		LedgerDetail detailLedger = new LedgerDetail();
		detailLedger.setAccountNo(anyAccount.getLedgerAccount(accNo).getAttributeStringValue("SerialNo"));
		detailLedger.setAccNo(accNo);
		detailLedger.setBillNo(billNo);
		detailLedger.setCreditAmt(creditAmount);
		detailLedger.setDebitAmt(debitAmount);
		detailLedger.setSubjectNo(anyAccount.getLedgerAccount(accNo).getAttributeStringValue("SubjectNo"));
		detailLedger.setOrgID(anyAccount.getAttributeStringValue("OrgID"));
		detailLedger.setCurrency(anyAccount.getAttributeStringValue("Currency"));
		detailLedger.setSortID("DZ1010");
		return detailLedger;
	}
	
	/**
	 * Fetches the next SEQ_CLEAN sequence value on its own Transaction, separate from the one run
	 * uses, and disconnects it in finally; any failure is rethrown as a bare Exception.
	 */
	private String getAccountNo() throws Exception{
		String accNo = "";
		Transaction session = null;
		try{
			session = StringTools.getSqlca();
			accNo = StringTools.getSequence(session.conn, "SEQ_CLEAN");
		}catch( Exception ex ){
			ex.printStackTrace();
			Exception ex1 = new Exception();
			throw ex1;
		}finally{
			if( session != null )
				session.disConnect();
		}
		return accNo;
	}
}

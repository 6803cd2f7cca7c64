/*
 * Loads loan transaction templates and their accounting-entry templates from code_library into
 * static tables, then turns a business document into balanced ledger entries and posts them to the
 * ledger accounts of its master account. loanTransConfig must run first. createLoanTransaction
 * copies a template by transaction ID and calls its script's init. createAccountingEntryList sums
 * document attributes per entry template into LedgerDetail rows, and updateLedgerAccount applies
 * those rows to balances. When a subledger entry names a subject with no ledger account yet,
 * CreateLedgerAcount runs a nested "2000" transaction to open one. The static tables are shared by
 * every instance and replaced on each reload.
 */
package com.velvora.app.account.jbo.transaction;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.sysconfig.TransEntry;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.trans.ITransactionScript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LoanTransaction extends BusinessObject{
	/**
	 * Templates keyed by transaction ID (ItemNo). It is filled by loanTransConfig and read by
	 * createLoanTransaction, so it stays null until the first load.
	 */
	private static HashMap<String,LoanTransaction> transactionTempleteHashMap ;
	private String transID ;			//填充
	private String script ;			//填充
	private ITransactionScript scriptClass ;			//填充
	private String transName ;			//填充
	private String type ;
	private String strikeTransID ;		//填充 
	private BizDocument bizDocument ;			//初始化的时候赋值
	private HashMap<String, BusinessChangeLog> businessChangeLogList = new HashMap<String, BusinessChangeLog>() ;
	/**
	 * Generated entries in template order. createAccountingEntryList appends to it, and
	 * updateLedgerAccount marks each entry it posts.
	 */
	private ArrayList<LedgerDetail> entryList = new ArrayList<LedgerDetail>();
	private ArrayList<TransEntry> transEntryTemplete ;		//填充
	/**
	 * Rows of the SubjectMapped code in query order, exposed only through the static getter and
	 * setter.
	 */
	private static ArrayList<SubjectMapped> subjectMappedList ;
	/**
	 * Internal subjects keyed by ItemNo; a later row with the same ItemNo replaces an earlier one.
	 * Read by getDirection.
	 */
	private static	HashMap<String, NSubject> nsubjectnoHashMap ;
	
	
	
	public BizDocument getBizDocument() {
		return bizDocument;
	}
	public void setBizDocument(BizDocument bizDocument) {
		this.bizDocument = bizDocument;
	}
	public ArrayList<LedgerDetail> getEntryList() {
		return entryList;
	}
	public void setEntryList(ArrayList<LedgerDetail> entryList) {
		this.entryList = entryList;
	}
	public HashMap<String, BusinessChangeLog> getBusinessChangeLogList() {
		return businessChangeLogList;
	}
	public void setBusinessChangeLogList(HashMap<String, BusinessChangeLog> businessChangeLogList) {
		this.businessChangeLogList = businessChangeLogList;
	}
	public String getTransID() {
		return transID;
	}
	public ITransactionScript getScriptClass() {
		return scriptClass;
	}
	/**
	 * Rebuilds all four static tables from code_library, reading only rows with isinuse = '1'.
	 * Transactions must load before entry templates, because each entry row is attached to an
	 * already loaded transaction through its Attribute1.
	 */
	public static void loanTransConfig(Connection con) throws Exception{
		LoanTransaction loanTransactionTemplete = null ;
		transactionTempleteHashMap = new HashMap<String,LoanTransaction>() ;
		String transConfigSql = " select * from code_library where codeno = 'TransID1' and isinuse = '1' ";
		PreparedStatement transConfigStatement = con.prepareStatement(transConfigSql) ;
		ResultSet transConfigResultSet = transConfigStatement.executeQuery() ;
		while(transConfigResultSet.next()){
			loanTransactionTemplete = new LoanTransaction() ;
			loanTransactionTemplete.transID = transConfigResultSet.getString("ItemNo") ;
			loanTransactionTemplete.transName = transConfigResultSet.getString("ItemName") ;
			loanTransactionTemplete.script = transConfigResultSet.getString("ItemAttribute") ;
			// A row with no script class, or with a class that cannot be loaded, instantiated or
			// cast to ITransactionScript, is dropped, so its ID never becomes a template key.
			if(transConfigResultSet.getString("ItemAttribute") == null){
				continue ;
			}else{
				try {
					loanTransactionTemplete.scriptClass = (ITransactionScript)Class.forName(transConfigResultSet.getString("ItemAttribute")).newInstance() ;
				} catch (Exception e) {
					continue ;
				}
			}
			loanTransactionTemplete.type = transConfigResultSet.getString("Attribute1") ;
			transactionTempleteHashMap.put(loanTransactionTemplete.transID, loanTransactionTemplete) ;
		}
		transConfigResultSet.close();
		transConfigStatement.close();
		
		// Ordering by Attribute1 and then sortNo keeps each transaction's entry list in sort
		// order, because rows are appended as they are read.
		String transEntryTempleteConfigSql = " select * from code_library where codeno = 'LedgerMode' and isinuse = '1' order by Attribute1,sortNo ";
		PreparedStatement transEntryTempleteConfigStatement = con.prepareStatement(transEntryTempleteConfigSql) ;
		ResultSet transEntryTempleteConfigResultSet = transEntryTempleteConfigStatement.executeQuery() ;
		while(transEntryTempleteConfigResultSet.next()){
			String transTypeNO = transEntryTempleteConfigResultSet.getString("Attribute1") ;
			loanTransactionTemplete = transactionTempleteHashMap.get(transTypeNO) ;
			// Entry rows for a transaction ID that was not loaded above are ignored.
			if(loanTransactionTemplete == null){
				continue ;
			}
			// The list is created on the first entry row of each template. A template with no
			// entry rows keeps a null list, and createAccountingEntryList then returns without
			// entries.
			if(loanTransactionTemplete.transEntryTemplete == null || loanTransactionTemplete.transEntryTemplete.isEmpty()){
				loanTransactionTemplete.transEntryTemplete = new ArrayList<TransEntry>() ;
			}
			TransEntry transEntry = new TransEntry() ;
			transEntry.setTransID(transTypeNO) ;
			transEntry.setSortID(transEntryTempleteConfigResultSet.getString("SortNO")) ;
			// Attribute2 becomes the trans type. createAccountingEntryList treats "1" as a
			// subledger account and any other value as a transaction account.
			transEntry.setTransType(transEntryTempleteConfigResultSet.getString("Attribute2")) ;
			transEntry.setSubjectNo(transEntryTempleteConfigResultSet.getString("Attribute3")) ;
			transEntry.setDirection(transEntryTempleteConfigResultSet.getString("Attribute4")) ;
			// Attribute5 is the amount script: document attribute names joined by @.
			transEntry.setOccurSumScript(transEntryTempleteConfigResultSet.getString("Attribute5")) ;
			// Attribute6 is the sign flag; "0" negates the summed amount.
			transEntry.setFlag(transEntryTempleteConfigResultSet.getString("Attribute6")) ;
			transEntry.setBusinessObjectName(transEntryTempleteConfigResultSet.getString("Attribute7")) ;
			transEntry.setDescription(transEntryTempleteConfigResultSet.getString("Attribute8")) ;
			
			loanTransactionTemplete.transEntryTemplete.add(transEntry) ;

		}
		
		transEntryTempleteConfigResultSet.close();
		transEntryTempleteConfigStatement.close();
		
		//初始化内部科目表
		nsubjectnoHashMap = new HashMap<String, NSubject>() ;
		String nsubjectSql = " select * from code_library where codeno = 'NSubject' and isinuse = '1' ";
		PreparedStatement NSubjectStatement = con.prepareStatement(nsubjectSql) ;
		ResultSet nsubjectResultSet = NSubjectStatement.executeQuery() ;
		while(nsubjectResultSet.next()){
			NSubject nSubject = new NSubject() ;
			nSubject.setNSubjectNo(nsubjectResultSet.getString("ItemNo")) ;
			nSubject.setNSubjectName(nsubjectResultSet.getString("ItemName")) ;
			nSubject.setRelativeObject(nsubjectResultSet.getString("RelativeCode"));
			nSubject.setDirection(nsubjectResultSet.getString("Attribute1"));
			nsubjectnoHashMap.put(nsubjectResultSet.getString("ItemNo"), nSubject) ;
		}
		NSubjectStatement.close();
		nsubjectResultSet.close();
		
		// 初始化科目对应
		subjectMappedList = new ArrayList<SubjectMapped>() ;
		String subjectMappedSql = " select * from code_library where codeno = 'SubjectMapped' and isinuse = '1' ";
		PreparedStatement subjectMappedTemplete = con.prepareStatement(subjectMappedSql) ;
		ResultSet subjectMappedResultSet = subjectMappedTemplete.executeQuery() ;
		while(subjectMappedResultSet.next()){
			SubjectMapped subjectMapped = new SubjectMapped() ;
			subjectMapped.setNSubjectNo(subjectMappedResultSet.getString("Attribute1")) ;
			subjectMapped.setWSubjectNo(subjectMappedResultSet.getString("RelativeCode")) ;
			subjectMapped.setBusinessType(subjectMappedResultSet.getString("Attribute2")) ;
			subjectMapped.setFareType(subjectMappedResultSet.getString("Attribute3"));
			subjectMapped.setAssetType(subjectMappedResultSet.getString("Attribute4"));
			subjectMappedList.add(subjectMapped) ;
		}
		subjectMappedResultSet.close();
		subjectMappedTemplete.close();
	}
	
	
	
	/**
	 * 更新账户主题：更新分录列表中的显示状态和流水号和主账户对象的分户账科目映射中涉及到的账户
	 * 1.更改LedgerAccount关键表(除交易类型交易)
	 * 1.1.1(贷方科目如果为负债类：(贷-借)-原余额、借记只为0)更新贷方余额、借记只为0
	 * 1.1.2(贷方科目如果为资产类：(借-贷)-原余额，贷记只为0)更新借记余额、贷记余额为0
	 * 1.1.3(贷方科目如果为中间类：(借-贷)-原余额,)更新借记和贷记
	 * 1.1.4(贷方科目如果为损益类:（原余额+借记-贷记）-贷记余额)，更新贷方余额、借方余额为0
	 * 2.更改LedgerDetail关键表
	 * 3.更新其在交易中对分录流水的引用
	 */
	public void updateLedgerAccount() throws Exception{
		if(entryList== null || entryList.isEmpty()){
			return ;
		}else{
			for(int i=0; i<entryList.size(); i++){
				LedgerDetail ledgerDetail = entryList.get(i) ;
				// Entries of trans type "2" are never posted to a ledger account. Status "1" marks
				// an entry that is already posted, so a second call does not apply the same entry
				// twice.
				if("2".equals(ledgerDetail.getTransType()) || "1".equals(ledgerDetail.getStatus())){
					continue ;
				}else{
					MasterAccount masterAccount = (MasterAccount) this.getBizDocument().getRelativeBusinessObject() ;
					// The lookup uses the account number set in createAccountingEntryList. The
					// relative object is taken as a MasterAccount, the type
					// createAccountingEntryList requires.
					LedgerAccount ledgerAccount = masterAccount.getLedgerAccount(ledgerDetail.getAccNo()) ;
					// D nets everything onto the debit side. Example: old debit 500 and credit 0,
					// with an entry crediting 200, gives debit 300 and credit 0.
					if(ledgerAccount.getAttributeStringValue("Direction").equals("D")){
						ledgerAccount.setDebitBalance(ledgerAccount.getDebitBalance() + ledgerDetail.getDebitAmt() - ledgerDetail.getCreditAmt() - ledgerAccount.getCreditBalance()) ;
						ledgerAccount.setCreditBalance(0.0);
					}else if(ledgerAccount.getAttributeStringValue("Direction").equals("C")){
						ledgerAccount.setCreditBalance(ledgerAccount.getCreditBalance() + ledgerDetail.getCreditAmt() - ledgerDetail.getDebitAmt() - ledgerAccount.getDebitBalance()) ;
						ledgerAccount.setDebitBalance(0.0);
					}else if(ledgerAccount.getAttributeStringValue("Direction").equals("B")){
						double debitBalance = ledgerAccount.getDebitBalance() + ledgerDetail.getDebitAmt() ;
						double creditBalance = ledgerAccount.getCreditBalance() + ledgerDetail.getCreditAmt() ;
						if(debitBalance > creditBalance){
							ledgerAccount.setDebitBalance(debitBalance - creditBalance) ;
							ledgerAccount.setCreditBalance(0.0);;
						}else{
							ledgerAccount.setDebitBalance(0.0);
							ledgerAccount.setCreditBalance(creditBalance-debitBalance) ;
						}
					}else{
						ledgerAccount.setCreditBalance(ledgerAccount.getDebitBalance() + ledgerDetail.getDebitAmt() - ledgerDetail.getCreditAmt() - ledgerAccount.getCreditBalance()) ;
						ledgerAccount.setDebitBalance(0.0);
					}
					// Flag "0" becomes "2". Other values are kept, such as "1" on accounts opened
					// by CreateLedgerAcount.
					if(ledgerAccount.getAlterFlag().equals("0")){
						ledgerAccount.setAlterFlag("2");
					}
					ledgerDetail.setStatus("1");
					// objectNo comes from the BusinessObject superclass and ties the posted entry
					// to this transaction.
					ledgerDetail.setTransSerialNo(this.objectNo) ;
				}
			}
		}
	}
	
	/**
	 *  根据交易模板配置给分录列表赋值,并做校验数据是否正确（借贷平衡）
	 *  对分录所用科目和计算公式所用科目，已做标准化，具体可参考bizdoucment
	 *  除了资产公式存放的是计算公式外，其他科目为直接从类型对象中直接取值，不再做判断
	 */
	public void createAccountingEntryList() throws Exception{
		// No entry rows were configured for this transaction ID, so there is nothing to generate.
		if(this.transEntryTemplete == null){
			return ;
		}
		// Only directions D and C count toward the balance check. Direction A fills the debit
		// amount but is left out of both sums.
		double creditSum = 0.0 ;
		double debitSum = 0.0 ;
		for(int i=0; i < this.transEntryTemplete.size(); i++){
			TransEntry transEntry = this.transEntryTemplete.get(i) ;
			LedgerDetail ledgerDetail = new LedgerDetail() ;
			double temMoenyValue = 0.0 ;
			String occurSumScript = transEntry.getOccurSumScript() ;
			// Splitting "@A@B" yields "", "A" and "B". The empty piece is skipped and the others
			// are read as document attributes and summed; for example, 100.004 and 20 give
			// 120.004.
			String[] occurSumScriptArray = occurSumScript.split("@") ;
			for(int j=0; j<occurSumScriptArray.length ; j++){
				if("".equals(occurSumScriptArray[j])){
					continue ;
				}
				temMoenyValue += this.bizDocument.getAttributeDoubleValue(occurSumScriptArray[j]);
			}
			// The sign is flipped before rounding, so the example becomes -120.004 and then
			// -120.00.
			if(transEntry.getFlag().equals("0")) {
				temMoenyValue = 0 - temMoenyValue ;
			}
			
			double  moenyValue = NumberTools.round(temMoenyValue, 2) ;
			// Amounts that round to zero produce no LedgerDetail and leave both sums unchanged.
			if(moenyValue != 0){
				//给分录赋值
				if(transEntry.getDirection().equalsIgnoreCase("D") || transEntry.getDirection().equalsIgnoreCase("A") ){
					ledgerDetail.setDebitAmt(moenyValue);
				}else{
					ledgerDetail.setCreditAmt(moenyValue);
				}
				//判断分录借贷是否平衡
				if(transEntry.getDirection().equalsIgnoreCase("D") ){
					debitSum = debitSum + moenyValue ;
				}
				if(transEntry.getDirection().equalsIgnoreCase("C") ){
					creditSum = creditSum  + moenyValue ;
				}
				
				String subjectNo = transEntry.getSubjectNo() ;
				
				String AccountType = transEntry.getTransType() ;
				ledgerDetail.setTransType(AccountType);
				BusinessObject masterAccount = this.bizDocument.getRelativeBusinessObject() ;
				// Entries can be built only against a MasterAccount. Any other relative object
				// aborts with LoanException.
				if(MasterAccount.class.isInstance(masterAccount)){
					if(AccountType.equalsIgnoreCase("1")){							//如果是分户账
						// A subject with no ledger account yet gets one opened on the fly through
						// CreateLedgerAcount.
						LedgerAccount ledgerAccount = ((MasterAccount)masterAccount).getLedgerAccount(subjectNo) ;
						if(ledgerAccount == null){
							ledgerAccount = this.CreateLedgerAcount(subjectNo, masterAccount) ;
						}
						ledgerDetail.setAccountNo(ledgerAccount.getAttributeStringValue("SerialNo")) ;			//存放账户流水号
						ledgerDetail.setAccNo(ledgerAccount.getAttributeStringValue("AccountNo")) ;				//分户账账号
						ledgerDetail.setSubjectNo(ledgerAccount.getAttributeStringValue("subjectNo")) ;
					}else{														//如果是交易类账户
						// For any other type, the template's subject number names a document
						// attribute that holds the account. When that attribute is empty, the
						// master account's deduct-account entry under the same key supplies it.
						String accountNo = "" ;
						if(!(this.bizDocument.getAttributeStringValue(subjectNo).isEmpty())){
							accountNo = this.bizDocument.getAttributeStringValue(subjectNo) ;
						}else{
							accountNo = (((MasterAccount)masterAccount).getDeductAccountInfoMap().get(subjectNo)).getAccountNo() ;
						}
						ledgerDetail.setAccountNo(accountNo) ;		//存放科目号或者账户的KEY值
						ledgerDetail.setSubjectNo(accountNo);	
					}
					ledgerDetail.setSortID(transEntry.getSortID()) ;
					ledgerDetail.setOrgID(masterAccount.getAttributeStringValue("OrgID")) ;
					ledgerDetail.setCurrency(masterAccount.getAttributeStringValue("Currency")) ;
					ledgerDetail.setBillNo(this.bizDocument.getDocumentID()) ;
					ledgerDetail.setTrransID(this.transID) ;
					// Status "0" marks the entry as not yet posted; updateLedgerAccount switches
					// it to "1".
					ledgerDetail.setStatus("0");
					ledgerDetail.setDesc(transEntry.getDescription()) ;
					if(this.entryList == null){
						this.entryList = new ArrayList<LedgerDetail>() ;
					}
					this.entryList.add(ledgerDetail) ;
				}else{
					throw new LoanException("账户对象类型不正确！") ;
				}
			}
		}
			// Sums are compared after rounding to two places, so debit 150.00 against credits
			// 100.00 and 50.00 passes. Any mismatch clears the whole list, including entries from
			// earlier calls, before throwing.
			if(NumberTools.round(creditSum, 2) != NumberTools.round(debitSum, 2)){
				this.entryList.clear();
				throw new Exception("交易借贷不平，请检查分录配置模板！") ;
			}
	}
	
	/**
	 * Opens a ledger account for subjectNo by running transaction "2000" on a fresh document. That
	 * document carries the subject, organization, object type and number, currency and the current
	 * relative business object. The organization falls back to the master account's OrgID when the
	 * current document has none. The nested transaction takes the business date, the current time,
	 * and this transaction's org and user, with status "1".
	 */
	public  LedgerAccount CreateLedgerAcount(String subjectNo, BusinessObject masterAccount) throws LoanException, Exception{
		
		// Returned unchanged if the nested transaction registers no account.
		LedgerAccount ledgerAccount = new LedgerAccount() ;
		BizDocument bizDocument = new BizDocument() ;
		bizDocument.setAttributeValue("SUBJECTNO", subjectNo) ;
		String orgid = this.bizDocument.getAttributeStringValue("OrgID") ;
		if(orgid == null || orgid.equals("")){
			orgid = masterAccount.getAttributeStringValue("OrgID") ;
		}
		bizDocument.setAttributeValue("ORGID", orgid) ;
		bizDocument.setAttributeValue("OBJECTTYPE", this.bizDocument.getAttributeStringValue("OBJECTTYPE")) ;
		bizDocument.setAttributeValue("OBJECTNO", this.bizDocument.getAttributeStringValue("OBJECTNO")) ;
		bizDocument.setAttributeValue("CURRENCY", this.bizDocument.getAttributeStringValue("CURRENCY")) ;
		bizDocument.setRelativeBusinessObject(this.bizDocument.getRelativeBusinessObject());
		// Template "2000" must have been loaded. Its script's init runs inside
		// createLoanTransaction, and run follows below.
		LoanTransaction loanTransaction = LoanTransaction.createLoanTransaction("2000", bizDocument) ;
		loanTransaction.setAttributeValue("OccurDate",SystemConfig.getBusinessDate()) ;
		loanTransaction.setAttributeValue("OccurTime", DateTools.getDateTime(new Date(), "HH:mm:ss")) ;
		loanTransaction.setAttributeValue("Orgid", this.getAttributeStringValue("OrgID")) ;
		loanTransaction.setAttributeValue("Userid", this.getAttributeStringValue("UserID")) ;
		loanTransaction.setAttributeValue("Status", "1") ;
		loanTransaction.getScriptClass().run(loanTransaction) ;
		// 开户交易生成的分户账登记到当前单据和主账户上，返回最后一个
		for (String key : bizDocument.getRelativeAccount().keySet()) {
			LedgerAccount temLedgerAccount = bizDocument.getRelativeAccount().get(key) ;
			this.bizDocument.setNewRelativeLedgerAccount(temLedgerAccount) ;
			((MasterAccount)masterAccount).setNewRelativeLedgerAccount(temLedgerAccount) ;
			// Flag "1" keeps updateLedgerAccount from changing it to "2".
			temLedgerAccount.setAlterFlag("1");
			ledgerAccount = temLedgerAccount ;
		}
		return ledgerAccount ;
	}
	
	
	
	public String getStrikeTransID() {
		return strikeTransID;
	}
	
	
	/**
	 * Records one changed column as a BusinessChangeLog with status "0", stamped with this
	 * transaction ID and with the document ID as RelativeSerialNo. It is appended to changeLogList
	 * from the superclass; objectName is stored under ObjectNo.
	 */
	public void setBusinessChangeLog (String objectType,String objectName,String colName,String oldValue,String newValue) {
		BusinessChangeLog businessChangeLog = new BusinessChangeLog() ;		
		businessChangeLog.setAttributeValue("ObjectType", objectType) ;
		businessChangeLog.setAttributeValue("ObjectNo", objectName) ;
		businessChangeLog.setAttributeValue("Status", "0") ;
		businessChangeLog.setAttributeValue("TransID", this.transID) ;
		businessChangeLog.setAttributeValue("RelativeSerialNo", this.bizDocument.getDocumentID()) ;
		businessChangeLog.setAttributeValue("ColName", colName) ;
		businessChangeLog.setAttributeValue("OldValue", oldValue) ;
		businessChangeLog.setAttributeValue("NewValue", newValue) ;
		this.changeLogList.add(businessChangeLog) ;
	}
	
	/**
	 * Builds the same record as the String overload, holding double old and new values.
	 */
	public void setBusinessChangeLog (String objectType,String objectName,String colName,double oldValue,double newValue) {
		BusinessChangeLog businessChangeLog = new BusinessChangeLog() ;
		businessChangeLog.setAttributeValue("ObjectType", objectType) ;
		businessChangeLog.setAttributeValue("ObjectNo", objectName) ;
		businessChangeLog.setAttributeValue("Status", "0") ;
		businessChangeLog.setAttributeValue("TransID", this.transID) ;
		businessChangeLog.setAttributeValue("RelativeSerialNo", this.bizDocument.getDocumentID()) ;
		businessChangeLog.setAttributeValue("ColName", colName) ;
		businessChangeLog.setAttributeValue("OldValue", oldValue) ;
		businessChangeLog.setAttributeValue("NewValue", newValue) ;
		this.changeLogList.add(businessChangeLog) ;
	}
	
	/**
	 * Builds the same record again, holding int old and new values.
	 */
	public void setBusinessChangeLog (String objectType,String objectName,String colName,int oldValue,int newValue) {
		BusinessChangeLog businessChangeLog = new BusinessChangeLog() ;
		businessChangeLog.setAttributeValue("ObjectType", objectType) ;
		businessChangeLog.setAttributeValue("ObjectNo", objectName) ;
		businessChangeLog.setAttributeValue("Status", "0") ;
		businessChangeLog.setAttributeValue("TransID", this.transID) ;
		businessChangeLog.setAttributeValue("RelativeSerialNo", this.bizDocument.getDocumentID()) ;
		businessChangeLog.setAttributeValue("ColName", colName) ;
		businessChangeLog.setAttributeValue("OldValue", oldValue) ;
		businessChangeLog.setAttributeValue("NewValue", newValue) ;
		this.changeLogList.add(businessChangeLog) ;
	}
	
			
	/**
	 * Builds a working transaction from the loaded template with the given ID, so loanTransConfig
	 * must have run and the ID must be a loaded key. The script instance and entry-template list
	 * are the template's own objects, shared by all transactions of that ID. The script's init
	 * then receives the new transaction.
	 */
	public static LoanTransaction createLoanTransaction(String transIDparam,BizDocument documentParam) throws LoanException, Exception{
		LoanTransaction loanTransaction = new LoanTransaction() ;
		LoanTransaction temLoanTransaction = transactionTempleteHashMap.get(transIDparam) ;
		loanTransaction.script = temLoanTransaction.script ;
		loanTransaction.scriptClass = temLoanTransaction.scriptClass ;
		loanTransaction.transID = temLoanTransaction.transID ;
		loanTransaction.transName = temLoanTransaction.transName ;
		loanTransaction.type = temLoanTransaction.type ;
		loanTransaction.strikeTransID = temLoanTransaction.strikeTransID ;
		loanTransaction.bizDocument = documentParam ;
		loanTransaction.objectType = "LoanTransaction" ;
		loanTransaction.transEntryTemplete = temLoanTransaction.transEntryTemplete ;
		
		loanTransaction.getScriptClass().init(loanTransaction) ;
		return loanTransaction ;
	}
	public static ArrayList<SubjectMapped> getSubjectMappedList() {
		return subjectMappedList;
	}
	public static void setSubjectMappedList(
			ArrayList<SubjectMapped> subjectMappedList) {
		LoanTransaction.subjectMappedList = subjectMappedList;
	}
	/**
	 * Returns the Attribute1 direction of an internal subject; the number must be a key loaded by
	 * loanTransConfig.
	 */
	public static  String getDirection(String nSubjectNo){
		NSubject nSubject = nsubjectnoHashMap.get(nSubjectNo) ;
		return nSubject.getDirection() ;
	}
}

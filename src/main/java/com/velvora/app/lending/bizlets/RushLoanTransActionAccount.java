/*
 * Reverses a previously posted loan bill. The original bill is found through the new bill's
 * relativebillno. Its ledger_detail rows are copied with negated amounts and applied to the
 * in-memory ledger account balances, then written to ledger_detail, ledger_general and loan_bill
 * on the caller's connection, which runs with auto-commit off. Business change logs of the
 * original bill are undone on legalfare and account_receivable, depending on the transaction ID.
 * Its entry_array_400 rows are copied as reversal entries and sent through the ESB. The caller's
 * transaction is committed only when the returned RET_STATUS starts with "S"; otherwise it is
 * rolled back.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.ObjectTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.TransAccountEntryArray;
import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.EntryArray400;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.DeductAccountInfo;
import com.velvora.app.account.jbo.transaction.LedgerDetail;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Bizlet driven through run, which reads its two inputs, billNo and TransID, from the bizlet
 * attributes. The private methods are called from run in a fixed order, because later steps read
 * balances and flags that earlier steps set on the shared document object.
 */
public class RushLoanTransActionAccount extends Bizlet
{
	
	/**
	 * Mutable instance field copied into the ESB transaction by EntryImmediately and reset to ""
	 * only after a call that throws nothing, so a value set here applies to one posting.
	 */
	public String BIZ_SEQ_NO = "";
	/**
	 * Fallback values used by getBranUserID when neither OCIConfig nor the environment supplies a
	 * user or branch ID.
	 */
	private static String FCRUSERID = "VIRTU";
	private static String FCRBRANCHID = "9998";
	private static String ICSUSERID = "EB001";
	private static String ICSBRANCHID = "9998";
	
	/**
	 *	描述：账户系统接口类，主要处理传入的参数，并负责生成传出给账户系统的各种参数
	 * 参数：（0） billNo  ：           需要划扣出账单的流水号
	 * 			(1) TransID ：        对应业务中提供的交易编号（业务性质）
	 * 
	 *  */
	
	public Object run(Transaction SqlCA) throws Exception
	{
		// With auto-commit off, every update made on SqlCA.conn below stays pending until the
		// explicit commit or rollback at the end of run. Writes made on the separate connections
		// in ReadyEntryData and EntryImmediately are not covered by this.
		SqlCA.conn.setAutoCommit(false);
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		String billNo =  (String) this.getAttribute("billNo");//需要陈冲出账单的流水号
		String sTransID =  (String) this.getAttribute("TransID");
		ArrayList<LedgerDetail> ledgerdetailList = new ArrayList<LedgerDetail>();//传入账户系统的 分户账 数据信息
		ArrayList<EntryArray400> array400List = new ArrayList<EntryArray400>();//传入账户系统的 总账 数据信息
		ArrayList<BusinessChangeLog> businessChangelogList = new ArrayList<BusinessChangeLog>();//传入账户系统的 业务日志 数据信息
		
		// One business date is taken here and used both for the transaction serial number and as
		// TRAN_DATE of every reversal entry, so all rows of one reversal share it.
		String date=SystemConfig.getBusinessDate(SqlCA.conn);//插入的账务日期是当前的系统批量日期
		String transSerialNo = "";
		try{
			if(billNo==null) {
				billNo = "";
			}
			if(sTransID==null) {
				sTransID = "";
			}
			
			String relativeBillNo = "";
			String sSql = " SELECT * FROM loan_bill WHERE billNo = ?";
			ps = SqlCA.conn.prepareStatement(sSql);
			ps.setString(1, billNo);
			rs = ps.executeQuery();
			// If several loan_bill rows match, the last one read wins. If none match,
			// relativeBillNo stays "" and the document is built from an empty bill number.
			while(rs.next()){
				relativeBillNo = rs.getString("relativebillno");
			}
			ps.close();
			rs.close();
			BizDocument  businessDocument = null;
			
			// The document describes the original bill, not billNo. Its BillNo, TransID and
			// transserialno attributes therefore point at what is being reversed.
			businessDocument = this.initBizDocumentMessage(relativeBillNo,SqlCA.conn);//构造单据对象信息
			if(businessDocument==null){
				throw new Exception("单据信息不全");
			}
			
			//根据此单据信息的账单流水号来获取此单据的银行标志
			String sCaseNo = queryString(SqlCA.conn, " select objectno  From lawcase_relative where relativeserialno =(select objectno from account_receivable where serialno =(select objectno  From loan_bill lb where lb.billno = ?)) ", billNo);
			String bankFlag = queryString(SqlCA.conn, "SELECT BANKFLAG FROM BUSINESS_CONTRACT WHERE SERIALNO=?", sCaseNo);
			
			// The new transaction serial number becomes SEQ_NO of every reversal entry and
			// TransSerialNo of the new bill, linking the two.
			transSerialNo = DBTransSerialNo.getTransRelative(billNo, businessDocument.getObjectType(), sTransID, date, businessDocument.getAttributeStringValue("OPERATEUSERID"),bankFlag);//生成交易日志流水号
			
			// The detail list must be built before dealLedgerGneral, which applies it to the
			// ledger accounts. That step must in turn come before updateLedgerGneral, which writes
			// only the accounts it marked with alter flag "2".
			ledgerdetailList = createLegerDetailList(businessDocument, billNo, SqlCA.conn);
			businessChangelogList  = createChangeLogList(relativeBillNo,SqlCA.conn);
			array400List = createArray400(businessDocument, transSerialNo, SqlCA);//生成账户系统总账接口对象
			
			dealLedgerGneral(businessDocument, ledgerdetailList,SqlCA.conn);
			
			insertLederDetail(ledgerdetailList, SqlCA);//生成分账务
			
			this.updateLedgerGneral(businessDocument, billNo, transSerialNo, SqlCA);//更新分账户和单据账户，事务
			
			// Only three TransID values trigger the legal-fare undo and three others the
			// receivable undo. Any other TransID leaves the change logs untouched.
			if(businessChangelogList.size()>0){
				if(sTransID!=null&&(sTransID.equalsIgnoreCase("AR2035")||sTransID.equalsIgnoreCase("AR2030")||sTransID.equalsIgnoreCase("AR2040"))){
					this.updateLegalFare(businessChangelogList, SqlCA);//更新诉讼费信息
				}
			
				if(sTransID!=null&&(sTransID.equalsIgnoreCase("AR2050")||sTransID.equalsIgnoreCase("AR2052")||sTransID.equalsIgnoreCase("AR2054"))){
					this.updateAR(businessChangelogList, SqlCA);//更新ar挂帐表信息
				}
			
			}
			// Runs for every TransID, whether or not any change log was found.
			dealARStatus(businessDocument, SqlCA);//第一次划扣了ar挂帐表所对应的诉讼费信息，则需要清空对应的挂帐表信息
			
			
			// When the original bill has no entry_array_400 rows, nothing is sent to the ESB and
			// the local updates are committed directly.
			if(array400List.size()>0){
				CompositeData cd = null;
				this.ReadyEntryData(transSerialNo, array400List, date);//提交账务系统，生成具体账务信息
				
				cd = this.EntryImmediately(businessDocument, transSerialNo, SqlCA);
				
				String transactionStatus = "";
				String transactionCode = "";
				// The flag only selects which helper reads RET_STATUS and RET_MSG from the reply.
				// EntryImmediately sends the request the same way in both cases.
				if("0".equals(OCIConfig.getAS400EsbFlag())){
					transactionStatus = (String)ESBInstance.getValue(cd,"RET_STATUS");
					transactionCode = (String)ESBInstance.getValue(cd,"RET_MSG");
				}else{
					transactionStatus = (String)FCRESBInstance.getValue(cd,"RET_STATUS");
					transactionCode = (String)FCRESBInstance.getValue(cd,"RET_MSG");
				}
				

				// Joining with "@" means only the status's first character decides. For example,
				// status "S" with any message commits, while a null status gives "null@..." and
				// rolls back.
				if((transactionStatus+"@"+transactionCode).startsWith("S")){
					SqlCA.conn.commit();
					return "suc";
				}else{
					SqlCA.conn.rollback();
					return "faile";
				}
			}else{
				SqlCA.conn.commit();
				return "suc";		
			}
			
		}catch(Exception e){
			SqlCA.conn.rollback();
			String result = "faile";
			e.printStackTrace();
			throw new Exception("交易出错");
		}
	}

	/**
	 * For a bill whose ObjectType attribute is Account_Receivable, and whose TransID is not
	 * AR1070, sums actualamount minus payamount over the receivable's legalfare rows. If the total
	 * is below zero, the receivable's LOANSTATUS is set to '0'. For example, actual 100 and paid
	 * 120 give -20, so the status is reset.
	 */
	private void dealARStatus(BizDocument businessDocument, Transaction sqlCA) throws Exception {
		String oType = businessDocument.getAttributeStringValue("ObjectType");
		String tID = businessDocument.getAttributeStringValue("TransID");
		if(oType == null || oType.length() ==0 ) {
			oType = "";
		}
		if(tID == null || tID.length() ==0) {
			tID = "";
		}
		if(oType.equalsIgnoreCase("Account_Receivable") && !tID.equalsIgnoreCase("AR1070")){
			String objectNo = businessDocument.getAttributeStringValue("ObjectNo");
			if(objectNo ==null || objectNo.length() ==0 ) {
				objectNo = "";
			}
			// SUM without GROUP BY yields exactly one row, so the loop body runs once. When no
			// legalfare row matches, the sum is null, getDouble returns 0 and nothing changes.
			PreparedStatement ps = sqlCA.conn.prepareStatement("SELECT SUM(nvl(actualamount,0) -nvl(payamount,0)) AS Moeny FROM legalfare WHERE objectno = ?");
			ps.setString(1, objectNo);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				if(rs.getDouble("Moeny")<0){
					executeUpdate(sqlCA.conn, "UPDATE ACCOUNT_RECEIVABLE SET LOANSTATUS = '0' WHERE SerialNo = ?", objectNo);
				}
			}
			rs.close();
			ps.close();
		}
		
	}

	/**
	 * Undoes logged changes for the AR2050/AR2052/AR2054 group. Each change log row is handled
	 * independently, so one log may touch legalfare and another account_receivable in the same
	 * pass.
	 */
	private void updateAR(ArrayList<BusinessChangeLog> businessChangelogList,Transaction sqlCA) throws Exception {
		BusinessChangeLog changelog = null;
		for(int j=0;j<businessChangelogList.size();j++){
			changelog = businessChangelogList.get(j);
			String colName = changelog.getAttributeStringValue("COLNAME");
			String oldValue = changelog.getAttributeStringValue("OLDVALUE");
			String newValue = changelog.getAttributeStringValue("NEWVALUE");
			String ObjectType = changelog.getAttributeStringValue("OBJECTTYPE");
			String objectNo = changelog.getAttributeStringValue("OBJECTNO");
			if(ObjectType.equalsIgnoreCase("LegalFare") && colName.equalsIgnoreCase("PayAmount")){
				// old minus new is added back. For example, PayAmount logged from 50 to 80 gives
				// -30, so PayAmount drops by 30, and the amount is rounded to 2 places first.
				double money = NumberTools.round(DataConvert.toDouble(oldValue)-DataConvert.toDouble(newValue), 2);
				executeUpdate(sqlCA.conn, "UPDATE Legalfare SET PayAmount =PayAmount+? WHERE SerialNo = ?", money, objectNo);
				executeUpdate(sqlCA.conn, "UPDATE Legalfare SET Payoffflag ='0' WHERE SerialNo = ?", objectNo);
			}
			// Any column logged against account_receivable is treated as a change to Amount, since
			// COLNAME is not checked in this branch.
			if(ObjectType.equalsIgnoreCase("account_receivable")){
				double money = NumberTools.round(DataConvert.toDouble(oldValue)-DataConvert.toDouble(newValue), 2);
				executeUpdate(sqlCA.conn, "UPDATE account_receivable SET Amount=Amount+? WHERE SerialNo = ?", money, objectNo);
			}
		}
	
	}

	/**
	 * Undoes logged changes for the AR2030/AR2035/AR2040 group. It works on ActualAmount of
	 * legalfare and devalueamount of account_receivable, and marks each touched row with flag '0'.
	 */
	private void updateLegalFare(ArrayList<BusinessChangeLog> businessChangLogList,Transaction sqlCA)throws Exception {
		BusinessChangeLog changelog = null;
		for(int j=0;j<businessChangLogList.size();j++){
			changelog = businessChangLogList.get(j);
			String colName = changelog.getAttributeStringValue("COLNAME");
			String oldValue = changelog.getAttributeStringValue("OLDVALUE");
			String newValue = changelog.getAttributeStringValue("NEWVALUE");
			String ObjectType = changelog.getAttributeStringValue("OBJECTTYPE");
			String objectNo = changelog.getAttributeStringValue("OBJECTNO");
			// new minus old is subtracted. For example, ActualAmount logged from 100 to 60 gives
			// -40, so Actualamount - (-40) restores 100.
			if(ObjectType.equalsIgnoreCase("LegalFare") && colName.equalsIgnoreCase("ActualAmount")){
				double money = DataConvert.toDouble(newValue)-DataConvert.toDouble(oldValue);
				executeUpdate(sqlCA.conn, "UPDATE Legalfare SET Actualamount =Actualamount-(?) WHERE SerialNo = ?", NumberTools.round(money, 2), objectNo);
				executeUpdate(sqlCA.conn, "UPDATE Legalfare SET Payoffflag ='0' WHERE SerialNo = ?", objectNo);
			}
			// As with ActualAmount, the delta of new minus old is taken out of devalueamount, and
			// the receivable's loanstatus is reset to '0'.
			if(ObjectType.equalsIgnoreCase("Account_Receivable")){
				double money = DataConvert.toDouble(newValue)-DataConvert.toDouble(oldValue);
				executeUpdate(sqlCA.conn, "UPDATE account_receivable SET devalueamount =devalueamount-(?) WHERE SerialNo = ?", NumberTools.round(money, 2), objectNo);
				executeUpdate(sqlCA.conn, "UPDATE account_receivable SET loanstatus ='0' WHERE SerialNo = ?", objectNo);
			}
		}
	}

	/**
	 * Writes the reversal entries into ENTRY_ARRAY_400 on its own connection and commits them
	 * there. The rows therefore persist even if run later rolls back its main transaction. They
	 * have to be committed before EntryImmediately reads them through SqlCA.conn.
	 */
	private void ReadyEntryData(String transSerialNo,ArrayList<EntryArray400> array400List, String date)throws Exception {
		String seqNo = "";
		
		Transaction transaction = StringTools.getSqlca();
		Connection conn = transaction.conn;
		try{
		PreparedStatement ps = null;
		// Removing any rows already stored under this serial number lets a repeated call replace
		// earlier rows instead of adding duplicates.
		String sSql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, transSerialNo);
		ps.execute();
		ps.close();
		
		String sql = " insert into ENTRY_ARRAY_400("+
		" seq_no,"+
		"tran_type,"+
		"tran_date,"+
		"ccy,"+
		"Dr_Cr_Flag,"+
		"Red_Flag,"+
		"card_or_acct_no,"+
		"Tran_Amt,"+
		"Remark1,"+
		"Remark2,"+
		"Entry_Num,"+
		"Entry_Serial_No,"+
		"BankFlag" +
		") "+
		" values(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
		
		ps = conn.prepareStatement(sql);
		EntryArray400 entry  = null;
		
		int i = 0;
		for(int j=0;j<array400List.size();j++){
			entry = array400List.get(j);
			seqNo = entry.getAttributeStringValue("SEQ_NO");
			// Entries are numbered from 1 in list order. TRAN_DATE, both remarks and BankFlag are
			// overwritten with this call's date and constants rather than the values copied from
			// the original rows.
			i++;
			ps.setString(1, seqNo);
			ps.setString(2, entry.getAttributeStringValue("TRAN_TYPE"));
			ps.setString(3, date);
			ps.setString(4, entry.getAttributeStringValue("CCY"));
			ps.setString(5, entry.getAttributeStringValue("DR_CR_FLAG"));
			ps.setString(6, entry.getAttributeStringValue("RED_FLAG"));
			ps.setString(7, entry.getAttributeStringValue("CARD_OR_ACCT_NO"));
			ps.setDouble(8, entry.getAttributeDoubleValue("TRAN_AMT"));
			ps.setString(9, "零售信贷冲账");
			ps.setString(10, "A016");
			ps.setInt(11, i);
			ps.setString(12, String.valueOf(i));
			ps.setString(13, "PAB");
			ps.addBatch();
		}
		ps.executeBatch();
		ps.close();
		// Entry_Num first receives each row's position. It is then set to the total count for the
		// whole serial number, so 3 entries end with Entry_Serial_No "1", "2" and "3" and
		// Entry_Num 3 on every row. seqNo comes from the last entry and is the same for all
		// entries built by createArray400.
		String sUpdate = " update ENTRY_ARRAY_400 set Entry_Num = ? where seq_no = ? ";
		ps = conn.prepareStatement(sUpdate);
		ps.setString(1, String.valueOf(i));
		ps.setString(2, seqNo);
		ps.execute();
		ps.close();
		// The finally block releases the separate connection whether or not the commit succeeds.
		conn.commit();
		}finally{
			transaction.disConnect();
		}
		
	}

	/**
	 * Writes the in-memory ledger account balances to ledger_general, nets accounts of direction B
	 * onto one side, and then updates loan_bill. It expects dealLedgerGneral to have run first,
	 * because only accounts whose alter flag that method set to "2" are written.
	 */
	private void updateLedgerGneral(BizDocument docBizDocument,
			String BillNo, String transSerialNo,Transaction sqlCA)throws Exception {
		HashMap map = ((MasterAccount)docBizDocument.getRelativeBusinessObject()).getLedgerAccountHashMap();
		String updateSql = "UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo=?";
		// 更新借款分户信息
		String alterFlag;
		PreparedStatement ps =null;
		// Each account's credit and debit balances are added to the stored columns, not assigned.
		// Accounts with any other alter flag are skipped.
		for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext(); ) {
			Object lKey = localIterator.next();
			LedgerAccount ledgerAccount = (LedgerAccount) map.get((String) lKey);
			alterFlag = ledgerAccount.getAlterFlag();
			if ((alterFlag == null)&& (alterFlag.length() == 0))
			  throw new Exception("分户账标志未定义");
			if (alterFlag.equals(0)) {
				continue;
			}
			if (alterFlag.equals("2")) {
				ps = sqlCA.conn.prepareStatement(updateSql);
				ps.setDouble(1,ledgerAccount.getCreditBalance());
				ps.setDouble(2,ledgerAccount.getDebitBalance());
				ps.setString(3,ledgerAccount.getAttributeStringValue("SerialNo"));
				
				ps.execute();
				ps.close();
			}
		}
		//更新借款分户汇总信息
		//借贷哪个方向
		String sSql1 = "UPDATE ledger_general SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 WHERE SerialNo=?  And CreditBalance-DebitBalance>=0";
		String sSql2 = "UPDATE ledger_general SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance WHERE SerialNo=? And CreditBalance-DebitBalance<0";
		// Both statements run for each account of direction B, but at most one matches. After
		// sSql1, credit minus debit is unchanged and still not negative, so sSql2 finds nothing.
		// Because SQL evaluates the right-hand sides with the old values, credit 30 and debit 50
		// skip sSql1, and sSql2 leaves credit 0 and debit 20.
		PreparedStatement ps1 = sqlCA.conn.prepareStatement(sSql1);
		PreparedStatement ps2 = sqlCA.conn.prepareStatement(sSql2);
		// 借用分户账号更新
		for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext(); ) {
			Object lKey = localIterator.next();
			LedgerAccount ledgerAccount = (LedgerAccount) map.get((String) lKey);
			String direction = ledgerAccount.getAttributeStringValue("Direction");
			if (direction.equals("B")) {
				String SerialNo = ledgerAccount.getAttributeStringValue("SerialNo");
				ps1.setString(1,SerialNo);
				ps2.setString(1,SerialNo);
				ps1.execute();
				ps2.execute();
			}
		}
		ps1.close();
		ps2.close();
		
		// The bill update runs last, after all ledger_general changes on the same connection.
		updateLoanBill(docBizDocument, BillNo, transSerialNo, sqlCA);
		
		
	}

	/**
	 * Marks both bills. The original bill, taken from the document's BillNo, gets BillType '51'.
	 * The new bill, passed in as BillNo, gets the new transaction serial number and BillStatus
	 * '1'.
	 */
	private void updateLoanBill(BizDocument docBizDocument,String BillNo,String transSerialNo,Transaction sqlCA) throws Exception
	{
		//修改单据类型为 51
		executeUpdate(sqlCA.conn, " UPDATE loan_bill SET BillType = '51' WHERE billNo = ?", docBizDocument.getAttributeStringValue("BillNo"));
		String updateSql = " UPDATE Loan_Bill SET TransSerialNo=?,BillStatus='1' WHERE BillNo = ?";
		PreparedStatement ps = null;
		try{
			ps = sqlCA.conn.prepareStatement(updateSql);
			ps.setString(1,transSerialNo);
			ps.setString(2,BillNo);
			ps.execute();
		}catch(SQLException e){
			e.printStackTrace();
			// The SQLException is printed and replaced, so run only sees this message before
			// rolling back.
			throw new Exception("更新Loan_Bill出错");
		}finally{
			if(ps!=null){
				ps.close();
			}
		}
	}

	
	/**
	 * Inserts one ledger_detail row per reversal detail in a single batch. The amounts are already
	 * negated by createLegerDetailList, so each row offsets its original row.
	 */
	private void insertLederDetail(ArrayList<LedgerDetail> alDetails,Transaction sqlCA) throws Exception
	{
		LedgerDetail ledgerDetailInst = null;
		String insertSql = " Insert Into Ledger_Detail(SerialNo,PutOutNo,BillNo,TransID,SortID,OccurTime, OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )";
		
		PreparedStatement ps = sqlCA.conn.prepareStatement(insertSql);
		String occurDate = SystemConfig.getBusinessDate(sqlCA.conn);
		for(int i=0;i<alDetails.size();i++){
			ledgerDetailInst = alDetails.get(i);
			// A fresh serial number is drawn for every row, so no row reuses the original detail's
			// key.
			ps.setString(1, DBFunction.getSerialNo("Ledger_Detail", "SerialNo", sqlCA));//流水号
			ps.setString(2, ledgerDetailInst.getAccountNo());//发放账号
			ps.setString(3, ledgerDetailInst.getBillNo());//借据号
			ps.setString(4, ledgerDetailInst.getTrransID());//交易编号
			ps.setString(5, ledgerDetailInst.getSortID());//序号，分录序号
			// OccurTime is the wall-clock time of insertion, while OccurDate is the business date
			// read once before the loop.
			ps.setString(6, DateTools.getDateTime(new Date(), "HH:mm:ss"));//交易发生时间
			ps.setString(7, occurDate);//发生日期
			ps.setString(8, ledgerDetailInst.getCurrency());//币种
			ps.setString(9, ledgerDetailInst.getSubjectNo());//科目号
			ps.setDouble(10, ledgerDetailInst.getCreditAmt());//信用金额
			ps.setDouble(11, ledgerDetailInst.getDebitAmt());//借款金额
			ps.setString(12, "1");//处理状态
			ps.setString(13, ledgerDetailInst.getOrgID());//机构号
			ps.addBatch();
		}
		
		ps.executeBatch();
		ps.close();
		
	}
	
	/**
	 * Applies each pending detail to every ledger account whose SerialNo equals the detail's
	 * account number, ignoring case, and changes the balances only in memory. A detail without a
	 * matching account keeps status "0" and leaves no balance change.
	 */
	private void dealLedgerGneral(BizDocument docBizDocument,ArrayList<LedgerDetail> alDetails,Connection conn) throws LoanException
	{
		LedgerDetail ledgerDetailInst = null;
		double dBalance = 0.0D;
		String accountNo = "";
		// With no details there is nothing to apply, and no alter flag is set, so
		// updateLedgerGneral writes no balances.
		if(alDetails==null||alDetails.isEmpty()) return;
		
		for(int i=0;i<alDetails.size();i++){
			ledgerDetailInst = alDetails.get(i);
			
			// A detail already marked "1" has been applied once and is skipped, so passing the
			// same list again does not apply it twice.
			if("1".equals(ledgerDetailInst.getStatus())){
				continue;
			}
			accountNo = ledgerDetailInst.getAccountNo();
			HashMap map = ((MasterAccount)docBizDocument.getRelativeBusinessObject()).getLedgerAccountHashMap();
			for (Iterator localIterator = map.keySet().iterator(); localIterator.hasNext(); ) {
				Object lKey = localIterator.next();
				LedgerAccount ledgerAccount = (LedgerAccount) map.get((String) lKey);
				if (ledgerAccount.getAttributeStringValue("SerialNo").equalsIgnoreCase(accountNo)) {
					// Direction D keeps everything on the debit side. For example, a debit balance
					// of 1000 and a negated debit of -200 leave 800 debit and 0 credit.
					if (ledgerAccount.getAttributeStringValue("Direction").equals("D")) {
						dBalance = ledgerAccount.getDebitBalance() + ledgerDetailInst.getDebitAmt() - ledgerDetailInst.getCreditAmt() - ledgerAccount.getCreditBalance();
						ledgerAccount.setDebitBalance(dBalance);
						ledgerAccount.setCreditBalance(0.0D);
					}else if (ledgerAccount.getAttributeStringValue("Direction")
		        .equals("C"))
					{
						dBalance = ledgerAccount.getCreditBalance() + ledgerDetailInst.getCreditAmt() - ledgerDetailInst.getDebitAmt() - ledgerAccount.getDebitBalance();
						ledgerAccount.setCreditBalance(dBalance);
						ledgerAccount.setDebitBalance(0.0D);
					}else if (ledgerAccount.getAttributeStringValue("Direction")
		        .equals("B"))
					{
						// Direction B adds both sides and keeps only the difference on the larger
						// one. For example, debit 300 and credit 500 become debit 0 and credit
						// 200; equal totals land in the credit branch as 0.
						double dDebitAmtTemp = ledgerAccount.getDebitBalance() + ledgerDetailInst.getDebitAmt();
		        double dCreditAmtTemp = ledgerAccount.getCreditBalance() + ledgerDetailInst.getCreditAmt();

		        if (dDebitAmtTemp > dCreditAmtTemp) {
		          ledgerAccount.setDebitBalance(dDebitAmtTemp - dCreditAmtTemp);
		          ledgerAccount.setCreditBalance(0.0D);
		        }
		        else {
		          ledgerAccount.setDebitBalance(0.0D);
		          ledgerAccount.setCreditBalance(dCreditAmtTemp - dDebitAmtTemp);
		        }
					}else{
						 dBalance = ledgerAccount.getDebitBalance() + ledgerDetailInst.getDebitAmt() - ledgerDetailInst.getCreditAmt() - ledgerAccount.getCreditBalance();
						 ledgerAccount.setCreditBalance(dBalance);
						 ledgerAccount.setDebitBalance(0.0D);
					}
					// Changing the flag from "0" to "2" is what makes updateLedgerGneral write
					// this account. Other flag values are left as they are.
					if (ledgerAccount.getAlterFlag()
		            .equals("0")) {
						ledgerAccount.setAlterFlag("2");
					}
					ledgerDetailInst.setStatus("1");
				}
			}
		}
		
	}
	
	
	/**
	 * Copies every entry_array_400 row of the original transaction, found by the document's
	 * transserialno. Each copy gets the new serial number, transaction type "3" and red flag "R",
	 * while amounts keep their original sign. No rows yield an empty list, and run then skips the
	 * ESB posting.
	 */
	private ArrayList<EntryArray400> createArray400(BizDocument docBizDocument,String transSerialNo,Transaction sqlCA) throws Exception
	{
		ArrayList<EntryArray400> array400List = new ArrayList<EntryArray400>();
		EntryArray400 array400Instance = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String transFlag = "3";
		String sSql = null;
		sSql = "SELECT * FROM entry_array_400 WHERE SEQ_NO = ?";
		ps = sqlCA.conn.prepareStatement(sSql);
		ps.setString(1, docBizDocument.getAttributeStringValue("transserialno"));
		rs = ps.executeQuery();
		while(rs.next()){
			array400Instance = new EntryArray400();
			array400Instance.setAttributeValue("SEQ_NO",transSerialNo);
			array400Instance.setAttributeValue("TRAN_TYPE",transFlag);//3 :冲账
			array400Instance.setAttributeValue("TRAN_DATE",rs.getString("TRAN_DATE"));
			array400Instance.setAttributeValue("CCY",rs.getString("CCY"));
			array400Instance.setAttributeValue("DR_CR_FLAG",rs.getString("DR_CR_FLAG"));
			array400Instance.setAttributeValue("RED_FLAG","R");
			array400Instance.setAttributeValue("CARD_OR_ACCT_NO",rs.getString("CARD_OR_ACCT_NO"));
			array400Instance.setAttributeValue("TRAN_AMT", DataConvert.toDouble(rs.getString("TRAN_AMT")));
			array400Instance.setAttributeValue("REMARK1", rs.getString("REMARK1"));
			array400Instance.setAttributeValue("REMARK2", rs.getString("REMARK2"));
			array400Instance.setAttributeValue("ENTRY_NUM", rs.getString("ENTRY_NUM"));
			array400Instance.setAttributeValue("ENTRY_SERIAL_NO", rs.getString("ENTRY_SERIAL_NO"));
			array400List.add(array400Instance);
		}
		
		ps.close();
		rs.close();
		return array400List;
	}
	
	
	/**
	 * Loads every BUSINESS_CHANGE_LOG row whose RELATIVESERIALNO equals the given bill number. run
	 * passes the original bill's number, so the logs of what is being reversed are returned.
	 */
	private ArrayList<BusinessChangeLog> createChangeLogList(String docBizDocumentNo,Connection conn) throws SQLException
	{
		ArrayList<BusinessChangeLog> alChangeLogs = new ArrayList<BusinessChangeLog>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sSql = "SELECT * FROM BUSINESS_CHANGE_LOG WHERE RELATIVESERIALNO = ?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, docBizDocumentNo);
		rs = ps.executeQuery();
		while(rs.next()){
			BusinessChangeLog bChangeLog = new BusinessChangeLog();
			bChangeLog.setAttributeValue("SERIALNO", rs.getString("SERIALNO"));
			bChangeLog.setAttributeValue("OBJECTTYPE", rs.getString("OBJECTTYPE"));
			bChangeLog.setAttributeValue("OBJECTNO", rs.getString("OBJECTNO"));
			bChangeLog.setAttributeValue("CHANGEDATE", rs.getString("CHANGEDATE"));
			bChangeLog.setAttributeValue("STATUS", rs.getString("STATUS"));
			bChangeLog.setAttributeValue("TRANSID", rs.getString("TRANSID"));
			bChangeLog.setAttributeValue("COLNAME", rs.getString("COLNAME"));
			bChangeLog.setAttributeValue("OLDVALUE", rs.getString("OLDVALUE"));
			bChangeLog.setAttributeValue("NEWVALUE", rs.getString("NEWVALUE"));
			bChangeLog.setAttributeValue("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
			alChangeLogs.add(bChangeLog);
		}
		
		ps.close();
		rs.close();
		return alChangeLogs;
	}
	
	
	
	/*
	 * 创建日志分户数据
	 * */
	private ArrayList<LedgerDetail> createLegerDetailList(BizDocument businessDocument,String billNo,Connection conn) throws SQLException
	{
		// Rows are read under the original bill's BillNo but are stamped with the new billNo and
		// the document's TransID. Credit and debit amounts are negated, so a credit of 200 becomes
		// -200. Each detail starts with status "0" and uses PUTOUTNO as the account number matched
		// in dealLedgerGneral.
		PreparedStatement ps = null;
		ResultSet rs = null;
		ArrayList<LedgerDetail> alLedgerDetail = new ArrayList<LedgerDetail>();
		String sSql = "SELECT * FROM ledger_detail WHERE billno = ?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1, businessDocument.getAttributeStringValue("BillNo"));
		rs = ps.executeQuery();
		while(rs.next()){
			LedgerDetail ledgeDetail = new LedgerDetail();
			ledgeDetail.setBillNo(billNo);
			ledgeDetail.setTrransID(businessDocument.getAttributeStringValue("TRANSID"));
			ledgeDetail.setSortID(rs.getString("SORTID"));//分录序号
			ledgeDetail.setOccurTime(rs.getString("OCCURTIME"));
			ledgeDetail.setOccurDate(rs.getString("OCCURDATE"));
			ledgeDetail.setCurrency(rs.getString("CURRENCY"));
			ledgeDetail.setSubjectNo(rs.getString("SUBJECTNO"));
			ledgeDetail.setCreditAmt(-rs.getDouble("CREDITAMT"));
			ledgeDetail.setDebitAmt(-rs.getDouble("DEBITAMT"));
			ledgeDetail.setOrgID(rs.getString("ORGID"));
			ledgeDetail.setStatus("0");
			ledgeDetail.setAccountNo(rs.getString("PUTOUTNO"));
			alLedgerDetail.add(ledgeDetail);
		}
		ps.close();
		rs.close();
		return alLedgerDetail;
	}
	
	/*
	 * 构造本方法的对象信息
	 * */
	private BizDocument initBizDocumentMessage(String documentID,Connection conn) throws Exception
	{
		// Builds the document from the Loan_Bill row whose BillNo is documentID. Its related
		// business object is built from that row's OBJECTNO, OBJECTTYPE and CURRENCY.
		BizDocument bizDocument= new BizDocument();
		bizDocument.setDocumentID(documentID);
		bizDocument.setObjectType("BizDocument");
		bizDocument.setAttributes(ObjectTools.createDataPool(documentID, "Loan_Bill", "BillNo", conn));
		bizDocument.setObjectNo(bizDocument.getAttributeStringValue("OBJECTNO"));
		bizDocument.setRelativeBusinessObject(this.initObj(documentID, bizDocument.getAttributeStringValue("OBJECTNO"), bizDocument.getAttributeStringValue("OBJECTTYPE"), bizDocument.getAttributeStringValue("CURRENCY"), conn));
		return bizDocument;
	}
	
	/*
	 * 划扣单据的对象信息
	 * */
	
	private BusinessObject initObj(String DocumentID,String objectNO,String objectType,String Currency,Connection conn) throws Exception
	{
		//初始化MasterAccount信息
		MasterAccount masterAccountObj = new MasterAccount();
		// The object's attributes come from the table named by objectType itself, keyed by
		// SerialNo. Ledger accounts are found through general_relative and keyed by their
		// GeneralAccountNo.
		masterAccountObj.setSerialNo(objectNO);
		masterAccountObj.setObjectNo(objectNO);
		masterAccountObj.setObjectType(objectType);
		masterAccountObj.setAttributes(ObjectTools.createDataPool(objectNO, objectType, "SerialNo", conn));
		//存入分户账户信息
		HashMap map =new HashMap();
		ArrayList alAcct  = ObjectTools.selectRelativeObjectNo(objectNO, "ObjectNo", objectType, "ObjectType", "GeneralAccountNo", "general_relative", conn);
		for(int i=0;i<alAcct.size();i++){
			LedgerAccount ledgerGeneralObj = initLedgerAccount((String)alAcct.get(i), conn);
			map.put((String)alAcct.get(i), ledgerGeneralObj);
		}
		
		masterAccountObj.setLedgerAccountHashMap(map);
		if(!objectType.equalsIgnoreCase("Law_Case")){//ObjectType=="Law_Case"的业务对应多个费用账户
			masterAccountObj.setDeductAccountInfoMap(setAccountInfoMap(masterAccountObj));
		}
		// For Account_Receivable, a separately built ReceivableAccount is returned instead, and it
		// loads its own ledger accounts and legal fares.
		if(objectType.equalsIgnoreCase("Account_Receivable")){
			return initReceivableAccount(objectNO,conn);
		}
		// For Law_Case, no default deduct entry is created. Instead, the source and target
		// accounts are read from putout_account by setSpanAccountNo.
		if(objectType.equalsIgnoreCase("Law_Case")){
			masterAccountObj.setAttributeValue("CURRENCY", Currency);
			return this.setSpanAccountNo(masterAccountObj, objectNO, conn);
		}
		return masterAccountObj;
	}
	

	/**
	 * Wraps the LEDGER_GENERAL row with this SerialNo. The returned object carries the balances,
	 * Direction and alter flag used by dealLedgerGneral.
	 */
	public static LedgerAccount initLedgerAccount(String accountNo,Connection conn) throws Exception
	{
		LedgerAccount InstanceLedgerAccount = new LedgerAccount();
		InstanceLedgerAccount.setAccountNo(accountNo);
		InstanceLedgerAccount.setObjectType("LedgerAccount");
		InstanceLedgerAccount.setAttributes(ObjectTools.createDataPool(accountNo, "LEDGER_GENERAL", "SerialNo", conn));
		return InstanceLedgerAccount;
	}
	
	/**
	 * Returns a map with one entry, RelativeAccNo, looked up from the organisation configuration
	 * by the object's OrgID and Currency. Any lookup failure leaves the account number as "".
	 */
	private static HashMap<String,DeductAccountInfo> setAccountInfoMap(MasterAccount masterAccount) throws SQLException
	{
		DeductAccountInfo deductAccountInfo = null;
		HashMap map = new HashMap();
		String RelativAccNo = "";
		try{
			RelativAccNo = OrgInfoConfig.getAccountNo(masterAccount.getAttributeStringValue("OrgID"),"4040203",masterAccount.getAttributeStringValue("Currency"),"10");//给关联一个默认值
		}catch(Exception e){
			RelativAccNo = "";
		}
		deductAccountInfo = new DeductAccountInfo("RelativeAccNo", RelativAccNo);
		map.put("RelativeAccNo", deductAccountInfo);
		return map;
	}

	/**
	 * Builds a receivable object the same way as initObj. It also attaches one LegalAccount for
	 * each legalfare row whose ObjectNo is this receivable and whose ObjectType is
	 * Account_Receivable.
	 */
	public static ReceivableAccount initReceivableAccount(String objectNO,Connection conn) throws Exception{
		ReceivableAccount InstanceReceivableAccount = new ReceivableAccount();
		InstanceReceivableAccount.setSerialNo(objectNO);
		InstanceReceivableAccount.setObjectNo(objectNO);
		InstanceReceivableAccount.setObjectType("Account_Receivable");
		InstanceReceivableAccount.setAttributes(ObjectTools.createDataPool(objectNO, "Account_Receivable", "SerialNo", conn));
		HashMap map = new HashMap();
		ArrayList alGeneral = null;
		alGeneral = ObjectTools.selectRelativeObjectNo(objectNO, "ObjectNo", "Account_Receivable", "ObjectType", "GeneralAccountNo", "general_relative", conn);
		for(int i=0;i<alGeneral.size();i++){
			LedgerAccount ledgerGeneralInst = initLedgerAccount((String)alGeneral.get(i), conn);
			map.put((String)alGeneral.get(i), ledgerGeneralInst);
		}
		
		InstanceReceivableAccount.setLedgerAccountHashMap(map);
		InstanceReceivableAccount.setDeductAccountInfoMap(setAccountInfoMap(InstanceReceivableAccount));
		
		ArrayList alLegalAcct = new ArrayList();
		ArrayList alLegalFareNO = ObjectTools.selectRelativeObjectNo(objectNO, "ObjectNo","Account_Receivable", "ObjectType", "SerialNo", "legalfare", conn);
		for(int i=0;i<alLegalFareNO.size();i++){
			LegalAccount instanceLegalAccount = new LegalAccount();
			String LegalFareNO = (String) alLegalFareNO.get(i);
			instanceLegalAccount.setObjectNo(LegalFareNO);
			instanceLegalAccount.setObjectType("legalfare");
			instanceLegalAccount.setAttributes(ObjectTools.createDataPool(LegalFareNO, "legalfare", "SerialNo", conn));
			alLegalAcct.add(instanceLegalAccount);
		}
		InstanceReceivableAccount.setLegalAccountList(alLegalAcct);
		return InstanceReceivableAccount;
	}

	
	/**
	 * Adds AccountOutNo and AccountInNo entries to the object's deduct map from the putout_account
	 * rows of this law case that are tied to 'legalFare'.
	 */
	private static MasterAccount setSpanAccountNo(MasterAccount docBizDocument, String objectNO,Connection conn) throws SQLException
	{
		DeductAccountInfo deductInfo = null;
		PreparedStatement ps = null;
		ps = conn.prepareStatement(new StringBuilder().append(" SELECT * FROM putout_account ")
				.append("  where objectno = ?")
				.append(" AND objecttype = 'Law_Case' and relativeserialno = 'legalFare'")
				.toString());
		ps.setString(1, objectNO);
		String accountType = "";
		String accountOutNo = "";
		String accountInNo = "";
		String AccountInFlag = "";String AccountOutFlag = "";
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			AccountInFlag = DataConvert.toString(rs.getString("AccountInFlag"));
			AccountOutFlag = DataConvert.toString(rs.getString("AccountOutFlag"));
			// Only rows with both the in flag and the out flag set to "1" are used. Since every
			// such row writes the same two keys, the last qualifying row wins.
			if(AccountInFlag.equals("1")&&AccountOutFlag.equals("1")){
				accountType = DataConvert.toString(rs.getString("AccountType"));
				accountOutNo = DataConvert.toString(rs.getString("AccountOutNo"));
				accountInNo = DataConvert.toString(rs.getString("AccountInNo"));
				HashMap map = docBizDocument.getDeductAccountInfoMap();
				deductInfo = new DeductAccountInfo("AccountOutNo",accountOutNo);
				map.put("AccountOutNo", deductInfo);
				deductInfo = null;
				deductInfo = new DeductAccountInfo("AccountInNo",accountInNo);
				map.put("AccountInNo", deductInfo);
			}
		}
		rs.close();
		return docBizDocument;
	}
	
	//马上记账
	public CompositeData EntryImmediately(BizDocument document,String transSerialNo,Transaction sqlCA) throws Exception
	{
		// Sends the stored reversal entries to the host through the ESB and returns its reply. It
		// returns null when no ENTRY_ARRAY_400 row exists for the serial number.
		CompositeData cd = null;
		String accDate = SystemConfig.getBusinessDate(sqlCA.conn);
		// Slashes are stripped from the business date so it is a plain run of digits.
		accDate = StringFunction.replace(accDate, "/", "");
		
		String billNo = document.getAttributeStringValue("BillNo");
		// OrgID comes from the first ledger_detail row of the original bill, and is "" when
		// DataConvert turns a missing value into an empty string.
		String orgId = DataConvert.toString(queryString(sqlCA.conn, " SELECT OrgID FROM ledger_detail WHERE billno = ?", billNo));
		
		String sql = " select * from ENTRY_ARRAY_400 where seq_no = ? ";
		PreparedStatement ps = sqlCA.conn.prepareStatement(sql);
		ps.setString(1, transSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// The ESB call and the Trans_Relative updates use a second connection that is
			// committed separately, so they are not undone when run rolls back.
			Transaction transaction = StringTools.getSqlca();
			Connection con = transaction.conn;
			
			String tranCode = "ASMAIN0200";
			ESBTransaction esbTransaction = null;
			try{
			esbTransaction = OCIConfig.getTransactionByCode(tranCode);
			esbTransaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
			
			// The request is built from the ENTRY_ARRAY_400 rows stored under transSerialNo, which
			// ReadyEntryData committed before this call.
			cd = TransAccountEntryArray.TransAccountCompositeDataFCR(transaction, esbTransaction, transSerialNo, "",orgId,"");
			
			String transactionStatus =  DataConvert.toString((String)ESBInstance.getValue(cd,"RET_STATUS"));
			String FCRSeqNo = DataConvert.toString((String)ESBInstance.getValue(cd,"SERV_SEQ_NO"));
			String FCRRetCode =DataConvert.toString((String)ESBInstance.getValue(cd,"RET_CODE")); 
			String retConsumerSeqNo = DataConvert.toString((String)ESBInstance.getValue(cd,"CONSUMER_SEQ_NO")); 
			
				//远系统成功之后需要将对应的FCR交易流水写入自己的日志中 主要为实反冲
				if("S".equals(transactionStatus)&&!"".equals(FCRSeqNo)){
					// On success with a non-empty host sequence number, the local transaction log
					// row is linked to that host serial number.
					PreparedStatement pstmt = con.prepareStatement(" update Trans_Relative set RelativeSerialNo = ? "+
					" where SerialNo = ? ");
					pstmt.setString(1, FCRSeqNo);
					pstmt.setString(2, transSerialNo);
					pstmt.execute();
					con.commit();
				}
				// A return code containing this value also records the host sequence number,
				// whatever the status.
				if(FCRRetCode.contains("80078")){
					PreparedStatement pstmt = con.prepareStatement(" update Trans_Relative set RelativeSerialNo = ? "+
							" where SerialNo = ? ");
					pstmt.setString(1, FCRSeqNo);
					pstmt.setString(2, transSerialNo);
					pstmt.execute();
					con.commit();
				}
				
				// For a failure with this return code, a rush task is sent using the consumer
				// sequence number, the mainframe organisation ID and the configured user ID.
				if("F".equals(transactionStatus)&&FCRRetCode!=null && FCRRetCode.contains("330135")){
					String retOrgId = OrgInfoConfig.getMainFrameOrgId(orgId);
					String retUserID =getBranUserID("UserID"); 
					FCRESBInstance FCRInst = new FCRESBInstance();
					CompositeData rushCd  = FCRInst.RushTransTask(retConsumerSeqNo,retOrgId,retUserID);
					// A null reply from the rush task is treated as a communication timeout and
					// thrown to run.
					if(rushCd==null){
						throw new Exception("主机交易通讯超时！");
					}else{
						String retStatus = DataConvert.toString((String)ESBInstance.getValue(rushCd,"RET_STATUS"));
						// A failed rush task is recorded as a timeout on the main connection
						// sqlCA, so that record only persists if the caller commits.
						if("F".equals(retStatus)){
							TransAccountEntryArray.InsertTimeOutRecord(sqlCA,retConsumerSeqNo,transSerialNo,orgId,"PAB");
						}
					}
				}

			}catch(Exception e){
				// The separate connection is released before rethrowing. In this path BIZ_SEQ_NO
				// keeps its value.
				transaction.disConnect();
				throw e;
			}
			
			transaction.disConnect();
			// BIZ_SEQ_NO is cleared on the field and on the ESB transaction object so the next
			// call does not reuse it.
			BIZ_SEQ_NO = "";
			esbTransaction.BIZ_SEQ_NO = BIZ_SEQ_NO;
		}
		ps.close();
		rs.close();
		return cd;
		
	}
	
	/**
	 * Runs a query with one string parameter and returns the first column of the first row, or
	 * null when there are no rows. Both the statement and the result set are closed even on error.
	 */
	private static String queryString(Connection conn, String sql, String param) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try{
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try{
				return rs.next() ? rs.getString(1) : null;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Runs an update whose only parameter is a serial number, and always closes the statement.
	 */
	private static void executeUpdate(Connection conn, String sql, String serialNo) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try{
			ps.setString(1, serialNo);
			ps.execute();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Runs an update that binds an amount first and then a serial number, matching statements
	 * written as "...?... WHERE SerialNo = ?".
	 */
	private static void executeUpdate(Connection conn, String sql, double amount, String serialNo) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try{
			ps.setDouble(1, amount);
			ps.setString(2, serialNo);
			ps.execute();
		}finally{
			ps.close();
		}
	}
	
	/**
	 * Resolves a branch or user ID by key. The SDB keys fall back from OCIConfig to the class
	 * constants, and BranchID and UserID first try the environment property of the same name
	 * before using the constant. Any other key returns "".
	 */
	public static String getBranUserID(String key){
		if("BranchID_SDB".equals(key)){
			String BranchID_SDB = OCIConfig.getBranchID_SDB();
			if(BranchID_SDB==null||"".equals(BranchID_SDB)){
				BranchID_SDB = ICSBRANCHID;
			}
			return BranchID_SDB;
		}
		if("UserID_SDB".equals(key)){
			String UserID_SDB = OCIConfig.getUserID_SDB();
			if(UserID_SDB==null||"".equals(UserID_SDB)){
				UserID_SDB = ICSUSERID;
			}
			return UserID_SDB;
		}
		if("BranchID".equals(key)){
			String BranchID = OCIConfig.getBranchID();
			if(BranchID==null||"".equals(BranchID)){
				BranchID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));
			}
			if(BranchID==null||"".equals(BranchID)){
				BranchID = FCRBRANCHID;
			}
			return BranchID;
		}
		if("UserID".equals(key)){
			String UserID = OCIConfig.getUserID();
			if(UserID==null||"".equals(UserID)){
				UserID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));
			}
			if(UserID==null||"".equals(UserID)){
				UserID = FCRUSERID;
			}
			return UserID;
		}
		return "";
	}
}

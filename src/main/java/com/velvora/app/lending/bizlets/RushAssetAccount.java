/*
 * Reverses a posted accounting bill. It finds the bill being offset, rebuilds that bill's business
 * object and ledger accounts, and replays the original ledger detail rows with negated amounts.
 * run drives the whole reversal on one connection with auto-commit off, so the ledger_general,
 * ledger_detail, loan_bill, back_bill, loan balance and legal fee updates commit together or roll
 * back together. The business object's in-memory ledger account map is shared state: run adds the
 * loans' accounts to it, dealLedgerGneral changes balances and flags in it, and updateLedgerGneral
 * writes the changed ones back. EntryImmediately separately posts an entry to the host over ESB on
 * its own connection, and getBranUserID resolves the user and branch IDs that call sends.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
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

public class RushAssetAccount extends Bizlet {
	/**
	 * Sequence number copied onto the ESB request in EntryImmediately. That method resets it to an
	 * empty string after a call that raised no exception, so a value set by a caller applies to
	 * one call.
	 */
	public String BIZ_SEQ_NO="";	
	/**
	 * Fallback FCR user and branch IDs, used by getBranUserID when neither OCIConfig nor the
	 * environment property supplies one. The ICS pair below is the fallback for the _SDB keys.
	 */
	private static String FCRUSERID = "VIRTU";
	private static String FCRBRANCHID = "9998";
	private static String ICSUSERID = "EB001";
	private static String ICSBRANCHID = "9998";
	/**
	 * Expects the attributes billNo (the reversal bill) and TransID; a missing value becomes an
	 * empty string. Returns "suc" after the commit. On any failure the work is rolled back and a
	 * generic exception is thrown, so the caller never receives the other string.
	 */
	public Object run(Transaction sqlca) throws Exception {
		// Every write below goes through sqlca.conn, and only the commit at the end of the try
		// block makes it visible, which keeps the ledger, bill and balance updates atomic.
		sqlca.conn.setAutoCommit(false);//开启事务
		//定义变量，获取参数
		String billNo = (String)this.getAttribute("billNo"); //批量红冲	
		String sTransID = (String)this.getAttribute("TransID"); //交易编码
		ArrayList<LedgerDetail> ledgers = new ArrayList<LedgerDetail>(); 
		ArrayList<BusinessChangeLog> al= new ArrayList<BusinessChangeLog>();
		ArrayList<BackBill> backBillList = new ArrayList<BackBill>(); 
		// Read once and used for the transaction serial number, and in updateBalance as both the
		// accounting date and the fine base date.
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn); 
		String ret = "";
		try {
			if(billNo == null) billNo = ""; 
			if(sTransID == null) sTransID = "";  
			
			// The reversal bill's relativebillno names the original bill being offset, and every
			// lookup after this is keyed on that original bill. If several rows match, the last
			// one read wins; if none match, the value stays empty.
			String relativeAssetNo = "";
			String sql = " SELECT * FROM loan_bill WHERE billNo = ?";
			PreparedStatement ps = sqlca.conn.prepareStatement(sql);
			ps.setString(1, billNo);
			ResultSet rs = ps.executeQuery();
			while(rs.next()){
				relativeAssetNo = rs.getString("relativebillno");
			}
			ps.close();
			rs.close();
			Object message = null;
			//对单据进行初始化，得到完整的单据信息
			BizDocument bizDoc = initBizDocumentMessage(relativeAssetNo,sqlca.conn);
			if(bizDoc == null){
				throw  new Exception("单据信息不全");
			}
			//多次付费，也是一个单据号包含多个交易流水
			PreparedStatement ps1 = sqlca.conn.prepareStatement(" SELECT relativeloanno,SerialNo,FeeType FROM asset_loan_bill WHERE relativeassetno = ?");
			// Each asset_loan_bill row links the original bill to one loan and one fee type, so a
			// bill paid in several parts yields several rows, each processed below.
			ps1.setString(1, relativeAssetNo);
			ResultSet rs1 = ps1.executeQuery();
			while(rs1.next()){
				// Ledger accounts of the loan itself (general_relative entries with object type
				// LoanBalance) are loaded and added to the business object's map. Without this,
				// dealLedgerGneral would find no account for ledger lines posted against the loan
				// and would leave them unapplied.
				ArrayList<String> newAl = ObjectTools.selectRelativeObjectNo(rs1.getString("relativeloanno"), "ObjectNo", "LoanBalance", "ObjectType", "GeneralAccountNo", "general_relative", sqlca.conn);
				HashMap ledgerAccountHashMap = ((MasterAccount) bizDoc.getRelativeBusinessObject()).getLedgerAccountHashMap();
				for(int i =0;i<newAl.size();i++){
					LedgerAccount  ledgAcc = initLedgerAccount(newAl.get(i),sqlca.conn);
					ledgerAccountHashMap.put(newAl.get(i),ledgAcc);
				}
				// returnBackBillList appends to the same list and returns it, so negative back
				// bills from every loan accumulate for updateBalance.
				backBillList = returnBackBillList(backBillList,rs1.getString("relativeloanno"),sqlca);//获取还款计划及负数信息
				// Only receivable-fee rows carry legal fee change logs. Each such row replaces al
				// with its own list rather than adding to it.
				if ("Account_Receivable".equals(rs1.getString("FeeType"))) {
					al=createChangeLogList(rs1.getString("SerialNo"),sqlca.conn);//只有应收费
				}
			}
			rs1.close();
			ps1.close();
			//获取处罚的业务合同号，判断是否是资产业务还是非资产业务
			String loanNo = queryString(sqlca.conn, " select objectno "+
							" From lawcase_relative where relativeserialno =(select objectno from account_receivable where serialno =(select objectno  From loan_bill lb where lb.billno = ?)) ",
							billNo);
			// loanNo comes from chaining loan_bill.objectno to account_receivable.objectno to
			// lawcase_relative.objectno. Its contract's BANKFLAG is passed to
			// DBTransSerialNo.getTransRelative, which yields the serial number stored on the
			// reversal bill. queryString returns null when no row matches.
			String sSql = "SELECT BANKFLAG FROM BUSINESS_CONTRACT WHERE SERIALNO=?";
			String sbankFlag = queryString(sqlca.conn, sSql, loanNo);
			//设置此次事物号
			String accountZZSerialNo = DBTransSerialNo.getTransRelative(billNo,bizDoc.getObjectType(),sTransID,businessDate,bizDoc.getAttributeStringValue("OPERATEUSERID"),sbankFlag);

			// The ledger lines must be built and applied to the in-memory accounts before
			// updateLedgerGneral runs, because that method writes only the accounts whose alter
			// flag dealLedgerGneral set to 2.
			ledgers = createLegerDetailList(bizDoc,billNo,sqlca.conn);

			//8、处理总账
			dealLedgerGneral(bizDoc,ledgers,sqlca.conn);
			//9、向账户明细表插入数据
			insertLederDetail(ledgers,sqlca);
			//10、更新总账
			updateLedgerGneral(bizDoc,billNo,accountZZSerialNo,sqlca);
			// 更新Loan_Balance 及 back_bill_status
			updateBalance(backBillList,businessDate,sqlca);
			//更新法律费用
			if(al.size()>0) updateLegalFare(al,sqlca);
			
			// Single commit point for the whole reversal.
			sqlca.conn.commit();
			ret = "suc";
		} catch (Exception e) {
			// Rolls back every statement issued above. The original cause is only printed to the
			// console, and the thrown exception carries a fixed message.
			sqlca.conn.rollback();
			ret = "faile";
			e.printStackTrace();
			throw new  Exception("交易出错");
		}
		return ret;
	}
	/**
	 * Runs a one-parameter query and returns the first column of the first row, or null when there
	 * is no row. The finally blocks close the result set and the statement even if reading fails.
	 */
	private static String queryString(Connection conn, String sql, String param) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	/**
	 * Binds every parameter as a string, in order from index 1, and runs a single update. The
	 * statement is closed whether or not the update throws.
	 */
	private static void executeUpdate(Connection conn, String sql, String... params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	/**
	 * @Desc  按变更日志恢复法律费用及应收账款状态
	 */
	private void updateLegalFare(ArrayList<BusinessChangeLog> al, Transaction sqlca) throws Exception {
		//获取    BusinessChangeLog 中的 colname  oldValue  Objecttype  ObjectNo  更新Legalfare和 account_Receivable
		for(int j=0;j<al.size();j++){
			BusinessChangeLog bl = al.get(j);
			String colname = bl.getAttributeStringValue("COLNAME");
			String oldValue =  bl.getAttributeStringValue("OLDVALUE");
			String objectType =  bl.getAttributeStringValue("OBJECTTYPE");
			String objectNo =  bl.getAttributeStringValue("OBJECTNO");
			
			if(objectType.equalsIgnoreCase("LegalFare")){
				if(colname.equalsIgnoreCase("ActualAmount")){
					double oldValueD = DataConvert.toDouble(oldValue);
					PreparedStatement psAmt = sqlca.conn.prepareStatement(" UPDATE Legalfare SET Actualamount = ? WHERE SerialNo = ?");
					try {
						psAmt.setDouble(1, NumberTools.round(oldValueD,2));
						psAmt.setString(2, objectNo);
						psAmt.executeUpdate();
					} finally {
						psAmt.close();
					}
				}
				// Runs for each LegalFare entry whatever its column, so a fee with several logged
				// columns is reset more than once. Both updates set fixed values, so repeating
				// them gives the same result: the fee becomes unpaid, and its receivable, found
				// through legalfare.objectno, goes back to loan status 0.
				executeUpdate(sqlca.conn, " UPDATE Legalfare SET Payoffflag ='0' WHERE SerialNo = ?", objectNo);
				executeUpdate(sqlca.conn, " UPDATE account_receivable  SET loanstatus = '0' WHERE SerialNo = "+
								 " (SELECT ar.serialno FROM account_receivable ar,legalfare lf WHERE ar.serialno = lf.objectno AND lf.serialno = ?)", objectNo);
			}
		}
	}
	/**
	 * @Desc  向 Loan_Balance  backbillStatus 中更新
	 */
	@SuppressWarnings("unchecked")
	private void updateBalance(	ArrayList<BackBill> backbillList, String businessDate,
			Transaction sqlca) throws Exception{
		
		// Map used as a set of loan numbers, so each loan balance is loaded and written once even
		// when several back bills belong to the same loan.
		HashMap outNoAl = new HashMap();
		for(int p=0;p<backbillList.size();p++){
			BackBill backbill = backbillList.get(p);
			outNoAl.put(backbill.getPutOutNo(), backbill.getPutOutNo());
		}
		Iterator PutOutNoFlow = outNoAl.keySet().iterator();
		while (PutOutNoFlow.hasNext()) {
			String PutOutNo = (String) outNoAl.get(PutOutNoFlow.next());//借据号
			// LoanBalance is loaded for the loan and opened for update before its paid figures are
			// read. The six running totals below start from the stored values.
			LoanBalance lb = new LoanBalance();
			lb.SetLoanBalance(PutOutNo, sqlca.conn);
			lb.OpenUpdateLoanBalance(sqlca.conn);
			double overDueBalance = lb.getOverDueBalance(); //逾期本金
			double payInte = lb.getPayInte(); //已收息金额
			double payInnerInte = lb.getPayInnerInte(); //已收表内息金额
			double payOutInte = lb.getPayOutInte(); //已收表外息金额
			double payInnerInteFine = lb.getPayInnerInteFine(); //已收表内息罚息
			double payOutInteFine = lb.getPayOutInteFine(); //已收表外息罚息
			// Scans the whole list for this loan's bills, matched ignoring case. For each one it
			// writes a repayment status row that carries the negative bill's figures, payoff flag
			// 0, and the business date as both accounting date and fine base date.
			for(int i=0;i<backbillList.size();i++){
				BackBill backbill = backbillList.get(i);
				if(PutOutNo.equalsIgnoreCase(backbill.getPutOutNo())){
					LoanBackStatus backBillStatus = new LoanBackStatus();
					backBillStatus.OpenUpdateLoanBackStatus(sqlca.conn);
					backBillStatus.setPutOutNo(PutOutNo);//借据号
					backBillStatus.setAheadNum(backbill.getAheadNum());//提前还款次数
					backBillStatus.setSTerm(backbill.getSTerm());//期数
					backBillStatus.setActualInnerInte(backbill.getActualInnerInte());//已收账面利息
					backBillStatus.setActualInnerInteFine(backbill.getActualInnerInteFine());//已收账面罚息
					backBillStatus.setActualInte(backbill.getActualInte());//已收利息金额
					backBillStatus.setActualOutInte(backbill.getActualOutInte());//已收表外利息金额
					backBillStatus.setActualOutInteFine(backbill.getActualOutInteFine());//已收表外利息罚息
					backBillStatus.setActualOverdueCorp(backbill.getActualOverdueCorp());//已收逾期本金
					backBillStatus.setCurrency(backbill.getCurrency());//币种
					backBillStatus.setOrgid(backbill.getOrgID());//机构
					backBillStatus.setAccDate(businessDate);//会计日期
					backBillStatus.setPayOffFlag("0");//还清标志
					backBillStatus.setFineBaseDate(businessDate);
					// Marks the original back_bill row for this loan and bill number with bill
					// type 51.
					updateBackBill(PutOutNo,backbill.getBillNo(),sqlca);
					
					// Each matching bill's figures are subtracted from the running totals. For
					// example, an overdue balance of 1000 and a bill carrying 300 gives 700, while
					// a bill carrying -300 gives 1300.
					overDueBalance = overDueBalance - backbill.getActualOverdueCorp();
					payInte= payInte-backbill.getActualInte();
					payInnerInte = payInnerInte - backbill.getActualInnerInte();
					payOutInte = payOutInte - backbill.getActualOutInte();
					payInnerInteFine = payInnerInteFine - backbill.getActualInnerInteFine();
					payOutInteFine = payOutInteFine - backbill.getActualOutInteFine();
					// The status row is written, and its batch executed, separately for each bill
					// before the next matching bill is handled.
					backBillStatus.UpdateLoanBackStatus();
					backBillStatus.executeBatch();
				}
			}
			// Totals are rounded to two decimals only once, after all of the loan's bills are
			// applied, and the loan status is reset to 0 before the balance row is written.
			lb.setOverDueBalance(NumberTools.round(overDueBalance,2));
			lb.setPayInte(NumberTools.round(payInte,2));
			lb.setPayInnerInte(NumberTools.round(payInnerInte,2));
			lb.setPayOutInte(NumberTools.round(payOutInte,2));
			lb.setPayInnerInteFine(NumberTools.round(payInnerInteFine,2));
			lb.setPayOutInteFine(NumberTools.round(payOutInteFine,2));
			lb.setLoanStatus("0");
			lb.UpdateLoanBalance();
			lb.executeBatch();

		}
	}
	/**
	 * @Desc 更新back_bill billtype
	 */
	private void updateBackBill(String billNo1,String billNo,Transaction sqlca) throws Exception{
		// billNo binds to billno and billNo1 (the loan number) binds to putoutno. Swapping the
		// arguments would match no intended row.
		executeUpdate(sqlca.conn, " UPDATE back_bill SET billtype = '51' WHERE billno = ? AND putoutno = ?", billNo, billNo1);
	}
	/**
	 * @Desc 获取还款计划及负数信息
	 */
	private ArrayList<BackBill> returnBackBillList(
			ArrayList<BackBill> backBillList, String billNo1, Transaction sqlca) throws Exception{
		String billNo = "";
		// Only bills of type 100 or 101 for the loan are reversed. Each becomes a negative
		// counterpart through BackBill.createNegativeBackBill and is appended to the caller's
		// list, which is returned so calls can chain.
		PreparedStatement ps = sqlca.conn.prepareStatement(" SELECT billno FROM back_bill WHERE putoutno = ? AND billtype IN('100','101')");
		ps.setString(1, billNo1);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			billNo = rs.getString("billno");
			BackBill backBill = new BackBill();
			backBill = backBill.createNegativeBackBill(billNo, sqlca.conn);
			backBillList.add(backBill);
		}
		rs.close();
		ps.close();
		return backBillList;
	}
	/**
	 * 更新LedgerGneral
	 */
	private void updateLedgerGneral(BizDocument bizDocument,String billNo,String accountZZSerialNo,Transaction sqlca) throws Exception{
		// Writes the in-memory balances computed by dealLedgerGneral back to ledger_general, then
		// nets two-sided accounts, and finally updates the bills.
		HashMap<?, ?> hm = ((MasterAccount)bizDocument.getRelativeBusinessObject()).getLedgerAccountHashMap();
		LedgerAccount ledgerAccount;
		String alterFlag;		
		String sSql;
		PreparedStatement ps;
		for (Iterator<?> it = hm.keySet().iterator();it.hasNext();) {
			ledgerAccount = (LedgerAccount)hm.get(it.next());
			alterFlag = ledgerAccount.getAlterFlag();
			if(alterFlag==null&& alterFlag.length()==0) throw new Exception("分户账标志未定义");			
			// Flag 0 means the reversal did not touch the account, so it is skipped. Only flag 2
			// produces an update; any other value is skipped as well.
			if(alterFlag.equals("0")) continue;
			// Adds the account's in-memory credit and debit balances onto the stored columns of
			// the row with the same serial number, inside the caller's transaction.
			if(alterFlag.equals("2")){
				sSql = " UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo=?";				
				ps = sqlca.conn.prepareStatement(sSql);							
				ps.setDouble(1, ledgerAccount.getCreditBalance());
				ps.setDouble(2, ledgerAccount.getDebitBalance());
				ps.setString(3, ledgerAccount.getAttributeStringValue("SerialNo"));
				ps.execute();
				ps.close();		
			}
		}		
		// For B accounts, the stored balances are then netted onto one side: sSql1 applies when
		// credit is at least debit, and sSql2 otherwise. After sSql1 runs, debit is 0 and credit
		// is not negative, so sSql2's condition fails and only one of the two takes effect. For
		// example, credit 30 and debit 50 become credit 0 and debit 20.
		String sSql1="UPDATE ledger_general SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 WHERE SerialNo=?  And CreditBalance-DebitBalance>=0";
		String sSql2="UPDATE ledger_general SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance WHERE SerialNo=? And CreditBalance-DebitBalance<0";
		
		PreparedStatement ps1 = sqlca.conn.prepareStatement(sSql1);
		PreparedStatement ps2 = sqlca.conn.prepareStatement(sSql2);
		for (Iterator<?> it = hm.keySet().iterator();it.hasNext();) {
			ledgerAccount = (LedgerAccount)hm.get(it.next());
			String direction=ledgerAccount.getAttributeStringValue("Direction");
			if(direction.equals("B")){
				String serialNo = ledgerAccount.getAttributeStringValue("SerialNo");	
				ps1.setString(1,serialNo);
				ps2.setString(1,serialNo);
				ps1.execute();
				ps2.execute();
			}
		}		
		ps1.close();
		ps2.close();

		// The bill updates follow the ledger writes inside the same transaction.
		updateLoanBill(bizDocument,billNo,accountZZSerialNo,sqlca);
	}
	/**
	 * Marks the original bill, named by the document's BillNo, with type 51. It then records the
	 * transaction serial number and status 1 on the reversal bill billNo. An SQLException from
	 * that second update is printed and replaced by a generic exception.
	 */
	private void updateLoanBill(BizDocument bizDocument,String billNo,String accountZZSerialNo,Transaction sqlca) throws Exception{
		executeUpdate(sqlca.conn, " UPDATE loan_bill SET BillType = '51' WHERE billNo = ?", bizDocument.getAttributeStringValue("BillNo"));
		String sSql = " UPDATE Loan_Bill SET TransSerialNo=?,BillStatus='1' WHERE BillNo = ?";
		PreparedStatement ps = null;
		try {
			ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1,accountZZSerialNo);
			ps.setString(2,billNo);
			ps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			throw new Exception("更新Loan_Bill出错");
		}finally{
			if(ps != null) ps.close();
		}
	}
	/**
	 * @Desc  获取法律费用修改
	 */
	private ArrayList<BusinessChangeLog> createChangeLogList(String setP,Connection conn) throws SQLException{
		// Loads every LegalFare change log whose relativeSerialNo is the fee's serial number,
		// copying the columns into BusinessChangeLog attributes. An empty list means there is no
		// legal fee to restore.
		ArrayList<BusinessChangeLog> changeLogList = new ArrayList<BusinessChangeLog>();
		PreparedStatement ps = conn.prepareStatement(" SELECT * FROM BUSINESS_CHANGE_LOG WHERE objecttype = 'LegalFare' and relativeSerialNo = ?");
		ps.setString(1, setP);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			BusinessChangeLog changeLog = new BusinessChangeLog();
			changeLog.setAttributeValue("SERIALNO", rs.getString("SERIALNO"));
			changeLog.setAttributeValue("OBJECTTYPE",rs.getString("OBJECTTYPE"));
			changeLog.setAttributeValue("OBJECTNO", rs.getString("OBJECTNO"));
			changeLog.setAttributeValue("CHANGEDATE", rs.getString("CHANGEDATE"));
			changeLog.setAttributeValue("STATUS", rs.getString("STATUS"));
			changeLog.setAttributeValue("TRANSID", rs.getString("TRANSID"));
			changeLog.setAttributeValue("COLNAME", rs.getString("COLNAME"));
			changeLog.setAttributeValue("OLDVALUE", rs.getString("OLDVALUE"));
			changeLog.setAttributeValue("NEWVALUE", rs.getString("NEWVALUE"));
			changeLog.setAttributeValue("RELATIVESERIALNO", rs.getString("RELATIVESERIALNO"));
			changeLogList.add(changeLog);
		}
		ps.close();
		rs.close();
		return changeLogList;
	}
	/**
	 * @Desc 向账户明细表插入数据
	 */
	private void insertLederDetail(	ArrayList<LedgerDetail> ledgers,Transaction sqlca) throws Exception{

		// Each row gets a fresh serial number from DBFunction.getSerialNo, the current wall-clock
		// time as HH:mm:ss, the business date and hand status 1. PutOutNo takes the account number
		// that createLegerDetailList read from the original PUTOUTNO column.
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn);
		PreparedStatement ps = sqlca.conn.prepareStatement(
				" Insert Into Ledger_Detail(" +
				"SerialNo,PutOutNo,BillNo,TransID,SortID,OccurTime, OccurDate,Currency," +
				"SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) " +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )");
		for(int i=0;i<ledgers.size();i++){
			LedgerDetail ledgerDetail = ledgers.get(i);
			ps.setString(1, DBFunction.getSerialNo("Ledger_Detail","SerialNo",sqlca));
			ps.setString(2, ledgerDetail.getAccountNo());
			ps.setString(3, ledgerDetail.getBillNo());
			ps.setString(4,ledgerDetail.getTrransID());
			ps.setString(5, ledgerDetail.getSortID());
			ps.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
			ps.setString(7,businessDate);
			ps.setString(8,ledgerDetail.getCurrency());
			ps.setString(9,ledgerDetail.getSubjectNo());
			ps.setDouble(10,ledgerDetail.getCreditAmt());
			ps.setDouble(11,ledgerDetail.getDebitAmt());
			ps.setString(12,"1");
			ps.setString(13,ledgerDetail.getOrgID());
			ps.addBatch();
		}
		// All rows are inserted in one batch; an empty list executes an empty batch.
		ps.executeBatch();
		ps.close();
	}
	/**
	 * @Desc  处理总账信息流程
	 */
	private void dealLedgerGneral(BizDocument bizDocument,ArrayList<LedgerDetail> ledgerDetails, Connection conn) throws LoanException{
		// A null or empty list leaves the accounts unchanged.
		if(ledgerDetails == null) return;
		if(ledgerDetails.isEmpty()) return;
		for(int i=0;i<ledgerDetails.size();i++){
			LedgerDetail ledgerDetail = ledgerDetails.get(i);
			// Status 1 marks a line as already applied, so this loop never applies a line twice. A
			// line whose account is not in the map keeps status 0 and changes no balance.
			if("1".equals(ledgerDetail.getStatus())) continue;
			String sAccountNo = ledgerDetail.getAccountNo();
			// Each line is matched by serial number, ignoring case, against every account in the
			// business object's map, including the loan accounts that run added.
			HashMap<?, ?> h = ((MasterAccount)bizDocument.getRelativeBusinessObject()).getLedgerAccountHashMap();
			for(Iterator<?> it=h.keySet().iterator();it.hasNext();){
				LedgerAccount ledgerAccount =(LedgerAccount)h.get(it.next());
				String accountNo = ledgerAccount.getAttributeStringValue("SerialNo");
				if(accountNo.equalsIgnoreCase(sAccountNo)){
					// D accounts keep the net on the debit side. For example, debit 500, credit 0
					// and a negated line with debit -200 give debit 300 and credit 0.
					if(ledgerAccount.getAttributeStringValue("Direction").equals("D")){
						ledgerAccount.setDebitBalance(ledgerAccount.getDebitBalance()+ledgerDetail.getDebitAmt()-ledgerDetail.getCreditAmt()-ledgerAccount.getCreditBalance());
						ledgerAccount.setCreditBalance(0.0);
					}else if(ledgerAccount.getAttributeStringValue("Direction").equals("C")){
						// C accounts mirror this on the credit side and can go negative; for
						// example, credit 100 with a negated credit of -150 gives -50.
						ledgerAccount.setCreditBalance(ledgerAccount.getCreditBalance()+ledgerDetail.getCreditAmt()-ledgerDetail.getDebitAmt()-ledgerAccount.getDebitBalance());
						ledgerAccount.setDebitBalance(0.0);
					}else if(ledgerAccount.getAttributeStringValue("Direction").equals("B")){
						// B accounts net both sides onto the larger one. Debit 100, credit 0 and a
						// negated credit of -40 compare 100 against -40, so debit becomes 140 and
						// credit 0.
						double debitDoubleTem = ledgerAccount.getDebitBalance()+ledgerDetail.getDebitAmt();
						double creditDoubleTem = ledgerAccount.getCreditBalance()+ledgerDetail.getCreditAmt();
						if(debitDoubleTem>creditDoubleTem){
							ledgerAccount.setDebitBalance(debitDoubleTem-creditDoubleTem);
							ledgerAccount.setCreditBalance(0.0);
						}else{
							ledgerAccount.setDebitBalance(0.0);
							ledgerAccount.setCreditBalance(creditDoubleTem-debitDoubleTem);
						}
					}else{
						ledgerAccount.setCreditBalance(ledgerAccount.getDebitBalance()+ledgerDetail.getDebitAmt()-ledgerDetail.getCreditAmt()-ledgerAccount.getCreditBalance());
						ledgerAccount.setDebitBalance(0.0);
					}
					// Flag 2 marks the account for writing in updateLedgerGneral; an account that
					// already carries another flag keeps it.
					if(ledgerAccount.getAlterFlag().equals("0"))ledgerAccount.setAlterFlag("2");
					ledgerDetail.setStatus("1");
				}
			}
		}
	}
	
	/**
	 * @Desc 返回 分户账明细表列表
	 */
	private ArrayList<LedgerDetail> createLegerDetailList(BizDocument bizDocument,String billNo, Connection conn) throws SQLException{
		// Reads the original bill's ledger lines, found by the document's BillNo, and copies them
		// with both amounts negated so that posting them offsets the original entries; a line with
		// credit 250 becomes credit -250. The copies are relabelled with the reversal bill number
		// and the document's TRANSID, and they start with status 0 for dealLedgerGneral.
		ArrayList<LedgerDetail> ledgerDetails = new ArrayList<LedgerDetail>();
		PreparedStatement ps = conn.prepareStatement(" SELECT * FROM ledger_detail WHERE billno = ?");
		ps.setString(1, bizDocument.getAttributeStringValue("BillNo"));
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			LedgerDetail ledgerDetail = new LedgerDetail();
			ledgerDetail.setBillNo(billNo);
			ledgerDetail.setTrransID(bizDocument.getAttributeStringValue("TRANSID"));
			ledgerDetail.setSortID(rs.getString("SORTID"));
			ledgerDetail.setOccurTime(rs.getString("OCCURTIME"));
			ledgerDetail.setOccurDate(rs.getString("OCCURDATE"));
			ledgerDetail.setCurrency(rs.getString("CURRENCY"));
			ledgerDetail.setSubjectNo(rs.getString("SUBJECTNO"));
			ledgerDetail.setCreditAmt(-rs.getDouble("CREDITAMT"));
			ledgerDetail.setDebitAmt(-rs.getDouble("DEBITAMT"));
			ledgerDetail.setOrgID(rs.getString("ORGID"));
			ledgerDetail.setStatus("0");
			// The original PUTOUTNO becomes the account number that dealLedgerGneral matches
			// against account serial numbers.
			ledgerDetail.setAccountNo(rs.getString("PUTOUTNO"));
			ledgerDetails.add(ledgerDetail);
		}
		ps.close();
		rs.close();
		return ledgerDetails;
	}
	/**
	 * @Desc 初始化单据信息
	 */
	private BizDocument initBizDocumentMessage(String billNo,Connection conn) throws Exception{
			
		// Builds the document from the Loan_Bill row with this bill number. Its OBJECTNO,
		// OBJECTTYPE and CURRENCY select and configure the related business object that initObj
		// builds.
		BizDocument bizDocument = new BizDocument();
		bizDocument.setDocumentID(billNo);
		bizDocument.setObjectType("BizDocument");
		bizDocument.setAttributes(ObjectTools.createDataPool(billNo,"Loan_Bill","BillNo",conn));
		bizDocument.setObjectNo(bizDocument.getAttributeStringValue("OBJECTNO"));
		bizDocument.setRelativeBusinessObject(initObj(billNo,bizDocument.getAttributeStringValue("OBJECTNO"),bizDocument.getAttributeStringValue("OBJECTTYPE"),bizDocument.getAttributeStringValue("CURRENCY"),conn));
		return bizDocument;
	}
	
	/**
	 * The object's attributes come from the table named by objectType itself, keyed by SerialNo,
	 * and its ledger accounts come from general_relative, with each account number used as its map
	 * key.
	 */
	private BusinessObject initObj(String billNo,String obNo, String objectType,String currency,Connection conn) throws Exception{
		MasterAccount master = new MasterAccount();
		master.setSerialNo(obNo);
		master.setObjectNo(obNo);
		master.setObjectType(objectType);
		master.setAttributes(ObjectTools.createDataPool(obNo, objectType, "SerialNo", conn));
		HashMap<String, LedgerAccount> ledgerAccountHashMap = new HashMap<String, LedgerAccount>();
		ArrayList<String> al= ObjectTools.selectRelativeObjectNo(obNo,"ObjectNo",objectType,"ObjectType","GeneralAccountNo","general_relative",conn);
		for(int i=0;i<al.size();i++) {
			LedgerAccount ledgerAccount = initLedgerAccount(al.get(i),conn);
			ledgerAccountHashMap.put(al.get(i), ledgerAccount);
		}
		master.setLedgerAccountHashMap(ledgerAccountHashMap);
		// Law_Case objects get no RelativeAccNo entry here.
		if (!objectType.equalsIgnoreCase("Law_Case")){
			master.setDeductAccountInfoMap(setAccountInfoMap(master));	
		}
		// For a receivable, the master object built so far is discarded. A ReceivableAccount,
		// built the same way plus its legal fees, is returned instead.
		if (objectType.equalsIgnoreCase("Account_Receivable")){
			ReceivableAccount receivableAccount = initReceivableAccount(obNo,conn);
			return receivableAccount;
		}
		/*法务案件需设置币种及转出、转入账号*/
		if(objectType.equalsIgnoreCase("Law_Case")){			
			master.setAttributeValue("CURRENCY", currency);			
			master = setSpanAccountNo(master,obNo,conn);
		}
		return master;
	}
	
	/**
	 * @Desc 初始化分户账信息
	 */
	public static LedgerAccount initLedgerAccount(String accountNo,Connection conn) throws Exception{
		LedgerAccount ledgerAccount = new LedgerAccount();
		ledgerAccount.setAccountNo(accountNo);
		ledgerAccount.setObjectType("LedgerAccount");
		ledgerAccount.setAttributes(ObjectTools.createDataPool(accountNo, "LEDGER_GENERAL", "SerialNo", conn));
		return ledgerAccount;
	}
	
	/**
	 * Resolves the account number from OrgInfoConfig for the object's OrgID and Currency. Any
	 * exception there yields an empty account number instead of a failure, so the map always holds
	 * one RelativeAccNo entry.
	 */
	private static HashMap<String, DeductAccountInfo> setAccountInfoMap(
			MasterAccount masterAccount) throws SQLException {
		HashMap<String, DeductAccountInfo> returnHashMap = new HashMap<String, DeductAccountInfo>();
		String accountNo = "";
		try {
			accountNo = OrgInfoConfig.getAccountNo(masterAccount.getAttributeStringValue("OrgID"), "4040203", masterAccount.getAttributeStringValue("Currency"), "10");
		} catch (Exception e) {
			accountNo = "";
		}
		returnHashMap.put("RelativeAccNo", new DeductAccountInfo("RelativeAccNo",accountNo));
		return returnHashMap;
	}
	/**
	 * @Desc 初始化应收账户信息
	 */
	public static ReceivableAccount initReceivableAccount(String seriaNo,Connection conn) throws Exception{
		ReceivableAccount recAccount = new ReceivableAccount();
		recAccount.setSerialNo(seriaNo);
		recAccount.setObjectNo(seriaNo);
		recAccount.setObjectType("Account_Receivable");
		recAccount.setAttributes(ObjectTools.createDataPool(seriaNo, "Account_Receivable", "SerialNo", conn));
		HashMap<String, LedgerAccount> ledgerAccountHashMap = new HashMap<String, LedgerAccount>();
		ArrayList<String> al= ObjectTools.selectRelativeObjectNo(seriaNo,"ObjectNo","Account_Receivable","ObjectType","GeneralAccountNo","general_relative",conn);
		for(int i=0;i<al.size();i++) {
			LedgerAccount ledgerAccount = initLedgerAccount(al.get(i),conn);
			ledgerAccountHashMap.put(al.get(i), ledgerAccount);
		}
		recAccount.setLedgerAccountHashMap(ledgerAccountHashMap);
		recAccount.setDeductAccountInfoMap(setAccountInfoMap(recAccount));
		/**** Set LegalAccountList ****/
		ArrayList<LegalAccount> legalList = new ArrayList<LegalAccount>();
		// Each legalfare row tied to the receivable becomes a LegalAccount with its full row
		// loaded.
		ArrayList<String> objectSerialNoList = ObjectTools.selectRelativeObjectNo(seriaNo,"ObjectNo","Account_Receivable","ObjectType","SerialNo","legalfare",conn);
		for(int i=0;i<objectSerialNoList.size();i++){
			LegalAccount legalAccount = new LegalAccount();
			String sObjectNo = objectSerialNoList.get(i);
			legalAccount.setObjectNo(sObjectNo);
			legalAccount.setObjectType("legalfare");
			legalAccount.setAttributes(ObjectTools.createDataPool(sObjectNo, "legalfare", "SerialNo", conn));
			legalList.add(legalAccount);
		}
		recAccount.setLegalAccountList(legalList);
		return recAccount;
	}
	
	/**
	 * Reads the putout_account rows for this law case whose relativeserialno is legalFare. Only
	 * rows with both in and out flags equal to 1 set AccountOutNo and AccountInNo in the deduct
	 * map, and a later matching row overwrites an earlier one. The same object is returned.
	 */
	private static MasterAccount setSpanAccountNo(MasterAccount masterAccount,String obNo,Connection conn) throws SQLException {
		String maxUpLimit = "";
		//查询法务案件的转出、转入账户
		String sSql = " SELECT * FROM putout_account "+
					  "  where objectno = ?"+
					  " AND objecttype = 'Law_Case' and relativeserialno = 'legalFare'";

		String preBankCode  = "";
		String bankName     = "";
		String isLimitFlag  = "";
		String maxLimit     = "";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, obNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String OutAccountInFlag = DataConvert.toString(rs.getString("AccountInFlag"));
			String OutAccountOutFlag = DataConvert.toString(rs.getString("AccountOutFlag"));
			if (OutAccountInFlag.equals("1") && OutAccountOutFlag.equals("1") ){
				maxUpLimit = DataConvert.toString(rs.getString("AccountType"));            //账户类型
				String sAccountOutNo = DataConvert.toString(rs.getString("AccountOutNo"));
				String sAccountInNo = DataConvert.toString(rs.getString("AccountInNo"));

				HashMap<String, DeductAccountInfo> returnHashMap =masterAccount.getDeductAccountInfoMap();
				returnHashMap.put("AccountOutNo",new DeductAccountInfo("AccountOutNo",sAccountOutNo));
				returnHashMap.put("AccountInNo",new DeductAccountInfo("AccountInNo",sAccountInNo));
			}
		}
		rs.close();
		return masterAccount;
	}
	/**
	 * Posts the accounting entries queued under sSerialNo to the host over ESB and returns the
	 * host's response, or null when ENTRY_ARRAY_400 has no row for that serial number. Host
	 * results are recorded through a separate connection that commits on its own, so they persist
	 * even if the caller's transaction later rolls back.
	 */
	public CompositeData EntryImmediately(BizDocument bizDoc,String sSerialNo,Transaction sqlca) throws Exception{
		CompositeData response = null;
		String sOrgID="";
		String todayDate = StringFunction.replace(SystemConfig.getBusinessDate(sqlca.conn), "/", "");
		
		String billNo = bizDoc.getAttributeStringValue("BillNo");
		// OrgID is taken from the first ledger_detail row of the document's bill; queryString
		// gives null when there is none.
		sOrgID = DataConvert.toString(queryString(sqlca.conn, " SELECT OrgID FROM ledger_detail WHERE billno = ?", billNo));
		String sSql = " select * from ENTRY_ARRAY_400 where seq_no = ? ";
		PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sSerialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// A separate Transaction from StringTools.getSqlca carries the ESB call and the
			// Trans_Relative updates. It is disconnected on both the success path and the
			// exception path.
			Transaction sqlcaOcc = StringTools.getSqlca();
			ESBTransaction tractionRequest = null;
			try{
			Connection conn = sqlcaOcc.conn;
			tractionRequest = OCIConfig.getTransactionByCode("ASMAIN0200");
			tractionRequest.BIZ_SEQ_NO = BIZ_SEQ_NO;
			// Builds and sends request ASMAIN0200 for the queued entries; the four fields below
			// are read from the response.
			response = TransAccountEntryArray.TransAccountCompositeDataFCR(sqlcaOcc, tractionRequest, sSerialNo, "", sOrgID, "");
			String RET_STATUS = DataConvert.toString((String)ESBInstance.getValue(response, "RET_STATUS"));//返回标志
			String SERV_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(response, "SERV_SEQ_NO"));//交易流水号
			String RET_CODE    = DataConvert.toString((String)ESBInstance.getValue(response,"RET_CODE"));//响应码
			String CONSUMER_SEQ_NO = DataConvert.toString((String)ESBInstance.getValue(response,"CONSUMER_SEQ_NO"));//消息交换系统生成的流水号
				// On success with a host serial number, that number is stored as
				// Trans_Relative.RelativeSerialNo and committed on the separate connection.
				if("S".equals(RET_STATUS) && !"".equals(SERV_SEQ_NO)){
					String sSql1 = " update Trans_Relative set RelativeSerialNo = ? "+
								   " where SerialNo = ? ";
					PreparedStatement ps1 = conn.prepareStatement(sSql1);
					ps1.setString(1, SERV_SEQ_NO);
					ps1.setString(2, sSerialNo);
					ps1.execute();
					conn.commit();
				}
				// A return code containing 80078 triggers the same update, whatever the status.
				if(RET_CODE.contains("80078")){
					String sSql1 = " update Trans_Relative set RelativeSerialNo = ? "+
								   " where SerialNo = ? ";
					PreparedStatement ps1 = conn.prepareStatement(sSql1);
					ps1.setString(1, SERV_SEQ_NO);
					ps1.setString(2, sSerialNo);
					ps1.execute();
					conn.commit();
				}
				//响应码含‘330135’时，将交易重新发往主机
				if("F".equals(RET_STATUS) && RET_CODE!=null && RET_CODE.contains("330135")){
					String mainFlag = OrgInfoConfig.getMainFrameOrgId(sOrgID);
					String FcrUserId ="";
					FcrUserId = getBranUserID("UserID");
					FCRESBInstance FCRtractionRequest = new FCRESBInstance();
					CompositeData response1 = null;
					response1 = FCRtractionRequest.RushTransTask(CONSUMER_SEQ_NO,mainFlag,FcrUserId);//立即发送交易
					if (response1 == null){
						throw new Exception("主机交易通讯超时！");
					}else{
						if("F".equals(DataConvert.toString((String)ESBInstance.getValue(response1, "RET_STATUS")))){
							 TransAccountEntryArray.InsertTimeOutRecord(sqlca,CONSUMER_SEQ_NO,sSerialNo,sOrgID,"PAB");
						}
					}
				}
			
		}catch(Exception e){
			sqlcaOcc.disConnect();
			throw e;
		}
		sqlcaOcc.disConnect();
		// BIZ_SEQ_NO is cleared on both the field and the request, but only after a call that
		// raised no exception.
		this.BIZ_SEQ_NO="";
		tractionRequest.BIZ_SEQ_NO = this.BIZ_SEQ_NO;
	}
	rs.close();
	ps.close();		
	return response;	
	}
	/**
	 * Resolves an ID for one of four keys. BranchID_SDB and UserID_SDB fall back from OCIConfig to
	 * the ICS constants. BranchID and UserID try OCIConfig, then the environment property with the
	 * FCR name, then the FCR constants. At each step null and empty count as missing, and any
	 * other key returns an empty string.
	 */
	public static String getBranUserID(String sType){
		if("BranchID_SDB".equals(sType)){
			String sBranchID =  OCIConfig.getBranchID_SDB();
			if(sBranchID == null || "".equals(sBranchID)){
				sBranchID = ICSBRANCHID;
			}
			return sBranchID;
		}else if("UserID_SDB".equals(sType)){
			String sUserID =  OCIConfig.getUserID_SDB();
			if(sUserID == null || "".equals(sUserID)){
				sUserID = ICSUSERID;
			}
			return sUserID;
		}else if("BranchID".equals(sType)){
			String sBranchID = OCIConfig.getBranchID();
			if(sBranchID == null || "".equals(sBranchID)){
				sBranchID = DataConvert.toString(EnvTools.getProperty("FCRBRANCHID"));//FCR机构号
			}
			if(sBranchID == null || "".equals(sBranchID)){
				sBranchID  = FCRBRANCHID;
			}
			return sBranchID;
		}else if("UserID".equals(sType)){
			String sUserID = OCIConfig.getUserID();
			if(sUserID == null || "".equals(sUserID)){
				sUserID = DataConvert.toString(EnvTools.getProperty("FCRUSERID"));//FCR柜员
			}
			if(sUserID == null || "".equals(sUserID)){
				sUserID  = FCRUSERID;
			}
			return sUserID;
		}
		return "";
	}
}

/*
 * Builds and settles batch deductions of customer litigation fees, working in loan_bill,
 * loan_transaction, ledger_general, ledger_detail, business_change_log and as400_pams.
 * initSerialCount must run first, because it seeds the three counters that every later serial
 * number comes from. initData joins legalfare with positive as400_pams payments and queues one
 * pending 'BLB' bill and one 'BLT' transaction row for each match, and delLoanBill can clear a
 * date's pending bills beforehand. batchRepay then runs each pending bill through its transaction
 * script on one uncommitted connection. It writes change logs, general and detail ledger rows,
 * deletes the settled as400_pams row, nets two-way balances and marks the bill done, committing
 * once at the end or rolling back everything.
 */
package com.velvora.account.Deal;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.InitObject;
import com.velvora.account.util.NumberTools;
import com.velvora.app.account.exception.LoanException;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.BusinessObject;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.MasterAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LedgerDetail;
import com.velvora.app.account.jbo.transaction.LoanTransaction;
import com.velvora.app.account.trans.ITransactionScript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class BatchRepayLegalFare {
	
	/**
	 * Shared counter for both bill numbers ('BLB') and transaction serials ('BLT'), so the two
	 * sequences interleave: a bill taking 6 leaves 7 for its transaction.
	 */
	private int iSerialCount = 0;
	/**
	 * Last business_change_log serial used for the date; inertLog increments it once per log row.
	 */
	private int iMaxNo = 0;
	/**
	 * Last ledger_detail serial used for the date; DetailDeal increments it once per detail row
	 * written.
	 */
	private int iMaxLedgerNum=0;
	
	/**
	 * 批量处理计数器初始化, 利用当前时刻的数据生成流水号
	 * @param accDate
	 * @param conn
	 * @throws Exception
	 */
	public void initSerialCount(String accDate, Connection conn) throws Exception {
		//获取最大修改序列号
		iMaxNo = NumberTools.getMaxNo("BUSINESS_CHANGE_LOG", "SerialNo", accDate.replaceAll("/",""), 8,conn);
		// The date is passed with its slashes stripped, the same form inertLog and DetailDeal put
		// in front of the counters seeded here.
		iMaxLedgerNum = NumberTools.getMaxNo("Ledger_Detail","SerialNo", accDate.replaceAll("/",""),8,conn);

		//获取最大人工账单流水号
		PreparedStatement ppDeduct = conn.prepareStatement(
				" select nvl(max(BillNo),'') as SerialNo from loan_bill where accDate = ? ");
		// Bills are matched on the date as given, slashes included, because insertLoanbill stores
		// AccDate unchanged.
		ppDeduct.setString(1, accDate);
		ResultSet rsDeduct = ppDeduct.executeQuery();
		if (rsDeduct.next()) {
			// No bill yet for the date (null or empty max) restarts the shared counter at 0, so
			// the first number created is 00000001.
			if (rsDeduct.getString("SerialNo") == null||rsDeduct.getString("SerialNo").length()==0) {
				iSerialCount = 0;
			} else {
				// Takes the eight characters from index 11, which is where the zero-padded counter
				// sits after the three-letter prefix when the date part is eight characters long;
				// if it holds 00000041, the next createSerialNo yields count 42.
				iSerialCount = Integer.valueOf(rsDeduct.getString("SerialNo").substring(11,19));
			}	
		}
		rsDeduct.close();
		ppDeduct.close();		
	}
	
	public String createSerialNo(String occurDate) throws Exception {
		// Each call advances the shared counter, so bill and transaction serials never reuse a
		// count within one run.
		iSerialCount=iSerialCount+1;
		String accDate = DateTools.getStringDate(occurDate);
		// Pads to eight digits, the same width initSerialCount reads back when it restarts.
		String stringCount = NumberTools.lPad(iSerialCount, 8, '0');
		String serialNo = "BLB" + accDate + stringCount;
		return serialNo;
	}
	
	public String createLTSerialNo(String occurDate) throws Exception {
		// Shares iSerialCount with createSerialNo; only the 'BLT' prefix tells the two kinds of
		// number apart.
		iSerialCount=iSerialCount+1;
		String accDate = DateTools.getStringDate(occurDate);
		String stringCount = NumberTools.lPad(iSerialCount, 8, '0');
		String serialNo = "BLT" + accDate + stringCount;
		return serialNo;
	}
	
	/**
	 * 删除数据
	 * @param conn
	 * @param occurDate
	 * @throws SQLException
	 */
	public void delLoanBill(Connection conn,String occurDate)throws SQLException{
		//日期转数据库用日期
		occurDate = occurDate.replaceAll("/", "");
		//预编译---删除生成的账单方法
		PreparedStatement ppbill = conn.prepareStatement(
				" DELETE FROM loan_bill WHERE BillNo =? AND BillStatus='0'");
		//预编译---删除生成的交易方法
		PreparedStatement pptrans = conn.prepareStatement(
				" DELETE FROM loan_transaction WHERE loan_transaction.documentno = ? AND TransId=?");
		
		// Only pending bills (status '0') whose number starts with 'BLB' plus the date are
		// selected, so bills already settled by batchRepay (status '1') are kept.
		PreparedStatement ppd = conn.prepareStatement(
				" SELECT BillNo,TransID FROM loan_bill WHERE BillNo LIKE ? AND BillStatus='0'");
		// The LIKE pattern carries the date without slashes, matching how createSerialNo builds
		// bill numbers.
		ppd.setString(1, "BLB"+occurDate+"%");
		
		ResultSet rsdel = ppd.executeQuery();
		while(rsdel.next()){
			
			String billno = rsdel.getString("BillNo");
			// The TransID is paired with the bill number to delete the loan_transaction row that
			// initData stored with DocumentNo equal to the bill number.
			String transid = rsdel.getString("TransID");
			
			ppbill.setString(1,billno);
			ppbill.addBatch();
			
			pptrans.setString(1, billno);
			pptrans.setString(2, transid);
			pptrans.addBatch();	
		}
		
		// Bills are deleted only after the cursor has been read to the end; both deletes run as
		// batches in this order.
		ppbill.executeBatch();
		ppbill.close();
		
		pptrans.executeBatch();
		pptrans.close();
		
		ppd.close();
		rsdel.close();
		
	}
	
	/**
	 * 初始化，从legalfare与AS400_PAMS取数据，生成人工账单
	 * @param conn 数据库连接
	 * @param occurDate
	 * @throws Exception 
	 */
	public void initData(Connection conn,String occurDate) throws Exception{
		
		//预编译---生成loan_bill
				PreparedStatement ppb =conn.prepareStatement(
						" Insert into Loan_Bill("
						+ "ObjectType,"
						+ "ObjectNo,"
						+ "BillNo,"
						+ "BillStatus,"
						+ "TransId,"
						+ "PayBalance,"
						+ "ActBalance, "
						+ "PayDate,"
						+ "OperateUserID,"
						+ "OrgID,"
						+ "Currency,"
						+ "DeductAccNo,"
						+ "AccDate,"
						+ "BillType) "
						+ " values (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)");
				
				//预编译---生成loan_transaction
				PreparedStatement ppt = conn.prepareStatement(
					" Insert into LOAN_TRANSACTION("
						+ "SERIALNO,"
						+ "DOCUMENTNO,"
						+ "TRANSID,"
						+ "TRANSNAME,"
						+ "OCCURTIME," 
						+ "OCCURDATE,"
						+ "TYPE,"
						+ " ORGID," 
						+ "USERID," 
						+ "STRIKESERIALNO," 
						+ "STRIKETRANSID) " 
						+ "values (?,?,?,?,?, ?,?,?,?,?, ?)");
				
				//定义对象字段
				String objName="";
				// These working fields are overwritten on each result row, so nothing from one
				// bill carries over to the next.
				String objID="";
				String billNo="";
				String transID="";
				String transName="";
				String occurTime="";
				String operUserID="";
				String orgID="";
				String currency="";
				String deductAccNo="";
				String billType="";
				
				// Amounts are doubles and go to the database through setDouble without rounding.
				double payAmt=0;
				double actAmt=0;
				
				//查询待交易数据
				PreparedStatement ppPams = conn.prepareStatement(
						" SELECT lf.ObjectNo,"
						+ "lf.PayAmount,"
						+ "lf.ActualAmount,"
						+ "lf.InputDate,"
						+ "lf.OrgID,"
						+ "lf.Currency,"
						+ "lf.DeductAccNo,"
						+ "ap.ActualAmount as apActualMoney "
						+ "FROM legalfare lf,as400_pams ap "
						+ "WHERE lf.serialno = ap.putoutno "
						+ "AND ap.Actualamount >0");
				
				// Each legalfare row whose serialno matches an as400_pams putoutno with
				// ActualAmount above zero becomes one bill.
				ResultSet rsPams = ppPams.executeQuery();
			
				while(rsPams.next()){
					objName = "Account_Receivable";
					objID=rsPams.getString("ObjectNo");
					
					billNo=this.createSerialNo(occurDate);
					
					// Amount still owed is the fee minus what was already paid: PayAmount 1000 and
					// ActualAmount 300 give a PayBalance of 700, while the as400_pams payment goes
					// to ActBalance.
					payAmt = rsPams.getDouble("PayAmount")-rsPams.getDouble("ActualAmount");
					actAmt = rsPams.getDouble("apActualMoney");
					
					occurTime=rsPams.getString("InputDate");
					operUserID="Batch";
					orgID=rsPams.getString("OrgID");
					currency=rsPams.getString("Currency");
					deductAccNo=rsPams.getString("DeductAccNo");
					
					// AccDate is stored as occurDate with its slashes, while the bill number uses
					// the value produced by DateTools.getStringDate.
					this.insertLoanbill(ppb, objName, objID, billNo, payAmt, actAmt, occurTime, operUserID, orgID, currency, deductAccNo, occurDate);
					
					transName = "批扣客户诉讼费";
					// insertLoanTransAction writes 'AR1035' itself, so this value is not passed
					// on.
					transID="AR1035";
					
					// Taken after the bill number, so for one row the transaction count is the
					// bill count plus one.
					String ltSerialNo = createLTSerialNo(occurDate);
					
					// DocumentNo is the bill number, which is the link batchRepay uses to find
					// this row and delLoanBill uses to delete it.
					this.insertLoanTransAction(ppt, ltSerialNo, billNo, transName, occurDate, orgID, operUserID);
				}
				
				// Rows are only queued in the loop; both inserts reach the database here, after
				// every source row has been read.
				ppt.executeBatch();
				ppt.close();
				
				ppb.executeBatch();
				ppb.close();
				
				ppPams.close();
				rsPams.close();
			
		
	}
	
	
	
	/**
	 * 插入到loanTransaction
	 * @param pp 预编译句柄
	 * @param serialno 
	 * @param billNo
	 * @param transName
	 * @param occurDate
	 * @param orgID
	 * @param operUserID
	 * @throws SQLException
	 */
	public void insertLoanTransAction(PreparedStatement pp,String serialno,String billNo,String transName,String occurDate,
			String orgID,String operUserID) throws SQLException{
		
		// Only queues the row; the caller runs the batch.
		pp.setString(1, serialno);
		pp.setString(2, billNo);
		pp.setString(3, "AR1035");
		pp.setString(4, transName);
		// The time is the current clock time at the moment of queueing, not the fee's InputDate.
		pp.setString(5, DateTools.getDateTime(new java.util.Date(), "HH:mm:ss"));
		pp.setString(6, occurDate);
		// Type '1' is written with empty strike fields.
		pp.setString(7, "1");
		pp.setString(8, orgID);
		pp.setString(9, operUserID);
		pp.setString(10, "");
		pp.setString(11, "");
		pp.addBatch();
		
	}
	
	/**
	 * 插入到loanbill
	 * @param pp 预编译句柄
	 * @param objName 对象类型
	 * @param objID 对象编号
	 * @param billNo 账单号
	 * @param payAmt 交易￥
	 * @param actAmt 实际交易￥
	 * @param occurTime 交易时间
	 * @param operUserID 操作员ID
	 * @param orgID 所属机构
	 * @param currency 币种
	 * @param deductAccNo 扣款账号
	 * @param accDate 交易日期
	 * @throws SQLException
	 */
	public void insertLoanbill(PreparedStatement pp,String objName,String objID,String billNo,
			double payAmt,double actAmt,String occurTime,String operUserID,String orgID,
			String currency,String deductAccNo,String accDate) throws SQLException{
		
		// Only queues the row; initData executes the batch after its loop.
		pp.setString(1, objName);//对象类型
		pp.setString(2, objID);//对象编号
		pp.setString(3, billNo);//账单号
		// Status '0' is the value batchRepay and delLoanBill select on; updateLoanBill later moves
		// it to '1'.
		pp.setString(4, "0");//账单状态0：待处理
		pp.setString(5, "AR1035");//交易类型
		pp.setDouble(6, payAmt);//交易￥
		pp.setDouble(7, actAmt);//实际交易￥
		pp.setString(8, occurTime);//交易时间
		pp.setString(9, operUserID);//操作员ID
		pp.setString(10, orgID);//所属机构
		pp.setString(11, currency);//币种
		pp.setString(12, deductAccNo);//扣款账号
		pp.setString(13, accDate);//账务日期
		pp.setString(14, "22");//账单分类
		
		pp.addBatch();
		
	}
	
	/**
	 * Runs every pending AR1035 bill of the date in one database transaction: nothing is committed
	 * until all bills succeed.
	 */
	public void batchRepay(Connection conn,String occurDate) throws Exception{
		try {
	
		// Auto-commit is switched off so the direct updates made in inertLog and updateGener roll
		// back together with the batched statements.
		conn.setAutoCommit(false);		
		
	
        //预编译---详细明细
        PreparedStatement ppDetail = conn.prepareStatement(
        		" Insert Into Ledger_Detail("
				+ "SerialNo,"
				+ "PutOutNo,"
				+ "BillNo,"
				+ "TransID,"
				+ "SortID,"
				+ "OccurTime, "
				+ "OccurDate,"
				+ "Currency,"
				+ "SubjectNo,"
				+ "CreditAmt,"
				+ "DebitAmt,"
				+ "HandStatus,"
				+ "OrgID) "
			 	+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )"
        );
		//预编译---新增总账
		PreparedStatement ppLedgerGen = conn.prepareStatement(
		" Insert Into Ledger_General("
				+ "PutOutNo,"
				+ "AccountNo,"
				+ "SubjectNo,"
				+ "Currency,"
				+ "CreditBalance,"
				+ "DebitBalance,"
				+ "OrgID,"
				+ "SerialNo,"
				+ "Direction) "
			 	+ " VALUES(?,?,?,?,?,?,?,?,?)");
		
		//预编译---删除缴费表
		PreparedStatement ppDelAS400 = conn.prepareStatement(
		"DELETE FROM as400_pams WHERE putoutno = ?");
		
		//预编译---新增交易总账关系
		PreparedStatement ppGenrel = conn.prepareStatement(
		" INSERT INTO general_relative(OBJECTTYPE,OBJECTNO,GENERALACCOUNTNO) VALUES(?,?,?)");
		
		//预编译---更新总账余额
		PreparedStatement ppUpdateGen = conn.prepareStatement(
		"UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo=?");
		
		//预编译---更新BusinessChangeLog
		PreparedStatement ppLog = conn.prepareStatement(
		"  INSERT INTO BUSINESS_CHANGE_LOG(SERIALNO,OBJECTTYPE,OBJECTNO,CHANGEDATE,STATUS,TRANSID,COLNAME,OLDVALUE,NEWVALUE,RELATIVESERIALNO)" +
		" VALUES(?,?,?,?,?,?,?,?,?,?)");
		
		//预编译---取交易数据
		PreparedStatement ppt = conn.prepareStatement(" SELECT * FROM loan_transaction WHERE documentno = ?");
		
		//预编译---取导入的账单信息
		PreparedStatement pp = conn.prepareStatement(" SELECT * FROM loan_bill WHERE transid = 'AR1035' AND billstatus = '0' " +
				" AND BillNo LIKE ?");
		// Selects the 'BLB' bills created for this date, using the date without slashes as in
		// createSerialNo.
		pp.setString(1, "BLB"+occurDate.replaceAll("/", "")+"%");
		
		String transID="";
		ResultSet rst=null;
		ResultSet rs = pp.executeQuery();
		
		//批量交易
		while(rs.next()){

			BizDocument loanBill = null;			
			// Reset for each bill, so a bill without a transaction row cannot reuse the previous
			// bill's ID.
			transID = "";
			
			ppt.setString(1, rs.getString("BillNo"));
			rst = ppt.executeQuery();
			
			// Only the first loan_transaction row stored for the bill number is used.
			if (rst.next()) {
				loanBill = InitObject.initBizDocument(rst.getString("DOCUMENTNO"),conn);
				transID = rst.getString("TRANSID");
			}
			rst.close();
			
			// A bill with no usable transaction row stops the whole run, and the catch below rolls
			// back bills already processed.
			if (loanBill == null || transID == null || transID.length() == 0) {
				throw new Exception("单据信息不全");
			}
			
			// The script is chosen from the transaction; check must pass before run, and the
			// change logs, ledger accounts and entries read below are those held after run.
			LoanTransaction transaction = LoanTransaction.createLoanTransaction(transID, loanBill);
			ITransactionScript transScript = transaction.getScriptClass();
			
			transScript.check(transaction);
			transScript.run(transaction);
			transScript.saveLoanTransaction(transaction);
			
			//记录BusinessChangeLog
			ArrayList<BusinessChangeLog> iaLc = transaction.getChangeLogList();
			// Change logs are written first; inertLog also applies each logged value straight to
			// its business table.
			this.inertLog(iaLc, ppLog, occurDate, transaction,conn);
			
			//更新总账，生成总账明细
			this.LedgerDeal(transaction, ppLedgerGen, ppGenrel, ppUpdateGen,conn);
			
			//生成分户账明细
			this.DetailDeal(transaction, ppDetail,occurDate);
			
			//缴费删除
			this.DelAS400(ppDelAS400, transaction);
			
			//提交批处理
			ppLog.executeBatch();
			ppDelAS400.executeBatch();
			
			ppLedgerGen.executeBatch();
			ppGenrel.executeBatch();
			ppUpdateGen.executeBatch();
			
			ppDetail.executeBatch();
			
			// Runs after the batches because its netting statements act on the stored
			// ledger_general rows and then mark the bill as settled.
			this.updateGener(transaction, conn);
			
			
			
			
		}
		
		
		pp.close();
		rs.close();
		
		ppDetail.close();
		ppUpdateGen.close();
		ppGenrel.close();
		ppDelAS400.close();
		ppLedgerGen.close();
		ppLog.close();
		ppt.close();
		
		
		// The single commit covers every bill processed in the loop.
		conn.commit();
				
	} catch (Exception e) {
		// Any failure, including one from a later bill, discards all the work and rethrows a
		// generic exception; the original is only printed.
		conn.rollback();
		e.printStackTrace();
		throw new Exception("交易出错");
	}
		
	}
	
	/**
	 * 对余额方向为双向的总账记录轧差更新余额
	 * @param ltr
	 * @param conn
	 * @throws Exception
	 */
	private void updateGener(LoanTransaction ltr,Connection conn) throws Exception{
		
		//获取分户对象的键值对
		MasterAccount mAccount = (MasterAccount)ltr.getBizDocument().getRelativeBusinessObject();
		// Same ledger account map that LedgerDeal used for this transaction.
		HashMap LedgerAccountMap= mAccount.getLedgerAccountHashMap();
		
		String updateCreditSql="UPDATE ledger_general " +
				"SET CreditBalance=CreditBalance-DebitBalance," +
				"DebitBalance=0 " +
				"WHERE SerialNo=?  And CreditBalance-DebitBalance>=0";
		// The two conditions split on the sign of Credit minus Debit, so each row matches exactly
		// one statement: Credit 500 and Debit 200 become 300 and 0, while Credit 100 and Debit 400
		// become 0 and 300.
		String updateDebitSql="UPDATE ledger_general " +
		"SET CreditBalance=0," +
		"DebitBalance=DebitBalance-CreditBalance " +
		"WHERE SerialNo=? And CreditBalance-DebitBalance<0";
			
		//预编译
		PreparedStatement ppc = conn.prepareStatement(updateCreditSql);
		// After ppc has run, a row it changed has a non-negative difference, so ppd cannot undo
		// it.
		PreparedStatement ppd = conn.prepareStatement(updateDebitSql);
		
		
		//获取分户账信息
		for(Iterator it=LedgerAccountMap.keySet().iterator();it.hasNext();){
			
			String s = (String) it.next();
			LedgerAccount la =(LedgerAccount) LedgerAccountMap.get(s);
			
			// Only accounts whose balance direction is 'B' (two-way) are netted; the others keep
			// separate credit and debit balances.
			if(la.getAttributeStringValue("Direction").equals("B")){
				
				String serialNo = la.getAttributeStringValue("SerialNo");
				
				ppc.setString(1, serialNo);
				ppd.setString(1, serialNo);
				
				ppc.execute();
				ppd.execute();
				
			}
			
		}
		
		ppc.close();
		ppd.close();
		
		//更新账单状态为1，并赋上交易流水号
		this.updateLoanBill(ltr, conn);
	
	}
	

	
	/**
	 * 删除缴费表
	 * @param pp
	 * @param ltr
	 * @throws Exception
	 */
	private void DelAS400(PreparedStatement pp,LoanTransaction ltr) throws Exception{
		
		// The business object behind the transaction's document must be a ReceivableAccount, or a
		// LoanException stops the bill.
		BusinessObject boLegal = ltr.getBizDocument().getRelativeBusinessObject();
		String serialNo="";
		
		if (!ReceivableAccount.class.isInstance(boLegal)) {
			throw new LoanException("账户对象类型不正确！");
		} else {

			ArrayList<LegalAccount> iLa = ((ReceivableAccount) boLegal).getLegalAccountList();
			
			for(int i = 0 ; i<iLa.size(); i++){
				
				LegalAccount legalTemp = iLa.get(i);
				
				// The first legal account whose RETURNSOURCE is '2' decides which as400_pams row
				// is deleted; later matches are ignored.
				if(legalTemp.getAttributeStringValue("RETURNSOURCE").equalsIgnoreCase("2")){
					serialNo = legalTemp.getAttributeStringValue("SERIALNO");
					break;
				}
			}
			
		}
		
		if(serialNo.equals("")||serialNo.length()==0){
			// No matching legal account means the payment row cannot be found, so the bill fails
			// and batchRepay rolls back.
			throw new Exception("没有取到费用流水号");
		}
		
		pp.setString(1,serialNo);
		// Only queued; batchRepay runs this batch before the ledger batches.
		pp.addBatch();
	
	}
	
	/**
	 * 每次交易，生成分户账明细(Ledger_Detail)
	 * @param ltr
	 * @param pp
	 * @param occurDate
	 * @throws Exception
	 */
	public void DetailDeal(LoanTransaction ltr,PreparedStatement pp,String occurDate) throws Exception{
		
		// Entry list produced by the transaction script's run step.
		ArrayList<LedgerDetail> ild= ltr.getEntryList();
		for(int i = 0 ; i < ild.size(); i++){
			
			LedgerDetail led = ild.get(i);
			
			// Only entries of trans type '1' become ledger_detail rows.
			if(led.getTransType().equals("1")){
				
				iMaxLedgerNum++;
				// The serial is the date without slashes followed by the eight-digit counter: with
				// iMaxLedgerNum at 41 the row gets count 00000042.
				pp.setString(1, occurDate.replaceAll("/", "")+NumberTools.lPad(iMaxLedgerNum, 8, '0'));//流水号
				pp.setString(2, led.getAccountNo());
				pp.setString(3, led.getBillNo());
				pp.setString(4, led.getTrransID());
				pp.setString(5, led.getSortID());
				pp.setString(6, DateTools.getDateTime(new java.util.Date(), "HH:mm:ss"));
				// OccurDate keeps its slashes, unlike the serial built from it.
				pp.setString(7, occurDate);
				pp.setString(8, led.getCurrency());
				pp.setString(9, led.getSubjectNo());
				pp.setDouble(10, led.getCreditAmt());
				pp.setDouble(11, led.getDebitAmt());
				pp.setString(12, "1");
				pp.setString(13, led.getOrgID());
				
				pp.addBatch();
				
			}
		}
	
	}
	
	/**
	 * 每次在总账表中新增记录，新增交易总账对应关系，或更新总账余额
	 * @param ltr
	 * @param ppLedgerGen
	 * @param ppGenrel
	 * @param ppUpdateGen
	 * @param conn
	 * @throws Exception 
	 */
	public void LedgerDeal(LoanTransaction ltr,PreparedStatement ppLedgerGen,PreparedStatement ppGenrel
			,PreparedStatement ppUpdateGen,Connection conn) throws Exception{
		
		// The map is keyed by string; each value is a LedgerAccount carrying an alter flag that
		// decides insert, update or skip.
		HashMap LedgerAccountMap= ((MasterAccount)ltr.getBizDocument().getRelativeBusinessObject()).getLedgerAccountHashMap();
		//获取分户账信息
		for(Iterator it=LedgerAccountMap.keySet().iterator();it.hasNext();){
			String s = (String) it.next();
			
			LedgerAccount la =(LedgerAccount) LedgerAccountMap.get(s);
			String flag = la.getAlterFlag();
			
			if(flag==null&&flag.length()==0){
				throw new Exception("分户账标志未定义");
			}else if(flag.equals("0")){//没有任何变化的数据跳过
				continue;
			}else if(flag.equals("1")){//新增的数据
				
				// A new ledger_general row takes the document's OBJECTNO as PutOutNo and its
				// balances straight from the account.
				ppLedgerGen.setString(1,ltr.getBizDocument().getAttributeStringValue("OBJECTNO"));//贷款ID
				ppLedgerGen.setString(2, la.getAttributeStringValue("AccountNo"));
				ppLedgerGen.setString(3, la.getAttributeStringValue("SubjectNo"));
				ppLedgerGen.setString(4, la.getAttributeStringValue("CURRENCY"));
				ppLedgerGen.setDouble(5, la.getCreditBalance());
				ppLedgerGen.setDouble(6, la.getDebitBalance());
				ppLedgerGen.setString(7, la.getAttributeStringValue("OrgID"));
				ppLedgerGen.setString(8, la.getAttributeStringValue("SerialNo"));
				ppLedgerGen.setString(9, la.getAttributeStringValue("Direction"));
				
				ppLedgerGen.addBatch();
				
				// Each new general account is also linked to its owner object in general_relative,
				// through the same SerialNo.
				ppGenrel.setString(1, la.getObjectType());
				ppGenrel.setString(2, la.getObjectNo());
				ppGenrel.setString(3, la.getAttributeStringValue("SerialNo"));
				
				ppGenrel.addBatch();
				
			}if(flag.equals("2")){//余额变化的数据
				
				// For a changed account the credit and debit balances are added to the stored
				// values by the UPDATE statement, not written over them.
				ppUpdateGen.setDouble(1, la.getCreditBalance());
				ppUpdateGen.setDouble(2, la.getDebitBalance());
				ppUpdateGen.setString(3, la.getAttributeStringValue("SerialNo"));
				
				ppUpdateGen.addBatch();
			}
			
		}
	
	}
	
	/**
	 * 在BusinessChangeLog表中新增记录，并更新对应的业务表字段
	 * @param iaLog
	 * @param pp
	 * @param accDate
	 * @param transaction
	 * @param conn
	 * @throws Exception 
	 */
	public void inertLog(ArrayList<BusinessChangeLog> iaLog,PreparedStatement pp,String accDate,LoanTransaction transaction,Connection conn) throws Exception{
		
		// Slashes are removed once, and the result is used both as the log serial prefix and as
		// CHANGEDATE.
		accDate=accDate.replaceAll("/", "");
		BusinessChangeLog iobjLog = null;
	
		for(int i = 0 ; i<iaLog.size();i++){
			
			 // Every log entry takes the next change-log serial, even though the entries are
			 // written as one batch.
			 iMaxNo++;
			 
			 iobjLog = iaLog.get(i);
			 
			 //字段名
			 String colName = iobjLog.getAttributeStringValue("COLNAME");
			 //老数据
			 String oldVl = iobjLog.getAttributeStringValue("OLDVALUE");
			 //新数据
			 String newVl = iobjLog.getAttributeStringValue("NEWVALUE");
			 //表名
			 String objectType = iobjLog.getAttributeStringValue("OBJECTTYPE");
			 //对象编号
			 String objectNo = iobjLog.getAttributeStringValue("OBJECTNO");
			 //相关流水号
			 String RelativeSerialNo = iobjLog.getAttributeStringValue("RELATIVESERIALNO");
			 //状态
			 String status = iobjLog.getAttributeStringValue("STATUS");
			 
			 // The table, column and key come from the log entry itself; the new value is written
			 // to the row whose SerialNo equals OBJECTNO.
			 String sql = "Update "+objectType+" Set "+colName+"=? where SerialNo = ?";
			 PreparedStatement ppUpdate = conn.prepareStatement(sql);
			 ppUpdate.setString(1, newVl);
			 ppUpdate.setString(2, objectNo);
			 
			 // This update runs at once on the shared connection, while the log row below is only
			 // queued until batchRepay executes the batch.
			 ppUpdate.execute();
			 ppUpdate.close();
			 
			 // Serial is the date without slashes plus the eight-digit counter; status '2' is
			 // stored on every log row.
			 pp.setString(1, accDate+NumberTools.lPad(iMaxNo, 8, '0'));//流水号
			 pp.setString(2, objectType);
			 pp.setString(3, objectNo);
			 pp.setString(4, accDate);
			 pp.setString(5, "2");//变更记录状态
			 pp.setString(6, transaction.getTransID());
			 pp.setString(7, colName);
			 pp.setString(8, oldVl);
			 pp.setString(9, newVl);
			 pp.setString(10, RelativeSerialNo);
			
			 pp.addBatch();
			
		}
	

	}

	/**
	 * Records the transaction serial on the bill and sets BillStatus to '1', so later batchRepay
	 * and delLoanBill calls for the same date no longer select it.
	 */
	private void updateLoanBill(LoanTransaction ltr,Connection dbConn) throws Exception{
		
		String strSql = " UPDATE Loan_Bill SET TransSerialNo=?,BillStatus='1' WHERE BillNo = ?" ;
		
		// Serial read from the transaction after saveLoanTransaction, paired with the BillNo of
		// the document it ran on.
		String transSerialNo = ltr.getAttributeStringValue("TransSerialNo");
		String billNo = ltr.getBizDocument().getAttributeStringValue("BillNo");
		
		PreparedStatement lps = null;
		try {
			lps = dbConn.prepareStatement(strSql);
			lps.setString(1, transSerialNo);
			lps.setString(2, billNo);
			
			lps.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			// The SQL error is printed and replaced by a generic exception, which batchRepay turns
			// into a full rollback.
			throw new Exception("更新Loan_Bill出错");
		}finally{
			if(lps!=null){
				// The statement is closed whether the update succeeded or failed.
				lps.close();
			}
		}
		
	}

}

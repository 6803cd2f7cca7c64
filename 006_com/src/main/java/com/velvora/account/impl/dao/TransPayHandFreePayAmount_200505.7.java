package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Batch repayment and settlement processing for loans whose Transmodle is '3' or '4'.
 * SetInputPara, register and LedgerDeal come from TransProvider.
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl{

	/**
	 * Builds one bill of type "11" per matching loanback_status row, posts its ledger entries and
	 * queues the back bill, status and balance writes. Every 500 rows are committed as they go, so
	 * an exception rolls back only the rows since the last commit and then rethrows.
	 */
	public void BatchPayAccSZ(String TransNo, String TransModle, HashMap<String, String> HParaMap, String BatchRemark, Connection conn) throws Exception {
		String Sterm=DataConvert.toString(HParaMap.get("Sterm"));
		String AccDate=DataConvert.toString(HParaMap.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(HParaMap.get("TranSchannel"));
		String tmpDate = DateTools.getStringDate(AccDate);
		// The counter is incremented before each use. If getMaxNo yields 41, the first BillNo ends
		// in "00000042".
		int SerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", tmpDate, 8, conn);
		String BankCodeNo = "", BusinessType = "";
		int num = 0;

		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();

		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Prepared once and reused for every row; only the PutOutNo parameter changes.
		PreparedStatement stm_LoanBalance=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		String otherSql  = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement stm = conn.prepareStatement(otherSql);
		stm.setString(1, Sterm);
		stm.setString(2, TransModle);
		ResultSet rs = stm.executeQuery();
		try {
			while (rs.next()) {
				String PutOutNo = rs.getString("PutOutNo");	
				stm_LoanBalance.setString(1, PutOutNo);
					
				ResultSet rs_LoanBalance = stm_LoanBalance.executeQuery();
				
				// When no Loan_Balance row matches, exeLoanBalance is not reset and still holds
				// the previous loan's values.
				if (rs_LoanBalance.next()) {
					exeLoanBalance.SetLoanBalance(rs_LoanBalance);
				}
				rs_LoanBalance.close();
				SerialNo++;
					
				// BillNo is the date prefix plus an 8-digit zero-padded counter. SerialNo_bill
				// adds TransNo in front of it.
				String BillNo=tmpDate+NumberTools.lPad(SerialNo, 8,'0');
				String SerialNo_bill=TransNo+BillNo;
				
				
				
				//构建批扣还款所需的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "11");//返款
				HPutPara = SetInputPara(HPutPara, "AccDate", AccDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");
				HPutPara = SetInputPara(HPutPara, "PutOutNo", PutOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", rs.getInt("STerm"));
				HPutPara = SetInputPara(HPutPara, "AheadNum", rs.getInt("AheadNum"));//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", rs.getString("PayDate"));//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				HPutPara = SetInputPara(HPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				
				HPutPara = SetInputPara(HPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				HPutPara = SetInputPara(HPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				HPutPara = SetInputPara(HPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				HPutPara = SetInputPara(HPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayDate", rs.getString("dcPayDate"));
				HPutPara = SetInputPara(HPutPara, "dcStatus", rs.getString("dcStatus"));
				HPutPara = SetInputPara(HPutPara, "TranSchannel", TranSchannel);

				// CalcBackBill fills exeBackBill from HPutPara. It must run before LedgerDeal,
				// which is handed the same BackBill object.
				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				//计算批扣还款相关费用及分录相关金额
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
					
				//实施分录
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				// These calls only queue statements; nothing reaches the database until
				// executeBatch.
				exeLoanBackStatus.UpdateSql();
				exeLoanBalance.UpdateLoanBalance();
				
				num++;
				// All five batches are flushed together before the commit, so bills, statuses,
				// balances and ledger rows land in the same transaction.
				if(num>=500){
					num=0;
					exeBackBill.executeBatch();
					exeLoanBackStatus.executeBatch();
					exeLoanBalance.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
				}
				
			}
			
			// Flushes the rows left after the last full chunk of 500. With no rows at all this
			// still runs empty batches and commits.
			exeBackBill.executeBatch();
			exeLoanBackStatus.executeBatch();
			exeLoanBalance.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm_LoanBalance.close();
			stm.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	
	/**
	 * Same loop as BatchPayAccSZ, with these differences: the bill type is "04", the ledger
	 * general is opened with OpenUpdateLedgerGeneral, and PayCorpInte is passed. Per row only the
	 * back bill insert is queued.
	 */
	public void IRRBatchPayAccSZ(String TransNo, String TransModle, HashMap<String, String> HParaMap, String BatchRemark, Connection conn) throws Exception {
		String Sterm=DataConvert.toString(HParaMap.get("Sterm"));
		String AccDate=DataConvert.toString(HParaMap.get("ACCDATE"));
		String TranSchannel=DataConvert.toString(HParaMap.get("TranSchannel"));
		String tmpDate = DateTools.getStringDate(AccDate);
		int SerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", tmpDate, 8, conn);
		String BankCodeNo = "", BusinessType = "";
		int num = 0;

		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();

		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpdateLedgerGeneral(conn);
		PreparedStatement stm_LoanBalance=conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");

		String otherSql  = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement stm = conn.prepareStatement(otherSql);
		stm.setString(1, Sterm);
		stm.setString(2, TransModle);
		ResultSet rs = stm.executeQuery();
		try {
			while (rs.next()) {
				String PutOutNo = rs.getString("PutOutNo");	
				stm_LoanBalance.setString(1, PutOutNo);
					
				ResultSet rs_LoanBalance = stm_LoanBalance.executeQuery();
				
				if (rs_LoanBalance.next()) {
					exeLoanBalance.SetLoanBalance(rs_LoanBalance);
				}
				rs_LoanBalance.close();
				SerialNo++;
					
				String BillNo=tmpDate+NumberTools.lPad(SerialNo, 8,'0');
				String SerialNo_bill=TransNo+BillNo;
				
				
				//构建批扣还款所需的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "04");//还款
				HPutPara = SetInputPara(HPutPara, "AccDate", AccDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");
				HPutPara = SetInputPara(HPutPara, "PutOutNo", PutOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", rs.getInt("STerm"));
				HPutPara = SetInputPara(HPutPara, "AheadNum", rs.getInt("AheadNum"));//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", rs.getString("PayDate"));//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				HPutPara = SetInputPara(HPutPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
				
				HPutPara = SetInputPara(HPutPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
				HPutPara = SetInputPara(HPutPara, "dcPayInte", rs.getDouble("dcPayInte"));
				HPutPara = SetInputPara(HPutPara, "dcActualInte", rs.getDouble("dcActualInte"));
				HPutPara = SetInputPara(HPutPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
				HPutPara = SetInputPara(HPutPara, "dcPayDate", rs.getString("dcPayDate"));
				HPutPara = SetInputPara(HPutPara, "dcStatus", rs.getString("dcStatus"));
				HPutPara = SetInputPara(HPutPara, "TranSchannel", TranSchannel);
				
				// PayCorpInte is scheduled principal plus scheduled interest, for example 1000.00
				// + 35.50 = 1035.50. It is set before CalcBackBill reads the map.
				HPutPara = SetInputPara(HPutPara, "PayCorpInte", rs.getDouble("dcPayCorp") + rs.getDouble("dcPayInte"));

				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				//计算批扣还款相关费用及分录相关金额
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
					
				//实施分录
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				
				num++;
				if(num>=500){
					num=0;
					exeBackBill.executeBatch();
					exeLoanBackStatus.executeBatch();
					exeLoanBalance.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
				}
				
			}
			
			exeBackBill.executeBatch();
			exeLoanBackStatus.executeBatch();
			exeLoanBalance.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm_LoanBalance.close();
			stm.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}

	/**
	 * 结平账息处理.
	 * 
	 * @param TransNo
	 *            交易编号
	 * @param AccDate
	 *            会计日期
	 * @param conn
	 *            数据库链接
	 * @throws Exception
	 */
	public void BatchPayAvgLF(String TransNo, String AccDate, Connection conn)
			throws Exception {

		String putOutNo = null;
		String bankCodeNo = null;
		String businessType = null;
		String orgID = null;
		int sTerm = 0;
		int aheadNum = 0;
		double cashFlow = 0;
		double feeDeferredValue = 0.0d;	//出账的利差
		double feeInte = 0.0d;
		double conFee = 0.0d;
		double payInte = 0.0d;
		double payOverdueCorp = 0.0d;
		
		// DoClearDate keeps the caller's date for the "AccDate" parameter, while AccDate is
		// reformatted by getStringDate for use in BillNo. PayDate is the day after the clearing
		// date and selects the instalments to settle.
		String DoClearDate = AccDate;
		AccDate = DateTools.getStringDate(DoClearDate);
		String PayDate = DateTools.getRelativeDate(DoClearDate, "D", 1);
		String MaxPayDate = "";
		String MinPayDate = "";
		String TempPayDate = "";

		int num=0;
		int Count=0;
		int FreePayAmoutBillNo = 0;
		double TempCashFlow = 0.0d;
		double TempFeeDeferredValue = 0.0d;
		double TempFeeInte = 0.0d;
		double TempConFee = 0.0d;
		
		LedgerDetail exeLedgerDetail = new LedgerDetail();
		LedgerGeneral exeLedgerGeneral = new LedgerGeneral();
		BackBill exeBackBill = new BackBill();
		LoanBackStatus exeLoanBackStatus = new LoanBackStatus();
		LoanBalance exeLoanBalance = new LoanBalance();
		
		exeBackBill.OpenInsertBackBill(conn);
		exeLoanBackStatus.OpenUpdateSql(conn);
		exeLoanBalance.OpenUpdateLoanBalance(conn);
		exeLedgerDetail.OpenInsertLedgerDetail(conn);
		//全局科目期初余额表调值
		exeLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// Finds the earliest instalment of one loan that is not paid off and is due on or before
		// PayDate.
		String sql_type = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+PayDate+"' ";
		// Picks instalments due on PayDate that are not fully paid and have no type "02" bill with
		// billstatus '1' for the same loan and term. A rerun therefore skips the rows already
		// settled.
		String sql = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' " +
					" AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1'" +
					" and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
		PreparedStatement stm = conn.prepareStatement(sql);
		stm.setString(1, PayDate);
		ResultSet rs = stm.executeQuery();
		
		GetLedgerDetailList doLedgerDetailList = new GetLedgerDetailList();//用于取不计息天数
		int notCalInte=0;//不计算利息天数
		try {
			while (rs.next()) {
				Count++;
				MinPayDate = "";
				//查询出每笔借据的还款状态到期日，最小的那条拿去。
				PreparedStatement stm_Type = conn.prepareStatement(sql_type);
				stm_Type.setString(1, rs.getString("putoutno"));
				ResultSet rs_Type = stm_Type.executeQuery();
				if (rs_Type.next()) {
					MinPayDate = DataConvert.toString(rs_Type.getString("PayDate"));
				}
				rs_Type.close();
				stm_Type.close();
				
				if(MinPayDate=="") {MinPayDate = PayDate;}
				
				//判断结平处理日期与最小到期日的间隔天数
				int days = DateTools.getDays(MinPayDate, PayDate);
				
				//根据借据号给余额表对象赋值
				exeLoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
				
				// These fields come from the joined row, while the map below reads most loan
				// attributes from exeLoanBalance.
				putOutNo = rs.getString("putoutno");
				bankCodeNo = rs.getString("bankcodeno");
				businessType = rs.getString("businesstype");
				orgID = rs.getString("orgid");
				sTerm = rs.getInt("sterm");
				aheadNum = rs.getInt("aheadnum");
				cashFlow = rs.getDouble("cashflow");
				feeDeferredValue = rs.getDouble("feedeferredvalue");
				feeInte = rs.getDouble("feeinte");
				conFee = rs.getDouble("confee");
				payInte = rs.getDouble("payinte");
				payOverdueCorp = rs.getDouble("payoverduecorp");
				//构建平账相关科目的参数
				HashMap<String, AttributeField> HPutPara = new HashMap<String, AttributeField>();
				HPutPara = SetInputPara(HPutPara, "LoanTerm", exeLoanBalance.getLoanTerm());
				HPutPara = SetInputPara(HPutPara, "BusinessType", exeLoanBalance.getBusinessType());
				HPutPara = SetInputPara(HPutPara, "OrgID", exeLoanBalance.getOrgID());			
				HPutPara = SetInputPara(HPutPara, "GracePeriod", exeLoanBalance.getGracePeriod());
				HPutPara = SetInputPara(HPutPara, "TransNo", TransNo);//交易编号
				HPutPara = SetInputPara(HPutPara, "BillType", "02");//还款
				HPutPara = SetInputPara(HPutPara, "AccDate", DoClearDate);//会计日期
				HPutPara = SetInputPara(HPutPara, "DeductType", "B");

				HPutPara = SetInputPara(HPutPara, "PutOutNo", putOutNo);
				HPutPara = SetInputPara(HPutPara, "STerm", sTerm);
				HPutPara = SetInputPara(HPutPara, "AheadNum", aheadNum);//提前还款次数
				HPutPara = SetInputPara(HPutPara, "PayDate", PayDate);//还款日期
				HPutPara = SetInputPara(HPutPara, "Currency", exeLoanBalance.getCurrency());
				HPutPara = SetInputPara(HPutPara, "BankCodeNo", exeLoanBalance.getBankCodeNo());
				HPutPara = SetInputPara(HPutPara, "CustomerType", exeLoanBalance.getCustomerType());
				HPutPara = SetInputPara(HPutPara, "SendDate", StringFunction.getTodayNow());//批次发送日期
				
				// Amounts are rounded to 2 places before use, for example 12.3456 becomes 12.35.
				HPutPara = SetInputPara(HPutPara, "MonyInte", NumberTools.round(feeDeferredValue,2));
				HPutPara = SetInputPara(HPutPara, "PayMonyInte", NumberTools.round(feeInte,2));
				HPutPara = SetInputPara(HPutPara, "ConFeeInte", NumberTools.round(conFee,2));
				//传入顶层产品
				HPutPara = SetInputPara(HPutPara, "TopBusinessType", exeLoanBalance.getTopBusinessType());

				// Only Transmodle '2', '3' and '4' carry overdue principal plus interest into
				// PayCorpInte; all others pass 0.
				if("2".equals(exeLoanBalance.getTransModle()) || "3".equals(exeLoanBalance.getTransModle()) || "4".equals(exeLoanBalance.getTransModle()) ) {
					HPutPara = SetInputPara(HPutPara, "PayCorpInte", payOverdueCorp+payInte);
				}else {
					HPutPara = SetInputPara(HPutPara, "PayCorpInte", 0);
				}
				// BillNo is TransNo + AccDate + PutOutNo, so there is one bill per loan per
				// accounting date. SerialNo_bill therefore contains TransNo twice.
				String BillNo=TransNo+AccDate+exeLoanBalance.getPutOutNo();
				String SerialNo_bill=TransNo+BillNo;
				//构建平账相关科目的参数
				HPutPara = SetInputPara(HPutPara, "BillNo", BillNo);
				HPutPara = SetInputPara(HPutPara, "SerialNo", SerialNo_bill);
				//计算平账还款相关费用及分录相关金额
				CalcLoanPay exeCalcLoanPay = new CalcLoanPay();
				exeCalcLoanPay.CalcBackBill(HPutPara, exeBackBill);
				
				// The day limit is looked up per bank code on every row.
				notCalInte = doLedgerDetailList.getNotCalInte(exeLoanBalance.getBankCodeNo(),conn);
				// The zeroing happens after CalcBackBill, so the back bill keeps the rounded
				// amounts and only the ledger posting sees 0.
				if(days >notCalInte){//超过不计息天数时，以下金额均记为0
					HPutPara = SetInputPara(HPutPara, "MonyInte", 0);
					HPutPara = SetInputPara(HPutPara, "PayMonyInte", 0);
					HPutPara = SetInputPara(HPutPara, "ConFeeInte", 0);
				}
				LedgerDeal(exeLedgerDetail, exeLedgerGeneral, HPutPara, register("LoanBalance", exeLoanBalance).register("BackBill", exeBackBill));
				//保存计算过的数据
				exeBackBill.InsertBackBill();
				
				// Only back bill, ledger detail and ledger general are queued in this method, so
				// only those three are flushed every 500 rows.
				if(Count%500==0) {
					exeBackBill.executeBatch();
					exeLedgerDetail.executeBatch();
					exeLedgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+Count+"笔");
				}
			}
			exeBackBill.executeBatch();
			exeLedgerDetail.executeBatch();
			exeLedgerGeneral.executeBatch();
			conn.commit();
			exeBackBill.close();
			exeLoanBackStatus.close();
			exeLoanBalance.close();
			exeLedgerDetail.close();
			exeLedgerGeneral.close();
			rs.close();
			stm.close();
		} catch (Exception e) {
			// Undoes everything since the last 500-row commit, then rethrows to the caller.
			conn.rollback();
			throw e;
		}
	}

}

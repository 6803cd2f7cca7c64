/*
 * Posts loan repayments, prepayments, fee payments, payoffs, disbursements and daily batch
 * deductions against Back_Bill, LoanBack_Status, Loan_Balance and the ledger tables, all on the
 * caller's connection. Most handlers follow the same path. They read a source bill or loan row,
 * load LoanBalance, and fill one HashMap of AttributeField values with SetInputPara. A CalcLoanPay
 * or CalcAheadPay object then fills the BackBill, LoanBackStatus and LoanBalance entities from
 * that map, and LedgerDeal is called with the entities registered. Each entity is opened with its
 * Open... call before anything is queued and closed at the end, and queued work runs only at the
 * executeBatch calls. Many handlers finish with UpdateLedgerGeneral.HandLedgerGeneral once every
 * batch has run, while the loop-based batch methods commit every 500 units and roll back on
 * failure. AutoPayOff stores outstanding fee interest and principal on business_putout, and
 * IrrRepayLoan reads and decrements those same two columns.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Handler reached through TransactionImpl.execute, whose other public methods are called directly
 * with a transaction number, a bill or loan number, an accounting date and a Connection. Only the
 * loop-based batch methods commit. They and AutoIrrPutOut roll back on failure, while every other
 * method leaves commit and rollback to the caller.
 */
public class TransPayHandirrPayAcc_200403 extends TransProvider implements TransactionImpl {
	/**
	 * Only sTransNo, sSerialNo, sAccDate and conn are forwarded; sAmount and transPool are not
	 * passed on. This entry point therefore always runs the IRR real-time repayment posting of
	 * HandirrPayAcc for the bill numbered sSerialNo.
	 */
	@Override
	public void execute(String sTransNo, String sSerialNo, String sAmount, String sAccDate,
			ASValuePool transPool, Connection conn) throws Exception {
		HandirrPayAcc(sTransNo,sSerialNo, sAccDate,conn);
	}
	
	/**
	 * 还款敲帐校验，期供不足以冲抵本次还款时返回true
	 */
	public boolean check(String sPutOutNo, int iSterm,int iAheadNum, double dPayCorp,double dPayInte,
			double dPayInnerInte,double dPayOutInte,double dPayInnerInteFine,
			double dPayOutInteFine, Connection conn) throws Exception{
		// bExist starts true and turns false only when a matching schedule row exists, so true
		// means the term cannot absorb the bill. A row matches when it has the same loan, term and
		// AheadNum, PayOffFlag '0', and each outstanding component (Pay minus Actual) at least as
		// large as the amount passed in. The term must also be due: a regular term (AheadNum 0)
		// with PayDate no later than the loan's calcdayintedate, or a prepayment term (AheadNum 1
		// or more) with AccDate no later than the system business date. Example: outstanding
		// interest 100 − 40 = 60 against 50 matches, but 70 finds no row and returns true.
		boolean bExist = true;
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+iSterm+" and AheadNum="+iAheadNum+" and " +
				"PayOverdueCorp-ActualOverdueCorp>="+dPayCorp+" and PayInte-ActualInte>="+dPayInte+" and "+
				"PayInnerInte-ActualInnerInte>="+dPayInnerInte+" and "+
				"PayOutInte-ActualOutInte>="+dPayOutInte+" and "+
				"PayInnerInteFine-ActualInnerInteFine>="+dPayInnerInteFine+" and "+
				"PayOutInteFine-ActualOutInteFine>="+dPayOutInteFine+" and PayOffFlag='0' "+
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' ) and aheadnum = 0) or " +
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		// Only whether a row exists matters; none of its columns are read.
		if(rs.next()) bExist = false;
		rs.close();
		stmt.close();
		return bExist;
	}
	
	public String checkFinsh(String sPutOutNo, int iSterm,int iAheadNum, double dPayCorp,double dPayInte,
			double dPayInnerInte,double dPayOutInte,double dPayInnerInteFine,
			double dPayOutInteFine,double dPayAmount1, Connection conn) throws Exception{
		// Returns "0" when the schedule row for this loan, term and AheadNum has outstanding
		// amounts used up exactly by the given amounts in all seven components, PayAmount1
		// included, and "1" otherwise. Example: PayInte 300, ActualInte 200 and dPayInte 100 give
		// 300 − 200 − 100 = 0 for that component, and every other component must also reach zero.
		// Unlike check, there is no PayOffFlag or due-date condition.
		String flag="1";
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and Sterm="+iSterm+" and AheadNum="+iAheadNum+" and " +
				"PayOverdueCorp-ActualOverdueCorp-"+dPayCorp+"=0 and PayInte-ActualInte-"+dPayInte+"=0 and "+
				"PayInnerInte-ActualInnerInte-"+dPayInnerInte+"=0 and "+
				"PayOutInte-ActualOutInte-"+dPayOutInte+"=0 and "+
				"PayInnerInteFine-ActualInnerInteFine-"+dPayInnerInteFine+"=0 and "+
				"PayOutInteFine-ActualOutInteFine-"+dPayOutInteFine+"=0 and "+
				"payamount1-ActualPayAmount1- "+dPayAmount1+"=0";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()) flag = "0";
		rs.close();
		stmt.close();
		return flag;
	}
	
	public String checkAGVFee(String sPutOutNo, int iSterm,int iAheadNum, Connection conn) throws Exception{
		// Returns "0" when a Back_Bill of this loan, term and AheadNum has a BillNo that also
		// appears on a ledger_detail row of the same loan. That ledger row needs a transid
		// starting with 7003 or 2004, one of the two listed subject numbers and a positive credit
		// amount. Any other case returns "1". Both the subquery and the outer query filter on the
		// loan number, so bills of other loans never match.
		String flag="1";
		String sSql = "select 1 from back_bill where billno in (" +
				"select billno from ledger_detail where (transid like '7003%' or transid like '2004%')  and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)" +
				" and putoutno='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'   and sterm="+iSterm+" and aheadnum= "+iAheadNum+"";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()) flag = "0";
		rs.close();
		stmt.close();
		return flag;
	}
	
	public boolean checkBalance(String sPutOutNo, String sSubject,
			double dActualConsultFee,Connection conn) throws Exception {
		// true means no ledger_general row of this loan and subject has debitbalance plus
		// creditbalance of at least dActualConsultFee. Callers treat true as bad or repeated bill
		// data and throw. Example: a combined balance of 80 against a fee of 100 finds no row and
		// returns true, while a balance of 120 returns false.
		boolean bFlag = true;
		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(sPutOutNo)+"'" +
				" and (debitbalance+creditbalance)>="+dActualConsultFee+" and subjectno='"+StringEscapeUtils.escapeSql(sSubject)+"'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()) bFlag = false;
		rs.close();
		stmt.close();
		return bFlag;
	}
	
	/**
	 * 内部收益率实时还款
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	@SuppressWarnings("resource")
	public void HandirrPayAcc(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		
		// dFeeInte and dFeeCorp keep their zero defaults when no loanback_status row matches the
		// bill's term and AheadNum. In that case the split branch below sends a positive
		// ActualpayAmount1 wholly to fee principal, and the other branch posts both fee amounts as
		// zero.
		String sTransNo1="";
		double dFeeInte =0;double dFeeCorp =0;
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// backBill is opened for insert, not update: this posting queues a new bill whose BillNo
		// is sTransNo followed by sSerialNo instead of updating the source row through backBill.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		// Only a bill still in BillStatus '0' is read. A missing bill, or one with another status,
		// produces no posting and no error; the entities are simply closed.
		PreparedStatement pstm = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType," +
				"PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
				"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
				"AccDate,SendDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte," +
				"dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
				pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();
		if (rs.next()) {
			// The bill's amounts, dc-prefixed columns, batch serial number and channel are copied
			// into detailMap, the single parameter map handed to CalcLoanPay and LedgerDeal below.
			detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
			detailMap =SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
			detailMap =SetInputPara(detailMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
			detailMap =SetInputPara(detailMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			detailMap =SetInputPara(detailMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			detailMap =SetInputPara(detailMap, "PayOutInte", rs.getDouble("PayOutInte"));
			detailMap =SetInputPara(detailMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			detailMap =SetInputPara(detailMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
			detailMap =SetInputPara(detailMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			detailMap =SetInputPara(detailMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			detailMap =SetInputPara(detailMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			detailMap =SetInputPara(detailMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			detailMap =SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			detailMap =SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
			detailMap =SetInputPara(detailMap, "PayMoney", rs.getDouble("PayMoney"));
			detailMap =SetInputPara(detailMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			detailMap =SetInputPara(detailMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
			detailMap =SetInputPara(detailMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
			detailMap =SetInputPara(detailMap, "dcPayInte", rs.getDouble("dcPayInte"));
			detailMap =SetInputPara(detailMap, "dcActualInte", rs.getDouble("dcActualInte"));
			detailMap =SetInputPara(detailMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			detailMap =SetInputPara(detailMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			detailMap =SetInputPara(detailMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			detailMap =SetInputPara(detailMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			detailMap =SetInputPara(detailMap, "dcPayDate", rs.getString("dcPayDate"));
			detailMap =SetInputPara(detailMap, "dcStatus", rs.getString("dcStatus"));
			detailMap =SetInputPara(detailMap, "batchserialno", rs.getString("batchserialno"));
			detailMap =SetInputPara(detailMap, "TranSchannel",rs.getString("transchannel"));
			
			// LoanBalance must be loaded here, before the map values taken from it (currency,
			// organisation, term, business type, grace period and others) are set further down.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			
			//获取期供利息费用和本金费用剩余
			PreparedStatement pstm1 = conn.prepareStatement
			("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? " +
					" and putoutno=? "+
					" and  aheadnum=?");
			// Remaining fee interest and fee principal for exactly this term and AheadNum feed the
			// split below. Only the first matching row is read.
			pstm1.setInt(1, rs.getInt("STerm"));
			pstm1.setString(2, rs.getString("PutOutNo"));
			pstm1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = pstm1.executeQuery();
			if (rs1.next()) {
				dFeeInte =rs1.getDouble("feeinte");
				dFeeCorp=rs1.getDouble("feecorp");
				rs1.getDouble("cashflow");
			}
			rs1.close();
			pstm1.close();
			// When the bill's PayAmount1 exceeds its ActualpayAmount1, the actual amount is split,
			// with fee interest taken first and fee principal getting the rest. Otherwise the
			// term's full remaining fee interest and fee principal are posted. Example of the
			// split: ActualpayAmount1 150 and remaining fee interest 40 give PayFeeInte 40 and
			// PayFeeCorp 110.
			if(rs.getDouble("PayAmount1")> rs.getDouble("ActualpayAmount1")){
				double dFeeCorpRemain =0;//本息费用剩余金额
				dFeeCorpRemain = rs.getDouble("ActualpayAmount1") - dFeeInte;//从实际还款金额中减去利息费用剩余
				// A positive remainder means the payment covers all remaining fee interest. When
				// that remaining fee interest is zero or below, PayFeeInte is forced to 0 and the
				// whole remainder, ActualpayAmount1 − dFeeInte, becomes fee principal.
				if(dFeeCorpRemain >0){
					if(dFeeInte >0){
						detailMap = SetInputPara(detailMap, "PayFeeInte",NumberTools.round(dFeeInte,2));
						detailMap = SetInputPara(detailMap, "ActualPayfeeInte", dFeeInte);
						detailMap = SetInputPara(detailMap, "PayFeeCorp", NumberTools.round(dFeeCorpRemain,2));
						detailMap = SetInputPara(detailMap, "ActualFeeCorp", dFeeCorpRemain);						
					}else{
						detailMap = SetInputPara(detailMap, "PayFeeInte",0);
						detailMap = SetInputPara(detailMap, "ActualPayfeeInte", 0);
						detailMap = SetInputPara(detailMap, "PayFeeCorp", NumberTools.round(dFeeCorpRemain,2));
						detailMap = SetInputPara(detailMap, "ActualFeeCorp", dFeeCorpRemain);					
					}
				}else{//还款金额不足还利息费用
					// Here the payment does not exceed the remaining fee interest, so all of it
					// goes to fee interest and fee principal is zero. Example: ActualpayAmount1 30
					// against fee interest 40 gives PayFeeInte 30 and PayFeeCorp 0.
					detailMap = SetInputPara(detailMap, "PayFeeInte",rs.getDouble("ActualpayAmount1") );
					detailMap = SetInputPara(detailMap, "ActualPayfeeInte",rs.getDouble("ActualpayAmount1") );
					detailMap = SetInputPara(detailMap, "PayFeeCorp",0 );
					detailMap = SetInputPara(detailMap, "ActualFeeCorp",0 );
				}
				// PayCashFlow is the sum of the bill's four dcActual amounts, computed the same
				// way in both branches.
				detailMap = SetInputPara(detailMap, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")
						+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));//近似处理实现现金流
			}else{
				// The Pay values are rounded to two decimals, while the Actual values keep the
				// unrounded remainders read from loanback_status.
				detailMap = SetInputPara(detailMap, "PayFeeInte", NumberTools.round(dFeeInte,2));
				detailMap = SetInputPara(detailMap, "ActualPayfeeInte", dFeeInte);
				detailMap = SetInputPara(detailMap, "PayFeeCorp", NumberTools.round(dFeeCorp,2));
				detailMap = SetInputPara(detailMap, "ActualFeeCorp", dFeeCorp);
				detailMap = SetInputPara(detailMap, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")
						+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));//近似处理实现现金流
			}
			// PayFineAmt totals the two actual fine amounts of the bill and is set whichever
			// branch ran.
			detailMap = SetInputPara(detailMap, "PayFineAmt", rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));//罚息费用
			
			//设置核算费用
			sTransNo1 =sTransNo+sSerialNo;
			// The management fee keys copy the actual fee principal and interest chosen above, so
			// they must be set after the split. BillNo and SerialNo are both sTransNo followed by
			// sSerialNo.
			detailMap =SetInputPara(detailMap, "ManagerFeeCorp",getDoubleInputPara(detailMap,"ActualFeeCorp"));
			detailMap =SetInputPara(detailMap, "ManagerFeeInte",getDoubleInputPara(detailMap,"ActualPayfeeInte"));
			// Both fee values are printed to standard output on every call.
			System.out.println("##########################="+getDoubleInputPara(detailMap,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(detailMap,"ActualPayfeeInte"));
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sTransNo+sSerialNo);// 还款凭证(新)
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			// DeductType 'B' and BillType '03' are fixed values for this posting, not copied from
			// the source bill.
			detailMap = SetInputPara(detailMap, "DeductType", "B");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "AheadNum", rs.getInt("AheadNum"));// 提前还款次数
			detailMap = SetInputPara(detailMap, "BillType", "03");// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
	        detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap, "CustomerType",loanBalance.getCustomerType());//客户类型
			detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());//业务处理号
			// The three fee accrual bases are zero here. AutoPayOff, HandIRRAheadPayAcc and
			// BatchPayAvgLF fill the same keys with prorated or term values.
			detailMap = SetInputPara(detailMap, "MonyInte",0); //期供挂帐费用计算起息金额
			detailMap = SetInputPara(detailMap, "PayMonyInte",0); //期供应收费用计算起息金额
			detailMap = SetInputPara(detailMap, "ConFeeInte",0); //预交费用计算起息金额
			detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
			
			checkFinsh(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"), 
					rs.getDouble("ActualPayAmount1"),conn);

			checkAGVFee(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),conn);
			
				double dFeeDeferredValue = 0;
				double dFeeInte1=0;
				double dConFee =0;
				PreparedStatement pstm2 = conn.prepareStatement
				("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
				pstm2.setInt(1, rs.getInt("STerm"));
				pstm2.setString(2, rs.getString("PutOutNo"));
				ResultSet rs2 = pstm2.executeQuery();
				if (rs2.next()) {
					dFeeDeferredValue = rs2.getDouble("feedeferredvalue");
					dFeeInte1 = rs2.getDouble("feeinte");
					dConFee = rs2.getDouble("confee");
				}
				
				rs2.close();
				pstm2.close();
				String minPaydate="";
				String sSql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sAccDate)+"' ";
				ResultSet rs3 = null;
				pstm2=conn.prepareStatement(sSql);
				pstm2.setString(1, rs.getString("PutOutNo"));
				rs3 = pstm2.executeQuery();
				if(rs3.next()){
					minPaydate = DataConvert.toString(rs3.getString("PayDate"));
				}
				rs3.close();
				pstm2.close();
				if(minPaydate=="") minPaydate=sAccDate;
				// Order matters. CalcBackBill fills backBill from detailMap, the batch serial
				// number is then set on it, and CalcLoanIRRBackStatus fills the schedule entity.
				// Only after that are the schedule update, bill insert and loan balance update
				// queued, and LedgerDeal receives the filled entities through register.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(detailMap, backBill);
				backBill.setBatchSerialNo(getStringInputPara(detailMap, "batchserialno"));
				calcLoanPay.CalcLoanIRRBackStatus(detailMap, loanBackStatus);
				loanBackStatus.UpdateSql();
				backBill.InsertBackBill();
				loanBalance.UpdateLoanBalance();
				LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));					
				 
				// Queued statements run only here. HandLedgerGeneral comes last, after every batch
				// has executed on the same connection.
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBill.executeBatch();
				UpdateLedgerGeneral updateLedgerGeneral_6031 = new UpdateLedgerGeneral();
				updateLedgerGeneral_6031.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);			
			}
		// The entities are closed whether or not a bill row was found.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	/**
	 * 标准还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	@SuppressWarnings("resource")
	public void HandPayAcc(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Standard repayment posting updates the existing bill (OpenUpdateBackBill) and keeps
		// sSerialNo as BillNo, unlike HandirrPayAcc, which inserts a new bill.
		String sTransNo1 = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		PreparedStatement pstm = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType," +
				"PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
				"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
				"AccDate,SendDate,PayMoney,ActualPayMoney," +
				"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine," +
				"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();
		if (rs.next()) {
			// check returns true when the schedule term can no longer absorb the bill's actual
			// amounts, such as when the same bill was already applied. The method then throws
			// before anything is queued.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"), conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			// BillNo stays sSerialNo, so the bill being posted is the source bill itself, while
			// SerialNo is sTransNo followed by sSerialNo.
			sTransNo1 =sTransNo+sSerialNo;
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "AheadNum", rs.getInt("AheadNum"));// 提前还款次数
			detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			// LoanBalance is loaded from the map's PutOutNo, so PutOutNo must be placed in
			// detailMap before this call.
			loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());// 客户类型
			detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());// 业务处理号
			detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
	        detailMap = SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
	        detailMap = SetInputPara(detailMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
	        detailMap = SetInputPara(detailMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
	        detailMap = SetInputPara(detailMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
	        detailMap = SetInputPara(detailMap, "PayOutInte", rs.getDouble("PayOutInte"));
	        detailMap = SetInputPara(detailMap, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
	        detailMap = SetInputPara(detailMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
	        detailMap = SetInputPara(detailMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
	        detailMap = SetInputPara(detailMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
	        detailMap = SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
	        detailMap = SetInputPara(detailMap, "PayMoney", rs.getDouble("PayMoney"));
	        detailMap = SetInputPara(detailMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
	        detailMap = SetInputPara(detailMap, "dcPayCorp", rs.getDouble("dcPayCorp"));
	        detailMap = SetInputPara(detailMap, "dcActualCorp", rs.getDouble("dcActualCorp"));
	        detailMap = SetInputPara(detailMap, "dcPayInte", rs.getDouble("dcPayInte"));
	        detailMap = SetInputPara(detailMap, "dcActualInte", rs.getDouble("dcActualInte"));
			detailMap = SetInputPara(detailMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			detailMap = SetInputPara(detailMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			detailMap = SetInputPara(detailMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			detailMap = SetInputPara(detailMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			detailMap = SetInputPara(detailMap, "dcPayDate", rs.getString("dcPayDate"));
			detailMap = SetInputPara(detailMap, "dcStatus", rs.getString("dcStatus"));
			detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
			detailMap = SetInputPara(detailMap, "TranSchannel", rs.getString("transchannel"));
			// Only transaction '2701' adds PaySum: the total PayOverdueCorp plus PayInte of the
			// loan's BillType '11' bills. nvl makes it 0 when there are none.
			if(sTransNo.equals("2701")){
				PreparedStatement pstm1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum " +
						"from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				pstm1.setString(1, loanBalance.getPutOutNo());
				ResultSet rs1 = pstm1.executeQuery();
				double paySum=0.0;
				if(rs1.next()){
					paySum= rs1.getDouble("paySum");
				}
				rs1.close();
				detailMap= SetInputPara(detailMap, "PaySum", paySum);
			}
			// The schedule update is executed before CalcLoanBalanceLoanStatus, which receives the
			// connection. Any query that call issues on conn therefore already sees the updated
			// schedule rows.
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(detailMap, backBill);
			calcLoanPay.CalcLoanBackStatus(detailMap, loanBackStatus);
			loanBackStatus.UpdateSql();
			loanBackStatus.executeBatch();
			calcLoanPay.CalcLoanBalanceLoanStatus(detailMap, loanBalance, conn);
			
			// The bill and loan balance updates are queued only after the loan status calculation
			// has adjusted loanBalance.
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
			 
			backBill.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// Transactions '2401' and '2001' run an extra schedule step through CalcLoanPay2 after
			// all batches have executed and before the subject totals are rebuilt.
			if(sTransNo.equals("2401")||sTransNo.equals("2001")) {
				CalcLoanPay2 p=new CalcLoanPay2();
				p.LoanBackStatus(detailMap, conn);
			}
			//调用科目汇总
			UpdateLedgerGeneral updateLedgerGeneral_401 = new UpdateLedgerGeneral();
			updateLedgerGeneral_401.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	/**
	 * 借据自动全额结清敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   出账流水号
	 * @param sPutOutNo   借据号
	 * @param sPayDate    结清日期
	 */
	public void AutoPayOff(String sTransNo, String sSerialNo, String sPutOutNo, String sPayDate,
			Connection conn) throws Exception {
		// Full payoff builds a new BillType '08' bill with a fresh BillNo from
		// DBFunction.getSerialNo and prorated fee amounts. STerm and AheadNum stay 0 throughout.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String OccurDate = "";
		// sAccDate keeps the caller's payoff date for AccDate and the SendDate prefix, even if
		// sPayDate is later moved to the day after the latest '700101' ledger entry.
		String sAccDate = sPayDate;
		// Reads the latest occurdate among the loan's transid '700101' ledger rows; the day after
		// it is kept as an alternative processing date.
		PreparedStatement pstm = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		pstm.setString(1, sPutOutNo);
		ResultSet rs = pstm.executeQuery();
		if(rs.next()) OccurDate = rs.getString("occurdate");
		rs.close();
		pstm.close();
		//最近发生日期的下一天
		String occurdate = DateTools.getRelativeDate(OccurDate, "D", 1);
		String minPaydate = "";
		String sSql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(sPayDate)+"' ";
		pstm=conn.prepareStatement(sSql);
		pstm.setString(1, sPutOutNo);
		rs = pstm.executeQuery();
		if(rs.next()){
			minPaydate = DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();
		pstm.close();
		if(minPaydate=="") minPaydate=sPayDate;
		
		// iDays counts from the earliest unpaid schedule PayDate on or before the payoff date up
		// to the payoff date. When it exceeds the not-calculate-interest days configured for the
		// loan's BankCodeNo, every later query uses the day after the latest '700101' entry
		// instead of sPayDate.
		int iDays = DateTools.getDays(minPaydate,sPayDate);
		loanBalance.SetLoanBalance(sPutOutNo, conn);
		//超过不计息天数时，业务处理日期取最近发生日期的下一天
		if(iDays>new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(), conn)){
			sPayDate=occurdate;
		}
		
		// Picks the term numbered one more than the last term due before sPayDate, normally the
		// term falling due next, and reads its pay date and fee values. With no earlier term the
		// subquery yields null, no row matches, and the fee values stay 0.
		pstm = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		pstm.setString(1, sPutOutNo);
		pstm.setString(2, sPayDate);
		pstm.setString(3, sPutOutNo);
		rs=pstm.executeQuery();
		int iSterm=0;
		int iAheadNum=0;
		double dFeeDeferredValue=0,dFeeInte=0,dConFee=0,dDeferFeeBalance=0,dFeeCorpMoth=0,dPayInteFine=0,dHoldBalance=0;
		String sPaydate="";
		String sTermPayDate="";
		if(rs.next()){
			rs.getInt("putoutday");
			dFeeDeferredValue=rs.getDouble("feedeferredvalue");
			dFeeInte = rs.getDouble("feeinte");
			dFeeCorpMoth=rs.getDouble("FeeCorp");
			sTermPayDate=rs.getString("paydate");//期供还款日
		}
		rs.close();
		pstm.close();
		// When that term's own pay date equals the processing date and iDays is exactly 80, the
		// term's deferred fee, fee interest and monthly fee principal are set to 0, so none of
		// them is prorated below.
		if(sTermPayDate.equals(sPayDate) && iDays==80){
			dFeeDeferredValue=0;
			dFeeInte=0;
			dFeeCorpMoth=0;
		}
		
		// The last term due before sPayDate supplies sPaydate, where the proration period starts,
		// and its confeeremain, the prepaid fee still left.
		pstm = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		pstm.setString(1, sPutOutNo);
		pstm.setString(2, sPayDate);
		pstm.setString(3, sPutOutNo);
		rs=pstm.executeQuery();
		if(rs.next()){
			sPaydate=rs.getString("paydate");
			dConFee = rs.getDouble("confeeremain");//预交费用剩余金额
		}
		rs.close();
		pstm.close();
		
		double PayOutFine=0,OveDueCorp=0,PayInnerInte=0,TolAMT=0,PayDaiAmt=0,dPayFeeCorp=0,LimitSum=0,payDaiCorpInteAmt=0,LoanTatal=0;
		// The business_putout row keyed by sSerialNo supplies overdue principal, hang-account
		// interest, held balance, limit sum and fines. TolAMT is computed in SQL as overdue
		// balance plus inner interest plus the inner and out fines.
		pstm=conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine," +
				"(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		pstm.setString(1, sSerialNo);
		rs = pstm.executeQuery();
		if(rs.next()){
			OveDueCorp =rs.getDouble("OverDueBalance");//逾期本金
			PayInnerInte =rs.getDouble("PayInnerInte");//应还挂账利息
			dHoldBalance =rs.getDouble("holdbalance");//已挂帐金额
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			TolAMT =rs.getDouble("TolAMT");
			LimitSum =rs.getDouble("Limitsum");
			PayOutFine =rs.getDouble("PayOutFine");//应上传罚息
			dPayInteFine =rs.getDouble("PayInteFine");
		}rs.close();
		pstm.close();
		
		//期供费用本金、利息剩余金额
		double dFeeCorpRemain=0,dFeeInteRemain=0,dPayOutAmt=0;
		// Totals the unpaid fee principal and fee interest over every term due on or before the
		// processing date, paid off or not.
		pstm=conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		pstm.setString(1, sPayDate);
		pstm.setString(2, sPutOutNo);
		rs = pstm.executeQuery();
		if(rs.next()){
			dFeeCorpRemain =rs.getDouble("corp");
			dFeeInteRemain =rs.getDouble("Inte");
		}rs.close();
		pstm.close();
		
		//相差天数按期供费用除以30天折算
		int iTermDays = DateTools.getDays(sPaydate,sPayDate);
		// The new BillNo comes from DBFunction.getSerialNo for Back_Bill.BillNo, and SerialNo
		// prefixes it with sTransNo.
		String sActionID=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sTransNo1=sTransNo+sActionID;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sActionID);// 还款凭证(新)
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", sAccDate);// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", sPutOutNo);// 借据号
		detailMap = SetInputPara(detailMap, "STerm", iSterm);// 期次
		detailMap = SetInputPara(detailMap, "AheadNum", iAheadNum);// 提前还款次数
		detailMap = SetInputPara(detailMap, "BillType", "08");// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", sPaydate);// 还款日
		// SendDate is the accounting date followed by the substring from index 11 up to 19 of
		// StringFunction.getTodayNow().
		detailMap = SetInputPara(detailMap, "SendDate", sAccDate+" "+StringFunction.getTodayNow().substring(11,19));//上传日期
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "CustomerType",loanBalance.getCustomerType());//客户类型
		detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());//业务处理号
		detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
		detailMap = SetInputPara(detailMap, "MonyInte", NumberTools.round(dFeeDeferredValue/30*iTermDays, 2)); //期供挂帐费用计算起息金额
		detailMap = SetInputPara(detailMap, "PayMonyInte", NumberTools.round(dFeeInte/30*iTermDays,2)); //期供应收费用计算起息金额
		detailMap = SetInputPara(detailMap, "ConFeeInte", NumberTools.round(dConFee,2)); //预交费用计算起息金额
		
		//查询表内账务
		HashMap balance = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		if(balance.size()>0){
			dDeferFeeBalance = NumberTools.toDouble(((Double)balance.get("240101002")).doubleValue());
			dPayFeeCorp=NumberTools.toDouble(((Double)balance.get("112201009")).doubleValue());
		}
		
		// LoanTatal starts as the unpaid principal and interest of the terms due on or before
		// sAccDate. For TransModle '3' or '4' it is replaced below by the unpaid dc principal,
		// interest and fines of all terms, and dPayOutAmt takes the unpaid dc fines.
		pstm=conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte," +
				"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp " +
				"from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		pstm.setString(1, sPutOutNo);
		pstm.setString(2, sAccDate);
		rs = pstm.executeQuery();
		if(rs.next()){
			LoanTatal = rs.getDouble("CorpInte");//剩余本金和利息
			rs.getDouble("FeeCorp");
		}pstm.close();
		rs.close();
		if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			pstm=conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
					"sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
					"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
					"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			pstm.setString(1, sPutOutNo);
			rs = pstm.executeQuery();
			if(rs.next()){
				LoanTatal = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				dPayOutAmt = rs.getDouble("PayOutAmt");
			}pstm.close();
			rs.close();
		}
		// TransModle '2', '3' or '4' carries the unpaid principal and interest as
		// payDaiCorpInteAmt. TransModle '1' instead carries TolAMT as PayDaiAmt, which also feeds
		// PayAmt. Any other mode leaves both at 0.
		if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())
				||"4".equals(loanBalance.getTransModle())){
			payDaiCorpInteAmt=LoanTatal;
		}
		// PayDeferFee and PayDeferFeeAmt hold the same figure: the deferred fee balance minus the
		// prorated deferred fee. Example: a balance of 900 less 100 prorated gives 800.
		detailMap = SetInputPara(detailMap, "PayDeferFee", NumberTools.round(dDeferFeeBalance-dFeeDeferredValue/30*iTermDays,2)); //递延费用待处理
		if("1".equals(loanBalance.getTransModle())){
			PayDaiAmt=TolAMT;
		}
		detailMap = SetInputPara(detailMap, "PayDaiAmt", NumberTools.round(PayDaiAmt,2));
		detailMap = SetInputPara(detailMap, "PayAmt", NumberTools.round(PayDaiAmt,2));
		// PayCorpFeeAmt repeats PayCorpAmt: the fee principal balance minus the unpaid fee
		// principal of due terms and minus the prorated monthly fee principal. Example: 1000 − 200
		// − (60 / 30 × 10 = 20) = 780.
		detailMap = SetInputPara(detailMap, "PayCorpAmt", NumberTools.round(dPayFeeCorp-dFeeCorpRemain-dFeeCorpMoth/30*iTermDays,2));
		detailMap = SetInputPara(detailMap, "PayDeferFeeAmt", NumberTools.round(dDeferFeeBalance-dFeeDeferredValue/30*iTermDays,2));
		// PayInnerInte1 is the hang-account interest not yet held. Example: 500 due with 300
		// already held gives 200.
		double PayInnerInte1=PayInnerInte-dHoldBalance; //应还挂账利息与已挂帐金额差额
		detailMap = SetInputPara(detailMap, "PayCorpFeeAmt", NumberTools.round(dPayFeeCorp-dFeeCorpRemain-dFeeCorpMoth/30*iTermDays,2));
		detailMap = SetInputPara(detailMap, "PayDaiCorpInteAmt", NumberTools.round(payDaiCorpInteAmt,2));
		// Outside TransModle '3' and '4', the change amount adds the limit sum, unheld interest,
		// carried principal-interest and both fines, and PayAcountAmt is the same without the
		// carried amount. For '3' and '4', the change amount starts from overdue principal, full
		// inner interest and dc fines, and PayAcountAmt subtracts the carried amount. Only the
		// '3'/'4' change amount is left unrounded.
		if(!"3".equals(loanBalance.getTransModle())&&!"4".equals(loanBalance.getTransModle())){
			detailMap = SetInputPara(detailMap, "PayDaiChangAmt", NumberTools.round(LimitSum+PayInnerInte1+payDaiCorpInteAmt+PayOutFine+dPayInteFine,2));
			detailMap = SetInputPara(detailMap, "PayAcountAmt", NumberTools.round(LimitSum+PayInnerInte1+PayOutFine+dPayInteFine,2));
		}else{
			detailMap = SetInputPara(detailMap, "PayDaiChangAmt", OveDueCorp+PayInnerInte+dPayOutAmt+PayOutFine+dPayInteFine);
			detailMap = SetInputPara(detailMap, "PayAcountAmt", NumberTools.round(OveDueCorp+PayInnerInte+dPayOutAmt+PayOutFine+dPayInteFine-payDaiCorpInteAmt,2));
		}
		// The limit sum, unheld interest and carried amount added at the front are subtracted
		// again at the end. PayLossAmt therefore reduces to dPayFeeCorp −
		// dFeeCorpMoth/30×iTermDays − dDeferFeeBalance − dFeeDeferredValue/30×iTermDays, left
		// unrounded.
		detailMap = SetInputPara(detailMap, "PayLossAmt", LimitSum+PayInnerInte1+dPayFeeCorp-dFeeCorpMoth/30*iTermDays+payDaiCorpInteAmt-dDeferFeeBalance-dFeeDeferredValue/30*iTermDays-(LimitSum+PayInnerInte1+payDaiCorpInteAmt)); //风险损失赔偿金额

		// Stores outstanding fee interest and fee principal, each including the prorated current
		// term, on the business_putout row keyed by sSerialNo. IrrRepayLoan reads and decrements
		// the same two columns of the row whose serialno it is given.
		PreparedStatement pstm4 = conn.prepareStatement("UPDATE business_putout "
				+ "SET PayFeeInte=?,PayFeeCorp=? "
				+ "WHERE serialno = ?");
		// Example: remaining fee interest of 200 plus 90 / 30 × 10 = 30 stores 230.
		pstm4.setDouble(1, dFeeInteRemain+dFeeInte/30*iTermDays);
		pstm4.setDouble(2, dFeeCorpRemain+dFeeCorpMoth/30*iTermDays);
		pstm4.setString(3, sSerialNo);
		pstm4.executeUpdate();
		pstm4.close();

		// CalcAheadPay fills the new bill before LedgerDeal. The ledger batches then run before
		// the bill insert batch.
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(detailMap, backBill);
		backBill.InsertBackBill();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));

		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	/**
	 * 内部收益率借据还款，按利息费用、本金费用、罚息、其它依次分摊还款金额
	 */
	public void IrrRepayLoan(String sTransNo, String sPutOutNo,double dPayAmount,double dPayForSum,double dOutInteFine,
			double dInnerInteFine, LoanBalance  loanBalance,String sAccDate,String Paydate,Connection conn) throws Exception {
		// Spreads dPayAmount over the fee and fine buckets of a loan. The caller has already
		// loaded the LoanBalance, and the business_putout row with serialno equal to sPutOutNo
		// holds the outstanding fee amounts. The passed LoanBalance is opened for update here and
		// closed at the end of this method.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		double dPayFeeInte=0,dPayFeeCorp=0,dPayDaiAmt=0;
		
		PreparedStatement pstm1 = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		pstm1.setString(1, sPutOutNo);
		ResultSet rs1=pstm1.executeQuery();	
		if(rs1.next()){
			// Both stored amounts are rounded to two decimals before the split, so the buckets
			// compare in whole cents.
			dPayFeeInte=NumberTools.round(rs1.getDouble("payfeeinte"), 2);
			dPayFeeCorp=NumberTools.round(rs1.getDouble("payfeecorp"), 2);
		}rs1.close();
		pstm1.close();
		
		// A fresh BillNo comes from DBFunction.getSerialNo, and SerialNo is sTransNo followed by
		// it.
		String sActionID=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sTransNo1 =sTransNo+sActionID;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sActionID);// 还款凭证(新)
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", sAccDate);// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", sPutOutNo);// 借据号
		// STerm comes from the loan balance, AheadNum is the string '0' and BillType is '07'.
		// PayDate is the accounting date, not a schedule date.
		detailMap = SetInputPara(detailMap, "STerm", loanBalance.getSTerm());// 期次
		detailMap = SetInputPara(detailMap, "AheadNum", "0");
		detailMap = SetInputPara(detailMap, "BillType", "07");// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", sAccDate);// 还款日
		detailMap = SetInputPara(detailMap, "SendDate", sAccDate+" "+StringFunction.getTodayNow().substring(11,19));//上传日期
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());// 客户类型
		detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());//业务处理号
		detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
		
		//先还利息费用
		double dRemain,dFeeInte;
		// Each step takes up to its bucket and passes the rest on, in the order fee interest, fee
		// principal, out fine, inner fine, then PayForSum; any surplus becomes PayDaiAmt. Example:
		// 500 paid against buckets 120, 200, 50, 30 and 60 fills all five and leaves 40. An amount
		// exactly equal to a bucket takes the else branch, filling it and leaving nothing over.
		if(dPayAmount>dPayFeeInte){
			dRemain=dPayAmount-dPayFeeInte;
			dFeeInte=dPayFeeInte;
		}else{
			dFeeInte=dPayAmount;
			dRemain=0;
		}
		//再还本金费用
		double dRemain1,dFeeCorp;
		if(dRemain>dPayFeeCorp){
			dRemain1=dRemain-dPayFeeCorp;
			dFeeCorp=dPayFeeCorp;
		}else{
			dFeeCorp=dRemain;
			dRemain1=0;
		}
		double dRemain2,dActualOutInteFine;
		if(dRemain1>dOutInteFine){
			dRemain2=dRemain1-dOutInteFine;
			dActualOutInteFine=dOutInteFine;
		}else{
			dActualOutInteFine=dRemain1;
			dRemain2=0;
		}
		double dRemain3,dActualInnerInteFine;
		if(dRemain2>dInnerInteFine){
			dRemain3=dRemain2-dInnerInteFine;
			dActualInnerInteFine=dInnerInteFine;
		}else{
			dActualInnerInteFine=dRemain2;
			dRemain3=0;
		}
		double dRemain4,dActualPayForSum;
		if(dRemain3>dPayForSum){
			dRemain4=dRemain3-dPayForSum;
			dActualPayForSum=dPayForSum;
		}else{
			dActualPayForSum=dRemain3;
			dRemain4=0;
		}
		//剩余金额待转出
		if(dRemain4>0){
			dPayDaiAmt=dRemain4;
		}
		// Fee and PayForSum amounts are rounded to two decimals. The two fine amounts are stored
		// unrounded under the keys ActualOutinteFine and ActuaLinnerInteFine.
		detailMap = SetInputPara(detailMap, "PayFeeCorp", NumberTools.round(dFeeCorp,2));
		detailMap = SetInputPara(detailMap, "PayFeeInte", NumberTools.round(dFeeInte,2));
		detailMap = SetInputPara(detailMap, "PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		detailMap = SetInputPara(detailMap, "PayForSum", NumberTools.round(dActualPayForSum,2));
		detailMap = SetInputPara(detailMap, "ActualOutinteFine", dActualOutInteFine);
		detailMap = SetInputPara(detailMap, "ActuaLinnerInteFine", dActualInnerInteFine);
		
		// Subtracts the amounts just applied from the stored outstanding fee interest and
		// principal, so the next call sees only what is still owed.
		PreparedStatement pstm4 = conn.prepareStatement("UPDATE business_putout "+ "SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? "+ "WHERE serialno = ?");
		pstm4.setDouble(1, dFeeInte);
		pstm4.setDouble(2, dFeeCorp);
		pstm4.setString(3, sPutOutNo);
		pstm4.executeUpdate();
		pstm4.close();
		
		CalcAheadPay calcAheadPay = new CalcAheadPay();
		calcAheadPay.CalcBackBill(detailMap, backBill);
		backBill.InsertBackBill();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));

		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		backBill.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	
	/**
	 * 内部收益率放款记账
	 */
	public void AutoIrrPutOut(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Disbursement posting. Any exception rolls the whole connection back before being
		// rethrown, which also discards uncommitted work the caller did earlier on conn.
		try {	
		DateTools.getStringDate(sAccDate);
		String sNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sTransNo1 =sTransNo+sNo;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// sSerialNo is used as the loan number here: it loads LoanBalance and becomes PutOutNo in
		// the map.
		loanBalance.SetLoanBalance(sSerialNo, conn);
		    // The total fee value is read before the fee list is attached. PayAmount1 is then set
		    // from the fee with code '002', and dFeeAmt from the fees of type '01'.
		    double dPayFeeAmt=loanBalance.getFeeTolValue();
			AcctFeeInfo AcctFeeInfoObj = new AcctFeeInfo();
			loanBalance.setFeeList(AcctFeeInfoObj.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance,"002"));
			
			double dFeeAmt = 0;
			dFeeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance,"01");
			HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
			detailMap = SetInputPara(detailMap, "PayFeeAmt", NumberTools.round(dPayFeeAmt,2));
			detailMap = SetInputPara(detailMap, "FeeAmt", dFeeAmt);//开户费用
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillType", "01");// 还款类型
			detailMap = SetInputPara(detailMap, "AccDate", sAccDate);// 账务日期
			detailMap = SetInputPara(detailMap, "PayDate", sAccDate);// 还款日
			detailMap = SetInputPara(detailMap, "PutOutNo", sSerialNo);// 借据号
			
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "BillNo", sNo);// 还款凭证(新)
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());// 业务处理号
			detailMap = SetInputPara(detailMap, "AccountFee", dPayFeeAmt);// 风险金额
			detailMap = SetInputPara(detailMap, "FeeAmt", dFeeAmt);// 开户费用
			detailMap = SetInputPara(detailMap, "SendDate",StringFunction.getTodayNow());//上传时间
			detailMap = SetInputPara(detailMap, "TopBusinessType",loanBalance.getTopBusinessType());
			
			// The ledger batches execute before insertBackBillDC, which inserts, executes and
			// closes the BillType '01' bill on backBill itself.
			LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));// 调用记账总线
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			insertBackBillDC(loanBalance,backBill,sAccDate,sNo,detailMap);
			
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			AcctFeeInfoObj.close();
			
		}catch (Exception e) {
			conn.rollback();
			throw e;
		} 
	}
	
/**
 * Writes a BillType '01' bill at STerm, AheadNum and Term 0 with BillStatus '1' and every interest
 * and fine amount 0. The only amounts it carries are the fees read from the detailMap keys
 * PayFeeAmt and FeeAmt. backBill must already be opened for insert, and it is executed and closed
 * here.
 */
public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String sAccDate,String sNo,HashMap<String, AttributeField> detailMap) throws Exception{
	
		backBill.setPutOutNo(loanBalance.getPutOutNo());// 借据号
		backBill.setBillNo(sNo);// 还款凭证
		backBill.setCurrency(loanBalance.getCurrency());// 币种
		backBill.setBillType("01");// 还款类型
		backBill.setSTerm(0);// 期次
		backBill.setAheadNum(0);
		backBill.setTerm(0);
			
		backBill.setPayDate(sAccDate);// 还款日
		backBill.setAccDate(sAccDate);// 账务日期
		
		backBill.setPayInte(0.0);
		backBill.setActualInte(0.0);
		backBill.setPayInnerInte(0.0);
		backBill.setActualInnerInte(0.0);
		backBill.setPayOutInte(0.0);
		backBill.setActualOverdueCorp(0.0);
		backBill.setActualOutInte(0.0);
		backBill.setPayInnerInteFine(0.0);
		backBill.setPayOutInteFine(0.0);
		backBill.setActualInnerInteFine(0.0);
		backBill.setActualOutInteFine(0.0);
		backBill.setBillStatus("1");
		
		backBill.setAccountFee(getDoubleInputPara(detailMap, "PayFeeAmt"));//风险金额
		backBill.setAccountOpenFee(getDoubleInputPara(detailMap, "FeeAmt"));//开户费用
		
		backBill.setSendDate(StringFunction.getTodayNow());//上传时间
		backBill.InsertBackBill();

		backBill.executeBatch();
		backBill.close();
	}
	
	/**
	 * 内部收益率费用提前还款
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	@SuppressWarnings("resource")
	public void HandIRRAheadPayAcc(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// IRR fee prepayment reads the BillType '21' source bill and works out prorated fee
		// amounts for the current term. It then queues a new BillType '06' bill with a fresh
		// BillNo; the source bill is not updated through backBill.
		String sTransNo1 = "";
		String transChannel = "";
		double dFeeDeferredValue=0;
		double dFeeInte=0;
		double payAmount1=0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
	String sPutOutNo = "";
	String sAccDate1 ="";
	// This first lookup supplies the loan number, accounting date and channel of the BillType '21'
	// bill. The channel is carried into the new bill's map.
	String sSql1 =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
		"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sSerialNo)+"' ";
	Statement stmt = conn.createStatement();
	ResultSet rs3 = stmt.executeQuery(sSql1);
	if(rs3.next()){
		sPutOutNo = rs3.getString("PutOutNo");
		rs3.getDouble("ActualOverdueCorp");
		sAccDate1 = rs3.getString("AccDate");
		transChannel=rs3.getString("TranSchannel");
	}rs3.close();
	stmt.close();
	
	// LoanBalance is loaded before the term queries because its STerm, put-out date and fee list
	// decide where the proration starts.
	loanBalance.SetLoanBalance(sPutOutNo, conn);
	//取账务日期所在期供的费用信息
	PreparedStatement pstm1 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
	// nvl(max(sterm),0)+1 selects the term after the last one due before the bill's accounting
	// date, or term 1 when no earlier term exists. That term's deferred fee value, fee interest
	// and PayAmount1 are prorated below.
	pstm1.setString(1, sPutOutNo);
	pstm1.setString(2, sPutOutNo);
	pstm1.setString(3, sAccDate1);
	ResultSet rs1 = pstm1.executeQuery();
	if(rs1.next()){
		rs1.getInt("putoutday");
		dFeeDeferredValue = rs1.getDouble("feedeferredvalue");
		dFeeInte = rs1.getDouble("feeinte");
		payAmount1 = rs1.getDouble("payamount1");
	}
	rs1.close();
	pstm1.close();
			double dConFee=0;
			double conFeePauntFAC=0;
			String Paydate="";
			// For a loan in its first term, the proration start and prepaid fee come from the fee
			// list. Otherwise they come from the last term due before the accounting date, falling
			// back to the fee list when that term is missing. In the fee-list case, Paydate is the
			// put-out date, conFeePauntFAC is the total fee value and dConFee is the type '01' fee
			// amount.
			if(loanBalance.getSTerm()==1){
				AcctFeeInfo AcctFeeInfoObj = new AcctFeeInfo();
				loanBalance.setFeeList(AcctFeeInfoObj.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				dConFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
				conFeePauntFAC = loanBalance.getFeeTolValue();
				Paydate = loanBalance.getPutOutDate();
			}else{
				String sSql3 ="select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
				PreparedStatement pstm = conn.prepareStatement(sSql3);
				pstm.setString(1, sPutOutNo);
				pstm.setString(2, sPutOutNo);
				pstm.setString(3, sAccDate1);
				ResultSet rs = pstm.executeQuery();	
				if(rs.next()){
					dConFee = rs.getDouble("confeeremain");//预交费用剩余金额
					conFeePauntFAC = rs.getDouble("feeremaincorp");
					Paydate=rs.getString("paydate");
				}else{
					AcctFeeInfo AcctFeeInfoObj = new AcctFeeInfo();
					loanBalance.setFeeList(AcctFeeInfoObj.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
					dConFee = AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
					conFeePauntFAC = loanBalance.getFeeTolValue();
					Paydate =loanBalance.getPutOutDate();
				}
				rs.close();
				pstm.close();
			}

			// Only a BillType '21' bill still in status '0' is posted. With another status nothing
			// is queued, though the fee lookups above have already run.
			String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
			PreparedStatement pstm = conn.prepareStatement(sSql);
			pstm.setString(1, sSerialNo);
			ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
			// BillNo is a new number from DBFunction.getSerialNo, while SerialNo is sTransNo
			// followed by the source bill number.
			String sActionID = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			sTransNo1 =sTransNo+sSerialNo;
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sActionID);// 还款凭证(新)
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "Term", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "BillType", "06");// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			// AheadNum is incremented on loanBalance itself, so the map and LoanBalance carry the
			// same new count.
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			detailMap = SetInputPara(detailMap, "AheadNum", loanBalance.getAheadNum());// 提前还款次数
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
			detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
			detailMap = SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
			detailMap = SetInputPara(detailMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			detailMap = SetInputPara(detailMap, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			detailMap = SetInputPara(detailMap, "PayAmount1",rs.getDouble("PayAmount1"));
			detailMap = SetInputPara(detailMap, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());
			detailMap = SetInputPara(detailMap, "Poundage", rs.getDouble("PoundAge")); // 滞纳金
			detailMap = SetInputPara(detailMap, "batchserialno", rs.getString("batchserialno"));
			detailMap = SetInputPara(detailMap, "TranSchannel", transChannel); // 渠道
			detailMap = SetInputPara(detailMap, "PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			// iDays runs from Paydate to the bill's accounting date, and each term fee is prorated
			// by iDays/30. Example: a deferred fee value of 600 over 15 days gives MonyInte 300.
			// PayPauntFeeAmt scales the term's PayAmount1 the same way.
			int iDays = DateTools.getDays(Paydate,rs.getString("AccDate"));//相差天数按期供费用除以30天折算
			
			double MonyInte =dFeeDeferredValue/30*iDays;
			detailMap = SetInputPara(detailMap, "MonyInte", NumberTools.round(MonyInte,2)); //期供挂帐费用计算起息金额
			detailMap = SetInputPara(detailMap, "PayMonyInte", NumberTools.round(dFeeInte/30*iDays,2)); //期供应收费用计算起息金额
			detailMap = SetInputPara(detailMap, "ConFeeInte", NumberTools.round(dConFee,2)); //预交费用计算起息金额
			double dPayDeferFee=0.0;
			// The deferred fee subject read from the balance map depends on TopBusinessType '020'
			// paired with one BankCodeNo. PayDeferFee is that balance minus MonyInte, e.g. 900 −
			// 300 = 600. With an empty map the balance stays 0 and PayDeferFee becomes −MonyInte.
			HashMap balance = LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
			if(balance.size()>0){
				if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
					dPayDeferFee = (Double)balance.get("240103002");
				}else{
					dPayDeferFee = (Double)balance.get("240101002");
				}
			}
			detailMap = SetInputPara(detailMap, "PayDeferFee", NumberTools.round(dPayDeferFee-MonyInte,2)); 
			detailMap = SetInputPara(detailMap, "PayFeeInte", NumberTools.round(dFeeInte/30*iDays,2)); 
			detailMap = SetInputPara(detailMap, "PayFeeCorp", NumberTools.round(conFeePauntFAC,2)); 
			detailMap = SetInputPara(detailMap, "LateFeeAmt", rs.getDouble("PoundAge")); // 滞纳金
			// PayFeeCorpInte is the late fee plus the bill's actual PayAmount1, while LateFeeAmt
			// and Poundage carry the late fee alone.
			detailMap = SetInputPara(detailMap, "PayFeeCorpInte",rs.getDouble("PoundAge")+rs.getDouble("ActualPayAmount1"));
			detailMap = SetInputPara(detailMap, "PayPauntFeeAmt", NumberTools.round(payAmount1/30*iDays,2)); 
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(detailMap, backBill);
			// The batch serial number is set after CalcBackBill has filled the bill, so this is
			// the value the insert carries.
			backBill.setBatchSerialNo(getStringInputPara(detailMap, "batchserialno"));
			backBill.InsertBackBill();
			
			LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral_2001 = new UpdateLedgerGeneral();
			updateLedgerGeneral_2001.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		}
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null)
				rs.close();
			if (pstm != null)
				pstm.close();
		}
	
	/**
	 * 提前还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	@SuppressWarnings("resource")
	public void HandAheadPayAcc(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Principal prepayment first checks the amount against the loan's balance, rebuilds the
		// schedule helper table and removes schedule rows after the accounting date. CalcAheadPay
		// then fills the new schedule rows, the loan balance and the updated source bill.
		String sTransNo1 = "";
		String transChannel = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sPutOutNo = "";
		double dOverdueCorp=0.0;
		String sSql1 =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "+
		" from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(sSerialNo)+"' ";
		Statement stmt = conn.createStatement();
		ResultSet rs3 = stmt.executeQuery(sSql1);
		if(rs3.next()){
		sPutOutNo = rs3.getString("PutOutNo");
		dOverdueCorp=rs3.getDouble("ActualOverdueCorp");
		transChannel = rs3.getString("TranSchannel");
		}rs3.close();
		stmt.close();
		loanBalance.SetLoanBalance(sPutOutNo, conn);
		
		// Rejects prepaid principal larger than normal plus overdue balance, both rounded to two
		// decimals, unless the loan has one specific LineID. Example: 5000.00 against 3000 + 1500
		// = 4500.00 throws, while an amount equal to the balance passes.
		if(!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(dOverdueCorp,2) > NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),2)){
			throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
		}
		//重建还款计划辅助表并删除账务日期后的还款计划
		loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, conn);
		// These calls are issued before the bill row is read below and do not depend on it.
		loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo,conn);
		loanBackStatus.DeleteLoanBackStatus(sPutOutNo,sAccDate, conn);
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {		
			sTransNo1 =sTransNo+sSerialNo;
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "Term", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			detailMap = SetInputPara(detailMap, "AheadNum", loanBalance.getAheadNum());// 提前还款次数
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
			detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
			detailMap = SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
			detailMap = SetInputPara(detailMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			detailMap = SetInputPara(detailMap, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			detailMap = SetInputPara(detailMap, "PayAmount1",rs.getDouble("PayAmount1"));
			detailMap = SetInputPara(detailMap, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());
			detailMap = SetInputPara(detailMap, "Poundage", rs.getDouble("PoundAge")); // 滞纳金
			detailMap = SetInputPara(detailMap, "PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
			detailMap = SetInputPara(detailMap, "TranSchannel", transChannel); // 渠道
			double feeCorpLoan=0;
			// The fee principal subject switches on the same TopBusinessType '020' and BankCodeNo
			// pair. FeeInte is the bill's actual PayAmount1 less that balance, e.g. 1200 − 1000 =
			// 200.
			HashMap balance = LedgerGeneral.getBalance(sPutOutNo, "LAS", conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
				feeCorpLoan = NumberTools.toDouble((Double)balance.get("112205004"));
			}else{
				feeCorpLoan = NumberTools.toDouble((Double)balance.get("112201001"));
			}
			double dIntaoFine=rs.getDouble("ActualPayAmount1")-feeCorpLoan;
			detailMap = SetInputPara(detailMap, "FeeInte", dIntaoFine);
			double dAvgFeeAmt=0;
			// AvgFeeAmt is taken from a subject balance only for one BankCodeNo with business type
			// '1010160'. Every other loan posts 0, as does AvgInte.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002")&&loanBalance.getBusinessType().equals("1010160")){
				dAvgFeeAmt=NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
			}
			detailMap = SetInputPara(detailMap, "AvgFeeAmt", dAvgFeeAmt);
			detailMap = SetInputPara(detailMap, "AvgInte", 0.0);
			// CalcPreLoanBalance runs after the schedule calculation and before any update is
			// queued. The new schedule rows are inserted rather than updated, because rows after
			// the accounting date were deleted above.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(detailMap, backBill);
			calcAheadPay.CalcLoanBackStatus(detailMap, loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(detailMap, loanBalance);
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral_2001 = new UpdateLedgerGeneral();
			updateLedgerGeneral_2001.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		}
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null)
				rs.close();
			if (pstm != null)
				pstm.close();
		}
		/**
		 * 冲账
		 * @param sTransNo    交易号
		 * @param sSerialNo   台帐流水号
		 * */
		public void HandFreePayAmount(String sTransNo, String sSerialNo, String sAccDate,
				Connection conn) throws Exception {
			// Write-off posting for a BillType '21' bill, read without a status filter; it queues
			// a new bill with a fresh BillNo. Transaction '2006' posts BillType '16' and '2005'
			// posts BillType '15', each with the six Free amounts. Any other transaction number
			// leaves BillType and the Free keys unset in the map.
			String sTransNo1 = "";
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			LoanBalance  loanBalance = new LoanBalance();
			BackBill backBill = new BackBill();
			// The BillNo is drawn before the bill is read, so a number is taken even when no bill
			// matches.
			String sActionID=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			backBill.OpenUpdateBackBill(conn);
			backBill.OpenInsertBackBill(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			// Ledger general is opened with separate update and insert statements, unlike the
			// combined OpenUpAndInLedgerGeneral used by most other methods.
			ledgerGeneral.OpenUpdateLedgerGeneral(conn);
			ledgerGeneral.OpenInsertLedgerGeneral(conn);
			HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
			String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
						  "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte," +
						  "dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
						  "FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  FROM Back_Bill WHERE BillType='21' and BillNo=?  ";						  
			PreparedStatement pstm = conn.prepareStatement(sSql);
			pstm.setString(1, sSerialNo);
			ResultSet rs = pstm.executeQuery();	
		 if (rs.next()) {
				sTransNo1 =sTransNo+sActionID;
				detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
				detailMap = SetInputPara(detailMap, "BillNo", sActionID);// 还款凭证(新)
				detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
				detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
				detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
				detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
				detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
				detailMap = SetInputPara(detailMap, "AheadNum", rs.getInt("AheadNum"));// 提前还款次数
				if(sTransNo.equals("2006")){
					detailMap = SetInputPara(detailMap, "BillType", "16");
					detailMap = SetInputPara(detailMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
					detailMap = SetInputPara(detailMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					detailMap = SetInputPara(detailMap, "FreePayCorp", rs.getDouble("FreePayCorp"));
					detailMap = SetInputPara(detailMap, "FreePayInte", rs.getDouble("FreePayInte"));
					detailMap = SetInputPara(detailMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					detailMap = SetInputPara(detailMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
				}
				if(sTransNo.equals("2005")){
					detailMap = SetInputPara(detailMap, "BillType", "15");
					detailMap = SetInputPara(detailMap, "FreePayAmount", rs.getDouble("FreePayAmount"));
					detailMap = SetInputPara(detailMap, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					detailMap = SetInputPara(detailMap, "FreePayCorp", rs.getDouble("FreePayCorp"));
					detailMap = SetInputPara(detailMap, "FreePayInte", rs.getDouble("FreePayInte"));
					detailMap = SetInputPara(detailMap, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					detailMap = SetInputPara(detailMap, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
				}
				
				detailMap = SetInputPara(detailMap, "TranSchannel",rs.getString("Transchannel"));// 渠道
				detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
				detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
				
				loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
				detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
				detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
				detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
				detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
				detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
				detailMap = SetInputPara(detailMap,"BankCodeNo", loanBalance.getBankCodeNo());
				detailMap = SetInputPara(detailMap,"TopBusinessType", loanBalance.getTopBusinessType());
				CalcAheadPay calcAheadPay = new CalcAheadPay();
				calcAheadPay.CalcBackBill(detailMap, backBill);
				backBill.InsertBackBill();
				
				// BackBill is registered before LoanBalance here; every other handler registers
				// LoanBalance first.
				LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("BackBill",backBill).register("LoanBalance",loanBalance));
				
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				UpdateLedgerGeneral updateLedgerGeneral_50015006 = new UpdateLedgerGeneral();
				updateLedgerGeneral_50015006.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
			}
				backBill.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				if (rs != null)
					rs.close();
				if (pstm != null)
					pstm.close();
		}
	
	/**
	 * IRR费用还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	public void IRRHandPayConFee(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// IRR fee repayment, unlike HandPayConFee, runs no balance check, inserts a new bill with
		// a fresh BillNo and uses DeductType 'B'. The source bill's BillType is kept.
		String sTransNo1 = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
			String sActionID=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			sTransNo1=sTransNo+sActionID;
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sActionID);// 还款凭证(新)
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			detailMap = SetInputPara(detailMap, "DeductType", "B");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
			detailMap = SetInputPara(detailMap, "DisDate", loanBalance.getDisDate());// 放款日期 
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());
			
			detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());
			detailMap = SetInputPara(detailMap, "ConsultFee", rs.getDouble("ConsultFee"));// 预缴费用
	        detailMap = SetInputPara(detailMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));// 实际预缴费用
	        detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
	        detailMap = SetInputPara(detailMap, "TranSchannel", rs.getString("transchannel"));   //渠道
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(detailMap, backBill);
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			
			LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral_6031 = new UpdateLedgerGeneral();
			updateLedgerGeneral_6031.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		}
			backBill.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null)
				rs.close();
			if (pstm != null)
				pstm.close();
			
	}
	
	/**
	 * 费用还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	public void HandPayConFee(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Fee repayment that updates the source bill in place, with BillNo staying sSerialNo.
		// First, checkBalance on the bill's InteSubjectNo must find a ledger balance of at least
		// ActualConsultFee, or the method throws.
		String sTransNo1 = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
			//校验余额是否存在问题
			if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
		sTransNo1 =sTransNo+sSerialNo;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
		detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
		detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
		loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
		detailMap = SetInputPara(detailMap, "DisDate", loanBalance.getDisDate());// 放款日期 
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());
		
		detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());
		detailMap = SetInputPara(detailMap, "ConsultFee", rs.getDouble("ConsultFee"));// 预缴费用
        detailMap = SetInputPara(detailMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));// 实际预缴费用
        detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
        detailMap = SetInputPara(detailMap, "TranSchannel", rs.getString("transchannel"));   //渠道
		CalcLoanPay calcLoanPay = new CalcLoanPay();
		calcLoanPay.CalcBackBill(detailMap, backBill);
		backBill.UpdateBackBill();
		loanBalance.UpdateLoanBalance();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
		
		backBill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		loanBalance.executeBatch();
		UpdateLedgerGeneral updateLedgerGeneral_6031 = new UpdateLedgerGeneral();
		updateLedgerGeneral_6031.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
	}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	/**
	 * IRR预交费用还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	public void IRRHandPrePayConFee(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Reads a bill already in status '1' and posts a new BillType '00' bill whose BillNo and
		// SerialNo are both sTransNo followed by sSerialNo. The bill carries the consult fee and
		// PayAmount1 pairs.
		String sTransNo1 = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
		sTransNo1 =sTransNo+sSerialNo;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sTransNo1);// 还款凭证(新)
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
		detailMap = SetInputPara(detailMap, "BillType", "00");// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
		detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
		loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
		detailMap = SetInputPara(detailMap, "DisDate", loanBalance.getDisDate());// 放款日期 
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());
		detailMap = SetInputPara(detailMap, "ConsultFee", rs.getDouble("ConsultFee"));// 预缴费用
        detailMap = SetInputPara(detailMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));// 实际预缴费用
        detailMap = SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
        detailMap = SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
		
        detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());
        detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
        detailMap = SetInputPara(detailMap, "TranSchannel", rs.getString("transchannel"));   //渠道
		CalcLoanPay calcLoanPay = new CalcLoanPay();
		calcLoanPay.CalcBackBill(detailMap, backBill);
		backBill.InsertBackBill();
		loanBalance.UpdateLoanBalance();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
		
		backBill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		loanBalance.executeBatch();
		UpdateLedgerGeneral updateLedgerGeneral_6027 = new UpdateLedgerGeneral();
		updateLedgerGeneral_6027.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
	}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	/**
	 * 预交费用还款敲帐
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	public void HandPrePayConFee(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Prepaid-fee repayment that updates the source bill. Both the consult fee and PayAmount1
		// must be covered by their subject balances, and which subject pair is checked depends on
		// TopBusinessType '020' with one BankCodeNo. Example: ActualConsultFee 100 against a
		// subject balance of 80 fails the first check and throws before anything is queued.
		String sTransNo1 = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sSql = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
			//校验余额是否存在问题
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())) {
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
		sTransNo1 =sTransNo+sSerialNo;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
		detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
		detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
		loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
		detailMap = SetInputPara(detailMap, "DisDate", loanBalance.getDisDate());// 放款日期 
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "BankCodeNo",loanBalance.getBankCodeNo());
		detailMap = SetInputPara(detailMap, "ConsultFee", rs.getDouble("ConsultFee"));// 预缴费用
        detailMap = SetInputPara(detailMap, "ActualConsultFee", rs.getDouble("ActualConsultFee"));// 实际预缴费用
        detailMap = SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
        detailMap = SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
        
        detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());
        detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
        detailMap = SetInputPara(detailMap, "TranSchannel", rs.getString("transchannel"));   //渠道
		CalcLoanPay calcLoanPay = new CalcLoanPay();
		calcLoanPay.CalcBackBill(detailMap, backBill);
		backBill.UpdateBackBill();
		loanBalance.UpdateLoanBalance();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
		
		backBill.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		loanBalance.executeBatch();
		UpdateLedgerGeneral updateLedgerGeneral_6027 = new UpdateLedgerGeneral();
		updateLedgerGeneral_6027.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
	}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	
	/**
	 * Fetches a value from the sequence named SEQ_CLEAN through StringTools.getSequence on the
	 * given connection.
	 */
	private String getAccountNo(Connection connection) throws Exception {
		return StringTools.getSequence(connection, "SEQ_CLEAN");	

	}
	
	public void HandPayAccDC(String sTransNo, String sSerialNo, String sAccDate,
			Connection conn) throws Exception {
		// Applies the same check guard and bill, schedule and balance updates as HandPayAcc, but
		// never calls LedgerDeal. Only the subject totals are rebuilt through HandLedgerGeneral,
		// and the bill query reads no dc columns or channel.
		String sTransNo1 = "";
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType," +
			"PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp," +
			"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1," +
			"AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		PreparedStatement pstm = conn.prepareStatement(sSql);
		pstm.setString(1, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
			//校验数据是否有效
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		}
			sTransNo1 =sTransNo+sSerialNo;
			detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
			detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
			detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
			detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
			detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
			detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
			detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
			detailMap = SetInputPara(detailMap, "AheadNum", rs.getInt("AheadNum"));// 提前还款次数
			detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
			detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
			detailMap = SetInputPara(detailMap, "SendDate", rs.getString("SendDate"));//上传日期
			loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
			detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
			detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
			detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
			detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
	        detailMap = SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
	        detailMap = SetInputPara(detailMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
	        detailMap = SetInputPara(detailMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
	        detailMap = SetInputPara(detailMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
	        detailMap = SetInputPara(detailMap, "PayOutInte", rs.getDouble("PayOutInte"));
	        detailMap = SetInputPara(detailMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
	        detailMap = SetInputPara(detailMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
	        detailMap = SetInputPara(detailMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
	        detailMap = SetInputPara(detailMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
	        detailMap = SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
	        detailMap = SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
	        detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());
	        detailMap = SetInputPara(detailMap, "PayMoney", rs.getDouble("PayMoney"));
	        detailMap = SetInputPara(detailMap, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
	        detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());//客户类型
			
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(detailMap, backBill);
			calcLoanPay.CalcLoanBackStatus(detailMap, loanBackStatus);
			// Uses CalcLoanBalance, which takes no connection, instead of
			// CalcLoanBalanceLoanStatus.
			calcLoanPay.CalcLoanBalance(detailMap, loanBalance);
			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			UpdateLedgerGeneral updateLedgerGeneral_6027 = new UpdateLedgerGeneral();
			updateLedgerGeneral_6027.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		}
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			if (rs != null)
				rs.close();
			if (pstm != null)
				pstm.close();
	}

	
	/**
	 * Runs the batch deduction posting with return channel '10'.
	 */
	public void BatchPayAcc(String sTransNo,String sAccDate, Connection conn) throws Exception{
		BatchPayAcc(sTransNo, sAccDate, "10", conn);
	}
	
	/**
	 * 批量扣款敲帐
	 * @param sTransNo         交易号
	 * @param sAccDate         账务日期
	 * @param sReturnChannel   回盘渠道
	 */
	public void BatchPayAcc(String sTransNo,String sAccDate, String sReturnChannel, Connection conn) throws Exception {
		// sAccDate1 is the compact date used as the BillNo prefix. iSerialNo starts at the value
		// NumberTools.getMaxNo returns for that prefix and grows by one per posted bill. Example:
		// if it returns 41, the first new bill ends in 00000042.
		String sAccDate1 = DateTools.getStringDate(sAccDate);
		int iSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate1, 8, conn);
		String sPreNo="";
		
		ArrayList<String> PutApplist = new ArrayList<String>();		
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTemp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();			
		LoanBalance  loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();
		
		backBill.OpenInsertBackBill(conn);	
		backBillTemp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		// pstm reloads a loan's LoanBalance. pstms lists Deduct_Data rows with a positive total
		// actual amount, for loans in status '0' or '1' without a transfer contract, ordered by
		// loan and term so all rows of one loan arrive together.
		PreparedStatement pstm = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		PreparedStatement pstms = conn.prepareStatement
		("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  " +
				"and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" +
				"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 " +
				"and lb.loanstatus in ('0','1') " +
				" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet rs = pstms.executeQuery();
		try{
		while(rs.next()){
			String sPutOutNo	= rs.getString("PutOutNo");
			// LoanBalance is reloaded only when the loan number changes. The in-memory changes
			// CalcLoanBalance makes for one term therefore carry into the same loan's next term.
			if(sPreNo.equals("") || !sPreNo.equals(sPutOutNo)){
				pstm.setString(1, sPutOutNo);
				ResultSet rs1 = pstm.executeQuery();
				if(rs1.next()){
					loanBalance.SetLoanBalance(rs1);
				}rs1.close();					
				sPreNo = sPutOutNo;
			}
					
			HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();
			// The Actual columns of Deduct_Data act as caps in the waterfall below, and
			// ActualAmount1 is the amount actually deducted.
			double dOverduecorp = rs.getDouble("PayOverdueCorp"); //逾期本金
			double dActualOverduecorp = rs.getDouble("ActualOverdueCorp");
			double dInte = rs.getDouble("PayInte");
			double dActualInte = rs.getDouble("ActualInte");
			double dInnerInte = rs.getDouble("PayInnerInte");
			double dActualInnerInte = rs.getDouble("ActualInnerInte");
			double dOutInte = rs.getDouble("PayOutInte");
			double dActualOutInte = rs.getDouble("ActualOutInte");
			double dInnerInteFine = rs.getDouble("PayInnerInteFine");
			double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double dOutInteFine = rs.getDouble("PayOutInteFine");
			double dActualOutInteFine = rs.getDouble("ActualOutInteFine");
			double dPayAmount1 = rs.getDouble("PayAmount1");
			double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");
			//用于扣缴的金额
			double dActualAmount1 = rs.getDouble("ActualAmount1");
			rs.getDouble("ActualAmount2");
			rs.getDouble("ActualAmount3");
			String sAccountNo =rs.getString("DeductAccNo");
			rs.getString("DeductAccNo1");
			rs.getString("DeductAccNo2");

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			dataMap = SetInputPara(dataMap,"PayCurrentCorp", rs.getDouble("PayCurrentCorp"),false);
			dataMap = SetInputPara(dataMap, "PayInte", dInte);
			dataMap = SetInputPara(dataMap,"ActualCurrentCorp", rs.getDouble("ActualCurrentCorp"),false);
			dataMap = SetInputPara(dataMap,"PayDefaultCorp", rs.getDouble("PayDefaultCorp"),false);
			dataMap = SetInputPara(dataMap, "PayInnerInte", dInnerInte,false);
			dataMap = SetInputPara(dataMap, "ActualDefaultCorp", rs.getDouble("ActualDefaultCorp"),false);
			dataMap = SetInputPara(dataMap,"PayOverdueCorp", dOverduecorp,false);
	        dataMap = SetInputPara(dataMap, "PayOutInte", dOutInte,false);
	        dataMap = SetInputPara(dataMap, "PayInnerInteFine", dInnerInteFine,false);
	        dataMap = SetInputPara(dataMap, "PayOutInteFine", dOutInteFine,false);
	        dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID(),false);// 所属机构
	        dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod(),false);// 只还息的宽限天数
			dataMap = SetInputPara(dataMap, "TransNo", sTransNo,false);// 交易号码
			dataMap = SetInputPara(dataMap, "BillType", "22",false);
			dataMap = SetInputPara(dataMap, "AccountFlag", rs.getString("AccountFlag"),false);
	        dataMap = SetInputPara(dataMap, "AccDate", sAccDate,false);// 账务日期
	        dataMap = SetInputPara(dataMap, "DeductType", "B",false);// 账户类型
	        dataMap = SetInputPara(dataMap, "ReturnChannel", sReturnChannel,false);// 回盘渠道
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo,false);// 借据号
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"),false);
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"),false);
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"),false);// 还款日				
	        dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency(),false);// 币种
	        dataMap = SetInputPara(dataMap, "DeductAccNo1", "",false);
	        dataMap = SetInputPara(dataMap, "DeductAccNo2", "",false);
	        dataMap = SetInputPara(dataMap, "PayAmount1", dPayAmount1,false);
	        // Only a positive deducted amount produces a bill. It is spread over the caps in
	        // order: fee, out fine, inner fine, out interest, inner interest, interest, overdue
	        // principal. Example: 300 against caps 50, 10, 0, 20, 0, 100, 500 gives 50, 10, 0, 20,
	        // 0, 100 and 120 overdue principal. Any amount beyond the overdue principal cap is not
	        // assigned to a key.
	        if(dActualAmount1>0){	        
		        iSerialNo++;
		        // BillNo is the compact date plus the counter padded to eight digits, and SerialNo
		        // prefixes it with sTransNo.
		        String sSerialNo = sAccDate1 + NumberTools.lPad(iSerialNo, 8, '0');
			    String sNo=sTransNo+sSerialNo;      //台帐流水号
			    //扣款金额依次冲抵费用、罚息、利息、逾期本金
			    double dRemain;
			    if(dActualAmount1>dActualPayAmount1){
			    	dRemain=dActualAmount1-dActualPayAmount1;
			    	dataMap = SetInputPara(dataMap, "ActualPayAmount1",dActualPayAmount1);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualPayAmount1",dActualAmount1);
			    	dRemain=0;
			    }
			    if(dRemain>dActualOutInteFine){
			    	dRemain=dRemain-dActualOutInteFine;
			    	dataMap = SetInputPara(dataMap, "ActualOutInteFine",dActualOutInteFine);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualOutInteFine",dRemain);
			    	dRemain=0;
			    }
			    if(dRemain>dActualInnerInteFine){
			    	dRemain=dRemain-dActualInnerInteFine;
			    	dataMap = SetInputPara(dataMap, "ActualInnerInteFine",dActualInnerInteFine);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualInnerInteFine",dRemain);
			    	dRemain=0;
			    }
			    if(dRemain>dActualOutInte){
			    	dRemain=dRemain-dActualOutInte;
			    	dataMap = SetInputPara(dataMap, "ActualOutInte",dActualOutInte);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualOutInte",dRemain);
			    	dRemain=0;
			    }
			    if(dRemain>dActualInnerInte){
			    	dRemain=dRemain-dActualInnerInte;
			    	dataMap = SetInputPara(dataMap, "ActualInnerInte",dActualInnerInte);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualInnerInte",dRemain);
			    	dRemain=0;
			    }
			    if(dRemain>dActualInte){
			    	dRemain=dRemain-dActualInte;
			    	dataMap = SetInputPara(dataMap, "ActualInte",dActualInte);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualInte",dRemain);
			    	dRemain=0;
			    }
			    if(dRemain>dActualOverduecorp){
			    	dataMap = SetInputPara(dataMap, "ActualOverdueCorp",dActualOverduecorp);
			    }else{
			    	dataMap = SetInputPara(dataMap, "ActualOverdueCorp",dRemain);
			    }
			    dataMap = SetInputPara(dataMap, "BillNo", sSerialNo,false);// 还款凭证
			    dataMap = SetInputPara(dataMap, "SerialNo", sNo,false);
				dataMap = SetInputPara(dataMap, "DeductAccNo", sAccountNo,false);
				// The map's LoanBalance is normal plus overdue balance as they stand before
				// CalcLoanBalance runs for this row.
				dataMap = SetInputPara(dataMap, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
				dataMap = SetInputPara(dataMap, "OverDueInte", rs.getDouble("OverDueInte"),false);
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(dataMap, backBill);
				calcLoanPay.CalcLoanBackStatus(dataMap, loanBackStatus);
				calcLoanPay.CalcLoanBalance(dataMap, loanBalance);
				// In this loop LedgerDeal runs before the insert and updates are queued, so it
				// sees the entities just as the three calculations left them.
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();		
				PutApplist.add(sSerialNo);
				iCount++;
	        }
		    // The Deduct_Data row is deleted for every row read, including rows whose
		    // ActualAmount1 is not positive and so posted nothing.
		    deductData.DeleteDeductData(sPutOutNo, getIntInputPara(dataMap,"STerm"),getIntInputPara(dataMap,"AheadNum"),rs.getString("AccountFlag"));
			
			// Every 500 posted bills, all batches run, the collected bill numbers go to
			// batchUpdateInteFine, and the work is committed. A later exception rolls back only
			// what followed the last commit.
			if(iCount>=500){
				iCount=0;
				backBill.executeBatch();	
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				deductData.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				//批量更新延期标识位
				backBillTemp.batchUpdateInteFine(PutApplist,conn);
				conn.commit();
				PutApplist.clear(); 
			}
		}		
		// The final flush handles the rows after the last full chunk and is followed by one more
		// commit.
		backBill.executeBatch();	
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		deductData.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		
		//批量更新延期标识位
		backBillTemp.batchUpdateInteFine(PutApplist,conn);		
		PutApplist.clear(); 
		conn.commit();
		
		backBill.close();
		backBillTemp.close();
		loanBackStatus.close();
		loanBalance.close();
		deductData.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		pstm.close();
		pstms.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }
    }
	
	/**
	 * 还款日批量敲帐(模式二)
	 * @param sTransNo    交易号
	 * @param sAccDate    还款日
	 */
	public void BatchPayAccLF(String sTransNo,String sAccDate, Connection conn) throws Exception {
		// Posts BillType '11' bills on a pay date for TransModle '2' loans in status '0', '1' or
		// '10' with no commonflag. Each schedule row due on sAccDate with a positive PayAmount1
		// gets one bill.
		String sAccDate1 = DateTools.getStringDate(sAccDate);
		int iSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate1, 8, conn);
		String sPreNo="";
		
		ArrayList<String> PutApplist = new ArrayList<String>();		
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTemp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();			
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);	
		backBillTemp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement pstm = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		PreparedStatement pstms = conn.prepareStatement
		("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null " +
				"and Transmodle='2' and ls.paydate=? ");
		pstms.setString(1, sAccDate);
		ResultSet rs = pstms.executeQuery();
		try{
		while(rs.next()){
			String sPutOutNo	= rs.getString("PutOutNo");
			if(sPreNo.equals("") || !sPreNo.equals(sPutOutNo)){
				pstm.setString(1, sPutOutNo);
				ResultSet rs1 = pstm.executeQuery();
				if(rs1.next()){
					loanBalance.SetLoanBalance(rs1);
				}rs1.close();					
				sPreNo = sPutOutNo;
			}
					
			HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();
			double dOverduecorp = rs.getDouble("PayOverdueCorp"); //逾期本金
			double dActualOverduecorp = rs.getDouble("ActualOverdueCorp");
			double dInte = rs.getDouble("PayInte");
			double dActualInte = rs.getDouble("ActualInte");
			double dInnerInte = rs.getDouble("PayInnerInte");
			double dActualInnerInte = rs.getDouble("ActualInnerInte");
			double dOutInte = rs.getDouble("PayOutInte");
			double dActualOutInte = rs.getDouble("ActualOutInte");
			double dInnerInteFine = rs.getDouble("PayInnerInteFine");
			double dActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double dOutInteFine = rs.getDouble("PayOutInteFine");
			double dActualOutInteFine = rs.getDouble("ActualOutInteFine");
			double dPayAmount1 = rs.getDouble("PayAmount1");
			double dActualPayAmount1 = rs.getDouble("ActualPayAmount1");

			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			dataMap = SetInputPara(dataMap, "PayInte", dInte);
	        dataMap = SetInputPara(dataMap, "PayInnerInte", dInnerInte);
	        dataMap = SetInputPara(dataMap, "PayOutInte", dOutInte);
			dataMap = SetInputPara(dataMap, "PayOverdueCorp", dOverduecorp);
	        dataMap = SetInputPara(dataMap, "PayInnerInteFine", dInnerInteFine);
	        dataMap = SetInputPara(dataMap, "PayOutInteFine", dOutInteFine);
	        dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());// 所属机构
	        dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			dataMap = SetInputPara(dataMap, "TransNo", sTransNo);// 交易号码
			dataMap = SetInputPara(dataMap, "BillType", "11");
	        dataMap = SetInputPara(dataMap, "AccDate", sAccDate);// 账务日期
	        dataMap = SetInputPara(dataMap, "DeductType", "B");// 账户类型
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);// 借据号
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));// 还款日				
	        dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());// 币种
	        dataMap = SetInputPara(dataMap, "PayAmount1", dPayAmount1);
		    dataMap = SetInputPara(dataMap, "BankCodeNo", loanBalance.getBankCodeNo());
		    dataMap = SetInputPara(dataMap,"CustomerType", loanBalance.getCustomerType());
		    dataMap = SetInputPara(dataMap,"SendDate",StringFunction.getTodayNow());
		    //按剩余期数摊销费用
		    double AvgFeeAmt = 0.0;
			// Only for one BankCodeNo with business type '1010160' is a subject balance spread
			// over the remaining terms: AvgFeeAmt = balance / (CTerm − STerm), e.g. 1200 / (12 −
			// 6) = 200. When the difference is 0, AvgFeeAmt stays 0.
			if("RL20150105000002".equals(loanBalance.getBankCodeNo())&& "1010160".equals(loanBalance.getBusinessType())){
				double total = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());  
				int sterm_yq = loanBalance.getCTerm() - rs.getInt("STerm");
				if(loanBalance.getBusinessType().equals("1010160") && sterm_yq != 0){
					AvgFeeAmt = total/sterm_yq;
				}
			}
		    dataMap = SetInputPara(dataMap, "AvgFeeAmt", AvgFeeAmt);
	        
		    // The source amount is the row's PayAmount1, the caps are its Actual columns, and they
		    // are applied in the same order as BatchPayAcc. Example: PayAmount1 80 with
		    // ActualPayAmount1 30 takes 30 and leaves 50 for the fines, interest and overdue
		    // principal. When PayAmount1 is not above ActualPayAmount1, all of PayAmount1 is taken
		    // and nothing remains.
		    if(dPayAmount1 >0){
		    	iSerialNo++;
		    	String sSerialNo = sAccDate1 + NumberTools.lPad(iSerialNo, 8, '0');
		    	String sNo=sTransNo+sSerialNo;      //台帐流水号
		    	double dRemain;
		    	if(dPayAmount1>dActualPayAmount1){
				    dRemain=dPayAmount1-dActualPayAmount1;
				    dataMap = SetInputPara(dataMap, "ActualPayAmount1",dActualPayAmount1);
				}else{
					dataMap = SetInputPara(dataMap, "ActualPayAmount1",dPayAmount1);
					dRemain=0;
				}
				if(dRemain>dActualOutInteFine){
					dRemain=dRemain-dActualOutInteFine;
					dataMap = SetInputPara(dataMap, "ActualOutInteFine",dActualOutInteFine);
				}else{
					dataMap = SetInputPara(dataMap, "ActualOutInteFine",dRemain);
					dRemain=0;
				}
				if(dRemain>dActualInnerInteFine){
					dRemain=dRemain-dActualInnerInteFine;
					dataMap = SetInputPara(dataMap, "ActualInnerInteFine",dActualInnerInteFine);
				}else{
					dataMap = SetInputPara(dataMap, "ActualInnerInteFine",dRemain);
					dRemain=0;
				}
				if(dRemain>dActualOutInte){
					dRemain=dRemain-dActualOutInte;
					dataMap = SetInputPara(dataMap, "ActualOutInte",dActualOutInte);
				}else{
					dataMap = SetInputPara(dataMap, "ActualOutInte",dRemain);
					dRemain=0;
				}
				if(dRemain>dActualInnerInte){
					dRemain=dRemain-dActualInnerInte;
					dataMap = SetInputPara(dataMap, "ActualInnerInte",dActualInnerInte);
				}else{
					dataMap = SetInputPara(dataMap, "ActualInnerInte",dRemain);
					dRemain=0;
				}
				if(dRemain>dActualInte){
					dRemain=dRemain-dActualInte;
					dataMap = SetInputPara(dataMap, "ActualInte",dActualInte);
				}else{
					dataMap = SetInputPara(dataMap, "ActualInte",dRemain);
					dRemain=0;
				}
				if(dRemain>dActualOverduecorp){
					dataMap = SetInputPara(dataMap, "ActualOverdueCorp",dActualOverduecorp);
				}else{
					dataMap = SetInputPara(dataMap, "ActualOverdueCorp",dRemain);
				}
			
				dataMap = SetInputPara(dataMap, "BillNo", sSerialNo);// 还款凭证
			    dataMap = SetInputPara(dataMap, "SerialNo", sNo);
			    
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(dataMap, backBill);
				calcLoanPay.CalcLoanBalance(dataMap, loanBalance);
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();		
				PutApplist.add(sSerialNo);
				iCount++;
		    }
			
			// Chunks of 500 bills are committed as in BatchPayAcc; rows with a PayAmount1 of 0 do
			// not count toward a chunk.
			if(iCount>=500){
				iCount=0;
				backBill.executeBatch();	
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				//批量更新延期标识位
				backBillTemp.batchUpdateInteFine(PutApplist,conn);
				conn.commit();	
				PutApplist.clear(); 
			}
		}		
		backBill.executeBatch();	
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		
		//批量更新延期标识位
		backBillTemp.batchUpdateInteFine(PutApplist,conn);		
		PutApplist.clear(); 
		conn.commit();
		
		backBill.close();
		backBillTemp.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();

		rs.close();
		pstm.close();
		pstms.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }
    }
	
	
	/**
	 * 模式三、四还款
	 * @param sTransNo    交易号
	 * @param sPutOutNo   借据号
	 * @param SZInfo      期次、账务日期、渠道
	 */
	public void BatchPayAccSZ(String sTransNo,String sPutOutNo,HashMap<String, String> SZInfo,
			String sPutOutNo2,Connection conn) throws Exception {
		// SZInfo supplies the term under 'Sterm', the accounting date under 'ACCDATE' and the
		// channel under 'TranSchannel'. The term is bound as a string against ls.sterm.
		String sSeq=DataConvert.toString(SZInfo.get("Sterm"));
		String sAccDate = DataConvert.toString(SZInfo.get("ACCDATE"));
		String sTransChannel = DataConvert.toString(SZInfo.get("TranSchannel"));
		String sAccDate1= DateTools.getStringDate(sAccDate);
	
		int iSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate1, 8, conn);
		int i = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// Reads only schedule rows of the given loan and term, for TransModle '3' or '4' loans in
		// status '0' or '1' with no commonflag. sPutOutNo is then overwritten with each row's own
		// loan number.
		PreparedStatement pstm = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement pstms = conn.prepareStatement
		("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') " +
				"and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		pstms.setString(1, sSeq);
		pstms.setString(2, sPutOutNo);
		ResultSet rs = pstms.executeQuery();
		try{
			
		while(rs.next()){
			sPutOutNo	= rs.getString("PutOutNo");
	
			// LoanBalance is reloaded on every row, without the loan-number cache BatchPayAcc
			// uses.
			pstm.setString(1, sPutOutNo);
			ResultSet rs1 = pstm.executeQuery();
			if(rs1.next()){
				loanBalance.SetLoanBalance(rs1);
			}rs1.close();					

			HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();

			// Every row gets a bill whatever its amounts; the dc columns are the only amounts
			// placed in the map.
			iSerialNo++;
			String sSerialNo = sAccDate1 + NumberTools.lPad(iSerialNo, 8, '0');
			String sNo=sTransNo+sSerialNo;      //台帐流水号
            dataMap = SetInputPara(dataMap, "BillNo", sSerialNo);// 还款凭证
		    dataMap = SetInputPara(dataMap, "SerialNo", sNo);            	
		    dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());// 所属机构
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数						
			dataMap = SetInputPara(dataMap, "TransNo", sTransNo);// 交易号码
			dataMap = SetInputPara(dataMap, "BillType", "11");
	        dataMap = SetInputPara(dataMap, "AccDate", sAccDate);// 账务日期
	        dataMap = SetInputPara(dataMap, "DeductType", "B");// 账户类型
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);// 借据号
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));// 还款日				
	        dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());// 币种
		    dataMap = SetInputPara(dataMap, "BankCodeNo",loanBalance.getBankCodeNo());
		    dataMap = SetInputPara(dataMap, "CustomerType",loanBalance.getCustomerType()); 
		    dataMap = SetInputPara(dataMap, "SendDate",StringFunction.getTodayNow()); 
		    dataMap = SetInputPara(dataMap, "dcPayCorp",rs.getDouble("dcPayCorp"));
			dataMap = SetInputPara(dataMap, "dcActualCorp",rs.getDouble("dcActualCorp"));
			dataMap = SetInputPara(dataMap, "dcPayInte",rs.getDouble("dcPayInte"));
			dataMap = SetInputPara(dataMap, "dcActualInte",rs.getDouble("dcActualInte"));
			dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
			dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));
			dataMap = SetInputPara(dataMap, "TranSchannel", sTransChannel);
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(dataMap, backBill);					
			// LedgerDeal runs before the bill insert and updates are queued, as in the other batch
			// loops.
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
			backBill.InsertBackBill();
			loanBackStatus.UpdateSql();
			loanBalance.UpdateLoanBalance();
			i++;
			// Every 500 rows, the batches run and are committed. This method has no PutApplist or
			// batchUpdateInteFine step.
			if(i>=500){
				i=0;
				backBill.executeBatch();	
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
			}
		}backBill.executeBatch();	
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		conn.commit();
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		pstm.close();
		pstms.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }

	}

	/**
	 * IRR模式三、四还款
	 * @param sTransNo    交易号
	 * @param sPutOutNo   借据号
	 * @param SZInfo      期次、账务日期、渠道
	 */
	public void IRRBatchPayAccSZ(String sTransNo,String sPutOutNo,HashMap<String, String> SZInfo,
			String sPutOutNo2,Connection conn) throws Exception {
		// Selects rows and reads SZInfo keys the same way as BatchPayAccSZ, but posts BillType
		// '04' and adds PayCorpInte = dcPayCorp + dcPayInte (e.g. 800 + 200 = 1000). Ledger
		// general is opened with OpenUpdateLedgerGeneral only.
		String sSeq=DataConvert.toString(SZInfo.get("Sterm"));
		String sAccDate = DataConvert.toString(SZInfo.get("ACCDATE"));
		String sTransChannel = DataConvert.toString(SZInfo.get("TranSchannel"));
		String sAccDate1= DateTools.getStringDate(sAccDate);
			
		int iSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate1, 8, conn);
		int i = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		PreparedStatement pstm = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement pstms = conn.prepareStatement
		("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') " +
				"and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		pstms.setString(1, sSeq);
		pstms.setString(2, sPutOutNo);
		ResultSet rs = pstms.executeQuery();
		try{
			
		while(rs.next()){
			sPutOutNo	= rs.getString("PutOutNo");
	
				pstm.setString(1, sPutOutNo);
				ResultSet rs1 = pstm.executeQuery();
				if(rs1.next()){
					loanBalance.SetLoanBalance(rs1);
				}rs1.close();					

			HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();

		    iSerialNo++;
			String sSerialNo = sAccDate1 + NumberTools.lPad(iSerialNo, 8, '0');
			String sNo=sTransNo+sSerialNo;      //台帐流水号
            dataMap = SetInputPara(dataMap, "BillNo", sSerialNo);// 还款凭证
		    dataMap = SetInputPara(dataMap, "SerialNo", sNo );            	
		    dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种	
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());// 所属机构
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数						
			dataMap = SetInputPara(dataMap, "TransNo", sTransNo);// 交易号码
			dataMap = SetInputPara(dataMap, "BillType", "04");
	        dataMap = SetInputPara(dataMap, "AccDate", sAccDate);// 账务日期
	        dataMap = SetInputPara(dataMap, "DeductType", "B");// 账户类型
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);// 借据号
			dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"));
			dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"));
			dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"));// 还款日				
	        dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency());// 币种
		    dataMap = SetInputPara(dataMap, "BankCodeNo",loanBalance.getBankCodeNo());
		    dataMap = SetInputPara(dataMap, "CustomerType",loanBalance.getCustomerType()); 
		    dataMap = SetInputPara(dataMap, "SendDate",StringFunction.getTodayNow()); 
		    dataMap = SetInputPara(dataMap, "dcPayCorp",rs.getDouble("dcPayCorp"));
			dataMap = SetInputPara(dataMap, "dcActualCorp",rs.getDouble("dcActualCorp"));
			dataMap = SetInputPara(dataMap, "dcPayInte",rs.getDouble("dcPayInte"));
			dataMap = SetInputPara(dataMap, "dcActualInte",rs.getDouble("dcActualInte"));
			dataMap = SetInputPara(dataMap, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			dataMap = SetInputPara(dataMap, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			dataMap = SetInputPara(dataMap, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			dataMap = SetInputPara(dataMap, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			dataMap = SetInputPara(dataMap, "dcPayDate", rs.getString("dcPayDate"));
			dataMap = SetInputPara(dataMap, "dcStatus", rs.getString("dcStatus"));
			dataMap = SetInputPara(dataMap, "TranSchannel", sTransChannel);
			dataMap = SetInputPara(dataMap, "PayCorpInte",rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte"));
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			calcLoanPay.CalcBackBill(dataMap, backBill);					
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
			// Only the bill insert is queued per row; no schedule or loan balance update is queued
			// here.
			backBill.InsertBackBill();
			i++;
			if(i>=500){
				i=0;
				backBill.executeBatch();	
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
			}
		}backBill.executeBatch();	
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		conn.commit();
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		pstm.close();
		pstms.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }

	}
		
	//付息日结息汇总
	public void BatchPayAvgLF(String sTransNo,String sAccDateYJ, Connection conn) throws Exception {
		// occurdate, the day after the accounting date, is both the schedule PayDate selected and
		// the upper bound for the earliest unpaid pay date. BillNo uses the compact accounting
		// date.
		String sAccDate=sAccDateYJ;
		String sAccDate1 = DateTools.getStringDate(sAccDate);
		String occurdate = DateTools.getRelativeDate(sAccDate, "D", 1);
		
		int iCount=0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();	
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		String sMinSql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(occurdate)+"' ";
		// Selects each schedule row falling due on occurdate that is not paid off. Terms that
		// already have a BillType '02' bill in status '1' for the same loan and term are skipped.
		String sql ="select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow," +
				"ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb " +
				"where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND " +
				" NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno) " +
				"  " ;
		PreparedStatement pstm = conn.prepareStatement(sql);
		pstm.setString(1, occurdate);
		ResultSet rs = pstm.executeQuery();
		// relation supplies the not-calculate-interest day limit for a BankCodeNo, queried once
		// per row.
		GetLedgerDetailList relation = new GetLedgerDetailList();
		try{
		while(rs.next()){
			iCount++;
			String minPaydate="";
			// The earliest-unpaid-date statement is prepared and closed once per row. iDays is the
			// gap from that date to occurdate.
			PreparedStatement pstm1=conn.prepareStatement(sMinSql);
	        pstm1.setString(1, rs.getString("putoutno"));
			ResultSet rs3 = pstm1.executeQuery();
			if(rs3.next()){
				minPaydate = DataConvert.toString(rs3.getString("PayDate"));
			}
			rs3.close();
			pstm1.close();
			if(minPaydate=="") minPaydate=occurdate;
			int iDays = DateTools.getDays(minPaydate,occurdate);
			loanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
			
			String sPutOutNo=rs.getString("putoutno");
			rs.getString("bankcodeno");
			rs.getString("businesstype");
			rs.getString("orgid");
			int STerm=rs.getInt("sterm");
			int AheadNum=rs.getInt("aheadnum");
			rs.getDouble("cashflow");
			double PayDeferFee = rs.getDouble("feedeferredvalue");
			double feeinte = rs.getDouble("feeinte");
			double PayConFee = rs.getDouble("confee");
			double payinte = rs.getDouble("payinte");
			double overduecorp=rs.getDouble("payoverduecorp");
			
			HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();
			dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
			dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
			dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID());// 所属机构	
			dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
			dataMap = SetInputPara(dataMap, "TransNo", sTransNo);//交易号码
			dataMap = SetInputPara(dataMap, "BillType", "02");
	        dataMap = SetInputPara(dataMap, "AccDate", sAccDate);// 账务日期
	        dataMap = SetInputPara(dataMap, "DeductType", "B");// 账户类型
			dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo);// 借据号
			dataMap = SetInputPara(dataMap, "STerm", STerm);
			dataMap = SetInputPara(dataMap, "AheadNum", AheadNum);
			dataMap = SetInputPara(dataMap, "PayDate", occurdate);// 还款日
			dataMap = SetInputPara(dataMap,"Currency", loanBalance.getCurrency());// 币种
		    dataMap = SetInputPara(dataMap, "BankCodeNo",loanBalance.getBankCodeNo());
		    dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
		    dataMap = SetInputPara(dataMap, "SendDate",StringFunction.getTodayNow());
			// The fee bases are the term's full deferred fee value, fee interest and prepaid fee,
			// rounded, without the day proration AutoPayOff applies.
			dataMap = SetInputPara(dataMap, "MonyInte", NumberTools.round(PayDeferFee,2)); //期供挂帐费用计算起息金额
			dataMap = SetInputPara(dataMap, "PayMonyInte", NumberTools.round(feeinte,2)); //期供应收费用计算起息金额
			dataMap = SetInputPara(dataMap, "ConFeeInte", NumberTools.round(PayConFee,2)); //预交费用计算起息金额
			dataMap = SetInputPara(dataMap, "TopBusinessType", loanBalance.getTopBusinessType());
			// PayCorpInte is the term's overdue principal plus interest for TransModle '2', '3' or
			// '4', and 0 for any other mode.
			if(!"2".equals(loanBalance.getTransModle())&&!"3".equals(loanBalance.getTransModle())
					&&!"4".equals(loanBalance.getTransModle())){
				dataMap = SetInputPara(dataMap, "PayCorpInte", 0);
			}else{
				dataMap = SetInputPara(dataMap, "PayCorpInte", overduecorp+payinte);
			}
			// BillNo joins sTransNo, the compact accounting date and the loan number, and SerialNo
			// prefixes it with sTransNo again. The bill number depends on transaction, date and
			// loan only, not on the term.
			String sNo=sTransNo+sAccDate1+loanBalance.getPutOutNo();//还款凭证
			dataMap = SetInputPara(dataMap, "BillNo", sNo);
			dataMap = SetInputPara(dataMap, "SerialNo", sTransNo+sNo);
			// CalcBackBill runs before the day-limit test, so the bill is filled with the fee
			// bases; only LedgerDeal can see them zeroed.
			new CalcLoanPay().CalcBackBill(dataMap, backBill);
			//超过不计息天数时不计算费用起息金额
			if(iDays>relation.getNotCalInte(loanBalance.getBankCodeNo(),conn)){
				dataMap = SetInputPara(dataMap, "MonyInte", 0);
				dataMap = SetInputPara(dataMap, "PayMonyInte", 0);
				dataMap = SetInputPara(dataMap, "ConFeeInte", 0);
			}
			LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
			backBill.InsertBackBill();
			
			// iCount counts every row read, so each 500th row triggers a flush, a commit and a
			// progress line on standard output.
			if(iCount%500==0){
				backBill.executeBatch();	
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();	
				System.out.println("已处理"+iCount+"笔");
			}
		}
		backBill.executeBatch();	
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		conn.commit();
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		pstm.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }
    }

	
	/**
	 * 还款敲帐
	 * @param BankCodeNo  业务处理号
	 * @param sTransNo    交易号
	 * @param sSerialNo   台帐流水号
	 */
	public void BatchPayAcc2(String BankCodeNo,String sTransNo,String sSerialNo,String sSerialNo1,Connection conn) throws Exception {
		// Single-bill repayment limited to a bill whose loan has the given BankCodeNo. It follows
		// HandPayAcc's check guard and update flow, but takes PayMoney and ActualPayMoney from
		// LoanBalance.getPayMoney() instead of the bill. Only '2401' runs CalcLoanPay2, and it
		// runs after HandLedgerGeneral.
		String sTransNo1 ="";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance  loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap<String, AttributeField> detailMap = new HashMap<String, AttributeField>();
		//获取还款所需的台帐及还款数据
		PreparedStatement pstm = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType," +
				"bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte," +
				"bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte," +
				"bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine," +
                "bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag," +
                "bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1," +
				"bb.AccDate,bb.PayMoney,bb.ActualPayMoney " +
				"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		pstm.setString(1, BankCodeNo);
		pstm.setString(2, sSerialNo);
		ResultSet rs = pstm.executeQuery();	
	if (rs.next()) {
		//校验数据是否有效
		if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"),
				rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"), 
				rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
				rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
		sTransNo1 =sTransNo+sSerialNo;
		detailMap = SetInputPara(detailMap, "TransNo", sTransNo);// 交易号码
		detailMap = SetInputPara(detailMap, "BillNo", sSerialNo);// 还款凭证
		detailMap = SetInputPara(detailMap, "SerialNo", sTransNo1);// 还款记录流水号(新)
		detailMap = SetInputPara(detailMap, "AccDate", rs.getString("AccDate"));// 账务日期
		detailMap = SetInputPara(detailMap, "DeductType", "S");// 账户类型
		detailMap = SetInputPara(detailMap, "PutOutNo", rs.getString("PutOutNo"));// 借据号
		detailMap = SetInputPara(detailMap, "STerm", rs.getInt("STerm"));// 期次
		detailMap = SetInputPara(detailMap, "AheadNum", rs.getInt("AheadNum"));// 提前还款次数
		detailMap = SetInputPara(detailMap, "BillType", rs.getString("BillType"));// 还款类型
		detailMap = SetInputPara(detailMap, "PayDate", rs.getString("PayDate"));// 还款日
		
		loanBalance.SetLoanBalance(getStringInputPara(detailMap,"PutOutNo"), conn);
		detailMap = SetInputPara(detailMap, "Currency", loanBalance.getCurrency());// 币种
		detailMap = SetInputPara(detailMap, "OrgID", loanBalance.getOrgID());// 所属机构
		detailMap = SetInputPara(detailMap, "LoanTerm", loanBalance.getLoanTerm());
		detailMap = SetInputPara(detailMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
		detailMap = SetInputPara(detailMap, "GracePeriod", loanBalance.getGracePeriod());// 只还息的宽限天数
		detailMap = SetInputPara(detailMap, "PayInte", rs.getDouble("PayInte"));
        detailMap = SetInputPara(detailMap, "ActualInte", rs.getDouble("ActualInte"));
        detailMap = SetInputPara(detailMap, "PayInnerInte", rs.getDouble("PayInnerInte"));
        detailMap = SetInputPara(detailMap, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
        detailMap = SetInputPara(detailMap, "PayOutInte", rs.getDouble("PayOutInte"));
        detailMap = SetInputPara(detailMap, "ActualOutInte", rs.getDouble("ActualOutInte"));
        detailMap = SetInputPara(detailMap, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
        detailMap = SetInputPara(detailMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
        detailMap = SetInputPara(detailMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
        detailMap = SetInputPara(detailMap, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
        detailMap = SetInputPara(detailMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"));						
        detailMap = SetInputPara(detailMap, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
        detailMap = SetInputPara(detailMap, "PayAmount1", rs.getDouble("PayAmount1"));
        detailMap = SetInputPara(detailMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
        detailMap = SetInputPara(detailMap, "PayMoney", loanBalance.getPayMoney());
        detailMap = SetInputPara(detailMap, "ActualPayMoney", loanBalance.getPayMoney());
        detailMap = SetInputPara(detailMap, "TopBusinessType", loanBalance.getTopBusinessType());
        detailMap = SetInputPara(detailMap, "BankCodeNo", loanBalance.getBankCodeNo());// 业务处理号 
        detailMap = SetInputPara(detailMap, "CustomerType", loanBalance.getCustomerType());//客户类型
		CalcLoanPay calcLoanPay = new CalcLoanPay();
		calcLoanPay.CalcBackBill(detailMap, backBill);
		calcLoanPay.CalcLoanBackStatus(detailMap, loanBackStatus);
		calcLoanPay.CalcLoanBalance(detailMap, loanBalance);
		loanBackStatus.UpdateSql();
		backBill.UpdateBackBill();
		loanBalance.UpdateLoanBalance();
		
		LedgerDeal(ledgerDetail, ledgerGeneral, detailMap, register("LoanBalance",loanBalance).register("BackBill",backBill));
		
		backBill.executeBatch();
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		//调用科目汇总
		UpdateLedgerGeneral updateLedgerGeneral_6002 = new UpdateLedgerGeneral();
		updateLedgerGeneral_6002.HandLedgerGeneral(getStringInputPara(detailMap, "PutOutNo"), conn);
		if(sTransNo.equals("2401")){
		 CalcLoanPay2 p=new CalcLoanPay2();
		 p.LoanBackStatus(detailMap, conn);
		}
	}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if (rs != null)
			rs.close();
		if (pstm != null)
			pstm.close();
	}
	
	/**
	 * 公积金划款批量冲还款
	 * @param sTransNo    交易号
	 * @param sAccDate    账务日期
	 */
	public void BatchRushPayAcc(String sTransNo,String sAccDate,Connection conn) throws Exception {
		String sAccDate1 = DateTools.getStringDate(sAccDate);
		int iSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate1, 8, conn);
		String sPreNo="";
		
		ArrayList<String> PutApplist = new ArrayList<String>();		
		int i = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBillTemp = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();			
		LoanBalance  loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(conn);	
		backBillTemp.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// pstm2 records how much of each GJJ_CTOB transfer has been used by adding to useAmt, with
		// a null useAmt treated as 0.
		PreparedStatement pstm = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement pstm2 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement pstms = conn.prepareStatement
		("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp," +
				"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte," +
				"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte " +
				" from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? " +
				" and ls.PayDate <= lb.CalcDayInteDate " + 
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		// Each GJJ_CTOB row of the accounting date with LoanType '01' or '03' is matched to loans
		// twice, through getGjjLoanNo with '1' and with '2', and union all keeps both matches.
		// PayAmt is the part not yet used.
		PreparedStatement pstms3 = conn.prepareStatement
		("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
			" From GJJ_CTOB GC,LOAN_BALANCE LB "+
			" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
			" and GC.InputDate = ? and GC.LoanType in('01','03') "+
			"union all "+
			" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
			" From GJJ_CTOB GC,LOAN_BALANCE LB "+
			" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
			" and GC.InputDate = ? and GC.LoanType in('01','03')");
		pstms3.setString(1, sAccDate);
		pstms3.setString(2, sAccDate);
		ResultSet rs2 = pstms3.executeQuery();
		try{
		while(rs2.next()){
			String sPutOutNo = rs2.getString("PutOutNo");
			// LoanBalance is cached per loan number as in BatchPayAcc. The transfer query has no
			// ordering, so the cache helps only when rows of one loan happen to be consecutive.
			if(sPreNo.equals("") || !sPreNo.equals(sPutOutNo)){
				pstm.setString(1, sPutOutNo);
				ResultSet rs1 = pstm.executeQuery();
				if(rs1.next()){
					loanBalance.SetLoanBalance(rs1);
				}rs1.close();					
				sPreNo = sPutOutNo;				
			}
			
			double dRemain=rs2.getDouble("PayAmt");
			// A transfer with nothing left to use is skipped entirely, with no useAmt update.
			if(dRemain<=0){
				continue;
			}
			// Walks the loan's unpaid terms due up to its CalcDayInteDate in term and AheadNum
			// order, stopping once the remaining amount is exactly 0. Each term reached gets a
			// bill.
			pstms.setString(1, sPutOutNo);
			ResultSet rs = pstms.executeQuery();
			while(rs.next() && dRemain!=0.0){
				//各项未还金额
				double dCurrentCorp = rs.getDouble("PayCurrentCorp")-rs.getDouble("ActualCurrentCorp");
				double dDefaultCorp = rs.getDouble("PayDefaultCorp")-rs.getDouble("ActualDefaultCorp");
				double dOverduecorp = rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp");
				double dInte = rs.getDouble("PayInte")-rs.getDouble("ActualInte");
				double dInnerInte = rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte");
				double dOutInte = rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte");
				double dInnerInteFine = rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine");
				double dOutInteFine = rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine");
				
				//划款金额依次冲抵罚息、利息、本金
				double dRemain1;
				// Each unpaid bucket keeps its full value when the remainder exceeds it and is cut
				// to the remainder otherwise. The order is out fine, inner fine, out interest,
				// inner interest, interest, overdue, default, then current principal. Example:
				// 1000 against unpaid interest 200 and overdue principal 300, others 0, applies
				// 200 and 300 and carries 500 to the next term.
				if(dRemain>dOutInteFine){
					dRemain1 = dRemain - dOutInteFine;
				}else{
					dOutInteFine = dRemain;
					dRemain1 = 0.0;
				}
				double dRemain2;
				if(dRemain1>dInnerInteFine){
					dRemain2 = dRemain1 - dInnerInteFine;
				}else{
					dInnerInteFine = dRemain1;
					dRemain2 = 0.0;
				}
				double dRemain3;
				if(dRemain2>dOutInte){
					dRemain3 = dRemain2 - dOutInte;
				}else{
					dOutInte = dRemain2;
					dRemain3 = 0.0;
				}
				double dRemain4;
				if(dRemain3>dInnerInte){
					dRemain4 = dRemain3 - dInnerInte;
				}else{
					dInnerInte = dRemain3;
					dRemain4 = 0.0;
				}
				double dRemain5;
				if(dRemain4>dInte){
					dRemain5 = dRemain4 - dInte;
				}else{
					dInte = dRemain4;
					dRemain5 = 0.0;
				}
				double dRemain6;
				if(dRemain5>dOverduecorp){
					dRemain6 = dRemain5 - dOverduecorp;
				}else{
					dOverduecorp = dRemain5;
					dRemain6 = 0.0;
				}
				double dRemain7;
				if(dRemain6>dDefaultCorp){
					dRemain7 = dRemain6 - dDefaultCorp;
				}else{
					dDefaultCorp = dRemain6;
					dRemain7 = 0.0;
				}
				if(dRemain7>dCurrentCorp){
					dRemain = dRemain7 - dCurrentCorp;
				}else{
					dCurrentCorp = dRemain7;
					dRemain = 0.0;
				}
				// Each term gets its own bill number from the shared counter, with BillType '22',
				// AccountFlag '0' and return channel '30'.
				HashMap<String, AttributeField> dataMap = new HashMap<String, AttributeField>();
		        iSerialNo++;
				String sSerialNo = sAccDate1 + NumberTools.lPad(iSerialNo, 8, '0');
			    String sNo=sTransNo+sSerialNo;      //台帐流水号
		        dataMap = SetInputPara(dataMap, "LoanTerm", loanBalance.getLoanTerm());
		        dataMap = SetInputPara(dataMap, "BusinessType", loanBalance.getBusinessType());// 业务品种							
				dataMap = SetInputPara(dataMap, "PayCurrentCorp", rs.getDouble("PayCurrentCorp"),false);
				dataMap = SetInputPara(dataMap, "PayInte", rs.getDouble("PayInte"));
				dataMap = SetInputPara(dataMap, "ActualCurrentCorp", NumberTools.round(dCurrentCorp, 2),false);
				dataMap = SetInputPara(dataMap, "ActualInte", NumberTools.round(dInte, 2));
				dataMap = SetInputPara(dataMap, "PayDefaultCorp", rs.getDouble("PayDefaultCorp"),false);
				dataMap = SetInputPara(dataMap, "PayInnerInte", rs.getDouble("PayInnerInte"),false);
				dataMap = SetInputPara(dataMap, "ActualDefaultCorp", NumberTools.round(dDefaultCorp, 2),false);
		        dataMap = SetInputPara(dataMap, "ActualInnerInte", NumberTools.round(dInnerInte, 2));
				dataMap = SetInputPara(dataMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"),false);
				dataMap = SetInputPara(dataMap, "PayOutInte", rs.getDouble("PayOutInte"),false);
				dataMap = SetInputPara(dataMap, "ActualOverdueCorp", NumberTools.round(dOverduecorp, 2));
		        dataMap = SetInputPara(dataMap, "ActualOutInte", NumberTools.round(dOutInte, 2));
		        dataMap = SetInputPara(dataMap, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"),false);
		        dataMap = SetInputPara(dataMap, "PayOutInteFine", rs.getDouble("PayOutInteFine"),false);
		        dataMap = SetInputPara(dataMap, "ActualInnerInteFine", NumberTools.round(dInnerInteFine, 2));
		        dataMap = SetInputPara(dataMap, "ActualOutInteFine", NumberTools.round(dOutInteFine, 2));
		        dataMap = SetInputPara(dataMap, "OrgID", loanBalance.getOrgID(),false);// 所属机构
	            dataMap = SetInputPara(dataMap, "GracePeriod", loanBalance.getGracePeriod(),false);// 只还息的宽限天数
				dataMap = SetInputPara(dataMap, "TransNo", sTransNo,false);// 交易号码
				dataMap = SetInputPara(dataMap, "BillNo", sSerialNo,false);// 还款凭证
				dataMap = SetInputPara(dataMap, "SerialNo", sNo,false);
				dataMap = SetInputPara(dataMap, "BillType", "22",false);
				dataMap = SetInputPara(dataMap, "AccountFlag", "0",false);
	            dataMap = SetInputPara(dataMap, "AccDate", sAccDate,false);// 账务日期
	            dataMap = SetInputPara(dataMap, "DeductType", "B",false);// 账户类型
	            dataMap = SetInputPara(dataMap, "ReturnChannel", "30",false);// 回盘渠道
				dataMap = SetInputPara(dataMap, "PutOutNo", sPutOutNo,false);// 借据号
				dataMap = SetInputPara(dataMap, "STerm", rs.getInt("STerm"),false);
				dataMap = SetInputPara(dataMap, "AheadNum", rs.getInt("AheadNum"),false);
				dataMap = SetInputPara(dataMap, "PayDate", rs.getString("PayDate"),false);// 还款日				
		        dataMap = SetInputPara(dataMap, "Currency", loanBalance.getCurrency(),false);// 币种
		        dataMap = SetInputPara(dataMap, "DeductAccNo", rs.getString("DeductAccNo"),false);
		        dataMap = SetInputPara(dataMap, "DeductAccNo1", rs.getString("DeductAccNo1"),false);
		        dataMap = SetInputPara(dataMap, "DeductAccNo2", rs.getString("DeductAccNo2"),false);
		        dataMap = SetInputPara(dataMap, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
		        dataMap = SetInputPara(dataMap, "OverDueInte",rs.getDouble("OverDueInte"),false);
		        dataMap = SetInputPara(dataMap, "BusinessSubType", loanBalance.getBusinessSubType());
		        dataMap = SetInputPara(dataMap, "CustomerType", loanBalance.getCustomerType());
		        // BankFlag becomes '0' for an empty, null or 'PAB' flag and '1' for 'SDB'. Any
		        // other value leaves the key unset.
		        if("".equals(loanBalance.getBankFlag()) || loanBalance.getBankFlag() == null || "PAB".equals(loanBalance.getBankFlag())){
		        	dataMap = SetInputPara(dataMap, "BankFlag", "0");
		        }else if(loanBalance.getBankFlag().equals("SDB")){
		        	dataMap = SetInputPara(dataMap, "BankFlag", "1");
		        }
		        CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(dataMap, backBill);
				calcLoanPay.CalcLoanBackStatus(dataMap, loanBackStatus);
				calcLoanPay.CalcLoanBalance(dataMap, loanBalance);
				//记账时只按逾期本金冲抵
				dataMap = SetInputPara(dataMap, "ActualOverdueCorp",NumberTools.round(dOverduecorp, 2));
				dataMap = SetInputPara(dataMap, "ActualInte",NumberTools.round(0.0-dOverduecorp, 2));										
				dataMap = SetInputPara(dataMap, "ActualInnerInteFine",0.0);
				dataMap = SetInputPara(dataMap, "ActualOutInteFine",0.0);
				dataMap = SetInputPara(dataMap, "ActualOutInte",0.0);
				dataMap = SetInputPara(dataMap, "ActualInnerInte",0.0);
				LedgerDeal(ledgerDetail, ledgerGeneral, dataMap, register("LoanBalance", loanBalance ).register("BackBill", backBill));
				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				PutApplist.add(sSerialNo);
			}
			rs.close();
			// The loan balance update is queued once per transfer row, after all of its terms, not
			// once per term.
			loanBalance.UpdateLoanBalance();					
		    //登记已使用的划款金额
		    pstm2.setDouble(1, rs2.getDouble("PayAmt")-dRemain);
		    pstm2.setString(2, rs2.getString("LoanNo"));
		    pstm2.addBatch();
		    
		    i++;
		    // Chunks count transfer rows, not bills. Every 500 rows, each batch runs, including
		    // the useAmt updates, and the work is committed.
		    if(i>=500){
				i=0;
				backBill.executeBatch();	
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				pstm2.executeBatch();
				
				//批量更新延期标识位
				backBillTemp.batchUpdateInteFine(PutApplist,conn);
				conn.commit();
				PutApplist.clear(); 
			}
		}		
		backBill.executeBatch();	
		loanBackStatus.executeBatch();
		loanBalance.executeBatch();
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		pstm2.executeBatch();
		
		//批量更新延期标识位
		backBillTemp.batchUpdateInteFine(PutApplist,conn);		
		PutApplist.clear(); 
		conn.commit();
		
		backBill.close();
		backBillTemp.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs2.close();
		pstm.close();
		pstms3.close();
		pstms.close();
		pstm2.close();
	    }catch(Exception e){
	    	conn.rollback();
	    	throw e;
	    }
    }
}

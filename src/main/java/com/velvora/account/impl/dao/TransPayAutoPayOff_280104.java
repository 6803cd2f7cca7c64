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
 * The class declares no fields, so an instance carries nothing from one call to the next; each
 * method works only through its arguments, the rows it reads and the writers it opens.
 * SetInputPara, the get...InputPara readers, register and LedgerDeal are called unqualified and
 * are inherited from the supertypes.
 */
public class TransPayAutoPayOff_280104 extends TransProvider implements TransactionImpl {

	@Override
	public void execute(String TransNo, String PutOutNo, String BillNo, String BusinessDate, ASValuePool References, Connection conn) throws Exception{
		// Only the sSerialNo entry is taken from References; it is the business_putout serial that
		// AutoPayOff reads amounts from and writes fee totals back to. BillNo plays no part in
		// this entry point, and BusinessDate is passed on as given, though AutoPayOff may shift
		// its own copy of it.
		String sSerialNo = References.getString("sSerialNo");
		AutoPayOff(TransNo,sSerialNo,PutOutNo,BusinessDate,conn);
	}
	
	/**
	 * 检查还款数据是否存在
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param PayOverduecorp
	 * @param PayInte
	 * @param PayInnerInte
	 * @param PayOutInte
	 * @param PayInnerInteFine
	 * @param PayOutInteFine
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean check(String PutOutNo, int STerm, int AheadNum,
			 double PayOverduecorp,double PayInte, double PayInnerInte,double PayOutInte,
			 double PayInnerInteFine,double PayOutInteFine,
			 Connection conn) throws Exception {
		// Returns true when no fitting schedule row is found, and every caller treats true as bad
		// data and throws before queuing writes. False means the repayment fits: a row exists for
		// this loan, term and AheadNum that is not paid off, and for each of the six components
		// its outstanding amount, scheduled minus actual, is at least the amount given.
		boolean isFree = true;
		// The last clause admits a regular term (AheadNum 0) only when its PayDate is on or before
		// the loan's calcdayintedate in loan_balance. It admits an early-repayment row (AheadNum 1
		// or more) only when its AccDate is on or before the system business date. Example:
		// outstanding interest 30 with PayInte 30 passes the >= test, while PayInte 30.01 fails it
		// and the method returns true.
		String sSql = "select * from LoanBack_Status where "
				+ "PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="
				+ STerm + " and AheadNum=" + AheadNum + " and PayOverdueCorp-ActualOverdueCorp>="+PayOverduecorp
				+ " and PayInte-ActualInte>="+PayInte+ " and PayInnerInte-ActualInnerInte>="+PayInnerInte
				+ " and PayOutInte-ActualOutInte>="+PayOutInte+ " and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine
				+ " and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine
				+ " and PayOffFlag='0'"
				+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
				+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			isFree = false;
		}
		rs.close();
		stmt.close();
		return isFree;
		
	}
	
	/**
	 * 获取当前期是否清理完毕
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNur
	 * @param PayOverduecorp
	 * @param PayInte
	 * @param PayInnerInte
	 * @param PayOutInte
	 * @param PayInnerInteFine
	 * @param PayOutInteFine
	 * @param payAmount1
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkFinsh(String PutOutNo, int STerm, int AheadNur,
			 double PayOverduecorp,double PayInte, double PayInnerInte,double PayOutInte,
			 double PayInnerInteFine,double PayOutInteFine,double payAmount1,Connection conn) throws Exception {
		// Returns "0" when the given amounts would settle the term exactly and "1" otherwise.
		// Unlike check, it tests equality: for each component, including the fee in payamount1,
		// scheduled minus actual minus the given amount must be zero. There is no PayOffFlag or
		// date filter.
		String isFinsh = "1";
		// The doubles are concatenated into the SQL text as Java renders them. Example:
		// outstanding interest 30 with PayInte 30 gives 30-0-30=0 for that clause, but any
		// component with something left over makes the row fail and the result stays "1".
		String sSql = "select * from LoanBack_Status where "
				+ "PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="
				+ STerm + " and AheadNum=" + AheadNur + " and PayOverdueCorp-ActualOverdueCorp-"+PayOverduecorp+"=0"
				+ " and PayInte-ActualInte-"+PayInte+"=0"+ " and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0"
				+ " and PayOutInte-ActualOutInte-"+PayOutInte+"=0"+ " and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0"
				+ " and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0"
				+" and payamount1-ActualPayAmount1- "+payAmount1+"=0";
				
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			isFinsh = "0";
		}
		rs.close();
		stmt.close();
		return isFinsh;
		
	}
	
	/**
	 * 代偿代关收是否收取
	 * @param PutOutNo
	 * @param STerm
	 * @param AheadNum
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public String checkAGVFee(String PutOutNo, int STerm, int AheadNum,Connection conn) throws Exception {
		// Returns "0" when the loan already has a Back_Bill for this term and AheadNum whose bill
		// number also appears on a ledger_detail posting that has a transaction id starting with
		// 7003, one of the two listed subjects and a positive credit amount; otherwise returns
		// "1". HandirrPayAcc adds the MonyInte, PayMonyInte and ConFeeInte amounts only when this
		// returns "1".
		String agvFeeFlag = "1";
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
					  +" and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+ " and aheadnum= "+AheadNum;
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			agvFeeFlag = "0";
		}
		rs.close();
		stmt.close();
		return agvFeeFlag;
		
	}

	/**
	 * 检查科目中的余额是否存在
	 * @param PutOutNo
	 * @param SubjectNo
	 * @param Amount
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	public boolean checkBalance(String PutOutNo, String SubjectNo,double Amount,Connection conn) throws Exception {
		// Returns true when the loan has no ledger_general row on the subject whose debit plus
		// credit balance reaches Amount, and callers throw on true. Example: a balance of 80
		// against Amount 100 gives true; a balance of 100 gives false and the payment goes ahead.
		boolean isFree = true;
		String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
				+ " and (debitbalance+creditbalance)>="
				+ Amount + " and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sSql);
		if(rs.next()){
			isFree = false;
		}
		rs.close();
		stmt.close();
		return isFree;
		
	}
	/**
	 * 对手工还款的产生资金日志
	 * @param TransNo
	 * @param BillNo
	 * @param BusinessDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception {
		// The writers are opened on conn before any row is read. BBill is opened for insert rather
		// than update, because this method leaves the source bill as it is and writes a new type
		// 03 bill numbered TransNo followed by the source BillNo. LStatus is opened for both
		// update and insert, and UpdateSql is what gets queued on it.
		String TranSchannel = "";
		double feeinte = 0.0;
		double feecorp = 0.0;
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		LoanBackStatus LStatus = new LoanBackStatus();
		
		//数据操作准备
		BBill.OpenInsertBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LStatus.OpenInsertLoanBackStatus(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		HashMap input = new HashMap();
		
		// Only an unsettled bill (BillStatus '0') is picked up. When BillNo matches no such bill,
		// nothing is computed or queued, and the method only closes its writers and the query.
		PreparedStatement psBackBill = conn.prepareStatement("Select "
		+"PutOutNo,"
		+"STerm,"
		+"AheadNum,"
		+"BillType,"
		+"PayDate,"
		+"Currency,"
		+"PayInte,"
		+"ActualInte,"
		+"PayInnerInte,"
		+"ActualInnerInte,"
		+"PayOverdueCorp,"
		+"PayOutInte,"
		+"ActualOverdueCorp,"
		+"ActualOutInte,"
		+"PayInnerInteFine,"
		+"PayOutInteFine,"
		+"ActualInnerInteFine,"
		+"ActualOutInteFine,"
		+"PayAmount1,"
		+"ActualpayAmount1,"
		+"AccDate,"
		+"SendDate,"
		+"PayMoney,"
		+"ActualPayMoney, "
		+"dcPayCorp,"
		+"dcActualCorp,"
		+"dcPayInte,"
		+"dcActualInte,"
		+"dcPayInnerFine,"
		+"dcActualInnerFine,"
		+"dcPayOutFine,"
		+"dcActualOutFine,"
		+"dcPayDate,"
		+"dcStatus,"
		+"batchserialno,"
		+"transchannel "
		+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		
		psBackBill.setString(1,BillNo);
		
		ResultSet rs = psBackBill.executeQuery();
		if(rs.next()){
			// The source bill's scheduled, actual and dc amounts go into input as read. The fee
			// split, cash flow and fine totals below are added on top of them.
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input,	"PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,	"ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,	"PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input,	"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,	"ActualOutInte", rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,	"PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,	"PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,	"ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,	"ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,	"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,	"PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input,	"PayMoney", rs.getDouble("PayMoney"));
			input = SetInputPara(input,	"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input,	"dcPayCorp", rs.getDouble("dcPayCorp"));
			input = SetInputPara(input,	"dcActualCorp",  rs.getDouble("dcActualCorp"));
			input = SetInputPara(input,	"dcPayInte", rs.getDouble("dcPayInte"));
			input = SetInputPara(input,	"dcActualInte", rs.getDouble("dcActualInte"));
			input = SetInputPara(input,	"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input,	"dcActualOutFine", rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input,	"dcPayDate", rs.getString("dcPayDate"));
			input = SetInputPara(input,	"dcStatus", rs.getString("dcStatus"));
			input = SetInputPara(input,	"batchserialno", rs.getString("batchserialno"));
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道
			
			// Loads the loan's balance row. Its bank code drives the branches below, and its
			// currency, organisation and product fields are copied into input.
			LBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);

			// Reads what is still unpaid of the term's fee interest and fee principal, scheduled
			// minus actual, for the bill's term and AheadNum. With no row both stay 0.0.
			PreparedStatement ps = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, "
					+ "(feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=? "
					+ " and  aheadnum=?");
			ps.setInt(1, rs.getInt("STerm"));
			ps.setString(2, rs.getString("PutOutNo"));
			ps.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs2 = ps.executeQuery();
			if(rs2.next()){
				feeinte = rs2.getDouble("feeinte");
				feecorp = rs2.getDouble("feecorp");
				rs2.getDouble("cashflow");
			}
			rs2.close();
			ps.close();
			
			// The fee is only partly paid when PayAmount1 exceeds ActualpayAmount1. In that case
			// the amount actually paid is split: fee interest takes its outstanding part first and
			// the rest is fee principal. Example: paid 100 with outstanding fee interest 30 gives
			// PayFeeInte 30 and PayFeeCorp 70; with outstanding fee interest 0, all 100 is fee
			// principal.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				double makeMoney = rs.getDouble("ActualpayAmount1")-feeinte;
				if(makeMoney>0){
					if(feeinte>0){
						input = SetInputPara(input, "PayFeeInte",NumberTools.round(feeinte, 2));
						input = SetInputPara(input, "ActualPayfeeInte",feeinte);
						input = SetInputPara(input,	"PayFeeCorp",NumberTools.round(makeMoney, 2));
						input = SetInputPara(input,	"ActualFeeCorp",makeMoney);
					}else{
						input = SetInputPara(input, "PayFeeInte",0);
						input = SetInputPara(input, "ActualPayfeeInte",0);
						input = SetInputPara(input,	"PayFeeCorp",NumberTools.round(makeMoney, 2));
						input = SetInputPara(input,	"ActualFeeCorp",makeMoney);
					}
				}else{
					// When the paid amount does not exceed the outstanding fee interest, all of it
					// is fee interest and fee principal is 0. Example: paid 20 against 30
					// outstanding gives PayFeeInte 20 and PayFeeCorp 0.
					input = SetInputPara(input, "PayFeeInte",rs.getDouble("ActualpayAmount1"));
					input = SetInputPara(input, "ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					input = SetInputPara(input,	"PayFeeCorp",0);
					input = SetInputPara(input,	"ActualFeeCorp",0);
				}
				// For these three bank codes, the cash flow posted is the dc actual principal plus
				// dc interest plus both dc fines. For every other code it is actual overdue
				// principal plus interest, inner interest and outer interest.
				if("RL20160427000001".equals(LBalance.getBankCodeNo()) || "RL20160801000001".equals(LBalance.getBankCodeNo()) || "RL20160509000001".equals(LBalance.getBankCodeNo())){
					input = SetInputPara(input, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					input = SetInputPara(input, "PayCashFlow", rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}else{
				input = SetInputPara(input, "PayFeeInte",NumberTools.round(feeinte, 2));
				input = SetInputPara(input, "ActualPayfeeInte",feeinte);
				input = SetInputPara(input,	"PayFeeCorp",NumberTools.round(feecorp, 2));
				input = SetInputPara(input,	"ActualFeeCorp",feecorp);
				if("RL20160427000001".equals(LBalance.getBankCodeNo()) || "RL20160801000001".equals(LBalance.getBankCodeNo()) || "RL20160509000001".equals(LBalance.getBankCodeNo())){
					input = SetInputPara(input, "PayCashFlow", rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
					input = SetInputPara(input, "PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				}
			}
			// For every bank code, PayFineAmt is the actual inner fine plus the actual outer fine.
			// Example: 4.50 and 1.20 give 5.70.
			if("RL20160509000001".equals(LBalance.getBankCodeNo()) || "RL20160801000001".equals(LBalance.getBankCodeNo()) ){
				input = SetInputPara(input, "PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}else{
				input = SetInputPara(input, "PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			
			// SerialNo is TransNo plus the source bill number. The management fee keys set next
			// copy the unrounded Actual fee values chosen above, so they must come after the fee
			// split.
			String SerialNo = TransNo+BillNo;
			//管理费入账
			input = SetInputPara(input, "ManagerFeeCorp",getDoubleInputPara(input, "ActualFeeCorp"));
			input = SetInputPara(input, "ManagerFeeInte",getDoubleInputPara(input, "ActualPayfeeInte"));
			
			System.out.println("##########################="+getDoubleInputPara(input, "ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(input, "ActualPayfeeInte"));		
			input = SetInputPara(input, "TransNo", TransNo);
			// BillNo also becomes TransNo plus the source number, so the new 03 bill never takes
			// the source bill's number. AccDate, PayDate and SendDate are copied from the source
			// bill.
			input = SetInputPara(input, "BillNo", TransNo+BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "B");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType", "03");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			// These three keys default to 0 and stay 0 unless the flag and bank code test below
			// replaces them.
			input = SetInputPara(input, "MonyInte", 0);
			input = SetInputPara(input, "PayMonyInte", 0);
			input = SetInputPara(input, "ConFeeInte", 0);
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());
	
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp")
					, rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte")
					, rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
			
			// The flag is "1" when checkAGVFee finds no earlier 7003 posting for this term.
			String agvFeeFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
			// Reads the term's deferred value, fee interest and consulting fee by term number
			// alone. When several rows share the term with different AheadNum values, the first
			// row returned is used; with no row, all three stay 0.0.
			PreparedStatement ps2 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where "
					+ "sterm=? and putoutno=?");
			ps2.setInt(1, rs.getInt("STerm"));
			ps2.setString(2, rs.getString("PutOutNo"));
			ResultSet rs3 = ps2.executeQuery();
			double feedeferredValue = 0.0;
			double feeinte2 = 0.0;
			double confee = 0.0;
			if(rs3.next()){
				feedeferredValue = rs3.getDouble("feedeferredvalue");
				feeinte2 = rs3.getDouble("feeinte");
				confee = rs3.getDouble("confee");
			}
			rs3.close();
			ps2.close();
			String PayDate = "";
			String sSqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' "
					+ "and ls.paydate<='"+StringEscapeUtils.escapeSql(BusinessDate)+"' ";
			PreparedStatement ps3 = conn.prepareStatement(sSqlPayDate);
			ps3.setString(1, rs.getString("PutOutNo"));
			ResultSet rs4 = ps3.executeQuery();
			if(rs4.next()){
				PayDate = DataConvert.toString(rs4.getString("PayDate"));
			}
			rs4.close();
			ps3.close();
			if(PayDate ==""){
				PayDate = BusinessDate;
			}
	
			// The three amortisation keys are filled from the schedule row, each rounded to two
			// places, only when the flag is "1" and the bank code belongs to one of the three
			// groups. All three groups assign the same values.
			if ("1".equals(agvFeeFlag) && (LBalance.getBankCodeNo().equals("RL20160427000001")
					||LBalance.getBankCodeNo().equals("RL20160509000001")
					|| LBalance.getBankCodeNo().equals("RL20160801000001")
					|| LBalance.getBankCodeNo().equals("RL20160418000001")
					|| LBalance.getBankCodeNo().equals("RL20141128000002")
					|| LBalance.getBankCodeNo().equals("RL20150105000002")
					|| LBalance.getBankCodeNo().equals("RL20160413000004")
					|| LBalance.getBankCodeNo().equals("RL20150331000005")
					|| LBalance.getBankCodeNo().equals("RL20160602000001")
					|| LBalance.getBankCodeNo().equals("RL20151021000002")
					|| LBalance.getBankCodeNo().equals("RL20151127000001"))){
	
				input = SetInputPara(input, "MonyInte",NumberTools.round(feedeferredValue, 2));
				input = SetInputPara(input, "PayMonyInte", NumberTools.round(feeinte2, 2));
				input = SetInputPara(input, "ConFeeInte", NumberTools.round(confee, 2));
			}else if("1".equals(agvFeeFlag) && (LBalance.getBankCodeNo().equals("RL20150629000003")
					|| LBalance.getBankCodeNo().equals("RL20151110000001")
					|| LBalance.getBankCodeNo().equals("RL20151214000001"))){
				
				input = SetInputPara(input, "MonyInte",NumberTools.round(feedeferredValue, 2));
				input = SetInputPara(input, "PayMonyInte", NumberTools.round(feeinte2, 2));
				input = SetInputPara(input, "ConFeeInte", NumberTools.round(confee, 2));
			}else if("1".equals(agvFeeFlag) && (LBalance.getBankCodeNo().equals("RL20151210000001"))){
				input = SetInputPara(input, "MonyInte",NumberTools.round(feedeferredValue, 2));
				input = SetInputPara(input, "PayMonyInte", NumberTools.round(feeinte2, 2));
				input = SetInputPara(input, "ConFeeInte", NumberTools.round(confee, 2));
			}
			
			// CalcBackBill fills BBill from input, and CalcLoanIRRBackStatus fills LStatus. The
			// batch serial is set after CalcBackBill, so the source bill's value is the last one
			// written to that field before the insert is queued.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			BBill.setBatchSerialNo(getStringInputPara(input, "batchserialno"));
			cl.CalcLoanIRRBackStatus(input,LStatus);
	
			// Queues the status update, the bill insert and the balance update. LedgerDeal then
			// builds the ledger entries from input, with LoanBalance and BackBill registered under
			// those names, and the executeBatch calls that follow run the queued work.
			LStatus.UpdateSql();
			BBill.InsertBackBill();
			LBalance.UpdateLoanBalance();
	
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			BBill.executeBatch();
			// HandLedgerGeneral runs on the same connection for this bill's loan, after all
			// batches have been executed.
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		// The writers and the query are closed whether or not a bill row was found.
		BBill.close();
		LStatus.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(psBackBill!=null){
			psBackBill.close();
		}
	}

	/**
	 * 对手工还款的产生资金日志
	 * @param TransNo
	 * @param BillNo
	 * @param CustomerID
	 * @param conn
	 * @throws Exception
	 */
	public void HandPayAcc(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		// Unlike HandirrPayAcc, BBill is opened below for update, because this method settles the
		// source bill in place under its own number.
		String sPutOutNo = "";
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		LoanBackStatus LStatus = new LoanBackStatus();
		
		//数据操作准备
		BBill.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LStatus.OpenInsertLoanBackStatus(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement psBackBill = conn.prepareStatement("Select "
		+"PutOutNo,"
		+"STerm,"
		+"AheadNum,"
		+"BillType,"
		+"PayDate,"
		+"Currency,"
		+"PayInte,"
		+"ActualInte,"
		+"PayInnerInte,"
		+"ActualInnerInte,"
		+"PayOverdueCorp,"
		+"PayOutInte,"
		+"ActualOverdueCorp,"
		+"ActualOutInte,"
		+"PayInnerInteFine,"
		+"PayOutInteFine,"
		+"ActualInnerInteFine,"
		+"ActualOutInteFine,"
		+"PayAmount1,"
		+"ActualpayAmount1,"
		+"AccDate,"
		+"SendDate,"
		+"PayMoney,"
		+"ActualPayMoney,"
		+"dcPayCorp,"
		+"dcActualCorp,"
		+"dcPayInte,"
		+"dcActualInte,"
		+"dcPayInnerFine,"
		+"dcActualInnerFine,"
		+"dcPayOutFine,"
		+"dcActualOutFine,"
		+"dcPayDate,"
		+"dcStatus,"
		+"transchannel "
		+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		
		psBackBill.setString(1,BillNo);
		
		ResultSet rs = psBackBill.executeQuery();
		if(rs.next()){
			
			// Rejects the bill when its actual amounts no longer fit what is outstanding on a
			// matching unpaid, due schedule row. This happens, for example, when the same bill has
			// already been applied, and the message asks the user to check for a duplicate.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum")
					, rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte")
					, rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte")
					, rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			// BillNo stays the source number and SerialNo is TransNo plus it, so applying the same
			// bill twice gives the same serial.
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			// BillType is taken from the source bill, unlike the fixed bill types set by the other
			// single-bill methods.
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());

			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input,	"PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,	"ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,	"PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input,	"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,	"ActualOutInte", rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,	"PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,	"PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,	"ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,	"ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,	"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,	"PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input,	"PayMoney", rs.getDouble("PayMoney"));
			input = SetInputPara(input,	"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input,	"dcPayCorp", rs.getDouble("dcPayCorp"));
			input = SetInputPara(input,	"dcActualCorp", rs.getDouble("dcActualCorp"));
			input = SetInputPara(input,	"dcPayInte", rs.getDouble("dcPayInte"));
			input = SetInputPara(input,	"dcActualInte", rs.getDouble("dcActualInte"));
			input = SetInputPara(input,	"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			input = SetInputPara(input,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			input = SetInputPara(input,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
			input = SetInputPara(input,	"dcActualOutFine", rs.getDouble("dcActualOutFine"));
			input = SetInputPara(input,	"dcPayDate", rs.getString("dcPayDate"));
			input = SetInputPara(input,	"dcStatus", rs.getString("dcStatus"));
			input = SetInputPara(input,	"TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道

			// For transaction 2701 only, PaySum adds scheduled overdue principal plus interest
			// over all of the loan's type 11 bills; nvl makes it 0 when there are none. Example:
			// two type 11 bills of 100+5 and 100+4 give 209.
			if(TransNo.equals("2701")){
				PreparedStatement psPaySum = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb "
						+ "where bb.billtype='11' and bb.putoutno=? ");
				psPaySum.setString(1, LBalance.getPutOutNo());
				ResultSet rsPaySum = psPaySum.executeQuery();
				double paySum = 0;
				if(rsPaySum.next()){
					paySum = rsPaySum.getDouble("paySum");
				}
				
				rsPaySum.close();
				input = SetInputPara(input, "PaySum", paySum);
			}

	
			// CalcBackBill and CalcLoanBackStatus fill the bill and status objects from input
			// before anything is queued.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			cl.CalcLoanBackStatus(input,LStatus);
	
			// The status batch is executed here, before CalcLoanBalanceLoanStatus, which is handed
			// the connection. The bill, balance and ledger batches run only after LedgerDeal.
			LStatus.UpdateSql();
			LStatus.executeBatch();
			cl.CalcLoanBalanceLoanStatus(input,LBalance,conn);
			BBill.UpdateBackBill();
			LBalance.UpdateLoanBalance();
	
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			// For transactions 2401 and 2001, CalcLoanPay2 reworks the schedule from input after
			// every batch of this bill has been executed.
			if(TransNo.equals("2401") || TransNo.equals("2001")){
				CalcLoanPay2 calc = new CalcLoanPay2();
				calc.LoanBackStatus(input, conn);
			}
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LStatus.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(psBackBill!=null){
			psBackBill.close();
		}
	}
	
	/**
	 *	自动结清操作
	 * @param TransNo 交易号
	 * @param serialNo  出账流水号
	 * @param PutOutNo 借据号
	 * @param BusinessDate 业务日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void AutoPayOff(String TransNo,String serialNo,String PutOutNo,String BusinessDate,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		// Only LoanBalance, LedgerDetail, LedgerGeneral and BackBill take part. No schedule row is
		// updated here; the payoff is recorded as one new type 08 bill plus its ledger entries and
		// a business_putout update.
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		//数据操作准备
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		BBill.OpenInsertBackBill(conn);
	
		HashMap input = new HashMap();
		
		
		// ConfFeeDate is the latest occurdate of a 700101 posting for the loan. When the loan has
		// no such posting, max returns null.
		String ConfFeeDate = "";
		PreparedStatement psConf = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		psConf.setString(1, PutOutNo);
		ResultSet rsConf = psConf.executeQuery();
		if(rsConf.next()){
			ConfFeeDate = rsConf.getString("occurdate");
		}
		rsConf.close();
		psConf.close();
		// 最近一次700101记账日的次日
		String accDate2P =  DateTools.getRelativeDate(ConfFeeDate, "D", 1); 
		// PayDateTemp is the earliest unpaid due date on or before BusinessDate, which marks how
		// long the loan has had a due term left unsettled.
		String PayDateTemp = "";
		String sSqlPayDateTemp = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' "
								+ "and ls.paydate<='"+StringEscapeUtils.escapeSql(BusinessDate)+"' ";
		
		// accDate keeps the caller's BusinessDate. BusinessDate itself may be moved below, but the
		// bill's AccDate, the SendDate prefix and the overdue amount query keep using this
		// original date.
		String accDate = BusinessDate;
		PreparedStatement psTemp = conn.prepareStatement(sSqlPayDateTemp);
		psTemp.setString(1, PutOutNo);
		ResultSet rsTemp = psTemp.executeQuery();
		if(rsTemp.next()){
			PayDateTemp = DataConvert.toString(rsTemp.getString("PayDate"));
		}
		rsTemp.close();
		psTemp.close();
		if(PayDateTemp == ""){
			PayDateTemp = BusinessDate;
		}
		// PayDays counts the days from that earliest unpaid due date to BusinessDate.
		int PayDays = DateTools.getDays(PayDateTemp, BusinessDate);
		LBalance.SetLoanBalance(PutOutNo,conn);
		// When the loan has been unsettled for more days than the bank's no-interest threshold
		// from getNotCalInte, BusinessDate is replaced by the day after the last 700101 posting.
		// Every later day count, the choice of term and every query filtered on BusinessDate then
		// use that date. Example: PayDays 95 with a threshold of 90 moves the date; PayDays 90
		// does not.
		if(PayDays  > (new GetLedgerDetailList()).getNotCalInte(LBalance.getBankCodeNo(), conn)){
			BusinessDate = accDate2P;
		}
		// STerm and AheadNum are never changed, so the payoff bill is written with term 0 and
		// AheadNum 0.
		int STerm = 0;
		int AheadNum = 0;
		double feedeferredValue = 0.0;
		double feeintes = 0.0;
		double feecorp = 0.0;
		double feeRemainCorp = 0.0;

		double dfeecorp = 0.0;
		double dfeeInte = 0.0;

		double daiChangAmt = 0.0;
		double daiAmt = 0.0;
		String pusPayDate = "";
		int putOutday = 0;
		String cacDate = "";
		// Picks the term that follows the last term due before BusinessDate, that is, the term the
		// date falls in, or term 1 when none is due yet. Its deferred value, fee interest and fee
		// principal are the bases of the day pro rating, and with no such row all three stay 0.
		PreparedStatement psAmount = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte"
				+ " from loanback_status where sterm=(select ((nvl(max(sterm),0)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psAmount.setString(1, PutOutNo);
		psAmount.setString(2, BusinessDate);
		psAmount.setString(3, PutOutNo);
		ResultSet rsAmount = psAmount.executeQuery();
		if(rsAmount.next()){
			putOutday = rsAmount.getInt("putoutday");
			feedeferredValue = rsAmount.getDouble("feedeferredvalue");
			feeintes = rsAmount.getDouble("feeinte");
			feecorp = rsAmount.getDouble("FeeCorp");
			cacDate = rsAmount.getString("paydate");
		}
		rsAmount.close();
		psAmount.close();
		
		// When the picked term falls due on BusinessDate itself and PayDays is exactly 80, the
		// three bases are zeroed. Every pro rated charge below then comes out 0, whatever Days is.
		if(cacDate.equals(BusinessDate) && PayDays == 80){
			feedeferredValue = 0.0;
			feeintes = 0.0;
			feecorp = 0.0;
		}
		
		
		double corpDeferred = 0.0;
		
		
		String sSql = "select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+StringEscapeUtils.escapeSql(accDate)+"' and sterm='1' ";
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
		}
		rs.close();
		ps.close();
		
		// Reads the last term due before BusinessDate. Its due date starts the day count and
		// becomes the bill's PayDate, and its confeeremain becomes the ConFeeInte amount. With no
		// earlier term, pusPayDate stays "" and feeRemainCorp stays 0.0.
		PreparedStatement psTerm2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		psTerm2.setString(1, PutOutNo);
		psTerm2.setString(2, BusinessDate);
		psTerm2.setString(3, PutOutNo);
		ResultSet rsTerm2 = psTerm2.executeQuery();
		if(rsTerm2.next()){
			pusPayDate = rsTerm2.getString("paydate");
			feeRemainCorp = rsTerm2.getDouble("confeeremain");

		}
		rsTerm2.close();
		psTerm2.close();
		
		// The amounts below come from business_putout, looked up by the serial number passed in
		// rather than by PutOutNo.
		double putOutamount = 0.0;
		double putOutInte = 0.0;
		double feetolvalue = 0.0;
		double amount1 = 0.0;
		double amount2 = 0.0;
		double amount3 = 0.0;
		double amount4 = 0.0;
		double payOutFine = 0.0;
		double payInteFine = 0.0;
		
		// TolAMT is the overdue balance plus inner interest plus the inner and outer interest
		// fines, summed in the query. It becomes the compensation amount when TransModle is 1.
		PreparedStatement psLoanBalance = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout "
				+ " WHERE serialno=?");
		psLoanBalance.setString(1, serialNo);
		ResultSet rsLoanBalance = psLoanBalance.executeQuery();
		if(rsLoanBalance.next()){
			amount1 = rsLoanBalance.getDouble("OverDueBalance");
			amount2 = rsLoanBalance.getDouble("PayInnerInte");
			putOutInte = rsLoanBalance.getDouble("holdbalance");
			amount3 = rsLoanBalance.getDouble("PayAmount1");
			amount4 = rsLoanBalance.getDouble("PayInnerInteFine");
			
			feetolvalue = rsLoanBalance.getDouble("TolAMT");
			putOutamount = rsLoanBalance.getDouble("Limitsum");
			payOutFine = rsLoanBalance.getDouble("PayOutFine");
			payInteFine = rsLoanBalance.getDouble("PayInteFine");
		} 
		rsLoanBalance.close();
		psLoanBalance.close();
		

		// Sums what is still unpaid of fee principal and fee interest over every term due before
		// BusinessDate. With no such term the sums are null, and getDouble turns them into 0.0.
		PreparedStatement psFee = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status"
				+" where paydate <? and putoutno=?");
		psFee.setString(1, BusinessDate);
		psFee.setString(2, PutOutNo);
		ResultSet rsFee = psFee.executeQuery();
		if(rsFee.next()){
			dfeecorp = rsFee.getDouble("corp");
			dfeeInte = rsFee.getDouble("Inte");

		}
		rsFee.close();
		psFee.close();

		// Days counts from the last past due date (or the put-out date when none is due yet) to
		// BusinessDate, which may have been moved back.
		// Every "/30*Days" below charges that share of a 30-day amount; a term fee of 90 with Days
		// 10 gives 30.00.
		int Days = DateTools.getDays("".equals(pusPayDate)?LBalance.getPutOutDate():pusPayDate, BusinessDate);
		
		// A fresh bill number is drawn and SerialNo is TransNo followed by it, so each call writes
		// a new bill rather than touching an existing one.
		String del_BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String billNo = del_BillNo;
		String serialNoSQ = TransNo+billNo;
		input = SetInputPara(input, "TransNo", TransNo);
		input = SetInputPara(input, "BillNo", del_BillNo);
		input = SetInputPara(input, "SerialNo", serialNoSQ);
		input = SetInputPara(input, "AccDate", accDate);
		input = SetInputPara(input, "DeductType", "S");
		input = SetInputPara(input, "PutOutNo", PutOutNo);
		input = SetInputPara(input, "STerm", STerm);
		input = SetInputPara(input, "AheadNum", AheadNum);
		// Type 08 is the bill this method writes. PayDate is the last past due date, which is ""
		// when no term has fallen due yet.
		input = SetInputPara(input,"BillType","08");
		input = SetInputPara(input, "PayDate",pusPayDate);
		// SendDate joins the original accounting date with characters 11 to 18 of the current
		// timestamp string from StringFunction.getTodayNow.
		input = SetInputPara(input, "SendDate", accDate+" "+StringFunction.getTodayNow().substring(11, 19));
		input = SetInputPara(input, "Currency", LBalance.getCurrency());
		input = SetInputPara(input, "OrgID", LBalance.getOrgID());
		input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
		input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
		input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
		input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
		input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
		input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类

		// The deferred value and fee interest are each pro rated over Days and rounded to two
		// places; the remaining consulting fee of the last past term is passed as is. Example:
		// feedeferredValue 60, feeintes 45 and Days 12 give 24.00 and 18.00.
		double PayInteTemp = NumberTools.round((feedeferredValue/30)*Days, 2);
		double PayMoney = NumberTools.round((feeintes/30)*Days, 2);
		double PayConFee = NumberTools.round(feeRemainCorp, 2);
		
		input = SetInputPara(input, "MonyInte", PayInteTemp);
		input = SetInputPara(input, "PayMonyInte", PayMoney);
		input = SetInputPara(input, "ConFeeInte", PayConFee);

		// Takes two subject balances from the loan's ledger; with an empty map both stay 0.0.
		// corpDeferred feeds PayDeferFee and PayLossAmt, and daiAmt feeds PayCorpAmt and
		// PayLossAmt.
		HashMap balance = LedgerGeneral.getBalance(LBalance.getPutOutNo(),conn);//取相关科目值
		if(balance.size()>0){
			corpDeferred = NumberTools.toDouble(((Double)balance.get("240101002")).doubleValue());
			daiAmt = NumberTools.toDouble(((Double)balance.get("112201009")).doubleValue());
		}

		// corpInte sums what is unpaid of overdue principal, interest, inner interest and outer
		// interest over terms due before the original accounting date.
		PreparedStatement psCorpInte = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte"
				+"-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls"
				+" where ls.putoutno=? and ls.paydate<?");
		psCorpInte.setString(1, PutOutNo);
		psCorpInte.setString(2, accDate);
		ResultSet rsCorpInte = psCorpInte.executeQuery();
		double corpInte = 0.0;
		if(rsCorpInte.next()){
			corpInte = rsCorpInte.getDouble("CorpInte");
			rsCorpInte.getDouble("FeeCorp");
		}
		psCorpInte.close();
		rsCorpInte.close();
		
		double daiPayoutInte = 0.0;
		double payOutAmt = 0.0;
		// For TransModle 3 or 4, corpInte is replaced by the unpaid dc principal, dc interest and
		// both dc fines across all terms, with no date filter. payOutAmt takes the unpaid dc fines
		// alone.
		if("3".equals(LBalance.getTransModle()) || "4".equals(LBalance.getTransModle())){
			PreparedStatement psPayOutAmt = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte"
					+"+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"
					+"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte"
					+"+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+"    from loanback_status ls where ls.putoutno=? ");
			psPayOutAmt.setString(1, PutOutNo);
			ResultSet rsPayOutAmt = psPayOutAmt.executeQuery();
			if(rsPayOutAmt.next()){
				corpInte = rsPayOutAmt.getDouble("CorpInte");
				rsPayOutAmt.getDouble("CorpSum");
				rsPayOutAmt.getDouble("FeeCorp");
				payOutAmt= rsPayOutAmt.getDouble("PayOutAmt");
			}
			psPayOutAmt.close();
			rsPayOutAmt.close();
		}

		// For TransModle 2, 3 and 4 the compensated overdue amount is corpInte; for any other mode
		// it stays 0.
		if("2".equals(LBalance.getTransModle()) || "3".equals(LBalance.getTransModle())|| "4".equals(LBalance.getTransModle())){
			
			daiPayoutInte = corpInte;//代偿欠息
		}
		
		// PayDeferFee is the deferred balance minus the deferred value earned over Days. Example:
		// a balance of 500 with feedeferredValue 60 and Days 15 gives 500-30=470.00.
		input = SetInputPara(input, "PayDeferFee", NumberTools.round(corpDeferred-(feedeferredValue/30)*Days, 2));//应还递延收益
		// Only TransModle 1 carries TolAMT as PayDaiAmt and PayAmt; every other mode sends 0 for
		// both.
		if("1".equals(LBalance.getTransModle())){
			daiChangAmt = feetolvalue;
		}

		input = SetInputPara(input, "PayDaiAmt",NumberTools.round(daiChangAmt, 2));
		input = SetInputPara(input, "PayAmt",NumberTools.round(daiChangAmt, 2));
		// PayCorpAmt is the fee receivable balance, less the unpaid fee principal of past terms,
		// less the current term's fee principal pro rated over Days. Example: daiAmt 1000,
		// dfeecorp 100, feecorp 90 and Days 10 give 1000-100-30=870.00. PayCorpFeeAmt repeats this
		// figure.
		input = SetInputPara(input, "PayCorpAmt",NumberTools.round(daiAmt-dfeecorp-(feecorp/30)*Days, 2));
		input = SetInputPara(input, "PayDeferFeeAmt",NumberTools.round(corpDeferred-(feedeferredValue/30)*Days, 2));
		
		// AmoutTemp is business_putout PayInnerInte minus holdbalance. It is added to the put-out
		// amount in the branch for modes other than 3 and 4, and in PayLossAmt.
		double AmoutTemp = amount2 - putOutInte;

		input = SetInputPara(input, "PayCorpFeeAmt",NumberTools.round(daiAmt-dfeecorp-(feecorp/30)*Days, 2));
		input = SetInputPara(input, "PayDaiCorpInteAmt", NumberTools.round(daiPayoutInte, 2));
		
		// For TransModle 3 or 4, the compensation total is the overdue balance plus inner
		// interest, the unpaid dc fines and both business_putout fines, left unrounded. The
		// account amount is that total less the compensated overdue amount, rounded. Example:
		// 800+20+5+3+2 gives 830, and with daiPayoutInte 25 the account amount is 805.00.
		if("3".equals(LBalance.getTransModle()) || "4".equals(LBalance.getTransModle()) ){
			input = SetInputPara(input, "PayDaiChangAmt",  amount1 + amount2 + payOutAmt + payOutFine + payInteFine);
			input = SetInputPara(input, "PayAcountAmt", NumberTools.round(amount1 + amount2 + payOutAmt + payOutFine + payInteFine - daiPayoutInte, 2));
		}else{
			input = SetInputPara(input, "PayDaiChangAmt", NumberTools.round(putOutamount + AmoutTemp + daiPayoutInte + payOutFine + payInteFine, 2));
			input = SetInputPara(input, "PayAcountAmt", NumberTools.round(putOutamount + AmoutTemp + payOutFine + payInteFine, 2));
		}
		
		// The put-out amount, AmoutTemp and daiPayoutInte cancel out, so PayLossAmt is daiAmt less
		// the pro rated fee principal, less corpDeferred, less the pro rated deferred value,
		// unrounded. Example: daiAmt 1000, feecorp 90, corpDeferred 500, feedeferredValue 60 and
		// Days 10 give 1000-30-500-20=450.
		input = SetInputPara(input, "PayLossAmt", putOutamount + AmoutTemp + daiAmt - (feecorp/30)*Days + daiPayoutInte - corpDeferred - (feedeferredValue/30)*Days - (putOutamount + AmoutTemp + daiPayoutInte));

		// Writes the fee totals due at payoff back to business_putout, unrounded: unpaid past fee
		// interest plus the pro rated current fee interest, and the same for fee principal.
		// IrrRepayLoan later reads these two columns by serial number and reduces them by what it
		// applies.
		PreparedStatement pstmt = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		pstmt.setDouble(1,dfeeInte+(feeintes/30)*Days);
		pstmt.setDouble(2,dfeecorp+(feecorp/30)*Days);
		pstmt.setString(3,serialNo);
		pstmt.executeUpdate();
		pstmt.close();
		
		// CalcAheadPay turns input into the 08 bill. The bill insert is queued before LedgerDeal,
		// and the ledger and bill batches run after it; unlike the single-bill methods, no
		// UpdateLedgerGeneral pass follows.
		CalcAheadPay cl = new CalcAheadPay();
		
		cl.CalcBackBill(input,BBill);
		BBill.InsertBackBill();

		LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
		
		LDetail.executeBatch();
		LGeneral.executeBatch();
		
		BBill.executeBatch();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		BBill.close();
	}
	
	/**
	 * IRR还款
	 * @param TransNo
	 * @param IRRPutOutNo
	 * @param PayFeeInte 还款金额
	 * @param PayForSum
	 * @param PayOutInteFine
	 * @param PayInnerInteFine
	 * @param LBalance 
	 * @param AccDate 记账日期
	 * @param SendDate 发送日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void IrrRepayLoan(String TransNo,String IRRPutOutNo,double PayFeeInte,double PayForSum ,double PayOutInteFine,double PayInnerInteFine,LoanBalance LBalance,String AccDate , String SendDate,Connection conn) throws Exception {
		//初始化
		String BillType= "";
		// LBalance comes from the caller and must already be loaded, since only its getters are
		// read here. This method opens it for update and closes it at the end, so the caller
		// cannot go on using it as an open writer.
		double feecorp = 0.0;
		double feeInte = 0.0;
		double payDaiAmt = 0.0;
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		//数据操作准备
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		BBill.OpenInsertBackBill(conn);
	
		HashMap input = new HashMap();
		
		// Reads the fee interest and fee principal due, as AutoPayOff left them on business_putout
		// for this serial, rounded to two places. With no row both stay 0.0.
		PreparedStatement psc = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout "
				+ " WHERE serialno=?");
		psc.setString(1, IRRPutOutNo);
		ResultSet rsc = psc.executeQuery();
		if(rsc.next()){
			feeInte = NumberTools.round(rsc.getDouble("payfeeinte"), 2);
			feecorp = NumberTools.round(rsc.getDouble("payfeecorp"), 2);
			
		} 
		rsc.close();
		psc.close();
		
		// A fresh bill number keys the new bill, and the serial is TransNo plus that number.
		String del_BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String billNo = del_BillNo;
		String serialNo = TransNo+billNo;
		input = SetInputPara(input, "TransNo", TransNo);
		input = SetInputPara(input, "BillNo", del_BillNo);
		input = SetInputPara(input, "SerialNo", serialNo);
		input = SetInputPara(input, "AccDate", AccDate);
		input = SetInputPara(input, "DeductType", "S");
		input = SetInputPara(input, "PutOutNo", IRRPutOutNo);
		// STerm is taken from the loaded balance, AheadNum is the string "0", and bill type 07
		// marks this repayment.
		input = SetInputPara(input, "STerm", LBalance.getSTerm());
		input = SetInputPara(input, "AheadNum", "0");
		input = SetInputPara(input,"BillType","07");//账单类别
		input = SetInputPara(input, "PayDate", AccDate);
		input = SetInputPara(input, "SendDate", AccDate+" "+StringFunction.getTodayNow().substring(11, 19));
		input = SetInputPara(input, "Currency", LBalance.getCurrency());
		input = SetInputPara(input, "OrgID", LBalance.getOrgID());
		input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
		input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
		input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
		input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
		input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
		input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
		//依次冲抵费用利息、费用本金
		double ActualPayInte = 0.0;
		double ActualPayAmount = 0.0;
		// The chain continues past fee interest and fee principal to the outer fine, the inner
		// fine and PayForSum, and whatever is left becomes PayDaiAmt. In it, ActualPayAmount is
		// the part taken by fee interest and ActualPayInte is the remainder carried on.
		if(PayFeeInte>feeInte){
			ActualPayInte = PayFeeInte - feeInte;
			ActualPayAmount = feeInte;
		}else{
			ActualPayAmount = PayFeeInte;
			ActualPayInte = 0.0;
		}
		double ActualPayCorp = 0.0;
		double ActualCorp = 0.0;
		// Example: paid 500 against fee interest 100, fee principal 200, outer fine 50, inner fine
		// 30 and PayForSum 100 gives 100, 200, 50, 30 and 100, with PayDaiAmt 20. Paid 80 stops at
		// fee interest 80, and every later part is 0.
		if(ActualPayInte>feecorp){
			ActualPayCorp = ActualPayInte - feecorp;
			ActualCorp =feecorp ;
		}else{
			ActualCorp = ActualPayInte;
			ActualPayCorp = 0.0;
		}
		double ActualOutFineRest = 0.0;
		double ActualOutFine = 0.0;
		if(ActualPayCorp>PayOutInteFine){
			ActualOutFineRest = ActualPayCorp - PayOutInteFine;
			ActualOutFine = PayOutInteFine;
		}else{
			ActualOutFine = ActualPayCorp;
			ActualOutFineRest = 0.0;
		}
		double ActualInnerFineRest = 0.0;
		double ActualInnerFine = 0.0;
		if(ActualOutFineRest>PayInnerInteFine){
			ActualInnerFineRest = ActualOutFineRest - PayInnerInteFine;
			ActualInnerFine = PayInnerInteFine;
		}else{
			ActualInnerFine = ActualOutFineRest;
			ActualInnerFineRest = 0.0;
		}
		double ActualPaySum = 0.0;
		double ActualForSum = 0.0;
		if(ActualInnerFineRest>PayForSum){
			ActualPaySum = ActualInnerFineRest - PayForSum;
			ActualForSum = PayForSum;
		}else{
			ActualForSum = ActualInnerFineRest;
			ActualPaySum = 0.0;
		}
		
		// Only a positive remainder reaches PayDaiAmt, so an exact fit leaves it at 0.
		if(ActualPaySum>0){
			payDaiAmt = ActualPaySum;
		}
		
		// The fee, remainder and PayForSum parts are rounded to two places. The two fines go in
		// unrounded, under the keys as spelled here.
		input = SetInputPara(input, "PayFeeCorp",NumberTools.round(ActualCorp, 2));			//费用本金
		input = SetInputPara(input, "PayFeeInte",NumberTools.round(ActualPayAmount, 2));			//费用利息
		input = SetInputPara(input, "PayDaiAmt",NumberTools.round(payDaiAmt, 2));
		input = SetInputPara(input, "PayForSum",NumberTools.round(ActualForSum, 2));
		input = SetInputPara(input, "ActualOutinteFine",ActualOutFine);
		input = SetInputPara(input, "ActuaLinnerInteFine",ActualInnerFine);
		
		//更新借据表费用相关数据
		PreparedStatement pstmt = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		// Subtracts the unrounded parts applied to fee interest and fee principal from
		// business_putout, so a later call sees only what is left.
		pstmt.setDouble(1,ActualPayAmount);
		pstmt.setDouble(2,ActualCorp);
		pstmt.setString(3,IRRPutOutNo);
		pstmt.executeUpdate();
		pstmt.close();
		
		CalcAheadPay cl = new CalcAheadPay();
		
		cl.CalcBackBill(input,BBill);
		BBill.InsertBackBill();

		LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
		
		LDetail.executeBatch();
		LGeneral.executeBatch();
		BBill.executeBatch();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		BBill.close();
	}
	/**
	 * Posts the fee side of a put-out. It loads the loan, takes the total fee value, builds the
	 * fee list, sets the loan's PayAmount1 to the amount of fee code 002 and reads the type 01 fee
	 * amount. It passes these to LedgerDeal and then writes a type 01 bill through
	 * insertBackBillDC; any exception rolls the connection back and is rethrown.
	 */
	public void AutoIrrPutOut(String TransNo ,String PutOutNo,String AccDate,Connection conn) throws Exception {
		try {
			DateTools.getStringDate(AccDate);
			String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo = TransNo+BillNo;

			//初始化
			LedgerDetail LDetail = new LedgerDetail();
			LedgerGeneral LGeneral = new LedgerGeneral();
			BackBill BBill = new BackBill();
			LoanBalance LBalance = new LoanBalance();
			//数据操作准备
			BBill.OpenInsertBackBill(conn);
			LBalance.OpenUpdateLoanBalance(conn);
			LDetail.OpenInsertLedgerDetail(conn);
			LGeneral.OpenUpAndInLedgerGeneral(conn);
			
			LBalance.SetLoanBalance(PutOutNo, conn);
			double ConFee = LBalance.getFeeTolValue();//总手续费
			AcctFeeInfo feeInfo = new AcctFeeInfo();
			LBalance.setFeeList(feeInfo.createAcctFeeInfoList(LBalance.getPutOutNo(),"Loan",conn));
			LBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LBalance, "002"));
			double OpenFee = AcctFeeInfo.getFeeAmtByType(LBalance, "01");
			
			
			HashMap input = new HashMap();
			// PayFeeAmt carries the total fee rounded to two places, and AccountFee carries it
			// unrounded.
			input = SetInputPara(input, "PayFeeAmt", NumberTools.round(ConFee, 2));
			input = SetInputPara(input, "FeeAmt", OpenFee);
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillType", "01");
			input = SetInputPara(input, "AccDate", AccDate);
			input = SetInputPara(input, "PayDate", AccDate);
			input = SetInputPara(input, "PutOutNo", PutOutNo);
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			
			input = SetInputPara(input, "AccountFee", ConFee);
			input = SetInputPara(input, "FeeAmt", OpenFee);
			
			input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			
			// The ledger batches run before insertBackBillDC, which queues, executes and closes
			// the bill itself.
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			insertBackBillDC(LBalance,BBill,AccDate,BillNo,input);
			
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			feeInfo.close();
		} catch (Exception e) {
			// 异常业务的回滚并且抛出异常
			conn.rollback();
			throw e;
		}
	}
	/**
	 * 插入放款账单记录
	 */
	public void insertBackBillDC(LoanBalance lb,BackBill bb,String BussinessDate,String BillNo,HashMap<String, AttributeField> input) throws Exception{
		// Fills and writes a type 01 bill for term 0, with every interest and fine amount 0.0 and
		// status "1". The caller must pass a BackBill already opened for insert; this method
		// executes and closes it, so bb cannot be used afterwards. AccountFee and AccountOpenFee
		// come from the PayFeeAmt and FeeAmt keys of input.
		bb.setPutOutNo(lb.getPutOutNo());
		bb.setBillNo(BillNo);
		bb.setCurrency(lb.getCurrency());	
		bb.setBillType("01");
		bb.setSTerm(0);
		bb.setAheadNum(0);
		bb.setTerm(0);
		bb.setPayDate(BussinessDate);
		
		bb.setAccDate(BussinessDate);
		
		bb.setPayInte(0.0);
		bb.setActualInte(0.0);
		bb.setPayInnerInte(0.0);
		bb.setActualInnerInte(0.0);
		bb.setPayOutInte(0.0);
		bb.setActualOverdueCorp(0.0);
		bb.setActualOutInte(0.0);
		bb.setPayInnerInteFine(0.0);
		bb.setPayOutInteFine(0.0);
		bb.setActualInnerInteFine(0.0);
		bb.setActualOutInteFine(0.0);
		
		bb.setBillStatus("1");
		
		bb.setAccountFee(getDoubleInputPara(input, "PayFeeAmt"));
		bb.setAccountOpenFee(getDoubleInputPara(input, "FeeAmt"));
		bb.setSendDate(StringFunction.getTodayNow());
		bb.InsertBackBill();
		bb.executeBatch();
		bb.close();
	}
	
	/**
	 * 提前还款处理（生成06账单）
	 * @param TransNo
	 * @param BillNo
	 * @param CustomerID
	 * @param conn
	 * @throws Exception
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		
		//初始化
		String sPutOutNo = "";
		String TranSchannel = "";
		String BusinessDate = "";
		String PayDate = "";
		
		double actualoverduecorp = 0.0;//提前还款本金
		double feedeferredvalue = 0.0;//递延收益
		double feeinte = 0.0;
		double ConFee2 = 0.0;
		double LimitCorp = 0.0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		// BBill is opened for both update and insert, and the new type 06 bill is inserted under a
		// fresh number. The type 21 source bill is read but left as it is here.
		BBill.OpenUpdateBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LStatus.OpenInsertLoanBackStatus(conn);
		LStatus.OpenDeleteLoanBackStatus(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		BBill.OpenInsertBackBill(conn);
		
		Statement stmt = null;
		// Reads the loan, the early principal, the accounting date and the channel from the type
		// 21 bill. With no such bill they keep their initial empty values.
		String sSqlname = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
				+ "  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		stmt = conn.createStatement();
		ResultSet rsname = stmt.executeQuery(sSqlname);
		if(rsname.next()){
			sPutOutNo = rsname.getString("PutOutNo");
			actualoverduecorp = rsname.getDouble("ActualOverdueCorp");
			BusinessDate = rsname.getString("AccDate");
			TranSchannel = rsname.getString("TranSchannel");
		}
		rsname.close();
		stmt.close();
		
		LBalance.SetLoanBalance(sPutOutNo,conn);
		
		//查出相应的费用
		PreparedStatement psFee = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and"
				+ " sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The fee query reads the term the accounting date falls in, that is, the term after the
		// last one due before that date, for its deferred value, fee interest and fee amount. With
		// no row all three stay 0.0.
		psFee.setString(1, sPutOutNo);
		psFee.setString(2, sPutOutNo);
		psFee.setString(3, BusinessDate);
		ResultSet rsFee = psFee.executeQuery();
		double AmountPay1 = 0.0;
		if(rsFee.next()){
			int putOutday = rsFee.getInt("putoutday");
			feedeferredvalue = rsFee.getDouble("feedeferredvalue");
			feeinte = rsFee.getDouble("feeinte");
			AmountPay1 = rsFee.getDouble("payamount1");
		}
		rsFee.close();
		psFee.close();
		// In the first term, the day count starts at the put-out date, with the type 01 put-out
		// fee as the consulting fee and the total fee value as fee principal. In later terms it
		// starts at the last due date before the accounting date and uses that term's remaining
		// consulting fee and fee principal, falling back to the first-term values when no earlier
		// term exists.
		if(LBalance.getSTerm()==1){//判断是否首期
			AcctFeeInfo feeInfo = new AcctFeeInfo();
			LBalance.setFeeList(feeInfo.createAcctFeeInfoList(LBalance.getPutOutNo(),"Loan",conn));
			ConFee2 = AcctFeeInfo.getFeeAmtByType(LBalance, "01");
			LimitCorp = LBalance.getFeeTolValue();
			PayDate = LBalance.getPutOutDate();
		}else{
			PreparedStatement psname3 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and"
					+ " sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			psname3.setString(1, sPutOutNo);
			psname3.setString(2, sPutOutNo);
			psname3.setString(3, BusinessDate);
			ResultSet rsname3 = psname3.executeQuery();
			if(rsname3.next()){
				ConFee2 = rsname3.getDouble("confeeremain");
				LimitCorp = rsname3.getDouble("feeremaincorp");
				PayDate = rsname3.getString("paydate");
			} else {
				AcctFeeInfo feeInfo = new AcctFeeInfo();
				LBalance.setFeeList(feeInfo.createAcctFeeInfoList(LBalance.getPutOutNo(),"Loan",conn));
				ConFee2 = AcctFeeInfo.getFeeAmtByType(LBalance, "01");
				LimitCorp = LBalance.getFeeTolValue();
				PayDate = LBalance.getPutOutDate();
			}
			rsname3.close();
			psname3.close();
		}
		
		/**
		 * 提前还款处理
		 */
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"STerm,"
			       		 +"AheadNum,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"Currency,"
			       		 +"PayInte,"
			       		 +"ActualInte,"
			       		 +"PayOverdueCorp,"
			       		 +"ActualOverdueCorp,"
			       		 +"PayAmount1,"
			       		 +"ActualpayAmount1,"
			       		 +"AccDate,"
			       		 +"SendDate,"
			       		 +"PoundAge,"
			       		 +"batchserialno"
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		// Only a type 21 bill still at status '0' is processed; otherwise nothing is written.
		if(rs.next()){
			// The new bill gets a fresh number, but SerialNo is TransNo plus the source bill
			// number, which ties the ledger entries to the type 21 bill.
			String del_BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", del_BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "Term", rs.getInt("STerm"));
			input = SetInputPara(input, "BillType", "06");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			// The loan's AheadNum goes up by one, and that new count becomes the AheadNum of the
			// 06 bill; Term repeats STerm.
			LBalance.setAheadNum(LBalance.getAheadNum()+1);

			input = SetInputPara(input, "AheadNum", LBalance.getAheadNum());
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,	"BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "Poundage", rs.getDouble("Poundage"));
			input = SetInputPara(input, "batchserialno", rs.getString("batchserialno"));
			input = SetInputPara(input,	"TranSchannel", TranSchannel);//支付渠道
			input = SetInputPara(input,	"PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			// payDays runs from the start date chosen above to the source bill's accounting date
			// and drives every pro rated amount here. Example: feedeferredvalue 60 over 12 days
			// gives MonyInte 24.00.
			int payDays= DateTools.getDays(PayDate,  rs.getString("AccDate"));//利息、手续费计算天数

			double MonyInte = feedeferredvalue/30*payDays;//递延收益摊销
			input = SetInputPara(input,"MonyInte",NumberTools.round(MonyInte, 2));
			double PayMonyInte = feeinte/30*payDays;
			input = SetInputPara(input,"PayMonyInte",NumberTools.round(PayMonyInte, 2));
			input = SetInputPara(input,"ConFeeInte",NumberTools.round(ConFee2, 2));
			double payDeferFee = 0.0;
			// Which subject holds the deferred balance depends on the product and bank code. With
			// an empty balance map payDeferFee stays 0.0. PayDeferFee is that balance less the
			// unrounded MonyInte; for example, 500 less 24 gives 476.00.
			HashMap balance = LedgerGeneral.getBalance(LBalance.getPutOutNo(),conn);//取相关科目值
			if(balance.size()>0){
				if("020".equals(LBalance.getTopBusinessType()) && "RL20151210000001".equals(LBalance.getBankCodeNo())){
					payDeferFee = (Double)balance.get("240103002");
				}else{
					payDeferFee = (Double)balance.get("240101002");
				}
			}
			input = SetInputPara(input,"PayDeferFee", NumberTools.round(payDeferFee-MonyInte, 2));
			// PayFeeInte repeats the pro rated fee interest, and PayFeeCorp is the fee principal
			// chosen above, rounded to two places.
			input = SetInputPara(input,"PayFeeInte", NumberTools.round(feeinte/30*payDays, 2));
			input = SetInputPara(input,"PayFeeCorp", NumberTools.round(LimitCorp, 2));
			input = SetInputPara(input,"LateFeeAmt", rs.getDouble("Poundage"));
			// PayFeeCorpInte is the late fee plus the fee actually paid, and PayPauntFeeAmt pro
			// rates the term's payamount1. Example: Poundage 5 and ActualPayAmount1 40 give 45;
			// payamount1 90 over 12 days gives 36.00.
			input = SetInputPara(input,"PayFeeCorpInte", rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,"PayPauntFeeAmt" , NumberTools.round(AmountPay1/30*payDays, 2));
			
			//开始计算账单数据
			CalcAheadPay cl = new CalcAheadPay();
			// Only CalcBackBill runs, so the schedule is not recomputed. The batch serial is
			// copied from the source bill after it runs and before the insert is queued.
			cl.CalcBackBill(input,BBill);
			BBill.setBatchSerialNo(getStringInputPara(input, "batchserialno"));
			BBill.InsertBackBill();
			
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			// HandLedgerGeneral runs for the loan after every batch has been executed.
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LStatus.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	/**
	 * 提前还款处理
	 * @param TransNo
	 * @param BillNo
	 * @param BusinessDate
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String BusinessDate,Connection conn) throws Exception {
		
		//初始化
		String sPutOutNo = "";
		String TranSchannel = "";
		double actualoverduecorp = 0.0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		// The source type 21 bill is updated in place under its own number. The status writer is
		// opened for insert, delete and the temp-table operations used before the schedule is
		// rebuilt.
		BBill.OpenUpdateBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LStatus.OpenInsertLoanBackStatus(conn);
		LStatus.OpenDeleteLoanBackStatus(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		LStatus.OpenDeleteLoanBackStatusTemp(conn);
		LStatus.OpenInsertLoanBackStatusTemp(conn);
		
		Statement stmt = null;
		String sSqlname = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
				+ " from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
		stmt = conn.createStatement();
		ResultSet rsname = stmt.executeQuery(sSqlname);
		if(rsname.next()){
			sPutOutNo = rsname.getString("PutOutNo");
			actualoverduecorp = rsname.getDouble("ActualOverdueCorp");
			TranSchannel = rsname.getString("TranSchannel");
		}
		rsname.close();
		stmt.close();
		
		LBalance.SetLoanBalance(sPutOutNo,conn);
		

		// One line ID skips the check. For every other line, the early principal rounded to two
		// places may not exceed normal plus overdue balance, also rounded. Example: 1000.004
		// against 1000.00 passes because both round to 1000.00, while 1000.01 throws.
		if("RL20150629000003".equals(LBalance.getLineID())){
			
		}else{
			if( NumberTools.round(actualoverduecorp, 2)>NumberTools.round(LBalance.getNormalBalance()+LBalance.getOverDueBalance(), 2) ){

				throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		// Before the bill row is read, the loan's schedule is copied to the temp table, and
		// schedule rows are deleted by loan and BusinessDate. These calls take the connection and
		// are made whether or not a matching bill is found below.
		LStatus.DeleteLoanBackStatusTemp(sPutOutNo,conn);
		LStatus.InsertLoanBackStatusTemp(sPutOutNo,conn);
		LStatus.DeleteLoanBackStatus(sPutOutNo, BusinessDate, conn);
		
		/**
		 * 提前还款处理
		 */
		String sSql = "Select "
			       			+"PutOutNo,"
			       			+"STerm,"
			       			+"AheadNum,"
			       			+"BillType,"
			       			+"PayDate,"
			       			+"Currency,"
			       			+"PayInte,"
			       			+"ActualInte,"
			       			+"PayOverdueCorp,"
			       			+"ActualOverdueCorp,"
			       			+"PayAmount1,"
			       			+"ActualpayAmount1,"
			       			+"AccDate,"
			       			+"SendDate,"
			       			+"PoundAge"
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		// Only a type 21 bill still at status '0' goes on to the calculation.
		if(rs.next()){
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "Term", rs.getInt("STerm"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			// The loan's AheadNum goes up by one and becomes the AheadNum of the early-repayment
			// entries.
			LBalance.setAheadNum(LBalance.getAheadNum()+1);

			input = SetInputPara(input, "AheadNum", LBalance.getAheadNum());
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,	"BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "Poundage", rs.getDouble("Poundage"));
			input = SetInputPara(input, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());	
			input = SetInputPara(input,	"TranSchannel", TranSchannel);//支付渠道
			
			double feeinte = 0;
			//取相关科目值
			HashMap balance = LedgerGeneral.getBalance(sPutOutNo,"LAS", conn);
			// FeeInte is the fee actually paid less the fee receivable balance read under the LAS
			// scope; the subject switches for product 020 with one bank code. Example: paid 120
			// against a balance of 100 gives 20.
			if("020".equals(LBalance.getTopBusinessType()) && "RL20151210000001".equals(LBalance.getBankCodeNo())){
				feeinte = NumberTools.toDouble((Double)balance.get("112205004"));
			}else{
				feeinte = NumberTools.toDouble((Double)balance.get("112201001"));
			}
			
			input = SetInputPara(input, "FeeInte", rs.getDouble("ActualPayAmount1")-feeinte);
			double AvgFeeAmt = 0 ;
			// Only one bank code with business type 1010160 passes its deferred fee balance as
			// AvgFeeAmt. Every other loan sends 0, and AvgInte is 0.0 in every case.
			if( (LBalance.getBankCodeNo().equals("RL20150105000002")  &&  LBalance.getBusinessType().equals("1010160")) ){
				HashMap balance2 = LedgerGeneral.getBalance(LBalance.getPutOutNo(),conn);
				AvgFeeAmt = NumberTools.toDouble(((Double)balance2.get("240101001")).doubleValue());
			}
			input = SetInputPara(input,"AvgFeeAmt", AvgFeeAmt);
			input = SetInputPara(input,"AvgInte", 0.0);
			//开始计算账单数据
			CalcAheadPay cl = new CalcAheadPay();
			// CalcAheadPay fills the bill, the new schedule rows and the balance before repayment.
			// After the deletion above, the schedule rows are inserted rather than updated, and
			// the source bill is updated in place.
			cl.CalcBackBill(input,BBill);
			cl.CalcLoanBackStatus(input,LStatus);
			cl.CalcPreLoanBalance(input, LBalance);
			LStatus.InsertLoanBackStatus();
			LBalance.UpdateLoanBalance();
			BBill.UpdateBackBill();	
			
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LStatus.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 自由还款额外收取费用
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param CustomerID
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		
		// A fresh bill number is drawn before the source bill is read, and both BillNo and
		// SerialNo of the new entry use it.
		String del_BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		PreparedStatement ps = null;
		
		//数据操作准备
		BBill.OpenUpdateBackBill(conn);
		BBill.OpenInsertBackBill(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpdateLedgerGeneral(conn);
		LGeneral.OpenInsertLedgerGeneral(conn);
	
		ResultSet rs = null;
		
		// The source is the type 21 bill with this number, read without a BillStatus filter.
		String sSql = "Select "
	                        +"PutOutNo,"
	                        +"STerm,"
	                        +"AheadNum,"
	                        +"BillType,"
	                        +"PayDate,"
	                        +"Currency,"
	                        +"PayInte,"
	                        +"ActualInte,"
	                        +"PayInnerInte,"
	                        +"ActualInnerInte,"
	                        +"PayOverdueCorp,"
	                        +"PayOutInte,"
	                        +"ActualOverdueCorp,"
	                        +"ActualOutInte,"
	                        +"PayInnerInteFine,"
	                        +"PayOutInteFine,"
	                        +"ActualInnerInteFine,"
	                        +"ActualOutInteFine,"
	                        +"PayAmount1,"
	                        +"ActualpayAmount1,"
	                        +"AccDate,"
	                        +"SendDate,"
	                        +"PayMoney,"
	                        +"ActualPayMoney,"
	                        +"dcPayCorp,"
	                        +"dcActualCorp,"
	                        +"dcPayInte,"
	                        +"dcActualInte,"
	                        +"dcPayInnerFine,"
	                        +"dcActualInnerFine,"
	                        +"dcPayOutFine,"
	                        +"dcActualOutFine,"
	                        +"dcPayDate,"
	                        +"dcStatus,"
	                        +"FreePayAmount,"
	                        +"FreeConsultAmount,"
	                        +"FreePayCorp,"
	                        +"FreePayInte,"
	                        +"FreeBankPayCorp,"
	                        +"FreeBankPayInte,"
	                        +"Transchannel "
	                        +" FROM Back_Bill WHERE BillType='21' "
	                        +"and BillNo=?  ";
	                                
		ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		rs = ps.executeQuery();
		if(rs.next()){
			String SerialNo = TransNo+del_BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", del_BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			// Transaction 2006 writes a type 16 bill and 2005 a type 15 bill, both carrying the
			// six free-repayment amounts. For any other TransNo, neither BillType nor those
			// amounts are set.
			if(TransNo.equals("2006")){
				input = SetInputPara(input, "BillType", "16");
				
				input = SetInputPara(input, "FreePayAmount", rs.getDouble("FreePayAmount"));
				input = SetInputPara(input, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				input = SetInputPara(input, "FreePayCorp", rs.getDouble("FreePayCorp"));
				input = SetInputPara(input, "FreePayInte", rs.getDouble("FreePayInte"));
				input = SetInputPara(input, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				input = SetInputPara(input, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			if(TransNo.equals("2005")){
				input = SetInputPara(input, "BillType", "15");
				
				input = SetInputPara(input, "FreePayAmount", rs.getDouble("FreePayAmount"));
				input = SetInputPara(input, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
				input = SetInputPara(input, "FreePayCorp", rs.getDouble("FreePayCorp"));
				input = SetInputPara(input, "FreePayInte", rs.getDouble("FreePayInte"));
				input = SetInputPara(input, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
				input = SetInputPara(input, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
			}
			
			input = SetInputPara(input,	"TranSchannel", rs.getString("Transchannel"));//支付渠道
			
			input = SetInputPara(input,	"PayDate", rs.getString("PayDate"));
			input = SetInputPara(input,	"SendDate",rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());	
			
			// The new bill is inserted and the source bill is left as it is. Here BackBill and
			// LoanBalance are registered for LedgerDeal in that order.
			CalcAheadPay cl = new CalcAheadPay();
			cl.CalcBackBill(input,BBill);
			BBill.InsertBackBill();

			LedgerDeal(LDetail, LGeneral, input,register("BackBill", BBill).register("LoanBalance", LBalance));
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 *	IRR咨询费还款处理（新增账单）
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param CustomerID
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		BBill.OpenInsertBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		
		// Reads the consulting fee due and paid from an unsettled bill.
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"AccDate,"
			       		 +"SendDate,"
			       		 +"ConsultFee,"
			       		 +"ActualConsultFee,"
			       		 +"InteSubjectNo,"
			       		 +"transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" ;
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		if(rs.next()){
			
			// A fresh number keys the new bill, and SerialNo is TransNo plus that number.
			String del_BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo = TransNo+del_BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", del_BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "B");//后台代扣
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "DisDate", LBalance.getDisDate());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "ConsultFee", rs.getDouble("ConsultFee"));
			input = SetInputPara(input, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道
			
			// CalcLoanPay writes a new bill for the consulting fee payment, the loan balance
			// update is queued, and the ledger entries follow. The source bill is not changed.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			BBill.InsertBackBill();
			LBalance.UpdateLoanBalance();
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 咨询费还款处理（更新原账单）
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param CustomerID
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void HandPayConFee(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		BBill.OpenUpdateBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"AccDate,"
			       		 +"SendDate,"
			       		 +"ConsultFee,"
			       		 +"ActualConsultFee,"
			       		 +"InteSubjectNo,"
			       		 +"transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" ;
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		if(rs.next()){
			
			
			// Throws unless the ledger still holds a balance on the bill's interest subject at
			// least as large as the consulting fee paid. The message points to a possible
			// duplicate.
			if(checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// The source bill is updated in place and keeps its number; SerialNo is TransNo plus
			// that number.
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "DisDate", LBalance.getDisDate());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "ConsultFee", rs.getDouble("ConsultFee"));
			input = SetInputPara(input, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道
			
			// CalcBackBill fills the bill before the update, the balance and ledger entries are
			// queued, and HandLedgerGeneral runs last.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			BBill.UpdateBackBill();
			LBalance.UpdateLoanBalance();
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 预处理费用处理 （IRR，新增00账单）
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param CustomerID
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		BBill.OpenUpdateBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		BBill.OpenInsertBackBill(conn);
		
		// Unlike the other fee methods, this one reads a bill that is already at status '1'.
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"AccDate,"
			       		 +"SendDate,"
			       		 +"ConsultFee,"
			       		 +"ActualConsultFee,"
			       		 +"PayAmount1,"
			       		 +"ActualPayAmount1,"
			       		 +"transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' " ;
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		if(rs.next()){
			
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			// BillNo and SerialNo of the new type 00 bill are both TransNo plus the source number,
			// so running this again for the same bill gives the same number.
			input = SetInputPara(input, "BillNo", SerialNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", "00");
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "DisDate", LBalance.getDisDate());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "ConsultFee", rs.getDouble("ConsultFee"));
			input = SetInputPara(input, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			input = SetInputPara(input,	"PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input,	"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道
				
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			BBill.InsertBackBill();
			LBalance.UpdateLoanBalance();
			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 预处理费用处理（更新原账单）
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param CustomerID
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		BBill.OpenUpdateBackBill(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"AccDate,"
			       		 +"SendDate,"
			       		 +"ConsultFee,"
			       		 +"ActualConsultFee,"
			       		 +"PayAmount1,"
			       		 +"ActualPayAmount1,"
			       		 +"transchannel "
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' " ;
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		
		if(rs.next()){
			LBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);
			// Both guards must pass before anything is queued. The ledger must hold at least the
			// paid consulting fee on one subject and at least the paid amount1 fee on another;
			// product 020 with one bank code uses a different pair of subjects.
			if("020".equals(LBalance.getTopBusinessType()) && "RL20151210000001".equals(LBalance.getBankCodeNo())){
				
				if(checkBalance(rs.getString("PutOutNo"), "112205006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112205005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"), "112201006",rs.getDouble("ActualConsultFee"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"), "112201005",rs.getDouble("ActualPayAmount1"),conn)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));

			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);

			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "DisDate", LBalance.getDisDate());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input, "ConsultFee", rs.getDouble("ConsultFee"));
			input = SetInputPara(input, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			
			input = SetInputPara(input,	"PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input,	"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input, "CustomerType", LBalance.getCustomerType());
			
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input,	"TranSchannel", rs.getString("transchannel"));//支付渠道
			
			// The source bill is updated in place, and the loan balance update and ledger entries
			// follow.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			BBill.UpdateBackBill();
			LBalance.UpdateLoanBalance();

			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			
		}
		BBill.close();
		LDetail.close();
		LGeneral.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	
	/**
	 * Returns the next value of the sequence named by the prefix SEQ_CLEAN, drawn through
	 * StringTools on the given connection.
	 */
	private String getAccountNo(Connection conn) throws Exception {
		String seqPrefix = "SEQ_CLEAN";
		return StringTools.getSequence(conn, seqPrefix);
	}
	
	/**
	 * 对手工还款的账单处理（不记账）
	 * @param TransNo
	 * @param BillNo
	 * @param CustomerID
	 * @param conn
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String CustomerID,Connection conn) throws Exception {
		//初始化
		LoanBalance LBalance = new LoanBalance();
		// Settles the bill, schedule and loan balance without ledger entries: there is no
		// LedgerDetail or LedgerGeneral writer and no LedgerDeal call. HandLedgerGeneral still
		// runs at the end.
		BackBill BBill = new BackBill();
		LoanBackStatus LStatus = new LoanBackStatus();
		
		//数据操作准备
		BBill.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LStatus.OpenInsertLoanBackStatus(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		
		String sSql = "Select "
			       		 +"PutOutNo,"
			       		 +"STerm,"
			       		 +"AheadNum,"
			       		 +"BillType,"
			       		 +"PayDate,"
			       		 +"Currency,"
			       		 +"SendDate,"
			       		 +"PayInte,"
			       		 +"ActualInte,"
			       		 +"PayInnerInte,"
			       		 +"ActualInnerInte,"
			       		 +"PayOverdueCorp,"
			       		 +"PayOutInte,"
			       		 +"ActualOverdueCorp,"
			       		 +"ActualOutInte,"
			       		 +"PayInnerInteFine,"
			       		 +"PayOutInteFine,"
			       		 +"ActualInnerInteFine,"
			       		 +"ActualOutInteFine,"
			       		 +"PayAmount1,"
			       		 +"ActualpayAmount1,"
			       		 +"AccDate,"
			       		 +"PayMoney,"
			       		 +"ActualPayMoney"
					+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'" ;
		
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,BillNo);
		ResultSet rs = null;
		rs = ps.executeQuery();
		if(rs.next()){
			// Uses the same duplicate guard as HandPayAcc, before anything is queued.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum")
					, rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte")
					, rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte")
					, rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));
			input = SetInputPara(input, "SendDate", rs.getString("SendDate"));
			
			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);
			
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());

			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input,	"PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,	"ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,	"PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input,	"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input,	"ActualOutInte", rs.getDouble("ActualOutInte"));
			input = SetInputPara(input,	"PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,	"PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,	"ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input,	"ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			input = SetInputPara(input,	"ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			input = SetInputPara(input,	"PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input,	"PayMoney", rs.getDouble("PayMoney"));
			input = SetInputPara(input,	"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			input = SetInputPara(input,	"BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input,"CustomerType",LBalance.getCustomerType());
			
			
			// The balance object is updated by CalcLoanBalance here, where HandPayAcc uses
			// CalcLoanBalanceLoanStatus. All three writers are executed together.
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			cl.CalcLoanBackStatus(input,LStatus);
			cl.CalcLoanBalance(input,LBalance);

			LStatus.UpdateSql();
			BBill.UpdateBackBill();
			LBalance.UpdateLoanBalance();

			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();

			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
		}
		BBill.close();
		LStatus.close();
		LBalance.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}
	
	/**
	 * 批量还款处理
	 * @param TransNo 交易号
	 * @param BusinessDate 业务日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String BusinessDate,Connection conn) throws Exception {
		// Delegates with return channel 10.
		BatchPayAcc(TransNo,BusinessDate,"10",conn);
	}
	/**
	 * 批量还款处理（按扣款数据生成代扣账单）
	 * @param TransNo 交易号
	 * @param BusinessDate 业务日期
	 * @param ReturnChannel 回盘渠道
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String BusinessDate,String ReturnChannel,Connection conn) throws Exception {
		// Bill numbers are the date string followed by an eight-digit counter that starts from the
		// day's highest existing number. Example: MaxNo 41 makes the next bill Date followed by
		// 00000042.
		String Date = DateTools.getStringDate(BusinessDate);
		String Description ="";
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Date, 8, conn);
		
		String loanPutOutNo = "";
		double pro_ActualCurrentCorp = 0.0;
		double pro_ActualDefaultCorp = 0.0;
		double pro_ActualOverdueCorp = 0.0;
		double pro_ActualInte = 0.0;
		double pro_ActualInnerInte = 0.0;
		double pro_ActualOutInte = 0.0;
		double pro_ActualInnerInteFine = 0.0;
		double pro_ActualOutInteFine = 0.0;
		double pro_ActualPayAmount1 = 0.0;
		double pro_ActualAmount1 = 0.0;
		double pro_ActualAmount2 = 0.0;
		double pro_ActualAmount3 = 0.0;
		String pro_DeductAccNo = "";
		String pro_DeductAccNo1 = "";
		String pro_DeductAccNo2 = "";
		ArrayList todayBillNoArray = new ArrayList();
		int NumProcress = 0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		BackBill BBill_Update = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		DeductData DData = new DeductData();
		
		
		BBill.OpenInsertBackBill(conn);
		BBill_Update.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		DData.OpenDeleteDeductData(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql = "Select "
	       		 +"*"
                 +"  From Loan_Balance Where "
                 +"PutOutNo = ? ";
		
		PreparedStatement ps = conn.prepareStatement(sSql);		
		ResultSet rs = null;
		
		// Selects deduction rows with a positive total actual amount for loans in status 0 or 1
		// with no transfer contract. Ordering by loan and term makes each loan's rows arrive
		// together.
		String sSql_de = "Select "
           		 +"dd.* "
                   +"From Deduct_Data dd,loan_balance lb  "
                   +"where dd.putoutno=lb.putoutno "
				   +" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				   + " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
                   +"and lb.loanstatus in ('0','1') "
                   + " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') "
                   +"order by dd.PutOutNo,dd.Sterm";
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		
		ResultSet rs_de = ps_de.executeQuery();
	    // Batches are committed every 500 bills. An exception rolls back only the work done since
	    // the last commit and is then rethrown.
	    try {
			while(rs_de.next()){
				String PutOutNo = rs_de.getString("PutOutNo");
				// The loan row is reloaded only when the loan number changes. Consecutive rows of
				// one loan therefore share one LBalance, along with whatever CalcLoanBalance
				// changed on it for earlier terms.
				if(loanPutOutNo.equals("") || !loanPutOutNo.equals(PutOutNo)){
					ps.setString(1, PutOutNo);
					rs = ps.executeQuery();
					if(rs.next()){
						LBalance.SetLoanBalance(rs);
					}
					rs.close();
					loanPutOutNo = PutOutNo;
				}
				HashMap input = new HashMap();
				
				double PayOverdueCorpTemp = rs_de.getDouble("PayOverdueCorp");
				double ActualOverdueCorpTemp = rs_de.getDouble("ActualOverdueCorp");
				double payInte = rs_de.getDouble("PayInte");
				double actualInte = rs_de.getDouble("ActualInte");
				double payInnerInte = rs_de.getDouble("PayInnerInte");
				double actualInnerInte = rs_de.getDouble("ActualInnerInte");
				double payOutInte = rs_de.getDouble("PayOutInte");
				double actualOutInte = rs_de.getDouble("ActualOutInte");
				double payInnerInteFine = rs_de.getDouble("PayInnerInteFine");
				double actualInnerInteFine = rs_de.getDouble("ActualInnerInteFine");
				double payOutInteFine = rs_de.getDouble("PayOutInteFine");
				double actualOutInteFine = rs_de.getDouble("ActualOutInteFine");
				
				double payAmount1 = rs_de.getDouble("PayAmount1");
				double ActualPayAmount1 = rs_de.getDouble("ActualPayAmount1");
				double actualAmount1 = rs_de.getDouble("ActualAmount1");
				double actualAmount2 = rs_de.getDouble("ActualAmount2");
				double actualAmount3 = rs_de.getDouble("ActualAmount3");
				String DeductAccNo2 = rs_de.getString("DeductAccNo");
				String DeductAccNo3 = rs_de.getString("DeductAccNo1");
				String DeductAccNo4 = rs_de.getString("DeductAccNo2");
				
				// The deduction row's Actual columns act as the caps in the waterfall; these
				// copies are reduced as the received amount is spread.
				double ActualOutInteFine_temp = actualOutInteFine;
				double ActualInnerInteFine_temp = actualInnerInteFine;
				double ActualOutInte_temp = actualOutInte;
				double ActualInnerInte_temp = actualInnerInte;
				double ActualInte_temp = actualInte;
				double ActualOverdueCorp_temp = ActualOverdueCorpTemp;
				
				//生成所要变量信息
				input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
				input = SetInputPara(input, "PayCurrentCorp", rs_de.getDouble("PayCurrentCorp"),false);
				input = SetInputPara(input, "PayInte", payInte);
				input = SetInputPara(input, "ActualCurrentCorp", rs_de.getDouble("ActualCurrentCorp"),false);
				input = SetInputPara(input, "PayDefaultCorp", rs_de.getDouble("PayDefaultCorp"),false);
				input = SetInputPara(input, "PayInnerInte", payInnerInte,false);
				input = SetInputPara(input, "ActualDefaultCorp", rs_de.getDouble("ActualDefaultCorp"),false);
				input = SetInputPara(input, "PayOverdueCorp", PayOverdueCorpTemp,false);
				input = SetInputPara(input, "PayOutInte", payOutInte,false);
				input = SetInputPara(input, "PayInnerInteFine", payInnerInteFine,false);
				input = SetInputPara(input, "PayOutInteFine", payOutInteFine,false);
				input = SetInputPara(input, "OrgID",LBalance.getOrgID(),false);
				input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod(),false);
				
				input = SetInputPara(input, "TransNo", TransNo,false);
				input = SetInputPara(input, "BillType","22",false);
				input = SetInputPara(input, "AccountFlag",rs_de.getString("AccountFlag"),false);
				input = SetInputPara(input, "AccDate",BusinessDate,false);
				input = SetInputPara(input, "DeductType","B",false);
				input = SetInputPara(input, "ReturnChannel",ReturnChannel,false);
				input = SetInputPara(input, "PutOutNo",PutOutNo,false);
				input = SetInputPara(input, "STerm",rs_de.getInt("STerm"),false);
				input = SetInputPara(input, "AheadNum",rs_de.getInt("AheadNum"),false);
				input = SetInputPara(input, "PayDate",rs_de.getString("PayDate"),false);
				input = SetInputPara(input, "Currency",LBalance.getCurrency(),false);
				
				// DeductAccNo1 and DeductAccNo2 are sent empty. Only DeductAccNo from the row is
				// passed when a bill is made.
				input = SetInputPara(input, "DeductAccNo1", "",false);
				input = SetInputPara(input, "DeductAccNo2","",false);
				
				input = SetInputPara(input, "PayAmount1", payAmount1,false);
				
				// A bill is made only when actualAmount1, the amount received, is positive.
				// Otherwise the row is only deleted, below.
				if(actualAmount1>0){//生成账单信息 （扣款类型为代扣）
					MaxNo = MaxNo +1;
					String del_BillNo = Date+NumberTools.lPad(MaxNo, 8, '0');
					String del_SerialNo = TransNo+del_BillNo;
					
					//到账金额依次冲抵费用、表外罚息、表内罚息、表外利息、表内利息、利息、逾期本金
					if (actualAmount1 > ActualPayAmount1){
						actualAmount1 -= ActualPayAmount1;
						input = SetInputPara(input, "ActualPayAmount1", ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						input = SetInputPara(input, "ActualPayAmount1",actualAmount1);
						ActualPayAmount1 -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if(actualAmount1>ActualOutInteFine_temp){
						actualAmount1 -= ActualOutInteFine_temp;
						input = SetInputPara(input, "ActualOutInteFine", ActualOutInteFine_temp);
						ActualOutInteFine_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOutInteFine",actualAmount1);
						ActualOutInteFine_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if(actualAmount1>ActualInnerInteFine_temp){
						actualAmount1 -= ActualInnerInteFine_temp;
						input = SetInputPara(input, "ActualInnerInteFine", ActualInnerInteFine_temp);
						ActualInnerInteFine_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInnerInteFine",actualAmount1);
						ActualInnerInteFine_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if(actualAmount1 > ActualOutInte_temp){
						actualAmount1 -= ActualOutInte_temp;
						input = SetInputPara(input, "ActualOutInte", ActualOutInte_temp);
						ActualOutInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOutInte",actualAmount1);
						ActualOutInte_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if(actualAmount1 > ActualInnerInte_temp){
						actualAmount1 -= ActualInnerInte_temp;
						input = SetInputPara(input, "ActualInnerInte", ActualInnerInte_temp);
						ActualInnerInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInnerInte",actualAmount1);
						ActualInnerInte_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if (actualAmount1>ActualInte_temp){
						actualAmount1 -= ActualInte_temp;
						input = SetInputPara(input, "ActualInte", ActualInte_temp);
						ActualInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInte",actualAmount1);
						ActualInte_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					if (actualAmount1 > ActualOverdueCorp_temp){
						actualAmount1 -= ActualOverdueCorp_temp;
						input = SetInputPara(input, "ActualOverdueCorp",ActualOverdueCorp_temp);
						ActualOverdueCorp_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOverdueCorp",actualAmount1);
						ActualOverdueCorp_temp -= actualAmount1;
						actualAmount1 = 0.0;
					}
					
					input = SetInputPara(input, "BillNo", del_BillNo,false);
					input = SetInputPara(input, "SerialNo", del_SerialNo,false);
					input = SetInputPara(input, "DeductAccNo", DeductAccNo2,false);
					// LoanBalance is normal plus overdue balance as held in LBalance when this row
					// is processed.
					input = SetInputPara(input, "LoanBalance", LBalance.getNormalBalance()+LBalance.getOverDueBalance(),false);
					input = SetInputPara(input, "OverDueInte", rs_de.getDouble("OverDueInte"),false);
					
					// CalcBackBill, CalcLoanBackStatus and CalcLoanBalance fill their objects, and
					// LedgerDeal runs before the bill insert is queued. The bill number is
					// recorded so that batchUpdateInteFine can revisit the day's bills at each
					// flush.
					CalcLoanPay cl = new CalcLoanPay();
					cl.CalcBackBill(input,BBill);
					cl.CalcLoanBackStatus(input,LStatus);
					cl.CalcLoanBalance(input,LBalance);
					
					LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
					BBill.InsertBackBill();
					
					LStatus.UpdateSql();
					LBalance.UpdateLoanBalance();
					todayBillNoArray.add(del_BillNo);
					NumProcress++;
				}
				// The deduction row is deleted by loan, term, AheadNum and account flag, whether
				// or not a bill was made.
				DData.DeleteDeductData(PutOutNo, getIntInputPara(input, "STerm"), getIntInputPara(input, "AheadNum"), rs_de.getString("AccountFlag"));
				// NumProcress counts bills made, not rows read. At 500, every writer is executed,
				// batchUpdateInteFine runs over the collected bill numbers, the transaction is
				// committed and the list is cleared.
				if(NumProcress >= 500){
					NumProcress = 0;
					BBill.executeBatch();
					LStatus.executeBatch();
					LBalance.executeBatch();
					DData.executeBatch();
					LDetail.executeBatch();
					
					LGeneral.executeBatch();
					BBill_Update.batchUpdateInteFine(todayBillNoArray,conn);
					conn.commit();
					todayBillNoArray.clear();//清空变量、节约内存
				}	
			}
			// The final flush covers the last partial group, and the commit runs even when no bill
			// was made.
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			DData.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			BBill_Update.batchUpdateInteFine(todayBillNoArray,conn);
			todayBillNoArray.clear();//清空变量、节约内存
			conn.commit();
			BBill.close();
			BBill_Update.close();
			LStatus.close();
			LBalance.close();
			DData.close();
			LDetail.close();
			LGeneral.close();
			rs_de.close();
			ps.close();
			ps_de.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}
			
	/**
	 * 批量还款处理（Transmodle为2的借据，按当日到期期次生成11账单）
	 * @param TransNo 交易号
	 * @param BusinessDate 业务日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAccLF(String TransNo,String BusinessDate,Connection conn) throws Exception {
		String Date = DateTools.getStringDate(BusinessDate);
		String Description ="";
		// Bill numbers follow the same date plus eight-digit counter scheme as BatchPayAcc.
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Date, 8, conn);
		
		String loanPutOutNo = "";
		double pro_ActualCurrentCorp = 0.0;
		double pro_ActualDefaultCorp = 0.0;
		double pro_ActualOverdueCorp = 0.0;
		double pro_ActualInte = 0.0;
		double pro_ActualInnerInte = 0.0;
		double pro_ActualOutInte = 0.0;
		double pro_ActualInnerInteFine = 0.0;
		double pro_ActualOutInteFine = 0.0;
		double pro_ActualPayAmount1 = 0.0;
		double pro_ActualAmount1 = 0.0;
		ArrayList todayBillNoArray = new ArrayList();
		int NumProcress = 0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		BackBill BBill_Update = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		
		BBill.OpenInsertBackBill(conn);
		BBill_Update.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql = "Select "
	       		 +"*"
                 +" From Loan_Balance Where Transmodle='2' "
                 +" and PutOutNo = ? ";
		
		PreparedStatement ps = conn.prepareStatement(sSql);		
		ResultSet rs = null;
		
		
		// Selects schedule rows due exactly on BusinessDate for TransModle 2 loans in status 0, 1
		// or 10 with no commonflag. Rows of one loan need not be adjacent, so the loan row may be
		// reloaded more than once.
		String sSql_de = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		ps_de.setString(1, BusinessDate);
		ResultSet rs_de = ps_de.executeQuery();
	    try {
			while(rs_de.next()){
				String PutOutNo = rs_de.getString("PutOutNo");
				if(loanPutOutNo.equals("") || !loanPutOutNo.equals(PutOutNo)){
					ps.setString(1, PutOutNo);
					rs = ps.executeQuery();
					if(rs.next()){
						LBalance.SetLoanBalance(rs);
					}
					rs.close();
					loanPutOutNo = PutOutNo;
				}
				HashMap input = new HashMap();
				
				double PayOverdueCorpTemp = rs_de.getDouble("PayOverdueCorp");
				double ActualOverdueCorpTemp = rs_de.getDouble("ActualOverdueCorp");
				double payInte = rs_de.getDouble("PayInte");
				double actualInte = rs_de.getDouble("ActualInte");
				double payInnerInte = rs_de.getDouble("PayInnerInte");
				double actualInnerInte = rs_de.getDouble("ActualInnerInte");
				double payOutInte = rs_de.getDouble("PayOutInte");
				double actualOutInte = rs_de.getDouble("ActualOutInte");
				double payInnerInteFine = rs_de.getDouble("PayInnerInteFine");
				double actualInnerInteFine = rs_de.getDouble("ActualInnerInteFine");
				double payOutInteFine = rs_de.getDouble("PayOutInteFine");
				double actualOutInteFine = rs_de.getDouble("ActualOutInteFine");
				
				double payAmount1 = rs_de.getDouble("PayAmount1");
				double ActualPayAmount1 = rs_de.getDouble("ActualPayAmount1");
				
				double ActualOutInteFine_temp = actualOutInteFine;
				double ActualInnerInteFine_temp = actualInnerInteFine;
				double ActualOutInte_temp = actualOutInte;
				double ActualInnerInte_temp = actualInnerInte;
				double ActualInte_temp = actualInte;
				double ActualOverdueCorp_temp = ActualOverdueCorpTemp;
				
				//生成所要变量信息
				input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
				input = SetInputPara(input, "PayInte", payInte);
				input = SetInputPara(input, "PayInnerInte", payInnerInte);
				input = SetInputPara(input, "PayOutInte", payOutInte);
				input = SetInputPara(input, "PayOverdueCorp", PayOverdueCorpTemp);
				input = SetInputPara(input, "PayInnerInteFine", payInnerInteFine);
				input = SetInputPara(input, "PayOutInteFine", payOutInteFine);
				input = SetInputPara(input, "OrgID",LBalance.getOrgID());
				input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
				
				input = SetInputPara(input, "TransNo", TransNo);
				input = SetInputPara(input, "BillType","11");
				input = SetInputPara(input, "AccDate",BusinessDate);
				input = SetInputPara(input, "DeductType","B");
				input = SetInputPara(input, "PutOutNo",PutOutNo);
				input = SetInputPara(input, "STerm",rs_de.getInt("STerm"));
				input = SetInputPara(input, "AheadNum",rs_de.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate",rs_de.getString("PayDate"));
				input = SetInputPara(input, "Currency",LBalance.getCurrency());
				
				input = SetInputPara(input, "PayAmount1",payAmount1);
				input = SetInputPara(input, "BankCodeNo",LBalance.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LBalance.getCustomerType());
				input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
				
				// For one bank code with business type 1010160, the deferred fee balance is spread
				// evenly over the terms left after this one. Example: 1200 with CTerm 12 and STerm
				// 6 gives 200 per term; when no terms are left, AvgFeeAmt stays 0.
				double AvgFeeAmt = 0;
				if(  "RL20150105000002".equals(LBalance.getBankCodeNo()) && "1010160".equals(LBalance.getBusinessType())  ){
					HashMap balance2 = LedgerGeneral.getBalance(LBalance.getPutOutNo(),conn);
					double feeBalance = NumberTools.toDouble(((Double)balance2.get("240101001")).doubleValue());
					int payoutsterm = LBalance.getCTerm() - rs_de.getInt("STerm");
					//按剩余期数平均摊销
					if((LBalance.getBusinessType().equals("1010160") && payoutsterm != 0 )){
						AvgFeeAmt = feeBalance/payoutsterm;
					}
				}
				
				input = SetInputPara(input, "AvgFeeAmt",AvgFeeAmt);
				
				// Here the scheduled fee payAmount1 is the amount spread, capped by the schedule
				// row's actual amounts in the same order as BatchPayAcc. A bill is made only when
				// it is positive.
				if(payAmount1>0){
					MaxNo = MaxNo +1;
					String del_BillNo = Date+NumberTools.lPad(MaxNo, 8, '0');
					String del_SerialNo = TransNo+del_BillNo;
					if (payAmount1 > ActualPayAmount1){
						payAmount1 -= ActualPayAmount1;
						input = SetInputPara(input, "ActualPayAmount1", ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						input = SetInputPara(input, "ActualPayAmount1",payAmount1);
						ActualPayAmount1 -= payAmount1;
						payAmount1 = 0.0;
					}
					if(payAmount1>ActualOutInteFine_temp){
						payAmount1 -= ActualOutInteFine_temp;
						input = SetInputPara(input, "ActualOutInteFine", ActualOutInteFine_temp);
						ActualOutInteFine_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOutInteFine",payAmount1);
						ActualOutInteFine_temp -= payAmount1;
						payAmount1 = 0.0;
					}
					if(payAmount1>ActualInnerInteFine_temp){
						payAmount1 -= ActualInnerInteFine_temp;
						input = SetInputPara(input, "ActualInnerInteFine", ActualInnerInteFine_temp);
						ActualInnerInteFine_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInnerInteFine",payAmount1);
						ActualInnerInteFine_temp -= payAmount1;
						payAmount1 = 0.0;
					}
					if(payAmount1 > ActualOutInte_temp){
						payAmount1 -= ActualOutInte_temp;
						input = SetInputPara(input, "ActualOutInte", ActualOutInte_temp);
						ActualOutInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOutInte",payAmount1);
						ActualOutInte_temp -= payAmount1;
						payAmount1 = 0.0;
					}
					if(payAmount1 > ActualInnerInte_temp){
						payAmount1 -= ActualInnerInte_temp;
						input = SetInputPara(input, "ActualInnerInte", ActualInnerInte_temp);
						ActualInnerInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInnerInte",payAmount1);
						ActualInnerInte_temp -= payAmount1;
						payAmount1 = 0.0;
					}
					if (payAmount1>ActualInte_temp){
						payAmount1 -= ActualInte_temp;
						input = SetInputPara(input, "ActualInte", ActualInte_temp);
						ActualInte_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualInte",payAmount1);
						ActualInte_temp -= payAmount1;
						payAmount1 = 0.0;
					}
					if (payAmount1 > ActualOverdueCorp_temp){
						payAmount1 -= ActualOverdueCorp_temp;
						input = SetInputPara(input, "ActualOverdueCorp",ActualOverdueCorp_temp);
						ActualOverdueCorp_temp = 0.0;
					}else{
						input = SetInputPara(input, "ActualOverdueCorp",payAmount1);
						ActualOverdueCorp_temp -= payAmount1;
						payAmount1 = 0.0;
					}
				
					input = SetInputPara(input, "BillNo", del_BillNo);
					input = SetInputPara(input, "SerialNo", del_SerialNo);
					
					// CalcBackBill and CalcLoanBalance fill their objects, and LedgerDeal runs
					// before the bill insert is queued. The bill number is kept for
					// batchUpdateInteFine.
					CalcLoanPay cl = new CalcLoanPay();
					cl.CalcBackBill(input,BBill);
					cl.CalcLoanBalance(input,LBalance);

					LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
					BBill.InsertBackBill();
					LStatus.UpdateSql();
					LBalance.UpdateLoanBalance();
					todayBillNoArray.add(del_BillNo);
					NumProcress++;
				}
				// Flushes, runs batchUpdateInteFine and commits every 500 bills, as BatchPayAcc
				// does.
				if(NumProcress >= 500){
					NumProcress = 0;
					BBill.executeBatch();
					LStatus.executeBatch();
					LBalance.executeBatch();
					LDetail.executeBatch();
					LGeneral.executeBatch();
					BBill_Update.batchUpdateInteFine(todayBillNoArray,conn);
					conn.commit();
					todayBillNoArray.clear();//清空变量、节约内存
				}	
			}
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			BBill_Update.batchUpdateInteFine(todayBillNoArray,conn);
			todayBillNoArray.clear();//清空变量、节约内存
			conn.commit();
			BBill.close();
			BBill_Update.close();
			LStatus.close();
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			
			rs_de.close();
			ps.close();
			ps_de.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}	
	
	/**
	 * 批量还款处理  按期次还款（Transmodle为3、4的借据）
	 * @param TransNo 交易号
	 * @param PutOutNo  借据号
	 * @param map 期次、记账日期、支付渠道
	 * @param ReturnChannel
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String,String> map,String ReturnChannel,Connection conn) throws Exception {
		// The map supplies the term under the key Sterm, the accounting date under ACCDATE and the
		// channel under TranSchannel.
		String STerms = DataConvert.toString(map.get("Sterm"));
		String BusinessDate = DataConvert.toString(map.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(map.get("TranSchannel"));
		String Date = DateTools.getStringDate(BusinessDate);
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Date, 8, conn);
		
		String Description ="";
		String loanPutOutNo = "";
		int NumProcress = 0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		
		BBill.OpenInsertBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql = "Select "
	       		 +"*"
                 +" From Loan_Balance Where Transmodle in ('3','4') "
                 +"and PutOutNo = ? ";
		
		PreparedStatement ps = conn.prepareStatement(sSql);		
		ResultSet rs = null;
		
		
		// Selects the schedule rows of the given loan and term for TransModle 3 or 4 loans in
		// status 0 or 1 with no commonflag. The term is bound as a string.
		String sSql_de = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		ps_de.setString(1, STerms);
		ps_de.setString(2, PutOutNo);
		
		ResultSet rs_de = ps_de.executeQuery();
	    try {
			while(rs_de.next()){
				String loanputOutNo = rs_de.getString("PutOutNo");
				// The loan row is reloaded for every schedule row, and each row gets a new number
				// and a type 11 bill carrying its dc scheduled and actual amounts.
				ps.setString(1, loanputOutNo);
				rs = ps.executeQuery();
				if(rs.next()){
					LBalance.SetLoanBalance(rs);
				}
				rs.close();
				MaxNo = MaxNo +1;
				String del_BillNo = Date+NumberTools.lPad(MaxNo, 8, '0');
				String del_SerialNo = TransNo+del_BillNo;
				HashMap input = new HashMap();
				//生成所要变量信息
				input = SetInputPara(input, "BillNo", del_BillNo);
				input = SetInputPara(input, "SerialNo", del_SerialNo);
				input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
				input = SetInputPara(input, "OrgID",LBalance.getOrgID());
				input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
				
				input = SetInputPara(input, "TransNo", TransNo);
				input = SetInputPara(input, "BillType","11");
				input = SetInputPara(input, "AccDate",BusinessDate);
				input = SetInputPara(input, "DeductType","B");
				
				input = SetInputPara(input, "PutOutNo",loanputOutNo);
				input = SetInputPara(input, "STerm",rs_de.getInt("STerm"));
				input = SetInputPara(input, "AheadNum",rs_de.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate",rs_de.getString("PayDate"));
				input = SetInputPara(input, "Currency",LBalance.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LBalance.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LBalance.getCustomerType());
				input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
				input = SetInputPara(input, "dcPayCorp",rs_de.getDouble("dcPayCorp"));
				input = SetInputPara(input, "dcActualCorp",rs_de.getDouble("dcActualCorp"));
				input = SetInputPara(input, "dcPayInte",rs_de.getDouble("dcPayInte"));
				input = SetInputPara(input, "dcActualInte",rs_de.getDouble("dcActualInte"));
				input = SetInputPara(input, "dcPayInnerFine",rs_de.getDouble("dcPayInnerFine"));
				input = SetInputPara(input, "dcActualInnerFine",rs_de.getDouble("dcActualInnerFine"));
				input = SetInputPara(input, "dcPayOutFine",rs_de.getDouble("dcPayOutFine"));
				input = SetInputPara(input, "dcActualOutFine",rs_de.getDouble("dcActualOutFine"));
				input = SetInputPara(input, "dcPayDate",rs_de.getString("dcPayDate"));
				input = SetInputPara(input, "dcStatus",rs_de.getString("dcStatus"));
				input = SetInputPara(input, "TranSchannel",TranSchannel);//支付渠道
				
				// Only CalcBackBill fills an object from input here, and LedgerDeal runs before
				// the bill insert is queued.
				CalcLoanPay cl = new CalcLoanPay();
				cl.CalcBackBill(input,BBill);
				
				LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
				BBill.InsertBackBill();
				LStatus.UpdateSql();
				LBalance.UpdateLoanBalance();
				NumProcress++;

				// Flushes and commits every 500 bills. An exception rolls back what was not yet
				// committed and is rethrown.
				if(NumProcress >= 500){
					NumProcress = 0;
					BBill.executeBatch();
					LStatus.executeBatch();
					LBalance.executeBatch();
					LDetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
				}	
			} 
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			BBill.close();
			LStatus.close();
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			
			rs_de.close();
			ps.close();
			ps_de.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}	
	
	
	/**
	 * 批量还款处理  按期次生成04账单（Transmodle为3、4的借据）
	 * @param TransNo 交易号
	 * @param PutOutNo  借据号
	 * @param map 期次、记账日期、支付渠道
	 * @param ReturnChannel
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void IRRBatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String,String> map,String ReturnChannel,Connection conn) throws Exception {
		// Uses the same selection and flow as BatchPayAccSZ, but writes type 04 bills carrying
		// PayCorpInte, opens the ledger general writer for update, and queues no status or balance
		// update.
		String STerms = DataConvert.toString(map.get("Sterm"));
		String BusinessDate = DataConvert.toString(map.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(map.get("TranSchannel"));
		String Date = DateTools.getStringDate(BusinessDate);
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Date, 8, conn);
		
		String Description ="";
		String loanPutOutNo = "";
		int NumProcress = 0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		
		BBill.OpenInsertBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpdateLedgerGeneral(conn);
		
		String sSql = "Select "
	       		 +"*"
                 +" From Loan_Balance Where Transmodle in ('3','4') "
                 +"and PutOutNo = ? ";
		
		PreparedStatement ps = conn.prepareStatement(sSql);		
		ResultSet rs = null;
		
		
		String sSql_de = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		ps_de.setString(1, STerms);
		ps_de.setString(2, PutOutNo);
		
		ResultSet rs_de = ps_de.executeQuery();
	    try {
			while(rs_de.next()){
				String loanputOutNo = rs_de.getString("PutOutNo");
				ps.setString(1, loanputOutNo);
				rs = ps.executeQuery();
				if(rs.next()){
					LBalance.SetLoanBalance(rs);
				}
				rs.close();
				MaxNo = MaxNo +1;
				String del_BillNo = Date+NumberTools.lPad(MaxNo, 8, '0');
				String del_SerialNo = TransNo+del_BillNo;
				HashMap input = new HashMap();
				//生成所要变量信息
				input = SetInputPara(input, "BillNo", del_BillNo);
				input = SetInputPara(input, "SerialNo", del_SerialNo);
				input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
				input = SetInputPara(input, "OrgID",LBalance.getOrgID());
				input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
				
				input = SetInputPara(input, "TransNo", TransNo);
				input = SetInputPara(input, "BillType","04");
				input = SetInputPara(input, "AccDate",BusinessDate);
				input = SetInputPara(input, "DeductType","B");

				input = SetInputPara(input, "PutOutNo",loanputOutNo);
				input = SetInputPara(input, "STerm",rs_de.getInt("STerm"));
				input = SetInputPara(input, "AheadNum",rs_de.getInt("AheadNum"));
				input = SetInputPara(input, "PayDate",rs_de.getString("PayDate"));
				input = SetInputPara(input, "Currency",LBalance.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LBalance.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LBalance.getCustomerType());
				input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
				input = SetInputPara(input, "dcPayCorp",rs_de.getDouble("dcPayCorp"));
				input = SetInputPara(input, "dcActualCorp",rs_de.getDouble("dcActualCorp"));
				input = SetInputPara(input, "dcPayInte",rs_de.getDouble("dcPayInte"));
				input = SetInputPara(input, "dcActualInte",rs_de.getDouble("dcActualInte"));
				input = SetInputPara(input, "dcPayInnerFine",rs_de.getDouble("dcPayInnerFine"));
				input = SetInputPara(input, "dcActualInnerFine",rs_de.getDouble("dcActualInnerFine"));
				input = SetInputPara(input, "dcPayOutFine",rs_de.getDouble("dcPayOutFine"));
				input = SetInputPara(input, "dcActualOutFine",rs_de.getDouble("dcActualOutFine"));
				input = SetInputPara(input, "dcPayDate",rs_de.getString("dcPayDate"));
				input = SetInputPara(input, "dcStatus",rs_de.getString("dcStatus"));
				
				input = SetInputPara(input, "TranSchannel",TranSchannel);//支付渠道
				
				//应还本息为 dcPayCorp+dcPayInte
				input = SetInputPara(input, "PayCorpInte",rs_de.getDouble("dcPayCorp") + rs_de.getDouble("dcPayInte"));
				CalcLoanPay cl = new CalcLoanPay();
				cl.CalcBackBill(input,BBill);
				
				LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
				BBill.InsertBackBill();
				NumProcress++;

				if(NumProcress >= 500){
					NumProcress = 0;
					BBill.executeBatch();
					LStatus.executeBatch();
					LBalance.executeBatch();
					LDetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
				}	
			} 
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			BBill.close();
			LStatus.close();
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			
			rs_de.close();
			ps.close();
			ps_de.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	
	
	/**
	 * 对次日到期且未结清的期次生成02账单并记账
	 * @param TransNo 交易号
	 * @param BusinessDate 业务日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAvgLF(String TransNo,String BusinessDate,Connection conn) throws Exception {
		// tempBusinessDate keeps the run date for AccDate, and the bill number uses its string
		// form.
		String tempBusinessDate = BusinessDate;
		String Date = DateTools.getStringDate(BusinessDate);
		// BusinessDate moves one day ahead, so the selection and PayDate target terms due the next
		// day.
		BusinessDate = DateTools.getRelativeDate(BusinessDate, "D", 1);
		int NumProcress = 0;//计数器
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		
		BBill.OpenInsertBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSqlPayDate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' "
				+"and ls.paydate<='"+StringEscapeUtils.escapeSql(BusinessDate)+"' ";
		
		// Picks terms due the next day that are not marked paid off and for which the loan has no
		// type 02 bill with status '1' on the same term.
		String sSql_de =  "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,"
				+ "ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb "
				+ "where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "
				+ "AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		ps_de.setString(1, BusinessDate);
		ResultSet rs_de = ps_de.executeQuery();
		
		GetLedgerDetailList glist = new GetLedgerDetailList();
	    try {
			while(rs_de.next()){
				// NumProcress counts every row selected, whether or not its amortisation is zeroed
				// later.
				NumProcress++;
				String PayDate = "";
				// A statement is prepared for each row to find the earliest unpaid due date up to
				// the next day; PayDays counts from that date to the next day.
				PreparedStatement ps = conn.prepareStatement(sSqlPayDate);
				ps.setString(1, rs_de.getString("putoutno"));
				ResultSet rsPayDate = ps.executeQuery();
				if(rsPayDate.next()){
					PayDate = DataConvert.toString(rsPayDate.getString("PayDate"));
				}
				rsPayDate.close();
				ps.close();
				if(PayDate == ""){
					PayDate = BusinessDate;
				}
				int PayDays = DateTools.getDays(PayDate, BusinessDate);
				LBalance.SetLoanBalance(rs_de.getString("putoutno"),conn);
				String PutOutNo = rs_de.getString("putoutno");
				rs_de.getString("bankcodeno");
				rs_de.getString("businesstype");
				rs_de.getString("orgid");
				int STerm = rs_de.getInt("sterm");
				int AheadNum = rs_de.getInt("aheadnum");
				rs_de.getDouble("cashflow");
				double feedeferredvalue = rs_de.getDouble("feedeferredvalue");
				double feeinte = rs_de.getDouble("feeinte");
				double confee = rs_de.getDouble("confee");
				double payinte = rs_de.getDouble("payinte");
				double payoverduecorp = rs_de.getDouble("payoverduecorp");
				
				HashMap input = new HashMap();
				input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
				input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
				input = SetInputPara(input, "OrgID", LBalance.getOrgID());
				input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
				
				input = SetInputPara(input, "TransNo", TransNo);	
				input = SetInputPara(input, "BillType","02");
				input = SetInputPara(input, "AccDate", tempBusinessDate);
				input = SetInputPara(input, "DeductType","B");
				
				input = SetInputPara(input, "PutOutNo", PutOutNo);
				input = SetInputPara(input, "STerm", STerm);
				input = SetInputPara(input, "AheadNum", AheadNum);
				input = SetInputPara(input, "PayDate",BusinessDate);
				input = SetInputPara(input, "Currency",LBalance.getCurrency());
				input = SetInputPara(input, "BankCodeNo",LBalance.getBankCodeNo());
				input = SetInputPara(input, "CustomerType",LBalance.getCustomerType());
				input = SetInputPara(input, "SendDate", StringFunction.getTodayNow());
				input = SetInputPara(input, "MonyInte",NumberTools.round(feedeferredvalue,2));
				input = SetInputPara(input, "PayMonyInte", NumberTools.round(feeinte,2));
				input = SetInputPara(input, "ConFeeInte", NumberTools.round(confee,2));
				input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
				
				// PayCorpInte is scheduled overdue principal plus interest for TransModle 2, 3 and
				// 4, and 0 for every other mode. Example: 300 and 12.5 give 312.5.
				if(!"2".equals(LBalance.getTransModle()) && !"3".equals(LBalance.getTransModle()) && !"4".equals(LBalance.getTransModle())){
					input = SetInputPara(input,"PayCorpInte", 0);
				}else{
					input = SetInputPara(input,"PayCorpInte" , payoverduecorp + payinte);
				}

				// BillNo is TransNo, the run date and the loan number, so a loan gets the same
				// bill number every time on a given run date. SerialNo puts TransNo in front
				// again.
				String del_BillNo = TransNo+Date+LBalance.getPutOutNo();
				String del_SerialNo = TransNo+del_BillNo;
				input = SetInputPara(input, "BillNo", del_BillNo);
				input = SetInputPara(input, "SerialNo", del_SerialNo);
				
				CalcLoanPay cl = new CalcLoanPay();
				// The zeroing below happens after CalcBackBill has taken input, so its zeros reach
				// only LedgerDeal. Example: PayDays 95 against a threshold of 90 zeroes all three
				// amounts; PayDays 90 keeps them.
				cl.CalcBackBill(input,BBill);
				//超过不计息天数则不摊销
				if(PayDays > glist.getNotCalInte(LBalance.getBankCodeNo(), conn)){
					input = SetInputPara(input, "MonyInte", 0);
					input = SetInputPara(input, "PayMonyInte", 0);
					input = SetInputPara(input, "ConFeeInte", 0);
				}
				
				LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
				BBill.InsertBackBill();
				// Flushes and commits when the count reaches a multiple of 500, for example at 500
				// and 1000, and prints the count. The flush after the loop covers the rest.
				if(NumProcress % 500 == 0){
					BBill.executeBatch();
					LDetail.executeBatch();
					LGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+NumProcress+"笔");
				}	
			} 
			BBill.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			conn.commit();
			BBill.close();
			LStatus.close();
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			
			rs_de.close();
			ps_de.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}	

	/**
	 * 按合作方处理指定账单
	 * @param Bank 合作方编号
	 * @param TransNo 交易号
	 * @param BillNo  账单号
	 * @param ReturnChannel
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchPayAcc2(String Bank,String TransNo,String BillNo,String ReturnChannel,Connection conn) throws Exception {
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		LoanBalance LBalance = new LoanBalance();
		BackBill BBill = new BackBill();
		LoanBackStatus LStatus = new LoanBackStatus();
		
		BBill.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		// The bill is picked up only when it is unsettled and its loan belongs to the bank code
		// passed as Bank; otherwise nothing is written.
		PreparedStatement psBackBill = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,"
				+"bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,"
				+"bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,"
				+"bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
				+" FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psBackBill.setString(1, Bank);
		psBackBill.setString(2, BillNo);
		ResultSet rs = psBackBill.executeQuery();
		if(rs.next()){
			
			// Uses the same duplicate guard as HandPayAcc, before anything is queued.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum")
					, rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte")
					, rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte")
					, rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String SerialNo = TransNo+BillNo;
			HashMap input = new HashMap();
			input = SetInputPara(input, "TransNo", TransNo);
			input = SetInputPara(input, "BillNo", BillNo);
			input = SetInputPara(input, "SerialNo", SerialNo);
			input = SetInputPara(input, "AccDate", rs.getString("AccDate"));
			input = SetInputPara(input, "DeductType", "S");
			input = SetInputPara(input, "PutOutNo", rs.getString("PutOutNo"));
			input = SetInputPara(input, "STerm", rs.getInt("STerm"));
			input = SetInputPara(input, "AheadNum", rs.getInt("AheadNum"));
			input = SetInputPara(input, "BillType", rs.getString("BillType"));
			input = SetInputPara(input, "PayDate", rs.getString("PayDate"));

			LBalance.SetLoanBalance(getStringInputPara(input, "PutOutNo"),conn);
			input = SetInputPara(input, "Currency", LBalance.getCurrency());
			input = SetInputPara(input, "OrgID", LBalance.getOrgID());
			input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
			input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
			input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod());
			
			input = SetInputPara(input, "PayInte", rs.getDouble("PayInte"));
			input = SetInputPara(input,	"ActualInte", rs.getDouble("ActualInte"));
			input = SetInputPara(input, "PayInnerInte", rs.getDouble("PayInnerInte"));
			input = SetInputPara(input,	"ActualInnerInte", rs.getDouble("ActualInnerInte"));
			input = SetInputPara(input, "PayOutInte", rs.getDouble("PayOutInte"));
			input = SetInputPara(input,	"ActualOutInte", rs.getDouble("ActualOutInte"));
			input = SetInputPara(input, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			input = SetInputPara(input,	"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			input = SetInputPara(input, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			input = SetInputPara(input,	"ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			input = SetInputPara(input, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			input = SetInputPara(input,	"ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			
			input = SetInputPara(input, "PayAmount1", rs.getDouble("PayAmount1"));
			input = SetInputPara(input, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			// PayMoney and ActualPayMoney are both taken from the loan balance's PayMoney, not
			// from the bill's columns.
			input = SetInputPara(input, "PayMoney", LBalance.getPayMoney());
			input = SetInputPara(input, "ActualPayMoney", LBalance.getPayMoney());
			
			input = SetInputPara(input, "TopBusinessType", LBalance.getTopBusinessType());//产品种类
			input = SetInputPara(input, "BankCodeNo", LBalance.getBankCodeNo());
			input = SetInputPara(input,"CustomerType",LBalance.getCustomerType());
			
			CalcLoanPay cl = new CalcLoanPay();
			cl.CalcBackBill(input,BBill);
			cl.CalcLoanBackStatus(input,LStatus);
			cl.CalcLoanBalance(input,LBalance);

			LStatus.UpdateSql();
			BBill.UpdateBackBill();
			LBalance.UpdateLoanBalance();

			LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
			
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			UpdateLedgerGeneral updateLG=new UpdateLedgerGeneral();
			updateLG.HandLedgerGeneral(getStringInputPara(input, "PutOutNo"), conn);
			// For transaction 2401, CalcLoanPay2 reworks the schedule after HandLedgerGeneral, the
			// reverse of the order used in HandPayAcc.
			if(TransNo.equals("2401")){
				CalcLoanPay2 calc = new CalcLoanPay2();
				calc.LoanBackStatus(input, conn);
			}
		}
		BBill.close();
		LStatus.close();
		LBalance.close();
		LDetail.close();
		LGeneral.close();
		
		if(rs!=null){
			rs.close();
		}
		
		if(psBackBill!=null){
			psBackBill.close();
		}
	}

	/**
	 * 根据GJJ_CTOB当日到账金额批量冲还未结清期次
	 * @param TransNo 交易号
	 * @param BusinessDate 业务日期
	 * @param conn  数据库连接
	 * @throws Exception
	 */
	public void BatchRushPayAcc(String TransNo,String BusinessDate,Connection conn) throws Exception {
		String Date = DateTools.getStringDate(BusinessDate);
		// Bill numbers follow the same date plus eight-digit counter scheme as BatchPayAcc.
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", Date, 8, conn);
		String loanPutOutNo = "";
		
		ArrayList BillNoArray = new ArrayList();//账单索引
		int NumProcress = 0;
		
		LedgerDetail LDetail = new LedgerDetail();
		LedgerGeneral LGeneral = new LedgerGeneral();
		BackBill BBill = new BackBill();
		
		BackBill BBill_Update = new BackBill();
		
		LoanBackStatus LStatus = new LoanBackStatus();
		LoanBalance LBalance = new LoanBalance();
		
		BBill.OpenInsertBackBill(conn);
		BBill_Update.OpenUpdateBackBill(conn);
		LStatus.OpenUpdateSql(conn);
		LBalance.OpenUpdateLoanBalance(conn);
		LDetail.OpenInsertLedgerDetail(conn);
		LGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql = "Select "
	       		 +"*"
                 +"  From Loan_Balance Where "
                 +"PutOutNo = ?";
		
		PreparedStatement ps = conn.prepareStatement(sSql);		
		ResultSet rs = null;
		
		// Records how much of each GJJ_CTOB credit has been used; nvl makes a first use start from
		// 0.
		PreparedStatement psUseAmt = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		
		// Selects the loan's unpaid terms due on or before its calcdayintedate, oldest term and
		// AheadNum first, so a credit settles the earliest terms first.
		String sSql_status = "select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "
				+" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "
				+" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
				+" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
				+" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
				+" and ls.PayDate <= lb.CalcDayInteDate "
				+" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		PreparedStatement psStatus = conn.prepareStatement(sSql_status);
		
		// Selects credits entered on BusinessDate with loan type 01 or 03, matched to loans
		// through getLoanNo and getGjjLoanNo in two modes joined by union all. PayAmt is the part
		// of the credit not yet used.
		String sSql_de = "Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03')"
				+" union all "
				+" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "
				+" From GJJ_CTOB GC,LOAN_BALANCE LB "
				+" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				+" and GC.InputDate = ? and GC.LoanType in('01','03')";
		PreparedStatement ps_de = conn.prepareStatement(sSql_de);
		ps_de.setString(1, BusinessDate);
		ps_de.setString(2, BusinessDate);
		ResultSet rs_de = ps_de.executeQuery();
	    try {
			while(rs_de.next()){
				String PutOutNo = rs_de.getString("PutOutNo");
				// The loan row is reloaded when the loan number differs from that of the previous
				// credit row.
				if(loanPutOutNo.equals("") || !loanPutOutNo.equals(PutOutNo)){
					ps.setString(1, PutOutNo);
					rs = ps.executeQuery();
					if(rs.next()){
						LBalance.SetLoanBalance(rs);
					}
					rs.close();
					loanPutOutNo = PutOutNo;
				}
				
				// A credit with nothing left to use is skipped without touching its loan.
				double amount = rs_de.getDouble("PayAmt");
				if(amount <= 0.0){
					continue;
				}
				psStatus.setString(1, PutOutNo);
				ResultSet rsStatus = psStatus.executeQuery();
				// Each unpaid term takes part of the credit until the credit is used up. The loop
				// also ends when the terms run out, leaving the rest in amount.
				while(rsStatus.next() && amount != 0.0){
					// The pro_ values start as what is outstanding on each part of the term,
					// scheduled minus actual.
					double pro_ActualCurrentCorp = rsStatus.getDouble("PayCurrentCorp")- rsStatus.getDouble("ActualCurrentCorp");
					double pro_ActualDefaultCorp = rsStatus.getDouble("PayDefaultCorp")- rsStatus.getDouble("ActualDefaultCorp");
					double pro_ActualOverdueCorp = rsStatus.getDouble("PayOverdueCorp")- rsStatus.getDouble("ActualOverdueCorp");
					double pro_ActualInte = rsStatus.getDouble("PayInte")- rsStatus.getDouble("ActualInte");
					double pro_ActualInnerInte = rsStatus.getDouble("PayInnerInte")- rsStatus.getDouble("ActualInnerInte");
					double pro_ActualOutInte = rsStatus.getDouble("PayOutInte")- rsStatus.getDouble("ActualOutInte");
					double pro_ActualInnerInteFine = rsStatus.getDouble("PayInnerInteFine")- rsStatus.getDouble("ActualInnerInteFine");
					double pro_ActualOutInteFine = rsStatus.getDouble("PayOutInteFine")- rsStatus.getDouble("ActualOutInteFine");
					
					//到账金额依次冲抵表外罚息、表内罚息、表外利息、表内利息、利息、逾期本金、呆滞本金、正常本金
					double rest = amount;
					if(rest > pro_ActualOutInteFine){
						rest = rest - pro_ActualOutInteFine;
					}else{
						pro_ActualOutInteFine = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualInnerInteFine){
						rest = rest - pro_ActualInnerInteFine;
					}else{
						pro_ActualInnerInteFine = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualOutInte){
						rest = rest - pro_ActualOutInte;
					}else{
						pro_ActualOutInte = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualInnerInte){
						rest = rest - pro_ActualInnerInte;
					}else{
						pro_ActualInnerInte = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualInte){
						rest = rest - pro_ActualInte;
					}else{
						pro_ActualInte = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualOverdueCorp){
						rest = rest - pro_ActualOverdueCorp;
					}else{
						pro_ActualOverdueCorp = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualDefaultCorp){
						rest = rest - pro_ActualDefaultCorp;
					}else{
						pro_ActualDefaultCorp = rest;
						rest = 0.0;
					}
					if(rest > pro_ActualCurrentCorp){
						amount = rest - pro_ActualCurrentCorp;
					}else{
						pro_ActualCurrentCorp = rest;
						amount = 0.0;
					}
					
					// Each term that takes part of the credit gets its own type 22 bill, with the
					// day's next number and return channel 30.
					HashMap input = new HashMap();
					MaxNo = MaxNo +1;
					String del_BillNo = Date+NumberTools.lPad(MaxNo, 8, '0');
					String del_SerialNo = TransNo+del_BillNo;
					
					input = SetInputPara(input, "LoanTerm", LBalance.getLoanTerm());
					input = SetInputPara(input, "BusinessType", LBalance.getBusinessType());
					input = SetInputPara(input, "PayCurrentCorp", rsStatus.getDouble("PayCurrentCorp"),false);
					input = SetInputPara(input, "PayInte", rsStatus.getDouble("PayInte"));
					input = SetInputPara(input, "ActualCurrentCorp", NumberTools.round(pro_ActualCurrentCorp, 2),false);
					input = SetInputPara(input, "ActualInte", NumberTools.round(pro_ActualInte, 2));
					input = SetInputPara(input, "PayDefaultCorp", rsStatus.getDouble("PayDefaultCorp"),false);
					input = SetInputPara(input, "PayInnerInte", rsStatus.getDouble("PayInnerInte"),false);
					input = SetInputPara(input, "ActualDefaultCorp", NumberTools.round(pro_ActualDefaultCorp, 2),false);
					input = SetInputPara(input, "ActualInnerInte", NumberTools.round(pro_ActualInnerInte, 2));
					input = SetInputPara(input, "PayOverdueCorp", rsStatus.getDouble("PayOverdueCorp"),false);
					input = SetInputPara(input, "PayOutInte", rsStatus.getDouble("PayOutInte"),false);
					input = SetInputPara(input, "ActualOverdueCorp", NumberTools.round(pro_ActualOverdueCorp, 2));
					input = SetInputPara(input, "ActualOutInte", NumberTools.round(pro_ActualOutInte, 2));
					input = SetInputPara(input, "PayInnerInteFine", rsStatus.getDouble("PayInnerInteFine"),false);
					input = SetInputPara(input, "PayOutInteFine", rsStatus.getDouble("PayOutInteFine"),false);
					input = SetInputPara(input, "ActualInnerInteFine", NumberTools.round(pro_ActualInnerInteFine, 2));
					input = SetInputPara(input, "ActualOutInteFine", NumberTools.round(pro_ActualOutInteFine, 2));
					input = SetInputPara(input, "OrgID",LBalance.getOrgID(),false);
					input = SetInputPara(input, "GracePeriod", LBalance.getGracePeriod(),false);
					
					input = SetInputPara(input, "TransNo", TransNo,false);
					input = SetInputPara(input, "BillNo", del_BillNo,false);
					input = SetInputPara(input, "SerialNo", del_SerialNo,false);

					input = SetInputPara(input, "BillType","22",false);
					input = SetInputPara(input, "AccountFlag","0",false);
					input = SetInputPara(input, "AccDate",BusinessDate,false);
					input = SetInputPara(input, "DeductType","B",false);
					input = SetInputPara(input, "ReturnChannel","30",false);
					input = SetInputPara(input, "PutOutNo",PutOutNo,false);
					input = SetInputPara(input, "STerm",rsStatus.getInt("STerm"),false);
					input = SetInputPara(input, "AheadNum",rsStatus.getInt("AheadNum"),false);
					input = SetInputPara(input, "PayDate",rsStatus.getString("PayDate"),false);
					input = SetInputPara(input, "Currency",LBalance.getCurrency(),false);
					
					input = SetInputPara(input, "DeductAccNo",rsStatus.getString("DeductAccNo"),false);
					input = SetInputPara(input, "DeductAccNo1",rsStatus.getString("DeductAccNo1"),false);
					input = SetInputPara(input, "DeductAccNo2",rsStatus.getString("DeductAccNo2"),false);
					
					input = SetInputPara(input, "LoanBalance", LBalance.getNormalBalance()+LBalance.getOverDueBalance(),false);
					input = SetInputPara(input, "OverDueInte", rsStatus.getDouble("OverDueInte"),false);

					input = SetInputPara(input, "BusinessSubType", LBalance.getBusinessSubType());
					input = SetInputPara(input, "CustomerType",LBalance.getCustomerType());
					// BankFlag is "0" when the loan's bank flag is empty, null or PAB, and "1"
					// when it is SDB. It is not set for any other value.
					if(!"".equals(LBalance.getBankFlag()) && LBalance.getBankFlag()!=null && !"PAB".equals(LBalance.getBankFlag())){
						if(LBalance.getBankFlag().equals("SDB")){
							input = SetInputPara(input, "BankFlag", "1");
						}
					}else{
						input = SetInputPara(input, "BankFlag", "0");
					}
					//生成账单信息 （扣款类型为代扣）
					CalcLoanPay cl = new CalcLoanPay();
					// The calculators see the full split of the term's payment; input is rewritten
					// for the ledger only after they run.
					cl.CalcBackBill(input,BBill);
					cl.CalcLoanBackStatus(input,LStatus);
					cl.CalcLoanBalance(input,LBalance);
					
					//记账时只按逾期本金及其余额记利息
					input = SetInputPara(input, "ActualOverdueCorp", NumberTools.round(pro_ActualOverdueCorp, 2));
					// ActualInte becomes the negative of the overdue principal. Example: overdue
					// principal 50 gives ActualOverdueCorp 50 and ActualInte -50, with the four
					// other interest and fine keys set to 0.
					input = SetInputPara(input, "ActualInte", NumberTools.round(0.0 - pro_ActualOverdueCorp, 2));
					input = SetInputPara(input, "ActualInnerInteFine", 0.0);
					input = SetInputPara(input, "ActualOutInteFine", 0.0);
					input = SetInputPara(input, "ActualOutInte", 0.0);
					input = SetInputPara(input, "ActualInnerInte", 0.0);
					
					LedgerDeal(LDetail, LGeneral, input,register("LoanBalance", LBalance).register("BackBill", BBill));
					
					BBill.InsertBackBill();
					LStatus.UpdateSql();
					
					BillNoArray.add(del_BillNo);
				}
				rsStatus.close();
				// The balance update is queued once per credit, after all of its terms.
				LBalance.UpdateLoanBalance();
				// The amount used is the credit's available amount less what is left. Example: 100
				// available with 30 left after every term adds 70 to useAmt.
				psUseAmt.setDouble(1, rs_de.getDouble("PayAmt") - amount);
				psUseAmt.setString(2, rs_de.getString("LoanNo"));
				psUseAmt.addBatch();
				
				// NumProcress counts credits, not bills. At 500, every writer and the useAmt batch
				// run, batchUpdateInteFine covers the collected bills, and the work is committed.
				NumProcress++;
				if(NumProcress >= 500){
					NumProcress = 0;
					BBill.executeBatch();
					LStatus.executeBatch();
					LBalance.executeBatch();
					LDetail.executeBatch();
					LGeneral.executeBatch();
					psUseAmt.executeBatch();
					BBill_Update.batchUpdateInteFine(BillNoArray,conn);
					conn.commit();
					BillNoArray.clear();//清空变量、节约内存
				}	
			}
			BBill.executeBatch();
			LStatus.executeBatch();
			LBalance.executeBatch();
			LDetail.executeBatch();
			LGeneral.executeBatch();
			psUseAmt.executeBatch();
			BBill_Update.batchUpdateInteFine(BillNoArray,conn);
			BillNoArray.clear();//清空变量、节约内存
			conn.commit();
			BBill.close();
			BBill_Update.close();
			LStatus.close();
			LBalance.close();
			LDetail.close();
			LGeneral.close();
			rs_de.close();
			ps.close();
			ps_de.close();
			psStatus.close();
			psUseAmt.close();
		} catch ( Exception e) {
			conn.rollback();
			throw e;
		}
	}			
}

/*
 * Posts loan repayment transactions: manual repayments and prepayments, fee and consult-fee
 * repayments, waivers, write-offs, fee booking at disbursement, and several batch deduction and
 * accrual runs. Each path reads a source bill or schedule rows and copies their columns into a
 * string-keyed parameter map through SetInputPara. A calculator (CalcLoanPay, CalcAheadPay) then
 * fills BackBill, LoanBackStatus and LoanBalance entities from that map. Their statements are
 * queued, LedgerDeal turns the same map and the registered entities into ledger detail and ledger
 * general entries, and the batches run on the shared connection. Single-bill methods leave the
 * commit to the caller, while the looping batch methods commit in blocks of 500 and roll back on
 * failure.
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
 * 手工抵扣（充还款）
 */
public class TransPayHandPayAcc_270101 extends TransProvider implements TransactionImpl{
	
	//constructor
	public TransPayHandPayAcc_270101(){
		}

	//功能：执行处理
	//传入参数：
	//1）交易码
	//2）原始凭证编号
	//3）账务日期
		
	@Override
	public void execute(String transNo,String BillNo,String putoutNo,String accDate,ASValuePool componentParaPool,Connection conn) throws Exception{
		
		// Always runs a manual repayment of the given bill.
		HandPayAcc(transNo,BillNo,accDate,conn);
	}
	
	/**
	 * 检查输入的还款数据是否已经有还款记录
	 */
	
	public boolean check(String PutOutNo,int STerm,int AheadNum,double PayOverdueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,Connection conn) throws Exception{
		
		// Returns true when no open schedule row can take the whole payment, and every caller
		// rejects the bill on true. A row qualifies only when it is unpaid (PayOffFlag '0') and
		// each component's remaining amount (Pay minus Actual) is at least the amount paid for it.
		// It must also be either a regular term (AheadNum 0) due on or before the loan's
		// CalcDayInteDate, or a prepayment entry (AheadNum 1 or more) booked on or before the
		// current business date. A payment larger than any component's remainder, or a term
		// already settled, yields true.
		boolean flag=true;

		// The amounts and the business date are written into the SQL text, and the loan number is
		// escaped with StringEscapeUtils.escapeSql. All the filters apply to one schedule row at
		// once, so a payment that fits a row's interest but not its principal fails the whole row.
		// Example: remainders of interest 40 and principal 100, with a payment of 40 interest and
		// 120 principal, match nothing, so check returns true and the caller rejects the bill.
		String sql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+PayOverdueCorp+" and PayInte-ActualInte>="+PayInte+" and PayInnerInte-ActualInnerInte>="+PayInnerInte+" and PayOutInte-ActualOutInte>="+PayOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+PayInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+PayOutInteFine+" and PayOffFlag='0'"
					+" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' ) and aheadnum = 0) or "
					+" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(conn)+"'))";
		
		// Only the existence of a first row is tested. No column value is read from the result.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()){
			flag=false;
		}
		
		rs.close();
		stmt.close();
		rs=null;
		stmt=null;
		
		return flag;
	}
	
	/**
	 * Returns "0" only when this payment exactly clears the term: every component's remaining
	 * amount minus the paid amount must be zero, including the fee (payamount1). Otherwise it
	 * returns "1". The test is exact equality in SQL, so a difference of any fraction gives "1".
	 */
	public String checkFinsh(String PutOutNo,int STerm,int AheadNum,double PayOverdueCorp,double PayInte,double PayInnerInte,double PayOutInte,double PayInnerInteFine,double PayOutInteFine,double payAmount1,Connection conn) throws Exception{
		
		String FinshFlag="1";//贷款归还标志：1 未清。0 已清。

		// Each component's remainder minus the paid amount must be exactly zero. Example: PayInte
		// 100 with ActualInte 60 and a payment of 40 gives 100-60-40 = 0. Every other column, the
		// fee included, must also come to zero, or the row is not found. Unlike check, this query
		// tests neither PayOffFlag nor the due-date conditions.
		String sql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+PayOverdueCorp+"=0 and PayInte-ActualInte-"+PayInte+"=0"
					+" and PayInnerInte-ActualInnerInte-"+PayInnerInte+"=0 and PayOutInte-ActualOutInte-"+PayOutInte+"=0"
					+" and PayInnerInteFine-ActualInnerInteFine-"+PayInnerInteFine+"=0 and PayOutInteFine-ActualOutInteFine-"+PayOutInteFine+"=0"
					+" and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		// AheadNum is part of the filter, so a prepayment row of the same term is judged on its
		// own figures and not on those of the regular row.
		if(rs.next()){
			FinshFlag="0";
		}
		
		rs.close();
		stmt.close();
		rs=null;
		stmt=null;
		
		return FinshFlag;
	}
	
	/**
	 * 检查费用是否一次性还清
	 */
	public String checkAGVFee(String PutOutNo,int STerm,int AheadNum, Connection conn) throws Exception{
		
		// Returns "0" when a bill for this term exists whose number appears on a 7003-series
		// ledger entry crediting 600101010 or 600104003. Otherwise it returns "1". Callers set fee
		// income only on "1".
		String flag="1";//1一次性还清 0 非一次性还清
		
		// The inner query collects bills of this loan that carry a credit above 0 on one of the
		// two subjects, under a transaction id starting with 7003. The outer query then keeps only
		// a bill of the given term and AheadNum. Example: such an entry on a term-3 bill makes the
		// result "0" for term 3 and leaves "1" for term 4 of the same loan.
		String sql="select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'"
				+"  "
				+" and sterm="+STerm+" and aheadnum= "+AheadNum ;
		
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()){
			flag="0";
		}
		
		rs.close();
		stmt.close();
		rs=null;
		stmt=null;
		return flag;
	}
	
	/**
	 * 查看余额是否可用
	 */
	
	public boolean checkBalance(String putOutNo,String SubjectNo,double amount,Connection conn) throws Exception{
		
		// Returns true when the loan has no ledger_general row for SubjectNo whose debit plus
		// credit balance reaches amount. That includes having no row for the subject at all.
		// Callers reject the bill on true.
		boolean flag=true;

		// The debit and credit balances are added together, so the test works whichever side holds
		// the balance. Example: debit 0, credit 120 and amount 100 find a row, so the method
		// returns false. With amount 150 no row is found and it returns true, which makes the
		// caller reject the bill.
		String sql="select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"
				+" and (debitbalance+creditbalance)>="+amount
				+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
	
		// Any one matching row decides the result. When the loan has several rows for the subject,
		// it is enough that one of them qualifies.
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		if(rs.next()){
			flag=false;
		}
		
		rs.close();
		stmt.close();
		rs=null;
		stmt=null;
		
		return flag;
	}
	
	
	/**
	 * 利率互换还款
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		// SerialNo and the new bill number are both built further down from TransNo followed by
		// the source BillNo.
		String SerialNo="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		// When no schedule row matches, both stay 0. A partly paid fee is then booked wholly as
		// fee principal, and a fully paid fee books 0 for both fee interest and fee principal.
		double FeeInte = 0;
		double FeeCorp= 0;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		// Schedule changes are queued through the update statement. The bill entity just before is
		// opened for insert because this method writes a new bill instead of changing the source
		// bill.
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Only a pending bill (BillStatus '0') is read. The select includes batchserialno, which
		// is set on the new bill later, and the dc compensation columns that feed PayCashFlow for
		// the three listed bank codes.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
				                              +" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno," 
				                              +" transchannel "
				                              +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' "
                                                                );
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		// With no pending bill under this number, nothing is queued, and the method only closes
		// its entities and statements at the end.
		if (rs.next()) {

		     // Each bill column is copied under the key that the calculators and LedgerDeal read.
		     // Keys are case-sensitive strings, for example "TranSchannel" for the transchannel
		     // column, so a key must be spelled exactly as its reader expects.
		     inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));//应还利息
		     inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
		     inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
		     inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
		     inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
		     inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
		     inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
		     inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
		     
		     inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
		     inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));//应还罚息
		     inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
		     inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));//实还罚息
		      //实还还款手续费
		     inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
		     inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
		     inputPara=SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
		     inputPara=SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
		     
		     //代偿信息
		     inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
		     // The dc columns hold the compensation figures. Their actual principal, interest and
		     // fines make up PayCashFlow when the loan's bank code is one of the three listed
		     // further down.
		     inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
		     inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
		     inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
		     inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
		     inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
		     inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
		     inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
		     inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
		     inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
		     
		    // batchserialno is read back from the map after CalcBackBill and set directly on the
		    // new bill before it is queued.
		    inputPara=SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
		    inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
		    
		    //获得借据信息贷款余额等信息；
		     loanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);
		     // Outstanding fee interest and principal for the same term and prepayment number.
		     // Both stay 0 when no schedule row matches.
		     PreparedStatement feeStmt = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
				// The three parameters come from the current row of the bill query, which stays
				// open while this statement runs on the same connection.
				feeStmt.setInt(1, rs.getInt("STerm"));
				feeStmt.setString(2, rs.getString("PutOutNo"));
				feeStmt.setInt(3, rs.getInt("AheadNum"));
				ResultSet moneyRs = feeStmt.executeQuery();
				// When several rows match, only the first one returned supplies FeeInte and
				// FeeCorp.
				if(moneyRs.next()){
					FeeInte = moneyRs.getDouble("feeinte");
					FeeCorp = moneyRs.getDouble("feecorp");
					moneyRs.getDouble("cashflow");
					
				}
				// The fee statement is closed at once. The split below reads FeeInte and FeeCorp
				// from the locals, not from the result set.
				moneyRs.close();
				feeStmt.close();
				
		       // The fee on the bill is still partly unpaid, so what was actually paid is split
		       // into fee interest first and fee principal second. Example: paid 100 with FeeInte
		       // 30 gives interest 30 and principal 70. Paid 20 with FeeInte 30 gives interest 20
		       // and principal 0. When FeeInte is 0 or less, interest is 0 and principal is the
		       // paid amount minus FeeInte.
		       if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){
				 if(rs.getDouble("ActualpayAmount1")-FeeInte>0 ){
					 if(FeeInte>0){
				 // Pay* keys get the value rounded to cents, while Actual* keys keep the unrounded
				 // value. Later code reads ManagerFeeCorp and ManagerFeeInte from the Actual*
				 // keys.
				 inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInte, 2));
				 inputPara=SetInputPara(inputPara,"ActualPayfeeInte",FeeInte);
				 inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(rs.getDouble("ActualpayAmount1")-FeeInte, 2));
				 inputPara=SetInputPara(inputPara,"ActualFeeCorp",rs.getDouble("ActualpayAmount1")-FeeInte);
					}else{
				 inputPara=SetInputPara(inputPara,"PayFeeInte",0);
				 inputPara=SetInputPara(inputPara,"ActualPayfeeInte",0);
				 inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(rs.getDouble("ActualpayAmount1")-FeeInte, 2));
				 inputPara=SetInputPara(inputPara,"ActualFeeCorp",rs.getDouble("ActualpayAmount1")-FeeInte);
						
					}
				 }else{
					 inputPara=SetInputPara(inputPara,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
					 inputPara=SetInputPara(inputPara,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
					 inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					 inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
				 }
				 
				 // For these three bank codes the cash flow is the compensation (dc) principal,
				 // interest and fines actually paid. For all others it is the borrower's principal
				 // and interest actually paid.
				 if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					 inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				 }else{
					 // Example: actual overdue principal 500 and actual interest 40, with no inner
					 // or outer interest, give a PayCashFlow of 540. Fines are not part of this
					 // sum.
					 inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				 }
				 
			 }else {
				 // The fee on the bill is fully paid, so the term's whole outstanding fee interest
				 // and principal from loanback_status are booked instead of the bill's figures.
				 inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(FeeInte, 2));
				 // FeeInte and FeeCorp are the term's outstanding fee interest and principal taken
				 // from the schedule, so a bill whose fee is already fully paid books those
				 // remainders. Example: remainders of 30 and 170 give PayFeeInte 30 and PayFeeCorp
				 // 170, whatever the bill's own ActualpayAmount1 is.
				 inputPara=SetInputPara(inputPara,"ActualPayfeeInte",FeeInte);
				 inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(FeeCorp, 2));
				 inputPara=SetInputPara(inputPara,"ActualFeeCorp",FeeCorp);
				
				 if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo())){
					 inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				 }else{
					 inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
				 }
			 }
		     
		     // For every bank code, PayFineAmt is the actual inner fine plus the actual outer fine
		     // from the bill. Example: an inner fine of 5 and an outer fine of 3 give 8.
		     if("RL20160509000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())){
		    	 inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
		     }else{
		    	 inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
		     }	
		     
			  //生成借据信息；
			  SerialNo=new StringBuilder().append(TransNo).append(BillNo).toString();
			  // Set only after the fee split, so both values reflect whichever branch ran.
			  // Example: a paid fee of 100 with FeeInte 30 gives ManagerFeeCorp 70 and
			  // ManagerFeeInte 30, both unrounded.
			  inputPara=SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara, "ActualFeeCorp"));
			  inputPara=SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara, "ActualPayfeeInte"));
		      // These two lines print the unrounded fee values to standard output. They do not
		      // change the map or the posting.
		      System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			  System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			  
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      // This method inserts a new bill rather than updating the source, so the new bill's
		      // number is the source number prefixed with TransNo. SerialNo carries the same
		      // value.
		      inputPara=SetInputPara(inputPara,"BillNo",new StringBuilder().append(TransNo).append(BillNo).toString());
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo);
		      // AccDate and SendDate come from the source bill. The AccDate argument is used only
		      // in the earliest-unpaid-date query further down.
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","B");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		      // The new bill is always typed '03', whatever type the source bill had. DeductType
		      // is 'B' here, while HandPayAcc passes 'S'.
		      inputPara=SetInputPara(inputPara,"BillType","03");
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));
		      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
		      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
		      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
		      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
		      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
		      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
		      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
		     
		      // Fee-income amounts default to zero. They are replaced further down only when
		      // checkAGVFee reports "1" and the loan's bank code is in one of the listed groups.
		      inputPara=SetInputPara(inputPara,"MonyInte",0);
		      inputPara=SetInputPara(inputPara,"PayMonyInte",0);
		      inputPara=SetInputPara(inputPara,"ConFeeInte",0);
		      inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
		      
			 
              checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
              //检查费用是否一次性还清
		      String agvGFeeNoFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
		      
		      // Selects by term and loan only, not by AheadNum. When the term has several rows,
		      // the first one returned supplies the three fee values.
		      PreparedStatement ps1 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
		      ps1.setInt(1,rs.getInt("STerm"));
		      ps1.setString(2,rs.getString("PutOutNo"));
		      ResultSet rs1 = ps1.executeQuery();
		      // All three stay 0 when the term has no schedule row. A matching bank group then
		      // sets the fee-income keys to 0 as well, because it rounds these zeros.
		      double monyInteRemain=0;double feeInt=0,confeeremain=0;
		      if(rs1.next()){
		    	 monyInteRemain =rs1.getDouble("feedeferredvalue") ;
		    	 feeInt =rs1.getDouble("feeinte") ;
		    	 confeeremain=rs1.getDouble("confee");
		      }
		      rs1.close();
		      ps1.close();
		      //查当天期供的起算日期
		      String beforePayDate="";
		      // The AccDate argument is written into the SQL text and the loan number is bound.
		      // beforePayDate falls back to the AccDate argument when the query gives no value.
		      String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
	     	 PreparedStatement pstmt1 = conn.prepareStatement(sql);
				pstmt1.setString(1, rs.getString("PutOutNo"));
				ResultSet payDateRs = pstmt1.executeQuery();
				if(payDateRs.next()){
					beforePayDate=DataConvert.toString(payDateRs.getString("PayDate"));
				}
				payDateRs.close();
				pstmt1.close();
				if(beforePayDate==""){
					beforePayDate=AccDate;
				}
	     	  //按银行编号及费用是否一次性还清设置费用收益
		      if("1".equals(agvGFeeNoFlag)&&(loanBalance.getBankCodeNo().equals("RL20160427000001")||loanBalance.getBankCodeNo().equals("RL20160509000001")||loanBalance.getBankCodeNo().equals("RL20160801000001")||loanBalance.getBankCodeNo().equals("RL20160418000001") ||loanBalance.getBankCodeNo().equals("RL20141128000002") || loanBalance.getBankCodeNo().equals("RL20150105000002") || loanBalance.getBankCodeNo().equals("RL20160413000004")||loanBalance.getBankCodeNo().equals("RL20150331000005")||loanBalance.getBankCodeNo().equals("RL20160602000001")||loanBalance.getBankCodeNo().equals("RL20151021000002") || loanBalance.getBankCodeNo().equals("RL20151127000001"))){
		    		 // Each matching group sets MonyInte from the term's feedeferredvalue,
		    		 // PayMonyInte from its feeinte and ConFeeInte from its confee, each rounded
		    		 // to cents. Example: a feedeferredvalue of 123.456 becomes 123.46. A bank
		    		 // code outside all groups keeps the zeros.
		    		 inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInteRemain, 2));
				     inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInt, 2));
				     inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confeeremain, 2));
		    	 }else if("1".equals(agvGFeeNoFlag)&&(loanBalance.getBankCodeNo().equals("RL20150629000003")||loanBalance.getBankCodeNo().equals("RL20151110000001") ||loanBalance.getBankCodeNo().equals("RL20151214000001"))) {
		    		 inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInteRemain, 2));
				     inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInt, 2));
				     inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confeeremain, 2));
		    	 }else if("1".equals(agvGFeeNoFlag)&&(loanBalance.getBankCodeNo().equals("RL20151210000001"))) {
		    		 inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(monyInteRemain, 2));
				     inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeInt, 2));
				     inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confeeremain, 2));
		    	 }
			    
			    
			    // One calculator instance fills both the new bill and the schedule change from the
			    // same map.
			    CalcLoanPay calcLoanPay = new CalcLoanPay();
			    
			    calcLoanPay.CalcBackBill(inputPara,backBill);
			    backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
		
		    	// This fills the schedule entity from the map. HandPayAcc uses
		    	// CalcDHLoanBackStatus at this step instead.
		    	calcLoanPay.CalcLoanIRRBackStatus(inputPara, loanBackStatus);
		    	// These calls only queue statements. The batches are executed below in the order
		    	// bill, schedule, balance, ledger detail, ledger general.
		    	loanBackStatus.UpdateSql();
		    	// The bill is queued as an insert, so the source bill row stays as it was and
		    	// keeps BillStatus '0'.
		    	backBill.InsertBackBill();
		    	loanBalance.UpdateLoanBalance();
		        //不合并传递流水数据
			  	LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		      
			    backBill.executeBatch();
			    loanBackStatus.executeBatch();
			    loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
		    	
			  	backBill.executeBatch();
			  	
			  	// Runs after every batch above has been executed on this connection, so it reads
			  	// the ledger rows just written.
			  	new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			    
			  	
		}

		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    // Reached on normal return whether or not a pending bill was found. The entities
		    // opened at the start are closed just before.
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
		
	}
	
	/**
	 * 手工还款
	 */
	
	public void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		// Manual repayment of one pending bill (BillStatus '0'). The source bill is updated in
		// place under its own BillNo, with SerialNo set to TransNo followed by BillNo. Nothing is
		// done when the bill is not pending. The method does not commit.
		String SerialNo="";
		// statement and rs are declared outside the if, so the closing code at the end can test
		// them for null when no bill was read.
		PreparedStatement statement=null;
		ResultSet rs=null;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		// The schedule entity is opened with both update and insert statements. This method queues
		// only its UpdateSql batch.
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Only a pending bill is read. Unlike HandirrPayAcc, this query does not select
		// batchserialno.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				                              +" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				                              +" PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"
				                              +" dcPayDate,dcStatus, "
				                              +" transchannel "
				                              +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' "
				                               );
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		
		if (rs.next()) {
			
		    //校验数据是否已经还款；
		    boolean checkflag=check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn);
		     // Thrown before anything has been queued, so no bill, schedule or ledger change is
		     // pending from this call.
		     if(checkflag){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      } else{
		    //生成借据信息；
			      SerialNo=new StringBuilder().append(TransNo).append(BillNo).toString();
			      
			      // TransNo, BillNo and SerialNo tie the update and the ledger entries to the
			      // source bill. BillNo is the source number, unchanged.
			      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
			      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
			      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo);
			      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			      // DeductType is 'S' here. HandirrPayAcc and the batch runs pass 'B'.
			      inputPara=SetInputPara(inputPara,"DeductType","S");
			      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			      inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

			  
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      // These getters read the loan record loaded by SetLoanBalance just before, so
			      // the load must come first.
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      
			      // Due (Pay*) and paid (Actual*) amounts go into the map exactly as read from the
			      // bill, and the calculators and LedgerDeal take them from there. Example:
			      // PayInte 100 and ActualInte 60 reach CalcBackBill as those two values.
			      inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));//应还利息
			      inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			      inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			      inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			      inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			      inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			      
			      inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));//应还罚息
			      inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));//实还罚息
			      //实还还款手续费
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			      inputPara=SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			      
			      //代偿信息
			      inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			      inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			      inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			      inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			      inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			      inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			      inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			      inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			      inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			      inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			      // TopBusinessType and TranSchannel are set after the money columns. Readers
			      // fetch keys by name from the HashMap, so the order of insertion has no effect.
			      inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
                  inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			      
                 //实际贷款服务费
              	PreparedStatement feeStmt = conn.prepareStatement("select ib.actualpayconsultfee  " 
        								 	   +"  from  import_back_bill ib  " 
        								   	   +" where ib.putoutno=? and ib.billstatus='0'  and ib.billtype='27'" 
        		 );
              	// Fee actually paid, taken from the pending type-27 import bill of the loan. It is
              	// 0 when there is none, and the first row is used when there are several.
              	feeStmt.setString(1, loanBalance.getPutOutNo());
        		ResultSet feeRs =feeStmt.executeQuery();
        		double actualConsultFee = 0;
        		if(feeRs.next()){
        			actualConsultFee=feeRs.getDouble("actualpayconsultfee");
        		}
        		feeRs.close();
        		feeStmt.close();
        		// ActualConsultFee is set even when it is 0, so on this path the key is always
        		// present for the calculators.
        		inputPara=SetInputPara(inputPara,"ActualConsultFee", actualConsultFee);   
			      
			      //推送本息用于计算代偿信息
        		if(TransNo.equals("2701")){      	
        			// Total principal and interest due on all type-11 bills of the loan. nvl makes
        			// it 0 when there are none. It is computed only for TransNo 2701.
        			PreparedStatement sumStmt = conn.prepareStatement(
        					"select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? "
        			 );
        			// Bound to the loan number of the loaded record, which matches the bill's
        			// PutOutNo.
        			sumStmt.setString(1,loanBalance.getPutOutNo());
        			ResultSet sumRs =sumStmt.executeQuery();
        			double paySum = 0;
        			if(sumRs.next()){
        				paySum=sumRs.getDouble("paySum");
        			}
        			sumRs.close();
        			sumStmt.close();
        			// PaySum is set only for TransNo 2701. For any other code the key is absent
        			// from the map.
        			inputPara=SetInputPara(inputPara,"PaySum", paySum);
        		}

			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      
			      calcLoanPay.CalcBackBill(inputPara,backBill);
                  // This fills the schedule entity. HandPayAccDC and BatchPayAcc2 use
                  // CalcLoanBackStatus at this step instead.
                  calcLoanPay.CalcDHLoanBackStatus(inputPara, loanBackStatus);
                  
                  // Queues the schedule update that CalcDHLoanBackStatus prepared on the entity.
                  loanBackStatus.UpdateSql();
                  
                  // The schedule batch is flushed here, before CalcLoanBalanceLoanStatus, which
                  // receives the connection. Any reads it makes there see this term's schedule
                  // update. The bill and balance batches are flushed later.
                  loanBackStatus.executeBatch();
                  
			      calcLoanPay.CalcLoanBalanceLoanStatus(inputPara, loanBalance,conn);
			      
			      // The bill and balance updates are queued only after CalcLoanBalanceLoanStatus,
			      // so the queued balance carries the changes it made to the loan record.
			      backBill.UpdateBackBill();
			      loanBalance.UpdateLoanBalance();
			      
			      //不合并传递流水数据
			      LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
			      
			      // Executed in the order bill, balance, ledger detail, ledger general. The
			      // schedule batch already ran before the balance calculation.
			      backBill.executeBatch();
			      loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					//展期费用还款，更新注册担保费息表
					if(TransNo.equals("2401")||TransNo.equals("2001")){

						// Runs only after the ledger batches have been executed, and only for
						// TransNo 2401 and 2001.
						CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
						
						calcLoanPay2.LoanBackStatus(inputPara,conn);
						
						
					}
			      // Refreshes ledger general for the loan only after every batch, and the optional
			      // CalcLoanPay2 step, have run on this connection.
			      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
		    
		      }
		    	
		}
		

		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
		
	}
	
	/**
	 * 自动核销
	 */
	public void AutoPayOff(String TransNo,String PutOutSerialNo,String PutOutNo,String AccDate,Connection conn) throws Exception{

		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		//打开连接
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// The bill is opened for insert. No schedule entity is created, so no schedule row is
		// changed by this method.
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Writes a type-08 write-off bill for the loan. STerm and AheadNum stay 0, so the bill is
		// not tied to a schedule term. The method does not commit.
		String MaxOccurDate = "";
		String ReceivableDate = AccDate;
		PreparedStatement statement = null;
		ResultSet rs = null;
		// CalcDate is the day after the latest 700101 ledger entry of the loan. It is used only
		// when AccDate is replaced below.
		statement = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		// Bound to the loan number. Only ledger entries with transaction id 700101 count toward
		// MaxOccurDate.
		statement.setString(1,PutOutNo);
		rs = statement.executeQuery();
		if(rs.next()){
			MaxOccurDate=rs.getString("occurdate");
		}
		rs.close();
		statement.close();
		String CalcDate = DateTools.getRelativeDate(MaxOccurDate, "D", 1);

		String sql="";
		PreparedStatement pstmt = null;

		String payDate="";
		// Earliest unpaid due date on or before AccDate.
		sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
     	pstmt = conn.prepareStatement(sql);
		// The due-date cut-off is the caller's AccDate, written into the SQL text before any
		// replacement takes place.
		pstmt.setString(1, PutOutNo);
		ResultSet payDateRs = pstmt.executeQuery();
		if(payDateRs.next()){
			payDate=DataConvert.toString(payDateRs.getString("PayDate"));
		}
		payDateRs.close();
		pstmt.close();
		// With no unpaid term due by AccDate, days is counted from AccDate to itself.
		if(payDate==""){
			payDate=AccDate;
		}
	     	  //天数
		int days = DateTools.getDays(payDate, AccDate);
		
		// The loan record is loaded at this point because the bank code for the non-accrual lookup
		// comes from it.
		loanBalance.SetLoanBalance(PutOutNo,conn);
		String bankCode=loanBalance.getBankCodeNo();
		int notCalInte=new GetLedgerDetailList().getNotCalInte(bankCode, conn);
		// When the oldest unpaid due date is more days before AccDate than the bank's non-accrual
		// day count, AccDate is replaced by CalcDate, the day after the latest 700101 entry. Every
		// later query and proration uses the replaced date. The bill keeps the original date
		// through ReceivableDate, which was copied before this point.
		if(days>notCalInte){
			AccDate = CalcDate;
		}
		
		
		// Picks the term after the last one due before AccDate, which is the term whose period
		// contains AccDate. With no earlier term the subquery yields null, nothing matches, and
		// the fee amounts stay 0.
		pstmt = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		// The subquery and the outer query are both bound to the same loan. The subquery also
		// receives AccDate, which may already have been replaced.
		pstmt.setString(1, PutOutNo);
		pstmt.setString(2, AccDate);
		pstmt.setString(3, PutOutNo);
		ResultSet lsRs2= pstmt.executeQuery();
		int sterm=0,aheadNum=0;
		double feedeferredvalue=0,feeinte=0,feeCorp=0,confeeremain=0;
		// payDate4 stays empty when no term matches, so the equality test with AccDate fails for
		// any non-empty AccDate.
		String payDate2="",payDate4="";
		if(lsRs2.next()){
			
			lsRs2.getInt("putoutday");
			feedeferredvalue=lsRs2.getDouble("feedeferredvalue");
			feeinte=lsRs2.getDouble("feeinte");
			feeCorp=lsRs2.getDouble("FeeCorp");
			payDate4=lsRs2.getString("paydate");
		}
		lsRs2.close();
		pstmt.close();
		
		// When the current term falls due exactly on AccDate and days is exactly 80, the term's
		// fee amounts are zeroed, so nothing is prorated from them.
		if(payDate4.equals(AccDate) && days==80){
			feedeferredvalue=0;feeinte=0;feeCorp=0;
		}
		
		// Previous term: its due date starts the proration and becomes the bill's PayDate, and its
		// remaining consult fee is taken whole. With no earlier term, payDate2 stays empty.
		pstmt = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		pstmt.setString(1, PutOutNo);
		pstmt.setString(2, AccDate);
		pstmt.setString(3, PutOutNo);
		ResultSet lsRs3= pstmt.executeQuery();
		// When several rows share the previous term number, the first one returned supplies
		// payDate2 and confeeremain.
		if(lsRs3.next()){
			
			payDate2=lsRs3.getString("paydate");
			confeeremain=lsRs3.getDouble("confeeremain");
		}
		lsRs3.close();
		pstmt.close();
		
		//查询费用：
		double OverdueCorp=0,Inte=0,InnerInte=0,HuanMoney=0,TolAMT=0,PayOutFine=0,InteFine=0;
		// Columns feed locals by position rather than by name: Inte holds OverDueBalance and
		// OverdueCorp holds Limitsum.
		pstmt = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		// Looked up by PutOutSerialNo, the business_putout serial, not by PutOutNo. The fee-cap
		// update further down uses the same serial.
		pstmt.setString(1,PutOutSerialNo);
		ResultSet bpRs = pstmt.executeQuery();
		if(bpRs.next()){
			Inte=bpRs.getDouble("OverDueBalance");
			InnerInte=bpRs.getDouble("PayInnerInte");
			// HuanMoney is the holdbalance column. payLoanCorpSum further down is PayInnerInte
			// minus it.
			HuanMoney=bpRs.getDouble("holdbalance");
			bpRs.getDouble("PayAmount1");
			bpRs.getDouble("PayInnerInteFine");
			// TolAMT is summed in SQL from OverDueBalance, PayInnerInte and both fines. Example:
			// 1000 + 20 + 5 + 3 = 1028, which mode 1 books as PayDaiAmt.
			TolAMT=bpRs.getDouble("TolAMT");
			OverdueCorp=bpRs.getDouble("Limitsum");
			PayOutFine=bpRs.getDouble("PayOutFine");
			InteFine=bpRs.getDouble("PayInteFine");
		}
		bpRs.close();
		pstmt.close();
		//查询未还费用本金及利息
		double PayAmt=0,PayAmt1=0,PayOutAmt=0;
		// Fee principal and interest still unpaid on terms due by the possibly replaced AccDate.
		// SUM over no rows is read as 0.
		pstmt = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		pstmt.setString(1, AccDate);
		pstmt.setString(2, PutOutNo);
		ResultSet bbRs = pstmt.executeQuery();
		if(bbRs.next()){
			// PayAmt is the unpaid fee principal and PayAmt1 the unpaid fee interest. Both feed
			// PayCorpAmt and the business_putout caps further down.
			PayAmt=bbRs.getDouble("corp");
			PayAmt1=bbRs.getDouble("Inte");
		}
		bbRs.close();
		pstmt.close();
		
	  	 // lastDays runs from the previous term's due date to AccDate and scales every /30
	  	 // proration that follows. Example: a previous due date 12 days before AccDate gives 12.
	  	 int lastDays = DateTools.getDays(payDate2, AccDate);		
		
		//生成借据信息；
         String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		  
		  // The sequence number becomes the bill number, and TransNo followed by it becomes the
		  // accounting serial.
		  String newBillNo=new StringBuilder().append(TransNo).append(SerialNo).toString();//账务流水号
		  inputPara=SetInputPara(inputPara,"TransNo",TransNo);
	      inputPara=SetInputPara(inputPara,"BillNo",SerialNo);
	      inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
	      inputPara=SetInputPara(inputPara,"AccDate",ReceivableDate);
	      inputPara=SetInputPara(inputPara,"DeductType","S");
	      inputPara=SetInputPara(inputPara,"PutOutNo",PutOutNo);
	      inputPara=SetInputPara(inputPara,"STerm",sterm);
	      inputPara=SetInputPara(inputPara,"AheadNum",aheadNum);
	      inputPara=SetInputPara(inputPara,"BillType","08");
	      // PayDate is the previous term's due date, and it is empty when there is no earlier
	      // term.
	      inputPara=SetInputPara(inputPara,"PayDate",payDate2);
	      // SendDate joins ReceivableDate and characters 11 to 18 of getTodayNow, with a space
	      // between them.
	      inputPara=SetInputPara(inputPara,"SendDate",ReceivableDate+" "+StringFunction.getTodayNow().substring(11, 19));
	      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
	      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
	      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
	      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
	      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
	      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
	      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
		  inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
		  
		  // Fees are prorated as a 30-day month times lastDays. Example: feedeferredvalue 300 and
		  // lastDays 12 give 300/30*12 = 120.00.
		  inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(feedeferredvalue/30*lastDays, 2));
		  inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeinte/30*lastDays, 2));
		  inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(confeeremain, 2));
		  
		  double feeTolValue_a = 0.0;
		  double feeValue_a = 0.0;
		  // getBalance returns a map keyed by subject number, and its values are cast to Double
		  // just after.
		  HashMap accountBalance=LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
			// An empty balance map leaves both values at 0. A non-empty one must contain both
			// 240101002 and 112201009, because the values are unboxed directly.
			if(accountBalance.size()>0){
				feeTolValue_a = NumberTools.toDouble(((Double) accountBalance.get("240101002")).doubleValue());
				feeValue_a = NumberTools.toDouble(((Double) accountBalance.get("112201009")).doubleValue());
			}
		  
		  // Outstanding principal and interest of every term due by the original date
		  // ReceivableDate, not by the replaced AccDate.
		  PreparedStatement pstmt2 = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
			pstmt2.setString(1, PutOutNo);
			pstmt2.setString(2, ReceivableDate);
			ResultSet bbRs2 = pstmt2.executeQuery();
			double payCorpInte=0;
			if(bbRs2.next()){
				// payCorpInte keeps this sum unless the trade-mode branch that follows replaces
				// it.
				payCorpInte=bbRs2.getDouble("CorpInte");
				bbRs2.getDouble("FeeCorp");
			}
			pstmt2.close();
			bbRs2.close();
			
			// For trade modes 3 and 4 this replaces the figure with outstanding compensation
			// principal, interest and fines over all terms, with no date limit. PayOutAmt gets the
			// compensation fines alone.
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				String sq = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "
					+ "   from loanback_status ls where ls.putoutno=? ";
				pstmt2 = conn.prepareStatement(sq);
				
	    		pstmt2.setString(1, PutOutNo);
	    		ResultSet corpInteRs = pstmt2.executeQuery();
	    		if(corpInteRs.next()){
	    			payCorpInte=corpInteRs.getDouble("CorpInte");
	    			corpInteRs.getDouble("CorpSum");
	    			corpInteRs.getDouble("FeeCorp");
	    			// PayOutAmt, the outstanding compensation fines, is added to the totals for
	    			// modes 3 and 4 further down.
	    			PayOutAmt = corpInteRs.getDouble("PayOutAmt");
	    		}
	    		pstmt2.close();
	    		corpInteRs.close();
			}
			double payCorpInte0=0;
			// Kept only for trade modes 2, 3 and 4. Mode 1 uses 0 here and books TolAMT as
			// PayDaiAmt instead.
			if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				payCorpInte0=payCorpInte;
			}
			
		  // PayDeferFee is the deferred-fee balance on subject 240101002 less the prorated current
		  // deferred fee. Example: 400 - 360/30*10 = 280.
		  inputPara=SetInputPara(inputPara,"PayDeferFee",NumberTools.round(feeTolValue_a-feedeferredvalue/30*lastDays, 2));  
		  double PayDaiAmt=0;
		  if("1".equals(loanBalance.getTransModle())){
				PayDaiAmt=TolAMT;
			}
		  inputPara=SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt, 2));
		  // The PayAmt key gets the rounded PayDaiAmt, while the local PayAmt still holds the
		  // unpaid fee principal used in the next formula.
		  inputPara=SetInputPara(inputPara,"PayAmt",NumberTools.round(PayDaiAmt, 2));
		  // Fee receivable balance minus fee principal already due minus the prorated current fee
		  // principal. Example: 1000 - 200 - 300/30*10 = 700. PayCorpFeeAmt below uses the same
		  // formula.
		  inputPara=SetInputPara(inputPara,"PayCorpAmt",NumberTools.round(feeValue_a-PayAmt-feeCorp/30*lastDays, 2));
		  // PayDeferFeeAmt uses the same formula as PayDeferFee, so both keys carry the same
		  // value.
		  inputPara=SetInputPara(inputPara,"PayDeferFeeAmt",NumberTools.round(feeTolValue_a-feedeferredvalue/30*lastDays, 2));  
		  // Example: PayInnerInte 50 and holdbalance 20 give a payLoanCorpSum of 30.
		  double payLoanCorpSum = InnerInte-HuanMoney;
		  inputPara=SetInputPara(inputPara,"PayCorpFeeAmt",NumberTools.round(feeValue_a-PayAmt-feeCorp/30*lastDays, 2));
		  // payCorpInte0 is 0 outside trade modes 2, 3 and 4, so this key is 0 there.
		  inputPara=SetInputPara(inputPara,"PayDaiCorpInteAmt",NumberTools.round(payCorpInte0, 2));
		  
		  // Outside modes 3 and 4 the two totals differ only by payCorpInte0. In modes 3 and 4,
		  // PayDaiChangAmt is left unrounded and PayAcountAmt is that total minus payCorpInte0,
		  // rounded.
		  if(!"3".equals(loanBalance.getTransModle())&&!"4".equals(loanBalance.getTransModle())){
			  // Example: Limitsum 1000, payLoanCorpSum 30, payCorpInte0 0 and fines of 5 and 3
			  // give 1038 for both totals.
			  inputPara=SetInputPara(inputPara,"PayDaiChangAmt",NumberTools.round(OverdueCorp+payLoanCorpSum+payCorpInte0+PayOutFine+InteFine, 2));
			  inputPara=SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(OverdueCorp+payLoanCorpSum+PayOutFine+InteFine, 2));
		  }else{
			  // Here Inte holds OverDueBalance and InnerInte holds PayInnerInte, and PayOutAmt
			  // adds the outstanding compensation fines.
			  inputPara=SetInputPara(inputPara,"PayDaiChangAmt",Inte+InnerInte+PayOutAmt+PayOutFine+InteFine);
			  inputPara=SetInputPara(inputPara,"PayAcountAmt",NumberTools.round(Inte+InnerInte+PayOutAmt+PayOutFine+InteFine-payCorpInte0, 2));
		  }
		  // The OverdueCorp, payLoanCorpSum and payCorpInte0 terms cancel, leaving feeValue_a -
		  // feeCorp/30*lastDays - feeTolValue_a - feedeferredvalue/30*lastDays. With balances 1000
		  // and 400, feeCorp 300, feedeferredvalue 360 and lastDays 10, that is 1000 - 100 - 400 -
		  // 120 = 380. Unlike the amounts around it, this value is not rounded.
		  double qrReceiveAmt = OverdueCorp+payLoanCorpSum+feeValue_a-feeCorp/30*lastDays+payCorpInte0-feeTolValue_a-feedeferredvalue/30*lastDays-(OverdueCorp+payLoanCorpSum+payCorpInte0);
		  inputPara=SetInputPara(inputPara,"PayLossAmt",qrReceiveAmt);
		  // The update runs at once, not in a batch, before the bill is calculated. Nothing here
		  // undoes it if a later step throws.
		  PreparedStatement pstmt3 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		  // Both columns are overwritten with totals, not adjusted: unpaid fee due plus the
		  // prorated current fee. IrrRepayLoan reads these two columns as its allocation caps and
		  // subtracts what it allocates.
		  pstmt3.setDouble(1, PayAmt1+feeinte/30*lastDays);
		  pstmt3.setDouble(2, PayAmt+feeCorp/30*lastDays);
		  pstmt3.setString(3, PutOutSerialNo);
		  pstmt3.executeUpdate();
			 
		  pstmt3.close();
		  
		  // CalcAheadPay fills the type-08 bill from the map.
		  CalcAheadPay calcRushPay = new CalcAheadPay();
		  
		  //计算冲还款
		  calcRushPay.CalcBackBill(inputPara,backBill);
		  
		  // Only the bill insert is queued. The loan record is registered for LedgerDeal, but no
		  // balance update is queued.
		  backBill.InsertBackBill();
		  //不合并传递流水数据
		  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		  
		  // In this method the ledger batches run before the bill batch.
		  ledgerDetail.executeBatch();
		  ledgerGeneral.executeBatch();
		  backBill.executeBatch();
		  loanBalance.close();
		  ledgerDetail.close();
		  ledgerGeneral.close();
	      backBill.close();
	}
	
	
	/**
	 * 利率互换提前部分还款
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo,double FeeInte,double FeeCorp,double Amount,double PayAmt,LoanBalance loanBalance,String AccDate,String PayDate,Connection conn) throws Exception{

		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();

		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// The caller's LoanBalance is opened for update here and closed at the end, so it cannot
		// be used for further updates afterwards. No commit is issued.
		double PayFeeInteAmt=0;
		double PayFeeCorpAmt=0;
		double PayDaiAmt=0;
		// Caps come from business_putout, rounded to cents. With no row both caps are 0, and all
		// of FeeInte passes through to the later steps.
		PreparedStatement ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		// The caps come from the business_putout row whose serialno equals the PutOutNo argument.
		// The cap update further down uses the same key.
		ps.setString(1,PutOutNo);
		ResultSet rs2=ps.executeQuery();
		if(rs2.next()){
			PayFeeInteAmt=NumberTools.round(rs2.getDouble("payfeeinte"), 2);
			PayFeeCorpAmt=NumberTools.round(rs2.getDouble("payfeecorp"), 2);
		}
		rs2.close();
		ps.close();
		
		//生成借据信息；
        String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		  
		// A fresh sequence number becomes the bill number, and TransNo followed by it becomes the
		// accounting serial.
		String newBillNo=new StringBuilder().append(TransNo).append(SerialNo).toString();//账务流水号
		  inputPara=SetInputPara(inputPara,"TransNo",TransNo);
	      inputPara=SetInputPara(inputPara,"BillNo",SerialNo);
	      inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
	      inputPara=SetInputPara(inputPara,"AccDate",AccDate);
	      inputPara=SetInputPara(inputPara,"DeductType","S");
	      inputPara=SetInputPara(inputPara,"PutOutNo",PutOutNo);
	      // STerm comes from the caller's loan record. AheadNum is passed as the string "0" rather
	      // than as a number.
	      inputPara=SetInputPara(inputPara,"STerm",loanBalance.getSTerm());
	      inputPara=SetInputPara(inputPara,"AheadNum","0");
	      inputPara=SetInputPara(inputPara,"BillType","07");
	      // The PayDate key is set to the AccDate argument.
	      inputPara=SetInputPara(inputPara,"PayDate",AccDate);
	      inputPara=SetInputPara(inputPara,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11, 19));
	      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
	      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
	      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
	      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
	      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
	      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
	      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
		  inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
		  
		//依次分配：费用利息、费用本金、罚息、利息罚息、剩余部分
		double leftAmt1;
		double actualFeeInte;
		// FeeInte is the amount to allocate. It first fills the fee-interest cap and then the
		// fee-principal cap read from business_putout. The remainder is then compared with Amount,
		// PayAmt and FeeCorp in turn, and anything left after all of them becomes PayDaiAmt.
		// Example: FeeInte 500 with caps 100 and 150, Amount 50, PayAmt 60 and FeeCorp 100 leaves
		// 400, then 250, 200 and 140. That gives fee interest 100, fee principal 150, PayForSum
		// 100 and PayDaiAmt 40.
		if(FeeInte>PayFeeInteAmt){
			 leftAmt1=FeeInte-PayFeeInteAmt;
			 actualFeeInte=PayFeeInteAmt;
		 }else{
			 actualFeeInte=FeeInte;
			 leftAmt1=0;
		 }
		double leftAmt2;
		double actualFeeCorp;
		if(leftAmt1>PayFeeCorpAmt){
			 leftAmt2=leftAmt1-PayFeeCorpAmt;
			 actualFeeCorp=PayFeeCorpAmt;
		 }else{
			 actualFeeCorp=leftAmt1;
			 leftAmt2=0;
		 }
		double leftAmt3;
		double actualOutInteFine;
		// Both branches record the full Amount, and the PayAmt step below records the full PayAmt,
		// whether or not the remainder covered them. The comparison only decides how much is
		// passed on to the next step.
		if(leftAmt2>Amount){
			 leftAmt3=leftAmt2-Amount;
			 actualOutInteFine=Amount;
		 }else{ 
			 actualOutInteFine=Amount;
			 leftAmt3=0;
		 }
		double leftAmt4;
		double actualInnerInteFine;
		if(leftAmt3>PayAmt){
			 leftAmt4=leftAmt3-PayAmt;
			 actualInnerInteFine=PayAmt;
		 }else{
			 actualInnerInteFine=PayAmt;
			 leftAmt4=0;
		 }
		double leftAmt5;
		double payForSum;
		// The FeeCorp argument caps PayForSum. It is separate from the fee-principal cap read from
		// business_putout.
		if(leftAmt4>FeeCorp){
			 leftAmt5=leftAmt4-FeeCorp;
			 payForSum=FeeCorp;
		 }else{
			 payForSum=leftAmt4;
			 leftAmt5=0;
		 }
		if(leftAmt5>0){
			PayDaiAmt=leftAmt5;
		}
		  
		  // The four allocated figures are rounded to cents, while the two fine keys that follow
		  // carry Amount and PayAmt unrounded.
		  inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(actualFeeCorp, 2));
		  inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(actualFeeInte, 2));
          inputPara=SetInputPara(inputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt, 2));
		  inputPara=SetInputPara(inputPara,"PayForSum",NumberTools.round(payForSum, 2));
		  inputPara=SetInputPara(inputPara,"ActualOutinteFine",actualOutInteFine);
		  inputPara=SetInputPara(inputPara,"ActuaLinnerInteFine",actualInnerInteFine);
		  // Lowers the caps by what this call allocated, so a following call is limited to what
		  // remains. Example: cap 100 with 100 allocated leaves 0.
		  PreparedStatement ps0 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
		  ps0.setDouble(1, actualFeeInte);
		  ps0.setDouble(2, actualFeeCorp);
		  ps0.setString(3, PutOutNo);
		  // Runs at once, before the bill is calculated or queued, and no rollback is issued here
		  // if a later step throws.
		  ps0.executeUpdate();
		  
		  ps0.close();
			 
          CalcAheadPay calcRushPay = new CalcAheadPay();
		  //计算冲还款
		  calcRushPay.CalcBackBill(inputPara,backBill);
		  
		  backBill.InsertBackBill();
		  
		  //不合并传递流水数据
		  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		  
		  // In this method the ledger batches run before the bill batch.
		  ledgerDetail.executeBatch();
		  ledgerGeneral.executeBatch();
		  backBill.executeBatch();
		  loanBalance.close();
		  ledgerDetail.close();
		  ledgerGeneral.close();
	      backBill.close();
	}
	
	
	
	/**
	 * 放款后费用记账
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate,Connection conn) throws Exception {
		// Books the fee at disbursement. Any failure rolls back the connection and rethrows. On
		// success nothing is committed here.
		try{
			DateTools.getStringDate(AccDate);

            // A fresh sequence number becomes the bill number, and TransNo followed by it becomes
            // the accounting serial.
            String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
				  
			  String newBillNo=new StringBuilder().append(TransNo).append(SerialNo).toString();//账务流水号
			 
			//初始化实体类;
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			BackBill backBill = new BackBill();
            LoanBalance loanBalance = new LoanBalance();
			//打开连接
			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// SetLoanBalance must run before getFeeTolValue and the fee-list steps, which read the
			// loaded record.
			loanBalance.SetLoanBalance(PutOutNo,conn);
			
			double Amount=loanBalance.getFeeTolValue();
			AcctFeeInfo afi = new AcctFeeInfo();
			// The fee list must be attached to the loan record before the getFeeAmtBy* lookups,
			// which read it from there.
			loanBalance.setFeeList(afi.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			//支付手续费收益
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance, "002"));
			
			double feeAmt=0.0;
			// feeAmt is the sum of the type '01' fees in the attached list. It is stored as FeeAmt
			// and later becomes the bill's AccountOpenFee.
			feeAmt=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			
			HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
			// PayFeeAmt is the fee total rounded to cents and AccountFee is the same total
			// unrounded. insertBackBillDC stores PayFeeAmt.
			inputPara=SetInputPara(inputPara,"PayFeeAmt",NumberTools.round(Amount, 2));
			inputPara=SetInputPara(inputPara,"FeeAmt",feeAmt);
			
			inputPara=SetInputPara(inputPara,"LoanTerm", loanBalance.getLoanTerm());
			inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			inputPara=SetInputPara(inputPara,"TransNo",TransNo);
			// insertBackBillDC writes the same type '01'. AccDate and PayDate are both the
			// argument.
			inputPara=SetInputPara(inputPara,"BillType","01");
			inputPara=SetInputPara(inputPara,"AccDate",AccDate);
			inputPara=SetInputPara(inputPara,"PayDate",AccDate);
			inputPara=SetInputPara(inputPara,"PutOutNo", PutOutNo);
			inputPara=SetInputPara(inputPara,"Currency", loanBalance.getCurrency());
			inputPara=SetInputPara(inputPara,"BillNo",SerialNo);
			inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
			inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			inputPara=SetInputPara(inputPara,"AccountFee",Amount);
			inputPara=SetInputPara(inputPara,"FeeAmt",feeAmt);
			// SendDate is the full current timestamp from getTodayNow, unlike AutoPayOff, which
			// joins a date with a time part.
			inputPara=SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			
	    	//不合并传递流水数据
		    LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
			
		    // Ledger batches run first. The bill is then written by insertBackBillDC, which also
		    // executes and closes backBill.
		    ledgerDetail.executeBatch();
	        ledgerGeneral.executeBatch();

	    	//新增扣划数据
	    	insertBackBillDC(loanBalance,backBill,AccDate,SerialNo,inputPara);

		    //关闭连接
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    // The fee-info helper is closed along with the entities. backBill was already closed
		    // inside insertBackBillDC.
		    afi.close();

		}catch(Exception e){
			// The rollback undoes everything on the connection since its last commit, including
			// work the caller had pending before this call.
			conn.rollback();
			throw e;
		}
	}
	//新增扣划数据
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String accDate,String SerialNo,HashMap<String,AttributeField> inputPara) throws Exception{
		// Builds a settled (status '1') type-01 bill with term 0 and all repayment amounts 0. Only
		// the two fee fields come from inputPara. The given BackBill is executed and closed here,
		// so the caller cannot queue more on it.
		backBill.setPutOutNo(loanBalance.getPutOutNo());
    	// BillNo is the plain sequence number passed in, without the TransNo prefix.
    	backBill.setBillNo(SerialNo);
    	backBill.setCurrency(loanBalance.getCurrency());
    	backBill.setBillType("01");
    	backBill.setSTerm(0);
    	backBill.setAheadNum(0);
    	backBill.setTerm(0);
    	// PayDate and AccDate are both the accDate argument.
    	backBill.setPayDate(accDate);
    	backBill.setAccDate(accDate);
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
    	// Status '1' marks the bill as settled from the start, so queries that filter on
    	// BillStatus '0' do not pick it up.
    	backBill.setBillStatus("1");
		// AccountFee takes the rounded PayFeeAmt, and AccountOpenFee takes the type-01 fee total
		// FeeAmt.
		backBill.setAccountFee(getDoubleInputPara(inputPara, "PayFeeAmt"));
		backBill.setAccountOpenFee(getDoubleInputPara(inputPara, "FeeAmt"));
    	backBill.setSendDate(StringFunction.getTodayNow());
	    		
    	backBill.InsertBackBill();
		backBill.executeBatch();
		backBill.close();
	}
	
	/**
	 * 利率互换手工提前还款
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Interest-rate-swap prepayment. It reads the type-21 request bill, prorates the deferred
		// and fee income up to the bill's AccDate, and inserts a new type-06 bill. The source bill
		// is read but not updated. No commit is issued.
		String sql="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		String PutOutNo="";
		String PayAccDate ="";
		String TranSchannel = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		// The bill entity is opened for update here and for insert further down. Only the insert
		// is queued in this method.
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		// This first lookup reads the loan number, request date and channel from the type-21 bill,
		// with no status filter.
		sql = 	" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "
			 	+"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";	
		   Statement stmt = conn.createStatement();
		   ResultSet rs3 = stmt.executeQuery(sql);
		   // With no type-21 bill, PutOutNo stays empty, and the loan and schedule lookups that
		   // follow run with it.
		   if(rs3.next()){
			   PutOutNo=rs3.getString("PutOutNo");
			   rs3.getDouble("ActualOverdueCorp");
			   PayAccDate=rs3.getString("AccDate");
			   TranSchannel=rs3.getString("TranSchannel");
		   }
		   rs3.close();
		   stmt.close();
		   
		   loanBalance.SetLoanBalance(PutOutNo,conn);
		   double feeDeferredValue = 0;//递延收益
		   double feeinte = 0;//支付手续费中利息收益部分
		   double payAmount1 = 0;//支付手续费总额
		   
		   // nvl makes term 1 the match when nothing falls due before the request date.
		   PreparedStatement ps2 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		   ps2.setString(1,PutOutNo);
		   ps2.setString(2,PutOutNo);
		   ps2.setString(3,PayAccDate);
			ResultSet rs2 = ps2.executeQuery();
			// These are the current term's full-period amounts. Each is prorated by lastDays
			// further down.
			if(rs2.next()){
				rs2.getInt("putoutday");
				feeDeferredValue = rs2.getDouble("feedeferredvalue");//递延收益
			    feeinte = rs2.getDouble("feeinte");//支付手续费中利息收益部分
			    payAmount1 = rs2.getDouble("payamount1");//支付手续费总额
			}
		rs2.close();
		ps2.close();
		
		double feeInte=0;
		double feeCorp=0;
		//计算起始日期
		if(loanBalance.getSTerm()==1){
			// On the first term, proration starts at the putout date with the full fee amounts
			// from the fee list and the loan record.
			loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			
			feeInte=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
			feeCorp=loanBalance.getFeeTolValue();
			// PayAccDate now holds the proration start, which is the putout date, instead of the
			// request date.
			PayAccDate=loanBalance.getPutOutDate();
		}else{
			// On later terms, proration starts at the previous due date with that term's remaining
			// fee amounts. With no previous row it falls back to the first-term values.
			PreparedStatement ps3 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			  ps3.setString(1,PutOutNo);
			  ps3.setString(2,PutOutNo);
			  ps3.setString(3,PayAccDate);
			  ResultSet rs4 = ps3.executeQuery();
			  if(rs4.next()){
				  feeInte=rs4.getDouble("confeeremain");
				  feeCorp=rs4.getDouble("feeremaincorp");
				  // PayAccDate now holds the previous due date, which becomes the proration start.
				  PayAccDate=rs4.getString("paydate");
				  
			  }else{
					loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
					
					feeInte=AcctFeeInfo.getFeeAmtByType(loanBalance, "01");
					feeCorp=loanBalance.getFeeTolValue();
					PayAccDate=loanBalance.getPutOutDate();
				}
			  rs4.close();
			  ps3.close();
		}
		

		
		// This second lookup requires BillStatus '0', so for a settled request nothing is queued
		// after the earlier lookups.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		
		if (rs.next()) {	
		    //生成借据信息；
			  String newBillNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
			  // The new bill gets a fresh sequence number, while SerialNo ties the entry to the
			  // source bill number.
			  String SerialNo=new StringBuilder().append(TransNo).append(BillNo).toString();//账务流水号
			  
			  inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      inputPara=SetInputPara(inputPara,"BillNo",newBillNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      // Term is also set to the request's STerm.
		      inputPara=SetInputPara(inputPara,"Term",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"BillType","06");
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      //提前还款次数加一
              loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			      // The raised prepayment count is held in the in-memory loan record and tags this
			      // bill.
			      inputPara=SetInputPara(inputPara,"AheadNum",loanBalance.getAheadNum());
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			      inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			      inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      // Poundage is passed under its own key, as LateFeeAmt, and as part of
			      // PayFeeCorpInte.
			      inputPara=SetInputPara(inputPara,"Poundage",rs.getDouble("Poundage"));
			      inputPara=SetInputPara(inputPara,"batchserialno",rs.getString("batchserialno"));
			      inputPara=SetInputPara(inputPara,"TranSchannel",TranSchannel);
			      // PeriodAmount1 carries the fee actually paid on the request.
			      inputPara=SetInputPara(inputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			      
			      // lastDays runs from the proration start chosen above to the request's AccDate.
			      int lastDays = DateTools.getDays(PayAccDate, rs.getString("AccDate"));
			      
				  // Example: feeDeferredValue 600 and lastDays 15 give 600/30*15 = 300.
				  double MonyInte = feeDeferredValue / 30 * lastDays;
				  
				  inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(MonyInte, 2));
				  // PayMonyInte prorates the term's feeinte in the same way. Example: 90/30*10 =
				  // 30.
				  inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(feeinte / 30 * lastDays, 2));
				  // ConFeeInte is the start-of-period fee interest taken whole and rounded to
				  // cents.
				  inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(feeInte, 2));
				  
				 
				  double payDeferFee=0;
				  // Loans with TopBusinessType 020 and this bank code read subject 240103002, and
				  // all others read 240101002. A non-empty map must contain the chosen subject,
				  // since its value is unboxed directly.
				  HashMap accountBalance=LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn); 
				  if(accountBalance.size()>0){
					  if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo())){
						  payDeferFee =(Double) accountBalance.get("240103002");
					  }else{
						  payDeferFee =(Double) accountBalance.get("240101002");
					  }
				  }
				  
				  // Example: a balance of 1000 and a MonyInte of 300 give a PayDeferFee of 700.
				  inputPara=SetInputPara(inputPara,"PayDeferFee",NumberTools.round(payDeferFee-MonyInte, 2));
				  
				  inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(feeinte/30*lastDays, 2));
				  // PayFeeCorp is the start-of-period fee principal taken whole, while PayFeeInte
				  // is prorated.
				  inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(feeCorp, 2));
				  inputPara=SetInputPara(inputPara,"LateFeeAmt",rs.getDouble("Poundage"));
				  // Example: Poundage 20 and a paid fee of 100 give a PayFeeCorpInte of 120.
				  inputPara=SetInputPara(inputPara,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
				  // PayPauntFeeAmt prorates the term's payamount1. Example: 300/30*10 = 100.
				  inputPara=SetInputPara(inputPara,"PayPauntFeeAmt",NumberTools.round(payAmount1/30*lastDays, 2));
				  
			      CalcAheadPay calcRushPay = new CalcAheadPay();
			      
			      //计算冲还款
			      calcRushPay.CalcBackBill(inputPara,backBill);
			      // batchserialno is set after CalcBackBill, so this value is the one that is
			      // inserted.
			      backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
			      backBill.InsertBackBill();
			      
			      //不合并传递流水数据
			      LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
			      
			      backBill.executeBatch();
			      loanBackStatus.executeBatch();
			      loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
			    // Runs after every batch, so the ledger rows of this prepayment are already on the
			    // connection.
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			    
		}

		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
	}
	
	
	
	
	/**
	 * 手工提前还款
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		// Manual prepayment. It validates the principal, backs up the schedule, and removes the
		// schedule rows from AccDate on. It then inserts the recalculated rows and updates the
		// source bill in place. No commit is issued.
		String sql="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		String PutOutNo="";
		String TranSchannel = "";
		double ActualPayAmount1 = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);//删除正常利息备份表
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);//备份正常利息
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		// This first lookup has no status filter and reads only the loan number, the prepaid
		// principal and the channel.
		sql = 	" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
				 +" from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";	
			   Statement stmt = conn.createStatement();
			   ResultSet rs3 = stmt.executeQuery(sql);
			   if(rs3.next()){
				   PutOutNo=rs3.getString("PutOutNo");
				   // This local holds the request's ActualOverdueCorp, the prepaid principal
				   // checked below.
				   ActualPayAmount1=rs3.getDouble("ActualOverdueCorp");
				   TranSchannel=rs3.getString("TranSchannel");
			   }
			   rs3.close();
			   stmt.close();
		      // The loan record must be loaded before the principal check that follows, which
		      // reads its balances.
		      loanBalance.SetLoanBalance(PutOutNo,conn);
			   // Both sides are rounded to cents, so principal equal to normal plus overdue
			   // balance at cent level passes. Loans under this LineID skip the check. The
			   // exception comes before any schedule change is queued.
			   if(!"RL20150629000003".equals(loanBalance.getLineID()) && NumberTools.round(ActualPayAmount1, 2)>NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), 2)){
				   throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
			   }
			   // Earlier backup rows are removed first, so the temp table holds only the schedule
			   // as it stood just before this prepayment.
			   loanBackStatus.DeleteLoanBackStatusTemp(PutOutNo, conn);//删除历史备份
			   loanBackStatus.InsertLoanBackStatusTemp(PutOutNo, conn);//备份数据
			   // This runs before the request bill is looked up below, so it happens even when
			   // that lookup finds no pending type-21 bill.
			   loanBackStatus.DeleteLoanBackStatus(PutOutNo,AccDate,conn);//删除正常利息
		
		// From here on, only a pending type-21 bill is processed.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		
		if (rs.next()) {
			  //生成借据信息；
			  String SerialNo=new StringBuilder().append(TransNo).append(BillNo).toString();
			  
			  inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      // BillNo is the request's own number, so UpdateBackBill rewrites that row.
		      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"Term",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      //提前还款次数加一
		      loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			      // The raised prepayment count tags this bill through the map and stays on the
			      // loan record that UpdateLoanBalance queues later.
			      inputPara=SetInputPara(inputPara,"AheadNum",loanBalance.getAheadNum());
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			      inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			      inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      inputPara=SetInputPara(inputPara,"Poundage",rs.getDouble("Poundage"));
			      inputPara=SetInputPara(inputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"TranSchannel",TranSchannel);
			      
			    	  double payConsultFee = 0;
			    	  
			    	  // This getBalance call takes the extra argument "LAS", unlike the
			    	  // two-argument call used for the fee spread that follows.
			    	  HashMap accountBalance=LedgerGeneral.getBalance(PutOutNo,"LAS",conn); 
			    	  if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo())){
			    		  payConsultFee = NumberTools.toDouble((Double) accountBalance.get("112205004"));
			    	  }else{
			    		  payConsultFee = NumberTools.toDouble((Double) accountBalance.get("112201001"));
			    	  } 
			    	  // Fee interest is the fee paid minus the consult-fee receivable balance.
			    	  // Example: paid 120 with balance 80 gives 40.
			    	  inputPara=SetInputPara(inputPara,"FeeInte",rs.getDouble("ActualPayAmount1")-payConsultFee);
			    	  
			    	  double avgfeeAmt=0.0;
			    	  // The fee balance is spread only for this bank code and business type.
			    	  // Everyone else gets 0.
			    	  if(loanBalance.getBankCodeNo().equals("RL20150105000002")&&loanBalance.getBusinessType().equals("1010160")){
							avgfeeAmt=NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
						}
			    	  inputPara=SetInputPara(inputPara,"AvgFeeAmt",avgfeeAmt);
			    	  // On this path AvgInte is always passed as 0.
			    	  inputPara=SetInputPara(inputPara,"AvgInte",0.0);
			      
			      CalcAheadPay calcRushPay = new CalcAheadPay();
			      
			      //计算冲还款
			      calcRushPay.CalcBackBill(inputPara,backBill);
			      //计算逾期表
			      calcRushPay.CalcLoanBackStatus(inputPara, loanBackStatus);
			      // CalcLoanBackStatus builds the replacement schedule rows and CalcPreLoanBalance
			      // adjusts the balance. Both are queued before the bill update, and the batches
			      // run in the order bill, schedule, balance, ledger.
			      calcRushPay.CalcPreLoanBalance(inputPara, loanBalance);
			      // Queues inserts of the replacement rows for the schedule that was deleted from
			      // AccDate on.
			      loanBackStatus.InsertLoanBackStatus();
			      loanBalance.UpdateLoanBalance();

			      backBill.UpdateBackBill();
			   
			      //不合并传递流水数据
			      LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
			      
			      backBill.executeBatch();
			      loanBackStatus.executeBatch();
			      loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			    
		}

		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
	}
	
	/**
	 * 减免扣款流水
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{
		
		// Waiver posting. A new bill is numbered from the sequence and inserted. The type-21
		// source bill is read without a status filter and is not updated.
		String SerialNo="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		//生成流水信息；
        SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
		  
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		// The bill is opened for update and for insert. Only the insert is queued in this method.
		backBill.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		// Ledger general is opened here with separate update and insert statements, where most
		// methods use OpenUpAndInLedgerGeneral.
		ledgerGeneral.OpenInsertLedgerGeneral(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Reads the FreePay* waiver columns together with the usual due, paid and compensation
		// columns.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"
									+" PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
									+" AccDate,SendDate,PayMoney,ActualPayMoney,"
									+" dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
									+ " FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel "
                                    +" FROM Back_Bill WHERE BillType='21' and BillNo=?  "
                                    );
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {	  

			  // The sequence number becomes the new bill number, and TransNo followed by it
			  // becomes the accounting serial.
			  String newBillNo=new StringBuilder().append(TransNo).append(SerialNo).toString();//账务流水号
			  inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      inputPara=SetInputPara(inputPara,"BillNo",SerialNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		      
		      // Only TransNo 2006 and 2005 set BillType and the waiver amounts. Any other code
		      // leaves them unset for CalcBackBill.
		      if(TransNo.equals("2006")){
			      inputPara=SetInputPara(inputPara,"BillType","16");//削减额度扣款
			      inputPara=SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));//优惠手续费
			      inputPara=SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));//优惠服务费
			      inputPara=SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));//优惠本金
			      inputPara=SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));//优惠利息
			      inputPara=SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));//银行代收本金
			      inputPara=SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));//银行代收利息
		      }
		      
		      if(TransNo.equals("2005")){
			      inputPara=SetInputPara(inputPara,"BillType","15");//削减额度扣款
			      inputPara=SetInputPara(inputPara,"FreePayAmount",rs.getDouble("FreePayAmount"));//优惠手续费
			      inputPara=SetInputPara(inputPara,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));//优惠服务费
			      inputPara=SetInputPara(inputPara,"FreePayCorp",rs.getDouble("FreePayCorp"));//优惠本金
			      inputPara=SetInputPara(inputPara,"FreePayInte",rs.getDouble("FreePayInte"));//优惠利息
			      inputPara=SetInputPara(inputPara,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));//银行代收本金
			      inputPara=SetInputPara(inputPara,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));//银行代收利息
		      }
		      
		      // Channel, due date and send date are copied for every TransNo.
		      inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("Transchannel"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      //获得借据信息贷款余额等信息；
              loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      // These getters read the loan record loaded just before.
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			      
			      CalcAheadPay calcRushPay = new CalcAheadPay();
			      //计算冲还款
			      calcRushPay.CalcBackBill(inputPara,backBill);
			      
			      backBill.InsertBackBill();

			      //不合并传递流水数据
			      LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("BackBill", backBill).register("LoanBalance",loanBalance));
			      
			      // Only the bill and ledger batches run here. No schedule or balance entity is
			      // opened.
			      backBill.executeBatch();
				  ledgerDetail.executeBatch();
				  ledgerGeneral.executeBatch();
			  	new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}

		    //关闭连接
		    backBill.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
	}
	
	/**
	 * 利率互换手工还服务费
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		// Consult-fee repayment for interest-rate-swap loans. It inserts a new sequence-numbered
		// bill with DeductType B and leaves the source bill unchanged.
		String SerialNo="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Reads a pending bill. InteSubjectNo is selected, but no balance check follows, unlike
		// HandPayConFee.
		statement = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				                                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			
		    //生成借据信息；
		      SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
				  
			  // A fresh sequence number becomes the new bill number, and TransNo followed by it
			  // becomes the accounting serial.
			  String newBillNo=new StringBuilder().append(TransNo).append(SerialNo).toString();//账务流水号
		      
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      inputPara=SetInputPara(inputPara,"BillNo",SerialNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","B");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      // DisDate is passed on this path and on the other consult-fee paths.
			      inputPara=SetInputPara(inputPara,"DisDate", loanBalance.getDisDate());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      
			      // ConsultFee and ActualConsultFee carry the due and paid consult fee to
			      // CalcBackBill and LedgerDeal.
			      inputPara=SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
			      inputPara=SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());      
			      inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));  
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      backBill.InsertBackBill();
			      loanBalance.UpdateLoanBalance();
			      
			      //不合并传递流水数据
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		      
			      // The bill, ledger detail and ledger general batches run in that order.
			      backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		

		    //关闭连接
		    backBill.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
				    
	}
	
	
	/**
	 * 手工还服务费
	 */
	public void HandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Same pending-bill query as IRRHandPayConFee. Here InteSubjectNo names the subject for
		// the balance check.
		statement = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel "
				                                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			// Rejects the bill when the ledger subject named on it does not hold at least the
			// consult fee paid. On success the source bill is updated in place.
			boolean checkflag=checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn);
		     if(checkflag){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      } 
		     
		     else{
		    //生成借据信息；
		      String SerialNo1=new StringBuilder().append(TransNo).append(BillNo).toString();
		      
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      // BillNo stays the source number, so UpdateBackBill rewrites the source row.
		      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo1);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"DisDate", loanBalance.getDisDate());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      
			      inputPara=SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
			      inputPara=SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());      
			      inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));  
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      // Queued as an update of the source row, not as an insert.
			      backBill.UpdateBackBill();
			      loanBalance.UpdateLoanBalance();
			      
			      //不合并传递流水数据
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		      
			      backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		    
		      }
	    	
		}
		

		    //关闭连接
		    backBill.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
				    
	}
	
	
	
	/**
	 * 利率互换手工还预收服务费
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		// Unlike the other manual methods, this reads settled bills (BillStatus '1'). It inserts a
		// type-00 bill whose BillNo and SerialNo are both TransNo followed by the source number.
		statement = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				                                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			
		    //生成借据信息；
		      String SerialNo1=new StringBuilder().append(TransNo).append(BillNo).toString();
		      
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      inputPara=SetInputPara(inputPara,"BillNo",SerialNo1);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo1);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      // BillType '00' is fixed, whatever type the source bill had.
		      inputPara=SetInputPara(inputPara,"BillType","00");
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"DisDate", loanBalance.getDisDate());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      
			      //应收、实收服务费
			      inputPara=SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
			      inputPara=SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			      //应收、实收手续费
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			      
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      
			      // Queued as an insert, so the settled source bill stays as it was.
			      backBill.InsertBackBill();
			      
			      loanBalance.UpdateLoanBalance();
			      
			      //不合并传递流水数据
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		      
			      backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		

		    //关闭连接
		    backBill.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
				    
	}
	
	/**
	 * 手工还预收服务费
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		//打开连接
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		statement = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				                                +" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			// The loan record is loaded here to choose the subjects for the balance checks, and it
			// is loaded again later from the map's PutOutNo.
			loanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);
			// Both the consult fee and the fee must be covered by their receivable subjects,
			// chosen by TopBusinessType 020 with this bank code. Either shortfall rejects the bill
			// before anything is queued.
			if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo())){
			boolean checkflag=checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),conn);
		     if(checkflag){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      }
		     boolean checkflag2=checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),conn);
		     if(checkflag2){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      }
			}else{
				boolean checkflag=checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),conn);
			     if(checkflag){
			           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			           
			      }
			     boolean checkflag2=checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),conn);
			     if(checkflag2){
			           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			           
			      }
			}


		    //生成借据信息；
		      String SerialNo1=new StringBuilder().append(TransNo).append(BillNo).toString();
		      
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      // BillNo stays the source number, so UpdateBackBill rewrites the source row.
		      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo1);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"DisDate", loanBalance.getDisDate());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      
			      //应收、实收服务费
			      inputPara=SetInputPara(inputPara,"ConsultFee",rs.getDouble("ConsultFee"));
			      inputPara=SetInputPara(inputPara,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			      //应收、实收手续费
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      inputPara=SetInputPara(inputPara,"TopBusinessType", loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));
			      
			      
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      backBill.UpdateBackBill();
			      loanBalance.UpdateLoanBalance();
			      
			      //不合并传递流水数据
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
		      
			      backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
			    new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
		}
		

		    //关闭连接
		    backBill.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
				    
	}
	
	/**
	 * 取序列SEQ_CLEAN的下一个值
	 */
	 private String getAccountNo(Connection connection) throws Exception {

		 String billNo=StringTools.getSequence(connection, "SEQ_CLEAN");	
		 return billNo;

		}
	
	/**
	 * 手工还款（不记账）
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception{

		// Same repayment as HandPayAcc but without ledger detail entries. The bill, schedule and
		// balance are still updated and ledger general is refreshed.
		String SerialNo="";
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		//1：查询原始凭证数据；
		HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		
		// Reads a pending bill without the compensation or channel columns. This path does not
		// pass them on.
		statement = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,"
				                              + "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"
				                              + " FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		statement.setString(1,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			   // check must pass before anything is queued, so a rejection leaves nothing pending
			   // from this call.
			   boolean checkflag=check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn);
		     if(checkflag){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      }
		     
		     else{
		    //生成借据信息；
		      SerialNo=new StringBuilder().append(TransNo).append(BillNo).toString();
		      
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      // BillNo stays the source number, so the source row is updated in place.
		      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
		      inputPara=SetInputPara(inputPara,"SerialNo",SerialNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		      inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));

		      
			      //获得借据信息贷款余额等信息；
                  loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      
			      inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			      inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			      inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			      inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			      inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			      inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			      
			      inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
			      inputPara=SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			      inputPara=SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			      inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      
			      // CalcLoanBackStatus and then CalcLoanBalance fill their entities before any
			      // statement is queued.
			      calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
			      calcLoanPay.CalcLoanBalance(inputPara, loanBalance);
			      
			      loanBackStatus.UpdateSql();
			      backBill.UpdateBackBill();
			      loanBalance.UpdateLoanBalance();
			   
			      // Executed in the order bill, schedule, balance, with no ledger batch.
			      backBill.executeBatch();
			      loanBackStatus.executeBatch();
			      loanBalance.executeBatch();
			      // Ledger general is still refreshed for the loan after the batches, although
			      // this call wrote no ledger entries.
			      new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			    
		      }
	    	
		}
		

		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    if(rs!=null){
		    	rs.close();
		    }
		    if(statement!=null){
		    	statement.close();
		    }
    
		
	}
	
	
	/**
	 * 自动批量扣款
	 */
	public void BatchPayAcc(String TransNo,String SerialNo,Connection conn) throws Exception{
		// Defaults the return channel to "10".
		BatchPayAcc(TransNo,SerialNo,"10",conn);
	}
	/**
	 * ReturnChannel is stored unchanged in each bill's map.
	 */
	public void BatchPayAcc(String TransNo,String SerialNo,String ReturnChannel,Connection conn) throws Exception{

		// SerialNo carries the business date. accDate is its form used as the bill-number prefix.
		String accDate=DateTools.getStringDate(SerialNo);
		//查询历史最大流水号：

		int BillNoNo=NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,conn);
		// BillNoNo starts from NumberTools.getMaxNo for accDate at width 8 and is raised before
		// each use. A counter of 42 gives accDate followed by "00000042".
		String PutOutNo="";
		// TempPutOutNo holds the current row's loan, and PutOutNo holds the last loan loaded. They
		// differ when the loop reaches a new loan.
		String TempPutOutNo="";
		String DeductAccNo="";
		double PayOverdueCorp=0;
		double PayInte=0;
		double PayInnerInte=0;
		double PayOutInte=0;
		double PayOutInteFine=0;
		double PayInnerInteFine=0;
		double PayAmount1=0;
		double ActualOverdueCorp=0;
		double ActualInte=0;
		double ActualInnerInte=0;
		double ActualOutInte=0;
		double ActualOutInteFine=0;
		double ActualInnerInteFine=0;
		double ActualPayAmount1=0;
		// ActualAmount1 is the row's amount to spread. The other Actual* values serve as caps.
		double ActualAmount1=0;
		// Bill numbers written since the last commit. batchUpdateInteFine receives them, and the
		// list is then cleared.
		ArrayList billNoList = new ArrayList();
		int tx=0;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		
		// backBill3 is opened for update and is used only for batchUpdateInteFine.
		BackBill backBill3 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		// Each processed deduct row is deleted through this entity, whether or not a bill was
		// written for it.
		DeductData deductData= new DeductData();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		backBill3.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		deductData.OpenDeleteDeductData(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		PreparedStatement pstmt = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// Deduct rows with a positive total to collect, on loans with status '0' or '1' and no
		// transfer contract number. They are ordered by loan and term.
		String sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and "+
		"dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "+
		" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "+
		" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";

		PreparedStatement pstmtDeduct = conn.prepareStatement(sql);
		ResultSet rs = pstmtDeduct.executeQuery();
		try {
			while(rs.next()){

				TempPutOutNo=rs.getString("PutOutNo");
				//查询借据是否有效;
				if(PutOutNo.equals("")||!PutOutNo.equals(TempPutOutNo)){
					// The loan record is loaded only when the loan changes, so CalcLoanBalance
					// changes from earlier terms of the same loan carry over to later ones. The
					// deduct query already joins Loan_Balance, so this lookup finds the row.
					pstmt.setString(1,TempPutOutNo);
					ResultSet rs3 = pstmt.executeQuery();
					if(rs3.next()){
				      loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
					PutOutNo=TempPutOutNo;
				}
				
				HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
			    // The Actual* columns of the deduct row are caps for the split that follows, not
			    // amounts already paid.
			    PayOverdueCorp=rs.getDouble("PayOverdueCorp");
			    ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			    PayInte=rs.getDouble("PayInte");
			    ActualInte=rs.getDouble("ActualInte");
			    PayInnerInte=rs.getDouble("PayInnerInte");
			    ActualInnerInte=rs.getDouble("ActualInnerInte");
			    PayOutInte=rs.getDouble("PayOutInte");
			    ActualOutInte=rs.getDouble("ActualOutInte");
			    PayInnerInteFine=rs.getDouble("PayInnerInteFine");
			    ActualInnerInteFine=rs.getDouble("ActualInnerInteFine");
			    PayOutInteFine=rs.getDouble("PayOutInteFine");
			    ActualOutInteFine=rs.getDouble("ActualOutInteFine");
			    PayAmount1=rs.getDouble("PayAmount1");
			    ActualPayAmount1=rs.getDouble("ActualPayAmount1");
			    ActualAmount1=rs.getDouble("ActualAmount1");
			    rs.getDouble("ActualAmount2");
			    rs.getDouble("ActualAmount3");
			    DeductAccNo=rs.getString("DeductAccNo");
			    rs.getString("DeductAccNo1");
			    rs.getString("DeductAccNo2");
			    inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			    inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			    
			    inputPara=SetInputPara(inputPara,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
			    inputPara=SetInputPara(inputPara,"PayInte",PayInte);
			    inputPara=SetInputPara(inputPara,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"),false);	    
			    inputPara=SetInputPara(inputPara,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
			    inputPara=SetInputPara(inputPara,"PayInnerInte",PayInnerInte,false);
			    inputPara=SetInputPara(inputPara,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"),false);
			    inputPara=SetInputPara(inputPara,"PayOverdueCorp",PayOverdueCorp,false);
			    inputPara=SetInputPara(inputPara,"PayOutInte",PayOutInte,false);
			    inputPara=SetInputPara(inputPara,"PayInnerInteFine",PayInnerInteFine,false);
			    inputPara=SetInputPara(inputPara,"PayOutInteFine",PayOutInteFine,false);

			    //贷款落实项目信息
			    inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID(),false);
			    inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod(),false);
				inputPara=SetInputPara(inputPara,"TransNo",TransNo,false);
		        inputPara=SetInputPara(inputPara,"BillType","22",false);
		        inputPara=SetInputPara(inputPara,"AccountFlag",rs.getString("AccountFlag"),false);
		        // AccDate is SerialNo as given, while the bill numbers use the converted accDate.
		        inputPara=SetInputPara(inputPara,"AccDate",SerialNo,false);
		        inputPara=SetInputPara(inputPara,"DeductType","B",false);
		        inputPara=SetInputPara(inputPara,"ReturnChannel",ReturnChannel,false);//返回渠道
		        inputPara=SetInputPara(inputPara,"PutOutNo",TempPutOutNo,false);
		        inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"),false);
		        inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"),false);
		        inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"),false);
		        inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency(),false);
		        inputPara=SetInputPara(inputPara,"DeductAccNo1","",false);
	            inputPara=SetInputPara(inputPara,"DeductAccNo2","",false);
		        inputPara=SetInputPara(inputPara,"PayAmount1",PayAmount1,false);
				
				// Rows with ActualAmount1 of 0 or less produce no bill, but their deduct data is
				// still deleted below.
				if(ActualAmount1>0){
					BillNoNo++;
					String newBillNo=new StringBuilder().append(accDate).append(NumberTools.lPad(BillNoNo, 8, '0')).toString();
					String newSerialNo=new StringBuilder().append(TransNo).append(newBillNo).toString();//账务流水号
					
					//扣款金额依次分配：手续费、表外罚息、表内罚息、表外利息、表内利息、利息、本金
					double leftAmt;
					// Example: 100 deducted against fee 10, outer fine 5, inner fine 5, interest
					// 30 and principal 100 gives 10, 5, 5, 0, 0, 30 and 50. Anything left after
					// principal is not booked on this bill.
					if(ActualAmount1>ActualPayAmount1){
						leftAmt=ActualAmount1-ActualPayAmount1;
						inputPara=SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
					}else{
						inputPara=SetInputPara(inputPara,"ActualPayAmount1",ActualAmount1);
						leftAmt=0;
					}
					if(leftAmt>ActualOutInteFine){
						inputPara=SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
						leftAmt=leftAmt-ActualOutInteFine;
					}else{
						inputPara=SetInputPara(inputPara,"ActualOutInteFine",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInnerInteFine){
						inputPara=SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
						leftAmt=leftAmt-ActualInnerInteFine;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInnerInteFine",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualOutInte){
						inputPara=SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
						leftAmt=leftAmt-ActualOutInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualOutInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInnerInte){
						inputPara=SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
						leftAmt=leftAmt-ActualInnerInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInnerInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInte){
						inputPara=SetInputPara(inputPara,"ActualInte",ActualInte);
						leftAmt=leftAmt-ActualInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualOverdueCorp){
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
					}else{
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",leftAmt);
					}
					inputPara=SetInputPara(inputPara,"BillNo",newBillNo,false);
					inputPara=SetInputPara(inputPara,"SerialNo",newSerialNo,false);
					inputPara=SetInputPara(inputPara,"DeductAccNo",DeductAccNo,false);
					// Normal plus overdue balance as held in memory, which already reflects
					// earlier terms of this loan in this run.
					inputPara=SetInputPara(inputPara,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					inputPara=SetInputPara(inputPara,"OverDueInte",rs.getDouble("OverDueInte"),false);
					
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(inputPara,backBill);
					calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
					calcLoanPay.CalcLoanBalance(inputPara, loanBalance);
					// LedgerDeal runs after the three calculators have filled the entities and
					// before the inserts are queued.
					LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
					billNoList.add(newBillNo);
					tx++;
				}

			    // STerm and AheadNum are read from the map, which holds them for every row
			    // regardless of ActualAmount1.
			    deductData.DeleteDeductData(TempPutOutNo, getIntInputPara(inputPara, "STerm"), getIntInputPara(inputPara, "AheadNum"),rs.getString("AccountFlag"));
				// tx counts bills. Every 500 the batches run in this order, the fine update runs
				// for those bill numbers, and the work is committed. The connection must have
				// auto-commit off. On failure the rollback undoes only the work since the last
				// commit.
				if(tx >= 500){
					tx = 0;
					backBill.executeBatch();
		  			loanBackStatus.executeBatch();
				      loanBalance.executeBatch();
				      deductData.executeBatch();
				      ledgerDetail.executeBatch();
				      ledgerGeneral.executeBatch();
				      backBill3.batchUpdateInteFine(billNoList, conn);

						conn.commit();
						billNoList.clear();
				}

			}
			
			// Final flush of the bills since the last commit, in the same order as the periodic
			// flush, followed by the commit.
			backBill.executeBatch();
  			loanBackStatus.executeBatch();
		      loanBalance.executeBatch();
		      deductData.executeBatch();
		      ledgerDetail.executeBatch();
		      ledgerGeneral.executeBatch();
		      backBill3.batchUpdateInteFine(billNoList, conn);
		      billNoList.clear();

				conn.commit();
			
		    //关闭连接
		    backBill.close();
		    backBill3.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    deductData.close();
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    rs.close();
		    pstmt.close();
		    pstmtDeduct.close();
		    
		    } catch (Exception e) {
				// Rolls back the work since the last commit and rethrows. Blocks already committed
				// stay in place.
				conn.rollback();
				throw e;
			}


		
	}
	


	/**
	 * 自动批量扣款(交易模式2)
	 */
	public void BatchPayAccLF(String TransNo,String SerialNo,Connection conn) throws Exception{

		// Processes schedule rows due on the SerialNo date for trade-mode-2 loans.
		String accDate=DateTools.getStringDate(SerialNo);
		//查询历史最大流水号：

		int BillNoNo=NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,conn);
		String PutOutNo="";
		String TempPutOutNo="";
		double PayOverdueCorp=0;
		double PayInte=0;
		double PayInnerInte=0;
		double PayOutInte=0;
		double PayOutInteFine=0;
		double PayInnerInteFine=0;
		double PayAmount1=0;
		double ActualOverdueCorp=0;
		double ActualInte=0;
		double ActualInnerInte=0;
		double ActualOutInte=0;
		double ActualOutInteFine=0;
		double ActualInnerInteFine=0;
		double ActualPayAmount1=0;
		ArrayList billNoList = new ArrayList();
		int tx=0;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		
		// backBill3 is used only for batchUpdateInteFine.
		BackBill backBill3 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		backBill3.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		PreparedStatement pstmt = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		
		//当前还款日的期供表数据；
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ";
		// Loans with status '0', '1' or '10' and no commonflag.
		PreparedStatement pstmtLoanBackStatus = conn.prepareStatement(sql);
		// SerialNo is bound as the due date. select * returns both the schedule and the loan
		// columns for each row.
		pstmtLoanBackStatus.setString(1,SerialNo);
		ResultSet rs = pstmtLoanBackStatus.executeQuery();
		try {
			while(rs.next()){

				TempPutOutNo=rs.getString("PutOutNo");
				//查询借据是否有效;
				if(PutOutNo.equals("")||!PutOutNo.equals(TempPutOutNo)){
					// The record is reloaded only when the loan changes, so balance changes from
					// earlier terms of the same loan carry over.
					pstmt.setString(1,TempPutOutNo);
					ResultSet rs3 = pstmt.executeQuery();
					if(rs3.next()){
				      loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
					PutOutNo=TempPutOutNo;
				}
				
				HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
			    // Here the Actual* columns come from the schedule row and serve as caps for the
			    // split.
			    PayOverdueCorp=rs.getDouble("PayOverdueCorp");
			    ActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			    PayInte=rs.getDouble("PayInte");
			    ActualInte=rs.getDouble("ActualInte");
			    PayInnerInte=rs.getDouble("PayInnerInte");
			    ActualInnerInte=rs.getDouble("ActualInnerInte");
			    PayOutInte=rs.getDouble("PayOutInte");
			    ActualOutInte=rs.getDouble("ActualOutInte");
			    PayInnerInteFine=rs.getDouble("PayInnerInteFine");
			    ActualInnerInteFine=rs.getDouble("ActualInnerInteFine");
			    PayOutInteFine=rs.getDouble("PayOutInteFine");
			    ActualOutInteFine=rs.getDouble("ActualOutInteFine");
			    PayAmount1=rs.getDouble("PayAmount1");
			    ActualPayAmount1=rs.getDouble("ActualPayAmount1");
			   
			    inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			    inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			    
			    inputPara=SetInputPara(inputPara,"PayInte",PayInte);
			    
			    inputPara=SetInputPara(inputPara,"PayInnerInte",PayInnerInte);
			     
			    inputPara=SetInputPara(inputPara,"PayOutInte",PayOutInte);
			    inputPara=SetInputPara(inputPara,"PayOverdueCorp",PayOverdueCorp);
			   
			    inputPara=SetInputPara(inputPara,"PayInnerInteFine",PayInnerInteFine);
			    inputPara=SetInputPara(inputPara,"PayOutInteFine",PayOutInteFine);

			    //贷款落实项目信息
			    inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			    inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());

				inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		        inputPara=SetInputPara(inputPara,"BillType","11");
		        
		        // AccDate is SerialNo as given, while the bill numbers use the converted accDate.
		        inputPara=SetInputPara(inputPara,"AccDate",SerialNo);
		        inputPara=SetInputPara(inputPara,"DeductType","B");
		        
		        inputPara=SetInputPara(inputPara,"PutOutNo",TempPutOutNo);
		        inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		        inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		        inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		        inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
		       
		        inputPara=SetInputPara(inputPara,"PayAmount1",PayAmount1);
				
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
	            inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
				// SendDate is the current timestamp at the moment the row is processed.
				inputPara=SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
				
				//按剩余期数平摊费用
				double avgfeeAmt = 0;
				if("RL20150105000002".equals(loanBalance.getBankCodeNo())&&"1010160".equals(loanBalance.getBusinessType())){
				  double feeBalance = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn).get("240101001")).doubleValue());
				  // The fee balance is spread evenly over the remaining terms. Example: 1200 with
				  // CTerm 12 and STerm 8 gives 300. With no remaining terms it stays 0.
				  int n =  loanBalance.getCTerm()-rs.getInt("STerm");
				  if(loanBalance.getBusinessType().equals("1010160") && n!=0){
					  avgfeeAmt=feeBalance/n;
				  }
				}
				// AvgFeeAmt is set for every row, and it is 0 outside this bank code and business
				// type.
				inputPara=SetInputPara(inputPara, "AvgFeeAmt", avgfeeAmt);
				
				// A bill is written only when the term has a fee due. tx counts bills, not rows.
				if(PayAmount1>0){
					// The counter rises only when a bill is written.
					BillNoNo++;
					String newBillNo=new StringBuilder().append(accDate).append(NumberTools.lPad(BillNoNo, 8, '0')).toString();
					String newSerialNo=new StringBuilder().append(TransNo).append(newBillNo).toString();//账务流水号
					
					double leftAmt;
					// PayAmount1 is first compared with ActualPayAmount1. The remainder is then
					// spread over the row's actual fine, interest and principal columns in the
					// same order as BatchPayAcc, and anything after principal is dropped.
					if(PayAmount1>ActualPayAmount1){
						leftAmt=PayAmount1-ActualPayAmount1;
						inputPara=SetInputPara(inputPara,"ActualPayAmount1",ActualPayAmount1);
					}else{
						inputPara=SetInputPara(inputPara,"ActualPayAmount1",PayAmount1);
						leftAmt=0;
					}
					if(leftAmt>ActualOutInteFine){
						inputPara=SetInputPara(inputPara,"ActualOutInteFine",ActualOutInteFine);
						leftAmt=leftAmt-ActualOutInteFine;
					}else{
						inputPara=SetInputPara(inputPara,"ActualOutInteFine",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInnerInteFine){
						inputPara=SetInputPara(inputPara,"ActualInnerInteFine",ActualInnerInteFine);
						leftAmt=leftAmt-ActualInnerInteFine;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInnerInteFine",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualOutInte){
						inputPara=SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
						leftAmt=leftAmt-ActualOutInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualOutInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInnerInte){
						inputPara=SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
						leftAmt=leftAmt-ActualInnerInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInnerInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualInte){
						inputPara=SetInputPara(inputPara,"ActualInte",ActualInte);
						leftAmt=leftAmt-ActualInte;
					}else{
						inputPara=SetInputPara(inputPara,"ActualInte",leftAmt);
						leftAmt=0;
					}
					if(leftAmt>ActualOverdueCorp){
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",ActualOverdueCorp);
					}else{
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",leftAmt);
					}
					inputPara=SetInputPara(inputPara,"BillNo",newBillNo);
					inputPara=SetInputPara(inputPara,"SerialNo",newSerialNo);
					
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					//计算冲还款
					calcLoanPay.CalcBackBill(inputPara,backBill);
					// Only the bill and the loan record are calculated. UpdateSql then queues the
					// schedule entity without any schedule calculation on this path.
					calcLoanPay.CalcLoanBalance(inputPara, loanBalance);
					LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
				    backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
				    loanBalance.UpdateLoanBalance();
				    billNoList.add(newBillNo);
				    tx++;
				}
			    // Checked for every row, but tx rises only when a bill is written, so the flush
			    // comes after each 500th bill.
			    if(tx>=500){
			    	tx=0;
			    	backBill.executeBatch();
		  			loanBackStatus.executeBatch();
				      loanBalance.executeBatch();

				      ledgerDetail.executeBatch();
				      ledgerGeneral.executeBatch();
				      backBill3.batchUpdateInteFine(billNoList, conn);

						conn.commit();
						billNoList.clear();
				}

			}
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
		      loanBalance.executeBatch();

		      ledgerDetail.executeBatch();
		      ledgerGeneral.executeBatch();
		      // Final flush, fine update for the remaining bill numbers, then the commit.
		      backBill3.batchUpdateInteFine(billNoList, conn);
		      billNoList.clear();

						conn.commit();
			
		    //关闭连接
		    backBill.close();
		    backBill3.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    rs.close();
		    pstmt.close();
		    pstmtLoanBackStatus.close();
		    
		    } catch (Exception e) {
				conn.rollback();
				throw e;
			}


		
	}
	
	/**
	 * 批量扣款（交易模式3、4）
	 */
	public void BatchPayAccSZ(String TransNo,String PutOutSerialNo, HashMap<String, String> AccDateList,String SerialNo,Connection conn) throws Exception{

		// Keys are read with exactly this case: "Sterm", "ACCDATE" and "TranSchannel". Each call
		// handles one loan and one term, and every matching row gets a type-11 bill.
		String Sterm=DataConvert.toString(AccDateList.get("Sterm"));
		String AccDate = DataConvert.toString(AccDateList.get("ACCDATE"));
		 String TranSchannel = DataConvert.toString(AccDateList.get("TranSchannel"));
		// accDate, the bill-number prefix, is derived from the ACCDATE entry.
		String accDate=DateTools.getStringDate(AccDate);

		//查询历史最大流水号：

		int BillNoNo=NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,conn);
		 String newBillNo="";
		 String newSerialNo="";
		int tx=0;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		PreparedStatement pstmt = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		//指定期次的期供表数据；
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement pstmtLoanBackStatus = conn.prepareStatement(sql);
		// Sterm is bound as a string, and PutOutSerialNo is bound as the loan number of the
		// schedule rows.
		pstmtLoanBackStatus.setString(1,Sterm);
		pstmtLoanBackStatus.setString(2,PutOutSerialNo);
		ResultSet rs = pstmtLoanBackStatus.executeQuery();
		try {
			while(rs.next()){

				String TempPutOutNo=rs.getString("PutOutNo");
				//查询借据是否有效;
				 pstmt.setString(1,TempPutOutNo);
					// The loan record is reloaded for every row. Each call handles one term of one
					// loan.
					ResultSet rs3 = pstmt.executeQuery();
					if(rs3.next()){
				      loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
									
				// Bill numbers follow the same date-plus-8-digit counter as BatchPayAcc.
				BillNoNo++;
		         // Example: a counter of 42 gives accDate followed by 00000042.
		         newBillNo=new StringBuilder().append(accDate).append(NumberTools.lPad(BillNoNo, 8, '0')).toString();//借据号
				 newSerialNo=new StringBuilder().append(TransNo).append(newBillNo).toString();//账务流水号
				
				  HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
			    
			    //贷款落实项目信息
				inputPara=SetInputPara(inputPara,"BillNo",newBillNo);
		        inputPara=SetInputPara(inputPara,"SerialNo",newSerialNo);
			    inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			    inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			    inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			    inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"TransNo",TransNo);

		        inputPara=SetInputPara(inputPara,"BillType","11");
		        
		        // AccDate is the ACCDATE entry as given.
		        inputPara=SetInputPara(inputPara,"AccDate",AccDate);
		        inputPara=SetInputPara(inputPara,"DeductType","B");
		        
		        inputPara=SetInputPara(inputPara,"PutOutNo",TempPutOutNo);
		        inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		        inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		        inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		        inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
		       
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
		        inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
				inputPara=SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
				
				
				// The compensation (dc) due and paid columns come from the schedule row.
				inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
				inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
				inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
				inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
				inputPara=SetInputPara(inputPara,"TranSchannel",TranSchannel);
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				  //计算冲还款
				  calcLoanPay.CalcBackBill(inputPara,backBill);

				  
				  // No schedule or balance calculation runs here. The schedule and balance
				  // statements are queued from the entities as they stand.
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
				  backBill.InsertBackBill();
				  loanBackStatus.UpdateSql();
				  loanBalance.UpdateLoanBalance();

			    // Commits every 500 bills. The connection must have auto-commit off, and a failure
			    // rolls back only to the last commit.
			    if(++tx>=500){
			    	tx=0;
				      backBill.executeBatch();
		  			loanBackStatus.executeBatch();
				      loanBalance.executeBatch();

				      ledgerDetail.executeBatch();
				      ledgerGeneral.executeBatch();

						conn.commit();
				}

			}
			
		      // Final flush of every batch, then the commit.
		      backBill.executeBatch();
			loanBackStatus.executeBatch();
		      loanBalance.executeBatch();

		      ledgerDetail.executeBatch();
		      ledgerGeneral.executeBatch();

						conn.commit();
			
		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    rs.close();
		    pstmt.close();
		    pstmtLoanBackStatus.close();
		    
		    } catch (Exception e) {
				conn.rollback();
				throw e;
			}


		
	}
	

	/**
	 * 利率互换扣款
	 */
	public void IRRBatchPayAccSZ(String TransNo,String PutOutSerialNo, HashMap<String, String> AccDateList,String SerialNo,Connection conn) throws Exception{

		// Same flow as BatchPayAccSZ but with a type-04 bill and only the bill insert queued.
		// Ledger general is opened with OpenUpdateLedgerGeneral here.
		String Sterm=DataConvert.toString(AccDateList.get("Sterm"));
		String AccDate = DataConvert.toString(AccDateList.get("ACCDATE"));
		 String TranSchannel = DataConvert.toString(AccDateList.get("TranSchannel"));
		String accDate=DateTools.getStringDate(AccDate);

		//查询历史最大流水号：

		int BillNoNo=NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,conn);
		 String newBillNo="";
		 String newSerialNo="";
		int tx=0;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		//1：查询原始凭证数据；
		PreparedStatement pstmt = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		
		//指定期次的期供表数据；
		String sql = "select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement pstmtLoanBackStatus = conn.prepareStatement(sql);
		pstmtLoanBackStatus.setString(1,Sterm);
		pstmtLoanBackStatus.setString(2,PutOutSerialNo);
		ResultSet rs = pstmtLoanBackStatus.executeQuery();
		try {
			while(rs.next()){

				String TempPutOutNo=rs.getString("PutOutNo");
				//查询借据是否有效;
				 pstmt.setString(1,TempPutOutNo);
					ResultSet rs3 = pstmt.executeQuery();
					if(rs3.next()){
				      loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
									
				// The counter rises for every row, since every row gets a bill.
				BillNoNo++;
		         newBillNo=new StringBuilder().append(accDate).append(NumberTools.lPad(BillNoNo, 8, '0')).toString();//借据号
				 newSerialNo=new StringBuilder().append(TransNo).append(newBillNo).toString();//账务流水号
				
				  HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
			    
			    //贷款落实项目信息
				inputPara=SetInputPara(inputPara,"BillNo",newBillNo);
		        inputPara=SetInputPara(inputPara,"SerialNo",newSerialNo);
			    inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			    inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			    inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			    inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"TransNo",TransNo);

		        // BillType '04' is fixed here, where BatchPayAccSZ writes '11'.
		        inputPara=SetInputPara(inputPara,"BillType","04");
		        
		        inputPara=SetInputPara(inputPara,"AccDate",AccDate);
		        inputPara=SetInputPara(inputPara,"DeductType","B");
		        
		        inputPara=SetInputPara(inputPara,"PutOutNo",TempPutOutNo);
		        inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		        inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		        inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
		        inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
		       
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
		        inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
				inputPara=SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
				
				
				inputPara=SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
				inputPara=SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
				inputPara=SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
				inputPara=SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
				inputPara=SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				inputPara=SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				inputPara=SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				inputPara=SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				inputPara=SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
				inputPara=SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
				inputPara=SetInputPara(inputPara,"TranSchannel",TranSchannel);
				// Compensation principal plus interest due. Example: 800 + 40 = 840.
				inputPara=SetInputPara(inputPara,"PayCorpInte",(rs.getDouble("dcPayCorp")+rs.getDouble("dcPayInte")));
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				  //计算冲还款
				  calcLoanPay.CalcBackBill(inputPara,backBill);

				  
				  // On this path only the bill insert is queued after LedgerDeal.
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
				  backBill.InsertBackBill();

			    // Commits every 500 bills, as BatchPayAccSZ does.
			    if(++tx>=500){
			    	tx=0;
				      backBill.executeBatch();
		  			loanBackStatus.executeBatch();
				      loanBalance.executeBatch();

				      ledgerDetail.executeBatch();
				      ledgerGeneral.executeBatch();

						conn.commit();
				}

			}
			
		      backBill.executeBatch();
			loanBackStatus.executeBatch();
		      loanBalance.executeBatch();

		      ledgerDetail.executeBatch();
		      ledgerGeneral.executeBatch();

						conn.commit();
			
		    //关闭连接
		    backBill.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    
		    ledgerDetail.close();
		    ledgerGeneral.close();
		    rs.close();
		    pstmt.close();
		    pstmtLoanBackStatus.close();
		    
		    } catch (Exception e) {
				conn.rollback();
				throw e;
			}
		
	}
	
	/**
	 * 按次日还款日批量计提费用
	 */
	public void BatchPayAvgLF(String TransNo,String SerialNo,Connection conn)
			throws Exception {

		// 赋值
		String AccDate = SerialNo;
		// Accrues fees for terms due the day after SerialNo. Bills carry SerialNo as AccDate and
		// NextDate as PayDate.
		String accDate = DateTools.getStringDate(SerialNo);
		// NextDate, the day after SerialNo, selects the terms and bounds the unpaid-date lookup.
		String NextDate = DateTools.getRelativeDate(SerialNo, "D", 1);

		int num = 0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		// 打开连接
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// NextDate is written into the SQL text, and the loan number is bound for each row inside
		// the loop.
		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"
				+ NextDate + "' ";
		// Terms that already have a settled type-02 bill are skipped, so a rerun does not accrue
		// the same term twice.
		PreparedStatement pstmt = conn
				.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ");
		pstmt.setString(1, NextDate);
		ResultSet rs = pstmt.executeQuery();
		// Used inside the loop to look up the bank's non-accrual day count.
		GetLedgerDetailList list = new GetLedgerDetailList();
		try {
			while (rs.next()) {
				// num counts every row read, including rows whose fees are later zeroed.
				num++;
				String payDate_ref = "";
				// 查出最小未还款日期
				PreparedStatement pstmt_ref = conn.prepareStatement(sql);
				pstmt_ref.setString(1, rs.getString("putoutno"));
				ResultSet pstmt_refres = pstmt_ref.executeQuery();
				if (pstmt_refres.next()) {
					payDate_ref = DataConvert.toString(pstmt_refres
							.getString("PayDate"));
				}
				pstmt_refres.close();
				pstmt_ref.close();
				if (payDate_ref == "") {
					payDate_ref = NextDate;

				}
				// Counted from the earliest unpaid due date up to NextDate. With no such date it
				// is 0.
				int lastDays = DateTools.getDays(payDate_ref, NextDate);
					  
				// The loan record is reloaded for every row, not only when the loan changes.
				loanBalance.SetLoanBalance(rs.getString("putoutno"), conn);

				String putOutNo = rs.getString("putoutno");
				rs.getString("bankcodeno");
				rs.getString("businesstype");
				rs.getString("orgid");
				int sterm = rs.getInt("sterm");
				int aheadnum = rs.getInt("aheadnum");
				rs.getDouble("cashflow");
				// The fee amounts are the term's full figures. Unlike in AutoPayOff, they are not
				// prorated.
				double MonyInte = rs.getDouble("feedeferredvalue");
				double PayMonyInte = rs.getDouble("feeinte");
				double confee = rs.getDouble("confee");
				double PayInte = rs.getDouble("payinte");
				// PayDaiChangCorp is the term's overdue principal due. Together with PayInte it
				// forms PayCorpInte.
				double PayDaiChangCorp = rs.getDouble("payoverduecorp");

				HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
				inputPara = SetInputPara(inputPara, "LoanTerm",
						loanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType",
						loanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
				inputPara = SetInputPara(inputPara, "GracePeriod",
						loanBalance.getGracePeriod());
				inputPara = SetInputPara(inputPara, "TransNo", TransNo);
				inputPara = SetInputPara(inputPara, "BillType", "02");
				// AccDate is SerialNo as given, and PayDate is NextDate.
				inputPara = SetInputPara(inputPara, "AccDate", AccDate);
				inputPara = SetInputPara(inputPara, "DeductType", "B");
				inputPara = SetInputPara(inputPara, "PutOutNo", putOutNo);

				inputPara = SetInputPara(inputPara, "STerm", sterm);
				inputPara = SetInputPara(inputPara, "AheadNum", aheadnum);
				inputPara = SetInputPara(inputPara, "PayDate", NextDate);
				inputPara = SetInputPara(inputPara, "Currency",
						loanBalance.getCurrency());
				inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
				inputPara = SetInputPara(inputPara, "CustomerType",
						loanBalance.getCustomerType());
				inputPara = SetInputPara(inputPara, "SendDate",
						StringFunction.getTodayNow());
				inputPara = SetInputPara(inputPara, "MonyInte",
						NumberTools.round(MonyInte, 2));
				inputPara = SetInputPara(inputPara, "PayMonyInte",
						NumberTools.round(PayMonyInte, 2));
				inputPara = SetInputPara(inputPara, "ConFeeInte",
						NumberTools.round(confee, 2));
				inputPara = SetInputPara(inputPara, "TopBusinessType",
						loanBalance.getTopBusinessType());
				// Only trade modes 2, 3 and 4 pass principal plus interest due. Other loans get 0.
				if (!"2".equals(loanBalance.getTransModle())
						&& !"3".equals(loanBalance.getTransModle())
						&& !"4".equals(loanBalance.getTransModle())) {
					inputPara = SetInputPara(inputPara, "PayCorpInte", 0);
				} else {
					// Example: principal 800 and interest 40 give a PayCorpInte of 840.
					inputPara = SetInputPara(inputPara, "PayCorpInte",
							PayDaiChangCorp + PayInte);
				}

				// The number is built from TransNo, date and loan, so two qualifying rows of the
				// same loan on one date get the same number.
				String BillNo = new StringBuilder().append(TransNo).append(accDate).append(loanBalance.getPutOutNo()).toString();
				// SerialNo2 puts TransNo in front of a BillNo that already starts with TransNo.
				String SerialNo2 = new StringBuilder().append(TransNo).append(BillNo).toString();
				inputPara = SetInputPara(inputPara, "BillNo", BillNo);
				inputPara = SetInputPara(inputPara, "SerialNo", SerialNo2);
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				// 计算冲还款
				calcLoanPay.CalcBackBill(inputPara, backBill);
				// 超过不计息天数时不计提费用
				if (lastDays > list.getNotCalInte(loanBalance.getBankCodeNo(), conn)) {
					// The zeroing comes after CalcBackBill, so the accrual bill keeps the amounts
					// read from the schedule. Only LedgerDeal sees the zeros.
					inputPara = SetInputPara(inputPara, "MonyInte", 0);
					inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
					inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
				}
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance", loanBalance).register("BackBill",backBill));
				// Queued after LedgerDeal has used the bill entity.
				backBill.InsertBackBill();
				// num counts rows, so the commit comes every 500 rows read.
				if (num % 500 == 0) {
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					conn.commit();
					// Prints the running row count to standard output.
					System.out.println("已处理" + num + "笔");
				}

			}
			
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			conn.commit();
				
			// 关闭连接
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			pstmt.close();

		} catch (Exception e) {
			// Rolls back the work since the last commit and rethrows. Blocks already committed
			// stay in place.
			conn.rollback();
			throw e;
		}

	}
	
	
	/**
	 * 按银行编号手工还款
	 */
	public void BatchPayAcc2(String BankCodeNo,String TransNo,String BillNo,String SerialNo,Connection conn) throws Exception{

		// Same as HandPayAcc, but only for a bill whose loan has BankCodeNo. Otherwise nothing
		// happens.
		PreparedStatement statement=null;
		ResultSet rs=null;
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		
		//打开连接
		
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		statement = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,"+
		                                       "bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,"
				                               + "bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney"
				                              + " FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		// The bank code is matched through the join with Loan_Balance, so a bill of a loan with
		// another bank code is not found.
		statement.setString(1,BankCodeNo);                                       
		statement.setString(2,BillNo);
		rs = statement.executeQuery();
		if (rs.next()) {
			   // check runs before anything is queued.
			   boolean checkflag=check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn);
		     if(checkflag){
		           throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
		           
		      }
		     
		     else{
		    //生成借据信息；
		      String newBillNo=new StringBuilder().append(TransNo).append(BillNo).toString();
		      
		      HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
		      inputPara=SetInputPara(inputPara,"TransNo",TransNo);
		      inputPara=SetInputPara(inputPara,"BillNo",BillNo);
		      // BillNo stays the source number for the in-place update, and TransNo followed by it
		      // is the serial.
		      inputPara=SetInputPara(inputPara,"SerialNo",newBillNo);
		      inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
		      inputPara=SetInputPara(inputPara,"DeductType","S");
		      inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
		      inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
		      inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
		      inputPara=SetInputPara(inputPara,"BillType",rs.getString("BillType"));
		      inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));

		      
			      //获得借据信息贷款余额等信息；
		      loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			      
			      inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			      inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID());
			      inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			      inputPara=SetInputPara(inputPara,"BusinessType", loanBalance.getBusinessType());
			      inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod());
			      
			      
			      inputPara=SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));
			      inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));
			      inputPara=SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			      inputPara=SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			      inputPara=SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			      inputPara=SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			      inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			      inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			      inputPara=SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			      inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));	      
			      inputPara=SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			      inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			      // Both the due and the paid amount are taken from the loan record, not from the
			      // bill.
			      inputPara=SetInputPara(inputPara,"PayMoney",loanBalance.getPayMoney());
			      inputPara=SetInputPara(inputPara,"ActualPayMoney",loanBalance.getPayMoney());
			     
			      
			      inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			      inputPara=SetInputPara(inputPara,"BankCodeNo", loanBalance.getBankCodeNo());
				  inputPara=SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
			      
			      CalcLoanPay calcLoanPay = new CalcLoanPay();
			      
			      calcLoanPay.CalcBackBill(inputPara,backBill);
			      
			      // CalcLoanBackStatus and then CalcLoanBalance fill their entities before any
			      // statement is queued.
			      calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
			     
			      calcLoanPay.CalcLoanBalance(inputPara,loanBalance);
			      
			      loanBackStatus.UpdateSql();
			      backBill.UpdateBackBill();
			      
			      loanBalance.UpdateLoanBalance();
			      //不合并传递流水数据
				  LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,register("LoanBalance",loanBalance).register("BackBill", backBill));
			      
			      // Executed in the order bill, schedule, balance, ledger detail, ledger general.
			      backBill.executeBatch();
			      loanBackStatus.executeBatch();
			      loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					
				  // Ledger general is refreshed before the optional CalcLoanPay2 step, the reverse
				  // of the order in HandPayAcc.
				  new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
					//展期费用还款，更新注册担保费息表
					if(TransNo.equals("2401")){

						// Runs only for TransNo 2401, after ledger general has been refreshed.
						CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
						
						calcLoanPay2.LoanBackStatus(inputPara,conn);
					}
		      }
			  
		}
		 //关闭连接
	    backBill.close();
	    loanBackStatus.close();
	    loanBalance.close();
 
	    ledgerDetail.close();
	    ledgerGeneral.close();
	    if(rs!=null){
	    	rs.close();
	    }
	    if(statement!=null){
	    	statement.close();
	    }

			    
	}
	
	/**
	 * 批量冲还款
	 */
	public void BatchRushPayAcc(String TransNo,String SerialNo,Connection conn) throws Exception{

		// Applies loan credits recorded for the SerialNo date to unpaid terms. It writes one
		// type-22 bill per term reached and records the amount used.
		String accDate=DateTools.getStringDate(SerialNo);
		//查询历史最大流水号：

		int BillNoNo=NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,conn);
		String newBillNo="";
		String newSerialNo="";
		String PutOutNo="";
		String TempPutOutNo="";
		// Bill numbers written since the last commit, kept for batchUpdateInteFine.
		ArrayList billNoList = new ArrayList();
		int tx=0;
		
		//初始化实体类
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		
		// Used only for batchUpdateInteFine.
		BackBill backBill3 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		
		//打开连接
		backBill.OpenInsertBackBill(conn);
		backBill3.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		//1：查询原始凭证数据；
		PreparedStatement pstmt = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		// Queued once per credit and executed together with the other batches.
		PreparedStatement stmt = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		// Unpaid terms due on or before CalcDayInteDate, ordered by term and AheadNum, so the
		// oldest term is paid first.
		PreparedStatement pstmt1 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp, "+
				" ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte, "+
				" ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+
				" from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
				" and ls.PayDate <= lb.CalcDayInteDate "+
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		
		// Each row is one credit with its remaining amount, PayAmt minus useAmt. The two halves
		// match loans by getGjjLoanNo modes '1' and '2', and UNION ALL keeps both rows when a loan
		// matches in both.
		PreparedStatement pstmt2 = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB" +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all " +
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB" +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the union are bound to the same input date.
		pstmt2.setString(1,SerialNo);
		pstmt2.setString(2,SerialNo);
		ResultSet rs = pstmt2.executeQuery();
		try {
			while (rs.next()) {

				TempPutOutNo=rs.getString("PutOutNo");
				//查询借据是否有效;
				if(PutOutNo.equals("")||!PutOutNo.equals(TempPutOutNo)){
					// Reloaded only when the loan changes, so several credits for the same loan
					// build on each other's balance changes.
					pstmt.setString(1,TempPutOutNo);
					ResultSet rs3 = pstmt.executeQuery();
					if(rs3.next()){
				      loanBalance.SetLoanBalance(rs3);
					}
					rs3.close();
					PutOutNo=TempPutOutNo;
				}
				
				// pay is the credit's remaining amount, and it is reduced term by term.
				double pay = rs.getDouble("PayAmt");
				// A credit with nothing left, or with a negative remainder, is skipped, and its
				// useAmt is left as it is.
				if(pay <= 0)continue;
				// Each credit runs the term query again, so it sees the schedule rows as they were
				// last flushed, not the updates still queued.
				pstmt1.setString(1, TempPutOutNo);
				ResultSet rs1 = pstmt1.executeQuery();
				// Each term reached gets its own bill. The loop stops once the money is gone, and
				// terms not reached keep their outstanding amounts.
				while(rs1.next() && pay!=0){
					double ActualDefaultCorp;
					double ActualCurrentCorp;
					double ActualInte;
					double ActualOverdueCorp;
					double ActualInnerInte;
					double ActualOutInte;
					double ActualOutInteFine;
					double ActualInnerInteFine;
					
					
					//应还
					double OutInteFine = rs1.getDouble("PayOutInteFine")-rs1.getDouble("ActualOutInteFine"); 
					double InnerInteFine = rs1.getDouble("PayInnerInteFine")-rs1.getDouble("ActualInnerInteFine");
					double OutInte = rs1.getDouble("PayOutInte")-rs1.getDouble("ActualOutInte");
					double InnerInte = rs1.getDouble("PayInnerInte")-rs1.getDouble("ActualInnerInte");
					double Inte = rs1.getDouble("PayInte")-rs1.getDouble("ActualInte");
					double OverdueCorp = rs1.getDouble("PayOverdueCorp")-rs1.getDouble("ActualOverdueCorp"); 
					double CurrentCorp = rs1.getDouble("PayCurrentCorp")-rs1.getDouble("ActualCurrentCorp");
					double DefaultCorp = rs1.getDouble("PayDefaultCorp")-rs1.getDouble("ActualDefaultCorp");
					
					
					
					// Each component is capped at its remaining amount. Example: 300 against fines
					// 10 and 0, interest 40 and overdue principal 500 gives 10, 0, 40 and 250.
					if(pay>OutInteFine){ActualOutInteFine = OutInteFine; pay=pay-OutInteFine;}else{ActualOutInteFine = pay;pay=0;}
					if(pay>InnerInteFine){ActualInnerInteFine = InnerInteFine; pay=pay-InnerInteFine;}else{ActualInnerInteFine = pay;pay=0;}
					if(pay>OutInte){ActualOutInte = OutInte; pay=pay-OutInte;}else{ActualOutInte = pay;pay=0;}
					if(pay>InnerInte){ActualInnerInte = InnerInte; pay=pay-InnerInte;}else{ActualInnerInte = pay;pay=0;}
					if(pay>Inte){ActualInte = Inte; pay=pay-Inte;}else{ActualInte = pay;pay=0;}
					if(pay>OverdueCorp){ActualOverdueCorp = OverdueCorp; pay=pay-OverdueCorp;}else{ActualOverdueCorp = pay;pay=0;}
					// Default principal and then current principal take whatever is left after
					// overdue principal.
					if(pay>DefaultCorp){ActualDefaultCorp = DefaultCorp; pay=pay-DefaultCorp;}else{ActualDefaultCorp = pay;pay=0;}
					if(pay>CurrentCorp){ActualCurrentCorp = CurrentCorp; pay=pay-CurrentCorp;}else{ActualCurrentCorp = pay;pay=0;}
					
					HashMap<String, AttributeField> inputPara = new HashMap<String,AttributeField>();
					BillNoNo++;
					newBillNo=new StringBuilder().append(accDate).append(NumberTools.lPad(BillNoNo, 8, '0')).toString();
					newSerialNo=new StringBuilder().append(TransNo).append(newBillNo).toString();//账务流水号
					
					inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
				    inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
				    inputPara=SetInputPara(inputPara,"PayCurrentCorp",rs1.getDouble("PayCurrentCorp"),false);
				    inputPara=SetInputPara(inputPara,"PayInte",rs1.getDouble("PayInte"));
				    // The allocated amounts are rounded to cents in the map, while pay keeps full
				    // precision.
				    inputPara=SetInputPara(inputPara,"ActualCurrentCorp",NumberTools.round(ActualCurrentCorp,2),false);	    
				    inputPara=SetInputPara(inputPara,"ActualInte",NumberTools.round(ActualInte,2));
				    inputPara=SetInputPara(inputPara,"PayDefaultCorp",rs1.getDouble("PayDefaultCorp"),false);
				    inputPara=SetInputPara(inputPara,"PayInnerInte",rs1.getDouble("PayInnerInte"),false);
				    inputPara=SetInputPara(inputPara,"ActualDefaultCorp",NumberTools.round(ActualDefaultCorp,2),false);
				    inputPara=SetInputPara(inputPara,"ActualInnerInte",NumberTools.round(ActualInnerInte,2));
				    inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"),false);
				    inputPara=SetInputPara(inputPara,"PayOutInte",rs1.getDouble("PayOutInte"),false);
				    inputPara=SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2));
				    inputPara=SetInputPara(inputPara,"ActualOutInte",NumberTools.round(ActualOutInte,2));
				    inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"),false);
				    inputPara=SetInputPara(inputPara,"PayOutInteFine",rs1.getDouble("PayOutInteFine"),false);
				    inputPara=SetInputPara(inputPara,"ActualInnerInteFine",NumberTools.round(ActualInnerInteFine,2));
				    inputPara=SetInputPara(inputPara,"ActualOutInteFine",NumberTools.round(ActualOutInteFine,2));

				    //贷款落实项目信息
				    inputPara=SetInputPara(inputPara,"OrgID", loanBalance.getOrgID(),false);
				    inputPara=SetInputPara(inputPara,"GracePeriod", loanBalance.getGracePeriod(),false);
					inputPara=SetInputPara(inputPara,"TransNo",TransNo,false);
			        inputPara=SetInputPara(inputPara,"BillNo",newBillNo,false);
					inputPara=SetInputPara(inputPara,"SerialNo",newSerialNo,false);
			        inputPara=SetInputPara(inputPara,"BillType","22",false);
			        // On this path AccountFlag is fixed at "0" and ReturnChannel at "30".
			        inputPara=SetInputPara(inputPara,"AccountFlag","0",false);
			        inputPara=SetInputPara(inputPara,"AccDate",SerialNo,false);
			        inputPara=SetInputPara(inputPara,"DeductType","B",false);
			        inputPara=SetInputPara(inputPara,"ReturnChannel","30",false);
			        inputPara=SetInputPara(inputPara,"PutOutNo",TempPutOutNo,false);
			        inputPara=SetInputPara(inputPara,"STerm",rs1.getInt("STerm"),false);
			        inputPara=SetInputPara(inputPara,"AheadNum",rs1.getInt("AheadNum"),false);
			        inputPara=SetInputPara(inputPara,"PayDate",rs1.getString("PayDate"),false);
			        inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency(),false);
			        inputPara=SetInputPara(inputPara,"DeductAccNo",rs1.getString("DeductAccNo"),false);
		            inputPara=SetInputPara(inputPara,"DeductAccNo1",rs1.getString("DeductAccNo1"),false);
		            inputPara=SetInputPara(inputPara,"DeductAccNo2",rs1.getString("DeductAccNo2"),false);
					// The in-memory balance already reflects the earlier terms paid by this credit
					// and by earlier credits of the same loan.
					inputPara=SetInputPara(inputPara,"LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					inputPara=SetInputPara(inputPara,"OverDueInte", rs1.getDouble("OverDueInte"),false);
					inputPara=SetInputPara(inputPara,"BusinessSubType",loanBalance.getBusinessSubType());
					inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
					
					// A flag of "PAB" maps to "0" and "SDB" to "1", and an empty or null flag maps
					// to "0". Any other value leaves BankFlag unset.
					if(!"".equals(loanBalance.getBankFlag())&&loanBalance.getBankFlag() != null){
						if("PAB".equals(loanBalance.getBankFlag())){
							inputPara=SetInputPara(inputPara,"BankFlag", "0");
			    		  }else if(loanBalance.getBankFlag().equals("SDB")){
			    			  inputPara=SetInputPara(inputPara,"BankFlag", "1");
			    		  }
					}else{
						inputPara=SetInputPara(inputPara,"BankFlag", "0");
					}
					
						CalcLoanPay calcLoanPay = new CalcLoanPay();
			      
						calcLoanPay.CalcBackBill(inputPara,backBill);
			      
						calcLoanPay.CalcLoanBackStatus(inputPara, loanBackStatus);
			      
						calcLoanPay.CalcLoanBalance(inputPara, loanBalance);
			      
						// Ledger entries for this term are posted with ActualOverdueCorp kept,
						// ActualInte set to the negative of that principal, and inner interest,
						// outer interest and both fines set to zero. CalcBackBill,
						// CalcLoanBackStatus and CalcLoanBalance above ran before these overrides,
						// so the bill, schedule and balance use the full split. With 50 allocated
						// to overdue principal, the ledger sees ActualOverdueCorp 50 and
						// ActualInte -50.
						LedgerDeal(ledgerDetail, ledgerGeneral, SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(inputPara,"ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2)),"ActualInte",NumberTools.round(0.0-ActualOverdueCorp,2)),"ActualInnerInteFine", 0.0),"ActualOutInteFine", 0.0),"ActualOutInte", 0.0),"ActualInnerInte", 0.0),register("LoanBalance", loanBalance).register("BackBill",backBill));
			      
					// The bill insert and the schedule update are queued for each term reached.
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					billNoList.add(newBillNo);
				
			}
				rs1.close();
				// One balance update per credit, carrying the in-memory changes from every term it
				// paid.
				loanBalance.UpdateLoanBalance();
				// useAmt grows by the amount consumed. Example: 1000 available with 150 left over
				// adds 850, and the 150 stays available to a later run.
				stmt.setDouble(1, rs.getDouble("PayAmt")-pay);
				// Keyed by the credit's LoanNo, so both union rows of one credit update the same
				// GJJ_CTOB row.
				stmt.setString(2, rs.getString("LoanNo"));
				stmt.addBatch();
				// tx counts credits. Every 500, all batches including the useAmt updates run and
				// are committed, and a failure rolls back only to the last commit.
				if(++tx>=500){
					tx=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// The useAmt updates are committed together with the bills they paid.
					stmt.executeBatch();
					backBill3.batchUpdateInteFine(billNoList, conn);
					
					conn.commit();
					billNoList.clear();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
					
			ledgerDetail.executeBatch();
			
			ledgerGeneral.executeBatch();
			stmt.executeBatch();
			backBill3.batchUpdateInteFine(billNoList, conn);
			billNoList.clear();
			
			// Final commit after the last flush of every batch.
			conn.commit();
			
			//关闭连接
		    backBill.close();
		    backBill3.close();
		    loanBackStatus.close();
		    loanBalance.close();
		    ledgerDetail.close();
		    
		    ledgerGeneral.close();
		    rs.close();
		    pstmt.close();
		    pstmt2.close();
		    pstmt1.close();
		    stmt.close();
		    
		    } catch (Exception e) {
				conn.rollback();
				throw e;
			}


		
	}
	
}

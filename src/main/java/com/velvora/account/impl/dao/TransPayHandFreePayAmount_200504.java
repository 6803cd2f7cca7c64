/*
 * Posts loan repayment, prepayment, payoff, fee and batch deduction transactions. Each entry point
 * reads a Back_Bill row, a Deduct_Data row, a schedule row or a GJJ_CTOB credit. It builds a
 * HashMap of named AttributeField values with SetInputPara and hands it to CalcLoanPay,
 * CalcLoanPay2 or CalcAheadPay, which fill BackBill, LoanBackStatus and LoanBalance objects. The
 * same map then drives LedgerDeal, which writes LedgerDetail and LedgerGeneral entries against the
 * LoanBalance and BackBill passed through register. The posting methods open the batch statements
 * of those entity objects on the caller's Connection, stage updates or inserts, run executeBatch,
 * and most single-bill paths end with UpdateLedgerGeneral.HandLedgerGeneral; single-bill methods
 * do not commit, while the batch methods commit every 500 items and roll back on failure.
 */
package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;

/**
 * Entry point for the transaction through execute; the other public methods are further posting
 * routines that follow the same open, fill, stage, post and execute pattern. SetInputPara,
 * getStringInputPara, getDoubleInputPara, getIntInputPara, register and LedgerDeal are called
 * without qualification and are not declared in this class, so they come from TransProvider or its
 * supertypes.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl{
	/**
	 * Runs HandFreePayAmount with transactionNo as TransNo, serialNo as the number of the bill to
	 * read and processingState as DeductType; accountDate and para are not passed on, so
	 * everything the posting needs is read from the bill and the loan balance.
	 */
	@Override
	public void execute(String transactionNo, String serialNo,String accountDate,String processingState, ASValuePool para,Connection connection) throws Exception {
		HandFreePayAmount(transactionNo,serialNo,processingState,connection); 
	}

	/**
	 * 检查还款状态中应收与实收的差额是否均不小于给定金额
	 * @param putOutNo 合同编号
	 * @param sterm 期号
	 * @param aheadNum 提前还款次数
	 * @return 存在满足条件的未结清记录时为false，否则为true
	 */
	public boolean check(String putOutNo,int sterm,int aheadNum,double overdueDiff,double inte,double innerInte,double outInte,double innerFine,
			double outFine,Connection connection)throws Exception {
		boolean result = true;
		// Each numeric argument is an amount from the bill. A schedule row qualifies only when
		// every outstanding gap (Pay column minus Actual column) is at least that amount, the row
		// is not paid off, and it is either a scheduled row (AheadNum 0) due on or before the
		// loan's calcdayintedate or a prepayment row (AheadNum 1 or more) booked on or before the
		// business date. Example: PayInte 100 and ActualInte 40 leave 60, so a bill interest of 60
		// matches and one of 70 does not.
		String sql = " select * from LoanBack_Status"+
			" where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
			" and Sterm="+sterm+" and AheadNum="+aheadNum+
			" and PayOverdueCorp-ActualOverdueCorp>="+overdueDiff+
			" and PayInte-ActualInte>="+inte+
			" and PayInnerInte-ActualInnerInte>="+innerInte+
			" and PayOutInte-ActualOutInte>="+outInte+
			" and PayInnerInteFine-ActualInnerInteFine>="+innerFine+
			" and PayOutInteFine-ActualOutInteFine>="+outFine+ 
			" and PayOffFlag='0'"+
			" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "
			+ " (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(connection)+"'))";
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		// A qualifying row means the bill still fits an open term, so the answer is false;
		// HandPayAcc, HandPayAccDC and BatchPayAcc2 treat true as a likely duplicate entry and
		// throw before staging anything.
		if (rs.next()) {
			result = false;
		}
		rs.close();
		statement.close();
		return result;	
	}

	/**
	 * 检查本次实收金额是否恰好结清该期应收
	 * @param putOutNo  合同编号
	 * @param sterm     期号
	 * @param aheadNum  提前还款次数
	 * @param payAmount1 提前还款金额
	 * @return 0-表示已结清    1-表示未结清
	 */
	public String checkFinsh(String putOutNo,int sterm,int aheadNum,double overdueCorp,double inte,double innerInte,double outInte,double innerFine,
			double outFine,double payAmount1,Connection connection) throws Exception{
		String result="1";
		// Matches only when each outstanding gap equals the bill amount exactly, the subtraction
		// being done in SQL on the concatenated double values. Example: PayInte 100, ActualInte 40
		// and a bill interest of 60 give 100-40-60=0 and result "0"; a bill interest of 59.99
		// leaves a non-zero difference and result "1". The last comparison uses payamount1 minus
		// ActualPayAmount1 against payAmount1.
		String sql = " select * from LoanBack_Status"+
		" where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+" and Sterm="+sterm+" and AheadNum="+aheadNum+
		" and PayOverdueCorp-ActualOverdueCorp-"+overdueCorp+"=0 and PayInte-ActualInte-"+inte+"=0"+
		" and PayInnerInte-ActualInnerInte-"+innerInte+"=0 and PayOutInte-ActualOutInte-"+outInte+"=0"+
		" and PayInnerInteFine-ActualInnerInteFine-"+innerFine+"=0"+
		" and PayOutInteFine-ActualOutInteFine-"+outFine+"=0 and payamount1-ActualPayAmount1- "+payAmount1+"=0";
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			result = "0";
		}
		rs.close();
		statement.close();
		return result;
	}
	/**
	 * 判断该期是否已有7003交易在科目600101010/600104003上的贷方记账
	 * @param putOutNo 合同编号 
	 * @param sterm 期数
	 * @param aheadNum 提前还款次数
	 * @param connection
	 * @return 0-存在该记账，1-不存在
	 */
	public String checkAGVFee(String putOutNo,int sterm,int aheadNum,Connection connection) throws Exception{
		String result="1";
		// The inner query picks bill numbers having a credit posting from a transaction whose id
		// starts with 7003 on either subject; the outer query keeps only bills of this contract,
		// term and prepayment count, so one such bill is enough for result "0". HandirrPayAcc uses
		// the answer to decide whether the term's fee balances are carried into its posting.
		String sql = " select 1 from back_bill"+
		" where billno in (select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0)"+
		" and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'   and sterm="+sterm+" and aheadnum= "+aheadNum;
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			result = "0";
		}
		rs.close();
		statement.close();
		return result;
	}
	/**
	 * 检查科目余额是否不小于给定金额
	 * @param putOutNo 合同编号
	 * @param subjectNo 科目编号
	 * @return 余额足够时为false，否则为true
	 */
	public boolean checkBalance(String putOutNo,String subjectNo,double payAmount,Connection connection)throws Exception{
		boolean result = true;
		// Debit and credit balance are added before the comparison. Example: a subject holding 50
		// against a payment of 80 finds no row and the method returns true, which the consult-fee
		// callers turn into an exception; a balance of 80 or more returns false.
		String sql = " select * from ledger_general"+
				" where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
				" and (debitbalance+creditbalance)>="+payAmount+
				" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
		Statement statement = connection.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		if (rs.next()) {
			result = false;
		}
		rs.close();
		statement.close();
		return result;
	}
	/**
	 * Reads one unsettled bill (status 0) by number, splits its prepayment amount between
	 * outstanding fee interest and fee principal, chooses the cash-flow amount by bank code, and
	 * inserts a new bill of type 03 whose number is transactionNo followed by billNo. The new
	 * bill, the term status and the balance are then staged, posted through LedgerDeal and
	 * written, and the ledger totals of the loan are refreshed.
	 */
	public void HandirrPayAcc(String transactionNo,String billNo,String processingSate,Connection connection)throws Exception{
		
		String agvflag="";
		// rateflag receives the term's outstanding fee interest (feeinte minus actualpayfeeinte)
		// and rateFeecorp the outstanding fee principal, both read from loanback_status below;
		// both stay 0 when no schedule row matches.
		double rateflag=0.00;
		double rateFeecorp=0.00;
		
		LedgerDetail LedgerD = new LedgerDetail();
		LedgerGeneral LedgerG = new LedgerGeneral();
		LoanBalance LoanB = new LoanBalance();
		BackBill BackB = new BackBill();
		LoanBackStatus LoanS = new LoanBackStatus();
		
		// BackB is opened for insert, so this method adds a new bill instead of updating the
		// source one; every statement is opened before the first staging call because the staging
		// methods write into these statements.
		BackB.OpenInsertBackBill(connection);
		LoanS.OpenUpdateSql(connection);
		LoanS.OpenInsertLoanBackStatus(connection);
		LoanB.OpenUpdateLoanBalance(connection);
		LedgerD.OpenInsertLedgerDetail(connection);
		LedgerG.OpenUpAndInLedgerGeneral(connection);
		
		HashMap inputPara = new HashMap();
		ResultSet rs = null;
		// Only bills still in status 0 are read; when none matches, nothing is staged and the
		// method only closes its statements.
		PreparedStatement statement = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"+
													"PayInte,ActualInte,PayInnerInte,ActualInnerInte,"+
													"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
													"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
													"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "+
													"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus," +
													"batchserialno,transchannel "+
													" FROM Back_Bill "+
													"WHERE BillNo=? AND BillStatus='0' ");
		statement.setString(1,billNo);
		rs = statement.executeQuery();
		if (rs.next()) 
		{
			inputPara = SetInputPara(inputPara,"PayInte", rs.getDouble("PayInte"));
			inputPara = SetInputPara(inputPara,"ActualInte", rs.getDouble("ActualInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInte", rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte", rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayOutInte", rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte", rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine", rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara, "PayAmount1",rs.getDouble("PayAmount1"));//提前还款申请金额 
			inputPara = SetInputPara(inputPara, "PayMoney", rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			
			inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));//提前还款申请金额（本金部分）                                                                              
			inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));//提前还款实还金额（本金部分）   
			inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte"));//提前还款申请金额（利息部分）  
			inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));//提前还款实还金额（利息部分） 
			inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));//提前还款申请金额（复利部分）      
			inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));//提前还款实还金额（复利部分）    
			inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));//提前还款申请金额（罚息部分）             
			inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));//提前还款实还金额（罚息部分）    
			inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));
			inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));//委托号  	
			inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));//贷款交易渠道 	
						
			/*加载借据余额信息*/
			LoanB.SetLoanBalance(rs.getString("PutOutNo"), connection);
			
			// Outstanding fee amounts are read for the exact term and prepayment count of the
			// bill, which keeps them aligned with the LoanBackStatus row that
			// CalcLoanIRRBackStatus will change.
			PreparedStatement statement1 = connection.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			statement1.setInt(1, rs.getInt("STerm"));
			statement1.setString(2, rs.getString("PutOutNo"));
			statement1.setInt(3, rs.getInt("AheadNum"));
			ResultSet rs1 = statement1.executeQuery();
			if(rs1.next()){
				rateflag=rs1.getDouble("feeinte");
				rateFeecorp=rs1.getDouble("feecorp"); 
				rs1.getDouble("cashflow");
			}
			rs1.close();
			statement1.close();
			
			// Partial case, where the requested prepayment exceeds what was received: the received
			// amount pays fee interest first and the rest goes to fee principal. Example: 150
			// received with 40 fee interest outstanding gives 40 interest and 110 principal; 30
			// received gives PayFeecorp -10, so all 30 goes to interest and principal is 0. With
			// no fee interest outstanding the whole amount goes to principal.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){//当提前还款申请金额大于实际提前还款金额时
				
				double PayFeecorp = rs.getDouble("ActualpayAmount1")-rateflag;   //实际提前还款金额减去未收费用利息
				
				if(PayFeecorp > 0){
					if(rateflag>0){
						inputPara = SetInputPara(inputPara, "PayFeeInte", NumberTools.round(rateflag, 2));
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte", rateflag);
						inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(PayFeecorp, 2));
						inputPara = SetInputPara(inputPara, "ActualFeeCorp", PayFeecorp);
					}
					else{
						inputPara = SetInputPara(inputPara, "PayFeeInte", 0);
						inputPara = SetInputPara(inputPara, "ActualPayfeeInte", 0);
						inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(PayFeecorp, 2));
						inputPara = SetInputPara(inputPara, "ActualFeeCorp", PayFeecorp);
					}
				}else{
					inputPara = SetInputPara(inputPara, "PayFeeInte",rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "ActualPayfeeInte", rs.getDouble("ActualpayAmount1"));
					inputPara = SetInputPara(inputPara, "PayFeeCorp",0);
					inputPara = SetInputPara(inputPara, "ActualFeeCorp",0);
				}
				// For the three listed bank codes the cash-flow amount is the sum of the four dc
				// actual columns; for every other code it is actual overdue principal plus the
				// three actual interest columns. The full-payment branch below applies the same
				// rule.
				if("RL20160427000001".equals(LoanB.getBankCodeNo())||
						"RL20160801000001".equals(LoanB.getBankCodeNo())||
						"RL20160509000001".equals(LoanB.getBankCodeNo())){
					inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));		 
				}else{
				
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));	
		   												
				}												 
			}
			else{
				// Full case: the requested prepayment was received in full, so the whole
				// outstanding fee interest and fee principal are carried, rounded to 2 decimals
				// under the Pay keys and unrounded under the Actual keys.
				inputPara = SetInputPara(inputPara, "PayFeeInte",NumberTools.round(rateflag, 2));
				inputPara = SetInputPara(inputPara, "ActualPayfeeInte", rateflag);
				inputPara = SetInputPara(inputPara, "PayFeeCorp", NumberTools.round(rateFeecorp, 2));
				inputPara = SetInputPara(inputPara, "ActualFeeCorp",rateFeecorp);
				
				if("RL20160427000001".equals(LoanB.getBankCodeNo())||
						"RL20160801000001".equals(LoanB.getBankCodeNo())||
						"RL20160509000001".equals(LoanB.getBankCodeNo())){
					inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
				}else{
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));}
			}
			// PayFineAmt is the sum of actual inner and outer fines, whatever the bank code.
			if("RL20160509000001".equals(LoanB.getBankCodeNo())||"RL20160801000001".equals(LoanB.getBankCodeNo())){
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));//应计复利与应计罚息回收金额之和
			}else{
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// SerialNo and BillNo both become transactionNo followed by billNo; that concatenated
			// value is the number of the bill inserted below.
			String serialno = transactionNo+billNo;
			// ManagerFeeCorp and ManagerFeeInte copy the unrounded fee principal and fee interest
			// chosen above, so they depend on the partial or full branch taken.
			inputPara=SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
			inputPara=SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			inputPara=SetInputPara(inputPara,"TransNo",transactionNo);
			inputPara=SetInputPara(inputPara,"BillNo",transactionNo+billNo);
			inputPara=SetInputPara(inputPara,"SerialNo",serialno);
			inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			// DeductType B and BillType 03 describe the new bill; the loan attributes that follow
			// come from the LoanBalance loaded for the bill's PutOutNo.
			inputPara=SetInputPara(inputPara,"DeductType","B");
				
			inputPara=SetInputPara(inputPara,"PutOutNo", rs.getString("PutOutNo"));		
			inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm"));			
			inputPara=SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));		
			inputPara=SetInputPara(inputPara,"BillType","03");		
			inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));		
			inputPara=SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));		
			inputPara=SetInputPara(inputPara,"Currency",LoanB.getCurrency());			
			inputPara=SetInputPara(inputPara,"OrgID", LoanB.getOrgID());				
			inputPara=SetInputPara(inputPara,"LoanTerm",LoanB.getLoanTerm());			
			inputPara=SetInputPara(inputPara,"BusinessType",LoanB.getBusinessType()); 
			inputPara=SetInputPara(inputPara,"GracePeriod",LoanB.getGracePeriod());	
			inputPara=SetInputPara(inputPara,"CustomerType",LoanB.getCustomerType());	
			inputPara=SetInputPara(inputPara,"BankCodeNo",LoanB.getBankCodeNo());
			// The three fee accrual keys start at 0 and are replaced further down only when the
			// term has no 7003 fee posting and the bank code belongs to one of the listed groups.
			inputPara=SetInputPara(inputPara,"MonyInte",0);
			inputPara=SetInputPara(inputPara,"PayMonyInte",0);
			inputPara=SetInputPara(inputPara,"ConFeeInte",0);
			inputPara=SetInputPara(inputPara, "TopBusinessType",LoanB.getTopBusinessType());
			
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),connection);
			
			// amodflag is "1" when checkAGVFee finds no 7003 credit on the fee subjects for this
			// term and prepayment count.
			String  amodflag	= checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),connection);
			
			double MonyInte=0;
			double PayMonyInte=0;	
		
			double ConFeeInte=0;
			
			//=========读取该期费用余额==============
			PreparedStatement statement2 = connection.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
			// Fee values are read by term and contract without an AheadNum filter; when several
			// rows match, only the first row returned is used.
			statement2.setInt(1, rs.getInt("STerm"));
			statement2.setString(2, rs.getString("PutOutNo"));
			ResultSet rs22 = statement2.executeQuery();
			if(rs22.next()){
				 MonyInte=rs22.getDouble("feedeferredvalue");
		    	 PayMonyInte=rs22.getDouble("feeinte");
		    	 ConFeeInte=rs22.getDouble("confee");
			}
			rs22.close();
			statement2.close();
			
			//====================还款日期==================
			String payDate="";
			PreparedStatement statement3 = connection.prepareStatement("select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(processingSate)+"' ");		
			statement3.setString(1, rs.getString("PutOutNo"));
			ResultSet rs3 = statement3.executeQuery();
			if(rs3.next()){
				payDate = DataConvert.toString(rs3.getString("PayDate"));
			}
			rs3.close();
			statement3.close();
			if(payDate == ""){
				payDate = processingSate;
			}
					
			//=============未找到相关记账时，按银行代码带入费用余额
			
			if(("1".equals(amodflag))&&( LoanB.getBankCodeNo().equals("RL20160427000001")|| LoanB.getBankCodeNo().equals("RL20160509000001")||
					LoanB.getBankCodeNo().equals("RL20160801000001")|| LoanB.getBankCodeNo().equals("RL20160418000001")|| 		
					LoanB.getBankCodeNo().equals("RL20141128000002")||LoanB.getBankCodeNo().equals("RL20150105000002")||  
					LoanB.getBankCodeNo().equals("RL20160413000004")||LoanB.getBankCodeNo().equals("RL20150331000005")||
					LoanB.getBankCodeNo().equals("RL20160602000001")|| LoanB.getBankCodeNo().equals("RL20151021000002")||LoanB.getBankCodeNo().equals("RL20151127000001")))
				{
				// Each listed group of bank codes copies the same three fee values rounded to 2
				// decimals; any other code, or a term that already has the 7003 posting, keeps the
				// zeros set earlier.
				inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(MonyInte, 2));
				inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(PayMonyInte, 2));
				inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte, 2));
                }
				else if(("1".equals(amodflag))&&(LoanB.getBankCodeNo().equals("RL20150629000003")|| 
						LoanB.getBankCodeNo().equals("RL20151110000001")||LoanB.getBankCodeNo().equals("RL20151214000001"))){
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(MonyInte, 2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(PayMonyInte, 2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte, 2));	
				}
							
				else if(("1".equals(amodflag))&&(LoanB.getBankCodeNo().equals("RL20151210000001")))
				{
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(MonyInte, 2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(PayMonyInte, 2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(ConFeeInte, 2));					
					
				}    
					
				// CalcBackBill fills the new bill from inputPara and CalcLoanIRRBackStatus fills
				// the term's status change; the Update and Insert calls that follow stage rows
				// that the executeBatch calls write.
				CalcLoanPay Pay = new CalcLoanPay();
				
				// batchserialno is set on the bill after CalcBackBill, so the value from the
				// source bill is the one staged.
				Pay.CalcBackBill(inputPara,BackB);
				BackB.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			
				Pay.CalcLoanIRRBackStatus(inputPara,LoanS);				
				
				LoanS.UpdateSql();
				BackB.InsertBackBill();
				LoanB.UpdateLoanBalance();
			
				// LedgerDeal receives the LoanBalance and BackBill through register, so it has to
				// run after both objects are filled and before the ledger batches execute.
				LedgerDeal(LedgerD,LedgerG,inputPara,register("LoanBalance",LoanB).register("BackBill",BackB));
			
				BackB.executeBatch();
				LoanS.executeBatch();
				LoanB.executeBatch();
				LedgerD.executeBatch();
				LedgerG.executeBatch();
			
				BackB.executeBatch();
				// HandLedgerGeneral runs after every batch so that it works on the ledger rows
				// just written for the contract.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);			
			}
							
	
			// The statements are closed after the bill check, so they are also closed when no bill
			// was found.
			BackB.close();
			LoanS.close();
			LoanB.close();
			LedgerD.close();
			LedgerG.close();
			if(rs != null) rs.close();
			if(statement != null) statement.close();
		}



	//单笔还款BackBill入帐总过程：在手工入账时执行
	@SuppressWarnings("unchecked")
	public void HandPayAcc(String TransNo,String BillNo,String SUpPayMode,Connection conn) throws Exception
	{
		// Updates the existing bill instead of inserting one (OpenUpdateBackBill), after check
		// confirms the bill still fits an open term. The serial number is TransNo followed by
		// BillNo, and both LedgerDeal and HandLedgerGeneral work on the same map.
		String sAccNo="";
		
		LedgerDetail myLedgerDetail=new LedgerDetail();
		LedgerGeneral myLedgerGeneral=new LedgerGeneral();
		LoanBalance myLoanBalance=new LoanBalance();
		BackBill bill=new BackBill();
		LoanBackStatus myLoanBackStatus=new LoanBackStatus();
		
		// Opened here: bill for update, status for update and insert, balance for update, detail
		// for insert and the combined update-and-insert statement for the general ledger.
		bill.OpenUpdateBackBill(conn);
		myLoanBackStatus.OpenUpdateSql(conn);
		myLoanBackStatus.OpenInsertLoanBackStatus(conn);
		myLoanBalance.OpenUpdateLoanBalance(conn);
		myLedgerDetail.OpenInsertLedgerDetail(conn);
		myLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		String sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
	
		PreparedStatement p = conn.prepareStatement(sSql);
		p.setString(1,BillNo);

		ResultSet rs = p.executeQuery();

		if (rs.next()){       //beg   if

			// check returns true when no open schedule row can absorb the bill amounts, which is
			// treated as a likely duplicate entry and stops the posting before anything is staged.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				
			String sSerialNo= TransNo + BillNo;
			HashMap<String, AttributeField> inputPara = SetInputPara(new HashMap<String, AttributeField>(), "TransNo", TransNo);
			inputPara = SetInputPara(inputPara, "BillNo", BillNo);
			inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
			inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
			// DeductType S is used for this posting, whereas the batch deduction routines further
			// down use B.
			inputPara = SetInputPara(inputPara, "DeductType", "S");
			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara, "BillType", rs.getString("BillType"));
			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
	
			//设置表累入参
			myLoanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"), conn);

			//基础数据
			HashMap<String, AttributeField> LoanInputPara = SetInputPara(inputPara, "Currency", myLoanBalance.getCurrency());
			LoanInputPara = SetInputPara(LoanInputPara, "OrgID", myLoanBalance.getOrgID());
			LoanInputPara = SetInputPara(LoanInputPara, "LoanTerm", myLoanBalance.getLoanTerm());
			LoanInputPara = SetInputPara(LoanInputPara, "BusinessType", myLoanBalance.getBusinessType());
			LoanInputPara = SetInputPara(LoanInputPara, "GracePeriod", myLoanBalance.getGracePeriod());
			LoanInputPara = SetInputPara(LoanInputPara, "CustomerType", myLoanBalance.getCustomerType());
			LoanInputPara = SetInputPara(LoanInputPara, "BankCodeNo", myLoanBalance.getBankCodeNo());
			
			LoanInputPara = SetInputPara(LoanInputPara, "PayInte", rs.getDouble("PayInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInte", rs.getDouble("ActualInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayInnerInte", rs.getDouble("PayInnerInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));//逾期金额
			LoanInputPara = SetInputPara(LoanInputPara, "PayOutInte", rs.getDouble("PayOutInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));//应收罚息
			LoanInputPara = SetInputPara(LoanInputPara, "PayOutInteFine", rs.getDouble("PayOutInteFine"));//应收复利
			LoanInputPara = SetInputPara(LoanInputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));//实收罚息
			LoanInputPara = SetInputPara(LoanInputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));//实收复利
			LoanInputPara = SetInputPara(LoanInputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));//实扣转暂收款项
			LoanInputPara = SetInputPara(LoanInputPara, "PayAmount1", rs.getDouble("PayAmount1"));//转暂收款项
			LoanInputPara = SetInputPara(LoanInputPara, "PayMoney", rs.getDouble("PayMoney"));//应扣款总额
			LoanInputPara = SetInputPara(LoanInputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
		
			//挂账处理
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayInte", rs.getDouble("dcPayInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualInte", rs.getDouble("dcActualInte"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcPayDate", rs.getString("dcPayDate"));
			LoanInputPara = SetInputPara(LoanInputPara, "dcStatus", rs.getString("dcStatus"));
			LoanInputPara = SetInputPara(LoanInputPara, "TopBusinessType", myLoanBalance.getTopBusinessType());
			LoanInputPara = SetInputPara(LoanInputPara, "TranSchannel", rs.getString("transchannel"));
				//业务产品特定项
			if(TransNo.equals("2701"))
			{
				//准备还款基数
				PreparedStatement p1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				p1.setString(1,myLoanBalance.getPutOutNo());
				ResultSet rs1 = p1.executeQuery();
				double payMoney = 0.0;
				if(rs1.next())
					payMoney = rs1.getDouble("paySum");
				rs1.close();
				LoanInputPara = SetInputPara(LoanInputPara, "PaySum", payMoney);
			}
				
			//业务计算
			CalcLoanPay myCalcLoanPay = new CalcLoanPay();
			// The status batch is executed at once, before CalcLoanBalanceLoanStatus, which
			// receives the connection, so any read it makes through that connection sees this
			// term's status update.
			myCalcLoanPay.CalcBackBill(LoanInputPara,bill);
			myCalcLoanPay.CalcLoanBackStatus(LoanInputPara,myLoanBackStatus);
			myLoanBackStatus.UpdateSql();
			myLoanBackStatus.executeBatch();
			myCalcLoanPay.CalcLoanBalanceLoanStatus(LoanInputPara,myLoanBalance,conn);

			//帐户数据更新
			bill.UpdateBackBill();
			myLoanBalance.UpdateLoanBalance();	

			//记账
			LedgerDeal(myLedgerDetail,myLedgerGeneral,LoanInputPara,register("LoanBalance",myLoanBalance).register("BackBill",bill));
					
			// The remaining batches run after LedgerDeal so that the ledger rows staged there are
			// written together with the bill and balance updates.
			bill.executeBatch();
			myLoanBalance.executeBatch();
			myLedgerDetail.executeBatch();
			myLedgerGeneral.executeBatch();
			
			// For transactions 2401 and 2001, CalcLoanPay2.LoanBackStatus runs after all batches,
			// on the same map and connection.
			if( TransNo.equals("2401")||TransNo.equals("2001"))
			{
				//更新返费
				new CalcLoanPay2().LoanBackStatus(LoanInputPara, conn);
			}
			
			//更新统计表数据与帐上额一致
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(LoanInputPara, "PutOutNo"), conn);		

		} //end   if

		
			
		// The entity statements are closed after the bill check, so they close also when the bill
		// was not found.
		bill.close();
		myLoanBackStatus.close();
		myLoanBalance.close();
		myLedgerDetail.close();
		myLedgerGeneral.close();
		
		//关闭预编译语句
		if(rs != null) rs.close();
		if(p != null) p.close();
	}

	//结清：生成还款单据并记账
	public void AutoPayOff(String TransNo,String SerialNo,String PutOutNo,String PayOffDate,Connection conn) throws Exception
	{
		// Generates and posts a payoff bill of type 08. It works out the accrual dates, the fee
		// data of the next and previous terms, the balances in business_putout (looked up by
		// SerialNo) and in the ledger subjects, derives the payoff amounts into inputPara, updates
		// the fee columns of business_putout, and posts through CalcAheadPay and LedgerDeal.
		LedgerDetail myLedgerDetail=new LedgerDetail();
		LedgerGeneral myLedgerGeneral=new LedgerGeneral();
		LoanBalance myLoanBalance=new LoanBalance();
		BackBill myBackBill=new BackBill();
		myLoanBalance.OpenUpdateLoanBalance(conn);
		myLedgerDetail.OpenInsertLedgerDetail(conn);
		myLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		myBackBill.OpenInsertBackBill(conn);
		
		HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		// aPayOffDate keeps the requested date, because PayOffDate may later be moved; the bill's
		// AccDate and SendDate and the outstanding principal and interest query use the requested
		// one.
		String aPayOffDate = PayOffDate;
		String sSql="";
		PreparedStatement psmt = null;
		ResultSet rs=null;
		//提取到账日期(计息日)
		String relativeLoanDate="";
		// max returns a single row, so relativeLoanDate is the latest 700101 posting date of the
		// loan, or null when there is none.
		sSql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		rs = psmt.executeQuery();
		while(rs.next())
		{
			relativeLoanDate=rs.getString("occurdate");
		}
		rs.close();psmt.close();
		// 到账后下一天才计息
		relativeLoanDate = DateTools.getRelativeDate(relativeLoanDate, "D", 1);
		
		//提取最早未结清的应还款日
		String relativePayDate="";
		// Earliest unpaid due date on or before the requested date; with none, relativePayDate
		// falls back to PayOffDate and iDifference becomes 0.
		sSql ="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		psmt = null;
		rs=null;
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		rs = psmt.executeQuery();
		while(rs.next())
		{
			relativePayDate=DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();psmt.close();
		if(relativePayDate == "") relativePayDate = PayOffDate;
		
		// 应还款日至结清日的相差天数
		int iDifference=DateTools.getDays(relativePayDate, PayOffDate);
		myLoanBalance.SetLoanBalance(PutOutNo, conn);
		// 相差天数超过不计息天数时，以到账次日作为结清日
		if(iDifference > new GetLedgerDetailList().getNotCalInte(myLoanBalance.getBankCodeNo(), conn)){
			PayOffDate=relativeLoanDate;
		}
		
		//取下一期的费用数据
		sSql="select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		psmt.setString(3, PutOutNo);
		rs = psmt.executeQuery();
		int iTerm=0;
		int iAheadNum=0;
		double feeDeferredValue=0.0D;
		double feeInte=0.0D;
		double conFeeRemain=0.0D;
		double deferFeeBalance=0.0D;
		double feeCorp=0.0D;
		double payInteFine=0.0D;
		double holdBalance=0.0D;
		String lastPayDate="";
		String sTemp="";
		String nextPayDate="";
		if(rs.next())
		{
			rs.getInt("putoutday");
			feeDeferredValue=rs.getDouble("feedeferredvalue");
			feeInte=rs.getDouble("feeinte");
			feeCorp=rs.getDouble("FeeCorp");
			nextPayDate=rs.getString("paydate");
		}
		rs.close();psmt.close();
		if(nextPayDate.equals(PayOffDate) && iDifference == 80)
		{
			feeDeferredValue=0.0D;
			feeInte=0.0D;
			feeCorp=0.0D;
		}
		
		//取上一期的还款日及剩余费用
		sSql="select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, PayOffDate);
		psmt.setString(3, PutOutNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			lastPayDate=rs.getString("paydate");
			conFeeRemain=rs.getDouble("confeeremain");
		}
		rs.close();psmt.close();
		
		double payOutFine=0.0D;
		double overDueBalance=0.0D;
		double payInnerInte=0.0D;
		double tolAmt=0.0D;
		double payAmt=0.0D;
		double corpFeeBalance=0.0D;
		double limitSum=0.0D;
		double daiCorpInte=0.0D;
		double CorpInte=0.0D;
		//取放款表中的余额数据
		sSql="select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, SerialNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			overDueBalance=rs.getDouble("OverDueBalance");
			payInnerInte=rs.getDouble("PayInnerInte");
			holdBalance=rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			tolAmt=rs.getDouble("TolAMT");
			limitSum=rs.getDouble("Limitsum");
			payOutFine=rs.getDouble("PayOutFine");
			payInteFine=rs.getDouble("PayInteFine");
		}
		rs.close();psmt.close();
		
		double leftFeeCorp=0.0D;
		double leftFeeInte=0.0D;
		double payOutAmt=0.0D;
		//截至结清日未收的费用本金及费用利息
		sSql="select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PayOffDate);
		psmt.setString(2, PutOutNo);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			leftFeeCorp=rs.getDouble("corp");
			leftFeeInte=rs.getDouble("Inte");
		}
		rs.close();psmt.close();
		
		// iDays runs from the previous due date to PayOffDate; the fee accruals below scale a
		// monthly figure by iDays/30. Example: feeDeferredValue 90 and iDays 10 give MonyInte
		// 30.00.
		int iDays=DateTools.getDays(lastPayDate, PayOffDate);
		// A fresh bill number comes from the Back_Bill serial; iTerm and iAheadNum are still 0, so
		// the payoff bill carries term 0 and prepayment count 0.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = TransNo + sBillNo;
		inputPara = SetInputPara(inputPara, "TransNo", TransNo);
		inputPara = SetInputPara(inputPara, "BillNo", sBillNo);
		inputPara = SetInputPara(inputPara, "SerialNo", sSerialNo);
		inputPara = SetInputPara(inputPara, "AccDate", aPayOffDate);
		inputPara = SetInputPara(inputPara, "DeductType", "S");
		inputPara = SetInputPara(inputPara, "PutOutNo", PutOutNo);
		inputPara = SetInputPara(inputPara, "STerm", iTerm);
		inputPara = SetInputPara(inputPara, "AheadNum", iAheadNum);
		inputPara = SetInputPara(inputPara, "BillType", "08");
		inputPara = SetInputPara(inputPara, "PayDate", lastPayDate);
		// SendDate joins the requested payoff date with characters 11 to 18 of the current
		// timestamp, so getTodayNow must return at least 19 characters.
		inputPara = SetInputPara(inputPara, "SendDate", aPayOffDate+" "+StringFunction.getTodayNow().substring(11,19));
		inputPara = SetInputPara(inputPara, "Currency", myLoanBalance.getCurrency());
		inputPara = SetInputPara(inputPara, "OrgID", myLoanBalance.getOrgID());
		inputPara = SetInputPara(inputPara, "LoanTerm", myLoanBalance.getLoanTerm());
		inputPara = SetInputPara(inputPara, "BusinessType", myLoanBalance.getBusinessType());
		inputPara = SetInputPara(inputPara, "GracePeriod", myLoanBalance.getGracePeriod());
		inputPara = SetInputPara(inputPara, "CustomerType", myLoanBalance.getCustomerType());
		inputPara = SetInputPara(inputPara, "BankCodeNo", myLoanBalance.getBankCodeNo());
		inputPara = SetInputPara(inputPara, "TopBusinessType", myLoanBalance.getTopBusinessType());
		inputPara = SetInputPara(inputPara, "MonyInte", NumberTools.round(feeDeferredValue/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayMonyInte", NumberTools.round(feeInte/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "ConFeeInte", NumberTools.round(conFeeRemain, 2));
		
		//取总账科目余额
		HashMap ledgerBalance = LedgerGeneral.getBalance(myLoanBalance.getPutOutNo(), conn);
		if(ledgerBalance.size() > 0)
		{
			deferFeeBalance=NumberTools.toDouble(((Double)ledgerBalance.get("240101002")).doubleValue());
			corpFeeBalance=NumberTools.toDouble(((Double)ledgerBalance.get("112201009")).doubleValue());
		}
		
		//截至结清日未还的本息
		sSql="select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		psmt = conn.prepareStatement(sSql);
		psmt.setString(1, PutOutNo);
		psmt.setString(2, aPayOffDate);
		rs = psmt.executeQuery();
		if(rs.next())
		{
			CorpInte=rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		psmt.close();rs.close();
		
		// For TransModle 3 and 4 the dc columns summed over all terms replace CorpInte, and
		// PayOutAmt collects the unpaid dc outer and inner fines.
		if("3".equals(myLoanBalance.getTransModle()) || "4".equals(myLoanBalance.getTransModle()))
		{
			//挂账未还的本息及罚息
			sSql="select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ";
			psmt = conn.prepareStatement(sSql);
			psmt.setString(1, PutOutNo);
			rs = psmt.executeQuery();
			if(rs.next())
			{
				CorpInte=rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				payOutAmt=rs.getDouble("PayOutAmt");
			}
			psmt.close();rs.close();
		}
		// daiCorpInte stays 0 for TransModle 1 and takes CorpInte for 2, 3 and 4; payAmt below
		// becomes tolAmt only for TransModle 1 and stays 0 otherwise.
		if("2".equals(myLoanBalance.getTransModle()) || "3".equals(myLoanBalance.getTransModle()) || "4".equals(myLoanBalance.getTransModle()))
		{
			daiCorpInte=CorpInte;
		}
		
		inputPara = SetInputPara(inputPara, "PayDeferFee", NumberTools.round(deferFeeBalance-feeDeferredValue/30.0*iDays, 2));
		if("1".equals(myLoanBalance.getTransModle()))
		{
			payAmt=tolAmt;
		}
		inputPara = SetInputPara(inputPara, "PayDaiAmt", NumberTools.round(payAmt, 2));
		inputPara = SetInputPara(inputPara, "PayAmt", NumberTools.round(payAmt, 2));
		// PayCorpAmt and PayCorpFeeAmt use one formula: fee principal balance minus unpaid fee
		// principal minus the accrued part of the next term's fee. Example: 1000 - 200 - 60/30*15
		// = 770.00.
		inputPara = SetInputPara(inputPara, "PayCorpAmt", NumberTools.round(corpFeeBalance-leftFeeCorp-feeCorp/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayDeferFeeAmt", NumberTools.round(deferFeeBalance-feeDeferredValue/30.0*iDays, 2));
		// innerInteGap is inner interest less holdbalance from business_putout.
		double innerInteGap=payInnerInte-holdBalance;
		inputPara = SetInputPara(inputPara, "PayCorpFeeAmt", NumberTools.round(corpFeeBalance-leftFeeCorp-feeCorp/30.0*iDays, 2));
		inputPara = SetInputPara(inputPara, "PayDaiCorpInteAmt", NumberTools.round(daiCorpInte, 2));
		// Outside TransModle 3 and 4 both amounts start from limitSum plus innerInteGap; in 3 and
		// 4 they start from the overdue balance and add the dc fines, PayDaiChangAmt there being
		// unrounded and PayAcountAmt reduced by daiCorpInte.
		if(!"3".equals(myLoanBalance.getTransModle()) && !"4".equals(myLoanBalance.getTransModle()))
		{
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", NumberTools.round(limitSum+innerInteGap+daiCorpInte+payOutFine+payInteFine, 2));
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(limitSum+innerInteGap+payOutFine+payInteFine, 2));
		}
		else
		{
			inputPara = SetInputPara(inputPara, "PayDaiChangAmt", overDueBalance+payInnerInte+payOutAmt+payOutFine+payInteFine);
			inputPara = SetInputPara(inputPara, "PayAcountAmt", NumberTools.round(overDueBalance+payInnerInte+payOutAmt+payOutFine+payInteFine-daiCorpInte, 2));
		}
		// The limitSum, innerInteGap and daiCorpInte terms cancel, leaving corpFeeBalance -
		// feeCorp/30*iDays - deferFeeBalance - feeDeferredValue/30*iDays, unrounded. Example: 1000
		// - 60/30*15 - 400 - 30/30*15 = 555.
		inputPara = SetInputPara(inputPara, "PayLossAmt", limitSum+innerInteGap+corpFeeBalance-feeCorp/30.0*iDays+daiCorpInte-deferFeeBalance-feeDeferredValue/30.0*iDays-(limitSum+innerInteGap+daiCorpInte));
		
		//更新放款表中的应收费用
		sSql="UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		psmt = conn.prepareStatement(sSql);
		psmt.setDouble(1, leftFeeInte+feeInte/30.0*iDays);
		psmt.setDouble(2, leftFeeCorp+feeCorp/30.0*iDays);
		psmt.setString(3, SerialNo);
		psmt.executeUpdate();
		psmt.close();
		
		//业务计算
		new CalcAheadPay().CalcBackBill(inputPara, myBackBill);
		myBackBill.InsertBackBill();
		//记账
		LedgerDeal(myLedgerDetail,myLedgerGeneral,inputPara,register("LoanBalance",myLoanBalance).register("BackBill",myBackBill));
		
		myLedgerDetail.executeBatch();
		myLedgerGeneral.executeBatch();
		myBackBill.executeBatch();
		myLoanBalance.close();
		myLedgerDetail.close();
		myLedgerGeneral.close();
		myBackBill.close();
	}


    //还款 方法 
	public void IrrRepayLoan(String TransNo, String PutOutNo, double FreePayAmount,double PayForSum,double outInteFine,double innerInteFine,LoanBalance lb,String AccDate,String billNoTemp,Connection conn) throws Exception
    {
        // Posts a repayment of type 07 for a loan whose balance object the caller supplies. The
        // amount is applied in a fixed order to fee interest, fee principal, outer fine, inner
        // fine and PayForSum, and what is left becomes PayDaiAmt. lb is opened for update and
        // closed here, so the caller cannot use its statements afterwards.
        double actualTotle = 0;
        double dueInteCorp = 0.0;
        LedgerDetail d = new LedgerDetail();
        LedgerGeneral g = new LedgerGeneral();
        BackBill bb = new BackBill();
        lb.OpenUpdateLoanBalance(conn);
        d.OpenInsertLedgerDetail(conn);
        g.OpenUpAndInLedgerGeneral(conn);
        bb.OpenInsertBackBill(conn);
        HashMap IPs = new HashMap();
        double auctionIncome = 0;
        double poundage = 0;
        double Loaninte = 0.0;
        double fineInte = 0.0;
        double payDaiAmt = 0;
        double payForSum = 0;

        PreparedStatement ps = null;
        ResultSet rs = null;
        // auctionIncome holds outstanding fee interest and poundage outstanding fee principal from
        // business_putout, looked up with PutOutNo as serialno, both rounded to 2 decimals; both
        // stay 0 when no row matches.
        ps = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
        ps.setString(1, PutOutNo);
        rs = ps.executeQuery();
        if(rs.next()){
            auctionIncome = NumberTools.round(rs.getDouble("payfeeinte"),2);
            poundage = NumberTools.round(rs.getDouble("payfeecorp"),2);
        }
        rs.close();
        ps.close();

        String SerialNo;

        //------------------------------------还款计划编号 --------------------------------------------
        String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);

        SerialNo = TransNo+BillNo;

        IPs = SetInputPara(IPs, "TransNo", TransNo);
        IPs = SetInputPara(IPs, "BillNo", BillNo);
        IPs = SetInputPara(IPs, "SerialNo", SerialNo);
        IPs = SetInputPara(IPs, "AccDate", AccDate);
        IPs = SetInputPara(IPs, "DeductType", "S");
        IPs = SetInputPara(IPs, "PutOutNo", PutOutNo);
        IPs = SetInputPara(IPs, "STerm", lb.getSTerm());
        IPs = SetInputPara(IPs, "AheadNum", "0");
        IPs = SetInputPara(IPs, "BillType", "07");
        IPs = SetInputPara(IPs, "PayDate", AccDate);
        IPs = SetInputPara(IPs, "SendDate", AccDate+" "+StringFunction.getTodayNow().substring(11,19));
        IPs = SetInputPara(IPs, "Currency", lb.getCurrency());
        IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
        IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
        IPs = SetInputPara(IPs, "BusinessType", lb.getBusinessType());
        IPs = SetInputPara(IPs, "GracePeriod", lb.getGracePeriod());
        IPs = SetInputPara(IPs, "CustomerType", lb.getCustomerType());
        IPs = SetInputPara(IPs, "BankCodeNo", lb.getBankCodeNo());
        IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类
        //依次冲抵费用利息、费用本金、罚息和PayForSum，剩余部分记为PayDaiAmt
        if(FreePayAmount > auctionIncome){
            FreePayAmount = FreePayAmount - auctionIncome;
            Loaninte = auctionIncome;
        }else{
            Loaninte = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > poundage){
            FreePayAmount = FreePayAmount - poundage;
            fineInte = poundage;
        }else{
            fineInte = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > outInteFine){
            FreePayAmount = FreePayAmount - outInteFine;
            outInteFine = outInteFine;
        }else{
            outInteFine = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > innerInteFine){
            FreePayAmount = FreePayAmount - innerInteFine;
            innerInteFine = innerInteFine;
        }else{
            innerInteFine = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > PayForSum){
            FreePayAmount = FreePayAmount - PayForSum;
            PayForSum = PayForSum;
        }else{
            PayForSum = FreePayAmount;
            FreePayAmount = 0;
        }

        if(FreePayAmount > 0){
            payDaiAmt = FreePayAmount;
        }

        // fineInte carries the fee principal part and Loaninte the fee interest part; the two fine
        // values are passed unrounded under their keys as written.
        IPs = SetInputPara(IPs, "PayFeeCorp", NumberTools.round(fineInte,2));
        IPs = SetInputPara(IPs, "PayFeeInte", NumberTools.round(Loaninte,2));
        IPs = SetInputPara(IPs, "PayDaiAmt", NumberTools.round(payDaiAmt,2));
        IPs = SetInputPara(IPs, "PayForSum", NumberTools.round(PayForSum,2));
        IPs = SetInputPara(IPs, "ActualOutinteFine", outInteFine);
        IPs = SetInputPara(IPs, "ActuaLinnerInteFine", innerInteFine);
        // business_putout is reduced by exactly the applied fee interest and fee principal, so a
        // second call sees only what is left.
        ps = conn.prepareStatement(
                "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
        ps.setDouble(1, Loaninte);
        ps.setDouble(2, fineInte);
        ps.setString(3, PutOutNo);
        ps.executeUpdate();
        ps.close();

        // CalcAheadPay fills the type-07 bill; AheadNum was passed as the string "0" and STerm
        // comes from lb.
        CalcAheadPay cp = new CalcAheadPay();
        cp.CalcBackBill(IPs, bb);
		
        bb.InsertBackBill();
		
        LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
        d.executeBatch();
        g.executeBatch();
        bb.executeBatch();

        lb.close();
        d.close();
        g.close();

        bb.close();
    }

    public void AutoIrrPutOut(String TransNo, String BPutOutNo, String AccDate,Connection conn) throws Exception
    {
        // Posts the opening fee when a loan is released: the fee list is loaded into lb, the fee
        // with code 002 becomes lb's PayAmount1, the type-01 fees give openFee, and getFeeTolValue
        // gives the total account fee. LedgerDeal runs first, then insertBackBillDC writes the
        // type-01 bill from the same map. Any exception rolls back the connection and is rethrown.
        try{
            DateTools.getStringDate(AccDate);
            // BillNo comes from the Back_Bill serial and SerialNo is TransNo followed by it.
            String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo = TransNo+BillNo;
            LedgerDetail d = new LedgerDetail();
            LedgerGeneral g = new LedgerGeneral();
            BackBill bb = new BackBill();
            LoanBalance lb = new LoanBalance();
            bb.OpenInsertBackBill(conn);
            lb.OpenUpdateLoanBalance(conn);
            d.OpenInsertLedgerDetail(conn);
            g.OpenUpAndInLedgerGeneral(conn);
            lb.SetLoanBalance(BPutOutNo,conn);

            double totle = lb.getFeeTolValue();
            String payTotilName;
            HashMap IPs = new HashMap();

            AcctFeeInfo afi = new AcctFeeInfo();
            lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
            payTotilName = "002";
            double feeAmt = AcctFeeInfo.getFeeAmtByFeeCode(lb, payTotilName);
            lb.setPayAmount1(feeAmt);
            double openFee= 0;
            payTotilName ="01";
            openFee = AcctFeeInfo.getFeeAmtByType(lb, payTotilName);
            // PayFeeAmt is the rounded total and AccountFee the unrounded one; insertBackBillDC
            // stores PayFeeAmt as the bill's account fee and FeeAmt as its opening fee.
            IPs = SetInputPara(IPs, "PayFeeAmt", NumberTools.round(totle, 2));
            IPs = SetInputPara(IPs, "FeeAmt", openFee);
            IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
            IPs = SetInputPara(IPs, "BusinessType", lb.getBusinessType());
            IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
            IPs = SetInputPara(IPs, "TransNo", TransNo);
            IPs = SetInputPara(IPs, "BillType", "01");
            IPs = SetInputPara(IPs, "AccDate", AccDate);
            IPs = SetInputPara(IPs, "PayDate", AccDate);
            IPs = SetInputPara(IPs, "PutOutNo", BPutOutNo);
            IPs = SetInputPara(IPs, "Currency", lb.getCurrency());
            IPs = SetInputPara(IPs, "BillNo", BillNo);
            IPs = SetInputPara(IPs, "SerialNo", SerialNo);
            IPs = SetInputPara(IPs, "BankCodeNo", lb.getBankCodeNo());
            IPs = SetInputPara(IPs, "AccountFee", totle);
            IPs = SetInputPara(IPs, "FeeAmt", openFee);
            IPs = SetInputPara(IPs, "SendDate",   StringFunction.getTodayNow());
            IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类

            LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
            d.executeBatch();
            g.executeBatch();
            // insertBackBillDC executes and closes bb itself, which is why bb is not closed with
            // the other objects here.
            insertBackBillDC(lb, bb, AccDate, BillNo, IPs);

            lb.close();
            d.close();
            g.close();
            afi.close();
        }catch (Exception e){
            conn.rollback();
            throw e;
        }
    }


    /**
     * Fills bb by hand rather than through a calculator: term, prepayment count and every
     * interest, principal and fine amount are 0, BillType is 01, BillStatus 1, PayDate and AccDate
     * are AccDate, and the fees come from the PayFeeAmt and FeeAmt keys. It inserts, executes the
     * batch and closes bb, so the caller's BackBill cannot be used afterwards.
     */
    public void insertBackBillDC(LoanBalance lb,BackBill bb,String AccDate,String BillNo, HashMap<String, AttributeField> IPs) throws Exception {
        bb.setPutOutNo(lb.getPutOutNo());
        bb.setBillNo(BillNo);
        bb.setCurrency(lb.getCurrency());
        bb.setBillType("01");
        bb.setSTerm(0);
        bb.setAheadNum(0);
        bb.setTerm(0);
        bb.setPayDate(AccDate);
        bb.setAccDate(AccDate);
        bb.setPayInte(0);
        bb.setActualInte(0);
        bb.setPayInnerInte(0);
        bb.setActualInnerInte(0);
        bb.setPayOutInte(0);
        bb.setActualOverdueCorp(0);
        bb.setActualOutInte(0);
        bb.setPayInnerInteFine(0);
        bb.setPayOutInteFine(0);
        bb.setActualInnerInteFine(0);
        bb.setActualOutInteFine(0);
        bb.setBillStatus("1");
        bb.setAccountFee(getDoubleInputPara(IPs, "PayFeeAmt"));
        bb.setAccountOpenFee(getDoubleInputPara(IPs, "FeeAmt"));
        bb.setSendDate(StringFunction.getTodayNow());
        bb.InsertBackBill();
        bb.executeBatch();
        bb.close();
    }

    /**
     * Posts a prepayment bill of type 21 as a new bill of type 06. It reads the bill's loan and
     * AccDate, finds the fees of the term the prepayment falls in and the fee balances after the
     * previous term, accrues fees by day from the previous due date, increments the loan's
     * prepayment count and posts through CalcAheadPay and LedgerDeal.
     */
    public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn)
            throws Exception
    {
        String PutOutNo = "",AccDateBefore = "",TranSchannel="";
        double ActualOverdueCorp = 0.0;
        double feedeferredvalue = 0;
        double feeinte = 0;
        int putoutday = 0;
        double payamount1 = 0;
        LedgerDetail d = new LedgerDetail();
        LedgerGeneral g = new LedgerGeneral();
        LoanBalance lb = new LoanBalance();
        BackBill bb = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();
        bb.OpenUpdateBackBill(conn);
        lb.OpenUpdateLoanBalance(conn);
        lbs.OpenInsertLoanBackStatus(conn);
        lbs.OpenDeleteLoanBackStatus(conn);
        d.OpenInsertLedgerDetail(conn);
        g.OpenUpAndInLedgerGeneral(conn);

        bb.OpenInsertBackBill(conn);
        // This first read has no status filter; it only supplies PutOutNo, AccDate and channel for
        // the fee lookups.
        String sqlQuery2 = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel " +
                "  from back_bill bb where bb.billtype='21' and bb.billno=? ";
        PreparedStatement stProduce2 = conn.prepareStatement(sqlQuery2);
        stProduce2.setString(1, BillNo);
        ResultSet rsProduce2 = stProduce2.executeQuery();
        if (rsProduce2.next()){
            PutOutNo = rsProduce2.getString("PutOutNo");
            ActualOverdueCorp = rsProduce2.getDouble("ActualOverdueCorp");
            AccDateBefore = rsProduce2.getString("AccDate");
            TranSchannel = rsProduce2.getString("TranSchannel");
        }
        rsProduce2.close();
        stProduce2.close();
        lb.SetLoanBalance(PutOutNo,conn);
        // The term read is one past the highest term due before the bill's AccDate; nvl makes it
        // term 1 when no earlier due date exists. Its monthly fee values drive the day accrual.
        PreparedStatement ps = conn.prepareStatement("select paydate,"
                + " putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=?"
                + " and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
        ps.setString(1, PutOutNo);
        ps.setString(2, PutOutNo);
        ps.setString(3, AccDateBefore);
        ResultSet rs = ps.executeQuery();
        if (rs.next()){
            putoutday = rs.getInt("putoutday");
            feedeferredvalue = rs.getDouble("feedeferredvalue");
            feeinte = rs.getDouble("feeinte");
            payamount1 = rs.getDouble("payamount1");
        }
        rs.close();
        ps.close();
        double fee =0.0,payTotle =0.0;
        String PayDate = "";
        // When the loan's current term is 1, or no term falls due before the bill's AccDate, the
        // fees come from the loan's fee list (type-01 fees and the total fee) counted from the
        // release date; otherwise from the previous term's remaining fee and remaining fee
        // principal, counted from its due date.
        if(lb.getSTerm()==1){
            AcctFeeInfo afi = new AcctFeeInfo();
            lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
            fee = AcctFeeInfo.getFeeAmtByType(lb, "01");
            payTotle = lb.getFeeTolValue();
            PayDate = lb.getPutOutDate();
        }else {
            ps = conn.prepareStatement("select paydate,"
                    + " confeeremain,feeremaincorp from loanback_status where putoutno=?"
                    + " and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
            ps.setString(1, PutOutNo);
            ps.setString(2, PutOutNo);
            ps.setString(3, AccDateBefore);
            rs = ps.executeQuery();
            if (rs.next()) {
                fee = rs.getDouble("confeeremain");
                payTotle = rs.getDouble("feeremaincorp");
                PayDate = rs.getString("paydate");
            } else {
                AcctFeeInfo afi = new AcctFeeInfo();
                lb.setFeeList(afi.createAcctFeeInfoList(lb.getPutOutNo(),"Loan",conn));
                fee = AcctFeeInfo.getFeeAmtByType(lb, "01");
                payTotle = lb.getFeeTolValue();
                PayDate = lb.getPutOutDate();
            }
            rs.close();
            ps.close();
        }
        // The second read requires status 0 and type 21, so a bill already written off posts
        // nothing.
        ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate," +
                "Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp," +
                "PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill "
                + "WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        ps.setString(1, BillNo);
        rs = ps.executeQuery();
        double monyInte = 0,
                payDeferFee = 0,
                conFeeInte = 0;
        if (rs.next()){
            // The new bill gets a fresh number, while SerialNo is built from the source bill's
            // number.
            String NewSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
            String SerialNo = TransNo+BillNo;
            HashMap IPs = new HashMap();
            IPs = SetInputPara(IPs, "TransNo", TransNo);
            IPs = SetInputPara(IPs, "BillNo", NewSerialNo);
            IPs = SetInputPara(IPs, "SerialNo", SerialNo);
            IPs = SetInputPara(IPs, "AccDate", rs.getString("AccDate"));
            IPs = SetInputPara(IPs, "DeductType", "S");
            IPs = SetInputPara(IPs, "PutOutNo", rs.getString("PutOutNo"));
            IPs = SetInputPara(IPs, "STerm", rs.getInt("STerm"));
            IPs = SetInputPara(IPs, "Term", rs.getInt("STerm"));
            IPs = SetInputPara(IPs, "BillType", "06");
            IPs = SetInputPara(IPs, "PayDate", rs.getString("PayDate"));
            IPs = SetInputPara(IPs, "SendDate", rs.getString("SendDate"));
            // The prepayment count is raised on lb before it is put in the map, so the new bill
            // carries the next count.
            lb.setAheadNum(lb.getAheadNum()+1);
            IPs = SetInputPara(IPs, "AheadNum", lb.getAheadNum());
            IPs = SetInputPara(IPs, "Currency",lb.getCurrency());
            IPs = SetInputPara(IPs, "OrgID", lb.getOrgID());
            IPs = SetInputPara(IPs, "LoanTerm", lb.getLoanTerm());
            IPs = SetInputPara(IPs, "BusinessType",lb.getBusinessType());
            IPs = SetInputPara(IPs, "GracePeriod", lb.getGracePeriod());
            IPs = SetInputPara(IPs, "TopBusinessType", lb.getTopBusinessType());//业务类型大类
            IPs = SetInputPara(IPs, "PayInte", rs.getDouble("PayInte"));
            IPs = SetInputPara(IPs, "ActualInte", rs.getDouble("ActualInte"));
            IPs = SetInputPara(IPs, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
            IPs = SetInputPara(IPs, "ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
            IPs = SetInputPara(IPs, "PayAmount1",rs.getDouble("PayAmount1"));
            IPs = SetInputPara(IPs, "ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
            IPs = SetInputPara(IPs, "BankCodeNo",lb.getBankCodeNo());
            IPs = SetInputPara(IPs, "Poundage",rs.getDouble("Poundage"));
            IPs = SetInputPara(IPs, "batchserialno",rs.getString("batchserialno"));
            IPs = SetInputPara(IPs, "TranSchannel",TranSchannel);//交易渠道

            IPs = SetInputPara(IPs, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
            // days counts from the PayDate chosen above to the bill's AccDate. Example:
            // feedeferredvalue 60 and 15 days give MonyInte 30.00; the same ratio scales feeinte
            // and payamount1.
            int days = DateTools.getDays(PayDate, rs.getString("AccDate"));

            //按日折算：月费用/30*天数
            monyInte = feedeferredvalue/30.0*days;
            IPs = SetInputPara(IPs, "MonyInte", NumberTools.round(monyInte,2));

            conFeeInte = fee;
            IPs = SetInputPara(IPs, "PayMonyInte", NumberTools.round(feeinte/30.0*days,2));
            IPs = SetInputPara(IPs, "ConFeeInte", NumberTools.round(conFeeInte,2));
            double w1 = 0;                                  //财务总账金额
            // w1 is the deferred fee balance: subject 240103002 for TopBusinessType 020 with that
            // bank code, otherwise 240101002; it stays 0 when the loan has no balances.
            // PayDeferFee is w1 less the unrounded monyInte.
            HashMap firstFeeMap = LedgerGeneral.getBalance(lb.getPutOutNo(), conn);

            if (firstFeeMap.size() > 0) {
                if("020".equals(lb.getTopBusinessType())&&"RL20151210000001".equals(lb.getBankCodeNo())) {
                    w1 = (Double) firstFeeMap.get("240103002");
                }else{
                    w1 = (Double) firstFeeMap.get("240101002");
                }
            }
            payDeferFee = w1-monyInte;

            IPs = SetInputPara(IPs, "PayDeferFee", NumberTools.round(payDeferFee,2));
            IPs = SetInputPara(IPs, "PayFeeInte", NumberTools.round(feeinte/30.0*days,2));
            IPs = SetInputPara(IPs, "PayFeeCorp", NumberTools.round(payTotle,2));
            IPs = SetInputPara(IPs, "LateFeeAmt", rs.getDouble("Poundage"));
            // PayFeeCorpInte adds the bill's poundage to its actual prepayment amount, while
            // LateFeeAmt carries poundage alone.
            IPs = SetInputPara(IPs, "PayFeeCorpInte", rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
            IPs = SetInputPara(IPs, "PayPauntFeeAmt", NumberTools.round(payamount1/30.0*days,2));
            CalcAheadPay cp = new CalcAheadPay();
            cp.CalcBackBill(IPs, bb);
            bb.setBatchSerialNo(getStringInputPara(IPs, "batchserialno"));
            bb.InsertBackBill();
            LedgerDeal(d, g, IPs, register("LoanBalance", lb).register("BackBill", bb));
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            d.executeBatch();
            g.executeBatch();
            UpdateLedgerGeneral HandLG = new UpdateLedgerGeneral();
            HandLG.HandLedgerGeneral(getStringInputPara(IPs, "PutOutNo"), conn);
        }
        bb.close();
        lbs.close();
        lb.close();
        d.close();
        g.close();
        if (rs != null){
            rs.close();
        }
        if(ps != null) {
            ps.close();
        }
    }




	/**
	 * 处理含有提前还款金额的账务处理办法
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String DeductType,Connection conn) throws Exception {

		String MenuID ="";
		String TransChannel ="";
		double ActualOverdueCorp =0;
		String PutOutNo ="";

		// The schedule of the loan is rebuilt here: the temp copy is refreshed, rows are removed,
		// new rows are calculated by CalcAheadPay and inserted, and the source bill is updated in
		// place.
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
	
		// 批量语句打开
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		// 临时表相关语句
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		// The temp-table statements are opened with the others because the schedule is copied
		// aside before it is rebuilt.
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);

		// 查询当前的借据编号
		
		String sSql =" select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt_master = conn.prepareStatement(sSql);
		stmt_master.setString(1, BillNo);
		ResultSet rs_master = stmt_master.executeQuery();
		if (rs_master.next()) {
			PutOutNo = rs_master.getString("PutOutNo");
			ActualOverdueCorp = rs_master.getDouble("ActualOverdueCorp");
			TransChannel = rs_master.getString("TranSchannel");
		}
		rs_master.close();
		stmt_master.close();
		
		/**
		 * 一次性执行提前还款
		 */
		loanBalance.SetLoanBalance(PutOutNo, conn);
		// Except for the listed line id, the prepaid principal rounded to 2 decimals may not
		// exceed normal plus overdue balance; for example 5000.01 against 5000.00 throws before
		// any schedule row is touched.
		if(!"RL20150629000003".equals(loanBalance.getLineID())){
			if(NumberTools.round(ActualOverdueCorp,2)>NumberTools.round((loanBalance.getNormalBalance()+loanBalance.getOverDueBalance()),2)){
				throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
			}
		}
		// The temp copy of the schedule is refreshed (delete, then insert) before
		// DeleteLoanBackStatus runs for the loan and DeductType, so a copy of the current schedule
		// exists before rows are removed.
		loanBackStatus.DeleteLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatus.InsertLoanBackStatusTemp(PutOutNo, conn);
		loanBackStatus.DeleteLoanBackStatus(PutOutNo, DeductType, conn);

		// 查询未销账的提前还款电子回单
		StringBuffer sql = new StringBuffer();
		sql.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"+
				"Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge "+
				"FROM Back_Bill "+
				"WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		
		PreparedStatement bb = conn.prepareStatement(sql.toString());
		bb.setString(1,BillNo);
		ResultSet rs = bb.executeQuery();
		// Nothing below runs unless the bill is still in status 0 and of type 21.
		if(rs.next()){
			
			String SerialNo = TransNo	+ BillNo;
			HashMap hmBackBillPara;
			HashMap hmLoanBalancePara;
			
			// 设置基本参数
			hmBackBillPara   = new HashMap<String,AttributeField>();
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TransNo"	 ,TransNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 ,BillNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SerialNo"	 ,SerialNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AccDate"	 ,rs.getString("AccDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 ,"S");
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PutOutNo"	 ,rs.getString("PutOutNo"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "STerm"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "Term"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillType"	 ,rs.getString("BillType"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PayDate"	 ,rs.getString("PayDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SendDate"	 ,rs.getString("SendDate"));
			
			// 提前还款次数加1
			loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
			
			// hmLoanBalancePara continues from the map returned for the bill keys and carries the
			// raised prepayment count.
			hmLoanBalancePara = SetInputPara(hmBackBillPara  , "AheadNum"			,loanBalance.getAheadNum());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "Currency"			,loanBalance.getCurrency());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "OrgID"			,loanBalance.getOrgID());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "LoanTerm"			,loanBalance.getLoanTerm());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "BusinessType"			,loanBalance.getBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "GracePeriod"			,loanBalance.getGracePeriod());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "TopBusinessType"		,loanBalance.getTopBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayInte"		,rs.getDouble("PayInte"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualInte"		,rs.getDouble("ActualInte"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayOverdueCorp"			,rs.getDouble("PayOverdueCorp"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualOverdueCorp"			,rs.getDouble("ActualOverdueCorp"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PayAmount1"			,rs.getDouble("PayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "ActualPayAmount1"		,rs.getDouble("ActualPayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "BankCodeNo"		,loanBalance.getBankCodeNo());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "Poundage"		,rs.getDouble("Poundage"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara  , "PeriodAmount1"		,rs.getDouble("ActualPayAmount1"));
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "TopBusinessType",loanBalance.getTopBusinessType());
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "TranSchannel", TransChannel);
			
			// 获取日终值
			double ActualContractFeeNow = 0;
			// FeeInte is the actual prepayment amount minus the contract fee balance from the LAS
			// ledger: subject 112205004 for TopBusinessType 020 with that bank code, otherwise
			// 112201001. Example: 500 received against a balance of 320 gives 180.
			HashMap hmContractFee = LedgerGeneral.getBalance(PutOutNo,"LAS",conn);
			if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
				ActualContractFeeNow = NumberTools.toDouble((Double) hmContractFee.get("112205004"));
			}else{
				ActualContractFeeNow = NumberTools.toDouble((Double) hmContractFee.get("112201001"));

			}
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "FeeInte",rs.getDouble("ActualPayAmount1")-ActualContractFeeNow);
			double FeePoundage = 0;
			// AvgFeeAmt is the 240101001 balance only for that bank code with business type
			// 1010160, otherwise 0; AvgInte is 0 on this path.
			if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
				FeePoundage = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn).get("240101001")).doubleValue());
			}
			
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "AvgFeeAmt", FeePoundage);
			hmLoanBalancePara = SetInputPara(hmLoanBalancePara, "AvgInte",0.0d);
	
			// CalcLoanBackStatus fills the rebuilt schedule, which is inserted, and
			// CalcPreLoanBalance adjusts the balance; the bill keeps its number and is updated.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(hmLoanBalancePara,backBill);
			calcAheadPay.CalcLoanBackStatus(hmLoanBalancePara,loanBackStatus);
			calcAheadPay.CalcPreLoanBalance(hmLoanBalancePara,loanBalance);
			
			loanBackStatus.InsertLoanBackStatus();
			loanBalance.UpdateLoanBalance();
			backBill.UpdateBackBill();
			
			// 账务处理
			LedgerDeal(ledgerDetail, ledgerGeneral, hmLoanBalancePara, register("LoanBalance",loanBalance).register("BackBill", backBill));
	
			
			// 批量语句运行
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			// 需要刷新该借据各账户余额
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmLoanBalancePara, "PutOutNo"), conn);
		}
		
		// 关闭批量语句
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		// 资源关闭
		if(rs != null)
			rs.close();
		if(bb != null)
			bb.close();
	}
	
	
	/**
	 * 处理全额还款的账务处理办法
	 * @param TransNo
	 * @param BillNo
	 * @param DeductType
	 * @param conn
	 * @throws Exception
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String DeductType,Connection conn) throws Exception {

		String PutOutNo ="";
		String MenuID ="";
		String TransCode ="";
		String TransChannel ="";

		
		double actualFreePayAmount = 0;
		
		double actualFreeBankPayCorp = 0;
		double actualFreeBankPayInte = 0;
 
		double actualFreePayCorp = 0;
		double actualFreePayInte = 0;

		
		double actualPayAmount1 = 0;
		double actualOverdueCorp = 0;
		double actualInte = 0;
		double actualInnerInte = 0;
		double actualOutInte = 0;
		double actualInnerInteFine = 0;
		double actualOutInteFine = 0;
		
		double ManagerFeeInte = 0;
		double ManagerFeeCorp = 0;

		
		int i =0;

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBackStatus tempLoanBackStatus = new LoanBackStatus();
		
		// A new bill number is taken at the start; it is the bill number for the type-21 path and
		// the tail of SerialNo on every path.
		String Serialno = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// 批量语句打开
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// The general ledger uses separate update and insert statements here instead of the
		// combined one.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);

		// 查询待处理的电子回单
		StringBuffer sql = new StringBuffer();
		// The bill is read by number alone, without a status filter, so the bill type decides
		// which path follows.
		sql.append("Select PutOutNo,STerm,AheadNum,BillType,PayDate,"+
				"Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,"+
				"ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
				"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"
				+"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,"
				+"FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag,ManagerFeeInte,ManagerFeeCorp "
				+ " FROM Back_Bill"
				+ " WHERE  BillNo=?  ");

		PreparedStatement bb = conn.prepareStatement(sql.toString());
		bb.setString(1,BillNo);
		ResultSet rs = bb.executeQuery();
		if(rs.next()){
			
			String SerialNo = TransNo	+ Serialno;
			String tPutOutNo = rs.getString("PutOutNo");
			String tBillType = rs.getString("BillType");

			
			double tActualPayAmount1 = rs.getDouble("ActualpayAmount1");
			double tActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			double tActualInte =  rs.getDouble("ActualInte");
			double tActualInnerInte = rs.getDouble("ActualInnerInte");
			double tActualOutInte = rs.getDouble("ActualOutInte");
			double tActualInnerInteFine = rs.getDouble("ActualInnerInteFine");
			double tActualOutInteFine = rs.getDouble("ActualOutInteFine");
			// 银行侧实还
			double FreeBankPayCorp = rs.getDouble("FreeBankPayCorp");
			double FreeBankPayInte = rs.getDouble("FreeBankPayInte");
			double FreePayAmount = rs.getDouble("FreePayAmount");
			// 中台侧实还
			double FreePayCorp = rs.getDouble("FreePayCorp");
			double FreePayInte = rs.getDouble("FreePayInte");
			String bankflag = rs.getString("bankflag");
			
			int sTerm = rs.getInt("STerm");
			
			double tManagerFeeInte = rs.getDouble("ManagerFeeInte");
			double tManagerFeeCorp = rs.getDouble("ManagerFeeCorp");
			
			HashMap hmBackBillPara;
			
			// 设置基本参数
			hmBackBillPara = new HashMap <String,AttributeField>();
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TransNo"	 ,TransNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 ,Serialno);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SerialNo"	 ,SerialNo);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AccDate"	 ,rs.getString("AccDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 ,"S");
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PutOutNo"	 ,rs.getString("PutOutNo"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "STerm"		 ,rs.getInt("STerm"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "AheadNum"	 ,rs.getInt("AheadNum"));
			
			// 罚息置0
			hmBackBillPara = SetInputPara(hmBackBillPara  , "dcActualInnerFine"		 	,0);
			hmBackBillPara = SetInputPara(hmBackBillPara  , "dcActualOutFine"			,0);
			
			// Type 21 produces a new type-15 bill under the fresh number carrying the six Free
			// amounts; type 15 posts against the source bill number with DeductType B. Any other
			// type sets no BillType key and goes through the CalcLoanPay path below.
			if(tBillType.equals("21")){
				hmBackBillPara = SetInputPara(hmBackBillPara  , "BillType"	 ,"15");
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayAmount"	 ,rs.getDouble("FreePayAmount"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeConsultAmount"	 ,rs.getDouble("FreeConsultAmount"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayCorp"	 ,rs.getDouble("FreePayCorp"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayInte"	 ,rs.getDouble("FreePayInte"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayCorp"	 ,rs.getDouble("FreeBankPayCorp"));
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayInte"	 ,rs.getDouble("FreeBankPayInte"));
				
				
			}else if(tBillType.equals("15")){
				
				GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
				LoanBackStatus tCLoanBackStatus = new LoanBackStatus();
				// tCLoanBackStatus is the schedule row of the bill's term, used to cap the dc
				// amounts.
				tCLoanBackStatus = getLedgerDetailList.getStemLoanBackList(tPutOutNo,sTerm,conn);
				// 首先银行侧还款金额为空,即默认没有实际还款 包含全额还款和列账日还款入账
				hmBackBillPara = SetInputPara(hmBackBillPara  , "BillNo"		 	,BillNo);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "DeductType"	 	,"B");
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayAmount"	,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeConsultAmount"			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayCorp"	 			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreePayInte"	 ,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayCorp"	 			,0);
				hmBackBillPara = SetInputPara(hmBackBillPara  , "FreeBankPayInte"	 ,0);
				
				// CL: the bill's actual amounts are used as they are, and dc principal and
				// interest are capped by what is still open in the term. Example: dc principal
				// 1000 with 400 paid leaves 600, so 500 overdue principal gives dcActualCorp 500
				// and 700 gives 600. The dc fines take the manager fee amounts, replacing the
				// zeros set above.
				if("CL".equals(bankflag)){
				
				hmBackBillPara = SetInputPara(hmBackBillPara  , "ActualpayAmount1"		 ,tActualPayAmount1);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOverdueCorp"		 ,tActualOverdueCorp);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInte"		 ,tActualInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInte"		 ,tActualInnerInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInte"		 ,tActualOutInte);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInteFine"	 ,tActualInnerInteFine);
				hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInteFine"		 ,tActualOutInteFine);
				if((tCLoanBackStatus.getDcPayCorp()-tCLoanBackStatus.getDcActualCorp())>tActualOverdueCorp){
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualCorp",tActualOverdueCorp);
				}else{
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualCorp",tCLoanBackStatus.getDcPayCorp()-tCLoanBackStatus.getDcActualCorp());
					}
				if((tCLoanBackStatus.getDcPayInte()-tCLoanBackStatus.getDcActualInte())> (tActualInte+tActualInnerInte+tActualOutInte)){
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInte",(tActualInte+tActualInnerInte+tActualOutInte));
				}else{
					hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInte",tCLoanBackStatus.getDcPayInte()-tCLoanBackStatus.getDcActualInte());
				}
				hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualInnerFine",tManagerFeeInte);
				hmBackBillPara = SetInputPara(hmBackBillPara,"dcActualOutFine",tManagerFeeCorp);
				
				}else if("TQ".equals(bankflag)){
					// TQ: the prepayment amount is FreePayAmount, principal is FreeBankPayCorp
					// plus FreePayCorp and interest FreePayInte plus FreeBankPayInte; the dc fine
					// keys stay 0. Any other bankflag sets no actual amounts.
					hmBackBillPara = SetInputPara(hmBackBillPara  , "ActualpayAmount1"		 ,FreePayAmount);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOverdueCorp"		 ,FreeBankPayCorp+FreePayCorp);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInte"		 ,FreePayInte+FreeBankPayInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInte"		 ,tActualInnerInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInte"		 ,tActualOutInte);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualInnerInteFine"	 ,tActualInnerInteFine);
					hmBackBillPara = SetInputPara(hmBackBillPara  ,"ActualOutInteFine"		 ,tActualOutInteFine);
				}
				
			}
			
			// Channel, due date and send date come from the source bill on every path.
			hmBackBillPara = SetInputPara(hmBackBillPara  , "TranSchannel"		 ,rs.getString("Transchannel"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "PayDate"		 ,rs.getString("PayDate"));
			hmBackBillPara = SetInputPara(hmBackBillPara  , "SendDate"		 ,rs.getString("SendDate"));
			// 根据借据号获取相关的余额等数据
			loanBalance.SetLoanBalance(getStringInputPara(hmBackBillPara, "PutOutNo"), conn);
			// 设置贷款余额参数
			hmBackBillPara = SetInputPara(hmBackBillPara  , "Currency"	 		,loanBalance.getCurrency());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "OrgID"		 		,loanBalance.getOrgID());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "LoanTerm"			,loanBalance.getLoanTerm());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "BusinessType"		,loanBalance.getBusinessType());
			hmBackBillPara = SetInputPara(hmBackBillPara  , "GracePeriod"		,loanBalance.getGracePeriod());
			hmBackBillPara = SetInputPara(hmBackBillPara  ,"BankCodeNo"			,loanBalance.getBankCodeNo());
			hmBackBillPara = SetInputPara(hmBackBillPara	 ,"TopBusinessType"		 , loanBalance.getTopBusinessType() );
			
			CalcAheadPay  cCalcAheadPay = new CalcAheadPay();
			// Type 21 inserts the new bill and then settles the consult fee kept on the term 999
			// row of the loan.
			if("21".equals(tBillType)){

				// 计算电子回单表
				cCalcAheadPay.CalcBackBill(hmBackBillPara, backBill);
				backBill.InsertBackBill();
				
				GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
				LoanBackStatus tLoanBackStatus = new LoanBackStatus();
				tLoanBackStatus =getLedgerDetailList.getStemLoanBackList(tPutOutNo,999, conn);
				
				// 统一更新StemBack_List的服务费相关字段ActualConsuleFee、PayOffFlag
				loanBackStatus.OpenUpdateLoanBackStatusConsultFee(conn);
				// If the outstanding consult fee exceeds FreeConsultAmount, only that amount is
				// recorded and the row stays open; otherwise the outstanding amount is recorded
				// and the row is marked paid. Example: 300 outstanding with 120 free gives flag 0
				// and 120; 100 outstanding gives flag 1 and 100.
				if((tLoanBackStatus.getConsuleFee()-tLoanBackStatus.getActualConsuleFee())>rs.getDouble("FreeConsultAmount")){
					loanBackStatus.setPayOffFlag("0");
					//实际使用的服务费
					loanBackStatus.setActualConsuleFee(rs.getDouble("FreeConsultAmount"));
				}else{
					loanBackStatus.setPayOffFlag("1");
					loanBackStatus.setActualConsuleFee((tLoanBackStatus.getConsuleFee()-tLoanBackStatus.getActualConsuleFee()));
				}
				loanBackStatus.setAccDate(rs.getString("AccDate"));
				loanBackStatus.setAheadNum(0);
				loanBackStatus.setPutOutNo(tPutOutNo);
				loanBackStatus.setSTerm(999);
				loanBackStatus.UpdateLoanBackStatusConsultFee();
				loanBackStatus.executeBatch();
				
			}else{
				
				// Other bill types update the source bill, the term's schedule and the loan
				// balance through CalcLoanPay; the bill and schedule batches run at once so the
				// next step works on the updated rows.
				backBill.OpenUpdateBackBill(conn);

				// LoanBackStatus
				loanBackStatus.OpenUpdateSql(conn);
				loanBackStatus.OpenInsertLoanBackStatus(conn);

				// LoanBalance
				loanBalance.OpenUpdateLoanBalance(conn);

				CalcLoanPay calcLoanPay = new CalcLoanPay();

				// 计算电子回单表
				calcLoanPay.CalcBackBill(hmBackBillPara, backBill);
				// The written-off flag is set after CalcBackBill so that the value sent is 1
				// whatever the calculation produced.
				backBill.setBillStatus("1");//将要处理的电子回单流水的销账标记更新为已销账
				backBill.UpdateBackBill();
				backBill.executeBatch();

				// 计算还款计划的还款情况
				calcLoanPay.CalcLoanBackStatus(hmBackBillPara, loanBackStatus);
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();

				// CalcLoanBalanceLoanStatus receives the connection after the schedule batch has
				// run.
				calcLoanPay.CalcLoanBalanceLoanStatus(hmBackBillPara, loanBalance, conn);
				loanBalance.UpdateLoanBalance();

				// LoanBackStatus
				tempLoanBackStatus.OpenUpdateLoanBackStatusPayOffFlag(conn);

				// 计算还款明细表
				calcLoanPay.CalcUpdateLoanBackStatus(hmBackBillPara, tempLoanBackStatus, loanBalance, conn);

				// CalcUpdateLoanBackStatus sets payoff flags with the updated balance; they are
				// written through the separate statement on tempLoanBackStatus.
				tempLoanBackStatus.UpdateLoanBackStatusPayOffFlag();
				tempLoanBackStatus.executeBatch();
			}

			// 账务处理
			LedgerDeal(ledgerDetail, ledgerGeneral, hmBackBillPara, register("BackBill", backBill).register("LoanBalance", loanBalance));

			// 批量语句运行
			backBill.executeBatch();
			// LedgerDeal has run for both paths on the final map; the remaining batches and then
			// HandLedgerGeneral follow.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			loanBalance.executeBatch();
			// 需要刷新该借据各账户余额
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hmBackBillPara, "PutOutNo"), conn);
		}
		
		// 关闭批量语句
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBalance.close();
		tempLoanBackStatus.close();
		loanBackStatus.close(); 
		
		// 资源关闭
		if(rs != null)
			rs.close();
		if(bb != null)
			bb.close();
	}



	/**
	 * Posts a consult-fee bill in status 0 as a new bill under a fresh number with DeductType B,
	 * inserting it instead of updating the source, then writes balance and ledger and refreshes
	 * ledger totals.
	 */
	public void IRRHandPayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenInsertBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		// a new bill number is generated for the inserted back bill
    		String AccountNo = DBFunction.getSerialNo("Back_Bill", "BillNo","",null);
    		String SerialNo = TransNo + AccountNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", AccountNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "B");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.InsertBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		loanBalance.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	loanBalance.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }
	
	/**
	 * Posts a status-0 consult-fee bill in place: checkBalance first requires the bill's own
	 * subject (InteSubjectNo) to hold at least the actual consult fee, else it throws as a likely
	 * duplicate; the existing bill is then updated with DeductType S and posted.
	 */
	public void HandPayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		// Example: a subject balance of 200 against an actual consult fee of 250 throws; a
    		// balance of 250 or more lets the posting go on.
    		if(this.checkBalance(Rs.getString("PutOutNo"), Rs.getString("InteSubjectNo"), Rs.getDouble("ActualConsultFee"), conn)){
    			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
    		}
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", BillNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.UpdateBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		// The bill, balance, ledger-detail and general-ledger batches are executed here.
    		// HandLedgerGeneral then reads the loan's ledger from the database by PutOutNo, so it
    		// must stay after all four batches.
    		backBill.executeBatch();
    		loanBalance.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	loanBalance.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }

	/**
	 * Reads a bill already in status 1 and posts a new type-00 bill whose number is TransNo
	 * followed by the source bill number, the same value as SerialNo; consult fee and prepayment
	 * amounts are copied from the source.
	 */
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	backBill.OpenInsertBackBill(conn);
    	PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet Rs = ps.executeQuery();
		if (Rs.next()) {
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", SerialNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input = this.SetInputPara(Input, "BillType",  "00");
    		Input = this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input = this.SetInputPara(Input, "SendDate", Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
    		Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.InsertBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		loanBalance.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	loanBalance.close();
    	if(Rs!=null)	{Rs.close();}
		if(ps!=null)	{ps.close();}
    }
	
	/**
	 * Posts a status-0 prepayment consult-fee bill in place after two balance checks: the actual
	 * consult fee against one fee subject and the actual prepayment amount against another; either
	 * shortfall throws as a likely duplicate.
	 */
	public void HandPrePayConFee(String TransNo, String BillNo, String HandlerStruts, Connection conn) throws Exception {
    	@SuppressWarnings("unused")
		String ProcessNo="";
    	LedgerDetail ledgerDetail=new LedgerDetail();
    	LedgerGeneral ledgerGeneral=new LedgerGeneral();
    	LoanBalance loanBalance=new LoanBalance();
    	BackBill backBill=new BackBill();
    	backBill.OpenUpdateBackBill(conn);
    	loanBalance.OpenUpdateLoanBalance(conn);
    	ledgerDetail.OpenInsertLedgerDetail(conn);
    	ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
    	PreparedStatement pra=conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
    	pra.setString(1, BillNo);
    	ResultSet Rs=pra.executeQuery();
    	if(Rs.next()){
    		loanBalance.SetLoanBalance(Rs.getString("PutOutNo"), conn);
    		// the subject numbers checked depend on business type and bank code
    		if("020".equals(loanBalance.getTopBusinessType()) && "RL20151210000001".equals(loanBalance.getBankCodeNo())){
    			// Each checkBalance call throws when no ledger_general row of the contract reaches
    			// the amount, so both subjects must hold enough before anything is staged.
    			if(this.checkBalance(Rs.getString("PutOutNo"), "112205006", Rs.getDouble("ActualConsultFee"), conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
        		if(this.checkBalance(Rs.getString("PutOutNo"), "112205005", Rs.getDouble("ActualPayAmount1"),conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
    		}else{
    			if(this.checkBalance(Rs.getString("PutOutNo"), "112201006", Rs.getDouble("ActualConsultFee"), conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
        		if(this.checkBalance(Rs.getString("PutOutNo"), "112201005", Rs.getDouble("ActualPayAmount1"),conn)){
        			throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
        		}
    		}
    		String SerialNo = TransNo + BillNo;
    		HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
    		Input=this.SetInputPara(Input, "TransNo", TransNo);
    		Input=this.SetInputPara(Input, "BillNo", BillNo);
    		Input=this.SetInputPara(Input, "SerialNo", SerialNo);
    		Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
    		Input=this.SetInputPara(Input, "DeductType", "S");
    		Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
    		Input=this.SetInputPara(Input, "BillType",  Rs.getString("BillType"));
    		Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
    		Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
    		loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
    		Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
    		Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
    		Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
    		Input=this.SetInputPara(Input, "DisDate",  loanBalance.getDisDate());
    		Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
    		Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
    		Input=this.SetInputPara(Input, "ConsultFee",  Rs.getDouble("ConsultFee"));
    		Input=this.SetInputPara(Input, "ActualConsultFee",  Rs.getDouble("ActualConsultFee"));
    		Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
    		Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
    		Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
    		Input=this.SetInputPara(Input, "TopBusinessType", loanBalance.getTopBusinessType());
    		Input=this.SetInputPara(Input, "TranSchannel", Rs.getString("transchannel"));
    		CalcLoanPay CalcLoanPay = new CalcLoanPay();
    		CalcLoanPay.CalcBackBill(Input, backBill);
    		backBill.UpdateBackBill();
    		loanBalance.UpdateLoanBalance();
    		this.LedgerDeal(ledgerDetail, ledgerGeneral, Input, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
    		backBill.executeBatch();
    		loanBalance.executeBatch();
    		ledgerDetail.executeBatch();
    		ledgerGeneral.executeBatch();
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);	    		
    	}
    	backBill.close();
    	loanBalance.close();
    	ledgerDetail.close();
    	ledgerGeneral.close();
    	if(Rs!=null){Rs.close();}
    	if(pra!=null){pra.close();}
    }
	
	/**
	 * Returns the next value of sequence SEQ_CLEAN through StringTools.getSequence.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}

	/**
	 * Posts a status-0 bill to the bill, schedule and balance tables only: it runs the duplicate
	 * check, calculates with CalcLoanBackStatus and CalcLoanBalance and writes the three batches,
	 * but makes no LedgerDeal call before HandLedgerGeneral refreshes the totals.
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String HandlerStruts,Connection conn) throws Exception {


		@SuppressWarnings("unused")
		String ProcessNo="";
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus=new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		PreparedStatement pra = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte," +
				"ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine," +
				"PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney"+
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		pra.setString(1, BillNo);
		ResultSet Rs = pra.executeQuery();
		if(Rs.next()){
			if(this.check(Rs.getString("PutOutNo"), Rs.getInt("STerm"), Rs.getInt("AheadNum"),
			             Rs.getDouble("ActualOverdueCorp"), Rs.getDouble("ActualInte"), Rs.getDouble("ActualInnerInte"), 
			             Rs.getDouble("ActualOutInte"), Rs.getDouble("ActualInnerInteFine"),
			             Rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo = TransNo + BillNo;
			HashMap<String, AttributeField> Input = new HashMap<String, AttributeField>();
			Input=this.SetInputPara(Input, "TransNo", TransNo);
			Input=this.SetInputPara(Input, "BillNo", BillNo);
			Input=this.SetInputPara(Input, "SerialNo", SerialNo);
			Input=this.SetInputPara(Input, "AccDate", Rs.getString("AccDate"));
			Input=this.SetInputPara(Input, "DeductType", "S");
			Input=this.SetInputPara(Input, "PutOutNo", Rs.getString("PutOutNo"));
			Input=this.SetInputPara(Input, "STerm",  Rs.getInt("STerm"));
			Input=this.SetInputPara(Input, "AheadNum",  Rs.getInt("AheadNum"));
			Input=this.SetInputPara(Input, "BillType", Rs.getString("BillType"));
			Input=this.SetInputPara(Input, "PayDate",  Rs.getString("PayDate"));
			Input=this.SetInputPara(Input, "SendDate",  Rs.getString("SendDate"));
			loanBalance.SetLoanBalance(this.getStringInputPara(Input, "PutOutNo"), conn);
			Input=this.SetInputPara(Input, "Currency",  loanBalance.getCurrency());
			Input=this.SetInputPara(Input, "OrgID",  loanBalance.getOrgID());
			Input=this.SetInputPara(Input, "LoanTerm",  loanBalance.getLoanTerm());
			Input=this.SetInputPara(Input, "BusinessType",  loanBalance.getBusinessType());
			Input=this.SetInputPara(Input, "GracePeriod",  loanBalance.getGracePeriod());
			Input=this.SetInputPara(Input, "PayInte",  Rs.getDouble("PayInte"));
			Input=this.SetInputPara(Input, "ActualInte",  Rs.getDouble("ActualInte"));
			Input=this.SetInputPara(Input, "PayInnerInte",  Rs.getDouble("PayInnerInte"));
			Input=this.SetInputPara(Input, "ActualInnerInte",  Rs.getDouble("ActualInnerInte"));
			Input=this.SetInputPara(Input, "PayOverdueCorp",  Rs.getDouble("PayOverdueCorp"));
			Input=this.SetInputPara(Input, "PayOutInte",  Rs.getDouble("PayOutInte"));
			Input=this.SetInputPara(Input, "ActualOverdueCorp",  Rs.getDouble("ActualOverdueCorp"));
			Input=this.SetInputPara(Input, "ActualOutInte",  Rs.getDouble("ActualOutInte"));
			Input=this.SetInputPara(Input, "PayInnerInteFine",  Rs.getDouble("PayInnerInteFine"));
			Input=this.SetInputPara(Input, "PayOutInteFine",  Rs.getDouble("PayOutInteFine"));
			Input=this.SetInputPara(Input, "ActualInnerInteFine",  Rs.getDouble("ActualInnerInteFine"));
			Input=this.SetInputPara(Input, "ActualOutInteFine",  Rs.getDouble("ActualOutInteFine"));
			Input=this.SetInputPara(Input, "ActualPayAmount1",  Rs.getDouble("ActualPayAmount1"));
			Input=this.SetInputPara(Input, "PayAmount1",  Rs.getDouble("PayAmount1"));
			Input=this.SetInputPara(Input, "BankCodeNo",  loanBalance.getBankCodeNo());
			Input=this.SetInputPara(Input, "PayMoney", Rs.getDouble("PayMoney"));
			Input=this.SetInputPara(Input, "ActualPayMoney", Rs.getDouble("ActualPayMoney"));
			Input=this.SetInputPara(Input, "CustomerType",  loanBalance.getCustomerType());
			
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			CalcLoanPay.CalcBackBill(Input, backBill);
			CalcLoanPay.CalcLoanBackStatus(Input, loanBackStatus);
			CalcLoanPay.CalcLoanBalance(Input, loanBalance);

			loanBackStatus.UpdateSql();
			backBill.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(Input, "PutOutNo"), conn);				    		
			
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		if(Rs!=null){Rs.close();}
		if(pra!=null){pra.close();}
	}

	/**
	 * Delegates with return channel 10, passing jsonData on as the date argument of the
	 * four-argument overload.
	 */
	public void BatchPayAcc(String TransNo, String jsonData,Connection conn) throws Exception {
		BatchPayAcc(TransNo, jsonData, "10", conn);
	}



	
	/**
	 * Posts pending deductions from Deduct_Data: each row with ActualAmount1 above 0 becomes a
	 * type-22 bill numbered from the date prefix, its amount spread over the row's actual
	 * components, and each row read has its deduction record deleted. Work is committed in chunks
	 * of 500 bills; on failure only work since the last commit is rolled back.
	 */
	public void BatchPayAcc(String tRunNo,String stimedate,String tReturnChannel,Connection connection) throws Exception {
		String stimeyeardate=DateTools.getStringDate(stimedate);
		// Bill numbers are the date string followed by an 8-digit counter continuing after the
		// highest existing one; if getMaxNo returns 41, the first new number ends in 00000042.
		int maxmumbillno=NumberTools.getMaxNo("Back_Bill","BillNo",stimeyeardate,8,connection);
		String billno="";
		String SerialNo="";
		String LoanTerm="";
		String ContractNo="";
		String BillType="";
		String putoutno_old="";
		double PayInte=0.00;
		double ActualInte=0.00;
		double PayInnerInte=0.00;
		double ActualInnerInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double PayOverdueCorp=0.00;
		double ActualOverdueCorp=0.00;
		double PayInnerInteFine=0.00;
		double ActualInnerInteFine=0.00;
		double PayOutInteFine=0.00;
		double ActualOutInteFine=0.00;
		double PayAmount1=0.00;
		double ActualAmount1=0.00;
		double ActualAmount2=0.00;
	    double ActualAmount3=0.00;
	    double ActualPayAmount1=0.00;
		
		double dPayAmount1 = 0.0D;
		double dPayInnerInteFine = 0.0D;
		double dPayOutInteFine = 0.0D;
		double dActualOutInteFine = 0.0D;
		double dActualInnerInteFine = 0.0D;
		double dActualOutInte = 0.0D;
		double dActualInnerInte = 0.0D;
		double dActualInte = 0.0D;
		double dActualOverdueCorp = 0.0D;
		double dPayAmount1Tmp = 0.0D;
		String DeductAccNo = "";
		String DeductAccNo1 = "";
		String DeductAccNo2 = "";
		String PutOutNo = "";
		ArrayList<String> sBillNos = new ArrayList<String>();
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill updateBackBill = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();		
		LoanBalance loanBalance = new LoanBalance();
		DeductData deductData = new DeductData();
		backBill.OpenInsertBackBill(connection);
		updateBackBill.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		deductData.OpenDeleteDeductData(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement lbselect = connection.prepareStatement("Select * " +
											" From Loan_Balance Where PutOutNo = ? ");
		// Rows need a positive total of actual amounts, a loan in status 0 or 1 and no transfer
		// contract; ordering by PutOutNo lets the loop reload the balance only when the loan
		// changes.
		PreparedStatement psal = connection.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno  and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1')  and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		ResultSet sal = psal.executeQuery();
		try {			
			while(sal.next()){
				String tPutOutNo = sal.getString("PutOutNo");
				// LoanBalance is reloaded only on a new PutOutNo, so consecutive terms of one loan
				// share the loaded object.
				if(PutOutNo.equals("")||!PutOutNo.equals(tPutOutNo)){	
					lbselect.setString(1,tPutOutNo);
					ResultSet lbs1 = lbselect.executeQuery();
					if(lbs1.next()){
						loanBalance.SetLoanBalance(lbs1);
					}
					lbs1.close();
					PutOutNo = tPutOutNo;
				}
				HashMap<String,AttributeField> params = new HashMap<String,AttributeField>();

	            PayOverdueCorp = sal.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = sal.getDouble("ActualOverdueCorp");
	            PayInte = sal.getDouble("PayInte");
	            ActualInte = sal.getDouble("ActualInte");
	            PayInnerInte = sal.getDouble("PayInnerInte");
	            ActualInnerInte = sal.getDouble("ActualInnerInte");
	            PayOutInte = sal.getDouble("PayOutInte");
	            ActualOutInte = sal.getDouble("ActualOutInte");
	            PayInnerInteFine = sal.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = sal.getDouble("ActualInnerInteFine");
	            PayOutInteFine = sal.getDouble("PayOutInteFine");
	            ActualOutInteFine = sal.getDouble("ActualOutInteFine");
	            PayAmount1 = sal.getDouble("PayAmount1");
	            ActualPayAmount1 = sal.getDouble("ActualPayAmount1");
	            ActualAmount1 = sal.getDouble("ActualAmount1");
	            ActualAmount2 = sal.getDouble("ActualAmount2");
	            ActualAmount3 = sal.getDouble("ActualAmount3");
	            DeductAccNo =  sal.getString("DeductAccNo");
	            DeductAccNo1 =  sal.getString("DeductAccNo1");
	            DeductAccNo2 = sal.getString("DeductAccNo2");
	            
	            // The d copies are the remaining caps for each component of this row and are reset
	            // from the row on every iteration.
	            dActualOutInteFine = ActualOutInteFine;
	            dActualInnerInteFine = ActualInnerInteFine;
	            dActualOutInte = ActualOutInte;
	            dActualInnerInte = ActualInnerInte;
	            dActualInte = ActualInte;
	            dActualOverdueCorp = ActualOverdueCorp;
				
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());				
				params = SetInputPara(params,"PayCurrentCorp",sal.getDouble("PayCurrentCorp"),false);
				params = SetInputPara(params,"PayInte",PayInte);
				params = SetInputPara(params,"ActualCurrentCorp",sal.getDouble("ActualCurrentCorp"),false);
				params = SetInputPara(params,"PayDefaultCorp",sal.getDouble("PayDefaultCorp"),false);
				params = SetInputPara(params,"PayInnerInte",PayInnerInte,false);
				params = SetInputPara(params,"ActualDefaultCorp",sal.getDouble("ActualDefaultCorp"),false);
				params = SetInputPara(params,"PayOverdueCorp",PayOverdueCorp,false);
				params = SetInputPara(params,"PayOutInte",PayOutInte,false);
				params = SetInputPara(params,"PayInnerInteFine",PayInnerInteFine,false);
				params = SetInputPara(params,"PayOutInteFine",PayOutInteFine,false);
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID(),false);
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod(),false);
				params = SetInputPara(params,"TransNo", tRunNo,false);
				params = SetInputPara(params,"BillType","22",false);
				params = SetInputPara(params,"AccountFlag",sal.getString("AccountFlag"),false);
				params = SetInputPara(params,"AccDate",stimedate,false);
				params = SetInputPara(params,"DeductType","B",false);
				params = SetInputPara(params,"ReturnChannel",tReturnChannel,false);
				params = SetInputPara(params,"PutOutNo",PutOutNo,false);
				params = SetInputPara(params,"STerm",sal.getInt("STerm"),false);
				params = SetInputPara(params,"AheadNum",sal.getInt("AheadNum"),false);
				params = SetInputPara(params,"PayDate",sal.getString("PayDate"),false);
				params = SetInputPara(params,"Currency",loanBalance.getCurrency(),false);
				params = SetInputPara(params,"DeductAccNo1","",false);
				params = SetInputPara(params,"DeductAccNo2","",false);
				params = SetInputPara(params,"PayAmount1",PayAmount1,false);
				// Only rows with ActualAmount1 above 0 produce a bill; the others still have their
				// deduction record deleted below.
				if (ActualAmount1>0){
					dPayAmount1Tmp = ActualAmount1;
					maxmumbillno++;
					billno = stimeyeardate + NumberTools.lPad(maxmumbillno,8,'0');
					SerialNo = tRunNo + billno;	
					// spread the deducted amount over fee, fines, interest and overdue principal in turn
					if(dPayAmount1Tmp>ActualPayAmount1){
						dPayAmount1Tmp = dPayAmount1Tmp - ActualPayAmount1;
						params = SetInputPara(params,"ActualPayAmount1",ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						params = SetInputPara(params,"ActualPayAmount1",dPayAmount1Tmp);
						ActualPayAmount1 = ActualPayAmount1 - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					if (dPayAmount1Tmp>dActualOutInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInteFine;
						params = SetInputPara(params,"ActualOutInteFine",dActualOutInteFine);
						dActualOutInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInteFine",dPayAmount1Tmp);
						dActualOutInteFine = dActualOutInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInteFine;
						params = SetInputPara(params,"ActualInnerInteFine",dActualInnerInteFine);
						dActualInnerInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInteFine",dPayAmount1Tmp);
						dActualInnerInteFine = dActualInnerInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOutInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInte;
						params = SetInputPara(params,"ActualOutInte",dActualOutInte);
						dActualOutInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInte",dPayAmount1Tmp);
						dActualOutInte = dActualOutInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInte;
						params = SetInputPara(params,"ActualInnerInte",dActualInnerInte);
						dActualInnerInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInte",dPayAmount1Tmp);
						dActualInnerInte = dActualInnerInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInte;
						params = SetInputPara(params,"ActualInte",dActualInte);
						dActualInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInte",dPayAmount1Tmp);
						dActualInte = dActualInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOverdueCorp){
						dPayAmount1Tmp = dPayAmount1Tmp - dActualOverdueCorp;
						params = SetInputPara(params,"ActualOverdueCorp",dActualOverdueCorp);
						dActualOverdueCorp = 0.0;
					}else{
						params = SetInputPara(params,"ActualOverdueCorp",dPayAmount1Tmp);
						dActualOverdueCorp = dActualOverdueCorp - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}	
					params = SetInputPara(params,"BillNo",billno,false);
					params = SetInputPara(params,"SerialNo",SerialNo,false);
					params = SetInputPara(params,"DeductAccNo",DeductAccNo,false);					
					// LoanBalance passes normal plus overdue balance of the loaded loan.
					params = SetInputPara(params,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false); 
					params = SetInputPara(params,"OverDueInte",sal.getDouble("OverDueInte"),false);
			
					// LedgerDeal runs on the filled objects before the bill insert and the
					// schedule and balance updates are staged.
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(params,backBill);
					calc.CalcLoanBackStatus(params,lbs);
					calc.CalcLoanBalance(params,loanBalance);
					LedgerDeal(ledgerDetail,ledgerGeneral,params,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();			
					lbs.UpdateSql();
					loanBalance.UpdateLoanBalance();
					sBillNos.add(billno);
					iCount++;
				}
				// The deduction record is deleted by loan, term, prepayment count and AccountFlag
				// for each row read, whether or not a bill was made.
				deductData.DeleteDeductData(PutOutNo,getIntInputPara(params,"STerm"),getIntInputPara(params,"AheadNum"),sal.getString("AccountFlag"));
				// iCount counts bills, not rows; after 500 bills all batches run,
				// batchUpdateInteFine updates the fines of the listed bills, the work is committed
				// and the list is cleared. Deletes for rows without a bill wait for the next
				// flush.
				if(iCount>=500){
					iCount=0;
					backBill.executeBatch();			
					lbs.executeBatch();
					loanBalance.executeBatch();
					deductData.executeBatch();
					ledgerDetail.executeBatch();	
					ledgerGeneral.executeBatch();			 
					updateBackBill.batchUpdateInteFine(sBillNos,connection);
					connection.commit();
					sBillNos.clear();	
				}				
			}
			
			// The final flush writes the last partial chunk and commits; the catch block rolls
			// back only what was not yet committed and rethrows.
			backBill.executeBatch();
			lbs.executeBatch();
			loanBalance.executeBatch();
			deductData.executeBatch();
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();			 
			updateBackBill.batchUpdateInteFine(sBillNos,connection);
			sBillNos.clear();
			connection.commit();
			backBill.close();
			updateBackBill.close();
			lbs.close();
			loanBalance.close();
			deductData.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			sal.close();
			lbselect.close();
			psal.close();
			  
		} catch (Exception ex) {
			connection.rollback();
			throw ex;
		}		
	}
	
	/**
	 * Posts the installments due on tPaydate for loans with TransModle 2 as type-11 bills: for
	 * each schedule row with PayAmount1 above 0 the payable amount is spread over the actual
	 * components, an average fee per remaining term is added for one bank code and business type,
	 * and work is committed every 500 bills.
	 */
	public void BatchPayAccLF(String tRunNo,String tPaydate,Connection connection) throws Exception {
		String stime=DateTools.getStringDate(tPaydate);
		int maxmumbillno=NumberTools.getMaxNo("Back_Bill","BillNo",stime,8,connection);
		String billno="";
		String SerialNo="";
		String LoanTerm="";
		String ContractNo="";
		String BillType="";
		String putoutno_old="";
		double PayInte=0.00;
		double ActualInte=0.00;
		double PayInnerInte=0.00;
		double ActualInnerInte=0.00;
		double PayOutInte=0.00;
		double ActualOutInte=0.00;
		double PayOverdueCorp=0.00;
		double ActualOverdueCorp=0.00;
		double PayInnerInteFine=0.00;
		double ActualInnerInteFine=0.00;
		double PayOutInteFine=0.00;
		double ActualOutInteFine=0.00;
		double PayAmount1=0.00;
		double ActualAmount1=0.00;
		double ActualPayAmount1=0.00;
		
		
		double dPayAmount1 = 0.0D;
		double dPayInnerInteFine = 0.0D;
		double dPayOutInteFine = 0.0D;
		double dActualPayAmount1 = 0.0D;
		double dActualOutInteFine = 0.0D;
		double dActualInnerInteFine = 0.0D;
		double dActualOutInte = 0.0D;
		double dActualInnerInte = 0.0D;
		double dActualInte = 0.0D;
		double dActualOverdueCorp = 0.0D;
		double dPayAmount1Tmp = 0.0D;
		String PutOutNo = "";
		ArrayList<String> sBillNos = new ArrayList<String>();
		int iCount = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill updateBackBill = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();		
		LoanBalance loanBalance = new LoanBalance();
		
		backBill.OpenInsertBackBill(connection);
		updateBackBill.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement lbselect = connection.prepareStatement("Select * " +
											"From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		// This query has no ORDER BY, so the balance is reloaded whenever the loan differs from
		// the previous row.
		PreparedStatement psal = connection.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		psal.setString(1, tPaydate);
		ResultSet sal = psal.executeQuery();
		try {			
			while(sal.next()){
				String tPutOutNo = sal.getString("PutOutNo");
				if(PutOutNo.equals("")||!PutOutNo.equals(tPutOutNo)){	
					lbselect.setString(1,tPutOutNo);
					ResultSet lbs1 = lbselect.executeQuery();
					if(lbs1.next()){
						loanBalance.SetLoanBalance(lbs1);
					}
					lbs1.close();
					PutOutNo = tPutOutNo;
				}
				HashMap<String,AttributeField> params = new HashMap<String,AttributeField>();

	            PayOverdueCorp = sal.getDouble("PayOverdueCorp");
	            ActualOverdueCorp = sal.getDouble("ActualOverdueCorp");
	            PayInte = sal.getDouble("PayInte");
	            ActualInte = sal.getDouble("ActualInte");
	            PayInnerInte = sal.getDouble("PayInnerInte");
	            ActualInnerInte = sal.getDouble("ActualInnerInte");
	            PayOutInte = sal.getDouble("PayOutInte");
	            ActualOutInte = sal.getDouble("ActualOutInte");
	            PayInnerInteFine = sal.getDouble("PayInnerInteFine");
	            ActualInnerInteFine = sal.getDouble("ActualInnerInteFine");
	            PayOutInteFine = sal.getDouble("PayOutInteFine");
	            ActualOutInteFine = sal.getDouble("ActualOutInteFine");
	            PayAmount1 = sal.getDouble("PayAmount1");
	            ActualPayAmount1 = sal.getDouble("ActualPayAmount1");

	            
	            dActualOutInteFine = ActualOutInteFine;
	            dActualInnerInteFine = ActualInnerInteFine;
	            dActualOutInte = ActualOutInte;
	            dActualInnerInte = ActualInnerInte;
	            dActualInte = ActualInte;
	            dActualOverdueCorp = ActualOverdueCorp;
				
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
				params = SetInputPara(params,"PayInte",PayInte);
				params = SetInputPara(params,"PayInnerInte",PayInnerInte);
				params = SetInputPara(params,"PayOutInte",PayOutInte);
				params = SetInputPara(params,"PayOverdueCorp",PayOverdueCorp);
				params = SetInputPara(params,"PayInnerInteFine",PayInnerInteFine);
				params = SetInputPara(params,"PayOutInteFine",PayOutInteFine);
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID());
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
				params = SetInputPara(params,"TransNo", tRunNo);
				params = SetInputPara(params,"BillType","11");

				params = SetInputPara(params,"AccDate",tPaydate);
				params = SetInputPara(params,"DeductType","B");
				params = SetInputPara(params,"PutOutNo",PutOutNo);
				params = SetInputPara(params,"STerm",sal.getInt("STerm"));
				params = SetInputPara(params,"AheadNum",sal.getInt("AheadNum"));
				params = SetInputPara(params,"PayDate",sal.getString("PayDate"));
				params = SetInputPara(params,"Currency",loanBalance.getCurrency());
				params = SetInputPara(params,"PayAmount1",PayAmount1);				

				params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
				params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
				params = SetInputPara(params,"SendDate",StringFunction.getTodayNow());
				double dAvgFeeAmt = 0.0D;
				// fee balance spread evenly over the remaining terms
				if("RL20150105000002".equals(loanBalance.getBankCodeNo())&&"1010160".equals(loanBalance.getBusinessType())){
					// Example: a 240101001 balance of 1200 with 12 terms in total at term 4 gives
					// 1200/8 = 150 per term; at the last term the divisor is 0 and AvgFeeAmt stays
					// 0.
					double dSumFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), connection).get("240101001")).doubleValue());
					int dCalTerm = loanBalance.getCTerm()-sal.getInt("STerm");
					if(loanBalance.getBusinessType().equals("1010160")&&dCalTerm!=0){
						dAvgFeeAmt = dSumFeeAmt/dCalTerm;
					}
				}
				params = SetInputPara(params,"AvgFeeAmt",dAvgFeeAmt);
				// The amount spread is PayAmount1, the payable amount of the row, and the caps are
				// the row's actual columns, in the same order as in BatchPayAcc.
				if (PayAmount1>0){
					dPayAmount1Tmp = PayAmount1;
					maxmumbillno++;
					billno = stime + NumberTools.lPad(maxmumbillno,8,'0');
					SerialNo = tRunNo + billno;	
					// spread the payable amount over fee, fines, interest and overdue principal in turn
					if(dPayAmount1Tmp>ActualPayAmount1){
						dPayAmount1Tmp = dPayAmount1Tmp - ActualPayAmount1;
						params = SetInputPara(params,"ActualPayAmount1",ActualPayAmount1);
						ActualPayAmount1 = 0.0;
					}else{
						params = SetInputPara(params,"ActualPayAmount1",dPayAmount1Tmp);
						ActualPayAmount1 = ActualPayAmount1 - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					if (dPayAmount1Tmp>dActualOutInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInteFine;
						params = SetInputPara(params,"ActualOutInteFine",dActualOutInteFine);
						dActualOutInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInteFine",dPayAmount1Tmp);
						dActualOutInteFine = dActualOutInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInteFine){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInteFine;
						params = SetInputPara(params,"ActualInnerInteFine",dActualInnerInteFine);
						dActualInnerInteFine = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInteFine",dPayAmount1Tmp);
						dActualInnerInteFine = dActualInnerInteFine - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOutInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualOutInte;
						params = SetInputPara(params,"ActualOutInte",dActualOutInte);
						dActualOutInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualOutInte",dPayAmount1Tmp);
						dActualOutInte = dActualOutInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInnerInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInnerInte;
						params = SetInputPara(params,"ActualInnerInte",dActualInnerInte);
						dActualInnerInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInnerInte",dPayAmount1Tmp);
						dActualInnerInte = dActualInnerInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualInte){
						dPayAmount1Tmp = dPayAmount1Tmp-dActualInte;
						params = SetInputPara(params,"ActualInte",dActualInte);
						dActualInte = 0.0;
					}else{
						params = SetInputPara(params,"ActualInte",dPayAmount1Tmp);
						dActualInte = dActualInte - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}
					
					if (dPayAmount1Tmp>dActualOverdueCorp){
						dPayAmount1Tmp = dPayAmount1Tmp - dActualOverdueCorp;
						params = SetInputPara(params,"ActualOverdueCorp",dActualOverdueCorp);
						dActualOverdueCorp = 0.0;
					}else{
						params = SetInputPara(params,"ActualOverdueCorp",dPayAmount1Tmp);
						dActualOverdueCorp = dActualOverdueCorp - dPayAmount1Tmp;
						dPayAmount1Tmp = 0.0;
					}	
					params = SetInputPara(params,"BillNo",billno);
					params = SetInputPara(params,"SerialNo",SerialNo);
					
					// CalcBackBill and CalcLoanBalance fill the objects before LedgerDeal posts
					// them and the bill insert is staged.
					CalcLoanPay calc = new CalcLoanPay();
					calc.CalcBackBill(params,backBill);
					calc.CalcLoanBalance(params,loanBalance);					
					LedgerDeal(ledgerDetail,ledgerGeneral,params,register("LoanBalance",loanBalance).register("BackBill",backBill));
					backBill.InsertBackBill();			
					lbs.UpdateSql();
					loanBalance.UpdateLoanBalance();
					sBillNos.add(billno);
					iCount++;
				}
				// Every 500 bills all batches and batchUpdateInteFine run, the work is committed
				// and the bill list is cleared.
				if(iCount>=500){
					iCount=0;
					backBill.executeBatch();			
					lbs.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();	
					ledgerGeneral.executeBatch();			 
					updateBackBill.batchUpdateInteFine(sBillNos,connection);
					connection.commit();
					sBillNos.clear();	
				}				
			}
			
			// The last partial chunk is written and committed here; the catch block rolls back
			// only the uncommitted part.
			backBill.executeBatch();
			lbs.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();			 
			updateBackBill.batchUpdateInteFine(sBillNos,connection);
			sBillNos.clear();
			connection.commit();
			backBill.close();
			updateBackBill.close();
			lbs.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			sal.close();
			lbselect.close();
			psal.close();
			  
		} catch (Exception ex) {
			connection.rollback();
			throw ex;
		}		
	}



	/**
	 * 按期次生成还款单(单据类型11)并记账，同时更新还款状态和借据余额
	 * @param DealNo    交易流水号
	 * @param putoutno   借据号
	 * @param properties  参数：Sterm 期次, ACCDATE 会计日期, TranSchannel 交易渠道
	 * @param date      未使用
	 * @param connection   数据库连接
	 * @throws Exception
	 */
	public   void BatchPayAccSZ(String DealNo, String putoutno, HashMap<String, String> properties, String date,
			Connection connection) throws Exception {
		// Sterm arrives as a string and is bound with setString; ACCDATE supplies both the bill
		// date and the bill-number prefix.
		String Sterm = DataConvert.toString(properties.get("Sterm"));
		String ACCDATE = DataConvert.toString(properties.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(properties.get("TranSchannel"));
		String DateToday = DateTools.getStringDate(ACCDATE);
		// Today is the highest bill counter for the date prefix and is raised for each bill, so
		// numbers are prefix plus 8 digits.
		int Today = NumberTools.getMaxNo("Back_Bill", "BillNo", DateToday, 8, connection);
		String SPutOutNo = "";
		String SStartDate = "";
		int k = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

		PreparedStatement prsSql = connection.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// Rows for the given term and loan with TransModle 3 or 4, loan status 0 or 1 and no
		// commonflag; one bill is made per matching row, one row per prepayment count.
		PreparedStatement prsSql2 = connection.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		
		prsSql2.setString(1, Sterm);
		prsSql2.setString(2, putoutno);
		ResultSet resultSet2 = prsSql2.executeQuery();

		try {
			while (resultSet2.next()) {
				SPutOutNo = resultSet2.getString("PutOutNo");
				prsSql.setString(1, SPutOutNo);
				ResultSet resultSet3 = prsSql.executeQuery();
				if (resultSet3.next()) {
					loanBalance.SetLoanBalance(resultSet3);
				}
				resultSet3.close();
				Today++;
				String BillNo = DateToday + NumberTools.lPad(Today, 8, '0');
				String SerialNo = DealNo + BillNo;
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "BillNo", BillNo);
				inputField = SetInputPara(inputField, "SerialNo", SerialNo);
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "11");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", resultSet2.getInt("STerm"));
				inputField = SetInputPara(inputField, "AheadNum", resultSet2.getInt("AheadNum"));
				inputField = SetInputPara(inputField, "PayDate", resultSet2.getString("PayDate"));
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				inputField = SetInputPara(inputField, "dcPayCorp", resultSet2.getDouble("dcPayCorp"));
				inputField = SetInputPara(inputField, "dcActualCorp", resultSet2.getDouble("dcActualCorp"));
				inputField = SetInputPara(inputField, "dcPayInte", resultSet2.getDouble("dcPayInte"));
				inputField = SetInputPara(inputField, "dcActualInte", resultSet2.getDouble("dcActualInte"));
				inputField = SetInputPara(inputField, "dcPayInnerFine", resultSet2.getDouble("dcPayInnerFine"));
				inputField = SetInputPara(inputField, "dcActualInnerFine", resultSet2.getDouble("dcActualInnerFine"));
				inputField = SetInputPara(inputField, "dcPayOutFine", resultSet2.getDouble("dcPayOutFine"));
				inputField = SetInputPara(inputField, "dcActualOutFine", resultSet2.getDouble("dcActualOutFine"));
				inputField = SetInputPara(inputField, "dcPayDate", resultSet2.getString("dcPayDate"));
				inputField = SetInputPara(inputField, "dcStatus", resultSet2.getString("dcStatus"));
				inputField = SetInputPara(inputField, "TranSchannel", TranSchannel);
				// The dc columns of the schedule row go into the map for CalcBackBill and
				// LedgerDeal; the schedule and balance updates are staged from the loaded objects.
				new CalcLoanPay().CalcBackBill(inputField, backBill);

				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill));

				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();

				k++;
				// Every 500 bills all batches run and the work is committed; the final flush after
				// the loop writes the rest.
				if (k >= 500) {
					k = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();

				}

			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
			prsSql2.close();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}

	}

	/**
	 * 按期次生成还款单(单据类型04)并记账
	 * @param DealNo    交易流水号
	 * @param putoutno   借据号
	 * @param properties  参数：Sterm 期次, ACCDATE 会计日期, TranSchannel 交易渠道
	 * @param date      未使用
	 * @param connection   数据库连接
	 * @throws Exception
	 */
	public   void IRRBatchPayAccSZ(String DealNo, String putoutno, HashMap<String, String> properties, String date,
			Connection connection) throws Exception {
		String Sterm = DataConvert.toString(properties.get("Sterm"));
		String ACCDATE = DataConvert.toString(properties.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(properties.get("TranSchannel"));
		String DateToday = DateTools.getStringDate(ACCDATE);
		int Today = NumberTools.getMaxNo("Back_Bill", "BillNo", DateToday, 8, connection);
		String SPutOutNo = "";

		int k = 0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		// The general ledger is opened with the update statement only, not the combined
		// update-and-insert used by BatchPayAccSZ.
		ledgerGeneral.OpenUpdateLedgerGeneral(connection);

		PreparedStatement prsSql = connection.prepareStatement(
				"Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement prsSql2 = connection.prepareStatement(
				"select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		prsSql2.setString(1, Sterm);
		prsSql2.setString(2, putoutno);
		ResultSet resultSet2 = prsSql2.executeQuery();

		try {
			while (resultSet2.next()) {
				SPutOutNo = resultSet2.getString("PutOutNo");
				prsSql.setString(1, SPutOutNo);
				ResultSet resultSet3 = prsSql.executeQuery();
				if (resultSet3.next()) {
					loanBalance.SetLoanBalance(resultSet3);
				}
				resultSet3.close();
				Today++;
				String BillNo = DateToday + NumberTools.lPad(Today, 8, '0');
				String SerialNo = DealNo + BillNo;
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "BillNo", BillNo);
				inputField = SetInputPara(inputField, "SerialNo", SerialNo);
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "04");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", resultSet2.getInt("STerm"));
				inputField = SetInputPara(inputField, "AheadNum", resultSet2.getInt("AheadNum"));
				inputField = SetInputPara(inputField, "PayDate", resultSet2.getString("PayDate"));
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				inputField = SetInputPara(inputField, "dcPayCorp", resultSet2.getDouble("dcPayCorp"));
				inputField = SetInputPara(inputField, "dcActualCorp", resultSet2.getDouble("dcActualCorp"));
				inputField = SetInputPara(inputField, "dcPayInte", resultSet2.getDouble("dcPayInte"));
				inputField = SetInputPara(inputField, "dcActualInte", resultSet2.getDouble("dcActualInte"));
				inputField = SetInputPara(inputField, "dcPayInnerFine", resultSet2.getDouble("dcPayInnerFine"));
				inputField = SetInputPara(inputField, "dcActualInnerFine", resultSet2.getDouble("dcActualInnerFine"));
				inputField = SetInputPara(inputField, "dcPayOutFine", resultSet2.getDouble("dcPayOutFine"));
				inputField = SetInputPara(inputField, "dcActualOutFine", resultSet2.getDouble("dcActualOutFine"));
				inputField = SetInputPara(inputField, "dcPayDate", resultSet2.getString("dcPayDate"));
				inputField = SetInputPara(inputField, "dcStatus", resultSet2.getString("dcStatus"));
				inputField = SetInputPara(inputField, "TranSchannel", TranSchannel);
				// PayCorpInte is dc principal plus dc interest of the schedule row. Example: 800
				// and 50 give 850.
				inputField = SetInputPara(inputField, "PayCorpInte", resultSet2.getDouble("dcPayCorp")+resultSet2.getDouble("dcPayInte"));
				new CalcLoanPay().CalcBackBill(inputField, backBill);
				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill));
				// Only the bill insert is staged per row on this path.
				backBill.InsertBackBill();

				k++;
				if (k >= 500) {
					k = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();

				}

			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
			prsSql2.close();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}

	}
	

	/**
	 * 按日生成还款单(单据类型02)并记账
	 * @param DealNo     交易流水号
	 * @param date      会计日期
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public   void BatchPayAvgLF(String DealNo, String date, Connection connection) throws Exception {

		String ACCDATE = date;
		String DateToday = DateTools.getStringDate(date);

		// YesterdayStr is date shifted through getRelativeDate with D and 1, the same call
		// AutoPayOff uses for the day after arrival; it is the due date selected and each bill's
		// PayDate.
		String YesterdayStr = DateTools.getRelativeDate(date, "D", 1);
		String BillNo = "";
		String SerialNo = "";
		String SPutOutNo = "";
		String SCashFlowNo = "";
		int k = 0;
		int j = 0;
		int m = 0;
		double FeeCorp = 0.0;
		double FeeInte = 0.0;
		double ConFee = 0.0;
		double Corp = 0.0;
		double Inte = 0.0;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(connection);
		loanBackStatus.OpenUpdateSql(connection);
		loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);

		String SPaydate = "select min(ls.paydate) as PayDate from loanback_status ls "
				+ "where ls.putoutno=? and ls.payoffflag='0' " + "and ls.paydate<=? ";

		/* 排除该期次已有有效02类还款单的借据*/
		PreparedStatement prsSql = connection.prepareStatement(
				"select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,"
				+ "lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
				+ "ls.feedeferredvalue,ls.feeinte,ls.confee " + "from loanback_status ls,loan_balance lb "
				+ "where " + "lb.putoutno=ls.putoutno " + "and ls.paydate=? " + "and ls.payoffflag<>'1'  "
						+"AND  NOT exists (select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls."
						+"putoutno)   ");
																											

		// Selects terms due on that date and not paid off, skipping terms that already have a
		// written-off type-02 bill, so a rerun for the same date makes no second bill for those
		// terms.
		prsSql.setString(1, YesterdayStr);
		ResultSet resultSet2 = prsSql.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();

		try {
			while (resultSet2.next()) {
				int min = 0;
				// j counts every selected row; the batches flush and commit when j is a multiple
				// of 500.
				j++;
				String MinDate = "";
				PreparedStatement prsSql2 = connection.prepareStatement(SPaydate);
				prsSql2.setString(1, resultSet2.getString("putoutno"));
				prsSql2.setString(2, YesterdayStr);
				ResultSet resultSet3 = prsSql2.executeQuery();
				if (resultSet3.next()) {
					MinDate = DataConvert.toString(resultSet3.getString("PayDate"));
				}
				resultSet3.close();
				prsSql2.close();
				if (MinDate == "") {
					MinDate = YesterdayStr;
				}
				// min is the number of days from the earliest unpaid due date of the loan, or the
				// selected date when there is none, to the selected date.
				min = DateTools.getDays(MinDate, YesterdayStr);

				loanBalance.SetLoanBalance(resultSet2.getString("putoutno"), connection);
				SPutOutNo = resultSet2.getString("putoutno");
				String BankCodeNo = resultSet2.getString("bankcodeno");
				String BusinessType = resultSet2.getString("businesstype");
				String OrgID = resultSet2.getString("orgid");

				int STerm = resultSet2.getInt("sterm");
				int AheadNum = resultSet2.getInt("aheadnum");
				double CashFlow = resultSet2.getDouble("cashflow");
				double payoverduecorp = 0.0;
				// MonyInte comes from feedeferredvalue, PayMonyInte from feeinte and ConFeeInte
				// from confee of the selected term, each rounded to 2 decimals.
				payoverduecorp = resultSet2.getDouble("feedeferredvalue");
				double payinte = 0.0;
				payinte = resultSet2.getDouble("feeinte");
				double confee = 0.0;
				confee = resultSet2.getDouble("confee");
				double payInte = 0.0;
				payInte = resultSet2.getDouble("payinte");
				double PayOverdueCorp = 0.0;
				PayOverdueCorp = resultSet2.getDouble("payoverduecorp");
				HashMap<String, AttributeField> inputField = new HashMap<String, AttributeField>();
				inputField = SetInputPara(inputField, "LoanTerm", loanBalance.getLoanTerm());
				inputField = SetInputPara(inputField, "BusinessType", loanBalance.getBusinessType());
				inputField = SetInputPara(inputField, "OrgID", loanBalance.getOrgID());
				inputField = SetInputPara(inputField, "GracePeriod", loanBalance.getGracePeriod());
				inputField = SetInputPara(inputField, "TransNo", DealNo);
				inputField = SetInputPara(inputField, "BillType", "02");
				inputField = SetInputPara(inputField, "AccDate", ACCDATE);
				inputField = SetInputPara(inputField, "DeductType", "B");

				inputField = SetInputPara(inputField, "PutOutNo", SPutOutNo);
				inputField = SetInputPara(inputField, "STerm", STerm);
				inputField = SetInputPara(inputField, "AheadNum", AheadNum);
				inputField = SetInputPara(inputField, "PayDate", YesterdayStr);
				inputField = SetInputPara(inputField, "Currency", loanBalance.getCurrency());
				inputField = SetInputPara(inputField, "BankCodeNo", loanBalance.getBankCodeNo());
				inputField = SetInputPara(inputField, "CustomerType", loanBalance.getCustomerType());
				inputField = SetInputPara(inputField, "SendDate", StringFunction.getTodayNow());
				inputField = SetInputPara(inputField, "MonyInte", NumberTools.round(payoverduecorp,2));
				inputField = SetInputPara(inputField, "PayMonyInte", NumberTools.round(payinte,2));
				inputField = SetInputPara(inputField, "ConFeeInte", NumberTools.round(confee,2));
				inputField = SetInputPara(inputField, "TopBusinessType",loanBalance.getTopBusinessType());	
				// PayCorpInte is overdue principal plus interest of the term for TransModle 2, 3
				// and 4, otherwise 0.
				if ("2".equals(loanBalance.getTransModle()) 
						|| "3".equals(loanBalance.getTransModle())|| "4".equals(loanBalance.getTransModle())) {
					inputField = SetInputPara(inputField, "PayCorpInte",PayOverdueCorp+payInte);
				} else {
					inputField = SetInputPara(inputField, "PayCorpInte", 0);
				}
				
				/* *****生成BackBill*********生成BackBill*************生成BackBill*******/
				String Today1 = DealNo + DateToday + loanBalance.getPutOutNo();
				// BillNo joins DealNo, date string and loan number, and SerialNo prefixes DealNo
				// again. Example: DealNo T, date D and loan P give BillNo TDP and SerialNo TTDP,
				// so there is one bill number per loan, date and deal.
				String SeriA = DealNo + Today1;
				inputField = SetInputPara(inputField, "BillNo", Today1);
				inputField = SetInputPara(inputField, "SerialNo", SeriA);
 
				new CalcLoanPay().CalcBackBill(inputField,backBill);
				// The bill is calculated with the fee amounts before they are zeroed, so when min
				// exceeds the bank's non-interest days only the ledger posting drops them.
				if (min>getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),connection)) {
					/* 超过不计息天数时，记账不再计这三项利息 */
					inputField =  SetInputPara(inputField, "MonyInte", 0);
					inputField =  SetInputPara(inputField, "PayMonyInte", 0);
					inputField =  SetInputPara(inputField, "ConFeeInte", 0);
				}
				LedgerDeal(ledgerDetail, ledgerGeneral, inputField,
						register("LoanBalance", loanBalance).register("BackBill", backBill)); 
				backBill.InsertBackBill();
				
				
				// Every 500 rows the bill and ledger batches run and the work is committed.
				if (j % 500 == 0) {
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
					System.out.println("已处理" + j + "笔");
				}
			}
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			resultSet2.close();
			prsSql.close();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}

	}


	
	/**
	 * Posts one status-0 bill whose loan has bankcodeno equal to the sOrgID argument: duplicate
	 * check, CalcLoanPay for bill, schedule and balance, LedgerDeal, batches, ledger refresh, and
	 * for transaction 2401 CalcLoanPay2.LoanBackStatus. If the bill is missing or belongs to
	 * another bank code, nothing is posted.
	 */
	public void BatchPayAcc2(String sOrgID,String sTransNo,String sBillNo,String sUserID,Connection conn2) throws Exception{
		String sPutOutNo = "",sSerialNo = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenUpdateBackBill(conn2);
		loanBackStatus.OpenUpdateSql(conn2);
		loanBalance.OpenUpdateLoanBalance(conn2);
		ledgerDetail.OpenInsertLedgerDetail(conn2);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn2);
		PreparedStatement psCheckback_Bill = conn2.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psCheckback_Bill.setString(1, sOrgID);
		psCheckback_Bill.setString(2, sBillNo);
		ResultSet rsCheckback_Bill = psCheckback_Bill.executeQuery();
		if(rsCheckback_Bill.next()){
			// check returning true means no open term can absorb these amounts, which is reported
			// as a likely duplicate before any staging.
			if(check(rsCheckback_Bill.getString("PutOutNo"),rsCheckback_Bill.getInt("STerm"),rsCheckback_Bill.getInt("AheadNum"),rsCheckback_Bill.getDouble("ActualOverdueCorp"),rsCheckback_Bill.getDouble("ActualInte"),rsCheckback_Bill.getDouble("ActualInnerInte"),rsCheckback_Bill.getDouble("ActualOutInte"),rsCheckback_Bill.getDouble("ActualInnerInteFine"),rsCheckback_Bill.getDouble("ActualOutInteFine"),conn2)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			else{
				sSerialNo = sTransNo + sBillNo;
				HashMap InputParameter=new HashMap();		//定义输入参数
				//传入基本信息参数；
				InputParameter=SetInputPara(InputParameter,"TransNo",sTransNo);
				InputParameter=SetInputPara(InputParameter,"BillNo",sBillNo);
				InputParameter=SetInputPara(InputParameter,"SerialNo",sSerialNo);
				InputParameter=SetInputPara(InputParameter,"AccDate",rsCheckback_Bill.getString("AccDate"));	
				InputParameter=SetInputPara(InputParameter,"DeductType","S");
				InputParameter=SetInputPara(InputParameter,"PutOutNo",rsCheckback_Bill.getString("PutOutNo"));	
				InputParameter=SetInputPara(InputParameter,"STerm",rsCheckback_Bill.getInt("STerm"));
				InputParameter=SetInputPara(InputParameter,"AheadNum",rsCheckback_Bill.getInt("AheadNum"));	
				InputParameter=SetInputPara(InputParameter,"BillType",rsCheckback_Bill.getString("BillType"));	
				InputParameter=SetInputPara(InputParameter,"PayDate",rsCheckback_Bill.getString("PayDate"));	
				
				sPutOutNo = getStringInputPara(InputParameter,"PutOutNo");
				loanBalance.SetLoanBalance(sPutOutNo, conn2);
				InputParameter=SetInputPara(InputParameter,"Currency",loanBalance.getCurrency());
				InputParameter=SetInputPara(InputParameter,"OrgID",loanBalance.getOrgID());
				InputParameter=SetInputPara(InputParameter,"LoanTerm",loanBalance.getLoanTerm());
				InputParameter=SetInputPara(InputParameter,"BusinessType",loanBalance.getBusinessType());
				InputParameter=SetInputPara(InputParameter,"GracePeriod",loanBalance.getGracePeriod());
				InputParameter=SetInputPara(InputParameter,"PayInte",rsCheckback_Bill.getDouble("PayInte"));
				InputParameter=SetInputPara(InputParameter,"ActualInte",rsCheckback_Bill.getDouble("ActualInte"));
				InputParameter=SetInputPara(InputParameter,"PayInnerInte",rsCheckback_Bill.getDouble("PayInnerInte"));
				InputParameter=SetInputPara(InputParameter,"ActualInnerInte",rsCheckback_Bill.getDouble("ActualInnerInte"));
				InputParameter=SetInputPara(InputParameter,"PayOutInte",rsCheckback_Bill.getDouble("PayOutInte"));
				InputParameter=SetInputPara(InputParameter,"ActualOutInte",rsCheckback_Bill.getDouble("ActualOutInte"));
				InputParameter=SetInputPara(InputParameter,"PayOverdueCorp",rsCheckback_Bill.getDouble("PayOverdueCorp"));
				InputParameter=SetInputPara(InputParameter,"ActualOverdueCorp",rsCheckback_Bill.getDouble("ActualOverdueCorp"));
				InputParameter=SetInputPara(InputParameter,"PayInnerInteFine",rsCheckback_Bill.getDouble("PayInnerInteFine"));
				InputParameter=SetInputPara(InputParameter,"ActualInnerInteFine",rsCheckback_Bill.getDouble("ActualInnerInteFine"));
				InputParameter=SetInputPara(InputParameter,"PayOutInteFine",rsCheckback_Bill.getDouble("PayOutInteFine"));
				InputParameter=SetInputPara(InputParameter,"ActualOutInteFine",rsCheckback_Bill.getDouble("ActualOutInteFine"));
				InputParameter=SetInputPara(InputParameter,"PayAmount1",rsCheckback_Bill.getDouble("PayAmount1"));
				InputParameter=SetInputPara(InputParameter,"ActualPayAmount1",rsCheckback_Bill.getDouble("ActualPayAmount1"));
				// PayMoney comes from the loan balance, while ActualPayMoney comes from the bill.
				InputParameter=SetInputPara(InputParameter,"PayMoney",loanBalance.getPayMoney());
				InputParameter=SetInputPara(InputParameter,"ActualPayMoney",rsCheckback_Bill.getDouble("ActualPayMoney"));
				InputParameter=SetInputPara(InputParameter,"TopBusinessType",loanBalance.getTopBusinessType());
				InputParameter=SetInputPara(InputParameter,"BankCodeNo",loanBalance.getBankCodeNo());
				InputParameter=SetInputPara(InputParameter,"CustomerType",loanBalance.getCustomerType());	
				
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(InputParameter, backBill);
				calcLoanPay.CalcLoanBackStatus(InputParameter, loanBackStatus);
				calcLoanPay.CalcLoanBalance(InputParameter, loanBalance);
				loanBackStatus.UpdateSql();
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				LedgerDeal(ledgerDetail, ledgerGeneral, InputParameter, register("LoanBalance",loanBalance).register("BackBill",backBill));	
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(InputParameter,"PutOutNo"), conn2);	
				if(sTransNo.equals("2401")){
					CalcLoanPay2 loanPay2 = new CalcLoanPay2();
					loanPay2.LoanBackStatus(InputParameter, conn2);
				}
			}
		}	
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsCheckback_Bill!=null)	rsCheckback_Bill.close();
		if(psCheckback_Bill!=null)	psCheckback_Bill.close();
	}
	
	/**
	 * Applies the GJJ_CTOB credits entered on sAccDate to loan schedules: for each credit with an
	 * unused amount, unpaid terms due by the loan's CalcDayInteDate are paid in term order until
	 * the amount is spent, each term making a type-22 bill, and the credit's used amount grows by
	 * what was applied. Work is committed every 500 credits.
	 */
	public void BatchRushPayAcc(String sTransNo,String sAccDate,Connection cn) throws Exception{
		String sCertID = "",sLoanNo = "",sBillNo = "",sCurrentBillNo = "";
		String sPutOutNo = "",sSerialNo = "";
		int iMaxNo = 0;
		double dPayAmt = 0.0;
		
		String sDate = DateTools.getStringDate(sAccDate);
		iMaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",sDate,8,cn);
		ArrayList billnolist = new ArrayList();
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		BackBill backBill1 = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		backBill.OpenInsertBackBill(cn);
		backBill1.OpenUpdateBackBill(cn);
		loanBackStatus.OpenUpdateSql(cn);
		loanBalance.OpenUpdateLoanBalance(cn);
		ledgerDetail.OpenInsertLedgerDetail(cn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(cn);
		
		//查询贷款信息
		PreparedStatement psLoanBalance = cn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?"); 
		// useAmt accumulates across runs through nvl, so the amount read below is PayAmt minus
		// everything applied before.
		PreparedStatement psUseAmt = cn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		PreparedStatement psLoanBackStatus = cn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"
											  +"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"
											  +"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "
											  +" from LOANBACK_STATUS ls,LOAN_BALANCE lb "
											  +" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "
											  +" and ls.PayDate <= lb.CalcDayInteDate "
											  +" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
		
		// Two joins match a credit to a loan through getLoanNo and getGjjLoanNo with '1' and '2',
		// combined with union all; only credits of loan type 01 or 03 entered on sAccDate are
		// read.
		PreparedStatement psDeductLoan =  cn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
				  									   +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "
				  									   +" and GC.InputDate = ? and GC.LoanType in('01','03') "
				  									   +"union all "
				  									   +" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  From GJJ_CTOB GC,LOAN_BALANCE LB "
				  									   +" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "
				  									   +" and GC.InputDate = ? and GC.LoanType in('01','03')");
		psDeductLoan.setString(1, sAccDate);
		psDeductLoan.setString(2, sAccDate);
		ResultSet rs = psDeductLoan.executeQuery();
		int num = 0;
		try{
			while(rs.next()){
				sPutOutNo = rs.getString("PutOutNo");
				// sCurrentBillNo holds the last loaded PutOutNo, and the balance is reloaded only
				// when the loan changes.
				if(sCurrentBillNo.equals("") || !sCurrentBillNo.equals(sPutOutNo)){
					psLoanBalance.setString(1, sPutOutNo);
					ResultSet rs_LoanBalance = psLoanBalance.executeQuery();
					if(rs_LoanBalance.next()){
						loanBalance.SetLoanBalance(rs_LoanBalance);
					}
					rs_LoanBalance.close();
					sCurrentBillNo = sPutOutNo;
				}
				dPayAmt = rs.getDouble("PayAmt");
//				如果dPayAmt-useAmt小于等于零，那么就不做任何操作。
				if(dPayAmt<=0.0){
					continue;
				}
				psLoanBackStatus.setString(1, sPutOutNo);
				ResultSet rsLoanBackStatus = psLoanBackStatus.executeQuery();
				// Terms are taken in order until dPayAmt reaches exactly 0.
				while(rsLoanBackStatus.next() && dPayAmt!=0.0){
					//欠款本金合计
					double setCurrentCorp = rsLoanBackStatus.getDouble("PayCurrentCorp")-rsLoanBackStatus.getDouble("ActualCurrentCorp");	
					//拖欠本金合计
					double setDeCorp = rsLoanBackStatus.getDouble("PayDefaultCorp")-rsLoanBackStatus.getDouble("ActualDefaultCorp");	
					//逾期本金合计
					double setOverDueCorp = rsLoanBackStatus.getDouble("PayOverdueCorp")-rsLoanBackStatus.getDouble("ActualOverdueCorp");	
					//欠款正常利息
					double setCorpInteAggregate = rsLoanBackStatus.getDouble("PayInte")-rsLoanBackStatus.getDouble("ActualInte");	
					//欠款表内欠息
					double setInnerCorp = rsLoanBackStatus.getDouble("PayInnerInte")-rsLoanBackStatus.getDouble("ActualInnerInte");	
					//欠款表外欠息
					double setOutInteCorp = rsLoanBackStatus.getDouble("PayOutInte")-rsLoanBackStatus.getDouble("ActualOutInte");	
					//表内罚息
					double setInnerInte = rsLoanBackStatus.getDouble("PayInnerInteFine")-rsLoanBackStatus.getDouble("ActualInnerInteFine");	
					//表外罚息
					double setOutInte = rsLoanBackStatus.getDouble("PayOutInteFine")-rsLoanBackStatus.getDouble("ActualOutInteFine");	
					// Order: outer fine, inner fine, outer interest, inner interest, interest,
					// overdue principal, default principal, current principal. A bucket is paid in
					// full only when the remainder strictly exceeds it; otherwise it takes the
					// whole remainder and dPayAmt drops to 0. Example: 100 against fines 10 and 5,
					// no outer or inner interest, interest 60 and overdue principal 50 gives 10,
					// 5, 0, 0, 60, 25 and 0 for the rest.
					if(dPayAmt-setOutInte>0){
						dPayAmt = dPayAmt-setOutInte;
					}else{
						setOutInte = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setInnerInte>0){				
						dPayAmt = dPayAmt-setInnerInte;
					}else{
						setInnerInte = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setOutInteCorp>0){
						dPayAmt = dPayAmt-setOutInteCorp;
					}else{
						setOutInteCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setInnerCorp>0){
						dPayAmt = dPayAmt-setInnerCorp;
					}else{
						setInnerCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setCorpInteAggregate>0){
						dPayAmt = dPayAmt-setCorpInteAggregate;
					}else{
						setCorpInteAggregate = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setOverDueCorp>0){
						dPayAmt = dPayAmt-setOverDueCorp;
					}else{
						setOverDueCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setDeCorp>0){
						dPayAmt = dPayAmt-setDeCorp;
					}else{
						setDeCorp = dPayAmt;
						dPayAmt = 0;
					}
					if(dPayAmt-setCurrentCorp>0){
						dPayAmt = dPayAmt-setCurrentCorp;
					}else{
						setCurrentCorp = dPayAmt;
						dPayAmt = 0;
					}
					
					HashMap InputParameter=new HashMap();
					// The bill counter is shared by every credit of the run; the prefix is the
					// date string.
					iMaxNo += 1;

					sBillNo = sDate+NumberTools.lPad(iMaxNo, 8, '0');
					sSerialNo = sTransNo + sBillNo;
					// 输入参数信息
					InputParameter = SetInputPara(InputParameter,"LoanTerm",loanBalance.getLoanTerm());
					InputParameter = SetInputPara(InputParameter,"BusinessType",loanBalance.getBusinessType());
					InputParameter=SetInputPara(InputParameter,"PayCurrentCorp",rsLoanBackStatus.getDouble("PayCurrentCorp"),false);//正常本金
					InputParameter=SetInputPara(InputParameter,"PayInte",rsLoanBackStatus.getDouble("PayInte"));//正常利息	
					InputParameter=SetInputPara(InputParameter,"ActualCurrentCorp",NumberTools.round(setCurrentCorp,2),false);//还款正常本金
					InputParameter=SetInputPara(InputParameter,"ActualInte",NumberTools.round(setCorpInteAggregate,2));//还款正常利息
					InputParameter=SetInputPara(InputParameter,"PayDefaultCorp",rsLoanBackStatus.getDouble("PayDefaultCorp"),false);
					InputParameter=SetInputPara(InputParameter,"PayInnerInte",rsLoanBackStatus.getDouble("PayInnerInte"),false);//表内应还利息
					InputParameter=SetInputPara(InputParameter,"ActualDefaultCorp",NumberTools.round(setDeCorp,2),false);
					InputParameter=SetInputPara(InputParameter,"ActualInnerInte",NumberTools.round(setInnerCorp,2));//表内实还利息
					InputParameter=SetInputPara(InputParameter,"PayOverdueCorp",rsLoanBackStatus.getDouble("PayOverdueCorp"),false);//逾期本金		
					InputParameter=SetInputPara(InputParameter,"PayOutInte",rsLoanBackStatus.getDouble("PayOutInte"),false);//表外欠息
					InputParameter=SetInputPara(InputParameter,"ActualOverdueCorp",NumberTools.round(setOverDueCorp,2));//实还逾期本金
					InputParameter=SetInputPara(InputParameter,"ActualOutInte",NumberTools.round(setOutInteCorp,2));//实还表外还息
					InputParameter=SetInputPara(InputParameter,"PayInnerInteFine",rsLoanBackStatus.getDouble("PayInnerInteFine"),false);//表内罚息
					InputParameter=SetInputPara(InputParameter,"PayOutInteFine",rsLoanBackStatus.getDouble("PayOutInteFine"),false);//表外罚息
					InputParameter=SetInputPara(InputParameter,"ActualInnerInteFine",NumberTools.round(setInnerInte,2));//实还表内罚息
					InputParameter=SetInputPara(InputParameter,"ActualOutInteFine",NumberTools.round(setOutInte,2));//实还表外罚息
					InputParameter=SetInputPara(InputParameter,"OrgID",loanBalance.getOrgID(),false);
					InputParameter=SetInputPara(InputParameter,"GracePeriod",loanBalance.getGracePeriod(),false);
					InputParameter=SetInputPara(InputParameter,"TransNo",sTransNo,false);
					InputParameter=SetInputPara(InputParameter,"BillNo",sBillNo,false);
					InputParameter=SetInputPara(InputParameter,"SerialNo",sSerialNo,false);
					InputParameter=SetInputPara(InputParameter,"BillType","22",false);
					InputParameter=SetInputPara(InputParameter,"AccountFlag","0",false);
					InputParameter=SetInputPara(InputParameter,"AccDate",sAccDate,false);	
					InputParameter=SetInputPara(InputParameter,"DeductType","B",false);	//扣款类型
					InputParameter=SetInputPara(InputParameter,"ReturnChannel","30",false);	//还款渠道
					InputParameter=SetInputPara(InputParameter,"PutOutNo",sPutOutNo,false);	
					InputParameter=SetInputPara(InputParameter,"STerm",rsLoanBackStatus.getInt("STerm"),false);
					InputParameter=SetInputPara(InputParameter,"AheadNum",rsLoanBackStatus.getInt("AheadNum"),false);	
					InputParameter=SetInputPara(InputParameter,"PayDate",rsLoanBackStatus.getString("PayDate"),false);
					InputParameter=SetInputPara(InputParameter,"Currency",loanBalance.getCurrency(),false);
					InputParameter=SetInputPara(InputParameter,"DeductAccNo",rsLoanBackStatus.getString("DeductAccNo"),false);
					InputParameter=SetInputPara(InputParameter,"DeductAccNo1",rsLoanBackStatus.getString("DeductAccNo1"),false);			
					InputParameter=SetInputPara(InputParameter,"DeductAccNo2",rsLoanBackStatus.getString("DeductAccNo2"),false);
					InputParameter=SetInputPara(InputParameter,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
					InputParameter=SetInputPara(InputParameter,"OverDueInte",rsLoanBackStatus.getDouble("OverDueInte"),false);
					InputParameter=SetInputPara(InputParameter,"BusinessSubType",loanBalance.getBusinessSubType());

					InputParameter=SetInputPara(InputParameter,"CustomerType",loanBalance.getCustomerType());
					// BankFlag is 0 for a null, empty or PAB flag and 1 for SDB; any other flag
					// adds no BankFlag key.
					if(loanBalance.getBankFlag()==null || "".equals(loanBalance.getBankFlag()) || "PAB".equals(loanBalance.getBankFlag())){
						InputParameter=SetInputPara(InputParameter,"BankFlag","0");
					}else if(loanBalance.getBankFlag().equals("SDB")){
						InputParameter=SetInputPara(InputParameter,"BankFlag","1");
					}
					//金额确认
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(InputParameter, backBill);
					calcLoanPay.CalcLoanBackStatus(InputParameter, loanBackStatus);
					calcLoanPay.CalcLoanBalance(InputParameter, loanBalance);
					
					// After the calculators run, the map is changed before LedgerDeal:
					// ActualOverdueCorp stays the applied overdue principal, ActualInte becomes
					// its negative, and the fine and inner and outer interest keys become 0.
					// Example: 25 applied gives ActualInte -25.00.
					InputParameter = SetInputPara(InputParameter,"ActualOverdueCorp", NumberTools.round(setOverDueCorp,2));	//逾期本金总额
					InputParameter = SetInputPara(InputParameter,"ActualInte", NumberTools.round(0-setOverDueCorp,2));	//欠款利息总额
					InputParameter = SetInputPara(InputParameter,"ActualInnerInteFine", 0.0);	//表内罚息总额
					InputParameter = SetInputPara(InputParameter,"ActualOutInteFine", 0.0);	//表外罚息总额
					InputParameter = SetInputPara(InputParameter,"ActualOutInte", 0.0);	//表外欠息总额
					InputParameter = SetInputPara(InputParameter,"ActualInnerInte", 0.0);	//表内欠息总额
					
					LedgerDeal(ledgerDetail, ledgerGeneral, InputParameter, this.register("LoanBalance", loanBalance).register("BackBill", backBill));	
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					billnolist.add(sBillNo);
				}
				rsLoanBackStatus.close();
				// The balance update is staged once per credit, after all its terms; the credit's
				// used amount then grows by what was applied, so 100 unused with 30 left adds 70.
				loanBalance.UpdateLoanBalance();
				//执行更新GJJ_CTOB扣款金额
				psUseAmt.setDouble(1, rs.getDouble("PayAmt")-dPayAmt);
				psUseAmt.setString(2, rs.getString("LoanNo"));
				psUseAmt.addBatch();
//				每加入500笔批量执行一次
				num++;
				// num counts credits with a positive amount; every 500, all batches, the useAmt
				// batch and batchUpdateInteFine run and the work is committed.
				if(num>=500){
					num = 0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					psUseAmt.executeBatch();
					backBill1.batchUpdateInteFine(billnolist,cn);
					cn.commit();
					billnolist.clear();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			psUseAmt.executeBatch();
			backBill1.batchUpdateInteFine(billnolist,cn);
			billnolist.clear();
			cn.commit();
			backBill.close();
			backBill1.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			rs.close();
			psLoanBalance.close();
			psDeductLoan.close();
			psLoanBackStatus.close();
			psUseAmt.close();
		}catch(Exception ex){
			cn.rollback();
			throw ex;
		}
		
	}
}

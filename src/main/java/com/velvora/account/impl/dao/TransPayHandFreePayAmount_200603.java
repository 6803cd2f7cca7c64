/*
 * Posts loan repayment, fee, waiver, early-repayment and batch-deduction entries to the loan
 * records and the ledger. Each handler reads a source row (a Back_Bill bill, a Deduct_Data row, a
 * loanback_status period or a GJJ_CTOB deduction letter). It copies that row's amounts and the
 * loan's attributes from LoanBalance into a HashMap of AttributeField values through SetInputPara,
 * and a calculator (CalcLoanPay, CalcAheadPay or CalcLoanPay2) fills BackBill, LoanBackStatus and
 * LoanBalance entities from that map. Most handlers then pass the same map to LedgerDeal with the
 * entities registered under "LoanBalance" and "BackBill". Entities are opened on the connection
 * before their Insert or Update calls, and executeBatch and close follow. Most single-bill
 * handlers end with UpdateLedgerGeneral.HandLedgerGeneral for the loan, while the looping batch
 * handlers execute and commit every 500 records and roll back and rethrow on failure.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.entity.AttributeField;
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
import com.velvora.account.util.DateTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.util.StringTools;
import com.velvora.account.entity.DeductData;
import java.util.ArrayList;

/**
 * Transaction provider whose execute entry point handles only the waiver posting in
 * HandFreePayAmount. The other public methods are further handlers built on the same map,
 * calculate and post pattern. LedgerDeal, register, SetInputPara and the get...InputPara helpers
 * are not declared here and come from the inherited TransProvider side.
 */
public class TransPayHandFreePayAmount_200603 extends  TransProvider implements TransactionImpl {
    /**
     * Ignores reserved and pool, and passes accDate in the third position of HandFreePayAmount,
     * whose parameter there is named deductFlag.
     */
    @Override
    public void execute(String transNo, String billNo, String reserved, String accDate, ASValuePool pool, Connection con)
            throws Exception {
        HandFreePayAmount(transNo, billNo, accDate, con);
    }

     // 存在满足条件的未结清期次时返回false，否则返回true
     public boolean check(String putOutNo, int sterm, int aheadNum, double dcPayCorpDiff,double payInteDiff,
    		 double payInnerInteDiff, double payOutInteDiff, double payInnerFineDiff, double payOutFineDiff,Connection con) throws Exception{
    	 boolean bol = true;
		 // Each amount condition requires the outstanding part of one component (Pay... minus
		 // Actual...) to be at least the amount now being paid. For example, PayInte 100,
		 // ActualInte 60 and payInteDiff 30 pass because 40 >= 30, while payInteDiff 50 fails. The
		 // period must also be unpaid (PayOffFlag '0') and due: regular rows (aheadnum 0) by the
		 // loan's calcdayintedate, and early-repayment rows by the business date from
		 // SystemConfig.
		 String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
		 			   " and Sterm="+sterm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+dcPayCorpDiff+""+
		 			   " and PayInte-ActualInte>="+payInteDiff+" and PayInnerInte-ActualInnerInte>="+payInnerInteDiff+""+
		 			   " and PayOutInte-ActualOutInte>="+payOutInteDiff+" and PayInnerInteFine-ActualInnerInteFine>="+payInnerFineDiff+""+
		 			   " and PayOutInteFine-ActualOutInteFine>="+payOutFineDiff+" and PayOffFlag='0'"+
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "+
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(con)+"'))";	
		 Statement stmt = con.createStatement();
		 ResultSet rsSelect = stmt.executeQuery(sSql);
		 // A single matching row is enough to return false. HandPayAcc, HandPayAccDC and
		 // BatchPayAcc2 throw when the result is true, that is, when no unpaid, due period of this
		 // period and early-repayment count can absorb every amount on the bill.
		 if(rsSelect.next()) bol = false;
		 rsSelect.close();
		 stmt.close();
		 return bol;
	}

	// 扣除给定金额后各项恰好结清时返回"0"，否则返回"1"
	public String checkFinsh(String putOutNo, int sterm, int aheadNum,
			double dcPayCorpDiff, double payInteDiff,
			double payInnerInteDiff, double payOutInteDiff,
			double payInnerFineDiff, double payOutFineDiff,
			double dcPayAmountDiff, Connection con) throws Exception{
		String sFlag = "1";
		// Matches only when each component minus the given amount comes to exactly zero, the fee
		// column payamount1 less ActualPayAmount1 included. For example, PayInte 100, ActualInte
		// 60 and payInteDiff 40 give 100 - 60 - 40 = 0. Unlike check, no PayOffFlag or due-date
		// condition applies here.
		String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
	 			 " and Sterm="+sterm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+dcPayCorpDiff+"=0"+
	 			 " and PayInte-ActualInte-"+payInteDiff+"=0 and PayInnerInte-ActualInnerInte-"+payInnerInteDiff+"=0 and PayOutInte-ActualOutInte-"+payOutInteDiff+"=0"+
	 			 " and PayInnerInteFine-ActualInnerInteFine-"+payInnerFineDiff+"=0 and PayOutInteFine-ActualOutInteFine-"+payOutFineDiff+"=0"+
	 			 " and payamount1-ActualPayAmount1- "+dcPayAmountDiff+"=0";
	 	Statement stmt = con.createStatement();
	 	ResultSet rsSelect = stmt.executeQuery(sSql);
	 	if (rsSelect.next()){
			sFlag = "0";
		}
		rsSelect.close();
		stmt.close();
		
		return sFlag;
	}

	// 该期已有7003交易贷记指定科目的还款账单时返回"0"，否则返回"1"
	public String checkAGVFee(String putOutNo, int sterm, int aheadNum,
			Connection connection)throws Exception {
		String sFlag = "1";
		// The inner query collects the bill numbers that have, for this loan, a ledger_detail row
		// whose transid starts with "7003", whose subject is one of the two listed subjects and
		// whose credit amount is positive. The outer query keeps only those bills that belong to
		// the given period and early-repayment count. HandirrPayAcc reads the "1" result as
		// permission to set the three MonyInte-type amounts.
		String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail where transid like '7003%' "+
                      " and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' and subjectno in ('600101010','600104003') and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"'  "+
                      " and sterm="+sterm+" and aheadnum= "+aheadNum;
	 	Statement stmt = connection.createStatement();
	 	ResultSet rsSelect = stmt.executeQuery(sSql);
	 	if (rsSelect.next()){
			sFlag = "0";
		}
		rsSelect.close();
		stmt.close();
		return sFlag;
	}

    // 科目余额不小于给定金额时返回false，否则返回true
    public boolean checkBalance(String putOutNo, String subjectNo, double dcAmount, Connection con) throws Exception{
        boolean bol = true;
        // Adds the debit and credit balance of the loan's row for the subject and compares the sum
        // with the amount. Balances 0 and 80 against an amount of 50 match and return false. A sum
        // below the amount, or no row for the subject, returns true, and the fee handlers throw on
        // true.
        String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
        		      " and (debitbalance+creditbalance)>="+dcAmount+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
        Statement stmt = con.createStatement();
        ResultSet rsSelect = stmt.executeQuery(sSql);
		// One row is enough; the loan number and subject are escaped, while the amount is
		// concatenated into the SQL as a Java double.
		if(rsSelect.next()) bol = false;
		rsSelect.close();
		stmt.close();
		return bol;
   }

    /**
     * 处理还款账单：按账单号读取状态为0的还款记录，计算还款信息并记账
     * @param transNo 交易号
     * @param billNo 账单号
     * @param bizDate 业务日期
     * @param con 数据库连接
     * @throws Exception
     */
    public void HandirrPayAcc(String transNo,String billNo,String bizDate, Connection con) throws Exception {
    	// payCorpNo later receives the earliest unpaid due date up to bizDate, falling back to
    	// bizDate itself.
    	String payCorpNo = "";
    	 double dcFeeCorp = 0.00;
    	 double dcFeeInte =0.00;
    	LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral(); 
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        LoanBackStatus loan = new LoanBackStatus();
        // Every entity is opened before any values are set. The bill is written as a new row
        // (insert), the period row of loanback_status is opened for both update and insert, the
        // loan balance is opened for update, and the ledger is opened for detail inserts plus
        // general-ledger update-or-insert.
        backBill.OpenInsertBackBill(con);
        loan.OpenUpdateSql(con);
        loan.OpenInsertLoanBackStatus(con);
        loanBalance.OpenUpdateLoanBalance(con);
        ledgerDetail.OpenInsertLedgerDetail(con);
        ledgerGeneral.OpenUpAndInLedgerGeneral(con);
        // inputPara collects every value that CalcLoanPay and LedgerDeal read, keyed by the
        // Back_Bill column names and by the derived fee keys below.
        HashMap<String,AttributeField> inputPara = new HashMap<String, AttributeField>();
    	//查询还款账单
        PreparedStatement ps = con.prepareStatement("Select "+
        		                                    "PutOutNo,STerm,AheadNum,"+
        		                                    "BillType,PayDate,Currency,"+
        		                                    "PayInte,ActualInte,PayInnerInte,"+
        		                                    "ActualInnerInte,PayOverdueCorp,PayOutInte,"+
        		                                    "ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"+
        		                                    "PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
        		                                    "PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, "+
        		                                    "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,"
        		                                    + "dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
        // Only a bill with BillStatus '0' is read, and only its first row is processed. When no
        // such bill exists, nothing is posted and the method just closes its entities and
        // statements.
        ps.setString(1, billNo);
        ResultSet rs = ps.executeQuery();
        if(rs.next())	{
        		
	        	//收息利息部分
	        	inputPara = SetInputPara(inputPara, "PayInte",rs.getDouble("PayInte"));
	        	// Components are copied under the same names as the Back_Bill columns, so the
	        	// calculators see the bill's due (Pay...), paid (Actual...) and dc... amounts
	        	// exactly as stored.
	        	inputPara = SetInputPara(inputPara, "ActualInte", rs.getDouble("ActualInte"));
	        	//还款内部罚息部分
	        	inputPara = SetInputPara(inputPara, "PayInnerInte",rs.getDouble("PayInnerInte"));
	        	inputPara = SetInputPara(inputPara, "ActualInnerInte",rs.getDouble("ActualInnerInte"));
	        	//还款本金部分
	        	inputPara = SetInputPara(inputPara, "PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
	        	//还款外部罚息部分
	        	inputPara = SetInputPara(inputPara, "PayOutInte",rs.getDouble("PayOutInte"));
	        	inputPara = SetInputPara(inputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
	        	inputPara = SetInputPara(inputPara, "ActualOutInte", rs.getDouble("ActualOutInte"));
	        	//内部罚息
	        	inputPara = SetInputPara(inputPara, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
	        	//外部罚息
	        	inputPara = SetInputPara(inputPara, "PayOutInteFine",rs.getDouble("PayOutInteFine"));
	        	inputPara = SetInputPara(inputPara, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
	        	inputPara = SetInputPara(inputPara, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
	        	inputPara = SetInputPara(inputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
	        	inputPara = SetInputPara(inputPara, "PayAmount1", rs.getDouble("PayAmount1"));
	        	inputPara = SetInputPara(inputPara, "PayMoney",rs.getDouble("PayMoney"));
	        	inputPara = SetInputPara(inputPara, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
	        	inputPara = SetInputPara(inputPara, "dcPayCorp", rs.getDouble("dcPayCorp"));
	        	inputPara = SetInputPara(inputPara, "dcActualCorp", rs.getDouble("dcActualCorp"));
	        
	        	inputPara = SetInputPara(inputPara, "dcPayInte", rs.getDouble("dcPayInte"));
	        	inputPara = SetInputPara(inputPara, "dcActualInte", rs.getDouble("dcActualInte"));
	        	
	        	inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
	        	inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
	        	
	        	inputPara = SetInputPara(inputPara, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
	        	inputPara = SetInputPara(inputPara, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
	        	inputPara = SetInputPara(inputPara, "dcPayDate", rs.getString("dcPayDate"));
	        	inputPara = SetInputPara(inputPara, "dcStatus", rs.getString("dcStatus"));
	        	inputPara = SetInputPara(inputPara, "batchserialno", rs.getString("batchserialno"));
	        	inputPara = SetInputPara(inputPara, "TranSchannel", rs.getString("transchannel"));
	        			
	        	//设置借据信息
	        	loanBalance.SetLoanBalance(rs.getString("PutOutNo"), con);
	        	//查询当期费用
	        	PreparedStatement ps1 = con.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
	        		    " and putoutno=? "+
	                    " and  aheadnum=?");
	        	// The fee query selects the loanback_status row with the bill's period and
	        	// early-repayment count. feeinte and feecorp are computed in SQL as the still
	        	// unpaid fee interest and fee principal of that row, and both stay 0 when no row
	        	// matches.
	        	ps1.setInt(1, rs.getInt("STerm"));
	        	ps1.setString(2, rs.getString("PutOutNo"));
	        	ps1.setInt(3, rs.getInt("AheadNum"));
	        	ResultSet rs1 = ps1.executeQuery();
	        	// cashflow is read here but does not feed any map key; PayCashFlow below is built
	        	// from the bill's own columns.
	        	if(rs1.next()){
	        		dcFeeInte = rs1.getDouble("feeinte");
	        		dcFeeCorp = rs1.getDouble("feecorp");
	        		@SuppressWarnings("unused")
					double dcFeeInteFlowPay = rs1.getDouble("cashflow");
	        	}
	        	rs1.close();
	        	ps1.close();
	        	// When the bill's fee due (PayAmount1) is larger than what was paid
	        	// (ActualpayAmount1), only the paid amount is split: fee interest first, up to the
	        	// period's unpaid fee interest, and the rest as fee principal. Otherwise the full
	        	// unpaid fee interest and fee principal of the period are posted.
	        	if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
	        		// corpMoney is what remains of the paid amount after covering the unpaid fee
	        		// interest. Paid 50 against unpaid fee interest 20 gives corpMoney 30, so
	        		// PayFeeInte is 20 and PayFeeCorp is 30. Paid 15 gives corpMoney -5, and the
	        		// else branch sends all 15 to fee interest and 0 to fee principal.
	        		double  corpMoney = rs.getDouble("ActualpayAmount1") - dcFeeInte;
							if(corpMoney > 0){
								// With no unpaid fee interest (0 or less), fee interest is posted
								// as 0 and the whole corpMoney goes to fee principal; when
								// dcFeeInte is 0, corpMoney equals the paid amount.
								if(dcFeeInte>0){
									inputPara = SetInputPara(inputPara, "PayFeeInte",NumberTools.round(dcFeeInte,2));
									inputPara = SetInputPara(inputPara, "ActualPayfeeInte",dcFeeInte);
									inputPara = SetInputPara(inputPara, "PayFeeCorp",NumberTools.round(corpMoney,2));
									inputPara = SetInputPara(inputPara, "ActualFeeCorp",corpMoney);
								}else{
									inputPara = SetInputPara(inputPara, "PayFeeInte",0);
									inputPara = SetInputPara(inputPara, "ActualPayfeeInte",0);
									inputPara = SetInputPara(inputPara, "PayFeeCorp",NumberTools.round(corpMoney,2));
									inputPara = SetInputPara(inputPara, "ActualFeeCorp",corpMoney);
								}
							}else{
								// The paid amount was not more than the unpaid fee interest
								// (corpMoney 0 or less), so it is all fee interest and the fee
								// principal keys are 0.
								inputPara = SetInputPara(inputPara, "PayFeeInte",rs.getDouble("ActualpayAmount1"));
								inputPara = SetInputPara(inputPara, "ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
								inputPara = SetInputPara(inputPara, "PayFeeCorp",0);
								inputPara = SetInputPara(inputPara, "ActualFeeCorp",0);
							}
									
    					// PayCashFlow is normally the bill's actual overdue principal plus actual
    					// interest, inner interest and outer interest. For three listed bank codes
    					// it is instead the sum of the bill's dcActualCorp, dcActualInte,
    					// dcActualInnerFine and dcActualOutFine.
    					if(!"RL20160427000001".equals(loanBalance.getBankCodeNo()) && !"RL20160801000001".equals(loanBalance.getBankCodeNo()) 
    							&& !"RL20160509000001".equals(loanBalance.getBankCodeNo())){
    					  	inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte")));
    					}else{
						  inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine")));
					}
    				}else{
    					// Fully paid fee case: the period's unpaid fee interest and fee principal
    					// are posted as they are, rounded to two decimals under the Pay... keys
    					// and unrounded under the Actual... keys. PayCashFlow follows the same
    					// bank-code rule as in the partial case.
    					inputPara = SetInputPara(inputPara, "PayFeeInte",NumberTools.round(dcFeeInte,2));
    					inputPara = SetInputPara(inputPara, "ActualPayfeeInte",dcFeeInte);
    					inputPara = SetInputPara(inputPara, "PayFeeCorp",NumberTools.round(dcFeeCorp,2));
    					inputPara = SetInputPara(inputPara, "ActualFeeCorp",dcFeeCorp);
    					if(!"RL20160427000001".equals(loanBalance.getBankCodeNo())  && !"RL20160801000001".equals(loanBalance.getBankCodeNo())
    							&& !"RL20160509000001".equals(loanBalance.getBankCodeNo())){
						  	inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte")));
						  }else{
						  inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine")));
						  }
    				}
    					// PayFineAmt is the bill's actual inner fine plus actual outer fine; 3.20
    					// and 1.80 give 5.00.
    					if(!"RL20160509000001".equals(loanBalance.getBankCodeNo())  && !"RL20160801000001".equals(loanBalance.getBankCodeNo())){
    						inputPara = SetInputPara(inputPara, "PayFineAmt",(rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine") ));
    					}else{
    						inputPara = SetInputPara(inputPara, "PayFineAmt",(rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine") ));
    					}
		
					//处理业务
						String ActualSerialNo = transNo + billNo;
	        			//设置公共参数
						inputPara = SetInputPara(inputPara, "ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
						// ManagerFeeInte repeats ActualPayfeeInte, just as ManagerFeeCorp repeats
						// ActualFeeCorp, so the manager-fee keys carry the fee split chosen above.
						inputPara = SetInputPara(inputPara, "ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
						System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
						System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
						// BillNo and SerialNo are both the transaction number followed by the
						// source bill number, so the new bill's number is fully determined by
						// those two inputs.
						inputPara = SetInputPara(inputPara, "TransNo", transNo);
						inputPara = SetInputPara(inputPara, "BillNo", transNo + billNo);
						inputPara = SetInputPara(inputPara, "SerialNo",ActualSerialNo);
						inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
						// DeductType "B" is used here, while the manual handlers in this class
						// post "S".
						inputPara = SetInputPara(inputPara, "DeductType","B");
		    			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
		    			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
		        		inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
		        		// The new bill always gets BillType "03", whatever the type of the source
		        		// bill.
		        		inputPara = SetInputPara(inputPara, "BillType", "03");
		    			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
		    			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
		    			//获取借据基本信息
		    			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
		    			// Loan attributes come from the LoanBalance loaded for the bill's loan
		    			// number earlier in this branch.
		    			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
		    			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
		    			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
						inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
						inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
						inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
						// The three keys MonyInte, PayMonyInte and ConFeeInte default to 0. Below,
						// they are replaced only for the listed bank codes, and only when agvflag
						// is "1".
						inputPara = SetInputPara(inputPara, "MonyInte", 0);
						inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
						inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
						inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
		    			
		    		    //判断是否结清
    	        		checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"), 
			    				rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
			        		    rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1") ,
			        		    con);
		    		    // agvflag is "1" when checkAGVFee finds no bill of this period that
		    		    // already has a 7003 credit on the two listed subjects, and "0" when such
		    		    // a bill exists.
		    		    String agvflag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"), con);
		    		    // This query filters on period and loan only, without AheadNum. The first
		    		    // row returned supplies feedeferredvalue, feeinte and confee, and all
		    		    // three stay 0 when there is no row.
		    		    PreparedStatement ps7 = con.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
		        		ps7.setInt(1, rs.getInt("STerm"));
		        		ps7.setString(2, rs.getString("PutOutNo"));
		        		ResultSet rs7 = ps7.executeQuery();
		        		double dcFeeinte=0.00;
		        		double dcPayFeeInte=0.00;
		        		double dcConFee = 0.00;
		        		if(rs7.next()){
		        			dcFeeinte = rs7.getDouble("feedeferredvalue");
		        			dcPayFeeInte= rs7.getDouble("feeinte");
		        			dcConFee = rs7.getDouble("confee");
		        		}
		        		rs7.close();
		        		ps7.close();
		        		
		        		// Earliest unpaid due date of the loan up to bizDate. The loan number is
		        		// bound as a parameter, while bizDate is escaped and concatenated into the
		        		// SQL.
		        		String sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='" + StringEscapeUtils.escapeSql(bizDate) + "' ";
    					ResultSet resultSet = null;
    					PreparedStatement ps8 = con.prepareStatement(sql);
    					ps8.setString(1, rs.getString("PutOutNo"));
    					resultSet = ps8.executeQuery();
    					if (resultSet.next()) {// 有记录
    						payCorpNo = DataConvert.toString(resultSet.getString("PayDate"));
    					}
    					resultSet.close();
    					ps8.close();
    			
    					// 未查到应还日期时取业务日期
    					if (payCorpNo == "") {
    						payCorpNo = bizDate;
    					}
					//按银行编码设置费用相关参数
    			if("1".equals(agvflag) && (
    				loanBalance.getBankCodeNo().equals("RL20160427000001")||
    				loanBalance.getBankCodeNo().equals("RL20160509000001")||
    				loanBalance.getBankCodeNo().equals("RL20160801000001")||
    				loanBalance.getBankCodeNo().equals("RL20160418000001")||
    				loanBalance.getBankCodeNo().equals("RL20141128000002")||
    				loanBalance.getBankCodeNo().equals("RL20150105000002")||
    				loanBalance.getBankCodeNo().equals("RL20160413000004")||
    				loanBalance.getBankCodeNo().equals("RL20150331000005")||
    				loanBalance.getBankCodeNo().equals("RL20160602000001")||
    				loanBalance.getBankCodeNo().equals("RL20151021000002")||
    					loanBalance.getBankCodeNo().equals("RL20151127000001")
    				)){
    				
    				// All three bank-code branches set the same values: MonyInte from
    				// feedeferredvalue, PayMonyInte from feeinte and ConFeeInte from confee, each
    				// rounded to two decimals. Any other bank code, or agvflag "0", keeps the
    				// zeros set earlier.
    				inputPara = SetInputPara(inputPara, "MonyInte",NumberTools.round(dcFeeinte,2));
    				inputPara = SetInputPara(inputPara, "PayMonyInte",NumberTools.round(dcPayFeeInte,2));
    				inputPara = SetInputPara(inputPara, "ConFeeInte",NumberTools.round(dcConFee,2));
    			}else if("1".equals(agvflag) && (
    					loanBalance.getBankCodeNo().equals("RL20150629000003")||
    					loanBalance.getBankCodeNo().equals("RL20151110000001")||
    					loanBalance.getBankCodeNo().equals("RL20151214000001")
    					)){
    					
    					inputPara = SetInputPara(inputPara, "MonyInte",NumberTools.round(dcFeeinte,2));
    					inputPara = SetInputPara(inputPara, "PayMonyInte",NumberTools.round(dcPayFeeInte,2));
    					inputPara = SetInputPara(inputPara, "ConFeeInte",NumberTools.round(dcConFee,2));
    			}else if("1".equals(agvflag) && (
    					loanBalance.getBankCodeNo().equals("RL20151210000001")
    					)){
    					
    					inputPara = SetInputPara(inputPara, "MonyInte",NumberTools.round(dcFeeinte,2));
    					inputPara = SetInputPara(inputPara, "PayMonyInte",NumberTools.round(dcPayFeeInte,2));
    					inputPara = SetInputPara(inputPara, "ConFeeInte",NumberTools.round(dcConFee,2));
    				}
    			// CalcBackBill fills the new bill from inputPara.
    			CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(inputPara, backBill);
					// The source bill's batch serial number is copied onto the new bill after
					// CalcBackBill has run.
					backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
	    			// CalcLoanIRRBackStatus fills the period entity from the same map, including
	    			// the fee split and PayCashFlow values prepared above.
	    			calcLoanPay.CalcLoanIRRBackStatus(inputPara, loan);
	    			// The plan update, bill insert and loan-balance update are issued before
	    			// LedgerDeal, and the batches run only after it, so LedgerDeal receives the
	    			// entities with their calculated values.
	    			loan.UpdateSql();
	    			backBill.InsertBackBill();
	    			loanBalance.UpdateLoanBalance();
	    			//业务处理
	    			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
	    			// Batches run in the order bill, plan, loan balance, ledger detail, general
	    			// ledger.
	    			backBill.executeBatch();
	    			loan.executeBatch();
	    			loanBalance.executeBatch();
	    			ledgerDetail.executeBatch();
	    			ledgerGeneral.executeBatch();
	    			backBill.executeBatch();
		    		// General-ledger handling for the loan runs last, after every batch for this
		    		// bill has been executed.
		    		UpdateLedgerGeneral deleteAndDeal = new UpdateLedgerGeneral();
		    		//按借据号处理总账
		    		deleteAndDeal.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), con);
		    		
		    	
        	}
        // Entities and the bill query are closed whether or not a bill was found.
        backBill.close();
		loan.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs != null)rs.close();
        if(ps != null)ps.close();
        
		
    }



    /**
     * 手工还款处理
     * 
     * @param TransCode
     *            交易码
     * @param sBillNo
     *            扣款指令序号
     * @throws Exception
     */
    public void HandPayAcc(String TransCode, String sBillNo, String sTransDate,
            Connection conn) throws Exception {
        // The same flow as HandirrPayAcc with fewer derived amounts: the bill is checked, mapped
        // and calculated, the plan, bill and loan balance are updated, and LedgerDeal and the
        // general ledger follow.
        String msg = "";
        LedgerDetail tLedgerDetail = new LedgerDetail();
        LedgerGeneral tLedgerGeneral = new LedgerGeneral();
        LoanBalance tLoanBalance = new LoanBalance();
        BackBill tBackBill = new BackBill();
        LoanBackStatus tLoanBackStatus = new LoanBackStatus();
        // The source bill is updated in place (OpenUpdateBackBill) rather than inserted as a new
        // bill.
        tBackBill.OpenUpdateBackBill(conn);
        tLoanBackStatus.OpenUpdateSql(conn);
        tLoanBackStatus.OpenInsertLoanBackStatus(conn);
        tLoanBalance.OpenUpdateLoanBalance(conn);
        tLedgerDetail.OpenInsertLedgerDetail(conn);
        tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        String str = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,"
                + "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
                + " FROM Back_Bill" + " WHERE BillNo=? AND BillStatus=" + "'0'" + " ";
        // Only a bill with BillStatus '0' is read; without one, nothing is posted.
        PreparedStatement ps = conn.prepareStatement(str);
        ps.setString(1, sBillNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            // Before posting, check must find an unpaid, due period with this bill's period and
            // early-repayment count whose outstanding amounts cover each actual amount on the
            // bill. Otherwise the method throws, and nothing for this bill is written.
            boolean bbool = check(rs.getString("PutOutNo"), rs.getInt("STerm"),
                    rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"),
                    rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
                    rs.getDouble("ActualOutInte"),
                    rs.getDouble("ActualInnerInteFine"),
                    rs.getDouble("ActualOutInteFine"), conn);
            if (bbool) {
                throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
            }
            // The serial number is the transaction code followed by the bill number. BillNo stays
            // the original bill number because the existing bill row is updated.
            String sSerialNo = TransCode + sBillNo;
            HashMap hm = new HashMap<String, AttributeField>();
            hm = SetInputPara(hm, "TransNo", TransCode);
            hm = SetInputPara(hm, "BillNo", sBillNo);
            hm = SetInputPara(hm, "SerialNo", sSerialNo);
            hm = SetInputPara(hm, "AccDate", rs.getString("AccDate"));
            // "S" is the deduct type for this manual posting, compared with "B" in the batch
            // handlers.
            hm = SetInputPara(hm, "DeductType", "S");
            hm = SetInputPara(hm, "PutOutNo", rs.getString("PutOutNo"));
            hm = SetInputPara(hm, "STerm", rs.getInt("STerm"));
            hm = SetInputPara(hm, "AheadNum", rs.getInt("AheadNum"));
            // Unlike HandirrPayAcc, the bill keeps its own BillType.
            hm = SetInputPara(hm, "BillType", rs.getString("BillType"));
            hm = SetInputPara(hm, "PayDate", rs.getString("PayDate"));
            hm = SetInputPara(hm, "SendDate", rs.getString("SendDate"));
            // The loan is loaded by the bill's loan number so that its currency, organisation,
            // term, business type, grace period, customer type and bank code can be added.
            tLoanBalance.SetLoanBalance(getStringInputPara(hm, "PutOutNo"),
                    conn);
            hm = SetInputPara(hm, "Currency", tLoanBalance.getCurrency());
            hm = SetInputPara(hm, "OrgID", tLoanBalance.getOrgID());
            hm = SetInputPara(hm, "LoanTerm", tLoanBalance.getLoanTerm());
            hm = SetInputPara(hm, "BusinessType", tLoanBalance
                    .getBusinessType());
            hm = SetInputPara(hm, "GracePeriod", tLoanBalance.getGracePeriod());
            hm = SetInputPara(hm, "CustomerType", tLoanBalance
                    .getCustomerType());
            hm = SetInputPara(hm, "BankCodeNo", tLoanBalance.getBankCodeNo());
            hm = SetInputPara(hm, "PayInte", rs.getDouble("PayInte"));
            hm = SetInputPara(hm, "ActualInte", rs.getDouble("ActualInte"));
            hm = SetInputPara(hm, "PayInnerInte", rs.getDouble("PayInnerInte"));
            hm = SetInputPara(hm, "ActualInnerInte", rs
                    .getDouble("ActualInnerInte"));
            hm = SetInputPara(hm, "PayOverdueCorp", rs
                    .getDouble("PayOverdueCorp"));
            hm = SetInputPara(hm, "PayOutInte", rs.getDouble("PayOutInte"));
            hm = SetInputPara(hm, "ActualOverdueCorp", rs
                    .getDouble("ActualOverdueCorp"));
            hm = SetInputPara(hm, "ActualOutInte", rs.getDouble("ActualOutInte"));
            hm = SetInputPara(hm, "PayInnerInteFine", rs
                    .getDouble("PayInnerInteFine"));
            hm = SetInputPara(hm, "PayOutInteFine", rs
                    .getDouble("PayOutInteFine"));
            hm = SetInputPara(hm, "ActualInnerInteFine", rs
                    .getDouble("ActualInnerInteFine"));
            hm = SetInputPara(hm, "ActualOutInteFine", rs
                    .getDouble("ActualOutInteFine"));
            hm = SetInputPara(hm, "ActualPayAmount1", rs
                    .getDouble("ActualPayAmount1"));
            hm = SetInputPara(hm, "PayAmount1", rs.getDouble("PayAmount1"));
            hm = SetInputPara(hm, "PayMoney", rs.getDouble("PayMoney"));
            hm = SetInputPara(hm, "ActualPayMoney", rs
                    .getDouble("ActualPayMoney"));
            hm = SetInputPara(hm, "dcPayCorp", rs.getDouble("dcPayCorp"));
            hm = SetInputPara(hm, "dcActualCorp", rs.getDouble("dcActualCorp"));
            hm = SetInputPara(hm, "dcPayInte", rs.getDouble("dcPayInte"));
            hm = SetInputPara(hm, "dcActualInte", rs.getDouble("dcActualInte"));
            hm = SetInputPara(hm, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
            hm = SetInputPara(hm, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
            hm = SetInputPara(hm, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
            hm = SetInputPara(hm, "dcActualOutFine", rs.getDouble("dcActualOutFine"));
            hm = SetInputPara(hm, "dcPayDate", rs.getString("dcPayDate"));
            hm = SetInputPara(hm, "dcStatus", rs.getString("dcStatus"));
            hm = SetInputPara(hm, "TopBusinessType", tLoanBalance.getTopBusinessType());
            hm = SetInputPara(hm, "TranSchannel", rs.getString("transchannel"));
            // For transaction code "2701" only, PaySum is the total due principal plus interest of
            // all bills of type '11' for the loan. nvl makes it 0 when there are no such bills,
            // and the key is absent for other codes.
            if (TransCode.equals("2701")) {
                PreparedStatement ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
                ps1.setString(1, tLoanBalance.getPutOutNo());
                ResultSet rspp = ps1.executeQuery();
                double  paySumm = 0;
                if (rspp.next()) {
                paySumm = rspp.getDouble("paySum");
                }
               
                rspp.close();
                hm = SetInputPara(hm, "PaySum", paySumm);
             
            }
            // CalcBackBill and CalcLoanBackStatus fill the bill and the period from the map. The
            // plan update is executed at once, before CalcLoanBalanceLoanStatus is given the
            // connection. The bill and loan-balance batches are executed only after LedgerDeal.
            CalcLoanPay tCalcLoanPay = new CalcLoanPay();
            tCalcLoanPay.CalcBackBill(hm, tBackBill);
            tCalcLoanPay.CalcLoanBackStatus(hm, tLoanBackStatus);
            tLoanBackStatus.UpdateSql();
            tLoanBackStatus.executeBatch();
            tCalcLoanPay.CalcLoanBalanceLoanStatus(hm, tLoanBalance, conn);
            tBackBill.UpdateBackBill();
            tLoanBalance.UpdateLoanBalance();
            // LedgerDeal receives the loaded and calculated loan balance and bill under the usual
            // registration names.
            LedgerDeal(tLedgerDetail, tLedgerGeneral, hm, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));
            tBackBill.executeBatch();
            tLoanBalance.executeBatch();
            tLedgerDetail.executeBatch();
            tLedgerGeneral.executeBatch();
            // For transaction codes "2401" and "2001", CalcLoanPay2.LoanBackStatus runs after the
            // ledger batches and before general-ledger handling.
            if (TransCode.equals("2401") || TransCode.equals("2001")) {
            	CalcLoanPay2 tCalcLoanPay2 = new CalcLoanPay2();
            	tCalcLoanPay2.LoanBackStatus(hm, conn);
            }
            // General-ledger handling for the loan runs last.
            UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
            updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(hm,"PutOutNo"),conn); 
        }
        tBackBill.close();
        tLoanBackStatus.close();
        tLoanBalance.close();
        tLedgerDetail.close();
        tLedgerGeneral.close();
        if (rs!=null){rs.close();}
        if (ps!=null){ps.close();}
    }
    /**
     * 自动减免
     * 
     * @param PutoutNo
     *            合同号
     * @throws Exception
     */
    public void AutoPayOff(String TransCode, String BillNo, String PutoutNo,
            String sTransDate, Connection conn) throws Exception {
        // No LoanBackStatus entity is opened here, so the new bill, ledger entries and loan
        // balance are written while the period rows are only read.
        LedgerDetail tLedgerDetail = new LedgerDetail();
        LedgerGeneral tLedgerGeneral = new LedgerGeneral();
        LoanBalance tLoanBalance = new LoanBalance();
        BackBill tBackBill = new BackBill();
        String sSql = "";
        tLoanBalance.OpenUpdateLoanBalance(conn);
        tLedgerDetail.OpenInsertLedgerDetail(conn);
        tLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
        tBackBill.OpenInsertBackBill(conn);
        // hm collects the inputs for CalcAheadPay and LedgerDeal.
        HashMap hm = new HashMap();
        String strDate = "";
        String strDate1 = "";
        // strAccDate keeps the original transaction date, because sTransDate may be replaced
        // below. AccDate, the date part of SendDate and the principal-interest query use
        // strAccDate.
        String strAccDate = sTransDate;
        // 最后一笔700101交易的发生日期
        PreparedStatement ps = conn
                .prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
        // The date is the latest occurdate of the loan's ledger rows with transid '700101';
        // sWeekDate becomes the day after it.
        ps.setString(1, PutoutNo);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            strDate = rs.getString("occurdate");
        }
        rs.close();
        ps.close();

        String sWeekDate = DateTools.getRelativeDate(strDate, "D", 1);

        // 最早未结清的应还款日
        String sPayDate = "";
        // Earliest unpaid due date on or before the transaction date. When none is returned, the
        // transaction date itself is used, which makes the day count 0.
        sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
        HashMap LoanBalance = null;
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        rs = ps.executeQuery();
        if (rs.next()) {
            sPayDate = DataConvert.toString(rs.getString("PayDate"));
        }
        rs.close();
        ps.close();
        if (sPayDate == "") {
            sPayDate = sTransDate;
        }

        // Despite its name, feeinte holds a day count: the days from the earliest unpaid due date
        // to the transaction date.
        int feeinte = DateTools.getDays(sPayDate, sTransDate);
        tLoanBalance.SetLoanBalance(PutoutNo, conn);
        // When the day count exceeds the limit that getNotCalInte returns for the loan's bank
        // code, sTransDate moves to the day after the last 700101 posting, and every later query
        // binding sTransDate uses that date. With a limit of 90, 95 days shift the date, while 90
        // days do not.
        if (feeinte > new GetLedgerDetailList().getNotCalInte(tLoanBalance.getBankCodeNo(),conn)) {
            sTransDate = sWeekDate;
        }

        double ConFeeInte = 0;// 咨询费剩余
        double OverDueBalance = 0;// 逾期本金余额
        double PayInnerInte = 0;
        double PayDeferFee = 0;// 科目240101002余额
        double feeDeferredValue = 0;// 递延费本金

        double feeInte = 0;// 递延费利息
        double PayCorpFeeAmt = 0;// 科目112201009余额
        double HoldBalance = 0;
        // 下一期的还款日、管理费本金及递延费
        sSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        // The subquery finds the last period due before sTransDate and adds 1, so this reads the
        // next period's due date, fee principal, deferred fee value and fee interest. Without such
        // a row, the amounts stay 0 and strDate1 stays empty.
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        ps.setString(3, PutoutNo);
        rs = ps.executeQuery();
        double FeeCorp = 0;
        // putoutday is read but not stored.
        if (rs.next()) {
            rs.getInt("putoutday");
            feeDeferredValue = rs.getDouble("feedeferredvalue");// 递延费本金
            feeInte = rs.getDouble("feeinte");// 递延费利息
            FeeCorp = rs.getDouble("FeeCorp");// 管理费本金
            strDate1 = rs.getString("paydate");// 还款日期
        }
        rs.close();
        ps.close();

        // 下一期还款日为当日且距最早未结清还款日80天时免除递延费和管理费
        if (strDate1.equals(sTransDate) && feeinte == 80) {
            // Only an exact match applies: the next period must fall due on sTransDate and the day
            // count must be exactly 80. In that case the next period's deferred value, fee
            // interest and fee principal count as 0 in every later proration.
            feeDeferredValue = 0;// 递延费本金
            feeInte = 0;// 递延费利息
            FeeCorp = 0;// 管理费本金
        }

        String sSubSName = "";
        String sSubEname = "";

        // 查询最后一期是否有咨询费剩余
        sSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
        // Reads the last period due before sTransDate. Its due date (sSubSName) is the start for
        // the day count AheadDay and becomes the bill's PayDate, and its confeeremain becomes
        // ConFeeInte.
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, sTransDate);
        ps.setString(3, PutoutNo);
        rs = ps.executeQuery();

        if (rs.next()) {
            sSubSName = rs.getString("paydate");// 还款日期
            ConFeeInte = rs.getDouble("confeeremain");// 剩余额度
        }
        rs.close();
        ps.close();
        double PayInteFine = 0;
        double PayOutFine = 0;
        double LimitSum = 0;// 额度金额
        double TolAMT = 0;// 逾期本金+逾期利息+罚息
        // 合同数据
        sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,"
                + "(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT"
                + ",PayOutFine,PayInteFine"
                + " from business_putout  WHERE serialno=?";
        // The business_putout row is selected by the BillNo argument. TolAMT is computed in SQL as
        // overdue balance plus inner interest, inner fine and outer fine. All amounts stay 0 when
        // no row is found.
        ps = conn.prepareStatement(sSql);
        ps.setString(1, BillNo);
        rs = ps.executeQuery();
        if (rs.next()) {
            OverDueBalance = rs.getDouble("OverDueBalance");// 逾期本金
            PayInnerInte = rs.getDouble("PayInnerInte");
            HoldBalance = rs.getDouble("holdbalance");
            rs.getDouble("PayAmount1");
            rs.getDouble("PayInnerInteFine");
            // PayAmount1 and PayInnerInteFine are read without being kept.
            TolAMT = rs.getDouble("TolAMT");
            LimitSum = rs.getDouble("Limitsum");// 额度金额
            PayOutFine = rs.getDouble("PayOutFine");
            PayInteFine = rs.getDouble("PayInteFine");
        }
        rs.close();
        ps.close();
        double CorpInte = 0;
        double PayOutAmt = 0;

        double dCorpSum1 = 0;// 未还管理费本金
        double FienFineSum = 0;// 未还管理费利息

        // Totals of unpaid fee principal and fee interest over all periods due up to sTransDate.
        // They feed PayCorpAmt and the values written back to business_putout.
        sSql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, sTransDate);
        ps.setString(2, PutoutNo);
        rs = ps.executeQuery();
        if (rs.next()) {
            dCorpSum1 = rs.getDouble("corp");// 未还管理费本金
            FienFineSum = rs.getDouble("Inte");// 未还管理费利息
        }
        rs.close();
        ps.close();
        // 计息天数
        int AheadDay = DateTools.getDays(sSubSName, sTransDate);

        // A new bill number is drawn from the Back_Bill serial generator, and the serial number is
        // the transaction code followed by it.
        String StrFieldValue = DBFunction.getSerialNo("Back_Bill", "BillNo",
                "", null);

        int iSterm = 0;// 期次
        int iAheadNum = 0;// 提前期次
        String subSerialNo = TransCode + StrFieldValue;
        hm = SetInputPara(hm, "TransNo", TransCode);
        hm = SetInputPara(hm, "BillNo", StrFieldValue);
        hm = SetInputPara(hm, "SerialNo", subSerialNo);
        hm = SetInputPara(hm, "AccDate", strAccDate);
        hm = SetInputPara(hm, "DeductType", "S");
        hm = SetInputPara(hm, "PutOutNo", PutoutNo);
        // The bill is posted with STerm 0, AheadNum 0 and BillType "08".
        hm = SetInputPara(hm, "STerm", iSterm);
        hm = SetInputPara(hm, "AheadNum", iAheadNum);
        hm = SetInputPara(hm, "BillType", "08");// 提前还款
        hm = SetInputPara(hm, "PayDate", sSubSName);
        // SendDate is strAccDate, a space and characters 11 to 18 of getTodayNow().
        hm = SetInputPara(hm, "SendDate", strAccDate + " "
                + StringFunction.getTodayNow().substring(11, 19));
        hm = SetInputPara(hm, "Currency", tLoanBalance.getCurrency());
        hm = SetInputPara(hm, "OrgID", tLoanBalance.getOrgID());
        hm = SetInputPara(hm, "LoanTerm", tLoanBalance.getLoanTerm());
        hm = SetInputPara(hm, "BusinessType", tLoanBalance.getBusinessType());
        hm = SetInputPara(hm, "GracePeriod", tLoanBalance.getGracePeriod());
        hm = SetInputPara(hm, "CustomerType", tLoanBalance.getCustomerType());
        hm = SetInputPara(hm, "BankCodeNo", tLoanBalance.getBankCodeNo());
        hm = SetInputPara(hm, "TopBusinessType", tLoanBalance
                .getTopBusinessType());
        // Next-period amounts are prorated on a 30-day basis as value / 30 * AheadDay. A deferred
        // value of 90 with AheadDay 10 gives MonyInte 30.00, and a fee interest of 15 gives
        // PayMonyInte 5.00.
        hm = SetInputPara(hm, "MonyInte", NumberTools.round(feeDeferredValue
                / 30 * AheadDay, 2));
        hm = SetInputPara(hm, "PayMonyInte", NumberTools.round(feeInte / 30
                * AheadDay, 2));
        hm = SetInputPara(hm, "ConFeeInte", NumberTools.round(ConFeeInte, 2));// 咨询费用

        double PayLoss = 0;
        // getBalance returns the loan's subject balances keyed by subject number. When the map is
        // not empty, subject 240101002 supplies PayDeferFee and 112201009 supplies PayCorpFeeAmt;
        // otherwise both stay 0.
        LoanBalance = LedgerGeneral
                .getBalance(tLoanBalance.getPutOutNo(), conn);
        if (LoanBalance.size() > 0) {
            PayDeferFee = NumberTools.toDouble(((Double) LoanBalance
                    .get("240101002")).doubleValue());
            PayCorpFeeAmt = NumberTools.toDouble(((Double) LoanBalance
                    .get("112201009")).doubleValue());
        }

        double PayDaiAmt = 0;// 代偿总金额
        double PayDaiCorpInteAmt = 0;// 本息代偿金额

        // CorpInte is the unpaid overdue principal, interest, inner interest and outer interest of
        // all periods due up to strAccDate, the original transaction date even if sTransDate was
        // moved.
        sSql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls"
                + " where ls.putoutno=? and ls.paydate<=?";
        ps = conn.prepareStatement(sSql);
        ps.setString(1, PutoutNo);
        ps.setString(2, strAccDate);
        rs = ps.executeQuery();
        if (rs.next()) {
            CorpInte = rs.getDouble("CorpInte");// 剩余本息
            rs.getDouble("FeeCorp");
        }
        ps.close();
        rs.close();
        // 模式3、4取代偿未回收的本息及费用
        if ("3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())) {
            // For TransModle '3' or '4', CorpInte is replaced by the unrecovered dc principal, dc
            // interest, dc outer fine and dc inner fine over all periods of the loan, with no date
            // limit. The unrecovered dc fines alone become PayOutAmt.
            sSql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte"
                    + "+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte"
                    + ",sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp"
                    + ",sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum"
                    + ",sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt"
                    + "    from loanback_status ls where ls.putoutno=? ";
            ps = conn.prepareStatement(sSql);
            ps.setString(1, PutoutNo);

            rs = ps.executeQuery();
            if (rs.next()) {
                CorpInte = rs.getDouble("CorpInte");// 代偿未回收本息
                rs.getDouble("CorpSum");
                rs.getDouble("FeeCorp");
                PayOutAmt = rs.getDouble("PayOutAmt");// 代偿未回收罚息
            }
            ps.close();
            rs.close();
        }
        // Only TransModle '2', '3' and '4' carry CorpInte into PayDaiCorpInteAmt; for any other
        // mode it stays 0.
        if ("2".equals(tLoanBalance.getTransModle())
                || "3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())) {
            PayDaiCorpInteAmt = CorpInte;
        }
        // PayDeferFee, also posted as PayDeferFeeAmt, is the subject balance less the prorated
        // deferred value; 300 - 90 / 30 * 10 gives 270.00.
        hm = SetInputPara(hm, "PayDeferFee", NumberTools.round(PayDeferFee
                - feeDeferredValue / 30 * AheadDay, 2));
        // For TransModle '1', PayDaiAmt is TolAMT from business_putout; for other modes it stays
        // 0. PayAmt always equals PayDaiAmt.
        if ("1".equals(tLoanBalance.getTransModle())) {
            PayDaiAmt = TolAMT;// 代偿总金额
        }
        hm = SetInputPara(hm, "PayDaiAmt", NumberTools.round(PayDaiAmt, 2));// 代偿总金额
        hm = SetInputPara(hm, "PayAmt", NumberTools.round(PayDaiAmt, 2));// 还款额=代偿金额
        // PayCorpAmt and PayCorpFeeAmt hold the same figure: the subject balance, less unpaid fee
        // principal, less the prorated next-period fee principal. For example, 500 - 120 - 60 / 30
        // * 10 gives 360.00.
        hm = SetInputPara(hm, "PayCorpAmt", NumberTools.round(PayCorpFeeAmt
                - dCorpSum1 - FeeCorp / 30 * AheadDay, 2));

        hm = SetInputPara(hm, "PayDeferFeeAmt", NumberTools.round(PayDeferFee
                - feeDeferredValue / 30 * AheadDay, 2));
        // InnerInteBal is the business_putout inner interest less its holdbalance; 80 - 30 gives
        // 50.
        double InnerInteBal = PayInnerInte - HoldBalance;
        hm = SetInputPara(hm, "PayCorpFeeAmt", NumberTools.round(PayCorpFeeAmt
                - dCorpSum1 - FeeCorp / 30 * AheadDay, 2));// 管理费
        hm = SetInputPara(hm, "PayDaiCorpInteAmt", NumberTools
                .round(PayDaiCorpInteAmt, 2));// 本息代偿
        // For TransModle '3' or '4', PayDaiChangAmt is overdue balance + inner interest +
        // unrecovered dc fines + PayOutFine + PayInteFine, left unrounded. PayAcountAmt is that
        // total less PayDaiCorpInteAmt, rounded. For example, 1000 + 50 + 20 + 5 + 5 gives 1080,
        // and 1080 - 700 gives 380.00.
        if("3".equals(tLoanBalance.getTransModle())
                || "4".equals(tLoanBalance.getTransModle())){
            // 逾期本金 + 逾期利息 + 代偿未回收罚息 + 复利
            double PayDaiChangAmt = OverDueBalance
                    + PayInnerInte
                    + PayOutAmt
                    + PayOutFine
                    + PayInteFine
                    ;
            hm = SetInputPara(hm, "PayDaiChangAmt", PayDaiChangAmt);
            hm = SetInputPara(hm, "PayAcountAmt", NumberTools.round(PayDaiChangAmt - PayDaiCorpInteAmt, 2));
        }else{
        // Other modes: PayDaiChangAmt is LimitSum + InnerInteBal + PayDaiCorpInteAmt + PayOutFine
        // + PayInteFine, and PayAcountAmt is the same sum without PayDaiCorpInteAmt, both rounded.
        hm = SetInputPara(hm, "PayDaiChangAmt", NumberTools.round(LimitSum + InnerInteBal + PayDaiCorpInteAmt + PayOutFine + PayInteFine, 2));// 会计科目代偿
        hm = SetInputPara(hm, "PayAcountAmt", NumberTools.round(LimitSum + InnerInteBal + PayOutFine + PayInteFine, 2));// 客户代偿户
        }
        // LimitSum, InnerInteBal and PayDaiCorpInteAmt cancel out, so PayLoss equals PayCorpFeeAmt
        // - FeeCorp/30*AheadDay - PayDeferFee - feeDeferredValue/30*AheadDay, left unrounded. For
        // example, 500 - 20 - 300 - 30 gives 150.
        PayLoss = LimitSum + InnerInteBal + PayCorpFeeAmt - FeeCorp
                / 30 * AheadDay + PayDaiCorpInteAmt - PayDeferFee
                - feeDeferredValue / 30 * AheadDay - (LimitSum + InnerInteBal + PayDaiCorpInteAmt);
        hm = SetInputPara(hm, "PayLossAmt", PayLoss);

        // Writes the outstanding fee interest and fee principal to business_putout, including the
        // prorated share of the next period. IrrRepayLoan later reads these two columns and
        // reduces them by the amounts it applies.
        PreparedStatement psl = conn
                .prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
        // For example, unpaid fee interest 40 plus 15 / 30 * 10 stores 45; the fee principal
        // column is built the same way from dCorpSum1 and FeeCorp.
        psl.setDouble(1, FienFineSum + feeInte / 30 * AheadDay);
        psl.setDouble(2, dCorpSum1 + FeeCorp / 30 * AheadDay);
        psl.setString(3, BillNo);
        psl.executeUpdate();
        psl.close();

        // CalcAheadPay fills the new bill from hm. InsertBackBill is called before LedgerDeal, and
        // the ledger and bill batches run after it.
        CalcAheadPay aheadBill = new CalcAheadPay();
        aheadBill.CalcBackBill(hm, tBackBill);
        tBackBill.InsertBackBill();

        LedgerDeal(tLedgerDetail, tLedgerGeneral, hm, register("LoanBalance", tLoanBalance).register("BackBill", tBackBill));

        // The loan-balance entity is opened and closed, but no UpdateLoanBalance or executeBatch
        // is called on it here.
        tLedgerDetail.executeBatch();
        tLedgerGeneral.executeBatch();
        tBackBill.executeBatch();

        tLoanBalance.close();
        tLedgerDetail.close();
        tLedgerGeneral.close();
        tBackBill.close();
    }



	/**
	 * 费用还款交易
	 */
	public void IrrRepayLoan(String sTransNo, String sPutOutNo,
			double dPayInte, double dPayOverdueCorp, double dPayOutInteFine, double dPayInnerInteFine,
			LoanBalance pLoanBal, String sAccDate, String sBillType,
			Connection conn) throws Exception {
		// dPoundage and dPerPoundage are declared but do not feed the map.
		double dPoundage = 0.0;
		double dPerPoundage = 0.0;
		
		LedgerDetail pLedgerDetail = new LedgerDetail();
		LedgerGeneral pLedgerGen = new LedgerGeneral();
		BackBill pBackBill = new BackBill();
		
		// The caller's LoanBalance must already be loaded, because its getters are read below
		// without a SetLoanBalance call. This method opens it for update and closes it at the end.
		pLoanBal.OpenUpdateLoanBalance(conn);		
		pLedgerDetail.OpenInsertLedgerDetail(conn);
		pLedgerGen.OpenUpAndInLedgerGeneral(conn);
		pBackBill.OpenInsertBackBill(conn);
		
		HashMap map = new HashMap(); 
		
		double dPayFeeInte=0.0,dPayFeeCorp=0.0,dPayDaiAmt=0.0;	
		
		// The amounts to cover are the PayFeeInte and PayFeeCorp that AutoPayOff wrote on this
		// loan's business_putout row, rounded to two decimals. Both are 0 when no row exists.
		String sSql="select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
		PreparedStatement pStmt = conn.prepareStatement(sSql);
		pStmt.setString(1,sPutOutNo);
		ResultSet rs = pStmt.executeQuery();
		if (rs.next()) {
			dPayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
			dPayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"),2);
		}
		rs.close();
		pStmt.close();
		
		String sRemark="";
	
		// 获取交易流水号
		String sBillNo =DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		// The bill number comes from the Back_Bill serial generator, and the serial number is the
		// transaction number followed by it.
		String sSerialNo = sTransNo + sBillNo;
		
		map=SetInputPara(map, "TransNo", sTransNo);
		map=SetInputPara(map, "BillNo", sBillNo);		
		map=SetInputPara(map, "SerialNo", sSerialNo);
		map=SetInputPara(map, "AccDate", sAccDate);
		map=SetInputPara(map, "DeductType", "S");
		map=SetInputPara(map, "PutOutNo", sPutOutNo);
		map=SetInputPara(map, "STerm", pLoanBal.getSTerm());
		// AheadNum is passed as the string "0", BillType is "07", and PayDate equals the
		// accounting date.
		map=SetInputPara(map, "AheadNum", "0");
		map=SetInputPara(map, "BillType", "07");
		map=SetInputPara(map, "PayDate", sAccDate);
		map=SetInputPara(map, "SendDate", sAccDate + " " + StringFunction.getTodayNow().substring(11, 19));
		map=SetInputPara(map, "Currency", pLoanBal.getCurrency());
		map=SetInputPara(map, "OrgID", pLoanBal.getOrgID());
		map=SetInputPara(map, "LoanTerm", pLoanBal.getLoanTerm());
		map=SetInputPara(map, "BusinessType",pLoanBal.getBusinessType());
		map=SetInputPara(map, "GracePeriod",pLoanBal.getGracePeriod());
		map=SetInputPara(map, "CustomerType", pLoanBal.getCustomerType());
		map=SetInputPara(map, "BankCodeNo", pLoanBal.getBankCodeNo());
		map=SetInputPara(map, "TopBusinessType", pLoanBal.getTopBusinessType());
		
		// 还款金额依次抵扣费用利息、费用本金、外部逾期利息滞纳金、内部逾期利息滞纳金和当期费用
		double dRemain=dPayInte;
		// dPayInte is applied in this order: fee interest, fee principal, outer fine, inner fine,
		// then dPayOverdueCorp, each capped at its due amount, and whatever is left becomes
		// PayDaiAmt. For example, 150 against 40, 60, 20, 10 and 15 covers each in full and leaves
		// 5.
		double dRepayFeeInte=0.0,dRepayFeeCorp=0.0,dPresumFee=0.0;
		double dActualOutinteFine=0.0,dActuaLinnerInteFine=0.0;
		
		// When the remainder is not more than the due amount, the else branch takes all of it and
		// sets the remainder to 0. An exact match therefore gives the same result as the other
		// branch, and every later component receives 0.
		if(dRemain>dPayFeeInte){
			dRemain=dRemain-dPayFeeInte;
			dRepayFeeInte=dPayFeeInte;
		}else{
			dRepayFeeInte=dRemain;
			dRemain=0.0;
		}
		if(dRemain>dPayFeeCorp){
			dRemain=dRemain-dPayFeeCorp;
			dRepayFeeCorp=dPayFeeCorp;
		}else{
			dRepayFeeCorp=dRemain;
			dRemain=0.0;
		}
		if(dRemain>dPayOutInteFine){
			dRemain=dRemain-dPayOutInteFine;
			dActualOutinteFine=dPayOutInteFine;
		}else{
			dActualOutinteFine=dRemain;			
			dRemain=0.0;
		}
		if(dRemain>dPayInnerInteFine){
			dRemain=dRemain-dPayInnerInteFine;
			dActuaLinnerInteFine=dPayInnerInteFine;
		}else{
			dActuaLinnerInteFine=dRemain;
			dRemain=0.0;
		}
		// The share applied against dPayOverdueCorp is posted as PayForSum, not as a principal
		// key.
		if(dRemain>dPayOverdueCorp){
			dRemain=dRemain-dPayOverdueCorp;
			dPresumFee=dPayOverdueCorp;
		}else{
			dPresumFee=dRemain;
			dRemain=0.0;
		}
		// A remainder appears only when every capped component has been covered in full.
		if(dRemain>0.0){
			//如果总费用还款金额大于当期需还的费用金额，将多余的金额抵扣剩余未到期本金
			dPayDaiAmt=dRemain;
		}
		
		map=SetInputPara(map, "PayFeeCorp", NumberTools.round(dRepayFeeCorp,2));
		map=SetInputPara(map, "PayFeeInte", NumberTools.round(dRepayFeeInte,2));
		map=SetInputPara(map, "PayDaiAmt", NumberTools.round(dPayDaiAmt,2));
		map=SetInputPara(map, "PayForSum", NumberTools.round(dPresumFee,2));
		// The two fine amounts are stored unrounded, unlike the four amounts above.
		map=SetInputPara(map, "ActualOutinteFine", dActualOutinteFine);
		map=SetInputPara(map, "ActuaLinnerInteFine", dActuaLinnerInteFine);
		
		//减少本次费用抵减金额
		
		sSql="UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		// business_putout is reduced by exactly the fee interest and fee principal applied here,
		// so a later call covers only what is still open.
		pStmt = conn.prepareStatement(sSql);
		pStmt.setDouble(1, dRepayFeeInte);
		pStmt.setDouble(2, dRepayFeeCorp);
		pStmt.setString(3, sPutOutNo);
		pStmt.executeUpdate();
		pStmt.close();
		
		//调用算法计算
		new CalcAheadPay().CalcBackBill(map, pBackBill);
		// The bill is inserted before LedgerDeal; ledger detail, general ledger and bill batches
		// then run in that order.
		pBackBill.InsertBackBill(); // 写还款信息表		

		LedgerDeal(pLedgerDetail, pLedgerGen, map,register("LoanBalance", pLoanBal)
				.register("BackBill", pBackBill));

		pLedgerDetail.executeBatch();
		pLedgerGen.executeBatch();
		pBackBill.executeBatch();
		
		// The passed LoanBalance is closed here, so the caller must not reuse it after this call.
		pLoanBal.close();
		pLedgerDetail.close();
		pLedgerGen.close();
		pBackBill.close();		
	}
	
	/**
	 * 分摊费用记账，并将分摊费用写入还款表
	 * @param sTransNo  交易流水号
	 * @param sPutOutNo  借据编号
	 * @param sAccDate   会计日期
	 * @param conn   数据库连接
	 */
	public void AutoIrrPutOut(String sTransNo, String sPutOutNo,
			String sAccDate, Connection conn) throws Exception {
		// Any exception rolls back the connection and is rethrown.
		try {
			LoanBalance pLoanBalance = null;

			// 初始化 业务日期
			DateTools.getStringDate(sAccDate);

			// 生成流水号
			String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",
					null);
			// The serial number is the transaction number followed by the new bill number.
			String sSerialNo = sTransNo + sBillNo;

			LedgerDetail pLedgerDetail = new LedgerDetail(); // 明细账
			LedgerGeneral pLedgerGen = new LedgerGeneral(); // 总账
			BackBill pBackBill = new BackBill(); // 还款计划
			pLoanBalance = new LoanBalance();
			
			// Only insert statements are opened for the bill; it is filled and written later by
			// insertBackBillDC.
			pBackBill.OpenInsertBackBill(conn);
			pLoanBalance.OpenUpdateLoanBalance(conn);
			pLedgerDetail.OpenInsertLedgerDetail(conn);
			pLedgerGen.OpenUpAndInLedgerGeneral(conn);
			// The loan must be loaded before its fee pool and fee list are read below.
			pLoanBalance.SetLoanBalance(sPutOutNo, conn);

			// 入账金额
			double dTotalFeeAmt = pLoanBalance.getFeeTolValue();           //费用递延池金额			
			AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();
			// The fee list must be attached to the LoanBalance before getFeeAmtByFeeCode and
			// getFeeAmtByType are called, because they take that entity. PayAmount1 gets the
			// amount of fee code "002", and dPayFeeAmt gets the total of fee type "01".
			pLoanBalance.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBalance.getPutOutNo(), "Loan", conn));			
			pLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(pLoanBalance, "002"));
			
			double dLdPayFeeAmount = 0.0;
			double dPayFeeAmt = AcctFeeInfo.getFeeAmtByType(pLoanBalance, "01");

			// 准备输入参数
			HashMap hmInputPara = new HashMap();
			// PayFeeAmt is the fee pool rounded to two decimals, and AccountFee is the same pool
			// unrounded; FeeAmt holds the fee-type total.
			hmInputPara = SetInputPara(hmInputPara, "PayFeeAmt", NumberTools.round(dTotalFeeAmt,2));
			hmInputPara = SetInputPara(hmInputPara, "FeeAmt", dPayFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "LoanTerm", pLoanBalance.getLoanTerm());
			hmInputPara = SetInputPara(hmInputPara, "BusinessType", pLoanBalance.getBusinessType());
			hmInputPara = SetInputPara(hmInputPara, "OrgID", pLoanBalance.getOrgID());

			hmInputPara = SetInputPara(hmInputPara, "TransNo", sTransNo);
			// BillType "01", with AccDate and PayDate both set to the accounting date.
			hmInputPara = SetInputPara(hmInputPara, "BillType", "01");//发放
			hmInputPara = SetInputPara(hmInputPara, "AccDate", sAccDate);
			hmInputPara = SetInputPara(hmInputPara, "PayDate", sAccDate);
			hmInputPara = SetInputPara(hmInputPara, "PutOutNo", sPutOutNo);
			hmInputPara = SetInputPara(hmInputPara, "Currency", pLoanBalance.getCurrency());
			hmInputPara = SetInputPara(hmInputPara, "BillNo", sBillNo);
			hmInputPara = SetInputPara(hmInputPara, "SerialNo", sSerialNo);
			hmInputPara = SetInputPara(hmInputPara, "BankCodeNo", pLoanBalance.getBankCodeNo()); 
			hmInputPara = SetInputPara(hmInputPara, "AccountFee", dTotalFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "FeeAmt", dPayFeeAmt);
			hmInputPara = SetInputPara(hmInputPara, "SendDate",
					StringFunction.getTodayNow());
			hmInputPara = SetInputPara(hmInputPara, "TopBusinessType", pLoanBalance.getTopBusinessType());
			
			// The bill entity registered here has no values set yet. Only the ledger detail and
			// general-ledger batches are executed at this point, and the bill row is written
			// afterwards by insertBackBillDC.
			LedgerDeal(pLedgerDetail, pLedgerGen, hmInputPara, register(
					"LoanBalance", pLoanBalance)
					.register("BackBill", pBackBill));

			pLedgerDetail.executeBatch();
			pLedgerGen.executeBatch();
						
			//将分摊费用插入到还款表中
			insertBackBillDC(pLoanBalance, pBackBill,
					sAccDate, sBillNo, hmInputPara);
			
			// pBackBill is not closed here because insertBackBillDC closes it.
			pLoanBalance.close();
			pLedgerDetail.close();
			pLedgerGen.close();
			pAcctFeeInfo.close();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 将分摊费用写入还款表
	 * */
	public void insertBackBillDC(LoanBalance pLoanBalance, BackBill pBackBill,
				   String sAccDate,String sBillNo,HashMap<String, AttributeField> pHashMap)
	   throws Exception {
    
		// Identifying fields come from the loaded loan and the given bill number and date, with
		// STerm, AheadNum and Term all 0 and BillType "01".
		pBackBill.setPutOutNo(pLoanBalance.getPutOutNo());//借据编号
		pBackBill.setBillNo(sBillNo);//账单编号
		pBackBill.setCurrency(pLoanBalance.getCurrency());//币种
		pBackBill.setBillType("01");//还款类型：发放
		pBackBill.setSTerm(0);//期次
		pBackBill.setAheadNum(0);//提前还款次数
		pBackBill.setTerm(0);//期次
		pBackBill.setPayDate(sAccDate);//归还日期
		pBackBill.setAccDate(sAccDate);//会计日期

		// Each interest, fine and actual principal amount is set explicitly to 0, so the bill
		// carries only the fee amounts.
		pBackBill.setPayInte(0.0);
		pBackBill.setActualInte(0.0);
		pBackBill.setPayInnerInte(0.0);
		pBackBill.setActualInnerInte(0.0);
		pBackBill.setPayOutInte(0.0);
		pBackBill.setActualOverdueCorp(0.0);
		pBackBill.setActualOutInte(0.0);
		pBackBill.setPayInnerInteFine(0.0);
		pBackBill.setPayOutInteFine(0.0);
		pBackBill.setActualInnerInteFine(0.0);
		pBackBill.setActualOutInteFine(0.0);
		
		// Status "1" is written directly. AccountFee takes PayFeeAmt and AccountOpenFee takes
		// FeeAmt from the map, so the map must hold both keys.
		pBackBill.setBillStatus("1");
		pBackBill.setAccountFee(getDoubleInputPara(pHashMap, "PayFeeAmt"));
		pBackBill.setAccountOpenFee(getDoubleInputPara(pHashMap, "FeeAmt"));
		pBackBill.setSendDate(StringFunction.getTodayNow());
		// Inserts, executes and closes the passed bill entity; the caller's BackBill cannot be
		// used after this call.
		pBackBill.InsertBackBill();
		pBackBill.executeBatch();
		pBackBill.close();
	}


	/**
	 * 实际发生费用冲正交易
	 */
	public void HandIRRAheadPayAcc(String sTransNo,
			String sBillNo,
			String reserved,Connection conn) throws Exception {
		
		// The fee amounts and the start date below are collected first and then applied to the
		// type '21' bill read later.
		String sAccDate = "";
		String sPutOutNo = "";
		String sPayDate = "";
		String sSendDate = "";
		String sTranSchannel="";
		int iPutOutDay=0;
		double dActualOverdueCorp = 0,dMonyInte=0.0;
		double dDeferredValue=0.0,dFeeInte=0.0,dPayAmount1=0.0;
		double dFeeAmt=0.0,dFeeTolValue=0.0;
		String sPutOutDate="";

		LedgerDetail pLedgerDetail = new LedgerDetail(); // 明细账 
		LedgerGeneral pLedgerGen = new LedgerGeneral(); // 总账
		LoanBalance pLoanBal = new LoanBalance(); // 余额表 
		BackBill pBackBill = new BackBill();
		LoanBackStatus pLoanBackStat = new LoanBackStatus();
		
		// The bill entity is opened for both update and insert, and the plan for insert and
		// delete.
		pBackBill.OpenUpdateBackBill(conn);
		pLoanBal.OpenUpdateLoanBalance(conn);
		pLoanBackStat.OpenInsertLoanBackStatus(conn);
		pLoanBackStat.OpenDeleteLoanBackStatus(conn);
		pLedgerDetail.OpenInsertLedgerDetail(conn);
		pLedgerGen.OpenUpAndInLedgerGeneral(conn);
		pBackBill.OpenInsertBackBill(conn);
		
		// Reads the type '21' bill. When it is missing, the loan number stays empty and the later
		// queries find nothing to post.
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp," +
				"AccDate,bb.TranSchannel   "+
				" from back_bill bb where bb.billtype='21' and bb.billno=? ";
		
		PreparedStatement pStmt=conn.prepareStatement(sSql);
		pStmt.setString(1, sBillNo);
		ResultSet rs = pStmt.executeQuery();		
		if(rs.next()){
			sPutOutNo=rs.getString("PutOutNo");
			dActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
			sAccDate=rs.getString("AccDate");
			sTranSchannel=rs.getString("TranSchannel");
		}
		rs.close();
		pStmt.close();
		
		pLoanBal.SetLoanBalance(sPutOutNo, conn);
			
		// nvl(max(sterm),0)+1 picks the first period after the last one due before the bill's
		// accounting date, or period 1 when none is due yet. That row supplies the deferred value,
		// fee interest and payamount1 used for proration.
		sSql="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status"+
		" where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status "+
		" where putoutno=? and paydate<?)";
		pStmt = conn.prepareStatement(sSql);
		pStmt.setString(1,sPutOutNo);
		pStmt.setString(2,sPutOutNo);
		pStmt.setString(3,sAccDate);
		rs = pStmt.executeQuery();
		if (rs.next()) {
			iPutOutDay=rs.getInt("putoutday");	
			dDeferredValue=rs.getDouble("feedeferredvalue");
			dFeeInte=rs.getDouble("feeinte");
			dPayAmount1=rs.getDouble("payamount1");
		}
		rs.close();
		pStmt.close();	
		
		//查询还款表中最新期次的费用金额
		if(pLoanBal.getSTerm()==1){
			//获取第一期计息费用金额			
			AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();		
			// When the loan is at period 1, the start date is the loan's put-out date, and the fee
			// amounts come from the fee list (type "01") and the fee pool.
			pLoanBal.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBal.getPutOutNo(), "Loan", conn));
			//返费金额，当期扣费用的金额
			dFeeAmt=AcctFeeInfo.getFeeAmtByType(pLoanBal, "01");
			//授信写入后，总收费款
			dFeeTolValue=pLoanBal.getFeeTolValue();
			//发放日期
			sPutOutDate=pLoanBal.getPutOutDate();
		
		}else{		
			// Otherwise, the last period due before the accounting date supplies confeeremain,
			// feeremaincorp and its own due date as the start. Without such a period, the fee list
			// and put-out date are used as for period 1.
			sSql="select paydate, confeeremain,feeremaincorp from loanback_status" +
					" where putoutno=? and sterm=(select max(sterm) from loanback_status "+
					" where putoutno=? and paydate<?)";
			pStmt = conn.prepareStatement(sSql);
			pStmt.setString(1, sPutOutNo);
			pStmt.setString(2, sPutOutNo);
			pStmt.setString(3, sAccDate);
			rs = pStmt.executeQuery();
			if (rs.next()) {
				dFeeAmt=rs.getDouble("confeeremain");
				dFeeTolValue=rs.getDouble("feeremaincorp");
				sPutOutDate=rs.getString("paydate");
			}else{				
				//获取第一期计息费用金额			
				AcctFeeInfo pAcctFeeInfo = new AcctFeeInfo();		
				pLoanBal.setFeeList(pAcctFeeInfo.createAcctFeeInfoList(pLoanBal.getPutOutNo(), "Loan", conn));
				//返费金额，当期扣费用的金额
				dFeeAmt=AcctFeeInfo.getFeeAmtByType(pLoanBal, "01");
				//授信写入后，总收费款
				dFeeTolValue=pLoanBal.getFeeTolValue();
				//发放日期
				sPutOutDate=pLoanBal.getPutOutDate();
			}
			rs.close();
			pStmt.close();
		}
		
		//查询冲正表 中的信息
		sSql="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,"+
		"ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno"+
		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		// The same bill is read again, now also requiring BillStatus '0'; without such a row
		// nothing is posted.
		pStmt=conn.prepareStatement(sSql);
		pStmt.setString(1, sBillNo);
	    rs = pStmt.executeQuery();
	    
	    if(rs.next()){
	    	// 获取交易流水号（插入本交易发生的一条还款信息）
		    String sTmpBillNo =DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		    // A new bill number is drawn for the inserted bill, but the serial number combines the
		    // transaction number with the original bill number.
		    String sSerialNo = sTransNo + sBillNo;
		    HashMap hmInputPara = new HashMap();
		
		    hmInputPara =SetInputPara(hmInputPara, "TransNo", sTransNo);
		    hmInputPara =SetInputPara(hmInputPara, "BillNo", sTmpBillNo); // 还款交易序列号
		    hmInputPara =SetInputPara(hmInputPara, "SerialNo", sSerialNo); // 交易流水号
		    hmInputPara =SetInputPara(hmInputPara, "AccDate", rs.getString("AccDate")); // 会计日期
		    hmInputPara =SetInputPara(hmInputPara, "DeductType", "S"); // 从本帐户扣款
		    hmInputPara =SetInputPara(hmInputPara, "PutOutNo", rs.getString("PutOutNo")); // 借据号
		    hmInputPara =SetInputPara(hmInputPara, "STerm", rs.getInt("STerm")); // 期次
		    hmInputPara =SetInputPara(hmInputPara, "Term", rs.getInt("STerm")); 	// 期次
		    // BillType "06" is posted instead of the source type.
		    hmInputPara =SetInputPara(hmInputPara, "BillType", "06");// 收回冲减掉的收费款
		    hmInputPara =SetInputPara(hmInputPara, "PayDate", rs.getString("PayDate")); // 还款日期
		    hmInputPara =SetInputPara(hmInputPara, "SendDate", rs.getString("SendDate")); 
		    // The loan's early-repayment count is incremented on pLoanBal, and the new value is
		    // posted as AheadNum.
		    pLoanBal.setAheadNum(pLoanBal.getAheadNum()+1);
		    hmInputPara =SetInputPara(hmInputPara, "AheadNum", pLoanBal.getAheadNum());
		
		    hmInputPara =SetInputPara(hmInputPara, "Currency", pLoanBal.getCurrency());
		    hmInputPara =SetInputPara(hmInputPara, "OrgID", pLoanBal.getOrgID());
		    hmInputPara =SetInputPara(hmInputPara, "LoanTerm", pLoanBal.getLoanTerm());
		    hmInputPara =SetInputPara(hmInputPara, "BusinessType",pLoanBal.getBusinessType());
		    hmInputPara =SetInputPara(hmInputPara, "GracePeriod",pLoanBal.getGracePeriod());
		    hmInputPara =SetInputPara(hmInputPara, "TopBusinessType",pLoanBal.getTopBusinessType());
		
		    hmInputPara =SetInputPara(hmInputPara, "PayInte", rs.getDouble("PayInte")); // 应还日息
		    hmInputPara =SetInputPara(hmInputPara, "ActualInte", rs.getDouble("ActualInte")); // 实还日息
		    hmInputPara =SetInputPara(hmInputPara, "PayOverdueCorp", rs.getDouble("PayOverdueCorp")); // 应还逾期日息
		    hmInputPara =SetInputPara(hmInputPara, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp")); // 实还逾期日息
		    hmInputPara =SetInputPara(hmInputPara, "PayAmount1", rs.getDouble("PayAmount1")); // 还费
		    hmInputPara =SetInputPara(hmInputPara, "ActualPayAmount1", rs.getDouble("ActualPayAmount1")); // 实还费
		    hmInputPara =SetInputPara(hmInputPara, "BankCodeNo", pLoanBal.getBankCodeNo());
		    hmInputPara =SetInputPara(hmInputPara, "Poundage", rs.getDouble("Poundage")); // 还手续费
		    hmInputPara =SetInputPara(hmInputPara, "batchserialno", rs.getString("batchserialno")); // 批量序列号
		    hmInputPara =SetInputPara(hmInputPara, "TranSchannel", sTranSchannel); // 交易渠道号
		    // PeriodAmount1 repeats the bill's ActualPayAmount1.
		    hmInputPara =SetInputPara(hmInputPara, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));    
		      
		    //计算计息天数
		    int iDay=DateTools.getDays(sPutOutDate, rs.getString("AccDate"));
		    //费用递延利息	
		    dMonyInte=dDeferredValue/30.0*iDay;	    
		    // iDay counts from the start date to the bill's accounting date, and amounts use a
		    // 30-day basis. A deferred value of 60 with iDay 15 gives MonyInte 30.00, and a fee
		    // interest of 20 gives PayMonyInte 10.00; PayFeeInte below repeats that 10.00.
		    hmInputPara =SetInputPara(hmInputPara, "MonyInte", NumberTools.round(dMonyInte,2));
		    //计算分期付款的手续费的利息
		    hmInputPara =SetInputPara(hmInputPara, "PayMonyInte", NumberTools.round(dFeeInte/30.0*iDay,2));		    
		    hmInputPara =SetInputPara(hmInputPara, "ConFeeInte", NumberTools.round(dFeeAmt,2));

		    double dPayDeferFee=0.0;
		    // The balance comes from subject 240103002 for top business type "020" with the one
		    // listed bank code, and from 240101002 otherwise; it is 0 when getBalance returns an
		    // empty map.
		    HashMap map=LedgerGeneral.getBalance(pLoanBal.getPutOutNo(), conn);
		    if(map.size()>0){
		    	if("020".equals(pLoanBal.getTopBusinessType())&&"RL20151210000001".equals(pLoanBal.getBankCodeNo())){
		    		dPayDeferFee=(Double)map.get("240103002");	
		    	}else{
		    		dPayDeferFee=(Double)map.get("240101002");
		    	}
		    	    	
		    }
		    // PayDeferFee is the subject balance less the accrued deferred interest; 300 - 30
		    // gives 270.00.
		    hmInputPara =SetInputPara(hmInputPara, "PayDeferFee", NumberTools.round(dPayDeferFee-dMonyInte,2));
		    hmInputPara =SetInputPara(hmInputPara, "PayFeeInte", NumberTools.round(dFeeInte/30.0*iDay,2));
		    
		    
		    
		    // PayFeeCorp takes the rounded remaining fee total, and LateFeeAmt takes the bill's
		    // Poundage.
		    hmInputPara =SetInputPara(hmInputPara, "PayFeeCorp", NumberTools.round(dFeeTolValue,2));
		    hmInputPara =SetInputPara(hmInputPara, "LateFeeAmt", rs.getDouble("Poundage"));
		    
			//累计应还费金额
		    double dPeriodAmount1=rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1");
			// PayFeeCorpInte is Poundage plus ActualPayAmount1, for example 5 + 100 = 105.
			// PayPauntFeeAmt prorates the next period's payamount1 on the same 30-day basis.
			hmInputPara =SetInputPara(hmInputPara, "PayFeeCorpInte",dPeriodAmount1);
			//申请时总计的服务费利息	
			hmInputPara =SetInputPara(hmInputPara, "PayPauntFeeAmt", NumberTools.round(dPayAmount1/30.0*iDay,2));
		    
		    
		    // 调用算法，计算还款分配(输出项：实还利息)
		    new CalcAheadPay().CalcBackBill(hmInputPara, pBackBill);

		    // The batch serial is copied after CalcBackBill, and the bill is then inserted before
		    // LedgerDeal.
		    pBackBill.setBatchSerialNo(getStringInputPara(hmInputPara,"batchserialno"));
		    pBackBill.InsertBackBill(); // 写还款信息表

			LedgerDeal(pLedgerDetail, pLedgerGen, hmInputPara,
					register("LoanBalance", pLoanBal).register("BackBill",
					pBackBill));
			
			// Batches run for the bill, plan, loan balance, ledger detail and general ledger, and
			// general-ledger handling follows.
			pBackBill.executeBatch();
			pLoanBackStat.executeBatch();
			pLoanBal.executeBatch();
			pLedgerDetail.executeBatch();
			pLedgerGen.executeBatch();
			
			UpdateLedgerGeneral pUpdateLedgerGeneral =new UpdateLedgerGeneral();
			
			pUpdateLedgerGeneral.HandLedgerGeneral(
					getStringInputPara(hmInputPara, "PutOutNo"), conn);
	    }

		// Entities and the last statement are closed whether or not the bill was found.
		pBackBill.close();
		pLoanBackStat.close();
		pLoanBal.close();
		pLedgerDetail.close();
		pLedgerGen .close();
		if(rs!=null){
			rs.close();
		}
		if(pStmt!=null){
			pStmt.close();
		}
	}


    
    /**
     * @Method Name: HandAheadPayAcc
     * @Description: 提前还款或清贷
     */
    public void HandAheadPayAcc(String transNo,String billNo,String deductFlag,Connection conn) throws Exception{
        String             remark = "";
        String             tranSchannel = "";
        String             putOutNo = "";
        String             sqlStr = "";
        double             actualoverduecorp = 0.0;
        // The entities are used in a fixed sequence: the plan is backed up and cleared,
        // CalcAheadPay rebuilds it, and the ledger is posted.
        LedgerDetail       ledgerDetail      = new LedgerDetail();            //账务明细表
        LedgerGeneral      ledgerGeneral     = new LedgerGeneral();           //账务总分类科目表
        LoanBalance        loanBalance       = new LoanBalance();             //借据余额表
        BackBill           backBill          = new BackBill();                //还款单据表
        LoanBackStatus     loanBackStatus    = new LoanBackStatus();          //还款计划表
        
        // The bill is updated in place; the plan is opened for insert and delete, both on
        // loanback_status and on its temporary copy.
        backBill.OpenUpdateBackBill(conn);
        loanBalance.OpenUpdateLoanBalance(conn);
        loanBackStatus.OpenInsertLoanBackStatus(conn);
        loanBackStatus.OpenDeleteLoanBackStatus(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
        loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
        loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
        // Reads the type '21' bill for its loan number, its principal and its channel. The bill is
        // read again with BillStatus '0' after the plan has been reset.
        sqlStr = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno=? ";
        PreparedStatement stat = conn.prepareStatement(sqlStr);
        stat.setString(1, billNo);
		ResultSet rs = stat.executeQuery();

		if(rs.next()){
			putOutNo           = rs.getString("PutOutNo");
			actualoverduecorp  = rs.getDouble("ActualOverdueCorp");
			tranSchannel       = rs.getString("TranSchannel");
		}
		rs.close();
		stat.close();
        loanBalance.SetLoanBalance(putOutNo, conn);
        //如果提前还款本金大于借据余额抛异常
        //针对存量垫款客户处理
        if(!"RL20150629000003".equals(loanBalance.getLineID())){
        	   // Except for the one listed line ID, the method throws when the bill's principal,
        	   // rounded to two decimals, exceeds the normal plus overdue balance, also rounded.
        	   // For example, 1000.004 rounds to 1000.00 and passes against a balance of 1000.00,
        	   // while 1000.01 throws.
        	   if(NumberTools.round(actualoverduecorp, 2) > NumberTools.round(loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), 2)){
                   throw  new Exception("借据号"+putOutNo+"提前还款本金大于正常余额，请检查！");
               }
        }
        // The plan is reset in order: delete the temporary copy, copy the current plan into it,
        // then delete plan rows according to deductFlag. The rows that the calculator produces are
        // inserted again below.
        loanBackStatus.DeleteLoanBackStatusTemp(putOutNo, conn);
        loanBackStatus.InsertLoanBackStatusTemp(putOutNo, conn);
        loanBackStatus.DeleteLoanBackStatus(putOutNo, deductFlag, conn);
        PreparedStatement psTmp = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
        psTmp.setString(1,billNo);
        ResultSet rsTmp = psTmp.executeQuery();
        if(rsTmp.next()){
            // The serial number is the transaction number followed by the bill number; the
            // existing bill is updated, not inserted again.
            String serialNo = transNo+billNo;
            HashMap inputInfo = new HashMap<String, AttributeField>();
            inputInfo = SetInputPara(inputInfo, "TransNo",transNo);
            inputInfo = SetInputPara(inputInfo, "BillNo",billNo);
            inputInfo = SetInputPara(inputInfo, "SerialNo",serialNo);
            inputInfo = SetInputPara(inputInfo, "AccDate",rsTmp.getString("AccDate"));
            inputInfo = SetInputPara(inputInfo, "DeductType","S");
            inputInfo = SetInputPara(inputInfo, "PutOutNo",rsTmp.getString("PutOutNo"));
            inputInfo = SetInputPara(inputInfo, "STerm",rsTmp.getInt("STerm"));
            inputInfo = SetInputPara(inputInfo, "Term",rsTmp.getInt("STerm"));
            inputInfo = SetInputPara(inputInfo, "BillType",rsTmp.getString("BillType"));
            inputInfo = SetInputPara(inputInfo, "PayDate",rsTmp.getString("PayDate"));
            inputInfo = SetInputPara(inputInfo, "SendDate",rsTmp.getString("SendDate"));
            // The loan's early-repayment count is raised by one before it is posted as AheadNum.
            loanBalance.setAheadNum(loanBalance.getAheadNum()+1);
            inputInfo = SetInputPara(inputInfo, "AheadNum",loanBalance.getAheadNum()); 
            inputInfo = SetInputPara(inputInfo, "Currency",loanBalance.getCurrency());
            inputInfo = SetInputPara(inputInfo, "OrgID",loanBalance.getOrgID());
            inputInfo = SetInputPara(inputInfo, "LoanTerm",loanBalance.getLoanTerm());
            inputInfo = SetInputPara(inputInfo, "BusinessType",loanBalance.getBusinessType());
            inputInfo = SetInputPara(inputInfo, "GracePeriod",loanBalance.getGracePeriod());
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());
            inputInfo = SetInputPara(inputInfo, "PayInte",rsTmp.getDouble("PayInte"));
            inputInfo = SetInputPara(inputInfo, "ActualInte",rsTmp.getDouble("ActualInte"));
            inputInfo = SetInputPara(inputInfo, "PayOverdueCorp",rsTmp.getDouble("PayOverdueCorp"));
            inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",rsTmp.getDouble("ActualOverdueCorp"));
            inputInfo = SetInputPara(inputInfo, "PayAmount1",rsTmp.getDouble("PayAmount1"));
            inputInfo = SetInputPara(inputInfo, "ActualPayAmount1",rsTmp.getDouble("ActualPayAmount1"));
            inputInfo = SetInputPara(inputInfo, "BankCodeNo",loanBalance.getBankCodeNo());
            inputInfo = SetInputPara(inputInfo, "Poundage",rsTmp.getDouble("Poundage"));
            // PeriodAmount1 repeats the bill's ActualPayAmount1.
            inputInfo = SetInputPara(inputInfo, "PeriodAmount1",rsTmp.getDouble("ActualPayAmount1"));
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());
            inputInfo = SetInputPara(inputInfo, "TranSchannel",tranSchannel); //渠道交易

           
            // 增加PROPVISION+LEDGER 科目信息
            double PROPVISION = 0.0;
            // getBalance is called with "LAS". The provision balance is read from subject
            // 112205004 for top business type "020" with the listed bank code, and from 112201001
            // otherwise.
            HashMap balanceList =  LedgerGeneral.getBalance(putOutNo,"LAS",conn);
    		
    		if(("020").equals(loanBalance.getTopBusinessType())&&("RL20151210000001").equals(loanBalance.getBankCodeNo())){
    			Double propvision = (Double) balanceList.get("112205004");
    			PROPVISION = NumberTools.toDouble(propvision);
			}else {
				Double propvision = (Double) balanceList.get("112201001");
    			PROPVISION = NumberTools.toDouble(propvision);
			}
            // FeeInte is the bill's ActualPayAmount1 less that balance; 120 - 80 gives 40.
            inputInfo = SetInputPara(inputInfo, "FeeInte",rsTmp.getDouble("ActualPayAmount1")-PROPVISION);
        	double      avgFeeAmt = 0.0; //平均提前还款费
        	// AvgFeeAmt is the 240101001 balance only for the listed bank code with business type
        	// "1010160", and 0 otherwise. AvgInte is always 0.
        	if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160")){
        		Double feeAmt = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn).get("240101001");
        		avgFeeAmt =NumberTools.toDouble(feeAmt.doubleValue());
        	}
        	inputInfo = SetInputPara(inputInfo, "AvgFeeAmt",avgFeeAmt);//提前还款费用摊销金额
        	inputInfo = SetInputPara(inputInfo, "AvgInte",0.0);//融资分配利息
            /*
             * *********************************计算开始***********************************************************
             */
            CalcAheadPay calcAheadPay = new CalcAheadPay();
            // CalcAheadPay fills the bill, the rebuilt plan and the loan balance from the same
            // map, in that order.
            calcAheadPay.CalcBackBill(inputInfo, backBill);        //计算还款单据
            calcAheadPay.CalcLoanBackStatus(inputInfo, loanBackStatus);
            calcAheadPay.CalcPreLoanBalance(inputInfo, loanBalance);
            /*
             * *********************************计算结束***********************************************************
             */
            loanBackStatus.InsertLoanBackStatus();
            // The rebuilt plan rows are inserted first, then the loan balance and the bill are
            // updated, before LedgerDeal.
            loanBalance.UpdateLoanBalance();
            backBill.UpdateBackBill();
            LedgerDeal(ledgerDetail, ledgerGeneral, inputInfo, this.register("LoanBalance", loanBalance).register("BackBill", backBill));
            
            // Batches run, then general-ledger handling for the loan follows.
            backBill.executeBatch();
            loanBackStatus.executeBatch();
            loanBalance.executeBatch();
            ledgerDetail.executeBatch();
            ledgerGeneral.executeBatch();
            UpdateLedgerGeneral lg=new UpdateLedgerGeneral();
            lg.HandLedgerGeneral(getStringInputPara(inputInfo,"PutOutNo"), conn);
        }
        backBill.close();
        loanBackStatus.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        if(rsTmp !=null ) rsTmp.close();
        if(psTmp !=null ) psTmp.close();
    }
    
    /**
     * @Method Name: HandFreePayAmount
     * @Description: 结清
     */
    public void HandFreePayAmount(String transNo,String billNo,String deductFlag,Connection conn) throws Exception{
        // Each figure read below is written into inputInfo, and the branches overwrite the waiver
        // keys according to the source bill's type, its bankflag and the period's dcStatus.
        String             remark = "";
        String             tranSchannel = "";
        String             putOutNo = "";
        String             sqlStr = "";
        String             billNoFla = "";
        double             feeInte   = 0.0,
                           feeCorp   = 0.0,
                           freeBankPayCorp=0.0,         //银行费用减免金额
                           freeBankPayInte=0.0,         //银行费用减免金额
                           freePayAmount=0.0,          //减免金额
                           freePayCorp=0.0,            //减免本金
                           freePayInte=0.0,            //减免利息
                           actualPayAmount = 0.0,       //实收
                           ActualpayFeeInte = 0.0,      //剩余免息金额
                           actualInnerInteFine = 0.0,
                           actualOutInteFine= 0.0,
                           managerFeeInte = 0.0,         //管理费计息
                           dcActualCorp = 0.0,  
                           dcActualInte = 0.0,
                           managerFeeCorp = 0.0;        //管理费不计息
        int                term = 0;
        LedgerDetail       ledgerDetail      = new LedgerDetail();            //账务明细表
        LedgerGeneral      ledgerGeneral     = new LedgerGeneral();           //账务总分类科目表
        LoanBalance        loanBalance       = new LoanBalance();             //借据余额表
        BackBill           backBill          = new BackBill();                //还款单据表
        LoanBackStatus     loanBackStatus    = new LoanBackStatus();          //还款计划表
        
        // The new bill number is drawn before anything is opened. The source billNo is used only
        // to read the source bill, and the serial number is transNo followed by the new number.
        billNoFla = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
        
        // The bill is opened for update and insert. The general ledger is opened with separate
        // update and insert statements, and the plan with an AmorizeFlag update.
        backBill.OpenUpdateBackBill(conn);
        backBill.OpenInsertBackBill(conn);
        ledgerDetail.OpenInsertLedgerDetail(conn);
        loanBackStatus.OpenUpdateSql(conn);
        loanBackStatus.OpenUpdateLoanBackStatusAmorize(conn);
        ledgerGeneral.OpenUpdateLedgerGeneral(conn);
        ledgerGeneral.OpenInsertLedgerGeneral(conn);
	    // Reads the source bill by number, with no BillStatus condition.
	    sqlStr = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,"+
					        															"PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
					        															"PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+
					        															"dcPayDate,dcStatus,FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel,bankflag,ManagerFeeCorp,ManagerFeeInte  FROM Back_Bill WHERE BillNo=?  ";
	    PreparedStatement psTmp   = conn.prepareStatement(sqlStr);
	    psTmp.setString(1,billNo);
	    ResultSet res =psTmp.executeQuery();
	    

        // Nothing is posted when the bill number does not exist.
        if(res.next()){
        	
        	putOutNo  	= res.getString("PutOutNo");
            String        billType = res.getString("BillType");            //还款方式
            // The local names differ from the columns: dcActualCorp holds ActualOverdueCorp and
            // dcActualInte holds ActualInte.
            actualPayAmount=res.getDouble("ActualpayAmount1");//实收本息
            dcActualCorp=res.getDouble("ActualOverdueCorp");//实收本金
            dcActualInte=res.getDouble("ActualInte");//实收利息
            double dcActualInnerInte=res.getDouble("ActualInnerInte");//实收内罚息
            double dcActualOutInte=res.getDouble("ActualOutInte");//实收外罚息
            //获取实收内外罚息 
            actualInnerInteFine=res.getDouble("ActualInnerInteFine");//实收内罚息
            actualOutInteFine=res.getDouble("ActualOutInteFine");//实收外罚息
        	term = res.getInt("STerm");
            // The waived amounts on the source bill drive the branch choice and the DS amounts
            // below.
            freeBankPayCorp=res.getDouble("FreeBankPayCorp");//银行费用减免金额
            freeBankPayInte=res.getDouble("FreeBankPayInte");//银行费用减免金额
            freePayAmount=res.getDouble("FreePayAmount");//减免金额
            freePayCorp=res.getDouble("FreePayCorp");//减免本金
            freePayInte=res.getDouble("FreePayInte");//减免利息
            
            String bankFlag=res.getString("bankflag");
            String accDate=res.getString("AccDate");
            //管理费
            managerFeeInte=res.getDouble("ManagerFeeInte");//管理费金额利息，承受利息
            // The manager fee amounts are used below as dc fine or DSActual...Inte amounts for
            // overdue periods.
            managerFeeCorp=res.getDouble("ManagerFeeCorp");//管理费金额本金，不承受利息
            
        	String serialNo = transNo+billNoFla;
            HashMap inputInfo = new HashMap<String, AttributeField>();
            inputInfo = SetInputPara(inputInfo, "TransNo",transNo);
            // The posted BillNo is the new number, not the source bill's.
            inputInfo = SetInputPara(inputInfo, "BillNo",billNoFla);
            inputInfo = SetInputPara(inputInfo, "SerialNo",serialNo);
            inputInfo = SetInputPara(inputInfo, "AccDate",accDate);
            inputInfo = SetInputPara(inputInfo, "DeductType","S");
            inputInfo = SetInputPara(inputInfo, "PutOutNo",res.getString("PutOutNo"));
            inputInfo = SetInputPara(inputInfo, "STerm",res.getInt("STerm"));
            inputInfo = SetInputPara(inputInfo, "AheadNum",res.getInt("AheadNum")); 
            // The dc fine keys default to 0; only the CL overdue branch replaces them.
            inputInfo = SetInputPara(inputInfo, "dcActualInnerFine",0);
            inputInfo = SetInputPara(inputInfo, "dcActualOutFine",0);
            // For a source bill of type '21', the waiver amounts are copied from the bill, and
            // every amortisation, fee, DS and actual amount is 0, so no fee split takes place.
            // Both branches post BillType "16".
            if(billType.equals("21")){
             	inputInfo = SetInputPara(inputInfo, "BillType","16"); //减免
            	inputInfo = SetInputPara(inputInfo, "FreePayAmount",res.getDouble("FreePayAmount"));
            	inputInfo = SetInputPara(inputInfo, "FreeConsultAmount",res.getDouble("FreeConsultAmount"));
            	inputInfo = SetInputPara(inputInfo, "FreePayCorp",res.getDouble("FreePayCorp"));//减免本金
            	inputInfo = SetInputPara(inputInfo, "FreePayInte",res.getDouble("FreePayInte"));//减免利息
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayCorp",res.getDouble("FreeBankPayCorp"));//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayInte",res.getDouble("FreeBankPayInte"));//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));//合同费用摊销利息
            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeInte",0);//到期应收管理费利息，承受计息
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//到期应收管理费本金，不承受计息
            	/**设置针对逾期的金额 都设为0**/
				inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",0);//本期实收罚息本金
				inputInfo = SetInputPara(inputInfo, "DSActualInte",0);//本期实收罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualInnerInte",0);//罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualOutInte",0);//罚息利息
            	/**以上设置针对逾期的金额 都设为0**/
            	inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine",0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine",0);
            	
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte",0);
            }
            else{
            	// For other source types, all waiver, fee and actual keys start at 0. The amounts
            	// then depend on the bill's period in the plan, on bankflag and on the period's
            	// dcStatus.
            	inputInfo = SetInputPara(inputInfo, "BillType","16"); //减免            	
            	inputInfo = SetInputPara(inputInfo, "FreePayAmount",0);
            	inputInfo = SetInputPara(inputInfo, "FreeConsultAmount",0);
            	inputInfo = SetInputPara(inputInfo, "FreePayCorp", 0);//减免本金
            	inputInfo = SetInputPara(inputInfo, "FreePayInte",0);//减免利息
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayCorp",0);//银行费用减免金额
            	inputInfo = SetInputPara(inputInfo, "FreeBankPayInte",0);//银行费用减免金额
            	
            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));//合同费用摊销利息
            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//应收金额 应该是0
            	inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",0);//实收金额
            	inputInfo = SetInputPara(inputInfo, "PayFeeInte",0);
            	inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);
				inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",0);//本期实收罚息本金
				inputInfo = SetInputPara(inputInfo, "DSActualInte",0);//本期实收罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualInnerInte",0);//罚息利息
				inputInfo = SetInputPara(inputInfo, "DSActualOutInte",0);//罚息利息
				
				inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine",0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine",0);
            	
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte",0);
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte",0);
            	//--------------------------------------拆分费用开始----------------------------------
                LoanBackStatus tLoanBackStatus = new LoanBackStatus();
            	GetLedgerDetailList glf = new GetLedgerDetailList();
            	
                // Reads the plan row for the loan and period. A null dcStatus becomes the empty
                // string, which the branches below treat as the normal period, while "1" marks the
                // overdue one.
                tLoanBackStatus = glf.getStemLoanBackList(putOutNo, term, conn);
                String   dcStatus = "";  
                if(tLoanBackStatus.getDcStatus() == null){
                	dcStatus = "";
                } else{
                	dcStatus = tLoanBackStatus.getDcStatus();
                }
                if (tLoanBackStatus != null) {
					// Outstanding fee interest and fee principal of the period, used by the CL and
					// TQ splits.
					feeInte = tLoanBackStatus.getFeeInte()
							- tLoanBackStatus.getActualPayfeeInte();
					feeCorp = tLoanBackStatus.getFeeCorp()
							- tLoanBackStatus.getActualFeeCorp();
				}
            	//分业务类型、按照不同的类型冲正对应会计分录
            	if (freePayAmount > 0) {
            		// CL with a positive waiver: the period's MonyInte, PayMonyInte and ConFeeInte
            		// are posted only while its AmorizeFlag is not "1". The flag is then set to
            		// "1", so a later waiver of the same period posts zeros for them.
            		if("CL".equals(bankFlag)){
            			if(!("1".equals(tLoanBackStatus.getAmorizeFlag()))){
    				        inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(tLoanBackStatus.getFeeDeferredValue(), 2));
    				        inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(tLoanBackStatus.getFeeInte(), 2));//合同费用剩余摊销利息
    				        inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(tLoanBackStatus.getConFee(), 2));//承诺金额
    				        // The flag update targets the loan, the period and the source bill's
    				        // AheadNum.
    				        loanBackStatus.setAmorizeFlag("1");
    				        loanBackStatus.setPutOutNo(putOutNo);
    				        loanBackStatus.setSTerm(term);
    				        loanBackStatus.setAheadNum(res.getInt("AheadNum"));
    				        loanBackStatus.UpdateLoanBackStatusAmorize();
    						}else{
    				        	            	inputInfo = SetInputPara(inputInfo, "MonyInte",NumberTools.round(0.0, 2));
    				        	            	inputInfo = SetInputPara(inputInfo, "PayMonyInte",NumberTools.round(0.0, 2));//合同费用剩余摊销利息
    				        	            	inputInfo = SetInputPara(inputInfo, "ConFeeInte",NumberTools.round(0.0, 2));//承诺金额
    				        			
    						}
            				// actualPayAmount covers outstanding fee interest first, and the rest
            				// is fee principal. A payment of 100 with 30 of fee interest open
            				// posts 30 and 70; a payment of 20 posts 20 and 0.
            				if(actualPayAmount-feeInte>0){
            					inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(feeInte, 2));//本期应收提前还款利息			
            					inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",feeInte);//剩余费用利息
            					inputInfo = SetInputPara(inputInfo, "PayFeeCorp",NumberTools.round(actualPayAmount-feeInte, 2));//本期应收提前还款本金
            					inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",NumberTools.round(actualPayAmount-feeInte, 2));//剩余费用本金
            					
            				}else{
            					inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(actualPayAmount, 2));//本期应收提前还款利息
            					inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",actualPayAmount);//剩余费用利息
            					inputInfo = SetInputPara(inputInfo, "PayFeeCorp",0);//本期应收提前还款本金
            					inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",0);//剩余费用本金
            				}
            			}else if("AC".equals(bankFlag)){
                			// AC posts the waiver amount itself under FreePayAmount.
                			inputInfo = SetInputPara(inputInfo, "FreePayAmount",freePayAmount);
            			}else if("TQ".equals(bankFlag)){//提前还款
                			// TQ prorates the outstanding fee interest and principal by the
                			// waiver's share of the period's PayAmount1. With feeInte 30, feeCorp
                			// 90 and a waiver of 50 out of 200, the amounts are 7.50 and 22.50.
                			inputInfo = SetInputPara(inputInfo, "PayFeeInte",NumberTools.round(feeInte*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//本期应收提前还款利息			
            				inputInfo = SetInputPara(inputInfo, "ActualPayfeeInte",NumberTools.round(feeInte*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//剩余费用利息
            				inputInfo = SetInputPara(inputInfo, "PayFeeCorp",NumberTools.round(feeCorp*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//本期应收提前还款本金
            				inputInfo = SetInputPara(inputInfo, "ActualFeeCorp",NumberTools.round(feeCorp*freePayAmount/tLoanBackStatus.getPayAmount1(), 2));//剩余费用本金
                		}
				}
				if("CL".equals(bankFlag)){//cl的渠道
					// CL on an overdue period: the waived principal and interest are set against
					// the period's unrecovered dc amounts.
					if ("1".equals(dcStatus)) {// 表示费用逾期
						// 如果 账务的 dcPayCorp -- dcActualCorp>= FreePayCorp
						if (tLoanBackStatus.getDcPayCorp() - tLoanBackStatus.getDcActualCorp() >= freePayCorp) {
							// When the period's unrecovered dc principal covers the waived
							// principal, only ActualOverdueCorp is set. Otherwise the excess goes
							// to DSActualOverdueCorp. With dcPayCorp 500 and dcActualCorp 200, a
							// waiver of 250 fits (300 >= 250) and gives DS 0; a waiver of 400
							// gives DS 400 + 200 - 500 = 100.
							inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp", 0);// 不做冲正
							inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", freePayCorp);// 按渠道减免逾期本金冲正还款记录表
						} else {// 按渠道减免逾期本金冲正还款记录表、账务逾期
							inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",  freePayCorp + tLoanBackStatus.getDcActualCorp()
									- tLoanBackStatus.getDcPayCorp());
							inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", freePayCorp);// 按渠道减免逾期本金冲正还款记录表
						}

						// 如果 账务的 dcPayInte-- dcActualInte  >= FreePayInte
						if (tLoanBackStatus.getDcPayInte() - tLoanBackStatus.getDcActualInte() >= freePayInte) {
							// 冲正还款记录表、不冲正账务逾期利息
							inputInfo = SetInputPara(inputInfo, "ActualInte", freePayInte);
							// When the unrecovered dc interest covers the waived interest,
							// ActualInte takes the whole waiver and every DS and inner or outer
							// interest key is 0.
							inputInfo = SetInputPara(inputInfo, "DSActualInte", 0);
							inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "DSActualOutInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo,"ActualOutInte", 0);// 罚息利息
						} else {
							// 冲正还款记录表、 账务利息、
							inputInfo = SetInputPara(inputInfo, "ActualInte",tLoanBackStatus.getDcActualInte());
							// Otherwise, ActualInte takes the period's dcActualInte and
							// DSActualInte takes the waiver less it. For example, a waiver of 80
							// with dcPayInte 100 and dcActualInte 50 fails the test (50 < 80),
							// which gives 50 and 30.
							inputInfo = SetInputPara(inputInfo, "DSActualInte",freePayInte - tLoanBackStatus.getDcActualInte());
							inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo, "DSActualOutInte", 0);// 罚息利息
							inputInfo = SetInputPara(inputInfo,"ActualOutInte", 0);// 罚息利息
						}
						
						// The dc fine keys take the source bill's manager fee interest and manager
						// fee principal.
						inputInfo = SetInputPara(inputInfo, "dcActualInnerFine", managerFeeInte);//管理费账务金额
	        			inputInfo = SetInputPara(inputInfo, "dcActualOutFine", managerFeeCorp);//管理费账务金额
						
					}
					// CL on a normal period: the waived principal and interest go wholly to the DS
					// keys, and the bill's actual keys are 0.
					if ("".equals(dcStatus)) {// 表示费用正常期
						// ActualOverdueCorp置0，DSActualOverdueCorp取减免本金，利息同理
						inputInfo = SetInputPara(inputInfo,	"DSActualOverdueCorp",freePayCorp);
						inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
						inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
						inputInfo = SetInputPara(inputInfo,	"DSActualInte", freePayInte);
					}
            	}
              // AC on an overdue period: the waived principal and interest go to the DS keys, and
              // the manager fees go to DSActualInnerInte and DSActualOutInte. These AC checks,
              // like the CL ones above, run whether or not FreePayAmount is positive.
              if("AC".equals(bankFlag)&&dcStatus.equals("1")) {// 表示费用逾期
            	inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp",freePayCorp);
            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
            	inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
            	inputInfo = SetInputPara(inputInfo, "DSActualInte", freePayInte);
            	
            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInte", managerFeeInte);//管理费账务金额
            	inputInfo = SetInputPara(inputInfo, "ActualInnerInte", 0);
            	inputInfo = SetInputPara(inputInfo, "DSActualOutInte", managerFeeCorp);//管理费账务金额
            	inputInfo = SetInputPara(inputInfo, "ActualOutInte", 0);
            	
				}     
              // AC on a normal period: the same as the overdue case, except that the DS fine keys
              // take the source bill's actual outer and inner fines instead of the manager fees.
              if("AC".equals(bankFlag)&&dcStatus.equals("")) {//表示费用正常期
	            		inputInfo = SetInputPara(inputInfo, "DSActualOverdueCorp", freePayCorp);
		            	inputInfo = SetInputPara(inputInfo, "ActualOverdueCorp", 0);
		            	inputInfo = SetInputPara(inputInfo, "ActualInte", 0);
		            	inputInfo = SetInputPara(inputInfo, "DSActualInte", freePayInte);
		            	
		            	inputInfo = SetInputPara(inputInfo, "DSActualOutInteFine", actualOutInteFine);
		            	inputInfo = SetInputPara(inputInfo, "DSActualInnerInteFine", actualInnerInteFine);
					}
            }
			// Channel, PayDate and SendDate come from the source bill for both bill types.
			inputInfo = SetInputPara(inputInfo, "TranSchannel",res.getString("Transchannel"));
			inputInfo = SetInputPara(inputInfo, "PayDate",res.getString("PayDate"));
			inputInfo = SetInputPara(inputInfo, "SendDate",res.getString("SendDate"));
            // The loan is loaded only now, after the branch work, to add its attributes.
            loanBalance.SetLoanBalance(this.getStringInputPara(inputInfo,"PutOutNo"),conn);
            inputInfo = SetInputPara(inputInfo, "Currency",loanBalance.getCurrency());
            inputInfo = SetInputPara(inputInfo, "OrgID",loanBalance.getOrgID());
            inputInfo = SetInputPara(inputInfo, "LoanTerm",loanBalance.getLoanTerm());
            inputInfo = SetInputPara(inputInfo, "BusinessType",loanBalance.getBusinessType());
            inputInfo = SetInputPara(inputInfo, "GracePeriod",loanBalance.getGracePeriod());
            inputInfo = SetInputPara(inputInfo, "BankCodeNo",loanBalance.getBankCodeNo());
            inputInfo = SetInputPara(inputInfo, "TopBusinessType",loanBalance.getTopBusinessType());            
        	/*
             * *********************************计算开始***********************************************************
             */
            CalcAheadPay calcAheadPay = new CalcAheadPay();                                //结清计算实例
            // CalcAheadPay fills the waiver bill, which is then inserted. The plan is reduced by
            // CalcLoanReduceIRRBackStatus only when the source bill's ActualpayAmount1 is
            // positive.
            calcAheadPay.CalcBackBill(inputInfo, backBill);                        //计算还款单据	
            backBill.InsertBackBill();
	        if(actualPayAmount>0){
	            CalcLoanPay calcLoanPay = new CalcLoanPay();                                //普通还款计算实例
	        	calcLoanPay.CalcLoanReduceIRRBackStatus(inputInfo, loanBackStatus,conn);
	    	    loanBackStatus.UpdateSql();
	    	}
             /*
             * *********************************计算结束***********************************************************
             */
            LedgerDeal(ledgerDetail, ledgerGeneral, inputInfo, this.register("BackBill", backBill).register("LoanBalance", loanBalance));

           // Batches run for the bill, ledger detail, general ledger and plan, and general-ledger
           // handling for the loan follows.
           backBill.executeBatch();
           ledgerDetail.executeBatch();
           ledgerGeneral.executeBatch();
           loanBackStatus.executeBatch();
           
           //更新全局表
           UpdateLedgerGeneral lg=new UpdateLedgerGeneral();
           lg.HandLedgerGeneral(getStringInputPara(inputInfo,"PutOutNo"), conn);
        }
        // The loan-balance entity is closed without having been opened for update in this method.
        backBill.close();
        loanBalance.close();
        ledgerDetail.close();
        ledgerGeneral.close();
        loanBackStatus.close();
        if(res !=null ) res.close();
        if(psTmp !=null ) psTmp.close();
    }



	/**********************************************************************************************************************************
	* 实现功能     			= 处理待扣款的费用信息，按新生成的单据号插入还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	
	public void IRRHandPayConFee(String transNo, String billNo, String extraPara, Connection con) throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenInsertBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		// Reads a bill at status '0'. No balance check is made here, unlike HandPayConFee.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// A new bill number is drawn and the result is inserted as a separate bill, with
			// serial transNo plus the new number and DeductType "B".
			String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","B");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			// The source bill's BillType, ConsultFee and ActualConsultFee are carried into the
			// map.
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始计算
			CalcLoanPay clp = new CalcLoanPay();
			// Only CalcBackBill runs; the loan balance is then updated from the entity as loaded.
			clp.CalcBackBill(hmContext, bb);
			
			// 正式入库 
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			// Batches run for the new bill and the ledger, and general-ledger handling for the
			// loan follows.
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理已申请待扣款的费用信息，更新原还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void HandPayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),con)){
				// Throws when the loan's balance on the bill's InteSubjectNo is below
				// ActualConsultFee, or when that subject has no row.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The existing bill is updated: BillNo stays the source number, the serial number is
			// transNo plus billNo, and DeductType is "S".
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始计算
			CalcLoanPay clp = new CalcLoanPay();
			// Only CalcBackBill runs; the bill and the loan balance are updated before LedgerDeal.
			clp.CalcBackBill(hmContext, bb);
			
			// 正式入库 
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理已入账单据的提前还款费信息，以 transNo+billNo 为单据号插入新的还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void IRRHandPrePayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		bb.OpenInsertBackBill(con);
		
		// Reads a bill already at status '1'. A copy is inserted under the bill number transNo
		// plus billNo with BillType "00", and the source row is left as it is.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;

			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			// BillNo and SerialNo are the same concatenation, so the source bill keeps its own
			// number.
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType","00");
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
	
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			// The fee amounts PayAmount1 and ActualPayAmount1 are carried along with the
			// ConsultFee pair.
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			// Only CalcBackBill runs; the copy is inserted and the loan balance updated before
			// LedgerDeal.
			clp.CalcBackBill(hmContext, bb);
			
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
	
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理交易已申请待扣款的提前还款费信息，校验余额后更新原还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void HandPrePayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			lb.SetLoanBalance(rs.getString("PutOutNo"), con);
			// Two balance checks run before posting. For top business type "020" with the listed
			// bank code they use subjects 112205006 (against ActualConsultFee) and 112205005
			// (against ActualPayAmount1); otherwise they use 112201006 and 112201005. Either check
			// failing throws.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			// The existing bill is updated under its own number, with serial transNo plus billNo.
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",billNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
	
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			// Only CalcBackBill runs; the bill and the loan balance are updated before LedgerDeal.
			clp.CalcBackBill(hmContext, bb);
			
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
	
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence through StringTools.getSequence.
	 */
	private String getAccountNo(Connection con) throws Exception {
		return StringTools.getSequence(con, "SEQ_CLEAN");
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 根据还款单据计算还款单据、还款状态及分户余额并更新
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 输出参数      		= 无
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LOAN_BACK_STATUS
	**********************************************************************************************************************************/
	public void HandPayAccDC(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		// The bill, its period and the loan balance are updated; LedgerDeal is not called, so only
		// general-ledger handling follows the batches.
		LoanBackStatus			lbs = new LoanBackStatus();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		// 开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lbs.OpenUpdateSql(con);
		lbs.OpenInsertLoanBackStatus(con);
		lb.OpenUpdateLoanBalance(con);
		
		// 根据billno查询bill表的数据
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),con)){
				// The same guard as in HandPayAcc: it throws when no unpaid, due period covers the
				// bill's actual amounts.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			// The bill keeps its number, and the serial number is transNo plus billNo.
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;

			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"STerm",rs.getInt("STerm"));
			hmContext = SetInputPara (hmContext,"AheadNum",rs.getInt("AheadNum"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));

			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency()); 
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"LoanTerm",lb.getLoanTerm());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"PayInte",rs.getDouble("PayInte"));
			hmContext = SetInputPara (hmContext,"ActualInte",rs.getDouble("ActualInte"));
			hmContext = SetInputPara (hmContext,"PayInnerInte",rs.getDouble("PayInnerInte"));
			hmContext = SetInputPara (hmContext,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hmContext = SetInputPara (hmContext,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hmContext = SetInputPara (hmContext,"PayOutInte",rs.getDouble("PayOutInte"));
			hmContext = SetInputPara (hmContext,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			hmContext = SetInputPara (hmContext,"ActualOutInte",rs.getDouble("ActualOutInte"));
			hmContext = SetInputPara (hmContext,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hmContext = SetInputPara (hmContext,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hmContext = SetInputPara (hmContext,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hmContext = SetInputPara (hmContext,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));	
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());	
			hmContext = SetInputPara (hmContext,"PayMoney",rs.getDouble("PayMoney"));
			hmContext = SetInputPara (hmContext,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			// CalcLoanPay fills the bill, the period and the loan balance from the map, in that
			// order.
			clp.CalcBackBill(hmContext, bb);
			clp.CalcLoanBackStatus(hmContext, lbs);
			clp.CalcLoanBalance(hmContext, lb);
			
			// 正式更新
			lbs.UpdateSql();
			// Updates are issued for the period, bill and loan balance, then executed in the order
			// bill, period, loan balance.
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 提交并更新
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(lbs != null) lbs.close(); lbs = null;
		if(lb != null) lb.close(); lb = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}	
	
	// 以默认参数 "10" 调用四参数的 BatchPayAcc
	public void BatchPayAcc(String transNo,String billNo,Connection con) throws Exception {
		// The second argument reaches the four-argument form as accDate, which sets the
		// bill-number prefix and the posted AccDate; "10" becomes ReturnChannel.
		BatchPayAcc(transNo,billNo,"10",con);
	}


    public void BatchPayAcc(String transNo, String accDate, String ReturnChannel,Connection conn) throws Exception {

        String strDate = DateTools.getStringDate(accDate);
        // Bill numbers are strDate followed by an 8-digit counter that starts after the highest
        // existing number for that prefix. MaxNo 123 gives strDate plus "00000124" for the first
        // new bill.
        int MaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",strDate,8,conn);

        ResultSet rs;
        String BackSerialNo ="";
        String orgID ="";
       	String lastPutOutNo ="";
        double PayPeopleRate1 =0;
        double PayPeopleRate2 =0;
        double PayPeopleRate3 =0;

        int count =0;
        LedgerDetail ldt = new LedgerDetail();
        LedgerGeneral lg = new LedgerGeneral();
        BackBill bb = new BackBill();
        BackBill bb2 = new BackBill();
        LoanBackStatus lbs = new LoanBackStatus();
        LoanBalance lb = new LoanBalance();
        DeductData dd = new DeductData();
        // billNos collects the bill numbers created since the last commit, for
        // batchUpdateInteFine.
        ArrayList billNos = new ArrayList();


        bb.OpenInsertBackBill(conn);
        bb2.OpenUpdateBackBill(conn);
        lbs.OpenUpdateSql(conn);
        lb.OpenUpdateLoanBalance(conn);
        dd.OpenDeleteDeductData(conn);
        ldt.OpenInsertLedgerDetail(conn);
        lg.OpenUpAndInLedgerGeneral(conn);

        PreparedStatement lbps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
        // Deduction rows with a positive total actual amount are read, for loans with loanstatus
        // '0' or '1' and no TransferContractNo. They are ordered by loan and period so that each
        // loan is loaded once per run of rows.
        PreparedStatement ddps = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb "
        		+" where dd.putoutno=lb.putoutno "
				+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ "
				+" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
        rs = ddps.executeQuery();
        try{
            while(rs.next()){

            	 String putoutNo =rs.getString("PutOutNo");
                 // The loan is reloaded only when the loan number changes from the previous row.
                 if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putoutNo)){
                     lbps.setString(1,putoutNo);
                     //获得贷款基本信息
                     ResultSet rs2 =lbps.executeQuery();
                     if(rs2.next()) {
                     	lb.SetLoanBalance(rs2);
                     }
                     rs2.close();
                     lastPutOutNo = putoutNo;
                 }


                 HashMap hm = new HashMap();

                 double PayCurrentCorp = rs.getDouble("PayCurrentCorp");         //B 本次归还正常本金
                 double PayDefaultCorp = rs.getDouble("PayDefaultCorp");         //C 本次归还逾期本金
                 double PayOverdueCorp = rs.getDouble("PayOverdueCorp");         //D 本次归还呆滞本金
                 double PayInte	       = rs.getDouble("PayInte");                  //E 本次归还应收利息
                 double PayInnerInte   = rs.getDouble("PayInnerInte");           //F 本次归还表内欠息
                 double PayOutInte     = rs.getDouble("PayOutInte");             //G 本次归还表外欠息
                 double PayInnerInteFine  = rs.getDouble("PayInnerInteFine");     //N 本次归还表内复利罚息
                 double PayOutInteFine    = rs.getDouble("PayOutInteFine");       //O 本次归还表外复利罚息
                 double ActualCurrentCorp = rs.getDouble("ActualCurrentCorp");   //H 代扣正常本金
                 double ActualDefaultCorp = rs.getDouble("ActualDefaultCorp");  //I 代扣逾期本金
                 double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");  //J 代扣呆滞本金
                 double ActualInte        = rs.getDouble("ActualInte");          //K 代扣应收利息
                 double ActualInnerInte   = rs.getDouble("ActualInnerInte"); 	  //L 代扣表内欠息
                 double ActualOutInte     = rs.getDouble("ActualOutInte");               //M代扣表外欠息
                 double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine"); //P 代扣复利表内罚息
                 double ActualOutInteFine   = rs.getDouble("ActualOutInteFine"); //Q 代扣复利表外罚息
                 double PayAmount1= rs.getDouble("PayAmount1");
                 double ActualPayAmount1= rs.getDouble("ActualPayAmount1");
                 double ActualAmount1= rs.getDouble("ActualAmount1");
                 double ActualAmount2= rs.getDouble("ActualAmount2");
                 double ActualAmount3= rs.getDouble("ActualAmount3");
                 String DeductAccNo= rs.getString("DeductAccNo");
                 String DeductAccNo1= rs.getString("DeductAccNo1");
                 String DeductAccNo2= rs.getString("DeductAccNo2");
                /*****************************************************************************
                //! 设置参数
                //!           计算顺序
                //! 复利表外〉复利表内〉表外利息〉表内利息
                //! 〉应收利息〉呆滞本金
                *****************************************************************************/
                double remainNum=0;
                double currentNum=0;


                // These hold the deducted actual amount of each component, which the waterfall
                // below uses as the cap for that component.
                double remainInteFineOut=ActualOutInteFine;
                double remainInteFineIn=ActualInnerInteFine;
                double remainInteOut=ActualOutInte;
                double remainInteIn=ActualInnerInte;
                double remainInte=ActualInte;
                double remainOverCorp=ActualOverdueCorp;

                hm = SetInputPara(hm,"LoanTerm",lb.getLoanTerm()); 	//期限款式
                hm = SetInputPara(hm,"BusinessType",lb.getBusinessType());				//业务品种
                hm = SetInputPara(hm,"PayCurrentCorp",PayCurrentCorp,false);
                hm = SetInputPara(hm,"PayInte",PayInte);
                hm = SetInputPara(hm,"ActualCurrentCorp",ActualCurrentCorp,false);
                hm = SetInputPara(hm,"PayDefaultCorp",PayDefaultCorp,false);
                hm = SetInputPara(hm,"PayInnerInte",PayInnerInte,false);
                hm = SetInputPara(hm,"ActualDefaultCorp",ActualDefaultCorp,false);
                hm = SetInputPara(hm,"PayOverdueCorp",PayOverdueCorp,false);
                hm = SetInputPara(hm,"PayOutInte",PayOutInte,false);
                hm = SetInputPara(hm,"PayInnerInteFine",PayInnerInteFine,false);
                hm = SetInputPara(hm,"PayOutInteFine",PayOutInteFine,false);
                hm = SetInputPara(hm,"OrgID",lb.getOrgID(),false);
                hm = SetInputPara(hm,"GracePeriod",lb.getGracePeriod(),false);
                hm = SetInputPara(hm,"TransNo",transNo,false);    //转账交易流水号
                hm = SetInputPara(hm,"BillType","22",false);   //账单类型 自动批扣
                hm = SetInputPara(hm,"AccountFlag",rs.getString("AccountFlag"),false);   //入帐标志

                hm = SetInputPara(hm,"AccDate",accDate,false); //入帐日期
                hm = SetInputPara(hm,"DeductType","B",false);        //扣款类型    B回收代扣
                hm = SetInputPara(hm,"ReturnChannel",ReturnChannel,false);

                hm = SetInputPara(hm,"PutOutNo",putoutNo,false);
                hm = SetInputPara(hm,"STerm",rs.getInt("STerm"),false); //本期还款序号
                hm = SetInputPara(hm,"AheadNum",rs.getInt("AheadNum"),false); //本期提前还款次数

                hm = SetInputPara(hm,"PayDate",rs.getString("PayDate"),false);   // 原约定归还日期终

                hm = SetInputPara(hm,"Currency",lb.getCurrency(),false); //币种

                hm = SetInputPara(hm,"DeductAccNo1","",false);  // 前2天
                hm = SetInputPara(hm,"DeductAccNo2","",false);      // 前1天
                hm = SetInputPara(hm,"PayAmount1",PayAmount1,false);  // 应归还金额1


                // A bill is produced only when ActualAmount1 is positive. The deduction row is
                // deleted below in either case.
                if(ActualAmount1>0) {				//如果有转帐的代扣账户
                        MaxNo++;
                        // Each bill takes the next counter value, and the serial number is transNo
                        // followed by the bill number.
                        BackSerialNo = strDate+NumberTools.lPad(MaxNo,8,'0');						//生成编号 LEN = 8 流水号长度

                        String billNo =BackSerialNo;											//归还流水号
                        BackSerialNo =transNo + BackSerialNo;				//协议交易流水号

                        // ActualAmount1 covers the fee first, capped at ActualPayAmount1. The rest
                        // covers outer fine, inner fine, outer interest, inner interest, interest
                        // and overdue principal, each capped at the row's actual amount. For
                        // example, 500 against a fee of 50 and caps of 10, 5, 0, 20, 100 and 400
                        // posts 50, 10, 5, 0, 20, 100 and 315.
                        if (ActualAmount1>ActualPayAmount1) {					// 如果扣款金额大于应还款金额
                            remainNum = ActualAmount1-ActualPayAmount1;
                            hm = SetInputPara(hm,"ActualPayAmount1",ActualPayAmount1);
                            currentNum = 0;
                        } else {												// 如果扣款金额小于等于应还款金额
                        	hm = SetInputPara(hm,"ActualPayAmount1",ActualAmount1);
                        	currentNum = ActualPayAmount1 - ActualAmount1;
                            remainNum = 0;
                        }

                        // Once the remainder is 0, each else branch posts 0 for its component and
                        // keeps the remainder at 0.
                        if (remainNum>remainInteFineOut) {					// 表外复利-----------------------------------------------------
                            remainNum = remainNum - remainInteFineOut;
                            hm = SetInputPara(hm,"ActualOutInteFine",remainInteFineOut);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOutInteFine",remainNum);
                            currentNum = remainInteFineOut - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInteFineIn) {						//表内复利
                            remainNum = remainNum - remainInteFineIn;
                            hm = SetInputPara(hm,"ActualInnerInteFine",remainInteFineIn);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInnerInteFine",remainNum);
                            currentNum = remainInteFineIn - remainNum;
                            remainNum = 0;
                        }

						if (remainNum>remainInteOut) {						//表外利息
                            remainNum = remainNum - remainInteOut;
                            hm = SetInputPara(hm,"ActualOutInte",remainInteOut);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOutInte",remainNum);
                            currentNum = remainInteOut - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInteIn) {						//表内利息
                            remainNum = remainNum - remainInteIn;
                            hm = SetInputPara(hm,"ActualInnerInte",remainInteIn);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInnerInte",remainNum);
                            currentNum = remainInteIn - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainInte) {					// 应收利息
                            remainNum = remainNum - remainInte;
                            hm = SetInputPara(hm,"ActualInte",remainInte);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualInte",remainNum);
                            currentNum = remainInte - remainNum;
                            remainNum = 0;
                        }

                        if (remainNum>remainOverCorp) {				// 呆滞本金
                            remainNum = remainNum - remainOverCorp;
                            hm = SetInputPara(hm,"ActualOverdueCorp",remainOverCorp);
                            currentNum = 0;
                        } else {
                            hm = SetInputPara(hm,"ActualOverdueCorp",remainNum);
                            currentNum = remainOverCorp - remainNum;
                            remainNum = 0;
                        }
                        hm = SetInputPara(hm,"BillNo",billNo,false); 	//归还账单编号
                        hm = SetInputPara(hm,"SerialNo",BackSerialNo,false);				//流水号
                        hm = SetInputPara(hm,"DeductAccNo",DeductAccNo,false);

                        // LoanBalance is the loaded loan's normal plus overdue balance.
                        hm = SetInputPara(hm,"LoanBalance",lb.getNormalBalance()+lb.getOverDueBalance(),false);


                        hm = SetInputPara(hm,"OverDueInte",rs.getDouble("OverDueInte"),false);

                        /*******************************************************************************
                         *                 计算、Update数据库
                         *******************************************************************************/
                        CalcLoanPay clp = new CalcLoanPay();
                        // In this batch path, LedgerDeal runs before InsertBackBill and before the
                        // plan and balance updates, unlike the single-bill handlers.
                        clp.CalcBackBill(hm,bb);							 			// 还款（利息）
                        clp.CalcLoanBackStatus(hm,lbs);						//更新还款状态表
                        clp.CalcLoanBalance(hm,lb);
                        LedgerDeal(ldt,lg,hm,this.register("LoanBalance",lb).register("BackBill",bb));
                        bb.InsertBackBill();
                        lbs.UpdateSql();
                        lb.UpdateLoanBalance();
                        // Only bills created here are recorded for batchUpdateInteFine and counted
                        // toward the 500 limit.
                        billNos.add(billNo);
                        count++;
                }
                // 删除代扣数据
                dd.DeleteDeductData(putoutNo,getIntInputPara(hm,"STerm"),getIntInputPara(hm,"AheadNum"),rs.getString("AccountFlag"));
                // count grows only when a bill is created, so a flush and commit happen after
                // every 500 bills. Deduction deletes issued in the meantime are executed in the
                // same flush.
                if(count>=500) {
                	count=0;
                	bb.executeBatch();
                	lbs.executeBatch();
                	lb.executeBatch();
                	dd.executeBatch();
                	ldt.executeBatch();
                	lg.executeBatch();
                	// batchUpdateInteFine receives the bill numbers created since the last commit,
                	// and the list is cleared after the commit.
                	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
	                conn.commit();
	                billNos.clear();
                }

            }
            // The final flush executes and commits whatever remains after the loop, including a
            // last chunk of fewer than 500.
            bb.executeBatch();
        	lbs.executeBatch();
        	lb.executeBatch();
        	dd.executeBatch();
        	ldt.executeBatch();
        	lg.executeBatch();
        	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
            billNos.clear();
            conn.commit();
            bb.close();
            bb2.close();
            lbs.close();
            lb.close();
            dd.close();
            ldt.close();
            lg.close();
            rs.close();
	        lbps.close();
	        ddps.close();

        }catch(Exception e){
        	// On failure, only the work since the last commit is rolled back; chunks already
        	// committed stay.
        	conn.rollback();
            throw e;
        }

    }


    public void BatchPayAccLF(String transNo,String accDate,Connection conn) throws Exception {
    	 String strDate = DateTools.getStringDate(accDate);
         // Bill numbering works as in BatchPayAcc: the date prefix plus an 8-digit counter after
         // the highest existing number.
         int MaxNo = NumberTools.getMaxNo("Back_Bill","BillNo",strDate,8,conn);
         ResultSet rs;
         String BackSerialNo ="";
         String orgID ="";
        	String lastPutOutNo ="";
         double PayPeopleRate1 =0;
         double PayPeopleRate2 =0;
         double PayPeopleRate3 =0;

         int count =0;
         LedgerDetail ldt = new LedgerDetail();
         LedgerGeneral lg = new LedgerGeneral();
         BackBill bb = new BackBill();
         BackBill bb2 = new BackBill();
         LoanBackStatus lbs = new LoanBackStatus();
         LoanBalance lb = new LoanBalance();
         ArrayList billNos = new ArrayList();
         bb.OpenInsertBackBill(conn);
         bb2.OpenUpdateBackBill(conn);
         lbs.OpenUpdateSql(conn);
         lb.OpenUpdateLoanBalance(conn);
         ldt.OpenInsertLedgerDetail(conn);
         lg.OpenUpAndInLedgerGeneral(conn);

         // The loan lookup and the driver query both require TransModle '2'. The driver takes plan
         // rows due exactly on accDate for loans with loanstatus '0', '1' or '10' and no
         // commonflag.
         PreparedStatement lbps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2' "
                 +" and PutOutNo = ? ");
         PreparedStatement ddps = conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
 		ddps.setString(1, accDate);
         rs = ddps.executeQuery();
         try{
             while(rs.next()){

             	 String putoutNo =rs.getString("PutOutNo");
                  // The loan is reloaded only when the loan number changes between rows.
                  if(lastPutOutNo.equals("") || !lastPutOutNo.equals(putoutNo)){
                      lbps.setString(1,putoutNo);
                      //获得贷款基本信息
                      ResultSet rs2 =lbps.executeQuery();
                      if(rs2.next()) {
                      	lb.SetLoanBalance(rs2);
                      }
                      rs2.close();
                      lastPutOutNo = putoutNo;
                  }

                  HashMap hm = new HashMap();
                  double PayOverdueCorp = rs.getDouble("PayOverdueCorp");         //D 本次归还呆滞本金
                  double ActualOverdueCorp = rs.getDouble("ActualOverdueCorp");  //J 代扣呆滞本金
                  double PayInte	       = rs.getDouble("PayInte");                  //E 本次归还应收利息
                  double ActualInte        = rs.getDouble("ActualInte");          //K 代扣应收利息
                  double PayInnerInte   = rs.getDouble("PayInnerInte");           //F 本次归还表内欠息
                  double ActualInnerInte   = rs.getDouble("ActualInnerInte"); 	  //L 代扣表内欠息
                  double PayOutInte     = rs.getDouble("PayOutInte");             //G 本次归还表外欠息
                  double ActualOutInte     = rs.getDouble("ActualOutInte");               //M代扣表外欠息
                  double PayInnerInteFine  = rs.getDouble("PayInnerInteFine");     //N 本次归还表内复利罚息
                  double ActualInnerInteFine = rs.getDouble("ActualInnerInteFine"); //P 代扣复利表内罚息
                  double PayOutInteFine    = rs.getDouble("PayOutInteFine");       //O 本次归还表外复利罚息
                  double ActualOutInteFine   = rs.getDouble("ActualOutInteFine"); //Q 代扣复利表外罚息
                  double PayAmount1= rs.getDouble("PayAmount1");
                  double ActualPayAmount1= rs.getDouble("ActualPayAmount1");
                 /*****************************************************************************
                 //! 设置参数
                 //!           计算顺序
                 //! 复利表外〉复利表内〉表外利息〉表内利息
                 //! 〉应收利息〉呆滞本金
                 *****************************************************************************/
                 double remainNum=0;
                 double currentNum=0;

                 double remainInteFineOut=ActualOutInteFine;
                 double remainInteFineIn=ActualInnerInteFine;
                 double remainInteOut=ActualOutInte;
                 double remainInteIn=ActualInnerInte;
                 double remainInte=ActualInte;
                 double remainOverCorp=ActualOverdueCorp;

                 hm = SetInputPara(hm,"LoanTerm",lb.getLoanTerm()); 	//期限款式
                 hm = SetInputPara(hm,"BusinessType",lb.getBusinessType());				//业务品种
                 hm = SetInputPara(hm,"PayInte",PayInte);
                 hm = SetInputPara(hm,"PayInnerInte",PayInnerInte);
                 hm = SetInputPara(hm,"PayOutInte",PayOutInte);
                 hm = SetInputPara(hm,"PayOverdueCorp",PayOverdueCorp);
                 hm = SetInputPara(hm,"PayInnerInteFine",PayInnerInteFine);
                 hm = SetInputPara(hm,"PayOutInteFine",PayOutInteFine);
                 hm = SetInputPara(hm,"OrgID",lb.getOrgID());
                 hm = SetInputPara(hm,"GracePeriod",lb.getGracePeriod());
                 hm = SetInputPara(hm,"TransNo",transNo);    //转账交易流水号
                 // These bills get BillType "11" and DeductType "B"; SendDate is the current time.
                 hm = SetInputPara(hm,"BillType","11");   //账单类型
                 hm = SetInputPara(hm,"AccDate",accDate); //入帐日期
                 hm = SetInputPara(hm,"DeductType","B");        //扣款类型    B回收代扣
                 hm = SetInputPara(hm,"PutOutNo",putoutNo);
                 hm = SetInputPara(hm,"STerm",rs.getInt("STerm")); //本期还款序号
                 hm = SetInputPara(hm,"AheadNum",rs.getInt("AheadNum")); //本期提前还款次数

                 hm = SetInputPara(hm,"PayDate",rs.getString("PayDate"));   // 原约定归还日期终

                 hm = SetInputPara(hm,"Currency",lb.getCurrency()); //币种
                 hm = SetInputPara(hm,"PayAmount1",PayAmount1);  // 应归还金额1
                 hm = SetInputPara(hm,"BankCodeNo",lb.getBankCodeNo());
                 hm = SetInputPara(hm,"CustomerType",lb.getCustomerType());
                 hm = SetInputPara(hm,"SendDate",StringFunction.getTodayNow());
                 //非标月供金额调整
                 double avgFeeAmt=0;
         		 // AvgFeeAmt applies only to the listed bank code with business type "1010160":
         		 // the 240101001 balance divided by the terms left after this period, or 0 when
         		 // none are left. For example, 1200 with CTerm 24 at STerm 12 gives 100.
         		 if("RL20150105000002".equals(lb.getBankCodeNo())&&"1010160".equals(lb.getBusinessType())){
					  double TotalFeeAmount = NumberTools.toDouble((LedgerGeneral.getBalance(lb.getPutOutNo(), conn).get("240101001")).doubleValue());//总服务费
					  int term=lb.getCTerm()-rs.getInt("STerm");
                      if(lb.getBusinessType().equals("1010160")&&term!=0){
         		    	  avgFeeAmt=TotalFeeAmount/term;
         		      }
                 }
                 	 hm = SetInputPara(hm,"AvgFeeAmt",avgFeeAmt);
                 	 // A bill is produced only when the period's PayAmount1 is positive.
                 	 if(PayAmount1>0) {				//有应归还金额时
                         MaxNo++;
                         BackSerialNo = strDate+NumberTools.lPad(MaxNo,8,'0');						//生成编号 LEN = 8 流水号长度
                         String billNo =BackSerialNo;											//归还流水号
                         BackSerialNo =transNo + BackSerialNo;				//协议交易流水号
                         // The unpaid part of PayAmount1 covers the components in the waterfall,
                         // while ActualPayAmount1 keeps the period's already paid fee. With
                         // PayAmount1 300 and ActualPayAmount1 100, 200 is left for the
                         // components. When PayAmount1 does not exceed ActualPayAmount1,
                         // PayAmount1 is posted as the actual fee and nothing is left.
                         if (PayAmount1>ActualPayAmount1) {					// 如果扣款金额大于应还款金额
                             remainNum = PayAmount1-ActualPayAmount1;
                            hm = SetInputPara(hm,"ActualPayAmount1",ActualPayAmount1);
                             currentNum = 0;
                         } else {												// 如果扣款金额小于等于应还款金额
                             hm = SetInputPara(hm,"ActualPayAmount1",PayAmount1);
                             currentNum = ActualPayAmount1 - PayAmount1;
                             remainNum = 0;
                         }
                         // The waterfall caps here are the plan row's own Actual... columns: outer
                         // fine, inner fine, outer interest, inner interest, interest, then
                         // overdue principal.
                         if (remainNum>remainInteFineOut) {					// 表外复利-----------------------------------------------------
                             remainNum = remainNum - remainInteFineOut;
                             hm = SetInputPara(hm,"ActualOutInteFine",remainInteFineOut);

                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOutInteFine",remainNum);

                             currentNum = remainInteFineOut - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInteFineIn) {						//表内复利
                             remainNum = remainNum - remainInteFineIn;
                             hm = SetInputPara(hm,"ActualInnerInteFine",remainInteFineIn);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInnerInteFine",remainNum);
                             currentNum = remainInteFineIn - remainNum;
                             remainNum = 0;
                         }
 						if (remainNum>remainInteOut) {						//表外利息
                             remainNum = remainNum - remainInteOut;
                             hm = SetInputPara(hm,"ActualOutInte",remainInteOut);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOutInte",remainNum);
                             currentNum = remainInteOut - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInteIn) {						//表内利息
                             remainNum = remainNum - remainInteIn;
                             hm = SetInputPara(hm,"ActualInnerInte",remainInteIn);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInnerInte",remainNum);
                             currentNum = remainInteIn - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainInte) {					// 应收利息
                             remainNum = remainNum - remainInte;
                             hm = SetInputPara(hm,"ActualInte",remainInte);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualInte",remainNum);
                             currentNum = remainInte - remainNum;
                             remainNum = 0;
                         }
                         if (remainNum>remainOverCorp) {				// 呆滞本金
                             remainNum = remainNum - remainOverCorp;
                             hm = SetInputPara(hm,"ActualOverdueCorp",remainOverCorp);
                             currentNum = 0;
                         } else {
                             hm = SetInputPara(hm,"ActualOverdueCorp",remainNum);
                             currentNum = remainOverCorp - remainNum;
                             remainNum = 0;
                         }
                         hm = SetInputPara(hm,"BillNo",billNo); 	//归还账单编号
                         hm = SetInputPara(hm,"SerialNo",BackSerialNo);				//流水号
                         /*******************************************************************************
                          *                 计算、Update数据库
                          *******************************************************************************/
                         CalcLoanPay clp = new CalcLoanPay();
                         // Only the bill and the loan balance are calculated; LedgerDeal runs
                         // before the insert and the updates.
                         clp.CalcBackBill(hm,bb);							 			// 还款（利息）
                         clp.CalcLoanBalance(hm,lb);
                         LedgerDeal(ldt,lg,hm,this.register("LoanBalance",lb).register("BackBill",bb));
                         bb.InsertBackBill();
                         lbs.UpdateSql();
                         lb.UpdateLoanBalance();
                         billNos.add(billNo);
                         count++;
                 	 }
                 	// The 500 check runs after every row, but count grows only when a bill is
                 	// created.
                 	if(count>=500) {
	                	count=0;
	                	bb.executeBatch();
	                	lbs.executeBatch();
	                	lb.executeBatch();
	                	ldt.executeBatch();
	                	lg.executeBatch();
	                	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
		                conn.commit();
		                billNos.clear();
                	}
             }//最外层循环结束
             // The final flush executes and commits what is left; a failure rolls back only the
             // work since the last commit.
             bb.executeBatch();
             lbs.executeBatch();
             lb.executeBatch();
             ldt.executeBatch();
             lg.executeBatch();
         	bb2.batchUpdateInteFine(billNos, conn);		//更新账单信息
             billNos.clear();
             conn.commit();
             bb.close();
             bb2.close();
             lbs.close();
             lb.close();
             ldt.close();
             lg.close();
             rs.close();
         	lbps.close();
         	ddps.close();
         }catch(Exception e){
         	conn.rollback();
             throw e;
         }
    }




	public void BatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> input,String output, Connection tConn)throws Exception
	{
		String input1="";
		String billNo=null;
		String serialNo=null;
		// Period, accounting date and channel come from the input map under the keys "Sterm",
		// "ACCDATE" and "TranSchannel".
		input1=DataConvert.toString(input.get("Sterm"));
		String aCCDATE = DataConvert.toString(input.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(input.get("TranSchannel"));
		int k=0;

		String accDate=DateTools.getStringDate(aCCDATE);
		// Bill numbering works as in BatchPayAcc: the formatted date plus an 8-digit counter after
		// the highest existing number.
		int billSerial = NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,tConn);


		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(tConn);

		String sLoanBalance = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement pLoanBalance = tConn.prepareStatement(sLoanBalance);

		// Reads the plan rows of the given loan and period for TransModle '3' or '4', loanstatus
		// '0' or '1' and no commonflag; the period is bound as a string.
		String updateSql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement update=tConn.prepareStatement(updateSql);
		update.setString(1,input1);
		update.setString(2,putOutNo);
		ResultSet updaterset=update.executeQuery();
		try{
			while(updaterset.next()){
				String loanSerial=updaterset.getString("PutOutNo");
				pLoanBalance.setString(1, loanSerial);
				ResultSet rLoanBalance = pLoanBalance.executeQuery();
				if(rLoanBalance.next()){
					loanBalance.SetLoanBalance(rLoanBalance);
				}
				rLoanBalance.close();

				billSerial ++;
				billNo=accDate+NumberTools.lPad(billSerial,8,'0');
				// The bill number is the next counter value, and the serial number is transNo
				// followed by it.
				serialNo=transNo+billNo;
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				// BillType "11"; the map carries the period's dc amounts, dcPayDate and dcStatus
				// for CalcBackBill.
				map=SetInputPara(map, "BillType", "11");
				map=SetInputPara(map, "AccDate", aCCDATE);

				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", loanSerial);
				map=SetInputPara(map, "STerm", updaterset.getInt("STerm"));
				map=SetInputPara(map, "AheadNum", updaterset.getInt("AheadNum"));
				map=SetInputPara(map, "PayDate", updaterset.getString("PayDate"));
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				map=SetInputPara(map, "dcPayCorp", updaterset.getDouble("dcPayCorp"));
				map=SetInputPara(map, "dcActualCorp", updaterset.getDouble("dcActualCorp"));
				map=SetInputPara(map, "dcPayInte", updaterset.getDouble("dcPayInte"));
				map=SetInputPara(map, "dcActualInte", updaterset.getDouble("dcActualInte"));
				map=SetInputPara(map, "dcPayInnerFine", updaterset.getDouble("dcPayInnerFine"));
				map=SetInputPara(map, "dcActualInnerFine", updaterset.getDouble("dcActualInnerFine"));
				map=SetInputPara(map, "dcPayOutFine", updaterset.getDouble("dcPayOutFine"));
				map=SetInputPara(map, "dcActualOutFine", updaterset.getDouble("dcActualOutFine"));
				map=SetInputPara(map, "dcPayDate", updaterset.getString("dcPayDate"));
				map=SetInputPara(map, "dcStatus", updaterset.getString("dcStatus"));
				map=SetInputPara(map, "TranSchannel", tranSchannel);

				new CalcLoanPay().CalcBackBill(map, backBill);

				// LedgerDeal runs before the bill insert and the plan and balance updates.
				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));

				backBill.InsertBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();

				// flush and commit every 500 records
				k++;
				// k counts rows; after every 500, all five batches are executed and committed, and
				// the final flush handles the rest.
				if(k>=500){
					k=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			updaterset.close();
			pLoanBalance.close();
			update.close();
		}catch(Exception e){
			// On failure, only the work since the last commit is rolled back.
			tConn.rollback();
			throw e;
		}
	}
	/**
	 * The same flow as BatchPayAccSZ, but it posts BillType "04", adds PayCorpInte, opens the
	 * general ledger with OpenUpdateLedgerGeneral, and only inserts the bill without plan or
	 * balance updates.
	 */
	public void IRRBatchPayAccSZ(String transNo,String putOutNo,HashMap<String, String> input,String output, Connection tConn)throws Exception
	{
		String input1="";
		String billNo=null;
		String serialNo=null;
		input1=DataConvert.toString(input.get("Sterm"));
		String aCCDATE = DataConvert.toString(input.get("ACCDATE"));
		String tranSchannel = DataConvert.toString(input.get("TranSchannel"));
		int k=0;

		String accDate=DateTools.getStringDate(aCCDATE);
		int billSerial = NumberTools.getMaxNo("Back_Bill","BillNo",accDate,8,tConn);


		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpdateLedgerGeneral(tConn);

		String sLoanBalance = "Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ";
		PreparedStatement pLoanBalance = tConn.prepareStatement(sLoanBalance);

		String updateSql="select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ";
		PreparedStatement update=tConn.prepareStatement(updateSql);
		update.setString(1,input1);
		update.setString(2,putOutNo);
		ResultSet updaterset=update.executeQuery();
		try{
			while(updaterset.next()){
				String loanSerial=updaterset.getString("PutOutNo");
				pLoanBalance.setString(1, loanSerial);
				ResultSet rLoanBalance = pLoanBalance.executeQuery();
				if(rLoanBalance.next()){
					loanBalance.SetLoanBalance(rLoanBalance);
				}
				rLoanBalance.close();

				billSerial ++;
				billNo=accDate+NumberTools.lPad(billSerial,8,'0');
				serialNo=transNo+billNo;
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				map=SetInputPara(map, "BillType", "04");
				map=SetInputPara(map, "AccDate", aCCDATE);

				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", loanSerial);
				map=SetInputPara(map, "STerm", updaterset.getInt("STerm"));
				map=SetInputPara(map, "AheadNum", updaterset.getInt("AheadNum"));
				map=SetInputPara(map, "PayDate", updaterset.getString("PayDate"));
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());
				map=SetInputPara(map, "dcPayCorp", updaterset.getDouble("dcPayCorp"));
				map=SetInputPara(map, "dcActualCorp", updaterset.getDouble("dcActualCorp"));
				map=SetInputPara(map, "dcPayInte", updaterset.getDouble("dcPayInte"));
				map=SetInputPara(map, "dcActualInte", updaterset.getDouble("dcActualInte"));
				map=SetInputPara(map, "dcPayInnerFine", updaterset.getDouble("dcPayInnerFine"));
				map=SetInputPara(map, "dcActualInnerFine", updaterset.getDouble("dcActualInnerFine"));
				map=SetInputPara(map, "dcPayOutFine", updaterset.getDouble("dcPayOutFine"));
				map=SetInputPara(map, "dcActualOutFine", updaterset.getDouble("dcActualOutFine"));
				map=SetInputPara(map, "dcPayDate", updaterset.getString("dcPayDate"));
				map=SetInputPara(map, "dcStatus", updaterset.getString("dcStatus"));
				map=SetInputPara(map, "TranSchannel", tranSchannel);
				// PayCorpInte is the period's dcPayCorp plus dcPayInte; 800 + 40 gives 840.
				map=SetInputPara(map, "PayCorpInte", updaterset.getDouble("dcPayCorp")+updaterset.getDouble("dcPayInte"));

				new CalcLoanPay().CalcBackBill(map, backBill);

				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));

				// Only the bill insert is issued per row; the plan and loan-balance batches are
				// executed but receive no update calls here.
				backBill.InsertBackBill();

				// flush and commit every 500 records
				k++;
				if(k>=500){
					k=0;
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
				}
			}
			backBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			updaterset.close();
			pLoanBalance.close();
			update.close();
		}catch(Exception e){
			tConn.rollback();
			throw e;
		}
	}
	public void BatchPayAvgLF(String transNo,String accDate, Connection tConn)throws Exception
	{
		// accdate keeps the original accounting date for AccDate, while accDate moves one day
		// forward.
		String accdate=accDate;
		String billNo=null;
		String serialNo=null;
		// date is the formatted original date, used inside the bill number.
		String date=DateTools.getStringDate(accDate);
		int j=0;
		int k=0;
		double feeMony=0.0;
		double netAmount=0.0;
		double feeInte=0.0;
		double lateFine=0.0;
		double checkFee=0.0;
		// pay date is the day after the accounting date
		accDate=DateTools.getRelativeDate(accDate,"D",1);
		String firstDate="";

		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();

		backBill.OpenInsertBackBill(tConn);
		loanBackStatus.OpenUpdateSql(tConn);
		loanBalance.OpenUpdateLoanBalance(tConn);
		ledgerDetail.OpenInsertLedgerDetail(tConn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(tConn);

		String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? "
				+ "and ls.payoffflag='0' "
				+ "and ls.paydate<=? ";

		String bankCodeNo="";
		String putOutNo = "";
		String businesstype="";
		String orgID="";
		int sTerm=0;
		int aheadNum=0;
		double cashFlow=0.0;
		double feeDeferred=0.0;
		double conFee=0.0;
		double payInte=0.0;
		double payoverduecorp=0.0;

		// Plan rows due on the next day that are not paid off and have no posted type '02' bill
		// for the same loan and period, so a rerun skips periods that are already billed.
		String sBalance = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,"
				+ "ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee "
				+ "from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno "
				+ "and ls.paydate=? and ls.payoffflag<>'1'  AND  NOT exists (select  1  from  back_bill  where "
				+ "billtype='02'  and billstatus='1' and sterm=ls.sterm  and putoutno=ls.putoutno)   ";


		PreparedStatement pBalance = tConn.prepareStatement(sBalance);
		pBalance.setString(1, accDate);
		ResultSet rBalance = pBalance.executeQuery();
		GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
		try{
			// Each row produces one bill, without a positive-amount condition.
			while(rBalance.next()){
				j++;
				PreparedStatement pRelpayDate = null;
				ResultSet prs = null;
				String relpayDate ="";
				// For each row, the earliest unpaid due date up to the next day is read, falling
				// back to that day itself, which gives compareDay 0.
				pRelpayDate = tConn.prepareStatement(sql);
				pRelpayDate.setString(1,rBalance.getString("putoutno"));
				pRelpayDate.setString(2,accDate);
				prs = pRelpayDate.executeQuery();
				if(prs.next()){
					relpayDate = DataConvert.toString(prs.getString("PayDate"));
				}
				prs.close();
				pRelpayDate.close();

				if(relpayDate == ""){
					relpayDate = accDate;
				}
				int compareDay = 0;
				// compareDay counts days from the earliest unpaid due date to the next day, and is
				// compared below with the bank's getNotCalInte limit.
				compareDay = DateTools.getDays(relpayDate,accDate);
				// The loan is loaded for every row, with no caching by loan number.
				loanBalance.SetLoanBalance(rBalance.getString("putoutno"),tConn);

				putOutNo=rBalance.getString("putoutno");
				bankCodeNo=rBalance.getString("bankcodeno");
				businesstype=rBalance.getString("businesstype");
				orgID=rBalance.getString("orgid");
				sTerm=rBalance.getInt("sterm");
				aheadNum=rBalance.getInt("aheadnum");
				cashFlow=rBalance.getDouble("cashflow");
				feeDeferred=rBalance.getDouble("feedeferredvalue");
				feeInte=rBalance.getDouble("feeinte");
				conFee=rBalance.getDouble("confee");

				payInte=rBalance.getDouble("payinte");
				payoverduecorp=rBalance.getDouble("payoverduecorp");
				HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
				map=SetInputPara(map, "LoanTerm", loanBalance.getLoanTerm());
				map=SetInputPara(map, "BusinessType", loanBalance.getBusinessType());
				map=SetInputPara(map, "OrgID", loanBalance.getOrgID());
				map=SetInputPara(map, "GracePeriod", loanBalance.getGracePeriod());
				map=SetInputPara(map, "TransNo", transNo);
				map=SetInputPara(map, "BillType", "02");
				map=SetInputPara(map, "AccDate", accdate);
				map=SetInputPara(map, "DeductType", "B");
				map=SetInputPara(map, "PutOutNo", putOutNo);
				map=SetInputPara(map, "STerm", sTerm);
				map=SetInputPara(map, "AheadNum", aheadNum);
				map=SetInputPara(map, "PayDate", accDate);
				map=SetInputPara(map, "Currency", loanBalance.getCurrency());
				map=SetInputPara(map, "BankCodeNo", loanBalance.getBankCodeNo());
				map=SetInputPara(map, "CustomerType", loanBalance.getCustomerType());
				map=SetInputPara(map, "SendDate", StringFunction.getTodayNow());

				// The period's deferred value, fee interest and confee are posted rounded to two
				// decimals.
				map=SetInputPara(map, "MonyInte", NumberTools.round(feeDeferred,2));
				map=SetInputPara(map, "PayMonyInte", NumberTools.round(feeInte,2));
				map=SetInputPara(map, "ConFeeInte", NumberTools.round(conFee,2));

				map=SetInputPara(map, "TopBusinessType", loanBalance.getTopBusinessType());

				// PayCorpInte is the period's due principal plus interest for TransModle '2', '3'
				// or '4', and 0 otherwise.
				if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
					map=SetInputPara(map, "PayCorpInte", payoverduecorp+payInte);
				}else{
					map=SetInputPara(map, "PayCorpInte", 0);
				}

				// BillNo is transNo, the date and the loan number, so there is one bill per loan
				// and date; SerialNo puts transNo in front once more.
				billNo=transNo+date+loanBalance.getPutOutNo();

				serialNo=transNo+billNo;
				map=SetInputPara(map, "BillNo", billNo);
				map=SetInputPara(map, "SerialNo", serialNo);

				// CalcBackBill runs before the zeroing below, so the zeroing reaches only the map
				// that LedgerDeal receives.
				new CalcLoanPay().CalcBackBill(map, backBill);

				// overdue beyond the bank's limit: no fee interest is charged
				if(compareDay>getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),tConn)){
					// With a limit of 90, a compareDay of 95 posts 0 for all three amounts, while
					// 90 keeps the period values.
					map=SetInputPara(map, "MonyInte",0);
					map=SetInputPara(map, "PayMonyInte",0);
					map=SetInputPara(map, "ConFeeInte",0);
				}
				LedgerDeal(ledgerDetail,ledgerGeneral,map,register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.InsertBackBill();


				// j counts every row; every 500 rows, the bill and ledger batches are executed and
				// committed and a progress line is printed.
				if(j%500==0){
					backBill.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					tConn.commit();
					System.out.println("已处理"+j+"笔");
				}
			}

			// The final flush commits what is left; a failure rolls back only the work since the
			// last commit.
			backBill.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			tConn.commit();

			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();

			rBalance.close();
			pBalance.close();
		}catch(Exception e){
			tConn.rollback();
			throw e;
		}
	}


	/**
	 * Posts a single bill, which must belong to a loan of sBankCodeNo and be at BillStatus '0'.
	 */
	public void BatchPayAcc2(String sBankCodeNo, String sTransNo, String sBillNo, String sAccDate, Connection con) throws Exception{
		//初始化入账信息
		String sAccountFlag = "";  //入账标志

		//定义部分
		HashMap mapTransInput = null;
		PreparedStatement psSql = null;
		ResultSet rs = null;
		
		//记录分户帐对象
		LedgerDetail objLedgerDetail = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();
		
		//定义操作表的对象
		LoanBalance objLoanBalance = new LoanBalance();
		BackBill obj = new BackBill();
		LoanBackStatus objLS = new LoanBackStatus();
		
		obj.OpenUpdateBackBill(con);
		objLS.OpenUpdateSql(con);      //更新LoanBackStatus表
		objLoanBalance.OpenUpdateLoanBalance(con);
		objLedgerDetail.OpenInsertLedgerDetail(con);
		objLedgerGeneral.OpenUpAndInLedgerGeneral(con);
		
		//查询待处理的还款单
		psSql=con.prepareStatement("Select "+
				"bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency,bb.PayCurrentCorp,bb.PayInte,"+
				"bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp,"+
				"bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,"+
				"bb.PayInnerInteFine,bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,"+
				"bb.BankFlag,"+
				"bb.PayAmount1,bb.ActualpayAmount1,"+
				"bb.AccDate,bb.PayMoney,bb.ActualPayMoney"+
				" FROM Back_Bill bb,Loan_Balance lb"+
				" WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
		psSql.setString(1,sBankCodeNo);
		psSql.setString(2,sBillNo);
		rs = psSql.executeQuery();
		// The check guard throws before any map is built when no unpaid, due period covers the
		// bill's actual amounts.
		if(rs.next()){
			// 校验还款数据，有问题则报错
    		if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
    				rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),
    				rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),con))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			
    		//设置还款交易输入参数
    		String sMarkNo=sTransNo+ sBillNo;
    		// The bill keeps its number, the serial number is transNo plus billNo, and DeductType
    		// is "S".
    		mapTransInput = new HashMap<String, AttributeField>();
    		//系统编号
    		mapTransInput = SetInputPara(mapTransInput,"TransNo",sTransNo);
    		//支付交易流水号	
    		mapTransInput = SetInputPara(mapTransInput,"BillNo",sBillNo);
    		//客户系统流水编号
    		mapTransInput = SetInputPara(mapTransInput,"SerialNo",sMarkNo);
    		//处理系统日期
    		mapTransInput = SetInputPara(mapTransInput,"AccDate",rs.getString("AccDate"));
    		//核销标志：S：正常核销，B：批量扣款
    		mapTransInput = SetInputPara(mapTransInput,"DeductType","S");
    		//借据号
    		mapTransInput = SetInputPara(mapTransInput,"PutOutNo",rs.getString("PutOutNo"));
    		
    		//总期次
    		mapTransInput = SetInputPara(mapTransInput,"STerm",rs.getInt("STerm"));
    		//提前还款期数
    		mapTransInput = SetInputPara(mapTransInput,"AheadNum",rs.getInt("AheadNum"));
    		//制单类型
    		mapTransInput = SetInputPara(mapTransInput,"BillType",rs.getString("BillType"));
    		//还款日期
    		mapTransInput = SetInputPara(mapTransInput,"PayDate",rs.getString("PayDate"));
    		
    		//========================================================================
    		objLoanBalance.SetLoanBalance(getStringInputPara(mapTransInput,"PutOutNo"),con);
    		
    		mapTransInput = SetInputPara(mapTransInput,"Currency",objLoanBalance.getCurrency()); 			//币种
    		mapTransInput = SetInputPara(mapTransInput,"OrgID",objLoanBalance.getOrgID()); 					//机构
    		mapTransInput = SetInputPara(mapTransInput,"LoanTerm",objLoanBalance.getLoanTerm()); 			//贷款期限
    		mapTransInput = SetInputPara(mapTransInput,"BusinessType",objLoanBalance.getBusinessType()); 	//业务类型
    		mapTransInput = SetInputPara(mapTransInput,"GracePeriod",objLoanBalance.getGracePeriod()); 		//宽限期
    		
    		//期供信息
    		mapTransInput = SetInputPara(mapTransInput,"PayInte",rs.getDouble("PayInte")); 							//应收表内利息	
    		mapTransInput = SetInputPara(mapTransInput,"ActualInte",rs.getDouble("ActualInte")); 						//实收表内利息	
    		mapTransInput = SetInputPara(mapTransInput,"PayInnerInte",rs.getDouble("PayInnerInte"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
    		mapTransInput = SetInputPara(mapTransInput,"PayOutInte",rs.getDouble("PayOutInte"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualOutInte",rs.getDouble("ActualOutInte"));
    		mapTransInput = SetInputPara(mapTransInput,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));

    		mapTransInput = SetInputPara(mapTransInput,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));

    		mapTransInput = SetInputPara(mapTransInput,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
    		
    		mapTransInput = SetInputPara(mapTransInput,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
    		mapTransInput = SetInputPara(mapTransInput,"PayAmount1",rs.getDouble("PayAmount1"));
    		mapTransInput = SetInputPara(mapTransInput,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
    		//=======================================================================
    		
    		mapTransInput = SetInputPara(mapTransInput,"PayMoney",objLoanBalance.getPayMoney()); //应收金额	
    		// PayMoney and ActualPayMoney both take the loan's getPayMoney, not the bill's own
    		// columns.
    		mapTransInput = SetInputPara(mapTransInput,"ActualPayMoney",objLoanBalance.getPayMoney()); 
    		
    		mapTransInput = SetInputPara(mapTransInput,"TopBusinessType",objLoanBalance.getTopBusinessType()); 
    		mapTransInput = SetInputPara(mapTransInput,"BankCodeNo",objLoanBalance.getBankCodeNo()); 
    		mapTransInput = SetInputPara(mapTransInput,"CustomerType",objLoanBalance.getCustomerType()); 
    		
    		//调用核销处理
    		CalcLoanPay calcLoanPay = new CalcLoanPay();   //执行还款处理
    		// CalcLoanPay fills the bill, the period and the loan balance, in that order.
    		calcLoanPay.CalcBackBill(mapTransInput,obj);
    		calcLoanPay.CalcLoanBackStatus(mapTransInput, objLS);
    		calcLoanPay.CalcLoanBalance(mapTransInput,objLoanBalance);
    		
    		objLS.UpdateSql();
    		obj.UpdateBackBill();
    		objLoanBalance.UpdateLoanBalance(); 
    		
    		//分户帐处理
    		LedgerDeal(objLedgerDetail,objLedgerGeneral,mapTransInput,
    				register("LoanBalance", objLoanBalance).register("BackBill", obj));
    		
    		// Batches run for the bill, period, loan balance, ledger detail and general ledger,
    		// and general-ledger handling follows.
    		obj.executeBatch();
    		objLS.executeBatch();
    		objLoanBalance.executeBatch();
    		objLedgerDetail.executeBatch();
    		objLedgerGeneral.executeBatch();
    		
    		//更新总账
    		UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
    		updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(mapTransInput,"PutOutNo"),con);
    		
    		// For "2401", CalcLoanPay2.LoanBackStatus runs after general-ledger handling, whereas
    		// HandPayAcc runs it before.
    		if (sTransNo.equals("2401")){
    			CalcLoanPay2 oblBLS = new CalcLoanPay2();
    			oblBLS.LoanBackStatus(mapTransInput,con);
    		}
		}
		obj.close();
		objLS.close();
		objLoanBalance.close();
		objLedgerDetail.close();
		objLedgerGeneral.close();
		if(rs != null)rs.close();
		if(psSql != null)psSql.close();
	}
	
	
	public void BatchRushPayAcc(String sTransNo, String sAccDate, Connection con) throws Exception
	{
		//还款日期
		
		String sAccDateTemp = DateTools.getStringDate(sAccDate);
		//生成交易流水号
		int billCount = NumberTools.getMaxNo("Back_Bill","BillNo",sAccDateTemp,8,con);
		// Bill numbering works as in BatchPayAcc: the formatted date plus an 8-digit counter after
		// the highest existing number.
		String sPutOutNo = "",sLastPutOutNo = "";
		String sOrgID = "",billNo = "";
		ArrayList<String> list=new ArrayList<String>();
		int i = 0;
		//分户账和总账类
		LedgerDetail objLedgerDetail = new LedgerDetail();
		LedgerGeneral objLedgerGeneral = new LedgerGeneral();
		//操作借据表和还款计划表的对象
		BackBill obj = new BackBill();
		// A second bill entity is opened for update so that batchUpdateInteFine can run on the
		// collected bill numbers.
		BackBill objInteFineUpdate = new BackBill();
		LoanBackStatus objLS = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		obj.OpenInsertBackBill(con);
		objInteFineUpdate.OpenUpdateBackBill(con);  //更新back_bill表
		objLS.OpenUpdateSql(con);      //更新LoanBackStatus表
		loanBalance.OpenUpdateLoanBalance(con); //更新LoanBalance表
		objLedgerDetail.OpenInsertLedgerDetail(con);//批量日常账记录新增
		objLedgerGeneral.OpenUpAndInLedgerGeneral(con);//批量总账记录新增或更新
		
		//查询借据记录
		PreparedStatement psLoanBalance = con.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		//记录支付记录
		PreparedStatement psCTOB = con.prepareStatement(
				"update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		//还款计划查找
		PreparedStatement psBS = con.prepareStatement(
				"select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,"  +
				"  ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,"  +
				"  ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "  +
				" from LOANBACK_STATUS ls,LOAN_BALANCE lb "  +
				" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "  +
				" and ls.PayDate <= lb.CalcDayInteDate "  +
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum "
				);
		
		//查询可支付借据(根据扣款通知书)
		PreparedStatement psDeductLetter = con.prepareStatement(
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB " +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03') " +
				"union all " +
				" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt " +
				" From GJJ_CTOB GC,LOAN_BALANCE LB " +
				" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				" and GC.InputDate = ? and GC.LoanType in('01','03')");
		// Both halves of the letter query are bound to sAccDate. PayAmt is each letter's amount
		// less its already used useAmt, with nvl making a missing useAmt 0.
		psDeductLetter.setString(1,sAccDate);
		psDeductLetter.setString(2,sAccDate);

		ResultSet rsLoanBalance = null;
		// Letters are processed in query order, and the loan is cached while consecutive letters
		// share a loan number.
		ResultSet rsDeductLetter = psDeductLetter.executeQuery();
		ResultSet rsBS = null;
		try{
			while(rsDeductLetter.next()){
			    sPutOutNo = rsDeductLetter.getString("PutOutNo");
			    
    			if(sLastPutOutNo.equals("") || !sLastPutOutNo.equals(sPutOutNo)){
    				psLoanBalance.setString(1,sPutOutNo);
    				rsLoanBalance = psLoanBalance.executeQuery();
    				
    				if(rsLoanBalance.next()) loanBalance.SetLoanBalance(rsLoanBalance);
    				rsLoanBalance.close();
    				
    				sLastPutOutNo = sPutOutNo;
    			}
    			
    			//存在剩余金额，则进行扣款处理，否则不扣款
    			double balanceMoney = rsDeductLetter.getDouble("PayAmt");
    			// Letters with nothing left are skipped.
    			if(balanceMoney <= 0) continue;
    			//取对应的账单记录
                psBS.setString(1, sPutOutNo);
                // Unpaid periods due up to the loan's CalcDayInteDate, in period and
                // early-repayment order.
                rsBS = psBS.executeQuery();
                
                double 	 currentCorp,defaultCorp,overDueCorp,inte,innerInte,
                		outInte,innerInteFine,outInteFine;
                
    			while(rsBS.next()){
    				// Stops at the first period once the letter's amount is used up.
    				if (balanceMoney==0.0) break; 
                    
    				// Each variable starts as the period's outstanding amount for that component
    				// and ends as the share applied.
    				currentCorp = rsBS.getDouble("PayCurrentCorp")-rsBS.getDouble("ActualCurrentCorp");
    				defaultCorp = rsBS.getDouble("PayDefaultCorp")-rsBS.getDouble("ActualDefaultCorp");
    				overDueCorp = rsBS.getDouble("PayOverdueCorp")-rsBS.getDouble("ActualOverdueCorp");
    				inte = rsBS.getDouble("PayInte") - rsBS.getDouble("ActualInte");
    				innerInte = rsBS.getDouble("PayInnerInte") - rsBS.getDouble("ActualInnerInte");
    				outInte = rsBS.getDouble("PayOutInte") - rsBS.getDouble("ActualOutInte");
    				innerInteFine = rsBS.getDouble("PayInnerInteFine") - rsBS.getDouble("ActualInnerInteFine");
    				outInteFine = rsBS.getDouble("PayOutInteFine") - rsBS.getDouble("ActualOutInteFine");
    				
    				//明细扣帐
                    if (balanceMoney > outInteFine) {
                        // Order of application: outer fine, inner fine, outer interest, inner
                        // interest, interest, overdue principal, default principal, current
                        // principal. For example, 120 against 5, 0, 0, 10, 50, 100, 30 and 40
                        // applies 5, 0, 0, 10, 50, 55, 0 and 0.
                        balanceMoney = balanceMoney-outInteFine;
                    } else {
                    	outInteFine = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > innerInteFine) {
                        balanceMoney = balanceMoney-innerInteFine;
                    } else {
                    	innerInteFine = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > outInte) {
                        balanceMoney = balanceMoney-outInte;
                    } else {
                    	outInte = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > innerInte) {
                        balanceMoney =balanceMoney-innerInte;
                    } else {
                    	innerInte = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > inte) {
                        balanceMoney =balanceMoney-inte;
                    } else {
                    	inte = balanceMoney;
                        balanceMoney =0.0;
                    }

                    if (balanceMoney > overDueCorp) {
                        balanceMoney = balanceMoney-overDueCorp;
                    } else {
                    	overDueCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }

                    if (balanceMoney > defaultCorp) {
                        balanceMoney = balanceMoney-defaultCorp;
                    } else {
                    	defaultCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }
                    
                    if (balanceMoney > currentCorp) {
                        balanceMoney = balanceMoney-currentCorp;
                    } else {
                    	currentCorp = balanceMoney;
                        balanceMoney = 0.0;
                    }

        			HashMap map = new HashMap();
        			//借据扣款
        			
        			billCount++;
        			// Each period covered gets its own bill number and the serial number transNo
        			// plus the bill number.
        			billNo = sAccDateTemp + NumberTools.lPad(billCount,8,'0');
        			String MarkNo= sTransNo+ billNo;
        			
                    map = SetInputPara(map,"LoanTerm",loanBalance.getLoanTerm());
                    map = SetInputPara(map,"BusinessType",loanBalance.getBusinessType());
                    
                    map = SetInputPara(map,"PayCurrentCorp",rsBS.getDouble("PayCurrentCorp"),false);
                    map = SetInputPara(map,"PayInte",rsBS.getDouble("PayInte"));
                    map = SetInputPara(map,"ActualCurrentCorp",NumberTools.round(currentCorp,2),false);
                    map = SetInputPara(map,"ActualInte",NumberTools.round(inte,2));
                    
                    map = SetInputPara(map,"PayDefaultCorp",rsBS.getDouble("PayDefaultCorp"),false);
                    map = SetInputPara(map,"PayInnerInte",rsBS.getDouble("PayInnerInte"),false);
                    map = SetInputPara(map,"ActualDefaultCorp",NumberTools.round(defaultCorp,2),false);
                    map = SetInputPara(map,"ActualInnerInte",NumberTools.round(innerInte,2));
                    
                    map = SetInputPara(map,"PayOverdueCorp",rsBS.getDouble("PayOverdueCorp"),false);
                    map = SetInputPara(map,"PayOutInte",rsBS.getDouble("PayOutInte"),false);
                    map = SetInputPara(map,"ActualOverdueCorp",NumberTools.round(overDueCorp,2));
                    map = SetInputPara(map,"ActualOutInte",NumberTools.round(outInte,2));
                    
                    map = SetInputPara(map,"PayInnerInteFine",rsBS.getDouble("PayInnerInteFine"),false);
                    map = SetInputPara(map,"PayOutInteFine",rsBS.getDouble("PayOutInteFine"),false);
                    map = SetInputPara(map,"ActualInnerInteFine",NumberTools.round(innerInteFine,2));
                    map = SetInputPara(map,"ActualOutInteFine",NumberTools.round(outInteFine,2));
                    map = SetInputPara(map,"OrgID",loanBalance.getOrgID(),false);
                    map = SetInputPara(map,"GracePeriod",loanBalance.getGracePeriod(),false);
                    map = SetInputPara(map,"TransNo", sTransNo,false);
                    map = SetInputPara(map,"BillNo", billNo,false);
                    map = SetInputPara(map,"SerialNo", MarkNo,false);
                    // BillType "22", AccountFlag "0", DeductType "B" and ReturnChannel "30" are
                    // fixed for these bills.
                    map = SetInputPara(map,"BillType", "22",false);
                    map = SetInputPara(map,"AccountFlag", "0",false);
                    map = SetInputPara(map,"AccDate", sAccDate,false);
                    map = SetInputPara(map,"DeductType","B",false); //B--批量扣款S--正常核销
                    
                    map = SetInputPara(map,"ReturnChannel","30",false);
                    map = SetInputPara(map,"PutOutNo",sPutOutNo,false);
                    map = SetInputPara(map,"STerm",rsBS.getInt("STerm"),false);
                    map = SetInputPara(map,"AheadNum",rsBS.getInt("AheadNum"),false);
                    map = SetInputPara(map,"PayDate",rsBS.getString("PayDate"),false);
                    map = SetInputPara(map,"Currency",loanBalance.getCurrency(),false);
                    
                    map = SetInputPara(map,"DeductAccNo",rsBS.getString("DeductAccNo"),false);
                    map = SetInputPara(map,"DeductAccNo1",rsBS.getString("DeductAccNo1"),false);
                    map = SetInputPara(map,"DeductAccNo2",rsBS.getString("DeductAccNo2"),false);
                    // LoanBalance is the cached loan's normal plus overdue balance.
                    map = SetInputPara(map,"LoanBalance",loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(),false);
                    map = SetInputPara(map,"OverDueInte",rsBS.getDouble("OverDueInte"),false);  //逾期欠息
                    
                    map = SetInputPara(map,"BusinessSubType",loanBalance.getBusinessSubType());
                    map = SetInputPara(map,"CustomerType",loanBalance.getCustomerType());
                    
                    // An empty, null or "PAB" bank flag posts BankFlag "0", and "SDB" posts "1";
                    // any other value leaves the key unset.
                    if("".equals(loanBalance.getBankFlag())||loanBalance.getBankFlag()==null||"PAB".equals(loanBalance.getBankFlag()))
                    	map = SetInputPara(map,"BankFlag","0");
                    else if(loanBalance.getBankFlag().equals("SDB"))
                    	map = SetInputPara(map,"BankFlag","1");
                    
        			//调用核销处理
    				  CalcLoanPay objCalc = new CalcLoanPay();   //执行还款处理
    				  // CalcLoanPay fills the bill, period and loan balance from the map before
    				  // the actual amounts are rewritten for the ledger.
    				  objCalc.CalcBackBill(map,obj);
    				  objCalc.CalcLoanBackStatus(map, objLS);    			
    				  objCalc.CalcLoanBalance(map,loanBalance);    				
    				//分户帐处理前重设实还金额
    				double actualOverDueCorp = NumberTools.round(overDueCorp,2);
    				// Before LedgerDeal, the map is rewritten: ActualOverdueCorp keeps the rounded
    				// overdue principal applied, ActualInte becomes its negative, and the fines
    				// and inner or outer interest become 0. An overdue share of 55 gives 55.00 and
    				// -55.00.
    				double actualInte = NumberTools.round(0-overDueCorp,2);
    				  
    				map = SetInputPara(map,"ActualOverdueCorp",actualOverDueCorp);
    				map = SetInputPara(map,"ActualInte",actualInte);
    				
    				map = SetInputPara(map,"ActualInnerInteFine",0.00);
    				map = SetInputPara(map,"ActualOutInteFine",0.00);
    				map = SetInputPara(map,"ActualOutInte",0.00);
    				map = SetInputPara(map,"ActualInnerInte",0.00);
    				
    				  //分户帐处理
    				  LedgerDeal(objLedgerDetail,objLedgerGeneral,map,
    						  register("LoanBalance", loanBalance).register("BackBill", obj));
    				  // The bill is inserted and the period updated after LedgerDeal, and the bill
    				  // number is kept for batchUpdateInteFine.
    				  obj.InsertBackBill();
    				  objLS.UpdateSql();
    				  
    				  list.add(billNo);
    			}
    			rsBS.close();
    			
    			// The loan balance is updated once per letter, after all of its periods.
    			loanBalance.UpdateLoanBalance(); //更新借据已还的金额
    			
    			//记录本次已使用的扣款金额
    			psCTOB.setDouble(1,rsDeductLetter.getDouble("PayAmt")-balanceMoney);
            	// useAmt grows by the amount used from this letter: its PayAmt less what is left,
            	// so 120 - 0 adds 120.
            	psCTOB.setString(2,rsDeductLetter.getString("LoanNo"));
            	
            	psCTOB.addBatch();
    			i++;
    			
    			// i counts letters; after every 500, all batches and the letter updates are
    			// executed and committed, and the bill-number list is cleared.
    			if(i >= 500){
    				i = 0;
    				obj.executeBatch();
        			objLS.executeBatch();
        			loanBalance.executeBatch();
        			objLedgerDetail.executeBatch();
        			objLedgerGeneral.executeBatch();
        			
        			psCTOB.executeBatch();
        			objInteFineUpdate.batchUpdateInteFine(list, con);
        			
        			con.commit();
        			list.clear();
    			}
			}
			
			// The final flush executes and commits whatever remains after the loop.
			obj.executeBatch();
			objLS.executeBatch();
			loanBalance.executeBatch();
			objLedgerDetail.executeBatch();
			objLedgerGeneral.executeBatch();
			
			psCTOB.executeBatch();
			objInteFineUpdate.batchUpdateInteFine(list, con);
			list.clear();
			
			con.commit();
			
			//关闭资源
			obj.close();
			objInteFineUpdate.close();
			objLS.close();
			loanBalance.close();
			objLedgerDetail.close();
			objLedgerGeneral.close();
			rsDeductLetter.close();
			psLoanBalance.close();
			psDeductLetter.close();
			psBS.close();
			psCTOB.close();
		}catch(Exception e){
			// On failure, only the work since the last commit is rolled back.
			con.rollback();
			throw e;
		}
	}
}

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

/**
 * Transaction 200504 posts an early-repayment bill against the loan's repayment status, balance
 * and ledger. The check methods build SQL by concatenation: string keys go through escapeSql, and
 * numeric arguments are inserted as their decimal text.
 */
public class TransPayHandFreePayAmount_200504 extends TransProvider implements TransactionImpl{
	@Override
	public void execute(String transactionNo, String serialNo,String accountDate,String processingState, ASValuePool para,Connection connection) throws Exception {
		// Only the transaction number, serial number and processing state are passed on.
		// accountDate and para are not used here.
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
		// A row matches only when every outstanding component (scheduled minus actual) is at least
		// the matching argument. Regular instalments (aheadnum 0) also need a due date on or
		// before the loan's calcdayintedate. Early-repayment rows (aheadnum of 1 or more) need an
		// accounting date on or before the system business date.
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
		// One matching row is enough, and its contents are not read.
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
		// Each component must be left at exactly zero after this payment. Example: PayInte 100,
		// ActualInte 40 and inte 60 give zero for the interest part.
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
		// The bill must belong to the same loan, term and aheadnum. Its billno must also appear in
		// a 7003-prefixed ledger entry on this loan with a positive credit on either subject.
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
	 * Settles one unposted bill (BillStatus '0') of an early repayment. It splits the paid amount
	 * between fee interest and fee principal, fills the parameter map for CalcLoanPay, prepares
	 * the status, bill, balance and ledger writes and runs them as batches. When the bill is not
	 * found nothing is written, but every opened writer is still closed.
	 */
	public void HandirrPayAcc(String transactionNo,String billNo,String processingSate,Connection connection)throws Exception{
		
		String agvflag="";
		double rateflag=(double)0.00;
		double rateFeecorp=(double)0.00;
		
		LedgerDetail LedgerD = new LedgerDetail();
		LedgerGeneral LedgerG = new LedgerGeneral();
		LoanBalance LoanB = new LoanBalance();
		BackBill BackB = new BackBill();
		LoanBackStatus LoanS = new LoanBackStatus();
		
		// Each writer must be opened on this connection before its Insert or Update call further
		// down.
		BackB.OpenInsertBackBill(connection);
		LoanS.OpenUpdateSql(connection);
		LoanS.OpenInsertLoanBackStatus(connection);
		LoanB.OpenUpdateLoanBalance(connection);
		LedgerD.OpenInsertLedgerDetail(connection);
		LedgerG.OpenUpAndInLedgerGeneral(connection);
		
		HashMap inputPara = new HashMap();
		ResultSet rs = null;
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
			
			// rateflag and rateFeecorp are the fee interest and fee principal still owed for this
			// term and aheadnum. Both stay 0 when no status row matches.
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
			
			// On a partial payment, the amount actually paid covers outstanding fee interest
			// first, and only the remainder goes to fee principal.
			if(rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1")){//当提前还款申请金额大于实际提前还款金额时
				
				// Example: with 150 paid and 30 fee interest owed, fee interest is 30 and fee
				// principal 120. With 20 paid and 30 owed, the else branch books all 20 as fee
				// interest and 0 as principal.
				double PayFeecorp = rs.getDouble("ActualpayAmount1")-rateflag;   //实际提前还款金额减去未收费用利息
				
				if(PayFeecorp > 0){
					if(rateflag>0){
						// The Pay values are rounded to 2 decimals, while the Actual values keep
						// the unrounded figure.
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
				// For these three bank codes the cash flow is the sum of the dc actual components.
				// All other codes use actual overdue principal plus the three actual interest
				// amounts.
				if("RL20160427000001".equals(LoanB.getBankCodeNo())||
						"RL20160801000001".equals(LoanB.getBankCodeNo())||
						"RL20160509000001".equals(LoanB.getBankCodeNo())){
					inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));		 
				}else{
				
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));	
		   												
				}												 
			}
			else{
				// On a full or larger payment, the whole outstanding fee interest and fee
				// principal from the status row are taken.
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
			if("RL20160509000001".equals(LoanB.getBankCodeNo())||"RL20160801000001".equals(LoanB.getBankCodeNo())){
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));//应计复利与应计罚息回收金额之和
			}else{
				inputPara=SetInputPara(inputPara,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
			}
			// The new bill number and serial number are both transactionNo followed by the source
			// bill number, so they never equal the source bill number unless transactionNo is
			// empty.
			String serialno = transactionNo+billNo;
			// This must run after the fee split above, because the manager fee copies whatever
			// ActualFeeCorp and ActualPayfeeInte hold at this point.
			inputPara=SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
			inputPara=SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
			System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
			inputPara=SetInputPara(inputPara,"TransNo",transactionNo);
			inputPara=SetInputPara(inputPara,"BillNo",transactionNo+billNo);
			inputPara=SetInputPara(inputPara,"SerialNo",serialno);
			inputPara=SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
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
			// These default to zero. They are replaced below only when no 7003 credit entry exists
			// for this term and the bank code is in one of the listed groups.
			inputPara=SetInputPara(inputPara,"MonyInte",0);
			inputPara=SetInputPara(inputPara,"PayMonyInte",0);
			inputPara=SetInputPara(inputPara,"ConFeeInte",0);
			inputPara=SetInputPara(inputPara, "TopBusinessType",LoanB.getTopBusinessType());
			
			checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),
					rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),connection);
			
			// "1" means no 7003 credit entry was found for this loan, term and aheadnum.
			String  amodflag	= checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),connection);
			
			double MonyInte=0;
			double PayMonyInte=0;	
		
			double ConFeeInte=0;
			
			//=========读取该期费用余额==============
			PreparedStatement statement2 = connection.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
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
					
				CalcLoanPay Pay = new CalcLoanPay();
				
				// The outgoing bill is calculated from the map, and its batch serial number is
				// then taken from the source bill's batchserialno.
				Pay.CalcBackBill(inputPara,BackB);
				BackB.setBatchSerialNo(getStringInputPara(inputPara,"batchserialno"));
			
				Pay.CalcLoanIRRBackStatus(inputPara,LoanS);				
				
				LoanS.UpdateSql();
				BackB.InsertBackBill();
				LoanB.UpdateLoanBalance();
			
				// LoanBalance and BackBill are registered under these names for the ledger posting
				// after their own updates have been prepared.
				LedgerDeal(LedgerD,LedgerG,inputPara,register("LoanBalance",LoanB).register("BackBill",BackB));
			
				BackB.executeBatch();
				LoanS.executeBatch();
				LoanB.executeBatch();
				LedgerD.executeBatch();
				LedgerG.executeBatch();
			
				BackB.executeBatch();
				// This runs after all batches have been executed, so it works on the ledger rows
				// they wrote through this connection.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara,"PutOutNo"),connection);			
			}
							
	
			// This is reached whether or not the bill was found, so every writer opened at the
			// start is closed.
			BackB.close();
			LoanS.close();
			LoanB.close();
			LedgerD.close();
			LedgerG.close();
			if(rs != null) rs.close();
			if(statement != null) statement.close();
		}

}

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

/**
 * execute passes only transNo, billNo, accDate and con onward. reserved and pool are not used
 * here.
 */
public class TransPayHandFreePayAmount_200603 extends  TransProvider implements TransactionImpl {
    @Override
    public void execute(String transNo, String billNo, String reserved, String accDate, ASValuePool pool, Connection con)
            throws Exception {
        HandFreePayAmount(transNo, billNo, accDate, con);
    }

     // 存在满足条件的未结清期次时返回false，否则返回true
     public boolean check(String putOutNo, int sterm, int aheadNum, double dcPayCorpDiff,double payInteDiff,
    		 double payInnerInteDiff, double payOutInteDiff, double payInnerFineDiff, double payOutFineDiff,Connection con) throws Exception{
    	 boolean bol = true;
		 // A row qualifies only if it is unpaid and each outstanding part is at least the given
		 // difference. It must also be a row with AheadNum 0 whose PayDate is not after the loan's
		 // calcdayintedate, or a row with AheadNum 1 or more whose AccDate is not after the
		 // business date. For example, PayInte 100, ActualInte 40 and payInteDiff 60 still match.
		 String sSql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
		 			   " and Sterm="+sterm+" and AheadNum="+aheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+dcPayCorpDiff+""+
		 			   " and PayInte-ActualInte>="+payInteDiff+" and PayInnerInte-ActualInnerInte>="+payInnerInteDiff+""+
		 			   " and PayOutInte-ActualOutInte>="+payOutInteDiff+" and PayInnerInteFine-ActualInnerInteFine>="+payInnerFineDiff+""+
		 			   " and PayOutInteFine-ActualOutInteFine>="+payOutFineDiff+" and PayOffFlag='0'"+
				" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='"+StringEscapeUtils.escapeSql(putOutNo)+"' ) and aheadnum = 0) or "+
				" (aheadnum >= 1 and AccDate <='"+SystemConfig.getBusinessDate(con)+"'))";	
		 Statement stmt = con.createStatement();
		 ResultSet rsSelect = stmt.executeQuery(sSql);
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
		// Each outstanding part, amount1 included, must equal the given amount exactly, compared
		// as doubles in SQL. With PayInte 100 and ActualInte 40, only a payInteDiff of 60 matches.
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
		// This matches bills of this term and AheadNum whose bill number appears in ledger_detail
		// for the same loan with a transid starting 7003, one of the two subjects and a positive
		// credit.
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
        // Debit and credit balances are compared on their sum. When the loan has no row for the
        // subject, true is returned.
        String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'"+
        		      " and (debitbalance+creditbalance)>="+dcAmount+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
        Statement stmt = con.createStatement();
        ResultSet rsSelect = stmt.executeQuery(sSql);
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
    	String payCorpNo = "";
    	 double dcFeeCorp = 0.00;
    	 double dcFeeInte =0.00;
    	LedgerDetail ledgerDetail = new LedgerDetail();
        LedgerGeneral ledgerGeneral = new LedgerGeneral(); 
        LoanBalance loanBalance = new LoanBalance();
        BackBill backBill = new BackBill();
        LoanBackStatus loan = new LoanBackStatus();
        // The batch statements are opened on con before the bill is read, so every later write
        // goes through the same connection as the reads.
        backBill.OpenInsertBackBill(con);
        loan.OpenUpdateSql(con);
        loan.OpenInsertLoanBackStatus(con);
        loanBalance.OpenUpdateLoanBalance(con);
        ledgerDetail.OpenInsertLedgerDetail(con);
        ledgerGeneral.OpenUpAndInLedgerGeneral(con);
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
        ps.setString(1, billNo);
        ResultSet rs = ps.executeQuery();
        // Only the first bill with status 0 is processed. If there is none, nothing is written and
        // the statements opened above are only closed.
        if(rs.next())	{
        		
	        	//收息利息部分
	        	inputPara = SetInputPara(inputPara, "PayInte",rs.getDouble("PayInte"));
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
	        	ps1.setInt(1, rs.getInt("STerm"));
	        	ps1.setString(2, rs.getString("PutOutNo"));
	        	ps1.setInt(3, rs.getInt("AheadNum"));
	        	ResultSet rs1 = ps1.executeQuery();
	        	// When no period row matches, both fee amounts stay 0 and the split below works
	        	// from zero fees.
	        	if(rs1.next()){
	        		dcFeeInte = rs1.getDouble("feeinte");
	        		dcFeeCorp = rs1.getDouble("feecorp");
	        		@SuppressWarnings("unused")
					double dcFeeInteFlowPay = rs1.getDouble("cashflow");
	        	}
	        	rs1.close();
	        	ps1.close();
	        	// When amount1 is only partly paid, the actual amount1 covers outstanding fee
	        	// interest first and the rest goes to fee principal. For example, 50 paid against
	        	// 20 fee interest gives PayFeeInte 20 and PayFeeCorp 30, while 15 paid against 20
	        	// gives PayFeeInte 15 and PayFeeCorp 0.
	        	if(rs.getDouble("PayAmount1") > rs.getDouble("ActualpayAmount1")){
	        		double  corpMoney = rs.getDouble("ActualpayAmount1") - dcFeeInte;
							// A remainder of zero or less means the payment did not reach the fee
							// interest, so the whole actual amount1 is booked as fee interest.
							if(corpMoney > 0){
								if(dcFeeInte>0){
									// Pay values are rounded to two places by NumberTools.round,
									// while the Actual values keep the unrounded amount.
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
								inputPara = SetInputPara(inputPara, "PayFeeInte",rs.getDouble("ActualpayAmount1"));
								inputPara = SetInputPara(inputPara, "ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
								inputPara = SetInputPara(inputPara, "PayFeeCorp",0);
								inputPara = SetInputPara(inputPara, "ActualFeeCorp",0);
							}
									
    					// For these three bank codes the cash flow is the sum of the dc actual
    					// amounts. For every other code it is the sum of the bill's Actual
    					// amounts. Neither sum includes fines, which go to PayFineAmt.
    					if(!"RL20160427000001".equals(loanBalance.getBankCodeNo()) && !"RL20160801000001".equals(loanBalance.getBankCodeNo()) 
    							&& !"RL20160509000001".equals(loanBalance.getBankCodeNo())){
    					  	inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("ActualOverdueCorp") + rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte")));
    					}else{
						  inputPara = SetInputPara(inputPara, "PayCashFlow",(rs.getDouble("dcActualCorp") + rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine")));
					}
    				}else{
    					// When amount1 is fully paid or overpaid, the full outstanding fee
    					// interest and fee principal of the period are booked, whatever was
    					// actually paid.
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
    					if(!"RL20160509000001".equals(loanBalance.getBankCodeNo())  && !"RL20160801000001".equals(loanBalance.getBankCodeNo())){
    						inputPara = SetInputPara(inputPara, "PayFineAmt",(rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine") ));
    					}else{
    						inputPara = SetInputPara(inputPara, "PayFineAmt",(rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine") ));
    					}
		
					//处理业务
						String ActualSerialNo = transNo + billNo;
	        			//设置公共参数
						inputPara = SetInputPara(inputPara, "ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp"));
						inputPara = SetInputPara(inputPara, "ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte"));
						System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualFeeCorp"));
						System.out.println("##########################="+getDoubleInputPara(inputPara,"ActualPayfeeInte"));
						inputPara = SetInputPara(inputPara, "TransNo", transNo);
						inputPara = SetInputPara(inputPara, "BillNo", transNo + billNo);
						inputPara = SetInputPara(inputPara, "SerialNo",ActualSerialNo);
						inputPara = SetInputPara(inputPara, "AccDate", rs.getString("AccDate"));
						inputPara = SetInputPara(inputPara, "DeductType","B");
		    			inputPara = SetInputPara(inputPara, "PutOutNo", rs.getString("PutOutNo"));
		    			inputPara = SetInputPara(inputPara, "STerm", rs.getInt("STerm"));
		        		inputPara = SetInputPara(inputPara, "AheadNum", rs.getInt("AheadNum"));
		        		inputPara = SetInputPara(inputPara, "BillType", "03");
		    			inputPara = SetInputPara(inputPara, "PayDate", rs.getString("PayDate"));
		    			inputPara = SetInputPara(inputPara, "SendDate", rs.getString("SendDate"));
		    			//获取借据基本信息
		    			inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
		    			inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
		    			inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
		    			inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
						inputPara = SetInputPara(inputPara, "GracePeriod", loanBalance.getGracePeriod());
						inputPara = SetInputPara(inputPara, "CustomerType", loanBalance.getCustomerType());
						inputPara = SetInputPara(inputPara, "BankCodeNo", loanBalance.getBankCodeNo());
						// These default to 0. They are overwritten below only when agvflag is "1"
						// and the bank code is in one of the listed groups.
						inputPara = SetInputPara(inputPara, "MonyInte", 0);
						inputPara = SetInputPara(inputPara, "PayMonyInte", 0);
						inputPara = SetInputPara(inputPara, "ConFeeInte", 0);
						inputPara = SetInputPara(inputPara, "TopBusinessType", loanBalance.getTopBusinessType());
		    			
		    		    //判断是否结清
    	        		checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"), 
			    				rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), 
			        		    rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1") ,
			        		    con);
		    		    // A result of "1" means that no 7003 credit to the two subjects exists yet
		    		    // for this period. That is required before the fee values below are set.
		    		    String agvflag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"), rs.getInt("AheadNum"), con);
		    		    // Unlike the fee query above, this one does not filter on aheadnum. When
		    		    // several rows share the term, the values come from whichever row is
		    		    // returned first.
		    		    PreparedStatement ps7 = con.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
		        		ps7.setInt(1, rs.getInt("STerm"));
		        		ps7.setString(2, rs.getString("PutOutNo"));
		        		ResultSet rs7 = ps7.executeQuery();
		        		double dcFeeinte=0.00;
		        		double dcPayFeeInte=0.00;
		        		double dcConFee = 0.00;
		        		// When no row is found, all three fee values stay 0.
		        		if(rs7.next()){
		        			dcFeeinte = rs7.getDouble("feedeferredvalue");
		        			dcPayFeeInte= rs7.getDouble("feeinte");
		        			dcConFee = rs7.getDouble("confee");
		        		}
		        		rs7.close();
		        		ps7.close();
		        		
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
    			CalcLoanPay calcLoanPay = new CalcLoanPay();
					// CalcBackBill and CalcLoanIRRBackStatus read inputPara, so every parameter
					// set above must be in place before this call.
					calcLoanPay.CalcBackBill(inputPara, backBill);
					backBill.setBatchSerialNo(getStringInputPara(inputPara, "batchserialno"));
	    			calcLoanPay.CalcLoanIRRBackStatus(inputPara, loan);
	    			loan.UpdateSql();
	    			backBill.InsertBackBill();
	    			loanBalance.UpdateLoanBalance();
	    			//业务处理
	    			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("LoanBalance", loanBalance).register("BackBill", backBill));
	    			// The queued writes are sent to the database only from here on.
	    			backBill.executeBatch();
	    			loan.executeBatch();
	    			loanBalance.executeBatch();
	    			ledgerDetail.executeBatch();
	    			ledgerGeneral.executeBatch();
	    			backBill.executeBatch();
		    		UpdateLedgerGeneral deleteAndDeal = new UpdateLedgerGeneral();
		    		//按借据号处理总账
		    		deleteAndDeal.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), con);
		    		
		    	
        	}
        backBill.close();
		loan.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs != null)rs.close();
        if(ps != null)ps.close();
        
		
    }
    
    
  
}

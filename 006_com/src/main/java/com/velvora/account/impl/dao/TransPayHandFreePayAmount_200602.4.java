package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Manual transactions on compensation bills: early settlement (HandAheadPayAcc) and write-off of
 * free compensation amounts (HandFreePayAmount). Each method opens its batched statements on the
 * caller's connection, queues all changes, executes the batches, then rebuilds the general ledger
 * for the loan.
 */
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	
	
	/*手工交易：提前结清：
	 * 1、查询代偿账单，初始化借据余额并校验提前还款本金。
	 * 2、重建还款计划临时数据，删除借据提前结清的期款。
	 * 3、计算账单、还款计划及借据余额并更新。
	 * 4、记账，更新总账。
	 * */
	
	public void HandAheadPayAcc(String p_TransSerialNo,String p_BillNo,String p_UserID,Connection con) throws Exception{

		/** -----------------定义变量-------------- */
		String  sPutOutNo = "",sOccurDateTime="",p_tranSchannel = "";
		
		double  p_lastOverDueCorp = 0.0;
		 
		/**---------取值处理---------**/
		//记账处理
			LedgerDetail ledgerDetail=new LedgerDetail();
			LedgerGeneral ledgerGeneral=new LedgerGeneral();
			
			LoanBalance LoanBalance = new LoanBalance();
			BackBill BackBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
		// All statements are opened before any work so that every queued change below runs on the
		// same connection as the queries.
		BackBill.OpenUpdateBackBill(con);
		LoanBalance.OpenUpdateLoanBalance(con);
		loanBackStatus.OpenInsertLoanBackStatus(con);
		loanBackStatus.OpenDeleteLoanBackStatus(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		ledgerGeneral.OpenUpAndInLedgerGeneral(con);
		
		loanBackStatus.OpenDeleteLoanBackStatusTemp(con);
		loanBackStatus.OpenInsertLoanBackStatusTemp(con);
		
			//1、查询代偿账单，初始化借据余额
			String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel "
					+ " from back_bill bb where bb.billtype='21' and bb.billno=? ";
			
			// When no type '21' bill matches, p_lastOverDueCorp stays 0, so the principal check
			// below cannot throw.
			PreparedStatement sStatement = con.prepareStatement(sSql);
			sStatement.setString(1, p_BillNo);
			ResultSet rs = sStatement.executeQuery();
			if(rs.next()) {
				sPutOutNo = rs.getString("PutOutNo");
				p_lastOverDueCorp = rs.getDouble("ActualOverdueCorp");
				p_tranSchannel = rs.getString("TranSchannel");
			}
			rs.close();
			sStatement.close();
			
			//初始化loanBalance
			LoanBalance.SetLoanBalance(sPutOutNo, con);
			
			//校验提前还款本金，该行号的虚拟账户不做校验
			if(!"RL20150629000003".equals(LoanBalance.getLineID()) && NumberTools.round(p_lastOverDueCorp,2)>NumberTools.round(LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),2)){
				// Both sides are rounded to 2 decimals so that floating-point noise cannot trip
				// the check. For example, 1000.004 against a balance of 1000.00 passes. Loans on
				// the line ID above are never checked.
				throw new Exception("借据号"+sPutOutNo+"提前还款本金大于正常余额，请检查！");
			}
			
			// This follows step 2 of the header. The loan's temp schedule data is rebuilt first,
			// and only then are its settled instalments deleted.
			loanBackStatus.DeleteLoanBackStatusTemp(sPutOutNo, con);
			loanBackStatus.InsertLoanBackStatusTemp(sPutOutNo, con);
			loanBackStatus.DeleteLoanBackStatus(sPutOutNo, p_UserID, con);
			
			
			PreparedStatement StatementSql = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
					+ "PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,"
					+ "AccDate,SendDate,PoundAge FROM Back_Bill "
					+ "WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
			// This query also requires BillStatus '0'. For any other status the block is skipped
			// and nothing is calculated or batched, although the three calls above have already
			// run.
			StatementSql.setString(1, p_BillNo);
			ResultSet resultSetSql = StatementSql.executeQuery();
			if(resultSetSql.next()) {
				// The ledger serial is the transaction serial followed by the bill number. For
				// example, "T1" and "B9" give "T1B9".
				String p_SerialNo=p_TransSerialNo+p_BillNo;
				HashMap inputPara=new HashMap<String, AttributeField>();
				inputPara=SetInputPara(inputPara,"TransNo",p_TransSerialNo);
				inputPara=SetInputPara(inputPara,"BillNo",p_BillNo);
				inputPara=SetInputPara(inputPara,"SerialNo",p_SerialNo);
				inputPara=SetInputPara(inputPara,"AccDate",resultSetSql.getString("AccDate"));
				inputPara=SetInputPara(inputPara,"DeductType","S");
				inputPara=SetInputPara(inputPara,"PutOutNo",resultSetSql.getString("PutOutNo"));
				inputPara=SetInputPara(inputPara,"STerm",resultSetSql.getInt("STerm"));
				// Term deliberately reuses the bill's STerm.
				inputPara=SetInputPara(inputPara,"Term",resultSetSql.getInt("STerm"));
				inputPara=SetInputPara(inputPara,"BillType",resultSetSql.getString("BillType"));
				inputPara=SetInputPara(inputPara,"PayDate",resultSetSql.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"SendDate",resultSetSql.getString("SendDate"));
				
				LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);//放在计算余额之前
				// The incremented count is passed on, so the bill, the schedule and the balance
				// calculations all see the same AheadNum.
				inputPara=SetInputPara(inputPara,"AheadNum",LoanBalance.getAheadNum());
				
				/**************初始化参数*****************/
				inputPara=SetInputPara(inputPara,"Currency",LoanBalance.getCurrency());
				inputPara=SetInputPara(inputPara,"OrgID",LoanBalance.getOrgID());
				inputPara=SetInputPara(inputPara,"LoanTerm",LoanBalance.getLoanTerm());
				inputPara=SetInputPara(inputPara,"BusinessType",LoanBalance.getBusinessType());
				inputPara=SetInputPara(inputPara,"GracePeriod",LoanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"TopBusinessType",LoanBalance.getTopBusinessType());
				inputPara=SetInputPara(inputPara,"PayInte",resultSetSql.getDouble("PayInte"));
				inputPara=SetInputPara(inputPara,"ActualInte",resultSetSql.getDouble("ActualInte"));
				inputPara=SetInputPara(inputPara,"PayOverdueCorp",resultSetSql.getDouble("PayOverdueCorp"));
				inputPara=SetInputPara(inputPara,"ActualOverdueCorp",resultSetSql.getDouble("ActualOverdueCorp"));

				inputPara=SetInputPara(inputPara,"PayAmount1",resultSetSql.getDouble("PayAmount1"));
				inputPara=SetInputPara(inputPara,"ActualPayAmount1",resultSetSql.getDouble("ActualPayAmount1"));
				inputPara=SetInputPara(inputPara,"BankCodeNo",LoanBalance.getBankCodeNo());
				inputPara=SetInputPara(inputPara,"Poundage",resultSetSql.getDouble("Poundage"));
				// The period amount is the amount actually paid, not the amount due.
				inputPara=SetInputPara(inputPara,"PeriodAmount1",resultSetSql.getDouble("ActualPayAmount1"));
				inputPara=SetInputPara(inputPara,"TopBusinessType",LoanBalance.getTopBusinessType());
				inputPara=SetInputPara(inputPara,"TranSchannel",p_tranSchannel);
				/********************************/
				//实际手续费和计提手续费的差额单独入账
				double feeinte=0;
				// The accrued fee balance is read from the "LAS" ledger. The subject code used
				// depends on the top business type and the bank.
				HashMap TempMap = LedgerGeneral.getBalance(sPutOutNo,"LAS",con);
				if("020".equals(LoanBalance.getTopBusinessType()) &&"RL20151210000001".equals(LoanBalance.getBankCodeNo())){
					feeinte = NumberTools.toDouble((Double) TempMap.get("112205004"));
				}else{//其他银行会计套码
					feeinte = NumberTools.toDouble((Double) TempMap.get("112201001"));
				}
				
				// Only the gap between the fee paid and the fee accrued is posted. For example,
				// 120.00 paid against 100.00 accrued posts 20.00. The result is negative when the
				// accrual exceeds the payment.
				inputPara=SetInputPara(inputPara,"FeeInte",resultSetSql.getDouble("ActualPayAmount1")-feeinte);
				
				double avgFeeAmt = 0;
				// Only this bank and business type carry an average fee amount. For all others it
				// stays 0.
				if(LoanBalance.getBankCodeNo().equals("RL20150105000002")&&LoanBalance.getBusinessType().equals("1010160")){
					TempMap = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),con);
					avgFeeAmt = NumberTools.toDouble(((Double) TempMap.get("240101001")).doubleValue());
				}
				inputPara=SetInputPara(inputPara, "AvgFeeAmt", avgFeeAmt);
				
				inputPara=SetInputPara(inputPara,"AvgInte",0.00);
				/********************************************/
				CalcAheadPay CalcLoanPay=new CalcAheadPay();
				// The bill, the schedule and the balance are all filled from the same inputPara.
				// The balance calculation relies on the AheadNum set above.
				CalcLoanPay.CalcBackBill(inputPara,BackBill);
				CalcLoanPay.CalcLoanBackStatus(inputPara,loanBackStatus);
				CalcLoanPay.CalcPreLoanBalance(inputPara,LoanBalance);

				// These calls only queue statements. The database changes happen in the
				// executeBatch calls further down.
				loanBackStatus.InsertLoanBackStatus();

	            LoanBalance.UpdateLoanBalance();     //贷款余额
	            BackBill.UpdateBackBill();
				
				//****************************总账登记  开始********************************/
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						register("LoanBalance", LoanBalance).
						register("BackBill", BackBill));

				//****************************总账登记  结束********************************/
				//批量执行
				BackBill.executeBatch();
				loanBackStatus.executeBatch();
	            LoanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				// This runs after every batch has executed, so it works on the ledger rows written
				// above.
				new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),con);
			}
			
			// The statements are closed whether or not a bill was processed.
			BackBill.close();
			loanBackStatus.close();
			LoanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			
			/**  -----------------------释放资源-----------------------*/	
			if(resultSetSql!=null){
				resultSetSql.close();
			}  
			if(StatementSql!=null){
				StatementSql.close();
			}
	}
	

	/**
	 * 免费代偿款项冲销
	 * 按原账单生成冲销账单（BillType 16），按银行标志（CL/AC/TQ）确定冲销金额，
	 * 有实际还款金额时重算还款计划，然后记账并更新总账。
	*/
	public void HandFreePayAmount(String p_TransSerialNo,String p_BillNo,String p_UserID,Connection con) throws Exception{

		/** -----------------定义变量-------------- */
		String  sPutOutNo = "",p_tranSchannel = "",sOccurDateTime="",p_bankFlag="",p_currency="";
		double stemFeeInte = 0.00,stemFeeCorp = 0.00,ActualInte=0,
		ActualInnerInte=0,ActualOutInte=0,
		ActualInnerInteFine=0,ActualOutInteFine=0,
		ActualOverDueCorp=0,ActualPayAmount1=0;

		double FreePayAmount = 0;
		double FreePayCorp = 0;
		double FreePayInte = 0;
		double FreeBankPayCorp = 0;
		double FreeBankPayInte = 0;
		
		int     p_STerm=0;

		/**---------取值处理---------**/

		//记账处理
			LedgerDetail ledgerDetail=new LedgerDetail();
			LedgerGeneral ledgerGeneral=new LedgerGeneral();
			
			LoanBalance loanBalance = new LoanBalance();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			
			// The write-off always gets a fresh bill number. The source bill is only read, and the
			// new bill is inserted under this number.
			String sSerialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		
	
		backBill.OpenUpdateBackBill(con);
		backBill.OpenInsertBackBill(con);
		ledgerDetail.OpenInsertLedgerDetail(con);
		loanBackStatus.OpenUpdateSql(con);
		loanBackStatus.OpenUpdateLoanBackStatusAmorize(con);//更新还款计划标志位
		ledgerGeneral.OpenUpdateLedgerGeneral(con);
		ledgerGeneral.OpenInsertLedgerGeneral(con);
		
		
		//PreparedStatement可防止SQL注入
		PreparedStatement StatementSql = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+ "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
				+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,"
				+ "PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,"
				+ "dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,"
				+ "dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,FreePayAmount,"
				+ "FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,"
				+ "Transchannel,bankflag  "
				+ "FROM Back_Bill "
				+ "WHERE BillNo=?  ");
		
			// Unlike the settlement query, this one has no bill type or status filter, so any bill
			// number is accepted.
			StatementSql.setString(1, p_BillNo);
			ResultSet resultSetSql = StatementSql.executeQuery();
			
			if(resultSetSql.next()) {
				sPutOutNo=resultSetSql.getString("PutOutNo");
				
				String billType=resultSetSql.getString("BillType");
				ActualPayAmount1 = resultSetSql.getDouble("ActualpayAmount1");
				ActualOverDueCorp = resultSetSql.getDouble("ActualOverdueCorp");
				ActualInte = resultSetSql.getDouble("ActualInte");
				ActualInnerInte = resultSetSql.getDouble("ActualInnerInte");
				ActualOutInte = resultSetSql.getDouble("ActualOutInte");
				ActualInnerInteFine = resultSetSql.getDouble("ActualInnerInteFine");
				ActualOutInteFine = resultSetSql.getDouble("ActualOutInteFine");
				p_STerm = resultSetSql.getInt("STerm");
				
				//可能存在赋值为空的情况，需要用double型赋值后判断
				FreeBankPayCorp = resultSetSql.getDouble("FreeBankPayCorp");

				// JDBC getDouble returns 0 for SQL NULL, so these amounts can be added and
				// compared without null checks.
				FreeBankPayInte = resultSetSql.getDouble("FreeBankPayInte");

				FreePayAmount = resultSetSql.getDouble("FreePayAmount");
				FreePayCorp = resultSetSql.getDouble("FreePayCorp");
				FreePayInte = resultSetSql.getDouble("FreePayInte");
				// The bank flag is only compared as "X".equals(flag). A null flag therefore
				// matches no branch, and the amounts keep the defaults set above.
				p_bankFlag = resultSetSql.getString("bankflag");
				sOccurDateTime = resultSetSql.getString("AccDate");
				
			 	String p_SerialNo=p_TransSerialNo+sSerialNo;
				HashMap inputPara=new HashMap<String, AttributeField>();
				inputPara=SetInputPara(inputPara,"TransNo",p_TransSerialNo);
				inputPara=SetInputPara(inputPara,"BillNo",sSerialNo);
				inputPara=SetInputPara(inputPara,"SerialNo",p_SerialNo);
				inputPara=SetInputPara(inputPara,"AccDate",sOccurDateTime);
				inputPara=SetInputPara(inputPara,"DeductType","S");
				inputPara=SetInputPara(inputPara,"PutOutNo",resultSetSql.getString("PutOutNo"));
				inputPara=SetInputPara(inputPara,"STerm",resultSetSql.getInt("STerm"));
				inputPara=SetInputPara(inputPara,"AheadNum",resultSetSql.getInt("AheadNum"));

				// Every source type produces a type '16' write-off bill. A type '21' source copies
				// its free amounts and zeroes all actual amounts.
				if(billType.equals("21")){
					//冲销代偿情况，金额信息按冲销金额回写
					inputPara=SetInputPara(inputPara,"BillType","16");
					inputPara=SetInputPara(inputPara,"FreePayAmount",resultSetSql.getDouble("FreePayAmount"));
					inputPara=SetInputPara(inputPara,"FreeConsultAmount",resultSetSql.getDouble("FreeConsultAmount"));
					inputPara=SetInputPara(inputPara,"FreePayCorp",resultSetSql.getDouble("FreePayCorp"));
					inputPara=SetInputPara(inputPara,"FreePayInte",resultSetSql.getDouble("FreePayInte"));
					inputPara=SetInputPara(inputPara,"FreeBankPayCorp",resultSetSql.getDouble("FreeBankPayCorp"));
					inputPara=SetInputPara(inputPara,"FreeBankPayInte",resultSetSql.getDouble("FreeBankPayInte"));
					//特异逻辑
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
					
					inputPara=SetInputPara(inputPara,"PayFeeInte",0);
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualInte",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInteFine",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",0);
					inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"ActualInte",0);
					inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"ActualOutInte",0);
				}else{
					// The free amounts in inputPara are zeroed here. The local Free* values read
					// from the bill still drive the branches below.
					inputPara=SetInputPara(inputPara,"BillType","16");
					inputPara=SetInputPara(inputPara,"FreePayAmount",0);
					inputPara=SetInputPara(inputPara,"FreeConsultAmount",0);
					inputPara=SetInputPara(inputPara,"FreePayCorp",0);
					inputPara=SetInputPara(inputPara,"FreePayInte",0);
					inputPara=SetInputPara(inputPara,"FreeBankPayCorp",0);
					inputPara=SetInputPara(inputPara,"FreeBankPayInte",0);
					//特异逻辑
					inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
					inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
					
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
					inputPara=SetInputPara(inputPara,"PayFeeInte",0);
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
					inputPara=SetInputPara(inputPara,"DSActualInte",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
					inputPara=SetInputPara(inputPara,"DSActualOutInteFine",0);
					inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",0);
					
					
					//计算手续费的应收信息
					new LoanBackStatus();
					// The outstanding fee for the term is the amount due minus the amount paid,
					// for example 50 - 20 = 30. With no schedule row, both stay 0.
					LoanBackStatus loanBackList = new GetLedgerDetailList().getStemLoanBackList(sPutOutNo,p_STerm,con);
					if(loanBackList!=null){
						stemFeeInte = loanBackList.getFeeInte()-loanBackList.getActualPayfeeInte();
						stemFeeCorp = loanBackList.getFeeCorp()-loanBackList.getActualFeeCorp();	
					}

					// The fee split runs only for a positive free amount. The bank-flag column
					// mapping further down runs regardless.
					if(FreePayAmount> 0){
						if("CL".equals(p_bankFlag)){
							//对手续费进行进息罚
							if(!"1".equals(loanBackList.getAmorizeFlag())){
								//未摊销
								inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(loanBackList.getFeeDeferredValue(),2));
								inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(loanBackList.getFeeInte(),2));
								inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(loanBackList.getConFee(),2));
								
								// The term is marked amortized, keyed by loan, term and AheadNum.
								// A later write-off of the same term then takes the "already
								// amortized" branch and posts no fee interest again.
								loanBackStatus.setAmorizeFlag("1");
								loanBackStatus.setPutOutNo(sPutOutNo);
								loanBackStatus.setSTerm(p_STerm);
								loanBackStatus.setAheadNum(resultSetSql.getInt("AheadNum"));
								loanBackStatus.UpdateLoanBackStatusAmorize();
							}else{
								//已摊销
								inputPara=SetInputPara(inputPara,"MonyInte",NumberTools.round(0,2));
								inputPara=SetInputPara(inputPara,"PayMonyInte",NumberTools.round(0,2));
								inputPara=SetInputPara(inputPara,"ConFeeInte",NumberTools.round(0,2));
								
							}
							//********************************
							if(ActualPayAmount1-stemFeeInte>0){
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(stemFeeInte,2));
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",stemFeeInte);
								inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(ActualPayAmount1-stemFeeInte,2));
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",NumberTools.round(ActualPayAmount1-stemFeeInte,2));
							}else{
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(ActualPayAmount1,2));
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",ActualPayAmount1);
								inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
							}
							//********************************

						}else if("AC".equals(p_bankFlag)){
							//用户免费，直接入账
							inputPara=SetInputPara(inputPara,"FreePayAmount",FreePayAmount);
						}else if("TQ".equals(p_bankFlag)){
							//银行免费，按免费金额占期款的比例分摊手续费
							//********************************
								inputPara=SetInputPara(inputPara,"PayFeeInte",NumberTools.round(stemFeeInte*FreePayAmount/loanBackList.getPayAmount1(),2));
								// Each share is the outstanding amount × FreePayAmount /
								// PayAmount1. For example, 30 × 50 / 200 = 7.50. The fee principal
								// lines apply the same ratio to stemFeeCorp.
								inputPara=SetInputPara(inputPara,"ActualPayfeeInte",NumberTools.round(stemFeeInte*FreePayAmount/loanBackList.getPayAmount1(),2));
								inputPara=SetInputPara(inputPara,"PayFeeCorp",NumberTools.round(stemFeeCorp*FreePayAmount/loanBackList.getPayAmount1(),2));
								inputPara=SetInputPara(inputPara,"ActualFeeCorp",NumberTools.round(stemFeeCorp*FreePayAmount/loanBackList.getPayAmount1(),2));
								//********************************
						}
						
					}
					
					//本金进入融资性金额那一列
					if("CL".equals(p_bankFlag)){
						// For CL, the bill's actual amounts stay in the actual columns, and the
						// financing columns stay 0.
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",0);
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",ActualOverDueCorp);

						inputPara=SetInputPara(inputPara,"ActualInte",ActualInte);
						inputPara=SetInputPara(inputPara,"DSActualInte",0);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",ActualInnerInte);
					
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",ActualOutInte);
					}
					// For TQ, only the user-free principal and interest move to the financing
					// columns, and the actual columns are zeroed.
					if("TQ".equals(p_bankFlag)){
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",FreePayCorp);//融资性金额取冲销的用户免费本金
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0.0);
						inputPara=SetInputPara(inputPara,"ActualInte",0.0);
						inputPara=SetInputPara(inputPara,"DSActualInte",FreePayInte);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",0);
					}
					// For AC, the bank-free and user-free amounts are added together. For example,
					// 300 + 200 gives 500 principal. Only this flag also carries the inner and
					// outer interest fines.
					if("AC".equals(p_bankFlag)){
						//收入
						inputPara=SetInputPara(inputPara,"DSActualOverdueCorp",FreeBankPayCorp+FreePayCorp);//融资性金额取银行免费本金与用户免费本金之和
						inputPara=SetInputPara(inputPara,"ActualOverdueCorp",0);
						inputPara=SetInputPara(inputPara,"ActualInte",0);
						inputPara=SetInputPara(inputPara,"DSActualInte",FreeBankPayInte+FreePayInte);
						inputPara=SetInputPara(inputPara,"DSActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"ActualInnerInte",0);
						inputPara=SetInputPara(inputPara,"DSActualOutInte",0);
						inputPara=SetInputPara(inputPara,"ActualOutInte",0);
						
						inputPara=SetInputPara(inputPara,"DSActualOutInteFine",ActualOutInteFine);//融资性金额取冲销还款的表外利息罚
						inputPara=SetInputPara(inputPara,"DSActualInnerInteFine",ActualInnerInteFine);//融资性金额取冲销还款的表内利息罚
						
					}
				
				}
				
				/**********************************/
				inputPara=SetInputPara(inputPara,"TranSchannel",resultSetSql.getString("Transchannel"));
				inputPara=SetInputPara(inputPara,"PayDate",resultSetSql.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"SendDate",resultSetSql.getString("SendDate"));
				
				// The balance is loaded after the column mapping and is only used to fill
				// parameters and for ledger registration. No update statement is opened for it in
				// this method.
				loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"), con);

				/********************************/
				inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
				inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID());
				inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
				inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
				inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
				inputPara=SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
				/********************************************/
				CalcAheadPay calcAheadPay=new CalcAheadPay();
				calcAheadPay.CalcBackBill(inputPara,backBill);
				// The write-off is inserted as a new bill, and the source bill row is not updated
				// here.
				backBill.InsertBackBill();
				
				//有实际还款金额时重算还款计划
				if(ActualPayAmount1 > 0)
				{
					// The schedule is recalculated only when something was actually paid. At 0,
					// only the amortize flag above can change it.
					new CalcLoanPay().CalcLoanReduceIRRBackStatus(inputPara,loanBackStatus,con);//还款表试算
					loanBackStatus.UpdateSql();//还款表试算
				}
				
				//开始记账
				LedgerDeal(ledgerDetail, ledgerGeneral, inputPara,
						register("BackBill", backBill).
						register("LoanBalance", loanBalance));
				
				// The batches execute first, and the ledger rebuild runs last so that it works on
				// the rows just written.
				backBill.executeBatch();
				ledgerDetail.executeBatch();//记账明细表
				ledgerGeneral.executeBatch();//记账总账表
				loanBackStatus.executeBatch();
	            new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),con);

			}
			
			/**  -----------------------释放资源-----------------------*/
			backBill.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			loanBackStatus.close();
			
	 
			if(resultSetSql!=null){
				resultSetSql.close();
			}  
			if(StatementSql!=null){
				StatementSql.close();
			}
	}
	
}

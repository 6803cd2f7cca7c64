package com.velvora.account.Deal;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * These are batch repayment postings. Each method reads loanback_status rows, builds one BackBill
 * per row, posts ledger entries through LedgerDeal and commits in chunks of 500.
 */
public class TransPay extends TransProvider{
	/**
	 * 	批量贷款分期还款
	 * @param : TransNo      交易流水号
	 * @param : AccDate      记账日期
	 * @throws Exception
	 */
	public void BatchPayAccLF(String TransNo,String AccDate,Connection con) throws Exception {	
		String SendDate = DateTools.getStringDate(AccDate);  								//获取发送日期
		// The highest existing bill number for this date is read once. Later numbers are handed
		// out in memory by incrementing MaxNo, so all bills of one run are numbered in sequence
		// from that value.
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		String DefaultFlag = "",LoanTerm = "",BusinessType = "";					        //贷款期限
    	String LoanBalance_PutOutNo = "";  			//LoanBalance 借据号
    	double ActualLoanBalance = 0,PayLoanBalance = 0;  								
    	double ActualInteBalance = 0,PayInteBalance = 0;  								
    	double ActualInneInte = 0,PayInneInte = 0;  								
    	double ActualOutInte = 0,PayOutInte = 0;  									
    	double ActualCInteBalance = 0,PayCInteBalance = 0;  									
    	double ActualInneInCInte = 0,PayInneInCInte = 0;  									
    	double ActualOutInCInte = 0,PayOutInCInte = 0;  									
    	double ActualCDefaultBalance = 0,PayCDefaultBalance = 0;				  									
    	double ActualInneCDeInte = 0,PayInneCDeInte = 0;				  									
    	double ActualOutCDeInte = 0,PayOutCDeInte = 0;    	
		String BillNos="";
		ArrayList<String> strArray = new ArrayList<String>();  // 批量更新list
		int iCount = 0;
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
    	LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		BackBill BackBillUpdate = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
    	LoanBalance CreateLoanBalanceObject = new LoanBalance();
		CreateBackBillObject.OpenInsertBackBill(con);
		BackBillUpdate.OpenUpdateBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		CreateLedgerGeneralObject.OpenUpAndInLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where PutOutNo = ? ");
		// This picks rows due on AccDate for loans with transmodle 2, loanstatus 0, 1 or 10 and no
		// commonflag. Rows whose sterm is 999 are left out.
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null  and lb.transmodle='2'  and ls.paydate=? and ls.sterm<>999  ");
		ps_LoanBackStatus.setString(1, AccDate);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){
			//取得借据
			String PutOutNo = rsLoanBackStatus.getString("PutOutNo");
			// The LoanBalance row is reloaded only when PutOutNo differs from the previous row.
			// Consecutive rows for the same loan reuse the object that the previous row updated.
			if(LoanBalance_PutOutNo.equals("") || !LoanBalance_PutOutNo.equals(PutOutNo)){
				ps_LoanBalance.setString(1, PutOutNo);
				rsLoanBalance = ps_LoanBalance.executeQuery();
				if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
				rsLoanBalance.close();
				LoanBalance_PutOutNo = PutOutNo;
			}
			HashMap InputPara = new HashMap();
			//应归还本息
	    	double PayCorp = rsLoanBackStatus.getDouble("PayOverdueCorp"), ActualCorp = rsLoanBackStatus.getDouble("ActualOverdueCorp");
	    	double PayInte = rsLoanBackStatus.getDouble("PayInte"), ActualInte = rsLoanBackStatus.getDouble("ActualInte");
	    	double PayInnerInte = rsLoanBackStatus.getDouble("PayInnerInte"), ActualInnerInte = rsLoanBackStatus.getDouble("ActualInnerInte");
	    	PayOutInte = rsLoanBackStatus.getDouble("PayOutInte"); ActualOutInte = rsLoanBackStatus.getDouble("ActualOutInte");
	    	double PayInnerInteFine = rsLoanBackStatus.getDouble("PayInnerInteFine"), ActualInnerInteFine = rsLoanBackStatus.getDouble("ActualInnerInteFine");
	    	double PayOutInteFine = rsLoanBackStatus.getDouble("PayOutInteFine"), ActualOutInteFine = rsLoanBackStatus.getDouble("ActualOutInteFine");
	    	double PayCPayCorp =rsLoanBackStatus.getDouble("PayAmount1"), ActualCPayCorp = rsLoanBackStatus.getDouble("ActualPayAmount1");

	    	// These remaining-arrears figures are reset from the current row on every pass, so one
	    	// row's allocation never reduces the next row's.
	    	ActualCInteBalance = ActualOutInteFine;  //剩余表外罚息
	    	ActualInneCDeInte = ActualInnerInteFine;	//剩余表内罚息
	    	ActualOutCDeInte = ActualOutInte;	
	    	ActualInneInCInte = ActualInnerInte;  
	    	ActualInteBalance = ActualInte;
	    	ActualLoanBalance = ActualCorp;
    	
			InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
     		InputPara = SetInputPara(InputPara,"PayInte",PayInte);
     		InputPara = SetInputPara(InputPara,"PayInnerInte",PayInnerInte);
     		InputPara = SetInputPara(InputPara,"PayOutInte",PayOutInte);    
     		InputPara = SetInputPara(InputPara,"PayOverdueCorp",PayCorp);
     		InputPara = SetInputPara(InputPara,"PayInnerInteFine",PayInnerInteFine);
     		InputPara = SetInputPara(InputPara,"PayOutInteFine",PayOutInteFine);     		
     		InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
			InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillType","11");
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));
     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
     		InputPara = SetInputPara(InputPara,"PayAmount1",PayCPayCorp);
     		InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
     		InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
		    // This SendDate entry comes from StringFunction.getTodayNow. It is not the
		    // AccDate-based SendDate used in the bill number.
		    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
		    
		    //转让摊销金额
		    double AvgFeeAmt = 0.00d;
		    // AvgFeeAmt is non-zero only for this exact BankCodeNo and BusinessType pair. For
		    // every other loan it stays 0.00.
		    if("RL20150105000002".equals(CreateLoanBalanceObject.getBankCodeNo()) && "1010160".equals(CreateLoanBalanceObject.getBusinessType()))
		    {
		    	String SubjectNo = "240101001";
		    	HashMap AccountBalance = LedgerGeneral.getBalance(CreateLoanBalanceObject.getPutOutNo(),con);
		    	// The cast unboxes the map entry for SubjectNo. If the loan has no balance under
		    	// that subject, a NullPointerException is thrown and the uncommitted part of the
		    	// batch is rolled back.
		    	double Balance = NumberTools.toDouble(((Double)AccountBalance.get(SubjectNo)).doubleValue());
		    	// CTerm here is the number of terms left after this one. Example: CTerm 12 on the
		    	// loan and STerm 8 give 4, so a balance of 1200 yields an AvgFeeAmt of 300.
		    	int CTerm = CreateLoanBalanceObject.getCTerm() - rsLoanBackStatus.getInt("STerm");
		    	// When STerm equals the loan's CTerm the division is skipped and AvgFeeAmt stays
		    	// 0.
		    	if(CreateLoanBalanceObject.getBusinessType().equals("1010160") && CTerm != 0)
		    	{		    	
		    		AvgFeeAmt = Balance / CTerm;
		    	}
		    }
			InputPara = SetInputPara(InputPara,"AvgFeeAmt", AvgFeeAmt);
			if(PayCPayCorp > 0.00d){
				// A bill number is used only when the row has a positive PayAmount1, so skipped
				// rows leave no gaps.
				MaxNo++;
				//BillNo生成规则：(8位日期+8位流水号)
				BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
				//组成交易流水号
				SerialNo = TransNo+BillNos;
				// The shortfall of this row, PayAmount1 minus ActualPayAmount1, is spread over the
				// arrears buckets in a fixed order: outer fine, inner fine, outer interest, inner
				// interest, interest, then overdue principal. Each bucket takes at most its
				// remaining amount, and the rest passes to the next. Example: pay 100 and actual
				// 60 give 40. With an outer fine of 10, 10 is taken and 30 remains. With an inner
				// fine of 25, 25 is taken and 5 remains. With outer interest of 8, 5 is taken and
				// 3 of that interest stays owed. Every later bucket gets 0.
				double RemainAmt =0.00d;
				if(PayCPayCorp > ActualCPayCorp){ //应还款大于实还款
					RemainAmt = PayCPayCorp - ActualCPayCorp;
					InputPara = SetInputPara(InputPara,"ActualPayAmount1",ActualCPayCorp);
					ActualCPayCorp = 0.00d;
				}else{						//应还款小于等于实还款
					// When the actual amount covers the due amount, RemainAmt stays 0, so every
					// bucket below is written as 0.
					InputPara = SetInputPara(InputPara,"ActualPayAmount1",PayCPayCorp);
					ActualCPayCorp = ActualCPayCorp - PayCPayCorp;
				}
				//表外罚息剩余欠款
				if(RemainAmt > ActualCInteBalance){
					RemainAmt = RemainAmt - ActualCInteBalance;
					InputPara = SetInputPara(InputPara,"ActualOutInteFine",ActualCInteBalance);
					ActualCInteBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOutInteFine",RemainAmt);
					ActualCInteBalance = ActualCInteBalance - RemainAmt;
					RemainAmt =0.00d;
				}

				//表内罚息剩余欠款
				if(RemainAmt > ActualInneCDeInte){
					RemainAmt = RemainAmt - ActualInneCDeInte;
					InputPara = SetInputPara(InputPara,"ActualInnerInteFine",ActualInneCDeInte);
					ActualInneCDeInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInnerInteFine",RemainAmt);
					ActualInneCDeInte = ActualInneCDeInte - RemainAmt;
					RemainAmt =0.00d;
				}
				//表外利息剩余欠款
				if(RemainAmt > ActualOutCDeInte){
					RemainAmt = RemainAmt - ActualOutCDeInte;
					InputPara = SetInputPara(InputPara,"ActualOutInte",ActualOutCDeInte);
					ActualOutCDeInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOutInte",RemainAmt);
					ActualOutCDeInte = ActualOutCDeInte - RemainAmt;
					RemainAmt =0.00d;
				}
				
				//表内利息剩余欠款
				if(RemainAmt > ActualInneInCInte){
					RemainAmt = RemainAmt - ActualInneInCInte;
					InputPara = SetInputPara(InputPara,"ActualInnerInte",ActualInneInCInte);
					ActualInneInCInte = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInnerInte",RemainAmt);
					ActualInneInCInte = ActualInneInCInte - RemainAmt;
					RemainAmt =0.00d;
				}				
				//应收利息剩余欠款
				if(RemainAmt > ActualInteBalance){
					RemainAmt = RemainAmt - ActualInteBalance;
					InputPara = SetInputPara(InputPara,"ActualInte",ActualInteBalance);
					ActualInteBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualInte",RemainAmt);
					ActualInteBalance = ActualInteBalance - RemainAmt;
					RemainAmt =0.00d;
				}
				//逾期本金剩余欠款
				if(RemainAmt > ActualLoanBalance){
					RemainAmt = RemainAmt - ActualLoanBalance;
					InputPara = SetInputPara(InputPara,"ActualOverdueCorp",ActualLoanBalance);
					ActualLoanBalance = 0.00d;
				}else{
					InputPara = SetInputPara(InputPara,"ActualOverdueCorp",RemainAmt);
					ActualLoanBalance = ActualLoanBalance - RemainAmt;
					RemainAmt =0.00d;
				}
				
				InputPara = SetInputPara(InputPara,"BillNo",BillNos);
				InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
				CalcLoanPay CalcPayObject = new CalcLoanPay();
				//根据实还金额，生成还款计划
				CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
				//计算后更新LoanBalance实际利息剩余欠款
				CalcPayObject.CalcLoanBalance(InputPara, CreateLoanBalanceObject);
				
				//组合账务处理相关信息
				HashMap LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
				// The ledger posting runs after CalcBackBill and CalcLoanBalance, so it sees the
				// bill and balance as they stand after this row's allocation.
				LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
				
				CreateBackBillObject.InsertBackBill();	
				CreateLoanBSObject.UpdateSql();	
				CreateLoanBalanceObject.UpdateLoanBalance();
				strArray.add(BillNos);
				iCount++;
			}
			
			//提交，并释放资源
			if(iCount >= 500){//批量提交
				iCount = 0;		
				//先插入BackBill，再更新BackBill
				CreateBackBillObject.executeBatch();  // 插入回款结构表
				CreateLoanBSObject.executeBatch();
				CreateLoanBalanceObject.executeBatch();
				CreateLedgerDetailObject.executeBatch();
				CreateLedgerGeneralObject.executeBatch();
				// This update finds bills by the numbers in strArray, so the BackBill inserts must
				// be executed before it runs. strArray is cleared after each commit so the next
				// chunk only touches its own bills.
				BackBillUpdate.batchUpdateInteFine(strArray,con);
				con.commit();
				strArray.clear();
			}
		}
			
		// This flushes the remainder that never reached 500. It runs even when nothing is queued.
		CreateBackBillObject.executeBatch();  // 插入回款结构表
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		BackBillUpdate.batchUpdateInteFine(strArray,con);
		strArray.clear();

		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		BackBillUpdate.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		}catch(Exception e){
			// The rollback only undoes work since the last commit. Chunks of 500 that were already
			// committed stay in place.
			con.rollback();
			throw e;
		}	
	}

	
	/**
	 * 	批量贷款计划还款
	 * @param : TransNo      交易流水号
	 * @throws Exception
	 */
	public void BatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> Attribute,String BatchSerialNo,Connection con) throws Exception {	
		
		String Sterm = DataConvert.toString(Attribute.get("Sterm"));
		String AccDate = DataConvert.toString(Attribute.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(Attribute.get("TranSchannel"));					//批量或者实时还款标记
		
		String SendDate = DateTools.getStringDate(AccDate);  				//获取发送日期
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		
		String LoanTerm = "",BusinessType = "";					        //贷款期限
		String LoanBalance_PutOutNo = "";  								    
		String BillNos="";
		int iCount = 0;
		
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
		LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
		LoanBalance CreateLoanBalanceObject = new LoanBalance();
		
		CreateBackBillObject.OpenInsertBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		CreateLedgerGeneralObject.OpenUpAndInLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where  PutOutNo = ? ");
		// Unlike BatchPayAccLF, this query has no transmodle or paydate filter and only accepts
		// loanstatus 0 or 1.
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null  and ls.sterm=? and ls.putoutno=?  ");
		ps_LoanBackStatus.setString(1, Sterm);
		ps_LoanBackStatus.setString(2, PutOutNo);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){ 
			
				//借据号
				String PutOutNo_in = rsLoanBackStatus.getString("PutOutNo");
					// The LoanBalance row is read again for every result row, with no caching by
					// PutOutNo.
					ps_LoanBalance.setString(1, PutOutNo_in);
					rsLoanBalance = ps_LoanBalance.executeQuery();
					if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
					rsLoanBalance.close();
		
				HashMap InputPara = new HashMap();
									
				InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
				InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
				InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
				InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
				InputPara = SetInputPara(InputPara,"TransNo",TransNo);
				InputPara = SetInputPara(InputPara,"BillType","11");
				InputPara = SetInputPara(InputPara,"AccDate",AccDate);
				InputPara = SetInputPara(InputPara,"DeductType","B");
				InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo_in);
				InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
				InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
				InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));//计划还款日
	     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
				InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
				InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
			    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
			  
			    //定义回款结构表
			    InputPara = SetInputPara(InputPara,"dcPayCorp",rsLoanBackStatus.getDouble("dcPayCorp"));
	     		InputPara = SetInputPara(InputPara,"dcActualCorp",rsLoanBackStatus.getDouble("dcActualCorp"));
	     		InputPara = SetInputPara(InputPara,"dcPayInte",rsLoanBackStatus.getDouble("dcPayInte"));
	     		InputPara = SetInputPara(InputPara,"dcActualInte",rsLoanBackStatus.getDouble("dcActualInte"));
	     		InputPara = SetInputPara(InputPara,"dcPayInnerFine",rsLoanBackStatus.getDouble("dcPayInnerFine"));
	     		InputPara = SetInputPara(InputPara,"dcActualInnerFine",rsLoanBackStatus.getDouble("dcActualInnerFine"));
	     		InputPara = SetInputPara(InputPara,"dcPayOutFine",rsLoanBackStatus.getDouble("dcPayOutFine"));
	     		InputPara = SetInputPara(InputPara,"dcActualOutFine",rsLoanBackStatus.getDouble("dcActualOutFine"));
	     		InputPara = SetInputPara(InputPara,"dcPayDate",rsLoanBackStatus.getString("dcPayDate"));
	     		InputPara = SetInputPara(InputPara,"dcStatus",rsLoanBackStatus.getString("dcStatus"));
	     		InputPara = SetInputPara(InputPara,"TranSchannel",TranSchannel);
	     		
					//BillNo生成规则：(8位日期+8位流水号)
					MaxNo++;
					BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
					SerialNo = TransNo+BillNos;					//组成交易流水号
					InputPara = SetInputPara(InputPara,"BillNo",BillNos);
					InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			 
					CalcLoanPay CalcPayObject = new CalcLoanPay();
					
					//根据实还金额，生成还款计划
					CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
					
					//组合账务信息
					HashMap LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
					
					// The batch number is set between CalcBackBill and InsertBackBill, so it is on
					// the bill when the insert is queued.
					CreateBackBillObject.setBatchSerialNo(BatchSerialNo);  //保存批量的批次号

					LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
					
					CreateBackBillObject.InsertBackBill();	
					CreateLoanBSObject.UpdateSql();	
					CreateLoanBalanceObject.UpdateLoanBalance();

					iCount++;
			
			// The rule is the same as in BatchPayAccLF: a commit every 500 rows, then a final
			// flush and commit after the loop.
			if(iCount >= 500){//批量提交
				iCount = 0;			
				CreateBackBillObject.executeBatch();  // 插入回款结构表
				CreateLoanBSObject.executeBatch();
				CreateLoanBalanceObject.executeBatch();
				CreateLedgerDetailObject.executeBatch();
				CreateLedgerGeneralObject.executeBatch();
				con.commit();
			}
		}
		CreateBackBillObject.executeBatch();
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		}catch(Exception e){
			con.rollback();
			throw e;
		}	
	}
	/**
	 * 	批量贷款计划还款(Transmodle为3、4的借据)
	 * @param : TransNo      交易流水号
	 * @throws Exception
	 */
	public void IRRBatchPayAccSZ(String TransNo,String PutOutNo,HashMap<String, String> Attribute,String BatchSerialNo,Connection con) throws Exception {	
		
		String Sterm = DataConvert.toString(Attribute.get("Sterm"));
		String AccDate = DataConvert.toString(Attribute.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(Attribute.get("TranSchannel"));					//批量或者实时还款标记
		
		String SendDate = DateTools.getStringDate(AccDate);  				//获取发送日期
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", SendDate,8,con);			//取得最大流水号
		String SerialNo = "";
		
		String LoanTerm = "",BusinessType = "";					        //贷款期限
		String LoanBalance_PutOutNo = "";  								    
		String BillNos="";
		int iCount = 0;
		
		LedgerDetail CreateLedgerDetailObject = new LedgerDetail();
		LedgerGeneral CreateLedgerGeneralObject = new LedgerGeneral();
		BackBill CreateBackBillObject = new BackBill();
		LoanBackStatus CreateLoanBSObject = new LoanBackStatus();
		LoanBalance CreateLoanBalanceObject = new LoanBalance();
		
		CreateBackBillObject.OpenInsertBackBill(con);
		CreateLoanBSObject.OpenUpdateSql(con);
		CreateLoanBalanceObject.OpenUpdateLoanBalance(con);
		CreateLedgerDetailObject.OpenInsertLedgerDetail(con);
		// The ledger general object is opened with OpenUpdateLedgerGeneral here, while the other
		// two methods use OpenUpAndInLedgerGeneral.
		CreateLedgerGeneralObject.OpenUpdateLedgerGeneral(con);
		
		ResultSet rsLoanBalance = null;
		// Both queries filter on Transmodle 3 or 4. A loan outside those modes yields no rows, so
		// nothing is posted.
		PreparedStatement ps_LoanBalance = con.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps_LoanBackStatus = con.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps_LoanBackStatus.setString(1, Sterm);
		ps_LoanBackStatus.setString(2, PutOutNo);
		ResultSet rsLoanBackStatus = ps_LoanBackStatus.executeQuery();
		
		try{
			while(rsLoanBackStatus.next()){
			
			//借据号
			String PutOutNo_in = rsLoanBackStatus.getString("PutOutNo");
				ps_LoanBalance.setString(1, PutOutNo_in);
				rsLoanBalance = ps_LoanBalance.executeQuery();
				if(rsLoanBalance.next()) CreateLoanBalanceObject.SetLoanBalance(rsLoanBalance);	
				rsLoanBalance.close();
	
			HashMap InputPara = new HashMap();
								
			InputPara = SetInputPara(InputPara,"LoanTerm", CreateLoanBalanceObject.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",CreateLoanBalanceObject.getBusinessType());
			InputPara = SetInputPara(InputPara,"OrgID",CreateLoanBalanceObject.getOrgID());
			InputPara = SetInputPara(InputPara,"GracePeriod",CreateLoanBalanceObject.getGracePeriod());
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillType","04");
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","B");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo_in);
			InputPara = SetInputPara(InputPara,"STerm", rsLoanBackStatus.getInt("STerm"));
			InputPara = SetInputPara(InputPara,"AheadNum", rsLoanBackStatus.getInt("AheadNum"));
			InputPara = SetInputPara(InputPara,"PayDate", rsLoanBackStatus.getString("PayDate"));//计划还款日
     		InputPara = SetInputPara(InputPara,"Currency",CreateLoanBalanceObject.getCurrency());
			InputPara = SetInputPara(InputPara,"BankCodeNo",CreateLoanBalanceObject.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"CustomerType",CreateLoanBalanceObject.getCustomerType());
		    InputPara = SetInputPara(InputPara,"SendDate",StringFunction.getTodayNow());
		  
		    //定义回款结构表
		    InputPara = SetInputPara(InputPara,"dcPayCorp",rsLoanBackStatus.getDouble("dcPayCorp"));
     		InputPara = SetInputPara(InputPara,"dcActualCorp",rsLoanBackStatus.getDouble("dcActualCorp"));
     		InputPara = SetInputPara(InputPara,"dcPayInte",rsLoanBackStatus.getDouble("dcPayInte"));
     		InputPara = SetInputPara(InputPara,"dcActualInte",rsLoanBackStatus.getDouble("dcActualInte"));
     		InputPara = SetInputPara(InputPara,"dcPayInnerFine",rsLoanBackStatus.getDouble("dcPayInnerFine"));
     		InputPara = SetInputPara(InputPara,"dcActualInnerFine",rsLoanBackStatus.getDouble("dcActualInnerFine"));
     		InputPara = SetInputPara(InputPara,"dcPayOutFine",rsLoanBackStatus.getDouble("dcPayOutFine"));
     		InputPara = SetInputPara(InputPara,"dcActualOutFine",rsLoanBackStatus.getDouble("dcActualOutFine"));
     		InputPara = SetInputPara(InputPara,"dcPayDate",rsLoanBackStatus.getString("dcPayDate"));
     		InputPara = SetInputPara(InputPara,"dcStatus",rsLoanBackStatus.getString("dcStatus"));
     		InputPara = SetInputPara(InputPara,"TranSchannel",TranSchannel);
     		//应收本金 + 应收利息
     		InputPara = SetInputPara(InputPara,"PayCorpInte",rsLoanBackStatus.getDouble("dcPayCorp")+rsLoanBackStatus.getDouble("dcPayInte"));
					//BillNo生成规则：(8位日期+8位流水号)
					MaxNo++;
					BillNos = SendDate+NumberTools.lPad(MaxNo, 8, '0');
					SerialNo = TransNo+BillNos;					//组成交易流水号
					InputPara = SetInputPara(InputPara,"BillNo",BillNos);
					InputPara = SetInputPara(InputPara,"SerialNo",SerialNo);
			 
					CalcLoanPay CalcPayObject = new CalcLoanPay();
					
					//根据实还金额，生成还款计划
					CalcPayObject.CalcBackBill(InputPara, CreateBackBillObject);
					
					//组合账务信息
					HashMap LedgerDealInfo = register("LoanBalance", CreateLoanBalanceObject).register("BackBill", CreateBackBillObject);
					
					CreateBackBillObject.setBatchSerialNo(BatchSerialNo);  //保存批量的批次号

					LedgerDeal(CreateLedgerDetailObject, CreateLedgerGeneralObject, InputPara, LedgerDealInfo);//账务处理
					
					// Only the BackBill insert is queued per row here. No LoanBackStatus or
					// LoanBalance update is queued, unlike BatchPayAccSZ.
					CreateBackBillObject.InsertBackBill();	

				iCount++;
		
		if(iCount >= 500){//批量提交
			iCount = 0;			
			CreateBackBillObject.executeBatch();  // 插入回款结构表
			CreateLoanBSObject.executeBatch();
			CreateLoanBalanceObject.executeBatch();
			CreateLedgerDetailObject.executeBatch();
			CreateLedgerGeneralObject.executeBatch();
			con.commit();
		}
	}
		CreateBackBillObject.executeBatch();
		CreateLoanBSObject.executeBatch();
		CreateLoanBalanceObject.executeBatch();
		CreateLedgerDetailObject.executeBatch();
		CreateLedgerGeneralObject.executeBatch();
		con.commit();
		
		//释放动态资源
		CreateBackBillObject.close();
		CreateLoanBSObject.close();
		CreateLoanBalanceObject.close();
		CreateLedgerDetailObject.close();
		CreateLedgerGeneralObject.close();
		rsLoanBackStatus.close();
		ps_LoanBalance.close();
		ps_LoanBackStatus.close();
		
		}catch(Exception e){
			// As in the other methods, only work since the last commit is undone before the
			// exception is rethrown.
			con.rollback();
			throw e;
		}	
	}
}

/*
 * Changes loans' LoanStatus and books the interest transfer that goes with each status.
 * BatchLoanStatus resets status-1 loans whose combined balances and interest are zero or less back
 * to 0. It then promotes status-0 loans to 1 once the days since their earliest unpaid due date
 * reach a configured threshold. BatchTurnAcc reads loans in statuses 0, 1, 4 and 5 and, for each
 * unpaid repayment period, builds a type-70 bill, lets CalcLoanTurn update the period, bill and
 * loan entities, and posts ledger entries for status-1 loans. Both methods commit on the caller's
 * connection, in groups of 500 and at the end.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 内转处理类
 */
public class TransLoanTurn extends TransProvider {
	/**
	 * 内转批量状态改变：已结清的LoanStatus=1贷款置为0，逾期天数达到内转天数的LoanStatus=0贷款置为1
	 * @param AccDate
	 * @param connection
	 * @throws Exception
	 */
	public void BatchLoanStatus(String AccDate,Connection connection) throws Exception {
		String ContractSerialNo="",PutOutNo="",sLoanBalanceSql="";
		
		PreparedStatement stmt=null,loanBalanceStmt=null,statement=null;
		ResultSet rs=null;
		int num = 0;
		try {
			//1.进行首先处理，若贷款本息已全部结清，进行置状态更新
			stmt = connection.prepareStatement("Update Loan_Balance set LoanStatus='0' Where LoanStatus = '1' And CurrentBalance+DefaultBalance+OverDueBalance+PayInte+PayInnerInte+PayOutInte+PayInnerInteFine+PayOutInteFine<=0");
			// The statement has no parameters, so the one queued entry runs the update once; the
			// commit makes the reset a transaction of its own before the promotion step starts.
			stmt.addBatch();
			stmt.executeBatch();
			connection.commit();
			stmt.close();
			
			//2.进行根据状态进行处理
			//2.1从满足还款转表状态的转表期次中，找出最小的还款期次
			//2.1.1 设置更新语句
			sLoanBalanceSql = "Update Loan_Balance set LoanStatus='1' Where putoutno = ?";
			// Prepared once and reused: each qualifying PutOutNo is bound and queued in the loop
			// below.
			loanBalanceStmt = connection.prepareStatement(sLoanBalanceSql);
			
			//2.1.2 获取满足条件的最小期次
			sLoanBalanceSql =
				"select lb.PutOutNo as PutOutNo,lb.ContractSerialNo,lb.BusinessType as BusinessType, lb.orgID as orgID,to_date(?,'yyyy/mm/dd')-to_date(ls.Paydate,'yyyy/mm/dd') as days from Loan_Balance lb,"+
				" (Select ls.putoutno,min(ls.Paydate) as Paydate From LoanBack_Status ls Where ls.PayOffFlag='0'  "+
				" and ls.PayDate<=?  group by ls.putoutno) ls "+
				" where ls.putoutno=lb.putoutno and lb.LoanStatus='0' ";
			// For each status-0 loan, the inner query takes the earliest PayDate among unpaid
			// periods due on or before AccDate, and days is AccDate minus that date. Both
			// parameters are AccDate and must be in yyyy/mm/dd form for to_date; e.g. an earliest
			// unpaid date 95 days before AccDate gives days 95.
			statement=connection.prepareStatement(sLoanBalanceSql);
			statement.setString(1,AccDate);
			statement.setString(2,AccDate);
			rs = statement.executeQuery();
			while(rs.next()){
				PutOutNo = rs.getString("PutOutNo");
				String sBusinessType = rs.getString("BusinessType");
				String orgID = rs.getString("orgID");
				ContractSerialNo = rs.getString("ContractSerialNo");
				int days = rs.getInt("days");
				// Default threshold. It is replaced only when the business-type configuration for
				// this type and org holds a positive TRANSOUTPAYDAYS; a missing, zero or negative
				// value keeps 90, and a non-numeric one makes parseInt throw.
				int totalSuspensionDays = 90; 
				HashMap<Object, Object> map = BusinessTypeConfig.getBusinessDefineHashMap(sBusinessType, orgID);
				if(null != map && null != map.get("TRANSOUTPAYDAYS") && Integer.parseInt(map.get("TRANSOUTPAYDAYS").toString())>0){
					totalSuspensionDays = Integer.parseInt(map.get("TRANSOUTPAYDAYS").toString());
				}
				// The comparison is inclusive: with a threshold of 90, days 90 promotes the loan
				// and days 89 does not.
				if(totalSuspensionDays<=days) {
					loanBalanceStmt.setString(1,PutOutNo);
					loanBalanceStmt.addBatch();
					num++;
					// Sends the queued updates and commits them once the counter reaches 500.
					if(num==500){
						loanBalanceStmt.executeBatch();
						connection.commit();
					}
				}
			}
			// Sends whatever is still queued after the loop and commits it.
			loanBalanceStmt.executeBatch();
			connection.commit();
			rs.close();
			statement.close();
			loanBalanceStmt.close();
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 *  根据LoanBackStatus生成内转账单及内转记账动作
	 * @param TransNo
	 * @param AccDate
	 * @param connection
	 * @throws Exception
	 */
	public void BatchTurnAcc(String TransNo,String AccDate,Connection connection) throws Exception {
		String BillNo="";
		double PayInte=0d,PayInnerInte=0d,PayOutInte = 0d;
		
		int num = 0;
		String sAccDate = DateTools.getStringDate(AccDate);
		// sAccDate is the prefix of every bill number, and SerialNoSeq starts from the value
		// NumberTools.getMaxNo returns for Back_Bill.BillNo under that prefix with 8 digits.
		int SerialNoSeq = NumberTools.getMaxNo("Back_Bill","BillNo",sAccDate,8,connection);
		
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		BackBill b_backBill=new BackBill();
		LoanBalance l_loanBalance=new LoanBalance();
		LoanBackStatus l_loanBackStatus=new LoanBackStatus();
		
		// Each entity opens its statement on the shared connection. Rows queued by the later
		// Update and Insert calls are sent by the executeBatch calls further down and committed
		// with them.
		b_backBill.OpenInsertBackBill(connection);
		l_loanBackStatus.OpenUpdateSql(connection);
		l_loanBalance.OpenUpdateLoanBalance(connection);
		ledgerDetail.OpenInsertLedgerDetail(connection);
		ledgerGeneral.OpenUpAndInLedgerGeneral(connection);
		
		// Takes loans in statuses 0, 1, 4 or 5 that owe PayInte, plus loans in 1, 4 or 5 that owe
		// PayInnerInte, so a status-0 loan that owes only inner interest is not read.
		String sLoanPutOutSql=
			" Select * From Loan_Balance Where LoanStatus in('0','1','4','5') and " +
			" (PayInte>0 Or (LoanStatus in('1','4','5') and PayInnerInte>0)) ";
		// Per-loan query of unpaid periods that are due by AccDate or have AheadNum above zero and
		// still owe interest. PayInte and PayInnerInte come back as remaining amounts (due minus
		// actual), in term order.
		String sLoanBackStatusSql=
			" Select Sterm,AheadNum,PayDate,Currency,(PayInte-ActualInte) as PayInte,(PayInnerInte-ActualInnerInte) as PayInnerInte,GracePeriod "+
			" From LoanBack_Status Where PutOutNo=? And PayOffFlag='0' and (PayDate<=? or aheadnum>0) " +
			" And (PayInte-ActualInte>0 or PayInnerInte-ActualInnerInte>0) Order By PutOutNo Asc,Sterm Asc";
		// Prepared once outside the loop and rebound with each loan's PutOutNo.
		PreparedStatement statement = connection.prepareStatement(sLoanBackStatusSql);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sPutOutNo=null,sBillType="70";
		
		try {
			//0.公共变量初始化
			HashMap<String, AttributeField> inputParameter =null;
			//1.更具状态进行数据加工并进行主表的记账
			stmt = connection.prepareStatement(sLoanPutOutSql);
			rs = stmt.executeQuery();
			while(rs.next()){
				sPutOutNo = rs.getString("PutOutNo");
				// The one LoanBalance object is refilled from every row, so the calculations and
				// the balance update below act on the current loan.
				l_loanBalance.setPutOutNo(rs.getString("PutOutNo"));
                l_loanBalance.setCurrency(rs.getString("Currency"));
				l_loanBalance.setBusinessType(rs.getString("BusinessType"));
				l_loanBalance.setBusinessSubType(rs.getString("BusinessSubType"));
				l_loanBalance.setCustomerID(rs.getString("CustomerID"));
				l_loanBalance.setCustomerName(rs.getString("CustomerName"));
				l_loanBalance.setMainReturnType(rs.getString("MainReturnType"));
				l_loanBalance.setReturnType(rs.getString("ReturnType"));
				l_loanBalance.setReturnPeriod(rs.getString("ReturnPeriod"));
				l_loanBalance.setGainAmount(rs.getDouble("GainAmount"));
				l_loanBalance.setGracePeriodCode(rs.getString("GracePeriodCode"));
				l_loanBalance.setGracePeriod(rs.getInt("GracePeriod"));
				l_loanBalance.setLoanTerm(rs.getInt("LoanTerm"));
				l_loanBalance.setPutOutDate(rs.getString("PutOutDate"));
                l_loanBalance.setMaturityDate(rs.getString("MaturityDate"));
                l_loanBalance.setBeginDate(rs.getString("BeginDate"));
				l_loanBalance.setMonthEndFlag(rs.getString("MonthEndFlag"));
				l_loanBalance.setLastInteDate(rs.getString("LastInteDate"));
				l_loanBalance.setNextPayDate(rs.getString("NextPayDate"));
				l_loanBalance.setSTerm(rs.getInt("STerm"));
				l_loanBalance.setCTerm(rs.getInt("CTerm"));
				l_loanBalance.setSCTerm(rs.getInt("SCTerm"));
				l_loanBalance.setAheadNum(rs.getInt("AheadNum"));
				l_loanBalance.setLastTerm(rs.getInt("LastTerm"));
				l_loanBalance.setGainCyc(rs.getInt("GainCyc"));
				l_loanBalance.setMonthPay(rs.getDouble("MonthPay"));
				l_loanBalance.setRateCode(rs.getString("RateCode"));
				l_loanBalance.setRateMode(rs.getString("RateMode"));
				l_loanBalance.setRateFloatType(rs.getString("RateFloatType"));
				l_loanBalance.setBaseDays(rs.getInt("BaseDays"));
				l_loanBalance.setRateFloat(rs.getDouble("RateFloat"));
				l_loanBalance.setBaseRate(rs.getDouble("BaseRate"));
				l_loanBalance.setPutOutRate(rs.getDouble("PutOutRate"));
				l_loanBalance.setExecuteRate(rs.getDouble("ExecuteRate"));
				l_loanBalance.setFineRateMode(rs.getString("FineRateMode"));
				l_loanBalance.setFineRateFloat(rs.getDouble("FineRateFloat"));
				l_loanBalance.setFineRateCode(rs.getString("FineRateCode"));
				l_loanBalance.setFineRateType(rs.getString("FineRateType"));
				l_loanBalance.setFineRateFloat(rs.getDouble("FineRateFloat"));
				l_loanBalance.setFineRate(rs.getDouble("FineRate"));
				l_loanBalance.setBusinessSum(rs.getDouble("BusinessSum"));
				l_loanBalance.setNormalBalance(rs.getDouble("NormalBalance"));
				l_loanBalance.setCurrentBalance(rs.getDouble("CurrentBalance"));
				l_loanBalance.setDefaultBalance(rs.getDouble("DefaultBalance"));
				l_loanBalance.setOverDueBalance(rs.getDouble("OverDueBalance"));
				l_loanBalance.setPayInte(rs.getDouble("PayInte"));
				l_loanBalance.setPayInnerInte(rs.getDouble("PayInnerInte"));
				l_loanBalance.setPayOutInte(rs.getDouble("PayOutInte"));
				l_loanBalance.setPayInnerInteFine(rs.getDouble("PayInnerInteFine"));
				l_loanBalance.setPayOutInteFine(rs.getDouble("PayOutInteFine"));
				l_loanBalance.setCalcDayInteDate(rs.getString("CalcDayInteDate"));
				l_loanBalance.setPeriodInteBase(rs.getDouble("PeriodInteBase"));
				l_loanBalance.setPeriodInte(rs.getDouble("PeriodInte"));
				l_loanBalance.setInteFineFlag(rs.getString("InteFineFlag"));
				l_loanBalance.setCorpFineFlag(rs.getString("CorpFineFlag"));
				l_loanBalance.setFinishDate(rs.getString("FinishDate"));
                l_loanBalance.setLoanStatus(rs.getString("LoanStatus"));
				l_loanBalance.setUpDateDate(rs.getString("UpDateDate"));
				l_loanBalance.setDeDuctAccNo(rs.getString("DeDuctAccNo"));
				l_loanBalance.setDeDuctAccNo1(rs.getString("DeDuctAccNo1"));
                l_loanBalance.setDeDuctAccNo2(rs.getString("DeDuctAccNo2"));
				l_loanBalance.setOrgID(rs.getString("OrgID"));
				l_loanBalance.setUserID(rs.getString("UserID"));
				l_loanBalance.setRateFloatFlag(rs.getString("RateFloatFlag"));
				l_loanBalance.setHoldBalance(rs.getDouble("HoldBalance"));
                l_loanBalance.setCalcMaturityDate(rs.getString("CalcMaturityDate"));
				l_loanBalance.setRateAlterDate(rs.getString("RateAlterDate"));
				l_loanBalance.setDisDate(rs.getString("DisDate"));
				l_loanBalance.setTransferContractNo(DataConvert.toString(rs.getString("TransferContractNo")));
				
				//1.1进行内转处理
				//1.1.1获取内转处理数据
				statement.setString(1,l_loanBalance.getPutOutNo());
				statement.setString(2,AccDate);
				ResultSet rs2 = statement.executeQuery();
				while(rs2.next()){
					//1.1.2获取该贷款最新的BillCode
					SerialNoSeq++;
					BillNo = sAccDate+NumberTools.lPad(SerialNoSeq,8,'0');
					String SerialNo = TransNo+""+BillNo;
					
					//1.1.2.1设置HashMap的参数信息
					inputParameter = new HashMap<String, AttributeField>();
		    	    inputParameter = SetInputPara(inputParameter,"TransNo",TransNo,false);
		    	    inputParameter = SetInputPara(inputParameter,"BillNo",BillNo,false);
		    		inputParameter = SetInputPara(inputParameter,"SerialNo",SerialNo,false);
		    		inputParameter = SetInputPara(inputParameter,"BillType",sBillType,false);
		    		inputParameter = SetInputPara(inputParameter,"AccDate",AccDate);
		    		inputParameter = SetInputPara(inputParameter,"STerm",rs2.getInt("STerm"),false);
		    		inputParameter = SetInputPara(inputParameter,"AheadNum",rs2.getInt("AheadNum"),false);
		    		inputParameter = SetInputPara(inputParameter,"PayDate",rs2.getString("PayDate"),false);
		    		inputParameter = SetInputPara(inputParameter,"Currency",l_loanBalance.getCurrency(),false);
		    		inputParameter = SetInputPara(inputParameter,"PutOutNo",l_loanBalance.getPutOutNo(),false);
		    		inputParameter = SetInputPara(inputParameter,"OrgID",l_loanBalance.getOrgID(),false);
		    		inputParameter = SetInputPara(inputParameter,"LoanTerm",l_loanBalance.getLoanTerm());
		    		inputParameter = SetInputPara(inputParameter,"BusinessType",l_loanBalance.getBusinessType());
		    		inputParameter = SetInputPara(inputParameter,"DisDate",l_loanBalance.getDisDate());
		    		//1.1.3获取金额信息  注意;内贷金额是负数
		    		PayInte=0d;PayInnerInte=0d;PayOutInte=0d;
		    		double TPayInte = rs2.getDouble("PayInte");
		    		double TPayInnerInte = rs2.getDouble("PayInnerInte");
					// For status 1, 4 or 5, both remaining amounts are negated and their sum,
					// rounded to 2 places, goes to PayOutInte; e.g. 30.00 and 5.50 give PayInte
					// -30.00, PayInnerInte -5.50 and PayOutInte 35.50.
					if(l_loanBalance.getLoanStatus().equals("1") || l_loanBalance.getLoanStatus().equals("4") || l_loanBalance.getLoanStatus().equals("5")){
						PayInte = 0d-TPayInte;
						PayInnerInte = 0d-TPayInnerInte;
						PayOutInte = NumberTools.round(TPayInte+TPayInnerInte,2);
					}
					// For status 0, the remaining PayInte moves to PayInnerInte and TPayInnerInte
					// is ignored; e.g. 30.00 gives PayInte -30.00, PayInnerInte 30.00 and
					// PayOutInte 0.
					if(l_loanBalance.getLoanStatus().equals("0")){
						PayInte = 0d-TPayInte;
						PayInnerInte = TPayInte;
						PayOutInte = 0d;
					}
					// A period with no movement, such as a status-0 period that owes only inner
					// interest, gets no bill and no updates.
					if(PayInte==0d && PayInnerInte==0d && PayOutInte==0d){
						continue;
					}
		    		inputParameter = SetInputPara(inputParameter,"PayInte",PayInte);
		    		inputParameter = SetInputPara(inputParameter,"PayInnerInte",PayInnerInte);
		    		inputParameter = SetInputPara(inputParameter,"PayOutInte",PayOutInte);
		    		inputParameter = SetInputPara(inputParameter,"CustomerType",l_loanBalance.getCustomerType());
		    		//1.1.4;进行计算处理
		    		CalcLoanTurn calcLoanTurn = new CalcLoanTurn();
		    		calcLoanTurn.CalcLoanBackStatus(inputParameter,l_loanBackStatus);
		    		calcLoanTurn.CalcBackBill(inputParameter, b_backBill);
		    		calcLoanTurn.CalcLoanBalance(inputParameter, l_loanBalance);
		    		//1.1.5;进行体外记账操作
		    		l_loanBackStatus.UpdateSql();
		    		b_backBill.InsertBackBill();
		    		
		    		//1.1.6;进行体内账务处理.如果贷款状态以及内转期次状态，则需要进行贷款负债账务处理
					if(l_loanBalance.getLoanStatus().equals("1")){
						/* 以下业务类型及已转让贷款的内转不做记账动作 */
						if(l_loanBalance.getBusinessType().startsWith("1190") || l_loanBalance.getBusinessType().startsWith("1200")
								|| l_loanBalance.getBusinessType().startsWith("2170") || !("".equals(l_loanBalance.getTransferContractNo()))) {
							  // Business types starting with 1190, 1200 or 2170, and loans with a
							  // non-empty TransferContractNo, only print a message and get no
							  // ledger entries.
							  System.out.println("委托贷款或公积金不做内转记账动作");
						} else {
							// Posts through ledgerDetail and ledgerGeneral, using the parameter
							// map and the loan and bill registered as LoanBalance and BackBill.
							LedgerDeal(ledgerDetail,ledgerGeneral,inputParameter,register("LoanBalance",l_loanBalance).register("BackBill",b_backBill));
						}
					}
				}
				rs2.close();
				//1.1.7;进行贷款情况记录动作
				l_loanBalance.UpdateLoanBalance();
				num++;
				// Every 500 loans, all five entities send their queues and the whole group commits
				// together, keeping those loans' bills, period states, balances and ledger rows in
				// one transaction.
				if(num==500){
					num=0;
					b_backBill.executeBatch();
					l_loanBackStatus.executeBatch();
					l_loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					connection.commit();
				}
			}
			b_backBill.executeBatch();
			l_loanBackStatus.executeBatch();
			l_loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			connection.commit();
			//关闭连接资源信息
			b_backBill.close();l_loanBackStatus.close();l_loanBalance.close();
			ledgerDetail.close();ledgerGeneral.close();
			stmt.close();
			statement.close();
			rs.close();
		}catch(Exception e){
			// Only work since the last commit is rolled back; groups of 500 that were already
			// committed stay.
			e.printStackTrace();
			connection.rollback();
			throw e;
		}
	}
}

/*
 * Posts loan repayment transactions to the account tables. Most public methods read a repayment
 * bill or schedule row and copy its amounts and the loan's attributes into a parameter HashMap.
 * CalcLoanPay, CalcLoanPay2 or CalcAheadPay then fill the BackBill, LoanBackStatus and LoanBalance
 * objects from that map, and LedgerDeal receives the same map for the ledger entries. Those entity
 * objects work as statement streams: an Open* call prepares them, Insert* and Update* calls queue
 * rows, executeBatch sends them and close releases them, so the open calls come first and
 * executeBatch comes before close. execute routes the transaction interface to HandIRRAheadPayAcc.
 * Most single-bill methods finish by rebuilding the loan's general ledger, and the looping batch
 * methods flush and commit every 500 items and roll back the open work on failure.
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
 * SetInputPara, the get*InputPara readers, register and LedgerDeal are not declared in this class;
 * they are reached through the supertypes.
 */
public class TransPayHandIRRAheadPayAcc_200303 extends TransProvider implements TransactionImpl{
	/**
	 * @param TransCode		交易代码
	 * @param BillNo		票据号码
	 * @param SerialNo		清单流水号
	 * @param AccDate		记账日期
	 * @param Param			参数
	 * @param conn			连接
	 */
	@Override
	public void execute(String TransCode, String BillNo, String SerialNo,
			String AccDate, ASValuePool Param, Connection conn)
			throws Exception {
		
		// Every call through TransactionImpl becomes an IRR prepayment posting for the bill.
		// SerialNo and Param are not passed on, and AccDate is passed as the PayDate argument.
		HandIRRAheadPayAcc(TransCode, BillNo, AccDate, conn);
		
	}
	
	//检查还款数据，存在满足条件的期供记录时返回false
		public boolean check(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp, 
				double ActualInte, double ActualInnerInte, double ActualOutInte, 
				double ActualInnerInteFine, double ActualOutInteFine,Connection Conn) throws Exception
		{
			// Starts as true, which means no schedule row can absorb the bill; callers throw the
			// duplicate-bill error when it stays true.
			boolean ReturnFlag=true;
			// Matches an unpaid term of this loan, term and prepayment number whose outstanding
			// amount (Pay minus Actual) in each of six components is at least what the bill now
			// pays. A regular term (AheadNum 0) qualifies when its pay date is not after the
			// loan's interest calculation date; a prepayment term needs an accounting date not
			// after the business date. Example: PayInte 100 with ActualInte 60 leaves 40, so a
			// bill paying 50 interest finds no row and check returns true.
			String sSql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp+" and PayInte-ActualInte>="+ActualInte+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte+" and PayOutInte-ActualOutInte>="+ActualOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine+" and PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine+" and PayOffFlag='0' and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) + "' )" + " and aheadnum = 0) or " + " (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(Conn) + "'))";
			Statement stat = Conn.createStatement();
			ResultSet rs = stat.executeQuery(sSql);
			// One matching row is enough to accept the bill.
			if (rs.next()) ReturnFlag=false;
			rs.close();
			stat.close();
			return ReturnFlag;
		}
		//检测LoanBackStatus是否数据全部还清
		public String checkFinsh(String PutOutNo,int STerm,int AheadNum,double ActualOverdueCorp,
				double ActualInte,double ActualInnerInte,double ActualOutInte,
				double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1,Connection Conn) throws Exception
		{
			
			// Defaults to "1" and turns to "0" when some schedule row is left at exactly zero in
			// every component after this bill.
			String sPayOffFlag="1";
			// Each condition subtracts both the amount already recorded and the bill amount from
			// the due amount and requires the result to be exactly zero, the fee column payamount1
			// included. Example: with PayInte 100, ActualInte 60 and a bill paying 40, the
			// interest condition holds.
			String sSql="select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and Sterm="+STerm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0 and PayInte-ActualInte-"+ActualInte+"=0"+" and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and PayOutInte-ActualOutInte-"+ActualOutInte+"=0"+" and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0"+" and PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine+"=0 and payamount1-ActualPayAmount1- "+ActualPayAmount1+"=0";
			Statement stat = Conn.createStatement();
			ResultSet rs = stat.executeQuery(sSql);
			if (rs.next()) sPayOffFlag="0";
			rs.close();
			stat.close();
			return sPayOffFlag;
		}
		//检测是否有年票费用
		public String checkAGVFee(String PutOutNo,int STerm,int AheadNum,Connection conn) throws Exception
		{
			//是否有年票费用标志,0--有,1--没有
			String sAGVFlag ="1";  
			// A row is found when some bill for the same loan, term and prepayment number has a
			// ledger entry whose transaction id starts with 7003, whose subject is one of the two
			// listed ones and whose credit amount is positive. The flag then becomes "0".
			String sSql = "select 1 from back_bill where billno in (select billno from ledger_detail " +
					"where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and subjectno in ('600101010','600104003') " +
					"and creditamt>0) and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"'   and sterm="+STerm+" and aheadnum= "+AheadNum;
			Statement stat = conn.createStatement();
			ResultSet rs = stat.executeQuery(sSql);
			if (rs.next()) sAGVFlag="0";
			rs.close();
			stat.close();
			return sAGVFlag;
		}
		/**
		 * Returns true, which callers treat as a duplicate bill, when no general ledger row for
		 * the loan and subject holds a combined debit and credit balance at least equal to the
		 * amount. A balance of 80 against a fee of 100 therefore rejects the bill.
		 */
		public boolean checkBalance(String putoutNo, String subjectNo, double actualConsultFee, Connection Conn) throws Exception{
			boolean checkBalance = true;
			String sSql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(putoutNo)+"'" +
					" and (debitbalance+creditbalance)>="+actualConsultFee+" and subjectno='"+StringEscapeUtils.escapeSql(subjectNo)+"'";
			Statement stat = Conn.createStatement();
			ResultSet rs = stat.executeQuery(sSql);
			if (rs.next()) checkBalance=false;
			rs.close();
			stat.close();
			return checkBalance;
		}
		/**
		 * Posts a fee-aware IRR repayment for one open bill (status 0). It splits the fee paid
		 * between fee interest and fee principal, derives the cash flow and fine totals, and
		 * inserts a new BackBill instead of updating the source bill. If no open bill matches,
		 * nothing is posted, but the streams are still opened and closed.
		 */
		public void HandirrPayAcc(String TransNo, String BillNo, String PayDate, Connection conn) throws Exception
		{
			String remark=""; 
			double PayFeeInte = 0d;			//未还费用利息
			double PayFeeCorp = 0d;			//未还费用本金
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			LoanBackStatus LoanBackStatus = new LoanBackStatus();
			BackBill.OpenInsertBackBill(conn);//还款清单插入流
			LoanBackStatus.OpenUpdateSql(conn);//收款情况更新流
			LoanBackStatus.OpenInsertLoanBackStatus(conn);//收款记账新增流
			LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流
			// Carries every amount and attribute of this bill to the calculators and to
			// LedgerDeal; the return value of SetInputPara is reassigned each time.
			HashMap map=new HashMap();
			PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
					",PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine" +
					",ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney, " +
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel  " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				map=SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
				map=SetInputPara(map,"ActualInte",rs.getDouble("ActualInte"));
				map=SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"));
				map=SetInputPara(map,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				map=SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				map=SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"));
				map=SetInputPara(map,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				map=SetInputPara(map,"ActualOutInte",rs.getDouble("ActualOutInte"));
				map=SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
				map=SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
				map=SetInputPara(map,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
				map=SetInputPara(map,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				map=SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));				
				map=SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
				map=SetInputPara(map,"PayMoney",rs.getDouble("PayMoney"));
				map=SetInputPara(map,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
				map=SetInputPara(map,"dcPayCorp",rs.getDouble("dcPayCorp"));
				map=SetInputPara(map,"dcActualCorp",rs.getDouble("dcActualCorp"));
				map=SetInputPara(map,"dcPayInte",rs.getDouble("dcPayInte"));
				map=SetInputPara(map,"dcActualInte",rs.getDouble("dcActualInte"));
				map=SetInputPara(map,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				map=SetInputPara(map,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				map=SetInputPara(map,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				map=SetInputPara(map,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				map=SetInputPara(map,"dcPayDate",rs.getString("dcPayDate"));
				map=SetInputPara(map,"dcStatus",rs.getString("dcStatus"));
				map=SetInputPara(map,"batchserialno",rs.getString("batchserialno"));
				map=SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				// Loads the loan row so its currency, organisation, bank code and other attributes
				// can be copied into the map further down.
				LoanBalance.SetLoanBalance(rs.getString("PutOutNo"),conn);
				//获取未还费用利息和费用本金
				PreparedStatement ps1=conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  " +
						"and putoutno=?  and  aheadnum=?");
				// Outstanding fee interest and fee principal are read for the same term and
				// prepayment number. If no row exists, both stay 0.
				ps1.setInt(1, rs.getInt("STerm"));
				ps1.setString(2, rs.getString("PutOutNo"));
				ps1.setInt(3, rs.getInt("AheadNum"));
				ResultSet rs1 = ps1.executeQuery();
				if(rs1.next()){
					PayFeeInte=rs1.getDouble("feeinte");
					PayFeeCorp=rs1.getDouble("feecorp");
					rs1.getDouble("cashflow");
				}
				rs1.close();
				ps1.close();
				// A fee paid only in part (due above paid) is split: the paid fee first clears the
				// outstanding fee interest, and the rest counts as fee principal. Example: 50 paid
				// against 20 of fee interest gives 20 interest and 30 principal; 15 paid gives 15
				// interest and 0 principal.
				if (rs.getDouble("PayAmount1")>rs.getDouble("ActualpayAmount1"))
				{
					//偿还的费用先归还费用利息
					double dActualPayFeeCorp = rs.getDouble("ActualpayAmount1")-PayFeeInte;
					if(dActualPayFeeCorp>0){
						if (PayFeeInte>0){
							map=SetInputPara(map,"PayFeeInte",NumberTools.round(PayFeeInte,2));
							map=SetInputPara(map,"ActualPayfeeInte",PayFeeInte);
							map=SetInputPara(map,"PayFeeCorp",NumberTools.round(dActualPayFeeCorp,2));
							map=SetInputPara(map,"ActualFeeCorp",dActualPayFeeCorp);
						}
						else{
							// With no positive fee interest outstanding, nothing is booked as fee
							// interest and the whole computed difference goes to fee principal.
							map=SetInputPara(map,"PayFeeInte",0);
							map=SetInputPara(map,"ActualPayfeeInte",0);
							map=SetInputPara(map,"PayFeeCorp",NumberTools.round(dActualPayFeeCorp,2));
							map=SetInputPara(map,"ActualFeeCorp",dActualPayFeeCorp);
						}
					}else{
						// When the paid fee does not exceed the outstanding fee interest, all of
						// it is booked as fee interest and fee principal is 0.
						map=SetInputPara(map,"PayFeeInte",rs.getDouble("ActualpayAmount1"));
						map=SetInputPara(map,"ActualPayfeeInte",rs.getDouble("ActualpayAmount1"));
						map=SetInputPara(map,"PayFeeCorp",0);
						map=SetInputPara(map,"ActualFeeCorp",0);
					}
					// For three listed bank codes, the cash flow is the sum of the dc actual
					// principal, dc interest and both dc fines. Every other loan uses actual
					// overdue principal plus actual regular, inner and outer interest.
					if ("RL20160427000001".equals(LoanBalance.getBankCodeNo())
							|| "RL20160801000001".equals(LoanBalance.getBankCodeNo())
							|| "RL20160509000001".equals(LoanBalance.getBankCodeNo()) )
					{							
						map=SetInputPara(map,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
					}else{
						map=SetInputPara(map,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
					}
					
				}
				else
				{ 
					// A fee paid in full books the whole outstanding fee interest and fee
					// principal from the schedule row, not the bill's paid amount.
					map=SetInputPara(map,"PayFeeInte",NumberTools.round(PayFeeInte,2));
					map=SetInputPara(map,"ActualPayfeeInte",PayFeeInte);
					map=SetInputPara(map,"PayFeeCorp",NumberTools.round(PayFeeCorp,2));
					map=SetInputPara(map,"ActualFeeCorp",PayFeeCorp);
					if ("RL20160427000001".equals(LoanBalance.getBankCodeNo())
							|| "RL20160801000001".equals(LoanBalance.getBankCodeNo())
							|| "RL20160509000001".equals(LoanBalance.getBankCodeNo()) )
					{						
						map=SetInputPara(map,"PayCashFlow",rs.getDouble("dcActualCorp")+rs.getDouble("dcActualInte")+rs.getDouble("dcActualInnerFine")+rs.getDouble("dcActualOutFine"));
					}else{
						map=SetInputPara(map,"PayCashFlow",rs.getDouble("ActualOverdueCorp")+rs.getDouble("ActualInte")+rs.getDouble("ActualInnerInte")+rs.getDouble("ActualOutInte"));
					}
				}
				// The fine amount is the bill's actual inner fine plus its actual outer fine,
				// whatever the bank code.
				if("RL20160509000001".equals(LoanBalance.getBankCodeNo())
						||"RL20160801000001".equals(LoanBalance.getBankCodeNo()))
					{
						map=SetInputPara(map,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
					}else{						
						map=SetInputPara(map,"PayFineAmt",rs.getDouble("ActualInnerInteFine")+rs.getDouble("ActualOutInteFine"));
					}
				remark=TransNo+BillNo;
				// The management fee amounts copy the fee principal and fee interest chosen above,
				// so these lines must stay after that split.
				map=SetInputPara(map,"ManagerFeeCorp",getDoubleInputPara(map,"ActualFeeCorp"));
				map=SetInputPara(map,"ManagerFeeInte",getDoubleInputPara(map,"ActualPayfeeInte"));
				System.out.println("##########################="+getDoubleInputPara(map,"ActualFeeCorp"));
				System.out.println("##########################="+getDoubleInputPara(map,"ActualPayfeeInte"));
				map=SetInputPara(map,"TransNo",TransNo);
				// BillNo and SerialNo both become TransNo followed by the source bill number.
				// BillType 03 is set for the inserted bill.
				map = SetInputPara(map,"BillNo",TransNo + BillNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","B");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"STerm",rs.getInt("STerm"));
				map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
				map = SetInputPara(map,"BillType","03");
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map = SetInputPara(map,"MonyInte", 0);
				map = SetInputPara(map,"PayMonyInte", 0);
				map = SetInputPara(map,"ConFeeInte", 0);				
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				checkFinsh(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), 
						rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
						rs.getDouble("ActualOutInteFine"),rs.getDouble("ActualPayAmount1"),conn);
				// "1" means no annual-fee ledger entry was found for this term; the deferred fee
				// amounts are filled in below only in that case.
				String sAGVFlag = checkAGVFee(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),conn);
				double dFeeDeferredValue =0;
				double dFeeInte =0;
				double dConDeferredValue=0;
				// Reads the term's deferred fee, fee interest and consult fee. The query does not
				// filter on prepayment number, so the first row returned for the term is used;
				// with no row, all three stay 0.
				PreparedStatement ps2=conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
				ps2.setInt(1, rs.getInt("STerm"));
				ps2.setString(2,rs.getString("PutOutNo"));
				ResultSet rs2 = ps2.executeQuery();
				if(rs2.next()){
					dFeeDeferredValue=rs2.getDouble("feedeferredvalue");
					dFeeInte=rs2.getDouble("feeinte");
					dConDeferredValue=rs2.getDouble("confee");
				}
				rs2.close();
				ps2.close();
				
				String matchDay = "";
				String sql = "select min(ls.paydate) as PayDate from loanback_status ls " +
						 	"where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(PayDate)+"' ";
				PreparedStatement ps3 = conn.prepareStatement(sql);
				ps3.setString(1, rs.getString("PutOutNo"));
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next()){
					matchDay = DataConvert.toString(rs3.getString("PayDate"));
				}
				rs3.close();
				ps3.close();
				if(matchDay=="") matchDay = PayDate;
				// Deferred fee, fee interest and consult fee come from the term row, rounded to
				// cents, but only for loans whose bank code is in one of the listed groups. Every
				// other case keeps the zeros set earlier.
				if("1".equals(sAGVFlag)&&(LoanBalance.getBankCodeNo().equals("RL20160427000001")||LoanBalance.getBankCodeNo().equals("RL20160509000001")||LoanBalance.getBankCodeNo().equals("RL20160801000001")
						||LoanBalance.getBankCodeNo().equals("RL20160418000001")||LoanBalance.getBankCodeNo().equals("RL20141128000002")||LoanBalance.getBankCodeNo().equals("RL20150105000002")||LoanBalance.getBankCodeNo().equals("RL20160413000004")||LoanBalance.getBankCodeNo().equals("RL20150331000005")||LoanBalance.getBankCodeNo().equals("RL20160602000001")||LoanBalance.getBankCodeNo().equals("RL20151021000002")||LoanBalance.getBankCodeNo().equals("RL20151127000001")))
				{	
					map=SetInputPara(map,"MonyInte", NumberTools.round(dFeeDeferredValue, 2));
					map=SetInputPara(map,"PayMonyInte", NumberTools.round(dFeeInte, 2));
					map=SetInputPara(map,"ConFeeInte", NumberTools.round(dConDeferredValue, 2));
				}
				else if("1".equals(sAGVFlag) && (LoanBalance.getBankCodeNo().equals("RL20150629000003")||LoanBalance.getBankCodeNo().equals("RL20151110000001")||LoanBalance.getBankCodeNo().equals("RL20151214000001")))
				{
					map=SetInputPara(map,"MonyInte", NumberTools.round(dFeeDeferredValue, 2));
					map=SetInputPara(map,"PayMonyInte", NumberTools.round(dFeeInte, 2));
					map=SetInputPara(map,"ConFeeInte", NumberTools.round(dConDeferredValue, 2));
				}
				else if("1".equals(sAGVFlag) && (LoanBalance.getBankCodeNo().equals("RL20151210000001")))
				{
					map=SetInputPara(map,"MonyInte", NumberTools.round(dFeeDeferredValue, 2));
					map=SetInputPara(map,"PayMonyInte", NumberTools.round(dFeeInte, 2));
					map=SetInputPara(map,"ConFeeInte", NumberTools.round(dConDeferredValue, 2));
				}
				// CalcBackBill and CalcLoanIRRBackStatus read the finished map. The batch serial
				// number from the source bill is applied to the BackBill after CalcBackBill has
				// filled it.
				CalcLoanPay calPay = new CalcLoanPay();
				calPay.CalcBackBill(map,BackBill);
				BackBill.setBatchSerialNo(getStringInputPara(map, "batchserialno"));
				calPay.CalcLoanIRRBackStatus(map,LoanBackStatus);
				// Rows are queued before LedgerDeal, so the registered LoanBalance and BackBill
				// objects already hold the calculated values when the ledger entries are built.
				// The batches are sent afterwards.
				LoanBackStatus.UpdateSql();
				BackBill.InsertBackBill();
				LoanBalance.UpdateLoanBalance();
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				// The batches are sent before the general ledger rebuild, which runs on the same
				// connection after them.
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				BackBill.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);
			}
			// The streams are closed whether or not a bill was found.
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}
		
		/**
		 * Posts a regular repayment for an open bill. check rejects the bill when no schedule row
		 * can absorb its amounts; otherwise the existing BackBill, its schedule row and the loan
		 * balance are updated in place and the ledger entries are written.
		 */
		public void HandPayAcc(String TransNo, String BillNo, String PayDate, Connection conn) throws Exception
		{
			String remark=""; 
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			LoanBackStatus LoanBackStatus = new LoanBackStatus();
			BackBill.OpenUpdateBackBill(conn);//还款清单更新流
			LoanBackStatus.OpenUpdateSql(conn);//收款情况更新流
			LoanBackStatus.OpenInsertLoanBackStatus(conn);//收款记账新增流
			LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流
			HashMap map=new HashMap();
			PreparedStatement ps=conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
					",PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine" +
					",ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel  " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				// The exception is thrown before any row is queued, so a rejected bill leaves no
				// partial posting from this call.
				if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), 
						rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
						rs.getDouble("ActualOutInteFine"),conn))  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				remark=TransNo+BillNo;
				map=SetInputPara(map,"TransNo",TransNo);
				map = SetInputPara(map,"BillNo",BillNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				// DeductType S is used, and the bill keeps its own number and type. HandirrPayAcc
				// instead writes a new bill of type 03.
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"STerm",rs.getInt("STerm"));
				map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
				map = SetInputPara(map,"BillType",rs.getString("BillType"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),conn);
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map=SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
				map=SetInputPara(map,"ActualInte",rs.getDouble("ActualInte"));
				map=SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"));
				map=SetInputPara(map,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				map=SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				map=SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"));
				map=SetInputPara(map,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				map=SetInputPara(map,"ActualOutInte",rs.getDouble("ActualOutInte"));
				map=SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
				map=SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
				map=SetInputPara(map,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
				map=SetInputPara(map,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				map=SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				map=SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
				map=SetInputPara(map,"PayMoney",rs.getDouble("PayMoney"));
				map=SetInputPara(map,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
				map=SetInputPara(map,"dcPayCorp",rs.getDouble("dcPayCorp"));
				map=SetInputPara(map,"dcActualCorp",rs.getDouble("dcActualCorp"));
				map=SetInputPara(map,"dcPayInte",rs.getDouble("dcPayInte"));
				map=SetInputPara(map,"dcActualInte",rs.getDouble("dcActualInte"));
				map=SetInputPara(map,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				map=SetInputPara(map,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				map=SetInputPara(map,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				map=SetInputPara(map,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				map=SetInputPara(map,"dcPayDate",rs.getString("dcPayDate"));
				map=SetInputPara(map,"dcStatus",rs.getString("dcStatus"));
				map=SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map=SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				// Transaction 2701 also passes PaySum: the overdue principal plus interest over
				// every type-11 bill of the loan, with nvl giving 0 when there are none.
				if (TransNo.equals("2701")){
					PreparedStatement ps1=conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
					ps1.setString(1, LoanBalance.getPutOutNo());
					ResultSet rs1 = ps1.executeQuery();
					double dPaySum=0.0;
					if(rs1.next()){
						dPaySum=rs1.getDouble("paySum");
					}
					rs1.close();
					map=SetInputPara(map,"PaySum",dPaySum);
				}
				CalcLoanPay calLoanPay = new CalcLoanPay();
				calLoanPay.CalcBackBill(map,BackBill);
				// The schedule update is sent before CalcLoanBalanceLoanStatus, which receives the
				// connection, so any read it makes through that connection sees the updated
				// schedule rows.
				calLoanPay.CalcLoanBackStatus(map,LoanBackStatus);
				LoanBackStatus.UpdateSql();
				LoanBackStatus.executeBatch();
				calLoanPay.CalcLoanBalanceLoanStatus(map, LoanBalance, conn);
				BackBill.UpdateBackBill();
				LoanBalance.UpdateLoanBalance();
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				// Transactions 2401 and 2001 run the CalcLoanPay2 schedule step after the ledger
				// batches have been sent.
				if((TransNo.equals("2401") ||TransNo.equals("2001")) ){
					CalcLoanPay2 calPay = new CalcLoanPay2();
					calPay.LoanBackStatus(map,conn);
				}
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);
			}
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}


		/**
		 * Builds the payoff bill (type 08) for a loan settled early. It fixes the effective payoff
		 * date, prorates the current term's fees by days, and reads the outstanding amounts from
		 * the putout, the schedule and the general ledger. It then stores the remaining fee
		 * interest and fee principal on business_putout and inserts a new BackBill with its ledger
		 * entries. It queues no schedule update and does not rebuild the general ledger.
		 */
		public void AutoPayOff(String TransNo,String PutoutSerialNo, String PutOutNo,String accDate,Connection conn) throws Exception
		{   
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流
			BackBill.OpenInsertBackBill(conn);
			HashMap map=new HashMap();
			
			String occurDate = "";
			String payDate = accDate;
			// Finds the latest occur date of a 700101 ledger entry for the loan. maxDate is the
			// day after it and replaces payDate when the loan is far behind its oldest unpaid
			// term.
			String feeOccureDate = "select max(ld.occurdate) as occurdate from ledger_detail ld " +
					"where ld.putoutno=? and ld.transid='700101'";
			PreparedStatement feeOccureDatePS = conn.prepareStatement(feeOccureDate);
			feeOccureDatePS.setString(1,PutOutNo);
			ResultSet feeOccureDateResult = feeOccureDatePS.executeQuery();
			if(feeOccureDateResult.next()){
				occurDate = feeOccureDateResult.getString("occurdate");
			}
			feeOccureDateResult.close();
			feeOccureDatePS.close();
			
			String maxDate = DateTools.getRelativeDate(occurDate, "D", 1);
			
			
			String matchDay = "";
			// Finds the earliest unpaid pay date on or before the accounting date; it measures how
			// far behind the loan is.
			String sql = "select min(ls.paydate) as PayDate from loanback_status ls " +
					 	"where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(payDate)+"' ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, PutOutNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				matchDay = DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			ps.close();
			if(matchDay == "") matchDay = payDate;
			
			
			// dd counts the days from that unpaid date to the accounting date. When dd exceeds the
			// bank's getNotCalInte day count, the payoff date moves to maxDate. Example: an unpaid
			// date 40 days back with a limit of 30 switches payDate to maxDate.
			int dd = DateTools.getDays(matchDay, payDate);
			
			LoanBalance.SetLoanBalance(PutOutNo,conn);
			
			GetLedgerDetailList getLedgerDetail = new GetLedgerDetailList();
			int notCalInteDay = getLedgerDetail.getNotCalInte(LoanBalance.getBankCodeNo(),conn);
			if(dd>notCalInteDay) payDate = maxDate;
			
			
			//本期应收咨询费金额
			String ConFeeSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where " +
					"sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
			// Picks the term right after the last one due before payDate (max sterm + 1) to get
			// its deferred fee, fee interest, fee principal and pay date. With no row, the amounts
			// stay 0 and PayDate1 stays empty.
			PreparedStatement cs = conn.prepareStatement(ConFeeSql);
			cs.setString(1, PutOutNo);
			cs.setString(2, payDate);
			cs.setString(3, PutOutNo);
			ResultSet rs2 = cs.executeQuery();
			int sTerm = 0;
			int aheadNum = 0;
			double dFeeDeferredValue =0;
			double dFeeInte =0;
			double FeeCorp=0d;
			double dPayInteFine = 0d;
			double DuePrcp = 0d;
			String ConFeeDate = "";
			String PayDate1="";
			
			if(rs2.next()){
				rs2.getInt("putoutday");
				dFeeDeferredValue = rs2.getDouble("feedeferredvalue");
				dFeeInte = rs2.getDouble("feeinte");
				FeeCorp=rs2.getDouble("FeeCorp");
				PayDate1 = rs2.getString("paydate");
			}
			rs2.close();
			cs.close();
			// When that next term falls due exactly on payDate and dd is 80, none of its fees are
			// prorated.
			if (PayDate1.equals(payDate)&& dd==80) {
				dFeeDeferredValue=0;
				dFeeInte=0;
				FeeCorp=0;
			}
			// The latest term due before payDate supplies the start date of the proration period
			// (ConFeeDate) and the remaining consult fee.
			String ConfeeSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=?" +
					" and paydate<?) and putoutno=?";
			PreparedStatement  ps2 =  conn.prepareStatement(ConfeeSql);
			ps2.setString(1, PutOutNo);
			ps2.setString(2, payDate);
			ps2.setString(3, PutOutNo);
			ResultSet rs3 = ps2.executeQuery();
			double ConDeferredValue=0;
			if(rs3.next()){
				ConFeeDate = rs3.getString("paydate");
				ConDeferredValue=rs3.getDouble("confeeremain");
			}
			rs3.close();
			ps2.close();
			
			
			double dPayOutFine=0d;
			double ActualPayBillAmt=0d;
			double SumInnerInte=0d;
			double TolAMT=0d;
			double PayAmt=0d;
			double corpBalance =0d;
			double AcountMoney=0d;
			double PayBillAmt=0d;
			double CorpInte=0d;
		
			// business_putout supplies the overdue balance, inner interest, held balance, limit
			// sum, both fines, and TolAMT. TolAMT is the overdue balance plus inner interest plus
			// the inner and outer interest fines.
			String sSqlN="select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
			ps = conn.prepareStatement(sSqlN);
			ps.setString(1, PutoutSerialNo);
			rs = ps.executeQuery();
			if (rs.next()){
				ActualPayBillAmt=rs.getDouble("OverDueBalance");
				SumInnerInte=rs.getDouble("PayInnerInte");
				DuePrcp=rs.getDouble("holdbalance");
				rs.getDouble("PayAmount1");
				rs.getDouble("PayInnerInteFine");
				TolAMT=rs.getDouble("TolAMT");
				AcountMoney=rs.getDouble("Limitsum");
				dPayOutFine=rs.getDouble("PayOutFine");
				dPayInteFine=rs.getDouble("PayInteFine");
			}
			rs.close();
			ps.close();
			
			double UTZBillAmt1=0d;//未摊费用本金
			double dSumOutFine=0d;//未摊费用利息
			double PayOutAmt=0d;
			// Sums the unamortised fee principal and fee interest over all terms due on or before
			// payDate.
			sSqlN="select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
			ps = conn.prepareStatement(sSqlN);
			ps.setString(1, payDate);
			ps.setString(2, PutOutNo);
			rs = ps.executeQuery();
			if (rs.next()){
				UTZBillAmt1=rs.getDouble("corp");
				dSumOutFine=rs.getDouble("Inte");
			}
			rs.close();
			ps.close();
			// dd is reused here as the days from the last due date to payDate, and every /30
			// proration below uses it. Example: a deferred fee of 300 over 10 days gives MonyInte
			// 300 / 30 * 10 = 100.
			dd = DateTools.getDays(ConFeeDate, payDate);
			
			// A fresh Back_Bill number is the key of the new payoff bill, and SerialNo is TransNo
			// followed by that number.
			String serialNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String remark = TransNo + serialNo;
			
			map=SetInputPara(map,"TransNo",TransNo);
			map=SetInputPara(map,"BillNo",serialNo);
			map=SetInputPara(map,"SerialNo",remark);
			map = SetInputPara(map,"AccDate",accDate);
			map = SetInputPara(map,"DeductType","S");
			map = SetInputPara(map,"PutOutNo",PutOutNo);
			// sTerm and aheadNum are still 0 at this point, so the bill carries term 0. PayDate is
			// the start date of the prorated period.
			map = SetInputPara(map,"STerm",sTerm);
			map = SetInputPara(map,"AheadNum",aheadNum);
			map = SetInputPara(map,"BillType","08");
			map = SetInputPara(map,"PayDate",ConFeeDate);
			// SendDate joins accDate with characters 11 to 18 of the current timestamp string.
			map = SetInputPara(map,"SendDate",accDate+" "+StringFunction.getTodayNow().substring(11,19));
			map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
			map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
			map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
			map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
			map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
			map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
			map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
			map = SetInputPara(map,"TopBusinessType", LoanBalance.getTopBusinessType());
			map = SetInputPara(map,"MonyInte", NumberTools.round((dFeeDeferredValue/30)*dd, 2));
			map = SetInputPara(map,"PayMonyInte", NumberTools.round((dFeeInte/30)*dd, 2));	
			map = SetInputPara(map,"ConFeeInte", NumberTools.round(ConDeferredValue, 2));
			
			// When the loan has general ledger balances, subjects 240101002 and 112201009 must
			// both be present, because the Double values are unboxed directly.
			HashMap cashFlowMap = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),conn);
			double dBalance = 0.0d;
			if(cashFlowMap.size()>0){
				dBalance = NumberTools.toDouble(((Double)cashFlowMap.get("240101002")).doubleValue());
				corpBalance = NumberTools.toDouble(((Double)cashFlowMap.get("112201009")).doubleValue());
			}
			// Sums the unpaid principal and interest (overdue principal plus regular, inner and
			// outer interest) due up to accDate.
			String sqlSum="select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
			ps = conn.prepareStatement(sqlSum);
			ps.setString(1, PutOutNo);
			ps.setString(2, accDate);
			rs = ps.executeQuery();
			if (rs.next()){
				CorpInte=rs.getDouble("CorpInte");
				rs.getDouble("FeeCorp");
			}
			ps.close();
			rs.close();
			// Trans modes 3 and 4 replace that figure with the whole loan's unpaid dc principal,
			// interest and fines, and PayOutAmt collects the unpaid dc fines.
			if("3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle()))
			{
				sqlSum="select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp" +
						",sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte" +
						"+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt " +
								"   from loanback_status ls where ls.putoutno=? ";
				ps = conn.prepareStatement(sqlSum);
				ps.setString(1, PutOutNo);
				rs = ps.executeQuery();
				if (rs.next()){
					CorpInte=rs.getDouble("CorpInte");//剩余本金和利息
					rs.getDouble("CorpSum");
					rs.getDouble("FeeCorp");
					PayOutAmt = rs.getDouble("PayOutAmt");//表内剩余罚息
				}
				ps.close();
				rs.close();
			}
			// Modes 2, 3 and 4 carry CorpInte as PayBillAmt. Mode 1 leaves PayBillAmt at 0 and
			// pays TolAMT through PayAmt instead.
			if("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle()))
			{
				PayBillAmt = CorpInte;
			}
			map = SetInputPara(map,"PayDeferFee", NumberTools.round((dBalance)-((dFeeDeferredValue/30)*dd),2));
			if("1".equals(LoanBalance.getTransModle())){
				PayAmt = TolAMT;
			}
			map = SetInputPara(map,"PayDaiAmt", NumberTools.round(PayAmt, 2));
			map = SetInputPara(map,"PayAmt", NumberTools.round(PayAmt, 2));
			// The principal to settle is the ledger principal balance, less the unamortised fee
			// principal, less the prorated fee principal. Example: 10000 - 400 - 150 / 30 * 10 =
			// 9550.
			map = SetInputPara(map,"PayCorpAmt", NumberTools.round(corpBalance-UTZBillAmt1-(FeeCorp/30)*dd, 2));
			map = SetInputPara(map,"PayDeferFeeAmt", NumberTools.round((dBalance)-((dFeeDeferredValue/30)*dd), 2));
			// The inner interest balance is the putout's inner interest minus its held balance.
			double innerInteBalance = SumInnerInte-DuePrcp;
			map = SetInputPara(map,"PayCorpFeeAmt",NumberTools.round(corpBalance-UTZBillAmt1-(FeeCorp/30)*dd, 2));
			map = SetInputPara(map,"PayDaiCorpInteAmt", NumberTools.round(PayBillAmt, 2));
			// Outside modes 3 and 4, the totals start from the limit sum. In those two modes they
			// start from the overdue balance, inner interest and unpaid dc fines, and the account
			// amount leaves PayBillAmt out.
			if(!"3".equals(LoanBalance.getTransModle()) && !"4".equals(LoanBalance.getTransModle()))
			{
				map = SetInputPara(map,"PayDaiChangAmt", NumberTools.round(AcountMoney+innerInteBalance+PayBillAmt+dPayOutFine+dPayInteFine, 2));
				map = SetInputPara(map,"PayAcountAmt", NumberTools.round(AcountMoney+innerInteBalance+dPayOutFine+dPayInteFine, 2));
			}
			else{
				map = SetInputPara(map,"PayDaiChangAmt", ActualPayBillAmt+SumInnerInte+PayOutAmt+dPayOutFine+dPayInteFine);
				map = SetInputPara(map,"PayAcountAmt", NumberTools.round(ActualPayBillAmt+SumInnerInte+PayOutAmt+dPayOutFine+dPayInteFine-PayBillAmt, 2));
			}
			// The limit sum, inner interest balance and PayBillAmt cancel out. The loss is
			// therefore the principal balance minus the prorated fee principal, minus the
			// deferred-fee balance, minus the prorated deferred fee. Example: 9000 - 50 - 600 -
			// 100 = 8250.
			map = SetInputPara(map,"PayLossAmt", AcountMoney+innerInteBalance+corpBalance-(FeeCorp/30)*dd+PayBillAmt-dBalance-(dFeeDeferredValue/30)*dd-(AcountMoney+innerInteBalance+PayBillAmt));
			
			// Stores the fee interest and fee principal still owed after proration. IrrRepayLoan
			// reads these two columns back and reduces them as repayments arrive.
			PreparedStatement ps1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
			ps1.setDouble(1,dSumOutFine+(dFeeInte/30)*dd);
			ps1.setDouble(2,UTZBillAmt1+(FeeCorp/30)*dd);
			ps1.setString(3,PutoutSerialNo);
			ps1.executeUpdate();
			ps1.close();
			
			
			// Only the new bill and its ledger entries are sent; LoanBalance is closed without a
			// queued update.
			new CalcAheadPay().CalcBackBill(map,BackBill);
			BackBill.InsertBackBill();
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill)); 
			ledger_detail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBill.executeBatch();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			BackBill.close();
		}
		
		
		/**
		 * Books one repayment against a payoff prepared by AutoPayOff. The amount clears
		 * outstanding fee interest, fee principal, preInte, preInnerFine and prePrcp in that
		 * order, and any excess becomes PayDaiAmt. The caller supplies a loaded LoanBalance, which
		 * this method opens for update and closes at the end.
		 */
		public void IrrRepayLoan(String TransNo,String PutoutSerialNo,double payBillAmt,double prePrcp, double preInte, double preInnerFine,LoanBalance LoanBalance,String accDate,String latestPutoutDay,Connection conn) throws Exception
		{
			
			double SumOverduePrcp=0d;
			double SumInnerInte=0d;
			LedgerDetail ledger_detail=new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			BackBill BackBill=new BackBill();
			LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流
			BackBill.OpenInsertBackBill(conn);
			HashMap map=new HashMap();
			double PayFeeInte=0.0;
			double PayFeeCorp=0.0;
			double PayDaiAmt=0.0;
			// Reads the fee interest and fee principal still owed, as written by AutoPayOff,
			// rounded to cents. Both stay 0 when the putout row is missing.
			String sSql="select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.setString(1, PutoutSerialNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				PayFeeInte=NumberTools.round(rs.getDouble("payfeeinte"), 2);
				PayFeeCorp=NumberTools.round(rs.getDouble("payfeecorp"), 2);
			}
			rs.close();
			ps.close();

			String remark="";
			// A new Back_Bill number is the key of this repayment bill, and SerialNo prefixes it
			// with TransNo.
			String serialNo = DBFunction.getSerialNo("Back_Bill",
					"BillNo", "", null);
			remark=TransNo+serialNo;
			
			map=SetInputPara(map,"TransNo",TransNo);
			map=SetInputPara(map,"BillNo",serialNo);
			map=SetInputPara(map,"SerialNo",remark);
			map = SetInputPara(map,"AccDate",accDate);
			map = SetInputPara(map,"DeductType","S");
			// PutOutNo in the map is the putout serial number passed in. BillType 07 and PayDate
			// equal to accDate are set for this bill.
			map = SetInputPara(map,"PutOutNo",PutoutSerialNo);
			map = SetInputPara(map,"STerm",LoanBalance.getSTerm());
			map = SetInputPara(map,"AheadNum","0");
			map = SetInputPara(map,"BillType","07");			
			map = SetInputPara(map,"PayDate",accDate);
			map = SetInputPara(map,"SendDate",accDate+" "+StringFunction.getTodayNow().substring(11,19));
			map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
			map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
			map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
			map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
			map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
			map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
			map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
			map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
			
			//实收金额依次冲抵费用利息、费用本金，其余按顺序分配
			double remainAmt;
			// Example of the waterfall: 1000 paid, with fee interest 50, fee principal 200,
			// preInte 100, preInnerFine 30 and prePrcp 500. The remainder goes 950, 750, 650, 620,
			// 120, so PayDaiAmt is 120. A remainder equal to a step's amount clears that step and
			// leaves 0.
			double actualFeeInte;
			if(payBillAmt>PayFeeInte){
				remainAmt=payBillAmt-PayFeeInte;
				actualFeeInte=PayFeeInte;
			}else{
				actualFeeInte=payBillAmt;
				remainAmt=0d;
			}
			double actualFeeCorp;
			if(remainAmt>PayFeeCorp){
				actualFeeCorp=PayFeeCorp;
				remainAmt=remainAmt-PayFeeCorp;
			}else{
				actualFeeCorp=remainAmt;
				remainAmt=0d;
			}
			// The preInte amount is recorded under the outer interest fine key.
			double actualOutInteFine;
			if(remainAmt>preInte){
				remainAmt=remainAmt-preInte;
				actualOutInteFine=preInte;
			}else{
				actualOutInteFine=remainAmt;
				remainAmt=0d;
			}
			double actualInnerInteFine;
			if(remainAmt>preInnerFine){
				remainAmt=remainAmt-preInnerFine;
				actualInnerInteFine=preInnerFine;
			}else{
				actualInnerInteFine=remainAmt;
				remainAmt=0d;
			}
			double payForSum;
			if(remainAmt>prePrcp){
				remainAmt=remainAmt-prePrcp;
				payForSum=prePrcp;
			}else{
				payForSum=remainAmt;
				remainAmt=0d;
			}
			if(remainAmt>0){
				PayDaiAmt=remainAmt;
			}
			map = SetInputPara(map,"PayFeeCorp",NumberTools.round(actualFeeCorp,2));
			map = SetInputPara(map,"PayFeeInte",NumberTools.round(actualFeeInte,2));
			map = SetInputPara(map,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
			map = SetInputPara(map,"PayForSum",NumberTools.round(payForSum,2));
			map = SetInputPara(map,"ActualOutinteFine",actualOutInteFine);
			map = SetInputPara(map,"ActuaLinnerInteFine",actualInnerInteFine);
			
			// Reduces the stored fee amounts by what this payment covered, so a later call sees
			// only what is still owed. Example: fee interest 50 minus 50 covered leaves 0.
			PreparedStatement ps1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			ps1.setDouble(1,actualFeeInte);
			ps1.setDouble(2,actualFeeCorp);
			ps1.setString(3,PutoutSerialNo);
			ps1.executeUpdate();
			ps1.close();
			
			new CalcAheadPay().CalcBackBill(map,BackBill);
			BackBill.InsertBackBill();
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill)); 
			ledger_detail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBill.executeBatch();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			BackBill.close();
		}
		
		
		/**
		 * Posts the fee entries for a new loan. It loads the loan and its fee list, fills the map
		 * with the total fee and the type-01 fee amount, posts the ledger entries, then writes a
		 * settled type-01 bill through insertBackBillDC. Any exception rolls the connection back
		 * and is rethrown.
		 */
		public void AutoIrrPutOut(String TransNo,String PutOutNo, String accDate,Connection conn) throws Exception
		{   
			try{
				DateTools.getStringDate(accDate);
				String serialNo = DBFunction.getSerialNo("Back_Bill",
						"BillNo", "", null);
				String remark=""; //还款任务流水号
				remark=TransNo+serialNo;
				LedgerDetail ledger_detail = new LedgerDetail();
				LedgerGeneral LedgerGeneral = new LedgerGeneral();
				LoanBalance LoanBalance=new LoanBalance();
				BackBill BackBill=new BackBill();
				BackBill.OpenInsertBackBill(conn);//还款清单插入流
				LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
				ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
				LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流
				double AccountFee=0.0;
				double AccountOpenFee=0.0;
				LoanBalance.SetLoanBalance(PutOutNo,conn);
				// AccountFee is the loan's total fee value. The fee list must be set before the
				// per-code and per-type fee lookups that follow.
				AccountFee = LoanBalance.getFeeTolValue();
				AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
				LoanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(LoanBalance.getPutOutNo(),"Loan", conn));
				// The loan's PayAmount1 becomes the fee amount with code 002, and AccountOpenFee
				// the amount of fee type 01.
				LoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(LoanBalance,"002"));
				AccountOpenFee = AcctFeeInfo.getFeeAmtByType(LoanBalance,"01");
				//保存变量数据
				HashMap map=new HashMap();
				map=SetInputPara(map,"PayFeeAmt",NumberTools.round(AccountFee, 2));
				map=SetInputPara(map,"FeeAmt",AccountOpenFee);
				map=SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map=SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map=SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map=SetInputPara(map,"TransNo",TransNo);
				map=SetInputPara(map,"BillType","01");
				map=SetInputPara(map,"AccDate",accDate);
				map=SetInputPara(map,"PayDate",accDate);
				map=SetInputPara(map,"PutOutNo",PutOutNo);
				map=SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map=SetInputPara(map,"BillNo",serialNo);
				map=SetInputPara(map,"SerialNo",remark);				
				map=SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map=SetInputPara(map,"AccountFee", AccountFee);
				map=SetInputPara(map,"FeeAmt",AccountOpenFee);
				map=SetInputPara(map,"SendDate", StringFunction.getTodayNow());
				map = SetInputPara(map,"TopBusinessType", LoanBalance.getTopBusinessType());
				// The ledger entries are sent before the bill is built; insertBackBillDC sends and
				// closes the BackBill stream itself.
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				insertBackBillDC(LoanBalance,BackBill,accDate,serialNo,map);
				LoanBalance.close();
				ledger_detail.close();
				LedgerGeneral.close();
				acctFeeInfo.close();
			}catch(Exception e)
			{
				conn.rollback(); 
				throw e;
			}

		}
		
		/**
		 * Inserts a settled (status 1) type-01 bill for term 0. Every interest, fine and overdue
		 * principal amount is zero, and the fee amounts come from the map's PayFeeAmt and FeeAmt.
		 * BackBill must already be open for insert; this method sends its batch and closes it.
		 */
		public void insertBackBillDC(LoanBalance LoanBalance,BackBill BackBill,String accDate,String serialNo,HashMap<String, AttributeField> map) throws Exception
		{

			BackBill.setPutOutNo(LoanBalance.getPutOutNo());
			BackBill.setBillNo(serialNo);
			BackBill.setCurrency(LoanBalance.getCurrency());
			BackBill.setBillType("01");
			BackBill.setSTerm(0);
			BackBill.setAheadNum(0);
			BackBill.setTerm(0);
			BackBill.setPayDate(accDate);
			BackBill.setAccDate(accDate);
			BackBill.setPayInte(0d);
			BackBill.setActualInte(0d);
			BackBill.setPayInnerInte(0d);
			BackBill.setActualInnerInte(0d);
			BackBill.setPayOutInte(0d);
			BackBill.setActualOverdueCorp(0d);
			BackBill.setActualOutInte(0d);
			BackBill.setPayInnerInteFine(0d);
			BackBill.setPayOutInteFine(0d);
			BackBill.setActualInnerInteFine(0d);
			BackBill.setActualOutInteFine(0d);
			BackBill.setBillStatus("1");
			BackBill.setAccountFee(getDoubleInputPara(map,"PayFeeAmt")); 
			BackBill.setAccountOpenFee(getDoubleInputPara(map,"FeeAmt")); 
			BackBill.setSendDate(StringFunction.getTodayNow());						
			BackBill.InsertBackBill();
			BackBill.executeBatch(); 
			BackBill.close();
		}
		/**
		 * Posts an IRR prepayment bill (type 21). It finds the next unpaid term and the base date
		 * for consult-fee and deferred-fee proration, prorates the term's fees by the days
		 * elapsed, and inserts a new type-06 bill under a fresh number with its ledger entries.
		 * The source bill row is read here but not updated.
		 */
		public void HandIRRAheadPayAcc(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception{
			String remark = "";
			String PutOutNo = "";
			String AccDate = "";
			String TransSchannel="";
			int PutoutDay=0;
			double FeeDeferredValue=0d; 
			double FeeInte=0d;
			double PayAmount1=0d;
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance = new LoanBalance();
			BackBill BackBill = new BackBill();
			LoanBackStatus LoanBackStatus = new LoanBackStatus();
			BackBill.OpenUpdateBackBill(Conn);
			LoanBalance.OpenUpdateLoanBalance(Conn);
			LoanBackStatus.OpenInsertLoanBackStatus(Conn);
			LoanBackStatus.OpenDeleteLoanBackStatus(Conn);
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
			BackBill.OpenInsertBackBill(Conn);//还款清单插入流
			// Reads the prepayment bill's loan, accounting date and channel. If no type-21 bill
			// matches, PutOutNo and AccDate stay empty.
			String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
			Statement st = Conn.createStatement();
			ResultSet rs = st.executeQuery(sSql);
			if(rs.next()){
				PutOutNo = rs.getString("PutOutNo");
				rs.getDouble("ActualOverdueCorp");
				AccDate = rs.getString("AccDate");
				TransSchannel = rs.getString("TranSchannel");
			}
			rs.close();
			st.close();
			LoanBalance.SetLoanBalance(PutOutNo,Conn);//更新LoanBalance
			// Reads the term after the last term due before AccDate, skipping term 999. Example:
			// with terms 1 to 3 already due it reads term 4; nvl makes it term 1 when none is due.
			PreparedStatement ps2=Conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from " +
					"loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  " +
					"where putoutno=? and sterm<>999 and paydate<?)");
			ps2.setString(1, PutOutNo);
			ps2.setString(2, PutOutNo);
			ps2.setString(3, AccDate);
			ResultSet rs2 = ps2.executeQuery();
			if(rs2.next()){
				PutoutDay = rs2.getInt("putoutday");
				FeeDeferredValue = rs2.getDouble("feedeferredvalue");
				FeeInte = rs2.getDouble("feeinte");
				PayAmount1=rs2.getDouble("payamount1");
			}
			rs2.close();
			ps2.close();
			
			double dConDeferredValue;
			double dFeeTolValue;
			String sPayDate;
			// The proration base on term 1 is the fee list, total fee value and putout date. On
			// later terms, the latest term due by AccDate gives the remaining consult fee,
			// remaining fee principal and its pay date; when no such term exists, the fee list is
			// used again.
			if(LoanBalance.getSTerm()==1)
			{
				LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(),"Loan", Conn));
				dConDeferredValue  = AcctFeeInfo.getFeeAmtByType(LoanBalance,"01");
				dFeeTolValue  = LoanBalance.getFeeTolValue();
				sPayDate = LoanBalance.getPutOutDate();
			}
			else{
				String latestConfeeSql = "select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and sterm<>999 and paydate<=?)";
				PreparedStatement latestConfeePS = Conn.prepareStatement(latestConfeeSql);
				latestConfeePS.setString(1, PutOutNo);
				latestConfeePS.setString(2, PutOutNo);
				latestConfeePS.setString(3, AccDate);
				ResultSet latestConfeeResult = latestConfeePS.executeQuery();
				if(latestConfeeResult.next()){
					dConDeferredValue = latestConfeeResult.getDouble("confeeremain");
					dFeeTolValue = latestConfeeResult.getDouble("feeremaincorp");
					sPayDate = latestConfeeResult.getString("paydate");
				}else{
					//找不到时重新计算
					LoanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(LoanBalance.getPutOutNo(),"Loan", Conn));
					dConDeferredValue  = AcctFeeInfo.getFeeAmtByType(LoanBalance,"01");
					dFeeTolValue  = LoanBalance.getFeeTolValue();
					sPayDate = LoanBalance.getPutOutDate();
				}	
				latestConfeeResult.close();
				latestConfeePS.close();
			}

			// Reads the same type-21 bill again, now requiring status 0. If no open bill matches,
			// nothing is posted.
			String sql2 ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
			",PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' "; 
			PreparedStatement ps3 = Conn.prepareStatement(sql2);
			ps3.setString(1, BillNo);
			ResultSet rs1 = ps3.executeQuery();
			if(rs1.next())
			{
				// The inserted bill gets a new Back_Bill number, while SerialNo keeps TransNo plus
				// the source bill number, which links the two bills.
				String serialNo = DBFunction.getSerialNo("Back_Bill",
						"BillNo", "", null);
				remark=TransNo+BillNo;
				
				//保存变量数据
				HashMap map=new HashMap();
				map=SetInputPara(map,"TransNo",TransNo);
				map=SetInputPara(map,"BillNo",serialNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs1.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs1.getString("PutOutNo"));
				map = SetInputPara(map,"STerm",rs1.getInt("STerm"));
				map = SetInputPara(map,"Term",rs1.getInt("STerm"));
				map = SetInputPara(map,"BillType","06");
				map = SetInputPara(map,"PayDate",rs1.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs1.getString("SendDate"));
				
				// The loan's prepayment count goes up by one, and the new count becomes the bill's
				// AheadNum.
				LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);
				
				map = SetInputPara(map,"AheadNum",LoanBalance.getAheadNum());				
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map=SetInputPara(map,"PayInte",rs1.getDouble("PayInte"));
				map=SetInputPara(map,"ActualInte",rs1.getDouble("ActualInte"));
				map=SetInputPara(map,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
				map = SetInputPara(map,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
				map=SetInputPara(map,"PayAmount1",rs1.getDouble("PayAmount1"));
				map=SetInputPara(map,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map = SetInputPara(map,"Poundage",rs1.getDouble("Poundage"));
				map = SetInputPara(map,"batchserialno",rs1.getString("batchserialno")); 
				map = SetInputPara(map,"TranSchannel",TransSchannel);
				map = SetInputPara(map, "PeriodAmount1", rs1.getDouble("ActualPayAmount1")); 
				// dDateDiff counts the days from the proration base date to the bill's accounting
				// date.
				int dDateDiff = DateTools.getDays(sPayDate, rs1.getString("AccDate"));
				// When no term-1 row is due on or after AccDate, the divisor becomes 30 instead of
				// the next term's putoutday.
				String sSqlF="select 1 from loanback_status ls where ls.putoutno=? and ls.paydate>='"+rs1.getString("AccDate")+"' and sterm='1' ";
				PreparedStatement psF=Conn.prepareStatement(sSqlF);
				psF.setString(1,PutOutNo);
				ResultSet rsF = psF.executeQuery();
				if(!rsF.next())
				{
					PutoutDay=30;
				}
				rsF.close();
				psF.close();
				
				// The deferred fee earned so far is FeeDeferredValue / PutoutDay * dDateDiff.
				// Example: 600 with a 30-day divisor after 12 days gives 240.
				double dMonyInte = FeeDeferredValue/PutoutDay*dDateDiff;
				map = SetInputPara(map, "MonyInte", NumberTools.round(dMonyInte, 2));
				map = SetInputPara(map, "PayMonyInte", NumberTools.round(FeeInte/PutoutDay*dDateDiff, 2));
				map = SetInputPara(map, "ConFeeInte", NumberTools.round(dConDeferredValue, 2));
				
				double dBalance = 0.0d;
				HashMap cashFlowMap = LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),Conn);
				if(cashFlowMap.size()>0){
					// The deferred-fee balance comes from subject 240103002 for business type 020
					// with one bank code, and from 240101002 otherwise. It stays 0 when the loan
					// has no ledger balances.
					if("020".equals(LoanBalance.getTopBusinessType())&&"RL20151210000001".equals(LoanBalance.getBankCodeNo())){
						dBalance = (Double)cashFlowMap.get("240103002");
					}else{
						dBalance = (Double)cashFlowMap.get("240101002");
					}
				}
				// PayDeferFee is the part still unamortised. Example: a balance of 1000 less 240
				// earned gives 760.
				map = SetInputPara(map,"PayDeferFee", NumberTools.round(dBalance-dMonyInte, 2));
				map = SetInputPara(map,"PayFeeInte", NumberTools.round(FeeInte/PutoutDay*dDateDiff, 2));
				map = SetInputPara(map,"PayFeeCorp", NumberTools.round(dFeeTolValue, 2));
				map = SetInputPara(map,"LateFeeAmt", rs1.getDouble("Poundage"));
				// PayFeeCorpInte adds the late fee (Poundage) to the fee actually paid.
				// PayPauntFeeAmt prorates the term fee over a fixed 30 days. Example: 90 over 10
				// days gives 30.
				map = SetInputPara(map,"PayFeeCorpInte", rs1.getDouble("Poundage")+rs1.getDouble("ActualPayAmount1"));
				map = SetInputPara(map,"PayPauntFeeAmt",NumberTools.round(PayAmount1/30*dDateDiff, 2));
				
				new CalcAheadPay().CalcBackBill(map,BackBill);
				// The source bill's batch serial number is set on the new bill after CalcBackBill
				// has filled it.
				BackBill.setBatchSerialNo(getStringInputPara(map, "batchserialno"));
				BackBill.InsertBackBill();
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs1 != null){rs1.close();}
			if (ps3 != null){ps3.close();}
		}
		/**
		 * 提前还款记账
		 */
		public void HandAheadPayAcc(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception{
			// Posts a principal prepayment from a type-21 bill. After checking the amount against
			// the loan balance, it backs up the schedule and removes it through
			// DeleteLoanBackStatus. It then inserts the rows rebuilt by CalcAheadPay and updates
			// the source bill, the loan balance and the ledger.
			String remark = "";
			String PutOutNo = "";
			String TransSchannel="";
			double dActualOverdueCorp=0d;
		
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance = new LoanBalance();
			BackBill BackBill = new BackBill();
			LoanBackStatus LoanBackStatus = new LoanBackStatus();
			BackBill.OpenUpdateBackBill(Conn);
			LoanBalance.OpenUpdateLoanBalance(Conn);
			LoanBackStatus.OpenInsertLoanBackStatus(Conn);
			LoanBackStatus.OpenDeleteLoanBackStatus(Conn);
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		
			LoanBackStatus.OpenDeleteLoanBackStatusTemp(Conn);
			LoanBackStatus.OpenInsertLoanBackStatusTemp(Conn);
			String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
			Statement st = Conn.createStatement();
			ResultSet rs = st.executeQuery(sSql);
			if(rs.next()){
				PutOutNo = rs.getString("PutOutNo");
				dActualOverdueCorp=rs.getDouble("ActualOverdueCorp");
				TransSchannel=rs.getString("TranSchannel");
			}
			rs.close();
			st.close();
			LoanBalance.SetLoanBalance(PutOutNo,Conn);//更新LoanBalance

			// Except for one line id, a prepaid principal above the normal plus overdue balance
			// stops the posting before anything is written. Both sides are rounded to cents first,
			// so 5000.004 against 5000.00 counts as equal and passes.
			if(!"RL20150629000003".equals(LoanBalance.getLineID()))
			{
				if( NumberTools.round(dActualOverdueCorp,2) > NumberTools.round(LoanBalance.getNormalBalance() + LoanBalance.getOverDueBalance(),2) )
				{
					throw new Exception("借据号"+PutOutNo+"提前还款本金大于正常余额，请检查！");
				}
			}
			// The schedule is copied to the temp table, after its old copy there is removed,
			// before DeleteLoanBackStatus runs. The prior schedule therefore remains in the temp
			// table.
			LoanBackStatus.DeleteLoanBackStatusTemp(PutOutNo,Conn);
			LoanBackStatus.InsertLoanBackStatusTemp(PutOutNo,Conn);

			LoanBackStatus.DeleteLoanBackStatus(PutOutNo,PayDate,Conn);

			String sSql2 ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
			",PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' "; 
			PreparedStatement ps2 = Conn.prepareStatement(sSql2);
			ps2.setString(1, BillNo);
			ResultSet rs1 = ps2.executeQuery();
			if(rs1.next())
			{
				remark=TransNo+BillNo;
				
				//保存变量数据
				HashMap map=new HashMap();
				map=SetInputPara(map,"TransNo",TransNo);
				map=SetInputPara(map,"BillNo",BillNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs1.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs1.getString("PutOutNo"));
				map = SetInputPara(map,"STerm",rs1.getInt("STerm"));
				map = SetInputPara(map,"Term",rs1.getInt("STerm"));
				map = SetInputPara(map,"BillType",rs1.getString("BillType"));
				map = SetInputPara(map,"PayDate",rs1.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs1.getString("SendDate"));
				
				LoanBalance.setAheadNum(LoanBalance.getAheadNum()+1);
				
				map = SetInputPara(map,"AheadNum",LoanBalance.getAheadNum());				
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map=SetInputPara(map,"PayInte",rs1.getDouble("PayInte"));
				map=SetInputPara(map,"ActualInte",rs1.getDouble("ActualInte"));
				map=SetInputPara(map,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
				map = SetInputPara(map,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
				map=SetInputPara(map,"PayAmount1",rs1.getDouble("PayAmount1"));
				map=SetInputPara(map,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map = SetInputPara(map,"Poundage",rs1.getDouble("Poundage"));
				map = SetInputPara(map, "PeriodAmount1", rs1.getDouble("ActualPayAmount1")); 
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map = SetInputPara(map,"TranSchannel",TransSchannel);
				
				// FeeInte is the fee actually paid minus the ledger balance of subject 112205004
				// for business type 020 with one bank code, or of subject 112201001 otherwise.
				HashMap cashFlowMap = LedgerGeneral.getBalance(PutOutNo,"LAS",Conn);
				double dBalance = 0.0d;
				if("020".equals(LoanBalance.getTopBusinessType())&&"RL20151210000001".equals(LoanBalance.getBankCodeNo())){
					dBalance = NumberTools.toDouble((Double)cashFlowMap.get("112205004"));
				}else{
					dBalance = NumberTools.toDouble((Double)cashFlowMap.get("112201001"));
				}
				map = SetInputPara(map,"FeeInte", rs1.getDouble("ActualPayAmount1")-dBalance);
				
				double AvgFeeAmt = 0.0;
				// AvgFeeAmt is the balance of subject 240101001 for one bank code with business
				// type 1010160, and 0 for every other loan.
				if(LoanBalance.getBankCodeNo().equals("RL20150105000002") && LoanBalance.getBusinessType().equals("1010160")){
					AvgFeeAmt = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),Conn).get("240101001")).doubleValue());
				}
				map = SetInputPara(map,"AvgFeeAmt", AvgFeeAmt);
				map = SetInputPara(map,"AvgInte",0.0);
								
				CalcAheadPay calAheadPay = new CalcAheadPay();
				calAheadPay.CalcBackBill(map,BackBill);
				// CalcLoanBackStatus and CalcPreLoanBalance build the replacement schedule and the
				// new balance from the same map, including the incremented AheadNum.
				calAheadPay.CalcLoanBackStatus(map,LoanBackStatus);
				calAheadPay.CalcPreLoanBalance(map,LoanBalance);
				LoanBackStatus.InsertLoanBackStatus();
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				// The source bill is updated in place, and its BillNo stays the one passed in.
				BackBill.UpdateBackBill();
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}
			BackBill.close();
			LoanBackStatus.close();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs1 != null){rs1.close();}
			if (ps2 != null){ps2.close();}
		}
		
		/**
		 * Posts a waiver taken from a type-21 bill as a new bill under a fresh number. Transaction
		 * 2006 writes type 16 and transaction 2005 type 15, each with the source bill's waiver
		 * amounts. Other transaction codes set no BillType or waiver amounts. The source bill is
		 * selected regardless of its status and is not updated.
		 */
		public void HandFreePayAmount(String TransNo, String BillNo, String PayDate, Connection conn) throws Exception{
			String remark = "";
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance = new LoanBalance();
			BackBill BackBill = new BackBill();
			String serialNo = DBFunction.getSerialNo("Back_Bill",
					"BillNo", "", null);
			
			BackBill.OpenUpdateBackBill(conn);
			BackBill.OpenInsertBackBill(conn);
			ledger_detail.OpenInsertLedgerDetail(conn);
			// The general ledger opens separate update and insert streams here, instead of the
			// combined stream used by the other methods.
			LedgerGeneral.OpenUpdateLedgerGeneral(conn);
			LedgerGeneral.OpenInsertLedgerGeneral(conn);
			
		    String sql ="Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
			",PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine" +
			",ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney," +
			"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus" +
			",FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,Transchannel  " +
			" FROM Back_Bill WHERE BillType='21' and BillNo=?  ";
	
			
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				
				remark=TransNo+serialNo;
				//保存变量数据
				HashMap map=new HashMap();
				map=SetInputPara(map,"TransNo",TransNo);
				map = SetInputPara(map,"BillNo",serialNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"STerm",rs.getInt("STerm"));
				map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
				
				
				if(TransNo.equals("2006"))
				{
					map = SetInputPara(map,"BillType","16");
					map = SetInputPara(map,"FreePayAmount",rs.getDouble("FreePayAmount"));
					map = SetInputPara(map,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
					map = SetInputPara(map,"FreePayCorp",rs.getDouble("FreePayCorp"));
					map = SetInputPara(map,"FreePayInte",rs.getDouble("FreePayInte"));
					map = SetInputPara(map,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
					map = SetInputPara(map,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
				}
				if(TransNo.equals("2005"))
				 {
					map = SetInputPara(map,"BillType","15");
					map = SetInputPara(map,"FreePayAmount",rs.getDouble("FreePayAmount"));
					map = SetInputPara(map,"FreeConsultAmount",rs.getDouble("FreeConsultAmount"));
					map = SetInputPara(map,"FreePayCorp",rs.getDouble("FreePayCorp"));
					map = SetInputPara(map,"FreePayInte",rs.getDouble("FreePayInte"));
					map = SetInputPara(map,"FreeBankPayCorp",rs.getDouble("FreeBankPayCorp"));
					map = SetInputPara(map,"FreeBankPayInte",rs.getDouble("FreeBankPayInte"));
				 }
				map = SetInputPara(map,"TranSchannel",rs.getString("Transchannel"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));			
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),conn);//更新LoanBalance
				
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				
				new CalcAheadPay().CalcBackBill(map,BackBill);
				BackBill.InsertBackBill();
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("BackBill", BackBill).register("LoanBalance", LoanBalance));
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);
			}
			BackBill.close();
			LoanBalance.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}
		
		/**
		 * Posts a consult fee payment from an open bill as a new bill under a fresh Back_Bill
		 * number with DeductType B. No balance check runs before the posting, unlike
		 * HandPayConFee.
		 */
		public void IRRHandPayConFee(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception
		{
			String remark="";       
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			BackBill.OpenInsertBackBill(Conn);//还款清单插入流
			LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
			HashMap map=new HashMap();
			PreparedStatement ps=Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate" +
					",ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				//保存变量数据
				String serialNo = DBFunction.getSerialNo("Back_Bill",
						"BillNo", "", null);
				remark=TransNo+serialNo;
				map=SetInputPara(map,"TransNo",TransNo);
				map = SetInputPara(map,"BillNo",serialNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","B");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"BillType",rs.getString("BillType"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));	
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);					
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"DisDate",LoanBalance.getDisDate());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());			
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());	
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"ConsultFee",rs.getDouble("ConsultFee"));
				map = SetInputPara(map,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				map = SetInputPara(map,"TopBusinessType", LoanBalance.getTopBusinessType());			
				map = SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				// CalcBackBill fills the new bill from ConsultFee, ActualConsultFee and the loan
				// attributes. LoanBalance is then queued for update with whatever values it holds.
				new CalcLoanPay().CalcBackBill(map,BackBill);			
				BackBill.InsertBackBill();			
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}

			BackBill.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}

		}
		
		
		
		/**
		 * Posts a consult fee payment onto the existing open bill. checkBalance rejects it when
		 * the bill's InteSubjectNo subject lacks a balance at least equal to the consult fee paid;
		 * otherwise the bill and the loan are updated and the ledger entries written.
		 */
		public void HandPayConFee(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception
		{
			String remark="";       
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			BackBill.OpenUpdateBackBill(Conn);//还款清单更新流
			LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
			HashMap map=new HashMap();
			PreparedStatement ps=Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate" +
					",ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{				
				// The check runs before anything is queued, so a rejected bill posts nothing.
				if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),Conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				remark=TransNo+BillNo;
				
				//保存变量数据
				map=SetInputPara(map,"TransNo",TransNo);
				map = SetInputPara(map,"BillNo",BillNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"BillType",rs.getString("BillType"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));	
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);					
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"DisDate",LoanBalance.getDisDate());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());			
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());	
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"ConsultFee",rs.getDouble("ConsultFee"));
				map = SetInputPara(map,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				map = SetInputPara(map,"TopBusinessType", LoanBalance.getTopBusinessType());			
				map = SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				new CalcLoanPay().CalcBackBill(map,BackBill);			
				BackBill.UpdateBackBill();			
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}

			BackBill.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}
		
		
		
		/**
		 * Reposts an already settled bill (status 1) as a new type-00 bill that carries the source
		 * bill's consult fee and fee amounts. Its number and serial are both TransNo followed by
		 * the source bill number.
		 */
		public void IRRHandPrePayConFee(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception
		{
			String remark="";       
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			BackBill.OpenUpdateBackBill(Conn);//还款清单更新流
			LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
			BackBill.OpenInsertBackBill(Conn);//还款清单插入流
			HashMap map=new HashMap();
			PreparedStatement ps=Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate" +
					",ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				//保存变量数据
				remark=TransNo+BillNo;
				map=SetInputPara(map,"TransNo",TransNo);
				// BillNo in the map is TransNo plus the source number, so the inserted bill's key
				// differs from the source key whenever TransNo is not empty.
				map = SetInputPara(map,"BillNo",remark);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"BillType","00");
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));	
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);					
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"DisDate",LoanBalance.getDisDate());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());			
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());	
				map = SetInputPara(map,"ConsultFee",rs.getDouble("ConsultFee"));
				map = SetInputPara(map,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				map = SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
				map = SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map = SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				new CalcLoanPay().CalcBackBill(map,BackBill);			
				BackBill.InsertBackBill();			
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}
			BackBill.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}
		
		
		/**
		 * Posts a prepaid consult fee and fee onto the existing open bill after checking both
		 * amounts against their ledger subjects.
		 */
		public void HandPrePayConFee(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception
		{
			String remark="";       
			LedgerDetail ledger_detail = new LedgerDetail();
			LedgerGeneral LedgerGeneral = new LedgerGeneral();
			LoanBalance LoanBalance=new LoanBalance();
			BackBill BackBill=new BackBill();
			BackBill.OpenUpdateBackBill(Conn);//还款清单更新流
			LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
			ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
			LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
			HashMap map=new HashMap();
			PreparedStatement ps=Conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate" +
					",ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			ps.setString(1, BillNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next())
			{
				LoanBalance.SetLoanBalance(rs.getString("PutOutNo"),Conn);
				//检测是否还款
				if("020".equals(LoanBalance.getTopBusinessType())&&"RL20151210000001".equals(LoanBalance.getBankCodeNo())){
					if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),Conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),Conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}else{
					if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),Conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),Conn)) throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				
				remark=TransNo+BillNo;
				
				//保存变量数据
				map=SetInputPara(map,"TransNo",TransNo);
				map = SetInputPara(map,"BillNo",BillNo);
				map = SetInputPara(map,"SerialNo",remark);
				map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
				map = SetInputPara(map,"DeductType","S");
				map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
				map = SetInputPara(map,"BillType",rs.getString("BillType"));
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
				map = SetInputPara(map,"SendDate",rs.getString("SendDate"));	
				LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);					
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"DisDate",LoanBalance.getDisDate());
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());			
				map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());	
				map = SetInputPara(map,"ConsultFee",rs.getDouble("ConsultFee"));
				map = SetInputPara(map,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				map = SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
				map = SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
				map = SetInputPara(map,"TranSchannel",rs.getString("transchannel"));
				new CalcLoanPay().CalcBackBill(map,BackBill);			
				BackBill.UpdateBackBill();			
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				UpdateLedgerGeneral u=new UpdateLedgerGeneral();
				u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			}
			BackBill.close();
			ledger_detail.close();
			LedgerGeneral.close();
			if (rs != null){rs.close();}
			if (ps != null){ps.close();}
		}
	
	
	
	/**
	 * 生成交易序列
	 */
	private String getAccountNo(Connection conn) throws Exception {
		// 直接调SEQ_CLEAN
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}
	
	/**
	 * Records a regular repayment like HandPayAcc, but without ledger entries. After check accepts
	 * the bill, the bill, its schedule row and the loan balance are updated in place, and the
	 * general ledger is rebuilt for the loan.
	 */
	public void HandPayAccDC(String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception
	{
		String remark="";      
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenUpdateBackBill(Conn);//还款清单更新流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBackStatus.OpenInsertLoanBackStatus(Conn);//收款记账新增流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流

		HashMap map=new HashMap();
		
		PreparedStatement ps=Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency" +
				",SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine" +
				",ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next())
		{
			 // Applies the same duplicate rule as HandPayAcc: if no schedule row can absorb the
			 // amounts, the exception is thrown before any update.
			 if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), 
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),Conn))  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			 remark=TransNo+BillNo;
			//保存变量数据
			map=SetInputPara(map,"TransNo",TransNo);
			map = SetInputPara(map,"BillNo",BillNo);
			map = SetInputPara(map,"SerialNo",remark);
			map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
			map = SetInputPara(map,"DeductType","S");
			map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
			map = SetInputPara(map,"STerm",rs.getInt("STerm"));
			map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
			map = SetInputPara(map,"BillType",rs.getString("BillType"));
			map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
			map = SetInputPara(map,"SendDate",rs.getString("SendDate"));	
			LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);					
			map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
			map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
			map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());			
			map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
			map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());			
			map = SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
			map = SetInputPara(map,"ActualInte",rs.getDouble("ActualInte"));	
			map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"));					
			map = SetInputPara(map,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"));	
			map = SetInputPara(map,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map,"ActualOutInte",rs.getDouble("ActualOutInte"));
			map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"));	
			map = SetInputPara(map,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			map = SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			map = SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
			map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
			map=SetInputPara(map,"PayMoney", rs.getDouble("PayMoney"));
			map=SetInputPara(map,"ActualPayMoney", rs.getDouble("ActualPayMoney"));
			map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
			CalcLoanPay calLoanPay = new CalcLoanPay();
			calLoanPay.CalcBackBill(map,BackBill);			
			calLoanPay.CalcLoanBackStatus(map,LoanBackStatus);
			calLoanPay.CalcLoanBalance(map,LoanBalance);
			LoanBackStatus.UpdateSql();//更新待扣款信息			
			BackBill.UpdateBackBill();			
			LoanBalance.UpdateLoanBalance();//更新LoanBalance
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			UpdateLedgerGeneral u=new UpdateLedgerGeneral();
			u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
		}
		
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		if (rs != null){rs.close();}
		if (ps != null){ps.close();}
		
	}
	
	
	/**
	 * 批量正常还款记账
	 */
	public void BatchPayAcc(String TransNo, String AccDate, Connection Conn) throws Exception
	{
		// Uses payment channel 10 as the ReturnChannel of every bill.
		BatchPayAcc(TransNo, AccDate, "10", Conn);
	}
	
	/**
	 * 批量正常还款记账
	 */
	public void BatchPayAcc(String TransNo, String AccDate, String PayChannel, Connection Conn) throws Exception
	{
		// The raw date goes into the bills as AccDate, and the converted form prefixes the
		// generated bill numbers.
		String orignalAccDate = AccDate;
		AccDate = DateTools.getStringDate(AccDate);
		//批处理生成BACK_BILL表的唯一键BillNo
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", AccDate, 8, Conn);
		
		String AccountNo = "";
		String PutOutNo = "";
		String lastPutOutNo = "";
		String remark="";      
		ArrayList PutOutNoArray = new ArrayList();
		int j = 0;
		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBill2 = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		DeductData DeductData=new DeductData();
		
		BackBill.OpenInsertBackBill(Conn);//还款清单插入流
		BackBill2.OpenUpdateBackBill(Conn);//还款清单更新流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		DeductData.OpenDeleteDeductData(Conn);//扣款临时表删除流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		
		// The loan lookup is prepared once and reused each time a new loan number appears.
		PreparedStatement ps=Conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
		
		// Returns deduction rows with a positive total collected amount, for active loans (status
		// 0 or 1) not under a transfer contract. Rows are sorted by loan and term, so each loan's
		// rows arrive together.
		PreparedStatement ps2=Conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno "
				+" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+"
				+"  dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "
				+" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm");
		
		ResultSet rs2 = ps2.executeQuery();
		try{
			while (rs2.next()) {
				PutOutNo = rs2.getString("PutOutNo");
				// The loan row is reloaded only when the loan number changes, which relies on the
				// ORDER BY above. The same LoanBalance object then serves all terms of that loan.
				if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo))
				{	
					//贷款信息
					ps.setString(1, PutOutNo);
					ResultSet rs = ps.executeQuery();
					if (rs.next()) {
						LoanBalance.SetLoanBalance(rs);
					}
					rs.close();
					lastPutOutNo = PutOutNo;
				}

				HashMap map = new HashMap();
				double PayOverdueCorp = rs2.getDouble("PayOverdueCorp");
				double ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
				double PayInte = rs2.getDouble("PayInte");
				double ActualInte = rs2.getDouble("ActualInte");
				double PayInnerInte = rs2.getDouble("PayInnerInte");
				double ActualInnerInte = rs2.getDouble("ActualInnerInte");
				double PayOutInte = rs2.getDouble("PayOutInte");
				double ActualOutInte = rs2.getDouble("ActualOutInte");
				double PayInnerInteFine = rs2.getDouble("PayInnerInteFine");
				double ActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
				double PayOutInteFine = rs2.getDouble("PayOutInteFine");
				double ActualOutInteFine = rs2.getDouble("ActualOutInteFine");
				double PayAmount1 = rs2.getDouble("PayAmount1");
				double ActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
				// ActualAmount1 is the money collected; the Actual* columns read above act as the
				// cap for each component.
				double ActualAmount1 = rs2.getDouble("ActualAmount1");
				rs2.getDouble("ActualAmount2");
				rs2.getDouble("ActualAmount3");
				String DeductAccNo = rs2.getString("DeductAccNo");
				rs2.getString("DeductAccNo1");
				rs2.getString("DeductAccNo2");

				map = SetInputPara(map, "LoanTerm", LoanBalance.getLoanTerm());
				map = SetInputPara(map, "BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map, "PayCurrentCorp",rs2.getDouble("PayCurrentCorp"), false);
				map = SetInputPara(map, "PayInte",PayInte);
				map = SetInputPara(map, "ActualCurrentCorp",rs2.getDouble("ActualCurrentCorp"), false);
				map = SetInputPara(map, "PayDefaultCorp",rs2.getDouble("PayDefaultCorp"), false);
				map = SetInputPara(map, "PayInnerInte",PayInnerInte, false);
				map = SetInputPara(map, "ActualDefaultCorp",rs2.getDouble("ActualDefaultCorp"), false);
				map = SetInputPara(map, "PayOverdueCorp",PayOverdueCorp, false);
				map = SetInputPara(map, "PayOutInte",PayOutInte, false);
				map = SetInputPara(map, "PayInnerInteFine",PayInnerInteFine, false);
				map = SetInputPara(map, "PayOutInteFine",PayOutInteFine, false);
				map = SetInputPara(map, "OrgID", LoanBalance.getOrgID(), false);
				map = SetInputPara(map, "GracePeriod", LoanBalance.getGracePeriod(), false);
				map = SetInputPara(map, "TransNo", TransNo, false);		
				map = SetInputPara(map, "BillType", "22", false);
				map = SetInputPara(map, "AccountFlag", rs2.getString("AccountFlag"), false);
				map = SetInputPara(map, "AccDate", orignalAccDate, false);
				map = SetInputPara(map, "DeductType", "B", false);
				map = SetInputPara(map, "ReturnChannel", PayChannel, false);
				map = SetInputPara(map, "PutOutNo", PutOutNo, false);
				map = SetInputPara(map, "STerm", rs2.getInt("STerm"), false);
				map = SetInputPara(map, "AheadNum", rs2.getInt("AheadNum"), false);
				map = SetInputPara(map, "PayDate", rs2.getString("PayDate"), false);
				map = SetInputPara(map, "Currency", LoanBalance.getCurrency(), false);
				map = SetInputPara(map, "DeductAccNo1", "", false);
				map = SetInputPara(map, "DeductAccNo2", "", false);
				map = SetInputPara(map, "PayAmount1", PayAmount1, false);

				// A bill is posted only when money was collected. Bill numbers continue from
				// MaxNo: 41 becomes 42 and is appended as 00000042 to the converted date.
				if(ActualAmount1>0){
					MaxNo++;
					AccountNo = AccDate + NumberTools.lPad(MaxNo, 8, '0');
					remark=TransNo+AccountNo;

					//实还金额依次分配至费用、罚息、利息和本金
					double RemainAmount;
					// Collected money clears the fee first, then outer fine, inner fine, outer
					// interest, inner interest, interest and overdue principal. Example: 100
					// collected with caps fee 10, outer fine 5, interest 30, principal 100 and
					// zero elsewhere gives fee 10, fine 5, interest 30 and principal 55.
					if(ActualAmount1>ActualPayAmount1){
						RemainAmount=ActualAmount1-ActualPayAmount1;
						map = SetInputPara(map,"ActualPayAmount1",ActualPayAmount1);
					}else{
						map = SetInputPara(map,"ActualPayAmount1",ActualAmount1);
						RemainAmount=0d;
					}
					if(RemainAmount>ActualOutInteFine){
						RemainAmount=RemainAmount-ActualOutInteFine;
						map = SetInputPara(map,"ActualOutInteFine",ActualOutInteFine);
					}else{
						map = SetInputPara(map,"ActualOutInteFine",RemainAmount);
						RemainAmount=0d;
					}
					if(RemainAmount>ActualInnerInteFine){
						RemainAmount=RemainAmount-ActualInnerInteFine;
						map = SetInputPara(map,"ActualInnerInteFine",ActualInnerInteFine);
					}else{
						map = SetInputPara(map,"ActualInnerInteFine",RemainAmount);
						RemainAmount=0d;
					}
					if(RemainAmount>ActualOutInte){
						RemainAmount=RemainAmount-ActualOutInte;
						map = SetInputPara(map,"ActualOutInte",ActualOutInte);
					}else{
						map = SetInputPara(map,"ActualOutInte",RemainAmount);
						RemainAmount=0d;
					}
					if(RemainAmount>ActualInnerInte){
						RemainAmount=RemainAmount-ActualInnerInte;
						map = SetInputPara(map,"ActualInnerInte",ActualInnerInte);
					}else{
						map = SetInputPara(map,"ActualInnerInte",RemainAmount);
						RemainAmount=0d;
					}
					if(RemainAmount>ActualInte){
						RemainAmount=RemainAmount-ActualInte;
						map = SetInputPara(map,"ActualInte",ActualInte);
					}else{
						map = SetInputPara(map,"ActualInte",RemainAmount);
						RemainAmount=0d;
					}
					// Money left over after the principal cap is not assigned to any component.
					if(RemainAmount>ActualOverdueCorp){
						map = SetInputPara(map,"ActualOverdueCorp",ActualOverdueCorp);
					}else{
						map = SetInputPara(map,"ActualOverdueCorp",RemainAmount);
					}

					map = SetInputPara(map,"BillNo",AccountNo, false);
					map = SetInputPara(map,"SerialNo",remark, false);
					map = SetInputPara(map,"DeductAccNo",DeductAccNo, false);
					map = SetInputPara(map,"LoanBalance",LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(), false);
					map = SetInputPara(map,"OverDueInte",rs2.getDouble("OverDueInte"), false);
					CalcLoanPay calLoanPay = new CalcLoanPay();
					calLoanPay.CalcBackBill(map,BackBill);
					calLoanPay.CalcLoanBackStatus(map,LoanBackStatus);
					calLoanPay.CalcLoanBalance(map,LoanBalance);

					LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
					BackBill.InsertBackBill();
					LoanBackStatus.UpdateSql();//更新待扣款信息			
					LoanBalance.UpdateLoanBalance();//更新LoanBalance
					// PutOutNoArray collects bill numbers, not loan numbers, for
					// batchUpdateInteFine.
					PutOutNoArray.add(AccountNo);
					j++;
				}
				// The deduction row is queued for deletion whether or not it produced a bill.
				DeductData.DeleteDeductData(PutOutNo,getIntInputPara(map, "STerm"),getIntInputPara(map, "AheadNum"),rs2.getString("AccountFlag"));
				// After 500 posted bills, every batch is sent, batchUpdateInteFine runs on the
				// collected bill numbers, and the work is committed. A later failure rolls back
				// only the work done after the last commit.
				if(j>=500){
					j=0;
					BackBill.executeBatch();
					LoanBackStatus.executeBatch();
					LoanBalance.executeBatch();
					DeductData.executeBatch();
					ledger_detail.executeBatch();
					LedgerGeneral.executeBatch();

					BackBill2.batchUpdateInteFine(PutOutNoArray,Conn);
					Conn.commit();

					PutOutNoArray.clear();
				}
			}		

			// The last partial group goes through the same flush, bill update and commit.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			DeductData.executeBatch();
			ledger_detail.executeBatch();
			LedgerGeneral.executeBatch();

			BackBill2.batchUpdateInteFine(PutOutNoArray,Conn);
			PutOutNoArray.clear();
			
			Conn.commit();
			BackBill.close();
			BackBill2.close();
			LoanBackStatus.close();
			LoanBalance.close();
			DeductData.close();
			ledger_detail.close();
			LedgerGeneral.close();

			rs2.close();
			ps.close();
			ps2.close();
		}catch(Exception e){
			Conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 垫付利息批量正常还款记账
	 */
	public void BatchPayAccLF(String TransNo, String AccDate, Connection Conn) throws Exception
	{
		// Posts the due amount of every schedule row falling due on the accounting date as a
		// type-11 bill, without reading any collected money. It covers mode-2 loans in status 0, 1
		// or 10 with no common flag.
		String orignalAccDate = AccDate;
		AccDate = DateTools.getStringDate(AccDate);
		//批处理生成BACK_BILL表的唯一键BillNo
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", AccDate, 8, Conn);
		
		String AccountNo = "";
		String PutOutNo = "";
		String lastPutOutNo = "";
		String remark="";      
		ArrayList PutOutNoArray = new ArrayList();
		
		int j = 0;

		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		BackBill BackBill2 = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		BackBill.OpenInsertBackBill(Conn);//还款清单插入流
		BackBill2.OpenUpdateBackBill(Conn);//还款清单更新流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		
		// The loan lookup finds only mode-2 loans. The schedule query is bound to the raw
		// accounting date, not the converted one.
		PreparedStatement ps=Conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");
		PreparedStatement ps2=Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null and Transmodle='2' and ls.paydate=? ");
		ps2.setString(1, orignalAccDate);
		ResultSet rs2 = ps2.executeQuery();
		try{
		while (rs2.next()) {
			PutOutNo = rs2.getString("PutOutNo");
			// The loan row is reloaded whenever the loan number differs from the previous row's.
			if (lastPutOutNo.equals("") || !lastPutOutNo.equals(PutOutNo)) {
				//贷款信息
				ps.setString(1, PutOutNo);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					LoanBalance.SetLoanBalance(rs);
				}
				rs.close();
				lastPutOutNo = PutOutNo;
			}
			
			HashMap map = new HashMap();
			double PayOverdueCorp = rs2.getDouble("PayOverdueCorp");
			double ActualOverdueCorp = rs2.getDouble("ActualOverdueCorp");
			double PayInte = rs2.getDouble("PayInte");
			double ActualInte = rs2.getDouble("ActualInte");
			double PayInnerInte = rs2.getDouble("PayInnerInte");		//应收表内利息
			double ActualInnerInte = rs2.getDouble("ActualInnerInte");
			double PayOutInte = rs2.getDouble("PayOutInte");
			double ActualOutInte = rs2.getDouble("ActualOutInte");
			double PayInnerInteFine = rs2.getDouble("PayInnerInteFine");
			double ActualInnerInteFine = rs2.getDouble("ActualInnerInteFine");
			double PayOutInteFine = rs2.getDouble("PayOutInteFine");
			double ActualOutInteFine = rs2.getDouble("ActualOutInteFine");
			double PayAmount1 = rs2.getDouble("PayAmount1");
			double ActualPayAmount1 = rs2.getDouble("ActualPayAmount1");
			
			map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());
			map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
			map = SetInputPara(map,"PayInte",PayInte);
			map = SetInputPara(map,"PayInnerInte",PayInnerInte);
			map = SetInputPara(map,"PayOutInte",PayOutInte);
			map = SetInputPara(map,"PayOverdueCorp",PayOverdueCorp);
			map = SetInputPara(map,"PayInnerInteFine",PayInnerInteFine);
			map = SetInputPara(map,"PayOutInteFine",PayOutInteFine);
			map = SetInputPara(map, "OrgID", LoanBalance.getOrgID());
			map = SetInputPara(map, "GracePeriod", LoanBalance.getGracePeriod());
			map = SetInputPara(map, "TransNo", TransNo);		
			map = SetInputPara(map, "BillType", "11");
			map = SetInputPara(map, "AccDate", orignalAccDate);
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", PutOutNo);
			map = SetInputPara(map, "STerm", rs2.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs2.getInt("AheadNum"));
			map = SetInputPara(map, "PayDate", rs2.getString("PayDate"));
			map = SetInputPara(map, "Currency", LoanBalance.getCurrency());
			map = SetInputPara(map, "PayAmount1", PayAmount1);
			map = SetInputPara(map, "BankCodeNo", LoanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", LoanBalance.getCustomerType());
			map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
							
			double AvgFeeAmt = 0.0;
			// For one bank code with business type 1010160, the fee balance of subject 240101001
			// is spread over the remaining terms. Example: 1200 with 12 terms at term 8 gives 1200
			// / 4 = 300. At the last term, AvgFeeAmt stays 0.
			if("RL20150105000002".equals(LoanBalance.getBankCodeNo()) && "1010160".equals(LoanBalance.getBusinessType())){
				double dBalance = NumberTools.toDouble((LedgerGeneral.getBalance(LoanBalance.getPutOutNo(),Conn).get("240101001")).doubleValue());
				int RemainSTerm = LoanBalance.getCTerm()-rs2.getInt("STerm");
				if(LoanBalance.getBusinessType().equals("1010160")&&RemainSTerm != 0){
					AvgFeeAmt = dBalance/RemainSTerm;
				}
			}
			map = SetInputPara(map,"AvgFeeAmt", AvgFeeAmt);
			
			// Rows with no fee due (PayAmount1 not above 0) produce no bill. Otherwise the due fee
			// is allocated to the fee up to the ActualPayAmount1 column, then to the fines,
			// interests and overdue principal up to their Actual columns, in the same order as
			// BatchPayAcc.
			if(PayAmount1>0){
				MaxNo++;
				AccountNo = AccDate + NumberTools.lPad(MaxNo, 8, '0');
				remark=TransNo+AccountNo;

				//应收金额依次分配至费用、罚息、利息和本金
				double RemainAmount;
				if(PayAmount1>ActualPayAmount1){
					RemainAmount=PayAmount1-ActualPayAmount1;
					map = SetInputPara(map,"ActualPayAmount1",ActualPayAmount1);
				}else{
					map = SetInputPara(map,"ActualPayAmount1",PayAmount1);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualOutInteFine){
					RemainAmount=RemainAmount-ActualOutInteFine;
					map = SetInputPara(map,"ActualOutInteFine",ActualOutInteFine);
				}else{
					map = SetInputPara(map,"ActualOutInteFine",RemainAmount);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualInnerInteFine){
					RemainAmount=RemainAmount-ActualInnerInteFine;
					map = SetInputPara(map,"ActualInnerInteFine",ActualInnerInteFine);
				}else{
					map = SetInputPara(map,"ActualInnerInteFine",RemainAmount);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualOutInte){
					RemainAmount=RemainAmount-ActualOutInte;
					map = SetInputPara(map,"ActualOutInte",ActualOutInte);
				}else{
					map = SetInputPara(map,"ActualOutInte",RemainAmount);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualInnerInte){
					RemainAmount=RemainAmount-ActualInnerInte;
					map = SetInputPara(map,"ActualInnerInte",ActualInnerInte);
				}else{
					map = SetInputPara(map,"ActualInnerInte",RemainAmount);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualInte){
					RemainAmount=RemainAmount-ActualInte;
					map = SetInputPara(map,"ActualInte",ActualInte);
				}else{
					map = SetInputPara(map,"ActualInte",RemainAmount);
					RemainAmount=0d;
				}
				if(RemainAmount>ActualOverdueCorp){
					map = SetInputPara(map,"ActualOverdueCorp",ActualOverdueCorp);
				}else{
					map = SetInputPara(map,"ActualOverdueCorp",RemainAmount);
				}

				map = SetInputPara(map,"BillNo",AccountNo);
				map = SetInputPara(map,"SerialNo",remark);

				CalcLoanPay calLoanPay = new CalcLoanPay();
				calLoanPay.CalcBackBill(map,BackBill);
				calLoanPay.CalcLoanBalance(map,LoanBalance);
				LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.InsertBackBill();
				LoanBackStatus.UpdateSql();//更新待扣款信息			
				LoanBalance.UpdateLoanBalance();//更新LoanBalance
				
				PutOutNoArray.add(AccountNo);
				
				j++;
			}
			// Every 500 posted bills are flushed, passed to batchUpdateInteFine and committed.
			if(j>=500){
				j=0;
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				
				BackBill2.batchUpdateInteFine(PutOutNoArray, Conn);
				Conn.commit();
				PutOutNoArray.clear();
			}
		}		
		
		BackBill.executeBatch();
		LoanBackStatus.executeBatch();
		LoanBalance.executeBatch();
		ledger_detail.executeBatch();
		LedgerGeneral.executeBatch();
		BackBill2.batchUpdateInteFine(PutOutNoArray, Conn);
		PutOutNoArray.clear();
		
		Conn.commit();
		BackBill.close();
		BackBill2.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		
		rs2.close();
		ps.close();
		ps2.close();
		
		}catch(Exception e){
			Conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 逐笔正常还款记账
	 */
	public void BatchPayAccSZ(String TransNo, String PutOutNo, HashMap<String, String> hm,String PayChannel, Connection Conn) throws Exception
	{
		// Posts one term of one mode-3 or mode-4 loan as a type-11 bill built from its dc amounts.
		// The term, accounting date and channel come from hm under the keys Sterm, ACCDATE and
		// TranSchannel.
		String Sterm = DataConvert.toString(hm.get("Sterm"));
		String AccDate = DataConvert.toString(hm.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(hm.get("TranSchannel"));
		String sAccDate = DateTools.getStringDate(AccDate);
		//批处理生成BACK_BILL表的唯一键BillNo
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8, Conn);
		
		String AccountNo = "";
		String PutOutNo1 = "";
		String remark="";      
		int j = 0;
		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		BackBill.OpenInsertBackBill(Conn);//还款清单插入流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		
		PreparedStatement ps=Conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		// The term number is bound as text. The loan must be active (status 0 or 1) with no common
		// flag; otherwise no row returns, and the empty batches are still sent and committed.
		PreparedStatement ps2=Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, Sterm);
		ps2.setString(2, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();
		try{
		while (rs2.next()) {
			PutOutNo1 = rs2.getString("PutOutNo");

				//贷款信息
				ps.setString(1, PutOutNo1);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					LoanBalance.SetLoanBalance(rs);
				}
				rs.close();
			
			// Each row gets the next number after the highest one already used for this date.
			MaxNo++;
			AccountNo = sAccDate + NumberTools.lPad(MaxNo, 8, '0');
			remark=TransNo+AccountNo;
			HashMap map = new HashMap();
			map = SetInputPara(map,"BillNo",AccountNo);
			map = SetInputPara(map,"SerialNo",remark);

			map = SetInputPara(map, "LoanTerm", LoanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", LoanBalance.getBusinessType());
			map = SetInputPara(map, "OrgID", LoanBalance.getOrgID());
			
			map = SetInputPara(map, "GracePeriod", LoanBalance.getGracePeriod());
			map = SetInputPara(map, "TransNo", TransNo);		
			map = SetInputPara(map, "BillType", "11");
			map = SetInputPara(map, "AccDate", AccDate);
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", PutOutNo1);
			map = SetInputPara(map, "STerm", rs2.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs2.getInt("AheadNum"));
			map = SetInputPara(map, "PayDate", rs2.getString("PayDate"));
			map = SetInputPara(map, "Currency", LoanBalance.getCurrency());
			map = SetInputPara(map, "BankCodeNo", LoanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", LoanBalance.getCustomerType());
			map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
			map=SetInputPara(map,"dcPayCorp",rs2.getDouble("dcPayCorp"));
			map=SetInputPara(map,"dcActualCorp",rs2.getDouble("dcActualCorp"));
			map=SetInputPara(map,"dcPayInte",rs2.getDouble("dcPayInte"));
			map=SetInputPara(map,"dcActualInte",rs2.getDouble("dcActualInte"));
			map=SetInputPara(map,"dcPayInnerFine",rs2.getDouble("dcPayInnerFine"));
			map=SetInputPara(map,"dcActualInnerFine",rs2.getDouble("dcActualInnerFine"));
			map=SetInputPara(map,"dcPayOutFine",rs2.getDouble("dcPayOutFine"));
			map=SetInputPara(map,"dcActualOutFine",rs2.getDouble("dcActualOutFine"));
			map=SetInputPara(map,"dcPayDate",rs2.getString("dcPayDate"));
			map=SetInputPara(map,"dcStatus",rs2.getString("dcStatus"));
			map = SetInputPara(map,"TranSchannel",TranSchannel);

			CalcLoanPay calpay = new CalcLoanPay();
			calpay.CalcBackBill(map,BackBill);
			// LedgerDeal runs on the calculated bill before the bill row and the schedule and loan
			// updates are queued.
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.InsertBackBill();
			LoanBackStatus.UpdateSql();//更新待扣款信息			
			LoanBalance.UpdateLoanBalance();//更新LoanBalance
				
			j++;
			if(j>=500){
				j=0;
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				Conn.commit();
			}
		}		
		
		BackBill.executeBatch();
		LoanBackStatus.executeBatch();
		LoanBalance.executeBatch();
		ledger_detail.executeBatch();
		LedgerGeneral.executeBatch();
		
		Conn.commit();
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		
		rs2.close();
		ps.close();
		ps2.close();
		
		}catch(Exception e){
			Conn.rollback();
			throw e;
		}
	}

	/**
	 * IRR逐笔正常还款记账
	 */
	public void IRRBatchPayAccSZ(String TransNo, String PutOutNo, HashMap<String, String> hm,String PayChannel, Connection Conn) throws Exception
	{
		// Uses the same selection as BatchPayAccSZ, but the bill is type 04 and PayCorpInte
		// carries dc principal plus dc interest. This method queues no schedule or loan update of
		// its own.
		String Sterm = DataConvert.toString(hm.get("Sterm"));
		String AccDate = DataConvert.toString(hm.get("ACCDATE"));
		String TranSchannel = DataConvert.toString(hm.get("TranSchannel"));
		String sAccDate = DateTools.getStringDate(AccDate);
	
		//批处理生成BACK_BILL表的唯一键BillNo
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sAccDate, 8, Conn);
		
		String AccountNo = "";
		String PutOutNo1 = "";
		String remark="";      
		int j = 0;
		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		BackBill.OpenInsertBackBill(Conn);//还款清单插入流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		// The general ledger opens its update stream here, not the combined update-and-insert
		// stream.
		LedgerGeneral.OpenUpdateLedgerGeneral(Conn);// LedgerGeneral 更新流
		
		PreparedStatement ps=Conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
		PreparedStatement ps2=Conn.prepareStatement("select * from loanback_status ls,loan_balance lb where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
		ps2.setString(1, Sterm);
		ps2.setString(2, PutOutNo);
		ResultSet rs2 = ps2.executeQuery();
		try{
		while (rs2.next()) {
			PutOutNo1 = rs2.getString("PutOutNo");

				//贷款信息
				ps.setString(1, PutOutNo1);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					LoanBalance.SetLoanBalance(rs);
				}
				rs.close();
			
			MaxNo++;
			AccountNo = sAccDate + NumberTools.lPad(MaxNo, 8, '0');
			remark=TransNo+AccountNo;
			HashMap map = new HashMap();
			map = SetInputPara(map,"BillNo",AccountNo);
			map = SetInputPara(map,"SerialNo",remark);

			map = SetInputPara(map, "LoanTerm", LoanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", LoanBalance.getBusinessType());
			map = SetInputPara(map, "OrgID", LoanBalance.getOrgID());
			
			map = SetInputPara(map, "GracePeriod", LoanBalance.getGracePeriod());
			map = SetInputPara(map, "TransNo", TransNo);		
			map = SetInputPara(map, "BillType", "04");
			map = SetInputPara(map, "AccDate", AccDate);
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", PutOutNo1);
			map = SetInputPara(map, "STerm", rs2.getInt("STerm"));
			map = SetInputPara(map, "AheadNum", rs2.getInt("AheadNum"));
			map = SetInputPara(map, "PayDate", rs2.getString("PayDate"));
			map = SetInputPara(map, "Currency", LoanBalance.getCurrency());
			map = SetInputPara(map, "BankCodeNo", LoanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", LoanBalance.getCustomerType());
			map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
			map=SetInputPara(map,"dcPayCorp",rs2.getDouble("dcPayCorp"));
			map=SetInputPara(map,"dcActualCorp",rs2.getDouble("dcActualCorp"));
			map=SetInputPara(map,"dcPayInte",rs2.getDouble("dcPayInte"));
			map=SetInputPara(map,"dcActualInte",rs2.getDouble("dcActualInte"));
			map=SetInputPara(map,"dcPayInnerFine",rs2.getDouble("dcPayInnerFine"));
			map=SetInputPara(map,"dcActualInnerFine",rs2.getDouble("dcActualInnerFine"));
			map=SetInputPara(map,"dcPayOutFine",rs2.getDouble("dcPayOutFine"));
			map=SetInputPara(map,"dcActualOutFine",rs2.getDouble("dcActualOutFine"));
			map=SetInputPara(map,"dcPayDate",rs2.getString("dcPayDate"));
			map=SetInputPara(map,"dcStatus",rs2.getString("dcStatus"));
			map = SetInputPara(map,"TranSchannel",TranSchannel);
			map = SetInputPara(map,"PayCorpInte", rs2.getDouble("dcPayCorp") + rs2.getDouble("dcPayInte"));//本息

			CalcLoanPay calpay = new CalcLoanPay();
			calpay.CalcBackBill(map,BackBill);
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.InsertBackBill();
			j++;
			if(j>=500){
				j=0;
				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				Conn.commit();
			}
		}		
		
		BackBill.executeBatch();
		LoanBackStatus.executeBatch();
		LoanBalance.executeBatch();
		ledger_detail.executeBatch();
		LedgerGeneral.executeBatch();
		
		Conn.commit();
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		
		rs2.close();
		ps.close();
		ps2.close();
		
		}catch(Exception e){
			Conn.rollback();
			throw e;
		}
	}
	
	/**
	 * 垫付利息批量正常还款记账
	 */
	public void BatchPayAvgLF(String TransNo, String AccDate, Connection Conn) throws Exception
	{
		String orignalAccDate = AccDate;
		AccDate = DateTools.getStringDate(AccDate);
		// Works on the day after the accounting date and on the schedule rows due that day.
		String PayDate = DateTools.getRelativeDate(orignalAccDate, "D", 1);
		
		String AccountNo = "";
		String PutOutNo = "";
		String remark="";      
		int j = 0;

		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		
		BackBill.OpenInsertBackBill(Conn);//还款清单插入流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		// Query for the loan's earliest unpaid due date on or before that day; it runs again for
		// every row.
		String matchSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+PayDate+"' ";
		// Selects rows due on PayDate, not yet paid off, and without a settled type-02 bill for
		// that term, so terms already posted by an earlier run are skipped.
		PreparedStatement ps2=Conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,"
				+"ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,"
				+"ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb"
				+" where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1' "
				+" AND  NOT exists "
				+"(select  1  from  back_bill  where billtype='02'  and billstatus='1' and sterm=ls.sterm "
				+" and putoutno=ls.putoutno)   ");
		ps2.setString(1, PayDate);
		ResultSet rs2 = ps2.executeQuery();
		
		GetLedgerDetailList getLedgerDetail = new GetLedgerDetailList();
		try{
		while (rs2.next()) {
			
			// j counts every row read, so a commit happens at every 500th row, posted or not.
			j++;
			
			String MatchDate = "";
			PreparedStatement ps = Conn.prepareStatement(matchSql);
			ps.setString(1, rs2.getString("putoutno"));
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				MatchDate = DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			ps.close();
			if(MatchDate=="") MatchDate = PayDate;
			// dd is the number of days the loan's oldest unpaid term is behind PayDate.
			int dd = DateTools.getDays(MatchDate, PayDate);
			
			LoanBalance.SetLoanBalance(rs2.getString("putoutno"),Conn);
			PutOutNo = rs2.getString("putoutno");
			rs2.getString("bankcodeno");
			rs2.getString("businesstype");
			rs2.getString("orgid");
			int sterm = rs2.getInt("sterm");
			int aheadNum = rs2.getInt("aheadnum");
			rs2.getDouble("cashflow");
			double FeeDeferredValue = rs2.getDouble("feedeferredvalue");
			double FeeInte = rs2.getDouble("feeinte");
			double ConDeferredValue = rs2.getDouble("confee");
			
			double PayInte = rs2.getDouble("payinte");	
			double PayOverdueCorp = rs2.getDouble("payoverduecorp");	
			
			HashMap map = new HashMap();
			map = SetInputPara(map, "LoanTerm", LoanBalance.getLoanTerm());
			map = SetInputPara(map, "BusinessType", LoanBalance.getBusinessType());
			map = SetInputPara(map, "OrgID", LoanBalance.getOrgID());			
			map = SetInputPara(map, "GracePeriod", LoanBalance.getGracePeriod());
			map = SetInputPara(map, "TransNo", TransNo);		
			map = SetInputPara(map, "BillType", "02");
			map = SetInputPara(map, "AccDate", orignalAccDate);
			map = SetInputPara(map, "DeductType", "B");
			map = SetInputPara(map, "PutOutNo", PutOutNo);
			map = SetInputPara(map, "STerm", sterm);
			map = SetInputPara(map, "AheadNum", aheadNum);
			map = SetInputPara(map, "PayDate", PayDate);
			map = SetInputPara(map, "Currency", LoanBalance.getCurrency());
			map = SetInputPara(map, "BankCodeNo", LoanBalance.getBankCodeNo());
			map = SetInputPara(map, "CustomerType", LoanBalance.getCustomerType());
			map = SetInputPara(map, "SendDate", StringFunction.getTodayNow());
			map = SetInputPara(map,"MonyInte", NumberTools.round(FeeDeferredValue,2));
			map = SetInputPara(map,"PayMonyInte", NumberTools.round(FeeInte,2));
			map = SetInputPara(map,"ConFeeInte", NumberTools.round(ConDeferredValue,2));

			map = SetInputPara(map,"TopBusinessType", LoanBalance.getTopBusinessType());
			
			// Modes 2, 3 and 4 pass overdue principal plus interest due; other modes pass 0.
			if("2".equals(LoanBalance.getTransModle()) || "3".equals(LoanBalance.getTransModle()) || "4".equals(LoanBalance.getTransModle()))
			{
				map = SetInputPara(map,"PayCorpInte", PayOverdueCorp + PayInte);
			}
			else
			{
				map = SetInputPara(map,"PayCorpInte", 0);		
			}
			
			// The bill number joins TransNo, the converted accounting date and the loan number, so
			// each loan gets one bill number per transaction and day.
			AccountNo = TransNo+AccDate+LoanBalance.getPutOutNo();
			remark=TransNo+AccountNo;
			map = SetInputPara(map,"BillNo",AccountNo);
			map = SetInputPara(map,"SerialNo",remark);

			new CalcLoanPay().CalcBackBill(map,BackBill);

			// The bill is calculated first. When dd exceeds the bank's getNotCalInte day count,
			// the deferred fee, fee interest and consult fee are zeroed before LedgerDeal.
			// Example: 45 days behind with a limit of 30 posts no deferred fee amounts to the
			// ledger.
			if( dd > getLedgerDetail.getNotCalInte(LoanBalance.getBankCodeNo(),Conn)){
				map=SetInputPara(map,"MonyInte", 0);
				map=SetInputPara(map,"PayMonyInte", 0);
				map=SetInputPara(map,"ConFeeInte", 0);
			}
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			
			BackBill.InsertBackBill();

			if(j%500==0){
				BackBill.executeBatch();
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				Conn.commit();
				System.out.println("已处理"+j+"笔");
			}
		}		
		
		BackBill.executeBatch();
		ledger_detail.executeBatch();
		LedgerGeneral.executeBatch();
		Conn.commit();
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		rs2.close();
		ps2.close();
		}catch(Exception e){
			Conn.rollback();
			throw e;
		}
	}

	/**
	 * 逐笔正常还款记账2
	 */
	public void BatchPayAcc2(String BankCodeNo, String TransNo, String BillNo, String PayDate,Connection Conn) throws Exception{
		// Posts one open bill like HandPayAcc, with three differences. The bill's loan must carry
		// the given bank code. PayMoney and ActualPayMoney both come from the loan's PayMoney.
		// CalcLoanPay2 runs after the general ledger rebuild, and only for transaction 2401.
		String remark="";      
		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenUpdateBackBill(Conn);//还款清单更新流
		LoanBackStatus.OpenUpdateSql(Conn);//收款情况更新流
		LoanBalance.OpenUpdateLoanBalance(Conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(Conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(Conn);// LedgerGeneral 更新流
		HashMap map=new HashMap();
		PreparedStatement ps=Conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency," +
			"bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp," +
			"bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine" +
			",bb.PayOutInteFine,bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate" +
			",bb.PayMoney,bb.ActualPayMoney FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
	   ps.setString(1, BankCodeNo);
	   ps.setString(2, BillNo);
	   ResultSet rs = ps.executeQuery();
	   if (rs.next()) {
			// A bill that no schedule row can absorb throws before anything is queued.
			if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), 
					rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"),Conn))  throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			remark=TransNo+BillNo;
			//保存变量数据
			map=SetInputPara(map,"TransNo",TransNo);
			map=SetInputPara(map,"BillNo",BillNo);
			map = SetInputPara(map,"SerialNo",remark);
			map = SetInputPara(map,"AccDate",rs.getString("AccDate"));
			map = SetInputPara(map,"DeductType","S");
			map = SetInputPara(map,"PutOutNo",rs.getString("PutOutNo"));
			map = SetInputPara(map,"STerm",rs.getInt("STerm"));
			map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"));
			map = SetInputPara(map,"BillType",rs.getString("BillType"));
			map = SetInputPara(map,"PayDate",rs.getString("PayDate"));
			LoanBalance.SetLoanBalance(getStringInputPara(map,"PutOutNo"),Conn);
			map = SetInputPara(map,"Currency",LoanBalance.getCurrency());
			map = SetInputPara(map,"OrgID",LoanBalance.getOrgID());			
			map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());			
			map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
			map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod());	
			map = SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
			map = SetInputPara(map,"ActualInte",rs.getDouble("ActualInte"));	
			map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"));					
			map = SetInputPara(map,"ActualInnerInte",rs.getDouble("ActualInnerInte"));		
			map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"));	
			map = SetInputPara(map,"ActualOutInte",rs.getDouble("ActualOutInte"));
			map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			map = SetInputPara(map,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			map = SetInputPara(map,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"));	
			map = SetInputPara(map,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			map = SetInputPara(map,"PayAmount1",rs.getDouble("PayAmount1"));
			map = SetInputPara(map,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			map = SetInputPara(map,"PayMoney",LoanBalance.getPayMoney());
			map = SetInputPara(map,"ActualPayMoney",LoanBalance.getPayMoney());
			map = SetInputPara(map,"TopBusinessType",LoanBalance.getTopBusinessType());
			map = SetInputPara(map,"BankCodeNo",LoanBalance.getBankCodeNo());
			map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
			CalcLoanPay calLoanPay = new CalcLoanPay();
			calLoanPay.CalcBackBill(map,BackBill);			
			calLoanPay.CalcLoanBackStatus(map,LoanBackStatus);
			calLoanPay.CalcLoanBalance(map,LoanBalance);
			LoanBackStatus.UpdateSql();//更新待扣款信息			
			BackBill.UpdateBackBill();			
			LoanBalance.UpdateLoanBalance();//更新LoanBalance
			LedgerDeal(ledger_detail, LedgerGeneral, map, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();	
			ledger_detail.executeBatch();
			LedgerGeneral.executeBatch();
			
			//批量操作后更新总账账户
			UpdateLedgerGeneral u=new UpdateLedgerGeneral();
			u.HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), Conn);
			if(TransNo.equals("2401") ){
				CalcLoanPay2 calPay = new CalcLoanPay2();
				calPay.LoanBackStatus(map,Conn);
			}
		}
		
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		if (rs != null){rs.close();}
		if (ps != null){ps.close();}
		
	}
	
	
	
	/**
	 * Applies each available amount in GJJ_CTOB rows entered on the accounting date (loan types 01
	 * and 03) to the linked loan's unpaid terms in term order. It posts a type-22 bill for each
	 * term touched and adds the amount used to the row's useAmt. Every 500 funding rows, the
	 * batches and the useAmt updates are sent, batchUpdateInteFine runs, and the work is
	 * committed.
	 */
	public void BatchRushPayAcc(String TransNo,String AccDate,Connection conn) throws Exception{
		String sondate=DateTools.getStringDate(AccDate);
		int MaxNo = NumberTools.getMaxNo("Back_Bill", "BillNo", sondate, 8, conn);
		LedgerDetail ledger_detail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill BackBill2=new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		BackBill.OpenInsertBackBill(conn);//还款清单插入流
		BackBill2.OpenUpdateBackBill(conn);//还款清单更新流
		LoanBackStatus.OpenUpdateSql(conn);//收款情况更新流		
		LoanBalance.OpenUpdateLoanBalance(conn);//Loan_Balance 更新流
		ledger_detail.OpenInsertLedgerDetail(conn);// ledgerDetail 插入流
		LedgerGeneral.OpenUpAndInLedgerGeneral(conn);// LedgerGeneral 更新流		
		
		int j=0;
		String BillNo;
		String remark = "";
		ArrayList PutOutNoArray = new ArrayList();
		
		// ps loads the loan, ps1 lists its unpaid terms due by its interest calculation date in
		// term order, and ps2 collects the useAmt increments as a JDBC batch.
		PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
		PreparedStatement ps2=conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
		String sql="select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  " +
				"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  " +
				"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte  " +
				"from LOANBACK_STATUS ls,LOAN_BALANCE lb " +
				"where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ?  and ls.PayDate <= lb.CalcDayInteDate " +
				" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ";
		PreparedStatement ps1=conn.prepareStatement(sql);
		// A GJJ_CTOB row links to a loan when getLoanNo of the loan number equals getGjjLoanNo of
		// its LoanNo under either mode 1 or mode 2; union all keeps both matches. The available
		// amount is PayAmt minus what has already been used.
		sql="Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB " +
				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1')  " +
				"and GC.InputDate = ? and GC.LoanType in('01','03') union all " +
				"Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt  " +
				"From GJJ_CTOB GC,LOAN_BALANCE LB " +
				"where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') " +
				"and GC.InputDate = ? and GC.LoanType in('01','03')";
		PreparedStatement ps3 = conn.prepareStatement(sql);
		ps3.setString(1, AccDate);
		ps3.setString(2, AccDate);
		
		ResultSet rs3  = ps3.executeQuery();

		String lastPutout = "";
		
		double PaySum=0d;      //可提供金额
		try{
		while(rs3.next()){
			String PutOutNo = rs3.getString("PutOutNo");
			if(lastPutout.equals("")||!lastPutout.equals(PutOutNo)){
				ps.setString(1, PutOutNo);
				ResultSet rs = ps.executeQuery();
				if(rs.next())LoanBalance.SetLoanBalance(rs);
				rs.close();
				lastPutout = PutOutNo;
			}			
			
			PaySum=rs3.getDouble("PayAmt");//可提供金额
			// Rows with nothing left to apply are skipped and do not count towards the 500.
			if(PaySum <=0) continue;
			ps1.setString(1, PutOutNo);
			ResultSet rs = ps1.executeQuery();
			
			// The remaining amount carries from term to term. The loop stops once the amount
			// reaches exactly 0 or the terms run out.
			while(rs.next()&&PaySum!=0){
				
				double PayCurrentCorpBalance=rs.getDouble("PayCurrentCorp")-rs.getDouble("ActualCurrentCorp");
				double PayDefaultCorpBalance=rs.getDouble("PayDefaultCorp")-rs.getDouble("ActualDefaultCorp");
				double PayOverDueCorpBalance=rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp");
				double PayInteBalance=rs.getDouble("PayInte")-rs.getDouble("ActualInte");
				double PayInnerInteBalance=rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte");
				double PayOutInteBalance=rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte");
				double PayInnerInteFineBalance=rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine");
				double PayOutInteFineBalance=rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine");
				
				//可提供金额依次冲抵罚息、利息和本金，各项取实际冲抵额
				double RemainAmount;
				// Each outstanding component is cleared in turn: outer fine, inner fine, outer
				// interest, inner interest, interest, then overdue, default and current principal.
				// A covered component keeps its full outstanding value; otherwise it drops to what
				// was left, so each variable ends as the amount applied. Example: 500 against
				// interest 100, overdue principal 300 and current principal 200 applies 100, 300
				// and 100 and leaves PaySum at 0.
				if(PaySum>PayOutInteFineBalance){
					RemainAmount=PaySum-PayOutInteFineBalance;
				}else{
					PayOutInteFineBalance=PaySum;
					RemainAmount=0d;
				}
				if(RemainAmount>PayInnerInteFineBalance){
					RemainAmount=RemainAmount-PayInnerInteFineBalance;
				}else{
					PayInnerInteFineBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayOutInteBalance){
					RemainAmount=RemainAmount-PayOutInteBalance;
				}else{
					PayOutInteBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayInnerInteBalance){
					RemainAmount=RemainAmount-PayInnerInteBalance;
				}else{
					PayInnerInteBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayInteBalance){
					RemainAmount=RemainAmount-PayInteBalance;
				}else{
					PayInteBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayOverDueCorpBalance){
					RemainAmount=RemainAmount-PayOverDueCorpBalance;
				}else{
					PayOverDueCorpBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayDefaultCorpBalance){
					RemainAmount=RemainAmount-PayDefaultCorpBalance;
				}else{
					PayDefaultCorpBalance=RemainAmount;
					RemainAmount=0d;
				}
				if(RemainAmount>PayCurrentCorpBalance){
					// Money left after the current principal becomes PaySum for the next term.
					PaySum=RemainAmount-PayCurrentCorpBalance;
				}else{
					PayCurrentCorpBalance=RemainAmount;
					PaySum=0d;
				}
				
				HashMap map=new HashMap();
				MaxNo++;
				BillNo = sondate + NumberTools.lPad(MaxNo, 8, '0');
				remark = TransNo + BillNo;
				map = SetInputPara(map,"LoanTerm",LoanBalance.getLoanTerm());			
				map = SetInputPara(map,"BusinessType",LoanBalance.getBusinessType());
				map = SetInputPara(map,"PayCurrentCorp",rs.getDouble("PayCurrentCorp"),false);
				map = SetInputPara(map,"PayInte",rs.getDouble("PayInte"));
				map = SetInputPara(map,"ActualCurrentCorp",NumberTools.round(PayCurrentCorpBalance,2),false);
				map = SetInputPara(map,"ActualInte",NumberTools.round(PayInteBalance,2));
				map = SetInputPara(map,"PayDefaultCorp",rs.getDouble("PayDefaultCorp"),false);
				map = SetInputPara(map,"PayInnerInte",rs.getDouble("PayInnerInte"),false);
				map = SetInputPara(map,"ActualDefaultCorp",NumberTools.round(PayDefaultCorpBalance,2),false);
				map = SetInputPara(map,"ActualInnerInte",NumberTools.round(PayInnerInteBalance,2));
				map = SetInputPara(map,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"),false);
				map = SetInputPara(map,"PayOutInte",rs.getDouble("PayOutInte"),false);
				map = SetInputPara(map,"ActualOverdueCorp",NumberTools.round(PayOverDueCorpBalance,2));
				map = SetInputPara(map,"ActualOutInte",NumberTools.round(PayOutInteBalance,2));
				map = SetInputPara(map,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"),false);
				map = SetInputPara(map,"PayOutInteFine",rs.getDouble("PayOutInteFine"),false);	
				map = SetInputPara(map,"ActualInnerInteFine",NumberTools.round(PayInnerInteFineBalance,2));
				map = SetInputPara(map,"ActualOutInteFine",NumberTools.round(PayOutInteFineBalance,2));
				map = SetInputPara(map,"OrgID",LoanBalance.getOrgID(),false);			
				map = SetInputPara(map,"GracePeriod",LoanBalance.getGracePeriod(),false);
				map = SetInputPara(map,"TransNo",TransNo,false);
				map = SetInputPara(map,"BillNo",BillNo,false);
				map = SetInputPara(map,"SerialNo",remark,false);
				map = SetInputPara(map,"BillType","22",false);
				map = SetInputPara(map,"AccountFlag","0",false);
				map = SetInputPara(map,"AccDate",AccDate,false);
				map = SetInputPara(map,"DeductType","B",false);
				map = SetInputPara(map,"ReturnChannel","30",false);
				map = SetInputPara(map,"PutOutNo",PutOutNo,false);
				map = SetInputPara(map,"STerm",rs.getInt("STerm"),false);	
				map = SetInputPara(map,"AheadNum",rs.getInt("AheadNum"),false);
				map = SetInputPara(map,"PayDate",rs.getString("PayDate"),false);
				map = SetInputPara(map,"Currency",LoanBalance.getCurrency(),false);
				map = SetInputPara(map,"DeductAccNo",rs.getString("DeductAccNo"),false);
				map = SetInputPara(map,"DeductAccNo1",rs.getString("DeductAccNo1"),false);
				map = SetInputPara(map,"DeductAccNo2",rs.getString("DeductAccNo2"),false);
				map = SetInputPara(map,"LoanBalance",LoanBalance.getNormalBalance()+LoanBalance.getOverDueBalance(),false);
				map = SetInputPara(map,"OverDueInte",rs.getDouble("OverDueInte"),false);
				map = SetInputPara(map,"BusinessSubType",LoanBalance.getBusinessSubType());
				map = SetInputPara(map,"CustomerType",LoanBalance.getCustomerType());
				// BankFlag is 1 for SDB and 0 when the flag is empty, null or PAB; any other value
				// sets no BankFlag.
				if(!"".equals(LoanBalance.getBankFlag()) && LoanBalance.getBankFlag()!=null && !"PAB".equals(LoanBalance.getBankFlag())){
					if(LoanBalance.getBankFlag().equals("SDB")){
						map = SetInputPara(map,"BankFlag","1");
					}
				}else{
					map = SetInputPara(map,"BankFlag","0");
				}
				
				CalcLoanPay calLoanPay = new CalcLoanPay();
				calLoanPay.CalcBackBill(map,BackBill);
				calLoanPay.CalcLoanBackStatus(map,LoanBackStatus);
				calLoanPay.CalcLoanBalance(map,LoanBalance);
				//记账时本金按实冲，利息冲减同额，罚息和表内外利息不记
				HashMap ledgerMap = SetInputPara(map,"ActualOverdueCorp",NumberTools.round(PayOverDueCorpBalance,2));
				// These overrides come after the Calc* calls, which have already used the real
				// allocation. Example: 300 of overdue principal applied gives ledger values of
				// +300 principal and -300 interest.
				ledgerMap = SetInputPara(ledgerMap,"ActualInte",NumberTools.round(0.0-PayOverDueCorpBalance,2));
				ledgerMap = SetInputPara(ledgerMap,"ActualInnerInteFine",0.0);
				ledgerMap = SetInputPara(ledgerMap,"ActualOutInteFine",0.0);
				ledgerMap = SetInputPara(ledgerMap,"ActualOutInte",0.0);
				ledgerMap = SetInputPara(ledgerMap,"ActualInnerInte",0.0);
				LedgerDeal(ledger_detail, LedgerGeneral, ledgerMap, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
				BackBill.InsertBackBill();
				LoanBackStatus.UpdateSql();//更新待扣款信息
				PutOutNoArray.add(BillNo);
			}		
			rs.close();	
			// One loan balance update is queued per funding row, after all of that row's terms.
			LoanBalance.UpdateLoanBalance();

			//更新useAmt 放入批量处理内部缓存
			ps2.setDouble(1, rs3.getDouble("PayAmt")-PaySum);
			// The useAmt increment is the starting available amount minus what is left. Example:
			// 500 available with 0 left adds 500.
			ps2.setString(2, rs3.getString("LoanNo"));
			ps2.addBatch();
			
			j++;
			if(j>=500){
				j=0;

				BackBill.executeBatch();
				LoanBackStatus.executeBatch();
				LoanBalance.executeBatch();//更新贷款信息
				ledger_detail.executeBatch();
				LedgerGeneral.executeBatch();
				//批量更新使用资金
				ps2.executeBatch();			
				BackBill2.batchUpdateInteFine(PutOutNoArray,conn);
				conn.commit();

				PutOutNoArray.clear();
			}
		}
		BackBill.executeBatch();
		LoanBackStatus.executeBatch();
		LoanBalance.executeBatch();//更新贷款信息
		ledger_detail.executeBatch();
		LedgerGeneral.executeBatch();
		//批量更新使用资金
		ps2.executeBatch();	

		BackBill2.batchUpdateInteFine(PutOutNoArray,conn);
		PutOutNoArray.clear();
		
		conn.commit();
		BackBill.close();
		BackBill2.close();
		LoanBackStatus.close();
		LoanBalance.close();
		ledger_detail.close();
		LedgerGeneral.close();
		rs3.close();
		ps.close();
		ps3.close();
		ps1.close();
		ps2.close();
		}catch(Exception e){
			conn.rollback();
			throw e;
		}
	}

}

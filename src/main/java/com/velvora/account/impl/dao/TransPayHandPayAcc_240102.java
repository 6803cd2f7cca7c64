/*
 * Turns repayment bills, deduction results and transfer records into accounting entries for loans.
 * Each handler reads its source rows, copies amounts and loan attributes into a formData map, and
 * lets a CalcLoanPay, CalcAheadPay or CalcLoanPay2 object fill the BackBill, LoanBackStatus and
 * LoanBalance records from that map. LedgerDeal then posts the same map together with the
 * registered loan and bill. The check, checkFinsh, checkAGVFee and checkBalance helpers run plain
 * queries that stop a bill from being posted against too small an open amount, or that decide how
 * fees are treated. None of the single-bill handlers commits. The loops in BatchPayAcc,
 * BatchPayAccLF, BatchPayAccSZ, IRRBatchPayAccSZ, BatchPayAvgLF and BatchRushPayAcc commit every
 * 500 items and at the end, and roll back on failure.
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
 * 还款类账务处理
 */
public class TransPayHandPayAcc_240102 extends TransProvider implements TransactionImpl
{
	/**
	 * Entry point reached through TransactionImpl. It forwards TransNo, BillNo, SendChannel and
	 * conn to HandPayAcc, so SendChannel lands in that method's third parameter. HandPayAcc reads
	 * the accounting date from the bill row and never reads that parameter, so the value passed
	 * there does not change the posting. The AccDate and formData arguments of execute are not
	 * passed on.
	 */
	@Override
	public void execute(String TransNo,String BillNo,String AccDate,String SendChannel,ASValuePool formData,Connection conn) throws Exception
	{
		HandPayAcc(TransNo,BillNo,SendChannel,conn);
	}
	
	/**
	 * 校验账单实还金额是否超出还款计划未还金额，超出（无匹配记录）时返回true
	 */
	public boolean check(String PutOutNo,int Sterm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			double ActualInnerInteFine,double ActualOutInteFine,Connection conn) throws Exception
	{
		boolean isCheck = true;
		// Looks for the schedule row of the same loan, term and prepayment number that is still
		// unpaid (PayOffFlag '0'). Each of its six open buckets (overdue principal, interest,
		// inner and outer compound interest, inner and outer fine) must be at least the bill's
		// actual amount. The row must also be due: with AheadNum 0 its PayDate may not pass the
		// loan's calcdayintedate, and with AheadNum 1 or more its AccDate may not pass the
		// business date. Example: PayInte 100, ActualInte 60 and a bill paying 50 gives 40 >= 50,
		// which fails.
		String Sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and " +
				"Sterm="+Sterm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp>="+ActualOverdueCorp+" and " +
						"PayInte-ActualInte>="+ActualInte+" and PayInnerInte-ActualInnerInte>="+ActualInnerInte+" and " +
								"PayOutInte-ActualOutInte>="+ActualOutInte+" and PayInnerInteFine-ActualInnerInteFine>="+ActualInnerInteFine+" and " +
										"PayOutInteFine-ActualOutInteFine>="+ActualOutInteFine +" and PayOffFlag='0'" +
										" and ((Paydate <= ( Select calcdayintedate from loan_balance where putoutno='" + StringEscapeUtils.escapeSql(PutOutNo) +"' ) and aheadnum = 0) or " +
										" (aheadnum >= 1 and AccDate <='" + SystemConfig.getBusinessDate(conn) + "'))";
		// isCheck stays true when no row matches and becomes false on the first match. True
		// therefore means the bill does not fit any open, due period, and every caller throws on
		// true.
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(Sql);
		if (rs.next())
		{
			isCheck = false;
		}
		rs.close();
		st.close();
		return isCheck;
	}
	
	public String checkFinsh(String PutOutNo,int Sterm,int AheadNum,double ActualOverdueCorp,double ActualInte,double ActualInnerInte,double ActualOutInte,
			double ActualInnerInteFine,double ActualOutInteFine,double ActualPayAmount1,Connection conn) throws Exception
	{
		String flag = "1";
		// Returns "0" when the bill's actual amounts exactly clear what is still open on the
		// schedule row in all seven buckets: the six of check plus PayAmount1. It returns "1"
		// otherwise. No PayOffFlag or date condition is applied, and equality is tested on the
		// database's own arithmetic. Example: PayInte 100, ActualInte 60 and a bill paying 40
		// leaves 100 - 60 - 40 = 0 for that bucket. A bill paying 39.99 leaves 0.01, no row
		// matches and the flag stays "1".
		String Sql = "select * from LoanBack_Status where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"' and " +
				"Sterm="+Sterm+" and AheadNum="+AheadNum+" and PayOverdueCorp-ActualOverdueCorp-"+ActualOverdueCorp+"=0 and " +
						"PayInte-ActualInte-"+ActualInte+"=0 and PayInnerInte-ActualInnerInte-"+ActualInnerInte+"=0 and " +
								"PayOutInte-ActualOutInte-"+ActualOutInte+"=0 and PayInnerInteFine-ActualInnerInteFine-"+ActualInnerInteFine+"=0 and " +
										"PayOutInteFine-ActualOutInteFine-"+ActualOutInteFine +"=0 and payamount1-ActualPayAmount1- "+ActualPayAmount1 +"=0";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(Sql);
		if (rs.next())
		{
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}
	/**
	 * 判断是否已手工收回担保费，已收回返回"0"
	 */
	public String checkAGVFee(String PutOutNo,int sterm,int AheadNum,Connection conn) throws Exception
	{
		String flag = "1";
		// Returns "0" when two things hold: a back_bill of the same loan, term and prepayment
		// number exists, and its bill number also appears on a ledger_detail row of that loan.
		// That ledger_detail row must have a transid starting with 7003, one of the two listed
		// subjects and a positive credit amount. Otherwise the result is "1". HandirrPayAcc fills
		// the three period fee keys only while this flag is "1".
		String sql = "select 1 from back_bill where billno in " +
				"(select billno from ledger_detail where transid like '7003%'  and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' "+
				"and subjectno in ('600101010','600104003') and creditamt>0) "+
				"and putoutno='"+StringEscapeUtils.escapeSql(PutOutNo)+"' "+ 
				"  and sterm="+sterm+" and aheadnum= "+AheadNum+"";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		if (rs.next())
		{
			flag = "0";
		}
		rs.close();
		st.close();
		return flag;
	}
	
	public boolean checkBalance(String PutOutNo,String SubjectNo,double Amount,Connection conn) throws Exception
	{
		boolean isCheck = true;
		// True means no ledger_general row exists for the loan and subject whose debitbalance plus
		// creditbalance reaches Amount, and the callers then throw. Example: a combined balance of
		// 30 against a fee of 50 gives true. A balance of 50 or more gives false, and posting
		// continues. A subject with no row at all also yields true.
		String Sql = "select * from ledger_general where PutOutNo='"+StringEscapeUtils.escapeSql(PutOutNo)+"'" +
				" and (debitbalance+creditbalance)>="+Amount+" and subjectno='"+StringEscapeUtils.escapeSql(SubjectNo)+"'";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(Sql);
		if (rs.next())
		{
			isCheck = false;
		}
		rs.close();
		st.close();
		return isCheck;
	}
	
	/**
	 * 核销还款（内部收益率）
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void HandirrPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Posts an actual-payment bill against an existing period as a new bill. The source bill
		// must be in status '0', and its amounts are copied into formData. The fee part of
		// ActualpayAmount1 is split into fee interest and fee principal. CalcLoanPay then fills a
		// new BackBill and the schedule record via CalcLoanIRRBackStatus, and the ledger and
		// general ledger are posted. When BillNo has no status '0' bill, nothing is written, but
		// every entity is still opened and closed.
		String sql = "";
		// approfitfee and costfee hold the period's unpaid fee interest and fee principal read
		// below; both stay 0 when no schedule row matches.
		double approfitfee = 0.000d ;
		double costfee = 0.000d ;
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书表
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
		
		// Every entity is opened on conn before anything is written through it, and every one is
		// closed at the end whether or not a bill was found.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			// One map per call collects every key the Calc* helpers and LedgerDeal read; each
			// SetInputPara result is assigned back to formData.
			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			PreparedStatement ps = null;
			ResultSet rs1 =null;
			PreparedStatement ps1 = null;
			
			// Only bills still in status '0' are picked up; a BillNo that is unknown or already
			// processed falls through to the closing code without posting.
			ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
					"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
					"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate," +
					"PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine," +
					"dcActualOutFine,dcPayDate,dcStatus,batchserialno,transchannel " +
						" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			ps.setString(1, BillNo);
			rs1 = ps.executeQuery();
			if (rs1.next())
			{
				formData = SetInputPara(formData,"PayInte",rs1.getDouble("PayInte"));
				formData = SetInputPara(formData,"ActualInte",rs1.getDouble("ActualInte"));
				formData = SetInputPara(formData,"PayInnerInte", rs1.getDouble("PayInnerInte"));
				formData = SetInputPara(formData,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
				formData = SetInputPara(formData, "PayOverdueCorp", rs1.getDouble("PayOverdueCorp"));
				formData = SetInputPara(formData,"PayOutInte", rs1.getDouble("PayOutInte"));
				formData = SetInputPara(formData,"ActualOverdueCorp", rs1.getDouble("ActualOverdueCorp"));
				formData = SetInputPara(formData,"ActualOutInte", rs1.getDouble("ActualOutInte"));
				formData = SetInputPara(formData,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
				formData = SetInputPara(formData,"PayOutInteFine", rs1.getDouble("PayOutInteFine"));
				formData = SetInputPara(formData,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
				formData = SetInputPara(formData,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));
				formData = SetInputPara(formData,"ActualPayAmount1", rs1.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData,"PayAmount1",rs1.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"PayMoney", rs1.getDouble("PayMoney"));
				formData = SetInputPara(formData,"ActualPayMoney", rs1.getDouble("ActualPayMoney"));
				formData = SetInputPara(formData,"dcPayCorp",rs1.getDouble("dcPayCorp"));
				formData = SetInputPara(formData,"dcActualCorp",rs1.getDouble("dcActualCorp"));
				formData = SetInputPara(formData,"dcPayInte",rs1.getDouble("dcPayInte"));
				formData = SetInputPara(formData,"dcActualInte",rs1.getDouble("dcActualInte"));
				formData = SetInputPara(formData,"dcPayInnerFine",rs1.getDouble("dcPayInnerFine"));
				formData = SetInputPara(formData,"dcActualInnerFine",rs1.getDouble("dcActualInnerFine"));
				formData = SetInputPara(formData,"dcPayOutFine",rs1.getDouble("dcPayOutFine"));
				formData = SetInputPara(formData,"dcActualOutFine",rs1.getDouble("dcActualOutFine"));
				formData = SetInputPara(formData,"dcPayDate",rs1.getString("dcPayDate"));
				formData = SetInputPara(formData,"dcStatus",rs1.getString("dcStatus"));
				formData = SetInputPara(formData,"batchserialno",rs1.getString("batchserialno"));
				formData = SetInputPara(formData,"TranSchannel",rs1.getString("transchannel"));
				
				// Loads the loan record; its bank code drives the cash-flow and fee branches
				// below, and its currency, org, term and type attributes fill formData.
				loanBalance.SetLoanBalance(rs1.getString("PutOutNo"),conn);
				//获取费用信息
				ps1 = conn.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=? "+
				" and putoutno=? "+
				" and  aheadnum=?");
				// Reads the remaining fee interest (feeinte minus actualpayfeeinte) and remaining
				// fee principal (feecorp minus actualfeecorp) of the bill's term and prepayment
				// number. Only the first returned row is used.
				ps1.setInt(1, rs1.getInt("STerm"));
				ps1.setString(2, rs1.getString("PutOutNo"));
				ps1.setInt(3, rs1.getInt("AheadNum"));
				ResultSet rs = ps1.executeQuery();
				if(rs.next())
				{
					approfitfee = rs.getDouble("feeinte");
					costfee = rs.getDouble("feecorp");
				}
				rs.close();
				ps1.close();
				// When the bill's fee is only partly paid (PayAmount1 above ActualpayAmount1),
				// ActualpayAmount1 goes to fee interest first and the rest to fee principal.
				// Example: ActualpayAmount1 80 and approfitfee 30 give PayFeeInte 30 and
				// PayFeeCorp 50. With approfitfee 100 the difference is negative, so all 80 goes
				// to fee interest and fee principal is 0.
				if (rs1.getDouble("PayAmount1") > rs1.getDouble("ActualpayAmount1"))
				{
					if((rs1.getDouble("ActualpayAmount1")-approfitfee)>0)
					{
						// A remaining fee interest of zero or less books no fee interest. Fee
						// principal then becomes ActualpayAmount1 minus that value, e.g. 80 - 0 =
						// 80.
						if(approfitfee>0)
						{
							// Pay* keys receive the value rounded to two decimals, while the
							// Actual* keys keep the unrounded amount; ManagerFeeCorp and
							// ManagerFeeInte below copy the unrounded ones.
							formData = SetInputPara(formData,"PayFeeInte",NumberTools.round(approfitfee,2)); 
							formData = SetInputPara(formData,"ActualPayfeeInte",approfitfee); 
							formData = SetInputPara(formData,"PayFeeCorp",NumberTools.round(rs1.getDouble("ActualpayAmount1")-approfitfee,2));  
							formData = SetInputPara(formData,"ActualFeeCorp",rs1.getDouble("ActualpayAmount1")-approfitfee); 
						}else{
							formData = SetInputPara(formData,"PayFeeInte",0);
							formData = SetInputPara(formData,"ActualPayfeeInte",0);
							formData = SetInputPara(formData,"PayFeeCorp",NumberTools.round(rs1.getDouble("ActualpayAmount1")-approfitfee,2));
							formData = SetInputPara(formData,"ActualFeeCorp",rs1.getDouble("ActualpayAmount1")-approfitfee);
						}
					}else{
						formData = SetInputPara(formData,"PayFeeInte",rs1.getDouble("ActualpayAmount1"));
						formData = SetInputPara(formData,"ActualPayfeeInte",rs1.getDouble("ActualpayAmount1"));
						formData = SetInputPara(formData,"PayFeeCorp",0);
						formData = SetInputPara(formData,"ActualFeeCorp",0);
					}
					// For the three listed bank codes, PayCashFlow is the sum of the bill's dc
					// actual principal, interest, inner fine and outer fine. For every other bank
					// it is overdue principal plus interest plus inner and outer compound
					// interest.
					if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo()))
					{
						formData = SetInputPara(formData,"PayCashFlow",rs1.getDouble("dcActualCorp")+rs1.getDouble("dcActualInte")+rs1.getDouble("dcActualInnerFine")+rs1.getDouble("dcActualOutFine"));
					}else{
					formData = SetInputPara(formData,"PayCashFlow",rs1.getDouble("ActualOverdueCorp")+rs1.getDouble("ActualInte")+rs1.getDouble("ActualInnerInte")+rs1.getDouble("ActualOutInte"));
					}
				}else{
					// A fully paid fee (ActualpayAmount1 not below PayAmount1) books the
					// schedule's whole remaining fee interest and fee principal, not the amount
					// paid on the bill.
					formData = SetInputPara(formData,"PayFeeInte",NumberTools.round(approfitfee,2));
					formData = SetInputPara(formData,"ActualPayfeeInte",approfitfee); 
					formData = SetInputPara(formData,"PayFeeCorp",NumberTools.round(costfee,2));
					formData = SetInputPara(formData,"ActualFeeCorp",costfee); 
					if("RL20160427000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())||"RL20160509000001".equals(loanBalance.getBankCodeNo()))
					{
						formData = SetInputPara(formData,"PayCashFlow",rs1.getDouble("dcActualCorp")+rs1.getDouble("dcActualInte")+rs1.getDouble("dcActualInnerFine")+rs1.getDouble("dcActualOutFine"));
					}else{
						formData = SetInputPara(formData,"PayCashFlow",rs1.getDouble("ActualOverdueCorp")+rs1.getDouble("ActualInte")+rs1.getDouble("ActualInnerInte")+rs1.getDouble("ActualOutInte"));
					}
				}
				// Both branches set PayFineAmt to the bill's inner fine plus outer fine.
				if(("RL20160509000001".equals(loanBalance.getBankCodeNo())||"RL20160801000001".equals(loanBalance.getBankCodeNo())))
				{
					formData = SetInputPara(formData,"PayFineAmt",rs1.getDouble("ActualInnerInteFine")+rs1.getDouble("ActualOutInteFine"));
				}else{
					formData = SetInputPara(formData,"PayFineAmt",rs1.getDouble("ActualInnerInteFine")+rs1.getDouble("ActualOutInteFine"));
				}
				
				// The serial and the BillNo put into formData are both TransNo followed by the
				// source BillNo; e.g. "T1" and "B9" give "T1B9". CalcBackBill therefore receives
				// that combined value as the bill number of the inserted bill.
				String serialNo = TransNo + BillNo;
				// The manager fee keys read the fee split made above, so they must be set after
				// that branch.
				formData = SetInputPara(formData,"ManagerFeeCorp",getDoubleInputPara(formData,"ActualFeeCorp"));
				formData = SetInputPara(formData,"ManagerFeeInte",getDoubleInputPara(formData,"ActualPayfeeInte"));
				System.out.println("##########################="+getDoubleInputPara(formData,"ActualFeeCorp"));
				System.out.println("##########################="+getDoubleInputPara(formData,"ActualPayfeeInte"));
				formData = SetInputPara(formData,"TransNo", TransNo);
				formData = SetInputPara(formData,"BillNo", TransNo + BillNo);
				formData = SetInputPara(formData,"SerialNo",serialNo);
				formData = SetInputPara(formData,"AccDate", rs1.getString("AccDate"));
				// DeductType "B" and BillType "03" are fixed for this bill rather than copied from
				// the source bill.
				formData = SetInputPara(formData,"DeductType","B");
				formData = SetInputPara(formData,"PutOutNo", rs1.getString("PutOutNo"));
				formData = SetInputPara(formData,"STerm", rs1.getInt("STerm"));
				formData = SetInputPara(formData,"AheadNum", rs1.getInt("AheadNum"));
				formData = SetInputPara(formData,"BillType", "03");
				formData = SetInputPara(formData,"PayDate", rs1.getString("PayDate"));
				formData = SetInputPara(formData,"SendDate", rs1.getString("SendDate"));
				formData = SetInputPara(formData,"Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData,"OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData,"LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData,"BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData,"GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData,"CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData,"BankCodeNo", loanBalance.getBankCodeNo());
				// The three fee keys start at 0. They are overwritten below only when checkAGVFee
				// gives "1" and the bank code falls into one of the listed groups.
				formData = SetInputPara(formData,"MonyInte",0);
				formData = SetInputPara(formData,"PayMonyInte",0);
				formData = SetInputPara(formData,"ConFeeInte",0);
				// 顶层业务类型
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				checkFinsh(rs1.getString("PutOutNo"),rs1.getInt("STerm"),rs1.getInt("AheadNum"),rs1.getDouble("ActualOverdueCorp"),
						rs1.getDouble("ActualInte"),rs1.getDouble("ActualInnerInte"),rs1.getDouble("ActualOutInte")
						,rs1.getDouble("ActualInnerInteFine"),rs1.getDouble("ActualOutInteFine"),rs1.getDouble("ActualPayAmount1"),conn);
				
				// 是否已手工收回担保费
				String agvFeeFlag = this.checkAGVFee(rs1.getString("PutOutNo"), rs1.getInt("STerm"), rs1.getInt("AheadNum"), conn);
				// 查询本期费用信息
				ps1 = conn.prepareStatement("select feedeferredvalue, feeinte,confee from loanback_status where sterm=? and putoutno=?");
				// Reads the period's deferred fee, fee interest and consulting fee by term and
				// loan only. When several rows share the term with different AheadNum values, the
				// first returned row supplies all three values.
				ps1.setInt(1, rs1.getInt("STerm"));
				ps1.setString(2, rs1.getString("PutOutNo"));
				rs=ps1.executeQuery();
				double MonyDay=0.0000d;
				double PayMonyInte=0.000d;
				double conFeeInte =0.0000d;
				if(rs.next())
				{
					MonyDay =rs.getDouble("feedeferredvalue");
					PayMonyInte = rs.getDouble("feeinte");
					conFeeInte = rs.getDouble("confee");
				}
				rs.close();
				ps1.close();
				// 查询最早未结清还款日
				String PayDate="";
				sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
				PreparedStatement ps3 = conn.prepareStatement(sql);
				ps3.setString(1, rs1.getString("PutOutNo"));
				ResultSet rs3 = ps3.executeQuery();
				if(rs3.next())
				{
					PayDate  = DataConvert.toString(rs3.getString("PayDate"));
				}
				rs3.close();
				ps3.close();
				if(PayDate=="")
					PayDate = AccDate;
				// 未手工收回担保费的指定机构计入费用
				if("1".equals(agvFeeFlag)&&(loanBalance.getBankCodeNo().equals("RL20160427000001")||loanBalance.getBankCodeNo().equals("RL20160509000001")||loanBalance.getBankCodeNo().equals("RL20160801000001")||
						loanBalance.getBankCodeNo().equals("RL20160418000001")||loanBalance.getBankCodeNo().equals("RL20141128000002")||loanBalance.getBankCodeNo().equals("RL20150105000002")||
						loanBalance.getBankCodeNo().equals("RL20160413000004")||loanBalance.getBankCodeNo().equals("RL20150331000005")||loanBalance.getBankCodeNo().equals("RL20160602000001")||
						loanBalance.getBankCodeNo().equals("RL20151021000002")||loanBalance.getBankCodeNo().equals("RL20151127000001")))
				{
					// All three bank groups set the same three keys to the period values rounded
					// to two decimals. A bank code in none of the groups keeps the zeros set
					// earlier.
					formData = SetInputPara(formData,"MonyInte",NumberTools.round(MonyDay,2));
					formData = SetInputPara(formData,"PayMonyInte",NumberTools.round(PayMonyInte,2));
					formData = SetInputPara(formData,"ConFeeInte",NumberTools.round(conFeeInte,2));
				}else if("1".equals(agvFeeFlag) && (loanBalance.getBankCodeNo().equals("RL20150629000003") || loanBalance.getBankCodeNo().equals("RL20151110000001")|| loanBalance.getBankCodeNo().equals("RL20151214000001"))){
					formData = SetInputPara(formData,"MonyInte",NumberTools.round(MonyDay,2));
					formData = SetInputPara(formData,"PayMonyInte",NumberTools.round(PayMonyInte,2));
					formData = SetInputPara(formData,"ConFeeInte",NumberTools.round(conFeeInte,2));
				}else if("1".equals(agvFeeFlag) && (loanBalance.getBankCodeNo().equals("RL20151210000001"))){
					formData = SetInputPara(formData,"MonyInte",NumberTools.round(MonyDay,2));
					formData = SetInputPara(formData,"PayMonyInte",NumberTools.round(PayMonyInte,2));
					formData = SetInputPara(formData,"ConFeeInte",NumberTools.round(conFeeInte,2));
				}   
				// CalcBackBill fills the BackBill before the batch serial number is set on it, and
				// CalcLoanIRRBackStatus fills the schedule record. UpdateSql and InsertBackBill
				// are called before LedgerDeal and before any executeBatch.
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				backBill.setBatchSerialNo(getStringInputPara(formData, "batchserialno"));
				calcLoanPay.CalcLoanIRRBackStatus(formData, loanBackStatus);
				loanBackStatus.UpdateSql();
				backBill.InsertBackBill();
				
				// 贷款状态
				loanBalance.UpdateLoanBalance();

				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));			
				// The batches run only after LedgerDeal, so the bill, schedule, balance and ledger
				// writes of this call go out together. HandLedgerGeneral is called after them and
				// works on the loan with those writes already sent.
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBill.executeBatch();
				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		// The entity objects are closed first, then the bill result set and its statement.
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs1!= null)
		{
			rs1.close();
		}
		if (ps!= null)
		{
			ps.close();
		}
	}
	
	/**
	 * 核销还款
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void HandPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Posts a manually entered status '0' bill against its existing schedule period. check
		// guards the amounts. CalcLoanPay then updates the bill, the schedule row, the loan
		// balance and status, and the pay-off flags, and LedgerDeal posts the entries. Any failure
		// inside the calculation block rolls back conn and rethrows with the loan, bill and serial
		// numbers.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书表
		LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
		// A second schedule object is used for the pay-off flags. It is opened later, inside the
		// try block, on its own statement, separate from the schedule update batch of
		// loanBackStatus.
		LoanBackStatus loanBackStatusPayOff = new LoanBackStatus(); // 还款计划表结清标志
		
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			PreparedStatement ps = null;
			ResultSet rs =null;
			PreparedStatement ps1 = null;
			
			// Only bills in status '0' are read, including the dc amounts and the channel that
			// CalcLoanPay and LedgerDeal read from formData.
			ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
					"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
					"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate," +
					"PayMoney,ActualPayMoney," +
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine," +
					"dcPayDate,dcStatus," +
					"transchannel " +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			ps.setString(1, BillNo);
			
			rs = ps.executeQuery();
			
			if (rs.next())
			{
				// 判断数据是否存在问题
				if (check(
						rs.getString("PutOutNo" ),
						rs.getInt("STerm"), 
						rs.getInt("AheadNum"),
						rs.getDouble("ActualOverdueCorp"),
						rs.getDouble("ActualInte"),
						rs.getDouble("ActualInnerInte"),
						rs.getDouble("ActualOutInte"),
						rs.getDouble("ActualInnerInteFine"),
						rs.getDouble("ActualOutInteFine"),
						conn))
				{
					// Reached when check returns true: no open, due schedule row has enough
					// outstanding in every bucket for this bill. The message names a repeated
					// posting as a possible cause.
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				// Unlike HandirrPayAcc, formData keeps the source BillNo and only the serial is
				// TransNo plus BillNo, so the existing bill is updated rather than a new one
				// inserted.
				String serialNo = TransNo + BillNo;
			
				formData = SetInputPara(formData, "TransNo", TransNo);//交易编号
				formData = SetInputPara(formData, "BillNo",  BillNo);//账单编号
				formData = SetInputPara(formData, "SerialNo",  serialNo);//流水编号
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "STerm", rs.getInt("STerm"));
				formData = SetInputPara(formData, "AheadNum", rs.getInt("AheadNum"));
				formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));
				
				// Loaded after the bill keys because the loan number is taken from formData; every
				// loan attribute set afterwards depends on this call.
				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				
				formData = SetInputPara(formData,"PayInte",rs.getDouble("PayInte"));
				formData = SetInputPara(formData,"ActualInte",rs.getDouble("ActualInte"));
				formData = SetInputPara(formData,"PayInnerInte",rs.getDouble("PayInnerInte"));
				formData = SetInputPara(formData,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				formData = SetInputPara(formData,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				formData = SetInputPara(formData,"PayOutInte",rs.getDouble("PayOutInte"));
				formData = SetInputPara(formData,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				formData = SetInputPara(formData,"ActualOutInte",rs.getDouble("ActualOutInte"));
				formData = SetInputPara(formData,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
				formData = SetInputPara(formData,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
				formData = SetInputPara(formData,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
				formData = SetInputPara(formData,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData,"PayAmount1",rs.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"PayMoney",rs.getDouble("PayMoney"));
				formData = SetInputPara(formData,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
				formData = SetInputPara(formData,"dcPayCorp",rs.getDouble("dcPayCorp"));
				formData = SetInputPara(formData,"dcActualCorp",rs.getDouble("dcActualCorp"));
				formData = SetInputPara(formData,"dcPayInte",rs.getDouble("dcPayInte"));
				formData = SetInputPara(formData,"dcActualInte",rs.getDouble("dcActualInte"));
				formData = SetInputPara(formData,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
				formData = SetInputPara(formData,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				formData = SetInputPara(formData,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
				formData = SetInputPara(formData,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				formData = SetInputPara(formData,"dcPayDate",rs.getString("dcPayDate"));
				formData = SetInputPara(formData,"dcStatus",rs.getString("dcStatus"));
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				formData = SetInputPara(formData,"TranSchannel",rs.getString("transchannel"));
				
				// Only for TransNo 2701, PaySum is the total overdue principal plus interest of
				// all type '11' bills of the loan. nvl makes it 0 when there are none, so the key
				// is always present for that transaction.
				if (TransNo.equals("2701"))// 汇总已代扣的本息
				{
					ps1 = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb"+
									" where bb.billtype='11' and bb.putoutno=? ");
					ps1.setString(1, loanBalance.getPutOutNo());
					ResultSet rsSum = ps1.executeQuery();
					double paySum = 0.0d;
					if(rsSum.next())
					{
						paySum = rsSum.getDouble("paySum");
					}
					rsSum.close();
					ps1.close();
					formData = SetInputPara(formData,"PaySum",paySum);
					
				}
				try
				{
					// 1.更新账单录入状态
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					// Order matters here. The schedule update is executed at once, before
					// CalcLoanBalanceLoanStatus and CalcUpdateLoanBackStatus receive conn. Any
					// reads they make through the connection therefore see this bill's schedule
					// amounts.
					calcLoanPay.CalcBackBill(formData, backBill);
					
					// 2.还款记录表处理
					calcLoanPay.CalcLoanBackStatus(formData, loanBackStatus);
					loanBackStatus.UpdateSql();
					loanBackStatus.executeBatch();
					
					// 3.借据余额及贷款状态处理
					calcLoanPay.CalcLoanBalanceLoanStatus(formData, loanBalance,conn);
					
					// The bill and balance updates are executed only after the try block, so a
					// failure in the pay-off or ledger step rolls back before they are sent.
					backBill.UpdateBackBill();
					// 贷款状态
					loanBalance.UpdateLoanBalance();
	
					// 结清标志更新
					loanBackStatusPayOff.OpenUpdateLoanBackStatusPayOffFlag(conn);
					// CalcUpdateLoanBackStatus receives the loanBalance already changed by
					// CalcLoanBalanceLoanStatus. Its pay-off flag batch is executed immediately,
					// before the ledger posting.
					calcLoanPay.CalcUpdateLoanBackStatus(formData, loanBackStatusPayOff,loanBalance,conn);
					loanBackStatusPayOff.UpdateLoanBackStatusPayOffFlag();
					loanBackStatusPayOff.executeBatch();
					
					// 分户账处理
					LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));
				}
				catch (Exception e)
				{
					// rollback discards all uncommitted work on conn, including anything the
					// caller did earlier in the same transaction. The new exception carries only
					// the original message text, not its cause.
					conn.rollback();
					throw new Exception("账务处理异常：" +
							"借据号=" + loanBalance.getPutOutNo()+" " +
							"单据号=" + BillNo+" " +
							"流水号=" + serialNo+"\n" + 
							e.getMessage());
				}
				
				// These run only when the try block completed; loanBackStatus and the pay-off
				// batch were already executed inside it.
				backBill.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		loanBackStatusPayOff.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}
	}
	
	/**
	 * 自动结清处理
	 * @param TransNo:交易编号
	 * @param SerialNo:出账流水号
	 * @param PutOutNo:借据号
	 * @param AccDate:帐务日期
	 */
	public void AutoPayOff(String TransNo,String SerialNo,String PutOutNo,String AccDate,Connection conn) throws Exception
	{
			// Builds and posts a type "08" bill for a loan. Period fees are prorated from the last
			// due date, outstanding principal and interest are summed according to the loan's
			// TransModle, and the results go into formData for CalcAheadPay and LedgerDeal. The
			// putout record's receivable fees are overwritten along the way. Nothing is committed
			// here.
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			BackBill backBill = new BackBill();

			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			ResultSet rs =null;
			PreparedStatement ps = null;
			String sql = "";
			// 原帐务日期
			String currDate=AccDate;
			String PutOutAccountDate="";
			
			// Takes the latest occurdate of the loan's ledger_detail rows with transid 700101 and
			// moves it one day forward. That date replaces AccDate when the overdue day count
			// exceeds the bank's threshold.
			ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
			ps.setString(1, PutOutNo);
			rs = ps.executeQuery();
			if(rs.next())
			{
				PutOutAccountDate = rs.getString("occurdate");
			}
			rs.close();
			ps.close();
			PutOutAccountDate = DateTools.getRelativeDate(PutOutAccountDate,"D",1);
			
			// Earliest unpaid due date on or before AccDate. days is then the count from that date
			// to AccDate, the overdue span compared with the bank's getNotCalInte value.
			sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+StringEscapeUtils.escapeSql(AccDate)+"' ";
			String payday = "";
			PreparedStatement ps3 = conn.prepareStatement(sql);
			ps3.setString(1, PutOutNo);
			ResultSet rs3 = ps3.executeQuery();
			if(rs3.next())
			{
				payday  = DataConvert.toString(rs3.getString("PayDate"));
			}
			rs3.close();
			ps3.close();
			
			if(payday=="")
				payday = AccDate;
		
			int days = DateTools.getDays(payday,AccDate);
			
			// 设置借据信息
			loanBalance.SetLoanBalance(PutOutNo, conn);
			
			GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
			int days1 = getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),conn);
			
			// Past that threshold, every later period lookup, fee sum and proration uses the
			// shifted date. Fees are then counted up to the day after the latest 700101 entry
			// instead of the requested date.
			if(days>days1){
				AccDate =PutOutAccountDate;
			}
			
			// Picks the period after the last one due before AccDate (max sterm plus 1). Its
			// FeeCorp is read as CorpRate, and its feedeferredvalue and feeinte are the monthly
			// amounts prorated below. With no earlier period, max is null, no row matches and all
			// values stay 0.
			ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
			ps.setString(1, PutOutNo);
			ps.setString(2, AccDate);
			ps.setString(3, PutOutNo);
			rs = ps.executeQuery();
			double feedeferredvalue =0.0000d;
			double feeinte = 0.0000d;
			double CorpRate = 0.0000d;
			String feepaydate1="";
			if(rs.next())
			{
				feedeferredvalue = rs.getDouble("feedeferredvalue");
				feeinte = rs.getDouble("feeinte");
				CorpRate = rs.getDouble("FeeCorp");
				feepaydate1=rs.getString("paydate");
			}
			rs.close();
			ps.close();
			
			// When that next period falls due exactly on AccDate and days equals 80, its three fee
			// values are zeroed before any proration.
			if(feepaydate1.equals(AccDate)&&days==80){
				feedeferredvalue=0.0000d;
				feeinte = 0.0000d;
				CorpRate = 0.0000d;
			}
			
			String feepaydate2="";
			double PayFeeCorp=0.0000d;
			// The previous period (max sterm before AccDate) supplies the proration start date,
			// which also becomes the bill's PayDate, and confeeremain, the consulting fee put into
			// ConFeeInte.
			PreparedStatement ps2 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
			ps2.setString(1, PutOutNo);
			ps2.setString(2, AccDate);
			ps2.setString(3, PutOutNo);
			rs = ps2.executeQuery();
			if(rs.next())
			{
				feepaydate2=rs.getString("paydate");
				PayFeeCorp = rs.getDouble("confeeremain");
			}
			rs.close();
			ps2.close();
			
			double OverDueBalance = 0.0000d ;
			double PayInnerInte = 0.0000d ;
			double holdBalance = 0.0000d ;
			double TolAMT = 0.0000d;
			double LimitSum=0.0000d;
			double PayOutFine=0.0000d;
			double PayInteFine=0.0000d;
			// 查询出账信息
			sql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
			// Reads the putout record by SerialNo. TolAMT is computed in SQL as overdue balance
			// plus inner interest plus inner and outer fines, and every amount stays 0 when no
			// record matches.
			ps = conn.prepareStatement(sql);
			ps.setString(1, SerialNo);
			rs = ps.executeQuery();
			if(rs.next())
			{
				OverDueBalance =  rs.getDouble("OverDueBalance");
				PayInnerInte = rs.getDouble("PayInnerInte");
				holdBalance = rs.getDouble("holdbalance");
				TolAMT = rs.getDouble("TolAMT");
				LimitSum = rs.getDouble("Limitsum");
				PayOutFine = rs.getDouble("PayOutFine");
				PayInteFine = rs.getDouble("PayInteFine");
			}
			rs.close();
			ps.close();
			
			double payFeeCorpTemp = 0d;
			double payFeeInteTemp = 0d;
			double payOutAmt = 0d;
			
			// Fee principal and fee interest still unpaid on all periods due up to AccDate. Later
			// they are added to the prorated current amounts and written back to business_putout.
			sql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, AccDate);
			ps.setString(2, PutOutNo);
			rs = ps.executeQuery();
			
			if(rs.next())
			{
				payFeeCorpTemp=rs.getDouble("corp");
				payFeeInteTemp=rs.getDouble("Inte");
			}
			rs.close();
			ps.close();
			
			// days is reused from here on: it is now the span from the previous due date to
			// AccDate, and every /30*days proration below uses it. Example: feedeferredvalue 90
			// over 10 days gives 90 / 30 * 10 = 30.00 for MonyInte.
			days = DateTools.getDays(feepaydate2,AccDate);//咨询费用天数
			
			// A fresh bill number is drawn and the serial is TransNo followed by it. STerm and
			// AheadNum are 0 for this bill.
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String serialNo = TransNo + billNo;
			int sterm = 0;
			int aheadNum = 0;
			
			formData = SetInputPara(formData, "TransNo", TransNo);//交易编号
			formData = SetInputPara(formData, "BillNo",  billNo);//账单编号
			formData = SetInputPara(formData, "SerialNo",  serialNo);//流水编号
			formData = SetInputPara(formData, "AccDate", currDate);
			formData = SetInputPara(formData, "DeductType", "S");
			formData = SetInputPara(formData, "PutOutNo", PutOutNo);
			formData = SetInputPara(formData, "STerm", sterm);
			formData = SetInputPara(formData, "AheadNum", aheadNum);
			formData = SetInputPara(formData, "BillType", "08");
			formData = SetInputPara(formData, "PayDate", feepaydate2);
			// The send time is characters 11 to 18 of StringFunction.getTodayNow() appended to
			// currDate, so that string must be at least 19 characters long.
			formData = SetInputPara(formData, "SendDate", currDate + " " + StringFunction.getTodayNow().substring(11,19));
			
			formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
			formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
			formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
			formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
			formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
			formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
			formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
			
			formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
			
			formData = SetInputPara(formData,"MonyInte",NumberTools.round(feedeferredvalue/30*days,2));
			formData = SetInputPara(formData,"PayMonyInte",NumberTools.round(feeinte/30*days,2));
			formData = SetInputPara(formData,"ConFeeInte",NumberTools.round(PayFeeCorp,2));
			
			double PayFeeTemp1 = 0.0000d;
			double PayFeeTemp2 = 0.0000d;
			// Ledger balances of the loan keyed by subject number. When the map is not empty, both
			// subject keys read below must be present, or unboxing the null throws.
			HashMap accInfo = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);

			if(accInfo.size() > 0)
			{
				PayFeeTemp1 = NumberTools.toDouble(((Double)accInfo.get("240101002")).doubleValue());
				PayFeeTemp2 = NumberTools.toDouble(((Double)accInfo.get("112201009")).doubleValue());
			}
			// 查询截至原帐务日期未还本息
			ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
			ps.setString(1, PutOutNo);
			ps.setString(2, currDate);
			
			rs = ps.executeQuery();
			double CorpInte = 0.0000d;
			if(rs.next())
			{
				CorpInte = rs.getDouble("CorpInte");
			}
			ps.close();
			rs.close();
			
			// 零售模式下查询全部未还金额
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle()))
			{
				// For TransModle 3 or 4, CorpInte is replaced by the whole schedule's outstanding
				// dc principal, interest and both dc fines, with no date limit. payOutAmt takes
				// the outstanding dc outer plus inner fines.
				ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,"+
						"sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,"+
						"sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt "+
						"   from loanback_status ls where ls.putoutno=? ");
				ps.setString(1, PutOutNo);
				
				rs = ps.executeQuery();
				if(rs.next())
				{
					CorpInte = rs.getDouble("CorpInte");
					payOutAmt = rs.getDouble("PayOutAmt");
				}
				ps.close();
				rs.close();
			}
			double daiCorpInte = 0.0000d;
			// daiCorpInte carries CorpInte only for TransModle 2, 3 or 4. For other modes it is 0,
			// so principal and interest drop out of the totals below.
			if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				daiCorpInte = CorpInte;
			}
			
			formData = SetInputPara(formData,"PayDeferFee",NumberTools.round(PayFeeTemp1-feedeferredvalue/30*days,2));
			
			double payDaiAmt = 0.0000d;
			// Only TransModle 1 uses the putout record's TolAMT as PayDaiAmt and PayAmt; every
			// other mode posts 0 for both keys.
			if("1".equals(loanBalance.getTransModle())) // 按月结息
			{
				payDaiAmt = TolAMT;
			}
			formData = SetInputPara(formData,"PayDaiAmt",NumberTools.round(payDaiAmt,2));
			formData = SetInputPara(formData,"PayAmt",NumberTools.round(payDaiAmt,2));
			// PayCorpAmt and PayCorpFeeAmt equal the fee ledger balance minus fees still unpaid up
			// to AccDate minus the prorated current fee principal. Example: balance 100, unpaid 20
			// and CorpRate 30 over 10 days gives 100 - 20 - 10 = 70.
			formData = SetInputPara(formData,"PayCorpAmt",NumberTools.round(PayFeeTemp2-payFeeCorpTemp-CorpRate/30*days,2));
			formData = SetInputPara(formData,"PayDeferFeeAmt",NumberTools.round(PayFeeTemp1-feedeferredvalue/30*days,2));
			
			// Inner interest left after what the putout record holds as holdbalance; it enters
			// only the totals used outside TransModle 3 and 4.
			double innerInteRemain=PayInnerInte-holdBalance;
			
			formData = SetInputPara(formData,"PayCorpFeeAmt",NumberTools.round(PayFeeTemp2-payFeeCorpTemp-CorpRate/30*days,2));
			formData = SetInputPara(formData,"PayDaiCorpInteAmt",NumberTools.round(daiCorpInte,2));  //本息和
			
			// Outside TransModle 3 and 4, the totals start from LimitSum plus that remaining inner
			// interest and the two putout fines, and PayDaiChangAmt also adds daiCorpInte. In
			// modes 3 and 4 they start from the putout overdue balance, inner interest, payOutAmt
			// and fines, and PayAcountAmt subtracts daiCorpInte.
			if(!"3".equals(loanBalance.getTransModle())&&!"4".equals(loanBalance.getTransModle())){
				formData = SetInputPara(formData,"PayDaiChangAmt",NumberTools.round(LimitSum + innerInteRemain + daiCorpInte + PayOutFine + PayInteFine,2));
				formData = SetInputPara(formData,"PayAcountAmt",NumberTools.round(LimitSum + innerInteRemain + PayOutFine + PayInteFine,2));
			}else{
				formData = SetInputPara(formData,"PayDaiChangAmt",OverDueBalance + PayInnerInte + payOutAmt + PayOutFine + PayInteFine);
				formData = SetInputPara(formData,"PayAcountAmt",NumberTools.round(OverDueBalance + PayInnerInte + payOutAmt + PayOutFine + PayInteFine - daiCorpInte,2));
			}
			// The LimitSum, innerInteRemain and daiCorpInte terms cancel out, leaving PayFeeTemp2
			// - CorpRate/30*days - PayFeeTemp1 - feedeferredvalue/30*days, unrounded. Example:
			// balances 100 and 40, CorpRate 30, feedeferredvalue 60 and 10 days give 100 - 10 - 40
			// - 20 = 30.
			formData = SetInputPara(formData,"PayLossAmt",LimitSum + innerInteRemain + PayFeeTemp2 - CorpRate/30*days + daiCorpInte - PayFeeTemp1 - feedeferredvalue/30*days - (LimitSum + innerInteRemain + daiCorpInte));
			
			// 更新出账的应收费用
			PreparedStatement pstm = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
			// Overwrites the putout's receivable fees with the unpaid past fees plus the current
			// prorated amounts. Example: unpaid fee interest 15 and feeinte 60 over 10 days give
			// 15 + 20 = 35. IrrRepayLoan later reads and reduces these two columns. The update
			// runs at once, outside the batches.
			pstm.setDouble(1,payFeeInteTemp+feeinte/30*days);
			pstm.setDouble(2,payFeeCorpTemp+CorpRate/30*days);
			pstm.setString(3, SerialNo);
			pstm.executeUpdate();
			pstm.close();
			
			// The bill is built only after every key above is set. LedgerDeal then posts from the
			// same map, and the three batches are executed before the objects are closed.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(formData,backBill);
			backBill.InsertBackBill();
			
			// 分户账处理
			LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			
		// 关闭数据库
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	
	/**
	 * IrrRepayLoan:内部收益率还款
	 * @param TransNo:交易编号
	 * @param SerialNo:出账流水号
	 * @param currDate:帐务日期
	 */
	public void IrrRepayLoan(String TransNo,String SerialNo,double payAmount,double payForSum,double outInteFine,double innerInteFine,LoanBalance loanBalance,String currDate,String sysTime,Connection conn) throws Exception
	{
			// Applies a payAmount for a loan object owned by the caller. It is spent in turn on
			// the putout record's fee interest and fee principal, then on outInteFine,
			// innerInteFine and payForSum, and any surplus becomes PayDaiAmt. The putout fees are
			// reduced by what was applied, and a type "07" bill is built and posted. The caller's
			// LoanBalance is opened for update here and closed at the end.
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
			BackBill backBill = new BackBill();

			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			ResultSet rs =null;
			PreparedStatement ps = null;
			String sql = "";
			double payDaiAmt = 0.0000d;
			// 查询出账的应收费用
			sql = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, SerialNo);
			rs = ps.executeQuery();
			
			double payFeeCorp = 0.0000d;
			double payFeeInte = 0.0000d;
			
			// These are the business_putout columns that AutoPayOff sets and this method reduces,
			// rounded to two decimals; both stay 0 when SerialNo has no putout record.
			if(rs.next()){
				payFeeInte = NumberTools.round(rs.getDouble("payfeeinte"),2);
				payFeeCorp = NumberTools.round(rs.getDouble("payfeecorp"),2);
			}
			rs.close();
			ps.close();
			
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String serialNo = TransNo + billNo;
			formData = SetInputPara(formData, "TransNo", TransNo);//交易编号
			formData = SetInputPara(formData, "BillNo",  billNo);//账单编号
			formData = SetInputPara(formData, "SerialNo",  serialNo);//流水编号
			formData = SetInputPara(formData, "AccDate", currDate);
			formData = SetInputPara(formData, "DeductType", "S");
			// The PutOutNo key receives the SerialNo argument, not loanBalance's own number, and
			// AheadNum is passed as the string "0".
			formData = SetInputPara(formData, "PutOutNo", SerialNo);
			formData = SetInputPara(formData, "STerm", loanBalance.getSTerm());
			formData = SetInputPara(formData, "AheadNum", "0");
			formData = SetInputPara(formData, "BillType", "07");
			formData = SetInputPara(formData, "PayDate", currDate);
			formData = SetInputPara(formData, "SendDate", currDate + " " + StringFunction.getTodayNow().substring(11,19));
			
			formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
			formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
			formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
			formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
			formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
			formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
			formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
			
			formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
			
			// 还款金额依次冲抵：应收年化服务费、应收咨询费、外部罚息、内部罚息、商业银行还款
			double remain1;
			double PayFeeInte_new;
			// Each step takes the smaller of what is left and the bucket; an exact tie goes to the
			// else branch with the same result. Example: 100 against fees 30 and 20, fines 10 and
			// 5 and payForSum 20 leaves 70, 50, 40, 35 and 15, so PayDaiAmt is 15. A payAmount of
			// 25 gives fee interest 25 and zero for every later step.
			if (payAmount > payFeeInte)
			{
				remain1 = payAmount - payFeeInte ;
				PayFeeInte_new = payFeeInte ;
			}
			else
			{
				PayFeeInte_new = payAmount ;
				remain1 = 0.0d ;
			}
			double remain2;
			double PayFeeCorp_new;
			if (remain1 > payFeeCorp)
			{
				remain2 = remain1 - payFeeCorp ;
				PayFeeCorp_new = payFeeCorp ;
			}
			else
			{
				PayFeeCorp_new = remain1 ;
				remain2 = 0.0d ;
			}
			double remain3;
			double OutFine_new;
			if (remain2 > outInteFine)
			{
				remain3 = remain2 - outInteFine ;
				OutFine_new = outInteFine ;
			}
			else
			{
				OutFine_new = remain2 ;
				remain3 = 0.0d ;
			}
			double remain4;
			double InFine_new;
			if (remain3 > innerInteFine)
			{
				remain4 = remain3 - innerInteFine ;
				InFine_new = innerInteFine ;
			}
			else
			{
				InFine_new = remain3 ;
				remain4 = 0.0d ;
			}
			double remain5;
			double PayForSum_new;
			if (remain4 > payForSum)
			{
				remain5 = remain4 - payForSum ;
				PayForSum_new = payForSum ;
			}
			else
			{
				PayForSum_new = remain4 ;
				remain5 = 0.0d ;
			}
			// Only a positive surplus sets PayDaiAmt; otherwise it keeps its initial 0.
			if (remain5 > 0)
			{
				payDaiAmt = remain5 ;
			}
			formData = SetInputPara(formData ,"PayFeeCorp", NumberTools.round(PayFeeCorp_new ,2));
			formData = SetInputPara(formData ,"PayFeeInte",NumberTools.round(PayFeeInte_new ,2));
			formData = SetInputPara(formData ,"PayDaiAmt" , NumberTools.round(payDaiAmt ,2));
			
			//商业银行实际还款金额
			formData = SetInputPara(formData, "PayForSum", NumberTools.round(PayForSum_new ,2));
			// The two fine amounts go in unrounded, while the fee, PayDaiAmt and PayForSum keys
			// above are rounded to two decimals.
			formData = SetInputPara(formData, "ActualOutinteFine", OutFine_new);
			formData = SetInputPara(formData, "ActuaLinnerInteFine", InFine_new);
			
			// 扣减出账的应收费用
			PreparedStatement pstm = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			// The putout fees are decreased by the unrounded applied amounts. Example: after
			// paying 30 of a fee interest of 30 the receivable is 0, so a following call passes
			// its whole amount to the next step.
			pstm.setDouble(1,PayFeeInte_new);
			pstm.setDouble(2,PayFeeCorp_new);
			pstm.setString(3, SerialNo);
			pstm.executeUpdate();
			pstm.close();
			// CalcAheadPay builds the bill from the finished map. LedgerDeal posts from the same
			// map, then the ledger, general ledger and bill batches are executed.
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(formData,backBill);
			backBill.InsertBackBill();
			
			// 分户账处理
			LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));
			
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			
		// 关闭数据库
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	}
	/**
	 * AutoIrrPutOut:内部收益率汇总放款费用
	 * @param TransNo:交易编号
	 * @param PutOutNo:借据号
	 * @param AccDate:帐务日期
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String AccDate,Connection conn) throws Exception
	{
		// Posts the fee totals of a disbursed loan. After the loan and its fee list are loaded,
		// the total fee value and the fee of type "01" go into formData for LedgerDeal, and
		// insertBackBillDC writes a type "01" bill recording them. Any exception rolls back conn
		// and is rethrown unchanged.
		try
		{
			DateTools.getStringDate(AccDate);
			String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String serialNo = TransNo + billNo;
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
			BackBill backBill = new BackBill();
			LoanBalance loanBalance = new LoanBalance();
			
			backBill.OpenInsertBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			// 设置借据信息
			loanBalance.SetLoanBalance(PutOutNo, conn);
			double tolFeeAmt=loanBalance.getFeeTolValue();
			
			AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
			// The fee list is set on loanBalance before getFeeAmtByFeeCode and getFeeAmtByType,
			// which both take loanBalance as their source. PayAmount1 becomes the amount of fee
			// code 002.
			loanBalance.setFeeList(acctFeeInfo.createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
			loanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(loanBalance,"002"));
			double accountOpenFee = AcctFeeInfo.getFeeAmtByType(loanBalance,"01");

			HashMap<String, AttributeField>  formData = new HashMap<String, AttributeField>();
			formData = SetInputPara(formData,"PayFeeAmt",NumberTools.round(tolFeeAmt,2));
			formData = SetInputPara(formData,"FeeAmt",accountOpenFee);
			formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
			formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
			formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
			formData = SetInputPara(formData, "TransNo", TransNo);
			formData = SetInputPara(formData, "BillType", "01");
			formData = SetInputPara(formData, "AccDate", AccDate);
			formData = SetInputPara(formData, "PayDate", AccDate);
			formData = SetInputPara(formData, "PutOutNo", PutOutNo);
			formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
			// 流水帐号
			formData = SetInputPara(formData, "BillNo", billNo);
			formData = SetInputPara(formData, "SerialNo", serialNo);
			formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
			formData = SetInputPara(formData, "AccountFee", tolFeeAmt);
			formData = SetInputPara(formData, "FeeAmt", accountOpenFee);
			formData = SetInputPara(formData, "SendDate",StringFunction.getTodayNow());
			formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
			// LedgerDeal and the two ledger batches run before insertBackBillDC, which executes
			// and closes backBill itself. backBill must not be used after that call.
			LedgerDeal(ledgerDetail, ledgerGeneral,formData,register("LoanBalance",loanBalance).register("BackBill", backBill));
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//插入账单数据
			insertBackBillDC(loanBalance,backBill,AccDate,billNo,formData);
			// 关闭数据库
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			acctFeeInfo.close();
		}
		catch (Exception e)
		{
			// rollback discards every uncommitted change on conn, including batches already
			// executed earlier in this method.
			conn.rollback();
			throw e;
		}
	}
    /**
     * Fills backBill as a zero-amount type "01" bill in status "1" for term 0, with AccDate as
     * both pay date and accounting date. Only the account fee (PayFeeAmt) and the opening fee
     * (FeeAmt) come from formData. The serialNo argument becomes the bill number. The method
     * inserts, executes and closes backBill, so the caller gives up that object.
     */
    public void insertBackBillDC(LoanBalance pLoanBalance,BackBill  backBill,String AccDate,String serialNo,HashMap<String, AttributeField>  formData) throws Exception{
			backBill.setPutOutNo(pLoanBalance.getPutOutNo());
			backBill.setBillNo(serialNo);
			backBill.setCurrency(pLoanBalance.getCurrency()); // 币种
			backBill.setBillType("01");
			backBill.setSTerm(0);// 分期
			backBill.setAheadNum(0);// 提前还款期号
			backBill.setTerm(0);// 本期期号
			backBill.setPayDate(AccDate);// 应还日期
			backBill.setAccDate(AccDate);// 帐务日期
			backBill.setPayInte(0.0);// 应收正常利息
			backBill.setActualInte(0.0);// 实收正常利息
			backBill.setPayInnerInte(0.0);// 应收内部复息
			backBill.setActualInnerInte(0.0);// 实收内部复息
			backBill.setPayOutInte(0.0);// 应收外部复息
			backBill.setActualOverdueCorp(0.0);// 实收逾期本金
			backBill.setActualOutInte(0.0);// 实收外部复息
			backBill.setPayInnerInteFine(0.0);// 应收内部罚息
			backBill.setPayOutInteFine(0.0);// 应收外部罚息
			backBill.setActualInnerInteFine(0.0);// 实收内部罚息
			backBill.setActualOutInteFine(0.0);// 实收外部罚息
			backBill.setBillStatus("1");
			//记录费用信息
			backBill.setAccountFee(getDoubleInputPara(formData, "PayFeeAmt"));
			backBill.setAccountOpenFee(getDoubleInputPara(formData, "FeeAmt"));
			
			// SendDate is the current time, not AccDate.
			backBill.setSendDate(StringFunction.getTodayNow());
			backBill.InsertBackBill();
			backBill.executeBatch();
			backBill.close();
	}
	
	/**
	 * 内部收益率提前还款
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// 系统初始化数据
		String sql = "";
		// Posts a type '21' early repayment bill as a new type "06" bill. It reads the loan and
		// the current and previous schedule periods, prorates the period fees from the last fee
		// date to the bill's accounting date, and posts through CalcAheadPay and LedgerDeal.
		String putOutNo = "";
		String SendChannel = "";
		String billAccDate = "";
				
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		LoanBackStatus loanBackStatus = new LoanBackStatus();//贷款还款状态
		
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		backBill.OpenInsertBackBill(conn);
		
			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			ResultSet rs =null;
			PreparedStatement ps = null;
			// 查询提前还款账单
			sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel " +
					"  from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
			// This first read has no status filter and only yields the loan number, accounting
			// date and channel. If BillNo is not a type '21' bill, all three stay empty.
			Statement st = conn.createStatement(); 
			rs = st.executeQuery(sql);
			if (rs.next())
			{
				putOutNo = rs.getString("PutOutNo");//借据号
				billAccDate = rs.getString("AccDate");//帐务日期
				SendChannel = rs.getString("TranSchannel");//交易渠道
			}
			rs.close();
			st.close();
			
			// 设置借据信息
			loanBalance.SetLoanBalance(putOutNo, conn);
			// The current period is the one after the last due before the bill's accounting date.
			// nvl(max,0)+1 makes it period 1 when nothing is due earlier. Its feedeferredvalue,
			// feeinte and payamount1 are the monthly amounts prorated below.
			PreparedStatement ps1 = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
			ps1.setString(1, putOutNo);
			ps1.setString(2, putOutNo);
			ps1.setString(3, billAccDate);
			rs = ps1.executeQuery();
			double feedeferredvalue =0.0000d;
			double feeinte = 0.0000d;
			double pauntfee = 0.0000d;
			
			if(rs.next())
			{
				feedeferredvalue = rs.getDouble("feedeferredvalue");
				feeinte = rs.getDouble("feeinte");
				pauntfee = rs.getDouble("payamount1");
			}
			rs.close();
			ps1.close();
			
			String feepaydate = "";
			double confeeremain=0.0000d;
			double feeremaincorp=0.0000d;
			// For the first period, or when no earlier period row exists, the fee values come from
			// the loan's fee list and proration starts at the disbursement date. Otherwise they
			// come from the previous period's remaining consulting fee, remaining fee principal
			// and due date.
			if(loanBalance.getSTerm()==1)
			{
				//费用处理
				loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
				confeeremain = AcctFeeInfo.getFeeAmtByType(loanBalance ,"01");
				feeremaincorp = loanBalance.getFeeTolValue();
				feepaydate = loanBalance.getPutOutDate();
			}else{
				// 获取上期还款信息
				PreparedStatement ps2 = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
				ps2.setString(1, putOutNo);
				ps2.setString(2, putOutNo);
				ps2.setString(3, billAccDate);
				rs = ps2.executeQuery();
				if(rs.next())
				{
					confeeremain = rs.getDouble("confeeremain");
					feeremaincorp = rs.getDouble("feeremaincorp");
					feepaydate = rs.getString("paydate");
				}else{
					//费用处理
					loanBalance.setFeeList(new AcctFeeInfo().createAcctFeeInfoList(loanBalance.getPutOutNo(), "Loan", conn));
					confeeremain = AcctFeeInfo.getFeeAmtByType(loanBalance ,"01");
					feeremaincorp = loanBalance.getFeeTolValue();
					feepaydate = loanBalance.getPutOutDate();
				}
				rs.close();
				ps2.close();
			}
			
			// 查询账单数据
			ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
			// The second read requires status '0'. An already processed bill writes nothing, even
			// though the loan and periods were read above.
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// A fresh bill number keys the new bill, while the serial keeps TransNo plus the
				// source bill number.
				String newBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				String serialNo = TransNo + BillNo;
							
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo",  newBillNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "STerm", rs.getInt("STerm"));
				formData = SetInputPara(formData, "Term", rs.getInt("STerm"));
				formData = SetInputPara(formData, "BillType","06");
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));
				
				// 提前还款期号累加
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				// The loan's prepayment counter is raised by one in memory, and that new value
				// becomes the bill's AheadNum; e.g. a loan with 2 earlier prepayments gets
				// AheadNum 3.
				formData = SetInputPara(formData, "AheadNum", loanBalance.getAheadNum());
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				
				formData = SetInputPara(formData,"PayInte",rs.getDouble("PayInte"));
				formData = SetInputPara(formData,"ActualInte",rs.getDouble("ActualInte"));
				formData = SetInputPara(formData,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				formData = SetInputPara(formData,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				formData = SetInputPara(formData,"PayAmount1",rs.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));	
				formData = SetInputPara(formData,"BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData,"Poundage",rs.getDouble("Poundage"));
				formData = SetInputPara(formData,"batchserialno",rs.getString("batchserialno"));
				
				formData = SetInputPara(formData,"TranSchannel",SendChannel);
				formData = SetInputPara(formData, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));

				// Days from the last fee date to the bill's accounting date drive every proration.
				// Example: feedeferredvalue 90 over 15 days gives MonyInte 45.00. PayPauntFeeAmt
				// prorates payamount1 the same way.
				int days = DateTools.getDays(feepaydate,rs.getString("AccDate"));
				
				double MonyDay = feedeferredvalue/30*days;
				double PayFeeTemp = 0.0000d;
				
				formData = SetInputPara(formData,"MonyInte",NumberTools.round(MonyDay,2));
				formData = SetInputPara(formData,"PayMonyInte",NumberTools.round(feeinte/30*days,2));
				formData = SetInputPara(formData,"ConFeeInte",NumberTools.round(confeeremain,2));
				
				// 取管理费
				HashMap accteabalInfo = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
				// The fee balance subject depends on TopBusinessType "020" together with the
				// listed bank code. PayDeferFee is that balance minus the unrounded MonyDay. A
				// missing subject key unboxes null and throws.
				if(accteabalInfo.size() > 0)
				{
					if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
					{
						PayFeeTemp = (Double)accteabalInfo.get("240103002");
					}
					else
					{
						PayFeeTemp = (Double)accteabalInfo.get("240101002");
					}
				}
				
				formData = SetInputPara(formData,"PayDeferFee",NumberTools.round(PayFeeTemp-MonyDay,2));
				formData = SetInputPara(formData,"PayFeeInte",NumberTools.round(feeinte/30*days,2));
				formData = SetInputPara(formData,"PayFeeCorp",NumberTools.round(feeremaincorp,2));
				formData = SetInputPara(formData,"LateFeeAmt",rs.getDouble("Poundage"));
				// PayFeeCorpInte adds the bill's poundage to its ActualPayAmount1, and LateFeeAmt
				// carries the poundage alone.
				formData = SetInputPara(formData,"PayFeeCorpInte",rs.getDouble("Poundage") + rs.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData,"PayPauntFeeAmt",NumberTools.round(pauntfee/30*days,2));
				
				CalcAheadPay calcAheadPay = new CalcAheadPay();
				calcAheadPay.CalcBackBill(formData, backBill);
				backBill.setBatchSerialNo(getStringInputPara(formData, "batchserialno"));
				// 插入账单
				backBill.InsertBackBill();
	
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill", backBill));
				
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

			// 总账处理
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}
	}

	/**
	 * 提前还款处理
	 */
	public void HandAheadPayAcc(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// 系统初始化数据
		String sql = "";
		// Posts a type '21' early repayment bill in place. The prepaid principal is checked
		// against the loan balance. Then the temp-table and delete calls on loanBackStatus run for
		// the loan. Finally CalcAheadPay fills new schedule rows, the loan balance and the bill,
		// and LedgerDeal posts them.
		String putOutNo = "";
		String SendChannel = "";
		double ActualOverDueCorp = 0.0000d;
				
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		LoanBackStatus loanBackStatus = new LoanBackStatus();//贷款还款状态
		
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBackStatus.OpenDeleteLoanBackStatus(conn);
		
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		loanBackStatus.OpenDeleteLoanBackStatusTemp(conn);
		loanBackStatus.OpenInsertLoanBackStatusTemp(conn);
			
			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			ResultSet rs =null;
			PreparedStatement ps = null;
			
			// 查询提前还款账单
			sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,TranSchannel " +
					" from back_bill bb where bb.billtype='21' and bb.billno='"+StringEscapeUtils.escapeSql(BillNo)+"' ";
			Statement st = conn.createStatement(); 
			rs = st.executeQuery(sql);
			if (rs.next())
			{
				putOutNo = rs.getString("PutOutNo");//借据号
				ActualOverDueCorp = rs.getDouble("ActualOverdueCorp");//提前还款本金
				SendChannel = rs.getString("TranSchannel");//交易渠道
			}
			rs.close();
			st.close();
			
			// 设置借据信息
			loanBalance.SetLoanBalance(putOutNo, conn);
			
			// 判断数据是否存在问题
			if (!"RL20150629000003".equals(loanBalance.getLineID())&&NumberTools.round(ActualOverDueCorp,2) > NumberTools.round(loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(),2))
			{
				// Unless the loan's LineID is the one exempt value, this throws when the rounded
				// prepaid principal exceeds the rounded normal plus overdue balance. Example:
				// balances 800.00 and 200.004 round to 1000.00, so 1000.00 passes and 1000.01
				// throws.
				throw new Exception("借据号" + putOutNo + "提前还款本金大于正常余额，请检查！");
			}
			
			// These run before the bill is read, in this order: temp delete, temp insert, then
			// DeleteLoanBackStatus. DeleteLoanBackStatus uses the method's AccDate argument, not
			// the bill's date.
			loanBackStatus.DeleteLoanBackStatusTemp(putOutNo,conn);
			loanBackStatus.InsertLoanBackStatusTemp(putOutNo,conn);
			loanBackStatus.DeleteLoanBackStatus(putOutNo,AccDate,conn);
			
			// 查询账单数据
			ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				String serialNo = TransNo + BillNo;
							
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo",  BillNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "STerm", rs.getInt("STerm"));
				formData = SetInputPara(formData, "Term", rs.getInt("STerm"));
				formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));
				
				// 提前还款期号累加
				loanBalance.setAheadNum(loanBalance.getAheadNum() + 1);
				// AheadNum is the loan's prepayment counter after the increment, so the new
				// schedule rows and the bill share the new number.
				formData = SetInputPara(formData, "AheadNum", loanBalance.getAheadNum());
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				
				formData = SetInputPara(formData,"PayInte",rs.getDouble("PayInte"));
				formData = SetInputPara(formData,"ActualInte",rs.getDouble("ActualInte"));
				formData = SetInputPara(formData,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				formData = SetInputPara(formData,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				formData = SetInputPara(formData,"PayAmount1",rs.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));	
				formData = SetInputPara(formData,"BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData,"Poundage",rs.getDouble("Poundage"));
				formData = SetInputPara(formData, "PeriodAmount1", rs.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				
				formData = SetInputPara(formData, "TranSchannel", SendChannel);

				double PayFeeTemp1 = 0.0000d; // 管理费
				
				// 取管理费
				HashMap accteabalInfo = LedgerGeneral.getBalance(putOutNo,"LAS",conn);
				
				// The fee balance comes from the "LAS" variant of getBalance, and the subject is
				// chosen by TopBusinessType "020" with the listed bank code. FeeInte is the bill's
				// ActualPayAmount1 minus that balance, e.g. 120 - 100 = 20.
				if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				{
					PayFeeTemp1 = NumberTools.toDouble((Double)accteabalInfo.get("112205004"));
				}
				else
				{
					PayFeeTemp1 = NumberTools.toDouble((Double)accteabalInfo.get("112201001"));
				}
					
				formData = SetInputPara(formData,"FeeInte",rs.getDouble("ActualPayAmount1")-PayFeeTemp1);  //本期实缴管理费
				double avrInte = 0.000d;
				// AvgFeeAmt is the whole balance of subject 240101001 only for one bank code with
				// business type 1010160, and 0 otherwise. Unlike BatchPayAccLF, it is not divided
				// by the remaining terms.
				if(loanBalance.getBankCodeNo().equals("RL20150105000002") && loanBalance.getBusinessType().equals("1010160"))
				{
					//挂账管理费金额
					avrInte = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
				}
				formData = SetInputPara(formData , "AvgFeeAmt" ,avrInte);
				formData = SetInputPara(formData , "AvgInte" ,0.0);

				// CalcLoanBackStatus and CalcPreLoanBalance read the same map after CalcBackBill.
				// The schedule insert, balance update and bill update are called before
				// LedgerDeal, and their batches run after it.
				CalcAheadPay calcAheadPay = new CalcAheadPay();
				calcAheadPay.CalcBackBill(formData, backBill);
				calcAheadPay.CalcLoanBackStatus(formData, loanBackStatus);
				calcAheadPay.CalcPreLoanBalance(formData, loanBalance);
				loanBackStatus.InsertLoanBackStatus();
				loanBalance.UpdateLoanBalance();
				backBill.UpdateBackBill();
	
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance", loanBalance).register("BackBill", backBill));
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

			// 总账处理
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}
	}
	
	/**
	 * 记录减免金额信息
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void HandFreePayAmount(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Records the relief amounts of a type '21' bill as a new bill, whatever the source bill's
		// status. TransNo 2006 gives BillType "16" and 2005 gives "15", and both copy the same six
		// relief amounts. Any other TransNo leaves BillType and the relief keys unset.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书表
		
		// The new bill number is drawn before anything is opened; the serial is TransNo followed
		// by it, and the source BillNo only selects the row.
		String BillNo1 = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		backBill.OpenUpdateBackBill(conn);
		backBill.OpenInsertBackBill(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		// The general ledger update and insert statements are opened separately here, instead of
		// the combined OpenUpAndInLedgerGeneral used by the other handlers.
		ledgerGeneral.OpenUpdateLedgerGeneral(conn);
		ledgerGeneral.OpenInsertLedgerGeneral(conn);
			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			ResultSet rs =null;
			PreparedStatement ps = null;
			
			// 查询账单数据
			ps = conn.prepareStatement("Select " +
					"PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
					"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
					"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate," +
					"PayMoney,ActualPayMoney," +
					"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine," +
					"dcActualOutFine,dcPayDate,dcStatus," +
					"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte," +
					"FreeBankPayCorp,FreeBankPayInte," +
					"Transchannel " +
					" FROM Back_Bill WHERE BillType='21' and BillNo=?  ");
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				String serialNo = TransNo + BillNo1;
								
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo",  BillNo1);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "STerm", rs.getInt("STerm"));
				formData = SetInputPara(formData, "AheadNum", rs.getInt("AheadNum"));
				
				if (TransNo.equals("2006"))
				{
					formData = SetInputPara(formData, "BillType", "16");
					formData = SetInputPara(formData, "FreePayAmount", rs.getDouble("FreePayAmount"));
					formData = SetInputPara(formData, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					formData = SetInputPara(formData, "FreePayCorp", rs.getDouble("FreePayCorp"));
					formData = SetInputPara(formData, "FreePayInte", rs.getDouble("FreePayInte"));
					
					formData = SetInputPara(formData, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					formData = SetInputPara(formData, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
				}
				
				if (TransNo.equals("2005"))
				{
					formData = SetInputPara(formData, "BillType", "15");
					formData = SetInputPara(formData, "FreePayAmount", rs.getDouble("FreePayAmount"));
					formData = SetInputPara(formData, "FreeConsultAmount", rs.getDouble("FreeConsultAmount"));
					formData = SetInputPara(formData, "FreePayCorp", rs.getDouble("FreePayCorp"));
					formData = SetInputPara(formData, "FreePayInte", rs.getDouble("FreePayInte"));
					
					formData = SetInputPara(formData, "FreeBankPayCorp", rs.getDouble("FreeBankPayCorp"));
					formData = SetInputPara(formData, "FreeBankPayInte", rs.getDouble("FreeBankPayInte"));
				}
				
				formData = SetInputPara(formData, "TranSchannel", rs.getString("Transchannel"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));
				
				loanBalance.SetLoanBalance(getStringInputPara(formData, "PutOutNo"),conn);
				
			    formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
			    formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
			    formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				// 2.生成账单
				CalcAheadPay calcAheadPay = new CalcAheadPay();
				calcAheadPay.CalcBackBill(formData, backBill);
	
				backBill.InsertBackBill();
	
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("BackBill",backBill).register("LoanBalance",loanBalance));
				backBill.executeBatch();
				
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData, "PutOutNo"),conn);
			}
		
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}
	}
	
	/**
	 * 手工扣款还款咨询费（内部收益率）
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Posts a consulting fee payment found on a status '0' bill as a new bill with a fresh
		// number. It keeps the source BillType and uses DeductType "B". Only the insert statement
		// is opened on backBill.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		backBill.OpenInsertBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			// 查询待处理数据
			ResultSet rs = null;
			PreparedStatement ps = null;
			ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel" +
					"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// 生成账单流水
				String billNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
				String serialNo = TransNo + billNo;
			
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo", billNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "B");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));

				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "DisDate", loanBalance.getDisDate());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
				formData = SetInputPara(formData,"ConsultFee",rs.getDouble("ConsultFee"));
				formData = SetInputPara(formData,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				// 顶层业务类型
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				formData = SetInputPara(formData,"TranSchannel",rs.getString("transchannel"));
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				backBill.InsertBackBill();
				
				// 更新账户信息
				loanBalance.UpdateLoanBalance();
				
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}

	}
	
	/**
	 * 分期扣款还款咨询费
	 */
	public void HandPayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Posts a consulting fee payment onto the existing status '0' bill. checkBalance first
		// requires the loan's balance on the bill's InteSubjectNo to reach ActualConsultFee.
		// CalcLoanPay then updates the bill in place, and LedgerDeal posts it.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			// 查询待处理数据
			ResultSet rs = null;
			PreparedStatement ps = null;
			ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel" +
					"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// 判断是否重复制单
				if (checkBalance(rs.getString("PutOutNo"), rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),conn))
				{
					// Thrown when the subject balance is below ActualConsultFee or the loan has no
					// row for that subject.
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				String serialNo = TransNo + BillNo;
							
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo", BillNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));

				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "DisDate", loanBalance.getDisDate());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
				formData = SetInputPara(formData,"ConsultFee",rs.getDouble("ConsultFee"));
				formData = SetInputPara(formData,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				// 顶层业务类型
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				formData = SetInputPara(formData,"TranSchannel",rs.getString("transchannel"));
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				backBill.UpdateBackBill();
				
				// 更新账户信息
				loanBalance.UpdateLoanBalance();
				
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}
	}
	/**
	 * 内部收益率提前还款咨询费
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Reads a bill already in status '1' and writes a new type "00" bill carrying its
		// consulting fee and PayAmount1 amounts. The new bill's BillNo and serial are both TransNo
		// plus the source number, and no balance check is made.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			// 查询待处理数据
			ResultSet rs = null;
			PreparedStatement ps = null;
			ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel" +
					"  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
			
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				String serialNo = TransNo + BillNo;
							
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo", serialNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "BillType", "00");
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));

				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "DisDate", loanBalance.getDisDate());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData,"ConsultFee",rs.getDouble("ConsultFee"));
				formData = SetInputPara(formData,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				formData = SetInputPara(formData,"PayAmount1",rs.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				formData = SetInputPara(formData,"TranSchannel",rs.getString("transchannel"));
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				backBill.InsertBackBill();
				
				// 更新账户信息
				loanBalance.UpdateLoanBalance();
				
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill", backBill));

				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();

				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}

	}
	/**
	 * 分期提前还款咨询费
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
		// Posts the consulting fee and PayAmount1 of a status '0' bill onto that bill, after
		// checkBalance confirms that both fee subjects cover their amounts.
		LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
		LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
		LoanBalance loanBalance = new LoanBalance(); // 借据余额
		BackBill backBill = new BackBill(); // 还款通知书
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			// 查询待处理数据
			ResultSet rs = null;
			PreparedStatement ps = null;
			ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel" +
					"  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
			
			ps.setString(1, BillNo);
			rs = ps.executeQuery();
			if (rs.next())
			{
				// 设置借据信息
				loanBalance.SetLoanBalance(rs.getString("PutOutNo"), conn);
				// The subject pair depends on TopBusinessType "020" with the listed bank code.
				// Both checks must pass, and either shortfall throws before anything is written.
				if("020".equals(loanBalance.getTopBusinessType())&&"RL20151210000001".equals(loanBalance.getBankCodeNo()))
				{
					// 判断是否重复制单
					if (checkBalance(rs.getString("PutOutNo"), "112205006",rs.getDouble("ActualConsultFee"),conn))
					{
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
					if (checkBalance(rs.getString("PutOutNo"), "112205005",rs.getDouble("ActualPayAmount1"),conn))
					{
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
				}else{
					// 判断是否重复制单
					if (checkBalance(rs.getString("PutOutNo"), "112201006",rs.getDouble("ActualConsultFee"),conn))
					{
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
					if (checkBalance(rs.getString("PutOutNo"), "112201005",rs.getDouble("ActualPayAmount1"),conn))
					{
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
				}
				String serialNo = TransNo + BillNo;
				
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo", BillNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
				formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs.getString("SendDate"));
				
				// SetLoanBalance runs a second time here with the same loan number, now taken from
				// formData.
				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "DisDate", loanBalance.getDisDate());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
				formData = SetInputPara(formData,"ConsultFee",rs.getDouble("ConsultFee"));
				formData = SetInputPara(formData,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
				formData = SetInputPara(formData,"PayAmount1",rs.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
				formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
				formData = SetInputPara(formData,"TranSchannel",rs.getString("transchannel"));
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				backBill.UpdateBackBill();
				
				// 更新账户信息
				loanBalance.UpdateLoanBalance();
				
				// 分户账处理
				LedgerDeal(ledgerDetail, ledgerGeneral,formData, register("LoanBalance",loanBalance).register("BackBill",backBill));

				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				
				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		// 关闭数据库
		if (rs != null)
		{
			rs.close();
		}
		if (ps != null)
		{
			ps.close();
		}

	}

	private String getAccountNo(Connection conn) throws Exception {
		return StringTools.getSequence(conn,"SEQ_CLEAN");
	}
	/**
	 * 核销还款(零售)
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
			// Posts a status '0' bill like HandPayAcc but only to the bill, the schedule and the
			// loan balance. check guards the amounts, CalcLoanPay fills the three records, and no
			// LedgerDeal call precedes HandLedgerGeneral. Nothing here catches exceptions or rolls
			// back.
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			BackBill backBill = new BackBill(); // 还款通知书表
			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表

			backBill.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBalance.OpenUpdateLoanBalance(conn);

			HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
			
			PreparedStatement ps = null;
			ResultSet rs1 =null;
			
			ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte," +
					"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," +
					"ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate," +
					"PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
			ps.setString(1, BillNo);
			
			rs1 = ps.executeQuery();
			if (rs1.next())
			{
				// 判断数据是否存在问题
				if (check(
						rs1.getString("PutOutNo" ),
						rs1.getInt("STerm"), 
						rs1.getInt("AheadNum"),
						rs1.getDouble("ActualOverdueCorp"),
						rs1.getDouble("ActualInte"),
						rs1.getDouble("ActualInnerInte"),
						rs1.getDouble("ActualOutInte"),
						rs1.getDouble("ActualInnerInteFine"),
						rs1.getDouble("ActualOutInteFine"),
						conn))
				{
					// Same condition as in HandPayAcc: no open, due period can take every actual
					// amount of the bill.
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				String serialNo = TransNo + BillNo;
				formData = SetInputPara(formData, "TransNo", TransNo);
				formData = SetInputPara(formData, "BillNo",  BillNo);
				formData = SetInputPara(formData, "SerialNo",  serialNo);
				formData = SetInputPara(formData, "AccDate", rs1.getString("AccDate"));
				formData = SetInputPara(formData, "DeductType", "S");
				formData = SetInputPara(formData, "PutOutNo", rs1.getString("PutOutNo"));
				formData = SetInputPara(formData, "STerm", rs1.getInt("STerm"));
				formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum"));
				formData = SetInputPara(formData, "BillType", rs1.getString("BillType"));
				formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"));
				formData = SetInputPara(formData, "SendDate", rs1.getString("SendDate"));

				loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);
				
				formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
				formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
				formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
				formData = SetInputPara(formData, "BusinessType",loanBalance.getBusinessType());
				formData = SetInputPara(formData, "GracePeriod",loanBalance.getGracePeriod());
				
				formData = SetInputPara(formData,"PayInte",rs1.getDouble("PayInte"));
				formData = SetInputPara(formData,"ActualInte",rs1.getDouble("ActualInte"));
				formData = SetInputPara(formData,"PayInnerInte",rs1.getDouble("PayInnerInte"));
				formData = SetInputPara(formData,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
				formData = SetInputPara(formData,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
				formData = SetInputPara(formData,"PayOutInte",rs1.getDouble("PayOutInte"));
				formData = SetInputPara(formData,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
				formData = SetInputPara(formData,"ActualOutInte",rs1.getDouble("ActualOutInte"));
				formData = SetInputPara(formData,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
				formData = SetInputPara(formData,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
				formData = SetInputPara(formData,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
				formData = SetInputPara(formData,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));
				formData = SetInputPara(formData,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
				formData = SetInputPara(formData,"PayAmount1",rs1.getDouble("PayAmount1"));
				formData = SetInputPara(formData,"BankCodeNo", loanBalance.getBankCodeNo());
				
				formData = SetInputPara(formData,"PayMoney",rs1.getDouble("PayMoney"));
				formData = SetInputPara(formData,"ActualPayMoney",rs1.getDouble("ActualPayMoney"));
		
				formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());

				// 1.更新账单录入状态
				CalcLoanPay calcLoanPay = new CalcLoanPay();
				calcLoanPay.CalcBackBill(formData, backBill);
				
				// 2.还款记录表处理
				calcLoanPay.CalcLoanBackStatus(formData, loanBackStatus);
				
				// 3.更新账户信息
				calcLoanPay.CalcLoanBalance(formData, loanBalance);
				
				// The three updates are called after all Calc* calls and executed in bill,
				// schedule, balance order.
				loanBackStatus.UpdateSql();
				backBill.UpdateBackBill();
				// 贷款状态
				loanBalance.UpdateLoanBalance();
	
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				
				// 总账处理
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
			}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		
		// 关闭数据库
		if (rs1!= null)
		{
			rs1.close();
		}
		if (ps!= null)
		{
			ps.close();
		}
	}
	
	/**
	 * Runs the four-argument BatchPayAcc with return channel "10".
	 */
	public void BatchPayAcc(String TransNo,String AccDate,Connection conn) throws Exception
	{
		BatchPayAcc(TransNo,AccDate,"10",conn);
	}
	
	/**
	 * 批量代扣还款
	 * @param TransNo:交易编号
	 * @param AccDate:帐务日期
	 * @param ReturnChannel:回盘类型
	 */
	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection conn) throws Exception
	{
			// Posts deduction results in one pass. Every Deduct_Data row with a positive actual
			// total, on a loan in status '0' or '1' without a transfer contract, becomes a new
			// type "22" bill when ActualAmount1 is positive. Its deduction row is deleted either
			// way. The bill counter is seeded by NumberTools.getMaxNo for the accounting month and
			// raised before each use, so the first bill uses the seed plus one.
			String accMonth=DateTools.getStringDate(AccDate);
			int PutOutSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", accMonth, 8, conn);
			String putOutNo = "";
			String lastPutOutNo = "";
			
			ArrayList<String> PutoutNoList = new ArrayList<String>();
			int doCountNum = 0;
			
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账

			BackBill backBill = new BackBill(); // 账单状态
			BackBill backBillupdate = new BackBill(); // 账单状态

			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			DeductData deductData = new DeductData();
			backBill.OpenInsertBackBill(conn);
			backBillupdate.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			deductData.OpenDeleteDeductData(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			// 准备SQL
			PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ? ");
			// Rows are ordered by loan and term, so all rows of a loan arrive together. The loan
			// is loaded only when the loan number changes. The same loanBalance, as
			// CalcLoanBalance left it for the previous term, carries on into the loan's next term.
			PreparedStatement ps1 = conn.prepareStatement("Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno " +
					" and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+ " +
					" dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 and lb.loanstatus in ('0','1') "+
					" and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') "+
					"order by dd.PutOutNo,dd.Sterm");
			
			ResultSet rs1 = ps1.executeQuery();
			ResultSet rsset = null;
			try
			{
				// 循环处理数据
				while (rs1.next())
				{
					putOutNo = rs1.getString("PutOutNo");
					
					// lastPutOutNo starts empty, so the first row always loads its loan.
					if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo))
					{
						ps.setString(1, putOutNo);
						rsset = ps.executeQuery();
						if (rsset.next())
						{
							loanBalance.SetLoanBalance(rsset);
						}
						rsset.close();
						lastPutOutNo = putOutNo;
					}
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();

					double payOverdueCorp = rs1.getDouble("PayOverdueCorp");
					double actualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
					double payInte = rs1.getDouble("PayInte");
					double actualInte = rs1.getDouble("ActualInte");
					double payInnerInte = rs1.getDouble("PayInnerInte");
					double actualInnerInte = rs1.getDouble("ActualInnerInte");
					double payOutInte = rs1.getDouble("PayOutInte");
					double actualOutInte = rs1.getDouble("ActualOutInte");
					double payInnerInteFine = rs1.getDouble("PayInnerInteFine");
					double actualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
					double payOutInteFine = rs1.getDouble("PayOutInteFine");                  
					double actualOutInteFine = rs1.getDouble("ActualOutInteFine");
					double payAmount1 = rs1.getDouble("PayAmount1"); 
					double actualPayAmount1 = rs1.getDouble("ActualPayAmount1"); 
					double actualAmount1 = rs1.getDouble("ActualAmount1");
					String deductAccNo = rs1.getString("DeductAccNo");

					// The rem* copies are the per-bucket caps that the waterfall below takes from,
					// one per paid component of the deduction row.
					double remOutInteFine = actualOutInteFine;
					double remInnerInteFine = actualInnerInteFine;
					double remOutInte = actualOutInte;
					double remInnerInte = actualInnerInte;
					double remInte = actualInte;
					double remOverdueCorp = actualOverdueCorp;
					
					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "PayCurrentCorp", rs1.getDouble("PayCurrentCorp"), false);
					formData = SetInputPara(formData, "PayInte", payInte);
					formData = SetInputPara(formData, "ActualCurrentCorp", rs1.getDouble("ActualCurrentCorp"), false);
					formData = SetInputPara(formData, "PayDefaultCorp", rs1.getDouble("PayDefaultCorp"), false);
					formData = SetInputPara(formData, "PayInnerInte", payInnerInte, false);
					formData = SetInputPara(formData, "ActualDefaultCorp", rs1.getDouble("ActualDefaultCorp"), false);
					formData = SetInputPara(formData, "PayOverdueCorp", payOverdueCorp, false);
					formData = SetInputPara(formData, "PayOutInte", payOutInte, false);
					formData = SetInputPara(formData, "PayInnerInteFine", payInnerInteFine, false);
					formData = SetInputPara(formData, "PayOutInteFine", payOutInteFine, false);
					formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID(), false);
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod(), false);
					formData = SetInputPara(formData, "TransNo", TransNo, false);
					formData = SetInputPara(formData, "BillType", "22", false);
					formData = SetInputPara(formData, "AccountFlag", rs1.getString("AccountFlag"), false);
					formData = SetInputPara(formData, "AccDate", AccDate, false);
					formData = SetInputPara(formData, "DeductType", "B", false);
					formData = SetInputPara(formData, "ReturnChannel", ReturnChannel, false); // 回盘类型
					formData = SetInputPara(formData, "PutOutNo", putOutNo, false);
					formData = SetInputPara(formData, "STerm", rs1.getInt("STerm"), false);
					formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum"), false);
					formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"), false);
					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency(), false);
					formData = SetInputPara(formData, "DeductAccNo1", "", false);
					formData = SetInputPara(formData, "DeductAccNo2", "", false);
					formData = SetInputPara(formData, "PayAmount1", payAmount1, false);	
					
					// Rows without a positive ActualAmount1 create no bill and do not count toward
					// the 500 chunk, but their deduction row is still deleted below.
					if(actualAmount1>0){
						PutOutSerialNo++;
						String billNo = accMonth+NumberTools.lPad(PutOutSerialNo, 8, '0');
						String serialNo = TransNo + billNo;
						
						// 扣款金额依次冲抵：费用、外部罚息、内部罚息、外部复息、内部复息、利息、逾期本金
						double remainAmt;
						// ActualAmount1 goes first to the fee, up to ActualPayAmount1. The rest
						// goes in turn to outer fine, inner fine, outer compound interest, inner
						// compound interest, interest and overdue principal, each capped. Example:
						// 50 with fee 20, outer fine 5, interest 10 and overdue cap 40 books 20,
						// 5, 0, 0, 0, 10 and 15. With 15 against a fee of 20, the fee takes 15 and
						// every other bucket 0.
						if(actualAmount1>actualPayAmount1){
							remainAmt = actualAmount1-actualPayAmount1;
							formData = SetInputPara(formData, "ActualPayAmount1", actualPayAmount1);
						}else{
							formData = SetInputPara(formData, "ActualPayAmount1", actualAmount1); 
							remainAmt = 0.00;
						}
						if(remainAmt > remOutInteFine){
							remainAmt -= remOutInteFine;
							formData = SetInputPara(formData, "ActualOutInteFine", remOutInteFine);   // 实缴外部罚息
						}else{
							formData = SetInputPara(formData, "ActualOutInteFine", remainAmt);   // 实缴外部罚息
							remainAmt = 0.00;
						}
						if(remainAmt > remInnerInteFine){
							remainAmt -= remInnerInteFine;
							formData = SetInputPara(formData, "ActualInnerInteFine", remInnerInteFine);  // 实缴内部罚息
						}else{
							formData = SetInputPara(formData, "ActualInnerInteFine", remainAmt);  // 实缴内部罚息
							remainAmt = 0.00;
						}
						if(remainAmt > remOutInte){
							remainAmt -= remOutInte;
							formData = SetInputPara(formData, "ActualOutInte", remOutInte);   // 实缴外部复息
						}else{
							formData = SetInputPara(formData, "ActualOutInte", remainAmt);   // 实缴外部复息
							remainAmt = 0.00;
						}
						if(remainAmt > remInnerInte){
							remainAmt -= remInnerInte;
							formData = SetInputPara(formData, "ActualInnerInte", remInnerInte);  // 实缴内部复息
						}else{
							formData = SetInputPara(formData, "ActualInnerInte", remainAmt);  // 实缴内部复息
							remainAmt = 0.00;
						}
						if(remainAmt > remInte){
							remainAmt -= remInte;
							formData = SetInputPara(formData, "ActualInte", remInte);     // 实缴利息
						}else{
							formData = SetInputPara(formData, "ActualInte", remainAmt);     // 实缴利息
							remainAmt = 0.00;
						}
						// When more is left than the overdue principal cap, the cap is booked and
						// the excess is not assigned to any key.
						if(remainAmt > remOverdueCorp){
							formData = SetInputPara(formData, "ActualOverdueCorp", remOverdueCorp);   // 实缴逾期本金
						}else{
							formData = SetInputPara(formData, "ActualOverdueCorp", remainAmt);   // 实缴逾期本金
						}
						formData = SetInputPara(formData, "BillNo",  billNo, false);
						formData = SetInputPara(formData,"SerialNo",serialNo, false);
						formData = SetInputPara(formData,"DeductAccNo",deductAccNo, false);         // 开户账号
						// LoanBalance is the normal plus overdue balance of the in-memory loan,
						// which holds whatever CalcLoanBalance set for the loan's earlier rows in
						// this run.
						formData = SetInputPara(formData, "LoanBalance", loanBalance.getNormalBalance()+loanBalance.getOverDueBalance(), false);
						formData = SetInputPara(formData, "OverDueInte", rs1.getDouble("OverDueInte"), false);
						// LedgerDeal runs after all three Calc* calls and before the insert and
						// update calls, so it sees the bill, schedule and balance records already
						// filled for this row.
						CalcLoanPay calcLoanPay = new CalcLoanPay();
						calcLoanPay.CalcBackBill(formData, backBill);
						calcLoanPay.CalcLoanBackStatus(formData, loanBackStatus);
						calcLoanPay.CalcLoanBalance(formData, loanBalance);
						LedgerDeal(ledgerDetail, ledgerGeneral, formData,register("LoanBalance",loanBalance).register("BackBill", backBill));
						backBill.InsertBackBill();
						loanBackStatus.UpdateSql();
						loanBalance.UpdateLoanBalance();
						// PutoutNoList collects the bill numbers of the current chunk.
						// batchUpdateInteFine receives the list after the chunk's batches are
						// executed, and the list is cleared after each commit.
						PutoutNoList.add(billNo);
						doCountNum++;
					}

					// 删除代扣信息
					deductData.DeleteDeductData(putOutNo,getIntInputPara(formData, "STerm"),getIntInputPara(formData, "AheadNum"),rs1.getString("AccountFlag"));
					
					// Every 500 bills the batches are executed, the fine update runs and the work
					// is committed. A later failure rolls back only the rows since the last
					// commit.
					if (doCountNum>=500){
						doCountNum=0;
						//批量执行
						backBill.executeBatch();
						loanBackStatus.executeBatch();
						loanBalance.executeBatch();
						deductData.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
						conn.commit();
						PutoutNoList.clear();
					}
				}
				
				//批量执行
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				deductData.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
				PutoutNoList.clear();
				conn.commit();
				backBill.close();
				backBillupdate.close();
				loanBackStatus.close();
				loanBalance.close();
				deductData.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs1 != null)
				{
					rs1.close();
				}
				if (ps != null)
				{
					ps.close();
				}
				
				if (ps1 != null)
				{
					ps1.close();
				}
			}
			catch (Exception e)
			{
				// Any failure rolls back the uncommitted chunk and rethrows the original
				// exception.
				conn.rollback();
				throw e;
			}
	}
	
	/**
	 * BatchPayAccLF:批量还款
	 * @param TransNo:交易编号
	 * @param AccDate:帐务日期
	 */
	public void BatchPayAccLF(String TransNo,String AccDate,Connection conn) throws Exception
	{
			// Creates type "11" bills for TransModle 2 schedule rows due on AccDate, on loans in
			// status '0', '1' or '10' with no commonflag, whenever the row's PayAmount1 is
			// positive. PayAmount1 is split by the same waterfall as in BatchPayAcc, with the
			// row's ActualPayAmount1 as the fee cap.
			String accMonth=DateTools.getStringDate(AccDate);
			int PutOutSerialNo=NumberTools.getMaxNo("Back_Bill", "BillNo",accMonth, 8, conn);
					
			String putOutNo = "";
			String lastPutOutNo = "";
			
			ArrayList<String> PutoutNoList = new ArrayList<String>();
			int doCountNum = 0;
			
			// 声明变量
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账

			BackBill backBill = new BackBill(); // 账单状态
			BackBill backBillupdate = new BackBill(); // 账单状态

			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额

			backBill.OpenInsertBackBill(conn);
			backBillupdate.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			// 准备SQL
			PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle='2'  and PutOutNo = ? ");

			// These rows are not ordered, so the lastPutOutNo cache saves a reload only when rows
			// of the same loan happen to be adjacent.
			PreparedStatement ps1 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
					"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1','10') and lb.commonflag is null "+
					"and Transmodle='2' and ls.paydate=? ");
			ps1.setString(1, AccDate);
			ResultSet rsset = null;

			ResultSet rs1 = ps1.executeQuery();
			try
			{
				// 循环处理数据
				while (rs1.next())
				{
					putOutNo = rs1.getString("PutOutNo");
					
					if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo))
					{
						ps.setString(1, putOutNo);
						rsset = ps.executeQuery();
						if (rsset.next())
						{
							loanBalance.SetLoanBalance(rsset);
						}
						rsset.close();
						lastPutOutNo = putOutNo;
					}
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();

					double payOverdueCorp = rs1.getDouble("PayOverdueCorp");
					double actualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
					double payInte = rs1.getDouble("PayInte");
					double actualInte = rs1.getDouble("ActualInte");
					double payInnerInte = rs1.getDouble("PayInnerInte");
					double actualInnerInte = rs1.getDouble("ActualInnerInte");
					double payOutInte = rs1.getDouble("PayOutInte");
					double actualOutInte = rs1.getDouble("ActualOutInte");
					double payInnerInteFine = rs1.getDouble("PayInnerInteFine");
					double actualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
					double payOutInteFine = rs1.getDouble("PayOutInteFine");
					double actualOutInteFine = rs1.getDouble("ActualOutInteFine");
					double payAmount1 = rs1.getDouble("PayAmount1"); 
					double actualPayAmount1 = rs1.getDouble("ActualPayAmount1"); 

					double remOutInteFine = actualOutInteFine;
					double remInnerInteFine = actualInnerInteFine;
					double remOutInte = actualOutInte;
					double remInnerInte = actualInnerInte;
					double remInte = actualInte;
					double remOverdueCorp = actualOverdueCorp;
					
					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "PayInte", payInte);
					formData = SetInputPara(formData, "PayInnerInte", payInnerInte);
					formData = SetInputPara(formData, "PayOutInte", payOutInte);
					formData = SetInputPara(formData, "PayOverdueCorp", payOverdueCorp);
					formData = SetInputPara(formData, "PayInnerInteFine", payInnerInteFine);
					formData = SetInputPara(formData, "PayOutInteFine", payOutInteFine);
					formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod());
					formData = SetInputPara(formData, "TransNo", TransNo);
					formData = SetInputPara(formData, "BillType", "11");
					formData = SetInputPara(formData, "AccDate", AccDate);
					formData = SetInputPara(formData, "DeductType", "B");
					formData = SetInputPara(formData, "PutOutNo", putOutNo);
					formData = SetInputPara(formData, "STerm", rs1.getInt("STerm"));
					formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum"));
					formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"));
					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
					formData = SetInputPara(formData, "PayAmount1", payAmount1);	    
					formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
					formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
					formData = SetInputPara(formData, "SendDate", StringFunction.getTodayNow());
					
					// 挂账管理费按剩余期数平均
					double avrInte = 0.0000d;
					// For one bank code with business type 1010160, AvgFeeAmt spreads the balance
					// of subject 240101001 over the remaining terms, CTerm minus the row's term.
					// Example: balance 120, CTerm 12 and term 9 give 40. On the last term the
					// remainder is 0 and AvgFeeAmt stays 0 instead of dividing by zero.
					if("RL20150105000002".equals(loanBalance.getBankCodeNo()) && "1010160".equals(loanBalance.getBusinessType()))
					{
						double managerBalance = NumberTools.toDouble((LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn).get("240101001")).doubleValue());
						int remainingTerm = loanBalance.getCTerm()-rs1.getInt("STerm");
						if(loanBalance.getBusinessType().equals("1010160") && remainingTerm != 0)
						{
							avrInte = managerBalance/remainingTerm;
						}
					}
					
					formData = SetInputPara(formData, "AvgFeeAmt" , avrInte);

					// Rows whose PayAmount1 is 0 or less create no bill. Example: PayAmount1 50
					// with a fee cap of 20 books 20 as the fee and passes 30 to the later buckets.
					// PayAmount1 15 against a cap of 20 books 15 as the fee.
					if(payAmount1>0){
						PutOutSerialNo++;
						String billNo = accMonth+NumberTools.lPad(PutOutSerialNo, 8, '0');
						String serialNo = TransNo + billNo;
						
						// 金额依次冲抵：费用、外部罚息、内部罚息、外部复息、内部复息、利息、逾期本金
						double remainAmt;
						if(payAmount1>actualPayAmount1){
							remainAmt = payAmount1-actualPayAmount1;
							formData = SetInputPara(formData, "ActualPayAmount1", actualPayAmount1);
						}else{
							formData = SetInputPara(formData, "ActualPayAmount1", payAmount1); 
							remainAmt = 0.00;
						}
						if(remainAmt > remOutInteFine){
							remainAmt -= remOutInteFine;
							formData = SetInputPara(formData, "ActualOutInteFine", remOutInteFine);   // 实缴外部罚息
						}else{
							formData = SetInputPara(formData, "ActualOutInteFine", remainAmt);   // 实缴外部罚息
							remainAmt = 0.00;
						}
						if(remainAmt > remInnerInteFine){
							remainAmt -= remInnerInteFine;
							formData = SetInputPara(formData, "ActualInnerInteFine", remInnerInteFine);  // 实缴内部罚息
						}else{
							formData = SetInputPara(formData, "ActualInnerInteFine", remainAmt);  // 实缴内部罚息
							remainAmt = 0.00;
						}
						if(remainAmt > remOutInte){
							remainAmt -= remOutInte;
							formData = SetInputPara(formData, "ActualOutInte", remOutInte);   // 实缴外部复息
						}else{
							formData = SetInputPara(formData, "ActualOutInte", remainAmt);   // 实缴外部复息
							remainAmt = 0.00;
						}
						if(remainAmt > remInnerInte){
							remainAmt -= remInnerInte;
							formData = SetInputPara(formData, "ActualInnerInte", remInnerInte);  // 实缴内部复息
						}else{
							formData = SetInputPara(formData, "ActualInnerInte", remainAmt);  // 实缴内部复息
							remainAmt = 0.00;
						}
						if(remainAmt > remInte){
							remainAmt -= remInte;
							formData = SetInputPara(formData, "ActualInte", remInte);     // 实缴利息
						}else{
							formData = SetInputPara(formData, "ActualInte", remainAmt);     // 实缴利息
							remainAmt = 0.00;
						}
						if(remainAmt > remOverdueCorp){
							formData = SetInputPara(formData, "ActualOverdueCorp", remOverdueCorp);   // 实缴逾期本金
						}else{
							formData = SetInputPara(formData, "ActualOverdueCorp", remainAmt);   // 实缴逾期本金
						}
						formData = SetInputPara(formData, "BillNo",  billNo);
						formData = SetInputPara(formData,"SerialNo",serialNo);
						
						CalcLoanPay calcLoanPay = new CalcLoanPay();
						calcLoanPay.CalcBackBill(formData, backBill);
						calcLoanPay.CalcLoanBalance(formData, loanBalance);
						LedgerDeal(ledgerDetail, ledgerGeneral, formData,register("LoanBalance",loanBalance).register("BackBill", backBill));
						
						backBill.InsertBackBill();
						loanBackStatus.UpdateSql();
						loanBalance.UpdateLoanBalance();
						PutoutNoList.add(billNo);
						doCountNum++;
					}
					// doCountNum counts only bills created, so rows that made no bill do not move
					// the commit point.
					if (doCountNum>=500){
						doCountNum=0;
						//批量执行
						backBill.executeBatch();
						loanBackStatus.executeBatch();
						loanBalance.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
						conn.commit();
						PutoutNoList.clear();
					}
				}
				
				//批量执行
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
				PutoutNoList.clear();
				conn.commit();
				backBill.close();
				backBillupdate.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs1 != null)
				{
					rs1.close();
				}
				if (ps != null)
				{
					ps.close();
				}
				
				if (ps1 != null)
				{
					ps1.close();
				}
			}
			catch (Exception e)
			{
				conn.rollback();
				throw e;
			}
	}
	
	/**
	 * 核销还款(零售)
	 * @param TransNo:交易编号
	 * @param BillNo:借据号
	 * @param formTemp:期次、帐务日期、交易渠道
	 */
	public void BatchPayAccSZ(String TransNo,String BillNo,HashMap<String,String> formTemp, String ReturnChannel,Connection conn) throws Exception
	{
		    // Creates a type "11" bill for each schedule row of one loan and term. The term,
		    // accounting date and channel come from formTemp, and the loan must have TransModle 3
		    // or 4, status '0' or '1' and no commonflag. BillNo is matched against ls.putoutno, so
		    // it carries a loan number. The row's dc amounts go to CalcLoanPay and LedgerDeal
		    // without any split here.
		    String Sterm = DataConvert.toString(formTemp.get("Sterm"));
			String AccDate = DataConvert.toString(formTemp.get("ACCDATE"));
			String TranSchannel = DataConvert.toString(formTemp.get("TranSchannel"));
			
			String accMonth=DateTools.getStringDate(AccDate);
			int PutOutSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", accMonth, 8, conn);
			String putOutNo = "";

			// 声明变量
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
			BackBill backBill = new BackBill(); // 账单状态
			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			backBill.OpenInsertBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			// 准备SQL
			PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
			PreparedStatement ps1 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
					"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null "+
					"and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
			ps1.setString(1, Sterm);
			ps1.setString(2, BillNo);
					
			ResultSet rs1 = ps1.executeQuery();
			ResultSet rsset = null;
			try
			{
				int CountNum = 0;
				// 循环处理数据
				while (rs1.next())
				{
					putOutNo = rs1.getString("PutOutNo");
					
					// The loan is reloaded for every row, since the query only returns rows of
					// that one loan and term.
					ps.setString(1, putOutNo);
					rsset = ps.executeQuery();
					if (rsset.next())
					{
						loanBalance.SetLoanBalance(rsset);
					}
					rsset.close();
					
					// The counter is raised before use, so the first bill uses the getMaxNo value
					// plus one.
					PutOutSerialNo++;
					String billNo = accMonth + NumberTools.lPad(PutOutSerialNo, 8, '0');
					String serialNo = TransNo + billNo ;
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();

					formData = SetInputPara(formData, "BillNo",  billNo);
					formData = SetInputPara(formData,"SerialNo",serialNo);

					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod());
					formData = SetInputPara(formData, "TransNo", TransNo);
					formData = SetInputPara(formData, "BillType", "11");
					formData = SetInputPara(formData, "AccDate", AccDate);
					formData = SetInputPara(formData, "DeductType", "B");
					formData = SetInputPara(formData, "PutOutNo", putOutNo);
					formData = SetInputPara(formData, "STerm", rs1.getInt("STerm"));
					formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum"));
					formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"));
					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
					formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
					formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
					formData = SetInputPara(formData, "SendDate",  StringFunction.getTodayNow());
					formData = SetInputPara(formData, "dcPayCorp", rs1.getDouble("dcPayCorp"));    
					formData = SetInputPara(formData, "dcActualCorp", rs1.getDouble("dcActualCorp"));
					formData = SetInputPara(formData, "dcPayInte", rs1.getDouble("dcPayInte"));        
					formData = SetInputPara(formData, "dcActualInte", rs1.getDouble("dcActualInte"));    
					formData = SetInputPara(formData, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
					formData = SetInputPara(formData, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine")); 
					formData = SetInputPara(formData, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));       
					formData = SetInputPara(formData, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));    
					formData = SetInputPara(formData, "dcPayDate", rs1.getString("dcPayDate"));
					formData = SetInputPara(formData, "dcStatus", rs1.getString("dcStatus"));  
 
					formData = SetInputPara(formData,"TranSchannel",TranSchannel);

					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(formData, backBill);
					
					LedgerDeal(ledgerDetail, ledgerGeneral, formData, register("LoanBalance",loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					loanBackStatus.UpdateSql();
					loanBalance.UpdateLoanBalance();
			
					// CountNum counts every row; each 500 rows trigger an execute of all batches
					// and a commit.
					CountNum ++;
					if (CountNum >=500)
					{
						CountNum = 0;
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
					
				backBill.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs1 != null)
				{
					rs1.close();
				}
				if (ps != null)
				{
					ps.close();
				}
				
				if (ps1 != null)
				{
					ps1.close();
				}
			}
			catch (Exception e)
			{
				conn.rollback();
				throw e;
			}
	}
	
	/**
	 * 内部收益率核销还款(零售)
	 * @param TransNo:交易编号
	 * @param BillNo:借据号
	 * @param formTemp:期次、帐务日期、交易渠道
	 */
	public void IRRBatchPayAccSZ(String TransNo,String BillNo,HashMap<String,String> formTemp, String ReturnChannel,Connection conn) throws Exception
	{
		    // Uses the same selection as BatchPayAccSZ, with these differences. The bills get type
		    // "04", and PayCorpInte carries dcPayCorp plus dcPayInte. Only the bill insert is
		    // called per row, and the general ledger is opened with OpenUpdateLedgerGeneral.
		    String Sterm = DataConvert.toString(formTemp.get("Sterm"));
			String AccDate = DataConvert.toString(formTemp.get("ACCDATE"));
			String TranSchannel = DataConvert.toString(formTemp.get("TranSchannel"));
			 
			String accMonth=DateTools.getStringDate(AccDate);
			int PutOutSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", accMonth, 8, conn);
			String putOutNo = "";

			// 声明变量
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账
			BackBill backBill = new BackBill(); // 账单状态
			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			backBill.OpenInsertBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpdateLedgerGeneral(conn);
			
			// 准备SQL
			PreparedStatement ps = conn.prepareStatement("Select * From Loan_Balance Where Transmodle in ('3','4') and PutOutNo = ? ");
			
			PreparedStatement ps1 = conn.prepareStatement("select * from loanback_status ls,loan_balance lb "+
					"where ls.putoutno=lb.putoutno and lb.loanstatus in ('0','1') and lb.commonflag is null "+
					"and Transmodle in ('3','4') and ls.sterm=? and ls.putoutno=?  ");
			ps1.setString(1, Sterm);
			ps1.setString(2, BillNo);
					
			ResultSet rs1 = ps1.executeQuery();
			ResultSet rsset = null;
			try
			{
				int CountNum = 0;
				// 循环处理数据
				while (rs1.next())
				{
					putOutNo = rs1.getString("PutOutNo");
					
					ps.setString(1, putOutNo);
					rsset = ps.executeQuery();
					if (rsset.next())
					{
						loanBalance.SetLoanBalance(rsset);
					}
					rsset.close();
					
					PutOutSerialNo++;
					String billNo = accMonth + NumberTools.lPad(PutOutSerialNo, 8, '0');
					String serialNo = TransNo + billNo ;
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();

					formData = SetInputPara(formData, "BillNo",  billNo);
					formData = SetInputPara(formData,"SerialNo",serialNo);

					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod());
					formData = SetInputPara(formData, "TransNo", TransNo);
					formData = SetInputPara(formData, "BillType", "04");
					formData = SetInputPara(formData, "AccDate", AccDate);
					formData = SetInputPara(formData, "DeductType", "B");
					formData = SetInputPara(formData, "PutOutNo", putOutNo);
					formData = SetInputPara(formData, "STerm", rs1.getInt("STerm"));
					formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum"));
					formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"));
					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
					formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
					formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
					formData = SetInputPara(formData, "SendDate",  StringFunction.getTodayNow());
					formData = SetInputPara(formData, "dcPayCorp", rs1.getDouble("dcPayCorp"));    
					formData = SetInputPara(formData, "dcActualCorp", rs1.getDouble("dcActualCorp"));
					formData = SetInputPara(formData, "dcPayInte", rs1.getDouble("dcPayInte"));        
					formData = SetInputPara(formData, "dcActualInte", rs1.getDouble("dcActualInte"));    
					formData = SetInputPara(formData, "dcPayInnerFine", rs1.getDouble("dcPayInnerFine"));
					formData = SetInputPara(formData, "dcActualInnerFine", rs1.getDouble("dcActualInnerFine")); 
					formData = SetInputPara(formData, "dcPayOutFine", rs1.getDouble("dcPayOutFine"));       
					formData = SetInputPara(formData, "dcActualOutFine", rs1.getDouble("dcActualOutFine"));    
					formData = SetInputPara(formData, "dcPayDate", rs1.getString("dcPayDate"));
					formData = SetInputPara(formData, "dcStatus", rs1.getString("dcStatus"));  
 
					formData = SetInputPara(formData,"TranSchannel",TranSchannel);
					// PayCorpInte is the row's dc principal plus dc interest; e.g. 800 and 40 give
					// 840.
					formData = SetInputPara(formData,"PayCorpInte", rs1.getDouble("dcPayCorp")+rs1.getDouble("dcPayInte"));

					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(formData, backBill);
					
					LedgerDeal(ledgerDetail, ledgerGeneral, formData , register("LoanBalance",loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
			
					CountNum ++;
					if (CountNum >=500)
					{
						CountNum = 0;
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
					
				backBill.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs1 != null)
				{
					rs1.close();
				}
				if (ps != null)
				{
					ps.close();
				}
				
				if (ps1 != null)
				{
					ps1.close();
				}
			}
			catch (Exception e)
			{
				conn.rollback();
				throw e;
			}
	}
	
	/**
	 * BatchPayAvgLF:批量计提次日还款日的费用
	 * @param TransNo:交易编号
	 * @param AccDate:帐务日期
	 */
	public void BatchPayAvgLF(String TransNo,String AccDate,Connection conn) throws Exception
	{
			// Handles every schedule row due tomorrow (AccDate plus one day) that is not paid off
			// and has no type '02' bill in status '1' for its term. For each it builds a type "02"
			// bill dated AccDate carrying the period's deferred fee, fee interest and consulting
			// fee, and posts it. Loans overdue longer than the bank's threshold post zero fees.
			String originalAccDate=AccDate;
			String accMonth=DateTools.getStringDate(AccDate);
			String relativeDate=DateTools.getRelativeDate(AccDate, "D", 1);
			String putOutNo = "";
			
			int sterm=0;
			int aheadnum=0;
			double payoverduecorp = 0.00d;
			double payinte = 0.00d;
			double confee = 0.00d;
			double feedeferredvalue = 0.00d;
			double feeinte = 0.00d;
			int days = 0;
			
			PreparedStatement ps3 = null;
			String payday = null;
			String sql_lastpaydate = "";
			
			// 声明变量
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账

			BackBill backBill = new BackBill(); // 账单状态

			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额

			backBill.OpenInsertBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			// Earliest unpaid due date up to tomorrow, fetched for each row. days then runs from
			// that date to tomorrow.
			sql_lastpaydate = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<='"+relativeDate+"' ";

			// The NOT EXISTS clause makes a rerun skip terms that already have a type '02' bill in
			// status '1'.
			PreparedStatement ps = conn.prepareStatement("select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.aheadnum,ls.cashflow,ls.payoverduecorp,ls.payinte,ls.feedeferredvalue,ls.feeinte,ls.confee " +
					"from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate=? and ls.payoffflag<>'1'  "+
					"AND  NOT exists (select  1  from  back_bill  where billtype='02'  "+
					"and billstatus='1' "+
					"and sterm=ls.sterm  "+
					"and putoutno=ls.putoutno)   ");
			ps.setString(1, relativeDate);
			
			ResultSet rs1 = ps.executeQuery();
			
			GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
			try
			{
				int count=0;
				// 循环处理数据
				while (rs1.next())
				{  
					count=count+1;
					
					payday = "";
					ps3 = conn.prepareStatement(sql_lastpaydate);
					ps3.setString(1, rs1.getString("putoutno"));
					ResultSet rs4 = ps3.executeQuery();
					if(rs4.next()){
						payday  = DataConvert.toString(rs4.getString("PayDate"));
					}
					rs4.close();
					ps3.close();
					if(payday=="")
						payday = relativeDate;
					days = DateTools.getDays(payday,relativeDate);
					
					// 设置借据信息
					loanBalance.SetLoanBalance(rs1.getString("putoutno"), conn);
					
					putOutNo = rs1.getString("putoutno");
					sterm=rs1.getInt("sterm");
					aheadnum=rs1.getInt("aheadnum");
					feedeferredvalue = rs1.getDouble("feedeferredvalue");
					feeinte= rs1.getDouble("feeinte");
					confee = rs1.getDouble("confee");
					payinte=rs1.getDouble("payinte");
					payoverduecorp=rs1.getDouble("payoverduecorp");
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
					
					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID());
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod());
					formData = SetInputPara(formData, "TransNo", TransNo);
					formData = SetInputPara(formData, "BillType", "02"); 
					formData = SetInputPara(formData, "AccDate", originalAccDate);
					formData = SetInputPara(formData, "DeductType", "B");
					formData = SetInputPara(formData, "PutOutNo", putOutNo);
					formData = SetInputPara(formData, "STerm", sterm);
					formData = SetInputPara(formData, "AheadNum", aheadnum);
					formData = SetInputPara(formData, "PayDate", relativeDate);
					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
					formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
					formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
					formData = SetInputPara(formData, "SendDate",  StringFunction.getTodayNow()); 
					formData = SetInputPara(formData, "MonyInte", NumberTools.round(feedeferredvalue, 2));
					formData = SetInputPara(formData, "PayMonyInte", NumberTools.round(feeinte, 2));
					formData = SetInputPara(formData, "ConFeeInte", NumberTools.round(confee, 2));
					formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
					// PayCorpInte is the period's overdue principal plus interest for TransModle
					// 2, 3 or 4, and 0 for other modes.
					if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle()))
					{
						formData = SetInputPara(formData, "PayCorpInte", payoverduecorp+payinte);
					}else{
						formData = SetInputPara(formData, "PayCorpInte", 0);
					}
					
					// BillNo is TransNo + accMonth + loan number, so a loan gets the same number
					// for every row in the month, and the serial repeats TransNo. Example: TransNo
					// "T", month "M" and loan "P" give bill "TMP" and serial "TTMP".
					String billNo = TransNo + accMonth + loanBalance.getPutOutNo();
					String serialNo = TransNo + billNo;
					
					formData = SetInputPara(formData, "BillNo",  billNo);
					formData = SetInputPara(formData,"SerialNo",serialNo);
					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(formData, backBill);
					// 超过不计息天数时不计提费用
					if (days > getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),conn)){
						// The zeroing comes after CalcBackBill, so the bill record keeps the full
						// fee values and only LedgerDeal sees zeros. getNotCalInte is queried
						// again for every row.
						formData = SetInputPara(formData, "MonyInte", 0);
						formData = SetInputPara(formData, "PayMonyInte", 0);
						formData = SetInputPara(formData, "ConFeeInte", 0);
					}
					
					LedgerDeal(ledgerDetail, ledgerGeneral, formData,register("LoanBalance",loanBalance).register("BackBill", backBill));
					backBill.InsertBackBill();
					// count includes every row, so the batches are executed and committed after
					// rows 500, 1000 and so on, with a progress line printed each time.
					if (count % 500 == 0)
					{
						backBill.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						conn.commit();
						System.out.println("已处理"+count+"笔");
					}
					
				}
				
				//批量执行
				backBill.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				conn.commit();
				
				backBill.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs1 != null)
				{
					rs1.close();
				}
				if (ps != null)
				{
					ps.close();
				}
			}
			catch (Exception e)
			{
				conn.rollback();
				throw e;
			}
	}
	
	/**
	 * BatchPayAcc2:指定机构的手工还款
	 * @param bankCodeNo:机构编号
	 * @param TransNo:交易编号
	 * @param BillNo:帐单编号
	 * @param AccDate:帐务日期
	 */
	public void BatchPayAcc2(String bankCodeNo,String TransNo,String BillNo,String AccDate,Connection conn) throws Exception
	{
			// 声明变量
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			// Posts one status '0' bill, and only when its loan belongs to bankCodeNo. check
			// guards the amounts, CalcLoanPay updates the bill, schedule and balance, and
			// LedgerDeal posts them. PayMoney and ActualPayMoney both take the loan's PayMoney. No
			// exception handling or rollback happens here.
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账

			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			BackBill backBill = new BackBill(); // 账单状态
			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表

			backBill.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
				// 准备SQL
				PreparedStatement ps = conn.prepareStatement("Select bb.PutOutNo,bb.STerm,bb.AheadNum,bb.BillType,bb.PayDate,bb.Currency," +
						"bb.PayCurrentCorp,bb.PayInte,bb.ActualCurrentCorp,bb.ActualInte,bb.PayDefaultCorp,bb.PayInnerInte,bb.ActualDefaultCorp," +
						"bb.ActualInnerInte,bb.PayOverdueCorp,bb.PayOutInte,bb.ActualOverdueCorp,bb.ActualOutInte,bb.PayInnerInteFine,bb.PayOutInteFine," +
						"bb.ActualInnerInteFine,bb.ActualOutInteFine,bb.AccountFlag,bb.BankFlag,bb.PayAmount1,bb.ActualpayAmount1,bb.AccDate,bb.PayMoney," +
						"bb.ActualPayMoney " +
						"FROM Back_Bill bb,Loan_Balance lb WHERE bb.putoutno=lb.putoutno and lb.bankcodeno=? and bb.BillNo=? AND bb.BillStatus='0'");
				
				// A bill of another bank returns no row, and the method only closes its objects.
				ps.setString(1, bankCodeNo);//机构编号
				ps.setString(2, BillNo);//账单号
				ResultSet rs = ps.executeQuery();
				if (rs.next())
				{
					// 判断数据是否存在问题
					if (check(
							rs.getString("PutOutNo" ),
							rs.getInt("STerm"), 
							rs.getInt("AheadNum"),
							rs.getDouble("ActualOverdueCorp"),
							rs.getDouble("ActualInte"),
							rs.getDouble("ActualInnerInte"),
							rs.getDouble("ActualOutInte"),
							rs.getDouble("ActualInnerInteFine"),
							rs.getDouble("ActualOutInteFine"),
							conn))
					{
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
					}
					String serialNo = TransNo + BillNo;
					
					HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();

					formData = SetInputPara(formData, "TransNo", TransNo);
					formData = SetInputPara(formData, "BillNo",  BillNo);
					formData = SetInputPara(formData,"SerialNo",serialNo);
					formData = SetInputPara(formData, "AccDate", rs.getString("AccDate"));
					formData = SetInputPara(formData, "DeductType", "S");
					formData = SetInputPara(formData, "PutOutNo", rs.getString("PutOutNo"));
					formData = SetInputPara(formData, "STerm", rs.getInt("STerm"));
					formData = SetInputPara(formData, "AheadNum", rs.getInt("AheadNum"));
					formData = SetInputPara(formData, "BillType", rs.getString("BillType"));
					formData = SetInputPara(formData, "PayDate", rs.getString("PayDate"));
					
					loanBalance.SetLoanBalance(getStringInputPara(formData,"PutOutNo"),conn);

					formData = SetInputPara(formData, "Currency", loanBalance.getCurrency());
					formData = SetInputPara(formData, "OrgID",  loanBalance.getOrgID());
					formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
					formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
					formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod());
					formData = SetInputPara(formData, "PayInte", rs.getDouble("PayInte"));  // 正常利息            
					formData = SetInputPara(formData, "ActualInte", rs.getDouble("ActualInte"));
					formData = SetInputPara(formData, "PayInnerInte", rs.getDouble("PayInnerInte"));			   // 内部复息		           
					formData = SetInputPara(formData, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
					formData = SetInputPara(formData, "PayOutInte", rs.getDouble("PayOutInte"));	  			  // 外部复息				  		                
					formData = SetInputPara(formData, "ActualOutInte", rs.getDouble("ActualOutInte"));
					formData = SetInputPara(formData, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));     		  // 逾期本金				           
					formData = SetInputPara(formData, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
					formData = SetInputPara(formData, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));		  // 内部罚息				  		              
					formData = SetInputPara(formData, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
					formData = SetInputPara(formData, "PayOutInteFine", rs.getDouble("PayOutInteFine"));	  	 // 外部罚息                                                 
					formData = SetInputPara(formData, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
					formData = SetInputPara(formData, "PayAmount1",  rs.getDouble("PayAmount1"));
					formData = SetInputPara(formData, "ActualPayAmount1",  rs.getDouble("ActualPayAmount1"));
					formData = SetInputPara(formData, "PayMoney", loanBalance.getPayMoney()); 
					formData = SetInputPara(formData, "ActualPayMoney", loanBalance.getPayMoney());
					formData = SetInputPara(formData, "TopBusinessType", loanBalance.getTopBusinessType());
					formData = SetInputPara(formData, "BankCodeNo", loanBalance.getBankCodeNo());
					formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());

					CalcLoanPay calcLoanPay = new CalcLoanPay();
					calcLoanPay.CalcBackBill(formData, backBill);
					calcLoanPay.CalcLoanBackStatus(formData, loanBackStatus);
					calcLoanPay.CalcLoanBalance(formData, loanBalance);
					loanBackStatus.UpdateSql();
					backBill.UpdateBackBill();
					loanBalance.UpdateLoanBalance();
					// Here the insert and update calls come before LedgerDeal, and the batches are
					// executed after it.
					LedgerDeal(ledgerDetail, ledgerGeneral, formData,register("LoanBalance",loanBalance).register("BackBill", backBill));
					backBill.executeBatch();
					loanBackStatus.executeBatch();
					loanBalance.executeBatch();
					ledgerDetail.executeBatch();
					ledgerGeneral.executeBatch();
					// 总账处理
					UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
					updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(formData,"PutOutNo"),conn);
					
					// For TransNo 2401 only, CalcLoanPay2.LoanBackStatus runs last with the same
					// formData, after the general ledger update.
					if(TransNo.equals("2401")){
						CalcLoanPay2 calcLoanPay2 = new CalcLoanPay2();
						calcLoanPay2.LoanBackStatus(formData,conn);
					}
					
				}
				backBill.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs != null)
				{
					rs.close();
				}
				if (ps != null)
				{
					ps.close();
				}
	}
	
	
	/**
	 * 公积金划款冲抵还款
	 * @param TransNo:交易编号
	 * @param AccDate:帐务日期
	 */
	public void BatchRushPayAcc(String TransNo,String AccDate,Connection conn) throws Exception
	{
			// Applies the GJJ_CTOB amounts input on AccDate to the matching loans' unpaid periods,
			// oldest first. It creates one type "22" bill per period reached and adds the amount
			// used to GJJ_CTOB.useAmt. Loans are cached by number as in BatchPayAcc. The 500-item
			// commit counts records, not bills.
			String accMonth=DateTools.getStringDate(AccDate);
			int PutOutSerialNo = NumberTools.getMaxNo("Back_Bill", "BillNo", accMonth, 8, conn);
			String putOutNo = "";
			String lastPutOutNo = "";
			
			ArrayList<String> PutoutNoList = new ArrayList<String>();
			int doCountNum = 0;
			
			LedgerDetail ledgerDetail = new LedgerDetail(); // 分户帐
			LedgerGeneral ledgerGeneral = new LedgerGeneral(); // 总账

			BackBill backBill = new BackBill(); // 账单状态
			BackBill backBillupdate = new BackBill(); // 账单状态

			LoanBackStatus loanBackStatus = new LoanBackStatus(); // 还款计划表
			LoanBalance loanBalance = new LoanBalance(); // 借据余额
			backBill.OpenInsertBackBill(conn);
			backBillupdate.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			// 准备SQL
			PreparedStatement ps = conn.prepareStatement("Select *  From Loan_Balance Where PutOutNo = ?");
			// useAmt grows by the part of each record that was consumed; nvl treats a null useAmt
			// as 0.
			PreparedStatement ps11 = conn.prepareStatement("update GJJ_CTOB set useAmt = nvl(useAmt,0)+? where LoanNo = ? ");
			// Selects unpaid periods due on or before the loan's CalcDayInteDate, ordered by term
			// and prepayment number so that older periods are settled first.
			PreparedStatement ps1 = conn.prepareStatement("select ls.PutOutNo,ls.Sterm,ls.AheadNum,ls.Currency,ls.PayCurrentCorp,ls.ActualCurrentCorp,ls.PayDefaultCorp,ls.ActualDefaultCorp,  "+
					"ls.PayOverDueCorp,ls.ActualOverDueCorp,ls.PayInte,ls.ActualInte,ls.PayInnerInte,ls.ActualInnerInte,ls.PayOutInte,ls.ActualOutInte,  "+
					"ls.PayInnerInteFine,ls.ActualInnerInteFine,ls.PayOutInteFine,ls.ActualOutInteFine,ls.PayDate,lb.DeductAccNo,lb.DeductAccNo1,lb.DeductAccNo2,ls.PayOverDueCorpInte,lb.BusinessType,ls.PayOverDueCorpInte as OverDueInte "+
					" from LOANBACK_STATUS ls,LOAN_BALANCE lb "+
					" where ls.PutOutNo = lb.PutOutNo and ls.PayOffFlag = '0' and lb.PutOutNo = ? "+
					" and ls.PayDate <= lb.CalcDayInteDate "+
					" order by ls.PutOutNo,ls.Sterm,ls.AheadNum ");
			
			// PayAmt is the record's amount minus what earlier runs already used, so a rerun only
			// applies the remainder. Example: PayAmt 500 with useAmt 100 offers 400.
			PreparedStatement ps_GJJ = conn.prepareStatement("Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
					" From GJJ_CTOB GC,LOAN_BALANCE LB "+
					" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'1') "+
					" and GC.InputDate = ? and GC.LoanType in('01','03') "+
					"union all "+
					" Select LB.PutOutNo,GC.LoanNo,GC.PayAmt-nvl(useAmt,0) as PayAmt "+
					" From GJJ_CTOB GC,LOAN_BALANCE LB "+
					" where getLoanNo(LB.PutOutNo) = getGjjLoanNo(GC.LoanNo,'2') "+
					" and GC.InputDate = ? and GC.LoanType in('01','03')");
			ps_GJJ.setString(1, AccDate);
			ps_GJJ.setString(2, AccDate);
			ResultSet rs_GJJ = ps_GJJ.executeQuery();
			
			ResultSet rsset = null;
			ResultSet rs1 = null;
			try
			{
				// 循环处理数据
				while (rs_GJJ.next())
				{
					// 设置借据信息
					putOutNo = rs_GJJ.getString("PutOutNo");
					
					if (lastPutOutNo.equals("") || !lastPutOutNo.equals(putOutNo))
					{
						ps.setString(1, putOutNo);
						rsset = ps.executeQuery();
						if (rsset.next())
						{
							loanBalance.SetLoanBalance(rsset);
						}
						rsset.close();
						lastPutOutNo = putOutNo;
					}
					
					double payAmount = rs_GJJ.getDouble("PayAmt");
					// Records with nothing left are skipped before any period is read. They add
					// nothing to useAmt and do not count toward the 500 chunk.
					if(payAmount <= 0 )
						continue;
					
					ps1.setString(1, putOutNo);
					rs1 = ps1.executeQuery();
					
					// 按期次依次冲抵未还金额
					while(rs1.next() && payAmount !=0)
					{
						
						// Each bucket starts as what is still owed on the period. The chain
						// applies payAmount to outer fine, inner fine, outer and inner compound
						// interest, interest, overdue, default and current principal. Once
						// payAmount no longer covers a bucket, that bucket is replaced by what was
						// left. Example: 100 against interest 30, overdue 50 and current 40 books
						// 30, 50 and 20, leaving 0, so the loop stops.
						double ActualCurrentCorp = rs1.getDouble("PayCurrentCorp") - rs1.getDouble("ActualCurrentCorp");
						double ActualDefaultCorp = rs1.getDouble("PayDefaultCorp") - rs1.getDouble("ActualDefaultCorp");
						double ActualOverdueCorp = rs1.getDouble("PayOverdueCorp") - rs1.getDouble("ActualOverdueCorp");
						double ActualInte = rs1.getDouble("PayInte") - rs1.getDouble("ActualInte");
						double ActualInnerInte = rs1.getDouble("PayInnerInte") - rs1.getDouble("ActualInnerInte");
						double ActualOutInte = rs1.getDouble("PayOutInte") - rs1.getDouble("ActualOutInte");
						double ActualInnerInteFine = rs1.getDouble("PayInnerInteFine") - rs1.getDouble("ActualInnerInteFine");
						double ActualOutInteFine = rs1.getDouble("PayOutInteFine") - rs1.getDouble("ActualOutInteFine");
						if(payAmount > ActualOutInteFine)
						{
							payAmount -= ActualOutInteFine;
						}
						else
						{
							ActualOutInteFine = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualInnerInteFine)
						{
							payAmount -= ActualInnerInteFine;
						}
						else
						{
							ActualInnerInteFine = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualOutInte)
						{
							payAmount -= ActualOutInte;
						}
						else
						{
							ActualOutInte = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualInnerInte)
						{
							payAmount -= ActualInnerInte;
						}
						else
						{
							ActualInnerInte = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualInte)
						{
							payAmount -= ActualInte;
						}
						else
						{
							ActualInte = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualOverdueCorp)
						{
							payAmount -= ActualOverdueCorp;
						}
						else
						{
							ActualOverdueCorp = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualDefaultCorp)
						{
							payAmount -= ActualDefaultCorp;
						}
						else
						{
							ActualDefaultCorp = payAmount;
							payAmount = 0;
						}
						if(payAmount > ActualCurrentCorp)
						{
							payAmount -= ActualCurrentCorp;
						}
						else
						{
							ActualCurrentCorp = payAmount;
							payAmount = 0;
						}

						// Each period reached gets its own bill number from the shared counter,
						// raised before use.
						HashMap<String, AttributeField> formData = new HashMap<String, AttributeField>();
						
						PutOutSerialNo++;
						String billNo = accMonth+NumberTools.lPad(PutOutSerialNo, 8, '0');
						String serialNo = TransNo + billNo;
						
						formData = SetInputPara(formData, "LoanTerm", loanBalance.getLoanTerm());
						formData = SetInputPara(formData, "BusinessType", loanBalance.getBusinessType());
						formData = SetInputPara(formData, "PayCurrentCorp", rs1.getDouble("PayCurrentCorp"),false);      // 当期本金
						formData = SetInputPara(formData, "PayInte", rs1.getDouble("PayInte"));
						
						formData = SetInputPara(formData, "ActualCurrentCorp", NumberTools.round(ActualCurrentCorp,2),false);   // 实缴当期本金
						formData = SetInputPara(formData, "ActualInte", NumberTools.round(ActualInte,2));      // 实缴利息
						
						formData = SetInputPara(formData, "PayDefaultCorp", rs1.getDouble("PayDefaultCorp"),false);      // 违约本金
						formData = SetInputPara(formData, "PayInnerInte", rs1.getDouble("PayInnerInte"),false);
						
						formData = SetInputPara(formData, "ActualDefaultCorp", NumberTools.round(ActualDefaultCorp,2),false);   // 实缴违约本金
						formData = SetInputPara(formData, "ActualInnerInte", NumberTools.round(ActualInnerInte,2));  // 实缴内部复息
						
						formData = SetInputPara(formData, "PayOverdueCorp", rs1.getDouble("PayOverdueCorp"),false);      // 逾期本金
						formData = SetInputPara(formData, "PayOutInte",rs1.getDouble("PayOutInte"),false);    // 外部复息
						
						formData = SetInputPara(formData, "ActualOverdueCorp", NumberTools.round(ActualOverdueCorp,2));   // 实缴逾期本金
						formData = SetInputPara(formData, "ActualOutInte", NumberTools.round(ActualOutInte,2));   // 实缴外部复息
						
						formData = SetInputPara(formData, "PayInnerInteFine", rs1.getDouble("PayInnerInteFine"),false);      // 内部罚息
						formData = SetInputPara(formData, "PayOutInteFine", rs1.getDouble("PayOutInteFine"),false);  // 外部罚息
						
						formData = SetInputPara(formData, "ActualInnerInteFine", NumberTools.round(ActualInnerInteFine,2));   // 实缴内部罚息
						formData = SetInputPara(formData, "ActualOutInteFine", NumberTools.round(ActualOutInteFine,2));   // 实缴外部罚息
						
						formData = SetInputPara(formData, "OrgID", loanBalance.getOrgID() ,false);
						formData = SetInputPara(formData, "GracePeriod", loanBalance.getGracePeriod(),false);
						formData = SetInputPara(formData, "TransNo", TransNo,false);
						formData = SetInputPara(formData, "BillNo", billNo,false);
						formData = SetInputPara(formData,"SerialNo",serialNo,false);
						formData = SetInputPara(formData, "BillType", "22",false);
						formData = SetInputPara(formData, "AccountFlag", "0",false);  // 扣款账户标志
						formData = SetInputPara(formData, "AccDate", AccDate,false);
						formData = SetInputPara(formData, "DeductType", "B",false);
						formData = SetInputPara(formData, "ReturnChannel", "30",false); // 回盘类型
						formData = SetInputPara(formData, "PutOutNo", putOutNo,false);
						formData = SetInputPara(formData, "STerm", rs1.getInt("STerm") ,false);
						formData = SetInputPara(formData, "AheadNum", rs1.getInt("AheadNum") ,false);
						formData = SetInputPara(formData, "PayDate", rs1.getString("PayDate"),false);
						formData = SetInputPara(formData, "Currency", loanBalance.getCurrency(),false);
						formData = SetInputPara(formData, "DeductAccNo", rs1.getString("DeductAccNo"),false);
						formData = SetInputPara(formData, "DeductAccNo1", rs1.getString("DeductAccNo1"),false);
						formData = SetInputPara(formData, "DeductAccNo2", rs1.getString("DeductAccNo2"),false);
						formData = SetInputPara(formData, "LoanBalance", loanBalance.getNormalBalance() + loanBalance.getOverDueBalance(),false);
						formData = SetInputPara(formData, "OverDueInte", rs1.getDouble("OverDueInte"),false);
						formData = SetInputPara(formData, "BusinessSubType", loanBalance.getBusinessSubType());
						formData = SetInputPara(formData, "CustomerType", loanBalance.getCustomerType());
						// BankFlag is "0" for an empty, null or "PAB" flag and "1" for "SDB"; any
						// other value leaves the key unset.
						if ("".equals(loanBalance.getBankFlag()) || null==loanBalance.getBankFlag() || "PAB".equals(loanBalance.getBankFlag()))
							formData = SetInputPara(formData, "BankFlag", "0");
						else if (loanBalance.getBankFlag().equals("SDB"))
							formData = SetInputPara(formData, "BankFlag", "1");
						
						CalcLoanPay calcLoanPay = new CalcLoanPay();
						calcLoanPay.CalcBackBill(formData, backBill);
						calcLoanPay.CalcLoanBackStatus(formData, loanBackStatus);
						calcLoanPay.CalcLoanBalance(formData, loanBalance);
						// The Calc* calls use the waterfall amounts. The map handed to LedgerDeal
						// is first changed: ActualOverdueCorp holds the rounded overdue principal,
						// ActualInte holds its negation, and both fines and both compound
						// interests are 0. The insert and update calls follow.
						LedgerDeal(ledgerDetail, ledgerGeneral,SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(SetInputPara(formData,"ActualOverdueCorp",NumberTools.round(ActualOverdueCorp,2)),"ActualInte", NumberTools.round(0.0-ActualOverdueCorp,2)),"ActualInnerInteFine", 0.0d),"ActualOutInteFine", 0.0d),"ActualOutInte", 0.0d),"ActualInnerInte", 0.0d)
								,register("LoanBalance",loanBalance).register("BackBill",backBill));
						backBill.InsertBackBill();
						loanBackStatus.UpdateSql();
						PutoutNoList.add(billNo);
					}
					rs1.close();
					
					// The loan balance update is called once per record, after all of its periods.
					loanBalance.UpdateLoanBalance();
				
					// 记录已使用金额
					ps11.setDouble(1, rs_GJJ.getDouble("PayAmt") - payAmount);
					ps11.setString(2, rs_GJJ.getString("LoanNo"));
					
					ps11.addBatch();
					// doCountNum counts transfer records with a positive amount; the chunk flush
					// also executes the useAmt updates and the fine update for the chunk's bills.
					doCountNum++;
					if (doCountNum >=500)
					{
						doCountNum=0;
						//批量执行
						backBill.executeBatch();
						loanBackStatus.executeBatch();
						loanBalance.executeBatch();
						ledgerDetail.executeBatch();
						ledgerGeneral.executeBatch();
						ps11.executeBatch();
						backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
						conn.commit();
						PutoutNoList.clear();
					}
				}
				
				//批量执行
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				ps11.executeBatch();
				backBillupdate.batchUpdateInteFine(PutoutNoList,conn);
				PutoutNoList.clear();
				conn.commit();
				backBill.close();
				backBillupdate.close();
				loanBackStatus.close();
				loanBalance.close();
				ledgerDetail.close();
				ledgerGeneral.close();
				// 关闭数据库
				if (rs_GJJ != null)
				{
					rs_GJJ.close();
				}
				if (ps != null)
				{
					ps.close();
				}
				if (ps_GJJ!= null)
				{
					ps_GJJ.close();
				}
				if (ps1 != null)
				{
					ps1.close();
				}
				if (ps11!= null)
				{
					ps11.close();
				}
			}
			catch (Exception e)
			{
				// Any failure rolls back the uncommitted chunk, including its useAmt updates, and
				// rethrows the original exception.
				conn.rollback();
				throw e;
			}
	}
}

/*
 * Posts one accounting transaction for a repayment-side bill, then commits or rolls back the
 * shared connection and returns "S" or "F". run reads the bill, loan and type attributes and goes
 * through two independent condition chains, so one call can post in both. The first chain picks a
 * repayment posting (2001, 2401, 2502, 2503 or 6001), or rewrites schedule amounts for ManageClear
 * and ReManageClear. The second chain picks a posting by bill type or by OverdueType. Each posting
 * uses a new TransScheduler on Sqlca.conn, given a transaction code, a key and a date. queryString
 * and executeUpdate wrap single parameterised statements, and updateIntefine folds penalty and
 * compound interest into the schedule before 2001 postings and some 2401 postings.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.util.GetBankCodeByTransID;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransPayInfo extends Bizlet {

	/**
	 * Each attribute falls back to "" when null so the equals checks below can run on it. The
	 * result is "S" only when both chains finish without an exception.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sBillNo = DataConvert.toString((String) this.getAttribute("BillNo"));
		String sAccDate = DataConvert.toString((String) this.getAttribute("AccDate"));
		String sPutOutNo = DataConvert.toString((String) this.getAttribute("PutOutNo"));
		String sBillType = DataConvert.toString((String) this.getAttribute("BillType"));
		String sObjectType = DataConvert.toString((String) this.getAttribute("ObjectType"));
		if (sBillNo == null) {
			sBillNo = "";
		}
		if (sPutOutNo == null) {
			sPutOutNo = "";
		}
		if (sAccDate == null) {
			sAccDate = "";
		}
		if (sBillType == null) {
			sBillType = "";
		}
		if (sObjectType == null) {
			sObjectType = "";
		}
		// 是否记账成功 默认未成功
		boolean accFlag = false;
		String sReturn = "";
		
		try {
			System.out.println("借据:" + sPutOutNo + "【开始记账...】");
			
			// 一般还款（交易编号2001）！
			if(sObjectType.equals("HKPayType")||"ZXPayType".equals(sObjectType)||("FeePayType".equals(sObjectType)&&"20".equals(sBillType))||"26".equals(sBillType)) {
				
				//获取放款交易所用的渠道号
				String sPutOutTransCode = queryString(Sqlca, "select lineid from loan_balance  where putoutno=? ", sPutOutNo);
				if(sPutOutTransCode==null) sPutOutTransCode="";
				String sPutOutTransModle = queryString(Sqlca, "select Transmodle from loan_balance  where putoutno=? ", sPutOutNo);
				if(sPutOutTransModle==null) sPutOutTransModle="";
				String sOrgID=queryString(Sqlca, "select orgid from loan_balance  where putoutno=? ", sPutOutNo);
				if(sOrgID==null) sOrgID="";
				// The bill's term is used only to find the loanback_status row whose dcstatus
				// gates updateIntefine in the 2401 branch.
				String sTerm=queryString(Sqlca, "select Sterm from back_bill where billno=?", sBillNo);
				if(sTerm==null) sTerm="";
				
				// The loan's lineid is checked against the bank code list for transaction 2001 and
				// the loan's org; a match runs the 2001 mode, but never for consulting or fee
				// types. Otherwise the 2401 list is tried, and consulting and fee types fall
				// through to 2502 and 2503. A plain repayment whose lineid is in neither list
				// posts nothing in this chain.
				if(GetBankCodeByTransID.getBankCodesByID("2001", sOrgID).contains(sPutOutTransCode)&&(!"ZXPayType".equals(sObjectType)) && !"FeePayType".equals(sObjectType)){
					
					System.out.println("借据:" + sPutOutNo + "【一般还款记账--甲行模式...】");
					// Penalty and compound interest are written to loanback_status before the
					// scheduler runs, so the 2001 posting works on the updated amounts.
					updateIntefine(Sqlca,sBillNo,sPutOutTransCode,sPutOutNo);
					TransScheduler tRepay = new TransScheduler(Sqlca.conn);
					tRepay.HandTransScheduler("2001",sBillNo,sAccDate);
				}else if(GetBankCodeByTransID.getBankCodesByID("2401", sOrgID).contains(sPutOutTransCode)&&(!"ZXPayType".equals(sObjectType)) && !"FeePayType".equals(sObjectType)){
					
					System.out.println("借据:" + sPutOutNo + "【一般还款记账--乙行模式...】");
					//获取贷款状态确定收到当期应收利息是否需要开放罚息
	 				String sDcStatus = queryString(Sqlca, "select ls.dcstatus from loanback_status ls " +
	 						"where ls.putoutno=? and ls.sterm=?", sPutOutNo, sTerm);
	 				// Example: Transmodle "3" with dcstatus "0", or with no status row (null),
	 				// runs updateIntefine before posting 2401. Transmodle "3" with dcstatus "1",
	 				// or any Transmodle other than "3" or "4", skips it and only posts 2401.
	 				if(("3".equals(sPutOutTransModle)||"4".equals(sPutOutTransModle))&&!"1".equals(sDcStatus)){
	 					updateIntefine(Sqlca,sBillNo,sPutOutTransCode,sPutOutNo);
					}
					TransScheduler tRepay = new TransScheduler(Sqlca.conn);
					tRepay.HandTransScheduler("2401",sBillNo, sAccDate);
				}else if(("ZXPayType".equals(sObjectType))){
					System.out.println("借据:" + sPutOutNo + "【咨询费记账...】");
					TransScheduler tRepay = new TransScheduler(Sqlca.conn);
					tRepay.HandTransScheduler("2502",sBillNo, sAccDate);
				}else if(("FeePayType".equals(sObjectType))){
					System.out.println("借据:" + sPutOutNo + "【丙方提前还款后费用记账...】");
					TransScheduler tRepay = new TransScheduler(Sqlca.conn);
					tRepay.HandTransScheduler("2503",sBillNo, sAccDate);
				}
			} else {
				if (sObjectType.equals("CXPayType") && "60".equals(sBillType)) {
					System.out.println("借据:" + sPutOutNo + "【一般还款调整记账...】");
					TransScheduler tRepay = new TransScheduler(Sqlca.conn);
					tRepay.HandTransScheduler("6001",sBillNo, sAccDate);
				} else if ("ManageClear".equals(sObjectType)) {
					// 备份还款状态，并将本期及以后期次的应还金额清零
					executeUpdate(Sqlca, "delete  from  loanback_status_tmp  where putoutno =?", sPutOutNo);
					// The old backup for the loan is deleted first, so the backup table then holds
					// exactly one copy per term of every schedule row. ReManageClear restores from
					// this copy, so the copy must be taken before the zeroing below.
					executeUpdate(Sqlca, " Insert Into LoanBack_Status_Tmp(putoutno, sterm, aheadnum, paydate, currency, graceperiod, paycurrentcorp, actualcurrentcorp, paydefaultcorp, actualdefaultcorp, payoverduecorp, actualoverduecorp, payinte, actualinte, payinnerinte, actualinnerinte, payoutinte, actualoutinte, actualinnerintefine, actualoutintefine, payinnerintefine, payoutintefine, accdate, payoffflag, intefinebase, updatedate, payoverduecorpinte, overduecorpintebase, orgid, finebasedate, waitoverduecorpinte, residualamount, payamount1, actualpayamount1, paymoney, actualpaymoney, axflag, cashflow, putoutday, tolputoutday, remaincorp, feepresentvalue, feeinteadjust, feecorp, actualfeecorp, feeremaincorp, feedeferredvalue, feeinte, actualpayfeeinte, feeremaindeferredvalue, tolfeeinte, confee, confeeremain, tolmonthvalue, dcpaydate, dcpaycorp, dcactualcorp, dcpayinte, dcactualinte, dcpayoutfine, dcactualoutfine, dcpayinnerfine, dcactualinnerfine, dcstatus,orgpayamount,orgactualpayamount) select putoutno,sterm,aheadnum,paydate,currency,graceperiod,paycurrentcorp,actualcurrentcorp,paydefaultcorp,actualdefaultcorp, payoverduecorp, actualoverduecorp, payinte, actualinte, payinnerinte, actualinnerinte, payoutinte, actualoutinte, actualinnerintefine, actualoutintefine, payinnerintefine, payoutintefine, accdate, payoffflag, intefinebase, updatedate, payoverduecorpinte, overduecorpintebase, orgid, finebasedate, waitoverduecorpinte, residualamount, payamount1, actualpayamount1, paymoney, actualpaymoney, axflag, cashflow, putoutday, tolputoutday, remaincorp, feepresentvalue, feeinteadjust, feecorp, actualfeecorp, feeremaincorp, feedeferredvalue, feeinte, actualpayfeeinte, feeremaindeferredvalue, tolfeeinte, confee, confeeremain, tolmonthvalue, dcpaydate, dcpaycorp, dcactualcorp, dcpayinte, dcactualinte, dcpayoutfine, dcactualoutfine, dcpayinnerfine, dcactualinnerfine, dcstatus,orgpayamount,orgactualpayamount from LoanBack_Status where PutOutNo=? ", sPutOutNo);
					// Clears both amounts from the bill's term onward. For example, a bill on term
					// 4 of 12 clears terms 4 to 12, while terms 1 to 3 keep their amounts.
					executeUpdate(Sqlca, " update  loanback_status  ls  set ls.payamount1=0,ls.orgpayamount=0  where ls.putoutno=?  and ls.sterm > = (select sterm from  back_bill bb where bb.billno=?)", sPutOutNo, sBillNo);
					// Bills of the same loan from that term onward get billstatus '1'.
					executeUpdate(Sqlca, " update back_bill bb set bb.billstatus = '1' where bb.sterm > = (select sterm from  back_bill where billno=?) and bb.putoutno = ?", sBillNo, sPutOutNo);
				} else if ("ReManageClear".equals(sObjectType)) {
					// 从备份恢复本期及以后期次的应还金额
					executeUpdate(Sqlca, "update loanback_status ls set ls.payamount1=(select  payamount1 from  LoanBack_Status_Tmp where putoutno = ls.putoutno  and sterm = ls.sterm),ls.orgpayamount=(select  orgpayamount from  LoanBack_Status_Tmp where putoutno = ls.putoutno  and sterm = ls.sterm)  where ls.putoutno = ?  and ls.sterm>= (select sterm from  back_bill bb where bb.billno=?) ", sPutOutNo, sBillNo);
					// The statement above copies payamount1 and orgpayamount back, term by term,
					// from the ManageClear backup; a term with no backup row gets null. These
					// bills then return to status '1', and the bill named in this bill's
					// RelativeBillno gets status '2'.
					executeUpdate(Sqlca, " update back_bill bb set bb.billstatus = '1' where bb.sterm > = (select sterm from  back_bill where billno=?) and bb.putoutno = ?", sBillNo, sPutOutNo);
					executeUpdate(Sqlca, " update back_bill bb set bb.billstatus = '2' where bb.billno=(select RelativeBillno from  back_bill where billno=?)", sBillNo);
				}
			}

			// 冲放款（交易编号5001）！
		
			if ("50".equals(sBillType)) {
				
				// The bill-type chain runs after the first chain whatever that chain did.
				System.out.println("借据:" + sPutOutNo + "【冲放款交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("5001",sBillNo, sAccDate);
				
			} else if ("42".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【管理费交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("4002",sBillNo, sAccDate);

			}
			else if ("41".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【提前还款调整交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("4001",sBillNo, sAccDate);
	
			}
			
			else if ("52".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【放款撤销交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("5003",sBillNo, sAccDate);
	
			}else if ("01".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【Irr放款交易记账...】");
				// The Irr posting 1002 is keyed by the loan number and its putout date from
				// loan_balance, not by the bill and the accounting date.
				String sPutOutDate = queryString(Sqlca, "select putoutdate from loan_balance  where putoutno=? ", sPutOutNo);
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("1002",sPutOutNo,sPutOutDate);
			}else if ("17".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【冲摊销交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("5005",sBillNo, sAccDate);
			}else if ("18".equals(sBillType)) {
				System.out.println("借据:" + sPutOutNo + "【代偿减免交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("2007",sBillNo, sAccDate);
			}else if ("OverdueType".equals(sObjectType)){
				System.out.println("借据:" + sPutOutNo + "【逾期减免交易记账...】");
				TransScheduler tRepay = new TransScheduler(Sqlca.conn);
				tRepay.HandTransScheduler("2005",sBillNo, sAccDate);
			}
			System.out.println("借据:" + sPutOutNo + "【记账完成...】");
			
			// Reached only if every posting and update above returned normally.
			accFlag = true;
			// 记账失败
		} catch (Exception ex) {
			accFlag = false;
			// accFlag stays false, so the finally block rolls back again and returns "F". The
			// exception is not rethrown, so callers see only the "F".
			Sqlca.conn.rollback();
			ex.printStackTrace();
			System.out.println("记账失败：" + ex.getMessage());
		} finally {
			if (accFlag) {
				Sqlca.conn.commit();
				sReturn = "S";
			} else {
				Sqlca.conn.rollback();
				sReturn = "F";
			}
		}
		return sReturn;
	}

	/**
	 * Binds each parameter as a string, in order from index 1. Returns column 1 of the first row,
	 * or null when no row matches. The result set and the statement close in nested finally blocks
	 * even if reading fails.
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds parameters the same way as queryString and returns the affected row count, which the
	 * callers here ignore.
	 */
	private int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Builds a LoanBackStatus for the bill's term holding penalty interest and compound interest.
	 * How the amounts are chosen depends on BankInteModle in the config looked up by the loan's
	 * lineid.
	 */
	public void updateIntefine(Transaction Sqlca,String BillNo,String sPutOutTransCode,String sPutOutNo) throws Exception {
		
		PreparedStatement ps_bb = Sqlca.conn.prepareStatement("select Sterm,PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte from back_bill where billno=?");
		ps_bb.setString(1, BillNo);
		ResultSet bb=ps_bb.executeQuery();
		LoanBackStatus lbs=new LoanBackStatus();
		ClInfoPConfig cic = LedgerSubjectConfig.getTransInteDateConfig().get(sPutOutTransCode);
		
		if(bb.next()){
			lbs.setSTerm(bb.getInt("Sterm"));
			// With mode null, "0" or "", each amount is the bill's value plus the current schedule
			// row's value. For example, PayIntePenalty 10.5 on the bill and 4.5 in loanback_status
			// gives 15.0. If the schedule row is missing, the four amounts are left unset.
			if(cic.getBankInteModle()==null||cic.getBankInteModle().equals("0")||"".equals(cic.getBankInteModle())){
				//非财务模式 把冲正的欠息先累加到loanback_status 财务模式的欠息 在记账 时候以累加
				ResultSet rs_LoanBackStatus = null;
				PreparedStatement ps_LoanBackStatus = Sqlca.conn.prepareStatement("select PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte from loanback_status where putoutno=? and sterm=?");
				ps_LoanBackStatus.setString(1, sPutOutNo);
				ps_LoanBackStatus.setInt(2, bb.getInt("Sterm"));
				rs_LoanBackStatus = ps_LoanBackStatus.executeQuery();
				if(rs_LoanBackStatus.next()){
					lbs.setPayIntePenalty(bb.getDouble("PayIntePenalty")+rs_LoanBackStatus.getDouble("PayIntePenalty"));
					lbs.setSPayIntePenalty(bb.getDouble("SPayIntePenalty")+rs_LoanBackStatus.getDouble("SPayIntePenalty"));
					lbs.setPayCompoundInte(bb.getDouble("PayCompoundInte")+rs_LoanBackStatus.getDouble("PayCompoundInte"));
					lbs.setSPayCompoundInte(bb.getDouble("SPayCompoundInte")+rs_LoanBackStatus.getDouble("SPayCompoundInte"));
				}
				if (rs_LoanBackStatus != null) {
					rs_LoanBackStatus.close();
			    }
				if (ps_LoanBackStatus != null) {
					ps_LoanBackStatus.close();
			    }
			}else{
				// Mode "1" takes the bill's amounts alone; any other mode leaves them unset.
				if(cic.getBankInteModle().equals("1")){
					lbs.setPayIntePenalty(bb.getDouble("PayIntePenalty"));
					lbs.setSPayIntePenalty(bb.getDouble("SPayIntePenalty"));
					lbs.setPayCompoundInte(bb.getDouble("PayCompoundInte"));
					lbs.setSPayCompoundInte(bb.getDouble("SPayCompoundInte"));
				}
			}
		}
		// When back_bill has no row for the bill, only the loan number is set. The next three
		// calls then open, fill and execute the update, in that order, on Sqlca.conn, inside the
		// transaction that run commits.
		lbs.setPutOutNo(sPutOutNo);
		lbs.OpenUpdateLoanBackStatusInfo(Sqlca.conn);
		lbs.updateLoanBackStatusSetValue();
		lbs.executeBatch();
		bb.close();
		ps_bb.close();
		
	}
}

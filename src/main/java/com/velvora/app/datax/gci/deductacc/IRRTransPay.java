/*
 * Posts repayment bills and their ledger entries for instalment loans, working over repayment
 * schedules (loanback_status), loan balances (loan_balance), repayment bills (back_bill) and
 * compensation records (business_putout). Each public method selects rows, builds one parameter
 * map per row from the row and from LoanBalance, and has CalcLoanPay or CalcAheadPay fill a
 * BackBill from that map. It then hands the map, with the registered BackBill and LoanBalance, to
 * LedgerDeal for ledger detail and general rows. The record objects are opened on the caller's
 * connection before the loop, have their batches executed after each row and are closed after the
 * loop. Except for the consult-fee method, each selection skips a loan term that already has a
 * bill of the method's own type with status '1', so a rerun does not bill that term again.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

/**
 * Builds on TransProvider, which supplies SetInputPara, getStringInputPara, getDoubleInputPara,
 * register and LedgerDeal as they are called here.
 */
public class IRRTransPay extends TransProvider{
		
	/**
	 * Writes bill type '02' for each schedule term due before the day after EndDate, on loans with
	 * a null commonflag, and commits after each term. The map carries the term's deferred, paid
	 * and consult fee values, and PayCorpInte depends on AheadNum and the bank code. For some bank
	 * codes, when the loan's earliest unpaid pay date lies far enough from this term's pay date,
	 * the three fee values are zeroed before the ledger step. On an exception the uncommitted work
	 * is rolled back and the exception rethrown; terms already committed stay in place.
	 */
	public void BatchPayAvgLF(String TransNo,String EndDate,Connection conn) throws Exception {
		
		DateTools.getStringDate(EndDate);
		//把计算日期的下一天作为清算日期
		EndDate=DateTools.getRelativeDate(EndDate,"D",1);
		
		String PayDate2="";
		int total=0;
		String SqlStr="";
		
		String sql="";
		String sql2="";
		String sqlNo = "";
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		LoanBalance loanBalance = new LoanBalance();
		// These five record objects prepare their statements on conn once and are reused for every
		// row, so they must be opened before the loop.
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
		// Per-loan lookup of the earliest pay date not yet paid off (payoffflag '0') up to the
		// shifted EndDate; min() without grouping returns one row even when nothing matches, with
		// a null PayDate.
		SqlStr = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		// Driving query: each term due strictly before the shifted EndDate on a loan with a null
		// commonflag and no type '02' bill with status '1' for that term, ordered by loan and term
		// so each loan's terms are handled in sequence.
		sql2 = "select lb.putoutno,lb.bankcodeno,lb.businesstype,lb.orgid,lb.currency,ls.sterm,ls.paydate,ls.aheadnum,ls.payoverduecorp,ls.payinte,ls.payinnerinte,ls.payoutinte,ls.cashflow,ls.feedeferredvalue,ls.feeinte,ls.confee from loanback_status ls,loan_balance lb where lb.putoutno=ls.putoutno and ls.paydate<?  and lb.commonflag  is null  and  not exists (select 1 from back_bill where billtype='02' and sterm=ls.sterm and putoutno=ls.putoutno and billstatus='1')  order by lb.putoutno,ls.sterm";
		PreparedStatement ps1=conn.prepareStatement(sql2);
		ps1.setString(1,EndDate);
		ResultSet rs1=ps1.executeQuery();
		try{	
		while (rs1.next()){
			
			PayDate2="";
			PreparedStatement ps=null;
			ResultSet rs=null;
			// Prepared and closed again for every driving row, bound to the row's loan number and
			// the shifted EndDate.
			ps=conn.prepareStatement(SqlStr);
			ps.setString(1,rs1.getString("putoutno"));
			ps.setString(2,EndDate);
			rs=ps.executeQuery();
			if (rs.next()){
				PayDate2= DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			ps.close();
			if(PayDate2=="")
				PayDate2=EndDate;			
			//计算最早未结清还款日与本期还款日相差的天数
			total=DateTools.getDays(PayDate2,rs1.getString("paydate"));	
			//获取还款账户信息
			loanBalance.SetLoanBalance(rs1.getString("putoutno"),conn);	
			
			// The map takes LoanTerm, OrgID, Currency, CustomerType and the bank code from
			// LoanBalance, and the term figures from the driving row; the PayCorpInte bank-code
			// test below reads the driving row's bankcodeno.
			String putoutno=rs1.getString("putoutno");
		    loanBalance.SetLoanBalance(putoutno,conn);
		    String bankCodeNo=rs1.getString("bankcodeno");
		    String businessType=rs1.getString("businesstype");
		    String orgID=rs1.getString("orgid");
		    int STerm=rs1.getInt("sterm");
		    int aheadNum=rs1.getInt("aheadnum");
		    double cashFlow=rs1.getDouble("cashflow");
		    double feeDeferredValue=rs1.getDouble("feedeferredvalue");
		    double feeInte=rs1.getDouble("feeinte");
		    double conFeeRemain=rs1.getDouble("confee");
		    String payDate=rs1.getString("paydate");
		    double payInte=rs1.getDouble("payinte");
		    double payOutInte=rs1.getDouble("payoutinte");
		    double payInnerInte=rs1.getDouble("payinnerinte");
		    double payOverDueCorp=rs1.getDouble("payoverduecorp");

			//设置传入口径
			HashMap inputPara = new HashMap();
			//设置筹帐参数	
			inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm()); 
			// The map is created anew for each term, so no key from an earlier term carries over.
			inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType()); 
			inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID()); 
			inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
			inputPara=SetInputPara(inputPara,"TransNo",TransNo); 
			inputPara=SetInputPara(inputPara,"BillType","02");
			inputPara=SetInputPara(inputPara,"AccDate",payDate);	//计算动因日期
			inputPara=SetInputPara(inputPara,"DeductType","B");
			inputPara=SetInputPara(inputPara,"PutOutNo",putoutno);
			inputPara=SetInputPara(inputPara,"STerm",STerm);
			inputPara=SetInputPara(inputPara,"AheadNum",aheadNum);
			// PayDate is the shifted EndDate, while AccDate above keeps the term's own pay date.
			inputPara=SetInputPara(inputPara,"PayDate",EndDate);
			inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency()); 				
			inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo()); 		 
			inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara,"SendDate",StringFunction.getTodayNow());
			// Deferred fee value goes to MonyInte, fee interest to PayMonyInte and the confee
			// column to ConFeeInte; the day-threshold checks after CalcBackBill can reset all
			// three to zero.
			inputPara=SetInputPara(inputPara,"MonyInte",feeDeferredValue); 
			inputPara=SetInputPara(inputPara,"PayMonyInte",feeInte);
			inputPara=SetInputPara(inputPara,"ConFeeInte",conFeeRemain);
			// A term with positive AheadNum gets PayCorpInte 0; otherwise only the listed bank
			// codes get the sum of payinte, payoverduecorp, payoutinte and payinnerinte, and other
			// codes leave PayCorpInte out of the map. Because && binds tighter than ||, the OrgID
			// "100700" exclusion limits only the third code in the list. Example: 10 + 200 + 3 + 2
			// gives 215.
			if(aheadNum>0){
				inputPara=SetInputPara(inputPara,"PayCorpInte",0);	
			}else{
			//判断是否发放提前还款计息逻辑
			if("RL20150105000002".equals(bankCodeNo) || "RL20150331000005".equals(bankCodeNo)||"RL20151021000002".equals(bankCodeNo)&& !"100700".equals(loanBalance.getOrgID()) ||"RL20151127000001".equals(bankCodeNo) ||"RL20160413000004".equals(bankCodeNo)||"RL20160427000001".equals(bankCodeNo)||"RL20160509000001".equals(bankCodeNo) ){
				inputPara=SetInputPara(inputPara,"PayCorpInte",payInte+payOverDueCorp+payOutInte+payInnerInte);
			}
			}
		    
			//生成流水号
			sqlNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			sql = TransNo+sqlNo;			
			inputPara=SetInputPara(inputPara,"BillNo",sqlNo); 
			inputPara=SetInputPara(inputPara,"SerialNo",sql); 
			//调用CalcLoanPay得到结果集
			CalcLoanPay calcLoanPay = new CalcLoanPay();
		//调用插入backBill
			calcLoanPay.CalcBackBill(inputPara,backBill);
	    	// Day thresholds by bank-code group: more than 80 days for the first group, more than
	    	// 85 for the second, more than 150 for the single code in the third. Example: total 82
	    	// with a first-group code zeroes MonyInte, PayMonyInte and ConFeeInte, while the same
	    	// 82 with a second-group code leaves them as read. The three groups share no code, so
	    	// at most one branch applies.
	    	if(total>80 && (loanBalance.getBankCodeNo().equals("RL20160427000001")||loanBalance.getBankCodeNo().equals("RL20160509000001")|| loanBalance.getBankCodeNo().equals("RL20160418000001") || loanBalance.getBankCodeNo().equals("RL20141128000002") || loanBalance.getBankCodeNo().equals("RL20150105000002") || loanBalance.getBankCodeNo().equals("RL20160413000004")|| loanBalance.getBankCodeNo().equals("RL20150331000005") || loanBalance.getBankCodeNo().equals("RL20160602000001") || loanBalance.getBankCodeNo().equals("RL20151021000002")|| loanBalance.getBankCodeNo().equals("RL20151127000001"))){
	    		inputPara = SetInputPara(inputPara,"MonyInte",0);
				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
				inputPara = SetInputPara(inputPara,"ConFeeInte",0);	 
	    	}else if(total>85 && (loanBalance.getBankCodeNo().equals("RL20150629000003") || loanBalance.getBankCodeNo().equals("RL20151110000001")|| loanBalance.getBankCodeNo().equals("RL20151214000001"))){
	    		inputPara = SetInputPara(inputPara,"MonyInte",0);
				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
				inputPara = SetInputPara(inputPara,"ConFeeInte",0);	    		
	    	}else if(total>150 && loanBalance.getBankCodeNo().equals("RL20151210000001")){
	    		inputPara = SetInputPara(inputPara,"MonyInte",0);
				inputPara = SetInputPara(inputPara,"PayMonyInte",0);
				inputPara = SetInputPara(inputPara,"ConFeeInte",0);	    		
	    	}
			//组装分录数据
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));
			// The bill batch is sent before the ledger batches, and each term is committed on its
			// own, so a later failure can roll back only the current term.
			backBill.InsertBackBill();
			backBill.executeBatch();
			//插入ledger
			ledgerDetail.executeBatch();		
			ledgerGeneral.executeBatch();
			//报错前进行事务提交
			conn.commit();
		}		
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs1.close();
		ps1.close();
		}catch(Exception e){
			// Undoes the failing term's uncommitted writes before the exception is passed on.
			conn.rollback();
			throw e;
		}
	}
	
	/**
	 * Builds an AccountNo to SubjectNo map for one transaction ID; ps must take transID as its
	 * first bind parameter and return both columns. When two rows share an AccountNo, the later
	 * SubjectNo replaces the earlier, and no rows give an empty map. The ResultSet is closed here,
	 * but ps stays open and belongs to the caller.
	 */
	public static HashMap<String, String> getAccountSubjectHashMap(PreparedStatement ps ,String transID,Connection conn)throws Exception{
		HashMap<String, String> rsHashMapMap=new HashMap<String, String>();
		ps.setString(1,transID);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			rsHashMapMap.put(rs.getString("AccountNo"), rs.getString("SubjectNo"));
		}
		rs.close();
		return rsHashMapMap;
	}

	/**
	 * Writes bill type '03' for terms with a positive actual payment, AheadNum '0' and a pay date
	 * before EndDate. Each such term already has a paid bill of type '20' or '12' with ledger
	 * detail under trans ID '200101' or '240101', and no paid '03' bill yet. Per term it splits
	 * the actual payment between fee interest and fee principal, updates schedule and balance,
	 * writes bill and ledger rows, runs UpdateLedgerGeneral for the loan and commits.
	 */
	public void HandirrPayAcc(String TransNo, String EndDate,
			Connection conn) throws Exception {
		// One map serves all rows, but the loop sets the same keys on every row, so values are
		// replaced rather than carried over.
		HashMap inputPara = new HashMap();
		DateTools.getStringDate(EndDate);
		String sqlNo = "";
		String sql = "";
		// Unpaid fee principal and fee interest of the current term, as read by the per-term fee
		// query.
		double corpFeeRemain = 0; //服务费剩余本金
		double inteFeeRemain = 0; //服务费剩余利息
		//应计结息
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		backBill.OpenInsertBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
		
		//获取当前期数应归还金额
		String sql1 ="Select PutOutNo,STerm,AheadNum,PayDate,Currency,PayInte,ActualInte,"
			+"PayInnerInte,ActualInnerInte,PayOverdueCorp,"
			+"PayOutInte,ActualOverdueCorp,ActualOutInte,"
			+"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"
			+ "AccDate,PayMoney,ActualPayMoney, dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus "
			+ " FROM loanback_status ls "+
			" WHERE ActualpayAmount1>0  AND paydate<?  "
			+ " and putoutno  in (select putoutno from loan_balance where commonflag is null)  and AheadNum='0' "+
			" and  exists (select 1 from  back_bill bb where (bb.billtype='20' or bb.billtype='12') and bb.billstatus='1'  and bb.sterm=ls.sterm and bb.putoutno = ls.putoutno and    exists (select 1 from ledger_detail where billno=bb.billno and transid in ('200101','240101') ) ) "+
			" AND not exists(select 1 from back_bill where billtype='03' and  sterm=ls.sterm and putoutno=ls.putoutno and billstatus='1')  order by PutOutNo,STerm";

		// EndDate is bound unshifted here, so only terms due strictly before EndDate are picked.
		PreparedStatement ps1=conn.prepareStatement(sql1);
		ps1.setString(1, EndDate);
		ResultSet rs1=ps1.executeQuery();
		while (rs1.next()){
			// Scheduled and actual amounts for each component, plus the dc-prefixed columns, are
			// copied unchanged into the map for CalcLoanPay and CalcLoanIRRBackStatus.
			inputPara=SetInputPara(inputPara,"PayInte",rs1.getDouble("PayInte"));
			inputPara=SetInputPara(inputPara,"ActualInte",rs1.getDouble("ActualInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInte",rs1.getDouble("PayInnerInte"));
			inputPara=SetInputPara(inputPara,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
			inputPara=SetInputPara(inputPara,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));		//逾期本金
			inputPara=SetInputPara(inputPara,"PayOutInte",rs1.getDouble("PayOutInte"));
			inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs1.getDouble("ActualOverdueCorp"));
			inputPara=SetInputPara(inputPara,"ActualOutInte",rs1.getDouble("ActualOutInte"));
			inputPara=SetInputPara(inputPara,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
			inputPara=SetInputPara(inputPara,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
			inputPara=SetInputPara(inputPara,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));
			inputPara=SetInputPara(inputPara,"ActualPayAmount1",rs1.getDouble("ActualPayAmount1"));
			inputPara=SetInputPara(inputPara,"PayAmount1",rs1.getDouble("PayAmount1"));
			inputPara=SetInputPara(inputPara,"PayMoney",rs1.getDouble("PayMoney"));
			inputPara=SetInputPara(inputPara,"ActualPayMoney",rs1.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara, "dcPayCorp", rs1.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara, "dcActualCorp", rs1
					.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara, "dcPayInte", rs1
					.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara, "dcActualInte", rs1
					.getDouble("dcActualInte"));
			inputPara = SetInputPara(inputPara, "dcPayInnerFine", rs1
					.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara, "dcActualInnerFine", rs1
					.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara, "dcPayOutFine", rs1
					.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara, "dcActualOutFine", rs1
					.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara, "dcPayDate", rs1
					.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara, "dcStatus", rs1
					.getString("dcStatus"));
			
			//取得服务费
			java.sql.PreparedStatement psfeeinte = null;
			ResultSet rsfeeinte = null;
			// Fee interest and fee principal still unpaid for the same loan, term and AheadNum,
			// each computed as scheduled minus actually paid.
			psfeeinte = conn
					.prepareStatement("select (feeinte-actualpayfeeinte) as feeinte, (feecorp-actualfeecorp) as feecorp,cashflow from loanback_status where sterm=?  and putoutno=?  and  aheadnum=?");
			psfeeinte.setInt(1, rs1.getInt("STerm"));
			psfeeinte.setString(2, rs1.getString("PutOutNo"));
			psfeeinte.setInt(3, rs1.getInt("AheadNum"));
			rsfeeinte = psfeeinte.executeQuery();
			if (rsfeeinte.next()) {
				inteFeeRemain=rsfeeinte.getDouble("feeinte");
				corpFeeRemain=rsfeeinte.getDouble("feecorp");		
				double cashFlow=rsfeeinte.getDouble("cashflow");
			}
			rsfeeinte.close();
			psfeeinte.close();
			// For a partly paid term, the actual payment covers fee interest first and the rest
			// goes to fee principal. Example: actual 100 with 30 fee interest left gives
			// PayFeeInte 30 and PayFeeCorp 70. Actual 20 against 30 gives PayFeeInte 20 and
			// PayFeeCorp 0. When no fee interest is left, the whole difference e goes to fee
			// principal.
			if(rs1.getDouble("PayAmount1")>rs1.getDouble("ActualpayAmount1")){
				double e=0.0;
				 e=rs1.getDouble("ActualpayAmount1")-inteFeeRemain;
				if(e>0){
					if(inteFeeRemain>0){
						inputPara=SetInputPara(inputPara,"PayFeeInte",inteFeeRemain); 
						inputPara=SetInputPara(inputPara,"ActualPayfeeInte",inteFeeRemain);
						inputPara=SetInputPara(inputPara,"PayFeeCorp",e); 
						inputPara=SetInputPara(inputPara,"ActualFeeCorp",e);
					}
					else{
						inputPara=SetInputPara(inputPara,"PayFeeInte",0); 
						inputPara=SetInputPara(inputPara,"ActualPayfeeInte",0);
						inputPara=SetInputPara(inputPara,"PayFeeCorp",e); 
						inputPara=SetInputPara(inputPara,"ActualFeeCorp",e);
					}
				}
				else{
					inputPara=SetInputPara(inputPara,"PayFeeInte",rs1.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara,"ActualPayfeeInte",rs1.getDouble("ActualpayAmount1"));
					inputPara=SetInputPara(inputPara,"PayFeeCorp",0);
					inputPara=SetInputPara(inputPara,"ActualFeeCorp",0);
				}
				// PayCashFlow is the sum of actual overdue principal, interest, inner interest and
				// outer interest, the same in both branches.
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs1.getDouble("ActualOverdueCorp")+rs1.getDouble("ActualInte")+rs1.getDouble("ActualInnerInte")+rs1.getDouble("ActualOutInte"));
			}
			else{
				// A fully paid term settles all the remaining fee interest and fee principal read
				// above.
				inputPara=SetInputPara(inputPara,"PayFeeInte",inteFeeRemain); 
				inputPara=SetInputPara(inputPara,"ActualPayfeeInte",inteFeeRemain);
				inputPara=SetInputPara(inputPara,"PayFeeCorp",corpFeeRemain); 
				inputPara=SetInputPara(inputPara,"ActualFeeCorp",corpFeeRemain);
				inputPara=SetInputPara(inputPara,"PayCashFlow",rs1.getDouble("ActualOverdueCorp")+rs1.getDouble("ActualInte")+rs1.getDouble("ActualInnerInte")+rs1.getDouble("ActualOutInte"));
			}
			// PayFineAmt is the actual inner fine plus the actual outer fine.
			double FineAmt=0.0;
			FineAmt=rs1.getDouble("ActualInnerInteFine")+rs1.getDouble("ActualOutInteFine");
			inputPara=SetInputPara(inputPara,"PayFineAmt",FineAmt);
						
			// In this method BillNo is TransNo plus the new serial, the same value as SerialNo.
			sqlNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			sql = TransNo+sqlNo;	
			// ManagerFeeCorp and ManagerFeeInte copy the actual fee values chosen by the split
			// above, so they must be set after it.
			inputPara=SetInputPara(inputPara,"ManagerFeeCorp",getDoubleInputPara(inputPara,"ActualFeeCorp")); 
			inputPara=SetInputPara(inputPara,"ManagerFeeInte",getDoubleInputPara(inputPara,"ActualPayfeeInte")); 
			inputPara=SetInputPara(inputPara,"TransNo",TransNo); 
			inputPara=SetInputPara(inputPara,"BillNo",TransNo+sqlNo); 
			inputPara=SetInputPara(inputPara,"SerialNo",sql); 
			inputPara=SetInputPara(inputPara,"AccDate",rs1.getString("AccDate"));
			inputPara=SetInputPara(inputPara,"DeductType","B");
			inputPara=SetInputPara(inputPara,"PutOutNo",rs1.getString("PutOutNo"));
			inputPara=SetInputPara(inputPara,"STerm",rs1.getInt("STerm"));
			inputPara=SetInputPara(inputPara,"AheadNum",rs1.getInt("AheadNum")); 		
			//调用backbill表		
			inputPara=SetInputPara(inputPara,"BillType","03");
			// PayDate and SendDate both take the term's own pay date.
			inputPara=SetInputPara(inputPara,"PayDate",rs1.getString("PayDate"));
			inputPara=SetInputPara(inputPara,"SendDate",rs1.getString("PayDate"));
			// LoanBalance is loaded for this loan before its currency, organisation, term, grace
			// period, customer type and bank code are copied.
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency()); 
			inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID()); 
			inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm()); 
			inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType()); 
			inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
			inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());

			//调用CalcLoanPay得到结果集
			CalcLoanPay calcLoanPay = new CalcLoanPay();
			//调用插入backBill
			calcLoanPay.CalcBackBill(inputPara,backBill);		
			// CalcLoanIRRBackStatus fills the schedule record from the same map. UpdateSql,
			// InsertBackBill and UpdateLoanBalance then prepare the three writes, before
			// LedgerDeal reads the records.
			calcLoanPay.CalcLoanIRRBackStatus(inputPara,loanBackStatus);
			loanBackStatus.UpdateSql();
			backBill.InsertBackBill();
			loanBalance.UpdateLoanBalance();
			//组装分录数据
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));
			// Batches are sent in the order bill, schedule, balance, ledger detail, ledger
			// general, all on conn.
			backBill.executeBatch();	
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();	
			//插入ledger
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();
			
			// UpdateLedgerGeneral runs for this loan after the batches and before the per-term
			// commit.
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			
			// Each term is committed separately, so earlier terms stay written if a later one
			// fails.
			conn.commit();
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs1!=null){
			rs1.close();
		}
		if(ps1!=null){
			ps1.close();
		}
			
		
	}
	
	/*
	 * 处理提前结清	
	 */
	public void HandirrPrePayAcc(String TransNo, String EndDate,
			Connection conn) throws Exception {
			
		
			// Writes bill type '06' for each AheadNum '1' term with a type '21' bill, skipping
			// loans that are the oldserialno of a business_putout row with dcstatus '1' and terms
			// that already have a paid '06' bill. AheadNum and the loan fields come from
			// LoanBalance, and the fee values come from the schedule, the '21' bill and the ledger
			// balance. CalcAheadPay fills the bill. EndDate plays no part in the selection.
			String sqlNo = "";
			String sql = "";
	
			//结息
			LedgerDetail  ledgerDetail=new LedgerDetail();
			LedgerGeneral  ledgerGeneral=new LedgerGeneral();
			LoanBalance  loanBalance=new LoanBalance();
			BackBill backBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			// The bill object opens update and insert statements, and loanBackStatus opens insert
			// and delete statements, all on conn before the loop.
			backBill.OpenUpdateBackBill(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			loanBackStatus.OpenInsertLoanBackStatus(conn);
			loanBackStatus.OpenDeleteLoanBackStatus(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			backBill.OpenInsertBackBill(conn);
			// Joins each schedule term to its type '21' bill on loan, term and AheadNum '1' to
			// read the bill's poundage.
			String SqlStr=" select ls.putoutno,ls.feecorp,ls.feeinte,bb.poundage,ls.actualoverduecorp,ls.actualinte,ls.AccDate,ls.PayDate,ls.STerm,ls.ActualPayAmount1  " +
					" from loanback_status ls, back_bill bb where ls.aheadnum = '1' and bb.aheadnum='1' and bb.billtype='21' " +
					"and ls.aheadnum = bb.aheadnum  and ls.sterm = bb.sterm  and ls.putoutno = bb.putoutno  and ls.putoutno in (select putoutno from loan_balance where commonflag is null) " +
					"and ls.putoutno not in (select  oldserialno from  business_putout where dcstatus='1')  and not exists (select 1 from back_bill where billtype='06' " +
					"and  sterm=ls.sterm and putoutno=ls.putoutno and billstatus='1') ";
			Statement st=conn.createStatement();
	        ResultSet rs=st.executeQuery(SqlStr);
			while (rs.next()){
				String putoutno=rs.getString("PutOutNo");
				System.out.println("处理借据号="+putoutno);
				// LoanBalance must be loaded before the map is built, because AheadNum, Currency,
				// OrgID, LoanTerm, BusinessType, GracePeriod and BankCodeNo come from it.
				loanBalance.SetLoanBalance(putoutno,conn);	
				sqlNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
				sql = TransNo+sqlNo;	
				HashMap inputPara = new HashMap();
				inputPara=SetInputPara(inputPara,"TransNo",TransNo); 
				inputPara=SetInputPara(inputPara,"BillNo",sqlNo); 
				inputPara=SetInputPara(inputPara,"SerialNo",sql); 
				inputPara=SetInputPara(inputPara,"AccDate",rs.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"DeductType","S");
				inputPara=SetInputPara(inputPara,"PutOutNo",rs.getString("putoutno"));
				inputPara=SetInputPara(inputPara,"STerm",rs.getInt("STerm")); 
				// STerm and Term both carry the schedule term.
				inputPara=SetInputPara(inputPara,"Term",rs.getInt("STerm")); 
				inputPara=SetInputPara(inputPara,"BillType","06");		//提前结清状态,用于区别与提前部分收回 				
				inputPara=SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"SendDate",rs.getString("PayDate"));
				inputPara=SetInputPara(inputPara,"AheadNum",loanBalance.getAheadNum());
				inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency()); 
				inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID()); 
				inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm()); 
				inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType()); 
				inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
				inputPara=SetInputPara(inputPara,"ActualInte",rs.getDouble("actualinte")); 
				inputPara=SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("actualoverduecorp")); 
				inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());		
				inputPara=SetInputPara(inputPara,"Poundage",rs.getDouble("poundage"));						
				// Deferred-fee and consult-fee inputs are set to zero for an early payoff.
				inputPara=SetInputPara(inputPara,"MonyInte",0.0); 
				inputPara=SetInputPara(inputPara,"PayMonyInte",0); 
				inputPara=SetInputPara(inputPara,"ConFeeInte",0); 
				//处理服务费
				double  PayDeferFee=0;
				// When the loan's ledger balance map is non-empty, its value under account key
				// 240101002 becomes PayDeferFee; otherwise PayDeferFee stays 0.
				HashMap placeHold=LedgerGeneral.getBalance(loanBalance.getPutOutNo(),  conn);   //获取账户余额
				if(placeHold.size()>0){
					PayDeferFee=NumberTools.toDouble(((Double)placeHold.get("240101002")).doubleValue());		//获取账户余额对应值
				}
				
				
				inputPara=SetInputPara(inputPara,"PayDeferFee",PayDeferFee); 
				inputPara=SetInputPara(inputPara,"PayFeeInte",rs.getDouble("feeinte")); 
				inputPara=SetInputPara(inputPara,"PayFeeCorp",rs.getDouble("feecorp")); 
				// LateFeeAmt is the bill's poundage, PayPauntFeeAmt is the term's
				// ActualPayAmount1, and PayFeeCorpInte is their sum; poundage 15 with 85 actual
				// gives 100.
				inputPara=SetInputPara(inputPara,"LateFeeAmt",rs.getDouble("poundage")); 
				inputPara=SetInputPara(inputPara,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));   	//资金损失包含罚息和资金损失
				inputPara=SetInputPara(inputPara,"PayPauntFeeAmt",rs.getDouble("ActualPayAmount1"));						
								
				CalcAheadPay calcAheadPay =new CalcAheadPay();
				// CalcAheadPay, rather than CalcLoanPay, fills the bill for an early payoff.
				calcAheadPay.CalcBackBill(inputPara,backBill);
				backBill.InsertBackBill();
				//组装分录数据
				LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));			
				backBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();	
				//插入ledger
				ledgerDetail.executeBatch();	
				ledgerGeneral.executeBatch();
				
				// UpdateLedgerGeneral runs for the loan after its batches have been sent.
				UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
				ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			}
			// No commit is issued in this method; its writes stay in conn's transaction for the
			// caller.
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			st.close();
			
		  }
	
	/*
	 * 处理服务费
	 */
	public void HandFeeirrPayAcc(String TransNo, String EndDate,
			Connection conn) throws Exception {
		// Writes a type '24' bill for each status '1' bill of type '20' or '26' that has a
		// positive actual consult fee, carrying ConsultFee and ActualConsultFee. For each it also
		// updates the source bill and loan balance, posts ledger rows and runs UpdateLedgerGeneral
		// for the loan. EndDate is not used and no commit is issued here.
		String TempSerialNo = "";
		String TempSql = "";
		
		LedgerDetail  ledgerDetail=new LedgerDetail();
		LedgerGeneral  ledgerGeneral=new LedgerGeneral();
		LoanBalance  loanBalance=new LoanBalance();
		BackBill backBill = new BackBill();
		backBill.OpenUpdateBackBill(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
		
		
		
		// Source bills are read straight from Back_Bill; PutOutNo links each one to the balance
		// loaded below.
		String sql1 = "Select PutOutNo,BillType,PayDate,AccDate,SendDate,"
               +"BillNo,ConsultFee,ActualConsultFee,InteSubjectNo "
               +" FROM Back_Bill WHERE  BillStatus='1' and billtype in ('20','26') and ActualConsultFee>0"; 
		
		PreparedStatement ps1 = conn.prepareStatement(sql1);
		ResultSet rs1 = ps1.executeQuery();
		while (rs1.next()){
			TempSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			TempSql = TransNo+TempSerialNo;			
			
			HashMap inputPara = new HashMap();
			inputPara=SetInputPara(inputPara,"TransNo",TransNo);  	//必须引入
			inputPara=SetInputPara(inputPara,"BillNo",TempSerialNo); 
			inputPara=SetInputPara(inputPara,"SerialNo",TempSql); 		//必须引入
			inputPara=SetInputPara(inputPara,"AccDate",rs1.getString("AccDate"));
			inputPara=SetInputPara(inputPara,"DeductType","S");	//分期扣划
			inputPara=SetInputPara(inputPara,"PutOutNo",rs1.getString("PutOutNo"));
			inputPara=SetInputPara(inputPara,"BillType","24");
			inputPara=SetInputPara(inputPara,"PayDate",rs1.getString("PayDate"));
			inputPara=SetInputPara(inputPara,"SendDate",rs1.getString("SendDate"));
			
			// The balance is loaded per source bill before its fields, including DisDate, are
			// copied.
			loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
			inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency()); 
			inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID()); 
			inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType()); 
			inputPara=SetInputPara(inputPara,"DisDate",loanBalance.getDisDate());   
			inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
			inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			
			inputPara=SetInputPara(inputPara,"ConsultFee",rs1.getDouble("ConsultFee"));
			inputPara=SetInputPara(inputPara,"ActualConsultFee",rs1.getDouble("ActualConsultFee"));
			
			//调用CalcLoanPay得到结果集
			CalcLoanPay  calcLoanPayBegin=new CalcLoanPay();
			// Per bill, CalcBackBill fills the record, then UpdateBackBill and UpdateLoanBalance
			// prepare updates. InsertBackBill prepares the new '24' row, and LedgerDeal follows.
			// The one BackBill object holds both the update and insert statements opened above.
			calcLoanPayBegin.CalcBackBill(inputPara,backBill);
			
			backBill.UpdateBackBill();
			
			loanBalance.UpdateLoanBalance();
			
			backBill.InsertBackBill();
			//组装分录数据
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("BackBill",backBill).register("LoanBalance",loanBalance));
	
			//处理后续事务
			backBill.executeBatch();
			// Bill, balance and ledger batches are sent for each source bill before
			// UpdateLedgerGeneral runs.
			loanBalance.executeBatch();
			//插入ledger
			ledgerDetail.executeBatch();	
			ledgerGeneral.executeBatch();
			
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"), conn);
			
		}
		backBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rs1!=null){
			rs1.close();
		}
		if(ps1!=null){
			ps1.close();
		}
		
					
	}
	
	/*
	 * 处理逾期账户利息
	 */
	public void HandirrPayForAcc(String TransNo,
			String EndDate, Connection conn) throws Exception {
		
	
		// Writes bill type '08' for compensated loans, meaning loans that are the oldserialno of a
		// business_putout row with dcstatus '1', that have an AheadNum '1' term with a type '21'
		// bill and no paid '08' bill yet. The last ledger entry under trans ID '700101' gives the
		// accrual cut-off, and the next term's fees are prorated by day. Compensation totals and
		// the unpaid amounts of linked dcstatus '2' loans are gathered, business_putout fees are
		// updated, ledger rows are posted and each loan is committed.
		LedgerDetail ledgerDetail=new LedgerDetail();
		LedgerGeneral ledgerGeneral=new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);	
		BackBill.OpenInsertBackBill(conn);
		// The map is declared once for all loans; every key the loop sets is set again for each
		// loan.
		HashMap inputPara = new HashMap();
		PreparedStatement ps=null,ps3=null,ps2=null,ps4=null,ps5=null;
		ResultSet rs=null,rs1=null,rs3=null,rs2=null,rs4=null,rs5=null;
 	    String putoutNo="";
 	    String sql0=" select ls.putoutno,ls.feecorp,ls.feeinte,ls.feedeferredvalue,bb.poundage,ls.actualoverduecorp,ls.actualinte,ls.AccDate,ls.PayDate,ls.STerm,ls.payoverduecorp,ls.payinte  from loanback_status ls, back_bill bb where  ls.aheadnum = '1' and ls.aheadnum = bb.aheadnum   and bb.billtype='21' " +
 	    		" and bb.aheadnum='1' and ls.sterm = bb.sterm  and ls.putoutno = bb.putoutno  and ls.putoutno in (select putoutno from loan_balance where commonflag is null) and ls.putoutno  in (select  oldserialno from  business_putout where dcstatus='1')  and not exists (select 1 from back_bill where billtype='08' and  sterm=ls.sterm and putoutno=ls.putoutno and billstatus='1') ";
 	    rs=conn.createStatement().executeQuery(sql0);
 	    
 	    double TolAMT=0;
 	    double OverDueBalance=0;
 	    double LimitSum=0;
 	  	double daiChangAmt=0;
 		double daiAmt=0;
 		double payDaiAmt=0;
 		double corpAmt=0;
 		double corpInte=0;
 		double acountAmt=0;
 		double daiCorpInteAmt=0;
 	  	double PayFeeBalance=0;
 	  	double PayCorpFeeBalance=0;
 	  	double PayInnerInte=0;
 	  	double PayAmount1=0;
 	  	double PayInnerInteFine=0;
 	  	String accDate3="";//先取上期还款日期,计算天数后改为本期还款日期
 	  	String payDate2="";//当期计息日期
 	  	int putoutDay=0;//登记天数
 	  	double confeefirst=0;
		while(rs.next()){
 			putoutNo=rs.getString("putoutno");
 			System.out.println("处理借据号="+putoutNo);
 			String payDate = "";//最近一次记账日期
			// Latest occur date of a '700101' ledger entry for the loan; payDate2, the next day,
			// is the cut-off for the following queries.
			ps=conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
			ps.setString(1,putoutNo);
			rs1=ps.executeQuery();
			if (rs1.next()){
 				payDate= rs1.getString("occurdate");
 			}
			rs1.close();
			ps.close();
			payDate2=DateTools.getRelativeDate(payDate, "D", 1);//计息用次日代入
 			// Picks the first term not due before payDate2: the inner query takes the highest term
 			// with a pay date before payDate2 and adds one. Example: terms 1 to 5 due before
 			// payDate2 selects term 6, whose feeinte and FeeCorp are prorated later.
 			ps=conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
 			ps.setString(1,putoutNo);
 			ps.setString(2,payDate2);
 			ps.setString(3,putoutNo);
 			rs1=ps.executeQuery();
 			double feeInte=0;
 			double feeCorp=0;
 			if(rs1.next()){
 				putoutDay=rs1.getInt("putoutday");//登记天数
 				confeefirst=rs1.getDouble("feedeferredvalue");//趸交
 				feeInte=rs1.getDouble("feeinte");//利息
 				feeCorp=rs1.getDouble("FeeCorp");//本金
 			}
 			rs1.close();
 			ps.close();
            // The last term due before payDate2 gives accDate3, the previous pay date, and
            // confeeremain, which replaces the value just read into confeefirst.
            ps2=conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
            ps2.setString(1,putoutNo);
            ps2.setString(2,payDate2);
            ps2.setString(3,putoutNo);
            rs2=ps2.executeQuery();
            if(rs2.next()){
  			  accDate3=rs2.getString("paydate");
   			  confeefirst=rs2.getDouble("confeeremain");
            }
            rs2.close();
            ps2.close();
            // The days from that previous pay date to payDate2 are the proration count. accDate3
            // is then replaced by the driving row's PayDate and becomes AccDate, PayDate and the
            // cut-off for the dcstatus '2' sums.
            int avgFeeCounts=DateTools.getDays(accDate3,payDate2);
            accDate3=rs.getString("PayDate");
 			PayFeeBalance=rs.getDouble("payoverduecorp");
 			double feeDeferredValue=rs.getDouble("feedeferredvalue");
 			PayCorpFeeBalance=rs.getDouble("payinte");
 			HashMap Balance = LedgerGeneral.getBalance(putoutNo,conn);//获取利息服务费
 			// When the ledger balance map is non-empty, daiAmt and daiChangAmt come from account
 			// keys 240101002 and 112201009.
 			if(Balance.size()>0){
 				daiAmt=NumberTools.toDouble(((Double)Balance.get("240101002")).doubleValue());
 				daiChangAmt=NumberTools.toDouble(((Double)Balance.get("112201009")).doubleValue());
 			}

			// Reads the compensation record linked by oldserialno with dcstatus '1'; TolAMT is
			// OverDueBalance plus PayInnerInte, PayInnerInteFine and PayOutInteFine. Only the
			// first row returned is used.
			ps5=conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT from business_putout  WHERE serialno in (select  serialno  from  business_putout where oldserialno=? and dcstatus='1')");
			ps5.setString(1,putoutNo);
			rs5=ps5.executeQuery();
			if (rs5.next()){
				OverDueBalance=rs5.getDouble("OverDueBalance");
				PayInnerInte=rs5.getDouble("PayInnerInte");
				PayAmount1=rs5.getDouble("PayAmount1");
				PayInnerInteFine=rs5.getDouble("PayInnerInteFine");
				TolAMT=rs5.getDouble("TolAMT");
				LimitSum=rs5.getDouble("Limitsum");
			}
			rs5.close();
			ps5.close();

 			//获取当期保费收入
 			double corpFeeRemain=0;
 			double inteFeeRemain=0;
 	 
 	 	    // Unpaid fee principal and fee interest summed over all terms due on or before
 	 	    // payDate2.
 	 	    ps4=conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
 	 		ps4.setString(1,payDate2);
 	 		ps4.setString(2,putoutNo); 
 	 	    rs4=ps4.executeQuery();
 	 	    if(rs4.next()){
 	 	    	corpFeeRemain=rs4.getDouble("corp");
 	 	    	inteFeeRemain=rs4.getDouble("Inte");
 	 	    } 
 	 		rs4.close();
 	 		ps4.close();
 				
			String TempSerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "",null);
			String TempSql = TransNo+TempSerialNo;

			loanBalance.SetLoanBalance(putoutNo,conn);
				
			inputPara=SetInputPara(inputPara,"TransNo",TransNo); 
			inputPara=SetInputPara(inputPara,"BillNo",TempSerialNo); 
			inputPara=SetInputPara(inputPara,"SerialNo",TempSql); 
			inputPara=SetInputPara(inputPara,"AccDate",accDate3);
			inputPara=SetInputPara(inputPara,"DeductType","S");
			inputPara=SetInputPara(inputPara,"PutOutNo",putoutNo);
			// STerm comes from LoanBalance and AheadNum is LoanBalance's value plus one; SendDate
			// is EndDate, which is EndDate's only use in this method.
			inputPara=SetInputPara(inputPara,"STerm",loanBalance.getSTerm()); 
			inputPara=SetInputPara(inputPara,"AheadNum",loanBalance.getAheadNum()+1);
						
			inputPara=SetInputPara(inputPara,"BillType","08");
			inputPara=SetInputPara(inputPara,"PayDate",accDate3);
			inputPara=SetInputPara(inputPara,"SendDate",EndDate);

					
			inputPara=SetInputPara(inputPara,"Currency",loanBalance.getCurrency()); 
			inputPara=SetInputPara(inputPara,"OrgID",loanBalance.getOrgID()); 
			inputPara=SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			inputPara=SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			inputPara=SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
					
			inputPara=SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara=SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());		
			 				
			// Deferred-fee and consult-fee inputs are zero for this bill type.
			inputPara=SetInputPara(inputPara,"MonyInte",0);
			inputPara=SetInputPara(inputPara,"PayMonyInte",0);
			inputPara=SetInputPara(inputPara,"ConFeeInte",0);

			//代偿借据截至本期还款日的未还本息
			ps3=conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp) as corpamt,sum(ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as inteamt, sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno in (select serialno from  business_putout where oldserialno=? and dcstatus='2')  and ls.paydate<?");
			// Sums over the dcstatus '2' loans linked by oldserialno, terms due before accDate3:
			// corpamt is unpaid overdue principal, inteamt is unpaid interest of all three kinds,
			// and CorpInte is their total.
			ps3.setString(1,putoutNo);
			ps3.setString(2,accDate3);
			rs3=ps3.executeQuery();
			if(rs3.next()){
				corpInte=rs3.getDouble("CorpInte");
				corpAmt=rs3.getDouble("corpamt");
				acountAmt=rs3.getDouble("inteamt");
				rs3.getDouble("FeeCorp");
			}
			ps3.close();
			rs3.close();
			daiCorpInteAmt=0;
			payDaiAmt=0;
			// For the first bank-code group daiCorpInteAmt takes CorpInte; since && binds tighter
			// than ||, the OrgID "100700" exclusion limits only the second code listed. For other
			// codes it stays 0.
			if("RL20150105000002".equals(loanBalance.getBankCodeNo()) || "RL20151021000002".equals(loanBalance.getBankCodeNo()) && !"100700".equals(loanBalance.getOrgID()) || "RL20151127000001".equals(loanBalance.getBankCodeNo()) || "RL20160413000004".equals(loanBalance.getBankCodeNo()) || "RL20150331000005".equals(loanBalance.getBankCodeNo()) || "RL20160427000001".equals(loanBalance.getBankCodeNo())){
				daiCorpInteAmt=corpInte;
			}
 			//当期扣划
			inputPara=SetInputPara(inputPara,"PayDeferFee",daiAmt-feeDeferredValue);
			// Second group: payDaiAmt takes TolAMT and feeds both PayDaiAmt and PayAmt. The code
			// that the first group excludes for OrgID "100700" is included here only with that
			// OrgID, so no loan falls into both groups.
			if("RL20151021000002".equals(loanBalance.getBankCodeNo()) && "100700".equals(loanBalance.getOrgID())|| "RL20141128000002".equals(loanBalance.getBankCodeNo()) ||"RL20160418000001".equals(loanBalance.getBankCodeNo())||"RL20151210000001".equals(loanBalance.getBankCodeNo())||"RL20150629000003".equals(loanBalance.getBankCodeNo())|| "RL20151110000001".equals(loanBalance.getBankCodeNo()) || "RL20151214000001".equals(loanBalance.getBankCodeNo())){
				payDaiAmt=TolAMT;
			}
			inputPara=SetInputPara(inputPara,"PayDaiAmt",payDaiAmt);
			inputPara=SetInputPara(inputPara,"PayAmt",payDaiAmt);
			// PayCorpAmt and PayCorpFeeAmt both equal daiChangAmt minus the unpaid fee principal;
			// PayDeferFee and PayDeferFeeAmt both equal daiAmt minus the driving row's
			// feedeferredvalue.
			inputPara=SetInputPara(inputPara,"PayCorpAmt",daiChangAmt-corpFeeRemain);
			inputPara=SetInputPara(inputPara,"PayDeferFeeAmt",daiAmt-feeDeferredValue);
			// Overdue balance plus inner interest from the compensation record, less the unpaid
			// principal and interest of the dcstatus '2' loans: 1000 - 400 + 50 - 20 gives 630.
			// PayDaiChangAmt adds daiCorpInteAmt to that same figure.
			inputPara=SetInputPara(inputPara,"PayAcountAmt",OverDueBalance-corpAmt+PayInnerInte-acountAmt);
			inputPara=SetInputPara(inputPara,"PayCorpFeeAmt",daiChangAmt-corpFeeRemain);
			
			inputPara=SetInputPara(inputPara,"PayDaiCorpInteAmt",daiCorpInteAmt);
			inputPara=SetInputPara(inputPara,"PayDaiChangAmt",OverDueBalance-corpAmt+PayInnerInte-acountAmt+daiCorpInteAmt);
					
		
			//按天数折算当期服务费后更新到代偿借据
			 ps2=conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE oldserialno = ? and dcstatus='1'");
			 // Each monthly fee is divided by 30 and multiplied by the day count, then added to
			 // the unpaid total; feeInte 60 over 15 days adds 30. This update runs at once, ahead
			 // of the bill and ledger batches.
			 ps2.setDouble(1, inteFeeRemain+feeInte/30*avgFeeCounts);
			 ps2.setDouble(2, corpFeeRemain+feeCorp/30*avgFeeCounts);
			 ps2.setString(3,putoutNo);
			 ps2.executeUpdate();
			 ps2.close();
			//调用插入backBill
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(inputPara,BackBill);
			BackBill.InsertBackBill();
			//组装分录数据
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("BackBill",BackBill).register("LoanBalance",loanBalance));	
	
			// Ledger detail and general batches are sent before the bill batch, and each loan is
			// committed on its own.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			BackBill.executeBatch();	
			conn.commit();
			
		}
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		BackBill.close();
  	}
}

/*
 * Applies write-off and collection repayments to loan and receivable records, and posts the
 * matching ledger entries and change logs. getAssetToolsBackBills reads the unpaid installments
 * through returnLSList in term order. It spreads three incoming pools (overdue principal,
 * interest, fines) across those installments with returnMinAmt and returnNewAmt, and puts any
 * leftover on one extra bill of type 101. dealAssert takes bills of types 100 and 101, posts them
 * against each loan's installment rows and balance, and writes the adjusted balance back once per
 * loan. getAssetToolLoanBills builds in-memory bill documents for receivables whose return source
 * is 2. dealLedger, dealLoanChangeLog and dealARcount each post one kind of record on a
 * Transaction's connection.
 */
package com.velvora.app.account.trans.script.Asset;

import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.account.jbo.AssetLoanBill;
import com.velvora.app.account.jbo.BusinessChangeLog;
import com.velvora.app.account.jbo.LedgerAccount;
import com.velvora.app.account.jbo.LegalAccount;
import com.velvora.app.account.jbo.bizDocument.BizDocument;
import com.velvora.app.account.jbo.masterAccount.LoanAccount;
import com.velvora.app.account.jbo.masterAccount.ReceivableAccount;
import com.velvora.app.account.jbo.transaction.LedgerDetail;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetAssetTools {
	
	/*
	 * 	根据交易向分户账户冲减还款金额，然后依次归还
	 */
	public static ArrayList<BackBill> getAssetToolsBackBills(LoanAccount loanAccount
			,double overdueCorpAmount,double inteAmount,double fineAmount,String accDate,Connection conn) throws Exception{
		// Bills are added in the same term order as the installments, so earlier terms are funded
		// first.
		ArrayList<BackBill> backBills = new ArrayList<BackBill>();
		//剩余可冲销的金额
		double dOverdueCorpAmount=overdueCorpAmount;
		double dInteAmount=inteAmount;
		double dFineAmount=fineAmount;
		
		// Only installments with aheadnum 0 and a pay date up to the business date are returned,
		// sorted by term, so future terms never receive money here.
		ArrayList<LoanBackStatus> loanBackStatusList =  returnLSList(loanAccount.getObjectNo(), conn);
		for(int i=0;i<loanBackStatusList.size();i++){
			LoanBackStatus lbs=loanBackStatusList.get(i);
			// Installments flagged 1 are treated as paid off and get no bill.
			if(!lbs.getPayOffFlag().equalsIgnoreCase("1")){
				BackBill backBill = new BackBill();
				backBill.setPutOutNo(loanAccount.getObjectNo());
				// Each bill takes its own serial number from DBFunction with the "RL" prefix, one
				// database call per bill.
				backBill.setBillNo(DBFunction.getSerialNo("Back_bill", "BillNo","yyyymmdd","00000000" , new Date(), "RL",conn));
				//存这期的期数
				backBill.setSTerm(lbs.getSTerm());
				//提前还款次数
				backBill.setAheadNum(0);
				//应为核销导致还款
				backBill.setBillType("100");
				//设置这一笔还款有几期
				backBill.setTerm(0);
				//该账单的应还日期
				backBill.setPayDate(lbs.getPayDate());
				//该账单的账务日期
				backBill.setAccDate(accDate);
				//该账单的币种
				backBill.setCurrency(lbs.getCurrency());
				//设置这一笔还款处理的状态
				backBill.setBillStatus("0");
				//设置该账单应还的逾期本金金表
				backBill.setPayOverdueCorp((lbs.getPayOverdueCorp()-lbs.getActualOverdueCorp()));
				//设置该账单实际还款的逾期本金
				backBill.setActualOverdueCorp(returnMinAmt(dOverdueCorpAmount,(lbs.getPayOverdueCorp()-lbs.getActualOverdueCorp())));
				//设置交易还款款的逾期本金的减
				dOverdueCorpAmount=returnNewAmt(dOverdueCorpAmount,(lbs.getPayOverdueCorp()-lbs.getActualOverdueCorp()));
				//设置该账单应还的利息金额
				backBill.setPayInte((lbs.getPayInte()-lbs.getActualInte()));
				//设置该账单实际还款的利息金额
				backBill.setActualInte(returnMinAmt(dInteAmount,(lbs.getPayInte()-lbs.getActualInte())));
				//设置交易还款款的利息金额的减
				dInteAmount=returnNewAmt(dInteAmount,(lbs.getPayInte()-lbs.getActualInte()));
				//设置该账单应还的表内复利
				backBill.setPayInnerInte((lbs.getPayInnerInte()-lbs.getActualInnerInte()));
				//设置该账单实际还款的表内复利
				backBill.setActualInnerInte(returnMinAmt(dInteAmount,(lbs.getPayInnerInte()-lbs.getActualInnerInte())));
				//设置交易还款款的利息金额的减
				dInteAmount=returnNewAmt(dInteAmount,(lbs.getPayInnerInte()-lbs.getActualInnerInte()));
				//设置该账单应还的表外复利
				backBill.setPayOutInte((lbs.getPayOutInte()-lbs.getActualOutInte()));
				//设置该账单实际还款的表外复利
				backBill.setActualOutInte(returnMinAmt(dInteAmount,(lbs.getPayOutInte()-lbs.getActualOutInte())));
				//设置交易还款款的利息金额的减
				dInteAmount=returnNewAmt(dInteAmount,(lbs.getPayOutInte()-lbs.getActualOutInte()));
				//设置该账单应还的表内罚息
				backBill.setPayInnerInteFine((lbs.getPayInnerInteFine()-lbs.getActualInnerInteFine()));
				//设置该账单实际还款的表内罚息
				backBill.setActualInnerInteFine(returnMinAmt(dFineAmount,(lbs.getPayInnerInteFine()-lbs.getActualInnerInteFine())));
				//设置交易还款款的罚息金额的减
				dFineAmount=returnNewAmt(dFineAmount,(lbs.getPayInnerInteFine()-lbs.getActualInnerInteFine()));
				//设置该账单应还的表外罚息
				backBill.setPayOutInteFine((lbs.getPayOutInteFine()-lbs.getActualOutInteFine()));
				//设置该账单实际还款的表外罚息
				backBill.setActualOutInteFine(returnMinAmt(dFineAmount,(lbs.getPayOutInteFine()-lbs.getActualOutInteFine())));
				//设置交易还款款的罚息金额的减
				dFineAmount=returnNewAmt(dFineAmount,(lbs.getPayOutInteFine()-lbs.getActualOutInteFine()));
		        //设置该笔还款的机构
		        backBill.setOrgID(lbs.getOrgid());
		        backBills.add(backBill);
		        // The pools can be tested with == because returnNewAmt returns exactly 0.0 once a
		        // pool is used up, so the loop stops at the first term that drains all three.
		        // Example: pools of 100, 0 and 0 against a term owing 100 principal leave all
		        // three at 0 and end the loop.
		        if(dFineAmount==0&&dInteAmount==0&&dOverdueCorpAmount==0){
		        	 break;
		        }
			}
		}
		//表明原有的本金或者利息账户不够
		if(dOverdueCorpAmount>0||dInteAmount>0||dFineAmount>0){
			// On this leftover bill, the due principal is the account's "NormalBalance" and the
			// due interest is its "periodinte" attribute. The actual amounts are the whole
			// remaining overdue-principal and interest pools.
			BackBill backBill = new BackBill();
			backBill.setPutOutNo(loanAccount.getObjectNo());
			// The leftover bill is numbered from the same "RL" serial sequence as the per-term
			// bills.
			backBill.setBillNo(DBFunction.getSerialNo("Back_bill", "BillNo","yyyymmdd","00000000" , new Date(), "RL",conn));
			//存这期的期数
			backBill.setSTerm(loanAccount.getAttributeIntValue("sterm"));
			//提前还款次数
			backBill.setAheadNum(0);
			//应为核销导致还款
			backBill.setBillType("101");
			//设置这一笔还款有几期
			backBill.setTerm(0);
			//该账单的应还日期
			backBill.setPayDate(accDate);
			//该账单的账务日期
			backBill.setAccDate(accDate);
			//设置这一笔还款处理的状态
			backBill.setBillStatus("0");
			//该账单的币种
			backBill.setCurrency(loanAccount.getAttributeStringValue("Currency"));
			//设置该账单应还的逾期本金金表
			backBill.setPayOverdueCorp(loanAccount.getAttributeDoubleValue("NormalBalance"));
			//设置该账单实际还款的逾期本金
			backBill.setActualOverdueCorp(dOverdueCorpAmount);
			//设置交易还款款的逾期本金的减
			dOverdueCorpAmount=0;
			//设置该账单应还的利息金额
			backBill.setPayInte(loanAccount.getAttributeDoubleValue("periodinte"));
			//设置该账单实际还款的利息金额
			backBill.setActualInte(dInteAmount);
			//设置交易还款款的利息金额的减
			dInteAmount=0;
			//设置该笔还款的机构
	        backBill.setOrgID(loanAccount.getAttributeStringValue("OrgID"));
	        // At most one type 101 bill is appended, and it is always last in the list.
	        backBills.add(backBill);
		}
		// The list is empty when no term is unpaid and all three pools are zero.
		return backBills;
	}
	
	/*
	 * 	清收工具（产生计收的假账单进行还款）
	 */
	public static ArrayList<BizDocument> getAssetToolLoanBills(ReceivableAccount ra,double pnum,String payDate,Connection conn) throws Exception{
		// Each receivable that qualifies yields one document; the list is empty when none has
		// return source 2.
		ArrayList<BizDocument> bizDocuments = new ArrayList<BizDocument>();
		//获取应收款
		ArrayList<LegalAccount> LALayer = ra.getLegalAccountList();
		//该主账户的案件编号
		String serialNo = "";
		//定义该账单的状态
		String billStatus = "0";
		//定义该账单的客户编号
		String customerId = "";
		//该账单的科目号
		String subjectNo = "";
		//该账单的机构号
		String orgId = "";
		//该账单的实际还款金额
		double actualAmount = 0.0;
		//定义该账单的应还金额
		double payamount = 0.0;
		//只处理还款来源为2的应收款
		for (int i = 0; i < LALayer.size(); i++) {
			// serialNo, actualAmount, payamount and orgId are overwritten on every qualifying
			// receivable, so each document reflects only its own receivable.
			LegalAccount la = LALayer.get(i);
			String returnsource = la.getAttributeStringValue("RETURNSOURCE");
			// Receivables with any other return source are skipped entirely.
			if (returnsource.equalsIgnoreCase("2")) {
				serialNo = la.getAttributeStringValue("SERIALNO");
				//实收金额
				actualAmount=la.getAttributeDoubleValue("ACTUALAMOUNT");
				//应收金额
				payamount=la.getAttributeDoubleValue("PAYAMOUNT");
				String currency=la.getAttributeStringValue("currency");
				orgId = la.getAttributeStringValue("orgid");
				String objectNo=la.getAttributeStringValue("objectNo");
				String objectType=la.getAttributeStringValue("objectType");
				//账单属性
				HashMap<String,String> AttrMap=new HashMap<String,String>(); 
				//定义一个假的账单
				BizDocument bs = new BizDocument();
				// The bill number comes from the "Loan_Bill" serial sequence with the "LB" prefix,
				// separate from the "RL" numbers used for repayment bills.
				AttrMap.put("BILLNO", DBFunction.getSerialNo("Loan_Bill", "BillNo",
						"yyyymmdd", "000000", new Date(), "LB", conn));
				//该账单的还款案件编号
				AttrMap.put("SERIALNO", serialNo);
				//该账单的实收金额
				AttrMap.put("ACTUALAMOUNT", DataConvert.toString(actualAmount));
				//该账单的应收金额
				AttrMap.put("PAYAMOUNT", DataConvert.toString(payamount));
				//本次冲销金额，取未收金额与交易金额中的较小值
				AttrMap.put("ACTBALANCE", DataConvert.toString(returnMinAmt((payamount-actualAmount),pnum)));
				//该账单的币种
				AttrMap.put("CURRENCY", currency);
				//该账单的应还日期
				AttrMap.put("PAYDATE", payDate);
				//设置该账单的状态
				AttrMap.put("BILLSTATUS", billStatus);
				//设置该账单的机构号
				AttrMap.put("ORGID", orgId);
				//该账单的对象编号
				AttrMap.put("OBJECTNO", objectNo);	
				//该账单的对象类型
				AttrMap.put("OBJECTTYPE", objectType);
				// The documents are only returned here, not saved. Each ACTBALANCE is capped at
				// the trade amount pnum, but pnum is not reduced between receivables. Example: two
				// receivables each owing 80 with pnum 100 get 80 each.
				bs.setAttributes(AttrMap);
				bizDocuments.add(bs);
			}
		}
		return bizDocuments;
	}

	/**
	 * Reads one loan's installment rows into LoanBackStatus objects in ascending term order. That
	 * order is what getAssetToolsBackBills relies on when it funds earlier terms first.
	 */
	public static ArrayList<LoanBackStatus> returnLSList(String putOutNo,Connection conn) throws Exception{
		ArrayList<LoanBackStatus> lbsLsit = new ArrayList<>();
		String sql = "select * from loanback_status where putoutno = ?"
				+" and aheadnum = '0' "
				+"and Paydate <= ? order by sterm ";
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setString(1, putOutNo);
		// The pay-date bound is the system business date passed as a string, so it is compared in
		// whatever format the column stores.
		ps.setString(2, SystemConfig.getBusinessDate());
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			LoanBackStatus lbs = new LoanBackStatus();
			lbs.setPutOutNo(rs.getString("PutOutNo"));
			lbs.setSTerm(rs.getInt("STERM"));
			lbs.setAheadNum(rs.getInt("AHEADNUM"));
			lbs.setPayDate(rs.getString("PAYDATE"));
			lbs.setCurrency(rs.getString("CURRENCY"));
			lbs.setGracePeriod(rs.getInt("GRACEPERIOD"));
			lbs.setPayOverdueCorp(rs.getDouble("PAYOVERDUECORP"));
			lbs.setActualOverdueCorp(rs.getDouble("ACTUALOVERDUECORP"));
			lbs.setPayInte(rs.getDouble("PAYINTE"));
			lbs.setActualInte(rs.getDouble("ACTUALINTE"));
			lbs.setPayInnerInte(rs.getDouble("PAYINNERINTE"));
			lbs.setActualInnerInte(rs.getDouble("ACTUALINNERINTE"));
			lbs.setPayOutInte(rs.getDouble("PAYOUTINTE"));
			lbs.setActualOutInte(rs.getDouble("ACTUALOUTINTE"));
			lbs.setPayInnerInteFine(rs.getDouble("PayInnerInteFine"));
			lbs.setActualInnerInteFine(rs.getDouble("ACTUALINNERINTEFINE"));
			lbs.setPayOutInteFine(rs.getDouble("PayOutInteFine"));
			lbs.setActualOutInteFine(rs.getDouble("ActualoutinteFine"));
			lbs.setAccDate(rs.getString("AccDate"));
			lbs.setPayOffFlag(rs.getString("PayOffFlag"));
			lbs.setOrgid(rs.getString("Orgid"));
			lbsLsit.add(lbs);
		}
		// The result set and statement are closed here only on the normal path.
		rs.close();
		ps.close();
		return lbsLsit;
	}
	
	//与冲销金额比较获取最小值
	public static double returnMinAmt(double accBalance,double pnum){
		if(accBalance>pnum){
			return NumberTools.round(pnum,2);
		}else{
			return NumberTools.round(accBalance,2);
		}
	}

	//用于返回新的交易冲销金额
	public static double returnNewAmt(double accBalance,double pnum){
		if(accBalance>pnum){
			return NumberTools.round((accBalance-pnum),2);
		}else{
			return 0.0;
		}
	}
	
	
	/**
	 * Posts repayment bills loan by loan: it loads each loan's balance, handles every bill of that
	 * loan, then stores the adjusted balance once.
	 */
	public static void dealAssert(ArrayList<BackBill> backBills,String accDate,Connection conn) throws Exception {
		// A null list is rejected; an empty list passes through and changes nothing.
		if(backBills==null)throw new Exception("账户属性为空");
		// Used as a set of distinct loan numbers, so several bills for one loan lead to a single
		// balance load and update.
		Map<String,String> putOutNoMap = new HashMap<String,String>();//用作临时存储Key值
		
		for (int j = 0; j < backBills.size(); j++) {
			BackBill backBill = backBills.get(j);
			putOutNoMap.put(backBill.getPutOutNo(), backBill.getPutOutNo());
		}
		Set<String> set=putOutNoMap.keySet();
		for(String key: set){
			String keyValue = putOutNoMap.get(key); 
			LoanBalance lb = new LoanBalance();
			// The balance row is loaded and opened for update before any bill is posted, so all of
			// that loan's bills adjust one in-memory copy.
			lb.SetLoanBalance(keyValue,conn);
			lb.OpenUpdateLoanBalance(conn);
			// These locals collect the effect of every bill for this loan and are written back
			// only after the inner loop ends.
			double normalBalance = lb.getNormalBalance();
			double overDueBalance = lb.getOverDueBalance();
			double payInte= lb.getPayInte();
			double payInnerInte= lb.getPayInnerInte();
			double payOutInte= lb.getPayOutInte();
			double payInnerInteFine= lb.getPayInnerInteFine();
			double payOutInteFine=lb.getPayOutInteFine();
			int sTerm=lb.getSTerm();
			int scTerm=lb.getSCTerm();
			String LoanStatus=lb.getLoanStatus();
				// The whole bill list is scanned once per loan, and loan numbers are matched
				// ignoring case.
				for(int j=0;j<backBills.size();j++){
					BackBill backBill = backBills.get(j);
					if(keyValue.equalsIgnoreCase(backBill.getPutOutNo())){
						// The insert is opened for every matched bill; only types 100 and 101 set
						// the status and call InsertBackBill.
						backBill.OpenInsertBackBill(conn);
				        // Type 100 updates an existing installment row, keyed by loan, term and
				        // aheadnum 0, with this bill's actual amounts.
				        if(backBill.getBillType().equals("100")){
							LoanBackStatus lbs = new LoanBackStatus();
				        	lbs.OpenUpdateLoanBackStatus(conn);
							lbs.setAccDate(accDate);
							lbs.setSTerm(backBill.getSTerm());
							lbs.setPutOutNo(backBill.getPutOutNo());
							lbs.setAheadNum(0);
							lbs.setActualInnerInte(backBill.getActualInnerInte());
							lbs.setActualInnerInteFine(backBill.getActualInnerInteFine());
							lbs.setActualInte(backBill.getActualInte());
							lbs.setActualOutInte(backBill.getActualOutInte());
							lbs.setActualOutInteFine(backBill.getActualOutInteFine());
							lbs.setActualOverdueCorp(backBill.getActualOverdueCorp());
							lbs.setCurrency(backBill.getCurrency());
							lbs.setOrgid(backBill.getOrgID());
							// A bill's due fields hold what was still outstanding, so covering
							// their sum pays the term off. Example: due 100 principal and 20
							// interest, paid 100 and 20, gives flag 1. Paying 100 and 10 gives
							// flag 0 and moves the fine base date to the accounting date.
							if(
							((backBill.getActualInnerInte()+backBill.getActualInnerInteFine()+backBill.getActualInte()+backBill.getActualOutInte()+backBill.getActualOutInteFine()+backBill.getActualOverdueCorp()
							)>=(backBill.getPayInnerInte()+backBill.getPayInnerInteFine()+backBill.getPayInte()+backBill.getPayOutInte()+backBill.getPayOutInteFine()+backBill.getPayOverdueCorp()))){
								lbs.setPayOffFlag("1");
							}else{
								lbs.setPayOffFlag("0");
								lbs.setFineBaseDate(accDate);
							}
							lbs.UpdateLoanBackStatus();
							lbs.executeBatch();
							// Status 1 is set before the insert, so the stored bill is already
							// marked as written off.
							backBill.setBillStatus("1");//核销
							backBill.InsertBackBill();
							// The loan's overdue principal and interest totals go down by exactly
							// what this bill paid.
							overDueBalance = overDueBalance - backBill.getActualOverdueCorp();
							payInte=payInte-backBill.getActualInte();
							payInnerInte=payInnerInte-backBill.getActualInnerInte();
							payOutInte=payOutInte-backBill.getActualOutInte();
							payInnerInteFine=payInnerInteFine-backBill.getActualInnerInteFine();
							payOutInteFine=payOutInteFine-backBill.getActualOutInteFine();
				        }
				        // Type 101 inserts a new installment row dated on the accounting date,
				        // carrying the leftover amounts.
				        if(backBill.getBillType().equals("101")){
							LoanBackStatus lbs = new LoanBackStatus();
							lbs.OpenInsertLoanBackStatus(conn);
							lbs.setPutOutNo(backBill.getPutOutNo());
							lbs.setCurrency(backBill.getCurrency());
							lbs.setSTerm(backBill.getSTerm());
							lbs.setAheadNum(0);
							lbs.setPayDate(accDate);
							lbs.setAccDate(accDate);
							lbs.setPayOffFlag("0");
							lbs.setGracePeriod(0);
							lbs.setOrgid(backBill.getOrgID());
							lbs.setFineBaseDate(accDate);
							lbs.setPayOverdueCorp(backBill.getPayOverdueCorp());
							lbs.setActualOverdueCorp(backBill.getActualOverdueCorp());
							// Loan status 0 records inner-sheet figures and status 1 records
							// outer-sheet ones; for any other status neither set is recorded on
							// the new row.
							if("0".equals(LoanStatus)){
								lbs.setPayInnerInte(backBill.getPayInnerInte());
								lbs.setActualInte(backBill.getActualInte());
								lbs.setPayInnerInteFine(backBill.getPayInnerInteFine());
								lbs.setActualInnerInteFine(backBill.getActualInnerInteFine());
							}else if("1".equals(LoanStatus)){
								lbs.setPayOutInte(backBill.getPayOutInte());
								lbs.setActualOutInte(backBill.getActualOutInte());
								lbs.setPayOutInteFine(backBill.getPayOutInteFine());
								lbs.setActualOutInteFine(backBill.getActualOutInteFine());
							}
							// The same paid-off test as for type 100 decides the new row's flag.
							// It overrides the "0" set earlier.
							if(
							((backBill.getActualInnerInte()+backBill.getActualInnerInteFine()+backBill.getActualInte()+backBill.getActualOutInte()+backBill.getActualOutInteFine()+backBill.getActualOverdueCorp()
							)>=(backBill.getPayInnerInte()+backBill.getPayInnerInteFine()+backBill.getPayInte()+backBill.getPayOutInte()+backBill.getPayOutInteFine()+backBill.getPayOverdueCorp()))){
								lbs.setPayOffFlag("1");
							}else{
								lbs.setPayOffFlag("0");
								lbs.setFineBaseDate(accDate);
							}
							lbs.InsertLoanBackStatus();
							lbs.executeBatch();
							backBill.setBillStatus("1");//核销
							backBill.InsertBackBill();
							//正常本金全部转入逾期后冲减
							overDueBalance=overDueBalance + normalBalance - backBill.getActualOverdueCorp();
							normalBalance=0;
							payInte=payInte-backBill.getActualInte();
							payInnerInte=payInnerInte-backBill.getActualInnerInte();
							payOutInte=payOutInte-backBill.getActualOutInte();
							payInnerInteFine=payInnerInteFine-backBill.getActualInnerInte();
							payOutInteFine=payOutInteFine-backBill.getActualOutInteFine();
							//期数递增
							sTerm++;
							scTerm++;
						}
						// Runs the bill batch for every matched bill, whatever its type.
						backBill.executeBatch();
					}
				}
				// The values are rounded to two decimals before storing, so repeated double
				// subtraction does not leave tiny fractions.
				lb.setNormalBalance(NumberTools.round(normalBalance, 2));
				lb.setOverDueBalance(NumberTools.round(overDueBalance, 2));
				lb.setPayInte(NumberTools.round(payInte, 2));
				lb.setPayInnerInte(NumberTools.round(payInnerInte, 2));
				lb.setPayOutInte(NumberTools.round(payOutInte, 2));
				lb.setPayInnerInteFine(NumberTools.round(payInnerInteFine, 2));
				lb.setPayOutInteFine(NumberTools.round(payOutInteFine, 2));
				// When the seven stored totals sum to zero or less, the loan status becomes "95";
				// otherwise the status is left unchanged.
				if(lb.getNormalBalance()+lb.getOverDueBalance()+lb.getPayInnerInte()+lb.getPayInte()+lb.getPayInnerInteFine()+
						lb.getPayOutInte()+lb.getPayOutInteFine()<=0){
					lb.setLoanStatus("95");
				}
				// The last interest date moves to the accounting date even when the loan stays
				// open.
				lb.setLastInteDate(accDate);
				lb.setSTerm(sTerm);
				lb.setSCTerm(scTerm);
				lb.UpdateLoanBalance();
				lb.executeBatch();
		}
	}
	
	/**
	 * 处理台账
	 * @param ledgerDetailList
	 * @param ledgerAccountList
	 * @param accDate
	 * @param t
	 * @throws Exception
	 */
	public static void dealLedger(ArrayList<LedgerDetail> ledgerDetailList,ArrayList<LedgerAccount> ledgerAccountList,String accDate,Transaction t) throws Exception {
		//处理台账明细
		PreparedStatement DetailPs = t.conn.prepareStatement(
				" Insert Into Ledger_Detail(SerialNo,PutOutNo,BillNo,TransID,SortID,OccurTime, " 	//序列号 还款编号 账单编号 交易ID 排序ID 发生时间
				+" OccurDate,Currency,SubjectNo,CreditAmt,DebitAmt,HandStatus,OrgID) " // 账务日期,币种,科目号,贷,借
				+ " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,? )");
		// One insert per detail is batched. Note that the PutOutNo column gets the detail's
		// account number and OccurTime is the current clock time, while OccurDate is accDate.
		for(int i=0;i<ledgerDetailList.size();i++){
			LedgerDetail ledgerDetail = ledgerDetailList.get(i);
			DetailPs.setString(1, DBFunction.getSerialNo("Ledger_Detail","SerialNo",t));
			DetailPs.setString(2, ledgerDetail.getAccountNo());
			DetailPs.setString(3, ledgerDetail.getBillNo());//账单
			DetailPs.setString(4, ledgerDetail.getTrransID());
			DetailPs.setString(5, ledgerDetail.getSortID());
			DetailPs.setString(6, DateTools.getDateTime(new Date(),"HH:mm:ss"));
			DetailPs.setString(7, accDate);
			DetailPs.setString(8, ledgerDetail.getCurrency());
			DetailPs.setString(9, ledgerDetail.getSubjectNo());
			DetailPs.setDouble(10,ledgerDetail.getCreditAmt());
			DetailPs.setDouble(11, ledgerDetail.getDebitAmt());
			// Every detail is stored with HandStatus "1".
			DetailPs.setString(12, "1");
			DetailPs.setString(13, ledgerDetail.getOrgID());
			DetailPs.addBatch();
		}
		// All details are written before any general account is touched.
		DetailPs.executeBatch();
		DetailPs.close();
		// 处理统计台账
		for(int i=0;i<ledgerAccountList.size();i++){
			// AlterFlag "1" creates a new general account row, "2" adds to an existing one, and
			// any other value causes no insert or update here.
			LedgerAccount ledgerAccount = ledgerAccountList.get(i);
			String alterFlag=ledgerAccount.getAlterFlag();
			if(alterFlag==null&&alterFlag.length()==0)throw new Exception("分户账标志未定义");
			if(alterFlag.equals("1")){
				PreparedStatement GeneralPs = t.conn.prepareStatement(
						" Insert Into Ledger_General(PutOutNo,AccountNo,SubjectNo,Currency, "
						+" CreditBalance,DebitBalance,OrgID,SerialNo,Direction )  VALUES(?,?,?,?,?,?,?,?,?)");
				GeneralPs.setString(1, ledgerAccount.getObjectNo());
				GeneralPs.setString(2, ledgerAccount.getAttributeStringValue("AccountNo"));
				GeneralPs.setString(3, ledgerAccount.getAttributeStringValue("SubjectNo"));
				GeneralPs.setString(4, ledgerAccount.getAttributeStringValue("CURRENCY"));
				GeneralPs.setDouble(5, ledgerAccount.getCreditBalance());
				GeneralPs.setDouble(6, ledgerAccount.getDebitBalance());
				GeneralPs.setString(7, ledgerAccount.getAttributeStringValue("OrgID"));
				GeneralPs.setString(8, ledgerAccount.getAttributeStringValue("SerialNo"));
				GeneralPs.setString(9, ledgerAccount.getAttributeStringValue("Direction"));
				GeneralPs.addBatch();
				// Each new general row is executed and closed immediately, one statement per
				// account.
				GeneralPs.executeBatch();
				GeneralPs.close();
				//建立关系表
				PreparedStatement GeneralRP = t.conn.prepareStatement(" INSERT INTO general_relative(OBJECTTYPE,OBJECTNO,GENERALACCOUNTNO)"
						+" VALUES(?,?,?)");
				// The relation row links the account's object type and number to the general row's
				// SerialNo.
				GeneralRP.setString(1, ledgerAccount.getObjectType());
				GeneralRP.setString(2, ledgerAccount.getObjectNo());
				GeneralRP.setString(3, ledgerAccount.getAttributeStringValue("SerialNo"));
				GeneralRP.addBatch();
				GeneralRP.executeBatch();
				GeneralRP.close();
				
			}
			if(alterFlag.equals("2")){
				// The amounts are added to the stored balances, so repeated postings to one serial
				// number accumulate.
				PreparedStatement GeneralPs = t.conn.prepareStatement("UPDATE ledger_general SET CreditBalance=CreditBalance+?,DebitBalance=DebitBalance+? WHERE SerialNo=?");
				GeneralPs.setDouble(1,ledgerAccount.getCreditBalance());
				GeneralPs.setDouble(2,ledgerAccount.getDebitBalance());
				GeneralPs.setString(3, ledgerAccount.getAttributeStringValue("SerialNo"));
				GeneralPs.execute();
				GeneralPs.close();
			}
		}
		
		//双向余额轧差
		String sql="UPDATE ledger_general SET CreditBalance=CreditBalance-DebitBalance,DebitBalance=0 WHERE SerialNo=?  And CreditBalance-DebitBalance>=0";
		String sql1="UPDATE ledger_general SET CreditBalance=0,DebitBalance=DebitBalance-CreditBalance WHERE SerialNo=? And CreditBalance-DebitBalance<0";
		PreparedStatement ps=t.conn.prepareStatement(sql);
		PreparedStatement ps1=t.conn.prepareStatement(sql1);
		for(int i=0;i<ledgerAccountList.size();i++){
			LedgerAccount ledgerAccount = ledgerAccountList.get(i);
			// Only direction "B" is netted. The first update leaves credit minus debit at zero or
			// more, so the second update's condition fails for that row. As a result, at most one
			// of the two changes a row.
			if(ledgerAccount.getAttributeStringValue("Direction").equals("B")){
				String SerialNo=ledgerAccount.getAttributeStringValue("SerialNo");
				ps.setString(1,SerialNo);
				ps1.setString(1,SerialNo);
				ps.execute();
				ps1.execute();
			}
		}
		ps.close();
		ps1.close();
	}
	
	//交易工具 交易工具台账变动日志存储主台账变动数据
	public static void dealLoanChangeLog(ArrayList<BusinessChangeLog> businessChangeLogList,Transaction t) throws Exception {
		// Every log row gets the business date read on this transaction's connection as its change
		// date.
		String accDate = SystemConfig.getBusinessDate(t.conn);
		for(int i=0;i<businessChangeLogList.size();i++){
			BusinessChangeLog bcl = businessChangeLogList.get(i);
			String colName = bcl.getAttributeStringValue("COLNAME");
			String oldValue = bcl.getAttributeStringValue("OLDVALUE");
			String newValue	= bcl.getAttributeStringValue("NEWVALUE");
			String objectType	= bcl.getAttributeStringValue("OBJECTTYPE");
			String objectNo = bcl.getAttributeStringValue("OBJECTNO");
			String relativeSerioalNo = bcl.getAttributeStringValue("RELATIVESERIALNO");
			String status =bcl.getAttributeStringValue("STATUS");
			// Table and column names cannot be bound as parameters, so they are spliced in only
			// after checkIdentifier accepts them; the new value and the key are bound. The target
			// row is the one whose SerialNo equals the log's object number.
			String jobSQL = "Update "+checkIdentifier(objectType)+" Set "+checkIdentifier(colName)+"=? where SerialNo = ?";
			// Each log entry draws its own serial number from the BUSINESS_CHANGE_LOG sequence.
			String ctlSer = DBFunction.getSerialNo("BUSINESS_CHANGE_LOG", "SerialNo", t);
			// Status '2' and transaction ID 'DZ1010' are fixed literals in the log row.
			String loanJobLogSql = " INSERT INTO BUSINESS_CHANGE_LOG(SERIALNO,OBJECTTYPE,OBJECTNO,CHANGEDATE,STATUS,TRANSID,COLNAME,OLDVALUE,"
					+ "NEWVALUE,RELATIVESERIALNO) "
					+ " VALUES(?,?,?,?,'2','DZ1010',"
					+ " ?,?,?,?)";
			// Both statements are closed in finally blocks, so an exception from one entry still
			// releases its statements before it propagates.
			PreparedStatement jobPs = t.conn.prepareStatement(jobSQL);
			try {
				jobPs.setString(1, newValue);
				jobPs.setString(2, objectNo);
				jobPs.executeUpdate();
			} finally {
				jobPs.close();
			}
			PreparedStatement logPs = t.conn.prepareStatement(loanJobLogSql);
			try {
				logPs.setString(1, ctlSer);
				logPs.setString(2, objectType);
				logPs.setString(3, objectNo);
				logPs.setString(4, accDate);
				logPs.setString(5, colName);
				logPs.setString(6, oldValue);
				logPs.setString(7, newValue);
				logPs.setString(8, relativeSerioalNo);
				logPs.executeUpdate();
			} finally {
				logPs.close();
			}
		}
	}

	/**
	 * Accepts only non-empty names made of letters, digits, underscore, dollar, hash and dot.
	 * Example: "ACCOUNT_RECEIVABLE" and "S.T" pass, while null, "" and "a b" throw.
	 */
	private static String checkIdentifier(String name) throws Exception {
		if (name == null || !name.matches("[A-Za-z0-9_$#.]+")) {
			throw new Exception("非法的对象名：" + name);
		}
		return name;
	}

	/**
	 * 处理案件管理费用的额外操作
	 * @param abl
	 * @param t
	 * @throws Exception
	 */
	public static void dealARcount(ArrayList<AssetLoanBill> abl,Transaction t) throws Exception{
		for(int i=0;i<abl.size();i++){
			AssetLoanBill assetLoanBill =abl.get(i);
			// Only bills whose object type is "SuitCase", ignoring case, are checked; all others
			// are skipped.
			if(assetLoanBill.getAttributeStringValue("ObjectType").equalsIgnoreCase("SuitCase")){
				String objectNo = "";
				String serialNo =assetLoanBill.getAttributeStringValue("relativeLoanNo");
				// The query sums what is still owed across every legalfare row that shares the
				// case's object number; nvl turns missing sums into 0. If the serial number
				// matches no row, nothing is returned and nothing changes.
				PreparedStatement qps = t.conn.prepareStatement("	SELECT (nvl(SUM(payamount),0) - nvl(SUM(actualamount),0)) AS money,objectno FROM legalfare "  
						+" WHERE objectno = (SELECT objectno FROM legalfare WHERE serialNo = ?) GROUP BY objectno");
				qps.setString(1, serialNo);
				ResultSet rs = qps.executeQuery();
				if (rs.next()) {
					// The receivable is only updated when the fees are settled exactly. Example:
					// payments of 500 and 300 against the same amounts give money 0, so the
					// receivable whose SerialNo equals that object number gets LoanStatus '1'.
					if(rs.getDouble("money")==0.0){
					objectNo=rs.getString("objectno");	
					String sql = "UPDATE ACCOUNT_RECEIVABLE SET LoanStatus = '1' WHERE SerialNo = ?";
					PreparedStatement ups = t.conn.prepareStatement(sql);
					ups.setString(1, objectNo);
					ups.executeUpdate();
					ups.close();
					}
				}
				rs.close();
				qps.close();
			}
		}
	}
	
	
}

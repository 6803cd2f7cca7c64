/*
 * Posts a next-day reversal of a loan repayment bill. execute reads the pending reversal bill and
 * uses check to confirm that the bill's amounts fit an existing repayment status row. It then
 * builds a parameter map from the bill and the loan balance, and CalcLoanRush fills in the
 * reversal bill, the original bill, the status row and the balance. Ledger entries are posted, and
 * queued updates run as batches on the shared connection. LoanLoanRushAcc2 is a variant that posts
 * the ledger from the original bill's ledger detail rows instead of from the amounts.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcLoanRush;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.exception.LoanException;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

public class TransLoanRushLoanLoanRushAcc_500201 extends TransProvider implements TransactionImpl{

	@Override
	public void execute(String transNo, String billNo, String putNo,String accDate, ASValuePool engPara, Connection conn) throws Exception {
		LoanLoanRushAcc(transNo, billNo,accDate, conn);
	}
	
	/**
	 * Returns true only when no LoanBack_Status row for this loan, term and advance number meets
	 * every condition in the query. The caller treats true as an error.
	 */
	public boolean check(String putOutNo,int sTerm,int aheadNum,
			double overdueCorp, double inte,double innerInte, double outInte,
			double innerInteFine, double outInteFine,
			Connection conn) throws Exception{
		boolean flag = true;
		// Each of the six stored actual amounts plus the matching bill amount must be
		// non-negative. For example, a stored ActualInte of 50 with a bill ActualInte of -50 gives
		// 0, which matches, while -60 gives -10 and excludes the row. The row's Accdate must also
		// not be later than the system business date.
		String sql = "select * from LoanBack_Status " 
					+" where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"'" 
					+" and Sterm="+sTerm 
					+" and AheadNum="+aheadNum 
			
					+" and ActualOverdueCorp+"+overdueCorp+">=0"
					+" and ActualInte+"+inte+">=0"
					+" and ActualInnerInte+"+innerInte+">=0"
					+" and ActualOutInte+"+outInte+">=0"
					+" and ActualInnerInteFine+"+innerInteFine+">=0"
					+" and ActualOutInteFine+"+outInteFine+">=0"
			
					+" and Accdate <= '"+SystemConfig.getBusinessDate()+"'";
		Statement s = conn.createStatement();
		ResultSet rs = s.executeQuery(sql);
		// One matching row is enough to return false. The row's contents are never read.
		if (rs.next()){
			flag = false;
		}
		rs.close();
		s.close();
		return flag;
	}
	
	public void LoanLoanRushAcc(String transNo, String billNo, String accDate, Connection conn) throws Exception{
		String sSql = "";
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		BackBill relativeBackBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// Every entity and ledger object is opened on conn here, before any of the Update,
		// executeBatch or close calls below that use it.
		backBill.OpenUpdateBackBill(conn);
		relativeBackBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		/**** 第一步 获取交易要素 ****/
		sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo," +
				"ActualCurrentCorp,ActualInte,ActualDefaultCorp,ActualInnerInte,ActualOverdueCorp,ActualOutInte,ActualInnerInteFine,ActualOutInteFine,Poundage" +
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
		// Only a bill with BillStatus '0' is processed. When no such row exists, nothing is
		// written and the method just closes its objects.
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if (rs.next()){
			// Aborts with the possible-duplicate message when check finds no status row that can
			// absorb these reversal amounts.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("该笔隔日冲账数据存在问题，请核实（可能是重复制单）！");
			}
			// The serial number joins the two ids, so transNo "T1" and billNo "B9" give "T1B9".
			String serialNo = transNo + billNo;
			String relativeBillNo = rs.getString("RelativeBillNo");
			// The original bill number is required, because CalcRelativeBackBill and
			// BackBill.createBackBill below both work on that bill.
			if(relativeBillNo== null || "".equals(relativeBillNo)){
				throw new LoanException("未找到原还款单据编号，请重新制单！");
			}
			HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
			para = SetInputPara(para,"TransNo",transNo);
			para = SetInputPara(para,"BillNo",billNo);
			para = SetInputPara(para,"RelativeBillNo",relativeBillNo);
			para = SetInputPara(para,"SerialNo",serialNo);
			para = SetInputPara(para,"AccDate",accDate);
			para = SetInputPara(para,"PutOutNo",rs.getString("PutOutNo"));
			para = SetInputPara(para,"STerm",rs.getInt("STerm"));
			para = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
			para = SetInputPara(para,"BillType",rs.getString("BillType"));
			para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
			para = SetInputPara(para,"Currency",rs.getString("Currency"));
			// Loads the loan balance by PutOutNo. Its org, term, type and DisDate fields then go
			// into para.
			loanBalance.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
			para = SetInputPara(para,"OrgID",loanBalance.getOrgID());
			para = SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
			para = SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
			para = SetInputPara(para,"DisDate", loanBalance.getDisDate());
			//沿用还款表中的实还要素
			para = SetInputPara(para,"ActualCurrentCorp",rs.getDouble("ActualCurrentCorp"));
			para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
			para = SetInputPara(para,"ActualDefaultCorp",rs.getDouble("ActualDefaultCorp"));
			para = SetInputPara(para,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			para = SetInputPara(para,"ActualOutInte",rs.getDouble("ActualOutInte"));
			para = SetInputPara(para,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));			
			para = SetInputPara(para,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			// PoundXXage is always set to 0 through t_actualAdjustInte, both here and in the
			// return-channel branch.
			double t_actualAdjustInte = 0;
			para = SetInputPara(para,"Poundage",rs.getDouble("Poundage"));
			para = SetInputPara(para,"PoundXXage",t_actualAdjustInte);
			// Only business kind SWPM keeps the loan's own subtype. Every other kind gets the
			// fixed subtype 100000.
			if ("SWPM".equals(loanBalance.getBusinessKind())) {
				// 设置BusinessSubType
				para = SetInputPara(para, "BusinessSubType",loanBalance.getBusinessSubType());
			}else{
				para = SetInputPara(para, "BusinessSubType","100000");
			}
			String bankFlag = loanBalance.getBankFlag();
			// "".equals is tried before the null test, and it returns false for null, so a null
			// flag reaches the null test and maps to "0". PAB also maps to "0" and SDB maps to
			// "1". Any other value leaves BankFlag unset in para.
			if ("".equals(bankFlag) || bankFlag == null || ("PAB").equals(bankFlag)) {
				para = SetInputPara(para, "BankFlag","0");
			} else if (bankFlag.equals("SDB")) {
				para = SetInputPara(para, "BankFlag","1");
			}
			para = SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
			para = SetInputPara(para,"BusinessKind",StringTools.getBusinessKindChange(loanBalance.getBusinessKind()));
			
			// The four Calc calls read para as it stands now. The channel 30 override below
			// therefore changes only what LedgerDeal sees, not the bill, status or balance values.
			CalcLoanRush calcLoanRush = new CalcLoanRush();
			calcLoanRush.CalcBackBill(para, backBill);
			calcLoanRush.CalcRelativeBackBill(para, relativeBackBill);
			calcLoanRush.CalcLoanBackStatus(para, loanBackStatus);
			calcLoanRush.CalcLoanBalance(para, loanBalance);
			BackBill origiBackBill = BackBill.createBackBill(relativeBillNo,conn);			
			// For an original bill with return channel 30, the ledger amounts are rebuilt. Only
			// overdue principal is kept, and ActualInte becomes its negative. For example, an
			// ActualOverdueCorp of 100 gives ActualInte -100 and ActualOverdueCorp 100, with every
			// other amount set to 0.
			if("30".equals(origiBackBill.getReturnChannel())){
				//设置账户入账核销表冲账后还款本金等金额都为0
				para = SetInputPara(para,"ActualCurrentCorp",0.0);
				para = SetInputPara(para,"ActualInte",0.0 - rs.getDouble("ActualOverdueCorp"));//还款表冲账后应收利息=0 - 逾期还款本金=冲正于计提逾期本金
				para = SetInputPara(para,"ActualDefaultCorp",0.0);
				para = SetInputPara(para,"ActualInnerInte",0.0);
				para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				para = SetInputPara(para,"ActualOutInte",0.0);
				para = SetInputPara(para,"ActualInnerInteFine",0.0);		
				para = SetInputPara(para,"ActualOutInteFine",0.0);
				para = SetInputPara(para,"Poundage",0.0);
				para = SetInputPara(para,"PoundXXage",t_actualAdjustInte);			
			}
			// 设置原单据的入账日期
			relativeBackBill.setAccDate(origiBackBill.getAccDate());	

			// LedgerDeal builds ledger detail and general entries from para, with the balance and
			// the reversal bill registered under the names it looks up.
			LedgerDeal(ledgerDetail, ledgerGeneral, para, register("LoanBalance", loanBalance).register("BackBill", backBill));
			
			// The updates are queued first and then executed batch by batch. Ledger detail and
			// general rows are executed before the bill, status and balance rows.
			backBill.UpdateBackBill();
			relativeBackBill.UpdateBackBill();
			loanBackStatus.UpdateSql();
			loanBalance.UpdateLoanBalance();
			
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			relativeBackBill.executeBatch();
			loanBackStatus.executeBatch();
			loanBalance.executeBatch();
			
			//执行检查
			UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
			// Runs after every batch has executed, so it works on the ledger data already written
			// for this loan.
			updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(para, "PutOutNo"), conn);
		}

		// The closes follow the if block, so they run whether or not a bill row was found.
		loanBackStatus.close();
		backBill.close();
		relativeBackBill.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		rs.close();
		ps.close();
	}

	//隔日冲水采用交易明细来冲水
		public void LoanLoanRushAcc2(String transNo, String billNo, String accDate, Connection conn) throws Exception{
			String sSql = "";
			LedgerDetail ledgerDetail = new LedgerDetail();
			LedgerGeneral ledgerGeneral = new LedgerGeneral();
			LoanBalance loanBalance = new LoanBalance();
			BackBill backBill = new BackBill();
			BackBill relativeBackBill = new BackBill();
			LoanBackStatus loanBackStatus = new LoanBackStatus();
			backBill.OpenUpdateBackBill(conn);
			relativeBackBill.OpenUpdateBackBill(conn);
			loanBackStatus.OpenUpdateSql(conn);
			loanBalance.OpenUpdateLoanBalance(conn);
			ledgerDetail.OpenInsertLedgerDetail(conn);
			ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			
			/**** 第一步 获取交易要素 ****/
			sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,RelativeBillNo,"+
					"ActualInte,ActualInnerInte,ActualOverdueCorp,"+
					"ActualOutInte,ActualInnerInteFine,ActualOutInteFine,"+
					"Poundage,ActualpayAmount1,ActualPayMoney,dcActualCorp,dcActualInte,"+
					"dcActualInnerFine,dcActualOutFine,dcPayDate,dcStatus" +
					" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
			PreparedStatement ps = conn.prepareStatement(sSql);
			ps.setString(1, billNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()){
				if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"), conn)){
					throw new Exception("该笔隔日冲账数据存在问题，请核实（可能是重复制单）！");
				}
				String serialNo = transNo + billNo;
				String relativeBillNo = rs.getString("RelativeBillNo");
				if(relativeBillNo== null || "".equals(relativeBillNo)){
					throw new LoanException("未找到原还款单据编号，请重新制单！");
				}
				HashMap<String, AttributeField> para = new HashMap<String, AttributeField>();
				// TransNo gets the suffix "01" while SerialNo keeps the plain transNo, so "T1"
				// gives TransNo "T101" but serial "T1B9".
				para = SetInputPara(para,"TransNo",transNo+"01");
				para = SetInputPara(para,"BillNo",billNo);
				para = SetInputPara(para,"RelativeBillNo",relativeBillNo);
				para = SetInputPara(para,"SerialNo",serialNo);
				para = SetInputPara(para,"AccDate",accDate);
				para = SetInputPara(para,"PutOutNo",rs.getString("PutOutNo"));
				para = SetInputPara(para,"STerm",rs.getInt("STerm"));
				para = SetInputPara(para, "AheadNum", rs.getInt("AheadNum"));
				para = SetInputPara(para,"BillType",rs.getString("BillType"));
				para = SetInputPara(para,"PayDate",rs.getString("PayDate"));
				para = SetInputPara(para,"Currency",rs.getString("Currency"));
				loanBalance.SetLoanBalance(getStringInputPara(para, "PutOutNo"), conn);
				para = SetInputPara(para,"OrgID",loanBalance.getOrgID());
				para = SetInputPara(para,"LoanTerm",loanBalance.getLoanTerm());
				para = SetInputPara(para,"BusinessType",loanBalance.getBusinessType());
				para = SetInputPara(para,"BankCodeNo", loanBalance.getBankCodeNo());
				//沿用还款表中的实还要素
				para = SetInputPara(para,"ActualInte",rs.getDouble("ActualInte"));
				para = SetInputPara(para,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				para = SetInputPara(para,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				para = SetInputPara(para,"ActualOutInte",rs.getDouble("ActualOutInte"));
				para = SetInputPara(para,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));			
				para = SetInputPara(para,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				para = SetInputPara(para,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				para = SetInputPara(para,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
				//逾期信息
				para = SetInputPara(para,"dcActualCorp",rs.getDouble("dcActualCorp"));
				para = SetInputPara(para,"dcActualInte",rs.getDouble("dcActualInte"));
				para = SetInputPara(para,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
				para = SetInputPara(para,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
				para = SetInputPara(para,"dcPayDate",rs.getString("dcPayDate"));
				para = SetInputPara(para,"dcStatus",rs.getString("dcStatus"));
				double t_actualAdjustInte = 0;
				para = SetInputPara(para,"Poundage",rs.getDouble("Poundage"));
				para = SetInputPara(para,"CustomerType",loanBalance.getCustomerType());
				
				CalcLoanRush calcLoanRush = new CalcLoanRush();
				calcLoanRush.CalcBackBill(para, backBill);
				calcLoanRush.CalcRelativeBackBill(para, relativeBackBill);
				calcLoanRush.CalcLoanBackStatus(para, loanBackStatus);
				calcLoanRush.CalcLoanBalance(para, loanBalance);
				
				// Fetches the ledger detail rows recorded for the original bill (relativeBillNo)
				// on this loan, with an empty third filter.
				ArrayList ledgerList = new ArrayList();
				ledgerList = new GetLedgerDetailList().getLdList(rs.getString("PutOutNo"), relativeBillNo, "",
						conn);
				// When the original bill has no ledger detail rows, no ledger entries are posted.
				// The bill, status and balance updates still run.
				if(ledgerList.size()>0){
					LedgerDetailDeal(ledgerDetail, ledgerGeneral, para, ledgerList);
				}				
				
				backBill.UpdateBackBill();
				relativeBackBill.UpdateBackBill();
				loanBackStatus.UpdateSql();
				loanBalance.UpdateLoanBalance();
				
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
				backBill.executeBatch();
				relativeBackBill.executeBatch();
				loanBackStatus.executeBatch();
				loanBalance.executeBatch();
				
				//执行检查
				UpdateLedgerGeneral updateLedgerGeneral = new UpdateLedgerGeneral();
				updateLedgerGeneral.HandLedgerGeneral(getStringInputPara(para, "PutOutNo"), conn);
			}

			loanBackStatus.close();
			backBill.close();
			relativeBackBill.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			rs.close();
			ps.close();
		}
}

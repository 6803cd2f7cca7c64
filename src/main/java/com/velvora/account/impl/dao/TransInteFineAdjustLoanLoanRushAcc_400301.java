/*
 * Applies an interest and fine adjustment recorded on one Back_Bill row. LoanLoanRushAcc looks up
 * the row by BillNo with BillStatus '0'. It uses check to refuse the adjustment when no
 * repayment-status row can take the bill's amounts. It then copies the bill's amounts and loan
 * attributes into a parameter map, which CalcInteFineAdjust applies to the bill, repayment status
 * and loan balance. For loans in status 4 or 5 whose summed actual interest is not non-negative,
 * the outside-interest entries may be overwritten using the 609 ledger credit balance. The update
 * and ledger batches run on the caller's connection, with no commit or rollback in this class.
 */
package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcInteFineAdjust;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * [业务说明5]：欠息减免(减免利息)
 */
public class TransInteFineAdjustLoanLoanRushAcc_400301 extends TransProvider implements TransactionImpl {

	@Override
	public void execute(String transNo, String putOutNo, String accDate, String serialNo, ASValuePool asvpool, Connection conn) throws Exception {
		// putOutNo fills the billNo parameter and serialNo the accDate parameter of
		// LoanLoanRushAcc; the accDate and asvpool arguments are not passed on.
		LoanLoanRushAcc(transNo, putOutNo, serialNo, conn);
	}

	/**
	 * 若还款状态中不存在可调账的记录则返回true
	 */
	public boolean check(String putOutNo, int sTerm, int aheadNum, double actualInte, double actualInnerInte,double actualOutInte, double actualInnerInteFine, double actualOutInteFine, Connection conn) throws Exception {
		// Stays true, meaning no adjustable record, unless at least one LoanBack_Status row for
		// the same loan, term and ahead count meets every condition of the query.
		boolean ret = true;
		// For each category, payable minus already received plus the bill's amount must stay
		// non-negative. For example, PayInte 100, ActualInte 60 and a bill ActualInte of -30 give
		// 10 and pass, while -50 gives -10 and excludes the row. putOutNo goes through escapeSql,
		// and the numbers are concatenated as Java double text.
		String sqlStr = "select * from LoanBack_Status "
				+ " where PutOutNo='"+StringEscapeUtils.escapeSql(putOutNo)+"' and Sterm="+sTerm+" and AheadNum="+aheadNum
				+ " and PayInte-ActualInte+"+actualInte+">=0"
				+ " and PayInnerInte-ActualInnerInte+"+actualInnerInte+">=0"
				+ " and PayOutInte-ActualOutInte+"+actualOutInte+">=0"
				+ " and PayInnerInteFine-ActualInnerInteFine+"+actualInnerInteFine+">=0"
				+ " and PayOutInteFine-ActualOutInteFine+"+actualOutInteFine+">=0 ";
		Statement st = conn.createStatement();
		ResultSet rs = st.executeQuery(sqlStr);
		// Only the existence of a row matters; none of its columns are read.
		if (rs.next()) {
			ret = false;
		}
		rs.close();
		st.close();
		return ret;
	}

	public void LoanLoanRushAcc(String transNo, String billNo, String accDate, Connection conn) throws Exception {
		    String ledgerTransferNo = "";
		    LedgerDetail detailLoader = new LedgerDetail();// 初始化台帐数据
	        LedgerGeneral generalLoader = new LedgerGeneral();
	        LoanBalance loanBalance = new LoanBalance();
	        BackBill bill = new BackBill();
	        LoanBackStatus billStatus = new LoanBackStatus();

	        bill.OpenUpdateBackBill(conn); // 预处理
	        billStatus.OpenUpdateSql(conn);
	        loanBalance.OpenUpdateLoanBalance(conn);// 更新贷款余额
	        loanBalance.OpenUpdateLoanBalanceMoney(conn);
	       
	        detailLoader.OpenInsertLedgerDetail(conn);
	        generalLoader.OpenUpAndInLedgerGeneral(conn);
    	    
	        // Only a bill still in status 0 is adjusted. If no such row exists for billNo, the
	        // method skips all updates and just closes its resources.
	        String sqlStr1 = "Select * FROM Back_Bill WHERE BillNo=? AND BillStatus='0'";
	        PreparedStatement ps = conn.prepareStatement(sqlStr1);
	        ps.setString(1, billNo);
	        ResultSet rs1 = ps.executeQuery();
	        if (rs1.next()) {
	        	String putOutNo = rs1.getString("PutOutNo");
	        	int sterm = rs1.getInt("STerm");
	        	int aheadNum = rs1.getInt("AheadNum");
	        	double actualInte = rs1.getDouble("ActualInte");
	        	double actualInnerInte = rs1.getDouble("ActualInnerInte");
	        	double actualOutInte = rs1.getDouble("ActualOutInte");
	        	double actualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
	        	double actualOutInteFine = rs1.getDouble("ActualOutInteFine");
		        // A true result means no status row can take the bill's amounts. That is treated
		        // as faulty or duplicate adjustment data and aborts with an exception before any
		        // update is issued.
		        if (check(putOutNo, sterm, aheadNum, actualInte,actualInnerInte,actualOutInte,actualInnerInteFine,actualOutInteFine,conn))
		        	throw new Exception("调账数据存在问题，请核实（可能是重复制单）！");

		        // The ledger serial number is transNo followed by the bill number.
		        String logSerialNo = transNo+billNo;//流水号
		        HashMap<String, AttributeField> inputPara = new HashMap<String, AttributeField>();
		        inputPara = SetInputPara(inputPara,"TransNo", transNo);
		        inputPara = SetInputPara(inputPara,"BillNo", billNo);
				inputPara = SetInputPara(inputPara, "SerialNo", logSerialNo);
				inputPara = SetInputPara(inputPara, "AccDate", accDate); 
	        	inputPara = SetInputPara(inputPara,"PutOutNo",rs1.getString("PutOutNo"));
	        	inputPara = SetInputPara(inputPara,"STerm",rs1.getInt("STerm"));
	        	inputPara = SetInputPara(inputPara,"AheadNum",rs1.getInt("AheadNum"));
	        	inputPara = SetInputPara(inputPara,"BillType",rs1.getString("BillType"));
		        inputPara = SetInputPara(inputPara, "PayDate", rs1.getString("PayDate"));
				//依据合同号获取合同内的部分信息
		        loanBalance.SetLoanBalance(getStringInputPara(inputPara,"PutOutNo"),conn);
				inputPara = SetInputPara(inputPara, "OrgID", loanBalance.getOrgID());
				inputPara = SetInputPara(inputPara, "LoanTerm", loanBalance.getLoanTerm());
				inputPara = SetInputPara(inputPara, "BusinessType", loanBalance.getBusinessType());
				inputPara = SetInputPara(inputPara, "DisDate", loanBalance.getDisDate());
				inputPara = SetInputPara(inputPara, "Currency", loanBalance.getCurrency());
				//制单
				inputPara = SetInputPara(inputPara,"PayCurrentCorp",rs1.getDouble("PayCurrentCorp"));
				inputPara = SetInputPara(inputPara,"PayDefaultCorp",rs1.getDouble("PayDefaultCorp"));
				inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs1.getDouble("PayOverdueCorp"));
				inputPara = SetInputPara(inputPara,"PayInte",rs1.getDouble("PayInte"));
				inputPara = SetInputPara(inputPara,"PayInnerInte",rs1.getDouble("PayInnerInte"));
				inputPara = SetInputPara(inputPara,"PayOutInte",rs1.getDouble("PayOutInte"));
				inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs1.getDouble("PayInnerInteFine"));
				inputPara = SetInputPara(inputPara,"PayOutInteFine",rs1.getDouble("PayOutInteFine"));
				inputPara = SetInputPara(inputPara,"Paymoney",rs1.getDouble("Paymoney"));
				inputPara = SetInputPara(inputPara,"ActualInte",rs1.getDouble("ActualInte"));
				inputPara = SetInputPara(inputPara,"ActualInnerInte",rs1.getDouble("ActualInnerInte"));
				inputPara = SetInputPara(inputPara,"ActualOutInte",rs1.getDouble("ActualOutInte"));
				inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs1.getDouble("ActualInnerInteFine"));
				inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs1.getDouble("ActualOutInteFine"));
				inputPara = SetInputPara(inputPara,"ActualPaymoney",rs1.getDouble("ActualPaymoney"));
				inputPara = SetInputPara(inputPara,"CustomerType", loanBalance.getCustomerType());
	        	
				//调用公用算法，取得ledger项目及项目内容
				CalcInteFineAdjust calcLoanDeductRushAcc=new CalcInteFineAdjust();
				
		        // All three calculations receive the same map. The status read right after comes
		        // from loanBalance once CalcLoanBalance has run.
		        calcLoanDeductRushAcc.CalcBackBill(inputPara, bill);
		        calcLoanDeductRushAcc.CalcLoanBackStatus(inputPara,billStatus);
		        calcLoanDeductRushAcc.CalcLoanBalance(inputPara, loanBalance);
		        
		        String loanStatus = loanBalance.getLoanStatus();
		        // Only loans whose status is 4 or 5 go through the 609 ledger check.
		        if("4".equals(loanStatus) || "5".equals(loanStatus)) {
		        	double interest = getDoubleInputPara(inputPara, "ActualOutInte") + getDoubleInputPara(inputPara, "ActualOutInteFine") + getDoubleInputPara(inputPara, "ActualInnerInteFine") + getDoubleInputPara(inputPara, "ActualInte")+ getDoubleInputPara(inputPara, "ActualInnerInte");
		        	// The negated comparison is true when the summed actual amounts are negative,
		        	// and also when the sum is NaN.
		        	if(!(interest >= 0d)) {
			        	double LoanAcc609Bal = 0d;
			        	// If several 609 rows exist for the loan, the last one read wins; with
			        	// none, the balance stays 0.
			        	PreparedStatement ps609 = conn.prepareStatement("select creditbalance from ledger_general where accountno = '609' and putoutno = ?");
			        	ps609.setString(1, loanBalance.getPutOutNo());
			        	ResultSet rs609 = ps609.executeQuery();
			        	while(rs609.next()) {
			        		LoanAcc609Bal = rs609.getDouble("creditbalance");
			        	}
			        	rs609.close();
			        	double money = loanBalance.getPayOutInte() + loanBalance.getPayOutInteFine()+loanBalance.getPayInnerInteFine()+loanBalance.getPayInte()+loanBalance.getPayInnerInte();		        	
			        	// For example, payable interest and fines of 500 against a 609 credit
			        	// balance of 650 give -150, so ActualOutInte becomes -150 and
			        	// ActualOutInteFine 0. A result of 0 or more leaves the map unchanged.
			        	double amount = money - LoanAcc609Bal;
			        	if(!(amount >= 0d)) {
				        	inputPara = SetInputPara(inputPara, "ActualOutInte", amount);
				        	inputPara = SetInputPara(inputPara, "ActualOutInteFine", 0d);
			        	}
			        }
		        }
		        
		        // Both balance updates are issued because both OpenUpdateLoanBalance and
		        // OpenUpdateLoanBalanceMoney were opened at the start.
		        bill.UpdateBackBill();
		        billStatus.UpdateSql();

		        loanBalance.UpdateLoanBalance();
		        loanBalance.UpdateLoanBalanceMoney();
	            
		        //生成调账记录
		        detailLoader.executeBatch();
		        // The ledger batches execute before the bill, status and balance batches. No
		        // commit happens here, so the transaction outcome is left to the caller.
		        generalLoader.executeBatch();
		        
		        //更新还款记录、还款状态及贷款余额
		        bill.executeBatch();
		        billStatus.executeBatch();
		        loanBalance.executeBatch();
	        }
	        	        
			// Reached whether or not a bill row was found, but only when nothing above threw.
			bill.close();
			billStatus.close();
			loanBalance.close();
			detailLoader.close();
			generalLoader.close();
			rs1.close();
			ps.close();
	}

}

/*
 * Records a manual waiver against a loan bill. It reads one Back_Bill row by bill number and
 * copies its due (Pay*) and paid (Actual*) amounts into a parameter map. It adds loan attributes
 * from LoanBalance, then passes the map to CalcLoanPay to recompute the bill, repayment status and
 * balance. LedgerDeal then produces ledger data, and UpdateLedgerGeneral refreshes the loan's
 * general ledger. HandFreePayAmount updates the existing bill (deduct type S).
 * IRRHandFreePayAmount inserts a new type 19 bill under a fresh number (deduct type B), after
 * first applying the paid amount to the fee interest and fee principal still owed on
 * business_putout.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 计收业务处理
 */
public class DCFreeTransPay extends TransProvider {
	/**
	 * 手工正常计提减免处理
	 */
	public void HandFreePayAmount(String TransNo,String CurrentDate,String SerialNo,Connection conn) throws Exception{
		// Stays empty unless a bill row is found, in which case it becomes the entry serial.
		String DCSerialNo = "" ;
		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		
		// Each Open call binds that helper to conn. It must run before the helper's Update, Insert
		// or executeBatch calls below, and every helper opened here is closed at the end.
		BackBill.OpenUpdateBackBill(conn);
		LoanBalance.OpenUpdateLoanBalance(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpdateLedgerGeneral(conn);
		LedgerGeneral.OpenInsertLedgerGeneral(conn);
		
		// 减免账单主体部分
		String DCSql = " Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte, "+
			" PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte, "+
			" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
			" AccDate,SendDate,PayMoney,ActualPayMoney,"+
			" Consultfee,Actualconsultfee "+
			" FROM Back_Bill WHERE BillNo=?  " ;
		// Only the first matching row is read. If no bill matches, nothing is written and the
		// method only closes its helpers and statements.
		PreparedStatement DCPs = conn.prepareStatement(DCSql);
		DCPs.setString(1, SerialNo);
		ResultSet DCRs = DCPs.executeQuery() ;
		if (DCRs.next()) { // 要做减免的账单一定只有一笔
			// The entry serial is the transaction number followed by the bill number. For example,
			// "T100" and "B7" give "T100B7", tying every entry to both.
			DCSerialNo = TransNo+SerialNo; 
			// CalcLoanPay and LedgerDeal both receive this map, so the keys set here are the only
			// bill values they get from this method.
			HashMap<String, AttributeField> InputParas = new HashMap<String, AttributeField>();
			InputParas = SetInputPara(InputParas,"TransNo",TransNo); // 交易流水
			InputParas = SetInputPara(InputParas,"BillNo",SerialNo); // 账单流水
			InputParas = SetInputPara(InputParas,"SerialNo",DCSerialNo); // 分录流水 减免交易流水+属于哪笔账单
			InputParas = SetInputPara(InputParas,"AccDate",DCRs.getString("AccDate")); // 会计日期
			// "S" marks a waiver applied to the existing bill, unlike "B" in IRRHandFreePayAmount,
			// which creates a new bill.
			InputParas = SetInputPara(InputParas,"DeductType","S"); // 减免类型 S：描述账单减免 B：后期加入的减免记录
			InputParas = SetInputPara(InputParas,"PutOutNo",DCRs.getString("PutOutNo")); // 出账号码
			InputParas = SetInputPara(InputParas,"STerm",DCRs.getInt("STerm")); // 减免期次
			InputParas = SetInputPara(InputParas,"AheadNum",DCRs.getInt("AheadNum")); // 提前还款次数
			InputParas = SetInputPara(InputParas,"PayInte",DCRs.getDouble("PayInte")); // 正常利息
			InputParas = SetInputPara(InputParas,"ActualInte",DCRs.getDouble("ActualInte")); // 正常利息
			InputParas = SetInputPara(InputParas,"PayInnerInte",DCRs.getDouble("PayInnerInte")); // 内部欠息
			InputParas = SetInputPara(InputParas,"ActualInnerInte",DCRs.getDouble("ActualInnerInte")); // 内部欠息
			InputParas = SetInputPara(InputParas,"PayOverdueCorp",DCRs.getDouble("PayOverdueCorp")); // 逾期本金
			InputParas = SetInputPara(InputParas,"PayOutInte",DCRs.getDouble("PayOutInte")); // 表外欠息
			InputParas = SetInputPara(InputParas,"ActualOverdueCorp",DCRs.getDouble("ActualOverdueCorp")); // 逾期本金
			InputParas = SetInputPara(InputParas,"ActualOutInte",DCRs.getDouble("ActualOutInte")); // 表外欠息
			InputParas = SetInputPara(InputParas,"PayInnerInteFine",DCRs.getDouble("PayInnerInteFine")); // 内部欠息罚息
			InputParas = SetInputPara(InputParas,"PayOutInteFine",DCRs.getDouble("PayOutInteFine")); // 表外欠息罚息
			InputParas = SetInputPara(InputParas,"ActualInnerInteFine",DCRs.getDouble("ActualInnerInteFine")); // 内部欠息罚息
			InputParas = SetInputPara(InputParas,"ActualOutInteFine",DCRs.getDouble("ActualOutInteFine")); // 表外欠息罚息
			InputParas = SetInputPara(InputParas,"ActualPayAmount1",DCRs.getDouble("ActualPayAmount1"));
			InputParas = SetInputPara(InputParas,"PayAmount1",DCRs.getDouble("PayAmount1"));
			InputParas = SetInputPara(InputParas,"PayMoney",DCRs.getDouble("PayMoney"));
			InputParas = SetInputPara(InputParas,"ActualPayMoney",DCRs.getDouble("ActualPayMoney"));
			InputParas = SetInputPara(InputParas,"Consultfee",DCRs.getDouble("Consultfee"));
			InputParas = SetInputPara(InputParas,"Actualconsultfee",DCRs.getDouble("Actualconsultfee"));
			InputParas = SetInputPara(InputParas,"PayDate",DCRs.getString("PayDate"));
			InputParas = SetInputPara(InputParas,"SendDate",DCRs.getString("SendDate"));
			
			// 获取贷款信息
			LoanBalance.SetLoanBalance(getStringInputPara(InputParas, "PutOutNo"), conn);
			// Loan attributes come from the bill's PutOutNo. They must be in the map before
			// CalcLoanPay runs below.
			InputParas = SetInputPara(InputParas,"Currency",LoanBalance.getCurrency()); // 币种
			InputParas = SetInputPara(InputParas,"OrgID",LoanBalance.getOrgID()); // 机构号码
			InputParas = SetInputPara(InputParas,"LoanTerm",LoanBalance.getLoanTerm()); // 贷款期限
			InputParas = SetInputPara(InputParas,"BusinessType",LoanBalance.getBusinessType()); // 产品类型
			InputParas = SetInputPara(InputParas,"GracePeriod",LoanBalance.getGracePeriod()); // 优惠期限
			InputParas = SetInputPara(InputParas,"BankCodeNo",LoanBalance.getBankCodeNo()); // 重组类型
			InputParas = SetInputPara(InputParas,"TopBusinessType",LoanBalance.getTopBusinessType()); // 产品类型
			
			// 计提账单
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			// The bill is recalculated first, then the status. The status batch is executed at
			// once, before the balance calculation that is handed conn, while the bill and balance
			// updates are queued only afterwards.
			CalcLoanPay.CalcBackBill(InputParas,BackBill);
			CalcLoanPay.CalcDHLoanBackStatus(InputParas,LoanBackStatus);
			LoanBackStatus.UpdateSql();
			LoanBackStatus.executeBatch();
			CalcLoanPay.CalcLoanBalanceDHCLoanStatus(InputParas, LoanBalance, conn);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			// 回传账务数据
			LedgerDeal(LedgerDetail,LedgerGeneral,InputParas,register("LoanBalance",LoanBalance).register("BackBill",BackBill));
			// Batches run in the order bill, ledger detail, ledger general, then balance. The
			// balance goes last so it is in place before the general ledger refresh, as the note
			// below says.
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			LoanBalance.executeBatch(); // 提交余额后再提交总账 
			UpdateLedgerGeneral UpdateLedgerGeneral =new UpdateLedgerGeneral();
			// The refresh covers the whole loan (PutOutNo), so it runs only after every batch
			// above has been executed.
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(InputParas,"PutOutNo"), conn);
		}
		
		// These closes run whether or not a bill row was found.
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		
		if(DCRs != null) DCRs.close();
		if(DCPs != null) DCPs.close();
		
	}
	
	/**
	 * Writes the waiver as a new bill derived from the source bill SerialNo, leaving that source
	 * row to be read rather than updated.
	 */
	public void IRRHandFreePayAmount(String TransNo,String CurrentDate,String SerialNo,Connection conn) throws Exception{

		LedgerDetail LedgerDetail = new LedgerDetail();
		LedgerGeneral LedgerGeneral = new LedgerGeneral();
		LoanBalance LoanBalance = new LoanBalance();
		BackBill BackBill = new BackBill();
		LoanBackStatus LoanBackStatus = new LoanBackStatus();
		
		// The bill helper is opened for insert. The status helper is opened for both update and
		// insert before the status calculation.
		BackBill.OpenInsertBackBill(conn);
		LoanBackStatus.OpenUpdateSql(conn);
		LoanBackStatus.OpenInsertLoanBackStatus(conn);  //插入
		LoanBalance.OpenUpdateLoanBalance(conn);
		LedgerDetail.OpenInsertLedgerDetail(conn);
		LedgerGeneral.OpenUpdateLedgerGeneral(conn);
		LedgerGeneral.OpenInsertLedgerGeneral(conn);
		
		HashMap<String, AttributeField> InputParas = new HashMap<String, AttributeField>();
		
		// 减免账单主体部分
		String DCSql = " Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte, "+
			" PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte, "+
			" PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,"+
			" AccDate,SendDate,PayMoney,ActualPayMoney,"+
			" Actualconsultfee "+
			" FROM Back_Bill WHERE BillNo=?  " ;
		PreparedStatement DCPs = conn.prepareStatement(DCSql);
		DCPs.setString(1, SerialNo);
		ResultSet DCRs = DCPs.executeQuery() ;
		// Amounts are copied from the source bill first. Its identity fields are then replaced by
		// the new bill's.
		if (DCRs.next()) { // 要做减免的账单一定只有一笔
			InputParas = SetInputPara(InputParas,"PayInte",DCRs.getDouble("PayInte")); // 正常利息
			InputParas = SetInputPara(InputParas,"ActualInte",DCRs.getDouble("ActualInte")); // 正常利息
			InputParas = SetInputPara(InputParas,"PayInnerInte",DCRs.getDouble("PayInnerInte")); // 内部欠息
			InputParas = SetInputPara(InputParas,"ActualInnerInte",DCRs.getDouble("ActualInnerInte")); // 内部欠息
			InputParas = SetInputPara(InputParas,"PayOverdueCorp",DCRs.getDouble("PayOverdueCorp")); // 逾期本金
			InputParas = SetInputPara(InputParas,"PayOutInte",DCRs.getDouble("PayOutInte")); // 表外欠息
			InputParas = SetInputPara(InputParas,"ActualOverdueCorp",DCRs.getDouble("ActualOverdueCorp")); // 逾期本金
			InputParas = SetInputPara(InputParas,"ActualOutInte",DCRs.getDouble("ActualOutInte")); // 表外欠息
			InputParas = SetInputPara(InputParas,"PayInnerInteFine",DCRs.getDouble("PayInnerInteFine")); // 内部欠息罚息
			InputParas = SetInputPara(InputParas,"PayOutInteFine",DCRs.getDouble("PayOutInteFine")); // 表外欠息罚息
			InputParas = SetInputPara(InputParas,"ActualInnerInteFine",DCRs.getDouble("ActualInnerInteFine")); // 内部欠息罚息
			InputParas = SetInputPara(InputParas,"ActualOutInteFine",DCRs.getDouble("ActualOutInteFine")); // 表外欠息罚息
			InputParas = SetInputPara(InputParas,"ActualPayAmount1",DCRs.getDouble("ActualPayAmount1"));
			InputParas = SetInputPara(InputParas,"PayAmount1",DCRs.getDouble("PayAmount1"));
			InputParas = SetInputPara(InputParas,"PayMoney",DCRs.getDouble("PayMoney"));
			InputParas = SetInputPara(InputParas,"ActualPayMoney",DCRs.getDouble("ActualPayMoney"));
			InputParas = SetInputPara(InputParas,"Actualconsultfee",DCRs.getDouble("Actualconsultfee"));
			
			// A new Back_Bill.BillNo is generated, with an empty prefix and null passed as the
			// last two arguments.
			String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			
			InputParas = SetInputPara(InputParas,"TransNo",TransNo); // 交易流水
			InputParas = SetInputPara(InputParas,"BillNo",BillNo); // 账单流水
			// The serial combines TransNo with the new bill number, not the source bill's number.
			InputParas = SetInputPara(InputParas,"SerialNo",TransNo+BillNo); // 分录流水 减免交易流水+新账单流水
			InputParas = SetInputPara(InputParas,"AccDate",DCRs.getString("AccDate")); // 会计日期
			// "B" together with bill type "19" below marks this as an added waiver record rather
			// than a change to the source bill.
			InputParas = SetInputPara(InputParas,"DeductType","B"); // 减免类型 S：描述账单减免 B：后期加入的减免记录
			InputParas = SetInputPara(InputParas,"PutOutNo",DCRs.getString("PutOutNo")); // 出账号码
			InputParas = SetInputPara(InputParas,"STerm",DCRs.getInt("STerm")); // 减免期次
			InputParas = SetInputPara(InputParas,"AheadNum",DCRs.getInt("AheadNum")); // 提前还款次数
			InputParas = SetInputPara(InputParas,"BillType","19"); // 账单类型
			InputParas = SetInputPara(InputParas,"PayDate",DCRs.getString("PayDate"));
			InputParas = SetInputPara(InputParas,"SendDate",DCRs.getString("SendDate"));
	
			
			LoanBalance.SetLoanBalance(DCRs.getString("PutOutNo"), conn);
			InputParas = SetInputPara(InputParas,"Currency",LoanBalance.getCurrency()); // 币种
			InputParas = SetInputPara(InputParas,"OrgID",LoanBalance.getOrgID()); // 机构号码
			InputParas = SetInputPara(InputParas,"LoanTerm",LoanBalance.getLoanTerm()); // 贷款期限
			InputParas = SetInputPara(InputParas,"BusinessType",LoanBalance.getBusinessType()); // 产品类型
			InputParas = SetInputPara(InputParas,"GracePeriod",LoanBalance.getGracePeriod()); // 优惠期限
			// CustomerType is also passed here; HandFreePayAmount does not pass it.
			InputParas = SetInputPara(InputParas,"CustomerType",LoanBalance.getCustomerType()); // 客户类型
			InputParas = SetInputPara(InputParas,"BankCodeNo",LoanBalance.getBankCodeNo()); // 重组类型
			InputParas = SetInputPara(InputParas,"TopBusinessType",LoanBalance.getTopBusinessType()); // 产品类型
            
			double PayFeeInte = 0.0;double PayFeeCorp = 0.0;
			double ActualPayfeeInte = 0.0;double ActualFeeCorp = 0.0;
			double ActualPayAmount1= 0.0;
			// Reads the fee interest and fee principal still owed on the loan. If no
			// business_putout row exists, both stay 0 and no fee allocation happens.
			PreparedStatement PayFeeBalance = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
			PayFeeBalance.setString(1, DCRs.getString("PutOutNo"));
			ResultSet PayFeeRs = PayFeeBalance.executeQuery();
			if(PayFeeRs.next()){               //取出放款表中费用欠款金额
				PayFeeInte = PayFeeRs.getDouble("payfeeinte");
				PayFeeCorp = PayFeeRs.getDouble("payfeecorp");
			}
			
			if(PayFeeRs!=null){PayFeeRs.close();}
			if(PayFeeBalance!=null){PayFeeBalance.close();}
			
			//利息和罚息交易金额
			ActualPayAmount1 = DCRs.getDouble("ActualPayAmount1");
			if(ActualPayAmount1>0){
					if(ActualPayAmount1>PayFeeInte){
						ActualPayfeeInte = PayFeeInte;
						ActualPayAmount1-= PayFeeInte;
					}else{
						ActualPayfeeInte = ActualPayAmount1;
						ActualPayAmount1 = 0.00;
					}
			}
			// Fee principal is only touched when something is left and principal is owed. In the
			// first step, a fee interest of 0 yields ActualPayfeeInte 0 and leaves the amount
			// unchanged.
			if(ActualPayAmount1>0 && PayFeeCorp>0){
					if(ActualPayAmount1> PayFeeCorp){
						ActualFeeCorp = PayFeeCorp;
						ActualPayAmount1-= PayFeeCorp;
					}else{
						ActualFeeCorp = ActualPayAmount1;
						ActualPayAmount1 = 0.00;
					}
			}
			
			
			// The allocated fee amounts travel in the map so the bill and status calculations can
			// use them.
			InputParas = SetInputPara(InputParas,"ActualFeeCorp",ActualFeeCorp); //费用本金
			InputParas = SetInputPara(InputParas,"ActualPayfeeInte",ActualPayfeeInte); //费用利息
			
			// Subtracts the allocated amounts from business_putout right away, outside the batches
			// and before CalcLoanPay. In the example above, 100 comes off PayFeeInte and 50 off
			// PayFeeCorp.
			PreparedStatement updatePayAmounts = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");
			updatePayAmounts.setDouble(1, ActualPayfeeInte);//更新欠款利息
			updatePayAmounts.setDouble(2, ActualFeeCorp);//更新欠款本金
			updatePayAmounts.setString(3, DCRs.getString("PutOutNo"));
			updatePayAmounts.executeUpdate();
			updatePayAmounts.close();
			
			
			// 计提账单
			CalcLoanPay CalcLoanPay = new CalcLoanPay();
			// Uses the IRR status calculation, then queues the status update. The bill is queued
			// as an insert and the balance as an update.
			CalcLoanPay.CalcBackBill(InputParas,BackBill);
			CalcLoanPay.CalcLoanIRRBackStatus(InputParas,LoanBackStatus);
			LoanBackStatus.UpdateSql();
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			// 回传账务数据
			LedgerDeal(LedgerDetail,LedgerGeneral,InputParas,register("LoanBalance",LoanBalance).register("BackBill",BackBill));
			// The new bill and status are executed before the balance, and both ledger batches
			// before the general ledger refresh.
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			BackBill.executeBatch();
			UpdateLedgerGeneral UpdateLedgerGeneral =new UpdateLedgerGeneral();
			// The loan-wide general ledger refresh again runs last, after all batches.
			UpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(InputParas,"PutOutNo"), conn);
		}

		// The helpers and the bill query are closed whether or not the source bill was found.
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(DCRs != null) DCRs.close();
		if(DCPs != null) DCPs.close();
		
	}
	
	
}

package com.velvora.account.impl.dao;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Repayment handlers working on Back_Bill. Each public handler reads one bill by its number
 * (para1) and a required status, and changes nothing when no row matches.
 */
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	
	/**
	 * 支付服务费：以新生成的单据号插入还款单据
	 */
	public void IRRHandPayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenInsertBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// Only a bill with BillStatus '0' is picked up. Any other status or a missing bill leaves
		// the call without effect.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// A fresh bill number is drawn for the inserted row. The source bill para1 is only
			// read here and is not passed on in the parameters.
			String BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			// SerialNo is ModelKey followed by the new bill number, so "T1" and "000123" give
			// "T1000123".
			String SerialNo=ModelKey+BillNo;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", BillNo);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			// This handler alone passes DeductType "B"; the other handlers pass "S".
			InputPara=SetInputPara(InputPara, "DeductType", "B");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			// The loan is looked up by the bill's PutOutNo. The currency, organisation, type and
			// grace fields that follow come from the loan, not from Back_Bill.
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			// Must run after every field is in the map, since the bill is filled from it.
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			// The ledger step receives the loan balance and the bill under the names "LoanBalance"
			// and "BackBill".
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			// The general ledger is refreshed for the loan only after the bill and ledger batches
			// have been executed.
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		// Reached whether or not a bill row was found.
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 支付服务费：核对余额后更新原还款单据
	 */
	public void HandPayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// Same status filter as the insert variant: only a bill with BillStatus '0' is updated.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The check runs before any bill, balance or ledger statement is executed, so a true
			// result throws with nothing written.
			if(checkBalance(Result.getString("PutOutNo"),Result.getString("InteSubjectNo"),Result.getDouble("ActualConsultFee"),  SqlCon))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			// SerialNo is built from the existing bill number, so the same ModelKey and bill
			// always give the same SerialNo.
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
		
	/**
	 * 提前还款支付服务费：对已处理的单据插入一条新的还款单据
	 */
	public void IRRHandPrePayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		BackBill.OpenInsertBackBill(SqlCon);		
		// Unlike the other handlers, this reads a bill whose BillStatus is '1'. No balance check
		// is made before a new bill is inserted for it.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			// BillNo and SerialNo are both ModelKey plus the source bill number, so "T1" and
			// "B001" give "T1B001" for each. Calling again with the same key and bill yields the
			// same number.
			InputPara=SetInputPara(InputPara, "BillNo", SerialNo);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			// The inserted bill always gets type "00", whatever type the source bill has.
			InputPara=SetInputPara(InputPara, "BillType", "00");
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			// Both prepayment handlers also pass PayAmount1 and its actual amount, which the plain
			// fee handlers do not.
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			// The row goes in as a new bill under the derived BillNo; the source bill is not
			// updated here.
			BackBill.InsertBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 提前还款支付服务费：核对余额后更新原还款单据
	 */
	public void HandPrePayConFee(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		String low1="";
		LedgerDetail LedgerDetail=new LedgerDetail();
		LedgerGeneral LedgerGeneral=new LedgerGeneral();
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		LedgerDetail.OpenInsertLedgerDetail(SqlCon);
		LedgerGeneral.OpenUpAndInLedgerGeneral(SqlCon);
		// This variant updates the bill it reads, so it requires BillStatus '0' rather than '1'.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The loan balance is loaded before the checks because the subject choice needs
			// TopBusinessType and BankCodeNo. It is loaded again below for the same PutOutNo.
			LoanBalance.SetLoanBalance(Result.getString("PutOutNo"),  SqlCon);
			// 按业务大类与资金方选择核对的科目
			if("020".equals(LoanBalance.getTopBusinessType())&&"RL20151210000001".equals(LoanBalance.getBankCodeNo()))
			{
				// Which ledger subjects are checked depends on the loan. When the top business
				// type is "020" and the bank code equals this one value, the 112205xxx subjects
				// are used. Every other loan is checked against the 112201xxx subjects. Both the
				// consult fee and PayAmount1 must pass, and a true result from either check aborts
				// before anything is written.
				if(checkBalance(Result.getString("PutOutNo"),"112205006",Result.getDouble("ActualConsultFee"),  SqlCon))          
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(Result.getString("PutOutNo"),"112205005",Result.getDouble("ActualPayAmount1"),  SqlCon))   
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}else{
				if(checkBalance(Result.getString("PutOutNo"),"112201006",Result.getDouble("ActualConsultFee"),  SqlCon))  
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				if(checkBalance(Result.getString("PutOutNo"),"112201005",Result.getDouble("ActualPayAmount1"),  SqlCon))
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			// The balance is reloaded for the same PutOutNo already used for the subject check.
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "DisDate",LoanBalance.getDisDate());	//发放日期
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			
			InputPara=SetInputPara(InputPara, "ConsultFee", Result.getDouble("ConsultFee"));	// 咨询费
			InputPara=SetInputPara(InputPara, "ActualConsultFee", Result.getDouble("ActualConsultFee"));//实收咨询费
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			InputPara=SetInputPara(InputPara, "TopBusinessType", LoanBalance.getTopBusinessType());//业务大类
			InputPara=SetInputPara(InputPara, "TranSchannel", Result.getString("transchannel"));//交易渠道
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			this.LedgerDeal(LedgerDetail, LedgerGeneral, InputPara, register("LoanBalance", LoanBalance).register("BackBill", BackBill));
			BackBill.executeBatch();
			LedgerDetail.executeBatch();
			LedgerGeneral.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LedgerDetail.close();
		LedgerGeneral.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * Returns the next value of the SEQ_CLEAN sequence on the given connection.
	 */
	private String getAccountNo(Connection SqlCon) throws Exception{
		return StringTools.getSequence(SqlCon, "SEQ_CLEAN");
	}
	
	/**
	 * 核对还款数据后更新还款单据、还款状态与贷款余额
	 */
	public void HandPayAccDC(String ModelKey,String para1,String para2,Connection SqlCon) throws Exception{
		String low1="";
		LoanBalance LoanBalance=new LoanBalance();
		BackBill BackBill=new BackBill();
		LoanBackStatus LoanBackStatus=new LoanBackStatus();
		BackBill.OpenUpdateBackBill(SqlCon);
		LoanBackStatus.OpenUpdateSql(SqlCon);
		LoanBackStatus.OpenInsertLoanBackStatus(SqlCon);
		LoanBalance.OpenUpdateLoanBalance(SqlCon);
		// Currency is read from the bill but not used; the map takes it from the loan balance.
		PreparedStatement sPStat=SqlCon.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		sPStat.setString(1, para1);
		ResultSet Result=sPStat.executeQuery();
		if(Result.next()){
			// The check takes the term, the ahead number and the six actual amounts of the bill. A
			// true result throws before any update is made.
			if(check(Result.getString("PutOutNo"), Result.getInt("STerm"), Result.getInt("AheadNum"), Result.getDouble("ActualOverdueCorp"), Result.getDouble("ActualInte"), Result.getDouble("ActualInnerInte"), Result.getDouble("ActualOutInte"), Result.getDouble("ActualInnerInteFine"), Result.getDouble("ActualOutInteFine"), SqlCon))
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			String SerialNo=ModelKey+para1;
			HashMap InputPara=new HashMap<String, AttributeField>();
			InputPara=SetInputPara(InputPara, "TransNo", ModelKey);
			InputPara=SetInputPara(InputPara, "BillNo", para1);
			InputPara=SetInputPara(InputPara, "SerialNo", SerialNo);
			InputPara=SetInputPara(InputPara, "AccDate", Result.getString("AccDate"));
			InputPara=SetInputPara(InputPara, "DeductType", "S");	
			InputPara=SetInputPara(InputPara, "PutOutNo", Result.getString("PutOutNo"));
			InputPara=SetInputPara(InputPara, "STerm", Result.getInt("STerm"));
			InputPara=SetInputPara(InputPara, "AheadNum", Result.getInt("AheadNum"));
			InputPara=SetInputPara(InputPara, "BillType", Result.getString("BillType"));
			InputPara=SetInputPara(InputPara, "PayDate", Result.getString("PayDate"));
			InputPara=SetInputPara(InputPara, "SendDate", Result.getString("SendDate"));
			LoanBalance.SetLoanBalance(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
			// Currency is taken from the loan balance, not from the bill's own Currency column.
			InputPara=SetInputPara(InputPara, "Currency",LoanBalance.getCurrency());	//币种
			InputPara=SetInputPara(InputPara, "OrgID", LoanBalance.getOrgID());	//业务机构
			InputPara=SetInputPara(InputPara, "LoanTerm", LoanBalance.getLoanTerm());	//贷款期限
			InputPara=SetInputPara(InputPara, "BusinessType", LoanBalance.getBusinessType());	//业务品种
			InputPara=SetInputPara(InputPara, "GracePeriod", LoanBalance.getGracePeriod());	//宽限期
			InputPara=SetInputPara(InputPara, "PayInte", Result.getDouble("PayInte"));
			InputPara=SetInputPara(InputPara, "ActualInte", Result.getDouble("ActualInte"));
			InputPara=SetInputPara(InputPara, "PayInnerInte", Result.getDouble("PayInnerInte"));
			InputPara=SetInputPara(InputPara, "ActualInnerInte", Result.getDouble("ActualInnerInte"));
			InputPara=SetInputPara(InputPara, "PayOverdueCorp", Result.getDouble("PayOverdueCorp"));
			InputPara=SetInputPara(InputPara, "PayOutInte", Result.getDouble("PayOutInte"));
			InputPara=SetInputPara(InputPara, "ActualOverdueCorp", Result.getDouble("ActualOverdueCorp"));
			InputPara=SetInputPara(InputPara, "ActualOutInte", Result.getDouble("ActualOutInte"));
			InputPara=SetInputPara(InputPara, "PayInnerInteFine", Result.getDouble("PayInnerInteFine"));
			InputPara=SetInputPara(InputPara, "PayOutInteFine", Result.getDouble("PayOutInteFine"));
			InputPara=SetInputPara(InputPara, "ActualInnerInteFine", Result.getDouble("ActualInnerInteFine"));
			InputPara=SetInputPara(InputPara, "ActualOutInteFine", Result.getDouble("ActualOutInteFine"));
			InputPara=SetInputPara(InputPara, "ActualPayAmount1", Result.getDouble("ActualPayAmount1"));
			InputPara=SetInputPara(InputPara, "PayAmount1", Result.getDouble("PayAmount1"));
			InputPara=SetInputPara(InputPara, "BankCodeNo", LoanBalance.getBankCodeNo());
			InputPara=SetInputPara(InputPara, "PayMoney", Result.getDouble("PayMoney"));
			InputPara=SetInputPara(InputPara, "ActualPayMoney", Result.getDouble("ActualPayMoney"));
			InputPara=SetInputPara(InputPara, "CustomerType", LoanBalance.getCustomerType());
			
			CalcLoanPay CalcLoanPay=new CalcLoanPay();
			CalcLoanPay.CalcBackBill(InputPara, BackBill);
			// The bill, the repayment status and the loan balance are all computed from the same
			// parameter map, so every field they read must be set above. No ledger detail is
			// written here; only the general ledger is refreshed at the end.
			CalcLoanPay.CalcLoanBackStatus(InputPara, LoanBackStatus);
			CalcLoanPay.CalcLoanBalance(InputPara, LoanBalance);
			LoanBackStatus.UpdateSql();
			BackBill.UpdateBackBill();
			LoanBalance.UpdateLoanBalance();
			BackBill.executeBatch();
			LoanBackStatus.executeBatch();
			LoanBalance.executeBatch();
			UpdateLedgerGeneral LedgerGeneralUpdate=new UpdateLedgerGeneral();
			LedgerGeneralUpdate.HandLedgerGeneral(this.getStringInputPara(InputPara, "PutOutNo"),  SqlCon);
		}
		BackBill.close();
		LoanBackStatus.close();
		LoanBalance.close();
		if(Result!= null)
			Result.close();
		if(sPStat != null) 
			sPStat.close();
	}
	
	/**
	 * 以默认类型 "10" 调用批量处理
	 */
	public void BatchPayAcc(String ModelKey,String para1, Connection SqlCon) throws Exception{
		// Uses "10" as the type argument of the four-argument BatchPayAcc.
		BatchPayAcc( ModelKey, para1, "10", SqlCon);
	}
	
}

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
 * Fee-repayment and repayment-posting handlers. Each one reads a single Back_Bill row by BillNo
 * and BillStatus, copies its columns and the loan balance into inputMap, lets CalcLoanPay fill the
 * entity objects, queues the writes, flushes the batches and then updates LedgerGeneral for the
 * same PutOutNo.
 */
public class TransPayHandFreePayAmount_200601  extends TransProvider implements TransactionImpl {
	
	/**
	 * 一次性付款手续费处理（利率转换追身）
	 */
	public void IRRHandPayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenInsertBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		// When no row matches the BillNo and status, nothing is calculated or written, and the
		// method just closes its statements and returns.
		if (rs.next()) {

			// A fresh bill number comes from DBFunction.getSerialNo, and the computed bill is
			// inserted as a new Back_Bill row. The selected row itself is not updated by this
			// method.
			String ActualBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo=TransNo+ActualBillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",ActualBillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			// This path passes DeductType "B", and all other handlers here pass "S". CalcLoanPay
			// receives the value through inputMap.
			inputMap=SetInputPara(inputMap,"DeductType","B");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			// These values come from the LoanBalance loaded by PutOutNo just above, so
			// SetLoanBalance must run before any of these reads.
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			
			// getDouble yields 0.0 for an SQL NULL, so a missing fee reaches CalcLoanPay as zero
			// rather than failing.
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*插入还款表*/
			BB.InsertBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			// The batches are executed only after every write has been queued. The detail and
			// general ledger rows are sent after the Back_Bill change.
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			// This runs after the batches on the same connection, so it sees the rows just
			// written. Moving it above the executeBatch calls would make it read stale data.
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 一次性付款手续费处理
	 */
	public void HandPayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel " + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			
			/*判断是否重复制单*/
			if(this.checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"), rs.getDouble("ActualConsultFee"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// Here the serial number is TransNo followed by the existing BillNo, and the Back_Bill
			// row is updated in place rather than inserted.
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*更新还款表*/
			BB.UpdateBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}	
	
	/**
	 * 提前归还手续费处理（利率转换追身）
	 */
	public void IRRHandPrePayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		String sMsg="";

		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		// The insert statement is opened as well as the update, because this path queues its
		// result with InsertBackBill.
		BB.OpenInsertBackBill(conn);

		PreparedStatement ps = conn.prepareStatement(
				  "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " 
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			// The BillNo parameter is set to the composite SerialNo rather than the incoming
			// BillNo. The row queued by InsertBackBill therefore carries TransNo plus BillNo, for
			// example "0601" + "000123" gives "0601000123".
			inputMap=SetInputPara(inputMap,"BillNo",SerialNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			// BillType is fixed at "00" here instead of being copied from the source row as the
			// other handlers do.
			inputMap=SetInputPara(inputMap,"BillType","00"); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*插入还款表*/
			BB.InsertBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 提前归还手续费处理
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		String sMsg="";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		
		BB.OpenUpdateBackBill(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		PreparedStatement ps = conn.prepareStatement(
				  "Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel " 
				+ " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			// The loan balance is loaded before the duplicate check because the branch below reads
			// TopBusinessType and BankCodeNo from it.
			LB.SetLoanBalance(rs.getString("PutOutNo"),conn);
			/*判断是否重复制单*/
			if("020".equals(LB.getTopBusinessType())&& "RL20151210000001".equals(LB.getBankCodeNo())){
			    if(this.checkBalance(rs.getString("PutOutNo"),"112205006", rs.getDouble("ActualConsultFee"), conn)){
				    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			if(this.checkBalance(rs.getString("PutOutNo"),"112205005", rs.getDouble("ActualPayAmount1"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}	
			}else{
				if(this.checkBalance(rs.getString("PutOutNo"),"112201006", rs.getDouble("ActualConsultFee"), conn)){
				    throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			    if(this.checkBalance(rs.getString("PutOutNo"),"112201005", rs.getDouble("ActualPayAmount1"), conn)){
			    	throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			    }	
			}
			
			
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"DisDate",LB.getDisDate());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			
			inputMap=SetInputPara(inputMap,"ConsultFee",rs.getDouble("ConsultFee"));
			inputMap=SetInputPara(inputMap,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			inputMap=SetInputPara(inputMap,"TopBusinessType",LB.getTopBusinessType());
			inputMap=SetInputPara(inputMap,"TranSchannel",rs.getString("transchannel"));
			
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			calc.CalcBackBill(inputMap, BB);
			
			/*更新还款表*/
			BB.UpdateBackBill();
				
			/*更新贷款余额表*/
			LB.UpdateLoanBalance();
				
			/*更新分户账表*/
			LedgerDeal(LD,LG,inputMap,register("LoanBalance", LB).register("BackBill", BB));
			
			BB.executeBatch();
			LD.executeBatch();
			LG.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LD.close();
		LG.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}
	
	/**
	 * 从数据库序列SEQ_CLEAN取下一个号
	 */
	private String getAccountNo(Connection conn)throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/**
	 * 还款处理：更新还款表、还款情况表和贷款余额表
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String Value,Connection conn) throws Exception{ 
		String sMsg="";
		LoanBalance LB = new LoanBalance();
		BackBill BB= new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		
		BB.OpenUpdateBackBill(conn);
		// Both the update and the insert statements are opened for LoanBackStatus. Which one is
		// used is left to the LoanBackStatus object.
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,"
				+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"
				+ "PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney" + 
				" FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		
		if (rs.next()) {
			/*判断是否重复制单*/
			if(this.check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),
					rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),
					rs.getDouble("ActualOutInteFine"), conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			String SerialNo=TransNo+BillNo;
			
			HashMap inputMap = new HashMap<String,AttributeField>();
			/*输入参数*/
			inputMap=SetInputPara(inputMap,"TransNo",TransNo);
			inputMap=SetInputPara(inputMap,"BillNo",BillNo);
			inputMap=SetInputPara(inputMap,"SerialNo",SerialNo);

			inputMap=SetInputPara(inputMap,"AccDate",rs.getString("AccDate")); 
			inputMap=SetInputPara(inputMap,"DeductType","S");
			inputMap=SetInputPara(inputMap, "PutOutNo",rs.getString("PutOutNo"));
			inputMap=SetInputPara(inputMap, "STerm", rs.getInt("STerm"));
			inputMap=SetInputPara(inputMap, "AheadNum", rs.getInt("AheadNum"));
			inputMap=SetInputPara(inputMap,"BillType",rs.getString("BillType")); 
			inputMap=SetInputPara(inputMap,"PayDate",rs.getString("PayDate"));
			inputMap=SetInputPara(inputMap,"SendDate",rs.getString("SendDate"));
			/*通过借据好将贷款余额表中的数据赋值到输入参数中*/
			LB.SetLoanBalance(getStringInputPara(inputMap, "PutOutNo"),conn);
			inputMap=SetInputPara(inputMap,"Currency",LB.getCurrency() );
			inputMap=SetInputPara(inputMap,"OrgID",LB.getOrgID());
			inputMap=SetInputPara(inputMap, "LoanTerm", LB.getLoanTerm());
			inputMap=SetInputPara(inputMap,"BusinessType",LB.getBusinessType());
			inputMap=SetInputPara(inputMap,"GracePeriod",LB.getGracePeriod());
			
			inputMap=SetInputPara(inputMap,"PayInte",rs.getDouble("PayInte"));
			inputMap=SetInputPara(inputMap,"ActualInte",rs.getDouble("ActualInte"));
			inputMap=SetInputPara(inputMap,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputMap=SetInputPara(inputMap,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputMap=SetInputPara(inputMap,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputMap=SetInputPara(inputMap,"PayOutInte",rs.getDouble("PayOutInte"));
			inputMap=SetInputPara(inputMap,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputMap=SetInputPara(inputMap,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputMap=SetInputPara(inputMap,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputMap=SetInputPara(inputMap,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputMap=SetInputPara(inputMap,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputMap=SetInputPara(inputMap,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputMap=SetInputPara(inputMap,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputMap=SetInputPara(inputMap,"PayAmount1",rs.getDouble("PayAmount1"));
			inputMap=SetInputPara(inputMap,"BankCodeNo",LB.getBankCodeNo());
			inputMap=SetInputPara(inputMap,"PayMoney",rs.getDouble("PayMoney"));
			inputMap=SetInputPara(inputMap,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputMap=SetInputPara(inputMap,"CustomerType",LB.getCustomerType());
			/*计算还款表、还款情况汇总表数据*/
			CalcLoanPay calc=new CalcLoanPay();
			// The Calc calls fill BB, LBS and LB, and the Update calls then queue those values, so
			// all calculations must run before the updates.
			calc.CalcBackBill(inputMap, BB);
			calc.CalcLoanBackStatus(inputMap, LBS);
			calc.CalcLoanBalance(inputMap, LB);
			
			/*更新还款情况表、还款表、贷款余额表*/
			LBS.UpdateSql();
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();
			// This path flushes LoanBalance as its own batch and makes no ledger-detail postings,
			// unlike the fee handlers.
			BB.executeBatch();
			LBS.executeBatch();
			LB.executeBatch();
			/*最后更新LedgerGeneral表*/
			UpdateLedgerGeneral UG=new UpdateLedgerGeneral();
			UG.HandLedgerGeneral(getStringInputPara(inputMap, "PutOutNo"), conn);
		}
		BB.close();
		LBS.close();
		LB.close();
		if (rs != null) rs.close();
		if (ps != null) ps.close();		
	}

	/**
	 * 批量扣款，以类型 "10" 调用四参数的 BatchPayAcc
	 * @param sSerialNo
	 * @param sAccDate
	 * @param conn
	 * @throws Exception
	 */
	public void BatchPayAcc(String sSerialNo,String sAccDate,Connection conn) throws Exception{
		// The three-argument form always uses type "10". Callers that need another type call the
		// four-argument overload directly.
		BatchPayAcc(sSerialNo, sAccDate, "10", conn);
	}
}

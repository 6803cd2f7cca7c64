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
 * 还款类交易处理类，调用CalcLoanPay计算各表的应还信息，以便存储入库
 */
public class TransPayHandFreePayAmount_200603 extends TransProvider implements TransactionImpl{

	/**********************************************************************************************************************************
	* 实现功能     			= 处理待扣款的费用信息，按新生成的单据号插入还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	
	public void IRRHandPayConFee(String transNo, String billNo, String extraPara, Connection con) throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenInsertBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		// Only bills with BillStatus '0' are processed. If nothing matches, the method only closes
		// its resources and returns.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// A fresh bill number is drawn here, so this method inserts a new Back_Bill row
			// instead of updating the original. SerialNo2 is transNo followed by that number; for
			// example, transNo "T1" and number "000123" give "T1000123".
			String SerialNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			// DeductType is "B" only in this method. The other methods in this class pass "S".
			hmContext = SetInputPara (hmContext,"DeductType","B");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
			
			// SetLoanBalance must run before the lb getters below, because their values are copied
			// into the context that CalcBackBill reads.
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			// getDouble returns 0 when the column is SQL NULL, so a missing fee reaches the
			// calculation as 0.0 rather than null.
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始计算
			CalcLoanPay clp = new CalcLoanPay();
			// CalcBackBill fills bb from the context. Every key it needs must therefore already be
			// set above, and later changes to hmContext do not reach bb.
			clp.CalcBackBill(hmContext, bb);
			
			// 正式入库 
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			// The general ledger pass for this PutOutNo runs after all batches have been executed,
			// so it comes after every write made above.
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理已申请待扣款的费用信息，更新原还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void HandPayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		// Only bills with BillStatus '0' are processed. If no row matches, nothing is checked or
		// written.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			if(checkBalance(rs.getString("PutOutNo"),rs.getString("InteSubjectNo"),rs.getDouble("ActualConsultFee"),con)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The original billNo is kept as BillNo, so UpdateBackBill targets the same row that
			// was read above.
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
			
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始计算
			CalcLoanPay clp = new CalcLoanPay();
			// The result is written back into the existing row by UpdateBackBill, not inserted.
			clp.CalcBackBill(hmContext, bb);
			
			// 正式入库 
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理已入账单据的提前还款费信息，以 transNo+billNo 为单据号插入新的还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void IRRHandPrePayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		// Both the update and the insert handlers are opened on the same BackBill before any
		// statement is prepared.
		bb.OpenInsertBackBill(con);
		
		// Only bills with BillStatus '1' are picked up here, while the other methods read
		// BillStatus '0'. If no row matches, nothing is written and the method only closes its
		// resources.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;

			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			// BillNo and SerialNo are both transNo followed by billNo. The inserted bill therefore
			// gets a key different from the source bill. Running twice with the same transNo and
			// billNo produces the same BillNo both times.
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			// BillType is fixed to "00" here rather than copied from the source row, so the
			// inserted bill does not inherit the source bill's type.
			hmContext = SetInputPara (hmContext,"BillType","00");
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
	
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			// The calculated bill is written with InsertBackBill, under the BillNo transNo+billNo
			// set in the context.
			clp.CalcBackBill(hmContext, bb);
			
			bb.InsertBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
	
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 处理交易已申请待扣款的提前还款费信息，校验余额后更新原还款单据
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LEDGER_DETAIL
	**********************************************************************************************************************************/
	public void HandPrePayConFee(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LedgerDetail 			ld = new LedgerDetail();
		LedgerGeneral 			lg = new LedgerGeneral();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		//开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		// Only bills with BillStatus '0' are processed. If nothing matches, no check runs and
		// nothing is written.
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			lb.SetLoanBalance(rs.getString("PutOutNo"), con);
			// Calling equals on the constants means a null TopBusinessType or BankCodeNo does not
			// throw; it falls through to the else branch.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				// Both the fee and PayAmount1 checks must return false before anything is computed
				// or written. The first check that returns true aborts the transaction.
				if(checkBalance(rs.getString("PutOutNo"),"112205006",rs.getDouble("ActualConsultFee"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112205005",rs.getDouble("ActualPayAmount1"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				if(checkBalance(rs.getString("PutOutNo"),"112201006",rs.getDouble("ActualConsultFee"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				if(checkBalance(rs.getString("PutOutNo"),"112201005",rs.getDouble("ActualPayAmount1"),con)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;
			
			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			// BillNo stays the original billNo so that UpdateBackBill hits the row read above,
			// while SerialNo is transNo followed by billNo.
			hmContext = SetInputPara (hmContext,"BillNo",billNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));
	
			// The balance is loaded again here from the PutOutNo stored in the context, and the
			// values copied below come from this load.
			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency());
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"DisDate",lb.getDisDate());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());
			hmContext = SetInputPara (hmContext,"ConsultFee",rs.getDouble("ConsultFee"));
			hmContext = SetInputPara (hmContext,"ActualConsultFee",rs.getDouble("ActualConsultFee"));
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			hmContext = SetInputPara (hmContext,"TopBusinessType",lb.getTopBusinessType());
			hmContext = SetInputPara (hmContext,"TranSchannel",rs.getString("transchannel"));
		
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			clp.CalcBackBill(hmContext, bb);
			
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 正常处理账务并输出
			LedgerDeal(ld,lg,hmContext, register("LoanBalance",lb).register("BackBill",bb));
			
			// 提交并更新
			bb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(ld != null) ld.close(); ld = null;
		if(lg != null) lg.close(); lg = null;
	
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}
	
	/**
	 * Draws the next value of the SEQ_CLEAN sequence through the given connection.
	 */
	private String getAccountNo(Connection con) throws Exception {
		return StringTools.getSequence(con, "SEQ_CLEAN");
	}
	
	/**********************************************************************************************************************************
	* 实现功能     			= 根据还款单据计算还款单据、还款状态及分户余额并更新
	* 输入参数      		= transNo,billNo,String extraPara,connection
	* 输出参数      		= 无
	* 关联表       			= LOAN_BALANCE,BACK_BILL,LOAN_BACK_STATUS
	**********************************************************************************************************************************/
	public void HandPayAccDC(String transNo, String billNo, String extraPara, Connection con)
	                           throws Exception {
		// 参数
		String BillType = "";
		
		LoanBackStatus			lbs = new LoanBackStatus();
		LoanBalance 			lb = new LoanBalance();
		BackBill 				bb = new BackBill();
		
		// 开始处理分户\台账\还款等业务
		bb.OpenUpdateBackBill(con);
		lbs.OpenUpdateSql(con);
		lbs.OpenInsertLoanBackStatus(con);
		lb.OpenUpdateLoanBalance(con);
		
		// 根据billno查询bill表的数据
		PreparedStatement ps = con.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,"
				+"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, billNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			// 校验
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"),rs.getDouble("ActualOutInte"),rs.getDouble("ActualInnerInteFine"),rs.getDouble("ActualOutInteFine"),con)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
			String SerialNo = billNo;
			String SerialNo2 = transNo + SerialNo;
			// 获取分户信息
			HashMap<String, AttributeField> hmContext = null;

			hmContext = new HashMap<String, AttributeField>();
			hmContext = SetInputPara (hmContext,"TransNo",transNo);
			hmContext = SetInputPara (hmContext,"BillNo",SerialNo);
			hmContext = SetInputPara (hmContext,"SerialNo",SerialNo2);
			hmContext = SetInputPara (hmContext,"AccDate",rs.getString("AccDate"));
			hmContext = SetInputPara (hmContext,"DeductType","S");
			hmContext = SetInputPara (hmContext,"PutOutNo",rs.getString("PutOutNo"));
			// STerm and AheadNum are passed on as integers; getInt returns 0 when the column is
			// SQL NULL.
			hmContext = SetInputPara (hmContext,"STerm",rs.getInt("STerm"));
			hmContext = SetInputPara (hmContext,"AheadNum",rs.getInt("AheadNum"));
			hmContext = SetInputPara (hmContext,"BillType",rs.getString("BillType"));
			hmContext = SetInputPara (hmContext,"PayDate",rs.getString("PayDate"));
			hmContext = SetInputPara (hmContext,"SendDate",rs.getString("SendDate"));

			lb.SetLoanBalance(getStringInputPara(hmContext,"PutOutNo"), con);
			hmContext = SetInputPara (hmContext,"Currency",lb.getCurrency()); 
			hmContext = SetInputPara (hmContext,"OrgID",lb.getOrgID());
			hmContext = SetInputPara (hmContext,"LoanTerm",lb.getLoanTerm());
			hmContext = SetInputPara (hmContext,"BusinessType",lb.getBusinessType());
			hmContext = SetInputPara (hmContext,"GracePeriod",lb.getGracePeriod());
			hmContext = SetInputPara (hmContext,"PayInte",rs.getDouble("PayInte"));
			hmContext = SetInputPara (hmContext,"ActualInte",rs.getDouble("ActualInte"));
			hmContext = SetInputPara (hmContext,"PayInnerInte",rs.getDouble("PayInnerInte"));
			hmContext = SetInputPara (hmContext,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			hmContext = SetInputPara (hmContext,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			hmContext = SetInputPara (hmContext,"PayOutInte",rs.getDouble("PayOutInte"));
			hmContext = SetInputPara (hmContext,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			hmContext = SetInputPara (hmContext,"ActualOutInte",rs.getDouble("ActualOutInte"));
			hmContext = SetInputPara (hmContext,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			hmContext = SetInputPara (hmContext,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			hmContext = SetInputPara (hmContext,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			hmContext = SetInputPara (hmContext,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			hmContext = SetInputPara (hmContext,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));	
			hmContext = SetInputPara (hmContext,"PayAmount1",rs.getDouble("PayAmount1"));
			hmContext = SetInputPara (hmContext,"BankCodeNo",lb.getBankCodeNo());	
			hmContext = SetInputPara (hmContext,"PayMoney",rs.getDouble("PayMoney"));
			hmContext = SetInputPara (hmContext,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			hmContext = SetInputPara (hmContext,"CustomerType",lb.getCustomerType());
			// 开始处理
			CalcLoanPay clp = new CalcLoanPay();
			// The back bill, the repayment status and the loan balance are all calculated from the
			// same context, so each sees the same amounts read from the bill.
			clp.CalcBackBill(hmContext, bb);
			clp.CalcLoanBackStatus(hmContext, lbs);
			clp.CalcLoanBalance(hmContext, lb);
			
			// 正式更新
			lbs.UpdateSql();
			bb.UpdateBackBill();
			lb.UpdateLoanBalance();
			
			// 提交并更新
			bb.executeBatch();
			lbs.executeBatch();
			// Unlike the fee methods, this method executes the loan balance batch itself and
			// writes no ledger detail rows. Only the general ledger pass below touches the ledger.
			lb.executeBatch();
			
			// 处理总账	
			UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
			ulg.HandLedgerGeneral(getStringInputPara(hmContext,"PutOutNo"), con);
		}
		
		//收尾
		if(bb != null) bb.close(); bb = null;
		if(lbs != null) lbs.close(); lbs = null;
		if(lb != null) lb.close(); lb = null;
		
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}	
	
	// 以默认参数 "10" 调用四参数的 BatchPayAcc
	public void BatchPayAcc(String transNo,String billNo,Connection con) throws Exception {
		BatchPayAcc(transNo,billNo,"10",con);
	}
	
}

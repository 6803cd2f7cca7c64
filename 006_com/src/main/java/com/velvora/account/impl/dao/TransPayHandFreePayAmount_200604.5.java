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
 * Manual repayment transactions on Back_Bill. Each public method reads one bill by number and
 * status. If no row matches, it writes nothing and only closes what it opened. Every write goes
 * through the passed connection, and no method commits or rolls back, so the caller owns the
 * transaction.
 */
public class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl {

	/** 
	 * IRR手工代扣咨询费，新增一笔还款记录
	 */
	
	public void IRRHandPayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		//新还款流水号
		String OutTermNo = "";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		// IRR manual consult-fee deduction. A bill still in status '0' is the source, and the
		// result is a new Back_Bill record rather than a change to that bill.
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenInsertBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{
			//生成一笔还款流水号码
			OutTermNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			//设置流水唯一编号
			String SerialNo = TransNo + OutTermNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			// The new record takes a fresh bill number from the Back_Bill serial, not the passed
			// BillNo, so the source row is not touched by this method. SerialNo joins TransNo with
			// that number, e.g. "T1" and "0005" give "T10005". DeductType is 'B' here and 'S' in
			// every other method.
			hs = SetInputPara(hs,"TransNo",TransNo);
			hs = SetInputPara(hs,"BillNo",OutTermNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","B");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			// The loan is looked up by the bill's PutOutNo, and it must be loaded before any of
			// the loan getters below are read.
			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "BusinessType", accountloan.getBusinessType());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));
			
			CalcLoanPay p = new CalcLoanPay();
			// CalcBackBill fills the bill object from the collected parameters, so every parameter
			// must be set before this call, and the call must come before InsertBackBill.
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.InsertBackBill();
			accountloan.UpdateLoanBalance();
			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			// The general ledger refresh below runs only after all three batches have been
			// executed on this connection.
			accountgeneral.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}


	/** 
	 * 手工代扣咨询费
	 */
	
	public void HandPayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		String OutTermNo = "";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,InteSubjectNo,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{
			//校验余额，防止重复处理
			if (checkBalance(rsBackBill.getString("PutOutNo"), rsBackBill.getString("InteSubjectNo"), rsBackBill.getDouble("ActualConsultFee"), conn)) {
				// checkBalance is given the bill's PutOutNo, InteSubjectNo and actual consult fee.
				// A true result throws before any update or ledger entry is queued, so the same
				// bill is not posted twice.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//流水唯一编号
			String SerialNo = TransNo + BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			// Unlike the IRR variant, the passed BillNo is reused and the existing row is updated.
			// So for a given TransNo and BillNo, SerialNo is always the same string.
			hs = SetInputPara(hs,"BillNo",BillNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "BusinessType", accountloan.getBusinessType());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));
			
			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();
			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	//IRR手工提前还款，按已处理的还款记录新增一笔还款记录
	public void IRRHandPrePayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		String OutTermNo="";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		// The bill object is opened for both update and insert. Only InsertBackBill is called
		// below.
		accountbill.OpenInsertBackBill(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='1' ");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		// The source must already be in status '1'. A bill still in status '0' is not picked up by
		// this method.
		if(rsBackBill.next())
		{
			//设置流水唯一编号
			String SerialNo = TransNo + BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			// The new record's bill number is the same string as SerialNo, TransNo followed by
			// BillNo, e.g. "T1" and "B9" give "T1B9". Repeating a call with the same pair yields
			// the same bill number.
			hs = SetInputPara(hs,"BillNo",SerialNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			// The bill type is fixed to "00" instead of being copied from the source bill.
			hs = SetInputPara(hs,"BillType","00");
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			// The prepayment variants also pass PayAmount1 and ActualPayAmount1, so the
			// calculation sees that amount as well as the consult fee.
			hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
			hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			//设置客户类型
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));

			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.InsertBackBill();
			accountloan.UpdateLoanBalance();

			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));

			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();

			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill   != null ) rsBackBill.close();
		if(psBackBill   != null ) psBackBill.close();
				
	}
	
	//手工提前还款
	public void HandPrePayConFee(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		String OutTermNo="";
		//数据库接口对象
		LedgerDetail accountdetail = new LedgerDetail();
		LedgerGeneral accountgeneral = new LedgerGeneral();
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		accountdetail.OpenInsertLedgerDetail(conn);
		accountgeneral.OpenUpAndInLedgerGeneral(conn);
		//取出还款表数据
		PreparedStatement psBackBill = conn.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel  FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{	
			// The loan is loaded before the duplicate checks because the subject codes to check
			// depend on its TopBusinessType and BankCodeNo. It is loaded again further down for
			// the parameters.
			accountloan.SetLoanBalance(rsBackBill.getString("PutOutNo"),conn);
			//按业务类型和银行选择校验的科目，防止重复处理
			if ("020".equals(accountloan.getTopBusinessType()) && "RL20151210000001".equals(accountloan.getBankCodeNo())) {
				// Only top business type "020" combined with that exact bank code uses the 112205
				// subject pair. Every other loan uses the 112201 pair. Both the fee and PayAmount1
				// are checked, and either one returning true throws before anything is written.
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}						
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112205005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}	
			} else {
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201006", rsBackBill.getDouble("ActualConsultFee"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}						
				if (checkBalance(rsBackBill.getString("PutOutNo"), "112201005", rsBackBill.getDouble("ActualPayAmount1"), conn)) {
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}	
			}
			
			//流水唯一编号
			String SerialNo = TransNo+ BillNo;
			//交易参数
			HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
			hs = SetInputPara(hs,"TransNo",TransNo);
			hs = SetInputPara(hs,"BillNo",BillNo);
			hs = SetInputPara(hs,"SerialNo",SerialNo);
			hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
			hs = SetInputPara(hs,"DeductType","S");
			hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
			hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
			hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
			hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));

			accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
			hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
			hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
			hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
			hs = SetInputPara(hs,"DisDate",accountloan.getDisDate());
			hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
			hs = SetInputPara(hs,"BankCodeNo",accountloan.getBankCodeNo());
			//设置咨询服务费
			hs = SetInputPara(hs, "ConsultFee", rsBackBill.getDouble("ConsultFee"));
			hs = SetInputPara(hs, "ActualConsultFee", rsBackBill.getDouble("ActualConsultFee"));
			hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
			hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
			//设置客户类型
			hs = SetInputPara(hs,"CustomerType",accountloan.getCustomerType());
			hs = SetInputPara(hs, "TopBusinessType",accountloan.getTopBusinessType());
			
			hs = SetInputPara(hs, "TranSchannel", rsBackBill.getString("transchannel"));

			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			//执行更新操作
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();

			//准备更新总账和分户账
			LedgerDeal(accountdetail,accountgeneral,hs,register("LoanBalance",accountloan).register("BackBill",accountbill));
			//执行批量操作
			accountbill.executeBatch();
			accountdetail.executeBatch();	
			accountgeneral.executeBatch();
			
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountdetail.close();
		accountgeneral.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	
	/**
	 * Returns the next value of the SEQ_CLEAN database sequence. Each call consumes one number.
	 */
	private String getAccountNo(Connection conn) throws Exception{
		return StringTools.getSequence(conn, "SEQ_CLEAN");
	}
	
	/** 
	 * 手工清分，更新还款记录、还款状态和贷款余额
	 */
	
	public void HandPayAccDC(String TransNo, String BillNo, String rPar,Connection conn) throws Exception {
		String OutTermNo = "";
		//数据库接口对象
		LoanBalance accountloan = new LoanBalance();
		BackBill accountbill = new BackBill();
		LoanBackStatus accountStatus = new LoanBackStatus();
		//打开数据库操作
		accountbill.OpenUpdateBackBill(conn);
		// The status object is opened both for its update statement and for insert.
		accountStatus.OpenUpdateSql(conn);
		accountStatus.OpenInsertLoanBackStatus(conn);
		accountloan.OpenUpdateLoanBalance(conn);
		//取出还款表数据
		PreparedStatement psBackBill  = 
		conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		psBackBill.setString(1, BillNo);
		ResultSet rsBackBill = psBackBill.executeQuery();
		if(rsBackBill.next())
		{

			//校验还款数据，防止重复处理
			if (check(rsBackBill.getString("PutOutNo"), rsBackBill.getInt("STerm"), rsBackBill.getInt("AheadNum"),
					  rsBackBill.getDouble("ActualOverdueCorp"), rsBackBill.getDouble("ActualInte"), rsBackBill.getDouble("ActualInnerInte"), rsBackBill.getDouble("ActualOutInte"), rsBackBill.getDouble("ActualInnerInteFine"),
					  rsBackBill.getDouble("ActualOutInteFine"), conn)) {
				// check is given PutOutNo, STerm, AheadNum and the six actual overdue-principal,
				// interest and fine amounts. A true result stops before any write.
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			//流水唯一编号
			String SerialNo = TransNo + BillNo;
            //交易参数
            HashMap<String, AttributeField> hs = new HashMap<String, AttributeField>();
            hs = SetInputPara(hs,"TransNo",TransNo);
            hs = SetInputPara(hs,"BillNo",BillNo);
            hs = SetInputPara(hs,"SerialNo",SerialNo);
            hs = SetInputPara(hs,"AccDate",rsBackBill.getString("AccDate"));
            hs = SetInputPara(hs,"DeductType","S");
            hs = SetInputPara(hs,"PutOutNo",rsBackBill.getString("PutOutNo"));
            hs = SetInputPara(hs,"STerm",rsBackBill.getInt("STerm"));
            hs = SetInputPara(hs,"AheadNum",rsBackBill.getInt("AheadNum"));
            hs = SetInputPara(hs,"BillType",rsBackBill.getString("BillType"));
            hs = SetInputPara(hs,"PayDate",rsBackBill.getString("PayDate"));
            hs = SetInputPara(hs,"SendDate",rsBackBill.getString("SendDate"));
            
            accountloan.SetLoanBalance(getStringInputPara(hs,"PutOutNo"),conn);
            hs = SetInputPara(hs,"Currency",accountloan.getCurrency());
            hs = SetInputPara(hs,"OrgID",accountloan.getOrgID());
            // LoanTerm, STerm and AheadNum are passed only in this method, because it also
            // calculates the repayment status and the loan balance.
            hs = SetInputPara(hs,"LoanTerm",accountloan.getLoanTerm());
            hs = SetInputPara(hs,"BusinessType",accountloan.getBusinessType());
            hs = SetInputPara(hs,"GracePeriod",accountloan.getGracePeriod());
            hs = SetInputPara(hs, "PayInte", rsBackBill.getDouble("PayInte"));
            hs = SetInputPara(hs, "ActualInte", rsBackBill.getDouble("ActualInte"));
            hs = SetInputPara(hs, "PayInnerInte", rsBackBill.getDouble("PayInnerInte"));
            hs = SetInputPara(hs, "ActualInnerInte", rsBackBill.getDouble("ActualInnerInte"));
            hs = SetInputPara(hs, "PayOverdueCorp", rsBackBill.getDouble("PayOverdueCorp"));
            hs = SetInputPara(hs, "PayOutInte", rsBackBill.getDouble("PayOutInte"));
            hs = SetInputPara(hs, "ActualOverdueCorp", rsBackBill.getDouble("ActualOverdueCorp"));
            hs = SetInputPara(hs, "ActualOutInte", rsBackBill.getDouble("ActualOutInte"));
            hs = SetInputPara(hs, "PayInnerInteFine", rsBackBill.getDouble("PayInnerInteFine"));
            hs = SetInputPara(hs, "PayOutInteFine", rsBackBill.getDouble("PayOutInteFine"));
            hs = SetInputPara(hs, "ActualInnerInteFine", rsBackBill.getDouble("ActualInnerInteFine"));
            hs = SetInputPara(hs, "ActualOutInteFine", rsBackBill.getDouble("ActualOutInteFine"));
            hs = SetInputPara(hs, "ActualPayAmount1", rsBackBill.getDouble("ActualPayAmount1"));
            hs = SetInputPara(hs, "PayAmount1", rsBackBill.getDouble("PayAmount1"));
            hs = SetInputPara(hs, "BankCodeNo", accountloan.getBankCodeNo());
            hs = SetInputPara(hs, "PayMoney", rsBackBill.getDouble("PayMoney"));
            hs = SetInputPara(hs, "ActualPayMoney", rsBackBill.getDouble("ActualPayMoney"));
            hs = SetInputPara(hs, "CustomerType", accountloan.getCustomerType());

			CalcLoanPay p = new CalcLoanPay();
			p.CalcBackBill(hs, accountbill);
			p.CalcLoanBackStatus(hs, accountStatus);
			p.CalcLoanBalance(hs, accountloan);
			// The three Calc calls all read the same parameters and must all finish before the
			// updates are queued. This method queues no ledger detail or general entries. The
			// general ledger is only refreshed at the end.
			accountStatus.UpdateSql();
			accountbill.UpdateBackBill();
			accountloan.UpdateLoanBalance();
			//执行批量操作
			accountbill.executeBatch();
			accountStatus.executeBatch();
			// The loan batch is executed here explicitly, after the bill and status batches.
			accountloan.executeBatch();
			//更新总账
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(hs,"PutOutNo"),conn);
		}
		//关闭所有打开的结果集和数据集
		accountbill.close();
		accountStatus.close();
		accountloan.close();
		if(rsBackBill != null ) rsBackBill.close();
		if(psBackBill != null ) psBackBill.close();
	}
	
	public void BatchPayAcc(String TransNo,String newPutOutNo,Connection conn) throws Exception {
		// Delegates to the four-argument form with "10" as the third argument.
		BatchPayAcc(TransNo, newPutOutNo, "10", conn);
	}

}

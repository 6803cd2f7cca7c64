package com.velvora.account.Deal;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.DeductData;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 还款核公共方法类
 */
public class TransPay extends TransProvider {
	/**
	 * 单笔手工拆费（顾问费、服务费）
	 * @param TransNo
	 * @param BillNo
	 * @param connection
	 * @throws Exception
	 */
	public void HandPrePayConFee(String TransNo,String BillNo,String ReturnChannel,Connection connection) throws Exception{
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		String serialNoDate = "";
		bb.OpenUpdateBackBill(connection);
		lb.OpenUpdateLoanBalance(connection);
		ld.OpenInsertLedgerDetail(connection);
		lg.OpenUpAndInLedgerGeneral(connection);
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,BillType,PayDate,AccDate,SendDate,ConsultFee,ActualConsultFee,PayAmount1,ActualPayAmount1,transchannel "
				 							 			 + " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		// Only a bill with BillStatus '0' is handled. If BillNo does not match such a row, nothing
		// is written, and only the statements are closed.
		if(rs.next()){
			lb.SetLoanBalance(rs.getString("PutOutNo"), connection);
			// Loans with TopBusinessType "020" and this bank code are checked against the
			// 112205xxx subjects. All other loans use the 112201xxx subjects.
			if("020".equals(lb.getTopBusinessType()) && "RL20151210000001".equals(lb.getBankCodeNo())){
				//1、校验顾问费科目112205006
				if(checkBalance(rs.getString("PutOutNo"), "112205006", rs.getDouble("ActualConsultFee"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				//2、校验服务费科目112205005
				if(checkBalance(rs.getString("PutOutNo"), "112205005", rs.getDouble("ActualPayAmount1"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}else{
				//1、校验顾问费科目112201006
				if(checkBalance(rs.getString("PutOutNo"), "112201006", rs.getDouble("ActualConsultFee"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
				//2、校验服务费科目112201005
				if(checkBalance(rs.getString("PutOutNo"), "112201005", rs.getDouble("ActualPayAmount1"), connection)){
					throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
				}
			}
			serialNoDate = BillNo;
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			HashMap UpdatePar = SetInputPara(map, "TransNo", TransNo);
			UpdatePar = SetInputPara(UpdatePar, "BillNo", BillNo);
			// The serial number is TransNo followed by BillNo.
			UpdatePar = SetInputPara(UpdatePar, "SerialNo", TransNo+serialNoDate);
			UpdatePar = SetInputPara(UpdatePar, "AccDate", rs.getString("AccDate"));
			UpdatePar = SetInputPara(UpdatePar, "DeductType", "S");
			UpdatePar = SetInputPara(UpdatePar, "PutOutNo", rs.getString("PutOutNo"));
			UpdatePar = SetInputPara(UpdatePar, "BillType", rs.getString("BillType"));
			UpdatePar = SetInputPara(UpdatePar, "PayDate", rs.getString("PayDate"));
			UpdatePar = SetInputPara(UpdatePar, "SendDate", rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(UpdatePar, "PutOutNo"), connection);
			UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency());
			UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID());
			UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "DisDate", lb.getDisDate());
			UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod());
			UpdatePar = SetInputPara(UpdatePar, "BankCodeNo", lb.getBankCodeNo());
			UpdatePar = SetInputPara(UpdatePar, "ConsultFee", rs.getDouble("ConsultFee"));
			UpdatePar = SetInputPara(UpdatePar, "ActualConsultFee", rs.getDouble("ActualConsultFee"));
			UpdatePar = SetInputPara(UpdatePar, "PayAmount1", rs.getDouble("PayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "CustomerType", lb.getCustomerType());
			UpdatePar = SetInputPara(UpdatePar, "TopBusinessType", lb.getTopBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "TranSchannel", rs.getString("transchannel"));
			CalcLoanPay clp = new CalcLoanPay();
            // The calculated values are applied to the bill, the loan balance and the ledger
            // writers. Only after that do the batches run.
            clp.CalcBackBill(UpdatePar, bb);
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            LedgerDeal(ld, lg, UpdatePar, register("LoanBalance", lb).register("BackBill", bb));
            bb.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            // This runs after the ledger batches execute, so it works on the rows just queued.
            // Commit is left to the caller's connection.
            UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
        	ulg.HandLedgerGeneral(getStringInputPara(UpdatePar, "PutOutNo"), connection);
		}
		bb.close();
		ld.close();
		lg.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}

	//获取SEQ_CLEAN序列号
	private String getAccountNo(Connection connection) throws Exception{
		return StringTools.getSequence(connection, "SEQ_CLEAN");
	}
	/**
	 * 单笔还款明细记账处理
	 * @param TransNo
	 * @param BillNo
	 * @param ReturnChannel
	 * @param connection
	 * @throws Exception
	 */
	public void HandPayAccDC(String TransNo,String BillNo,String ReturnChannel,Connection connection) throws Exception{
		LoanBalance lb = new LoanBalance();
		BackBill bb = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		String serialNoDate = "";
		bb.OpenUpdateBackBill(connection);
		lbs.OpenUpdateSql(connection);
		lbs.OpenInsertLoanBackStatus(connection);
		lb.OpenUpdateLoanBalance(connection);
		PreparedStatement ps = connection.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,SendDate,PayInte,ActualInte,PayInnerInte,ActualInnerInte," 
														 + "PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,PayOutInteFine," 
														 + "ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,PayMoney,ActualPayMoney "
														 + "FROM Back_Bill WHERE BillNo=? AND BillStatus='0'");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			// A true result from check stops the bill before any calculation or write.
			if(check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), 
					rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), 
					rs.getDouble("ActualOutInteFine"), connection)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			serialNoDate = BillNo;
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			HashMap UpdatePar = SetInputPara(map, "TransNo",	    TransNo);
			UpdatePar = SetInputPara(UpdatePar, "BillNo",	    BillNo);
			UpdatePar = SetInputPara(UpdatePar, "SerialNo", TransNo+serialNoDate);
			UpdatePar = SetInputPara(UpdatePar, "AccDate", rs.getString("AccDate"));
			UpdatePar = SetInputPara(UpdatePar, "DeductType", "S");
			UpdatePar = SetInputPara(UpdatePar, "PutOutNo", rs.getString("PutOutNo"));
			UpdatePar = SetInputPara(UpdatePar, "STerm", rs.getInt("STerm"));
			UpdatePar = SetInputPara(UpdatePar, "AheadNum", rs.getInt("AheadNum"));
			UpdatePar = SetInputPara(UpdatePar, "BillType", rs.getString("BillType"));
			UpdatePar = SetInputPara(UpdatePar, "PayDate", rs.getString("PayDate"));
			UpdatePar = SetInputPara(UpdatePar, "SendDate", rs.getString("SendDate"));
			lb.SetLoanBalance(getStringInputPara(UpdatePar, "PutOutNo"), connection);
			UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency());
			UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID());
			UpdatePar = SetInputPara(UpdatePar, "LoanTerm", lb.getLoanTerm());
			UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
			UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod());
			UpdatePar = SetInputPara(UpdatePar, "PayInte", rs.getDouble("PayInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInte", rs.getDouble("ActualInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayInnerInte", rs.getDouble("PayInnerInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", rs.getDouble("ActualInnerInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
			UpdatePar = SetInputPara(UpdatePar, "PayOutInte", rs.getDouble("PayOutInte"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", rs.getDouble("ActualOutInte"));
			UpdatePar = SetInputPara(UpdatePar, "PayInnerInteFine", rs.getDouble("PayInnerInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "PayOutInteFine", rs.getDouble("PayOutInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", rs.getDouble("ActualInnerInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", rs.getDouble("ActualOutInteFine"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "PayAmount1", rs.getDouble("PayAmount1"));
			UpdatePar = SetInputPara(UpdatePar, "BankCodeNo", lb.getBankCodeNo());
			UpdatePar = SetInputPara(UpdatePar, "PayMoney", rs.getDouble("PayMoney"));
			UpdatePar = SetInputPara(UpdatePar, "ActualPayMoney", rs.getDouble("ActualPayMoney"));
			UpdatePar = SetInputPara(UpdatePar, "CustomerType", lb.getCustomerType());
			// The bill, the repayment schedule and the loan balance are all calculated from the
			// same UpdatePar before any batch runs. No ledger detail is written here.
			CalcLoanPay clp = new CalcLoanPay();
			clp.CalcBackBill(UpdatePar, bb);
			clp.CalcLoanBackStatus(UpdatePar, lbs);
			clp.CalcLoanBalance(UpdatePar, lb);

            lbs.UpdateSql();
            bb.UpdateBackBill();
            lb.UpdateLoanBalance();
            bb.executeBatch();
            lbs.executeBatch();
            lb.executeBatch();
            // This runs after all three batches, and the commit is left to the caller.
            UpdateLedgerGeneral ulg = new UpdateLedgerGeneral();
        	ulg.HandLedgerGeneral(getStringInputPara(UpdatePar, "PutOutNo"), connection);
		}
		bb.close();
		lbs.close();
		lb.close();
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();
	}

	/**
	 * 批处理还款明细
	 * @param TransNo
	 * @param AccDate
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String AccDate,Connection connection) throws Exception{
		// Uses "10" as the ReturnChannel.
		BatchPayAcc(TransNo, AccDate, "10", connection);
	}

	/**
	 * 批处理还款明细
	 * @param TransNo
	 * @param AccDate
	 * @param ReturnChannel
	 * @throws Exception
	 */
	public void BatchPayAcc(String TransNo,String AccDate,String ReturnChannel,Connection connection) throws Exception{
		//累计处理达到该记录数时提交一次
		final int commitCount = 500;
		String currentYM = DateTools.getStringDate(AccDate);
		// This is the highest existing BillNo for currentYM. Each new bill adds one to it.
		int BillNo = NumberTools.getMaxNo("Back_Bill", "BillNo", currentYM, 8, connection);
		String SerialNo = "";	//明细流水号(TransNo+BillNo)
		String BillNoDate = "";	//还款单号(日期串+8位序号)
		double ActualOverdueCorp = 0.0;
		double ActualInte = 0.0;
		double ActualInnerInte = 0.0;
		double ActualOutInte = 0.0;
		double ActualInnerInteFine = 0.0;
		double ActualOutInteFine = 0.0;
		double actualAmount = 0.0;			//当期实扣总金额
		double ActualPayamount1 = 0.0;		//当期应扣服务费金额
		double payAmount1 = 0.0;
		double payInte = 0.0;
		double payInnerInte = 0.0;
		double payOverdueCorp = 0.0;
		double payOutInte = 0.0;
		double payInnerInteFine = 0.0;
		double payOutInteFine = 0.0;
		String CurPutOutNo = "";
		int batchVaildCount = 0;	//有效的累积总记录数，超过一定数量将自动提交
		ArrayList<String> BillNoArr = new ArrayList<String>(); //批处理更新罚息使用
		HashMap UpdatePar = null;
		LedgerDetail ld = new LedgerDetail();
		LedgerGeneral lg = new LedgerGeneral();
		BackBill bb = new BackBill();
		BackBill bb1 = new BackBill();
		LoanBackStatus lbs = new LoanBackStatus();
		LoanBalance lb = new LoanBalance();
		DeductData dd = new DeductData();
		bb.OpenInsertBackBill(connection);			//还款明细表新增
		bb1.OpenUpdateBackBill(connection);			//还款明细表修改
		lbs.OpenUpdateSql(connection);				//还款计划table修改
		lb.OpenUpdateLoanBalance(connection);		//台帐table修改
		dd.OpenDeleteDeductData(connection);		//清空代扣表
		ld.OpenInsertLedgerDetail(connection);
        lg.OpenUpAndInLedgerGeneral(connection);
		String customerSql ="Select *  From Loan_Balance Where PutOutNo = ? ";
		//查询实扣金额大于零且贷款状态为0或1的代扣记录
		//排除存在转让合同号的贷款
		String sql = "Select dd.* From Deduct_Data dd,loan_balance lb  where dd.putoutno=lb.putoutno "
				+ " and dd.ActualCurrentCorp+dd.ActualDefaultCorp+dd.ActualOverdueCorp+dd.ActualInte+dd.ActualInnerInte+" 
				+ " dd.ActualOutInte+dd.ActualInnerInteFine+dd.ActualOutInteFine+dd.ActualPayAmount1>0 "
				+ " and lb.loanstatus in ('0','1')  "
                + " and (lb.TransferContractNo is null or trim(lb.TransferContractNo)='') order by dd.PutOutNo,dd.Sterm";
		// Prepared once and rebound for each new PutOutNo.
		PreparedStatement ps = connection.prepareStatement(customerSql);
		PreparedStatement ps1 = connection.prepareStatement(sql);
		ResultSet rs1 = ps1.executeQuery();
		try
		{
			while(rs1.next()){
				String putoutNo = rs1.getString("PutOutNo");
				// CurPutOutNo starts as "", so the first row always loads its loan. Later rows
				// reload only when PutOutNo changes. Consecutive terms of one loan reuse the same
				// lb object, and the ORDER BY PutOutNo, STerm is what keeps those terms adjacent.
				if(CurPutOutNo.equals("") || (CurPutOutNo != null && !CurPutOutNo.equals(putoutNo))){
					//如果合同编号(CurPutOutNo)为空或者与上条记录的合同编号不相等时，重新查询贷款台帐
					ps.setString(1, putoutNo);
					ResultSet rs = ps.executeQuery();
					if(rs.next()){
		                lb.SetLoanBalance(rs);
					}
					rs.close();
					CurPutOutNo = putoutNo;
				}
				//Deduct_Data属性&客户属性
				UpdatePar = new HashMap();
				payOverdueCorp = rs1.getDouble("PayOverdueCorp");
				ActualOverdueCorp = rs1.getDouble("ActualOverdueCorp");
				payInte = rs1.getDouble("PayInte");
				ActualInte = rs1.getDouble("ActualInte");
				payInnerInte = rs1.getDouble("PayInnerInte");
				ActualInnerInte = rs1.getDouble("ActualInnerInte");
				payOutInte = rs1.getDouble("PayOutInte");
				ActualOutInte = rs1.getDouble("ActualOutInte");
				payInnerInteFine = rs1.getDouble("PayInnerInteFine");
				ActualInnerInteFine = rs1.getDouble("ActualInnerInteFine");
				payOutInteFine = rs1.getDouble("PayOutInteFine");
				ActualOutInteFine = rs1.getDouble("ActualOutInteFine");
				payAmount1 = rs1.getDouble("PayAmount1");
				ActualPayamount1 = rs1.getDouble("ActualPayAmount1");
				actualAmount = rs1.getDouble("ActualAmount1");
				rs1.getDouble("ActualAmount2");
				rs1.getDouble("ActualAmount3");
				String DeductAccNo1 = "";	//第一个代扣账号
				String DeductAccNo2 = "";	//第二个代扣账号
				String DeductAccNo = rs1.getString("DeductAccNo");
				rs1.getString("DeductAccNo1");
				rs1.getString("DeductAccNo2");
				double temp = 0.0;
				UpdatePar = SetInputPara(UpdatePar, "LoanTerm", lb.getLoanTerm());
				UpdatePar = SetInputPara(UpdatePar, "BusinessType", lb.getBusinessType());
				UpdatePar = SetInputPara(UpdatePar, "PayCurrentCorp", rs1.getDouble("PayCurrentCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayInte", payInte);
				// Current and default principal are passed on exactly as read from Deduct_Data.
				// They are not part of the split below.
				UpdatePar = SetInputPara(UpdatePar, "ActualCurrentCorp", rs1.getDouble("ActualCurrentCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayDefaultCorp", rs1.getDouble("PayDefaultCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayInnerInte", payInnerInte,false);
				UpdatePar = SetInputPara(UpdatePar, "ActualDefaultCorp", rs1.getDouble("ActualDefaultCorp"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayOverdueCorp", payOverdueCorp,false);
				UpdatePar = SetInputPara(UpdatePar, "PayOutInte", payOutInte,false);
				UpdatePar = SetInputPara(UpdatePar, "PayInnerInteFine", payInnerInteFine,false);
				UpdatePar = SetInputPara(UpdatePar, "PayOutInteFine", payOutInteFine,false);
				UpdatePar = SetInputPara(UpdatePar, "OrgID", lb.getOrgID(),false);
				UpdatePar = SetInputPara(UpdatePar, "GracePeriod", lb.getGracePeriod(),false);
				UpdatePar = SetInputPara(UpdatePar, "TransNo", TransNo,false);
				UpdatePar = SetInputPara(UpdatePar, "BillType", "22",false);
				UpdatePar = SetInputPara(UpdatePar, "AccountFlag", rs1.getString("AccountFlag"),false);
				UpdatePar = SetInputPara(UpdatePar, "AccDate", AccDate,false);
				UpdatePar = SetInputPara(UpdatePar, "DeductType", "B",false);
				UpdatePar = SetInputPara(UpdatePar, "ReturnChannel", ReturnChannel,false);
				UpdatePar = SetInputPara(UpdatePar, "PutOutNo", putoutNo,false);
				UpdatePar = SetInputPara(UpdatePar, "STerm", rs1.getInt("STerm"),false);
				UpdatePar = SetInputPara(UpdatePar, "AheadNum", rs1.getInt("AheadNum"),false);
				UpdatePar = SetInputPara(UpdatePar, "PayDate", rs1.getString("PayDate"),false);
				UpdatePar = SetInputPara(UpdatePar, "Currency", lb.getCurrency(),false);
	    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo1", DeductAccNo1, false);	//代扣账号1(统一置空)
	    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo2", DeductAccNo2, false);	//代扣账号2(统一置空)
	    		UpdatePar = SetInputPara(UpdatePar, "PayAmount1", payAmount1, false);
				if(actualAmount > 0){
					//实扣总金额大于零时生成还款明细
					BillNo += 1;
					BillNoDate = currentYM + NumberTools.lPad(BillNo, 8, '0');
					SerialNo = TransNo + BillNoDate;
					// The amount taken is split in a fixed order: service fee, outer fine, inner
					// fine, outer interest, inner interest, current interest, then overdue
					// principal. Each part gets the lesser of its due and what is left. Example:
					// 100 taken, fee 30, outer fine 10, inner fine 0, outer interest 20, inner
					// interest 0, interest 50. That gives 30, 10, 0, 20, 0, 40, and overdue
					// principal gets 0.
					if(actualAmount > ActualPayamount1) {
						//实扣总金额大于每期应扣服务费时先扣服务费
						temp = actualAmount - ActualPayamount1;
						UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", ActualPayamount1);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualPayAmount1", actualAmount);
					}
					if(temp > ActualOutInteFine){
						//剩余金额大于当期罚息时先扣罚息
						temp = temp - ActualOutInteFine;
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", ActualOutInteFine);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInteFine", temp);
						temp = 0.0;
					}
					if(temp > ActualInnerInteFine){
						//剩余金额大于当期内部挂账逾期罚息时先扣内部挂账罚息
						temp = temp - ActualInnerInteFine;
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", ActualInnerInteFine);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInteFine", temp);
						temp = 0.0;
					}
					if(temp > ActualOutInte){
						//剩余金额大于逾期利息时先扣逾期利息
						temp = temp - ActualOutInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", ActualOutInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOutInte", temp);
						temp = 0.0;
					}
					if(temp > ActualInnerInte){
						//剩余金额大于逾期内部挂账利息时先扣逾期内部挂账利息
						temp = temp - ActualInnerInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", ActualInnerInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInnerInte", temp);
						temp = 0.0;
					}
					if(temp > ActualInte){
						//剩余金额大于当期利息时先扣当期利息
						temp = temp - ActualInte;
						UpdatePar = SetInputPara(UpdatePar, "ActualInte", ActualInte);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualInte", temp);
						temp = 0.0;
					}
					if(temp > ActualOverdueCorp){
						//剩余金额大于当期逾期本金时先扣逾期本金
						temp = temp - ActualOverdueCorp;
						UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", ActualOverdueCorp);
					}else{
						UpdatePar = SetInputPara(UpdatePar, "ActualOverdueCorp", temp);
						temp = 0.0;
					}
					//还款单号、流水号、扣款账号、贷款余额
					UpdatePar = SetInputPara(UpdatePar, "BillNo", BillNoDate, false);
					UpdatePar = SetInputPara(UpdatePar, "SerialNo", SerialNo, false);	//明细流水号(TransNo + BillNo)
		    		UpdatePar = SetInputPara(UpdatePar, "DeductAccNo", DeductAccNo, false);
		    		// The balance passed on is normal plus overdue, read before CalcLoanBalance
		    		// runs for this row.
		    		UpdatePar = SetInputPara(UpdatePar, "LoanBalance", lb.getNormalBalance()+lb.getOverDueBalance(), false);
		    		UpdatePar = SetInputPara(UpdatePar, "OverDueInte", rs1.getDouble("OverDueInte"), false);
					CalcLoanPay clp = new CalcLoanPay();
					// Each calc fills its own writer from the same UpdatePar. LedgerDeal is given
					// lb and bb after they are calculated.
					clp.CalcBackBill(UpdatePar, bb);
					clp.CalcLoanBackStatus(UpdatePar, lbs);
					clp.CalcLoanBalance(UpdatePar, lb);
					LedgerDeal(ld, lg, UpdatePar, register("LoanBalance", lb).register("BackBill", bb));
					//新增还款明细
					bb.InsertBackBill();
					lbs.UpdateSql();
					lb.UpdateLoanBalance();
					BillNoArr.add(BillNoDate);
					//增加本方法处理的总数
					batchVaildCount += 1;
				}
				// The Deduct_Data row is queued for deletion even when nothing was taken. Such
				// rows make no bill and do not count toward commitCount.
				dd.DeleteDeductData(putoutNo, getIntInputPara(UpdatePar, "STerm"), getIntInputPara(UpdatePar, "AheadNum"), rs1.getString("AccountFlag"));
				// The batches run in this order, then the fines are updated, then the work is
				// committed. The fine update uses the bill numbers inserted by bb.executeBatch, so
				// it must follow it. BillNoArr is cleared after the commit, so the next chunk only
				// covers bills not yet committed.
				if(batchVaildCount >= commitCount){
					batchVaildCount = 0;		//初始化变量
					bb.executeBatch();
					lbs.executeBatch();
					lb.executeBatch();
					dd.executeBatch();
		            ld.executeBatch();
		            lg.executeBatch();
		            bb1.batchUpdateInteFine(BillNoArr, connection);
		            connection.commit();
		            BillNoArr.clear();
				}
			}
			bb.executeBatch();
			lbs.executeBatch();
			lb.executeBatch();
			dd.executeBatch();
            ld.executeBatch();
            lg.executeBatch();
            bb1.batchUpdateInteFine(BillNoArr, connection);
            BillNoArr.clear();
			// Flushes and commits the last partial chunk. With no qualifying rows, the batches and
			// the fine update run on empty input.
			connection.commit();
			bb.close();
			bb1.close();
			lbs.close();
			lb.close();
			dd.close();
			ld.close();
			lg.close();
			rs1.close();
			ps.close();
			ps1.close();
		}catch (Exception e) {
			// The rollback only reaches back to the last commit. Chunks of 500 that were already
			// committed stay committed.
			connection.rollback();
			throw e;
		}


	}



}

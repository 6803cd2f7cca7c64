/*
 * Reverses the posted accounting of the loans listed in tmp_xiuwennongxin and clears their
 * repayment schedules. runOP reads the batch date, then loads each listed loan with its recorded
 * DealStep into mapPutOutNo. It then runs four passes in fixed order: reverse repayment bills,
 * reverse amortization bills, reverse the disbursement, and delete schedule rows. Each pass skips
 * loans whose DealStep already holds its digit, appends that digit after handling a loan, and
 * commits once at its end. So a rerun skips committed passes and repeats a rolled-back one from
 * its start; all passes share one connection and deductDate.
 */
package com.velvora.app.datax.gci.gjj;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.impl.dao.TransLoanPutOutRushIRRPutOutLoanRushAcc_500401;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.TimerTask.TimeO;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Batch task whose entry point is runOP; the passes must run after getListPutOutNo has filled the
 * map, and nothing clears the map between passes.
 */
public class XiuWenRepayPlan extends TimeO {
	/**
	 * Value is the string of step digits already done for the loan, for example "12" means
	 * repayment and amortization reversals are done, so only passes 3 and 4 will touch it.
	 */
	private  HashMap<String,String> mapPutOutNo = new HashMap<String, String>();//修文出账编号 -> 已处理步骤
	private Transaction Sqlca;
	/**
	 * Batch date read from ploan_setup.curdeductdate; used as the accounting date of every
	 * reversal bill and as the posting date passed to the posting routines.
	 */
	private String deductDate="";//批次日期
	
	@Override
	public String runOP(Connection conn) throws Exception {
		System.out.println("修文农信社还款计划调整 开始");
		try {
			Sqlca = new Transaction(conn);
			// With autocommit off, the bills, postings and DealStep updates of one pass are
			// committed or rolled back together by that pass.
			conn.setAutoCommit(false);
			OCIConfig.initEsbFlag(conn);
			SystemConfig.loadSystemConfig(true, conn);
			deductDate = DataConvert.toString(Sqlca.getString("select curdeductdate from ploan_setup"));
			System.out.println("取出出账编号及处理结果 开始");
			getListPutOutNo(conn);
			System.out.println("取出出账编号及处理结果 结束");
			System.out.println("冲还款 开始");
			rushRepay(conn);
			System.out.println("冲还款 结束");
			System.out.println("冲摊销 开始");
			rushAmortization(conn);
			System.out.println("冲摊销 结束");
			System.out.println("冲放款 开始");
			rushPutOut(conn);
			System.out.println("冲放款 结束");
			System.out.println("删还款计划 开始");
			deleteLoanBackStatus(conn);
			System.out.println("删还款计划 结束");
			Sqlca.conn = null;
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception();
		}
		System.out.println("修文农信社还款计划调整 结束");
		return "";
	}
	
	/**
	 * 取出出账编号及处理结果
	 * @param conn
	 * @throws Exception
	 */
	private void getListPutOutNo(Connection conn) throws Exception{
		// Every loan is loaded with its recorded DealStep, so later runs resume each loan at the
		// steps it has not finished.
		String sql = " select PutOutNo,DealStep from tmp_xiuwennongxin ";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			while(rs.next()){
				String putOutNo = rs.getString("PutOutNo");
				String dealStep = rs.getString("DealStep");
				// Rows without a loan number are dropped, and a null DealStep becomes "" so the
				// contains checks in the passes cannot throw on it.
				if(putOutNo == null || putOutNo.equals("")){
					continue;
				}
				if(dealStep == null){
					dealStep = "";
				}
				// If the table lists a loan twice, the later row's DealStep replaces the earlier
				// one in the map.
				mapPutOutNo.put(putOutNo, dealStep);
			}
		}catch(Exception e){
			System.out.println("读取文件tmp_xiuwennongxin列表出错");
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
		}
	}
	/**
	 * 冲还款
	 * @param conn
	 * @throws Exception 
	 */
	public void rushRepay(Connection conn) throws Exception{
		// One BackBill writer is opened per pass and reused for every reversal bill, then closed
		// in the finally block.
		BackBill backBill = new BackBill();
		backBill.OpenInsertBackBill(conn);
		
		// Picks the loan's posted bills (billstatus '1') of type '20'; each one gets its own
		// reversal bill.
		String selSQL = " select * from back_bill bb where bb.billtype='20' and billstatus='1'  and bb.putoutno=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			
			for(Map.Entry<String, String> en:mapPutOutNo.entrySet()){
				String putOutNo = en.getKey();
				if(putOutNo == null || putOutNo.equals("")){
					continue;
				}
				String dealStep = en.getValue();
				// Digit "1" in DealStep means this loan's repayment reversal was already committed
				// by an earlier run.
				if(dealStep.contains("1")){
					continue;
				}
				//查出back_bill中已入账的还款账单，生成对应的冲账账单
				ps = conn.prepareStatement(selSQL);
				ps.setString(1, putOutNo);
				rs = ps.executeQuery();
				while(rs.next()){
					//生成账单编号
					String billNo = DBFunction.getSerialNo("Back_Bill","BillNo", "", null);
					// Writes a type "60" bill copying the original with its actual amounts negated
					// and linked back through RelativeBillNo; it is then posted by its new number
					// under code "6001".
					insertBackBill(backBill,rs,putOutNo,"60",billNo);
					System.out.println("借据:"+putOutNo+"【一般还款冲账记账...】");
					//处理入账
					new TransScheduler(conn).HandTransScheduler("6001", billNo, deductDate);				
				}
				if(ps!=null) ps.close();
				if(rs!=null) rs.close();
				// The step is recorded even when the loan had no posted repayment bills, so such a
				// loan is still marked done for this pass.
				updateDealStep(conn,putOutNo,"1");
			}
			// One commit for the whole pass; if any loan fails, the catch rolls back the bills,
			// postings and step marks of every loan in this pass.
			conn.commit();
		}catch(Exception e){
			System.out.println("一般还款冲账记账失败");
			conn.rollback();
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(backBill!=null) backBill.close();
		}
	}
	
	/**
	 * 冲摊销
	 * @param conn
	 * @throws Exception 
	 */
	public void rushAmortization(Connection conn) throws Exception{
		BackBill backBill = new BackBill();
		backBill.OpenInsertBackBill(conn);
		
		// Same shape as the repayment pass, but for posted type '02' bills, written back as type
		// "17" reversals and posted under code "5005".
		String selSQL = " select * from back_bill bb where bb.billtype='02' and billstatus='1'  and bb.putoutno=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			for(Map.Entry<String, String> en:mapPutOutNo.entrySet()){
				String putOutNo = en.getKey();
				if(putOutNo == null || putOutNo.equals("")){
					continue;
				}
				String dealStep = en.getValue();
				// Digit "2" marks the amortization reversal as done for this loan.
				if(dealStep.contains("2")){
					continue;
				}
				//查出back_bill中已入账的摊销账单，生成对应的冲账账单
				ps = conn.prepareStatement(selSQL);
				ps.setString(1, putOutNo);
				rs = ps.executeQuery();
				while(rs.next()){
					//生成账单编号
					String billNo = DBFunction.getSerialNo("Back_Bill","BillNo", "", null);
					insertBackBill(backBill,rs,putOutNo,"17",billNo);
					System.out.println("借据:"+putOutNo+"【冲摊销记账...】");
					//处理入账
					new TransScheduler(conn).HandTransScheduler("5005", billNo, deductDate);
				}
				if(ps!=null) ps.close();
				if(rs!=null) rs.close();
				// Marks the amortization step; it becomes permanent only with the commit after the
				// loop.
				updateDealStep(conn,putOutNo,"2");
			}
			conn.commit();
		}catch(Exception e){
			System.out.println("冲摊销记账失败");
			conn.rollback();
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(backBill!=null) backBill.close();
		}
	}
	
	/**
	 * 冲放款
	 * @param conn
	 * @throws Exception 
	 */
	public void rushPutOut(Connection conn) throws Exception{
		BackBill backBill = new BackBill();
		backBill.OpenInsertBackBill(conn);
		
		// Posted type '01' bills are not copied; the original bill number itself is handed to the
		// disbursement reversal.
		String selSQL = " select * from back_bill bb where bb.billtype='01' and billstatus='1' and bb.putoutno=?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{			
			for(Map.Entry<String, String> en:mapPutOutNo.entrySet()){
				String putOutNo = en.getKey();
				if(putOutNo == null || putOutNo.equals("")){
					continue;
				}
				String dealStep = en.getValue();
				// Digit "3" marks the disbursement reversal as done for this loan.
				if(dealStep.contains("3")){
					continue;
				}
				//查出back_bill中已入账的放款账单
				ps = conn.prepareStatement(selSQL);
				ps.setString(1, putOutNo);
				rs = ps.executeQuery();
				while(rs.next()){
					//原放款账单编号
					String billNo = rs.getString("BillNo");
					 System.out.println("借据:"+putOutNo+"【冲放款记账...】");
					//处理入账
					 TransLoanPutOutRushIRRPutOutLoanRushAcc_500401 acc = new TransLoanPutOutRushIRRPutOutLoanRushAcc_500401();
					 // Reverses the disbursement under code "5004" on the same connection, so it
					 // falls under this pass's commit or rollback.
					 acc.IRRPutOutLoanRushAcc("5004", billNo, deductDate, conn);
				}
				if(ps!=null) ps.close();
				if(rs!=null) rs.close();
				// Marks the disbursement step once all of the loan's posted '01' bills have been
				// handled.
				updateDealStep(conn,putOutNo,"3");
			}
			conn.commit();
		}catch(Exception e){
			System.out.println("冲放款记账失败");
			conn.rollback();
			e.printStackTrace();
			throw new Exception();
		}finally{
			if(ps!=null) ps.close();
			if(rs!=null) rs.close();
			if(backBill!=null) backBill.close();
		}
	}
	
	/**
	 * 删除loanback_status中的还款计划（保留999期次）
	 * @param conn
	 * @throws Exception
	 */
	public void deleteLoanBackStatus(Connection conn) throws Exception{
		// Removes every schedule row of the loan except term 999, which is kept.
		String delSQL=" delete from loanback_status ls where ls.putoutno=?  and ls.sterm<>999 ";
		PreparedStatement ps = null;
		try{
			for(Map.Entry<String, String> en:mapPutOutNo.entrySet()){
				String putOutNo = en.getKey();
				if(putOutNo == null || putOutNo.equals("")){
					continue;
				}
				String dealStep = en.getValue();
				// Digit "4" means the schedule rows were already deleted for this loan.
				if(dealStep.contains("4")){
					continue;
				}
				ps = conn.prepareStatement(delSQL);
				ps.setString(1, putOutNo);
				ps.execute();
				// The step mark is written in the same transaction as the delete, so both are kept
				// or both rolled back.
				updateDealStep(conn,putOutNo,"4");
				if(ps!=null) ps.close();
			}
			// Deletions and step marks for all loans are committed together.
			conn.commit();
			}catch(Exception e){
				System.out.println("冲放款记账失败");
				conn.rollback();
				e.printStackTrace();
				throw new Exception();
			}finally{
				if(ps!=null) ps.close();
			}
	}
	
	/**
	 * 账单生成
	 * @param bb
	 * @param rs
	 * @param putOutNo
	 * @param billType
	 * @param billNo
	 * @throws Exception
	 */
	private void insertBackBill(BackBill bb,ResultSet rs,String putOutNo,String billType,String billNo) throws Exception{
		// The new bill takes the caller's loan number, bill number and type; most other fields
		// come from the original row in rs.
		bb.setPutOutNo(putOutNo);
		bb.setBillNo(billNo);
		bb.setCurrency(rs.getString("Currency"));// 币种
		bb.setBillType(billType);// 账单类型
		bb.setSTerm(rs.getInt("STerm"));// 期次
		bb.setAheadNum(rs.getInt("AheadNum"));// 提前还款次数
		bb.setTerm(rs.getInt("Term"));// 期限
		bb.setPayDate(rs.getString("PayDate"));// 计划还款日
		// Accounting date is the batch date, not the original bill's date.
		bb.setAccDate(deductDate);// 入账日
		bb.setPayCurrentCorp(rs.getDouble("PayCurrentCorp"));// 计划应收本金
		// Actual amounts are negated to cancel the original, for example ActualCurrentCorp 1000.00
		// becomes -1000.00; planned amounts are copied unchanged.
		bb.setActualCurrentCorp(0-rs.getDouble("ActualCurrentCorp"));// 实际应收本金
		bb.setPayInte(rs.getDouble("PayInte"));// 计划应收利息
		bb.setActualInte(0-rs.getDouble("ActualInte"));// 实际应收利息
		bb.setPayDefaultCorp(rs.getDouble("PayDefaultCorp"));// 计划应罚本金
		bb.setActualDefaultCorp(0-rs.getDouble("ActualDefaultCorp"));// 实际应罚本金
		bb.setPayInnerInte(rs.getDouble("PayInnerInte"));// 计划表内欠息
		bb.setActualInnerInte(0-rs.getDouble("ActualInnerInte"));// 实际表内欠息
		bb.setPayOverdueCorp(rs.getDouble("PayOverdueCorp"));// 计划逾期本金
		bb.setActualOverdueCorp(0-rs.getDouble("ActualOverdueCorp"));// 实际逾期本金
		bb.setPayOutInte(rs.getDouble("PayOutInte"));// 计划表外欠息
		bb.setActualOutInte(0-rs.getDouble("ActualOutInte"));// 实际表外欠息
		bb.setPayInnerInteFine(rs.getDouble("PayInnerInteFine"));// 计划表内欠息罚息
		bb.setPayOutInteFine(rs.getDouble("PayOutInteFine"));// 计划表外欠息罚息
		bb.setActualInnerInteFine(0-rs.getDouble("ActualInnerInteFine"));// 实际表内欠息罚息
		bb.setActualOutInteFine(0-rs.getDouble("ActualOutInteFine"));// 实际表外欠息罚息
		bb.setPoundage(0-rs.getDouble("Poundage"));// 手续费
		bb.setDeductAccNo(rs.getString("DeductAccNo"));// 发起自动扣款的账号
		bb.setDeductAccNo1(rs.getString("DeductAccNo1"));
		bb.setDeductAccNo2(rs.getString("DeductAccNo2"));
		// Status "0" with an empty serial number leaves the bill unposted until the caller posts
		// it.
		bb.setBillStatus("0");
		bb.setSerialNo("");//账务流水号为空
		bb.setSendDate(StringFunction.getTodayNow());
		// Links the reversal to the bill it cancels.
		bb.setRelativeBillNo(rs.getString("BillNo"));// 原账单号
		bb.setReturnChannel(rs.getString("ReturnChannel"));// 返回通道
		bb.setAccountFlag(rs.getString("AccountFlag"));// 记账方式
		bb.setOverDueInte(rs.getDouble("OverDueInte"));// 逾期利息
		bb.setOverDueInte(rs.getDouble("OverDueInte"));// 逾期利息
		bb.setAccountFee(rs.getDouble("AccountFee"));// 账户费
		bb.setOperateUserID(rs.getString("OperateUserID"));// 经办人
		bb.setOrgID(rs.getString("OrgID"));// 登记机构
		bb.setAccountOpenFee(rs.getDouble("AccountOpenFee"));// 开户费
		bb.setLoanTrustFee(rs.getDouble("LoanTrustFee"));// 信托费
		bb.setBankFlag(rs.getString("BankFlag"));// 银行标识
		bb.setActualInteFine(0-rs.getDouble("ActualInteFine"));// 实际逾期利息罚息
		bb.setBillKind(rs.getString("BillKind"));// 账单说明
		bb.setAccUser("System");// 记账用户
		bb.setGjjTransSerialNo(rs.getString("GjjTransSerialNo"));
		bb.setPayBankInte(rs.getDouble("PayBankInte"));// 银行计划利息
		bb.setActualBankInte(0-rs.getDouble("ActualBankInte"));// 银行实际利息
		bb.setHasPay(rs.getString("HasPay"));//还款标志
		bb.setPayAmount1(rs.getDouble("PayAmount1"));//还款金额
		bb.setActualPayAmount1(0-rs.getDouble("ActualPayAmount1"));//实际还款金额
		bb.setPayMoney(rs.getDouble("PayMoney"));//计划总金额
		bb.setActualPayMoney(0-rs.getDouble("ActualPayMoney"));//实际总金额
		bb.setDcPayCorp(rs.getDouble("dcPayCorp"));//代偿应收本金
		// The dc fields, both planned and actual, are copied without negation.
		bb.setDcActualCorp(rs.getDouble("dcActualCorp"));//代偿实收本金
		bb.setDcPayInte(rs.getDouble("dcPayInte"));//代偿应收利息
		bb.setDcActualInte(rs.getDouble("dcActualInte"));//代偿实收利息
		bb.setDcPayInnerFine(rs.getDouble("dcPayInnerFine"));//代偿应收表内逾期罚息
		bb.setDcActualInnerFine(rs.getDouble("dcActualInnerFine"));//代偿实收表内逾期罚息
		bb.setDcPayOutFine(rs.getDouble("dcPayOutFine"));//代偿应收表外逾期罚息
		bb.setDcActualOutFine(rs.getDouble("dcActualOutFine"));//代偿实收表外逾期罚息
		bb.setDcPayDate(rs.getString("dcPayDate"));//代偿扣款日
		bb.setDcStatus(rs.getString("dcStatus"));//代偿状态
		bb.setDeferManagerFee(rs.getDouble("DeferManagerFee"));//递延应收管理费
		bb.setManagerFeeInte(rs.getDouble("ManagerFeeInte"));//管理费利息
		bb.setDeferConsultFees(rs.getDouble("DeferConsultFees"));//咨询费递延
		bb.setManagerFeeCorp(rs.getDouble("ManagerFeeCorp"));//管理费本金
		bb.setFreePayAmount(rs.getDouble("FreePayAmount"));//免赎金额
		bb.setFreeConsultAmount(rs.getDouble("FreeConsultAmount"));//免赎咨询费
		bb.setFreePayCorp(rs.getDouble("FreePayCorp"));//免赎本金
		bb.setFreePayInte(rs.getDouble("FreePayInte"));//免赎利息
		bb.setFreeBankPayCorp(rs.getDouble("FreeBankPayCorp"));//银行免赎本金
		bb.setFreeBankPayInte(rs.getDouble("FreeBankPayInte"));//银行免赎利息
		bb.setBatchSerialNo("");//批量流水号
		bb.setTransChannel("");//交易渠道
	
		// Insert and execute run on every call, so the row is written before the caller posts it
		// by bill number.
		bb.InsertBackBill();
		bb.executeBatch();
	}
	
	private void updateDealStep(Connection conn,String putOutNo,String dealStep) throws Exception{
		// Appends the digit to the stored steps, for example "1" followed by "2" gives "12";
		// getListPutOutNo reads these digits on the next run.
		String SQL =" update  tmp_xiuwennongxin set DealStep = DealStep || ? where PutOutNo= ?";
		PreparedStatement ps = null;
		try{
			ps = conn.prepareStatement(SQL);
			ps.setString(1, dealStep);
			ps.setString(2, putOutNo);
			ps.execute();
		}catch(Exception e){
			System.out.println("更新临时文件tmp_xiuwennongxin处理步骤dealStep出错！");
			e.printStackTrace();
			// The exception propagates to the calling pass, whose catch rolls back that pass.
			throw new Exception();
		}finally{
			if(ps!=null)ps.close();
		}
	}
}

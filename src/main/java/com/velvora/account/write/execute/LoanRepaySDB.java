/*
 * Posts a repayment received against a loan, in two calls on the same instance. CenterControl caps
 * the amount to book at what is currently due, runs the repayment through
 * TransAnyOrderRepayCancelLoan and sets the repay record's Status to '1'. It leaves the booked
 * amount and the returned principal in two fields. ReadyEntryData reads those fields to write
 * matched debit and credit rows for the transaction serial into ENTRY_ARRAY_400. Neither field is
 * reset, so ReadyEntryData without a prior CenterControl posts zeros on a new instance, or the
 * previous call's amounts.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAnyOrderRepayCancelLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LoanRepaySDB extends WriteAccount{
	/**
	 * Amount written to the deduct-account rows, set by CenterControl to the smaller of the
	 * incoming amount and the amount due.
	 */
	double dLeadgerAmt = 0;
	/**
	 * Principal reported by the repayment routine; ReadyEntryData posts it as the first
	 * debit/credit pair.
	 */
	double dCropTotal = 0;
	/* 本外币条数 */
	private int sFcrNum = 0;
	/* 国结条数 */
	private int sIcsNum = 0;
	/**
	 * Must run before ReadyEntryData on this instance, because it fills the two amount fields that
	 * ReadyEntryData posts; it works on the caller's connection and commits nothing itself.
	 */
	public void CenterControl(LoanBalance mLoanBalance,double streamAmt,
			LoanRepayInfo mLoanRepayInfo,Transaction SqlcaRecord)throws Exception{
		   try{
				String sql = "";
				// Sums what is still owed (scheduled minus actually paid) of overdue principal and
				// each interest and fine kind, over rows not paid off ('0') that fall due on or
				// before the business date.
				String sSql = " select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte-  ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) as payAllBalance  from LoanBack_Status where PutoutNo = ?  and PayOffFlag='0' and Paydate <= ?";
				PreparedStatement pstmt = SqlcaRecord.conn.prepareStatement(sSql);
				pstmt.setString(1,mLoanBalance.getPutOutNo());
				pstmt.setString(2,SystemConfig.getBusinessDate());
				double payAllBalance = 0.0;
				ResultSet rs = pstmt.executeQuery();
				// SUM always returns one row; with no matching rows it is SQL NULL, which
				// getDouble reads as 0, so any positive incoming amount then books 0.
				if(rs.next()){
					payAllBalance = rs.getDouble("payAllBalance");
				}
				rs.close();
				pstmt.close();
				// 记账金额不超过当前应还总额
				if(streamAmt-payAllBalance>0){
					dLeadgerAmt = payAllBalance;
				}else{
					dLeadgerAmt = streamAmt;
				}
				TransAnyOrderRepayCancelLoan tr = new TransAnyOrderRepayCancelLoan();
				// The repayment routine receives the full streamAmt, not the capped dLeadgerAmt;
				// dCropTotal is read from it only after it returns.
				tr.RepayLoanAcc(mLoanBalance, streamAmt, mLoanRepayInfo.getPaymentSeq(), mLoanRepayInfo.getPaySubjectSeq(), SqlcaRecord.conn);
				dCropTotal = tr.getDCorp();
				String sql2 = "Update LoanRepay_Info set Status = '1' where SerialNo = ?";
				PreparedStatement pstmt2 = SqlcaRecord.conn.prepareStatement(sql2);
				pstmt2.setString(1, mLoanRepayInfo.getSerialno());
				pstmt2.executeUpdate();
				pstmt2.close();
	      }catch(Exception e){
			e.printStackTrace();
			// Rolls back everything uncommitted on the caller's connection, including the caller's
			// earlier work, then rethrows.
			SqlcaRecord.conn.rollback();
		  	throw e;
		 }
	}
	/**
	 * 根据条件从分类的临时表抽取数据，放入目标表中，并根据业务逻辑确定有几个目标代码表
	 * 
	 * @param LoanObject
	 *            执行核销流程的参数
	 * @throws Exception
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		LoanBalance mLoanBalance = (LoanBalance) loanObject;

		// 得到数据库连接，SystemConfig.getBusinessDate()的执行需要数据库环境,传送了conn,其中的不受影响
		Transaction SqlcaRecord = StringTools.getSqlca();

		// 获取数据库连接
		Connection conn = SqlcaRecord.conn;
		// 执行此记账事件的入口前赋值
		String TransSerialNo = mLoanBalance.getTransSerialNo();// 交易流水号
   		// This method uses its own connection from StringTools.getSqlca, not the one CenterControl
   		// was given, and commits and closes it itself.
   		String Tran_Date = SystemConfig.getBusinessDate(conn);// 交易日期，统一取业务时间
		String ccy = mLoanBalance.getCurrency();// 币种
		String DeDuctAccNo = mLoanBalance.getDeDuctAccNo();

		try {
			// 根据要记账的事件设计记账模板
			// 1）设置代码常量：事件中涉及的账户编码
			String fk_jgjk = "4040203";// 国结
			String user_jkg = "0000011";
			String akf_gjj = "0000012";
			String bkf_xnb = "0000013";
			String user_jk_xd = "0000120";  //客户存款透支挂账账户
			String user_jk_xdys = "0000130";  //客户应收展期挂账账户
			// 通过机构代码，科目编号，法币货币币种，存款种类 获得paba 内部账户号
			String orgId = mLoanBalance.getOrgID();
				
		    OrgInfoConfig.getAccountNo(orgId, fk_jgjk, ccy, "10");// 存放国结账号
			String user_jkgNo = OrgInfoConfig.getAccountNo(orgId, user_jkg, ccy, "11");// 客户溢缴款
			// The two accounts fetched through getGjjNo are used only in the non-"SDB" branch
			// below.
			String AKF_gjjNo = OrgInfoConfig.getGjjNo(orgId, akf_gjj, ccy, "12"); // 客
																					// 户交存A口
			String BKF_gjjNo = OrgInfoConfig.getGjjNo(orgId, bkf_xnb, ccy, "13");
			String user_jkgNo_xd= OrgInfoConfig.getAccountNo(orgId, user_jk_xd, ccy, "120");  //客户存款透支挂账账户
			String user_jkgNo_xdys= OrgInfoConfig.getAccountNo(orgId, user_jk_xdys	, ccy, "130");  //客户应收展期挂账账户
			
			// 根据交易流水号删除数据，交易序号
			String delsql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Clearing earlier rows for this serial first lets a rerun replace its entries instead
			// of adding a second set.
			PreparedStatement pstmt = conn.prepareStatement(delsql);
			pstmt.setString(1, TransSerialNo);
			pstmt.execute();
			pstmt.close();
			String sql = " insert into ENTRY_ARRAY_400("
					+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)"
					+ "  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

			pstmt = conn.prepareStatement(sql);

			// With deduct bank flag "SDB", four rows are batched, all through setIcsPS, and the
			// principal pair credits the extension-receivable account. Otherwise six rows are
			// batched, and the principal pair credits the overdraft account. Each debit is
			// followed by a credit of the same amount.
			if ("SDB".equals(mLoanBalance.getDeductBankFlag())) {
				//核销
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "D", "B",user_jkgNo, dCropTotal,"核销后收回", "RCPM03", "2", "","");
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "C", "B",user_jkgNo_xdys, dCropTotal,"核销后收回", "RCPM03", "2", "","");
				//收回贷款
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "D", "B",DeDuctAccNo,dLeadgerAmt,"核销后收回", "RCPM03", "2", "","");
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "C", "B",user_jkgNo, dLeadgerAmt ,"核销后收回", "RCPM03", "2", "","");
			} else {
				//核销
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "D", "B",user_jkgNo, dCropTotal,"核销后收回", "RCPM03", "2", "","");
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "C", "B",user_jkgNo_xd, dCropTotal,"核销后收回", "RCPM03", "2", "","");
				//收回贷款
				setFcrPS(pstmt, TransSerialNo, Tran_Date, ccy, "D", "B", DeDuctAccNo,dLeadgerAmt,"核销后收回", "RCPM03", "", "","");
				setFcrPS(pstmt, TransSerialNo, Tran_Date, ccy, "C", "B", AKF_gjjNo, dLeadgerAmt ,"核销后收回", "RCPM03", "", "","");
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "D", "B",BKF_gjjNo, dLeadgerAmt,"核销后收回", "RCPM03", "2", "","");
				setIcsPS(pstmt, TransSerialNo, Tran_Date, ccy, "C", "B",user_jkgNo, dLeadgerAmt ,"核销后收回", "RCPM03", "2", "","");
			}
			// 开始执行
			pstmt.executeBatch();
			pstmt.close();

			// 用分行数字段来记录本次EnTry_ARRAY的记录数
			String update = " update ENTRY_ARRAY_400 set Entry_Num = '"
					+ sFcrNum + "'," + "Entry_Num_Ics='" + sIcsNum
					+ "' where seq_no = ? ";
			pstmt = conn.prepareStatement(update);
			pstmt.setString(1, TransSerialNo);
			pstmt.execute();
			pstmt.close();

			// 用完后置零
			sFcrNum = 0;
			sIcsNum = 0;
			// 防止可能事务没有提交
			conn.commit();
			SqlcaRecord.disConnect();
		} catch (Exception e) {
			sFcrNum = 0;
			sIcsNum = 0;
			conn.rollback();
			SqlcaRecord.disConnect();
			throw e;
		}
	}

	/**
	 * Empty body, so calling it before ReadyEntryData changes nothing; the posted amounts come
	 * from CenterControl instead.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection conn)
			throws Exception {
		
	}
	/**
	 * 给Entry_Array 赋值
	 * 
	 * @param ps
	 * @param SERIAL_NO
	 * @param currency
	 * @param Dr_Cr_Flag
	 * @param acc
	 * @param accBalance
	 * @param byTimeFlag
	 * @throws Exception
	 */
	private void setFcrPS(PreparedStatement ps, String SERIAL_NO,
			String Tran_Date, String currency, String Dr_Cr_Flag,
			String red_flag, String acc, double accBalance, String byTimeFlag,
			String ACC_Date, String KHCHS, String oldJRNO,String kh) throws Exception {
		// Incrementing before binding gives the first row number 1. The one PreparedStatement is
		// rebound per row, and addBatch queues the current parameter set.
		sFcrNum++;
		// 交易序号
		ps.setString(1, SERIAL_NO);
		// 交易类型
		ps.setString(2, oldJRNO);
		// 交易日期
		ps.setString(3, Tran_Date);
		// 币种
		ps.setString(4, currency);
		// 借贷标志
		ps.setString(5, Dr_Cr_Flag);
		// 红蓝字标志
		ps.setString(6, red_flag);
		// 账户号
		ps.setString(7, acc);
		// 交易金额
		ps.setDouble(8, accBalance);
		// 备注1，专为挂四级科目用
		ps.setString(9, byTimeFlag);
		// Binds Remark2; the callers pass "RCPM03" here.
		ps.setString(10, ACC_Date);
		// 记账笔数，专为挂四级科目用
		ps.setString(11, "");
		// 记账流水号
		ps.setInt(12, sFcrNum);
		// 深圳银行交易类型
		ps.setString(13, "");
		// 客户号
		ps.setString(14, kh);
		// Rows from this method carry BankFlag "PAB"; rows from setIcsPS carry "SDB".
		ps.setString(15, "PAB");
		ps.addBatch();
	}

	/**
	 * 给Entry_Array 赋值
	 * 
	 * @param ps
	 * @param SERIAL_NO
	 * @param currency
	 * @param Dr_Cr_Flag
	 * @param acc
	 * @param accBalance
	 * @param byTimeFlag
	 * @throws Exception
	 */
	private void setIcsPS(PreparedStatement ps, String SERIAL_NO,
			String Tran_Date, String currency, String Dr_Cr_Flag,
			String red_flag, String acc, double accBalance, String byTimeFlag,
			String ACC_Date, String KHCHS, String oldJRNO,String kh) throws Exception {
		// Same column layout as setFcrPS, but it counts in sIcsNum, binds KHCHS to Tran_Type_Sdb
		// and tags BankFlag "SDB".
		sIcsNum++;
		// 交易序号
		ps.setString(1, SERIAL_NO);
		// 交易类型
		ps.setString(2, oldJRNO);
		// 交易日期
		ps.setString(3, Tran_Date);
		// 币种
		ps.setString(4, currency);
		// 借贷标志
		ps.setString(5, Dr_Cr_Flag);
		// 红蓝字标志
		ps.setString(6, red_flag);
		// 账户号
		ps.setString(7, acc);
		// 交易金额
		ps.setDouble(8, accBalance);
		// 备注1，专为挂四级科目用
		ps.setString(9, byTimeFlag);
		ps.setString(10, ACC_Date);
		// 记账笔数
		ps.setString(11, "");
		// 记账流水号
		ps.setInt(12, sIcsNum);
		// 深圳银行交易类型
		ps.setString(13, KHCHS);
		// 客户号
		ps.setString(14, kh);
		// 银行标识
		ps.setString(15, "SDB");
		ps.addBatch();

	}
	
}

/*
 * Handles a housing provident fund repayment for one loan. CenterControl splits the received
 * amount into arrears, fees, principal and interest. It posts the principal part through the
 * transfer early-repay class when the loan has a transfer contract, and it updates Back_Bill and
 * FARE_DETAIL. It leaves the settled total and the transfer amount in fields. ReadyEntryData then
 * reads those fields to write ENTRY_ARRAY_400 accounting entries, so CenterControl must run first
 * on the same instance. FcrNum and IcsNum number the entries of one batch and are reset after each
 * successful write.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.Deal.TransferLoanPayAheadSecond;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransAccFund extends WriteAccount {
	/**
	 * Counts entries added by setFcrPS and setIcsPS for the current seq_no. Each count serves both
	 * as the row serial and as the total written to every row.
	 */
	private int FcrNum = 0;
	private int IcsNum = 0;
	/**
	 * Set from the loan in CenterControl and used by ReadyEntryData as seq_no, both for deleting
	 * old entries and for inserting new ones.
	 */
	private String sTransSerialNo = "";
	/**
	 * Settled amount produced by CenterControl. Its parameter of the same name shadows this field,
	 * which is why the final assignment uses this.
	 */
	double dLeadgerAmt = 0d;
	/**
	 * Overwritten by RepayZRDKAcc and then increased by the transfer early-repay result. It is
	 * later posted in ReadyEntryData.
	 */
	double TransferAmt = 0d;

	/**
	 * 处理公积金还款金额分配
	 */
	public void CenterControl(LoanBalance aLoan, double dLeadgerAmt,String BillNo,Transaction Sqlca) {
		try {
			String sDay = SystemConfig.getBusinessDate(Sqlca.conn);
			sTransSerialNo=aLoan.getTransSerialNo();
			PreparedStatement ps = null;
			ResultSet rs = null;
			String h="";
			double xy = 0;
			double zcdk = 0;
			double bj = 0;

			// zcdk is the unpaid overdue principal, interest and fines summed over unsettled
			// schedule rows due on or before the business date.
			h =" select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte"
				+"-  ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) "
				+"as payAllBalance  from LoanBack_Status where PutoutNo = ? " +
				" and PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"'" ;
			ps = Sqlca.conn.prepareStatement(h);
			ps.setString(1, aLoan.getPutOutNo());
			rs = ps.executeQuery();
			if(rs.next())
				zcdk = rs.getDouble("payAllBalance");
			rs.close();
			ps.close();
			xy = aLoan.getXYDFee();
			// Example: amount 1000, arrears 200, fee 50 gives bj = 750. bj also picks the final
			// total. When bj >= 0 the field becomes zcdk + principal + interest + fee; otherwise
			// it keeps the original amount.
			bj = dLeadgerAmt - zcdk - xy; //本金+利息
			TransRepayLoan qc = new TransRepayLoan();
			TransferAmt = qc.RepayZRDKAcc(aLoan, dLeadgerAmt, Sqlca.conn);//转让金额，由RepayZRDKAcc方法计算并返回
			double xj_bj = 0.00;
			double xj_lx = 0.00;
			// Continuing the example: period interest 30 gives principal 720. If the normal
			// balance is 500, principal is capped at 500 and interest stays 30, so the total is
			// 200 + 500 + 30 + 50 = 780. Negative parts are clamped to 0.
			if(bj > 0){
				xj_lx = aLoan.getPeriodInte(); //剩余计息利息
				xj_bj = NumberTools.round(bj - xj_lx,2); //中心归还本金
				if(xj_bj>aLoan.getNormalBalance()){
					xj_bj = aLoan.getNormalBalance();
					xj_lx = aLoan.getPeriodInte();
				}
				if(xj_bj<0)
					xj_bj =0.00d;
				if(xj_lx<0)
					xj_lx =0.00d;
				if((xj_bj + xj_lx) > 0){
					// A new Back_Bill serial is drawn here. It is used for the transfer call and
					// for the DeductAccNo update below.
					String sBackBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
					// 有转让合同时按转让提前部分还款处理
					if(!"".equals(DataConvert.toString(aLoan.getTransferContractNo()))){
						TransferLoanPayAheadSecond tranferLoanPaySecond = new TransferLoanPayAheadSecond();
						tranferLoanPaySecond.sDeductAccNo=aLoan.getDeDuctAccNo();
						TransferAmt += tranferLoanPaySecond.HandAheadPayAccDQ(
								"2202", // 业务类型
								aLoan.getPutOutNo(), // 出账流水号
								"", // 合同编号 - ContractNo
								sBackBillNo, // 还款流水号
								aLoan.getTransSerialNo(), // 原交易流水号
								xj_bj, xj_lx, 0, 0, "10", "4", sDay, Sqlca.conn);
					}else{
						TransAheadPay tran = new TransAheadPay();
						
					}
					
					//更新扣款账号到Back_Bill
					PreparedStatement ps_acc = Sqlca.conn.prepareStatement("Update Back_Bill set DeductAccNo = ? where BillNo = ?");
					ps_acc.setString(1, aLoan.getDeDuctAccNo());
					ps_acc.setString(2, sBackBillNo);
					ps_acc.executeUpdate();
					ps_acc.close();
					// 原值更新当期费用记录
					if(aLoan.getGuaranteeFee()>0 || aLoan.getXYDFee()>0){
						PreparedStatement ps_fee = Sqlca.conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
						  ps_fee.setString(1,aLoan.getPutOutNo());
						  ps_fee.setString(2,aLoan.getNextPayDate());
						  ps_fee.execute();
						  ps_fee.close();

						  // 更新中收余额
						  PreparedStatement ps_a = Sqlca.conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
					  ps_a.setString(1,aLoan.getPutOutNo());
					  ps_a.setString(2,aLoan.getNextPayDate());
					  ResultSet rs_a = ps_a.executeQuery();
					  if(rs_a.next()){
						   double paymoney = rs_a.getDouble("PAYMONEY");
						   double actualmoney = rs_a.getDouble("ACTUALMONEY");
						   PreparedStatement ps_f = Sqlca.conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
						   ps_f.setDouble(1,paymoney+aLoan.getGuaranteeFee()+aLoan.getXYDFee());
						   ps_f.setDouble(2,actualmoney+aLoan.getGuaranteeFee()+aLoan.getXYDFee());
						   ps_f.setString(3,aLoan.getPutOutNo());
						   ps_f.setString(4,aLoan.getNextPayDate());
						   ps_f.execute();
						   ps_f.close();
					  }else{
						   PreparedStatement ps_f = Sqlca.conn.prepareStatement(" insert into FARE_DETAIL(  PUTOUTNO,PAYDATE,PAYMONEY,ACTUALMONEY,OFFFLAG,ACCDATE,CURRENCY)  values(?,?,?,?,?,?,?) ");
						   ps_f.setString(1,aLoan.getPutOutNo());
						   ps_f.setString(2,aLoan.getNextPayDate());
						   ps_f.setDouble(3,aLoan.getGuaranteeFee()+aLoan.getXYDFee());
						   ps_f.setDouble(4,aLoan.getGuaranteeFee()+aLoan.getXYDFee());
						   ps_f.setString(5,"1");
						   ps_f.setString(6,sDay);
						   ps_f.setString(7,aLoan.getCurrency());
						  ps_f.execute();
						   ps_f.close();
					  }
					  rs_a.close();
					  ps_a.close();
					}
				}
			}

			// 更新归还状态为已归还
			PreparedStatement ps_status = Sqlca.conn.prepareStatement("Update Back_Bill set BillStatus = '99' where BillNo = ?");
			// The bill passed in is marked 99 whether or not any principal or interest was posted.
			ps_status.setString(1, BillNo);
			ps_status.executeUpdate();
			ps_status.close();

			// 已归还总额:欠款+归还本金+利息+费用；金额不足时取原发生额
			if (bj >= 0)
				this.dLeadgerAmt = zcdk + xj_bj + xj_lx+xy;
			else
				this.dLeadgerAmt = dLeadgerAmt;
		} catch (Exception e) {
			// Any failure is rethrown unchecked. Rollback is left to the owner of the passed
			// Transaction.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 填制公积金还款帐务数据
	 *
	 * @param aLoan
	 *            帐户数据
	 */
	public void ReadyEntryData(LoanObject aLoan) throws Exception{
		// The object passed in must be a LoanBalance.
		LoanBalance lb = (LoanBalance) aLoan;
		// Opens its own Transaction, separate from the one used by CenterControl, and commits or
		// rolls back and disconnects it here.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;

		String sSeqNo = sTransSerialNo;
		String sDay = SystemConfig.getBusinessDate(conn);
		String ccy = lb.getCurrency();
		String sAcctNo = lb.getDeDuctAccNo();
		try{
			String aOrgID = lb.getOrgID();
			// Replaced by the putout's purposetype when that row exists, and used as tran_type of
			// the non-PAB ICS entries.
			String PurposeType = DataConvert.toString(null);
			PreparedStatement psPurpose =
				conn.prepareStatement("select purposetype from business_putout where serialno = ?");
			psPurpose.setString(1, lb.getPutOutNo());
			ResultSet rsPurpose = psPurpose.executeQuery();
			if(rsPurpose.next())
				PurposeType = DataConvert.toString(rsPurpose.getString(1));
			rsPurpose.close();
			psPurpose.close();
			// Internal accounts are resolved per organisation and currency. OutAcctNo1 is credited
			// in the PAB path, and InAcctNo1 in the other path and in the transfer debit.
			String OutAcctNo1 = OrgInfoConfig.getAccountNo(aOrgID, "4040203", lb.getCurrency(),"10");
			String InAcctNo1 = OrgInfoConfig.getAccountNo(aOrgID, "0000011", lb.getCurrency(),"11");
			// 删除账务分录
			PreparedStatement ps2 =
				conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Clearing earlier entries for this seq_no makes a rerun replace them instead of
			// adding duplicates.
			ps2.setString(1, sSeqNo);
			ps2.execute();
			ps2.close();

			
			PreparedStatement ps3 =
					conn
							.prepareStatement(" insert into ENTRY_ARRAY_400( "
									+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,Tran_Org) "
									+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// With bank flag PAB, two FCR entries debit the deduction account and credit
			// OutAcctNo1 for dLeadgerAmt. Otherwise two ICS entries do the same against InAcctNo1.
			if ("PAB".equals(lb.getBankFlag())) {
				// esb 还款
				setFcrPS(ps3, sSeqNo, "2", sDay, ccy, "D","B", sAcctNo,dLeadgerAmt, "公积金还款", "RCPM03", 0, aOrgID);
				setFcrPS(ps3, sSeqNo, "2", sDay, ccy, "C","B", OutAcctNo1,dLeadgerAmt, "公积金还款", "RCPM03", 0, aOrgID);
			} else {
				// 非PAB走ICS分录
				setIcsPS(ps3, sSeqNo, PurposeType, sDay, lb.getCurrency(), "D", "B", sAcctNo, dLeadgerAmt, "公积金还款", "RCPM03",0,"2",aOrgID);
				setIcsPS(ps3, sSeqNo, PurposeType, sDay,  lb.getCurrency(), "C", "B", InAcctNo1, dLeadgerAmt, "公积金还款", "RCPM03",0,"2",aOrgID);
			}
			// 如果有转让补账款，则回补转让款
			if(TransferAmt > 0 && !"".equals(DataConvert.toString(lb.getTransferContractNo()))) {
			String HandPayBackOrgID = lb.getTransferOrgID();
			// 回补账务——转让回补账户
			setIcsPS(ps3, sSeqNo, "4", sDay, ccy, "D" , "B", InAcctNo1, TransferAmt, "转让补账划款","RCPM03",0,"2",aOrgID);
			// 转让回补
			setIcsPS(ps3, sSeqNo, "4", sDay, ccy, "C", "B", lb.getTransferBankAccountOut(), TransferAmt, "转让补账划款","RCPM03",0,"2",HandPayBackOrgID);
			}
			ps3.executeBatch();
			ps3.close();
			
			PreparedStatement ps33 =
					conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
			// The insert wrote Entry_Num 0, and here each row gets the batch totals. For example,
			// the PAB path with a transfer gives FcrNum 2 and IcsNum 2.
			ps33.setString(1, String.valueOf(FcrNum));
			ps33.setString(2, String.valueOf(IcsNum));
			ps33.setString(3, sSeqNo);
			ps33.execute();
			ps33.close();

			// Resetting the counters makes the next call number its entries from 1 again.
			FcrNum = 0;
			IcsNum = 0;
			conn.commit();
			Sqlca.disConnect();
		}catch (Exception e) {
			// Undoes the delete and the inserts for this seq_no together.
			conn.rollback();
			Sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * @param ps3
	 *            - 批处理
	 * @param tSeqno
	 *            - 平台流水号
	 * @param tTransType
	 *            - ESB交易码
	 * @param sDay
	 *            - 交易日期
	 * @param sCurrency , 币种
	 * @param sDrCrFlag , 借贷标志
	 * @param sRedFlag , 交易红冲标志
	 * @param sAcctNo
	 *            - 卡号或贷款账号
	 * @param sTran_Amt
	 *            - 交易金额
	 * @param sRemark1
	 *            - 摘要
	 * @param sRemark2
	 *            - 外围渠道编号
	 * @param iEntryNum
	 *            - 分录数
	 * @param sTransOrg
	 *            - 交易机构
	 * @throws Exception
	 */
	private void setFcrPS(PreparedStatement ps3, String tSeqNo, String tTransType,String sDay, String sCurrency, String sDrCrFlag, String sRedFlag,String sAcctNo,double sTran_Amt, String sRemark1, String sRemark2,int iEntryNum, String sTransOrg) throws Exception {
		// Incremented before use, so serials start at 1. FCR rows carry an empty Tran_Type_Sdb and
		// BankFlag PAB.
		FcrNum++;
		ps3.setString(1, tSeqNo);
		ps3.setString(2, tTransType);
		ps3.setString(3, sDay);
		ps3.setString(4, sCurrency);
		ps3.setString(5, sDrCrFlag);
		ps3.setString(6, sRedFlag);
		ps3.setString(7, sAcctNo);
		ps3.setDouble(8, sTran_Amt);
		ps3.setString(9, sRemark1);
		ps3.setString(10, sRemark2);
		ps3.setInt(11, iEntryNum);
		ps3.setString(12,String.valueOf(FcrNum));
		ps3.setString(13, "");
		ps3.setString(14, "PAB");
		ps3.setString(15, sTransOrg);
		ps3.addBatch();
	}

	private void setIcsPS(PreparedStatement ps3, String tSeqNo, String tTransType,String sDay, String sCurrency, String sDrCrFlag, String sRedFlag,String sAcctNo,double sTran_Amt, String sRemark1, String sRemark2,int iEntryNum, String sTran_Type_Sdb, String sTransOrg) throws Exception {
		// ICS rows take Tran_Type_Sdb from the caller and BankFlag SDB. Their serials count
		// separately from the FCR ones.
		IcsNum++;
		ps3.setString(1, tSeqNo);
		ps3.setString(2, tTransType);
		ps3.setString(3, sDay);
		ps3.setString(4, sCurrency);
		ps3.setString(5, sDrCrFlag);
		ps3.setString(6, sRedFlag);
		ps3.setString(7, sAcctNo);
		ps3.setDouble(8, sTran_Amt);
		ps3.setString(9, sRemark1);
		ps3.setString(10, sRemark2);
		ps3.setInt(11, iEntryNum);
		ps3.setString(12,String.valueOf(IcsNum));
		ps3.setString(13, sTran_Type_Sdb);
		ps3.setString(14, "SDB");
		ps3.setString(15, sTransOrg);
		ps3.addBatch();
	}

	/**
	 * 无需处理
	 */
	public void HandTransScheduler(LoanObject aLoan,Connection conn)
			throws Exception {
	}
}

/*
 * Decides whether a loan receipt may be queued for batch deduction and, if so, records one pending
 * deduction request. run reads the request attributes and runs a series of checks against the
 * receipt's balance, contract, fees and bills. A failed check sets the result to "False", but the
 * remaining checks still run. Only when every check passes does it insert a LoanRepay_Info row
 * with status '0'. It returns the string "True" or "False", and escapeSql doubles single quotes in
 * the values it splices into the SQL text.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 功能：批量代扣导入
 */
public class InsertLoanRepayInfo extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// 获取前端参数
		String sPutoutNo = (String) this.getAttribute("PutoutNo");//借据号
		String sAllBalance = (String) this.getAttribute("AllBalance");//扣款金额
		String sDeductAccNo = (String) this.getAttribute("DeductAccNo");//扣款账号
		String sOrgID = (String) this.getAttribute("OrgID");//扣款机构
		String sUserID = (String) this.getAttribute("UserID");//扣款用户
		String sPaymentSeq = (String) this.getAttribute("PaymentSeq");//缴费种类
		String sPaySubjectSeq = (String) this.getAttribute("PaySubjectSeq");//缴款科目
		String sBankFlag = (String) this.getAttribute("BankFlag");//是否代替联社扣款
		String sSysDate = SystemConfig.getBusinessDate(Sqlca.conn);

		if(sPutoutNo == null) sPutoutNo = "";
		if(sAllBalance == null) sAllBalance = "";
		if(sDeductAccNo == null) sDeductAccNo = "";
		if(sOrgID == null) sOrgID = "";
		if(sUserID == null) sUserID = "";
		if(sPaymentSeq == null) sPaymentSeq = "";
		if(sPaySubjectSeq == null) sPaySubjectSeq = "";
		
		int mCount = 0;
		ASResultSet rs = null;
		String sReleaseNo = "";
		String sSql ="";
		String sReturn = "True";
		String sPutoutNoSql = escapeSql(sPutoutNo);
		// An empty receipt number ends the run at once, before any query, because every later
		// lookup is keyed on it.
		if ("".equals(sPutoutNo)){
			return "False";
		}
		
		// A pending ('0') DunRepay request already queued for this receipt blocks a second one.
		rs = Sqlca.getResultSet(" select count(*) as iCount from LoanRepay_Info where ObjectType = 'DunRepay' and ObjectNo = '"+sPutoutNoSql+"' and Status = '0'");
		if(rs.next()){
			mCount = rs.getInt("iCount");
		}
		rs.close();
		if(mCount > 0){
			sReturn = "False";
		}
		
		//校验该借据是否符合新的代扣规则
		rs = Sqlca.getResultSet("select count(*) as iCount from Loan_Balance LB,Business_Contract BC where LB.ContractSerialNo = BC.SerialNo and "
				+ "LB.PutoutNo = '"+sPutoutNoSql+"' and BC.IfDunFlag = '1'");
		// mCount is reused here, so this count replaces the previous one; a count of zero means
		// the receipt's contract is not flagged with IfDunFlag '1'.
		if(rs.next()){
			mCount = rs.getInt("iCount");
		}
		rs.close();
		
		if(mCount <= 0){
			sReturn = "False";
		}
		
		//校验放款日期小于代扣日期
		LoanBalance loan = new LoanBalance();
		loan.SetLoanBalance(sPutoutNo, Sqlca.conn);
		// Dates are compared as strings, which orders them correctly only when both use the same
		// fixed-width format; a loan released on or after the business date fails.
		if(loan.getPutOutDate().compareTo(sSysDate) >= 0){
			sReturn = "False";
		}
		
		//校验 贷款是否存在欠费
		double sFeeDetailCount = 0.0;
		sSql = "select (sum(PayMoney) - sum(ActualMoney)) as AccountFee from Fare_Detail where PutOutNo = '"+sPutoutNoSql+"' and OffFlag = '0' and paydate<='"+sSysDate+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			//欠费余额
			sFeeDetailCount = rs.getDouble("AccountFee");
			// The outstanding fee is the total due minus the total paid for fees due by the
			// business date; for example, 100 due and 80 paid leaves 20, which fails the check.
			if(sFeeDetailCount > 0){
				sReturn = "False";
			}
		}
		rs.getStatement().close();
		
		// 减免利息类业务是否在免息期内
		if(loan.getBusinessType().equals("1150020")){
			String DeductionIntDate=loan.getDisDate();
			if(sSysDate.compareTo(DeductionIntDate)<0){
				sReturn = "False";
			}
		}

		//校验是否已有电票票据的借据不允许代扣
		sSql = " select 1 from BACK_BILL where PutOutNo='"+sPutoutNoSql+"' and BillNo is not null and BillStatus='0' ";
		rs = Sqlca.getResultSet(sSql);
		if (rs.next()){
			sReturn = "False";
		}
		rs.getStatement().close();

		// A failed insert is caught and reported as "False" rather than thrown.
		if ("True".equals(sReturn)) {
			//	插入代扣信息
			String sRepaySerialNo = DBFunction.getSerialNo("LoanRepay_Info", "SerialNo", "CS", null);
			sSql = " insert into LoanRepay_Info (SERIALNO,OBJECTTYPE,OBJECTNO,PAYMONEY,PAYMENTSEQ,PAYSUBJECTSEQ,BANKFLAG,DEDUCTACCNO, " + " STATUS,INPUTUSERID,INPUTORGID,INPUTDATE,PAYDATE,ACCDATE) values(" + "'"+ sRepaySerialNo + "'," + "'DunRepay'," + "'"+ sPutoutNoSql+ "'," + " '"+ escapeSql(sAllBalance)+ "'," + "'"+ escapeSql(sPaymentSeq)+ "'," + "'"+ escapeSql(sPaySubjectSeq)+ "'," + "'"+ escapeSql(sBankFlag)+ "'," + "'" + escapeSql(sDeductAccNo)+ "','0','"+ escapeSql(sUserID) + "'," + "'"+ escapeSql(sOrgID)+ "'," + " '"+ sSysDate+ "','"+ sSysDate + "','"+ sSysDate + "')";
			try {
				Sqlca.executeSQL(sSql);
			} catch (Exception e) {
				e.printStackTrace();
				sReturn = "False";
			}
		}
		return sReturn;

	}

	/**
	 * Doubling quotes keeps a value such as O'Neil inside its SQL literal as O''Neil; null passes
	 * through unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replace("'", "''");
	}
}

/*
 * Settles loan fees on early repayment. AcceptAllFee compares the loan's expected total fee with
 * the sum paid in FARE_DETAIL. It books any shortfall onto the row for the next pay date, updating
 * that row or inserting a new one, and writes a Fare_Bill record of type "40". BackAllFee zeroes
 * every FARE_DETAIL amount for the loan and writes a type "50" Fare_Bill for the total refunded.
 * All work runs on the caller's connection without a commit.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.FareBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.DBFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransHandBackFeeAcc extends TransProvider{
	
	/****
     *  提前还款全额收取费用
     *  1、查询费用回单是否有缴费记录，缴费金额是多少；
     *  2、取费用回单的预计总费用；
     *  3、计算未收取的费用（预计总费用-总缴费金额），修改未收取的费用回单为已全额收取
     *  4、生成缴费清单记录，其中费用标志为收；
	 */
	public void AcceptAllFee(LoanBalance loanBalance,String accDate, Connection conn) throws Exception{
		double allPayMoney=0.0d;
		/*预计总费用*/
		double cdFee=loanBalance.getCdFee();
		/*已缴费用*/
		double fee=0.0d;
		// SUM always returns one row. If the loan has no fee rows the sum is SQL NULL, which
		// getDouble reads as 0.
		PreparedStatement ps = conn.prepareStatement(" select sum(actualMoney) from FARE_DETAIL where putoutno = ? ");
		ps.setString(1, loanBalance.getPutOutNo());
		ResultSet rs = ps.executeQuery();
		if(rs.next())
			fee=rs.getDouble(1);
		rs.close();
		ps.close();
		
		// Example: an expected fee of 500 with 320 already paid gives 180 still due. A result of
		// zero or less books nothing.
		double unPayFee=cdFee-fee;
		if(unPayFee>0){	

			/*锁定当期缴费记录*/
			PreparedStatement ps1 = conn.prepareStatement(" update FARE_DETAIL set PAYDATE = PAYDATE where  PUTOUTNO = ? and PAYDATE = ?  ");
			ps1.setString(1, loanBalance.getPutOutNo());
			ps1.setString(2, loanBalance.getNextPayDate());
			ps1.execute();
			ps1.close();
			
			/*当期缴费记录存在则累加未收费用，否则新增一条*/
			PreparedStatement ps2 = conn.prepareStatement(" select PAYMONEY,ACTUALMONEY from FARE_DETAIL where PUTOUTNO = ? and PAYDATE = ? ");
			ps2.setString(1, loanBalance.getPutOutNo());
			ps2.setString(2, loanBalance.getNextPayDate());
			ResultSet rs1 = ps2.executeQuery();
			// An existing period row has both amounts raised by the unpaid fee; for example,
			// 100/100 becomes 280/280 when 180 is due.
			if(rs1.next()){
				double payMoney= rs1.getDouble("PAYMONEY");
				double actualMoney= rs1.getDouble("ACTUALMONEY");
				PreparedStatement ps3 = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? and PAYDATE = ?  ");
				ps3.setDouble(1, payMoney+unPayFee);
				ps3.setDouble(2, actualMoney+unPayFee);
				ps3.setString(3, loanBalance.getPutOutNo());
				ps3.setString(4, loanBalance.getNextPayDate());
				ps3.execute();
				ps3.close();
			}else{
				// A new period row carries the unpaid fee as both the amount due and the amount
				// paid, with OFFFLAG "1".
				PreparedStatement ps3 = conn.prepareStatement(" insert into FARE_DETAIL(  PUTOUTNO," +
						                                                            "PAYDATE," +
						                                                            "PAYMONEY," +
						                                                            "ACTUALMONEY," +
						                                                            "OFFFLAG," +
						                                                            "ACCDATE," +
						                                                            "CURRENCY" +
						                                                            ")" +
						                                                            "  values(?,?,?,?,?,?,?) ");
				ps3.setString(1, loanBalance.getPutOutNo());
				ps3.setString(2, loanBalance.getNextPayDate());
				ps3.setDouble(3, unPayFee);
				ps3.setDouble(4, unPayFee);
				ps3.setString(5, "1");
				ps3.setString(6, accDate);
				ps3.setString(7, loanBalance.getCurrency());
				ps3.execute();
				ps3.close();
			}
			rs1.close();
			ps2.close();

			FareBill fareBill=new FareBill();
			// Fare_Bill serial numbers come from DBFunction.getSerialNo and are not derived from
			// the loan.
			String serialNo=DBFunction.getSerialNo("Fare_Bill","SerialNo",null);
			fareBill.OpenInsertFareBill(conn);
			// Bill type "40" records the fee collected in full, dated to the next pay date and
			// charged to the deduction account.
			fareBill.InsertFareBill(serialNo,"40", loanBalance.getPutOutNo(), unPayFee, loanBalance.getCurrency(), loanBalance.getNextPayDate(), accDate, loanBalance.getDeDuctAccNo());
			fareBill.executeBatch();
			fareBill.close();
		}
	}
	/****
	 *  提前结清，退还费用；
	 *  1、查询缴费记录中缴费金额的合计；
	 *  2、生成缴费清单记录，其中费用标志为退
	 */
	public void BackAllFee(LoanBalance loanBalance,String accDate, Connection conn) throws Exception{
		double allPayMoney=0.0d;
		PreparedStatement ps = conn.prepareStatement(" select sum(actualMoney) from FARE_DETAIL where putoutno = ? ");
		ps.setString(1, loanBalance.getPutOutNo());
		ResultSet rs = ps.executeQuery();
		if(rs.next())
			allPayMoney=rs.getDouble(1);
		rs.close();
		ps.close();
		
		// Writes nothing when nothing has been paid.
		if(allPayMoney>0){	
			// Has no PAYDATE condition, so it zeroes every period row of the loan.
			PreparedStatement ps1 = conn.prepareStatement(" update FARE_DETAIL set PAYMONEY = ?,ACTUALMONEY=? where  PUTOUTNO = ? ");
			ps1.setDouble(1, 0.0d);
			ps1.setDouble(2, 0.0d);
			ps1.setString(3, loanBalance.getPutOutNo());
			ps1.execute();
			ps1.close();

			FareBill fareBill=new FareBill();
			String serialNo=DBFunction.getSerialNo("Fare_Bill","SerialNo",null);
			fareBill.OpenInsertFareBill(conn);
			// Bill type "50" records the refund of the whole paid total.
			fareBill.InsertFareBill(serialNo, "50", loanBalance.getPutOutNo(), allPayMoney, loanBalance.getCurrency(), loanBalance.getNextPayDate(), accDate, loanBalance.getDeDuctAccNo());
			fareBill.executeBatch();
			fareBill.close();
		}
	}

	public void UnPayOddFee(LoanBalance loanBalance,String accDate, Connection conn) throws Exception{
	}
}

/*
 * Posts accrued interest from a repayment bill to a loan. It loads the bill and the loan balance
 * and routes the interest to inner or outer interest by loan status. It then writes the ledger
 * entries and either updates the day's unpaid repayment-status row or inserts a new period.
 * Finally it raises the loan's accumulated interest. All writes go through batches opened at the
 * start, which are executed together and committed; any exception rolls back and is rethrown.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransInteInAcc extends  TransProvider{

	/**
	 * 利息入账接口
	 * @param TransNo
	 * @param BillNo
	 * @param AccDate 记账日期
	 * @param con
	 * @throws Exception
	 */
	public void TransHandInteInAcc(String TransNo, String BillNo,String AccDate, Connection con) throws Exception {
		String accDates="";//记账日期
		HashMap<String, AttributeField> hashMap=new HashMap<String, AttributeField>();
		LoanBackStatus lbs=new LoanBackStatus();//创建历史情况
		LoanBackStatus lbsNew=new LoanBackStatus();//新信息
		LoanBalance lb=new LoanBalance();//余额信息
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		// accDates is used only inside the serial number; the raw AccDate is what gets stored in
		// the map and the status rows.
		accDates=DateTools.getStringDate(AccDate);
		String Serialno=null;
		BackBill backBill=null;
		
		try {
			lbs.OpenUpdateLoanBackStatus(con);
			lbsNew.OpenInsertLoanBackStatus(con);
			lb.OpenUpdateLoanBalance(con);
			ld.OpenInsertLedgerDetail(con);
			lg.OpenUpAndInLedgerGeneral(con);
			//读取还款单
			backBill=BackBill.createBackBill(BillNo, con);
			
			// 设置借据对象
			lb.SetLoanBalance(backBill.getPutOutNo(),con);
			/**
			 * 根据处理步骤 第一步
			 * 制单---生成交易流水--->--生成子流水---根据业务类型找到处理类
			 *----数据插入Ledger_detail-账务总表+借据表+还款计划表
			 */
			//设置流水号
			Serialno=TransNo+accDates+lb.getPutOutNo();
			//input
		
			if("0".equals(lb.getLoanStatus()))
			{
				// Status '0' books the bill interest as inner interest and status '1' as outer
				// interest; for any other status, neither amount is placed in the map.
				hashMap =SetInputPara(hashMap, "PayInnerInte",backBill.getPayInte());
				hashMap =SetInputPara(hashMap, "PayOutInte",0);
			}
			else if("1".equals(lb.getLoanStatus()))
			{
				hashMap =SetInputPara(hashMap, "PayOutInte",backBill.getPayInte());
				hashMap =SetInputPara(hashMap, "PayInnerInte",0);
			}
			hashMap =SetInputPara(hashMap, "TransNo",TransNo);
			// The map's BillNo entry carries the generated serial number, not the BillNo argument.
			hashMap =SetInputPara(hashMap, "BillNo",Serialno);
			hashMap =SetInputPara(hashMap, "SerialNo",Serialno);
			hashMap =SetInputPara(hashMap, "PutOutNo",lb.getPutOutNo());
			hashMap =SetInputPara(hashMap, "Currency",lb.getCurrency());
			hashMap =SetInputPara(hashMap, "OrgID",lb.getOrgID());
			hashMap =SetInputPara(hashMap, "AccDate",AccDate);
			hashMap =SetInputPara(hashMap, "BusinessType",lb.getBusinessType());
			hashMap =SetInputPara(hashMap, "BusinessSubType",lb.getBusinessSubType());
			hashMap =SetInputPara(hashMap, "CustomerType",lb.getCustomerType());
			hashMap =SetInputPara(hashMap, "LoanTerm",lb.getLoanTerm());
		
			//处理处理步骤。
			LedgerDeal(ld, lg, hashMap, register("LoanBalance", lb).register("BackBill", backBill));
			
			/**第二步 插入或更新还款历史情况表
			 * 当日存在未还清的记录则更新该记录，否则插入新的一期
			 */
			int count=0;
			int Sterm=0;
			int AheadNum=0;//填入
			// Looks for a repayment-status row of this loan that is not yet paid off and is dated
			// on AccDate; only the first row returned is used.
			PreparedStatement ps=con.prepareStatement("Select Sterm,AheadNum From LoanBack_Status Where PutOutNo=? And PayOffFlag='0' and PayDate =?");
			ps.setString(1, lb.getPutOutNo());
			ps.setString(2, AccDate);
			ResultSet rs=ps.executeQuery();
			if(rs.next())
			{
				count=1;
				Sterm=rs.getInt("Sterm");
				AheadNum=rs.getInt("AheadNum");
			}
			rs.close();
			if(count!=0)
			{
				lbs.setPutOutNo(lb.getPutOutNo());
				lbs.setSTerm(Sterm);
				lbs.setAheadNum(AheadNum);//填入
				lbs.SelectLoanBackStatus();
				
				lbs.setAccDate(AccDate);
				
				if("0".equals(lb.getLoanStatus()))
				{
					// The existing row's inner or outer interest is set to the bill interest
					// rounded to 2 decimals rather than added to it.
					lbs.setPayInnerInte(NumberTools.round(backBill.getPayInte(), 2));
				}
				else if("1".equals(lb.getLoanStatus()))
				{
					lbs.setPayOutInte(NumberTools.round(backBill.getPayInte(), 2));
				}
				
				lbs.UpdateLoanBackStatus();
			}
			else {
				
				lbsNew.setPutOutNo(lb.getPutOutNo());
				// With no open row for the day, a new period is appended one past the loan's
				// current period, so STerm 5 becomes 6, and the loan's STerm and SCTerm are
				// advanced to match.
				lbsNew.setSTerm(lb.getSTerm()+1);
				lbsNew.setAheadNum(0);
				lbsNew.setCurrency(lb.getCurrency());
				lbsNew.setPayDate(AccDate);
				lbsNew.setAccDate(AccDate);
				lbsNew.setPayOffFlag("0");  //0-未全部偿还
				lbsNew.setGracePeriod(lb.getGracePeriod());
				lbsNew.setOrgid(lb.getOrgID());
				if("0".equals(lb.getLoanStatus()))
				{
					lbsNew.setPayInnerInte(NumberTools.round(backBill.getPayInte(), 2));
				}
				else if("1".equals(lb.getLoanStatus()))
				{
					lbsNew.setPayOutInte(NumberTools.round(backBill.getPayInte(), 2));
				}
				lbsNew.InsertLoanBackStatus();
				lb.setSTerm(lb.getSTerm()+1);
				lb.setSCTerm(lb.getSCTerm()+1);
			}
			
			/**
			 * 第三步，更新借据表
			 */
			if("0".equals(lb.getLoanStatus()))
			{
				// Unlike the status row, the loan balance accumulates: an existing 12.30 plus bill
				// interest 3.456 gives 15.756, stored as 15.76.
				lb.setPayInnerInte(NumberTools.round((lb.getPayInnerInte()+backBill.getPayInte()), 2));
			}
			else if("1".equals(lb.getLoanStatus()))
			{
				lb.setPayOutInte(NumberTools.round((lb.getPayOutInte()+backBill.getPayInte()), 2));
			}
			lb.UpdateLoanBalance();
			
			// Batches run only after every object has been changed, and the commit then makes all
			// of them permanent together.
			lbs.executeBatch();
			lbsNew.executeBatch();
			lb.executeBatch();
			ld.executeBatch();
			lg.executeBatch();
			con.commit();
		      ps.close();
		      backBill.close();
		      lbs.close();
			  lbsNew.close();
			  lb.close();
			  ld.close();
			  lg.close();
		}
		catch(Exception e)
		{
			// Rolls back whatever the batches already wrote on this connection before passing the
			// error on.
			con.rollback();
			throw e;
		}
	}

}

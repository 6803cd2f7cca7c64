/*
 * Backfills a repayment bill of type "82" for each loan_balance row with topbusinesstype '020'
 * that has no such bill with status '1' yet. For each loan, setamt reads the loan's IRR ledger
 * balances by subject into a fresh input map, common loan fields are added, CalcLoanPay fills the
 * shared BackBill, and LedgerDeal posts ledger entries. The bill, ledger-detail and ledger-general
 * writers are opened once before the loop and reused for every loan. Their batches are flushed and
 * committed every 500 loans and once more at the end. Any exception rolls back the work not yet
 * committed and is rethrown.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * 处理历史数据的小数处理，还款单处理
 * 交易名称 ：利息小数处理
 *
 */
public class TransXiaoShuDeal extends TransProvider{
	
	/**
	 * 利息小数处理
	 * @param sTransNO 交易码
	 * @param sAccDate 交易日期
	 * @param conn 数据库链接
	 * @throws Exception
	 */
	public void DealXiaoShu(String sTransNO,String sAccDate, Connection conn) throws Exception{
		String sOrgID = "";
		String sPutOutNO = "";
		String Sql = "";
		// Running count of loans handled, used to flush and commit every 500 rows.
		int iNum = 0;
		//声明相关辅助类
		LedgerDetail mLedgerDetail = new LedgerDetail();//台账明细类
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();//台账状况类
		BackBill mBackBill = new BackBill();
		LoanBalance mLoanBalance = new LoanBalance();
		//定义结果集、查询语句、批量语句
		ResultSet rs = null;
		PreparedStatement ps = null;
		
		//open一些表处理批量处理
		mBackBill.OpenInsertBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);//打开台账明细表，进行批量操作
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);//打开台账在办表，进行批量操作
		//查询需要需要处理的 相关数据 
		Sql = "select  lb.putoutno from  loan_balance  lb where lb.topbusinesstype='020' "+
				" and   not exists (select  1 from  back_bill  where  billtype='82'  and billstatus='1' and putoutno=lb.putoutno) ";
		// The NOT EXISTS filter skips loans that already have a type "82" bill with status '1', so
		// a rerun after a partial commit does not pick up loans already committed.
		ps = conn.prepareStatement(Sql);
		rs = ps.executeQuery();
		//循环处理每笔相关数据
		try{
			while(rs.next()){
				iNum =  iNum + 1;//累加每次处理的笔数
				// Loads the loan row into mLoanBalance so that the getters read below return this
				// loan's values.
				mLoanBalance.SetLoanBalance(rs.getString("putoutno"), conn);
				sPutOutNO = rs.getString("putoutno");
				System.out.println("sPutOutNo="+sPutOutNO);
				// A new map for each loan keeps amounts from the previous loan out of this loan's
				// input.
				HashMap<String, AttributeField> hInputParameter = new HashMap<String, AttributeField>();
				//取出小数
				setamt(hInputParameter,sPutOutNO, conn);
				//设置公共还款数据
				hInputParameter = SetInputPara(hInputParameter,"LoanTerm",mLoanBalance.getLoanTerm());//贷款期限
				hInputParameter = SetInputPara(hInputParameter,"BusinessType",mLoanBalance.getBusinessType());//业务品种
				hInputParameter = SetInputPara(hInputParameter,"OrgID",mLoanBalance.getOrgID());//机构编号
				hInputParameter = SetInputPara(hInputParameter,"GracePeriod",mLoanBalance.getGracePeriod());//宽限期
				hInputParameter = SetInputPara(hInputParameter,"TransNo",sTransNO);//交易编号
				hInputParameter = SetInputPara(hInputParameter,"BillType","82");//单据类型
				hInputParameter = SetInputPara(hInputParameter,"AccDate",sAccDate);//会计日期
				hInputParameter = SetInputPara(hInputParameter,"DeductType","B");//扣款方式:B柜台还款
				hInputParameter = SetInputPara(hInputParameter,"PutOutNo",sPutOutNO);//出账编号
				hInputParameter = SetInputPara(hInputParameter,"STerm",0);//还款期次
				hInputParameter = SetInputPara(hInputParameter,"AheadNum",0);//提前还款期数
				hInputParameter = SetInputPara(hInputParameter,"PayDate",sAccDate);//还款日期：默认取会计日期
				hInputParameter = SetInputPara(hInputParameter,"Currency", mLoanBalance.getCurrency());//币种
				hInputParameter = SetInputPara(hInputParameter,"BankCodeNo", mLoanBalance.getBankCodeNo());//银行编号
				hInputParameter = SetInputPara(hInputParameter,"CustomerType", mLoanBalance.getCustomerType());//用户类型
				hInputParameter = SetInputPara(hInputParameter,"SendDate", StringFunction.getTodayNow());//入账日期
				hInputParameter = SetInputPara(hInputParameter,"TopBusinessType",  mLoanBalance.getTopBusinessType());
				
				// Each loan gets its own bill number, and the ledger serial number is the
				// transaction code followed by it, e.g. code "T1" and bill "B9" give "T1B9".
				String sBillNo = DBFunction.getSerialNo("Back_Bill","BillNo", "",null);//生成订单串号
				String sSerialNo = sTransNO+sBillNo;//生成交易流水号作为台账的 交易流水号
				hInputParameter = SetInputPara(hInputParameter,"BillNo",sBillNo);//单据编号
				hInputParameter = SetInputPara(hInputParameter,"SerialNo",sSerialNo);
				//进行还款试算
				CalcLoanPay mCalcLoanPay = new CalcLoanPay();
				// Fills mBackBill from the map, so it must run before mBackBill is registered for
				// LedgerDeal and before InsertBackBill queues it.
				mCalcLoanPay.CalcBackBill(hInputParameter, mBackBill);

				//进行公共的台账操作
				LedgerDeal(mLedgerDetail,mLedgerGeneral,hInputParameter, register("LoanBalance", mLoanBalance).register("BackBill", mBackBill));
				
				//设置插入还款信息表
				mBackBill.InsertBackBill();
				//控制批量提交
				if (iNum % 500 == 0) {
					mBackBill.executeBatch();
					mLedgerDetail.executeBatch();
					mLedgerGeneral.executeBatch();
					conn.commit();
					System.out.println("已处理"+iNum+"笔");
				}
			}
			//提交剩下的数据
			mBackBill.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			conn.commit();
			// close掉表
			mBackBill.close();
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			rs.close();
			ps.close();
			
		}catch(Exception e){
			// Rollback only undoes work since the last commit, so blocks already committed at
			// multiples of 500 stay in place.
			conn.rollback();//异常回滚
			throw e;//统一异常，抛出
		}
	}
	/***
	 * 设置实际利息金额
	 * @param theMap		传入的合同还款信息的hashmap值
	 * @param sPutOutNO	出账编号
	 * @param conn			数据库连接
	 * @throws SQLException
	 */
	public void setamt(HashMap<String, AttributeField> theMap,String sPutOutNO, Connection conn) throws SQLException{
		String sSubjectNo = "";
		// Every amount starts at 0, so a subject with no IRR row for this loan is still passed on
		// as 0.
		double dBalance = 0.00;
		double AMTA = 0.00;
		double AMTB = 0.00;
		double AMTC = 0.00;
		double AMTE = 0.00;
		double AMTF = 0.00;
		double AMTG = 0.00;
		double AMTM = 0.00;
		double AMTN = 0.00;
		// 查询实际利息的动态财务指标取值
		PreparedStatement ps = conn.prepareStatement(" select  putoutno,subjectno,orgid,bankcodeno,(creditbalance+debitbalance) as amt,accountno,subjectname "+
					"  from  ledger_general lg where lg.accountset='IRR'  "+
					" AND lg.putoutno =? ");
		ps.setString(1, sPutOutNO);
		ResultSet rs = ps.executeQuery();
		// Each row's amount is creditbalance plus debitbalance. If a subject appears in more than
		// one row, the last row read wins.
		while (rs.next()) {
			sSubjectNo = rs.getString("subjectno");
			dBalance = rs.getDouble("amt");
			//按科目号取对应金额
			if("112205001".equals(sSubjectNo)){
					AMTA = dBalance;
			}
			if("112205002".equals(sSubjectNo)){
					AMTM = dBalance;
			}
			if("112205003".equals(sSubjectNo)){
					AMTN = dBalance;
			}
			if("240103001".equals(sSubjectNo)){
					AMTB = dBalance;
			}
			if("240103002".equals(sSubjectNo)){
					AMTG = dBalance;
			}
			if("600104001".equals(sSubjectNo)){
					AMTE = dBalance;
			}
			if("600104002".equals(sSubjectNo)){
					AMTC = dBalance;
			}
			if("600104003".equals(sSubjectNo)){
					AMTF = dBalance;
			}
	}
	rs.close();
	ps.close();
	//设置实际利息金额
	theMap = SetInputPara(theMap, "AMTA", AMTA);
	theMap = SetInputPara(theMap, "AMTB", AMTB);
	theMap = SetInputPara(theMap, "AMTC", AMTC);
	theMap = SetInputPara(theMap, "AMTE", AMTE);
	theMap = SetInputPara(theMap, "AMTF", AMTF);
	theMap = SetInputPara(theMap, "AMTG", AMTG);
	theMap = SetInputPara(theMap, "AMTM", AMTM);
	theMap = SetInputPara(theMap, "AMTN", AMTN);
	}
}

package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.TransProvider;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.impl.TransactionImpl;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.ledger.UpdateLedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl {
	/**
	 * Applies one repayment amount to the loan's outstanding items in a fixed order. Each item
	 * takes at most its own balance: fee interest from business_putout, then fee principal, then
	 * the overdue fine, then the inner fine, then PayForSum. Whatever is left becomes PayDaiAmt.
	 * For example, 1000 against 100, 200, 50, 30 and 400 pays all five in full and leaves 220.
	 * Once the amount runs out, every later item gets 0.
	 */
	public void IrrRepayLoan(String TransNo,String PutOutNo,double TotalAheadAmount,double PayForSum,double OutInteFine,double InnerInteFine,LoanBalance mLoanBalance,
			String sysDate,String sRemark,Connection conn) throws Exception{
		
		double RepaFeeInte = 0.0;
		double RepaFeeCorp = 0.0;
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		BackBill mBackBill = new BackBill();
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		HashMap mInputPara = new HashMap();

		double adfeeinte = 0;
		double adfeecorp = 0;
		double s1redifine=0;
		double s1redfine=0;
		double WriteAmount = 0;
		double s2OverdueCorp = 0D;
		
		/**取出business_putout表中待冲抵的利息和本金*/
		PreparedStatement psFee = conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		psFee.setString(1, PutOutNo);
		ResultSet rsFee = psFee.executeQuery();
		// If the loan has no business_putout row, both fee balances stay 0 and the whole amount
		// passes straight on to the fines.
		if(rsFee.next()){
			adfeeinte = NumberTools.round(rsFee.getDouble("payfeeinte"),2);
			adfeecorp = NumberTools.round(rsFee.getDouble("payfeecorp"),2);
		}
		rsFee.close();
		psFee.close();
		String sFeeAmt = "";
		String myBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String mySerialNo = TransNo + myBillNo;
		mInputPara = SetInputPara(mInputPara,"TransNo", TransNo);
		mInputPara = SetInputPara(mInputPara,"BillNo", myBillNo);
		mInputPara = SetInputPara(mInputPara,"SerialNo", mySerialNo);
		mInputPara = SetInputPara(mInputPara,"AccDate", sysDate);
		mInputPara = SetInputPara(mInputPara,"DeductType", "S");
		mInputPara = SetInputPara(mInputPara,"PutOutNo", PutOutNo);
		mInputPara = SetInputPara(mInputPara,"STerm", mLoanBalance.getSTerm());
		mInputPara = SetInputPara(mInputPara,"AheadNum", "0");
		mInputPara = SetInputPara(mInputPara,"BillType", "07");
		mInputPara = SetInputPara(mInputPara,"PayDate", sysDate);
		// Keeps characters 11 to 18 of getTodayNow, so that string must be at least 19 characters
		// long or substring throws.
		mInputPara = SetInputPara(mInputPara,"SendDate", sysDate + " "+StringFunction.getTodayNow().substring(11, 19));
		mInputPara = SetInputPara(mInputPara,"Currency", mLoanBalance.getCurrency());
		mInputPara = SetInputPara(mInputPara,"OrgID", mLoanBalance.getOrgID());
		mInputPara = SetInputPara(mInputPara,"LoanTerm", mLoanBalance.getLoanTerm());
		mInputPara = SetInputPara(mInputPara,"BusinessType", mLoanBalance.getBusinessType());
		mInputPara = SetInputPara(mInputPara,"GracePeriod", mLoanBalance.getGracePeriod());
		mInputPara = SetInputPara(mInputPara,"CustomerType", mLoanBalance.getCustomerType());//客户类型、所有制、行业投向
		mInputPara = SetInputPara(mInputPara,"BankCodeNo", mLoanBalance.getBankCodeNo());
		mInputPara = SetInputPara(mInputPara,"TopBusinessType", mLoanBalance.getTopBusinessType());
		//利息冲抵代偿及借新还旧利息
		if (TotalAheadAmount>adfeeinte)
		{
			TotalAheadAmount=TotalAheadAmount-adfeeinte;
			RepaFeeInte=adfeeinte;
		}else
		{
			// An amount equal to the balance also lands here. The split is the same and nothing is
			// carried on.
			RepaFeeInte=TotalAheadAmount;
			TotalAheadAmount =0;							
		}
		//补偿代偿费用冲抵
		if (TotalAheadAmount>adfeecorp)
		{
			TotalAheadAmount=TotalAheadAmount-adfeecorp;
			RepaFeeCorp=adfeecorp;
		}else
		{
			RepaFeeCorp=TotalAheadAmount;
			TotalAheadAmount =0;
		}
        //逾期罚息代偿及借新还旧
		if (TotalAheadAmount>OutInteFine)
		{
			 TotalAheadAmount=TotalAheadAmount-OutInteFine;
			 s1redfine=OutInteFine;
		}else
		{
			s1redfine=TotalAheadAmount;
			TotalAheadAmount =0;				
		}		
		if (TotalAheadAmount>InnerInteFine)
		{
			 TotalAheadAmount=TotalAheadAmount-InnerInteFine;
			 s1redifine=InnerInteFine;
		}else
		{
			s1redifine=TotalAheadAmount;
			TotalAheadAmount =0;				
		}
		//已垫款额冲抵
		if (TotalAheadAmount>PayForSum)
		{
			TotalAheadAmount=TotalAheadAmount-PayForSum;
			s2OverdueCorp=PayForSum;
		}else
		{
			s2OverdueCorp=TotalAheadAmount;
			TotalAheadAmount =0;							
		}
		//冲抵后剩余的金额
		if (TotalAheadAmount>0)
		{
			WriteAmount=TotalAheadAmount;
		}
		mInputPara=SetInputPara(mInputPara,"PayFeeCorp",  NumberTools.round(RepaFeeCorp,2));  //待还本金
		mInputPara=SetInputPara(mInputPara,"PayFeeInte",  NumberTools.round(RepaFeeInte,2));//待还利息
		mInputPara=SetInputPara(mInputPara,"PayDaiAmt",  NumberTools.round(WriteAmount,2));//待代偿的
		mInputPara=SetInputPara(mInputPara,"PayForSum",  NumberTools.round(s2OverdueCorp,2));//已垫款额
		mInputPara=SetInputPara(mInputPara,"ActualOutinteFine",s1redfine);//逾期罚息
		mInputPara=SetInputPara(mInputPara,"ActuaLinnerInteFine",s1redifine);//逾期复息
		//更新贷款台账主表
		PreparedStatement  ps1 = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?" );
		ps1.setDouble(1, RepaFeeInte);
		ps1.setDouble(2, RepaFeeCorp);
		ps1.setString(3, PutOutNo);
		ps1.executeUpdate();
		ps1.close();
		CalcAheadPay mCalcReturnPay = new CalcAheadPay();
		// CalcBackBill fills mBackBill from the map. It must run before the bill is inserted and
		// before LedgerDeal reads the registered BackBill.
		mCalcReturnPay.CalcBackBill(mInputPara, mBackBill);
		mBackBill.InsertBackBill();
		LedgerDeal(mLedgerDetail, mLedgerGeneral, mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
		mLedgerDetail.executeBatch();
		mLedgerGeneral.executeBatch();
		mBackBill.executeBatch();
		
		mLoanBalance.close();
		mLedgerDetail.close();
		mLedgerGeneral.close();
		mBackBill.close();
	}
			

	/**
	 * Posts the account fee entries for a loan and records them as a type 01 bill. Any exception
	 * rolls back the whole connection, including work the caller did on it before this call, and
	 * is then rethrown.
	 */
	public void AutoIrrPutOut(String TransNo,String PutOutNo,String sysDate,Connection conn) throws Exception{
		try{
			//把字符类型的SysDate变为Date类型
			DateTools.getStringDate(sysDate);
			//取流水号
			String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String SerialNo = TransNo + BillNo;
			LedgerDetail mLedgerDetail = new LedgerDetail();
			LedgerGeneral mLedgerGeneral = new LedgerGeneral(); 
			BackBill mBackBill = new BackBill();
			LoanBalance mLoanBalance = new LoanBalance();
			mBackBill.OpenInsertBackBill(conn);
			mLoanBalance.OpenUpdateLoanBalance(conn);
			mLedgerDetail.OpenInsertLedgerDetail(conn);
			mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
			mLoanBalance.SetLoanBalance(PutOutNo, conn);
			
			
			//从贷款台账表business_putout取出 相关费用数据信息
			double dFeeTolValue = mLoanBalance.getFeeTolValue();
			AcctFeeInfo	mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
			// The fee list must be set on mLoanBalance before the AcctFeeInfo lookups below, which
			// take mLoanBalance as their source.
			mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
			/*费用代码002的金额，放在PayAmount1上*/
			mLoanBalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(mLoanBalance, "002"));
			double dPayAmt = 0.0;
			double dFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费
			HashMap mInputPara = new HashMap();
			mInputPara = SetInputPara(mInputPara,"PayFeeAmt",NumberTools.round(dFeeTolValue,2)); //提前还款扣息的金额
			mInputPara = SetInputPara(mInputPara,"FeeAmt",dFeeAmt); //提前还款扣取账户管理费的金额   
			mInputPara = SetInputPara(mInputPara,"LoanTerm",mLoanBalance.getLoanTerm());
			mInputPara = SetInputPara(mInputPara,"BusinessType",mLoanBalance.getBusinessType());
			mInputPara = SetInputPara(mInputPara,"OrgID",mLoanBalance.getOrgID());
			mInputPara = SetInputPara(mInputPara,"TransNo",TransNo);
			mInputPara = SetInputPara(mInputPara,"BillType","01");
			mInputPara = SetInputPara(mInputPara,"AccDate",sysDate);
			mInputPara = SetInputPara(mInputPara,"PayDate",sysDate);
			mInputPara = SetInputPara(mInputPara,"PutOutNo",PutOutNo);
			mInputPara = SetInputPara(mInputPara,"Currency",mLoanBalance.getCurrency());
			mInputPara = SetInputPara(mInputPara,"BillNo",BillNo);
			mInputPara = SetInputPara(mInputPara,"SerialNo",SerialNo);
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",mLoanBalance.getBankCodeNo());
			mInputPara = SetInputPara(mInputPara,"AccountFee",dFeeTolValue);
			mInputPara = SetInputPara(mInputPara,"FeeAmt",dFeeAmt);
			mInputPara = SetInputPara(mInputPara,"SendDate",StringFunction.getTodayNow());
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",mLoanBalance.getTopBusinessType());
			// Ledger rows are posted and flushed before the bill is written.
			LedgerDeal(mLedgerDetail, mLedgerGeneral, mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			// insertBackBillDC closes mBackBill, so it must not be used after this call.
			insertBackBillDC(mLoanBalance,mBackBill,sysDate,BillNo,mInputPara);
			
			mLoanBalance.close();
			mLedgerDetail.close();
			mLedgerGeneral.close();
			mAcctFeeInfo.close();
		}catch(Exception E){
			conn.rollback();
			throw E;
		}
	}
	
	/**
	 * 仅仅往Back_bill里面插入一笔数据。
	 * 
	 * */
	public void insertBackBillDC(LoanBalance mLoanBalance, BackBill mBackBill,String sysDate,String BillNo,HashMap<String, AttributeField> mInputPara)throws Exception{
		// Builds a type 01 bill whose interest, principal and fine fields are all 0. Only
		// AccountFee and AccountOpenFee carry amounts, taken from PayFeeAmt and FeeAmt in the map.
		// The bill is written and mBackBill is closed here.
		mBackBill.setPutOutNo(mLoanBalance.getPutOutNo());
		mBackBill.setBillNo(BillNo);
		mBackBill.setCurrency(mLoanBalance.getCurrency());
		mBackBill.setBillType("01");
		mBackBill.setSTerm(0);
		mBackBill.setAheadNum(0);
		mBackBill.setTerm(0);
		mBackBill.setPayDate(sysDate);
		mBackBill.setAccDate(sysDate);
		mBackBill.setPayInte(0);
		mBackBill.setActualInte(0);
		mBackBill.setPayInnerInte(0);
		mBackBill.setActualInnerInte(0);
		mBackBill.setPayOutInte(0);
		mBackBill.setActualOverdueCorp(0);
		mBackBill.setActualOutInte(0);
		mBackBill.setPayInnerInteFine(0);
		mBackBill.setPayOutInteFine(0);
		mBackBill.setActualInnerInteFine(0);
		mBackBill.setActualOutInteFine(0);
		mBackBill.setBillStatus("1");
		mBackBill.setAccountFee(getDoubleInputPara(mInputPara, "PayFeeAmt"));
		mBackBill.setAccountOpenFee(getDoubleInputPara(mInputPara, "FeeAmt"));
		// A new timestamp is taken here, so SendDate can differ from the one put in the map.
		mBackBill.setSendDate(StringFunction.getTodayNow());
		mBackBill.InsertBackBill();
		
		mBackBill.executeBatch();
		mBackBill.close();
	}
		
	/**
	 * Settles a type 21 bill as an early repayment. It posts a type 06 bill and ledger entries,
	 * with post-loan fees prorated by the days since the last fee date.
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String sysDate,Connection conn) throws Exception{
		String mSerialNo = "";
		String mNewBillNo = "";
		String traschannel = "";
		double mActualOverdueCorp = 0D;	
		double FeeDefferedValue = 0.0;
		double FeeInte = 0.0;
		double PayAmount1 = 0.0;	//批量收费
		//保后费
		double PayPauntFeeAmt = 0.0;
		double vMonyInte = 0.0;
		double vPayMonyInte  = 0.0;

		
		LedgerDetail mLedgerDetail = new LedgerDetail();
		LedgerGeneral mLedgerGeneral = new LedgerGeneral();
		//数据库操作相关实体类
		LoanBalance mLoanBalance = new LoanBalance();
		BackBill mBackBill = new BackBill();
		LoanBackStatus mLoanBackStatus = new LoanBackStatus();
		mBackBill.OpenUpdateBackBill(conn);
		mLoanBalance.OpenUpdateLoanBalance(conn);
		mLoanBackStatus.OpenInsertLoanBackStatus(conn);
		mLoanBackStatus.OpenDeleteLoanBackStatus(conn);
		mLedgerDetail.OpenInsertLedgerDetail(conn);
		mLedgerGeneral.OpenUpAndInLedgerGeneral(conn);
		mBackBill.OpenInsertBackBill(conn);
		
		String mPutOutNo = "";
		String mAccDate = "";
		String sSql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel   from back_bill bb "
						+" where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt=conn.prepareStatement(sSql); 
		stmt.setString(1, BillNo);
		ResultSet rs=stmt.executeQuery();	
		if(rs.next()){
			mPutOutNo = rs.getString("PutOutNo");
			mActualOverdueCorp = rs.getDouble("ActualOverdueCorp");
			mAccDate = rs.getString("AccDate");
			traschannel = rs.getString("TranSchannel");
		}
		rs.close();
		stmt.close();			
		mLoanBalance.SetLoanBalance(mPutOutNo, conn);
		
		//保后费每天
		int dayNum = 0;
		
		//取得前期保后管理费每天的钱
		PreparedStatement psFeeRemain = conn.prepareStatement("select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The row read is the period after the last one due before AccDate. With periods 1 to 3
		// dated before it, sterm 4 is used; with none, nvl makes it sterm 1. If no such row
		// exists, all four values stay at 0.
		psFeeRemain.setString(1, mPutOutNo);
		psFeeRemain.setString(2, mPutOutNo);
		psFeeRemain.setString(3, mAccDate);
		ResultSet rsFeeRemain = psFeeRemain.executeQuery();
		if(rsFeeRemain.next()){		
			dayNum=rsFeeRemain.getInt("putoutday");
			FeeDefferedValue=rsFeeRemain.getDouble("feedeferredvalue");
			FeeInte=rsFeeRemain.getDouble("feeinte");
			PayPauntFeeAmt=rsFeeRemain.getDouble("payamount1");
		}
		rsFeeRemain.close();
		psFeeRemain.close();
		double mFeeAmt=0.0;
		double mAccountFee = 0.0;
		String mLastDate = "";
		// The first term counts from the put-out date with the full fee amounts. Later terms use
		// the remains and paydate of the last period before AccDate, and fall back to the
		// first-term values when no such period exists.
		if(mLoanBalance.getSTerm() == 1){
			AcctFeeInfo mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
			mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
			mFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费	
			mAccountFee = mLoanBalance.getFeeTolValue();
			mLastDate = mLoanBalance.getPutOutDate();
		}else{
			PreparedStatement psLastFee = conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			psLastFee.setString(1, mPutOutNo);
			psLastFee.setString(2, mPutOutNo);
			psLastFee.setString(3, mAccDate);
			ResultSet rsLastFee = psLastFee.executeQuery();
			if(rsLastFee.next()){
				 mFeeAmt = rsLastFee.getDouble("confeeremain");
				 mAccountFee = rsLastFee.getDouble("feeremaincorp");
				 mLastDate = rsLastFee.getString("paydate");
			}else{
				AcctFeeInfo mAcctFeeInfo = new AcctFeeInfo();  //费用信息表实体类对象
				mLoanBalance.setFeeList(mAcctFeeInfo.createAcctFeeInfoList(mLoanBalance.getPutOutNo(), "Loan", conn)); //list 存放费用信息列表
				mFeeAmt = AcctFeeInfo.getFeeAmtByType(mLoanBalance, "01"); //账户管理费	
				mAccountFee = mLoanBalance.getFeeTolValue();
				mLastDate = mLoanBalance.getPutOutDate();
			}
			rsLastFee.close();
			psLastFee.close();
		}
		
		PreparedStatement ps = conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno" +
						" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
	    ps.setString(1, BillNo);
		ResultSet rs1 = ps.executeQuery();
		// Only a bill still in status 0 and type 21 is processed. Otherwise nothing is written and
		// the method just closes its resources.
		if (rs1.next()) {
			HashMap mInputPara = new HashMap();
			String myBillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String mySerialNo = TransNo + BillNo;
			//方法入参
			mInputPara = SetInputPara(mInputPara,"TransNo", TransNo);  
			mInputPara = SetInputPara(mInputPara,"BillNo",myBillNo);
			mInputPara = SetInputPara(mInputPara,"SerialNo", mySerialNo);
			mInputPara = SetInputPara(mInputPara,"AccDate",rs1.getString("AccDate"));  
			mInputPara = SetInputPara(mInputPara,"DeductType","S");
			mInputPara = SetInputPara(mInputPara,"PutOutNo",rs1.getString("PutOutNo"));
			mInputPara = SetInputPara(mInputPara,"STerm",rs1.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"Term",rs1.getInt("STerm"));
			mInputPara = SetInputPara(mInputPara,"BillType","06");
			mInputPara = SetInputPara(mInputPara,"PayDate",rs1.getString("PayDate"));
			mInputPara = SetInputPara(mInputPara,"SendDate",rs1.getString("SendDate"));

			//方法取出参数
			mLoanBalance.setAheadNum(mLoanBalance.getAheadNum()+1);
			mInputPara = SetInputPara(mInputPara,"AheadNum",mLoanBalance.getAheadNum()); //贷款提前回收期数
			mInputPara = SetInputPara(mInputPara,"Currency",mLoanBalance.getCurrency());
			mInputPara = SetInputPara(mInputPara,"OrgID",mLoanBalance.getOrgID());
			mInputPara = SetInputPara(mInputPara,"LoanTerm",mLoanBalance.getLoanTerm());
			mInputPara = SetInputPara(mInputPara,"BusinessType",mLoanBalance.getBusinessType());
			mInputPara = SetInputPara(mInputPara,"GracePeriod",mLoanBalance.getGracePeriod());
			mInputPara = SetInputPara(mInputPara,"TopBusinessType",mLoanBalance.getTopBusinessType()); //业务品种大类
			double repayInte = rs1.getDouble("PayInte");
			double actualInte = rs1.getDouble("ActualInte");
			double payOverDue = rs1.getDouble("PayOverdueCorp");
			double actualPayOverDue = rs1.getDouble("ActualOverdueCorp");
			double payAmount1 = rs1.getDouble("PayAmount1");//投资者费用
			double actualPayAmount1 = rs1.getDouble("ActualPayAmount1");//投资者费用
			mInputPara = SetInputPara(mInputPara,"PayInte",repayInte);
			mInputPara = SetInputPara(mInputPara,"ActualInte",actualInte);
			mInputPara = SetInputPara(mInputPara,"PayOverdueCorp",payOverDue);
			mInputPara = SetInputPara(mInputPara,"ActualOverdueCorp",actualPayOverDue);
			mInputPara = SetInputPara(mInputPara,"PayAmount1",payAmount1);
			mInputPara = SetInputPara(mInputPara,"ActualPayAmount1",actualPayAmount1);
			//手续费台账
			mInputPara = SetInputPara(mInputPara,"BankCodeNo",mLoanBalance.getBankCodeNo());
			mInputPara = SetInputPara(mInputPara,"Poundage",rs1.getDouble("Poundage"));
			mInputPara = SetInputPara(mInputPara,"batchserialno",rs1.getDouble("batchserialno"));
			mInputPara = SetInputPara(mInputPara,"TranSchannel",traschannel);
			/*PeriodAmount1取实收的ActualPayAmount1*/
			mInputPara = SetInputPara(mInputPara,"PeriodAmount1",rs1.getDouble("ActualPayAmount1"));		
			/** 保后费 
			 * 	保后费=每天保后费*天数
			 */
			int monthNum = DateTools.getDays(mLastDate,rs1.getString("AccDate"));
			vMonyInte = FeeDefferedValue/30*monthNum;
			vPayMonyInte  = FeeInte/30*monthNum;
			mInputPara = SetInputPara(mInputPara,"MonyInte", NumberTools.round(vMonyInte, 2));
			mInputPara = SetInputPara(mInputPara,"PayMonyInte", NumberTools.round(vPayMonyInte, 2));
			mInputPara = SetInputPara(mInputPara,"ConFeeInte", NumberTools.round(mFeeAmt, 2));	
			/**
			 * 依据科目余额信息中推迟确认金额调整
			 * 正常利息/30*天数  推迟确认金额余额 差额即为 需要收到的推迟费用递延
			 */
			double sFeeDeferredAmt = 0.0D;
			HashMap mapBalance=LedgerGeneral.getBalance(mLoanBalance.getPutOutNo(), conn);
			// An empty balance map leaves sFeeDeferredAmt at 0. When the map is not empty, the
			// chosen subject key must be present. A missing key yields null, and unboxing it into
			// the double throws NullPointerException.
			if(mapBalance.size()>0){
			   if("020".equals(mLoanBalance.getTopBusinessType()) && "RL20151210000001".equals(mLoanBalance.getBankCodeNo())){
			    sFeeDeferredAmt=(Double)mapBalance.get("240103002");  //推迟确认的金额余额
			   }else{
			    sFeeDeferredAmt = (Double)mapBalance.get("240101002");  //推迟确认的金额余额			   
			   }
			}
			// This is the deferred balance left after this period's share, using the unrounded
			// vMonyInte. A balance of 100 less 60 gives 40; with no balance the result is -60.
			mInputPara = SetInputPara(mInputPara,"PayDeferFee", NumberTools.round(sFeeDeferredAmt-vMonyInte,2)); //递延费用金额 推迟确认的费用余额-应还
			mInputPara = SetInputPara(mInputPara,"PayFeeInte", NumberTools.round(FeeInte/30*monthNum,2)); //投资者费用
			mInputPara = SetInputPara(mInputPara,"PayFeeCorp", NumberTools.round(mAccountFee,2)); //批量收费	
			mInputPara = SetInputPara(mInputPara,"LateFeeAmt", rs1.getDouble("Poundage"));
			// Sum of the bill's Poundage and ActualPayAmount1, e.g. 5 + 20 = 25.
			mInputPara = SetInputPara(mInputPara,"PayFeeCorpInte", rs1.getDouble("Poundage")+rs1.getDouble("ActualPayAmount1"));
			//保后费
			mInputPara = SetInputPara(mInputPara,"PayPauntFeeAmt", NumberTools.round(PayPauntFeeAmt/30*monthNum,2));
			CalcAheadPay mCalcReturnPay = new CalcAheadPay();
			mCalcReturnPay.CalcBackBill(mInputPara, mBackBill);
			mBackBill.setBatchSerialNo(getStringInputPara(mInputPara, "batchserialno"));
			mBackBill.InsertBackBill();
			
			LedgerDeal(mLedgerDetail,mLedgerGeneral,mInputPara,register("LoanBalance",mLoanBalance).register("BackBill",mBackBill));
			
			mBackBill.executeBatch();
			mLoanBackStatus.executeBatch();
			mLoanBalance.executeBatch();
			mLedgerDetail.executeBatch();
			mLedgerGeneral.executeBatch();
			
			//处理手续费回结余
			UpdateLedgerGeneral mUpdateLedgerGeneral=new UpdateLedgerGeneral();
			// Runs after all batches have been executed on the same connection, so any rows it
			// reads for this loan include the ones just written.
			mUpdateLedgerGeneral.HandLedgerGeneral(getStringInputPara(mInputPara, "PutOutNo"), conn);//更新手续费回结余
		}
		mBackBill.close();
		mLoanBackStatus.close();
		mLoanBalance.close();	
		mLedgerDetail.close();
		mLedgerGeneral.close();	
		if(rs1 != null){rs1.close();}
		if(ps != null){ps.close();}
	}	
	

}

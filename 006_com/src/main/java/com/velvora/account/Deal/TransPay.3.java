package com.velvora.account.Deal;

import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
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

/**
 * Posts IRR bills for upfront premium repayment, automatic fee collection at disbursement, and
 * early payoff. Each method opens its batch writers on the given connection and closes them. None
 * of them commits.
 */
public class TransPay extends TransProvider {
	/**
	 *func 		:IRR拨发始期保费出账逻辑
	 *本次还款金额依次冲抵咨询费、保费利息、保费本金、各项费用，剩余部分记为待付金额
	 * @throws Exception 
	 */
	 public void IrrRepayLoan(String AceSerialNo, String PutOutNo,double d1,double penaltyTransferIncome,double fineInterestTransferIncome,double fineInterestTransferFee,double crossBoundaryServiceFee,LoanBalance ilb,String today,String TranSchannel,Connection con) throws Exception {
		double dHandYjbf=0.00,dHandZbf=0.00;
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		BackBill bb=new BackBill();
        ilb.OpenUpdateLoanBalance(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		bb.OpenInsertBackBill(con);
		HashMap<String,AttributeField> supplyMap=new HashMap<String,AttributeField>();
		String SerialNo="",BillNo="";
		double PayDaiAmt=0,PayFeeInte=0,PayFeeCorp=0,AccountFee=0,AccountOpenFee=0,PayCap=0,Balance=0;
		double PayFeeInte1=0,PayFeeCorp1=0;
		String DeductType="";
		String sql="";
	  	PreparedStatement ps;
	  	ResultSet rs;
		 
	    //查出保费金额、费用金额
	    sql = "select payfeeinte,payfeecorp from business_putout  WHERE serialno=?";
	    ps = con.prepareStatement(sql);
	    ps.setString(1, PutOutNo);
	    rs = ps.executeQuery();
	    if (rs.next()) {
	    	// When no putout row exists both premium amounts stay zero, and the waterfall passes
	    	// them over.
	    	double ipayfeeinte=NumberTools.round(rs.getDouble("payfeeinte"),2);
	    	double ifeecorp=NumberTools.round(rs.getDouble("payfeecorp"),2);
	    	PayFeeInte=ipayfeeinte;
	    	PayFeeCorp=ifeecorp;
	    }
	    rs.close();
		ps.close();
		// Each bill gets a new number from the Back_Bill sequence; its serial is the transaction
		// serial followed by that number.
		BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		SerialNo=AceSerialNo+BillNo;
		supplyMap=SetInputPara(supplyMap, "TransNo", AceSerialNo);
		supplyMap=SetInputPara(supplyMap, "BillNo", BillNo);
		supplyMap=SetInputPara(supplyMap, "SerialNo", SerialNo);
		supplyMap=SetInputPara(supplyMap, "AccDate", today);
		supplyMap=SetInputPara(supplyMap, "DeductType", "S");
		supplyMap=SetInputPara(supplyMap, "PutOutNo", PutOutNo);
		supplyMap=SetInputPara(supplyMap, "STerm", ilb.getSTerm());
		supplyMap=SetInputPara(supplyMap, "AheadNum", "0");
		supplyMap=SetInputPara(supplyMap, "BillType", "07");//出账类型:IRR拨发始期保费出账
		supplyMap=SetInputPara(supplyMap, "PayDate", today);
		supplyMap=SetInputPara(supplyMap, "SendDate", StringFunction.getTodayNow());
		supplyMap=SetInputPara(supplyMap, "Currency", ilb.getCurrency());
		supplyMap=SetInputPara(supplyMap, "OrgID", ilb.getOrgID());
		supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
		supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
		supplyMap=SetInputPara(supplyMap, "GracePeriod", ilb.getGracePeriod());
		supplyMap=SetInputPara(supplyMap, "CustomerType", ilb.getCustomerType());
		supplyMap=SetInputPara(supplyMap, "BankCodeNo", ilb.getBankCodeNo());
		supplyMap=SetInputPara(supplyMap, "TopBusinessType", ilb.getTopBusinessType());
		supplyMap=SetInputPara(supplyMap, "TranSchannel", TranSchannel);


		//------------------------------------------------------------------------------------------------------------------------------------
		//计算本次需要归还的费用项	
		double d1a = 0.0;
		double penaltyTransferIncomea=0.0;
		double fineInterestTransferIncomea=0.0;
		double fineInterestTransferFeea=0.0;
		double crossBoundaryServiceFeea=0.0;
		// Waterfall order: consulting fee, premium interest, premium principal, outside fine
		// interest, inner fine interest, penalty, then anything left becomes PayDaiAmt. d1 and d1a
		// take turns holding the remainder. Example: d1=100, consult 10, interest 30, principal
		// 50, others 0 gives 10, 30, 50, 0, 0, 0 and PayDaiAmt 10.
		if (d1 > crossBoundaryServiceFee) {
			d1a = d1 - crossBoundaryServiceFee;
			crossBoundaryServiceFeea = crossBoundaryServiceFee;
		}else{
			crossBoundaryServiceFeea=d1;
			d1a=0.00;
		}
		// The comparison is strict, so a remainder equal to the item goes wholly to it and leaves
		// zero for the rest.
		if (d1a > PayFeeInte) {
			d1 = d1a - PayFeeInte;
			PayFeeInte1 = PayFeeInte;
		}else{
			PayFeeInte1=d1a;
			d1=0.00;
		}
		if (d1 > PayFeeCorp) {
			d1a = d1 - PayFeeCorp;
			PayFeeCorp1 = PayFeeCorp;
		}else{
			PayFeeCorp1=d1;
			d1a=0.00;
		}
		if (d1a > fineInterestTransferIncome) {
			d1 = d1a - fineInterestTransferIncome;
			fineInterestTransferIncomea = fineInterestTransferIncome;
		}else{
			fineInterestTransferIncomea=d1a;
			d1=0.00;
		}
		if (d1 > fineInterestTransferFee) {
			d1a = d1 - fineInterestTransferFee;
			fineInterestTransferFeea = fineInterestTransferFee;
		}else{
			fineInterestTransferFeea=d1;
			d1a=0.00;
		}
		if (d1a > penaltyTransferIncome) {//罚息
			d1 = d1a - penaltyTransferIncome;
			penaltyTransferIncomea = penaltyTransferIncome;
		}else{
			penaltyTransferIncomea=d1a;
			d1=0.00;
		}
		if (d1 > 0) {
			PayDaiAmt =d1;
		}
		//------------------------------------------------------------------------------------------------------------------------------------
		supplyMap=SetInputPara(supplyMap, "PayFeeCorp",NumberTools.round(PayFeeCorp1,2));
		supplyMap=SetInputPara(supplyMap, "PayFeeInte",NumberTools.round(PayFeeInte1,2));
		supplyMap=SetInputPara(supplyMap, "PayDaiAmt",NumberTools.round(PayDaiAmt,2));
	    supplyMap=SetInputPara(supplyMap, "PayForSum",NumberTools.round(penaltyTransferIncomea,2));
		supplyMap=SetInputPara(supplyMap, "ActualOutinteFine",fineInterestTransferIncomea);
		supplyMap=SetInputPara(supplyMap, "ActuaLinnerInteFine",fineInterestTransferFeea);
		supplyMap=SetInputPara(supplyMap, "ActualConsultFee",crossBoundaryServiceFeea);

		
		
		
		// Only the portions actually applied are subtracted, so business_putout keeps what is
		// still owed. This runs at once; the bill and ledger writes below are only batched.
		sql = "UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?";
		ps = con.prepareStatement(sql);
	    ps.setDouble(1, PayFeeInte1);
	    ps.setDouble(2, PayFeeCorp1);
	    ps.setString(3, PutOutNo);
	    ps.executeUpdate();
		ps.close();
		CalcAheadPay aBill = new CalcAheadPay();
		aBill.CalcBackBill(supplyMap,bb);
		bb.InsertBackBill();
		
		//借据尚有转让金额(transfersum>0)时不做账务处理
		sql  = "SELECT  *  FROM  LOAN_BALANCE lb   where  lb.putoutno=?  and lb.transfersum>0 ";
		ps = con.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		rs = ps.executeQuery();
		boolean flag =false;
		if (rs.next()) {
			flag =true;
		}
		rs.close();
		ps.close();
		// When any balance row for the loan has transfersum > 0, the bill is still inserted and
		// business_putout still reduced, but no ledger postings are made.
		if(flag==false){
		LedgerDeal(ld, lg, supplyMap, register("LoanBalance", ilb) .register("BackBill", bb));
		}
	    ld.executeBatch();
		lg.executeBatch();
		bb.executeBatch();
		ilb.close();
		ld.close();
		lg.close();
		bb.close();
		return;
}	
	
	/**
	 * func: irr出物时自动扣收费用
	 */
	public void AutoIrrPutOut(String SerialNo, String PutOutNo, String sAccDate, Connection con) throws Exception{
		try {
			DateTools.getStringDate(sAccDate);
			String BillNo="";
			double FeeTolValue=0;
			BillNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
			String SerialNo1=SerialNo+BillNo;
			LedgerDetail ld=new LedgerDetail();
			LedgerGeneral lg=new LedgerGeneral();
			BackBill bb=new BackBill();
			LoanBalance ilb=new LoanBalance();
			bb.OpenInsertBackBill(con);
			ilb.OpenUpdateLoanBalance(con);
			ld.OpenInsertLedgerDetail(con);
			lg.OpenUpAndInLedgerGeneral(con);
			ilb.SetLoanBalance(PutOutNo, con);
			FeeTolValue=ilb.getFeeTolValue();//科目总金额
			//获取费用信息
			AcctFeeInfo info=new AcctFeeInfo();
			ilb.setFeeList(info.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
			ilb.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(ilb, "002"));
			double AccountFee=0,AccountOpenFee=0;		   
			
			AccountOpenFee=AcctFeeInfo.getFeeAmtByType(ilb,"01");
			//放入参数
			HashMap<String, AttributeField> supplyMap = new HashMap<String, AttributeField>();
			// insertBackBillDC reads PayFeeAmt and FeeAmt from this map, so both must be set
			// before it runs.
			supplyMap=SetInputPara(supplyMap, "PayFeeAmt",NumberTools.round(FeeTolValue,2));
			supplyMap=SetInputPara(supplyMap, "FeeAmt", AccountOpenFee);
			supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
			supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
			supplyMap=SetInputPara(supplyMap, "OrgID",ilb.getOrgID());
			supplyMap=SetInputPara(supplyMap, "TransNo", SerialNo);
			supplyMap=SetInputPara(supplyMap, "BillType", "01");//出账类型
			supplyMap=SetInputPara(supplyMap, "AccDate", sAccDate);
			supplyMap=SetInputPara(supplyMap, "PayDate",sAccDate);
			supplyMap=SetInputPara(supplyMap, "PutOutNo",PutOutNo);
			supplyMap=SetInputPara(supplyMap, "Currency",ilb.getCurrency());
			supplyMap=SetInputPara(supplyMap, "BillNo",BillNo);
			supplyMap=SetInputPara(supplyMap, "SerialNo",SerialNo1);
			supplyMap=SetInputPara(supplyMap, "BankCodeNo",ilb.getBankCodeNo());
			supplyMap=SetInputPara(supplyMap, "AccountFee",FeeTolValue);
			supplyMap=SetInputPara(supplyMap, "FeeAmt",AccountOpenFee);
			supplyMap=SetInputPara(supplyMap, "SendDate",StringFunction.getTodayNow());
			supplyMap=SetInputPara(supplyMap, "TopBusinessType",ilb.getTopBusinessType());
			LedgerDeal(ld, lg, supplyMap, register("LoanBalance", ilb).register("BackBill", bb));
			ld.executeBatch();
			lg.executeBatch();
			// The fee bill is written after the ledger batches, and this call executes and closes
			// bb.
			this.insertBackBillDC(ilb,bb,sAccDate,BillNo,supplyMap);
			ilb.close();
			ld.close();
			lg.close();
			info.close();
		} catch (Exception e) {
			con.rollback();
			throw e;
		}		
	}
	
	/**
	 * 新增irr出账记录
	 */
	public void insertBackBillDC(LoanBalance loanBalance,BackBill backBill,String sAccDate,String sbillno,HashMap<String, AttributeField> supplyMap) throws Exception {
		 backBill.setPutOutNo(loanBalance.getPutOutNo());//借据编号
		 backBill.setBillNo(sbillno);//账单号
		 backBill.setCurrency(loanBalance.getCurrency());//币种
		 backBill.setBillType("01");//账单类型
		 backBill.setSTerm(0);//期次
		 backBill.setAheadNum(0);//提前还款期数
		 backBill.setTerm(0);//账单期数
		 backBill.setPayDate(sAccDate);
		 backBill.setAccDate(sAccDate);
		 backBill.setPayInte(0);//应收贷款利息
		 backBill.setActualInte(0);//实际表内利息
		 backBill.setPayInnerInte(0);//应收表内罚息
		 backBill.setActualInnerInte(0);//实际表内罚息
		 backBill.setPayOutInte(0);//应收表外罚息
		 backBill.setActualOverdueCorp(0);//实际逾期本金
		 backBill.setActualOutInte(0);//实际表外利息
		 backBill.setPayInnerInteFine(0);//应收表内复息
		 backBill.setPayOutInteFine(0);//应收表外复息
		 backBill.setActualInnerInteFine(0);//实际表内复息
		 backBill.setActualOutInteFine(0);//实际表外复息
		 backBill.setBillStatus("1");//状态:0:未出账，1：已出账，2：已完成
		 backBill.setAccountFee(getDoubleInputPara(supplyMap, "PayFeeAmt"));//费用总额
		 backBill.setAccountOpenFee(getDoubleInputPara(supplyMap, "FeeAmt"));//开户费
		 backBill.setSendDate(StringFunction.getTodayNow());//入账日期
		 backBill.InsertBackBill();
		 backBill.executeBatch();
		 backBill.close();
	}
	/**
	 * 功能：IRR提前出账
	 */	
	public void HandIRRAheadPayAcc(String sSerialNo, String Account_Bill_no, String bacthno,Connection con) throws Exception {
		String PutOutNo	="",sAccDate="",TranSchannel="";
		double dOverdueCorp=0,overdueCorp=0;
		double AccountFee=0,AccountOpenFee=0,FeeInte=0,FeeTolValue=0,PayAmount1=0;
		LedgerDetail ld=new LedgerDetail();
		LedgerGeneral lg=new LedgerGeneral();
		LoanBalance ilb=new LoanBalance();
		BackBill bb=new BackBill();
		LoanBackStatus lbs=new LoanBackStatus();
		bb.OpenUpdateBackBill(con);
		ilb.OpenUpdateLoanBalance(con);
		lbs.OpenInsertLoanBackStatus(con);
		lbs.OpenDeleteLoanBackStatus(con);
		ld.OpenInsertLedgerDetail(con);
		lg.OpenUpAndInLedgerGeneral(con);
		bb.OpenInsertBackBill(con);
		//1、获取业务借据信息和提前还款数据
		String sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate,bb.TranSchannel "+
					 "  from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement stmt = con.prepareStatement(sql);
		stmt.setString(1, Account_Bill_no);
	    ResultSet rs = stmt.executeQuery();
	    if (rs.next()) {
	    	PutOutNo = rs.getString("PutOutNo");//借据编号
	    	overdueCorp = rs.getDouble("ActualOverdueCorp");
	    	sAccDate = rs.getString("AccDate");//提前还录入时的办理时间
	    	TranSchannel=rs.getString("TranSchannel");
	    }
	    rs.close();
	    stmt.close();
	    ilb.SetLoanBalance(PutOutNo, con);
	    PreparedStatement ps; 
		 // Picks the period right after the last one whose paydate is before the entry date; nvl
		 // makes it period 1 when none is earlier. If no row matches, the accrual inputs stay
		 // zero.
		 sql="select paydate, putoutday,feedeferredvalue,feeinte,payamount1 from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)";
		 ps = con.prepareStatement(sql);
		 ps.setString(1, PutOutNo);
		 ps.setString(2, PutOutNo);
		 ps.setString(3, sAccDate);
		 rs = ps.executeQuery();
		 String paydate="";
		 int putoutday=0;
		 double feeinte=0,feedeferredvalue=0,payamount1=0;
		 if(rs.next()){
			 putoutday=rs.getInt("putoutday");
			 feedeferredvalue=rs.getDouble("feedeferredvalue");
			 feeinte=rs.getDouble("feeinte");
			 payamount1=rs.getDouble("payamount1");
		 }
		 rs.close();
		 ps.close();
		 //第1期时从费用信息中取费用金额，起算日为放款日期
		 if(ilb.getSTerm()==1){
			 AcctFeeInfo aFeeInfo = new AcctFeeInfo();
		     ilb.setFeeList(aFeeInfo.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
		   	 AccountOpenFee = AcctFeeInfo.getFeeAmtByType(ilb,"01");
		   	 FeeTolValue=ilb.getFeeTolValue();
		   	 paydate=ilb.getPutOutDate();
		 }else{//其他期从上一期还款状态中取费用余额，起算日为上期还款日期
			 sql="select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)";
			 ps = con.prepareStatement(sql);
			 ps.setString(1, PutOutNo);
			 ps.setString(2, PutOutNo);
			 ps.setString(3, sAccDate);
			 rs = ps.executeQuery();
			 if(rs.next()){ 
				 paydate=rs.getString("paydate");
				 AccountOpenFee = rs.getDouble("confeeremain");
				 FeeTolValue=rs.getDouble("feeremaincorp");
			 }else{//没有上一期还款状态时按第1期处理
				 AcctFeeInfo aFeeInfo = new AcctFeeInfo();
			     ilb.setFeeList(aFeeInfo.createAcctFeeInfoList(ilb.getPutOutNo(), "Loan", con));
			   	 AccountOpenFee = AcctFeeInfo.getFeeAmtByType(ilb,"01");
			   	 FeeTolValue=ilb.getFeeTolValue();
			   	 paydate=ilb.getPutOutDate();
			 }
			 rs.close();
			 ps.close();
			}
	     sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
			 +"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,"
			 +"SendDate,PoundAge,batchserialno FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ";
		 ps = con.prepareStatement(sql);
		 ps.setString(1, Account_Bill_no);
		 rs = ps.executeQuery();
        // Only source bills of type 21 still at status 0 are posted. Otherwise nothing is written
        // but all handles are still closed.
        if (rs.next()) {
        	String SerialNo = "",BillNo = "";
    		BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
    		// Built from the source bill number rather than the new one, so the serial ties the
    		// posting to the early-payoff request.
    		SerialNo = sSerialNo + Account_Bill_no;
    	   	HashMap<String, AttributeField> supplyMap = new HashMap<String, AttributeField>();
    	   	supplyMap=SetInputPara(supplyMap, "TransNo", sSerialNo);
    	   	supplyMap=SetInputPara(supplyMap, "BillNo", BillNo);
    	   	supplyMap=SetInputPara(supplyMap, "SerialNo", SerialNo);
    	   	supplyMap=SetInputPara(supplyMap, "AccDate", rs.getString("AccDate"));//提前还款操作时的时间,用于计算提前还款金额
    	   	supplyMap=SetInputPara(supplyMap, "DeductType", "S");
    	   	supplyMap=SetInputPara(supplyMap, "PutOutNo", rs.getString("PutOutNo"));
    	   	supplyMap=SetInputPara(supplyMap, "STerm", rs.getInt("STerm"));//账单期数为当期期次
    	   	supplyMap=SetInputPara(supplyMap, "Term", rs.getInt("STerm"));//账单期数为当期期次
    	   	supplyMap=SetInputPara(supplyMap, "BillType", "06");//出账类型:提前回笔
    	   	supplyMap=SetInputPara(supplyMap, "PayDate", rs.getString("PayDate"));
    	   	supplyMap=SetInputPara(supplyMap, "SendDate", rs.getString("SendDate"));
    	   	// The raised count is carried on the loan balance and reaches the database with
    	   	// ilb.executeBatch below.
    	   	ilb.setAheadNum(ilb.getAheadNum()+1);
    	   	supplyMap=SetInputPara(supplyMap, "AheadNum",ilb.getAheadNum());//提前还款次数加1
    	   	supplyMap=SetInputPara(supplyMap, "Currency", ilb.getCurrency());
    	   	supplyMap=SetInputPara(supplyMap, "OrgID", ilb.getOrgID());
    	   	supplyMap=SetInputPara(supplyMap, "LoanTerm", ilb.getLoanTerm());
    	   	supplyMap=SetInputPara(supplyMap, "BusinessType", ilb.getBusinessType());
    	   	supplyMap=SetInputPara(supplyMap, "GracePeriod", ilb.getGracePeriod());
    	   	supplyMap=SetInputPara(supplyMap, "TopBusinessType", ilb.getTopBusinessType());
    	   	supplyMap=SetInputPara(supplyMap, "PayInte", rs.getDouble("PayInte"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualInte", rs.getDouble("ActualInte"));
    	   	supplyMap=SetInputPara(supplyMap, "PayOverdueCorp", rs.getDouble("PayOverdueCorp"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualOverdueCorp", rs.getDouble("ActualOverdueCorp"));
    	   	supplyMap=SetInputPara(supplyMap, "PayAmount1", rs.getDouble("PayAmount1"));
    	   	supplyMap=SetInputPara(supplyMap, "ActualPayAmount1", rs.getDouble("ActualPayAmount1"));
    	   	supplyMap=SetInputPara(supplyMap, "BankCodeNo", ilb.getBankCodeNo());
    	   	supplyMap=SetInputPara(supplyMap, "Poundage", rs.getDouble("Poundage"));
    	   	supplyMap=SetInputPara(supplyMap, "batchserialno", rs.getDouble("batchserialno"));
    	   	supplyMap=SetInputPara(supplyMap, "TranSchannel", TranSchannel);
    	   	supplyMap=SetInputPara(supplyMap,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
    	   	
        	// Day count runs from the accrual start date to the early-payoff entry date.
        	int days=DateTools.getDays(paydate, rs.getString("AccDate"));
        	//保费递延金额按账户余额取
        	HashMap balance1 = LedgerGeneral.getBalance(ilb.getPutOutNo(), con);
        	double dPayDeferredMonth = 0.00 ;
			// An empty balance map leaves the deferred amount at zero. A non-empty map must hold
			// the chosen account key, since the cast unboxes it.
			if(balance1.size() > 0){
				// This one business type and bank code pair reads its deferred premium from a
				// separate ledger account.
				if("020".equals(ilb.getTopBusinessType())&& "RL20151210000001".equals(ilb.getBankCodeNo())){
					dPayDeferredMonth = (double)(Double)balance1.get("240103002");
				}else{
					dPayDeferredMonth = (double)(Double)balance1.get("240101002");
				}
			}
        	// Monthly amounts are spread over a 30-day month. Example: feeinte 60 over 15 days
        	// gives PayFeeInte 30.00.
        	double monyInte=feedeferredvalue/30.0*days;
        	double payMonyInte =  NumberTools.round(feeinte/30.0*days,2);
        	
        	supplyMap=SetInputPara(supplyMap,"MonyInte",NumberTools.round(monyInte,2));//已摊销费用
        	supplyMap=SetInputPara(supplyMap,"PayMonyInte",payMonyInte);	// 计算当期拨发始期保费应计利息
        	supplyMap=SetInputPara(supplyMap,"ConFeeInte",NumberTools.round(AccountOpenFee,2));//表后费用应计收益
        	// Uses the unrounded amortized amount, so the deferred remainder is rounded only once.
        	supplyMap=SetInputPara(supplyMap,"PayDeferFee",NumberTools.round(dPayDeferredMonth- monyInte,2));
        	supplyMap=SetInputPara(supplyMap,"PayFeeInte",payMonyInte);	// 计算当期拨发始期保费应计利息
        	supplyMap=SetInputPara(supplyMap,"PayFeeCorp",NumberTools.round(FeeTolValue,2));
        	supplyMap=SetInputPara(supplyMap,"LateFeeAmt",rs.getDouble("Poundage")   );
        	
        	
        	// Handling fee plus the actual amount1 paid on the source bill.
        	supplyMap=SetInputPara(supplyMap,"PayFeeCorpInte",rs.getDouble("Poundage")+ rs.getDouble("ActualPayAmount1"));
        	  supplyMap=SetInputPara(supplyMap,"PayPauntFeeAmt",NumberTools.round(payamount1/30.0*days,2));	// 计算当期应计收益  =月收益/30*天数
        	CalcAheadPay aBill = new CalcAheadPay();
			aBill.CalcBackBill(supplyMap,bb);
			bb.setBatchSerialNo(this.getStringInputPara(supplyMap, "batchserialno"));
			bb.InsertBackBill();
    		LedgerDeal(ld ,lg, supplyMap,
    		register("LoanBalance", ilb) .register("BackBill", bb));
    		bb.executeBatch();
    		lbs.executeBatch();
    		ilb.executeBatch();
    		ld.executeBatch();
    		lg.executeBatch();
    		// Runs after the batches so it sees the detail and general rows just written on this
    		// connection.
    		new UpdateLedgerGeneral().HandLedgerGeneral(this.getStringInputPara(supplyMap, "PutOutNo"), con);
    	}//进行提前还款账务处理
        bb.close();
		lbs.close();
		ilb.close();
		ld.close();
		lg.close();
		if(rs != null) rs.close();
		if(ps != null) ps.close();
		return;
	}
	}

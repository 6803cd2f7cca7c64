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

public class TransPayHandFreePayAmount_200503 extends TransProvider  implements TransactionImpl{

	/**
	 * 说明: 还款金额依次冲抵预收管理费、预收手续费、罚息、输入的罚息、费用，剩余部分记入代垫款
	 * @param TransNo 交易流水号
	 * @param PutOutNo 借据号
	 * @param PayAmt 还款金额
	 * @param FeeAmt 费用金额
	 * @param PayFine 罚息
	 * @param ActualFine 输入的罚息
	 * @throws Exception 
	 */
	public void IrrRepayLoan(String TransNo, String PutOutNo, double PayAmt,
							double FeeAmt, double PayFine, double ActualFine,LoanBalance loanbalance,String OperateDate 
							,String tranSchannel ,Connection Conn) throws Exception{
		//剩余还款金额，实还管理费
		double  PayMount2=0.0,PayMount1=0.0;
		LedgerDetail ledgerdetail = new LedgerDetail();
		LedgerGeneral ledgergeneral = new LedgerGeneral();
		BackBill backbill = new BackBill();
		
		// Statements are opened on the caller's connection, run as batches after LedgerDeal and
		// then closed. This method neither commits nor rolls back.
		loanbalance.OpenUpdateLoanBalance(Conn);
		ledgerdetail.OpenInsertLedgerDetail(Conn);
		ledgergeneral.OpenUpAndInLedgerGeneral(Conn);
		backbill.OpenInsertBackBill(Conn);

		//输入参数整理
		HashMap pInputPara = new HashMap();
		
		double FeeInte=0,FeeCorp=0,PayFeeAmt7=0;//预收费用，代垫款
		//查询预收费用
		PreparedStatement ps = Conn.prepareStatement("select payfeeinte,payfeecorp from business_putout  WHERE serialno=?");
		ps.setString(1,PutOutNo);
		ResultSet  rs=ps.executeQuery();
		// With no business_putout row, both prepaid amounts stay 0 and the whole payment goes on
		// to fines, fees and advance.
		if(rs.next()){
			FeeInte=NumberTools.round(rs.getDouble("payfeeinte"),2);
			FeeCorp=NumberTools.round(rs.getDouble("payfeecorp"), 2);
		}
		rs.close();
		ps.close();
		
		//生成流水号
		String SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
		String SerialNo2=TransNo+SerialNo;
			
		pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);//流水号
		pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);//回收单号
		pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);//流水号
		pInputPara = SetInputPara(pInputPara,"AccDate",OperateDate);//操作时间
		pInputPara = SetInputPara(pInputPara,"DeductType","S");//抵扣类型
		pInputPara = SetInputPara(pInputPara,"PutOutNo",PutOutNo);//借据号
		pInputPara = SetInputPara(pInputPara,"STerm",loanbalance.getSTerm());//期次
		pInputPara = SetInputPara(pInputPara,"AheadNum","0");//提前还款标志
		pInputPara = SetInputPara(pInputPara,"BillType", "07");//还款方式
		pInputPara = SetInputPara(pInputPara,"PayDate", OperateDate);//还账日期
		// Appends characters 11 to 18 of the current timestamp to OperateDate, so the current
		// time-of-day string must be at least 19 characters long.
		pInputPara = SetInputPara(pInputPara,"SendDate", OperateDate+" "+StringFunction.getTodayNow().substring(11,19));//入账时间
		pInputPara = SetInputPara(pInputPara,"Currency",loanbalance.getCurrency());//币种
		pInputPara = SetInputPara(pInputPara,"OrgID",loanbalance.getOrgID());//机构
		pInputPara = SetInputPara(pInputPara,"LoanTerm",loanbalance.getLoanTerm());//贷款年限
		pInputPara = SetInputPara(pInputPara,"BusinessType",loanbalance.getBusinessType());//业务品种
		pInputPara = SetInputPara(pInputPara,"GracePeriod",loanbalance.getGracePeriod());//宽限期
		pInputPara = SetInputPara(pInputPara,"CustomerType",loanbalance.getCustomerType());//客户类型
		pInputPara = SetInputPara(pInputPara,"BankCodeNo",loanbalance.getBankCodeNo());//渠道编码
		pInputPara = SetInputPara(pInputPara,"TopBusinessType",loanbalance.getTopBusinessType());//大产品类型
		
		// Payment is applied in order: prepaid management fee, prepaid handling fee, fine, entered
		// fine, other fees, and anything left becomes advance payment. For example, PayAmt 100,
		// FeeInte 30, FeeCorp 20, PayFine 10, ActualFine 5 and FeeAmt 15 give PayMount1 30,
		// FeeCorp 20, FeeAmt 15 and PayFeeAmt7 20.
		if(PayAmt>FeeInte){
			PayMount2=PayAmt-FeeInte;
			PayMount1=FeeInte;
		}else{
			PayMount1=PayAmt;
			PayMount2=0;
		}
		
		if(PayMount2>FeeCorp){
			PayMount2=PayMount2-FeeCorp;
			FeeCorp=FeeCorp;
		}else{
			// If the remainder cannot cover the handling fee, FeeCorp is lowered to the amount
			// actually paid, so the UPDATE below subtracts only that part.
			FeeCorp=PayMount2;
			PayMount2=0;
		}
	
		// PayFine and ActualFine are not changed here; if one is not covered, the remainder just
		// drops to zero.
		if(PayMount2>PayFine){
			PayMount2=PayMount2-PayFine;
		}else{
			PayMount2=0;
		}
		
		if(PayMount2>ActualFine){
			PayMount2=PayMount2-ActualFine;
		}else{
			PayMount2=0;
		}
		
		if(PayMount2>FeeAmt){
			PayMount2=PayMount2-FeeAmt;
			FeeAmt=FeeAmt;
		}else{
			// Partial cover: FeeAmt becomes the remainder, so the remainder ends at zero.
			FeeAmt=PayMount2;
			PayMount2=PayMount2-FeeAmt;
		}
		
		//剩余金额记入代垫款
		if(PayMount2>0){
			PayFeeAmt7=PayMount2;
		}
		
		
		pInputPara = SetInputPara(pInputPara,"PayFeeCorp",NumberTools.round(FeeCorp, 2));//手续费
		pInputPara = SetInputPara(pInputPara,"PayFeeInte",NumberTools.round(PayMount1, 2));//管理费
		pInputPara = SetInputPara(pInputPara,"PayDaiAmt",NumberTools.round(PayFeeAmt7, 2));//代垫款
		pInputPara = SetInputPara(pInputPara,"PayForSum",NumberTools.round(FeeAmt, 2));//费用
		pInputPara = SetInputPara(pInputPara,"ActualOutinteFine",PayFine);//实还罚息
		pInputPara = SetInputPara(pInputPara,"ActuaLinnerInteFine",ActualFine);//实还滞纳金
		
		//还贷款申请表已申请费用
		
		PreparedStatement ps1= Conn.prepareStatement("UPDATE business_putout SET PayFeeInte=PayFeeInte-?,PayFeeCorp=PayFeeCorp-? WHERE serialno = ?");

			// Subtracts the paid amounts from the prepaid balances read above. PayMount1 never
			// exceeds FeeInte and FeeCorp never exceeds its stored value, so neither balance goes
			// negative from this call.
			ps1.setDouble(1, PayMount1);
			ps1.setDouble(2, FeeCorp);
			ps1.setString(3, PutOutNo);
			ps1.executeUpdate();
			ps1.close();
			
				
		//计算还款计划表	
		new CalcAheadPay().CalcBackBill(pInputPara, backbill);
		
		// The bill is added before LedgerDeal, which receives it through register and can read the
		// amounts CalcBackBill set.
		backbill.InsertBackBill();
		//汇总分户账
		LedgerDeal(ledgerdetail,ledgergeneral,pInputPara,register("LoanBalance",
				loanbalance).register("BackBill",backbill));
		
		ledgerdetail.executeBatch();
		ledgergeneral.executeBatch();
		backbill.executeBatch();

		//关闭连接
		loanbalance.close();
		ledgerdetail.close();
		ledgergeneral.close();
	    backbill.close();
	}

	/**
	 *　提前放款
	 * @throws Exception 
	 */
	public void AutoIrrPutOut(String TransNo,String PutoutNo,String OperateDate,Connection Conn) throws Exception {
		try 
		{  
			DateTools.getStringDate(OperateDate);
			//生成流水号
			String SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			String SerialNo2=TransNo+SerialNo;
			//提前放款
			LedgerDetail ledgerdetail = new LedgerDetail();
			LedgerGeneral ledgergeneral = new LedgerGeneral();
			BackBill backbill = new BackBill();
			LoanBalance Loanbalance = new LoanBalance();
			backbill.OpenInsertBackBill(Conn);
			Loanbalance.OpenUpdateLoanBalance(Conn);
			ledgerdetail.OpenInsertLedgerDetail(Conn);
	 		ledgergeneral.OpenUpAndInLedgerGeneral(Conn);
	 		
	 		Loanbalance.SetLoanBalance(PutoutNo,Conn);
			double OPPahead=Loanbalance.getFeeTolValue();
			
			AcctFeeInfo Feeinfo=new AcctFeeInfo();
			Loanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(Loanbalance.getPutOutNo(),"Loan", Conn));
			Loanbalance.setPayAmount1(AcctFeeInfo.getFeeAmtByFeeCode(Loanbalance,"002"));
			
			double OPLoan = 0;
			OPLoan = AcctFeeInfo.getFeeAmtByType(Loanbalance, "01");
			//输入参数整理	
			HashMap pInputPara = new HashMap<String,AttributeField>();
			pInputPara = SetInputPara(pInputPara,"PayFeeAmt",NumberTools.round(OPPahead, 2));//预收费
			pInputPara = SetInputPara(pInputPara,"FeeAmt",OPLoan);//提前收费
			pInputPara = SetInputPara(pInputPara,"LoanTerm",Loanbalance.getLoanTerm());//贷款年限
			pInputPara = SetInputPara(pInputPara,"BusinessType",Loanbalance.getBusinessType());//业务品种
			pInputPara = SetInputPara(pInputPara,"OrgID",Loanbalance.getOrgID());	//机构
			pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);// 流水号
			pInputPara = SetInputPara(pInputPara,"BillType","01");//还款方式
			pInputPara = SetInputPara(pInputPara,"AccDate", OperateDate);//操作日期
			pInputPara = SetInputPara(pInputPara,"PayDate", OperateDate);//还款日期
			pInputPara = SetInputPara(pInputPara,"PutOutNo",PutoutNo);//借据号
			pInputPara = SetInputPara(pInputPara,"Currency",Loanbalance.getCurrency());//币种
			pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);//回收单号
			pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);//流水号
			pInputPara = SetInputPara(pInputPara,"BankCodeNo",Loanbalance.getBankCodeNo());//渠道编码			
			pInputPara = SetInputPara(pInputPara,"AccountFee",OPPahead);//账户费用
			pInputPara = SetInputPara(pInputPara,"FeeAmt",OPLoan);//收费
			pInputPara = SetInputPara(pInputPara,"SendDate", StringFunction.getTodayNow());//入账日期
			pInputPara = SetInputPara(pInputPara,"TopBusinessType",Loanbalance.getTopBusinessType());//大产品类型
			
			LedgerDeal(ledgerdetail,ledgergeneral,pInputPara,register("LoanBalance",
					Loanbalance).register("BackBill",backbill));	
			ledgerdetail.executeBatch();
			ledgergeneral.executeBatch();
			
			// The bill row is written only after the ledger batches. insertBackBillDC executes and
			// closes backbill itself.
			insertBackBillDC(Loanbalance,backbill,OperateDate,SerialNo,pInputPara);
			//关闭连接  
			Loanbalance.close();  
			ledgerdetail.close();
			ledgergeneral.close();
			Feeinfo.close();
			
		} catch (Exception e) {
		     // Any failure rolls back the whole connection, including ledger batches already
		     // executed, and is then rethrown.
		     Conn.rollback();
		     throw e;
		} 

	}
	
	/**
	 * 插入backbill
	 * @throws Exception 
	 */
	
	public void insertBackBillDC(LoanBalance loanbalance,BackBill backbill,String OperateDate,String serialno,HashMap<String,AttributeField> pHashMap) throws Exception {
		
		// Builds a type "01" bill with every interest, fine and term field at zero. Only
		// AccountFee and AccountOpenFee carry amounts, read from "PayFeeAmt" and "FeeAmt" in the
		// map. backbill is closed on return and must not be reused.
		backbill.setPutOutNo(loanbalance.getPutOutNo());
		backbill.setBillNo(serialno);
		backbill.setCurrency(loanbalance.getCurrency());
		backbill.setBillType("01");
		backbill.setSTerm(0);
		backbill.setAheadNum(0);
		backbill.setTerm(0);
		backbill.setPayDate(OperateDate);
		backbill.setAccDate(OperateDate);
		backbill.setPayInte(0);
		backbill.setActualInte(0);
		backbill.setPayInnerInte(0);
		backbill.setActualInnerInte(0);
		backbill.setPayOutInte(0);
		backbill.setActualOverdueCorp(0);
		backbill.setActualOutInte(0);
		backbill.setPayInnerInteFine(0);
		backbill.setPayOutInteFine(0);
		backbill.setActualInnerInteFine(0);
		backbill.setActualOutInteFine(0.00);
		backbill.setBillStatus("1");
		backbill.setAccountFee(getDoubleInputPara(pHashMap,"PayFeeAmt"));
		backbill.setAccountOpenFee(getDoubleInputPara(pHashMap,"FeeAmt"));
		backbill.setSendDate(StringFunction.getTodayNow());
		backbill.InsertBackBill();
		backbill.executeBatch();
		//关闭连接
		backbill.close();
	}

/**
	 * 手工代偿罚息入帐
	 * @throws Exception 
	 */
	public void HandIRRAheadPayAcc(String TransNo,String BillNo,String DXHMonyNo,Connection Conn) throws Exception {
		//回收单号，流水号，交易渠道
		String SerialNo="",SerialNo2="",tranSchannel="";
		double MyInte=0,PayMyInte=0,PayFeeAmt2=0;

		LedgerDetail detail = new LedgerDetail();  
		LedgerGeneral general = new LedgerGeneral();
		LoanBalance dcloanbalance = new LoanBalance();
		BackBill backbill = new BackBill();  
		LoanBackStatus loanbackstatus = new LoanBackStatus();
		backbill.OpenUpdateBackBill(Conn);
		dcloanbalance.OpenUpdateLoanBalance(Conn);
		loanbackstatus.OpenInsertLoanBackStatus(Conn);
		loanbackstatus.OpenDeleteLoanBackStatus(Conn);
		detail.OpenInsertLedgerDetail(Conn);
		general.OpenUpAndInLedgerGeneral(Conn);  
		backbill.OpenInsertBackBill(Conn);

		String PutOutNo="",AccDate="";
		//提取代偿情况(金额，借据号，入帐日期)
		String Sql = " select bb.putoutno as PutOutNo,bb.actualoverduecorp as ActualOverdueCorp,AccDate," +
				"bb.TranSchannel   from back_bill bb where bb.billtype='21' and bb.billno=? ";
		PreparedStatement st = Conn.prepareStatement(Sql);
		st.setString(1, BillNo);
		ResultSet rs = st.executeQuery();
		if (rs.next()){
			PutOutNo=rs.getString("PutOutNo");
			rs.getDouble("ActualOverdueCorp");
			AccDate=rs.getString("AccDate");
			tranSchannel=rs.getString("TranSchannel");
		}
		rs.close();  
		st.close();  
		//取出贷款信息，当前执行期次
		dcloanbalance.SetLoanBalance(PutOutNo,Conn);

		//得到当前期次的延期费用、费用利息和费用
		PreparedStatement ps=Conn.prepareStatement("select paydate, putoutday," +
				"feedeferredvalue," +
				"feeinte," +
				"payamount1" +
				" from loanback_status where putoutno=? and sterm=(select (nvl(max(sterm),0)+1) from loanback_status  where putoutno=? and paydate<?)");
		// The subquery picks the term after the last one due before AccDate. If none is due yet,
		// nvl gives 0 + 1 = 1.
		ps.setString(1,PutOutNo);
		ps.setString(2,PutOutNo);
		ps.setString(3,AccDate);
		rs=ps.executeQuery();
		if(rs.next()){
			rs.getInt("putoutday");
			MyInte=rs.getDouble("feedeferredvalue");
			PayMyInte=rs.getDouble("feeinte");
			PayFeeAmt2=rs.getDouble("payamount1");
			
		}
		rs.close();
		ps.close();
		
		double Fee01=0,Fee02=0;//费用金额
		String PayDate="";//费用起算日期
		//还款期次为1
		if(dcloanbalance.getSTerm()==1){
			
			AcctFeeInfo Feeinfo = new AcctFeeInfo();
			dcloanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(dcloanbalance.getPutOutNo(),"Loan", Conn));
			Fee01=AcctFeeInfo.getFeeAmtByType(dcloanbalance, "01");
			Fee02=dcloanbalance.getFeeTolValue();
			PayDate=dcloanbalance.getPutOutDate();

			
		}else{//否则，取还款期次之前最近一次还款的费用余额、管理费
			
			// Takes the remaining fees and pay date of the latest term due before AccDate. With no
			// such row it falls back to the same values as term 1.
			ps=Conn.prepareStatement("select paydate, confeeremain,feeremaincorp from loanback_status where putoutno=? and sterm=(select max(sterm) from loanback_status  where putoutno=? and paydate<?)");
			ps.setString(1, PutOutNo);
			ps.setString(2, PutOutNo);
			ps.setString(3, AccDate);
			rs=ps.executeQuery();
			if(rs.next()){
				Fee01=rs.getDouble("confeeremain");
				Fee02=rs.getDouble("feeremaincorp");
				PayDate=rs.getString("paydate");

			}else{
				AcctFeeInfo Feeinfo = new AcctFeeInfo();
				dcloanbalance.setFeeList(Feeinfo.createAcctFeeInfoList(dcloanbalance.getPutOutNo(),"Loan", Conn));
				Fee01=AcctFeeInfo.getFeeAmtByType(dcloanbalance, "01");
				Fee02=dcloanbalance.getFeeTolValue();
				PayDate=dcloanbalance.getPutOutDate();
			}
			rs.close();
			ps.close();
		}
	
	
		//查询待入账的代偿回收单
		ps = Conn.prepareStatement("Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte," +
				"PayOverdueCorp,ActualOverdueCorp,PayAmount1,ActualpayAmount1,AccDate,SendDate,PoundAge,batchserialno " +
				"FROM Back_Bill WHERE BillNo=? AND BillStatus='0' and BillType='21' ");
		ps.setString(1, BillNo);
		rs=ps.executeQuery();

		// Only a bill still in status '0' is booked. Otherwise nothing is written and the
		// statements are just closed.
		if(rs.next()){
			//生成流水号
			SerialNo=DBFunction.getSerialNo("Back_Bill","BillNo","",null);
			// Unlike the other methods, this serial is built from the incoming BillNo, not from
			// the newly generated SerialNo.
			SerialNo2=TransNo+BillNo;
			
			//输入参数整理
			HashMap pInputPara = new HashMap<String,AttributeField>();
			pInputPara = SetInputPara(pInputPara,"TransNo",TransNo);
			pInputPara = SetInputPara(pInputPara,"BillNo",SerialNo);
			pInputPara = SetInputPara(pInputPara,"SerialNo",SerialNo2);
			pInputPara = SetInputPara(pInputPara,"AccDate",rs.getString("AccDate"));
			pInputPara = SetInputPara(pInputPara,"DeductType","S");
			pInputPara = SetInputPara(pInputPara,"PutOutNo",rs.getString("PutOutNo"));
			pInputPara = SetInputPara(pInputPara,"STerm",rs.getInt("STerm"));
			pInputPara = SetInputPara(pInputPara,"Term",rs.getInt("STerm"));
			pInputPara = SetInputPara(pInputPara,"BillType","06");
			pInputPara = SetInputPara(pInputPara,"PayDate",rs.getString("PayDate"));
			pInputPara = SetInputPara(pInputPara,"SendDate",rs.getString("SendDate"));
			// The incremented AheadNum is stored through dcloanbalance.executeBatch below.
			dcloanbalance.setAheadNum(dcloanbalance.getAheadNum()+1);
			pInputPara = SetInputPara(pInputPara,"AheadNum",dcloanbalance.getAheadNum());//提前还款笔数
			pInputPara = SetInputPara(pInputPara,"Currency",dcloanbalance.getCurrency());//币种
			pInputPara = SetInputPara(pInputPara,"OrgID",dcloanbalance.getOrgID());//机构
			pInputPara = SetInputPara(pInputPara,"LoanTerm",dcloanbalance.getLoanTerm());//贷款年限
			pInputPara = SetInputPara(pInputPara,"BusinessType",dcloanbalance.getBusinessType());//业务品种
			pInputPara = SetInputPara(pInputPara,"GracePeriod",dcloanbalance.getGracePeriod());//宽限期
			pInputPara = SetInputPara(pInputPara,"TopBusinessType",dcloanbalance.getTopBusinessType());//大产品类型
			pInputPara = SetInputPara(pInputPara,"PayInte",rs.getDouble("PayInte"));//应收利息
			pInputPara = SetInputPara(pInputPara,"ActualInte",rs.getDouble("ActualInte"));//实收利息
			
			pInputPara = SetInputPara(pInputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));//逾期本金
			pInputPara = SetInputPara(pInputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));//实收逾期本金
			pInputPara = SetInputPara(pInputPara,"PayAmount1",rs.getDouble("PayAmount1"));//应还费用
			pInputPara = SetInputPara(pInputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));//实还费用
			pInputPara = SetInputPara(pInputPara,"BankCodeNo",dcloanbalance.getBankCodeNo());//机构编码
			pInputPara = SetInputPara(pInputPara,"Poundage",rs.getDouble("Poundage"));//滞纳金
			pInputPara = SetInputPara(pInputPara,"batchserialno",rs.getDouble("batchserialno"));//批次
			pInputPara = SetInputPara(pInputPara,"TranSchannel",tranSchannel);//交易渠道
			pInputPara = SetInputPara(pInputPara,"PeriodAmount1",rs.getDouble("ActualPayAmount1"));
			// Days counts from the fee start date (PayDate) to the bill's entry date.
			int  Days=DateTools.getDays(PayDate,rs.getString("AccDate"));

			//按每月30天折算到入账日
			double MY=MyInte/30*Days;
			pInputPara = SetInputPara(pInputPara,"MonyInte",NumberTools.round(MY,2));
			double PMY=PayMyInte/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayMonyInte",NumberTools.round(PMY, 2));
			pInputPara = SetInputPara(pInputPara,"ConFeeInte",NumberTools.round(Fee01, 2));
			double FeeRemainCorp=0;
			//按产品类型和渠道取分户账中的费用余额
			HashMap liu = LedgerGeneral.getBalance(dcloanbalance.getPutOutNo(),Conn);

			// An empty map leaves FeeRemainCorp at 0. A non-empty map must hold the chosen key,
			// because unboxing a missing value throws NullPointerException.
			if(liu.size()>0){
				// This product type and channel-code combination reads its balance under a
				// different ledger key.
				if("020".equals(dcloanbalance.getTopBusinessType())&&"RL20151210000001".equals(dcloanbalance.getBankCodeNo())) {
					FeeRemainCorp=(Double)liu.get("240103002");					
				} else {
					FeeRemainCorp=(Double)liu.get("240101002");
				}
			}

			// Ledger fee balance minus the accrued deferral fee, e.g. 500 - 30 = 470.00.
			pInputPara = SetInputPara(pInputPara,"PayDeferFee",NumberTools.round(FeeRemainCorp-MY, 2));

			// Same proration as PMY, passed on as PayFeeInte.
			double MQ=PayMyInte/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayFeeInte",NumberTools.round(MQ, 2));
			pInputPara = SetInputPara(pInputPara,"PayFeeCorp",NumberTools.round(Fee02, 2));
			
			pInputPara = SetInputPara(pInputPara,"LateFeeAmt",rs.getDouble("Poundage"));
			// Late fee plus the fee actually paid.
			pInputPara = SetInputPara(pInputPara,"PayFeeCorpInte",rs.getDouble("Poundage")+rs.getDouble("ActualPayAmount1"));
			
			MQ=PayFeeAmt2/30*Days;
			pInputPara = SetInputPara(pInputPara,"PayPauntFeeAmt",NumberTools.round(MQ, 2));
			//计算还款计划表
			new CalcAheadPay().CalcBackBill(pInputPara, backbill);			
			backbill.setBatchSerialNo(getStringInputPara(pInputPara,"batchserialno"));
			backbill.InsertBackBill();
			//汇总分户账
			LedgerDeal(detail,general,pInputPara,register("LoanBalance",
					dcloanbalance).register("BackBill",backbill));

			// The batches run after LedgerDeal has filled them. HandLedgerGeneral runs last so it
			// reads the rows just written.
			backbill.executeBatch();
			loanbackstatus.executeBatch();
			dcloanbalance.executeBatch();
			detail.executeBatch();
			general.executeBatch();
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(pInputPara,"PutOutNo"),Conn);
		}

		backbill.close();
		loanbackstatus.close();
		dcloanbalance.close();
		detail.close();
		general.close(); 
		// rs and ps hold the last bill query here; the earlier result sets were already closed.
		if(rs!=null) rs.close();
		if(ps!=null) ps.close();

	}
	
}

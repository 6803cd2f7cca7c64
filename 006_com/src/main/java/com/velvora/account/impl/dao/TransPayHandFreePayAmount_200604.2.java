package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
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
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 提前还款记账Daoimpl
 */
public  class TransPayHandFreePayAmount_200604 extends TransProvider implements TransactionImpl{	

	/**
	 * 处理指定账单号的还款账单记账
	 */
	public void  HandPayAcc(String TransNo,String BillNo,String OtherPara,Connection conn) throws Exception{
		// Queue objects are opened on the caller's connection and closed at the end; they are not
		// closed if a step throws first.
		String Status ="";
		
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();

		//打开包
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		
		//处理数据--还款对应的账本处理	
		PreparedStatement ps = conn.prepareStatement(
	    		"Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"+
	    		"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
	    		"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,SendDate,"+
	    		"PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,"+
	    		"dcPayDate,dcStatus,transchannel "+
	    		" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ");
	    ps.setString(1,BillNo);
	    ResultSet rs = ps.executeQuery();
	    // Only a bill with BillStatus '0' is posted. When no such row exists, nothing is written
	    // and the method only closes its resources.
	    if(rs.next()){
			// check() returning true aborts before anything is queued. Per its message, that
			// catches a bill whose paid amounts look already posted, such as a duplicate.
			if(check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"),
					 rs.getDouble("ActualInte"),rs.getDouble("ActualInnerInte"), rs.getDouble("ActualOutInte"),
					 rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			
	    	// The posting serial is the transaction code followed by the bill number, e.g. "2701"
	    	// + "B0001" gives "2701B0001".
	    	String SerialNo=TransNo+BillNo;
			//输入参数 
			HashMap inputPara = new HashMap();
			inputPara = SetInputPara(inputPara,"TransNo",TransNo);
			inputPara = SetInputPara(inputPara,"BillNo",BillNo);
			inputPara = SetInputPara(inputPara,"SerialNo",SerialNo);
			inputPara = SetInputPara(inputPara,"AccDate",rs.getString("AccDate"));
			inputPara = SetInputPara(inputPara,"DeductType","S");
			inputPara = SetInputPara(inputPara,"PutOutNo",rs.getString("PutOutNo"));
			inputPara = SetInputPara(inputPara,"STerm",rs.getInt("STerm"));
			inputPara = SetInputPara(inputPara,"AheadNum",rs.getInt("AheadNum"));
			inputPara = SetInputPara(inputPara,"BillType",rs.getString("BillType"));
			inputPara = SetInputPara(inputPara,"PayDate",rs.getString("PayDate"));
			inputPara = SetInputPara(inputPara,"SendDate",rs.getString("SendDate"));	
			

			//出账信息		
			loanBalance.SetLoanBalance(getStringInputPara(inputPara, "PutOutNo"),conn);
			
			inputPara = SetInputPara(inputPara,"Currency",loanBalance.getCurrency());
			inputPara = SetInputPara(inputPara,"OrgID",loanBalance.getOrgID());
			inputPara = SetInputPara(inputPara,"LoanTerm",loanBalance.getLoanTerm());
			inputPara = SetInputPara(inputPara,"BusinessType",loanBalance.getBusinessType());
			inputPara = SetInputPara(inputPara,"GracePeriod",loanBalance.getGracePeriod());
			inputPara = SetInputPara(inputPara,"CustomerType",loanBalance.getCustomerType());
			inputPara = SetInputPara(inputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			inputPara = SetInputPara(inputPara,"PayInte",rs.getDouble("PayInte"));//应还利息（不包含罚息）
			inputPara = SetInputPara(inputPara,"ActualInte",rs.getDouble("ActualInte"));//已还利息（不包含罚息）
			inputPara = SetInputPara(inputPara,"PayInnerInte",rs.getDouble("PayInnerInte"));
			inputPara = SetInputPara(inputPara,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
			inputPara = SetInputPara(inputPara,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
			inputPara = SetInputPara(inputPara,"PayOutInte",rs.getDouble("PayOutInte"));
			inputPara = SetInputPara(inputPara,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
			inputPara = SetInputPara(inputPara,"ActualOutInte",rs.getDouble("ActualOutInte"));
			inputPara = SetInputPara(inputPara,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
			inputPara = SetInputPara(inputPara,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
			inputPara = SetInputPara(inputPara,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
			inputPara = SetInputPara(inputPara,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
			inputPara = SetInputPara(inputPara,"PayAmount1",rs.getDouble("PayAmount1"));
			inputPara = SetInputPara(inputPara,"PayMoney",rs.getDouble("PayMoney"));
			inputPara = SetInputPara(inputPara,"ActualPayMoney",rs.getDouble("ActualPayMoney"));
			inputPara = SetInputPara(inputPara,"dcPayCorp",rs.getDouble("dcPayCorp"));
			inputPara = SetInputPara(inputPara,"dcActualCorp",rs.getDouble("dcActualCorp"));
			inputPara = SetInputPara(inputPara,"dcPayInte",rs.getDouble("dcPayInte"));
			inputPara = SetInputPara(inputPara,"dcActualInte",rs.getDouble("dcActualInte"));
			
			inputPara = SetInputPara(inputPara,"dcPayInnerFine",rs.getDouble("dcPayInnerFine"));
			inputPara = SetInputPara(inputPara,"dcActualInnerFine",rs.getDouble("dcActualInnerFine"));
			inputPara = SetInputPara(inputPara,"dcPayOutFine",rs.getDouble("dcPayOutFine"));
			inputPara = SetInputPara(inputPara,"dcActualOutFine",rs.getDouble("dcActualOutFine"));
			inputPara = SetInputPara(inputPara,"dcPayDate",rs.getString("dcPayDate"));
			inputPara = SetInputPara(inputPara,"dcStatus",rs.getString("dcStatus"));
			
			inputPara = SetInputPara(inputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			
			inputPara = SetInputPara(inputPara,"TranSchannel",rs.getString("transchannel"));

			//交易2701时汇总账单类型为11的应还本息
			if(TransNo.equals("2701")){				 
				 // Sums due overdue principal plus due interest over every type '11' bill of the
				 // loan, whatever its status. nvl makes it 0 when there are none.
				 PreparedStatement psSum = conn.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb " +
				 		"where bb.billtype='11' " +
				 		"and bb.putoutno=? " );
				 psSum.setString(1, loanBalance.getPutOutNo());
				 ResultSet ds = psSum.executeQuery();
				 double paySum=0.0d;
				 if(ds.next()){
					 paySum=ds.getDouble("paySum");
				 }
				 ds.close();
				 psSum.close();
				 inputPara = SetInputPara(inputPara, "PaySum", paySum);				
			}
			CalcLoanPay calcLoanPay = new CalcLoanPay();// 还款测算BO 
			calcLoanPay.CalcBackBill(inputPara,backBill);
			calcLoanPay.CalcLoanBackStatus(inputPara,loanBackStatus);
			//更新计划还款状态
			loanBackStatus.UpdateSql();
			// Plan statuses are flushed before the balance step, which is handed the same
			// connection.
			loanBackStatus.executeBatch();
			//计算出账余额及贷款状态
			calcLoanPay.CalcLoanBalanceLoanStatus(inputPara, loanBalance, conn);
			//更新账单和出账信息
			backBill.UpdateBackBill();
			// Bill and balance updates are only queued here. LedgerDeal reads the registered
			// objects, so they must hold the calculated values before it runs.
			loanBalance.UpdateLoanBalance();

			//会计记账处理
			LedgerDeal(ledgerDetail,ledgerGeneral,inputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));

			 //插入和更新账单
			backBill.executeBatch();
			//更新出账信息
			loanBalance.executeBatch();
			//插入和更新全局账本和明细账本

			ledgerDetail.executeBatch();
			
			// The general ledger batch is flushed before CalcLoanPay2 and UpdateLedgerGeneral,
			// which take the connection and run after these writes.
			ledgerGeneral.executeBatch();

			//交易2401、2001时更新还款计划状态
			if(TransNo.equals("2401")||TransNo.equals("2001")){
				new CalcLoanPay2().LoanBackStatus(inputPara,conn);
			}
			
			//更新全局账本
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(inputPara, "PutOutNo"),conn);
	    
		}
		backBill.close();
		loanBackStatus.close();
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
	    
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
				
		
	}
	
/**
 * 提前还款
 */
	public void  AutoPayOff(String TransNo,String SerialNo,String PutOutNo,String PayDate,Connection conn) throws Exception{
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();

		LoanBalance loanBalance = new LoanBalance();
		BackBill backBill = new BackBill();

		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		backBill.OpenInsertBackBill(conn);
	    	
		HashMap InputPara = new HashMap();
		//最近一次700101交易发生日期的次日
		String today = "";
		String AccDate = PayDate;
		
		// Latest occurdate of transaction 700101 for this loan, shifted one day forward below. It
		// is used as the pay date only when the overdue span exceeds the bank's limit.
		PreparedStatement ps1 = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps1.setString(1, PutOutNo);
	    ResultSet rs1 = ps1.executeQuery();
	    if(rs1.next()){
		    today = rs1.getString("occurdate");
	    }
	    rs1.close();
	    ps1.close();
	    
	    today = DateTools.getRelativeDate(today,"D", 1);
		//判断还款日期是否小于未结清的账单日期
		 String date="";
		 // Earliest unsettled plan date on or before PayDate. When the query returns no row, date
		 // keeps its initial value and PayDate is used, so the span is from PayDate to itself.
		 String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		 PreparedStatement psql=conn.prepareStatement(sql);		 psql.setString(1, PutOutNo);;
		 psql.setString(2, PayDate);
		 ResultSet rssql =psql.executeQuery();
		 if(rssql.next()){
			 date=DataConvert.toString(rssql.getString("PayDate"));
		 }
		 rssql.close();
		 psql.close();
		 if(date==""){
			 date=PayDate;
		 }
		 int holdDays=DateTools.getDays(date, PayDate);
		 
		 loanBalance.SetLoanBalance(PutOutNo,conn);
		 GetLedgerDetailList getLedgerSql=new GetLedgerDetailList();
		// Past the bank's threshold, every later query and the day count use the shifted date.
		// AccDate keeps the date passed in.
		if(holdDays>getLedgerSql.getNotCalInte(loanBalance.getBankCodeNo(), conn)){
			 PayDate=today;		
		 }		
		 
		 //获取下一期次的费用信息
		 ps1 = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		 ps1.setString(1,PutOutNo);
		 ps1.setString(2,PayDate);
		 ps1.setString(3,PutOutNo);
		 rs1 = ps1.executeQuery();
		 int fineocday = 0;
		 int STerm=0;
		 int AheadNum=0;
		 double PayDeferFee=0.0;
		 double PayInteFine=0.0;
		 double PayFeeCorp=0.0;
		 double FeeRemain=0.0;
		 double mockgainFeeRemain=0.0;//账本剩余计费
	     String nPayDate="";
	     String rePayDate="";
	     String pPayDate="";
		 if(rs1.next()){
			 fineocday = rs1.getInt("putoutday");
			 PayDeferFee = rs1.getDouble("feedeferredvalue"); //剩余的递延支付
			 PayInteFine= rs1.getDouble("feeinte"); //剩余的计费利息
			 PayFeeCorp= rs1.getDouble("FeeCorp"); //剩余的本金计费
			 nPayDate= rs1.getString("paydate");
		 }
		 rs1.close();
		 ps1.close();
		 
		 // On this exact combination, all three per-term fee rates are dropped to zero.
		 if(nPayDate.equals(PayDate)&&holdDays==80){
			 PayDeferFee=0;
			 PayInteFine=0;
			 PayFeeCorp=0;
		 }
		 // The last term dated before PayDate gives the start date for the day count and the
		 // carried fee remainder.
		 ps1 = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		 ps1.setString(1,PutOutNo);
		 ps1.setString(2,PayDate);
		 ps1.setString(3,PutOutNo);
		 rs1 = ps1.executeQuery();
		 if(rs1.next()){
			 rePayDate= rs1.getString("paydate");
			 FeeRemain= rs1.getDouble("confeeremain"); //剩余的递延计息
		 }
		 rs1.close();
		 ps1.close();
					 
			double PayOverAmt=0.0;
			double PayInnterAmt=0.0;
			double PayOutAmt=0,TolAMT=0;
			double PayDaiAmt=0;
			double PayDaiCorpInteAmt=0,PayDaiChangAmt=0,PayAcountAmt=0;
			double PayOutFine=0,PayInteFin=0;
			double ledgerTransEndDate=0;
			double LedgerCorp=0;
			double sum=0;
		     // Looked up by SerialNo, not PutOutNo. TolAMT is the sum of the overdue balance,
		     // inner interest and both interest fines.
		     ps1 = conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,"
			    		+ "PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
			    ps1.setString(1,SerialNo);
			     rs1=ps1.executeQuery();
			    if(rs1.next()){
			    	  PayOverAmt=rs1.getDouble("OverDueBalance");
			    	  PayInnterAmt=rs1.getDouble("PayInnerInte");
			    	  ledgerTransEndDate=rs1.getDouble("holdbalance");  
		    		  rs1.getDouble("PayAmount1");
		    		  rs1.getDouble("PayInnerInteFine");
			    	  TolAMT=rs1.getDouble("TolAMT");
			    	  sum=rs1.getDouble("Limitsum");
			    	  PayOutFine=rs1.getDouble("PayOutFine");
			    	  PayInteFin=rs1.getDouble("PayInteFine");
			    }
		    ps1.close();
		    rs1.close();
			double FeeCorp=0,CorpInte=0,FeeInte=0;
		    // Unpaid principal fee and fee interest of terms due on or before the possibly shifted
		    // PayDate.
		    ps1 = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		    ps1.setString(1,PayDate);
		    ps1.setString(2, PutOutNo);
		    rs1 = ps1.executeQuery();
			if(rs1.next()){
				FeeCorp = rs1.getDouble("corp");
				FeeInte = rs1.getDouble("Inte");
			}
			rs1.close();
			ps1.close();
		     // Days from the previous term date to PayDate. Per-term rates below are turned into
		     // daily ones by dividing by 30.
		     int term=DateTools.getDays(rePayDate, PayDate);
		    
		 //插入游离账单
		String BillNo = DBFunction.getSerialNo("Back_Bill","BillNo","",null);
	    String TransSerialNo=TransNo+BillNo;
 	    		// 还款附加信息
			InputPara = SetInputPara(InputPara,"TransNo",TransNo);
			InputPara = SetInputPara(InputPara,"BillNo",BillNo);
			InputPara = SetInputPara(InputPara,"SerialNo",TransSerialNo);
			InputPara = SetInputPara(InputPara,"AccDate",AccDate);
			InputPara = SetInputPara(InputPara,"DeductType","S");
			InputPara = SetInputPara(InputPara,"PutOutNo",PutOutNo);
			InputPara = SetInputPara(InputPara,"STerm",STerm);
			InputPara = SetInputPara(InputPara,"AheadNum",AheadNum);
			InputPara = SetInputPara(InputPara,"BillType","08");
			InputPara = SetInputPara(InputPara,"PayDate",rePayDate);
			// Takes characters 11 to 18 of getTodayNow(), so that string must be at least 19
			// characters long.
			InputPara = SetInputPara(InputPara,"SendDate",AccDate+" "+StringFunction.getTodayNow().substring(11,19));	
			
			InputPara = SetInputPara(InputPara,"Currency",loanBalance.getCurrency());
			InputPara = SetInputPara(InputPara,"OrgID",loanBalance.getOrgID());
			InputPara = SetInputPara(InputPara,"LoanTerm",loanBalance.getLoanTerm());
			InputPara = SetInputPara(InputPara,"BusinessType",loanBalance.getBusinessType());					
			InputPara = SetInputPara(InputPara,"GracePeriod",loanBalance.getGracePeriod());
			InputPara = SetInputPara(InputPara,"CustomerType",loanBalance.getCustomerType());
			InputPara = SetInputPara(InputPara,"BankCodeNo",loanBalance.getBankCodeNo());
			InputPara = SetInputPara(InputPara,"TopBusinessType",loanBalance.getTopBusinessType());
			// Pro rata for the days held, e.g. 300 per term over 15 days gives 300/30*15 = 150.00.
			InputPara = SetInputPara(InputPara,"MonyInte",NumberTools.round(PayDeferFee/30*term,2));	
			InputPara = SetInputPara(InputPara,"PayMonyInte",NumberTools.round(PayInteFine/30*term,2));		
			InputPara = SetInputPara(InputPara,"ConFeeInte",NumberTools.round(FeeRemain,2));	
			HashMap balance=LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
			// When the map is non-empty, both subject codes must be present, otherwise unboxing
			// the missing Double throws NullPointerException.
			if(balance.size()>0){
				//翻出账本中费用额
				mockgainFeeRemain = NumberTools.toDouble(((Double)balance.get("240101002")).doubleValue());
				LedgerCorp = NumberTools.toDouble(((Double)balance.get("112201009")).doubleValue());
			}
			//通过账单
			PreparedStatement pstm = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp "
					 + "from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
			pstm.setString(1, PutOutNo);
			pstm.setString(2, AccDate);
			ResultSet rstm = pstm.executeQuery();
			
			if(rstm.next()){
				CorpInte=rstm.getDouble("CorpInte");
				rstm.getDouble("FeeCorp"); 
			}
			pstm.close();
			rstm.close();
			
			//这里需要根据还款方式去分析是那种方式涉及到那部分计算
			
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				  pstm = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte," +
							      		   "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
							      		   "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
							      		   "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt  " +
							      		   "  from loanback_status ls where ls.putoutno=? ");
				pstm.setString(1, PutOutNo);;
				ResultSet rsm = pstm.executeQuery();
				if(rsm.next()){
					CorpInte=rsm.getDouble("CorpInte");	
				    rsm.getDouble("CorpSum");
				    rsm.getDouble("FeeCorp");
				    PayOutAmt=rsm.getDouble("PayOutAmt");				    
				}
				pstm.close();
				rsm.close();				
			}
			
			
			
			//剩余费用递延支付=计算的月收=还款日-上期还款日=递延支付/30*天数			
			if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){		
				PayDaiCorpInteAmt=CorpInte;
			}
			
			InputPara = SetInputPara(InputPara,"PayDeferFee",NumberTools.round(mockgainFeeRemain - (PayDeferFee/30)*term,2)); //递延收息对应出账的剩余未收息 
			
			// Only mode 1 pays the putout totals directly; other modes leave PayDaiAmt and PayAmt
			// at 0.
			if("1".equals(loanBalance.getTransModle())){
				PayDaiAmt=TolAMT;
			}
			InputPara = SetInputPara(InputPara,"PayDaiAmt",NumberTools.round(PayDaiAmt,2));
			InputPara = SetInputPara(InputPara,"PayAmt",NumberTools.round(PayDaiAmt,2));
			// Ledger principal fee less fees already due less the accrued part, e.g. 1000 - 200 -
			// 60/30*15 = 770.00.
			InputPara = SetInputPara(InputPara,"PayCorpAmt",NumberTools.round(LedgerCorp-FeeCorp-(PayFeeCorp/30)*term,2));  //应还本金计费金额
			InputPara = SetInputPara(InputPara, "PayDeferFeeAmt", NumberTools.round(mockgainFeeRemain - (PayDeferFee/30)*term,2));//剩余递延支付 
			double bla=PayInnterAmt-ledgerTransEndDate;
			InputPara = SetInputPara(InputPara,"PayCorpFeeAmt",NumberTools.round(LedgerCorp-FeeCorp-(PayFeeCorp/30)*term,2));	//剩余本金计费
			InputPara = SetInputPara(InputPara,"PayDaiCorpInteAmt",NumberTools.round(PayDaiCorpInteAmt,2)	);
			if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
				PayDaiChangAmt=PayOverAmt+PayInnterAmt+PayOutAmt+PayOutFine+PayInteFin;
				PayAcountAmt=NumberTools.round(PayOverAmt+PayInnterAmt+PayOutAmt+PayOutFine+PayInteFin-PayDaiCorpInteAmt,2);	
			}
			else{
				// bla is inner interest minus holdbalance.
				PayDaiChangAmt=NumberTools.round(sum+bla+PayDaiCorpInteAmt+PayOutFine+PayInteFin,2);
			PayAcountAmt=NumberTools.round(sum+bla+PayOutFine+PayInteFin,2);
			}			
			InputPara = SetInputPara(InputPara,"PayDaiChangAmt",PayDaiChangAmt);					
			
			InputPara = SetInputPara(InputPara,"PayAcountAmt",PayAcountAmt);
			
			// sum + bla + PayDaiCorpInteAmt cancels out, leaving LedgerCorp - PayFeeCorp/30*term -
			// mockgainFeeRemain - PayDeferFee/30*term. Unlike its neighbours, this value is not
			// rounded.
			InputPara = SetInputPara(InputPara,"PayLossAmt",sum+bla+LedgerCorp-(PayFeeCorp/30.00D)*term+PayDaiCorpInteAmt-mockgainFeeRemain-(PayDeferFee/30.00D)*term-(sum+bla+PayDaiCorpInteAmt));
			// Stores fees due so far plus the accrued part for the held days.
			PreparedStatement pst = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
			pst.setDouble(1, FeeInte+(PayInteFine/30)*term);
	    	pst.setDouble( 2, FeeCorp+(PayFeeCorp/30)*term);
	    	pst.setString( 3, SerialNo);
	    	pst.executeUpdate();
	    	pst.close();
	    	
			CalcAheadPay calcAheadPay = new CalcAheadPay();
			calcAheadPay.CalcBackBill(InputPara,backBill);
			// The bill insert is only queued. LedgerDeal reads the registered bill, so the
			// calculation must come first.
			backBill.InsertBackBill();
			
			LedgerDeal(ledgerDetail,ledgerGeneral,InputPara,register("LoanBalance",loanBalance).register("BackBill",backBill));
					
			ledgerDetail.executeBatch();
					
			ledgerGeneral.executeBatch();
					
			//插入账单
			backBill.executeBatch();
		 	//关闭包
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		backBill.close();
	        
	}

}

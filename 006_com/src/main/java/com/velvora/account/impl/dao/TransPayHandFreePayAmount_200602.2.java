package com.velvora.account.impl.dao;

import com.velvora.account.Deal.CalcAheadPay;
import com.velvora.account.Deal.CalcLoanPay;
import com.velvora.account.Deal.CalcLoanPay2;
import com.velvora.account.Deal.TransProvider;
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
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.bank.bizlets.GetLedgerDetailList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 手工还款
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TransPayHandFreePayAmount_200602 extends TransProvider implements TransactionImpl{
  
	/**
	 * @param transno  交易编号
	 * @param billno 账单编号
	 * @param transdate  还款日期
	 */
	public void HandPayAcc(String transno ,String billno,String transdate,Connection conn) throws Exception
	{
		// Posts one unsettled bill (BillStatus '0'). If BillNo matches no such bill, nothing is
		// written and the method only closes its statements.
		String sql ="";
		PreparedStatement ps = null;
		ResultSet rs = null;
		LedgerDetail ledgerDetail = new LedgerDetail();
		LedgerGeneral ledgerGeneral = new LedgerGeneral();
		LoanBalance loanBalance =  new LoanBalance();
		BackBill backBill = new BackBill();
		LoanBackStatus loanBackStatus = new LoanBackStatus();
		// All statements share the caller's connection. Nothing here commits or rolls back, so the
		// caller owns the transaction.
		backBill.OpenUpdateBackBill(conn);
		loanBackStatus.OpenUpdateSql(conn);
		loanBackStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
			sql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,"
				+"PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
				+"ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,"
				+"ActualpayAmount1,AccDate,SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte," +
						"dcPayInnerFine,dcActualInnerFine," +
						"dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
				+" FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		try
		{	
			ps = conn.prepareStatement(sql);
			ps.setString(1,billno);
			rs = ps.executeQuery();
			if (rs.next())
			{
				//---------账单校验-------
				if (check(rs.getString("PutOutNo"),rs.getInt("STerm"),rs.getInt("AheadNum"),rs.getDouble("ActualOverdueCorp"), rs.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
						rs.getDouble("ActualOutInte"), rs.getDouble("ActualInnerInteFine"), rs.getDouble("ActualOutInteFine"),conn)){
						// check returning true means the bill looks already posted, so nothing is
						// written for it.
						throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");	
						}
//---------结束-------
				String SerialNo = transno+billno;//还款流水号
				//3.封装数据
				HashMap params = new HashMap<String, AttributeField>();	
				params = SetInputPara(params,"TransNo",transno);
				params = SetInputPara(params,"BillNo",billno);
				params = SetInputPara(params,"SerialNo",SerialNo);
				params = SetInputPara(params,"AccDate",rs.getString("AccDate"));
				params = SetInputPara(params,"DeductType","S");
				params = SetInputPara(params,"PutOutNo",rs.getString("PutOutNo"));
				params = SetInputPara(params,"STerm",rs.getInt("STerm"));
				params = SetInputPara(params,"AheadNum",rs.getInt("AheadNum"));
				params = SetInputPara(params,"BillType",rs.getString("BillType"));
				params = SetInputPara(params,"PayDate",rs.getString("PayDate"));
				params = SetInputPara(params,"SendDate",rs.getString("SendDate"));
				loanBalance.SetLoanBalance(getStringInputPara(params,"PutOutNo"),conn);
				params = SetInputPara(params,"Currency",loanBalance.getCurrency());
				params = SetInputPara(params,"OrgID",loanBalance.getOrgID());
				params = SetInputPara(params,"LoanTerm",loanBalance.getLoanTerm());
				params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
				params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
				params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
				params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
				
				params = SetInputPara(params,"PayInte",rs.getDouble("PayInte"));
				params = SetInputPara(params,"ActualInte",rs.getDouble("ActualInte"));
				params = SetInputPara(params,"PayInnerInte",rs.getDouble("PayInnerInte"));
				params = SetInputPara(params,"ActualInnerInte",rs.getDouble("ActualInnerInte"));
				params = SetInputPara(params,"PayOverdueCorp",rs.getDouble("PayOverdueCorp"));
				params = SetInputPara(params,"PayOutInte",rs.getDouble("PayOutInte"));
				params = SetInputPara(params,"ActualOverdueCorp",rs.getDouble("ActualOverdueCorp"));
				params = SetInputPara(params,"ActualOutInte",rs.getDouble("ActualOutInte"));
				params = SetInputPara(params,"PayInnerInteFine",rs.getDouble("PayInnerInteFine"));
				params = SetInputPara(params,"PayOutInteFine",rs.getDouble("PayOutInteFine"));
				params = SetInputPara(params,"ActualInnerInteFine",rs.getDouble("ActualInnerInteFine"));
				params = SetInputPara(params,"ActualOutInteFine",rs.getDouble("ActualOutInteFine"));
				params = SetInputPara(params,"ActualPayAmount1",rs.getDouble("ActualPayAmount1"));
				params = SetInputPara(params,"PayAmount1",rs.getDouble("PayAmount1"));
				params = SetInputPara(params,"PayMoney", rs.getDouble("PayMoney"));//应划扣金额（输入）
				params = SetInputPara(params,"ActualPayMoney", rs.getDouble("ActualPayMoney"));//实际划扣金额（输出）
				
				params = SetInputPara(params,"dcPayCorp", rs.getDouble("dcPayCorp"));
				params = SetInputPara(params,"dcActualCorp", rs.getDouble("dcActualCorp"));
				params = SetInputPara(params,"dcPayInte", rs.getDouble("dcPayInte"));
				params = SetInputPara(params,"dcActualInte", rs.getDouble("dcActualInte"));
				params = SetInputPara(params,"dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
				params = SetInputPara(params,"dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
				params = SetInputPara(params,"dcPayOutFine", rs.getDouble("dcPayOutFine"));
				params = SetInputPara(params,"dcActualOutFine", rs.getDouble("dcActualOutFine"));
				
				params = SetInputPara(params,"dcPayDate", rs.getString("dcPayDate"));
				params = SetInputPara(params,"dcStatus", rs.getString("dcStatus"));
				
				params = SetInputPara(params,"TopBusinessType", loanBalance.getTopBusinessType());
				params = SetInputPara(params,"TranSchannel", rs.getString("transchannel"));
				// Only transaction 2701 gets PaySum: due overdue principal plus interest over
				// every type-11 bill of the loan, or 0 when there are none.
				if (transno.equals("2701")) {
					sql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
					PreparedStatement psBackBill = conn.prepareStatement(sql);
					psBackBill.setString(1, loanBalance.getPutOutNo());
					ResultSet rsBackBill = psBackBill.executeQuery();
					double paySum = 0.0;
					if (rsBackBill.next()){
						paySum = rsBackBill.getDouble("paySum");					
					}
					rsBackBill.close();
					params = SetInputPara(params,"PaySum", paySum);
					
				}
				
				//4.调用核心账务处理
				CalcLoanPay calcloanpay = new CalcLoanPay();
				calcloanpay.CalcBackBill(params,backBill);//对每一笔账单进行分析
				calcloanpay.CalcLoanBackStatus(params,loanBackStatus);// 更新分期还款计划还款状态
				// The status batch runs before CalcLoanBalanceLoanStatus, which gets the same
				// connection, so any query it makes there sees the updated repayment plan rows.
				loanBackStatus.UpdateSql();
				loanBackStatus.executeBatch();
				calcloanpay.CalcLoanBalanceLoanStatus(params,loanBalance,conn);//对余额信息进行分析，并且 计算还款后的状态
			
				//5.更新数据
				backBill.UpdateBackBill();
				loanBalance.UpdateLoanBalance();
				// ---------业务处理
				LedgerDeal(ledgerDetail,ledgerGeneral,params
						,register("LoanBalance",loanBalance)
						.register("BackBill",backBill)
						);

				// Back_Bill and balance changes are staged before LedgerDeal but only executed
				// here, together with the ledger rows it produced.
				backBill.executeBatch();
				loanBalance.executeBatch();
				ledgerDetail.executeBatch();
				ledgerGeneral.executeBatch();
			

				// Runs after the batches above have been executed, and only for transactions 2401
				// and 2001.
				if (transno.equals("2401") || transno.equals("2001")){
					//贷款后台账更新处理
					new CalcLoanPay2().LoanBackStatus(params,conn);	
				}
				//手工还款维护总账
				UpdateLedgerGeneral ledgerGeneral1=new UpdateLedgerGeneral();
				// Runs last, after every batch above has been executed on conn.
				ledgerGeneral1.HandLedgerGeneral(getStringInputPara(params, "PutOutNo") , conn);
			}
			backBill.close();
			loanBackStatus.close();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			if (rs != null) {
				rs.close();
			}
			if(ps != null) {
			    ps.close();
			}
			
		}catch(Exception e){
			throw e;
		}
		
	}

	/**
	 * 提前结清
	 */
	 public void  AutoPayOff(String transno,String CustomerId,String ContracNo,String transdate,Connection conn)throws Exception{
		 // Early settlement. It builds a new type-08 bill, fills params with prorated and
		 // ledger-based amounts, and posts the bill and ledger entries. The business_putout row is
		 // keyed by CustomerId, while loanback_status and the ledger are keyed by ContracNo.
		 LedgerDetail ledgerDetail = new LedgerDetail();
		 LedgerGeneral ledgerGeneral = new LedgerGeneral();
		 LoanBalance loanBalance =  new LoanBalance();
		 loanBalance.OpenUpdateLoanBalance(conn);
		 ledgerDetail.OpenInsertLedgerDetail(conn);
		 ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		 BackBill backBill = new BackBill();
		 backBill.OpenInsertBackBill(conn);
		 HashMap params = new HashMap();
		 PreparedStatement ps = null;
		 ResultSet rs = null;
		 String lastseterdate="";
		 String systemdate=transdate;
		 String lastday="";
		 ps =conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		 ps.setString(1, ContracNo);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 lastseterdate=rs.getString("occurdate");
		 }
		 rs.close();
		 ps.close();
		 lastday = DateTools.getRelativeDate(lastseterdate, "D", 1);
		 String payday="";
		 String sql="select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		 PreparedStatement getpayday = null;
		 getpayday = conn.prepareStatement(sql);
			getpayday.setString(1, ContracNo);
			getpayday.setString(2, transdate);
			rs = getpayday.executeQuery();
			if (rs.next()) {
				payday = DataConvert.toString(rs.getString("PayDate"));
			}
			rs.close();
			getpayday.close();
		 // With no unpaid period due on or before the date, the transaction date is used, so the
		 // overdue day count is taken from it.
		 if(payday==""){
			 payday = transdate;
		 }
		 int  PayDate_SystemDate = DateTools.getDays(payday,transdate );
		 loanBalance.SetLoanBalance(ContracNo,conn);//借据信息	     		 
		 // When the oldest unpaid due date is further back than the bank's getNotCalInte limit,
		 // transdate moves to the day after the last 700101 ledger entry. Every later query on
		 // transdate uses the moved date, while systemdate keeps the original for AccDate,
		 // SendDate and the CorpInte sum.
		 if(PayDate_SystemDate > new GetLedgerDetailList().getNotCalInte(loanBalance.getBankCodeNo(),conn)){
			 transdate= lastday;
		 }		 
		 // 取交易日前最后一期的下一期信息
	     sql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		 PreparedStatement getsterm = null;
		 getsterm = conn.prepareStatement(sql);
		 int sterm=0;//拟交易期次
		 int aheadnum=0;//提前期次
		 double Monyfee=0;//贴息
		 double Monyinte=0;//有效利息
		 double Feecorp=0;//本金
		 double Payouteinte=0;//外部罚息
		 double pay=0;//核销金额
		 double yfeeinte=0;
		 String paydate="";
		 String date="";
		 getsterm.setString(1, ContracNo);
		 getsterm.setString(2, transdate);
		 getsterm.setString(3, ContracNo);
		 rs = getsterm.executeQuery();
		 if(rs.next()){
			  rs.getInt("putoutday");
			  Monyfee =rs.getDouble("feedeferredvalue");
			  Monyinte =rs.getDouble("feeinte");
			  Feecorp =rs.getDouble("FeeCorp");
			  paydate =rs.getString("paydate");
		 }
		 rs.close();
		 getsterm.close();
		 // An 80-day count on a due date that equals transdate drops this period's fee, fee
		 // interest and principal from the proration.
		 if(paydate.equals(transdate) && PayDate_SystemDate == 80){
			 Monyfee=0.0;
			 Monyinte=0.0;
			 Feecorp =0.0;
		}
		 // date is the due date of the last period before transdate. corpday counts the days from
		 // it to transdate.
		 sql="select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		 PreparedStatement getpaydate = null;
		 getpaydate = conn.prepareStatement(sql);
		 getpaydate.setString(1, ContracNo);
		 getpaydate.setString(2, transdate);
		 getpaydate.setString(3, ContracNo);
		 rs = getpaydate.executeQuery();
		 if(rs.next()){
			 yfeeinte = rs.getDouble("confeeremain");//管理费
			 date =rs.getString("paydate");		 
		 }
		 rs.close();
		 getpaydate.close();
		 double payouteinte=0.0;
		 double payinnerinte=0.0;
		 double payintefine=0.0;
		 double TolAMT=0.0;
		 double Limitsum=0;
		 ps=conn.prepareStatement("select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,"
		 						 +"PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,"
		 						 +"PayOutFine,PayInteFine from business_putout  WHERE serialno=?");
		 ps.setString(1,CustomerId);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 payouteinte=rs.getDouble("OverDueBalance");
			 payinnerinte = rs.getDouble("PayInnerInte");
			 pay=rs.getDouble("holdbalance");
			 rs.getDouble("PayAmount1");
			 rs.getDouble("PayInnerInteFine");
			 TolAMT=rs.getDouble("TolAMT");;
			 Limitsum=rs.getDouble("Limitsum");
			 Payouteinte=rs.getDouble("PayOutFine");
			 payintefine=rs.getDouble("PayInteFine");
		 }
		 rs.close();
		 ps.close();
		 double feeinte = 0.0;//未还费用利息
		 double feecorp = 0.0;//未还费用本金
		 double feefine = 0.0;
		 double corpinte = 0.0;//未还本息
		 double daicorpinte = 0.0;//代偿垫款利息
		 ps=conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		 ps.setString(1, transdate);
		 ps.setString(2, ContracNo);
		 rs=ps.executeQuery();
		 if(rs.next()){
			 feecorp =rs.getDouble("corp");
			 feeinte = rs.getDouble("Inte");
		 }
		 rs.close();
		 ps.close();
		 int corpday = DateTools.getDays(date,transdate);
		 // A new BillNo is drawn each call, and the serial is transno followed by it. STerm and
		 // AheadNum stay 0 for this bill.
		 String SerialNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		 String serialno = transno + SerialNo; // 还款流水号
		 params = SetInputPara(params, "TransNo", transno);
	     params = SetInputPara(params, "BillNo", SerialNo);
		 params = SetInputPara(params, "SerialNo", serialno);
		 params = SetInputPara(params, "AccDate", systemdate);
		 params = SetInputPara(params, "DeductType", "S");
		 params = SetInputPara(params, "PutOutNo", ContracNo);
		 params = SetInputPara(params, "STerm", sterm);
		 params = SetInputPara(params, "AheadNum", aheadnum);
		 params = SetInputPara(params, "BillType", "08");
		 params = SetInputPara(params, "PayDate", date); 
		 // Appends characters 11 to 18 of getTodayNow() to the original date. It throws if that
		 // string is shorter than 19 characters.
		 params = SetInputPara(params, "SendDate", systemdate+" "+StringFunction.getTodayNow().substring(11, 19));
		 params = SetInputPara(params, "Currency", loanBalance.getCurrency());
		 params = SetInputPara(params, "OrgID", loanBalance.getOrgID());
		 params = SetInputPara(params, "LoanTerm", loanBalance.getLoanTerm());
		 params = SetInputPara(params,"BusinessType",loanBalance.getBusinessType());
		 params = SetInputPara(params,"GracePeriod",loanBalance.getGracePeriod());
		 params = SetInputPara(params,"CustomerType",loanBalance.getCustomerType());
		 params = SetInputPara(params,"BankCodeNo",loanBalance.getBankCodeNo());
		 params = SetInputPara(params,"TopBusinessType",loanBalance.getTopBusinessType());
		 // Monthly amounts are prorated on a 30-day month over corpday. Monyfee=300 with
		 // corpday=12 gives 300/30*12 = 120.00.
		 params = SetInputPara(params,"MonyInte",NumberTools.round(Monyfee/30*corpday,2));//贴息
		 params = SetInputPara(params,"PayMonyInte",NumberTools.round(Monyinte/30*corpday,2));//应收取贴息
		 params = SetInputPara(params,"ConFeeInte",NumberTools.round(yfeeinte,2));//管理费 
		 HashMap payamount=LedgerGeneral.getBalance(loanBalance.getPutOutNo(), conn);
		 double a=0.0;
		 double b=0.0;
		 // a and b stay 0 when the loan has no ledger balances.
		 if(payamount.size()>0){
			 a=	NumberTools.toDouble(((Double) payamount.get("240101002")).doubleValue());//贴息
			 b=	NumberTools.toDouble(((Double) payamount.get("112201009")).doubleValue());//贷款资产
		 }
		 ps =conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte," +
		 		                              "sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		 ps.setString(1,ContracNo);
		 ps.setString(2,systemdate);
		 rs=ps.executeQuery();
		 if(rs.next()){
			corpinte = rs.getDouble("CorpInte");
	        rs.getDouble("FeeCorp");
		 }
		 rs.close();
		 ps.close();
		// Modes 3 and 4 replace corpinte with the unpaid dc amounts over all periods, with no date
		// limit. feefine gets the unpaid dc fines.
		if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))
		{	 ps =conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp," +
																 "sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum," +
																 "sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1,ContracNo);
			rs=ps.executeQuery();
			if(rs.next()){
				corpinte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
		        rs.getDouble("FeeCorp");
		        feefine = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		 // Only modes 2, 3 and 4 carry a compensation interest. In mode 1 daicorpinte stays 0.
		 if("2".equals(loanBalance.getTransModle()) || "3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle()))
		 {
			 daicorpinte =corpinte;
		 }
		 
		 params = SetInputPara(params,"PayDeferFee",NumberTools.round(a-Monyfee/30*corpday,2) );// 结清待摊贴息	
		 // TolAMT is posted only in mode 1. Every other mode sends 0 for PayDaiAmt and PayAmt.
		 if(!"1".equals(loanBalance.getTransModle()))
			 {TolAMT=0.0;}
		 params = SetInputPara(params,"PayDaiAmt",NumberTools.round(TolAMT,2) );// 输入代偿户的公式TolAMT	
		 params = SetInputPara(params,"PayAmt",NumberTools.round(TolAMT,2) );
		 params = SetInputPara(params,"PayCorpAmt",NumberTools.round(b-feecorp-Feecorp/30*corpday,2) );// 结清贷款本金
		 params = SetInputPara(params,"PayDeferFeeAmt",NumberTools.round(a-Monyfee/30*corpday,2));//结清待摊贴息
		 // d is inner interest less the held balance, and may be negative.
		 double d = payinnerinte-pay;
		 params = SetInputPara(params,"PayCorpFeeAmt",NumberTools.round(b-feecorp-Feecorp/30*corpday,2) );//结清待摊管理费
		 params = SetInputPara(params,"PayDaiCorpInteAmt", NumberTools.round(daicorpinte,2));	//结清代偿垫款利息
		 // In both branches PayAcountAmt equals PayDaiChangAmt less daicorpinte. Only the mode 3/4
		 // PayDaiChangAmt is left unrounded.
		 if("3".equals(loanBalance.getTransModle()) || "4".equals(loanBalance.getTransModle())){
			 params = SetInputPara(params, "PayDaiChangAmt", payouteinte+payinnerinte+feefine+Payouteinte+payintefine);
			 params = SetInputPara(params,"PayAcountAmt", NumberTools.round(payouteinte+payinnerinte+feefine+Payouteinte+payintefine-daicorpinte,2));
		 }else{
			 params = SetInputPara(params, "PayDaiChangAmt", NumberTools.round(Limitsum+d+daicorpinte+Payouteinte+payintefine,2));
			 params = SetInputPara(params,"PayAcountAmt", NumberTools.round(Limitsum+d+Payouteinte+payintefine,2)  );
		 }
		 // The Limitsum, d and daicorpinte terms cancel, so this is b - Feecorp/30*corpday - a -
		 // Monyfee/30*corpday, left unrounded. With b=10000, Feecorp=300, corpday=15, a=200 and
		 // Monyfee=60 it gives 10000-150-200-30 = 9620.
		 params = SetInputPara(params, "PayLossAmt", Limitsum+d+b-Feecorp/30*corpday+daicorpinte-a-Monyfee/30*corpday-(Limitsum+d+daicorpinte));
		 ps =conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		 // Stores unrounded totals: unpaid fee interest and principal so far plus the prorated
		 // share of the current period.
		 ps.setDouble(1, feeinte +(Monyinte/30*corpday));
		 ps.setDouble(2,feecorp + Feecorp/30*corpday);
		 ps.setString(3,CustomerId);
		 ps.executeUpdate();	 
		 ps.close();

			// The bill is calculated and queued for insert before LedgerDeal reads BackBill
			// through the register chain.
			new CalcAheadPay().CalcBackBill(params,backBill);
			backBill.InsertBackBill();
		LedgerDeal(ledgerDetail,ledgerGeneral,params
					,register("LoanBalance",loanBalance)
					.register("BackBill",backBill)
					);
			
			// Ledger batches run before the bill insert batch, all on the caller's connection with
			// no commit.
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			backBill.executeBatch();
			loanBalance.close();
			ledgerDetail.close();
			ledgerGeneral.close();
			backBill.close();
	 }
}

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
 * <p>Title:还款记账，包括账簿记账和台帐更新</p>
 */
public class TransPayHandFreePayAmount_200505 extends TransProvider implements TransactionImpl{
	/**
	 * 手工还款
	 */
	public void HandPayAcc(String sTransactionCode,String sBillNo,String sSerialNo,Connection conn) 
	throws Exception{
		boolean haveData;
		LedgerDetail ledgerDetail  = new LedgerDetail();
		LedgerGeneral ledgerGeneral= new LedgerGeneral();
		LoanBalance loanBalance    = new LoanBalance();
		BackBill billDao           = new BackBill();
		LoanBackStatus loanStatus  = new LoanBackStatus();
		//1.序列注册
		billDao.OpenUpdateBackBill(conn);
		loanStatus.OpenUpdateSql(conn);
		loanStatus.OpenInsertLoanBackStatus(conn);
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		String sPutOutNo = "";
		// 取得相关的数据
		String sSql = "Select PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,PayInte,ActualInte,PayInnerInte,"
						+"ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,PayInnerInteFine,"
						+"PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,PayAmount1,ActualpayAmount1,AccDate,"
						+"SendDate,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,"
						+"dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel "
		              + " FROM Back_Bill WHERE BillNo=? AND BillStatus='0' ";
		PreparedStatement psBillCheck =conn.prepareStatement(sSql);
	    psBillCheck.setString(1,sBillNo);
	    ResultSet rsBillCheck = psBillCheck.executeQuery();
		// Only one open bill (status 0) is used; with none, nothing is posted and no error is
		// raised.
		if(rsBillCheck.next()){
			haveData = check(rsBillCheck.getString("PutOutNo"), 
					         rsBillCheck.getInt("STerm"), 
					         rsBillCheck.getInt("AheadNum"), 
					         rsBillCheck.getDouble("ActualOverdueCorp"), 
					         rsBillCheck.getDouble("ActualInte"), 
					         rsBillCheck.getDouble("ActualInnerInte"), 
					         rsBillCheck.getDouble("ActualOutInte"), 
					         rsBillCheck.getDouble("ActualInnerInteFine"), 
					         rsBillCheck.getDouble("ActualOutInteFine"), 
					         conn);
			// A positive check stops the posting before any batch is executed, so a repeated bill
			// writes nothing.
			if(haveData){
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// The serial number passed in is replaced; e.g. code 2701 with bill B001 gives
			// 2701B001.
			sSerialNo = sTransactionCode+sBillNo;// 交易流水号 = 交易码+单据号
			//2.输入项赋值
			HashMap h = new HashMap();
			h = SetInputPara(h, "TransNo",sTransactionCode);		    //交易码
			h = SetInputPara(h, "BillNo",sBillNo);
			h = SetInputPara(h, "SerialNo",sSerialNo);						//交易流水号
			h = SetInputPara(h,"AccDate",rsBillCheck.getString("AccDate"));	//会计日期
			h = SetInputPara(h, "DeductType","S");			
			h = SetInputPara(h, "PutOutNo",rsBillCheck.getString("PutOutNo"));//借据编号
			h = SetInputPara(h, "STerm",rsBillCheck.getInt("STerm"));	//期次
			h = SetInputPara(h, "AheadNum",rsBillCheck.getInt("AheadNum"));
			h = SetInputPara(h, "BillType",rsBillCheck.getString("BillType"));
			h = SetInputPara(h, "PayDate",rsBillCheck.getString("PayDate"));// 还款日期
			h = SetInputPara(h, "SendDate",rsBillCheck.getString("SendDate"));
			loanBalance.SetLoanBalance(this.getStringInputPara(h, "PutOutNo"), conn);
			h = SetInputPara(h, "Currency",loanBalance.getCurrency());  //币种
			h = SetInputPara(h, "OrgID",loanBalance.getOrgID());
			h = SetInputPara(h, "LoanTerm",loanBalance.getLoanTerm());
			h = SetInputPara(h, "BusinessType",loanBalance.getBusinessType()); // 业务品种
			h = SetInputPara(h, "GracePeriod",loanBalance.getGracePeriod()); // 宽限期
			h = SetInputPara(h, "CustomerType",loanBalance.getCustomerType()); // 客户类型
			h = SetInputPara(h, "BankCodeNo",loanBalance.getBankCodeNo());
			h = SetInputPara(h,"PayInte",rsBillCheck.getDouble("PayInte"));
			h = SetInputPara(h,"ActualInte",rsBillCheck.getDouble("ActualInte"));
			h = SetInputPara(h,"PayInnerInte",rsBillCheck.getDouble("PayInnerInte"));
			h = SetInputPara(h,"ActualInnerInte",rsBillCheck.getDouble("ActualInnerInte"));
			h = SetInputPara(h,"PayOverdueCorp",rsBillCheck.getDouble("PayOverdueCorp"));
			h = SetInputPara(h,"PayOutInte",rsBillCheck.getDouble("PayOutInte"));
			h = SetInputPara(h,"ActualOverdueCorp",rsBillCheck.getDouble("ActualOverdueCorp"));
			h = SetInputPara(h,"ActualOutInte",rsBillCheck.getDouble("ActualOutInte"));
			h = SetInputPara(h,"PayInnerInteFine",rsBillCheck.getDouble("PayInnerInteFine"));
			h = SetInputPara(h,"PayOutInteFine",rsBillCheck.getDouble("PayOutInteFine"));
			h = SetInputPara(h,"ActualInnerInteFine",rsBillCheck.getDouble("ActualInnerInteFine"));
			h = SetInputPara(h,"ActualOutInteFine",rsBillCheck.getDouble("ActualOutInteFine"));
			h = SetInputPara(h,"ActualPayAmount1",rsBillCheck.getDouble("ActualPayAmount1"));
			h = SetInputPara(h,"PayAmount1",rsBillCheck.getDouble("PayAmount1"));
			h = SetInputPara(h,"PayMoney",rsBillCheck.getDouble("PayMoney"));
			h = SetInputPara(h,"ActualPayMoney",rsBillCheck.getDouble("ActualPayMoney"));
			
			h = SetInputPara(h,"dcPayCorp",rsBillCheck.getDouble("dcPayCorp"));
			h = SetInputPara(h,"dcActualCorp",rsBillCheck.getDouble("dcActualCorp"));
			h = SetInputPara(h,"dcPayInte",rsBillCheck.getDouble("dcPayInte"));
			h = SetInputPara(h,"dcActualInte",rsBillCheck.getDouble("dcActualInte"));
			h = SetInputPara(h,"dcPayInnerFine",rsBillCheck.getDouble("dcPayInnerFine"));
			h = SetInputPara(h,"dcActualInnerFine",rsBillCheck.getDouble("dcActualInnerFine"));
			h = SetInputPara(h,"dcPayOutFine",rsBillCheck.getDouble("dcPayOutFine"));
			h = SetInputPara(h,"dcActualOutFine",rsBillCheck.getDouble("dcActualOutFine"));
			h = SetInputPara(h,"dcPayDate",rsBillCheck.getString("dcPayDate"));			
			h = SetInputPara(h,"dcStatus",rsBillCheck.getString("dcStatus"));
			h = SetInputPara(h,"TopBusinessType",loanBalance.getTopBusinessType()); // 向Hash对象中加入上级业务品种
			h = SetInputPara(h,"TranSchannel",rsBillCheck.getString("transchannel"));
			// Only for 2701: sums overdue principal plus interest of all type 11 bills of this
			// loan, whatever their status; nvl makes it 0 when there are none.
			if(sTransactionCode.equals("2701")){
				//计算出该笔借据对应的资金占费用的总费用
				sSql = "select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ";
				PreparedStatement ps = conn.prepareStatement(sSql);
				ps.setString(1,loanBalance.getPutOutNo());
				ResultSet rsPay = ps.executeQuery();
				double d=0.00;
				if(rsPay.next()){
					d = rsPay.getDouble("paySum");
				}
				rsPay.close();
				h = SetInputPara(h, "PaySum",d);
			}
			
			//3.计算和更新
			CalcLoanPay calcObj = new CalcLoanPay();
			// The status batch runs here, before the balance calculation that receives conn, so
			// reads it makes on that connection see the updated status rows.
			calcObj.CalcBackBill(h,billDao);
			calcObj.CalcLoanBackStatus(h,loanStatus);			
			loanStatus.UpdateSql();
			loanStatus.executeBatch();
			calcObj.CalcLoanBalanceLoanStatus(h,loanBalance,conn);
			billDao.UpdateBackBill();
			loanBalance.UpdateLoanBalance();
			//4.分录并记账
			LedgerDeal(ledgerDetail,ledgerGeneral,h,this.register("LoanBalance",loanBalance).register("BackBill",billDao));
			//5.批处理
			billDao.executeBatch();
			loanBalance.executeBatch();
			ledgerDetail.executeBatch();
			ledgerGeneral.executeBatch();
			//6.交易码为2401或2001时重新计算还款状态
			if(sTransactionCode.equals("2401") 
			|| sTransactionCode.equals("2001")){
				// Runs after all batches, so it works on rows already written on this connection.
				CalcLoanPay2 calcObj2 = new CalcLoanPay2();
				calcObj2.LoanBackStatus(h, conn);
			}
			//计算还款相关的账簿信息
			UpdateLedgerGeneral updateObj = new UpdateLedgerGeneral();
			updateObj.HandLedgerGeneral(getStringInputPara(h,"PutOutNo"), conn);
		}
		billDao.close();
		loanStatus.close();		
		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		if(rsBillCheck!=null) rsBillCheck.close();
		if(psBillCheck!=null) psBillCheck.close();
	}
	
	
	/**
	 * 自动核销
	 */
	public void AutoPayOff(String sTransactionCode,String sBillNoIn,String sPutOutNo,String sAccDate,
			               Connection conn) 
	throws Exception{
		LedgerDetail ledgerDetail  = new LedgerDetail();
		LedgerGeneral ledgerGeneral= new LedgerGeneral();
		LoanBalance loanBalance    = new LoanBalance();
		BackBill billDao           = new BackBill();
		
		loanBalance.OpenUpdateLoanBalance(conn);
		ledgerDetail.OpenInsertLedgerDetail(conn);
		ledgerGeneral.OpenUpAndInLedgerGeneral(conn);
		
		billDao.OpenInsertBackBill(conn);
		
		HashMap h = new HashMap();
		String sMaxOccurDay = "";
		String sYesterday = sAccDate;
		//得到该笔贷款最大的一个发生日期
		String sSql = "select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			sMaxOccurDay = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		//获得最大发生日期的后一日
		String sPreMaxOccurDay = DateTools.getRelativeDate(sMaxOccurDay,"D",1); 
		//得到最早一期未结清的还款日期
		String sLastPayDate = "";
		// Earliest unpaid period due on or before the accounting date.
		sSql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		rs = null;
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		rs = ps.executeQuery();
		if(rs.next()){
			sLastPayDate = DataConvert.toString(rs.getString("PayDate"));
		}
		rs.close();
		ps.close();
		if(sLastPayDate == "")
			sLastPayDate = sAccDate;
		//得到该还款日期与核销日期之间的间隔天数
		int ivalue = DateTools.getDays(sLastPayDate,sAccDate);
		loanBalance.SetLoanBalance(sPutOutNo, conn);
        double dConfeeRemain = 0;
        GetLedgerDetailList getLedgerDetailList = new GetLedgerDetailList();
        int ii = getLedgerDetailList.getNotCalInte(loanBalance.getBankCodeNo(),conn);
        // When the earliest unpaid due date is more days behind than the bank's threshold from
        // getNotCalInte, every later query uses the day after the last 700101 ledger entry instead
        // of the accounting date.
        if(ivalue>ii){
        	sAccDate =  sPreMaxOccurDay;
        }
		// Reads the period after the last one due before sAccDate (max sterm + 1); if no period is
		// due before it, no row matches and the three fee amounts stay 0.
		sSql = "select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		ps.setString(3,sPutOutNo);
		rs = ps.executeQuery();
		int PutOutDay=0;
		int ContractAmount =0;
		double dFeeFDV = 0;
		double dFeeInte = 0;
		double dFeeCorp = 0;
		String sLastPayDate2 = "";	
		String sNextPayDate = "";
		if(rs.next()){
			rs.getInt("putoutday");
			dFeeFDV = rs.getDouble("feedeferredvalue");
			dFeeInte = rs.getDouble("feeinte");
			dFeeCorp = rs.getDouble("FeeCorp");
			sNextPayDate = rs.getString("paydate");			
		}
		rs.close();
		ps.close();		
		// When the next due date equals the effective date and the gap is exactly 80 days, the
		// next period's fee amounts are not prorated at all.
		if(sNextPayDate.equals(sAccDate)&&(ivalue==80)){
			dFeeFDV =0;
			dFeeInte =0;
			dFeeCorp =0;
		}
		
		// Last period due strictly before sAccDate; its pay date becomes the bill's PayDate and
		// its confeeremain the fee arrears.
		sSql = "select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sAccDate);
		ps.setString(3,sPutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			sLastPayDate2 = rs.getString("paydate");
			dConfeeRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();
		double dOverDueBalance = 0;
		double dReceiveInteSum = 0;
		double dPayOutFine = 0;
		double dPayMonyFee = 0;
		double dPayInteFine = 0;
		double dPayOutInte = 0;
		double dPayDaiCorp = 0;
		//未偿垫款利息
		double dPayDaiInte = 0;
		// Looked up by sBillNoIn, not sPutOutNo; TolAMT adds overdue balance, inner interest and
		// both fines.
		sSql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";		
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sBillNoIn);
		rs = ps.executeQuery();
		double dTolBalance = 0;		
		double dLimitsum = 0;
		double dHoldBalance = 0;
		if(rs.next()){
			dOverDueBalance = rs.getDouble("OverDueBalance");
			dReceiveInteSum = rs.getDouble("PayInnerInte");
			dHoldBalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			dTolBalance = rs.getDouble("TolAMT");
			dLimitsum = rs.getDouble("Limitsum");
			dPayOutFine = rs.getDouble("PayOutFine");
			dPayInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();
		double dMonyInte = 0;
		//代偿逾期罚息金额
		double dPayOutAmt = 0;
		// Outstanding fee principal and fee interest of all periods due on or before sAccDate.
		ps = conn.prepareStatement("select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?");
		ps.setString(1,sAccDate);
		ps.setString(2,sPutOutNo);
		rs = ps.executeQuery();
		if(rs.next()){
			dPayMonyFee =  rs.getDouble("corp");
			dMonyInte =  rs.getDouble("Inte");
		}
		rs.close();
		ps.close();
		// Days from the last period due before sAccDate to sAccDate; this drives every /30
		// proration below.
		int iiDay = DateTools.getDays(sLastPayDate2,sAccDate);
		// A fresh bill number is drawn on every call and the serial number is built from it.
		String sBillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String sSerialNo = sTransactionCode+sBillNo;// 交易流水号 = 交易码+单据号
		h = SetInputPara(h, "TransNo",sTransactionCode);		//交易码
		h = SetInputPara(h, "BillNo",sBillNo);
		h = SetInputPara(h, "SerialNo",sSerialNo);						//交易流水号
		h = SetInputPara(h,"AccDate",sYesterday);	//会计日期
		h = SetInputPara(h, "DeductType","S");			
		h = SetInputPara(h, "PutOutNo",sPutOutNo);//借据编号
		// Both STerm and AheadNum are 0 on every call.
		h = SetInputPara(h, "STerm",ContractAmount);	//期次
		h = SetInputPara(h, "AheadNum",PutOutDay);
		h = SetInputPara(h, "BillType","08");// 整笔还款
		h = SetInputPara(h, "PayDate",sLastPayDate2);// 还款日期
		// Characters 11 to 18 of the current timestamp string are appended after a space to the
		// original accounting date.
		h = SetInputPara(h, "SendDate",sYesterday+" "+(StringFunction.getTodayNow()).substring(11, 19));// 会计日期加当前时间
        h = SetInputPara(h, "Currency",loanBalance.getCurrency());  //币种
        h = SetInputPara(h, "OrgID",loanBalance.getOrgID());  								
        h = SetInputPara(h, "LoanTerm",loanBalance.getLoanTerm());                   		
        h = SetInputPara(h, "BusinessType",loanBalance.getBusinessType()); // 业务品种
        h = SetInputPara(h, "GracePeriod",loanBalance.getGracePeriod()); // 宽限期       		
        h = SetInputPara(h, "CustomerType",loanBalance.getCustomerType()); // 客户类型
        h = SetInputPara(h, "BankCodeNo",loanBalance.getBankCodeNo());
        h = SetInputPara(h, "TopBusinessType",loanBalance.getTopBusinessType()); // 向Hash对象中加入上级业务品种        	
        // Fee amounts are prorated over a 30-day month by the days since the last due date; e.g.
        // 300/30*15 = 150.00.
        h = SetInputPara(h, "MonyInte",NumberTools.round(dFeeFDV/30*iiDay,2));//费用对应资金占余额			
		h = SetInputPara(h, "PayMonyInte",NumberTools.round(dFeeInte/30*iiDay,2)); //费用基期点应收利息金额		        
		h = SetInputPara(h, "ConFeeInte",NumberTools.round(dConfeeRemain,2)); //费用欠息			
		HashMap h1 = LedgerGeneral.getBalance(loanBalance.getPutOutNo(),conn);
		double dPayDeferFeeBase =0;//未偿费用基数
		double dPayCorp = 0;//未偿垫款
		// The two ledger balances are read only when the map is non-empty; otherwise both stay 0.
		if (h1.size()>0){
		    dPayDeferFeeBase = NumberTools.toDouble(((Double) h1.get("240101002")).doubleValue());  
		    dPayCorp = NumberTools.toDouble(((Double) h1.get("112201009")).doubleValue());
		}

		sSql = "select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?";
		ps = conn.prepareStatement(sSql);
		ps.setString(1,sPutOutNo);
		ps.setString(2,sYesterday);
		rs = ps.executeQuery();
		if(rs.next()){
			dPayOutInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();
		//模型化处理代垫转逾期等，还款期次行
		if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			sSql = "select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    "						
		   	+" from loanback_status ls where ls.putoutno=? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1,sPutOutNo);
			rs = ps.executeQuery();
			if(rs.next()){
				dPayOutInte     = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				dPayOutAmt      = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		// Only models 2, 3 and 4 carry unpaid advance interest; model 1 keeps it at 0.
		if("2".equals(loanBalance.getTransModle())||"3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			dPayDaiInte =dPayOutInte;			
		}
		h = SetInputPara(h, "PayDeferFee",NumberTools.round(dPayDeferFeeBase-dFeeFDV/30*iiDay,2));//未偿费用基期点金额			
		//未偿垫款金额
		if("1".equals(loanBalance.getTransModle())){
			dPayDaiCorp = dTolBalance;
		}
		h = SetInputPara(h, "PayDaiAmt",NumberTools.round(dPayDaiCorp,2));//未偿垫款金额	
		h = SetInputPara(h, "PayAmt",NumberTools.round(dPayDaiCorp,2));//核销费用表表体该项金额	
		// PayCorpAmt and PayCorpFeeAmt get the same value.
		h = SetInputPara(h, "PayCorpAmt",NumberTools.round(dPayCorp-dPayMonyFee-dFeeCorp/30*iiDay,2));//未偿本金
		h = SetInputPara(h, "PayDeferFeeAmt",NumberTools.round(dPayDeferFeeBase-dFeeFDV/30*iiDay,2));//未偿费用基期点金额 = 未偿费用基数-应收费用对应资金占余额
		double d=0;
		// Received inner interest less the hold balance, used in the model 1 and 2 amounts below.
		d =dReceiveInteSum - dHoldBalance; 
		h = SetInputPara(h, "PayCorpFeeAmt",NumberTools.round(dPayCorp-dPayMonyFee-dFeeCorp/30*iiDay,2));//未偿费用本金
		h = SetInputPara(h, "PayDaiCorpInteAmt",NumberTools.round(dPayDaiInte,2));//未偿垫款利息
		// For models 3 and 4, PayDaiChangAmt is left unrounded and PayAcountAmt equals it less the
		// unpaid advance interest.
		if("3".equals(loanBalance.getTransModle())||"4".equals(loanBalance.getTransModle())){
			h = SetInputPara(h, "PayDaiChangAmt",dOverDueBalance+dReceiveInteSum+dPayOutAmt+dPayOutFine+dPayInteFine);//核销前垫款变化余额
			h = SetInputPara(h, "PayAcountAmt",NumberTools.round(dOverDueBalance+dReceiveInteSum+dPayOutAmt+dPayOutFine+dPayInteFine-dPayDaiInte,2));//核销余额= 垫款变化余额-未偿垫款利息		
		}
		else{
			h = SetInputPara(h, "PayDaiChangAmt",NumberTools.round(dLimitsum+d+dPayDaiInte+dPayOutFine+dPayInteFine,2));//核销前垫款变化余额
			h = SetInputPara(h, "PayAcountAmt",NumberTools.round(dLimitsum+d+dPayOutFine+dPayInteFine,2));//核销余额
		}
		// The terms dLimitsum+d+dPayDaiInte cancel, leaving dPayCorp - dFeeCorp/30*iiDay -
		// dPayDeferFeeBase - dFeeFDV/30*iiDay, unrounded; e.g. 1000 - 30/30*10 - 500 - 60/30*10 =
		// 470.
		h = SetInputPara(h, "PayLossAmt",dLimitsum+d+dPayCorp-dFeeCorp/30*iiDay+dPayDaiInte-dPayDeferFeeBase-dFeeFDV/30*iiDay-(dLimitsum+d+dPayDaiInte));
		//更新贷款信息表的应收费用利息和费用本金
		sSql = "UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?";
		ps = conn.prepareStatement(sSql);
		// Fee interest and fee principal are stored as outstanding arrears plus the prorated
		// next-period amount, written at once, ahead of the bill and ledger batches.
		ps.setDouble(1,dMonyInte+dFeeInte/30*iiDay);
		ps.setDouble(2,dPayMonyFee+dFeeCorp/30*iiDay);
		ps.setString(3,sBillNoIn);
		ps.executeUpdate();
		ps.close();
		
		//call 提前还款计算类（核销导致）。
		CalcAheadPay calcObj = new CalcAheadPay();
		calcObj.CalcBackBill(h,billDao);							
		billDao.InsertBackBill();			
		
		LedgerDeal(ledgerDetail,ledgerGeneral,h,this.register("LoanBalance",loanBalance).register("BackBill",billDao));
		ledgerDetail.executeBatch();
		ledgerGeneral.executeBatch();
		billDao.executeBatch();

		loanBalance.close();
		ledgerDetail.close();
		ledgerGeneral.close();
		billDao.close();

	}
}

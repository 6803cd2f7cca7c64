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

public class TransPayHandFreePayAmount_200601 extends TransProvider implements
		TransactionImpl {

	/**
	 * 手工还款
	 */
	public void HandPayAcc(String TransCode, String BillNo, String sReserve,
			Connection conn) throws Exception {
		String accDate = "";
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LoanBackStatus LBS = new LoanBackStatus();
		BB.OpenUpdateBackBill(conn);
		LBS.OpenUpdateSql(conn);
		LBS.OpenInsertLoanBackStatus(conn);
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);

		PreparedStatement ps = conn
				.prepareStatement("Select "
						+ "PutOutNo,STerm,AheadNum,BillType,PayDate,Currency,"
						+ "PayInte,ActualInte,PayInnerInte,ActualInnerInte,PayOverdueCorp,PayOutInte,ActualOverdueCorp,"
						+ "ActualOutInte,PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"
						+ "PayAmount1,ActualpayAmount1,AccDate,SendDate,"
						+ "PayMoney,ActualPayMoney,"
						+ "dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,transchannel"
						+ "  FROM Back_Bill WHERE BillNo=? "
						+ "AND BillStatus='0' ");
		ps.setString(1, BillNo);
		ResultSet rs = ps.executeQuery();
		// Only an open bill (BillStatus '0') is processed. With no such bill, the method only
		// closes its statements.
		if (rs.next()) {
			// A true result from check aborts the repayment before any statement is added to a
			// batch or executed.
			if (check(rs.getString("PutOutNo"), rs.getInt("STerm"), rs
					.getInt("AheadNum"), rs.getDouble("ActualOverdueCorp"), rs
					.getDouble("ActualInte"), rs.getDouble("ActualInnerInte"),
					rs.getDouble("ActualOutInte"), rs
							.getDouble("ActualInnerInteFine"), rs
							.getDouble("ActualOutInteFine"), conn)) {
				throw new Exception("还款数据存在问题，请核实（可能是重复制单）！");
			}
			// For example, TransCode 2701 and BillNo B1 give serial 2701B1.
			String serialNo = TransCode + BillNo;// 交易号+账单号
			HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
			map = SetInputPara(map, "TransNo", TransCode);
			map = SetInputPara(map, "BillNo", BillNo);
			map = SetInputPara(map, "SerialNo", serialNo);
			map = SetInputPara(map, "AccDate", rs.getString("AccDate"));// 会计日期——手工入账日期
			map = SetInputPara(map, "DeductType", "S");// 还款类型
			map = SetInputPara(map, "PutOutNo", rs.getString("PutOutNo"));// 借据编号
			map = SetInputPara(map, "STerm", rs.getInt("STerm"));// 第几期
			map = SetInputPara(map, "AheadNum", rs.getInt("AheadNum"));// 第几次提前还款
			map = SetInputPara(map, "BillType", rs.getString("BillType"));// 本次还款账单类型
			map = SetInputPara(map, "PayDate", rs.getString("PayDate"));// 应还款日期
			map = SetInputPara(map, "SendDate",
					rs.getString("SendDate"));
			LB.SetLoanBalance(getStringInputPara(map, "PutOutNo"), conn);
			map = SetInputPara(map, "Currency", LB.getCurrency());
			map = SetInputPara(map, "OrgID", LB.getOrgID());
			map = SetInputPara(map, "LoanTerm", LB.getLoanTerm());
			map = SetInputPara(map, "BusinessType", LB.getBusinessType());
			map = SetInputPara(map, "GracePeriod", LB.getGracePeriod());
			map = SetInputPara(map, "CustomerType", LB.getCustomerType());
			map = SetInputPara(map, "BankCodeNo", LB.getBankCodeNo());

			map = SetInputPara(map, "PayInte", rs.getDouble("PayInte"));// 账单各项应还及实还
			map = SetInputPara(map, "ActualInte", rs.getDouble("ActualInte"));
			map = SetInputPara(map, "PayInnerInte", rs
					.getDouble("PayInnerInte"));
			map = SetInputPara(map, "ActualInnerInte", rs
					.getDouble("ActualInnerInte"));
			map = SetInputPara(map, "PayOverdueCorp", rs
					.getDouble("PayOverdueCorp"));
			map = SetInputPara(map, "PayOutInte", rs.getDouble("PayOutInte"));

			map = SetInputPara(map, "ActualOverdueCorp", rs
					.getDouble("ActualOverdueCorp"));
			map = SetInputPara(map, "ActualOutInte", rs
					.getDouble("ActualOutInte"));
			map = SetInputPara(map, "PayInnerInteFine", rs
					.getDouble("PayInnerInteFine"));
			map = SetInputPara(map, "PayOutInteFine", rs
					.getDouble("PayOutInteFine"));
			map = SetInputPara(map, "ActualInnerInteFine", rs
					.getDouble("ActualInnerInteFine"));
			map = SetInputPara(map, "ActualOutInteFine", rs
					.getDouble("ActualOutInteFine"));
			map = SetInputPara(map, "ActualPayAmount1", rs
					.getDouble("ActualPayAmount1"));
			map = SetInputPara(map, "PayAmount1", rs.getDouble("PayAmount1"));
			map = SetInputPara(map, "PayMoney", rs.getDouble("PayMoney"));
			map = SetInputPara(map, "ActualPayMoney", rs
					.getDouble("ActualPayMoney"));
			map = SetInputPara(map, "dcPayCorp", rs.getDouble("dcPayCorp"));
			map = SetInputPara(map, "dcActualCorp", rs.getDouble("dcActualCorp"));
			map = SetInputPara(map, "dcPayInte", rs.getDouble("dcPayInte"));
			map = SetInputPara(map, "dcActualInte", rs.getDouble("dcActualInte"));
			map = SetInputPara(map, "dcPayInnerFine", rs.getDouble("dcPayInnerFine"));
			map = SetInputPara(map, "dcActualInnerFine", rs.getDouble("dcActualInnerFine"));
			map = SetInputPara(map, "dcPayOutFine", rs.getDouble("dcPayOutFine"));
			map = SetInputPara(map, "dcActualOutFine", rs.getDouble("dcActualOutFine"));			
			map = SetInputPara(map, "dcPayDate", rs.getString("dcPayDate"));
			map = SetInputPara(map, "dcStatus", rs.getString("dcStatus"));
			map = SetInputPara(map, "TopBusinessType", LB.getTopBusinessType());
			map = SetInputPara(map, "TranSchannel", rs.getString("transchannel"));

			// 交易2701时，累计账单类型为11的应还本金与利息
			if (TransCode.equals("2701")) {
				// nvl returns 0 when the loan has no type-11 bills, so PaySum is never null.
				PreparedStatement psc = conn
						.prepareStatement("select nvl(sum(bb.payoverduecorp+bb.payinte),0) as paySum from back_bill bb where bb.billtype='11' and bb.putoutno=? ");
				psc.setString(1, LB.getPutOutNo());
				ResultSet rsc = psc.executeQuery();
				double paySum = 0;
				if (rsc.next()) {
					paySum = rsc.getDouble("paySum");
				}
				rsc.close();
				map = SetInputPara(map, "PaySum", paySum);
			}
			// 调用算法，更改账单状态及贷款状态
			CalcLoanPay CLP = new CalcLoanPay();
			// The bill and the repayment status are computed from the same map before either is
			// written.
			CLP.CalcBackBill(map, BB);
			CLP.CalcLoanBackStatus(map, LBS);
			// 提交还款状态表
			LBS.UpdateSql();
			LBS.executeBatch(); // 数据库提交修改（还款状态表）

			// 更改贷款余额
			CLP.CalcLoanBalanceLoanStatus(map, LB, conn);
			BB.UpdateBackBill();
			LB.UpdateLoanBalance();

			// 生成会计信息
			LedgerDeal(LD, LG, map, register("LoanBalance", LB).register(
					"BackBill", BB));

			BB.executeBatch();// 数据库提交修改（账单表）
			LB.executeBatch();// 数据库提交修改（贷款分户表）
			LD.executeBatch();// 数据库提交修改（明细表）
			LG.executeBatch();// 数据库提交修改（总分户表）

			// For 2401 and 2001, the status pass runs only after all batches have been executed.
			if(TransCode.equals("2401")||TransCode.equals("2001")){
				
				new CalcLoanPay2().LoanBackStatus(map, conn);
			}
			
			// 更新总分户
			new UpdateLedgerGeneral().HandLedgerGeneral(getStringInputPara(map, "PutOutNo"), conn);
		}		
		BB.close();
		LBS.close();
		LB.close();
		LD.close();
		LG.close();
		if(rs!=null){
			rs.close();
		}
		if(ps!=null){
			ps.close();
		}
	}


	/**
	 * 自动还款公共服务方法（结清、提前结清）
	 */
	public void AutoPayOff(String TransCode, String SerialNo, String PutOutNo,
			String SendDate, Connection conn) throws Exception {
		LedgerDetail LD = new LedgerDetail();
		LedgerGeneral LG = new LedgerGeneral();
		LoanBalance LB = new LoanBalance();
		BackBill BB = new BackBill();
		LB.OpenUpdateLoanBalance(conn);
		LD.OpenInsertLedgerDetail(conn);
		LG.OpenUpAndInLedgerGeneral(conn);
		BB.OpenInsertBackBill(conn);

		// 处理结清日期
		String accDate = "";
		// accDate is copied before SendDate can be replaced, so AccDate and the
		// outstanding-principal query at 371 always use the date that was passed in.
		accDate = SendDate;
		String lastAccDate = "";
		PreparedStatement ps = conn.prepareStatement("select max(ld.occurdate) as occurdate from ledger_detail ld where ld.putoutno=? and ld.transid='700101'");
		ps.setString(1, PutOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			lastAccDate = rs.getString("occurdate");
		}
		rs.close();
		ps.close();
		lastAccDate = DateTools.getRelativeDate(lastAccDate, "D", 1);
		
		//取应还款最小日期
		String payDate = "";
		String sql = "";
		// This finds the earliest unpaid due date on or before the send date.
		sql = "select min(ls.paydate) as PayDate from loanback_status ls where ls.putoutno=? and ls.payoffflag='0' and ls.paydate<=? ";
		ResultSet rsMin = null;

		ps = conn.prepareStatement(sql);
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		rsMin = ps.executeQuery();
		if (rsMin.next()) {
			payDate = DataConvert.toString(rsMin.getString("PayDate"));
		}
		rsMin.close();
		ps.close();
		
		if(payDate=="")payDate = SendDate;
		//结清时，如果商户未使用时间超过N天的处理办法；
		int iMonth = DateTools.getDays(payDate,SendDate);
		LB.SetLoanBalance(PutOutNo, conn);
		//取不计息天数
		int notCalInte = new GetLedgerDetailList().getNotCalInte(LB.getBankCodeNo(), conn);
		//未使用天数超过不计息天数时，结清日期改用最近一次700101交易日期的次日
		if (iMonth > notCalInte) {
			SendDate = lastAccDate;
		}
		
		// This reads the period after the latest due date before SendDate. Its fee columns give
		// the accrual rates.
		ps = conn.prepareStatement("select paydate,FeeCorp, putoutday,feedeferredvalue,feeinte from loanback_status where sterm=(select ((max(sterm)+1)) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();
		double feeDeferredValue = 0.0; // 应还待结转平台费
		double feeinte = 0.0; // 应还平台费利息
		double confeeRemain = 0.0;
		double loanfeeBalance = 0.0;
		double FeeBalance = 0.0; // 平台费借方余额
		double feeCorp = 0.0; // 应还平台费本金
		double holdBalance = 0.0;
		String prePayDate = ""; //上一期应还款日
		String lastPayDate = ""; //当期应还款日
		if (rs.next()) {
			rs.getInt("putoutday");
			feeDeferredValue = rs.getDouble("feedeferredvalue");
			feeinte = rs.getDouble("feeinte");
			feeCorp = rs.getDouble("FeeCorp");
			lastPayDate = rs.getString("paydate");
		}
		rs.close();
		ps.close();             
		//当期应还日等于结清日期且未使用天数为80天时，不收费
		if(lastPayDate.equals(SendDate)&&iMonth==80){
			feeDeferredValue = 0;
			feeinte = 0;
			feeCorp = 0;
		}


		// This reads the latest period due before SendDate. Its due date is the start of the
		// accrual span.
		ps = conn.prepareStatement("select paydate,confeeremain from loanback_status where sterm=(select max(sterm) from loanback_status where putoutno=? and paydate<?) and putoutno=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, SendDate);
		ps.setString(3, PutOutNo);
		rs = ps.executeQuery();

		if (rs.next()) {
			prePayDate = rs.getString("paydate");
			confeeRemain = rs.getDouble("confeeremain");
		}
		rs.close();
		ps.close();

		double DaiAcount116 = 0.0; // 待变更贷款余额
		double payOutFine = 0.0; // 已还区间内罚息
		double payInteFine = 0.0; // 已还利息罚息
		double PayInnerInte = 0.0; // 已还内部核算利息
		double TolAMT = 0.0; // 应支付合计 ：
								// OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine
		double LimitSum = 0.0; // 贷款发放额
		double DaiCorpInte = 0.0; // 待结转利息
		double CorpInte = 0.0;
		double LsCorpInte = 0.0; // 还款计划中未还本息合计
		sql = "select Limitsum, OverDueBalance,PayInnerInte,holdbalance,PayAmount1,PayInnerInteFine,PayOutInteFine,(OverDueBalance+PayInnerInte+PayInnerInteFine+PayOutInteFine) as TolAMT,PayOutFine,PayInteFine from business_putout  WHERE serialno=?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, SerialNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			DaiAcount116 = rs.getDouble("OverDueBalance");
			PayInnerInte = rs.getDouble("PayInnerInte");
			holdBalance = rs.getDouble("holdbalance");
			rs.getDouble("PayAmount1");
			rs.getDouble("PayInnerInteFine");
			TolAMT = rs.getDouble("TolAMT");
			LimitSum = rs.getDouble("Limitsum");
			payOutFine = rs.getDouble("PayOutFine");
			payInteFine = rs.getDouble("PayInteFine");
		}
		rs.close();
		ps.close();

		//累计平台费本金与利息的未还额
		double PayFeeCorp = 0.0;
		double PayFeeInte = 0.0;
		double PayOutAmt = 0.0;
		sql = "select sum(FEECORP-ACTUALFEECORP) as corp,sum(FEEINTE-ACTUALPAYFEEINTE) as Inte from loanback_status where paydate <=? and putoutno=?";
		ps = conn.prepareStatement(sql);
		ps.setString(1, SendDate);
		ps.setString(2, PutOutNo);
		rs = ps.executeQuery();
		if (rs.next()) {
			PayFeeCorp = rs.getDouble("corp");
			PayFeeInte = rs.getDouble("Inte");
		}
		rs.close();
		ps.close();

		// 上一期应还款日至结清日期的天数
		int Month = DateTools.getDays(prePayDate, SendDate);
		// A new bill number is drawn for each payoff, and the serial is the transaction code
		// followed by that number.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		String SerialNo1 = TransCode + BillNo;// 交易号+账单号
		
		HashMap<String, AttributeField> map = new HashMap<String, AttributeField>();
		map = SetInputPara(map, "TransNo", TransCode);// 交易号
		map = SetInputPara(map, "BillNo", BillNo);// 账单流水号
		map = SetInputPara(map, "SerialNo", SerialNo1);// 交易流水（=账单）号
		map = SetInputPara(map, "AccDate", accDate);// 会计日期
		map = SetInputPara(map, "DeductType", "S");// 还款类型
		map = SetInputPara(map, "PutOutNo", PutOutNo);// 借据编号
		map = SetInputPara(map, "STerm", 0);// 第几期
		map = SetInputPara(map, "AheadNum", 0);// 第几次提前还款
		map = SetInputPara(map, "BillType", "08");// 本次还款账单类型
		map = SetInputPara(map, "PayDate", prePayDate);// 应还款日期
		// Characters 11 to 18 of the current timestamp are appended as the time, so the timestamp
		// string needs at least 19 characters.
		map = SetInputPara(map, "SendDate", accDate + " "+ StringFunction.getTodayNow().substring(11, 19));
		map = SetInputPara(map, "Currency", LB.getCurrency());
		map = SetInputPara(map, "OrgID", LB.getOrgID());
		map = SetInputPara(map, "LoanTerm", LB.getLoanTerm());
		map = SetInputPara(map, "BusinessType", LB.getBusinessType());
		map = SetInputPara(map, "GracePeriod", LB.getGracePeriod());
		map = SetInputPara(map, "CustomerType", LB.getCustomerType());
		map = SetInputPara(map, "BankCodeNo", LB.getBankCodeNo());
		map = SetInputPara(map, "TopBusinessType", LB.getTopBusinessType());
		// Fees accrue pro rata on a 30-day month. For example, feeDeferredValue 90 with Month 10
		// gives 90 / 30 * 10 = 30.00.
		map = SetInputPara(map, "MonyInte", NumberTools.round(feeDeferredValue / 30.0 * Month, 2));
		map = SetInputPara(map, "PayMonyInte", NumberTools.round(feeinte / 30.0 * Month, 2));
		map = SetInputPara(map, "ConFeeInte", NumberTools.round(confeeRemain, 2));

		//在此处取平台费贷款余额 借方余额240101002
		HashMap balanceMap = LedgerGeneral.getBalance(LB.getPutOutNo(),conn);
		// A non-empty balance map must hold both account keys. A missing one throws
		// NullPointerException on unboxing. An empty map leaves both balances at 0.
		if(balanceMap.size()>0){
			FeeBalance = NumberTools.toDouble(((Double)balanceMap.get("240101002")).doubleValue());
			loanfeeBalance = NumberTools.toDouble(((Double)balanceMap.get("112201009")).doubleValue());
		}

		//还款计划中截至会计日期未还的本金与利息
		ps = conn.prepareStatement("select sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp from loanback_status ls where ls.putoutno=? and ls.paydate<=?");
		ps.setString(1, PutOutNo);
		ps.setString(2, accDate);
		rs = ps.executeQuery();
		if (rs.next()) {
			LsCorpInte = rs.getDouble("CorpInte");
			rs.getDouble("FeeCorp");
		}
		ps.close();
		rs.close();
		// For modes 3 and 4, LsCorpInte is replaced by the outstanding dc amounts over every
		// period, whatever its date.
		if ("3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())) {
			ps = conn.prepareStatement("select sum(ls.dcpaycorp-ls.dcactualcorp+ls.dcpayinte-ls.dcactualinte+ls.DCPAYOUTFINE-ls.DCACTUALOUTFINE+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpInte,sum(ls.FEECORP-ls.ACTUALFEECORP) as FeeCorp,sum(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.DCPAYINNERFINE-ls.DCACTUALINNERFINE) as CorpSum,sum(ls.dcpayoutfine-ls.dcactualoutfine)+sum(ls.dcpayinnerfine-ls.dcactualinnerfine) as PayOutAmt    from loanback_status ls where ls.putoutno=? ");
			ps.setString(1, PutOutNo);
			rs = ps.executeQuery();
			if (rs.next()) {
				LsCorpInte = rs.getDouble("CorpInte");
				rs.getDouble("CorpSum");
				rs.getDouble("FeeCorp");
				PayOutAmt = rs.getDouble("PayOutAmt");
			}
			ps.close();
			rs.close();
		}
		// Mode 1 leaves CorpInte at 0 and takes TolAMT into DaiCorpInte. The other modes do the
		// reverse.
		if ("2".equals(LB.getTransModle()) || "3".equals(LB.getTransModle())
				|| "4".equals(LB.getTransModle())) {
			CorpInte = LsCorpInte;
		}
		
		// This holds the same value as PayDeferFeeAmt.
		map = SetInputPara(map, "PayDeferFee", NumberTools.round(FeeBalance - feeDeferredValue / 30.0 * Month, 2));
		if ("1".equals(LB.getTransModle())) {
			DaiCorpInte = TolAMT;
		}
		map = SetInputPara(map, "PayDaiAmt",NumberTools.round(DaiCorpInte, 2));
		map = SetInputPara(map, "PayAmt", NumberTools.round(DaiCorpInte, 2));
		// This holds the same value as PayCorpFeeAmt.
		map = SetInputPara(map, "PayCorpAmt", NumberTools.round(loanfeeBalance - PayFeeCorp - feeCorp / 30.0 * Month, 2));
		map = SetInputPara(map, "PayDeferFeeAmt",NumberTools.round(FeeBalance - feeDeferredValue / 30.0 * Month, 2));

		map = SetInputPara(map, "PayCorpFeeAmt", NumberTools.round(loanfeeBalance - PayFeeCorp - feeCorp / 30.0 * Month, 2));

		map = SetInputPara(map, "PayDaiCorpInteAmt", NumberTools.round(CorpInte, 2));
		
		// The gap between internal interest and the hold balance is carried as an adjustment.
		double innerDiff = PayInnerInte - holdBalance;//内部核算科目 余额差异作为调整项
		if("3".equals(LB.getTransModle()) || "4".equals(LB.getTransModle())){
			map = SetInputPara(map, "PayDaiChangAmt", DaiAcount116 + PayInnerInte + PayOutAmt + payOutFine + payInteFine);
			map = SetInputPara(map, "PayAcountAmt", NumberTools.round(DaiAcount116 + PayInnerInte + PayOutAmt + payOutFine + payInteFine - CorpInte, 2));			
		}else{
			
			map = SetInputPara(map, "PayDaiChangAmt", NumberTools.round(LimitSum + innerDiff + CorpInte + payOutFine + payInteFine, 2));
			map = SetInputPara(map, "PayAcountAmt", NumberTools.round(LimitSum + innerDiff + payOutFine + payInteFine, 2));
		}
		
		// The LimitSum, innerDiff and CorpInte terms cancel out, leaving loanfeeBalance -
		// FeeBalance - (feeCorp + feeDeferredValue) / 30 * Month. For example, 500 - 300 - (60 +
		// 30) / 30 * 10 = 170. Unlike its neighbours, this value is not rounded.
		map = SetInputPara(map, "PayLossAmt", LimitSum + innerDiff + loanfeeBalance - feeCorp / 30.0 * Month + CorpInte - FeeBalance - feeDeferredValue / 30.0 * Month - (LimitSum + innerDiff + CorpInte));
		
		//提前清贷时需一次性把产生的平台费利息及本金计提至business_putout中
		PreparedStatement psUpdate = conn.prepareStatement("UPDATE business_putout SET PayFeeInte=?,PayFeeCorp=? WHERE serialno = ?");
		psUpdate.setDouble(1, PayFeeInte + feeinte / 30.0 * Month);
		psUpdate.setDouble(2, PayFeeCorp + feeCorp / 30.0 * Month);
		psUpdate.setString(3, SerialNo);
		psUpdate.executeUpdate();
		psUpdate.close();
		// 调用算法，更改账单状态及贷款状态
		CalcAheadPay CLP = new CalcAheadPay();
		// The new bill is computed and queued before LedgerDeal registers it.
		CLP.CalcBackBill(map, BB);
		BB.InsertBackBill();

		LedgerDeal(LD, LG, map, register("LoanBalance", LB).register(
				"BackBill", BB));

		// The detail, general and bill batches run in this order.
		LD.executeBatch();// 数据库提交修改（明细表）
		LG.executeBatch();// 数据库提交修改（总分户表）
		BB.executeBatch();
		LB.close();
		LD.close();
		LG.close();
		BB.close();
	}
}

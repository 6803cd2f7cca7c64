/*
 * Computes available credit amounts for contracts, guaranty lines and revolving SYD loans from
 * contract, put-out, loan-balance, guaranty and credit-line tables, over a JDBC connection the
 * caller supplies. Every public method is static and returns either a double or an ASValuePool
 * whose attributes carry the computed figures. Contract and put-out rows come through
 * LogicCheck.createDataPool and createDataSet, and single aggregate figures come from calcAMT. The
 * three-argument calcSYDBalance reuses calcGuarantySum for collateral value, and calcLoopBalance
 * looks up a related serial number before delegating to it. Queries built as strings pass each
 * argument through escapeQuotes first.
 */
package com.velvora.app.logicCheck;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds only static methods and no fields, so calls share nothing except the connection passed in.
 */
public class CalcBalance {

	/**
	 * 计算循环贷款，以及周转贷款金额
	 * 
	 * @param contractSerialNo
	 *            合同流水号
	 * 
	 * @return 循环、周转可用金额及比例
	 * 
	 * @throws Exception
	 */
	public static ASValuePool calcCreditBalance(String contractSerialNo,Connection conn) throws Exception {
		// CycleSum and TurnSum are each the contract amount times its ratio percentage, minus the
		// usage summed below. For example, 1,000,000 at CYCLERATIO 60 with 250,000 used gives
		// 600,000 - 250,000 = 350,000.
		ASValuePool rtValuePool = new ASValuePool();
		//合同信息
		String sContractSql = " select BUSINESSSUM,CYCLERATIO,TURNRATIO from BUSINESS_CONTRACT where SerialNo = '"
				+ escapeQuotes(contractSerialNo) + "'";
		// Reads the contract row for its amount and the two ratio percentages used in the final
		// subtraction.
		ASValuePool contractObj = LogicCheck.createDataPool(sContractSql,conn);
		//出账信息
		String sPutOutSql = " select SERIALNO,PUTOUTTYPE,PUTOUTSTATUS,BUSINESSSUM,CREDITSUBTYPE from BUSINESS_PUTOUT where ContractSerialNo = '"
				+ escapeQuotes(contractSerialNo) + "' ";
		// Loads every put-out row of the contract; the loop below adds only the pending ones.
		ArrayList putoutList = LogicCheck.createDataSet(sPutOutSql,conn);
		//额度信息
		double dCycleSum = 0;//循环台账金额正常贷款+逾期贷款+已出账申请
		double dTurnSum = 0;//周转台账金额正常贷款+逾期贷款+已出账申请
		// The contract amount is converted from its string column; both limits are derived from
		// it.
		double dBusinessSum = DataConvert.toDouble(contractObj.getString("BUSINESSSUM"));
		double dCycleRatio = DataConvert.toDouble(contractObj.getString("CycleRatio"));
		double dTrunRatio = DataConvert.toDouble(contractObj.getString("TurnRatio"));
		//循环
		//1、出账申请金额 
		for (Iterator iter = putoutList.iterator(); iter.hasNext();)
		{
			ASValuePool putoutObj = (ASValuePool) iter.next();
			String sPutOutStatus = putoutObj.getString("PutOutStatus");
			String sPutOutType = putoutObj.getString("PutOutType");
			String sCreditSubType = putoutObj.getString("CreditSubType");
			// Rows are split by CreditSubType: "01" rows feed dCycleSum and "02" rows feed
			// dTurnSum, and any other subtype is not counted here.
			if(sCreditSubType.equals("01")){
				// A put-out counts only when its status is empty or "0" and its type is not "030".
				// The two checks cannot both hold, so each row is added at most once.
				if(sPutOutStatus.equals("") && !sPutOutType.equals("030")){
					dCycleSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0") && !sPutOutType.equals("030")){
					dCycleSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
				}
			}else if(sCreditSubType.equals("02")){
				if(sPutOutStatus.equals("") && !sPutOutType.equals("030")){
					dTurnSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
				}
				if(sPutOutStatus.equals("0") && !sPutOutType.equals("030")){
					dTurnSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
				}
			}
		}
		
		//2、台账金额正常贷款+逾期贷款
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Adds the outstanding normal plus overdue balance of loans in LoanStatus 0, 1, 4 or
			// 5, grouped by the subtype of their put-out, so at most one row per subtype comes
			// back.
			ps = conn
					.prepareStatement(" select sum(LB.NormalBalance+LB.OverDueBalance),BP.CreditSubType from LOAN_BALANCE LB,BUSINESS_PUTOUT BP where LB.PutOutNo = BP.SerialNo and LB.ContractSerialNo = ? and LoanStatus in ('0','1','4','5') group by BP.CreditSubType ");
			ps.setString(1, contractSerialNo);
			rs = ps.executeQuery();
			while (rs.next()) {
				String sCreditSubType = DataConvert.toString(rs.getString(2));
				if(sCreditSubType.equals("01")){
					dCycleSum += rs.getDouble(1);
				}
				if(sCreditSubType.equals("02")){
					dTurnSum += rs.getDouble(1);
				}
			}
			// Closed here on success and again in finally; JDBC treats closing an already closed
			// object as having no effect.
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)
				rs.close();
			if (ps != null)
				ps.close();
		}
		System.out.println("dBusinessSum="+dBusinessSum+",dTrunRatio="+dTrunRatio+",dCycleSum="+dCycleSum+",dTurnSum="+dTurnSum);
		// No lower bound is applied, so usage above the limit gives a negative figure.
		rtValuePool.setAttribute("CycleSum", String.valueOf( ((dBusinessSum*dCycleRatio/100)-dCycleSum) ));
		rtValuePool.setAttribute("TurnSum", String.valueOf( ((dBusinessSum*dTrunRatio/100)-dTurnSum) ));
		// The ratios are returned as the raw strings from the contract row, not as the converted
		// doubles.
		rtValuePool.setAttribute("CycleRatio", contractObj.getString("CycleRatio"));
		rtValuePool.setAttribute("TurnRatio", contractObj.getString("TurnRatio"));
		return rtValuePool;
	}
	
	/**
	 * 抵质押物额度
	 * 
	 * @param dBusinessSum
	 *            担保额度
	 * @param objectNo
	 *            申请流水号
	 * @return 抵押物认定价值合计
	 * @throws Exception
	 */
	public static double calcGuarantySum(double dBusinessSum, String objectNo,Connection conn) throws Exception {
		// Sums the bank-confirmed values of all guaranty items linked to objectNo under the
		// 'CBCreditApply' relation. nvl turns a null value into 0, and no matching rows give 0.
		double dConfirmValueBank = 0.0;//抵押物认定价值
		double dGuarantySum = 0.0;
		
		String sSql = "select nvl(ConfirmValueBank,0) as ConfirmValueBank,HouseType from guaranty_info gi, guaranty_relative gr where gi.guarantyid = gr.guarantyid and gr.objecttype = 'CBCreditApply' and gr.objectno=?";
		PreparedStatement ps = conn.prepareStatement(sSql);
		ps.setString(1, objectNo);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			 dConfirmValueBank = rs.getDouble("ConfirmValueBank"); 
			 dGuarantySum += dConfirmValueBank;
		}
		// Closing the statement taken from the result set also closes that result set under JDBC.
		if (rs != null)rs.getStatement().close();
		System.out.println("该笔合同的项下的抵押物认定价值："+dGuarantySum);
		return dGuarantySum;
	}
	
	/**
	 * 计算注册时合同支用金额
	 * 
	 * @param contractSerialNo
	 *            合同流水号
	 * 
	 * @return 合同可用余额及冻结标识
	 * 
	 * @throws Exception
	 */
	public static ASValuePool calcApplyBalance(String contractSerialNo,Connection conn) throws Exception {
		// Balance is the contract amount minus pending put-outs and minus all loan amounts outside
		// LoanStatus '80'. For example, 500,000 with 100,000 pending and 300,000 booked leaves
		// 100,000; the value can go negative.
		ASValuePool rtValuePool = new ASValuePool();
		//合同信息
		String sContractSql = " select BUSINESSSUM,FreezeFlag from BUSINESS_CONTRACT where SerialNo = '"
				+ escapeQuotes(contractSerialNo) + "'";
		ASValuePool contractObj = LogicCheck.createDataPool(sContractSql,conn);
		//出账信息
		String sPutOutSql = " select SERIALNO,PUTOUTTYPE,PUTOUTSTATUS,BUSINESSSUM from BUSINESS_PUTOUT where ContractSerialNo = '"
				+ escapeQuotes(contractSerialNo) + "' ";
		ArrayList putoutList = LogicCheck.createDataSet(sPutOutSql,conn);
		//额度信息
		double dPutOutSum = 0;//台账金额正常贷款+逾期贷款+已出账申请
		double dBusinessSum = DataConvert.toDouble(contractObj.getString("BUSINESSSUM"));
		String sFreezeFlag = contractObj.getString("FreezeFlag");
		//1、出账申请金额 
		for (Iterator iter = putoutList.iterator(); iter.hasNext();)
		{
			ASValuePool putoutObj = (ASValuePool) iter.next();
			String sPutOutStatus = putoutObj.getString("PutOutStatus");
			// Unlike calcCreditBalance, pending put-outs count whatever their type or subtype, as
			// long as the status is empty or "0".
			if(sPutOutStatus.equals("")){
				dPutOutSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
			}
			if(sPutOutStatus.equals("0")){
				dPutOutSum += DataConvert.toDouble(putoutObj.getString("BUSINESSSUM"));
			}
		}
		//2、台账金额正常贷款+逾期贷款
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Sums the original BusinessSum of loans, not their outstanding balance. SUM always
			// yields one row, and getDouble reads its NULL as 0 when no loan matches.
			ps = conn
					.prepareStatement(" select sum(BusinessSum) from LOAN_BALANCE where ContractSerialNo = ? and LoanStatus <> '80' ");
			ps.setString(1, contractSerialNo);
			rs = ps.executeQuery();
			if (rs.next()){
				dPutOutSum += rs.getDouble(1);
			}
			rs.close();
			ps.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)rs.close();
			if (ps != null)ps.close();
		}
		System.out.println("dBusinessSum="+dBusinessSum+",dPutOutSum="+dPutOutSum);
		rtValuePool.setAttribute("Balance", String.valueOf( (dBusinessSum-dPutOutSum) ));
		// FreezeFlag is passed through unchanged for the caller to act on.
		rtValuePool.setAttribute("FreezeFlag", sFreezeFlag);
		return rtValuePool;
	}
	
	/**
	 * 计算担保额度可用余额
	 * 
	 * @param sLineID
	 *            额度编号
	 * 
	 * @return 额度余额、冻结标识及循环标识
	 * 
	 * @throws Exception
	 */
	public static ASValuePool calcGuarantyBalance(String sLineID,Connection conn) throws Exception {
		//额度信息
		double dLineSum = 0.0;//最高额
		double dLineBalance = 0;//可用
		double dPutOutSum = 0;//合同已出账
		String sFreezeFlag = "";//冻结标识
		String sCycleFlag = "";//是否循环标识
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		ASValuePool rtValuePool = new ASValuePool();
		try
		{
			// Reads the line's freeze flag, its LineSum1 limit and its cycle flag. If several rows
			// share the LineID the last one wins; if none exists, the flags stay empty and the
			// balance ends as 0.
			String sSql = " select FreezeFlag,LineSum1,CycleFlag from CL_INFO where LineID = ? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			while (rs.next()){
				sFreezeFlag = DataConvert.toString(rs.getString(1));
				dLineSum = rs.getDouble(2);
		    	sCycleFlag = DataConvert.toString(rs.getString(3));
			}
			rs.close();
			ps.close();
			
			if(sCycleFlag.equals("1")){//可循环时只统计有效状态的担保合同
				// Both branches keep only business contracts with no FinishDate. The cycling
				// branch also limits the guaranty contracts to ContractStatus 010 or 020.
				sSql = " select BC.SerialNo from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and (BC.FinishDate is null or BC.FinishDate = ' ')  and GC.LineID = ? and GC.ContractStatus in('010','020') ";
			}else{
				sSql = " select BC.SerialNo from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and (BC.FinishDate is null or BC.FinishDate = ' ')  and GC.LineID = ? ";
			}
			
			System.out.println(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where ContractSerialNo in("+sSql+") and LoanStatus in ('0','1','4','5') ");
			// The contract subquery is placed inside IN(...), so its single ? is the only
			// placeholder and is bound to the line ID. The outer sum covers normal plus overdue
			// balance in LoanStatus 0, 1, 4 or 5.
			ps = conn.prepareStatement(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where ContractSerialNo in("+sSql+") and LoanStatus in ('0','1','4','5') ");
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			if (rs.next()){
				dPutOutSum += rs.getDouble(1);
			}
			rs.close();
			ps.close();
			
			// Only FreezeFlag "1" gives a usable balance, the limit minus outstanding (for example
			// 2,000,000 - 1,200,000 = 800,000); any other flag reports 0.
			if (sFreezeFlag.equals("1"))
			{
				dLineBalance = dLineSum - dPutOutSum;// 可用
			} else {
				dLineBalance = 0.0;
			}
			
			System.out.println("LineID="+sLineID+",sFreezeFlag="+sFreezeFlag+",dLineSum="+dLineSum+",dLineBalance="+dLineBalance+",dPutOutSum="+dPutOutSum);
			rtValuePool.setAttribute("LineBalance", String.valueOf( dLineBalance ));
			rtValuePool.setAttribute("FreezeFlag", sFreezeFlag);
			rtValuePool.setAttribute("CycleFlag", sCycleFlag);
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)rs.close();
			if (ps != null)ps.close();
		}
		return rtValuePool;
	}
	
	
	
	/**
	 * Same flow as calcGuarantyBalance, except that usage is the sum of the linked business
	 * contracts' own BusinessSum rather than their loan balances.
	 */
	public static ASValuePool calcGuarantyProjectBalance(String sLineID,Connection conn) throws Exception {
		//额度信息
		double dLineSum = 0.0;//最高额
		double dLineBalance = 0;//可用
		double dPutOutSum = 0;//合同已出账
		String sFreezeFlag = "";//冻结标识
		String sCycleFlag = "";//是否循环标识
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		ASValuePool rtValuePool = new ASValuePool();
		try
		{
			String sSql = " select FreezeFlag,LineSum1,CycleFlag from CL_INFO where LineID = ? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			while (rs.next()){
				sFreezeFlag = DataConvert.toString(rs.getString(1));
				dLineSum = rs.getDouble(2);
		    	sCycleFlag = DataConvert.toString(rs.getString(3));
			}
			rs.close();
			ps.close();
			
			if(sCycleFlag.equals("1")){//可循环时只统计未终结的合同
				sSql = " select BC.SerialNo from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and (BC.FinishDate is null or BC.FinishDate = ' ')  and GC.LineID = ?  ";
			}else{
				// Without cycling there is no FinishDate filter, so finished contracts still use
				// up the line.
				sSql = " select BC.SerialNo from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC where GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract'  and GC.LineID = ? ";
			}
			
			System.out.println(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where ContractSerialNo in("+sSql+") and LoanStatus in ('0','1','4','5') ");
			// A contract linked through several guaranty contracts on the same line is counted
			// once, because IN matches each SerialNo at most once.
			ps = conn.prepareStatement(" select sum(BusinessSum) from BUSINESS_CONTRACT where SerialNo in("+sSql+") ");
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			if (rs.next()){
				dPutOutSum += rs.getDouble(1);
			}
			rs.close();
			ps.close();
			
			// As in calcGuarantyBalance, only FreezeFlag "1" yields the limit minus the used
			// amount.
			if (sFreezeFlag.equals("1"))
			{
				dLineBalance = dLineSum - dPutOutSum;// 可用
			} else {
				dLineBalance = 0.0;
			}
			
			System.out.println("LineID="+sLineID+",sFreezeFlag="+sFreezeFlag+",dLineSum="+dLineSum+",dLineBalance="+dLineBalance+",dPutOutSum="+dPutOutSum);
			rtValuePool.setAttribute("LineBalance", String.valueOf( dLineBalance ));
			rtValuePool.setAttribute("FreezeFlag", sFreezeFlag);
			rtValuePool.setAttribute("CycleFlag", sCycleFlag);
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)rs.close();
			if (ps != null)ps.close();
		}
		return rtValuePool;
	}
	
	/*
	 * 按台账计算额度余额、台账笔数及台账总额
	 */
	public static ASValuePool calcGuarantyProjectBalanceByCredit(String sLineID,Connection conn) throws Exception {
		//额度信息
		double dLineSum = 0.0;//最高额
		double dLineBalance = 0;//可用
		double dPutOutSum = 0;//合同已出账
		String sFreezeFlag = "";//冻结标识
		String sCycleFlag = "";//是否循环标识
		int count = 0;//台帐数
		double usebalance = 0;//台帐总额
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		ASValuePool rtValuePool = new ASValuePool();
		try
		{
			String sSql = " select FreezeFlag,LineSum1,CycleFlag from CL_INFO where LineID = ? ";
			ps = conn.prepareStatement(sSql);
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			while (rs.next()){
				sFreezeFlag = DataConvert.toString(rs.getString(1));
				dLineSum = rs.getDouble(2);
		    	sCycleFlag = DataConvert.toString(rs.getString(3));
			}
			rs.close();
			ps.close();
			
			if(sCycleFlag.equals("1")){//可循环时只统计未终结的合同
				// Here the subquery returns the put-out numbers of loan balances under the linked
				// contracts, so the outer query works on loan-balance rows.
				sSql = " select lb.putoutno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC,loan_balance lb where lb.contractserialno=BC.serialno and GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract' and (BC.FinishDate is null or BC.FinishDate = ' ')  and GC.LineID = ?  ";
			}else{
				sSql = " select lb.putoutno from GUARANTY_CONTRACT GC,CONTRACT_RELATIVE CR,BUSINESS_CONTRACT BC,loan_balance lb where lb.contractserialno=BC.serialno and GC.SerialNo = CR.ObjectNo and BC.SerialNo = CR.SerialNo and CR.ObjectType = 'GuarantyContract'  and GC.LineID = ? ";
			}
			
			System.out.println(" select sum(NormalBalance+OverDueBalance) from LOAN_BALANCE where putoutno in("+sSql+") and LoanStatus in ('0','1','4','5') ");
			// Returns one aggregate row: outstanding normal plus overdue balance, the row count
			// and the original BusinessSum total, with no LoanStatus filter. The count reads 0
			// when nothing matches.
			ps = conn.prepareStatement(" select Sum(normalbalance+overduebalance),count(1),sum(businesssum) from LOAN_BALANCE where putoutno in("+sSql+") ");
			ps.setString(1, sLineID);
			rs = ps.executeQuery();
			if (rs.next()){
				dPutOutSum += rs.getDouble(1);
				count = rs.getInt(2);
				usebalance = rs.getDouble(3);
			}
			rs.close();
			ps.close();
			
			if (sFreezeFlag.equals("1"))
			{
				dLineBalance = dLineSum - dPutOutSum;// 可用
			} else {
				dLineBalance = 0.0;
			}
			
			System.out.println("LineID="+sLineID+",sFreezeFlag="+sFreezeFlag+",dLineSum="+dLineSum+",dLineBalance="+dLineBalance+",dPutOutSum="+dPutOutSum);
			// Count and Usebalance are added on top of the three attributes the other line methods
			// return.
			rtValuePool.setAttribute("LineBalance", String.valueOf( dLineBalance ));
			rtValuePool.setAttribute("FreezeFlag", sFreezeFlag);
			rtValuePool.setAttribute("CycleFlag", sCycleFlag);
			rtValuePool.setAttribute("Count", String.valueOf( count ));
			rtValuePool.setAttribute("Usebalance", String.valueOf( usebalance ));
		} catch (Exception e) {
			throw e;
		} finally {
			if (rs != null)rs.close();
			if (ps != null)ps.close();
		}
		return rtValuePool;
	}

	/**
	 * 计算循环贷款金额
	 * 
	 * @param sbusinessSerialNo
	 *            业务流水号
	 * 
	 * @return 循环额度余额信息
	 * 
	 * @throws Exception
	 */
	public static ASValuePool calcLoopBalance(String sbusinessSerialNo,Connection conn) throws Exception{
		ASValuePool returnpool = new ASValuePool();
		
		String sContractSql = " select * from BUSINESS_CONTRACT where SerialNo = '"
				+ escapeQuotes(sbusinessSerialNo) + "'";
		// SELECT * loads the whole contract row, whose RELATIVESERIALNO gives the related serial
		// number.
		ASValuePool contractpool = LogicCheck.createDataPool(sContractSql,conn);
		String sSYDSerialNo = (String)contractpool.getAttribute("RELATIVESERIALNO");
		
		// The related serial number goes in as the first argument and this contract's serial as
		// the second, which selects the three-argument calcSYDBalance overload.
		return calcSYDBalance(sSYDSerialNo, sbusinessSerialNo,conn);
	}
	
	/**
	 * 计算授予 取SYD额度  循环生息贷款额度
	 * 
	 * @param sSYDSerialNo
	 *            SYD合同流水号
	 * 
	 * @return 循环额度余额信息
	 * 
	 * @throws Exception
	 */
	public static ASValuePool calcSYDBalance(String sSYDSerialNo,Connection conn) throws Exception{
		double dGuarantySum = 0.00;//抵押物金额
		double dCalcSum = 0.00;//计算期初期末大小后计算出比例后的金额
		double dTotalLoanSum = 0.00;//SYD同一合同下总出账金额
		double dMaxPutoutSum =0.00;//最大出账金额
		double dBalanceSum =0.00;//循环额度余额
		
		ASValuePool returnpool = new ASValuePool();
		
		// The code library's sortno for XHED/XHEDBEGIN is read as a number and compared below
		// against a count of months.
		double dXHBeginMonths = calcAMT("select sortno from code_library where codeno='XHED' and itemno='XHEDBEGIN'",conn);

		String sContractSql = " select * from BUSINESS_CONTRACT where SerialNo = '"
			+ escapeQuotes(sSYDSerialNo) + "'";
		ASValuePool contractpool = LogicCheck.createDataPool(sContractSql,conn);
		
		// Totals the original BusinessSum of all loan balances under this contract.
		dTotalLoanSum = calcAMT("select sum(businesssum) from Loan_Balance where ContractSerialNo = '"+ escapeQuotes(sSYDSerialNo) + "'",conn);
			
		
		// Once more months than that threshold have passed since PUTOUTDATE, or once booked loans
		// reach the contract amount, the limit is the contract amount times CYCLERATIO percent;
		// otherwise it is the full contract amount. For example, 1,000,000 at 60 gives 600,000.
		if(DateTools.getMonths((String)contractpool.getAttribute("PUTOUTDATE"),SystemConfig.getBusinessDate(conn))>dXHBeginMonths){
			
			dBalanceSum =DataConvert.toDouble((String)contractpool.getAttribute("BUSINESSSUM"))*DataConvert.toDouble((String)contractpool.getAttribute("CYCLERATIO"))/100.000;
		}else {
			if(dTotalLoanSum>=DataConvert.toDouble((String)contractpool.getAttribute("BUSINESSSUM"))){
				dBalanceSum =DataConvert.toDouble((String)contractpool.getAttribute("BUSINESSSUM"))*DataConvert.toDouble((String)contractpool.getAttribute("CYCLERATIO"))/100.000;
			}else {
				dBalanceSum =DataConvert.toDouble((String)contractpool.getAttribute("BUSINESSSUM"));
				
			}
		}
		
		// The amount available for put-out subtracts put-outs whose status is neither 1 nor 6
		// (null status included) and the outstanding normal plus overdue balance.
		dMaxPutoutSum = dBalanceSum - calcAMT("select sum(bp.businesssum) from business_putout bp where ((bp.putoutstatus <> '1' and bp.putoutstatus <> '6') or bp.putoutstatus is null) and bp.contractserialno = '"+ escapeQuotes(sSYDSerialNo) + "'",conn) -
		calcAMT(" select sum(lb.normalbalance + lb.overduebalance)from loan_balance lb where lb.contractserialno = '"+ escapeQuotes(sSYDSerialNo) + "'",conn) ;
		
		// A negative result is floored at 0.
		if(dMaxPutoutSum<0){
			dMaxPutoutSum = 0.00;
		}
			
		// Both amounts are rounded to two decimals through NumberTools; the ratio is returned as
		// stored.
		returnpool.setAttribute("BanlanceSum", NumberTools.round(dBalanceSum, 2));
		
		returnpool.setAttribute("MaxPutOutBalance", NumberTools.round(dMaxPutoutSum, 2));
		
		returnpool.setAttribute("Cycleratio",(String)contractpool.getAttribute("CYCLERATIO"));

		return returnpool;
	}
	
	/*
	 * 计算SYD剩余总额
	 * @throws Exception
	 */
	public static ASValuePool calcSYDBalance(String sPutOutNo,String sSYDSerialNo,Connection conn) throws Exception{
		// Builds the SYD balance from collateral. sPutOutNo is used only as the object number
		// passed to calcGuarantySum.
		ASValuePool returnpool = new ASValuePool();
		double dGuarantySum = 0;//抵押物金额
		double dCalcSum = 0.00;//计算期初期末大小后计算出比例后的金额
		double dTotalLoanSum = 0;//SYD同一合同下总出账金额
		double dMaxPutoutSum = 0;//最大出账金额
		double dBalanceSum = 0;//循环额度余额
		double dBusinessSum = 0;
		double dCycleRatio = 0;
		
		String sContractSql = " select * from BUSINESS_CONTRACT where SerialNo = '"+ escapeQuotes(sSYDSerialNo) + "'";
		ASValuePool contractpool = LogicCheck.createDataPool(sContractSql,conn);
		 dBusinessSum = DataConvert.toDouble((String)contractpool.getAttribute("BUSINESSSUM"));//合同金额 
		 dCycleRatio = DataConvert.toDouble((String)contractpool.getAttribute("CYCLERATIO"));//循环比例
		 String puoutDate = (String)contractpool.getAttribute("PUTOUTDATE");
		 // Confirmed collateral value linked to sPutOutNo, which feeds the limit below.
		 dGuarantySum = calcGuarantySum(dBusinessSum,sPutOutNo,conn);
		
		double dXHBeginMonths = calcAMT("select sortno from code_library where codeno='XHED' and itemno='XHEDBEGIN'",conn);//循环贷款触发月数
		
		dTotalLoanSum = calcAMT("select sum(businesssum) from Loan_Balance where ContractSerialNo = '"+ escapeQuotes(sSYDSerialNo) + "'",conn);
		
		// With no PUTOUTDATE on the contract, the full contract amount is available and flagged
		// "S", and BanlanceSum and ShowBalance are not set.
		if(puoutDate == null || "".equals(puoutDate)){//首笔出账
			dBalanceSum = dBusinessSum;
			returnpool.setAttribute("MaxPutOutBalance",DataConvert.toString(dBalanceSum));
			returnpool.setAttribute("BlanceFlag", "S");
		}else{
			// Once booked loans reach the contract amount, the limit is the collateral value times
			// CYCLERATIO percent, capped at the contract amount; before that it is 0. For example,
			// 800,000 of collateral at 70 gives 560,000, below a 1,000,000 contract, so the limit
			// is 560,000.
			if(dTotalLoanSum>=dBusinessSum){
				if(dGuarantySum*(dCycleRatio/100.000)>dBusinessSum){
					dBalanceSum = dBusinessSum;
				}else {
					dBalanceSum = dGuarantySum*(dCycleRatio/100.000);
				}
			}else {
				dBalanceSum = 0;
			}
			
			// Same subtraction as in the two-argument overload: pending put-outs and the
			// outstanding balance.
			dMaxPutoutSum = dBalanceSum - calcAMT("select sum(bp.businesssum) from business_putout bp where ((bp.putoutstatus <> '1' and bp.putoutstatus <> '6') or bp.putoutstatus is null) and bp.contractserialno = '"+ escapeQuotes(sSYDSerialNo) + "'",conn) -
			calcAMT(" select sum(lb.normalbalance + lb.overduebalance)from loan_balance lb where lb.contractserialno = '"+ escapeQuotes(sSYDSerialNo) + "'",conn) ;
			
			// A shortfall is reported as 0 with BlanceFlag "S"; otherwise BlanceFlag stays unset
			// on this path.
			if(dMaxPutoutSum<0){
				returnpool.setAttribute("BlanceFlag", "S");
				dMaxPutoutSum = 0.00;
			}
				
			returnpool.setAttribute("BanlanceSum", NumberTools.round(dBalanceSum, 2));
			
			// ShowBalance and MaxPutOutBalance carry the same rounded figure as strings, while
			// BanlanceSum is set from the rounded value directly.
			returnpool.setAttribute("ShowBalance", String.valueOf(NumberTools.round(dMaxPutoutSum, 2)));
			
			returnpool.setAttribute("MaxPutOutBalance", String.valueOf(NumberTools.round(dMaxPutoutSum, 2)));
		}
		
		returnpool.setAttribute("Cycleratio",(String)contractpool.getAttribute("CYCLERATIO"));

		return returnpool;
	}
	
	/**
	 * 执行查询并取第一行第一列的数值
	 * 
	 * @param sSql
	 *            Sql语句
	 * 
	 * @return double
	 * 
	 * @throws Exception
	 */
	public static double calcAMT(String sSql,Connection conn) throws Exception {
		double rDouble = 0;
		ResultSet rs = null;
		PreparedStatement ps = conn.prepareStatement(sSql);
		rs = ps.executeQuery();
		if(rs.next()){
			rDouble = DataConvert.toDouble(rs.getString(1));
		}
		if (rs != null)rs.close();if (ps != null)ps.close();
		return rDouble;
	}
	
	/**
	 * 计算合同当前可出账金额（不含指定出账）
	 * 
	 * @param contractSerialNo、sPutOutNo
	 *            合同流水号,出账流水号
	 * 
	 * @return 当前可出账金额
	 * 
	 * @throws Exception
	 */
	public static double calcBalanceXH(String contractSerialNo,String sPutOutNo,Connection conn) throws Exception{
		double dCurrentLoanSum = 0.00;//循环额度
		double dCurrentBalance = 0.00;
		double dBusinessSum = 0.00;//合同总金额
		double dPutOutSum = 0.00;//已出账金额
		double dApprovingSum = 0.00;//审批中出账金额
		double dLoanSum = 0.00;//总台账余额
		
		// The full contract row is used only for CycleFlag and CycleRatio; the amount comes from
		// the separate calcAMT query below.
		ASValuePool contractpool = LogicCheck.createDataPool(" select * from BUSINESS_CONTRACT where SerialNo = '"+ escapeQuotes(contractSerialNo) + "'",conn);
		
		dBusinessSum = calcAMT("select businesssum from business_contract where serialno ='"+escapeQuotes(contractSerialNo)+"'",conn);//合同总金额
		// Both put-out sums leave out sPutOutNo, so the put-out being checked does not count
		// against itself. Status '1' counts as put out, and a null or '0' status counts as
		// pending.
		dPutOutSum = calcAMT("select sum(businesssum) from business_putout where contractserialno='"+escapeQuotes(contractSerialNo)+"' and serialno <> '"+escapeQuotes(sPutOutNo)+"' and PutOutStatus='1'",conn);
		dApprovingSum = calcAMT("select sum(businesssum) from business_putout where contractserialno='"+escapeQuotes(contractSerialNo)+"' and serialno <> '"+escapeQuotes(sPutOutNo)+"' and (PutOutStatus is null or PutOutStatus='0')",conn);
		dLoanSum = calcAMT("select sum(normalbalance+overduebalance) from Loan_Balance where ContractSerialNo = '"+ escapeQuotes(contractSerialNo) + "'",conn);
		
		if("1".equals(DataConvert.toString(contractpool.getString("CycleFlag"))))//可循环
		{
			dCurrentLoanSum = dBusinessSum * DataConvert.toDouble(contractpool.getString("CycleRatio"))/100;// 循环额度贷款比例
			
			// For a cycling contract that still has headroom on its amount (for example 100 - 60 -
			// 10 = 30 > 0), the balance is 100 - 10 pending - 40 outstanding = 50. Once that
			// headroom is used up, the cycle limit (amount times CycleRatio percent) takes the
			// place of the contract amount.
			if(dBusinessSum - dPutOutSum - dApprovingSum > 0){
				dCurrentBalance = dBusinessSum - dApprovingSum - dLoanSum;// 当前时间可以出账的金额
			}else{
				dCurrentBalance = dCurrentLoanSum - dApprovingSum - dLoanSum;// 当前时间可以出账的金额
			}
		}else{//不可循环
			// Non-cycling contracts subtract every put-out and pending amount and ignore loan
			// balances, so repayments free nothing.
			dCurrentBalance = dBusinessSum - dPutOutSum - dApprovingSum;// 当前时间可以出账的金额
		}
		
		return dCurrentBalance;
	}

	/**
	 * 将字符串中的单引号转义，用于拼入SQL字符串常量
	 */
	private static String escapeQuotes(String value) {
		// Doubles each single quote so the value stays inside a SQL string literal. A null value
		// returns null, which string concatenation turns into the text null.
		return value == null ? null : value.replace("'", "''");
	}
}

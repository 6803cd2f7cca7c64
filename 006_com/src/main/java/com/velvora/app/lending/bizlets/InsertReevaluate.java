/*
 * Computes a new confirmed value and a new collateral occupancy ratio for one guaranty, and
 * records them as a row in GUARANTY_CHANGE, returning the new row's serial number. run reads the
 * guaranty's reevaluated value, area, current rate and MarkIndex from GUARANTY_INFO, then calls
 * the helpers in a fixed order. The order is: expense rate by area, linked contract number,
 * contract balance, new confirmed value, contract-wide confirmed value, and finally the ratio. The
 * contract number has to come before the balance and contract-wide sums because both filter on it.
 * The insert runs with auto-commit off and is committed explicitly.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 插入评估信息
 */
public class InsertReevaluate extends Bizlet {
	/**
	 * Reads GuarantyID, UserID and OrgID from the bizlet attributes; every value written to
	 * GUARANTY_CHANGE is derived from these plus database lookups.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		String sGuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));
		String sUserID = DataConvert.toString((String) this.getAttribute("UserID"));
		String sInputOrgID = DataConvert.toString((String) this.getAttribute("OrgID"));
		String sLimitValue = "";
		Object bo = null;
		String sConfirmValueCheck = "F";// 确认价值公式中有无最高限额
		double dConfirmValue = 0; // 新确认价值
		double dNewExpense = 0; // 新费用率
		double dNewGuarantyRate = 0; // 新押品占用比例
		double dChangeVaule = 0;// 评估价值
		double dExpense = 0; // 费用率
		double dGuarantyRate = 0; // 押品占用比例
		String sGuarantyArea = ""; // 押品区域
		String sEndIndex = ""; // 公式表达式
		double dAnticipativeWineValue = 0; // 年折价率
		double dAnticipativeWineRate = 0; // 预期折价率
		double dMarkIndex = 0; // 年份
		double dBalance = 0; // 本息
		double dBusinessScale = 0; // 业务金额
		double dWholeConfirmValue = 0;// 串包信用证的总确认价值
		
		// 获取评估信息表中的信息
		String sSql = " select ReevaluateValue,GuarantyArea,GuarantyRate,MarkIndex from GUARANTY_INFO  where GuarantyID = ? ";
		PreparedStatement psInfo = Sqlca.conn.prepareStatement(sSql);
		psInfo.setString(1, sGuarantyID);
		ResultSet rsInfo = psInfo.executeQuery();
		ASResultSet rs = null;
		// When the guaranty has no GUARANTY_INFO row, every value stays 0, so MarkIndex 0 makes
		// the new confirmed value 0 further down.
		if (rsInfo.next()) {
			dChangeVaule = rsInfo.getDouble("ReevaluateValue");
			sGuarantyArea = DataConvert.toString(rsInfo.getString("GuarantyArea"));
			dGuarantyRate = rsInfo.getDouble("GuarantyRate");
			dMarkIndex = rsInfo.getDouble("MarkIndex");
		}
		
		rsInfo.close();
		psInfo.close(); 
		
		// 获取新费率
		dNewExpense = getNewExponent(sSql, rs, sGuarantyArea, Sqlca);
		// 获取合同编号
		String sContractSerialNo = getBCSerialNo(sSql, Sqlca, sGuarantyID);
		// 获取本息
		dBalance = getBalance(sSql, rs, sContractSerialNo, Sqlca);
		// 新本次确认价值
		dConfirmValue = getConfirmValue(dChangeVaule, dNewExpense, dMarkIndex);
		// 控制累计确认价值
		dWholeConfirmValue = getWholeConfirmValue(sSql,sContractSerialNo,sGuarantyID,dConfirmValue,Sqlca);
		//新押品占用比例
		dNewGuarantyRate = getGuarantyRate(dBalance,dWholeConfirmValue);
		
		//主账务日期
		String sCurDeductDate = Sqlca.getString("select CurDeductDate from PLOAN_SETUP");
		//工作日期提取月份
		String sDay = sCurDeductDate.substring(0, 7);
		
		// 押品变化台帐
		String sNewSerialNo = DBFunction.getSerialNo("GUARANTY_CHANGE", "SerialNo",Sqlca);
		
		// The caller's auto-commit setting is saved so it can be put back after the explicit
		// commit below.
		boolean bOldAutoCommitState = Sqlca.conn.getAutoCommit();
		Sqlca.conn.setAutoCommit(false);
		// Status '0', ChangeType '01' and ChangeMethod '01' are fixed literals, and the numeric
		// values are bound as their String.valueOf text.
		PreparedStatement psInsert = Sqlca.conn.prepareStatement(" insert into GUARANTY_CHANGE (SerialNo,"
				+ "GuarantyID,OldConfirmValue,NewConfirmValue,Balance, Status,ChangeType,InputUserID,InputOrgID,ChangeDate,"
				+ "OldGuarantyRate,NewGuarantyRate, OldExponent,NewExponent,InputDate,"
				+ "InputConfirmValue,UpdateDate,ChangeMethod ) " + " VALUES(?,?,?,?,?,'0','01',?,?,?,?,?,?,?,?,?,?,'01')");
		psInsert.setString(1, sNewSerialNo);
		psInsert.setString(2, sGuarantyID);
		psInsert.setString(3, String.valueOf(dChangeVaule));
		psInsert.setString(4, String.valueOf(dConfirmValue));
		psInsert.setString(5, String.valueOf(dBalance));
		psInsert.setString(6, sUserID);
		psInsert.setString(7, sInputOrgID);
		// ChangeDate receives only the first seven characters of the accounting date from
		// PLOAN_SETUP, while InputDate and UpdateDate get the full value.
		psInsert.setString(8, sDay);
		psInsert.setString(9, String.valueOf(dGuarantyRate));
		psInsert.setString(10, String.valueOf(dNewGuarantyRate));
		// OldExponent is filled from the guaranty's MarkIndex and NewExponent from the area
		// expense rate, the same two numbers that getConfirmValue divides.
		psInsert.setString(11, String.valueOf(dMarkIndex));
		psInsert.setString(12, String.valueOf(dNewExpense));
		psInsert.setString(13, sCurDeductDate);
		// InputConfirmValue repeats the computed NewConfirmValue, so both columns start out equal.
		psInsert.setString(14, String.valueOf(dConfirmValue));
		psInsert.setString(15, sCurDeductDate);
		psInsert.executeUpdate();
		psInsert.close();
		// The commit happens before the old auto-commit mode is restored, so the row is committed
		// even when the caller had auto-commit off.
		Sqlca.conn.commit();
		Sqlca.conn.setAutoCommit(bOldAutoCommitState);
		return sNewSerialNo;
	}
	
	// 合同编号
	private String getBCSerialNo(String sSql, Transaction Sqlca,String sGuarantyID) throws Exception{
		// Finds the contract this guaranty is tied to through a GUARANTY_RELATIVE row of type
		// CBContractApply, with single quotes in the ID doubled.
		return DataConvert.toString(Sqlca.getString(" select ObjectNo from GUARANTY_RELATIVE GR where GR.ObjectType='CBContractApply' and GR.GuarantyID='" + sGuarantyID.replace("'", "''") + "'"));
	}

	// 新本次确认价值
	private double getConfirmValue(double dChangeVaule, double dNewExpense, double dMarkIndex){
		// Example: ReevaluateValue 100000, expense rate 0.8 and MarkIndex 2 give 100000 * 0.8 / 2
		// = 40000; a MarkIndex of 0 returns 0 instead of a double division result of Infinity or
		// NaN.
		if(dMarkIndex != 0){
			return dChangeVaule * dNewExpense / dMarkIndex;
		}else{
			return 0;
		}
	}
	
	// 新押品占用比例
	private double getGuarantyRate(double dBalance, double dWholeConfirmValue){
		// Example: balance 60000 against a contract-wide confirmed value of 120000 gives 0.5; a
		// zero denominator returns 0.
		if(dWholeConfirmValue != 0){
			return dBalance/dWholeConfirmValue;
		}else{
			return 0;
		}
	}

	// 串包信用证的总确认价值（本次确认价值＋其他评估通过的押品的累计确认价值）
	private double getWholeConfirmValue(String sSql,String sContractSerialNo,String sGuarantyID, double dConfirmValue,Transaction Sqlca) throws Exception{		
		// Sums ReevaluateValue over the contract's other guaranties of type 020010 or 020030,
		// excluding this one, then adds this guaranty's new confirmed value, e.g. 80000 + 40000 =
		// 120000.
		return  Sqlca.getDouble(" select sum( GI.ReevaluateValue ) from GUARANTY_INFO GI,  GUARANTY_RELATIVE GR, BUSINESS_CONTRACT BC " +
				" where GI.GuarantyID = GR.GuarantyID and GR.ObjectType = 'CBContractApply' and GI.GuarantyType in ('020010','020030') " +
				" and GR.ObjectNo = BC.SerialNo and BC.SerialNo ='"+sContractSerialNo+"'"+
				" and GI.GuarantyID <> '"+ sGuarantyID.replace("'", "''") +"'") + dConfirmValue;
	}
	
	// 获取新费用率
	private double getNewExponent(String sSql, ASResultSet rs, String sGuarantyArea, Transaction Sqlca) throws Exception{
		// The expense rate is the Attribute2 column of the AreaCode code item whose ItemNo equals
		// the guaranty's area.
		String sExpenseSql = " select Attribute2 from CODE_LIBRARY where CodeNo='AreaCode' " + "and ItemNo ='" + sGuarantyArea + "'";
		ASResultSet rsExpense = Sqlca.getASResultSet(sExpenseSql);
		Double dNewExpense = 0.0;
		// With no matching code item the rate stays 0.0, which makes the new confirmed value 0.
		if (rsExpense.next()) {
			if(rsExpense.getString("Attribute2") == null){
				Double.valueOf(0.0);
			}
			dNewExpense = DataConvert.toDouble(rsExpense.getString("Attribute2"));
		}
		// Closing the result set's statement releases the lookup's database resources before
		// returning.
		rsExpense.getStatement().close(); 
		return dNewExpense;
	}
	
	// 获取本息
	private double getBalance(String sSql, ASResultSet rs, String sContractSerialNo, Transaction Sqlca) throws Exception{
		// The balance is the contract's normal balance plus its overdue balance, summed over all
		// LOAN_BALANCE rows.
		String sBalanceSql = " select sum(NormalBalance)+sum(OverDueBalance) from LOAN_BALANCE  where ContractSerialNo = '" + sContractSerialNo + "'";
		return Sqlca.getDouble(sBalanceSql);
	}
}

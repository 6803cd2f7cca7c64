/*
 * Maps rows of the Acct_Fee_Info table to fee objects and works out fee amounts from them. Static
 * helpers read one row by serial number, insert a new row, look up a fee type's delay flag, and
 * turn a LoanBalance's fee list into amounts by calculation type: "01" is a fixed amount, "02" a
 * percentage of the business sum, "03" a percentage of the normal balance. Instance methods keep
 * their prepared statements and result sets in fields. updateStatus and updateEndDate queue
 * updates on the shared psSqlUpdateStatus, which run when the next such call replaces it or when
 * executeBatch is called. close releases whatever is still held.
 */
package com.velvora.account.entity;

import com.velvora.account.exception.LoanException;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 贷款费用
 */
public class AcctFeeInfo implements LoanObject {
	private String SerialNo;
	private String ObjectNo;
	private String ObjectType;
	private String FeeType;
	/**
	 * Percentage value: 0.5 means 0.5%, so every calculation divides it by 100.
	 */
	private double FeeProportior;
	private String FeePaymentType;
	private String FeeCalType;
	private String FeeChargeFlag;
	private String FeeAccountNo;
	/**
	 * Fixed amount used by calculation type "01"; initFeeBalance overwrites it with the computed
	 * amount.
	 */
	private double FeeBalance;
	/**
	 * insertAcctFeeInfo stores "21" here when the input map gives no value.
	 */
	private String FeeDefualtDate;
	private String OriginationFeeDelay;
	private String InputUserID;
	private String InputOrgID;
	private String InputDate;
	private String SegEndDate;
	private String SegBeginDate;
	private String FeeEndDate;
	private String FeeMFOrgID;
	private String FeeAccountName;// 划款账号名称
	private String Currency;
	private String BankFlag;
	private String PayMethod;
	private String Status; //0：正常，1：已拆分，2：已结清，3：已核销，4：买断，5：减免，6：免息免费，7：贴息，8：客户已还款 9：业务终止11:结构化匹配
	private String IsIntermediaryFee; //贷款当前费用是否为中间业务收入  0：否，1：是
	/**
	 * Neither reader method nor insertAcctFeeInfo touches this field; only callers set it.
	 */
	private String transSerialNo;// 流水号（还款用）
	
	private String sqlUpdateAcctFeeInfo;
	private String sqlFeeList;
	private String sqlSelectAcctFeeInfo;
	private String SqlUpdateStatus;

	/**
	 * The two update statements are set back to null once their methods finish normally, so
	 * executeBatch and close only see statements that are still pending.
	 */
	private PreparedStatement psUpdateAcctFeeInfo = null;
	private PreparedStatement psSelectAcctFeeInfo = null;
	private PreparedStatement psSelectFeeList = null;
	private PreparedStatement psSqlUpdateStatus = null;
	private ResultSet rsSelect = null;
	private ResultSet rsSelectFeeList = null;


	/**
	 * Returns null when no row matches, and uses only the first matching row. The serial number
	 * comes from the argument, not from the column.
	 */
	public static AcctFeeInfo createAcctFeeInfo(String serialNo,Connection atConn)throws Exception{
		AcctFeeInfo tAFInfo = null;
		PreparedStatement pstmt = atConn.prepareStatement(" select * from Acct_Fee_Info where serialNo = ? ");
		pstmt.setString(1, serialNo);
		ResultSet rs = pstmt.executeQuery();
		if(rs.next()){
			tAFInfo = new AcctFeeInfo();
			tAFInfo.setSerialNo(serialNo);
			tAFInfo.setObjectNo(rs.getString("ObjectNo"));
			tAFInfo.setObjectType(rs.getString("ObjectType"));
			tAFInfo.setFeeType(rs.getString("FeeType"));
			tAFInfo.setFeeProportior(rs.getDouble("FeeProportior"));
			tAFInfo.setFeePaymentType(rs.getString("FeePaymentType"));
			tAFInfo.setFeeCalType(rs.getString("FeeCalType"));
			tAFInfo.setFeeChargeFlag(rs.getString("FeeChargeFlag"));
			tAFInfo.setFeeAccountNo(rs.getString("FeeAccountNo"));
			tAFInfo.setFeeBalance(rs.getDouble("FeeBalance"));
			tAFInfo.setFeeDefualtDate(rs.getString("FeeDefualtDate"));	
			tAFInfo.setOriginationFeeDelay(rs.getString("OriginationFeeDelay"));
			tAFInfo.setInputUserID(rs.getString("InputUserID"));
			tAFInfo.setInputOrgID(rs.getString("InputOrgID"));
			tAFInfo.setInputDate(rs.getString("InputDate"));
			tAFInfo.setSegEndDate(rs.getString("SegEndDate"));
			tAFInfo.setSegBeginDate(rs.getString("SegBeginDate"));
			tAFInfo.setFeeEndDate(rs.getString("FeeEndDate"));
			tAFInfo.setFeeMFOrgID(rs.getString("FeeMFOrgID"));
			tAFInfo.setFeeAccountName(rs.getString("FeeAccountName"));
			tAFInfo.setCurrency(rs.getString("Currency"));
			tAFInfo.setBankFlag(rs.getString("BankFlag"));
			tAFInfo.setPayMethod(rs.getString("PayMethod"));
			tAFInfo.setStatus(rs.getString("Status"));
			tAFInfo.setIsIntermediaryFee(rs.getString("IsIntermediaryFee"));
		}
		rs.close();
		pstmt.close();
		return tAFInfo;
	}
	
	/**
	 * Prepares psSelectFeeList only on the first call on this instance, so later calls reuse that
	 * statement and its original connection. The connection passed later is ignored. The result
	 * set stays open in rsSelectFeeList until close(). Returns an empty list when nothing matches.
	 */
	public ArrayList<AcctFeeInfo> createAcctFeeInfoList(String objectNo,String objectType,Connection atConn)throws Exception{
		ArrayList<AcctFeeInfo> atLaai = new ArrayList<AcctFeeInfo>();
		
		AcctFeeInfo tAcctFeeInfo = null;
		sqlFeeList = " SELECT * FROM ACCT_FEE_INFO WHERE OBJECTNO = ? AND OBJECTTYPE = ?";
		rsSelectFeeList = null;
		if(psSelectFeeList == null)psSelectFeeList = atConn.prepareStatement(sqlFeeList);
		psSelectFeeList.setString(1, objectNo);
		psSelectFeeList.setString(2, objectType);
		rsSelectFeeList = psSelectFeeList.executeQuery();
		while(rsSelectFeeList.next()){
			tAcctFeeInfo = new AcctFeeInfo();
			//赋值
			tAcctFeeInfo.setSerialNo(rsSelectFeeList.getString("SerialNo"));
			tAcctFeeInfo.setObjectNo(rsSelectFeeList.getString("ObjectNo"));
			tAcctFeeInfo.setObjectType(rsSelectFeeList.getString("ObjectType"));
			tAcctFeeInfo.setFeeType(rsSelectFeeList.getString("FeeType"));
			tAcctFeeInfo.setFeeProportior(rsSelectFeeList.getDouble("FeeProportior"));
			tAcctFeeInfo.setFeePaymentType(rsSelectFeeList.getString("FeePaymentType"));
			tAcctFeeInfo.setFeeCalType(rsSelectFeeList.getString("FeeCalType"));
			tAcctFeeInfo.setFeeChargeFlag(rsSelectFeeList.getString("FeeChargeFlag"));
			tAcctFeeInfo.setFeeAccountNo(rsSelectFeeList.getString("FeeAccountNo"));
			tAcctFeeInfo.setFeeBalance(rsSelectFeeList.getDouble("FeeBalance"));
			tAcctFeeInfo.setFeeDefualtDate(rsSelectFeeList.getString("FeeDefualtDate"));	
			tAcctFeeInfo.setOriginationFeeDelay(rsSelectFeeList.getString("OriginationFeeDelay"));
			tAcctFeeInfo.setInputUserID(rsSelectFeeList.getString("InputUserID"));
			tAcctFeeInfo.setInputOrgID(rsSelectFeeList.getString("InputOrgID"));
			tAcctFeeInfo.setInputDate(rsSelectFeeList.getString("InputDate"));
			tAcctFeeInfo.setSegEndDate(rsSelectFeeList.getString("SegEndDate"));
			tAcctFeeInfo.setSegBeginDate(rsSelectFeeList.getString("SegBeginDate"));
			tAcctFeeInfo.setFeeEndDate(rsSelectFeeList.getString("FeeEndDate"));
			tAcctFeeInfo.setFeeMFOrgID(rsSelectFeeList.getString("FeeMFOrgID"));
			tAcctFeeInfo.setFeeAccountName(rsSelectFeeList.getString("FeeAccountName"));
			tAcctFeeInfo.setCurrency(rsSelectFeeList.getString("Currency"));
			tAcctFeeInfo.setBankFlag(rsSelectFeeList.getString("BankFlag"));
			tAcctFeeInfo.setPayMethod(rsSelectFeeList.getString("PayMethod"));
			tAcctFeeInfo.setStatus(rsSelectFeeList.getString("Status"));
			tAcctFeeInfo.setIsIntermediaryFee(rsSelectFeeList.getString("IsIntermediaryFee"));
			//加入到费用集合
			atLaai.add(tAcctFeeInfo);
		}
		return atLaai;
	}

	/**
	 * 通过账户余额实例,获得其包含的费用，并获得费用值（根据费用类型与计算方式）。
	 * @param atLoanBalance
	 * @return 费用类型对应的费用金额，无费用列表时为null
	 * @throws Exception
	 */
	public static HashMap<String,Double> calFeeAmt(LoanBalance atLoanBalance)throws Exception {
		// Returns null when the loan has no fee list, and an empty map when the list is empty.
		// Fees sharing a type overwrite each other, so the last one in the list wins. Example:
		// type "02" with proportion 0.5 and business sum 100000 gives 100000*0.5/100 = 500.00. An
		// unknown calculation type on any fee throws.
		HashMap<String,Double> tHFInfo = null;
		ArrayList<AcctFeeInfo> tLAIList = atLoanBalance.getFeeList();
		if (tLAIList != null) {
			tHFInfo = new HashMap<String, Double>();
			for (AcctFeeInfo tAFInfo : tLAIList) {
				String tFeeCode = tAFInfo.getFeeType();//费用类型
				String tFeeCaltype = tAFInfo.getFeeCalType();//计算方式
				double tFee_Proportior = tAFInfo.getFeeProportior();//比例
				double tFee_Balance = tAFInfo.getFeeBalance();//金额
				double tLoanCapital = atLoanBalance.getBusinessSum();
				double tFeeAmt = calFeeAmt(tFeeCaltype,tFee_Proportior,tFee_Balance,
						atLoanBalance.getNormalBalance(),tLoanCapital);
				tHFInfo.put(tFeeCode, tFeeAmt);
			}
		}
		return tHFInfo;
	}

	/**
	 * 获得指定费用代码的费用金额，如果存在就返回
	 * @param feeCode 费用代码
	 * @return double 费用的金额
	 */
	public static double getFeeAmtByFeeCode(LoanBalance atLoanBalance,String feeCode)
	throws Exception
	{
		// Rebuilds the whole fee map on each call. Any fee with a bad calculation type therefore
		// throws, even when it is not the one asked for. Returns 0 when there is no list or the
		// code is absent.
		double tFeeAmt = 0d;
		HashMap<String,Double> tMapFeeAmt = calFeeAmt(atLoanBalance);
		if(tMapFeeAmt != null && tMapFeeAmt.size() > 0){
			Double tValue = tMapFeeAmt.get(feeCode);
			if(tValue != null) tFeeAmt = tValue;
		}
		return tFeeAmt;
	}

	/**
	 * 按贷款金额与天数计算费用金额（每30天按2%计）
	 * @param loanAmount 贷款金额
	 * @param days 天数
	 * @return double 费用的金额
	 * @throws Exception
	 */
	public static double getFeeAmtByMoneyCode(double loanAmount,int days)
			throws Exception {
		double tFeeAmt = 0d;
			// Example: 10000*0.02*45/30 = 300.00, rounded to two decimals.
			tFeeAmt = NumberTools.round(loanAmount*0.02*days/30, 2);
		
		return tFeeAmt;
	}
	/**
	 * 获得指定费用代码的费用的费率，如果存在就返回
	 * @param feeCode 费用代码
	 * @return double 费用的费率
	 */
	public static double getFeeRateByFeeCode(LoanBalance atLoanBalance,String feeCode)throws Exception{
		// Matches the fee type without regard to case; the last match wins. A proportion of 0.5 is
		// returned as 0.005, and 0 is returned when nothing matches.
		double tFeeRate = 0d;
		ArrayList<AcctFeeInfo> tLAIList = atLoanBalance.getFeeList();
		if(tLAIList != null && tLAIList.size()>0){
			for(AcctFeeInfo tAFInfo : tLAIList){
				if(tAFInfo.getFeeType().equalsIgnoreCase(feeCode))tFeeRate=tAFInfo.getFeeProportior()/100;
			}
		}
		return tFeeRate;
	}
	
	/**
	 * 将通过收费方式查询出来的数据合计为总费用（通用）。
	 * @param atLoanBalance
	 * @param feePaymentType
	 * @return
	 * @throws Exception
	 */
	public static double getFeeAmtByType(LoanBalance atLoanBalance,String feePaymentType)throws Exception{
		// Payment type must match exactly, case included. Example: a type "01" fee of 200 and a
		// type "02" fee of 0.5% on a 100000 business sum both matching gives 200 + 500 = 700.
		double tFeeAmt = 0d;
		ArrayList<AcctFeeInfo> tLAIList = atLoanBalance.getFeeList();
		if(tLAIList != null){
			for(AcctFeeInfo tAFInfo : tLAIList){
				if(tAFInfo.getFeePaymentType().equals(feePaymentType)){
					tFeeAmt += calFeeAmt(tAFInfo.getFeeCalType(),tAFInfo.getFeeProportior(),
							tAFInfo.getFeeBalance(),atLoanBalance.getNormalBalance(),atLoanBalance.getBusinessSum());
				}
			}
		}
		return tFeeAmt;
	}
	
	/**
	 * 根据计算方式获得其对应的金额。
	 * @param FeeCalType 计算方式
	 * 			01 实收金额
	 * 			02 贷款金额 * 收费 / 100
	 * 			03 账户余额 * 收费 / 100
	 * @param FeeProportior 收费 0.5  表示 0.5%
	 * @param FeeBalance 实收金额
	 * @param tLoanBalance 账户余额
	 * @param tBusinessSum 贷款金额
	 * @return 
	 */
	private static double calFeeAmt(String FeeCalType,double FeeProportior,double FeeBalance,double tLoanBalance,double tBusinessSum)
	throws Exception
	{
		// Types "02" and "03" are rounded to two decimals; type "01" returns the stored amount as
		// is. Example: type "03", proportion 0.5, balance 20000 gives 100.00.
		double tReturn = 0d;
		if(FeeCalType.equals("01")){
			tReturn = FeeBalance;
		}else if(FeeCalType.equals("02")){
			tReturn = NumberTools.round(tBusinessSum*FeeProportior/100,2);//按贷款金额计算
		}else if(FeeCalType.equals("03")){
			tReturn = NumberTools.round(tLoanBalance*FeeProportior/100,2);//按账户余额计算
		}else{
			throw new Exception("不正确的计算方式!");
		}
		return tReturn;
	}
	/**
	 * 插入费用信息
	 */
	public static void insertAcctFeeInfo(HashMap<String,String> tMapFeeInfo,Connection atConn)throws Exception{
		// The serial number is drawn through a separate Transaction that is disconnected right
		// away, while the insert itself runs on atConn.
		Transaction sqlca = StringTools.getSqlca();
		String BusinessDate = SystemConfig.getBusinessDate(atConn);
		String SerialNo = DBFunction.getSerialNo("Acct_Fee_Info", "SerialNo", "FY", sqlca);
		sqlca.disConnect();
		PreparedStatement ps = atConn.prepareStatement("Insert Into Acct_Fee_Info(" +
				"SerialNo,ObjectNo,ObjectType,FeeType,FeePaymentType," +
				" FeeCalType,FeeChargeFlag,FeeAccountNo,FeeBalance,FeeDefualtDate," +
				" OriginationFeeDelay,InputUserID,InputOrgID,InputDate,SegBeginDate," +
				" FeeAccountName,Currency,BankFlag,Status) " +
				" VALUES(?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?, ?,?,?,?)");
		String FeeDefualtDate = DataConvert.toString(tMapFeeInfo.get("FeeDefualtDate"));
		// An empty default date is replaced with "21" before binding.
		if("".equals(FeeDefualtDate))FeeDefualtDate = "21";
		ps.setString(1,SerialNo); 
		ps.setString(2, tMapFeeInfo.get("ObjectNo"));
		// ObjectType is fixed here, so any ObjectType in the map is not used.
		ps.setString(3, "SWPutOutApply");
		ps.setString(4, tMapFeeInfo.get("FeeType"));
		ps.setString(5, tMapFeeInfo.get("FeePaymentType"));
		ps.setString(6, tMapFeeInfo.get("FeeCalType"));
		ps.setString(7, tMapFeeInfo.get("FeeChargeFlag"));
		ps.setString(8, tMapFeeInfo.get("FeeAccountNo"));
		// FeeBalance must be present and numeric: Double.valueOf throws on null or unparsable text
		// before anything is written.
		ps.setDouble(9, Double.valueOf(tMapFeeInfo.get("FeeBalance")));
		ps.setString(10, FeeDefualtDate);
		ps.setString(11, tMapFeeInfo.get("OriginationFeeDelay"));
		ps.setString(12, tMapFeeInfo.get("InputUserID"));
		ps.setString(13,tMapFeeInfo.get("InputOrgID"));
		// InputDate and SegBeginDate (slots 14 and 15) both take the system business date.
		ps.setString(14,BusinessDate);
		ps.setString(15,BusinessDate);
		ps.setString(16,tMapFeeInfo.get("FeeAccountName"));
		ps.setString(17,tMapFeeInfo.get("Currency"));
		ps.setString(18,tMapFeeInfo.get("BankFlag"));
		// New fees start in status "0", normal in the Status field's list.
		ps.setString(19,"0");
		ps.addBatch();
		ps.executeBatch();
		ps.close();
	}
	/**
	 * 查询费用类型的延迟标志（Attribute1）
	 * @param FeeCode
	 * @param atConn
	 * @return
	 * @throws Exception
	 */
	public static String getFeeDelayFlag(String FeeCode,Connection atConn)throws Exception{
		// Returns "" when no in-use LoanFeeType code matches; if several rows match, the last one
		// read wins.
		String tFeeDelayFlag = "";
		PreparedStatement ps = atConn.prepareStatement("select Attribute1 from code_library where codeno='LoanFeeType' and isinuse='1' and itemno = ?");
		ps.setString(1, FeeCode);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			tFeeDelayFlag = rs.getString("Attribute1");
		}
		rs.close();
		ps.close();
		return tFeeDelayFlag;
	}
	
	
	/**
	 *  计算费用账的费用
	 * @param PaymentSerialNo
	 * @param LoanBalance
	 * @param atConn
	 * @return
	 */
	public  double CalFeeBalance(String PaymentSerialNo,double LoanBalance,Connection atConn)throws Exception{
		// Only fees with FeePaymentType '01' are read. The result is the value from the last row
		// read, or 0 when none match.
		sqlSelectAcctFeeInfo = "Select FeeCalType,FeeProportior,FeeBalance from Acct_Fee_Info where SerialNo = ? and FeePaymentType = '01'";
		double tFinalBlance = 0d;
		try {
		psSelectAcctFeeInfo = atConn.prepareStatement(sqlSelectAcctFeeInfo);
		psSelectAcctFeeInfo.setString(1, PaymentSerialNo);
		rsSelect = psSelectAcctFeeInfo.executeQuery();
		while (rsSelect.next()) 
		{
			// initFeeBalance writes into this object's FeeBalance, and getFeeBalance reads it
			// back. For a calculation type other than 01 to 03, the balance this object already
			// held is returned.
			initFeeBalance(DataConvert.toString(rsSelect.getString("FeeCalType")), rsSelect.getDouble("FeeProportior"), rsSelect.getDouble("FeeBalance"), LoanBalance);	
			tFinalBlance = getFeeBalance();
		}
		}catch(Exception ex){
			// Exceptions are printed here and rethrown.
			if(psSelectAcctFeeInfo != null) psSelectAcctFeeInfo.close();
			if(rsSelect != null) rsSelect.close();
			// Nulling the fields after closing keeps close() from closing them a second time.
			psSelectAcctFeeInfo = null;
			rsSelect = null;
			ex.printStackTrace();
			throw ex;
		}
		rsSelect.close();
		psSelectAcctFeeInfo.close();
		rsSelect = null;
		psSelectAcctFeeInfo = null;
		return tFinalBlance;
	}
	/**
	 * Stores the computed fee in this object's FeeBalance. Types "02" and "03" both use the
	 * LoanBalance argument. Example: proportion 0.5 with 20000 gives 100.00. Any other type leaves
	 * FeeBalance unchanged.
	 */
	public void initFeeBalance(String FeeCalType,double FeeProportior,double FeeBalance,double LoanBalance){
		if(FeeCalType.equals("01")){
			setFeeBalance(FeeBalance);
		}else if(FeeCalType.equals("02")){
			setFeeBalance(NumberTools.round(LoanBalance*FeeProportior/100,2));
		}else if(FeeCalType.equals("03")){
			setFeeBalance(NumberTools.round(LoanBalance*FeeProportior/100,2));
		}
	}
	/**
	 * 更新费用信息中的费用账余额
	 * @param SerialNo
	 * @param FeeBalance
	 * @param atConn
	 * @throws Exception
	 */
	public void updateFeeBalance(String SerialNo,double FeeBalance,Connection atConn)throws Exception{
		sqlUpdateAcctFeeInfo = "update Acct_Fee_Info set FeeBalance = ? where serialNo = ?";
		psUpdateAcctFeeInfo = atConn.prepareStatement(sqlUpdateAcctFeeInfo);
		// The balance is bound as text from String.valueOf, so 100 is sent as "100.0".
		psUpdateAcctFeeInfo.setString(1, String.valueOf(FeeBalance));
		psUpdateAcctFeeInfo.setString(2, SerialNo);
		psUpdateAcctFeeInfo.addBatch();
		// The one-row batch runs at once, so no update stays pending for executeBatch.
		psUpdateAcctFeeInfo.executeBatch();
		psUpdateAcctFeeInfo.close();
		psUpdateAcctFeeInfo = null;
	}
	/**
	 * 更新费用信息状态
	 * @param SerialNo
	 * @param atConn
	 * @throws Exception
	 */
	public void updateStatus(String SerialNo,Connection atConn)throws Exception{
		SqlUpdateStatus = "update Acct_Fee_Info set Status = '1' where serialNo = ?";
		// Each call here or in updateEndDate first runs and closes the updates queued on the
		// previous statement, then replaces psSqlUpdateStatus with a new statement.
		flushStatusBatch();
		psSqlUpdateStatus = atConn.prepareStatement(SqlUpdateStatus);
		psSqlUpdateStatus.setString(1, SerialNo);
		psSqlUpdateStatus.addBatch();
	}
	/**
	 * 更新费用信息截止日期
	 * @param SerialNo
	 * @param FeeEndDate
	 * @param atConn
	 * @throws Exception
	 */
	public void updateEndDate(String SerialNo,String FeeEndDate,Connection atConn)throws Exception{
		SqlUpdateStatus = "update Acct_Fee_Info set FeeEndDate = ? where serialNo = ?";
		flushStatusBatch();
		psSqlUpdateStatus = atConn.prepareStatement(SqlUpdateStatus);
		psSqlUpdateStatus.setString(1, FeeEndDate);
		psSqlUpdateStatus.setString(2, SerialNo);
		psSqlUpdateStatus.addBatch();
	}
	/**
	 * Skips a statement that close() has already closed, so queued work is not run twice and a
	 * closed statement is not used.
	 */
	private void flushStatusBatch() throws Exception {
		if(psSqlUpdateStatus != null && !psSqlUpdateStatus.isClosed()){
			psSqlUpdateStatus.executeBatch();
			psSqlUpdateStatus.close();
		}
	}
	/**
	 * executeBatch must run before close, because close closes psSqlUpdateStatus and this method
	 * does not check isClosed. After normal returns from updateFeeBalance and CalFeeBalance, only
	 * psSqlUpdateStatus usually has queued work.
	 */
	public void executeBatch()throws Exception,LoanException {
		if(psUpdateAcctFeeInfo != null) psUpdateAcctFeeInfo.executeBatch();
		if(psSelectAcctFeeInfo != null) psSelectAcctFeeInfo.executeBatch();
		if(psSqlUpdateStatus != null) psSqlUpdateStatus.executeBatch();
	}
	public void close()throws Exception,LoanException {
		if(psUpdateAcctFeeInfo != null) psUpdateAcctFeeInfo.close();
		if(psSelectAcctFeeInfo != null) psSelectAcctFeeInfo.close();
		if(psSqlUpdateStatus != null) psSqlUpdateStatus.close();
		if(psSelectFeeList != null) psSelectFeeList.close();
		if(rsSelect != null) rsSelect.close();
		if(rsSelectFeeList != null) rsSelectFeeList.close();
	}
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getObjectNo() {
		return ObjectNo;
	}
	public void setObjectNo(String objectNo) {
		ObjectNo = objectNo;
	}
	public String getObjectType() {
		return ObjectType;
	}
	public void setObjectType(String objectType) {
		ObjectType = objectType;
	}
	public String getFeeType() {
		return FeeType;
	}
	public void setFeeType(String feeType) {
		FeeType = feeType;
	}
	public double getFeeProportior() {
		return FeeProportior;
	}
	public void setFeeProportior(double feeProportior) {
		FeeProportior = feeProportior;
	}
	public String getFeePaymentType() {
		return FeePaymentType;
	}
	public void setFeePaymentType(String feePaymentType) {
		FeePaymentType = feePaymentType;
	}
	public String getFeeCalType() {
		return FeeCalType;
	}
	public void setFeeCalType(String feeCalType) {
		FeeCalType = feeCalType;
	}
	public String getFeeChargeFlag() {
		return FeeChargeFlag;
	}
	public void setFeeChargeFlag(String feeChargeFlag) {
		FeeChargeFlag = feeChargeFlag;
	}
	public String getFeeAccountNo() {
		return FeeAccountNo;
	}
	public void setFeeAccountNo(String feeAccountNo) {
		FeeAccountNo = feeAccountNo;
	}
	public double getFeeBalance() {
		return FeeBalance;
	}
	public void setFeeBalance(double feeBalance) {
		FeeBalance = feeBalance;
	}
	public String getFeeDefualtDate() {
		return FeeDefualtDate;
	}
	public void setFeeDefualtDate(String feeDefualtDate) {
		FeeDefualtDate = feeDefualtDate;
	}
	public String getOriginationFeeDelay() {
		return OriginationFeeDelay;
	}
	public void setOriginationFeeDelay(String originationFeeDelay) {
		OriginationFeeDelay = originationFeeDelay;
	}
	public String getInputUserID() {
		return InputUserID;
	}
	public void setInputUserID(String inputUserID) {
		InputUserID = inputUserID;
	}
	public String getInputOrgID() {
		return InputOrgID;
	}
	public void setInputOrgID(String inputOrgID) {
		InputOrgID = inputOrgID;
	}
	public String getInputDate() {
		return InputDate;
	}
	public void setInputDate(String inputDate) {
		InputDate = inputDate;
	}
	public String getSegEndDate() {
		return SegEndDate;
	}
	public void setSegEndDate(String segEndDate) {
		SegEndDate = segEndDate;
	}
	public String getSegBeginDate() {
		return SegBeginDate;
	}
	public void setSegBeginDate(String segBeginDate) {
		SegBeginDate = segBeginDate;
	}
	public String getFeeEndDate() {
		return FeeEndDate;
	}
	public void setFeeEndDate(String feeEndDate) {
		FeeEndDate = feeEndDate;
	}
	public String getFeeMFOrgID() {
		return FeeMFOrgID;
	}
	public void setFeeMFOrgID(String feeMFOrgID) {
		FeeMFOrgID = feeMFOrgID;
	}
	public String getFeeAccountName() {
		return FeeAccountName;
	}
	public void setFeeAccountName(String feeAccountName) {
		FeeAccountName = feeAccountName;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getBankFlag() {
		return BankFlag;
	}
	public void setBankFlag(String bankFlag) {
		BankFlag = bankFlag;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getTransSerialNo() {
		return transSerialNo;
	}
	public void setTransSerialNo(String transSerialNo) {
		this.transSerialNo = transSerialNo;
	}
	public String getPayMethod() {
		return PayMethod;
	}
	public void setPayMethod(String payMethod) {
		PayMethod = payMethod;
	}
	public String getIsIntermediaryFee() {
		return IsIntermediaryFee;
	}
	public void setIsIntermediaryFee(String isIntermediaryFee) {
		IsIntermediaryFee = isIntermediaryFee;
	}
	
}

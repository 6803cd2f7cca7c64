/*
 * Registers loan repayments: each entry point reads the loan's unpaid LoanBack_Status rows, turns
 * each row into a BackBill holding the amounts still owed and zero paid amounts, and hands the
 * list to SplitTools.DataSplit. Each returned bill whose paid amounts add up to more than zero is
 * inserted and then booked through TransScheduler, or through TransferLoanRepaySecond for
 * transferred loans, with a code chosen from the loan's TransModle or LoanStatus. The instance
 * fields deductDate and BatchSerialNo are shared between entry points and the two private bill
 * builders, so their values carry over from one call to the next on the same instance. The two
 * transferred-loan methods also return a net collected amount. updateLoanBackStatus merges
 * imported penalty and compound interest into one schedule period, and the static SetInputPara
 * overloads fill AttributeField maps.
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.ClInfoPConfig;
import com.velvora.account.entity.LoanBackStatus;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.sysconfig.BusinessTypeConfig;
import com.velvora.account.sysconfig.LedgerSubjectConfig;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.SplitTools;
import com.velvora.are.ARE;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every repayment method builds its bills through one of the two private builders near the end of
 * the class, and both builders read the two fields below, so any field value a method needs must
 * be set before its schedule query runs.
 */
public class TransRepayLoan {
	
	/**
	 * Refreshed from SystemConfig.getBusinessDate by RepayLoanAcc and both RepayZRDK methods on
	 * every call, and by RepayLoanStermMulAcc and the four-argument RepayLoanMulAcc when hashPara
	 * has no "deductAmt" key; other methods read what an earlier call left, or the initial value.
	 * It becomes each bill's default AccDate, the Paydate bound in several queries and the date
	 * passed to accounting calls.
	 */
	private String deductDate = "";         //扣款日期
	/**
	 * Set only by overloads that take aBatchSerialNo and stamped on every bill by the builders;
	 * overloads without that argument reuse whatever value was last set on this instance.
	 */
	private String BatchSerialNo = "";      //借据批次流水号
	
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate, String aUserID,
			                    String TransCode,String sterm,String aBatchSerialNo,Connection connection) throws Exception{
		// The field has to be assigned before delegating because the builders read it while each
		// bill is created; the delegate sets no TransChannel on the bills.
		BatchSerialNo = aBatchSerialNo;
		RepayLoanMulAcc(aBalance, hashPara, aAccDate,aUserID,TransCode,sterm,connection);
	}
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate, String aUserID,
			                    String TransCode,String sterm,String aBatchSerialNo,String aTransChannel,Connection connection) throws Exception{
		// Loads the loan's unpaid rows due on or before aAccDate, limited to period sterm when
		// TransModle is 3 or 4, builds a type-20 bill for each row stamped with aAccDate, aUserID
		// and aTransChannel, and then inserts and books each bill that the split gives money to.
		BatchSerialNo = aBatchSerialNo;
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		String sql = "";
		
		// This TransModle test and the one before binding have to stay identical: the
		// period-filtered query has three placeholders and the other has two, so branches that
		// disagreed would bind values to the wrong positions or leave one unset.
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			sql = " select * from LoanBack_Status where PayOffFlag = '0' and Paydate <= ? and Sterm=?  and PutOutNo = ? "+
			      "order by STerm ";
		}else {
			sql = " select * from LoanBack_Status where  PayOffFlag = '0' and Paydate <= ? and PutOutNo = ? "+
                  "order by STerm ";
		}
		psmt = connection.prepareStatement(sql);
		// Example: TransModle "3" binds aAccDate, sterm and PutOutNo to positions 1 to 3;
		// TransModle "1" binds aAccDate and PutOutNo to positions 1 and 2.
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			psmt.setString(1, aAccDate);
			psmt.setString(2, sterm);
			psmt.setString(3, aBalance.getPutOutNo());
		}else {
			psmt.setString(1, aAccDate);
			psmt.setString(2, aBalance.getPutOutNo());
		}
		rs = psmt.executeQuery();
		// Rows arrive ordered by STerm, so the list handed to the split is in period order.
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			// Replaces the AccDate the builder took from deductDate, so these bills carry the
			// caller's accounting date.
			vBack.setAccDate(aAccDate);
			vBack.setAccUser(aUserID);
			vBack.setTransChannel(aTransChannel);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill, hashPara);
		// DataSplit receives the bills together with the hashPara amounts, and only the list it
		// returns is considered for insertion.
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			// The builder starts all twelve of these paid amounts at zero, so the sum is positive
			// only for a bill the split gave money to; a bill that receives nothing is neither
			// inserted nor booked.
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				// Open, queue, execute and close have to run in this order; the accounting call
				// comes after the insert and is passed this bill's BillNo.
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				// TransModle 2, 3 or 4 books code 2401, and 1 or 5 books code 2001; any other
				// value inserts the bill but makes no accounting call. Example: "5" gives 2001,
				// "6" gives none. The date passed is the deductDate field, not aAccDate.
				if (!"2".equals(aBalance.getTransModle()) && !"3".equals(aBalance.getTransModle()) && !"4".equals(aBalance.getTransModle())) {
					if ("1".equals(aBalance.getTransModle()) || "5".equals(aBalance.getTransModle())) {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理
					}
				}else {
					new TransScheduler(connection).HandTransScheduler("2401", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAccAmout(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate, String aUserID,
			                    String TransCode,String sterm,String aBatchSerialNo,String aTransChannel,Connection connection) throws Exception{
		// Same flow as the nine-argument RepayLoanMulAcc, except that bills are built by
		// CalcBackBillTempAmout and so carry bill type 32.
		BatchSerialNo = aBatchSerialNo;
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		String sql = "";
		
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			sql = " select * from LoanBack_Status where PayOffFlag = '0' and Paydate <= ? and Sterm=?  and PutOutNo = ? "+
			      "order by STerm ";
		}else {
			sql = " select * from LoanBack_Status where  PayOffFlag = '0' and Paydate <= ? and PutOutNo = ? "+
                  "order by STerm ";
		}
		psmt = connection.prepareStatement(sql);
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			psmt.setString(1, aAccDate);
			psmt.setString(2, sterm);
			psmt.setString(3, aBalance.getPutOutNo());
		}else {
			psmt.setString(1, aAccDate);
			psmt.setString(2, aBalance.getPutOutNo());
		}
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTempAmout(aBalance, vBack,rs, connection);
			vBack.setAccDate(aAccDate);
			vBack.setAccUser(aUserID);
			vBack.setTransChannel(aTransChannel);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill, hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				// Here only TransModle 5 books anything, with code 2202; for every other mode the
				// bill is inserted with no accounting call.
				if ("5".equals(aBalance.getTransModle())) {
					new TransScheduler(connection).HandTransScheduler("2202", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate, String aUserID,
                        String TransCode,String sterm, Connection connection) throws Exception{
		// Same as the channel-taking overload, except that TransChannel keeps BackBill's default
		// value; BatchSerialNo comes from the field, which the eight-argument overload sets or an
		// earlier call left.
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		String sql = "";
		
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			sql = " select * from LoanBack_Status where PayOffFlag = '0' and Paydate <= ? and Sterm=?  and PutOutNo = ? "+
			      "order by STerm ";
		}else {
			sql = " select * from LoanBack_Status where  PayOffFlag = '0' and Paydate <= ? and PutOutNo = ? "+
                  "order by STerm ";
		}
		psmt = connection.prepareStatement(sql);
		if ("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle())) {  //分期还款
			psmt.setString(1, aAccDate);
			psmt.setString(2, sterm);
			psmt.setString(3, aBalance.getPutOutNo());
		}else {
			psmt.setString(1, aAccDate);
			psmt.setString(2, aBalance.getPutOutNo());
		}
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBack.setAccDate(aAccDate);
			vBack.setAccUser(aUserID);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill, hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				if (!"2".equals(aBalance.getTransModle()) && !"3".equals(aBalance.getTransModle()) && !"4".equals(aBalance.getTransModle())) {
					if ("1".equals(aBalance.getTransModle()) || "5".equals(aBalance.getTransModle())) {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理
					}
				}else {
					new TransScheduler(connection).HandTransScheduler("2401", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 还款登记，按指定期次扣款
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanStermMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate,String sterm,Connection connection) throws Exception{
		// The business date is read only when hashPara has no deductAmt key; when the key is
		// present, deductDate keeps its earlier value, and that value bounds Paydate in the query
		// below.
		if(hashPara.get("deductAmt")==null){
			deductDate = SystemConfig.getBusinessDate(connection);
		}
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		// deductDate is written into the SQL text, while PutOutNo and sterm are bound as
		// parameters; ordering by STerm and then AheadNum keeps the rows of one period in AheadNum
		// order.
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0'  and sterm=? and Paydate <= '"+deductDate+"' order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		psmt.setString(2, sterm);
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			// These bills get aAccDate but no user or channel.
			vBack.setAccDate(aAccDate);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill,hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				if (!"2".equals(aBalance.getTransModle()) && !"3".equals(aBalance.getTransModle()) && !"4".equals(aBalance.getTransModle())) {
					if ("1".equals(aBalance.getTransModle()) || "5".equals(aBalance.getTransModle())) {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理
					}
				}else {
					new TransScheduler(connection).HandTransScheduler("2401", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate,String aBatchSerialNo,Connection connection) throws Exception{
		// Sets the batch number the builders stamp on each bill, then runs the four-argument
		// overload.
		BatchSerialNo = aBatchSerialNo;
		RepayLoanMulAcc(aBalance, hashPara, aAccDate, connection);
	}
	/**
	 * 还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAcc(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate,Connection connection) throws Exception{
		// Same conditional refresh as RepayLoanStermMulAcc.
		if(hashPara.get("deductAmt")==null){
			deductDate = SystemConfig.getBusinessDate(connection);
		}
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		// The due bound here is deductDate rather than aAccDate, so when deductDate is the
		// business date, rows due after it are left out even if aAccDate is later.
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' and Paydate <= '"+deductDate+"' order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBack.setAccDate(aAccDate);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill,hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				if (!"2".equals(aBalance.getTransModle()) && !"3".equals(aBalance.getTransModle()) && !"4".equals(aBalance.getTransModle())) {
					if ("1".equals(aBalance.getTransModle()) || "5".equals(aBalance.getTransModle())) {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理
					}
				}else {
					new TransScheduler(connection).HandTransScheduler("2401", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 3.还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public void RepayLoanMulAccDC(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate,Connection connection) throws Exception{
		// Binds aAccDate as the Paydate bound and never assigns deductDate, yet the accounting
		// call below is passed that field, so it carries whatever an earlier call on this instance
		// stored.
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' and Paydate <= ? order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		psmt.setString(2, aAccDate);
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBack.setAccDate(aAccDate);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill,hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine() > 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				
				// Same routing as the RepayLoanMulAcc family but with different codes: 2501 for
				// TransModle 1 or 5 and 2601 for 2, 3 or 4, with other modes booking nothing.
				if (!"2".equals(aBalance.getTransModle()) && !"3".equals(aBalance.getTransModle()) && !"4".equals(aBalance.getTransModle())) {
					if ("1".equals(aBalance.getTransModle()) || "5".equals(aBalance.getTransModle())) {
						new TransScheduler(connection).HandTransScheduler("2501", Bill.getBillNo(), deductDate);//调用会计处理
					}
				}else {
					new TransScheduler(connection).HandTransScheduler("2601", Bill.getBillNo(), deductDate);//调用会计处理
				}
				
			}
		}
	}
	/**
	 * 3.还款登记
	 * @param aBalance 
	 * @param hashPara 预处理参数
	 * @param aAccDate 账务日
	 * @param connection 数据库连接
	 * @param sendDate   日期  
	 * @throws Exception
	 */
	public void RepayLoanMulAccDCSH(LoanBalance aBalance,HashMap<String, Double> hashPara,String aAccDate,String sendDate,String auser,String accChannel,Connection connection) throws Exception{
		// Uses the same query and builder as RepayLoanMulAccDC but stamps each bill with the
		// caller's send date, user and channel and books every posted bill the same way.
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' and Paydate <= ? order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		psmt.setString(2, aAccDate);
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBack.setAccDate(aAccDate);
			// Replaces the send date the builder took from StringFunction.getTodayNow with the
			// caller's sendDate.
			vBack.setSendDate(sendDate);
			vBack.setAccUser(auser);
			vBack.setTransChannel(accChannel);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		vt = new SplitTools().DataSplit(vBackBill,hashPara);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			
			// This test also counts ActualconsultFee, so a bill whose only assigned amount is the
			// consulting fee is still posted.
			if(Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
			   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine()+Bill.getActualPayAmount1()+Bill.getActualPayMoney()+
			   Bill.getDcActualCorp()+Bill.getDcActualInte()+Bill.getDcActualInnerFine()+Bill.getDcActualOutFine()+
			   Bill.getActualconsultFee()> 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				
				// Every posted bill books code 2701 whatever the TransModle, and is dated with
				// aAccDate rather than the deductDate field.
				new TransScheduler(connection).HandTransScheduler("2701", Bill.getBillNo(), aAccDate);//调用会计处理
				
			}
		}
	}

	/**
	 * 按扣款顺序还款
	 * @param aBalance
	 * @param dAccAmt
	 * @param connection
	 * @throws Exception 
	 */
	public void RepayLoanAcc(LoanBalance aBalance,double dAccAmt,Connection connection) throws Exception{
		// Always refreshed here, so the due bound, each bill's AccDate and the accounting date all
		// equal the current business date; no aAccDate exists to overwrite the bills' AccDate.
		deductDate = SystemConfig.getBusinessDate(connection);
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' and Paydate <= '"+deductDate+"' order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		ProductCondition aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+aBalance.getOrgID()+aBalance.getLoanStatus());
		// The deduction-order condition is keyed by BusinessType, OrgID and LoanStatus
		// concatenated as strings; when that misses, the OrgID is replaced by its belonging org
		// from OrgInfoConfig. The exception is raised only when both lookups miss, after the
		// schedule rows have already been read.
		if(aCondition == null){
			aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+OrgInfoConfig.getBelongOrgID(aBalance.getOrgID())+aBalance.getLoanStatus());
			if(aCondition == null){
				throw new Exception("未定义扣款顺序!");
			}
		}
		// This DataSplit overload takes the condition and the amount dAccAmt instead of a hashPara
		// map.
		vt = new SplitTools().DataSplit(vBackBill, aCondition,dAccAmt);
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			// This sum counts current and default principal and PayAmount1 but not PayMoney or the
			// compensation amounts, so a bill whose split amount went only to those fields is not
			// posted.
			if(Bill.getActualCurrentCorp()+Bill.getActualDefaultCorp()+Bill.getActualOverdueCorp()+
			   Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+Bill.getActualInnerInteFine()+
			   Bill.getActualOutInteFine()+Bill.getActualPayAmount1()> 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				// LoanStatus 4 or 5 books code 6002; every other status books code 2001.
				if("4".equals(aBalance.getLoanStatus()) || "5".equals(aBalance.getLoanStatus())){//部分回收、还清
					new TransScheduler(connection).HandTransScheduler("6002", Bill.getBillNo(),deductDate);//收回垫款
				}else {
					new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理
				}
			}
		}
	}
	
	/**
	 * 转让贷款扣款
	 * @param aBalance
	 * @param dAccAmt
	 * @param connection
	 * @throws Exception
	 */
	public double RepayZRDKAcc(LoanBalance aBalance,double dAccAmt,Connection connection) throws Exception{
		// dActual adds up what transferred-loan bills collected in overdue principal, interest and
		// fines; dAmt adds up the part of that interest matched against the transferred interest
		// still open. Both change only on the transfer branch, so the method returns 0 when no
		// bill takes that branch.
		double dAmt = 0.0;
		double dActual = 0.0;
		double disActualZRInte = 0.0;
		// Refreshed on every call, as in RepayLoanAcc.
		deductDate = SystemConfig.getBusinessDate(connection);
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' and Paydate <= '"+deductDate+"' order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		ProductCondition aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+aBalance.getOrgID()+aBalance.getLoanStatus());
		// Same two-step lookup as RepayLoanAcc, but no exception is raised here when both lookups
		// miss.
		if(aCondition == null){
			aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+OrgInfoConfig.getBelongOrgID(aBalance.getOrgID())+aBalance.getLoanStatus());
		}
		vt = new SplitTools().DataSplit(vBackBill, aCondition, dAccAmt);
		// Transferred interest still open is the payable amount minus what has already been
		// collected. Example: 300 payable and 200 collected leaves 100 to be matched against this
		// call's bills.
		double dBalanceInte = aBalance.getTransferPayLoanInte()-aBalance.getTransferActualLoanInte();
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			// Unlike RepayLoanAcc, PayAmount1 is not part of this sum.
			if(Bill.getActualCurrentCorp()+Bill.getActualDefaultCorp()+Bill.getActualOverdueCorp()+
			   Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+Bill.getActualInnerInteFine()+
			   Bill.getActualOutInteFine()> 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				
				if("4".equals(aBalance.getLoanStatus()) || "5".equals(aBalance.getLoanStatus())){//部分回收、还清
					new TransScheduler(connection).HandTransScheduler("6002", Bill.getBillNo(),deductDate);//收回垫款
				}else {
					// A non-empty TransferContractNo, after DataConvert.toString, sends the bill
					// to HandPayAcc with code 2101 and the open transferred interest as it stood
					// before this bill; an empty one books code 2001 through TransScheduler.
					if(!"".equals(DataConvert.toString(aBalance.getTransferContractNo()))){ //转让贷款
						new TransferLoanRepaySecond().HandPayAcc("2101", Bill.getBillNo(), deductDate, dBalanceInte,connection);//调用会计处理
						
						// dActual leaves out current and default principal, even though the
						// posting test above counts them.
						dActual += Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
								   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine();
						//应收利息额度
						double AcActInte = Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+Bill.getActualInnerInteFine()+Bill.getActualOutInteFine();
						//自营减去转让部分利息，垫款付息部分不回收
						if(dBalanceInte >0){
							// Each bill's share is the smaller of its collected interest and fines
							// and the open transferred interest. Example: with 100 open, bill one
							// collects 60 interest and 200 overdue principal, giving share 60,
							// dAmt 60, 40 left open and dActual 260; bill two collects 70
							// interest, giving share 40, dAmt 100, 0 left open and dActual 330.
							double dAmtBefore = dAmt;
							if(AcActInte-dBalanceInte >0){
								dAmt+= dBalanceInte;
							}else {
								dAmt += AcActInte;
							}
							// dAmt is the running total over all bills so far. This comparison and
							// subtraction use only this bill's share, dAmt - dAmtBefore.
							if(dBalanceInte >= dAmt - dAmtBefore){
								dBalanceInte = dBalanceInte -(dAmt - dAmtBefore);
							}else{
								dBalanceInte = 0;
							}
						}
					}else {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理2001贷款正常还款及垫款收回
					}
				}
			}
		}
		// Collected amount net of the matched transferred interest; the example above returns 330
		// minus 100, which is 230.
		return dActual-dAmt;
	}
	
	/**
	 * 转让贷款扣款
	 * @param aBalance
	 * @param dAccAmt
	 * @param connection
	 * @throws Exception
	 */
	public double RepayZRDKAccHaveRule(LoanBalance aBalance,double dAccAmt,String HaveDun,
			String HaveBad,Connection connection) throws Exception{
		// Same flow and return value as RepayZRDKAcc; the only difference is which DataSplit
		// overload divides dAccAmt, chosen from HaveDun, HaveBad and the contract's flags.
		double dAmt = 0.0;
		double dActual = 0.0;
		double disActualZRInte = 0.0;
		deductDate = SystemConfig.getBusinessDate(connection);
		ArrayList<BackBill> vBackBill = new ArrayList<BackBill>();          //还款明细
		ArrayList<BackBill> vt = null;
		ResultSet rs = null;
		PreparedStatement psmt = null;
		
		psmt = connection.prepareStatement(" select * from LoanBack_Status where PutOutNo = ? and PayOffFlag = '0' And paydate<='"+deductDate+"' order by STerm,AheadNum ");
		psmt.setString(1, aBalance.getPutOutNo());
		rs = psmt.executeQuery();
		while(rs.next()){
			BackBill vBack = new BackBill();
			CalcBackBillTemp(aBalance, vBack,rs, connection);
			vBackBill.add(vBack);
		}
		rs.close();
		psmt.close();
		
		//2.按客户分开
		ProductCondition aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+aBalance.getOrgID()+aBalance.getLoanStatus());
		if(aCondition == null){
			aCondition = (ProductCondition) BusinessTypeConfig.getPCASValuePool().getAttribute(aBalance.getBusinessType()+OrgInfoConfig.getBelongOrgID(aBalance.getOrgID())+aBalance.getLoanStatus());
		}
		SplitTools aSplitTools = new SplitTools();
		// When both arguments are non-empty, the overload taking the amount before the condition
		// is used and the contract is not read.
		if(!"".equals(HaveDun)&&!"".equals(HaveBad)){
			vt = aSplitTools.DataSplit(vBackBill, dAccAmt, aCondition);
		}else{
			String DunFlag="",IsBadness="",DunFlag1="",IsBadness1="";
			// Reads the contract by aBalance's ContractSerialNo; when no row matches, both flags
			// stay empty.
			String businesssql="select IfDunFlag,IsBadness from Business_Contract where serialno = ?";
			PreparedStatement businesspst=connection.prepareStatement(businesssql);
			businesspst.setString(1, aBalance.getContractSerialNo());
			ResultSet businessrs=businesspst.executeQuery();
			if(businessrs.next()){
				DunFlag=businessrs.getString("IfDunFlag");
				IsBadness=businessrs.getString("IsBadness");
			}
			businessrs.close();
			businesspst.close();
			
			// Null columns become empty strings, so the comparisons below never see null.
			if(DunFlag==null) DunFlag="";
			if(IsBadness==null) IsBadness="";
			
			// The contract is marked only when IfDunFlag and IsBadness are both "1"; DunFlag1 and
			// IsBadness1 act as non-empty markers for the next test. Example: flags "1" and "1"
			// select the amount-first overload, while "1" and "0" select the condition-first
			// overload that RepayZRDKAcc uses.
			if("1".equals(DunFlag)&&"1".equals(IsBadness)){
				DunFlag1 = "2";
				IsBadness1 = "1";
			}
			if(!"".equals(DunFlag1)&&!"".equals(IsBadness1)){
				vt = aSplitTools.DataSplit(vBackBill, dAccAmt,aCondition);
			}else{
				vt = aSplitTools.DataSplit(vBackBill, aCondition, dAccAmt);
			}
		}
		// From here on the code matches RepayZRDKAcc, including the share calculation and its
		// worked example.
		double dBalanceInte = aBalance.getTransferPayLoanInte()-aBalance.getTransferActualLoanInte();
		for(int i=0; i<vt.size();i++){
			BackBill Bill = vt.get(i);
			if(Bill.getActualCurrentCorp()+Bill.getActualDefaultCorp()+Bill.getActualOverdueCorp()+
			   Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+Bill.getActualInnerInteFine()+
			   Bill.getActualOutInteFine()> 0){
				
				Bill.OpenInsertBackBill(connection);
				Bill.InsertBackBill();
				Bill.executeBatch();
				Bill.close();
				
				if("4".equals(aBalance.getLoanStatus()) || "5".equals(aBalance.getLoanStatus())){//部分回收、还清
					new TransScheduler(connection).HandTransScheduler("6002", Bill.getBillNo(),deductDate);//收回垫款
				}else {
					if(!"".equals(DataConvert.toString(aBalance.getTransferContractNo()))){ //转让贷款
						new TransferLoanRepaySecond().HandPayAcc("2101", Bill.getBillNo(), deductDate, dBalanceInte,connection);//调用会计处理
						
						dActual += Bill.getActualOverdueCorp()+Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+
								   Bill.getActualInnerInteFine()+Bill.getActualOutInteFine();
						//应收利息额度
						double AcActInte = Bill.getActualInte()+Bill.getActualInnerInte()+Bill.getActualOutInte()+Bill.getActualInnerInteFine()+Bill.getActualOutInteFine();
						//自营减去转让部分利息，垫款付息部分不回收
						if(dBalanceInte >0){
							double dAmtBefore = dAmt;
							if(AcActInte-dBalanceInte >0){
								dAmt+= dBalanceInte;
							}else {
								dAmt += AcActInte;
							}
							if(dBalanceInte >= dAmt - dAmtBefore){
								dBalanceInte = dBalanceInte -(dAmt - dAmtBefore);
							}else{
								dBalanceInte = 0;
							}
						}
					}else {
						new TransScheduler(connection).HandTransScheduler("2001", Bill.getBillNo(), deductDate);//调用会计处理2001贷款正常还款及垫款收回
					}
				}
			}
		}
		return  dActual-dAmt;
	}
	
	/**
	 * 初始化还款账单（账单类型32）
	 * @throws Exception
	 */
	private void CalcBackBillTempAmout(LoanBalance aBalance,BackBill aBack,ResultSet rs,Connection connection) throws Exception{
		// Fills the bill field by field exactly as CalcBackBillTemp does, except for bill type 32;
		// RepayLoanMulAccAmout is its only caller.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);         //取流水号

		aBack.setPutOutNo(aBalance.getPutOutNo());                    //贷款编号
		aBack.setBillNo(BillNo);                                      //账单号生成
		aBack.setBillType("32");                                      //账单类型：11:自动批量扣款，12:自动逐笔扣款，13:自动循环扣款,20一般还款，31费用收取，40转让账单
		aBack.setSTerm(rs.getInt("STerm"));                           //期数
		aBack.setAheadNum(rs.getInt("AheadNum"));                     //提前期数
		aBack.setTerm(0);                                             //扣息期数
		aBack.setPayDate(rs.getString("PayDate"));                    //应还日期
		aBack.setAccDate(deductDate);                                 //账务日期
		aBack.setCurrency(aBalance.getCurrency());                    //币种
		aBack.setOrgID(aBalance.getOrgID());                          //管户机构
		aBack.setSendDate(StringFunction.getTodayNow());              //账单发送日期
		aBack.setBillStatus("0");                                     //账单状态：0-未还款，1-部分还款，2-全部还款
		aBack.setBankFlag("DS");                                      //是否自动扣款：AF-手工录入，MP-批量扣款 DS-逐笔扣款
		
		//应还款金额
		aBack.setPayOverdueCorp(NumberTools.round((rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp")),2));
		// Due amounts are the unpaid remainder of each row, rounded to two decimals, with the same
		// mapping as in CalcBackBillTemp.
		aBack.setPayInte(NumberTools.round((rs.getDouble("PayInte")-rs.getDouble("ActualInte")),2));
		aBack.setPayInnerInte(NumberTools.round((rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte")),2));
		aBack.setPayOutInte(NumberTools.round((rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte")),2));
		aBack.setPayInnerInteFine(NumberTools.round((rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine")),2));
		aBack.setPayOutInteFine(NumberTools.round((rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine")),2));
		aBack.setPayAmount1(NumberTools.round((rs.getDouble("PayAmount1")-rs.getDouble("ActualpayAmount1")),2));
		aBack.setPayMoney(NumberTools.round((rs.getDouble("PayMoney")-rs.getDouble("ActualPayMoney")),2));
		
		//代偿金额
		aBack.setDcPayCorp(NumberTools.round((rs.getDouble("dcPayCorp")-rs.getDouble("dcActualCorp")),2));
		aBack.setDcPayInte(NumberTools.round((rs.getDouble("dcPayInte")-rs.getDouble("dcActualInte")),2));
		aBack.setDcPayInnerFine(NumberTools.round((rs.getDouble("dcPayInnerFine")-rs.getDouble("dcActualInnerFine")),2));
		aBack.setDcPayOutFine(NumberTools.round((rs.getDouble("dcPayOutFine")-rs.getDouble("dcActualOutFine")),2));
		
		//复利罚息
		aBack.setSPayCompoundInte(NumberTools.round(rs.getDouble("SPayCompoundInte"),2)); 
		aBack.setPayCompoundInte(NumberTools.round(rs.getDouble("PayCompoundInte"),2));
		aBack.setSPayIntePenalty(NumberTools.round(rs.getDouble("SPayIntePenalty"),2));
		aBack.setPayIntePenalty(NumberTools.round(rs.getDouble("PayIntePenalty"),2));
		
		//费用金额
		aBack.setConsultFee(NumberTools.round((rs.getDouble("Consulefee")-rs.getDouble("Actualconsulefee")),2));
		//实还款金额
		aBack.setActualOverdueCorp(0);
		aBack.setActualInte(0);
		aBack.setActualInnerInte(0);
		aBack.setActualOutInte(0);
		aBack.setActualInnerInteFine(0);
		aBack.setActualOutInteFine(0);
		aBack.setActualPayAmount1(0);
		aBack.setActualPayMoney(0);
				
		aBack.setDcActualCorp(0);
		aBack.setDcActualInte(0);
		aBack.setDcActualInnerFine(0);
		aBack.setDcActualOutFine(0);
		
		aBack.setBatchSerialNo(BatchSerialNo);
	}
	/**
	 * 初始化还款账单（账单类型20）
	 * @throws Exception
	 */
	private void CalcBackBillTemp(LoanBalance aBalance,BackBill aBack,ResultSet rs,Connection connection) throws Exception{
		// Reads the current row of rs, so callers must already have advanced it with next(); each
		// call draws a new BillNo from DBFunction.getSerialNo for Back_Bill. Every repayment
		// method except RepayLoanMulAccAmout builds its bills here.
		String BillNo = DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);         //取流水号

		aBack.setPutOutNo(aBalance.getPutOutNo());                    //贷款编号
		aBack.setBillNo(BillNo);                                      //账单号生成
		aBack.setBillType("20");                                      //账单类型：11:自动批量扣款，12:自动逐笔扣款，13:自动循环扣款,20一般还款，31费用收取，40转让账单
		aBack.setSTerm(rs.getInt("STerm"));                           //期数
		aBack.setAheadNum(rs.getInt("AheadNum"));                     //提前期数
		aBack.setTerm(0);                                             //扣息期数
		aBack.setPayDate(rs.getString("PayDate"));                    //应还日期
		// AccDate defaults to the deductDate field; callers that have an aAccDate overwrite it
		// after this method returns.
		aBack.setAccDate(deductDate);                                 //账务日期
		aBack.setCurrency(aBalance.getCurrency());                    //币种
		aBack.setOrgID(aBalance.getOrgID());                          //管户机构
		aBack.setSendDate(StringFunction.getTodayNow());              //账单发送日期
		aBack.setBillStatus("0");                                     //账单状态：0-未还款，1-部分还款，2-全部还款
		aBack.setBankFlag("DS");                                      //是否自动扣款：AF-手工录入，MP-批量扣款 DS-逐笔扣款
		
		//应还款金额
		aBack.setPayOverdueCorp(NumberTools.round((rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp")),2));
		// Each due amount is what remains unpaid on the row, rounded to two decimals. Example:
		// PayInte 120.456 with ActualInte 20 gives 100.46.
		aBack.setPayInte(NumberTools.round((rs.getDouble("PayInte")-rs.getDouble("ActualInte")),2));
		aBack.setPayInnerInte(NumberTools.round((rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte")),2));
		aBack.setPayOutInte(NumberTools.round((rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte")),2));
		aBack.setPayInnerInteFine(NumberTools.round((rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine")),2));
		aBack.setPayOutInteFine(NumberTools.round((rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine")),2));
		aBack.setPayAmount1(NumberTools.round((rs.getDouble("PayAmount1")-rs.getDouble("ActualpayAmount1")),2));
		aBack.setPayMoney(NumberTools.round((rs.getDouble("PayMoney")-rs.getDouble("ActualPayMoney")),2));
		
		//代偿金额
		aBack.setDcPayCorp(NumberTools.round((rs.getDouble("dcPayCorp")-rs.getDouble("dcActualCorp")),2));
		// Compensation amounts follow the same rule of payable minus paid.
		aBack.setDcPayInte(NumberTools.round((rs.getDouble("dcPayInte")-rs.getDouble("dcActualInte")),2));
		aBack.setDcPayInnerFine(NumberTools.round((rs.getDouble("dcPayInnerFine")-rs.getDouble("dcActualInnerFine")),2));
		aBack.setDcPayOutFine(NumberTools.round((rs.getDouble("dcPayOutFine")-rs.getDouble("dcActualOutFine")),2));
		
		//复利罚息
		aBack.setSPayCompoundInte(NumberTools.round(rs.getDouble("SPayCompoundInte"),2)); 
		// Compound interest and penalty fields are copied as stored and are not reduced by any
		// paid amount.
		aBack.setPayCompoundInte(NumberTools.round(rs.getDouble("PayCompoundInte"),2));
		aBack.setSPayIntePenalty(NumberTools.round(rs.getDouble("SPayIntePenalty"),2));
		aBack.setPayIntePenalty(NumberTools.round(rs.getDouble("PayIntePenalty"),2));
		
		//费用金额
		aBack.setConsultFee(NumberTools.round((rs.getDouble("Consulefee")-rs.getDouble("Actualconsulefee")),2));
		//实还款金额
		aBack.setActualOverdueCorp(0);
		// All paid amounts start at zero, which the posting test in each caller depends on: a bill
		// counts as collected only through what the split assigns to it.
		aBack.setActualInte(0);
		aBack.setActualInnerInte(0);
		aBack.setActualOutInte(0);
		aBack.setActualInnerInteFine(0);
		aBack.setActualOutInteFine(0);
		aBack.setActualPayAmount1(0);
		aBack.setActualPayMoney(0);
				
		aBack.setDcActualCorp(0);
		aBack.setDcActualInte(0);
		aBack.setDcActualInnerFine(0);
		aBack.setDcActualOutFine(0);
		
		// Stamps whatever the field holds at this moment; see the field comment for when it is
		// set.
		aBack.setBatchSerialNo(BatchSerialNo);
	}
	/**
	 * “复利罚息解除后更新”
	 * @param aPutOutno ，期数
	 */
	public void updateLoanBackStatus(String aPutOutno,String aSterm,String aBatchSerialNo,Connection connection)throws Exception{
		// Reads the imported penalty and compound interest amounts for one period of one loan from
		// import_back_bill, matched by the batch serial, and writes them into that period's
		// schedule values under the interest rule configured for the loan's BankCodeNo. aSterm has
		// to parse as an integer, or Integer.valueOf throws.
		ResultSet rs2 = null;
		PreparedStatement psmt2 = null;
		String sql2 = "select PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte from import_back_bill where putoutno=? and sterm=? and serialNo=? ";
		psmt2 = connection.prepareStatement(sql2);
		psmt2.setString(1, aPutOutno);
		psmt2.setInt(2, Integer.valueOf(aSterm));
		psmt2.setString(3, aBatchSerialNo);
		rs2 = psmt2.executeQuery();
		LoanBalance aBalance = new LoanBalance();
		// The balance is reloaded from the database by loan number to get TransModle, BankCodeNo
		// and OrgID.
		aBalance.SetLoanBalance(aPutOutno, connection);
		String  AccType = aBalance.getBankCodeNo();//贷款科目
		String  OrgID   = aBalance.getOrgID();//所属机构
			
		// Looked up by BankCodeNo; an entry has to exist for any loan that reaches the rule checks
		// below, since they call methods on the result.
		ClInfoPConfig cicv = LedgerSubjectConfig.getTransInteDateConfig().get(AccType); 
		LoanBackStatus aBackStatus = new LoanBackStatus();	
		
		//分期还款，正常还款
		if("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle()) || "1".equals(aBalance.getTransModle())){//分期还款
			String DcStatus = "";//代偿状态
			double dlbs_PayIntePenalty=0;//罚息
			double dlbs_SPayIntePenalty=0;//欠款罚息
			double dlbs_PayCompoundInte=0;//复利
			double dlbs_SPayCompoundInte=0;//欠款复利
			PreparedStatement psmt3 = null;
			ResultSet rs3 = null;
			String sql3 = "select PayIntePenalty,SPayIntePenalty,PayCompoundInte,SPayCompoundInte,dcstatus from loanback_status where putoutno=? and sterm=?";
			// The stored period values are read first so that rule 0 can add the imported amounts
			// to them; when no row exists they stay zero and DcStatus stays empty.
			psmt3 = connection.prepareStatement(sql3);
			psmt3.setString(1, aPutOutno);
			psmt3.setInt(2, Integer.valueOf(aSterm));
			rs3 = psmt3.executeQuery(); 
			if(rs3.next()){//还款计划中该期的信息
				DcStatus = DataConvert.toString(rs3.getString("dcstatus"));
				dlbs_PayIntePenalty = rs3.getDouble("PayIntePenalty");//罚息
				dlbs_SPayIntePenalty = rs3.getDouble("SPayIntePenalty");//欠款罚息
				dlbs_PayCompoundInte = rs3.getDouble("PayCompoundInte");//复利
				dlbs_SPayCompoundInte = rs3.getDouble("SPayCompoundInte");//欠款复利
			}
			rs3.close();
			psmt3.close();
			
			if(rs2.next()){
					aBackStatus.setSTerm(Integer.valueOf(aSterm));
				//复利罚息规则判断
				//确定复利罚息规则；“0”为记账到上期，“1”为不记账到上期
				if(cicv.getBankInteModle().equals("0") &&("ALL".equals(cicv.getOrgID())||cicv.getOrgID().contains(OrgID))){
					// && binds tighter than ||, so TransModle 1 qualifies whatever DcStatus holds,
					// while 3 or 4 qualify only when DcStatus is empty.
					if("".equals(DcStatus) &&("3".equals(aBalance.getTransModle()) || "4".equals(aBalance.getTransModle()))||"1".equals(aBalance.getTransModle())){
						aBackStatus.setPayIntePenalty(rs2.getDouble("PayIntePenalty")+dlbs_PayIntePenalty);
						aBackStatus.setSPayIntePenalty(rs2.getDouble("SPayIntePenalty")+dlbs_SPayIntePenalty);
						aBackStatus.setPayCompoundInte(rs2.getDouble("PayCompoundInte")+dlbs_PayCompoundInte);
						aBackStatus.setSPayCompoundInte(rs2.getDouble("SPayCompoundInte")+dlbs_SPayCompoundInte);
					}
				}else if(cicv.getBankInteModle().equals("1") && ("ALL".equals(cicv.getOrgID())||cicv.getOrgID().contains(OrgID))){
					//当银行需求为1时，将复利罚息直接加计到最新计划；
					if("".equals(DcStatus) &&("3".equals(aBalance.getTransModle())|| "4".equals(aBalance.getTransModle()))||"1".equals(aBalance.getTransModle())){
						aBackStatus.setPayIntePenalty(rs2.getDouble("PayIntePenalty"));
						aBackStatus.setSPayIntePenalty(rs2.getDouble("SPayIntePenalty"));
						aBackStatus.setPayCompoundInte(rs2.getDouble("PayCompoundInte"));
						aBackStatus.setSPayCompoundInte(rs2.getDouble("SPayCompoundInte"));
					}
			    }
		    }
			rs2.close();
			psmt2.close();
			// The update runs even when no import row was found, in which case PutOutNo is the
			// only value set on aBackStatus.
			aBackStatus.setPutOutNo(aPutOutno);
			aBackStatus.OpenUpdateLoanBackStatusInfo(connection);
			aBackStatus.updateLoanBackStatusSetValue();
			aBackStatus.executeBatch();
			aBackStatus.close();
		}
	}
		
	
	/**
	 * SET固定输入变量类（变量名称与值）
	 * @param field,aField,aValue 变量数组，变量名称，值类型
	 */
	public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,String aValue){
		// Wraps the name and value in an AttributeField with status true and stores it under the
		// upper-cased name, so "deductAmt" and "DEDUCTAMT" share one key and a later call replaces
		// the earlier field; the same map is returned so that calls can be chained.
		AttributeField iField = new AttributeField(aField, aValue);
		iField.setFieldStatus(true);
		field.put(aField.toUpperCase(),iField);
		return field;
	}
	public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,double aValue){
		// Same as the String form, for a double value.
		AttributeField iField = new AttributeField(aField, aValue);
		iField.setFieldStatus(true);
		field.put(aField.toUpperCase(),iField);
		return field;
	}
	 public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,int aValue){
	    // Same as the String form, for an int value.
	    AttributeField iField = new AttributeField(aField, aValue);
	    iField.setFieldStatus(true);
	    field.put(aField.toUpperCase(),iField);
	    return field;
   }
	
	/**
	 * SET输入变量类（变量名称与值，是否输出）
	 * @param field,aField,aValue 变量数组，变量名称，值类型
	 */
	public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,String aValue,boolean aResult){
		// Like the fixed form, except that the field status comes from aResult instead of always
		// being true.
		AttributeField iField = new AttributeField(aField, aValue);
		iField.setFieldStatus(aResult);
		field.put(aField.toUpperCase(),iField);
		return field;
	}
	public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,double aValue,boolean aResult){
		// Double value with a caller-chosen status.
		AttributeField iField = new AttributeField(aField, aValue);
		iField.setFieldStatus(aResult);
		field.put(aField.toUpperCase(),iField);
		return field;
	}
	 public static HashMap<String, AttributeField> SetInputPara(HashMap<String, AttributeField> field,String aField,int aValue,boolean aResult){
	    // Int value with a caller-chosen status.
	    AttributeField iField = new AttributeField(aField, aValue);
	    iField.setFieldStatus(aResult);
	    field.put(aField.toUpperCase(),iField);
	    return field;
   }
	
	public static void main(String[] args) throws Exception{
		//系统初始化
		Class.forName("oracle.jdbc.driver.OracleDriver");
		Connection conn = DriverManager.getConnection(
						"jdbc:oracle:thin:@10.10.10.200:1521:orcl","db_user",
				"db_password");
        // Wraps the connection in a Transaction, starts ARE and loads SystemConfig, in that order,
        // before any loan data is read.
        new Transaction(conn);
		ARE.init();
		SystemConfig.loadSystemConfig(true, conn);
		
		// Loads one loan balance by a fixed loan number; when no row matches, aBalance stays as it
		// was constructed.
		LoanBalance aBalance = new LoanBalance();
		ResultSet rss = null;
		PreparedStatement pst2 = null;
		String sql2 = "Select *  From Loan_Balance Where PutOutNo = ? ";
		pst2 = conn.prepareStatement(sql2);
		pst2.setString(1, "RL20130102000012");
		rss = pst2.executeQuery();
		if(rss.next()){
			aBalance.SetLoanBalance(rss);
		}
		rss.close();
		pst2.close();	
		// Sample amounts under the keys Fee, corp, Inte and Fine.
		HashMap<String, Double> hashPara = new HashMap<String, Double>();
		hashPara.put("Fee", 500000.00);   //费用
		hashPara.put("corp", 33333.54);     //本金
		hashPara.put("Inte", 30.00);      //利息
		hashPara.put("Fine", 0.00);       //罚息
		
		System.out.println("完毕");
	    
		//事物提交
		conn.commit();
	}
	
	
}

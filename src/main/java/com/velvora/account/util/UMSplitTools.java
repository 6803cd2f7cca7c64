/*
 * Splits one deducted amount across a loan's unpaid, due instalments and records what each
 * instalment received. Each public entry point zeroes the shared running balance, loads the
 * contract's Loan_Balance row, and turns every unpaid LoanBack_Status row due by the accounting
 * date into a BackBill holding its outstanding amounts. It then hands the list to DataSplit, where
 * portRaitFlag walks the bills in term order and the deductSingle* helpers draw on the instance
 * field deductBalance, so whatever one bill leaves over flows into the next. Bills that received
 * money are inserted and passed to TransScheduler with a code chosen from the balance record. Both
 * fields are shared by every call on the same instance.
 */
package com.velvora.account.util;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class UMSplitTools {

	/**
	 * Running remainder of the deducted amount: each entry point zeroes it, portRaitFlag loads it
	 * at the first bill, and each helper lowers it, so afterwards it holds the amount left
	 * unallocated.
	 */
	private double deductBalance = 0;//划扣金额
	//批次流水号
	private String BatchSerialNo="";
	
	/**
	 * Stores the batch serial number on the instance before running the split, so CalcBackBillTemp
	 * copies it onto every bill; the overloads without this argument reuse whatever value the
	 * instance last held, starting from the empty string.
	 */
	public void SplitMentSum(String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,Connection conn,String batchSerialNo) throws Exception
	{
		this.BatchSerialNo = batchSerialNo;
		SplitMentSum(putOutNo, accDate, splitType, deductBalance,batchNo,conn);
	}
	
	/**
	 * Same as the wrapper above, for the single-term split.
	 */
	public void appointStermRepay(String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,String sTerm,Connection conn,String batchSerialNo) throws Exception
	{
		this.BatchSerialNo = batchSerialNo;
		appointStermRepay(putOutNo, accDate, splitType, deductBalance,batchNo,sTerm,conn);
	}
	
	/**
	 * 逾期划扣拆分：单比合同，合同下按分笔日期区间（默认到当前日期），逾期拆分
	 * @param putOutNo 合同号
	 * @param accDate 核算日期
	 * @param splitType 拆分方式：All、Fee、DCAll
	 * @param deductBalance 划扣金额
	 * @param batchNo 批次号
	 * @param conn 链接
	 * @throws Exception 
	 */
	public void SplitMentSum(String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,Connection conn) throws Exception
	{
		// Zeroing the running balance is what lets portRaitFlag load the new deductBalance at the
		// first bill; a leftover from an earlier call would otherwise be used in its place.
		this.deductBalance = 0.0D;
		BackBill backBill;
		// If the contract has no Loan_Balance row, the bills and the routing below read this
		// default-constructed object; if there are several, only the first is used.
		LoanBalance balance=new LoanBalance();
		
		PreparedStatement ps = conn.prepareStatement(" select * from Loan_Balance where PutoutNo = ? ");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			balance = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		ps.close();
		
		//获取当前要回收的对象(小于当前日期；分笔；回收贷款)
		ArrayList<BackBill> arrayList=new ArrayList<>();
		backBill=null;
		//根据合同查询已经超出分笔中的所有数据
		ps = conn.prepareStatement(
				" select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and Paydate <= ? order by STerm,AheadNum ");
		// Only unpaid rows (PayOffFlag '0') with a pay date on or before accDate are kept, ordered
		// by term then AheadNum, and that order is the order in which money is allocated.
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		rs = ps.executeQuery();
		while(rs.next()) {
			backBill = new BackBill();
			// Each row becomes a bill whose Pay* amounts are what is still owed and whose Actual*
			// amounts start at zero.
			CalcBackBillTemp(accDate, balance, backBill,rs,conn);
			backBill.setAccDate(accDate);
			arrayList.add(backBill);
		}
		rs.close();
		ps.close();
		
		//拆出来的数据
		arrayList=DataSplit(arrayList, deductBalance, splitType);
		// DataSplit fills in the Actual* fields in place and returns the same list; with an empty
		// list nothing is allocated and nothing is written.
		BackBill bill;
		for (int i = 0; i < arrayList.size(); i++) {
			bill= arrayList.get(i);
			// Only bills that received money are written. The sum covers the Actual* fields and
			// the Dc* ones.
			if (bill.getActualCurrentCorp()+bill.getActualDefaultCorp()
					+bill.getActualOverdueCorp()+bill.getActualInte()
					+bill.getActualInnerInte()+bill.getActualOutInte()
					+bill.getActualInnerInteFine()+bill.getActualOutInteFine()
					+bill.getActualPayAmount1()+bill.getActualPayMoney()
					+bill.getDcActualCorp()+bill.getDcActualInte()
					+bill.getDcActualOutFine()+bill.getDcActualInnerFine()>0) {
				//数据插入流水表
				bill.OpenInsertBackBill(conn);
				// For each bill the insert is opened on conn, queued, executed and closed before
				// the scheduler call for that bill is made.
				bill.InsertBackBill();
				bill.executeBatch();
				bill.close();
				
				// TransModle 2, 3 or 4 selects one transaction code and 1 or 5 the other; any
				// other value, null included, leaves the bill written with no scheduler call.
				if("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2401", bill.getBillNo(), accDate);
				}else if("1".equals(balance.getTransModle()) || "5".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2001", bill.getBillNo(), accDate);
				}
			}
		}
	}
	/**
	 * 指定期数逾期划扣
	 * @param putOutNo 合同号
	 * @param accDate 
	 * @param splitType
	 * @param deductBalance
	 * @param batchNo
	 * @param sTerm
	 * @param conn
	 * @throws Exception
	 */
	public void appointStermRepay(String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,String sTerm,Connection conn) throws Exception
	{
		// Same flow as the SplitMentSum overload above, narrowed to one term by the extra sterm
		// condition.
		this.deductBalance = 0.0D;
		BackBill backBill;
		LoanBalance balance=new LoanBalance();
		
		PreparedStatement ps = conn.prepareStatement(" select * from Loan_Balance where PutoutNo = ? ");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			balance = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		ps.close();
		
		//获取当前要回收的对象(小于当前日期；分笔；回收贷款)
		ArrayList<BackBill> arrayList=new ArrayList<>();
		backBill=null;
		//根据合同查询已经超出分笔中的所有数据
		ps = conn.prepareStatement(
				" select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and Paydate <= ? and sterm = ? order by STerm,AheadNum ");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		// sTerm is bound as a string against the sterm column, alongside the contract and date
		// filters.
		ps.setString(3, sTerm);
		rs = ps.executeQuery();
		while(rs.next()) {
			backBill = new BackBill();
			CalcBackBillTemp(accDate, balance, backBill,rs,conn);
			backBill.setAccDate(accDate);
			arrayList.add(backBill);
		}
		rs.close();
		ps.close();
		
		//拆出来的数据
		arrayList=DataSplit(arrayList, deductBalance, splitType);
		BackBill bill;
		for (int i = 0; i < arrayList.size(); i++) {
			bill= arrayList.get(i);
			// This test sums only the Actual* fields, so money placed only in DcActualOutFine or
			// DcActualInnerFine does not by itself cause the bill to be written here.
			if (bill.getActualCurrentCorp()+bill.getActualDefaultCorp()
					+bill.getActualOverdueCorp()+bill.getActualInte()
					+bill.getActualInnerInte()+bill.getActualOutInte()
					+bill.getActualInnerInteFine()+bill.getActualOutInteFine()
					+bill.getActualPayAmount1()+bill.getActualPayMoney()>0) {
				//数据插入流水表
				bill.OpenInsertBackBill(conn);
				bill.InsertBackBill();
				bill.executeBatch();
				bill.close();
				
				// Routing here follows the balance's LineID instead of TransModle: one group of
				// line IDs selects one code and another group the other, and one line ID is split
				// between the two by whether OrgID equals the listed organisation. A LineID in
				// neither group writes the bill without a scheduler call.
				if("RL20160602000001".equals(balance.getLineID()) 
						|| "RL20150105000002".equals(balance.getLineID())
						||"RL20160413000004".equals(balance.getLineID()) 
						|| "RL20150331000005".equals(balance.getLineID())
						|| ("RL20151021000002".equals(balance.getLineID()) && !"100700".equals(balance.getOrgID()))
						|| "RL20151127000001".equals(balance.getLineID())
						|| "RL20160427000001".equals(balance.getLineID())
						|| "RL20160801000001".equals(balance.getLineID())
						|| "RL20160509000001".equals(balance.getLineID())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2401", bill.getBillNo(), accDate);
				}else if("RL20160418000001".equals(balance.getLineID())
						 || "RL20141128000002".equals(balance.getLineID())
						 || "RL20150629000003".equals(balance.getLineID())
						 || "RL20151110000001".equals(balance.getLineID())
						 || "RL20151214000001".equals(balance.getLineID())
						 || "RL20151210000001".equals(balance.getLineID())
						 || ("RL20151021000002".equals(balance.getLineID()) && "100700".equals(balance.getOrgID()))) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2001", bill.getBillNo(), accDate);
				}
			}
		
		}
	}
	
	
	/**
	 * 逾期划扣拆分：单比合同，合同下按分笔日期区间（默认到当前日期），逾期拆分
	 * @param transchannel 交易渠道
	 * @param putOutNo 合同号
	 * @param accDate 核算日期
	 * @param splitType 拆分方式：All、Fee、DCAll
	 * @param deductBalance 划扣金额
	 * @param batchNo 批次号
	 * @param conn 链接
	 * @param batchSerialNo
	 * @throws Exception 
	 */
	public void SplitMentSum(String transchannel,String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,Connection conn,String batchSerialNo) throws Exception
	{
		// Stores the batch serial number, then runs the channel-aware split below.
		this.BatchSerialNo = batchSerialNo;
		SplitMentSum(transchannel,putOutNo, accDate, splitType, deductBalance,batchNo,conn);
	}
	
	/**
	 * Stores the batch serial number, then runs the channel-aware single-term split below.
	 */
	public void appointStermRepay(String transchannel,String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,String sTerm,Connection conn,String batchSerialNo) throws Exception
	{
		this.BatchSerialNo = batchSerialNo;
		appointStermRepay(transchannel,putOutNo, accDate, splitType, deductBalance,batchNo,sTerm,conn);
	}
	
	/**
	 * 逾期划扣拆分：单比合同，合同下按分笔日期区间（默认到当前日期），逾期拆分
	 * @param transchannel 交易渠道
	 * @param putOutNo 合同号
	 * @param accDate 核算日期
	 * @param splitType 拆分方式：All、Fee、DCAll
	 * @param deductBalance 划扣金额
	 * @param batchNo 批次号
	 * @param conn 链接
	 * @throws Exception 
	 */
	public void SplitMentSum(String transchannel,String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,Connection conn) throws Exception
	{
		// Same as the first SplitMentSum except that every bill also carries transchannel, and the
		// write test below leaves out the Dc* fields.
		this.deductBalance = 0.0D;
		BackBill backBill;
		LoanBalance balance=new LoanBalance();
		
		PreparedStatement ps = conn.prepareStatement(" select * from Loan_Balance where PutoutNo = ? ");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			balance = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		ps.close();
		
		//获取当前要回收的对象(小于当前日期；分笔；回收贷款)
		ArrayList<BackBill> arrayList=new ArrayList<>();
		backBill=null;
		//根据合同查询已经超出分笔中的所有数据
		ps = conn.prepareStatement(
				" select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and Paydate <= ? order by STerm,AheadNum ");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		rs = ps.executeQuery();
		while(rs.next()) {
			backBill = new BackBill();
			CalcBackBillTemp(accDate, balance, backBill,rs,conn);
			backBill.setAccDate(accDate);
			// Set before the bill joins the list, so the channel is already on it when DataSplit
			// runs and when it is inserted.
			backBill.setTransChannel(transchannel);
			arrayList.add(backBill);
		}
		rs.close();
		ps.close();
		
		//拆出来的数据
		arrayList=DataSplit(arrayList, deductBalance, splitType);
		BackBill bill;
		for (int i = 0; i < arrayList.size(); i++) {
			bill= arrayList.get(i);
			if (bill.getActualCurrentCorp()+bill.getActualDefaultCorp()
					+bill.getActualOverdueCorp()+bill.getActualInte()
					+bill.getActualInnerInte()+bill.getActualOutInte()
					+bill.getActualInnerInteFine()+bill.getActualOutInteFine()
					+bill.getActualPayAmount1()+bill.getActualPayMoney()>0) {
				//数据插入流水表
				bill.OpenInsertBackBill(conn);
				bill.InsertBackBill();
				bill.executeBatch();
				bill.close();
				
				if("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2401", bill.getBillNo(), accDate);
				}else if("1".equals(balance.getTransModle()) || "5".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2001", bill.getBillNo(), accDate);
				}
			}
		}
	}
	/**
	 * 指定期数逾期划扣
	 * @param transchannel 交易渠道
	 * @param putOutNo 合同号
	 * @param accDate 
	 * @param splitType
	 * @param deductBalance
	 * @param batchNo
	 * @param sTerm
	 * @param conn
	 * @throws Exception
	 */
	public void appointStermRepay(String transchannel,String putOutNo,String accDate,String splitType,double deductBalance,String batchNo,String sTerm,Connection conn) throws Exception
	{
		// Combines the single-term filter of appointStermRepay with the transchannel stamping of
		// the overload above.
		this.deductBalance = 0.0D;
		BackBill backBill;
		LoanBalance balance=new LoanBalance();
		
		PreparedStatement ps = conn.prepareStatement(" select * from Loan_Balance where PutoutNo = ? ");
		ps.setString(1, putOutNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()) {
			balance = LoanBalance.getLoanBalance(rs);
		}
		rs.close();
		ps.close();
		
		//获取当前要回收的对象(小于当前日期；分笔；回收贷款)
		ArrayList<BackBill> arrayList=new ArrayList<>();
		backBill=null;
		//根据合同查询已经超出分笔中的所有数据
		ps = conn.prepareStatement(
				" select * from LoanBack_Status where PayOffFlag = '0' and PutOutNo = ? and Paydate <= ? and sterm = ? order by STerm,AheadNum ");
		ps.setString(1, putOutNo);
		ps.setString(2, accDate);
		ps.setString(3, sTerm);
		rs = ps.executeQuery();
		while(rs.next()) {
			backBill = new BackBill();
			CalcBackBillTemp(accDate, balance, backBill,rs,conn);
			backBill.setAccDate(accDate);
			backBill.setTransChannel(transchannel);
			arrayList.add(backBill);
		}
		rs.close();
		ps.close();
		
		//拆出来的数据
		arrayList=DataSplit(arrayList, deductBalance, splitType);
		BackBill bill;
		for (int i = 0; i < arrayList.size(); i++) {
			bill= arrayList.get(i);
			if (bill.getActualCurrentCorp()+bill.getActualDefaultCorp()
					+bill.getActualOverdueCorp()+bill.getActualInte()
					+bill.getActualInnerInte()+bill.getActualOutInte()
					+bill.getActualInnerInteFine()+bill.getActualOutInteFine()
					+bill.getActualPayAmount1()+bill.getActualPayMoney()>0) {
				//数据插入流水表
				bill.OpenInsertBackBill(conn);
				bill.InsertBackBill();
				bill.executeBatch();
				bill.close();
				
				if("2".equals(balance.getTransModle()) || "3".equals(balance.getTransModle()) || "4".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2401", bill.getBillNo(), accDate);
				}else if("1".equals(balance.getTransModle()) || "5".equals(balance.getTransModle())) {
					TransScheduler ts = new TransScheduler(conn);
					ts.HandTransScheduler("2001", bill.getBillNo(), accDate);
				}
			}
		
		}
	}
	
	/**
	 * 转换拆分后的Bill
	 * @param accDate
	 * @param balance
	 * @param bill
	 * @param rs
	 * @param conn
	 * @throws Exception
	 */
	private void CalcBackBillTemp(String accDate,LoanBalance balance,BackBill bill,ResultSet rs,Connection conn) throws Exception {
		// A fresh bill number is drawn through DBFunction.getSerialNo for each row, keyed to
		// Back_Bill.BillNo.
		String billNo=DBFunction.getSerialNo("Back_Bill", "BillNo", "", null);
		
		bill.setPutOutNo(balance.getPutOutNo());
		bill.setBillNo(billNo);
		bill.setBillType("20");//逾期回收设置为20
		bill.setSTerm(rs.getInt("STerm"));
		bill.setAheadNum(rs.getInt("AheadNum"));
		bill.setTerm(0);
		bill.setPayDate(rs.getString("PayDate"));
		bill.setAccDate(accDate);
		bill.setCurrency(balance.getCurrency());
		bill.setDeductAccNo(balance.getDeDuctAccNo());
		bill.setOrgID(balance.getOrgID());
		bill.setSendDate(StringFunction.getTodayNow());
		bill.setBillStatus("0");
		//动态计算应还金额
		bill.setPayCurrentCorp(NumberTools.round(rs.getDouble("PayCurrentCorp")-rs.getDouble("ActualCurrentCorp"),2));
		bill.setPayDefaultCorp(NumberTools.round(rs.getDouble("PayDefaultCorp")-rs.getDouble("ActualDefaultCorp"),2));
		bill.setPayOverdueCorp(NumberTools.round(rs.getDouble("PayOverdueCorp")-rs.getDouble("ActualOverdueCorp"),2));
		bill.setPayInte(NumberTools.round(rs.getDouble("PayInte")-rs.getDouble("ActualInte"),2));
		bill.setPayInnerInte(NumberTools.round(rs.getDouble("PayInnerInte")-rs.getDouble("ActualInnerInte"),2));
		bill.setPayOutInte(NumberTools.round(rs.getDouble("PayOutInte")-rs.getDouble("ActualOutInte"),2));
		bill.setPayInnerInteFine(NumberTools.round(rs.getDouble("PayInnerInteFine")-rs.getDouble("ActualInnerInteFine"),2));
		bill.setPayOutInteFine(NumberTools.round(rs.getDouble("PayOutInteFine")-rs.getDouble("ActualOutInteFine"),2));
		bill.setPayAmount1(NumberTools.round(rs.getDouble("PayAmount1")-rs.getDouble("ActualpayAmount1"),2));
		bill.setPayMoney(NumberTools.round(rs.getDouble("PayMoney")-rs.getDouble("ActualPayMoney"),2));
		// The Dc* owed amounts are computed the same way from the DC columns and are drawn on only
		// in DCAll mode.
		bill.setDcPayCorp(NumberTools.round(rs.getDouble("DCPAYCORP")-rs.getDouble("DCACTUALCORP"),2));
		bill.setDcPayInte(NumberTools.round(rs.getDouble("DCPAYINTE")-rs.getDouble("DCACTUALINTE"),2));
		bill.setDcPayOutFine(NumberTools.round(rs.getDouble("DCPAYOUTFINE")-rs.getDouble("DCACTUALOUTFINE"),2));
		bill.setDcPayInnerFine(NumberTools.round(rs.getDouble("DCPAYINNERFINE")-rs.getDouble("DCACTUALINNERFINE"),2));
		//默认实际金额为0
		bill.setActualCurrentCorp(0.00);
		bill.setActualDefaultCorp(0.00);
		bill.setActualOverdueCorp(0.00);
		bill.setActualInte(0.00);
		bill.setActualInnerInte(0.00);
		bill.setActualOutInte(0.00);
		bill.setActualInnerInteFine(0.00);
		bill.setActualOutInteFine(0.00);
		bill.setActualPayAmount1(0.00);
		bill.setActualPayMoney(0.00);
		bill.setDcActualCorp(0.00);
		bill.setDcActualInnerFine(0.00);
		bill.setDcActualInte(0.00);
		bill.setDcActualOutFine(0.00);
		// Copies whatever serial the instance holds right now, which only the wrapper overloads
		// set.
		bill.setBatchSerialNo(BatchSerialNo);
	}
	
	/**
	 * 数据拆分
	 * @param arrayList
	 * @param deductBalance 扣划金额
	 * @param splitType 拆分方式：All、Fee、DCAll
	 * @return
	 */
	public ArrayList<BackBill> DataSplit(ArrayList<BackBill> arrayList,double deductBalance,String splitType) {
		//按照期数依次扣款
		portRaitFlag(arrayList,deductBalance,splitType);
		// Returns the same list it was given, with its bills changed in place.
		return arrayList;
	}
	
	/**
	 * 按期依次计算拆分值
	 * @param periodActualList
	 */
	private void portRaitFlag(ArrayList<BackBill> periodActualList,double deductBalance,String splitType) {
		// Bills are handled in list order against one running balance, so a later term gets money
		// only after the earlier term's helpers have left some over.
		BackBill perTemp = null;
		for (int i = 0; i < periodActualList.size(); i++) {
			perTemp = periodActualList.get(i);
			//第一期并且主动还款金额置为0，记录实际划扣金额，用于逾期收费之间减去
			if(this.deductBalance==0&&i==0) {
				this.deductBalance = deductBalance; 
			}
			// splitType.equals throws a NullPointerException on null; any value other than All,
			// Fee or DCAll allocates nothing, so no bill passes the write test.
			if(splitType.equals("All")) {//全部还款项：手续费-> 逾期费 -> 拆息 -> 本金
				this.deductSingleFeeAmount(perTemp);	//手续费
				this.deductSingleFoutAmount(perTemp); 	//逾期费
				this.deductSingleFineAmount(perTemp);	//内罚息
				this.deductSingInteAmount(perTemp);		//拆息：正常  逾期  催收
				this.deductSingleCorpAmount(perTemp); 	//本金：  逾期  催收
			}else if(splitType.equals("Fee")) {//收费：手续费
				this.deductSingleFeeAmount(perTemp);	//手续费
			}else if(splitType.equals("DCAll")){
				// DCAll takes the fee and both fines as All does, then the DC fine, DC interest
				// and DC principal amounts in place of the plain interest and principal helpers.
				this.deductSingleFeeAmount(perTemp);	//手续费
				this.deductSingleFoutAmount(perTemp); 	//逾期费
				this.deductSingleFineAmount(perTemp);	//内罚息
				this.deductSingleDCFoutAmount(perTemp);
				this.deductSingleDCFineAmount(perTemp);
				this.deductSingleDCInteAmount(perTemp);
				this.deductSingleDCCorpAmount(perTemp);
			}
		}
	}
	
	/**
	 * Only overdue principal is drawn; PayCurrentCorp and PayDefaultCorp are never allocated by
	 * this class.
	 */
	private void deductSingleCorpAmount(BackBill bill) {
		//剩余本金
		if(bill.getPayOverdueCorp()>0) {
			// The test is strict: when the balance exactly equals the amount owed, the else branch
			// runs, records the rounded balance (equal to the amount owed) and zeroes the balance.
			// For example a balance of 100.00 against 40.00 owed leaves 60.00, and against 120.00
			// owed records 100.00 and leaves 0.
			if((deductBalance-bill.getPayOverdueCorp())>0) {
				deductBalance = deductBalance - bill.getPayOverdueCorp();
				bill.setActualOverdueCorp(bill.getPayOverdueCorp());
			}else {
				// Rounding is applied only on this partial branch; the full branch subtracts the
				// raw doubles.
				bill.setActualOverdueCorp(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Only one interest kind is drawn per bill: PayInte if positive, else PayInnerInte if
	 * positive, else PayOutInte, and the other kinds keep Actual at zero even when owed. The last
	 * branch has no positive check, so with PayOutInte at 0 it records 0 and leaves a positive
	 * balance unchanged.
	 */
	private void deductSingInteAmount(BackBill bill) {
		//拆利息
		if(bill.getPayInte()>0) {
			if((deductBalance-bill.getPayInte())>0) {
				deductBalance = deductBalance - bill.getPayInte();
				bill.setActualInte(bill.getPayInte());
			}else {
				bill.setActualInte(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		//拆利息
		}else if(bill.getPayInnerInte()>0) {
			if((deductBalance-bill.getPayInnerInte())>0) {
				deductBalance = deductBalance - bill.getPayInnerInte();
				bill.setActualInnerInte(bill.getPayInnerInte());
			}else {
				bill.setActualInnerInte(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		//拆利息
		}else {
			//出表逾期利息
			if((deductBalance-bill.getPayOutInte())>0) {
				deductBalance = deductBalance - bill.getPayOutInte();
				bill.setActualOutInte(bill.getPayOutInte());
			}else {
				bill.setActualOutInte(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Inner penalty interest, drawn with the same full-or-partial rule as the principal helper.
	 */
	private void deductSingleFineAmount(BackBill bill) {
		//拆罚息
		if(bill.getPayInnerInteFine()>0) {//罚息
			if((deductBalance-bill.getPayInnerInteFine())>0) {
				deductBalance = deductBalance - bill.getPayInnerInteFine();
				bill.setActualInnerInteFine(bill.getPayInnerInteFine());
			}else {
				bill.setActualInnerInteFine(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * Outer penalty interest, drawn just before the inner penalty in both All and DCAll.
	 */
	private void deductSingleFoutAmount(BackBill bill) {
		//出表逾期利息
		if(bill.getPayOutInteFine()>0){
			if((deductBalance-bill.getPayOutInteFine())>0) {//逾期罚息
				deductBalance = deductBalance - bill.getPayOutInteFine();
				bill.setActualOutInteFine(bill.getPayOutInteFine());
			}else {
				bill.setActualOutInteFine(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	/**
	 * The handling fee (PayAmount1) is the first draw in every mode, so in Fee mode it is the only
	 * one and any rest stays in deductBalance.
	 */
	private void deductSingleFeeAmount(BackBill bill) {
		//手续费
		if(bill.getPayAmount1()>0) {
			if((deductBalance-bill.getPayAmount1())>0) {
				deductBalance = deductBalance - bill.getPayAmount1();
				bill.setActualPayAmount1(bill.getPayAmount1());
			}else {
				bill.setActualPayAmount1(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	//平账 逾期罚息
	private void deductSingleDCFoutAmount(BackBill bill) {
		//平账 逾期罚息
		if(bill.getDcPayOutFine()>0){
			// The DC fine helpers set only their Dc field and mirror nothing into Actual*, so
			// these amounts count toward writing a bill only in the first SplitMentSum overload.
			if((deductBalance-bill.getDcPayOutFine())>0) {
				deductBalance = deductBalance - bill.getDcPayOutFine();
				bill.setDcActualOutFine(bill.getDcPayOutFine());
			}else {
				bill.setDcActualOutFine(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	//平账 罚息
	private void deductSingleDCFineAmount(BackBill bill) {
		//平账 罚息
		if(bill.getDcPayInnerFine()>0){
			if((deductBalance-bill.getDcPayInnerFine())>0) {
				deductBalance = deductBalance - bill.getDcPayInnerFine();
				bill.setDcActualInnerFine(bill.getDcPayInnerFine());
			}else {
				bill.setDcActualInnerFine(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
	
	//平账 拆息
	private void deductSingleDCInteAmount(BackBill bill) {
		//平账 拆息
		if(bill.getDcPayInte()>0){
			// Besides DcActualInte, the same amount is copied into the Actual field of each plain
			// interest kind still owed; if more than one of PayInte, PayInnerInte and PayOutInte
			// is positive, each gets the full figure.
			if((deductBalance-bill.getDcPayInte())>0) {
				deductBalance = deductBalance - bill.getDcPayInte();
				bill.setDcActualInte(bill.getDcPayInte());
				//本次计提已还
				if(bill.getPayInte()>0) {
					bill.setActualInte(bill.getDcPayInte());
				}
				//以前期次已还
				if(bill.getPayInnerInte()>0) {
					bill.setActualInnerInte(bill.getDcPayInte());
				}
				//出表逾期利息，以前应还
				if(bill.getPayOutInte()>0) {
					bill.setActualOutInte(bill.getDcPayInte());
				}
			}else {
				// The copies below read deductBalance before it is zeroed at the end of this
				// branch, so the zeroing must stay last.
				bill.setDcActualInte(NumberTools.round(deductBalance,2));
				//本次计提已还
				if(bill.getPayInte()>0) {
					bill.setActualInte(NumberTools.round(deductBalance,2));
				}
				//以前期次已还
				if(bill.getPayInnerInte()>0) {
					bill.setActualInnerInte(NumberTools.round(deductBalance,2));
				}
				//出表逾期利息
				if(bill.getPayOutInte()>0) {
					bill.setActualOutInte(NumberTools.round(deductBalance,2));
				}
				deductBalance = 0;
			}
		}
	}
	
	//平账 本金
	private void deductSingleDCCorpAmount(BackBill bill) {
		
		//平账 本金
		if(bill.getDcPayCorp()>0){
			// Mirroring into ActualOverdueCorp is what makes a DC principal payment count in the
			// Actual* write test used by every entry point.
			if((deductBalance-bill.getDcPayCorp())>0) {
				deductBalance = deductBalance - bill.getDcPayCorp();
				bill.setDcActualCorp(bill.getDcPayCorp());
				//都归结为逾期本金
				bill.setActualOverdueCorp(bill.getDcPayCorp());
			}else {
				bill.setDcActualCorp(NumberTools.round(deductBalance,2));
				bill.setActualOverdueCorp(NumberTools.round(deductBalance,2));
				deductBalance = 0;
			}
		}
	}
		
}

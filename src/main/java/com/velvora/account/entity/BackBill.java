/*
 * Maps rows of the Back_Bill table to and from one mutable in-memory record and queues its writes
 * as JDBC batches. A caller opens the insert or update statements on a connection, sets fields,
 * and calls InsertBackBill or UpdateBackBill once per row to add a batch entry. It then calls
 * executeBatch to send the queued entries and close to release the statements; clear resets many
 * fields so one object can carry several rows. Two static factories load one bill by bill number,
 * one copying amounts as stored and one with most amounts negated. updateInteFine and
 * batchUpdateInteFine recompute the ActualInteFine column from Loan_Balance, LoanBack_Status and
 * other Back_Bill rows, queueing through the statement that OpenUpdateBackBill prepares.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * One instance holds both the field values of a single bill row and the prepared statements that
 * write it, so the statements survive clear() and many rows can be batched through the same object
 * before executeBatch.
 */
public class BackBill implements LoanObject
{
	/**
	 * Prepared by OpenInsertBackBill and given one batch entry per InsertBackBill call; it stays
	 * null until opened and is set back to null by close, and executeBatch skips it while null.
	 */
	private PreparedStatement psInsertBackBill = null;
	/**
	 * Prepared by OpenUpdateBackBill and given one batch entry per UpdateBackBill call; null until
	 * opened and after close.
	 */
	private PreparedStatement psUpdateBackBill = null;
	/**
	 * The ActualInteFine update, also prepared by OpenUpdateBackBill; updateInteFine and
	 * batchUpdateInteFine bind it and add entries, so OpenUpdateBackBill must run before either of
	 * them or the first bind throws a NullPointerException.
	 */
	private PreparedStatement psUpdateSql = null;
	private String PutOutNo; //借据号
	private String BillNo; //流水号
	private int STerm;  //期号
	private int AheadNum;  //期数
	private String Currency;  //币种
	private String BillType;  //还款帐务类型	
	private String BillKind;  //业务品种
	private int Term = 0;  //期限
	private double MonthPay = 0;  //月还款额
	private String PayDate;  //还款日
	private String AccDate; //记账日期	
	private double PayInte = 0;  //应付利息
	private double PayCurrentCorp = 0;  //应还本金
	private double ActualCurrentCorp = 0; //实还本金                  
	private double ActualInte = 0;  //实还利息
	private double PayDefaultCorp = 0; //应还欠本年末积数	
	private double PayInnerInte = 0;  //应还内部欠息
	private double ActualDefaultCorp = 0;  //实还欠本年末积数
	private double ActualInnerInte = 0; //实还内部欠息
	private double PayOverdueCorp = 0;  //应还逾期本金
	private double PayOutInte = 0; //应还表外欠息
	private double ActualOverdueCorp = 0; //实还逾期本金
	private double ActualOutInte = 0;  //实还表外欠息
	private double PayInnerInteFine = 0; //应付内部欠息罚息
	private double PayOutInteFine = 0;  //应付表外欠息罚息	
	private double ActualInnerInteFine = 0;  //实付内部欠息罚息	
	private double ActualOutInteFine = 0;  //实付表外欠息罚息
	private double Poundage = 0; //手续费	
	private double PayAmount1 = 0;  //还款金额
	private double ActualPayAmount1 = 0; //实还款金额
	private double PayMoney = 0;  //还欠款
	private double ActualPayMoney = 0;  //实还欠款
	private double DeferManagerFee = 0;  //分期还款-管理费
	private double ManagerFeeInte = 0;  //分期还款-管理费利息
	private double DeferConsultFees = 0;  //分期还款-咨询服务费
	private double ManagerFeeCorp = 0;  //分期还款-管理费罚息
	
	/**
	 * The dc amounts, dcPayDate and dcStatus are written at positions 54 to 63 of the insert and
	 * read back by createBackBill, while createNegativeBackBill does not select them and leaves
	 * them at 0 and "".
	 */
	private double dcPayCorp = 0; //提前还款_本金
	private double dcActualCorp = 0; //实还本金
	private double dcPayInte = 0; //提前还款_利息 
	private double dcActualInte = 0;  //实付利息
	private double dcPayOutFine = 0;//提前还款_欠罚息  
	private double dcActualOutFine = 0; //实付
	private double dcPayInnerFine = 0;//提前还款_表内罚息
	private double dcActualInnerFine = 0; //实付
	private String dcPayDate = "";  //提前还款时间
	private String dcStatus = "";
	
	/**
	 * The Free amounts are written by InsertBackBill at positions 68 to 73, but neither factory
	 * selects them, so a loaded object holds 0 here.
	 */
	private double FreePayAmount = 0;  //冻结还款金额
	private double FreeConsultAmount = 0;  //冻结咨询服务费
	private double FreePayCorp = 0;  //冻结本金
	private double FreePayInte = 0;  //冻结利息
	private double FreeBankPayCorp = 0;  //冻结银行已还本金
	private double FreeBankPayInte = 0;  //冻结银行已还利息
	
	private String SerialNo = "";  //信贷支付系统流水号
	private String SendDate = "";  //扣款日期
	private String DeductAccNo = ""; //还款帐号
	private String DeductAccNo1="";//备用帐号
	private String DeductAccNo2 =""; //备用帐号
	private String RelativeBillNo =""; //相关联的流水号
	private String BillStatus = ""; //扣款状态
	private String ReturnChannel = ""; //返回渠道号
	private String AccountFlag ="0"; //记账帐号（0为对私账号，1为对公账号）
	private double OverDueInte =0; //逾期利息余额
	private double LoanBalance=0;//贷款余额（本金）
	private String OperateUserID = ""; //操作人员编号
	private String OrgID = ""; //操作机构编号
	private double AccountFee = 0; //账户管理费
	private double AccountOpenFee = 0; //账户开户费
	private double loanTrustFee = 0; //贷款管理费
	private String transSerialNo = ""; //交易流水号
	private String GjjTransSerialNo = "";
	private String BankFlag = ""; //银行标志
	private double ActualInteFine = 0; //内部欠利息罚息
	private String AccUser = ""; // 核算用户
	private String BusinessType = ""; //业务大类型(个人,公司,保证金)
	private double PayBankInte = 0; //银行已利息
	private double ActualBankInte = 0; //银行实还利息
	private String HasPay = "";//还款标志
	private String BatchSerialNo = "";//短信流水号	
	private String TransChannel = "";  //交易渠道
	private double PayIntePenalty = 0; //表内欠息不计复利	
	private double SPayIntePenalty = 0; //实还表内欠息不计复利	
	private double PayCompoundInte = 0; //表内欠息计复利
	private double SPayCompoundInte = 0; //实还表内欠息计复利
	private double ConsultFee= 0 ; //咨询服务费
	private double ActualconsultFee= 0 ;//实还咨询服务费
	
	/**
	 * Bound to the orgpayamount and orgactualpayamount columns, the last two insert parameters.
	 */
	private double OrgPayAmount = 0;//需求总还款
	private double ActualOrgPayAmount = 0;//需求实还款
	
	/**
	 * Keep the SQL text built by the Open methods; later calls use the prepared statements, not
	 * these strings.
	 */
	private String SqlInsertBackBill;  //插入Backbill的sql
	private String SqlUpdateBackBill;  //更新BackBill的sql
	private String updateSql; 
	/**
	 * Leaves fields at their declared defaults, so the string fields without an initializer, such
	 * as PutOutNo, BillNo, Currency, BillType, BillKind, PayDate and AccDate, are null until set
	 * or until clear() makes them "".
	 */
	public BackBill()
	{
	}
	/**
	 * 打开插入BackBill的sql及PreparedStruement
	 */
	public void OpenInsertBackBill(Connection conn) throws Exception
	{
		// The column list names 80 columns and the VALUES clause holds 80 placeholders (6 + 7 + 8
		// lines of 8 + 3). The n-th column receives parameter n in InsertBackBill, so adding or
		// moving a column means adding a placeholder and renumbering every later binding.
		SqlInsertBackBill = 
			"Insert Into Back_Bill(PutOutNo,BillNo,Currency," +
			"BillType,STerm,AheadNum,Term,PayDate, AccDate," +
			"PayCurrentCorp,ActualCurrentCorp,PayInte,ActualInte," +
			"PayDefaultCorp,PayInnerInte, ActualDefaultCorp,ActualInnerInte,"+
			"PayOverdueCorp,PayOutInte,ActualOverdueCorp,ActualOutInte,"+
			"PayInnerInteFine,PayOutInteFine,ActualInnerInteFine,ActualOutInteFine,"+
			"Poundage,DeductAccNo, DeductAccNo1,DeductAccNo2,BillStatus,SerialNo,SendDate," +
			"ReturnChannel,AccountFlag,OverDueInte, LoanBalance," +
			"AccountFee,OperateUserID,"+
			"OrgID,AccountOpenFee,LoanTrustFee,BankFlag,"+
			"ActualInteFine, BillKind,AccUser,GjjTransSerialNo,PayBankInte,ActualBankInte,HasPay,"+
			"PayAmount1,ActualPayAmount1, PayMoney,ActualPayMoney,"+
			"dcPayCorp,dcActualCorp,dcPayInte,dcActualInte,dcPayInnerFine, dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,"+
			"DEFERMANAGERFEE, MANAGERFEEINTE,DEFERCONSULTFEES,MANAGERFEECORP,"+
			"FreePayAmount,FreeConsultAmount,FreePayCorp,FreePayInte,FreeBankPayCorp,FreeBankPayInte,BatchSerialNo,TRANSCHANNEL,RelativeBillNo," +
			"ConsultFee,ActualconsultFee,orgpayamount,orgactualpayamount) " + 
			" VALUES(?,?,?,?,?,?," +
			"?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?,?,?,?,?,?," +
			"?,?,?" +
			") " ;
		psInsertBackBill = conn.prepareStatement(SqlInsertBackBill);
	}
	/**
	 * 插入记录
	 */
	public void InsertBackBill() throws Exception
	{
		psInsertBackBill.setString(1,PutOutNo);  //借据号
		psInsertBackBill.setString(2,BillNo);
		psInsertBackBill.setString(3,Currency);
		psInsertBackBill.setString(4,BillType);  
		psInsertBackBill.setInt(5,STerm);  
		psInsertBackBill.setInt(6,AheadNum);  
		psInsertBackBill.setInt(7,Term);

		psInsertBackBill.setString(8,PayDate);
		psInsertBackBill.setString(9,AccDate);
		// Money amounts are bound as double, so the stored values carry the same binary rounding
		// as the fields.
		psInsertBackBill.setDouble(10,PayCurrentCorp);
		psInsertBackBill.setDouble(11,ActualCurrentCorp);              
		psInsertBackBill.setDouble(12,PayInte);  
		psInsertBackBill.setDouble(13,ActualInte);
		psInsertBackBill.setDouble(14,PayDefaultCorp);            
		psInsertBackBill.setDouble(15,PayInnerInte);
		psInsertBackBill.setDouble(16,ActualDefaultCorp);
		psInsertBackBill.setDouble(17,ActualInnerInte);            
		psInsertBackBill.setDouble(18,PayOverdueCorp);
		psInsertBackBill.setDouble(19,PayOutInte);
		psInsertBackBill.setDouble(20,ActualOverdueCorp);
		psInsertBackBill.setDouble(21,ActualOutInte);            
		psInsertBackBill.setDouble(22,PayInnerInteFine);
		psInsertBackBill.setDouble(23,PayOutInteFine);
		psInsertBackBill.setDouble(24,ActualInnerInteFine);
		psInsertBackBill.setDouble(25,ActualOutInteFine);              
		psInsertBackBill.setDouble(26,Poundage);
		// The three account numbers and BillStatus are bound as strings; a null field becomes SQL
		// NULL under the standard setString behaviour.
		psInsertBackBill.setString(27,DeductAccNo);
		psInsertBackBill.setString(28,DeductAccNo1);
		psInsertBackBill.setString(29,DeductAccNo2);
		psInsertBackBill.setString(30,BillStatus);
		
		psInsertBackBill.setString(31,SerialNo);
		psInsertBackBill.setString(32,SendDate);
		psInsertBackBill.setString(33,ReturnChannel);
		psInsertBackBill.setString(34,AccountFlag);
		psInsertBackBill.setDouble(35,OverDueInte);
		psInsertBackBill.setDouble(36,LoanBalance);
		psInsertBackBill.setDouble(37,AccountFee);
		psInsertBackBill.setString(38,OperateUserID);
		psInsertBackBill.setString(39,OrgID);
		psInsertBackBill.setDouble(40,AccountOpenFee);
		psInsertBackBill.setDouble(41,loanTrustFee);
		psInsertBackBill.setString(42,BankFlag);
		// ActualInteFine is written here from the field; updateInteFine or batchUpdateInteFine may
		// later overwrite the column for the same bill number.
		psInsertBackBill.setDouble(43,ActualInteFine);
		psInsertBackBill.setString(44,BillKind);
		psInsertBackBill.setString(45,AccUser);
		psInsertBackBill.setString(46,GjjTransSerialNo);
		psInsertBackBill.setDouble(47,PayBankInte);
		psInsertBackBill.setDouble(48,ActualBankInte);
		psInsertBackBill.setString(49,HasPay);
		psInsertBackBill.setDouble(50,PayAmount1);
		psInsertBackBill.setDouble(51,ActualPayAmount1);
		psInsertBackBill.setDouble(52,PayMoney);
		psInsertBackBill.setDouble(53,ActualPayMoney);
		// Positions 54 to 63 follow the dc column order of the SQL: pay and actual pairs for
		// principal, interest, inner fine and out fine, then date and status.
		psInsertBackBill.setDouble(54,dcPayCorp);
		psInsertBackBill.setDouble(55,dcActualCorp);
		psInsertBackBill.setDouble(56,dcPayInte);
		psInsertBackBill.setDouble(57,dcActualInte);
		psInsertBackBill.setDouble(58,dcPayInnerFine);
		psInsertBackBill.setDouble(59,dcActualInnerFine);
		psInsertBackBill.setDouble(60,dcPayOutFine);
		psInsertBackBill.setDouble(61,dcActualOutFine);
		psInsertBackBill.setString(62,dcPayDate);
		psInsertBackBill.setString(63,dcStatus);
		
		// Positions 64 to 67 bind the four fee fields to the upper-case DEFERMANAGERFEE,
		// MANAGERFEEINTE, DEFERCONSULTFEES and MANAGERFEECORP columns.
		psInsertBackBill.setDouble(64,DeferManagerFee);
		psInsertBackBill.setDouble(65,ManagerFeeInte);
		psInsertBackBill.setDouble(66,DeferConsultFees);
		psInsertBackBill.setDouble(67,ManagerFeeCorp);
		
		// Positions 68 to 73 bind the Free amounts in the same order as their columns.
		psInsertBackBill.setDouble(68,FreePayAmount);
		psInsertBackBill.setDouble(69,FreeConsultAmount);
		psInsertBackBill.setDouble(70,FreePayCorp);
		psInsertBackBill.setDouble(71,FreePayInte);
		psInsertBackBill.setDouble(72,FreeBankPayCorp);
		psInsertBackBill.setDouble(73,FreeBankPayInte);
		psInsertBackBill.setString(74,BatchSerialNo);
		
		psInsertBackBill.setString(75,TransChannel);
		psInsertBackBill.setString(76,RelativeBillNo);
		psInsertBackBill.setDouble(77,ConsultFee);
		psInsertBackBill.setDouble(78,ActualconsultFee);
		// OrgPayAmount goes to orgpayamount and ActualOrgPayAmount to orgactualpayamount, closing
		// the 80 parameters.
		psInsertBackBill.setDouble(79,OrgPayAmount);
		psInsertBackBill.setDouble(80,ActualOrgPayAmount);
		
		psInsertBackBill.addBatch(); 
	}
	
	/**
	 * 通过流水号建立BackBill对象
	 */
	public static BackBill createBackBill(String BillNo,Connection conn) throws Exception
	{
		BackBill obj = null;
		// The select list leaves out BillKind, HasPay, TransChannel, the fee and Free fields,
		// ConsultFee and the OrgPayAmount pair, so those keep their constructor defaults on the
		// returned object.
		PreparedStatement pstmt =
			conn.prepareStatement( //查询要求
					" select PutOutNo,BillNo,Currency," +
					"BillType,STerm, AheadNum,Term,PayDate,AccDate,"+	     
					"PayCurrentCorp,ActualCurrentCorp,PayDefaultCorp,PayOverdueCorp,ActualOverdueCorp,PayInte,ActualInte, " +
					"PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte,"+
					"PayInnerInteFine,ActualInnerInteFine,PayOutInteFine,ActualOutInteFine, " +
					"Poundage,DeductAccNo,DeductAccNo1,DeductAccNo2,BillStatus, "+
					"SerialNo,SendDate,ReturnChannel,AccountFlag,OverDueInte,LoanBalance,OperateUserID,OrgID," +
					"AccountFee,RelativeBillNo,AccountOpenFee,LoanTrustFee,BankFlag,ActualInteFine,AccUser,GjjTransSerialNo,PayBankInte,ActualBankInte, " +
					"PayAmount1,ActualPayAmount1,PayMoney,ActualPayMoney,dcPayCorp,dcActualCorp,dcPayInte, " +
					"dcActualInte,dcPayInnerFine,dcActualInnerFine,dcPayOutFine,dcActualOutFine,dcPayDate,dcStatus,BatchSerialNo "+

					" from Back_Bill WHERE BillNo = ? " //限定查询条件
					);
	
		pstmt.setString(1,BillNo); //设置查询条件类型
		
		
		ResultSet rs = pstmt.executeQuery(); //执行查询
		// Only the first matching row is used; any further rows with the same BillNo are ignored.
		if(rs.next())
		{
			obj = new BackBill();
			obj.setPutOutNo(DataConvert.toString(rs.getString("PutOutNo")));
			// BillNo is copied straight from the result set, while most other string columns pass
			// through DataConvert.toString.
			obj.setBillNo(rs.getString("BillNo"));
			obj.setCurrency(DataConvert.toString(rs.getString("Currency")));
			obj.setBillType(DataConvert.toString(rs.getString("BillType")));
			obj.setSTerm(rs.getInt("STerm"));
			obj.setAheadNum(rs.getInt("AheadNum"));
			obj.setTerm(rs.getInt("Term"));
			obj.setPayDate(DataConvert.toString(rs.getString("PayDate")));
			obj.setAccDate(DataConvert.toString(rs.getString("AccDate")));
			
			// ActualDefaultCorp is not in the select list, so it stays 0 on the loaded object.
			obj.setPayDefaultCorp(rs.getDouble("PayDefaultCorp"));
			obj.setPayCurrentCorp(rs.getDouble("PayCurrentCorp"));
			obj.setActualCurrentCorp(rs.getDouble("ActualCurrentCorp"));
			
			obj.setPayOverdueCorp(rs.getDouble("PayOverdueCorp"));
			obj.setActualOverdueCorp(rs.getDouble("ActualOverdueCorp"));
			obj.setPayInte(rs.getDouble("PayInte"));
			obj.setActualInte(rs.getDouble("ActualInte"));
			obj.setPayInnerInte(rs.getDouble("PayInnerInte"));
			obj.setActualInnerInte(rs.getDouble("ActualInnerInte"));
			obj.setPayOutInte(rs.getDouble("PayOutInte"));
			obj.setActualOutInte(rs.getDouble("ActualOutInte"));
			obj.setPayInnerInteFine(rs.getDouble("PayInnerInteFine"));
			obj.setActualInnerInteFine(rs.getDouble("ActualInnerInteFine"));			
			
			obj.setPayOutInteFine(rs.getDouble("PayOutInteFine"));
			obj.setActualOutInteFine(rs.getDouble("ActualOutInteFine"));
			obj.setPoundage(rs.getDouble("Poundage"));
			
			obj.setDeductAccNo(DataConvert.toString(rs.getString("DeductAccNo")));
			obj.setDeductAccNo1(DataConvert.toString(rs.getString("DeductAccNo1")));
			obj.setDeductAccNo2(DataConvert.toString(rs.getString("DeductAccNo2")));
			obj.setBillStatus(DataConvert.toString(rs.getString("BillStatus")));
			
			obj.setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
			obj.setSendDate(DataConvert.toString(rs.getString("SendDate")));
			obj.setReturnChannel(DataConvert.toString(rs.getString("ReturnChannel")));
			obj.setAccountFlag(DataConvert.toString(rs.getString("AccountFlag")));
			obj.setOverDueInte(rs.getDouble("OverDueInte"));
			obj.setLoanBalance(rs.getDouble("LoanBalance"));
			obj.setOperateUserID(DataConvert.toString(rs.getString("OperateUserID")));
			obj.setOrgID(DataConvert.toString(rs.getString("OrgID")));
			obj.setAccountFee(rs.getDouble("AccountFee"));
			obj.setRelativeBillNo(DataConvert.toString(rs.getString("RelativeBillNo")));
			obj.setAccountOpenFee(rs.getDouble("AccountOpenFee"));
			obj.setLoanTrustFee(rs.getDouble("LoanTrustFee"));
			obj.setBankFlag(DataConvert.toString(rs.getString("BankFlag")));	
			obj.setActualInteFine(rs.getDouble("ActualInteFine"));
			obj.setAccUser(DataConvert.toString(rs.getString("AccUser")));
			obj.setGjjTransSerialNo(DataConvert.toString(rs.getString("GjjTransSerialNo")));
			
			obj.setPayBankInte(rs.getDouble("PayBankInte"));
			obj.setActualBankInte(rs.getDouble("ActualBankInte"));
			
			obj.setPayAmount1(rs.getDouble("PayAmount1"));
			obj.setActualPayAmount1(rs.getDouble("ActualPayAmount1"));
			obj.setPayMoney(rs.getDouble("PayMoney"));
			obj.setActualPayMoney(rs.getDouble("ActualPayMoney"));
			
			obj.setDcPayCorp(rs.getDouble("dcPayCorp"));
			obj.setDcActualCorp(rs.getDouble("dcActualCorp"));
			
			obj.setDcPayInte(rs.getDouble("dcPayInte"));
			obj.setDcActualInte(rs.getDouble("dcActualInte"));
			
			obj.setDcPayInnerFine(rs.getDouble("dcPayInnerFine"));
			obj.setDcActualInnerFine(rs.getDouble("dcActualInnerFine"));
			
			obj.setDcPayOutFine(rs.getDouble("dcPayOutFine"));
			obj.setDcActualOutFine(rs.getDouble("dcActualOutFine"));
			obj.setDcPayDate(DataConvert.toString(rs.getString("dcPayDate")));
			obj.setDcStatus(DataConvert.toString(rs.getString("dcStatus")));
			obj.setBatchSerialNo(DataConvert.toString(rs.getString("BatchSerialNo")));
	
		}
		// The result set is closed before its statement, and both are closed before returning.
		rs.close(); //关闭
		pstmt.close();
		return obj;
	}
	
	
	
	/**
	 * Loads the same row as createBackBill but negates most money columns, so for each negated
	 * column the stored amount and the copy's amount add to zero. The strings and the integer term
	 * fields are copied unchanged, and the result is null when no row has the bill number.
	 */
	public static BackBill createNegativeBackBill(String BillNo,
                                                  Connection conn)
            throws Exception
    {
        BackBill obj = null;
        PreparedStatement pstmt =
                conn.prepareStatement( //查询要求
                        " select PutOutNo,BillNo,Currency,"
                        + "BillType,STerm, AheadNum,Term,PayDate,AccDate,"
                        +
                        "PayCurrentCorp,ActualCurrentCorp,PayDefaultCorp,PayOverdueCorp,ActualOverdueCorp,PayInte,ActualInte, "
                        +
                        "PayInnerInte,ActualInnerInte,PayOutInte,ActualOutInte,"
                        +
                        "PayInnerInteFine,ActualInnerInteFine,PayOutInteFine,ActualOutInteFine, "
                        +
                        "Poundage,DeductAccNo,DeductAccNo1,DeductAccNo2,BillStatus, "
                        +
                        "SerialNo,SendDate,ReturnChannel,AccountFlag,OverDueInte,LoanBalance,OperateUserID,OrgID, "
                        +
                        "AccountFee,RelativeBillNo,AccountOpenFee,LoanTrustFee,BankFlag,ActualInteFine,AccUser,GjjTransSerialNo,PayBankInte,ActualBankInte, "
                        +
                        "PayAmount1,ActualPayAmount1,PayMoney,ActualPayMoney  "
                        +
                        " from Back_Bill WHERE BillNo = ? " //限定查询条件
                );

        pstmt.setString(1, BillNo); //设置查询条件类型

        ResultSet rs = pstmt.executeQuery(); //执行查询
        if (rs.next())
        {
            obj = new BackBill();
            obj.setPutOutNo(DataConvert.toString(rs.getString("PutOutNo")));
            obj.setBillNo(rs.getString("BillNo"));
            obj.setCurrency(DataConvert.toString(rs.getString("Currency")));
            obj.setBillType(DataConvert.toString(rs.getString("BillType")));
            obj.setSTerm(rs.getInt("STerm"));
            obj.setAheadNum(rs.getInt("AheadNum"));
            obj.setTerm(rs.getInt("Term"));
            obj.setPayDate(DataConvert.toString(rs.getString("PayDate")));
            obj.setAccDate(DataConvert.toString(rs.getString("AccDate")));

            // Each negated column is read and sign-flipped: a stored PayCurrentCorp of 1200.50
            // becomes -1200.50, and a stored 0 becomes -0.0, which still compares equal to 0.
            obj.setPayDefaultCorp( -rs.getDouble("PayDefaultCorp"));
            obj.setPayCurrentCorp( -rs.getDouble("PayCurrentCorp"));
            obj.setActualCurrentCorp( -rs.getDouble("ActualCurrentCorp"));

            obj.setPayOverdueCorp( -rs.getDouble("PayOverdueCorp"));
            obj.setActualOverdueCorp( -rs.getDouble("ActualOverdueCorp"));
            obj.setPayInte( -rs.getDouble("PayInte"));
            obj.setActualInte( -rs.getDouble("ActualInte"));
            obj.setPayInnerInte( -rs.getDouble("PayInnerInte"));
            obj.setActualInnerInte( -rs.getDouble("ActualInnerInte"));
            obj.setPayOutInte( -rs.getDouble("PayOutInte"));
            obj.setActualOutInte( -rs.getDouble("ActualOutInte"));
            obj.setPayInnerInteFine( -rs.getDouble("PayInnerInteFine"));
            obj.setActualInnerInteFine( -rs.getDouble("ActualInnerInteFine"));

            obj.setPayOutInteFine( -rs.getDouble("PayOutInteFine"));
            obj.setActualOutInteFine( -rs.getDouble("ActualOutInteFine"));
            obj.setPoundage( -rs.getDouble("Poundage"));

            // PayAmount1 and ActualPayAmount1 are negated, and so are PayMoney and ActualPayMoney
            // further down.
            obj.setPayAmount1( -rs.getDouble("PayAmount1"));
            obj.setActualPayAmount1( -rs.getDouble("ActualPayAmount1"));

            obj.setDeductAccNo(DataConvert.toString(rs.getString(
                    "DeductAccNo")));
            obj.setDeductAccNo1(DataConvert.toString(rs.getString(
                    "DeductAccNo1")));
            obj.setDeductAccNo2(DataConvert.toString(rs.getString(
                    "DeductAccNo2")));
            obj.setBillStatus(DataConvert.toString(rs.getString("BillStatus")));

            obj.setSerialNo(DataConvert.toString(rs.getString("SerialNo")));
            obj.setSendDate(DataConvert.toString(rs.getString("SendDate")));
            obj.setReturnChannel(DataConvert.toString(rs.getString(
                    "ReturnChannel")));
            obj.setAccountFlag(DataConvert.toString(rs.getString("AccountFlag")));
            // OverDueInte and LoanBalance are negated along with the fee columns AccountFee,
            // AccountOpenFee, LoanTrustFee and ActualInteFine.
            obj.setOverDueInte( -rs.getDouble("OverDueInte"));
            obj.setLoanBalance( -rs.getDouble("LoanBalance"));
            // OperateUserID is copied without DataConvert.toString, unlike the other string
            // columns here.
            obj.setOperateUserID(rs.getString("OperateUserID"));
            obj.setOrgID(DataConvert.toString(rs.getString("OrgID")));
            obj.setAccountFee( -rs.getDouble("AccountFee"));
            obj.setRelativeBillNo(DataConvert.toString(rs.getString(
                    "RelativeBillNo")));
            obj.setAccountOpenFee( -rs.getDouble("AccountOpenFee"));
            obj.setLoanTrustFee( -rs.getDouble("LoanTrustFee"));
            obj.setBankFlag(DataConvert.toString(rs.getString("BankFlag")));
            obj.setActualInteFine( -rs.getDouble("ActualInteFine"));
            obj.setAccUser(DataConvert.toString(rs.getString("AccUser")));
            obj.setGjjTransSerialNo(DataConvert.toString(rs.getString(
                    "GjjTransSerialNo")));
            // PayBankInte and ActualBankInte are copied with the sign they have in the table.
            obj.setPayBankInte(rs.getDouble("PayBankInte"));
            obj.setActualBankInte(rs.getDouble("ActualBankInte"));

            obj.setPayMoney( -rs.getDouble("PayMoney"));
            obj.setActualPayMoney( -rs.getDouble("ActualPayMoney"));
        }
        rs.close(); //关闭
        pstmt.close();
        // The dc fields and BatchSerialNo are not selected by this query, so they remain 0 and ""
        // on the returned object.
        return obj;
    }
	
	/**
	 * Prepares both update statements on the connection; it must run before UpdateBackBill,
	 * updateInteFine or batchUpdateInteFine. Calling it again replaces both fields.
	 */
	public void OpenUpdateBackBill(Connection conn) throws Exception
	{
		SqlUpdateBackBill = 
			"Update Back_Bill " +
			"Set AccDate=nvl(?, AccDate),BillStatus=?,PayBankInte=?,ActualBankInte=?,HasPay=? " +
			" Where PutOutNo=? And BillNo=? " ;
		
		psUpdateBackBill = conn.prepareStatement(SqlUpdateBackBill);	
		
		// The CASE writes the smaller of the row's current ActualInte + ActualInnerInte +
		// ActualOutInte and the bound cap, as both placeholders get the same value: with paid
		// interest 15 and a cap of 8 the column becomes 8, and with a cap of 20 it becomes 15.
		updateSql = " update Back_Bill set ActualInteFine = " +
		 		"(case when actualinte + actualinnerinte + actualoutinte < ? then " +
		 		"actualinte + actualinnerinte + actualoutinte else ? end) " +
		 		" where BillNo = ? " ;
		psUpdateSql = conn.prepareStatement(updateSql);
	}
	/**
	 * Binds the five updated values and the two keys from the fields and queues the update; the
	 * row changes only when executeBatch runs.
	 */
	public void UpdateBackBill() throws Exception
	{
		psUpdateBackBill.setString(1,AccDate);
		psUpdateBackBill.setString(2,BillStatus);
		psUpdateBackBill.setDouble(3,PayBankInte);
		psUpdateBackBill.setDouble(4,ActualBankInte);
		psUpdateBackBill.setString(5,HasPay);
		// The update matches on both PutOutNo and BillNo, so a bill number stored under another
		// note number is left alone.
		psUpdateBackBill.setString(6,PutOutNo);
		psUpdateBackBill.setString(7,BillNo);

		psUpdateBackBill.addBatch(); 
	}	
	/**
	 * 执行db
	 */
	public void executeBatch() throws Exception
	{
		if(psUpdateBackBill!=null)
			psUpdateBackBill.executeBatch();
		if(psInsertBackBill!=null)
			psInsertBackBill.executeBatch();
		if(psUpdateSql!=null)
			psUpdateSql.executeBatch();
	}
	
	/**
	 * Queues an ActualInteFine update for each Back_Bill row with this bill number, a BillType of
	 * '20' or '22' and a positive sum of the three actual interest columns. The cap depends on
	 * LoanStatus from Loan_Balance, the LoanBack_Status figures for the same note, STerm and
	 * AheadNum, and the fines already booked on other bills of that period. Entries are only
	 * queued; executeBatch sends them.
	 */
	public void updateInteFine(String billNo,Connection conn) throws Exception{
		double payInte = 0.0;
		double actualAllInte = 0.0;
		double loanBalance = 0.0;
		String putOutNo = "";
		String sterm = "";
		String aheadNum = "";
		String loanStatus = "";
		//查询借据状态
		String sqlLoanStatus = " select LoanStatus from Loan_Balance where PutoutNo = ? " ;
		PreparedStatement psLoanStatus = conn.prepareStatement(sqlLoanStatus);
		
		//查询逾期欠息与失败冲正和预计成功利息罚息
		String sqlLoanBackStatus = " select (PayInte+PayInnerInte + PayoutInte - PayOverdueCorpInte"+
							"-ActualInte-ActualInnerInte-ActualOutInte) as PAYNORMALINTE,"+
							"PayOverdueCorpInte as PAYINTEFINE "+
							" from LoanBack_Status where PutoutNo = ? and Sterm = ? and AheadNum = ? " ;
		PreparedStatement psLoanBackStatus = conn.prepareStatement(sqlLoanBackStatus);
		
		//判断失败冲正或预计成功期间利息罚息是否有抽税
		String sqlActualInteFine = " select sum(ActualInteFine) as SumActualInteFine," +
				"sum(ActualInte+ActualInnerInte + ActualOutInte - ActualInteFine) " +
				"as SumActualNormalInte  " +
				" from Back_Bill  " +
				" where  PutoutNo = ? and Sterm = ? and AheadNum = ?" +
				" and BillType in('20','22') and BillStatus = '1' and BillNo <> ? " ;
		PreparedStatement psActualInteFine = conn.prepareStatement(sqlActualInteFine);
		double sumActualInteFine = 0.0;
		
		// Rows whose paid interest sum is zero or negative are filtered out here, so such bills
		// get no update at all.
		String BillSql = " select PutOutNo,Sterm,AheadNum,(PayInte+PayInnerInte+PayOutInte) as PayAllInte, " +
				"(ActualInte+ActualInnerInte+ActualOutInte) as ActualAllInte from Back_Bill  "+
				" where  BillType in('20','22') and BillNo = ? "+
				" and (ActualInte+ActualInnerInte+ActualOutInte) > 0";
		PreparedStatement psMain = conn.prepareStatement(BillSql);
		psMain.setString(1, billNo);
		ResultSet rsMain = psMain.executeQuery();
		
		while(rsMain.next())
		{
			putOutNo = DataConvert.toString(rsMain.getString("PutOutNo"));
			sterm = DataConvert.toString(rsMain.getString("Sterm"));
			aheadNum = DataConvert.toString(rsMain.getString("AheadNum"));
			// A row with an empty bill number, note number, STerm or AheadNum is skipped and
			// queues nothing.
			if("".equals(billNo)||"".equals(putOutNo)||"".equals(sterm)||"".equals(aheadNum))
			{
				continue;
			}
			// Resets the per-row totals so values from an earlier row do not leak into this one.
			payInte = 0.0;
			loanBalance = 0.0;
			//获得总的还款
			actualAllInte = rsMain.getDouble("ActualAllInte");
			//获得借据状态
			psLoanStatus.setString(1, putOutNo);
			ResultSet rsLoanStatus1 = null;
			rsLoanStatus1 = psLoanStatus.executeQuery();
			if(rsLoanStatus1.next()){
				loanStatus = rsLoanStatus1.getString("LoanStatus");
			}
			rsLoanStatus1.close();
			// Both a null and an empty LoanStatus are treated as "0"; the equals call is made on
			// the literal, so a null status does not throw.
			if("".equals(loanStatus) || loanStatus == null){
				loanStatus = "0";
			}
			
			//获取失败冲正与预计成功后期间的所有有效利息罚息
			psActualInteFine.setString(1, putOutNo);
			psActualInteFine.setString(2, sterm);
			psActualInteFine.setString(3, aheadNum);
			psActualInteFine.setString(4, billNo);
			ResultSet rsActualInteFine = psActualInteFine.executeQuery();
			// An aggregate without GROUP BY always returns one row; when no other bills match, SUM
			// is NULL and getDouble returns 0, so sumActualInteFine becomes 0.
			if(rsActualInteFine.next()){
				sumActualInteFine = 0.0;
				sumActualInteFine = rsActualInteFine.getDouble("SumActualInteFine");
			}
			rsActualInteFine.close();
			
			psLoanBackStatus.setString(1, putOutNo);
			psLoanBackStatus.setString(2, sterm);
			psLoanBackStatus.setString(3, aheadNum);
			ResultSet rsLoanBackStatus1 = psLoanBackStatus.executeQuery();
			// When LoanBack_Status has no row for the period, no update is queued and this bill's
			// ActualInteFine keeps its stored value.
			if(rsLoanBackStatus1.next()){
				payInte = rsLoanBackStatus1.getDouble("PAYNORMALINTE");
				// Adds back the fines booked on other bills, since PAYNORMALINTE had the full paid
				// interest subtracted, including those fines.
				payInte = payInte + sumActualInteFine;
				loanBalance = rsLoanBackStatus1.getDouble("PAYINTEFINE");
				psUpdateSql.setString(3, billNo);
				// Status "0" caps the fine at the smaller of PAYINTEFINE minus fines on other
				// bills and this bill's paid interest: with PAYINTEFINE 30, other fines 10 and
				// paid 15 the cap is 15 (20 > 15); with PAYINTEFINE 18 it is 8.
				if("0".equals(loanStatus)){
					if((loanBalance - sumActualInteFine) > actualAllInte){
						psUpdateSql.setDouble(1,actualAllInte);
						psUpdateSql.setDouble(2,actualAllInte);
					}else{
						psUpdateSql.setDouble(1,loanBalance - sumActualInteFine);
						psUpdateSql.setDouble(2,loanBalance - sumActualInteFine);
					}
				}else{
					if(payInte > actualAllInte){
						psUpdateSql.setDouble(1,0);
						psUpdateSql.setDouble(2,0);
					}else{
						psUpdateSql.setDouble(1,actualAllInte-payInte);
						psUpdateSql.setDouble(2,actualAllInte-payInte);
					}
				}
				// Queued on psUpdateSql; nothing runs until executeBatch or a later
				// batchUpdateInteFine sends the batch.
				psUpdateSql.addBatch();
			}
			rsLoanBackStatus1.close();
		}
		// Closes the result set and the four local statements; psUpdateSql stays open with its
		// queued entries.
		rsMain.close();
		psActualInteFine.close();
		psLoanStatus.close();
		psMain.close();
		psLoanBackStatus.close();
	}
	
	
	/**
	 * Applies the updateInteFine calculation to each bill number in the list and then sends the
	 * whole psUpdateSql batch itself, which also sends any entries queued earlier by
	 * updateInteFine. An empty list queues nothing but still runs executeBatch on whatever is
	 * pending.
	 */
	public void batchUpdateInteFine(ArrayList<String> unionApplyList,Connection conn) throws Exception{
		
		double payInte = 0.0;
		double actualAllInte = 0.0;
		double loanBalance = 0.0;
		String putOutNo = "";
		String loanStatus = "";
		int sterm = 0;
		int aheadNum = 0;
		
		//查询借据状态
		String sqlLoanStatus = " select LoanStatus from Loan_Balance where PutoutNo = ? " ;
		PreparedStatement psLoanStatus = conn.prepareStatement(sqlLoanStatus);
		
		//查询逾期欠息与失败冲正和预计成功利息罚息
		String sqlLoanBackStatus = " select (PayInte+PayInnerInte + PayoutInte - PayOverdueCorpInte"+
							"-ActualInte-ActualInnerInte-ActualOutInte) as PAYNORMALINTE,"+
							"PayOverdueCorpInte as PAYINTEFINE "+
							" from LoanBack_Status where PutoutNo = ? and Sterm = ? and AheadNum = ? " ;
		PreparedStatement psLoanBackStatus = conn.prepareStatement(sqlLoanBackStatus);
		
		//判断失败冲正或预计成功期间利息罚息是否有抽税
		String sqlActualInteFine = " select sum(ActualInteFine) as SumActualInteFine,sum(ActualInte+ActualInnerInte + ActualOutInte - ActualInteFine) as SumActualNormalInte  "+
							" from Back_Bill  "+
							" where  PutoutNo = ? and Sterm = ? and AheadNum = ?" +
							" and BillType in('20','22') and BillStatus = '1' and BillNo <> ?  ";
		PreparedStatement psActualInteFine = conn.prepareStatement(sqlActualInteFine);
		double sumActualInteFine = 0.0;
		
		String BillSql = " select PutOutNo,Sterm,AheadNum,(PayInte+PayInnerInte+PayOutInte) as PayAllInte, "+
						"(ActualInte+ActualInnerInte+ActualOutInte) as ActualAllInte from Back_Bill  "+
						" where  BillType in('20','22') and BillNo = ? "+
						" and (ActualInte+ActualInnerInte+ActualOutInte) > 0";
		PreparedStatement psMain = conn.prepareStatement(BillSql);
		ResultSet rsMain;
		String billNo = "";
		
		// The list is walked in order, so the batch entries appear in list order; a bill number
		// listed twice queues two entries for the same row.
		for(int i=0; i<unionApplyList.size(); i++)
		{
			billNo = unionApplyList.get(i);
			// Empty bill numbers are skipped before any query runs.
			if("".equals(billNo))
			{
				continue;
			}
			psMain.setString(1, billNo);
			rsMain = psMain.executeQuery();
			// Only the first matching row is used, whereas updateInteFine loops over every row
			// with the bill number.
			if(rsMain.next())
			{
				putOutNo = DataConvert.toString(rsMain.getString("PutOutNo"));
				// STerm and AheadNum are read and later bound as integers here, where
				// updateInteFine binds them as strings.
				sterm = rsMain.getInt("Sterm");
				aheadNum = rsMain.getInt("AheadNum");
				// A row with an empty note number queues nothing and moves on to the next list
				// entry.
				if("".equals(billNo)||"".equals(putOutNo))
				{
					continue;
				}
				
				payInte = 0.0;
				loanBalance = 0.0;
				//获得总的还款
				actualAllInte = rsMain.getDouble("ActualAllInte");
				//获得借据状态
				psLoanStatus.setString(1, putOutNo);
				ResultSet rsLoanStatus1 = null;
			
				// Reset for each bill so a note with no Loan_Balance row falls back to "0" instead
				// of keeping the previous note's status.
				loanStatus = "";
				rsLoanStatus1 = psLoanStatus.executeQuery();
				if(rsLoanStatus1.next()){
					loanStatus = rsLoanStatus1.getString("LoanStatus");
				}
				rsLoanStatus1.close();
				if("".equals(loanStatus) || loanStatus == null){
					loanStatus = "0";
				}
				
				//获取失败冲正与预计成功后期间的所有有效利息罚息
				psActualInteFine.setString(1, putOutNo);
				psActualInteFine.setInt(2, sterm);
				psActualInteFine.setInt(3, aheadNum);
				psActualInteFine.setString(4, billNo);
				ResultSet rsActualInteFine = psActualInteFine.executeQuery();
				// As in updateInteFine, the aggregate always yields one row, and a NULL sum reads
				// as 0.
				if(rsActualInteFine.next()){
					sumActualInteFine = 0.0;
					sumActualInteFine = rsActualInteFine.getDouble("SumActualInteFine");
				}
				rsActualInteFine.close();
				
				psLoanBackStatus.setString(1, putOutNo);
				psLoanBackStatus.setInt(2, sterm);
				psLoanBackStatus.setInt(3, aheadNum);
				ResultSet rsLoanBackStatus1 = psLoanBackStatus.executeQuery();
				if(rsLoanBackStatus1.next()){
					payInte = rsLoanBackStatus1.getDouble("PAYNORMALINTE");
					payInte = payInte + sumActualInteFine;
					loanBalance = rsLoanBackStatus1.getDouble("PAYINTEFINE");
					psUpdateSql.setString(3, billNo);
					// The same two cap rules as updateInteFine: status "0" caps at the smaller of
					// PAYINTEFINE minus other fines and paid interest, and any other status takes
					// paid interest beyond the outstanding normal interest, floored at 0.
					if("0".equals(loanStatus)){
						if((loanBalance - sumActualInteFine) > actualAllInte){
							psUpdateSql.setDouble(1,actualAllInte);
							psUpdateSql.setDouble(2,actualAllInte);
						}else{
							psUpdateSql.setDouble(1,loanBalance - sumActualInteFine);
							psUpdateSql.setDouble(2,loanBalance - sumActualInteFine);
						}
					}else{
						if(payInte > actualAllInte){
							psUpdateSql.setDouble(1,0);
							psUpdateSql.setDouble(2,0);
						}else{
							psUpdateSql.setDouble(1,actualAllInte-payInte);
							psUpdateSql.setDouble(2,actualAllInte-payInte);
						}
					}
					psUpdateSql.addBatch();
				}
				rsLoanBackStatus1.close();
			}
			rsMain.close();
		}
		// Sends every queued ActualInteFine update now instead of waiting for executeBatch; the
		// batch is then empty for later calls.
		if(psUpdateSql != null)
		{
			psUpdateSql.executeBatch();
		}
		
		// psUpdateSql is not closed here, so the object can keep queueing through it until
		// close().
		psActualInteFine.close();
		psMain.close();
		psLoanStatus.close();
		psLoanBackStatus.close();
	}
	
	/**
	 * Resets the row fields before the object is reused for another row; the prepared statements
	 * are kept.
	 */
	public void clear()
	{
		PutOutNo = ""; //借据号
		BillNo = ""; //流水号
		STerm = 0;  //期号
		AheadNum = 0;  //期数
		Currency = "";  //币种
		BillType = "";  //还款帐务类型	
		BillKind = "";
		Term = 0;  //期限
		MonthPay = 0;  //月还款额
		PayDate = "";  //还款日
		AccDate ="";
		PayInte = 0;  //应付利息
		PayCurrentCorp = 0;  //应还本金
		ActualCurrentCorp = 0; //实还本金             
		ActualInte = 0;  //实还利息
		PayDefaultCorp = 0; //应还欠本年末积数		
		PayInnerInte = 0;  //应还内部欠息
		ActualDefaultCorp = 0;  //实还欠本年末积数
		ActualInnerInte = 0; //实还内部欠息
		PayOverdueCorp = 0;  //应还逾期本金
		PayOutInte = 0; //应还表外欠息
		ActualOverdueCorp = 0; //实还逾期本金
		ActualOutInte = 0;  //实还表外欠息
		PayInnerInteFine = 0; //应付内部欠息罚息
		PayOutInteFine = 0;  //应付表外欠息罚息	
		ActualInnerInteFine = 0;  //实付内部欠息罚息	
		ActualOutInteFine = 0;  //实付表外欠息罚息
		Poundage = 0; //手续费	
		SerialNo = "";  //信贷支付系统流水号
		SendDate = "";  //发送日期
		DeductAccNo = ""; //还款帐号
		DeductAccNo1 = ""; //备用帐号
		DeductAccNo2 = ""; //备用帐号
		RelativeBillNo="";
		BillStatus = ""; //扣款状态
		ReturnChannel = ""; //返回渠道号
		
		// AccountFlag, OverDueInte, LoanBalance, OperateUserID, OrgID, BankFlag, AccUser,
		// GjjTransSerialNo, HasPay, TransChannel, the fee fields, ConsultFee and the OrgPayAmount
		// pair are not reset, so a reused object carries them into the next InsertBackBill.
		AccountFee=0;
		AccountOpenFee=0;
		loanTrustFee=0;
		
		ActualInteFine = 0;
		
		PayBankInte = 0;
		ActualBankInte = 0;;
		
		PayAmount1 = 0;  //还款金额
		ActualPayAmount1 = 0; //实还款金额
		PayMoney = 0;  //还欠款
		ActualPayMoney = 0;  //实还欠款
		dcActualCorp = 0; //实还本金
		dcPayInte = 0; //提前还款_利息 
		dcActualInte = 0;  //实付利息
		dcPayOutFine = 0;//提前还款_欠罚息  
		dcActualOutFine = 0; //实付
		dcPayInnerFine = 0;//提前还款_表内罚息
		dcActualInnerFine = 0; //实付
		dcPayDate = "";  //提前还款时间
		dcPayCorp = 0;
		dcStatus = "";
		FreePayAmount = 0;  //冻结还款金额
		FreeConsultAmount = 0;  //冻结咨询服务费
		FreePayCorp = 0;  //冻结本金
		FreePayInte = 0;  //冻结利息
		FreeBankPayCorp = 0;  //冻结银行已还本金
		FreeBankPayInte = 0;  //冻结银行已还利息
		
		// After clear(), the string fields it covers are "" instead of null, so a following insert
		// binds empty strings for them.
		BatchSerialNo = "";
	
	}
	
	
	/**
	 * Closes the three prepared statements that are open and nulls each field, so a later
	 * executeBatch skips them and a repeated close does nothing.
	 */
	public void close() throws Exception
	{
		if (psUpdateBackBill != null)
		{
			try{
				psUpdateBackBill.close();
			}catch(SQLException ex){
				// A failure while closing one statement is printed and swallowed so the remaining
				// statements are still closed.
				ex.printStackTrace();
			}
			// Setting the field to null after closing is what makes executeBatch and a second
			// close skip this statement.
			psUpdateBackBill = null;
		}
		if (psInsertBackBill != null) //插入关闭
		{
			try{
				psInsertBackBill.close();
			}catch(SQLException ex){
				ex.printStackTrace();
			}
			psInsertBackBill = null;
		}
		if (psUpdateSql != null) //修改关闭
		{
			try{
				psUpdateSql.close();
			}catch(SQLException ex){
				ex.printStackTrace();
			}
			psUpdateSql = null;
		}
	}
	
	public String getPutOutNo() {
		return PutOutNo;
	}
	public void setPutOutNo(String putOutNo) {
		PutOutNo = putOutNo;
	}
	public String getBillNo() {
		return BillNo;
	}
	public void setBillNo(String billNo) {
		BillNo = billNo;
	}
	public int getSTerm() {
		return STerm;
	}
	/**
	 * Sets STerm, not Term, despite the parameter name; setTerm writes Term.
	 */
	public void setSTerm(int term) {
		STerm = term;
	}
	public int getAheadNum() {
		return AheadNum;
	}
	public void setAheadNum(int aheadNum) {
		AheadNum = aheadNum;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getBillType() {
		return BillType;
	}
	public void setBillType(String billType) {
		BillType = billType;
	}
	public String getBillKind() {
		return BillKind;
	}
	public void setBillKind(String billKind) {
		BillKind = billKind;
	}
	public int getTerm() {
		return Term;
	}
	public void setTerm(int term) {
		Term = term;
	}
	/**
	 * MonthPay is not among the columns InsertBackBill writes or the factories read, so its value
	 * stays in memory only.
	 */
	public double getMonthPay() {
		return MonthPay;
	}
	public void setMonthPay(double monthPay) {
		MonthPay = monthPay;
	}
	public String getPayDate() {
		return PayDate;
	}
	public void setPayDate(String payDate) {
		PayDate = payDate;
	}
	public String getAccDate() {
		return AccDate;
	}
	public void setAccDate(String accDate) {
		AccDate = accDate;
	}
	public double getPayInte() {
		return PayInte;
	}
	public void setPayInte(double payInte) {
		PayInte = payInte;
	}
	public double getPayCurrentCorp() {
		return PayCurrentCorp;
	}
	public void setPayCurrentCorp(double payCurrentCorp) {
		PayCurrentCorp = payCurrentCorp;
	}
	public double getActualCurrentCorp() {
		return ActualCurrentCorp;
	}
	public void setActualCurrentCorp(double actualCurrentCorp) {
		ActualCurrentCorp = actualCurrentCorp;
	}
	public double getActualInte() {
		return ActualInte;
	}
	public void setActualInte(double actualInte) {
		ActualInte = actualInte;
	}
	public double getPayDefaultCorp() {
		return PayDefaultCorp;
	}
	public void setPayDefaultCorp(double payDefaultCorp) {
		PayDefaultCorp = payDefaultCorp;
	}
	public double getPayInnerInte() {
		return PayInnerInte;
	}
	public void setPayInnerInte(double payInnerInte) {
		PayInnerInte = payInnerInte;
	}
	public double getActualDefaultCorp() {
		return ActualDefaultCorp;
	}
	public void setActualDefaultCorp(double actualDefaultCorp) {
		ActualDefaultCorp = actualDefaultCorp;
	}
	public double getActualInnerInte() {
		return ActualInnerInte;
	}
	public void setActualInnerInte(double actualInnerInte) {
		ActualInnerInte = actualInnerInte;
	}
	public double getPayOverdueCorp() {
		return PayOverdueCorp;
	}
	public void setPayOverdueCorp(double payOverdueCorp) {
		PayOverdueCorp = payOverdueCorp;
	}
	public double getPayOutInte() {
		return PayOutInte;
	}
	public void setPayOutInte(double payOutInte) {
		PayOutInte = payOutInte;
	}
	public double getActualOverdueCorp() {
		return ActualOverdueCorp;
	}
	public void setActualOverdueCorp(double actualOverdueCorp) {
		ActualOverdueCorp = actualOverdueCorp;
	}
	public double getActualOutInte() {
		return ActualOutInte;
	}
	public void setActualOutInte(double actualOutInte) {
		ActualOutInte = actualOutInte;
	}
	public double getPayInnerInteFine() {
		return PayInnerInteFine;
	}
	public void setPayInnerInteFine(double payInnerInteFine) {
		PayInnerInteFine = payInnerInteFine;
	}
	public double getPayOutInteFine() {
		return PayOutInteFine;
	}
	public void setPayOutInteFine(double payOutInteFine) {
		PayOutInteFine = payOutInteFine;
	}
	public double getActualInnerInteFine() {
		return ActualInnerInteFine;
	}
	public void setActualInnerInteFine(double actualInnerInteFine) {
		ActualInnerInteFine = actualInnerInteFine;
	}
	public double getActualOutInteFine() {
		return ActualOutInteFine;
	}
	public void setActualOutInteFine(double actualOutInteFine) {
		ActualOutInteFine = actualOutInteFine;
	}
	public double getPoundage() {
		return Poundage;
	}
	public void setPoundage(double poundage) {
		Poundage = poundage;
	}
	
	public String getSerialNo() {
		return SerialNo;
	}
	public void setSerialNo(String serialNo) {
		SerialNo = serialNo;
	}
	public String getSendDate() {
		return SendDate;
	}
	public void setSendDate(String sendDate) {
		SendDate = sendDate;
	}
	public String getDeductAccNo() {
		return DeductAccNo;
	}
	public void setDeductAccNo(String deductAccNo) {
		DeductAccNo = deductAccNo;
	}
	
	
	
	public String getDeductAccNo1() {
		return DeductAccNo1;
	}
	public void setDeductAccNo1(String deductAccNo1) {
		DeductAccNo1 = deductAccNo1;
	}
	public String getDeductAccNo2() {
		return DeductAccNo2;
	}
	public void setDeductAccNo2(String deductAccNo2) {
		DeductAccNo2 = deductAccNo2;
	}
	public String getRelativeBillNo() {
		return RelativeBillNo;
	}
	public void setRelativeBillNo(String relativeBillNo) {
		RelativeBillNo = relativeBillNo;
	}
	public String getBillStatus() {
		return BillStatus;
	}
	public void setBillStatus(String billStatus) {
		BillStatus = billStatus;
	}
	public String getReturnChannel() {
		return ReturnChannel;
	}
	public void setReturnChannel(String returnChannel) {
		ReturnChannel = returnChannel;
	}
	public String getAccountFlag() {
		return AccountFlag;
	}
	public void setAccountFlag(String accountFlag) {
		AccountFlag = accountFlag;
	}
	public double getOverDueInte() {
		return OverDueInte;
	}
	public void setOverDueInte(double overDueInte) {
		OverDueInte = overDueInte;
	}
	public double getLoanBalance() {
		return LoanBalance;
	}
	public void setLoanBalance(double loanBalance) {
		LoanBalance = loanBalance;
	}
	public String getOperateUserID() {
		return OperateUserID;
	}
	public void setOperateUserID(String operateUserID) {
		OperateUserID = operateUserID;
	}
	public String getOrgID() {
		return OrgID;
	}
	public void setOrgID(String orgID) {
		OrgID = orgID;
	}
	public double getAccountFee() {
		return AccountFee;
	}
	public void setAccountFee(double accountFee) {
		AccountFee = accountFee;
	}
	/**
	 * transSerialNo is not bound by InsertBackBill or selected by either factory; GjjTransSerialNo
	 * is the field that reaches the table.
	 */
	public String getTransSerialNo() {
		return transSerialNo;
	}
	public void setTransSerialNo(String transSerialNo) {
		this.transSerialNo = transSerialNo;
	}
	public double getAccountOpenFee() {
		return AccountOpenFee;
	}
	public void setAccountOpenFee(double accountOpenFee) {
		AccountOpenFee = accountOpenFee;
	}
	public double getLoanTrustFee() {
		return loanTrustFee;
	}
	public void setLoanTrustFee(double loanTrustFee) {
		this.loanTrustFee = loanTrustFee;
	}
	public String getBankFlag() {
		return BankFlag;
	}
	public void setBankFlag(String bankFlag) {
		BankFlag = bankFlag;
	}
	public double getActualInteFine() {
		return ActualInteFine;
	}
	public void setActualInteFine(double actualInteFine) {
		ActualInteFine = actualInteFine;
	}
	public String getAccUser() {
		return AccUser;
	}
	public void setAccUser(String accUser) {
		AccUser = accUser;
	}
	/**
	 * BusinessType is neither written to nor read from Back_Bill by the code here.
	 */
	public String getBusinessType() {
		return BusinessType;
	}
	public void setBusinessType(String businessType) {
		BusinessType = businessType;
	}
	public String getGjjTransSerialNo() {
		return GjjTransSerialNo;
	}
	public void setGjjTransSerialNo(String gjjTransSerialNo) {
		GjjTransSerialNo = gjjTransSerialNo;
	}
	/**
	 * PayBankInte is written both by InsertBackBill and by UpdateBackBill, and
	 * createNegativeBackBill copies it without negating it.
	 */
	public double getPayBankInte() {
		return PayBankInte;
	}
	public void setPayBankInte(double payBankInte) {
		PayBankInte = payBankInte;
	}
	public double getActualBankInte() {
		return ActualBankInte;
	}
	public void setActualBankInte(double actualBankInte) {
		ActualBankInte = actualBankInte;
	}
	/**
	 * HasPay is written by InsertBackBill and UpdateBackBill but not selected by either factory,
	 * so a loaded object has "".
	 */
	public String getHasPay() {
		return HasPay;
	}
	public void setHasPay(String hasPay) {
		HasPay = hasPay;
	}
	public double getPayAmount1() {
		return PayAmount1;
	}
	public void setPayAmount1(double payAmount1) {
		PayAmount1 = payAmount1;
	}
	public double getActualPayAmount1() {
		return ActualPayAmount1;
	}
	public void setActualPayAmount1(double actualPayAmount1) {
		ActualPayAmount1 = actualPayAmount1;
	}
	public double getPayMoney() {
		return PayMoney;
	}
	public void setPayMoney(double payMoney) {
		PayMoney = payMoney;
	}
	public double getActualPayMoney() {
		return ActualPayMoney;
	}
	public void setActualPayMoney(double actualPayMoney) {
		ActualPayMoney = actualPayMoney;
	}
	public double getDcPayInte() {
		return dcPayInte;
	}
	public void setDcPayInte(double dcPayInte) {
		this.dcPayInte = dcPayInte;
	}
	public double getDcActualInte() {
		return dcActualInte;
	}
	public void setDcActualInte(double dcActualInte) {
		this.dcActualInte = dcActualInte;
	}
	public String getDcPayDate() {
		return dcPayDate;
	}
	public void setDcPayDate(String dcPayDate) {
		this.dcPayDate = dcPayDate;
	}
	public String getDcStatus() {
		return dcStatus;
	}
	public void setDcStatus(String dcStatus) {
		this.dcStatus = dcStatus;
	}
	
	
	public double getDcPayCorp() {
		return dcPayCorp;
	}
	public void setDcPayCorp(double dcPayCorp) {
		this.dcPayCorp = dcPayCorp;
	}
	public double getDcActualCorp() {
		return dcActualCorp;
	}
	public void setDcActualCorp(double dcActualCorp) {
		this.dcActualCorp = dcActualCorp;
	}
	public double getDcPayOutFine() {
		return dcPayOutFine;
	}
	public void setDcPayOutFine(double dcPayOutFine) {
		this.dcPayOutFine = dcPayOutFine;
	}
	public double getDcActualOutFine() {
		return dcActualOutFine;
	}
	public void setDcActualOutFine(double dcActualOutFine) {
		this.dcActualOutFine = dcActualOutFine;
	}
	public double getDcPayInnerFine() {
		return dcPayInnerFine;
	}
	public void setDcPayInnerFine(double dcPayInnerFine) {
		this.dcPayInnerFine = dcPayInnerFine;
	}
	public double getDcActualInnerFine() {
		return dcActualInnerFine;
	}
	public void setDcActualInnerFine(double dcActualInnerFine) {
		this.dcActualInnerFine = dcActualInnerFine;
	}
	public double getDeferManagerFee() {
		return DeferManagerFee;
	}
	public void setDeferManagerFee(double deferManagerFee) {
		DeferManagerFee = deferManagerFee;
	}
	public double getManagerFeeInte() {
		return ManagerFeeInte;
	}
	public void setManagerFeeInte(double managerFeeInte) {
		ManagerFeeInte = managerFeeInte;
	}
	public double getDeferConsultFees() {
		return DeferConsultFees;
	}
	public void setDeferConsultFees(double deferConsultFees) {
		DeferConsultFees = deferConsultFees;
	}
	public double getManagerFeeCorp() {
		return ManagerFeeCorp;
	}
	public void setManagerFeeCorp(double managerFeeCorp) {
		ManagerFeeCorp = managerFeeCorp;
	}
	public double getFreePayAmount() {
		return FreePayAmount;
	}
	public void setFreePayAmount(double freePayAmount) {
		FreePayAmount = freePayAmount;
	}
	public double getFreeConsultAmount() {
		return FreeConsultAmount;
	}
	
	public void setFreeConsultAmount(double freeConsultAmount) {
		FreeConsultAmount = freeConsultAmount;
	}
	public double getFreePayCorp() {
		return FreePayCorp;
	}
	public void setFreePayCorp(double freePayCorp) {
		FreePayCorp = freePayCorp;
	}
	public double getFreePayInte() {
		return FreePayInte;
	}
	public void setFreePayInte(double freePayInte) {
		FreePayInte = freePayInte;
	}
	public double getFreeBankPayCorp() {
		return FreeBankPayCorp;
	}
	public void setFreeBankPayCorp(double freeBankPayCorp) {
		FreeBankPayCorp = freeBankPayCorp;
	}
	public double getFreeBankPayInte() {
		return FreeBankPayInte;
	}
	public void setFreeBankPayInte(double freeBankPayInte) {
		FreeBankPayInte = freeBankPayInte;
	}
	public String getBatchSerialNo() {
		return BatchSerialNo;
	}
	public void setBatchSerialNo(String batchSerialNo) {
		BatchSerialNo = batchSerialNo;
	}
	/**
	 * TransChannel is bound to the TRANSCHANNEL column at insert position 75 and is not read back
	 * by the factories.
	 */
	public String getTransChannel() {
		return TransChannel;
	}
	public void setTransChannel(String transChannel) {
		TransChannel = transChannel;
	}
	/**
	 * PayIntePenalty, SPayIntePenalty, PayCompoundInte and SPayCompoundInte are not bound in any
	 * SQL here, so they live only in memory.
	 */
	public double getPayIntePenalty() {
		return PayIntePenalty;
	}
	public void setPayIntePenalty(double payIntePenalty) {
		PayIntePenalty = payIntePenalty;
	}
	public double getSPayIntePenalty() {
		return SPayIntePenalty;
	}
	public void setSPayIntePenalty(double pPayIntePenalty) {
		SPayIntePenalty = pPayIntePenalty;
	}
	public double getPayCompoundInte() {
		return PayCompoundInte;
	}
	public void setPayCompoundInte(double payCompoundInte) {
		PayCompoundInte = payCompoundInte;
	}
	public double getSPayCompoundInte() {
		return SPayCompoundInte;
	}
	public void setSPayCompoundInte(double pPayCompoundInte) {
		SPayCompoundInte = pPayCompoundInte;
	}
	public double getConsultFee() {
		return ConsultFee;
	}
	public void setConsultFee(double consultFee) {
		ConsultFee = consultFee;
	}
	public double getActualconsultFee() {
		return ActualconsultFee;
	}
	public void setActualconsultFee(double actualconsultFee) {
		ActualconsultFee = actualconsultFee;
	}
	/**
	 * OrgPayAmount is insert parameter 79; neither factory selects it, so a loaded object holds 0.
	 */
	public double getOrgPayAmount() {
		return OrgPayAmount;
	}
	public void setOrgPayAmount(double orgPayAmount) {
		OrgPayAmount = orgPayAmount;
	}
	public double getActualOrgPayAmount() {
		return ActualOrgPayAmount;
	}
	public void setActualOrgPayAmount(double actualOrgPayAmount) {
		ActualOrgPayAmount = actualOrgPayAmount;
	}

}

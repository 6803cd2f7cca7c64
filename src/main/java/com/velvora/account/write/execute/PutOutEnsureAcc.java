/*
 * Builds balanced debit/credit entry rows in ENTRY_ARRAY_400 for withheld property-insurance
 * premiums, keyed by a transaction serial number. Each public entry method opens its own
 * transaction, deletes the rows already stored under that serial, and queues rows through setFcrPS
 * or setIcsPS into one batch. It then writes the per-kind row counts onto every row of the serial
 * and commits. The two counter fields are shared state: they are reset before the batch, bumped
 * once per queued row, and read by the final update, so the helpers must only run between that
 * reset and update. The two inherited entry points do nothing in this class.
 */
package com.velvora.account.write.execute;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PutOutEnsureAcc extends WriteAccount{

	
	/**
	 * Rows queued through setFcrPS since the last reset. It gives each such row its
	 * Entry_Serial_No, and its final value becomes Entry_Num on all rows of the serial.
	 */
	private int sFcrNum = 0;//FCR分录计数
	/**
	 * Rows queued through setIcsPS since the last reset. Its final value is written to
	 * Entry_Num_Ics on all rows of the serial.
	 */
	private int sIcsNum = 0;//ICS分录计数

	
	/**
	 * 本类不通过此入口生成分录
	 *
	 * @param loanObject
	 * @throws Exception
	 */
	public void ReadyEntryData(LoanObject loanObject) throws Exception
	{

	};
	
	/**
	 * 
	 * @param loanObject
	 * @param connection
	 * @throws Exception
	 */
	public void HandTransScheduler(LoanObject loanObject,Connection connection) throws Exception
	{

	}
	
	/**
	 * 代扣产险保费生成分录信息
	 * @param loandeliveryorg 借方交易机构
	 * @param cardno          借方账号
	 * @param serialNo        交易流水号
	 * @param tranamt         交易金额
	 * @param Currency        币种
	 * @throws Exception
	 */
	public void LocalReadyEntryData(String loandeliveryorg,String cardno,String serialNo,double tranamt,String Currency) throws Exception
	{
		// The connection comes from this Transaction. disConnect releases it on both the success
		// and the failure path.
		Transaction sqlca = null;
		sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		try{
			
			// Every row takes the configured business date as tran_date, not the machine clock.
			String nowDate = SystemConfig.getBusinessDate();
			//生成分录前删除分录信息
			PreparedStatement psdelete = conn
			.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Clearing the serial first means a repeated call replaces that serial's rows instead
			// of adding a second set.
			psdelete.setString(1, serialNo);
			psdelete.execute();
			psdelete.close();
			String sqlInsert = " insert into ENTRY_ARRAY_400("
				+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"
				+ "Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC,Tran_Org) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement psInsert = conn.prepareStatement(sqlInsert);
			// The counters are instance fields, so they are reset here so that the serials of this
			// call start at 1.
			sFcrNum = 0;
			sIcsNum = 0;
			//金额
			double tranAmt = tranamt;
			//借方账号
			String account1 = cardno;
			//中间户
			String account2 = "";
			String DbCardOrgID = loandeliveryorg;
			String CrCardOrgID = "100200";
			String CardOrgID = "2620321";
			// The middle account is resolved from fixed org and parameter codes plus the caller's
			// currency. The debit row uses the caller's card and org, and the credit row uses this
			// account and the fixed credit org.
			String tranType = "RCPM11";
			/*
			 * 生成保费收取中间户卡号
			 */
			account2 = OrgInfoConfig.getAccountNo(CrCardOrgID, CardOrgID, Currency, "180");
			//借方账号借
			setFcrPS(psInsert,serialNo,nowDate,Currency,
					"D","B",account1,tranAmt,"代扣产险保费",tranType,"",DbCardOrgID);
			//中间户贷
		    setFcrPS(psInsert,serialNo,nowDate,Currency,
					"C","B",account2,tranAmt,"代扣产险保费",tranType,"",CrCardOrgID);
			
			// After the two FCR rows, sFcrNum is 2 and sIcsNum is 0, so the update below writes
			// Entry_Num '2' and Entry_Num_Ics '0'.
			psInsert.executeBatch();
			psInsert.close();
			
			// The counts are only known once the batch is built, so they are placed into the SQL
			// text and applied to every row with this seq_no.
			PreparedStatement psUpdate = conn
			.prepareStatement(new StringBuilder(" update ENTRY_ARRAY_400 set Entry_Num = '")
					.append(sFcrNum).append("',Entry_Num_Ics='").append(sIcsNum)
					.append("' where seq_no = ? ").toString());
				psUpdate.setString(1, serialNo);
				psUpdate.execute();
				psUpdate.close();
			sFcrNum = 0;
			sIcsNum = 0;
			// The commit is issued only after the delete, the inserts and the count update have
			// all run.
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			 // Any failure releases the connection and rethrows the same exception to the caller.
			 sqlca.disConnect();
			 throw e;
		}
		
	}
	/**
	 * 按当日保单变更金额合计生成分录信息
	 * @param serialNo 交易流水号
	 * @param Currency 币种
	 * @throws Exception
	 */
	public void SumData(String serialNo,String Currency) throws Exception
	{
		Transaction sqlca = null;
		sqlca = StringTools.getSqlca();
		String nowDate = SystemConfig.getBusinessDate();
		Connection conn = sqlca.conn;
		// Stays 0 if the query returns no row. It is otherwise set from the converted sum.
		double tranamt = 0;//当日status为1的保单金额合计
		try{
			// Totals InsuranceSum over the change records updated on the business date whose
			// status is '1'.
			String sql = "select sum(InsuranceSum) as sum1 from Insurance_Change where updatedate=? and status='1'";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, nowDate);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				tranamt = DataConvert.toDouble(rs.getString("sum1"));
			}
			//生成分录前删除分录信息
			PreparedStatement psdelete = conn
			.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			psdelete.setString(1, serialNo);
			psdelete.execute();
			psdelete.close();
			String sqlInsert = " insert into ENTRY_ARRAY_400("
				+ "  seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"
				+ "Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC,Tran_Org) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement psInsert = conn.prepareStatement(sqlInsert);
			sFcrNum = 0;
			sIcsNum = 0;
			// Fixed account numbers used as the FCR credit account and the first ICS debit
			// account.
			String account1 = "403102141";
			String sAccountsACMIS="4031502";
			String account2 = "";
			String DbCardOrgID = "100200";
			String CrCardOrgID = "100200";
			String CardOrgID = "2620321";
			String tranType = "RCPM11";
			/*
			 * 生成保费收取中间户卡号
			 */
			account2 = OrgInfoConfig.getAccountNo(CrCardOrgID, CardOrgID, Currency, "180");
			String sAccountsACMIS2="6012100035981";
			//中间户借
			setFcrPS(psInsert,serialNo,nowDate,Currency,
					"D","B",account2,tranamt,"代扣产险保费",tranType,"",DbCardOrgID);
			//account1贷
		    setFcrPS(psInsert,serialNo,nowDate,Currency,
					"C","B",account1,tranamt,"代扣产险保费",tranType,"",CrCardOrgID);
			
			// setIcsPS takes Tran_Type_Sdb before TranType, so this call binds Tran_Type_Sdb '2'
			// and an empty tran_type.
			setIcsPS(psInsert,serialNo,nowDate,Currency,
					"D","B",sAccountsACMIS,tranamt,"代扣产险保费","","2","","","","",CrCardOrgID);
			setIcsPS(psInsert,serialNo,nowDate,Currency,
					"C","B",sAccountsACMIS2,tranamt,"代扣产险保费","","2","","","","",CrCardOrgID);
			// The batch holds four rows. The FCR rows get Entry_Serial_No 1 and 2, and the ICS
			// rows also get 1 and 2, because each kind counts on its own. The update then writes
			// Entry_Num '2' and Entry_Num_Ics '2'.
			psInsert.executeBatch();
			psInsert.close();
			
			PreparedStatement psUpdate = conn
			.prepareStatement(new StringBuilder(" update ENTRY_ARRAY_400 set Entry_Num = '")
					.append(sFcrNum).append("',Entry_Num_Ics='").append(sIcsNum)
					.append("' where seq_no = ? ").toString());
				psUpdate.setString(1, serialNo);
				psUpdate.execute();
				psUpdate.close();
			sFcrNum = 0;
			sIcsNum = 0;
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			 sqlca.disConnect();
			 throw e;
		}
		
	}
	
	
	
	
	/**
	 * set Fcr PreparedState
	 * 设置FCR分录
	 * @param preStatement 
	 * @param SeqNo				交易流水号
	 * @param TranDate          交易日期
	 * @param Ccy               币种
	 * @param DrCrFlag          借贷标志
	 * @param RedFlag           红蓝字
	 * @param CardNo            卡号
     * @param TranAmt           交易金额
	 * @param Remark            交易摘要
	 * @param Remark2           参考交易码
	 * @param KH                客户
	 * @param  Tran_Org			交易机构
	 * @throws Exception 
	 */
	private void setFcrPS(PreparedStatement preStatement,String SeqNo,String TranDate,String Ccy,String DrCrFlag,String RedFlag,String CardNo,
			 double TranAmt ,String Remark ,String Remark2 ,String KH ,String Tran_Org ) throws Exception {

		// The counter is incremented before binding, so the first FCR row after a reset gets
		// serial 1.
		sFcrNum++;
		// FCR rows always carry tran_type '1', BankFlag 'PAB' and empty SDB type, counterparty
		// name and counterparty account.
		String TranType = "1";//交易类型
		String Tran_Type_Sdb = "";
		String BankFlag = "PAB";
		String OTHERRAC = "";
		String OTHERNAME = "";
		preStatement.setString(1, SeqNo);
		preStatement.setString(2, TranType);
		preStatement.setString(3, TranDate);
		preStatement.setString(4, Ccy);
		preStatement.setString(5, DrCrFlag);
		preStatement.setString(6, RedFlag);
		preStatement.setString(7, CardNo);
		preStatement.setDouble(8, TranAmt);
		preStatement.setString(9, Remark);
		preStatement.setString(10, Remark2);
		// Entry_Num is inserted empty. The caller's later update overwrites it with the final FCR
		// count.
		preStatement.setString(11, "");
		preStatement.setInt(12, sFcrNum);
		preStatement.setString(13, Tran_Type_Sdb);
		preStatement.setString(14, KH);
		preStatement.setString(15, BankFlag);
		preStatement.setString(16, OTHERNAME);
		preStatement.setString(17, OTHERRAC);
		preStatement.setString(18, Tran_Org);
		preStatement.addBatch();
	}

	/**
	 * set Ics PreparedState
	 * 设置ICS分录
	 * @param preStatement 
	 * @param SeqNo				交易流水号
	 * @param TranDate          交易日期
	 * @param Ccy               币种
	 * @param DrCrFlag          借贷标志
	 * @param RedFlag           红蓝字
	 * @param CardNo            卡号
     * @param TranAmt           交易金额
	 * @param Remark            交易摘要
	 * @param Remark2           参考交易码
	 * @param Tran_Type_Sdb     SDB交易类型
	 * @param TranType          交易类型 
	 * @param KH                客户
	 * @param OTHERNAME         对手行名称
	 * @param OTHERRAC          对手行行号
	 * @param  Tran_Org			交易机构
	 * @throws Exception 
	 */
	private void setIcsPS(PreparedStatement preStatement, 
			String SeqNo,String TranDate,String Ccy,String DrCrFlag,String RedFlag,String CardNo,
			 double TranAmt ,String Remark ,String Remark2 ,String Tran_Type_Sdb,String TranType,String KH ,String OTHERNAME,
			 String OTHERRAC ,String Tran_Org
			  ) throws Exception {

		// Works like setFcrPS, but it advances the ICS counter, marks the row 'SDB', and takes
		// tran_type, SDB type and counterparty fields from the caller.
		sIcsNum++;
		String BankFlag = "SDB";
		preStatement.setString(1, SeqNo);
		preStatement.setString(2, TranType);
		preStatement.setString(3, TranDate);
		preStatement.setString(4, Ccy);
		preStatement.setString(5, DrCrFlag);
		preStatement.setString(6, RedFlag);
		preStatement.setString(7, CardNo);
		preStatement.setDouble(8, TranAmt);
		preStatement.setString(9, Remark);
		preStatement.setString(10, Remark2);
		preStatement.setString(11, "");
		preStatement.setInt(12, sIcsNum);
		preStatement.setString(13, Tran_Type_Sdb);
		preStatement.setString(14, KH);
		preStatement.setString(15, BankFlag);
		preStatement.setString(16, OTHERNAME);
		preStatement.setString(17, OTHERRAC);
		preStatement.setString(18, Tran_Org);
		preStatement.addBatch();
	}

}

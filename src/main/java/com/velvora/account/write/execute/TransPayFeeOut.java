/*
 * Handles a fee payment: HandTransScheduler passes the fee record and the caller's connection to
 * PayFeeOutFare, while ReadyEntryData builds the accounting rows in ENTRY_ARRAY_400 on its own
 * connection. ReadyEntryData resolves the organisation's accounts and removes rows already filed
 * for the transaction serial. It reads the receiving account and its bank flag from PutOut_Account
 * and picks a set of debit/credit rows from the payer's and receiver's bank flags. Each row goes
 * through setCoreDetial with an explicit entry count and position, and the set is inserted in one
 * batch and committed.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.PayFeeOutFare;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 费用支出
 * 
*/
public class TransPayFeeOut extends WriteAccount {

	public void HandTransScheduler(LoanObject loanObj,Connection conn) throws Exception 
	{
		AcctFeeInfo feeInfo = (AcctFeeInfo)loanObj;
		//费用支出
		new PayFeeOutFare().payFeeOut(feeInfo, conn);	
	}

	
	/**
	 * On any exception the connection is released and the exception rethrown.
	 */
	public void ReadyEntryData(LoanObject loanObj) throws Exception {
		AcctFeeInfo feeInfo = (AcctFeeInfo)loanObj;	

		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String seqNo = feeInfo.getTransSerialNo();//流水号
		String feeSerialNo = feeInfo.getSerialNo();//费用流水号
		
		try {
			
			String businessDate = SystemConfig.getBusinessDate(conn);//会计日期
			
			String currency = feeInfo.getCurrency();
			// The whole fee balance is posted on every row.
			double feeAmt = feeInfo.getFeeBalance();
			// ObjectNo中存放机构号
			String orgID = feeInfo.getObjectNo();
			/**
			 * 10：过渡户
			11：对公贷款户
			12：资金存款户12对公
			13：资金贷款户13对公
			14：对私贷款户
			15：对私存款户
			20：系统户(逾期固定字段有大写此行按别号，小写此字段按9开头账号)
			26：富金金户，26：个人及公司
			30：过渡户
			40：预收户
			50：信保资金
			51：担保资金
			52：逾期登记户（逾期固定字段有大写此行按别号，小写此字段按9开头账号）
			*/
			String v4040203AccountNo = OrgInfoConfig.getAccountNo(orgID, "4040203",currency,"10");//过渡户
			// Type 12 and type 13 accounts, the clearing pair used when payer and receiver carry
			// different bank flags.
			String v90000QCD = OrgInfoConfig.getAccountNo(orgID, "0000012", currency,"12");
			String v30000QOD = OrgInfoConfig.getAccountNo(orgID, "0000013", currency,"13");
			// Type 11 account, the SDB-side source of the payment.
			String v15000AutoID = OrgInfoConfig.getAccountNo(orgID, "0000011", currency,"11");
			
			// Removing earlier rows for the serial lets a rerun replace its entries rather than
			// duplicate them.
			PreparedStatement prestDelete = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			prestDelete.setString(1, seqNo);
			prestDelete.execute();
			prestDelete.close();
			
			String coredataxsql4 = " insert into ENTRY_ARRAY_400( "
				+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,"
				+ " Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,KH) "
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";//SDB流水
			
			PreparedStatement prestCoredatactx4 = conn.prepareStatement(coredataxsql4);
			String bankFlag_in = "";
			String accountInNo = "";
			String supplID = "";
			// Only a record with both flags set to 1 qualifies, and only its first row is read;
			// without one, bankFlag_in, accountInNo and supplID stay empty.
			String sql = " select SerialNo,BankFlagIn,AccountInNo,AccountOutNo from PutOut_Account where ObjectNo = ? " +
					" and ObjectType='SWPayFeeApply' and AccountInFlag = '1' and AccountOutFlag = '1'";//SDB还是PAB
			PreparedStatement prestAccount = conn.prepareStatement(sql);
			prestAccount.setString(1, feeSerialNo);
			ResultSet rs = prestAccount.executeQuery();
			if(rs.next()){
				bankFlag_in = DataConvert.toString(rs.getString("BankFlagIn"));
				accountInNo =   DataConvert.toString(rs.getString("AccountInNo"));
				supplID = DataConvert.toString(rs.getString("SerialNo"));
			}
			rs.close();
			prestAccount.close();
			
			//车贷险 内部转帐
			if(supplID.startsWith("KH")){
				if("PAB".equals(feeInfo.getBankFlag())){
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v4040203AccountNo,feeAmt,"费用支出","RCPM16",2,1,"","PAB","Y");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","RCPM16",2,2,"","PAB","Y");
				
				}else{
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v15000AutoID,feeAmt,"费用支出","",2,1,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","",2,2,"1","SDB","");
				}
				
				
			}
			else
			{
				// If bankFlag_in is empty or either flag is neither PAB nor SDB, no branch
				// matches, nothing is queued and the commit leaves only the delete.
				if("PAB".equals(feeInfo.getBankFlag()) && "PAB".equals(bankFlag_in)){
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v4040203AccountNo,feeAmt,"费用支出","RCPM16",2,1,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","RCPM16",2,2,"","PAB","");
					
				}else if("PAB".equals(feeInfo.getBankFlag()) && "SDB".equals(bankFlag_in)){
					// A PAB payer and SDB receiver cross through the clearing pair: a 2-row PAB
					// pair from the transit account to the type 12 account, then 4 SDB rows
					// numbered 1 to 4 through the type 13 and type 11 accounts to accountInNo, six
					// rows in all.
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v4040203AccountNo,feeAmt,"费用支出","RCPM16",2,1,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",v90000QCD,feeAmt,"费用支出","RCPM16",2,2,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v30000QOD,feeAmt,"费用支出","",4,1,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",v15000AutoID,feeAmt,"费用支出","",4,2,"1","SDB","");
					
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v15000AutoID,feeAmt,"费用支出","",4,3,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","",4,4,"1","SDB","");
					
				}else if("SDB".equals(feeInfo.getBankFlag()) && "SDB".equals(bankFlag_in)){
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v15000AutoID,feeAmt,"费用支出","",2,1,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","",2,2,"1","SDB","");
					
				}else if("SDB".equals(feeInfo.getBankFlag()) && "PAB".equals(bankFlag_in)){
					// The mirror case: a 2-row SDB pair into the type 13 account, then 4 PAB rows
					// from the type 12 account through the transit account to accountInNo.
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v15000AutoID,feeAmt,"费用支出","",2,1,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",v30000QOD,feeAmt,"费用支出","",2,2,"1","SDB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v90000QCD,feeAmt,"费用支出","RCPM16",4,1,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",v4040203AccountNo,feeAmt,"费用支出","RCPM16",4,2,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"D","B",v4040203AccountNo,feeAmt,"费用支出","RCPM16",4,3,"","PAB","");
					setCoreDetial(prestCoredatactx4,seqNo,"1",businessDate,currency,"C","B",accountInNo,feeAmt,"费用支出","RCPM16",4,4,"","PAB","");

				}
			}
			
			//执行批处理
			prestCoredatactx4.executeBatch();
			prestCoredatactx4.close();
			
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}	
	}

	
	/**
	 * Binds the 15 insert parameters in column order and adds the row to the batch, so nothing
	 * reaches the table until executeBatch. EntryNum and EntrySerialNo are stored as given, so
	 * callers must keep each group's count and positions consistent.
	 */
	private  void setCoreDetial(PreparedStatement prest,String seqNo,String TranType,String tranDate,String currency,
			String DrCrFlag,String RedFlag,String cardOrAcctNo,double tranAmt,String remark1,String remark2,int EntryNum,int EntrySerialNo,
			String TranTypeSdb,String BankFlag,String KH)  throws Exception 
	{
		prest.setString(1, seqNo);                              //交易流水号
		prest.setString(2, TranType);                           //交易类型
		prest.setString(3, tranDate);                           //交易日期
		prest.setString(4, currency);                           //货币代号
		prest.setString(5, DrCrFlag);                            //借贷标志
		prest.setString(6,RedFlag);                            //交易方式
		prest.setString(7,cardOrAcctNo);                        //账号
		prest.setDouble(8,tranAmt);                             //发生金额
		prest.setString(9,remark1);
		prest.setString(10,remark2);
		prest.setInt(11, EntryNum); //分录数
		prest.setInt(12, EntrySerialNo); //第几笔
		prest.setString(13,TranTypeSdb);//SDB交易类型
		prest.setString(14,BankFlag);//SDB还是PAB
		prest.setString(15, KH);//车贷险内部转帐标志
		
		prest.addBatch();
	}
	
}

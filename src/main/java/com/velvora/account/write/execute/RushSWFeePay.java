/*
 * Records the reversal entries for a fee record in ENTRY_ARRAY_400, and also hands the record to
 * TransFareSWRush. ReadyEntryData opens its own connection and deletes earlier rows for the
 * transaction serial number. It chooses rows from the fee flag and, for flag P, from the channel
 * stored on the original payout account. It queues them through setCoreDetial on one insert
 * statement, runs the batch and commits. Each row's group size and position are passed explicitly
 * rather than counted in fields.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransFareSWRush;
import com.velvora.account.entity.AcctFeeDetail;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushSWFeePay extends WriteAccount {
	/**
	 * 登记分笔(费用)
	 */
	public void ReadyEntryData(LoanObject lo) throws Exception {
		// Any LoanObject other than AcctFeeDetail fails this cast before a connection is opened.
		AcctFeeDetail acctFeeDetail = (AcctFeeDetail)lo;
		Transaction Sqlca = StringTools.getSqlca();//获取db连接
		Connection sConn = Sqlca.conn;
		String sSeqNo = acctFeeDetail.getTransSerialNo();
		try {
			String deductDate	= SystemConfig.getBusinessDate(sConn);
			String sCcy = acctFeeDetail.getCurrency();
			String sDeductAccNo = acctFeeDetail.getDeductAccNo();
			String sChannelOrigin = acctFeeDetail.getBankFlag();

			String sOrgID = acctFeeDetail.getOrgid() ;
			// All four accounts are looked up with the fee's own currency.
			String sFeeAccount = OrgInfoConfig.getAccountNo(sOrgID, "4040203", sCcy,"10");//收费账户
			String sLoaningAccount = OrgInfoConfig.getAccountNo(sOrgID, "0000012", sCcy,"12");//放款账户
			String sDepositAccount = OrgInfoConfig.getAccountNo(sOrgID, "0000013", sCcy,"13");//存款账户
			String sHexinSDBDepositAccount = OrgInfoConfig.getAccountNo(sOrgID, "0000011", sCcy,"11");//中间户存款账户
			
			// Deleting first means a repeated call replaces this serial number's rows rather than
			// duplicating them.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement ps = sConn.prepareStatement(sql);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();
			
			sql = " insert into ENTRY_ARRAY_400( " +
							" seq_no" +
							",tran_type" +
							",tran_date" +
							",ccy" +
							",Dr_Cr_Flag" +
							",Red_Flag" +
							",card_or_acct_no" +
							",Tran_Amt" +
							",Remark1" +
							",Remark2" +
							",Entry_Num" +
							",Entry_Serial_No" +
							",Tran_Type_Sdb" + //发送向核心的账务事件类型码(同样的业务，但不同的交易码，对于不同的区域分行市级还是省级)
							",BankFlag" + //用于判断对于费用发送core是哪个区域的行
							") " + 
							" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// Fourteen placeholders in column order; unlike the repayment entries there is no
			// Rush_Sdb_Flag column.
			ps = sConn.prepareStatement(sql);
			
			// The same rounded amount goes on every row, so each debit has a matching credit.
			double dClearAmt = NumberTools.round(acctFeeDetail.getAmount(),2);
			
			//根据是支出还是收入分别登记分笔
			if("P".equals(acctFeeDetail.getFlag()))
			{
				//根据出账申报的序列号找到放款明细的序列号从而找到费用申请中的关联信息
				String sRelativeSerialNo = DataConvert.toString(queryString(sConn, "Select Relativeserialno From Acct_Fee_Detail Where Serialno = ?",
						acctFeeDetail.getSerialNo()));
				//再次根据费用取款明细查询出出账申报信息
				String sDocumentSerialNo = DataConvert.toString(queryString(sConn, "Select DocumentserialNo From Acct_Fee_Detail Where Serialno = ?",
						sRelativeSerialNo));
				//根据出账申报数据序列号、业务类型 信息在出账账户信息中查找信息
				String sBankFlagIn = DataConvert.toString(queryString(sConn, "select BankFlagIn from PutOut_Account where ObjectNo = ?"+
						" and ObjectType='SWPayFeeApply' and AccountInFlag = '1' and AccountOutFlag = '1'",
						sDocumentSerialNo));
				// Flag P traces the original channel in three lookups: the fee row's
				// Relativeserialno, that row's DocumentserialNo, then BankFlagIn on the matching
				// PutOut_Account. PAB with PAB queues two rows; any combination other than the two
				// tested queues nothing, leaving only the delete.
				if ("PAB".equals(sChannelOrigin) && "PAB".equals(sBankFlagIn)){//如果原来走的是pabsc 则现在也是pabsc
					//支行
					setCoreDetial(ps, sSeqNo,"1", deductDate,sCcy,"D", "R",
							sFeeAccount,dClearAmt,"费用支出冲销","RCPM15",2,1,"","PAB");
					setCoreDetial(ps, sSeqNo,"1",deductDate, sCcy,"C", "R",
							sDeductAccNo,dClearAmt,"费用支出冲销","RCPM15",2,2,"","PAB");
				}else if("PAB".equals(sChannelOrigin) && "SDB".equals(sBankFlagIn)){
					//支行
					setCoreDetial(ps, sSeqNo,"1", deductDate,sCcy,"D", "R",
							sFeeAccount,dClearAmt,"费用支出冲销","RCPM15",2,1,"","PAB");
					// With SDB the credit goes to the loaning account, and four SDB rows follow
					// (group size 4, positions 1 to 4). They move the amount from the deposit
					// account through the intermediate account to the deduction account.
					setCoreDetial(ps, sSeqNo,"1",deductDate, sCcy,"C", "R",
							sLoaningAccount,dClearAmt,"费用支出冲销","RCPM15",2,2,"","PAB");
					//省行
					setCoreDetial(ps, sSeqNo,"1", deductDate,sCcy,"D", "R",
							sDepositAccount,dClearAmt,"费用支出冲销","",4,1,"1","SDB");
					setCoreDetial(ps, sSeqNo,"1",deductDate, sCcy,"C", "R",
							sHexinSDBDepositAccount,dClearAmt,"费用支出冲销","",4,2,"1","SDB");
					setCoreDetial(ps, sSeqNo,"1", deductDate,sCcy,"D", "R",
							sHexinSDBDepositAccount,dClearAmt,"费用支出冲销","",4,3,"1","SDB");
					setCoreDetial(ps, sSeqNo,"1",deductDate, sCcy,"C", "R",
							sDeductAccNo,dClearAmt,"费用支出冲销","",4,4,"1","SDB");
				}
			}
			else
			{
				//支行
				setCoreDetial(ps, sSeqNo,"1", deductDate,sCcy,"D", "R",
						sDeductAccNo,dClearAmt,"费用收入冲销","RCPM15",2,1,"","PAB");
				// Any flag other than P reverses the opposite direction: the deduction account is
				// debited and the fee account credited.
				setCoreDetial(ps, sSeqNo,"1",deductDate, sCcy,"C", "R",
						sFeeAccount,dClearAmt,"费用收入冲销","RCPM15",2,2,"","PAB");
			}

			ps.executeBatch();
			ps.close();

			sConn.commit();
			Sqlca.disConnect();
		}
		catch (Exception e)
		{
			// A failure disconnects without committing and rethrows the original exception.
			Sqlca.disConnect();
			throw e;
		}
	}

	/**** 清商租手佣金 ***/
	public void HandTransScheduler(LoanObject lo,Connection sConn)throws Exception{
		// Uses the caller's connection and neither commits nor closes it.
		String deductDate	= SystemConfig.getBusinessDate(sConn);
		AcctFeeDetail acctFeeDetail = (AcctFeeDetail)lo;
		TransFareSWRush transFareSWRush = new TransFareSWRush();
		//---------------------清商租手冲销--------------
		transFareSWRush.transFeeRush(acctFeeDetail, deductDate, sConn);
	}
	
	/**
	 * Returns the first column of the first row, or null when none matches; the statement is
	 * closed in finally.
	 */
	private String queryString(Connection conn, String sql, String param) throws Exception
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			String value = null;
			if(rs.next()){
				value = rs.getString(1);
			}
			rs.close();
			return value;
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Binds one row and adds it to the batch. sTranTypeCore fills Remark2, the payeraccountno
	 * argument fills Tran_Type_Sdb, and bankFalg fills BankFlag. Group size and position are taken
	 * as given, with no counter.
	 */
	private void setCoreDetial(PreparedStatement ps,String sSeqNo,String sTranType,
			String sTranDate,String sCcy,String sDrCrFlag,String sRedFlag,
			String sAcctNo,double dTransAmt,
			String sRemark1,
			String sTranTypeCore,//核心别名,主要用于保证交易码相同，判断不同的区域发送不同的交易码
			int iEntryNum,
			int sEntrySerialNo,String payeraccountno,String bankFalg) throws Exception
	{
		ps.setString(1,sSeqNo);
		ps.setString(2,sTranType);
		ps.setString(3,sTranDate);
		ps.setString(4,sCcy);
		ps.setString(5,sDrCrFlag);
		ps.setString(6,sRedFlag);
		ps.setString(7,sAcctNo);
		ps.setDouble(8,dTransAmt);
		ps.setString(9,sRemark1);
		ps.setString(10,sTranTypeCore);
		ps.setInt(11,iEntryNum);
		ps.setInt(12,sEntrySerialNo);
		ps.setString(13,payeraccountno);
		ps.setString(14,bankFalg);
		ps.addBatch();
		
	}
}

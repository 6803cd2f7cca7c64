/*
 * Writes the accounting entries for one loan disbursement into ENTRY_ARRAY_400 and passes the loan
 * on to follow-up processing. ReadyEntryData clears any earlier rows for the transaction serial
 * and then queues balanced debit/credit pairs: the stamp tax if it is positive, the principal,
 * each positive fee, and each transfer row whose two accounts are both flagged open. setPS binds
 * every row and raises the shared entryCount field. After the batch runs, that total is written
 * back as Entry_Num on all rows of the serial before the commit. HandTransScheduler does its work
 * on a connection supplied by the caller.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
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

public class PutOutAccSW extends WriteAccount{

	/**
	 * Counts the rows queued in the current ReadyEntryData run. setPS raises it before binding, so
	 * Entry_Serial_No starts at 1 and the final value is the row total.
	 */
	private int entryCount = 0;  //分录序号

	@Override
	public void ReadyEntryData(LoanObject loan) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loan;
		// This method takes its own connection and commits it itself. It disconnects on success
		// and on failure.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String transSerialNo = businessPutOut.getTransSerialNo();
		AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
		try{
			String THost_busiDate = SystemConfig.getBusinessDate(conn);
			String v_Currency = businessPutOut.getCurrency();		//币种
			String AccountNo_out = businessPutOut.getPutOutCardID();//转出帐号把他换成卡号 
			String OrgID = businessPutOut.getOperateOrgID();//经办机构
			// The loan entry account for the operating org. It is debited with the principal and
			// credited with every fee.
			String AccountNo_ln = OrgInfoConfig.getAccountNo(OrgID, "4040203",businessPutOut.getCurrency(),"10");
			// Deleting earlier rows for the same serial lets a rerun rebuild the entries without
			// duplicating them.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();
			ps.close();
			
			PreparedStatement ps3 = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "
					+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,KH) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// The counter is reset here so numbering restarts at 1 for this transaction, whatever
			// an earlier call left behind.
			entryCount = 0;
			
			//发放贷款印花税网点代扣
			if(businessPutOut.getStampTax() > 0) {
				String accountNo = OrgInfoConfig.getAccountNo(OrgID, "265103041",businessPutOut.getCurrency(), "80");//科目号
				setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "D","B", AccountNo_out, businessPutOut.getStampTax(), "代扣印花税", "RCPM07", "");
				setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "C","B", accountNo, businessPutOut.getStampTax(), "代扣印花税", "RCPM07", "");
			}
			//发放贷款由金额业务借记贷款入账科目，贷记放款人民币账户
			setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "D","B", AccountNo_ln, businessPutOut.getBusinessSum(), "贷款发放", "RCPM02", "");
			setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "C","B", AccountNo_out, businessPutOut.getBusinessSum(), "贷款发放", "RCPM02", "");
			
			//取费用信息
			PreparedStatement dponfs = conn.prepareStatement(" select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName from Acct_Fee_Info  where objectNo = ? and objectType = 'SWPutOutApply' ");
			dponfs.setString(1, businessPutOut.getSerialNo());
			ResultSet dponrs = dponfs.executeQuery();
			while(dponrs.next()){
				String measureFeeSN =DataConvert.toString(dponrs.getString("SerialNo"));
				String FeeAccountNo =DataConvert.toString(dponrs.getString("FeeAccountNo"));
				String strFeeTypeName =DataConvert.toString(dponrs.getString("FeeTypeName"));
				// AcctFeeInfo works out the fee from the fee record and the business sum. A zero
				// or negative result adds no rows.
				double v_FeeMoney = acctFeeInfo.CalFeeBalance(measureFeeSN, businessPutOut.getBusinessSum(), conn);
				//收取费用 费户转管理费
				if(v_FeeMoney > 0.0){
					setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "D","B", FeeAccountNo, v_FeeMoney, "收取" + strFeeTypeName, "RCPM03", ""); 
					setPS(ps3, transSerialNo, THost_busiDate, v_Currency, "C","B", AccountNo_ln, v_FeeMoney, "收取" + strFeeTypeName, "RCPM03", "");
				}
			}
			dponrs.close();
			dponfs.close();
			
			//其他账户转账,其他账户转主账户1.保证金 金额业务 专户转管理费 。2.手续费 客户通过贷款账户转手续费到 金额业务的专户，再由专户转管理费 
			double v_Sum = 0.0;
			String v_AccountType = "";
			String v_Currency2 = "";
			String v_AccountInNo = "";
			String v_AccountOutNo = "";
			String v_RemarkFlag = "";
			String v_RemarkInfo = "";
			String v_RemarkFlag1 = "";
			PreparedStatement ppa = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			ppa.setString(1, businessPutOut.getSerialNo());
			ResultSet rs = ppa.executeQuery();
			while(rs.next()){
				v_AccountType = DataConvert.toString(rs.getString("AccountType"));		// 保证金类型
				v_Currency2 = DataConvert.toString(rs.getString("Currency"));			// 币种
				v_AccountInNo = DataConvert.toString(rs.getString("AccountInNo"));		// 转入账号
				v_AccountOutNo = DataConvert.toString(rs.getString("AccountOutNo"));	// 转出账号
				v_Sum = rs.getDouble("Sum");											// 转账金额
				v_RemarkFlag = DataConvert.toString(rs.getString("AccountInFlag"));		// 转入账户状态
				v_RemarkFlag1 = DataConvert.toString(rs.getString("AccountOutFlag"));	// 转出账户状态
				v_RemarkInfo = DataConvert.toString(rs.getString("SerialNo"));			// 流水号
				
				//都为打开账户处理
				if(v_RemarkFlag.equals("1") && v_RemarkFlag1.equals("1")){
					String msg = "";
					//保证金转账
					if(v_AccountType.equals("02")){
						setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "D","B", v_AccountOutNo, v_Sum, "保证金划转", "RCPM08", "");
						setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "C","B", v_AccountInNo, v_Sum, "保证金划转", "RCPM08", "");
					}
					//转账汇划手续费
					if(v_AccountType.equals("03") ){
						msg = getMsg1(businessPutOut.getOperateOrgID(), businessPutOut.getCustomerName());
						// A row serial starting with "KH" puts "Y" in the KH column of both legs;
						// any other serial leaves it empty.
						if(v_RemarkInfo.startsWith("KH")){
							setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "D","B", v_AccountOutNo, v_Sum, msg, "RCPM11", "Y");
							setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "C","B", v_AccountInNo, v_Sum, msg, "RCPM11", "Y");
						}else{
							setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "D","B", v_AccountOutNo, v_Sum, msg, "RCPM11", "");
							setPS(ps3, transSerialNo, THost_busiDate, v_Currency2, "C","B", v_AccountInNo, v_Sum, msg, "RCPM11", "");
						}

					}
				}
			}
			// The whole batch is inserted before Entry_Num is set. Example: stamp tax, principal
			// and one fee give 6 rows, so each row receives Entry_Num "6".
			ps3.executeBatch();
			rs.close();
			ppa.close();
			ps3.close();

			PreparedStatement ps2 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ? where seq_no = ? ");
			ps2.setString(1, String.valueOf(entryCount));
			ps2.setString(2, transSerialNo);
			ps2.execute();
			ps2.close();
			entryCount = 0;
			// The commit follows the update, so the rows and their total persist together. On an
			// exception the connection is closed without a commit and the error is rethrown.
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			Sqlca.disConnect();
			throw e;
		}
	}
	
	/**
	 * Binds one row and adds it to the batch. acct_name goes to Remark1, TAccount_accountCode to
	 * Remark2, and tran_type is always "1".
	 */
	private void setPS(PreparedStatement ps,String transSerialNo,String TAccount_busiDate,
			String v_Currency,String Dr_Cr_Flag,String Red_Flag,String card_or_acct_no,
			double getTran_Amt,String acct_name,String TAccount_accountCode,String kh)throws Exception{
		entryCount++;
		ps.setString(1, transSerialNo);
		ps.setString(2, "1"); //交易类型
		ps.setString(3, TAccount_busiDate);
		ps.setString(4, v_Currency);
		ps.setString(5, Dr_Cr_Flag);
		ps.setString(6, Red_Flag);
		ps.setString(7, card_or_acct_no); //记账账号
		ps.setDouble(8, getTran_Amt);
		ps.setString(9, acct_name);
		ps.setString(10, TAccount_accountCode);
		// Entry_Num stays empty at this point. The update after executeBatch fills it once the
		// total is known.
		ps.setString(11, "");
		ps.setInt(12, entryCount);
		ps.setString(13, kh);
		ps.addBatch();
	}
	
	/**
	 * Uses the caller's connection and commits nothing, so the caller decides whether this work is
	 * kept.
	 */
	@Override
	public void HandTransScheduler(LoanObject loan, Connection conn) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loan;
		GetPutOutData getPutOutData = new GetPutOutData();
		getPutOutData.PutOutAccSelf(businessPutOut, conn);	
		new TransFareSW().FareRepayAcc(businessPutOut, "SWPutOutApply",conn);	
	}

	//摘要：前缀加机构号前六位，再截取客户名，总长度按字节数不超过20
	private String getMsg1(String businessOrgID,String US_Name){
		if(businessOrgID == null) businessOrgID = "";
		if(US_Name == null) US_Name = "";
		String txetvalue = "";
		String bOrgId = "" ;
		if(businessOrgID.length()>6){
			bOrgId += businessOrgID.substring(0,6);
		}else{
			bOrgId += businessOrgID;
		}
		// The prefix counts 4 bytes plus the org id length. Example: org "12345678" gives bOrgId
		// "123456" and eLength 10, leaving a budget of 10 for the name.
		String tName = "平安"+bOrgId;
		int eLength = 4 + bOrgId.length();
		String name = US_Name; 
		StringBuffer buffer = new StringBuffer(tName);  
		int char_count = 0;
		for (int ii = 0; ii < name.length(); ii++) {  
			char c = name.charAt(ii);  
			String m = String.valueOf(c);  
			// Any character that is neither whitespace nor an ASCII word character counts 2.
			// Letters, digits and underscores count 1.
			if (m.matches("[^\\s^\\w]")) {  
				char_count += 2;  
			} else {  
				char_count += 1;  
			}  
			// The test runs after the current character's width is added. Example: with a budget
			// of 10, five 2-byte characters fit, and the sixth makes 12, so it is dropped and the
			// loop stops.
			if (char_count > 20-eLength) break;  
			buffer.append(c);  
		}//限制贷款公式摘要  
		txetvalue = buffer.toString();
		return txetvalue;
	}

}

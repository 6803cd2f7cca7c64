/*
 * Repays a loan from a pledged flexible time deposit. getTransDeposit reads the pledge row and
 * asks the ESB, in a probe, how much the deposit can clear. It then either withdraws the amount
 * or, on the 5426 reply, closes the deposit, and runs local accounting only after a successful
 * external call. The accounting calls HandTransScheduler, ReadyEntryData and EntryImmediately, in
 * that order, on the IWriteAccount looked up under "LHDCHK". ReadyEntryData rewrites the debit and
 * credit rows for the serial number in ENTRY_ARRAY_400, using entryCount as the running entry
 * number.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.velvora.impl.szpab.esb.OCIConfig;
import com.velvora.impl.szpab.esb.SWESBInstance;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransAgilityDepositAcc extends WriteAccount {
	/**
	 * Counts rows that setPS adds to the batch. It is reset to 0 before and after each
	 * ReadyEntryData, so Entry_Serial_No restarts at 1 for every transaction.
	 */
	private  int entryCount=0;//每笔交易总分录条数
	/**
	 * Holds the latest ESB or entry response. getTransDeposit overwrites it at each step and
	 * returns it, so it keeps state between calls on the same instance.
	 */
	CompositeData compositeData = null;// 返回数据
	/**
	 * 灵活定存还款
	 * @param loanBalance  借据对象
	 * @param userID 用户ID
	 * @param orgID 机构ID
	 * @param sqlca  数据库对象
	 * @param guarantyID 担保物编号
	 * @return CompositeData 对象
	 * @throws Exception
	 */
	public CompositeData getTransDeposit(LoanBalance loanBalance, String userID, 
			String orgID, Transaction sqlca,String guarantyID) throws Exception {
		String rightID = "";
		String depositSerialNo = "";
		String subjectNo = "";
		String TransKindKey = "";
		String balance ="";	
		String businessDate = SystemConfig.getBusinessDate(sqlca.conn);// 营业日期
		// Pledge lookup by guaranty ID. If no row matches, rightID, depositSerialNo and subjectNo
		// stay empty strings and are still sent to the probe.
		PreparedStatement guarantyPs = sqlca.conn.prepareStatement("select RightID,DepositSerialNo,BusinessKind from Guaranty_Info where GuarantyID = ? ");
		guarantyPs.setString(1, guarantyID);
		ResultSet rs = guarantyPs.executeQuery();
		if(rs.next()){
			rightID = DataConvert.toString(rs.getString("RightID"));//权证编号
			depositSerialNo = DataConvert.toString(rs.getString("DepositSerialNo"));//定期存款主档序号
			subjectNo = DataConvert.toString(rs.getString("BusinessKind"));//科目
			
		}
		rs.close();
		guarantyPs.close();
		//先进行交易判断
		String sTransSerialNo = DBTransSerialNo.getTransRelative(
				loanBalance.getPutOutNo(), "BackBill", "LHDCHK",
				businessDate, userID, loanBalance.getBankFlag());//生成交易流水号
		// The serial number is stored on the LoanBalance because ReadyEntryData reads it back from
		// there to key the ENTRY_ARRAY_400 rows.
		loanBalance.setTransSerialNo(sTransSerialNo);
		// The amount to repay is the overdue balance plus every interest and fine part. For
		// example, 1000 overdue, 50 interest and 0 for the rest gives 1050. ReadyEntryData and
		// HandTransScheduler recompute the same six-part sum, so all three must stay in step.
		double dSum = loanBalance.getOverDueBalance() 
			+ loanBalance.getPayInte()
			+ loanBalance.getPayInnerInte()
			+ loanBalance.getPayOutInte()
			+ loanBalance.getPayInnerInteFine()
			+ loanBalance.getPayOutInteFine();	
		//查询卡号处理
		FCRESBInstance instance = new FCRESBInstance();
		String checkCardAccNo = OCIConfig.CheckCardAccNo(rightID);
		// TransKindKey is sent to the ESB only when the right ID is reported as a card number.
		// Otherwise it stays an empty string.
		if("CardNo".equals(checkCardAccNo)){
			TransKindKey = subjectNo;
		}
		// The first probe sends the full dSum and returns a FLAG and the clearable amount
		// ACCT_CLOSE_BALANCE.
		compositeData = instance.testCalculate(rightID, "", depositSerialNo, dSum, orgID, TransKindKey);// 探测
		/***************************************************************************************************
		 * 探测试算报5426时，以金额0重新试算，成功后销单
		 *********************************************************************/
		String ret_status = (String) ESBInstance.getValue(compositeData,"RET_STATUS");
		double outs =0.0;
		// Any status other than S skips everything below and returns the probe response as it came
		// back.
		if ("S".equals(ret_status)) {
			String flag = (String) FCRESBInstance.getValue(compositeData, "FLAG");// 探测结果
			outs = (Double) FCRESBInstance.getValue(compositeData, "ACCT_CLOSE_BALANCE");// 可清偿金额
			if ("N".equals(flag)) {
				// A FLAG of N marks the whole response as failed before any branch picks the
				// message or retries.
				compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
				if(outs <= 0){
					compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("冻结或止付金额之和不能大于本金");
					return compositeData;
				}else {
					String Reason = DataConvert.toString((String) FCRESBInstance.getValue(compositeData, "REASON"));
					// Only error 5426 leads to a second probe with amount 0 and closing the
					// deposit.
					if (Reason.indexOf("5426:账面余额小于起存金额") != -1) {
						
							// Second probe with amount 0.0. It replaces compositeData, so the
							// first probe's reply is no longer available after this line.
							compositeData = instance.testCalculate(rightID,"",depositSerialNo, 0.0, orgID,TransKindKey);// 探测
							if ("S".equals((String) ESBInstance.getValue(compositeData,"RET_STATUS"))) {
								String Flag = (String) FCRESBInstance.getValue(compositeData, "FLAG");// 探测结果
								double BalanceCalc = (Double) FCRESBInstance.getValue(compositeData, "ACCT_CLOSE_BALANCE");// 计息后金额
									if ("N".equals(Flag)) {
										compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
										if(BalanceCalc<=0){
										    compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("销单试算金额为0");
										}else{
											compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("销单试算本息金额失败");
										}
										return compositeData;
									}else{
										
										//计息成功后销单
										 String Currency = (String) FCRESBInstance.getValue(compositeData, "CCY");
										 // Balance, BalanceCalc and the returned deposit serial
										 // number all come from the second probe. They are passed
										 // to destroyBail to close the deposit into the loan's
										 // deduction account.
										 double Balance = (Double) ESBInstance.getValue(compositeData,"BALANCE");
										 String DepositSerialNo = (String) FCRESBInstance.getValue(compositeData, "DEPOSIT_SERIAL_NO");
										 SWESBInstance swInstance = new SWESBInstance();
										 // Carries the inherited business sequence number over to
										 // the new SWESBInstance before the close call.
										 swInstance.BIZ_SEQ_NO = BIZ_SEQ_NO;
										 compositeData = swInstance.destroyBail(rightID,"",Currency,loanBalance.getDeDuctAccNo(),orgID,userID,"","","",BalanceCalc,DepositSerialNo,TransKindKey,Balance);
										 // Local accounting runs only when the close call did not
										 // return F.
										 if("F".equals(DataConvert.toString((String)ESBInstance.getValue(compositeData,"RET_STATUS")))){
											 return compositeData;
										 }
										//生成执行数据
							    			IWriteAccount account_Overdue =TransactionScheduale.getIWriteAccount("LHDCHK");
							    			// These are the same three calls, in the same order,
							    			// as the normal path below, keyed by the same
							    			// sTransSerialNo.
							    			account_Overdue.HandTransScheduler(loanBalance,sqlca.conn);
							    			account_Overdue.ReadyEntryData(loanBalance);
							    			//交易实时入账
							    			this.compositeData = account_Overdue.EntryImmediately(sTransSerialNo, orgID, userID);
										return compositeData;
										
									}
								}
								// The second probe did not return S, so its own response is
								// returned.
								return compositeData;
							} else {
								// Any other reason is returned with this message.
								compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("利息试算失败");
								return compositeData;
							}
						}
			  }
			//交易入账
			compositeData = instance.getDeposit(orgID, userID, rightID,
					loanBalance.getDeDuctAccNo(), loanBalance.getCurrency() , depositSerialNo, dSum, outs,
					TransKindKey,loanBalance.getCustomerName());
			// If the withdrawal returns F, the method returns before any local accounting is
			// written.
			if(((String) ESBInstance.getValue(compositeData, "RET_STATUS")).equals("F") ) {
				return compositeData;
			}
			//生成执行数据
   			IWriteAccount account_Overdue =TransactionScheduale.getIWriteAccount("LHDCHK");
			account_Overdue.HandTransScheduler(loanBalance,sqlca.conn);
			account_Overdue.ReadyEntryData(loanBalance);
			this.compositeData = account_Overdue.EntryImmediately(sTransSerialNo, orgID, userID);//交易实时入账
			return compositeData;
		 }
		return compositeData;
	}	
	
	//生成分录数据
	public void ReadyEntryData(LoanObject loanobject) throws Exception {
		LoanBalance loanbalance = (LoanBalance) loanobject;
		// Uses its own Transaction rather than the caller's sqlca. It commits and disconnects that
		// Transaction itself.
		Transaction sqlca= StringTools.getSqlca();
		Connection conn =sqlca.conn;        
		String businessDate = SystemConfig.getBusinessDate(conn);//营业日期
		double billSum = 0.0;        
		billSum = loanbalance.getOverDueBalance() 
			+ loanbalance.getPayInte()
			+ loanbalance.getPayInnerInte()
			+ loanbalance.getPayOutInte()
			+ loanbalance.getPayInnerInteFine()
			+ loanbalance.getPayOutInteFine();        
		
		String transSerialNo = loanbalance.getTransSerialNo();
		try {
			String ccy = loanbalance.getCurrency();		
			String dAccountNo = loanbalance.getDeDuctAccNo(); //借方 存款账户号
			// The credit row goes to the organisation's account for code 4040203 in the loan
			// currency. The debit row goes to the loan's deduction account.
			String cAccountNo = OrgInfoConfig.getAccountNo(loanbalance.getOrgID(),"4040203", loanbalance.getCurrency(), "10"); //贷方账号
			String BusinessKind = getPurposeType(conn, loanbalance.getPutOutNo());
			
			// Deleting existing rows for the serial number first makes a rerun replace the entries
			// rather than add to them.
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, transSerialNo);
			ps.execute();// 执行删除操作 
			ps.close();// 关闭
			String transType = "RCPM03";
			String redflag = "B";
			String sql = " insert into ENTRY_ARRAY_400( "
					+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"
					+ "Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			ps = conn.prepareStatement(sql);
			entryCount =0; //分录总数置0
			// The last arguments map to remark1, remark2, tran_Type_Sdb, tranType and BankFlag. So
			// the purpose type lands in the tran_type column, "RCPM03" in Remark2 and an empty
			// string in Tran_Type_Sdb.
			setPS(ps, transSerialNo, businessDate, ccy, "D", redflag,
					dAccountNo, billSum, "灵活定存还款", transType, "", BusinessKind,"PAB"); //D
			setPS(ps, transSerialNo, businessDate, ccy, "C", redflag,
					cAccountNo, billSum, "灵活定存还款", transType, "", BusinessKind,"PAB");//C
			ps.executeBatch();
			ps.close();
			// 更新分录总数
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ? where seq_no = ? "); 
			ps.setString(1, String.valueOf(entryCount));
			ps.setString(2, transSerialNo);
			ps.execute();
			ps.close();
			entryCount =0; //分录总数置0
			// Commit happens only after the delete, the inserts and the count update all succeed.
			// The catch disconnects and rethrows without committing.
			conn.commit();
			sqlca.disConnect();	
		} catch (Exception e) {
			sqlca.disConnect();		
			throw e;
		}
	} 
	/**
	 * Returns null when no putout row matches, and that null is then written as the tran_type of
	 * both entries.
	 */
	private String getPurposeType(Connection conn, String putOutNo) throws Exception {
		String purposeType = null;
		PreparedStatement ps = conn.prepareStatement("select PurposeType from business_putout where serialno = ?");
		try {
			ps.setString(1, putOutNo);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				purposeType = rs.getString(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return purposeType;
	}
	// 给分录表传值存放数据
	private void setPS(PreparedStatement ps, String transSerialNo,
			String businessDate, String ccy, String drflag, String redflag,
			String cardACCNo, double tranAMT, String remark1, String remark2,
			String tran_Type_Sdb, String tranType, String BankFlag) throws Exception {
		// 计数 
		entryCount++;
		// Placeholders are filled in the insert's column order. Entry_Num gets an empty string
		// here, and the update in ReadyEntryData overwrites it later.
		int a = 1;
		ps.setString(a++, transSerialNo); // 交易流水号 (唯一性
		ps.setString(a++, tranType);//tran_type
		ps.setString(a++, businessDate);//tran_date
		ps.setString(a++, ccy); //ccy
		ps.setString(a++, drflag);//drflag
		ps.setString(a++, redflag);//redflag
		ps.setString(a++, cardACCNo);//cardACCNo
		ps.setDouble(a++, tranAMT);//tranAMT		
		ps.setString(a++, remark1);//备注
		ps.setString(a++, remark2);//transtype
		ps.setString(a++, "");//Entrynum		
		ps.setInt(a++, entryCount);// 分录流水号
		ps.setString(a++, tran_Type_Sdb);//tran_type_sdb
		ps.setString(a++, BankFlag);//行方
		ps.addBatch();
	}
	public void HandTransScheduler(LoanObject loanobject, Connection con) throws Exception {
		LoanBalance loanbalance = (LoanBalance) loanobject;
		double billSum = 0.0; 
		billSum = loanbalance.getOverDueBalance() 
			+ loanbalance.getPayInte()
			+ loanbalance.getPayInnerInte()
			+ loanbalance.getPayOutInte()
			+ loanbalance.getPayInnerInteFine()
			+ loanbalance.getPayOutInteFine();
		// The account flag is set to "0" before the repayment is applied with the six-part sum.
		loanbalance.setAccountFlag("0");
		new TransRepayLoan().RepayLoanAcc(loanbalance, billSum,con);		
	}
}

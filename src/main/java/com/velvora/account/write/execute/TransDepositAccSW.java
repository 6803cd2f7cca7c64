/*
 * Releases a pledged deposit and uses it to pay off a loan, then books the repayment.
 * GetTransDeposit reads the guaranty record, takes a serial number, and calls SWFreezeDeposit with
 * action "02", stopping unless the reply is "S". For bank flag "SDB" the deposit is settled
 * through SWESBInstance. Otherwise an interest trial is run first and then the deposit is closed
 * through FCRESBInstance. After any failure it calls SWFreezeDeposit with action "01" and returns
 * the failed response. It then books through the "SWCDHK" writer, whose ReadyEntryData and
 * HandTransScheduler recompute the same amount due, and finally checks the contract's remaining
 * loans.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoanCDHK;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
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

public class TransDepositAccSW extends WriteAccount{
	
	/**
	 * Counts rows added by setPS. It is reset to 0 before and after each ReadyEntryData, so
	 * Entry_Serial_No starts at 1 for each serial.
	 */
	private int entryNum=0;
	CompositeData compositeData = null;

	/**
	 * 	发送CDHK
	 * 	流程：先解冻发送CDJD---记账---发送指令（账务系统、综合业务平台CDHK）
	 * @param loanbalance	借据对象
	 * @param guaranty_id	抵质押物编号
	 * @param userid		操作用户编号
	 * @param status		状态
	 * @param strDB			事物连接对象
	 * @return	ESB返回对象
	 * @throws Exception	偶常
	 */
	public CompositeData GetTransDeposit(LoanBalance loanbalance,String guaranty_id, String userid, String status,Transaction strDB) 
				throws Exception{
		String sPayDate = "";	//支取日期，自营发放，撤销放款
		String bankFlag ="";
		
		sPayDate =SystemConfig.getBusinessDate(strDB.conn);
		
		String rightId = "";		//授权号
		String initDepositSerialNo = "";//初始存单反馈流水号
		String assetNo = "";	//资产编号
		String businessKind = "";
		bankFlag = DataConvert.toString(loanbalance.getBankFlag());
		
		// If no guaranty row matches, rightId, the deposit serial and the business kind all stay
		// empty strings and are passed on as such.
		PreparedStatement guarantyPs = strDB.conn.prepareStatement(" select * from Guaranty_Info where GuarantyID = ? ");
		guarantyPs.setString(1, guaranty_id);
		ResultSet rs = guarantyPs.executeQuery();
		if(rs.next()){
			rightId = DataConvert.toString(rs.getString("RightID"));
			initDepositSerialNo = DataConvert.toString(rs.getString("DepositSerialNo"));
			businessKind = DataConvert.toString(rs.getString("BusinessKind"));
		}
		rs.close();
		guarantyPs.close();
		
		//根据借据号码获取交易流水号
		String jiaoYiShuaiShuiHao = DBTransSerialNo.getTransRelative(loanbalance.getPutOutNo(),"BackBill", "CDHK",sPayDate,userid,loanbalance.getBankFlag());
		loanbalance.setTransSerialNo(jiaoYiShuaiShuiHao);
		
		//撤押、机构转出---发Cdjd
		SWFreezeDeposit freeze = new SWFreezeDeposit();
		// Action "02" on the pledged deposit comes first. Any reply whose RET_STATUS is not "S" is
		// returned unchanged, and nothing is booked or repaid.
		compositeData = freeze.singleFreezeThawDeposit(guaranty_id, "02", userid,status,loanbalance.getBankFlag());
		if(!"S".equals((String)ESBInstance.getValue(compositeData, "RET_STATUS")))return compositeData;
		
		//计算还款金额
		double dPayInte = 0, dInterest = 0, penalty =0, dPrincipal = 0;

		if ("0".equals(loanbalance.getLoanStatus()))//正常
			dInterest = loanbalance.getPeriodInte(); //利息
		else
			dInterest = NumberTools.round(CalInterest.getInterest(loanbalance,"0",loanbalance.getNormalBalance(),sPayDate),2); //利息

		dPrincipal = loanbalance.getNormalBalance(); //本金
		// Amount due is principal plus interest, the overdue balance and the five payable interest
		// and fine parts. Example: principal 1000, interest 5 and overdue 200, with the rest 0,
		// give 1205.
		dPayInte = dPrincipal+dInterest+loanbalance.getOverDueBalance()+loanbalance.getPayInte()+
				   loanbalance.getPayInnerInte()+loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine()+
				   loanbalance.getPayOutInteFine();
		
		String orgFlag = "";
		FCRESBInstance fcrInstance = new FCRESBInstance() ;
		// Only when OCIConfig classifies rightId as a card number is the guaranty's business kind
		// passed as orgFlag; otherwise an empty string is sent.
		if ("CardNo".equals(OCIConfig.CheckCardAccNo(rightId))) {//卡号时取业务品种
			orgFlag = businessKind;
		}

		
		if("SDB".equals(bankFlag)){//设置存单数据
			SWESBInstance sdbBusiness = new SWESBInstance() ;
			// The BIZ_SEQ_NO field of this instance is copied onto the SDB client before the
			// settle call. This branch runs no interest trial and sends no amount due.
			sdbBusiness.BIZ_SEQ_NO =BIZ_SEQ_NO;
			compositeData = sdbBusiness.depositTosettleDrawn(loanbalance.getCurrency(), initDepositSerialNo, status, userid, rightId, loanbalance.getDeDuctAccNo());
		}else {
			//存单利息试算
			compositeData = fcrInstance.testCalculate(rightId, "", initDepositSerialNo, dPayInte, status, orgFlag);
			String retStatus = (String) ESBInstance.getValue(compositeData, "RET_STATUS");
			String flag="";
			double interestAmount=0.0;
			if("S".equals(retStatus)){
				flag=(String) FCRESBInstance.getValue(compositeData, "FLAG");
				interestAmount=(Double) FCRESBInstance.getValue(compositeData, "ACCT_CLOSE_BALANCE");//存单金额
				if("N".equals(flag)){
					retStatus = "F";
					compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
					// The message chosen depends on ACCT_CLOSE_BALANCE: zero or below gets the
					// frozen/stop-payment message, and a positive value gets the interest-trial
					// message.
					if(interestAmount<=0)compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("冻结或止付金额之和不能大于本金");
					else				 compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("利息试算失败");
				}
			}
			// Covers both a failed trial and a FLAG of "N": action "01" is called, and the trial
			// response is returned without closing the deposit.
			if("F".equals(retStatus)){
				SWFreezeDeposit freeze1 = new SWFreezeDeposit();
				freeze1.singleFreezeThawDeposit(guaranty_id, "01", userid, status,loanbalance.getBankFlag());
				return compositeData;
			}
		
			//还款金额=本金+利息+各种罚息--发送注销存单
			compositeData = fcrInstance.getDeposit(status, userid, rightId, loanbalance.getDeDuctAccNo(), loanbalance.getCurrency(), initDepositSerialNo, dPayInte, interestAmount, orgFlag,loanbalance.getCustomerName());
		}
		
		// Checks the response of either branch; a failure calls action "01" and returns before any
		// booking.
		if(((String)ESBInstance.getValue(compositeData, "RET_STATUS")).equals("F")){
			SWFreezeDeposit freeze1 = new SWFreezeDeposit();
			freeze1.singleFreezeThawDeposit(guaranty_id, "01", userid, status,loanbalance.getBankFlag());
			return compositeData;
		}
			
		//记账
		IWriteAccount write = TransactionScheduale.getIWriteAccount("SWCDHK");
		write.HandTransScheduler(loanbalance, strDB.conn);
		write.ReadyEntryData(loanbalance);
		// The serial set at 270 ties these steps together: repayment on the caller's connection,
		// entry rows on a separate connection, then sending them.
		compositeData = write.EntryImmediately(jiaoYiShuaiShuiHao, status, userid);
		// When booking fails, action "01" is called, but execution still continues to the contract
		// check and returns the booking response.
		if("F".equals((String)ESBInstance.getValue(compositeData, "RET_STATUS"))){
			//资金系统解冻
			SWFreezeDeposit freeze2 = new SWFreezeDeposit();
			freeze2.singleFreezeThawDeposit(guaranty_id, "01", userid, status,loanbalance.getBankFlag());
		}
		
		//最后一笔逻辑验证--根据借据查询合同下的借据是否已经都还清
		String contractNo = loanbalance.getContractSerialNo();
		int iCount = 0;
		// Counts loans on the same contract whose status is 0, 1, 4 or 5.
		String sql = " Select count(LB.PutoutNo) as iCount from Loan_Balance LB "+
					  " where LB.Loanstatus in ('0','1','4','5') "+
					  " and LB.ContractSerialNo = ?";
		PreparedStatement ps = strDB.conn.prepareStatement(sql);
		ps.setString(1, contractNo);
		ResultSet rs1 = ps.executeQuery();
		if(rs1.next()){
			iCount = rs1.getInt("iCount");
		}
		rs1.close();
		ps.close();
		// If the count is above 0, action "01" is called again, even if it already ran after a
		// failed booking.
		if (iCount>0) {//--存在未还清的贷款，资金系统解冻
			SWFreezeDeposit freeze3 = new SWFreezeDeposit();
			freeze3.singleFreezeThawDeposit(guaranty_id, "01", userid, status,loanbalance.getBankFlag());
		}
		return compositeData;
	}
	
	/**
	 * 记账分录
	 * @param loanobject	借据对象
	 * @throws Exception	偶常
	 */
	@Override
	public void ReadyEntryData(LoanObject loanobject) throws Exception
	{
		LoanBalance loanbalance = (LoanBalance)loanobject;
		// Opens its own Transaction for the entries, commits and disconnects it on success, and
		// disconnects and rethrows on any exception.
		Transaction strDB = StringTools.getSqlca();
		Connection conn = strDB.conn;
		String SPutDate = SystemConfig.getBusinessDate(conn);
		
		double dPayInte = 0, dInterest = 0, penalty =0, dPrincipal = 0;

		// Same amount-due rule as GetTransDeposit and HandTransScheduler, so the amount booked
		// matches the amount repaid.
		if ("0".equals(loanbalance.getLoanStatus()))//正常
			dInterest = loanbalance.getPeriodInte(); //利息
		else
			dInterest = NumberTools.round(CalInterest.getInterest(loanbalance,"0",loanbalance.getNormalBalance(),SPutDate),2); //利息

		dPrincipal = loanbalance.getNormalBalance(); //本金
		dPayInte = dPrincipal+dInterest+loanbalance.getOverDueBalance()+loanbalance.getPayInte()+
				   loanbalance.getPayInnerInte()+loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine()+
				   loanbalance.getPayOutInteFine();
			
		String jiaoYiShuaiShuiHao = loanbalance.getTransSerialNo();		
		try {
			String hB = loanbalance.getCurrency();
			
			//还款账号
			String payAccount = loanbalance.getDeDuctAccNo();	//得到扣款账号
			
			//获取账号
			String loanCode = OrgInfoConfig.getAccountNo(loanbalance.getOrgID(), "4040203", loanbalance.getCurrency(), "10");
			
			// The account for subject "0000011" is used only as the credit account in the SDB
			// branch.
			String swLoan = OrgInfoConfig.getAccountNo(loanbalance.getOrgID(), "0000011", hB, "11");
			
			String purposeType = null;
			PreparedStatement purposePS = conn.prepareStatement("select PurposeType from business_putout where serialno=?");
			purposePS.setString(1, loanbalance.getPutOutNo());
			ResultSet purposeRs = purposePS.executeQuery();
			if(purposeRs.next()){
				// PurposeType is used only in the SDB branch, as tran_type; when no putout row
				// exists it stays null.
				purposeType = purposeRs.getString(1);
			}
			purposeRs.close();
			purposePS.close();
			// Deleting the existing rows for this serial lets a repeated call replace the entry
			// instead of doubling it.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement bsPS = conn.prepareStatement(sql);
			bsPS.setString(1, jiaoYiShuaiShuiHao);
			bsPS.execute();
			bsPS.close();
			
			//entry_array
			sql = " insert into ENTRY_ARRAY_400( "+
							"seq_no,"+
							"tran_type,"+
							"tran_date,"+
							"ccy,"+
							"Dr_Cr_Flag,"+
							"Red_Flag,"+
							"card_or_acct_no,"+
							"Tran_Amt,"+
							"Remark1,"+
							"Remark2,"+
							"Entry_Num_Ics,"+
							"Entry_Serial_No,"+
							"Tran_Type_Sdb,"+
							"BankFlag "+	
							")"+
							" values(?,?,?,?,?,"+
							"?,?,?,?,?,"+
							"?,?,?,?"+
							") ";
			PreparedStatement insertPS;
			entryNum = 0;	
			//借
			if(!"SDB".equals(loanbalance.getBankFlag())){
			
			// Outside SDB, sql is replaced by a 13-column statement that has no Entry_Num_Ics or
			// Tran_Type_Sdb. The debit goes to the deduct account and the credit to the subject
			// 4040203 account.
			sql = " insert into ENTRY_ARRAY_400( "+
					"  seq_no,"+
					"tran_type,"+
					"tran_date,"+
					"ccy,"+
					"Dr_Cr_Flag,"+
					"Red_Flag,"+
					"card_or_acct_no,"+
					"Tran_Amt,"+
					"Remark1,"+
					"Remark2,"+
					"Entry_Num,"+
					"Entry_Serial_No,"+
					"BankFlag "+
					")"+
					"  values(?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			insertPS = conn.prepareStatement(sql);
			setPS(insertPS,jiaoYiShuaiShuiHao, SPutDate, hB, "D", "B", payAccount, dPayInte, "存单还款", "RCPM03");
			setPS(insertPS,jiaoYiShuaiShuiHao, SPutDate, hB, "C", "B", loanCode, dPayInte, "存单还款", "RCPM03");
			insertPS.executeBatch();
			insertPS.close();
			}else{
			// This branch uses the 14-column statement built above and binds every value directly,
			// with Entry_Num_Ics "2", Tran_Type_Sdb "2" and Entry_Serial_No fixed at 1 and 2.
			insertPS = conn.prepareStatement(sql);
			insertPS.setString(1,jiaoYiShuaiShuiHao );	
			insertPS.setString(2, purposeType );
			insertPS.setString(3, SPutDate );
			insertPS.setString(4, hB );
			insertPS.setString(5, "D" );
			insertPS.setString(6, "B" );
			insertPS.setString(7, payAccount); //Dr_Cr_Flag为D时是银行账号
			insertPS.setDouble(8, dPayInte);	
			insertPS.setString(9, "" );
			insertPS.setString(10,"" );
			insertPS.setString(11, "2" );
			insertPS.setInt(12, 1 );
			insertPS.setString(13, "2" );
			insertPS.setString(14, "SDB" );
			insertPS.addBatch();
			
			//贷
			insertPS.setString(1,jiaoYiShuaiShuiHao );	
			insertPS.setString(2, purposeType );
			insertPS.setString(3, SPutDate );
			insertPS.setString(4, hB );
			insertPS.setString(5, "C" );
			insertPS.setString(6, "B" );
			insertPS.setString(7, swLoan);
			insertPS.setDouble(8, dPayInte);	
			insertPS.setString(9, "" );
			insertPS.setString(10,"" );
			insertPS.setString(11, "2" );
			insertPS.setInt(12, 2 );
			insertPS.setString(13, "2" );
			insertPS.setString(14, "SDB" );
			// setPS is not called in this branch, so entryNum is still 0 when Entry_Num is updated
			// below.
			insertPS.addBatch();
			insertPS.executeBatch();
			insertPS.close();
			}
			
			//更新分录笔数
			insertPS = conn.prepareStatement(" update ENTRY_ARRAY_400"
					  +" set Entry_Num = ? "	//Entry_Num--分录笔数
					  +" where seq_no = ? ");
			// After the non-SDB branch entryNum is 2; the value is written onto every row of the
			// serial.
			insertPS.setString(1, String.valueOf(entryNum));
			insertPS.setString(2, jiaoYiShuaiShuiHao);
			insertPS.execute();
			insertPS.close();
			
			entryNum = 0;
			conn.commit();		
			strDB.disConnect();
		} catch (Exception ex) {
			strDB.disConnect();
			throw ex;
		}		
	}
	
	/**
	 * 插入分录表参数
	 * @param insertPS		预执行对象
	 * @param Tran_Srl_Cd	交易流水号
	 * @param SPutDate		支取日期
	 * @param hB			存单币种代码
	 * @param Dr_Cr_Flag	借贷标识 (D借，C贷)
	 * @param Red_Flag	B原交易，R冲正交易
	 * @param payAccount	银行账号
	 * @param dMoney			发放金额(交易发生额)
	 * @param sShuoMing			说明
	 * @param Tran_Scn_Cd	备注2
	 * @throws Exception
	 */
	private void setPS(PreparedStatement insertPS,String Tran_Srl_Cd, String SPutDate,
			String hB, String Dr_Cr_Flag, String Red_Flag, String payAccount,
			double dMoney,String sShuoMing,String Tran_Scn_Cd) throws Exception
	{	
		// Incrementing before binding numbers the rows 1, 2 in call order.
		entryNum++;
		insertPS.setString(1,Tran_Srl_Cd );	
		insertPS.setString(2, "1" );
		insertPS.setString(3, SPutDate );
		insertPS.setString(4, hB );
		insertPS.setString(5, Dr_Cr_Flag );
		insertPS.setString(6, Red_Flag );
		insertPS.setString(7, payAccount); //Dr_Cr_Flag为D时是银行账号
		insertPS.setDouble(8, dMoney);	
		insertPS.setString(9, sShuoMing);
		insertPS.setString(10,Tran_Scn_Cd );
		insertPS.setString(11, "" );
		insertPS.setInt(12, entryNum);
		insertPS.setString(13,  "PAB");
		insertPS.addBatch();
	}
	
	/**
	 * 任务调度表
	 * @param loanobject	借据对象
	 * @throws Exception	偶常
	 */
	@Override
	public void HandTransScheduler(LoanObject loanobject,Connection conn) throws Exception
	{
		LoanBalance loanbalance = (LoanBalance)loanobject;
		Transaction strDB = StringTools.getSqlca();
		// The business date is read through a separate Transaction whose connection is closed
		// straight away; the repayment itself runs on the conn parameter.
		String SPutDate = SystemConfig.getBusinessDate(strDB.conn);
		strDB.conn.close();
		double dPayInte = 0, dInterest = 0, penalty =0, dPrincipal = 0;

		if ("0".equals(loanbalance.getLoanStatus()))//正常
			dInterest = loanbalance.getPeriodInte(); //利息
		else
			dInterest = NumberTools.round(CalInterest.getInterest(loanbalance,"0",loanbalance.getNormalBalance(),SPutDate),2); //利息

		dPrincipal = loanbalance.getNormalBalance(); //本金
		dPayInte = dPrincipal+dInterest+loanbalance.getOverDueBalance()+loanbalance.getPayInte()+
				   loanbalance.getPayInnerInte()+loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine()+
				   loanbalance.getPayOutInteFine();
		
		//计算应偿还的总金额
		double dTotalPayMoney =dPayInte;   //还款总金额
		// Account flag "0" is set before the full amount due is repaid through TransRepayLoanCDHK.
		loanbalance.setAccountFlag("0");
		TransRepayLoanCDHK trl = new TransRepayLoanCDHK();		
		trl.RepayLoanAcc(loanbalance,dTotalPayMoney,conn);
	}
}

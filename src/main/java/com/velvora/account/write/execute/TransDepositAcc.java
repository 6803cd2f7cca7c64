/*
 * Repays a loan out of a pledged deposit certificate. GetTransDeposit reads the pledge record,
 * calls the collateral freeze/thaw service with code 02, has the deposit system trial-calculate
 * and then release the amount owed, and on success hands the loan to the writer registered under
 * CDHK for HandTransScheduler, ReadyEntryData and EntryImmediately, in that order. This class's
 * own overrides of those hooks book the repayment through TransRepayLoanCDHK and rewrite the
 * ENTRY_ARRAY_400 rows keyed by the loan's transaction serial number. That serial is generated
 * first and stored on the loan, and it is the key shared by every later step.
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
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class TransDepositAcc extends WriteAccount {
	/**
	 * Running count of rows added to the current batch; setPS increments it so rows get
	 * Entry_Serial_No 1, 2, and ReadyEntryData resets it before and after so a reused instance
	 * starts from zero.
	 */
	private int entrySeq=0;//入账笔数
	/**
	 * Written into Entry_Num_Ics by ReadyEntryData; nothing in this class changes it from 0.
	 */
	private int icsNum = 0;
	/**
	 * Latest service response; GetTransDeposit overwrites it at each call and returns whichever
	 * response ends the flow.
	 */
	CompositeData compositeData=null;

	/**
	 * 存单还款解冻冲账接口
	 */
	public CompositeData GetTransDeposit(LoanBalance loanbalance, String guaranty_serial_no,String orgID,
			String userID, Transaction sqlca) throws Exception{
		// Business date from system configuration, not the machine clock; it dates the serial
		// number and the interest calculation.
		String bSysDate = SystemConfig.getBusinessDate(sqlca.conn);
		String str = "";
		String sActualNo="";
		String seqNo="";
		String businessKind="";

		double transactionAmount=0.00;

		//通过押品编号取值
		PreparedStatement guarantyPs=sqlca.conn.prepareStatement("select * from Guaranty_Info where GuarantyID = ? ");
		guarantyPs.setString(1, guaranty_serial_no);
		ResultSet rs=guarantyPs.executeQuery();
		// When no pledge row matches, the account number, deposit serial and kind stay empty
		// strings and are still sent to the deposit service.
		if(rs.next()){
			sActualNo = DataConvert.toString(rs.getString("RightID"));
			seqNo = DataConvert.toString(rs.getString("DepositSerialNo"));
			businessKind = DataConvert.toString(rs.getString("BusinessKind"));//业务小种类
		}
		rs.close();
		guarantyPs.close();
		// Serial number that keys this repayment's accounting rows; storing it on the loan lets
		// ReadyEntryData and EntryImmediately work on the same rows.
		String saveSeqNo=DBTransSerialNo.getTransRelative(loanbalance.getPutOutNo(), "BackBill", "CDHK", bSysDate, orgID,loanbalance.getBankFlag());
		loanbalance.setTransSerialNo(saveSeqNo);
		//调用ESB押品冻结解冻方法
		FreezeDeposit fDeposit=new FreezeDeposit();
		compositeData=fDeposit.singleFreezeThawDeposit(guaranty_serial_no, "02",orgID,userID);
		String sRet =(String) ESBInstance.getValue(compositeData,"RET_STATUS");
		// Any status other than S returns this response before any amount is computed or any other
		// call is made.
		if(!sRet.equals("S")){return compositeData;}

		//计算还款金额
		double sumAmt = 0.0;
		double penAmt = 0.0;
		double transTotal = 0.0;
		// Loan status 0 takes the stored period interest; any other status accrues interest on the
		// normal balance up to the business date, rounded to 2 decimals.
		if("0".equals(loanbalance.getLoanStatus())){
			transTotal=loanbalance.getPeriodInte();
		}else{
			transTotal=NumberTools.round(CalInterest.getInterest(loanbalance, "0", loanbalance.getNormalBalance(), bSysDate),2);
		}
		// Normal principal plus that interest plus overdue balance and five outstanding interest
		// and penalty fields; e.g. principal 10000, interest 50 and everything else 0 give 10050.
		transactionAmount=loanbalance.getNormalBalance()+transTotal+loanbalance.getOverDueBalance()+loanbalance.getPayInte()+loanbalance.getPayInnerInte()+loanbalance.getPayOutInte()+loanbalance.getPayInnerInteFine()+loanbalance.getPayOutInteFine();

		String TransactionKind="";
		FCRESBInstance fCRESBInstance=new FCRESBInstance();
		// The business kind is sent as the transaction kind only when the number checks as a card
		// number; otherwise the kind is empty.
		if("CardNo".equals(OCIConfig.CheckCardAccNo(sActualNo))){
			TransactionKind = businessKind;
		}

		//存单解质押信息试算
		compositeData = fCRESBInstance.testCalculate(sActualNo,"",seqNo,transactionAmount,userID,TransactionKind);
		sRet = (String) ESBInstance.getValue(compositeData,"RET_STATUS");
		double allAmt = 0.0;
		if("S".equals(sRet)){
			String FLAG =(String) FCRESBInstance.getValue(compositeData,"FLAG");
			allAmt =(Double) FCRESBInstance.getValue(compositeData,"ACCT_CLOSE_BALANCE");
			// A successful trial with FLAG N is turned into a failure: the header status is
			// rewritten to F and the first message is chosen by whether the closing balance is at
			// most zero, so the caller sees the reason.
			if("N".equals(FLAG)){
				sRet = "F";
				compositeData.getStruct("SYS_HEAD").getField("RET_STATUS").setValue("F");
				if(allAmt<=0.0){
					compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("冻结或止付金额之和不能大于本金");
				}else{
					compositeData.getStruct("SYS_HEAD").getArray("RET").getStruct(0).getField("RET_MSG").setValue("利息试算失败");
				}
			}
		}

		// On trial failure the collateral call is repeated with code 01 and the trial response is
		// returned; a status other than S or F falls through to the release call.
		if("F".equals(sRet)){
			fDeposit = new FreezeDeposit();
			fDeposit.singleFreezeThawDeposit(guaranty_serial_no, "01",orgID,userID);
			return compositeData;
		}
		// The release call carries both the amount owed and the trial's closing balance.
		compositeData =fCRESBInstance.getDeposit(userID,orgID,sActualNo,loanbalance.getDeDuctAccNo(),loanbalance.getCurrency(),seqNo,transactionAmount,allAmt,TransactionKind,loanbalance.getCustomerName());
		if(((String) ESBInstance.getValue(compositeData,"RET_STATUS")).equals("F")){
			fDeposit = new FreezeDeposit();
			fDeposit.singleFreezeThawDeposit(guaranty_serial_no, "01",orgID,userID);
			return compositeData;
		}
		//调用存单解质押借据归还会计分录写入方法
		IWriteAccount writeAccount = TransactionScheduale.getIWriteAccount("CDHK"); //获得IWriteAccount对象
		writeAccount.HandTransScheduler(loanbalance,sqlca.conn); //借据还款处理
		writeAccount.ReadyEntryData(loanbalance);//写入会计分录
		//立即入账
		compositeData = writeAccount.EntryImmediately(saveSeqNo, userID, orgID);

		// A failed posting repeats the code 01 call but does not return, so the check below still
		// runs.
		if("F".equals((String) ESBInstance.getValue(compositeData, "RET_STATUS"))){
			fDeposit = new FreezeDeposit();
			fDeposit.singleFreezeThawDeposit(guaranty_serial_no, "01",orgID,userID);
		}
		int count=0;
		//判断该合同下是否仍有未结清的借据
		PreparedStatement seqNum=sqlca.conn.prepareStatement(" Select count(LB.PutoutNo) as iCount from Loan_Balance LB  where LB.Loanstatus in ('0','1','4','5') and LB.ContractSerialNo = ?");
		seqNum.setString(1, loanbalance.getContractSerialNo());
		ResultSet rs2 = seqNum.executeQuery();
		if(rs2.next()){
			count = rs2.getInt("iCount");
		}
		rs2.close();
		seqNum.close();
		if(count>0){
			fDeposit = new FreezeDeposit();
			fDeposit.singleFreezeThawDeposit(guaranty_serial_no, "01",orgID,userID);
		}
		return compositeData;
	}

	//根据不同类型制定入账分录
	@Override
	public void ReadyEntryData(LoanObject loanbalance) throws Exception{
		LoanBalance loanbalance2 = (LoanBalance) loanbalance;
		// Opens its own Transaction instead of using the caller's connection, so these rows are
		// committed on their own; both the success and error paths disconnect it.
		Transaction sqlca = StringTools.getSqlca();	//获得Transaction对象
		Connection conn = sqlca.conn;
		String bSysDate = SystemConfig.getBusinessDate(conn); //获得系统日期
		double penAmt = 0.00;
		double transTotal = 0.00;
		// Recomputed with the same rule as GetTransDeposit so both entry lines carry the total
		// that was released.
		if("0".equals(loanbalance2.getLoanStatus())){
			transTotal = loanbalance2.getPeriodInte();
		}else{
			transTotal=NumberTools.round(CalInterest.getInterest(loanbalance2, "0", loanbalance2.getNormalBalance(), bSysDate),2);
		}

		double transactionAmount = 0.00;
		transactionAmount = loanbalance2.getNormalBalance()+transTotal+loanbalance2.getOverDueBalance()+loanbalance2.getPayInte()+loanbalance2.getPayInnerInte()+loanbalance2.getPayOutInte()+loanbalance2.getPayInnerInteFine()+loanbalance2.getPayOutInteFine();
		String saveSeqNo = loanbalance2.getTransSerialNo();
		try{
			String strCurrency = loanbalance2.getCurrency(); //获取币种
			String accountAccountNo = loanbalance2.getDeDuctAccNo();//扣款人账户--实际付出的*
			// Credit account is looked up in org configuration for the loan's org and currency.
			String dueAccountNo = OrgInfoConfig.getAccountNo(loanbalance2.getOrgID(), "4040203", loanbalance2.getCurrency(), "10");
			//删掉entry_array_400中已有的这笔会计分录流水
			PreparedStatement pstm1 = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = '"+saveSeqNo+"' ");
			pstm1.execute();
			pstm1.close();
			//向entry_array_400中写会计分录
			PreparedStatement pstm = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  "
					+"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
					+" values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset so the debit becomes Entry_Serial_No 1 and the credit 2.
			entrySeq = 0;
			setPS(pstm,saveSeqNo,bSysDate,strCurrency,"D","B",accountAccountNo,transactionAmount,"存单还款","RCPM03"); //借方分录(实际付出的)
			setPS(pstm,saveSeqNo,bSysDate,strCurrency,"C","B",dueAccountNo,transactionAmount,"存单还款","RCPM03"); //贷方分录
			// Debit from the deduction account and credit to the configured account share one
			// amount, so the pair balances.
			pstm.executeBatch();
			pstm.close();
			// After the batch entrySeq is 2, which is stamped as Entry_Num on every row of this
			// serial together with icsNum.
			pstm1 = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+entrySeq+"',Entry_Num_Ics='"+icsNum+"'"
					+" where seq_no = '"+saveSeqNo+"' ");
			pstm1.execute();
			pstm1.close();
			entrySeq=0;
			// Commits before disconnecting; an exception anywhere above disconnects and rethrows
			// without this commit.
			conn.commit();
			sqlca.disConnect();

		}catch(Exception e){
			sqlca.disConnect();
			throw e;
		}
	}


	//设置入账分录
	private void setPS(PreparedStatement pstm,String saveSeqNo,String bSysDate,String strCurrency,
			String inout,String orgID,String account,double Amount,String remark,String remark1) throws Exception {
		// Increments the shared counter first, so call order fixes the numbering; Entry_Num is
		// left empty here and filled by the update in ReadyEntryData, and the parameter named
		// orgID fills the Red_Flag column.
		entrySeq++;
		pstm.setString(1,saveSeqNo); //流水号
		pstm.setString(2,"1"); //交易金额类型
		pstm.setString(3,bSysDate); //交易开始时间
		pstm.setString(4,strCurrency); //币种
		pstm.setString(5,inout); //借贷标志
		pstm.setString(6,orgID); //冲补抹标志
		pstm.setString(7,account); //账号
		pstm.setDouble(8,Amount); //金额
		pstm.setString(9,remark); //摘要
		pstm.setString(10,remark1); //摘要1
		pstm.setString(11,""); //分录笔数
		pstm.setInt(12,entrySeq);
		pstm.setString(13, "PAB");
		pstm.addBatch();
	}


	//借据还款处理
	@Override
	public void HandTransScheduler(LoanObject loanbalance, Connection conn) throws Exception {
		LoanBalance loanbalance2=(LoanBalance) loanbalance;
		Transaction sqlca = StringTools.getSqlca(); //获得Transaction对象
		// The Transaction here only supplies the business date; the repayment runs on the conn
		// passed in.
		String bSysDate = SystemConfig.getBusinessDate(sqlca.conn); //获得系统日期
		sqlca.conn.close();
		double penAmt = 0.00;
		double transTotal = 0.00;
		if("0".equals(loanbalance2.getLoanStatus())){
			transTotal = loanbalance2.getPeriodInte();
		}else{
			transTotal = NumberTools.round(CalInterest.getInterest(loanbalance2, "0", loanbalance2.getNormalBalance(), bSysDate),2);
		}

		double transactionAmount = 0.00;
		transactionAmount = loanbalance2.getNormalBalance()+transTotal+loanbalance2.getOverDueBalance()+loanbalance2.getPayInte()+loanbalance2.getPayInnerInte()+loanbalance2.getPayOutInte()+loanbalance2.getPayInnerInteFine()+loanbalance2.getPayOutInteFine();
		// Account flag is set to 0 before the loan and the full amount owed go to
		// TransRepayLoanCDHK.
		loanbalance2.setAccountFlag("0");
		//借据归还
		TransRepayLoanCDHK  trc = new TransRepayLoanCDHK();
		trc.RepayLoanAcc(loanbalance2, transactionAmount, conn);
	}

}

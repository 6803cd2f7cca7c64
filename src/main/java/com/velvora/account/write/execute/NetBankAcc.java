/*
 * Stores an early or temporary repayment request as name/value rows in Loan_Change, all linked by
 * one change serial. netBankRun returns that serial. The two check methods and HandAheadWrite take
 * it as ChangeSerialNo and match it against RelativeSerialNo. HandAheadWrite loads the rows onto a
 * LoanBalance and picks an IWriteAccount by transaction type. It then calls HandTransScheduler,
 * ReadyEntryData and EntryImmediately on it, in that order. BIZ_SEQ_NO should be set before
 * HandAheadWrite, which hands it to the writer.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.write.DBTransSerialNo;
import com.velvora.account.write.IWriteAccount;
import com.velvora.account.write.TransactionScheduale;
import com.velvora.app.logicCheck.ASCheck;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.dc.eai.data.CompositeData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

/**
 * 网银还款、提前还款等写入loanchange表的公共方法
 */
public class NetBankAcc {
	

	/**
	 * 交易流水号
	 */
	public String BIZ_SEQ_NO = "";

	/**
	 * 写入提前还款申请
	 * @param loanBalance 余额
	 * @param AheadCorp 提前本金
	 * @param CorpType 冲销类型 0正常1提前
	 * @param AheadTerm 提前期数
	 * @param Poundage 提前手续费
	 * @param ChangeType 写入ChangeDate字段的值
	 * @param deDuctFlag 扣款标识，为0010时写入扣款账号
	 * @param DeDuctAccNo 扣款账号
	 * @param conn 数据库连接
	 * @param isTempRepay 是否临时还款
	 * @return 申请流水号
	 * @throws Exception 
	 */
	public String netBankRun(LoanBalance loanBalance,String AheadCorp, String CorpType,
			String AheadTerm, String Poundage,String ChangeType, String deDuctFlag,String DeDuctAccNo,
			Connection conn,boolean isTempRepay)throws Exception{
		String sBillKind = "11";
		
		// Three serials are drawn on every call. Serialno fills the ChangeSerialNo column of each
		// row, and sChangeSerialNo fills RelativeSerialNo and is returned.
		String Serialno = null; //流水号
		String sChangeSerialNo = null;  //申请流水号"CHANGESERIALNO"
		String sBackBillNo = null;  //前置业务号"BillNo"
		
		//流水号
		Serialno = DBFunction.getSerialNo(
				"LOAN_CHANGE",
				"CHANGESERIALNO", null);
		//申请流水号.每次都生成，确保每次申请逻辑都能执行
		sChangeSerialNo = DBFunction.getSerialNo(	
				"LOAN_CHANGEAPPLY",
				"CHANGESERIALNO", null);
		//前置业务号.
		sBackBillNo = DBFunction.getSerialNo(	
				"BACK_BILL",
				"BILLNO", null);

		// Normalising null to "" lets the "0010" check below use equals without a null test.
		if(deDuctFlag == null || "".equals(deDuctFlag))
			deDuctFlag = "";
		
		if(DeDuctAccNo == null || "".equals(DeDuctAccNo))
			DeDuctAccNo = "";

		// The ChangeType argument goes into the ChangeDate column; the ChangeType column is fixed
		// at '100', which HandAheadWrite filters on.
		PreparedStatement pstmt = conn.prepareStatement(" insert into Loan_Change" +
				"(ColName,NewValue,ChangeSerialNo,RelativeSerialNo,ObjectType,ObjectNo,ChangeType,ChangeDate,Status)" +
				"  values(?,?,?,?,'LoanBalance'" +
				",?,'100',?,'1') ");
		// Parameters 3 to 6 are bound once and reused by every execute below; only the name and
		// value change per row.
		pstmt.setString(3, Serialno);
		pstmt.setString(4, sChangeSerialNo);
		pstmt.setString(5, loanBalance.getPutOutNo());
		pstmt.setString(6, ChangeType);
		
		// A temporary repayment writes BillKind "10" and forces CorpType "0". This must happen
		// before those rows execute.
		if(isTempRepay){
			sBillKind = "10";
			CorpType = "0";
		}
		
		// The DeductAccNo row is written only for flag "0010" with an account given, so a request
		// has six or seven rows; none are committed here.
		if("0010".equals(deDuctFlag)&&!"".equals(DeDuctAccNo)){
			pstmt.setString(1, "DeductAccNo");
			pstmt.setString(2, DeDuctAccNo);//扣款账号
			pstmt.execute();
		}
		
		pstmt.setString(1, "BillKind");
		pstmt.setString(2, sBillKind);//BillKind,前置业务类型默认：11 提前还款申请；
									  //BillKind,前置业务类型临时还款申请默认10,用来区分记账逻辑
		pstmt.execute();

		pstmt.setString(1, "CorpType");
		pstmt.setString(2, CorpType);//冲销类型 0正常1提前
		pstmt.execute();

		pstmt.setString(1, "AheadCorp");
		pstmt.setString(2, AheadCorp);//提前本金
		pstmt.execute();

		pstmt.setString(1, "AheadTerm");
		pstmt.setString(2, AheadTerm);//提前期数
		pstmt.execute();

		pstmt.setString(1, "Poundage");
		pstmt.setString(2, Poundage);//提前手续费
		pstmt.execute();
		
		pstmt.setString(1, "BillNo");
		pstmt.setString(2, sBackBillNo);//前置业务号 sBackBillNo
		pstmt.execute();

		pstmt.close();

		return sChangeSerialNo;
	}
	/**
	 * 提前还款申请的校验
	 * 
	 * @param ChangeSerialNo
	 * @param SqlcaRecord
	 * @return 校验结果
	 */
	public ArrayList<String> AheadLogicApplyCheck(String ChangeSerialNo,
			Transaction SqlcaRecord) throws Exception {

		// 执行动作
		ArrayList<String> list = new ArrayList<String>();
		// Both check methods pass [action name, serial] to the ASCheck checker of the same name
		// and return that result map's "RESULT" entry.
		list.add("PayAheadApply");
		list.add(ChangeSerialNo);

		// 调用接口校验
		return ASCheck.getILogicCheck("PayAheadApply").getLogicHashMap(
				list, SqlcaRecord).get("RESULT");
	}

	/**
	 * 记账模块逻辑校验
	 * 
	 * @param ChangeSerialNo
	 * @param SqlcaRecord
	 * @return 校验结果
	 */
	public ArrayList<String> AheadLogicCheck(String ChangeSerialNo,
			Transaction SqlcaRecord) throws Exception {

		ArrayList<String> list = new ArrayList<String>();
		list.add("PayAheadAcc");
		list.add(ChangeSerialNo);

		// 调用接口校验
		return ASCheck.getILogicCheck("PayAheadAcc").getLogicHashMap(
				list, SqlcaRecord).get("RESULT");
	}

	/**
	 * 执行手工记账，收回贷款--提前还款
	 * 
	 * @param ChangeSerialNo
	 * @param TRANCODE
	 * @param mLoanBalance
	 * @param conn
	 * @return 记账结果
	 */
	public CompositeData HandAheadWrite(String ChangeSerialNo, String TRANCODE,
			LoanBalance mLoanBalance, Connection conn)
			throws Exception {
		//查找提前还款申请数据
		PreparedStatement pstmt = conn
				.prepareStatement(" select * from loan_Change where RelativeSerialNo = ?"
						+ " and ChangeType='100' and ObjectType='LoanBalance' ");
		pstmt.setString(1, ChangeSerialNo);

		// 初始化申请记录
		mLoanBalance.getAheadField(mLoanBalance.initLoanChange(pstmt.executeQuery()), mLoanBalance);
		// Closed only after initLoanChange has consumed the result set, since closing the
		// statement closes its ResultSet.
		pstmt.close();
		// This is the BillNo row value that netBankRun generated.
		String sBackBillNo = mLoanBalance.getAheadPayHashMap().get("BILLNO");
		
		String sBankFlag = mLoanBalance.getBankFlag();
		String sTranType = "TQHK";
		//增加以下两种类型的提前还款
		if("SDB".equals(sBankFlag)){
			sTranType = "SFXYDTQHK";
		}
		
		// Checked last, so a transferred loan gets "ZRDKTQHK" even when the bank flag is "SDB".
		if(!"".equals(DataConvert.toString(mLoanBalance.getTransferContractNo()))){
			sTranType = "ZRDKTQHK";//转让贷款提前还款
		}
		// The returned code replaces TRANCODE and becomes the loan's transaction serial, which
		// ReadyEntryData implementations such as LoanRepaySDB key their entry rows on.
		TRANCODE = DBTransSerialNo.getTransRelative(sBackBillNo, "BackBill", sTranType, TRANCODE, mLoanBalance.getOrgID(),sBankFlag);
		//流水信息赋值
		mLoanBalance.setTransSerialNo(TRANCODE);
		//获取记账接口
		IWriteAccount loanChange = TransactionScheduale
				.getIWriteAccount(sTranType);
		loanChange.setSerialno(BIZ_SEQ_NO);
		//游离表赋值
		loanChange.HandTransScheduler(mLoanBalance, conn);
		//分录赋值
		loanChange.ReadyEntryData(mLoanBalance);
		//记账
		return loanChange.EntryImmediately(TRANCODE, mLoanBalance.getOrgID(), mLoanBalance.getUserID());
		
	}
}

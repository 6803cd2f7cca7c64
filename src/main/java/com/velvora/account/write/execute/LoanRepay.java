/*
 * Applies an amount taken from a deduct account to a loan's due items and writes the matching
 * debit and credit rows into ENTRY_ARRAY_400. CenterControl caps the amount at what is due, runs
 * the repayment allocation and sets Status '1' on the LoanRepay_Info row. ReadyEntryData then
 * posts the rows. CenterControl must run first on the same instance, because ReadyEntryData reads
 * only the dLeadgerAmt and dCropTotal fields it sets; otherwise every posted amount is 0.
 * CenterControl works in the caller's Transaction and leaves commit to it, while ReadyEntryData
 * opens its own connection, commits and disconnects.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransAnyOrderRepayCancelLoan;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.entity.LoanRepayInfo;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * <p>Title: 归集还款</p>
 * 
 */
public class LoanRepay extends WriteAccount{
	/**
	 * Set by CenterControl to the smaller of the offered amount and the sum due; ReadyEntryData
	 * posts it through the deduct account.
	 */
	double dLeadgerAmt = 0d;		//台账金额
	/**
	 * Principal figure returned by the allocation in CenterControl; ReadyEntryData posts it
	 * between sCardOrAcctNo4 and sCardOrAcctNo5 in both branches.
	 */
	double dCropTotal = 0.0;        //本金总额 
	/**
	 * Row counters bumped by setFcrPS and setIcsPS and written back as the per-serial totals.
	 */
	private int sFcrNum = 0;
	private int sIcsNum = 0;
	// 划扣后调用任意划扣还款中心控制
	public void CenterControl(LoanBalance loanBalance, double dLeadgerAmt,
			LoanRepayInfo repayInfo, Transaction sqlca) throws Exception{
		try {
			String sSql  = "";
			double dPrayAll = 0d;
			// 查询可任意划扣金额
	        sSql = " select sum(PayOverDueCorp-ActualOverdueCorp+PayInte-ActualInte+PayInnerInte-ActualInnerInte+PayoutInte- "+
        	" ActualOutInte+PayInnerInteFine-ActualInnerInteFine+PayOutInteFine-ActualOutInteFine) as payAllBalance "+
        	" from LoanBack_Status where PutoutNo = ? " +
        	" and PayOffFlag='0' and Paydate <= '"+SystemConfig.getBusinessDate()+"'";
	    	PreparedStatement ps = sqlca.conn.prepareStatement(sSql);
	    	ps.setString(1, loanBalance.getPutOutNo());	
	    	ResultSet rs = ps.executeQuery();		 
	    	if(rs.next()){
	        	dPrayAll = rs.getDouble("payAllBalance");
	    	}	
	        rs.close();
		  	ps.close();
		  	// 如果代表机构账户金额＞可任意划扣还款金额账户资金
	    	if((dLeadgerAmt-dPrayAll)>0){
	    		this.dLeadgerAmt = dPrayAll;
	    	}else{
	    		this.dLeadgerAmt = dLeadgerAmt;
	    	}
			// 任意划扣还款
	    	TransAnyOrderRepayCancelLoan transAnyOrderRepayCancelLoan = new TransAnyOrderRepayCancelLoan();
			transAnyOrderRepayCancelLoan.RepayLoanAcc(loanBalance, dLeadgerAmt, 
	        		repayInfo.getPaymentSeq(), repayInfo.getPaySubjectSeq(), sqlca.conn);
			// Read from the allocator after RepayLoanAcc has run, so it reflects that call's
			// split.
			this.dCropTotal = transAnyOrderRepayCancelLoan.getDCorp();
			// 处理任意划扣的信息表
			sSql = "Update LoanRepay_Info set Status = '1' where SerialNo = ?";
			ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1, repayInfo.getSerialno());
			ps.executeUpdate();
			ps.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Rolls back the caller's connection before rethrowing, undoing whatever this method
			// and the allocation wrote on it.
			sqlca.conn.rollback();
			throw e;
		}	
	}
	
	@Override
	public void ReadyEntryData(LoanObject loanobject) throws Exception {
		LoanBalance loanBalance = (LoanBalance)loanobject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn =sqlca.conn;
		String sSerialNo = loanBalance.getTransSerialNo();
		String sBusinessDate = SystemConfig.getBusinessDate(conn);
		String sCcy = loanBalance.getCurrency();
		String interAccNo = loanBalance.getDeDuctAccNo();//内扣账号
		try{
			String sOrgID = loanBalance.getOrgID();
			String sCardOrAcctNo3 = OrgInfoConfig.getAccountNo(sOrgID,"4040203",sCcy,"10");//基金本级
			String sCardOrAcctNo4 = OrgInfoConfig.getAccountNo(sOrgID,"0000011",sCcy,"11");//基金公共
			String sCardOrAcctNo1 = OrgInfoConfig.getGjjNo(sOrgID,"0000012",sCcy,"12");//困难补助
			String sCardOrAcctNo2 = OrgInfoConfig.getGjjNo(sOrgID,"0000013",sCcy,"13");//增员补助
			String sCardOrAcctNo5 = OrgInfoConfig.getAccountNo(sOrgID,"0000120",sCcy,"120");//应收罚息
			OrgInfoConfig.getAccountNo(sOrgID,"0000130",sCcy,"130");//冲销
			
			// Deleting earlier rows for the serial makes a rerun replace its postings instead of
			// adding to them.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, sSerialNo);
			ps.execute();
			ps.close();
			//插入账户表数据
			ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400(  seq_no," +
					"tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,"+
					"Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)  " +
					"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) " );
			
			// The SDB branch queues four setIcsPS and two setFcrPS rows, so the counts end at 4
			// and 2; otherwise two of each. Arguments map as remark1, remark2, remark3, tranCode,
			// kh, so RCPM03 lands in Remark2, "2" in Tran_Type_Sdb, and tran_type is empty.
			if ("SDB".equals(loanBalance.getDeductBankFlag())){
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "D", "B", sCardOrAcctNo4,
						dCropTotal, "核销后收回", "RCPM03", "2","", "");	
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "C", "B", sCardOrAcctNo5,
						dCropTotal, "核销后收回", "RCPM03", "2","", "");						
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "D", "B", interAccNo,
						dLeadgerAmt, "核销后收回", "RCPM03", "2","", "");		
	 			setIcsPS(ps, sSerialNo, sBusinessDate, 
	 					sCcy, "C", "B", sCardOrAcctNo2,
	 					dLeadgerAmt, "核销后收回", "RCPM03", "2","", "");	
	 			// Debits sCardOrAcctNo1, which only the SDB branch uses.
	 			setFcrPS(ps,sSerialNo,sBusinessDate,sCcy,"D","B",sCardOrAcctNo1,
	 					dLeadgerAmt, "核销后收回", "", "","","");
	 			setFcrPS(ps, sSerialNo, sBusinessDate,
	 					sCcy, "C", "B", sCardOrAcctNo3,
	 					dLeadgerAmt, "核销后收回", "RCPM03", "","", "");
			}else{
	 			setIcsPS(ps, sSerialNo, sBusinessDate, 
	 					sCcy, "D", "B", sCardOrAcctNo4,
	 					dCropTotal, "核销后收回", "RCPM03", "2","", "");	
	 			setIcsPS(ps, sSerialNo, sBusinessDate, 
	 					sCcy, "C", "B", sCardOrAcctNo5,
	 					dCropTotal, "核销后收回", "RCPM03", "2","", "");	
	 			setFcrPS(ps, sSerialNo, sBusinessDate,
	 					sCcy, "D", "B", interAccNo,
	 					dLeadgerAmt, "核销后收回", "RCPM03", "","", "");	
	 			setFcrPS(ps, sSerialNo, sBusinessDate,
	 					sCcy, "C", "B", sCardOrAcctNo3,
	 					dLeadgerAmt, "核销后收回", "RCPM03", "","", "");
			}		
			
			ps.executeBatch();
			ps.close();
			// Stamps the totals onto all rows of the serial after the batch, e.g. Entry_Num '2'
			// and Entry_Num_Ics '4' in the SDB case.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"'" +
					",Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			ps.setString(1, sSerialNo);
			ps.execute();
			ps.close();
			// The counters are zeroed here and on the error path, so numbering starts at 1 on
			// every call.
			sFcrNum = 0;
			sIcsNum = 0;
			conn.commit();
			sqlca.disConnect();
			
		}catch (Exception e) {
			sFcrNum = 0;
			sIcsNum = 0;
			// Rolls back this method's own connection so no partial ENTRY_ARRAY_400 rows remain
			// after a failed batch or update.
			conn.rollback();
			sqlca.disConnect();
			throw e;
			}
	}

	@Override
	public void HandTransScheduler(LoanObject loanobject, Connection conn)
			throws Exception {
		 
		
	}

	 /**
     * 插入科目数据表
	 * @param ps
	 * @param sSerialNo
	 * @param tranDate
	 * @param ccy
	 * @param drCrFlag
	 * @param redFlag
	 * @param cardOrAcctNo
	 * @param amount
	 * @param remark1
	 * @param remark2
	 * @param remark3
	 * @param tranCode
	 * @param kh
	 * @throws Exception 
	 */
	private void setFcrPS(PreparedStatement ps, String sSerialNo,
			String tranDate, String ccy, String drCrFlag, String redFlag,
			String cardOrAcctNo, double amount, String remark1, String remark2, String remark3, String tranCode, String kh
			) throws Exception{
		// Binds one row to the shared insert and queues it. The incremented counter becomes
		// Entry_Serial_No and tranCode goes to tran_type. remark3 is not used, Tran_Type_Sdb is
		// blank and BankFlag is fixed at PAB. Entry_Num stays blank until the later update.
		this.sFcrNum++;
		ps.setString(1, sSerialNo);
		ps.setString(2, tranCode);
		ps.setString(3, tranDate);
		ps.setString(4, ccy);
		ps.setString(5, drCrFlag);
		ps.setString(6, redFlag);
		ps.setString(7, cardOrAcctNo);
		ps.setDouble(8, amount);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setString(11, ""); //第二个请求号
		ps.setInt(12, this.sFcrNum);
		ps.setString(13, ""); //核心流水号
		ps.setString(14, kh);
		ps.setString(15, "PAB");
		ps.addBatch();
        
	}	
	
	/**
	 * 插入内部科目表
	 * @param ps
	 * @param sSerialNo
	 * @param tranDate
	 * @param ccy
	 * @param drCrFlag
	 * @param redFlag
	 * @param cardOrAcctNo
	 * @param amount
	 * @param remark1
	 * @param remark2
	 * @param remark3
	 * @param tranCode
	 * @param kh 
	 * @throws Exception 
	 */
	private void setIcsPS(PreparedStatement ps, String sSerialNo,
			String tranDate, String ccy, String drCrFlag, String redFlag,
			String cardOrAcctNo, double amount, String remark1, String remark2, String remark3, String tranCode, String kh
			) throws Exception{
		// Same column layout as setFcrPS, but numbered by sIcsNum, with remark3 written to
		// Tran_Type_Sdb and BankFlag fixed at SDB.
		this.sIcsNum++;
		ps.setString(1, sSerialNo);
		ps.setString(2, tranCode);
		ps.setString(3, tranDate);
		ps.setString(4, ccy);
		ps.setString(5, drCrFlag);
		ps.setString(6, redFlag);
		ps.setString(7, cardOrAcctNo);
		ps.setDouble(8, amount);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setString(11, ""); //第二个请求号
		ps.setInt(12, this.sIcsNum);
		ps.setString(13, remark3); //核心流水号
		ps.setString(14, kh);
		ps.setString(15, "SDB");
		ps.addBatch();
	}
	
}

/*
 * Builds the debit and credit posting rows for a BackBill and stores them in ENTRY_ARRAY_400, and
 * on the scheduler hook stamps the bill's transaction serial onto Back_Bill. ReadyEntryData opens
 * its own connection and removes earlier rows for the serial. It picks a row set from the loan's
 * BankFlag, queues the rows through setIcsPS or setFcrPS, writes the row totals and commits. The
 * two helpers share one prepared insert, and each bumps its own instance counter. That counter
 * numbers the rows and later becomes the per-serial total, so both counters must be zero when
 * batching starts.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoanCancelPayAcc extends WriteAccount{
	/**
	 * Row counters shared by setFcrPS, setIcsPS and the final Entry_Num update; ReadyEntryData
	 * zeroes them before batching and after a successful commit.
	 */
	private int sFcrNum = 0;
	private int sIcsNum = 0;
	
	@Override
	public void ReadyEntryData(LoanObject loanobject) throws Exception {
		BackBill baclBill = (BackBill)loanobject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn =sqlca.conn;
		String sSerialNo = baclBill.getTransSerialNo();
		try{
			String sOrgID = null;
			String sCardOrAcctNo1 = null;
			String sCardOrAcctNo2 = null;
			String sCardOrAcctNo4 = null;
			String sBankFlag = null;
			
			String sBusinessDate = SystemConfig.getBusinessDate(conn);
			String sCcy = baclBill.getCurrency();
			String interAccNo = baclBill.getDeductAccNo();//内扣账号
			sOrgID = baclBill.getOrgID();
			String sCardOrAcctNo3 = OrgInfoConfig.getAccountNo(sOrgID,"4040203",baclBill.getCurrency(),"10");//基金本级
			sCardOrAcctNo4 = OrgInfoConfig.getAccountNo(sOrgID,"0000011",sCcy,"11");
			sCardOrAcctNo1 = OrgInfoConfig.getAccountNo(sOrgID,"0000120",sCcy,"120");
			sCardOrAcctNo2 = OrgInfoConfig.getAccountNo(sOrgID,"0000130",sCcy,"130");
			// If Loan_Balance has no row for the putout number, sBankFlag stays null, which
			// selects the non-SDB branch below.
			PreparedStatement psFlag = conn.prepareStatement("select BankFlag from Loan_Balance where putoutno=?");
			psFlag.setString(1, baclBill.getPutOutNo());
			ResultSet rsFlag = psFlag.executeQuery();
			if(rsFlag.next()){
				sBankFlag = rsFlag.getString(1);
			}
			rsFlag.close();
			psFlag.close();
			// Deleting rows for this serial first makes a rerun replace the earlier postings
			// instead of adding to them.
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
			// Zeroed before batching so Entry_Serial_No starts at 1 even when an earlier call
			// failed before its own reset.
			sFcrNum = 0;
			sIcsNum = 0;
			//逾期本金，利息，内部应计利息，表外利息，内部罚息，表外罚息
			double dCorp1 = baclBill.getActualOverdueCorp();//冲销额
			double dCorp3 = baclBill.getActualInte()+baclBill.getActualInnerInte();//利息
			double dCorp4 = baclBill.getActualOutInte();
			double dCorp5 = baclBill.getActualInnerInteFine();
			double dCorp6 = baclBill.getActualOutInteFine();
			// The total is the overdue principal plus every interest and fine part, e.g. 100 +
			// (10+5) + 2 + 1 + 0 = 118. It moves through the deduct account, while only dCorp1
			// moves between the organisation accounts.
			double dTotal=dCorp1+(dCorp3+dCorp4+dCorp5+dCorp6);
			// The SDB branch queues four setIcsPS rows, leaving sIcsNum at 4 and sFcrNum at 0.
			// Otherwise two setIcsPS and two setFcrPS rows leave both at 2. Helper arguments map
			// as remark1, remark2, remark3, tranCode, kh, so "1" lands in Tran_Type_Sdb and
			// tran_type is empty.
			if("SDB".equals(sBankFlag)){
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "D", "B", sCardOrAcctNo4,
						dCorp1, "核销后收回", "", "1","", "");
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "C", "B", sCardOrAcctNo2,
						dCorp1, "核销后收回", "", "1","", "");
				
				setIcsPS(ps, sSerialNo, sBusinessDate, 
					sCcy, "D", "B", interAccNo,
					dTotal, "贷款核销", "", "1","", "");
			
				setIcsPS(ps, sSerialNo, sBusinessDate, 
					sCcy, "C", "B", sCardOrAcctNo4,
					dTotal, "贷款核销", "", "1","", "");
			}else{
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "D", "B", sCardOrAcctNo4,
						dCorp1, "核销后收回", "", "1","", "");
				setIcsPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "C", "B", sCardOrAcctNo1,
						dCorp1, "核销后收回", "", "1","", "");				
				// These rows carry RCPM17 in Remark2 and credit sCardOrAcctNo3, which only this
				// branch uses.
				setFcrPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "D", "B", interAccNo,
						dTotal, "核销后收回", "RCPM17", "", "","");
				setFcrPS(ps, sSerialNo, sBusinessDate, 
						sCcy, "C", "B", sCardOrAcctNo3,
						dTotal, "核销后收回", "RCPM17", "","", "");
			}
			
			ps.executeBatch();
			ps.close();
			// Stamps the final counts onto every row of the serial, e.g. Entry_Num '2' and
			// Entry_Num_Ics '2' in the non-SDB case; it must follow executeBatch so the rows
			// already exist.
			ps = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"'" +
					",Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			ps.setString(1, sSerialNo);
			ps.execute();
			ps.close();
			sFcrNum = 0;
			sIcsNum = 0;
			// Only this path commits; the catch disconnects and rethrows without zeroing the
			// counters, which the reset before batching covers on the next call.
			conn.commit();
			sqlca.disConnect();
			
		}catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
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

	@Override
	public void HandTransScheduler(LoanObject loanobject, Connection conn)
			throws Exception {
		BackBill bill = (BackBill)loanobject;
		// Runs on the caller's connection and does not commit, so committing the scheduler work
		// and the Back_Bill update is left to the caller.
		TransScheduler transScheduler = new TransScheduler(conn);
		transScheduler.HandTransScheduler("6002", bill.getBillNo(), bill.getAccDate());	
		PreparedStatement ps = conn.prepareStatement("update Back_Bill set SerialNo=? where BillNo=? ");
		ps.setString(1, bill.getTransSerialNo());
		ps.setString(2, bill.getBillNo());
		ps.execute();
		ps.close();			
	} 
	
	/**
	 * Builds a text from a fixed prefix, at most six characters of s1, and as much of s2 as fits a
	 * 20-unit budget; the prefix counts as 4 units and s1 as one per character. Null inputs act as
	 * empty, so two nulls give just the prefix.
	 */
	private String getMsg1(String s1 , String s2){
		if(s1 == null) s1 = "";
		if(s2 == null) s2 = "";
		String msg1 = "";	
		String sMsg1 = "";
		if (s1.length() > 6) {
			//名字超过6位截取
			s1 = s1.substring(0,6);
		}
		sMsg1 = "平安" + s1;

		int lenth = 4+s1.length();
		StringBuffer sbInfo1 = new StringBuffer(sMsg1);
		int nLen1 = 0;
		int _length = 20;
		// Characters that are neither whitespace nor word characters cost 2, others 1, and the
		// loop stops at the first one that pushes the count past the budget. E.g. s1 "ABC" leaves
		// 20-7=13, so 13 ASCII letters fit, or 6 Chinese characters (a seventh makes 14).
		for(int i = 0 ; i < s2.length(); i++){
			char ch = s2.charAt(i);
			Pattern p = Pattern.compile("[^\\s^\\w]");	
			Matcher m = p.matcher(String.valueOf(ch));
			if(m.matches() == true){//非空格、非字母数字
				nLen1 += 2;//中文字符按两个字节处理				
			}else{
				nLen1++;
			}
			if(nLen1 > _length - lenth){
				break;	           
			}else{
				sbInfo1.append(ch);
			}
		}
		msg1 = sbInfo1.toString();
			
		return msg1;
	}	
}

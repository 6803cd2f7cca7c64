/*
 * Writes the accounting entries for writing off a loan into ENTRY_ARRAY_400 under the CancalLoan's
 * transaction serial, then stores the entry counts on those rows and commits. ReadyEntryData reads
 * the loan's bank flag from Loan_Balance, picks the debit account from it and clears earlier rows
 * for the serial. It then queues one balanced pair through setIcsPS, which shares the insert
 * statement and head-office counter. HandTransScheduler passes the follow-up to
 * TransLoanCancelDeal on the caller's connection.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransLoanCancelDeal;
import com.velvora.account.entity.CancalLoan;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class LoanCancelAcc extends WriteAccount {
	//分行
	private int sFcrNum = 0;
	//总行
	private int sIcsNum = 0;
	
	/**
	 * Requires a CancalLoan; the connection opened is committed after the count update and
	 * released through disConnect on both paths, with the exception rethrown.
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception
	{
		CancalLoan cancalObj = (CancalLoan) loanObject;
		
		Transaction sqlca= StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String outPutNo = cancalObj.getTransSerialNo();// 业务流水
		try {
			// 业务日期
			String businessDate = SystemConfig.getBusinessDate(conn);
			
			String currency = cancalObj.getCurrency();
			
			String orgId = cancalObj.getOperateOrgID();

			String hsLoanTrans = OrgInfoConfig.getAccountNo(orgId, "0000011", currency, "11");
			String loanBookCorp = OrgInfoConfig.getAccountNo(orgId, "0000100", currency, "100");
			String sdbLoanBookCorp = OrgInfoConfig.getAccountNo(orgId, "0000110", currency, "110");
			
			String bankFlag = null;
			// Only the first matching row is read; with no row the flag stays null and the non-SDB
			// debit account is used.
			PreparedStatement psFlag = conn.prepareStatement("select BankFlag from Loan_Balance where putoutno=?");
			psFlag.setString(1, cancalObj.getPutOutNo());
			ResultSet rsFlag = psFlag.executeQuery();
			if(rsFlag.next()){
				bankFlag = rsFlag.getString(1);
			}
			rsFlag.close();
			psFlag.close();
			
			// Clearing rows for this serial first keeps a re-run from leaving two sets of entries.
			PreparedStatement ps = conn
					.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps.setString(1, outPutNo);

			ps.execute();
			ps.close();

			ps = conn
					.prepareStatement(" insert into ENTRY_ARRAY_400(  "
							+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,"
							+ "Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)"
							+ "  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			//分行笔数
			sFcrNum = 0;
			//总行笔数
			sIcsNum = 0;
			
			// Only the debit account differs between branches. Example: cancelCorp 500 writes 500
			// D to sdbLoanBookCorp for SDB loans or to loanBookCorp otherwise, then 500 C to
			// hsLoanTrans, with Entry_Serial_No 1 and 2.
			if("SDB".equals(bankFlag))
			{
				setIcsPS(ps, outPutNo, businessDate, currency, "D","B",sdbLoanBookCorp,cancalObj.getCancelCorp(),"贷款核销","","1","","");
				setIcsPS(ps, outPutNo, businessDate, currency, "C","B",hsLoanTrans,cancalObj.getCancelCorp(),"贷款核销","","1","","");
			}
			else
			{
				setIcsPS(ps, outPutNo, businessDate, currency, "D","B",loanBookCorp,cancalObj.getCancelCorp(),"贷款核销","","1","","");
				setIcsPS(ps, outPutNo, businessDate, currency, "C","B",hsLoanTrans,cancalObj.getCancelCorp(),"贷款核销","","1","","");
			}
			ps.executeBatch();
			ps.close();
			// ----------------------更新笔数到主表中---------------------------------
			PreparedStatement psUpdate = conn
					.prepareStatement(" update ENTRY_ARRAY_400"
							+ " set Entry_Num = ?"
							+ ",Entry_Num_Ics=?"
							+ " where seq_no = ? ");
			// Only setIcsPS is called in this class, so sFcrNum stays 0 and both rows always get
			// Entry_Num 0 and Entry_Num_Ics 2.
			psUpdate.setString(1, String.valueOf(sFcrNum));
			psUpdate.setString(2, String.valueOf(sIcsNum));
			psUpdate.setString(3, outPutNo);
			psUpdate.execute();
			psUpdate.close();

			sFcrNum = 0;
			sIcsNum = 0;

			conn.commit();
			// ---------------------------------------------------------------------
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}
	}
	
	/**
	 * 设置 总行系统分录
	 * @param ps PreparedStatement
	 * @param outPutNo 计费流水号
	 * @param busDate 系统业务日期
	 * @param currency 币种
	 * @param drcrMark 借贷标记
	 * @param redMark 方向
	 * @param cardOrAcctNo 账卡号 或者 账号
	 * @param tranAmt 金额
	 * @param remark1 摘要1
	 * @param remark2 摘要2
	 * @param tranTypeSDB 摘要码
	 * @param tranType 交易代码
	 * @param kh 客户号
	 * @throws Exception  
	 */
	private void setIcsPS(PreparedStatement ps ,String outPutNo,String busDate,String currency,String drcrMark,
			String redMark,String cardOrAcctNo,double tranAmt,String remark1,String remark2,String tranTypeSDB,String tranType,String kh) throws Exception{
		// The counter is raised before binding so the pair is numbered 1 and 2; Entry_Num stays
		// empty until the update, and rows are tagged SDB.
		sIcsNum++;
		ps.setString(1, outPutNo);
		ps.setString(2, tranType);
		ps.setString(3, busDate);
		ps.setString(4, currency);
		ps.setString(5, drcrMark);
		ps.setString(6, redMark);
		ps.setString(7, cardOrAcctNo);
		ps.setDouble(8, tranAmt);
		ps.setString(9, remark1);
		ps.setString(10, remark2);
		ps.setString(11, "");
		ps.setInt(12, sIcsNum);
        ps.setString(13, tranTypeSDB);
		ps.setString(14, kh);
		ps.setString(15, "SDB");

		ps.addBatch();
	}

	
	/**
	 * 写入调度表
	 * @param loanObject 贷款对象
	 * @param con Connection 数据库连接
	 * @throws Exception
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject,Connection con) throws Exception
	{
		CancalLoan cancalObj = (CancalLoan) loanObject;
		
		// The caller's connection is passed on and nothing is committed here.
		TransLoanCancelDeal tran = new TransLoanCancelDeal();
		tran.LoanCancalAcc(cancalObj,con);
	}
	
	/**
	 * 加前缀并按显示宽度截取名称(总宽度20，非字母数字字符按2计)
	 * @param formNo
	 * @param ptNo
	 * @return
	 */
	private String getMsg1(String formNo,String ptNo)
	{
		if(formNo == null) formNo = "";
		
		if(ptNo == null) ptNo = "";
		
		String lineO = "";
		String lineT = "";
		
		//如客户名称过长 需要切割客户名称 预留10个英文个的长度给 合同编号
		if(formNo.length() > 6)
			formNo = formNo.substring(0, 6);

		String line = "示例"+formNo;
		
		// With formNo at most six characters, ptNo gets 20 minus formNo length minus 4: an empty
		// formNo leaves 16, a six-character one 10.
		int fornoLength = formNo.length()+4 ;//预算合同编号的长度
		
		int pos= 0 ; //20 总字符长度
		StringBuffer sb = new StringBuffer(line);
        for(int i = 0; i < ptNo.length(); i++) {
           char ch = ptNo.charAt(i);
           // Whitespace, letters, digits, underscore and a literal caret count 1; all other
           // characters, CJK text included, count 2.
           boolean isnormal = String.valueOf(ch).matches("[^\\s^\\w]");
           if( isnormal ){
        	   pos += 2;
           }else {
        	   pos += 1;
           }
           // The check follows the addition, so the overshooting character and all after it are
           // dropped; with formNo AB (limit 14), twelve CJK characters in ptNo keep seven.
           if(pos > 20-fornoLength) break;
           sb.append(ch);
        }
        return sb.toString();
	}
}

/*
 * Turns the recovery of a loan that was already written off, carried in a BackBill, into balanced
 * accounting entries in ENTRY_ARRAY_400 under the bill's transaction serial. After writing them it
 * stores the per-system entry counts on those rows and commits. ReadyEntryData resolves the
 * accounts through OrgInfoConfig and clears any rows already stored for the serial. It then queues
 * every entry through setIcsPS or setFcrPS, which share one insert statement and the two counter
 * fields that number entries per system. HandTransScheduler runs separately on a caller-supplied
 * connection, registering the bill with TransScheduler and stamping the serial onto Back_Bill.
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

/**
 * 历史贷款核销后收回的处理类
 */
public class HistoryLoanCancelPayAcc extends WriteAccount
{
	//分行
	private int sFcrNum = 0;
	//总行
	private int sIcsNum = 0;
	
	/**
	 * 准备序列数据
	 * @param loanObject LoanObject 数据对象
	 * @throws Exception 
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception
	{
		BackBill backBillObj = (BackBill)loanObject;
		// The connection opened here is committed only after the final count update, and it is
		// released through disConnect on both the normal and the failing path; the exception is
		// rethrown unchanged.
		Transaction sqlca= StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String outPutNo = backBillObj.getTransSerialNo();
		try
		{
			// 业务日期
			String busDate = SystemConfig.getBusinessDate(conn);
			
			String currency = backBillObj.getCurrency();
			
			String dhAccount = backBillObj.getDeductAccNo();
			
			String orgId = backBillObj.getOrgID();
			
			// Four accounts are looked up for the bill's organisation and currency: hsLoanTrans is
			// used by both branches, hsReviveByTrans only for SDB bills, and hsReviveByCorp and
			// hsLoanCorp only for other bills.
			String hsLoanCorp = OrgInfoConfig.getAccountNo(orgId, "4040203", backBillObj.getCurrency(), "10");
			String hsLoanTrans = OrgInfoConfig.getAccountNo(orgId, "0000011", currency, "11");
			String hsReviveByCorp = OrgInfoConfig.getAccountNo(orgId, "0000120", currency, "120"); //已核销贷款收回
			String hsReviveByTrans = OrgInfoConfig.getAccountNo(orgId, "0000130", currency, "130"); //已核销本金收回(转账)

			// -----------------------------删除插入的Seq_No------------------------------------
			PreparedStatement ps = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			// Deleting by serial first means a re-run for the same bill replaces its earlier
			// entries instead of adding a second set.
			ps.setString(1, outPutNo);

			ps.execute();
			ps.close();

			ps = conn
					.prepareStatement(" insert into ENTRY_ARRAY_400(  "
							+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"
							+ "Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag)"
							+ "  values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");

			//分行笔数
			sFcrNum = 0;
			//总行笔数
			sIcsNum = 0;
			
			//实际核销本金
			double execHsLoanCorp = backBillObj.getActualOverdueCorp();
			//实际核销本金+实际表外利息+实际表内罚息+实际表外罚息
			double execOther = execHsLoanCorp
					+ (backBillObj.getActualOutInte()+backBillObj.getActualInnerInteFine()+backBillObj.getActualOutInteFine());

			// Each branch posts two balanced pairs: the principal written off moves from
			// hsLoanTrans to a recovery account, and the full collected amount is debited from the
			// deduction account. Example: principal 1000, off-book interest 50, on-book penalty
			// 10, off-book penalty 5 give execOther 1065, so entries are 1000 D, 1000 C, 1065 D,
			// 1065 C. Any flag other than SDB, null included, takes the else branch.
			if("SDB".equals(backBillObj.getBankFlag()))
			{
				//实际核销本金(转账)
				setIcsPS(ps, outPutNo, busDate, currency, "D", "B",
						hsLoanTrans,execHsLoanCorp,"核销后收回","","1","","");
				setIcsPS(ps, outPutNo, busDate, currency, "C", "B",
						hsReviveByTrans,execHsLoanCorp,"核销后收回","","1","","");
				
				//扣款账户(付)
				setIcsPS(ps, outPutNo, busDate, currency, "D", "B",
						dhAccount,execOther,"核销后收回","","1","","");
				//收款
				setIcsPS(ps, outPutNo, busDate, currency, "C", "B",
						hsLoanTrans,execOther,"核销后收回","","1","","");
			}
			else
			{
				//实际核销本金(转账)
				setIcsPS(ps, outPutNo, busDate, currency, "D", "B",
						hsLoanTrans,execHsLoanCorp,"核销后收回","","1","","");
				setIcsPS(ps, outPutNo, busDate, currency, "C", "B",
						hsReviveByCorp,execHsLoanCorp,"核销后收回","","1","","");
				
				//扣款账户(付)
				setFcrPS(ps, outPutNo, busDate, currency, "D", "B",
						dhAccount,execOther,"核销后收回","RCPM17","","","");
				//收款
				setFcrPS(ps, outPutNo, busDate, currency, "C", "B",
						hsLoanCorp,execOther,"核销后收回","RCPM17","","","");
			}

			ps.executeBatch();
			ps.close();

			// ----------------------更新笔数到主表中---------------------------------
			PreparedStatement psUpdate = conn.prepareStatement(" update ENTRY_ARRAY_400"
							+ " set Entry_Num = ?" + ",Entry_Num_Ics=?"
							+ " where seq_no = ? ");
			// Every row of this serial gets the same totals, with the setFcrPS count in Entry_Num
			// and the setIcsPS count in Entry_Num_Ics: an SDB bill gives 0 and 4, any other bill 2
			// and 2.
			psUpdate.setString(1, String.valueOf(sFcrNum));
			psUpdate.setString(2, String.valueOf(sIcsNum));
			psUpdate.setString(3, outPutNo);
			psUpdate.execute();
			psUpdate.close();

			// The counters are instance fields shared with the setters, so they are cleared after
			// use; one instance must finish a bill before it starts another.
			sFcrNum = 0;
			sIcsNum = 0;

			conn.commit();
			// ---------------------------------------------------------------------
			sqlca.disConnect(); 
		} catch (Exception e)
		{
			sqlca.disConnect();
			throw e;
		}
	}

	/**
	 * 设置 分行系统分录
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
	private void setFcrPS(PreparedStatement ps ,String outPutNo,String busDate,String currency,String drcrMark,
			String redMark,String cardOrAcctNo,double tranAmt,String remark1,String remark2,String tranTypeSDB,String tranType,String kh) throws Exception
	{
		// The branch counter is raised before binding, so Entry_Serial_No runs 1, 2 within branch
		// entries apart from head-office numbering; Entry_Num stays empty until the later update,
		// tranTypeSDB is not written, and rows are tagged PAB.
		sFcrNum++;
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
		ps.setInt(12, sFcrNum);
		ps.setString(13, "");
		ps.setString(14, kh);
		ps.setString(15, "PAB");

		ps.addBatch();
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
		// Same binding as setFcrPS, but it numbers rows with the head-office counter, writes
		// tranTypeSDB into Tran_Type_Sdb and tags rows SDB.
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
		BackBill backBillObj = (BackBill)loanObject;

		TransScheduler tran = new TransScheduler(con);
		tran.HandTransScheduler("6003",backBillObj.getBillNo(),backBillObj.getAccDate());
		
		// Runs on the caller's connection without committing; SerialNo receives the same serial
		// used as seq_no for the entries, on every Back_Bill row with this BillNo.
		PreparedStatement ps = con.prepareStatement("update Back_Bill set SerialNo=?" +
				" where BillNo=? ");
		ps.setString(1, backBillObj.getTransSerialNo());
		ps.setString(2, backBillObj.getBillNo());
		ps.execute();
		ps.close();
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
		
		int fornoLength = formNo.length()+4 ;//预算合同编号的长度
		
		int pos= 0 ; //20 总字符长度
		StringBuffer sb = new StringBuffer(line);
        for(int i = 0; i < ptNo.length(); i++) {
           char ch = ptNo.charAt(i);
           // Whitespace, letters, digits, underscore and a literal caret count 1; every other
           // character, such as CJK text or punctuation, counts 2.
           boolean isnormal = String.valueOf(ch).matches("[^\\s^\\w]");
           if( isnormal ){
        	   pos += 2;
           }else {
        	   pos += 1;
           }
           // Width is added before the check, so the character that would overshoot is dropped and
           // the loop ends. Example: formNo ABCDEFGH is cut to ABCDEF, leaving 20-10=10, so ptNo
           // keeps five wide or ten narrow characters.
           if(pos > 20-fornoLength) break;
           sb.append(ch);
        }
        return sb.toString();
	}
}

/*
 * Records the accounting entries that reverse a repayment bill in ENTRY_ARRAY_400, and also hands
 * the bill to TransScheduler. ReadyEntryData opens its own connection and deletes earlier rows for
 * the bill's transaction serial number. It chooses the entry pattern from the loan's business
 * subtype and the borrower's customer type, and queues rows on one shared insert statement through
 * setIcsPS and setFcrPS. It then stamps the final row counts on every row and commits. The two
 * counter fields carry row numbers between those helpers, so they must be zeroed before any row is
 * queued.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.account.entity.BackBill;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class RushRepaymentAccSDB extends WriteAccount{
	//业务日期
	private String deductDate = "";
	/**
	 * Running count of rows queued by setFcrPS; each call increments it first and stores the new
	 * value as that row's Entry_Serial_No, so these rows are numbered from 1.
	 */
	private int sFcrNum = 0;
	/**
	 * Running count of rows queued by setIcsPS, numbered the same way; its final value ends up in
	 * Entry_Num_Ics.
	 */
	private int sIcsNum = 0;
	/**
	 * 登记分笔
	 */
	public void ReadyEntryData(LoanObject lo) throws Exception{
		// The LoanObject must be a BackBill; any other subtype fails this cast before a connection
		// is opened.
		BackBill backBill = (BackBill)lo;
		
		String putOutNo=backBill.getPutOutNo();
		LoanBalance loanBalanceobj=new LoanBalance();
		// This method owns the connection: it is committed and disconnected at the end of the try
		// block, or only disconnected in the catch before the exception is rethrown.
		Transaction Sqlca = StringTools.getSqlca();//获取数据库连接
		Connection sConn=Sqlca.conn;
		loanBalanceobj.SetLoanBalance(putOutNo, sConn);
		
		String sSeqNo = backBill.getTransSerialNo();
		String customerType ="";
		try 
		{
			// Stored in the field because every queued row uses it as tran_date.
			this.deductDate	= SystemConfig.getBusinessDate(sConn);
			String sCcy = backBill.getCurrency();
			String sDeductAccNo = backBill.getDeductAccNo();
			String sOrgID = backBill.getOrgID() ;
			
			String sDepositAccSubject ="0000013";//存款科目
			// The lookups at this line and the loan-account line use the loan balance currency,
			// while the deposit account uses the bill's currency.
			String sYSFcrAccount = OrgInfoConfig.getGjjNo(sOrgID, sDepositAccSubject, loanBalanceobj.getCurrency(), "13");
			String sDepositAccount = OrgInfoConfig.getAccountNo(sOrgID, "0000011", backBill.getCurrency(), "11");
			String sLoanAccount = OrgInfoConfig.getGjjNo(sOrgID, "0000012", loanBalanceobj.getCurrency(), "12");
			// Removing rows already stored under this serial number means a repeated call replaces
			// the entries instead of adding a second set.
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement ps = sConn.prepareStatement(sql);
			ps.setString(1, sSeqNo);
			ps.execute();
			ps.close();

			//从出账信息中提取贷款用途
			String purposeType=  DataConvert.toString(queryString(sConn, "select purposetype from business_putout where serialno = ?", backBill.getPutOutNo()));
			sql = " insert into ENTRY_ARRAY_400( seq_no" +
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
							",Tran_Type_Sdb" + //发送核心的交易码(处理发送core时不同类型账务事件)
							",Rush_Sdb_Flag" +//(处理发送核心时对公冲销与其他类型account 拼装不同数据格式的标识)
							",BankFlag" +
							") " + 
							" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// This single statement is filled and batched by setIcsPS and setFcrPS; its fifteen
			// placeholders follow the column list above.
			ps = sConn.prepareStatement(sql);
		    // Reset here so numbering starts at 1 even if an earlier call on this instance failed
		    // before its own reset at the end.
		    sFcrNum = 0;
		    sIcsNum = 0;
		    
			//冲还款总金额
			double dTransAmt = Math.abs(backBill.getActualOverdueCorp()+backBill.getActualInte()+backBill.getActualInnerInte()+backBill.getActualOutInte()+backBill.getActualInnerInteFine()+
					backBill.getActualOutInteFine()+backBill.getPoundage());
			//正常贷款
			if(loanBalanceobj.getBusinessSubType().startsWith("3120"))
			{
				// For subtype 3120 the principal and the sum of the six interest, fine and fee
				// parts are posted as separate pairs. For example, overdue principal 1000 with
				// parts totalling 50 gives a 1000 pair and a 50 pair; Math.abs keeps both
				// positive.
				double dCorpAmt = Math.abs(backBill.getActualOverdueCorp());//本金
				double dIcsAmt = Math.abs(backBill.getActualInte()+backBill.getActualInnerInte()+backBill.getActualOutInte()+backBill.getActualInnerInteFine()+
						backBill.getActualOutInteFine()+backBill.getPoundage());
				
				String sCustomerId = "";
				String sCondition = "";//用户查找核心客户类型
				String customerID="";//客户ID
				String bankFalg = "";//银行标志
				String iccode = null;
				//获取客户编号
					if("RCPM".equals(loanBalanceobj.getBusinessKind())){//人民币贷款
					//根据合同号码获取借款人ID
					PreparedStatement psApplicant = sConn.prepareStatement(
					"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType " +
					"from Business_Applicant BA,Customer_Info CI " +
					" where CI.CustomerID = BA.ApplicantID " +
					"and BA.Objecttype = 'CBCreditApply' " +//线下额度申请类型
					"and BA.Objectno = " +
					" (select RelativeSerialNo from Business_Contract " +
					"where serialno = ?)" +
					" and BA.ApplicantType='040'");
					// Renminbi loans reach the borrower through the contract's RelativeSerialNo as
					// a CBCreditApply applicant. Only the first row is read; with no row,
					// customerID and customerType stay empty.
					psApplicant.setString(1, loanBalanceobj.getContractSerialNo());
					ResultSet rs = psApplicant.executeQuery();
					
					if(rs.next()){
						customerID = DataConvert.toString(rs.getString("ApplicantID"));
						customerType = DataConvert.toString(rs.getString("CustomerType"));
					}
					// Closing the statement also closes its result set under JDBC rules.
					rs.getStatement().close();
					}else{
						//外汇贷款
						PreparedStatement psApplicant = sConn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType " +
								"from Business_Applicant BA,Customer_Info CI " +
								" where CI.CustomerID = BA.ApplicantID " +
								"and BA.Objecttype = 'SWContractApply' " +
								" and BA.Objectno = ? " +
										"and BA.ApplicantType='040' ");
						// Other business kinds use the contract serial number directly as the
						// SWContractApply object number.
						psApplicant.setString(1, loanBalanceobj.getContractSerialNo());
						ResultSet rs = psApplicant.executeQuery();
						if(rs.next()){
							customerID = DataConvert.toString(rs.getString("ApplicantID"));
							customerType = DataConvert.toString(rs.getString("CustomerType"));
						}
						rs.getStatement().close();
					}

				//根据客户类型确定银行标志并校验委托存款户
				bankFalg="";
				String oAcctNo = "";
				// Only types starting with 05 take the SDB route through Ent_Info. Every other
				// type, including an empty one, takes the PAB route through Ind_Info. An empty
				// TrustBankNo throws before the batch runs.
				if(customerType.startsWith("05")){
					//如果为企业客户则根据企业的对应省行的委托银行账号去发送交易、以及所属的银行号
					bankFalg="SDB";
					oAcctNo = DataConvert.toString(queryString(sConn, "select TrustBankNo from Ent_Info where CustomerID = ?"+
							" and IsUseBankNo = '1' and TrustBankNo is not null", customerID));
					if("".equals(oAcctNo))
						throw new Exception("\u672a\u53d6\u5230\u6709\u6548\u7684\u59d4\u6258\u5b58\u6b3e\u6237\uff0c\u8bf7\u67e5\u770bENT_INFO\u7684TrustBankNo\u662f\u5426\u6b63\u5e38\uff01");						
				}else {
					//其他的都作为pab
					bankFalg="PAB";
					oAcctNo = DataConvert.toString(queryString(sConn, "select TrustBankNo from Ind_Info where CustomerID = ?"+
							" and IsUseBankNo = '1' and TrustBankNo is not null", customerID));
					if("".equals(oAcctNo))
						throw new Exception("\u672a\u53d6\u5230\u6709\u6548\u7684\u59d4\u6258\u5b58\u6b3e\u6237\uff0c\u8bf7\u67e5\u770bIND_INFO\u7684TrustBankNo\u662f\u5426\u6b63\u5e38\uff01");	
				}
				
				// The principal pair debits the deduction account and credits the deposit account,
				// and is skipped when the amount is zero.
				if(dCorpAmt > 0){//后冲逾期本金
					//客户的有效户借出，该支行帐户贷入 修改会计
					setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"D", "R", sDeductAccNo,dCorpAmt,"冲还款","","2","1",purposeType);
					setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"C", "R", sDepositAccount,dCorpAmt,"冲还款","","2","1",purposeType);
				}
				//后冲利息,与扣款账号进行对应问冲还合同户一日通银帐
				if(dIcsAmt > 0){//后冲利息
					// PAB queues two setIcsPS rows and two setFcrPS rows; SDB queues only two
					// setIcsPS rows, crediting the trust account directly. PAB with both amounts
					// ends with sIcsNum 4 and sFcrNum 2.
					if(bankFalg.equals("PAB")){
						//客户的有效户  该支行内部的结算户的借方（本方）
						setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"D", "R", sDeductAccNo,dIcsAmt,"冲还款","","2","1",purposeType);
						// 贷方（利息已经进入到了这个结算户里面然后在转到SC2411跟SC2412）
						setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"C", "R", sYSFcrAccount,dIcsAmt,"冲还款","","2","1",purposeType);
						//SC2412（累计利息）的借方  生成对应的结算分笔
						setFcrPS(ps, sSeqNo, "2",this.deductDate, sCcy,"D", "R",sLoanAccount,dIcsAmt,"冲还款","A016",0);
						//借出贷款户的贷款一日通贷记账户
						setFcrPS(ps, sSeqNo, "2",this.deductDate, sCcy,"C", "R",loanBalanceobj.getTrustAccNo(),dIcsAmt,"冲还款","A016",0);
					}else
					{
						//客户的有效户  和集团户的借方（本方）
						setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"D", "R", sDeductAccNo,dIcsAmt,"冲还款","","2","1",purposeType);
						//贷款的一日通借记账户
						setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"C", "R", loanBalanceobj.getTrustAccNo(),dIcsAmt,"冲还款","","2","1",purposeType);
					}
				}
				
			}else{
				//委托贷款
				// 客户的有效户  该支行内部的结算户的借方（本方）
				setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"D", "R", sDeductAccNo,dTransAmt,"冲还款","","2","1",purposeType);
				//  贷方  生成对应的结算分笔
				setIcsPS(ps, sSeqNo,this.deductDate, sCcy,"C", "R", sDepositAccount,dTransAmt,"冲还款","","2","1",purposeType);
			}
			
			// Queued rows reach the table only here, so the counts below are final only after this
			// call.
			ps.executeBatch();//批量登记分笔
			ps.close();
			// Stamps every row of this serial number with both totals, for example 2 and 4,
			// overwriting the per-row Entry_Num values bound earlier.
			sql = " update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ";
			ps = sConn.prepareStatement(sql);
			ps.setString(1, String.valueOf(sFcrNum));
			ps.setString(2, String.valueOf(sIcsNum));
			ps.setString(3, sSeqNo);
			ps.execute();
			ps.close();
			
			sFcrNum = 0;
			sIcsNum = 0;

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
	
	/**
	 * Returns the first column of the first row, or null when the query finds none; the statement
	 * is closed in finally even when execution fails.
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
	
	//共享额度专用KEYIN
	private void setFcrPS(PreparedStatement ps,String sSeqNo,String sTranType,
			String sTranDate,String sCcy,String sDrCrFlag,String sRedFlag,
			String sAcctNo,double dTransAmt,
			String sRemark1,String sRemark2,int sEntryNum
			) throws Exception
	{
		//发往共享额度
		sFcrNum ++;
		// Binds one row and adds it to the batch without executing it. tran_type gets sTranType
		// ('2' at both call sites) and Entry_Num the given int (0 here, replaced later).
		// Entry_Serial_No gets the incremented sFcrNum, columns 13 and 14 stay empty, and BankFlag
		// is always PAB.
		ps.setString(1,sSeqNo);
		ps.setString(2,sTranType);
		ps.setString(3,sTranDate);
		ps.setString(4,sCcy);
		ps.setString(5,sDrCrFlag);
		ps.setString(6,sRedFlag);
		ps.setString(7,sAcctNo);
		ps.setDouble(8,dTransAmt);
		ps.setString(9,sRemark1);
		ps.setString(10,sRemark2);
		ps.setInt(11,sEntryNum);
		ps.setString(12,String.valueOf(sFcrNum));
		ps.setString(13, "");
		ps.setString(14,"");
		ps.setString(15,"PAB");
		ps.addBatch();
	}
	
	/**
	 * Callers pass the loan purpose type as the last argument, which fills tran_type, while
	 * sTrantypeSdb and sRushsdbFlag fill columns 13 and 14. Entry_Num is empty until the final
	 * update, Entry_Serial_No gets the incremented sIcsNum, and BankFlag is always SDB.
	 */
	private void setIcsPS(PreparedStatement ps,String sSeqNo,String sTranDate,
			String sCcy,String sDrCrFlag,String sRedFlag,
			String sAcctNo,double dTransAmt,
			String sRemark1,String sRemark2
			,String sTrantypeSdb,String sRushsdbFlag,String sTranType) throws Exception
	{
		sIcsNum ++;
		ps.setString(1,sSeqNo);
		ps.setString(2,sTranType);
		ps.setString(3,sTranDate);
		ps.setString(4,sCcy);
		ps.setString(5,sDrCrFlag);
		ps.setString(6,sRedFlag);
		ps.setString(7,sAcctNo);
		ps.setDouble(8,dTransAmt);
		ps.setString(9,sRemark1);
		ps.setString(10,sRemark2);
		ps.setString(11,"");
		ps.setInt(12,sIcsNum);
		ps.setString(13, sTrantypeSdb);//核心交易代码
		ps.setString(14,sRushsdbFlag);//处理核心交易时是否是对公类型的标识
		ps.setString(15,"SDB");//判断是哪个接口部门
		ps.addBatch();
	}
	
	/**** 清商租手佣金 ***/
	public void HandTransScheduler(LoanObject lo,Connection sConn)throws Exception{
		// Uses the caller's connection and neither commits nor closes it; the bill number and
		// business date go to TransScheduler under code 5002.
		this.deductDate	= SystemConfig.getBusinessDate(sConn);
		BackBill backBill = (BackBill)lo;
		TransScheduler transScheduler = new TransScheduler(sConn);
		//---------------------清商租手冲销--------------
		transScheduler.HandTransScheduler("5002", backBill.getBillNo(), this.deductDate);
	}
}

/*
 * Posts a repayment of a trust loan in two steps. HandTransScheduler adds the overdue balance to
 * the five interest and fine amounts and passes the total to TransRepayLoan. ReadyEntryData
 * rebuilds the ENTRY_ARRAY_400 rows for the transaction serial number: it deletes the old rows,
 * batches debit/credit pairs through setFcrPS (BankFlag PAB) or setIcsPS (BankFlag SDB), runs the
 * batch, then stamps every row with both row counts and commits. The two counters are instance
 * fields shared by the helpers and ReadyEntryData, and they are reset to zero after the count
 * update.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.TransRepayLoan;
import com.velvora.account.entity.LoanBalance;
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

/**
 * 委托贷款还款
 */
public class TransPayWT extends WriteAccount{
	
	/**
	 * Counts the SDB rows batched by setIcsPS in the current ReadyEntryData call, and also
	 * supplies each such row's Entry_Serial_No.
	 */
	private int BankNum=0; //双结算(SDB)分录笔数
	/**
	 * Counts the FCR rows batched by setFcrPS, numbered independently of the SDB rows, and also
	 * supplies each such row's Entry_Serial_No.
	 */
	private int PABNum = 0; //FCR(PAB)分录笔数
	
	@Override
	public void HandTransScheduler(LoanObject obj,Connection conn2) throws Exception {
		// Callers must pass a LoanBalance, because any other LoanObject makes this cast throw
		// ClassCastException.
		LoanBalance object=(LoanBalance) obj;
		// 处理还款
		double repayAmount = object.getOverDueBalance() + object.getPayInte()
				+ object.getPayInnerInte() + object.getPayOutInte()
				+ object.getPayInnerInteFine()+object.getPayOutInteFine();
		object.setAccountFlag("0");
		TransRepayLoan transloan = new TransRepayLoan();
		// The repay amount is the overdue balance plus all five interest and fine amounts. For
		// example, 1000 overdue, 50 interest and 0 for the rest gives 1050.
		transloan.RepayLoanAcc(object, repayAmount, conn2);

	}

	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		LoanBalance object=(LoanBalance) obj;
		// The entries are written on a connection taken from a new Transaction, not on the
		// connection given to HandTransScheduler, and this method commits and closes that
		// connection itself.
		Transaction sqlca=StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String sTranSerialNum = object.getTransSerialNo();
		PreparedStatement ps;
		
		try{

			// 取得账务日期
			String sAccountDate = SystemConfig.getBusinessDate(conn);
			 
			String sCurr = object.getCurrency();
			String deDuctAccNo = object.getDeDuctAccNo();// 客户还款帐号

			// 机构号
			String sCratAccNo = object.getOrgID();
			
			// Organisation-level account numbers are looked up by org ID, subject code, currency
			// and type code. Each posting branch below picks its accounts from these four.
			String Oneloan = OrgInfoConfig.getAccountNo(sCratAccNo, "4040203", object.getCurrency(), "10");
														
			String OneClaim =  OrgInfoConfig.getAccountNo(sCratAccNo, "0000011", sCurr, "11");
			
			// TwoClaim and fOneClaim come from getGjjNo, while Oneloan and OneClaim come from
			// getAccountNo.
			String TwoClaim = OrgInfoConfig.getGjjNo(sCratAccNo, "0000012", sCurr, "12");		

			String fOneClaim =  OrgInfoConfig.getGjjNo(sCratAccNo, "0000013", sCurr, "13");
			
			//取出账的PurposeType，作为双结算分录的交易代码
			String purposetype = queryString(conn, "select purposetype from business_putout where serialno = ?", object.getPutOutNo());	
			purposetype=DataConvert.toString(purposetype);
			

			// 删除本交易以前的现存数据
			String sSQL = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// The rows already stored for this serial number are deleted first, so a rerun
			// replaces the entries instead of adding duplicates.
			ps = conn.prepareStatement(sSQL);
			ps.setString(1, sTranSerialNum);
			ps.execute();
			ps.close();

			// 准备分录生成需要的数据
			sSQL = " insert into ENTRY_ARRAY_400( "
				+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,"
				+ "card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag) "
				+ " values(?,?,?,?,?,"
				+ "?,?,?,?,?,"
				+ "?,?,?,?) ";
			// One statement is reused for every row. Each helper fills all 14 parameters and adds
			// them to the batch, so nothing reaches the table until executeBatch runs.
			ps = conn.prepareStatement(sSQL);
			
			
			//特殊情况，非双结算，还款资金通过FCR
			if (object.getBusinessType().equals("1190010")) {
				double trAmount = object.getOverDueBalance()
				+ (object.getPayInte()
				+ object.getPayInnerInte()
				+ object.getPayOutInte()
				+ object.getPayInnerInteFine()
				+ object.getPayOutInteFine());
				
				// A total of zero or less adds no rows, so this type leaves the batch empty.
				if(trAmount>0){
					setFcrPS(ps,sTranSerialNum,"",sAccountDate,sCurr,"D","B",deDuctAccNo,trAmount,"委托贷款还款","RCPM03",0);
					setFcrPS(ps,sTranSerialNum,"",sAccountDate,sCurr,"C","B",object.getTrustAccNo(),trAmount,"委托贷款还款","RCPM03",0);
				}
			} else if (object.getBusinessType().equals("2170100")||object.getBusinessType().equals("2170200")) {

				// These keep "" when no applicant row is found.
				String applicantID="";
				String customerType = "";
				String trustBankNo = "";
				
				// bankFlag, taken from the loan, decides how the customer side is posted. Label,
				// derived from the applicant's customer type, decides how the trust deposit side
				// is posted.
				String bankFlag = object.getBankFlag();
				// 委托存款户的记账方式：PAB走FCR，SDB走双结算
				String Label="";
				
				// Principal and interest are posted separately. Each part produces rows only when
				// it is positive.
				double overBZ =  object.getOverDueBalance();
				double overLX =  object.getPayInte()
						+object.getPayInnerInte()
						+object.getPayOutInte()
						+object.getPayInnerInteFine()
						+object.getPayOutInteFine()
						;
				
				//取委托人及其客户类型
				ResultSet rs ;
				PreparedStatement qs;
				// RCPM contracts find the applicant through the contract's related credit
				// application, while the others match the contract serial number against a
				// contract application. In both cases only the first applicant of type 040 is
				// read.
				if("RCPM".equals(object.getBusinessKind()))
				{
					qs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "+
							" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' "+
							"and BA.Objectno =  (select RelativeSerialNo from Business_Contract where serialno = ?)"+
							" and BA.ApplicantType='040'");//授信申请
					qs.setString(1, object.getContractSerialNo());
					rs = qs.executeQuery();
					if(rs.next())
					{
						applicantID = DataConvert.toString(rs.getString("ApplicantID"));
						customerType = DataConvert.toString(rs.getString("CustomerType"));
					}
					rs.getStatement().close();
				}
				else
				{
					qs = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "+
							" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "+
							" and BA.Objectno = ? and BA.ApplicantType='040' ");
					qs.setString(1, object.getContractSerialNo());
					rs = qs.executeQuery();
					if(rs.next())
					{
						applicantID = DataConvert.toString(rs.getString("ApplicantID"));
						customerType = DataConvert.toString(rs.getString("CustomerType"));
					}
					rs.getStatement().close();
				}
				

				//客户类型不以05开头时从Ind_Info取委托存款户，否则从Ent_Info取
				if (!customerType.startsWith("05")) {
					Label = "PAB";

					// 取出委托存款帐户
					String sql ="select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null";
					trustBankNo = DataConvert.toString(queryString(conn, sql, applicantID));
					// An empty trust account only prints a message. Posting continues with
					// trustBankNo set to "".
					if("".equals(trustBankNo))
					{
						System.out.println("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				} else {
					Label = "SDB";
					
					// 取出委托存款帐户
					String sql ="select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null";
					trustBankNo = DataConvert.toString(queryString(conn, sql, applicantID));
					if("".equals(trustBankNo))
					{
						System.out.println("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
					
				}
				

				// Example: with bankFlag PAB, Label SDB and principal 1000, four rows are built.
				// The FCR pair debits the deduction account and credits Oneloan, and the SDB pair
				// debits trustBankNo and credits the trust account, which leaves PABNum at 2 and
				// BankNum at 2.
				if ("PAB".equals(bankFlag)) {
					// 还逾期本金
					if(overBZ>0){
						
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",deDuctAccNo,overBZ,"委托贷款还款","RCPM03",0);
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",Oneloan,overBZ,"委托贷款还款","RCPM03",0);
						
						if(Label.equals("PAB")){
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate, object.getCurrency(),"D","B",trustBankNo,overBZ,"还款","RCPM03",0);
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate, object.getCurrency(),"C","B",object.getTrustAccNo(),overBZ,"还款","RCPM03",0);
						}else{
							
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate, object.getCurrency(),"D","B",trustBankNo,overBZ,"还款","RCPM03",0,"2");
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate, object.getCurrency(),"C","B",object.getTrustAccNo(),overBZ,"还款","RCPM03",0,"2");
						}
						
					}

					// 还利息
					if (overLX>0) {
						// For Label SDB, interest passes through TwoClaim on the FCR side and
						// fOneClaim on the SDB side, which gives four rows carrying the same
						// amount.
						if(Label.equals("PAB")){
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",deDuctAccNo,overLX,"委托贷款还款","RCPM03",0);
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",object.getTrustAccNo(),overLX,"委托贷款还款","RCPM03",0);						
						}else{
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",deDuctAccNo,overLX,"委托贷款还款","RCPM03",0);
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",TwoClaim,overLX,"委托贷款还款","RCPM03",0);
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"D","B",fOneClaim,overLX,"委托贷款还款","RCPM03",0,"2");
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"C","B",object.getTrustAccNo(),overLX,"委托贷款还款","RCPM03",0,"2");
						}
					}
				} else {
					// 还逾期本金
					if (overBZ>0) {
						// When the loan's flag is not PAB, the customer side is posted as SDB
						// crediting OneClaim, with an empty remark2.
						setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"D","B",deDuctAccNo,overBZ,"委托贷款还款","",0,"2");
						setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"C","B",OneClaim,overBZ,"委托贷款还款","",0,"2");
						if(Label.equals("PAB")){
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate, object.getCurrency(),"D","B",trustBankNo,overBZ,"还款","RCPM03",0);
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate, object.getCurrency(),"C","B",object.getTrustAccNo(),overBZ,"还款","RCPM03",0);
						}else{
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate, object.getCurrency(),"D","B",trustBankNo,overBZ,"还款","RCPM03",0,"2");
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate, object.getCurrency(),"C","B",object.getTrustAccNo(),overBZ,"还款","RCPM03",0,"2");
						}
						
					}
					// 还利息
					if (overLX>0) {
						// This is the mirror of the PAB-flag, SDB-label interest route. An SDB
						// pair goes into fOneClaim, then an FCR pair moves the amount from
						// TwoClaim to the trust account.
						if(Label.equals("PAB")){
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"D","B",deDuctAccNo,overLX,"委托贷款还款","",0,"2");
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"C","B",fOneClaim,overLX,"委托贷款还款","",0,"2");
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",TwoClaim,overLX,"委托贷款还款","RCPM03",0);
							setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",object.getTrustAccNo(),overLX,"委托贷款还款","RCPM03",0);
						}else{
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"D","B",deDuctAccNo,overLX,"委托贷款还款","",0,"2");
							setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"C","B",object.getTrustAccNo(),overLX,"委托贷款还款","",0,"2");
						}
						
					}
				}
			}
			else if(object.getBusinessType().equals("1190030")){
				// For 1190030 the loan's BankFlag is compared with the account type that
				// getWrtType returns for the contract.
				String Label = object.getBankFlag();
				
				double overBZ1 =  object.getOverDueBalance();
				double overLX1 =  object.getPayInte()
						+object.getPayInnerInte()
						+object.getPayOutInte()
						+object.getPayInnerInteFine()
						+object.getPayOutInteFine()	;
				
				//获取该笔业务的开户行编号
				String  instanceKey = object.getContractSerialNo();
				String  recordAccountNo = getWrtType(sqlca, instanceKey);

				// Principal and interest are posted as one amount here. For example, 1000 plus 30
				// gives a single pair of 1030.
				double xfAmount1 = overBZ1+overLX1;
				if(xfAmount1>0){
					// Rows are produced only when Label is PAB and the account type is PAB or SDB.
					// Any other combination leaves the batch empty.
					if ("PAB".equals(recordAccountNo)&&"PAB".equals(Label)) {
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",deDuctAccNo,xfAmount1,"委托贷款还款","RCPM03",0);
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",object.getTrustAccNo(),xfAmount1,"委托贷款还款","RCPM03",0);
					}
					else if("SDB".equals(recordAccountNo)&&"PAB".equals(Label)){
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"D","B",deDuctAccNo,xfAmount1,"委托贷款还款","RCPM03",0);
						setFcrPS(ps,sTranSerialNum,"2",sAccountDate,sCurr,"C","B",TwoClaim,xfAmount1,"委托贷款还款","RCPM03",0);
						setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"D","B",fOneClaim,xfAmount1,"委托贷款还款","",0,"2");
						setIcsPS(ps,sTranSerialNum,purposetype,sAccountDate,sCurr,"C","B",object.getTrustAccNo(),xfAmount1,"委托贷款还款","",0,"2");
					}
				}
			}

			ps.executeBatch();
			ps.close();

			// 更新分录的笔数、对应双结算账单笔数
			sSQL = " update ENTRY_ARRAY_400 set "
					+ " Entry_Num = '" + PABNum + "',"
					+ "Entry_Num_Ics='" + BankNum + "'"
					+ " where seq_no = ? ";
			// Every row of the transaction gets the final totals: Entry_Num is the FCR count and
			// Entry_Num_Ics is the SDB count. In the four-row principal example both are 2.
			ps = conn.prepareStatement(sSQL);
			ps.setString(1, sTranSerialNum);
			ps.execute();
			ps.close();
			// The counters are reset so that the next call on this instance numbers its rows from
			// 1 again.
			PABNum = 0;
			BankNum = 0;

			// The commit runs only after the delete, the batch insert and the count update have
			// all succeeded.
			conn.commit();
			sqlca.disConnect();
			conn.close();

		}catch(Exception ex){
			// The exception is printed, the work is rolled back and the exception is passed on to
			// the caller.
			ex.printStackTrace();
			conn.rollback();
			conn.close();
			sqlca.disConnect();
			throw ex;
		}		
	}

	/**
	 * Returns the first column of the first row of a query with one parameter, or null when no row
	 * matches. The statement is closed in finally.
	 */
	private static String queryString(Connection conn, String sql, String param) throws Exception {
		PreparedStatement qps = conn.prepareStatement(sql);
		try {
			qps.setString(1, param);
			ResultSet qrs = qps.executeQuery();
			String value = null;
			if (qrs.next()) {
				value = qrs.getString(1);
			}
			qrs.close();
			return value;
		} finally {
			qps.close();
		}
	}
	
	/**
	 * <pre>
	 * 向分录表中插入一笔FCR分录
	 * </pre>
	 * 
	 * @param paSetAccount
	 *            PreparedStatement
	 * @param transno
	 *            String
	 * @param paramUsage
	 *            String
	 * @param acctDate
	 *            String
	 * @param paramCurr
	 *            String
	 * @param paramDrCrFlag
	 *            String
	 * @param paramRedFlag
	 *            String
	 * @param paramAcctNo
	 *            String
	 * @param paramTranAmt
	 *            double
	 * @param paramRemark1
	 *            String
	 * @param paramRemark2
	 *            String
	 * @param trType
	 *            int
	 * @throws Exception
	 */
	private void setFcrPS(PreparedStatement paSetAccount,String transno,String paramUsage
			,String acctDate,String paramCurr,String paramDrCrFlag,String paramRedFlag
			,String paramAcctNo,double paramTranAmt,String paramRemark1,String paramRemark2,int trType) throws Exception {


		// The counter is incremented before binding, so the first FCR row gets Entry_Serial_No
		// "1".
		PABNum++;

		paSetAccount.setString(1,transno); // 交易序号
		paSetAccount.setString(2,paramUsage); // 交易代码
		paSetAccount.setString(3,acctDate); // 交易日期
		paSetAccount.setString(4,paramCurr); // 币种
		paSetAccount.setString(5,paramDrCrFlag); // 借贷标志
		paSetAccount.setString(6,paramRedFlag); // 红蓝标志
		paSetAccount.setString(7,paramAcctNo); // 帐号
		paSetAccount.setDouble(8,paramTranAmt);
		paSetAccount.setString(9,paramRemark1); // 摘要1
		paSetAccount.setString(10,paramRemark2); // 摘要2
		// Every call site passes 0 here, and the update after the batch overwrites Entry_Num with
		// the real FCR count.
		paSetAccount.setInt(11,trType); // 分录笔数
	
		// 分录序号
		paSetAccount.setString(12,String.valueOf(PABNum)); 
		// FCR rows leave Tran_Type_Sdb empty.
		paSetAccount.setString(13,"");
		paSetAccount.setString(14,"PAB");

		paSetAccount.addBatch();
	}
	
	/**
	 * <pre>
	 * 向分录表中插入一笔双结算分录
	 * </pre>
	 * 
	 * @param paSetAccount
	 *            PreparedStatement
	 * @param transno
	 *            String
	 * @param paramUsage
	 *            String
	 * @param acctDate
	 *            String
	 * @param paramCurr
	 *            String
	 * @param paramDrCrFlag
	 *            String
	 * @param paramRedFlag
	 *            String
	 * @param paramAcctNo
	 *            String
	 * @param paramTranAmt
	 *            double
	 * @param paramRemark1
	 *            String
	 * @param paramRemark2
	 *            String
	 * @param trType
	 *            int
	 * @param reviseReason
	 *            String
	 * @throws Exception
	 */
	private void setIcsPS(PreparedStatement paSetAccount,String transno,String paramUsage
			,String acctDate,String paramCurr,String paramDrCrFlag,String paramRedFlag
			,String paramAcctNo,double paramTranAmt,String paramRemark1,String paramRemark2,int trType,String reviseReason) throws Exception {

		// The counter is incremented before binding, so the SDB rows are numbered 1, 2, … apart
		// from the FCR rows.
		BankNum++;

		paSetAccount.setString(1,transno); // 交易序号
		paSetAccount.setString(2,paramUsage); // 交易代码
		paSetAccount.setString(3,acctDate); // 交易日期
		paSetAccount.setString(4,paramCurr); // 币种
		paSetAccount.setString(5,paramDrCrFlag); // 借贷标志
		paSetAccount.setString(6,paramRedFlag); // 红蓝标志
		paSetAccount.setString(7,paramAcctNo); // 帐号
		paSetAccount.setDouble(8,paramTranAmt);
		paSetAccount.setString(9,paramRemark1); // 摘要
		paSetAccount.setString(10,paramRemark2); // 摘要2
		paSetAccount.setInt(11,trType); // 分录笔数

		// 分录序号
		paSetAccount.setString(12,String.valueOf(BankNum)); 
		// Every caller in this class passes "2".
		paSetAccount.setString(13,reviseReason); // 双结算交易类型
		paSetAccount.setString(14,"SDB");
		paSetAccount.addBatch();
	}


}

/*
 * Builds the accounting entries for an early loan repayment and stores them in ENTRY_ARRAY_400
 * under the transaction serial number. ReadyEntryData reads the repaid principal, interest and
 * penalty and clears rows already filed for the serial. It then queues debit/credit pairs through
 * setIcsPS and setFcrPS into one batched insert. Those two helpers share the FcrNum and IcsNum
 * counters, which number each row as it is queued and are then written to every row of the serial
 * as entry totals. The counters must be reset before the first pair and read only after the batch
 * runs. queryString serves the single-value lookups and getMsg1 builds the remark for the
 * guarantee-fee pair.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 提前还款
 *
 */
public class TransPayAheadSDB extends WriteAccount {
	/**
	 * Count of rows queued by setFcrPS in the current ReadyEntryData call; it gives each such row
	 * its serial and becomes Entry_Num at the end.
	 */
	private int FcrNum = 0;
	/**
	 * Count of rows queued by setIcsPS in the current call; it ends up in Entry_Num_Ics.
	 */
	private int IcsNum = 0;
	

	/**
	 * Works on its own connection from StringTools.getSqlca() and commits before releasing it; on
	 * any exception the connection is released and the exception rethrown, so no step after the
	 * failing one runs.
	 */
	public void ReadyEntryData(LoanObject loanObj) throws Exception {
		LoanBalance loanBalance = (LoanBalance)loanObj;	
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String seqNo = loanBalance.getTransSerialNo();//流水号
		
		try {
			String businessDate = SystemConfig.getBusinessDate(conn);//会计日期
			HashMap aheadPayHashMap = loanBalance.getAheadPayHashMap();
			
			// The three amounts must be present as numeric strings: a missing key hands
			// Double.parseDouble a null and throws NullPointerException, and an unparsable value
			// throws NumberFormatException.
			double corpAmt = Double.parseDouble((String)aheadPayHashMap.get("CORP"));//提前还款本金
			double inteAmt = Double.parseDouble((String)aheadPayHashMap.get("INTE")); //提前还款利息
			double punishMoney = Double.parseDouble((String)aheadPayHashMap.get("POUNDAGE"));//提前还款违约金
			String deductAccNo = aheadPayHashMap.get("DEDUCTACCNO") == null ? null : String.valueOf(aheadPayHashMap.get("DEDUCTACCNO"));
			//取到扣款账号时才覆盖，否则沿用原借据的扣款账号
			if(deductAccNo != null && !"".equals(deductAccNo)){
				loanBalance.setDeDuctAccNo(deductAccNo);
			}
			//插入之前先删除该流水已登记的分录
			String sql = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			// Rerunning the same serial therefore replaces its entries instead of adding a second
			// set.
			PreparedStatement prest = conn.prepareStatement(sql);
			prest.setString(1, seqNo);
			prest.execute();
			prest.close();
			
			// Reset here so counts left by an earlier call on this instance, including one that
			// failed before the final reset, do not shift the serials.
			FcrNum = 0;
			IcsNum = 0;
			// Goes into tran_type of every row queued through setIcsPS.
			String purposeType = DataConvert.toString(queryString(conn, "select purposetype from business_putout where serialno = ?", loanBalance.getPutOutNo()));//借据用途类型
			String coredataxsql4 = " insert into ENTRY_ARRAY_400( "
						+ "seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,"
						+ "Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag,OtherRac,OtherName) "
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";//SDB流水
			
			String orgID = loanBalance.getOrgID();
			// 账务机构对应的贷款户
			String businessLoanAccountNo = OrgInfoConfig.getAccountNo(orgID, "0000011", loanBalance.getCurrency(), "11");
			PreparedStatement prestCoredatactx4 = conn.prepareStatement(coredataxsql4);
				
			// Credit account used only by the guarantee-fee pair.
			String subjectNoCur = OrgInfoConfig.getGjjNo("200580001", "1150060", loanBalance.getCurrency(), "55");
			String sqlFTP = "";
			
			sql = "select DeDuctAccNo from loan_balance where putoutno= ?";
			// The deduct account stored for the loan, compared below with the one on the object.
			String DeDuctAccNo =DataConvert.toString(queryString(conn, sql, loanBalance.getPutOutNo()));
			String Flag;
			// A DEDUCTACCNO from the map has already replaced the object's account above, so one
			// that differs from the stored account selects flag 5 and is used for the debits; a
			// missing stored account also falls here.
			if("".equals(DeDuctAccNo)||!DeDuctAccNo.equals(loanBalance.getDeDuctAccNo()))//2是原借据扣款账号还款，5是其他扣款账号还款
			{
				DeDuctAccNo = loanBalance.getDeDuctAccNo();
				Flag = "5";
			}
			else
			{
				Flag = "2";
			}
			// Strips the slashes from the business date before it is bound as tran_date.
			businessDate = StringFunction.replace(businessDate, "/", "");
			
			// Sub types starting with 3120 take the trust path, which also moves money between the
			// trust deposit account and the loan's trust account; all others post one combined
			// pair plus an optional guarantee-fee pair.
			if(loanBalance.getBusinessSubType().startsWith("3120"))
			{
				String customerType = "";
				String applicantID = "";
				String trustBankNo = "";
				
				//30000 存款户
				String v30000QCD = OrgInfoConfig.getGjjNo(orgID, "0000012", loanBalance.getCurrency(), "12");
				//90000 贷款户
				String v90000QCD = OrgInfoConfig.getGjjNo(orgID, "0000013", loanBalance.getCurrency(), "13");
				//查询法人委托申请人
				sql = 	"select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType "+
									"from Business_Applicant BA,Customer_Info CI  "+
									"where CI.CustomerID = BA.ApplicantID "+
									"and BA.Objecttype = 'SWContractApply'  "+
									"and BA.Objectno = ? "+
									"and BA.ApplicantType='040' ";
		
				// Only the first matching applicant is read; with none, applicantID stays empty
				// and the method throws before any row is queued.
				PreparedStatement prestApplicant = conn.prepareStatement(sql);
				prestApplicant.setString(1, loanBalance.getContractSerialNo());
				ResultSet applicantRs = prestApplicant.executeQuery();
				
				if(applicantRs.next()){
					applicantID = DataConvert.toString(applicantRs.getString("ApplicantID"));
					customerType = DataConvert.toString(applicantRs.getString("CustomerType"));
				}
				applicantRs.close();
				prestApplicant.close();
				if("".equals(applicantID)){
					throw new Exception("未取到有效的法人委托ApplicantID！");
				}
				
				String postBankFlag = "";
				String postBankNo;
				// Customer types starting with 05 take their trust account from Ent_Info and post
				// the trust leg as SDB rows; every other type uses Ind_Info and posts it as PAB
				// rows through setFcrPS.
				if(customerType.startsWith("05")){
					
					postBankNo = "SDB";
					
					trustBankNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", applicantID));
					if("".equals(trustBankNo)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}else{
					postBankNo = "PAB";//自然人走平安委托，委托账户从个人信息中获取
					trustBankNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", applicantID));
					if("".equals(trustBankNo)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}	
				}
				
				// The deduct account pays the loan account, then the same amount moves from the
				// trust deposit account to the loan's trust account; a principal of zero or less
				// queues nothing.
				if(corpAmt>0){//提前还款本金
					setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",DeDuctAccNo,
							corpAmt,"提前还款","",Flag,purposeType,"","");
					setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",businessLoanAccountNo,
							corpAmt,"提前还款","",Flag,purposeType,"","");		
					if(postBankNo.equals("PAB")){
						setFcrPS(prestCoredatactx4,seqNo,"2",businessDate,loanBalance.getCurrency(),"D","B",trustBankNo,corpAmt,"提前还款","RCPM03",0);
						setFcrPS(prestCoredatactx4,seqNo,"2",businessDate,loanBalance.getCurrency(),"C","B",loanBalance.getTrustAccNo(),corpAmt,"提前还款","RCPM03",0);
						}else{
							setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",trustBankNo,
									corpAmt,"提前还款","RCPM03",Flag,purposeType,"","");
							setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",loanBalance.getTrustAccNo(),
									corpAmt,"提前还款","RCPM03",Flag,purposeType,"","");
						}
				}
				// Interest and penalty post as one amount, e.g. 20 and 5 give 25 on each row. In
				// the PAB case the ICS pair credits v90000QCD and an FCR pair moves the sum from
				// v30000QCD to the trust account; otherwise one ICS pair credits the trust account
				// directly.
				if(inteAmt+punishMoney>0){//提前还款利息及违约金
				
					if(postBankNo.equals("PAB")){
						setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",DeDuctAccNo,
								inteAmt+punishMoney,"提前还款","",Flag,purposeType,"","");
						setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",v90000QCD,
								inteAmt+punishMoney,"提前还款","",Flag,purposeType,"","");
						setFcrPS(prestCoredatactx4,seqNo,"2",businessDate,loanBalance.getCurrency(),"D","B",v30000QCD,
								inteAmt+punishMoney,"提前还款","RCPM03",0);
						setFcrPS(prestCoredatactx4,seqNo,"2",businessDate,loanBalance.getCurrency(),"C","B",loanBalance.getTrustAccNo(),
								inteAmt+punishMoney,"提前还款","RCPM03",0);
					}else{
						setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",DeDuctAccNo,
								inteAmt+punishMoney,"提前还款","",Flag,purposeType,"","");
						setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",loanBalance.getTrustAccNo(),
								inteAmt+punishMoney,"提前还款","",Flag,purposeType,"","");
					}
				}	
				
			}
			else
			{
				// The total adds the XYD fee, e.g. principal 1000, interest 20, fee 5 and penalty
				// 10 give 1035 on both rows, and remark1 spells out the fee and penalty parts.
				setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",DeDuctAccNo,
						corpAmt+inteAmt+loanBalance.getXYDFee()+punishMoney,"提前还款; 帐户管理费："+loanBalance.getXYDFee()+"; 提前还款违约金："+punishMoney,
						"",Flag,purposeType,"","");
				setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",businessLoanAccountNo,
						corpAmt+inteAmt+loanBalance.getXYDFee()+punishMoney,"提前还款; 帐户管理费："+loanBalance.getXYDFee()+"; 提前还款违约金："+punishMoney,
							  "",Flag,purposeType,"","");						
				
				String msg1 = getMsg1(loanBalance.getOrgID(), loanBalance.getCustomerName());
				// Only a positive guarantee fee adds a pair; it uses a fixed Tran_Type_Sdb of 2
				// and records the deduct account and customer name as the counterparty.
				if(loanBalance.getGuaranteeFee()>0){
					//担保费
					setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"D","B",DeDuctAccNo,
							loanBalance.getGuaranteeFee(),msg1,"","2",purposeType,DeDuctAccNo,loanBalance.getCustomerName());
					setIcsPS(prestCoredatactx4,seqNo,businessDate,loanBalance.getCurrency(),"C","B",subjectNoCur,
							loanBalance.getGuaranteeFee(),msg1,"","2",purposeType,DeDuctAccNo,loanBalance.getCustomerName());
				}					
			}					
			
			//执行批处理
			prestCoredatactx4.executeBatch();
			prestCoredatactx4.close();
			
			// 更新记录总数
			sql = " update ENTRY_ARRAY_400 set Entry_Num = ?," +
					"Entry_Num_Ics=? " +
					" where seq_no = ? ";
			// Every row of the serial, ICS and FCR alike, gets both totals; e.g. a PAB trust case
			// with principal and interest queues 4 ICS and 4 FCR rows, so both columns become 4.
			prest = conn.prepareStatement(sql);
			prest.setString(1, String.valueOf(FcrNum));
			prest.setString(2, String.valueOf(IcsNum));
			prest.setString(3, seqNo);
			prest.execute();
			prest.close();
			
			FcrNum = 0;
			IcsNum = 0;
			
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}	
	}

	
	public void HandTransScheduler(LoanObject loanObj,Connection conn) throws Exception 
	{
		
	}
	
	/**
	 * Returns the first column of the first row, or null when the query finds none, closing
	 * statement and result set on every path; only the first SQL parameter is bound.
	 */
	private String queryString(Connection conn, String sql, String param) throws Exception
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
	
	/**
	 * Queues one PAB row: Entry_Num gets the passed count (0 in every call here, overwritten
	 * later) and Entry_Serial_No the incremented FcrNum as text, so FCR rows number 1, 2, 3 apart
	 * from the ICS rows.
	 */
	private  void setFcrPS(PreparedStatement prest,String seqNo,String tranType,String tranDate,String currency,
			String DrCrFlag,String RedFlag,String cardOrAcctNo,double tranAmt,String remark1,String remark2,int entryNum)  throws Exception 
	{
		FcrNum = FcrNum +1;// 记录分录登记数，最后插入ENTRY_NUM 中
		
		prest.setString(1, seqNo);                              //交易流水号
		prest.setString(2, tranType);                           //交易类型
		prest.setString(3, tranDate);                           //交易日期
		prest.setString(4, currency);                           //货币代号
		prest.setString(5, DrCrFlag);                           //借贷标志
		prest.setString(6,RedFlag);                            //交易方式
		prest.setString(7,cardOrAcctNo);             //账号
		prest.setDouble(8, tranAmt);                            //发生金额
		prest.setString(9,remark1);	
		prest.setString(10,remark2);
		prest.setInt(11, entryNum); //分录数
		prest.setString(12, String.valueOf(FcrNum));
		prest.setString(13,"");
		prest.setString(14,"PAB");//SDB还是PAB资金实况标志
		prest.setString(15,"");
		prest.setString(16,"");//PAB户名
		prest.addBatch();
	}	
	
	/**
	 * Queues one SDB row. TranTypeSdb comes before TranType, and callers pass Flag and purposeType
	 * there, so Flag lands in Tran_Type_Sdb and the purpose type in tran_type; Entry_Num is left
	 * empty for the final update and Entry_Serial_No takes IcsNum.
	 */
	private  void setIcsPS(PreparedStatement prest,String seqNo,String tranDate,String currency,
			String DrCrFlag,String RedFlag,String cardOrAcctNo,double tranAmt,String remark1,String remark2,
			String TranTypeSdb,String TranType,String otherRac,String otherName)  throws Exception 
	{
		IcsNum = IcsNum +1;// 记录分录登记数，最后插入ENTRY_NUM 中
		
		prest.setString(1, seqNo);                              //交易流水号
		prest.setString(2, TranType);                           //交易类型
		prest.setString(3, tranDate);                           //交易日期
		prest.setString(4, currency);                           //货币代号
		prest.setString(5, DrCrFlag);                           //借贷标志
		prest.setString(6,RedFlag);                            //交易方式
		prest.setString(7,cardOrAcctNo);             //账号
		prest.setDouble(8, tranAmt);                            //发生金额
		prest.setString(9,remark1);	
		prest.setString(10,remark2);
		prest.setString(11, "");
		prest.setInt(12, IcsNum); 
		prest.setString(13,TranTypeSdb);//SDB类型
		prest.setString(14,"SDB");//SDB还是PAB,资金实况标志
		prest.setString(15,otherRac);//对方资金账号
		prest.setString(16,otherName);//对方资金户名
		prest.addBatch();
	}
	
	/**
	 * Builds the guarantee-fee remark: 平安, up to six characters of the org ID, then as much of the
	 * name as fits a budget of 20 minus 4 minus the org part. Characters that are neither
	 * whitespace nor word characters count 2, others 1; e.g. an 8-character org ID keeps 6,
	 * leaving 10, so a six-character Chinese name keeps 5.
	 */
	private String getMsg1(String orgId,String custName){
		// Null org ID or name is treated as empty.
		if(orgId==null){
			orgId="";
		}
		if(custName==null){
			custName = "";
		}
		String str = "";
		String orgIDs = "";
		if(orgId.length()>6){
			orgIDs = orgId.substring(0,6);
		}else{
			orgIDs = orgId;
		}
		String cusName = "平安"+orgIDs;
		int orgIDsLen = 4+orgIDs.length();
		int num = 0;
		StringBuffer sb = new StringBuffer(cusName); 
		for(int i=0;i<custName.length();i++){
			char c = custName.charAt(i); 
			if(String.valueOf(c).matches("[^\\s^\\w]")){//空格、英文字母、数字以外的字符按2位计
				num+=2;
			}else{
				num+=1;
			}
			// The check runs before appending, so the character that crosses the budget is dropped
			// and the loop stops even if later narrower ones would fit.
			if(num>20-orgIDsLen){//超出总长度20则截断
				break;
			}
			sb.append(c);
		}
		str = sb.toString();
		
		return str;
	}
}

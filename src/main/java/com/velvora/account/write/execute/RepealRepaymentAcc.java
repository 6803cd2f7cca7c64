/*
 * Builds the reversal entries for a repayment bill and handles its scheduler step. ReadyEntryData
 * loads the loan balance and deletes any ENTRY_ARRAY_400 rows already stored under the bill's
 * transaction serial number. It then batches debit/credit pairs, all flagged "R", choosing amounts
 * and accounts by business type, subtype, customer type and bank flag. Finally it writes the row
 * count onto every row of that serial, commits and disconnects. setFcrPS shares the sFcrNum
 * counter with ReadyEntryData, so the counter must be zeroed before the first row is batched.
 * HandTransScheduler separately passes code "5004" to TransScheduler on the caller's connection.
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
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

//冲还款记账。
public class RepealRepaymentAcc extends WriteAccount {
	/**
	 * Set from the business date in both overridden methods and used as the tran_date of every
	 * batched row.
	 */
	private String deductDate= "";
	/**
	 * Running row count that setFcrPS increments and binds as Entry_Serial_No; it is an instance
	 * field that outlives a call, so ReadyEntryData zeroes it before batching and again after the
	 * update.
	 */
	private int sFcrNum = 0;  //前台分户账笔数
	/**
	 * Never incremented here, so the update writes "0" into Entry_Num_Ics.
	 */
	private int sIcsNum = 0;  //后台分户账笔数
	@Override
	public void ReadyEntryData(LoanObject obj) throws Exception {
		
		BackBill bill = (BackBill)obj;
		
		//组合成分录,并写入分录表中。
		String putoutno = bill.getPutOutNo();
		//贷款余额信息
		LoanBalance lb = new LoanBalance();
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		lb.SetLoanBalance(putoutno,conn);
		
		String sequenceno = bill.getTransSerialNo();

		
		try{
			
			//取得营业日期
			deductDate = SystemConfig.getBusinessDate(conn);
			//取得币种
			String ccy = bill.getCurrency();
			//扣款账号
			String deductaccno = bill.getDeductAccNo(); 
			// A null or empty deduct account on the bill falls back to the one held on the loan
			// balance.
			if(deductaccno == null || "".equals(deductaccno)){
				deductaccno = lb.getDeDuctAccNo();
			}
			
			//取得机构号
			String orgid = bill.getOrgID(); 
			// pabaccno is the credit side for the "1200" and general branches and for principal;
			// gjjaccno is used in the SDB trust cases.
			String pabaccno = OrgInfoConfig.getAccountNo(orgid, "4040203", bill.getCurrency(), "10");
			String gjjaccno = OrgInfoConfig.getGjjNo(orgid, "0000012", bill.getCurrency(), "12");

			// Removing earlier rows for the same serial means a rerun replaces the entries instead
			// of duplicating them.
			PreparedStatement pts = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			pts.setString(1, sequenceno);
			pts.execute();
			pts.close();
			
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "+
					"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,"+
					"Entry_Num,Entry_Serial_No,Tran_Type_Sdb,BankFlag"+ 
					") "+
					" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			sFcrNum = 0;
			sIcsNum = 0;
				
			// The absolute value is taken of the sum, not of each part: principal -100 with
			// interest -20 gives 120, while principal 100 with interest -20 gives 80.
			double dAmt = Math.abs(bill.getActualOverdueCorp()+bill.getActualInte()+bill.getActualInnerInte()+bill.getActualOutInte()+bill.getActualInnerInteFine()+bill.getActualOutInteFine()+bill.getPoundage());
			
			// The "1200" business-type test runs first, so such loans never reach the subtype or
			// 1190 branches.
			if(lb.getBusinessType().startsWith("1200")){
				if(dAmt>0.00){
					setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
							dAmt,"冲还款","A016",0);
					setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",pabaccno,
							dAmt,"冲还款","A016",0);
				}	
			}else if(lb.getBusinessSubType().startsWith("3120")){
				double actualOverDueCorp = Math.abs(bill.getActualOverdueCorp());
				// This branch keeps principal and the remaining amounts apart so that each can be
				// posted to a different credit account.
				double actualOverDueInte = Math.abs(bill.getActualInte()+bill.getActualInnerInte()+bill.getActualOutInte()+bill.getActualInnerInteFine()+bill.getActualOutInteFine()+bill.getPoundage());

				ResultSet rs = null;
				PreparedStatement psCust = null;
				String sCustomerType="";
				String sCustomerID="";
				String coop_BankNo="";
				
				// For "RCPM" loans the applicant is found through the contract's RelativeSerialNo
				// under 'CBCreditApply'. Otherwise the contract serial itself is matched under
				// 'SWContractApply'. Only the first row is read, and both values stay empty when
				// no row matches.
				if("RCPM".equals(lb.getBusinessKind())){
					psCust = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply' and BA.Objectno = "
							+" (select RelativeSerialNo from Business_Contract where serialno = ?)"
							+" and BA.ApplicantType='040'");
					psCust.setString(1, lb.getContractSerialNo());
					rs = psCust.executeQuery();
					
					if(rs.next()){
						sCustomerID = DataConvert.toString(rs.getString("ApplicantID"));
						sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
    				}
					rs.close();
					psCust.close();
				}else{
					psCust = conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
							+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "
							+" and BA.Objectno = ?"
							+" and BA.ApplicantType='040' ");
					psCust.setString(1, lb.getContractSerialNo());
					rs = psCust.executeQuery();
					
					if(rs.next()){
						sCustomerID = DataConvert.toString(rs.getString("ApplicantID"));
						sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
    				}					
					rs.close();
					psCust.close();
				}
				
				String sTrustBankType = "";
				// Customer types not starting with "05", including an empty type, take the
				// individual path and look up Ind_Info. All other types are read from Ent_Info. A
				// missing trust bank number throws before any row is batched, and the catch then
				// disconnects.
				if(!sCustomerType.startsWith("05")){
					//个人客户，检查委托存款户
					sTrustBankType = "PAB";
					coop_BankNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ind_Info where CustomerID = ?"
							+ " and IsUseBankNo = '1' and TrustBankNo is not null", sCustomerID));
					if("".equals(coop_BankNo)){
						throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
					}
				}else{
					sTrustBankType = "SDB";
					coop_BankNo = DataConvert.toString(queryString(conn, "select TrustBankNo from Ent_Info where CustomerID = ?"
							+ " and IsUseBankNo = '1' and TrustBankNo is not null", sCustomerID));	
					if("".equals(coop_BankNo)){
						throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
					}
				}
				
				// When the bank flag is "PAB", principal goes from the deduct account to pabaccno.
				// The interest group goes to the trust account for a PAB trust type, or to
				// gjjaccno otherwise.
				if ("PAB".equals(lb.getBankFlag())){
					if (actualOverDueCorp>0.00){
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
								actualOverDueCorp,"冲还款","A016",0);
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",pabaccno,
								actualOverDueCorp,"冲还款","A016",0);
					}
					if(actualOverDueInte>0.00){
						
						if(sTrustBankType.equals("PAB")){
							setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
									actualOverDueInte,"冲还款","A016",0);
							setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",lb.getTrustAccNo(),
									actualOverDueInte,"冲还款","A016",0);
						}else{
							setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
									actualOverDueInte,"冲还款","A016",0);	
							setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",gjjaccno,
									actualOverDueInte,"冲还款","A016",0);
						}
					}
				}else{
					// For any other bank flag only the interest group is posted, and only for a
					// PAB trust type. It debits gjjaccno and credits the trust account, using the
					// bill's currency rather than the loan's.
					if(actualOverDueInte>0.00){
						
						if(sTrustBankType.equals("PAB")){
							setFcrPS(ps,sequenceno,"",deductDate,ccy,"D","R",gjjaccno,
									actualOverDueInte,"冲还款","A016",0);
							setFcrPS(ps,sequenceno,"",deductDate,ccy,"C","R",lb.getTrustAccNo(),
									actualOverDueInte,"冲还款","A016",0);
						}
					}					
				}
			}else if("1190030".equals(lb.getBusinessType()) || "1190010".equals(lb.getBusinessType())){
				double dAmount = Math.abs(bill.getActualOverdueCorp());
				// Here each part is made absolute before adding: principal 100 with interest -20
				// gives 120.
				dAmount += Math.abs(bill.getActualInte()+bill.getActualInnerInte()+bill.getActualOutInte()+bill.getActualInnerInteFine()+bill.getActualOutInteFine()+bill.getPoundage());
				
				String sIndustryType="";
				// "1190010" is always treated as PAB; for "1190030" the type comes from getWrtType
				// on the contract serial.
				if("1190010".equals(lb.getBusinessType())){
					sIndustryType = "PAB";
				}else{
					sIndustryType = getWrtType(sqlca,lb.getContractSerialNo());
				}
				
				if(dAmount>0.00){
					// Rows are written only when the bank flag is "PAB" and the type is "PAB" or
					// "SDB"; any other combination batches nothing.
					if ("PAB".equals(sIndustryType) && "PAB".equals(lb.getBankFlag())){
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
								dAmount,"冲还款","A016",0);
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",lb.getTrustAccNo(),dAmount,"冲还款","A016",0);
					}else if("SDB".equals(sIndustryType) && "PAB".equals(lb.getBankFlag())){
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"D","R",deductaccno,
								dAmount,"冲还款","A016",0);
						setFcrPS(ps,sequenceno,"",deductDate,lb.getCurrency(),"C","R",gjjaccno,dAmount,"冲还款","A016",0);
					}
				}
			}else{
				//一般业务的处理只需要针对银行的分户帐
				if ("PAB".equals(lb.getBankFlag())){
					setFcrPS(ps,sequenceno,"",deductDate,ccy,"D","R",deductaccno,
							dAmt,"冲还款","A016",0);
					setFcrPS(ps,sequenceno,"",deductDate,ccy,"C","R",pabaccno,
							dAmt,"冲还款","A016",0);
				}
			}
			
	        ps.executeBatch();
	        ps.close();	
	        
	        // Insert bound Entry_Num to 0 on each row, so this stamps the final total onto all of
	        // them: two rows numbered 1 and 2 both end with Entry_Num "2".
	        ps = conn.prepareStatement( " update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics=? where seq_no = ? ");
	        ps.setString(1, String.valueOf(sFcrNum));
	        ps.setString(2, String.valueOf(sIcsNum));
	        ps.setString(3, sequenceno);
	        ps.execute();
	        ps.close();
	        sFcrNum = 0;
	        sIcsNum = 0;
			// Commit happens only after the update; the catch path disconnects and rethrows
			// without committing.
			conn.commit();
			sqlca.disConnect();
		}catch(Exception e){
			sqlca.disConnect();
			throw e;	
		}

	}

	@Override
	public void HandTransScheduler(LoanObject obj,Connection conn)	throws Exception {
			// Uses the connection passed in, not the one ReadyEntryData opens, and refreshes
			// deductDate from it.
			BackBill bill = (BackBill)obj;
			deductDate = SystemConfig.getBusinessDate(conn);	
			TransScheduler ts = new TransScheduler(conn);
			ts.HandTransScheduler("5004",bill.getBillNo(),deductDate);
	}
	/**
	 * Returns the first column of the first row, or null when the query returns nothing; the
	 * statement and result set are closed in finally blocks either way.
	 */
	private String queryString(Connection conn,String sql,String param)throws Exception{
		PreparedStatement pq = conn.prepareStatement(sql);
		try{
			pq.setString(1,param);
			ResultSet rq = pq.executeQuery();
			try{
				return rq.next() ? rq.getString(1) : null;
			}finally{
				rq.close();
			}
		}finally{
			pq.close();
		}
	}
	/**
	 * sFcrNum is incremented before binding, so the first row gets Entry_Serial_No "1". Every row
	 * gets empty Tran_Type_Sdb and BankFlag "PAB", and Entry_Num takes icsnum, which all callers
	 * pass as 0.
	 */
	private void setFcrPS(PreparedStatement psfcr,String seqno,String trantype,String trandate,String ccy,String drcrflag,String redflag,String cardoracctno,double tranamt,String remark1,String beforelist,int icsnum)throws Exception{
		sFcrNum++;
		psfcr.setString(1,seqno);
		psfcr.setString(2,trantype);
		psfcr.setString(3,trandate);
		psfcr.setString(4,ccy);
		psfcr.setString(5,drcrflag);
		psfcr.setString(6,redflag);
		
		psfcr.setString(7,cardoracctno);
		psfcr.setDouble(8,tranamt);
		psfcr.setString(9,remark1);
		psfcr.setString(10,beforelist);
		psfcr.setInt(11,icsnum);
		psfcr.setString(12,String.valueOf(sFcrNum));
		psfcr.setString(13,"");
		psfcr.setString(14,"PAB");
		psfcr.addBatch();
	}


}

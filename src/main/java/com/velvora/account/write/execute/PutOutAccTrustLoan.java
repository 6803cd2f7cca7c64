/*
 * Builds the accounting entries for a trust-loan put-out, writes them to ENTRY_ARRAY_400, and
 * passes the put-out to two scheduling helpers. ReadyEntryData looks up the applicant and derives
 * a PAB or SDB bank type from the customer type. It then resolves the organisation accounts,
 * clears earlier rows for the transaction serial, and queues debit/credit pairs through setFCR and
 * setICS into one batched insert. The two counters are shared state between those helpers: each
 * helper call numbers its own row, and the final totals are written back as Entry_Num and
 * Entry_Num_Ics. HandTransScheduler is a separate entry point that runs on a connection the caller
 * supplies.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 信托贷款发放
 *
 */
public class PutOutAccTrustLoan  extends WriteAccount{
	
	//PAB记账笔数
	private int iFCR = 0;
	//SDB记账笔数
	private int iICS = 0;
	
	/**
	 * All work runs on the connection from StringTools.getSqlca() and is committed once at the
	 * end, so the delete, the batch insert and the count updates land together. If an exception is
	 * thrown inside the try, the connection is disconnected and the exception is rethrown without
	 * a commit.
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut)loanObject;
		
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		String sSerialNo = businessPutOut.getTransSerialNo();
		AcctFeeInfo acctFeeInfo = new AcctFeeInfo();
		String sPutOutDate = businessPutOut.getPutOutDate();
		String sCurrency = businessPutOut.getCurrency(); 
		String sBusinessKind = businessPutOut.getBusinessKind();
		//放款账号
		String sAcctNo = "";
		// The counters live on the instance, so they are reset here for each call; entry numbering
		// restarts at 1 for every transaction serial.
		iFCR = 0;
		iICS = 0;
		String sCustomerID = ""; //客户ID
		String sCustomerType = ""; //客户类型
		String sBankType = ""; //借款行别
		
		String sSQL = "";
		// SWPM put-outs use the card account and find the applicant directly by contract serial.
		// Other kinds use the deduct account and reach the applicant through the contract's
		// RelativeSerialNo. Only the first matching row is read; with no row, the customer ID and
		// type stay empty.
		if("SWPM".equals(sBusinessKind)){
			sAcctNo = businessPutOut.getPutOutCardID();//放款账号
			sSQL = "select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType"
					+" from Business_Applicant BA,Customer_Info CI "
					+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'SWContractApply' "
					+" and BA.Objectno = ? and BA.ApplicantType='040' ";
			PreparedStatement ps = conn.prepareStatement(sSQL);
			ps.setString(1, businessPutOut.getContractSerialNo());
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				sCustomerID = DataConvert.toString(rs.getString("ApplicantID"));
				sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			}
			rs.close();
			ps.close();
		}else{
			sAcctNo = businessPutOut.getDeDuctAccNo();//支付账号
			sSQL = "select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType"
					+" from Business_Applicant BA,Customer_Info CI "
					+" where CI.CustomerID = BA.ApplicantID and BA.Objecttype = 'CBCreditApply'"
					+" and BA.Objectno = "
					+" (select RelativeSerialNo from Business_Contract where serialno = ?)"+
					" and BA.ApplicantType='040'";
			PreparedStatement ps = conn.prepareStatement(sSQL);
			ps.setString(1, businessPutOut.getContractSerialNo());
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				sCustomerID = DataConvert.toString(rs.getString("ApplicantID"));
				sCustomerType = DataConvert.toString(rs.getString("CustomerType"));
			}
			rs.close();
			ps.close();
		}
		try {
			//借款行别
			if(sCustomerType.startsWith("05")){
				sBankType = "SDB";
			}else{
				sBankType = "PAB";
			}
			String sBankFlag = businessPutOut.getBankFlag();
			String sStockDepositNo = "";// 库存现金账号
			String sICACNO = "";//内部账号
			String sZFZH = businessPutOut.getDunDepositNo();//支付账号
			String sOperateOrgID = businessPutOut.getOperateOrgID();
			String sTrustBankNo = "";//受托支付账号
			
			// The trust account is read from Ent_Info for SDB and from Ind_Info for PAB. If no row
			// with IsUseBankNo '1' exists, sTrustBankNo stays empty and the entries below still
			// post with that empty account.
			if ("SDB".equals(sBankType)) {
				sSQL = "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null";
			}else{
				sSQL = "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null";
			}
			PreparedStatement ps0 = conn.prepareStatement(sSQL);
			ps0.setString(1, sCustomerID);
			ResultSet rs0 = ps0.executeQuery();
			if(rs0.next()){
				sTrustBankNo = DataConvert.toString(rs0.getString(1));
			}
			rs0.close();
			ps0.close();
			// Each organisation account is resolved from the operating org, an account code, the
			// currency and a type code; the codes are passed through exactly as written.
			sStockDepositNo = OrgInfoConfig.getAccountNo(sOperateOrgID, "4040203", businessPutOut.getCurrency(), "10");

			sICACNO = OrgInfoConfig.getAccountNo(sOperateOrgID, "0000012", sCurrency, "12");
			String IcbMythAcct_Int = OrgInfoConfig.getAccountNo(sOperateOrgID, "0000013", sCurrency, "13");
			String IcbMythAcct_CD = OrgInfoConfig.getAccountNo(sOperateOrgID, "0000011", sCurrency, "11");

			// Deleting first makes the method rerunnable: a second run for the same serial
			// replaces its rows instead of duplicating them.
			String sSQL1 = " delete from ENTRY_ARRAY_400 where seq_no = ? ";
			PreparedStatement ps2 = conn.prepareStatement(sSQL1);
			ps2.setString(1, sSerialNo);
			ps2.execute();
			ps2.close();

			String sSQL2 = " insert into ENTRY_ARRAY_400(" + 
							" seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,"
							+ " Entry_Serial_No,Tran_Type_Sdb,BankFlag,KH,OTHERNAME,OTHERRAC) "
							+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			// One statement serves every entry. setFCR and setICS only bind values and add them to
			// the batch; nothing is written until executeBatch runs.
			PreparedStatement ps3 = conn.prepareStatement(sSQL2);
			String sExchangeAcctNo1 = "";
			//代扣印花税
			if(businessPutOut.getStampTax() > 0){
				if("SDB".equals(sBankFlag)){
					String sStampTaxAcctNo = OrgInfoConfig.getAccountNo(sOperateOrgID, "2651102", businessPutOut.getCurrency(), "81");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sAcctNo,businessPutOut.getStampTax(),"代扣印花税","RCPM07","2",sBankFlag,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sStampTaxAcctNo,businessPutOut.getStampTax(),"代扣印花税","RCPM07","2",sBankFlag,"","","");
				}else{
					String sStampTaxAcctNo = OrgInfoConfig.getAccountNo(sOperateOrgID, "265103041", businessPutOut.getCurrency(), "80");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sAcctNo,businessPutOut.getStampTax(),"代扣印花税","RCPM07","",sBankFlag,"");//DR
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sStampTaxAcctNo,businessPutOut.getStampTax(),"代扣印花税","RCPM07","",sBankFlag,"");//CR	
				}
			}
			
			//贷款对应处理
			if("1190030".equals(businessPutOut.getBusinessType()) && !businessPutOut.getBusinessSubType().startsWith("1200")){
				if("PAB".equals(sBankType)){
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");		
				}else if("SDB".equals(sBankType)){
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",IcbMythAcct_Int,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sICACNO,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankFlag,"");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankFlag,"");				
				}
			}else{
				// Otherwise, the combination of sBankType and sBankFlag picks one of four routes,
				// each posting four entries of the loan sum. A flag other than PAB or SDB matches
				// none of them and posts no loan entries. For example, a PAB type with an SDB flag
				// adds two FCR rows and then two ICS rows.
				if("PAB".equals(sBankType) && "PAB".equals(sBankFlag)){
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//DR
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sTrustBankNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//CR
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sStockDepositNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//DR
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//CR
				}else if("SDB".equals(sBankType) && "SDB".equals(sBankFlag)){
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sTrustBankNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",IcbMythAcct_CD,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
				}else if("PAB".equals(sBankType) && "SDB".equals(sBankFlag)){ //PAB->SDB
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//DR
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sTrustBankNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankType,"");//CR
					// Only this cross route fills OTHERNAME and OTHERRAC, carrying the customer
					// name and the payment account on the SDB rows.
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",IcbMythAcct_CD,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankFlag,"",businessPutOut.getCustomerName(),sZFZH);
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankFlag,"",businessPutOut.getCustomerName(),sZFZH);	
				}else if("SDB".equals(sBankType) && "PAB".equals(sBankFlag)){ //SDB->PAB
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sTrustBankNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","2",sBankType,"","","");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sStockDepositNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankFlag,"");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sAcctNo,businessPutOut.getBusinessSum(),"贷款","RCPM02","",sBankFlag,"");
				}
			}
			//手续费
			if(businessPutOut.getLoanTrustFee() > 0){ //收取委托贷款手续费
				if("PAB".equals(sBankType)){
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getLoanTrustFee(),"收取委托贷款手续费","RCPM02","",sBankType,"");
					setFCR(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",sStockDepositNo,businessPutOut.getLoanTrustFee(),"收取委托贷款手续费","RCPM02","",sBankType,"");
				}else{
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"D","B",sZFZH,businessPutOut.getLoanTrustFee(),"收取委托贷款手续费","RCPM02","2",sBankType,"","","");
					setICS(ps3,sSerialNo,sPutOutDate,sCurrency,"C","B",IcbMythAcct_CD,businessPutOut.getLoanTrustFee(),"收取委托贷款手续费","RCPM02","2",sBankType,"","","");
				}
			}
			double exchangeAmt = 0;//金额
			String sTran_Type = "";
			String sEntry_Serial_No = "";
			String sRCcy = "";
			String sDrCrFlag = "";
			String sOpenFlag = "";
			String sRedFlag = "";
			String businessSerialNo = "";
			//放款账户
			sSQL2 = " select * from PutOut_Account where RelativeSerialNo = ? ";
			PreparedStatement ps1 = conn.prepareStatement(sSQL2);
			ps1.setString(1, businessPutOut.getSerialNo());
			ResultSet rs1 = ps1.executeQuery();
			while(rs1.next()){
				sTran_Type = DataConvert.toString(rs1.getString("AccountType"));
				sRCcy = DataConvert.toString(rs1.getString("Currency"));
				sAcctNo = DataConvert.toString(rs1.getString("AccountInNo"));
				sExchangeAcctNo1 = DataConvert.toString(rs1.getString("AccountOutNo"));
				// getDouble reads a NULL Sum as 0, so such a row still posts zero-amount entries
				// if its flags match.
				exchangeAmt = rs1.getDouble("Sum");
				sDrCrFlag = DataConvert.toString(rs1.getString("AccountInFlag"));
				sOpenFlag = DataConvert.toString(rs1.getString("AccountOutFlag"));
				sBankFlag = DataConvert.toString(rs1.getString("BankFlagIn"));
				String bankFlagOut = DataConvert.toString(rs1.getString("BankFlagOut"));

				sEntry_Serial_No = DataConvert.toString(rs1.getString("SerialNo"));//保存流水号
				//放款记账
				if(sDrCrFlag.equals("1") && sOpenFlag.equals("1") && sTran_Type.equals("03")){
					String sRemark1 = getMsg(businessPutOut.getOperateOrgID(),businessPutOut.getCustomerName());
					// Rows whose serial starts with KH are routed by the put-out's own bank flag
					// rather than the row's flag, and they set the KH column to "Y".
					if(sEntry_Serial_No.startsWith("KH")){
						if("PAB".equals(businessPutOut.getBankFlag())){
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,"RCPM11","","PAB","Y");
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,"RCPM11","","PAB","Y");
						}else{
							// SDB entries in this loop pass the put-out's PurposeType as
							// Tran_Type_Sdb instead of a fixed code.
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","Y","","");//DR
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","Y","","");//CR
						}
					}else{
						// Other rows are routed from BankFlagOut to BankFlagIn. A same-side move
						// posts one pair; a cross move posts four entries through sICACNO and the
						// interest clearing account. Flag combinations that match no branch post
						// nothing.
						if("PAB".equals(bankFlagOut) && "PAB".equals(sBankFlag)){
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,"RCPM11","","PAB","");
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,"RCPM11","","PAB","");//CR
						}
						else if("SDB".equals(bankFlagOut) && "SDB".equals(sBankFlag)){
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"3","SDB","","","");//DR
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"3","SDB","","","");//CR
						}else if("SDB".equals(bankFlagOut) && "PAB".equals(sBankFlag)){ //SDB->PAB
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","","","");//DR
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",IcbMythAcct_Int,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","","","");//CR
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sICACNO,exchangeAmt,sRemark1,"RCPM11","","PAB","");
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,"RCPM11","","PAB","");
						}else if("PAB".equals(bankFlagOut) && "SDB".equals(sBankFlag)){ //PAB->SDB
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",sExchangeAcctNo1,exchangeAmt,sRemark1,"RCPM11","","PAB","");
							setFCR(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sICACNO,exchangeAmt,sRemark1,"RCPM11","","PAB","");
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"D","B",IcbMythAcct_Int,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","",businessPutOut.getCustomerName(),sExchangeAcctNo1);//DR
							setICS(ps3,sSerialNo,sPutOutDate,sRCcy,"C","B",sAcctNo,exchangeAmt,sRemark1,businessPutOut.getPurposeType(),"4","SDB","",businessPutOut.getCustomerName(),sExchangeAcctNo1);//CR	
						}
					}
				}
			}
			rs1.close();
			ps1.close();

			// All queued rows are inserted here, before the counts are written, so the updates
			// below can find them.
			ps3.executeBatch();
			ps3.close();
			
			//PAB记账笔数
			sSQL = " update ENTRY_ARRAY_400 set Entry_Num = ? where seq_no = ? and BankFlag='PAB'";
			PreparedStatement ps4 = conn.prepareStatement(sSQL);
			ps4.setString(1, String.valueOf(iFCR));
			ps4.setString(2, sSerialNo);
			ps4.executeUpdate();
			ps4.close();
			
			//SDB记账笔数
			sSQL = " update ENTRY_ARRAY_400 set Entry_Num_Ics = ? where seq_no = ? and BankFlag='SDB'";
			PreparedStatement ps5 = conn.prepareStatement(sSQL);
			ps5.setString(1, String.valueOf(iICS));
			ps5.setString(2, sSerialNo);
			ps5.executeUpdate();
			ps5.close();
			

			conn.commit();
			Sqlca.disConnect();
		} catch (Exception e) {
			Sqlca.disConnect();
			throw e;
		}

	}
	
	/**
	 * Queues one row with this mapping: par1 is seq_no, par2 tran_date, par3 ccy, par4 Dr_Cr_Flag,
	 * par5 Red_Flag, par6 the account, par7 the amount, par8 and par9 the remarks, par10
	 * Tran_Type_Sdb, par11 BankFlag and par12 KH. The counter is bumped before binding, so the
	 * first row gets Entry_Serial_No 1. tran_type is always "1", and Entry_Num is left empty for
	 * the later update.
	 */
	private void setFCR(PreparedStatement ps,String par1,String par2,
			String par3,String par4,String par5,String par6,
			double par7,String par8,String par9,String par10
			,String par11,String par12) throws Exception{
		iFCR ++;
		ps.setString(1, par1);
		ps.setString(2, "1");
		ps.setString(3, par2);
		ps.setString(4, par3);
		ps.setString(5, par4);
		ps.setString(6, par5);
		ps.setString(7, par6);
		ps.setDouble(8, par7);
		ps.setString(9, par8);
		ps.setString(10, par9);
		ps.setString(11, "");
		ps.setInt(12, iFCR);
		ps.setString(13, par10);//Tran_Type_Sdb
		ps.setString(14, par11);
		ps.setString(15, par12);
		ps.setString(16, "");//OTHERNAME
		ps.setString(17, "");//OTHERRAC
		ps.addBatch();
	}
	
	/**
	 * Binds the same columns as setFCR but uses its own counter, so FCR and ICS rows are numbered
	 * separately from 1. par13 and par14 fill OTHERNAME and OTHERRAC.
	 */
	private void setICS(PreparedStatement ps,String par1,String par2,
			String par3,String par4,String par5,String par6,
			double par7,String par8,String par9,String par10
			,String par11,String par12,String par13,String par14) throws Exception{
		iICS ++;
		ps.setString(1, par1);
		ps.setString(2, "1");
		ps.setString(3, par2);
		ps.setString(4, par3);
		ps.setString(5, par4);
		ps.setString(6, par5);
		ps.setString(7, par6);
		ps.setDouble(8, par7);
		ps.setString(9, par8);
		ps.setString(10, par9);
		ps.setString(11, "");
		ps.setInt(12, iICS);
		ps.setString(13, par10);//Tran_Type_Sdb
		ps.setString(14, par11);
		ps.setString(15, par12);
		ps.setString(16, par13);//OTHERNAME
		ps.setString(17, par14);//OTHERRAC
		ps.addBatch();
	}

	/**
	 * Runs the put-out step first and then the fare repayment step with the "SWPutOutApply" tag,
	 * both on the caller's connection. This method itself neither commits nor closes that
	 * connection.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection conn)
			throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut)loanObject;
		GetPutOutData getPutOutData = new GetPutOutData();
		//自营放款
		getPutOutData.PutOutAccSelf(businessPutOut,conn);
		TransFareSW transFareSW = new TransFareSW();
		transFareSW.FareRepayAcc(businessPutOut,"SWPutOutApply",conn);
	}
	
	//平安+机构号+户名
	private  String getMsg(String sInputOrgID,String sCustomerName){
		// Null inputs become empty strings, so the length checks and the loop below need no null
		// tests.
		if (sInputOrgID == null)
			sInputOrgID = "";
		if (sCustomerName == null)
			sCustomerName = "";

		StringBuffer text = null;
		int ibyte = 0;
		String sCutOrgId = "";
		String sCutCustomerName = "";
		// An org ID longer than six characters keeps only its first six.
		if (sInputOrgID.length() > 6)
			sCutOrgId = sInputOrgID.substring(0, 6);
		else
			sCutOrgId = sInputOrgID;
		text = new StringBuffer("平安" + sCutOrgId);
		sCutCustomerName = sCustomerName;
		// Characters matching [^\s^\w] (CJK, and also punctuation other than ^) count as two
		// bytes, all others as one. The budget is 20 minus 4 for the two-character prefix minus
		// the org ID length. With a 6-character org ID the budget is 10: five CJK characters fit
		// at 10 bytes, and a sixth brings the total to 12 and stops the loop.
		for (int i = 0; i < sCutCustomerName.length(); i++) {
			char s = sCutCustomerName.charAt(i);
			if(String.valueOf(s).matches("[^\\s^\\w]")){ // 中文
				ibyte = ibyte + 2;
			}else{
				ibyte = ibyte + 1;
			}
			//stringbuffer中只能存放20个字节，户名前已有"平安"4字节和机构号
			if(ibyte > (20-(sCutOrgId.length() + 4))){
				// The loop breaks at the first character that overflows, dropping the rest of the
				// name, even narrower characters that would still have fit.
				break;
			}else{
				text.append(s);
			}
		}
		return text.toString();
	}
	

}

/*
 * Builds the ledger entries for a loan disbursement that also pays off a related earlier loan, and
 * stages them as rows in ENTRY_ARRAY_400 under the putout's transaction serial number.
 * ReadyEntryData writes debit/credit pairs for stamp tax, the loan amount, fees, inner-account
 * transfers and the full prepayment of the related loan. Each pair goes through setPS (rows
 * flagged SDB) or setFcrPS (rows flagged PAB), which number their rows with separate counters.
 * HandTransScheduler runs AheadWriteAcc, which through CalcBalanceTools stores the prepayment's
 * principal and interest in corpAmount and inteAmount, then updates account and fee data.
 * ReadyEntryData reads those two fields, so on one instance they hold the prepayment figures only
 * after HandTransScheduler has run; until then both are 0.0.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.Deal.TransAheadPay;
import com.velvora.account.Deal.TransFareSW;
import com.velvora.account.entity.AcctFeeInfo;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.entity.LoanBalance;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.CalInterest;
import com.velvora.account.util.NumberTools;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

/**
 * 出账结果：发送记账请求
 */
public class PutOutAccByOutSDB extends WriteAccount{
	/**
	 * Counts rows added through setPS in the current run; it supplies Entry_Serial_No for those
	 * rows and ends up in Entry_Num_Ics.
	 */
	private int entryNum = 0;//分录序号
	/**
	 * Counts rows added through setFcrPS, numbered apart from entryNum, and ends up in Entry_Num.
	 */
	private int fcrEntryNum = 0;//分录序号
	public PutOutAccByOutSDB() {
	}
	
	/*此方法定义外联账务与ICS映射关系代码
	 * (non-Javadoc)
	 * @see com.velvora.account.write.WriteAccount#ReadyEntryData(com.velvora.account.write.LoanObject)
	 */
	public void ReadyEntryData(LoanObject loObj) throws Exception{
		BusinessPutOut businessPutOut = (BusinessPutOut)loObj;

		// Entries are written on this Transaction's connection, which is committed and
		// disconnected at the end of the method.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		
		String sSeqNo = businessPutOut.getTransSerialNo();//交易流水号
		String sTranDate = businessPutOut.getPutOutDate();//交易日期
		String sCurrency = businessPutOut.getCurrency();//币种
		String sDeDuctAccNo = businessPutOut.getDeDuctAccNo();//归还账号
		AcctFeeInfo acctFeeInfo = new AcctFeeInfo();//费用信息
		try{
			String accountNoPPCASet = businessPutOut.getOperateOrgID();
			// Account numbers come from OrgInfoConfig, keyed by the putout's operating org, a
			// fixed code, the currency and a type code; the two provident-fund numbers bridge
			// transfers that touch PAB accounts below.
			String sLoanReceiverAcct = OrgInfoConfig.getAccountNo(accountNoPPCASet, "0000011", businessPutOut.getCurrency(), "11");//取账务系统配置的放款账号-出账账号
			String gjjAccountNo = OrgInfoConfig.getGjjNo(accountNoPPCASet, "0000012", businessPutOut.getCurrency(), "12");//取公积金账号
			String gjjAccountNo1 = OrgInfoConfig.getGjjNo(accountNoPPCASet, "0000013", businessPutOut.getCurrency(), "13");//取公积金账号
			
			LoanBalance loanBalance = new LoanBalance();
			// Loads the balance of the related putout; its org, currency, bank flag and deduct
			// account drive the prepayment entries near the end.
			loanBalance.SetLoanBalance(businessPutOut.getRelaPutOut(), conn);
			
			String operateOrgId = loanBalance.getOrgID();
			
			String  purposeType = businessPutOut.getPurposeType();
			
			// Removing any rows already staged under this serial number lets the method be rerun
			// without duplicate entries.
			PreparedStatement delete_ppsd = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			delete_ppsd.setString(1, sSeqNo);
			delete_ppsd.execute();
			delete_ppsd.close();
			
			PreparedStatement insert_ppsd = conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,Tran_Org,OTHERNAME,OTHERRAC) "+
																  " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Both counters are instance fields, so they are reset here and each channel's
			// numbering starts at 1.
			entryNum = 0;
			fcrEntryNum = 0;

			/************************分录***************************/
			//印花税
			if(businessPutOut.getStampTax() > 0){
				// A stamp-tax pair is written only when the tax is positive: the deduct account is
				// debited and the configured tax account credited.
				String subjectNo = OrgInfoConfig.getAccountNo(accountNoPPCASet, "2651102", businessPutOut.getCurrency(), "81");
				
				setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"D","B",sDeDuctAccNo,businessPutOut.getStampTax(),"代扣印花税","","8",purposeType, "", "","","");
				setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"C","B",subjectNo,businessPutOut.getStampTax(),"代扣印花税","","8",purposeType, "", "","","");
			}
			
			
			//放款金额	
			setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"D","B",sLoanReceiverAcct,businessPutOut.getBusinessSum(),"贷款发放","","1",purposeType, "", "","","");
			// This is the credit side of the release pair: the whole business sum lands in the
			// same deduct account the stamp tax was taken from.
			setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"C","B",sDeDuctAccNo,businessPutOut.getBusinessSum(),"贷款发放","","1",purposeType, "", "","","");
			
			//费用入账
			PreparedStatement psFee = conn.prepareStatement("select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "+
					 					                " where objectNo = ? and objectType = 'SWPutOutApply' ");
			// Fees are those recorded against this putout's serial number with object type
			// SWPutOutApply, the same type that HandTransScheduler passes to TransFareSW.
			psFee.setString(1, businessPutOut.getSerialNo());
			ResultSet rsFee = psFee.executeQuery();
			while(rsFee.next()){
				String acctFeeSerialNo = DataConvert.toString(rsFee.getString("SerialNo"));//费用代码
				String feeAccountNo = DataConvert.toString(rsFee.getString("FeeAccountNo"));//收费账号
				String feeItemName = DataConvert.toString(rsFee.getString("FeeTypeName"));//费用名称
				// CalFeeBalance computes each fee from the fee serial and the business sum. Zero
				// or negative amounts add no rows; otherwise the fee account is debited and the
				// release account credited.
				double tranAmt = acctFeeInfo.CalFeeBalance(acctFeeSerialNo, businessPutOut.getBusinessSum(), conn);
				if(tranAmt > 0){
					//借方账号
					setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"D","B",feeAccountNo,tranAmt,feeItemName,"","2",purposeType, "", "","","");
					//贷方账号
					setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"C","B",sLoanReceiverAcct,tranAmt,feeItemName,"","2",purposeType, "", "","","");
				}
			}
			rsFee.close();
			psFee.close();
			
			/*******************相关内部账户************************/
			double bondSum = 0.0;
			String cZhangs ="";
			String zHuanh= "";
			String kaihZhangh= "";
			String zhangfJine= "";
			PreparedStatement psInnerAcct = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			psInnerAcct.setString(1, businessPutOut.getSerialNo());
			ResultSet rsInnerAcct = psInnerAcct.executeQuery();//内部账户出账
			while(rsInnerAcct.next()){
				String sAccountType = DataConvert.toString(rsInnerAcct.getString("AccountType"));
				String sCurrencyType = DataConvert.toString(rsInnerAcct.getString("Currency"));
				String sAccountInNo = DataConvert.toString(rsInnerAcct.getString("AccountInNo"));//入账账号
				String sAccountOutNo = DataConvert.toString(rsInnerAcct.getString("AccountOutNo"));//出账账号
				double sInnerAccountSum = rsInnerAcct.getDouble("Sum");//内部账户出账金额
				String sAccountInFlag = DataConvert.toString(rsInnerAcct.getString("AccountInFlag"));//入账标志
				String sAccountOutFlag = DataConvert.toString(rsInnerAcct.getString("AccountOutFlag"));//出账标志
				String sBankFlagIn = DataConvert.toString(rsInnerAcct.getString("BankFlagIn"));//入账银行标识
				String sBankFlagOut = DataConvert.toString(rsInnerAcct.getString("BankFlagOut"));//出账银行标识
				String sAccountSerialNo = DataConvert.toString(rsInnerAcct.getString("SerialNo"));
				
				// Only rows whose in and out flags are both "1" produce entries; account types
				// other than 02, 03 and 20 add nothing.
				if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1")){
					// Margin transfers use the putout's currency, while the 03 and 20 branches use
					// the row's own currency.
					if(sAccountType.equals("02")){
						//借方账号
						setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"D","B",sAccountOutNo,sInnerAccountSum,"保证金划转","","3",purposeType, "", "","","");
						//贷方账号
						setPS(insert_ppsd,sSeqNo,sTranDate,sCurrency,"C","B",sAccountInNo,sInnerAccountSum,"保证金划转","","3",purposeType, "", "","","");
					}
					if(sAccountType.equals("03")){//赎楼转账
						// Serial numbers starting with KH mark both rows with KH flag Y and
						// Tran_Type_Sdb 4, whatever the bank flags are.
						if(sAccountSerialNo.startsWith("KH")){
							//借方账号
							setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",sAccountOutNo,sInnerAccountSum,"赎楼转账","","4",purposeType, "Y", "","","");
							//贷方账号
							setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",sAccountInNo,sInnerAccountSum,"赎楼转账","","4",purposeType, "Y","","","");
						}else{
							// Without the KH prefix, only SDB-to-SDB and SDB-to-PAB rows produce
							// entries. For SDB to PAB, the SDB side credits gjjAccountNo1, then a
							// PAB pair moves the same sum from gjjAccountNo into the in account,
							// giving four rows.
							if("SDB".equals(sBankFlagOut) && "SDB".equals(sBankFlagIn)){
								//借方账号
								setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",sAccountOutNo,sInnerAccountSum,"赎楼转账","","3",purposeType, "", "","","");
								//贷方账号
								setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",sAccountInNo,sInnerAccountSum,"赎楼转账","","3",purposeType, "", "","","");
							}else if("SDB".equals(sBankFlagOut) && "PAB".equals(sBankFlagIn)){
								//借方账号
								setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",sAccountOutNo,sInnerAccountSum,"赎楼转账","","3",purposeType, "", "","","");
								//贷方账号
								setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",gjjAccountNo1,sInnerAccountSum,"赎楼转账","","3",purposeType, "", "","","");
								
								setFcrPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",gjjAccountNo,sInnerAccountSum,"","RCPM11","","");
								setFcrPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",sAccountInNo,sInnerAccountSum,"","RCPM11","","");
							}
						}
					}
					if(sAccountType.equals("20")){
						// Type 20 writes four rows: a PAB pair from the out account to
						// gjjAccountNo, then an SDB pair from gjjAccountNo1 to the configured
						// subject, which carries the customer name and the out account as
						// counterpart.
						String sSubjectNo = OrgInfoConfig.getAccountNo(accountNoPPCASet, "0000071", businessPutOut.getCurrency(), "71");
						
						//借方账号
						setFcrPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",sAccountOutNo,sInnerAccountSum,"资金监管","RCPM11","","");
						//贷方账号
						setFcrPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",gjjAccountNo,sInnerAccountSum,"资金监管","RCPM11","","");
						//借方账号
						setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"D","B",gjjAccountNo1,sInnerAccountSum,"资金监管","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);
						//贷方账号
						setPS(insert_ppsd,sSeqNo,sTranDate,sCurrencyType,"C","B",sSubjectNo,sInnerAccountSum,"资金监管","","4","","","",businessPutOut.getCustomerName(),sAccountOutNo);
					}
				}
			}
			/***************************原贷款全部提前还款****************************/
			//确定业务品种
			String purposeTypePPCAGS = DataConvert.toString(Sqlca.getString(new StringBuilder("select purposetype from business_putout where serialno = '").append(loanBalance.getPutOutNo()).append("'").toString()));
			// The related loan's bank flag picks the channel: PAB posts an FCR pair tagged with
			// the loan's org, anything else an SDB pair. Either way the amount is corpAmount +
			// inteAmount, e.g. 80000.00 + 350.25 = 80350.25.
			if("PAB".equals(loanBalance.getBankFlag())){
				String sALASAccountNo = OrgInfoConfig.getAccountNo(operateOrgId, "4040203", loanBalance.getCurrency(), "10");
		
				//借方账号
				setFcrPS(insert_ppsd,sSeqNo,sTranDate,loanBalance.getCurrency(),"D","B",loanBalance.getDeDuctAccNo(),corpAmount + inteAmount,"全部提前还款","RCPM03","",loanBalance.getOrgID());
				//贷方账号
				setFcrPS(insert_ppsd,sSeqNo,sTranDate,loanBalance.getCurrency(),"C","B",sALASAccountNo,corpAmount + inteAmount,"全部提前还款","RCPM03","",loanBalance.getOrgID());
			}else{
				String sALASAccountNo = OrgInfoConfig.getAccountNo(operateOrgId,"0000011", loanBalance.getCurrency(), "11");
				
				//借方账号
				setPS(insert_ppsd,sSeqNo,sTranDate,loanBalance.getCurrency(),"D","B",loanBalance.getDeDuctAccNo(),corpAmount + inteAmount,"全部提前还款","","2",purposeTypePPCAGS, "", loanBalance.getOrgID(),"","");
				//贷方账号
				setPS(insert_ppsd,sSeqNo,sTranDate,loanBalance.getCurrency(),"C","B",sALASAccountNo,corpAmount + inteAmount,"全部提前还款","","2",purposeTypePPCAGS, "", loanBalance.getOrgID(),"","");
			}
			// All rows added by setPS and setFcrPS are inserted here in one batch.
			insert_ppsd.executeBatch();
			insert_ppsd.close();
			
			//更新入账笔数
			PreparedStatement upentn = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+fcrEntryNum+"',Entry_Num_Ics = '"+entryNum+"' where seq_no = ? ");
			upentn.setString(1, sSeqNo);
			upentn.execute();
			upentn.close();
			// The counters are cleared after the update so a later call on this instance starts
			// from zero.
			entryNum = 0;
			fcrEntryNum = 0;
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			// On any failure the Transaction is disconnected without the commit above, and the
			// exception is rethrown to the caller.
			Sqlca.disConnect();
			throw e;
		}
	}
	
	/**
	 * 此方法定义分录信息接口。包括外联账务与集中处理平台
	 * @param ps
	 * @param SeqNo          交易流水号
	 * @param TranDate       交易日期
	 * @param CCY            币种
	 * @param DrCRFlag       借贷标识
	 * @param RedFlag        红蓝字标识
	 * @param CardOrAcctNo   卡号或账号
	 * @param Amount         金额
	 * @param PostText1      摘要1
	 * @param PostText2      摘要2
	 * @param kh             KH标识
	 * @param tranOrg        交易机构
	 * @throws Exception
	 */
	private void setFcrPS(PreparedStatement ps,String SeqNo,String TranDate,String CCY,String DrCRFlag,String RedFlag,String CardOrAcctNo,
			   double Amount,String PostText1,String PostText2,String kh,String tranOrg) throws Exception{
		// The counter is incremented before use, so PAB rows are numbered 1, 2, 3 within this run,
		// independently of the SDB rows.
		fcrEntryNum +=1;
		ps.setString(1, SeqNo);            //交易流水号
		ps.setString(2, "1");              //交易码
		ps.setString(3, TranDate);         //交易日期
		ps.setString(4, CCY);              //币种
		ps.setString(5, DrCRFlag);         //借贷标志（D--借方，C--贷方）
		ps.setString(6, RedFlag);          //红蓝字
		ps.setString(7, CardOrAcctNo);     //卡号或账号
		ps.setDouble(8, Amount);           //金额
		ps.setString(9, PostText1);        //摘要1
		ps.setString(10, PostText2);       //摘要2
		// Entry_Num is left empty here and filled for all rows by the update after the batch.
		ps.setString(11, "");              //Entry_Num
		ps.setInt(12, fcrEntryNum);             //Entry_Serial_No
		ps.setString(13, "");              
		ps.setString(14, kh);              
		// The fixed bank flag marks these rows as PAB. The transaction code is always "1", and
		// Tran_Type_Sdb and the counterpart fields stay empty.
		ps.setString(15, "PAB");           
		ps.setString(16, tranOrg);
		ps.setString(17, "");              //对方账号名称 
		ps.setString(18, "");              //对方账号
		ps.addBatch();
	}
	/**
	 * 此方法定义分录信息接口。包括外联账务
	 * @param ps
	 * @param SeqNo          交易流水号
	 * @param TranDate       交易日期
	 * @param CCY            币种
	 * @param DrCRFlag       借贷标识
	 * @param RedFlag        红蓝字标识
	 * @param CardOrAcctNo   卡号或账号
	 * @param Amount         金额
	 * @param PostText1      摘要1
	 * @param PostText2      摘要2
	 * @param tranTypeSdb    Tran_Type_Sdb
	 * @param tranType       交易码
	 * @param kh             KH标识
	 * @param tranOrg        交易机构
	 * @param otherName      对方账号名称
	 * @param otherRac       对方账号
	 * @throws Exception
	 */
	private void setPS(PreparedStatement ps,String SeqNo,String TranDate,String CCY,String DrCRFlag,String RedFlag,String CardOrAcctNo,
			   double Amount,String PostText1,String PostText2,String tranTypeSdb,String tranType,String kh,String tranOrg,String otherName,String otherRac) throws Exception{
		// This shares the insert statement with setFcrPS but numbers its SDB rows with entryNum,
		// starting at 1.
		entryNum +=1;
		ps.setString(1, SeqNo);            //交易流水号
		ps.setString(2, tranType);              //交易码
		ps.setString(3, TranDate);         //交易日期
		ps.setString(4, CCY);              //币种
		ps.setString(5, DrCRFlag);         //借贷标志（D--借方，C--贷方）
		ps.setString(6, RedFlag);          //红蓝字
		ps.setString(7, CardOrAcctNo);     //卡号或账号
		ps.setDouble(8, Amount);           //金额
		ps.setString(9, PostText1);        //摘要1
		ps.setString(10, PostText2);       //摘要2
		ps.setString(11, "");              //Entry_Num
		ps.setInt(12, entryNum);             //Entry_Serial_No
		ps.setString(13, tranTypeSdb);              //Tran_Type_Sdb 
		ps.setString(14, kh);
		// The bank flag is fixed to SDB. Unlike setFcrPS, the transaction code, Tran_Type_Sdb and
		// the counterpart name and account come from the caller.
		ps.setString(15, "SDB");
		ps.setString(16, tranOrg);
		ps.setString(17, otherName); //对方账号名称
		ps.setString(18, otherRac);          //对方账号
		ps.addBatch();
	}
	
	/*HandTransScheduler方法处理提前还款流程
	 * (non-Javadoc)
	 * @see com.velvora.account.write.WriteAccount#HandTransScheduler(com.velvora.account.write.LoanObject, java.sql.Connection)
	 */
	public void HandTransScheduler(LoanObject loObj,Connection conn) throws Exception{
		BusinessPutOut businessPutOut = (BusinessPutOut)loObj;
		String putoutdate = businessPutOut.getPutOutDate();
		// AheadWriteAcc runs first, so corpAmount and inteAmount hold the related loan's
		// prepayment split, calculated at the putout date, before account and fee data are
		// updated.
		AheadWriteAcc(businessPutOut,businessPutOut.getRelaPutOut(),putoutdate,conn);
		//更新账户信息
		new GetPutOutData().PutOutAccSelf(businessPutOut, conn);
		new TransFareSW().FareRepayAcc(businessPutOut, "SWPutOutApply", conn);
	}
	
	/**
	 * 提前还款账务处理
	 * @param putout 
	 * @param RelaPutOutSerialNo
	 * @param date
	 * @throws Exception 
	 */
	private void AheadWriteAcc(BusinessPutOut putout,String RelaPutOutSerialNo,String date,Connection conn) throws Exception{
		// Loads the related loan's balance on the caller's connection and splits the business sum
		// into principal and interest as a prepayment (PayType 1).
		LoanBalance lb = new LoanBalance ();
		lb.SetLoanBalance(RelaPutOutSerialNo,conn);		
		//重新计算贷款余额中正常余额的应还本息金额
		CalcBalanceTools(lb,putout.getBusinessSum(),"1", date);
		
    	DBFunction.getSerialNo("Back_Bill","BillNo","",null);
    	
		TransAheadPay tapl = new TransAheadPay();	
		HashMap args=new HashMap();
    	args.put("CORP", String.valueOf(corpAmount));//本金
    	args.put("INTE", String.valueOf(inteAmount));//利息
    	args.put("POUNDAGE", "0");
    	args.put("AHEADFEE", "0");
	}
	/**
	 * These hold the principal and interest from the last CalcBalanceTools call; ReadyEntryData
	 * posts their sum.
	 */
	private double corpAmount=0.0;
	private double inteAmount=0.0;
	/**
	 * 根据还款时间，还款金额，计算本息各自应还金额
	 * @param lb ：贷款余额类
	 * @param BusinessSum：还款金额
	 * @param PayType：还款种类：
	 * 					一般还款=0
	 * 					提前还款 = 1
	 * @param Date：日期
	 * @throws Exception 
	 */
	private void CalcBalanceTools(LoanBalance lb,double BusinessSum,String PayType,String Date) throws Exception{
		
		double interest = 0.0;
		double corpamount = 0.0;
		//重新计算贷款余额中正常余额的应还本息金额
		if("0".equals(lb.getLoanStatus())) {
			//沿用当期利息
			interest = lb.getPeriodInte();
		}else {
			// For a loan whose status is not "0", CalInterest computes interest on the normal
			// balance up to the given date, rounded to 2 decimals; status "0" reuses the current
			// period's interest.
			interest = NumberTools.round(CalInterest.getInterest(lb,PayType,lb.getNormalBalance(), Date),2);
		}
		
		if(PayType.equals("0")){//一般还款
			corpamount = BusinessSum;
		}else{
			// For a prepayment the interest is taken out first: 100000.00 with 350.25 interest
			// leaves 99649.75 of principal.
			corpamount = NumberTools.round(BusinessSum - interest,2);
		}
		
		// Principal is capped at the normal balance and floored at 0. With a normal balance of
		// 80000.00, the 99649.75 above becomes 80000.00; interest above the sum gives 0.
		if(corpamount > lb.getNormalBalance())
			corpamount = lb.getNormalBalance();
		if(corpamount < 0)
			corpamount = 0;
		
		// The results go into fields rather than a return value, and interest is stored unchanged
		// even when principal was capped.
		this.corpAmount = corpamount;
		this.inteAmount = interest;
	}

}

/*
 * Builds the reversal ("R") accounting entries for a backed-out loan disbursement and writes them
 * into ENTRY_ARRAY_400 under the bill's transaction serial number. ReadyEntryData first deletes
 * any rows already stored under that serial, then queues entries for each fund-transfer row of the
 * put-out, then queues the loan-reversal entries. Every entry goes through setFcrPS or setIcsPS,
 * which number entries separately per channel using the shared instance counters. After the batch
 * runs, the final FCR and ICS counts are stamped onto every row of the serial and the work is
 * committed. deductDate is only set by HandTransScheduler, so ReadyEntryData uses whatever date
 * that call last stored.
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

public class RushPutOutAccSDB extends WriteAccount {
	
	//统计分录数(FCR / ICS)
	private int sFcrNum = 0;
	/**
	 * Both counters are zeroed at the start and end of ReadyEntryData and raised by one in each
	 * setFcrPS or setIcsPS call, so each channel's Entry_Serial_No runs 1..n independently.
	 */
	private int sIcsNum = 0;
	/**
	 * Set only in HandTransScheduler; it becomes tran_date of every entry, and stays "" on an
	 * instance where that method was never called.
	 */
	private String deductDate = "";//处理日期
	/**
	 * 冲放款交易写入ENTRY_ARRAY_400
	 */
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		// The cast fails before a connection is taken if the object is not a BackBill.
		BackBill bill = (BackBill) loanObject;
		// The connection is released through disConnect on both the success path and the failure
		// path below.
		Transaction Sqlca = StringTools.getSqlca();
		Connection Conn = Sqlca.conn;
		String seqNo = bill.getTransSerialNo();
		
	//记录下传递给核心的具体信息(借据号,放款金额,贷款账号...)
		try {
			
			String currency = bill.getCurrency(); //币种
			String deducctAccNo = bill.getDeductAccNo();//内扣账户
			String putOutNo=bill.getPutOutNo();

			LoanBalance obLoanBalance = new LoanBalance();
	  	// The balance loaded for the put-out supplies orgId, currency, bank flag, business kind
	  	// and subtype for all later lookups.
	  	obLoanBalance.SetLoanBalance(putOutNo, Conn);
	  	String orgId= obLoanBalance.getOrgID();
			String contractAccNo = OrgInfoConfig.getAccountNo(orgId, "0000011", bill.getCurrency(), "11");
			// This lookup passes the same arguments as the one above, since currency was read from
			// the same bill getter. contractAccNo is used only in the non-3120 branch and
			// deductAccount only in the 3120 branches.
			String deductAccount = OrgInfoConfig.getAccountNo(orgId, "0000011", currency, "11");

		  //根据流水号删除已有分录，防止重复写入
		  PreparedStatement ps = Conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
		  // Clearing the serial first makes the method rerunnable: a second run replaces the
		  // entries rather than adding a second set.
		  ps.setString(1, seqNo);
			ps.execute();
			ps.close();
			//业务品种
			String businesstype=DataConvert.toString(queryString(Conn, "select purposetype from business_putout where serialno = ?", bill.getPutOutNo()));
			//出账时判断是SDB,PAB,ICS交易,筛选数据
			ps = Conn.prepareStatement(" insert into ENTRY_ARRAY_400( seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag," +
					"Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No," +
					"Tran_Type_Sdb,Rush_Sdb_Flag,KH,BankFlag) " +
		  				" values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// Reset before any entry is queued so numbering starts at 1 for this serial.
			sFcrNum = 0;
      sIcsNum = 0;
      String OtherCar="";//FCR共管账户
      String TransCar="";//ICS资金转给共管户
      
      // OtherCar is the FCR-side joint account and TransCar the ICS-side one; a transfer crossing
      // channels is split through them as a bridge.
      OtherCar = OrgInfoConfig.getGjjNo(orgId, "0000012", obLoanBalance.getCurrency(), "12");
      TransCar = OrgInfoConfig.getGjjNo(orgId, "0000013", obLoanBalance.getCurrency(), "13");
			
			double check = 0;
			String debitFlag = "";
      String creditFlag = "";
  		String accountHead = "";
      String accountTail = "";
	    //1.资金划转至共管账户
			ResultSet dTrans = null;
			// Every transfer row recorded for this put-out is read; each qualifying row adds two
			// or four entries.
			PreparedStatement psTransAcc = Conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			psTransAcc.setString(1, bill.getPutOutNo());
	    dTrans = psTransAcc.executeQuery();
	    while(dTrans.next())
			{
	    	String accountType=dTrans.getString("AccountType");
	    	String mycurrency=dTrans.getString("Currency");
	    	String accountInNo=dTrans.getString("AccountInNo");
	    	String accountOutNo=dTrans.getString("AccountOutNo");
	    	double cacheSum=dTrans.getDouble("Sum");
	    	String AccountInFlag=DataConvert.toString(dTrans.getString("AccountInFlag"));
	    	String AccountOutFlag=DataConvert.toString(dTrans.getString("AccountOutFlag"));
	    	String sSerialNo=DataConvert.toString(dTrans.getString("SerialNo"));
	    	String sBankFlagDr=DataConvert.toString(dTrans.getString("BankFlagIn"));
	    	String sBankFlagCr=DataConvert.toString(dTrans.getString("BankFlagOut"));
	    	// Rows are skipped unless both the in and out flags are "1".
	    	if(AccountInFlag.equals("1") && AccountOutFlag.equals("1")){
	    		// Branch order matters: a serial starting with "KH" is handled first and yields
	    		// ICS entries with type "4" and kh "Y", whatever the bank flags. A same-bank PAB
	    		// pair yields an FCR pair, a same-bank SDB pair an ICS pair with type "3". Mixed
	    		// flags give four entries; for example, SDB out, PAB in, 100 gives ICS D out 100,
	    		// ICS C TransCar 100, FCR D OtherCar 100, FCR C in 100.
	    		if(accountType.equals("03")){//转入自己账户
	    			
						//区分核算行和非核算行
						if(sSerialNo.startsWith("KH")){
							setIcsPS(ps,seqNo,deductDate,mycurrency,"D","R",accountInNo,cacheSum,"转账","","4","1",businesstype,"Y");//转入
							setIcsPS(ps,seqNo,deductDate,mycurrency,"C","R",accountOutNo,cacheSum,"转账","","4","1",businesstype,"Y");//转出
						}else if("PAB".equals(sBankFlagCr)&&"PAB".equals(sBankFlagDr)){
							setFcrPS(ps,seqNo,deductDate,mycurrency,"D","R",accountOutNo,cacheSum,"","RCPM11","");//转入
							setFcrPS(ps,seqNo,deductDate,mycurrency,"C","R",accountInNo,cacheSum,"","RCPM11","");//转入
							
			      }else if("SDB".equals(sBankFlagCr)&&"SDB".equals(sBankFlagDr)){
			      	setIcsPS(ps,seqNo,deductDate,mycurrency,"D","R",accountInNo,cacheSum,"转账","","3","1",businesstype,"");//转入
				  	  setIcsPS(ps,seqNo,deductDate,mycurrency,"C","R",accountOutNo,cacheSum,"转账","","3","1",businesstype,"");//转出
			      }else if("SDB".equals(sBankFlagCr)&&"PAB".equals(sBankFlagDr)){
			      	setIcsPS(ps,seqNo,deductDate,mycurrency,"D","R",accountOutNo,cacheSum,"转账","","4","1",businesstype,"");//转入
				  	  setIcsPS(ps,seqNo,deductDate,mycurrency,"C","R",TransCar,cacheSum,"转账","","4","1",businesstype,"");//转出
						  setFcrPS(ps,seqNo,deductDate,mycurrency,"D","R",OtherCar,cacheSum,"","RCPM11","");//转入
			      	setFcrPS(ps,seqNo,deductDate,mycurrency,"C","R",accountInNo,cacheSum,"","RCPM11","");//转出
			      }else if("PAB".equals(sBankFlagCr)&&"SDB".equals(sBankFlagDr)){
			      	setFcrPS(ps,seqNo,deductDate,mycurrency,"D","R",accountOutNo,cacheSum,"","RCPM11","");//转入
						  setFcrPS(ps,seqNo,deductDate,mycurrency,"C","R",OtherCar,cacheSum,"","RCPM11","");//转入
						  setIcsPS(ps,seqNo,deductDate,mycurrency,"D","R",TransCar,cacheSum,"转账","","4","1",businesstype,"");//转入
				  	setIcsPS(ps,seqNo,deductDate,mycurrency,"C","R",accountInNo,cacheSum,"转账","","4","1",businesstype,"");//转出
			      }
	    		}
	    	 // This is a separate if, not an else. A type "20" row always adds four entries: an
	    	 // FCR pair from the out account to OtherCar, and an ICS pair from TransCar to
	    	 // SwitchNote, with an empty ICS tran type.
	    	 if(accountType.equals("20")){
	    		 	//资金监管账户，转入转出借款人账户
	    			String SwitchNote = OrgInfoConfig.getAccountNo(orgId, "0000071", currency, "71");
	    			setFcrPS(ps,seqNo,deductDate,mycurrency,"D","R",accountOutNo,cacheSum,"资金监管","RCPM11","");//转出
	    			setFcrPS(ps,seqNo,deductDate,mycurrency,"C","R",OtherCar,cacheSum,"资金监管","RCPM11","");//转入
	    			setIcsPS(ps,seqNo,deductDate,mycurrency,"D","R",TransCar,cacheSum,"资金监管","","4","1","","");//转入
	    			setIcsPS(ps,seqNo,deductDate,mycurrency,"C","R",SwitchNote,cacheSum,"资金监管","","4","1","","");//转入
	    		}
					 
				}
		
		
			}
		//2.资金转账
			if(obLoanBalance.getBusinessSubType().startsWith("3120")){
	      	String sApplicantType="";
					String sApplicantID="";
					String sCustomerType="";
					String sTrustHoldBankNo="";
					String sTrustBelongFlag = null;
					// For RCPM the applicant is found through the contract's RelativeSerialNo
					// under CBCreditApply; otherwise the contract serial itself is matched under
					// SWContractApply. Only the first row is read, and if none matches both ids
					// stay "".
					if("RCPM".equals(obLoanBalance.getBusinessKind())){
						PreparedStatement psCustomerInfoInput = Conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
								+ " where CI.CustomerID = BA.ApplicantID "
								+ "and BA.Objecttype = 'CBCreditApply' "
								+ "and BA.Objectno = "
								+ " (select RelativeSerialNo from Business_Contract where serialno = ?)"
								+ " and BA.ApplicantType='040'");
						psCustomerInfoInput.setString(1, obLoanBalance.getContractSerialNo());
						ResultSet rsCustomerInfoInput = psCustomerInfoInput.executeQuery();
					      if(rsCustomerInfoInput.next()){
					      	sApplicantID = DataConvert.toString(rsCustomerInfoInput.getString("ApplicantID"));
					      	sCustomerType = DataConvert.toString(rsCustomerInfoInput.getString("CustomerType"));
					      }
					      rsCustomerInfoInput.close();
					      psCustomerInfoInput.close();
					}else{
						PreparedStatement psCustomerInfoInput = Conn.prepareStatement("select BA.ApplicantID as ApplicantID,CI.CustomerType as CustomerType from Business_Applicant BA,Customer_Info CI "
								+ " where CI.CustomerID = BA.ApplicantID "
								+ "and BA.Objecttype = 'SWContractApply' "
								+ " and BA.Objectno = ?" 
								+ " and BA.ApplicantType='040' "
								);
						psCustomerInfoInput.setString(1, obLoanBalance.getContractSerialNo());
						ResultSet rsCustomerInfoInput = psCustomerInfoInput.executeQuery();
						if(rsCustomerInfoInput.next()){
				     	sApplicantID = DataConvert.toString(rsCustomerInfoInput.getString("ApplicantID"));
				     	sCustomerType = DataConvert.toString(rsCustomerInfoInput.getString("CustomerType"));
				    }
						rsCustomerInfoInput.close();
						psCustomerInfoInput.close();
				  }
			    
			    String sScope = "";
			 // 根据客户类型到法人或者个人客户信息表里取出 用于核心的委托存款账户号码
					if(!sCustomerType.startsWith("05")){
						sScope = "PAB";
						sTrustHoldBankNo = DataConvert.toString(queryString(Conn, "select TrustBankNo from Ind_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", sApplicantID));
						if("".equals(sTrustHoldBankNo)){
							throw new Exception("未取到有效的委托存款户，请查看IND_INFO的TrustBankNo是否正常！");
						}
					}else{
						sScope = "SDB";
						sTrustHoldBankNo = DataConvert.toString(queryString(Conn, "select TrustBankNo from Ent_Info where CustomerID = ? and IsUseBankNo = '1' and TrustBankNo is not null", sApplicantID));
						if("".equals(sTrustHoldBankNo)){
							throw new Exception("未取到有效的委托存款户，请查看ENT_INFO的TrustBankNo是否正常！");
						}
					}
		  	//冲销贷款账户
			  if("SDB".equals(sScope)&&"SDB".equals(obLoanBalance.getBankFlag())){
			  	setIcsPS(ps,seqNo,deductDate,currency,"D","R",obLoanBalance.getTrustAccNo(),Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转入
			    setIcsPS(ps,seqNo,deductDate,currency,"C","R",sTrustHoldBankNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转出
			
			    //资产负债账户
			  	setIcsPS(ps,seqNo,deductDate,currency,"D","R",deductAccount,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转入
			    setIcsPS(ps,seqNo,deductDate,currency,"C","R",deducctAccNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转出
			  
			  }else if("PAB".equals(sScope)&&"SDB".equals(obLoanBalance.getBankFlag())){
			   	
			   	// For a PAB customer, the trust accounts are reversed on the FCR side with tran
			   	// type "A016", then the same ICS asset-liability pair as the SDB case follows.
			   	setFcrPS(ps,seqNo,deductDate,currency,"D","R",obLoanBalance.getTrustAccNo(),Math.abs(bill.getPayOverdueCorp()),"冲贷款","A016","");//转入
			    setFcrPS(ps,seqNo,deductDate,currency,"C","R",sTrustHoldBankNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","A016","");//转出
			    
			    setIcsPS(ps,seqNo,deductDate,currency,"D","R",deductAccount,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转入
			    setIcsPS(ps,seqNo,deductDate,currency,"C","R",deducctAccNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转出
			    
					
			  }
  		}else{
  			
  			// Loans outside subtype 3120 get a single ICS pair from the deduct account to the
  			// contract account.
  			setIcsPS(ps,seqNo,deductDate,currency,"D","R",deducctAccNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转入
  			setIcsPS(ps,seqNo,deductDate,currency,"C","R",contractAccNo,Math.abs(bill.getPayOverdueCorp()),"冲贷款","","1","2",businesstype,"");//转出

  		}	
				// Nothing queued by setFcrPS or setIcsPS reaches the table until this batch runs.
				ps.executeBatch();
				dTrans.close();
				psTransAcc.close();
				ps.close();
			
			// The update runs after the batch so every row carries the final totals. For example,
			// one SDB-to-PAB transfer plus an SDB/SDB 3120 reversal gives FCR 2 and ICS 2+4=6, so
			// each row gets "2" and "6", bound as strings.
			ps = Conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = ?,Entry_Num_Ics= ? where seq_no = ? ");
			ps.setString(1, String.valueOf(sFcrNum));
			ps.setString(2, String.valueOf(sIcsNum));
			ps.setString(3, seqNo);
  		ps.execute();
  		ps.close();
  		// Zeroed again so the next call on this instance starts from 1.
  		sFcrNum = 0;
      sIcsNum = 0;
		
		Conn.commit();
		Sqlca.disConnect();
		} catch (Exception e) {
			// On any failure the connection is released and the same exception is rethrown; the
			// commit above is never reached.
			Sqlca.disConnect();
			throw e;
		}
	}
		/**
		 * @param ps
		 * @param seqNo
		 * @param tranDate
		 * @param ccy
		 * @param drCrFlag
		 * @param redFlag
		 * @param cardOrAcctNo
		 * @param tranAmt
		 * @param remark1
		 * @param remark2
		 * @param tranType
		 * @throws Exception
		 */
		private void setFcrPS(PreparedStatement ps,String seqNo,String tranDate,String ccy,String drCrFlag,String redFlag,
				String cardOrAcctNo,double tranAmt,String remark1,String remark2,String tranType) throws Exception
    {
      //fcr拆户交易
      sFcrNum++;
      // The counter is raised before binding, so the first FCR entry gets serial 1. Parameters
      // follow the insert's column order; Entry_Num is left blank for the later update, the
      // SDB-only columns stay blank, and BankFlag is "PAB".
      ps.setString(1, seqNo);
      ps.setString(2, tranType);
      ps.setString(3, tranDate);
      ps.setString(4, ccy);
      ps.setString(5, drCrFlag);
      ps.setString(6, redFlag);
      ps.setString(7, cardOrAcctNo);
      ps.setDouble(8, tranAmt);
      ps.setString(9, remark1);
      ps.setString(10, remark2);
      ps.setString(11, "");
      // Per-channel serial within this seq_no, taken from the shared FCR counter.
      ps.setInt(12, sFcrNum);
      ps.setString(13, "");
      ps.setString(14, "");
      ps.setString(15, "");
      ps.setString(16, "PAB");
      ps.addBatch();
    }
		/**
			 * @param ps
			 * @param seqNo
			 * @param tranDate
			 * @param ccy
			 * @param drCrFlag
			 * @param redFlag
			 * @param cardOrAcctNo
			 * @param tranAmt
			 * @param remark1
			 * @param remark2
			 * @param tranTypeSdb
			 * @param rushSdbFlag   是否冲正
			 * @param tranType
			 * @param kh
			 * @throws Exception
			 */
    private void setIcsPS(PreparedStatement ps,String seqNo,String tranDate,String ccy,String drCrFlag,String redFlag,
    		String cardOrAcctNo,double tranAmt,String remark1,String remark2,String tranTypeSdb,String rushSdbFlag,String tranType,String kh) throws Exception
	    {
    		// Same binding order as setFcrPS, but numbered from the ICS counter, with the SDB
    		// type, reversal flag and kh columns filled and BankFlag set to "SDB"; tranType still
    		// goes to column tran_type.
    		sIcsNum++;
        ps.setString(1, seqNo);
        ps.setString(2, tranType);
        ps.setString(3, tranDate);
        ps.setString(4, ccy);
        ps.setString(5, drCrFlag);
        ps.setString(6, redFlag);
        ps.setString(7, cardOrAcctNo);
        ps.setDouble(8, tranAmt);
        ps.setString(9, remark1);
        ps.setString(10, remark2);
        ps.setString(11,"");
        ps.setInt(12, sIcsNum);
        ps.setString(13, tranTypeSdb);
        ps.setString(14, rushSdbFlag);
        ps.setString(15,kh);
        ps.setString(16, "SDB");
        ps.addBatch();
	    }
    /**
     * Returns the first column of the first row, or null when no row matches; callers wrap the
     * result in DataConvert.toString and test it against "". The statement is closed in finally
     * even when the query throws.
     */
    private String queryString(Connection conn, String sql, String param) throws Exception
    {
        PreparedStatement pstmt = conn.prepareStatement(sql);
        try {
            pstmt.setString(1, param);
            ResultSet rs = pstmt.executeQuery();
            String value = null;
            if(rs.next()){
                value = rs.getString(1);
            }
            rs.close();
            return value;
        } finally {
            pstmt.close();
        }
    }
    /* (non-Javadoc)
     * @see com.velvora.account.write.WriteAccount#HandTransScheduler(com.velvora.account.write.LoanObject, java.sql.Connection)
     * 手动执行数据传输
     */
    @Override
    public void HandTransScheduler(LoanObject loanObject,Connection Conn) throws Exception{
    	BackBill bill =  (BackBill) loanObject;
    	// The business date stored here is the one ReadyEntryData later writes as tran_date, so
    	// this call has to come first for the entries to carry a date.
    	deductDate = SystemConfig.getBusinessDate(Conn);//处理日期
    	// Passes the fixed code "5001", the bill number and that date to TransScheduler on the
    	// caller's connection.
    	new TransScheduler(Conn).HandTransScheduler("5001", bill.getBillNo(), deductDate);
    }

}

/*
 * Builds the accounting entry rows for one loan disbursement in ENTRY_ARRAY_400, keyed by the
 * put-out's transaction serial number. ReadyEntryData first deletes any rows under that key. It
 * then queues debit/credit pairs through setFcrPS and setIcsPS for stamp tax, principal, contract
 * fees and transfer accounts, runs the batch, stamps the per-side totals onto the rows and
 * commits. The two helpers share the counters sFcrNum and sIcsNum, which number rows within each
 * side and must be reset at the start of every run. HandTransScheduler passes the put-out to two
 * other classes on the caller's connection.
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
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 类描述：贷款发放时的会计实现类
 */
public class PutOutAccSDB extends WriteAccount {
	/**
     * 本行入账笔数
     */
	private int sFcrNum = 0;
	/**
	 * 他行入账往来笔数
	 */
	private int sIcsNum = 0;
	double sAheadSum = 0;
	String dNormalbalance = "";
	String sPutOutNo="";

	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BusinessPutOut bPutOut = (BusinessPutOut) loanObject;
		
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		// Despite its name, businessDate holds the transaction serial number; it is the seq_no key
		// for the delete, the inserts and the count update alike.
		String businessDate = bPutOut.getTransSerialNo();
		String transDate = bPutOut.getPutOutDate();
		String currency = bPutOut.getCurrency();
		String deDuctAccNo = "";
		String putOutCardID = "";
		// For business kind "SWPM" the customer-side account is the put-out card; for every other
		// kind it is the deduction account.
		if("SWPM".equals(bPutOut.getBusinessKind())){
			putOutCardID = bPutOut.getPutOutCardID();
		}else{
			putOutCardID = bPutOut.getDeDuctAccNo();
		}
		AcctFeeInfo afi = new AcctFeeInfo();
		try {				
			//获取机构相关的核心账号信息
			String sOperateOrgID = bPutOut.getOperateOrgID();
			String sPurposeType = bPutOut.getPurposeType();
			// The interest and fine accounts below serve as intermediate legs when a transfer
			// crosses between the "SDB" and "PAB" sides.
			String sLoanAccNo =    OrgInfoConfig.getAccountNo(sOperateOrgID, "0000011", bPutOut.getCurrency(), "11");
			String sInterestAccNo =    OrgInfoConfig.getGjjNo(sOperateOrgID, "0000012", bPutOut.getCurrency(), "12");
			String sFineAccNo = 	    OrgInfoConfig.getGjjNo(sOperateOrgID, "0000013", bPutOut.getCurrency(), "13");
			
			//生成入账数组存储
			PreparedStatement ps_Delete = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps_Delete.setString(1, businessDate);
			ps_Delete.execute();
			ps_Delete.close();		
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "
					+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,Tran_Type_Sdb,KH,BankFlag,OTHERNAME,OTHERRAC) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			// The counters are instance fields, so they are reset here; otherwise numbering would
			// carry over from a previous call on the same object.
			sFcrNum = 0;
			sIcsNum = 0;


			//交易印花税放款
			if(bPutOut.getStampTax()>0.0){
				String sStampTaxSumAccNo = OrgInfoConfig.getAccountNo(sOperateOrgID, "2651102", bPutOut.getCurrency(), "81");
				setIcsPS(ps, businessDate, transDate, currency, "D", "B", putOutCardID, bPutOut.getStampTax(), "代扣印花税", "","2",sPurposeType, "", "", "");
				setIcsPS(ps, businessDate, transDate, currency, "C", "B",sStampTaxSumAccNo,bPutOut.getStampTax(), "代扣印花税", "","2",sPurposeType, "", "", "");
		    }
			//贷款放款
			setIcsPS(ps, businessDate, transDate, currency, "D", "B", sLoanAccNo, bPutOut.getBusinessSum(), "贷款发放", "","1",sPurposeType, "", "", "");
			setIcsPS(ps, businessDate, transDate, currency, "C", "B",putOutCardID,bPutOut.getBusinessSum(), "贷款发放", "","1",sPurposeType, "", "", "");
			
			
			
			
			//合同费用收取
			PreparedStatement psAcctFeeInfo = conn.prepareStatement("select SerialNo,FeeAccountNo,FeeType,getItemName('LoanFeeType', FeeType) as FeeTypeName,Bankflag from Acct_Fee_Info "
				    + " where objectNo = ? and objectType = 'SWPutOutApply' ");
			psAcctFeeInfo.setString(1, bPutOut.getSerialNo());
			ResultSet rsAcctFeeInfo = psAcctFeeInfo.executeQuery();
			while(rsAcctFeeInfo.next()){
				String sSerialNo           = DataConvert.toString(rsAcctFeeInfo.getString("SerialNo"));
				String sFeeAccountNo       = DataConvert.toString(rsAcctFeeInfo.getString("FeeAccountNo"));
				String sFeeTypeName        = DataConvert.toString(rsAcctFeeInfo.getString("FeeTypeName"));
				String sBankFlag           = DataConvert.toString(rsAcctFeeInfo.getString("Bankflag"));
				double dOarShouldRepaySum = afi.CalFeeBalance(sSerialNo,bPutOut.getBusinessSum(), conn);
				if(dOarShouldRepaySum>0){
					if("PAB".equals(sBankFlag)){
						
						setFcrPS(ps, businessDate, transDate, currency, "D", "B", sFeeAccountNo, dOarShouldRepaySum, "收取"+sFeeTypeName, "RCPM03","");
						setFcrPS(ps, businessDate, transDate, currency, "C", "B",sLoanAccNo, dOarShouldRepaySum, "收取"+sFeeTypeName, "RCPM03","");
					}else{
						setIcsPS(ps, businessDate, transDate, currency, "D", "B", sFeeAccountNo, dOarShouldRepaySum, sFeeTypeName, "", "2",sPurposeType, "", "", "");
						setIcsPS(ps, businessDate, transDate, currency, "C", "B",sLoanAccNo, dOarShouldRepaySum, sFeeTypeName, "", "2",sPurposeType, "", "", "");
					}
				}
			}
			rsAcctFeeInfo.close();
			psAcctFeeInfo.close();
			
			
			double sControlSum1 = 0.0; 
			String sSerialNo1 = "";
			String sFeeAccountNo1 = "";
			String sFeeTypeName1 = "";
			String sBankFlag1 = "";
			
			//发放账号体系分录
			PreparedStatement psPutOutAccount = conn.prepareStatement(" select * from PutOut_Account where RelativeSerialNo = ? ");
			psPutOutAccount.setString(1, bPutOut.getSerialNo());
			ResultSet rsPutOutAccount = psPutOutAccount.executeQuery();
			while(rsPutOutAccount.next()){
				String sAccountType = rsPutOutAccount.getString("AccountType");		
				String sCurrency = rsPutOutAccount.getString("Currency");	
				String sAccountInNo = rsPutOutAccount.getString("AccountInNo");
				String sAccountOutNo = rsPutOutAccount.getString("AccountOutNo");
				double dSum = rsPutOutAccount.getDouble("Sum");
				String sAccountInFlag = DataConvert.toString(rsPutOutAccount.getString("AccountInFlag"));
				String sAccountOutFlag = DataConvert.toString(rsPutOutAccount.getString("AccountOutFlag"));
				String sSerialNo = DataConvert.toString(rsPutOutAccount.getString("SerialNo"));
				
				String sBankFlagIn = DataConvert.toString(rsPutOutAccount.getString("BankFlagIn"));
				String sBankFlagOut = DataConvert.toString(rsPutOutAccount.getString("BankFlagOut"));
				
				// Only rows with both the in flag and the out flag set to "1" produce entries; all
				// other rows are read and ignored.
				if(sAccountInFlag.equals("1") && sAccountOutFlag.equals("1")){
					if(sAccountType.equals("03")){
						//顾客转账
						String msg1 = getMsg1(bPutOut.getOperateOrgID(),bPutOut.getCustomerName());
						
						// A serial number starting with "KH" writes a direct type "4" pair with
						// the KH flag "Y", whatever the bank flags are.
						if(sSerialNo.startsWith("KH")){
							setIcsPS(ps, businessDate, transDate, sCurrency, "D", "B", sAccountOutNo , dSum, msg1, "", "4",sPurposeType, "Y", "", "");
							setIcsPS(ps, businessDate, transDate, sCurrency, "C", "B", sAccountInNo, dSum, msg1, "", "4",sPurposeType, "Y", "", "");
						}
						else{
							// With both sides "SDB" a direct type "3" pair is written. Each mixed
							// case writes four legs, two on each side, bridged through sFineAccNo
							// and sInterestAccNo. Any other flag combination writes nothing.
							if("SDB".equals(sBankFlagOut)&&"SDB".equals(sBankFlagIn)){
								setIcsPS(ps, businessDate, transDate, sCurrency, "D", "B", sAccountOutNo , dSum, msg1, "", "3",sPurposeType, "", "", "");
								setIcsPS(ps, businessDate, transDate, sCurrency, "C", "B", sAccountInNo, dSum, msg1, "", "3",sPurposeType, "", "", "");
							}else if("SDB".equals(sBankFlagOut)&&"PAB".equals(sBankFlagIn)){
								setIcsPS(ps, businessDate, transDate, sCurrency, "D", "B", sAccountOutNo , dSum, msg1, "", "4","", "", "", "");
								setIcsPS(ps, businessDate, transDate, sCurrency, "C", "B", sFineAccNo, dSum, msg1, "", "4","", "", "", "");
								setFcrPS(ps, businessDate, transDate, sCurrency, "D", "B", sInterestAccNo, dSum, msg1, "RCPM11","");
								setFcrPS(ps, businessDate, transDate, sCurrency, "C", "B", sAccountInNo, dSum, msg1, "RCPM11","");
							}else if("PAB".equals(sBankFlagOut)&&"SDB".equals(sBankFlagIn)){
								setFcrPS(ps, businessDate, transDate, sCurrency, "D", "B", sAccountOutNo, dSum, msg1, "RCPM11","");
								setFcrPS(ps, businessDate, transDate, sCurrency, "C", "B", sInterestAccNo , dSum, msg1, "RCPM11","");
								setIcsPS(ps, businessDate, transDate, sCurrency, "D", "B", sFineAccNo, dSum, msg1, "", "4","", "", bPutOut.getCustomerName() , sAccountOutNo);
								setIcsPS(ps, businessDate, transDate, sCurrency, "C", "B", sAccountInNo, dSum, msg1, "", "4","", "", bPutOut.getCustomerName() , sAccountOutNo);
							}
						}
					}
					// Account type "20" always writes four legs: a "PAB" pair from the out account
					// to the interest account, then an "SDB" pair from the fine account to a
					// suspense account. Types other than "03" and "20" produce no entries.
					if(sAccountType.equals("20")){
						//他行转账
						String msg1 = getMsg1(bPutOut.getOperateOrgID(),bPutOut.getCustomerName());
						
						String sSuspenseAccNo = OrgInfoConfig.getAccountNo(sOperateOrgID, "0000071", bPutOut.getCurrency(), "71");
						setFcrPS(ps, businessDate, transDate, sCurrency, "D", "B", sAccountOutNo ,dSum, msg1, "RCPM11","");
						setFcrPS(ps, businessDate, transDate, sCurrency, "C", "B", sInterestAccNo,   dSum, msg1, "RCPM11","");
						
						setIcsPS(ps, businessDate, transDate, sCurrency, "D", "B", sFineAccNo, dSum, msg1, "", "4","", "", bPutOut.getCustomerName() , sAccountOutNo);
						setIcsPS(ps, businessDate, transDate, sCurrency, "C", "B", sSuspenseAccNo,dSum, msg1, "", "4","", "", bPutOut.getCustomerName() , sAccountOutNo);
					}
				}
			}

			// All queued rows are sent in one batch, after both result sets have been fully read.
			ps.executeBatch();
			rsPutOutAccount.close();
			psPutOutAccount.close();
			ps.close();
			// The totals are concatenated into the SQL, and every row under this key receives the
			// same values. For example, stamp tax plus principal plus one non-"PAB" fee gives
			// Entry_Num 0 and Entry_Num_Ics 6.
			PreparedStatement ps_Update = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			ps_Update.setString(1, businessDate);
			ps_Update.execute();
			ps_Update.close();
				
			sFcrNum = 0;
			sIcsNum = 0;

			// The delete, the inserts and the update commit together; any exception rolls them
			// back, disconnects and rethrows.
			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			conn.rollback();
			sqlca.disConnect();
			throw e;
		}		
	}
	
	/**
	 * Each call takes the next sFcrNum as Entry_Serial_No and writes tran_type "1", bank flag
	 * "PAB" and an empty Tran_Type_Sdb. Entry_Num stays empty until the count update at the end of
	 * ReadyEntryData.
	 */
	private void setFcrPS(PreparedStatement ps, String sTranSerialNo,String sTransDate,String sCurrency,String sDRCRFlag,String sRedSinalFlag,
			String AcctNo,double dSum,String sRemark1,String sRemark2,String KH)throws Exception{
		sFcrNum += 1;
		ps.setString(1, sTranSerialNo);
		ps.setString(2, "1");
		ps.setString(3, sTransDate);		
		ps.setString(4, sCurrency);
		ps.setString(5, sDRCRFlag);
		ps.setString(6, sRedSinalFlag);
		ps.setString(7, AcctNo);
		ps.setDouble(8, dSum);
		ps.setString(9, sRemark1);
		ps.setString(10, sRemark2);
		ps.setString(11, "");
		ps.setInt(12,sFcrNum);
		ps.setString(13, "");
		ps.setString(14, KH);
	    ps.setString(15, "PAB");
	    ps.setString(16, "");
	    ps.setString(17, "");
		ps.addBatch();
	}
	/**
	 * 
	 * 方法描述：  
	 * 参数：fcrps
	 * 参数：sOtherRac 对方账号
	 * 参数：sOtherName 对方名称
	 * 参数：TranTypeSdb 写入Tran_Type_Sdb
	 * 参数：sTranType 写入tran_type
	 * 参数：sKH KH标志，KH流水传Y
	 * 异常描述：
	 */
	private void setIcsPS(PreparedStatement fcrps,String businessDate,String dPutOutDate,String sCurrency,String sDRFlag,String sTranSerialType,
			String sAccNo,double dSum,String sRemark1,String sRemark2,String TranTypeSdb,String sTranType,String sKH,String sOtherName,String sOtherRac)throws Exception{
		
		// The "SDB" numbering runs separately from the "PAB" numbering, so rows from the two sides
		// can share an Entry_Serial_No and are told apart by BankFlag.
		sIcsNum = sIcsNum + 1;

		fcrps.setString(1, businessDate);
		fcrps.setString(2, sTranType);
		fcrps.setString(3, dPutOutDate);		
		fcrps.setString(4, sCurrency);
		fcrps.setString(5, sDRFlag);
		fcrps.setString(6, sTranSerialType);
		fcrps.setString(7, sAccNo);
		fcrps.setDouble(8, dSum);
		fcrps.setString(9, sRemark1);
		fcrps.setString(10, sRemark2);
		fcrps.setString(11, "");
		fcrps.setInt(12,sIcsNum);
		fcrps.setString(13, TranTypeSdb);
		fcrps.setString(14, sKH);
		fcrps.setString(15, "SDB");
		fcrps.setString(16, sOtherName);
		fcrps.setString(17, sOtherRac);
		fcrps.addBatch();
	}

	/**
	 * Both delegates get the caller's connection, and nothing is committed here.
	 */
	@Override
	public void HandTransScheduler(LoanObject loanObject,
			Connection connection) throws Exception {
		BusinessPutOut bPutOut = (BusinessPutOut) loanObject;
		new GetPutOutData().PutOutAccSelf(bPutOut, connection);
		new TransFareSW().FareRepayAcc(bPutOut, "SWPutOutApply", connection);
	}
	/**
	 * Builds a remark from a fixed prefix, at most six characters of the org ID and as much of the
	 * customer name as fits a weighted length of 20.
	 */
	private String getMsg1(String sOrg,String sCustomerName){
		// Null inputs are treated as empty strings, so an empty name yields just the prefix plus
		// the org part.
		if(null == sOrg) sOrg = "";
		if(null == sCustomerName) sCustomerName = "";
		//信息类型
        String msg1Type = "";
        String msg1 = "";
		
		String sSubOrg = "";
		if(sOrg.length()>6){
			sSubOrg = sOrg.substring(0, 6);
		}else{
			sSubOrg = sOrg;
		}
		
		String sOrgMsg = "平安" + sSubOrg;
		// The fixed two-character prefix counts as 4, the same weight of 2 per character that the
		// loop gives non-word characters.
		int sOrgNum = 4 + sSubOrg.length();

        String customerName = sCustomerName;
        StringBuffer sb = new StringBuffer(sOrgMsg);
        int count = 0;
        // 非空白非单词字符按2个长度计，总长度不超过20
        for (int i = 0; i < customerName.length(); i++) {
            char s = customerName.charAt(i);
            // Without a Unicode flag, \w matches only ASCII word characters, so CJK characters
            // count 2. Example: org "12345678" gives the sub-org "123456" and a budget of 20 - 10
            // = 10, so five CJK characters fit and the sixth reaches 12 and stops the loop.
            if (String.valueOf(s).matches("[^\\s^\\w]")) {
                count += 2;
            } else {
                count += 1;
            }
            // The check runs before the append, so the character that overflows the budget is
            // dropped along with everything after it.
            if (count > 20 - sOrgNum){
            	break;
            }
            sb.append(s);
        }
        msg1 = sb.toString();
		
		return msg1;
	}
}

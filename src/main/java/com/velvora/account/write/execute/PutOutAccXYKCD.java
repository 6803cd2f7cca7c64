/*
 * Builds the ledger entry rows for a loan put-out, writes them to ENTRY_ARRAY_400 under the
 * put-out's transaction serial number, stamps the row count on every row and commits.
 * ReadyEntryData first clears earlier rows for that serial. It then queues debit/credit pairs
 * through setPS, runs the batch and then the count update, in that order. setPS and ReadyEntryData
 * share the entryNum counter. getMsg1 builds the width-limited remark for transfer rows read from
 * PutOut_Account, and HandTransScheduler passes the put-out and the caller's connection to
 * GetPutOutData.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.OCIConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PutOutAccXYKCD extends WriteAccount{
	
	/**
	 * Rows queued in the current ReadyEntryData call. setPS increments it and binds it as each
	 * row's Entry_Serial_No, and ReadyEntryData resets it before and after, so concurrent calls on
	 * one instance would interleave it.
	 */
	private int entryNum=0;
	/**
	 * Nothing in this class changes this from 0, so Entry_Num_Ics is always written as 0.
	 */
	private int icsNum=0;
	
	@Override
	public void ReadyEntryData(LoanObject accountObj)throws Exception{
		BusinessPutOut putOut = (BusinessPutOut) accountObj;
		// This method opens its own Transaction and commits and disconnects it itself; the
		// caller's connection is not involved.
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		
		String transSerialNo = putOut.getTransSerialNo();
		// The entry date is the system business date, not the put-out date.
		String date = SystemConfig.getBusinessDate(conn);
		String currency = putOut.getCurrency();
		
		String sAccountNo;    //转账账号(DD)
		String loanAccountNo; //放款账号
		
		try{
			String sqlDel = null;
			String orgID = putOut.getOperateOrgID();
			sAccountNo = OrgInfoConfig.getAccountNo(orgID, "4040203", putOut.getCurrency(), "10");//(DD)
			loanAccountNo = OrgInfoConfig.getCreditAccNo(orgID, "4080501", currency, "60");
			
			// Clearing rows with this seq_no first lets the method be rerun for the same
			// transaction without duplicating entries.
			sqlDel = " delete from ENTRY_ARRAY_400 where seq_no = ? ";//删除之前的
			PreparedStatement psDel = conn.prepareStatement(sqlDel);
			psDel.setString(1, transSerialNo);
			psDel.execute();
			psDel.close();
			
			String sql = " insert into ENTRY_ARRAY_400"+
			"(  "+
			"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,KH,BankFlag"+
			")  "+
			"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement ps = conn.prepareStatement(sql);
			
			// Reset so Entry_Serial_No starts at 1 for this transaction.
			entryNum = 0;
			// The stamp tax pair is written only when the ESB flag is "0" and the stamp tax is
			// positive.
			if("0".equals(OCIConfig.getAS400EsbFlag())){
				/**
				 * 代收印花税
				 */
				if(putOut.getStampTax()>0){
					String stampTaxAccountNo = OrgInfoConfig.getAccountNo(orgID, "265103041", putOut.getCurrency(), "80");
					setPS(ps,transSerialNo,date,currency,"D","B",loanAccountNo,putOut.getStampTax(),
								"代扣印花税","RCPM07","");
					setPS(ps,transSerialNo,date,currency,"C","B",stampTaxAccountNo,putOut.getStampTax(),
								"代扣印花税","RCPM07","");
				}
			}
			
			// The principal pair is always written with the same amount on both sides, so each
			// pair nets to zero.
			setPS(ps,transSerialNo,date,currency,"D","B",sAccountNo,putOut.getBusinessSum(),
							"本金发放","RCPM02","");
			setPS(ps,transSerialNo,date,currency,"C","B",loanAccountNo,putOut.getBusinessSum(),
							"本金发放","RCPM02","");
			
			// Commission debits the loan account and credits the transfer account; the back-fee
			// pair below runs the opposite way under the same RCPM03 code.
			if(putOut.getCommissionFee()>0){
				setPS(ps,transSerialNo,date,currency,"D","B",loanAccountNo,putOut.getCommissionFee(),
						"收取回佣","RCPM03","");
				setPS(ps,transSerialNo,date,currency,"C","B",sAccountNo,putOut.getCommissionFee(),
						"收取回佣","RCPM03","");
			}
			
			if(putOut.getBackFee()>0){
				setPS(ps,transSerialNo,date,currency,"D","B",sAccountNo,putOut.getBackFee(),
						"返还返利","RCPM03","");
				setPS(ps,transSerialNo,date,currency,"C","B",loanAccountNo,putOut.getBackFee(),
						"返还返利","RCPM03","");
			}
			
			double breachAccount=0.0;
			String feeType1="";
			String feeName1="";
			String feeType2="";
			String feeName2="";
			
			String sql1 = " select * from PutOut_Account where RelativeSerialNo = ? ";
			PreparedStatement ps1 = conn.prepareStatement(sql1);
			ps1.setString(1, putOut.getSerialNo());
			ResultSet rs1 = ps1.executeQuery();
			// A row produces a pair only when AccountInFlag and AccountOutFlag are both "1" and
			// AccountType is "03". That pair debits AccountOutNo and credits AccountInNo in the
			// row's own currency.
			while(rs1.next()){
				String actType = DataConvert.toString(rs1.getString("AccountType"));
				String cur = DataConvert.toString(rs1.getString("Currency"));
				String actInNo = DataConvert.toString(rs1.getString("AccountInNo"));
				String actOutNo = DataConvert.toString(rs1.getString("AccountOutNo"));
				double sum = rs1.getDouble("Sum");
				String flagIn = DataConvert.toString(rs1.getString("AccountInFlag"));
				String accountOutFlag = DataConvert.toString(rs1.getString("AccountOutFlag"));
				String KH = DataConvert.toString(rs1.getString("SerialNo"));
				if(flagIn.equals("1")&&accountOutFlag.equals("1")&&actType.equals("03")){
					String Msg1=getMsg1(putOut.getOperateOrgID(),putOut.getCustomerName());
					// The KH column is "Y" when the row's SerialNo starts with "KH", and empty
					// otherwise.
					if(KH.startsWith("KH")){
						setPS(ps,transSerialNo,date,cur,"D","B",actOutNo,sum,Msg1,"RCPM11","Y");
						setPS(ps,transSerialNo,date,cur,"C","B",actInNo,sum,Msg1,"RCPM11","Y");
					}else{
						setPS(ps,transSerialNo,date,cur,"D","B",actOutNo,sum,Msg1,"RCPM11","");
						setPS(ps,transSerialNo,date,cur,"C","B",actInNo,sum,Msg1,"RCPM11","");
					}
				}
			}
			rs1.close();
			ps1.close();
			
			// The batch runs only after all pairs are queued, so entryNum now holds the total. For
			// example, principal plus commission gives 4.
			ps.executeBatch();
			ps.close();
			
			// Writes that total onto every row of this seq_no; the count is concatenated into the
			// SQL as a quoted number.
			String sqlUpd = " update ENTRY_ARRAY_400 set Entry_Num = '"+entryNum+"',Entry_Num_Ics='"+icsNum+"' where seq_no = ? ";
			PreparedStatement psUpd = conn.prepareStatement(sqlUpd);
			psUpd.setString(1, transSerialNo);
			psUpd.execute();
			psUpd.close();
			
			entryNum = 0;
			//提交
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			// The connection is disconnected on failure too; the exception is rethrown without a
			// commit.
			Sqlca.disConnect();
			throw e;
		}
		
	}
	
	public void CapitalPayOut(LoanObject accountObj)throws Exception{
		
	}
	
	/**
	 * Binds one row and adds it to the batch without executing it. tran_type is always "1",
	 * Entry_Num is left empty until the later update, and BankFlag is fixed.
	 */
	private void setPS(PreparedStatement ps,String seqNo,String tranDate,String ccy,String drcr,String redFlag,String card_or_acct,
							double tranAmt,String remark1,String remark2,String kh)
	throws Exception{
		entryNum++;
		ps.setString(1,seqNo);
		ps.setString(2,"1");
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcr);
		ps.setString(6,redFlag);
		ps.setString(7,card_or_acct);
		ps.setDouble(8,tranAmt);
		ps.setString(9,remark1);
		ps.setString(10,remark2);
		ps.setString(11,"");
		ps.setInt(12, entryNum);
		ps.setString(13,kh);
		ps.setString(14,"PAB");
		ps.addBatch();
	}
	
	 @Override
	 public void HandTransScheduler(LoanObject loanObject,Connection conn) throws Exception{
		 BusinessPutOut putOut = (BusinessPutOut)loanObject;
		 GetPutOutData getPutOutData=new GetPutOutData();
		 getPutOutData.PutOutAccSelf(putOut, conn);
	 }
	
	 
	 /**
	  * Builds a remark from a fixed two-character prefix, the first six characters of the org ID
	  * and as much of the customer name as fits a width of 20, counting the prefix as 4. A null
	  * org or name is treated as empty.
	  */
	 private String getMsg1(String operateOrgID,String name){
			if (operateOrgID==null) operateOrgID="";
			if (name==null) name="";
			
			String msg1 = "";
			String msg2 = "";
			String shortOrg = "";
			if(operateOrgID.length()>6){//部分支行机构代码超过6位
				shortOrg = operateOrgID.substring(0,6);
			}else{
				shortOrg = operateOrgID;
			}
			msg1 = "平安"+shortOrg;
			int len = 4+shortOrg.length();
			msg2 = name;
			StringBuffer buff = new StringBuffer(msg1);;
	
			char   ch; 
			int currentLen = 0;
			for(int i=0;i<msg2.length();i++){
				ch = msg2.charAt(i);
				// A character that is neither whitespace nor a word character, such as a CJK
				// character, counts as width 2; letters, digits, underscore and space count as 1.
				if(String.valueOf(ch).matches("[^\\s^\\w]")){
					currentLen =currentLen+2;
				}else{
					currentLen = currentLen+1;
				}
				// Example: org "12345678" gives shortOrg "123456", so len is 10 and the budget is
				// 10. A name of six CJK characters keeps five (width 10), because the sixth would
				// reach 12.
				if(currentLen>20-len){//切割长度为20
					break;
				}else{
					buff.append(ch);
				}
			}
			
			msg1= buff.toString();
			return msg1;
		}
	
}

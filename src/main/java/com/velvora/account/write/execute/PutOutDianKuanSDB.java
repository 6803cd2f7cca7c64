/*
 * Writes a two-row advance entry into ENTRY_ARRAY_400 for a put-out's transaction serial: a debit
 * to an org account and a credit to the put-out card ID. Unlike the other writers, it binds the
 * purpose type as tran_type, fills BankFlag and Tran_Type_Sdb, and stores the row total in
 * Entry_Num_Ics. ReadyEntryData clears, batches, executes, updates the count and commits, sharing
 * entryNum with setPS. HandTransScheduler runs a pay-off only for one exact subtype before the
 * advance-data step.
 */
package com.velvora.account.write.execute;

import com.velvora.account.Deal.GetPutOutDianKuanData;
import com.velvora.account.Deal.TransPayOff;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class PutOutDianKuanSDB extends WriteAccount {
	
	/**
	 * Counts rows queued by setPS and becomes each row's Entry_Serial_No; it is reset at the start
	 * and end of ReadyEntryData.
	 */
	private  int entryNum = 0;
	/**
	 * Never changed from 0, so Entry_Num ends up 0 after the update below.
	 */
	private  int fcrNum = 0;
	@Override
	public void ReadyEntryData(LoanObject accountObj)throws Exception{
		BusinessPutOut putOut = (BusinessPutOut) accountObj;
		Transaction Sqlca = StringTools.getSqlca();
		Connection conn = Sqlca.conn;
		
		String transSerialNo = putOut.getTransSerialNo();
		
		String sAccountNo;    //转账账号(DD)
		
		try{
			String sqlDel = null;
			String date = putOut.getPutOutDate();
			String currency = putOut.getCurrency();
			String orgID = putOut.getOperateOrgID();
			String customerNo=putOut.getPutOutCardID();
			// The purpose type is passed on as the tran_type of both rows.
			String cashFlag= putOut.getPurposeType();
			sAccountNo = OrgInfoConfig.getAccountNo(orgID, "0000011", putOut.getCurrency(), "11");
			
			// Deleting earlier rows for this serial lets a rerun replace them.
			sqlDel = " delete from ENTRY_ARRAY_400 where seq_no = ? ";//删除之前的
			PreparedStatement psDel = conn.prepareStatement(sqlDel);
			psDel.setString(1, transSerialNo);
			psDel.execute();
			psDel.close();
			
			String sql = " insert into ENTRY_ARRAY_400"+
			"(  "+
			"seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag,Tran_Type_Sdb"+
			")  "+
			"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
			PreparedStatement ps = conn.prepareStatement(sql);
			
			entryNum = 0;
			
			// The last two arguments map to setPS's SDB0 and transCode, so Tran_Type_Sdb gets "2"
			// and tran_type gets cashFlag.
			setPS(ps,transSerialNo,date,currency,"D","B",sAccountNo,putOut.getBusinessSum(),
							"表外垫款","","2",cashFlag);
			setPS(ps,transSerialNo,date,currency,"C","B",customerNo,putOut.getBusinessSum(),
							"表外垫款","","2",cashFlag);
			
			ps.executeBatch();
			ps.close();
				
			// With one pair queued, this writes 2 into Entry_Num_Ics and 0 into Entry_Num for
			// every row of the serial.
			String sqlUpd = " update ENTRY_ARRAY_400 set Entry_Num_Ics = '"+entryNum+"',Entry_Num ='"+fcrNum+"' where seq_no = ? ";
			PreparedStatement psUpd = conn.prepareStatement(sqlUpd);
			psUpd.setString(1, transSerialNo);
			psUpd.execute();
			psUpd.close();
						
			this.entryNum = 0;
			//提交
			conn.commit();
			Sqlca.disConnect();
		}catch(Exception e){
			// Disconnects on failure too and rethrows without a commit.
			Sqlca.disConnect();
			throw e;
		}
	}
	
	@Override
	public void HandTransScheduler(LoanObject accountObj,Connection conn) throws Exception {
		BusinessPutOut putOut =(BusinessPutOut)accountObj;
	    // The pay-off runs only when the subtype is exactly "3130030"; a null subtype throws
	    // NullPointerException.
	    if (putOut.getBusinessSubType().equals("3130030")){
			TransPayOff p = new TransPayOff();
			p.PutOutPayAcc("2011",putOut.getRelativeSerialNo(),putOut.getPutOutDate(),conn);
	    }
		GetPutOutDianKuanData dkData = new GetPutOutDianKuanData();
		dkData.PutOutDianKuan(putOut,conn);
	}
		
	/**
	 * Entry_Num is bound as integer 0 here, the bank flag column is fixed, and transCode fills
	 * tran_type.
	 */
	private  void setPS(PreparedStatement ps,String seqNo,String tranDate,String ccy,String drcr,String redFlag,String card_or_acct,
			double tranAmt,String remark1,String remark2,String SDB0,String transCode)
	throws Exception{
		entryNum++;
		ps.setString(1,seqNo);
		ps.setString(2,transCode);
		ps.setString(3,tranDate);
		ps.setString(4,ccy);
		ps.setString(5,drcr);
		ps.setString(6,redFlag);
		ps.setString(7,card_or_acct);
		ps.setDouble(8,tranAmt);
		ps.setString(9,remark1);
		ps.setString(10,remark2);
		ps.setInt(11,0);
		ps.setInt(12, entryNum);
		ps.setString(13,"SDB");
		ps.setString(14,SDB0);
		ps.addBatch();
	}
	
	/**
	 * Builds a remark from a fixed prefix, up to six org-ID characters and the name, within a
	 * width of 20. Example: an empty org gives len 4 and a budget of 16, so a ten-character CJK
	 * name keeps eight.
	 */
	private String getMsg1(String operateOrgID,String name){
		if (operateOrgID==null) operateOrgID="";
		if (name==null) name="";
		
		String msg1 = "";
		String msg2 = "";
		String shortOrg = "";
		if(operateOrgID.length()>6){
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
			// Width is two for characters that are neither whitespace nor word characters, and one
			// otherwise.
			if(String.valueOf(ch).matches("[^\\s^\\w]")){
				currentLen =currentLen+2;
			}else{
				currentLen = currentLen+1;
			}
			if(currentLen>20-len){
				break;
			}else{
				buff.append(ch);
			}
		}
		
		msg1= buff.toString();
		return msg1;
	}
}

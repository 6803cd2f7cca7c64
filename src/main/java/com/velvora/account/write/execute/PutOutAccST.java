/*
 * Writes the stamp-tax entries for a loan disbursement into ENTRY_ARRAY_400, keyed by the
 * transaction serial number. ReadyEntryData deletes old rows for that key, queues a debit/credit
 * pair through setPS when stamp tax is positive, runs the batch, writes the entry counts and
 * commits. HandTransScheduler copies the stamp tax onto the contract through UpdateContractDB,
 * using the caller's connection. Nothing here increments sIcsNum, so Entry_Num_Ics is always
 * written as 0.
 */
package com.velvora.account.write.execute;

import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.account.write.LoanObject;
import com.velvora.account.write.WriteAccount;
import com.velvora.are.sql.Transaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 类描述：贷款发放时的会计实现类
 * 
 */
public class PutOutAccST extends WriteAccount {
	/**
     * 本行入账笔数
     */
	private int sFcrNum = 0;
	/**
	 * 他行入账往来笔数
	 */
	private int sIcsNum = 0;

	@Override
	public void HandTransScheduler(LoanObject loanObject, Connection connection) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loanObject;
		UpdateContractDB(businessPutOut, connection);
	}
	
	@Override
	public void ReadyEntryData(LoanObject loanObject) throws Exception {
		BusinessPutOut businessPutOut = (BusinessPutOut) loanObject;
		Transaction sqlca = StringTools.getSqlca();
		Connection conn = sqlca.conn;
		String transSerialNo = businessPutOut.getTransSerialNo();
		try {		
			//生成入账数组存储
			String businessDate = SystemConfig.getBusinessDate(conn);
			String currency = businessPutOut.getCurrency();
			String deDuctAccNo = businessPutOut.getDeDuctAccNo();
			String accNo=   OrgInfoConfig.getAccountNo(businessPutOut.getOperateOrgID(), "265103041", businessPutOut.getCurrency(), "80");
			
			PreparedStatement ps_Delete = conn.prepareStatement(" delete from ENTRY_ARRAY_400 where seq_no = ? ");
			ps_Delete.setString(1, transSerialNo);
			ps_Delete.execute();
			ps_Delete.close();		
			PreparedStatement ps = conn.prepareStatement(" insert into ENTRY_ARRAY_400( "
					+ " seq_no,tran_type,tran_date,ccy,Dr_Cr_Flag,Red_Flag,card_or_acct_no,Tran_Amt,Remark1,Remark2,Entry_Num,Entry_Serial_No,BankFlag) "
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sFcrNum = 0;
			sIcsNum = 0;
			//交易印花税放款
			if(businessPutOut.getStampTax()>0.0){
				setPS(ps, transSerialNo, businessDate, currency, "D", "B", deDuctAccNo, businessPutOut.getStampTax(), "代扣印花税", "RCPM07");
				setPS(ps, transSerialNo, businessDate, currency, "C", "B", accNo, businessPutOut.getStampTax(), "代扣印花税", "RCPM07");
			}

			// With no positive stamp tax the batch is empty and the update matches no rows, yet
			// the commit still makes the delete permanent.
			ps.executeBatch();
			ps.close();
			PreparedStatement ps_Update = conn.prepareStatement(" update ENTRY_ARRAY_400 set Entry_Num = '"+sFcrNum+"',Entry_Num_Ics='"+sIcsNum+"' where seq_no = ? ");
			ps_Update.setString(1, transSerialNo);
			ps_Update.execute();
			ps_Update.close();
				
			sFcrNum = 0;
			sIcsNum = 0;

			conn.commit();
			sqlca.disConnect();
		} catch (Exception e) {
			sqlca.disConnect();
			throw e;
		}		
	}
	/**
	 * Copies the put-out's stamp tax into the contract's ActualStampTax only when the stored value
	 * is zero or less. A missing contract row leaves actualStampTax at 0.0, so the update runs but
	 * matches nothing. A null contract serial number is queried as an empty string.
	 */
	private void UpdateContractDB(BusinessPutOut businessPutOut,Connection conn)throws Exception {
		String serialNo = businessPutOut.getContractSerialNo();
		double actualStampTax = 0.0;
		double dRateTax = 0.0;
		double sPutOutSum1 = businessPutOut.getStampTax();
		if(null == serialNo) serialNo = "";
		PreparedStatement ps = conn.prepareStatement("Select  BC.Actualstamptax from Business_Contract BC where BC.SERIALNO = ?");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			actualStampTax = rs.getDouble("Actualstamptax");
		}
		rs.close();
		ps.close();				
		PreparedStatement ps2 = conn.prepareStatement("Update  Business_Contract set ActualStampTax ="+sPutOutSum1+"  where SerialNo = ?");
		ps2.setString(1, serialNo);
		if(actualStampTax<= 0.0){
			ps2.execute();
		}
		ps2.close();
	}
	/**
	 * Each call numbers its row with the next sFcrNum and writes tran_type "1" and bank flag
	 * "PAB".
	 */
	private void setPS(PreparedStatement ps, String sTranSerialNo,
			String sTransDate, String sCurrency, String sDRCRFlag, String sRedSinalFlag,
			String AcctNo, double dSum, String sRemark1, String sRemark2)
			throws Exception {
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
		ps.setString(13, "PAB");
		ps.addBatch();
	}


}

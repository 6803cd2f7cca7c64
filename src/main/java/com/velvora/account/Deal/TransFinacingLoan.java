/*
 * Posts financing income from Finacing_Record data to the ledger. TransLucre walks all records
 * with SucFlag '0' for a calc date and posts each one. For codes other than 9001 it also sets
 * SucFlag to '2', flushing every 1000 rows and committing once at the end. FinacingDeal does the
 * same for one repayment account and returns "S" or "F". Both methods turn off auto-commit on the
 * caller's connection and roll back on failure. TransLucre rethrows the error, while FinacingDeal
 * turns it into the result "F".
 */
package com.velvora.account.Deal;

import com.velvora.account.entity.AttributeField;
import com.velvora.account.ledger.LedgerDetail;
import com.velvora.account.ledger.LedgerGeneral;
import com.velvora.account.util.DateTools;
import com.velvora.account.write.InsertFinacingLoanAccNo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class TransFinacingLoan extends TransProvider{
	/**
	 * 融资收益的挂账
	 */
    public void TransLucre(String transNo ,String FinLoanDate, Connection conn ) throws Exception{
    	
		// With auto-commit off, the ledger rows and the SucFlag updates commit together at the
		// single commit below. The connection is returned to the caller still in this mode.
		conn.setAutoCommit(false);
    	// accDate is the converted date and is used only inside serial numbers. The queries and
    	// the AccDate parameter take FinLoanDate unchanged.
    	String accDate = DateTools.getStringDate(FinLoanDate);
    	LedgerDetail LD = new LedgerDetail();
    	LedgerGeneral LG = new LedgerGeneral();
    	LD.OpenInsertLedgerDetail(conn);
    	LG.OpenUpAndInLedgerGeneral(conn);
    	
    	String sql = "";
    	// Code 9001 reads the daily table Finacing_Record_Day. Every other code reads
    	// Finacing_Record, limited to FinacingType 'SDB'.
    	if(transNo.equals("9001")){
    		sql = "Select RepayAccNo,Lucre,Currency,OrgID from Finacing_Record_Day where CalcDate = ? and SucFlag = '0'";
    	}
    	else{
    		sql = "Select RepayAccNo,Lucre,Currency,OrgID from Finacing_Record where CalcDate = ? and SucFlag = '0' and FinacingType = 'SDB'";
    	}
    	
    	
    	PreparedStatement ps = null;
    	PreparedStatement ps1 = null;
    	ResultSet res = null;
    	
    	String RepayAccNo = "";
    	String Lucre = "";
    	String Currency = "";
    	String OrgID = "";
    	
    	try{
    		int batchCount = 0;
    		
    		ps = conn.prepareStatement(sql);
    		ps.setString(1, FinLoanDate);
    		res = ps.executeQuery();
    		String serialNo = "";
    		
    		// This statement is prepared for every code but receives rows only when the code is
    		// not 9001; for 9001 its executeBatch calls run on an empty batch.
    		ps1 = conn.prepareStatement("Update Finacing_Record set Sucflag='2' where RepayAccno = ? and CalcDate=?");
    		
    		while(res.next()){
    			HashMap<String , AttributeField> input = new HashMap<String , AttributeField>();
    			RepayAccNo = res.getString("RepayAccNo");
    			Lucre = res.getString("Lucre");
    			Currency = res.getString("Currency");
    			OrgID = res.getString("OrgID");
    			// The serial is code + converted date + repayment account, so it is unique per
    			// account, day and code.
    			serialNo = transNo + accDate +RepayAccNo;
    			
    			input = SetInputPara(input, "TransNo", transNo);
    			input = SetInputPara(input, "Currency", Currency);
    			input = SetInputPara(input, "OrgID", OrgID);
    			// The loan number is derived from the repayment account by
    			// InsertFinacingLoanAccNo.getCDDPutOutNo.
    			input = SetInputPara(input, "PutOutNo", InsertFinacingLoanAccNo.getCDDPutOutNo(RepayAccNo));
    			input = SetInputPara(input, "AccDate", FinLoanDate);
    			input = SetInputPara(input, "SerialNo", serialNo);
    			input = SetInputPara(input, "BillNo", serialNo);
    			// The income amount is passed on as the string read from the Lucre column.
    			input = SetInputPara(input, "BusinessSum", Lucre);
    			
    			LedgerDeal(LD, LG, input, register("LoanBalance", null));
    			
    			if(!transNo.equals("9001")){
    				//修改划款状态为已挂账
    				ps1.setString(1, RepayAccNo);
    				ps1.setString(2, FinLoanDate);
    				ps1.addBatch();
    			}
    			
    			//记录总条数
    			batchCount++;
    			// Flushing every 1000 rows limits how much the three batches hold. Because nothing
    			// has been committed yet, the rollback below still undoes rows that were already
    			// flushed.
    			if(batchCount >= 1000){
    				LD.executeBatch();
    				LG.executeBatch();
    				ps1.executeBatch();
    				batchCount = 0;
    			}
    		}
    		
    		// Flushes the rows left over after the last full block of 1000.
    		LD.executeBatch();
    		LG.executeBatch();
    		ps1.executeBatch();

    		LD.close();
    		LG.close();
    		ps1.close();
    		ps.close();
    		// The commit comes after the statements are closed, and the result set is closed only
    		// after the commit.
    		conn.commit();
    		res.close();
    	}
    	catch(Exception e){
    		// The rollback undoes this whole run; the exception is then rethrown to the caller.
    		e.printStackTrace();
    		conn.rollback();
    		throw e;
    	}
    }
    
    /**
     * 出账方法
     * @param transNo 交易代码
     * @param RepayAccNo 还款账号
     * @param FinLoanDate 出账日期
     * @param conn 数据库连接
     * @return 出账结果，是S，否F
     * @throws Exception
     */
    public String FinacingDeal(String transNo , String RepayAccNo , String FinLoanDate , Connection conn) throws Exception{
    	// The result stays "S" unless the catch block sets it to "F".
    	String Sucflage = "S";
		conn.setAutoCommit(false);
    	String accDate = DateTools.getStringDate(FinLoanDate);
    	LedgerDetail LD = new LedgerDetail();
    	LedgerGeneral LG = new LedgerGeneral();
    	LD.OpenInsertLedgerDetail(conn);
    	LG.OpenUpAndInLedgerGeneral(conn);
    	
    	// Only the first matching row is posted, because the result is read with if rather than
    	// while.
    	String sql = "Select RepayAccNo,Lucre,Currency,OrgID from Finacing_Record where RepayAccNo = ? and CalcDate = ?";
    	
    	PreparedStatement ps = null;
    	PreparedStatement ps1 = null;
    	ResultSet res = null;
    	
    	String RepayAccNo1 = "";
    	String Lucre = "";
    	String Currency = "";
    	String OrgID = "";
    	
    	try{
    		ps = conn.prepareStatement(sql);
    		ps.setString(1, RepayAccNo);
    		ps.setString(2, FinLoanDate);
    		res = ps.executeQuery();
    		String serialNo = "";
    		
    		// When no row matches, nothing is posted, but the method still commits and returns
    		// "S".
    		if(res.next()){
    			HashMap<String , AttributeField> input = new HashMap<String , AttributeField>();
    			RepayAccNo1 = res.getString("RepayAccNo");
    			Lucre = res.getString("Lucre");
    			Currency = res.getString("Currency");
    			OrgID = res.getString("OrgID");
    			serialNo = transNo + accDate +RepayAccNo1;
    			
    			input = SetInputPara(input, "TransNo", transNo);
    			input = SetInputPara(input, "Currency", Currency);
    			input = SetInputPara(input, "OrgID", OrgID);
    			input = SetInputPara(input, "PutOutNo", InsertFinacingLoanAccNo.getCDDPutOutNo(RepayAccNo1));
    			input = SetInputPara(input, "AccDate", FinLoanDate);
    			input = SetInputPara(input, "SerialNo", serialNo);
    			input = SetInputPara(input, "BillNo", serialNo);
    			input = SetInputPara(input, "BusinessSum", Lucre);
    			
    			LedgerDeal(LD, LG, input, register("LoanBalance", null));
    			
				//修改放款状态为成功
    			ps1 = conn.prepareStatement("update Finacing_Record set SucFlag = '2' where RepayAccNo=? and CalcDate = ?");
    			ps1.setString(1, RepayAccNo);
    			ps1.setString(2, FinLoanDate);
    			ps1.execute();
    			ps1.close();
    		}
    		
    		LD.executeBatch();
    		LG.executeBatch();

    		LD.close();
    		LG.close();
    		conn.commit();
    		ps.close();
    		res.close();
    	}
    	catch(Exception e){
    		// Any failure rolls back and returns "F", and the exception is not rethrown.
    		Sucflage = "F";
    		e.printStackTrace();
    		conn.rollback();
    	}
    	
    	return Sucflage;
    }
    
}

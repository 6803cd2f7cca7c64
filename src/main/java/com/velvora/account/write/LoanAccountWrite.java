/*
 * Posts accounting for a loan disbursement. Each public write method loads the BusinessPutOut for
 * a serial number and passes it to GetPutOutData. On success it commits and returns the message
 * field; on failure it rolls back and rethrows. main sets up a connection, ARE and the system
 * configuration, then runs one posting.
 */
package com.velvora.account.write;

import com.velvora.account.Deal.GetPutOutData;
import com.velvora.account.entity.BusinessPutOut;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.app.lending.bizlets.DealArchives;
import com.velvora.are.ARE;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.Connection;
import java.sql.DriverManager;

public class LoanAccountWrite {
	/**
	 * Fixed status string returned by every write method that reaches its commit.
	 */
	private String message = "S@交易成功";
	public static void main(String[] args) throws Exception
	{			
		Class.forName("oracle.jdbc.driver.OracleDriver");				
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:orcl", "DB_USER", "DB_PASSWORD");			
		Transaction tx = new Transaction(conn);		
		ARE.init();
		tx.conn.setAutoCommit(false);
		
		//加载系统配置参数
		SystemConfig.loadSystemConfig(true, conn);
		
		Class<?> classObject;		
		// The instance is created reflectively from its class name, which needs a public
		// no-argument constructor.
		classObject = Class.forName("com.velvora.account.write.LoanAccountWrite");		
		LoanAccountWrite  o=(LoanAccountWrite)classObject.newInstance();
		String serialNo="RL20130117000004";
		o.loanAccountWrite(serialNo, tx);		
	}
	
	public String loanAccountWrite(String putOutSerialNo,Transaction tx) throws Exception {		
		//获取贷款发放相关信息组合类
		BusinessPutOut aLoanPutOut = BusinessPutOut.createBusinessPutOut(putOutSerialNo, tx.conn);
			
		// The put-out record is read before this line, so the commit or rollback below covers the
		// posting done by GetPutOutData.
		tx.conn.setAutoCommit(false);
		try 
		{		
			GetPutOutData mPutOutData=new GetPutOutData();
			mPutOutData.PutOutAccSelf(aLoanPutOut,tx.conn);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			tx.conn.rollback();
			// Rollback runs first, then a plain Exception carrying only the message is thrown, so
			// the original type and stack trace survive only in printStackTrace output.
			throw new Exception(e.getMessage());
		}
		tx.conn.commit();
		
		return message;		
		
	}

	/**
	 * Same flow as loanAccountWrite, but it posts through PutOutAccSelfCompen.
	 */
	public String loanAccountWriteCompen(String putOutSerialNo,Transaction tx) throws Exception {		
		//获取贷款发放相关信息组合类
		BusinessPutOut aLoanPutOut = BusinessPutOut.createBusinessPutOut(putOutSerialNo, tx.conn);
			
		tx.conn.setAutoCommit(false);
		try 
		{		
			GetPutOutData mPutOutData=new GetPutOutData();
			mPutOutData.PutOutAccSelfCompen(aLoanPutOut,tx.conn);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			tx.conn.rollback();
			throw new Exception(e.getMessage());
		}
		tx.conn.commit();
		
		return message;		
		
	}	
	
	/**
	 * Same as loanAccountWrite, but it takes a raw Connection, and the commit or rollback acts on
	 * that connection.
	 */
	public String loanAccountWriteAtBatch(String putOutSerialNo,Connection conn) throws Exception {
		BusinessPutOut mLoanPutOut = BusinessPutOut.createBusinessPutOut(putOutSerialNo, conn);
		conn.setAutoCommit(false);
		try 
		{		
			GetPutOutData mPutOutData=new GetPutOutData();
			mPutOutData.PutOutAccSelf(mLoanPutOut,conn);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			conn.rollback();
			throw new Exception(e.getMessage());
		}
		conn.commit();
		
		return message;		
		
	}
	
	/**
	 * Archives by put-out type: 010 or 020 archive the contract with Type 01, 040 or 050 archive
	 * the put-out itself with Type 04, and any other type does nothing.
	 */
	private void dealArchives(BusinessPutOut aLoanPutOut, Transaction tx) throws Exception {
		
		//合同档案归档处理
		if(aLoanPutOut.getPutOutType().equals("010") || aLoanPutOut.getPutOutType().equals("020") )
		{			
			Bizlet conArchives=new DealArchives();	
			conArchives.setAttribute("ObjectType", "CONTRACT_ARCHIVES");
			conArchives.setAttribute("ObjectNo", aLoanPutOut.getContractSerialNo());
			conArchives.setAttribute("OrgID", aLoanPutOut.getOperateOrgID());	
			conArchives.setAttribute("Type", "01");	
			conArchives.run(tx);
		}
		//借据档案归档处理
		if(aLoanPutOut.getPutOutType().equals("040") || aLoanPutOut.getPutOutType().equals("050"))
		{			
			Bizlet loanArchives=new DealArchives();	
			loanArchives.setAttribute("ObjectType", "LOANBALANCE_ARCHIVES");
			loanArchives.setAttribute("ObjectNo", aLoanPutOut.getSerialNo());
			loanArchives.setAttribute("OrgID", aLoanPutOut.getOperateOrgID());				
			loanArchives.setAttribute("Type", "04");	
			loanArchives.run(tx);
		}
	}	

}

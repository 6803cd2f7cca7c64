/*
 * Disburses each loan of one Business_PL batch. For each row it finds the contract's pending
 * putout, passes it to LoanAccountWrite and commits the status changes one row at a time on the
 * shared Transaction connection.
 */
package com.velvora.app.excel;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.account.write.LoanAccountWrite;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

public class CreateOffLoan {
	
	/**
	 * All queries, updates, commits and rollbacks, including those inside LoanAccountWrite, run on
	 * this one connection.
	 */
	Transaction Sqlca = null;
	
	public CreateOffLoan(Transaction Sqlca) throws Exception{
		
		this.Sqlca = Sqlca;
		
	}
	
	/**
	 * 放款
	 * @param batchNo 批量编号
	 * @throws Exception
	 */
	public void runCreateLoan(String batchNo) throws Exception{
		
		String SerialNo = "";
		String PutoutNo = "";
		String msg = "";
		String status = "";			
				
		ResultSet trs = query("select SerialNo,ArtificialNo from business_pl where batchno = ?", batchNo);	
		while(trs.next()){						
		SerialNo = trs.getString("SerialNo");
		String ArtificialNo = trs.getString("ArtificialNo");	
		// Finds the putouts still at PutoutStatus '0' under the contract with this ArtificialNo;
		// only the first row returned is used.
		ResultSet prs = query("select SerialNo from Business_PutOut  where ContractSerialNo in ("+
                "select SerialNo from Business_Contract BC where ArtificialNo = ? ) "+
                   " and PutoutStatus = '0'", ArtificialNo);
		PutoutNo = DataConvert.toString(prs.next() ? prs.getString(1) : null);
		prs.getStatement().close();
		try{
			
			// Each row has its own transaction, so rows disbursed before a failure stay committed.
			Sqlca.conn.setAutoCommit(false);
			
			//放款的分支！
			msg = new LoanAccountWrite().loanAccountWrite(PutoutNo, Sqlca);
			
			//判断再调用成功后,属否更新状态
			if(msg.startsWith("S")){
				
				//更新业务数据状态：已放款
				String sql =" update Business_PL set Status = '2' where SerialNo = ? and batchNo = ?  ";
			    // Status '2' marks the row as disbursed. The batch FLAG is set to '1' after each
			    // successful row.
			    update(sql, SerialNo, batchNo);
			    
			    //修改总表状态
				String uApSql =  " Update Business_PL_Batch Set FLAG='1' where BatchNo=?";
				update(uApSql, batchNo);
			    
				Sqlca.conn.commit();
				Sqlca.conn.setAutoCommit(true);
			}else{
				Sqlca.conn.rollback();
				// A result that does not start with "S" is a failure; the text after the first "@"
				// becomes the exception message.
				throw new Exception(msg.split("@")[1]);
			}
			
		}catch(Exception e){
			// The rethrow ends the loop, and the remaining rows of the batch are left unprocessed.
			Sqlca.conn.rollback();	
			throw e;
			
		}
		}
		trs.getStatement().close();		
	}
	
	private ResultSet query(String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
		return ps.executeQuery();
	}
	
	private int update(String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * 指令编号左补零至6位,并返回
	 * @param sTaskNo 指令编号
	 * @return 补零后的编号
	 */
	public String getTaskNo(String sTaskNo){
		
		// Uses the same padding as CreateOffApply.getTaskNo: lengths 1 to 6 are padded to six, and
		// any other length gives "".
		String sNo = "";
		if(sTaskNo.length() == 1){
			sNo = "00000" + sTaskNo;
		}
		if(sTaskNo.length() == 2){
			sNo = "0000" + sTaskNo;
		}
		if(sTaskNo.length() == 3){
			sNo = "000" + sTaskNo;
		}
		if(sTaskNo.length() == 4){
			sNo = "00" + sTaskNo;
		}
		if(sTaskNo.length() == 5){
			sNo = "0" + sTaskNo;
		}
		if(sTaskNo.length() == 6){
			sNo = sTaskNo;
		}
		return sNo;
	}
	
}

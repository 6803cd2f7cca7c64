/*
 * Maps each in-use TransID code to an IWriteAccount implementation class and its statement number,
 * both loaded from Code_Library. initLoanTransaction must run before getIWriteAccount, because the
 * maps stay null until it does.
 */
package com.velvora.account.write;

import com.velvora.account.exception.LoanException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class TransactionScheduale {
	
	private static HashMap<String ,Class> TransExecuteHashMap = null ; 
	private static HashMap<String ,String> TransStatementNoHashMap = null ;
	
	public static void initLoanTransaction(Connection conn)throws Exception{
		TransExecuteHashMap = new HashMap<String , Class>() ; 
		TransStatementNoHashMap = new HashMap<String , String>() ;
		
		Statement ss = conn.createStatement() ; 
		ResultSet rs = ss.executeQuery("select * from Code_Library where CodeNo = 'TransID' and IsInuse='1' ");
		while(rs.next()){
			String ItemAttribute = rs.getString("ItemAttribute");
			String ItemNo = rs.getString("ItemNo");
			String StatementNo = rs.getString("attribute1");
			// A class name that cannot be loaded throws and stops the whole load, leaving the maps
			// partly filled.
			Class cls = Class.forName(ItemAttribute.trim()) ; 
			TransExecuteHashMap.put(ItemNo, cls) ; 
			TransStatementNoHashMap.put(ItemNo, StatementNo);
		}
		rs.close() ;
		ss.close() ;
	}
	
	public static IWriteAccount getIWriteAccount(String sTransID)throws Exception{
		Class cls = TransExecuteHashMap.get(sTransID) ; 
		if(cls==null){
			throw new LoanException("传入的交易码"+sTransID+"不正确，请确认！");
		}else{
			// Each call creates a new instance through the no-argument constructor; the statement
			// number is set only when attribute1 was not null.
			IWriteAccount iWriteAcc =  (IWriteAccount) cls.newInstance() ;
			
			//设置报文类别
			if(TransStatementNoHashMap.get(sTransID)!=null){
				iWriteAcc.setStatementNo(TransStatementNoHashMap.get(sTransID));
			}
			
			return iWriteAcc;
		}
	}

}

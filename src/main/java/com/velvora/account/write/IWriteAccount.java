/*
 * Contract for writing account entries for a LoanObject or an object within an account month.
 */
package com.velvora.account.write;

import com.dc.eai.data.CompositeData;

import java.sql.Connection;

public interface IWriteAccount {
	
	public void setSerialno(String InputSerialNo);
	
	public void setStatementNo(String exeStatementNo);
	
	public void ReadyEntryData(LoanObject lo)throws Exception;

	public CompositeData EntryImmediately(String ObjectNo,String ObjectType,String AccountMonth)throws Exception;
	
	/**
	 * Unlike the other methods, works on a connection supplied by the caller.
	 */
	public void HandTransScheduler(LoanObject lo,Connection conn)throws Exception;
}

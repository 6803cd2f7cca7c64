/*
 * Receives the ESB's reply about a customer merge and records it against the CIF_RELEVANCE row
 * registered by JoinApplicant. execute runs dealUtil first and then returns the response built by
 * the ESB transaction object for the same connection.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;

/*此类用于接收大集中对抹除关系的回复报文*/
public class JoinRespond implements IExecuteUnit
{

	public JoinRespond()
	{
	}

	public CompositeData execute(CompositeData input, ESBTransaction objTxnObj, Transaction sqlca) throws Exception
	{
		CompositeData SendCompData = new CompositeData();
		dealUtil(input, objTxnObj, sqlca);
		return objTxnObj.getResponseCompositeData(null, sqlca.conn);
	}

	public void dealUtil(CompositeData input, ESBTransaction objTxnObj, Transaction sqlca) throws Exception
	{
		//接收大集中信息
		String sMFSerialNo = (String)ESBInstance.getValue(input,"SEQ_NO");
		String sFlag = (String)ESBInstance.getValue(input,"FLAG");
		String sClientNo = (String)ESBInstance.getValue(input,"CLIENT_NO");
		String sRemark = (String)ESBInstance.getValue(input,"REMARK");
		
		// The reply's SEQ_NO is matched against the MFSERIALNO stored when JoinApplicant's first
		// send succeeded; FLAG goes into STATUS, and when no row matches nothing changes.
		PreparedStatement ps = sqlca.conn.prepareStatement("update CIF_RELEVANCE set STATUS=?,REMARK=?,CLIENTNO=? where MFSERIALNO=?");
	    ps.setString(1, sFlag);
	    ps.setString(2, sRemark);
	    ps.setString(3, sClientNo);
	    ps.setString(4, sMFSerialNo);
	    ps.executeUpdate();
	    ps.close();
	    
	}
}

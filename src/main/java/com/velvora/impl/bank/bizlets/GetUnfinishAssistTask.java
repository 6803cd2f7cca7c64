/*
 * Returns the serial number and end time of the newest Flow_Task for an object and a related
 * serial number, joined as "SerialNo@EndTime". The query sorts by SerialNo descending and reads
 * only the first row. A missing row or a null column becomes an empty string, so no match gives
 * "@".
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 获取未完成的调查任务
 *
 */
public class GetUnfinishAssistTask extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
    	String sObjectType = (String)this.getAttribute("ObjectType");
    	String sObjectNo = (String)this.getAttribute("ObjectNo");
    	String sSerialNo=(String)this.getAttribute("SerialNo");
    	if(sObjectType == null) sObjectType = "";
    	if(sObjectNo == null)   sObjectNo = "";
    	if(sSerialNo == null)	sSerialNo = "";
    	String sReturn = "";
    	String sSql = null;
    	PreparedStatement pstmt = null;
        ResultSet rs = null;
        String sXSCLSerialNo = null;
        String sEndTime = null;
        
        try{
	    	//获取最新的流程到相关位置的实例
	        sSql = " select SerialNo,EndTime from Flow_Task where ObjectType = ? and ObjectNo = ? and RelativeSerialNo = ? order by SerialNo desc";
	        pstmt = Sqlca.getConnection().prepareStatement(sSql);
	        pstmt.setString(1, sObjectType);
	        pstmt.setString(2, sObjectNo);
	        pstmt.setString(3,sSerialNo);
	        rs = pstmt.executeQuery();
	        if(rs.next()){
	        	sXSCLSerialNo = rs.getString("SerialNo");
	        	sEndTime = rs.getString("EndTime");
	        }
	        
	        if(sXSCLSerialNo == null) sXSCLSerialNo = "";
	        if(sEndTime == null) sEndTime = "";
	        rs.close();		
	        pstmt.close();
	        // Example: task 0005 with no end time gives "0005@".
	        sReturn = sXSCLSerialNo + "@" + sEndTime;
        }catch(Exception e){
        	// The finally block checks for the "false" marker to roll back instead of committing;
        	// the exception is still rethrown to the caller.
        	sReturn = "false";
        	e.printStackTrace();
        	throw e;
        }finally{
        	if("false".equals(sReturn)){
        		Sqlca.rollback();
        	}else{
        		// A successful read also commits the Sqlca transaction, so any work pending on it
        		// is committed here as well.
        		Sqlca.commit();
        	}
        	if(rs == null){
				rs = null;
			}
			if(pstmt == null){
				pstmt = null;
			}
        }
      
        return sReturn;
    }
}

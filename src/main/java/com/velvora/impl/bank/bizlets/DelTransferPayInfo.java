/*
 * Deletes the batch row with credit type '99' and the import_back_bill rows for the batch number
 * SerialNo. It commits and returns "S" on success, and rolls back and rethrows a wrapped exception
 * on failure.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class DelTransferPayInfo extends Bizlet {	
	public Object run(Transaction Sqlca) throws Exception
	{   
		//设置返回值
    	String sReturn = "S";
    	//获取参数
        String sStatueCode = "";
        String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
        String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
        System.out.println("========="+sSerialNo);
        if(sSerialNo == null) sSerialNo = "";
        // The escaped copy is used in the SQL, and the raw value is kept only for the log line
        // above.
        String sSerialNoSql = sSerialNo.replace("'", "''");
        if(sObjectType == null) sObjectType = "";
        int iState = 0;
        try{
        	Sqlca.executeSQL(" delete from business_pl_batch bl where bl.plcredittype = '99' and bl.batchno='"+sSerialNoSql+"' "); 
        	Sqlca.executeSQL(" delete from import_back_bill bb where bb.batchno='"+sSerialNoSql+"' ");  	
            // Reached only after both deletes, and the finally block uses this flag to choose
            // commit. On an exception it rolls back again and the exception still propagates.
            iState = 1;//代表成功
	  	}catch(Exception e){
	  		Sqlca.conn.rollback();
	  		e.printStackTrace();
	  		throw new Exception("删除任务失败："+e.getMessage());
	  	}finally{
	  		if(iState!=0){
	  		    Sqlca.conn.commit();
	  		    sReturn = "S";
	  		}else{
	  			Sqlca.conn.rollback();
        		sReturn = "F";
	  		}
	  	}
        //返回信息
	    return sReturn;
    }

}

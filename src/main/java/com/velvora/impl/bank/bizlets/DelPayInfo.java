/*
 * Deletes a batch repayment import, named by SerialNo, as one unit: first the detail rows chosen
 * by PlCreditType, then the batch row, then the flow task and flow object rows, and for
 * HKPaySplitType the split total row. It commits and returns "S" only when every statement
 * succeeds.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
 * 删除还款接口的数据
 */
public class DelPayInfo extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {   
    	//设置返回值
    	String sReturn = "S";
    	//获取参数
        String sStatueCode = "";
        String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
        String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
        String sPlCreditType = DataConvert.toString((String)this.getAttribute("PlCreditType"));
        
        if(sSerialNo == null) sSerialNo = "";
        if(sObjectType == null) sObjectType = "";
        if(sPlCreditType == null) sPlCreditType = "";
        // Quotes are doubled so each value can sit inside the quoted SQL literals.
        sSerialNo = sSerialNo.replace("'", "''");
        sObjectType = sObjectType.replace("'", "''");
        sPlCreditType = sPlCreditType.replace("'", "''");
        
        int iState = 0;
        try{
        	//先按类型删除明细数据
        	if(sPlCreditType.equals("bar4")){
        		Sqlca.executeSQL(" delete from Business_Putout where serialno='"+sSerialNo+"' ");
        	}else if(sPlCreditType.equals("ibb")){
        		System.out.println("********"+sSerialNo+"********");
        		Sqlca.executeSQL(" delete from import_back_bill bb where bb.serialno='"+sSerialNo+"' ");
        	}else{
        		Sqlca.executeSQL(" delete from back_bill where billno='"+sSerialNo+"' ");
        		Sqlca.executeSQL(" delete from import_back_bill bb where bb.batchno='"+sSerialNo+"' ");
        	}
        	//再删除批量表
        	Sqlca.executeSQL(" delete from business_pl_batch bl where bl.plcredittype = '"+sPlCreditType+"' and bl.batchno='"+sSerialNo+"' ");

        	//再删除流程任务表
        	Sqlca.executeSQL(" delete from flow_task where objecttype='"+sObjectType+"' and objectno='"+sSerialNo+"' ");
		    //最后删除流程对象表
        	Sqlca.executeSQL(" delete from flow_object where objecttype='"+sObjectType+"' and objectno='"+sSerialNo+"' ");
        	
        	//批量还款实还分账的数据
        	if(sObjectType.equals("HKPaySplitType")) Sqlca.executeSQL(" delete from PAY_TOTAL_AMT where SerialNo='"+sSerialNo+"'and AccType='S'");

        	// This flag is set only after the last delete, and the finally block uses it to choose
        	// between commit and rollback.
        	iState = 1;//代表成功
	  	}catch(Exception e){
	  		// The finally block also rolls back. Because it has no return, the wrapped exception
	  		// still propagates, so callers see either "S" or an exception.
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

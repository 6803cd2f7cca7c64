/*
 * Writes one SYSTEM_LOG row from the passed attributes, each with single quotes doubled, timed
 * with the PLOAN_SETUP business date plus clock time. For EventType Exponent it also stamps the
 * area's AreaCode row in CODE_LIBRARY with the year-month and the user. Both writes run in one
 * transaction with autocommit off, and the result is "success" or "fail".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 说明：行内系统日志模块中插入日志信息
 * 作用：Parameter指定系统日志相关信息，对系统日志数据表处理
 */
public class InsertSystemLog extends Bizlet{

	public Object run(Transaction Sqlca) throws Exception {
		/*输入变量含义：
		    EventType为Exponent时表示区域系数调整，此时RelativeNo为区域编号     */		
		String sRelativeNo              = DataConvert.toString((String)this.getAttribute("RelativeNo")).replace("'", "''");//操作对象编号
		String sEventType               = DataConvert.toString((String)this.getAttribute("EventType")).replace("'", "''");//操作类型
		String sLastStatus              = DataConvert.toString((String)this.getAttribute("LastStatus")).replace("'", "''");//操作前状态
		String sModifiedStatus          = DataConvert.toString((String)this.getAttribute("ModifiedStatus")).replace("'", "''");//操作后状态
		String sUserID                  = DataConvert.toString((String)this.getAttribute("UserID")).replace("'", "''");//操作用户	
		String sOrgID                   = DataConvert.toString((String)this.getAttribute("OrgID")).replace("'", "''");//操作用户所属机构	
		String sEventDescribe           = DataConvert.toString((String)this.getAttribute("EventDescribe")).replace("'", "''");//日志描述
		
		String sBusinessDate = Sqlca.getString(" select CurDeductDate from PLOAN_SETUP ");//获取当前系统日期
		String sOccurTime = sBusinessDate +" " + StringFunction.getNow();//操作时间
		
		String sSerialNo = DBKeyHelp.getSerialNo("SYSTEM_LOG","SerialNo",Sqlca);
		
		String sSql = "";
		String sReturn = "fail";//默认失败
		
		//生成需要的字段
		String sInsertParams = " ('"+sSerialNo+"','"+sRelativeNo+"','"+sEventType+"','"+sLastStatus+"','"+sModifiedStatus+"','"+sUserID+"','"+sOrgID+"','"+sOccurTime+"','"+sEventDescribe+"') ";
		// The prior autocommit setting is saved so the finally block can restore it after either
		// commit or rollback.
		boolean bOld = Sqlca.getConnection().getAutoCommit();
		Sqlca.getConnection().setAutoCommit(false);	 
		try{
			sSql = " insert into SYSTEM_LOG "+
		   " (SerialNo,RelativeNo,EventType,LastStatus,ModifiedStatus,"+
		   " UserID,OrgID,OccurTime,EventDescribe) "+
		   "  VALUES "+sInsertParams;
			
		    Sqlca.executeSQL(sSql);
		    
		  //修改表CODE_LIBRARY中区域系数更新日期和操作人员
			if(sEventType.equals("Exponent"))
			{
				// Here RelativeNo is the area item number; Attribute3 gets the business date's
				// first seven characters (yyyy-MM) and Attribute4 gets the user.
				sSql = " update CODE_LIBRARY set "+
				" Attribute3 = '"+sBusinessDate.substring(0,7)+"',Attribute4 = '"+sUserID+"'"+
				" where CodeNo='AreaCode' and ItemNo='"+sRelativeNo+"'";
				
				Sqlca.executeSQL(sSql);
			}
			Sqlca.commit();  
			sReturn = "success";
		}catch(Exception e){
			// Any failure undoes both writes, and the exception is swallowed, so callers learn of
			// it only from the "fail" result.
			Sqlca.rollback();
		}finally{  
			Sqlca.getConnection().setAutoCommit(bOld);
		}
	 
		return sReturn;
	}
}

/*
 * Registers a pre record in flow_pre for an object and returns Commit. Flag 0, the default when
 * absent, first clears UNTREADFLAG on the flow_task row whose serial equals the object number,
 * while every other flag only inserts. Each insert stores status 0, the flag as PreType and the
 * current time as ConfirmPreTime.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class FlowPre extends Bizlet  
{
	public Object run(Transaction Sqlca) throws Exception
	{

		//参数
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sPreTime = (String)this.getAttribute("PreTime");
		String sFlag = (String)this.getAttribute("Flag");
		String sConfirmPreTime = StringFunction.getTodayNow();//当前时间
		
		//条件筛选
		if (sFlag == null) sFlag = "0";
		if (sPreTime == null) sPreTime = "";
        // An empty or absent PreTime falls back to the current time.
        if (sPreTime.equals("")) sPreTime = StringFunction.getTodayNow(); //如果传入的时间为空,则默认为当前时间
        
        String sSql = null;
        
        if(sFlag.equals("0"))
        {       	
        	sSql = " update flow_task set UNTREADFLAG = '0' where serialno = ? ";
        	executeUpdate(Sqlca, sSql, sObjectNo); //需要先执行这个再进入下面的流程
        	
        	//登记PRE表
        	sSql = " insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)" +
        			"values(?,?,?,'0',?,?) ";
    		// Values bind in column order: object number, object type, pre time, flag, confirm
    		// time.
    		executeUpdate(Sqlca, sSql, sObjectNo, sObjectType, sPreTime, sFlag, sConfirmPreTime);
        	
        }
        else
        {
        	//登记PRE表
        	sSql = " insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)" +
        			"values(?,?,?,'0',?,?) ";
    		executeUpdate(Sqlca, sSql, sObjectNo, sObjectType, sPreTime, sFlag, sConfirmPreTime);
        }
        
		return "Commit";
	}

	/**
	 * Binds every value as a string and closes the statement after running it.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}

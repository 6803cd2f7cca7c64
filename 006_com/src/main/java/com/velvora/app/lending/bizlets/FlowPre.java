/*
 * Records a pre-processing entry for an object: it reads ObjectNo, ObjectType, PreTime and Flag
 * from the bizlet attributes and fills in defaults. It then inserts one flow_pre row with Status
 * '0', the flag as PreType and the current time as ConfirmPreTime. When the flag is '0', it first
 * sets UNTREADFLAG to '0' on the flow_task row whose serialno equals the object number.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 前台调用增加一条flow_pre数据
 */

public class FlowPre extends Bizlet
{
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{	
		String objectNo = (String) this.getAttribute("ObjectNo");
		String objectType = (String) this.getAttribute("ObjectType");
		String preTime = (String) this.getAttribute("PreTime");//预处理时间
		String flag = (String) this.getAttribute("Flag");
		String toDayNow = StringFunction.getTodayNow();  //系统今天时间
		// A missing Flag counts as "0", so the flow_task update branch runs.
		if(flag==null){
			flag = "0";
		}
		if(preTime==null) preTime="";
		// A null or empty PreTime falls back to the current time.
		if(preTime.equals("")){
			preTime = StringFunction.getTodayNow();
		}
		Object returns = null;
		
		if(flag.equals("0")){ //flow_task   flow_pre
			Sqlca.executeSQL(" update flow_task set UNTREADFLAG = '0' where serialno = '"+esc(objectNo)+"' ");
			Sqlca.executeSQL(" insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)values('"+esc(objectNo)+"','"+esc(objectType)+"','"+esc(preTime)+"','0','"+esc(flag)+"','"+toDayNow+"') ");
		}else{
			Sqlca.executeSQL(" insert into flow_pre(ObjectNo,ObjectType,PreTime,Status,PreType,ConfirmPreTime)values('"+esc(objectNo)+"','"+esc(objectType)+"','"+esc(preTime)+"','0','"+esc(flag)+"','"+toDayNow+"') ");
		}
		
		
		return "Commit";
	}

	/**
	 * Doubles single quotes so values fit inside quoted SQL literals; null stays null.
	 */
	private static String esc(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
}

/*
 * Links a planned task to its application. It first stamps the taskwill_info row with the
 * application number and finish time, then copies that task's lineid and partnername onto the
 * BUSINESS_APPLY row for ObjectNo. If the task row is missing, both application columns are set to
 * empty strings. Returns null.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateSignInfo extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//将传入的参数赋值
		String sPlanNo=DataConvert.toString((String) this.getAttribute("PlanNo")).replace("'", "''");
		String objectno=DataConvert.toString((String) this.getAttribute("ObjectNo")).replace("'", "''");
		String SerialNo=DataConvert.toString((String) this.getAttribute("SerialNo"));
		String ftSerialNo="";
		String lineId="";
		String partnerName="";
		String OrgId=null;
		
		String sInputTime=StringFunction.getTodayNow();//当前操作时间
		
		//将任务表的申请号更新为最新的申请号
		Sqlca.executeSQL(" update taskwill_info set RelationApply='"+objectno+"',FinishTime='"+sInputTime+"' where serialno='"+sPlanNo+"' ");
		
		ASResultSet rs=Sqlca.getResultSet(" select lineid,partnername,agencyid,agencyname from taskwill_info where serialno='"+sPlanNo+"'");
		if(rs.next()){
			lineId=DataConvert.toString(rs.getString("lineid"));
			partnerName=DataConvert.toString(rs.getString("partnername"));
		}
		rs.close();
		Sqlca.executeSQL(" update BUSINESS_APPLY set lineid='"+lineId+"',partnername='"+partnerName+"'  where serialno='"+objectno+"' ");
		return null;
	}
}

/*
 * Starting from a CBInfoConfirmFlow task found by serial number, sets Flag and Attribute1 to '02'
 * on pre-applications whose dspcrelativeserialno equals the task's objectno. It then hands the
 * task whose relativeserialno points back to it to the same user and sets its actual begin time.
 * With no matching task nothing changes; the result is always an empty string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class UpdateTaskProcessPerson extends Bizlet
{
	/**
	 * 传入参数:SerialNo 流程任务号
	 */
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sSerialNo = (String) this.getAttribute("serialno");
		// A missing attribute becomes empty, which matches no flow_task row, so nothing is
		// updated.
		if(sSerialNo==null)sSerialNo="";
		sSerialNo=sSerialNo.replace("'", "''");
		String startdate=DateTools.getCurrentTime();
		ASResultSet rs=null;
		rs=Sqlca.getASResultSet("select  userid,username,objectno from  flow_task  where flowno='CBInfoConfirmFlow' and serialno='"+sSerialNo+"' ");
		if(rs.next()){
			String userid=DataConvert.toString(rs.getString("USERID"));
			String username=DataConvert.toString(rs.getString("USERNAME"));
			String objectno=DataConvert.toString(rs.getString("objectno"));
			if(objectno!=null&&!"".equals(objectno)){
				//更新关联预约申请的状态标志
				Sqlca.executeSQL("update AheadWill_Info set Flag='02',Attribute1='02' where dspcrelativeserialno= '"+objectno+"' ");
			}
		  //将关联任务转给当前任务的处理人
		  ASResultSet rs2=null;
		  rs2=Sqlca.getASResultSet("select  serialno from  flow_task  t where t.relativeserialno='"+sSerialNo+"'");
		  // Only the first related task returned is reassigned.
		  if(rs2.next()){
			  Sqlca.executeSQL("update flow_task set userid='"+userid+"',username='"+username+"',actualbegintime = '"+startdate+"' where serialno='"+rs2.getString("SERIALNO")+"'");
			  }
		  rs2.close();
		}
		rs.close();
		return "";
	}

}

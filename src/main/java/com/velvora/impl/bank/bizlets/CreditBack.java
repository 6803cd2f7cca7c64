/*
 * Sends a credit-report task back to an earlier handler, based on credit results stored in
 * icr_opinioninfo. For a phase 0040 task with result 2, it checks the latest finished 0050 task
 * and acts only if that task's result was 3. For a phase 0050 task with result 3, it targets the
 * latest finished 0040 task. The handler of the targeted task then takes over the tasks that
 * follow the current one; if that user is not active, only the business_apply status changes. Any
 * other phase or result changes nothing, and the method returns an empty string.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
	Describe: --征信回退

 */
public class CreditBack extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {
		//获取传递的参数
		String sObjectNo = (String) this.getAttribute("ObjectNo");//对象编号
		String sSerialNo = (String) this.getAttribute("SerialNo");//流水号
		if (sObjectNo == null) sObjectNo = "";
		if (sSerialNo == null) sSerialNo = "";
		sObjectNo = escapeSqlLiteral(sObjectNo);
		sSerialNo = escapeSqlLiteral(sSerialNo);
		//declare some variables
		String sSql = "";
		ASResultSet rs = null;
		String sRelativeSerialNo = "";
		String sUserID = "";
		String sUserName = "";
		String sPhaseNo = "";
		String sOrgID = "";
		String sOrgName = "";
		String sUserStatus = "";
		String sIcrResule = "";//本阶段征信结果
		
		//取得本阶段征信意见的信息
		sIcrResule = Sqlca.getString("select icrresult from  icr_opinioninfo  where serialno = '"+sSerialNo+"'");
		if(sIcrResule==null) sIcrResule = "";
		
		//取得本阶段的code
		sPhaseNo = Sqlca.getString("select PhaseNo from Flow_Task where serialno = '"+sSerialNo+"'");
		if(sPhaseNo==null) sPhaseNo = "";
		
		if("0040".equals(sPhaseNo))
		{
			//本阶段征信结果为2时，判断是否自动退回
			if("2".equals(sIcrResule))
			{
				//取得上一个征信阶段的序列号
				sRelativeSerialNo = Sqlca.getString("select max(serialno) from flow_task where objectno = '"+sObjectNo+"' and phaseno ='0050' and endtime is not null");
				String sPreviousIcrResule = Sqlca.getString("select icrresult from  icr_opinioninfo  where serialno = '"+sRelativeSerialNo+"'");
				//如果上一阶段的征信结果为3，则退回
				if("3".equals(sPreviousIcrResule))
				{
					//取得上一阶段审核节点的人员信息
					sSql = "Select PhaseAction,UserID,UserName,OrgID,OrgName From Flow_Task where SerialNo = '"+sRelativeSerialNo+"'";
					rs = Sqlca.getASResultSet(sSql);
					if(rs.next()) {
						sUserID = rs.getString("UserID");
						sUserName = rs.getString("UserName");
						sOrgID = rs.getString("OrgID");
						sOrgName =  rs.getString("OrgName");
					}
					rs.close();
					
					//发送给上一阶段审核节点的人
					sUserStatus = DataConvert.toString(Sqlca.getString("select status from user_info where userid='"+sUserID+"'"));
					// Only a status of exactly 1 counts as active. The follow-on tasks, those
					// whose relativeserialno is the current serial, are reassigned to that user
					// and the application moves to 3200; otherwise the application moves to 3100.
					if ("1".equals(sUserStatus)){ //--如果该用户有效，则发送任务
						Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sUserID+"',UserName='"+sUserName+"',OrgID='"+sOrgID+"',OrgName='"+sOrgName+"' "
									+ " where relativeserialno='"+sSerialNo+"' and objectno = '"+sObjectNo+"'");
						Sqlca.executeSQL("update business_apply set Status = '3200' where SerialNo = '"+sObjectNo+"' ");
						
					}else{ //--如果该用户失效，则更新申请状态
						Sqlca.executeSQL("update business_apply set status='3100' where serialno='"+sObjectNo+"'");
					}			
				}
			}
		}else if("0050".equals(sPhaseNo))
		//本阶段征信结果是3时退回
		{
			if("3".equals(sIcrResule))
			{
				//取得最近一个客户经理的流程节点
			   	sSql = "Select PhaseAction,UserID,UserName,OrgID,OrgName From Flow_Task where SerialNo = (select max(serialno) from flow_task where phaseNo = '0040' and endTime is not null and objectno ='"+sObjectNo+"')";
				rs = Sqlca.getASResultSet(sSql);
				if(rs.next()) {
					sUserID = rs.getString("UserID");
					sUserName = rs.getString("UserName");
					sOrgID = rs.getString("OrgID");
					sOrgName =  rs.getString("OrgName");
				}
				rs.close();
					
				//发送给上一阶段审核节点的人
				sUserStatus = DataConvert.toString(Sqlca.getString("select status from user_info where userid='"+sUserID+"'"));
				// Same routing as the 0040 branch, with status 2700 when the handler is active and
				// 2600 otherwise.
				if ("1".equals(sUserStatus)){ //--如果该用户有效，则发送任务
					Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sUserID+"',UserName='"+sUserName+"',OrgID='"+sOrgID+"',OrgName='"+sOrgName+"' "
								+ " where relativeserialno='"+sSerialNo+"' and objectno = '"+sObjectNo+"'");
					Sqlca.executeSQL("update business_apply set Status = '2700' where SerialNo = '"+sObjectNo+"' ");
					
				}else{ //--如果该用户失效，则更新申请状态
					Sqlca.executeSQL("update business_apply set status='2600' where serialno='"+sObjectNo+"'");
				}	
			}
		}
		return "";
	}

	/**
	 * Doubles single quotes for use in a quoted SQL literal. The argument must not be null, which
	 * is why both inputs get a blank default first.
	 */
	private static String escapeSqlLiteral(String sValue) {
		return sValue.replace("'", "''");
	}

}

/*
 * Reassigns an in-progress flow task to a new handler and logs the change. It reads the current
 * handler and organisation of the task named by SerialNo. It then finds the newest task for the
 * ObjectNo/ObjectType pair and points that task, the flow object and, for four known phases, one
 * CALL_INFO column at the new user and that user's organisation. A System_Log row records old and
 * new handler and organisation, with the input user's organisation as the actor. The bizlet
 * returns "success", or "error" if any step throws.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 该Bizlet完成【任务调整退回资料录入】的实现逻辑
 * 具体处理包括：
 * 1. 更新Flow_Task中未处理完的任务的处理人信息
 * 2. 更新Flow_Object中流程的处理人信息
 * 3. 更新CALL_INFO表中数据
 * 4. 插入System_Log系统日志表中调整记录
 *
 */
public class BackApplyTaskAdjust extends Bizlet
{

	/**
	 * @param serialNo，属性:必有，说明:申请流水号
	 * @param objectType，属性:必有，说明:对象类型
	 * @param objectNo，属性:必有，说明:对象流水号
	 * @param userID，属性:必有，说明:现有处理人工号
	 * @param userName，属性:必有，说明:现有处理人名称
	 * @param inputUserID，属性:必有，说明:录入人工号
	 */
	@Override
	public Object run(Transaction Sqlca) 
	{
		try{
						
			//获取业务参数
	    	String serialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));//申请流水号
	    	String objectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));//对象编号
	    	String objectType = DataConvert.toString((String)this.getAttribute("ObjectType"));//对象类型
	    	// UserID and UserName name the new handler and are written to the tables as given; the
	    	// ASUser loaded from UserID supplies only the organisation and the name used in the
	    	// log text.
	    	String userId = DataConvert.toString((String)this.getAttribute("UserID"));
	    	String userName = DataConvert.toString((String)this.getAttribute("UserName"));
	    	String inputUserID = DataConvert.toString((String)this.getAttribute("InputUserID"));
	    	
	    	//获取录入人和调整后处理人的用户及机构信息
	    	ASUser inputUser = new ASUser(inputUserID, Sqlca);
	    	ASUser user = new ASUser(userId, Sqlca);
	    	// The new handler's organisation provides OrgID and OrgName for every update below,
	    	// while the input user's organisation is used only in the log row.
	    	ASOrg org = user.BelongOrg;
	    	ASOrg inputOrg = inputUser.BelongOrg;
	    	String flowUserId = "";
	    	String flowOrgId = "";
	    	
	        //获取当前业务日期和时间
	        String today = SystemConfig.getBusinessDate(Sqlca.conn) + " " + StringFunction.getNow();

	    	// The prior handler comes from the task named by SerialNo, which need not be the
	    	// newest task updated below; if no row matches, both values stay empty and the log
	    	// records empty prior values.
	    	ASResultSet as = Sqlca.getASResultSet(" select UserID,OrgID from FLOW_TASK where SerialNo='"+StringEscapeUtils.escapeSql(serialNo)+"'");
	    	if(as.next())
	    	{
	    		flowUserId = DataConvert.toString(as.getString("UserID"));
	    		flowOrgId = DataConvert.toString(as.getString("OrgID"));
	    	}
	    	as.getStatement().close();
	    	// Built before any update so the description holds the names as they stood before the
	    	// reassignment.
	    	String describe = getDescribe(flowUserId,flowOrgId,user,org,Sqlca);
	        String callSql="";
	        String newPhaseNo="";
	        //查询flow_task表中最大的serialno及其阶段号
	        String newSeriaNo = DataConvert.toString(Sqlca.getString(" select max(SerialNo) from flow_task where ObjectNo ='"+StringEscapeUtils.escapeSql(objectNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"'"));
	        // The phase of that newest task decides which CALL_INFO handler column is changed
	        // further down.
	        newPhaseNo = DataConvert.toString(Sqlca.getString(" select PhaseNo from flow_task where ObjectNo ='"+StringEscapeUtils.escapeSql(objectNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"' and Serialno='"+StringEscapeUtils.escapeSql(newSeriaNo)+"'"));
	    	//调整flow_task中的处理人信息、开始处理时间、处理机构信息
	    	Sqlca.executeSQL("update FLOW_TASK set UserID='"+StringEscapeUtils.escapeSql(userId)+"',"+
				"UserName = '"+StringEscapeUtils.escapeSql(userName)+"',"+
				"OrgID='"+StringEscapeUtils.escapeSql(org.OrgID)+"',"+
				"OrgName='"+StringEscapeUtils.escapeSql(org.OrgName)+"',"+
				"ActualBeginTime = (case when ActualBeginTime is null then '"+today+"' else ActualBeginTime end)"+
				" where SerialNo='"+StringEscapeUtils.escapeSql(newSeriaNo)+"'");
	    	//调整flow_object表流程对象的处理人信息
	    	Sqlca.executeSQL("update FLOW_OBJECT set UserID='"+StringEscapeUtils.escapeSql(userId)+"',"+
				"UserName = '"+StringEscapeUtils.escapeSql(userName)+"',"+
				"OrgID='"+StringEscapeUtils.escapeSql(org.OrgID)+"',"+
				"OrgName='"+StringEscapeUtils.escapeSql(org.OrgName)+"',"+
				" CurBeginTime='"+today+"',"+
				"CurUserID='"+StringEscapeUtils.escapeSql(userId)+"',CurUserName='"+StringEscapeUtils.escapeSql(userName)+"',"+
				"CurOrgID='"+StringEscapeUtils.escapeSql(org.OrgID)+"',CurOrgName='"+StringEscapeUtils.escapeSql(org.OrgName)+"' "+
				" where ObjectNo='"+StringEscapeUtils.escapeSql(objectNo)+"' and ObjectType = '"+StringEscapeUtils.escapeSql(objectType)+"'");
	    	//将同一流水号（同一阶段）可能由于发起未提交单子导致未签收的任务置为已签收
	        Sqlca.executeSQL(" update FLOW_TASK set untreadFlag = '1' where SerialNo = '"+StringEscapeUtils.escapeSql(newSeriaNo)+"' and untreadFlag = '0' ");
	    	//按当前阶段调整call_info表中对应的处理人
	        if("0010".equals(newPhaseNo)){
	        	// Phase 0010 sets MEASUREPRODUCER, 0020 MEASUREAPPROVER, 0030 MEASUREEXECUTE and
	        	// 0040 RESULTAPPROVER; only one of the four checks can match, so callSql holds at
	        	// most one statement.
	        	callSql = " update CALL_INFO set MEASUREPRODUCER ='"+StringEscapeUtils.escapeSql(userId)+"' where SerialNo='"+StringEscapeUtils.escapeSql(newSeriaNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"'";
	        }
	        if("0020".equals(newPhaseNo)){
	        	callSql = " update CALL_INFO set MEASUREAPPROVER ='"+StringEscapeUtils.escapeSql(userId)+"' where SerialNo='"+StringEscapeUtils.escapeSql(newSeriaNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"'";
	        }
	        if("0030".equals(newPhaseNo)){
	        	callSql = " update CALL_INFO set MEASUREEXECUTE ='"+StringEscapeUtils.escapeSql(userId)+"' where SerialNo='"+StringEscapeUtils.escapeSql(newSeriaNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"'";
	        }
	        if("0040".equals(newPhaseNo)){
	        	callSql = " update CALL_INFO set RESULTAPPROVER ='"+StringEscapeUtils.escapeSql(userId)+"' where SerialNo='"+StringEscapeUtils.escapeSql(newSeriaNo)+"' and ObjectType='"+StringEscapeUtils.escapeSql(objectType)+"'";
	        }
	        // Any other phase, including an empty one, leaves callSql empty and CALL_INFO
	        // untouched.
	        if(!"".equals(callSql)){
	        	Sqlca.executeSQL(callSql);
	        }
	    	//插入系统日志信息，记录调整者信息和调整接收信息
	    	String logSn = DBFunction.getSerialNo("system_log","SerialNo",Sqlca);
			// OccurTime joins business date and time with no separator; LastStatus and
			// ModifiedStatus hold the old and new user, LastStatus2 and ModifiedStatus2 the old
			// and new organisation.
			String sql = "insert into system_log(SerialNo,OccurTime,EventType,EventDescribe,OrgID,UserID," +
							"LastStatus,ModifiedStatus,LastStatus2,ModifiedStatus2,RelativeNo,RelativeMsg)" +
							" VALUES('"+logSn+"','"+ SystemConfig.getBusinessDate(Sqlca.conn) + StringFunction.getNow()+"'," +
							"'TaskAdjust','"+StringEscapeUtils.escapeSql(describe)+"'," +
							"'"+StringEscapeUtils.escapeSql(inputOrg.OrgID)+"','"+StringEscapeUtils.escapeSql(inputUserID)+"'," +
							"'"+StringEscapeUtils.escapeSql(flowUserId)+"','"+StringEscapeUtils.escapeSql(userId)+"'," +
							"'"+StringEscapeUtils.escapeSql(flowOrgId)+"','"+StringEscapeUtils.escapeSql(org.OrgID)+"'," +
							"'"+StringEscapeUtils.escapeSql(objectNo)+"','"+StringEscapeUtils.escapeSql(objectType)+"')";
			Sqlca.executeSQL(sql);
			
			return "success";
		}
		catch(Exception e)
		{
			// Any exception from a lookup or update becomes the return value "error".
			return "error";
		}
	}
	/**
	 * Builds the log text from the old handler's name, taken only from an active USER_INFO row
	 * with Status '1', and the old organisation name, followed by the new user's ID, name and
	 * organisation name; an unmatched or inactive old user gives an empty name in the text.
	 */
	private String getDescribe(String flowUserId,String flowOrgId,ASUser user, ASOrg org, Transaction Sqlca) throws Exception
	{
		//获取调整前的用户名称信息
		String flowUserName = DataConvert.toString(Sqlca.getString(" select UserName from USER_INFO WHERE USERID='"+StringEscapeUtils.escapeSql(flowUserId)+"' and Status='1'"));
		//获取调整前的机构名称
		String flowOrgName = DataConvert.toString(Sqlca.getString(" select OrgName from ORG_INFO WHERE ORGID='"+StringEscapeUtils.escapeSql(flowOrgId)+"'"));
		//记录信息
		String describe = "调整前用户UM:"+flowUserId+",姓名为:"+flowUserName+",所属机构:"+flowOrgName+" /"+
						  "调整后用户UM:"+user.UserID+",姓名为:"+user.UserName+",所属机构:"+org.OrgName;
		return describe;
	}

}

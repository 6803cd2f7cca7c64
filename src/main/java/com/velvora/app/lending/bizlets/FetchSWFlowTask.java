/*
 * Picks the next workflow task for a user in the credit-apply and putout-apply flows, either
 * returning one already in the user's hands or claiming one from the shared pool. run reads two
 * hold limits from code_library and resolves the ConditionNo attribute into a phase list, a flow
 * list, an apply type and a list of excluded flows. It then branches on that type, gathers the
 * user's matching roles, counts the user's held tasks against the limit, and calls the helper
 * methods in a fixed order until one yields a task. Pool tasks carry UserID 'OPS' and are claimed
 * by a conditional update, and a lost claim makes the helper search again. Results are '@'-joined
 * strings of task serial, object number, bar code and, on the credit path, the object type.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 *	取工作流任务
 * 微业务专用
 *
 */
public class FetchSWFlowTask extends Bizlet {
	
	/**
	 * Reads the UserID and ConditionNo attributes and returns "", the marker "HaxUntread", or an
	 * '@'-joined task string built by one of the helpers.
	 */
	@Override
	public Object run(Transaction Sqlca) throws Exception {

		ASResultSet rs = null;
		
		String sPhaseNo = "";//当前阶段
		String isCreditApply = "";//是不是授信申请
		String sFlowNo = "";
		String sLackFlowNo = "";//屏蔽流转的流程
		
		String sUserID = (String)this.getAttribute("UserID");//获取用户ID
		String sConditionNo = (String)this.getAttribute("ConditionNo");

		String sReturn = "";
		String sRoleID = "";
		String sSql = "";
		//查询配置表，最大允许无券数
		int iMaxTaskCount =0;
		int iMaxPutOutTaskCount =0;
		// Both limits come from the same code_library row. A zero limit aborts with an exception,
		// so both attributes must hold nonzero numbers.
		iMaxTaskCount = DataConvert.toInt(Sqlca.getString("select attribute1 from code_library cl where cl.codeno = 'SWUntreadParam' and itemno = '001' and cl.isinuse = '1'"));
		iMaxPutOutTaskCount = DataConvert.toInt(Sqlca.getString("select attribute2 from code_library cl where cl.codeno = 'SWUntreadParam' and itemno = '001' and cl.isinuse = '1'"));
		if(iMaxTaskCount==0){
			throw new Exception("小微业务申请流程允许挂起任务最大数未配置！");
		}
		if(iMaxPutOutTaskCount==0){
			throw new Exception("小微业务出账流程允许挂起任务最大数未配置！");
		}
		// Nulls become "" so the concatenated SQL below compares against an empty literal instead
		// of the text null.
		if(sUserID == null) sUserID = "";
		if(sConditionNo == null) sConditionNo = "";//条件编号

		// The user's UserID, UserName and OrgID loaded here are written into any task this call
		// claims.
		ASUser user = new ASUser(sUserID,Sqlca);

		// The condition number is looked up in either of two code lists and only the first row is
		// read. Attributes 4, 6 and 7 go straight into IN clauses, so they must already be quoted
		// comma lists such as 'P1','P2'.
		rs = Sqlca.getASResultSet("select * from code_library where codeno in ('ApproveMainPian','SWApproveMainTree') and itemno = '"+escapeSql(sConditionNo)+"'");
		if(rs.next()){
			sPhaseNo = DataConvert.toString(rs.getString("Attribute4"));
			isCreditApply = rs.getString("Attribute5");
			sFlowNo = DataConvert.toString(rs.getString("Attribute6"));
			sLackFlowNo = DataConvert.toString(rs.getString("Attribute7"));
		}
		rs.getStatement().close();
		// With no configured flow list, the single flow 'SW0010' is used.
		if("".equals(sFlowNo)) sFlowNo = "'SW0010'";
		// A condition with no phase yields no task.
		if("".equals(sPhaseNo)) return "";
		// A bare phase is wrapped in quotes, so P1 becomes 'P1'. A value that already starts with
		// a quote is left unchanged.
		if(!sPhaseNo.startsWith("'")) sPhaseNo = "'"+sPhaseNo+"'";
		// The type from Attribute5 selects the branch. Any type other than the two handled here
		// falls through to return "".
		if(isCreditApply.equals("SWCreditApply")){//授信申请
			// Finds the roles the user holds that flow_model attaches, through attribute9, to the
			// configured phases of the configured flows.
			rs = Sqlca.getASResultSet("select * from user_role where userid = '"+escapeSql(sUserID)+"' and roleid in( select attribute9 from flow_model where flowno in("+sFlowNo+") and phaseno in ("+sPhaseNo+"))");
			
			//汇总用户所有角色对应的阶段
			String sPhaseNoT = "";
			// For each role, the role is added to sRoleID and every phase of the configured flows
			// owned by that role is added to sPhaseNoT. The phase set used below can therefore be
			// wider than the configured one.
			while(rs.next()){
				String RoleID = rs.getString("ROLEID");
				sRoleID = sRoleID+"'" + RoleID + "',";

		        	ASResultSet rs1 = null;
		        	rs1 = Sqlca.getASResultSet("select phaseno from flow_model where flowno in("+sFlowNo+") and  attribute9 = '"+RoleID+"'");
		        	while(rs1.next()){
		        		sPhaseNoT = sPhaseNoT+"'" + rs1.getString("phaseno") + "',";
		        	}
		        	rs1.getStatement().close();
		        
			}

	        	rs.getStatement().close();
	        	
			// Without a matching role the user can take nothing.
			if("".equals(sRoleID)) return "";
	        	// Drops the trailing comma, so 'R1','R2', becomes 'R1','R2'.
	        	sRoleID = sRoleID.substring(0, sRoleID.length()-1);
	        	
	        	// Only trimmed when something was collected, since trimming an empty string would
	        	// throw.
	        	if(!"".equals(sPhaseNoT)) sPhaseNoT = sPhaseNoT.substring(0, sPhaseNoT.length()-1);
	        	
	        	//查询无券任务数，如果超过配置的最大无券任务数则不能取任务。
	        	int iWithOutTaskCount = 0;//无券任务数
	        	// Counts the user's open credit and change tasks with untreadflag '0'. A task is
	        	// open when endtime is null or a single space.
	        	iWithOutTaskCount = DataConvert.toInt(Sqlca.getString("select count(1) from flow_task where phaseno in ("+sPhaseNoT+") and objecttype in ( 'SWCreditApply','SWChangeApply' )"+
	        	    		" and userid = '"+escapeSql(sUserID)+"' and (endtime is null or endtime = ' ') "+
	        	    		" and untreadflag = '0'"));
	        	// With a limit of 3, a count of 3 returns "HaxUntread" while a count of 2
	        	// continues.
	        	if(iMaxTaskCount <= iWithOutTaskCount){
	        		return "HaxUntread";//当前无券任务数已达到最大挂起任务数，无法领取任务
	        	}

	        	// Order matters: tasks already assigned to the user come first, then pool credit
	        	// applies, then pool change applies. The first non-empty result is returned.
	        	sReturn = SWSetWaitApply(Sqlca,sPhaseNoT,isCreditApply,sUserID,sLackFlowNo);//检查待办
	        	if(sReturn != null && !sReturn.equals("")) return sReturn;
	        	
	        	sReturn = SWSetCreditApply(Sqlca,sPhaseNoT,isCreditApply,user,sRoleID,sLackFlowNo);//分配授信申请
	        	if(sReturn != null && !sReturn.equals("")) return sReturn;
	        	
	        	// This result is returned whether or not it is empty.
	        	sReturn = SWSetCreditChange(Sqlca,sPhaseNoT,"SWChangeApply",user,sRoleID);//分配授信变更

	        	return sReturn;
		}else if(isCreditApply.equals("SWPutOutApply")){//出账申请
			
			// The putout path looks up roles only in flow SWPutOutFlow, using the configured
			// phases without expanding them per role.
			ASResultSet rs1 = Sqlca.getASResultSet("select * from user_role where userid = '"+escapeSql(sUserID)+"' and roleid in( select attribute9 from flow_model where flowno = 'SWPutOutFlow' and phaseno in ("+sPhaseNo+"))") ;
			while(rs1.next())
				sRoleID = sRoleID+"'" + rs1.getString("ROLEID") + "',";
			rs1.getStatement().close();
			if("".equals(sRoleID)) return "";
			sRoleID = sRoleID.substring(0, sRoleID.length()-1);
			
        		//查询无券任务数，如果超过配置的最大无券任务数则不能取任务。
			int iWithOutTaskCount = 0;//无券任务数
			// Counts the user's open putout tasks whose untreadflag is '8'.
			iWithOutTaskCount = DataConvert.toInt(Sqlca.getString("select count(1) from flow_task where phaseno in ("+sPhaseNo+")"+
                	    		" and objecttype='SWPutOutApply' and userid = '"+escapeSql(sUserID)+"'"+
                	    		" and (endtime is null or endtime = ' ') "+
                	    		" and untreadflag = '8'"));
			// Unlike the credit path, reaching the limit here returns "", which a caller cannot
			// tell apart from having no task.
			if(iMaxPutOutTaskCount <= iWithOutTaskCount){
				return "";//当前无券任务数已达到最大挂起任务数，无法领取任务
			}
			// Order: the user's own pending task, then one of the user's flag '0' tasks that
			// setPutOutUntread marks, then a task claimed from the pool.
			sReturn = SWSetWaitPutOut(Sqlca,sPhaseNo,isCreditApply,sUserID);//检查待办
			if(sReturn != null && !sReturn.equals("")) return sReturn;
			
			sReturn = setPutOutUntread(Sqlca,sPhaseNo,isCreditApply,user);//分配挂起
			if(sReturn != null && !sReturn.equals("")) return sReturn;
		
			return SWSetPutOutApply(Sqlca,sPhaseNo,isCreditApply,user,sRoleID);//分配出账申请
		}
		
		// Reached only when the type matched neither branch.
		return sReturn;
	}

	/**
	 * 检查待增任务
	 * @throws Exception 
	 */
	public String SWSetWaitApply(Transaction Sqlca,String sPhaseNo,String sApplyType,String sUserID,String sLackFlowNo) throws Exception{
		
		// Returns the user's first open credit or change task whose untreadflag is null or '1'.
		// The sApplyType argument is overwritten with the row's own object type, which becomes the
		// last part of the result.
		String sSerialNo = "";
		String sObjectNo = "";
		String sReturn = "";
		String sApplyNo = "";
		ASResultSet rs = null;
		// 查询用户待处理的待增任务
		String sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ Serialno,ObjectNo,ObjectType from flow_task "+
				      " where phaseno in ("+sPhaseNo+") and objecttype in ('SWCreditApply','SWChangeApply')"+
					  " and userid = '"+escapeSql(sUserID)+"' and (endtime is null or endtime = ' ') "+ 
					  " and (untreadflag is null or untreadflag = '1')";//取不扣券或无券的
		
		// Tasks in excluded flows are filtered out only when the condition configures such flows.
		if(!"".equals(sLackFlowNo)){
			sSql += " and FlowNo not in ("+sLackFlowNo+")";
		}
		
		rs = Sqlca.getASResultSet(sSql);
		// The loop stops at the first row with a non-null serial. Without ORDER BY, which task
		// comes first is left to the database.
		while(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sApplyType = rs.getString("ObjectType");
			if (sSerialNo == null) sSerialNo = "";
			if (sApplyType == null) sApplyType = "";
			if (sObjectNo == null) sObjectNo = "";
			if(!"".equals(sSerialNo)) break;
		}
		rs.getStatement().close();
		if(sSerialNo.equals("")) return "";
		
		sApplyNo = Sqlca.getString("select BAR_CODE_NO from business_apply where serialno = '"+sObjectNo+"'"); 
		// For example, T1@A1@B1@SWChangeApply.
		sReturn = sSerialNo+"@"+sObjectNo+"@"+sApplyNo+"@"+sApplyType;
		
		return sReturn;
	}
	
	/**
	 * 取授信申请，挂起或者领取任务
	 * @param Sqlca		事务
	 * @param sPhaseNo		节点
	 * @param sApplyType	申请类型
	 * @param user    任务所对应的用户
	 * @param sRoleID	角色列表
	 * @param sLackFlowNo	屏蔽流转的流程
	 * @throws Exception 
	 */	
	public String SWSetCreditApply(Transaction Sqlca,String sPhaseNo,String sApplyType,ASUser user,String sRoleID,String sLackFlowNo) throws Exception{
		
		// Selects an unfinished SWCreditApply pool task in the given phases whose flow_pool entry
		// is authorised for the user under one of sRoleID. The apply's operating org must also
		// belong to an area of that authorisation.
		String sReturn = "";
		String sSql = ""; //返回的SQL语句
		String sSerialNo = "";//流程对象流水号
		String sObjectNo = "";//任务编号
		String sApplyNo = "";
		ASResultSet rs = null;

			sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BA.BAR_CODE_NO,getItemName('ApproveLevelSort',BA.APPROVELEVEL) as APPROVELEVEL from FLOW_TASK FT,BUSINESS_APPLY BA "+
					" where FT.ObjectNo = BA.SerialNo and "+
					" FT.PhaseNo in ("+sPhaseNo+") and FT.ObjectType='SWCreditApply' and FT.EndTime is null and FT.UserID='OPS' and (untreadflag is null or untreadflag = '1') "+
					" and exists (select 1 from auth_user au,flow_pool fp where "+
					" au.userid = '"+escapeSql(user.UserID)+"' and au.roleid in ("+sRoleID+")"+
					" and au.authno=fp.authno and fp.serialno=FT.SerialNo"+
					" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=ba.OPERATEORGID)"+
					")";

			
			// Same exclusion of flows as in SWSetWaitApply.
			if(!"".equals(sLackFlowNo)){
				sSql += " and FT.FlowNo not in ("+sLackFlowNo+")";
			}

			// Candidates are sorted by getTypeSort of the business type, then the approve-level
			// name descending, then apply serial. Only the first row is used.
			rs = Sqlca.getASResultSet(sSql+" order by getTypeSort(BA.BusinessType,'0'),APPROVELEVEL DESC,BA.serialno");
			if(rs.next()){
				sSerialNo = rs.getString("SerialNo");
				sObjectNo = rs.getString("ObjectNo");
				sApplyNo = rs.getString("BAR_CODE_NO");	
				if (sSerialNo == null) sSerialNo = "";
				if (sApplyNo == null) sApplyNo = "";
				if (sObjectNo == null) sObjectNo = "";
			}
			rs.getStatement().close();
			
			// No candidate means nothing to claim.
			if(sSerialNo.equals("")) return "";

			// The update only matches while UserID is still 'OPS'. Zero rows means another session
			// claimed the task first, so the search runs again and repeats until a claim succeeds
			// or no candidates remain.
			if(Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+escapeSql(user.UserID)+"',UserName='"+escapeSql(user.UserName)+"',OrgID='"+escapeSql(user.OrgID)+"',OrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
							" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ") == 0) {

				return SWSetCreditApply(Sqlca,sPhaseNo,sApplyType,user,sRoleID,sLackFlowNo);
				
			}
			// The flow object's current-holder fields mirror the newly claimed task.
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+escapeSql(user.UserID)+"',CurUserName='"+escapeSql(user.UserName)+"',CurOrgID='"+escapeSql(user.OrgID)+"',CurOrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
							"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sApplyType+"'");
			
			// The type suffix is fixed here, not taken from sApplyType.
			sReturn =sSerialNo+"@"+sObjectNo+"@"+sApplyNo+"@SWCreditApply";
		
		return sReturn;
	}
	
	/**
	 * 分配授信变更申请并领取任务
	 * @param Sqlca		事务
	 * @param sPhaseNo		节点
	 * @param sApplyType	申请类型
	 * @param user    任务所对应的用户
	 * @param sRoleID	角色列表
	 * @throws Exception 
	 */	
	public String SWSetCreditChange(Transaction Sqlca,String sPhaseNo,String sApplyType,ASUser user,String sRoleID) throws Exception{
		// Picks the first SWChangeApply pool task by serial whose change record's input org
		// belongs to an area where the user holds one of sRoleID with Status '1'. It claims the
		// task and records the new holder on the flow object.
		String sReturn = "";
		ASResultSet rs = null;

		String sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo, FT.ObjectNo, lc.BAR_CODE_NO  from FLOW_TASK FT, loan_changeapply lc where FT.ObjectNo = lc.ChangeSerialNo  and FT.PhaseNo in ("+sPhaseNo+" ) and FT.ObjectType = 'SWChangeApply' and FT.EndTime is null and FT.UserID='OPS'  "+ //节点，未完成的任务
			"and (FT.untreadflag is null or FT.untreadflag = '1') and lc.InputOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in(select distinct Area from AUTH_USER where UserID = '"+escapeSql(user.UserID)+"' and RoleID in ("+sRoleID+") and Status = '1' )) order by serialno";
		rs = Sqlca.getASResultSet(sSql);
		
		String sSerialNo = "";
		String sObjectNo = "";
		String sApplyNo = "";
		
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sApplyNo = rs.getString("BAR_CODE_NO");	
			if (sSerialNo == null) sSerialNo = "";
			if (sApplyNo == null) sApplyNo = "";
			if (sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();
		// No candidate means nothing to claim.
		if(sSerialNo.equals("")) return "";

		//修改任务表
		if(Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+escapeSql(user.UserID)+"',UserName='"+escapeSql(user.UserName)+"',OrgID='"+escapeSql(user.OrgID)+"',OrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
						" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ") == 0) {

			// Zero updated rows means the task left the pool in the meantime, so the search
			// repeats with the same arguments.
			return SWSetCreditChange(Sqlca,sPhaseNo,sApplyType,user,sRoleID);
			
		}
		//修改流程对象表
		Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+escapeSql(user.UserID)+"',CurUserName='"+escapeSql(user.UserName)+"',CurOrgID='"+escapeSql(user.OrgID)+"',CurOrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
						"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sApplyType+"'");
		
		// Suffix fixed to SWChangeApply, matching the type argument run passes in.
		sReturn =sSerialNo+"@"+sObjectNo+"@"+sApplyNo+"@SWChangeApply";
	
		return sReturn;

	}
	
	/**
	 * 检查用户名下待处理的出账申请
	 * @param Sqlca
	 * @param sPhaseNo   当前的阶段编号
	 * @param sApplyType  申请表类型
	 * @param sUserID  用户编号
	 * @throws Exception 
	 */
	public String SWSetWaitPutOut(Transaction Sqlca,String sPhaseNo,String sApplyType,String sUserID) throws Exception{
		// Returns the user's lowest-serial unfinished putout task of the given type whose
		// UntreadFlag is null or '1'. The result has three parts and no type suffix.
		String sSerialNo = "";
		String sObjectNo = "";
		String sApplyNo = "";
		String sSql = "";
		ASResultSet rs = null;
		
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO from FLOW_TASK FT,BUSINESS_PUTOUT BP  "+
		 	   " where FT.ObjectNo = BP.SerialNo and FT.PhaseNo in ("+sPhaseNo+")"+
		 	   " and FT.ObjectType='"+sApplyType+"' and FT.UserID = '"+escapeSql(sUserID)+"'"+
		 	   "and (FT.UntreadFlag is null or FT.UntreadFlag ='1') and FT.EndTime is null order by FT.SerialNo  ";
		
		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
			sApplyNo = DataConvert.toString(rs.getString("BAR_CODE_NO"));
		}
		rs.getStatement().close();
			
		// No such task means the caller goes on to the next step.
		if(sSerialNo.equals("")) return "";
		
		return sSerialNo+"@"+sObjectNo+"@"+sApplyNo;
	}

	/**
	 * 取出账申请，开始挂起或者领取任务
	 * @param Sqlca		事务
	 * @param sPhaseNo		节点
	 * @param sApplyType	申请类型
	 * @param user	任务所对应的用户
	 * @param sRoleID	角色列表
	 * @throws Exception 
	 */
	public String SWSetPutOutApply(Transaction Sqlca,String sPhaseNo,String sApplyType,ASUser user,String sRoleID) throws Exception{
		
		// Takes the lowest-serial pool task of the given type whose putout's operating org belongs
		// to an area where the user holds one of sRoleID with Status '1'. It then claims the task
		// with the same guarded update as the credit helpers.
		String sSerialNo = "";
		String sObjectNo = "";
		String sApplyNo = "";
		String sSql = "";
		ASResultSet rs = null;
		
		sSql = 	" select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO from FLOW_TASK FT,BUSINESS_PUTOUT BP  "+
			 	" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo in ("+sPhaseNo+")"+
			 	"and FT.ObjectType='"+sApplyType+"' and FT.UserID = 'OPS'" +
			 	" and BP.OperateOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in(select distinct Area from AUTH_USER "+
				" where UserID = '"+escapeSql(user.UserID)+"' and RoleID in ("+sRoleID+") and Status = '1' )) order by FT.SerialNo ";

		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo   = rs.getString("SerialNo");
			sObjectNo   = rs.getString("ObjectNo");
			sApplyNo    = rs.getString("BAR_CODE_NO");
			if (sSerialNo == null) sSerialNo = "";
			if (sObjectNo == null) sObjectNo = "";
			if (sApplyNo == null)  sApplyNo = "";
		}
		rs.getStatement().close();
		
		// No candidate means nothing to claim.
		if(sSerialNo.equals("")) return "";
		//修改任务状态
		if(Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+escapeSql(user.UserID)+"',UserName='"+escapeSql(user.UserName)+"',OrgID='"+escapeSql(user.OrgID)+"',OrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
							" where SerialNo='"+sSerialNo+"' and UserID = 'OPS'  ") == 0){
			
			// Zero updated rows means another session claimed the task, so the search starts
			// again.
			return SWSetPutOutApply(Sqlca,sPhaseNo,sApplyType,user,sRoleID);
		}
		//修改流程对象表
		Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+escapeSql(user.UserID)+"',CurUserName='"+escapeSql(user.UserName)+"',CurOrgID='"+escapeSql(user.OrgID)+"',CurOrgName=getOrgName('"+escapeSql(user.OrgID)+"') "+
						"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sApplyType+"'");
		
		// Three parts only, like SWSetWaitPutOut.
		return sSerialNo+"@"+sObjectNo+"@"+sApplyNo;
	}

	/**
	 * Doubles single quotes so a value stays inside a SQL string literal. For example, O'Neil
	 * becomes O''Neil. Null is returned unchanged.
	 */
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

	/**
	 * 设定挂起任务
	 * @param Sqlca
	 * @param sPhaseNo
	 * @param sApplyType
	 * @param user
	 * @throws Exception 
	 */
	public String setPutOutUntread(Transaction Sqlca,String sPhaseNo,String sApplyType,ASUser user) throws Exception {
		
		// Walks the user's unfinished putout tasks with UntreadFlag '0', GreenFlag descending
		// first. It marks the first task whose completed checks fall short and returns that task.
		String sSerialNo = "";
		String sObjectNo = "";
		String sApplyNo = "";
		String sOpinion4 = "";
		String sSql = "";
		String sContractSerialNo = "";
		String sPhaseNo2 = "";
		ASResultSet rs = null;
		
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,FT.PhaseOpinion4,BP.ContractSerialNo,FT.PhaseNo from FLOW_TASK FT,BUSINESS_PUTOUT BP  "+
						" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo in ("+sPhaseNo+" )"+
						" and FT.ObjectType='"+sApplyType+"' and FT.UserID = '"+escapeSql(user.UserID)+"'"+
						" and FT.UntreadFlag = '0' and FT.EndTime is null order by BP.GreenFlag desc,FT.SerialNo  ";
		rs = Sqlca.getASResultSet(sSql);

		// For each task, the required count comes from PhaseOpinion4 and the done count is
		// accumulated from the lookups below.
		while(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
			sApplyNo = DataConvert.toString(rs.getString("BAR_CODE_NO"));
			sOpinion4 = DataConvert.toString(rs.getString("PhaseOpinion4"));
			sContractSerialNo = DataConvert.toString(rs.getString("ContractSerialNo"));
			sPhaseNo2 =  DataConvert.toString(rs.getString("PhaseNo"));
			double dNeedCheckup = 0.0;
			double dCheckupNum = 0.0;
			// An empty opinion means zero checks are required. Non-numeric text makes parseDouble
			// throw, which aborts the whole run.
			if(!sOpinion4.equals("")) {
				 dNeedCheckup = Double.parseDouble(sOpinion4);
			}
			
			//合同和出账已完成的检查次数之和
			dCheckupNum += Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + sContractSerialNo + "' and TaskStatus = '02' and ObjectType = 'SWContractApply'   and EventType = '03' ");
			dCheckupNum += Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + sObjectNo + "' and TaskStatus = '02' and ObjectType = 'SWPutOutApply'   and EventType = '02' ");
			dCheckupNum += Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + sContractSerialNo + "' and TaskStatus = '02' and ObjectType = 'SWContractApply'   and EventType = '01' ");
			// Each guarantee linked to the contract whose type starts with 020 and whose ManStatus
			// is 01, 02 or 03 adds one.
			ASResultSet rs2 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO where GuarantyType like '020%' and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '" +sContractSerialNo+"' and ObjectType = 'SWContractApply') ");
			while(rs2.next()){
				String sManStatus = DataConvert.toString(rs2.getString("ManStatus"));
				if(sManStatus.equals("01") || sManStatus.equals("02") || sManStatus.equals("03")){
					dCheckupNum += 1;
				}
			}
			rs2.close();
			// Example: with PhaseOpinion4 "3", two finished checks and one qualifying guarantee
			// give 3, so the task is skipped. With only two, it is marked. A done count of zero
			// always marks the task.
			if(dCheckupNum < dNeedCheckup || dCheckupNum == 0)
			{   //已完成的检查次数少于规定的检查次数或为0时，则挂起
				//设定挂起
				Sqlca.executeSQL(" update FLOW_TASK set UntreadFlag = '1' where SerialNo='"+sSerialNo+"'");
				//记录挂起起始时间
				String sSNo = DBFunction.getSerialNo("PUTOUT_TIME", "SerialNo", "", Sqlca);
				// Begin time comes from the database clock, and endtime starts null.
				Sqlca.executeSQL(" insert into putout_time(serialno,objectno,objecttype,begintime,endtime) values('"+sSNo+"','"+sSerialNo+"','SWPutOutApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),null)");
				// Stops at the first marked task, keeping its serial, object and bar code for the
				// result.
				break;
			}else{
				// Cleared so that a loop that ends without marking anything returns "".
				sSerialNo ="";
			}
		}

		rs.getStatement().close();
		
		if(sSerialNo.equals("")) return "";
		
		return sSerialNo+"@"+sObjectNo+"@"+sApplyNo;
	}

}

/*
 * Hands a waiting sign-flow task to the requesting user. run first asks setWaitApply whether the
 * user already holds an unfinished phase-0010 online-application task. A non-empty answer is
 * returned unchanged. Only an empty answer lets setCreditApply take the oldest matching task from
 * the OPS pool and point FLOW_TASK and FLOW_OBJECT at the user. Each result is either an empty
 * string or "serial@objectNo@objectType@message".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.util.ArrayList;
import java.util.List;

/*********************************************************************************************************************************
 * 功能说明 ：  点击页面按钮获取任务:
 *              1.当前用户名下已有未处理任务时,返回提示
 *              2.否则从公共任务池(OPS)中获取一笔任务并分配给当前用户
 */
/*********************************************************************************************************************************/

public class FetchDSPCSignFlowTask extends Bizlet {
	
	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. a'b becomes
	 * a''b. Null stays null.
	 */
	private static String sqlValue(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
	
	@Override
	public Object run(Transaction Sqlca) throws Exception {			
		System.out.println("通过点击页面上<获取个人推荐任务>按钮获取任务!");
		
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		String sApplyType = (String)this.getAttribute("ApplyType");
		String sFlowNo = (String)this.getAttribute("FlowNo");
		String sSignFlag = (String)this.getAttribute("SignFlag");
		// Only these four attributes get an empty default. FlowNo must not be null, because
		// setWaitApply calls equals on it.
		if(sObjectType == null) sObjectType = "";
		if(sUserID == null) sUserID = "";
		if(sPhaseNo == null) sPhaseNo = "";
		if(sApplyType == null) sApplyType = "";
		
		String sReturnValue = "yes";
			
		// The user's UserID, UserName and OrgID loaded here are written into the queries and
		// updates below.
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		//先查当前用户名下阶段0010且未处理的任务
		sReturnValue = setWaitApply(Sqlca,CurUser,sFlowNo,sObjectType,sPhaseNo);
		//若无，则从公共任务池(OPS)获取任务
		if(sReturnValue == null || sReturnValue.equals("")){
			// Reached only when setWaitApply returned null or an empty string, meaning the user
			// blocks nothing.
			sReturnValue = setCreditApply(Sqlca,CurUser,sFlowNo,sObjectType,sPhaseNo,sSignFlag);
		}
		
		return sReturnValue;
	}

	
	/*************************************************************************************************************************
	 * 查询当前用户名下阶段0010、未结束且未退回的线上申请任务
	 *       存在则返回"任务流水号@业务编号@对象类型@提示信息",不存在返回空串
	 *       客户违约信息确认流程(CBInfoConfirmFlow)另按确认结果判断
	 */
	private String setWaitApply(Transaction Sqlca,ASUser curUser,String sFlowNo,String sObjectType,String sPhaseNo) throws Exception {
		ASResultSet rs = null;
		// Holds at most one object number, since only the first row of the query is read.
		List<String> objectNoList = new ArrayList<>();
		String sObjectNo = ""; //--业务编号
		String sSerialNo = ""; //--任务流水号
		// Matches the user's own tasks that are in phase 0010 and not ended, whose untread flag is
		// null or '1', and whose application has channel code '0'. Ordering by object number makes
		// the first row the lowest object number.
		String sSQL  = 
				" select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft WHERE ft.FlowNo = '"+sqlValue(sFlowNo)+"' and ft.objecttype = '"+sqlValue(sObjectType)+"'" + //--获取线上申请 设置了阶段0010的流程
				" and ft.USERID='"+sqlValue(curUser.UserID)+"' and phaseNo='0010' and FT.ENDTIME is null and (FT.untreadflag is null or FT.untreadflag = '1')" + //--退回不再分配
				" and exists (select 1 from apply_loan_info ali where ali.channelcode ='0' and ali.serialno = ft.objectno)"+  //--线上申请
				" order by objectno";
		
		rs = Sqlca.getASResultSet(sSQL);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			objectNoList.add(sObjectNo);
		}
		// The statement is closed before any further query is issued on Sqlca.
		rs.getStatement().close();

		//判断
		if(sFlowNo.equals("CBInfoConfirmFlow")){
			String sConfirmresult = "";
			for(int i=0;i<objectNoList.size();i++){
				String targetNo = objectNoList.get(i);
				String currentConfirmresult = DataConvert.toString(Sqlca.getString("select i.confirmresult from apply_loan_info i where i.serialno='"+sqlValue(targetNo)+"'"));
				
				// Only confirm results "4" and "3" are kept. Any other value leaves sConfirmresult
				// empty, so control falls through to the ordinary check below.
				if(currentConfirmresult.equals("4") || currentConfirmresult.equals("3")){
					sConfirmresult = currentConfirmresult;
				}
			}
			// Looks up another unfinished phase-0010 CBInfoConfirmFlow task of this user whose
			// application still has confirm result '0'.
			String sObjectNo1 = DataConvert.toString(Sqlca.getString("select ft.SerialNo  FROM FLOW_TASK ft,apply_loan_info al WHERE ft.FlowNo = 'CBInfoConfirmFlow'  and al.serialno=ft.objectno  " +
						" and ft.objecttype = 'CBInfoConfirmFlow'  and ft.USERID = '"+sqlValue(curUser.UserID)+"'  and phaseNo = '0010' and FT.ENDTIME is null " +
						" and (FT.untreadflag is null or FT.untreadflag = '1') and al.CONFIRMRESULT = '0' "));
			
			System.out.println("FetchDSPCFlowTask.setWaitApply()-------------"+sObjectNo1+"   ---"+sConfirmresult);
			
			// Example: the found task has result "4" and such a '0' task exists, so the blocking
			// message is returned. With result "3" or "4" and no '0' task, an empty string lets
			// run fetch from the pool even though the user holds a task.
			if(sConfirmresult.equals("4") && !"".equals(sObjectNo1))
				return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@当前已存在未处理的任务,无法获取新任务!";
			else if((sConfirmresult.equals("4") || sConfirmresult.equals("3")) && sObjectNo1.equals("") ){
				return "";
			}
		}
		// An empty serial means the query found no row for this user.
		if("".equals(sSerialNo))	//无该环节任务
			return "";
		else //存在未处理的任务
			return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@当前已存在未处理的任务,无法获取新任务!";
	}

	
	/*************************************************************************************************************************
	 * 从公共任务池(OPS)获取最早的阶段0010线上申请任务,分配给当前用户
	 *       若任务已被他人取走,则继续获取下一笔
	 */
	private String setCreditApply(Transaction Sqlca,ASUser CurUser,String sFlowNo,String sObjectType,
			String sPhaseNo,String signFlag) throws Exception {
		ASResultSet rs = null;
		String sObjectNo = ""; //--业务编号
		String sSerialNo = ""; //--任务流水号
		//获取0010阶段任务
		String sSQL  = " select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft WHERE ft.FlowNo = '"+sqlValue(sFlowNo)+"' and ft.objecttype = '"+sqlValue(sObjectType)+"'"+ //--获取线上申请 
						" and ft.USERID='OPS' and FT.ENDTIME is null and ft.phaseno = '0010'"+
						"".substring(0)+
						" and exists (select 1 from apply_loan_info ali where ali.channelcode ='0' and ali.serialno = ft.objectno "+
						" and ali.orgid in (select oi.orgid from org_info oi where oi.faxno = '1' ) "+
						") order by ft.begintime asc";
		
		// Picks unended, OPS-owned phase-0010 tasks of the given flow and type whose online
		// application belongs to an org with faxno '1'. Earliest begintime comes first, and only
		// that first row is taken.
		rs = Sqlca.getASResultSet(sSQL);
		if(rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sSerialNo = rs.getString("SerialNo");
			// The row's object type replaces the parameter and is used in the FLOW_OBJECT update,
			// the return value and any retry.
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();
		
		// An empty pool yields an empty string, which run returns to the caller as is.
		if("".equals(sObjectNo))
			return "";
		
		//11 将该环节任务分配给当前用户
		sSQL  = "update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+sqlValue(CurUser.UserID)+"',"+
						"UserName='"+sqlValue(CurUser.UserName)+"',OrgID='"+sqlValue(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlValue(CurUser.OrgID)+"') "+
						" where SerialNo='"+sqlValue(sSerialNo)+"' and UserID = 'OPS' ";
		// The update only matches while UserID is still 'OPS'. Zero rows means another user
		// claimed the task in between, so the method recurses and takes the next-oldest task. It
		// stops when the pool is empty or a claim succeeds.
		if(Sqlca.executeSQL(sSQL)==0){
			return setCreditApply(Sqlca,CurUser,sFlowNo,sObjectType,sPhaseNo,signFlag);
		}
		//22 更新流程对象
		sSQL = " Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+sqlValue(CurUser.UserID)+"',"+
		       "CurUserName='"+sqlValue(CurUser.UserName)+"',CurOrgID='"+sqlValue(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlValue(CurUser.OrgID)+"') "+
		       "  where OBJECTNO='"+sqlValue(sObjectNo)+"' and Objecttype='"+sqlValue(sObjectType)+"'";
		// Runs only after a successful claim. Its row count is not checked.
		Sqlca.executeSQL(sSQL);
		//不需要更新阶段状态
		
		return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@任务获取成功!";
	}
}

/*
 * Gives the calling user one personal-recommendation task at phase 0010 of the flow named by
 * FlowNo. Such tasks are FLOW_TASK rows joined to an apply_loan_info row with channelcode '0'. An
 * unfinished task already held by the user blocks new work. Only when that lookup returns empty
 * does the code claim the oldest OPS pool task that has no untreadflag. Results are
 * SerialNo@ObjectNo@ObjectType@message strings or an empty string. The claim is conditional on
 * UserID still being 'OPS' and is followed by an update of FLOW_OBJECT.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

import java.util.ArrayList;

public class FetchDSPCFlowTask extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//通过点击页面上获取任务按钮获取任务
		System.out.println("通过点击页面上<获取个人推荐任务>按钮获取任务!");
		String sObjectType = (String) this.getAttribute("ObjectType");
		String sUserID = (String) this.getAttribute("UserID");
		String sPhaseNo = (String) this.getAttribute("PhaseNo");
		String sApplyType = (String) this.getAttribute("ApplyType");
		String objetcType = (String) this.getAttribute("FlowNo");
		String signFlag = (String) this.getAttribute("SignFlag");
		
		if(sObjectType == null ) sObjectType = "";
		if(sUserID == null ) sUserID = "";
		if(sPhaseNo == null ) sPhaseNo = "";
		if(sApplyType == null ) sApplyType = "";
		
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		
		String flag = "yes";
		
		//转义单引号，防止SQL注入
		if(objetcType != null) objetcType = objetcType.replace("'", "''");
		
		/**获取信息维护待处理申请**/
		String sResult = setWaitApply(Sqlca, CurUser,objetcType,sObjectType,sPhaseNo);
		// The pool is only consulted when setWaitApply returns empty.
		if(sResult==null || sResult.equals(""))
			sResult = setCreditApply(Sqlca, CurUser,objetcType,sObjectType,sPhaseNo,signFlag);
	
			
		return sResult;
	}


	private String setWaitApply(Transaction Sqlca, ASUser CurUser,String objetcType,String sObjectType,String sPhaseNo) throws Exception {

		ArrayList<String> objectNoList = new ArrayList();
		
		ASResultSet rs = null;
		Object[] aExpendInfo = null;
		
		String sObjectNo = "";
		String sSerialNo = "";
		
		//查找任务	objetcType == 任务flowNo
		rs= Sqlca.getASResultSet(" select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft,apply_loan_info al WHERE ft.ObjectNo = al.SerialNo and ft.FlowNo = '"+objetcType+"'"+
				" and ft.USERID='"+CurUser.UserID+"' and phaseNo='0010' and FT.ENDTIME is null and (FT.untreadflag is null or FT.untreadflag = '1') and al.channelcode ='0' order by objectno");
		// Only the first row by objectno is read. No objecttype filter applies, so the ObjectType
		// in any returned string is the attribute passed in, not the task's own value.
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			objectNoList.add(sObjectNo);
		}
		rs.getStatement().close();
		// For CBInfoConfirmFlow, the answer depends on that application's confirm result and on
		// whether the user holds any phase-0010 task whose application has CONFIRMRESULT '0'.
		if(objetcType.equals("CBInfoConfirmFlow")){
			String confirmResult = "";
				for(int i = 0;i< objectNoList.size();i++){
					sObjectNo = objectNoList.get(i);
					// 查询申请的确认结果
					String sConfirmResult = DataConvert.toString(Sqlca.getString("select i.confirmresult from apply_loan_info i where i.serialno='" + sObjectNo + "'"));
					if(sConfirmResult.equals("4") || sConfirmResult.equals("3")){
						confirmResult = sConfirmResult;
					}
				}
			String sSerialnoWaitDeal = "";	//该用户 有一笔数据为待处理状态 则不允许领取新任务
			sSerialnoWaitDeal = DataConvert.toString(Sqlca.getString(
					"select ft.SerialNo  FROM FLOW_TASK ft,apply_loan_info al WHERE ft.FlowNo = 'CBInfoConfirmFlow'"+
					" and al.serialno=ft.objectno   and ft.objecttype = 'CBInfoConfirmFlow' "+
					" and ft.USERID = '"+CurUser.UserID+"'  and phaseNo = '0010' and FT.ENDTIME is null  and (FT.untreadflag is null or FT.untreadflag = '1')"+
					" and al.CONFIRMRESULT = '0' "));
			System.out.println("FetchDSPCFlowTask.setWaitApply()-------------"+sSerialnoWaitDeal+"   ---"+confirmResult);
			// At result 4, a waiting task blocks and no waiting task gives an empty result, so a
			// new task is claimed. At result 3, a waiting task matches neither branch, and the
			// general rule below returns the blocking message because sSerialNo is set.
			if(confirmResult.equals("4") && !"".equals(sSerialnoWaitDeal))
				return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@当前已存在未处理的任务,无法获取新任务!";
			if((confirmResult.equals("4") || confirmResult.equals("3") ) && sSerialnoWaitDeal.equals(""))
				return "";
		}
		
		if("".equals(sSerialNo))
			return "";
		// A non-empty answer here keeps run from claiming a new task.
		return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@当前已存在未处理的任务,无法获取新任务!";
	}


	/**
	 * 
	 * 获取等待处理的任务
	 * @param Sqlca
	 * @param CurUser
	 * @return
	 * @throws Exception
	 */
	
	private String setCreditApply(Transaction Sqlca, ASUser CurUser,String objetcType,String sObjectType,String sPhaseNo,String signFlag) throws Exception {

		ASResultSet rs = null;
		Object[] aExpendInfo = null;
		
		String sObjectNo = "";
		String sSerialNo = "";
		
		if("CBInfoConfirmFlow".equals(sObjectType)){
		}
		// Pool tasks qualify only with untreadflag null, which is stricter than the own-task
		// lookup that also accepts '1'. The oldest begintime is taken first.
		rs= Sqlca.getASResultSet(
			" select ft.SerialNo,ft.ObjectNo,ft.ObjectType FROM FLOW_TASK ft, apply_loan_info al WHERE ft.ObjectNo = al.SerialNo and ft.FlowNo = '"+objetcType+"'"+
			" and ft.USERID='OPS' and FT.ENDTIME is null and ft.phaseno = '0010' and ft.untreadflag is null  and al.channelcode = '0'"+ 
			" order by ft.begintime asc");
		if(rs.next()){
			sObjectNo = rs.getString("ObjectNo");
			sSerialNo = rs.getString("SerialNo");
			// sObjectType is replaced with the row's value, which is used for FLOW_OBJECT, the
			// returned string and any recursive call.
			sObjectType = rs.getString("ObjectType");
		}
		rs.getStatement().close();
		if("".equals(sObjectNo))
			return "";
		//仅当任务仍属于OPS时才领取
		int a = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',UserID='"+CurUser.UserID+"',UserName='" +
				CurUser.UserName+"',OrgID='"+CurUser.OrgID+"',OrgName=getOrgName('"+CurUser.OrgID+"') " +
						" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");
		if(a==0){//更新失败说明任务已被他人领取，继续扫描
			return setCreditApply(Sqlca, CurUser,objetcType,sObjectType,sPhaseNo,signFlag);
		}
		
		// This runs only after the claim succeeded and mirrors the new owner onto the flow object;
		// its row count is not checked.
		Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+CurUser.UserID+"',CurUserName='" +
			CurUser.UserName+"',CurOrgID='"+CurUser.OrgID+"',CurOrgName=getOrgName('"+CurUser.OrgID+"') " +
					"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sObjectType+"'");
		return sSerialNo+"@"+sObjectNo+"@"+sObjectType+"@任务获取成功!";
	}
}

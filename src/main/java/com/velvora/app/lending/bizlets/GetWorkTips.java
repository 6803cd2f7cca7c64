/*
 * Builds the list of to-do tips shown to one user, each tip carrying a count produced by a method
 * of this class. getTipsByRole reads the in-use WorkTips entries of CODE_LIBRARY whose
 * ItemAttribute contains one of the user's role ids. getActualList then calls, by reflection, the
 * public method named in each entry's MethodName, passing the transaction, and stores the string
 * result as ReturnValue. The count methods build count(*) queries over flow tasks, contracts or
 * guaranties. Each appends addTail, which limits rows to organizations that belong to the user's
 * org. The date read in the constructor decides which tasks count as finished today.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.context.ASUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 待办任务提示类
 * 
 */

public class GetWorkTips{
	// 形式参数
	private ASUser CurUser = null;
	// 存储结果
	private ArrayList<ASValuePool> tips = new ArrayList<ASValuePool>();
	/**
	 * Filled from PLOAN_SETUP.CurDeductDate, not from SystemConfig's business date, and matched by
	 * instr against EndTime, DispatchDate and similar text columns.
	 */
	private String sBusinessDate="";
	
	
	/**
	 * 构造返回值
	 * @param CurUser  : 当前用户
	 */
	public GetWorkTips(ASUser CurUser,Transaction Sqlca) throws Exception{
		this.CurUser = CurUser;		
		sBusinessDate = DataConvert.toString(Sqlca.getString(" select CurDeductDate from PLOAN_SETUP "));
	}

	
	/**
	 * 获取待办任务方法
	 * @param Sqlca	: 数据库事务
	 * @return 待办任务（ArrayList格式）
	 * @throws Exception
	 */
	public ArrayList<ASValuePool> getWorkTips(Transaction Sqlca) throws Exception{
		ArrayList<ASValuePool> tipsList = new ArrayList<ASValuePool>();
		// The role-filtered entries replace the empty list just created; with no entries,
		// getActualList is skipped.
		tipsList = getTipsByRole(Sqlca);
		if(tipsList.size() > 0){
			getActualList(tipsList,Sqlca);			
		}
		// The accumulating field is returned, not tipsList, so calling this twice on one instance
		// appends each tip again; entries whose method call failed are missing.
		return tips;
	}
	
	
	/**
	 * 按提示配置的方法名反射调用，计算各项待办任务数
	 * @param tipsList : 待办任务列表 
	 * 
	 */
	private void getActualList(ArrayList<ASValuePool> tipsList,Transaction Sqlca) {
		// getMethod only finds public methods, so MethodName must name a public count method with
		// a single Transaction parameter; the private helpers cannot be targeted.
		Class<?> cls = this.getClass();
		for(ASValuePool avp:tipsList){
			Method method = null;
			try {
				String sMethodName = avp.getString("MethodName");
				// An entry without a method name is kept, but it gets no ReturnValue attribute.
				if("".equals(sMethodName)){
					tips.add(avp);
					continue;
				}
				method = cls.getMethod(sMethodName, Transaction.class);
				// The count methods all return the count as a String, so the cast holds for them.
				String ReturnValue = (String)method.invoke(this,new Object[]{Sqlca});
				avp.setAttribute("ReturnValue", ReturnValue);
				tips.add(avp);
			} catch (SecurityException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~方法不存为不为公用方法,调用失败~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~方法不存在~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~传入参数非法~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~暂时不知道的错误,回家查查~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~暂时不知道的错误,回家查查~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (Exception e) {
				System.err.println("~~~~~~~~~~~~~~~~~~HashMap错误~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			}
		}
		
	}


	/**
	 * 录入尚未递交业务申请数
	 * @return
	 */
	public String inputCount(Transaction Sqlca) throws Exception{
					
		// The open-task counts for credit applications differ only in the phase number they pass
		// to the shared CBCreditApplyMethod query.
		return CBCreditApplyMethod(Sqlca,"0010");
	}
	
	/**
	 * 已经办结的新增业务申请数
	 * @return
	 * @throws Exception
	 */
	public String desFinishedCount(Transaction Sqlca) throws Exception{
		// Unlike CBCreditApplyMethod2, this count is limited to tasks at phase 0010 that are held
		// by user 'admin' and ended on the business date.
		String sPart1 = " select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA " + 
	 					" where  BA.SerialNo=FT.ObjectNo " + 
	 					"	and FT.ObjectType='CBCreditApply'  " +
	 					"	and FT.PhaseNo = '0010' " +
	 					"   and FT.UserID='admin' "+
						" and instr(FT.EndTime,'"+sBusinessDate+"') > 0 ";
		// addTail ignores its sql argument; sPart1 is passed only to fill the parameter, and the
		// returned condition is appended after it.
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BA.OperateOrgID")));

	}
	
	

	/**
	 * 复核尚未递交业务申请数
	 * @return
	 */
	public String recheckCount(Transaction Sqlca) throws Exception{

		return CBCreditApplyMethod(Sqlca,"0020");
	}
	/**
	 * 复核已经办结的业务申请数
	 * @return
	 * @throws Exception
	 */
	public String recheckCount2(Transaction Sqlca) throws Exception{
		// Each "2" variant counts tasks finished on the business date at the same phase that its
		// partner counts as open.
		return CBCreditApplyMethod2(Sqlca,"0020");
	}
	/**
	 * 授信尚未递交业务申请数
	 * @return
	 */
	public String creditCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca,"0040");
	}
	/**
	 * 授信已经办结的业务申请数
	 * @return
	 * @throws Exception
	 */
	public String creditCount2(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod2(Sqlca,"0040");
	}
	/**
	 * 审批尚未递交业务申请数
	 * @return
	 */
	public String approveCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca,"0050");
	}
	/**
	 * 审批已经办结的业务申请数
	 * @return
	 */
	public String approveCount2(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod2(Sqlca,"0050");
	}
	/**
	 * 审核尚未递交业务申请数
	 * @return
	 */
	public String auditCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca,"0055");
	}
	/**
	 * 大额审查提交未呈报专家会对外评审
	 * @return
	 */
	public String expertCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca,"0080");
	}
	/**
	 * 放款申请尚未递交业务申请
	 * @return
	 */
	public String putOutApplyCount(Transaction Sqlca) throws Exception{
		// Put-out counts use the same pattern against BUSINESS_PUTOUT with object type
		// CBPutOutApply.
		return CBPutOutApplyMethod(Sqlca,"0010");
	}
	/**
	 * 放款申请已经办结的业务申请
	 * @return
	 * @throws Exception
	 */
	public String putOutApplyCount2(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod2(Sqlca,"0010");
	}
	/**
	 * 放款审批尚未递交业务申请
	 * @return
	 */
	public String putOutApproveCount(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod(Sqlca,"0930");
	}
	/**
	 * 放款审批已经办结的业务申请
	 * @return
	 * @throws Exception
	 */
	public String putOutApproveCount2(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod2(Sqlca,"0930");
	}
	/**
	 * 已审批未签合同
	 * @return
	 */
	public String signCount(Transaction Sqlca) throws Exception{
		// Contract counts are scoped by BC.ManageOrgID rather than by an operating org.
		String sPart1 = " select /*+rule*/Count(*) as cnt " + 
						" from BUSINESS_CONTRACT BC " + 
	                    " where BC.ApproveResult = '010' " + 
	                    " and BC.BusinessType <> '1130010' ";					
			return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BC.ManageOrgID")));
				
	}

	/**
	 * 待派工
	 * @return
	 */
	public String dispatchCount(Transaction Sqlca) throws Exception{
		// count(*) runs over the contract, relation and guaranty join, so a contract linked to two
		// matching guaranties is counted twice; GuarantyType like '020%' matches any type that
		// begins with those characters.
		String sPart1 = " select /*+rule*/Count(*) as cnt " + 
						" from BUSINESS_CONTRACT BC,GUARANTY_RELATIVE GR,GUARANTY_INFO GI " + 
                        " where BC.SerialNo=GR.ObjectNo  " + 
                        "	and GR.ObjectType='CBContractApply' " +
                        "   and GR.GuarantyID=GI.GuarantyID  " +
                        "   and GI.ManStatus='01' " + 
                        "   and GI.GuarantyType like '020%' ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BC.ManageOrgID")));
		
	}

	/**
	 * 日期为今天已派工
	 * @return
	 */
	public String dispatchCount2(Transaction Sqlca) throws Exception{
		
		// Uses the same join as dispatchCount but requires ManStatus '02' and a DispatchDate text
		// containing the business date, so only guaranties dispatched on that date count.
		String sPart1 = " select /*+rule*/Count(*) as cnt " + 
						" from BUSINESS_CONTRACT BC,GUARANTY_RELATIVE GR,GUARANTY_INFO GI " + 
	                    " where BC.SerialNo=GR.ObjectNo  " + 
	                    "   and GR.ObjectType='CBContractApply' " +
	                    "   and GR.GuarantyID=GI.GuarantyID " + 
	                    "   and GI.ManStatus='02' " +
	                    "   and GI.GuarantyType like '020%'  " +
						"   and instr(GI.DispatchDate,'"+sBusinessDate+"') > 0 ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BC.ManageOrgID")));
		
	}

	/**
	 * 抵押物临时调查
	 * @return
	 */
	public String researchCount(Transaction Sqlca) throws Exception{
							
		return CBCreditApplyMethod(Sqlca,"0025");
	}

	/**
	 * 待录入抵质押物
	 * @return
	 */
	public String guarReportCount(Transaction Sqlca) throws Exception{
		
		// Pending checkup tasks are those with no handler, a single-space handler or handler
		// 'admin'; the status and event codes are fixed.
		String sPart1 = " select /*+rule*/count(*) as cnt " + 
						" from BUSINESS_CONTRACT BC,GUARANTY_INFO GI,CHECKUP_INFO CI " + 
	                    " where BC.SerialNo = CI.ObjectNo " + 
	                    "	and CI.ObjectType = 'CBContractApply' " + 
	                    "   and  CI.RelativeSerialNo = GI.GuarantyID " + 
	                    "	and CI.TaskStatus = '02' " + 
	                    "	and CI.EventType= '03' " + 
	                    "   and  CI.EventType1 = '020' " + 
	                    "   and (CI.DealUserID is null or CI.DealUserID = ' ' " + 
	                    " or CI.DealUserID = 'admin') ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BC.ManageOrgID")));	
	}
	
	/**
	 * 已录入抵质押物
	 * @return
	 */
	public String guarReportCount2(Transaction Sqlca) throws Exception{
		
		// The entered variant requires handler 'admin' and an EndTime containing the business
		// date.
		String sPart1 = " select /*+rule*/count(*) as cnt " + 
						" from BUSINESS_CONTRACT BC,GUARANTY_INFO GI,CHECKUP_INFO CI " + 
                        " where BC.SerialNo = CI.ObjectNo " + 
                        "	and CI.ObjectType = 'CBContractApply' " + 
                        "   and  CI.RelativeSerialNo = GI.GuarantyID " + 
                        "	and CI.TaskStatus = '02' " + 
                        "	and CI.EventType= '03' " + 
                        "   and CI.EventType1 = '020' " + 
						"   and CI.DealUserID = 'admin' " +
						" and instr(CI.EndTime,'"+sBusinessDate+"') > 0 ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BC.ManageOrgID")));		
	}
	
	
	/**
	 * 根据CBCreditApply阶段查询相关待办任务数
	 * @param Sqlca : 数据库事务对象
	 * @param PhaseNo : 流程阶段编号
	 * @return 待办任务数
	 * @throws Exception
	 */
	private String CBCreditApplyMethod(Transaction Sqlca, String PhaseNo) throws Exception {
		
		// Open tasks are those at the given phase whose EndTime is still null; the scope is the
		// application's OperateOrgID.
		String sPart1 = " select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA " + 
	 					" where  BA.SerialNo=FT.ObjectNo " + 
	 					"	and FT.ObjectType='CBCreditApply' " +  
	 					"	and FT.PhaseNo = '"+PhaseNo+"' " +
						"   and FT.EndTime is null ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BA.OperateOrgID")));
	}
	
	private String CBCreditApplyMethod2(Transaction Sqlca, String PhaseNo) throws Exception {
		// A task counts as finished today when its EndTime text contains sBusinessDate; instr
		// returns a 1-based position, so any match gives a value above 0.
		String sPart1 = " select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA " + 
	 					" where  BA.SerialNo=FT.ObjectNo " + 
	 					"	and FT.ObjectType='CBCreditApply' " +  
	 					"	and FT.PhaseNo = '"+PhaseNo+"' " +
						" and instr(FT.EndTime,'"+sBusinessDate+"') > 0 ";		
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BA.OperateOrgID")));
	}
	
	
	/**
	 * 根据CBPutOutApply阶段查询相关待办任务数
	 * @param Sqlca : 数据库事务对象
	 * @param PhaseNo : 流程阶段编号
	 * @return 待办任务数
	 * @throws Exception
	 */
	private String CBPutOutApplyMethod(Transaction Sqlca, String PhaseNo) throws Exception {
		
		// Runs the same open-task count over BUSINESS_PUTOUT, scoped by BP.OperateOrgID.
		String sPart1 = " select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_PUTOUT BP " + 
	 					" where  BP.SerialNo=FT.ObjectNo " + 
	 					"	and FT.ObjectType='CBPutOutApply' " +  
	 					"	and FT.PhaseNo = '"+PhaseNo+"' " +
						"   and FT.EndTime is null ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BP.OperateOrgID")));
	}
	
	private String CBPutOutApplyMethod2(Transaction Sqlca, String PhaseNo) throws Exception {
		
		String sPart1 = " select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_PUTOUT BP " + 
	 					" where  BP.SerialNo=FT.ObjectNo " + 
	 					"	and FT.ObjectType='CBPutOutApply'  " +
	 					"	and FT.PhaseNo = '"+PhaseNo+"' " +
						" and instr(EndTime,'"+sBusinessDate+"') > 0  ";
		return DataConvert.toString(Sqlca.getString(sPart1+addTail(sPart1,"BP.OperateOrgID")));
	}
	
	
	//-----------------内部方法--------------------
	
	/**
	 * 为sql附加用户自己权限的条件
	 * @param sql : 要操作的sql
	 * @param columnName : 与用户所属机构比对的机构列
	 * 
	 */
	private String addTail(String sql,String columnName ) {
		// The returned text starts with " and", so it must follow an existing WHERE clause. It
		// keeps rows whose org column appears as a BelongOrgID of the user's org in ORG_BELONG,
		// which needs CurUser.BelongOrg to be set.
		return " and exists ( select 1 from ORG_BELONG OB where OB.BelongOrgID="+columnName+" and OB.OrgID='"+CurUser.BelongOrg.OrgID+"')";
	}
	
	/**
	 * 根据权限匹配相应待办任务
	 * @param Sqlca
	 * @return
	 * @throws Exception
	 */
	private ArrayList<ASValuePool> getTipsByRole(Transaction Sqlca) throws Exception{
		ArrayList<ASValuePool> tipsList = new ArrayList<ASValuePool>();
		// The like test matches when the user's role id appears anywhere in ItemAttribute, so one
		// entry listing several role ids is shown to holders of any of them.
		String sPart1 = " and exists (select RI.RoleID from USER_ROLE UR,ROLE_INFO RI" + 
						" where RI.RoleID=UR.RoleID " +  
						" and CODE_LIBRARY.ItemAttribute like '%'||UR.RoleID||'%'" + 
						" and UR.UserID='"+CurUser.UserID+"')  ";
		
		// The aliases map ItemDescribe to MethodName and RelativeCode to Url, and ordering by
		// ItemNo sets the order of the returned tips. RoleID is selected but not copied into the
		// pool.
		ASResultSet rs = Sqlca.getASResultSet(" select ItemNo, ItemName as TipName, ItemDescribe as MethodName,"
				+ "ItemAttribute as RoleID,RelativeCode as Url" + 
				" from CODE_LIBRARY where CodeNo = 'WorkTips' " + 
				" and IsInUse='1' "+sPart1+" order by ItemNo ");
		while(rs.next()){
			ASValuePool avp = new ASValuePool();
			// Values are trimmed so that padded codes still match a method name in getMethod.
			avp.setAttribute("ItemNo", DataConvert.toString(rs.getString("ItemNo")).trim());
			avp.setAttribute("TipName", DataConvert.toString(rs.getString("TipName")).trim());
			avp.setAttribute("MethodName", DataConvert.toString(rs.getString("MethodName")).trim());
			avp.setAttribute("Url", DataConvert.toString(rs.getString("Url")).trim());
			tipsList.add(avp);
		}
		rs.close();
		
		return tipsList;
	}

}

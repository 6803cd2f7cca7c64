/*
 * Builds the list of work-queue tips shown to the current user, each with a record count.
 * getWorkTips first reads the tips from CODE_LIBRARY that match one of the user's roles. It then
 * calls the public counting method named by each tip through reflection and stores the result as
 * ReturnValue. Each count runs its own SQL, restricted by addTail to records of orgs that belong
 * to the user's org. The "2" variants, desFinishedCount and guarReportCount2 match end or dispatch
 * times against sBusinessDate, which the constructor reads once.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.context.ASUser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class GetWorkTips {
	
	private ASUser curUser = null;
	/**
	 * Never cleared, so each call to getWorkTips on the same instance appends the tips again.
	 */
	private ArrayList<ASValuePool> tipList = new ArrayList<ASValuePool>();
	private String sBusinessDate = "";

	public GetWorkTips(ASUser curUser, Transaction Sqlca) throws Exception {
		this.curUser = curUser;
		// Read once here; every count that matches "finished on the business date" compares text
		// columns against this value with instr.
		sBusinessDate = 
				DataConvert.toString(Sqlca.getString(" select CurDeductDate from PLOAN_SETUP "));
	}

	
	/**
	 * The order of steps matters: the role-filtered tip rows must exist before getActualList can
	 * fill in their counts.
	 */
	public ArrayList<ASValuePool> getWorkTips(Transaction Sqlca) throws Exception {
		ArrayList<ASValuePool> tipsMethodInfoList = getTipsByRole(Sqlca);
		getActualList(tipsMethodInfoList, Sqlca);
		return tipList;
	}
	

	// each tip names a public counting method of this class, invoked reflectively
	private void getActualList(ArrayList<ASValuePool> tipsAllInfoList, Transaction Sqlca){
		Class<? extends GetWorkTips> getWorkTips = this.getClass();
		
		for (ASValuePool workTip : tipsAllInfoList) {
			try {
				String sMethodName = workTip.getString("MethodName");
				// A tip with no method name is only a link; it is added without a ReturnValue.
				if("".equals(sMethodName)){
					tipList.add(workTip);
					continue;
				}
				// getMethod finds only public methods whose single parameter is Transaction, so
				// the private two-argument helpers can never be named by a tip.
				Method methodEntity = getWorkTips.getMethod(sMethodName, Transaction.class);
				String sReturnValue = (String) methodEntity.invoke(this, Sqlca);
				workTip.setAttribute("ReturnValue", sReturnValue);
				
				tipList.add(workTip);
			} catch (SecurityException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"方法不存为不为公用方法,调用失败"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"方法不存在"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"传入参数非法"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"暂时不知道的错误,回家查查"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"暂时不知道的错误,回家查查"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} catch (Exception e) {
				System.err.println("~~~~~~~~~~~~~~~~~~"+"HashMap错误"+"~~~~~~~~~~~~~~~~");
				e.printStackTrace();
			} 
		}
	}
	
	public String inputCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0010");
	}
	
	/**
	 * Counts phase 0010 credit-apply tasks held by the user 'admin' whose EndTime text contains
	 * the business date, rather than open tasks.
	 */
	public String desFinishedCount(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA"
				+" where  BA.SerialNo=FT.ObjectNo and FT.ObjectType='CBCreditApply' " 
				+" and FT.PhaseNo = '0010' and FT.UserID='admin' and instr(FT.EndTime,'"+sBusinessDate+"') > 0 ";
		sql += addTail(sql, "BA.OperateOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	public String recheckCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0020");
	}
	
	/**
	 * The "2" variants count tasks of the same phase that finished on the business date, while the
	 * plain ones count tasks that are still open.
	 */
	public String recheckCount2(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod2(Sqlca, "0020");
	}
	
	public String creditCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0040");
	}
	
	public String creditCount2(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod2(Sqlca, "0040");
	}
	
	public String approveCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0050");
	}
	
	public String approveCount2(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod2(Sqlca, "0050");
	}
	
	public String auditCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0055");
	}
	
	public String expertCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0080");
	}
	
	public String putOutApplyCount(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod(Sqlca, "0010");
	}
	
	public String putOutApplyCount2(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod2(Sqlca, "0010");
	}
	
	public String putOutApproveCount(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod(Sqlca, "0930");
	}
	
	public String putOutApproveCount2(Transaction Sqlca) throws Exception{
		return CBPutOutApplyMethod2(Sqlca, "0930");
	}
	
	public String signCount(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/Count(*) as cnt from BUSINESS_CONTRACT BC"
				+" where BC.ApproveResult = '010' and BC.BusinessType <> '1130010' ";
		// Contract counts restrict on the managing org, whereas apply and put-out counts use the
		// operating org.
		sql += addTail(sql, "BC.ManageOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	public String dispatchCount(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/Count(*) as cnt from BUSINESS_CONTRACT BC,GUARANTY_RELATIVE GR,GUARANTY_INFO GI "
				+" where BC.SerialNo=GR.ObjectNo and GR.ObjectType='CBContractApply' and GR.GuarantyID=GI.GuarantyID "
				+" and GI.ManStatus='01' and GI.GuarantyType like '020%' ";
		sql += addTail(sql, "BC.ManageOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	/**
	 * Unlike dispatchCount, which counts guaranties in status '01', this counts those in status
	 * '02' whose DispatchDate contains the business date. Both require GuarantyType to start with
	 * '020'.
	 */
	public String dispatchCount2(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/Count(*) as cnt from BUSINESS_CONTRACT BC,GUARANTY_RELATIVE GR,GUARANTY_INFO GI "
				+" where BC.SerialNo=GR.ObjectNo and GR.ObjectType='CBContractApply' and GR.GuarantyID=GI.GuarantyID "
				+" and GI.ManStatus='02' and GI.GuarantyType like '020%' and instr(GI.DispatchDate,'"+sBusinessDate+"') > 0 ";
		sql += addTail(sql, "BC.ManageOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	public String researchCount(Transaction Sqlca) throws Exception{
		return CBCreditApplyMethod(Sqlca, "0025");
		
	}
	
	/**
	 * A report task counts when it has no handler (null or a single space) or is held by 'admin'.
	 * guarReportCount2 narrows this to 'admin' tasks ended on the business date.
	 */
	public String guarReportCount(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from BUSINESS_CONTRACT BC,GUARANTY_INFO GI,CHECKUP_INFO CI "
				+" where BC.SerialNo = CI.ObjectNo and CI.ObjectType = 'CBContractApply' and  CI.RelativeSerialNo = GI.GuarantyID"
				+" and CI.TaskStatus = '02' and CI.EventType= '03' and  CI.EventType1 = '020'"
				+" and (CI.DealUserID is null or CI.DealUserID = ' ' or CI.DealUserID = 'admin') ";
		sql += addTail(sql, "BC.ManageOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
		
	public String guarReportCount2(Transaction Sqlca) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from BUSINESS_CONTRACT BC,GUARANTY_INFO GI,CHECKUP_INFO CI "
				+" where BC.SerialNo = CI.ObjectNo and CI.ObjectType = 'CBContractApply' and  CI.RelativeSerialNo = GI.GuarantyID"
				+" and CI.TaskStatus = '02' and CI.EventType= '03' and  CI.EventType1 = '020'"
				+" and CI.DealUserID = 'admin' and instr(CI.EndTime,'"+sBusinessDate+"') > 0 ";
		sql += addTail(sql, "BC.ManageOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	/**
	 * Counts open tasks (EndTime null) of the given credit-apply phase, for example phase "0040"
	 * for creditCount.
	 */
	private String CBCreditApplyMethod(Transaction Sqlca, String phaseNo) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA"
				+" where  BA.SerialNo=FT.ObjectNo and FT.ObjectType='CBCreditApply' " 
				+" and FT.PhaseNo = '"+phaseNo+"' and FT.EndTime is null ";
		sql += addTail(sql, "BA.OperateOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	private String CBCreditApplyMethod2(Transaction Sqlca, String phaseNo) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_APPLY BA"
				+" where  BA.SerialNo=FT.ObjectNo and FT.ObjectType='CBCreditApply' " 
				+" and FT.PhaseNo = '"+phaseNo+"' and instr(FT.EndTime,'"+sBusinessDate+"') > 0 ";
		sql += addTail(sql, "BA.OperateOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}

	/**
	 * Put-out counts join FLOW_TASK to BUSINESS_PUTOUT under object type CBPutOutApply, and
	 * otherwise mirror the credit-apply helpers.
	 */
	private String CBPutOutApplyMethod(Transaction Sqlca, String phaseNo) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_PUTOUT BP"
				+" where  BP.SerialNo=FT.ObjectNo and FT.ObjectType='CBPutOutApply' " 
				+" and FT.PhaseNo = '"+phaseNo+"' and FT.EndTime is null ";
		sql += addTail(sql, "BP.OperateOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	private String CBPutOutApplyMethod2(Transaction Sqlca, String phaseNo) throws Exception{
		String sql = 
				" select /*+rule*/count(*) as cnt from FLOW_TASK FT,BUSINESS_PUTOUT BP"
				+" where  BP.SerialNo=FT.ObjectNo and FT.ObjectType='CBPutOutApply' " 
				+" and FT.PhaseNo = '"+phaseNo+"' and instr(EndTime,'"+sBusinessDate+"') > 0  ";
		sql += addTail(sql, "BP.OperateOrgID");
		return DataConvert.toString(Sqlca.getString(sql));
	}
	
	// returns only the org restriction clause; callers append it to their query
	private String addTail(String sql, String orgColName){
		// The record's org column must appear as a BelongOrgID that ORG_BELONG maps to the user's
		// org. The sql argument is not read.
		return " and exists ( select 1 from ORG_BELONG OB where OB.BelongOrgID="+orgColName+" and OB.OrgID='"+curUser.getBelongOrg().getOrgID()+"')";
	}
	
	
	private ArrayList<ASValuePool> getTipsByRole(Transaction sqlca) throws Exception {
		
		ArrayList<ASValuePool> tipsAllInfoList = new ArrayList<ASValuePool>();
		// A tip is visible when its ItemAttribute text contains any of the user's role IDs as a
		// substring. For example, an attribute of "R1,R2" matches a user who holds role "R1".
		String sRoleSql = 
				" and exists (select RI.RoleID from USER_ROLE UR,ROLE_INFO RI where RI.RoleID=UR.RoleID " +
				"and CODE_LIBRARY.ItemAttribute like '%'||UR.RoleID||'%'  and UR.UserID='"+curUser.getUserID()+"') " +
				" ";
		String sSql = 
			" select ItemNo, ItemName as TipName, ItemDescribe as MethodName,ItemAttribute as RoleID,RelativeCode as Url  "
			+"from CODE_LIBRARY where CodeNo = 'WorkTips' and IsInUse='1' "
			+ sRoleSql + " order by ItemNo ";
		ASResultSet rs = sqlca.getASResultSet(sSql);
		while(rs.next()){
			ASValuePool tipPool = new ASValuePool();
			// Values are trimmed so that padded columns do not break the empty-method check or the
			// reflective lookup.
			tipPool.setAttribute("ItemNo", DataConvert.toString(rs.getString("ItemNo")).trim());
			tipPool.setAttribute("TipName", DataConvert.toString(rs.getString("TipName")).trim());
			tipPool.setAttribute("MethodName", DataConvert.toString(rs.getString("MethodName")).trim());
			tipPool.setAttribute("Url", DataConvert.toString(rs.getString("Url")).trim());
			tipsAllInfoList.add(tipPool);
		}
		rs.close();
		return tipsAllInfoList;
	}
	
}

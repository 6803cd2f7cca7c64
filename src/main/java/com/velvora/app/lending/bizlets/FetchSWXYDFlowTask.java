/*
 * Hands the calling user one open lending task for a phase, after checking a configured cap on
 * that user's open tasks whose untreadflag is '0'. run reads its inputs from bizlet attributes and
 * first calls SWSetWaitApply, which looks for a task the user already holds. Only when that
 * returns an empty string does it call SWSetCreditApply, which claims a task held by the pool user
 * 'OPS'. A found task comes back as flow serial, object number, BAR_CODE_NO and object type joined
 * by '@', while "HaxUntread" or "" means nothing was handed out.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchSWXYDFlowTask extends Bizlet {

	public Object run(Transaction Sqlca) throws Exception {

		String sPoolObjectType = "";
		String sUserID = DataConvert.toString((String)this.getAttribute("UserID"));
		String sPhaseNo = DataConvert.toString((String)this.getAttribute("PhaseNo"));
		String sObjectType = DataConvert.toString((String)this.getAttribute("ObjectType"));
		String sRoleID = DataConvert.toString((String)this.getAttribute("RoleID"));
		
		ASUser CurUser = new ASUser(sUserID, Sqlca);
		
		// The cap comes from the active code_library row SWUntreadParam/001; a value that converts
		// to 0 raises an exception instead of being treated as no limit.
		int iMaxFlowNum = DataConvert.toInt(Sqlca.getString("select attribute1 from code_library "
				+ " where codeno = 'SWUntreadParam'"
				+ "  and itemno = '001' and isinuse = '1'"));
		
		if(iMaxFlowNum == 0)
			throw new Exception("小微业务允许挂起任务最大数未配置！");

		int iCount = DataConvert.toInt(Sqlca.getString("select count(1) from flow_task "
				+ " where phaseno ='"+quoteValue(sPhaseNo)+"' "
				+ " and objecttype = '"+quoteValue(sObjectType)+"' "
				+ " and userid = '"+quoteValue(sUserID)+"'"
				+ " and (endtime is null or endtime = ' ') and untreadflag = '0' "));
		
		// With a cap of 3 and 3 such open tasks, 3 <= 3 returns "HaxUntread"; with 2 the lookup
		// goes on.
		if(iMaxFlowNum <= iCount)
			return "HaxUntread";

		// The role ID is the value compared with checklistresult.
		String sFlowValue = SWSetWaitApply(Sqlca, sPhaseNo, sObjectType, sUserID, sRoleID);
		
		// Pool claiming passes the role ID as the auth role and excludes flow number SW0010.
		if(sFlowValue == null || sFlowValue.equals(""))
			sFlowValue = SWSetCreditApply(Sqlca, sPhaseNo, sObjectType, CurUser, sRoleID, "SW0010");
		
		return sFlowValue;

	}
	
	/**
	 * Matches unfinished SWCreditApply or SWChangeApply tasks of this user and phase with
	 * untreadflag null or '1'; the sObjectType argument is overwritten by the row's own type.
	 */
	public String SWSetWaitApply(Transaction Sqlca, String sPhaseNo, String sObjectType,
			String sUserID, String CheckItem) throws Exception{

		Object o = null;
		String sSerialNo = "";
		String sRelativeFlowSerialNo = "";
		String sRFlowSerialNo = "";	//sRelativeFlowSerialNo 变量的缩写
		String sRObjectNo = "";		//sObjectNo	变量的缩写

		ASResultSet rs = Sqlca.getASResultSet("select "
				+ "/*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ "
				+ "Serialno,ObjectNo,ObjectType from flow_task "
				+ " where phaseno ='"+quoteValue(sPhaseNo)+"' "
				+ " and objecttype in ('SWCreditApply','SWChangeApply') "
				+ " and userid = '"+quoteValue(sUserID)+"' "
				+ " and (endtime is null or endtime = ' ') "
				+ " and (untreadflag is null or untreadflag = '1') and checklistresult ='"+quoteValue(CheckItem)+"' ");
		// Takes the first row with a non-empty serial; if every serial is null the method returns
		// "".
		while(rs.next()){
			sRFlowSerialNo = rs.getString("SerialNo");
			sRObjectNo = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
			
			if(sRFlowSerialNo == null) sRFlowSerialNo = "";
			if(sObjectType == null) sObjectType = "";
			if(sRObjectNo == null) sRObjectNo = "";
	
			if(!"".equals(sRFlowSerialNo))
				break;
		}

		rs.getStatement().close();

		if(sRFlowSerialNo.equals(""))		//未找到合适的客户
			return "";

		// The bar code comes from business_apply, keyed by the task's object number.
		sSerialNo = Sqlca.getString("select BAR_CODE_NO from business_apply where serialno = '"+quoteValue(sRObjectNo)+"'");
		
		return sRFlowSerialNo+"@"+sRObjectNo+"@"+sSerialNo+"@"+sObjectType;
	}
	
	/**
	 * Only the first row of the ordering is used: getTypeSort of the business type, then
	 * approve-level item name descending, then apply serial number.
	 */
	public String SWSetCreditApply(Transaction Sqlca, String sPhaseNo, String sObjectType,
			ASUser CurUser, String CheckItem, String sFlowNo) throws Exception{
		Object o = null;

		String sBegin = "";
		String sRFlowSerialNo = "";	//sRelativeFlowSerialNo 变量的缩写
		String sSerialNo = "";
		String sRObjectNo = "";		//sObjectNo	变量的缩写
		
		String sRSql = "select "
			+ "/*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ "
			+ "FT.SerialNo,FT.ObjectNo,BA.BAR_CODE_NO,getItemName('ApproveLevelSort',BA.APPROVELEVEL) "
			+ "as APPROVELEVEL from FLOW_TASK FT,BUSINESS_APPLY BA "
			+ " where FT.ObjectNo = BA.SerialNo and  FT.PhaseNo ='"+quoteValue(sPhaseNo)+"' "
			+ "and FT.ObjectType='SWCreditApply' and FT.EndTime is null and FT.UserID='OPS' "
			+ "and (untreadflag is null or untreadflag = '1') ";
		
		// A task qualifies when an auth_user row for this user and role shares its authno with the
		// task's flow_pool entry, and the user's area org is linked in org_belong to the apply's
		// operating org.
		sRSql = sRSql + " and exists (select 1 from auth_user au,flow_pool fp where "
			+ " au.userid = '"+quoteValue(CurUser.UserID)+"' and au.roleid  = '"+quoteValue(CheckItem)+"' "
			+ "and au.authno=fp.authno and fp.serialno=FT.SerialNo "
			+ " and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=ba.OPERATEORGID))";
		
		if(!"".equals(sFlowNo))
			sRSql = sRSql + " and FT.FlowNo <> '"+quoteValue(sFlowNo)+"'";
		
		
		
		ASResultSet rs = Sqlca.getASResultSet(sRSql+" order by getTypeSort(BA.BusinessType,'0'),APPROVELEVEL DESC,BA.serialno");
		if(rs.next()){
			sRFlowSerialNo = rs.getString("SerialNo");
			sRObjectNo = rs.getString("ObjectNo");
			sSerialNo = rs.getString("BAR_CODE_NO");
			
			if(sRFlowSerialNo == null) sRFlowSerialNo = "";
			if(sSerialNo == null) sSerialNo = "";
			if(sRObjectNo == null) sRObjectNo = "";
			

		}

		rs.getStatement().close();

		if(sRFlowSerialNo.equals(""))		//未找到合适的客户
			return "";
		

		// Keeping UserID = 'OPS' in the update makes the claim conditional: a task taken by
		// another session after the select changes zero rows.
		if(Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
				+ "UserID='"+quoteValue(CurUser.UserID)+"',UserName='"+quoteValue(CurUser.UserName)+"',"
				+ "OrgID='"+quoteValue(CurUser.OrgID)+"',OrgName=getOrgName('"+quoteValue(CurUser.OrgID)+"') "
				+ " where SerialNo='"+quoteValue(sRFlowSerialNo)+"' and UserID = 'OPS' ") == 0){
			
			//任务已被他人领取，重新提取
			return SWSetCreditApply(Sqlca, sPhaseNo, sObjectType, CurUser, CheckItem, sFlowNo);
		}
		else{
			// Only after a successful claim is the flow object's current handler moved to this
			// user. It is keyed by the pooled task's object type.
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',"
					+ "CurUserID='"+quoteValue(CurUser.UserID)+"',CurUserName='"+quoteValue(CurUser.UserName)+"',"
					+ "CurOrgID='"+quoteValue(CurUser.OrgID)+"',CurOrgName=getOrgName('"+quoteValue(CurUser.OrgID)+"') "
					+ "  where OBJECTNO='"+quoteValue(sRObjectNo)+"' and Objecttype='SWCreditApply'");
		}
		
		return sRFlowSerialNo+"@"+sRObjectNo+"@"+sSerialNo+"@SWCreditApply";
	}
	
	/**
	 * Doubles each single quote so a value fits inside a SQL string literal, e.g. a'b becomes
	 * a''b; null stays null.
	 */
	private static String quoteValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	

}

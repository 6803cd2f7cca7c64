/*
 * Hands the calling user the next workflow task for a given object type and phase, claiming it
 * from the shared pool when needed. run turns missing attributes into empty strings and reads the
 * phase's role from flow_model. It then tries a fixed chain of lookups and stops at the first
 * non-empty result: tasks already assigned to the user come first, then pool tasks, whose UserID
 * is 'OPS'. Each pool lookup selects one row, then updates it only while UserID is still 'OPS'. If
 * that update changes no row, the lookup calls itself again. Results are '@'-joined strings, and
 * an empty string means no task.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CodeArray;
import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

/**
 * 取任务类：根据传入的 ObjectType + PhaseNo + UserID 为当前用户取下一条流程任务，
 * 返回值格式为 SerialNo@ObjectNo@BAR_CODE_NO[@ObjectType]，没有任务时返回空串。
 */
public class FetchFlowTask extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {	
		// The attributes come from the caller; each null is replaced by an empty string so that
		// the equals calls below cannot throw on a missing value.
		String sObjectType = (String) getAttribute("ObjectType");
		String sUserID = (String) getAttribute("UserID");		
		String sPhaseNo = (String) getAttribute("PhaseNo");
		
		if(sObjectType == null) sObjectType = "";
		if(sUserID == null) sUserID = "";
		if(sPhaseNo == null) sPhaseNo = "";
		
		// The loaded user supplies the id, name and org that the claim updates write into
		// FLOW_TASK.
		ASUser User = ASUser.getUser(sUserID,Sqlca);
		
		//--从流程模型配置表中取当前阶段所属角色
		String sReturnValue = "";
		// The role comes from the CB0010 model row for this phase; the pool queries use it to
		// match AUTH_USER rows for this user.
		String sSql = "select attribute9 from  flow_model where  flowno = 'CB0010' and phaseno = '"+escapeLiteral(sPhaseNo)+"'";
		String sRole = Sqlca.getString(sSql);
		
		//--0016阶段的授信申请改为取CB0055流程模型的角色
		if("CBCreditApply".equals(sObjectType)&&"0016".equals(sPhaseNo)){
			// A credit application at phase 0016 overrides that role with the CB0055 model's value
			// for the same phase.
			sSql = "select attribute9 from  flow_model where  flowno = 'CB0055' and phaseno = '"+escapeLiteral(sPhaseNo)+"'";
			sRole = Sqlca.getString(sSql);
		}
		
		// Each later step runs only when the earlier ones returned null or empty, so the order
		// here is the priority order: the user's own open tasks, then pool credit applications,
		// then re-evaluations, then change applications.
		if(sObjectType.equals("CBCreditApply")) //客户授信申请
		{
			// Unlike the other lookups, this one takes the plain user id rather than the ASUser.
			sReturnValue = setWaitApply(Sqlca,sPhaseNo,sObjectType,sUserID);
			
			if(sReturnValue == null || sReturnValue.equals(""))
			{
				sReturnValue = setCreditApply(Sqlca,sPhaseNo,sObjectType,User,sRole);
			}
			
			//获取授信后重新评估申请
			if(sReturnValue == null || sReturnValue.equals(""))
			{
				sReturnValue = setClApply(Sqlca,sPhaseNo,sObjectType,User,sRole);
			}
			
			
			//获取变更申请任务
			if(sReturnValue == null || sReturnValue.equals(""))
			{
				sReturnValue = setChangeApply(Sqlca,sPhaseNo,sObjectType,User,sRole);
			}
			
		}else if(sObjectType.equals("CBPutOutApply")) //客户放款申请
		{	
			// 获取待处理客户信息
			sReturnValue = setWaitPutOut(Sqlca,sPhaseNo,sObjectType,User);
			
			//获取回退的客户信息
			if(sReturnValue == null || sReturnValue.equals(""))
			{
				sReturnValue = setPutOutUntread(Sqlca,sPhaseNo,sObjectType,User);
			}
			
			//从任务池领取放款申请任务
			if(sReturnValue == null || sReturnValue.equals(""))
			{
				sReturnValue = setPutOutApply(Sqlca,sPhaseNo,sObjectType,User);
			}
			
			
			//0930阶段再从任务池领取0970阶段的任务
			if((sReturnValue==null || sReturnValue.equals("")) && sPhaseNo.equals("0930"))
			{
				// Only at phase 0930, and only when nothing else was found, does the user also
				// take a pool task from phase 0970.
				sReturnValue = setPutOutPass(Sqlca,sPhaseNo,sObjectType,User);
			}
			
			return sReturnValue;
		}		
		// Any object type other than the two handled above reaches here with an empty string.
		return sReturnValue;
	}
	
	/**
	 * 说明：取已分配给当前用户且尚未完成的授信申请、变更申请、重新评估申请任务。
	 * 0040阶段的授信申请若方案标志为1则跳过；0040阶段取到任务时生成首笔调查列表。
	 */
	public String setWaitApply(Transaction Sqlca,String sPhaseNo,String sObjectType,String sUserID) throws Exception {
		ASResultSet rs = null;
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		String sSql = "";
		
		// Matches open tasks of any of the three application types at this phase that belong to
		// the user, where endtime is null or a single space and untreadflag is null or '1'. There
		// is no order by, so when several match, the database decides which comes first.
		sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ Serialno,ObjectNo,ObjectType from flow_task  where phaseno='"+escapeLiteral(sPhaseNo)+"'"+
				" and objecttype in ('CBCreditApply','CBChangeApply','ReEvaluateApply')"+
				" and userid = '"+escapeLiteral(sUserID)+"' and (endtime is null or endtime = ' ') "+
				" and (untreadflag is null or untreadflag = '1') ";
		
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			// The parameter is overwritten with the row's own type, so the barcode table and the
			// returned suffix follow the task found, not the caller's type.
			sObjectType = rs.getString("ObjectType");
			if(sSerialNo == null) sSerialNo = "";
			if(sObjectType == null) sObjectType = "";
			if(sObjectNo == null) sObjectNo = "";
			
			// At 0040, a credit application whose schemenofalg is "1" is passed over. The serial
			// is cleared so that a loop ending on such a row returns "".
			if("0040".equals(sPhaseNo) && "CBCreditApply".equals(sObjectType)){
				String sSchemenoFalg = DataConvert.toString(Sqlca.getString("select schemenofalg from business_apply where serialno  = '"+sObjectNo+"'"));
				if("1".equals(sSchemenoFalg)){
					sSerialNo = "";
					continue;
				}
			}
			// The loop stops at the first row with a non-empty serial; rows with a null serial
			// were turned into "" and are skipped.
			if(!"".equals(sSerialNo)) break;
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		// The barcode table is picked by type: business_apply by serialno, loan_changeapply by
		// changeserialno, and credit_reevaluate for anything else, which here means
		// ReEvaluateApply.
		if(sObjectType.equals("CBCreditApply")){
			sBAR_CODE_NO = Sqlca.getString("select BAR_CODE_NO from business_apply where serialno = '"+sObjectNo+"'");
		}else if(sObjectType.equals("CBChangeApply")){
			sBAR_CODE_NO = Sqlca.getString("select BAR_CODE_NO from loan_changeapply where changeserialno = '"+sObjectNo+"'");
		}else{
			sBAR_CODE_NO = Sqlca.getString("select BAR_CODE_NO from credit_reevaluate where serialno = '"+sObjectNo+"'");
		}
		
		// At phase 0040, a task that has a barcode may get its first survey list built;
		// fetchFirstCredit checks its own conditions.
		if("0040".equals(sPhaseNo) && sBAR_CODE_NO != null && !"".equals(sBAR_CODE_NO)){
			fetchFirstCredit(Sqlca,sBAR_CODE_NO,sUserID);
		}
		// For example, task T1 for application A1 with barcode B1 gives "T1@A1@B1@CBCreditApply".
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO+"@"+sObjectType;
	}
	
	/**
	 * 说明：变更申请（CBChangeApply），按用户角色所辖机构从任务池（OPS）领取一条任务。
	 * 
	 */
	public String setChangeApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User,String sRole) throws Exception {
		ASResultSet rs = null;
		String sSql = "";
		
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		// Joins pool change applications to their records. An application qualifies when its
		// InputOrgID is one of the BelongOrgIDs of any org listed as an Area in the user's active
		// AUTH_USER rows for this role.
		sSql = "select FT.SerialNo, FT.ObjectNo, lc.BAR_CODE_NO  from FLOW_TASK FT, loan_changeapply lc where FT.ObjectNo = lc.ChangeSerialNo "+
		 " and FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"'"+
		" and FT.ObjectType = 'CBChangeApply'   and FT.EndTime is null and FT.UserID='OPS' "+
		"and (FT.untreadflag is null or FT.untreadflag = '1') and lc.InputOrgID in"+
		"(select distinct BelongOrgID from ORG_BELONG where OrgID in"+
		"(select distinct Area from AUTH_USER where UserID = '"+escapeLiteral(User.getUserID())+"' and RoleID = '"+escapeLiteral(sRole)+"' and Status = '1' ))  ";
		
		// At 0050, a task is left out when the open 0050 task for the same object points, through
		// relativeserialno, to a finished 0040 task done by this same user. So a user who
		// completed the 0040 step is not given the 0050 step for that application.
		if(sPhaseNo.equals("0050")) {
			sSql = sSql + " and not exists("+
						" select 1 from flow_task FT2 where  FT2.phaseno in('0040') "+
						" and FT2.endtime is not null  "+
						" and FT2.userid ='"+escapeLiteral(User.getUserID())+"'"+
						" and FT2.serialno = (select relativeserialno from flow_task FT3 "+
						"where  FT3.objecttype ='CBChangeApply' and FT3.objectno =FT.objectno and FT3.phaseno ='0050' and FT3.endtime is null))";
			
		}
		// Sorting by serial number makes the pick repeatable, and only the first row is read.
		sSql += " order by serialno"; 
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sBAR_CODE_NO = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sBAR_CODE_NO == null) sBAR_CODE_NO = "";
			if(sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		// The claim moves the task to the user and stamps its begin time. The UserID = 'OPS' guard
		// means that when two sessions race for one row, only the first update matches it.
		sSql = " update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
			   " UserID='"+escapeLiteral(User.getUserID())+"',UserName='"+escapeLiteral(User.getUserName())+"',OrgID='"+escapeLiteral(User.getOrgID())+"',"+
			   " OrgName=getOrgName('"+escapeLiteral(User.getOrgID())+"') "+
		       " where SerialNo='"+escapeLiteral(sSerialNo)+"' and UserID = 'OPS' ";
		// A count of 0 means someone else claimed the row first. The retry reruns the select,
		// which no longer sees that row, and recursion ends once a claim succeeds or the pool is
		// empty.
		int updateCount = Sqlca.executeSQL(sSql);
		//任务已被他人领取时重新取
		if(updateCount == 0) return setChangeApply(Sqlca,sPhaseNo,sObjectType,User,sRole); 
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO+"@CBChangeApply";
	}
	
	/**
	 * 说明：授信后重新评估申请（ReEvaluateApply），按用户角色所辖机构从任务池（OPS）领取一条任务。
	 * 
	 */
	public String setClApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User,String sRole) throws Exception {
		ASResultSet rs = null;
		String sSql = "";
		
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		// This is the same pool claim as for change applications, but against credit_reevaluate.
		// It has no untreadflag filter and no 0050 exclusion, and it sorts by the re-evaluation
		// serial number.
		sSql = "select FT.SerialNo, FT.ObjectNo, cr.BAR_CODE_NO  from FLOW_TASK FT, credit_reevaluate cr where FT.ObjectNo = cr.SerialNo "+
		 " and FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"'"+
		" and FT.ObjectType = 'ReEvaluateApply'   and FT.EndTime is null and FT.UserID='OPS' and cr.InputOrgID in"+
		"(select distinct BelongOrgID from ORG_BELONG where OrgID in"+
		"(select distinct Area from AUTH_USER where UserID = '"+escapeLiteral(User.getUserID())+"' and RoleID = '"+escapeLiteral(sRole)+"' and Status = '1' ))  order by cr.serialno";
		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sBAR_CODE_NO = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sBAR_CODE_NO == null) sBAR_CODE_NO = "";
			if(sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		sSql = " update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
			   " UserID='"+escapeLiteral(User.getUserID())+"',UserName='"+escapeLiteral(User.getUserName())+"',OrgID='"+escapeLiteral(User.getOrgID())+"',"+
			   " OrgName=getOrgName('"+escapeLiteral(User.getOrgID())+"') "+
		       " where SerialNo='"+escapeLiteral(sSerialNo)+"' and UserID = 'OPS' ";
		int updateCount = Sqlca.executeSQL(sSql);
		//任务已被他人领取时重新取
		if(updateCount == 0) return setClApply(Sqlca,sPhaseNo,sObjectType,User,sRole); 
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO+"@ReEvaluateApply";
	}		
	
	/**
	 * 说明：授信申请（CBCreditApply），从任务池（OPS）领取一条任务，
	 * 按绿色通道标示、机构排序、业务品种排序、审批级别排序。
	 * 
	 */
	public String setCreditApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User,String sRole) throws Exception {
		ASResultSet rs = null;
		String sSql = "";
		
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		
		// getItemName maps the approval level through ApproveLevelSort into the APPROVELEVEL
		// column, which the order by below sorts on.
		sSql = "select FT.SerialNo,FT.ObjectNo,BA.BAR_CODE_NO,getItemName('ApproveLevelSort',BA.APPROVELEVEL) as APPROVELEVEL from "+
				"FLOW_TASK FT,BUSINESS_APPLY BA  where FT.ObjectNo = BA.SerialNo and  FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"' "+
				"and FT.ObjectType='"+escapeLiteral(sObjectType)+"' and FT.EndTime is null and FT.UserID='OPS'"+
				" and (untreadflag is null or untreadflag = '1') ";
		
		// Only for roles A02, A03 and M99, a flow_pool row must link the task to one of the user's
		// authorizations under that role. The application's OPERATEORGID must also belong to that
		// authorization's area. Other roles get no org restriction here.
		if(sRole.equals("A02") || sRole.equals("A03")||sRole.equals("M99")){//这些角色只处理其授权及所辖机构内的申请
			sSql = sSql + " and exists (select 1 from auth_user au,flow_pool fp where"
				+ " au.userid = '"+escapeLiteral(User.getUserID())+"' and au.roleid = '"+escapeLiteral(sRole)+"' " 
				+ " and au.authno=fp.authno and fp.serialno=FT.SerialNo and "
				+ " exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=ba.OPERATEORGID)"
				+ ")"; 

		}
		// The same three roles also skip applications whose SCHEMENOFALG is set to anything other
		// than '0'.
		if(sRole.equals("A02") || sRole.equals("A03")||sRole.equals("M99")){//这些角色不处理方案标志为1的申请
			sSql = sSql + " and (BA.SCHEMENOFALG = '0' or BA.SCHEMENOFALG is null) ";
		}
		// This applies the same 0050 rule as for change applications: skip a task whose linked
		// 0040 step this user finished.
		if(sPhaseNo.equals("0050")) {
			sSql = sSql + " and not exists("+
						" select 1 from flow_task FT2 where  FT2.phaseno ='0040' "+
						" and FT2.endtime is not null  "+
						" and FT2.userid ='"+escapeLiteral(User.getUserID())+"'"+
						" and FT2.serialno = (select relativeserialno from flow_task FT3 "+
						" where  FT3.objecttype ='"+escapeLiteral(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0050' and FT3.endtime is null))";
			
		} 
		// Green-flagged applications come first, then the ranks getTypeSort gives to the operating
		// org and the business type, then the higher approval level, with the application serial
		// as the final tie-break.
		sSql = sSql + " order by BA.GreenFlag desc,getTypeSort(ba.OPERATEORGID,'1'),getTypeSort(BA.BusinessType,'0'),APPROVELEVEL DESC,BA.serialno";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sBAR_CODE_NO = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sBAR_CODE_NO == null) sBAR_CODE_NO = "";
			if(sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		sSql = " update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
		" UserID='"+escapeLiteral(User.getUserID())+"',UserName='"+escapeLiteral(User.getUserName())+"',OrgID='"+escapeLiteral(User.getOrgID())+"',"+
		" OrgName=getOrgName('"+escapeLiteral(User.getOrgID())+"') "+
	    " where SerialNo='"+escapeLiteral(sSerialNo)+"' and UserID = 'OPS' ";
		
		// The survey list step below runs before this count is checked. At 0040 it therefore runs
		// for the selected barcode even when the claim fails and the method retries.
		int updateCount = Sqlca.executeSQL(sSql);
		
		//0040阶段生成首笔调查列表
		if("0040".equals(sPhaseNo) && sBAR_CODE_NO != null && !"".equals(sBAR_CODE_NO)){
			fetchFirstCredit(Sqlca,sBAR_CODE_NO,User.getUserID());
		}
		
		//任务已被他人领取时重新取
		if(updateCount == 0) return setCreditApply(Sqlca,sPhaseNo,sObjectType,User,sRole);
		
		// The suffix is fixed at CBCreditApply, since the select filtered on the given object
		// type.
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO+"@CBCreditApply";
	}
	
	/**
	 * 说明：放款申请，取已分配给当前用户、未回退且未完成的任务。
	 * 按绿色通道标示、任务流水号排序。
	 */
	public String setWaitPutOut(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User)
	throws Exception{
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		ASResultSet rs = null;
		String sWhere = "";
		// At 0930 the user's own tasks from phase 0970 count too, matching the extra pool step
		// that run takes at 0930.
		if(sPhaseNo.equals("0930")) 
			sWhere = " and FT.PhaseNo in('"+escapeLiteral(sPhaseNo)+"','0970') ";
		else 
			sWhere = " and FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"' ";
			
		String sSql = ""; 
		
		// Only open put-out tasks already held by the user with UntreadFlag null or '1' qualify,
		// green-flagged first, then by task serial.
		sSql = " select FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO from FLOW_TASK FT,BUSINESS_PUTOUT BP "+
				"  where FT.ObjectNo = BP.SerialNo "+sWhere+" and FT.ObjectType='"+escapeLiteral(sObjectType)+"' and FT.UserID = '"+escapeLiteral(User.getUserID())+"' "+
				"and (FT.UntreadFlag is null or FT.UntreadFlag ='1') and FT.EndTime is null order by BP.GreenFlag desc,FT.SerialNo ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
			sBAR_CODE_NO = DataConvert.toString(rs.getString("BAR_CODE_NO"));
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";	
		
		// Put-out results carry no type suffix: for example "T9@P9@B9".
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO;
	}
	/**
	 * 说明：放款申请，取已分配给当前用户且回退标志为0的任务；
	 * 若检查项数量未达到任务中记录的数量（或为0），则恢复任务并记录开始时间。
	 */
	public String setPutOutUntread(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User)
	throws Exception{
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		String sPhaseOpinion4 ="";
		String sContractSerialNo ="";
		ASResultSet rs = null;
		String sWhere = "";
		if(sPhaseNo.equals("0930")) 
			sWhere = " and FT.PhaseNo in('"+escapeLiteral(sPhaseNo)+"','0970') ";
		else 
			sWhere = " and FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"' ";
	
		String sSql = ""; 
		
		// This picks the user's open tasks with UntreadFlag '0', which the previous lookup leaves
		// out. Each one is checked in turn until one qualifies to be resumed.
		sSql = " select FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,FT.PhaseOpinion4,BP.ContractSerialNo,FT.PhaseNo from FLOW_TASK FT,BUSINESS_PUTOUT BP "+
				" where FT.ObjectNo = BP.SerialNo "+sWhere+" and FT.ObjectType='"+escapeLiteral(sObjectType)+"' and FT.UserID = '"+escapeLiteral(User.getUserID())+"' "+
				"and FT.UntreadFlag = '0' and FT.EndTime is null order by BP.GreenFlag desc,FT.SerialNo ";
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next()){
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
			sBAR_CODE_NO = DataConvert.toString(rs.getString("BAR_CODE_NO"));
			sPhaseOpinion4 = DataConvert.toString(rs.getString("PhaseOpinion4"));
			sContractSerialNo = DataConvert.toString(rs.getString("ContractSerialNo"));
			String sTempPhaseNo = DataConvert.toString(rs.getString("PhaseNo"));
			
			double dOldCount = 0;
			double dNewCount = 0;
			
			String sPutOutVouch="";
			//任务中记录的原检查项数量
			if(!sPhaseOpinion4.equals(""))
			{
				// PhaseOpinion4 holds the count stored with the task. A non-numeric value makes
				// parseDouble throw, and the whole call fails.
				dOldCount = (double)Double.parseDouble(sPhaseOpinion4);
			}
			sSql = " select count(*) from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' "+
					"and TaskStatus = '02' and ObjectType = 'CBContractApply'  "+
					" and EventType = '03' ";
			// The new count adds up CHECKUP_INFO rows with TaskStatus '02': contract rows of event
			// 03, this put-out's rows of event 02, and contract rows of event 01.
			dNewCount += Sqlca.getDouble(sSql);
			
			sSql = " select count(*) from CHECKUP_INFO where ObjectNo = '"+sObjectNo+"' "+
					"and TaskStatus = '02' and ObjectType = 'CBPutOutApply'  "+
					" and EventType = '02' ";
			dNewCount += Sqlca.getDouble(sSql);
			
			sSql = " select count(*) from CHECKUP_INFO where ObjectNo = '"+sContractSerialNo+"' "+
					"and TaskStatus = '02' and ObjectType = 'CBContractApply'  "+
					" and EventType = '01' ";
			dNewCount += Sqlca.getDouble(sSql);
			
			// The PutOutVouch value comes from the put-out plan that this put-out points to
			// through PlanSerialNo.
			sSql = " select PutOutVouch from PUTOUT_PLAN where SerialNo = (select PlanSerialNo from BUSINESS_PUTOUT where SerialNo = '"+sObjectNo+"')";
			sPutOutVouch = DataConvert.toString(Sqlca.getString(sSql));
			
			//检查担保物的状态
			if(sPutOutVouch.equals("01010") || sPutOutVouch.equals("01020") || sPutOutVouch.equals("01040"))
			{
				sSql = " select ManStatus from GUARANTY_INFO where GuarantyType = '020010' and GuarantyID in"+
						"(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";
						
				ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
				while(rsTemp.next())
				{
					String sManStatus = DataConvert.toString(rsTemp.getString("ManStatus"));
					if(sManStatus.equals("01")||sManStatus.equals("02")||sManStatus.equals("03")) dNewCount ++;
				}
				rsTemp.close();
			}else if(sPutOutVouch.equals("01030"))
			{
				sSql = " select ManStatus from GUARANTY_INFO where GuarantyType = '020010' and GuarantyID in"+
						"(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";
						
				ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
				while(rsTemp.next())
				{
					String sManStatus = DataConvert.toString(rsTemp.getString("ManStatus"));
					if(sManStatus.equals("01")||sManStatus.equals("02")) dNewCount ++;
				}
				rsTemp.close();
			}else if(sPutOutVouch.equals("01050"))
			{
				sSql = " select ManStatus from GUARANTY_INFO where GuarantyType = '020030' and GuarantyID in"+
						"(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";
						
				ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
				while(rsTemp.next())
				{
					String sManStatus = DataConvert.toString(rsTemp.getString("ManStatus"));
					if(sManStatus.equals("01")||sManStatus.equals("02")||sManStatus.equals("03")) dNewCount ++;
				}
				rsTemp.close();
			}else if(sPutOutVouch.equals("")) //担保方式可能没填写
			{
				sSql = " select ManStatus from GUARANTY_INFO where GuarantyType = '020010' and GuarantyID in"+
						"(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";
						
				ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
				while(rsTemp.next())
				{
					String sManStatus = DataConvert.toString(rsTemp.getString("ManStatus"));
					if(sManStatus.equals("01")||sManStatus.equals("02")||sManStatus.equals("03")) dNewCount ++;
				}
				rsTemp.close();
			}else if(sPutOutVouch.equals("03010")&&sTempPhaseNo.equals("0970"))
			{
				sSql = " select ManStatus from GUARANTY_INFO where GuarantyType = '020010' and GuarantyID in"+
						"(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+sContractSerialNo+"' and ObjectType = 'CBContractApply') ";
						
				ASResultSet rsTemp = Sqlca.getASResultSet(sSql);
				while(rsTemp.next())
				{
					String sManStatus = DataConvert.toString(rsTemp.getString("ManStatus"));
					if(sManStatus.equals("01")||sManStatus.equals("02")||sManStatus.equals("03")) dNewCount ++;
				}
				rsTemp.close();
			}
			
			// A task is resumed when its count dropped below the stored one or is zero. For
			// example, stored "5" with 2+1+1 checkups and one guaranty in status 02 gives 5, so it
			// is skipped; with only 4 it is resumed.
			if(dNewCount < dOldCount || dNewCount == 0)
			{
				// Setting UntreadFlag to '1' moves the task into the set that setWaitPutOut picks
				// up on later calls.
				sSql = " update FLOW_TASK set UntreadFlag = '1' where SerialNo='"+sSerialNo+"'";
				Sqlca.executeSQL(sSql);
				
				
				//保存生成正式任务的时间
				String sputTimeNo = DBKeyHelp.getSerialNo("PUTOUT_TIME","SerialNo","",Sqlca);
				// Records a put-out timing row keyed by the task serial, with the database's
				// current time as begintime and an open endtime.
				sSql = " insert into putout_time(serialno,objectno,objecttype,begintime,endtime) values('"+sputTimeNo+"','"+sSerialNo+"','CBPutOutApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),null)";
				Sqlca.executeSQL(sSql);
				// Breaking out keeps this task's values, so the method returns it.
				break;
			}else
			{
				// The serial is cleared so that a loop that finds no task to resume returns "".
				sSerialNo = "";
			}
			
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";	
		
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO;
	}
	
	/**
	 * 说明：放款申请，按用户C02角色所辖机构及授权业务品种从任务池（OPS）领取一条任务。
	 * 按绿色通道标示、任务流水号排序。
	 */
	public String setPutOutApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User)
	throws Exception{
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		
		String sSql = "";
		
		ASResultSet rs = null;
		// Pool put-out tasks at this exact phase are limited to orgs under the user's active C02
		// Areas. The put-out's business type must also appear between '@' marks in the
		// authorization's BUSINESSTYPE list: with a list "@X@Y@" and type Y, the pattern '%@Y@%'
		// matches.
		sSql = " select FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO from FLOW_TASK FT,BUSINESS_PUTOUT BP "+
				" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo = '"+escapeLiteral(sPhaseNo)+"' "+
				"and FT.ObjectType='"+escapeLiteral(sObjectType)+"' and FT.UserID = 'OPS'"+
				" and BP.OperateOrgID in"+
				"(select distinct BelongOrgID from ORG_BELONG where OrgID in"+
				"(select distinct Area from AUTH_USER AU,AUTH_MODEL AM"+
				" where UserID = '"+escapeLiteral(User.getUserID())+"' "+
				" and RoleID = 'C02' and Status = '1'"+
				" and AU.AUTHNO = AM.Authno and AM.BUSINESSTYPE like '%@'||BP.BUSINESSTYPE||'@%'))"+
				" order by BP.GreenFlag desc,FT.SerialNo ";
		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sBAR_CODE_NO = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sBAR_CODE_NO == null) sBAR_CODE_NO = "";
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		sSql = " update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
			   " UserID='"+escapeLiteral(User.getUserID())+"',UserName='"+escapeLiteral(User.getUserName())+"',OrgID='"+escapeLiteral(User.getOrgID())+"',"+
			   " OrgName=getOrgName('"+escapeLiteral(User.getOrgID())+"') "+
		       " where SerialNo='"+escapeLiteral(sSerialNo)+"' and UserID = 'OPS'  ";
		// As in the other pool claims, a count of 0 means another session won the row, and the
		// lookup recurses to try the next one.
		int updateCount = Sqlca.executeSQL(sSql);
		
		//任务已被他人领取时重新取
		if(updateCount == 0) return setPutOutApply(Sqlca,sPhaseNo,sObjectType,User); 
		
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO;
	}	
	/*
	 * 放款申请0970阶段的任务，按用户C02角色所辖机构从任务池（OPS）领取一条任务。
     */
	public String setPutOutPass(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser User)
	throws Exception{
		String sSerialNo = "";
		String sObjectNo = "";
		String sBAR_CODE_NO = "";
		
		String sSql = "";
		
		ASResultSet rs = null;
		// The phase is fixed at 0970 whatever sPhaseNo holds. Orgs are still limited through the
		// C02 role, but with no business-type check.
		sSql = " select FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO from FLOW_TASK FT,BUSINESS_PUTOUT BP "+
				" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo = '0970' "+
				"and FT.ObjectType='"+escapeLiteral(sObjectType)+"' and FT.UserID = 'OPS' "+
				" and BP.OperateOrgID in"+
				"(select distinct BelongOrgID from ORG_BELONG where OrgID in"+
				"(select distinct Area from AUTH_USER"+	
				" where UserID = '"+escapeLiteral(User.getUserID())+"' "+
				" and RoleID = 'C02' and Status = '1'"+
				")) order by BP.GreenFlag desc,FT.SerialNo ";
		
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sSerialNo = rs.getString("SerialNo");
			sObjectNo = rs.getString("ObjectNo");
			sBAR_CODE_NO = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sBAR_CODE_NO == null) sBAR_CODE_NO = "";
		}
		rs.getStatement().close();

		if(sSerialNo.equals("")) return "";
		
		sSql = " update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"+
			   " UserID='"+escapeLiteral(User.getUserID())+"',UserName='"+escapeLiteral(User.getUserName())+"',OrgID='"+escapeLiteral(User.getOrgID())+"',"+
			   " OrgName=getOrgName('"+escapeLiteral(User.getOrgID())+"') "+
		       " where SerialNo='"+escapeLiteral(sSerialNo)+"' and UserID = 'OPS' ";
		// The incoming phase number is only passed along on the retry; it plays no part in the
		// query.
		int updateCount = Sqlca.executeSQL(sSql);
		
		//任务已被他人领取时重新取
		if(updateCount == 0) return setPutOutPass(Sqlca,sPhaseNo,sObjectType,User); 
		return sSerialNo+"@"+sObjectNo+"@"+sBAR_CODE_NO;
	}
	/**
	 * 功能说明：为待处理的业务生成首笔调查列表，以供用户填写
	 * 
	 * 	
	 * 入口参数：Transaction Sqlca,String sBAR_CODE_NO,String UpdateUser
	 * 
	 * 返回值： 无返回值
	 */
	public void fetchFirstCredit(Transaction Sqlca,String sBAR_CODE_NO,String UpdateUser) throws Exception{
		//存在已提交且未取用的首笔调查申请、其业务品种与业务申请一致、且尚未生成调查列表时，才填充首笔调查列表
		String sReturn = DataConvert.toString(Sqlca.getString("select BusinessType from checkfirst_apply where Bar_code_no = '"+sBAR_CODE_NO+"'" +
				" and IsFetched is null and CheckStatus = '1' and checksubmittime is not null"));
		// The application's business type is looked up by the same barcode, so the survey type and
		// the application type can be compared below.
		String BABusinessType  = DataConvert.toString(Sqlca.getString("select BusinessType from Business_Apply where Bar_code_no = '"+sBAR_CODE_NO+"'"));
		// This counts the checklist rows already held by the application with this barcode. The
		// result is read as a string, and "0" is the only value that allows building.
		String sReturnCkl = DataConvert.toString(Sqlca.getString("  select count(*) from cklst_data cd,Business_Apply BA where " +
				"cd.objectno = BA.Serialno and cd.objecttype = 'CBCreditApply' and BA.Bar_Code_No = '"+sBAR_CODE_NO+"'"));
		
		
		// The non-empty check stops two missing business types from counting as a match.
		if(!("".equals(sReturn))&&sReturn.equals(BABusinessType)&&"0".equals(sReturnCkl)){
			//1160050品种由开关控制是否生成调查列表
			if("1160050".equals(sReturn)){
				// For type 1160050, any code_library row for ImportSydToFirstCheckFlag with item
				// '0' makes the method return without building the list.
				int sImportSydToFirstCheckFlag= DataConvert.toInt(Sqlca.getString("select count(*) cnt from code_library where codeno = 'ImportSydToFirstCheckFlag' and itemno = '0'"));
				if(sImportSydToFirstCheckFlag>0){
					return;
				}
			}
			
			// Each build gets a new CheckNo serial for cklst_data.
			String CheckNo = DBKeyHelp.getSerialNo("CKLST_DATA","CheckNo",Sqlca);
			String InputTime = StringFunction.getToday();
			String ObjectNo = DataConvert.toString(Sqlca.getString("select SerialNo from business_apply where Bar_code_no = '"+sBAR_CODE_NO+"'"));
			// Each pair joins a placeholder with its value, and the generated insert is passed
			// through pretreatConstant together with these pairs.
			String[][] SYS_ARR = {{"#CheckNo#",CheckNo},{"#InputTime#",InputTime},{"#UpdateUser#",UpdateUser},{"#ObjectNo#",ObjectNo}};
			// Existing checklist rows for the application are removed first, so the copy below is
			// the only list for this application.
			Sqlca.executeSQL("delete from cklst_data where objectno = '"+ObjectNo+"' and ObjectType = 'CBCreditApply'");
			
			// Builds an insert that copies the rows for this barcode from cklst_data_temp into
			// cklst_data, using the CKLT_CKL column set.
			String sSql = CopyUnit.formatInsert(CodeArray.CKLT_CKL,"cklst_data_temp","cklst_data"," where bar_code_no = '"+sBAR_CODE_NO+"' ");
			Sqlca.executeSQL(CopyUnit.pretreatConstant(sSql, SYS_ARR));
			// Marking the survey request as fetched makes the IsFetched-is-null condition fail on
			// later calls, so the list is built once per request.
			Sqlca.executeSQL("update checkfirst_apply set IsFetched = '1' where bar_code_no = '"+sBAR_CODE_NO+"'");
		}
	}
	
	/**
	 * Doubles each single quote so that a value stays inside its quoted SQL literal; for example,
	 * O'Hara becomes O''Hara. Null comes back as null, and Java string concatenation then adds the
	 * text null.
	 */
	private static String escapeLiteral(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

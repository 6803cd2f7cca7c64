package com.velvora.app.lending.bizlets;

import com.velvora.XBLoan.CodeArray;
import com.velvora.XBLoan.CopyUnit;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;

public class FetchFlowTask extends Bizlet 
{
	/**
	 * Returns the first non-empty result of its chain. A result of "F" from setWaitPutOut is
	 * non-empty, so it ends the put-out chain and is returned unchanged. Any other ObjectType
	 * returns "".
	 */
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得页面参数	
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID"); //获取当前登陆用户
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		String applyType = (String)this.getAttribute("ApplyType");
		
		// ApplyType gets no default and is only passed on.
		if(sObjectType==null) sObjectType="";
		if(sUserID==null) sUserID = "";
		if(sPhaseNo==null) sPhaseNo = "";
		
		ASUser CurUser = new ASUser(sUserID,Sqlca);
		String sFlowName = "";
		String sPhase = "";
		// The attribute9 value of flow CB0050 at this phase is passed to the pickups as sAuthNo,
		// where it is matched against four role codes and used as RoleID.
		String serialNo=Sqlca.getString("select attribute9 from flow_model where flowno = 'CB0050' and phaseno = '"+sqlText(sPhaseNo)+"'");
		// The user's own unfinished credit task comes first, so a held item is returned before
		// anything new is claimed.
		if (sObjectType.equals("CBCreditApply"))
		{
			
			//首先查看用户名下是否有未完成的件
			sFlowName = setWaitApply(Sqlca,sPhaseNo,sObjectType,sUserID,applyType);
			//判断 【业务优先级开关】 是打开还是关闭
			if(sFlowName==null || sFlowName.equals("")){
				// Only a Status of "1" turns the priority pickup on. Any other value goes straight
				// to the default ordering.
				if("1".equals(DataConvert.toString(Sqlca.getString("select Status from BusinessPrioritiesConfig")))){//【业务优先级开关】打开状态，按新规则取件
					//首先去取业务处理优先级配置表配置的件。审查、征信、审批、审计四个环节
					sFlowName = PickupByBusinessPrioritiesConfig(Sqlca,sPhaseNo,sObjectType,CurUser,serialNo,applyType);
					System.out.println("业务处理优先级配置取件："+sFlowName);
					// An empty priority result falls back to the default rule, so a narrow
					// configuration never leaves claimable tasks untouched.
					if("".equals(sFlowName)){
						System.out.println("业务处理优先级取不到件按老规则取件");
						sFlowName = setCreditApply(Sqlca,sPhaseNo,sObjectType,CurUser,serialNo,applyType);
					}
				}else{//【业务优先级开关】关闭状态，按老规则取件
					System.out.println("业务处理优先级开关关闭按老规则取件");
					sFlowName = setCreditApply(Sqlca,sPhaseNo,sObjectType,CurUser,serialNo,applyType);
				}
			}
			// Change applications are tried only when neither the user's own task nor a credit
			// pickup produced anything.
			if (sFlowName==null || sFlowName.equals(""))
				sFlowName = setChangeApply(Sqlca,sPhaseNo,sObjectType,CurUser,serialNo);
		}
		else if (sObjectType.equals("CBPutOutApply"))
		{		
			// The put-out chain runs in this order: the user's open tasks, then the user's
			// returned tasks, then 'OPS' tasks at this phase.
			sFlowName = setWaitPutOut(Sqlca,sPhaseNo,sObjectType,CurUser);
			//当前用户名下无件时取退回件
			if (sFlowName==null || sFlowName.equals("")){
				sFlowName = setPutOutUntread(Sqlca,sPhaseNo,sObjectType,CurUser);
			}
			//仍无件时按规则取用信件
			if (sFlowName==null || sFlowName.equals(""))
				sFlowName = setPutOutApply(Sqlca,sPhaseNo,sObjectType,CurUser);
			if (sFlowName==null || sFlowName.equals(""))
			{
				// Only phase 0930 falls back to 'OPS' tasks at phase 0970.
				if (sPhaseNo.equals("0930"))
					sFlowName = setPutOutPass(Sqlca,sPhaseNo,sObjectType,CurUser);
			}
			
			
			return sFlowName;
		}
		else
		  	return sFlowName;
		
		// Reached only from the credit branch.
		return sFlowName;
	}
	
	//首先查看用户名下是否有未完成的件
	public String setWaitApply(Transaction Sqlca,String sPhaseNo,String sObjectType,String sUserID,
		String apptype)
		throws Exception
	{
		ASResultSet rs = null; //多功能结果集
		String sSerialNo = "" ;//流水号
		String sObjectNo = "" ;//对象号
		String sBarCodeNo = ""; //条形码
		String sPhase = "";
		
		// Matches tasks already assigned to sUserID at this phase that are open (EndTime null or a
		// single space) and not returned (untread flag null or '1'). Nothing is claimed or updated
		// here.
		rs = Sqlca.getASResultSet("select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') index (IDX_FLOW_TASK_02)*/ Serialno,ObjectNo,ObjectType from flow_task "+
				" where phaseno='"+sqlText(sPhaseNo)+"' and objecttype = 'CBCreditApply' "+
				" and userid = '"+sqlText(sUserID)+"' and (endtime is null or endtime = ' ') "+
				" and (untreadflag is null or untreadflag = '1') ");
		
		while(rs.next())
		{
			sSerialNo = rs.getString("SerialNo");
			sObjectNo   = rs.getString("ObjectNo");
			sObjectType = rs.getString("ObjectType");
			
			if(sSerialNo == null) sSerialNo = "";
			if(sObjectType == null) sObjectType = "";
			if(sObjectNo == null) sObjectNo = "";
			
			// The scan stops at the first non-empty serial. If every row had an empty serial, the
			// method returns "".
			if(!"".equals(sSerialNo)) break;
		}
		rs.getStatement().close();	
		if(sSerialNo.equals(""))  //没有未完成的件
			return "";
		
		// The bar code is looked up separately in business_apply by the task's object number.
		sBarCodeNo = Sqlca.getString("select BAR_CODE_NO from business_apply where serialno = '"+sObjectNo+"'");
		
		// Returns serial@object@bar@type, and the filter fixes type to CBCreditApply.
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo+"@"+sObjectType;						
	}
	
	
	//按老规则取件。
	public synchronized String setCreditApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser,
			String sAuthNo,String applyType)
			throws Exception
		{
			ASResultSet rs = null; //多功能结果集
			String sSerialNo = "" ;//流水号
			String sObjectNo = "" ;//对象号
			String sBarCodeNo = "";//条形码
			String sApproveLevel = "";//审批级别排序
			
			// Candidates are open CBCreditApply-style tasks still held by 'OPS' at this phase,
			// joined to their BUSINESS_APPLY row. The lock from synchronized is on this instance
			// only, so other sessions are detected by the claim update rather than by the lock.
			String sSql = "select /*+ index(FT idx_poe) */ FT.SerialNo,FT.ObjectNo,BA.BAR_CODE_NO,"
					+"getItemName('ApproveLevelSort',BA.APPROVELEVEL) as APPROVELEVEL from FLOW_TASK FT,BUSINESS_APPLY BA "
					+" where FT.ObjectNo = BA.SerialNo and  " 
					+" FT.PhaseNo = '"+sqlText(sPhaseNo)+"' and FT.ObjectType='"+sqlText(sObjectType)+"' and FT.EndTime is null "
					+"and FT.UserID='OPS' and (untreadflag is null or untreadflag = '1') ";
			// For these four role codes a task qualifies only if flow_pool links it to an
			// authorisation the user holds under that role. The user's area must also cover the
			// application's operating org through org_belong.
			if("DSPMR0090".equals(sAuthNo) || "DSPMR0100".equals(sAuthNo)|| "DSPMR0320".equals(sAuthNo)|| "DSPMR0270".equals(sAuthNo)){
				sSql += " and exists (select 1 from auth_user au,flow_pool fp where "+
						" au.userid = '"+sqlText(CurUser.UserID)+"' and au.roleid = '"+sqlText(sAuthNo)+"'  "+
						" and au.authno=fp.authno and fp.serialno=FT.SerialNo"+
						" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=ba.OPERATEORGID)"+
						")";
			}
			
			// For each phase 0030, 0040, 0050 and 0055, the open task of the same object at this
			// phase points through relativeserialno to its predecessor. The candidate is dropped
			// when that finished predecessor, at phase 0010, 0030, 0040 or 0050 respectively, was
			// handled by this user.
			if(sPhaseNo.equals("0030"))
			{
				sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0010' and FT2.endtime is not null  "+
					"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
					"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0030' and FT3.endtime is null))";
			}
			//审批环节判断审查环节处理人与审批环节处理人不能为同一人
			if(sPhaseNo.equals("0040"))
			{
				sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0030' and FT2.endtime is not null  "+
					"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
					"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0040' and FT3.endtime is null))";
			}
			
			//审计环节判断审批环节处理人与审计环节处理人不能为同一人
			if(sPhaseNo.equals("0050"))
			{
				sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0040' and FT2.endtime is not null  "+
					"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
					"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0050' and FT3.endtime is null))";
				// Phase 0050 also requires SurveyResult to be null or '2'.
				sSql = sSql +" and (BA.SurveyResult is null or BA.SurveyResult = '2') ";//调查结果为空或为'2'
			}
			//批复落实环节判断审计环节处理人与批复落实环节处理人不能为同一人
			if(sPhaseNo.equals("0055"))
			{
				sSql = sSql 
				+ " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0050' and FT2.endtime is not null  " 
				+ " and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "
				+ " where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0055' and FT3.endtime is null))  ";
			}
			// Sorted by getTypeSort of the business type first and then by begin time, and only
			// the first row is taken.
			sSql = sSql + " order by getTypeSort(BA.BusinessType,'0'), FT.begintime ";
			rs = Sqlca.getASResultSet(sSql);	
			//取得待处理业务的信息
			if(rs.next())
			{
				sSerialNo = rs.getString("SerialNo");  
				sObjectNo   = rs.getString("ObjectNo");
				sBarCodeNo   = rs.getString("BAR_CODE_NO");
				
				if(sSerialNo == null) sSerialNo = "";
				if(sBarCodeNo == null) sBarCodeNo = "";
				if(sObjectNo == null) sObjectNo = "";
			}
			rs.getStatement().close();		
			if(sSerialNo.equals(""))  
	        return "";
			
			// The UserID = 'OPS' condition makes the claim conditional. If another session took
			// the task between the select and this update, iCount is 0.
			int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
					+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
					+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
					+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");			

			// The claim is committed immediately so other sessions see the task as taken.
			Sqlca.conn.commit();
			// 如果更新记录数等于0，说明该任务已经被其他用户取走,
			if(iCount == 0)
			{
		    	// Retries with a fresh select. This ends when the select finds no candidate and
		    	// returns "", or when a claim succeeds.
		    	return setCreditApply(Sqlca,sPhaseNo,sObjectType,CurUser,sAuthNo,applyType);
			}
			else  
			{
				Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',"+
		    		"CurUserID='"+sqlText(CurUser.UserID)+"',CurUserName='"+sqlText(CurUser.UserName)+"',"+
		    		"CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "+
		    		"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sqlText(sObjectType)+"'");	
				Sqlca.conn.commit();
			}
	        // The type suffix is always CBCreditApply, whatever sObjectType was passed.
	        return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo+"@"+"CBCreditApply";					
		}	
	//按业务处理优先级配置取件
		public synchronized String PickupByBusinessPrioritiesConfig(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser,
				String sAuthNo,String applyType)
				throws Exception
			{
				ASResultSet rs = null; //多功能结果集
				String sSerialNo = "" ;//流水号
				String sObjectNo = "" ;//对象号
				String sBarCodeNo = "";//条形码
				
				String sSql = "";
				String PrimaryProduct = "";
				String ScoreLevel = "";
				String OrgID = "";
				String BusinessType = "";
				String LineID = "";
				String CustomerType = "";
				String AuthorReason = "";
				String StartDate = "";
				String EndDate = "";
				double sL1SUMMIN = 0 , sL1SUMMAX = 0;
				
				/** 业务处理优先级配置表 **/
				rs = Sqlca.getASResultSet("select PrimaryProduct,ScoreLevel,OPERATEORGID  as OrgID,BusinessType,LineID,CustomerType,AuthorReason,L1SUMMIN,L1SUMMAX,StartDate,EndDate  from  BusinessPrioritiesConfig");
				// Every row is read but each overwrites the previous values, so only the last row
				// returned by this unordered query takes effect.
				while(rs.next())
				{
					PrimaryProduct = DataConvert.toString(rs.getString("PrimaryProduct"));
					ScoreLevel = DataConvert.toString(rs.getString("ScoreLevel"));
					OrgID = DataConvert.toString(rs.getString("OrgID"));
					BusinessType = DataConvert.toString(rs.getString("BusinessType"));
					LineID = DataConvert.toString(rs.getString("LineID"));
					CustomerType = DataConvert.toString(rs.getString("CustomerType"));
					AuthorReason = DataConvert.toString(rs.getString("AuthorReason"));
					StartDate = DataConvert.toString(rs.getString("StartDate"));
					EndDate = DataConvert.toString(rs.getString("EndDate"));
					sL1SUMMIN = rs.getDouble("L1SUMMIN");
					sL1SUMMAX = rs.getDouble("L1SUMMAX");
				}
				rs.close();
				System.out.println("sL1SUMMIN："+sL1SUMMIN);
				System.out.println("sL1SUMMAX："+sL1SUMMAX);
				System.out.println("sStartDate："+StartDate);
				System.out.println("sEndDate："+EndDate);
				
				// The base query and the role restriction are the same as in setCreditApply. The
				// configured filters below narrow it further.
				sSql = "select /*+ index(FT idx_poe) */ FT.SerialNo,FT.ObjectNo,BA.BAR_CODE_NO,FT.begintime,FT.PHASENO,FT.FLOWNO,"
						+"getItemName('ApproveLevelSort',BA.APPROVELEVEL) as APPROVELEVEL from FLOW_TASK FT,BUSINESS_APPLY BA "
						+" where FT.ObjectNo = BA.SerialNo and  " 
						+" FT.PhaseNo = '"+sqlText(sPhaseNo)+"' and FT.ObjectType='"+sqlText(sObjectType)+"' and FT.EndTime is null "
						+"and FT.UserID='OPS' and (untreadflag is null or untreadflag = '1')  ";
				if("DSPMR0090".equals(sAuthNo) || "DSPMR0100".equals(sAuthNo)|| "DSPMR0320".equals(sAuthNo)|| "DSPMR0270".equals(sAuthNo)){
					sSql += " and exists (select 1 from auth_user au,flow_pool fp where "+
							" au.userid = '"+sqlText(CurUser.UserID)+"' and au.roleid = '"+sqlText(sAuthNo)+"'  "+
							" and au.authno=fp.authno and fp.serialno=FT.SerialNo"+
							" and exists (select 1 from org_belong ob where au.area=OB.ORGID and OB.BELONGORGID=ba.OPERATEORGID)"+
							")";
				}
				
				/*****1.通过PrimaryProduct、ScoreLevel、OrgID、BusinessType、LineID、CustomerType、AuthorReason
				 * 判断业务优先级条件（配置值形如 @值1@值2@）
				 ******/
									
				if(!"".equals(PrimaryProduct)){
					// Config values must look like @A@B@. Replacing @ gives ','A','B',' and the
					// substring from index 2 to the last comma yields 'A','B' for the IN list. A
					// value with no comma left after the replacement makes substring throw
					// StringIndexOutOfBoundsException.
					PrimaryProduct  = PrimaryProduct.replace("@", "','");
					PrimaryProduct = PrimaryProduct.substring(2, PrimaryProduct.lastIndexOf(","));
					sSql +=  "  and ba.PrimaryProduct  in (" +PrimaryProduct+ ") ";
				}
				if(!"".equals(ScoreLevel)){
					ScoreLevel  = ScoreLevel.replace("@", "','");
					ScoreLevel = ScoreLevel.substring(2, ScoreLevel.lastIndexOf(","));
					sSql +=  "   AND  exists (SELECT 1 FROM  AHEADWILL_INFO A  WHERE  A.SERIALNO=BA.SERIALNO AND A.SCORELEVEL IN (" +ScoreLevel+ "))  ";
				}
				if(!"".equals(OrgID)){
					OrgID  = OrgID.replace("@", "','");
					OrgID = OrgID.substring(2, OrgID.lastIndexOf(","));
					sSql +=  "  and BA.OPERATEORGID   IN (" +OrgID+ ")  ";
				}
				if(!"".equals(BusinessType)){
					BusinessType  = BusinessType.replace("@", "','");
					BusinessType = BusinessType.substring(2, BusinessType.lastIndexOf(","));
					sSql +=  " and BA.BusinessType IN (" +BusinessType+ ")  ";
				}
				if(!"".equals(LineID)){
					LineID  = LineID.replace("@", "','");
					LineID = LineID.substring(2, LineID.lastIndexOf(","));
					sSql +=  " and BA.LineID  IN (" +LineID+ ")  ";
				}
				if(!"".equals(CustomerType)){
					CustomerType  = CustomerType.replace("@", "','");
					CustomerType = CustomerType.substring(2, CustomerType.lastIndexOf(","));
					sSql +=  "   and  exists  (SELECT  1 FROM IND_INFO II  WHERE II.CUSTOMERID=BA.CUSTOMERID and  EmployeeType IN (" +CustomerType+ "))  ";
				}
				if(!"".equals(AuthorReason)){
					AuthorReason  = AuthorReason.replace("@", "','");
					AuthorReason = AuthorReason.substring(2, AuthorReason.lastIndexOf(","));
					sSql +=  "  and  BA.AuthorReason IN (" +AuthorReason+ ") ";
				}
				
				//金额上下限均已配置时按业务金额过滤
				if(!(sL1SUMMAX == 0) && !(sL1SUMMIN == 0)){
					// The amount bounds are applied only when both L1SUMMIN and L1SUMMAX are
					// non-zero. For example, 0 and 500000 add no amount filter.
					sSql += "  and BA.BUSINESSSUM <="+sL1SUMMAX
							+  "   and    BA.BUSINESSSUM>="+sL1SUMMIN;
				}
				
				//开始时间和结束时间不同时为空
				if(!("".equals(StartDate)) || !(("".equals(EndDate)))){					
					// Both bounds are added as string comparisons on FT.begintime as soon as
					// either date is non-empty, so the dates must use begintime's text format.
					sSql += "  and FT.begintime>='"+ StartDate+"'"
							+"    and   FT.begintime<='"+EndDate+"'  ";
				}
				
				//审查环节
				if(sPhaseNo.equals("0030"))
				{
					sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0010' and FT2.endtime is not null  "+
						"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
						"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0030' and FT3.endtime is null))";
				}
				//审批环节判断审查环节处理人与审批环节处理人不能为同一人
				if(sPhaseNo.equals("0040"))
				{
					sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0030' and FT2.endtime is not null  "+
						"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
						"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0040' and FT3.endtime is null))";
				}
				//审计环节判断审批环节处理人与审计环节处理人不能为同一人
				if(sPhaseNo.equals("0050"))
				{
					sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0040' and FT2.endtime is not null  "+
						"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
						"where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0050' and FT3.endtime is null))";
					sSql = sSql +" and (BA.SurveyResult is null or BA.SurveyResult = '2') ";//调查结果为空或为'2'
				}

				if(sPhaseNo.equals("0055"))
				{
					sSql = sSql 
					+ " and not exists(select 1 from flow_task FT2 where  FT2.phaseno ='0050' and FT2.endtime is not null  " 
					+ " and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "
					+ " where  FT3.objecttype ='"+sqlText(sObjectType)+"' and FT3.objectno =FT.objectno and FT3.phaseno ='0055' and FT3.endtime is null))  ";
				}
				
				// Unlike setCreditApply, candidates here are ordered only by begin time.
				sSql = sSql + " order by /*getTypeSort(BA.BusinessType,'0'),*/ FT.begintime ";
				
				System.out.println("审查、征信、审批、审计等环节根据业务处理优先级配置来取件sql:"+sSql);
				rs = Sqlca.getASResultSet(sSql);
				//取得待处理业务的流水号
				if(rs.next())
				{
					sSerialNo = DataConvert.toString(rs.getString("SerialNo"));  
					sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));
					sBarCodeNo   = DataConvert.toString(rs.getString("BAR_CODE_NO"));
					
				}
				rs.close();		
				if(sSerialNo.equals(""))  
				{
					return "";
				}
				
				int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
						+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
						+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
						+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");			

				Sqlca.conn.commit();
				// 如果更新记录数等于0，说明该任务已经被其他用户取走,
				if(iCount == 0)
				{
			    	// Same claim and retry rule as setCreditApply. A zero-row claim reruns the
			    	// whole configured selection.
			    	return PickupByBusinessPrioritiesConfig(Sqlca,sPhaseNo,sObjectType,CurUser,sAuthNo,applyType);
				}
				else  
				{
					Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',"+
			    		"CurUserID='"+sqlText(CurUser.UserID)+"',CurUserName='"+sqlText(CurUser.UserName)+"',"+
			    		"CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "+
			    		"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sqlText(sObjectType)+"'");	
					Sqlca.conn.commit();
				}
				
				return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo+"@"+"CBCreditApply";
			}				
		
	//取变更申请件
	public String setChangeApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser,
			String sAuthNo)
			throws Exception
	{
		ASResultSet rs = null; //多功能结果集
		String sSerialNo = "" ;//流水号
		String sObjectNo = "" ;//对象号
		String sBarCodeNo = "";//条形码
		String sSql = "";
		
		// Selects open CBChangeApply tasks held by 'OPS' at this phase, joined to loan_changeapply
		// through ChangeSerialNo. The sObjectType argument plays no part in this query.
		sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo, FT.ObjectNo, lc.BAR_CODE_NO "
				+" from FLOW_TASK FT, loan_changeapply lc where FT.ObjectNo = lc.ChangeSerialNo "
				+" and FT.PhaseNo = '"+sqlText(sPhaseNo)+"'"
				+" and FT.ObjectType = 'CBChangeApply' "
				+"  and FT.EndTime is null and FT.UserID='OPS'  "
				+"and (FT.untreadflag is null or FT.untreadflag = '1')";
		   //根据权限判断
			sSql +=" and lc.InputOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in"
			+"(select distinct Area from AUTH_USER where UserID = '"+sqlText(CurUser.UserID)+"' and RoleID = '"+sqlText(sAuthNo)+"' and Status = '1' )) ";
		
		// At phase 0050 the user must not be the finished 0040 handler of the same change
		// application.
		if(sPhaseNo.equals("0050"))
		{
			sSql = sSql + " and not exists(select 1 from flow_task FT2 where  FT2.phaseno in('0040') and FT2.endtime is not null  "+
			"and FT2.userid ='"+sqlText(CurUser.UserID)+"' and FT2.serialno = (select relativeserialno from flow_task FT3 "+
			"where  FT3.objecttype ='CBChangeApply' and FT3.objectno =FT.objectno and FT3.phaseno ='0050' and FT3.endtime is null))";
		}
		// The first row in serial order is claimed.
		sSql = sSql + " order by serialno";
		rs = Sqlca.getASResultSet(sSql);			
			//取得待处理业务的流水号
		if(rs.next())
		{
			sSerialNo = rs.getString("SerialNo");  
			sObjectNo = rs.getString("ObjectNo");
			sBarCodeNo = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sBarCodeNo == null) sBarCodeNo = "";
			if(sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();		
		if(sSerialNo.equals(""))  
			return "";				

		// Same conditional claim as the credit pickups, but neither this update nor the
		// FLOW_OBJECT update is committed inside this method.
		int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
				+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
				+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
				+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");			
			
		// 如果更新记录数等于0，说明该任务已经被其他用户取走,
		if(iCount == 0)
		{
			return setChangeApply(Sqlca,sPhaseNo,sObjectType,CurUser,sAuthNo);
		}
		else  
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',"+
	    		"CurUserID='"+sqlText(CurUser.UserID)+"',CurUserName='"+sqlText(CurUser.UserName)+"',"+
	    		"CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "+
	    		"  where OBJECTNO='"+sObjectNo+"' and Objecttype='CBChangeApply'");
	
		// The type suffix is always CBChangeApply.
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo+"@"+"CBChangeApply";					
		
	}
	//取重评申请件
	public String setClApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser,
			String sAuthNo)
			throws Exception
	{
		ASResultSet rs = null; //多功能结果集
		String sSerialNo = "" ;//流水号
		String sObjectNo = "" ;//对象号
		String sBarCodeNo = "";//条形码
		String sSql = "";
		
			// Selects open ReEvaluateApply tasks held by 'OPS' at this phase, with no untread-flag
			// condition.
			sSql = "select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo, FT.ObjectNo, cr.BAR_CODE_NO "
					+" from FLOW_TASK FT, credit_reevaluate cr where FT.ObjectNo = cr.SerialNo "
					+" and FT.PhaseNo = '"+sqlText(sPhaseNo)+"'"
					+" and FT.ObjectType = 'ReEvaluateApply' "
					+"  and FT.EndTime is null and FT.UserID='OPS'";
			// The input org of the re-evaluation must belong to an area the user holds with role
			// sAuthNo and Status '1'. Candidates are ordered by the re-evaluation serial.
			sSql +=" and cr.InputOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in"
			+"(select distinct Area from AUTH_USER where UserID = '"+sqlText(CurUser.UserID)+"' and RoleID = '"+sqlText(sAuthNo)+"' and Status = '1' )) order by cr.serialno";
		rs = Sqlca.getASResultSet(sSql);				
			//取得待处理业务的流水号
		if(rs.next())
		{
			sSerialNo = rs.getString("SerialNo");  
			sObjectNo = rs.getString("ObjectNo");
			sBarCodeNo = rs.getString("BAR_CODE_NO");
			if(sSerialNo == null) sSerialNo = "";
			if(sBarCodeNo == null) sBarCodeNo = "";
			if(sObjectNo == null) sObjectNo = "";
		}
		rs.getStatement().close();		
		if(sSerialNo.equals(""))  
			return "";				

		int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
				+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
				+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
				+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");			
			
		// 如果更新记录数等于0，说明该任务已经被其他用户取走,
		if(iCount == 0)
		{
			// Retries after a lost claim. The FLOW_OBJECT update below matches on the sObjectType
			// argument, not on the literal ReEvaluateApply.
			return setClApply(Sqlca,sPhaseNo,sObjectType,CurUser,sAuthNo);
		}
		else  
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',"+
	    		"CurUserID='"+sqlText(CurUser.UserID)+"',CurUserName='"+sqlText(CurUser.UserName)+"',"+
	    		"CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "+
	    		"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sqlText(sObjectType)+"'");			
	
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo+"@"+"ReEvaluateApply";					
		
	}
	/**
	 * Returns the user's first open, non-returned put-out task at this phase, or at 0930 or 0970
	 * when the phase is 0930, ordered by GreenFlag descending and then serial. Only that first row
	 * is checked, and nothing is claimed.
	 */
	public String setWaitPutOut(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser)
	throws Exception
	{		
		ASResultSet rs = null;//多功能结果集
		String sSerialNo = "";//流水号
		String sObjectNo = "";//申请（去掉）记录对象号
		String sBarCodeNo = "";//申请（去掉）记录条形号
		String sSql = "";//SQL
		String sTaskStatusSql = "";
		String sPhase = "";//阶段号
		String sFlag = "1";
		String sBPSerialNo = "";
		
		if(sPhaseNo.equals("0930"))
			sPhase = " and FT.PhaseNo in('"+sPhaseNo+"','0970') ";
		else
			sPhase = " and FT.PhaseNo = '"+sqlText(sPhaseNo)+"' ";
		
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,BP.ContractSerialNo "
			+"from FLOW_TASK FT,BUSINESS_PUTOUT BP "
			+"  where FT.ObjectNo = BP.SerialNo "+sPhase+" and FT.ObjectType='"+sqlText(sObjectType)+"'"
			+" and FT.UserID = '"+sqlText(CurUser.UserID)+"' and (FT.UntreadFlag is null or FT.UntreadFlag ='1') and FT.EndTime is null order by BP.GreenFlag desc,FT.SerialNo  ";
		
		String sUserID = sqlText(CurUser.UserID);//当前用户
		
		//待处理业务
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next())
		{
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));//流水号
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));//放款申请号
			sBarCodeNo = DataConvert.toString(rs.getString("BAR_CODE_NO"));//条形码
			String sContractNo = DataConvert.toString(rs.getString("ContractSerialNo"));//合同流水号
			
			// Follows the put-out's contract to its relative serial, which the next query treats
			// as a CBCreditApply object number.
			ASResultSet rs1 = Sqlca.getASResultSet("select bc.relativeserialno from business_contract bc where bc.serialno='"+sContractNo+"'");
			if(rs1.next()){
				String serialno = DataConvert.toString(rs1.getString("relativeserialno"));
				
				//判断该笔借据的授信是否被当前人处理过
				ASResultSet rs2 = Sqlca.getASResultSet("select ft.serialno from flow_task ft where ft.objectno='"+serialno+"' and ft.objecttype='CBCreditApply' and ft.userid='"+sUserID+"' and ft.phaseno in ('0040','0050','0070','0080')");
				// If this user has any CBCreditApply task for that object at 0040, 0050, 0070 or
				// 0080, the result becomes "F" instead of the task.
				if(rs2.next()){
					sSerialNo = "F";
				}
				rs2.getStatement().close();
			}
			rs1.getStatement().close();
		}
		rs.getStatement().close();
		
		//没有待处理业务
		if(sSerialNo.equals("")) 
			return "";
		// "F" is returned without serial, object or bar code, and run passes it back as the final
		// result.
		if(sSerialNo.equals("F"))
			return "F";
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo;
	}
	
	/**
	 * 查询未阅件-取退回件
	 */
	public String setPutOutUntread(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser)
	throws Exception
	{
		String sSerialNo = "";//流水号
		String sObjectNo = "";//申请（去掉）记录对象号
		String sBarCodeNo = "";//申请（去掉）记录条形号
		String sSql = "";//SQL
		String sTaskStatusSql = "";
		String sPhase = "";//阶段号
		String phaseOpinion = "";//任务意见中填写的数量
		String contract = "";//合同流水号
		String phaseNo = "";//阶段编号
		
		if(sPhaseNo.equals("0930"))
			sPhase = " and FT.PhaseNo in('"+sPhaseNo+"','0970') ";
		else
			sPhase = " and FT.PhaseNo = '"+sqlText(sPhaseNo)+"' ";
		
		// Matches returned put-out tasks (UntreadFlag '0') still assigned to this user.
		// PhaseOpinion4 carries the count each candidate is compared against.
		sSql = " select FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,FT.PhaseOpinion4,BP.ContractSerialNo,FT.PhaseNo from FLOW_TASK FT,BUSINESS_PUTOUT BP "
			+" where FT.ObjectNo = BP.SerialNo "+sPhase+" and FT.ObjectType='"+sqlText(sObjectType)+"'"
			+" and FT.UserID = '"+sqlText(CurUser.UserID)+"' and FT.UntreadFlag = '0' and FT.EndTime is null order by BP.GreenFlag desc,FT.SerialNo  ";
		
		String sUserID = sqlText(CurUser.UserID);//当前用户
		
		//待处理业务
		ASResultSet rs = Sqlca.getASResultSet(sSql);
		// Each row is tested in turn. The first one that passes is reopened and returned, and rows
		// that fail leave sSerialNo empty.
		while(rs.next())
		{
			sSerialNo = DataConvert.toString(rs.getString("SerialNo"));//流水号
			sObjectNo = DataConvert.toString(rs.getString("ObjectNo"));//放款申请号
			sBarCodeNo = DataConvert.toString(rs.getString("BAR_CODE_NO"));//条形码
			phaseOpinion = DataConvert.toString(rs.getString("PhaseOpinion4"));
			contract = DataConvert.toString(rs.getString("ContractSerialNo"));//合同流水号
			phaseNo = DataConvert.toString(rs.getString("PhaseNo"));
			
			double unLoadCount = 0;//任务意见中填写的数量
			double total = 0;//实际统计的记录数
			String managerType = "";//担保物管理状态
			
			// A non-numeric PhaseOpinion4 makes Double.parseDouble throw NumberFormatException,
			// and an empty one leaves the target at 0.
			if (!phaseOpinion.equals(""))
				unLoadCount = Double.parseDouble(phaseOpinion);
			
			// 合同的检查记录数（EventType = '03'）
			total = total + Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + contract + "'" 
					+ " and TaskStatus = '02'" 
					+ " and ObjectType = 'CBContractApply' "
					+ "  and EventType = '03' ");
						
			// 放款申请的检查记录数（EventType = '02'）
			total = total + Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + sObjectNo + "'" 
					+ " and TaskStatus = '02'" 
					+ " and ObjectType = 'CBPutOutApply' "
					+ "  and EventType = '02' ");
			
			// 合同的检查记录数（EventType = '01'）
			total = total + Sqlca.getDouble(" select count(*) from CHECKUP_INFO where ObjectNo = '" + contract + "'" 
					+ " and TaskStatus = '02'" 
					+ " and ObjectType = 'CBContractApply' "
					+ "  and EventType = '01' ");
			
			// 查询放款计划的担保方式
			String guarantyency = DataConvert.toString(Sqlca.getString(" select PutOutVouch from PUTOUT_PLAN where SerialNo = (select PlanSerialNo from BUSINESS_PUTOUT where SerialNo = '"+sObjectNo+"')"));
			// 按担保方式统计满足管理状态的担保物
			if(guarantyency.equals("01010") || guarantyency.equals("01020") || guarantyency.equals("01040"))
			{
				// The guaranty mode from the put-out's plan decides which GUARANTY_INFO rows
				// linked to the contract add 1 to total. Modes 01010, 01020 and 01040 count type
				// 020010 with ManStatus 01, 02 or 03.
				ASResultSet rs1 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO "
						+"where GuarantyType = '020010' "
						+"and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contract+"' and ObjectType = 'CBContractApply') ");
				while(rs1.next())
				{
					managerType = DataConvert.toString(rs1.getString("ManStatus"));
					if(managerType.equals("01") || managerType.equals("02") || managerType.equals("03"))
						total = total + 1;
				}
				rs1.close();
				
			}else if(guarantyency.equals("01030"))
			{
				// Mode 01030 counts type 020010 but only ManStatus 01 or 02.
				ASResultSet rs1 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO "
						+"where GuarantyType = '020010' "
						+"and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contract+"' and ObjectType = 'CBContractApply') ");
				while(rs1.next())
				{
					managerType = DataConvert.toString(rs1.getString("ManStatus"));
					if(managerType.equals("01") || managerType.equals("02"))
						total = total + 1;
				}
				rs1.close();
				
			}else if(guarantyency.equals("01050"))
			{
				// Mode 01050 counts type 020030 with ManStatus 01, 02 or 03.
				ASResultSet rs1 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO "
						+"where GuarantyType = '020030' "
						+"and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contract+"' and ObjectType = 'CBContractApply') ");
				while(rs1.next())
				{
					managerType = DataConvert.toString(rs1.getString("ManStatus"));
					if(managerType.equals("01") || managerType.equals("02") || managerType.equals("03"))
						total = total + 1;
				}
				rs1.close();
				
				//担保方式为空
			}else if(guarantyency.equals(""))
			{
				// An empty mode counts the same way as 01010.
				ASResultSet rs1 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO "
						+"where GuarantyType = '020010' "
						+"and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contract+"' and ObjectType = 'CBContractApply') ");
				while(rs1.next())
				{
					managerType = DataConvert.toString(rs1.getString("ManStatus"));
					if(managerType.equals("01") || managerType.equals("02") || managerType.equals("03"))
						total = total + 1;
				}
				rs1.close();
				
			}else if(guarantyency.equals("03010") && phaseNo.equals("0970"))
			{
				// Mode 03010 counts only when the task is at phase 0970. Any other mode adds
				// nothing.
				ASResultSet rs1 = Sqlca.getASResultSet(" select ManStatus from GUARANTY_INFO "
						+"where GuarantyType = '020010' "
						+"and GuarantyID in(select GuarantyID from GUARANTY_RELATIVE where ObjectNo = '"+contract+"' and ObjectType = 'CBContractApply') ");
				while(rs1.next())
				{
					managerType = DataConvert.toString(rs1.getString("ManStatus"));
					if(managerType.equals("01") || managerType.equals("02") || managerType.equals("03"))
						total = total + 1;
				}
				rs1.close();
			}
			
			//特殊情况跳过
			ASResultSet rs1 = Sqlca.getASResultSet("select bc.relativeserialno from business_contract bc where bc.serialno='"+contract+"'");
			if(rs1.next()){
				String serialno = DataConvert.toString(rs1.getString("relativeserialno"));
				
				//判断该笔借据的授信是否被当前人处理过
				ASResultSet rs2 = Sqlca.getASResultSet("select ft.serialno from flow_task ft where ft.objectno='"+serialno+"' and ft.objecttype='CBCreditApply' and ft.userid='"+sUserID+"' and ft.phaseno in ('0040','0050','0070','0080')");
				if(rs2.next()){
					sSerialNo = "F";
				}
				rs2.getStatement().close();
			}
			rs1.getStatement().close();
			if(sSerialNo.equals("F")){
				sSerialNo = "";
				continue;
			}
			
			// Picks the task when the counted items fall short of the target or are zero. For
			// example, a target of 3 with counts 1+0+1 and no guaranty gives total 2 < 3, so the
			// task is picked, while total 4 is skipped.
			if (total < unLoadCount || total == 0 )
			{
				// Setting UntreadFlag to '1' moves the task out of the returned set, so the
				// user's-own-task queries match it from now on.
				Sqlca.executeSQL(" update FLOW_TASK set UntreadFlag = '1' where SerialNo='"+sSerialNo+"'");
				String sPutTimeNo = DBFunction.getSerialNo("PUTOUT_TIME","SerialNo","",Sqlca);
				// Records a putout_time row for the flow task serial, with begin time from the
				// database clock and no end time. Neither statement is committed here.
				Sqlca.executeSQL(" insert into putout_time(serialno,objectno,objecttype,begintime,endtime) values('"+sPutTimeNo+"','"+sSerialNo+"','CBPutOutApply',to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),null)" );
				break;
			}
			// Clearing the serial means a loop that ends without a break returns "".
			sSerialNo = "";
		}
		rs.getStatement().close();
		
		//没有待处理业务
		if(sSerialNo.equals(""))
			return "";
		
		// Put-out results carry no type suffix.
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo;
	}
	/**
	 * 查询常规件
	 */
	public String setPutOutApply(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser)
	throws Exception
	{		
		ASResultSet rs = null;//多功能结果集
		String sSerialNo = "";//流水号
		String sObjectNo = "";//申请（去掉）记录对象号
		String sBarCodeNo = "";//申请（去掉）记录条形号
		String sSql = "";//SQL
		String sTaskStatusSql = "";
		String sPhase = "";//阶段号
		String sFlag = "1";
		String sBPSerialNo = "";
		
		// Selects put-out tasks held by 'OPS' at this phase. The operating org must belong to an
		// area the user holds with role C02 and Status '1', and that role's AUTH_MODEL
		// BUSINESSTYPE list must contain @type@ for the put-out's business type.
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,BP.ContractSerialNo from FLOW_TASK FT,BUSINESS_PUTOUT BP "
			+" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo = '"+sqlText(sPhaseNo)+"' and FT.ObjectType='"+sqlText(sObjectType)+"' and FT.UserID = 'OPS'"
			+" and BP.OperateOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in(select distinct Area from AUTH_USER AU,AUTH_MODEL AM where UserID = '" +sqlText(CurUser.UserID)+"' "
			+" and RoleID = 'C02' and Status = '1' and AU.AUTHNO = AM.Authno and AM.BUSINESSTYPE like '%@'||BP.BUSINESSTYPE||'@%'))"
			+" order by BP.GreenFlag desc,FT.SerialNo ";
		
		String sUserID = sqlText(CurUser.UserID);//当前用户
		
		//待处理业务
		rs = Sqlca.getASResultSet(sSql);
		// Walks the candidates in GreenFlag and serial order, skipping those whose credit
		// application this user handled, and stops at the first other row.
		while(rs.next())
		{
			sSerialNo = rs.getString("SerialNo");//流水号
			sObjectNo = rs.getString("ObjectNo");//放款申请号
			sBarCodeNo = rs.getString("BAR_CODE_NO");//条形码
			String sContractNo = rs.getString("ContractSerialNo");//合同流水号
			if(sSerialNo == null)sSerialNo = "";
			if(sObjectNo == null)sObjectNo = "";
			if(sBarCodeNo == null)sBarCodeNo = "";
			if(sContractNo == null)sContractNo = "";
			
			ASResultSet rs1 = Sqlca.getASResultSet("select bc.relativeserialno from business_contract bc where bc.serialno='"+sContractNo+"'");
			if(rs1.next()){
				String serialno = DataConvert.toString(rs1.getString("relativeserialno"));
				
				//判断该笔借据的授信是否被当前人处理过
				ASResultSet rs2 = Sqlca.getASResultSet("select ft.serialno from flow_task ft where ft.objectno='"+serialno+"' and ft.objecttype='CBCreditApply' and ft.userid='"+sUserID+"' and ft.phaseno in ('0040','0050','0070','0080')");
				if(rs2.next()){
					sSerialNo = "F";
				}
				rs2.getStatement().close();
			}
			rs1.getStatement().close();
			
			if(sSerialNo.equals("F")){
				sSerialNo = "";
				continue;
			}
			
			// If all rows were skipped, sSerialNo is "" and the method returns "" before any
			// update.
			break;
		}
		rs.getStatement().close();
		
		//没有待处理业务
		if(sSerialNo.equals(""))
			return "";
		
		//更新待处理任务状态
		int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
			+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
			+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
			+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS'  ");

		
		// 如果更新记录数等于0，说明该任务已经被其他用户取走
		if(iCount == 0)
			 return setPutOutApply(Sqlca,sPhaseNo,sObjectType,CurUser);
		else 
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+sqlText(CurUser.UserID)+"',"
		    		+"CurUserName='"+sqlText(CurUser.UserName)+"',CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
		    		+"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sqlText(sObjectType)+"'");
		
		// Reached after a successful conditional claim and FLOW_OBJECT update. A lost claim
		// recursed instead, reselecting and rechecking every candidate.
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo;
	}
	/**
	 * Claims 'OPS' tasks at phase 0970 whatever sPhaseNo is, under the role C02 org restriction
	 * but without the business-type check. The skip, claim and retry steps match setPutOutApply,
	 * and nothing is committed here.
	 */
	public String setPutOutPass(Transaction Sqlca,String sPhaseNo,String sObjectType,ASUser CurUser)
	throws Exception
	{		
		ASResultSet rs = null;//多功能结果集
		String sSerialNo = "";//流水号
		String sObjectNo = "";//申请（去掉）记录对象号
		String sBarCodeNo = "";//申请（去掉）记录条形号
		String sBPSerialNo = "";
		String sSql = "";//SQL
		String sUserID = sqlText(CurUser.UserID);//当前用户
		
		sSql = " select /*+ OPT_PARAM('_b_tree_bitmap_plans' 'false') */ FT.SerialNo,FT.ObjectNo,BP.BAR_CODE_NO,BP.ContractSerialNo from FLOW_TASK FT,BUSINESS_PUTOUT BP "
			+" where FT.ObjectNo = BP.SerialNo and FT.PhaseNo = '0970' and FT.ObjectType='"+sqlText(sObjectType)+"' and FT.UserID = 'OPS' "
			+" and BP.OperateOrgID in(select distinct BelongOrgID from ORG_BELONG where OrgID in(select distinct Area from AUTH_USER where UserID = '"
			+sqlText(CurUser.UserID)+"' and RoleID = 'C02' and Status = '1' )) order by BP.GreenFlag desc,FT.SerialNo ";
		//待处理业务
		rs = Sqlca.getASResultSet(sSql);
		while(rs.next())
		{
			sSerialNo = rs.getString("SerialNo");//流水号
			sObjectNo = rs.getString("ObjectNo");//放款申请号
			sBarCodeNo = rs.getString("BAR_CODE_NO");//条形码
			String sContractNo = rs.getString("ContractSerialNo");//合同流水号
			
			if(sSerialNo == null) sSerialNo = "";
			if(sObjectNo == null) sObjectNo = "";
			if(sBarCodeNo == null) sBarCodeNo = "";
			if(sContractNo == null) sContractNo = "";
			
			ASResultSet rs1 = Sqlca.getASResultSet("select bc.relativeserialno from business_contract bc where bc.serialno='"+sContractNo+"'");
			if(rs1.next()){
				String serialno = DataConvert.toString(rs1.getString("relativeserialno"));
				
				//判断该笔借据的授信是否被当前人处理过
				ASResultSet rs2 = Sqlca.getASResultSet("select ft.serialno from flow_task ft where ft.objectno='"+serialno+"' and ft.objecttype='CBCreditApply' and ft.userid='"+sUserID+"' and ft.phaseno in ('0040','0050','0070','0080')");
				if(rs2.next()){
					sSerialNo = "F";
				}
				rs2.getStatement().close();
			}
			rs1.getStatement().close();
			
			if(sSerialNo.equals("F")){
				sSerialNo = "";
				continue;
			}
			
			break;
		}
		rs.getStatement().close();
		
		//没有待处理业务
		if(sSerialNo.equals("")) 
			return "";
		
		//更新待处理任务状态
		int iCount = Sqlca.executeSQL("update FLOW_TASK set ActualBeginTime = '"+StringFunction.getTodayNow()+"',"
			+"UserID='"+sqlText(CurUser.UserID)+"',UserName='"+sqlText(CurUser.UserName)+"',"
			+"OrgID='"+sqlText(CurUser.OrgID)+"',OrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
			+" where SerialNo='"+sSerialNo+"' and UserID = 'OPS' ");
		
		// 如果更新记录数等于0，说明该任务已经被其他用户取走
		if(iCount == 0)
			return setPutOutPass(Sqlca,sPhaseNo,sObjectType,CurUser);
		else 
			Sqlca.executeSQL(" Update FLOW_OBJECT set CurBeginTime = '"+StringFunction.getTodayNow()+"',CurUserID='"+sqlText(CurUser.UserID)+"',"
		    		+"CurUserName='"+sqlText(CurUser.UserName)+"',CurOrgID='"+sqlText(CurUser.OrgID)+"',CurOrgName=getOrgName('"+sqlText(CurUser.OrgID)+"') "
		    		+"  where OBJECTNO='"+sObjectNo+"' and Objecttype='"+sqlText(sObjectType)+"'");
		return sSerialNo+"@"+sObjectNo+"@"+sBarCodeNo;
	}
	//将初审检查清单数据复制到授信申请的检查清单
	public void fetchFirstCredit(Transaction Sqlca,String sBarCodeNo, String sApplySerialNo)
	throws Exception
	{
		String businessType = "";
		String businesstype = "";
		String sql = "";
		String newCheckNo = "";
		String sCheckCount = "";	
		
		// Requires an unfetched, submitted first-check record with CheckStatus '1' for this bar
		// code.
		businessType = DataConvert.toString(Sqlca.getString("select BusinessType from checkfirst_apply where Bar_code_no = '"+sqlText(sBarCodeNo)+"' and IsFetched is null and CheckStatus = '1' and checksubmittime is not null"));
		businesstype = DataConvert.toString(Sqlca.getString("select BusinessType from Business_Apply where Bar_code_no = '"+sqlText(sBarCodeNo)+"'"));
		sql = "  select count(*) from cklst_data cd,Business_Apply BA where cd.objectno = BA.Serialno and cd.objecttype = 'CBCreditApply' " +
				"and BA.Bar_Code_No = '"+sqlText(sBarCodeNo)+"'";
		sCheckCount = DataConvert.toString(Sqlca.getString(sql));
		
		// Returns without changes unless that record exists, its business type equals the
		// application's, and the application has no CBCreditApply checklist rows yet.
		if("".equals(businessType)||!businessType.equals(businesstype)||!"0".equals(sCheckCount))
			return; 
		// For business type 1160050, a code_library entry ImportSydToFirstCheckFlag with item 0
		// blocks the copy.
		if("1160050".equals(businessType)){
			int icount = DataConvert.toInt(Sqlca.getString("select count(*) cnt from code_library where codeno = 'ImportSydToFirstCheckFlag' and itemno = '0'"));
			if(icount>0){
				return;
			}
		}
		// A single new CheckNo is generated and substituted into the copy through the #CheckNo#
		// placeholder.
		newCheckNo = DBFunction.getSerialNo("CKLST_DATA", "CheckNo", Sqlca);		
		String sToday = StringFunction.getToday();	
		String sApplySerialNo_new = DataConvert.toString(Sqlca.getString("select SerialNo from business_apply where Bar_code_no = '"+sqlText(sBarCodeNo)+"'"));
		
		// #UpdateUser# is filled with the sApplySerialNo argument, while #ObjectNo# is the apply
		// serial found by bar code.
		String[][] replaces = {{"#CheckNo#",newCheckNo},{"#InputTime#",sToday},{"#UpdateUser#",sApplySerialNo},{"#ObjectNo#",sApplySerialNo_new}};
		// Existing checklist rows for that apply serial are deleted before the insert.
		String sSqls = "delete from cklst_data where objectno = '"+sApplySerialNo_new+"' and ObjectType = 'CBCreditApply'";
		Sqlca.executeSQL(sSqls);
		
		// formatInsert is given the CKLT_CKL column set, cklst_data_temp as source, cklst_data as
		// target and a bar-code filter. pretreatConstant then fills in the placeholders.
		sql = CopyUnit.formatInsert(CodeArray.CKLT_CKL, "cklst_data_temp","cklst_data", " where bar_code_no = '"+sqlText(sBarCodeNo)+"' ");
		sql = CopyUnit.pretreatConstant(sql, replaces);	
		Sqlca.executeSQL(sql);
		
		// Setting IsFetched makes the first-check lookup above return nothing next time, so the
		// copy runs at most once per bar code.
		Sqlca.executeSQL("update checkfirst_apply set IsFetched = '1' where bar_code_no = '"+sqlText(sBarCodeNo)+"'");
	}
	
	/**
	 * Doubles single quotes so a value can sit inside a SQL string literal. A null stays null, and
	 * string concatenation then writes it as the text null.
	 */
	private static String sqlText(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
}

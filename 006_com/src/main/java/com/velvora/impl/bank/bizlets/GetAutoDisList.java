/*
 * Picks one handler for a workflow object. It reads the application's branch and product from
 * BUSINESS_APPLY, reads the phase's distribution rule from FLOW_MODEL, and then ranks users
 * authorised for the role by their task count under that rule. The lookups run in this order
 * because the candidate query embeds their results as literals. The chosen user ID is returned in
 * a one-element Vector, and the applied rule is written to FLOW_OBJECT. When no candidate
 * qualifies, an exception is raised and nothing is written.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.Vector;

/**
 * 自动分发：获取工作量最少的处理人员
 */
public class GetAutoDisList extends Bizlet
{
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal; for example,
	 * O'Brien becomes O''Brien, and null passes through as null.
	 */
	private static String sqlText(String s)
	{
		return s == null ? null : s.replace("'", "''");
	}
	public Object run(Transaction Sqlca) throws Exception
	{
		//获得组件参数：对象类型、对象编号、角色编号、流程编号、阶段编号
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sRoleID = (String)this.getAttribute("RoleID");
		String sFlowNo = (String)this.getAttribute("FlowNo");
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		
		//将空值转化为空字符串
		if(sObjectType == null) sObjectType = "";
		if(sObjectNo == null) sObjectNo = "";
		if(sRoleID == null) sRoleID = "";
		if(sFlowNo == null) sFlowNo = "";
		if(sPhaseNo == null) sPhaseNo = "";
		
		//定义变量
		String sInputOrgID = "";//--------经办的机构编号
		String sBusinessType = "";//------经办的产品类别
		String sApproveLevel = "";//-----授权等级
		String sCRDRank = "";//-----客户评级
		String sBusinessCurrency = "";//------经办的币种
		String sVouchType = "";//-----担保方式
		String sFirstRate = "";
		String sLastApproveSum = "";
		String sSql = "",sDistributeRule = "";
		ASResultSet rs = null;
		String sToday = StringFunction.getToday();
		// The first seven characters of today's date act as the month prefix, both for the monthly
		// work counter and for the BeginTime like-match.
		String sCurMonth = sToday.substring(0,7);//当前月
		
		Vector userList = new Vector();
		
		// ApproveLevel falls back to 'L1', and BusinessSum is converted by GetERate into currency
		// '01' at OccurDate. If no row matches, every field keeps its empty default.
		sSql =  " select CustomerID, InputOrgID, BusinessType, nvl(ApproveLevel,'L1') as ApproveLevel, nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum, BusinessCurrency, CRDID, VouchType, FirstRate "+
				" from BUSINESS_APPLY BA  where BA.SerialNo = '"+sqlText(sObjectNo)+"' ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) 
		{
			sInputOrgID = rs.getString("InputOrgID");//--------经办的机构编号------
			sBusinessType = rs.getString("BusinessType");//------经办的产品类别------
			sApproveLevel = rs.getString("ApproveLevel");//-----授权等级-----
			String sBusinessSum = rs.getString("BusinessSum");//---经办的发放金额（人民币）----
			sBusinessCurrency = rs.getString("BusinessCurrency");//------经办的币种------
			
			sCRDRank = rs.getString("CRDID");//-----客户评级-----
			sVouchType = rs.getString("VouchType");//-----担保方式------
			
			sFirstRate = rs.getString("FirstRate");
		}
		rs.getStatement().close();
		
		//不能为null,否则SQL不好用
		if(sInputOrgID==null) sInputOrgID="";
		if(sBusinessType==null) sBusinessType="";
		if(sApproveLevel==null) sApproveLevel="";
		if(sBusinessCurrency==null) sBusinessCurrency="";
		if(sCRDRank==null) sCRDRank="";
		if(sVouchType==null) sVouchType="";
		// FirstRate falls back to "0" rather than to an empty string.
		if(sFirstRate==null) sFirstRate="0";
		
		//查询最近一次同意意见的审批金额
		sSql = " select nvl(BusinessSum*GetERate(BusinessCurrency,'01',substr(InputTime,1,10)),0) as BusinessSum from FLOW_OPINION  where OpinionNo = "+
		"(select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = '"+sqlText(sObjectType)+"' and ObjectNo = '"+sqlText(sObjectNo)+"') ";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) 
		{
			sLastApproveSum = rs.getString("BusinessSum");//经办的发放金额（人民币）
		}
		rs.getStatement().close();
		
		//查询该流程阶段的分发规则
		sSql = "select DistributeRule from FLOW_MODEL where FlowNo = '"+sqlText(sFlowNo)+"' and PhaseNo = '"+sqlText(sPhaseNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()){
			sDistributeRule = rs.getString(1);
		}
		rs.getStatement().close();
		
		if (sDistributeRule==null) sDistributeRule = "";
		
		// A missing FLOW_MODEL row and a blank rule both fall back to the daily rule.
		if (sDistributeRule.equals("")) sDistributeRule = "DisOnDay";
		
		String sSelect = "";
		if (sDistributeRule.equals("DisOnDay"))//当天
		{
			sSelect = " (select FT.UserID,GetWorkCounter('"+sToday+"',FT.UserID,'','NEW') as BusAccount from FLOW_TASK  FT where FT.ObjectType='"+sqlText(sObjectType)+"' ";
			sSelect+= " and FT.BeginTime like '"+StringFunction.getToday()+"%'";
		}else if (sDistributeRule.equals("DisOnMonth"))//当月
		{
			sSelect = " (select FT.UserID,GetWorkCounter('"+sCurMonth+"',FT.UserID,'','NEW') as BusAccount from FLOW_TASK  FT where FT.ObjectType='"+sqlText(sObjectType)+"' ";
			sSelect+= " and FT.BeginTime like '"+StringFunction.getToday().substring(0,7)+"%'";
		}else//不限制
		{
			sSelect = " (select FT.UserID,0 as BusAccount from FLOW_TASK  FT where FT.ObjectType='"+sqlText(sObjectType)+"' ";
		}
		
		// This closes the derived table FT1, which has one row per user. The trailing "where 1=1"
		// lets each following clause start with "and".
		sSelect += " group by  FT.UserID ) FT1 where 1=1 ";
		
		//获取工作量最少的人员，工作量相同时随机排序
		String sS1 =" select UserID, UserName, iFlowCount, DBMS_RANDOM.value as RandomNumber from (";
		sS1 += "select distinct AU.UserID as UserID, getUserName(AU.UserID) as UserName, nvl(FT1.BusAccount,0) as iFlowCount from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU, ";
		sS1 +=   sSelect ; 
		// The (+) outer join keeps authorised users who have no matching tasks, and nvl turns
		// their missing count into 0.
		sS1+= " and AC.AuthNo = AM.AuthNo and AM.AuthNo = AU.AuthNo and AC.Status = '1' and FT1.UserID(+)=AU.UserID ";
		sS1+= " and '"+sqlText(sInputOrgID)+"' in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) ";
		sS1+= " and AM.BusinessType like '%"+sqlText(sBusinessType)+"%'";
		sS1+= " and AM.BeginTime<='"+sToday+"' and AM.EndTime>='"+sToday+"' ";
		sS1+= " and exists (select 1 from USER_INFO UI where UI.UserID = AU.UserID and UI.Attribute8 = '1')";
		sS1+= " and AC.RoleID='"+sqlText(sRoleID)+"' ";
		// Sorting by count and then by a random value breaks ties at random: with counts 3, 1 and
		// 1, one of the two users with count 1 is picked.
		sS1+= ") order by iFlowCount asc, RandomNumber";
		
		rs = Sqlca.getASResultSet(sS1);
		// Only the first, least-loaded row is used, so the Vector holds exactly one user ID.
		if(rs.next()) 
		{
			userList.add(rs.getString("UserID"));
			rs.getStatement().close();
			//记录命中规则分配调度规则
			Sqlca.executeSQL("update FLOW_OBJECT set Objattribute5='"+sqlText(sDistributeRule)+"' where ObjectNo='"+sqlText(sObjectNo)+"' and ObjectType='"+sqlText(sObjectType)+"'");
			
			return userList;
		}else
		{
			throw new Exception("自动分发没有找到承办人，请检查审查、审批员的授权权限配置!");	
		}
	}
}

/*
 * Picks one handler to receive a flow task automatically and returns that user in a Vector,
 * throwing when no one qualifies. It first reads the application's organisation and business type,
 * and then the phase's distribution rule from FLOW_MODEL. From the rule it builds a per-user
 * workload subquery, then selects the authorised user with the lowest workload, breaking ties at
 * random. The rule that was applied is written back to FLOW_OBJECT.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * @Description 流程自动分配的处理人
 */
public class GetAutoDisList extends Bizlet
{
    /**
     * Binds each parameter in order as a string to placeholders 1..n. The statement stays open, so
     * the caller closes it through rs.getStatement().close() after reading.
     */
    private static ResultSet executeQuery(Transaction Sqlca, String sSql, String... params) throws Exception
    {
        PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
        for (int i = 0; i < params.length; i++) {
            ps.setString(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

    /**
     * Uses the same binding as executeQuery but runs an update and returns the affected row count.
     * The statement is closed in finally, even when the update throws.
     */
    private static int executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
    {
        PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        //得到参数值：流程对象类型、流程对象编号
        String sObjectType = (String)this.getAttribute("ObjectType");
        String sObjectNo = (String)this.getAttribute("ObjectNo");
        String sRoleID = (String)this.getAttribute("RoleID");
        String sFlowNo = (String)this.getAttribute("FlowNo");
        String sPhaseNo = (String)this.getAttribute("PhaseNo");
        if(sObjectType == null) sObjectType = "";
        if(sObjectNo == null) sObjectNo = "";
        if(sRoleID == null) sRoleID = "";
        if(sFlowNo == null) sFlowNo = "";
        if(sPhaseNo == null) sPhaseNo = "";
       
        String sSql = "";
        String sWhere = "";
        String sSqlFT = "";
        ResultSet rs = null;
        Vector vReturnValue = new Vector();
        String sToday = StringFunction.getToday();
        //当前月份字符串，去掉日期
        String sMonth = sToday.substring(0,7);

        // 获得业务信息
        String sInputOrgID = "";		// 经办机构
        String sBusinessType = "";
        String sApproveLevel = "";	// 审批主办人权限级别
        String sBusinessSum = "";	// 业务金额
        String sCRDID = "";	// 信用证编号
        String sCurrency = "";	// 币种
        String sVouchType = "";	// 担保方式
        String sFirstRate = "";	// 保证金比例
        
        // ApproveLevel defaults to L1. BusinessSum is converted by GetERate from the business
        // currency to '01' as of OccurDate, and defaults to 0.
        sSql =
                " select CustomerID, InputOrgID, BusinessType, nvl(ApproveLevel,'L1') as ApproveLevel, nvl(BusinessSum*GetERate(BusinessCurrency,'01',OccurDate),0) as BusinessSum,"+
                " BusinessCurrency, CRDID, VouchType, FirstRate from BUSINESS_APPLY BA "+
                " where BA.SerialNo = ? ";
        rs = executeQuery(Sqlca, sSql, sObjectNo);
        if(rs.next()){
            sInputOrgID = rs.getString("InputOrgID");
            sBusinessType = rs.getString("BusinessType");
            sApproveLevel = rs.getString("ApproveLevel");
            sBusinessSum = rs.getString("BusinessSum");
            sCurrency = rs.getString("BusinessCurrency");
            sCRDID = rs.getString("CRDID");
            sVouchType = rs.getString("VouchType");
            sFirstRate = rs.getString("FirstRate");
        }
        rs.getStatement().close();
        if(sInputOrgID == null) sInputOrgID = "";
        if(sBusinessType == null) sBusinessType = "";
        if(sApproveLevel == null) sApproveLevel = "";
        if(sCurrency == null) sCurrency= "";
        if(sCRDID == null) sCRDID= "";
        if(sVouchType == null) sVouchType= "";
        // FirstRate defaults to "0" rather than an empty string.
        if(sFirstRate == null) sFirstRate= "0";
        
        //业务金额取最新审批意见中的金额
        sSql =" select nvl(BusinessSum*GetERate(BusinessCurrency,'01',substr(InputTime,1,10)),0) as BusinessSum"+
        	  " from FLOW_OPINION "+
        	  " where OpinionNo = (select max(OpinionNo) from FLOW_OPINION where ApproveFlag = '1' and ObjectType = ? and ObjectNo = ?) ";
        rs = executeQuery(Sqlca, sSql, sObjectType, sObjectNo);
        if(rs.next()) sBusinessSum = rs.getString("BusinessSum");
        rs.getStatement().close();
        
        // 从流程配置获得适用的规则
        String sDisRule = "";
        sSql =	"select DistributeRule from FLOW_MODEL where FlowNo = ? and PhaseNo = ?";
        rs = executeQuery(Sqlca, sSql, sFlowNo, sPhaseNo);
        if(rs.next()){
            sDisRule = rs.getString(1);
        }
        rs.getStatement().close();
        if(sDisRule == null) sDisRule = "";
        // 自动分配，若未配置需分配规则，一般为分配当日办理业务数最少的移交人
        if (sDisRule.equals("")) {
            sDisRule = "DisOnDay";
        }
        // 按给定日统计
        if (sDisRule.equals("DisOnDay")) {
        	sSqlFT = " (select FT.UserID,GetWorkCounter('"+sToday+"',FT.UserID,'','NEW') as BusAccount from FLOW_TASK  FT"+
        	" where FT.ObjectType=? ";
        	sSqlFT += " and FT.BeginTime like '"+StringFunction.getToday()+"%'";
        }
        // 按给定月统计
        else if (sDisRule.equals("DisOnMonth")) {
        	sSqlFT = " (select FT.UserID,GetWorkCounter('"+sMonth+"',FT.UserID,'','NEW') as BusAccount from FLOW_TASK  FT"+
        	" where FT.ObjectType=? ";
        	sSqlFT += " and FT.BeginTime like '"+StringFunction.getToday().substring(0,7)+"%'";
        }
        else {
        	sSqlFT = " (select FT.UserID,0 as BusAccount from FLOW_TASK  FT"+
        	" where FT.ObjectType=? ";
        }
        // Closes FT1, grouped by user; 'where 1=1' lets every join condition that follows begin
        // with 'and'.
        sSqlFT += " group by  FT.UserID ) FT1 where 1=1 ";
               
        // 查询符合条件的处理人，按当前业务量升序排列
        sSql = "select UserID, UserName, iFlowCount, DBMS_RANDOM.value as RandomNumber from ("+
                "select distinct AU.UserID as UserID, getUserName(AU.UserID) as UserName, nvl(FT1.BusAccount,0) as iFlowCount from AUTH_CATALOG AC, AUTH_MODEL AM, AUTH_USER AU, ";
        // FT1.UserID(+)=AU.UserID is an Oracle outer join, so authorised users with no tasks still
        // appear, and nvl turns their missing count into 0.
        sSql += sSqlFT + " and AC.AuthNo = AM.AuthNo and AM.AuthNo = AU.AuthNo and AC.Status = '1' and FT1.UserID(+)=AU.UserID ";
        
        // 机构范围限制
        sWhere = " and ? in (select BelongOrgID from ORG_BELONG where OrgID = AU.Area) ";
        // 业务品种限制
        sWhere += " and AM.BusinessType like ?";
        
        // 授权有效
        sWhere += " and AM.BeginTime<='"+sToday+"' and AM.EndTime>='"+sToday+"' ";
        //只取Attribute8为1的用户
        sWhere += " and exists (select 1 from USER_INFO UI where UI.UserID = AU.UserID and UI.Attribute8 = '1')";
        //岗位判断
        sWhere += " and AC.RoleID=? ";
        // The lowest iFlowCount comes first, and DBMS_RANDOM orders users with equal workloads at
        // random.
        sSql += sWhere + ") order by iFlowCount asc, RandomNumber";//随机排列使分配更平均
        // Parameters follow placeholder order: ObjectType inside FT1, then the org, the business
        // type wrapped in % for LIKE, and RoleID. An empty business type gives '%%', which matches
        // any non-null type.
        rs = executeQuery(Sqlca, sSql, sObjectType, sInputOrgID, "%"+sBusinessType+"%", sRoleID);
        if(rs.next()){
        	vReturnValue.add(rs.getString("UserID"));
        	rs.getStatement().close();
        	//更新申请历史的分配规则记录
        	executeUpdate(Sqlca, "update FLOW_OBJECT set Objattribute5=? where ObjectNo=? and ObjectType=?", sDisRule, sObjectNo, sObjectType);
        	return vReturnValue;
        }else{
        	throw new Exception("自动分配没有找到承办人，请检查审查、审批员的授权权限配置!");
        }       
    }
}

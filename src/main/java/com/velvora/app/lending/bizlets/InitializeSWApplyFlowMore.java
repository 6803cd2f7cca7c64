/*
 * Re-initializes flow SW0010 for an application. It reads the user and organization names, the
 * flow name and initial phase from FLOW_CATALOG, and that phase's name and type from FLOW_MODEL.
 * It then deletes every FLOW_OBJECT and FLOW_TASK row for the object and inserts one fresh row
 * into each, at the initial phase. Afterwards it sets bankflag on the matching Business_Apply row
 * from its CustomerType and sets businessKind to SWPM. The two private helpers bind all arguments
 * as strings. Nothing here commits; the new FLOW_TASK serial is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 初始化授信申请流程（SW0010）
 */
public class InitializeSWApplyFlowMore extends Bizlet {

    /**
     * 1清除原有流程记录
     * 2生成流程主记录
     * 3生成流程任务明细记录
     */
    @Override
    public Object run(Transaction Sqlca) throws Exception
    {
        //获取相关参数－－申请类型、流程类型等
        String sObjectType = (String) this.getAttribute("ObjectType");
        String sObjectNo = (String) this.getAttribute("ObjectNo");
        String sApplyType = (String) this.getAttribute("ApplyType");
        String sBusinessType = (String) this.getAttribute("BusinessType");
        String sOccurType = (String) this.getAttribute("OccurType");

        String sRelativeSerialNo = (String) this.getAttribute("RelativeSerialNo"); //关联流水号
        String sUserID           = (String) this.getAttribute("UserID");
        String sOrgID            = (String) this.getAttribute("OrgID");
        
        // Fixed flow number, also concatenated directly into the FLOW_CATALOG query.
        String sFlowNo      = "SW0010";   //流程编号

        String sPhaseNo     = "";         //阶段编号--初始化得到
        String sUserName    = "";         //用户名称  --初始化得到
        String sOrgName     = "";		  //机构名称  --初始化得到
        String sFlowName    = "";         //流程名称  --初始化得到
        String sPhaseName   = "";         //阶段名称  --初始化得到
        String sPhaseType   = "";         //阶段类型  --初始化得到
        String sBeginTime   = "";         //开始时间  --当前时间
        String sSerialNo    = "";         //任务流水号--自动生成
        String sSql         = "";         //SQL
        String sPDDID       = "";
        ASResultSet rs      = null;		  //结果集
        
        /**--------------------------<获取流程基础数据>--------------------------*/
        //获得用户名称
        sSql = " select UserName from USER_INFO where UserID = ? ";
        // Returns null when no user row matches; nulls are turned into empty strings before the
        // inserts.
        sUserName = queryString(Sqlca, sSql, sUserID);

        //获得机构名称
        sSql = " select OrgName from ORG_INFO where OrgID = ? ";
        sOrgName = queryString(Sqlca, sSql, sOrgID);
        
        //获得流程名称和第一个阶段编号
        sSql = " select FlowName,InitPhase from FLOW_CATALOG where FlowNo = '"+sFlowNo+"' ";
        rs = Sqlca.getASResultSet(sSql);
        if (rs.next())
        {
        	sFlowName = rs.getString("FlowName");
        	// InitPhase picks the FLOW_MODEL row read next; with no catalog row, sPhaseNo stays
        	// "".
        	sPhaseNo  = rs.getString("InitPhase");
        }
        // ASResultSet is released through its statement here rather than by closing the result
        // set.
        rs.getStatement().close();
       
        //获得初始阶段的阶段名称和阶段类型
        sSql = " select PhaseName,PhaseType from FLOW_MODEL where FlowNo = ? and PhaseNo = ? ";
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        pstmt.setString(1, sFlowNo);
        // Runs before the null checks, so a NULL InitPhase binds NULL, and an equality test
        // against NULL matches no row.
        pstmt.setString(2, sPhaseNo);
        ResultSet rsPhase = pstmt.executeQuery();
        if (rsPhase.next())
        {
        	sPhaseName = rsPhase.getString("PhaseName");
        	sPhaseType = rsPhase.getString("PhaseType");
        	if (sPhaseName == null) sPhaseName = "";
        	if (sPhaseType == null) sPhaseType = "";
        }
        rsPhase.close();
        pstmt.close();
       
        //获得开始时间
        sBeginTime = StringFunction.getToday()+" "+StringFunction.getNow();
        /**--------------------------</获取流程基础数据>--------------------------*/
        
        /**--------------------------<初始化FLOW_OBJECT>--------------------------*/
        
        //防止空
        if (sObjectType == null) sObjectType = "";
        if (sObjectNo == null) sObjectNo = "";
        if (sPhaseType == null) sPhaseType = "";
        if (sApplyType == null) sApplyType = "";
        if (sFlowNo == null) sFlowNo = "";
        if (sFlowName == null) sFlowName = "";
        if (sPhaseNo == null) sPhaseNo = "";
        if (sPhaseName == null) sFlowName = "";
        if (sUserID == null) sUserID = "";
        if (sUserName == null) sUserName = "";
        if (sOrgID == null) sOrgID = "";
        if (sOrgName == null) sOrgName = "";
       //clear FLOW_OBJECT/FLOW_TASK
     
	   executeUpdate(Sqlca, "DELETE FROM FLOW_OBJECT WHERE ObjectType = ? and ObjectNo = ?", sObjectType, sObjectNo) ;
       // Clearing both tables first means calling this again replaces the object's earlier flow
       // instead of adding a second one.
       executeUpdate(Sqlca, "DELETE FROM FLOW_TASK WHERE ObjectType = ? and ObjectNo = ?", sObjectType, sObjectNo) ;
		
        
        //向流程主记录表FLOW_OBJECT中插入与当前正在运行的流程匹配的记录
        sSql = " Insert into FLOW_OBJECT(ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName,PhaseNo, "+
               " PhaseName,OrgID,OrgName,UserID,UserName,InputDate) "+
               " values (?,?,?,?,?, "+
        	   " ?,?,?,?,?,?, "+
               " ?,?) ";
        // Thirteen values in column order; InputDate gets the date only.
        executeUpdate(Sqlca, sSql, sObjectType, sObjectNo, sPhaseType, sApplyType, sFlowNo,
        		sFlowName, sPhaseNo, sPhaseName, sOrgID, sOrgName, sUserID,
        		sUserName, StringFunction.getToday());

        /**--------------------------<初始化流程任务明细表FLOW_TASK>--------------------------*/
        //获取任务流水号
        sSerialNo = DBKeyHelp.getSerialNo("FLOW_TASK","SerialNo",Sqlca);

        //向流程任务明细记录表FLOW_TASK中插入与当前正在运行的流程匹配的记录
        sSql = " insert into FLOW_TASK(SerialNo,ObjectType,ObjectNo,PhaseType,ApplyType,FlowNo,FlowName, "+
               " PhaseNo,PhaseName,OrgID,UserID,UserName,OrgName,BegInTime) "+
               " values (?,?,?,?,?, "+
               " ?,?,?,?,?,?, "+
               " ?,?,? )";
        // Fourteen values; BegInTime gets the date and time computed before the inserts.
        executeUpdate(Sqlca, sSql, sSerialNo, sObjectType, sObjectNo, sPhaseType, sApplyType,
        		sFlowNo, sFlowName, sPhaseNo, sPhaseName, sOrgID, sUserID,
        		sUserName, sOrgName, sBeginTime);
        
        //根据customertype维护bankflag，并设置businessKind
        String sCustomerType =queryString(Sqlca, "Select CustomerType from Business_Apply Where SerialNo=?", sObjectNo);
		// CustomerType 03 or 04 gives 'PAB' and 05 gives 'SDB'. Any other value, including null
		// when no Business_Apply row exists, leaves bankflag unchanged.
		if("03".equals(sCustomerType)||"04".equals(sCustomerType)) //客户类型03、04标志为PAB
		{
			//更新申请主表
			executeUpdate(Sqlca, "update Business_Apply set bankflag = 'PAB' where serialno = ?", sObjectNo);
		}
		else if("05".equals(sCustomerType))//客户类型05标志为SDB
		{ 
			//更新申请主表
			executeUpdate(Sqlca, "update Business_Apply set bankflag = 'SDB' where serialno = ?", sObjectNo);
		}
		//设置业务种类
		executeUpdate(Sqlca, "update Business_Apply set businessKind = 'SWPM' where serialno = ?", sObjectNo);
		// Returns the new FLOW_TASK serial, not the object number.
		return sSerialNo;
    }

    /**
     * Returns the first column of the first row, or null when there is no row; both the result set
     * and the statement are closed even if reading fails.
     */
    private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception
    {
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try
        {
            for (int i = 0; i < params.length; i++)
            {
                pstmt.setString(i + 1, params[i]);
            }
            ResultSet rs = pstmt.executeQuery();
            try
            {
                return rs.next() ? rs.getString(1) : null;
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            pstmt.close();
        }
    }

    /**
     * Update counts are ignored, so an update or delete that matches no row passes silently.
     */
    private static void executeUpdate(Transaction Sqlca, String sSql, String... params) throws Exception
    {
        PreparedStatement pstmt = Sqlca.getConnection().prepareStatement(sSql);
        try
        {
            for (int i = 0; i < params.length; i++)
            {
                pstmt.setString(i + 1, params[i]);
            }
            pstmt.executeUpdate();
        }
        finally
        {
            pstmt.close();
        }
    }
}

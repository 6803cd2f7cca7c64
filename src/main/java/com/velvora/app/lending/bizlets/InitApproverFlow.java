/*
 * Fans one workflow task out to several approvers. run reads the current FLOW_TASK row, inserts
 * one new task per approver id at the given phase, closes the current task and moves FLOW_OBJECT
 * to that phase. All of these statements are committed together at the end, and the method returns
 * "S".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASUser;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;

public class InitApproverFlow extends Bizlet
{
    public Object run(Transaction Sqlca) throws Exception
    {
    	String serialNo = (String)this.getAttribute("Serialno");  //取流程表编号
    	String phasePoint = (String)this.getAttribute("PhaseNo");    //取节点编号
    	/**取当前流程任务信息**/
    	ScriptObject flowTaskVP = InitMemoryUnit.creditASValuePool(Sqlca," select * from FLOW_TASK where serialno = '"+(serialNo == null ? null : serialNo.replace("'", "''"))+"'", true);
    	
    	// Approver user ids separated by "@": "u1@u2" creates two tasks. A missing attribute
    	// throws here, before any write.
    	String aids[] = ((String)this.getAttribute("ApprovePeoper")).split("@");
		
    	//生成新的流程
    	String newSerialNo = "";
    	// Turning auto-commit off keeps the inserts and both updates in one transaction until the
    	// commit at the end.
    	Sqlca.conn.setAutoCommit(false);	
    	
      	// Seventeen columns take eighteen placeholders, because PhaseName is computed by
      	// getphasename from two bound values.
      	String sql =  " insert into FLOW_TASK(serialno,objectno,objecttype,relativeSerialno,FlowNo,FlowName,PhaseNo,PhaseName,Phasetype"
            		+ ",ApplyType,UserID,UserName,OrgID,OrgName,BeginTime,Standardtime1,Standardtime2) "
            		+ " values(?,?,?,?,?,?,?,getphasename(?,?),?,?,?,?,?,?,?,?,?) ";
        
        PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
        for(int i=0; i<aids.length; ++i)
        {
        	// A new serial number for each approver, so every inserted task has its own key.
        	newSerialNo = DBFunction.getSerialNo("FLOW_TASK", "SerialNo", Sqlca);
        	//取审批人信息
			ASUser applyUser = new ASUser(aids[i],Sqlca);
     	
        	// 流程对象
            ps.setString(1, newSerialNo);
            // The object, flow and apply type are copied from the current task; the attribute keys
            // are upper-case column names.
            ps.setString(2, (String) flowTaskVP.getAttribute("OBJECTNO"));
            // 对象类型
            ps.setString(3, (String) flowTaskVP.getAttribute("OBJECTTYPE"));
            
            // 相关流程任务编号
            ps.setString(4,serialNo);
            // 流程编号
            ps.setString(5, (String) flowTaskVP.getAttribute("FLOWNO"));
            // 流程名称
            ps.setString(6, (String) flowTaskVP.getAttribute("FLOWNAME"));
            // 阶段编号
            ps.setString(7, phasePoint);
            // 阶段名称
            ps.setString(8, (String) flowTaskVP.getAttribute("FLOWNO"));
            // Parameters 8 and 9 are the flow number and phase passed to getphasename.
            ps.setString(9, phasePoint);
            //阶段类型
            ps.setString(10, "0300");
            // 申请类型
            ps.setString(11, (String) flowTaskVP.getAttribute("APPLYTYPE"));
            // 审批人 用户id
            ps.setString(12, applyUser.UserID);
            // 审批人 用户名称
            ps.setString(13, applyUser.UserName);
            ps.setString(14, applyUser.OrgID);
            ps.setString(15, applyUser.BelongOrgName);
            // 流程开始时间 使用server日期
            ps.setString(16,StringFunction.getToday()+" "+StringFunction.getNow());
            // Both standard times are set to the same fixed value.
            ps.setString(17, "7200");
            ps.setString(18, "7200");
            //加入批量操作中
            ps.addBatch(); 
        }
        //执行批量
        ps.executeBatch();
        // All approver rows are sent in one batch.
        if( ps != null)
        	ps.close();
          
        //更新原有数据
        PreparedStatement psTask = Sqlca.conn.prepareStatement("update Flow_Task set EndTime = ?, phaseaction = '提交任务'"
        					+" where Serialno = ?");
        // Stamps the end time on the task being fanned out, so it no longer counts as open.
        psTask.setString(1, StringFunction.getToday()+" "+StringFunction.getNow());
        psTask.setString(2, serialNo);
        psTask.executeUpdate();
        psTask.close();
        //更新流程信息
        PreparedStatement psObject = Sqlca.conn.prepareStatement("update Flow_Object set PhaseType = '0300', PhaseName = getphasename(?,?)," +
        		"PhaseNo = ? "
        		+ "where ObjectNo = ? and ObjectType = ?");
        // Same getphasename arguments as the inserts, so the object and its new tasks show the
        // same phase name.
        psObject.setString(1, (String) flowTaskVP.getAttribute("FLOWNO"));
        psObject.setString(2, phasePoint);
        psObject.setString(3, phasePoint);
        // toString throws when the task row was not found, after the inserts have already run but
        // before the commit.
        psObject.setString(4, flowTaskVP.getAttribute("OBJECTNO").toString());
        psObject.setString(5, flowTaskVP.getAttribute("OBJECTTYPE").toString());
        psObject.executeUpdate();
        psObject.close();
        
        Sqlca.conn.commit();
        return "S";
    }
}

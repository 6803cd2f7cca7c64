/*
 * Forces an object's workflow into a given phase. It closes every open FLOW_TASK row of the
 * object, then copies the newest task that began in the target phase into a new open task with the
 * new phase number, name and type. Finally it points FLOW_OBJECT at that phase and returns
 * "Commit". Each step depends on values found by the one before, sBeginTime and then sFlowTaskNo.
 */
package com.velvora.impl.bank.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class CommitFlowTo extends Bizlet 
{
	
	@Override
	public Object run(Transaction Sqlca) throws Exception 
		{	
	
	String sObjectNo = (String)this.getAttribute("ObjectNo"); //申请参数
	String sPhaseNo = (String) this.getAttribute("PhaseNo"); //阶段编号
	String sPhaseName   = (String) this.getAttribute("PhaseName"); //阶段名称
	String sPhaseType	= (String)this.getAttribute("PhaseType"); //新阶段类型
	
	String sTaskSerialno="";
	String sFlowTaskNo="";
	String sFlowNo="",sFlowName="";
	String sBeginTime="";
	String sToday = StringFunction.getToday();//系统时间
	String sNowTime=StringFunction.getNow();
	// sNow joins date and time with a space. It is written both as the EndTime of the closed tasks
	// and as the BeginTime of the new one.
	String sNow=sToday+" "+sNowTime;
	
	//强制结束当前未完成的任务
	PreparedStatement ps = Sqlca.conn.prepareStatement(" update FLOW_TASK set EndTime = ?,PhaseAction='ForceCommit'"+
			" where ObjectNo = ? and (EndTime = '' or EndTime is null ) ");
	// This must run before the insert, because the new task has an empty EndTime and would
	// otherwise be closed too.
	ps.setString(1, sNow);
	ps.setString(2, sObjectNo);
	ps.executeUpdate();
	ps.close();
	
	
	// MAX always returns one row. With no task in the target phase, sBeginTime is null, the next
	// query binds NULL and finds nothing, and no task is inserted.
	ps = Sqlca.conn.prepareStatement(" select max(begintime) as begintime from FLOW_TASK "+
			" where ObjectNo = ? and PhaseNo = ? ");
	ps.setString(1, sObjectNo);
	ps.setString(2, sPhaseNo);
	ResultSet rs = ps.executeQuery();
	if(rs.next())
	{
		sBeginTime = rs.getString("begintime");
	}
	rs.getStatement().close();
	
		 ps = Sqlca.conn.prepareStatement(" select SerialNo as SerialNo,"
                +"PhaseNo from FLOW_TASK where ObjectNo = ? and begintime = ?");
		 ps.setString(1, sObjectNo);
		 ps.setString(2, sBeginTime);
		 rs = ps.executeQuery();
		
		 // If several tasks share this begin time, only the first one returned becomes the source.
		 if(rs.next())
		 {
			 //新记录
			 sFlowTaskNo = rs.getString("SerialNo");
			 sTaskSerialno=DBFunction.getSerialNo("FLOW_TASK","SerialNo",Sqlca);
			 
			 
			 // The copy keeps the object, flow, apply type, org and opinion fields and links back
			 // through RELATIVESERIALNO. It also sets the system user, leaves ENDTIME empty so the
			 // task counts as open, and writes 'ForceCommit' into PHASEOPINION4.
			 PreparedStatement psInsert = Sqlca.conn.prepareStatement(" insert into FLOW_TASK(SERIALNO,OBJECTNO,OBJECTTYPE,RELATIVESERIALNO,FLOWNO,FLOWNAME,PHASENO,PHASENAME,"
	                 +"PHASETYPE,APPLYTYPE,USERID,USERNAME,ORGID,ORGNAME,BEGINTIME,ENDTIME,PHASECHOICE,PHASEACTION,"
	                 +"PHASEOPINION,PHASEOPINION1,PHASEOPINION2,PHASEOPINION3,PHASEOPINION4) "
	                 +" select ?,OBJECTNO,OBJECTTYPE,?,FLOWNO,FLOWNAME,?,?,?,APPLYTYPE,'system',"
			          +"'sysconfig配置员',ORGID,ORGNAME,?,'','','',PHASEOPINION,"
			          +"PHASEOPINION1,PHASEOPINION2,PHASEOPINION3,'ForceCommit' "
			          +" from FLOW_TASK where SerialNo = ? and ObjectNo = ? ");
			 psInsert.setString(1, sTaskSerialno);
			 psInsert.setString(2, sFlowTaskNo);
			 psInsert.setString(3, sPhaseNo);
			 psInsert.setString(4, sPhaseName);
			 psInsert.setString(5, sPhaseType);
			 psInsert.setString(6, sNow);
			 psInsert.setString(7, sFlowTaskNo);
			 psInsert.setString(8, sObjectNo);
			 psInsert.executeUpdate();
			 psInsert.close();
			
		 }
		 rs.getStatement().close();
			// FlowNo and FlowName come from the source task, and only if that task is in the
			// target phase. Otherwise they stay empty and are written to FLOW_OBJECT empty.
			ps = Sqlca.conn.prepareStatement(" Select PhaseType,FlowNo,FlowName,PhaseName  From FLOW_TASK Where Objectno = ?" +
					" and SerialNo = ? and PhaseNo = ? ");
			ps.setString(1, sObjectNo);
			ps.setString(2, sFlowTaskNo);
			ps.setString(3, sPhaseNo);
			rs = ps.executeQuery();
			
			if(rs.next()){
				sFlowNo    = rs.getString("FlowNo"); 
				sFlowName = rs.getString("FlowName");
			}
			rs.getStatement().close();
			
			ps = Sqlca.conn.prepareStatement(" update FLOW_OBJECT set PhaseType = ?,FlowNo = ?,Flowname = ?,PhaseName = ?,PhaseNo = ?"+
					" where ObjectNo = ? ");
			ps.setString(1, sPhaseType);
			ps.setString(2, sFlowNo);
			ps.setString(3, sFlowName);
			ps.setString(4, sPhaseName);
			ps.setString(5, sPhaseNo);
			ps.setString(6, sObjectNo);
			ps.executeUpdate();
			ps.close();
	return "Commit";
	}

	
}

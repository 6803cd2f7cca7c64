/*
 * Moves a flow task to its next phase. It ends the given FLOW_TASK, inserts a successor task that
 * copies the old task's object and flow fields with the new phase, and moves the matching
 * FLOW_OBJECT to that phase. The three writes commit together. It returns the new task serial
 * number, or null when the task does not exist.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.ASResultSet;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Title:    流程任务提交
 * Description:结束当前任务，生成下一阶段任务并更新流程对象阶段
 *
 */

public class SubmitUnusualTrans extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String taskNo = (String)this.getAttribute("TaskNo");
		String nextPhaseNo = (String)this.getAttribute("NextPhaseNo");

		if(taskNo == null) taskNo = "";		
		if(nextPhaseNo == null) nextPhaseNo = "";		
		taskNo = taskNo.replace("'", "''");
		nextPhaseNo = nextPhaseNo.replace("'", "''");
		
		String nextTaskNo = null;	
		ASResultSet rs = null; 
		
		// Turning off autocommit makes the three writes succeed or fail together; the finally
		// block restores autocommit even after a rollback.
		Sqlca.getConnection().setAutoCommit(false);
		try{
			rs = Sqlca.getASResultSet("select 1 from FLOW_TASK where SerialNo='"+taskNo+"'");
			if(rs.next()){
				// New task keys use the prefix "FT".
				nextTaskNo = DBKeyHelp.getSerialNo("FLOW_TASK", "SerialNo", "FT", Sqlca);	
				
				// One timestamp serves as both the old task's end and the new task's start, so the
				// two times match exactly.
				String now = StringFunction.getTodayNow();							
				Sqlca.executeSQL("update FLOW_TASK set EndTime='"+now+"' where SerialNo='"+taskNo+"'");
				
				// RELATIVESERIALNO links the new task back to the ended one, and the phase name is
				// resolved by getPhaseName under 'UT0050'.
				Sqlca.executeSQL("insert into FLOW_TASK (SERIALNO, OBJECTNO, OBJECTTYPE, RELATIVESERIALNO, FLOWNO, FLOWNAME, PHASENO, PHASENAME, PHASETYPE, APPLYTYPE, BEGINTIME) (select '"+ 
													nextTaskNo+"', OBJECTNO, OBJECTTYPE, '"+taskNo+"', FLOWNO, FLOWNAME, '"+nextPhaseNo+"', getPhaseName('UT0050', '"+nextPhaseNo+"'), PHASETYPE, APPLYTYPE, '"+now+"' from FLOW_TASK where SerialNo='"+taskNo+"')");
				
				Sqlca.executeSQL("update FLOW_OBJECT set PhaseNo='"+nextPhaseNo+"', PhaseName=getPhaseName('UT0050', '"+nextPhaseNo+"')"+ 
									" where (ObjectType, ObjectNo)=(select ObjectType, ObjectNo from FLOW_TASK where SerialNo='"+taskNo+"')");
				Sqlca.commit();
			}
			rs.close();
		}catch(Exception e){
			e.printStackTrace();
			Sqlca.rollback();
			throw e;
		}finally{
			Sqlca.getConnection().setAutoCommit(true);	
		}
		
		return nextTaskNo;
	}

}

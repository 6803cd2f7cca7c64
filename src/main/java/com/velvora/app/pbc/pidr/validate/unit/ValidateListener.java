/*
 * When an execution unit ends, this listener logs the unit's rule number, record type and SQL,
 * read from the unit's properties, then runs the interface's default unitEnd.
 */
package com.velvora.app.pbc.pidr.validate.unit;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;
import com.velvora.task.listener.TaskEventListener;

public class ValidateListener implements TaskEventListener{
	@Override
	public void unitEnd(ExecuteUnit executeUnit, int executeResult)  throws Exception{
		int i = executeUnit.getExecuteStatus();
		String RuleNo=executeUnit.getProperty("unit.RuleNo");
		String InfrecType=executeUnit.getProperty("unit.InfrecType");
		String ruleSql=executeUnit.getProperty("unit.ruleSql");
		
		// Only execution status 2 is logged; the executeResult argument is not consulted here.
		if(i==2){
			ARE.getLog().error("出错编号【"+RuleNo+"】"+" ,记录类型"+" 【"+InfrecType+"】, SQL【"+ruleSql+"】");
		}
		TaskEventListener.super.unitEnd(executeUnit, executeResult);
	}

}

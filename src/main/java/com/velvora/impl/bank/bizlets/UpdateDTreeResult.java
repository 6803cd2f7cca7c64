/*
 * Stores the outcome of a decision tree as a flow task's automatic decision. A script interpreter
 * is primed with ScriptScenario and "TaskNo=<SerialNo>", and a Monkey walks the tree TreeID with
 * it. The OutCome attribute of the result is then written to FLOW_TASK.AutoDecision for that
 * SerialNo. The method returns "Commit" without committing.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.dtree.Monkey;
import com.velvora.script.AmarInterpreter;

import java.sql.PreparedStatement;

// 用于更新FLOW_TASK中的决策建议，AutoDecision
public class UpdateDTreeResult extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String sSerialNo = (String) this.getAttribute("SerialNo");
		String sTreeID = (String) this.getAttribute("TreeID");
		String sScriptScenario = (String) this.getAttribute("ScriptScenario");

		String sReturn = "Commit";
		String sSql = "";
		AmarInterpreter interpreter = new AmarInterpreter();
		interpreter.initMemory(Sqlca, sScriptScenario, "TaskNo=" + sSerialNo);
		Monkey monkey = new Monkey(Sqlca, interpreter, sTreeID);
		String sOutCome = (String) monkey.climbTree(Sqlca, "").getAttribute("OutCome");
		sSql = "update FLOW_TASK set AutoDecision=? where SerialNo=?" ;
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, sOutCome);
		ps.setString(2, sSerialNo);
		ps.executeUpdate();
		ps.close();		
		return sReturn;
	}
}

/*
 * Builds a fixed test memory for a scenario: it requires the TaskNo attribute, then returns a
 * value pool whose Apply entry holds preset INCOME and AGE strings.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.IScriptObject;
import com.velvora.script.ScriptObject;

public class InitMemeryOfCBTestSenario  extends Bizlet
{

	public	Object run(Transaction Sqlca) throws Exception
	{
		String sTaskNo = (String)this.getAttribute("TaskNo");
		// Only the presence of TaskNo is checked; its value is not used anywhere else.
		if(sTaskNo == null) throw new Exception("没有获取到参数[TaskNo]");
		
		ASValuePool vp = new ASValuePool();
		IScriptObject obj = new ScriptObject();
		
        obj.setAttribute("INCOME","100000");
        obj.setAttribute("AGE","19");
        
        vp.setAttribute("Apply",obj);
		return vp;
	}

}

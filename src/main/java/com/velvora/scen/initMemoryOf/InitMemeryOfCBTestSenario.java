/*
 * Builds the memory for a scenario run. It first requires the TaskNo attribute, then returns a
 * value pool holding one script object under Apply, with fixed INCOME and AGE values.
 */
package com.velvora.scen.initMemoryOf;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.IScriptObject;
import com.velvora.script.ScriptObject;

/**
 * 构造场景运行时使用的对象。存放到Memory中
 */
public class InitMemeryOfCBTestSenario extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//获取参数
		String sTaskNo =(String) this.getAttribute("TaskNo");
		if(sTaskNo == null){
			throw new Exception("没有获取到参数[TaskNo]");
		}
		//TODO 根据TaskNo取得请求申请人信息
		ASValuePool memory = new ASValuePool();
		IScriptObject creditApply = new ScriptObject();
		// Both values are stored as strings, for example INCOME "100000", not as numbers.
		creditApply.setAttribute("INCOME", "100000");
		creditApply.setAttribute("AGE", "19");
		memory.setAttribute("Apply", creditApply);
		return memory;
	}
}

/*
 * Copies the rule SQL, rule number and information category from the task's RuleObject argument
 * into task properties for later units to read.
 */
package com.velvora.app.pbc.ecr.validate.unit;

import com.velvora.are.jbo.BizObject;
import com.velvora.task.ExecuteUnit;

public class SetParam extends ExecuteUnit {

	@Override
	public int execute() {
		try{
			
		// Any exception while reading the argument or its attributes is caught below, printed, and
		// reported as return code 2.
		BizObject bo = (BizObject) this.getTask().getArgument("RuleObject");
		String rule =  bo.getAttribute("rulesql").getString();//规则sql
		String RuleNo = bo.getAttribute("RuleNo").getString();//规则编号
		String InfrecType = bo.getAttribute("InfrecType").getString();//信息分类编号
		this.getTask().setProperty("rule", rule);//规则sql
		this.getTask().setProperty("RuleNo", RuleNo);//规则编号
		this.getTask().setProperty("InfrecType", InfrecType);//信息分类编号
		
		
		
		// The task receives 1 for success here and 2 for failure.
		return 1;
		}catch(Exception e){
			e.printStackTrace();
			return 2;
			}
	}

}

/*
 * Runs a rule set with extra dictionaries for one related object. RELAID names the object as
 * "type@number", and the type picks which MemoryCalculate loaders fill the object dictionary and
 * the Morecalculate dictionary. Both dictionaries are added to an interpreter that already holds
 * the caller's context. An Analyser then evaluates the rule set, and its outcome and log number
 * are returned.
 */
package com.velvora.scen.run;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.biz.rs.Analyser;
import com.velvora.scen.initMemoryOf.MemoryCalculate;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.ScriptObject;

public class RunOverRuleSet extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// 1)获取规则组编号
		String sRsID = (String)this.getAttribute("RSID");

		// 2)获取参数
		String sParams = (String)this.getAttribute("Params");
		if(sParams == null) sParams = "";
		//获取需要放入进本预审规则的客体
		String sRelaID =  (String)this.getAttribute("RELAID");
		// RELAID must contain "@" with text after it; for example, "House@H001" gives type House
		// and number H001.
		String sRelaType = sRelaID.split("@")[0];
		String sRelaNo = sRelaID.split("@")[1];
		// 3)创建会话即解释器
		AmarInterpreter intp = new AmarInterpreter();
		intp.addDictionaries(this.getContext());
		
		// 4)创建规则组中需要得数据字典
		// 4.1)计算数据的数据字典，即：Morecalculate
		ScriptObject moreCalculate = new ScriptObject();
		// 4.2)客体信息的数据字典，如：MoreCustomer、House、Car、Deposit
		//根据需要扩展此处 
		ScriptObject relaObject = new ScriptObject();
		// Only MoreCustomer and House also fill Morecalculate, with customer calculations plus the
		// credit report or with house data. Car and Deposit load the object alone, and any other
		// type leaves both dictionaries empty.
		if(sRelaType.equals("MoreCustomer")){
			MemoryCalculate.initializeObject(Sqlca, sRelaNo, "MoreCustomer", relaObject);
			MemoryCalculate.initializeCalculate(Sqlca, sRelaNo, moreCalculate);
			MemoryCalculate.initializeCreditReport(Sqlca, sRelaNo, moreCalculate); //加载征信数据	
		}else if(sRelaType.equals("House")){
			MemoryCalculate.initializeObject(Sqlca, sRelaNo, "House", relaObject);
			MemoryCalculate.initializeHouse(Sqlca, sRelaNo, moreCalculate);
		}
		if(sRelaType.equals("Car")){
			MemoryCalculate.initializeObject(Sqlca, sRelaNo, "Car", relaObject);
		}
		if(sRelaType.equals("Deposit")){
			MemoryCalculate.initializeObject(Sqlca, sRelaNo, "Deposit", relaObject);
		}
		
		intp.addDictionary("Morecalculate", moreCalculate);
		// The object dictionary is registered under its type name, so rule scripts refer to it as,
		// for example, House.
		intp.addDictionary(sRelaType, relaObject);
		
		// 5)创建规则并预审
		ASValuePool opPool = null;
		try {
			Analyser rs = new Analyser(Sqlca,intp,sRsID);
			opPool = rs.analyse(Sqlca,sParams);
		} catch (Exception e) {
			System.out.println("========执行规则组[" + sRsID + "]时发生错误。错误信息：" + e.toString());
			throw e;
		}

		// 7)返回结果
		String sOutCome = (String)opPool.getAttribute("OutCome");
		String sLogID = (String)opPool.getAttribute("LogSerialNo");
		return "OutCome=" + sOutCome + ";LogType=RULE_SET;LogID=" + sLogID;
	}
}

/*
 * Runs a rule set through a script call instead of calling the analyser directly. The set's script
 * environment, looked up from rs_catalog and rs_type, initialises the interpreter memory together
 * with the Params string. The script call's reply is then parsed, bindings are committed and the
 * connection commits.
 */
package com.velvora.scen.run;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.script.AmarInterpreter;

public class RunRuleParamter extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		// 1)获取规则组编号
		String sRsID = (String)this.getAttribute("RSID");
		
		// 2)获取参数
		String sParams = (String)this.getAttribute("Params");
		
		// 3)规则组编号为空时置为空串
		if(sRsID == null) sRsID = "";
		
		// 4)获取规则组的脚本场景类型
		String sScriptEnv = DataConvert.toString(Sqlca.getString(
				"select rt.scriptenv from rs_catalog rc,rs_type rt where rc.rstype = rt.typeid and rc.rsid = '" + sRsID.replace("'", "''") + "'"));
		
		// 5)执行规则组
		String sOutCome = "";
		String sLogID = "";
		String sLogType = "";
		String sReturn = "";
		try	{
			// 6)创建会话解释器
			AmarInterpreter intp = new AmarInterpreter();
			
			// 7)初始化内存中的字典
			intp.initMemory(Sqlca, sScriptEnv, sParams);
			
			// 8)执行规则
			String sOutCome1 = "!规则组.执行(" + sRsID + ")";			
			sReturn = intp.explain(Sqlca,sOutCome1).toStringValue();
			// A reply holding "OutCome=" is parsed as key=value fields; any other reply is used
			// whole as both outcome and log ID, with an empty log type.
			if(sReturn.indexOf("OutCome=") >= 0){
				sOutCome = StringFunction.getProfileString(sReturn, "OutCome");
				sLogType =  StringFunction.getProfileString(sReturn, "LogType");
				sLogID =  StringFunction.getProfileString(sReturn, "LogID");
			}else{
				sOutCome = sReturn;
				sLogID = sReturn;
			}
			
			// 9)提交脚本中指定更新上下文
			intp.commitBinding(Sqlca);
			
			Sqlca.conn.commit();
		}catch(Exception e){
			System.out.println("========执行规则组[" + sRsID + "]时发生错误。错误信息：" + e.toString());
			throw e;
		}
		
		// This uses the same key=value format as the other rule runners.
		return "OutCome=" + sOutCome + ";LogType=" + sLogType +";LogID=" + sLogID;
	}
}

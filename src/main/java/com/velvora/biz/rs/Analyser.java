/*
 * Runs a cached rule set against comma-separated input parameters and produces a PASS, REJECT or
 * ALERT outcome. analyse checks the inputs, then evaluates each node through the interpreter. Each
 * node gets a value from its DecisionRule and an outcome from its OutComeRule, and both go into
 * pools that later nodes' expressions can reference. It then judges the outcome, either by
 * scanning node types or by running the Bizlet named in OutPutRule, and writes a header row plus
 * one row per recorded step. init must have loaded the rule set before analyse; the constructor
 * does this.
 */
package com.velvora.biz.rs;

import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.awe.util.DBKeyHelp;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.BizletExecutor;
import com.velvora.config.ASConfigure;
import com.velvora.script.AmarInterpreter;
import com.velvora.script.AmarScript;
import com.velvora.script.Anything;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 规则组解释器<br>
 * 
 * 规则组解释器内部的基本变量：<br>
 * Parameter：参数 -- 调用规则时输入的参数；<br>
 * NodeValue：节点值 -- 节点计算后的结果值；<br>
 * NodeOutComes：节点结果 -- 节点计算后的成立或不成立的判断结果；<br>
 * <br>
 * OutCome：最终结果：PASS通过；REJECT拒绝；ALERT手工干预 <br>
 * <br>
 * Path:执行过的节点记录<br>
 */
public class Analyser {

	/**
	 * Input values keyed by the names in RS_TYPE.InputVar. Unlike the two pools below, analyse
	 * does not replace this pool, so keys from an earlier call or from setParameters stay until
	 * overwritten.
	 */
	private ASValuePool parameters = new ASValuePool();
	/**
	 * Keyed "NodeID.value", or "NodeID.<iterator>.value" for iterated nodes; expressions of later
	 * nodes read these through pretreatConstant.
	 */
	private ASValuePool nodeValues = new ASValuePool();
	/**
	 * Keyed "NodeID" or "NodeID.<iterator>"; the final judgement walks these keys.
	 */
	private ASValuePool nodeOutComes = new ASValuePool();

	private String sCurrentNode = null;

	private RuleSet ruleset = null;

	/**
	 * Set at the start of each analyse; the timeout check measures elapsed seconds from here.
	 */
	private long startTime = 0;

	/**
	 * recordStep subtracts this from the current time, so a step's TimeConsumed covers only the
	 * time since the previous step (the first since startTime).
	 */
	private long lastStepFinishTime = 0; // 上一个动作完成的时刻

	/**
	 * Whole seconds; zero or a negative value turns the timeout check off.
	 */
	private long timeLimit = 0; // 分析耗时限制,防止超时

	private AmarInterpreter interpreter;

	public AmarInterpreter interpreter() {
		return interpreter;
	}

	/** 记录分析过程中产生的一个动作。 */
	private void recordStep(ASValuePool result, String sNodeID, String sNodeName,
			String sNodeValue, String sNodeOutCome, String sInfo,
			String sLogType, String sLogID) throws Exception {
		long now = Calendar.getInstance().getTimeInMillis();
		long timeConsumed = now - lastStepFinishTime;
		// The column order here matches the RS_LOGPATH insert in saveLog: index 5 is elapsed
		// millis, 6 and 7 are the log type and log id.
		String[] currentStep = { sNodeID, sNodeName, sNodeValue, sNodeOutCome,
				sInfo, String.valueOf(timeConsumed), sLogType, sLogID };
		((Vector) result.getAttribute("Path")).add(currentStep);
		lastStepFinishTime = now;
	}

	/** 转义SQL字符串中的单引号 */
	private static String escapeSql(Object value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; a null
		// argument becomes the text "null" via String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	/** 保存日志，并返回日志号 */
	private String saveLog(Transaction Sqlca, ASValuePool result)
			throws Exception {
		Vector path = (Vector) result.getAttribute("Path");
		// This serial number links the RS_LOG header row to all of its RS_LOGPATH rows.
		String sSerialNo = DBKeyHelp.getSerialNo("RS_LOG", "SerialNo", Sqlca);
		String sSql = "insert into RS_LOG"
				+ "(SerialNo,RSID,InputPara,RSType,EndTime,BeginTime,OutCome,UpdateUser,UpdateTime)"
				+ "values('"+sSerialNo+"',"
				+ "'"+escapeSql(ruleset.id)+"',"
				+ "'"+escapeSql(result.getAttribute("InputPara"))+"',"
				+ "'"+escapeSql(ruleset.getAttribute("RS_CATALOG.RSType"))+"',"
				+ "'"+escapeSql(result.getAttribute("EndTime"))+"',"
				+ "'"+escapeSql(result.getAttribute("StartTime"))+"',"
				+ "'"+escapeSql(result.getAttribute("OutCome"))+"',"
				+ "'system',"
				+ "'"+StringFunction.getTodayNow()+"'"
				+ ")"; 
		Sqlca.executeSQL(sSql);
		
		sSql = "insert into RS_LOGPATH"
			+ "(StepSerialNo,SerialNo,NodeID,NodeName,NodeValue,NodeOutCome,NodeMessage,TimeConsumed,LogType,LogID,UpdateUser,UpdateTime)"
			+ " values(";
		String sSqlTemp = "";
		String[] array_temp = null;
		
		// One row per recorded step, and StepSerialNo is the index in Path. For example, three
		// non-iterated nodes give steps 0 to 2, and the final OUTCOME step is 3.
		for(int i=0;i<path.size();i++)
		{
			sSqlTemp = sSql;
			array_temp = (String[]) path.get(i);
			sSqlTemp += "'"+String.valueOf(i)+"',";
			sSqlTemp += "'"+sSerialNo+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[0]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[1]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[2]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[3]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[4]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[5]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[6]))+"',";
			sSqlTemp += "'"+escapeSql(DataConvert.toString(array_temp[7]))+"',";
			sSqlTemp += "'system',";
			sSqlTemp += "'"+StringFunction.getTodayNow()+"'";
			sSqlTemp += ")";
			Sqlca.executeSQL(sSqlTemp);
		}
			
		return sSerialNo;
	}

	/**
	 * Calls init immediately, so the rule set and time limit are ready before the first analyse.
	 */
	public Analyser(Transaction Sqlca, AmarInterpreter argInterpreter,
			String RSID) throws Exception {
		interpreter = argInterpreter;
		init(Sqlca, RSID);
	}

	public void init(Transaction Sqlca, String RSID) throws Exception {
		// The rule set comes from the system cache RuleSetLoader fills (SysConfig.properties key RuleSet).
		ruleset = (RuleSet) ASConfigure.getSysConfig("RuleSet", Sqlca).getAttribute(RSID);
		// The limit is parsed as a double and truncated, e.g. "30.9" gives 30 seconds.
		timeLimit = (long) DataConvert.toDouble(ruleset.getAttribute("RS_CATALOG.TimeLimit"));
	}

	/** 规则组解释器的入口函数 */
	public ASValuePool analyse(Transaction Sqlca, String sParas)
			throws Exception {

		// temp variables
		Vector path = new Vector();
		ASValuePool result = new ASValuePool();
		result.setAttribute("Path", path);

		// Timing and the value and outcome pools are reset on every call, so a previous analysis
		// cannot leak into this one's expressions.
		startTime = Calendar.getInstance().getTimeInMillis();
		lastStepFinishTime = startTime;
		nodeValues = new ASValuePool();
		nodeOutComes = new ASValuePool();
		String sParaKeys = (String) ruleset.getAttribute("RS_TYPE.InputVar");
		if (sParaKeys == null)
			sParaKeys = "";
		try {
			StringTokenizer st = new StringTokenizer(sParaKeys, ",");
			StringTokenizer st1 = new StringTokenizer(sParas, ",");
			// The counts must match exactly, e.g. InputVar "A,B" with input "1" fails.
			// StringTokenizer skips empty tokens, so "1,,2" counts as two values.
			if (st.countTokens() != st1.countTokens()) {
				throw new Exception("ERROR:规则组[" + ruleset.id + "]的输入参数个数不对。应为["
						+ st.countTokens() + "]个。");
			}
			String sParaKey, sParaValue;
			while (st.hasMoreTokens() && st1.hasMoreTokens()) {
				sParaKey = st.nextToken();
				sParaValue = st1.nextToken();
				parameters.setAttribute(sParaKey, sParaValue);
			}
		} catch (Exception ex) {
			// The count error above is also caught here, so its message ends up wrapped inside
			// this one.
			throw new Exception("ERROR:输入参数[" + sParas + "]有错。错误信息："
					+ ex.toString());
		}

		result.setAttribute("StartTime", StringFunction.getTodayNow());
		result.setAttribute("RSID", ruleset.id);
		result.setAttribute("InputPara", sParas);

		// Nodes run in array order, which the loader sets by NodeID. Values of nodes that have not
		// run yet are absent from the pools during this call.
		for (int i = 0; i < ruleset.getNodes().length; i++) {
			ASValuePool curNode = ruleset.getNodes()[i];

			String sNodeID = (String) curNode.getAttribute("NodeID");
			String sNodeName = (String) curNode.getAttribute("NodeName");
			String sNodeValue = null;
			String sNodeOutCome = null;
			String sLogType = null;
			String sLogID = null;

			long now = Calendar.getInstance().getTimeInMillis();
			// Checked only before each node starts, so a slow node is never interrupted. Integer
			// division rounds down, e.g. 10.9 s elapsed passes a limit of 10.
			if (timeLimit > 0 && (now - startTime) / 1000 > timeLimit) {
				// 时间超出限制
				throw new Exception("超时。共耗时"
						+ ((now - startTime) / 1000) + "秒。"
						+ "最后节点：" + sCurrentNode);
			}

			// The single empty value makes a non-iterated node run once and use the plain NodeID
			// keys; an IterateRule that yields "Null" keeps this default.
			String[] iterator = { "" };
			String sIterateRule = (String) curNode.getAttribute("IterateRule");
			if (sIterateRule != null && !"".equals(sIterateRule)) {
				Anything aIterator = interpreter.explain(Sqlca, sIterateRule);
				if (!aIterator.toString().equals("Null"))
					iterator = aIterator.toStringArray();
			}
			for (int j = 0; j < iterator.length; j++) {
				// 计算节点的值
				String sNodeValueExpression = (String) curNode
						.getAttribute("DecisionRule");
				String sOutComeExpression = (String) curNode
						.getAttribute("OutComeRule");
				try {
					if (sNodeValueExpression != null
							&& !sNodeValueExpression.equals("")) {
						// 在计算之前替换#Iterator，并用参数、节点值和节点结果做替换
						sNodeValueExpression = StringFunction.replace(
								sNodeValueExpression, "#Iterator", iterator[j]);

						sNodeValueExpression = AmarScript.pretreatConstant(
								sNodeValueExpression, parameters);
						sNodeValueExpression = AmarScript.pretreatConstant(
								sNodeValueExpression, nodeValues);
						sNodeValueExpression = AmarScript.pretreatConstant(
								sNodeValueExpression, nodeOutComes);
						Anything aResult = interpreter.explain(Sqlca,
								sNodeValueExpression);
						String sResult = aResult.toStringValue();
						// 解释结果
						{
							sNodeValue = sResult;
						}

						if ("".equals(iterator[j])) {
							nodeValues.setAttribute(sNodeID + "." + "value",
									sNodeValue);
						} else {
							nodeValues.setAttribute(sNodeID + "."
									+ iterator[j] + "." + "value", sNodeValue);
						}
					} else {
						// With no DecisionRule the stored value is empty, but sNodeValue stays
						// null and is passed on as null to #NodeValue, the binding and the log
						// step.
						if ("".equals(iterator[j])) {
							nodeValues.setAttribute(sNodeID + "." + "value", "");
						} else {
							nodeValues.setAttribute(sNodeID + "."
									+ iterator[j] + "." + "value", "");
						}
					}
				} catch (Exception ex) {
					throw new Exception("计算规则组[" + ruleset.id + "]的节点["
							+ sNodeName + "(" + sNodeID + ")" + "]的[节点值]时发生错误:"
							+ ex.getMessage());
				}

				// 计算节点成立与否
				try {
					if (sOutComeExpression != null
							&& !sOutComeExpression.equals("")) {
						sOutComeExpression = StringFunction.replace(
								sOutComeExpression, "#Iterator", iterator[j]);
						// #NodeValue is replaced by this iteration's raw value before constants
						// are pretreated.
						sOutComeExpression = StringFunction.replace(
								sOutComeExpression, "#NodeValue", sNodeValue);
						sOutComeExpression = AmarScript.pretreatConstant(
								sOutComeExpression, parameters);
						sOutComeExpression = AmarScript.pretreatConstant(
								sOutComeExpression, nodeValues);
						sOutComeExpression = AmarScript.pretreatConstant(
								sOutComeExpression, nodeOutComes);
						Anything aResult = interpreter.explain(Sqlca,
								sOutComeExpression);
						String sResult = aResult.toStringValue();
						// 解释结果
						{
							// A result containing OutCome= is treated as a profile string, and
							// OutCome, LogType and LogID are read from it. Any other result is
							// taken whole as the outcome.
							if (sResult.indexOf("OutCome=") >= 0) {
								sNodeOutCome = StringFunction.getProfileString(
										sResult, "OutCome");
								sLogType = StringFunction.getProfileString(
										sResult, "LogType");
								sLogID = StringFunction.getProfileString(
										sResult, "LogID");
							} else {
								sNodeOutCome = sResult;
							}
						}
					} else {
						// The assignment after this try block then writes sNodeOutCome, still null
						// here, under the same key.
						if ("".equals(iterator[j])) {
							nodeOutComes.setAttribute(sNodeID, "");
						} else {
							nodeOutComes.setAttribute(sNodeID + "."
									+ iterator[j], "");
						}
					}
				} catch (Exception ex) {
					throw new Exception("计算规则组[" + ruleset.id + "]的节点["
							+ sNodeID + "]的[节点结果]时发生错误:" + ex.toString());
				}

				// 设置该节点的结果
				if ("".equals(iterator[j])) {
					nodeOutComes.setAttribute(sNodeID, sNodeOutCome);
				} else {
					nodeOutComes.setAttribute(sNodeID + "." + iterator[j],
							sNodeOutCome);
				}

				// 更新申请对象的某个属性的值
				String sBindingAttr = (String) curNode
						.getAttribute("BindingAttr");
				if (sBindingAttr != null && !sBindingAttr.equals("")) {
					// variables只是一个暂时的变量，暂时包含了一些相关变量。
					ASValuePool variables = new ASValuePool();
					variables.setAttribute("OutCome", sNodeOutCome);
					variables.setAttribute("LogType", sLogType);
					variables.setAttribute("LogID", sLogID);
					variables.setAttribute("NodeValue", sNodeValue);
					variables.setAttribute("Iterator", iterator[j]);
					interpreter.addBinding(Sqlca, sBindingAttr, variables);
				}
				// 记录到Path中
				if ("".equals(iterator[j])) {
					recordStep(result, sNodeID, sNodeName, sNodeValue,
							sNodeOutCome, "", sLogType, sLogID);
				} else {
					// Iterated steps are logged with the iterator appended to both the id and the
					// name, matching the pool keys.
					recordStep(result, sNodeID + "." + iterator[j], sNodeName
							+ "." + iterator[j], sNodeValue, sNodeOutCome, "",
							sLogType, sLogID);
				}
			}
		}

		// 解释最终的结果
		String sOutCome = "PASS";

		// An empty outcome pool means no node ran, and there is no outcome to judge.
		Object[] nodeKeys = nodeOutComes.getKeys();
		if (nodeKeys == null) {
			throw new Exception("没有找到节点。");
		}
		String sOutPutRule = (String) ruleset
				.getAttribute("RS_TYPE.OutPutRule");
		// Only outcomes equal to "true" (ignoring case) count. A REJECT node stops the scan, while
		// an ALERT node sets ALERT and the scan continues, so REJECT beats ALERT; if neither is
		// found the result is PASS.
		if (sOutPutRule == null || sOutPutRule.equals("")) {
			// 判断
			for (int i = 0; i < nodeKeys.length; i++) {
				String sNodeValue = (String) nodeOutComes
						.getAttribute((String) nodeKeys[i]);
				if (sNodeValue != null && sNodeValue.equalsIgnoreCase("true")) {// 判断是成立的节点
					// 首先，找到当前的节点
					ASValuePool node = ruleset.getNode((String) nodeKeys[i]);
					if (node == null) {
						throw new Exception("解释结果时发现了没有定义的节点号["
								+ (String) nodeKeys[i] + "]");
					}

					// 相应节点号是否是REJECT或者ALERT
					String sNodeType = (String) node.getAttribute("NodeType");
					if (sNodeType != null && sNodeType.equals("REJECT")) {
						sOutCome = "REJECT";
						break; // 跳出
					} else if (sNodeType != null && sNodeType.equals("ALERT")) {
						sOutCome = "ALERT";
					}
				}
			}
		} else {
			// The Bizlet receives this analyser and the three pools; its return value, cast to
			// String, becomes the outcome.
			ASValuePool vpTemp = new ASValuePool();
			vpTemp.setAttribute("Analyser", this);
			vpTemp.setAttribute("NodeValues", nodeValues);
			vpTemp.setAttribute("NodeOutComes", nodeOutComes);
			vpTemp.setAttribute("Parameters", parameters);

			// 执行Biz
			BizletExecutor executor = new BizletExecutor();
			try {
				sOutCome = (String) executor.execute(Sqlca, sOutPutRule,
						vpTemp);
			} catch (Exception ex) {
				// The error is printed and rethrown, so saveLog is not reached and no log rows are
				// written.
				System.out.println("执行Bizlet时出错。Bizlet：" + sOutPutRule
						+ " 错误信息：" + ex.getMessage());
				throw ex;
			}
		}
		// A closing step carrying only the outcome and info "OUTCOME" becomes the last RS_LOGPATH
		// row.
		recordStep(result, null, null, null, sOutCome, "OUTCOME", null, null);
		result.setAttribute("EndTime", StringFunction.getTodayNow());
		result.setAttribute("OutCome", sOutCome);
		// 记录日志
		String sLogSerialNo = saveLog(Sqlca, result);
		result.setAttribute("LogSerialNo", sLogSerialNo);
		return result;
	}

	/**
	 * Returns the live pool, which the next analyse replaces with a new one.
	 */
	public ASValuePool getNodeValues() {
		return nodeValues;
	}

	public ASValuePool getNodeOutComes() {
		return nodeOutComes;
	}

	public ASValuePool getParameters() {
		return parameters;
	}

	/**
	 * The next analyse adds its parsed parameters into whatever pool is set here.
	 */
	public void setParameters(ASValuePool parameters) {
		this.parameters = parameters;
	}

	public RuleSet getRuleset() {
		return ruleset;
	}

}

/*
 * Stand-in for the platform script interpreter (com.velvora.script.AmarInterpreter).
 * explain(Sqlca, script) evaluates an expression (see amarscript.Expression) whose "!Group.Method(a,b,...)" terms
 * are platform class methods: the row of CLASS_METHOD with ClassName=Group and MethodName=Method names the bizlet
 * (MethodType 'Bizlet', MethodCode = its class) or the expression (MethodType 'AmarScript', MethodCode, with #Arg
 * replaced by each argument) to run, and MethodArgs ("String ObjectNo,String ObjectType,...") the names the
 * arguments are set under. A bizlet also gets the interpreter's memory (its dictionaries) as attributes.
 * initMemory(Sqlca, scenario, "K=V;K=V") runs the scenario's memory initialiser (a bizlet: SCRIPT_SCENARIO.InitClass,
 * or the scenario itself when it names a class) with those attributes, and adds the pool it returns to the memory.
 */
package com.velvora.script;

import java.util.List;
import java.util.Map;

import com.velvora.amarscript.Expression;
import com.velvora.amarscript.ExpressionException;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.ASValuePool;
import com.velvora.are.util.StringFunction;
import com.velvora.biz.bizlet.Bizlet;

public class AmarInterpreter {
	private final ASValuePool memory = new ASValuePool();
	private final ASValuePool bindings = new ASValuePool();

	public Anything explain(Transaction Sqlca, String script) throws Exception {
		return new Anything(new Expression(script, Sqlca, this).evaluate().getValue());
	}

	/** Runs one "!Group.Method(args)" term. */
	public Object call(Transaction Sqlca, String group, String method, List<String> args) throws Exception {
		if (Sqlca == null) throw new ExpressionException("!" + group + "." + method + " needs a transaction");
		String sMethodType = null, sMethodArgs = null, sMethodCode = null;
		ASResultSet rs = Sqlca.getASResultSet("select MethodType,MethodArgs,MethodCode from CLASS_METHOD where ClassName = '"
				+ group.replace("'", "''") + "' and MethodName = '" + method.replace("'", "''") + "'");
		if (rs.next()) {
			sMethodType = rs.getString("MethodType");
			sMethodArgs = rs.getString("MethodArgs");
			sMethodCode = rs.getString("MethodCode");
		}
		rs.getStatement().close();
		if (sMethodCode == null) throw new ExpressionException("class method not defined: " + group + "." + method);
		String[] names = argNames(sMethodArgs);
		if ("AmarScript".equalsIgnoreCase(sMethodType)) {
			String code = sMethodCode;
			for (int i = 0; i < names.length && i < args.size(); i++) code = code.replace("#" + names[i], args.get(i));
			return explain(Sqlca, code).getValue();
		}
		Bizlet bizlet = (Bizlet) Class.forName(sMethodCode.trim()).getDeclaredConstructor().newInstance();
		for (Object key : memory.getKeys()) bizlet.setAttribute(String.valueOf(key), memory.getAttribute(key));
		for (int i = 0; i < names.length && i < args.size(); i++) bizlet.setAttribute(names[i], unquote(args.get(i)));
		return bizlet.run(Sqlca);
	}

	private static String[] argNames(String methodArgs) {
		if (methodArgs == null || methodArgs.trim().length() == 0) return new String[0];
		String[] parts = methodArgs.split(",");
		String[] names = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String[] words = parts[i].trim().split("\\s+");
			names[i] = words[words.length - 1];
		}
		return names;
	}

	private static String unquote(String s) {
		if (s.length() > 1 && (s.charAt(0) == '\'' || s.charAt(0) == '"') && s.charAt(s.length() - 1) == s.charAt(0))
			return s.substring(1, s.length() - 1);
		return s;
	}

	public void initMemory(Transaction Sqlca, String scenario, String parameters) throws Exception {
		if (scenario == null || scenario.trim().length() == 0) throw new Exception("no script scenario given");
		String initClass = scenario.indexOf('.') > 0 ? scenario
				: Sqlca.getString("select InitClass from SCRIPT_SCENARIO where ScenarioID = '" + scenario.replace("'", "''") + "'");
		if (initClass == null || initClass.length() == 0) throw new Exception("script scenario not defined: " + scenario);
		Bizlet init = (Bizlet) Class.forName(initClass.trim()).getDeclaredConstructor().newInstance();
		if (parameters != null)
			for (String pair : StringFunction.toStringArray(parameters, ";")) {
				int eq = pair == null ? -1 : pair.indexOf('=');
				if (eq > 0) init.setAttribute(pair.substring(0, eq).trim(), pair.substring(eq + 1));
			}
		Object result = init.run(Sqlca);
		if (result instanceof ASValuePool) addDictionaries(result);
	}

	public ASValuePool getMemory() {
		return memory;
	}

	public void addDictionary(String name, Object dictionary) {
		memory.setAttribute(name, dictionary);
	}

	/** Adds every entry of a pool or map to the memory. */
	public void addDictionaries(Object dictionaries) {
		if (dictionaries instanceof ASValuePool) {
			ASValuePool pool = (ASValuePool) dictionaries;
			for (Object key : pool.getKeys()) memory.setAttribute(key, pool.getAttribute(key));
		} else if (dictionaries instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) dictionaries).entrySet()) memory.setAttribute(e.getKey(), e.getValue());
		}
	}

	/** A binding "Object.Attribute" takes the OutCome of the variables into that memory object's attribute. */
	public void addBinding(Transaction Sqlca, String binding, ASValuePool variables) throws Exception {
		bindings.setAttribute(binding, variables);
		int dot = binding.indexOf('.');
		Object target = dot > 0 ? memory.getAttribute(binding.substring(0, dot)) : null;
		if (target instanceof IScriptObject) ((IScriptObject) target).setAttribute(binding.substring(dot + 1), variables.getAttribute("OutCome"));
		else memory.setAttribute(binding, variables.getAttribute("OutCome"));
	}

	/** The bound values already stand in the memory objects; committing ends the pending bindings. */
	public void commitBinding(Transaction Sqlca) throws Exception {
		bindings.resetPool();
	}
}

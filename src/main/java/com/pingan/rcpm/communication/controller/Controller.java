/*
 * Does all of its work in the constructor, for one request at a time. It reads the "action"
 * parameter, looks up its configured value, and splits that value on "@" into a handler class name
 * and an optional data type. It then collects every request parameter into a map and creates the
 * handler reflectively with the shared Transaction and that map. Finally it runs the handler and
 * keeps the JSONArray for getJSONArrayResult. Any failure along this path propagates to the caller
 * as an exception.
 */
package com.pingan.rcpm.communication.controller;

import com.velvora.are.sql.Transaction;
import com.pingan.rcpm.action.Action;
import com.pingan.rcpm.util.ControllerConfig;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

public class Controller {
	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(Controller.class);

	/**
	 * action名字
	 */
	private String actionName;
	/**
	 * 返回结果
	 */
	private JSONArray resultArray;

	/**
	 * 数据库连接sqlca
	 */
	private Transaction sqlca;

	/**
	 * <p>
	 * 控制器初始化
	 * </p>
	 */
	public Controller(HttpServletRequest request, HttpServletResponse response, Transaction sqlca) throws Exception {

		actionName = request.getParameter("action");

		this.sqlca = sqlca;

		// 缺少action参数时抛出异常
		if (actionName == null || "".equals(actionName)) {
			throw new Exception("缺少请求参数action，请检查请求串。");
		}

		String actionConfig = ControllerConfig.getProperty(actionName);

		// 如果配置不存在则抛出异常
		if (actionConfig == null || "".equals(actionConfig)) {
			throw new Exception("配置异常，请检查配置文件ControllerRedirect.properties");
		}

		// ================== 执行Action ===============================
		// 获取数据方式
		// 获取action 具体class位置
		String[] actionConfigInfo = actionConfig.split("@");
		// For "pkg.FooAction@xml", the class is "pkg.FooAction" and dataType becomes "XML"; for
		// "pkg.FooAction", the split has length 1 and dataType defaults to "JSON". dataType is
		// only logged below.
		String actionClass = actionConfigInfo[0];
		String dataType = "";

		// 数据请求方式默认为JSON
		if (actionConfigInfo.length < 2) {

			dataType = "JSON";
		} else {
			dataType = actionConfigInfo[1].toUpperCase();
		}

		log.debug("dataType:" + dataType);

		Class<?> c = Class.forName(actionClass);

		// 获取请求中所有参数
		HashMap<String, String> paraMap = getAllPara(request);

		// getConstructor matches exact parameter classes: the runtime class of sqlca and HashMap.
		// If the handler throws inside its constructor, the exception arrives wrapped in
		// InvocationTargetException.
		Action action = (Action) (c.getConstructor(sqlca.getClass(), paraMap.getClass()).newInstance(sqlca, paraMap));

		// Stored as returned, so getJSONArrayResult yields null if run() returns null.
		resultArray = action.run();
	}

	/* ===============================================  Public Method  ======================== */
	/**
	 * 获取返回结果
	 * @return
	 */
	public JSONArray getJSONArrayResult() {
		return resultArray;
	}

	/**
	 * 获取所有请求参数
	 * @param request
	 * @return
	 */
	public HashMap<String, String> getAllPara(HttpServletRequest request) {

		// 参数名
		String paraName = "";

		// 参数值
		String paraVaue = "";

		HashMap<String, String> paraMap = new HashMap<String, String>();

		Enumeration<String> enu = request.getParameterNames();

		while (enu.hasMoreElements()) {

			paraName = enu.nextElement();

			// For a parameter sent several times, getParameter gives only the first value. The map
			// also contains the "action" entry itself.
			paraVaue = request.getParameter(paraName);

			log.info("paraName:" + paraName + "  paraVaue:" + paraVaue);

			paraMap.put(paraName, paraVaue);
		}

		return paraMap;
	}
}

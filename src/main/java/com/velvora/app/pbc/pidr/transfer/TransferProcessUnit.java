/*
 * Entry unit for one table's transfer. It reads the XML element passed as the task argument
 * element, creates the handler class named by handlerClass through reflection, and passes the
 * unit's properties to it. It returns 1 when handleStart succeeds and 2 otherwise.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import org.w3c.dom.Node;

/**
 * 数据迁移模块主流程
 */
public class TransferProcessUnit extends ExecuteUnit {

	private String handlerClass = null;

	private TransferProcessHandler handler = null;

	/**
	 * 创建TransferProcessUnit单元
	 */
	public TransferProcessUnit() {
	}

	// 执行业务处理
	public final int execute() {
		transferUnitProperties(); // 从外部传入参数

		Node xmlNode = (Node) getTask().getArgument("element");

		try {
			handler = createHandler();
		} catch (Exception e) {
			ARE.getLog().fatal("创建handler过程失败！", e);
			return 2;
		}

		if (handler == null) {
			ARE.getLog().fatal("创建handler过程失败！");
			return 2;
		}

		transferObjectProperties(handler);

		if (handler.handleStart(xmlNode)) {
			ARE.getLog().info("数据迁移成功！");
			return 1;
		}

		ARE.getLog().info("数据迁移失败！");
		return 2;
	}

	/*
	 * 创建handler
	 */
	private TransferProcessHandler createHandler() {
		// A null handlerClass is only logged here; Class.forName(null) then throws
		// NullPointerException, which execute catches and reports as 2.
		if (handlerClass == null) {
			ARE.getLog().error("handlerClass属性未在配置文件中设置!");
		}

		TransferProcessHandler pHandler = null;
		try {
			// Reflection failures are logged and leave null, which execute also turns into 2.
			pHandler = (TransferProcessHandler) Class.forName(getHandlerClass()).newInstance();
		} catch (InstantiationException e) {
			ARE.getLog().error(e);
		} catch (IllegalAccessException e) {
			ARE.getLog().error(e);
		} catch (ClassNotFoundException e) {
			ARE.getLog().error(e);
		}

		return pHandler;
	}

	public String getHandlerClass() {
		return handlerClass;
	}

	public void setHandlerClass(String handlerClass) {
		this.handlerClass = handlerClass;
	}
}

/*
 * Runs a configured filter script through BatchProcess as a readiness check before the transfer.
 * execute copies the unit properties and publishes tabMsgDir as the ARE property tab_etc. It then
 * returns 1 when the script passes and 2 otherwise.
 */
package com.velvora.app.pbc.pidr.transfer;

import com.velvora.are.ARE;
import com.velvora.are.sql.proc.BatchProcess;
import com.velvora.task.ExecuteUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class TransferProcessSession extends ExecuteUnit {
	private String filterScript = "";

	private String tabMsgDir = "";

	// 执行业务处理
	public int execute() {
		transferUnitProperties();

		transferObjectProperties(this);

		// Set after both property transfers, so tab_etc gets whatever tabMsgDir holds at this
		// point.
		ARE.setProperty("tab_etc", tabMsgDir);

		if (operationFilter()) {
			ARE.getLog().info("准备条件就绪！");

			return 1;
		}

		ARE.getLog().info("准备条件不成熟！");
		return 2;
	}

	/**
	 * 执行过滤脚本,返回0时为通过
	 */
	public final boolean operationFilter() {
		boolean passed = false;
		BufferedReader reader = getFilterScriptReader();

		// A null, empty or whitespace-only filterScript gives no reader, which counts as not
		// passed.
		if (reader == null) {
			ARE.getLog().error("初始化ScriptReader失败!");
			return false;
		}

		BatchProcess bprocess = new BatchProcess();

		bprocess.setScriptReader(reader);

		int returned = -1;

		try {
			// Only a return value of 0 passes; an IOException leaves passed false, and the reader
			// is still closed afterwards.
			returned = bprocess.execute();

			if (returned == 0)
				passed = true;
		} catch (IOException e) {
			ARE.getLog().error("读取脚本错误", e);
		}

		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				ARE.getLog().error(e);
			}
		}

		return passed;
	}

	public String getFilterScript() {
		return filterScript;
	}

	public void setFilterScript(String filterScript) {
		this.filterScript = filterScript;
	}

	public String getTabMsgDir() {
		return tabMsgDir;
	}

	public void setTabMsgDir(String tabMsgDir) {
		this.tabMsgDir = tabMsgDir;
	}

	public BufferedReader getFilterScriptReader() {
		String scriptContent = getFilterScript();

		if (scriptContent == null || scriptContent.matches("\\s*")) {
			return null;
		}

		BufferedReader reader = new BufferedReader(new StringReader(scriptContent));

		return reader;
	}
}

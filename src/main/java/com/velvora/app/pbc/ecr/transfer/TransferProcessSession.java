/*
 * Runs a configured filter script before the transfer. execute copies the unit's configured
 * properties onto itself, publishes tabMsgDir as the tab_etc property and then passes filterScript
 * to BatchProcess. It returns 1 when the script result is 0. It returns 2 otherwise, including
 * when the script is blank or reading it fails.
 */
package com.velvora.app.pbc.ecr.transfer;

import com.velvora.are.ARE;
import com.velvora.are.sql.proc.BatchProcess;
import com.velvora.task.ExecuteUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class TransferProcessSession extends ExecuteUnit {

    //与具体配置的Task相关
    private String filterScript = "";

    private String tabMsgDir = "";   //表配置目录，设置为tab_etc属性

    public TransferProcessSession() {
        super();
    }

    public int execute() {
        this.transferUnitProperties();
        this.transferObjectProperties(this);

        // This is set as a global ARE property rather than kept in a field, so any code reading
        // tab_etc sees this directory.
        ARE.setProperty("tab_etc", tabMsgDir);

        boolean filerResult = this.operationFilter();

        if (filerResult) {
            ARE.getLog().info("准备条件就绪！");
            return 1;
        } else {
            ARE.getLog().info("准备条件不成熟！");
            return 2;
        }
    }

    /**
     * 执行SQL脚本语句
     *
     * @return (true：成功；false：失败)
     */
    public final boolean operationFilter() {
        // A blank or null script gives no reader, and the method returns false without running
        // anything.
        BufferedReader br = this.getFilterScriptReader();

        if (br == null) {
            ARE.getLog().error("初始化ScriptReader失败!");
            return false;
        }

        BatchProcess bp = new BatchProcess();
        bp.setScriptReader(br);

        boolean result = false;
        int scriptResult = 0;
        try {
            scriptResult = bp.execute();
            if (scriptResult == 0) {
                result = true;
            }
        } catch (IOException e) {
            ARE.getLog().error("读取脚本错误", e);
        }

        // The reader is closed after execution whether the script succeeded, returned non-zero or
        // threw IOException.
        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                ARE.getLog().error(e);
            }
        }

        return result;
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

    /**
     * The regex \s* must match the whole string, so an empty script, or one made only of spaces,
     * tabs or newlines, counts as absent.
     */
    public BufferedReader getFilterScriptReader() {
        String script = this.getFilterScript();

        //判断script是否为null或者是whitespace的正则表达式，即空白字符串
        if (script != null && !script.matches("\\s*")) {
            return new BufferedReader(new StringReader(script));
        }
        return null;
    }
}

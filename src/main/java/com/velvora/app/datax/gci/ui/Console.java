/*
 * Starts the standalone console. It initialises ARE, builds the task from the XML file named by
 * the first argument or else etc/task/gci_import.xml, then hands it to a MainWindow and shows the
 * window.
 */
package com.velvora.app.datax.gci.ui;

import com.velvora.are.ARE;
import com.velvora.are.task.TaskBuilder;

/**
 * 控制台启动：由任务文件（缺省 etc/task/gci_import.xml）建立任务并打开主窗口
 */
public class Console {
	public static void main(String[] args) throws Exception {
		ARE.init();
		MainWindow w = new MainWindow();
		w.setTask(TaskBuilder.buildTaskFromXML(args.length > 0 ? args[0] : "etc/task/gci_import.xml"));
		w.setVisible(true);
	}
}

/*
 * Stand-in for the platform scheduler (com.velvora.Task.TaskFactory). initTask(file) reads the task configuration
 * (default ./sys-config/TaskConfig.xml):
 *   <tasks><task name="TimerTask"><program class="..." interval="60"><attribute name="ToAddress" value="..."/></program>...</task>...</tasks>
 * RunTask(name) starts each program of that task: a new instance of its class (an ExecAbstract) runs at once and then
 * every interval seconds, one run at a time, until the JVM ends.
 */
package com.velvora.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.velvora.Task.ExecProgram.ExecAbstract;
import com.velvora.are.ARE;

public class TaskFactory {
	public static final String DEFAULT_CONFIG = "./sys-config/TaskConfig.xml";
	private static Map<String, List<TaskInfo>> taskInfo = null;

	public static void initTask() throws Exception {
		initTask(DEFAULT_CONFIG);
	}

	public static synchronized void initTask(String file) throws Exception {
		Map<String, List<TaskInfo>> tasks = new LinkedHashMap<String, List<TaskInfo>>();
		NodeList taskNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("task");
		for (int i = 0; i < taskNodes.getLength(); i++) {
			Element task = (Element) taskNodes.item(i);
			List<TaskInfo> programs = new ArrayList<TaskInfo>();
			NodeList programNodes = task.getElementsByTagName("program");
			for (int j = 0; j < programNodes.getLength(); j++) {
				Element p = (Element) programNodes.item(j);
				TaskInfo ti = new TaskInfo(p.getAttribute("class"), Long.parseLong(p.getAttribute("interval").trim()));
				NodeList attributes = p.getElementsByTagName("attribute");
				for (int k = 0; k < attributes.getLength(); k++) {
					Element a = (Element) attributes.item(k);
					ti.setAttribute(a.getAttribute("name"), a.getAttribute("value"));
				}
				programs.add(ti);
			}
			tasks.put(task.getAttribute("name"), programs);
		}
		taskInfo = tasks;
	}

	public static Map<String, List<TaskInfo>> getTaskInfo() {
		return taskInfo;
	}

	/** Makes the programs of the named task, ready to run. */
	public static List<ExecAbstract> createPrograms(String name) throws Exception {
		if (taskInfo == null || !taskInfo.containsKey(name)) throw new Exception("task not configured: " + name);
		List<ExecAbstract> programs = new ArrayList<ExecAbstract>();
		for (TaskInfo ti : taskInfo.get(name)) {
			ExecAbstract program = (ExecAbstract) Class.forName(ti.getClassName()).getDeclaredConstructor().newInstance();
			program.setTaskInfo(ti);
			programs.add(program);
		}
		return programs;
	}

	public static void RunTask(String name) throws Exception {
		List<ExecAbstract> programs = createPrograms(name);
		ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(Math.max(1, programs.size()));
		for (final ExecAbstract program : programs) {
			Runnable guarded = () -> {
				try {
					program.run();
				} catch (RuntimeException e) {
					ARE.getLog().error("program " + program.getClass().getName() + " failed", e);
				}
			};
			scheduler.scheduleWithFixedDelay(guarded, 0, Math.max(1, program.getTaskInfo().getInterval()), TimeUnit.SECONDS);
			ARE.getLog().info("task " + name + " program " + program.getClass().getName() + " scheduled every " + program.getTaskInfo().getInterval() + "s");
		}
	}
}

/*
 * Stand-in for the older platform batch engine's task-file reader (com.velvora.are.task), same file form as
 * com.velvora.task.TaskBuilder: <task name= describe=> <property name= value=/>* <target name= describe= [enabled=]>
 * <property/>* <unit name= describe= executeClass=> <property/>* </unit>* </target>* </task>
 */
package com.velvora.are.task;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TaskBuilder {
	public static Task buildTaskFromXML(String file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
		Task task = new Task();
		read(root, task);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"target".equals(n.getNodeName())) continue;
			Target target = new Target();
			read((Element) n, target);
			target.setEnabled(!"false".equals(((Element) n).getAttribute("enabled")));
			task.addTarget(target);
			for (Node u = n.getFirstChild(); u != null; u = u.getNextSibling()) {
				if (!(u instanceof Element) || !"unit".equals(u.getNodeName())) continue;
				Element e = (Element) u;
				ExecuteUnit unit = (ExecuteUnit) Class.forName(e.getAttribute("executeClass")).getDeclaredConstructor().newInstance();
				read(e, unit);
				target.addUnit(unit);
			}
		}
		return task;
	}

	private static void read(Element e, TaskObject o) {
		o.setName(e.getAttribute("name"));
		o.setDescribe(e.getAttribute("describe"));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && "property".equals(n.getNodeName()))
				o.setProperty(((Element) n).getAttribute("name"), ((Element) n).getAttribute("value"));
	}
}

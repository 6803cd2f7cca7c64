/*
 * Stand-in for the platform batch engine's task-file reader (com.velvora.task.TaskBuilder). Task file:
 * <task name= describe=> <property name= value=/>* <target name= describe=> <property/>* <unit name= describe= executeClass=> <property/>* </unit>* </target>* </task>
 * A unit has its target and properties from its creation on (its field initialisers read them); each unit property is
 * also set on the unit's bean setter of the same name, where it has one.
 */
package com.velvora.task;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.velvora.are.ARE;

public class TaskBuilder {
	/** Returns null (and logs why) when the file cannot be read or a unit class cannot be made. */
	public static Task buildTaskFromXML(String file) {
		try {
			return build(file);
		} catch (Exception e) {
			ARE.getLog().error("cannot build task from " + file, e);
			return null;
		}
	}

	private static Task build(String file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
		Task task = new Task();
		read(root, task);
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element) || !"target".equals(n.getNodeName())) continue;
			Target target = new Target();
			read((Element) n, target);
			task.addTarget(target);
			for (Node u = n.getFirstChild(); u != null; u = u.getNextSibling()) {
				if (!(u instanceof Element) || !"unit".equals(u.getNodeName())) continue;
				Element e = (Element) u;
				Target declared = new Target(); // the unit's properties, read before the unit is made
				read(e, declared);
				ExecuteUnit.CREATING.set(new Object[] { target, declared.getProperties() });
				ExecuteUnit unit;
				try {
					unit = (ExecuteUnit) Class.forName(e.getAttribute("executeClass")).getDeclaredConstructor().newInstance();
				} finally {
					ExecuteUnit.CREATING.remove();
				}
				read(e, unit);
				target.addUnit(unit);
				unit.transferUnitProperties();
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

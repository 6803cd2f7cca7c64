/*
 * An execution unit that prints a greeting, then every JVM system property as key=value on its own
 * line, and returns 1.
 */
package demo;

import com.velvora.task.ExecuteUnit;

import java.util.Iterator;

public class TestUnit extends ExecuteUnit  {

	public int execute() {
		System.out.println("Hello world!");
		
		
		System.out.println("下面是我们运行的一些环境信息：");
		java.util.Properties properties = System.getProperties();
		for (Iterator iterator = properties.keySet().iterator(); iterator.hasNext();) {
		    String key = (String) iterator.next();
		    String value = properties.getProperty(key);
		    System.out.println(key+"="+value);
		}
		
		return 1;
	}
}

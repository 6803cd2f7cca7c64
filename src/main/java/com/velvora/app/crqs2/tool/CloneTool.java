/*
 * Deep-copies an object by reflection, calling each public getter on the source and passing the
 * result to the setter of the same name on the target. Primitive and String values are passed as
 * they are. List values are rebuilt as a LinkedList of per-element copies. Values whose class name
 * holds the checked marker are copied recursively into a new instance. The one-argument copy makes
 * the target and then uses the two-argument form, and runMethod does every lookup and call.
 */
package com.velvora.app.crqs2.tool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CloneTool {
	public Object copy(Object sampObj) throws SecurityException,
			IllegalArgumentException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException,
			InstantiationException {
		// The source class needs an accessible no-arg constructor, or newInstance throws.
		Object backObj = sampObj.getClass().newInstance();
		copy(sampObj, backObj);
		return backObj;
	}

	public void copy(Object sampObj, Object backObj) throws SecurityException,
			IllegalArgumentException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException,
			InstantiationException {
		// A null source leaves the target as it was, so a null nested bean yields an empty new
		// instance.
		if (sampObj == null) {
			return;
		}

		Method methods[] = sampObj.getClass().getMethods();
		for (Method method : methods) {
			// 基本类型和String直接复制，List和amarsoft的bean递归复制
			String gName = method.getName();
			// 方法名
			if (gName.startsWith("get")) {
				// get方法
				String sName = "set" + gName.substring(3);
				Object obj = runMethod(sampObj, gName, new Object[0],
						new Class[0]);
				Class returnClass = method.getReturnType();
				if (returnClass.isPrimitive()// 基本数据类型 包括String
						|| returnClass.getName().equals("java.lang.String")) {
					this.runMethod(backObj, sName, new Object[] { obj },
							new Class[] { returnClass });
				} else if (returnClass.getName().equals("java.util.List")
						&& obj != null) {
					List list = new LinkedList();
					Iterator iter = ((List) obj).iterator();
					while (iter.hasNext()) {
						Object eleObj = iter.next();
						Object listObj = eleObj.getClass().newInstance();
						copy(eleObj, listObj);
						list.add(listObj);
					}
					this.runMethod(backObj, sName, new Object[] { list },
							new Class[] { returnClass });
				} else if (returnClass.getName().contains("velvora")) {
					// java类
					Object beanObj = returnClass.newInstance();
					copy(obj, beanObj);
					this.runMethod(backObj, sName, new Object[] { beanObj },
							new Class[] { returnClass });
				}
			}
		}
	}

	private Object runMethod(Object obj, String methodName, Object args[],
			Class argsClass[]) throws SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		Class ownerClass = obj.getClass();
		// getMethod matches parameter types exactly, so the setter must take the getter's exact
		// return type.
		Method method = ownerClass.getMethod(methodName, argsClass);
		return method.invoke(obj, args);
	}
}

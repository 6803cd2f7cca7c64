/*
 * Copies string-valued properties between two object arrays, pairing elements whose identity
 * property holds the same string. copyObjectArray visits every pair of an objectOL element and an
 * objectSE element, and on a match copies each listed attribute from the objectOL element into the
 * objectSE element. It then returns objectSE, changed in place. Both helpers reach the properties
 * through reflection, building accessor names by upper-casing the first letter: for example,
 * "serialNo" becomes getSerialNo and setSerialNo.
 */
package com.velvora.app.awe.framecase.formatdoc.template01;

import com.velvora.are.ARE;

import java.lang.reflect.Method;

public class ObjectXUtil {

	/**
	 * 复制属性值从一个对象数组到另一个对象数组
	 */
	public static Object[] copyObjectArray(Object[] objectSE, Object[] objectOL,
			String identity, String[] attributes) {
		// A null objectOL returns objectSE untouched; otherwise objectSE must be non-null, since
		// its length is read.
		if (objectOL != null) {
			for (int i = 0; i < objectOL.length; i++) {
				String keyValue = reflectGetAttr(objectOL[i], identity);
				for (int j = 0; j < objectSE.length; j++) {
					// 相同记录
					if (reflectGetAttr(objectSE[j], identity).equals(keyValue)) {
						for (String attr : attributes) {
							String attrvalue = reflectGetAttr(objectOL[i], attr);
							reflectSetAttr(objectSE[j], attr, attrvalue);
						}
					}
				}
			}
			return objectSE;
		} else {
			return objectSE;
		}
	}

	// 通过反射调用属性的getter，失败时返回空串
	private static String reflectGetAttr(Object object, String attrName) {
		Class<? extends Object> cl = object.getClass();
		// attrName must be non-empty, because the name is built outside the try block and an empty
		// string throws instead of returning "".
		String methodName = "get" + attrName.substring(0, 1).toUpperCase()
				+ attrName.substring(1);
		try {
			// getDeclaredMethod finds only methods declared on the object's own class, not
			// inherited ones. A missing getter, or one whose result is not a String, is logged and
			// gives "".
			Method getMethod = cl.getDeclaredMethod(methodName);
			return (String) getMethod.invoke(object);
		} catch (Exception e) {
			ARE.getLog(ObjectXUtil.class).error("reflectGetAttr error!", e);
			return "";
		}
	}

	// 通过反射调用属性的setter
	private static void reflectSetAttr(Object object, String attrName,
			String attrValue) {
		Class<? extends Object> cl = object.getClass();
		String methodName = "set" + attrName.substring(0, 1).toUpperCase()
				+ attrName.substring(1);
		try {
			Method setMethod = cl.getDeclaredMethod(methodName, String.class);
			setMethod.invoke(object, attrValue);
		} catch (Exception e) {
			ARE.getLog(ObjectXUtil.class).error("reflectSetAttr error!", e);
		}
	}
}

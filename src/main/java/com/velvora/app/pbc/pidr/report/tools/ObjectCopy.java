/*
 * Deep-copies an object by serialising it into an in-memory byte array and reading it back. The
 * result therefore shares no objects with the input reached through serialisable fields, and
 * transient fields come back with default values.
 */
package com.velvora.app.pbc.pidr.report.tools;

import com.velvora.are.ARE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectCopy {	
	/**
	 * 对象深度拷贝
	 * @param implSerializable 待拷贝的可序列化对象
	 * @return 返回对象
	 */
	public static Object copyImplSerializable(Object implSerializable) {
		ByteArrayOutputStream bao = null;
		ObjectOutputStream oos = null;
		ByteArrayInputStream bai = null;
		ObjectInputStream ois = null;
		Object copy = null;
		try {
			bao = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bao);
			// Every object in the graph must be Serializable. Otherwise NotSerializableException,
			// which is an IOException, is caught below and only logged at info level.
			oos.writeObject(implSerializable);
			bai = new ByteArrayInputStream(bao.toByteArray());
			ois = new ObjectInputStream(bai);
			copy = ois.readObject();
		} catch (IOException e) {
			ARE.getLog().info("输入流异常！");
		} catch (ClassNotFoundException e) {
			ARE.getLog().info("类未找到！");
		} finally {
			if (bao != null) {
				try {
					bao.close();
				} catch (IOException e) {
					ARE.getLog().info("关闭流出现错误！");
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					ARE.getLog().info("关闭流出现错误！");
				}
			}
			if (bai != null) {
				try {
					bai.close();
				} catch (IOException e) {
					ARE.getLog().info("关闭流出现错误！");
				}
			}
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					ARE.getLog().info("关闭流出现错误！");
				}
			}
		}
		// The method returns null both for a null input and after any caught failure, so callers
		// cannot tell the two cases apart.
		return copy;
	}
}

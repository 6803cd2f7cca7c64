/*
 * Deep-copies an object by serializing it into an in-memory byte array and reading a new object
 * graph back from those bytes. Every object reachable from oldObj must be Serializable, and
 * transient fields come back with their default values.
 */
package com.velvora.app.pbc.ecr.report.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象复制类
 */
public class ObjectCopy {
	
	@SuppressWarnings("resource")
	public static Object copyImplSerializable(Object oldObj)throws Exception{
		ByteArrayOutputStream baos=null;
		ObjectOutputStream outputStream=null;
		ByteArrayInputStream bais=null;
		ObjectInputStream inputStream=null;
		Object copy=null;
		try{
			baos=new ByteArrayOutputStream();
			outputStream=new ObjectOutputStream(baos);
			outputStream.writeObject(oldObj);
			bais=new ByteArrayInputStream(baos.toByteArray());
			inputStream=new ObjectInputStream(bais);
			copy=inputStream.readObject();
			return copy;
		}catch (Exception e) {
			// Any failure, whether in writing or in reading back, is rethrown as a plain Exception
			// with this message.
			throw new Exception("对象中包含没有继承序列化的对象"+e);
		}finally{
			// Errors while closing are ignored, so they cannot replace the returned copy or the
			// rethrown exception.
			try{
				baos.close();
				outputStream.close();
				bais.close();
				inputStream.close();
			}catch(Exception e){}
		}
	}
}

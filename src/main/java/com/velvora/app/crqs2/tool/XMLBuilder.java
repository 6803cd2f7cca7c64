/*
 * Serializes an object graph into a GBK-encoded XML file, inside a fixed root element, by calling
 * every public get method and writing one element for each non-null result. build sets the
 * filepath field that the private writers append to, so calls on one instance must not interleave.
 */
package com.velvora.app.crqs2.tool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 把bean类实例化成xml文件
 */
public class XMLBuilder {
	private FileProcessHandler fph=new FileProcessHandler();
	
	private String filepath=null;
	
	public void build(Object obj,String filepath) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException{
		this.filepath=filepath;
		fph.createfile(filepath);
		// Passing false for append truncates any earlier content; every later write appends.
		fph.stringToFile("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n", filepath, "GBK", false);
		fph.stringToFile("<VelvoraParse>\n", filepath, "GBK", true);
		write(obj);
		fph.stringToFile("</VelvoraParse>\n", filepath, "GBK", true);
	}
	
	private void write(Object obj) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException{
		Method[] methods=obj.getClass().getMethods();
		for(Method method : methods){
			String gName=method.getName();
			// Element names drop the get prefix, so getName gives <Name>. Their order follows
			// getMethods, which has no fixed order, and a get method that takes parameters makes
			// the lookup throw NoSuchMethodException.
			if(gName.startsWith("get") && !gName.equals("getClass")){
				Object vObj=runMethod(obj, gName, new Object[] {}, new Class[] {});
				if(vObj!=null){
					Class returnClass=method.getReturnType();
					writeSNod(gName.substring(3));
					if(returnClass.isPrimitive() || returnClass.getName().equals("java.lang.String")){
						writeValue(vObj);
					}else if(returnClass.getName().equals("java.util.List")){
						// List elements are written one after another inside the list's own tag,
						// with no wrapper per element. Return types matched by no branch yield an
						// empty element.
						for(Iterator iter=((List)vObj).iterator();iter.hasNext();){
							Object eleObj=iter.next();
							write(eleObj);
						}
					}else if(returnClass.getName().contains("velvora")){
						write(vObj);
					}
					writeENod(gName.substring(3));
				}
			}
		}
	}
	private void writeValue(Object obj){
		if(obj==null) return;
		// & is replaced first so that the &lt; and &gt; added afterwards are not escaped again:
		// "a<b&c" becomes "a&lt;b&amp;c".
		fph.stringToFile(obj.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), filepath, "GBK", true);
	}
	
	private void writeSNod(String tagName){
		fph.stringToFile("<"+tagName+">", filepath, "GBK", true);
	}
	
	private void writeENod(String tagName){
		fph.stringToFile("</"+tagName+">\n", filepath, "GBK", true);
	}

	@SuppressWarnings("unchecked")
	private Object runMethod(Object obj, String methodName, Object[] args,
	          Class[] argsClass) throws SecurityException,
	          NoSuchMethodException, IllegalArgumentException,
	          IllegalAccessException, InvocationTargetException {
	    Class ownerClass = obj.getClass();   
	    Method method = ownerClass.getMethod(methodName, argsClass);   
	    return method.invoke(obj, args);   
	}
}

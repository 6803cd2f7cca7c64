/*
 * Wraps a ClassMethodBos created in the constructor and passes each call's transaction and keys to
 * it unchanged. One method forwards only a class name; the other forwards a class name together
 * with a method name.
 */
package com.velvora.app.awe.classmethod.comp;

import com.velvora.app.awe.classmethod.bos.ClassMethodBos;
import com.velvora.are.bm.BizObjectComp;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;

/**
 * <p>程序名称: ClassMethodComp.java</p>
 */
public class ClassMethodComp extends BizObjectComp<ClassMethodBos> {
	public ClassMethodComp() {
		super(new ClassMethodBos());
	}

	public void deleteByClassName(JBOTransaction tx,String sClassName) throws JBOException {
		bos().deleteByClassName(tx, sClassName);
	}
	
	public void deleteClassMethod(JBOTransaction tx, String sClassName,
			String sMethodName) throws JBOException {
		bos().deleteClassMethod(tx, sClassName, sMethodName);
	}
}

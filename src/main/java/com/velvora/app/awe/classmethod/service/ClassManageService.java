/*
 * Handles two delete requests for component class configuration. Each reads its keys from the
 * request body and runs the deletes under the transaction it is given. delete removes a class's
 * method rows and then its catalog row. deletemethod removes one method of a class.
 */
package com.velvora.app.awe.classmethod.service;

import com.velvora.app.awe.classmethod.comp.ClassCatalogComp;
import com.velvora.app.awe.classmethod.comp.ClassMethodComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.osf.message.ServiceMessage2;

/**
 * 
 * <p>程序名称: ClassManageService.java</p>
 * <p>程序描述: ClassManage的Service方法 <p>
 */
public class ClassManageService {

	public void delete(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String sClassName = request.getBody().getString("ClassName");
		// 删除已选的 组件类方法
		ClassMethodComp cmc = new ClassMethodComp();
		// Method rows go first and the catalog row second, both on the same tx, so they succeed or
		// fail together with whatever the caller's transaction does.
		cmc.deleteByClassName(tx, sClassName);
		// 删除已选中的 组件类
		ClassCatalogComp clscagc = new ClassCatalogComp();
		clscagc.deleteByClassName(tx, sClassName);
	}
	
	public void deletemethod(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		String sClassName = request.getBody().getString("ClassName");
		String sMethodName = request.getBody().getString("MethodName");
		// 删除指定的 某组件类under某方法
		ClassMethodComp cmc = new ClassMethodComp();
		// Only the method row is touched here; the class's catalog row and its other methods stay.
		cmc.deleteClassMethod(tx, sClassName, sMethodName);
		
	}

}

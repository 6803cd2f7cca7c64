/*
 * Service handlers for object configuration: one builds the configurator navigation tree and
 * returns it in the response body, and the others read keys from the request body and delete
 * object type data through the component classes. Each delete handler creates its own components
 * per call and runs every delete in the transaction it receives, so no state is kept between
 * calls.
 */
package com.velvora.app.awe.object.service;

import com.velvora.app.awe.object.comp.ObjectAttributeComp;
import com.velvora.app.awe.object.comp.ObjectTypeCatalogComp;
import com.velvora.app.awe.object.comp.ObjectTypeRelaComp;
import com.velvora.are.A3Exception;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.JsonObject;
import com.velvora.awe.ui.widget.OHTMLTreeView;
import com.velvora.osf.ExecuteResult;
import com.velvora.osf.message.ServiceMessage2;

public class ObjectManageService {

	public ExecuteResult getConfiguratorTree(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws A3Exception {
		
		OHTMLTreeView tviTemp=new OHTMLTreeView("基础设置");
		// insertFolder returns the folder's id, which later calls use as the parent; node ids
		// extend the parent's id, so 10 holds 1030, which holds 103010.
		String sFolder1=tviTemp.insertFolder("10", "root", "基础设置", "", "", 2);

		tviTemp.insertPage("1010", sFolder1, "业务对象管理", "/ObjectManage/ObjectTypeFrame.view", "",1);
		tviTemp.insertPage("1020", sFolder1, "类及方法", "/ClassManage/ClassManageFrame.view", "",1);
		String subFolder1=tviTemp.insertFolder("1030", sFolder1,"代码管理", "", "", 1);
		tviTemp.insertPage("103010", subFolder1,"代码目录", "/CodeManage/CodeCatalogView.view", "",1);
		tviTemp.insertPage("103020", subFolder1,"代码", "/CodeManage/CodeItemList.view", "",2);
		
		String subFolder2=tviTemp.insertFolder("1040", sFolder1, "选择对话框", "", "", 2);
		tviTemp.insertPage("104010", subFolder2, "列表选择", "/SelectManage/GridSelectList.view", "",1);	
		tviTemp.insertPage("104020", subFolder2, "树型选择", "/SelectManage/TreeViewSelectList.view", "",2);	
		
		// These two pages hang directly off root, beside the 10 folder.
		tviTemp.insertPage("20", "root", "组合页面配置", "/GroupPageManage/GroupPageFrame.view", "",3);
		tviTemp.insertPage("30", "root", "系统警示信息", "/DictMsgManage/DictMsgView.view", "",4);
		JsonObject body = new JsonObject();
		// The client finds the tree under ConfiguratorTreeModel in the free body; the result is
		// always OK.
		body.putElement("ConfiguratorTreeModel", tviTemp.getTreeModel());
		response.setFreeBody(body);
		return ExecuteResult.createOkResult();
	}
	
	public void delete(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException {
		
		// ObjectType from the request body is the only key, and all three deletes remove every row
		// carrying it.
		String ObjectType = request.getBody().getString("ObjectType");
		
		// Relations and attributes are removed before the catalog entry itself, all in the same
		// transaction.
		ObjectTypeRelaComp relaComp=new ObjectTypeRelaComp();
		relaComp.deleteByObjectType(tx, ObjectType);
		
		ObjectAttributeComp attributeComp=new ObjectAttributeComp();
		attributeComp.deleteByObjectType(tx, ObjectType);
		
		ObjectTypeCatalogComp catalogComp=new ObjectTypeCatalogComp();
		catalogComp.deleteByObjectType(tx, ObjectType);
	}
	
	public void deleteobjectrela(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException {
		
		String ObjectType = request.getBody().getString("ObjectType");
		String RelationShip = request.getBody().getString("RelationShip");
		ObjectTypeRelaComp relaComp=new ObjectTypeRelaComp();
		relaComp.deleteRela(tx, ObjectType, RelationShip);
	}
	
	public void deleteobjectattr(JBOTransaction tx, ServiceMessage2 request, ServiceMessage2 response) throws JBOException {
		
		String AttributeID = request.getBody().getString("AttributeID");
		String ObjectType = request.getBody().getString("ObjectType");
		ObjectAttributeComp attributeComp=new ObjectAttributeComp();
		attributeComp.deleteattr(tx, AttributeID, ObjectType);
	}
	

}

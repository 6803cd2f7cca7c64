/*
 * Keeps a code table entry in step with each evaluation catalog record after the record is
 * inserted or updated. Both hooks read the model number, name and description from the saved
 * object. They write these into the CreditTempletType code entry whose item number is the model
 * number, creating the entry if none exists, in the same transaction as the save.
 */
package com.velvora.app.awe.evaluate.dwhandler;

import com.velvora.app.awe.code.bos.CodeLibraryBos;
import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;
import com.velvora.osf.ow.service.CommonHandler;

/*
 * 模型目录保存后同步到代码表CreditTempletType
 * 
 */

public class EvaluateCatalogInfoHandler extends CommonHandler {
	@Override
	protected void afterInsert(JBOTransaction tx, BizObject bo) throws Exception {
		String codeNo = "CreditTempletType";
		String itemNo = bo.getAttribute("ModelNo").getString();
		String itemName = bo.getAttribute("ModelName").getString();
		String itemDescribe = bo.getAttribute("ModelDescribe").getString();
		CodeLibraryBos codeLibraryBos = new CodeLibraryBos();
		DataElement[] params = { DataElement.valueOf("codeNo", codeNo),
				DataElement.valueOf("itemNo", itemNo) };
		// Because getOrNewObject is keyed on code number and item number, repeated saves update
		// one entry and add no duplicates. The model number also serves as the sort number, and
		// isinUse is set to 1.
		BizObject bocl = codeLibraryBos.getOrNewObject(tx, params);
		bocl.setAttributeValue("itemName", itemName);
		bocl.setAttributeValue("sortNo", itemNo);
		bocl.setAttributeValue("itemDescribe", itemDescribe);
		bocl.setAttributeValue("isinUse", "1");
		codeLibraryBos.saveObject(tx, bocl);
	}
	@Override
	protected void afterUpdate(JBOTransaction tx, BizObject bo) throws Exception {

			// Same steps as afterInsert, so renaming a model rewrites its existing code entry.
			String codeNo = "CreditTempletType";
			String itemNo = bo.getAttribute("ModelNo").getString();
			String itemName = bo.getAttribute("ModelName").getString();
			String itemDescribe = bo.getAttribute("ModelDescribe").getString();
			CodeLibraryBos codeLibraryBos = new CodeLibraryBos();
			DataElement[] params = { DataElement.valueOf("codeNo", codeNo),
					DataElement.valueOf("itemNo", itemNo) };
			BizObject bocl = codeLibraryBos.getOrNewObject(tx, params);
			bocl.setAttributeValue("itemName", itemName);
			bocl.setAttributeValue("sortNo", itemNo);
			bocl.setAttributeValue("itemDescribe", itemDescribe);
			bocl.setAttributeValue("isinUse", "1");
			codeLibraryBos.saveObject(tx, bocl);
	}

}

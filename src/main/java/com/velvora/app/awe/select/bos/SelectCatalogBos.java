/*
 * Binds this business-object service to jbo.sys.SELECT_CATALOG and deletes that catalog's rows by
 * their SelName value.
 */
package com.velvora.app.awe.select.bos;

import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class SelectCatalogBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.sys.SELECT_CATALOG";
	}
	
	
	public void deleteBySelName(JBOTransaction tx, String SelName) throws JBOException{
		// SelName is bound as a named parameter instead of being joined into the query text, and
		// every row whose SelName matches is removed.
		deleteObjects(tx, "DELETE FROM O WHERE SelName =:SelName", 
				new DataElement[] { DataElement.valueOf("SelName", SelName) }
			);
	}

}

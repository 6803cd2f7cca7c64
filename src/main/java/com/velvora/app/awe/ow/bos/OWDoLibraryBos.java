/*
 * Data access for library rows of the jbo.ui.system.DATAOBJECT_LIBRARY class, keyed by DONO plus
 * ColIndex. It lists, loads and deletes rows on the caller's transaction, and OWModelComp also
 * uses its inherited bulk update and delete when a catalog is renamed or removed.
 */
package com.velvora.app.awe.ow.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class OWDoLibraryBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.ui.system.DATAOBJECT_LIBRARY";
	}

	/**
	 * Filters on DONO alone, so every ColIndex of that catalog is returned.
	 */
	public QueryResult findDOLibraries(JBOTransaction tx, String DONO) throws JBOException {
		return findObjects(tx, QueryResult.limit(), 
				"DONO=:DONO", DataElement.valueOf("DONO", DONO));
	}
	
	public BizObject getDOLibrary(JBOTransaction tx, String DONO, String colIndex) throws JBOException {
		return getObject(tx, DataElement.valueOf("DONO", DONO), DataElement.valueOf("ColIndex", colIndex));
	}
	
	public void deleteDOLibrary(JBOTransaction tx, String DONO, String colIndex) throws JBOException {
		deleteObject(tx, 
				DataElement.valueOf("DONO", DONO), DataElement.valueOf("ColIndex", colIndex));
	}
}

/*
 * Data access for library rows of the jbo.awe.DATAOBJECT_LIBRARY class, keyed by DONO plus
 * ColIndex. One method lists the rows of a DONO, one loads a single row by the full key and one
 * deletes it, each on the transaction passed in.
 */
package com.velvora.app.awe.ow.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class DWDoLibraryBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.awe.DATAOBJECT_LIBRARY";
	}
	
	/**
	 * Filters on DONO alone, so the result holds every ColIndex stored for that catalog.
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

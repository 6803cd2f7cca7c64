/*
 * Renames or removes a catalog key DONO across six row classes: catalog, OW library, column
 * validation, event, group and function. Each method creates a fresh service for every class and
 * runs one bulk statement on it, in that fixed order, all on the same transaction passed in.
 * Library rows of the jbo.awe class are not changed by either method.
 */
package com.velvora.app.awe.ow.comp;

import com.velvora.app.awe.ow.bos.OWDoCatalogBos;
import com.velvora.app.awe.ow.bos.OWDoColValidateBos;
import com.velvora.app.awe.ow.bos.OWDoEventBos;
import com.velvora.app.awe.ow.bos.OWDoFunctionBos;
import com.velvora.app.awe.ow.bos.OWDoGroupBos;
import com.velvora.app.awe.ow.bos.OWDoLibraryBos;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.DataElement;

public class OWModelComp {

	/**
	 * Each statement binds the new name to :DONO and the old name to :OLD, so every row keyed by
	 * oldCatalog in each table is moved to newCatalog.
	 */
	public void renameCatalog(JBOTransaction tx,String newCatalog,String oldCatalog) throws JBOException {
		OWDoCatalogBos catalogs = new OWDoCatalogBos();
		catalogs.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
		OWDoLibraryBos libraries = new OWDoLibraryBos();
		libraries.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
		OWDoColValidateBos validates = new OWDoColValidateBos();
		validates.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
		OWDoEventBos events = new OWDoEventBos();
		events.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
		OWDoGroupBos groups = new OWDoGroupBos();
		groups.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
		OWDoFunctionBos functions = new OWDoFunctionBos();
		functions.updateObjects(tx, "update O set DONO=:DONO where DONO=:OLD", DataElement.valueOf("DONO",newCatalog),DataElement.valueOf("OLD", oldCatalog));
	}
	
	/**
	 * Rows are matched on DONO only, so every row of the catalog is deleted whatever its other key
	 * columns hold, in each of the six tables.
	 */
	public void removeCatalog(JBOTransaction tx,String DONO) throws JBOException {
		OWDoCatalogBos catalog = new OWDoCatalogBos();
		catalog.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
		OWDoLibraryBos libraries = new OWDoLibraryBos();
		libraries.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
		OWDoColValidateBos validates = new OWDoColValidateBos();
		validates.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
		OWDoEventBos events = new OWDoEventBos();
		events.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
		OWDoGroupBos groups = new OWDoGroupBos();
		groups.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
		OWDoFunctionBos functions = new OWDoFunctionBos();
		functions.deleteObjects(tx, "delete from O where DONO=:DONO", DataElement.valueOf("DONO", DONO));
	}
}

/*
 * Stand-in for the platform's template importer (com.velvora.awe.ow.cache.fileloader.AWEImportJSON): writes one
 * template's JSON (a member per DATAOBJECT_* table, a row object or an array of rows) into those tables, replacing the
 * template's rows, in one transaction.
 */
package com.velvora.awe.ow.cache.fileloader;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.lang.json.Json;

public class AWEImportJSON {
	private final String doNo;

	public AWEImportJSON(String doNo) {
		this.doNo = doNo;
	}

	public void save2DB(Json template) throws Exception {
		JBOTransaction tx = JBOFactory.createJBOTransaction();
		try {
			for (String table : template.nameList()) {
				BizObjectManager m = JBOFactory.getBizObjectManager("jbo.ui.system." + table, tx);
				m.createQuery("delete from O where DONO=:DONO").setParameter("DONO", doNo).executeUpdate();
				Json rows = template.getJson(table);
				for (int i = 0, n = rows.isArray() ? rows.size() : 1; i < n; i++) {
					BizObject bo = m.newObject();
					bo.setAttributesValue(rows.isArray() ? rows.getJson(i) : rows);
					bo.setAttributeValue("DONO", doNo);
					m.saveObject(bo);
				}
			}
			tx.commit();
		} catch (Exception e) {
			tx.rollback();
			throw e;
		}
	}
}

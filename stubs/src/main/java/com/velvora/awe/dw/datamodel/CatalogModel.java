/*
 * Stand-in for the platform's display-template model (com.velvora.awe.dw.datamodel.CatalogModel): one template's
 * configuration as JSON, one member per DATAOBJECT_* table ("DATAOBJECT_CATALOG": the catalog row, the others: arrays
 * of rows).
 */
package com.velvora.awe.dw.datamodel;

import com.velvora.are.lang.json.Json;

public class CatalogModel implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private final String doNo;
	private final Json json;

	public CatalogModel(String doNo, Json json) {
		this.doNo = doNo;
		this.json = json;
	}

	public String getDoNo() {
		return doNo;
	}

	public Json toJson() {
		return json;
	}
}

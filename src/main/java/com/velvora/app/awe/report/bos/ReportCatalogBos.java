/*
 * Business-object service bound to jbo.finasys.REPORT_CATALOG, adding nothing to the inherited
 * operations.
 */
package com.velvora.app.awe.report.bos;

import com.velvora.are.jbo.BizObjectService;

public class ReportCatalogBos extends BizObjectService{
	//当前BO类对应的完整类名称
	public String getBizObjectClass() {
		return "jbo.finasys.REPORT_CATALOG";
	}
}

/*
 * Stand-in for the platform's display-template list query (com.velvora.osf.ow.dao.OWListDao): the DAO name is a
 * template (DATAOBJECT_CATALOG.DoNo) whose JboClass is queried with its JboWhere and JboOrder, each parameter adding
 * "name = :name" ("like" when the value holds %), one page as the application head asks (firstRow, maxRows), whose
 * totalRows is set.
 */
package com.velvora.osf.ow.dao;

import java.util.List;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectQuery;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.lang.json.Json;
import com.velvora.osf.message.AppHead;

public class OWListDao {
	private final AppHead<?> appHead;
	private final String daoName;

	public OWListDao(AppHead<?> appHead, String daoName) {
		this.appHead = appHead;
		this.daoName = daoName;
	}

	public List<BizObject> query(Json params) throws JBOException {
		BizObject catalog = JBOFactory.createBizObjectQuery("jbo.ui.system.DATAOBJECT_CATALOG", "DoNo=:DoNo").setParameter("DoNo", daoName).getSingleResult(false);
		if (catalog == null || catalog.getString("JboClass") == null) throw new JBOException("list DAO not configured: " + daoName);
		StringBuilder where = new StringBuilder("1=1");
		String jboWhere = catalog.getString("JboWhere");
		if (jboWhere != null && !jboWhere.trim().isEmpty()) where.append(" and (").append(jboWhere).append(")");
		for (String name : params.nameList())
			where.append(" and O.").append(name).append(String.valueOf(params.getValue(name)).contains("%") ? " like :" : " = :").append(name);
		String order = catalog.getString("JboOrder");
		if (order != null && !order.trim().isEmpty()) where.append(" order by ").append(order);
		BizObjectQuery q = JBOFactory.createBizObjectQuery(catalog.getString("JboClass"), where.toString());
		for (String name : params.nameList()) q.setParameter(name, params.getValue(name));
		int total = q.getTotalCount();
		if (appHead != null && appHead.getMaxRows() > 0) q.setFirstResult(appHead.getFirstRow()).setMaxResults(appHead.getMaxRows());
		List<BizObject> list = q.getResultList(false);
		if (appHead != null) appHead.setTotalRows(total);
		return list;
	}
}

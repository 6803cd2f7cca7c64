/*
 * Queries and deletes for the jbo.sys.CODE_CATALOG business object, which each statement refers to
 * by the alias O. It lists all catalog rows in SortNo order, fetches or deletes one row by CodeNo,
 * and lists the distinct type values. Each method takes the caller's transaction.
 */
package com.velvora.app.awe.code.bos;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectService;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.QueryResult;
import com.velvora.are.lang.DataElement;

public class CodeCatalogBos extends BizObjectService {

	@Override
	public String getBizObjectClass() {
		return "jbo.sys.CODE_CATALOG";
	}

	public QueryResult findAll(JBOTransaction tx) throws JBOException {
		String sFields = "select * from O Order By SortNo";
		// QueryResult.limit() is passed as the result limit for this query and the two type
		// queries below.
		return findObjects(tx, QueryResult.limit(), sFields);
	}

	public BizObject getByCodeNo(JBOTransaction tx, String sCodeNo) throws JBOException {
		String sFields = "select * from o where CodeNo=:CodeNo";
		DataElement args[] = { DataElement.valueOf("CodeNo", sCodeNo) };
		return findObject(tx, sFields, args);
	}

	public void deleteByCodeNo(JBOTransaction tx, String sCodeNo) throws JBOException {
		String sFilter_Command = "DELETE FROM O " + "WHERE CodeNo =:CodeNo";
		DataElement args[] = { DataElement.valueOf("CodeNo", sCodeNo) };
		deleteObjects(tx, sFilter_Command, args);
	}

	public QueryResult typeOne(JBOTransaction tx) throws JBOException {
		// Each distinct CodeTypeOne value appears once, sorted ascending.
		String sFields = "select distinct CodeTypeOne from O order by CodeTypeOne";
		return findObjects(tx, QueryResult.limit(), sFields);
	}

	public QueryResult typeTwo(JBOTransaction tx) throws JBOException {
		// One row per distinct pair. Rows are sorted only by CodeTypeOne, so the order of
		// CodeTypeTwo within one CodeTypeOne is left to the database.
		String sFields = "select distinct CodeTypeOne,CodeTypeTwo from O order by CodeTypeOne";
		return findObjects(tx, QueryResult.limit(), sFields);
	}

}

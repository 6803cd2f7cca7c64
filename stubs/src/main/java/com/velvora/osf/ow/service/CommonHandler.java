/*
 * Stand-in for the platform's display-template save handler (com.velvora.osf.ow.service.CommonHandler): save()
 * checks an object (validityCheck, messages gathered in errors), then inserts or updates it through the manager of its
 * class inside the transaction, calling the before/after hooks subclasses override.
 */
package com.velvora.osf.ow.service;

import com.velvora.are.jbo.BizObject;
import com.velvora.are.jbo.BizObjectManager;
import com.velvora.are.jbo.JBOException;
import com.velvora.are.jbo.JBOFactory;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.awe.control.model.Page;

public class CommonHandler {
	protected BizObjectManager manager;
	protected String errors = "";
	protected Page asPage;

	public void setPage(Page page) {
		this.asPage = page;
	}

	public String getErrors() {
		return errors;
	}

	/** Saves the object; false (nothing written) when validityCheck refuses it. */
	public boolean save(JBOTransaction tx, BizObject bo) throws Exception {
		manager = JBOFactory.getBizObjectManager(bo.getBizObjectClass().getName(), tx);
		boolean insert = bo.getState() == StateBizObject.STATE_NEW;
		errors = "";
		if (!validityCheck(bo, insert)) return false;
		if (insert) beforeInsert(tx, bo);
		else beforeUpdate(tx, bo);
		manager.saveObject(bo);
		if (insert) afterInsert(tx, bo);
		else afterUpdate(tx, bo);
		return true;
	}

	/** The object a new-record page starts from. */
	public BizObject newDisplayObject(String className) throws Exception {
		manager = JBOFactory.getBizObjectManager(className);
		BizObject bo = manager.newObject();
		initDisplayForAdd(bo);
		return bo;
	}

	protected boolean validityCheck(BizObject bo, boolean isInsert) {
		return true;
	}

	protected void initDisplayForAdd(BizObject bo) throws Exception {
	}

	protected void beforeInsert(JBOTransaction tx, BizObject bo) throws Exception {
	}

	protected void beforeUpdate(JBOTransaction tx, BizObject bo) throws Exception {
	}

	protected void afterInsert(JBOTransaction tx, BizObject bo) throws Exception {
	}

	protected void afterUpdate(JBOTransaction tx, BizObject bo) throws Exception {
	}

	protected void afterDelete(JBOTransaction tx, BizObject bo) throws Exception {
	}

	static JBOException wrap(Exception e) {
		return e instanceof JBOException ? (JBOException) e : new JBOException(e);
	}
}

/*
 * Stand-in for the platform's data-object factory (com.velvora.are.jbo.JBOFactory): a class name jbo.<pkg>.TABLE
 * names the database table TABLE (its last part); managers and queries work on that table.
 */
package com.velvora.are.jbo;

import com.velvora.are.jbo.impl.BizObjectTableMapper;

public class JBOFactory {
	private static final JBOFactory FACTORY = new JBOFactory();

	public static JBOFactory getFactory() {
		return FACTORY;
	}

	public static BizObjectManager getBizObjectManager(String className) throws JBOException {
		return new BizObjectTableMapper(className);
	}

	public static BizObjectManager getBizObjectManager(String className, JBOTransaction tx) throws JBOException {
		BizObjectManager m = getBizObjectManager(className);
		if (tx != null) tx.join(m);
		return m;
	}

	public static BizObjectQuery createBizObjectQuery(String className, String query) throws JBOException {
		return getBizObjectManager(className).createQuery(query);
	}

	public static JBOTransaction createJBOTransaction() throws JBOException {
		return new JBOTransaction();
	}

	public BizObjectManager getManager(String className) throws JBOException {
		return getBizObjectManager(className);
	}

	public BizObjectManager getManager(String className, JBOTransaction tx) throws JBOException {
		return getBizObjectManager(className, tx);
	}

	public JBOTransaction createTransaction() throws JBOException {
		return new JBOTransaction();
	}
}

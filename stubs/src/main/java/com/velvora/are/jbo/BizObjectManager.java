/* Stand-in for the platform's data-object manager (com.velvora.are.jbo.BizObjectManager): queries, creates, saves and deletes the objects of one class. */
package com.velvora.are.jbo;

public interface BizObjectManager {
	String getManagedClassName();

	void setTransaction(JBOTransaction tx);

	JBOTransaction getTransaction();

	BizObjectQuery createQuery(String query) throws JBOException;

	BizObject newObject() throws JBOException;

	BizObject getObject(Object... keys) throws JBOException;

	void saveObject(BizObject bo) throws JBOException;

	void deleteObject(BizObject bo) throws JBOException;

	String[] getKeyAttributes() throws JBOException;
}

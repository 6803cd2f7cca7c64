/* Stand-in for the platform's data-object query (com.velvora.are.jbo.BizObjectQuery): a JBO-QL statement with :named parameters. */
package com.velvora.are.jbo;

import java.util.List;

public interface BizObjectQuery {
	BizObjectQuery setParameter(String name, Object value);

	BizObjectQuery setParameter(String name, String value);

	BizObjectQuery setParameter(String name, int value);

	BizObjectQuery setParameter(String name, long value);

	BizObjectQuery setParameter(String name, double value);

	BizObjectQuery setFirstResult(int first);

	BizObjectQuery setMaxResults(int max);

	BizObject getSingleResult(boolean forUpdate) throws JBOException;

	List<BizObject> getResultList(boolean forUpdate) throws JBOException;

	int executeUpdate() throws JBOException;

	int getTotalCount() throws JBOException;
}

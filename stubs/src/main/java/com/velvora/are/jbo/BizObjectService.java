/*
 * Stand-in for the platform's data-object service base (com.velvora.are.jbo.BizObjectService): the reads and writes
 * of one JBO class, each in the transaction given (NO_TRANSACTION: its own), with the hooks subclasses override
 * around a save.
 */
package com.velvora.are.jbo;

import java.util.List;

import com.velvora.are.jbo.impl.BizObjectTableMapper;
import com.velvora.are.jbo.impl.StateBizObject;
import com.velvora.are.lang.DataElement;

public abstract class BizObjectService {
	public abstract String getBizObjectClass();

	public BizObjectManager getManager(JBOTransaction tx) throws JBOException {
		return JBOFactory.getBizObjectManager(getBizObjectClass(), tx);
	}

	private BizObjectQuery query(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		BizObjectQuery q = getManager(tx).createQuery(ql);
		if (parameters != null) for (DataElement p : parameters) q.setParameter(p.getName(), p.getValue());
		return q;
	}

	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit, String ql, DataElement... parameters) throws JBOException {
		BizObjectQuery q = query(tx, ql, parameters);
		if (limit != null && limit.getPageSize() > 0) q.setFirstResult(limit.getBegin()).setMaxResults(limit.getPageSize());
		return QueryResult.of(q.getResultList(false));
	}

	public QueryResult findObjects(JBOTransaction tx, QueryResult.Limit limit, String ql, List<DataElement> parameters) throws JBOException {
		return findObjects(tx, limit, ql, parameters.toArray(new DataElement[parameters.size()]));
	}

	public QueryResult findObjects(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		return findObjects(tx, QueryResult.limit(), ql, parameters);
	}

	public QueryResult findObjectsForUpdate(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		return QueryResult.of(query(tx, ql, parameters).getResultList(true));
	}

	public QueryResult findObjectsForUpdate(JBOTransaction tx, QueryResult.Limit limit, String ql, DataElement... parameters) throws JBOException {
		BizObjectQuery q = query(tx, ql, parameters);
		if (limit != null && limit.getPageSize() > 0) q.setFirstResult(limit.getBegin()).setMaxResults(limit.getPageSize());
		return QueryResult.of(q.getResultList(true));
	}

	/** The object with that key, with only the attributes named; null when none. */
	public BizObject getBrief(JBOTransaction tx, Object key, String[] attributes) throws JBOException {
		BizObject bo = getObject(tx, key);
		if (bo == null) return null;
		BizObject brief = new BizObject(bo.getBizObjectClass().getName());
		for (String a : attributes) brief.setAttributeValue(a, bo.getValue(a));
		return brief;
	}

	/** The first object the query selects, or null. */
	public BizObject findObject(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		return query(tx, ql, parameters).getSingleResult(false);
	}

	/**
	 * The object with that key (values in key order, or DataElements by name); null when none. DataElements naming
	 * other attributes than the key select the object by those attributes.
	 */
	public BizObject getObject(JBOTransaction tx, Object... keys) throws JBOException {
		Object[] k = keys.length == 1 && keys[0] instanceof DataElement[] ? (Object[]) keys[0] : keys;
		if (k.length > 0 && k[0] instanceof DataElement && !namesKey(tx, k)) {
			StringBuilder where = new StringBuilder("1=1");
			for (Object e : k) where.append(" and O.").append(((DataElement) e).getName()).append("=:").append(((DataElement) e).getName());
			return findObject(tx, where.toString(), java.util.Arrays.copyOf(k, k.length, DataElement[].class));
		}
		return getManager(tx).getObject(keyValues(tx, keys));
	}

	private boolean namesKey(JBOTransaction tx, Object[] elements) throws JBOException {
		String[] names = getManager(tx).getKeyAttributes();
		if (names.length != elements.length) return false;
		for (String n : names) {
			boolean found = false;
			for (Object e : elements) found |= ((DataElement) e).getName().equalsIgnoreCase(n);
			if (!found) return false;
		}
		return true;
	}

	private Object[] keyValues(JBOTransaction tx, Object... keys) throws JBOException {
		if (keys.length == 1 && keys[0] instanceof DataElement[]) keys = (Object[]) keys[0];
		if (keys.length == 0 || !(keys[0] instanceof DataElement)) return keys;
		String[] names = getManager(tx).getKeyAttributes();
		Object[] values = new Object[names.length];
		for (int i = 0; i < names.length; i++)
			for (Object k : keys)
				if (((DataElement) k).getName().equalsIgnoreCase(names[i])) values[i] = ((DataElement) k).getValue();
		return values;
	}

	public boolean existsObject(JBOTransaction tx, Object... keys) throws JBOException {
		return getObject(tx, keys) != null;
	}

	public BizObject getOrNewObject(JBOTransaction tx, Object... keys) throws JBOException {
		BizObject bo = null;
		boolean given = false;
		for (Object k : keys) given |= k != null && !"".equals(k);
		if (given) bo = getObject(tx, keys);
		if (bo != null || !given) return bo != null ? bo : newObject();
		bo = newObject(); // a new object carries the keys it was asked for (values in key order, or DataElements by name)
		Object[] k = keys.length == 1 && keys[0] instanceof DataElement[] ? (Object[]) keys[0] : keys;
		String[] names = getManager(tx).getKeyAttributes();
		for (int i = 0; i < k.length; i++)
			if (k[i] instanceof DataElement) bo.setAttributeValue((DataElement) k[i]);
			else if (i < names.length) bo.setAttributeValue(names[i], k[i]);
		return bo;
	}

	public BizObject newObject() throws JBOException {
		return JBOFactory.getBizObjectManager(getBizObjectClass()).newObject();
	}

	public BizObject newObject(JBOTransaction tx) throws JBOException {
		return getManager(tx).newObject();
	}

	public void saveObject(JBOTransaction tx, BizObject bo) throws JBOException {
		saveValidate(tx, bo);
		boolean insert = bo.getState() == StateBizObject.STATE_NEW;
		if (insert) beforeInsert(tx, bo);
		else beforeUpdate(tx, bo);
		getManager(tx).saveObject(bo);
		if (insert) afterInsert(tx, bo);
		else afterUpdate(tx, bo);
	}

	public void saveObjects(JBOTransaction tx, List<BizObject> list) throws JBOException {
		for (BizObject bo : list) saveObject(tx, bo);
	}

	public void deleteObject(JBOTransaction tx, BizObject bo) throws JBOException {
		getManager(tx).deleteObject(bo);
	}

	/** Deletes the object with that key; nothing when none. */
	public void deleteObject(JBOTransaction tx, Object... keys) throws JBOException {
		BizObject bo = getObject(tx, keys);
		if (bo != null) deleteObject(tx, bo);
	}

	public int deleteObjects(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		return query(tx, ql, parameters).executeUpdate();
	}

	public int updateObjects(JBOTransaction tx, String ql, DataElement... parameters) throws JBOException {
		return query(tx, ql, parameters).executeUpdate();
	}

	public int deleteObjects(JBOTransaction tx, String ql, List<DataElement> parameters) throws JBOException {
		return deleteObjects(tx, ql, parameters.toArray(new DataElement[parameters.size()]));
	}

	public int updateObjects(JBOTransaction tx, String ql, List<DataElement> parameters) throws JBOException {
		return updateObjects(tx, ql, parameters.toArray(new DataElement[parameters.size()]));
	}

	public String getTable() {
		return new BizObjectTableMapper(getBizObjectClass()).getTable();
	}

	protected void saveValidate(JBOTransaction tx, BizObject objectTosave) throws JBOException {
	}

	protected void beforeInsert(JBOTransaction tx, BizObject bo) throws JBOException {
	}

	protected void beforeUpdate(JBOTransaction tx, BizObject bo) throws JBOException {
	}

	protected void afterInsert(JBOTransaction tx, BizObject bo) throws JBOException {
	}

	protected void afterUpdate(JBOTransaction tx, BizObject bo) throws JBOException {
	}
}

/*
 * Stages business objects by their status into per-type pending insert, update and delete lists,
 * then turns them into JDBC batches on prepared statements that are cached per object type and
 * built from BusinessObjectDef metadata. It also loads objects by key, by raw SQL or through
 * configured join clauses, and attaches related objects to their parent. All methods share one
 * caller-supplied connection plus the statement caches and pending lists held in fields. The
 * expected order is createObjectmanager, then setObject or its variants, then updateDB or
 * updateDBNull, then commit or rollback, and finally close.
 */
package com.velvora.app.accounting.persistence;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.entity.BusinessObjectAttributeDef;
import com.velvora.app.accounting.entity.BusinessObjectDef;
import com.velvora.app.accounting.entity.BusinessObjectPK;
import com.velvora.app.accounting.exception.DataException;
import com.velvora.app.accounting.util.StringTools;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 	此类<code>ObjectManager</code>负责业务数据对象与数据库数据的同步<br/>
 *  对象，其操作方式通过PreparedStatement、jdbc批量提交等提高性能
 *
 *	@see BusinessObject
 */
public class ObjectManager {
	
	/**
	 * Statement caches keyed by object type, so every object of one type is added to the same
	 * batch. execute and close empty them.
	 */
	private HashMap<String, PreparedStatement> insertps = new  HashMap<String, PreparedStatement>(); //插入
	/**
	 * Unlike the other three caches, this one is keyed by the full SQL text, because each
	 * relationship yields its own query.
	 */
	private HashMap<String, PreparedStatement> queryps  = new HashMap<String, PreparedStatement>(); //查找
	private HashMap<String, PreparedStatement> deleteps = new HashMap<String, PreparedStatement>(); //删除
	private HashMap<String, PreparedStatement> updateps = new HashMap<String, PreparedStatement>(); //更新
	
	/**
	 * Pending lists keyed by object type. They are filled by the set methods and emptied by
	 * updateDB, updateDBNull and updateDBBatch.
	 */
	private HashMap<String, ArrayList<BusinessObject>> insertobjects =
			new HashMap<String, ArrayList<BusinessObject>>(); //插入的对象
	private HashMap<String, ArrayList<BusinessObject>> deleteobjects = //待删除的对象
			new HashMap<String, ArrayList<BusinessObject>>();
	private HashMap<String, ArrayList<BusinessObject>> updateobjects = //更新的对象
			new HashMap<String, ArrayList<BusinessObject>>();
	private HashMap<String, HashMap<BusinessObjectPK, BusinessObject>> objectpools =
			new HashMap<String, HashMap<BusinessObjectPK, BusinessObject>>();

	/**
	 * Supplied by the caller. close drops this reference but never closes the connection itself.
	 */
	private Connection connection;
	/**
	 * Running total for updateDBBatch. It grows with every call, and neither close nor execute
	 * resets it.
	 */
	private int iCount=0;

	/**
	 * 设置业务对象至业务数据对象管理器<br/>
	 * 对象状态对应不同的过程(设置加入待插入、删除或待更新列表)
	 * 
	 * @param businessobject 业务数据对象
	 * @throws DataException
	 */
	public void setObject(BusinessObject businessobject) throws DataException {

		// Sends the object to a pending list based on its status. A null status, which
		// queryByResultSet gives to every loaded object, means the object is not staged at all.
		String objectstatus = businessobject.getObjectstatus();

		if (objectstatus == null) {
			return;
		}

		// Matching ignores case, so "INSERT" and "insert" act the same. Any status other than the
		// three shown is silently ignored.
		if (objectstatus.equalsIgnoreCase("insert")) {
			setInsertObject(businessobject); //插入
		}

		if (objectstatus.equalsIgnoreCase("update")) {
			setUpdateObject(businessobject); //更新
		}

		if (objectstatus.equalsIgnoreCase("delete")) {
			setDeleteObject(businessobject); //删除
		}
	}

	/**
	 * 将HashMap中的对象集合设置至管理器
	 *
	 * @param objects HashMap<String, ArrayList<BusinessObject>>
	 * @throws DataException
	 */
	public void setObjects(HashMap<String, ArrayList<BusinessObject>> objects) throws
			DataException {
		// Walks every type's list and stages each object through setObject, so each object's own
		// status decides its list.
		if (objects == null) {
			return;
		}
		Iterator<String> iter = objects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> values = objects.get(key);
			// A key mapped to null is skipped, so partially filled maps are accepted.
			if (values == null) {
				continue;
			}
			for (BusinessObject businessobject : values) {
				setObject(businessobject);
			}
		}
	}

	/**
	 * 设置业务对象及其关联对象
	 * 
	 * @param objects ArrayList<BusinessObject> 
	 * @throws DataException
	 */
	public void setRelativeObjects(ArrayList<BusinessObject> objects) throws DataException {
		// Stages each object and then the objects returned by its getRelativeObjects. This goes
		// one level deep only, because setObjects calls setObject and not this method.
		if (objects == null) {
			return;
		}
		for (BusinessObject businessobject : objects) {
			setObject(businessobject);
			setObjects(businessobject.getRelativeObjects());
		}
	}

	/**
	 * 设置插入//对象（若未存，则加入待插入列表）
	 * 
	 * @param businessobject 业务数据对象
	 * @throws DataException
	 */
	public void setInsertObject(BusinessObject businessobject) throws DataException {
		// Groups by the type taken from the object's key. contains relies on
		// BusinessObject.equals, so an object that equals one already queued is not queued twice.
		BusinessObjectPK id = businessobject.getId();
		String objecttype = id.getObjectType();
		ArrayList<BusinessObject> list = insertobjects.get(objecttype);
		if (list == null) {
			list = new ArrayList<BusinessObject>();
			insertobjects.put(objecttype, list);
		}
		if (!list.contains(businessobject)) { //对象未存，则加入待插入列表
			list.add(businessobject);
		}
	}

	/**
	 * 设置更新//对象（若未存，则加入待更新列表）
	 * 
	 * @param businessobject 业务数据对象
	 * @throws DataException
	 */
	public void setUpdateObject(BusinessObject businessobject) throws DataException {
		// Works the same way as setInsertObject, but on the update lists.
		BusinessObjectPK id = businessobject.getId();
		String objecttype = id.getObjectType();
		ArrayList<BusinessObject> list = updateobjects.get(objecttype);
		if (list == null) {
			list = new ArrayList<BusinessObject>();
			updateobjects.put(objecttype, list);
		}
		if (!list.contains(businessobject)) { //对象未存，则加入待更新列表
			list.add(businessobject);
		}
	}

	/**
	 * 设置删除对象（若未存，则加入待删除列表）
	 * 
	 * @param businessobject 业务数据对象
	 * @throws DataException
	 */
	public void setDeleteObject(BusinessObject businessobject) throws DataException {
		BusinessObjectPK id = businessobject.getId();
		String objecttype = id.getObjectType();
		insertobjects.remove(id.getObjectNo());
		updateobjects.remove(id.getObjectNo());
		// Queued in the same way as inserts and updates. The delete statements run after the
		// inserts in execute.
		ArrayList<BusinessObject> list = deleteobjects.get(objecttype);
		if (list == null) {
			list = new ArrayList<BusinessObject>();
			deleteobjects.put(objecttype, list);
		}
		if (!list.contains(businessobject)) { //对象未存，则加入待删除列表
			list.add(businessobject);
		}
	}
	
	/**
	 * 添加数据对象管理器
	 * 
     * @param connection 连接
     * @return 业务数据对象管理器
     */
	public static ObjectManager createObjectmanager(Connection connection) {
		// Factory method. Nothing else in this class sets the connection besides setConnection.
		ObjectManager objectmanager = new ObjectManager();
		objectmanager.connection = connection;
		return objectmanager;
	}

	/**
	 * 关闭连接
	 * @throws SQLException
	 * @see PreparedStatement#close()
	 */
	public void close() throws SQLException {
		// Closes every cached statement in all four caches. It is also called from execute's
		// failure path, after the batches have already been rolled back.
		Iterator<String> iter = insertps.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PreparedStatement value = insertps.get(key);
			value.close();
			value = null;
		}
		iter = deleteps.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PreparedStatement value = deleteps.get(key);
			value.close();
			value = null;
		}
		iter = updateps.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PreparedStatement value = updateps.get(key);
			value.close();
			value = null;
		}
		iter = queryps.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			PreparedStatement value = queryps.get(key);
			value.close();
			value = null;
		}
		// Clearing the caches makes later calls prepare new statements. Setting the connection to
		// null means a new connection must be set before the manager is used again.
		insertps.clear();
		deleteps.clear();
		updateps.clear();
		queryps.clear();
		connection = null;
		insertobjects.clear();
		updateobjects.clear();
		deleteobjects.clear();
		objectpools.clear();
	}
	
	/**
	 * 更新DB
	 * @see   #updateBusinessObject(BusinessObject)
	 * @see   #insertBusinessObjectNull(BusinessObject)
	 * @see   #deleteBusinessObject(BusinessObject)
	 * @throws Exception
	 */
	public void updateDBNull() throws Exception {
		// Same flow as updateDB, but inserts go through insertBusinessObjectNull.
		Iterator<String> iter = insertobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = insertobjects.get(key);
			int size = value.size();
			// Captures the size first and always takes index 0, so the list drains from the front.
			// If a call throws, the failing object and every object after it stay queued.
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				insertBusinessObjectNull(businessobject);
				value.remove(0);
			}
		}
		// Runs only after every type's inserts were added to batches without error.
		insertobjects.clear();
		iter = updateobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = updateobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				updateBusinessObject(businessobject);
				value.remove(0);
			}
		}
		updateobjects.clear();
		iter = deleteobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = deleteobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				deleteBusinessObject(businessobject);
				value.remove(0);
			}
		}
		deleteobjects.clear();
		// Runs every statement batched so far, including any left by an earlier updateDBBatch, but
		// does not commit.
		execute();
	}
	
	/**
	 * 更新DB
	 * @see #updateBusinessObject(BusinessObject)
	 * @see	#insertBusinessObject(BusinessObject)
	 * @see	#deleteBusinessObject(BusinessObject)
	 * @see	#execute()
	 * 
	 * @throws Exception
	 */
	public void updateDB() throws Exception {

		// Adds each pending object to its statement batch by type, in the order inserts, then
		// updates, then deletes. It then calls execute to run them. The caller must still call
		// commit or rollback.
		Iterator<String> iter = insertobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = insertobjects.get(key);
			int size = value.size();
			// Example: with three pending objects, size is 3. Each pass adds index 0 to the batch
			// and then removes it, so the list is empty after the third pass.
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				insertBusinessObject(businessobject);
				value.remove(0);
			}
		}
		insertobjects.clear();

		iter = updateobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = updateobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				updateBusinessObject(businessobject);
				value.remove(0);
			}
		}
		// Emptied only after every update has been added to a batch. If one throws, its lists stay
		// in place.
		updateobjects.clear();

		iter = deleteobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = deleteobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				deleteBusinessObject(businessobject);
				value.remove(0);
			}
		}
		deleteobjects.clear();
		
		// execute runs the batches grouped by statement cache, not in the insert/update/delete
		// order used above.
		execute();
	}

	/**
	 * 更新对象
	 * 
	 * <pre>两步：
	 * <p>- 找到更新SQL，保存PreparedStatement
	 * <p>- 加入批量更新</pre> 
	 * 
	 * @param businessobject 业务数据对象
	 * @throws Exception
	 */
	private void updateBusinessObject(BusinessObject businessobject) throws Exception {
		// Finds the definition for the object's type, reuses or prepares that type's update
		// statement, binds one row and adds it to the batch.
		String objecttype = businessobject.getId().getObjectType();
		BusinessObjectDef businessobjectdef = BusinessObjectDef.getBusinessobject_def(objecttype);
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		ArrayList<String> keynames = businessobjectdef.getKeynames();

		String sqlvalue = " update " + objecttype + " set ";
		// The statement text from getUpdateSql depends only on the definition, so one statement
		// per type serves every object of that type.
		PreparedStatement ps = updateps.get(objecttype);
		if (ps == null) {
			String sql = getUpdateSql(businessobjectdef);
			ps = connection.prepareStatement(DataConvert.toString(sql));
			updateps.put(objecttype, ps);
		}

		// The parameter order must match getUpdateSql: set columns take places 1 to n, in
		// attribute-name order.
		for (int i = 1; i <= attributenames.size(); i++) {
			Object value = businessobject.getAttributeValue(
					attributenames.get(i - 1));
			sqlvalue += attributenames.get(i - 1) + "=" + value + ",";
			ps.setObject(i, value);
		}
		sqlvalue += " where ";
		for (int i = 1; i <= keynames.size(); i++) {
			Object value = businessobject.getAttributeValue(
					keynames.get(i - 1));
			sqlvalue += keynames.get(i - 1) + "=" + value + "   ";
			// Key values come after the attributes. Example: with attributes [A,B] and key [K], K
			// binds to place 3.
			ps.setObject(i + attributenames.size(), value);
		}
		// Only adds the row to the batch. Nothing reaches the database until execute.
		ps.addBatch();
	}
	
	/**
	 * 插入对象（取值可含空值）
	 * 
	 * <pre>两步：
	 * <p>- 找到插入SQL，保存PreparedStatement
	 * <p>- 加入批量插入</pre> 
	 * 
	 * @param businessobject 业务数据对象
	 * @throws Exception
	 */
	private void insertBusinessObjectNull(BusinessObject businessobject) throws Exception {
		// Same binding as insertBusinessObject, but values come from getAttributeValueNull, and
		// the bound row is printed to standard output.
		String objecttype = businessobject.getId().getObjectType();
		BusinessObjectDef businessobjectdef = BusinessObjectDef.getBusinessobject_def(
				objecttype);
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		ArrayList<String> keynames = businessobjectdef.getKeynames();

		String sqlvalue = " insert " + objecttype + " values ";
		PreparedStatement ps = insertps.get(objecttype);
		if (ps == null) {
			String sql = getInsertSqlString(
					businessobjectdef);
			ps = connection.prepareStatement(DataConvert.toString(sql));
			insertps.put(objecttype, ps);
		}

		Object value = null;
		// One running index covers both loops, so keys take the first places and attributes
		// follow, matching the column order in getInsertSqlString.
		int ii = 1;
		if (keynames != null) {
			for (int i = 1; i <= keynames.size(); i++) {
				value = businessobject.getAttributeValueNull(keynames
						.get(i - 1));
				sqlvalue += keynames.get(i - 1) + "=" + value + ",";
				// Key values are bound as their String.valueOf text, so a null key value is bound
				// as the text "null".
				ps.setObject(ii, String.valueOf(value));
				ii++;
			}
		}
		if (attributenames != null) {
			for (int i = 1; i <= attributenames.size(); i++) {
				value = businessobject.getAttributeValueNull(
						attributenames.get(i - 1));
				sqlvalue += attributenames.get(i - 1) + "=" + value + ",";
				ps.setObject(ii, value);
				ii++;
			}
		}
		// Prints the sqlvalue text built above. This is only a readable trace of the row; the
		// statement that runs is the prepared one.
		System.out.println(sqlvalue);
		ps.addBatch();
	}
	
	/**
	 * 插入对象
	 * 
	 * <pre>两步：
	 * <p>- 找到插入SQL，保存PreparedStatement
	 * <p>- 加入批量插入</pre> 
	 * 
	 * @param businessobject 业务数据对象
	 * @throws Exception
	 */
	private void insertBusinessObject(BusinessObject businessobject) throws Exception {
		// Finds the definition, reuses or prepares the type's insert statement, binds keys then
		// attributes, and adds the row to the batch.
		String objecttype = businessobject.getId().getObjectType();
		BusinessObjectDef businessobjectdef = BusinessObjectDef.getBusinessobject_def(
				objecttype);
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		ArrayList<String> keynames = businessobjectdef.getKeynames();

		String sqlvalue = " insert " + objecttype + " values ";
		PreparedStatement ps = insertps.get(objecttype);
		if (ps == null) {
			String sql = getInsertSqlString(
					businessobjectdef);
			ps = connection.prepareStatement(DataConvert.toString(sql));
			insertps.put(objecttype, ps);
		}

		// Either name list may be null. A null list adds no parameters, in step with
		// getInsertSqlString, which then adds no columns.
		Object value = null;
		int ii = 1;
		if (keynames != null) {
			for (int i = 1; i <= keynames.size(); i++) {
				value = businessobject.getAttributeValue(keynames
						.get(i - 1));
				sqlvalue += keynames.get(i - 1) + "=" + value + ",";
				// Keys are bound as strings. Attributes below are bound as their own object type.
				ps.setObject(ii, String.valueOf(value));
				ii++;
			}
		}
		if (attributenames != null) {
			for (int i = 1; i <= attributenames.size(); i++) {
				value = businessobject.getAttributeValue(
						attributenames.get(i - 1));
				sqlvalue += attributenames.get(i - 1) + "=" + value + ",";
				ps.setObject(ii, value);
				ii++;
			}
		}
		ps.addBatch();
	}

	/**
	 * 删除对象
	 * 
	 * <pre>两步：
	 * <p>- 找到删除SQL，保存PreparedStatement
	 * <p>- 加入批量删除</pre> 
	 * 
	 * @param businessobject 业务数据对象
	 * @throws Exception
	 */
	private void deleteBusinessObject(BusinessObject businessobject) throws Exception {
		// Binds only the key attributes, in key order, matching the where clause from
		// getDeleteSql.
		String objecttype = businessobject.getId().getObjectType();

		BusinessObjectDef businessobjectdef = BusinessObjectDef.getBusinessobject_def(objecttype);
		ArrayList<String> keynames = businessobjectdef.getKeynames();

		PreparedStatement ps = deleteps.get(objecttype);
		if (ps == null) {
			String sql = getDeleteSql(businessobjectdef);
			ps = connection.prepareStatement(DataConvert.toString(sql));
			deleteps.put(objecttype, ps);
		}
		// Key i binds to place i. Example: keys [K1,K2] fill places 1 and 2.
		for (int i = 1; i <= keynames.size(); i++) {
			Object value = businessobject.getAttributeValue(
					keynames.get(i - 1));
			ps.setObject(i, value);
		}
		ps.addBatch();
	}

	/**
	 * 执行批量插入、删除、更新，出错时回滚并关闭
	 * 
	 * @see #rollback()
	 * @throws SQLException 
	 */
	private void execute() throws SQLException {

		// Holds the type and operation being run, so a failure can report which batch broke.
		String exceptiondesc = "";
		try {
			// Turns off auto-commit so all batches form one transaction. commit or rollback must
			// be called afterward, or the changes are left pending.
			connection.setAutoCommit(false);
			// Runs the insert batches first, then deletes, then updates. Each statement is closed
			// right after it runs.
			Iterator<String> iter = insertps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				exceptiondesc = key + "  insert ";
				PreparedStatement value = insertps.get(
						key);
				value.executeBatch();
				value.close();
			}
			iter = deleteps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				exceptiondesc = key + "  delete ";
				PreparedStatement value = 
										  deleteps.get(key);
				value.executeBatch();
				value.close();
			}
			iter = updateps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				exceptiondesc = key + "  update ";
				PreparedStatement value = 
										  updateps.get(key);
				value.executeBatch();
				value.close();
			}

			// Cached query statements are closed here as well, because all four caches are emptied
			// below.
			iter = queryps.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				PreparedStatement value = 
										  queryps.get(key);
				value.close();
			}
			// Emptying the caches means the next round prepares new statements instead of reusing
			// closed ones.
			insertps.clear();
			deleteps.clear();
			updateps.clear();
			queryps.clear();

		} catch (SQLException e) {
			// On failure, rolls back the open transaction first. close then releases the
			// statements and clears all pending lists and the connection reference.
			connection.rollback();
			close();
			System.out.println(exceptiondesc);
			e.printStackTrace();
			// Adds an exception naming the type and operation to the chain, then rethrows the
			// original so callers still get the driver's error.
			e.setNextException(new SQLException(exceptiondesc + "时出错！"));
			throw e;
		}
	}

	/**
	 * 提交JDBC数据操作
	 * 
	 * @see #rollback()
	 * @throws SQLException 
	 */
	public void commit() throws SQLException {
		// Commits the transaction that execute opened with auto-commit off. Errors are printed and
		// rethrown with an exception added to the chain.
		String exceptiondesc = "";
		try {
			connection.commit();
		} catch (SQLException e) {
			System.out.println(exceptiondesc);
			e.printStackTrace();
			e.setNextException(new SQLException(exceptiondesc + "时出错！"));
			throw e;
		}
	}

	/**
	 * 批量回滚
	 * 
	 * @see #commit()
	 * @throws SQLException
	 */
	public void rollback() throws SQLException {
		// After close the connection is null, so this call does nothing instead of throwing.
		if (connection != null) {
			connection.rollback();
		}
	}

	/**
	 * 删除数据
	 * 
	 * <pre>数据库操作：
	 * <p>- 生成删除SQL</pre>
	 * @param businessobjectdef 业务对象定义
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getDeleteSql(BusinessObjectDef businessobjectdef) throws DataException {
		// Builds a delete using the ObjectTable attribute and each key's column name. Example:
		// keys mapped to c1 and c2 give "delete from T where c1=? and c2=?".
		ArrayList<String> keynames = businessobjectdef.getKeynames();
		StringBuffer sb = new StringBuffer();
		String key;
		String colname;

		sb = new StringBuffer("delete from ");
		sb.append(businessobjectdef.getAttributeValue("ObjectTable"));

		for (int i = 0; i < keynames.size(); i++) {
			key = keynames.get(i);
			colname = ( 
							  businessobjectdef.getBusinessattributes_def().get(
					key)).getColname();

			// The first key opens the where clause and later keys are joined with and. With an
			// empty key list, no where clause is added.
			if (i == 0) {
				sb.append(" where ");
			}
			else {
				sb.append(" and ");
			}
			sb.append(colname).append("=?");
		}

		return sb.toString();
	}

	/**
	 * 更新
	 * 
	 * <pre>数据库操作：
	 * <p>- 生成更新SQL</pre>
	 * @param businessobjectdef 业务对象定义
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getUpdateSql(BusinessObjectDef businessobjectdef) throws DataException {
		// Example: attributes mapped to a and b, and a key mapped to k, give "update T set a=?
		// ,b=?  where k=?".
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		ArrayList<String> keynames = businessobjectdef.getKeynames();
		StringBuffer sb = new StringBuffer();
		String key;
		String colname;

		sb = new StringBuffer("update ");
		sb.append(businessobjectdef.getAttributeValue("ObjectTable"));

		// Columns are written in attribute-name order, which is the order updateBusinessObject
		// binds them.
		for (int i = 0; i < attributenames.size(); i++) {
			key = attributenames.get(i);
			colname = ( 
							  businessobjectdef.getBusinessattributes_def().
							  get(key)).getColname();
			if (i == 0) {
				sb.append(" set ");
			}
			else {
				sb.append(",");
			}
			sb.append(colname).append("=? ");
		}

		// Key columns form the where clause. Their placeholders follow all the set placeholders.
		for (int i = 0; i < keynames.size(); i++) {
			key = keynames.get(i);
			colname = ( 
							  businessobjectdef.getBusinessattributes_def().get(
					key)).getColname();

			if (i == 0) {
				sb.append(" where ");
			}
			else {
				sb.append(" and ");
			}
			sb.append(colname).append("=?");
		}

		return sb.toString();
	}

	/**
	 * 插入数据
	 * 
	 * <pre>数据库操作：
	 * <p>- 生成插入SQL</pre>
	 * @param businessobjectdef 业务对象定义
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getInsertSqlString(BusinessObjectDef businessobjectdef) throws
			DataException {
		// Lists key columns first, then attribute columns, with one placeholder per column.
		// Example: key k and attributes a and b give "insert into T (k,a,b) values (?,?,?)".
		ArrayList<String> attributenames = businessobjectdef.getAttributenames();
		ArrayList<String> keynames = businessobjectdef.getKeynames();
		StringBuffer sb = new StringBuffer();
		String key;
		String colname;

		sb = new StringBuffer("insert into ");
		sb.append(businessobjectdef.getAttributeValue("ObjectTable"));
		// Counts the columns written across both lists. It decides whether the list opens with "("
		// or ",", and how many placeholders follow.
		int ii = 0;
		if (keynames != null) {
			for (int i = 0; i < keynames.size(); i++) {
				key = keynames.get(i);
				colname = ( 
								  businessobjectdef.getBusinessattributes_def().
								  get(key)).getColname();
				if (ii == 0) {
					sb.append(" (");
				}
				else {
					sb.append(",");
				}
				sb.append(colname);
				ii++;
			}
		}
		if (attributenames != null) {
			for (int i = 0; i < attributenames.size(); i++) {
				key = attributenames.get(i);
				colname = ( 
								  businessobjectdef.getBusinessattributes_def().
								  get(key)).getColname();
				if (ii == 0) {
					sb.append(" (");
				}
				else {
					sb.append(",");
				}
				sb.append(colname);
				ii++;
			}
		}
		// Closes the column list, then writes exactly ii placeholders joined by commas.
		sb.append(") values (");
		for (int i = 0; i < ii; i++) {
			if (i == 0) {
				sb.append("?");
			}
			else {
				sb.append(",?");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * 数据库查询（通过PrepareStatement类型）
	 * 
	 * <pre>数据库操作：
	 * <p>- 执行查询
	 * <p>- 封装查询结果</pre>
	 * @param ps    SQL
	 * @param objecttype 业务对象类型
	 * @throws Exception
	 * @return List<BusinessObject> 业务对象集合
	 */
	public List<BusinessObject> queryByPreparedStatement(PreparedStatement ps,
			String objecttype) throws Exception {
		// Turns each result row into a BusinessObject of the given type. The result set is closed
		// here, but the statement is left to the caller, which may hold it in queryps.
		ArrayList<BusinessObject> list = new ArrayList<BusinessObject>();
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			list.add(queryByResultSet(rs, objecttype));
		}
		rs.close();
		return list;
	}

	/**
	 * 数据库查询（通过ResultSet类型）
	 * 
	 * <pre>数据库操作：
	 * <p>- 定义、检查获取结果
	 * <p>- 查询结果集</pre>
	 * @param rs     结果集
	 * @param objecttype 业务对象类型
	 * @throws Exception
	 * @return BusinessObject 业务对象
	 */
	public BusinessObject queryByResultSet(ResultSet rs, String objecttype) throws
			Exception {
		// Fills a new object with no ID by reading every column listed in the type's attribute
		// definitions.
		BusinessObjectDef businessobject_def = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		HashMap<String, BusinessObjectAttributeDef>
				businessobjectattributes_def =
				businessobject_def.getBusinessattributes_def();

		BusinessObject businessobject = BusinessObject.
				createBusinessobjectNoneID(objecttype);
		// A null status keeps the loaded object out of the pending lists if it is later passed to
		// setObject.
		businessobject.setObjectstatus(null);
		Iterator<String> iter = businessobjectattributes_def.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			BusinessObjectAttributeDef boattribute_def =
					
					businessobjectattributes_def.get(key);
			String colName = boattribute_def.getColname();
			try {
				// Picks the JDBC getter by the declared data type: Double, Rate and Money use
				// getDouble, Integer uses getInt, and unknown types use getObject. Under JDBC,
				// getDouble and getInt return 0 for SQL NULL.
				if ("String".equals(boattribute_def.getDatatype())) {
					businessobject.setAttribute(key, rs.getString(colName));
				}
				else if ("Double".equals(boattribute_def.getDatatype())) {
					businessobject.setAttribute(key, rs.getDouble(colName));
				}
				else if ("Integer".equals(boattribute_def.getDatatype())) {
					businessobject.setAttribute(key, rs.getInt(colName));
				}
				else if ("Rate".equals(boattribute_def.getDatatype()) ||
						 "Money".equals(boattribute_def.getDatatype())) {
					businessobject.setAttribute(key, rs.getDouble(colName));
				}
				else {
					businessobject.setAttribute(key, rs.getObject(colName));
				}
			}
			catch (Exception e) {
				// Any error reading a column, such as a missing column, is printed and rethrown as
				// a DataException naming the attribute key.
				e.printStackTrace();
				throw new DataException("获取属性" + key + "信息时出错：");
			}
		}
		return businessobject;
	}

	/**
	 * 从数据库中查询业务数据对象
	 * 
	 * <pre>数据库操作：
	 * <p>- 准备查询
	 * <p>- 执行查询、关闭</pre>
	 * @param sql     SQL
	 * @param objecttype 业务对象类型
	 * @throws Exception
	 * @return List<BusinessObject> 业务对象
	 */
	public List<BusinessObject> queryBySql(String sql, String objecttype) throws
			Exception {
		// Runs arbitrary SQL on a new statement that is not cached. The statement is always closed
		// in finally, even when the query fails.
		List<BusinessObject> list = new ArrayList<BusinessObject>();
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(sql);
			list = queryByPreparedStatement(ps, objecttype);
		}
		finally {
			if (ps != null) {
				ps.close();
				ps = null;
			}
		}
		return list;
	}

	/**
	 * 生成按主键查询业务对象的SQL
	 * 
	 * @param objecttype 业务对象类型
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getQueryObjectSql(String objecttype) throws DataException {
		// Builds "select T.* from T" with a where clause of key columns joined by and. Example:
		// key k gives "select T.* from T where k=?".
		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		ArrayList<String> keynames = businessobjectdef.getKeynames();
		StringBuffer sb = new StringBuffer();
		String key;
		String colname;
		String tablename = businessobjectdef.getAttributeValue(
				"ObjectTable");
		sb = new StringBuffer("select " + tablename + ".* from " + tablename);
		
		for (int i = 0; i < keynames.size(); i++) {
			key = keynames.get(i);
			colname = ( 
							  businessobjectdef.getBusinessattributes_def().get(
					key)).getColname();
			if (i == 0) {
				sb.append(" where ");
			}
			else {
				sb.append(" and ");
			}
			sb.append(colname).append("=?");
		}
		return sb.toString();
	}

	/**
	 * 生成关联对象查询的SQL
	 * 
	 * <pre>数据库操作：
	 * <p>- 取表名及关联条件
	 * <p>- 将当前对象属性替换为参数占位符</pre>
	 * @param objecttype     业务对象类型
	 * @param relativeobjecttype 关联业务对象类型
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getQueryRelativeObjectSql(String objecttype,
											 String relativeobjecttype) throws
			DataException {
		// Builds the related-object query from the relationship entry of objecttype. Columns of
		// the related type are rewritten to table names, and references to the parent type become
		// placeholders.
		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		
		// Entry layout used here: [0] is the join clause, [1] is an optional extra object type
		// whose table is added to the from list, and [2] is an optional order-by suffix.
		String[] t = businessobjectdef.getRelativeBusinessObjects().get(
				relativeobjecttype);
		
		String joinclause = t[0];
		String orderbyclause = t[2];
		// A relationship entry without a join clause is treated as undefined and fails early.
		if (joinclause == null) {
			throw new DataException(objecttype + "-" + relativeobjecttype +
									"的关联关系未定义！");
		}
		BusinessObjectDef relativeobjectdef = BusinessObjectDef.
				getBusinessobject_def(relativeobjecttype);
		String relativetablename = relativeobjectdef.getAttributeValue("ObjectTable");
		String queryclause = "select " + relativetablename + ".* from " +
							 relativetablename;
		
		//可选的关联表
		String joinTableObjectType=t[1];
		// An empty or null join type adds no table. Otherwise its ObjectTable is added after a
		// comma, which makes an implicit join.
		if(joinTableObjectType!=null&&!"".equals(joinTableObjectType)){
			BusinessObjectDef joinTableDef = BusinessObjectDef.
			getBusinessobject_def(joinTableObjectType);
			String joinTable=joinTableDef.getAttributeValue("ObjectTable");
			if(joinTable!=null&&!"".equals(joinTable)){
				queryclause+=","+joinTable;
			}
		}
		
		queryclause += " where ";
		
		// Padding commas and equals signs with spaces lets the split below isolate each reference.
		// Example: parent A, related B with table TB, and clause "$B.x=$A.y" become "TB.x = $A.y",
		// then the where part reads "TB.x =  ? ".
		joinclause = StringTools.replaceAll(joinclause, ",", " , ");
		joinclause = StringTools.replaceAll(joinclause, "=", " = ");
		joinclause = StringTools.replaceAll(joinclause,
				"$" + relativeobjecttype + ".",
				relativetablename + ".");

		// Each token holding "$objecttype." is replaced with a placeholder. Placeholder order is
		// the order of appearance, which queryRelativeObjects repeats when binding.
		String[] s = joinclause.split(" ");
		for (int i = 0; i < s.length; i++) {
			if (s[i].indexOf("$" + objecttype + ".") >= 0) {
				joinclause = StringTools.replaceAll(joinclause, s[i], " ? ");
			}
		}
		String sql = queryclause + joinclause;
		if (orderbyclause != null) {
			sql += " " + orderbyclause;
		}
		return sql;
	}
	
	/**
	 * 根据业务对象类型、关联业务对象类型，获取查询语句
	 * @param objecttype     业务对象类型
	 * @param relativeobjecttype 关联业务对象类型
	 * @throws DataException
	 * @return {@link java.lang.String}
	 */
	private String getQueryRelativeObjectSqlByTransCode(String objecttype,
            String relativeobjecttype) throws
            DataException {
		// Same construction as getQueryRelativeObjectSql. The entry comes from
		// getRelativeBusinessObjectCodesArray instead of getRelativeBusinessObjects.
		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		
		String[] t = businessobjectdef.getRelativeBusinessObjectCodesArray().get(
				relativeobjecttype);
		
		String joinclause = t[0];
		String orderbyclause = t[2];
		if (joinclause == null) {
			throw new DataException(objecttype + "-" + relativeobjecttype +
									"的关联关系未定义！");
		}
		BusinessObjectDef relativeobjectdef = BusinessObjectDef.
				getBusinessobject_def(relativeobjecttype);
		String relativetablename = relativeobjectdef.getAttributeValue("ObjectTable");
		String queryclause = "select " + relativetablename + ".* from " +
							 relativetablename;
		
		//可选的关联表
		String joinTableObjectType=t[1];
		if(joinTableObjectType!=null&&!"".equals(joinTableObjectType)){
			BusinessObjectDef joinTableDef = BusinessObjectDef.
			getBusinessobject_def(joinTableObjectType);
			String joinTable=joinTableDef.getAttributeValue("ObjectTable");
			if(joinTable!=null&&!"".equals(joinTable)){
				queryclause+=","+joinTable;
			}
		}
		
		queryclause += " where ";
		
		joinclause = StringTools.replaceAll(joinclause, ",", " , ");
		joinclause = StringTools.replaceAll(joinclause, "=", " = ");
		joinclause = StringTools.replaceAll(joinclause,
				"$" + relativeobjecttype + ".",
				relativetablename + ".");

		String[] s = joinclause.split(" ");
		for (int i = 0; i < s.length; i++) {
			if (s[i].indexOf("$" + objecttype + ".") >= 0) {
				joinclause = StringTools.replaceAll(joinclause, s[i], " ? ");
			}
		}
		String sql = queryclause + joinclause;
		if (orderbyclause != null) {
			sql += " " + orderbyclause;
		}
		return sql;
	}
	

	/**
	 * 查询关联业务对象
	 * 
	 * <pre>数据库操作：
	 * <p>- 定义查询SQL、准备PreparedStatement
	 * <p>- 筛选、封装获取对象属性</pre>
	 * @param businessobject     业务数据对象
	 * @param relativeobjecttype 关联业务数据对象
	 * @throws Exception
	 * @return List<BusinessObject> 关联业务对象
	 */
	public List<BusinessObject> queryRelativeObjects(BusinessObject businessobject,
			String relativeobjecttype) throws Exception {

		// Loads the objects of one related type for the given parent, attaches each one to the
		// parent, and returns them.
		String objecttype = businessobject.getId().getObjectType();

		//获取关联查询的SQL语句(准备Prepare Statement)
		String querysql = getQueryRelativeObjectSql(objecttype,
				relativeobjecttype);
		// Keyed by SQL text, so repeated calls for the same relationship reuse one statement until
		// execute or close empties the cache.
		PreparedStatement ps = queryps.get(querysql);
		if (ps == null) {
			ps = connection.prepareStatement(DataConvert.toString(querysql));
			queryps.put(querysql, ps);
		}

		//筛选获取对象属性
		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		String[] t = businessobjectdef.getRelativeBusinessObjects().get(
				relativeobjecttype);
		// Parses the raw clause again, applying the same padding as the SQL builder but without
		// renaming the related table. This finds the parent references in the same order as the
		// placeholders.
		String joinclause = t[0];
		joinclause = StringTools.replaceAll(joinclause, ",", " , ");
		joinclause = StringTools.replaceAll(joinclause, "=", " = ");
		String[] s = joinclause.split(" ");
		int tt = 1;
		// Example: clause "$B.x=$A.y" with parent type A gives the single attribute name y, whose
		// value binds to place 1.
		for (int i = 0; i < s.length; i++) {
			if (s[i].indexOf("$" + objecttype + ".") >= 0) {
				String attributename = StringTools.replaceAll(s[i],
						"$" + objecttype + ".", "").trim();
				Object attributevalue = businessobject.getAttributeValue(
						attributename);
				ps.setObject(tt, attributevalue);
				tt++;
			}
		}

		//封装查询结果(返回List集合)
		List<BusinessObject> list = queryByPreparedStatement(ps,
				relativeobjecttype);

		// Attaches each loaded object to the parent. The same list is also returned to the caller.
		for (BusinessObject relativebusinessobject : list) {
			businessobject.setRelativeObject(relativebusinessobject);
		}
		return list;
	}

	/**
	 *按交易码查询关联业务对象
	 *@param businessobject 业务数据对象
	 *@param relativeobjecttype 关联业务数据对象
	 *@throws Exception
	 *@return List<BusinessObject>
	 */
	public List<BusinessObject> queryRelativeObjectsByTransCode(BusinessObject businessobject,
			String relativeobjecttype) throws Exception {

		// Same steps as queryRelativeObjects, but the SQL and join clause come from
		// getRelativeBusinessObjectCodesArray.
		String objecttype = businessobject.getId().getObjectType();

		//获取关联查询的SQL语句(准备Prepare Statement)
		String querysql = getQueryRelativeObjectSqlByTransCode(objecttype, relativeobjecttype);
		PreparedStatement ps = queryps.get(querysql);
		if (ps == null) {
			ps = connection.prepareStatement(DataConvert.toString(querysql));
			queryps.put(querysql, ps);
		}

		//筛选获取对象属性
		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		String[] t = businessobjectdef.getRelativeBusinessObjectCodesArray().get(
				relativeobjecttype);
		String joinclause = t[0];
		joinclause = StringTools.replaceAll(joinclause, ",", " , ");
		joinclause = StringTools.replaceAll(joinclause, "=", " = ");
		String[] s = joinclause.split(" ");
		int tt = 1;
		for (int i = 0; i < s.length; i++) {
			if (s[i].indexOf("$" + objecttype + ".") >= 0) {
				String attributename = StringTools.replaceAll(s[i],
						"$" + objecttype + ".", "").trim();
				Object attributevalue = businessobject.getAttributeValue(
						attributename);
				ps.setObject(tt, attributevalue);
				tt++;
			}
		}

		//封装查询结果(返回List集合)
		List<BusinessObject> list = queryByPreparedStatement(ps,
				relativeobjecttype);

		for (BusinessObject relativebusinessobject : list) {
			businessobject.setRelativeObject(relativebusinessobject);
		}
		return list;
	}

	/**
	 * 根据业务数据对象类型、编号和关联数据对象查询业务数据对象
	 * 
	 * @param objecttype         业务数据对象类型
	 * @param objectno           业务数据对象编号
	 * @param relativeobjecttype 关联业务数据对象类型
	 * @throws Exception
	 * @return List<BusinessObject> 业务数据对象集合
	 */
	public List<BusinessObject> queryBusinessObjectByKey(String objecttype,
			String objectno,
			String relativeobjecttype) throws Exception {
		// Loads objects of the type by key and then fills in every configured related type for
		// each of them. It returns null instead of an empty list when no row matches.
		String querysql = getQueryObjectSql(objecttype);
		PreparedStatement ps = queryps.get(querysql);
		if (ps == null) {
			ps = connection.prepareStatement(DataConvert.toString(querysql));
			queryps.put(querysql, ps);
		}

		// Binds only the first placeholder, so objectno fills the first key column.
		ps.setObject(1, objectno);
		List list = queryByPreparedStatement(ps, objecttype);

		if (list == null || list.isEmpty()) {
			return null;
		}

		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		HashMap<String, String[]> joinclauses = businessobjectdef.
				getRelativeBusinessObjects();
		// Queries each relationship defined for the type, for each loaded object. Each query adds
		// the results to that object's related objects.
		Iterator<String> iter = joinclauses.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			//关联类型的筛选条件不生效，所有关联对象均被查询
			if (relativeobjecttype != null
				&& !StringTools.issubstring(relativeobjecttype, key, ",")) {
			}
			for (BusinessObject businessobject : (List<BusinessObject>) list) {
				queryRelativeObjects(businessobject, key);
			}
		}
		return list;
	}
	
	/**
	 * 根据交易码和数据对象类型,获取数据对象集合
	 * 
	 * @param objecttype         业务数据对象类型（待查询的）
	 * @param objectno           业务数据对象编号
	 * @param relativeobjecttype 关联业务数据对象类型
	 * @param transCode			  交易码
	 * @throws Exception
	 * @return List<BusinessObject> 业务数据对象集合
	 */
	public List<BusinessObject> queryBusinessObjectByKeyAndTransCode(String objecttype,
			String objectno,
			String relativeobjecttype,String transCode) throws Exception {
		//若该交易没有绑定在业务数据对象集合中，则调用没有交易码的查询
		if(BusinessObjectDef.transCodes.indexOf(transCode)<0){
			// With a known transaction code, the method loads by key and then follows only the
			// relationships listed under that code. It returns null when no row matches.
			return queryBusinessObjectByKey(objecttype,objectno,relativeobjecttype);
		}
		// The key query is the same one queryBusinessObjectByKey uses, and it shares that method's
		// cached statement.
		String querysql = getQueryObjectSql(objecttype);
		PreparedStatement ps = queryps.get(querysql);
		if (ps == null) {
			ps = connection.prepareStatement(DataConvert.toString(querysql));
			queryps.put(querysql, ps);
		}

		ps.setObject(1, objectno);
		List list = queryByPreparedStatement(ps, objecttype);

		if (list == null || list.isEmpty()) {
			return null;
		}

		BusinessObjectDef businessobjectdef = BusinessObjectDef.
				getBusinessobject_def(objecttype);
		HashMap<String , HashMap<String , String[]>> codeMap = businessobjectdef.getRelativeBusinessObjectByCodes();
		Iterator<String> iter = codeMap.keySet().iterator();
		while(iter.hasNext()){
			String code = iter.next();
			// Only the entry whose code equals transCode is used. Its map of related types decides
			// which relationships are loaded.
			if(code.equals(transCode)){
				HashMap<String, String[]> joinclauses = codeMap.get(code);
				Iterator<String> iterMap = joinclauses.keySet().iterator();
				while(iterMap.hasNext()){
					String key = iterMap.next();
					//关联类型的筛选条件不生效，所有关联对象均被查询
					if (relativeobjecttype != null
							&& !StringTools.issubstring(relativeobjecttype, key, ",")) {
						}
						// Each related type found under the code is loaded through
						// queryRelativeObjectsByTransCode for every object loaded by key.
						for (BusinessObject businessobject : (List<BusinessObject>) list) {
							queryRelativeObjectsByTransCode(businessobject, key);
						}
				}
			}
		}
		return list;
	}

	/**
	 * 得到数据库连接
	 * @return {@link java.sql.Connection}
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 设置数据库连接
	 * @param connection 连接
	 */
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	/**
	 * 将待处理对象加入批处理（不执行），返回累计处理的对象数
	 * @throws Exception
	 * @return 累计处理的对象数
	 */
	public int updateDBBatch() throws Exception {

		// Adds pending objects to batches the same way updateDB does, but never calls execute. The
		// batches wait in the caches until updateDB, updateDBNull or a failure in execute.
		Iterator<String> iter = insertobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = insertobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				insertBusinessObject(businessobject);
				value.remove(0);
				// Counts each object as it is batched. Example: two inserts in one call and three
				// updates in a later call return 2 and then 5.
				iCount++;
			}
		}
		insertobjects.clear();
		iter = updateobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = updateobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				updateBusinessObject(businessobject);
				value.remove(0);
				iCount++;
			}
		}
		updateobjects.clear();
		iter = deleteobjects.keySet().iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			ArrayList<BusinessObject> value = deleteobjects.get(key);
			int size = value.size();
			for (int i = 0; i < size; i++) {
				BusinessObject businessobject = value.get(0);
				deleteBusinessObject(businessobject);
				value.remove(0);
				iCount++;
			}
		}
		deleteobjects.clear();
		// Returns the total since this manager was created, not only the objects batched in this
		// call.
		return iCount;
	}
}

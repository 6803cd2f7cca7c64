/*
 * Marks records as deleted across every segment of a message type. createStatement must run first.
 * It loads the base template of the message family, prepares one update per segment from
 * SQLBuilder.getDelFlagSQL keyed by the base segment's primary-key columns, and prepares a lookup
 * query on the base table. That query's conditions come from the delete-segment fields that
 * declare a bsdbname. executeUpdate binds the delete segment's current values, fetches the base
 * keys and runs the per-segment updates. close releases the prepared statements.
 */
package com.velvora.app.pbc.ecr.report.message.db;

import com.velvora.app.pbc.ecr.report.message.InfFactory;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.form.field.DBField;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 删除标志处理器
 */
public class DelFlagHandler {
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	/**
	 * Deletion type; num_3 limits the updates to the segment named by the DelSgmtCode field.
	 */
	private String type = null;
	/**
	 * Comma-separated primary-key columns of the base segment, used both as the lookup select list
	 * and as the update parameters.
	 */
	private String keyList = null;
	private PreparedStatement keyPs = null;
	private Sgmt delSgmt = null;
	/**
	 * Insertion-ordered, so the segment updates run in the order of the template's key set.
	 */
	private Map<Sgmt, PreparedStatement> map = null;
	/**
	 * Delete-segment fields in the same order as the ? placeholders of keyPs.
	 */
	private List<DBField> fieldList = null;

	/**
	 * 构造函数。
	 * 
	 * @param conn
	 * @param sqlBuilder
	 */
	public DelFlagHandler(Connection conn, SQLBuilder sqlBuilder) {
		this.conn = conn;
		this.sqlBuilder = sqlBuilder;
	}

	/**
	 * 初始化删除标志处理器。
	 * 
	 * @param infType
	 * @param type
	 * @param delSgmt
	 * @throws Exception
	 */
	// 三个入参：报文码，删除类型和删除标志段
	public void createStatement(String infType, String type, Sgmt delSgmt)
			throws Exception {
		this.type = type;
		this.delSgmt = delSgmt;
		Set<String> keySet = null;
		PreparedStatement ps = null;
		boolean first = true;
		StringBuffer strBuf = null;
		Inf inf = null;

		try {
			// 获得基础段的主码字段列表
			inf = InfFactory.newInf(infType.substring(0, 2) + "0");
			keyList = inf.getBsSgmt().getKey();
			// 获得所有信息段(含基础段)的PreparedStatement
			map = new LinkedHashMap<Sgmt, PreparedStatement>();
			keySet = inf.getInf().keySet();
			Sgmt sgmt = null;
			for (String key : keySet) {
				sgmt = inf.getInf().get(key);
				ps = conn.prepareStatement(sqlBuilder.getDelFlagSQL(sgmt
						.getTable(), keyList));
				map.put(sgmt, ps);
			}
			// 获得查询基础段主码数据的Statement
			fieldList = new LinkedList<DBField>();
			strBuf = new StringBuffer();
			strBuf.append("SELECT ").append(keyList).append(" FROM ").append(
					inf.getBsSgmt().getTable()).append(" WHERE ");
			// Example: fields with bsdbname X and Y give WHERE X=? AND Y=?, and fieldList holds
			// those two fields in that order.
			for (String key : delSgmt.getSgmt().keySet()) {
				DBField field = (DBField) delSgmt.getField(key);
				String bsdbName = field.getBsdbname();
				if (bsdbName != null) {
					if (first)
						first = false;
					else
						strBuf.append(" AND ");
					strBuf.append(bsdbName).append("=?");
					fieldList.add(field);
				}
			}
			keyPs = conn.prepareStatement(strBuf.toString());
		} catch (Exception e) {
			ARE.getLog().error("初始化删除标志更新出现错误，请查看...", e);
			throw e;
		}
	}

	/**
	 * 更新信息段的删除标志。
	 * 
	 * @throws Exception
	 */
	public void executeUpdate() throws Exception {
		List<String> keyFieldList = null;
		StringBuffer strBuf = null;
		DBField field = null;
		ResultSet rs = null;
		String keyArr[] = null;
		Sgmt key = null;
		PreparedStatement ps = null;
		keyFieldList = new LinkedList<String>();
		strBuf = new StringBuffer();

		try {
			for (int i = 0; i < fieldList.size(); i++) {
				field = fieldList.get(i);
				// Parameter i + 1 matches the position at which each field's condition was
				// appended to the WHERE clause.
				keyPs.setString(i + 1, field.getValue());
			}
			rs = keyPs.executeQuery();

			// No base row means a warning listing every field value is logged and nothing is
			// updated. When rows exist, only the first is used.
			if (!rs.next()) {
				strBuf = null;
				strBuf = new StringBuffer();
				strBuf.append("删除报文，数据项");
				for (DBField fd : fieldList) {
					strBuf.append("[").append(fd.getName()).append("=").append(
							fd.getValue()).append("]");
				}
				strBuf.append("对应基础段数据未查找到，请查看...");
				ARE.getLog().warn(strBuf.toString());
				return;
			}

			// 获得部分主码的值，用于更新
			keyArr = keyList.split(",");
			// Split entries are used verbatim as column labels, so keyList must not contain spaces
			// around its commas.
			for (String keyName : keyArr) {
				keyFieldList.add(rs.getString(keyName));
			}
			String delSgmtCode = null;
			if (Constant.num_3.equals(type)) {
				DBField delSgmtCodeField = (DBField) delSgmt
						.getField("DelSgmtCode");
				delSgmtCode = delSgmtCodeField.getValue();
			}
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				key = (Sgmt) iter.next();
				// For type num_3 only segments whose flag equals DelSgmtCode are updated; for any
				// other type delSgmtCode stays null and every segment is updated.
				if (delSgmtCode == null || delSgmtCode.equals(key.getFlag())) {
					ps = map.get(key);
					for (int i = 0; i < keyFieldList.size(); i++) {
						// Binding in key order relies on getDelFlagSQL placing one ? per key
						// column, in the same order as keyList.
						ps.setString(i + 1, keyFieldList.get(i));
					}
					ps.executeUpdate();
				}
			}
		} catch (Exception e) {
			ARE.getLog().error("更新下一组删除标志出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rs);
		}
	}

	/**
	 * 关闭在createStatement中创建的PreparedStatement。
	 * 
	 */
	public void close() {
		PreparedStatement ps = null;
		// Requires createStatement to have run; before that map is null.
		Iterator iter = map.keySet().iterator();
		while (iter.hasNext()) {
			ps = map.get(iter.next());
			DBManager.close(ps);
		}
		DBManager.close(keyPs);
	}
}

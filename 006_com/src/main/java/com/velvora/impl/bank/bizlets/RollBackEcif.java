/*
 * Undoes a recorded change by reading the stored SQL text of a data_backup row, splitting it on
 * semicolons and running each statement inside one transaction. A ComCustomer object is looked up
 * by ObjectNo and ObjectType, and after the replay its comcustomer row gets status '8'. Any other
 * object type is looked up by SerialNo. The method returns "Successful" when no backup row exists
 * or the replay commits, and "fail" after a rollback.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.io.Reader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 功能 : 回滚ECIF
 * 
 */
public class RollBackEcif extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String serialNo = (String) this.getAttribute("SerialNo");// 业务流水号
		String objectType = (String) this.getAttribute("ObjectType");// 对象类型
		// 判断参数是否合法
		if (("".equals(serialNo)) || (serialNo.length() == 0)) {
			// Returns the literal text "null", not a null reference, so callers must compare
			// strings.
			return "null";
		}
		if (("".equals(objectType)) || (objectType.length() == 0)) {
			return "null";
		}

		// 查询日志表中需要回滚的sql语句
		String sql = " select * from data_backup where SerialNo = ?";

		// For ComCustomer the passed SerialNo is bound as ObjectNo and the object type becomes a
		// second parameter, so the query text and the binding below must switch together.
		if ("ComCustomer".equals(objectType)) {
			sql = " select * from data_backup where ObjectNo = ? and ObjectType = ?";
		}

		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, serialNo);
		if ("ComCustomer".equals(objectType)) {
			ps.setString(2, objectType);
		}
		ResultSet rs = ps.executeQuery();
		// Only the first matching backup row is replayed, and any further rows for the same key
		// are ignored.
		if (rs.next()) {
			Reader reader = rs.getCharacterStream("SQLRECORD");// sql语句
			String sqlRecord = getLargerString(reader);
			String s[] = splitContent(sqlRecord); // 按照';'分割要回滚的sql语句
			// Auto-commit is turned off so the replayed statements and the status update commit or
			// roll back together.
			Sqlca.conn.setAutoCommit(false);
			try {
				for (int i = 0; i < s.length; i++) { // 遍历sql语句
					String tempSql = s[i];
					System.out.println("回滚时执行的sql:::" + tempSql);
					if (!"".equals(tempSql) && tempSql.length() != 0 && tempSql != null) { // 非空检验
						Sqlca.executeSQL(tempSql); // 先执行sql语句
					}
				}
				// 修改数据表中数据准确状态
				if ("ComCustomer".equals(objectType)) {
					sql = " update comcustomer set status = '8' where SerialNo = ?";
					PreparedStatement psUpdate = Sqlca.conn.prepareStatement(sql);
					try {
						psUpdate.setString(1, serialNo);
						psUpdate.executeUpdate();
					} finally {
						psUpdate.close();
					}
				}
				Sqlca.conn.commit();
			} catch (Exception ex) {
				ex.printStackTrace();
				Sqlca.conn.rollback();
				rs.getStatement().close();
				rs.close();
				return "fail";
			}
		}
		rs.getStatement().close();
		rs.close();
		return "Successful";
	}

	private String[] splitContent(String content) {
		// String.split breaks at every ';' and drops trailing empty pieces, so a record ending in
		// ';' yields no empty last statement.
		String[] tempSql = content.split(";");
		return tempSql;
	}

	// 将字符流完整读入字符串，缓冲区不足时按块扩容
	public static String getLargerString(Reader reader) throws Exception {
		// Chunks of up to 1024 chars are appended to a buffer of 1,024,000 chars, which grows by
		// that same amount whenever the next chunk would overflow it; e.g. reading 1,024,500 chars
		// triggers one growth, to 2,048,000.
		int bufferSize = 1024 * 1000;
		char[] charBuffer = new char[bufferSize];
		char[] buffer = new char[1024];
		int numRead = 0;
		int position = 0;
		while ((numRead = reader.read(buffer)) != -1) {
			if (position + numRead > charBuffer.length) {
				char[] temp = new char[charBuffer.length + bufferSize];
				System.arraycopy(charBuffer, 0, temp, 0, position);
				charBuffer = temp;
			}
			System.arraycopy(buffer, 0, charBuffer, position, numRead);
			position += numRead;
		}
		return new String(charBuffer, 0, position);
	}
}

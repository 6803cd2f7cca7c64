/*
 * Loads one Business_Apply row by serial number into a LoanObject whose only state is an
 * ASValuePool keyed by column name. createBusinessApply runs a parameterised select on the
 * caller's connection, copies every column of the row into a new pool, and attaches the pool to
 * the returned object. If no row matches, the object is still returned, but its pool stays null.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 业务申请信息
 */
public class BusinessApply implements LoanObject {
	/**
	 * Null until createBusinessApply finds a row or setAsValuePool is called.
	 */
	private ASValuePool asValuePool = null;

	public BusinessApply() {

	}
	/**
	 * 根据流水号获取业务信息实例
	 * 
	 * @param serialNo
	 *            业务流水号
	 * @param conn
	 *            数据库连接
	 * @return BusinessApply 业务信息实例
	 * @throws Exception
	 */
	public static BusinessApply createBusinessApply(String serialNo, Connection conn) throws Exception {
		BusinessApply businessApply = new BusinessApply();
		PreparedStatement ps = conn.prepareStatement(" Select * FROM Business_Apply WHERE SerialNo=? ");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		ASValuePool asValuePool;
		// Only the first matching row is read; any further rows with the same SerialNo are
		// ignored.
		if (rs.next()) {
			asValuePool = new ASValuePool();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				// Each value is read by column name through getString, so numbers and dates are
				// stored as text. Callers convert them, as main does with Double.parseDouble on
				// BusinessSum.
				asValuePool.setAttribute(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
			}
			businessApply.setAsValuePool(asValuePool);
		}

		// Only the result set and statement are closed; the connection stays open for the caller.
		rs.close();
		ps.close();

		return businessApply;
	}

	public ASValuePool getAsValuePool() {
		return asValuePool;
	}

	public void setAsValuePool(ASValuePool asValuePool) {
		this.asValuePool = asValuePool;
	}

	public static void main(String[] args) throws Exception {
		BusinessApply businessApply = BusinessApply.createBusinessApply("SQ200905180003", ConnectionManager
				.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:pams", "oracle.jdbc.driver.OracleDriver", "pams", "<password>"));

		System.out.println(businessApply.getAsValuePool().getString("CustomerID"));
		System.out.println(businessApply.getAsValuePool().getString("CustomerName"));
		System.out.println(Double.parseDouble(businessApply.getAsValuePool().getString("BusinessSum")));
	}
}

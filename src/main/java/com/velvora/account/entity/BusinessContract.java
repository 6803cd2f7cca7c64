/*
 * Loads one Business_Contract row by SerialNo in the same way as the application loader.
 * createBusinessContract copies each column by name, as a string, into an ASValuePool and attaches
 * that pool to a new object. When no row matches, the object is still returned, with a null pool.
 */
package com.velvora.account.entity;

import com.velvora.account.write.LoanObject;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * 业务合同信息
 * 
 */
public class BusinessContract implements LoanObject {
	private ASValuePool asValuePool = null;

	public BusinessContract() {

	}

	/**
	 * 根据流水号获取业务信息实例
	 * 
	 * @param serialNo
	 *            业务流水号
	 * @param conn
	 *            数据库连接
	 * @return BusinessContract 业务信息实例
	 * @throws Exception
	 */
	public static BusinessContract createBusinessContract(String serialNo, Connection conn) throws Exception {
		BusinessContract businessContract = new BusinessContract();
		PreparedStatement ps = conn.prepareStatement(" Select * FROM Business_Contract WHERE SerialNo=? ");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		ASValuePool asValuePool;
		if (rs.next()) {
			asValuePool = new ASValuePool();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				asValuePool.setAttribute(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
			}
			businessContract.setAsValuePool(asValuePool);
		}

		// The connection is left open for the caller; only the statement and its result set are
		// closed here.
		rs.close();
		ps.close();
		return businessContract;
	}

	public ASValuePool getAsValuePool() {
		return asValuePool;
	}

	public void setAsValuePool(ASValuePool asValuePool) {
		this.asValuePool = asValuePool;
	}
}

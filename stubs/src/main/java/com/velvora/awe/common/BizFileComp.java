/*
 * Stand-in for the platform's generated-file register (com.velvora.awe.common.BizFileComp): a file the server made
 * for download gets a row in AWE_BIZ_FILE (number, name, description, the parameters it was made from, temporary flag).
 */
package com.velvora.awe.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.velvora.are.ARE;
import com.velvora.are.jbo.JBOTransaction;
import com.velvora.awe.util.RandomTools;

public class BizFileComp {
	/** Registers the file (updating the row of that name when there is one); answers its file number. */
	public static String createOrUpdateRecord(String fileName, String description, String parameters, String temporary) throws SQLException {
		try (Connection c = ARE.getDBConnection(JBOTransaction.dataSourceName())) {
			try (PreparedStatement ps = c.prepareStatement("update AWE_BIZ_FILE set FileDesc=?, Params=?, IsTemp=? where FileName=?")) {
				ps.setString(1, description);
				ps.setString(2, parameters);
				ps.setString(3, temporary);
				ps.setString(4, fileName);
				if (ps.executeUpdate() == 0) {
					String fileNo = "F" + RandomTools.getTimeString();
					try (PreparedStatement ins = c.prepareStatement("insert into AWE_BIZ_FILE (FileNo, FileName, FileDesc, Params, IsTemp) values (?,?,?,?,?)")) {
						ins.setString(1, fileNo);
						ins.setString(2, fileName);
						ins.setString(3, description);
						ins.setString(4, parameters);
						ins.setString(5, temporary);
						ins.executeUpdate();
					}
					return fileNo;
				}
			}
			try (PreparedStatement ps = c.prepareStatement("select FileNo from AWE_BIZ_FILE where FileName=?")) {
				ps.setString(1, fileName);
				try (java.sql.ResultSet rs = ps.executeQuery()) {
					rs.next();
					return rs.getString(1);
				}
			}
		}
	}
}

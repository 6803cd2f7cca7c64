/*
 * Records uploaded image references as ECM_PAGE rows against the application found in
 * AheadWill_Info, and can also advance that application's flow and start its email merge. Both
 * save methods open their own Transaction, look up the application serial from the relative
 * serial, batch one insert per image and commit. decodeImageAndSave can also call pushFlow on the
 * same connection before its own commit. pushFlow commits on its own, so an already executed batch
 * is committed at that point. The two private helpers bind every argument as a string in order and
 * close their statements.
 */
package com.seldetia.dspc.service;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.app.lending.bizlets.AutoSendWillEmailMerge;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.entity.ImageInfo;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class BankeImageUploadService {
	/**
	 * Sets flag '04' on the AheadWill_Info rows that match the relative serial, commits, then runs
	 * AutoSendWillEmailMerge with that application's serialno as ObjectNo. Any exception, from the
	 * SQL or from the merge, is printed and becomes a false result; true means every step ran
	 * without throwing.
	 */
	public boolean pushFlow(Transaction sqlca, String DSPCRelativeSerialNo) {
		try {
			String sql;

			sql = " update AheadWill_Info ai set ai.flag = '04' where DSPCRELATIVESERIALNO=?";
			executeUpdate(sqlca, sql, DSPCRelativeSerialNo);
			// If no row matches, serialNo is null and is still passed to the merge as ObjectNo.
			String serialNo = queryString(sqlca,
					" select ai.serialno  from aheadwill_info ai where ai.dspcrelativeserialno = ?",
					DSPCRelativeSerialNo);
			// Committed before the merge runs, so the flag change is kept even if the merge then
			// throws.
			sqlca.conn.commit();
			System.out.println("banke auto send email start...");
			System.out.println("DSPCRELATIVESERIALNO:" + DSPCRelativeSerialNo);
			System.out.println("applyserialno:"+serialNo);
			AutoSendWillEmailMerge aswem = new AutoSendWillEmailMerge();
			aswem.setAttribute("ObjectNo", serialNo);
			aswem.run(sqlca);
			System.out.println("banke auto send email end...");
			System.out.println("----BankeImageUploadService.pushFlow()-----");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Inserts one ECM_PAGE row per image in a single batch, all under the application's serial
	 * number. Any exception is printed and thrown on to the caller.
	 */
	public void decodeImageAndSave(List<ImageInfo> imageList, String dcypeno, List<ImageInfo> fefImageInfoList,
			String pushFlow, String type) throws Exception {
		PreparedStatement ps_document = null;
		Transaction sqlca = null;

		try {

			String objectType = "CBCreditApply";

			// Computed once, so every row inserted by one call carries the same modifyTime.
			String currentTime = SystemConfig.getBusinessDate() + " " + StringFunction.getNow();
			int maxPageNum = 0;
			String savePageSql =

					"insert into ECM_PAGE(" + "serialno,"
							+ "objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo,sortno) "
							+ " values (?," + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";

			sqlca = StringTools.getSqlca();
			// A missing AheadWill_Info row leaves applyNo null, and that null is bound as objectNo
			// for every image.
			String applyNo = queryString(sqlca,
					"select SERIALNO from AheadWill_Info where dspcrelativeserialno=? ", dcypeno);

			ps_document = sqlca.conn.prepareStatement(savePageSql);

			for (ImageInfo iI : imageList) {
				String DocType = iI.getImageType();

				ps_document.setString(1, DBFunction.getSerialNo("ECM_PAGE", "SERIALNO", sqlca));
				ps_document.setString(2, objectType);
				ps_document.setString(3, applyNo);
				ps_document.setString(4, "4210");
				ps_document.setString(5, iI.getImagePath());
				// Pages are numbered from 1 in list order; three images get pageNum 1, 2 and 3.
				maxPageNum = maxPageNum + 1;
				ps_document.setInt(6, maxPageNum);
				ps_document.setString(7, currentTime);
				ps_document.setString(8, "dispScan");
				ps_document.setString(9, "System");
				ps_document.setString(10, "1");
				ps_document.setString(11, "");
				ps_document.setString(12, DocType);
				// Queried again for each image, but batched rows are not written until
				// executeBatch, so they are not counted.
				ps_document.setString(13, queryString(sqlca, "select count(1)+1 from ecm_page m where m.objectno =? ",
						dcypeno));

				ps_document.addBatch();
			}
			// With an empty image list nothing is batched, and the rest of the method still runs.
			ps_document.executeBatch();
			ps_document.close();

			// pushFlow commits on this same connection, which commits the batch above; its boolean
			// result is not checked here, so the commit below runs either way.
			if ("Y".equals(pushFlow)) {
				pushFlow(sqlca, dcypeno);
			}

			sqlca.conn.commit();
			sqlca.conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (sqlca != null) sqlca.disConnect();
		}
	}

	/**
	 * Does the same batch insert as decodeImageAndSave but never calls pushFlow, so the rows are
	 * committed only by the commit after executeBatch.
	 */
	public void decodeImageAndSaveBankeReform(List<ImageInfo> imageList, String dcypeno,
			List<ImageInfo> fefImageInfoList, String type) throws Exception {
		PreparedStatement ps_document = null;
		Transaction sqlca = null;

		try {

			String objectType = "CBCreditApply";

			String currentTime = SystemConfig.getBusinessDate() + " " + StringFunction.getNow();
			int maxPageNum = 0;
			String savePageSql =

					"insert into ECM_PAGE(" + "serialno,"
							+ "objectType, objectNo, typeNo, documentId, pageNum, modifyTime, imageInfo, operateUser, operateOrg, remark,subtypeNo,sortno) "
							+ " values (?," + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";

			sqlca = StringTools.getSqlca();
			String applyNo = queryString(sqlca,
					"select SERIALNO from AheadWill_Info where dspcrelativeserialno=? ", dcypeno);

			ps_document = sqlca.conn.prepareStatement(savePageSql);

			for (ImageInfo iI : imageList) {
				String DocType = iI.getImageType();

				ps_document.setString(1, DBFunction.getSerialNo("ECM_PAGE", "SERIALNO", sqlca));
				ps_document.setString(2, objectType);
				ps_document.setString(3, applyNo);
				ps_document.setString(4, "4210");
				ps_document.setString(5, iI.getImagePath());
				maxPageNum = maxPageNum + 1;
				ps_document.setInt(6, maxPageNum);
				ps_document.setString(7, currentTime);
				ps_document.setString(8, "dispScan");
				ps_document.setString(9, "System");
				ps_document.setString(10, "1");
				ps_document.setString(11, "");
				ps_document.setString(12, DocType);
				ps_document.setString(13, queryString(sqlca, "select count(1)+1 from ecm_page m where m.objectno =? ",
						dcypeno));

				ps_document.addBatch();
			}
			ps_document.executeBatch();
			ps_document.close();

			sqlca.conn.commit();
			sqlca.conn.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (sqlca != null) sqlca.disConnect();
		}
	}

	/**
	 * Binds each argument as a string to placeholders 1..n in order and returns the update count;
	 * the statement is closed even when execution throws.
	 */
	private static int executeUpdate(Transaction sqlca, String sql, String... args) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/**
	 * Returns the first column of the first row as a string, or null when the query yields no
	 * rows; the result set and the statement are closed in both cases.
	 */
	private static String queryString(Transaction sqlca, String sql, String... args) throws SQLException {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++) {
				ps.setString(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}

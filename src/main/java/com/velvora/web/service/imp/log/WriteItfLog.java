/*
 * Writes rows of the Interface_Log table through a caller-supplied JDBC connection: delete by
 * serial number, insert a record, or update one by serial number and requesting system. Each
 * static method binds fields from an OInterfacelog, executes, commits on the connection, closes
 * the statement in finally and reports the outcome as a boolean rather than throwing. Message,
 * request and response text go in as GBK byte streams, with null treated as empty.
 */
package com.velvora.web.service.imp.log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * @describe :接口日志记录类
 */
public class WriteItfLog {

	private static final long serialVersionUID = 1841727799444004988L;

	/**
	 * 删除接口日志表
	 */
	public static boolean deleteInfo(Connection Conn, OInterfacelog lg,
			Logger logg) {
		PreparedStatement ps = null;
		String sSQL = "";
		boolean bRe = false;
		sSQL = " delete Interface_Log where Serialno=? ";
		try {
			ps = Conn.prepareStatement(sSQL);
			ps.setString(1, lg.getSerialno());
			// Deletes by serial number alone; a key with no matching row still commits and returns
			// true, and only a SQLException makes the result false.
			int iC = ps.executeUpdate();
			logg.info("受影响记录数：" + iC);
			Conn.commit();
			bRe = true;
			logg.info("删除接口日志成功");
		} catch (SQLException e1) {
			bRe = false;
			logg.info("删除接口日志异常");
			logg.info(e1);
			e1.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					logg.info("关闭PreparedStatement");
					ps.close();
					logg.info("关闭PreparedStatement,成功");
				}
			} catch (SQLException e) {
				logg.info("关闭PreparedStatement,异常");
				e.printStackTrace();
				logg.info(e);

			}
		}
		return bRe;
	}

	/**
	 * 保存交易日志
	 */
	public static boolean insertInfo(Connection Conn, OInterfacelog lg,
			Logger logg) {
		PreparedStatement ps = null;
		String sSQL = "";
		boolean bRe = false;
		// Twelve leading placeholders plus reqinfo and resinfo make fourteen; Inputdate, user, org
		// and Curdeductdate are filled by the database, the last from a scalar subquery on
		// Ploan_Setup that must yield one row or the insert fails.
		sSQL = " INSERT INTO Interface_Log (Serialno,Objecttype,Objectno,Putoutno,ReqSysid,Relativeno,Relativetype,Dostatus,Retstatus,Retcode,Retmsg,Remark, "
				+ " Inputdate, Inputuserid,Inputorgid,Curdeductdate,reqinfo,resinfo) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE, 'admin','1001',"
				+ "(SELECT Curdeductdate FROM Ploan_Setup),?,?)";
		try {
			logg.info("插入接口日志");
			ps = Conn.prepareStatement(sSQL);
			// Index 8, Dostatus, is bound last because its value depends on the response length.
			ps.setString(1, lg.getSerialno());
			ps.setString(2, lg.getObjecttype());
			ps.setString(3, lg.getObjectno());
			ps.setString(4, lg.getPutoutno());
			ps.setString(5, lg.getReqsysid());
			ps.setString(6, lg.getRelativeno());
			ps.setString(7, lg.getRelativetype());

			ps.setString(9, lg.getRetstatus());
			ps.setString(10, lg.getRetcode());

			// 将中文转成GBK编码
			String sCode="GBK";
			// Index 11 is bound again below, and the later GBK byte stream replaces this string
			// value.
			ps.setString(11,lg.getRetmsg());
			String Retmsg=lg.getRetmsg();
			if(Retmsg==null){
				Retmsg="";
			}
			// Each text column is encoded as GBK and passed with its byte length, so a
			// two-character Chinese message becomes four bytes; an unsupported charset throws and
			// lands in the rollback branch.
			byte[] bRetmsg = Retmsg.getBytes(sCode);
			int ibRetmsg = bRetmsg.length;
			InputStream isibRetmsg = new ByteArrayInputStream(bRetmsg);
			ps.setBinaryStream(11, isibRetmsg, ibRetmsg);

			ps.setString(12, lg.getRemark());
			String sReqinfo=lg.getReqinfo();
			if(sReqinfo==null){
				sReqinfo="";
			}
			byte[] bReqinfo = (sReqinfo).getBytes(sCode);
			int iReqinfo = bReqinfo.length;
			InputStream isReqinfo = new ByteArrayInputStream(
					bReqinfo);
			ps.setBinaryStream(13, isReqinfo, iReqinfo);

			String sResinfo=lg.getResinfo();
			if(sResinfo==null){
				sResinfo="";
			}
			byte[] bResinfo = (sResinfo).getBytes(sCode);
			int iResinfo = bResinfo.length;
			InputStream isResinfo = new ByteArrayInputStream(
					bResinfo);
			ps.setBinaryStream(14, isResinfo, iResinfo);
			// 有响应报文时处理状态记为成功
			if(iResinfo>0){
				// A non-empty response overrides the caller's status: resinfo "ok" gives length 2
				// and Dostatus 000000, while null or "" gives length 0 and keeps lg.getDostatus().
				ps.setString(8,"000000");
			}else{
				ps.setString(8,lg.getDostatus());
			}
			int iC = ps.executeUpdate();
			logg.info("受影响记录数：" + iC);
			Conn.commit();
			bRe = true;
			logg.info("插入接口日志成功");
		} catch (Exception e1) {
			try {
				logg.info(e1);
				logg.info("异常回滚");
				// Any exception, including an encoding error or a null lg, rolls back; a failing
				// rollback is only printed and the method still returns false.
				Conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			bRe = false;
			e1.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					logg.info("关闭PreparedStatement");
					// Closing runs on every path; a failed close is logged but does not change the
					// returned result.
					ps.close();
					logg.info("关闭PreparedStatement,成功");
				}
			} catch (SQLException e) {
				logg.info("关闭PreparedStatement,异常");
				e.printStackTrace();
				logg.info(e);
			}
		}
		return bRe;
	}

	/**
	 * 反馈信息更新
	 */
	public static boolean updateInfo(Connection Conn, OInterfacelog lg,
			Logger logg) {
		PreparedStatement ps = null;
		String sSQL = "";
		boolean bRe = false;
		// Matches on both serial number and requesting system, so a row with the same serial from
		// another system is untouched; zero matches still commit and return true.
		sSQL = " UPDATE Interface_Log SET Updatedate = SYSDATE, Updateuserid = 'admin', Updateorgid = '1001',Relativeno=?,Reqinfo=?,Resinfo=?, Dostatus = ?,"
				+ "Retcode = ?,Retmsg = ?, Retstatus = ?, Remark = ? WHERE Serialno = ? AND Reqsysid = ?";
		try {
			logg.info("更新接口日志");

			// 将中文转成GBK编码
			String sCode="GBK";

			ps = Conn.prepareStatement(sSQL);
			ps.setString(1, lg.getRelativeno());
			String sReqinfo=lg.getReqinfo();
			if(sReqinfo==null){
				sReqinfo="";
			}
			byte[] bReqinfo = (sReqinfo).getBytes(sCode);
			int iReqinfo = bReqinfo.length;
			InputStream isReqinfo = new ByteArrayInputStream(
					bReqinfo);
			ps.setBinaryStream(2, isReqinfo, iReqinfo);

			String sResinfo=lg.getResinfo();
			if(sResinfo==null){
				sResinfo="";
			}
			byte[] bResinfo = (sResinfo).getBytes(sCode);
			int iResinfo = bResinfo.length;
			InputStream isResinfo = new ByteArrayInputStream(
					bResinfo);
			ps.setBinaryStream(3, isResinfo, iResinfo);

			// Unlike insertInfo, Dostatus is stored as given, whatever the response length.
			ps.setString(4, lg.getDostatus());
			ps.setString(5, lg.getRetcode());
			String sRetmsg=lg.getRetmsg();
			if(sRetmsg==null){
				sRetmsg="";
			}
			byte[] bRetmsg = sRetmsg.getBytes(sCode);
			int iRetmsg = bRetmsg.length;
			InputStream isRetmsg = new ByteArrayInputStream(
					bRetmsg);
			ps.setBinaryStream(6, isRetmsg, iRetmsg);

			ps.setString(7, lg.getRetstatus());
			ps.setString(8, lg.getRemark());
			ps.setString(9, lg.getSerialno());
			ps.setString(10, lg.getReqsysid());
			int iC = ps.executeUpdate();
			logg.info("受影响记录数：" + iC);
			Conn.commit();
			bRe = true;
			logg.info("更新接口日志成功");
		} catch (Exception e1) {
			try {
				logg.info(e1);
				logg.info("异常回滚");
				Conn.rollback();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			bRe = false;
			e1.printStackTrace();
		} finally {
			try {
				if (ps != null) {
					logg.info("关闭PreparedStatement");
					ps.close();
					logg.info("关闭PreparedStatement,成功");
				}
			} catch (SQLException e) {
				logg.info("关闭PreparedStatement,异常");
				e.printStackTrace();
				logg.info(e);
			}
		}
		return bRe;
	}
}

/*
 * Processes one feedback report file and records each reported error in PIDR_FEEDBACK. Lines
 * starting with "A" are read as the fixed-width file header, and the other lines are XML bodies.
 * The header fills the shared FeedbackUtil state (flag, session ID, business code, error count)
 * that every later step reads, so readFile must finish before any body is handled. For flags 2 and
 * 3 each body is parsed and its errors are inserted. Batches 313 and 412 also delete the matched
 * extract rows and move base-table rows to a fixed session value. One connection and two reusable
 * statements are opened in the constructor and held until close.
 */
package com.velvora.app.pbc.pidr.report.feedback;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.app.pbc.pidr.common.PIDRConstants;
import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.feedback.session.FeedbackSession;
import com.velvora.app.pbc.pidr.report.feedback.tools.FileProcessHandler;
import com.velvora.app.pbc.pidr.report.feedback.util.FeedbackUtil;
import com.velvora.app.pbc.pidr.report.message.InfFactory;
import com.velvora.app.pbc.pidr.report.message.form.Field;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.xml.XmlFactory;
import com.velvora.are.ARE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 反馈报文Handler，用于处理单个反馈报文
 * 
 */
public class FeedbackHandler {
	private FileProcessHandler fph;
	private DocumentBuilder builder;
	/**
	 * The single connection used by every query in this class; init opens it and only close
	 * releases it.
	 */
	private Connection conn;
	private String sqlInsertFb = "INSERT INTO PIDR_FEEDBACK (FNO, BUSIIDSERIALNO, BSBUSIIDSERIALNO, SESSIONID, MESSAGETYPE, ERRPOSTION, ERRCODE, MNGMTORGCODE, OCCURDATE, MODIFYFLAG, ERRMSG, FILENAME, ERRLEVEL,DIGEST) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
	private String sqlInsertLog = "INSERT INTO PIDR_FEEDBACKLOGS (FLOGNO, VCHANNEL, SESSIONID, FEEDBACKTOTAL, StartTime, EndTime) VALUES (?, ?, ?, ?, ?, ?)";//更新数据库的日志记录
	private PreparedStatement psInsertLog, psInsertFb;//用于更新数据库的两个 PreparedStatement
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private FeedbackUtil util;//统计工具类
	private Date sDate, eDate;//反馈开始结束时间
	/**
	 * 错误总数*/
	private int feedackErrNum = 0;
	private FeedbackSession fs = new FeedbackSession();

	/**
	 * Any failure in init is rethrown as PIDRException, so a handler never exists without its
	 * connection and statements.
	 */
	public FeedbackHandler() throws PIDRException {
		try {
			this.init();
		} catch (Exception e) {
			throw new PIDRException(e);
		}
	}

	/**
	 * 处理反馈报文
	 * @param path 反馈报文路径
	 * @return 是否成功
	 * */
	public boolean handle(String path) {
		// Reset on each call so the total written to pidr_session covers only this file, which
		// lets one handler be reused for several files.
		feedackErrNum = 0;
		try {
			sDate = new Date();
			// A fresh FeedbackUtil per file; handleHead fills it while readFile runs, so the flag
			// and session ID are known by the switch below.
			util = new FeedbackUtil();
			util.setFile(new File(path));
			//读取反馈报文
			List<String> lstMsg = this.readFile(path);
			//根据标识分别处理
			switch (util.getFlag()) {
			// A flag 1 header only sets the session ID, so its bodies are never processed; for
			// flags 2 and 3 each body adds its FbErrNum to feedackErrNum before the total is
			// stored.
			case 2:
			case 3:
				//标识为2 或者 3需要处理反馈报文体
				for (String body : lstMsg) {
					handleBody(body);
				}
				updateSesionFeedbackError(feedackErrNum);
				break;
			default:
				break;
			}
			//批次313、412：处理删除成功的记录，基础表的SessionID设为88888888888888
			String batchCode = util.getSessionID().substring(8, 11);
			// Characters 8 to 10 of the session ID are the batch code, and this check runs for
			// every flag. updateSuccessfulDel must run before updateDlReport, because it selects
			// base rows by the current session ID, which updateDlReport then overwrites.
			if ("313".equals(batchCode) || "412".equals(batchCode)) {
				//抽取表与基础表数据对应删除,更新表记录标志为X
				this.updateSuccessfulDel();
				//更新本批次基础表记录的SessionID
				this.updateDlReport();
			}
			eDate = new Date();
			//记录日志
			this.saveLogs();
		} catch (PIDRException e) {
			// Setting flag 4 stops the finally block from renaming, so a failed file keeps its
			// original name.
			util.setFlag(4);
			// 记入错误日志
			ARE.getLog().error("处理反馈报文[" + (new File(path)).getName() + "]时出现错误，请查看..." + e, e);
			return false;
		} finally {
			// Renaming is skipped for flag 4 (failure) and for 0; handleHead sets flags 1 to 3
			// only from a header that passes all its checks.
			if (util.getFlag()!=4&&util.getFlag()!=0) {
				File file = new File(path);
				//处理完成后文件重命名
				if (!file.renameTo(new File(path + ".bak"))) {
					ARE.getLog().warn("文件[" + file.getName() + "]重命名失败，请注意！");
				}
			}

			util.close();
		}
		return true;
	}

	/**
	 * Stores the error total summed from this file's bodies for the session and business code. An
	 * SQLException is dropped here, so a failed update does not stop handle.
	 */
	private void updateSesionFeedbackError(int feedackErrNum2) {
		PreparedStatement pst=null;
		String sql="update pidr_session set feedbackError = ? where sessionid = ? and messageFileClass = ?";
		try {
			pst=conn.prepareStatement(sql);
			pst.setInt(1, feedackErrNum2);
			pst.setString(2, util.getSessionID());
			pst.setString(3, util.getCode());
			pst.executeUpdate();
		} catch (SQLException e) {
		}finally{
			DBManager.close(pst);
		}
		
	}

	/**
	 * 更新删除文件中成功的记录
	 * @throws PIDRException 
	 * */
	private void updateSuccessfulDel() throws PIDRException {
		PreparedStatement ps0 = null, ps1 = null, ps2 = null, ps3 = null;
		ResultSet rs0 = null, rs1 = null;
		try {
			// The delete-report definition is chosen by the first two characters of the business
			// code plus 0, e.g. code 412 gives 410; baseKeys is its base segment's comma-separated
			// key column list.
			Inf delInf = InfFactory.newInf(util.getCode().substring(0, 2) + "0");
			//基础表主键
			String baseKeys = delInf.getBsSgmt().getKey();
			//抽取表主键语句
			Map<Sgmt, PreparedStatement> mapDelSql = new LinkedHashMap<Sgmt, PreparedStatement>();
			Map<String, Sgmt> map = delInf.getInf();
			// Prepares one DELETE per segment of the delete definition, each bound by position
			// with baseKeys values.
			for (Object code : map.keySet()) {
				Sgmt sgmt = map.get(code);
				ps2 = conn.prepareStatement(this.getDelFlagSQL(sgmt.getCtable(), baseKeys));
				mapDelSql.put(sgmt, ps2);
			}
			//需要将记录标志置为X的表
			String updateSql = delInf.getBsSgmt().getCtable();

			// Sets RecordFlag X on the delete definition's base row, with the same key binding
			// order as the deletes.
			ps3 = conn.prepareStatement(this.getUpdateFlagSQL(updateSql, baseKeys));
			Sgmt bsSgmt = util.getInf().getBsSgmt();
			//用来拼接对应的SessionID的查询语句的Sgmt里的字段
			StringBuffer sbFields4SessionId = new StringBuffer();
			//用来拼接对应的基础表数据是否存在的查询语句的Sgmt里的字段
			StringBuffer sbFields4Base = new StringBuffer();
			boolean isTemp = true;
			// Collects the current batch's base-segment columns that have a database name, in map
			// order, into a select list and a matching A=? AND B=? filter. Fields without a dbname
			// are skipped in both lists, so the bind positions line up.
			for (String code : bsSgmt.getSgmt().keySet()) {
				String name = bsSgmt.getField(code).getDbname();
				if (name != null) {
					if (isTemp) {
						isTemp = false;
					} else {
						sbFields4SessionId.append(",");
						sbFields4Base.append(" AND ");
					}
					sbFields4SessionId.append(name);
					sbFields4Base.append(name).append("=?");
				}
			}

			String selectSql4SessionID = "select " + sbFields4SessionId.toString() + " from " + bsSgmt.getTable() + " where sessionid = ?";
			ps0 = conn.prepareStatement(selectSql4SessionID);
			ps0.setString(1, util.getSessionID());
			rs0 = ps0.executeQuery();

			// Walks every base row submitted under this session and matches each to a
			// delete-definition base row by the same column values.
			while (rs0.next()) {
				//保存用于查询基础表的字段值
				List<String> lstSessionKeyValue = new LinkedList<String>();
				//用来保存基础表的主键值
				List<String> lstBaseKeyValue2 = new LinkedList<String>();
				// Values are read in select-list order, which is also the bind order of
				// sbFields4Base.
				String[] temps = sbFields4SessionId.toString().split(",");
				for (String temp : temps) {
					lstSessionKeyValue.add(rs0.getString(temp));
				}
				//判断基础表数据是否存在
				String selectSql4Base = "select " + baseKeys.toString() + " from " + delInf.getBsSgmt().getTable() + " where " + sbFields4Base.toString();
				// Closing the previous row's statement and result before preparing a new one keeps
				// a single lookup open at a time.
				DBManager.close(rs1);
				DBManager.close(ps1);
				ps1 = conn.prepareStatement(selectSql4Base);
				for (int i = 0; i < lstSessionKeyValue.size(); i++) {
					ps1.setString(i + 1, lstSessionKeyValue.get(i));
				}
				rs1 = ps1.executeQuery();
				// Only the first matching row is used, and its baseKeys values drive every DELETE
				// and the X update. No match only logs a warning, and the loop continues.
				if (rs1.next()) {
					//找到对应的基础表数据的主键
					String[] baseKeyNames = baseKeys.split(",");
					for (String baseKeyName : baseKeyNames) {
						lstBaseKeyValue2.add(rs1.getString(baseKeyName));
					}
					//抽取表中数据删除
					for (Sgmt sgmt : mapDelSql.keySet()) {
						PreparedStatement ps = mapDelSql.get(sgmt);
						for (int i = 0; i < lstBaseKeyValue2.size(); i++) {
							ps.setString(i + 1, lstBaseKeyValue2.get(i));
						}
						ps.executeUpdate();
					}
					//根据主键值将对应记录的状态更新为X
					if (ps3 != null) {
						for (int i = 0; i < lstBaseKeyValue2.size(); i++) {
							ps3.setString(i + 1, lstBaseKeyValue2.get(i));
						}
						ps3.executeUpdate();
					}

				} else {
					ARE.getLog().warn(util.getSessionID() + "中存在找不到基础段数据记录，请查看...");
				}

			}

		} catch (Exception e) {
			// Any failure, including one in mid-loop after some deletes have run, reaches handle
			// as PIDRException, and handle then returns false.
			throw new PIDRException("删除成功记录时出现异常：", e);
		} finally {
			DBManager.close(ps0);
			DBManager.close(rs0);
			DBManager.close(ps1);
			DBManager.close(ps2);
			DBManager.close(ps3);
			DBManager.close(rs1);
		}

	}

	/**
	 * 获取抽取表的删除语句，主要用来删除抽取表
	 * @param table 表名
	 * @param sgmtKeyValueNames 主键值名
	 * @return 删除表记录的语句
	 * */
	private String getDelFlagSQL(String table, String sgmtKeyValueNames) {
		// isTemp suppresses the separator before the first key, so a single key K gives DELETE
		// FROM t WHERE K=? and keys A,B give A=? AND B=?.
		boolean isTemp = true;
		StringBuffer sb = new StringBuffer();
		for (String key : sgmtKeyValueNames.split(",")) {
			if (isTemp) {
				isTemp = false;
			} else {
				sb.append(" AND ");
			}
			sb.append(key).append("=?");
		}

		return "DELETE FROM " + table + " WHERE " + sb.toString();
	}

	/**
	 * 更新表，当删除删除成功的数据时，需要将记录标记为X
	 * @param table 表名
	 * @param sgmtKeyValueNames 主键值名
	 * @return 更新表的语句
	 * */
	private String getUpdateFlagSQL(String table, String sgmtKeyValueNames) {
		// Builds the WHERE clause the same way as getDelFlagSQL, so both statements take key
		// values in the same order.
		boolean isTemp = true;
		StringBuffer sb = new StringBuffer();
		for (String key : sgmtKeyValueNames.split(",")) {
			if (isTemp) {
				isTemp = false;
			} else {
				sb.append(" AND ");
			}
			sb.append(key).append("=?");
		}

		return "UPDATE " + table + " SET RecordFlag ='X' WHERE " + sb.toString();
	}

	/**
	 * 将本批次基础表记录的SessionID更新为88888888888888
	 * @throws PIDRException 
	 * */
	private void updateDlReport() throws PIDRException {
		PreparedStatement ps = null;
		try {
			String table = util.getInf().getBsSgmt().getTable();
			// Moves all of this session's base-table rows to a fixed session value, so they no
			// longer match this session's ID.
			String sql = "update " + table + " set sessionid = ? where sessionid = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, "88888888888888");
			ps.setString(2, util.getSessionID());
			ps.executeUpdate();
		} catch (Exception e) {
			throw new PIDRException("更新删除成功的时出现异常：", e);
		} finally {
			DBManager.close(ps);
		}
	}

	/**
	 * 记录反馈日志
	 * @throws PIDRException */
	private void saveLogs() throws PIDRException {
		try {
			// FLOGNO comes from getMaxSN: today's yyyyMMdd prefix plus the next nine-digit
			// counter.
			this.psInsertLog.setString(1, this.getMaxSN("PIDR_FEEDBACKLOGS", "FLOGNO"));
			this.psInsertLog.setString(2, "BATCH");
			this.psInsertLog.setString(3, util.getSessionID());
			// The logged count is the error total declared in the file header, not feedackErrNum
			// summed from the bodies.
			this.psInsertLog.setInt(4, util.getErrorNum());
			this.psInsertLog.setString(5, timeFormat.format(sDate));
			this.psInsertLog.setString(6, timeFormat.format(eDate));
			this.psInsertLog.executeUpdate();
		} catch (Exception e) {
			throw new PIDRException("记录反馈日志时出现异常：", e);
		}
	}

	/**
	 * 按行读取并处理文件
	 * @param file 报文文件
	 * @throws PIDRException 
	 * */
	private List<String> readFile(String file) throws PIDRException {
		try {
			// The whole file is read as UTF-8 and split on CRLF; String.split drops the empty
			// string left after a final line break.
			String content = fph.fileToString(file, "UTF-8");
			//忽略最后一个行分割符形成的无效行
			String[] lstRows = content.split("\r\n");
			List<String> lstMsg = new ArrayList<String>();
			for (String row : lstRows) {
				if (row != null && !row.trim().equals("")) {
					//Handle File Head
					if (row.toUpperCase(Locale.ENGLISH).startsWith("A")) {
						handleHead(row);
					} else {
						lstMsg.add(row);
					}
				} else {
					ARE.getLog().info("当前行为空，将被忽略...");
				}
			}

			return lstMsg;
		} catch (Exception e) {
			throw new PIDRException("读取反馈文件时出现异常：", e);
		}
	}

	/**
	 * 处理反馈文件体
	 * @param body 反馈报文体
	 * @throws PIDRException 
	 * */
	private void handleBody(String body) throws PIDRException {
		try {
			// Every lookup below searches the descendants of the first FbInf element, at any
			// depth.
			Node bsSgmt = getFbInf(body);
			String errRecId = null, fbErrNum = null,errRec=null;
			List<Node> lstErrInf = new ArrayList<Node>();
			NodeList lstNodes = ((Element) bsSgmt).getElementsByTagName("*");
			for (int i = 0; i < lstNodes.getLength(); i++) {
				Node node = lstNodes.item(i);
				if (node.getNodeName().equals("ErrInf")) {
					lstErrInf.add(node);
				} else if (node.getNodeName().equals("ErrRecId")) {
					errRecId = node.getTextContent();
				} else if (node.getNodeName().equals("FbErrNum")) {
					fbErrNum = node.getTextContent();
				}
			}
			// A body without FbErrNum makes parseInt throw, which is wrapped into PIDRException
			// and fails the whole file.
			feedackErrNum += Integer.parseInt(fbErrNum);
			//记录基础段主键值
			StringBuffer sbBSKeyValue = new StringBuffer();
			//标识为3时查询错误记录对应的基础段主键值
			if (util.getFlag() == 3) {
				// For flag 3, ErrRecId is the submitted row number. It locates the logical key
				// values in the base table, then the database key values, which are joined with @,
				// e.g. keys C1, S1, B give C1@S1@B.
				String batchCode = util.getSessionID().substring(8,
						11);
				List<String> sgmtKeyList = getKeysValue2(util.getKeys(), util.getInf().getBsSgmt().getTable(), util.getSessionID(), Integer.valueOf(errRecId));
				List<String> lstDBBsSgmtKey = getDBKey(sgmtKeyList);
				boolean isTemp = true;
				for (String key : lstDBBsSgmtKey) {
					if (isTemp) {
						sbBSKeyValue.append(key);
						isTemp = false;
					} else {
						sbBSKeyValue.append("@").append(key);
					}
				}
				util.updateSessionID(lstDBBsSgmtKey);
				if ("312".equals(batchCode)) {
					// Batch 312 needs at least three key parts, in the order customer ID, session,
					// segment code. Segment D updates two history tables, and any other code uses
					// the table mapped in PIDR_RATE_SGMTCODE_TABLE.
					String[] keyParts = sbBSKeyValue.toString().split("@"); 
					String session = keyParts[1];
					String customerId = keyParts[0];
					String sgmtCode = keyParts[2];
					String hisTable = PIDRConstants.PIDR_RATE_SGMTCODE_TABLE.get(sgmtCode);
					if ("D".equals(sgmtCode)) {
						this.updateHis("HPIDR_RATE_REGCAP", session, customerId);
						this.updateHis("HPIDR_RATE_MNSHAHODINF", session, customerId);
					} else {
						this.updateHis(hisTable, session, customerId);
					}
				}
			}
			// Inserts one PIDR_FEEDBACK row per ErrInf. errRec is declared outside this loop, so
			// an ErrInf without ErrRec reuses the previous ErrInf's value.
			for (Node node : lstErrInf) {
				String errCode = null, errMsg = null;
				NodeList lstInf = ((Element) node).getElementsByTagName("*");
				for (int i = 0; i < lstInf.getLength(); i++) {
					Node inf = lstInf.item(i);
					if (inf.getNodeName().equals("FbCode")) {
						errCode = inf.getTextContent();
					} else if (inf.getNodeName().equals("FbMsg")) {
						errMsg = inf.getTextContent();
					} else if (inf.getNodeName().equals("ErrRec")){
						errRec = inf.getTextContent();
					}
				}
				//将删除反馈错误的记录保存到错误信息表中
				boolean isSimpleDelError = util.getFlag() == 2 ? true : false;

				// Each insert takes a fresh number from getMaxSN. The next max query sees it
				// because all statements run on the same connection.
				psInsertFb.setString(1, getMaxSN("PIDR_FEEDBACK", "FNO"));
				// Flag 2 rows leave the key and error position blank with level 1; flag 3 rows
				// carry the @-joined key and ErrRecId with level 2.
				psInsertFb.setString(2, isSimpleDelError ? "" : sbBSKeyValue.toString());
				psInsertFb.setString(3, isSimpleDelError ? "" : sbBSKeyValue.toString());
				psInsertFb.setString(4, util.getSessionID());
				psInsertFb.setString(5, util.getCode());
				psInsertFb.setString(6, isSimpleDelError ? "" : errRecId);
				psInsertFb.setString(7, errCode);
				psInsertFb.setString(8, util.getFinanceCode());
				psInsertFb.setString(9, ARE.getProperty("bizDate"));
				psInsertFb.setString(10, "2");
				psInsertFb.setString(11, errMsg);
				psInsertFb.setString(12, util.getFileName());
				psInsertFb.setString(13, isSimpleDelError ? "1" : "2");
				psInsertFb.setString(14, errRec);
				psInsertFb.executeUpdate();
			}

		} catch (Exception e) {
			throw new PIDRException("处理反馈文件体时出现异常：", e);
		}
	}

	/**
	 * 根据反馈的内容更新
	 * @param updateTable 需要更新的表名
	 * @param sessionId 返回信息中的Sessionid
	 * @param customerId 返回信息中的客户号
	 * */
	private void updateHis(String updateTable, String sessionId, String customerId) {
		// Moves this customer's history rows for the session to a fixed session value. Failures
		// are only logged, so the feedback inserts still go ahead.
		String updateSql = "update " + updateTable + " set sessionId = ? where sessionId = ? and customerId = ? ";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(updateSql);
			ps.setString(1, "99999999999999");
			ps.setString(2, sessionId);
			ps.setString(3, customerId);
			int updateRecord = ps.executeUpdate();
			ARE.getLog().info("按段更正反馈解析，更新历史待更正段期次号，更新成功" + updateRecord + "条");
		} catch (SQLException e) {
			ARE.getLog().error("按段更正反馈解析，更新历史待更正段期次号失败");
			e.printStackTrace();
		} finally {
			DBManager.close(ps);
		}
	}

	/**
	 * 根据逻辑主键获取数据库主键中对应的字段内容
	 * @param codeKeyValue 逻辑主键的filed
	 * @return 基础表的主键值*/
	private List<String> getDBKey(List<String> codeKeyValue) throws PIDRException {
		List<String> lst = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// util builds the query from the logical key values. Only the first row is read, and
			// its values are returned in the comma order of util.getBsSgmtKey.
			String selectSql = util.getSelectSql(codeKeyValue);
			ps = conn.prepareStatement(selectSql);
			rs = ps.executeQuery();
			while (rs.next()) {
				//获取基础表的主键值
				String[] temps = util.getBsSgmtKey().split(",");
				for (String temp : temps) {
					lst.add(rs.getString(temp));
				}
				return lst;
			}
			// No row counts as an error; the catch below catches this exception and wraps it a
			// second time.
			throw new PIDRException("通过逻辑主键未查找到数据！");
		} catch (Exception e) {
			throw new PIDRException("获取错误记录对应的数据库主键值时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 通过错误行号、表名、SessionID定位出对应的记录
	 * @param list 逻辑主键字段
	 * @return 逻辑主键的值, 放在一个list中
	 * */
	private List<String> getKeysValue2(List<Field> list, String table, String sessionId, int errRow) throws PIDRException {
		List<String> lst = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Selects the logical key columns of the row at errRow in this session, e.g. fields
			// CUST_NO and ID_TYPE give select CUST_NO , ID_TYPE from t where rowNo = ? and
			// sessionId = ?. Values come from the first row, in list order.
			String selectSql = "select ";
			boolean isTemp = true;
			for (int i = 0; i < list.size(); i++) {
				if (isTemp) {
					selectSql += list.get(i).getDbname();
					isTemp = false;
				} else {
					selectSql += " , " + list.get(i).getDbname();
				}
			}
			selectSql += " from " + table + " where rowNo = ? and sessionId = ? ";
			ARE.getLog().info("查询逻辑主键值的语句为" + selectSql);
			ps = conn.prepareStatement(selectSql);
			ps.setInt(1, errRow);
			ps.setString(2, sessionId);
			rs = ps.executeQuery();
			while (rs.next()) {
				for (int i = 0; i < list.size(); i++) {
					lst.add(rs.getString(list.get(i).getDbname()));
				}
				return lst;
			}
			throw new PIDRException("通过反馈错误行号未查找到对应的原报送记录！");
		} catch (Exception e) {
			throw new PIDRException("获取错误记录对应的逻辑主键值时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 判断是否为简单删除报文
	 * @param node 存放对应Document的Node节点
	 * @return boolean
	 * */
	@SuppressWarnings("unused")
	private boolean isSimpleReport(Node node) {
		return ((Element) node).getElementsByTagName("InfRecType").getLength() > 0;
	}

	/**
	 * 处理基础段信息
	 * @param lst 用来存放基础段信息
	 * @param bsSgmt 存放对应Document的Node节点
	 * @throws PIDRException 
	 * */
	@SuppressWarnings("unused")
	private void processBsSgmt(List<String> lst, Node bsSgmt) throws PIDRException {
		List<Field> fields = util.getKeys();
		for (Field field : fields) {
			NodeList nl = ((Element) bsSgmt).getElementsByTagName(field.getName());
			if (nl.getLength() > 0) {
				lst.add(nl.item(0).getTextContent());
			} else {
				throw new PIDRException("找不到" + field.getName() + "节点！");
			}
		}
	}

	/**
	 * 获取反馈报文的FbInf元素,FbInf元素是反馈报文的记录错误的信息的报文段
	 * @param xml 反馈报文体
	 * @return FbInf节点
	 * @throws PIDRException */
	private Node getFbInf(String xml) throws PIDRException {
		try {
			// The root must be Document. The first FbInf in document order is returned, and a body
			// without one is rejected.
			Element e = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
			if (e.getTagName().equals("Document")) {
				NodeList nl = e.getElementsByTagName("*");
				for (int i = 0; i < nl.getLength(); i++) {
					Node node = nl.item(i);
					if (node.getNodeName().equals("FbInf")) {
						return node;
					}
				}
			}
			throw new PIDRException("反馈报文的XML结构不符合规范！");
		} catch (Exception e) {
			throw new PIDRException(e);
		}
	}

	/**
	 * 处理文件头(文件头)
	 * @param head 文件头记录
	 * @throws PIDRException 
	 * */
	private void handleHead(String head) throws PIDRException {
		try {
			// Length is counted in bytes of the platform default charset, and characters 1 to 3
			// must also state 72, e.g. a header beginning A072.
			int fhLen = head.getBytes().length;
			if (fhLen == 72) {
				int fhLenVal = Integer.valueOf(head.substring(1, 4));
				if (fhLen == fhLenVal) {
					// Character 38 is the feedback flag. Characters 9 to 37 plus a trailing 0.txt
					// rebuild the submitted report file name, which is used to look up the session
					// ID.
					String flagStr = head.substring(38, 39);
					if (flagStr.equals("1")) {
						util.setFlag(Integer.valueOf(flagStr));
						String csFileName = head.substring(9, 38) + "0.txt";
						util.setSessionID(getSessionID(csFileName));
					} else if (flagStr.equals("2") || flagStr.equals("3")) {
						// In the rebuilt name, characters 0 to 13 are the finance code and 22 to
						// 24 the business code; header characters 65 to 71 hold the error total.
						String csFileName = head.substring(9, 38) + "0.txt";
						//金融机构编码
						util.setFinanceCode(csFileName.substring(0, 14));
						//业务编码
						util.setCode(csFileName.substring(22, 25));
						//错误总数
						util.setErrorNum(Integer.valueOf(head.substring(65, 72)));
						//文件反馈标识
						util.setFlag(Integer.valueOf(flagStr));
						//设置反馈文件报送批次
						util.setSessionID(getSessionID(csFileName));
						// The digit at position 10 of the session ID is the last digit of the
						// batch code, e.g. 2 for batch 312; it is passed on together with 9.
						int no = Integer.valueOf(util.getSessionID().substring(10, 11));
						util.initSidHandler(conn, "9", no);
					} else {
						throw new PIDRException("错误的反馈标识：" + flagStr);
					}
				} else {
					throw new PIDRException("实际文件头长度与标识文件头长度不匹配[实际长度：" + fhLen + "标识长度：" + fhLenVal + "]！");
				}
			} else {
				throw new PIDRException("文件头长度不为72位！");
			}
		} catch (RuntimeException e) {
			// Runtime errors, such as a NumberFormatException from a non-numeric field, are
			// rethrown without setting flag 4; readFile then wraps them, and handle sets flag 4
			// anyway.
			throw e;
		} catch (Exception e) {
			util.setFlag(4);
			throw new PIDRException("处理文件头时出现异常：", e);
		}

	}

	/**
	 * 获取当天下一个流水号
	 * @throws PIDRException */
	private String getMaxSN(String table, String field) throws PIDRException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		// Numbers are yyyyMMdd plus a nine-digit counter, and the LIKE filter limits the max to
		// today. If today's max ends in 000000041, the result is the prefix plus 000000042; with
		// no row for today the counter starts at 000000001.
		DecimalFormat df = new DecimalFormat("000000000");
		try {
			String getMaxSNSql = "select max(" + field + ") from " + table + " where " + field + " like ?";
			ps = conn.prepareStatement(getMaxSNSql);
			String thisTime = new SimpleDateFormat("yyyyMMdd").format(new Date());
			ps.setString(1, thisTime + "%");
			rs = ps.executeQuery();
			if (rs.next()) {
				String max = rs.getString(1);
				if (max != null) {
					int sn = Integer.parseInt(max.substring(8));
					// 999999999 is the last counter a day allows, so the next request fails.
					if (sn == 999999999) {
						throw new PIDRException("当天流水号已拿完！");
					} else {
						return thisTime + (df.format(sn + 1));
					}
				} else {
					return thisTime + "000000001";
				}
			} else {
				return thisTime + "000000001";
			}
		} catch (Exception e) {
			throw new PIDRException("获取最大流水号时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 查询获取SessionID
	 * @param fileName 报文文件
	 * @throws PIDRException */
	private String getSessionID(String fileName) throws PIDRException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The session is found by the submitted file name rebuilt in handleHead. Only the
			// first match is returned, and no match is an error.
			ps = conn.prepareStatement("SELECT SessionID from PIDR_SESSION WHERE ReportFileName=?");
			ps.setString(1, fileName);
			rs = ps.executeQuery();
			while (rs.next()) {
				return rs.getString(1);
			}
			throw new PIDRException("未查询到SessionID！");
		} catch (Exception e) {
			throw new PIDRException("反向查询SessionID时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 初始化操作
	 * @throws PIDRException */
	private void init() throws PIDRException {
		// Opens everything handle relies on; psInsertFb and psInsertLog are reused for every file
		// until close.
		try {
			this.fph = new FileProcessHandler();
			this.builder = XmlFactory.newDocumentBuilder();
			this.conn = DBManager.getConnection();
			this.psInsertFb = this.conn.prepareStatement(this.sqlInsertFb);
			this.psInsertLog = this.conn.prepareStatement(this.sqlInsertLog);
		} catch (Exception e) {
			throw new PIDRException("初始化时出现异常：", e);
		}
	}

	/**
	 * 关闭Handler
	 * */
	public void close() {
		// The owner must call close, which releases the two statements and the connection opened
		// in init.
		DBManager.close(this.psInsertFb);
		DBManager.close(this.psInsertLog);
		DBManager.close(this.conn);
	}
}

/*
 * Processes one feedback file per handle call and records its errors in the database. The file is
 * split into lines; lines starting with "A" are parsed as a 72-byte header that sets the flag,
 * codes, error count and session ID on a fresh FeedbackUtil, and every other non-blank line is an
 * XML record. For flags 2 and 3, each record's ErrInf entries become ECR_FEEDBACK rows; then,
 * depending on a status digit in the session ID, session records are deleted and/or re-tagged, and
 * one ECR_FEEDBACKLOGS row is written. The connection and both insert statements live from
 * construction until close(), and per-file state sits in fields, so handle calls must not overlap.
 */
package com.velvora.app.pbc.ecr.report.feedback;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.feedback.tools.FileProcessHandler;
import com.velvora.app.pbc.ecr.report.feedback.util.FeedbackUtil;
import com.velvora.app.pbc.ecr.report.message.InfFactory;
import com.velvora.app.pbc.ecr.report.message.form.Field;
import com.velvora.app.pbc.ecr.report.message.form.Inf;
import com.velvora.app.pbc.ecr.report.message.form.Sgmt;
import com.velvora.app.pbc.ecr.report.message.xml.XmlFactory;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedbackHandler {
	// ECR或ICR类型
	private String ucrType;

	/**
	 * Used by readFile to load the whole feedback file as one string before it is split into
	 * lines.
	 */
	private FileProcessHandler fileProcessHandler;

	// XML文档构造器
	private DocumentBuilder builder;

	// 数据库连接
	private Connection conn;

	// 记录反馈错误记录SQL语句
	private String sqlInsertFb = "INSERT INTO ECR_FEEDBACK (FNO,"
			+ " BSBusiIDSerialNo," + " BusiIDSerialNo," + " SESSIONID,"
			+ " APPLICATIONCODE," + " MESSAGETYPE," + " ERRPOSTION,"
			+ " ERRCODE," + " FINANCECODE,"+" OCCURDATE," + " MODIFYFLAG," + " ERRMSG,"
			+ " FILENAME," + " ERRLEVEL)" + " VALUES (?, ?, ?, " + "?, ?, ?,"
			+ " ?, ?, ?,?, ?, " + "?, ?, ?)";
	// 记录反馈处理日志SQL语句
	private String sqlInsertLog = "INSERT INTO ECR_FEEDBACKLOGS (FLOGNO,"
			+ " VCHANNEL, SESSIONID, APPLICATIONCODE, FEEDBACKTOTAL, StartTime, EndTime)"
			+ " VALUES (?, ?, ?, ?, ?, ?, ?)";
	// SQL执行语句
	private PreparedStatement psInsertLog;
	/**
	 * Both inserts are prepared once in init and reused for every row; each parameter is set again
	 * before each executeUpdate.
	 */
	private PreparedStatement psInsertFb;

	// 时间格式
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss");
	// 日期格式
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	// 反馈工具
	private FeedbackUtil feedbackUtil;

	// 反馈开始时间(单个反馈报文)
	private Date startDate;
	// 反馈结束时间(单个反馈报文)
	private Date endDate;

	/**
	 * Accepts only "ecr" or "icr", ignoring case, so null is rejected too; that rejection and any
	 * init failure are both rewrapped by the catch below.
	 */
	public FeedbackHandler(String ucrType) throws ECRException {
		try {
			if (!"ecr".equalsIgnoreCase(ucrType)
					&& !"icr".equalsIgnoreCase(ucrType)) {
				throw new ECRException("错误的反馈类型！");
			}
			this.ucrType = ucrType;

			init();
		} catch (Exception e) {
			throw new ECRException(e);
		}
	}
	/**
	 * Returns false when any step throws, after marking the flag as 4, and true otherwise; the
	 * rename check and feedbackUtil.close run in either case.
	 */
	public boolean handle(String fileName){
		try {
			//进行一次处理
			startDate=new Date();
			feedbackUtil=new FeedbackUtil();
			feedbackUtil.setFile(new File(fileName));
			// Must run before getFlag, because header lines are parsed during the read and that is
			// what sets the flag, code and session ID.
			List<String> lElements = readFile(fileName);
			int flag=feedbackUtil.getFlag();
			// Only flags 2 and 3 handle record bodies; a flag-1 header sets just the session ID,
			// so its records are read but not processed.
			switch (flag) {
			//发送报文相对应的合法反馈报文
			case 2:
			case 3:
				// 逐条处理反馈记录
				for (String xml : lElements) {
					handleBody(xml);
				}
				break;
			}
			//根据sessionID判断处理状态
			int finSatus=Integer.valueOf((feedbackUtil.getSessionID().substring(10,11)));
			if(finSatus==4){
				// 删除成功记录
				updateSuccessfulDel();
			}
			if(finSatus==3 || finSatus==4){
				// 更新DL报文记录的sessionid
				updateDlReport();
			}
			//记录日志
			endDate=new Date();
			saveLogs();
		} catch (Exception e) {
			// Flag 4 makes the finally block skip the rename, so a failed file keeps its name.
			feedbackUtil.setFlag(4);
			ARE.getLog().error("处理反馈报文["+new File(fileName).getName()+"]时出现错误，请查看..."+e,e);
			return false;
		}finally{
			int flag = feedbackUtil.getFlag();
			//不等于0或者4的文件做重命名
			if(flag!=4&&flag!=0){
				File f = new File(fileName);
				if(!f.renameTo(new File(fileName+".bak"))){
					ARE.getLog().warn("文件["+f.getName()+"]重命名失败，请注意！");
				}
			}
			feedbackUtil.close();
		}
		return true;
	}
	/**
	 * 删除成功记录
	 * @throws ECRException
	 */
	private void updateSuccessfulDel() throws ECRException{
		// Builds the Inf template for the message code's first two characters plus "0" (code "ABC"
		// gives "AB0") and prepares one keyed delete per segment table. For each base-table row
		// carrying this session ID, it finds the template's key values and runs every delete, plus
		// a RecordFlag update for account or guarantee bases.
		boolean first = true;
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		ResultSet rs1=null,rs2=null;
		StringBuffer subCond =null;
		String values =null;
		try {
			//获取报文信息
			Inf infInf = InfFactory.newInf(feedbackUtil.getCode().substring(0, 2)+"0");
			String infBsKeyName = infInf.getBsSgmt().getKey();
			//报文对应的sgmt的删除语句
			Map<Sgmt,PreparedStatement> infPsInf = new LinkedHashMap<Sgmt, PreparedStatement>();
			//报文所有sgmt
			Map<String,Sgmt> infSgmtMap= infInf.getInf();
			// The map keeps insertion order, so the deletes run in the order getInf() yields
			// segments.
			for(Object s:infSgmtMap.keySet()){
				Sgmt sgmt = infSgmtMap.get(s);
				ps2=conn.prepareStatement(getDelFlagSQL(sgmt.getCtable(), infBsKeyName));
				infPsInf.put(sgmt, ps2);
			}
			String sbTable =infInf.getBsSgmt().getCtable();
			// Only these two base tables also get their ECR_ACCOUNTINFO rows flagged.
			if("ECR_Acct_bs".equals(sbTable)||
					"ECR_Guar_Bs".equals(sbTable)){
				ps4 = conn.prepareStatement(getUpdateFlagSQL("ECR_ACCOUNTINFO", infBsKeyName));
			}
			
			//传入的基础段信息
			Sgmt bsSgmt = feedbackUtil.getInf().getBsSgmt();
			subCond=new StringBuffer();
			StringBuffer cond =new StringBuffer();
			// Only fields with a non-null bsdbname take part, in the same order in both buffers,
			// so values bind positionally; columns A and B give "A,B" and "A=? and B=?".
			for(String s:bsSgmt.getSgmt().keySet()){
				Field ifield = bsSgmt.getField(s);
				String bsdbname = ifield.getBsdbname();
				if(bsdbname!=null){
					if(first){
						first=false;
					}else{
						subCond.append(",");
						cond.append(" and ");
					}
					subCond.append(bsdbname);
					cond.append(bsdbname+"=?");
				}
			}
			String sql =" select "+subCond.toString()+" from "+bsSgmt.getTable()+" where sessionid = ? ";
			ps1 =conn.prepareStatement(sql);
			ps1.setString(1,feedbackUtil.getSessionID());
			rs1=ps1.executeQuery();
			while(rs1.next()){
				List<String> keys =new LinkedList<String>();
				List<String> values2=new LinkedList<String>();
				// The select list is split again to read each column by name, so the key order
				// matches the "?" order in cond.
				String[] subs = subCond.toString().split(",");
				for(String s:subs){
					keys.add(rs1.getString(s));
				}
				String sql2 = "select "+infBsKeyName.toString()+" from "+infInf.getBsSgmt().getTable()+" where "+cond.toString();
				// The previous row's result set and statement are closed before new ones are
				// prepared, so only one of each is open at a time.
				DBManager.close(rs2);
				DBManager.close(ps3);
				ps3=conn.prepareStatement(sql2);
				for(int i=0;i<keys.size();i++){
					ps3.setString(i+1, keys.get(i));
				}
				rs2=ps3.executeQuery();
				// Only the first matching template row is used; when none matches, a warning is
				// logged and the row is skipped without failing.
				if(rs2.next()){
					// Both this list and the delete conditions come from splitting infBsKeyName on
					// commas, so the values line up with the placeholders.
					String[] infBsKeyNames = infBsKeyName.split(",");
					for(String s:infBsKeyNames){
						values2.add(rs2.getString(s));
					}
					for(Sgmt sgmt:infPsInf.keySet()){
						ps2 = infPsInf.get(sgmt);
						for(int i=0;i<values2.size();i++){
							ps2.setString(i+1, values2.get(i));
						}
						ps2.executeUpdate();
					}
					if(ps4!=null){
						for(int i=0;i<values2.size();i++){
							ps4.setString(i+1, values2.get(i));
						}
						ps4.executeUpdate();
					}
				}else{
					ARE.getLog().warn(feedbackUtil.getSessionID()+"中存在找不到基础段数据记录，请查看...");
				}
			}
		} catch (Exception e) {
			throw new ECRException("删除成功记录时出现异常：",e);
		}finally{
			DBManager.close(ps1);
			DBManager.close(rs1);
			DBManager.close(ps2);
			DBManager.close(ps4);
			DBManager.close(ps3);
			DBManager.close(rs2);
		}
	}
	/**
	 * 获取删除记录sql
	 * @param ctable 删除表
	 * @param infBsKeyName 基础段主键
	 * @return
	 */
	private String getDelFlagSQL(String ctable,String infBsKeyName){
		// Joins each comma-separated key into an equality test; for table T and keys "ID,NO" it
		// yields "delete from T where ID=? and NO=?".
		boolean first=true;
		StringBuffer cond = new StringBuffer();
		String[] infBsKeyNames = infBsKeyName.split(",");
		for(String s:infBsKeyNames){
			if(first){
				first=false;
			}else{
				cond.append(" and ");
			}
			cond.append(s+"=?");
		}
		String sql = "delete from "+ctable+" where "+cond.toString();
		return sql;
	}
	/**
	 * Uses the same key condition as getDelFlagSQL but sets RecordFlag to 'X' instead of deleting.
	 */
	private String getUpdateFlagSQL(String ctable,String infBsKeyName){
		boolean first=true;
		StringBuffer cond = new StringBuffer();
		String[] infBsKeyNames = infBsKeyName.split(",");
		for(String s:infBsKeyNames){
			if(first){
				first=false;
			}else{
				cond.append(" and ");
			}
			cond.append(s+"=?");
		}
		String sql = "update "+ctable+" set RecordFlag ='X' where "+cond.toString();
		return sql;
	}
	/**
	 * 更新DL报文记录的sessionid
	 * @throws ECRException 
	 */
	private void updateDlReport() throws ECRException{
		// Overwrites the session ID of every base-table row still carrying the current one with a
		// fixed value. Later lookups by the old ID, such as the select in updateSuccessfulDel,
		// then find nothing, so handle must run the deletion before this.
		PreparedStatement ps = null;
		try {
			String bsStbName = feedbackUtil.getInf().getBsSgmt().getTable();
			String sql ="update "+bsStbName+" set sessionid = ? where sessionid = ?";
			ps = conn.prepareStatement(sql);
			ps.setString(1, "88888888888888");
			ps.setString(2, feedbackUtil.getSessionID());
			ps.executeUpdate();
		} catch (Exception e) {
			throw new ECRException("更新删除成功的时出现异常：",e);
		}finally{
			DBManager.close(ps);
		}
		
	}

	/**
	 * 当前反馈报文处理日志
	 * 
	 * @throws ECRException
	 */
	private void saveLogs() throws ECRException {
		// The serial comes from getMaxSN, the application code is "1" for ecr and "2" otherwise,
		// and the total is the error count read from the header.
		try {
			psInsertLog.setString(1, getMaxSN("ECR_FeedbackLOGS", "FLogNO"));
			psInsertLog.setString(2, "BATCH");
			psInsertLog.setString(3, feedbackUtil.getSessionID());
			psInsertLog.setString(4, "ecr".equalsIgnoreCase(ucrType) ? "1" : "2");
			psInsertLog.setInt(5, feedbackUtil.getErrorNum());
			psInsertLog.setString(6, timeFormat.format(startDate));
			psInsertLog.setString(7, timeFormat.format(endDate));
			psInsertLog.executeUpdate();
		} catch (Exception e) {
			throw new ECRException("记录反馈日志时出现异常：", e);
		}
	}

	/**
	 * 读取反馈文件内容
	 * 
	 * @param fileName
	 *            文件名称
	 * @return 返回的反馈报文列表
	 * @throws ECRException
	 */
	private List<String> readFile(String fileName) throws ECRException {
		try {
			// Only CRLF separates lines, so a file using bare LF is treated as one line.
			String[] file = fileProcessHandler.fileToString(fileName, "UTF-8").split(
					"\r\n");
			List<String> listEle = new ArrayList<String>();
			for (String s : file) {
				if (s != null && !s.trim().equals("")) {
					// A line starting with "a" or "A" counts as a header and is parsed
					// immediately; the other lines are returned in file order.
					if (s.toUpperCase().startsWith("A")) {
						handleHead(s);
					} else {
						listEle.add(s);
					}
				} else {
					ARE.getLog().info("当前行为空，将被忽略...");
				}
			}
			return listEle;
		} catch (Exception e) {
			throw new ECRException("读取反馈文件时出现异常：", e);
		}
	}

	/**
	 * 处理反馈报文体
	 * 
	 * @param xml
	 *            一个FbInf节点数据
	 * @throws ECRException
	 */
	private void handleBody(String xml) throws ECRException {
		try {
			// 特有节点信息，错误位置
			String errPos = null;

			// 特有节点信息，错误记录数
			String errNum = null;
			// 记录所有错误信息段
			List<Node> fbErrNum = new ArrayList<Node>();
			// getFbInf reparses the record and returns its first FbInf element.
			Element element = (Element) getFbInf(xml);
			// "*" returns all descendants in document order, so ErrInf elements at any depth are
			// collected, and the last ErrRecId or FbErrNum found wins.
			NodeList fbInf = element.getElementsByTagName("*");
			for (int i = 0; i < fbInf.getLength(); i++) {
				Node node = fbInf.item(i);
				if (node.getNodeName().equals("ErrInf")) {
					fbErrNum.add(node);
				} else if (node.getNodeName().equals("ErrRecId")) {
					errPos = node.getTextContent();
				} else if (node.getNodeName().equals("FbErrNum")) {
					errNum = node.getTextContent();
				}
			}
			// 记录FBB报文涉及的多条数据主键(业务主键(逻辑主键),数据库主键)或记录FBI报文涉及的多条数据主键
			StringBuffer bsSgmtKey = new StringBuffer();
			// 字符分隔符
			String separator = "@";
			// Only for flag 3 are the record's logical keys mapped to database keys, joined with
			// "@" (["K1","K2"] gives "K1@K2"), and passed on to update the session ID.
			if (feedbackUtil.getFlag() == 3) {
				// 获取数据库主键值
				List<String> logicKeysValue = getDBKey(getKeysValue(xml));

				// 拼接bsSgmtKeyValue
				boolean first = true;
				for (String value : logicKeysValue) {
					if (first) {
						bsSgmtKey.append(value);
						first = false;
					} else {
						bsSgmtKey.append(separator).append(value);
					}
				}
				// 更新SessionID
				feedbackUtil.updateSessionID(logicKeysValue);
			}
			// 遍历错误信息段
			for (Node err : fbErrNum) {
				String errAtom = null;
				String errMsg = null;
				NodeList fbError = ((Element) err).getElementsByTagName("*");
				// 获取反馈错误原子的错误码errAtom值与errMsg值
				for (int j = 0; j < fbError.getLength(); j++) {
					Node inf = fbError.item(j);
					if (inf.getNodeName().equals("FbCode")) {
						errAtom = inf.getTextContent();
					} else if (inf.getNodeName().equals("FbMsg")) {
						errMsg = inf.getTextContent();
					}
				}
				// 标记是FBB或者FBI
				boolean fbi = feedbackUtil.getFlag() == 2 ? true : false;
				// Each row takes a fresh serial through its own max query.
				psInsertFb.setString(1, getMaxSN("ECR_FEEDBACK", "FNO"));
				psInsertFb.setString(2, fbi ? "" : bsSgmtKey.toString());
				psInsertFb.setString(3, fbi ? "" : bsSgmtKey.toString());
				psInsertFb.setString(4, feedbackUtil.getSessionID());
				psInsertFb.setString(5,
						"ecr".equalsIgnoreCase(ucrType) ? "1" : "2");
				psInsertFb.setString(6, feedbackUtil.getCode());
				psInsertFb.setString(7, fbi ? "" : errPos);
				psInsertFb.setString(8, errAtom);
				psInsertFb.setString(9, feedbackUtil.getFinanceCode());
				// The occurrence date comes from the "bizDate" property, not the clock.
				psInsertFb.setString(10, ARE.getProperty("bizDate"));
				psInsertFb.setString(11, "2");
				psInsertFb.setString(12, errMsg);
				psInsertFb.setString(13, feedbackUtil.getFileName());
				psInsertFb.setString(14, fbi ? "1" : "2");
				psInsertFb.executeUpdate();
			}
		} catch (Exception e) {
			throw new ECRException("处理反馈文件体时出现异常：", e);
		}
	}

	/**
	 * 获取错误记录对应的数据库主键值
	 * 
	 * @param values
	 *            逻辑主键值
	 * @return 对应键值
	 * @throws ECRException
	 */
	private List<String> getDBKey(List<String> values) throws ECRException {
		// Runs the select that feedbackUtil builds from the logical values and reads the
		// comma-separated base-key columns from the first row, in order. No row throws, which
		// fails this record and, through handle, the whole file.
		List<String> list = new ArrayList<String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			
			//获取查询SQL语句
			String sql = feedbackUtil.getSelectSql(values);

			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();

			if (rs.next()) {
				String[] keys = feedbackUtil.getBsSgmtKey().split(",");
				for (String k : keys) {
					list.add(rs.getString(k));
				}
			} else {
				throw new ECRException("通过逻辑主键未查找到数据！");
			}
			return list;
		} catch (Exception e) {
			throw new ECRException("获取错误记录对应的数据库主键值时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}

	}

	/**
	 * 获取记录逻辑基础段主键值
	 * 
	 * @return 逻辑主键值列表
	 * @throws ECRException
	 */
	private List<String> getKeysValue(String sxml) throws ECRException {
		// The root must be "Document" and must contain an element named after the Inf. When that
		// element holds an InfRecType anywhere inside it, keys are read from it directly;
		// otherwise they are read from its first base-segment element.
		ArrayList<String> list = new ArrayList<String>();
		try {
			Inf inf = feedbackUtil.getInf();
			Element rootEle = builder.parse(new ByteArrayInputStream(sxml.getBytes("UTF-8"))).getDocumentElement();
			if (rootEle.getTagName().equals("Document")) {
				// 查找当前FB报文节点
				NodeList matract = rootEle.getElementsByTagName(inf.getName());
				if (matract.getLength() > 0) {
					// 遍历获取各个逻辑主键
					Node node = matract.item(0);
					// 常规报对照BsSgmt，简单报文直接查找InfRecType标签
					if (isSimpleReport(node)) {
						processBsSgmt(list, node);
					} else {
						NodeList bsSgmtList = ((Element) node).getElementsByTagName(inf
								.getBsSgmt().getName());
						if (bsSgmtList.getLength() > 0) {
							processBsSgmt(list, bsSgmtList.item(0));
						} else {
							throw new ECRException("找不到" + inf.getBsSgmt().getName()
									+ "节点！");
						}
					}
					return list;
				}
				throw new ECRException("找不到" + inf.getName() + "节点！");
			} else {
				throw new ECRException("找不到Document节点！");
			}
		} catch (Exception e) {
			throw new ECRException(e);
		}
	}

	// 判断是否为简单报文(没有BsSgmt节点)
	private boolean isSimpleReport(Node node) {
		// The search goes to any depth, so a nested InfRecType also counts.
		return ((Element) node).getElementsByTagName("InfRecType").getLength() > 0;
	}

	private void processBsSgmt(List<String> list, Node node)
			throws ECRException {
		// For each key field in getKeys order, the text of its first matching descendant is added;
		// a missing field throws.
		for (Field f : feedbackUtil.getKeys()) {
			NodeList bsName = ((Element) node).getElementsByTagName(f
					.getName());
			if (bsName.getLength() > 0) {
				list.add(bsName.item(0).getTextContent());
			} else {
				throw new ECRException("找不到" + f.getName() + "节点！");
			}
		}
	}

	/**
	 * 获取反馈报文中的FbInf节点
	 * 
	 * @param sxml
	 *            反馈xml文件
	 * @return FbInf节点
	 * @throws ECRException
	 */
	private Node getFbInf(String sxml) throws ECRException {
		try {
			// Returns the first FbInf in document order under a "Document" root; any other
			// structure throws.
			Element rootEle = builder.parse(new ByteArrayInputStream(sxml.getBytes("UTF-8"))).getDocumentElement();
			if (rootEle.getTagName().equals("Document")) {
				//对所有Document下的子节点进行迭代检查
				NodeList matract = rootEle.getElementsByTagName("*");
				for(int i=0;i<matract.getLength();i++){
					Node node = matract.item(i);
					if(node.getNodeName().equals("FbInf")){
						return node;
					}
				}
			}
			throw new ECRException("反馈报文的XML结构不符合规范！");
		} catch (Exception e) {
			throw new ECRException(e);
		}
	}
	/**
	 * 处理反馈文件头部信息 FBHD
	 * 
	 * @param head
	 *            反馈文件头部
	 * @throws ECRException
	 */
	private void handleHead(String head) throws ECRException {
		try {
			// The byte length uses the platform default charset and must be 72, matching the three
			// digits at indexes 1–3; a header starting "A072" passes only if it is exactly 72
			// bytes.
			int headLen = head.getBytes().length;
			if (headLen != 72) {
				throw new ECRException("文件头长度不为72位！");
			}

			int resLen = Integer.valueOf(head.substring(1, 4));
			if (headLen != resLen) {
				throw new ECRException("实际文件头长度与标识文件头长度不匹配[实际长度："
						+ headLen + "标识长度：" + resLen + "]！");
			}

			// 反馈标识
			String flag = head.substring(38, 39);
			if (flag.equals("1")) {
				feedbackUtil.setFlag(Integer.valueOf(flag));
				// 获取sessionID
				String reportFileName = head.substring(9, 38) + "0.txt";
				feedbackUtil.setSessionID(getSessionID(reportFileName));

			} else if (flag.equals("2") || flag.equals("3")) {
				String reportFileName = head.substring(9, 38) + "0.txt";
				// 获取金融机构代码及报文代码
				feedbackUtil.setFinanceCode(reportFileName.substring(0, 14));
				feedbackUtil.setCode(reportFileName.substring(22, 25));

				// 获取错误记录数
				feedbackUtil.setErrorNum(Integer.valueOf(head.substring(65, 72)));
				feedbackUtil.setFlag(Integer.valueOf(flag));
				feedbackUtil.setSessionID(getSessionID(reportFileName));
				int status = Integer.valueOf((feedbackUtil.getSessionID().substring(10,11)));
				// Passes the shared connection, "9" and the status digit from the session ID.
				feedbackUtil.initSidHandler(conn, "9", status);
			}else{
				throw new ECRException("错误的反馈标识："+flag);
			}
		} catch (Exception e) {
			// Any header failure sets flag 4, so handle fails and the file keeps its name.
			feedbackUtil.setFlag(4);
			throw new ECRException("处理文件头时出现异常：", e);
		}
	}

	/**
	 * 获取最大流水号(日期+顺序号)
	 * 
	 * @return 最大流水号
	 * @throws ECRException
	 */
	private String getMaxSN(String tableName, String snName)
			throws ECRException {
		// Serials are the current date as yyyyMMdd plus nine zero-padded digits. Because the width
		// is fixed, a string max finds today's latest, and "<today>000000041" becomes
		// "<today>000000042". With none today, it returns "<today>000000001", and it throws once
		// 999999999 is reached.
		PreparedStatement ps = null;
		ResultSet rs = null;
		// 流水号格式，后9位
		DecimalFormat deFormat = new DecimalFormat("000000000");
		try {
			// 获取当天最大流水号
			String sql = "select max(" + snName + ") from " + tableName
					+ " where " + snName + " like ?";
			ps = conn.prepareStatement(sql);
			SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd");
			String date = sd.format(new Date());
			ps.setString(1, (date + "%"));
			rs = ps.executeQuery();
			String maxSN = null;
			if (rs.next()) {
				String max = rs.getString(1);
				if (max != null) {
					int num = Integer.parseInt(max.substring(8));
					if (num == 999999999) {
						throw new ECRException("当天流水号已拿完！");
					} else {
						maxSN = date + deFormat.format(num + 1);
					}
				} else {
					// 结果集为空
					maxSN = date + "000000001";
				}
			} else {
				// 结果集为空
				maxSN = date + "000000001";
			}
			return maxSN;
		} catch (Exception e) {
			throw new ECRException("获取最大流水号时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	/**
	 * 获取sessionID
	 * 
	 * @return sessionID
	 * @throws ECRException
	 */
	private String getSessionID(String reportFileName) throws ECRException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Matches the exact report file name built from the header; with no row it throws,
			// which fails the header.
			ps = conn
					.prepareStatement("SELECT SessionID from ECR_SESSION WHERE ReportFileName=?");
			ps.setString(1, reportFileName);
			rs = ps.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			} else {
				throw new ECRException("未查询到SessionID！");
			}
		} catch (Exception e) {
			throw new ECRException("反向查询SessionID时出现异常：", e);
		} finally {
			DBManager.close(rs);
			DBManager.close(ps);
		}
	}

	private void init() throws ECRException {
		// The connection must be opened before the two inserts can be prepared on it.
		try {
			fileProcessHandler = new FileProcessHandler();
			builder = XmlFactory.newDocumentBuilder();
			conn = DBManager.getConnection();
			psInsertFb = conn.prepareStatement(sqlInsertFb);
			psInsertLog = conn.prepareStatement(sqlInsertLog);
		} catch (Exception e) {
			throw new ECRException("初始化时出现异常：", e);
		}
	}

	/**
	 * Closes both statements before the connection; after this call the instance can no longer
	 * handle files.
	 */
	public void close() {
		DBManager.close(psInsertFb);
		DBManager.close(psInsertLog);
		DBManager.close(conn);
	}

	
}

/*
 * Decides whether an aheadwill_info application needs a credit query. If it does, the code gathers
 * the image files, uploads them over SFTP to the credit platform, submits the query through
 * AutoSendImageToDSPS, and records the result in sendmail_status and aheadwill_info.
 * sendWillEmailMerge is the entry point: it validates the serial number, works out needQuery, then
 * calls prepareParams, which loads the applicant fields into instance fields. AutoSendDSPS,
 * fillToUploadFiles and updateSendMailStatus later read those fields, so prepareParams must run
 * first, and concurrent calls on one instance would share them. Images come either from ecm_page
 * document ids (isdspc "1") or from a second SFTP server, downloaded into a dated local folder
 * (isdspc "0"). Outcomes travel as "status@message" strings.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.DateTools;
import com.velvora.app.client.uti.SftpUtil;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.ei.EnvTools;
import com.velvora.impl.szpab.interfaces.instance.AutoSendImageToDSPS;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;
import com.seldetia.dspc.util.BusinessException;
import com.jcraft.jsch.ChannelSftp;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提交征信查询：上传影像到征信平台并记录发送状态
 */
public class SendWillEmailMergeService {

	/**
	 * Value pool holding the whole aheadwill_info row, read with upper-case column names;
	 * sendWillEmailMerge fills it and resets it to null only on a normal return.
	 */
	ScriptObject aheadwill = null;
	// queryorg配置信息
	private String lineid;
	/**
	 * Applicant data set by prepareParams; if the serial number matches no row, these keep
	 * whatever values they already had.
	 */
	private String applySerialNo, belongOrg, OrgName, certID, certType, customerName, reportMsg, queryOrg, bizSource,
			dispFlag, salesManager, primaryProduct, forceQueryCreditReport;
	/**
	 * Transaction saved by prepareParams; updateSendMailStatus takes no transaction argument and
	 * uses this one, so it needs prepareParams to have run.
	 */
	private Transaction Sqlca;
	/**
	 * Paths gathered by fillToUploadFiles and downloandImageFromFTP and then uploaded one by one
	 * by AutoSendDSPS.
	 */
	private List<String> toUploadFiles = new ArrayList<String>();

	/**
	 * 初始化参数
	 * 
	 * @param sqlca
	 * @param serialNo
	 */
	private void prepareParams(Transaction sqlca, String serialNo) throws Exception {
		// getorgname and getusername are database functions applied to inputorgid and
		// SALESMANAGER; their results are read back under the aliases ORGName and SALESMANAGER.
		PreparedStatement paramPs = sqlca.conn.prepareStatement("Select ai.PrimaryProduct,FORCEQUERYCREDITREPORT,ai.inputorgid "
				+ "as BELONGORG, getorgname(ai.inputorgid) as ORGName, ai.certtype, getusername(ai.SALESMANAGER) "
				+ "as SALESMANAGER, ai.lineid, ai.SerialNo,ai.CertID,ai.CustomerName,ai.Bizsource,ai.Dspcrelativeserialno,isdspc  "
				+ "from AheadWill_Info ai where ai.SerialNo = ?");
		paramPs.setString(1, serialNo);
		ResultSet rs = paramPs.executeQuery();
		// The transaction is stored before the row check, so the failure recording in
		// sendWillEmailMerge still has a connection when no row is found.
		this.Sqlca = sqlca;
		if (rs.next()) {
			// Both queryOrg (sent as QUERYORG) and lineid (the key into query_org_configure) take
			// the record's lineid column.
			queryOrg = DataConvert.toString(rs.getString("lineid"));
			lineid = queryOrg;
			applySerialNo = DataConvert.toString(rs.getString("SerialNo"));
			belongOrg = DataConvert.toString(rs.getString("BELONGORG"));
			OrgName = DataConvert.toString(rs.getString("ORGName"));
			certID = DataConvert.toString(rs.getString("CertID"));
			certType = DataConvert.toString(rs.getString("CERTTYPE"));
			customerName = DataConvert.toString(rs.getString("CustomerName"));
			forceQueryCreditReport = DataConvert.toString(rs.getString("FORCEQUERYCREDITREPORT"));
			// An empty FORCEQUERYCREDITREPORT becomes "0", the same default AutoSendDSPS applies
			// to QUERYTYPE.
			if ("".equals(forceQueryCreditReport)) {
				forceQueryCreditReport = "0";
			}
			bizSource = DataConvert.toString(rs.getString("Bizsource"));

			// 渠道为博施型分行传过来的，要做处理
			if ("BANKE".equals(bizSource)) {
				// queryString returns null when BANKE_APPOINTMENT_INFO has no matching row, so the
				// comparison with "1" fails and the channel stays BANKE.
				if ("1".equals(DataConvert.toString(queryString(sqlca, "select '1' from BANKE_APPOINTMENT_INFO b where "
						+ "b.dspcrelativeserialno = ?", DataConvert.toString(rs.getString("Dspcrelativeserialno")))))) {
					bizSource = "DSPM";
				}
			}
			dispFlag = DataConvert.toString(rs.getString("isdspc"));
			// The same appointment lookup runs for every channel; a match forces dispFlag to "0",
			// which sends fillToUploadFiles down the SFTP download branch instead of the
			// configured-page branch.
			if ("1".equals(DataConvert.toString(queryString(sqlca, "select '1' from BANKE_APPOINTMENT_INFO b where "
					+ "b.dspcrelativeserialno = ?", DataConvert.toString(rs.getString("Dspcrelativeserialno")))))) {
				dispFlag = "0";
			}

			// 客户经理及主产品
			salesManager = DataConvert.toString(rs.getString("SALESMANAGER"));
			primaryProduct = DataConvert.toString(rs.getString("PrimaryProduct"));
		}
	}

	/**
	 * Binds each argument as a string to placeholders 1 to n in order, and returns the first
	 * column of the first row, or null when there are no rows; the result set and statement are
	 * closed even when binding or reading throws.
	 */
	private static String queryString(Transaction sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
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

	/**
	 * Returns the status string from AutoSendDSPS; when no query is needed, the initial
	 * "failure@处理失败" value is returned unchanged. Every failure raised from prepareParams onward
	 * is recorded before it propagates.
	 */
	public Object sendWillEmailMerge(Transaction sqlca, String serialNo) throws Exception {
		String submitStatus = "failure@处理失败";
		// A null, empty or unknown serial number raises SM0005 before any row is read or written.
		if (serialNo == null || "".equals(serialNo)) {
			throw new BusinessException("SM0005", "邮件发送参数错误");
		}
		if (DataConvert.toInt(queryString(sqlca, "select count(1) from aheadwill_info ai where  ai.serialno = ?", serialNo)) <= 0) {
			throw new BusinessException("SM0005", "邮件发送参数错误");
		}
		// Single quotes in the serial number are doubled before it is placed inside the quoted
		// literal.
		aheadwill = InitMemoryUnit.creditASValuePool(sqlca,
				"select * from aheadwill_info where serialno = '" + serialNo.replace("'", "''") + "' ", true);

		String authorReason = DataConvert.toString((String) aheadwill.getAttribute("AUTHORREASON"));
		// AUTHORREASON为010、020、040时需要推送；
		// 050时，关联申请的授信线与当前不同且关联申请处于1000阶段时需要推送
		boolean needQuery = false;
		// needQuery starts false, so any AUTHORREASON other than 010, 020, 040 or 050 never
		// submits.
		if ("010".equals(authorReason) || "020".equals(authorReason) || "040".equals(authorReason)) {
			needQuery = true;
		}
		// For 050, the LINEID is compared with the lineid of the application in
		// RELATIVELOANSERIALNO. Equal values mean no query. Different values need a phase 1000
		// CBCreditApply task for the related application in flow_task before a query is made.
		if ("050".equals(authorReason)) {
			String relativeSerialNo = DataConvert
					.toString((String) aheadwill.getAttribute("RELATIVELOANSERIALNO"));
			if (DataConvert.toString((String) aheadwill.getAttribute("LINEID")).equals(
					DataConvert.toString(queryString(sqlca, "select lineid from aheadwill_info ai where ai.serialno = ?",
							relativeSerialNo)))) {
				needQuery = false;
			} else {
				if (DataConvert.toInt(queryString(sqlca, "select count(1) from flow_task  where OBJECTNO = ?"
						+ " and PHASENO='1000' and OBJECTTYPE='CBCreditApply'", relativeSerialNo)) > 0) {
					needQuery = true;
				}
			}
		}

		String code = DataConvert
				.toString(sqlca.getString("select code_library.itemdescribe from code_library where codeno='SendMailControl'"));
		String flag = DataConvert.toString((String) aheadwill.getAttribute("FLAG"));
		// String.contains is a substring test, so an empty FLAG matches any configured text and
		// also suppresses the query.
		if (code.contains(flag)) {
			needQuery = false;
			System.out
					.println(serialNo + "===the flag in aheadwill_info is:" + flag + " no need to send credit query email");
		}
		// Both the success and failure branches of updateSendMailStatus insert into
		// sendmail_status, so even a failed earlier attempt blocks any further submission through
		// this method.
		if (DataConvert.toInt(queryString(sqlca, "select count(1) from sendmail_status s where s.objectno = ?",
				serialNo)) > 0) {
			needQuery = false;
			System.out.println(serialNo + ":该笔申请已经提交过征信查询");
		}

		try {
			// prepareParams runs inside the try even when no query is needed, so a failure while
			// loading parameters is also recorded through updateSendMailStatus(false).
			prepareParams(sqlca, serialNo);
			if (needQuery) {
				// 自动发送影像到征信平台
				submitStatus = AutoSendDSPS(sqlca, serialNo);
				// For example, "failure@timeout" splits into ["failure", "timeout"], and the
				// second part becomes the stored message.
				String[] submitStr = submitStatus.split("@");
				if ("failure".equals(submitStr[0])) {
					reportMsg = "发送邮件失败:" + submitStr[1];
					// 发送征信查询失败，记录到sendmail_status表
					updateSendMailStatus(false);
					System.out.println("fail to send credit query email,申请编号为:" + serialNo);
				} else {
					System.out.println("succeed to send credit query email,申请编号为:" + serialNo);
				}
			} else {
				System.out.println("succeed to send credit query email,申请编号为:" + serialNo + ",AUTHORREASON:"
						+ authorReason);
			}
			// Clearing the pool here keeps the row out of later calls on this instance; the catch
			// paths leave it set.
			aheadwill = null;
			return submitStatus;
		} catch (BusinessException e) {
			reportMsg = "发送邮件失败:" + e.getMessage();
			// 发送征信查询失败，记录到sendmail_status表
			updateSendMailStatus(false);
			submitStatus = "failure@邮件发送失败";
			throw new BusinessException(e.getCode(), e.getMessage());
		} catch (Exception e) {
			reportMsg = "发送邮件失败:" + e.getMessage();
			// 发送征信查询失败，记录到sendmail_status表
			updateSendMailStatus(false);
			System.out.println("fail to send credit query email,申请编号为:" + serialNo);
			submitStatus = "failure@邮件发送失败";
			throw new BusinessException("SM0004", "发送邮件出错");
		}
	}

	/**
	 * 填充待上传征信平台的影像资料
	 * 
	 * @param sqlca
	 * @param serialNo
	 * @throws Exception
	 */
	private void fillToUploadFiles(Transaction sqlca, String serialNo) throws Exception {
		// Clearing first stops files from an earlier call on this instance from being uploaded
		// again.
		toUploadFiles.clear();
		String customerName = this.customerName, dispFlag = this.dispFlag, certID = this.certID;

		// Throws a plain Exception, which AutoSendDSPS turns into SM0001.
		if ("".equals(dispFlag) || "".equals(customerName) || "".equals(certID)) {
			System.out.println("必须项缺失----[isdspc=" + dispFlag + "]-----[customername=" + customerName
					+ "]------[certid=" + certID + "]");
			throw new Exception("必须项缺失----[isdspc=" + dispFlag + "]-----[customername=" + customerName
					+ "]------[certid=" + certID + "]");
		}
		// An isdspc value other than "1" or "0" leaves the list empty, so the submission still
		// goes ahead with an empty IMAGELIST.
		if ("1".equals(dispFlag)) {
			getDspcToUploadFiles(sqlca, serialNo);

		} else if ("0".equals(dispFlag)) {
			// Characters 0–4, 4–6 and 6–8 of the timestamp are year, month and day, giving
			// IMAGE_EXPORT_PATH/yyyy/MM/dd/serialNo/. The trailing separator lets
			// downloandImageFromFTP append file names directly.
			String strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String path = EnvTools.getProperty("IMAGE_EXPORT_PATH") + File.separator + strDate.substring(0, 4)
					+ File.separator + strDate.substring(4, 6) + File.separator + strDate.substring(6, 8)
					+ File.separator + serialNo + File.separator;
			File folder = new File(path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			getCommonToUploadFiles(sqlca, serialNo, path);
		}

	}

	/**
	 * 按授信线的影像配置获取待上传影像
	 * 
	 * @param sqlca,
	 *            serialNo
	 * @throws Exception
	 */
	private void getDspcToUploadFiles(Transaction sqlca, String serialNo) throws Exception {
		// needimage is an "@"-separated list of subtype numbers and needexportimage an
		// "@"-separated list of indexes. Each index i selects element i+1 of the list after it is
		// sorted as strings. Example: "30@10@20" sorts to ["10","20","30"], and indexes "0@1"
		// yield '20','30'.
		String lineid = this.lineid;
		// 获取分行的影像配置信息
		String needPages = queryString(sqlca, "select max(needimage) from query_org_configure   where serialno = ?",
				lineid);
		String needPagesNumber = queryString(sqlca, "select max(needexportimage) from query_org_configure   where serialno = ?",
				lineid);
		StringBuffer pages = new StringBuffer();
		if (needPages != null && !"".equals(needPages)) {
			String[] needPageNo = needPages.split("@");
			String[] needPageNumber = needPagesNumber.split("@");
			// String sort is lexicographic, so "100" sorts before "20"; the indexes refer to this
			// sorted order.
			Arrays.sort(needPageNo);
			if (needPageNo.length > 0) {
				for (int i = 0; i < needPageNumber.length; i++) {

					if (i == 0) {
						pages.append("'" + needPageNo[Integer.parseInt(needPageNumber[i]) + 1] + "'");
					} else {
						pages.append(",'" + needPageNo[Integer.parseInt(needPageNumber[i]) + 1] + "'");
					}
				}
			}
		}

		// 取上传的影像
		String subttipnos = pages.toString();
		// An empty selection yields "in (null)", which matches no rows in SQL, so no images are
		// collected.
		String sql = "select i.documentid imagepath from ecm_page i  where i.objectno = ?"
				+ " and i.typeno = '4210' and  i.subtypeno in (" + ("".equals(subttipnos) ? "null" : subttipnos) + ")";
		System.out.println(sql);
		PreparedStatement imagePs = sqlca.conn.prepareStatement(sql);
		imagePs.setString(1, serialNo);
		ResultSet imageResult = imagePs.executeQuery();

		while (imageResult.next()) {
			String localPath = imageResult.getString("IMAGEPATH");
			// The documentid value itself is later opened as a local File path by AutoSendDSPS.
			toUploadFiles.add(localPath);
		}
	}

	/**
	 * 从sftp获取普惠新版影像
	 * 
	 * @param sqlca
	 * @param serialNo
	 * @param path
	 * @throws Exception
	 */
	private void getCommonToUploadFiles(Transaction sqlca, String serialNo, String path) throws Exception {
		// 影像需下载到本地
		downloandImageFromFTP(sqlca, serialNo, path);
	}

	/**
	 * 上传影像到征信平台并提交征信查询
	 * 
	 * @throws Exception
	 */
	public String AutoSendDSPS(Transaction Sqlca, String ObjectNo) throws Exception {
		List<String> imageList = new ArrayList<String>();
		String submitStatus = "failure@处理失败";
		String ip = EnvTools.getProperty("DSPShost");
		int port = DataConvert.toInt(EnvTools.getProperty("DSPSpost"));
		String username = EnvTools.getProperty("DSPSUser"), password = EnvTools
				.getProperty("DSPSpass"), rootPath = EnvTools.getProperty("DSPSroot"), filePath = EnvTools
				.getProperty("DSPSFilePath");

		// Files go into a per-day remote folder under DSPSFilePath.
		String path = filePath + "/" + StringFunction.getToday();

		SftpUtil sftpUtil = new SftpUtil();
		ChannelSftp sftp = null;
		try {
			// A connection failure surfaces as SM0002 before any files are gathered.
			sftp = sftpUtil.connect(ip, port, username, password, rootPath);
			System.out.println("succeed to connect to DSPShost : " + ip);
		} catch (Exception e) {
			System.out.println("fail to connect to DSPShost : " + ip);
			throw new BusinessException("SM0002", "连接sftp服务器出错");
		}

		try {
			// 将影像上传到对应的文件夹中
			fillToUploadFiles(Sqlca, ObjectNo);
			for (String localPath : toUploadFiles) {
				File localFile = new File(localPath);
				sftpUtil.uploadFile(rootPath, localPath, localFile.getName(), path, sftp);
				// imageList holds the remote paths that the platform is told about, not the local
				// ones.
				imageList.add(path + File.separator + localFile.getName());
			}
		} catch (BusinessException e) {
			throw new BusinessException(e.getCode(), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("SM0001", "上传文件到征信平台出错");
		} finally {
			sftpUtil.disconnect(sftp);
		}

		// Every value comes from the fields set by prepareParams, so the map reflects the most
		// recent prepareParams call on this instance.
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("QUERYORG", queryOrg);
		paramMap.put("APPLYID", applySerialNo);
		paramMap.put("BELONGORG", belongOrg);
		paramMap.put("ORGNAME", OrgName);
		paramMap.put("CERTID", certID);
		paramMap.put("CUSTOMERNAME", customerName);
		String queryType = DataConvert.toString(forceQueryCreditReport);
		if ("".equals(queryType)) {
			queryType = "0"; // 为空时默认为0
		}
		paramMap.put("QUERYTYPE", queryType);
		paramMap.put("CHANNEL", bizSource);
		paramMap.put("ISDISP", dispFlag);
		paramMap.put("MANAGER", salesManager);
		List<Map<String, Object>> imageListToDSPS = new ArrayList<Map<String, Object>>();

		for (String str : imageList) {
			Map<String, Object> imageMap = new HashMap<String, Object>();
			// FILENAME is the last path segment of the remote path, and IMAGEPATH is the full
			// remote path.
			imageMap.put("FILENAME", new File(str).getName());
			imageMap.put("IMAGEPATH", str);
			imageListToDSPS.add(imageMap);
		}
		paramMap.put("IMAGELIST", imageListToDSPS);
		paramMap.put("CERTTYPE", certType);
		paramMap.put("PRIMARYPRODUCT", primaryProduct);
		submitStatus = new AutoSendImageToDSPS().execute(paramMap, Sqlca);
		// 处理状态
		if ("success".equals(submitStatus.split("@")[0])) {
			updateSendMailStatus(true);
		}
		return submitStatus;
	}

	/****
	 * 下载sftp影像至本地指定路径
	 * 
	 * @param sqlca
	 * @param serialNo
	 * @param path
	 * @throws Exception
	 */
	public void downloandImageFromFTP(Transaction sqlca, String serialNo, String path) throws Exception {
		SftpUtil sftp;
		try {
			sftp = new SftpUtil();
			// Connection settings are trimmed. Any error in this block, including the SM0003
			// thrown below, is caught by the outer catch, so callers only ever see SM0002.
			ChannelSftp channel = sftp.connect(EnvTools.getProperty("PENDINGLOAN_IP").trim(),
					Integer.parseInt(EnvTools.getProperty("PENDINGLOAN_PORT").trim()),
					EnvTools.getProperty("PENDINGLOAN_USERNAME").trim(), EnvTools.getProperty("PENDINGLOAN_PASSWORD")
							.trim(), EnvTools.getProperty("PENDINGLOAN_ROOT").trim());
			try {
				String docID = null;
				String fileName = null;
				PreparedStatement docPs = sqlca.conn
						.prepareStatement("select DocumentID from ecm_page where ObjectType='CBCreditApply' and ObjectNo = ?"
								+ " and TypeNo='4210' and subtypeno = '0'");
				docPs.setString(1, serialNo);
				ResultSet rs = docPs.executeQuery();
				while (rs.next()) {
					docID = DataConvert.toString(rs.getString("DocumentID")); // 获取sftp上影像完整路径
					// For example, "/img/a/p1.jpg" gives the file name "p1.jpg" and the remote
					// directory "/img/a/".
					fileName = docID.substring(docID.lastIndexOf("/") + 1);
					sftp.download(docID.replace(fileName, ""), fileName, path, fileName, channel);
					// path ends with a separator, so the local file lands inside the dated folder
					// built by fillToUploadFiles.
					toUploadFiles.add(path + fileName); // 下载至本地
				}
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
				throw new BusinessException("SM0003", "下载影像文件出错");
			} finally {
				sftp.disconnect(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new BusinessException("SM0002", "连接sftp服务器出错");
		}

	}

	/**
	 * 发送征信状态
	 * 
	 * @param sqlca
	 * @param result
	 * @throws Exception
	 */
	public void insertDB(Transaction sqlca, HashMap<String, Object> result) throws Exception {
		// Reads APPLYID, CERTTYPE, CERTID and CUSTOMERNAME from the map and writes the same
		// "submitted" records as updateSendMailStatus(true), plus an export flag on the linked
		// loan application, then commits.
		PreparedStatement ps = sqlca.conn
				.prepareStatement("insert into sendmail_status(serialno,objectno,certtype,certid,customername,ReportStatus,ReportMessage,InputDate)values(?,?,?,?,?,?,?,?)");
		ps.setString(1, DBFunction.getSerialNo("sendmail_status", "SerialNo", sqlca));
		ps.setString(2, (String) result.get("APPLYID"));
		ps.setString(3, (String) result.get("CERTTYPE"));
		ps.setString(4, (String) result.get("CERTID"));
		ps.setString(5, (String) result.get("CUSTOMERNAME"));
		ps.setString(6, "0");
		ps.setString(7, "已提交，请等待征信报告返回");
		ps.setString(8, StringFunction.getToday() + " " + StringFunction.getNow());
		String applyId = (String) result.get("APPLYID");

		// 如果是博施型的贷款申请状态修改为已上传
		String relativeSerialNo = DataConvert.toString(queryString(sqlca, " select dspcrelativeserialno from aheadwill_info where SerialNo = ?",
				applyId));
		// The linked apply_loan_info row is flagged as exported only when the application has a
		// dspcrelativeserialno.
		if (!"".equals(relativeSerialNo)) {
			String updateBizPprovalSQL = "update apply_loan_info set EXPORTFLAG='1' , EXPORTDATE='" + DateTools.getCurrentOSTime()
					+ "' where serialno in ( select dspcrelativeserialno from aheadwill_info where SerialNo = ?)";
			PreparedStatement bizPs = sqlca.conn.prepareStatement(updateBizPprovalSQL);
			bizPs.setString(1, applyId);
			bizPs.executeUpdate();
		}
		String sql = "update aheadwill_info set QueryFlag='01', sendqueryuser = 'SYSTEM', reportstatus='0' , reportmsg='提交成功' where serialno = ?";
		PreparedStatement queryFlagPs = sqlca.conn.prepareStatement(sql);
		queryFlagPs.setString(1, applyId);
		queryFlagPs.executeUpdate();
		// The "EmailDate is null" condition keeps the first send date; a repeated call leaves it
		// unchanged.
		String updateSql = "update AheadWill_Info set EmailFlag='1',EmailDate='" + StringFunction.getTodayNow()
				+ "' where SerialNo = ? and EmailDate is null";
		PreparedStatement emailPs = sqlca.conn.prepareStatement(updateSql);
		emailPs.setString(1, applyId);
		emailPs.executeUpdate();
		// The status row is inserted after the three updates, and all of them are committed
		// together.
		ps.execute();
		sqlca.conn.commit();
	}

	/**
	 * 更新sendmail_status表
	 * 
	 * @param flag
	 *            true发送成功，false发送失败
	 * @throws Exception
	 */
	private void updateSendMailStatus(boolean flag) throws Exception {
		// Uses applySerialNo and the other fields from prepareParams plus the stored Sqlca; each
		// branch commits its own writes.
		if (flag) { // 发送成功,所有表全部更新
			PreparedStatement ps = Sqlca.conn
					.prepareStatement("insert into sendmail_status(serialno,objectno,certtype,certid,customername,ReportStatus,ReportMessage,InputDate)values(?,?,?,?,?,?,?,?)");
			ps.setString(1, DBFunction.getSerialNo("sendmail_status", "SerialNo", Sqlca));
			ps.setString(2, applySerialNo);
			ps.setString(3, certType);
			ps.setString(4, certID);
			ps.setString(5, customerName);
			ps.setString(6, "0");
			ps.setString(7, "已提交，请等待征信报告返回");
			ps.setString(8, StringFunction.getToday() + " " + StringFunction.getNow());
			ps.execute();

			// Unlike insertDB, this update overwrites EmailDate on every success.
			PreparedStatement successPs = Sqlca.conn.prepareStatement("update aheadwill_info set " + "EmailFlag='1',EmailDate='" + StringFunction.getTodayNow()
					+ "', " + "QueryFlag='01', sendqueryuser = 'SYSTEM', " + "reportstatus='0' , reportmsg='提交成功' "
					+ "where serialno = ?");
			successPs.setString(1, applySerialNo);
			successPs.executeUpdate();
			Sqlca.conn.commit();

		} else { // 发送失败,只插入sendmail表
			PreparedStatement ps = Sqlca.conn
					.prepareStatement("insert into sendmail_status(serialno,objectno,certtype,certid,customername,ReportStatus,ReportMessage,InputDate)values(?,?,?,?,?,?,?,?)");
			ps.setString(1, DBFunction.getSerialNo("sendmail_status", "SerialNo", Sqlca));
			ps.setString(2, applySerialNo);
			ps.setString(3, certType);
			ps.setString(4, certID);
			ps.setString(5, customerName);
			// ReportStatus "2" marks the failure; QueryFlag is still set to '01' in
			// aheadwill_info, as on success.
			ps.setString(6, "2");
			ps.setString(7, "发送征信查询失败");
			ps.setString(8, StringFunction.getToday() + " " + StringFunction.getNow());
			ps.execute();
			// 失败信息来自异常文本，用参数绑定写入
			PreparedStatement updatePs = Sqlca.conn
					.prepareStatement("update aheadwill_info set QueryFlag='01',reportstatus='2',reportmsg=? where serialno=?");
			updatePs.setString(1, reportMsg);
			updatePs.setString(2, applySerialNo);
			updatePs.execute();
			Sqlca.conn.commit();
		}
	}

}

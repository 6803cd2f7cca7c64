/*
 * Fetches a bank response file over FTPS, parses its fixed-width records and writes each
 * transaction's actual amount and remark back to ics_pams, then checks that the total it parsed
 * matches the database total. execute drives the order: a code_library switch can end the run
 * early, initUL derives the response file name, initPara loads offsets and transfer settings,
 * getFileFromCD downloads, dealExpFile parses and updates, and checkAmtData compares. dealExpFile
 * and checkAmtData share checkAmt, which parsing adds to and the check compares against summed
 * rows. Any exception ends the run with unitStatus 2; success sets 1.
 */
package com.velvora.app.datax.gci;

import com.velvora.account.util.NumberTools;
import com.velvora.are.ARE;
import com.velvora.are.util.StringFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * ICS系统银企直联对接功能：处理返回文件
 */
public class DealWithExpFileICS extends CommonExecuteUnit {

	private int commitNum = 0;
	// 是否校验总金额及笔数
	private boolean checkOrNot = false;

	// 配置参数
	private String fileUrl = ""; // FTP文件路径
	private String sFileName = ""; // 文件名称

	// 执行的sql相关参数
	private PreparedStatement psSql;
	/**
	 * Used for records with no positive amount; unlike psSql it leaves flag unchanged, so such a
	 * row stays at '0'.
	 */
	private PreparedStatement erSql;
	private String sSql = "";

	// 定义列：银行标示、交易金额、校验码
	private String bankFlag = "SDB"; // 交易银行
	/**
	 * Each start/end pair below is a half-open character range passed to subSequence on a joined
	 * 1501-character record, so the end offset is exclusive.
	 */
	private int iBusinessStart = 0; // 流水是否成功标识起始位置
	private int iBusinessEnd = 0; // 流水是否成功标识结束位置
	private int iCheckAmtStart = 0; // 校验总金额起始位置
	private int iCheckAmtEnd = 0; // 校验总金额结束位置
	private int iAmtStart = 0; // 实际交易金额起始位置
	private int iAmtEnd = 0; // 实际交易金额结束位置
	private int iBusinessNoStart = 0; // 流水号起始位置
	private int iBusinessNoEnd = 0; // 流水号结束位置
	private int iDigestStart = 0; // 备注起始位置
	private int iDigestEnd = 0; // 备注结束位置

	private int ichkAMTStart = 0; // 校验金额起始
	private int ichkAMTEnd = 0; // 校验金额结束
	private int ichkNumberStart = 0; // 校验数量起始
	private int ichkNumberEnd = 0; // 校验数量结束

	// 涉及校验金额
	private double checkAmt = 0.0;
	/**
	 * Reset by dealExpFile, then filled by checkAmtData with the database sum of flagged rows for
	 * the deduction date.
	 */
	private double allAmt = 0.0;
	private double chkAmt = 0.0;
	private int chkNumber = 0;

	// 配置参数
	private String NASUrl1 = "";
	// 服务器IP
	private String serverIP = "10.25.34.11";
	// 服务器Port
	private int port = 2990;
	// 服务器用户名
	private String userName = "test";
	// 服务器密码
	private String psw = "test";
	private String NASUrl = "";
	// 本地保存文件路径
	private String localSaveFileUrl = "";
	// 扣款日期（无分隔符）
	private String sDate = "";

	// 返回文件执行
	public int execute() {
		try {
			// A "skip" answer from the base init returns 1 at once, without reaching
			// clearResource.
			if (super.init().equalsIgnoreCase("skip"))
				return 1;
			// 当天不发送文件，则直接结束
			String attribute1 = "";
			Statement statement = connection.createStatement();
			ResultSet rs = statement
					.executeQuery("select attribute1 from code_library cl where cl.codeno='SDBDateFile' and cl.itemno='10'");
			if (rs.next()) {
				attribute1 = rs.getString(1);
			}
			rs.close();
			statement.close();
			// attribute1 'N' marks a day with no batch sent, so there is no response to fetch and
			// the run still counts as success.
			if ("N".equals(attribute1)) {
				logger.info("===========今天无文件发送===============");
				unitStatus = 1;
				clearResource();
				return unitStatus;
			}
			logger.info("============开始初始化！===============");
			// initUL and initPara must run before getFileFromCD and dealExpFile, which build paths
			// from sFileName, sDate and the server settings.
			initUL();
			initPara();
			logger.info("============初始化完成！===============");

			/*** 2.从ftps上面取文件到ics ***/
			logger.info("============开始取文件！===============");
			getFileFromCD();
			logger.info("============取文件完成！===============");

			/*** 3.处理文件 *****/
			logger.info("============开始处理文件！===============");
			dealExpFile();
			logger.info("============文件处理完成！===============");

			/*** 4.校验数据 ***/
			logger.info("============开始校验数据！===============");
			checkAmtData();
			logger.info("============校验数据完成！===============");
			unitStatus = 1;
			clearResource();
			return unitStatus;
		} catch (Exception e) {
			logger.error(e.toString());
			e.printStackTrace();
			unitStatus = 2;
			clearResource();
			return unitStatus;
		}
	} // end of execute

	/**
	 * 初始化UL变量
	 */
	public void initUL() throws SQLException {

		Statement statement = connection.createStatement();
		/* 批扣文件名 */
		ResultSet rs = statement
				.executeQuery("select ITEMNAME from code_library cl where cl.codeno='SDBDateFile' and cl.itemno='10'");
		if (rs.next()) {
			sFileName = rs.getString(1);
		}
		rs.close();
		statement.close();
		/* 返回文件名 */
		sFileName = StringFunction.replace(sFileName, "REQ-", "RSP-");
		sFileName = StringFunction.replace(sFileName, ".chk", "");
	}

	/**
	 * 初始参数
	 * 
	 * @throws Exception
	 */
	public void initPara() throws Exception {
		NASUrl = ARE.getProperty("NASUrl");
		// deductDate without slashes, e.g. '2024/05/17' becomes '20240517'; the {$CurrentDate}
		// placeholders in both paths below are replaced with it.
		sDate = StringFunction.replace(deductDate, "/", "");
		commitNum = Integer.parseInt(getProperty("commitNum", "1"));
		/** 校验数据，总金额与发送金额是否一致 */
		ichkAMTStart = Integer.parseInt(getProperty("chkAMTStart"));
		ichkAMTEnd = Integer.parseInt(getProperty("chkAMTEnd"));
		/** 校验数据，总笔数与发送笔数是否一致 */
		ichkNumberStart = Integer.parseInt(getProperty("chkNumberStart"));
		ichkNumberEnd = Integer.parseInt(getProperty("chkNumberEnd"));
		/** 文件解析获取参数 */
		bankFlag = getProperty("bankFlag");
		iBusinessStart = Integer.parseInt(getProperty("BusinessStart"));
		iBusinessEnd = Integer.parseInt(getProperty("BusinessEnd"));

		iCheckAmtStart = Integer.parseInt(getProperty("CheckAmtStart"));
		iCheckAmtEnd = Integer.parseInt(getProperty("CheckAmtEnd"));

		iAmtStart = Integer.parseInt(getProperty("AmtStart"));
		iAmtEnd = Integer.parseInt(getProperty("AmtEnd", "1"));

		iBusinessNoStart = Integer.parseInt(getProperty("BusinessNoStart"));
		iBusinessNoEnd = Integer.parseInt(getProperty("BusinessNoEnd"));

		iDigestStart = Integer.parseInt(getProperty("DigestStart"));
		iDigestEnd = Integer.parseInt(getProperty("DigestEnd"));
		/** FTP相关 */
		fileUrl = getProperty("FileUrl");
		fileUrl = StringFunction.replace(fileUrl, "{$CurrentDate}", sDate);
		localSaveFileUrl = getProperty("LocalSaveFileUrl");
		localSaveFileUrl = StringFunction.replace(localSaveFileUrl, "{$CurrentDate}", sDate);
		serverIP = getProperty("ServerIP");
		port = Integer.parseInt(getProperty("ServerFtpsPort", "2990"));
		userName = getProperty("UserName");
		psw = getProperty("PassWord");
	}

	// 从服务器上取回返回文件
	public void getFileFromCD() throws Exception {
		FileTransmitTools macFileTE = new FileTransmitTools();
		boolean fileGetsuccess = macFileTE
				.transfer(serverIP, port, userName, psw,
						"ftps://" + serverIP + ":" + port + fileUrl + sFileName,
						NASUrl + localSaveFileUrl);
		if (fileGetsuccess) {
			logger.info("============从服务器上批扣取文件成功！===============");
		} else {
			logger.error("============【从服务器上取文件失败！】===============");
			throw new Exception("从BFTS服务器上取文件失败！");
		}
	}

	// 处理返回文件数据
	public void dealExpFile() throws Exception {
		// Two-digit year of the deduction date, e.g. '20240517' gives '24', used in every serial
		// number key.
		String deductYear = sDate.substring(2, 4);
		String sFileg = NASUrl + localSaveFileUrl + sFileName;
		File streamFile = new File(sFileg);
		if (streamFile.exists() == false) {
			throw new Exception("批扣文件不存在！");
		}
		if (checkFileIsNull(streamFile)) {
			throw new Exception("批扣文件为空文件！");
		}
		Double amt = 0.00;
		String busFlag = "";
		String digest = "";
		String serialNO = "";
		int index = 0;
		allAmt = 0.0;

		// Both updates match only rows still at flag '0', so a row already marked '1' is not
		// changed by a rerun.
		sSql = "update ics_pams  set actualamount=?,digest=?,flag='1',inputdate=? where businessserialno=? and flag='0' ";
		psSql = connection.prepareStatement(sSql);
		sSql = "update ics_pams  set actualamount=?,digest=?,inputdate=? where businessserialno=? and flag='0'";
		erSql = connection.prepareStatement(sSql);

		/*
		 * 读取文件流水
		 */
		BufferedReader bufRead0 = new BufferedReader(new InputStreamReader(new FileInputStream(sFileg), "GBK"));
		// The first line is read as GBK only to test for the four-character failure marker; a
		// first line shorter than four characters makes subSequence throw.
		String s = bufRead0.readLine();
		bufRead0.close();
		if ("交易失败".equals(s.toString().subSequence(0, 4))) {
			throw new Exception("生成的文件有问题，无法通过深发展批量管控平台校验！");
		}
		String s1 = "";
		String s2 = "";
		List<String> list = new ArrayList<String>();
		int count = 0;
		// Lines are read as UTF-8 and stitched into 1501-character records: a 601-char line seeds
		// the prefix (first 600 chars plus a space), a 1501-char line closes the record with its
		// first 900 chars and keeps its last 601 as the next prefix, and a 900-char line closes
		// the record. E.g. lines of 601, 1501 and 900 chars yield two records; any other length
		// aborts.
		BufferedReader bufRead = new BufferedReader(new InputStreamReader(new FileInputStream(sFileg), "UTF-8"));
		// 读取文件内容并存放在一个列表中
		while ((s = bufRead.readLine()) != null) {
			int strLen = s.length();
			if (strLen == 601) {
				s = s.substring(0, 600);
				s1 = s + " ";
				continue;
			}
			if (strLen == 1501) {
				s2 = s1 + (String) s.subSequence(0, 900);
				s1 = (String) s.subSequence(900, 1501);
				list.add(s2);
				continue;
			}
			if (strLen == 900) {
				s2 = s1 + s;
				list.add(s2);
				continue;
			}
			throw new Exception("返回文件有问题，请联系深发展！");
		}
		bufRead.close();
		// 在循环里设置执行更新的状态表的sql语句
		for (int i = 0; i < list.size(); i++) {
			busFlag = (String) list.get(i).subSequence(iBusinessStart, iBusinessEnd);
			// 流水成功笔数
			index++;
			digest = (String) list.get(i).subSequence(iDigestStart, iDigestEnd);
			serialNO = (String) list.get(i).subSequence(iBusinessNoStart, iBusinessNoEnd);
			if ("N".equals(busFlag)) {
				amt = 0.00;
				// The amount field holds cents, e.g. '0000012345' becomes 123.45; only 'N' records
				// add to checkAmt, all others write 0.
				amt = Double.parseDouble((String) list.get(i).subSequence(iAmtStart, iAmtEnd)) / 100.00;
				checkAmt = checkAmt + amt;
			} else {
				amt = 0.00;
			}
			// 有实际扣款金额时同时置成功标志
			PreparedStatement updateSql = amt > 0 ? psSql : erSql;
			updateSql.setDouble(1, amt);
			updateSql.setString(2, digest);
			updateSql.setString(3, deductDate);
			// Key is the fixed prefix, the two-digit year and the record's serial; no row changes
			// unless that key exists with flag '0'.
			updateSql.setString(4, "947444" + deductYear + serialNO);
			updateSql.executeUpdate();
		}
		psSql.close();
		erSql.close();
	}

	// 校验数据
	public void checkAmtData() throws Exception {
		Statement statement = connection.createStatement();
		ResultSet rs = statement
				.executeQuery("select nvl(sum(actualamount),0) as allAmt from ICS_PAMS  where FLAG='1' and inputdate='"
						+ deductDate + "'");
		if (rs.next()) {
			allAmt = rs.getDouble(1);
		}
		rs.close();
		statement.close();

		// Rounds the parsed sum to two places before an exact comparison, so a difference of one
		// cent throws and execute returns 2.
		checkAmt = NumberTools.round(checkAmt, 2);
		if(checkAmt!=allAmt){
			throw new Exception("交易金额与实际金额不相等！文件头提供金额："+checkAmt+" 文件实际交易金额："+allAmt);
		}
	}

	// 判断文件是否为空文件
	private Boolean checkFileIsNull(File streamFile) throws IOException {
		@SuppressWarnings("resource")
		BufferedReader bufRead0 = null;
		try {
			// Opens with the platform default charset; returns true only when the file has no line
			// at all, and any read error is rethrown as a bare IOException.
			bufRead0 = new BufferedReader(new InputStreamReader(new FileInputStream(streamFile)));
			String s = bufRead0.readLine();
			if (s != null) {
				return false;
			} else {
				return true;
			}
		} catch (IOException e) {
			throw new IOException();
		} finally {
			if (bufRead0 != null) {
				bufRead0.close();
			}
		}
	}

	public String turnDateFormat(String DateWithOutForm) {
		// Rebuilds 'yyyymmdd' as 'yyyy/mm/dd', e.g. '20240517' gives '2024/05/17'; the input needs
		// at least eight characters.
		String DateYear = DateWithOutForm.substring(0, 4);
		String DateMohond = DateWithOutForm.substring(4, 6);
		String DateORD = DateWithOutForm.substring(6, 8);
		return DateYear + "/" + DateMohond + "/" + DateORD;
	}
}

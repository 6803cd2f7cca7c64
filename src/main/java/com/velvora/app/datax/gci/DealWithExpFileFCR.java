/*
 * Fetches a delimited data file from a remote server, applies its data rows to a configured table
 * as batched SQL UPDATEs, compares its check row with a configured query, and reports the result
 * to FCR through an ESB notice. The isinuse flag in code_library picks one of two paths in
 * execute. The exception path takes the remote path and file name from code_library and skips the
 * status and MD5 checks. The normal path first needs FCR's status query to report a finished
 * upload, then reads the name, path and MD5 from a transaction log row and checks the MD5 after
 * download. Steps share state through fields, so exceptionIsUse must run before initPara and
 * dealExpFile before fileCheck.
 */
package com.velvora.app.datax.gci;

import com.velvora.app.datax.gci.util.FileMD5Tools;
import com.velvora.are.ARE;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ================工商导入异常处理信息============================
 * 
 *         对应数据库表code_library的编号为：DownloadFileFromFCR
 *         用于发生异常处理情况时，下载文件需要重新从服务器上拉取 内部设有标志位，可以在数据库修改标志位，然后修改相应的文件路径配置，
 *         当下载文件为空时，不报错处理，不进行校验。
 * 
 */
public class DealWithExpFileFCR extends CommonExecuteUnit {

	private String sIsDateConsole;

	private String sCreateFileDate;
	private String sFileType;

	/**
	 * Set by exceptionIsUse from isinuse; true selects the exception path in execute and makes
	 * getFileFromFCR take the path and name from code_library.
	 */
	private Boolean sIsUse; // 是否开启异常处理标志位
	private String sBFTSFilePath; // 异常处理时远程取文件路径
	private String sBFTSFileName01;
	private String sBFTSFileName02;
	/**
	 * Start empty and are overwritten from attribute4 and attribute7; initPara puts them into the
	 * {$FileCount} placeholder of FileNo, so they must be loaded first.
	 */
	private String sFileCount01 = ""; // 发送次数
	private String sFileCount02 = "";
	/**
	 * Built in initPara from the FileNo template and used as the key for the status query, the log
	 * lookup and the default file name.
	 */
	private String sFileNo; // 文件序号
	private String sFileName; // 下送文件名
	private String sMD5; // MD5值
	/**
	 * On the normal path this comes from the log row's remark column; on the exception path from
	 * attribute1. It is joined directly with sFileName.
	 */
	private String sFilePath; // 远程下送文件路径

	private String sServerIP;
	private int sServerFtpsPort;
	private String sUserName;
	private String sPassWord;
	private String sLocalSaveFileUrl;
	private String sFileMode;
	private String sSqlType;

	/**
	 * Counts every line read in dealExpFile, check rows included, so error messages give the
	 * 1-based line in the file.
	 */
	private int iLineCount = 0;

	// 分割符
	private String sSeparator;
	// 首行数据
	private String sCheckLine;

	private String sTableName;
	private String sUpdateColumns;
	private String sUpdateWhereName;
	private String sCheckSql;
	private String sSql;
	private PreparedStatement psSql;
	/**
	 * iUpdateArray[i] is the FileMode index of the i-th UpdateColumns name; a name missing from
	 * the template leaves index 0.
	 */
	private int[] iUpdateArray; // 可更新字段在文件模板中所处顺序
	private int[] iUpdateWhereArray;
	/**
	 * Rows per executeBatch, from the commitNum property with default 1; dealNum counts rows since
	 * the last flush and icount counts all rows.
	 */
	private int commitNum;
	private int dealNum = 0;
	private int icount = 0;
	private String NASUrl;

	// ESB通知 编码（成功则0000）
	private String dealCode;
	// 通知信息（失败必需明确错误信息）
	private String dealStatus;
	// 文件状态变量
	private String status_code;
	/**
	 * Filled from the first FILE_ARRAY entry in getFileStatusFromFCR and read only by
	 * dealfileStatus.
	 */
	private String notice_type;

	private String sCheckFileMode;
	private String sCheckColumns;
	/**
	 * iCheckArray[i] is the CheckFileMode index of the i-th CheckColumns name; fileCheck compares
	 * that check-line field with result column i+1.
	 */
	private int[] iCheckArray; // 校验字段在校验行模板中所处顺序

	// 时间处理
	private int iDateLocal = 0;
	/**
	 * Only "1" turns on date conversion, for the field named by RepaceDateName; iDateLocal stays 0
	 * if that name is not in FileMode.
	 */
	private String sDateIsRepace;
	private String sRepaceDateName;
	// 空文件判断标志
	private Boolean checkOrNot = true;

	/**
	 * Returns 1 when init says skip or every step succeeds, and 2 when any step throws. Both end
	 * states call clearResource.
	 */
	public int execute() {

		try {

			// 定义变量
			String ThisBeanID = init();
			if (ThisBeanID.equalsIgnoreCase("skip"))
				return 1;

			logger.info("模块参数初始化.......");
			// 获取异常处理标志位
			sIsUse = exceptionIsUse();
			initPara();
			logger.info("模块参数初始化完成！");

			// The exception path has no status query, no log lookup and no MD5 check, because the
			// name and path come from code_library and there is no MD5 to compare.
			if (sIsUse) {
				logger.info("已启用异常处理.......");
				logger.info("开始取文件.......");
				// 获取文件
				getFileFromFCR();
				logger.info("取文件结束。");

				logger.info("开始进行数据文件导入.......");
				dealExpFile();
				logger.info("数据文件导入完成。");

				// dealExpFile sets checkOrNot false when checkFileIsNull reports zero or one line,
				// so fileCheck is skipped.
				if (checkOrNot) {
					logger.info("开始文件数据校验行校验.......");
					// 文件校验行调用
					fileCheck();
					logger.info("文件数据校验行校验完成。");
				} else {
					logger.info("空文件不进行校验.......");
				}

				dealCode = "0000";
				dealStatus = "success";
				sendESBToFCR(dealCode, dealStatus);

				logger.info("发送ESB消息结束。");
				// Only this file type resets code_library afterwards; updateFlag sets isinuse to
				// '0', so the next run takes the normal path.
				if ("BIFMFBAJUP".equals(sFileType)) {
					// 将标志位置为初始值
					logger.info("将标志位置为初始值.....");
					updateFlag();
					logger.info("重置标志位置结束.....");
				}
			} else {

				logger.info("调用接口查询文件是否处理完成.......");
				// 获取文件当前状态
				getFileStatusFromFCR();
				logger.info("查询结束。");

				logger.info("判断文件状态......");
				dealfileStatus();
				logger.info("文件状态处理结束。");

				logger.info("开始判断FCR文件是否下送.......");
				// 获取ESB下送通知
				getFileESBFromFCR();
				logger.info("判断结束。");

				logger.info("开始取文件.......");
				// 获取文件
				getFileFromFCR();
				logger.info("取文件结束。");

				logger.info("开始校验文件MD5值.......");
				// 校验文件MD5值
				checkFileMD5();
				logger.info("校验结束。");

				logger.info("开始进行数据文件导入.......");
				dealExpFile();
				logger.info("数据文件导入完成。");

				if (checkOrNot) {
					logger.info("开始文件数据校验行校验.......");
					// 文件校验行调用
					fileCheck();
					logger.info("文件数据校验行校验完成。");
				} else {
					logger.info("空文件不进行校验.......");
				}

				dealCode = "0000";
				dealStatus = "success";
				sendESBToFCR(dealCode, dealStatus);

				logger.info("发送ESB消息结束。");
			}

			unitStatus = 1;
			// 模块正常结束
			clearResource();
			return unitStatus;

		} catch (Exception e) {
			logger.error(e.toString());
			e.printStackTrace();
			unitStatus = 2;
			// 模块处理失败
			clearResource();
			return unitStatus;
		}

	}

	/**
	 * ========================模块参数配置===============================
	 */
	public void initPara() throws Exception {

		// Strips the slashes from deductDate, so yyyy/MM/dd becomes yyyyMMdd.
		String sCurrentDate = StringFunction.replace(deductDate, "/", "");

		// 获取文件类型
		sFileType = getProperty("FileType");

		// 获取文件序号 0258TS19070200001
		sFileNo = getProperty("FileNo");

		// substring(2, 8) gives yyMMdd, which needs at least 8 characters after stripping.
		sFileNo = StringFunction.replace(sFileNo, "{$SixCurrentDate}", sCurrentDate.substring(2, 8));

		// Only two file types are accepted and each uses its own send count; any other type throws
		// before the connection settings are read.
		if ("BIFMFBATUP".equals(sFileType)) {
			sFileNo = StringFunction.replace(sFileNo, "{$FileCount}", sFileCount01);
		} else if ("BIFMFBAJUP".equals(sFileType)) {
			sFileNo = StringFunction.replace(sFileNo, "{$FileCount}", sFileCount02);
		} else {
			throw new Exception("文件类型配置不正确！");
		}

		// 服务器IP
		sServerIP = getProperty("ServerIP");
		// 服务器FTPS端口
		sServerFtpsPort = Integer.parseInt(getProperty("ServerFtpsPort", "0"));
		// 服务器用户名
		sUserName = getProperty("UserName");
		// 服务器用户密码
		sPassWord = getProperty("PassWord");

		// NAS路径地址
		NASUrl = ARE.getProperty("NASUrl");
		// 本地保存文件路径
		sLocalSaveFileUrl = NASUrl + getProperty("LocalSaveFileUrl");
		// 替换的数据日期
		sLocalSaveFileUrl = StringFunction.replace(sLocalSaveFileUrl, "{$CurrentDate}", sCurrentDate);

		// 文件类型(多个直接用逗号分隔)
		sFileMode = getProperty("FileMode");

		// sql语句类型(仅支持update)
		sSqlType = getProperty("SqlType");

		// 可更新字段
		sUpdateColumns = getProperty("UpdateColumns");

		// 终止条件字段
		sUpdateWhereName = getProperty("UpdateWhereName");

		// 文件中所用到的分隔符
		sSeparator = getProperty("Separator");

		// 表名
		sTableName = getProperty("TableName");

		// 检验Sql
		sCheckSql = getProperty("CheckSql");
		// The check query gets deductDate with slashes kept, while the local path gets the
		// stripped form.
		sCheckSql = StringFunction.replace(sCheckSql, "{$CurrentDate}", deductDate);

		// checkfileMode
		sCheckFileMode = getProperty("CheckFileMode");
		// checkfileModeColumns
		sCheckColumns = getProperty("CheckColumns");

		sDateIsRepace = getProperty("DateIsRepace");

		sRepaceDateName = getProperty("RepaceDateName");

	}

	/**
	 * ========================异常处理信息==============================
	 */
	public Boolean exceptionIsUse() throws Exception {

		Boolean bError = false;
		String isinuse = "";
		Boolean bExceIsuse = false;
		String attribute4 = "";

		// Reads the single settings row: attribute1 is the remote path, attribute3/4 are the name
		// and count for the first file type, attribute6/7 for the second.
		String sql = "select cl.isinuse, cl.attribute1, cl.attribute3, cl.attribute4, cl.attribute6, cl.attribute7 from code_library cl where codeno = 'DownloadFileFromFCR' and itemno = '001'";

		System.out.println(sql);

		PreparedStatement statement = connection.prepareStatement(sql);

		ResultSet resultSet = statement.executeQuery();
		if (resultSet.next()) {
			// 是/否使用异常处理
			isinuse = resultSet.getString("isinuse").trim();
			// 异常处理时默认取文件的路径
			sBFTSFilePath = resultSet.getString("attribute1").trim();

			// 异常处理时BIFMFBATUP文件名称
			sBFTSFileName01 = resultSet.getString("attribute3").trim();
			// 异常处理时BIFMFBATUP发送次数
			sFileCount01 = resultSet.getString("attribute4").trim();
			// 异常处理时BIFMFBAJUP文件名称
			sBFTSFileName02 = resultSet.getString("attribute6").trim();
			// 异常处理时BIFMFBAJUP发送次数
			sFileCount02 = resultSet.getString("attribute7").trim();
		} else {
			bError = true;
		}
		resultSet.close();
		statement.close();

		if (sFileCount01 == null || sFileCount02 == null) {
			throw new Exception("文件发送次数查询失败！");
		}

		// Only "0" or "1" are valid. Any other value, or no row at all, ends in the exception
		// below.
		if ("0".equals(isinuse)) {
			bExceIsuse = false;
			logger.info("未启用异常处理！");
		} else if ("1".equals(isinuse)) {
			bExceIsuse = true;
			logger.info("启用异常处理！");
		} else {
			bError = true;
		}

		if (bError == true)
			throw new Exception("数据库isinuse字段配置有误！");

		// {$CurrentDate} in the remote path uses today's system date as yyyyMMdd, not deductDate.
		Date d = new Date();
		SimpleDateFormat sp = new SimpleDateFormat("yyyyMMdd");
		String sReplaceDate = sp.format(d);

		sBFTSFilePath = StringFunction.replace(sBFTSFilePath, "{$CurrentDate}", sReplaceDate);

		return bExceIsuse;
	}

	/**
	 * =========================查询文件状态==========================
	 */
	public void getFileStatusFromFCR() throws Exception {

		// 发送文件状态查询通知
		FCRESBInstance eis = new FCRESBInstance();
		// Asks FCR over ESB for the status of the file identified by sFileNo.
		CompositeData cd = eis.FileStatusFromFCR(sFileNo, "FCR039");

		// 判断状态是否成功
		if (!"S".equalsIgnoreCase((String) FCRESBInstance.getValue(cd, "RET_STATUS"))) {
			throw new Exception("查询文件状态失败！");
		} else {
			Array fileArray = (Array) FCRESBInstance.getValue(cd, "FILE_ARRAY");
			CompositeData fileStruct = null;

			if (fileArray == null || fileArray.size() == 0) {
				throw new Exception("查询文件状态失败！");
			} else {
				fileStruct = fileArray.getStruct(0);
				notice_type = DataConvert.toString((String) FCRESBInstance.getValue(fileStruct, "NOTICE_TYPE")); // 通知类型
				status_code = DataConvert.toString((String) FCRESBInstance.getValue(fileStruct, "STATUS_CODE")); // 文件状态
			}
		}
	}

	/**
	 * =========================获取ESB通知==========================
	 */
	public void getFileESBFromFCR() throws Exception {
		// 依据ESB从数据库日志中取值
		Boolean nStatusPrint = false;
		String[] str = new String[2];
		String describe3 = "";

		// 数据库Transaction_log查询
		String sql = "select tl.Ret_Status, tl.describe, tl.remark from TransAction_Log tl where tl.ReceiveSystem = 'FROM_ESB' and tl.Service_Code = '11005000002@52' and tl.describe like ?";

		// Looks for an ESB receive log row whose describe contains sFileNo; only the first row is
		// read, and its Ret_Status must be "S".
		System.out.println(sql);
		PreparedStatement statement = connection.prepareStatement(sql);
		statement.setString(1, "%" + sFileNo + "%");
		ResultSet resultSet = statement.executeQuery();
		if (resultSet.next()) {
			// 立即执行成功的消息
			String describe1 = "S";
			// 是否执行成功
			String describe2 = "";

			describe2 = resultSet.getString("Ret_Status").trim();
			if (describe1.equalsIgnoreCase(describe2)) {

				// 文件路径
				sFilePath = resultSet.getString("remark");
				describe3 = resultSet.getString("describe");

				// describe格式：文件名@MD5值
				str = describe3.split("@");
				// describe holds name@MD5, so "a.txt@abc" gives name "a.txt" and MD5 "abc"; a
				// value with no "@" makes str[1] throw ArrayIndexOutOfBoundsException.
				sFileName = DataConvert.toString(str[0]);
				sMD5 = DataConvert.toString(str[1]);

				System.out.println("FCR下送文件名：" + sFileName);
				System.out.println("FCR下送文件路径：" + sFilePath);
				System.out.println("FCR下送文件MD5值：" + sMD5);

			} else {
				nStatusPrint = true;
			}
		} else {
			nStatusPrint = true;
		}

		resultSet.close();
		statement.close();

		if (nStatusPrint) {
			throw new Exception("接收FCR212文件下送通知信息失败!");
		}

	}

	/**
	 * ======================具体取工商文件动作=================================
	 * 工商仅有“文件名”和“文件序号”两部分可能与命名规则不一致状况出现，之后的部分和BFTS命名规则一致。
	 */
	public void getFileFromFCR() throws Exception {
		// 文件标志位
		int bNameFlag = 0;
		String sFileNames = "";

		// On the exception path a configured name of "0" means the default "FCR-" + sFileNo +
		// ".txt". Any type other than the first uses the second name, since initPara already
		// rejected other types.
		if (sIsUse) {
			// 文件类型判断，配置的文件名为0时使用默认名称（FCR-文件序号.txt）
			if ("BIFMFBATUP".equals(sFileType)) {
				if ("0".equals(sBFTSFileName01.trim())) {
					sFilePath = sBFTSFilePath;
					sFileName = "FCR-" + sFileNo + "." + "txt";
				} else {
					sFilePath = sBFTSFilePath;
					sFileName = sBFTSFileName01;
				}
			} else {
				if ("0".equals(sBFTSFileName02.trim())) {
					sFilePath = sBFTSFilePath;
					sFileName = "FCR-" + sFileNo + "." + "txt";
				} else {
					sFilePath = sBFTSFilePath;
					sFileName = sBFTSFileName02;
				}
			}
		}

		// 远程服务器完整文件名称
		String sSourceFilePathAndName = sFilePath + sFileName;

		System.out.println("FCR下送文件：" + sSourceFilePathAndName);
		System.out.println("本地路径：" + sLocalSaveFileUrl);

		// On failure a 0001 notice is sent before throwing, so FCR is told even though the run
		// ends with status 2.
		boolean bSuccess = FileTransmitTools.transfer(sServerIP, sServerFtpsPort, sUserName, sPassWord,
				sSourceFilePathAndName, sLocalSaveFileUrl);
		if (!bSuccess) {
			logger.error("============【从服务器上取文件失败！调用FCR217接口通知FCR！】===============");
			dealCode = "0001";
			dealStatus = "从服务器上取文件失败";
			sendESBToFCR(dealCode, dealStatus);
			throw new Exception("获取文件失败！ 本次服务退出！");
		} else {
			logger.info("============从服务器上取文件成功！===============");
		}
	}

	/**
	 * ======================校验文件MD5=================================
	 */
	public void checkFileMD5() throws Exception {
		// The local copy's MD5 is compared case-sensitively with the logged value. A mismatch
		// deletes the local file, sends a 0002 notice and throws.
		File file = new File(sLocalSaveFileUrl + sFileName);
		String md5 = FileMD5Tools.getFileMD5String(file);
		System.out.println("获取文件MD5:" + md5);
		if (!md5.equals(sMD5)) {
			logger.error("============文件校验不正确，删除文件！调用FCR217接口通知FCR！===============");
			// 文件存在删除文件
			if (file.isFile()) {
				file.delete();
			}
			dealCode = "0002";
			dealStatus = "文件校验不正确！";
			sendESBToFCR(dealCode, dealStatus);
			throw new Exception("文件校验不正确！ 本次服务退出！");
		}
	}

	/**
	 * ======================数据文件导入=================================
	 */
	public void dealExpFile() throws Exception {
		// 读取文件(通过建表导入)
		commitNum = Integer.parseInt(getProperty("commitNum", "1"));

		// 从配置文件中取文件路径
		String fileName = sLocalSaveFileUrl + sFileName;

		// FCR过来的文件编码格式统一按照UTF-8
		File file = new File(fileName);
		// A missing local file throws without sending any notice.
		if (!file.exists()) {
			throw new Exception("文件不存在！");
		} else {
			// False means the file has at least two lines; only then are the mappings, SQL and
			// statement prepared.
			if (checkFileIsNull(file) == false) {
				// 初始化对应关系
				initPsArray();
				// 创建SQL语句
				createSql();
				// 预编译
				psSql = connection.prepareStatement(sSql);
				// 编码格式
				BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				// 赋初始值
				String sLine = null;
				// String.split takes a regular expression, so a Separator such as "|" must be
				// escaped in configuration.
				while ((sLine = br.readLine()) != null) {
					iLineCount++;
					// 切割的文件行
					String[] stStrings = sLine.split(sSeparator);

					// 0为校验行，1为更新的数据，其他为异常的数据
					if ("0".equals(stStrings[0])) {
						// A leading "0" field marks the check row; if several appear, the last one
						// is kept.
						sCheckLine = sLine;
					} else if ("1".equals(stStrings[0])) {
						// Turns the configured date field from yyyyMMdd into yyyy/MM/dd before
						// binding.
						if ("1".equals(sDateIsRepace)) {
							stStrings[iDateLocal] = turnDateFormat(stStrings[iDateLocal]);
						}
						// 设置参数
						setPsSql(psSql, stStrings);
						dealNum++;
						icount++;

						// With commitNum 100 the batch runs after rows 100, 200 and so on; the
						// rest is flushed after the loop.
						if (dealNum >= commitNum) {
							// 进行批处理
							psSql.executeBatch();
							dealNum = 0;
							logger.info("已经插入" + icount + "条数据！");
						}
					} else {
						// Any other leading field aborts the import with a 0002 notice; batches
						// already executed are not undone here.
						logger.error("文件中第" + iLineCount + "行与真实的文件格式不相同！调用FCR217接口通知FCR!");
						dealCode = "0002";
						dealStatus = "文件中第" + iLineCount + "行与真实的文件格式不相同！";
						sendESBToFCR(dealCode, dealStatus);
						throw new Exception("文件中第" + iLineCount + "行与真实的文件格式不相同！");
					}
				}

				// 进行批处理
				psSql.executeBatch();

				// 关闭PreparedStatement
				psSql.close();
				logger.info("一共插入" + icount + "条数据！");
			} else {
				logger.info("该文件为空文件");
				// Turns off fileCheck in execute for zero-line and one-line files alike.
				checkOrNot = false;
			}
		}
	}

	/**
	 * ======================判断文件是否为空,并取头行=================================
	 */
	private Boolean checkFileIsNull(File file) throws IOException {

		// Returns true for an empty file or exactly one line, and stores that single line as
		// sCheckLine. It reads with the platform default charset, while dealExpFile reads UTF-8.
		BufferedReader br = null;
		Boolean flag = false;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String sLine;

			if ((sLine = br.readLine()) != null) {
				String checkNull;
				if ((checkNull = br.readLine()) == null) {
					sCheckLine = sLine;
					flag = true;
				} else {
					flag = false;
				}
			} else {
				flag = true;
			}
		} catch (IOException e) {
			throw new IOException();
		} finally {
			if (br != null) {
				br.close();
			}
		}
		return flag;
	}

	/**
	 * ======================初始化ps对应关系=================================
	 */
	public void initPsArray() throws Exception {
		// 文件模板中所有字段
		String[] stFileMode = sFileMode.split(",");

		// 初始化时间所在模板位置
		for (int i = 0; i < stFileMode.length; i++) {
			// Case-insensitive match on the untrimmed template name; the last match wins.
			if (sRepaceDateName != null && sRepaceDateName.equalsIgnoreCase(stFileMode[i])) {
				iDateLocal = i;
			}
		}

		// Any SqlType other than update, ignoring case, throws.
		if (sSqlType.equalsIgnoreCase("update")) {
			// 获取可更新列数组顺序
			// 设置需要更新的列
			String[] stUpdateColumns = sUpdateColumns.split(",");
			iUpdateArray = new int[stUpdateColumns.length];
			for (int i = 0; i < stUpdateColumns.length; i++) {
				// 找到对应字段列
				String sColumnsName = stUpdateColumns[i];
				// 在模板中的位置
				for (int j = 0; j < stFileMode.length; j++) {
					// Template names are trimmed but configured names are not. With FileMode
					// "flag,id,name" and UpdateColumns "name", iUpdateArray becomes {2}.
					if (stFileMode[j].trim().equalsIgnoreCase(sColumnsName)) {
						iUpdateArray[i] = j;
						break;
					}
				}
			}

			// 获取起始位置数组顺序
			// 设置起始位置的列
			String[] stUpdateWhereName = sUpdateWhereName.split(",");
			iUpdateWhereArray = new int[stUpdateWhereName.length];
			for (int i = 0; i < iUpdateWhereArray.length; i++) {
				// 找到对应字段列
				String sColumnsName = stUpdateWhereName[i];
				// 在模板中的位置
				for (int j = 0; j < stFileMode.length; j++) {
					if (stFileMode[j].trim().equalsIgnoreCase(sColumnsName)) {
						iUpdateWhereArray[i] = j;
						break;
					}
				}
			}
		} else {
			throw new Exception("参数SqlType没有配置或配置错误！");
		}
	}

	/**
	 * ======================创建SQL语句================================
	 */
	public void createSql() throws Exception {
		if (sSqlType.equalsIgnoreCase("update")) {
			// 获取更新字段列表
			String[] stUpdateColumns = sUpdateColumns.split(",");
			// 获取终止条件字段列表
			String[] stUpdateWhereName = sUpdateWhereName.split(",");

			// 创建sql模板
			this.sSql = " update " + sTableName + " set ";

			// 将可更新字段加入sql语句中
			for (int i = 0; i < stUpdateColumns.length; i++) {
				// With UpdateColumns "a,b", UpdateWhereName "id" and table T, this builds " update
				// T set a=?,b=? where id=?".
				sSql = sSql + stUpdateColumns[i] + "=?";
				if (i != stUpdateColumns.length - 1) {
					sSql = sSql + ",";
				}
			}

			sSql = sSql + " where ";

			// 将终止条件加入sql语句中
			for (int i = 0; i < stUpdateWhereName.length; i++) {
				sSql = sSql + stUpdateWhereName[i] + "=?";
				if (i != stUpdateWhereName.length - 1) {
					sSql = sSql + " and ";
				}
			}
		} else {
			throw new Exception("参数SqlType没有配置或配置错误！");
		}
	}

	/**
	 * ======================设置ps的参数================================
	 */
	public void setPsSql(PreparedStatement ps, String[] stStrings) throws Exception {
		if (sSqlType.equalsIgnoreCase("update")) {
			// 将可更新字段添加至sql语句中元素位置
			for (int i = 0; i < iUpdateArray.length; i++) {
				// SET values take parameters 1..n in UpdateColumns order, matching the placeholder
				// order createSql writes.
				ps.setString(i + 1, stStrings[iUpdateArray[i]].trim());
			}

			// 将终止条件字段添加至sql语句中元素位置
			for (int i = 0; i < iUpdateWhereArray.length; i++) {
				// WHERE values follow the SET values: with two update columns the first condition
				// is parameter 3.
				ps.setString(iUpdateArray.length + i + 1, stStrings[iUpdateWhereArray[i]].trim());
			}

			// 添加批处理
			ps.addBatch();
		} else {
			throw new Exception("参数SqlType没有配置或配置错误！");
		}
	}

	/**
	 * ======================校验行校验================================
	 */
	// 数据校验
	public void fileCheck() throws Exception {
		// 初始化过程
		// 创建对应检验的列
		initCheckfileModePsArray();
		// 切割校验行
		String[] stCheckLine = sCheckLine.split(sSeparator);

		System.out.println("sCheckSql:" + sCheckSql);
		// Every row the check query returns is compared. If it returns no rows, nothing is checked
		// and the method passes.
		PreparedStatement statement = connection.prepareStatement(sCheckSql);
		ResultSet resultSet = statement.executeQuery();

		while (resultSet.next()) {
			for (int i = 0; i < iCheckArray.length; i++) {
				// 获取checkline顺序
				int iColumnIndex = iCheckArray[i];
				System.out.println(resultSet.getString(i + 1) + "    " + stCheckLine[iColumnIndex]);

				// The file value is trimmed but the database value is not; the first mismatch
				// throws and names the 1-based column.
				if (!stCheckLine[iColumnIndex].trim().equals(resultSet.getString(i + 1))) {
					throw new Exception("检验第" + (i + 1) + "个参数出现错误！");
				}
			}
		}

		resultSet.close();
		statement.close();
	}

	// 初始化检验的行
	public void initCheckfileModePsArray() throws Exception {
		// The check row has its own template, separate from FileMode, because its fields differ
		// from data rows.
		String[] stCheckFileMode = sCheckFileMode.split(",");
		String[] stCheckColumns = sCheckColumns.split(",");
		iCheckArray = new int[stCheckColumns.length];
		for (int i = 0; i < stCheckColumns.length; i++) {
			// 找到对应字段列
			String sColumnsName = stCheckColumns[i];
			// 在模板中的位置
			for (int j = 0; j < stCheckFileMode.length; j++) {
				if (stCheckFileMode[j].trim().equalsIgnoreCase(sColumnsName)) {
					iCheckArray[i] = j;
					break;
				}
			}
		}
	}

	// 发送ESB消息通知FCR
	public void sendESBToFCR(String code, String sDealStatus) throws Exception {

		logger.info("发送ESB消息，通知FCR结果....");

		FCRESBInstance eis = new FCRESBInstance();
		// Codes used here are 0000 for success, 0001 for a failed download and 0002 for a bad MD5
		// or row format. A reply other than "S" throws, and on failure paths this replaces the
		// caller's own exception.
		CompositeData cd = eis.FileTransferNoticeToFCR("system", "batch", sFileName, code, sDealStatus);

		// 判断状态是否成功
		if ("S".equalsIgnoreCase(DataConvert.toString((String) FCRESBInstance.getValue(cd, "RET_STATUS")))) {
			logger.info("发送ESB消息，通知FCR结果成功！");
		} else {
			throw new Exception("发送ESB消息，通知FCR结果失败！");
		}

	}

	// 文件状态判断
	public void dealfileStatus() throws Exception {

		logger.info("文件状态：1:上传成功 2:上传失败 3:暂无此状态 4:处理中 5:处理成功 6:处理失败 13:FCR文件生成成功 14:FCR文件生成失败");
		// Statuses 2, 3, 6 and 14 need handling and 1, 4 and 5 mean wait. Only status 13 with
		// notice type S lets the run go on; anything else throws.
		if ("2".equals(status_code.trim()) || "3".equals(status_code.trim()) || "6".equals(status_code.trim())
				|| "14".equals(status_code.trim())) {
			throw new Exception("文件状态为：" + status_code + "请处理！");
		} else if ("1".equals(status_code.trim()) || "4".equals(status_code.trim()) || "5".equals(status_code.trim())) {
			throw new Exception("文件状态为：" + status_code + "请继续等待！");
		} else if ("13".equals(status_code.trim())) {
			if ("N".equalsIgnoreCase(notice_type.trim())) {
				throw new Exception("FCR文件没有上传到bfts上，请继续等待！");
			} else if ("F".equalsIgnoreCase(notice_type.trim())) {
				throw new Exception("FCR文件上传到bfts失败，请处理！");
			} else if ("S".equalsIgnoreCase(notice_type.trim())) {
				logger.info("FCR文件已经上传到BFTS！");
			} else {
				throw new Exception("FCR返回通知状态不正确！");
			}
		} else {
			throw new Exception("FCR返回文件状态不正确！");
		}
	}

	// 时间格式转换
	public String turnDateFormat(String date) {
		String replaceDate;
		// Expects at least eight characters as yyyyMMdd; a shorter value makes substring throw
		// StringIndexOutOfBoundsException.
		String yearPart = date.substring(0, 4);
		String monthPart = date.substring(4, 6);
		String dayPart = date.substring(6, 8);
		replaceDate = yearPart + "/" + monthPart + "/" + dayPart;
		return replaceDate;
	}

	// 标志位重置
	public void updateFlag() throws Exception {
		String sql = "";
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			// Puts isinuse back to '0', resets the second type's name to '0' so the default name
			// is used, and sets its send count to '01'.
			sql = "update code_library cl set cl.isinuse = '0', cl.attribute6 = '0', cl.attribute7 = '01' where codeno = 'DownloadFileFromFCR' and ITEMNO = '001'";
			System.out.println(sql);
			statement = connection.prepareStatement(sql);
			resultSet = statement.executeQuery();
		} catch (SQLException e) {
			throw new Exception("重置标志位失败，请运营手动将标志位还原为初始值！");
		} finally {
			resultSet.close();
			statement.close();
		}
	}
}

/*
 * Runs the feedback session. A static block loads a UTF-8 properties file of message texts once
 * per class load. init opens a database connection and collects the matching files from sourceDir,
 * and process passes each collected file, in order, to one FeedbackHandler. suffix and sourceDir
 * are read during init, so they have to be set before Session.start runs it.
 */
package com.velvora.app.pbc.pidr.report.feedback.session;

import com.velvora.app.pbc.pidr.common.DBManager;
import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.feedback.FeedbackHandler;
import com.velvora.are.ARE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class FeedbackSession extends Session {

	private String suffix = null;
	private String sourceDir = null;
	private String targetDir = null;
	private List<String> fileList = new ArrayList<String>();
	/**
	 * Shared by all instances and filled once by the static block. If loading fails, only an error
	 * is logged and prop stays empty, so getMsg returns its key fallback.
	 */
	private static Properties prop = new Properties();

	static {
		try {
			prop.load(new InputStreamReader(new FileInputStream(
					"etc/feedbackpro/PIDRFeedBack.properties"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ARE.getLog().error("反馈错误文件编码转码出现异常");
		} catch (FileNotFoundException e) {
			ARE.getLog().error("未读取到反馈错误文件");
		} catch (IOException e) {
			ARE.getLog().error("读取反馈错误文件出错");
		}
	}

	@Override
	protected boolean init() {
		// 获取连接
		try {
			conn = DBManager.getConnection();
		} catch (SQLException e) {
			ARE.getLog().error("获取数据库连接出现错误，请查看...", e);
			return false;
		}
		// 获取源目录的文件
		try {
			// If sourceDir does not exist or is not a directory, fileList stays empty, and process
			// then handles nothing and returns true.
			File file = new File(sourceDir);
			if (file.exists() && file.isDirectory())
				fileList = getFiles();
		} catch (PIDRException e) {
			ARE.getLog().error("扫描反馈文件时出现错误，请查看..." + e, e);
			return false;
		}
		return true;
	}

	/**
	 * Paths are gathered as a side effect inside the filter, not from the array that list returns.
	 * The suffix is compared case-insensitively, but the "analyze" exclusion is case-sensitive.
	 * With suffix ".txt", "A.TXT" is kept and "x_analyze.txt" is skipped.
	 */
	private List<String> getFiles() throws PIDRException {
		final List<String> files = new ArrayList<String>();

		File file = new File(sourceDir);
		if (!file.isDirectory()) {
			throw new PIDRException("源目录不是文件夹！");
		}
		// Each accepted name is stored as an absolute path, so the handler does not depend on the
		// working directory.
		file.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.toLowerCase(Locale.ENGLISH).endsWith(
						suffix.toLowerCase(Locale.ENGLISH))) {
					if (name.indexOf("analyze") < 0) {
						files.add(dir.getAbsolutePath() + File.separatorChar
								+ name);
						return true;
					}
				}
				return false;
			}
		});

		return files;
	}

	/**
	 * 获取消息
	 * 
	 * @param tableName
	 *            表名
	 * @param stat
	 *            校验类型
	 * @param errorKey
	 *            错误号
	 * @return 未配置时返回 表名@校验类型
	 */
	public String getMsg(String tableName, String stat, String errorKey) {
		// 拼出 表名@校验类型 的格式
		Object msg = prop.get(tableName + "@" + stat);
		// errorKey plays no part in the lookup. For tableName "T1" and stat "S" the key is "T1@S",
		// and that same text is returned when no value is configured.
		if (msg != null) {
			// Concatenating with "" turns the stored value into a String.
			return msg + "";
		}

		return tableName + "@" + stat;
	}

	@Override
	protected boolean process() throws PIDRException {
		FeedbackHandler handler = null;
		// One handler serves every file. The first file that fails (handle returns false, the file
		// keeps its name) skips the remaining files and returns false. The handler is closed on
		// every path.
		try {
			handler = new FeedbackHandler();

			for (String fileStrings : fileList) {
				if (!handler.handle(fileStrings))
					return false;
			}

		} catch (PIDRException e) {
			ARE.getLog().error("处理反馈文件时出现错误，请查看..." + e, e);
			return false;
		} finally {
			if (handler != null)
				handler.close();
		}

		return true;

	}

	@Override
	protected String getSessionType() {
		// Session.initARE writes this value into the ARE property TaskType before init runs.
		return "feedback";
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getSourceDir() {
		return sourceDir;
	}

	public void setSourceDir(String sourceDir) {
		this.sourceDir = sourceDir;
	}

	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

}

/*
 * Session that turns feedback files into report objects. init opens a database connection into the
 * inherited conn, then collects the absolute paths of files in sourceDir whose names end with
 * suffix, ignoring case. process passes each path to one FeedbackHandler and closes that handler
 * in every case. sourceDir and suffix must be set before init; a missing or non-directory source
 * leaves the list empty, so process succeeds with nothing done.
 */
package com.velvora.app.pbc.ecr.report.feedback.session;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.feedback.FeedbackHandler;
import com.velvora.app.pbc.ecr.report.message.DataProvider;
import com.velvora.app.pbc.ecr.report.sesssion.Session;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 描述： 反馈会话，用于反馈文件转报文对象的处理会话
 */
public class FeedbackSession extends Session {
	private String suffix = null;			//待处理文件扩展名
	private String sourceDir = null;		//待处理文件源目录
	/**
	 * Only stored and returned here; neither init nor process reads it.
	 */
	private String targetDir = null;		//待处理文件目标目录
	private List<String> fileList = new ArrayList<String>();
	@Deprecated
	protected DataProvider dataProvider = null;

	/**
	 * 会话初始化
	 * @return
	 */
	protected boolean init() {
		//获取数据库连接
		try {
			conn = DBManager.getConnection();
		} catch(SQLException e) {
			ARE.getLog().error("获取数据库连接出现错误，请查看...", e);
			// Without a connection the file scan is skipped and the session reports failure.
			return false;
		}
		//扫描全部反馈文件
		try {
			File dir = new File(sourceDir);
			
			if (dir.exists() && dir.isDirectory()) {
				fileList = getFiles();
			}
		} catch (Exception e) {
			ARE.getLog().error("扫描反馈文件时出现错误，请查看..." + e, e);
			return false;
		}
		
		return true;
	}
	/**
	 * 获取文件列表
	 * @return
	 * @throws ECRException
	 */
	private List<String> getFiles() throws ECRException {
		final ArrayList<String> files = new ArrayList<String>();//定义接受文件列表返回值用筛选结果对象
		File dir = new File(sourceDir);

		if (dir.isDirectory()) {
			// The filter is used for its side effect of filling files; for suffix ".XML", "a.xml"
			// is added as the directory path plus separator plus "a.xml".
			dir.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.toLowerCase().endsWith(suffix.toLowerCase())) {
						files.add(dir.getAbsolutePath() + File.separatorChar + name);
						return true;
					}

					return false;
				}
			});
		}else {
			throw new ECRException("源目录不是文件夹！");
		}
		
		return files;
	}

	/**
	 * 会话处理
	 * @return
	 * @throws ECRException
	 */
	protected boolean process() throws ECRException {
		FeedbackHandler feedbackHandler = null;
		
		try {
			// A handler that fails to construct is caught below, so the finally block must check
			// for null before closing.
			feedbackHandler = new FeedbackHandler("ecr");

			// One handler serves all files. The first file that fails (handle returns false) stops
			// the remaining ones, and process returns false.
			for (String file: fileList) {
				if (!feedbackHandler.handle(file))
					return false;
			}
		} catch (Exception e) {
			ARE.getLog().error("处理反馈文件时出现错误，请查看..." + e, e);
			return false;
		} finally {
			if (feedbackHandler != null) {
				feedbackHandler.close();
			}
		}

		return true;
	}
	/**
	 * 获取会话类型
	 * @return String
	 */
	protected String getSessionType() {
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

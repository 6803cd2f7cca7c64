/*
 * Task unit that creates the Session class named by sessionClass through its no-argument
 * constructor, copies the unit's properties onto it and starts it. The isFlag setting chooses
 * between a single run and one run per bank id read from org_info. execute maps the outcome to -1
 * for failure, 1 for success and 2 when the session returns false.
 */
package com.velvora.app.pbc.ecr.report.sesssion;

import com.velvora.app.pbc.ecr.report.ECRException;
import com.velvora.app.pbc.ecr.report.tools.Constant;
import com.velvora.app.pbc.ecr.report.tools.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SessionUnit extends ExecuteUnit {
	private String sessionClass = "";
	private Session session = null;
	private Connection conn = null;
	private String isFlag = "";

	protected boolean init() throws ECRException {
		transferUnitProperties();
		return true;
	}

	private Session createSession() throws ECRException {
		if ((getSessionClass() == null) || "".equals(getSessionClass())) {
			throw new ECRException("SessionClass属性未设置！");
		}
		Session sess = null;
		try {
			sess = (Session) Class.forName(getSessionClass()).newInstance();
		} catch (ClassNotFoundException e) {
			this.logger.error("创建Session失败!" + e);
			throw new ECRException("创建Session失败!", e);
		} catch (InstantiationException e) {
			this.logger.error("创建Session失败!" + e);
			throw new ECRException("创建Session失败!", e);
		} catch (IllegalAccessException e) {
			this.logger.error("创建Session失败!" + e);
			throw new ECRException("创建Session失败!", e);
		}
		return sess;
	}

	public final int execute() {
		ARE.getLog().info("[" + getDescribe() + "]开始运行...");
		try {
			if (!init()) {
				return -1;
			}
		} catch (ECRException e) {
			ARE.getLog().error(
					"[" + getDescribe() + "]初始化失败，请注意，程序将退出..." + e);
		}
		try {
			this.session = createSession();
		} catch (ECRException e) {
			this.logger.fatal("创建Session过程失败" + e);
			return -1;
		}
		transferObjectProperties(this.session);
		boolean result = true;
		try {
			ARE.setProperty("Is_Flag", getIsFlag());
			if (Constant.num_1.equals(getIsFlag())) {
				result = this.session.start();
			} else if (Constant.num_2.equals(getIsFlag())) {
				try {
					this.conn = DBManager.getConnection();
				} catch (SQLException e1) {
					ARE.getLog().error("获取数据库连接出现错误，请查看...", e1);
					return -1;
				}
				String sql = "Select distinct BankID as BankID from org_info where bankid is not null and OrgClass = '020'";
				// Each row sets ecr_FinanceCode, which initARE copies into FinanceCode, so every
				// bank gets its own files and session rows. result keeps only the last run's value
				// and stays true when the query returns no row.
				try {
					PreparedStatement pst = this.conn.prepareStatement(sql);
					ResultSet rs = pst.executeQuery();
					// run the session once per legal-entity bank
					while (rs.next()) {
						ARE.setProperty("ecr_FinanceCode",
								rs.getString("BankID"));
						result = this.session.start();
					}
					rs.getStatement().close();
				} catch (SQLException e) {
					e.printStackTrace();
					return -1;
				} finally {
					DBManager.close(this.conn);
				}
			} else {
				// An unrecognised flag is logged but still returns 1, because result is still
				// true.
				ARE.getLog().error("配置参数多法人标志isFlag缺失！");
			}
		} catch (ECRException e) {
			this.logger.fatal("运行Session过程失败" + e);
			return -1;
		}
		this.logger.info("[" + getDescribe() + "]运行结束...");
		return result ? 1 : 2;
	}

	public void setSessionClass(String sessionClass) {
		this.sessionClass = sessionClass;
	}

	public String getSessionClass() {
		return this.sessionClass;
	}

	public String getIsFlag() {
		return this.isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}
}

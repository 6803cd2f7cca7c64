/*
 * Runs as a task unit that creates the Session class named in sessionClass by reflection, copies
 * the unit's properties onto it and starts it. The isFlag property selects the mode. "1" runs the
 * session once; "2" runs it once for each distinct BankID of organisations with class 020, setting
 * ecr_FinanceCode before each run. execute returns -1 when setup fails or a run throws, 1 when the
 * deciding run succeeds, and 2 when it returns false.
 */
package com.velvora.app.pbc.pidr.report.sesssion;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SessionUnit extends ExecuteUnit{
	
	/**
	 * Fully qualified class name; newInstance needs an accessible no-argument constructor.
	 */
	private String sessionClass="";
	private Session session = null;
	private Connection conn = null;
	private String isFlag = ""; 
	
	protected boolean init() throws PIDRException {
		transferUnitProperties();
		return true;
	}

	private Session createSession() throws PIDRException {
		if(getSessionClass()==null||"".equals(getSessionClass()))
			throw new PIDRException("SessionClass属性未设置！");
		try {
			return (Session)Class.forName(getSessionClass()).newInstance();
		} catch (ClassNotFoundException e) {
			logger.error("创建Session失败!"+e);
			throw new PIDRException("创建Session失败!",e);
		} catch (InstantiationException e) {
			logger.error("创建Session失败!"+e);
			throw new PIDRException("创建Session失败!",e);
		} catch (IllegalAccessException e) {
			logger.error("创建Session失败!"+e);
			throw new PIDRException("创建Session失败!",e);
		}
	}

	@Override
	public final int execute() {
		ARE.getLog().info("["+getDescribe()+"]开始运行...");
		try {
			init();
		} catch (PIDRException e) {
			ARE.getLog().error("["+getDescribe()+"]初始化失败，请注意，程序将退出..."+e);
			return -1;
		}
		try {
			this.session = createSession();
		} catch (PIDRException e) {
			logger.fatal("创建Session过程失败" + e);
			return -1;
		}
		// Copied before start, so the session's settings come from this unit's configuration.
		transferObjectProperties(session);
		boolean result = true;
		try {
			// Published so sessions can read the selected mode through ARE.
			ARE.setProperty("Is_Flag",getIsFlag());
			
			//根据法人标志运行生成
			if("1".equals(getIsFlag())){
			result = this.session.start();
			}else if("2".equals(getIsFlag())){
				try {
					conn = DBManager.getConnection();
				} catch (SQLException e1) {
					ARE.getLog().error("获取数据库连接出现错误，请查看...", e1);
					return -1;
				}
				String sql = "Select distinct BankID as BankID from org_info where bankid is not null and OrgClass = '020'";
				ResultSet resultSet = null;
				try {
					resultSet = conn.prepareStatement(sql).executeQuery();
					// result is overwritten on each pass, so the last bank's outcome decides the
					// return value; with no rows it stays true.
					while(resultSet.next()){
						ARE.setProperty("ecr_FinanceCode",resultSet.getString("BankID"));
						result = this.session.start();
					}
					resultSet.getStatement().close();
				} catch (SQLException e) {
					ARE.getLog().error(e);
					result = false;
				} finally{
					DBManager.close(conn);
				}
			}else{
				// No session runs here, and because result stays true, execute still returns 1.
				ARE.getLog().error("配置参数多法人标志isFlag缺失！");
			}
		} catch (PIDRException e) {
			logger.fatal("运行Session过程失败" + e);
			return -1;
		}
		logger.info("["+getDescribe()+"]运行结束...");
		if(result)
			return 1;
		return 2;
	}
	
	public void setSessionClass(String sessionClass) {
		this.sessionClass = sessionClass;
	}

	public String getSessionClass() {
		return sessionClass;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

}

/*
 * Flags enterprise credit-agreement segments for re-reporting when a related segment has changed.
 * execute opens a connection with auto-commit off in init, runs updateRecordflag, and closes
 * everything in clearResource, returning 1 after a commit or 2 after a rollback. updateRecordflag
 * runs four UPDATEs in a fixed order: co-obligor changes flag limit rows, flagged limit rows then
 * flag base rows of expired or active contracts, and flagged base rows in turn flag limit rows. A
 * single commit covers all four.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 对企业授信协议各信息段的修改状态变更进行反向更新
 * 1.授信到期失效，更新企业授信协议基础段
 * 2.授信开始后未到期失效，更新企业授信协议基础段
 * 3.基础段发生变化，更新额度信息段
 * 4.共同受信人信息段发生变化，更新额度信息段
 */
public class SyncOrgCredRecordflag extends ExecuteUnit {
	
	protected Log logger;  // 日志
	
	protected Connection conn = null; // 数据库连接 
	            
	protected PreparedStatement statement1 = null;// 基础信息表是 授信到期失效时对于变化数据的更新	
	protected PreparedStatement statement2 = null;// 基础信息表是 未到期失效时对于变化数据的更新	
	protected PreparedStatement statement3 = null;// 额度表是 基础段发生变化时对于变化数据的更新
	protected PreparedStatement statement4 = null;// 共同受信人信息段变化，额度信息段未变化时对于变化数据的更新	
	
	/**
	 * 初始化数据库连接
	 * @throws SQLException
	 */
	protected void init() throws SQLException {
		logger = ARE.getLog();
		
		try{
			conn = ARE.getDBConnection("ecr");
			// All four updates share this one transaction, so a failure in any of them lets
			// execute roll back the others.
			conn.setAutoCommit(false);
		
		} catch(SQLException e) {
			logger.error("获得数据库连接失败 ! ");
			throw e;
		}
	}

	/**
	 * Task调用
	 * @return int 返回业务执行状态，1成功，2失败
	 */
	public int execute() {
		try{
			init();
			logger.info("开始更新企业授信协议段标志...");
			updateRecordflag();
			logger.info("更新企业授信协议段标志成功 ");
		}catch(Exception e){
			if(conn != null){
				try{
					// Nothing has been committed when an exception reaches here, so every update
					// from this run is undone.
					conn.rollback();
				}catch(SQLException e2){
					logger.error(e2);
				}
			}
			logger.error("更新企业授信协议段标志失败！",e);			
			return 2;
		}finally{
			clearResource();
		}
		return 1; // 成功
	}
	
	private void updateRecordflag() throws SQLException{
		// Runs first, so that step 2 also flags the base row of a limit row that a co-obligor change sets to U.
		statement4 = conn.prepareStatement("update ECR_CREDIT_LIM set RecordFlag=?,OccurDate=?,SessionID=?  where RecordFlag =? and ContractCode in (select ContractCode from ECR_CREDIT_CERTREL where RecordFlag in (?,?))");
		statement4.setString(1, "U");
		statement4.setString(2, ARE.getProperty("bizDate"));
		statement4.setString(3, ARE.getProperty("SessionID"));
		statement4.setString(4, "R");
		statement4.setString(5, "A");
		statement4.setString(6, "U");
		int rowUpdate4 = statement4.executeUpdate();
		
		// Unlike the other three updates, this matches base rows whatever their current flag, for
		// contracts whose limit row is U and has ConStatus 2 or a ConExpDate on or before bizDate;
		// these rows get RptDateCode 20.
		String sql1 = "update ECR_CREDIT_BS set RecordFlag=?,OccurDate=?,RptDateCode=?,RptDate = ?,SessionID=?  where ContractCode in (select ContractCode from ECR_CREDIT_LIM where RecordFlag= ? and (ConStatus = ? or ConExpDate <= ?))";
		logger.debug(sql1);
		statement1 = conn.prepareStatement(sql1);	
		statement1.setString(1, "U");
		statement1.setString(2, ARE.getProperty("bizDate"));
		statement1.setString(3, "20");
		statement1.setString(4, ARE.getProperty("bizDate"));
		statement1.setString(5, ARE.getProperty("SessionID"));
		statement1.setString(6, "U");
		statement1.setString(7, "2");
		statement1.setString(8, ARE.getProperty("bizDate"));
		int rowUpdate1 = statement1.executeUpdate();
		
		// Only base rows still at R, for U limit rows with ConStatus 1, get RptDateCode 30; for
		// example, a U limit row with ConStatus 1 whose ConExpDate has passed is caught by the
		// previous update first, so its base row is already U with code 20 and is skipped here.
		statement2 = conn.prepareStatement("update ECR_CREDIT_BS set RecordFlag=?,OccurDate=?,RptDateCode=?,RptDate = ?,SessionID=?  where RecordFlag=? and ContractCode in (select ContractCode from ECR_CREDIT_LIM where RecordFlag=? and ConStatus=?)");
		statement2.setString(1, "U");
		statement2.setString(2, ARE.getProperty("bizDate"));
		statement2.setString(3, "30");
		statement2.setString(4, ARE.getProperty("bizDate"));
		statement2.setString(5, ARE.getProperty("SessionID"));
		statement2.setString(6, "R");
		statement2.setString(7, "U");
		statement2.setString(8, "1");		
		int rowUpdate2 = statement2.executeUpdate();
		
		// Runs after both base updates, so limit rows of any base row at A or U are flagged, but
		// only those still at R; the limit rows that drove the base updates were already U.
		statement3 = conn.prepareStatement("update ECR_CREDIT_LIM set RecordFlag=?,OccurDate=?,SessionID=?  where RecordFlag =? and ContractCode in (select ContractCode from ECR_CREDIT_BS where RecordFlag in (?,?))");
		statement3.setString(1, "U");
		statement3.setString(2, ARE.getProperty("bizDate"));
		statement3.setString(3, ARE.getProperty("SessionID"));
		statement3.setString(4, "R");
		statement3.setString(5, "A");
		statement3.setString(6, "U");
		int rowUpdate3 = statement3.executeUpdate();
		
		
		
		// Commits before the counts are logged, so the trace lines below report committed work.
		conn.commit();
		
		logger.trace("授信到期失效更新企业授信协议信息基础段的条数："+rowUpdate1);
		logger.trace("授信开始后未到期失效更新企业授信协议信息基础段的条数："+rowUpdate2);
		logger.trace("基础段发生变化更新额度信息段的条数："+rowUpdate3);
		logger.trace("共同受信人信息段发生变化更新额度信息段的条数："+rowUpdate4);
		
	
	}
	/**
	 * 关闭语句和连接
	 */
	private void clearResource() {
		//<--释放statements 
		if(statement1 != null){
			try{
				statement1.close();
				statement1=null;
			}catch(SQLException e){
				logger.debug("关闭statement1出错",e );
			}
		}
		
		if(statement2 != null){
			try{
				statement2.close();
				statement2=null;
			}catch(SQLException e){
				logger.debug("关闭statement2出错",e );
			}
		}		
		
		if(statement3 != null){
			try{
				statement3.close();
				statement3=null;
			}catch(SQLException e){
				logger.debug("关闭statement3出错",e );
			}
		}
		
		if(statement4 != null){
			try{
				statement4.close();
				statement4=null;
			}catch(SQLException e){
				logger.debug("关闭statement4出错",e );
			}
		}
		
		//释放连接-->
		if(conn!=null) {
			try{
				conn.close();
				conn = null;
			}catch(SQLException e){
				logger.debug(e);
			}
		}
	}
}

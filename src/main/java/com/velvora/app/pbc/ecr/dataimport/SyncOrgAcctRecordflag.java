/*
 * Flags enterprise loan-account segments for re-reporting when a related segment has changed.
 * execute opens one connection with auto-commit off through init, runs updateRecordflag, and
 * releases resources in clearResource in every case; any exception rolls back and yields 2,
 * otherwise 1. updateRecordflag runs up to nine UPDATEs in a fixed order on that shared
 * connection: five carry child-table changes into ECR_ACCT_BS, and four then update the repayment,
 * base-info, co-obligor and collateral tables. Each UPDATE turns rows flagged R into U and stamps
 * OccurDate with the bizDate property, and a single commit applies them together.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.app.pbc.ecr.common.Tools;
import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 对企业借贷账户各信息段的修改状态变更进行反向更新
 * 1.特定交易段变化，更新基础段
 * 2.还款表现信息段变化，更新基础段
 * 3.业务日期为月底时，逾期且本月未报送的D1/R4账户更新基础段
 * 4.相关还款责任人变化，更新基础段
 * 5.抵质押变化，更新基础段
 * 6.基础段变化，更新还款表现信息段
 * 7.分次放款的D1账户，更新基本信息段
 * 8.更新相关还款责任人信息段
 * 9.更新抵质押信息段
 */
public class SyncOrgAcctRecordflag extends ExecuteUnit {
	
	protected Log logger;  // 日志
	
	/**
	 * Shared by all methods: init opens it, updateRecordflag commits on it, execute rolls it back
	 * on failure, and clearResource closes it and resets it to null.
	 */
	protected Connection conn = null; // 数据库连接 
	            
	/**
	 * The statements are fields rather than locals so clearResource can close whichever were
	 * prepared; any left null, such as statement3 on a day that is not month end, is skipped
	 * there.
	 */
	protected PreparedStatement statement1 = null;// 基础信息表是 特定交易 发生变化时对于变化数据的更新	
	protected PreparedStatement statement2 = null;// 基础信息表是 还款表现信息 发生变化时对于变化数据的更新	
	protected PreparedStatement statement3 = null;// 基础信息表是 月底逾期且本月未报送的D1/R4账户 的更新	
	protected PreparedStatement statement4 = null;// 基础信息表是 相关还款责任人 发生变化时对于变化数据的更新
	protected PreparedStatement statement5 = null;// 基础信息表是 相关抵质押信息 发生变化时对于变化数据的更新		
	protected PreparedStatement statement6 = null;// 基础信息表是 基础信息 发生变化时还款表现信息对于变化数据的更新	
	protected PreparedStatement statement7 = null;// 基本信息段 分次放款D1账户在31报告时点的更新	
	protected PreparedStatement statement8 = null;// 企业信息相关还款责任人信息段
	protected PreparedStatement statement9 = null;// 企业信息抵质押相关信息段
	/**
	 * 初始化数据库连接
	 * @throws SQLException
	 */
	protected void init() throws SQLException {
		logger = ARE.getLog();
		
		try{
			conn = ARE.getDBConnection("ecr");
			// With auto-commit off, the updates form one transaction: either the commit at the end
			// of updateRecordflag applies all of them, or execute rolls all of them back.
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
			logger.info("开始更新企业借贷账户基础段标志...");
			updateRecordflag();
			logger.info("更新企业借贷账户基础段标志成功 ");
		}catch(Exception e){
			if(conn != null){
				try{
					// Undoes any updates already executed in this run, since none are committed
					// before an exception reaches here.
					conn.rollback();
				}catch(SQLException e2){
					logger.error(e2);
				}
			}
			logger.error("更新企业借贷账户基础段标志失败！",e);			
			return 2;
		}finally{
			// Runs after both commit and rollback, so statements and connection are closed even
			// when 2 is returned.
			clearResource();
		}
		return 1; // 成功
	}
	
	private void updateRecordflag() throws SQLException{
		// A base row is flagged when any special-transaction row of its account is U or A; only
		// base rows still at R are touched, so rows already at U or A keep their dates and
		// SessionID.
		statement1 = conn.prepareStatement("update ECR_ACCT_BS set RecordFlag=?,OccurDate=?,RptDate = ?,SessionID=? where RecordFlag=?  and AcctCode in (select AcctCode from ECR_ACCT_SPECTRSTDSPN where RecordFlag=? or RecordFlag=?)");
		statement1.setString(1, "U");
		statement1.setString(2, ARE.getProperty("bizDate"));
		statement1.setString(3, ARE.getProperty("bizDate"));
		statement1.setString(4, ARE.getProperty("SessionID"));
		statement1.setString(5, "R");
		statement1.setString(6, "U");
		statement1.setString(7, "A");			
		int rowUpdate1 = statement1.executeUpdate();
		logger.trace("特定交易段发生变化变化，反向更新基础段的条数："+rowUpdate1);
		
		// Same pattern as the first update, but driven only by repayment-performance rows at U.
		statement2 = conn.prepareStatement("update ECR_ACCT_BS set RecordFlag=?,OccurDate=?,RptDate = ?,SessionID=? where RecordFlag=?  and AcctCode in (select AcctCode from ECR_ACCT_ACTLBLTY where RecordFlag=?)");
		statement2.setString(1, "U");
		statement2.setString(2, ARE.getProperty("bizDate"));
		statement2.setString(3, ARE.getProperty("bizDate"));
		statement2.setString(4, ARE.getProperty("SessionID"));
		statement2.setString(5, "R");
		statement2.setString(6, "U");
		int rowUpdate2 = statement2.executeUpdate();
		logger.trace("还款表现信息段发生变化，反向更新基础段的条数："+rowUpdate2);
		
		// Runs only when Tools.isLastDayOfMonth accepts bizDate; on other days statement3 stays
		// null.
		if(Tools.isLastDayOfMonth(ARE.getProperty("bizDate"))){
		//本月月底没有报送过且账户状态为逾期的D1/R4账户，更新账户基础段标志
		statement3 = conn.prepareStatement("update ECR_ACCT_BS set RecordFlag=?,OccurDate=?,RptDate = ?,RptDateCode=?,SessionID=? where RecordFlag=?  and AcctCode in (select EAA.AcctCode from ECR_ACCT_ACTLBLTY EAA,ECR_ACCOUNTINFO EA "+ 
											  "\twhere EAA.AcctCode = EA.AcctCode "+
											  "\tand EAA.RecordFlag=? and EA.AcctStatus =? "+
											  "\tand EA.AcctType in('D1','R4') and substr(EAA.OccurDate,1,7) <> ?)");
		statement3.setString(1, "U");
		statement3.setString(2, ARE.getProperty("bizDate"));
		statement3.setString(3, ARE.getProperty("bizDate"));
		statement3.setString(4, "49");
		statement3.setString(5, ARE.getProperty("SessionID"));
		statement3.setString(6, "R");
		statement3.setString(7, "R");
		statement3.setString(8, "2");
		statement3.setString(9, ARE.getProperty("thisMonth"));
		int rowUpdate3 = statement3.executeUpdate();
		logger.trace("本月月底没有报送过且账户状态为逾期的D1/R4账户,还款表现信息段未发生变化，反向更新基础段的条数："+rowUpdate3);
		}
		
		// Any co-obligor row of the account at U or A flags its base row, also with RptDateCode
		// 49.
		statement4 = conn.prepareStatement("update ECR_ACCT_BS set RecordFlag=?,OccurDate=?,RptDate = ?,RptDateCode=?,SessionID=? where RecordFlag=?  and AcctCode in (select EAR.AcctCode from ECR_ACCT_RLTREPYMT EAR "+ 
									 "where  EAR.RecordFlag=? or EAR.RecordFlag=?)");
		statement4.setString(1, "U");
		statement4.setString(2, ARE.getProperty("bizDate"));
		statement4.setString(3, ARE.getProperty("bizDate"));
		statement4.setString(4, "49");
		statement4.setString(5, ARE.getProperty("SessionID"));
		statement4.setString(6, "R");
		statement4.setString(7, "U");
		statement4.setString(8, "A");
		int rowUpdate4 = statement4.executeUpdate();
		logger.trace("相关还款责任人变化，基础段未更新，反向更新基础段的条数："+rowUpdate4);
		
		statement5 = conn.prepareStatement("update ECR_ACCT_BS set RecordFlag=?,OccurDate=?,RptDate = ?,RptDateCode=?,SessionID=? where RecordFlag=?  and AcctCode in (select EAM.AcctCode from ECR_ACCT_MOTGACTRCT EAM "+ 
				 "where EAM.RecordFlag=? or EAM.RecordFlag=?)");
		statement5.setString(1, "U");
		statement5.setString(2, ARE.getProperty("bizDate"));
		statement5.setString(3, ARE.getProperty("bizDate"));
		statement5.setString(4, "49");
		statement5.setString(5, ARE.getProperty("SessionID"));
		statement5.setString(6, "R");
		statement5.setString(7, "U");
		statement5.setString(8, "A");
		int rowUpdate5 = statement5.executeUpdate();
		logger.trace("抵质押变化，基础段未更新，反向更新基础段的条数："+rowUpdate5);
		
		// Must run after the five base-segment updates so it also catches the base rows they just
		// set to U; the repayment row of each such account is flagged without touching RptDate or
		// RptDateCode.
		statement6 = conn.prepareStatement("update ECR_ACCT_ACTLBLTY set RecordFlag=?,OccurDate=?,SessionID=? "+ 
				 "where RecordFlag=?  and AcctCode in (select AcctCode from ECR_ACCT_BS where RecordFlag=?)");
		statement6.setString(1, "U");
		statement6.setString(2, ARE.getProperty("bizDate"));
		statement6.setString(3, ARE.getProperty("SessionID"));
		statement6.setString(4, "R");
		statement6.setString(5, "U");
		int rowUpdate6 = statement6.executeUpdate();
		logger.trace("基础段发生变化更新，还款表现信息段未发生变化，反向更新还款表现信息表的条数："+rowUpdate6);
		
		// Driven by ECR_ACCOUNTINFO rather than a segment table: D1 accounts flagged A or U with
		// Flag 2 and RptDateCode 31 have their base-info row set to U, and SessionID is not
		// written here.
		statement7 = conn.prepareStatement("update ECR_ACCT_BSINF set RecordFlag=?,OccurDate=?  where RecordFlag=?  and AcctCode in (select AcctCode from ECR_ACCOUNTINFO where RecordFlag in ('A','U') AND AcctType ='D1' AND Flag ='2' and  RptDateCode = '31')");
		statement7.setString(1, "U");
		statement7.setString(2, ARE.getProperty("bizDate"));
		statement7.setString(3, "R");
		int rowUpdate7 = statement7.executeUpdate();
		logger.trace("分次放款、且使用统一的D1账户管理的情况，在31-开户后放款时点反向更新基本信息段表的条数："+rowUpdate7);
		
		//更新企业信息相关还款责任人信息段标志
		statement8 = conn.prepareStatement("UPDATE ECR_ACCT_RLTREPYMT "+
										   " SET RecordFlag=?,OccurDate=? "+
										   "WHERE RecordFlag=? AND EffStatus = '1' "+
										   "AND AcctCode IN (SELECT AcctCode FROM (SELECT AcctCode FROM ECR_ACCT_RLTREPYMT WHERE RecordFlag IN (?,?)) A)");
		statement8.setString(1, "U");
		statement8.setString(2, ARE.getProperty("bizDate"));
		statement8.setString(3, "R");
		statement8.setString(4, "A");
		statement8.setString(5, "U");
		int rowUpdate8 = statement8.executeUpdate();
		logger.trace("更新企业信息相关还款责任人段标志的条数："+rowUpdate8);
		
		//更新企业信息抵质押信息段标志
		statement9 = conn.prepareStatement("UPDATE ECR_ACCT_MOTGACTRCT "+
				   					   " SET RecordFlag=?,OccurDate=? "+
				   					   "WHERE RecordFlag=? AND EffStatus = '1' "+
				   					   "AND AcctCode IN (SELECT AcctCode FROM (SELECT AcctCode FROM ECR_ACCT_MOTGACTRCT WHERE RecordFlag IN (?,?)) A)");
		statement9.setString(1, "U");
		statement9.setString(2, ARE.getProperty("bizDate"));
		statement9.setString(3, "R");
		statement9.setString(4, "A");
		statement9.setString(5, "U");
		int rowUpdate9 = statement9.executeUpdate();
		logger.trace("更新企业信息抵质押信息段标志的条数："+rowUpdate9);

		// The only commit; the trace counts logged above refer to work that is not yet committed
		// if this call throws.
		conn.commit();
		
	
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
		
		if(statement5 != null){
			try{
				statement5.close();
				statement5=null;
			}catch(SQLException e){
				logger.debug("关闭statement5出错",e );
			}
		}
		
		if(statement6 != null){
			try{
				statement6.close();
				statement6=null;
			}catch(SQLException e){
				logger.debug("关闭statement6出错",e );
			}
		}
		
		if(statement7 != null){
			try{
				statement7.close();
				statement7=null;
			}catch(SQLException e){
				logger.debug("关闭statement7出错",e );
			}
		}
		
		if(statement8 != null){
			try{
				statement8.close();
				statement8 = null;
			}catch(SQLException e){
				logger.debug("关闭statement8出错",e );
			}
		}
		
		if(statement9 != null){
			try{
				statement9.close();
				statement9 = null;
			}catch(SQLException e){
				logger.debug("关闭statement9出错",e );
			}
		}
		
		//释放连接-->
		if(conn!=null) {
			try{
				// Closed after all statements; resetting the field to null keeps this instance
				// from reusing a closed connection.
				conn.close();
				conn = null;
			}catch(SQLException e){
				logger.debug(e);
			}
		}
	}
}

/*
 * Rewrites the org code 70001 on business duebill, contract and putout rows to specific org codes,
 * then fills missing contract ArtificialNo values from their putouts. execute opens the connection
 * named by the "database" property, prepares four updates and runs them in a fixed order. The
 * contract and putout updates copy org columns that the duebill update has just rewritten. It
 * returns 1 on success and 2 on any SQL failure. After the connection is obtained, every path goes
 * through closeAll, which releases the statements and the connection.
 */
package com.velvora.app.datax.gci.extunits;

import com.velvora.are.ARE;
import com.velvora.are.log.Log;
import com.velvora.are.task.ExecuteUnit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 温州地方规范扩展。
 * 1、将金融机构码能获取到的放上去
 *
 */
public class LocalUnit_WenZhou extends ExecuteUnit{
	protected String database;
	protected java.sql.Connection connection;
	protected final static String PROPERTY_DATABASE = "database";
	protected Log logger;
	//新增SQL 
	private String sqlUpdateBusiness_Duebill_Orgid = "";
	private String sqlUpdateBusiness_Contract_Orgid = "";
	private String sqlUpdateBusiness_Putout_Orgid = "";
	private String sqlUpdateBusiness_Contract_ArtificialNo = "";
	//定义新增执行语句
	private PreparedStatement psUpdateBusiness_Duebill_Orgid = null;
	private PreparedStatement psUpdateBusiness_Contract_Orgid = null;
	private PreparedStatement psUpdateBusiness_Putout_Orgid = null;
	private PreparedStatement psUpdateBusiness_Contract_ArtificialNo = null;
	
	public int execute(){
		logger = ARE.getLog();

		//获得传入目标数据库名称
		database = getProperty(PROPERTY_DATABASE);
		// An empty or missing unit property falls back to the target's property of the same name.
		if (database ==null || database.equals("")){
			database = getTarget().getProperty(PROPERTY_DATABASE);
		}
		//获得传出目标数据库connection
		try {
			connection = ARE.getDBConnection(database);
		} catch (SQLException e) {
			logger.error(e);
			// No connection exists yet, so there is nothing to close before returning.
			return 2;
		}
		//更新机构号（内部编码） Duebill: ManageOrgid  OperateOrgID  InPutOrgID 需要更新70001的机构号 
		sqlUpdateBusiness_Duebill_Orgid = "UPDATE Business_Duebill SET ManageOrgid = ( CASE WHEN ManageOrgid = '70001' AND SubjectNo like '129%' then '10803' WHEN ManageOrgid = '70001' AND SubjectNo like '130%' then '10801' else ManageOrgid end), OperateOrgID = ( CASE WHEN OperateOrgID = '70001' AND SubjectNo like '129%' then '10803' WHEN OperateOrgID = '70001' AND SubjectNo like '130%' then '10801' else OperateOrgID end), InPutOrgID = ( CASE WHEN InPutOrgID = '70001' AND SubjectNo like '129%' then '10803' WHEN InPutOrgID = '70001' AND SubjectNo like '130%' then '10801' else InPutOrgID end)";
		// Must run after the duebill update, because it copies the already rewritten org columns.
		// Matching on MfOrgID still works because that column is not changed. ROWNUM <= 1 takes
		// one duebill when several match, and a contract with none gets null org columns.
		sqlUpdateBusiness_Contract_Orgid = "UPDATE Business_Contract BC SET (BC.ManageOrgid, BC.OperateOrgID, BC.InPutOrgID) = (SELECT BD.InPutOrgID, BD.OperateOrgID, BD.InPutOrgID FROM Business_Duebill BD WHERE BD.MfOrgID = '70001' AND  BD.RelativeSerialNo2 = BC.SerialNo AND ROWNUM <= 1) WHERE BC.ManageOrgid = '70001'";
		// Same pattern as the contract update, joined on RelativeSerialNo1 and filtered on
		// OperateOrgID. A putout with no matching duebill gets null in both columns.
		sqlUpdateBusiness_Putout_Orgid = "UPDATE Business_Putout BP SET (BP.OperateOrgID, BP.InPutOrgID) = (SELECT BD.OperateOrgID, BD.InPutOrgID FROM Business_Duebill BD WHERE BD.MfOrgID = '70001' AND  BD.RelativeSerialNo1 = BP.SerialNo AND ROWNUM <= 1) WHERE BP.OperateOrgID = '70001'";
		// Runs last. A contract without a putout keeps a null ArtificialNo. If any contract has
		// more than one putout, the scalar subquery makes the whole statement fail.
		sqlUpdateBusiness_Contract_ArtificialNo = "UPDATE Business_Contract BC SET BC.ArtificialNo = (SELECT BP.SerialNo from Business_Putout BP WHERE BP.ContractSerialNo = BC.SerialNo) WHERE BC.ArtificialNo is null";
		
		try {
			psUpdateBusiness_Duebill_Orgid = connection.prepareStatement(sqlUpdateBusiness_Duebill_Orgid);
			psUpdateBusiness_Contract_Orgid = connection.prepareStatement(sqlUpdateBusiness_Contract_Orgid);
			psUpdateBusiness_Putout_Orgid = connection.prepareStatement(sqlUpdateBusiness_Putout_Orgid);
			psUpdateBusiness_Contract_ArtificialNo = connection.prepareStatement(sqlUpdateBusiness_Contract_ArtificialNo);
		} catch (SQLException e) {
			logger.error(e);
			closeAll();
			return 2;
		}
		
		try {
			logger.info("psUpdateBusiness_Duebill_Orgid");
			psUpdateBusiness_Duebill_Orgid.executeUpdate();
			// Closing and nulling each statement right after it runs lets closeAll skip it later.
			if (psUpdateBusiness_Duebill_Orgid != null ) { psUpdateBusiness_Duebill_Orgid.close(); psUpdateBusiness_Duebill_Orgid = null;};
			logger.info("psUpdateBusiness_Contract_Orgid");
			psUpdateBusiness_Contract_Orgid.executeUpdate();
			if (psUpdateBusiness_Contract_Orgid != null ) { psUpdateBusiness_Contract_Orgid.close(); psUpdateBusiness_Contract_Orgid = null;};
			logger.info("psUpdateBusiness_Putout_Orgid");
			psUpdateBusiness_Putout_Orgid.executeUpdate();
			if (psUpdateBusiness_Putout_Orgid != null ) { psUpdateBusiness_Putout_Orgid.close(); psUpdateBusiness_Putout_Orgid = null;};
			logger.info("psUpdateBusiness_Contract_ArtificialNo");
			psUpdateBusiness_Contract_ArtificialNo.executeUpdate();
			if (psUpdateBusiness_Contract_ArtificialNo != null ) { psUpdateBusiness_Contract_ArtificialNo.close(); psUpdateBusiness_Contract_ArtificialNo = null;};
		} catch (SQLException e) {
			// Updates that already ran are not undone here; whether they persist depends on the
			// connection's commit mode.
			logger.error(e);
			closeAll();
			return 2;
		}	
		closeAll();
		return 1;
	}

	/**
	 * Close failures are logged but not rethrown. Every field is nulled, so a second call does
	 * nothing.
	 */
	private void closeAll() {
		PreparedStatement[] statements = {psUpdateBusiness_Duebill_Orgid, psUpdateBusiness_Contract_Orgid, psUpdateBusiness_Putout_Orgid, psUpdateBusiness_Contract_ArtificialNo};
		for (PreparedStatement ps : statements) {
			if (ps != null) { try { ps.close(); } catch (SQLException e) { logger.error(e); } }
		}
		psUpdateBusiness_Duebill_Orgid = null;
		psUpdateBusiness_Contract_Orgid = null;
		psUpdateBusiness_Putout_Orgid = null;
		psUpdateBusiness_Contract_ArtificialNo = null;
		if (connection != null) { try { connection.close(); } catch (SQLException e) { logger.error(e); } connection = null; }
	}

}

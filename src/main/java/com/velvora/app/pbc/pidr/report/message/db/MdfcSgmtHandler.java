/*
 * Loads the stored segment that a correction segment refers to, attaches it to that correction
 * segment, and then stamps the loaded rows with the batch session id. createStatement must run
 * first. It records the correction segment, builds a template record from the record type, seeds a
 * SQLBuilder with the template's key list, and keeps the correction segment's fields in iteration
 * order. executeUpdate matches the MdfcSgmtCode value against the template's segment flags and
 * resolves a customer id from certificate type and number. It reads the main segment and, for some
 * flags, a companion segment, fills them through DataFillHandler, and updates their SessionID.
 * Every JDBC object that executeUpdate opens is closed in its finally block.
 */
package com.velvora.app.pbc.pidr.report.message.db;

import com.velvora.app.pbc.pidr.report.PIDRException;
import com.velvora.app.pbc.pidr.report.message.InfFactory;
import com.velvora.app.pbc.pidr.report.message.form.Inf;
import com.velvora.app.pbc.pidr.report.message.form.Sgmt;
import com.velvora.app.pbc.pidr.report.message.form.field.DBField;
import com.velvora.app.pbc.pidr.report.message.form.sgmt.GenNSgmt;
import com.velvora.app.pbc.pidr.report.tools.DBManager;
import com.velvora.are.ARE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
  * 功能描述: 待更正报文段处理器
  */
public class MdfcSgmtHandler {
	private Connection conn = null;
	private SQLBuilder sqlBuilder = null;
	/**
	 * Comma-separated key column names taken from the template's base segment; createStatement
	 * feeds them to the SQLBuilder key condition.
	 */
	private String keyList = null;
	private PreparedStatement keyPs = null;
	/**
	 * The correction segment given to createStatement: it supplies MdfcSgmtCode and receives the
	 * loaded segments through setMdfcSgmt and setMdfcSgmt2.
	 */
	private Sgmt mdfcSgmt = null;
	/**
	 * Template record whose segments executeUpdate scans for a flag that matches the correction
	 * code.
	 */
	private Inf keyInf = null;
	/**
	 * Read by position in executeUpdate (indexes 1, 3 and 4), so it needs at least five fields in
	 * the segment's key order.
	 */
	private List<DBField> fieldList = null;

	public MdfcSgmtHandler(Connection conn) {
		this.conn = conn;
	}

	/**
	 * 方法: 创建待更正段处理器所需的PreparedStatement
	 * 参数: infRecType->信息记录类型
	 * 参数: sgmt->待更正段
	 * 异常: Exception
	 */
	public void createStatement(String infRecType, Sgmt sgmt) throws Exception {
		mdfcSgmt = sgmt;
		try {
			// The template type keeps the first two characters and adds "0", so "A12" becomes
			// "A10". A type shorter than two characters throws, and the error is logged and
			// rethrown.
			keyInf = InfFactory.newInf(infRecType.substring(0, 2) + "0");
			keyList = keyInf.getBsSgmt().getKey();
			
			this.sqlBuilder = new SQLBuilder();
			this.sqlBuilder.init(keyList);	
			
			fieldList = new LinkedList<DBField>();
			// Field order follows the key order of the segment's map, which the positional reads
			// in executeUpdate depend on.
			Iterator<String> it = sgmt.getSgmt().keySet().iterator();

			// 添加需要用到的字段
			while (it.hasNext()) {
				String segmentTag = it.next();
				DBField field = (DBField) sgmt.getField(segmentTag);
				fieldList.add(field);
			}
		} catch (Exception e) {
			ARE.getLog().error("初始化待更正段处理器出现错误，请查看...", e);
			throw e;
		}
	}

	/**
	 * 方法: 更新并填充待更正段
	 * 参数: sessionid->批量标识
	 * 异常: Exception
	 */
	public void executeUpdate(String sessionid) throws Exception {
		// flag is set when a companion table is read and updated through ps3 and ps4; eff marks
		// the D1 case, whose companion is repeating and filtered by effStatus.
		boolean flag = false;
		boolean eff = false;			// 是否需要检验当前生效标志
		
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		PreparedStatement ps3 = null;
		PreparedStatement ps4 = null;
		PreparedStatement key = null;
		
		Sgmt tmpSgmt = null;			// 重要信息主段
		Sgmt tmpMdfcSgmt = null;		// 重要信息附段
		ResultSet rsFlag = null;		// 标志段（第一次）
		ResultSet rsBase = null;		// 附段（第二次）
		ResultSet rsKey = null;			// 基础信息表
		
		try {
			String lb = ((DBField)mdfcSgmt.getField("MdfcSgmtCode")).getValue();
			Map infMap = keyInf.getInf();
			Iterator it = infMap.keySet().iterator();
			
			// Stops at the first segment whose flag equals the code (one table, SQL from
			// SQLBuilder) or starts with it (main plus companion table, SQL built here). If
			// neither happens, ps1 stays null and the check after the loop throws.
			while(it.hasNext()){
				tmpSgmt = (Sgmt) infMap.get(it.next());	// 获取标志段
				if(lb.equals(tmpSgmt.getFlag())){
					// Swaps in this segment's columns and table. The key condition comes from
					// createStatement unless the segment name ends in _1 or _2.
					this.sqlBuilder.init(tmpSgmt);
					String selectSql = this.sqlBuilder.getSelectSQL() + " and Sessionid = '" + "00000000000000" + "'";
					String updateSql = this.sqlBuilder.getUpdateSQLSessionid();
					ps1 = conn.prepareStatement(selectSql);
					ps2 = conn.prepareStatement(updateSql);
					break;
				}else if(tmpSgmt.getFlag().startsWith(lb)){	// 段标以待更正段段标开头
					if("D1".equals(tmpSgmt.getFlag())){
						tmpMdfcSgmt = (Sgmt) infMap.get("MnShaHodInfSgmt_E");
						eff = true;
						
					}else if("G_1".equals(tmpSgmt.getFlag())){
						tmpMdfcSgmt = (Sgmt) infMap.get("BalanceSheetSgmt_2");
					}else if("H_1".equals(tmpSgmt.getFlag())){
						tmpMdfcSgmt = (Sgmt) infMap.get("IncomeStatementSgmt_2");
					}else if("I_1".equals(tmpSgmt.getFlag())){
						tmpMdfcSgmt = (Sgmt) infMap.get("CashFlowsSgmt_2");
					}
					
					// 附表直接拼Sql了。。
					String table1 = tmpSgmt.getTable();
					String table2 = tmpMdfcSgmt.getTable();
					
					String[] keys1 = tmpSgmt.getKey().split(",");
					
					// Both conditions bind only the customer id as parameter 1. When the main key
					// has two columns, the second key name of each segment is appended after AND
					// exactly as written.
					String where1 = " WHERE CustomerID = ? AND SessionID='" + "00000000000000" + "'";
					String where2 = " WHERE CustomerID = ? AND SessionID='" + "00000000000000" + "'";
					if(keys1.length == 2){
						String[] keys2 = tmpMdfcSgmt.getKey().split(",");
						where1 = where1 + " AND " + keys1[1];
						where2 = where2 + "   AND " + keys2[1];
					}
					
					if(eff){	// D1处理
						where2 +=  " AND effStatus = '" + "1" + "' ";
					}
					
					// 获取Column的Sql拼接
					String field1 = "";
					// Columns A, B and C are joined as "A , B , C".
					Iterator it1 = tmpSgmt.getColumnIter();
					while(it1.hasNext()) {
						if("".equals(field1)) {	
							field1 = (String) it1.next();
						} else {
							field1 += " , " + ((String) it1.next());
						}
					}
					
					// 获取Column的Sql拼接
					String field2 = "";
					Iterator it2 = tmpMdfcSgmt.getColumnIter();
					while(it2.hasNext()) {
						if("".equals(field2)) {	
							field2 = (String) it2.next();
						} else {
							field2 += " , " + ((String) it2.next());
						}
					}
					
					String SelectSql = "select " + field1 + " from " + table1 + where1;
					String SelectSql2 = "select " + field2 + " from " + table2 + where2;
					// In both updates, parameter 1 is the new session id and parameter 2 is the
					// customer id, which matches the binds made after filling.
					String UpdateSql = "UPDATE " + table1 + " SET sessionid= ?  " + where1;
					String UpdateSql2 = "UPDATE " + table2 + " SET sessionid= ?  " + where2;
				
					ps3 = conn.prepareStatement(SelectSql2);
					ps4 = conn.prepareStatement(UpdateSql2);
					ps1 = conn.prepareStatement(SelectSql);
					ps2 = conn.prepareStatement(UpdateSql);
					
					flag = true;
					break;
				}else {
					continue;
				}
			}
			
			// 是否进行第一次填充
			if(ps1 == null) {
				ARE.getLog().error("未定义的待更正段段标，请查看...");
				throw new PIDRException("未定义的待更正段段标，请查看...");
			} else if(ps2 == null) {
				ARE.getLog().error("更新待更正段Sessionid出错，请查看...");
				throw new PIDRException("更新待更正段Sessionid出错，请查看...");
			}
			
			String temp11 = fieldList.get(1).getValue();
			// Certificate type and number come from fieldList positions 3 and 4. If several rows
			// match, the last customer id read wins, and keySql is reused to hold it.
			String keySql = "select customerid from PIDR_RATE_BS where " 
								+ " EntCertType = ? AND EntCertNum = ?";
			key = conn.prepareStatement(keySql);
			
			key.setString(1,fieldList.get(3).getValue());		// 证件类型
			key.setString(2,fieldList.get(4).getValue());		// 证件号码
			
			rsKey = key.executeQuery();
			while(rsKey.next()){
				keySql = rsKey.getString(1);
			}
			// Only parameter 1 is bound, so the SQLBuilder select needs a key condition with a
			// single placeholder.
			ps1.setString(1,keySql);
			if(flag){
				ps3.setString(1,keySql);
			}
			
			rsFlag = ps1.executeQuery();
			if(flag){
				rsBase = ps3.executeQuery();
			}
			
			String type = tmpSgmt.getType();
			// Types starting with S or B are read as one row, types starting with N are filled row
			// by row into child segments, and any other type throws before anything is updated.
			if(type.startsWith("S") || type.startsWith("B")) {
				if(rsFlag.next()){
					DataFillHandler.fillSgmt(tmpSgmt, rsFlag);
					tmpSgmt.setExit(true);
				}else{
					ARE.getLog().error("未查找到待更正段，请查看...");
				}
				
				// 第二次填充
				if(flag && !eff){
					if(rsBase.next()){
						DataFillHandler.fillSgmt(tmpMdfcSgmt, rsBase);
						tmpSgmt.setExit(true);
					}else{
						ARE.getLog().error("未查找到待更正段子段数据（财报相关），请查看...");
					}
				}
				
				// D1处理
				if(eff){
					int count = 0;
					GenNSgmt bodySgmt2 = (GenNSgmt)tmpMdfcSgmt;
					bodySgmt2.newChildSgmt();
					
					// Each companion row refills the segment and, when it has table fields, one
					// new child segment; count ends as the number of rows read.
					while(rsBase.next()){
						DataFillHandler.fillSgmt(tmpMdfcSgmt, rsBase);
						if(bodySgmt2.hasTableField()) {
							DataFillHandler.fillSgmt(bodySgmt2.addChildSgmt(), rsBase);
						}
						count++;
					}
					
					if(count==0){
						ARE.getLog().error("未查找到待更正段子段数据（注册资本及主要出资人），请查看...");
					}else{
						tmpSgmt.setExit(true);
					}
					bodySgmt2.setCount(count);
				}
				
			}else if(type.startsWith("N")) {
				int count = 0;
				// An N-type segment has to be a GenNSgmt, otherwise the cast throws, and the error
				// is logged and rethrown.
				GenNSgmt bodySgmt = (GenNSgmt)tmpSgmt;
				bodySgmt.newChildSgmt();
				
				while(rsFlag.next()){
					DataFillHandler.fillSgmt(tmpSgmt, rsFlag);
					if(bodySgmt.hasTableField()) {
						DataFillHandler.fillSgmt(bodySgmt.addChildSgmt(), rsFlag);
					}
					count++;
				}
				
				if(count==0){
					ARE.getLog().error("未查找到待更正段，请查看...");
				}else{
					tmpSgmt.setExit(true);
				}
				bodySgmt.setCount(count);
			} else {
				ARE.getLog().error("未定义的信息段类型，请查看...");
				throw new PIDRException("未定义的信息段类型，请查看...");
			}

			// The segments are attached even when no row was found, in which case setExit(true)
			// was never called for them.
			this.mdfcSgmt.setMdfcSgmt(tmpSgmt);
			
			if(flag){
				this.mdfcSgmt.setMdfcSgmt2(tmpMdfcSgmt);
			}
			
			// The session id updates run only after filling succeeds, so an exception in any
			// earlier step leaves these rows without the new session id.
			ps2.setString(1,  sessionid);	// 更新Sessionid
			ps2.setString(2,  keySql);		// 主键
			ps2.executeUpdate();	// 执行更新操作
			
			if(flag){
				ps4.setString(1,  sessionid);	// 更新Sessionid
				ps4.setString(2,  keySql);		// 主键
				ps4.executeUpdate();	// 执行更新操作
			}
		} catch (Exception e) {
			ARE.getLog().error("处理待更正段报文出现错误，请查看...", e);
			throw e;
		} finally {
			DBManager.close(rsFlag);
			DBManager.close(ps1);
			DBManager.close(ps2);
			DBManager.close(rsBase);
			DBManager.close(ps3);
			DBManager.close(ps4);
			DBManager.close(rsKey);
			DBManager.close(key);
		}
	}

	/**
	 * 方法: 关闭待更正段处理器所使用的PreparedStatement
	 */
	public void close() {
		DBManager.close(keyPs);
	}
}

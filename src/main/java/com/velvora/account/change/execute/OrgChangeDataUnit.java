/*
 * Carries out an organisation-change task identified by an object type and a change serial number.
 * run reads the loan_change row and fills parameterPool with the old and new org IDs, their
 * getMainframeOrgID results and the business year-month. It then builds SQL templates from active
 * ORG_CHANGE_CONFIG rows, replaces their "#Name" placeholders and runs them with explicit commits.
 * Change type "610" runs each template once, then calls DealOrg and marks the old org inactive.
 * Change type "620" repeats the templates for every related contract in ORG_CHANGE_RELATIVE,
 * committing or rolling back per contract. The result is an "S@" or "F@" line followed by the
 * succeeded and failed lists.
 */
package com.velvora.account.change.execute;

import com.velvora.account.Deal.DealOrg;
import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 机构变更任务处理
 */
public class OrgChangeDataUnit {
	
	/**
	 * The caller's connection is used for every query, commit and rollback and is not closed here.
	 */
	Connection conn = null;
	private String sObjectType = "";
	private String sObjectNo = "";
	/**
	 * Each key K replaces the text "#K" in the templates.
	 */
	private HashMap<String,String> parameterPool = new HashMap<>();
	/**
	 * Filled by initOrgConfig or initContractConfig before the templates run.
	 */
	private ArrayList<String> sSqlList = new ArrayList<>();
	private StringBuilder succssSql = new StringBuilder();
	private StringBuilder errorSql = new StringBuilder();
	
	
	public OrgChangeDataUnit(Connection conn,String sObjectType,String sObjectNo){
		this.conn = conn;
		this.sObjectType = sObjectType;
		this.sObjectNo = sObjectNo;
	}
	
	public String run(){
		// An exception anywhere replaces this with "F@" plus its message; the success and error
		// lists are appended either way.
		String result = "S@执行成功!\n";
		String sChangeType = "";
		String sBusinessDate = "";
		String sMfOrgID ="", sMfOrgID_Old ="";
		String sOrgID ="", sOrgID_Old ="";
		try{
			
			// Only the first matching row is read; with no row, the change type stays "" and the
			// unsupported-type exception below is raised.
			String Sql = "Select ChangeType,OldValue,NewValue,getMainframeOrgID(OldValue) as OldMfOrgID,getMainframeOrgID(NewValue) as MfOrgID from loan_change where ObjectType = ? and changeSerialNo= ?";
			PreparedStatement ps = conn.prepareStatement(Sql);
			ps.setString(1,sObjectType);
			ps.setString(2,sObjectNo);
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				sChangeType = rs.getString("ChangeType");
				sOrgID = rs.getString("NewValue");
				sOrgID_Old = rs.getString("OldValue");
				sMfOrgID = DataConvert.toString(rs.getString("MfOrgID"));
				sMfOrgID_Old = DataConvert.toString(rs.getString("OldMfOrgID"));
				sBusinessDate = SystemConfig.getBusinessDate(conn);

				parameterPool.put("OldOrgID",sOrgID_Old);
				parameterPool.put("OrgID",sOrgID);
				parameterPool.put("OldMfOrgID",sMfOrgID_Old);
				parameterPool.put("MfOrgID",sMfOrgID);
				// Takes the first seven characters of the business date, e.g. year and month from
				// a "yyyy/MM/dd" date.
				parameterPool.put("CurrentMonth",sBusinessDate.substring(0,7));
				
			}
			rs.close();
			ps.close();
			
			if("610".equals(sChangeType)){
				//初始化处理列表
				initOrgConfig();
				
				for(String s:sSqlList){
					String currentSql = s;
					for(String param:parameterPool.keySet()){
						// A null parameter value is replaced by an empty string rather than left
						// as a placeholder.
						currentSql = currentSql.replaceAll("#" + param,parameterPool.get(param)==null?"":parameterPool.get(param));
					}
					// 仍有未替换的参数，记为错误
					if(currentSql.indexOf("#")>-1){
						errorSql.append(currentSql).append("\n");
					}else{
						try{
							PreparedStatement ps1 = conn.prepareStatement(currentSql);
							ps1.executeUpdate();
							ps1.close();
							// Each statement is committed on its own, so earlier templates stay
							// applied when a later one fails. The failing one is rolled back, and
							// the throw ends the task as "F@".
							conn.commit();
							succssSql.append(currentSql).append("\n");
						}catch(Exception e){
							//回滚
							conn.rollback();
							errorSql.append(currentSql).append("\n");
							e.printStackTrace();
							throw new Exception("执行错误SQL:"+currentSql+"\n异常信息："+e.getMessage());
						}
					}
				}
				//更新部分相关数据表
				DealOrg dc = new DealOrg();
				// Reached only after every template ran or was skipped for an unreplaced
				// placeholder.
				dc.dealOrg(sOrgID_Old, sOrgID, sBusinessDate, conn);
				dc.updateOrg(sOrgID_Old, sOrgID, conn);
				// The old org is marked STATUS '0' and committed as the last step.
				ps = conn.prepareStatement("UPDATE ORG_INFO SET STATUS = '0' WHERE ORGID = ?");
				ps.setString(1,sOrgID_Old);
				ps.executeUpdate();
				ps.close();
				conn.commit();
					
			}else if("620".equals(sChangeType)){
				//初始化处理列表
				initContractConfig();
				
				// One update statement is reused per contract: the begin time is bound before the
				// templates, and the status, end time and keys are bound only after they succeed.
				PreparedStatement psConUpdate = conn.prepareStatement("UPDATE ORG_CHANGE_RELATIVE SET STATUS = ?,BEGINTIME = ?,ENDTIME=? WHERE CHANGESERIALNO = ? AND RelativeSerialNo = ?");
				String sql = "SELECT * FROM ORG_CHANGE_RELATIVE WHERE ChangeSerialNo = ?";
				PreparedStatement psCon = conn.prepareStatement(sql);
				psCon.setString(1, sObjectNo);
				ResultSet rsCon = psCon.executeQuery();
				while(rsCon.next()){//明细合同逐笔处理
					String sContractSerialNo = rsCon.getString("RelativeSerialNo");
					// On any failure for one contract, only that contract's work is rolled back,
					// it is listed with the error message, and the loop moves on to the next.
					try{
						psConUpdate.setString(2, sBusinessDate+" "+StringFunction.getNow());
	
						for(String s:sSqlList){
							String currentSql = s;
							for(String param:parameterPool.keySet()){
								currentSql = currentSql.replaceAll("#" + param,parameterPool.get(param)==null?"":parameterPool.get(param));
							}
							// Unreplaced placeholders are only listed as errors; the contract
							// still goes on to DealOrg and gets status "S".
							if(currentSql.indexOf("#")>-1){
								errorSql.append(currentSql).append("\n");
							}else{
								PreparedStatement ps1 = conn.prepareStatement(currentSql);
								// Every contract template carries exactly one "?", added by
								// initContractConfig, which is bound to this contract's serial
								// number.
								ps1.setString(1,sContractSerialNo);
								ps1.executeUpdate();
								ps1.close();
							}
						}
						
						//更新合同相关表
						DealOrg dc = new DealOrg();
						dc.dealContract(sOrgID_Old, sOrgID, sContractSerialNo, sBusinessDate, conn);
						dc.dealContractOff(sOrgID_Old, sOrgID, sContractSerialNo, sBusinessDate, conn);
						
						//更新ORG_CHANGE_RELATIVE表
						psConUpdate.setString(1, "S");
						psConUpdate.setString(3, sBusinessDate+" "+StringFunction.getNow());
						psConUpdate.setString(4, sObjectNo);
						psConUpdate.setString(5, sContractSerialNo);
						psConUpdate.executeUpdate();
						// The templates, DealOrg calls and status row for one contract are
						// committed together.
						conn.commit();
						
						succssSql.append(sContractSerialNo).append("\n");
						
					}catch(Exception e){
						e.printStackTrace();
						//回滚
						conn.rollback();
						errorSql.append(sContractSerialNo).append("\n").append(e.getMessage()).append("\n");
					}
				}
				rsCon.close();
				psCon.close();
			}else{
				throw new Exception("尚不支持的变更类型！");
			}

				
		}catch(Exception e){
			e.printStackTrace();
			result = "F@"+e.getMessage();
		}
		System.out.println("执行正确：\n"+succssSql.toString());
		System.out.println("执行错误：\n"+errorSql.toString());
		return result+"\n已成功执行：\n"+succssSql.toString()+"执行失败：\n"+errorSql.toString();
	}
	
	/**
	 * Turns each active config row into one SQL string, with the old and new values quoted as
	 * literals and WhereClause appended verbatim. For UPDATE and DELETE, WhereClause follows an
	 * existing condition, so it must be empty or start with a connector such as AND. The REPLACE
	 * form has no WHERE of its own, so there WhereClause must be empty or begin with WHERE.
	 */
	public void initOrgConfig() throws Exception{
		String sql = "Select * from ORG_CHANGE_CONFIG where STATUS = '1'";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String s = "";
			String sTableName = rs.getString("TableName");
			String sColumnName = rs.getString("ColumnName");
			String sNewValue = rs.getString("NewValue");
			String sOldValue = rs.getString("OldValue");
			String sAction = rs.getString("Action");
			String sWhereClause = DataConvert.toString(rs.getString("WhereClause"));
			
			if("UPDATE".equalsIgnoreCase(sAction)){
				s = "UPDATE "+sTableName+" SET "+sColumnName+" = '"+sNewValue+"' WHERE "+sColumnName+" = '"+sOldValue+"' "+sWhereClause;
			}else if("REPLACE".equalsIgnoreCase(sAction)){
				// REPLACE rewrites every occurrence of the old value inside the column, across all
				// rows left by WhereClause.
				s = "UPDATE "+sTableName+" SET "+sColumnName+" = REPLACE("+sColumnName+",'"+sOldValue+"','"+sNewValue+"')"+sWhereClause;
			}else if("DELETE".equalsIgnoreCase(sAction)){
				s = "DELETE FROM "+sTableName+" WHERE "+sColumnName+" = '"+sOldValue+"' "+sWhereClause;
			}else{
				// An unknown action aborts the whole task before any template runs.
				throw new Exception("尚不支持的处理类型！");
			}
			sSqlList.add(s);
		}
		rs.close();
		ps.close();
	}
	
	public void initContractConfig() throws Exception{
		// Only rows naming a contract column are used, and that value is treated as a column name.
		// For example, SerialNo adds "and SerialNo = ?" to the statement.
		String sql = "Select * from ORG_CHANGE_CONFIG where ContractSerialNo is not null and STATUS = '1'";
		PreparedStatement ps = conn.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String s = "";
			String sTableName = rs.getString("TableName");
			String sColumnName = rs.getString("ColumnName");
			String sNewValue = rs.getString("NewValue");
			String sOldValue = rs.getString("OldValue");
			String sAction = rs.getString("Action");
			String sContractSerialNo = rs.getString("ContractSerialNo");
			String sWhereClause = DataConvert.toString(rs.getString("WhereClause"));
			
			if("UPDATE".equalsIgnoreCase(sAction)){
				s = "UPDATE "+sTableName+" SET "+sColumnName+" = '"+sNewValue+"' WHERE "+sColumnName+" = '"+sOldValue+"' and "+sContractSerialNo+" = ? "+sWhereClause;
			}else if("DELETE".equalsIgnoreCase(sAction)){
				s = "DELETE FROM "+sTableName+" WHERE "+sColumnName+" = '"+sOldValue+"' and "+sContractSerialNo+" = ? "+sWhereClause;
			}else{
				// REPLACE is not offered for contract-level rows and fails here like any unknown
				// action.
				throw new Exception("尚不支持的处理类型！");
			}
			sSqlList.add(s);
		}
		rs.close();
		ps.close();
	}
}

/*
 * Caches product setup from Business_Type and business_define, plus the product_condition rows, in
 * static fields so later lookups need no query. loadConfig must run first: it fills
 * businessTypeHashMap with one BusinessType per TypeNo, each holding a map from OrgID to that
 * org's column-name-to-value row, and fills PCASValuePool keyed by TypeNo+OrgID+LoanStatus. The
 * per-org lookups resolve an org by trying its own row, then the row of the org from
 * OrgInfoConfig.getBelongOrgID, then the root org "1". Each load builds new containers and swaps
 * the static reference at the end, so readers keep the previous data until a load finishes.
 */
package com.velvora.account.sysconfig;

import com.velvora.account.entity.BusinessType;
import com.velvora.account.entity.ProductCondition;
import com.velvora.account.exception.LoanException;
import com.velvora.account.util.Logger;
import com.velvora.are.sql.ConnectionManager;
import com.velvora.are.util.ASValuePool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;

/*
 * 
 * 解析Business_Define 和 Business_Type表中配置，将产品配置信息固化到内存，避免重复查询
 * HashMap<TypeNo(产品编号),
 * 				BusinessType(贷款产品信息类)<BusinessDefineHashMap<机构代码,HashMap<列名,值>>>>
 *
 */
public class BusinessTypeConfig {
	private static HashMap<String, BusinessType> businessTypeHashMap = null;
	private static boolean haveLoaded = false;
	
	// 产品条件池，键为TypeNo+OrgID+LoanStatus
	private static ASValuePool PCASValuePool = null;
	
	public BusinessTypeConfig()
	{
	}

	/**
	 * Precondition: loadConfig has run; a TypeNo absent from the loaded Business_Type rows ends in
	 * LoanException rather than a null return.
	 */
	public static BusinessType getBusinessType(String typeNo) throws LoanException
	{
		BusinessType result = getBusinessTypeHashMap().get(typeNo);
		if(result==null){
			throw new LoanException("未找到["+typeNo+"]的产品定义,错误的产品编号，或者未初始化环境变量!");
		}
		return result;
	}
	
	/**
	 * function: 获取产品不同机构[是否启用]操作
	 */
	public static String getBusinessTypeEnable(String typeNo,String orgID) throws Exception
	{
			HashMap result = null;
			BusinessType businessType = getBusinessType(typeNo);
			
			// Unlike getBusinessDefineHashMap, only the org itself and then its parent are tried,
			// with no root "1" step, so null means neither has a row; a row lacking the column
			// also gives null.
			result = businessType.getBusinessDefineHashMap().get(orgID);
			if(result==null){
				//查询此机构上级机构的产品定义
				result = businessType.getBusinessDefineHashMap().get(OrgInfoConfig.getBelongOrgID(orgID));
				if(result==null){
					return null;
				}
			}
			// Row keys are column names exactly as the driver's metadata reported them at load
			// time, so this key must match that case.
			return (String) result.get("BUSINESSTYPEENABLE");
	}
	/**
	 * function: 获取产品不同机构的产品参数定义
	 */
	public static HashMap getBusinessDefineHashMap(String typeNo,String orgID) throws Exception
	{
			HashMap hashMap = null;
			
			BusinessType businessType = getBusinessType(typeNo);
			
			//直接找到此机构定义的产品参数，以此机构为准。否则查找上级机构，再找根节点
			hashMap = businessType.getBusinessDefineHashMap().get(orgID);
			// Fallback runs from the org's own row to the parent from
			// OrgInfoConfig.getBelongOrgID, then to root "1". For example, org A with no row and
			// parent B with a row gets B's map. The returned map is the cached object, so writes
			// to it change what every caller sees.
			if(hashMap==null){
				//查询此机构上级机构的产品定义
				hashMap = businessType.getBusinessDefineHashMap().get(OrgInfoConfig.getBelongOrgID(orgID));
				if(hashMap==null){
					//找到根节点,按根节点执行
					hashMap = businessType.getBusinessDefineHashMap().get("1");
					if(hashMap==null){
						throw new Exception("产品参数中未定义此机构:["+OrgInfoConfig.getOrgName(orgID)+"]及其上属机构！");
					}
				}
			}
			
			return hashMap;
	}
	
	//返回实际运行机构产品参数定义代码，供获取[生效日期]等处使用
	public static String getDefineOrgID(String typeNo,String orgID) throws Exception
	{
			HashMap result = null;
			BusinessType businessType = getBusinessType(typeNo);
			
			//直接找到此机构定义的产品参数，以此机构为准。否则查找上级机构，再找根节点
			result = businessType.getBusinessDefineHashMap().get(orgID);
			// Same fallback as getBusinessDefineHashMap, but returns which org's row matched. Org
			// A with no row and parent B with a row returns "B"; with neither it returns "1"; if
			// root also misses it throws.
			String definedOrgID = orgID;
			if(result==null){
				//查询此机构上级机构的产品定义
				result = businessType.getBusinessDefineHashMap().get(OrgInfoConfig.getBelongOrgID(orgID));
				definedOrgID = OrgInfoConfig.getBelongOrgID(orgID);
				if(result==null){
					//找到根节点,按根节点执行
					result = businessType.getBusinessDefineHashMap().get("1");
					definedOrgID = "1";
					if(result==null){
						throw new Exception("产品参数中未定义此机构:["+OrgInfoConfig.getOrgName(orgID)+"]及其上属机构！");
					}
				}
			}
			
			return definedOrgID;
	}
	
	/**
	 * 加载配置信息
	 * @param forceLoad 强行加载开关，为true不判断已加载与否，为false为已加载不再加载
	 * @param connection 数据库连接
	 * @throws Exception
	 */
	public static void loadConfig(boolean forceLoad,Connection connection) throws Exception
	{
		// haveLoaded is set only after both loads return, so a failure in either leaves it false
		// and the next non-forced call retries. The type map is swapped before conditions load, so
		// a failure in the second step leaves new types beside old conditions.
		if(forceLoad||(!haveLoaded))
		{
			BusinessTypeConfig.loadBusinessTypeFromDB(connection);
			BusinessTypeConfig.loadProductConditionFromDB(connection);
			haveLoaded = true;
		}else
		{
			Logger.log("配置已加载，不需重新加载！");
		}
	}
	
	/**
	 * 从数据库装载
	 */
	public static void loadBusinessTypeFromDB(Connection connection) throws SQLException
	{
		// Both statements are prepared once; orgStatement is re-bound and re-run for each TypeNo
		// while rs is still open.
		PreparedStatement statement = connection.prepareStatement("select * from Business_Type where isinuse in ('1','0') ");
		PreparedStatement orgStatement = connection.prepareStatement(" select * from business_define where isinuse in ('1','0') and TypeNo = ? ");
		
		HashMap<String, BusinessType> productDefineHashMap = new HashMap<String, BusinessType>();
		
		ResultSet rs = statement.executeQuery();
		while(rs.next()){
			BusinessType businessType = new BusinessType();
			String typeNo = rs.getString("TypeNo");
			businessType.setTypeNo(rs.getString("TypeNo"));
			businessType.setSortNo(rs.getString("SortNo"));
			businessType.setTypeName(rs.getString("TypeName"));
			businessType.setSubType(rs.getString("SubType"));
			businessType.setApplyDetailNo(rs.getString("ApplyDetailNo"));
			businessType.setContractDetailNo(rs.getString("ContractDetailNo"));
			businessType.setOffApplyDetailNo(rs.getString("OffApplyDetailNo"));
			businessType.setPutDetailNo(rs.getString("PutDetailNo"));
			businessType.setBalanceSheetFlag(rs.getString("BalanceSheetFlag"));
			// One define map per TypeNo, shared by all its orgs; a repeated OrgID replaces the
			// earlier row.
			HashMap businessDefineHashMap = new HashMap();
			
			//机构 -> 该机构的产品参数定义
			orgStatement.setString(1, typeNo);
			ResultSet orgRs = orgStatement.executeQuery();
			while(orgRs.next())
			{
				String orgID = orgRs.getString("OrgID");
				HashMap<String, String> columnHashMap = new HashMap<String, String>();
				
				ResultSetMetaData metaData = orgRs.getMetaData();
				// Copies every column as a string, keyed by its metadata name, so new
				// business_define columns show up without code changes; JDBC column indexes start
				// at 1.
				for(int i=1;i<=metaData.getColumnCount();i++)
				{
					String key = metaData.getColumnName(i);
					columnHashMap.put(key, orgRs.getString(metaData.getColumnName(i)));
				}
				businessDefineHashMap.put(orgID, columnHashMap);
				businessType.setBusinessDefineHashMap(businessDefineHashMap);
			}
			orgRs.close();
			productDefineHashMap.put(typeNo, businessType);
		}
		rs.close();
		statement.close();
		orgStatement.close();
		// Swapped in only after all rows are read, so an exception midway leaves the previous map
		// in place.
		businessTypeHashMap = productDefineHashMap;
	}
	
	/**
	 * 装载产品条件配置表
	 * @param connection 数据库连接
	 */
	public static void loadProductConditionFromDB(Connection connection) throws Exception
	{
		ASValuePool productConditionTemp = new ASValuePool();
		PreparedStatement statement = connection.prepareStatement(" select TypeNo,OrgID,LoanStatus,PaySeq,PaySubjectSeq,Remark from product_condition order by TypeNo,OrgID,LoanStatus ");
		ResultSet rs = statement.executeQuery();
		while(rs.next())
		{
			// Plain concatenation with no separator, and a null part adds the text "null". Rows
			// sharing a key overwrite each other, so under the ORDER BY the last such row wins.
			String ConditionKey = rs.getString("TypeNo")+rs.getString("OrgID")+rs.getString("LoanStatus");
			ProductCondition productCondition = new ProductCondition();
			productCondition.setTypeNo(rs.getString("TypeNo"));
			productCondition.setOrgID(rs.getString("OrgID"));
			productCondition.setLoanStatus(rs.getString("LoanStatus"));
			productCondition.setPaySeq(rs.getString("PaySeq"));
			productCondition.setPaySubjectSeq(rs.getString("PaySubjectSeq"));
			productCondition.setRemark(rs.getString("Remark"));
			productConditionTemp.setAttribute(ConditionKey, productCondition);
		}
		rs.getStatement().close();
		statement.close();
		PCASValuePool = productConditionTemp;
	}
	
	/**
	 * Manual check: opens a connection, loads all system configuration through SystemConfig, and
	 * prints the product condition pool.
	 */
	public static void main(String[] args) throws Exception{
		
		Connection con=ConnectionManager.getConnection("jdbc:oracle:thin:@203.0.113.10:1521:pams", "oracle.jdbc.driver.OracleDriver", "pams", "<password>");
	   	//初始化系统配置信息
		SystemConfig.loadSystemConfig(true,con);
		System.out.println(PCASValuePool);
		con.close();
	}

	/**
	 * Returns null until loadBusinessTypeFromDB has run.
	 */
	public static HashMap<String, BusinessType> getBusinessTypeHashMap() {
		return businessTypeHashMap;
	}

	public static ASValuePool getPCASValuePool() {
		return PCASValuePool;
	}
}

/*
 * Caches product definitions, the organisation hierarchy and product fee settings from the
 * database in static maps that load fills and the static getters read. load must run before any
 * getter. It rebuilds the product map, giving each product an organisation-keyed set of definition
 * rows, then records each organisation's parent, then indexes fee rows by their Serialno.
 * getBusinessDefineValue combines the product map with the hierarchy. getTypeSerialno and
 * getTypeSerialnoLibrary are used in turn to get a product's fee codes and then the full fee rows.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.util.DataConvert;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;

public class BusinessType extends BusinessObject implements Serializable,SysConfigLoader{

	private static final long serialVersionUID = 1L;

	/**
	 * Organisation ID to one ACCT_BUSINESS_DEFINE row, keyed by upper-cased column name so that
	 * getBusinessDefineValue can match a column name given in any case.
	 */
	private HashMap<String ,HashMap<String,String>> businessDefineHashMap;    //产品定义保存

	/**
	 * Product code to its definition; null until load runs, and replaced as a whole on each load.
	 */
	private static HashMap<String, BusinessType> businessTypeHashMap = null;
	
	/**
	 * Upper-cased OrgID to RelativeOrgID from ORG_INFO. It is created once and load only adds to
	 * it, so entries from an earlier load stay unless a later row overwrites them.
	 */
	private static HashMap<String, String> OrgRelativeHashMap = new HashMap<String, String>();

	/**
	 * Fee Serialno to its product TYPENO; a repeated Serialno keeps the last row in typeno,
	 * feecode order.
	 */
	private static HashMap<String, String> businessTypeFeelibrary =null;
	
	/**
	 * Fee Serialno to the whole fee row, with attributes named as the driver reports the columns.
	 */
	private static HashMap<String, BusinessObject> businessTypeFee =null;

	public BusinessType(){
		businessDefineHashMap = new HashMap<String ,HashMap<String,String>>();
	}
	/**
	 * 根据产品编码，获取产品定义
	 * @param typeNo 产品编号
	 * @return 产品定义
	 * @throws Exception 获取产品定义失败
	 */
	public static BusinessType getBusinessType(String typeNo) throws Exception {
		// Throws instead of returning null, so callers get either a product or an exception.
		BusinessType businessType = getBusinessTypeHashMap().get(typeNo);  //根据产品编码获取产品定义
		if (businessType==null){
			throw new Exception("未找到["+typeNo+"]的产品定义,错误的产品编号，或者未初始化环境变量!");
		}
		return businessType;
	}
	
	/**
	 * 根据产品编码，获取产品的收费代码列表
	 * @param stypeNo 产品编号
	 * @return 收费代码列表，未配置时为null
	 * @throws Exception 获取产品定义失败
	 */
	public static ArrayList<String>getTypeSerialno(String stypeNo) throws Exception{
		ArrayList<String>keylist = new ArrayList<String>();      //用于存放产品对应收费信息
		// Returns null rather than an empty list both when nothing is loaded and when nothing
		// matches, so callers must check for null.
		if(businessTypeFeelibrary==null||businessTypeFeelibrary.size()==0){
			System.out.println("系统未配置任何产品的费用信息！");	
			return null;
		}
		//根据产品编号找出相应的费用收费代码
		for(Object k:businessTypeFeelibrary.keySet()){
			if(businessTypeFeelibrary.get(k).equals(stypeNo)){
				keylist.add(k.toString());
			}
		}

		if(keylist==null||keylist.size()==0){
			System.out.println("未找到["+stypeNo+"]的产品费用定义,错误的产品编号，或者未初始化环境变量!");	
			return null;
		}
		return keylist;
	}
	
	/**
	 * 根据收费代码,获取产品的收费信息
	 * @param  sSerialno 收费代码
	 * @return 收费信息，未配置时为null
	 * @throws Exception 获取收费信息失败
	 */
	public static BusinessObject getTypeSerialnoLibrary(String sSerialno) throws Exception {
		BusinessObject objectFeeValues = new BusinessObject();              //存放收费所有信息
		//先看配置中是否有收费信息
		if(businessTypeFee==null||businessTypeFee.size()==0){
			System.out.println("系统没有配置任何产品的费用信息！");	
			return null;
		}
		// A fee code that was never loaded yields null rather than an exception.
		objectFeeValues = businessTypeFee.get(sSerialno);
		if(objectFeeValues==null){
			System.out.println("系统没有配置该产品的任何产品费用信息！");
			return null;
		}
		return objectFeeValues;
		
	}
	
	/**
	 * 根据产品编号，机构编号获取相应的产品定义信息
	 * @param  typeNo 产品编号
	 * @param  orgID 机构编号
	 * @param  colName 属性名称
	 * @return 根据产品编号，机构编号获取相应的产品定义信息
	 * @throws Exception 获取产品定义失败
	 */
	public static String getBusinessDefineValue(String typeNo,String orgID,String colName) throws Exception {
		BusinessType businessType = businessTypeHashMap.get(typeNo); 		
		if (businessType==null){
			throw new Exception("未找到["+typeNo+"]的产品定义,错误的产品编号，或者未初始化环境变量!");
		}
		/*屏蔽调用机构，固定使用机构1001*/
		orgID = "1001";		
		HashMap<String, String> map = businessType.getBusinessDefineHashMap().get(orgID);
		// Walks up the organisation hierarchy until a non-empty definition is found or an
		// organisation is its own parent or has none. With the ID fixed to 1001, a further pass
		// would read the same entry, so the walk stops there.
		while(map==null||map.size()==0){
			String RelativeOrgID = OrgRelativeHashMap.get(orgID);
			if(RelativeOrgID==null||RelativeOrgID.equals(orgID)||"1001".equals(orgID)){
				break;
			}
			orgID = RelativeOrgID;
			/*屏蔽调用机构，固定使用机构1001*/
			orgID = "1001";		
			map = businessType.getBusinessDefineHashMap().get(orgID);
		}

		// Only a missing row throws; an empty row passes through, and the column read below then
		// yields whatever DataConvert.toString gives for an absent value.
		if (map==null){
			throw new Exception("未找到["+typeNo+"]对应机构["+orgID+"]的产品定义,错误的产品编号，或者未初始化环境变量!");					
		}
		
		// The column name is upper-cased to match the keys built in load, e.g. typeName reads
		// TYPENAME.
		return DataConvert.toString(map.get(colName.toUpperCase()));		
	 }

	@Override
	public boolean load(Connection connection) throws Exception {
		businessTypeHashMap = new HashMap<String, BusinessType>();
		businessTypeFeelibrary = new HashMap<String,String>();
		businessTypeFee        = new HashMap<String,BusinessObject>();
		
		ResultSet rs ;
		ResultSet rs1;
		
		String sqlGetOrgInfo = " select * from ACCT_BUSINESS_DEFINE where TypeNo = ? ";
		// Prepared once and re-bound to each product code inside the outer loop, so one statement
		// serves every product.
		PreparedStatement psGetOrgInfo = connection.prepareStatement(sqlGetOrgInfo);
		String sqlGetBusinessType = "select * from Core_Business_Type where 1=1 ";
		PreparedStatement psGetBusinessType = connection.prepareStatement(sqlGetBusinessType);			
		rs = psGetBusinessType.executeQuery();
			
		while(rs.next()){
			BusinessType businessType = new BusinessType();														
			String typeNo = rs.getString("TYPENO");
			businessType.setAttribute("TYPENO", rs.getString("TYPENO"));																						
			businessType.setAttribute("TYPENAME", rs.getString("TYPENAME"));
			psGetOrgInfo.setString(1, typeNo);
			rs1 = psGetOrgInfo.executeQuery();																						
			while(rs1.next()){																																								
				String orgID = rs1.getString("ORGID");
				HashMap<String, String> hashMap = new HashMap<String, String>();  
				ResultSetMetaData rsmd = rs1.getMetaData(); 		
				for (int i=1; i<=rsmd.getColumnCount(); i++){											 
						hashMap.put(rsmd.getColumnName(i).toUpperCase(), rs1.getString(rsmd.getColumnName(i)));
				}
				// A product with several define rows for one ORGID keeps only the last one read.
				businessType.getBusinessDefineHashMap().put(orgID, hashMap);																							
			}
			// Closed before the statement is re-bound for the next product.
			rs1.close();
			getBusinessTypeHashMap().put(typeNo, businessType);																		
		}
		rs.close();
		psGetBusinessType.close();
		psGetOrgInfo.close();

		/**读取机构的隶属关系*/
		String sSelectOrgBelong = " select OrgID,RelativeOrgID from ORG_INFO ";
		PreparedStatement psSelectOrgBelong = connection.prepareStatement(sSelectOrgBelong);
		rs = psSelectOrgBelong.executeQuery();
		while(rs.next()){
			// Upper-casing the OrgID here means lookups must use an upper-case ID, which the fixed
			// 1001 meets.
			OrgRelativeHashMap.put(rs.getString("OrgID").toUpperCase(),rs.getString("RelativeOrgID"));		
		}	 
		rs.close();
		psSelectOrgBelong.close();

		/** 读取产品配置的费用信息 */
		String sBusinessTypeFee = "select * from acct_business_fee_library  order by typeno,feecode";
		PreparedStatement psBusinessTypeFee = connection.prepareStatement(sBusinessTypeFee);
		rs = psBusinessTypeFee.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		while(rs.next()){
			BusinessObject Object = new BusinessObject();
			String sSerialno = rs.getString("Serialno");                   //收费代码
			String stypeNo   = rs.getString("TYPENO");                     //产品编号
			for(int i =1;i<=rsmd.getColumnCount();i++){
			   String colname  = rsmd.getColumnName(i); 
			   Object.setAttribute(colname,rs.getString(colname));
			}
			// Both fee maps share the Serialno key, so the codes getTypeSerialno returns can be
			// passed straight to getTypeSerialnoLibrary.
			businessTypeFeelibrary.put(sSerialno,stypeNo);
		    businessTypeFee.put(sSerialno, Object);
		}
		rs.close();
		psBusinessTypeFee.close();
		return true;
	}
	
	public HashMap<String, HashMap<String, String>> getBusinessDefineHashMap() {
		return businessDefineHashMap;
	}
	
	public void setBusinessDefineHashMap(HashMap<String, HashMap<String, String>> businessDefineHashMap) {
		this.businessDefineHashMap = businessDefineHashMap;
	}
	
	private static HashMap<String, BusinessType> getBusinessTypeHashMap() {
		return businessTypeHashMap;
	} 

}

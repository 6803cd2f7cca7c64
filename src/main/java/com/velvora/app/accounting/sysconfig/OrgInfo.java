/*
 * Loads every Org_Info row into one static map keyed by OrgID and resolves an organisation's host
 * (mainframe) organisation ID from it. load must run before getMFOrgID, which throws LoanException
 * when the organisation or its MAINFRAMEORGID value is missing.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;
import com.velvora.are.util.DataConvert;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashMap;

public class OrgInfo extends BusinessObject implements Serializable,SysConfigLoader{

	private static final long serialVersionUID = 1L;
	private static HashMap<String, HashMap<String, String>> orgInfoPara = null;
	
	/**
	 * Constructing an instance empties the shared map, which discards data from an earlier load.
	 */
	public OrgInfo(){
		orgInfoPara = new HashMap<String,HashMap<String,String>>();
		
	}
	
	@Override
	public boolean load(Connection connection) throws Exception {
		orgInfoPara = new HashMap<String,HashMap<String,String>>();
		String sql = " select OrgID,OrgName,RelativeOrgID,EndProductNo,MAINFRAMEORGID from Org_Info ";
		PreparedStatement ps = connection.prepareStatement(sql);
		ResultSet rs = ps.executeQuery();
		while(rs.next()){
			String orgID = DataConvert.toString(rs.getString("OrgID"));
			HashMap<String, String> hashMap = new HashMap<String, String>();  
			ResultSetMetaData rsmd = rs.getMetaData(); 
			for (int i=1; i<=rsmd.getColumnCount(); i++){											 
					// Column names are stored as the driver reports them, so getMFOrgID's
					// MAINFRAMEORGID key matches only when names come back upper-case.
					hashMap.put(rsmd.getColumnName(i), rs.getString(rsmd.getColumnName(i)));
			}
			// A repeated OrgID keeps the last row read.
			orgInfoPara.put(orgID, hashMap);
		}
		rs.close();
		ps.close();
		return true;
	}

	/**
	 * 根据机构，获取机构对应的主机机构
	 * @param orgID 信贷机构ID
	 * @return 主机机构ID
	 * @throws LoanException 获取机构信息失败
	 */
	public static String getMFOrgID(String orgID) throws LoanException {
		HashMap<String, String> hashMap = orgInfoPara.get(orgID); 		
		if (hashMap==null){
			throw new LoanException("未找到机构："+orgID+"对应的配置信息（不存在的机构）！");
		}
		String mforgid = DataConvert.toString(hashMap.get("MAINFRAMEORGID"));
		if("".equals(mforgid)){
			throw new LoanException("机构："+orgID+"对应的主机机构不存在(请检查配置信息)！");
		}
		return mforgid;
	}

	public static HashMap<String, HashMap<String, String>> getOrgInfoPara() {
		return orgInfoPara;
	}

	public static void setOrgInfoPara(
			HashMap<String, HashMap<String, String>> orgInfoPara) {
		OrgInfo.orgInfoPara = orgInfoPara;
	}
	
	

}

/*
 * Finds the organization id for a city code by climbing an area hierarchy in code_library, where
 * each level's sortNo is two characters longer than its parent's. city2Org first queries org_info
 * for the city; if that gives an empty id, it reads the city's sortNo, cuts it to the parent
 * prefix, maps the prefix back to a city code and retries, at most twice. Every query uses the
 * caller's Connection, which is left open, and each statement is closed in a finally block.
 */
package com.velvora.app.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 根据城市编码找出所属机构
 */
public class City2OrgUtil {
	/**
	 * 根据城市代码找到机构号<br> 
	 * 查找规则：根据城市代码所对应的行政级别来查找机构号<BR>
	 * 当找到的机构号为空时，则逐层向上寻找机构号，若直到一级仍未找到则抛出异常
	 */
	public static String city2Org(String city,Connection conn) throws Exception{
		return city2Org(city, conn, true);
	}

	public static String city2Org(String city,Connection conn,
			boolean thFlag) throws Exception{
		String temp_CityId = city;
		String orgId = getCityOrg(city,conn);
		//当机构号为空时
		if("".equals(orgId)){
			//先取得城市的级别
			String sortNo = getCitySortNo(city,conn);
			//如果城市级别为三级
			if(sortNo.length()==6){
				// A six-character sortNo such as 010203 becomes its parent prefix 0102, so the
				// next block sees length 4 and may climb once more to 01.
				sortNo = sortNo.substring(0,4);
				temp_CityId = getCityWithSortNo(sortNo,conn);
				orgId = getCityOrg(temp_CityId,conn);
			}
			//如果城市级别为二级
			if(sortNo.length()==4&&"".equals(orgId)){
				sortNo = sortNo.substring(0,2);
				temp_CityId = getCityWithSortNo(sortNo,conn);
				orgId = getCityOrg(temp_CityId,conn);
			}
			//如果城市级别为一级且机构仍为空，按thFlag决定是否抛出异常
			if(sortNo.length()==2&&"".equals(orgId)&&thFlag)
				throw new Exception("未找到城市["+city+"]所对应的机构号!");
		}
		return orgId;
	}

	private static final String getCityOrg(String city,Connection conn)
			throws Exception {
		// Only the first row is read, so when a city has several orgs the one with the highest
		// orglevel is chosen; no row leaves the result empty.
		String sql = "select orgid from org_info where city=? order by orglevel desc";
		PreparedStatement psQuery = null;
		String sReturn = "";
		try {
			psQuery = conn.prepareStatement(sql);
			psQuery.setString(1, city);
			ResultSet rsQuery = psQuery.executeQuery();
			if (rsQuery.next()) {
				sReturn = rsQuery.getString("orgId");
			}
			rsQuery.close();
		} finally {
			if (psQuery != null) {
				psQuery.close();
			}
		}
		return sReturn;
	}

	private static final String getCitySortNo(String city, Connection conn)
			throws Exception {
		String sql = "select sortNo from code_library where codeno='AreaCode' and itemno=?";
		PreparedStatement psQuery = null;
		String sReturn = "";
		try {
			psQuery = conn.prepareStatement(sql);
			psQuery.setString(1, city);
			ResultSet rsQuery = psQuery.executeQuery();
			if (rsQuery.next()) {
				sReturn = rsQuery.getString("sortNo");
			} else {
				// A city missing from code_library throws here whatever thFlag is, so city2Org
				// fails before any climbing.
				throw new Exception("未找到城市代码[" + city + "]");
			}
			rsQuery.close();
		} finally {
			if (psQuery != null) {
				psQuery.close();
			}
		}
		return sReturn;
	}

	private static final String getCityWithSortNo(String sortNo, Connection conn)
			throws Exception {
		String sql = "select itemno from code_library where codeno='AreaCode' and sortno=?";
		PreparedStatement psQuery = null;
		String sReturn = "";
		try {
			psQuery = conn.prepareStatement(sql);
			psQuery.setString(1, sortNo);
			ResultSet rsQuery = psQuery.executeQuery();
			if (rsQuery.next()) {
				sReturn = rsQuery.getString("itemno");
			} else {
				throw new Exception("未找到城市排序号[" + sortNo + "]");
			}
			rsQuery.close();
		} finally {
			if (psQuery != null) {
				psQuery.close();
			}
		}
		return sReturn;
	}
}

/*
 * Builds code/name pairs from a caller-named table and columns, filtered by a province or parent
 * code, and returns them as "value,name" entries joined by '@'. For Core_Business_Type, the code
 * may carry an application serial number after '@'. In that case the filter also requires active
 * product types linked to that application's appointed department. For Org_Info with no matches,
 * the pair for the organisation itself is returned instead.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.awe.util.SqlObject;
import com.velvora.biz.bizlet.Bizlet;

public class GetCity extends Bizlet{
	
	public Object run(Transaction Sqlca) throws Exception {
		String sProvince = (String) this.getAttribute("Province");	//地区代码
		String sTabName=(String)this.getAttribute("TabName");		//显示名称,如sRegionName
		String sTabValue=(String)this.getAttribute("TabValue");		//字段,如sRegionNo
		String sTable = (String)this.getAttribute("Table");			//表名
		String sWhere = (String)this.getAttribute("Where");			//查询条件
		if (sProvince == null) sProvince = "";
		if (sTabName == null) sTabName = "";
		if (sTabValue == null) sTabValue = "";
		if (sTable == null) sTable = "";
		if (sWhere == null) sWhere = "";
		ASResultSet rs = null;
		String sSql = "";
		String sCity = "";
		String []sProvinceStr = null;
		String sValue = "";

		if("Core_Business_Type".equals(sTable)){
			// A Province such as '310000@BA01' splits into the code '310000' and the serial
			// 'BA01'. Without '@', the serial stays empty.
			if(sProvince.split("@").length>1){
				 sProvinceStr = sProvince.split("@");
				 sProvince = sProvinceStr[0];
				 sValue = sProvinceStr[1];
			}
			// The Where attribute supplies the column to compare, and this clause completes it.
			// The LIKE pattern needs at least one character after the code, so the code itself is
			// not matched, only longer codes that start with it.
			sWhere = sWhere + " Like :Province||'_%' And Isinuse = '1' And " +
					"Exists(Select 1 From Product_Workappoint_Rel Pwr Where Pwr.TypeNo = Core_Business_Type.TypeNo And " +
					"Exists(Select 1 from Business_Apply BA Where BA.SerialNo = :SerialNo And BA.Appointed_Dept = Pwr.OrgID))";
		}else 
			sWhere = sWhere + " = :Province";
		
		//下面的查询必须是查询两个字段
		sSql = "Select " + sTabValue + "," + sTabName + " from "+ sTable + " Where " + sWhere;
		rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("Province", sProvince).setParameter("SerialNo", sValue));
		while (rs.next()){
			// The '@' goes only between entries, so two rows give "A,Alpha@B,Beta".
			if ("".equals(sCity))
				sCity += DataConvert.toString(rs.getString(sTabValue))+","+DataConvert.toString(rs.getString(sTabName));
			else
				sCity += "@"+DataConvert.toString(rs.getString(sTabValue))+","+DataConvert.toString(rs.getString(sTabName));
		}
		rs.getStatement().close();
		//Org_Info下无城市信息时，直接返回该机构
		if("Org_Info".equals(sTable) && "".equals(sCity)){
			// The fallback looks the code up as an OrgID and returns at most one pair.
			sSql = "Select " + sTabValue + "," + sTabName + " from "+ sTable + " Where OrgID = :Province " ;
			rs = Sqlca.getASResultSet(new SqlObject(sSql).setParameter("Province", sProvince));
			if (rs.next()){
				sCity = DataConvert.toString(rs.getString(sTabValue))+","+DataConvert.toString(rs.getString(sTabName));
			}
			rs.getStatement().close();
			
		}
		
		return sCity;
	 } 
}

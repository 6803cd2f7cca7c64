/*
 * Sums an estimated monthly income over the properties of one object. When SerialNo is non-empty,
 * run applies proportion × area × price × 0.04 × 0.01, rounded to 6 decimals, to the property
 * passed in the attributes. It then adds the same figure for each HOUSE_PROPERTY_INFO row of
 * ObjectNo whose SERIALNO differs, so the passed-in values take the place of the stored row with
 * that serial, and returns the sum as a string. getHouseTypeMapByHouseArea is separate: it
 * resolves an area code to a higher-level code through Code_Library and reports whether
 * HouseTypeMap has any rows for it.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 计算月收入
 */
public class ReckonMonthlyIncome extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {

		String sSerialNo = DataConvert.toString((String)this.getAttribute("SerialNo"));
		String sObjectNo = DataConvert.toString((String)this.getAttribute("ObjectNo"));
		//明细表中信息  楼宇面积  均价  所有比例  地址
		Double dHouseAcreage = DataConvert.toDouble((String)this.getAttribute("HouseAcreage"));
		Double dAveragePrice = DataConvert.toDouble((String)this.getAttribute("AveragePrice"));
		Double dOwnedProportion = DataConvert.toDouble((String)this.getAttribute("OwnedProportion"));
		String sHouseAddress = DataConvert.toString((String)this.getAttribute("HouseAddress"));

		//所有固定资产 月收入和
		Double total = 0.00000;
		if(sSerialNo != null && !"".equals(sSerialNo)){
			//月收入 = 所有比例*面积*均价*0.04*0.01
			double dStateMonthlyRentCost = NumberTools.round(dOwnedProportion*dHouseAcreage*dAveragePrice*0.04*0.01,6);
			
			// Example: proportion 1, area 100 and price 20000 give 1 × 100 × 20000 × 0.0004 = 800.
			total = dStateMonthlyRentCost;
		}
		
		ASResultSet rs = Sqlca.getASResultSet("SELECT SERIALNO,HOUSECERTIFICATE,HOUSEADDRESS,OWNEDPROPORTION,HOUSEACREAGE,AVERAGEPRICE FROM HOUSE_PROPERTY_INFO " +
				"WHERE OBJECTNO='"+escapeSql(sObjectNo)+"'");
		while(rs.next()){
			// Skipping the row whose serial equals SerialNo keeps the passed-in property from
			// being counted twice. When SerialNo is empty, every row with a non-empty SERIALNO is
			// summed.
			if(!sSerialNo.equals(DataConvert.toString(rs.getString("SERIALNO")))){
				//房屋面积
				Double dRHouseAcreage = DataConvert.toDouble(rs.getString("HOUSEACREAGE"));
				//单位面积均价
				Double dRAveragePrice = DataConvert.toDouble(rs.getString("AVERAGEPRICE"));
				//所有比例
				Double dROwnedProportion = DataConvert.toDouble(rs.getString("OWNEDPROPORTION"));
				//地址
				String sRHouseAddress = DataConvert.toString(rs.getString("HOUSEADDRESS"));
				
				double dRStateMonthlyRentCost = NumberTools.round(dROwnedProportion*dRHouseAcreage*dRAveragePrice*0.04*0.01,6);
				
				total += dRStateMonthlyRentCost;
			}
		}
		
		return total.toString();
	}
	
	public Boolean getHouseTypeMapByHouseArea(Transaction Sqlca,String sHouseAddress) throws Exception{
		boolean pd = false;
		String sCount = "";//判断标识 条数
		String sTemp = "";// 中间缓存
		String sNewHouseAddress = "";//修改后的HouseAddress
		//台湾、香港、澳门直接使用原地址
		if("710000".equals(sHouseAddress) || "810000".equals(sHouseAddress) || "820000".equals(sHouseAddress)){
			sNewHouseAddress = sHouseAddress;
		}else{
			//查询唯一码
			String sAreaCodeSortNo = DataConvert.toString(Sqlca.getString("select SortNo "
					+ " from Code_Library   where CodeNo='AreaCode'  and  IsInUse = '1' and ItemNo = '"+escapeSql(sHouseAddress)+"'"));
			//查询上级唯一码
			sTemp = DataConvert.toString(Sqlca.getString("select ItemNo " 
			+ " from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1' "+ " and SortNo = substr('"+sAreaCodeSortNo+"',1,length('"+sAreaCodeSortNo+"')-4)"));
			System.out.println("-----------sNewHouseAddress------------------"+sTemp);
			// The first lookup drops the last 4 characters of SortNo and the second drops the last
			// 2. For example, SortNo 11010102 looks up 1101 first and, if that item is not one of
			// the four listed codes, looks up 110101.
			if("110000".equals(sTemp) || "500000".equals(sTemp) || "120000".equals(sTemp) || "310000".equals(sTemp)){
				sNewHouseAddress = sTemp;
			}else{
				//上级的上级 
				sTemp = DataConvert.toString(Sqlca.getString("select ItemNo " 
				+ " from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1' "+ " and SortNo = substr('"+sAreaCodeSortNo+"',1,length('"+sAreaCodeSortNo+"')-2)"));
				System.out.println("--------\u5317\u4eac\u5e02\u3001\u5929\u6d25\u5e02\u3001\u4e0a\u6d77\u5e02\u3001\u91cd\u5e86\u5e02\u3001\u53f0\u6e7e\u3001\u9999\u6e2f\u3001\u6fb3\u95e8    \u90fd\u4e0d\u662f---sNewHouseAddress------------------"+sTemp);
				sNewHouseAddress = sTemp;
			}	
		}
		//根据新的房屋地址查询HouseTypeMap
		sCount = DataConvert.toString(Sqlca.getString("select  count(*)  from HouseTypeMap   where  housearea='"+escapeSql(sNewHouseAddress)+"'"));
		System.out.println("-----------sCount------------------"+sCount);
		if(!"0".equals(sCount)){
			pd = true;
		}
		return pd;
	}
	
	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String sValue){
		// Doubles single quotes so a value like it's becomes it''s inside the quoted literal; null
		// stays null.
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

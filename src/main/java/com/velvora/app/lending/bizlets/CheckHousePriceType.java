/*
 * Derives the house price type for an application and writes it to analyst_info.HousePriceType. Up
 * to two collateral addresses are read, from house_property_info when ficoSwitch is on or from
 * business_apply's two address columns otherwise. Each address is cut to a region prefix and
 * looked up in housetypemap. One type is used as is, differing types become "010", and the chosen
 * value is also returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.seldetia.util.CallDSDEUtils;

/**
 * 分析表中的抵押品所在地区 ，是否为同一地区 : 不为同一地区时 填写010
 *
 */
public class CheckHousePriceType extends Bizlet{

	public Object run(Transaction sql) throws Exception {
		String sSqlPhone = (String)this.getAttribute("SerialNo");		//流水号
		if(sSqlPhone == null) sSqlPhone = "";
		//转义单引号，防止SQL注入
		sSqlPhone = sSqlPhone.replace("'", "''");
		String HouseAddress1 = "";
		String HouseAddress2 = "";
		String HouseType = "";
		String HouseType2 = "";
		String sModifyType = "";		//房地属性
		String sMsg = "";
		//开关打开时从房产信息表取抵押物地址
		if(CallDSDEUtils.ficoSwitch()){
			//查询一个或多个抵押物信息
			String sSqlHouse = " select h.houseaddress from house_property_info h, business_apply ba where h.objectno = ba.serialno and ba.serialno = '"+sSqlPhone+"' order by ba.serialno ";
			ASResultSet rsh = sql.getASResultSet(sSqlHouse);
			// Counts rows so only the first two collateral addresses are kept; the loop stops
			// after the second.
			int i = 0;
			while(rsh.next()){
				if(i == 0){
					HouseAddress1 = DataConvert.toString(rsh.getString("houseaddress"));
				}else if(i == 1){
					HouseAddress2 = DataConvert.toString(rsh.getString("houseaddress"));
					break;
				}
				i++;
			}
			rsh.close();
		}else{
			String sSql = " select HouseAddress,HouseAddress2 from business_apply where SerialNo = '"+sSqlPhone+"' ";
			ASResultSet rs = sql.getASResultSet(sSql);
			if(rs.next()){
				HouseAddress1 = DataConvert.toString(rs.getString("HouseAddress"));
				HouseAddress2 = DataConvert.toString(rs.getString("HouseAddress2"));		
			}
			rs.close();
		}
		
		// 取地址前缀作为地区
		String houseArea1 = "";
		String houseArea2 = "";
		// Prefixes 11, 12, 31 and 50 keep two characters, and any other address keeps its first
		// four; e.g. "3101..." gives "31" and "4401..." gives "4401".
		if (HouseAddress1.startsWith("11")){
			houseArea1 = "11";
		}else if (HouseAddress1.startsWith("12")){
			houseArea1 = "12";
		}else if (HouseAddress1.startsWith("31")){
			houseArea1 = "31";
		}else if (HouseAddress1.startsWith("50")){
			houseArea1 = "50";
		}else{
			houseArea1 = HouseAddress1.substring(0, Math.min(4, HouseAddress1.length()));
		}
		// The LIKE pattern is the prefix followed by %, and only the first matching row's type is
		// taken.
		String sql2 = " select HouseType from housetypemap where HouseArea like '"+houseArea1.replace("'", "''")+"'||'%' ";
		ASResultSet rs2 =sql.getASResultSet(sql2);		
		//无地址时不取房产类型（空前缀会匹配任意地区）
		if(!"".equals(houseArea1) && rs2.next()){
			HouseType = DataConvert.toString(rs2.getString("HouseType"));
		}
		if(!"".equals(HouseType)){
			sModifyType = HouseType;
		}
		rs2.close();
		if(!"".equals(HouseAddress2)){
			if (HouseAddress2.startsWith("11")){
				houseArea2 = "11";
			}else if (HouseAddress2.startsWith("12")){
				houseArea2 = "12";
			}else if (HouseAddress2.startsWith("31")){
				houseArea2 = "31";
			}else if (HouseAddress2.startsWith("50")){
				houseArea2 = "50";
			}else{
				houseArea2 = HouseAddress2.substring(0, Math.min(4, HouseAddress2.length()));
			}
			String sql4 = " select HouseType from housetypemap where HouseArea like '"+houseArea2.replace("'", "''")+"'||'%' ";
			ASResultSet rs4 =sql.getASResultSet(sql4);		
			if(rs4.next()){
				HouseType2 = DataConvert.toString(rs4.getString("HouseType"));
			}
			rs4.close(); 
			// With no first type, the second type is used alone; when a first type exists and the
			// second differs, even by being empty, the result is "010".
			if ("".equals(sModifyType)) {
				sModifyType = HouseType2;
			} else {
				if(!HouseType.equals(HouseType2)){
					sModifyType = "010";
				}
			}
		}
		// Runs even when no type was found, writing an empty value.
		sql.executeSQL("update analyst_info set HousePriceType='"+sModifyType.replace("'", "''")+"' where ObjectNo = '"+sSqlPhone+"'");
		return sModifyType;
	}
}

/*
 * Answers with the string "true" or "false" whether HouseTypeMap has any row for the higher-level
 * area that a house address code belongs to. Three listed codes are used as they are. Any other
 * code is raised through the AreaCode entries in Code_Library by trimming its SortNo: first by
 * four characters, and if that ancestor is not one of four listed codes, by two characters
 * instead.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

public class GetHouseTypeMapByHouseArea extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		//例如 110104北京市西城区 
		String  sHouseAddress = (String)this.getAttribute("HouseAddress");
		String sValReturn = "false";
		/* 查询地址缩减一级 */
		 String sCodeName="";
		 String sSortNo="";
		 String sItemNo = "";
		 /* 去除区地址，直辖市特殊处理 */
		 if( "710000".equals(sHouseAddress)||"810000".equals(sHouseAddress)||"820000".equals(sHouseAddress) ){
			 sItemNo = sHouseAddress;
		 }else{
			 sSortNo = DataConvert.toString(Sqlca.getString("select SortNo  from Code_Library   where CodeNo='AreaCode'  and  IsInUse = '1' and ItemNo = '"+escapeSql(sHouseAddress)+"'"));
			 // Removing trailing SortNo characters gives the SortNo of an enclosing area, so an
			 // 8-character SortNo trimmed by 4 looks up the entry whose SortNo is its first 4
			 // characters.
			 sItemNo = DataConvert.toString(Sqlca.getString("select ItemNo  from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1'  and SortNo = substr('"+sSortNo+"',1,length('"+sSortNo+"')-4)"));  
			 System.out.println("-----------sNewHouseAddress------------------"+sItemNo);
			 if(!"110000".equals(sItemNo)&&!"500000".equals(sItemNo)&&!"120000".equals(sItemNo)&&!"310000".equals(sItemNo)){//非北京市、天津市、上海市、重庆市  地址取市级
				 sItemNo = DataConvert.toString(Sqlca.getString("select ItemNo  from CODE_LIBRARY where CodeNo='AreaCode' and IsInUse = '1'  and SortNo = substr('"+sSortNo+"',1,length('"+sSortNo+"')-2)"));
				 System.out.println("--------北京市、天津市、上海市、重庆市、台湾、香港、澳门    都不是---sNewHouseAddress------------------"+sItemNo);
			 }
		 }
		 
		 String sCount = DataConvert.toString(Sqlca.getString("select  count(*)  from HouseTypeMap   where  housearea='"+escapeSql(sItemNo)+"'"));
		 System.out.println("-----------sCount------------------"+sCount);
		 // The count is compared as text, so only an exact "0" yields "false".
		 if(!"0".equals(sCount)) {
			sValReturn = "true";
		}		
		return sValReturn;
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		return value == null ? null : value.replace("'", "''");
	}

}

/*
 * Reports whether a commission period overlaps another rule that has the same purchase method and
 * shares a term. With sTerm given, it checks that one term for factor record sRaletiveNo and reads
 * that record's dates and purchase number. Otherwise it collects every term linked to rule
 * sSerialNo and uses the dates and purchase method passed in. It returns "success" at the first
 * overlapping rule and "fail" otherwise.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.util.ArrayList;

/**
 * 校验佣金中因子重叠日期
 */
public class CheckOverlap extends Bizlet {
	
	public Object run(Transaction Sqlca) throws Exception {
		
		String sTerm = (String) this.getAttribute("sTerm");//佣金特殊项
		String sRaletiveNo = (String) this.getAttribute("sRaletiveNo");//佣金因子表
		String sSerialNo = (String) this.getAttribute("sSerialNo");//佣金规则表
		String sAssuranceType = "";//保险类型
		String sEfficientDate = (String) this.getAttribute("sEfficientDate");//日期
		String sDisableDate = (String) this.getAttribute("sDisableDate");//日期
		String sPurchaseID = (String) this.getAttribute("sPurchaseserialNo");//购车方式
		
		String sSql = "";
		ASResultSet rs = null;
		ArrayList termList = new ArrayList();
		if( sTerm != null && !sTerm.equals("")){//佣金因子表更新时，取数
			termList.add(sTerm);
			// The factor record's serial number takes the place of the rule serial, so the
			// exclusions below skip that record itself.
			sSerialNo = sRaletiveNo;
			sSql = "select efficientDate,disableDate,PurchaseNo from movement_parameter where serialno='"+escapeSql(sRaletiveNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			// If several rows exist, the last one read supplies the dates and purchase number.
			while(rs.next())
			{
				sPurchaseID = rs.getString("PurchaseNo");
				sEfficientDate = rs.getString("efficientDate");
				sDisableDate = rs.getString("disableDate");
			}
			rs.close();
		}else{//佣金规则更新时，取数
			sSql = "select term from commissionrate_raletive where relativeno='"+escapeSql(sSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			while(rs.next())
			{
				termList.add(rs.getString("term"));
			}
			rs.close();
		}
		
		for(int i=0;i<termList.size();i++){
			// Correlated on mp: some other rule than sSerialNo must also be linked to this same
			// term.
			String sSql2 = "select cr.relativeno "
						 + "from commissionrate_raletive cr "
						 + "where mp.serialno=cr.relativeno and cr.term='"+escapeSql((String) termList.get(i))+"' "
						 + "and  cr.relativeno <>'"+escapeSql(sSerialNo)+"'";
			// Overlap holds when another rule starts on or before sEfficientDate and ends on or
			// after it, or when it starts within sEfficientDate..sDisableDate. For a new period
			// from day 10 to day 20, a rule spanning days 5–12 matches the first test, and one
			// starting on day 15 matches the second.
			sSql = "select  mp.serialno "
				  +"from movement_parameter mp where (mp.efficientDate<='"+escapeSql(sEfficientDate)
				  +"' and mp.disableDate>='"+escapeSql(sEfficientDate)+"'"
				  +" or(mp.efficientDate>='"+escapeSql(sEfficientDate)
				  +"' and mp.efficientDate<='"+escapeSql(sDisableDate)+"'))"
				  +" and mp.PurchaseNo='"+escapeSql(sPurchaseID)
				  +"' and  exists ("+sSql2+") and  mp.serialno<> '"+escapeSql(sSerialNo)+"'";
			rs = Sqlca.getASResultSet(sSql);
			if(rs.next())
			{
				rs.close();
				return "success";
			}
		}
		// Reached when no term found an overlap; rs still refers to the last query run.
		if(rs != null)
			rs.close();
		return "fail";
	}

	//单引号转义，以便把值拼入SQL字符串常量
	private static String escapeSql(String sValue) {
		return sValue == null ? null : sValue.replace("'", "''");
	}

}

/*
 * Detects whether a commission parameter overlaps another one with the same purchase number, an
 * overlapping date range and a shared term. It excludes the parameter's own row from the search.
 * It works in one of two modes, depending on whether a single term is supplied. "success" means an
 * overlap was found, and "fail" means none was.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 校验佣金参数是否重叠
 */
public class CheckOverlap extends Bizlet {
	public Object run(Transaction Sqlca) throws Exception {
		
		String sTerm = (String) getAttribute("sTerm");// 期限
		String sRaletiveNo = (String) getAttribute("sRaletiveNo");// 关联编号
		String sSerialNo = (String) getAttribute("sSerialNo");// 流水号
		String selfSerialNo = "";//用于除去自己
		String sEfficientDate = (String) getAttribute("sEfficientDate");// 生效日期
		String sDisableDate = (String) getAttribute("sDisableDate");// 失效日期
		String sPurchaseSerialNo = (String) getAttribute("sPurchaseserialNo");//机构分类
		ArrayList<String> termTemp = new ArrayList<String>();
		// With a term, only that term is checked, the dates and purchase number come from the
		// movement_parameter row sRaletiveNo, and that row is excluded as self. Without a term,
		// every term linked to sSerialNo is checked and sSerialNo is the excluded self.
		if(sTerm != null && !sTerm.equals("")){
			termTemp.add(sTerm);
			selfSerialNo = sRaletiveNo;
			String sql1 = "select efficientDate,disableDate,PurchaseNo from movement_parameter where serialno=?";
			PreparedStatement ps1 = Sqlca.getConnection().prepareStatement(sql1);
			ps1.setString(1, sRaletiveNo);
			ResultSet rs1 = ps1.executeQuery();
			// If several rows match, the last one's values are kept; if none match, the attribute
			// values remain.
			while(rs1.next()){
				sPurchaseSerialNo = rs1.getString("PurchaseNo");
				sEfficientDate = rs1.getString("efficientDate");
				sDisableDate = rs1.getString("disableDate");
			}
			rs1.close();
			ps1.close();
		}else{
			selfSerialNo = sSerialNo;
			String sql1 = "select term from commissionrate_raletive where relativeno=?";
			PreparedStatement ps1 = Sqlca.getConnection().prepareStatement(sql1);
			ps1.setString(1, sSerialNo);
			ResultSet rs1 = ps1.executeQuery();
			while(rs1.next()){
				termTemp.add(rs1.getString("term"));
			}
			rs1.close();
			ps1.close();
		}
		
		ResultSet rs = null;
		PreparedStatement ps = null;
		for(int i=0;i<termTemp.size();i++){
			String sql = "select cr.relativeno from commissionrate_raletive cr where mp.serialno=cr.relativeno and cr.term=?"
						+" and  cr.relativeno <>?";
			// An existing range overlaps when it starts on or before the new start and ends on or
			// after it, or when it starts between the new start and end. For example, existing
			// 10–20 against new 15–25 matches the first branch.
			String sql2 = "select  mp.serialno from movement_parameter mp where (mp.efficientDate<=?"
					     +" and mp.disableDate>=?" +" or(" +
					     		"mp.efficientDate>=?" +" and" +
					     			" mp.efficientDate<=?))"
					     		+" and mp.PurchaseNo=?"
					     +" and  exists ("+sql+") and  mp.serialno<> ?";
			ps = Sqlca.getConnection().prepareStatement(sql2);
			ps.setString(1, sEfficientDate);
			ps.setString(2, sEfficientDate);
			ps.setString(3, sEfficientDate);
			ps.setString(4, sDisableDate);
			ps.setString(5, sPurchaseSerialNo);
			// Parameters 6 and 7 fill the subquery (term and excluded relative number) and 8
			// excludes the own parameter row, so selfSerialNo is bound twice.
			ps.setString(6, termTemp.get(i));
			ps.setString(7, selfSerialNo);
			ps.setString(8, selfSerialNo);
			rs = ps.executeQuery();
			// The first term with an overlapping row returns at once; the loop finishing means no
			// term overlapped.
			if(rs.next())
			{
				rs.close();
				ps.close();
		    	return "success";
			}
			rs.close();
			ps.close();
		}
		return "fail";
	}
}

/*
 * Recomputes a loan application's lenduse from a new requested term. It reads the current lenduse
 * of the business_apply row named by Serialno, converts TermYear and TermMonth into years, maps
 * the old use to a new one by term band, and writes the result back to the same row. It returns
 * "Commit" without committing.
 */
package com.velvora.impl.bank.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class UpdateLendUse extends Bizlet {
	  public Object run(Transaction Sqlca) throws Exception {
		String serialNo = "";
	    String termYear = "";// 申请期限(年)
		String termMonth = "";// 申请期限(月)
		double iTermya = 0;
		String sSql="";
		String ylLendUse = "";// 原贷款用途
		String xnLendUse = "";// 新贷款用途
		//流水号
		serialNo = (String) this.getAttribute("Serialno");
	    //用于展期修改所申请的期限
		termYear = (String) this.getAttribute("TermYear");
		termMonth = (String) this.getAttribute("TermMonth");
		
		//获取原贷款用途
		PreparedStatement psQuery = Sqlca.conn.prepareStatement("select lenduse from business_apply where serialno=?");
		psQuery.setString(1, serialNo);
		ResultSet rsQuery = psQuery.executeQuery();
		ylLendUse = rsQuery.next() ? rsQuery.getString(1) : null;
		rsQuery.close();
		psQuery.close();
		if(serialNo == null) serialNo = "";
		// A missing value or the literal text "null" counts as zero.
		if("null".equals(termYear) || termYear == null) termYear = "0";
		if("null".equals(termMonth) || termMonth == null) termMonth = "0";
		// Dividing by 12.0 keeps fractional years: TermYear "1" with TermMonth "6" gives 1.5,
		// where 6/12 would add 0 and give 1.
		iTermya = Integer.parseInt(termYear) + Integer.parseInt(termMonth)/12.0;

		// 根据期限确定新的贷款用途
		if(iTermya>0.5 && iTermya<=1) {
			if (ylLendUse.equals("60")) {
				xnLendUse = "10";// 创业贷款（不分期）转为 创业贷款（分期）
			}
			else if (ylLendUse.equals("70")) {
				xnLendUse = "50";//  农宅抵押不分期转宅分期
			}
			else {
				xnLendUse = ylLendUse;
			}
		}
		else if (iTermya>1&&iTermya<=3) {
			if (ylLendUse.equals("50")) {
				xnLendUse = "70";
			}
			else if (ylLendUse.equals("60") || ylLendUse.equals("70")) {
				xnLendUse = ylLendUse;
			}
			else {
				xnLendUse = "60";// 贷款用途为除创业、农宅抵押贷款以外的用途，转为 创业贷款（不分期）
			}
		}
		else {
			xnLendUse = ylLendUse;
		}
		
		sSql = "update business_apply set lenduse=? where serialno=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1, xnLendUse);
		ps.setString(2, serialNo);
		ps.executeUpdate();
		ps.close();
		
		return "Commit";
	} 		

}

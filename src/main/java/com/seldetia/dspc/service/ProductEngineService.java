/*
 * Batch job that runs ProductEngine over every apply_loan_info row whose productpre is '4', oldest
 * inputtime first, on one shared Transaction. A failure on one application is printed and the loop
 * continues with the next; nothing is returned.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.product.optengine.ProductEngine;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 产品预选引擎
 *
 */
public class ProductEngineService {
	
	public void prouctPre(){
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		Transaction sqlca = null;
		try {
			sqlca = StringTools.getSqlca();
			
			sSql = " select al.serialno from apply_loan_info al where  al.productpre = '4' order by al.inputtime  ";
			ps = sqlca.conn.prepareStatement(sSql);
			rs = ps.executeQuery();
			System.out.println("产品优选引擎开始");
			while (rs.next()) {
				
				String serialNo = rs.getString("serialno");
				
				try {
					ProductEngine pe = new ProductEngine();
					// A new engine is made per application and is given the same sqlca while the
					// outer ResultSet is still open.
					pe.run(sqlca,serialNo);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
			}
			System.out.println("产品优选引擎结束");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				sqlca.disConnect();
				if (ps != null) {
					ps.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
	}
}

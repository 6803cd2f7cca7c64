/*
 * Looks up the first six characters of an account, its card BIN, among the AcctBin entries of
 * CODE_LIBRARY and checks it against the bank flag. With BankFlag "SDB" a listed prefix gives
 * "FALSE". With any other flag an unlisted prefix gives "FALSE". Every other case gives "TRUE".
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 *  校验贷款交易账号为本行或他行
 *  入参：DeductAccNo 账号，BankFlag 行别
 *  出参：TRUE||FALSE
 */
public class CheckCardBin extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String sDeductAccNo=(String)this.getAttribute("DeductAccNo");//交易账号
		String sBankFlag=(String)this.getAttribute("BankFlag");//行别
		
		// DeductAccNo must be non-null; accounts of six characters or fewer are looked up whole.
		if(sDeductAccNo.length()>6){//卡bin取账号前6位
			sDeductAccNo = sDeductAccNo.substring(0,6);
		}
		String flag="TRUE";
		StringBuilder sql=new StringBuilder();
		sql.append("SELECT CL.ITEMNO FROM CODE_LIBRARY CL WHERE CL.CODENO='AcctBin' AND CL.ITEMNO=?");
			
		String itemno=queryString(Sqlca, sql.toString(), sDeductAccNo);		
		if("SDB".equals(sBankFlag)){
			if(itemno!=null&&!"".equals(itemno)){
				flag="FALSE";
			}
		}else{
			if(itemno==null||"".equals(itemno)){
				flag="FALSE";
			}
		}
		return flag;
	}

	/**
	 * Binds every argument as a string in order and returns column one of the first row, or null
	 * when there are none.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}
}

/*
 * Checks whether an old loan qualifies for the change, returning the code of the first failed test
 * or succ. The codes are: 1 when two or more change types are given; 2 when the business date is
 * earlier than two days before maturity; 3 when more than one unpaid loanback_status row exists
 * for the put-out; 4 when loan_balance.loanstatus is not 0.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 
 * 校验老合同是否允许做借新还旧
 */
public class OldLoanChangeCheck extends Bizlet {
	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		//传入参数为空时转换成空字符串
		String sMaturityDate = DataConvert.toString((String) this.getAttribute("MaturityDate"));//到期日期
		String sBusinessDate = DataConvert.toString((String) this.getAttribute("BusinessDate"));//业务日期
		String sPutOutNo = DataConvert.toString((String) this.getAttribute("PutOutNo"));//出账流水号
		String sChangeTypeMore = DataConvert.toString((String) this.getAttribute("ChangeTypeMore"));//变更类型，以@分隔
		
		// The dates are compared as strings, so MaturityDate and BusinessDate must share one
		// sortable format. For example, a maturity five days after the business date gives a limit
		// three days after it, and so code 2.
		String sMaturityTimeLimit = DateTools.getRelativeDate(sMaturityDate, "D", -2);
		
		String sResult = null;
		// split drops trailing empty parts, so "A@" counts as one type and "A@B" as two.
		if(sChangeTypeMore.split("@").length >= 2){
			sResult = "1";
		}else if(sMaturityTimeLimit.compareTo(sBusinessDate)>0){
			sResult = "2";
		}else if(DataConvert.toInt(querySingle(Sqlca, "select count(*) from loanback_status where putoutno=? and payoffflag='0'", sPutOutNo))>1){
			sResult = "3";
		}else if(!"0".equals(DataConvert.toString(querySingle(Sqlca, "select loanstatus from loan_balance where putoutno=?", sPutOutNo)))){
			sResult = "4";
		}else{
			sResult = "succ";
		}
		return sResult;
	}

	/**
	 * Returns the first column of the first row, or null when nothing matches; the count query
	 * always returns a row.
	 */
	private static String querySingle(Transaction Sqlca, String sSql, String sParam) throws Exception {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try {
			ps.setString(1, sParam);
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

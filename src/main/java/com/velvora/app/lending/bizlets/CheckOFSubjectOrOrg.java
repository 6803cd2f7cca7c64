/*
 * Checks whether an account code or a branch code exists as an active, unlocked entry in the A3
 * ledger value sets, choosing the query by flag and returning "TRUE" or "FALSE". The code is
 * counted with a bound parameter. Two overrides then force "TRUE": an empty value-set table, or an
 * org check with no content.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * 校验科目号或机构号在值集中是否存在
 * content'" + content + "',flag'" + flag + "'
 */
public class CheckOFSubjectOrOrg  extends Bizlet{
	
	 @Override
	public Object run(com.velvora.are.sql.Transaction Sqlca) throws Exception {
		String content = (String) this.getAttribute("content");  //内容   
		String flag = (String) this.getAttribute("flag");        // 类型
		
		String sql = "";
		ResultSet rs = null;
		String result = "FALSE";
		// The whole value-set table is counted first; this count is only used after the query
		// below.
		double num = Sqlca.getDouble("SELECT COUNT(*) FROM CUX_FND_FLEX_VALUES");
		// 科目号
		if("subject".equals(flag)){
			// For an account, the value must be in value set 1009609, enabled and not a summary.
			// Its line must be unlocked and active today, where a missing start or end date counts
			// as open, under an enabled header from source system A3.
			sql = "SELECT count(1)  AS counter " +
					"FROM CUX_FND_FLEX_VALUES  cffv, " +
					"CUX_INT_ACCOUNT_SET_LINES   cil, " +
					"CUX_INT_ACCOUNT_SET_HEADERS cih " +
					"where cffv.flex_value_set_id = 1009609 " +
					"and cffv.enabled_flag = 'Y' " +
					"and cffv.summary_flag = 'N' " +
					"and cil.segment3_code = cffv.flex_value " +
					"and cil.lock_flag = 'N' " +
					"and cih.enabled_flag = 'Y' " +
					"and sysdate between " +
					"nvl(cil.START_DATE_ACTIVE,sysdate) and " +
					"nvl(cil.end_date_active,sysdate) " +
					"and cih.set_header_id = cil.set_header_id " +
					"and cih.source_system = 'A3' " +
					"and cil.account_code = ?  " ;
			 
		}
		//机构
		else if("org".equals(flag))
		{
			// For a branch, the same conditions apply to the branch tables, without a value-set
			// filter.
			sql = "SELECT count(1) AS counter " +
					"FROM CUX_FND_FLEX_VALUES        cffv, " +
					"CUX_INT_BRANCH_SET_LINES   cil, " +
					"CUX_INT_BRANCH_SET_HEADERS cih " +
					"where     cffv.enabled_flag = 'Y' " +
					"and cffv.summary_flag = 'N' " +
					"and cil.segment1_code = cffv.flex_value " +
					"and cil.lock_flag = 'N' " +
					"and cih.enabled_flag = 'Y' " +
					"and sysdate between " +
					"nvl(cil.START_DATE_ACTIVE,sysdate) and " +
					"nvl(cil.end_date_active,sysdate) " +
					"and cih.set_header_id = cil.set_header_id " +
					"and cih.source_system = 'A3'  " +
					"and cil.branch_code = ? ";
		}
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		ps.setString(1, content);
		rs = ps.executeQuery();
		// 返回校验结果
		while(rs.next()){
			if(rs.getInt("counter") > 0){
				result = "TRUE";
			}else{
				result = "FALSE";
			}
		}
		if(rs != null){
			rs.close();
		}
		ps.close();
		// 值集为空时不校验
		if(num == 0){
			result = "TRUE";
		}
		// 机构为""或者为Null的时候不校验
		if("org".equals(flag) && (content == null || "".equals(content))){
			result = "TRUE";
		}
		return result;
    }
}

/*
 * Checks whether a subject (account) code or a branch code given in content is valid, with flag
 * choosing which one, and returns "TRUE" or "FALSE". A count query over set lines joined to their
 * headers and flex values decides the result. Two overrides applied afterwards can force "TRUE":
 * an empty value table, and an empty branch code.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 接口：网点代码和科目代码是否有效
 *
 */
public class CheckOFSubjectOrOrg extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sContent  = (String)this.getAttribute("content");
		String sFlag  = (String)this.getAttribute("flag");
		
		String sSql = "";
		ResultSet rs = null;
		String sReturn = "FALSE";
		
		
		//接口没有取到数据时，放过校验
		double d = Sqlca.getDouble("SELECT COUNT(*) FROM CUX_FND_FLEX_VALUES");
		
		
		// "subject" matches content against account_code and "org" against branch_code. Both
		// require enabled, unlocked lines from source system 'A3' that are active on the current
		// date.
		if("subject".equals(sFlag)){
			sSql = "SELECT count(1)  AS counter FROM CUX_FND_FLEX_VALUES  cffv, CUX_INT_ACCOUNT_SET_LINES   cil,"
				 + " CUX_INT_ACCOUNT_SET_HEADERS cih where cffv.flex_value_set_id = 1009609 and cffv.enabled_flag"
				 + " = 'Y' and cffv.summary_flag = 'N' and cil.segment3_code = cffv.flex_value and cil.lock_flag"
				 + " = 'N' and cih.enabled_flag = 'Y' and sysdate between nvl(cil.START_DATE_ACTIVE,sysdate) and"
				 + " nvl(cil.end_date_active,sysdate) and cih.set_header_id = cil.set_header_id and cih.source_system ="
				 + " 'A3' and cil.account_code = ?  ";
		}else if("org".equals(sFlag)){
			sSql = "SELECT count(1) AS counter FROM CUX_FND_FLEX_VALUES        cffv, CUX_INT_BRANCH_SET_LINES   cil,"
				 + " CUX_INT_BRANCH_SET_HEADERS cih where cffv.flex_value_set_id = 1009607 and cffv.enabled_flag = 'Y'"
				 + " and cffv.summary_flag = 'N' and cil.segment1_code = cffv.flex_value and cil.lock_flag = 'N' and"
				 + " cih.enabled_flag = 'Y' and sysdate between nvl(cil.START_DATE_ACTIVE,sysdate) and nvl(cil.end_date_active,sysdate)"
				 + " and cih.set_header_id = cil.set_header_id and cih.source_system = 'A3'  and cil.branch_code = ? ";
		}
		
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		if("subject".equals(sFlag) || "org".equals(sFlag)){
			ps.setString(1, sContent);
		}
		rs = ps.executeQuery();
		// A COUNT query yields one row, so the loop sets sReturn once, from whether any line
		// matched.
		while(rs.next()){
			int iCounter = rs.getInt("counter");
			//只要取到了一条值就是成功
			if(iCounter > 0){
				sReturn = "TRUE";
			}else{
				sReturn = "FALSE";
			}
		}
		if(rs != null)
			rs.close();
		ps.close();
		
		
		//接口没有取到数据时，放过校验(至此，之前的步骤，都走通)
		if(d==0)
		{
			sReturn = "TRUE";
		}
		
		
		//org 网点代码为空放行
		if("org".equals(sFlag) && (sContent == null || "".equals(sContent))){
			sReturn = "TRUE";
		}
		
		return sReturn;
	}

}

/*
 * Before a fee pricing row is saved, checks whether another row with the same type, fee code,
 * owner and sub-business type begins on or after the new BeginDate. It returns "true" if one does
 * and "flase" otherwise. Dates are compared as strings, so they must share a fixed-width format.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * describe：费用定价库保存验证交叉 存在true、不存在false
 */
public class CheckBusinessFeeIsEisxt  extends Bizlet{
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object  run(Transaction Sqlca) throws Exception{
		String sTypeNo = (String) getAttribute("TypeNo");//业务品种
		String sFeeCode = (String) getAttribute("FeeCode");//费项代码
		String sSerialNo = (String) getAttribute("SerialNo");//流水号
		String sBeginDate = (String) getAttribute("BeginDate");//生效日期
		String sEndDate = (String) getAttribute("EndDate");//到期日期
		String sFeetypeowner = (String) getAttribute("FeeTypeOwner");//费用所属人
		String sFeesubbusinesstype = (String) getAttribute("FeeSubBusinessType");//费用品种
		String sWhereCause = "";
		
		if(sTypeNo == null) sTypeNo = "";
		if(sFeeCode == null) sFeeCode = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sBeginDate == null) sBeginDate = "";
		if(sEndDate == null) sEndDate = "";
		if(sFeetypeowner == null) sFeetypeowner = "";
		if(sFeesubbusinesstype == null) sFeesubbusinesstype = "";
	
		
		String sSql = "";
		String sReturn = "flase";
		String ssBeginDate = "";
		
		ASResultSet rs = null;
		//如果是共用操作费用项，在做交叉校验时需要加上该条件
		if(!"".equals(sFeesubbusinesstype) && sFeesubbusinesstype != null){
			sWhereCause = " and FeeSubBusinessType = '"+escapeLiteral(sFeesubbusinesstype)+"' ";
		}else{
			sWhereCause = " and FeeSubBusinessType is null ";
		}
		
		sSql ="select SerialNo,FeeCode,BeginDate,EndDate from ACCT_BUSINESS_FEE_LIBRARY where typeNo='"+escapeLiteral(sTypeNo)+"'"
				+" and FeeCode='"+escapeLiteral(sFeeCode)+"' and Serialno <> '"+escapeLiteral(sSerialNo)+"' and Feetypeowner = '"+escapeLiteral(sFeetypeowner)+"' "+sWhereCause+" order by serialno desc";
		rs = Sqlca.getASResultSet(sSql);
		
		// Rows are ordered by serial number, not by date, so the loop scans until it finds any
		// hit. An empty BeginDate sorts before every date and makes any other row a hit.
		while(rs.next()) {
			ssBeginDate = rs.getString("BeginDate");
			if(sBeginDate.compareTo(ssBeginDate) <= 0) {
				sReturn = "true";		
				break;
			}
		}
		
		rs.getStatement().close();
		return sReturn;
	}
}

/*
 * Decides whether a fee pricing row may be deleted by comparing its dates with the business date
 * from SystemConfig. It returns "1" if the row has already ended, "2" if it has already begun, and
 * "3" if another row with the same type, fee code, owner and sub-business type begins on or after
 * it; otherwise it returns "true". Dates are compared as strings, so they must share one
 * fixed-width format for the order to hold.
 */
package com.velvora.app.Financial;

import com.velvora.app.accounting.sysconfig.SystemConfig;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*
 * describe：费用定价明细保存是否删除 1，表示已到期不能删除；2，表示已生效不能删除；3，表示交叉不能删除
 */
public class CheckBusinessFeeIsDelete extends Bizlet{
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object  run(Transaction Sqlca) throws Exception{
		String sSerialNo = (String) getAttribute("SerialNo");//流水号
		if(sSerialNo == null) sSerialNo = "";
		String sSql = "";
		String sReturn = "true";
		String deductDate = "";//日期
		String sBeginDate = "";
		String sEndDate = "";
		String sTypeNo = ""; //业务品种
		String sFeeCode = ""; //费项代码
		String sFeeTypeOwner="";//费用所属人
		String sFeesubbusinesstype="";
		String sWhereCause = "";
		
		deductDate = SystemConfig.getBusinessDate();	//营业日期
		ASResultSet rs = null;
		sSql = "select Begindate,EndDate,FeeCode,TypeNo,FeeTypeOwner,FeeSubBusinessType from acct_business_fee_library where serialno = '"+escapeLiteral(sSerialNo)+"'";
		rs = Sqlca.getASResultSet(sSql);
		if(rs.next()) {
			sBeginDate = rs.getString("Begindate");
			sEndDate = rs.getString("EndDate");
			sTypeNo = rs.getString("TypeNo");
			sFeeCode = rs.getString("FeeCode");
			sFeeTypeOwner = rs.getString("FeeTypeOwner");
			sFeesubbusinesstype = rs.getString("FeeSubBusinessType");
		}
		rs.getStatement().close();
		
		//已到期不能删除
		if(sEndDate.compareTo(deductDate) <= 0) {
			sReturn = "1";
			return sReturn;
		} else if (sBeginDate.compareTo(deductDate) <= 0) {
			//已生效不能删除
			sReturn = "2";
			return sReturn;
		} else {
			//交叉不能删除
			if(!"".equals(sFeesubbusinesstype) && sFeesubbusinesstype != null){
				sWhereCause = " and FeeSubBusinessType = '"+escapeLiteral(sFeesubbusinesstype)+"' ";
			}else{
				sWhereCause = " and FeeSubBusinessType is null ";
			}
			ASResultSet rs2 = null;
			String sSql2 = "select BeginDate from acct_business_fee_library where FeeCode = '"+escapeLiteral(sFeeCode)+"' "
					+ "and TypeNo = '"+escapeLiteral(sTypeNo)+"' and FeeTypeOwner = '"+escapeLiteral(sFeeTypeOwner)+"' "+sWhereCause+" and Serialno <> '"+escapeLiteral(sSerialNo)+"' order by BeginDate Desc";
		    rs2 = Sqlca.getASResultSet(sSql2);
		    // Rows come newest BeginDate first, so the first row decides: if it begins before this
		    // row, every later row does too.
		    while(rs2.next()) {
		    	String ssBeginDate = rs2.getString("BeginDate");
		    	if(sBeginDate.compareTo(ssBeginDate) <= 0) {
		    		sReturn = "3";
		    		break;
		    	}
		    }
		    rs2.getStatement().close();
		}
		return sReturn;
	}
}

/*
 * When a new fee pricing row is saved, closes the latest other row with the same type, fee code,
 * owner and sub-business type by setting its EndDate to the new row's BeginDate, so the two
 * periods meet. It returns "false" whatever the update affects.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*	共用操作费用信息录入保存逻辑，修改原费项生效过期 */	
public class CheckBusinessFeeSaveOK extends Bizlet {		
	private static String escapeLiteral(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	public Object  run(Transaction Sqlca) throws Exception{
		String sTypeNo = (String) getAttribute("TypeNo");//业务品种
		String sFeeCode = (String) getAttribute("FeeCode");//费项代码
		String sSerialNo = (String) getAttribute("SerialNo");//流水号
		String sBeginDate = (String) getAttribute("BeginDate");//生效日期
		String sEndDate = (String) getAttribute("EndDate");//到期日期
		String sFeeTypeOwner = (String) getAttribute("FeeTypeOwner");//费用所属人
		String sFeesubbusinesstype = (String) getAttribute("FeeSubBusinessType");//费用品种
		String sWhereCause = "";
		
		if(sTypeNo == null) sTypeNo = "";
		if(sFeeCode == null) sFeeCode = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sBeginDate == null) sBeginDate = "";
		if(sEndDate == null) sEndDate = "";
		if(sFeeTypeOwner == null) sFeeTypeOwner = "";
		if(sFeesubbusinesstype == null) sFeesubbusinesstype = "";
		
		//如果是共用操作费用项，需要加上该条件
		if(!"".equals(sFeesubbusinesstype) && sFeesubbusinesstype !=null){
			sWhereCause = " and FeeSubBusinessType = '"+escapeLiteral(sFeesubbusinesstype)+"' ";
		}else{
			sWhereCause = " and FeeSubBusinessType is null ";
		}
		
		String sUpdate = "";
		String sReturn = "false";
		// rn = 1 is the other row with the latest BeginDate. Because the filter already fixes
		// TypeNo and FeeCode, the partition holds one group and the subquery yields at most one
		// serial number.
		sUpdate = "update ACCT_BUSINESS_FEE_LIBRARY set EndDate = '"+escapeLiteral(sBeginDate)+"' where serialno = (select serialno "
		+"from (Select serialno,Row_Number() Over(Partition By TypeNo, FeeCode Order By BeginDate Desc) As rn "
		+"From ACCT_BUSINESS_FEE_LIBRARY "
		+"where TypeNo = '"+escapeLiteral(sTypeNo)+"' and FeeCode = '"+escapeLiteral(sFeeCode)+"' and FeeTypeOwner = '"+escapeLiteral(sFeeTypeOwner)+"' "+sWhereCause+" and Serialno <>'"+escapeLiteral(sSerialNo)+"') where rn = 1) ";
		Sqlca.executeSQL(sUpdate);
		return sReturn;
	}
}

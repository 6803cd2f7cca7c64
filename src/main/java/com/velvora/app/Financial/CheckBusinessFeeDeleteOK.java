/*
 * When a fee pricing row is deleted, reopens the latest other row with the same type, fee code,
 * owner and sub-business type by setting its EndDate to '2999/12/31'. It returns "false" whatever
 * the update affects. The row is picked the same way CheckBusinessFeeSaveOK picks the row whose
 * EndDate it closes.
 */
package com.velvora.app.Financial;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/*  共用操作保费删除时，修改原费用的到期日为2999/12/31 */	
public class CheckBusinessFeeDeleteOK extends Bizlet {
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
		String sFeeSubBusinessType = (String) getAttribute("FeeSubBusinessType");//费用品种
		String sWhereCause = "";
		
		if(sTypeNo == null) sTypeNo = "";
		if(sFeeCode == null) sFeeCode = "";
		if(sSerialNo == null) sSerialNo = "";
		if(sBeginDate == null) sBeginDate = "";
		if(sEndDate == null) sEndDate = "";
		if(sFeeTypeOwner == null) sFeeTypeOwner = "";
		if(sFeeSubBusinessType == null) sFeeSubBusinessType = "";
		String sUpdate = "";
		String sReturn = "false";

		//如果是共用操作费用项，需要加上该条件
		if(!"".equals(sFeeSubBusinessType) && sFeeSubBusinessType !=null){
			sWhereCause = " and FeeSubBusinessType = '"+escapeLiteral(sFeeSubBusinessType)+"' ";
		}else{
			sWhereCause = " and FeeSubBusinessType is null ";
		}
		
		// Among the filtered rows, rn = 1 is the one with the latest BeginDate. When no row
		// qualifies, the subquery yields no value and nothing is updated.
		sUpdate = "update ACCT_BUSINESS_FEE_LIBRARY set EndDate = '2999/12/31' where serialno = (select serialno from (Select serialno,Row_Number() Over(Partition By TypeNo, FeeCode Order By BeginDate Desc) As rn From ACCT_BUSINESS_FEE_LIBRARY where TypeNo = '"+escapeLiteral(sTypeNo)+"' and FeeCode = '"+escapeLiteral(sFeeCode)+"' and FeeTypeOwner = '"+escapeLiteral(sFeeTypeOwner)+"' "+sWhereCause+" and Serialno <>'"+escapeLiteral(sSerialNo)+"') where rn = 1) ";
		Sqlca.executeSQL(sUpdate);
		
		return sReturn;
	}
}

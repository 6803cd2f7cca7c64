/*
 * Assigns a pending credit work order to a mobile user and organisation taken from the
 * configuration row that matches the order's contact address region. It returns "Success@" or
 * "Fail@" followed by a message.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

/*
*征信工单按区域配置自动指派岗位人员
*/
public class UpdateAccompanyCreditOrder extends Bizlet{
	public Object run(Transaction Sqlca) throws Exception {

		String sResult = "";
		String sReturnInfo = "";
		String sBackDate = "";
		String sSerialNo = (String)this.getAttribute("SerialNo");
		if(sSerialNo == null) sSerialNo = "";		
		sSerialNo = sSerialNo.replace("'", "''");
		
		// Counts configuration rows only where a pending (Status '0') order with this serial has a
		// matching region. A count of "0" means there is no region match, or no pending order, so
		// nothing is updated.
		if("0".equals(DataConvert.toString(Sqlca.getString(" select count(1) from ACCOMPANYCREDIT_CONFIG a where exists(select 1 from accompanycreditorder b where b.contactaddress = a.arearegion and b.SerialNo='"+sSerialNo+"' and b.Status='0' )  ")))){ //如果对应区域和岗位人员未配置时，给出提示
			sResult = "Fail";
			sReturnInfo = "该区域未配置对应岗位人员，请先配置";
		}else{
			// rownum = 1 takes a single configuration row when several share the region, so which
			// user is picked is not fixed.
			Sqlca.executeSQL("update accompanycreditorder a set (a.mobileuserid, a.mobileorgid) = (select b.userid,b.belongorg from ACCOMPANYCREDIT_CONFIG b where a.contactaddress = b.arearegion and rownum =1)  where SerialNo='"+sSerialNo+"' and a.Status='0'");
			sResult = "Success";
		}
		return sResult + "@" + sReturnInfo;
	
	}

}

/*
 * Checks whether a passed amount balances the putout_account sum for an ObjectNo and
 * RelativeSerialNo pair. The comparison is made to two decimal places and only for transaction
 * codes DZ1015, DZ1070, DZ1030, DZ1080 and DZ1095. The reply is "notEqual" on a mismatch and
 * "equal" otherwise. This includes other codes and the case where no account row is found.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.account.util.NumberTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
 * 判断传入金额与putout_account中的放款金额是否平账,平账标志为equal 
 */

public class CheckEqualMoeny extends Bizlet
{

	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数
		double amount = DataConvert.toDouble((String)this.getAttribute("amount"));
		String billNo = (String)this.getAttribute("billNo");
		String transID = (String)this.getAttribute("transID");
		String objectNo = (String)this.getAttribute("ObjectNo");
		String relativeSerialNo = (String)this.getAttribute("RelativeSerialNo");
		
		String equalMoeny = "equal";
		if(objectNo == null) objectNo = "";
		if(relativeSerialNo == null) relativeSerialNo = "";
		if(billNo == null) billNo = "";
		if(transID == null) transID = "";
		
		double staccoutAmount = 0.00;	//放款金额
		
		//获取放款金额
		String sSql = "select sum from putout_account where ObjectNo=? and RelativeSerialNo=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		ps.setString(1,objectNo);
		ps.setString(2,relativeSerialNo);
		ResultSet rs = ps.executeQuery();
		// Only the first matching account row is read, and its sum column is taken by position.
		if(rs.next())
		{
			staccoutAmount = rs.getDouble(1);
			if("DZ1015".equals(transID) || "DZ1070".equals(transID) || "DZ1030".equals(transID) || "DZ1080".equals(transID) || "DZ1095".equals(transID))
			{
				// Both values are rounded to two places with NumberTools.round before the exact !=
				// comparison.
				if(NumberTools.round(amount,2) != NumberTools.round(staccoutAmount,2)){
					equalMoeny = "notEqual";	//金额不相等时为未平账
				}
			}

		}else{
			// A missing account row counts as balanced, the same as a match.
			equalMoeny = "equal";
		}
		rs.close();
		ps.close();
		return equalMoeny;
	}

}

/*
 * Maps the user's level for the role and the first matching opinion row to a code: "1" for action
 * 0020, "2" or "3" for action 0010 when a level is found, and "" in all other cases. The two
 * lookups do not depend on each other, and each closes its statement after reading one row.
 */
package com.velvora.app.Financial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

/**
 * Returns "1" for action "0020"; for "0010" it compares the opinion's Right with the user's role
 * level.
 */
public class PAIcrCheck2 extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		String sReturn = "";
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sObjectNo = (String)this.getAttribute("ObjectNo");
		String sObjectType = (String)this.getAttribute("ObjectType");
		String sUserID = (String)this.getAttribute("UserID");
		String sRoleID = (String)this.getAttribute("RoleID");
		
		if (sSerialNo == null) sSerialNo = "";
		if (sObjectType == null) sObjectType = "";
		if (sObjectNo == null) sObjectNo = "";
		if (sUserID == null) sUserID = "";
		if (sRoleID == null) sRoleID = "";
		
		String sRole = "";
		String sSql = "";
		ResultSet rs = null;
		sSql = "select PopeDomLevel from user_power_role_info where UserID=? and RoleID=?";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sUserID);
		ps.setString(2, sRoleID);
		rs = ps.executeQuery();
		// Only the first role row is read.
		if(rs.next()){
			sRole = DataConvert.toString(rs.getString("PopeDomLevel"));
			
		}
		rs.getStatement().close();
		
		String sAction = "";
		String sRight = "";
		sSql = "select Action,Right from Icr_Opinioninfo where Serialno = ? and ObjectNo = ?"
				+" and ObjectType = ?";
		ps = Sqlca.getConnection().prepareStatement(sSql);
		ps.setString(1, sSerialNo);
		ps.setString(2, sObjectNo);
		ps.setString(3, sObjectType);
		rs = ps.executeQuery();
		// Only the first opinion row is read; no row leaves Action and Right empty, so the result
		// is empty.
		if(rs.next()){
			sAction = rs.getString("Action");
			sRight = rs.getString("Right");
		}
		rs.getStatement().close();
		
		if("0020".equals(sAction)){
			//Action为0020时返回1
			sReturn ="1";
		}else if("0010".equals(sAction) && sRole != null && !"".equals(sRole)){
			// "2" when Right is within the user's level, "3" when it exceeds it.
			if(DataConvert.toDouble(sRight) <= DataConvert.toDouble(sRole)){
				// E.g. Right "3" with level "5": 3 <= 5 gives "2"; Right "7" with level "5" gives
				// "3" below.
				sReturn = "2";
			}else if(DataConvert.toDouble(sRight) > DataConvert.toDouble(sRole)){
				sReturn = "3";
			}
		}
		
		return sReturn;
	}
	
}

/*
 * Creates or refreshes the owner record of a guaranty. It counts the GUARANTY_OWNER rows for the
 * guaranty, inserts one with a fresh serial number when there are none, and otherwise updates
 * every existing row for that guaranty. Each write stamps the given user, that user's organization
 * and the current deduct date from PLOAN_SETUP. The single statement runs with auto-commit off and
 * is committed explicitly before "S" is returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.context.ASOrg;
import com.velvora.context.ASUser;

public class UpdateGuarOwner extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String GuarantyID = DataConvert.toString((String) this.getAttribute("GuarantyID"));
		// OwnerName and CertID have single quotes doubled so they stay inside their SQL literals;
		// the other values are concatenated as read.
		String OwnerName = DataConvert.toString((String) this.getAttribute("OwnerName")).replace("'", "''");
		String OwnerType = DataConvert.toString((String) this.getAttribute("OwnerType"));
		String CertType = DataConvert.toString((String) this.getAttribute("CertType"));
		String CertID = DataConvert.toString((String) this.getAttribute("CertID")).replace("'", "''");
		String UserID = DataConvert.toString((String) this.getAttribute("UserID"));

		String sFlag = "F";

		// InputOrg comes from the user's BelongOrg, which is loaded again through ASOrg, so a bad
		// UserID fails here before any write.
		ASUser CurUser = new ASUser(UserID, Sqlca);
		ASOrg CurOrg = new ASOrg(CurUser.BelongOrg.OrgID, Sqlca);
		
		String sCurrentDate = Sqlca.getString(" select CurDeductDate from PLOAN_SETUP ");

		String sSql = "";
		// The count picks insert or update; a count of 2 or more means the update below rewrites
		// all of those rows alike.
		sSql = " select Count(*) from GUARANTY_OWNER where GuarantyID='" + GuarantyID + "'";
		
		// The saved auto-commit value is restored after the commit, leaving the caller's
		// connection mode as it was on a normal return.
		boolean autoCommit = Sqlca.conn.getAutoCommit();
		Sqlca.conn.setAutoCommit(false);
		
		//先判断该资产所有人是否存在如果存在，则直接更新，如果不存在，则新增
		if(DataConvert.toInt(Sqlca.getString(sSql)) == 0){
			String sSerialNo = "";
			sSerialNo = DBFunction.getSerialNo("GUARANTY_OWNER", "SerialNo",Sqlca);
			sSql = " insert into GUARANTY_OWNER"+
					" ( SerialNo,GuarantyID,OwnerName,OwnerType,CertType,CertID,InputUser,InputOrg,InputDate) "+
					" VALUES( "+
					  	"'"+sSerialNo + "',"+
						"'"+GuarantyID + "',"+
						"'"+OwnerName + "',"+
						"'"+OwnerType + "',"+
						"'"+CertType + "',"+
						"'"+CertID + "',"+
						"'"+UserID + "',"+
						"'"+CurOrg.OrgID + "',"+
						"'"+sCurrentDate+ "'"+
						")";
		} else {
			sSql = " update GUARANTY_OWNER"+
						" set OwnerName = '"+OwnerName+"'"+
						",OwnerType='"+OwnerType+"'"+
						",CertType = '"+CertType+"'"+
						",CertID='"+CertID+"'"+
						", InputUser='"+UserID+"'"+
						",InputOrg='"+CurOrg.OrgID+"'"+
						",InputDate='"+sCurrentDate+"'"+
						" where GuarantyID='"+GuarantyID+"'";
		}
		Sqlca.executeSQL(sSql);
		Sqlca.conn.commit();
		Sqlca.conn.setAutoCommit(autoCommit);
		
		return "S";

	}

}

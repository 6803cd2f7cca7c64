/*
 * Opens an organisation change request. It draws two serial numbers, then in one transaction
 * inserts a LOAN_CHANGEAPPLY header with status "0" and occur type "010", plus a LOAN_CHANGE
 * detail row whose RelativeSerialNo points back to that header. Both inserts commit together;
 * otherwise they are rolled back and the exception is rethrown. On success both serial numbers are
 * returned.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class InitOrgChangeData extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String ChangeType = DataConvert.toString((String)this.getAttribute("ChangeType"));
		String ChangeDate = DataConvert.toString((String)this.getAttribute("ChangeDate"));
		String InputUser = DataConvert.toString((String)this.getAttribute("InputUser"));
		String InputOrg = DataConvert.toString((String)this.getAttribute("InputOrg"));
		
		
		
		// Both serial numbers are taken before auto-commit is switched off and before either
		// insert runs.
		String ChangeApplysn =   DBFunction.getSerialNo("LOAN_CHANGEAPPLY","CHANGESERIALNO",Sqlca);
		String ChangeSerialNo =   DBFunction.getSerialNo("LOAN_CHANGE","CHANGESERIALNO",Sqlca);
		
		Sqlca.conn.setAutoCommit(false);
		try {
			PreparedStatement ps = Sqlca.conn.prepareStatement("insert into LOAN_CHANGEAPPLY(ChangeSerialno,ChangeDate,InputUserID,InputOrgID,InputDate,OccurType,ChangeType,Status) " +
											" values(?,?,?,?,?,?,?,?)");
			ps.setString(1, ChangeApplysn);			//1ChangeSerialno 
			ps.setString(2,ChangeDate);				//2ChangeDate
			ps.setString(3,InputUser);				//3InputUserID
			ps.setString(4,InputOrg);				//4InputOrgID
			// ChangeDate also fills InputDate, so the two columns always hold the same value.
			ps.setString(5, ChangeDate);			//5InputDate
			ps.setString(6, "010");					//6OccurType
			ps.setString(7,ChangeType);				//7ChangeType
			ps.setString(8, "0");					//8Status
			ps.addBatch();
			ps.executeBatch();
			ps.close();
			PreparedStatement psc = Sqlca.conn.prepareStatement("insert into LOAN_CHANGE(ObjectType,Status,ChangeType,ColName,ChangeSerialNo,ObjectNo,RelativeSerialNo) " +
					" values(?,?,?,?,?,?,?)");
			psc.setString(1, "OrgChange");			//1ObjectType
			psc.setString(2, "0");					//2Status
			psc.setString(3,ChangeType);			//3ChangeType
			psc.setString(4, "OrgChange");			//4ColName
			psc.setString(5, ChangeSerialNo);			//5ChangeSerialNo
			psc.setString(6,"OrgChange");				//6ObjectNo
			// Storing the header's serial here is what links the detail row to its
			// LOAN_CHANGEAPPLY record.
			psc.setString(7, ChangeApplysn);			//7RelativeSerialNo
			psc.addBatch();
			psc.executeBatch();
			psc.close();
			
			Sqlca.conn.commit();
		} catch (Exception e) {
			Sqlca.conn.rollback();
			e.printStackTrace();
			throw e;
		}
		// The result is "S@", the apply serial, "@" and the change serial; for example, serials A1
		// and C1 give "S@A1@C1".
		return "S@"+ChangeApplysn+"@"+ChangeSerialNo;
	}


}

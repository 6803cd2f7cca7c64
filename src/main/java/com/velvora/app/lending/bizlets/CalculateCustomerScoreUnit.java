/*
 * Persists one scoring result per customer into xyd_rate_query and commits it.
 * update_xyd_rate_query counts rows for the certificate type and ID and inserts when there are
 * none. Otherwise it updates with one of two statements chosen by dbflag. Timestamps are written
 * from sysdate as 'YYYY/MM/DD HH24:MI:SS' text. INPUTDATE is the date
 * CalculateCustomerScore.dateDiff reads, so the chosen statement decides whether the reuse window
 * restarts.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;

public class CalculateCustomerScoreUnit extends Bizlet {
	/**
	 * Returns an empty string without touching the database; CalculateCustomerScore calls
	 * update_xyd_rate_query directly.
	 */
	public Object run(Transaction Sqlca) throws Exception {
		return "";
	}
	
	/**
	 * 操作临时表，记录客户得分情况（原信用卡分期客户基准利率临时系统评分卡表）
	 */
	public String update_xyd_rate_query(Transaction Sqlca,String sFULLNAME,String sCERTTYPE,String sCERTID,String sNEWCUSTOMERTYPE,
			String sSCHEMENO,String sCUSTOMERCOLUMNTYPE,String sChild,String xyd_customerlevel,String xyd_sorce,String var_x_str,
			String sReportNo,String xyd_rate_value,String xyd_rate,boolean dbflag,String version) throws Exception {
		PreparedStatement ps = null;
		// One row per CERTTYPE and CERTID decides between insert and update. Note that the updates
		// match on the same pair.
		String count = Sqlca.getString("select count(1) from xyd_rate_query where CERTTYPE='"+CalculateCustomerScore.escapeSql(sCERTTYPE)+"' and CERTID='"+CalculateCustomerScore.escapeSql(sCERTID)+"' ");
		if("0".equals(count)){
			// Bind order follows the column list with the two sysdate columns skipped. So the
			// xyd_rate_value parameter fills RATE and xyd_rate fills RATE_VALUE, and
			// CalculateCustomerScore passes the monthly rate and the tier rate in those positions.
			// sReportNo is stored as REF_ID.
			String sql = "insert into xyd_rate_query(FULLNAME,CERTTYPE,CERTID,NEWCUSTOMERTYPE,SCHEMENO,CUSTOMERCOLUMNTYPE,CHILD,CUSTOMERLEVEL,SORCE,VAR_X,REF_ID,RATE,INPUTDATE,RATE_VALUE,RATEUPDATEDATE,VERSION) values(?,?,?,?,?,?,?,?,?,?,?,?,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),?,to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),?)";
			
			ps = Sqlca.conn.prepareStatement(sql);
			ps.setString(1,sFULLNAME);
			ps.setString(2,sCERTTYPE);
			ps.setString(3,sCERTID);
			ps.setString(4,sNEWCUSTOMERTYPE);
			ps.setString(5,sSCHEMENO);
			ps.setString(6,sCUSTOMERCOLUMNTYPE);
			ps.setString(7,sChild);
			ps.setString(8,xyd_customerlevel);
			ps.setString(9,xyd_sorce);
			ps.setString(10,var_x_str);
			ps.setString(11,sReportNo);
			ps.setString(12,xyd_rate_value);
			ps.setString(13,xyd_rate);
			ps.setString(14,version);
			ps.executeUpdate();
			ps.close();
		}else{
			ps = null;
			// dbflag true, used after a full recomputation, also overwrites REF_ID and INPUTDATE.
			// dbflag false leaves both, so reusing a stored score does not extend its validity.
			if(dbflag){
				String sql =  "update xyd_rate_query set FULLNAME=?,NEWCUSTOMERTYPE=?,SCHEMENO=?,CUSTOMERCOLUMNTYPE=?,CHILD=?,CUSTOMERLEVEL=?,SORCE=?,VAR_X=?,REF_ID=?,RATE=?,RATE_VALUE=?," +
						"VERSION=?,RATEUPDATEDATE=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS'),INPUTDATE=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS')" +
						" where CERTTYPE=? and CERTID=? ";	
				ps = Sqlca.conn.prepareStatement(sql);
				ps.setString(1,sFULLNAME);
				ps.setString(2,sNEWCUSTOMERTYPE);
				ps.setString(3,sSCHEMENO);
				ps.setString(4,sCUSTOMERCOLUMNTYPE);
				ps.setString(5,sChild);
				ps.setString(6,xyd_customerlevel);
				ps.setString(7,xyd_sorce);
				ps.setString(8,var_x_str);
				ps.setString(9,sReportNo);
				ps.setString(10,xyd_rate_value);
				ps.setString(11,xyd_rate);
				ps.setString(12,version);
				ps.setString(13,sCERTTYPE);
				ps.setString(14,sCERTID);
				ps.executeUpdate();
				ps.close();
			}else{
				// Same bindings as the other update minus REF_ID, so each later index shifts down
				// by one.
				String sql = "update xyd_rate_query set FULLNAME=?,NEWCUSTOMERTYPE=?,SCHEMENO=?,CUSTOMERCOLUMNTYPE=?,CHILD=?,CUSTOMERLEVEL=?,SORCE=?,VAR_X=?,RATE=?,RATE_VALUE=?,"+
						"Version=?,RATEUPDATEDATE=to_char(sysdate,'YYYY/MM/DD HH24:MI:SS') where CERTTYPE=? and CERTID=?";	
				ps = Sqlca.conn.prepareStatement(sql);
				ps.setString(1,sFULLNAME);
				ps.setString(2,sNEWCUSTOMERTYPE);
				ps.setString(3,sSCHEMENO);
				ps.setString(4,sCUSTOMERCOLUMNTYPE);
				ps.setString(5,sChild);
				ps.setString(6,xyd_customerlevel);
				ps.setString(7,xyd_sorce);
				ps.setString(8,var_x_str);
				ps.setString(9,xyd_rate_value);
				ps.setString(10,xyd_rate);
				ps.setString(11,version);
				ps.setString(12,sCERTTYPE);
				ps.setString(13,sCERTID);
				ps.executeUpdate();
				ps.close();
			}
		}
		// Commits on the underlying connection within this method, so the row is persisted
		// immediately, together with any other pending work on Sqlca's connection.
		Sqlca.conn.commit();
		return "1";
	}
}

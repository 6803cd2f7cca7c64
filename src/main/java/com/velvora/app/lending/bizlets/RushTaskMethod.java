/*
 * Resends a stored rush transaction through the ESB. It checks that SerialNo and TransSeq were
 * given, reads the teller and branch for SerialNo from RUSHTASK_MANAGE, calls
 * FCRESBInstance.RushTransTask, and marks the row successful on a RET_STATUS of "S". Validation
 * and ESB outcomes come back as returned status strings.
 */
package com.velvora.app.lending.bizlets;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.FCRESBInstance;
import com.dc.eai.data.CompositeData;

public class RushTaskMethod  extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String SerialNo=DataConvert.toString((String)this.getAttribute("SerialNo"));                    
		String TransSeq=DataConvert.toString((String)this.getAttribute("TransSeq"));
		String oper_result = "";
		if("".equals(SerialNo) || "".equals(TransSeq)){
			oper_result = "关键参数为空";
			return oper_result;
		}
		
		// Branch and user come from two separate queries on the same row; queryString returns null
		// when no row matches SerialNo.
		String branchID = DataConvert.toString(queryString(Sqlca, "SELECT BRANCH_ID FROM RUSHTASK_MANAGE WHERE SERIALNO = ?", SerialNo));
		String userID = DataConvert.toString(queryString(Sqlca, "SELECT USER_ID FROM RUSHTASK_MANAGE WHERE SERIALNO = ?", SerialNo));
		// The teller is checked before the branch, so when both are empty only the teller message
		// is returned.
		if("".equals(userID)){
			oper_result = "交易柜员号为空";
			return oper_result;
		}
		if("".equals(branchID)){
			oper_result = "交易网点为空";
			return oper_result;
		}
		
		FCRESBInstance fesb= new FCRESBInstance();
		CompositeData  hd  = fesb.RushTransTask(TransSeq,branchID,userID);
		String RET_STATUS = DataConvert.toString((String)ESBInstance.getValue(hd, "RET_STATUS"));
		String RET_MSG = DataConvert.toString((String)ESBInstance.getValue(hd, "RET_MSG"));
		// Only status "S" updates RUSHTASK_MANAGE; any other status leaves the row unchanged and
		// returns RET_MSG appended to the failure text.
		if("S".equals(RET_STATUS)){
			PreparedStatement ps = Sqlca.conn.prepareStatement("update RUSHTASK_MANAGE set OPER_RESULT = 'S',RETURN_MSG='交易成功' where serialno = ?");
			try {
				ps.setString(1, SerialNo);
				ps.executeUpdate();
			} finally {
				ps.close();
			}
			oper_result = "交易成功";	
		}else{
			oper_result = "交易失败:"+RET_MSG;		
		}
		
		return oper_result;
		

	}

	/**
	 * Returns the first column of the first row, or null when none matches; the result set and
	 * statement are closed in either case.
	 */
	private static String queryString(Transaction Sqlca, String sql, String param) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			ps.setString(1, param);
			ResultSet rs = ps.executeQuery();
			try {
				return rs.next() ? rs.getString(1) : null;
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
	}

}

/*
 * Sets the Business_Apply row for ObjectNo to status '4610' only if the task before its latest
 * phase-0090 Flow_Task is in phase 0095. It follows the chain from the highest 0090 serial,
 * through that task's RelativeSerialNo, to the PhaseNo of the related task. It returns an empty
 * string.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 前一阶段为 0095 时修改BA的状态为 4610
 * 
 */
public class GuarantyUpdateBAStatus extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception {
		
		String ObjectNo = DataConvert.toString((String)getAttribute("ObjectNo"));
		if(ObjectNo == null) ObjectNo = "";
		String sSerialNo = "";
		String sPhaseNo ="";
		String sRaletiveSerialNo = "";
		
		sSerialNo = queryString(Sqlca, "select MAX(SerialNo) from Flow_Task where ObjectNO=? and PhaseNo = '0090'", ObjectNo);	
		if(sSerialNo == null) sSerialNo ="";
		sRaletiveSerialNo = queryString(Sqlca, "Select RelativeSerialNo from Flow_Task where SerialNo = ?", sSerialNo);
		sPhaseNo = queryString(Sqlca, "select PhaseNo from flow_task where serialNo = ?", sRaletiveSerialNo);
		
		// Putting the constant first makes a null phase, left by any missing link in the chain,
		// simply skip the update.
		if("0095".equals(sPhaseNo)){
			PreparedStatement ps = Sqlca.getConnection().prepareStatement("update BUSINESS_APPLY set Status='4610' where SerialNo=?");
			try{
				ps.setString(1, ObjectNo);
				ps.executeUpdate();
			}finally{
				ps.close();
			}
		}
		
		return "";
	}

	/**
	 * Binds each parameter as a string to placeholders 1, 2, … in order and returns the first
	 * column of the first row, or null when no row comes back. It closes the result set and
	 * statement on every path.
	 */
	private static String queryString(Transaction Sqlca, String sSql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sSql);
		ResultSet rs = null;
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}finally{
			if(rs != null) rs.close();
			ps.close();
		}
	}

}

/*
 * Decides whether a user may take on more tasks in a phase. The task's flow and phase prefix
 * select a role from Flow_Model.Attribute9, and that role gives the user's HanGrank limit from
 * User_Power_Role_Info in state '0030'. Open, non-returned tasks are then counted: across all
 * 005-prefixed phases together, otherwise in the exact phase. It returns "false" when the count
 * reaches the limit, and "true" otherwise.
 */
package com.velvora.app.Financial;

import com.velvora.are.util.DataConvert;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/*
*  校验用户在当前阶段未完成的任务数是否已达到其挂起上限
*/
public class HangRankSun extends Bizlet {

	@Override
	public Object run(Transaction Sqlca) throws Exception 
	{
		String sSerialNo = (String)this.getAttribute("SerialNo");
		String sUserId = (String)this.getAttribute("UserId");
		String sPhaseNo = (String)this.getAttribute("PhaseNo");
		
		if(sSerialNo == null) sSerialNo = "";
		if(sUserId == null) sUserId = "";
		if(sPhaseNo == null) sPhaseNo = "";
		
		String sReturn = "true";
		int sHanGrank = 0;
		int sCount = 0;
		String sSql ="";
		String sFlowNo = "";
		
		sSql = "Select FlowNo From Flow_Task Where SerialNo =?";
		sFlowNo = DataConvert.toString(queryString(Sqlca, sSql, sSerialNo));
		sSql = "Select Attribute9 From Flow_Model Where FlowNo = ? And PhaseNo like ?";
		// The phase is matched as a prefix, so PhaseNo "0050" also matches model phases such as
		// "00501".
		String sRoleID = DataConvert.toString(queryString(Sqlca, sSql, sFlowNo, sPhaseNo+"%"));
		sSql = "Select nvl(HanGrank,0) From User_Power_Role_Info Where UserID = ? And RoleID =? And State = '0030'";
		// nvl turns an empty HanGrank into 0, which makes the check below fail for any count.
		sHanGrank = DataConvert.toInt(queryString(Sqlca, sSql, sUserId, sRoleID));
		
		sSql = "Select Count(*) From Flow_Task Where UserID = ? And EndTime Is Null And Untreadflag = '0'";
		// Phases starting with "005" share one pooled count instead of being counted per phase.
		if(sPhaseNo.startsWith("005")){
			sSql += " And PhaseNo Like '005%'";
			sCount = DataConvert.toInt(queryString(Sqlca, sSql, sUserId));
		}else{
			sSql += " And PhaseNo = ?";
			sCount = DataConvert.toInt(queryString(Sqlca, sSql, sUserId, sPhaseNo));
		}
		
		// For example, a limit of 3 with 3 open tasks gives "false", and a limit of 3 with 2 open
		// tasks gives "true".
		if(sCount >= sHanGrank){
			sReturn = "false";
		}
		return sReturn;
	}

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

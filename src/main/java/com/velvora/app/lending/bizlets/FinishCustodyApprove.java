/*
 * Records the outcome of an approval step on a custody history row and, when approved, restores
 * the linked custody record's earlier status. Status 20 stamps the first approval end time and
 * status 30 the second; result 030 moves the row to 50 and any other result to 40. Returns null
 * when the history row is absent, otherwise SUCCESS.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FinishCustodyApprove extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String serialNo = (String)this.getAttribute("SerialNo"),	//流水号
				approveResult = (String)this.getAttribute("ApproveStatus");		//审批结果

		String custodyNo = null,	//金融资产托管单流水号
				status = null,		//状态
				custodyStatus = null;	//托管状态
		String now = StringFunction.getTodayNow();	//系统日期
		String sSql = "";
		PreparedStatement ps = Sqlca.getConnection().prepareStatement("select CustodyNo, Status, CustodyStatus from GUARANTY_CUSTODY_HISTORY where SerialNo=?");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			custodyNo = rs.getString("CustodyNo");	//金融资产托管单流水号
			status = rs.getString("Status");		//状态
			custodyStatus = rs.getString("CustodyStatus");	//托管状态
		}
		rs.close();
		ps.close();
		
		// No history row means no updates at all.
		if (custodyNo == null) return null;	//不存在
		
//更新交易信息
		sSql = "update GUARANTY_CUSTODY_HISTORY set ";
		if("20".equals(status)){
			// Comparing from the literal keeps a null result from throwing, and null counts as not
			// approved.
			if ("030".equals(approveResult)){	//通过则变为归档完成
				sSql += "Status='50', ApproveEndTime01='" + now + "'";
			}else{	//不通过则变为审批未通过
				sSql += "Status='40', ApproveEndTime01='" + now + "'";
			}			
		}else if("30".equals(status)){
			if ("030".equals(approveResult)){	//通过则变为归档完成
				sSql += "Status='50', ApproveEndTime02='" + now + "'";
			}else{	//不通过则变为审批未通过
				sSql += "Status='40', ApproveEndTime02='" + now + "'";
			}
		}
		executeUpdate(Sqlca, sSql + " where SerialNo=?", serialNo);	
		
//更新资产信息
		if ("030".equals(approveResult)){	//审批通过，托管状态不为11时恢复资产原状态
			if(!"11".equals(custodyStatus)){
				// Only custody records still in status 10 or 30 are reverted to OldStatus, and
				// custody status 11 skips this step.
				executeUpdate(Sqlca, "update GUARANTY_CUSTODY set Status=OldStatus where Status in('10', '30') and SerialNo=?", custodyNo);
			}
		}
		return "SUCCESS";
	}

	/**
	 * Binds each value as a string in order, runs the statement and returns the updated row count,
	 * closing the statement even on failure.
	 */
	private static int executeUpdate(Transaction Sqlca, String sql, String... params) throws Exception {
		PreparedStatement ps = Sqlca.getConnection().prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}

/*
 * Closes a confirmation step on a custody history row by stamping the confirm end time, then sets
 * the linked custody record's status from the confirmation result. Result 030 restores the earlier
 * status and returns null; 010 sets 20; 020 sets 50 when custody status is 12, else 40. Returns
 * SUCCESS after writing the status.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.util.StringFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.biz.bizlet.Bizlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class FinishCustodyConfirm extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		String 	serialNo = (String)this.getAttribute("SerialNo");	//流水号

		String custodyNo = null,	//金融资产托管单流水号
				objectNo = null,	//业务编号
				custodyStatus = null,	//托管状态
				confirmStatus = null;	//确认状态
		// A missing serial becomes an empty string so the lookup binds text.
		if (null == serialNo) serialNo = "";
		
		String now = StringFunction.getTodayNow();	//系统日期
		PreparedStatement ps = Sqlca.getConnection().prepareStatement("select CustodyNo, GuarantyID, ObjectNo, ConfirmStatus, CustodyStatus from GUARANTY_CUSTODY_HISTORY where SerialNo=?");
		ps.setString(1, serialNo);
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			custodyNo = rs.getString("CustodyNo");	//金融资产托管单流水号
			objectNo = rs.getString("ObjectNo");	//业务编号
			custodyStatus = rs.getString("CustodyStatus");	//托管状态
			confirmStatus = rs.getString("ConfirmStatus");	//确认状态
		}
		rs.close();
		ps.close();
		
		if (custodyNo == null) return null;	//不存在

		if(custodyNo == null) custodyNo = "";
		if(objectNo == null) objectNo = "";
		if(custodyStatus == null) custodyStatus = "";
		if(confirmStatus == null) confirmStatus = "";
		
//更新交易信息
		executeUpdate(Sqlca, "update GUARANTY_CUSTODY_HISTORY set ConfirmEndTime=? where SerialNo=?", now, serialNo);	
		
//更新资产信息
		if("030".equals(confirmStatus)){	//否决
//托管状态不为11时恢复资产原状态
			if(!"11".equals(custodyStatus)){
				executeUpdate(Sqlca, "update GUARANTY_CUSTODY set Status=OldStatus where Status in('10', '30') and SerialNo=?", custodyNo);
			}
			// A rejection returns null, the same value as a missing history row, and skips the
			// status write below.
			return null;
		}

		// Any confirmation result other than 010 or 020 leaves this empty string, which is then
		// written as the status.
		String status = "";
		if ("010".equals(confirmStatus)){	//确认通过
			status = "20";	//待归档
		}
		if ("020".equals(confirmStatus)){	//有异议
			// For example, result 020 with custody status 12 goes straight to 50, while 020 with
			// custody status 11 gives 40.
			if("12".equals(custodyStatus)){
				status = "50";	//直接归档完成
			}else{
				status = "40";	//审批未通过
			}
		}
		executeUpdate(Sqlca, "update GUARANTY_CUSTODY set Status=? where SerialNo=?", status, custodyNo);
		
		return "SUCCESS";
	}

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

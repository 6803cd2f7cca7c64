/*
 * Submits an organisation change request through its phases. It loads the change application and
 * its OrgChange sub-record into value pools. It returns a rejection message when the old or new
 * organisation ID is empty, or when a 620 change has no related contracts. Otherwise it updates
 * statuses by PhaseType: 010 marks the application pending review. 020 requires an approval
 * opinion; opinion 010 advances both records, while opinion 020 sets the application to status
 * '3'. Each outcome is reported as a returned message string.
 */
package com.velvora.app.lending.bizlets;

import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.scen.initMemoryOf.InitMemoryUnit;
import com.velvora.script.ScriptObject;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 提交组织机构变更
*/

public class SubmitOrgChangeData extends Bizlet
{
	public Object run(Transaction Sqlca) throws Exception
	{
		//获取参数：变更流水号、审批阶段类型
		String sChangeSerialNo = DataConvert.toString((String)this.getAttribute("ChangeSerialNo"));
		String sPhaseType = DataConvert.toString((String)this.getAttribute("PhaseType"));
		
		// The serial number is embedded in a SQL literal, so quoteLiteral doubles its quotes
		// first.
		ScriptObject dwChange = InitMemoryUnit.creditASValuePool(Sqlca, "select * from LOAN_CHANGEAPPLY where ChangeSerialno = '"+quoteLiteral(sChangeSerialNo)+"'",true);
		ScriptObject subChange = InitMemoryUnit.creditASValuePool(Sqlca, "select * from LOAN_CHANGE where RelativeSerialNo = '"+quoteLiteral(sChangeSerialNo)+"' and ObjectType = 'OrgChange'",true);
		String sOldValue = DataConvert.toString((String) subChange.getAttribute("OLDVALUE"));//原组织机构ID
		String sNewValue = DataConvert.toString((String) subChange.getAttribute("NEWVALUE"));//现组织机构ID
		if("".equals(sOldValue) || "".equals(sNewValue)) return "变更申请信息不完整";
		//合同变更需校验是否已关联变更合同信息
		if("620".equals(DataConvert.toString((String) dwChange.getAttribute("CHANGETYPE"))))
		{
			// count(*) always yields one row, so an unlinked change gives "0" here rather than
			// null.
			String sCount = DataConvert.toString(queryString(Sqlca, "select count(*) from ORG_CHANGE_RELATIVE where ChangeSerialNo = ?", new String[]{DataConvert.toString((String) subChange.getAttribute("CHANGESERIALNO"))}));
			if("0".equals(sCount)) return "未关联变更合同信息";
		}
		//申请提交时改状态为待审核
		if("010".equals(sPhaseType))
		{
			executeUpdate(Sqlca, "update LOAN_CHANGEAPPLY set Status = '1',UpdateUserID = 'OPS' where ChangeSerialNo = ? ", new String[]{sChangeSerialNo});
		}
		//经办签署审核意见并提交
		if("020".equals(sPhaseType))
		{
			String sApproveOpinion = DataConvert.toString((String)dwChange.getAttribute("APPROVEOPINION"));//审批意见
			if("".equals(sApproveOpinion)) return "请签署意见";
			// Opinion 010 sets the application to '2' and the OrgChange record to '1'. Any other
			// non-empty opinion besides 020 changes nothing.
			if("010".equals(sApproveOpinion))
			{
				executeUpdate(Sqlca, "update LOAN_CHANGEAPPLY set Status = '2' where ChangeSerialNo = ?", new String[]{sChangeSerialNo});
				executeUpdate(Sqlca, "update LOAN_CHANGE set Status = '1' where RelativeSerialNo = ? and ObjectType = 'OrgChange'", new String[]{sChangeSerialNo});
			}
			if("020".equals(sApproveOpinion))
				executeUpdate(Sqlca, "update LOAN_CHANGEAPPLY set Status = '3' where ChangeSerialNo = ?", new String[]{sChangeSerialNo});
		}
		// A PhaseType other than 010 or 020 updates nothing, yet still reaches this success
		// message.
		return "提交成功";
	}

	private static String quoteLiteral(String sValue)
	{
		// Doubles each single quote, so A'B becomes A''B and stays one SQL literal.
		return sValue.replace("'", "''");
	}

	private static int executeUpdate(Transaction Sqlca, String sSql, String[] params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try
		{
			for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			// Parameters are bound in order to placeholders 1..n; the statement is closed even
			// when execution throws.
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	private static String queryString(Transaction Sqlca, String sSql, String[] params) throws Exception
	{
		PreparedStatement ps = Sqlca.conn.prepareStatement(sSql);
		try
		{
			for(int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			try
			{
				// First column of the first row, or null when nothing matches.
				return rs.next() ? rs.getString(1) : null;
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			ps.close();
		}
	}

}

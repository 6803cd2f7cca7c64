/*
 * Gathers the remarks recorded at each stage of one field survey, identified by applyNo, and
 * returns them through the JSONTransaction response. It reads the approval remark, the allocation
 * remark and the related apply serial from FIELDSURVEY_INFO, then uses that serial to find the
 * signing remark. Manager and director opinions come from the latest tasks of phases 0015 and
 * 0030, and the conclusion from the related apply's ApproveResult. The values go into
 * jsonTransaction.constantsList, from which getResponseCompositeData builds the reply.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class SurveyOpinionSummary implements IJSONExecuteUnit{

	@Override
	public JSONObject execute(JSONObject jsondata,JSONTransaction jsonTransaction, Transaction Sqlca) throws Exception {
		String applyNo = "";
		DataConvert.toString(jsondata.getString("userId"));
		// Only applyNo is kept; userId and transId are still read, so a missing key makes
		// getString throw out of execute, but their values are dropped.
		applyNo = DataConvert.toString(jsondata.getString("applyNo"));
		DataConvert.toString(jsondata.getString("transId"));

		String manager_remark = "";
		String director_remark = "";
		String approve_remark = "";
		String sign_remark = "";
		String allot_remark = "";
		String conclusion = "";
		
		// max(serialno) picks the most recent 0015 task for the survey, and its flow_opinion row
		// supplies the manager remark; the director query does the same for 0030.
		String managerRemarkSql = "select PhaseOpinion1 from flow_opinion where serialno = (select max(serialno) from flow_task  where phaseno = '0015' and objectNo = ? and ObjectType = 'FieDsurveyType' )";
		String directorRemarkSql = "select PhaseOpinion1 from flow_opinion where serialno = (select max(serialno) from flow_task  where phaseno = '0030' and objectNo = ? and ObjectType = 'FieDsurveyType' )";
		// ApproveResult R maps to 审批否决, P to 审批通过, and anything else to an empty conclusion.
		String conclusionSql = "select (Case when ApproveResult= 'R' then '审批否决' when ApproveResult= 'P' then '审批通过' else '' end)    from business_apply where serialno = (select RelativeSerialNo from fieldsurvey_info where serialno = ?)";
		String relativeSerialNo = "";
		String surveyInfoOpinionSql = "select f.relativeserialno, managerRemark,directorRemark,f.approveremark as approveRemark,f.described as described from FIELDSURVEY_INFO f where f.serialno=?";
		PreparedStatement ps = Sqlca.conn.prepareStatement(surveyInfoOpinionSql);
		ps.setString(1, applyNo);
		ResultSet rs = ps.executeQuery();
		// The last matching row wins; relativeSerialNo feeds the signing-remark lookups below, so
		// they must run after this loop.
		while(rs.next()){
			relativeSerialNo = DataConvert.toString(rs.getString("relativeserialno"));
			approve_remark =  DataConvert.toString(rs.getString("approveRemark"));
			allot_remark = DataConvert.toString(rs.getString("described"));
		}
		rs.close();
		ps.close();
		String signRemarkSql = "select ai.finishremark as signRemark from aheadwill_info ai where ai.serialno=?";
		sign_remark =  DataConvert.toString(queryString(Sqlca, signRemarkSql, relativeSerialNo));
		// When aheadwill_info gives no remark for the related apply, the remark from taskwill_info
		// is used instead.
		if("".equals(sign_remark)){
			String radioSql = "select Remark from taskwill_info ti where ti.relationapply=?";
			sign_remark =  DataConvert.toString(queryString(Sqlca, radioSql, relativeSerialNo));
		}
		manager_remark = DataConvert.toString(queryString(Sqlca, managerRemarkSql, applyNo));
		director_remark =  DataConvert.toString(queryString(Sqlca, directorRemarkSql, applyNo));
		conclusion =  DataConvert.toString(queryString(Sqlca, conclusionSql, applyNo));

		jsonTransaction.constantsList.put("managerRemark",manager_remark);
		jsonTransaction.constantsList.put("signRemark",sign_remark);
		jsonTransaction.constantsList.put("directorRemark",director_remark);
		jsonTransaction.constantsList.put("approveRemark",approve_remark);
		jsonTransaction.constantsList.put("allotRemark",allot_remark);
		jsonTransaction.constantsList.put("conclusion",conclusion);
		// code 00 is set unconditionally; empty remarks do not change the outcome.
		jsonTransaction.constantsList.put("code","00");
		jsonTransaction.constantsList.put("msg","成功");
		return jsonTransaction.getResponseCompositeData(null, Sqlca.conn);
	}

	/**
	 * Returns column 1 of the first row, or null when nothing matches.
	 */
	private String queryString(Transaction Sqlca, String sql, String param) throws Exception {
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

/*
 * Calls the DSPS scoring service DSPS_S_002 for one application. execute copies the caller's map
 * into a JSON request under fixed keys. ConnectDSPS first looks up the applicant's customer ID and
 * type, then sends the request. On SUC000 it adds the context keys that insertDBCard reads and,
 * unless STAGE is "0", writes and commits a card_count_info row. Any other reply code is raised as
 * an exception carrying RETMSG.
 */
package com.velvora.app.Score;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONObject;

public class sendToScore extends ConnectDSPS implements SendToDSPS {
	
	/**
	 * Both JSON objects live on the instance, so a second execute on the same object overwrites
	 * the same request and reply.
	 */
	private JSONObject request = new JSONObject();
	private JSONObject response = new JSONObject();
	
	//调用评分服务：DSPS_S_002
	@Override
	public JSONObject execute(HashMap<String, String> response,Transaction Sqlca)
			throws Exception {
		if(response==null)
			throw new Exception("资料为空，请检查当前材料");
		this.request.put("CHANNEL", "DSPM");
		this.request.put("APPLYID", DataConvert.toString(response.get("APPLYID")));
		this.request.put("PRODUCTID", DataConvert.toString(response.get("PRODUCTID")));
		this.request.put("CUSTOMERNAME", DataConvert.toString(response.get("CUSTOMERNAME")));
		this.request.put("SEX", DataConvert.toString(response.get("SEX")));
		// Unlike the other fields, education goes through StringTools.ScoreStringChange with an
		// empty first argument and the transaction. It is read from EDUEXERIENCE but sent as
		// EDUEXPERIENCE.
		this.request.put("EDUEXPERIENCE", StringTools.ScoreStringChange("",DataConvert.toString(response.get("EDUEXERIENCE")),Sqlca));
		this.request.put("MARRIAGE", DataConvert.toString(response.get("MARRIAGE")));
		this.request.put("CERTID", DataConvert.toString(response.get("CERTID")));
		this.request.put("CUSTOMERLOCATION", DataConvert.toString(response.get("CUSTOMERLOCATION")));
		this.request.put("CHILDFLAG", DataConvert.toString(response.get("CHILDFLAG")));
		this.request.put("LOCALHOUSEFLAG", DataConvert.toString(response.get("LOCALHOUSEFLAG")));
		this.request.put("FAMILYSTATUS", DataConvert.toString(response.get("FAMILYSTATUS")));
		this.request.put("FAMILYTEL", DataConvert.toString(response.get("FAMILYTEL")));
		this.request.put("ISCERTTELEPHONE", DataConvert.toString(response.get("ISCERTTELEPHONE")));
		this.request.put("CUSTOMERTYPE", DataConvert.toString(response.get("CUSTOMERTYPE")));
		this.request.put("ISHAVECAR", DataConvert.toString(response.get("ISHAVECAR")));
		this.request.put("MONTHINCOME", DataConvert.toString(response.get("MONTHINCOME")));
		this.request.put("FIRSTTEL", DataConvert.toString(response.get("FIRSTTEL")));
		this.request.put("FIRSTEMAIL", DataConvert.toString(response.get("FIRSTEMAIL")));
		this.request.put("WORKCORP", DataConvert.toString(response.get("WORKCORP")));
		this.request.put("WORKNATURE", DataConvert.toString(response.get("WORKNATURE")));
		this.request.put("WORKBEGINDATE", DataConvert.toString(response.get("WORKBEGINDATE")));
		this.request.put("INDUSTRYAGE", DataConvert.toString(response.get("INDUSTRYAGE")));
		this.request.put("HEADSHIP", DataConvert.toString(response.get("HEADSHIP")));
		this.request.put("POSIONLEVEL", DataConvert.toString(response.get("POSIONLEVEL")));
		this.request.put("BUSINESSSUM", DataConvert.toString(response.get("BUSINESSSUM")));
		this.request.put("LOANTERM", DataConvert.toString(response.get("LOANTERM")));
		this.request.put("ORGID", DataConvert.toString(response.get("ORGID")));
		this.request.put("INPUTUSERID", DataConvert.toString(response.get("INPUTUSERID")));
		this.request.put("STAGE", DataConvert.toString(response.get("STAGE")));
		this.request.put("CHANNELCODE", DataConvert.toString(response.get("CHANNELCODE")));
		// Passes this.request, the same object just filled, so ConnectDSPS reads INPUTUSERID,
		// ORGID, APPLYID and STAGE from it.
		return ConnectDSPS(request,Sqlca);
	}

	@Override
	public JSONObject ConnectDSPS(JSONObject request,Transaction Sqlca) throws Exception {
		String sReturnMsg = "";
		String sReturnvalue = "";
		String CustomerID = "";
		String CustomerType="";
		String certtype = "";
		String InputUserID = JSONVAL.getString("INPUTUSERID", request);
		String OrgID = JSONVAL.getString("ORGID", request);
		String ApplySerialNo = JSONVAL.getString("APPLYID", request);
		// Resolves the customer through business_apply using APPLYID; if nothing matches,
		// CustomerID and CustomerType stay "".
		PreparedStatement qs = Sqlca.conn.prepareStatement("select ii.customerid,ii.employeetype from ind_info ii,business_apply ba where ii.customerid=ba.customerid " +
					"and ba.serialno=?");
		qs.setString(1, ApplySerialNo);
		ResultSet rs = qs.executeQuery();
		if(rs.next()){
			CustomerID = DataConvert.toString(rs.getString("customerid"));//客户号
			CustomerType = DataConvert.toString(rs.getString("employeetype"));//客户类型
		}
		rs.close();
		qs.close();
		response = ConnectToDSPS("DSPS_S_002", request);
		// getString throws if RETCODE is missing, and a null reply from a failed HTTP call throws
		// here too, so both failures reach the caller as exceptions.
		if("SUC000".equals(response.getString("RETCODE"))){ //连接服务平台成功
			// These keys are the ones insertDBCard reads through getString; without them its
			// columns would be written as empty strings.
			response.put("CurUserID", InputUserID);
			response.put("CurOrgID", OrgID);
			response.put("ApplySerialNo", JSONVAL.getString("APPLYID", request));
			response.put("CustomerID", CustomerID);
			response.put("CustomerType",CustomerType);
			response.put("STAGE", JSONVAL.getString("STAGE", request));
			// For example, STAGE "0" skips the insert, while STAGE "5" writes a row with phaseno
			// "0010" and commits.
			if(!"0".equals(JSONVAL.getString("STAGE", request)))
			{
				insertDBCard(response,Sqlca);
			}
			System.out.println("response="+response);
		}else{ 
			//调用评分接口失败，向上抛出异常
			throw new Exception("调用评分接口时出错："+JSONVAL.getString("RETMSG", response));
		}
		return response;
	}

}

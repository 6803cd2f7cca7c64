/*
 * Submits an applicant's personal, work and loan data to the scoring service and returns the reply
 * with local ids added. execute fills the InputData field from conMap, converts education through
 * StringTools.ScoreStringChange, and then calls ConnectDSPS. ConnectDSPS looks up the customer id
 * and employee type for the application and sends the request to DSPS_S_002. On SUC000 it adds
 * user, org, application, customer and stage fields to the reply, and for any stage other than 0
 * it stores the scores through the inherited insertDBCard. A non-SUC000 reply raises an Exception
 * carrying RETMSG.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.velvora.impl.szpab.interfaces.SendToDSPS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @ClassName: sendToScore  
 * @Description: 将客户基本信息、财务信息提交到评分系统
 */
public class sendToScore extends ConnectDSPS implements SendToDSPS{
	/**
	 * InputData belongs to the instance, so keys from an earlier call stay until overwritten.
	 * RetJson is replaced by each reply.
	 */
	private JSONObject InputData = new JSONObject();
	private JSONObject RetJson = new JSONObject();
	
	@Override
	public JSONObject execute(HashMap<String, String> conMap, Transaction Sqlca)
			throws Exception {
		if (conMap==null) {
			throw new Exception("资料为空，请检查当前材料");
		} else {
			//获取信息
			InputData.put("CHANNEL", "DSPM");
			InputData.put("APPLYID",DataConvert.toString(conMap.get("APPLYID")));
			InputData.put("PRODUCTID", DataConvert.toString(conMap.get("PRODUCTID")));
			InputData.put("CUSTOMERNAME", DataConvert.toString(conMap.get("CUSTOMERNAME")));
			InputData.put("SEX", DataConvert.toString(conMap.get("SEX")));
			// The conMap key read is EDUEXERIENCE, while the key sent is EDUEXPERIENCE. The value
			// passes through ScoreStringChange with an empty first argument.
			InputData.put("EDUEXPERIENCE", StringTools.ScoreStringChange("",DataConvert.toString(conMap.get("EDUEXERIENCE")),Sqlca));
			InputData.put("MARRIAGE", DataConvert.toString(conMap.get("MARRIAGE")));
			InputData.put("CERTID", DataConvert.toString(conMap.get("CERTID")));
			InputData.put("CUSTOMERLOCATION", DataConvert.toString(conMap.get("CUSTOMERLOCATION")));
			InputData.put("CHILDFLAG", DataConvert.toString(conMap.get("CHILDFLAG")));
			InputData.put("LOCALHOUSEFLAG", DataConvert.toString(conMap.get("LOCALHOUSEFLAG")));
			InputData.put("FAMILYSTATUS", DataConvert.toString(conMap.get("FAMILYSTATUS")));
			InputData.put("FAMILYTEL", DataConvert.toString(conMap.get("FAMILYTEL")));
			InputData.put("ISCERTTELEPHONE", DataConvert.toString(conMap.get("ISCERTTELEPHONE")));
			InputData.put("CUSTOMERTYPE", DataConvert.toString(conMap.get("CUSTOMERTYPE")));
			InputData.put("ISHAVECAR", DataConvert.toString(conMap.get("ISHAVECAR")));
			InputData.put("MONTHINCOME", DataConvert.toString(conMap.get("MONTHINCOME")));
			InputData.put("FIRSTTEL", DataConvert.toString(conMap.get("FIRSTTEL")));
			InputData.put("FIRSTEMAIL", DataConvert.toString(conMap.get("FIRSTEMAIL")));
			InputData.put("WORKCORP", DataConvert.toString(conMap.get("WORKCORP")));
			InputData.put("WORKNATURE", DataConvert.toString(conMap.get("WORKNATURE")));
			InputData.put("WORKBEGINDATE", DataConvert.toString(conMap.get("WORKBEGINDATE")));
			InputData.put("INDUSTRYAGE", DataConvert.toString(conMap.get("INDUSTRYAGE"))); 
			InputData.put("HEADSHIP", DataConvert.toString(conMap.get("HEADSHIP")));
			InputData.put("POSIONLEVEL", DataConvert.toString(conMap.get("POSIONLEVEL")));
			InputData.put("BUSINESSSUM", DataConvert.toString(conMap.get("BUSINESSSUM")));
			InputData.put("LOANTERM", DataConvert.toString(conMap.get("LOANTERM")));
			InputData.put("ORGID", DataConvert.toString(conMap.get("ORGID")));
			InputData.put("INPUTUSERID", DataConvert.toString(conMap.get("INPUTUSERID")));
			// This STAGE value later decides whether the reply is stored through insertDBCard.
			InputData.put("STAGE", DataConvert.toString(conMap.get("STAGE")));
			InputData.put("CHANNELCODE", DataConvert.toString(conMap.get("CHANNELCODE")));
			
			return ConnectDSPS(InputData,Sqlca);
			
		}
	}
	@Override
	public JSONObject ConnectDSPS(JSONObject InputData, Transaction Sqlca)
			throws Exception{
		String CurUserID = "";
        String CustomerID ="";
        String CustomerType ="";
        String InputTime = "";
        // These values are read back from the InputData parameter, which here is the field that
        // execute filled.
        String inputUserID = JSONVAL.getString("INPUTUSERID", InputData);
        String tmpOrgID = JSONVAL.getString("ORGID", InputData);
        String ApplySerialNo = JSONVAL.getString("APPLYID", InputData);
        //查询客户ID
        PreparedStatement ps3 = Sqlca.conn.prepareStatement("select ii.customerid,ii.employeetype from ind_info ii,business_apply ba where ii.customerid=ba.customerid and ba.serialno=?");
        ps3.setString(1, ApplySerialNo);
        ResultSet rs3 = ps3.executeQuery();
		// Only the first row is used. With no match, CustomerID and CustomerType stay empty
		// strings but are still added to the reply.
		if (rs3.next()){
			CustomerID = DataConvert.toString(rs3.getString("customerid")) ;
			CustomerType= DataConvert.toString(rs3.getString("employeetype")) ;
		}
		rs3.close();
		ps3.close();
        RetJson = ConnectToDSPS("DSPS_S_002", InputData);
        if("SUC000".equals(RetJson.getString("RETCODE"))){
        	RetJson.put("CurUserID",inputUserID);
        	RetJson.put("CurOrgID",tmpOrgID);
        	RetJson.put("ApplySerialNo",JSONVAL.getString("APPLYID", InputData));
        	RetJson.put("CustomerID",CustomerID);
        	RetJson.put("CustomerType",CustomerType);
        	RetJson.put("STAGE",JSONVAL.getString("STAGE", InputData));
        	// Stage 0, the intake score, is returned without being stored. Any other STAGE value
        	// is saved to the score-card table first.
        	if (!"0".equals(JSONVAL.getString("STAGE", InputData))){//进件评分不等于0
        		insertDBCard(RetJson,Sqlca);//送审评分存储在评分表-评分卡 
        	}	
        	System.out.println("response="+RetJson);
        	return RetJson; 			
        }else{
        	// Failures carry the service's RETMSG, and the reply is not stored.
        	throw new Exception("调用评分接口时出错：" + JSONVAL.getString("RETMSG", RetJson));
        }  
        
	}
}

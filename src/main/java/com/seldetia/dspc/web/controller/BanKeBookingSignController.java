/*
 * Submits an application to the face-sign approval step. bookingSign parses the JSON body and owns
 * the connection, closing it after initFlow returns or throws. initFlow copies the known JSON
 * fields, checks signAddress, and translates the customer-type and product codes. It then finds
 * the internal AheadWill_Info serial for dspcApplyno and reads any pre-score row for it. In one
 * transaction it updates the AheadWill_Info row and, when the FICO switch is on, inserts two
 * score-card records.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.are.util.StringFunction;
import com.seldetia.dspc.util.JsonUtils;
import com.seldetia.service.ScoreCallBackService;
import com.seldetia.util.CallDSDEUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class BanKeBookingSignController {
	/**
	 * 新增（提交到面签审批岗）
	 */
	@RequestMapping(value = "/bookingSign", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, String> bookingSign(HttpServletRequest request) throws Exception {
		// Parsing happens before a connection is taken, so a malformed body throws out of the
		// endpoint without touching the database.
		String jsonString = JsonUtils.readJSONString(request);
		JSONObject applyObj = new JSONObject(jsonString);
		System.out.println(DateTools.getCurrentOSTime()+"进入bookingSign:"+applyObj);

		Transaction sqlca = StringTools.getSqlca();
		Map<String, String> map;
		try {
			map = initFlow(sqlca, applyObj);
		} finally {
			// initFlow commits or rolls back but never closes, so closing here is the only release
			// of the connection.
			sqlca.conn.close();
		}

		System.out.println(DateTools.getCurrentOSTime()+"结束bookingSign:"+map);
		return map;
	}
	/**
	 * Always returns a result map rather than throwing for data or SQL errors: SUC000 on a
	 * successful update, F00001 for a missing signAddress, a missing linked record or zero updated
	 * rows, and F99999 after a rollback.
	 */
	private Map<String, String> initFlow(Transaction sqlca, JSONObject applyObj) throws Exception {
		Map<String, String> map=new HashMap<String, String>();
		try {
			
			String dspcApplyno="";
			String customerName="";
			String certType="";
			String certId="";
			String mobileTelePhone="";
			String signAddress="";
			String businessType="";
			String newCustomerType="";
			String OrgId="";
			String lineId="";
			String planSignLineId="";
			String PRIMARYPRODUCT="";
			String inputUserId="";
			
			String finalScoreLevel="";
			String isOK="";
			String isSmall="";
			String ReportNo="";
			String Score="";
			
			
			Iterator<String> iKeys = applyObj.keys();
			while (iKeys.hasNext()) {
				String row_key = iKeys.next().toString();
				// Keys whose value is JSON null are skipped, so the matching field keeps its ""
				// default; keys not named below are ignored.
				if(JSONObject.NULL.equals(applyObj.get(row_key))){
					continue;
				}
				if("customerName".equals(row_key)){
					customerName = DataConvert.toString(applyObj.getString(row_key));
				}
				if("certType".equals(row_key)){
					certType = DataConvert.toString(applyObj.getString(row_key));
				}
				if("certId".equals(row_key)){
					certId = DataConvert.toString(applyObj.getString(row_key));
				}
				if("mobiletelePhone".equals(row_key)){
					mobileTelePhone = DataConvert.toString(applyObj.getString(row_key));
				}
				
				if("signAddress".equals(row_key)){
					signAddress = DataConvert.toString(applyObj.getString(row_key));
				}
				if("businessType".equals(row_key)){
					businessType = DataConvert.toString(applyObj.getString(row_key));
				}
				
				if("newCustomerType".equals(row_key)){
					newCustomerType = DataConvert.toString(applyObj.getString(row_key));
				}
				if("inputUser".equals(row_key)){
					inputUserId = DataConvert.toString(applyObj.getString(row_key));
				}
				if("dspcApplyno".equals(row_key)){
					dspcApplyno = DataConvert.toString(applyObj.getString(row_key));
				}
				if("orgId".equals(row_key)){
					OrgId = DataConvert.toString(applyObj.getString(row_key));
				}
				if("lineId".equals(row_key)){
					lineId = DataConvert.toString(applyObj.getString(row_key));
				}
				if("planSignLineId".equals(row_key)){
					planSignLineId = DataConvert.toString(applyObj.getString(row_key));
				}
				if("productType".equals(row_key)){
					PRIMARYPRODUCT = DataConvert.toString(applyObj.getString(row_key));
				}
			}
			//必输项检验
			if(signAddress==null||"".equals(signAddress)){
				// signAddress is the only mandatory field, and it is checked before any database
				// access.
				map.put("RetCode", "F00001");
				map.put("RetMsg", "signAddress 缺失！");
				return map;
			}
			
			// Translates customer-type prefixes. For example, "010201" or "010101" becomes "020",
			// "01030x" becomes "010", and "020x" becomes "060"; any other value is stored
			// unchanged.
			if(newCustomerType.startsWith("01020")||newCustomerType.startsWith("01010")){
				newCustomerType = "020";
			}else if(newCustomerType.startsWith("01030")){
				newCustomerType = "010";
			}else if(newCustomerType.startsWith("020")){
				newCustomerType = "060";
			}
			
			// A non-empty planSignLineId overrides lineId.
			if(!"".equals(planSignLineId)){
				lineId=planSignLineId;
			}
			// productType "0" becomes "010" and "1" becomes "020"; other values pass through
			// unchanged.
			if("0".equals(PRIMARYPRODUCT)){
				PRIMARYPRODUCT="010";
			}else if("1".equals(PRIMARYPRODUCT)){
				PRIMARYPRODUCT="020";
			}
			
			// Only rows flagged isdspc='1' are matched. An empty serial number is answered with
			// F00001, and nothing is written.
			PreparedStatement ps = sqlca.conn.prepareStatement("select serialno from aheadwill_info where isdspc='1' and dspcrelativeserialno = ?");
			ps.setString(1, dspcApplyno);
			ResultSet srs = ps.executeQuery();
			String strSerialNo = DataConvert.toString(srs.next() ? srs.getString(1) : null);
			srs.close();
			ps.close();
			if("".equals(strSerialNo)){
				map.put("RetCode", "F00001");
				map.put("RetMsg", "未找到关联的数据");
				return map;
			}
			
			// Auto-commit is turned off so that the row update and the score-card inserts commit
			// or roll back together.
			sqlca.conn.setAutoCommit(false);
			
			// The score row is optional. If no row exists, the five score fields stay "" and are
			// written as empty values.
			PreparedStatement scorePs = sqlca.conn.prepareStatement("select finalscorelevel,isOK,isSmall,reportno,score from scorecard_consule where Applyserialno=? ");
			scorePs.setString(1, dspcApplyno);
			ResultSet rs = scorePs.executeQuery();
			if(rs.next()){
				finalScoreLevel = DataConvert.toString(rs.getString("finalscorelevel"));
				isOK = DataConvert.toString(rs.getString("isOK"));
				isSmall = DataConvert.toString(rs.getString("isSmall"));
				ReportNo = DataConvert.toString(rs.getString("reportno"));
				Score = DataConvert.toString(rs.getString("score"));
			}
			rs.close();
			scorePs.close();
			// The sixteen placeholders are bound by position below, so the SQL and the setString
			// indexes must change together. inputUserId fills both INPUTUSERID and
			// CHARGELOTUSERID.
			String sql2 = "update AheadWill_Info set SaleReachFlag='02',Flag='04',ChargelotFlag='01',customername=?,certtype=?,certid=?,mobiletelephone=?,"
					+" signaddress=?,businesstype=?,employeetype=?,lineid=?,PRIMARYPRODUCT=?, "
					+" prescoreisok=?,prescoreflag='1',PreScoreDate=?,Scorelevel=?,INPUTUSERID=?,CHARGELOTUSERID=?,CHARGELOTORGID=?,AUTHORREASON='010',isscore='0'" +
					"  where Serialno=?";
			PreparedStatement ups = sqlca.conn.prepareStatement(sql2);
			ups.setString(1, customerName);
			ups.setString(2, certType);
			ups.setString(3, certId);
			ups.setString(4, mobileTelePhone);
			ups.setString(5, signAddress);
			ups.setString(6, businessType);
			ups.setString(7, newCustomerType);
			ups.setString(8, lineId);
			ups.setString(9, PRIMARYPRODUCT);
			ups.setString(10, isOK);
			ups.setString(11, StringFunction.getTodayNow());
			ups.setString(12, finalScoreLevel);
			ups.setString(13, inputUserId);
			ups.setString(14, inputUserId);
			ups.setString(15, OrgId);
			ups.setString(16, strSerialNo);
			int flag2 = ups.executeUpdate();
			ups.close();
			if(CallDSDEUtils.ficoSwitch()){
				ScoreCallBackService sc = new ScoreCallBackService();
				// Both inserts, with codes "0010" and "0040", use the same transaction and the
				// same score values as the row update.
				sc.insertDBCard(sqlca, "0010", strSerialNo, isSmall, finalScoreLevel, ReportNo, Score);
				sc.insertDBCard(sqlca, "0040", strSerialNo, isSmall, finalScoreLevel, ReportNo, Score);
			}
			
			// The commit comes before flag2 is checked, so a zero-row update still commits any
			// score-card inserts and then reports F00001.
			sqlca.conn.commit();
			if(flag2>0){
				map.put("RetCode", "SUC000");
				map.put("RetMsg", "数据成功提交到面签审批岗！");
			}else{
				map.put("RetCode", "F00001");
				map.put("RetMsg", "申请提交到DSPM系统失败！");
			}
			sqlca.conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// The rollback undoes the partial update and inserts. The exception is swallowed,
				// so the caller still gets a map with F99999.
				sqlca.conn.rollback();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			map.put("RetCode", "F99999");
			map.put("RetMsg", "DSPM更新数据失败，请联系系统管理员！");
		}
		return map;
	}
}

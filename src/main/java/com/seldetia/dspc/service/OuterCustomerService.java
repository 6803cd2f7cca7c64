/*
 * Stores externally acquired customer data and returns an organization list. Each public method
 * opens its own Transaction from StringTools.getSqlca and disconnects it in a finally block. Each
 * method returns a map whose RetCode starts as SUC000 and is overwritten on failure; any exception
 * is printed and becomes F00001 rather than being rethrown. The two save methods read a JSON body
 * from the request, bind each value as a string into a parameterized insert, and commit explicitly
 * on the connection.
 */
package com.seldetia.dspc.service;

import com.velvora.AppTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONVAL;
import com.seldetia.dspc.util.JsonUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

/**
 * 保存外部获客信息
 *
 */
public class OuterCustomerService {

	/**
	 * Reads a query text stored in code_library (CODENO GetOrgExceptNORds, ITEMNO 010) and
	 * executes it as is, so that stored SQL decides which organizations come back. It must select
	 * ORGID and ORGNAME columns and contain no placeholders, since nothing is bound before
	 * executeQuery.
	 */
	public Map<String,Object> getOrgInfo(){
		Transaction sqlca = null;
		String sSql = "";
		Map<String,Object> resultMap = new HashMap<String,Object>();
		List resultList = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Success codes are set before the query and only replaced in the catch block, so a query
		// with no rows still reports SUC000 with an empty OrgList; after an exception OrgList is
		// absent.
		resultMap.put("RetCode", "SUC000");
		resultMap.put("RetMsg", "成功");
		
		
		 try {
			 sqlca = StringTools.getSqlca();
			 sSql = DataConvert.toString(
					 sqlca.getString("select ITEMDESCRIBE from  code_library where CODENO = 'GetOrgExceptNORds' and ITEMNO = '010'")
				);
			 ps = sqlca.conn.prepareStatement(sSql);
			 rs = ps.executeQuery();
			 while(rs.next()){
				Map<String,String> item = new HashMap<String,String>();
				item.put("OrgID", DataConvert.toString(rs.getString("ORGID")));
				item.put("OrgName", DataConvert.toString(rs.getString("ORGNAME")));
				resultList.add(item);
			 }
			 resultMap.put("OrgList", resultList);
		} catch (Exception ex) {
		    resultMap.put("RetCode", "F00001");
		    resultMap.put("RetMsg", "失败");
		    ex.printStackTrace();
		} finally {
		    try {
		        if (sqlca != null) {
		        	sqlca.disConnect();
		        }
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		}
		return resultMap;
	}
	/**
	 * Inserts one OuterCustomer row from the JSON fields applyserialno, customerinfo, score,
	 * saveresult and channel, keyed by a fresh serial number. No field is checked here; whatever
	 * JSONVAL.getString returns is bound unchanged.
	 */
	public Map<String, Object> saveOrgInfo(HttpServletRequest request) {
		Transaction sqlca = null;
		String sSql = "";
		Map<String, Object> resultMap = new HashMap();
		resultMap.put("RetCode", "SUC000");
		resultMap.put("RetMsg", "成功");

		String serialNo = "";
		String customerInfo = "";
		String score = "";
		String saveResult = "";
		String channel = "";

		// Time is formatted as year/month/day and 24-hour hours:minutes:seconds, and stored as
		// text in INPUTDATE.
		String inputTime = AppTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss");
		try {
			sqlca = StringTools.getSqlca();
			JSONObject insertJo = new JSONObject(JsonUtils.readJSONString(request));
			System.out.println("获客保存信息参数>>>>>>>>>>"+insertJo.toString());
			String applyserialno = JSONVAL.getString("applyserialno", insertJo);
			customerInfo = JSONVAL.getString("customerinfo", insertJo);
			score = JSONVAL.getString("score", insertJo);
			saveResult = JSONVAL.getString("saveresult", insertJo);
			channel = JSONVAL.getString("channel", insertJo);

			// The serial number is drawn through the same Transaction that performs the insert,
			// before the statement is prepared.
			serialNo = DBFunction.getSerialNo("OuterCustomer", "SERIALNO", sqlca);
			sSql = "insert into OuterCustomer (SERIALNO, APPLYSERIALNO, CUSTOMERINFO, SCORE, SAVERESULT, CHANNEL,INPUTDATE) values (?, ?, ?, ?, ?, ?, ? )";
			System.out.println("saveMessageInfo>>>>>>>>>>>>"+sSql);
			PreparedStatement insertPs = sqlca.conn.prepareStatement(sSql);
			insertPs.setString(1, serialNo);
			insertPs.setString(2, applyserialno);
			insertPs.setString(3, customerInfo);
			insertPs.setString(4, score);
			insertPs.setString(5, saveResult);
			insertPs.setString(6, channel);
			insertPs.setString(7, inputTime);
			insertPs.executeUpdate();
			insertPs.close();
			// Commit is explicit; if executeUpdate throws, the commit is skipped and the catch
			// block reports F00001.
			sqlca.conn.commit();
		} catch (Exception ex) {
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
			ex.printStackTrace();
		} finally {
			try {
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultMap;
	}

	/**
	 * 提交外部意向用户
	 */
	public Map<String, Object> saveExternalUserInfo(HttpServletRequest request) {
		// Stores one EXTERNAL_USER row built from the customerinfo object nested in the request
		// JSON. Besides SUC000 and F00001, it returns F00009 for an applyId already stored and
		// F00005 for a missing required field.
		Transaction sqlca = null;
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, Object> resultMap = new HashMap();
		resultMap.put("RetCode", "SUC000");
		resultMap.put("RetMsg", "成功");

		//参数
		String insurance = "";
		String acumulationFund = "";
		String channel = "";
		String updatedDate = "";
		String type = "";
		String workCityCode = "";
		String applyId = "";
		String workCity = "";
		String id = "";
		String socialSecurity = "";
		String scoreEmail = "";
		String carLoan = "";
		String reportNo = "";
		String bairongScore = "";
		String houseLoan = "";
		String certId = "";
		String workProvince = "";
		String serialNo = "";
		String userName = "";
		String ceditCard = "";
		String ficoScore = "";
		String workProvinceCode = "";
		String createdDate = "";
		String prepareId = "";
		String createdBy = "";
		String phone = "";
		String isSend = "";

		try {
			sqlca = StringTools.getSqlca();
			JSONObject insertJo = new JSONObject(JsonUtils.readJSONString(request));
			System.out.println("ExternalUserInfo>>>>>>>>>>"+insertJo.toString());
            System.out.println(insertJo.get("customerinfo"));
            // customerinfo is turned to text and reparsed, which accepts it either as a nested
            // object or as a JSON string; a missing customerinfo key makes get throw, giving
            // F00001.
            JSONObject customerJo = new JSONObject(insertJo.get("customerinfo").toString());
			phone = JSONVAL.getString("phone", customerJo);
			userName = JSONVAL.getString("userName", customerJo);
			applyId = JSONVAL.getString("applyId", customerJo);
			// The duplicate check runs before the required-field check, so a repeated applyId
			// returns F00009 and nothing is inserted. A return from inside try still passes
			// through finally, which disconnects.
			sSql = "select count(1) from EXTERNAL_USER where applyId = ?";
			ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1, applyId);
		    rs = ps.executeQuery();
		    while(rs.next()) {
		    	if(rs.getInt(1)>0) {
		    		resultMap.put("RetCode", "F00009");
					resultMap.put("RetMsg", "已添加过");
					return resultMap;
		    	}
		    }

			// phone, userName and applyId are required; a null or empty value in any of them
			// returns F00005 without inserting.
			if(phone==null || "".equals(phone) || userName==null || "".equals(userName)
					|| applyId==null || "".equals(applyId)) {
				resultMap.put("RetCode", "F00005");
				resultMap.put("RetMsg", "参数缺失或有误");
				return resultMap;
			}

			insurance = JSONVAL.getString("insurance", customerJo);
			acumulationFund = JSONVAL.getString("acumulationFund", customerJo);
			channel = JSONVAL.getString("channel", customerJo);
			updatedDate = JSONVAL.getString("updatedDate", customerJo);
			type = JSONVAL.getString("type", customerJo);
			workCityCode = JSONVAL.getString("workCityCode", customerJo);
			workCity = JSONVAL.getString("workCity", customerJo);
			id = JSONVAL.getString("id", customerJo);
			socialSecurity = JSONVAL.getString("socialSecurity", customerJo);
			scoreEmail = JSONVAL.getString("scoreEmail", customerJo);
			carLoan = JSONVAL.getString("carLoan", customerJo);
			reportNo = JSONVAL.getString("reportNo", customerJo);
			bairongScore = JSONVAL.getString("bairongScore", customerJo);
			houseLoan = JSONVAL.getString("houseLoan", customerJo);
			certId = JSONVAL.getString("certId", customerJo);
			workProvince = JSONVAL.getString("workProvince", customerJo);
			serialNo = JSONVAL.getString("serialNo", customerJo);
			ceditCard = JSONVAL.getString("ceditCard", customerJo);
			ficoScore = JSONVAL.getString("ficoScore", customerJo);
			workProvinceCode = JSONVAL.getString("workProvinceCode", customerJo);
			createdDate = JSONVAL.getString("createdDate", customerJo);
			prepareId = JSONVAL.getString("prepareId", customerJo);
			createdBy = JSONVAL.getString("createdBy", customerJo);
			isSend = JSONVAL.getString("isSend", customerJo);

			// Server time at insert, stored in createTime, separate from the createdDate and
			// updatedDate values the caller sends.
			String inputTime = AppTools.getDateTime(new Date(),"yyyy/MM/dd HH:mm:ss");
			sSql = "insert into EXTERNAL_USER (insurance,acumulationFund,channel,updatedDate,type,workCityCode,applyId,"
					+ "workCity, id,socialSecurity, scoreEmail,carLoan,reportNo,bairongScore,houseLoan,certId,workProvince,serialNo,"
					+ "userName, ceditCard, ficoScore,workProvinceCode, createdDate,prepareId,createdBy,phone,isSend,createTime)"
					+ "values (?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?,"
					+ "?,?,?,?,?,?,?)";
			System.out.println("saveExternalUserInfo>>>>>>>>>>>>"+sSql);
			// Values must line up one to one with the column list above: 28 columns, 28
			// placeholders, 28 values. Adding a column means changing all three in the same
			// position.
			String[] values = {insurance, acumulationFund, channel, updatedDate, type, workCityCode, applyId,
					workCity, id, socialSecurity, scoreEmail, carLoan, reportNo, bairongScore, houseLoan, certId,
					workProvince, serialNo, userName, ceditCard, ficoScore, workProvinceCode, createdDate,
					prepareId, createdBy, phone, isSend, inputTime};
			PreparedStatement insertPs = sqlca.conn.prepareStatement(sSql);
			// JDBC parameter indexes start at 1, hence i + 1; every value, dates included, is
			// bound as text.
			for (int i = 0; i < values.length; i++) {
				insertPs.setString(i + 1, values[i]);
			}
			insertPs.executeUpdate();
			insertPs.close();
			sqlca.conn.commit();
		} catch (Exception ex) {
			resultMap.put("RetCode", "F00001");
			resultMap.put("RetMsg", "失败");
			ex.printStackTrace();
		} finally {
			try {
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultMap;
	}
}

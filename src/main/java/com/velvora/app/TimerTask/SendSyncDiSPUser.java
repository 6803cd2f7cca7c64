/*
 * Pulls app user records from a remote REST service, page by page, and copies them into
 * user_information as inserts or updates. runOP reads the last run time of a fixed row in
 * TimerTaskDriverDSPC and builds a paged query URL from it. It passes each item's "content" array
 * to executeBatch, which fills and commits the insert and update batches. Only after every page
 * has been handled does runOP write this run's start time back to that row and commit. A failure
 * therefore leaves the old timestamp in place, so the next run covers the same window again.
 */
package com.velvora.app.TimerTask;

import com.velvora.account.util.DateTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class SendSyncDiSPUser extends TimerDSPC {

	@SuppressWarnings({ "resource", "rawtypes" })
	@Override
	public String runOP(Connection con) throws Exception {
		Transaction Sqlca = new Transaction(con);
		System.out.println("同步用户方法开始......");
		// Captured before any fetch, so records changed while the run is in progress fall inside
		// the next run's window once this value is saved as lastexcutetime.
		String nowDate = DateTools.getCurrentOSTime();
		int start = 0;
		boolean flag = true;
		// The SQL goes back 1/1440 of a day (one minute) from the stored time and drops the
		// seconds, so 10:30:45 becomes 10:29:00. Consecutive windows overlap, and executeBatch
		// turns any record seen twice into an update.
		String baseUrl = DSPCTools.getProperty("DISPPATH").trim() + "appUsers?modifiedAtBegin="
				+ DataConvert.toString(Sqlca.getString(" select to_char(to_date(lastexcutetime,'yyyy/mm/dd hh24:mi:ss')-1/1440,'yyyy-mm-dd hh24:mi') || ':00' as lastexcutetime from TimerTaskDriverDSPC where serialno = '20100409005' ")
				+ "&start=");
		// Paging stops when the response is null, when a page's data array is empty, or after a
		// page in which some item had an empty content array.
		while (flag) {
			JSONObject params = new JSONObject();
			String url = baseUrl + start + "&limit=50";
			System.out.println(url);
			DispRestApiClient API = new DispRestApiClient();
			JSONObject results = API.doGet(url, params);
			if (results != null) {
				JSONArray array = JSONArray.fromObject(results.get("data"));
				if (array.size() == 0) {
					flag = false;
					continue;
				}
				for (Object object : array) {
					JSONObject obj = JSONObject.fromObject(object);
					JSONArray vals = JSONArray.fromObject(obj.getString("content"));
					// This continue only skips the current item. Later items on the same page are
					// still written, and the loop ends after this page.
					if (vals.size() == 0) {
						flag = false;
						continue;
					}
					this.executeBatch(vals, nowDate, con, Sqlca);
				}
				// start counts pages, not rows, so each request asks for the next page index with
				// limit 50.
				start = start + 1;
				System.out.println("当前同步第" + start + "页数据");

			} else {
				flag = false;
			}
		}

		// Reached only if every page succeeded, because executeBatch wraps failures in a
		// RuntimeException that leaves runOP before this update.
		Sqlca.executeSQL(" update TimerTaskDriverDSPC set lastexcutetime = '"+ nowDate + "' where serialno = '20100409005' ");
		Sqlca.conn.commit();
		Sqlca.conn = null;
		System.err.println("同步方法结束...........");
		return "";
	}

	/**
	 * Existing ids go to the update batch and new ids to the insert batch. The update batch runs
	 * first, then the insert batch, then one commit. Exceptions are printed and rethrown, and
	 * both statements are closed.
	 */
	public void executeBatch(JSONArray jobj, String nowDate, Connection con, Transaction Sqlca) {
		PreparedStatement pstmt = null;
		PreparedStatement pstmt_update = null;
		// Thirty-five placeholders with id first and popularizetype included. The update below has
		// thirty-four, with id last and no popularizetype, so an update never changes a stored
		// popularizetype.
		String sql = "insert into user_information(id,username,realName,cellphone,email,wechatusername,identitynumber,bankaccountname,createdat,modifiedat,enabled,star,approles,registerdevice,referrer,referrername,expired,locked,businesscity,bank,bankbranch,createtime,osversion,appversion,bankCardNumber,address,job, refMobilePhone,groupFlag,groupName,qdsalemanflag,qdmanagementflag,channelcode,popularizetype,iscredit) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		String sql_update = "update user_information set username=?,realName=?,cellphone=?,email=?,wechatusername=?,identitynumber=?,bankaccountname=?,createdat=?,modifiedat=?,enabled=?,star=?,approles=?,registerdevice=?,referrer=?,referrername=?,expired=?,locked=?,businesscity=?,bank=?,bankbranch=?,createtime=?,osversion=?,appversion=?,bankCardNumber=?,address=?,job=?, refMobilePhone=?,groupFlag=?,groupName=?,qdsalemanflag=?,qdmanagementflag=?,channelcode=?,iscredit=? where id =? ";

		try {

			pstmt = con.prepareStatement(sql);
			pstmt_update = con.prepareStatement(sql_update);
			// Every value is read as a string with getString and bound with setString, so type
			// conversion is left to the database.
			for (int i = 0; i < jobj.size(); i++) {
				JSONObject jobject = (JSONObject) jobj.get(i);
				String id = jobject.getString("id");
				String username = jobject.getString("username");
				String realName = jobject.getString("realName");
				String cellphone = jobject.getString("cellphone");
				String email = jobject.getString("email");
				String wechatUsername = jobject.getString("wechatUsername");
				String identityNumber = jobject.getString("identityNumber");
				String bankAccountName = jobject.getString("bankAccountName");
				String bankCardNumber = jobject.getString("bankCardNumber");
				String address = jobject.getString("address");
				String createdAt = jobject.getString("createdAt");
				String modifiedAt = jobject.getString("modifiedAt");
				String enabled = jobject.getString("enabled");
				String star = jobject.getString("star");
				String appRoles = jobject.getString("appRoles");
				String osVersion = jobject.getString("osVersion");
				String appVersion = jobject.getString("appVersion");
				String registerDevice = jobject.getString("registerDevice");
				String referrer = jobject.getString("referrer");
				// The JSON key is spelled "refererName" while the column is referrername. Both
				// names must stay as they are to match the service and the table.
				String referrername = jobject.getString("refererName");
				String job = jobject.getString("job");
				String refMobilePhone = jobject.getString("refMobilePhone");
				String groupFlag = jobject.getString("groupFlag");
				String groupName = jobject.getString("groupName");
				String popularizeType = jobject.getString("popularizeType");
				String bank = null;
				String bankBranch = null;
				// Holds the id of the nested "channel" object, not a business city, and is bound
				// to the channelcode column. The default "0" is kept when the channel is empty,
				// and the insert branch tests for it.
				String businessCity = "0";
				String channelUserFlag = "0";
				String channelMgrFlag = "0";
				String isChannelUser = jobject.getString("isChannelUser");
				String isChannelMgr = jobject.getString("isChannelMgr");
				// Each channel flag becomes "1" only for the exact string "true". Any other value,
				// including "false", leaves it "0".
				if (!"".equals(isChannelUser) && "true".equals(isChannelUser)) {
					channelUserFlag ="1" ;
				}
				if (!"".equals(isChannelMgr) && "true".equals(isChannelMgr)) {
					channelMgrFlag ="1";
				}
				String sBusinessCity = null;
				String sBankBranch = null;
				String sBank = null;
				// bankBranch, businessCity, bank and channel arrive as JSON-encoded objects, and
				// only their "id" is stored. An empty string leaves the column null, except for
				// channel, which stays "0".
				if (!"".equals(jobject.getString("bankBranch"))) {
					JSONObject jsonBankBranch = JSONObject.fromObject(jobject.getString("bankBranch"));
					sBankBranch = (String) jsonBankBranch.get("id");
				}
				if (!"".equals(jobject.getString("businessCity"))) {
					JSONObject jsonBusinessCity = JSONObject.fromObject(jobject.getString("businessCity"));
					sBusinessCity = (String) jsonBusinessCity.get("id");
				}
				if (!"".equals(jobject.getString("bank"))) {
					JSONObject jsonBank = JSONObject.fromObject(jobject.getString("bank"));
					sBank = (String) jsonBank.get("id");
				}
				if (!"".equals(jobject.getString("channel"))) {
					JSONObject jsonBusinessCity = JSONObject.fromObject(jobject.getString("channel"));
					businessCity = (String) jsonBusinessCity.get("id");
				}
				String sexpired = "0";
				String slocked = "0";
				// expired and locked map "true" to "1" and anything else to "0". A missing key
				// throws, which aborts the whole batch.
				if (jobject.getString("expired").equals("true")) {
					sexpired = "1";
				}
				if (jobject.getString("locked").equals("true")) {
					slocked = "1";
				}
				String iscredit="0";
				// Only an exact "Y" sets iscredit to "1".
				if ("Y".equals(jobject.getString("iscredit"))) {
					iscredit="1";
				}
				// Existence is checked against committed table state, one query per record. The
				// batches run only after the loop, so two records with the same id in one array
				// both count 0 and both go to the insert batch.
				int count = 0;
				try (PreparedStatement pstmt_count = con.prepareStatement("select count(1) from user_information ui where ui.id=?")) {
					pstmt_count.setString(1, id);
					try (ResultSet rsCount = pstmt_count.executeQuery()) {
						if (rsCount.next()) {
							count = rsCount.getInt(1);
						}
					}
				}
				if (count > 0) {
					pstmt_update.setString(1, username);
					pstmt_update.setString(2, realName);
					pstmt_update.setString(3, cellphone);
					pstmt_update.setString(4, email);
					pstmt_update.setString(5, wechatUsername);
					pstmt_update.setString(6, identityNumber);
					pstmt_update.setString(7, bankAccountName);
					pstmt_update.setString(8, createdAt);
					pstmt_update.setString(9, modifiedAt);
					pstmt_update.setString(10, enabled);
					pstmt_update.setString(11, star);
					pstmt_update.setString(12, appRoles);
					pstmt_update.setString(13, registerDevice);
					pstmt_update.setString(14, referrer);
					pstmt_update.setString(15, referrername);
					pstmt_update.setString(16, sexpired);
					pstmt_update.setString(17, slocked);
					pstmt_update.setString(18, sBusinessCity);
					pstmt_update.setString(19, sBank);
					pstmt_update.setString(20, sBankBranch);
					// createtime receives this run's time, not any value from the record, so an
					// update overwrites it on every sync.
					pstmt_update.setString(21, nowDate);
					pstmt_update.setString(22, osVersion);
					pstmt_update.setString(23, appVersion);
					pstmt_update.setString(24, bankCardNumber);
					pstmt_update.setString(25, address);
					pstmt_update.setString(26, job);
					pstmt_update.setString(27, refMobilePhone);
					pstmt_update.setString(28, groupFlag);
					pstmt_update.setString(29, groupName);
					pstmt_update.setString(30, channelUserFlag);
					pstmt_update.setString(31, channelMgrFlag);
					pstmt_update.setString(32, businessCity);
					pstmt_update.setString(33, iscredit);
					pstmt_update.setString(34, id);
					pstmt_update.addBatch();
				} else {
					pstmt.setString(1, id);
					pstmt.setString(2, username);
					pstmt.setString(3, realName);
					pstmt.setString(4, cellphone);
					pstmt.setString(5, email);
					pstmt.setString(6, wechatUsername);
					pstmt.setString(7, identityNumber);
					pstmt.setString(8, bankAccountName);
					pstmt.setString(9, createdAt);
					pstmt.setString(10, modifiedAt);
					pstmt.setString(11, enabled);
					pstmt.setString(12, star);
					pstmt.setString(13, appRoles);
					pstmt.setString(14, registerDevice);
					pstmt.setString(15, referrer);
					pstmt.setString(16, referrername);
					pstmt.setString(17, sexpired);
					pstmt.setString(18, slocked);
					pstmt.setString(19, sBusinessCity);
					pstmt.setString(20, sBank);
					pstmt.setString(21, sBankBranch);
					pstmt.setString(22, nowDate);
					pstmt.setString(23, osVersion);
					pstmt.setString(24, appVersion);
					pstmt.setString(25, bankCardNumber);
					pstmt.setString(26, address);
					pstmt.setString(27, job);
					pstmt.setString(28, refMobilePhone);
					pstmt.setString(29, groupFlag);
					pstmt.setString(30, groupName);
					pstmt.setString(31, channelUserFlag);
					pstmt.setString(32, channelMgrFlag);
					pstmt.setString(33, businessCity);
					// A new row with no channel and an empty popularizeType gets "MANAGER_GET".
					// For example, channel empty and popularizeType "" gives "MANAGER_GET", while
					// channel id "12" with popularizeType "" stores "".
					if (businessCity.equals("0") && (popularizeType == null || "".equals(popularizeType))) {
						pstmt.setString(34, "MANAGER_GET");
					} else {
						pstmt.setString(34, popularizeType);
					}
					pstmt.setString(35, iscredit);

					pstmt.addBatch();
				}

			}
			pstmt_update.executeBatch();
			pstmt.executeBatch();
			con.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
				if (pstmt_update != null) {
					pstmt_update.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

}

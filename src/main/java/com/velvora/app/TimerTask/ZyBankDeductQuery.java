/*
 * Re-queries single deductions still pending at flag 5 for one partner line and term 999, records
 * the gateway's final result on third_deduct, and posts successful ones to the ledger. runOP reads
 * the current deduct date and the single-query URL, then sends each row's serial number and actual
 * channel. A reply maps to flag 1 or 0, and any other reply leaves the row untouched for the next
 * run.
 */
package com.velvora.app.TimerTask;

import com.alibaba.fastjson.JSONObject;
import com.velvora.app.datax.gci.gate.ZyBankConsulteFeeDeduct;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.util.ThirdSendMessage;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ZyBankDeductQuery extends TimeO {

	@Override
	public String runOP(Connection conn) throws Exception {
		ThirdSendMessage agSend = ThirdSendMessage.getInstance();
		ASResultSet rs = null;
		String serialNo = "";
		String actualDeductChannel = "";
		String putOutNo = "";
		double amt = 0;
		String curDeductDate = "";

		ZyBankConsulteFeeDeduct bankConsulteFeeDeduct = new ZyBankConsulteFeeDeduct();

		Properties properties = new Properties();
		String filePath = System.getProperty("user.dir").concat(
				"/etc/sendMasage.properties").replace("\\", "/");
		properties.load(new FileInputStream(filePath));
		String singleQueryURL = properties.getProperty("singleDeductQueryURL");
		Transaction sqlca = new Transaction(conn);

		// curDeductDate stays empty if PLOAN_SETUP has no row, and it is passed to every success
		// tally.
		ASResultSet rs2 = sqlca
				.getResultSet("select curdeductdate from PLOAN_SETUP");
		if (rs2.next()) {

			curDeductDate = rs2.getString("curdeductdate");

		}
		if (rs2 != null) {
			rs2.close();
		}
		rs = sqlca
				.getResultSet("select serialno,actualdeductchannel,putoutno,acctotalamt,atm from third_deduct td where "
						+ " td.partnername='RL20170912000001' and td.sterm='999' and  td.deductflag='5'");

		// Each row is queried and updated independently, so one failed or unusable reply does not
		// affect the others.
		while (rs.next()) {
			Map<String, Object> sendParamMap = new HashMap<String, Object>();
			serialNo = rs.getString("serialno");
			actualDeductChannel = rs.getString("actualdeductchannel");
			putOutNo = rs.getString("putoutno");
			double acctotalamt1 = rs.getDouble("acctotalamt");
			double atm1 = rs.getDouble("atm");
			sendParamMap.put("tradeId", serialNo);
			sendParamMap.put("channel", actualDeductChannel);

			String response = agSend.sendMessages(sendParamMap, singleQueryURL);
			String deductflag = null;
			if (response != null && !response.contains("error")) {
				System.out.println("发送请求成功");
				JSONObject messageJsonObj = JSONObject.parseObject(response);

				JSONObject jsonob = (JSONObject) messageJsonObj.get("data");

				String reqCode = jsonob.get("code").toString();

				// On success, the tally receives atm and the increase over the amount already
				// booked: for example, amt 50 with acctotalamt 30 tallies 20. It runs before the
				// update below rewrites acctotalamt.
				if ("0000".equals(reqCode)) {

					deductflag = "1";
					amt = DataConvert.toDouble(jsonob.get("amt").toString());
					bankConsulteFeeDeduct.serialTally(putOutNo,
							curDeductDate, atm1,
							DBFunction.sub(amt, acctotalamt1), serialNo,
							actualDeductChannel, conn);
				} else if ((actualDeductChannel + "9999").equals(jsonob.get(
						"code").toString())) {

					// The failure code is the row's channel followed by 9999, for example ZL9999
					// for channel ZL, and the reported amt is still stored.
					deductflag = "0";
					amt = DataConvert.toDouble(jsonob.get("amt").toString());
				} else {
					// Unknown codes keep the row pending with its amounts untouched.
					deductflag = "5";
					continue;

				}
				// deducttotalamt and acctotalamt are both set to the gateway amount, replacing the
				// stored totals rather than adding to them.
				PreparedStatement pstmt = conn
						.prepareStatement("update third_deduct set deductflag=?,deducttotalamt=?,acctotalamt=? where serialno=?");

				pstmt.setString(1, deductflag);
				pstmt.setDouble(2, amt);
				pstmt.setDouble(3, amt);
				pstmt.setString(4, serialNo);
				pstmt.execute();
				if (pstmt != null) {
					pstmt.close();
				}
			}
		}
		if (rs != null) {
			rs.close();
		}
		return null;
	}

}

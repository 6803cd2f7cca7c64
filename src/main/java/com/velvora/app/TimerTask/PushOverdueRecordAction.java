/*
 * Collects each repayment row with payoffflag 0 whose pay date has passed, for loans in status 0
 * or 1 whose related serial number starts with DS and whose task has exec result 2, and pushes all
 * of them in one JSON POST. runOP reads the rows through a Transaction and copies each row's
 * columns into its own map. It gathers the maps under the Overdue key and hands the object to
 * post. post reads the base URL from a properties file, sends the request and returns the parsed
 * JSON reply. runOP returns the reply's RetMsg, or an empty string if any step throws.
 */
package com.velvora.app.TimerTask;

import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 逾期还款计划推送
 */
public class PushOverdueRecordAction extends TimeO {
	public String runOP(Connection con) throws Exception {
		Transaction Sqlca = new Transaction(con);

		// With autocommit on, each statement commits by itself; this method only reads, so it
		// needs no explicit commit or rollback.
		Sqlca.conn.setAutoCommit(true);
		ASResultSet rs = null;
		// Stays empty unless the push completes and the reply carries RetMsg, so the caller gets
		// an empty string on every failure path.
		String ReturnMsg = "";

		try {

			// These scalar locals are reused and overwritten for each row; only the maps built
			// from them are kept.
			String PutoutNo = "";
			int STerm = 0;
			int AheadNum = 0;
			String PayDate = "";
			String Currency = "";
			int GracePeriod = 0;
			double PayCurrentCorp = 0;
			double ActualCurrentCorp = 0;
			double PayDefaultCorp = 0;
			double ActualDefaultCorp = 0;
			double PayOverdueCorp = 0;
			double ActualOverdueCorp = 0;
			double PayInte = 0;
			double ActualInte = 0;
			double PayInnerInte = 0;
			double ActualInnerInte = 0;
			double PayOutInte = 0;
			double ActualOutInte = 0;
			double ActualInnerInteFine = 0;
			double ActualOutInteFine = 0;
			double PayInnerInteFine = 0;
			double PayOutInteFine = 0;
			String AccDate = "";
			String PayoffFlag = "";
			double InteFineBase = 0;
			String UpdateDate = "";
			double PayOverdueCorpInte = 0;
			double OverdueCorpInteBase = 0;
			String OrgID = "";
			String FineBaseDate = "";
			double WaitOverdueCorpInte = 0;
			double ResidualAmount = 0;
			double PayAmount1 = 0;
			double ActualPayAmount1 = 0;
			double PayMoney = 0;
			double ActualPayMoney = 0;
			String ContractSerialNo = "";
			String SerialNo = "";
			double GuarantyAmount = 0;
			double SumNum = 0;
			double Num = 0;
			double InteCorpFlag = 0;
			String RelativeSerialNo = "";
			JSONObject jsonMsg = new JSONObject();
			List<Map<String, Object>> header = new ArrayList<Map<String, Object>>();
			JSONObject jsonOb = new JSONObject();
			// Joins task, contract, putout and balance tables down to loanback_status by serial
			// numbers, so a plan row appears once per matching task row. The pay date test
			// compares text: a row qualifies when its paydate string sorts before today's date
			// rendered as yyyy/mm/dd.
			rs = Sqlca.getResultSet("select ls.*,ti.relativeserialno from loanback_status ls,taskwill_info ti,business_contract bc,loan_balance lb,business_putout bp "
					+ " where ti.relationapply= bc.relativeserialno  "
					+ " and bc.serialno = bp.contractserialno "
					+ " and bp.serialno=lb.putoutno "
					+ " and lb.putoutno = ls.putoutno "
					+ " and ls.paydate <to_char((sysdate),'yyyy/mm/dd') "
					+ " and ls.payoffflag = '0' "
					+ " and lb.loanstatus in('0','1') "
					+ " and ti.execresult = '2' "
					+ " and ti.relativeserialno like 'DS%' "
					+ " and lb.commonflag is null ");

			// A new HashMap per row keeps entries from aliasing. When no row matches, an empty
			// Overdue list is still posted.
			while (rs.next()) {
				Map<String, Object> maplist = new HashMap<String, Object>();
				RelativeSerialNo = DataConvert.toString(rs
						.getString("relativeSerialNo"));
				PutoutNo = DataConvert.toString(rs.getString("PUTOUTNO"));
				STerm = DataConvert.toInt(rs.getString("STERM"));
				AheadNum = DataConvert.toInt(rs.getString("AHEADNUM"));
				PayDate = DataConvert.toString(rs.getString("PAYDATE"));
				Currency = DataConvert.toString(rs.getString("CURRENCY"));
				GracePeriod = DataConvert.toInt(rs.getString("GRACEPERIOD"));
				PayCurrentCorp = DataConvert.toDouble(rs
						.getString("PAYCURRENTCORP"));
				ActualCurrentCorp = DataConvert.toDouble(rs
						.getString("ACTUALCURRENTCORP"));
				PayDefaultCorp = DataConvert.toDouble(rs
						.getString("PAYDEFAULTCORP"));
				ActualDefaultCorp = DataConvert.toDouble(rs
						.getString("ACTUALDEFAULTCORP"));
				PayOverdueCorp = DataConvert.toDouble(rs
						.getString("PAYOVERDUECORP"));
				ActualOverdueCorp = DataConvert.toDouble(rs
						.getString("ACTUALOVERDUECORP"));
				PayInte = DataConvert.toDouble(rs.getString("PAYINTE"));
				ActualInte = DataConvert
						.toDouble(rs.getString("ACTUALINTE"));
				PayInnerInte = DataConvert.toDouble(rs
						.getString("PAYINNERINTE"));
				ActualInnerInte = DataConvert.toDouble(rs
						.getString("ACTUALINNERINTE"));
				PayOutInte = DataConvert.toDouble(rs.getString("PAYOUTINTE"));
				ActualOutInte = DataConvert.toDouble(rs
						.getString("ACTUALOUTINTE"));
				ActualInnerInteFine = DataConvert.toDouble(rs
						.getString("ACTUALINNERINTEFINE"));
				ActualOutInteFine = DataConvert.toDouble(rs
						.getString("ACTUALOUTINTEFINE"));
				PayInnerInteFine = DataConvert.toDouble(rs
						.getString("PAYINNERINTEFINE"));
				PayOutInteFine = DataConvert.toDouble(rs
						.getString("PAYOUTINTEFINE"));
				AccDate = DataConvert.toString(rs.getString("ACCDATE"));
				PayoffFlag = DataConvert.toString(rs.getString("PAYOFFFLAG"));
				InteFineBase = DataConvert
						.toDouble(rs.getString("INTEFINEBASE"));
				UpdateDate = DataConvert.toString(rs.getString("UPDATEDATE"));
				PayOverdueCorpInte = DataConvert.toDouble(rs
						.getString("PAYOVERDUECORPINTE"));
				OverdueCorpInteBase = DataConvert.toDouble(rs
						.getString("OVERDUECORPINTEBASE"));
				OrgID = DataConvert.toString(rs.getString("ORGID"));
				FineBaseDate = DataConvert.toString(rs
						.getString("FINEBASEDATE"));
				WaitOverdueCorpInte = DataConvert.toDouble(rs
						.getString("WAITOVERDUECORPINTE"));
				ResidualAmount = DataConvert.toDouble(rs
						.getString("RESIDUALAMOUNT"));
				PayAmount1 = DataConvert.toDouble(rs.getString("PAYAMOUNT1"));
				ActualPayAmount1 = DataConvert.toDouble(rs
						.getString("ACTUALPAYAMOUNT1"));
				PayMoney = DataConvert.toDouble(rs.getString("PAYMONEY"));
				ActualPayMoney = DataConvert.toDouble(rs
						.getString("ACTUALPAYMONEY"));

				// Keys are the upper-case column names, plus RELATIVESERIALNO from the task table;
				// renaming a key renames the JSON field the endpoint receives.
				maplist.put("PUTOUTNO", PutoutNo);
				maplist.put("STERM", STerm);
				maplist.put("AHEADNUM", AheadNum);
				maplist.put("PAYDATE", PayDate);
				maplist.put("CURRENCY", Currency);
				maplist.put("GRACEPERIOD", GracePeriod);
				maplist.put("PAYCURRENTCORP", PayCurrentCorp);
				maplist.put("ACTUALCURRENTCORP", ActualCurrentCorp);
				maplist.put("PAYDEFAULTCORP", PayDefaultCorp);
				maplist.put("ACTUALDEFAULTCORP", ActualDefaultCorp);
				maplist.put("PAYOVERDUECORP", PayOverdueCorp);
				maplist.put("ACTUALOVERDUECORP", ActualOverdueCorp);
				maplist.put("PAYINTE", PayInte);
				maplist.put("ACTUALINTE", ActualInte);
				maplist.put("PAYINNERINTE", PayInnerInte);
				maplist.put("ACTUALINNERINTE", ActualInnerInte);
				maplist.put("PAYOUTINTE", PayOutInte);
				maplist.put("ACTUALOUTINTE", ActualOutInte);
				maplist.put("ACTUALINNERINTEFINE", ActualInnerInteFine);
				maplist.put("ACTUALOUTINTEFINE", ActualOutInteFine);
				maplist.put("PAYINNERINTEFINE", PayInnerInteFine);
				maplist.put("PAYOUTINTEFINE", PayOutInteFine);
				maplist.put("ACCDATE", AccDate);
				maplist.put("PAYOFFFLAG", PayoffFlag);
				maplist.put("INTEFINEBASE", InteFineBase);
				maplist.put("UPDATEDATE", UpdateDate);
				maplist.put("PAYOVERDUECORPINTE", PayOverdueCorpInte);
				maplist.put("OVERDUECORPINTEBASE", OverdueCorpInteBase);
				maplist.put("ORGID", OrgID);
				maplist.put("FINEBASEDATE", FineBaseDate);
				maplist.put("WAITOVERDUECORPINTE", WaitOverdueCorpInte);
				maplist.put("RESIDUALAMOUNT", ResidualAmount);
				maplist.put("PAYAMOUNT1", PayAmount1);
				maplist.put("ACTUALPAYAMOUNT1", ActualPayAmount1);
				maplist.put("PAYMONEY", PayMoney);
				maplist.put("ACTUALPAYMONEY", ActualPayMoney);
				maplist.put("RELATIVESERIALNO", RelativeSerialNo);
				header.add(maplist);
			}
			// Closed before the network call, so the cursor is not held open during the HTTP round
			// trip.
			if (rs != null) {
				rs.close();
			}
			// Produces {"Overdue":[{...},{...}]}, with one object per row in the order the result
			// set returned them.
			jsonMsg.put("Overdue", header);

			// getString throws if the reply has no RetMsg; the catch then leaves ReturnMsg empty.
			ReturnMsg = post(jsonMsg).getString("RetMsg");
			// Only drops the Transaction's reference to the connection. This method never calls
			// close on con, and this line is skipped when an exception is thrown earlier.
			Sqlca.conn = null;
		} catch (Exception e) {
			if (rs != null) {
				rs.close();
			}
			// Errors are printed, not rethrown, so failures in the query, the row loop or the push
			// do not propagate from runOP.
			e.printStackTrace();
		}
		return ReturnMsg;
	}

	/**
	 * Reads the properties file on every call, so a changed DSPCUrl is picked up by the next run.
	 * A missing DSPCUrl makes trim throw a NullPointerException before the try, and that exception
	 * is thrown unwrapped.
	 */
	public static JSONObject post(JSONObject entity) throws Exception {
		Properties properties = new Properties();
		properties.load(new FileInputStream(
				"/wls/appsystem/dsfapp/DSPM_TASK/BatchShell/etc/sendMasage.properties"));
		String Url = properties.getProperty("DSPCUrl").trim();

		HttpClient httpclient = new DefaultHttpClient();
		// /overduereport is appended verbatim to the trimmed base, so base becomes
		// base/overduereport, and a base ending in a slash yields a double slash.
		HttpPost post = new HttpPost(Url
				+ "/overduereport");
		JSONObject response = null;
		try {
			// The body is the JSON text encoded as UTF-8, and the reply is decoded as UTF-8 as
			// well.
			StringEntity s = new StringEntity(entity.toString(), "UTF-8");
			post.setEntity(s);
			HttpResponse res = httpclient.execute(post);
			String flag = EntityUtils.toString(res.getEntity(), "UTF-8");
			// A reply that is not a JSON object makes this constructor throw. Like I/O failures,
			// that is wrapped in RuntimeException, which runOP's catch turns into an empty return.
			response = new JSONObject(flag);
			System.out.println("Respone Msg:" + flag);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return response;
	}

}

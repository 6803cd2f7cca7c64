/*
 * Takes a JSON body whose "Overdue" array holds repayment records and inserts each record as a new
 * row in loanback_status. informationCheck opens one database transaction and passes it, with each
 * array element in turn, to insertOverdueReport. It then turns the outcome into a RetCode/RetMsg
 * pair. insertOverdueReport draws a fresh serial number, binds the element's fields in column
 * order and commits after every row. setNumber turns JSON values into nullable NUMERIC parameters.
 */
package com.seldetia.dspc.web.controller;

import com.velvora.account.util.DateTools;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.DBFunction;
import com.velvora.are.sql.Transaction;
import com.seldetia.dspc.util.JsonUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**  
 * @ClassName: OverdueReportController
 * 
 */
@Controller
public class OverdueReportController {
	
	
	/**
     * 逾期信息上报，逐条写入 loanback_status
     * */
	@ResponseBody
	@RequestMapping(value = "/overduereport", method = RequestMethod.POST)
	public Map<String, Object> informationCheck(HttpServletRequest request) {
		Map<String, Object> mapFinal = new HashMap<String, Object>();		
		Transaction tempTran = null;
		try {
			// 业务数据库连接
			tempTran = StringTools.getSqlca();
			// If the body has no "Overdue" array, or an element is not an object, an exception is
			// thrown here or at the cast below and the request ends in the F00001 branch.
			JSONObject json = new JSONObject(JsonUtils.readJSONString(request));
			JSONArray j1=json.getJSONArray("Overdue");
			JSONObject jb;
			// Each row is committed on its own. If the third of five records fails, the first two
			// stay stored even though the response reports F00001.
			for(int i=0;i<j1.length();i++) {
				jb = (JSONObject)j1.get(i);
				insertOverdueReport(tempTran,jb);	
			}
			
			mapFinal.put("RetCode", "SUC000");
			mapFinal.put("RetMsg", "成功");
						
		}catch (Exception e) {
		mapFinal.put("RetCode", "F00001");
		mapFinal.put("RetMsg", "失败");
		e.printStackTrace();
		}finally {
			try {
				// tempTran stays null when getSqlca itself threw, and this guard keeps the cleanup
				// from failing in that case.
				if (tempTran != null)
					tempTran.disConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return mapFinal;
	}


	public void insertOverdueReport(Transaction tempTran,JSONObject js) throws Exception{
		// The serial number is drawn on the same transaction before the insert. The current time
		// fills INPUTTIME, the last column, while the UPDATEDATE column takes the value sent in
		// the JSON.
		String sSerialNo=DBFunction.getSerialNo("LOANBACK_STATUS", "SerialNo", tempTran);
		String sUpdateDate=DateTools.getCurrentTime();
		// There are 39 columns and 39 placeholders. The bind calls below must follow the column
		// list exactly, because each call advances i.
		String sql="insert into loanback_status (SERIALNO,PUTOUTNO, STERM, AHEADNUM, PAYDATE, CURRENCY, GRACEPERIOD, PAYCURRENTCORP, ACTUALCURRENTCORP, PAYDEFAULTCORP, ACTUALDEFAULTCORP, PAYOVERDUECORP, ACTUALOVERDUECORP, PAYINTE, ACTUALINTE, PAYINNERINTE, ACTUALINNERINTE, PAYOUTINTE, ACTUALOUTINTE, ACTUALINNERINTEFINE, ACTUALOUTINTEFINE, PAYINNERINTEFINE, PAYOUTINTEFINE, ACCDATE, PAYOFFFLAG, INTEFINEBASE, UPDATEDATE, PAYOVERDUECORPINTE, OVERDUECORPINTEBASE, ORGID, FINEBASEDATE, WAITOVERDUECORPINTE, RESIDUALAMOUNT, PAYAMOUNT1, ACTUALPAYAMOUNT1, PAYMONEY, ACTUALPAYMONEY,APPLYSERIALNO,INPUTTIME) "+
						"values (?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?,?,?,?,?)";
		PreparedStatement ps = tempTran.conn.prepareStatement(sql);
		try {
			int i = 1;
			ps.setString(i++, sSerialNo);
			// js.get throws JSONException when a key is absent, so every listed key must be
			// present in each record, even if its value is null.
			ps.setString(i++, String.valueOf(js.get("PUTOUTNO")));
			setNumber(ps, i++, js.get("STERM"));
			setNumber(ps, i++, js.get("AHEADNUM"));
			ps.setString(i++, String.valueOf(js.get("PAYDATE")));
			ps.setString(i++, String.valueOf(js.get("CURRENCY")));
			setNumber(ps, i++, js.get("GRACEPERIOD"));
			setNumber(ps, i++, js.get("PAYCURRENTCORP"));
			setNumber(ps, i++, js.get("ACTUALCURRENTCORP"));
			setNumber(ps, i++, js.get("PAYDEFAULTCORP"));
			setNumber(ps, i++, js.get("ACTUALDEFAULTCORP"));
			setNumber(ps, i++, js.get("PAYOVERDUECORP"));
			setNumber(ps, i++, js.get("ACTUALOVERDUECORP"));
			setNumber(ps, i++, js.get("PAYINTE"));
			setNumber(ps, i++, js.get("ACTUALINTE"));
			setNumber(ps, i++, js.get("PAYINNERINTE"));
			setNumber(ps, i++, js.get("ACTUALINNERINTE"));
			setNumber(ps, i++, js.get("PAYOUTINTE"));
			setNumber(ps, i++, js.get("ACTUALOUTINTE"));
			setNumber(ps, i++, js.get("ACTUALINNERINTEFINE"));
			setNumber(ps, i++, js.get("ACTUALOUTINTEFINE"));
			setNumber(ps, i++, js.get("PAYINNERINTEFINE"));
			setNumber(ps, i++, js.get("PAYOUTINTEFINE"));
			ps.setString(i++, String.valueOf(js.get("ACCDATE")));
			ps.setString(i++, String.valueOf(js.get("PAYOFFFLAG")));
			setNumber(ps, i++, js.get("INTEFINEBASE"));
			ps.setString(i++, String.valueOf(js.get("UPDATEDATE")));
			setNumber(ps, i++, js.get("PAYOVERDUECORPINTE"));
			setNumber(ps, i++, js.get("OVERDUECORPINTEBASE"));
			ps.setString(i++, String.valueOf(js.get("ORGID")));
			ps.setString(i++, String.valueOf(js.get("FINEBASEDATE")));
			setNumber(ps, i++, js.get("WAITOVERDUECORPINTE"));
			setNumber(ps, i++, js.get("RESIDUALAMOUNT"));
			setNumber(ps, i++, js.get("PAYAMOUNT1"));
			setNumber(ps, i++, js.get("ACTUALPAYAMOUNT1"));
			setNumber(ps, i++, js.get("PAYMONEY"));
			setNumber(ps, i++, js.get("ACTUALPAYMONEY"));
			// The APPLYSERIALNO column is filled from the record's RELATIVESERIALNO key.
			ps.setString(i++, String.valueOf(js.get("RELATIVESERIALNO")));
			ps.setString(i++, sUpdateDate);
			ps.executeUpdate();
		} finally {
			ps.close();
		}
		// This line runs only after executeUpdate has succeeded, and the statement is already
		// closed by then.
		tempTran.conn.commit();
	}

	/**
	 * A Java null or JSONObject.NULL becomes SQL NULL. Any other value is parsed from its trimmed
	 * text, so " 12.50" becomes 12.50 and 7 becomes 7. Text such as "n/a" throws
	 * NumberFormatException and aborts the record.
	 */
	private static void setNumber(PreparedStatement ps, int index, Object value) throws SQLException {
		if (value == null || JSONObject.NULL.equals(value)) {
			ps.setNull(index, Types.NUMERIC);
		} else {
			ps.setBigDecimal(index, new BigDecimal(value.toString().trim()));
		}
	}
}

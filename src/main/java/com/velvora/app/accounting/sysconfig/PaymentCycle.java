/*
 * Loads repayment cycle codes (CodeNo PayCyc, in-use flag 0 or 1) into a static map of
 * PaymentCycle objects and returns them by ID. load must run before getPaymentCycle, which throws
 * LoanException for an unknown ID instead of returning null.
 */
package com.velvora.app.accounting.sysconfig;

import com.velvora.app.accounting.entity.BusinessObject;
import com.velvora.app.accounting.exception.LoanException;
import com.velvora.app.accounting.sysconfig.loader.SysConfigLoader;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

public class PaymentCycle extends BusinessObject implements Serializable, SysConfigLoader {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until load runs; each load replaces it as a whole.
	 */
	private static HashMap<String, PaymentCycle> paymentcyclemap;

	@Override
	public boolean load(Connection connection) throws Exception {
		paymentcyclemap = new HashMap<String, PaymentCycle>();

		PreparedStatement ps = connection
				.prepareStatement("select * from CODE_LIBRARY where CodeNo='PayCyc' and IsInUse in ('0','1')");
		ResultSet rs = ps.executeQuery();

		while (rs.next()) {
			PaymentCycle paymentcycle = new PaymentCycle();

			paymentcycle.setAttribute("Id", rs.getString("ItemNo"));
			paymentcycle.setAttribute("Name", rs.getString("ItemName"));
			// getInt turns a SQL NULL RelativeCode into 0.
			paymentcycle.setAttribute("Term", rs.getInt("RelativeCode"));
			// The unit is kept as 006's schedule code reads it (D, M, Y); the engine's readers take 010, 020, 030.
			String unit = rs.getString("ItemAttribute");
			// Any other unit, including null, is stored unchanged; for example M becomes 020.
			paymentcycle.setAttribute("TermUnit", "D".equals(unit) ? "010" : "M".equals(unit) ? "020" : "Y".equals(unit) ? "030" : unit);
			// A repeated ItemNo keeps the last row read.
			paymentcyclemap.put(rs.getString("ItemNo"), paymentcycle);
		}
		rs.close();
		ps.close();
		return true;
	}

	public static PaymentCycle getPaymentCycle(String id) throws LoanException {
		PaymentCycle repaymentCycle = paymentcyclemap.get(id);
		if (repaymentCycle == null) {
			throw new LoanException("未找到还款周期编号" + id + "的定义,错误的还款周期编号，或者未初始化环境变量!");
		}

		return repaymentCycle;
	}
}

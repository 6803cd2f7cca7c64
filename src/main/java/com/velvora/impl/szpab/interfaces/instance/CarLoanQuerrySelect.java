/*
 * Lists car-loan orders for a customer found by certificate type and number or by credit card
 * number, and fills per-order loan figures. execute first calls getCarCreditInfo, which checks the
 * input and resolves the customer ID. It then builds a WHERE clause joining the application,
 * purchase, vehicle, vehicle type and dealer tables, confirms that at least one row matches, and
 * stores customer details and the return status in rt.constantsList. rt turns the returned map
 * into the response, and setADDATM then walks CAR_ARRAY in it, adding amounts, commission,
 * repayment figures and a SelectPhase check for each order. The proceed field carries the stop
 * decision across the steps of getCarCreditInfo.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.app.lending.bizlets.SelectPhase;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.biz.bizlet.Bizlet;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.Array;
import com.dc.eai.data.CompositeData;

import java.util.HashMap;
import java.util.Map;

public class CarLoanQuerrySelect implements IExecuteUnit {

	private boolean proceed = true;// 判断程序是否继续向下执行

	public CompositeData execute(CompositeData input, ESBTransaction rt,
			Transaction sqlca) throws Exception {
		CompositeData output = new CompositeData();
		Map baseMap = null;
		baseMap = getCarCreditInfo(input, rt, sqlca);

		// On any failure baseMap is empty, so rt gets no clause under BODY_914_LOAN_MSG_ARRAY.
		output = rt.getResponseCompositeData(baseMap, sqlca.conn);

		output = setADDATM(output, rt, sqlca);
		return output;
	}

	public void esbTransactionPut(ESBTransaction rt, String retMsg,
			String retStatus, String retCode) {
		rt.constantsList.put("RET_MSG", retMsg);
		rt.constantsList.put("RET_STATUS", retStatus);
		rt.constantsList.put("RET_CODE", retCode);
	}

	public CompositeData setADDATM(CompositeData output, ESBTransaction rt,
			Transaction sqlca) throws Exception {
		HashMap<String, String> rs = new HashMap<String, String>();
		double amt = 0.00;
		Bizlet businessCheck = new SelectPhase();
		Array ArrayCar = (Array) ESBInstance.getValue(output, "CAR_ARRAY");// 循环车贷单信息返回
		CompositeData s = null;
		// The null test sits in the loop condition, so a response without CAR_ARRAY is returned
		// unchanged.
		for (int i = 0; ArrayCar != null && i < ArrayCar.size(); i++) {
			s = ArrayCar.getStruct(i);
			String serialno = (String) ESBInstance.getValue(s, "SERIALNO");// 订单表中订单号
			// FEE_RATE is a percentage, e.g. amount 100000 at rate 1.5 gives commission 100000 *
			// 1.5 / 100 = 1500, and it is queried before the serial number is checked.
			double FEE_RATE = DataConvert
					.toDouble(sqlca
							.getString("select BC.POUNDAGERATE from business_apply BA ,Business_Contract BC "
									+ "where BA.Serialno = BC.RELATIVESERIALNO "
									+ "and BA.Serialno = " + "'" + escapeQuotes(serialno)
									+ "'"));
			if (serialno != null && !"".equals(serialno.trim())) {
				amt = DataConvert.toDouble(getValues(sqlca, serialno));
				s.getField("LOAN_AMT").setValue(amt);// 借据金额
				s.getField("COMMISSION").setValue(amt * FEE_RATE / 100);// 提成金额
				s.getField("FEE_RATE").setValue(FEE_RATE);// 费率
				// getValuesNum returns an empty map when no loan_balance row exists, so these
				// lookups get null.
				rs = getValuesNum(sqlca, serialno);
				s.getField("IN_BOOKING_AMT").setValue(
						DataConvert.toString(rs.get("PAYSUM")));// 已入账金额
				s
						.getField("REMAIN_REPAY_AMT")
						.setValue(
								DataConvert.toString(rs.get("LOANBALANCE")));// 剩余贷款余额
				s
						.getField("REMAIN_COUNT")
						.setValue(
								DataConvert.toString(rs.get("TERM")));// 剩余期数
				// The same SelectPhase instance serves every order, and only its SerialNo
				// attribute is overwritten before each run.
				businessCheck.setAttribute("SerialNo", serialno);
				HashMap<String, String> rsCheck = (HashMap<String, String>) businessCheck
						.run(sqlca);

				s.getField("ORDER_STATUS").setValue(
						rsCheck.get("STATUS"));// 状态
				s.getField("REMARK").setValue(
						rsCheck.get("CHECKMSG"));// 备注
				s.getField("LOAN_ACCT_NO").setValue(
						DataConvert.toString(rs.get("PUTOUTNO")));// 融资编号
			}
		}

		return output;
	}

	public Map getCarCreditInfo(CompositeData input, ESBTransaction rt,
			Transaction sqlca) throws Exception {
		String sWhereClause = null;
		String globalId = ""; // 证件号码
		String globalType = ""; // 证件类型
		String creditCardNo = ""; // 信用卡卡号
		String custID = ""; // 客户ID
		// These are the base join conditions, and each later filter is appended with a leading "
		// and".
		sWhereClause = "   where BA.Buyno = PP.Serialno "
				+ " and PP.Vehicleno = VI.Vehicleno "
				+ " and PP.Vehicletypeno = VTI.VEHICLETYPENO   "
				+ " and DI.DEALERID = BA.Dealerid and BA.Businesstype = '1120030' ";
		Map baseMap = new HashMap();

		// 获取输入参数
		globalId = DataConvert.toString((String) ESBInstance.getValue(input,
				"GLOBAL_ID")); // 证件号码
		globalType = DataConvert.toString((String) ESBInstance.getValue(input,
				"GLOBAL_TYPE")); // 证件类型
		creditCardNo = DataConvert.toString((String) ESBInstance.getValue(input,
				"CREDIT_CARD_NO")); // 信用卡卡号

		// 证件类型+证件号码与信用卡卡号必输其一
		if (("".equals(globalId) || "".equals(globalType))
				&& "".equals(creditCardNo)) {
			esbTransactionPut(rt, "证件类型+证件号码与卡号必输其一", "F", "10002");
			proceed = false;
		}
		if (proceed) {
			if (!"".equals(globalId) && !"".equals(globalType)) {
				// The ESB certificate type code goes through CommonUnit.transCodeToRCPM before the
				// customer ID is looked up.
				custID = CommonUnit.getCustomerID(CommonUnit.transCodeToRCPM(
						"ESB", "CertType", globalType), globalId, "");
				sWhereClause += " and BA.CustomerID = " + "'" + escapeQuotes(custID) + "'";
			}
			if (!"".equals(creditCardNo)) {
				// 单引号转义，防止SQL注入
				sWhereClause += " and BA.PayMentCardID = " + "'" + creditCardNo.replace("'", "''")
						+ "'";
			}
			// When the certificate pair is incomplete, the customer ID comes from the first
			// application with that card and a non-null customer.
			if ("".equals(globalId) || "".equals(globalType)) {
				custID = DataConvert.toString(sqlca.getString("select CustomerID from business_apply "
								+ "where PayMentCardID = '"
								+ creditCardNo.replace("'", "''")
								+ "' and CustomerID is not null and Rownum = 1"));
			}
		}
		// 检查是否已有业务数据
		if (proceed
				&& "0".equals(sqlca.getString("select count(*) from Business_Apply BA,PURCHASE_PARAMETER PP,vehicle_info VI,vehicletype_info VTI,Dealer_info DI "
						+ sWhereClause))) {
			// Reached when the joined tables count no rows for the built clause, and the check
			// compares the count as the string "0".
			esbTransactionPut(rt, "没有符合条件的订单信息", "F", "10003");
			proceed = false;
		}
		if (proceed) {
			// Even when orders exist, a missing customer ID fails the call with code 10004.
			if (custID != null && !"".equals(custID)) {
				// 查询客户信息，显示客户名称及手机号码
				ASResultSet rs = sqlca.getASResultSet("select getcodefortrade('CertType',certType,'ESB') as certType,CertID,fullName,Mobiletelephone from IND_INFO "
						+ "Where CustomerID = '" + escapeQuotes(custID) + "'");
				// Only the first IND_INFO row is used, and getcodefortrade turns the stored
				// certificate type back into an ESB code.
				if (rs.next()) {
					rt.constantsList.put("CLIENT_NAME", DataConvert.toString(rs
							.getString("fullName")));
					rt.constantsList.put("MOBILE", DataConvert.toString(rs
							.getString("Mobiletelephone")));
					rt.constantsList.put("GLOBAL_TYPE",DataConvert.toString(rs
							.getString("certType")));
					rt.constantsList.put("GLOBAL_ID",DataConvert.toString(rs
							.getString("CertID")));
				}
				rs.getStatement().close();
			} else {
				esbTransactionPut(rt, "没有对应的客户信息", "F", "10004");
				proceed = false;
			}
		}
		if (proceed) {
			esbTransactionPut(rt, "交易成功", "S", "000000");
			// The map carries the WHERE clause text rather than rows, and rt receives it under
			// this key.
			baseMap.put("BODY_914_LOAN_MSG_ARRAY", sWhereClause);
		}

		return baseMap;
	}

	/**
	 * The loan amount falls back in order: contract BusinessSum, then the latest flow_opinion sum
	 * for the CBCreditApply task, then business_apply. A value that converts to 0 moves to the
	 * next source.
	 */
	public String getValues(Transaction sqlca, String serialno) throws Exception {
		String businessSum = null;
		businessSum = sqlca
				.getString("select BusinessSum from Business_Contract where RelativeSerialno = '"
						+ escapeQuotes(serialno) + "'");
		double amtDb = DataConvert.toDouble(businessSum);
		if (amtDb == 0) {
			businessSum = sqlca
					.getString("select Businesssum from flow_opinion where SerialNo =("
							+ "select max(FO.SERIALNO) from flow_opinion FO,Flow_task FT "
							+ " where FT.Serialno = FO.Serialno  and FT.OBJECTNO = '"
							+ escapeQuotes(serialno)
							+ "' and FT.Objecttype = 'CBCreditApply' "
							+ " and FO.Businesssum is not null)");
			amtDb = DataConvert.toDouble(businessSum);
			if (amtDb == 0) {
				businessSum = sqlca
						.getString("select Businesssum from business_apply where SerialNo = "
								+ "'" + escapeQuotes(serialno) + "'");
			}
		}
		// Converting again gives every path the same numeric text, e.g. "85000.0".
		amtDb = DataConvert.toDouble(businessSum);
		return String.valueOf(amtDb);
	}

	public HashMap<String, String> getValuesNum(Transaction sqlca, String serialno)
			throws Exception {
		String paysum = null;
		HashMap<String, String> rs = new HashMap<String, String>();
		// paysum is business sum minus normal and overdue balance, and term is CTERM - STERM + 1,
		// e.g. 36 - 10 + 1 = 27.
		ASResultSet rs1 = sqlca
				.getASResultSet("select (LB.Businesssum - LB.Normalbalance-LB.OVERDUEBALANCE) as paysum, (LB.Normalbalance+LB.OVERDUEBALANCE) as loanBalance,  (LB.CTERM-LB.STERM+1) as term, LB.Putoutno "
						+ "from business_apply BA, Business_Contract BC, Loan_Balance LB "
						+ " where BA.Serialno = BC.RELATIVESERIALNO "
						+ " and LB.CONTRACTSERIALNO = BC.Serialno and BA.Serialno = '"
						+ escapeQuotes(serialno) + "'");
		// Only the first row is read, and the map stays empty when there is none.
		if (rs1.next()) {
			paysum = DataConvert.toString(rs1.getString("paysum"));
			String loanBalance = DataConvert.toString(rs1.getString("loanBalance"));
			String term = DataConvert.toString(rs1.getString("term"));
			String putoutNo = DataConvert.toString(rs1.getString("Putoutno"));
			rs.put("PAYSUM", paysum);
			rs.put("LOANBALANCE", loanBalance);
			rs.put("TERM", term);
			rs.put("PUTOUTNO", putoutNo);
		}
		rs1.getStatement().close();

		return rs;
	}

	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}

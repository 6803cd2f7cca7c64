/*
 * Builds requests for a remote prepayment service and returns its JSON reply. Both methods read
 * the bill's upstream serial, customer name and certificate data by joining Business_PutOut with
 * IND_INFO on the customer id. They fill a bill map and send it through CallDlnkService.doPost to
 * prepayment.do: guessCentral as a CAL trial with a caller-given line id, rembursement as a PRP
 * repayment with the line id read from the bill. Any exception is printed, after which
 * guessCentral returns an empty JSONObject and rembursement returns null.
 */
package com.velvora.impl.bank.bizlets;

import com.alibaba.fastjson.JSONObject;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.linkBank.service.CallDlnkService;

import java.util.HashMap;
import java.util.Map;

/**
 * 中央银行-预计提前还款额度查询
 */
public class CentralBank {

	/**
	 * Doubles single quotes for a quoted SQL literal; null becomes empty.
	 */
	private static String sqlText(String sValue) {
		return sValue == null ? "" : sValue.replace("'", "''");
	}

	public JSONObject guessCentral(String sDuebillNo, String putOutDate, String lineID, Transaction Sqlca)
	{
		String sql = "Select BP.uplserialno  as DuebillNO,BP.CustomerName as CustomerName,IO.CertType as CertType,bp.LINEID as LineID, IO.CertID as CertID from Business_PutOut bp, IND_INFO IO "
				+ "where bp.customerid = io.customerid and bp.serialno='"+sqlText(sDuebillNo)+"'";
		// Sums, over the bill's schedule rows due on or before putOutDate, the planned amount
		// minus the amount actually paid.
		String sumSql = " select sum(ls.payamount1-ls.actualpayamount1) as sum from loanback_status ls where ls.paydate <= '"+sqlText(putOutDate)+"' and ls.putoutno = '"+sqlText(sDuebillNo)+"'";
		
		JSONObject object = new JSONObject();
		try {
			ASResultSet rs = Sqlca.getASResultSet(sql);
			ASResultSet sumRs = Sqlca.getASResultSet(sumSql);
			
			String sContractNo = "";			//合同编号
			String sCustomerName = "";			//客户姓名
			String sCertType = "";				//证件类型
			String sCertTId = "";				//证件号码
			double sPrePaySum = 0;				//待归还总额度
			
			// Each row overwrites the previous values, so the last joined row wins; with no row
			// the fields stay empty.
			while (rs.next()) {
				sContractNo = DataConvert.toString(rs.getString("DuebillNO"));
				sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
				sCertType = DataConvert.toString(rs.getString("CertType"));
				sCertTId = DataConvert.toString(rs.getString("CertID"));
			}
			rs.close();
			
			if(sumRs.next()) {
				sPrePaySum = DataConvert.toDouble(sumRs.getString("sum"));
			}
			
			JSONObject data = new JSONObject();
			
			Map<String, String> billMap = new HashMap<String, String>();
			billMap.put("billNo", sDuebillNo);
			// contractNo carries the bill's uplserialno from the query, while billNo is the serial
			// passed in.
			billMap.put("contractNo", sContractNo);
			billMap.put("customerName", sCustomerName);
			billMap.put("customerCertID", sCertTId);
			// The trial is dated by the putOutDate argument.
			billMap.put("trialCommitDate", putOutDate);
			billMap.put("fieldStr1", "");
			billMap.put("fieldStr2", "");
			
			data.put("line_id", lineID);
			data.put("trans_type", "CAL");
			data.put("data", billMap);
			
			object = CallDlnkService.doPost(data, "prepayment.do");
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return object;
	}
	
	public JSONObject rembursement(String sDuebillNo, String clearApplyDate, Transaction Sqlca) {
		String sql = "Select BP.uplserialno  as DuebillNO,BP.CustomerName as CustomerName,IO.CertType as CertType,bp.LINEID as LineID, IO.CertID as CertID from Business_PutOut bp, IND_INFO IO "
				+ "where bp.customerid = io.customerid and bp.serialno='"+sqlText(sDuebillNo)+"'";
		// Reads the trial_calculation row stored for this bill and clear-apply date; only its
		// amount column is read below.
		String trialSql = "select putoutno,clearapplydate,currentcorp,currentinterest,currentfee,overduecorp,overdueinterest,overduepenalty,overduecompound,"
				+ "overduefee,normalbalance,penalty,amount from trial_calculation where putoutno = '"+sqlText(sDuebillNo)+"' and clearapplydate = '"+sqlText(clearApplyDate)+"'";
		
		JSONObject object = new JSONObject();
		try {
			ASResultSet rs = Sqlca.getASResultSet(sql);
			ASResultSet sumRs = Sqlca.getASResultSet(trialSql);
			
			String sContractNo = "";			//合同编号
			String sCustomerName = "";			//客户姓名
			String sCertType = "";				//证件类型
			String sCertTId = "";				//证件号码
			String lineId = "";					//额度编号
			double sPrePaySum = 0;				//待归还总额度
			
			while (rs.next()) {
				sContractNo = DataConvert.toString(rs.getString("DuebillNO"));
				sCustomerName = DataConvert.toString(rs.getString("CustomerName"));
				sCertType = DataConvert.toString(rs.getString("CertType"));
				sCertTId = DataConvert.toString(rs.getString("CertID"));
				lineId = DataConvert.toString(rs.getString("LineID"));
			}
			rs.close();
			
			if(sumRs.next()) {
				sPrePaySum = DataConvert.toDouble(sumRs.getString("amount"));
			}
			
			JSONObject data = new JSONObject();
			
			Map<String, String> billMap = new HashMap<String, String>();
			billMap.put("billNo", sDuebillNo);
			billMap.put("contractNo", sContractNo);
			billMap.put("customerName", sCustomerName);
			// The repayment type is fixed to A for every request.
			billMap.put("repayType", "A");
			billMap.put("trialCommitDate", clearApplyDate);
			billMap.put("fieldStr1", "");
			billMap.put("fieldStr2", "");
			
			data.put("line_id", lineId);
			data.put("trans_type", "PRP");
			data.put("data", billMap);
			
			object = CallDlnkService.doPost(data, "prepayment.do");
			
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike guessCentral, a failure here returns null, so callers must check for it.
			return null;
		}
		
		return object;
	}

	
}

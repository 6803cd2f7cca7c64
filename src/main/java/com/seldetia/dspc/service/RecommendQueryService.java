/*
 * Answers recommendation queries over loan applications joined to customer records. It offers a
 * paged, filtered list and a single-application view, each entry carrying its status-change
 * history from loan_status_change. Both public queries open their own Transaction, fill a map the
 * caller passes in, and disconnect in finally. getDetail borrows the caller's open Transaction and
 * closes only its own statement and result set.
 */
package com.seldetia.dspc.service;

import com.velvora.account.util.StringTools;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendQueryService {
	private String result = "F00001";
	private String msg = "失败";

	//查询推荐列表
	public Map<String,Object> recommendQuery(String certID, String loanStatus, String startDate,String endDate,String mobileNO,String userid,String startRow,String searchRows, Map<String,Object> resultMap, String customerName){
		List recommendArray = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Transaction sqlca = null;
		int lNum = 0;
		String endRow = "";
		try{
			if(startRow.equals("")){
				startRow = "0";
			}
			if(searchRows.equals("")){
				searchRows = "20";
			}
			endRow = String.valueOf(Integer.parseInt(startRow)+Integer.parseInt(searchRows));
			sqlca = StringTools.getSqlca();
			List<String> params = new ArrayList<String>();
			StringBuffer sSql = new StringBuffer();
			// Three layers handle paging: the innermost query orders rows, the middle one caps
			// ROWNUM at endRow and labels it rn, and the outer one drops rn up to startRow. ROWNUM
			// is assigned before ordering at the same level, which is why the order by sits
			// innermost.
			sSql.append("select * from( ");	
			sSql.append("select a.*, ROWNUM rn ");	
			sSql.append("  from (select ii.fullname, ii.certid, al.serialno, al.inputtime, al.loanStatus,al.SignDate, ii.mobiletelephone ");	
			sSql.append("          from apply_loan_info al, ");	
			sSql.append("               ind_info ii ");	
			sSql.append("         where al.customerid = ii.customerid ");
			// Each filter appends its clause and its parameter together, so placeholder order
			// always matches params, and an empty value skips that filter. certID and mobileNO
			// match as substrings; customerName must match exactly.
			if(!"".equals(certID)){
				sSql.append(" and ii.certid like ? ");	
				params.add("%"+certID+"%");
			}	
			if(!"".equals(loanStatus)){
				sSql.append(" and al.loanstatus = ? ");	
				params.add(loanStatus);
			}
			if(!"".equals(startDate)){
				sSql.append(" and al.inputtime >= ?");	
				// Day bounds are appended, so startDate and endDate both include their whole day.
				params.add(startDate+" 00:00:00");
			}
			if(!"".equals(endDate)){
				sSql.append(" and al.inputtime <= ?");	
				params.add(endDate+" 23:59:59");
			}
			if(!"".equals(mobileNO)){
				sSql.append(" and ii.mobiletelephone like ? ");	
				params.add("%"+mobileNO+"%");
			}
			if(!"".equals(userid)){
				sSql.append(" and al.userid = ? ");	
				params.add(userid);
			}
			if(!"".equals(customerName)){
				sSql.append(" and ii.fullname = ? ");	
				params.add(customerName);
			}
			sSql.append(" order by al.inputtime desc) a ");	
			sSql.append(" where ROWNUM <= ? ) where rn > ?");
			// endRow then startRow, matching the last two placeholders in that order.
			params.add(endRow);
			params.add(startRow);

			ps = sqlca.conn.prepareStatement(sSql.toString());
			for (int i = 0; i < params.size(); i++) {
				ps.setString(i + 1, params.get(i));
			}
			rs = ps.executeQuery();
			
			while (rs.next()) {
				Map<String,Object> result = new HashMap<String, Object>();
				result.put("CustomerName", DataConvert.toString(rs.getString("fullname")));
				result.put("CertID", DataConvert.toString(rs.getString("CertID")));
				result.put("RecommendTime", DataConvert.toString(rs.getString("inputtime")));
				result.put("SignTime", DataConvert.toString(rs.getString("SignDate")));
				result.put("LoanStatus", DataConvert.toString(rs.getString("loanStatus")));
				result.put("ApplySerialNO", DataConvert.toString(rs.getString("serialno")));
				result.put("MOBILENO", DataConvert.toString(rs.getString("mobiletelephone")));
				// Each listed application triggers one extra query through getDetail on the same
				// open connection.
				result.put("HandArray", getDetail(sqlca,DataConvert.toString(rs.getString("serialno"))));
				recommendArray.add(result);
				lNum++;
			} 
			result = "SUC001";
			msg = "成功";
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		// LASTNUM is the start offset plus the rows returned; for example, startRow 20 with 15
		// rows gives 35.
		resultMap.put("LASTNUM", (Integer.parseInt(startRow)+lNum));
		resultMap.put("RecommendArray", recommendArray);
		resultMap.put("RetCode", result);
		resultMap.put("RetMsg", msg);
		return resultMap;
	}
	
	/**
	 * Returns one application's status changes, newest first, as HandTime and StageDetail maps.
	 * Query errors are not caught here and reach the caller's catch block, and sqlca is left open
	 * for the caller.
	 */
	public List<Object> getDetail(Transaction sqlca,String reqNumber) throws Exception{
		List reCallArray = new ArrayList();
		String sSql = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			sSql = "select ls.inputtime,ls.detail from loan_status_change  ls where ls.applyserialno = ? order by ls.inputtime desc ";
			ps = sqlca.conn.prepareStatement(sSql);
			ps.setString(1, reqNumber);
			rs = ps.executeQuery();
		
		while (rs.next()) {
			Map<String,String> item = new HashMap<String,String>();
			item.put("HandTime", DataConvert.toString(rs.getString("inputtime")));
			item.put("StageDetail", DataConvert.toString(rs.getString("detail")));
			reCallArray.add(item);
		 }
		}finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs != null) {
					ps.close();
				}
			}catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		return reCallArray;
	}
	
	//查看推荐详情
	public Map<String,Object> recommendDetailQuery(Map<String,Object> resultMap,String applySerialNo){
		List recommendArray = new ArrayList();
		PreparedStatement ps = null;
		ResultSet rs = null;
		Transaction sqlca = null;
		
		try{
			sqlca = StringTools.getSqlca();
			StringBuffer sSql = new StringBuffer();	
			sSql.append("select ii.fullname, ii.certid, al.serialno, al.inputtime, al.loanStatus,al.SignDate, ii.mobiletelephone ");	
			sSql.append("          from apply_loan_info al, ");	
			sSql.append("               ind_info ii ");	
			sSql.append("         where al.customerid = ii.customerid ");
			if(!"".equals(applySerialNo)){
				sSql.append(" and al.serialno = ? ");	
			}	

			sSql.append(" order by al.inputtime desc ");	
		
			ps = sqlca.conn.prepareStatement(sSql.toString());
			// The value is bound only when its clause was appended, keeping the placeholder count
			// equal to the bindings.
			if(!"".equals(applySerialNo)){
				ps.setString(1, applySerialNo);
			}
			rs = ps.executeQuery();
			
			String customerName = "";
			String certID = "";
			String recommendTime = "";
			String signTime = "";
			String loanStatus = "";
			String ApplySerialNO = "";
			String mobileNO = "";
			
			if (rs.next()) {
				customerName = DataConvert.toString(rs.getString("fullname"));
				certID = DataConvert.toString(rs.getString("CertID"));
				recommendTime = DataConvert.toString(rs.getString("inputtime"));
				signTime = DataConvert.toString(rs.getString("SignDate"));
				loanStatus = DataConvert.toString(rs.getString("loanStatus"));
				ApplySerialNO = DataConvert.toString(rs.getString("serialno"));
				mobileNO = DataConvert.toString(rs.getString("mobiletelephone"));
				recommendArray = getDetail(sqlca,DataConvert.toString(rs.getString("serialno")));
			} 
			resultMap.put("CustomerName", customerName);
			resultMap.put("CertID", certID);
			resultMap.put("RecommendTime", recommendTime);
			resultMap.put("SignTime", signTime);
			resultMap.put("LoanStatus", loanStatus);
			resultMap.put("ApplySerialNO", ApplySerialNO);
			resultMap.put("MOBILENO", mobileNO);
			resultMap.put("HandArray", recommendArray);
			result = "SUC001";
			msg = "成功";
		}catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
				if (rs != null) {
					ps.close();
				}
				if (sqlca != null) {
					sqlca.disConnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		resultMap.put("RetCode", result);
		resultMap.put("RetMsg", msg);
		return resultMap;
	}

}

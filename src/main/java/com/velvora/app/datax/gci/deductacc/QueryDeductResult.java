/*
 * Polls the outcome of third-party deductions already sent on the 'ESB' channel and not yet
 * queried, and records it. Connection settings are loaded from code_library into the four fields,
 * then each pending third_deduct row is turned into a query request map. When any active 'Baffle'
 * row exists, the result is read from code_library instead of calling TradingInterface. The result
 * is mapped to a DeductFlag and may reset fine flags or post the repayment through UMSplitTools.
 * Each row is committed on its own, and any exception rolls back the current row and stops the
 * loop.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.UMSplitTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.encrypt.tools.SerialNoTools;
import com.seldetia.external.interaction.TradingInterface;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询三方扣款结果
 *
 */
public class QueryDeductResult {
	
	/**
	 * Hold the last active DeductConfig row read by dealWith. If no row matches, they keep values
	 * from an earlier call on this instance, or stay empty.
	 */
	private String sAcceptIP = "";
	private String sAcceptPort = "";
	private String sPartnerCode = "";
	private String sKey = "";
	
	public void dealWith(Transaction Sqlca){
		
		try {
			// 取三方扣划外连接配置参数
			String  sql = "select Attribute1,Attribute2,Attribute3,Attribute4 from code_library where codeno = 'DeductConfig' and bankno = 'ESB' AND isinuse = '1'";
			ASResultSet rs = Sqlca.getASResultSet(sql);
			// With several matching rows, each overwrites the previous one, so the last row
			// returned wins.
			while (rs.next()){
				sAcceptIP = DataConvert.toString(rs.getString("Attribute1"));
				sAcceptPort = DataConvert.toString(rs.getString("Attribute2"));
				sKey = DataConvert.toString(rs.getString("Attribute3"));
				sPartnerCode = DataConvert.toString(rs.getString("Attribute4"));
			}
			if(rs != null)
			{
				rs.close();
			}
			
			String sRequestDate ="";//请求日期
			String sRequestTimestamp = "";//请求时间
			String sRequestSerial = ""; //发送方流水号
			String sQueryTranDate =""; //查询交易日期(请求日期)
			String sQueryCltSid = ""; //请求方流水号
			// Constant "0", sent in the request and written back to queryflag.
			String sQueryFlag = "0"; //查询标识
			String sRESV = ""; //预留字段
	        
			String sOutPutNo =""; //借据号
			String sOrgId =""; //支行
			String sPartnerName =""; //商户名称
			double dAtm = 0;
			String sAttribute = "";
			String sBusinessDate ="";
			String sTerm = "";
			
			sBusinessDate = SystemConfig.getBusinessDate(Sqlca.conn);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			
			// 取已推送未返回结果的借据
			String sDeductFlag = "";
			// Pending rows are those sent (issend '1') with IsQueryResult still null. Setting
			// IsQueryResult to '1' below keeps a row from being picked again.
			sql = "select td.requestdate,td.requestserialno,td.putoutno,td.sterm,td.corp,td.inte,td.outfine,td.orgid,td.partnername, "
					+ " td.intefine,td.amount,td.fundcost,td.atm,td.ishavecompensatory,td.SerialNo from third_deduct td where td.issend = '1' and td.isqueryresult is null and td.deduct_channel = 'ESB' ";
			rs = Sqlca.getASResultSet(sql);
			while (rs.next()){
			
				sDeductFlag = "";
				sQueryTranDate = DataConvert.toString(rs.getString("requestdate"));
				sQueryCltSid = DataConvert.toString(rs.getString("requestserialno"));
				sOutPutNo = DataConvert.toString(rs.getString("putoutno")); 
				dAtm =DataConvert.toDouble(rs.getString("atm")); 
				sOrgId = DataConvert.toString(rs.getString("orgid"));
				sPartnerName = DataConvert.toString(rs.getString("partnername"));
				sTerm = DataConvert.toString(rs.getString("sterm"));
				sAttribute = DataConvert.toString(rs.getString("SerialNo"));//扣款记录流水号
				Map map = new HashMap();

				Date nowDate = new Date();
				// Both parts come from one nowDate, so date and time cannot straddle midnight. In
				// the 17-character pattern, the first 8 characters are yyyyMMdd and the last 9 are
				// HHmmssSSS.
				sRequestDate = dateFormat.format(nowDate).substring(0, 8);
				sRequestTimestamp = dateFormat.format(nowDate).substring(8, 17);
				sRequestSerial=SerialNoTools.getTradeSerialNo(sPartnerCode); 
				
				map.put("TRAN_CODE", "1002043006");
				map.put("PARTNER_CODE", sPartnerCode); 
				map.put("REQUEST_DATE", sRequestDate);
				map.put("REQUEST_TIMESTAMP", sRequestTimestamp);
				map.put("REQUEST_SERIAL", sRequestSerial);
				
				map.put("QUERY_TRAN_DATE", sQueryTranDate);
				map.put("QUERY_CLT_SID", sQueryCltSid);
				map.put("BUSI_ACNT", sOutPutNo);
				map.put("QUERY_FLAG", sQueryFlag);
				
				map.put("RESV", sRESV);
				map.put("AcceptIP", sAcceptIP);
				map.put("AcceptPort", sAcceptPort);
				map.put("KEY", sKey);
				
				System.out.println("三方扣款回盘记账借据号=========================:"+sQueryCltSid);
				
				// Re-counted for every row. Any active Baffle row switches all rows to results
				// read from code_library.
				int iCount2 = DataConvert.toInt(Sqlca.getString("select count(*) from code_library where codeno = 'Baffle' and isinuse = '1'"));
				
				// The deduct mode is found by partner name as lineid and by orgid containing the
				// row's org id, using a LIKE pattern wrapped in %.
				String sDeductMode1 = DataConvert.toString(queryString(Sqlca, "select DEDUCTMODE  from FiancleKFTDec_Info  where "
						+ "  lineid=?  and  orgid  like  ?", sPartnerName, "%"+sOrgId+"%"));
				
				sDeductMode1 = sDeductMode1.trim();
				if(iCount2 > 0){
					// The result is keyed by this deduction's request serial in Attribute1, and
					// uses the same codes 1 to 4 as the live DEAL_STAT.
					String sDeductResult = DataConvert.toString(queryString(Sqlca, "select Attribute2 from code_library where codeno = 'Baffle' and isinuse = '1' and Attribute1 = ?", sQueryCltSid));
					// Codes 1 and 2 set DeductFlag 2 and 3 and clear both fine flags on the loan.
					// Code 3 sets 1 and posts the amount, and code 4 sets 0.
					if("1".equals(sDeductResult)){
						sDeductFlag = "2";
						executeUpdate(Sqlca, "update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?", sOutPutNo);
					}
					if("2".equals(sDeductResult)){
						sDeductFlag = "3";
						executeUpdate(Sqlca, "update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?", sOutPutNo);
					}
					if("3".equals(sDeductResult)){
						sDeductFlag = "1";
						
						UMSplitTools mst= new UMSplitTools(); 

						// Mode 4 with one fixed partner code repays the installment sTerm through
						// appointStermRepay. Other mode 4 partners split as "Fee", and modes 6 and
						// 8 split as "All" and "DCAll". Any other mode sets the flag but posts
						// nothing.
						if("4".equals(sDeductMode1)){
							if("RL20151210000001".equals(sPartnerName)){
								mst.appointStermRepay("ESB",sOutPutNo, sBusinessDate, "Fee", dAtm, "0", sTerm, Sqlca.conn,sAttribute) ;
							}else{
								mst.SplitMentSum("ESB",sOutPutNo, sBusinessDate, "Fee", dAtm, "0",Sqlca.conn,sAttribute) ;
							}
						}else if("6".equals(sDeductMode1)){
							mst.SplitMentSum(sOutPutNo, sBusinessDate, "All", dAtm, "0",Sqlca.conn,sAttribute) ;
						}else if("8".equals(sDeductMode1)){
							System.out.println("===================代垫");
							mst.SplitMentSum("ESB",sOutPutNo, sBusinessDate, "DCAll", dAtm, "0",Sqlca.conn,sAttribute) ;
						}
					} 
					if("4".equals(sDeductResult)){
						sDeductFlag = "0";
					}
					
					// The row is marked as queried even when the code matched none of 1 to 4,
					// leaving DeductFlag empty.
					executeUpdate(Sqlca, "update third_deduct set IsQueryResult = '1',queryflag = ?,DeductFlag = ?" +
							" where requestserialno = ?", sQueryFlag, sDeductFlag, sQueryCltSid);
					// Committing per row keeps finished rows if a later row throws.
					Sqlca.conn.commit();	
				}else{
					Map tradequery = TradingInterface.singleTradeQuery(map);

					// Only RESULT_CODE "000000" records anything. Any other code leaves the row
					// unmarked, so the next run queries it again.
					if("000000".equals(tradequery.get("RESULT_CODE"))){
						if("1".equals(tradequery.get("DEAL_STAT"))){
							sDeductFlag = "2";
							executeUpdate(Sqlca, "update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?", sOutPutNo);
						}
						if("2".equals(tradequery.get("DEAL_STAT"))){
							sDeductFlag = "3";
							executeUpdate(Sqlca, "update loan_balance set CORPFINEFLAG  = '0',INTEFINEFLAG = '0' where putoutno = ?", sOutPutNo);
						}
						if("3".equals(tradequery.get("DEAL_STAT"))){
							sDeductFlag = "1";
							
							UMSplitTools mst= new UMSplitTools(); 
							
							if("4".equals(sDeductMode1)){
								if("RL20151210000001".equals(sPartnerName)){
									mst.appointStermRepay("ESB",sOutPutNo, sBusinessDate, "Fee", dAtm, "0", sTerm, Sqlca.conn,sAttribute) ;
								}else{
									mst.SplitMentSum("ESB",sOutPutNo, sBusinessDate, "Fee", dAtm, "0",Sqlca.conn,sAttribute) ;
								}
							}else if("6".equals(sDeductMode1)){
								mst.SplitMentSum("ESB",sOutPutNo, sBusinessDate, "All", dAtm, "0",Sqlca.conn,sAttribute) ;
							}else if("8".equals(sDeductMode1)){
								mst.SplitMentSum("ESB",sOutPutNo, sBusinessDate, "DCAll", dAtm, "0",Sqlca.conn,sAttribute) ;
							}
							
						}
						if("4".equals(tradequery.get("DEAL_STAT"))){
							sDeductFlag = "0";
						}
						
						// 返回信息来自外部接口，作为参数绑定到SQL
						String sQueryMsg = String.valueOf(tradequery.get("QUERY_MSG"));
						// QUERY_MSG is stored as text; a missing message becomes the string "null"
						// through String.valueOf.
						executeUpdate(Sqlca, "update third_deduct set IsQueryResult = '1',queryflag = ?,DeductFlag = ?,deduct_result = ? " +
								" where requestserialno = ?", sQueryFlag, sDeductFlag, sQueryMsg, sQueryCltSid);
						Sqlca.conn.commit();
					}
					
				}
					
				
			}
			if(rs != null)
			{
				rs.close();
			}
			return ;
		} catch (Exception e) { 
			try {
				// Undoes only the failing row's uncommitted updates. Earlier rows stay committed,
				// and the remaining rows are left for the next call.
				Sqlca.conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			} 
			e.printStackTrace();
		}
	}

	/**
	 * Binds every parameter as a string in order and returns the first column of the first row, or
	 * null when there is no row. The result set and statement are closed in finally blocks even
	 * when the query throws.
	 */
	private String queryString(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			ResultSet prs = ps.executeQuery();
			try {
				return prs.next() ? prs.getString(1) : null;
			} finally {
				prs.close();
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * Binds every parameter as a string in order and returns the count of affected rows. The
	 * statement is closed in finally, but nothing is committed here; callers commit per row.
	 */
	private int executeUpdate(Transaction Sqlca, String sql, String... params) throws SQLException {
		PreparedStatement ps = Sqlca.conn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	
}

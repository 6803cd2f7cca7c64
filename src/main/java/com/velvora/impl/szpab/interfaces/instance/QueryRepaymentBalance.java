/*
 * Answers a repayment balance query for the application number in the request's "Serialno" field,
 * and always replies with a JSON object rather than throwing. It first finds the loan receipt
 * number (putoutno) under that application's contract. It then finds the latest accounting date of
 * a settled type-'20' repayment bill for that receipt. From the bills on that date it sums what
 * was repaid, and from loan_balance and loanback_status it totals what is still due. The reply
 * carries RetCode, RetMsg, RefundDate, refundAmount and AmountOwed: SUC000 when a repayment
 * exists, and F00001 when none is found or any step fails.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.Decision;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.velvora.impl.szpab.esb.JSONTransaction;
import com.velvora.impl.szpab.interfaces.IJSONExecuteUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 说明：还款余额查询
 */
public class QueryRepaymentBalance implements IJSONExecuteUnit{
	/**
	 * Every path, including the catch, returns a JSONObject built from m_map, so callers see
	 * failures only through RetCode "F00001" and RetMsg.
	 */
	public JSONObject execute(JSONObject jsonObject, JSONTransaction transaction, Transaction sqlca) throws Exception {
		ASResultSet rs = null;
		ASResultSet rs1 = null;
		ASResultSet rs2 = null;
		ASResultSet rs3 = null;
		List m_list = new ArrayList();
		Map m_map = new HashMap();
		String sReturnCode = "";//返回值
		String sReturnDesc = "";//返回描述
		String sRefundDate = "";//最近一次还款的实际还款日
		Double sRefundAmount = 0.0;//最近一次还款的已还金额
		Double sAmountOwed = 0.0;//应还总金额
		try {
			// org.json's getString throws when "Serialno" is absent, so a request without it ends
			// in the catch branch with an "Exception:" message.
			String sApplySeqNo = DataConvert.toString(jsonObject.getString("Serialno"));//申请编号
			// Single quotes are doubled so the value can be placed inside a quoted SQL literal;
			// the later quote() calls do the same for the other inputs.
			String sApplySeqNoSql = sApplySeqNo.replace("'", "''");//转义单引号
			String sPutoutno = "";
			// The two halves of the union pick receipts of the application's contract that have a
			// settled type-'20' bill. The first takes receipts with a null commonflag that no
			// business_putout row with dcstatus '1' names as oldserialno. The second takes
			// receipts with commonflag '1' that such a row does name.
			String sSql1 = " select lb.putoutno from loan_balance lb "
					+ " where lb.commonflag is null and lb.contractserialno = (select bp.contractserialno"
					+ " from business_putout bp where bp.applyserialno = '"+sApplySeqNoSql+"') "
					+ " and not exists (select 1 from business_putout bp where bp.oldserialno = lb.putoutno and bp.dcstatus = '1') "
					+ " and lb.putoutno in (select bb.putoutno from back_bill bb where bb.billtype = '20' and bb.billstatus = '1' and bb.putoutno = lb.putoutno) "
					+ " union all select lb.putoutno from loan_balance lb where lb.commonflag = '1' "
					+ " and lb.contractserialno = (select bp.contractserialno from business_putout bp where bp.applyserialno = '"+sApplySeqNoSql+"') "
					+ " and exists (select 1 from business_putout bp where bp.oldserialno = lb.putoutno and bp.dcstatus = '1') "
					+ " and lb.putoutno in (select bb.putoutno from back_bill bb where bb.billtype = '20' and bb.billstatus = '1' and bb.putoutno = lb.putoutno)  ";//获取借据
			rs = sqlca.getASResultSet(sSql1);
			// If several receipts match, the last row read wins; if none match, sPutoutno stays ""
			// and the following queries look up putoutno ''.
			while (rs.next()) 
			{
				sPutoutno = DataConvert.toString(rs.getString("putoutno"));
			}
			rs.close();
			// max() yields a single row, so the loop runs once and sRefundDate holds the latest
			// date, or whatever DataConvert.toString makes of a null.
			String sSql2 = "select max(bb.accdate) as accdate from back_bill bb where bb.billtype = '20' and bb.billstatus = '1' and bb.putoutno ='"+quote(sPutoutno)+"'";//获取最近一次已发生的还款的实际还款日
			rs1 = sqlca.getASResultSet(sSql2);
			while (rs1.next()) 
			{
				sRefundDate = DataConvert.toString(rs1.getString("accdate"));
			}
			rs1.close();
			if(!Decision.isEmpty(sRefundDate))//不为空，说明有已发生的还款
			{
				// Sums every repaid component across bill types 20, 21, 15, 51 and 18 posted on
				// that date. The query is grouped by one putoutno, so at most one row comes back.
				String sSql3 = "select bb.putoutno as putoutno,sum(bb.actualoverduecorp) as actualoverduecorp,"
						+ "sum(bb.actualinte) as actualinte, sum(bb.actualinnerinte) as actualinnerinte,"
						+ "sum(bb.actualoutinte) as actualoutinte,sum(bb.dcactualinnerfine) as dcactualinnerfine,"
						+ "sum(bb.dcactualoutfine) as dcactualoutfine, sum(bb.actualoutintefine) as actualoutintefine,"
						+ "sum(bb.actualinnerintefine) as actualinnerintefine,sum(bb.actualpayamount1) as actualpayamount1 "
						+ "from back_bill bb,loan_Balance lb where bb.accdate='"+quote(sRefundDate)+"' and bb.billtype in ('20', '21', '15', '51', '18') "
						+ "and (lb.commonflag is null or lb.commonflag = '1')"
						+ " and bb.billstatus in ('1', '2') and bb.putoutno = lb.putoutno and bb.putoutno = '"+quote(sPutoutno)+"' group by bb.putoutno";
				rs2 = sqlca.getASResultSet(sSql3);
				// ACCOUNTDATE is declared but never assigned or read.
				String PUTOUTNO = null;
				String ACCOUNTDATE = null;
				while(rs2.next())
				{
					PUTOUTNO = rs2.getString("putoutno");//借据编号
					Double ACTUALOVERDUECORP = rs2.getDouble("actualoverduecorp");//本金
					Double ACTUALINTE = rs2.getDouble("actualinte");//利息
					Double ACTUALINNERINTE = rs2.getDouble("actualinnerinte");//表内复利
					Double ACTUALOUTINTE = rs2.getDouble("actualoutinte");//表外复利
					Double ACTUALOUTINTEFINE = rs2.getDouble("actualoutintefine");//表外罚息
					Double ACTUALINNERINTEFINE = rs2.getDouble("actualinnerintefine");//表内罚息
					Double ACTUALPAYAMOUNT1 = rs2.getDouble("actualpayamount1");//本金罚息
					Double DCACTUALINNERFINE = rs2.getDouble("dcactualinnerfine");//表内道德补偿金
					Double DCACTUALOUTFINE = rs2.getDouble("dcactualoutfine");//表外道德补偿金
					Double MANAGEMENTS = 0.0;
					// The managements subquery adds up, over schedule rows still unpaid
					// (payoffflag '0') and due on or before the system business date, the unpaid
					// payamount1 plus the unpaid in-book and off-book compensation.
					String sSql4 = "select lb.overduebalance as overduebalance,lb.payinte as payinte, "
							+ "lb.payinnerinte as payinnerinte,lb.payoutinte as payoutinte,lb.payinnerintefine as payinnerintefine,"
							+ "lb.payoutintefine as payoutintefine, (select sum(nvl((payamount1 - actualpayamount1+ ls.dcpayoutfine - ls.dcactualoutfine + ls.dcpayinnerfine - ls.dcactualinnerfine ), 0))"
							+ " from loanback_status  ls where putoutno = lb.putoutno and paydate <= '"+SystemConfig.getBusinessDate()+"' and payoffflag = '0') as managements"
							+ " from loan_Balance lb where(lb.commonflag is null or lb.commonflag = '1') and lb.putoutno = '"+quote(PUTOUTNO)+"'";
					rs3 = sqlca.getASResultSet(sSql4);
					// DCPAYINNERFINE and DCPAYOUTFINE are not filled from any query, so they add 0
					// to the amount due.
					Double PAYOUTINTEFINE = 0.0;//表外罚息
					Double PAYINNERINTEFINE = 0.0;//表内罚息
					Double OVERDUEBALANCE = 0.0;//本金
					Double PAYINTE = 0.0;//利息
					Double PAYINNERINTE = 0.0;//表内复利
					Double PAYOUTINTE = 0.0;//表外复利
					Double DCPAYINNERFINE = 0.0;//表内道德补偿金
					Double DCPAYOUTFINE = 0.0;//表外道德补偿金
					Double CONSULE = 0.0;//咨询管理费
					while(rs3.next())
					{
						PAYOUTINTEFINE = rs3.getDouble("payoutintefine");
						PAYINNERINTEFINE = rs3.getDouble("payinnerintefine");
						OVERDUEBALANCE = rs3.getDouble("overduebalance");
						PAYINTE = rs3.getDouble("payinte");
						PAYINNERINTE = rs3.getDouble("payinnerinte");
						PAYOUTINTE = rs3.getDouble("payoutinte");
						MANAGEMENTS = rs3.getDouble("managements");
					}
					rs3.close();
					// Reads the consulting management fee from the loanback_status row with sterm
					// '999'; with no such row, CONSULE stays 0.
					String sSql5 = "select (consulefee-actualconsulefee) as consule from loanback_status ls where ls.sterm = '999' and ls.putoutno = '"+quote(PUTOUTNO)+"'";//获取咨询管理费
					rs3 = sqlca.getASResultSet(sSql5);
					if(rs3.next())
					{
						CONSULE = rs3.getDouble("consule");
					}
					rs3.close();
					// Worked example: repaid principal 1000, interest 50 and all penalties 0 gives
					// RepaySum 1050.
					Double RepaySum = ACTUALOVERDUECORP + ACTUALINTE + ACTUALINNERINTE + ACTUALOUTINTE
							+ ACTUALOUTINTEFINE + ACTUALINNERINTEFINE + ACTUALPAYAMOUNT1 
							+ DCACTUALOUTFINE + DCACTUALINNERFINE;//已还合计
					Double RepaySumed = CONSULE + OVERDUEBALANCE + PAYINTE + PAYINNERINTE 
							+ PAYOUTINTE + PAYOUTINTEFINE + PAYINNERINTEFINE + MANAGEMENTS + DCPAYINNERFINE + DCPAYOUTFINE;//应还合计
					// The amount due is assigned, not added, so with one grouped row it is that
					// receipt's total outstanding balance.
					sAmountOwed = RepaySumed;//应还总金额
					sRefundAmount = sRefundAmount + RepaySum;//最近一次还款的实际还款日已还款金额
					
					// The same m_map instance is added to m_list, and m_list is never read
					// afterwards.
					m_list.add(m_map);
				}
				rs2.close();
				// Slashes in the stored date are turned into hyphens for the reply.
				String sRefundDateStr = sRefundDate.replace("/", "-");
				String sRefundAmountStr = Decision.doubleToString(sRefundAmount);
				String sAmountOwedStr = Decision.doubleToString(sAmountOwed);
				
				sReturnCode = "SUC000";
				sReturnDesc = "normal";
				m_map.put("RetCode", sReturnCode);
				m_map.put("RetMsg",sReturnDesc);
				m_map.put("RefundDate", sRefundDateStr);
				m_map.put("refundAmount", sRefundAmountStr);
				m_map.put("AmountOwed", sAmountOwedStr);
				
				return new JSONObject(m_map);
			}else{
				sReturnCode = "F00001";
				sReturnDesc = "无还款记录！";
				
				m_map.put("RetCode", sReturnCode);
				m_map.put("RetMsg",sReturnDesc);
				m_map.put("RefundDate", sRefundDate);
				m_map.put("refundAmount", sRefundAmount);
				m_map.put("AmountOwed", sAmountOwed);

				return new JSONObject(m_map);
			}
		} catch (Exception e) {
			// Whatever values were set before the failure are returned as they stood; for example,
			// RefundDate may already hold a date.
			sReturnCode = "F00001";
			sReturnDesc = "Exception:"+e.getMessage();
			
			m_map.put("RetCode", sReturnCode);
			m_map.put("RetMsg",sReturnDesc);
			m_map.put("RefundDate",sRefundDate);
			m_map.put("refundAmount", sRefundAmount);
			m_map.put("AmountOwed", sAmountOwed);
			
			return new JSONObject(m_map);
		}
	}

	//转义单引号
	private static String quote(String sValue) {
		// Passes null through unchanged, so a null receipt number is concatenated into the SQL as
		// the text "null".
		return sValue == null ? null : sValue.replace("'", "''");
	}
}

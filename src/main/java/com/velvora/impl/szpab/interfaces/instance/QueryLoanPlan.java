/*
 * Serves a repayment-plan query for one loan account, but only when no CreateRepayPlan batch task
 * is pending. getWhereClause builds a filter joining WY_REPAY_PLAN to Loan_Balance, then reads
 * summary fields for the loan. It then rebuilds that loan's plan rows through insertLoanPlan and
 * probes the rebuilt table for matching rows. The rebuild must come before the probe, because the
 * probe and the response both read the rows it writes. Results travel back as status fields in
 * constantsList plus a map entry RES_52004_LOAN_MSG_ARRAY holding the clause.
 */
package com.velvora.impl.szpab.interfaces.instance;

import com.velvora.account.entity.LoanBalance;
import com.velvora.account.repay.jbo.RepaymentSchedule;
import com.velvora.account.util.PayPlan;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.impl.szpab.esb.ESBInstance;
import com.velvora.impl.szpab.esb.ESBTransaction;
import com.velvora.impl.szpab.interfaces.IExecuteUnit;
import com.dc.eai.data.CompositeData;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class QueryLoanPlan implements IExecuteUnit{
	public CompositeData execute(CompositeData paramCompositeData,ESBTransaction paramESBTransaction, Transaction paramTransaction) throws Exception
	{
		CompositeData tmpCompositeData = new CompositeData();
		Map sWhereClause = null;
		// Counts CreateRepayPlan task rows with dateflag '0' whose status is null or not '1'. One
		// such row gives "1" and the request is refused with 501.
		String sSql = "select count(*) from batchtask_status where taskname ='CreateRepayPlan' and (status is null or status <>'1')  and dateflag = '0'";
		String status = paramTransaction.getString(sSql);
		if("0".equals(status)){
			sWhereClause = getWhereClause(paramCompositeData,paramESBTransaction,paramTransaction);
		}else{
			paramESBTransaction.constantsList.put("RET_STATUS", "F");
			paramESBTransaction.constantsList.put("RET_CODE", "501");
			paramESBTransaction.constantsList.put("RET_MSG", "系统繁忙，请稍候查询");
		}	
		// When the batch task is pending, the map passed on is null and only the 501 status fields
		// describe the result.
		return paramESBTransaction.getResponseCompositeData(sWhereClause, paramTransaction.conn);
		
	}

	/**
	 * The returned map gets an entry only when LOAN_ACCT_NO is present; a missing account leaves
	 * it empty with code 001.
	 */
	public Map getWhereClause(CompositeData paramCompositeData,ESBTransaction paramESBTransaction, Transaction paramTransaction) throws Exception {
		/*接收参数*/
		Map returnMap = new HashMap();
		String sLoanAcctNo = "";
		String sTerm = "";
		String sStratDate = "";
		String sEndDate = "";
		String sWhereClause = "";
		String sWhereClause2 = "";
		sLoanAcctNo = (String)ESBInstance.getValue(paramCompositeData, "LOAN_ACCT_NO");
		sTerm = (String)ESBInstance.getValue(paramCompositeData, "QUERY_NUM");
		sStratDate = (String)ESBInstance.getValue(paramCompositeData, "START_DATE");
		sEndDate = (String)ESBInstance.getValue(paramCompositeData, "END_DATE");

		if(sLoanAcctNo != null && sLoanAcctNo.length() > 0){
			paramESBTransaction.constantsList.put("LOAN_ACCT_NO", sLoanAcctNo);
			/*控制期次查询*/
			if(sTerm != null && sTerm.length() > 0 && sTerm.matches("\\d+")){
				sWhereClause = "  and RP.Term <= "+sTerm ;
			}
			/*控制日期：8位日期转为yyyy/MM/dd，其他格式原样使用*/
			String LStratDate = sStratDate;
			String LEndDate = sEndDate;
			// An eight-character yyyyMMdd value becomes yyyy/MM/dd. Any other length is passed
			// through untouched, so a date already containing slashes still works.
			if(sStratDate != null && sStratDate.length() == 8){
				LStratDate = sStratDate.substring(0, 4)+"/"+sStratDate.substring(4, 6)+"/"+sStratDate.substring(6, 8);
			}
			if(sEndDate != null && sEndDate.length() == 8){
				LEndDate = sEndDate.substring(0, 4)+"/"+sEndDate.substring(4, 6)+"/"+sEndDate.substring(6, 8);
			}

			// The date range applies only when no term limit was set, so a valid QUERY_NUM
			// overrides START_DATE and END_DATE. Both dates must be non-empty for the range to be
			// used.
			if((sWhereClause==null || "".equals(sWhereClause)) && LStratDate != null && LStratDate.length() > 0 && LEndDate != null && LEndDate.length() > 0 ){
				sWhereClause2 = " and RP.RepayDate between '"+ StringEscapeUtils.escapeSql(LStratDate) +"' and '"+StringEscapeUtils.escapeSql(LEndDate) +"'";
			}else{
				sWhereClause2 = "";
			}
			/*拼接sql*/
			sWhereClause= "  where "+
				" RP.Putoutno = LB.Putoutno and LB.Putoutno = '"+StringEscapeUtils.escapeSql(sLoanAcctNo)+"' "+
				sWhereClause + sWhereClause2 +
				" order by RP.Term,RP.Repaydate" ;
			System.out.println("sWhereClause"+"="+sWhereClause);
			paramESBTransaction.constantsList.put("DESCRIBE", sWhereClause);
			ASResultSet rs = null;
			try {						
				
				// TOTAL_NUM reduces to CTerm - SCTerm + STerm; for example, 12, 1 and 0 give 11.
				// Amount is kept only for fee types 02 and 03 and is 0 otherwise. Because of the
				// inner join, a loan without a Loanbalance_Relative row returns nothing here, and
				// its plan is not rebuilt.
				String sWhereClauses ="select LB.LoanStatus,(case when LR.FEETYPE='02' or LR.FEETYPE='03' then LR.Amount else 0 end) as Amount,LB.Putoutno,LB.Businesssum,LB.CTerm - LB.SCTerm + 1 + LB.STerm - 1 as TOTAL_NUM, LR.FEETYPE as FEETYPE from Loan_Balance LB,Loanbalance_Relative LR where LB.Putoutno = LR.Putoutno and LB.putoutno = '"+ StringEscapeUtils.escapeSql((String)ESBInstance.getValue(paramCompositeData, "LOAN_ACCT_NO")) +"' ";
				
				rs = paramTransaction.getASResultSet(sWhereClauses);
				if(rs.next()){
					// Only the first joined row is read. The plan is regenerated before the probe
					// below, and LOAN_ACCT_NO is overwritten with the stored Putoutno.
					insertLoanPlan(sLoanAcctNo, paramTransaction);
					paramESBTransaction.constantsList.put("LOAN_ACCT_NO", rs.getString("Putoutno"));
					paramESBTransaction.constantsList.put("LOAN_AMT", rs.getString("Businesssum"));
					paramESBTransaction.constantsList.put("TOTAL_COUNT", rs.getString("TOTAL_NUM"));	
					paramESBTransaction.constantsList.put("ACC_AMOUNT", rs.getString("Amount"));	
					paramESBTransaction.constantsList.put("LOAN_STATUS", rs.getString("LoanStatus"));	
					paramESBTransaction.constantsList.put("COST_TYPE", rs.getString("FEETYPE"));	
				}

				if(rs!=null){
					rs.close();
					rs=null;
				}

				// The existence probe uses the same clause as the response, so a term or date
				// filter that excludes every row yields 003 even though the loan exists.
				String sSql = "select 1 from WY_REPAY_PLAN RP,Loan_Balance LB  "+ sWhereClause;
				rs = paramTransaction.getASResultSet(sSql);
				if(rs.next()){
					paramESBTransaction.constantsList.put("RET_STATUS", "S");
					paramESBTransaction.constantsList.put("RET_CODE", "000000");
					paramESBTransaction.constantsList.put("RET_MSG", "交易成功");
				}else{
					paramESBTransaction.constantsList.put("RET_STATUS", "F");
					paramESBTransaction.constantsList.put("RET_CODE", "003");
					paramESBTransaction.constantsList.put("RET_MSG", "不存在满足条件的还款计划");
				}
				if(rs!=null){
					rs.close();
					rs=null;
				}
				returnMap.put("RES_52004_LOAN_MSG_ARRAY", sWhereClause);
			} catch (Exception e) {
				e.printStackTrace();
				if(rs!=null){
					rs.close();					
				}
				paramESBTransaction.constantsList.put("RET_STATUS", "F");
				paramESBTransaction.constantsList.put("RET_CODE", "003");
				paramESBTransaction.constantsList.put("RET_MSG", "不存在满足条件的还款计划");
				
				throw e;
			}	
		}else{
			paramESBTransaction.constantsList.put("RET_STATUS", "F");
			paramESBTransaction.constantsList.put("RET_CODE", "001");
			paramESBTransaction.constantsList.put("RET_MSG", "传入贷款账号不能为空");
		
		}
		return returnMap;
	}
	
	/**
	 *  重新计算贷款的还款计划，并重建WY_REPAY_PLAN中该贷款的记录
	 * @param sLoanAcctNo
	 * @param Sqlca
	 * @throws Exception
	 */
	public void insertLoanPlan(String sLoanAcctNo, Transaction Sqlca) throws Exception {
		Statement stmt = null;
		// insertLoanPlan loads the balance and its rate changes, then applies change records in
		// status '0' or '1' in ChangeDate then ChangeSerialNo order. It computes the schedule and
		// replaces every WY_REPAY_PLAN row for the loan.
		try {
			LoanBalance sqlLoanBalance = new LoanBalance();
			sqlLoanBalance.SetLoanBalance(sLoanAcctNo, Sqlca.conn);
			sqlLoanBalance.initLoanRateAlter(Sqlca.conn);
			// ColName is converted to a single space when null, so the rows passed to
			// initLoanChange never carry a null ColName.
			String sql = " Select ChangeSerialNo,ObjectNo,ObjectType,ChangeType,ChangeDate,Status,OldValue,NewValue,nvl(ColName,' ') as ColName ";
			sql += " From Loan_Change Where ObjectNo = '" + StringEscapeUtils.escapeSql(sLoanAcctNo) + "' and Status in ('0','1') and ObjectType='LoanBalance' ";
			sql += " order by ChangeDate,ChangeSerialNo ";
			System.out.println(sql);
			Statement qryStmt = Sqlca.conn.createStatement();
			sqlLoanBalance.setLoanChangeArray(sqlLoanBalance.initLoanChange(qryStmt.executeQuery(sql)));
			if (qryStmt != null) {
				qryStmt.close();
			}
			// The schedule runs from the loan's last interest date up to a fixed far-off end date,
			// so it covers every remaining term.
			ArrayList<RepaymentSchedule> repaymentScheduleArray = PayPlan.buildPayPlan2(sqlLoanBalance, sqlLoanBalance.getLastInteDate(), "2050/01/01", Sqlca.conn).getRepaymentScheduleArray();
			// Old rows are deleted before the inserts. The delete and all inserts are committed
			// together below, and the catch rolls back on any failure.
			String sSql = "delete from WY_REPAY_PLAN where putoutno = '" + StringEscapeUtils.escapeSql(sLoanAcctNo) + "'";
			stmt = Sqlca.conn.createStatement();
			stmt.executeUpdate(sSql);
			for (int i = 0; i < repaymentScheduleArray.size(); i++) {
				PreparedStatement psInsert = Sqlca.conn
						.prepareStatement("insert into WY_REPAY_PLAN(putoutno,currency,term,repaydate,repayamount,repaycorpus,repayinterest,corpusamount,remark,FAREAMOUNT) values(?,?,?,?,?,?,?,?,?,?)");
				int x = 1;
				// The term column takes each entry's seqID; currency, remark and FAREAMOUNT are
				// the same fixed values for every row.
				psInsert.setString(x++, StringEscapeUtils.escapeSql(sLoanAcctNo));
				psInsert.setString(x++, "RMB");
				psInsert.setInt(x++, repaymentScheduleArray.get(i).getSeqID());
				psInsert.setString(x++, StringEscapeUtils.escapeSql(repaymentScheduleArray.get(i).getRepaymentDate()));
				psInsert.setDouble(x++, repaymentScheduleArray.get(i).getRepayAmount());
				psInsert.setDouble(x++, repaymentScheduleArray.get(i).getRepayCorpus());
				psInsert.setDouble(x++, repaymentScheduleArray.get(i).getRepayInterest());
				psInsert.setDouble(x++, repaymentScheduleArray.get(i).getCorpusAmount());
				psInsert.setString(x++, "网银生成还款计划");
				psInsert.setDouble(x++, 0);
				psInsert.execute();
				psInsert.close();
			}
			Sqlca.conn.commit();
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
			Sqlca.conn.rollback();
			if (stmt != null) {
				stmt.close();
			}
			e.printStackTrace();
			throw e;
		}

	}


}

/*
 * Builds the JSON reply for one loan drawdown's repayment detail. The drawdown is keyed by the
 * ApplySerialNo request field, and every figure comes from loanback_status rows whose putoutno
 * matches it. The single method runs five queries in order on one Transaction: the outstanding
 * amounts of the earliest unpaid term, sums over paid-off terms, days elapsed since the current
 * term's due date, a count of overdue unpaid terms, and the full schedule. Money values are turned
 * into two-decimal strings. The reply reports success only when the schedule list is non-empty,
 * and the connection is closed on both the normal and the exception path.
 */
package com.seldetia.interactive.servlet;

import com.velvora.account.sysconfig.SystemConfig;
import com.velvora.account.util.StringTools;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QueryLoanDetail {

    public JSONObject handel(JSONObject request) throws Exception {
    	//查询某借据详细信息服务
        JSONObject responseJO = new JSONObject();
        // Each element is a map of five formatted strings for one schedule row, and the list's
        // size alone decides between the success reply and the not-found reply.
        List repayedPlanList = new ArrayList();
        String serialNo = "";//借据号
        Iterator itr = request.keys();
        String key = "";
        // Only the ApplySerialNo key is read and all other keys are ignored; if it is absent,
        // serialNo stays empty and is still spliced into every query below.
        while (itr.hasNext()) {
            key = itr.next().toString();
            if (request.get(key) == null) {
                continue;
            }

            if ("ApplySerialNo".equals(key)) {
                serialNo = DataConvert.toString(request.getString(key));
            }

        }
        //转义单引号，防止SQL注入
        if (serialNo != null) {
            // Doubling each quote keeps the value inside the quoted literal it is spliced into, so
            // a value containing one quote ends up with two.
            serialNo = serialNo.replace("'", "''");
        }
        Transaction Sqlca = StringTools.getSqlca();
        ASResultSet rs = null;
        ASResultSet rs2 = null;
        String sSql = "";
        // The business date is spliced into queries as a literal. The LateDays query parses it
        // with the pattern yyyy/MM/dd, and the overdue count compares it as a string against
        // paydate, so both depend on that fixed-width format.
        String nowDate = SystemConfig.getBusinessDate();
        // The pattern prints exactly two decimals with no grouping and no forced integer digit, so
        // 1234.5 becomes "1234.50" and 0 becomes ".00".
        DecimalFormat df = new DecimalFormat("#.00");
        //初始化
        String CurrentTermDate = "";
        String CurrentTermNo = "";
        String CurrentTermTol = "";
        String CurrentTermPrincipal = "";
        String CurrentTermInterest = "";
        String CurrentTermManage = "";
        String CurrentTermPenalty = "";
        String TotalRepayed = "";
        String TotalRepayedPrincipal = "";
        String TotalRepayedInterest = "";
        String TotalRepayedManage = "";
        String TotalRepayedPenalty = "";
        String TotalRepayedTerm = "";
        String IsOverdue = "";
        String LateDays = "";
        try {
        	//取当前期
        	sSql = "select paydate,sterm,(ls.payoverduecorp-ls.actualoverduecorp+ls.payinte-ls.actualinte+ls.payinnerinte"
        		+ "-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte+ls.payamount1-ls.actualpayamount1+ls.payoutintefine-ls.actualoutintefine+"
        		+ "ls.payinnerintefine-ls.actualinnerintefine) as CurrentTermTol,(ls.payoverduecorp-ls.actualoverduecorp) as payoverduecorp,(ls.payinte-ls.actualinte"
        		+"+ls.payinnerinte-ls.actualinnerinte+ls.payoutinte-ls.actualoutinte) as CurrentTermInterest,(ls.payamount1-ls.actualpayamount1)  as  payamount1, "
        		+ "(ls.payoutintefine-ls.actualoutintefine+ls.payinnerintefine-ls.actualinnerintefine) as CurrentTermPenalty from loanback_status ls where putoutno = '"
            	+ serialNo +"' "
            	+" and sterm = (select min(sterm) from loanback_status ls where ls.putoutno = '"+serialNo+"' and ls.payoffflag = '0')";
            // The current term is the lowest sterm still flagged payoffflag '0'. Each amount is a
            // scheduled pay column minus its actual column, so it is what remains due.
            // CurrentTermTol adds principal, the three interest pairs, payamount1 and the two fine
            // pairs.
            rs = Sqlca.getASResultSet(sSql);
            // If several rows share that minimum sterm, the last row read overwrites the values
            // from the earlier ones.
            while (rs.next()) {
                CurrentTermDate = DataConvert.toString(rs.getString("paydate"));
                CurrentTermNo = DataConvert.toString(rs.getString("sterm"));
                String CurrentTermTolTemp = rs.getString("CurrentTermTol");
                CurrentTermTol = df.format(DataConvert.toDouble(CurrentTermTolTemp));
                String CurrentTermPrincipalTemp = rs.getString("payoverduecorp");
                CurrentTermPrincipal = df.format(DataConvert.toDouble(CurrentTermPrincipalTemp));
                String CurrentTermInterestTemp = rs.getString("CurrentTermInterest");
                CurrentTermInterest = df.format(DataConvert.toDouble(CurrentTermInterestTemp));
                String CurrentTermManageTemp = rs.getString("payamount1");
                CurrentTermManage = df.format(DataConvert.toDouble(CurrentTermManageTemp));
                String CurrentTermPenaltyTemp = rs.getString("CurrentTermPenalty");
                CurrentTermPenalty = df.format(DataConvert.toDouble(CurrentTermPenaltyTemp));
            }
            if(rs != null){
            	rs.close();
            }
           
            //总已还
            sSql = "select sum(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payoutinte+ls.payamount1+ls.payoutintefine+ls.payinnerintefine) "
            		+ "as TotalRepayed,sum(ls.payoverduecorp) as TotalRepayedPrincipal,sum(ls.payinte+ls.payinnerinte+ls.payoutinte) as TotalRepayedInterest,"
            		+ "sum(ls.payamount1) as TotalRepayedManage,sum(ls.payoutintefine+ls.payinnerintefine) as TotalRepayedPenalty,count(*) as TotalRepayedTerm "
            		+ "from loanback_status ls where ls.putoutno = '" + serialNo+"' and"
            		+ " ls.payoffflag = '1'";           
            // The totals sum the scheduled pay columns, not the actual ones, over terms flagged
            // payoffflag '1', and count those terms. The aggregate has no grouping, so it yields
            // one row and the loop runs once.
            rs = Sqlca.getASResultSet(sSql);
            while (rs.next()) {
            	String TotalRepayedTemp = rs.getString("TotalRepayed");
            	TotalRepayed = df.format(DataConvert.toDouble(TotalRepayedTemp));
            	String TotalRepayedPrincipalTemp = rs.getString("TotalRepayedPrincipal");
            	TotalRepayedPrincipal = df.format(DataConvert.toDouble(TotalRepayedPrincipalTemp));
            	String TotalRepayedInterestTemp = rs.getString("TotalRepayedInterest");
            	TotalRepayedInterest = df.format(DataConvert.toDouble(TotalRepayedInterestTemp));
            	String TotalRepayedManageTemp = rs.getString("TotalRepayedManage");
            	TotalRepayedManage = df.format(DataConvert.toDouble(TotalRepayedManageTemp));
            	String TotalRepayedPenaltyTemp = rs.getString("TotalRepayedPenalty");
            	TotalRepayedPenalty = df.format(DataConvert.toDouble(TotalRepayedPenaltyTemp));
            	TotalRepayedTerm = DataConvert.toString(rs.getString("TotalRepayedTerm"));
            }
            if(rs != null){
            	rs.close();
            }
           
            //还款期日
            sSql = "select (to_date('"+nowDate+"','yyyy/MM/dd')-to_date(paydate,'yyyy/MM/dd')) as LateDays from loanback_status where putoutno = '"+serialNo+"'"
            + " and sterm = (select min(sterm) from loanback_status ls where ls.putoutno = '"+serialNo+"' and ls.payoffflag = '0')";
            // Subtracting the two parsed dates yields a day count, so a current term due nine days
            // before the business date gives 9. The value is kept as text and is replaced by "0"
            // later when nothing is overdue.
            LateDays = DataConvert.toString(Sqlca.getString(sSql));
                        
            //是否逾期 0：否1：是
            int iCount = 0;
            sSql = "select count(*) from loanback_status ls where ls.putoutno = '"+serialNo+"' and ls.paydate<'"
            		+nowDate+"' and ls.payoffflag = '0'";
            // Counts unpaid terms whose paydate sorts before the business date as a string; any
            // count above zero marks the loan as overdue below.
            iCount = DataConvert.toInt(Sqlca.getString(sSql));
                       
            //还款计划列表
            String RepayedPlanDate = "";
            String RepayedPlanTol = "";
            String RepayedPlanPrincipal = "";
            String RepayedPlanInterest = "";
            String RepayedPlanManage = "";
            sSql = "select ls.paydate,(ls.payoverduecorp+ls.payinte+ls.payinnerinte+ls.payoutinte+ls.payamount1+ls.payoutintefine+ls.payinnerintefine) "
            		+ "as RepayedPlanTol,ls.payoverduecorp,(ls.payinte+ls.payinnerinte+ls.payoutinte) as RepayedPlanInterest,ls.payamount1 "
            		+ "from loanback_status ls where putoutno = '" + serialNo + "' order by ls.paydate desc";
            // Every term of the loan, paid or not, is listed with the latest due date first. The
            // amounts are scheduled rather than remaining, and penalties are included in
            // RepayedPlanTol but get no key of their own.
            rs = Sqlca.getASResultSet(sSql);
            Map map = null;
            while (rs.next()) {
                // A fresh map per row is needed because the list holds references; reusing one map
                // would make every entry show the last row.
                map = new HashMap();
                RepayedPlanDate = DataConvert.toString(rs.getString("paydate"));
                String RepayedPlanAllTemp  = rs.getString("RepayedPlanTol");
                RepayedPlanTol = df.format(DataConvert.toDouble(RepayedPlanAllTemp));
                String RepayedPlanPrincipalTemp = rs.getString("payoverduecorp");
                RepayedPlanPrincipal = df.format(DataConvert.toDouble(RepayedPlanPrincipalTemp));
                String RepayedPlanInterestTemp = rs.getString("RepayedPlanInterest");
                RepayedPlanInterest = df.format(DataConvert.toDouble(RepayedPlanInterestTemp));
                String RepayedPlanManageTemp = rs.getString("payamount1");
                RepayedPlanManage = df.format(DataConvert.toDouble(RepayedPlanManageTemp));
                map.put("RepayedPlanDate", RepayedPlanDate);
                map.put("RepayedPlanTol", RepayedPlanTol);
                map.put("RepayedPlanPrincipal", RepayedPlanPrincipal);
                map.put("RepayedPlanInterest", RepayedPlanInterest);
                map.put("RepayedPlanManage", RepayedPlanManage);
                repayedPlanList.add(map);
            }
            if(rs != null){
            	rs.close();
            }            
            //表明查询的数据不为空
            if (repayedPlanList.size() > 0) {
                responseJO.put("RetCode", "SUC000");
                responseJO.put("RetMsg", "成功");
                responseJO.put("CurrentTermDate", CurrentTermDate);
                responseJO.put("CurrentTermNo", CurrentTermNo);
                responseJO.put("CurrentTermTol", CurrentTermTol);
                responseJO.put("CurrentTermPrincipal", CurrentTermPrincipal);
                responseJO.put("CurrentTermInterest", CurrentTermInterest);
                responseJO.put("CurrentTermManage", CurrentTermManage);
                responseJO.put("CurrentTermPenalty", CurrentTermPenalty);
                responseJO.put("TotalRepayed", TotalRepayed);
                responseJO.put("TotalRepayedPrincipal", TotalRepayedPrincipal);
                responseJO.put("TotalRepayedInterest", TotalRepayedInterest);
                responseJO.put("TotalRepayedManage", TotalRepayedManage);
                responseJO.put("TotalRepayedPenalty", TotalRepayedPenalty);
                responseJO.put("TotalRepayedTerm", TotalRepayedTerm);
                // With no overdue term, the day count from the earlier query is dropped and both
                // fields report "0"; otherwise LateDays keeps whatever that query returned.
                if(iCount==0){
                	IsOverdue = "0";
                	LateDays = "0";
                }else {
                	IsOverdue = "1";
				}
                responseJO.put("IsOverdue", IsOverdue);
                responseJO.put("LateDays", LateDays);
                // The list of maps becomes the RepayedPlanList value of the reply.
                responseJO.put("RepayedPlanList", repayedPlanList);
            } else {
            	responseJO.put("RetCode", "F00001");
                responseJO.put("RetMsg", "未查询到记录!");
            }
            Sqlca.disConnect();
        } catch (Exception e) {
            // On any failure, the open result set and the connection are released, and the reply
            // gets the fixed error code and message.
            if (rs != null) {
                rs.close();
            }
            if (rs2 != null) {
                rs2.close();
            }
            Sqlca.disConnect();
            responseJO.put("RetCode", "F00001");
            responseJO.put("RetMsg", "系统出现异常,请稍后再查询!");
            e.printStackTrace();
        }

        return responseJO;
    }
   
}

/*
 * Builds overdue-report rows for the current deduction date into the OverPayReport table. runOTC
 * reads CurdeductDate from PLOAN_SETUP on a fresh connection and hands the Transaction to
 * CreateXls, which runs three passes in order. The first pass covers unflagged loans with unpaid
 * installments due before that date, and the second covers loans flagged commonflag '1' under the
 * same condition. The third overwrites the two fine columns for one bank code. The first two
 * passes share one insert statement and one running serial number; the third finds its rows by
 * loan number and inputdate, so it has to run after them.
 */
package com.seldetia.app.Report;

import com.velvora.app.TimerTask.TimerOTC;
import com.velvora.app.TimerTask.database.DataBase;
import com.velvora.are.sql.ASResultSet;
import com.velvora.are.sql.Transaction;
import com.velvora.are.util.DataConvert;
import com.seldetia.credit.dto.LoanBalanceStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class FiancleOverDeductReportMailAction extends TimerOTC {
    @Override
    public String runOTC(String mailFile, String path) throws Exception {
        DataBase db = null;
        try {
            db = new DataBase();
            Connection conn = db.getConnection();
            Transaction Sqlca = new Transaction(conn);
            
            String paydate = Sqlca.getString("select CurdeductDate from PLOAN_SETUP");
            
            // Slashes are stripped from the date and the current epoch milliseconds appended, so
            // two runs on the same date get different names.
            String fileName = "OverCreditInfo_" + paydate.replaceAll("/", "")+"_"+String.valueOf(System.currentTimeMillis())+".xls";
            //生成逾期报表数据
            CreateXls(Sqlca,path,fileName,paydate);
            
            // Drops the Transaction's reference to the connection; the connection itself is
            // released by db.close() in the finally block, which runs on success and on a caught
            // exception alike.
            Sqlca.conn = null;
        }catch (Exception e){
            // Every exception stops here and is not rethrown; it is logged and the caller
            // always gets "".
            logger.info("不知道什么会抛异常啊，搞不懂啊：" + e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return "";
    }


    /**
     * Binds the arguments to placeholders 1..n in argument order, each as text through
     * String.valueOf, so an int becomes its decimal string and a null argument becomes the text
     * "null". Callers must pass exactly as many values as the statement has placeholders, in
     * column order.
     */
    private static void bindValues(PreparedStatement ps, Object... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, String.valueOf(values[i]));
        }
    }

    public static void CreateXls(Transaction Sqlca,String path, String fileName, String paydate) throws Exception {

        // serialno starts at 1 on every call and keeps counting across the first two passes, so
        // within one call each inserted row gets a distinct number; rows of different calls are
        // told apart by inputdate, which is set to paydate.
        int serialno = 1;
        int count = 0;
        PreparedStatement insertPs = Sqlca.conn.prepareStatement("insert into OverPayReport(" +
                "serialno,inputdate,partnername,putoutno,customername,salername,paydate," +
                "currpaycorp,currpayinte,currpayfx,currpayfl,currpayfy,overreason,overpayzjzyf,OrgName,PAYMENTCARDID, PAYMENTCARDBANK, SALETEAMID, PUTOUTDATE, BUSINESSSUM,OriginalPipeDoorID,CusName" +
                ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
        //1、查询扣款失败的信息，信息进行存储
        ASResultSet rs = Sqlca.getASResultSet("select distinct lb.putoutno,(select SaleTeamID from business_putout  where  SerialNo=lb.putoutno)  as SaleTeamID," +
                "(select  GatheringCardID  from    business_putout  where   SerialNo=lb.putoutno)  as PayMentCardID," +
                "(select  AccountInBank from    business_putout  where   SerialNo=lb.putoutno)  as PayMentCardBank," +
                "lb.BusinessSum as BusinessSum ,lb.PutOutDate as PutOutDate," +
                " (select OriginalPipeDoorID from business_contract   where   serialno=lb.CONTRACTSERIALNO)  as OriginalPipeDoorID," +
                " (select CusName from business_contract   where   serialno=lb.CONTRACTSERIALNO)  as CusName " +
                " from loanback_status ls,loan_balance lb where lb.putoutno = ls.putoutno and " +
                "lb.commonflag is null and ls.paydate < '" + paydate + "' and ls.payoffflag = '0'");

        // One row is inserted per distinct loan number. Amounts come from a LoanBalanceStatus
        // built for that loan and paydate. Card, bank, sale team, put-out date, business sum and
        // contract fields come from the query's subselects.
        while(rs.next()){
            String putoutno = rs.getString("putoutno");
            putoutno = DataConvert.toString(putoutno);
            LoanBalanceStatus lbs = new LoanBalanceStatus(Sqlca.conn, putoutno, paydate);
            // Values follow the insert's column list: the paydate column gets getMaxOverDate(),
            // OrgName gets getOrgID(), overreason gets the money-formatted getOverReason() and
            // overpayzjzyf is left empty.
            bindValues(insertPs,
                    serialno, paydate, lbs.getPartnerName(),
                    putoutno, lbs.getCustomerName(),
                    lbs.getSalerName(), lbs.getMaxOverDate(),
                    DataConvert.toMoney(lbs.getCurrPayCorp()), DataConvert.toMoney(lbs.getCurrPayInte()),
                    DataConvert.toMoney(lbs.getCurrPayFX()), DataConvert.toMoney(lbs.getCurrPayFL()),
                    DataConvert.toMoney(lbs.getCurrPayFY()), DataConvert.toMoney(lbs.getOverReason()),
                    "", lbs.getOrgID(),
                    DataConvert.toString(rs.getString("PayMentCardID")),
                    DataConvert.toString(rs.getString("PayMentCardBank")),
                    DataConvert.toString(rs.getString("SaleTeamID")),
                    DataConvert.toString(rs.getString("PutOutDate")),
                    DataConvert.toString(rs.getString("BusinessSum")),
                    DataConvert.toString(rs.getString("OriginalPipeDoorID")),
                    DataConvert.toString(rs.getString("CusName")));
            insertPs.executeUpdate();
            count++;
            // Commits every 1000 rows; the commit after the loop covers the rest, e.g. 2500 rows
            // are committed at 1000, at 2000 and then the last 500 at the end.
            if (count % 1000 == 0)
                Sqlca.conn.commit();
            serialno++;
        }
        Sqlca.conn.commit();

        rs.close();

        //2、轧差成功留存金垫付的信息，也进行存储
        ASResultSet rs1 = Sqlca.getASResultSet("select distinct lb.putoutno," +
                "(select SaleTeamID from business_putout  where  SerialNo=lb.putoutno)  as SaleTeamID," +
                "(select  GatheringCardID  from    business_putout  where   SerialNo=lb.putoutno)  as PayMentCardID," +
                "(select  AccountInBank from    business_putout  where   SerialNo=lb.putoutno)  as PayMentCardBank," +
                "lb.BusinessSum as BusinessSum ,lb.PutOutDate as PutOutDate, " +
                " (select OriginalPipeDoorID from business_contract   where   serialno=lb.CONTRACTSERIALNO)  as OriginalPipeDoorID," +
                " (select CusName from business_contract   where   serialno=lb.CONTRACTSERIALNO)  as CusName " +
                " from loanback_status ls,loan_balance lb where lb.putoutno = ls.putoutno and lb.commonflag = '1' and ls.paydate < '" + paydate + "' and ls.payoffflag = '0'");

        while (rs1.next()){
            String putoutno = rs1.getString("putoutno");
            putoutno = DataConvert.toString(putoutno);
            LoanBalanceStatus lbs = new LoanBalanceStatus(Sqlca.conn, putoutno, paydate);
            // Same column order as the first pass, except overreason is empty and overpayzjzyf
            // carries getOverPayZJZYF(); each row here is committed on its own.
            bindValues(insertPs,
                    serialno, paydate, lbs.getPartnerName(),
                    putoutno, lbs.getCustomerName(),
                    lbs.getSalerName(), lbs.getMaxOverDate(),
                    DataConvert.toMoney(lbs.getCurrPayCorp()), DataConvert.toMoney(lbs.getCurrPayInte()),
                    DataConvert.toMoney(lbs.getCurrPayFX()), DataConvert.toMoney(lbs.getCurrPayFL()),
                    DataConvert.toMoney(lbs.getCurrPayFY()), "",
                    DataConvert.toMoney(lbs.getOverPayZJZYF()), lbs.getOrgID(),
                    DataConvert.toString(rs1.getString("PayMentCardID")),
                    DataConvert.toString(rs1.getString("PayMentCardBank")),
                    DataConvert.toString(rs1.getString("SaleTeamID")),
                    DataConvert.toString(rs1.getString("PutOutDate")),
                    DataConvert.toString(rs1.getString("BusinessSum")),
                    DataConvert.toString(rs1.getString("OriginalPipeDoorID")),
                    DataConvert.toString(rs1.getString("CusName")));
            insertPs.executeUpdate();
            Sqlca.conn.commit();
            serialno++;
        }
        rs1.close();
        insertPs.close();
        //3、根据办理情况，对指定合作方轧差的订单更新逾期罚息
        ASResultSet rs3 = Sqlca.getASResultSet("select putoutno,overdueinnerintefine,overdueoutintefine from loan_balance where bankcodeno='RL20141128000002' and (overdueinnerintefine>0 or overdueoutintefine>0)");
        String putout = "";
        double innerFine = 0.0;
        double outFine = 0.0;
        PreparedStatement updatePs = Sqlca.conn.prepareStatement("update OverPayReport set currpayfx= ? ," +
                "currpayfl= ? where putoutno=? and inputdate=?");
        while(rs3.next()){
            putout = rs3.getString("putoutno");
            innerFine = rs3.getDouble("overdueinnerintefine");
            outFine = rs3.getDouble("overdueoutintefine");
            // Matches on putoutno and inputdate = paydate, so it touches this call's rows and any
            // earlier rows stored under the same date; a loan with no such row updates nothing.
            bindValues(updatePs, DataConvert.toMoney(innerFine), DataConvert.toMoney(outFine), putout, paydate);
            updatePs.executeUpdate();
            Sqlca.conn.commit();
        }
        rs3.close();
        updatePs.close();
    }
}

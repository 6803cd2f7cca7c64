/*
 * Prepares each imported account record for the database by filling the session, business-date and
 * latest-repayment columns, then decides whether the record is new, unchanged or changed.
 * checkRecord first calls getLCBacklist and getPayPlan, which query the repayment history and the
 * repayment plan over the inherited connection, and copies their values into the record. It then
 * asks super.checkRecord whether a stored row exists. For a new row, missing values default to the
 * open date and zero; for a changed row, missing values are taken from the stored row in dbRecord.
 * match makes the stored SessionID and OccurDate equal to the pending ones before comparing.
 */
package com.velvora.app.pbc.ecr.dataimport;

import com.velvora.are.ARE;
import com.velvora.task.dpx.recordset.Field;
import com.velvora.task.dpx.recordset.Record;
import com.velvora.task.dpx.recordset.RecordSetException;
import com.velvora.task.dpx.recordset.UpdateDBHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据导入的文件，更新数据库
 */
public class ECRAcctActlbltyUpdateHandler extends UpdateDBHandler implements
        Cloneable {

    /**
     * Business date read from the ARE properties when the handler is created; it is written to
     * OccurDate on both the imported and the stored record.
     */
    private String occurDate = ARE.getProperty("bizDate");

    /**
     * Writes a value only when the record layout has that column, so a column missing from the
     * layout is skipped without error; value is Object so that both strings and numbers pass
     * through.
     */
    private void setField(Record r, String colName, Object value) {
        Field fp = r.getField(colName);
        if (fp != null)
            fp.setValue(value);
    }

    /*
     * 取借款账户的实际还款记录
     */

    private Map<String, Object> getLCBacklist(String acctCode) {
        // Returns a map whose isExist key tells whether the account has any repayment row; only
        // the newest row by RpmtDate is read, because the query sorts descending and rs.next is
        // called once.
        PreparedStatement ps = null;
        ResultSet rs = null;

        String latRpyDate = "";//最新实际还款日期
        double latRpyAmt = 0;//最新实际还款总额
        double latRpyPrinc = 0;//最新实际还款本金
        String rpmtType = "";//偿付情况
        
        Map<String,Object> result = new HashMap<String,Object>();

        try {
            //取实际还款记录的还款总额及本金
            ps = connection
                    .prepareStatement("select RpmtDate,RpmtCorp+RpmtInst+RpmtCorpFine+RpmtInstFine as LatRpyAmt,RpmtCorp,RpmtType from ECR_LCBACKLIST where acctCode =? order by RpmtDate desc");
            // LatRpyAmt is the sum of the four repayment parts, so RpmtCorp 1000, RpmtInst 50,
            // RpmtCorpFine 0 and RpmtInstFine 5 give 1055, while LatRpyPrinc carries RpmtCorp
            // alone; checkRecord casts both back from Double.
            ps.setString(1, acctCode);
            rs = ps.executeQuery();

            if (rs.next()) {//不为空,取出最新还款的相关信息

                latRpyDate = rs.getString("RpmtDate");
                latRpyAmt = rs.getDouble("LatRpyAmt");
                latRpyPrinc = rs.getDouble("RpmtCorp");
                rpmtType = rs.getString("RpmtType");
                
                result.put("isExist", true);
                result.put("LatRpyDate", latRpyDate);
                result.put("LatRpyAmt", latRpyAmt);
                result.put("LatRpyPrinc", latRpyPrinc);
                result.put("RpmtType", rpmtType);
            } else {
                result.put("isExist", false);
            }
            
            rs.close();

        } catch (SQLException e) {
            logger.error("校验还款计划的应还款时间和当前时间是否一致出错！", e);
        } finally {
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    logger.error(e);
                }
        }
        return result;
    }
    
    /**
     * Returns the plan instalment with the latest PayDate for the account, using the same isExist
     * convention as getLCBacklist; LatAgrrRpyAmt sums principal, interest and both fines. If
     * several plan rows share that latest PayDate, only the first row the query returns is read.
     */
    private Map<String,Object> getPayPlan(String acctCode) {
        PreparedStatement ps = null;
        ResultSet rs = null;

        String latAgrrRpyDate = "";//最新约定还款日期
        double latAgrrRpyAmt = 0;//最新约定还款金额
        
        Map<String,Object> result = new HashMap<String,Object>();

        try {
            //取还款计划的应还款总额
            ps = connection
                    .prepareStatement("select PayDate,PayCorp+PayInte+PayCorpFine+PayInteFine as LatAgrrRpyAmt from ECR_PAYPLAN EP where EP.acctCode =? and EP.PayDate = (select max(PayDate) from ECR_PAYPLAN EPA where EP.AcctCode=EPA.AcctCode)");
            ps.setString(1, acctCode);
            rs = ps.executeQuery();

            if (rs.next()) {//不为空,取出还款计划中最新的一条约定还款的相关信息

                latAgrrRpyDate = rs.getString("PayDate");
                latAgrrRpyAmt = rs.getDouble("LatAgrrRpyAmt");
                
                result.put("isExist", true);
                result.put("LatAgrrRpyDate", latAgrrRpyDate);
                result.put("LatAgrrRpyAmt", latAgrrRpyAmt);
            } else {
                result.put("isExist", false);
            }
            
            rs.close();

        } catch (SQLException e) {
            logger.error("校验还款计划的应还款时间和当前时间是否一致出错！", e);
        } finally {
            if (ps != null)
                try {
                    ps.close();
                } catch (SQLException e) {
                    logger.error(e);
                }
        }
        return result;
    }
    

    @Override
    protected int checkRecord(Record r) throws RecordSetException {
        setField(r, "SessionID", ARE.getProperty("SessionID"));
        setField(r, "OccurDate", occurDate);

        String acctCode = r.getField("AcctCode").getString();
        String openDate = r.getField("OpenDate").getString();
        // The repayment and plan lookups run for every record, existing or not, and when they find
        // a row their values overwrite the imported LatRpy and LatAgrr columns.
        Map<String,Object> LCBSet = this.getLCBacklist(acctCode);
        boolean isLCBack = (Boolean)LCBSet.get("isExist"); //是否有最新一条实际还款情况
        
        if(isLCBack) {//根据实际还款记录更新最新一条实际还款日期和金额
        	
            setField(r,"LatRpyDate",LCBSet.get("LatRpyDate").toString());
            setField(r,"LatRpyAmt",(Double)LCBSet.get("LatRpyAmt"));
            setField(r,"LatRpyPrinc",(Double)LCBSet.get("LatRpyPrinc"));
            setField(r,"RpmtType",LCBSet.get("RpmtType").toString());

        }
        
        Map<String,Object> payPlan = this.getPayPlan(acctCode);
        boolean isPayPlan = (Boolean) payPlan.get("isExist");//是否有还款计划
        
        if(isPayPlan){//根据还款计划更新最新约定还款日期和金额

        	setField(r,"LatAgrrRpyDate",payPlan.get("LatAgrrRpyDate").toString());
        	setField(r,"LatAgrrRpyAmt",(Double)payPlan.get("LatAgrrRpyAmt"));
        	
        }

        // A result of -1 from super.checkRecord means there is no stored row; on any other result
        // the else branch reads the stored row from dbRecord.
        if (super.checkRecord(r) == -1) { // r在DB里不存在
            // A new account with no repayment row gets the open date, zero amounts and RpmtType 10
            // as its latest repayment.
            if(!isLCBack) {
                setField(r,"LatRpyDate",openDate);
                setField(r,"LatRpyAmt",0);
                setField(r,"LatRpyPrinc",0);
                setField(r,"RpmtType","10");
            }
            
            if(!isPayPlan) {
            	setField(r,"LatAgrrRpyDate",openDate);
            	setField(r,"LatAgrrRpyAmt",0);
            }
            
            setField(r, "RecordFlag", "A"); // 首次导入
            return -1; // 新记录，不校验
        } else {
            // The comparison runs before the stored-value fallback below, so when no repayment or
            // plan row exists, the imported values of those columns take part in it.
            if (match(r, dbRecord)){
                return 0; // 一致，不更新
            }else{
            	if(!isLCBack) {/*若无新汇缴，取DB中值*/
                    setField(r,"LatRpyDate",dbRecord.getField("LatRpyDate").getString());
                    setField(r,"LatRpyAmt",dbRecord.getField("LatRpyAmt").getDouble());
                    setField(r,"LatRpyPrinc",dbRecord.getField("LatRpyPrinc").getDouble());
                    setField(r,"RpmtType",dbRecord.getField("RpmtType").getString());
                }
            	
            	// In the same way, a missing plan keeps the stored agreed date and amount instead
            	// of the imported ones.
            	if(!isPayPlan) {
                    setField(r,"LatAgrrRpyDate",dbRecord.getField("LatAgrrRpyDate").getString());
                    setField(r,"LatAgrrRpyAmt",dbRecord.getField("LatAgrrRpyAmt").getDouble());
                }
            	
                setField(r, "RecordFlag", "U"); // 需要更新
                return 1;
            }
        }
    }

    @Override
    protected boolean match(Record r, Record dbRecord) {
        // SessionID and OccurDate are set by checkRecord, not imported: the stored row takes the
        // pending ones, so they are not compared.
        setField(dbRecord, "SessionID", ARE.getProperty("SessionID"));
        setField(dbRecord, "OccurDate", occurDate);
        // A stored RecordFlag of X counts as a match whatever the other columns hold, so
        // checkRecord returns 0 and no update is flagged.
        if ("X".equals(dbRecord.getField("RecordFlag").getString()))
            return true;
        else
            return super.match(r, dbRecord);
    }

    /**
     * 必须重写本方法以提供独立的Handler对象，否则多线程运行时可能会发生同步错误 <br>
     * 一般实现方法如下，子类中只需要重写newHandler()方法，将clone的返回值改为子类名称即可
     */
    @Override
    public ECRAcctActlbltyUpdateHandler newHandler() throws RecordSetException {
        try {
            // Implementing Cloneable lets this clone call succeed; each handler returned is a
            // separate object with its own fields.
            return (ECRAcctActlbltyUpdateHandler) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RecordSetException(e);
        }
    }
}

/*
 * Rebuilds IRR status and reschedules loans after a plan change, but only when deductDate ends
 * with "01/01" or the ChangePlanFlag entry in code_library is "1". It first reads the flag and its
 * date from code_library and chooses the working date. It then selects loans for one bank code
 * that have a payment row on or after that date and a partner_changeplan_temp entry for that date,
 * and that have no IRRRATE_CHANGE_LOG row for it. For each loan it calls CreateIrrStatus and then
 * HandTransScheduler with code "1004", both on the shared connection. The unit returns 1 on
 * success or skip and 2 on any failure.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.Deal.TransScheduler;
import com.velvora.app.account.trans.ChangeCreateIrrLoanStatus;
import com.velvora.app.datax.gci.CommonExecuteUnit;
import com.velvora.are.util.DataConvert;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 判断是否是合作方计划调整，如果是，则更新IRR还款计划表
 */
public class IRRBJChangePlan extends CommonExecuteUnit {
    private int commitNum = 0;

    @Override
    public int execute() {
        String changeDate = "";//计划调整时间
        String changeFlag = "";//计划调整标识
        String tempDate = "";

        try {
            // An init result of "skip", in any letter case, ends the unit at once with status 1,
            // before any query runs.
            if (super.init().equalsIgnoreCase("skip")) {
                return 1;
            }
            logger.info("开始更新北京IRR还款计划......");
            commitNum = DataConvert.toInt(getProperty("commitNum"));

            PreparedStatement percon = null;
            ResultSet perset = null;
            // Only the first matching code_library row is read; if there is none, both values keep
            // their initial values and the flag counts as unset.
            percon = connection.prepareStatement("select attribute1,attribute2  from  code_library  where  codeno='ChangePlanFlag'");
            perset = percon.executeQuery();
            if(perset.next()){
                changeFlag = perset.getString("attribute1");
                changeDate = perset.getString("attribute2");
            }
            perset.close();
            percon.close();

            // Unless the flag is exactly "1", the configured date is ignored and the run's
            // deductDate is used. For example, with the flag "0" and deductDate X, changeDate
            // becomes X.
            if(!"1".equals(changeFlag)){
            	changeDate = deductDate;
            }
            // For example, a deductDate ending "01/01" with the flag unset runs with changeDate
            // equal to deductDate. A mid-year deductDate with the flag "1" runs with the date from
            // attribute2. In every other case the whole step is skipped and the unit still returns
            // 1.
            if(deductDate.endsWith("01/01") || "1".equals(changeFlag)){
                try {
                    PreparedStatement percon1 = null;
                    ResultSet perset1 = null;
                    String putoutno = "";
                    
                    // The same changeDate fills all three placeholders: the lower bound on
                    // paydate, the change-log inputdate and the partner_changeplan_temp inputdate.
                    // The group by returns each putoutno once, even when it has several
                    // loanback_status rows.
                    percon1 = connection.prepareStatement("select lb.putoutno  from  loan_balance lb,loanback_status ls where lb.putoutno =ls.putoutno   and lb.bankcodeno='RL20150629000003'    and  ls.paydate >=?  and lb.loanstatus in ('0','1')  and lb.putoutno not in (select putoutno  from  IRRRATE_CHANGE_LOG where inputdate=?)   and lb.putoutno in (select  bp.serialno  from partner_changeplan_temp pp,business_putout bp   where pp.inputdate=?  and bp.applyserialno = pp.applyserialno)  group by lb.putoutno");
                    percon1.setString(1,changeDate);
                    percon1.setString(2,changeDate);
                    percon1.setString(3,changeDate);
                    perset1 = percon1.executeQuery();
                    // One status builder and one scheduler are reused for every loan, and both
                    // work on the unit's shared connection.
                    ChangeCreateIrrLoanStatus changeCreateIrrLoanStatu=new ChangeCreateIrrLoanStatus();
                    TransScheduler transScheduler = new TransScheduler(connection);
                    while (perset1.next()) {
                        putoutno = perset1.getString("putoutno");
                        logger.info("=========="+putoutno);
                        try {
                            // The status for a loan is built before the scheduler call for the
                            // same loan and date.
                            changeCreateIrrLoanStatu.CreateIrrStatus(connection, putoutno, changeDate);
                            transScheduler.HandTransScheduler("1004", putoutno, changeDate);

                        } catch (Exception e) {
                            // If one loan fails, the unit sends a mail and a message, sets status
                            // 2 and returns at once, so later rows in the result set are not
                            // handled in this run.
                            sendMail(deductDate, getName() + "【"
                                    + getDescribe() + "】", e.getMessage());
                            sendMasage();
                            logger.error(e);
                            e.printStackTrace();
                            unitStatus = 2;
                            // 释放资源
                            clearResource();
                            return unitStatus;
                        }
                    }
                    perset1.close();
                    percon1.close();
                }catch (Exception e ){
                    logger.error(e);
                    e.printStackTrace();
                    unitStatus = 2;
                    // 释放资源
                    clearResource();
                    return unitStatus;
                }
            }
            logger.info("更新IRR还款计划完成！");
            unitStatus = 1;
            clearResource();
            return unitStatus;
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            unitStatus = 2;
            // 释放资源
            clearResource();
            return unitStatus;
        }
    }
}

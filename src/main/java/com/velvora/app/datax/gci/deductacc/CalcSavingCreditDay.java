/*
 * Computes a daily financing income for each financing account and its linked saving account,
 * writes it to Finacing_Record_Day for deductDate, then hands that date to TransScheduler for
 * posting. execute clears the day's rows and calls FinacingCalcDay, which loads the configuration
 * into ConfigArray and the rate fields, then walks the query rows. For each row calcCorp picks a
 * configuration bracket, which sets CalRate, QuickDeduct and MaxSavingBalance as shared instance
 * state. calcDayLucre turns the capped principal into one day's income, and setPsPamasDay reads
 * those same fields into the batched insert, so calcCorp must run before setPsPamasDay for every
 * row.
 */
package com.velvora.app.datax.gci.deductacc;

import com.velvora.account.sysconfig.OrgInfoConfig;
import com.velvora.account.util.DateTools;
import com.velvora.account.util.NumberTools;
import com.velvora.app.datax.gci.CommonExecuteUnit;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 计算每日储蓄贷信息
 * 
 */
public class CalcSavingCreditDay extends CommonExecuteUnit {

    /** 计算提交频率 */
    private int commitNum;

    /** 处理笔数 */ 
    private int dealNum = 0;

    // 参数

    /** 活期利率 */
    private double CurrentRate;

    /** 折算利率 */
    private double CalRate;

    /** 速扣上限 */
    private double QuickDeduct;

    /** 利率上限 */
    private double MaxRate;

    /** 储蓄金额上限 */
    private double MaxSavingBalance;

    /** 原始配置信息 */
    private String[][] ConfigArray;

    /**
     * Returns 1 when init reports skip or the whole run succeeds, and 2 on any exception;
     * clearResource runs on both the success and the failure path.
     */
    public int execute() {
        try {

            //初始化基础功能，执行日期，并检测任务是否需要执行
            String RunType = super.init();
            //如果不满足执行条件，直接返回正常，跳过此任务
            if (RunType.equalsIgnoreCase("skip")) {
                // A skipped run counts as a normal completion, so nothing is deleted or inserted.
                return 1;
            }

            //从配置表取commitNum配置项，若未配置或默认为1.
            commitNum = Integer.parseInt(getProperty("commitNum", "1"));

            // 清空Finacing_Record_Day表
            String sqlDelete = " delete from Finacing_Record_Day where CalcDate = '"
                    + deductDate + "'";
            logger.info("清空 Finacing_Record_Day:Sql=" + sqlDelete);

            // Removing the rows for deductDate first lets the unit be rerun for the same date
            // without doubling its records.
            PreparedStatement psDelete = connection
                    .prepareStatement(sqlDelete);
            psDelete.execute();

            logger.info("清空Finacing_Record_Day数据完成! ");

            psDelete.close();

            //每日计算新存抵贷理财收益
            logger.info("开始计算每日新存抵贷理财收益......");
            // The final executeBatch inside FinacingCalcDay has to finish before the scheduler
            // call below, so that posting for deductDate sees every new row.
            FinacingCalcDay();
            logger.info("计算每日新存抵贷理财收益完成！");

            //每日新存抵贷理财收益入账 
            logger.info("每日新存抵贷理财收益入账......");
            (new com.velvora.account.Deal.TransScheduler(connection))
                    .BatchTransScheduler("9001", deductDate);
            logger.info("每日新存抵贷理财收益入账完成！");

            //执行成功
            unitStatus = 1;

            //清理资源
            clearResource();

            // Reaching this point means the delete, the calculation and the scheduler call all
            // completed without an exception.
            return unitStatus;

        } catch (Exception e) {
            //记录错误日志
            logger.error(e);
            e.printStackTrace();

            //执行失败
            unitStatus = 2;
            //清理资源
            clearResource();
            // Any SQLException, parse error or the missing-rate exception lands here and marks the
            // unit failed.
            return unitStatus;
        }

    }

    /*
     * 初始化储蓄贷款配置信息
     */
    public void initSavingConfig() throws Exception {

        //初始化配置信息
        int iCount = 0;
        // The count uses the same filter as the row query further down, so it can size ConfigArray
        // before that query is read.
        String sqlConfig = " select count(*) as icount from  Saving_Credit_Config Where Status = '1' And FinacingType <> 'PAB'";
        PreparedStatement psConfigCnt = connection.prepareStatement(sqlConfig);
        ResultSet resultConfigCnt = psConfigCnt.executeQuery();

        if (resultConfigCnt.next()) {
            iCount = resultConfigCnt.getInt("icount");
        }
        resultConfigCnt.close();
        psConfigCnt.close();

        // Column layout: 0 CalRate, 1 SavingLimAmt, 2 SavingUpLimAmt, 3 QuickDeduct, 4 BeginDate,
        // 5 OrgID, 6 FinacingType, 7 MaxSavingBalance; the matching methods below index by these
        // positions.
        ConfigArray = new String[iCount][8];

        int iRow = 0;
        sqlConfig = " Select CalRate,SavingLimAmt,SavingUpLimAmt, QuickDeduct,MaxRate,BeginDate,OrgID,FinacingType,MaxSavingBalance  "
                + " From Saving_Credit_Config  Where status='1' And FinacingType <> 'PAB'";
        psConfigCnt = connection.prepareStatement(sqlConfig);
        resultConfigCnt = psConfigCnt.executeQuery();
        while (resultConfigCnt.next()) {
            ConfigArray[iRow][0] = resultConfigCnt.getString("CalRate");
            ConfigArray[iRow][1] = resultConfigCnt.getString("SavingLimAmt");
            ConfigArray[iRow][2] = resultConfigCnt.getString("SavingUpLimAmt");
            ConfigArray[iRow][3] = resultConfigCnt.getString("QuickDeduct");
            ConfigArray[iRow][4] = resultConfigCnt.getString("BeginDate");
            ConfigArray[iRow][5] = resultConfigCnt.getString("OrgID");
            ConfigArray[iRow][6] = resultConfigCnt.getString("FinacingType");
            ConfigArray[iRow][7] = resultConfigCnt.getString("MaxSavingBalance");
            iRow++;
        }
        resultConfigCnt.close();
        psConfigCnt.close();

        //获取活期利率及利率上限
        String sqlRate = " select GetBaseRate(12, '010') * 1.1 as MaxRate,RateValue from rate_info where RateType = '510' and Status = '1'  ";
        // CurrentRate comes from RateValue, and MaxRate is the database function result times 1.1.
        PreparedStatement psRate = connection.prepareStatement(sqlRate);
        ResultSet resultRate = psRate.executeQuery();

        // Only the first rate_info row is read; with no row the exception aborts the unit with
        // status 2 before any income is inserted.
        if (resultRate.next()) {
            CurrentRate = resultRate.getDouble("RateValue");
            MaxRate = resultRate.getDouble("MaxRate");

            resultRate.close();
            psRate.close();
        } else {
            throw new Exception("请检查系统中是否已经设置了活期利率！");

        }
    }

    /*
     * 计算每日新存抵贷理财收益
     */
    public void FinacingCalcDay() throws Exception {

        //初始化利率配置信息
        initSavingConfig();

        // The fourteen placeholders are filled in column order by setPsPamasDay.
        String sqlInsertPs = " insert into Finacing_Record_Day(RepayAccno,Lucre,CalcDate,Currency,Corp,SavingAmount,"
                + "CalcRate,SumLoanBalance,Rate,CurrentRate,QuickDeduct,MaxRate,OrgID,SucFlag) "
                + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        PreparedStatement psInsert = connection.prepareStatement(sqlInsertPs);

        //查询业务信息
        String sqlSelect =
                " Select Sum(Sr.Businesssum)  As BusinessSum,"
                        + "                                                                          Sum(Sr.Executerate * Sr.Businesssum) / Sum(Sr.Businesssum) As ExecuteRate,"
                        + "                                    Sr.Finacingaccno,   "
                        + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   \t\t Sr.Savingaccno,"
                        + "                                                                                               Sr.SavingBalance,"
                        + "                                                                                             Sr.Currency,"
                        + "                                                                                                  Sr.OrgID,               \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   \t\t Sr.FinacingType"
                        + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t    From (Select Pt.Finacingaccno As Finacingaccno,"
                        + "                                                                            Pt.Businesssum As Businesssum,"
                        + "                                                           \t                 Pt.Executerate As Executerate,"
                        + "                                                           \t                 Pt.Putoutno As Putoutno,  \t\t\t\t\t\t\t\t\t\t\t\t\t\t\t   \t\t   \t\t\t   Sv.Savingaccno As Savingaccno,"
                        + "                                                           \t                 Sv.SavingBalance As SavingBalance,"
                        + "                                                                            Sv.OrgID As OrgID,"
                        + "                                                                                            'RMB' As Currency,"
                        + "                                                                       \t                 Pt.FinacingType As FinacingType\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t              From (Select Geterateamount(Lb.Normalbalance + Lb.Overduebalance,Lb.Currency,'RMB') As Businesssum,"
                        + "                        Fr.Finacingaccno As Finacingaccno,                                            \t\t                           Lb.Executerate,"
                        + "                                                               \t\t                           Lb.Putoutno,                                                                   \t   \t\t\t\t\t\t Fa.FinacingType as FinacingType\t\t\t\t\t\t\t\t\t\t\t\t\t\t             From Finacing_Account Fa, Finacing_Relative Fr, Loan_Balance Lb"
                        + "                                              Where Fa.Finacingaccno = Fr.Finacingaccno"
                        + "                                                                       And Fr.Savingaccno = Lb.Putoutno"
                        + "                                                                              And (Fa.Finacingacccard = Lb.Deductaccno or Fa.Finacingacccard = Lb.Deductaccno1 \t\t\t\t                  or Fa.Finacingacccard = Lb.Deductaccno2)"
                        + "                                                                  And Fr.Accounttype = '02'                                                                                     And Fr.Status = '1'                                                                                           And Fa.Status = '1'                                                                                "
                        + " \t\t\tAnd Lb.loanstatus In('0','1','4','5')\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t              And Fa.FinacingType <> 'PAB') Pt,"
                        + "                                                                         (Select Sum(Geterateamount(Srd.Balance, Srd.Currency, 'RMB')) As SavingBalance,"
                        + "                                       Fr.Savingaccno As Savingaccno,"
                        + "                                                                                Oi.OrgID as OrgID "
                        + "                                                                                         From Saving_Record_Day Srd, Finacing_Relative Fr ,Org_Info Oi"
                        + "                                                Where Srd.Deductaccno = Fr.Savingaccno"
                        + "                                                               \t\t\tAnd Oi.MainFrameOrgID = Srd.OrgID"
                        + "                                                                             And Fr.Accounttype = '01'                                                                                     And Fr.Status = '1'"
                        + " And Srd.Balanceway = '0'                                                                                      And Srd.InputDate = '"
                        + deductDate + "'                                                                                                                                                                                                         "
                        + "         Group By Fr.Savingaccno,Oi.Orgid) Sv"
                        + "                                                                 Where Pt.Finacingaccno = Sv.Savingaccno"
                        + "                                                                      ) Sr                                                                                                        Group By Sr.Finacingaccno,Sr.Savingaccno,Sr.SavingBalance,Sr.OrgID,Sr.Currency,Sr.FinacingType";
        // Each result row aggregates one financing account and saving account pair. BusinessSum is
        // the RMB-converted normal plus overdue loan balance. ExecuteRate is a balance-weighted
        // average, e.g. loans of 100 at 5 and 300 at 6 give (500 + 1800) / 400 = 5.75.
        // SavingBalance is the RMB-converted Saving_Record_Day balance for deductDate.
        PreparedStatement psSelect = connection.prepareStatement(sqlSelect);
        ResultSet rsSelect = psSelect.executeQuery();

        while (rsSelect.next()) {
            String sSavingAccNo = rsSelect.getString("SavingAccno"); //储蓄账号
            double dBusSum = rsSelect.getDouble("BusinessSum"); //业务总额		          
            double dBusRate = rsSelect.getDouble("Executerate"); //业务利率		
            double dSavingSum = rsSelect.getDouble("SavingBalance"); //储蓄金额
            String sCurrency = rsSelect.getString("Currency"); //币种
            String sOrgID = rsSelect.getString("OrgID");
            String FinacingType = rsSelect.getString("FinacingType");

            // 获取真实的本金
            double dCorp = calcCorp(dSavingSum, dBusSum, deductDate, sOrgID,
                    FinacingType);
            // 计算理财收益
            double dLucre = NumberTools.round(calcDayLucre(dCorp, dBusRate), 2);
            // Rows with zero or negative income are not written. This happens when QuickDeduct
            // exceeds the discounted savings, when no configuration matched, or when the capped
            // rate is not above CurrentRate.
            if (dLucre <= 0)
                continue;

            // 设置PreparedStatement的参数
            psInsert = setPsPamasDay(psInsert, sSavingAccNo, dLucre, sCurrency,
                    dCorp, dSavingSum, dBusSum, dBusRate, sOrgID);

            // 批量提交
            if (dealNum > commitNum) {
                // dealNum is incremented inside setPsPamasDay, so a flush happens once it exceeds
                // commitNum; with commitNum 1 the batch is sent every two rows.
                psInsert.executeBatch();
                dealNum = 0;
            }
        }

        // Sends whatever is left below the flush threshold; if every row was skipped the batch is
        // empty.
        psInsert.executeBatch();

        rsSelect.close();
        psSelect.close();
        psInsert.close();
    }

    /*
     * 计算真实本金 
     * @param SavingBalance 储蓄帐户余额 
     * @param BusinessSum 对应的融资业务总金额 
     * @return 真实的本金 */
    public double calcCorp(double SavingBalance, double BusinessSum,
            String curDay, String OrgID, String FinacingType) throws Exception {
        // 首先找出真实的配置ID即BeginDate最近的
        String proximalDate = getProximalDate(curDay, FinacingType);
        // 根据SACING_BALANCE & OrgID & FinacingType 获取真实的计算参数
        for (int i = 0; i < 2; i++) {
            // Each pass replaces OrgID with the related org of the current value, so the first
            // pass uses the related org of the query's org and the second goes one level further.
            // If neither level matches, the fields stay zero and the result is min(0,
            // BusinessSum), which makes the income zero or negative and the row is skipped.
            OrgID = OrgInfoConfig.getOrgInfo(OrgID).getRelativeOrgID();
            if (initSingleFinPara(SavingBalance, proximalDate, OrgID,
                    FinacingType))
                break;// 如果OrgID(法人机构号或上级机构号)有对应的配置，不再使用上级机构配置参数
        }
        // 计算真实的本金
        double corp =// 与对应的融资业务总金额比较（不容许超出）
        Math.min(
                // 本金*折算比例/100
                Math.min(SavingBalance, MaxSavingBalance) * CalRate * 0.01
                        // 扣除快速还款上限
                        - QuickDeduct, BusinessSum);
        // Worked example: SavingBalance 500000, MaxSavingBalance 300000, CalRate 80, QuickDeduct
        // 50000 and BusinessSum 400000 give min(300000 * 80 * 0.01 - 50000, 400000) = 190000.
        return corp;
    }

    /*
     * 获取真实periodID（最近的）
     */
    private String getProximalDate(String curDay, String finacingType) {
        // Stays empty when no configuration of this type has a qualifying BeginDate; then
        // initSingleFinPara matches nothing and the fields keep their zero defaults.
        String d1 = "";
        for (int i = 0; i < ConfigArray.length; i++) {
            if (!ConfigArray[i][6].equals(finacingType))
                continue; // 首先匹配FinacingType
            // The date is chosen across every org with this FinacingType, so a later step can only
            // match orgs that have a row with exactly this date.
            if (DateTools.getDays(ConfigArray[i][4], curDay) >= 0) {// 第二匹配BeginDate
                                                                    // 不能晚于当前日期
                if (d1 == null || d1.length() == 0) {
                    d1 = ConfigArray[i][4];
                } else {
                    // A candidate replaces d1 when getDays(d1, candidate) is non-negative, the
                    // same ordering test used against curDay, so the latest qualifying BeginDate
                    // is kept; an equal date also replaces it.
                    if (DateTools.getDays(d1, ConfigArray[i][4]) >= 0) {
                        d1 = ConfigArray[i][4];
                    }
                }
            }
        }
        return d1;
    }

    /*
     * 计算每天的理财收益 // CurrentRate 活期利率 // MaxRate 利率上限 // 360 计算年利息按照360天/年（按照日利息）
     */
    private double calcDayLucre(double corp, double ExecuteRate) {
        // 本金*（min(利率上限,业务利率)-活期利率）/100/360
        double lucre = corp * (Math.min(MaxRate, ExecuteRate) - CurrentRate)
                * 0.01 / 360;
        // Worked example: corp 190000, ExecuteRate 5.75, MaxRate 6 and CurrentRate 0.35 give
        // 190000 * (5.75 - 0.35) * 0.01 / 360 = 28.5 per day.
        return lucre;
    }

    /*
     * 获取计算本金所需的参数
     */
    private boolean initSingleFinPara(double SavingBalance,
            String proximalDate, String OrgID, String FinacingType) {
        // 默认值设置
        CalRate = 0D;
        // Resetting before the search stops values from an earlier row or an earlier org level
        // from surviving a failed lookup.
        QuickDeduct = 0D;
        MaxSavingBalance = 0D;
        // 若没找到相应的记录,使用默认值
        for (int i = 0; i < ConfigArray.length; i++) {
            if (!ConfigArray[i][6].equals(FinacingType))
                continue; // 首先匹配FinacingType
            if (!ConfigArray[i][5].equals(OrgID))
                continue;// 第二匹配法人机构号或上级机构号
            if (!ConfigArray[i][4].equals(proximalDate))
                continue;// 第三匹配BeginDate，取离当前日期最近的一条配置

            // Amounts in the configuration are held in units of ten thousand, so a limit of 50
            // becomes 500000.
            double sLimAmount = Double.valueOf(ConfigArray[i][1]) * 10000D; // 储蓄金额下限
            double sUpLimAmount = Double.valueOf(ConfigArray[i][2]) * 10000D; // 储蓄金额上限

            // The lower bound is exclusive and the upper bound inclusive. With limits 0 and 50, a
            // balance of 500000 matches but a balance of exactly 0 does not. The first matching
            // row wins.
            if (SavingBalance > sLimAmount && SavingBalance <= sUpLimAmount) {
                // 折算利率
                CalRate = Double.valueOf(ConfigArray[i][0]);
                // 快速还款上限[10000] _万元
                QuickDeduct = Double.valueOf(ConfigArray[i][3]) * 10000D;
                // 储蓄金额上限[10000] _万元
                MaxSavingBalance = Double.valueOf(ConfigArray[i][7]) * 10000D;

                return true;
            }
        }
        // false tells calcCorp to try the next org level.
        return false;
    }

    // 设置每日新存贷表的SQL参数
    public PreparedStatement setPsPamasDay(PreparedStatement psInsert,
            String savingAccNo, double dLucre, String sCurrency, double dCorp,
            double SavingBalance, double BusinessSum, double ExecuteRate,
            String OrgID) throws Exception {

        // Bindings follow the column order of the insert in FinacingCalcDay.
        psInsert.setString(1, savingAccNo);
        psInsert.setDouble(2, dLucre);
        psInsert.setString(3, deductDate);
        psInsert.setString(4, sCurrency);
        psInsert.setDouble(5, dCorp);
        psInsert.setDouble(6, SavingBalance);
        // CalRate, CurrentRate, QuickDeduct and MaxRate are read from the fields at call time, so
        // they must already hold this row's bracket values from calcCorp.
        psInsert.setDouble(7, CalRate);
        psInsert.setDouble(8, BusinessSum);
        psInsert.setDouble(9, ExecuteRate);
        psInsert.setDouble(10, CurrentRate);
        psInsert.setDouble(11, QuickDeduct);
        psInsert.setDouble(12, MaxRate);
        psInsert.setString(13, OrgID);
        // SucFlag is always written as "0" for a newly calculated record.
        psInsert.setString(14, "0");

        psInsert.addBatch();
        // This counter drives the flush check in FinacingCalcDay and is reset there after each
        // executeBatch.
        dealNum++;

        // The same statement is returned; the caller reassigns it only to keep using it.
        return psInsert;
    }
}

/*
 * Inserts or updates due-bill rows in Business_Duebill from an import file. For each row,
 * processRow reads every column into fields, and preprocess then looks up the existing due bill
 * and the BUSINESS_PUTOUT record. From them it fills the customer, business type, operating org,
 * finish date and the two related serial numbers. The row is then queued in the update batch when
 * the due bill exists, or in the insert batch otherwise. Each batch runs every commitRecord rows
 * and postProcess runs the remainder. The fields carry one row's state from processRow through
 * preprocess to insertDuebill or updateDuebill, so these must run in that order for each row.
 */
package com.velvora.app.datax.gci.units;

import com.velvora.app.datax.gci.GCIException;
import com.velvora.app.datax.gci.common.Tools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 插入或更新借据信息.
 */
public class BizInfo extends AbstractFileImport
{

    /**
     * 当借据或放款编号没有对应的客户编号时，以MFCustomerID作为客户编号
     */
    public static final String PROPERTY_INIT_CUSTOMERID_WITH_MFCUSTOMERID = "initCustomerIdWithMFCustomerId";

    /**
     * 当余额、欠息及罚息合计为0时，将导入日期作为finishDate
     */
    public static final String PROPERTY_SET_FINISHDATE_ON_ZERO_BALANCE = "setFinishDateOnZeroBalance";

    /**
     * Read from the task in prepare; when true, MainCustomerID from the file is the last fallback
     * for customerId.
     */
    private boolean initCustomerIdWithMFCustomerId = false;

    private boolean setFinishDateOnZeroBalance = false;

    private String serialNo = ""; // 借据编号
    private String relativeSerialNo2 = ""; // 合同编号
    private String relativeSerialNo1 = ""; // 放款编号
    private String inputDate = ""; // 导入日期
    /**
     * MainCustomerID from the file; it is stored as MFCustomerID and can become the customer id in
     * preprocess.
     */
    private String mainCustomerID = "";

    private String customerName = ""; // 借款人名称
    private String subjectNo = ""; // 会计科目号
    private double businessSum = 0; // 借款金额
    private String businessCurrency = ""; // 币种
    private double businessRate = 0; // 执行利率
    private double balance = 0; // 贷款余额
    
    private double normalBalance = 0; // 正常余额
    private double overdueBalance = 0; // 逾期余额
    private double dullBalance = 0; // 呆滞余额
    private double badBalance = 0; // 呆帐余额

    private double interestBalance1 = 0; // 表内欠息余额
    private double interestBalance2 = 0; // 表外欠息余额
    private double fineBalance1 = 0; // 表内罚息余额
    private double fineBalance2 = 0; // 表外罚息余额
    private String actualPutoutDate = ""; // 发放日期
    private String actualMaturity = ""; // 到期日期

    private String finishDate = ""; // 终结日期(为空时取BUSINESS_DUEBILL中的值)

    private double tABalance = 0; // 转让余额
    private double tAInterestBalance = 0;// 转让贷款的表内欠息
    private int tATimes = 0; // 发放转让次数
    private int lCATimes = 0; // 逾期转让次数
    private int extendTimes = 0; // 展期次数
    private String advanceFlag = ""; // 是否提前到期
    private String payBackAccount = ""; // 还款账号
    private String payInterestAccount = ""; // 付息账号
    private String bailAccount = ""; // 保证金账号
    private String putOutAccount = ""; // 放款账号
    private String mainOrgID = ""; // 机构编号

    private String customerId = null; // 客户号，在 preprocess() 中获得
    private String businessType = null; // 业务类型
    private String operateOrgId = null; // 经办机构

    private int recordCount = 0;
    /**
     * Set by preprocess for each row; it picks update over insert.
     */
    private boolean duebillExists = false;

    private String sqlSelectBusiness_Duebill = null; // 查询
    private String sqlInsertBusiness_Duebill = null; // 插入
    private String sqlUpdateBusiness_Duebill = null; // 更新
    private String sqlSelectBusiness_Putout = null;

    private PreparedStatement psSelectBusiness_Duebill = null;
    private PreparedStatement psInsertBusiness_Duebill = null;
    private PreparedStatement psUpdateBusiness_Duebill = null;
    private PreparedStatement psSelectBusiness_Putout = null;

    /**
     * Rows queued in the insert batch since its last execution; the next field does the same for
     * updates.
     */
    private int insertBusiness_Duebill = 0;
    private int updateBusiness_Duebill = 0;

    protected void prepare() throws GCIException
    {
        initCustomerIdWithMFCustomerId = getProperty(
                PROPERTY_INIT_CUSTOMERID_WITH_MFCUSTOMERID,
                false);
        setFinishDateOnZeroBalance = getProperty(
                PROPERTY_SET_FINISHDATE_ON_ZERO_BALANCE,
                false);
        
        recordCount = 0;
        // Thirty-nine placeholders whose order insertDuebill must follow index by index; Maturity
        // and ActualMaturity, OperateOrgID and InPutOrgID, and InputDate and UpdateDate each
        // receive the same value.
        sqlInsertBusiness_Duebill = "INSERT INTO Business_Duebill "
                + "(SerialNo, "
                + "RelativeSerialNo1, RelativeSerialNo2, CustomerID, "
                + "BusinessType, MFCustomerID, CustomerName, SubjectNo, "
                + "BusinessSum, BusinessCurrency, ActualBusinessRate, "
                + "Balance, NormalBalance, OverdueBalance, DullBalance, BadBalance, "
                + "InterestBalance1, InterestBalance2, FineBalance1, FineBalance2, PUTOUTDATE, "
                + "Maturity, ActualMaturity, FinishDate, TABalance, "
                + "TAInterestBalance, TATimes, LcaTimes, ExtendTimes, AdvanceFlag, "
                + "PayBackAccount, PayInterestAccount, BailAccount, PutOutAccount, "
                + "OperateOrgID, InPutOrgID, MfOrgID, InputDate, UpdateDate "
                + ") VALUES("
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ,?)";
        // SerialNo is the last parameter; PUTOUTDATE, Maturity, InPutOrgID and InputDate are not
        // in the SET list, so updates keep the values stored at insert.
        sqlUpdateBusiness_Duebill = "UPDATE Business_Duebill "
                + "SET RelativeSerialNo1 = ? , RelativeSerialNo2 = ? , CustomerID = ? , "
                + "BusinessType = ? , MFCustomerID = ? , CustomerName = ? , SubjectNo = ? , "
                + "BusinessSum = ? , BusinessCurrency = ? , ActualBusinessRate = ? , "
                + "Balance = ? , NormalBalance = ? , OverdueBalance = ? , DullBalance = ? , BadBalance = ? , "
                + "InterestBalance1 = ? , InterestBalance2 = ? , FineBalance1 = ? , FineBalance2 = ? , "
                + "ActualMaturity = ? , FinishDate = ? , TABalance = ? , "
                + "TAInterestBalance = ? , TATimes = ? , LcaTimes = ? , ExtendTimes = ? , "
                + "AdvanceFlag = ? , PayBackAccount = ? , PayInterestAccount = ? , BailAccount = ? , "
                + "PutOutAccount = ? , OperateOrgID = ? , MfOrgID = ? , UpdateDate = ? "
                + "WHERE SerialNo = ? ";
        sqlSelectBusiness_Putout = "select ContractSerialNo,CustomerID,BusinessType,OperateOrgId from BUSINESS_PUTOUT where SerialNo=?";

        // The columns read here are the fallbacks preprocess uses when the file or the putout
        // record gives none.
        sqlSelectBusiness_Duebill = "SELECT CustomerId,BusinessType,OperateOrgID,FinishDate,RelativeSerialNo1,RelativeSerialNo2 FROM Business_Duebill WHERE SerialNo = ?";
        try
        {
            psSelectBusiness_Duebill = connection
                    .prepareStatement(sqlSelectBusiness_Duebill);
            psInsertBusiness_Duebill = connection
                    .prepareStatement(sqlInsertBusiness_Duebill);
            psUpdateBusiness_Duebill = connection
                    .prepareStatement(sqlUpdateBusiness_Duebill);
            psSelectBusiness_Putout = connection
                    .prepareStatement(sqlSelectBusiness_Putout);
        }
        catch (SQLException e)
        {
            // Statements prepared before the failure are closed; releaseResource skips the null
            // ones, so a partly opened set is handled.
            this.releaseResource();
            throw new GCIException("\u6253\u5f00statement\u51fa\u9519", e);
        }
    }

    protected void processRow() throws GCIException
    {
        recordCount++;
        // Derived values are cleared so a value from the previous row cannot act as a fallback for
        // this one.
        customerId = null;
        businessType = null;
        operateOrgId = null;
        finishDate = null;
        try
        {
            serialNo = fileResultSet.getString("SerialNo");
            relativeSerialNo1 = fileResultSet.getString("relativeSerialNo1");
            relativeSerialNo2 = fileResultSet.getString("relativeSerialNo2");
            inputDate = Tools
                    .formatDate(fileResultSet.getDate("InputDate"));
            mainCustomerID = fileResultSet.getString("MainCustomerID");
            customerName = fileResultSet.getString("CustomerName");
            subjectNo = fileResultSet.getString("SubjectNo");
            businessSum = fileResultSet.getDouble("BusinessSum");
            businessCurrency = fileResultSet.getString("BusinessCurrency");
            businessRate = fileResultSet.getDouble("BusinessRate");
            balance = fileResultSet.getDouble("Balance");
            normalBalance = fileResultSet.getDouble("NormalBalance");
            overdueBalance = fileResultSet.getDouble("OverdueBalance");
            dullBalance = fileResultSet.getDouble("DullBalance");
            badBalance = fileResultSet.getDouble("BadBalance");
            interestBalance1 = fileResultSet.getDouble("InterestBalance1");
            interestBalance2 = fileResultSet.getDouble("InterestBalance2");
            fineBalance1 = fileResultSet.getDouble("FineBalance1");
            fineBalance2 = fileResultSet.getDouble("FineBalance2");
            actualPutoutDate = Tools.formatDate(fileResultSet
                    .getDate("ActualPutoutDate"));
            actualMaturity = Tools.formatDate(fileResultSet
                    .getDate("ActualMaturity"));
            finishDate = Tools.formatDate(fileResultSet
                    .getDate("FinishDate"));
            tABalance = fileResultSet.getDouble("TABalance");
            tAInterestBalance = fileResultSet.getDouble("TAInterestBalance");
            tATimes = fileResultSet.getInt("TATimes");
            lCATimes = fileResultSet.getInt("LCATimes");
            extendTimes = fileResultSet.getInt("ExtendTimes");
            advanceFlag = fileResultSet.getString("AdvanceFlag");
            payBackAccount = fileResultSet.getString("PaybackAccount");
            payInterestAccount = fileResultSet.getString("PayInterestAccount");
            bailAccount = fileResultSet.getString("BailAccount");
            putOutAccount = fileResultSet.getString("PutOutAccount");
            mainOrgID = fileResultSet.getString("MainOrgID");

            // Must come after the reads, since it uses mainCustomerID, mainOrgID and finishDate
            // and replaces both related serial numbers. It must also come before the zero-balance
            // check, because it may fill finishDate from the stored due bill.
            preprocess(serialNo, relativeSerialNo1, relativeSerialNo2);

            // 余额、欠息及罚息合计为0时，将导入日期作为finishDate
            if (balance + interestBalance1 + interestBalance2 + fineBalance1
                    + fineBalance2 == 0 && finishDate == null
                    && setFinishDateOnZeroBalance)
            {
                // With balance, both interest balances and both fine balances at exactly 0, no
                // finish date from the file or the stored due bill, and the flag on, a row
                // imported for a given date gets that date as its finish date.
                finishDate = inputDate;
            }
            
            // The choice rests on the lookup preprocess just ran against the table, not on rows
            // still waiting in a batch.
            if (duebillExists)
            {
                // 更新
                updateDuebill(serialNo);
            }
            else
            {
                // 产生一笔新的借据记录
                insertDuebill();
            }

        }
        catch (SQLException e)
        {
            // The statements are closed before the error is rethrown, and queued rows that were
            // not yet executed go with them; recordCount gives the 1-based number of the failing
            // row.
            this.releaseResource();
            throw new GCIException("\u5904\u7406\u7b2c" + recordCount + "\u884c\u6570\u636e\u51fa\u9519", e);
        }
    }

    protected void postProcess() throws GCIException
    {
        GCIException ex = null;
        try
        {
            // The insert batch runs before the update batch; the null checks skip statements
            // already released by an earlier error.
            if (psInsertBusiness_Duebill != null)
                psInsertBusiness_Duebill.executeBatch();
            if (psUpdateBusiness_Duebill != null)
                psUpdateBusiness_Duebill.executeBatch();

        }
        catch (SQLException e)
        {
            ex = new GCIException("\u6700\u540e\u66f4\u65b0\u501f\u636e\u8868\u5931\u8d25", e);
        }
        // Cleanup runs whether or not a flush failed, and the failure is rethrown afterwards.
        this.releaseResource();
        if (ex != null)
            throw ex;
    }

    /**
     * Each statement is closed separately, and a close failure is logged rather than thrown so the
     * rest still close. Clearing all four makes a second call harmless.
     */
    private void releaseResource()
    {
        if (psSelectBusiness_Duebill != null)
        {
            try
            {
                psSelectBusiness_Duebill.close();
            }
            catch (SQLException e)
            {
                logger.warn("psSelectBusiness_Duebill.close()", e);
            }
        }
        if (psInsertBusiness_Duebill != null)
        {
            try
            {
                psInsertBusiness_Duebill.close();
            }
            catch (SQLException e)
            {
                logger.warn("psInsertBusiness_Duebill.close()", e);
            }
        }
        if (psUpdateBusiness_Duebill != null)
        {
            try
            {
                psUpdateBusiness_Duebill.close();
            }
            catch (SQLException e)
            {
                logger.warn("psUpdateBusiness_Duebill.close()", e);
            }
        }
        if (psSelectBusiness_Putout != null)
        {
            try
            {
                psSelectBusiness_Putout.close();
            }
            catch (SQLException e)
            {
                logger.warn("psSelectBusiness_Putout.close()", e);
            }
        }

        psSelectBusiness_Duebill = null;
        psInsertBusiness_Duebill = null;
        psUpdateBusiness_Duebill = null;
        psSelectBusiness_Putout = null;
        return;
    }

    /**
     * Binds the fields in the insert's column order: actualMaturity fills 22 and 23, operateOrgId
     * fills 35 and 36, and inputDate fills 38 and 39.
     */
    private void insertDuebill() throws SQLException
    {
        psInsertBusiness_Duebill.setString(1, serialNo);
        psInsertBusiness_Duebill.setString(2, relativeSerialNo1);
        psInsertBusiness_Duebill.setString(3, relativeSerialNo2);
        psInsertBusiness_Duebill.setString(4, customerId);
        psInsertBusiness_Duebill.setString(5, businessType);
        psInsertBusiness_Duebill.setString(6, mainCustomerID);
        psInsertBusiness_Duebill.setString(7, customerName);
        psInsertBusiness_Duebill.setString(8, subjectNo);
        psInsertBusiness_Duebill.setDouble(9, businessSum);
        // The file's currency code is translated through the CurrencyMap mapping before storage.
        psInsertBusiness_Duebill.setString(10, this.getMappedValue(
                "CurrencyMap", businessCurrency));
        psInsertBusiness_Duebill.setDouble(11, businessRate);
        psInsertBusiness_Duebill.setDouble(12, balance);
        psInsertBusiness_Duebill.setDouble(13, normalBalance);
        psInsertBusiness_Duebill.setDouble(14, overdueBalance);
        psInsertBusiness_Duebill.setDouble(15, dullBalance);
        psInsertBusiness_Duebill.setDouble(16, badBalance);
        psInsertBusiness_Duebill.setDouble(17, interestBalance1);
        psInsertBusiness_Duebill.setDouble(18, interestBalance2);
        psInsertBusiness_Duebill.setDouble(19, fineBalance1);
        psInsertBusiness_Duebill.setDouble(20, fineBalance2);
        psInsertBusiness_Duebill.setString(21, actualPutoutDate);
        psInsertBusiness_Duebill.setString(22, actualMaturity);
        psInsertBusiness_Duebill.setString(23, actualMaturity);
        psInsertBusiness_Duebill.setString(24, finishDate);
        psInsertBusiness_Duebill.setDouble(25, tABalance);
        psInsertBusiness_Duebill.setDouble(26, tAInterestBalance);
        psInsertBusiness_Duebill.setInt(27, tATimes);
        psInsertBusiness_Duebill.setInt(28, lCATimes);
        psInsertBusiness_Duebill.setInt(29, extendTimes);
        psInsertBusiness_Duebill.setString(30, advanceFlag);
        psInsertBusiness_Duebill.setString(31, payBackAccount);
        psInsertBusiness_Duebill.setString(32, payInterestAccount);
        psInsertBusiness_Duebill.setString(33, bailAccount);
        psInsertBusiness_Duebill.setString(34, putOutAccount);
        psInsertBusiness_Duebill.setString(35, operateOrgId);
        psInsertBusiness_Duebill.setString(36, operateOrgId);
        psInsertBusiness_Duebill.setString(37, mainOrgID);
        psInsertBusiness_Duebill.setString(38, inputDate);
        psInsertBusiness_Duebill.setString(39, inputDate);

        psInsertBusiness_Duebill.addBatch();
        insertBusiness_Duebill++;
        // Same rule as for updates: execution happens every commitRecord queued rows, and the
        // remainder waits for postProcess.
        if (insertBusiness_Duebill >= commitRecord)
        {
            psInsertBusiness_Duebill.executeBatch();
            insertBusiness_Duebill = 0;
        }
    }

    /**
     * duebillNo is bound last because it fills the WHERE SerialNo placeholder.
     */
    private void updateDuebill(String duebillNo) throws SQLException
    {
        psUpdateBusiness_Duebill.setString(1, relativeSerialNo1);
        psUpdateBusiness_Duebill.setString(2, relativeSerialNo2);
        psUpdateBusiness_Duebill.setString(3, customerId);
        psUpdateBusiness_Duebill.setString(4, businessType);
        psUpdateBusiness_Duebill.setString(5, mainCustomerID);
        psUpdateBusiness_Duebill.setString(6, customerName);
        psUpdateBusiness_Duebill.setString(7, subjectNo);
        psUpdateBusiness_Duebill.setDouble(8, businessSum);
        // Same CurrencyMap translation as on insert, so both paths store the mapped code.
        psUpdateBusiness_Duebill.setString(9, this.getMappedValue(
                "CurrencyMap", businessCurrency));
        psUpdateBusiness_Duebill.setDouble(10, businessRate);
        psUpdateBusiness_Duebill.setDouble(11, balance);
        psUpdateBusiness_Duebill.setDouble(12, normalBalance);
        psUpdateBusiness_Duebill.setDouble(13, overdueBalance);
        psUpdateBusiness_Duebill.setDouble(14, dullBalance);
        psUpdateBusiness_Duebill.setDouble(15, badBalance);
        psUpdateBusiness_Duebill.setDouble(16, interestBalance1);
        psUpdateBusiness_Duebill.setDouble(17, interestBalance2);
        psUpdateBusiness_Duebill.setDouble(18, fineBalance1);
        psUpdateBusiness_Duebill.setDouble(19, fineBalance2);
        psUpdateBusiness_Duebill.setString(20, actualMaturity);
        psUpdateBusiness_Duebill.setString(21, finishDate);
        psUpdateBusiness_Duebill.setDouble(22, tABalance);
        psUpdateBusiness_Duebill.setDouble(23, tAInterestBalance);
        psUpdateBusiness_Duebill.setInt(24, tATimes);
        psUpdateBusiness_Duebill.setInt(25, lCATimes);
        psUpdateBusiness_Duebill.setInt(26, extendTimes);
        psUpdateBusiness_Duebill.setString(27, advanceFlag);
        psUpdateBusiness_Duebill.setString(28, payBackAccount);
        psUpdateBusiness_Duebill.setString(29, payInterestAccount);
        psUpdateBusiness_Duebill.setString(30, bailAccount);
        psUpdateBusiness_Duebill.setString(31, putOutAccount);
        psUpdateBusiness_Duebill.setString(32, operateOrgId);
        psUpdateBusiness_Duebill.setString(33, mainOrgID);
        psUpdateBusiness_Duebill.setString(34, inputDate);
        psUpdateBusiness_Duebill.setString(35, duebillNo);

        psUpdateBusiness_Duebill.addBatch();
        updateBusiness_Duebill++;
        if (updateBusiness_Duebill >= commitRecord)
        {
            psUpdateBusiness_Duebill.executeBatch();
            updateBusiness_Duebill = 0;
        }
    }

    /**
     * 1. 获得 CustomerID, BusinessType, OperateOrgId 2. 初始化putoutNo, contractNo,
     * relativeSerialNo1, relativeSerialNo2
     * 
     * @throws SQLException
     */
    protected void preprocess(String duebillNo, String putoutNo,
            String contractNo) throws SQLException
    {
        // 借据中的数据
        String dueCustomerId = null;
        // These hold the stored due bill's values and stay null when no row matches.
        String dueBusinessType = null;
        String dueOperateOrgId = null;
        String dueFinishDate = null;
        String duePutoutNo = null;
        String dueContractNo = null;

        // Cleared first so that a failed lookup leads to an insert.
        duebillExists = false;
        psSelectBusiness_Duebill.setString(1, duebillNo);
        ResultSet rs0 = psSelectBusiness_Duebill.executeQuery();
        // Only the first matching row is read.
        if (rs0.next())
        {
            duebillExists = true;
            dueCustomerId = rs0.getString("CustomerID");
            dueBusinessType = rs0.getString("BusinessType");
            dueOperateOrgId = rs0.getString("OperateOrgID");
            dueFinishDate = rs0.getString("finishDate");
            duePutoutNo = rs0.getString("RelativeSerialNo1");
            dueContractNo = rs0.getString("RelativeSerialNo2");
        }
        rs0.close();

        String putContractNo = null;
        String putCustomerId = null;
        String putBusinessType = null;
        String putOperateOrgId = null;

        // 放款中的数据
        if (putoutNo != null)
        {
            // Only the putout number passed in from the file is looked up; a number recovered
            // later from the stored due bill is never queried.
            psSelectBusiness_Putout.setString(1, putoutNo);
            ResultSet rs1 = psSelectBusiness_Putout.executeQuery();
            if (rs1.next())
            {
                putContractNo = rs1.getString("ContractSerialNo");
                putCustomerId = rs1.getString("CustomerID");
                putBusinessType = rs1.getString("BusinessType");
                putOperateOrgId = rs1.getString("OperateOrgId");
            }
            rs1.close();
        }
        // 结算日期
        if (dueFinishDate != null && finishDate == null)
            finishDate = dueFinishDate;

        // 客户编号
        customerId = putCustomerId;
        // A finish date from the file wins over the stored one. The customer id comes from the
        // putout record first, then the stored due bill, then MainCustomerID only when the flag is
        // on, and otherwise stays null.
        if (customerId == null)
            customerId = dueCustomerId;
        if (customerId == null && initCustomerIdWithMFCustomerId)
            customerId = mainCustomerID;

        // 业务品种
        businessType = (putBusinessType == null) ? dueBusinessType
                : putBusinessType;
        // 经办机构
        operateOrgId = (putOperateOrgId == null) ? dueOperateOrgId
                : putOperateOrgId;
        // When neither the putout record nor the due bill names an org, the file's MainOrgID is
        // mapped through OrgMap.
        if (operateOrgId == null)
            operateOrgId = getMappedValue("OrgMap", mainOrgID);

        // 放款编号
        if (putoutNo == null && duePutoutNo != null)
            putoutNo = duePutoutNo;

        // 合同编号
        if (contractNo == null && dueContractNo != null)
            contractNo = dueContractNo;

        // relativeSerialNo1, relativeSerialNo2
        if (putoutNo == null)
        {
            // 没有放款编号时，以借据编号为放款编号；
            // 合同编号为空时也以借据编号代替
            relativeSerialNo2 = contractNo == null ? duebillNo : contractNo;
            // With no putout number anywhere, due bill D1 and contract C1 give D1 and C1; with no
            // contract either, both related numbers become D1.
            relativeSerialNo1 = duebillNo;
        }
        else
        {
            // 有放款编号时，优先取放款表中的合同编号，其次取合同编号，
            // 都没有时以放款编号代替
            if (putContractNo != null)
            {
                // A contract named on the putout record overrides the contract number from the
                // file or the stored due bill.
                relativeSerialNo2 = putContractNo;
            }
            else
            {
                // When the putout record is missing or names no contract, putout P1 with contract
                // C1 gives C1, and with no contract it gives P1.
                relativeSerialNo2 = contractNo == null ? putoutNo : contractNo;
            }
            // putoutNo and contractNo are reassigned only locally; the caller sees the results
            // through relativeSerialNo1 and relativeSerialNo2.
            relativeSerialNo1 = putoutNo;

        }
    }

}
